package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable,
        ScreenConstants, CameraConstants, GameState,
        PositionConstants {

    public static int stage;
    private static boolean isLoadingAssets;
    public static PathNode currentPath;
    private static int currentLevel;

    public static Sprite2 sprites[];
    public static Sprite2 images[];
    private static String currentText;

    private static long frameTick;

    private static short[] shortBuffer;

    private static int detailMin;

    private static int phase;

    private static int dataOffset;

    public static int scrollX;

    private static int maxScroll;

    static private boolean confirmReady;

    private static boolean clipEnabled;

    private static Sprite bottomBar;
    private static Sprite bottomBar2;
    private static Sprite bannerLayer;

    private static byte[] tileMap;

    private static byte[] collisionMap;

    public static Sprite2 tileSprites[];

    public static int mapSize[];

    private static Sprite[] effectLayers;

    private static int effectType;

    private static int effectTimer;

    private static int effectX;

    private static int effectY;

    private static boolean needsRedraw;

    private static InputStream packStream2;

    private static int packMode;

    private static byte[] packBytes;

    private static int packOffset;

    private static byte[][] packEntries;

    private static RecordStore recordStore;

    private static Sprite fxLayer;

    private static int offsetX3;

    private static int offsetY3;

    private static int viewWidth;

    private static int viewHeight;

    public static boolean bonusVisible;

    static Actor currentState, previousState;

    public static ClipTarget graphics = null;

    private static int screenWidth2 = 400;

    private static int[][] effectParams;

    private static byte[][] animFrames;

    private static byte[][] fontPool;

    private static byte[][] animTables;

    private static byte[] boolSpritesE;

    private static byte[] boolSpritesF;

    public static int languageId;

    public static boolean flagB;

    public static int[] counters;

    public static int count;

    public static String[] strings;

    private static int[] offsetsA;

    private static int[] menuLayoutB;

    private static int brushColors[];

    private static int[] menuLayoutD;

    private static int[] menuLayoutH;

    private static int flashTimer;

    public static boolean isScaled;

    public static int limit;

    private static int counterBq;

    private static int fadeColor;

    public static int fadeLevel;

    private static boolean flagCj;

    public static int coins;

    private static final int[] angleSteps;

    private static String[] stringTable;

    private static int boundMaxY;

    static int lookAheadX;

    private static int[] collisionFlags;

    private static int[][] spriteMap;

    private static String keyName;

    private static int[] itemIds;

    private static boolean effectActive;

    private static int effectCounter;

    static short[][][] tileData;

    private static short[][][] frameBuffer;

    public static void setEffect(int type, int x, int y) {
        // Layers from the previous effect are dropped first. An unknown type leaves effectLayers
        // null but still starts a 50-tick effect at the given position.
        effectLayers = null;
        effectType = type;
        switch (type) {
            case 1:
                effectLayers = new Sprite[3];
                // The loop runs over itemIds.length while effectLayers holds 3 entries, so itemIds
                // must not be longer than 3. Each entry is a random index that selects an
                // animation from 92 onward.
                for (int i = 0; i < itemIds.length; i++) {
                    itemIds[i] = randomRange(0, 9);
                    effectLayers[i] = new Sprite(images[4], x, y);
                    effectLayers[i].setAnimation(92 + itemIds[i], -1);
                }
                break;
            case 2:
                effectLayers = new Sprite[1];
                effectLayers[0] = new Sprite(images[4], x, y);
                effectLayers[0].setAnimation(162, -1);
                break;
            case 3:
                effectLayers = new Sprite[1];
                // The animation and the stored id come from the same random index, so
                // ItemTable.ids and ItemTable.anims must have matching lengths.
                int i = randomRange(0, ItemTable.ids.length);
                itemIds[0] = ItemTable.ids[i];
                effectLayers[0] = new Sprite(images[4], x, y);
                effectLayers[0].setAnimation(ItemTable.anims[i], -1);
                break;
            default:
                break;
        }
        effectCounter = 0;
        effectX = x;
        effectY = y;
        effectActive = true;
        effectTimer = 50;
    }

    /**
     * Forwards to {@link #drawFilled} on the current graphics target.
     */
    static final void fillRegion(int x, int y, int width, int height) {
        drawFilled(graphics, x, y, width, height);
    }

    /**
     * Returns whether the given target is set.
     */
    static final boolean isTargetSet(ClipTarget target) {
        return target != null;
    }

    /**
     * Delegate that forwards to {@link #loadPath(String)}.
     */
    static final void loadPack(String path) {
        loadPath(path);
    }

    public static int toLayerFixed(int offset) {
        // Because + binds tighter than <<, the sum is shifted into 8-bit fixed point. For example,
        // a layer offset of 2 plus an offset of 3 gives 5 << 8 = 1280.
        return Sprite.getLayerOffset(1) + offset << 8;
    }

    /**
     * Binary search over the values returned by tanFixed between the two indices.
     */
    private static int searchTable(int low, int high, int value) {
        // This keeps tanFixed(low) < value <= tanFixed(high), assuming tanFixed increases over the
        // range. When the loop ends, the bound at which value is not smaller than the table value
        // is returned.
        while (low + 1 < high) {
            int mid = low + high >> 1;
            if (value > tanFixed(mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return value < tanFixed(high) ? low : high;
    }

    /**
     * Opens the pack data source selected by packMode: the in-memory buffer (3) or a resource (1).
     */
    private static InputStream openPackStream(String name) {
        InputStream stream = null;
        if (packMode == 3) {
            // Mode 3 reads from packOffset to the end of packBytes. Mode 2 and any other unlisted
            // mode return null.
            stream = new ByteArrayInputStream(packBytes, packOffset, packBytes.length - packOffset);
        } else if (packMode != 2) {
            if (packMode == 1) {
                stream = openResource("".getClass(), name);
            }
        }
        return stream;
    }

    private static void drawBoxRegion(int x, int y, int width, int height) {
        drawBox(graphics, x, y, width, height);
    }

    /**
     * Returns whether the cell lies outside the map grid.
     */
    public static boolean isOutsideMap(int x, int y) {
        return x < 0 || x >= mapSize[0] || y < 0 || y >= mapSize[1];
    }

    /**
     * Returns the tile value at the cell plus one, or 2 outside the map.
     */
    public static int getTileAt(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            // The y < 0 test is always false inside this branch. Cells inside the map return the
            // stored byte plus one, so a stored 0 becomes 1; outside the map the value is 2.
            return y < 0 ? 2 : tileMap[mapSize[0] * y + x] + 1;
        } else {
            return 2;
        }
    }

    /**
     * Spawns the level's actors depending on the current flags.
     */
    private static void spawnLevelItems() {
        if (hasFlag(256) || hasFlag(512)) {
            spawnActor(200, -60);
            spawnActor(201, -50);
        } else if (hasFlag(2048)) {
            spawnActor(200, -60);
        } else if (hasFlag(1024)) {
            spawnActor(200, -60);
            spawnActor(202, -70);
            spawnActor(203, -80);
        }
    }

    public static void startFlash(int value) {
        flashTimer = 2;
    }

    /**
     * Sets the drawing color from its components.
     *
     * @param red Red channel (0-255).
     * @param green Green channel (0-255).
     * @param blue Blue channel (0-255).
     */
    private static void setRgbColor(int red, int green, int blue) {
        // The components are not masked, so values outside 0 to 255 bleed into the neighbouring
        // channels. Alpha is always forced to opaque.
        graphics.setColor(0xFF000000 | (red << 16) | (green << 8) | blue);
    }

    static final void paintRegion(int x, int y, int width, int height) {
        paintRect(graphics, x, y, width, height);
    }

    /**
     * Reads all entries of the given pack into packEntries, unless already loaded.
     */
    static void loadMimePack(String filename) {
        if (filename == null) {
            require(false, "Pack_LoadMIME.filename is null");
        }
        if (packEntries == null) {
            // The current stream is saved and then restored after reading, so loading this pack
            // does not disturb any other pack that is open. If packEntries already exists, nothing
            // is read.
            InputStream cStream = packStream2;
            packStream2 = openPackStream(filename);
            // Each entry is stored as a one-byte count followed by that many bytes. The first byte
            // gives the number of entries.
            int numPack = readByte();
            packEntries = new byte[numPack][];

            for (int i = 0; i < numPack; i++) {
                int size = readByte();
                packEntries[i] = new byte[size];
                readPackBytes(packEntries[i], 0, size);
            }
            try {
                packStream2.close();
            } catch (Exception e) {
                require(false, ("Pack_LoadMIME.IO Error"));
            }
            packStream2 = cStream;
        }
    }

    /**
     * Runs one step of the loading sequence of the current phase and advances it;
     * clipEnabled is set once all steps have run.
     */
    private static void loadStep() {
        // Every exception thrown by a step is swallowed here, so a failing step is skipped and the
        // counter below still advances to the next one.
        try {
            if (phase == 0) {
                switch (scrollX) {
                    case 0:
                        StringBuffer path;
                        path = new StringBuffer();
                        path.append("/");
                        path.append(getConfigString(currentLevel));
                        loadText();
                        break;
                    case 1:
                        loadPath("/FONT");
                        break;
                    case 2:
                        sprites[7] = loadFrame(1, 7, false, false);
                        sprites[6] = loadFrame(2, 7, false, false);
                        break;
                    case 3: {
                        // The palette is applied to sprites 6 and 7, so it must run after step 2
                        // has loaded both of them.
                        short[] palette = (short[]) readResource(0);
                        sprites[6].applyPalette(palette);
                        sprites[7].applyPalette(palette);
                        break;
                    }
                    case 4:
                        releasePackStreams();
                        break;
                    case 5:
                        loadPath("/4");
                        break;
                    case 7:
                        sprites[3] = loadFrame(1, 1, true, true);
                        break;
                    case 10:
                        sprites[9] = loadFrame(2, 1, true, true);
                        break;
                    case 11:
                        sprites[10] = loadFrameBitmap(3, 1, 0, -1, true, true, false);
                        break;
                    case 13:
                        sprites[14] = loadFrameBitmap(4, 7, 0, -1, true, true, false);
                        break;
                    case 14:
                        sprites[11] = loadFrameBitmap(5, 3, 2, -1, true, false, false);
                        bannerLayer = new Sprite(sprites[11], 0, 0);
                        sprites[11].setFrameMapping(0, 0, 44, -1);
                        sprites[11].setFrameMapping(0, 72, 77, -1);
                        sprites[11].setFrameMapping(0, 104, 105, -1);
                        break;
                    case 16:
                        releasePackStreams();
                        break;
                    case 17:
                        SoundController.initSounds();
                        SoundController.loadSoundData();
                        break;
                    case 19:
                        clearSpriteData();
                        loadPath("/20");
                        loadItemSet(0, false);
                        loadItemSet(1, false);
                        loadItemSet(2, false);
                        loadItemSet(3, false);
                        loadItemSet(4, false);
                        loadItemSet(5, false);
                        loadItemSet(6, false);
                        loadItemSet(7, false);
                        loadItemSet(8, false);
                        loadItemSet(9, false);
                        loadItemSet(10, false);
                        loadItemSet(11, false);
                        loadItemSet(12, false);
                        loadItemSet(13, false);
                        loadItemSet(14, false);
                        loadItemSet(15, false);
                        loadItemSet(16, false);
                        loadItemSet(17, false);
                        loadItemSet(18, false);
                        loadItemSet(19, false);
                        if (ExtraPack.isAvailable()) {
                            loadItemSet(20, false);
                            if (ExtraPack.isUnlocked()) {
                                loadItemSet(21, false);
                                // With the extra pack unlocked, cells 6 to 8 of rows 10 and 12 in
                                // set 21 are overwritten with the same value in both tileData and
                                // frameBuffer. This keeps the two arrays in agreement for those
                                // cells.
                                tileData[21][10][6] = (short) (137);
                                frameBuffer[21][10][6] = (short) (137);
                                tileData[21][10][7] = (short) (139);
                                frameBuffer[21][10][7] = (short) (139);
                                tileData[21][10][8] = (short) (138);
                                frameBuffer[21][10][8] = (short) (138);
                                tileData[21][12][6] = (short) (140);
                                frameBuffer[21][12][6] = (short) (140);
                                tileData[21][12][7] = (short) (142);
                                frameBuffer[21][12][7] = (short) (142);
                                tileData[21][12][8] = (short) (141);
                                frameBuffer[21][12][8] = (short) (141);
                                loadItemSet(22, false);
                            }
                        }
                        break;
                    case 20:
                        releasePackStreams();
                        break;
                    default:
                        break;
                }
            } else if (phase == 1) {
                //Free memory
                if (scrollX == 0) {

                    setDirty(true);
                    // Slot 3 is freed and nulled here. Because of that, the later slot-3 branch
                    // that releases its pool cannot run on this pass.
                    if (sprites[3] != null) {
                        sprites[3].freeFrames();
                        sprites[3].freeData();
                        sprites[3] = null;
                    }
                    if (sprites != null) {
                        int i = 0;
                        if (sprites[14] != null) {
                            sprites[14].freeFrames();
                            sprites[14] = null;
                        }
                        if (sprites[8] != null) {
                            sprites[8].freeFrames();
                            sprites[8] = null;
                        }
                        if (sprites[3] != null) {
                            sprites[3].freeFrames();
                            sprites[3] = null;
                            i = indexOfTile(animFrames, (byte) 1);
                            if (i != -1) {

                                Sprite2.releasePool(i);
                            }
                        }
                    }
                } else if (scrollX == 1) {
                    resetText();
                    String fileName = languageSuffix(languageId);
                    int StringsCount = coins + 1;
                    loadPath(fileName);
                    loadBytesCount(StringsCount);

                    strings = null;
                    readByte();
                    int vcount;
                    vcount = readLittleEndianInt();
                    strings = new String[vcount];
                    int[] guidarray = new int[vcount];
                    int lastgindex;
                    for (lastgindex = 0; lastgindex < vcount; lastgindex++) {
                        guidarray[lastgindex] = readLittleEndianInt();
                    }
                    // The offset table holds cumulative end positions, so its last entry is the
                    // total byte length of all strings. For example, offsets {3, 7, 12} give
                    // strings of 3, 4 and 5 bytes spanning 12 bytes. An empty table (vcount 0)
                    // would fail on this index.
                    lastgindex = guidarray[vcount - 1];
                    byte[] guidDataArray = new byte[lastgindex];
                    readPackBytes(guidDataArray, 0, lastgindex);

                    // All string bytes are already copied into guidDataArray, so the pack stream
                    // can be released before the strings are decoded.
                    releasePackStreams();

                    // The first string starts at byte 0. Each later string runs from the previous
                    // end offset to its own end offset.
                    for (int i = 0; i < vcount; i++) {
                        if (i == 0) {
                            strings[i] = new String(guidDataArray, 0, guidarray[i], ("UTF-8"));
                        } else {
                            strings[i] = new String(guidDataArray, guidarray[i - 1], guidarray[i] - guidarray[i - 1], ("UTF-8"));
                        }
                    }
                    //---Remove Accent---
                    if ("EN".indexOf(getConfigString(2)) >= 0) {
                        for (int i = 0; i < vcount; i++) {
                            strings[i] = stripAccents(strings[i]);
                        }
                    }

                } else if (scrollX == 2) {
                    // stringTable holds two entries per level index in coins: the even entry is
                    // opened here, and the odd entry at 1 + 2 * coins is opened in step 8.
                    loadPath(stringTable[(coins << 1)]);
                } else if (scrollX == 3) {
                    if (tileSprites != null) {
                        tileSprites = null;
                    }

                    if (hasFlag(0x100)) {
                        tileSprites = new Sprite2[5];
                        tileSprites[0] = new Sprite2();
                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[1] = new Sprite2();
                        tileSprites[1] = loadFrame(1, 1, true, true);
                    } else if (hasFlag(0x200)) {
                        tileSprites = new Sprite2[5];
                        tileSprites[1] = new Sprite2();
                        tileSprites[1] = loadFrame(1, 1, true, true);
                    } else if (hasFlag(0x400)) {
                        tileSprites = new Sprite2[5];
                        tileSprites[0] = new Sprite2();
                        tileSprites[3] = new Sprite2();
                        tileSprites[1] = new Sprite2();
                        tileSprites[4] = new Sprite2();

                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[3] = loadFrame(1, 1, true, true);
                        tileSprites[1] = loadFrameBitmap(2, 1, 4, 191, true, true, false);
                        tileSprites[4] = loadFrame(3, 1, true, true);

                    } else if (hasFlag(0x800)) {
                        tileSprites = new Sprite2[5];
                        tileSprites[0] = new Sprite2();
                        tileSprites[1] = new Sprite2();
                        tileSprites[4] = new Sprite2();
                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[4] = loadFrame(2, 1, false, false);
                        tileSprites[1] = loadFrame(1, 1, true, true);

                    }
                } else if (scrollX == 4) {
                    releasePackStreams();
                } else if (scrollX == 8) {
                    loadPath(stringTable[1 + (coins << 1)]);
                    StringBuffer mapfile;
                    mapfile = new StringBuffer();
                    mapfile.append("Open ::::: ");
                    mapfile.append(stringTable[1 + (coins << 1)]);

                    if (mapSize != null) {
                        mapSize = null;
                    }
                    if (collisionMap != null) {
                        collisionMap = null;
                    }

                    if (hasFlag(0x100) || hasFlag(0x200) || hasFlag(0x400) || hasFlag(0x800)) {
                        mapSize = new int[19];

                        Sprite.setViewport(Dimensions.screenWidth, Dimensions.screenHeight, Dimensions.tileWidth, Dimensions.tileHeight);
                        prepareLayers(0);

                        collisionMap = loadBytes(0);
                        loadPaths(loadBytes(1));
                    }
                } else if (scrollX == 9) {
                    // This value is read before the layer flags are tested, so an out-of-range
                    // coins fails here, in any mode, before any layer is built.
                    int start = angleSteps[coins];
                    if (hasFlag(0x0100) || hasFlag(0x0200) || hasFlag(0x0400) || hasFlag(0x0800)) {
                        if (hasFlag(0x4) || hasFlag(0x1)) {
                            Sprite.initLayer(0, loadBytes(5), loadBytes(3), loadBytes(4), tileSprites[0], 0, 16, 1, 0);
                            Sprite.setLayerPosition(0, 0, 0);
                        } else if (hasFlag(0x200)) {
                            // no layer 0 in this mode
                        } else {
                            Sprite.initLayer(0, loadBytes(5), loadBytes(3), loadBytes(4), tileSprites[0], 0, 16, 0, 0);
                            Sprite.setLayerPosition(0, 0, 0);
                        }
                        if (hasFlag(0x1000)) {
                            if (hasFlag(0x0200)) {
                                Sprite.initLayer(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], 1, 16, 0, 0);
                            } else {
                                Sprite.initLayer(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], 0, 16, 0, 0);
                            }
                            Sprite.setLayerPosition(1, 0, 0);
                        } else {
                            Sprite.initLayerWithMode(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], false, 16, 0, 0);
                            Sprite.setLayerPosition(1, 0, 0);
                        }
                        if (hasFlag(0x0008)) {
                            Sprite.initLayer(3, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[3], -1, 16, 1, 0);
                            Sprite.setLayerPosition(3, 0, 0);
                        }

                        if (hasFlag(0x0020)) {
                            Sprite.initLayer(4, loadBytes(14), loadBytes(12), loadBytes(13), tileSprites[4], 0, 16, 1, 0);
                            Sprite.setLayerPosition(4, 0, 0);
                        }
                        if (hasFlag(0x0040)) {
                            Sprite.initLayerWithMode(4, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[4], false, 16, 1, 0);
                            Sprite.setLayerPosition(4, 0, 0);
                        }
                        if (hasFlag(0x0002)) {
                            Sprite.initLayer(2, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[2], -1, 16, 0, 0);
                            Sprite.setLayerPosition(2, 0, 0);
                        }

                        spawnLevelItems();

                        // map size in pixels

                        mapSize[2] = Sprite.getLayerWidth(1);
                        mapSize[3] = Sprite.getLayerHeight(1);

                        // Under flag 512 no layer 0 is built, so entries 5 and 6 keep whatever
                        // value they held before.
                        if (!hasFlag(512)) {
                            mapSize[5] = Sprite.getLayerWidth(0);
                            mapSize[6] = Sprite.getLayerHeight(0);
                        }

                        // grid

                        mapSize[0] = mapSize[2] / Dimensions.tileWidth;
                        mapSize[1] = mapSize[3] / Dimensions.tileHeight;
                        mapSize[4] = mapSize[0] * mapSize[1];

                        // boundaries
                        mapSize[7] = 0;
                        mapSize[9] = 0;
                        // These are the maximum scroll offsets. They become negative when the map
                        // is smaller than the screen.
                        mapSize[8] = mapSize[2] - Dimensions.screenWidth;
                        mapSize[10] = mapSize[3] - Dimensions.screenHeight;

                        // position
                        mapSize[11] = 0;
                        mapSize[12] = 0;
                        mapSize[13] = 0;
                        mapSize[14] = 0;

                        // tileMap is indexed row-major with width mapSize[0], which is the
                        // indexing getTileAt relies on.
                        tileMap = loadBytes(2);
                    }
                } else if (scrollX == 10) {
                    releasePackStreams();
                } else if (scrollX == 11) {
                    loadTileIndexes();
                } else if (scrollX == 12) {
                    loadPath("/5");
                    if (images == null) {
                        images = new Sprite2[39];
                    }
                } else if (scrollX == 52) {
                    releasePackStreams();
                } else if (scrollX == 53) {
                    loadPath("/19");
                } else if (scrollX == 54) {
                    for (int tt = 0; tt < spriteMap.length; tt++) {

                        if (images[spriteMap[tt][0]] != null) {
                            images[spriteMap[tt][0]].loadModule(spriteMap[tt][1], loadBytes(spriteMap[tt][2]));
                        }
                    }
                } else if (scrollX == 55) {
                    releasePackStreams();
                } else if (scrollX == 56) {

                    if (collisionMap != null) {
                        loadCollision(collisionMap);
                        placeMapObjects(0);
                    }
                    finishMapLoad();

                } else if (scrollX == 57) {
                    if (bottomBar == null) {
                        bottomBar = new Sprite(sprites[11], 0, 0);
                    }
                    if (bottomBar2 == null) {
                        bottomBar2 = new Sprite(sprites[11], 0, 0);
                    }
                    bottomBar.playAnimation(35, 1, true);
                    bottomBar2.playAnimation(36, 1, true);
                } else if (scrollX >= 13 && scrollX < 52) {
                    int offset = (((scrollX) - 13)); //offset for sprite id
                    boolean flag1 = false;
                    for (int i = 0; i < Dimensions.excludedSprites.length; i++) {
                        if (coins == Dimensions.excludedSprites[i][0] && offset == Dimensions.excludedSprites[i][1]) {
                            flag1 = true;
                            break;
                        }
                    }

                    // An image is loaded when its id is marked in collisionFlags or is one of the
                    // ids listed here, unless the current level excludes it. The exclusion list
                    // wins over both.
                    if (!flag1 && (collisionFlags[offset] == 1
                            || offset == 1 || offset == 2 || offset == 3 || offset == 4 || offset == 5 || offset == 7 || offset == 8 || offset == 6 || offset == 9 || offset == 10 || offset == 24 || offset == 21 || offset == 37)) {

                        // Images that are already loaded are kept, so running these steps again
                        // does not reload them.
                        if (images[offset] == null) {

                            images[offset] = new Sprite2();

                            if (offset == 0) {
                                images[offset] = loadFrame(offset, 255, true, true);
                            } else if (offset == 2) {
                                images[offset] = loadFrame(offset, 0, false, false);
                                images[offset].setPivot(0, 0);
                                images[offset].setBlend(0, 128);
                            } else if (offset == 6) {
                                images[offset] = loadFrame(offset, 3, true, true);
                            } else if (offset == 23) {
                                images[offset] = loadFrame(offset, 15, true, true);
                            } else if (offset == 12) {
                                images[offset] = loadFrameBitmap(offset, 15, 0, -1, true, true, false);
                            } else if (offset == 15) {
                                images[offset] = loadFrameBitmap(offset, 15, 0, -1, true, true, false);
                            } else if (offset == 7 || offset == 9 || offset == 24 || offset == 26 || offset == 28 || offset == 32) {
                                if (offset == 32) {
                                    images[offset] = loadFrameBitmap(offset, 1, 0, -1, true, true, false);
                                } else {
                                    images[offset] = loadFrameBitmap(offset, 1, 2, -1, true, true, false);
                                }
                            } else if (offset == 4) {
                                images[offset] = loadFrame(offset, 1, true, true);
                            } else if (offset == 29) {
                                images[offset] = loadFrameBitmap(offset, 7, 2, -1, false, false, false);
                            } else if (offset == 18 || offset == 33 || offset == 34 || offset == 35 || offset == 36 || offset == 38) {
                                images[offset] = loadFrameBitmap(offset, 1, 4, 127, true, true, false);
                            } else if (offset == 31) {
                                images[offset] = loadFrameBitmap(offset, 3, 0, -1, true, false, false);
                            } else if (offset == 37) {
                                images[offset] = loadFrame(offset, 1, true, true);

                                fxLayer = new Sprite(images[37], 0, 0);
                                fxLayer.setPosition(Dimensions.screenWidth, Dimensions.overlayY);

                            } else if (offset == 19 || offset == 20 || offset == 8) {
                                images[offset] = loadFrameBitmap(offset, 1, 4, 127, true, true, false);
                            } else if (offset == 16) {
                                if (coins == 5 || coins == 8) {
                                    images[offset] = loadFrame(offset, 255, true, true);
                                } else {
                                    images[offset] = loadFrame(offset, 5, false, false);
                                }
                            } else if (offset == 25) {
                                images[offset] = loadFrame(offset, 1, false, false);
                            } else {
                                images[offset] = loadFrame(offset, 1, true, true);
                            }
                        }
                    }
                }


            } else if (phase == 2) {
                switch (scrollX) {
                    case 0:
                        setDirty(true);
                        clearObjects();

                        // itemCount is reset inside the loop, so it ends at 0 no matter how many
                        // slots are cleared.
                        for (int rr = 0; rr < 1000; rr++) {
                            Actor.itemPool[rr] = null;
                            Actor.itemCount = 0;
                        }
                        resetScene(true);

                        break;
                    case 1:
                        if (images != null) {
                            int i = 0;
                            for (i = 0; i < 39; i++) {
                                if (images[i] != null) {

                                    images[i].freeData();
                                    images[i] = null;

                                    byte poolId = indexOfTile(animTables, (byte) i);
                                    if (poolId != -1) {
                                        StringBuffer var52 = new StringBuffer();
                                        var52.append("++++ free game _poolID :");

                                        var52.append(animFrames.length + poolId + fontPool.length);
                                        // Image pools are numbered after the animFrames and
                                        // fontPool pools, so the shared pool index is offset by
                                        // both lengths.
                                        Sprite2.releasePool(poolId + animFrames.length + fontPool.length);
                                    }
                                }
                            }
                        }
                        // images is set to null so that step 12 of phase 1 allocates a fresh
                        // 39-slot array.
                        images = null;
                        break;
                    case 2:
                        unloadLevel();
                        break;
                    case 3:
                        reloadHudSprites();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        // While clipEnabled is false every call advances scrollX by one, so each call runs the
        // next numbered step; values with no case in the current phase are simply skipped. The
        // sequence ends when scrollX reaches maxScroll.
        if (!clipEnabled) {
            scrollX++;
            if (scrollX >= maxScroll) {
                clipEnabled = true;
            }
        }
    }

    public static void setCounter(int value) {
        counterBq = value;
    }

    public static void startFade(int offset, int time) {
        fadeColor = 0x000000;
        fadeLevel = 127;
    }

    static final void setEffectParam(int effectId, int param, int value) {
        // Valid effect ids run from 0 to 13. The param index is not range-checked here.
        if (effectId < 0 || effectId >= 14) {
            require(false, "PFX_SetParam: Invalid effect ID: " + effectId);
        }

        if (effectParams == null) {
            require(false, "PFX_SetParam: Parameters are null, did you call PFX_Init?");
        }

        if (effectParams[effectId] == null) {
            require(false, "PFX_SetParam: Parameters for this effect are null, did you call PFX_Init? Did you enable this effect in GLLibConfig?");
        }

        effectParams[effectId][param] = value;
    }

    private static void setViewRect(int offset, int itemId, int time, int type) {
        offsetX3 = offset;
        offsetY3 = itemId;
        viewWidth = time;
        viewHeight = type;
    }

    private static void openStore(String name) {
        new StringBuffer().append(" Open recordstore : ").append(name).toString();
        recordStore = RecordStore.openRecordStore(name, true);
    }

    private static void reloadHudSprites() {
        loadPath("/4");
        if (sprites[14] == null) {
            sprites[14] = loadFrameBitmap(4, 7, 0, -1, true, true, false);
        }
        if (sprites[3] == null) {
            sprites[3] = loadFrame(1, 1, true, true);
        }
        releasePackStreams();
    }

    public static void setLimit(int i) {
        // Values of zero or below clamp the limit to 1 and turn scaling off.
        if (i <= 0) {
            limit = 1;
            isScaled = false;
        } else {
            limit = i;
            isScaled = true;
        }
    }

    private static void spawnActor(int offset, int time) {
        // Indices 2 and 3 are left at 0. The actor type is passed both as the id and as params[0].
        short[] params = new short[5];
        params[0] = (short) (offset);
        params[1] = -1;
        params[4] = (short) time;
        Actor.create(offset, params);
    }

    /**
     * Reads the first record of the named record store, or null if it is empty or cannot be read.
     */
    private static byte[] readRecord(String name) {
        byte[] data = null;

        try {
            openStore(name);

            // Only record id 1 is read. The store is closed whether the read succeeds or fails.
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
            }
        } catch (StorageException ex) {
            new StringBuffer().append("ERROR! Failed reading from RMS: ").append(ex).toString();
        }

        closeRecordStore();
        return data;
    }
}
