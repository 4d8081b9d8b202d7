package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Shared static state and helpers for screen, dialog, transition, banner and data-parsing work;
 * every member is static, so all callers see one copy of each field.
 */
public final class GameScreen extends MathUtil {

    public static int cameraLimitY;

    public static int animFrame;

    public static int cameraSpeed;

    public static int pauseCounter;

    public static int[] colorPalette;

    public static int itemIndex;

    public static int cursorIndex;

    public static Sprite mapLayers[];

    public static Sprite actorPool[];

    public static String currentText;

    public static int loadCount;

    public static long lastUpdate;

    public static boolean isPaused2;

    public static int cursorRow;

    public static int cursor;

    public static boolean hasExtra;

    public static int pendingOpen;

    public static int bonusCounter;

    public static int count;

    public static int index;

    public static int maxPageIndex;

    public static int pageRows;

    public static int screenState;

    public static int tileStride;

    public static boolean menuActive;

    public static int tileMap[];

    public static int menuState;

    public static int levelIndex;

    public static String levelName;

    public static boolean transitionPending;

    public static int cameraX2;

    public static byte tileData[][][];

    public static short tileIndex[];

    static Sprite2 introImage;

    static int messageTimer;

    static Hero player;

    public static Actor lastSprite;

    public static int blockMask[];

    static byte emptyRows[][] = new byte[0][];

    static byte initialSpawns[][] = {
        {
            1, 30
        }, {
            2, 30
        }
    };

    static byte dropTable[][] = {
        {
            0, 60
        }, {
            4, 5
        }, {
            6, 5
        }, {
            39, 30
        }, {
            41, 30
        }, {
            18, 5
        }, {
            35, 30
        }, {
            27, 10
        }, {
            16, 50
        },

        {
            19, 50
        }, {
            20, 40
        }
    };

    static byte poolIds[][] = new byte[0][];

    static byte emptyBytes[] = new byte[0];

    static byte codeList[] = {
        30, 21
    };

    /**
     * Maps a resource id to its slot in a cache pool, or -1 if absent. Pool slots are laid out as
     * emptyRows, then initialSpawns, then dropTable, then poolIds, so each branch adds the lengths
     * of the groups before it.
     */
    public static byte toPoolTile(byte b) {
        byte x;
        if (animFrame == 1) {
            // Only takes effect while animFrame is 1. pauseCounter from 13 to 56 goes through
            // lookupTile instead of the pool tables.
            if (pauseCounter >= 13 && pauseCounter < 57) {
                x = lookupTile(b);
            } else if (pauseCounter == 3) {
                x = indexOfEntry(poolIds, b);
                MathUtil.log((new StringBuffer()).append("......................... cache pool tile: ").append(x).toString());
                // With emptyRows empty, initialSpawns of 2 and dropTable of 11, poolIds entry 0
                // lands at slot 13. The -1 check keeps a miss from being offset into a valid slot.
                x = (x != -1) ? (byte) (emptyRows.length + initialSpawns.length + dropTable.length + x) : -1;
            } else {
                x = -1;
            }
        } else if (animFrame == 0 && pauseCounter == 2)//fonts
        {
            x = indexOfEntry(initialSpawns, b);
            MathUtil.log((new StringBuffer()).append("......................... cache pool font: ").append(x).toString());
            // Font entries sit directly after the emptyRows group.
            x = (x != -1) ? (byte) (x + emptyRows.length) : -1;
        } else {
            MathUtil.log((new StringBuffer()).append("......................... cache pool common: ").append(indexOfEntry(emptyRows, b)).toString());
            // Every other animFrame and pauseCounter combination falls back to the emptyRows
            // group.
            x = indexOfEntry(emptyRows, b);
        }
        return x;
    }

    /**
     * Returns 0, 2 or 4 from how many of the two intersection points lie inside the rectangle:
     * none, one or both. Reads intersectionPoints as left by intersectLines, so it must run right
     * after that call.
     */
    static int countRectHits(int originX, int originY, int maxWidth, int maxHeight, int atlasX, int atlasY, int atlasWidth, int atlasHeight) {
        if (MathUtil.intersectLines(originX, originY, maxWidth, maxHeight, atlasX, atlasY, atlasWidth, atlasHeight) == 0) {
            return 0;
        }
        int i = 0;
        if (inRange(MathUtil.intersectionPoints[0][0], originX, maxWidth) && inRange(MathUtil.intersectionPoints[0][1], originY, maxHeight)) {
            i++;
        }
        if (inRange(MathUtil.intersectionPoints[1][0], originX, maxWidth) && inRange(MathUtil.intersectionPoints[1][1], originY, maxHeight)) {
            // When only the second point is inside, it is copied into slot 0, so callers that read
            // one hit always find it at index 0.
            if (i == 0) {
                MathUtil.intersectionPoints[0][0] = MathUtil.intersectionPoints[1][0];
                MathUtil.intersectionPoints[0][1] = MathUtil.intersectionPoints[1][1];
            }
            i++;
        }
        switch (i) {
            case 2:
            // Any count other than 0 or 1 is treated as two hits.
            default:
                return 4;

            case 1:
                return 2;

            case 0:
                return 0;
        }
    }

    /**
     * Reads the common header, then two shorts and five unsigned bytes into out[5] to out[11].
     * Returns the position just past the record, 7 bytes after the header end. out must hold at
     * least 12 entries.
     */
    static int readSpriteFields(byte[] data, int pos, short[] out) {
        pos = readSpriteHeader(data, pos, out);
        out[5] = MathUtil.getShort(data, pos);
        pos += 2;
        out[6] = MathUtil.getShort(data, pos);
        pos += 2;
        // The & 0xff keeps byte values 128 to 255 from turning negative.
        out[7] = (short) (MathUtil.getByte(data, pos) & 0xff);
        pos++;
        out[8] = (short) (MathUtil.getByte(data, pos) & 0xff);
        pos++;
        out[9] = (short) (MathUtil.getByte(data, pos) & 0xff);
        pos++;
        out[10] = (short) (MathUtil.getByte(data, pos) & 0xff);
        pos++;
        out[11] = (short) (MathUtil.getByte(data, pos) & 0xff);
        pos++;
        return pos;
    }

    public static Actor newActorAt(int x, int y, int width, int height) {
        // x and y are divided by 256 via >> 8, so callers pass 24.8 fixed-point coordinates. A
        // value of 0x1400 gives 20. width and height pass through unscaled.
        return Actor.create(0x7, new short[] { 7, -1, (short) (x >> 8), (short) (y >> 8), (short) width, (short) height });
    }

    /**
     * Index 1 to 6 selects a language folder. Any other value, including -1 for "not set", gives
     * "/EN".
     */
    public static String languageSuffix(int index) {


        String suffix = null;
        switch (index) {
            case 1:
                suffix = "/FR";
                break;

            case 2:
                suffix = "/DE";
                break;

            case 3:
                suffix = "/ES";
                break;

            case 4:
                suffix = "/IT";
                break;

            case 5:
                suffix = "/BR";
                break;

            case 6:
                suffix = "/PT";
                break;

            default:
                suffix = "/EN";
                break;



        }

        return suffix;
    }

    public static int languageIndex = -1;

    public static String[] messageLines = null;

    /**
     * Replaces uppercase accented Latin-1 letters with plain ASCII letters. When '!', ':' or '?'
     * follows a space, that space becomes '\272'. Null input returns null.
     */
    public static final String stripAccents(String s) {
        if (s == null) {
            return null;
        }
        int slen = s.length();

        for (int i = 0; i < slen; i++) {
            switch (s.charAt(i)) {
                case 192: // '\300'
                case 193: // '\301'
                case 194: // '\302'
                case 195: // '\303'
                    // Each replacement keeps the string the same length, so slen and i stay valid.
                    s = (new StringBuffer()).append(s.substring(0, i)).append('A').append(s.substring(i + 1, slen)).toString();
                    break;

                case 199: // '\307'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('C').append(s.substring(i + 1, slen)).toString();
                    break;

                case 200: // '\310'
                case 201: // '\311'
                case 202: // '\312'
                case 203: // '\313'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('E').append(s.substring(i + 1, slen)).toString();
                    break;

                case 206: // '\316'
                case 207: // '\317'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('I').append(s.substring(i + 1, slen)).toString();
                    break;

                case 212: // '\324'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('O').append(s.substring(i + 1, slen)).toString();
                    break;

                case 217: // '\331'
                case 219: // '\333'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('U').append(s.substring(i + 1, slen)).toString();
                    break;

                case 33: // '!'
                case 58: // ':'
                case 63: // '?'
                    if (i > 0 && s.charAt(i - 1) == ' ') {
                        // Swaps the character before i and leaves the punctuation in place, so the
                        // length still does not change.
                        s = (new StringBuffer()).append(s.substring(0, i - 1)).append('\272').append(s.substring(i, slen)).toString();
                    }
                    break;
            }
        }

        return s;
    }

    /**
     * On first launch, with no records, it detects the language and saves it. Otherwise it reads
     * an int from slot 1 into languageIndex. Errors are swallowed, so languageIndex may stay -1.
     */
    public static void loadLanguage() {
        SaveFile rs = null;
        try {
            rs = SaveFile.open("/RECORD_LANG", true);

            (new StringBuffer()).append("rs.getNumRecords() =").append(rs.getCounter()).toString();
            if (rs.getCounter() <= 0) {
                detectLanguage();

                try {
                    saveRecord2();
                } catch (Exception exception1) {
                    (new StringBuffer()).append("ERR when Saved language at first launch : ").append(exception1).toString();
                }
            } else {
                byte rStream[] = rs.readSlot(1);

                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rStream));
                languageIndex = dis.readInt();

                (new StringBuffer()).append("s_currentLang = ").append(languageIndex).toString();
            }
        } catch (Exception e) {
            (new StringBuffer()).append("Error: ").append(e).toString();
        }

        // rs is null if open threw, so close can throw as well. That is caught here and ignored.
        try {
            rs.close();
        } catch (Exception exception2) {
        }

    }

    public static void queueRect(int centerX, int centerY, int radiusX, int radiusY, int delay) {
        // Adds 1 to both y values before packing, so the packed form of a y of 0 differs from that
        // of an unset value.
        queueDelayedAction(MathUtil.packCoords(centerX, centerY + 1), MathUtil.packCoords(radiusX, radiusY + 1), delay);
    }

    public static void drawTileAt(int xx, int yy, int width, int height, int scale, int anchor) {
        drawTileFrame(xx, 0, yy, width, height, scale, anchor);
    }

    public static void openDialog(int i, int j, boolean flag) {
        menuState = 1;
        hasExtra = flag;
        levelIndex = i;
        levelName = getLocalizedString(i);
        cursorRow = j;
        cursor = cursorRow;
        bonusCounter = j;
        // The width limit matches the 854-pixel screen width used elsewhere in this class. The
        // wrapped line count is kept in pendingOpen.
        currentText = mapLayers[7].wrapText(levelName, 804);
        mapLayers[7].setText(currentText);
        pendingOpen = mapLayers[7].getLineCount();
        isPaused2 = true;
        loadMap(-1, GameScreen.hotKeysD, 5);
    }

    static void allocCellArrays(int a, int b, int[] items) {
        // M is twice N. With 3 items, cellSprites gets 12 entries and cellFrames gets 24.
        int N = items.length * 4;
        int M = N + items.length * 4;
        cellSprites = new Sprite2[N];
        cellFrames = new short[M][];
    }

    /**
     * cooldowns holds 20 entries, so more than 20 items overflow the copy loop.
     */
    public static void setItems(int page, int[] items, int rows) {
        colorPalette = items;
        maxPageIndex = items.length;
        count = maxPageIndex;
        for (int i = 0; i < maxPageIndex; i++) {
            cooldowns[i] = items[i];
        }
        setPageRange(page, rows);
    }

    static void drawSpriteSpec(int xx, short[] out, int x, int y) {
        int xs = out[2] + x;
        int ys = out[3] + y;
        short w = out[5];
        short h = out[6];
        // Bytes out[7..9] form a 0xRRGGBB colour. Values 255, 0, 0 give 0xFF0000.
        int c = ((out[7] & 0xff) << 16) | ((out[8] & 0xff) << 8) | (out[9] & 0xff);
        MathUtil.setColor(c);
        MathUtil.fillBox(MathUtil.graphics, xs, ys + 1, w, h);
    }

    public static void drawTransitionBars(Graphics g) {
        if (counterMode != 0) {
            g.setColor(0);
            // counterValue runs from 0 to 16 and gives each bar up to 240 px, half the 480-pixel
            // height. At 16 the two bars meet and cover the screen.
            int sideBar = ((counterValue * 240) / 16);
            MathUtil.fillRect(g, 0, 0, 854, sideBar);
            MathUtil.fillRect(g, 0, 480 - sideBar, 854, sideBar);
        }
    }

    /**
     * Scales the alpha of frame f to r percent, in place and for good, so repeated calls compound.
     * Pixels with RGB 0xff00ff are skipped.
     */
    static void fadeSpriteFrame(Sprite s, int f, int r) {
        // The check allows f == frameCount, so framePixels must hold frameCount + 1 entries.
        if ((f >= 0) && (f <= s.frameCount)) {
            for (int i = 0; i < s.framePixels[f].length; i++) {
                if ((s.framePixels[f][i] & 0xffffff) != 0xff00ff) {
                    int alpha = ((s.framePixels[f][i] >> 24) & 0xff) * r / 100;
                    s.framePixels[f][i] &= 0xffffff;
                    s.framePixels[f][i] |= (alpha & 0xff) << 24;
                }
            }
        }
    }

    /**
     * Entry layout: a count N, then N cumulative end offsets, then the UTF-8 bytes. String i spans
     * from the previous offset to offset i. N of 0 fails at bStartOffset[N - 1].
     */
    public static void loadStrings(String fn, int bundles) {
        MathUtil.openPack(fn);
        MathUtil.selectEntry(bundles);
        messageLines = null;
        MathUtil.beginEntry();
        int N = MathUtil.readInt();
        messageLines = new String[N];
        int[] bStartOffset = new int[N];
        for (int i = 0; i < N; i++) {
            bStartOffset[i] = MathUtil.readInt();
        }

        // The last end offset is the total byte size of all strings.
        byte buffer[] = new byte[bStartOffset[N - 1]];
        MathUtil.readBytes(buffer, 0, buffer.length);
        MathUtil.endEntry();
        try {
            for (int i = 0; i < N; i++) {
                if (i == 0) {
                    messageLines[i] = new String(buffer, 0, bStartOffset[i], "UTF-8");
                } else {
                    messageLines[i] = new String(buffer, bStartOffset[i - 1], bStartOffset[i] - bStartOffset[i - 1], "UTF-8");
                }
            }

            // The accent stripping runs when the language code is contained in "EN", which also
            // matches an empty code.
            if ("EN".indexOf(GameScreen2.screen.getLanguageCode(2)) >= 0) {
                for (int i = 0; i < N; i++) {
                    messageLines[i] = stripAccents(messageLines[i]);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits event data into per-entry records. Each copied record gets 2 extra little-endian
     * bytes holding its payload start, relative to the record start.
     */
    public static void parseEvents(byte data[]) {
        // data[0] is a signed byte, so counts above 127 turn negative and the array allocation
        // throws.
        short upperBound = (short) data[0];
        tileData = new byte[upperBound][][];
        tileIndex = new short[upperBound];
        int offset = 0 + 1;
        for (int k = 0; k < upperBound; k++) {
            // Little-endian 16-bit id.
            tileIndex[k] = (short) ((data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8));
            offset += 2;
            byte len = data[offset];
            tileData[k] = new byte[len][];
            int startData[] = new int[len];
            offset++;
            // Skips two bytes after the count byte that are not read.
            offset += 2;
            for (int i = 0; i < len; i++) {
                byte eid = data[offset];
                int startDataItem = offset;
                startDataItem++;
                startDataItem++;
                // Event types 2 and 3 carry 2 extra header bytes before the payload length.
                switch (eid) {
                    case 2:
                        startDataItem += 2;
                        break;

                    case 3:
                        startDataItem += 2;
                        break;
                }
                short dataLen = (short) ((data[startDataItem] & 0xff) + ((data[startDataItem + 1] & 0xff) << 8));
                startDataItem += 2;
                int end = startDataItem;
                for (int j = 0; j < dataLen; j++) {
                    end += 2;
                    byte kt = data[end++];
                    for (int l = 0; l < kt; l++) {
                        byte opcode = data[end++];
                        // Opcodes of 100 and above take their operand size from getIdOffset. The
                        // size of every opcode must be known, or all later records would be
                        // misaligned.
                        if (opcode >= 100) {
                            end += getIdOffset(opcode);
                        } else {
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    end += 2;
                                    end += 2;
                                    break;

                                case 22:
                                case 32:
                                case 42:
                                    end++;
                                    break;

                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    end += 4;
                                    break;

                                case 34:
                                case 35:
                                case 36:
                                    end += 2;
                                    // Opcodes 34, 35 and 36 add 2, 4 and 6 operand bytes plus the
                                    // fixed 2. Opcodes 37 to 39 compute (37-34)%3=0 and so on,
                                    // giving 2, 4 and 6 without the fixed 2.
                                    end += ((opcode - 34) % 3 + 1) << 1;
                                    break;

                                case 37:
                                case 38:
                                case 39:
                                    end += ((opcode - 34) % 3 + 1) << 1;
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                }

                int dataSize = end - offset;
                tileData[k][i] = new byte[dataSize + 2];
                startData[i] = startDataItem - offset;
                System.arraycopy(data, offset, tileData[k][i], 0, dataSize);
                tileData[k][i][dataSize] = (byte) (startData[i] & 0xff);
                tileData[k][i][dataSize + 1] = (byte) ((startData[i] >> 8) & 0xff);
                offset = end;
            }

        }

    }

    /**
     * Draws size cells in ring order from start. The selected slot blinks every 100 ms while
     * loadCount is -1. Frame rows are picked as a multiple of size plus slot.
     */
    static void drawCellRing(int[] values, int layer, int y, int selected, int size, int start, int rows) {
        for (int i = 0; i < size; i++) {
            int slot = (start + i) % size;
            int frame;
            int icon;
            if (selected == slot) {
                frame = loadCount == -1 ? lastUpdate / 100L % 2L != 0L ? size * 0 + slot : size * 1 + slot : size * 1 + slot;
                icon = size * 5 + slot;
            } else {
                frame = size * 0 + slot;
                icon = size * 4 + slot;
            }
            drawCellFrame(layer, cellData[frame], 0, 0);
            // The icon in highlightSlot is hidden. The value's top 4 bits are masked off before
            // drawing.
            if (highlightSlot != slot) {
                drawCellIcon(values[slot] & 0xfffffff, layer, cellData[icon], 0, 0);
            }
        }
    }

    /**
     * Inclusive range test that works whichever bound is larger.
     */
    public static boolean inRange(int a, int x, int y) {
        if (x < y) {
            return a >= x && a <= y;
        } else {
            return a >= y && a <= x;
        }
    }

    static boolean isCollectible(Actor e) {
        if (isDebugDraw) {
            return false;
        } else {
            return e.kind == 100 || e.kind == 101 || e.kind == 103 || e.kind == 105;
        }
    }

    static boolean isBefore(Actor a, Actor b) {
        // Ordered by timer, with ties broken by the smaller posY first.
        return a.getTimer() < b.getTimer() ? true : a.getTimer() == b.getTimer() && a.posY < b.posY;
    }

    /**
     * Advances the fade: loadCount > 0 ramps up to 600 ms, < 0 ramps down to 0. Returns true on
     * the frame it finishes. When ending with beep set, it runs the action for screenState, then
     * clears screenState.
     */
    public static boolean stepTransition(boolean beep) {
        // A pending screenState forces a fade out, even one already fading in.
        if (screenState != 0 && loadCount != -1) {
            loadCount = -1;
        }
        if (loadCount > 0) {
            lastUpdate += MathUtil.frameDelta;
            isPaused2 = true;
            if (lastUpdate > 600L) {
                lastUpdate = 600L;
                loadCount = 0;
                return true;
            }
        } else if (loadCount < 0) {
            lastUpdate -= MathUtil.frameDelta;
            isPaused2 = true;
            if (lastUpdate <= 0L) {
                lastUpdate = 0L;
                loadCount = 0;
                if (beep) {
                    if (screenState == 4) {
                        // This state pair changes tileStride to 15 before going to scene 4, so the
                        // special case fires only once.
                        if (cameraSpeed == 15 && tileStride == 10) {
                            tileStride = 15;
                            setScene(4);
                        } else {
                            setScene(cameraSpeed);
                        }
                    } else if (screenState == 1) {
                        setScene(4);
                    } else if (screenState == 2) {
                        // States 2 and 3 start a fade in straight after the fade out, setting or
                        // clearing menuActive.
                        menuActive = true;
                        loadCount = 1;
                        transitionPending = false;
                    } else if (screenState == 3) {
                        menuActive = false;
                        loadCount = 1;
                        transitionPending = false;
                    }
                }
                screenState = 0;
                return true;
            }
        }
        return false;
    }

    public static boolean isZeroRect(int[] r) {
        return r[0] == 0 && r[1] == 0 && r[2] == 0 && r[3] == 0;
    }

    public static boolean rectContains(int[] ra, int[] rb) {
        // True when ra's first two values are at least rb's and its last two at most rb's, read as
        // inner bounds inside outer bounds.
        return ra[0] >= rb[0] && ra[1] >= rb[1] && ra[2] <= rb[2] && ra[3] <= rb[3];
    }

    static short[] copyShorts(short[] a) {
        short[] b = new short[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static void clearAction() {
        actionPending = false;
        pendingActionId = -1;
        actionDelay = -1;
    }

    public static void unloadSounds() {
        SoundPlayer.unloadAll();
    }

    public static void enableSound() {
        playSound(1);
    }

    public static void disableSound() {
        playSound(0);
    }

    static void resetFrameMaps() {
        // 33 slots. They are set to null explicitly, though new arrays already start out null.
        frameMapA = new short[33][][];
        frameMapB = new short[33][][];
        for (int i = 0; i < 33; i++) {
            frameMapA[i] = (short[][]) null;
            frameMapB[i] = (short[][]) null;
        }

        cellFrames = (short[][]) null;
        cellData = (short[][]) null;
        cellAux = (short[][]) null;
        cellSprites = null;
        mapLoaded = false;
    }

    static int getColumnCount() {
        return 8;
    }

    static int getRowCount() {
        return 5;
    }

    static boolean isMapLoaded() {
        return mapLoaded;
    }

    static void drawMapCells() {
        drawGridCells(mapId, screenOffset, cooldowns);
    }

    static void drawMapLayer() {
        if (isMapLoaded()) {
            updateCells(cooldowns, mapId, itemIndex, maxPageIndex);
        } else {
            updateRowCells(cooldowns, mapId, screenOffset, itemIndex, maxPageIndex, cursorIndex, pageRows);
        }
    }

    static void drawTileBlock() {
        drawCellRing(tileMap, mapId, screenOffset, cursor, 2, 0, 2);
    }

    static void drawMapSprites() {
        drawBoard(cooldowns, mapId, screenOffset, itemIndex, maxPageIndex, cursorIndex, pageRows);
    }

    public static void resetParsing() {
        initialized3 = false;
        parsingActive = false;
        parseCount = 0;
    }

    private static void resetBanner() {
        sparksReady = false;
        reloadPending = false;
        parsingActive = true;
        clearBannerArrays();
    }

    public static void createBannerSprites() {
        bannerX = new int[2];
        bannerY = new int[2];
        bannerVelocity = new int[2];
        for (int i = 0; i < 2; i++) {
            if (overlayAlpha == 0) {
                bannerSprites[i] = new Sprite2(actorPool[7], bannerX[i], bannerY[i]);
                bannerSprites[i].setAnim(7 + randomRange(0, 2), -1);
            } else {
                bannerSprites[i] = new Sprite2(actorPool[33], bannerX[i], bannerY[i]);
                bannerSprites[i].setAnim(0 + randomRange(0, 1), -1);
            }
        }

    }

    public static void clearBannerArrays() {
        bannerX = null;
        bannerY = null;
        bannerVelocity = null;
    }

    public static void updateBanner() {
        if (bannerX != null) {
            // The edge where banners stop is half the 854-pixel screen left of the camera. With
            // lastSprite set, fixed coordinates are used without conversion.
            int maxX = MathUtil.convertX(cameraX2 - 427);
            if (lastSprite != null) {
                maxX = -427;
            }
            for (int i = 0; i < 2; i++) {
                // A banner moves until it passes maxX and its velocity drops to 0. It respawns
                // off-screen only while overlayVisible is set.
                if (!overlayVisible || bannerVelocity[i] != 0) {
                    bannerX[i] += bannerVelocity[i];
                    if (bannerX[i] < maxX) {
                        bannerVelocity[i] = 0;
                    }
                    continue;
                }
                bannerX[i] = MathUtil.convertX(cameraX2 + 2562);
                if (lastSprite != null) {
                    bannerX[i] = 2562;
                }
                bannerY[i] = randomRange(player.hitBox[1], blockMask[3]);
                // A velocity of -3840 to -2560 is -15 to -10 in the same >> 8 fixed point as
                // newActorAt.
                bannerVelocity[i] = randomRange(-3840, -2560);
                if (lastSprite != null) {
                    bannerVelocity[i] = MathUtil.convertSpeed(bannerVelocity[i]);
                }
                if (isMapFlagA()) {
                    if (lastSprite != null) {
                        // Removes the player's horizontal speed, so banners keep their speed
                        // relative to the scrolling view.
                        bannerVelocity[i] -= MathUtil.convertSpeed(player.velX);
                    } else {
                        bannerVelocity[i] -= player.velX;
                    }
                }
                if (overlayAlpha == 0) {
                    bannerSprites[i].setAnim(randomRange(7, 9), -1);
                } else {
                    bannerSprites[i].setAnim(0 + randomRange(0, 1), -1);
                }
            }

        }
    }

    public static void drawBanner() {
        if (bannerX != null) {
            for (int i = 0; i < 2; i++) {
                if (bannerVelocity[i] != 0) {
                    if (lastSprite != null) {
                        bannerSprites[i].setPosition(bannerX[i], toTileY(bannerY[i]));
                    } else {
                        bannerSprites[i].setPosition(toTileX(bannerX[i]), toTileY(bannerY[i]));
                    }
                    bannerSprites[i].update(MathUtil.frameDelta);
                    bannerSprites[i].paint();
                }
            }

        }
    }

    public static void updateIntro() {
        // The timer is decremented only while introImage is set. The image draws until the count
        // reaches 0.
        if (introImage != null && --messageTimer > 0) {
            introImage.update(MathUtil.frameDelta);
            int x;
            int y;
            if (introImage.getAnim() == 157) {
                x = 774;
                y = 240;
            } else {
                x = 814;
                y = 320;
            }
            if (introImage.getAnim() == 125) {
                x -= 264;
            }
            if ((introImage.getAnim() == 126)) {
                x += 0;
            }
            introImage.setPosition(x, y);
            introImage.update(MathUtil.frameDelta);
            introImage.paint();
        }
    }

    public static void prepareFadeIn() {
        fadeAlpha = 0;
        fadeStep = 4;
    }

    public static void prepareFadeOut() {
        fadeAlpha = 40;
        fadeStep = -4;
    }

    public static void resetTransition() {
        transitionMode = 0;
        transitionAlpha = 0;
    }

    public static void enterMenu() {
        if (Sys.isAvailable()) {
            if (Sys.isActive()) {
                updateLayer(21);
            } else {
                updateLayer(20);
            }
        } else {
            updateLayer(6);
        }

        drawMapSprites();
    }

    public static int[] cooldowns = new int[20];
    public static int focusIndex = -1;
    public static boolean isGameOver = false;
    public static int tick = 0;
    public static final int SOFT_KEY_CODES[] = {
        65, 63, 44, 64, 50, 51
    };
    public static int soundMenu[] = {
        65, 63, 44, 64, 50, 51, 104
    };
    public static final int[] hotKeysD = {
        6, 7
    };
    public static int comboCount = 0;
    public static int comboIndex = 0;
    public static int comboTimer = 0;
    public static boolean gameOver = false;
    public static boolean clearAlpha = false;
    public static int pendingCount = 0;
    public static int delay = 0;
    private static int counterValue = 0;
    private static int counterMode = 0;
    public static boolean isDebugDraw = false;
    public static boolean initialized3 = false;
    private static boolean parsingActive = false;
    private static int parseCount = 0;
    private static boolean reloadPending = false;
    private static boolean sparksReady = false;
    static Sprite2 bannerSprites[];
    private static int bannerX[] = null;
    private static int bannerY[] = null;
    private static int bannerVelocity[] = null;
    public static boolean overlayVisible = false;
    public static int overlayAlpha = 0;
    public static int fadeAlpha = 0;
    /**
     * Fade in starts at 0 and steps +4. Fade out starts at 40 and steps -4.
     */
    public static int fadeStep = 0;   //alpha change, - for fade out + for fade in
    public static int transitionMode = 0;
    public static int transitionAlpha = 0;
    public static int pendingActionId;
    public static boolean actionPending = false;
    public static int actionDelay;
    static short[][][] frameMapA;
    static short[][][] frameMapB;
    static short[][] cellFrames;
    static short[][] cellData;
    static short[][] cellAux;
    static Sprite2[] cellSprites;
    static int highlightSlot;
    static int mapId;
    static int screenOffset;
    static boolean mapLoaded;
}
