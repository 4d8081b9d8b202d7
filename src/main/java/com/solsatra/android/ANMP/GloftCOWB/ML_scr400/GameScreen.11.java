package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;
import java.io.InputStream;
import java.util.Random;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    public static int stage;
    public static Sprite2[] sprites;
    private static int lineCount;
    public static int currentSection;
    public static boolean debugOverlay;
    private static boolean actionPending;
    private static int[] pointBuffer;
    private static int fadeTarget;
    private static String currentText;
    private static int fadeDirection;
    private static long frameTick;
    private static short[] shortBuffer;
    private static int animTimer;
    private static int detailMax;
    private static int detailMin;
    private static menuTextA hudPanel;
    private static int animStep;
    private static boolean animDone;
    private static byte[] collisionMap;
    private static boolean hasSave;
    private static int cameraZoom;
    private static boolean isDemo;
    private static int mapBufferLength;
    private static boolean mapBufferLoaded;
    private static int[][] savedModels;
    private static Sprite2 modelOwner;
    static int viewTimer;
    private static byte[] keyState2;
    private static byte[] keyStateOld;
    private static Random random;
    private static int[] cosTable;
    private static int colorA2;
    private static int colorB2;
    private static boolean fpsTrendUp;
    private static boolean fpsTick;
    private static long lastFpsTime;
    private static long accumTime;
    private static boolean profilerFrozen;
    private static InputStream packStream;
    private static String resourceName;
    private static int chunkSize;
    private static int[] resourceOffsets;
    private static InputStream packStream2;
    private static int packMode;
    private static byte[] packBytes;
    private static int bytesRead;
    static int lastByte;
    private static boolean byteValid;
    private static RecordStoreHandle recordStore;
    private static boolean isProfiling;
    private static int profileCount;
    private static long[][] profileData;
    private static String[] profileNames;
    private static int profileUsed;
    private static int profilerY;
    public static ClipTarget graphics = null;
    private static int screenWidth2 = 400;
    private static int screenHeight2 = 240;
    private static int tileSize = 24;
    private static int angleScale;
    private static int colorA;
    private static int colorB;
    private static int colorC;
    private static int colorD;
    private static boolean isDebugEnabled;
    private static ClipTarget offscreenGraphics;
    private static int modeCounter;
    private static byte[][] byteTables;
    private static byte[][] auxTables;
    private static byte[] scratchBytes;
    private static int scrollOffset;
    private static int cursorX;
    private static int cursorY;
    private static int[] itemFlags;
    private static int selectedIndex;
    private static boolean selectionChanged;
    private static boolean inputLocked;
    private static int[] angleSteps;
    private static int[] offsetsX;
    private static int[] offsetsY;
    private static int[] widths;
    private static int[] heights;
    private static int[] frameIds;
    private static int[] paletteIds;
    private static int[] soundIds;
    private static int[] timerValues;
    private static int[][] slideOffsets;
    public static int deathCount;
    private static boolean soundOn;
    public static boolean isGhostModeOn;
    public static boolean fullScreen;
    private static boolean pauseRequested;
    private static final int[] sectionFrames;
    public static int[] blockedIds;
    private static int[] hazardIds;
    public static int actorCount;
    public static Actor[] actorList;
    private static int[] collisionFlags;
    public static final int[] typeMapA;
    public static final int[] typeMapB;
    public static final int[] typeMapC;
    public static final int[] typeMapD;
    private static int objectCount;
    private static Actor[] objects;
    public static int actorCount2;
    public static Actor[] actors;
    public static int drawCountC;
    public static Actor[] drawListC;
    public static boolean objectsDirty;
    private static boolean hasItem;
    private static boolean fastMotion;
    private static int bonusIndex;
    private static byte[] mapBuffer;
    private static boolean flagX;
    private static boolean flagY;
    private static int flakeTimer;
    private static boolean flakesInitialized;
    private static boolean hudDirty;
    private static int scrollMinX;
    private static int scrollMaxX;
    static short[][][] animTable;
    private static short[][][] sourceFrames;
    private static short[][] cellTable;
    static int[][] cellIndex;
    private static Sprite[] actorTable;
    static int currentFrame;
    private static boolean frameLoaded;

    private static void clearKeyBuffers() {
        if (keyState2 != null && keyStateOld != null) {
            // Clears tileSize entries, so both buffers must be at least that long.
            for (int index = 0; index < tileSize; index++) {
                keyState2[index] = 0;
                keyStateOld[index] = 0;
            }
        }
    }

    private static int nextRandom() {
        if (random == null) {
            reportError(false, "Math_Rand.GLLib mut be initialised prior to using this function");
        }
        return random.nextInt();
    }

    private static void closeStream() {
        try {
            if (packStream != null) {
                try {
                    packStream.close();
                } catch (Throwable e1) {}
                // Both stream references are dropped together, so readByte cannot keep using a
                // closed stream.
                packStream = null;
                packStream2 = null;
            }
        } catch (Throwable e1) {}
    }

    private static void resetStream() {
        closeStream();
        resourceName = null;
        resourceOffsets = null;
    }

    static final void releasePackStreams() {
        resetStream();
        // The preloaded pack bytes are only released in pack mode 3.
        if (packMode == 3) {
            packBytes = null;
        }
    }

    private static int readByte() {
        int value;
        try {
            value = packStream2.read();
        } catch (Exception e1) {
            reportError(false, "Pack_Read.IO exception occured");
            value = 0;
        }
        // After an end-of-stream report the -1 is still returned and still counted in bytesRead,
        // so the offset that seeking depends on keeps advancing.
        if (value < 0) {
            reportError(false, "Pack_Read.EOF");
        }
        bytesRead++;
        return value;
    }

    // Reads four bytes as a little-endian int.
    private static int readLittleEndianInt() {
        // Reads four bytes as a little-endian int. Each byte is masked so a sign-extended read
        // cannot spread into the higher bytes.
        return readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
    }

    static final int getScreenWidth() {
        return screenWidth2;
    }

    static final int getScreenHeight() {
        return screenHeight2;
    }

    static final void doNothing() {
    }

    private static void closeRecordStore() {
        if (recordStore != null) {
            try {
                if (false) {
                    throw (BaseWidget) null;
                }
                recordStore.closeStore();
            } catch (BaseWidget errorEx) {
                new StringBuffer().append("ERROR! Failed closing RMS: ").append(errorEx).toString();
            }
            recordStore = null;
        }
    }

    static void checkNamedEvent() {
        if (isDebugEnabled && System.getProperty("EMU://EndNamedEvent") == null) {
            reportError(false, "Failed to call EndNamedEvent");
        }
    }

    private static void resetProfiler() {
        isProfiling = true;
        // The loop stops before index 0, so the first entry, the one shown as FPS, keeps its
        // timing fields.
        for (int index = profileCount - 1; index > 0; index--) {
            if (profileNames[index] != null) {
                profileData[index][5] = System.currentTimeMillis();
                profileData[index][6] = 0L;
                profileData[index][3] = 0L;
                profileData[index][11] = 0L;
            }
        }
        profilerY = 0;
        fpsTrendUp = false;
    }

    private static void clearProfilerStats() {
        for (int index = profileCount - 1; index >= 0; index--) {
            // Fields 7 and 12 hold minimums, so they start at a large value that the first real
            // sample will replace.
            for (int field = 0; field < 15; field++) {
                profileData[index][field] = 0L;
                if (field == 7 || field == 12) {
                    profileData[index][field] = 99999999L;
                }
            }
        }
    }

    private static void drawProfiler() {
        if (profileCount > 0) {
            int y = profilerY;
            int colour = colorB2;
            graphics.setColor(colour);
            for (int index = 0; index < profileCount; index++) {
                if (profileNames[index] != null) {
                    drawText(profileNames[index], 10, y, 20);
                    int lastY;
                    if (index == 0) {
                        String s1 = new StringBuffer().append("Cur FPS ").append(profileData[index][10]).toString();
                        int y3 = y + colorA2;
                        drawText(s1, 20, y3, 20);
                        String s2 = new StringBuffer().append("AVG FPS ").append(profileData[index][9]).toString();
                        int y4 = y3 + colorA2;
                        drawText(s2, 20, y4, 20);
                        String s3 = new StringBuffer().append("Min FPS ").append(profileData[index][7]).toString();
                        int y5 = y4 + colorA2;
                        drawText(s3, 20, y5, 20);
                        String s4 = new StringBuffer().append("Max FPS ").append(profileData[index][8]).toString();
                        lastY = y5 + colorA2;
                        drawText(s4, 20, lastY, 20);
                    } else {
                        String s1 = new StringBuffer().append("Cur Frame MS ").append(profileData[index][10]).toString();
                        int y3 = y + colorA2;
                        drawText(s1, 20, y3, 20);
                        String s2 = new StringBuffer().append("AVG Frame MS ").append(profileData[index][14]).toString();
                        int y4 = y3 + colorA2;
                        drawText(s2, 20, y4, 20);
                        String s3 = new StringBuffer().append("Min Frame MS ").append(profileData[index][7]).toString();
                        int y5 = y4 + colorA2;
                        drawText(s3, 20, y5, 20);
                        String s4 = new StringBuffer().append("Max Frame MS ").append(profileData[index][8]).toString();
                        int y6 = y5 + colorA2;
                        drawText(s4, 20, y6, 20);
                        String s5 = new StringBuffer().append("Exec Count ").append(profileData[index][4]).toString();
                        lastY = y6 + colorA2;
                        drawText(s5, 20, lastY, 20);
                        if (profileData[index][4] > 1L) {
                            String s6 = new StringBuffer().append("AVG Exec MS ").append(profileData[index][9]).toString();
                            int y7 = lastY + colorA2;
                            drawText(s6, 20, y7, 20);
                            String s7 = new StringBuffer().append("Min Exec MS ").append(profileData[index][12]).toString();
                            int y8 = y7 + colorA2;
                            drawText(s7, 20, y8, 20);
                            String s8 = new StringBuffer().append("Max Exec MS ").append(profileData[index][13]).toString();
                            lastY = y8 + colorA2;
                            drawText(s8, 20, lastY, 20);
                        }
                    }
                    y = lastY + colorA2;
                }
            }
            // Scrolls the overlay once a second when it does not fit on screen.
            if (!profilerFrozen && profileUsed * (colorA2 * 6) > screenHeight2) {
                long now = System.currentTimeMillis();
                // On the first call the clock is set 1 ms back so the first step is a 1 ms delta,
                // not the whole time since startup.
                if (lastFpsTime == 0L) {
                    lastFpsTime = now - 1L;
                }
                accumTime += now - lastFpsTime;
                lastFpsTime = now;
                if (accumTime > 1000L) {
                    fpsTick = true;
                    accumTime = 0L;
                }
                if (!fpsTrendUp && profilerY < screenHeight2 - profileUsed * (colorA2 * 6)) {
                    fpsTrendUp = true;
                } else if (fpsTrendUp && profilerY > 0) {
                    fpsTrendUp = false;
                }
                if (fpsTick) {
                    if (fpsTrendUp) {
                        profilerY += colorA2;
                    } else {
                        profilerY -= colorA2;
                    }
                    fpsTick = false;
                }
            }
        }
    }

    private static ClipTarget getActiveScreen() {
        return offscreenGraphics;
    }

    private static void buildFlagTable() {
        for (int index = 0; index < 39; index++) {
            collisionFlags[index] = 0;
        }
        short[] record = new short[26];
        int pos = 0;
        // The map is a run of records, each a count byte followed by that many 16-bit
        // little-endian values. The high byte is shifted without a mask, so values keep their
        // sign. record is reused and not cleared, so fields past a record's count still hold the
        // previous record's values, and a count above 26 overflows it.
        while (pos < collisionMap.length) {
            byte[] src = collisionMap;
            int next = pos + 1;
            byte count = src[pos];
            int k = 0;
            while (k < count) {
                byte[] src2 = collisionMap;
                int next2 = next + 1;
                record[k] = (short) ((src2[next] & 0xff) + (collisionMap[next2] << 8));
                k++;
                next = next2 + 1;
            }
            // Record field 0 is the type; the rest depends on it: types 4 and 19 also mark a flag
            // through field 4, type 33 through field 9. Map entries of -1 or below are skipped.
            if (record[0] < typeMapA.length && typeMapA[record[0]] != -1) {
                collisionFlags[typeMapA[record[0]]] = 1;
            }
            if (record[0] == 4 && record[4] < typeMapB.length && typeMapB[record[4]] >= 0) {
                collisionFlags[typeMapB[record[4]]] = 1;
            }
            if (record[0] == 19 && record[4] < typeMapC.length && typeMapC[record[4]] >= 0) {
                collisionFlags[typeMapC[record[4]]] = 1;
            }
            if (record[0] == 33 && record[9] < typeMapD.length && typeMapD[record[9]] >= 0) {
                collisionFlags[typeMapD[record[9]]] = 1;
                pos = next;
                continue;
            }
            pos = next;
        }
    }

    private static void playEffect(int id) {
        switch (id) {
            case 0:
                playSound(18, 1);
                break;
            case 1:
                playSound(19, 1);
                break;
            case 2:
                playSound(20, 1);
                break;
            case 3:
                playSound(21, 1);
                break;
            case 21:
            case 30:
                playSound(19, 1);
                break;
            case 22:
            case 23:
            case 24:
                playSound(30, 1);
                break;
            default:
                break;
        }
    }

    private static void buildDrawLists() {
        actorCount2 = 0;
        drawCountC = 0;
        actorCount = 0;
        Actor.resetPending();
        // Removes objects marked with 0x8000 and shifts the rest down in place, so the survivors
        // keep their order and objectCount is their number.
        if (objectsDirty) {
            int write = 0;
            for (int read = 0; read < objectCount; read++) {
                if ((objects[read].flags & 0x8000) != 0) {
                    objects[read].release();
                    objects[read] = null;
                } else {
                    if (write != read) {
                        objects[write] = objects[read];
                        objects[read] = null;
                    }
                    write++;
                }
            }
            objectCount = write;
        }
        objectsDirty = false;
        for (int index = 0; index < objectCount; index++) {
            Actor actor = objects[index];
            int flags = objectFlags(actor);
            // The caps of 50, 399 and 199 entries bound the three lists; objects past a full list
            // are left out of it for this frame.
            if ((actor.type == 2 || actor.type == 108 || actor.type == 20 && (flags & ~0xf) != 0 || actor.type == 8 && (flags & ~0xf) != 0
                    || actor.type == 39 && (flags & ~0xf) != 0) && actorCount <= 49) {
                insertActor(actorList, actor, actorCount, actorCount);
                actorCount++;
            }
            if ((flags & ~0xf) != 0 && drawCountC < 399) {
                insertActor(drawListC, actor, drawCountC, drawCountC);
                drawCountC++;
            }
            if ((flags & ~0xa) != 0) {
                actor.updateBounds(4);
                if ((actor.type == 100 && (actor.params[0] == 6 || actor.isSolid2()) && (actor.flags & 0x10) == 0 ? 1
                        : actor.type == 9 && actor.params[7] == 4 && isInside(actor.bounds, hazardIds) ? 1
                        : (actor.flags & 0x10) == 0 && (actor.flags & 0x8000) == 0
                        && (!isGhostModeOn && (actor.type == 100 || actor.type == 101 || actor.type == 103 || actor.type == 105) ? 1 : 0) == 0
                        ? (actor.flags & 8) == 0 && !isInside(actor.bounds, blockedIds) ? 0 : 1 : 0) != 0 && actorCount2 < 199) {
                    // Keeps the list sorted by kind, then by vertical position.
                    int slot = 0;
                    // Inserts in order of getKind, then posY. An object that ties an earlier one
                    // on both goes after it, so ties keep their object order.
                    while (true) {
                        if (slot >= actorCount2) {
                            insertActor(actors, actor, actorCount2, actorCount2);
                            actorCount2++;
                            break;
                        }
                        Actor other = actors[slot];
                        if ((actor.getKind() < other.getKind() ? 1 : actor.getKind() == other.getKind() && actor.posY < other.posY ? 1 : 0) != 0) {
                            insertActor(actors, actor, slot, actorCount2);
                            actorCount2++;
                            break;
                        }
                        slot++;
                    }
                }
            }
        }
        // Counts down one per frame and never goes below zero.
        if (Actor.charged <= 0) {
            Actor.charged = 0;
        } else {
            Actor.charged--;
        }
    }

    private static void copyFrameData(int frame) {
        for (int index = sourceFrames[frame].length - 1; index >= 0; index--) {
            // Each slot copies its kind's size plus 5 shorts, so a source row must be at least
            // that long. An unknown kind gives only 5.
            int size = getSlotSize(sourceFrames[frame][index][0]) + 5;
            animTable[frame][index] = new short[size];
            for (int k = size - 1; k >= 0; k--) {
                animTable[frame][index][k] = sourceFrames[frame][index][k];
            }
        }
    }

    private static int getSlotSize(int kind) {
        int size = 13;
        switch (kind) {
            case 201:
                size = 7;
                break;
            case 202:
                size = 8;
                break;
            case 203:
                size = 12;
                break;
            case 204:
                size = 11;
                break;
            case 205:
            // Kinds 205 and 207 keep the default size of 13.
            case 207:
                break;
            case 206:
                size = 10;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 2;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    private static void clearObjects() {
        for (int index = 0; index < objectCount; index++) {
            objects[index].release();
            objects[index] = null;
        }
        objectCount = 0;
    }

    private static void resetState() {
        setPlayMode(0);
        modeCounter = 0;
        hasItem = false;
    }

    private static void drawFrame(int frame) {
        for (int index = 0; index < animTable[frame].length; index++) {
            drawCell(frame, index, 0, 0);
        }
    }

    public static void clearScreen() {
        int width = Dimensions.screenWidth;
        int height = Dimensions.screenHeight;
        setDisplayMode(4);
        setViewport(0, 0, width, height);
        fastMotion = true;
        bonusIndex = 0;
    }

    // Builds the sprite records of every cell of the frame, once per state variant.
    private static void buildFrameTables(int frame) {
        // Builds the sprite records of every cell of the frame, once per state variant. cellTable
        // is laid out as eight blocks of count entries: blocks 0 to 3 hold the four record
        // variants, blocks 4 to 7 the matching tail rows. Its size is itemFlags.length times 8, so
        // count must not exceed itemFlags.length.
        frameLoaded = true;
        currentFrame = frame;
        // Cells are stored as row pairs from row 2 onward, a record row followed by its tail row;
        // a frame of 10 rows gives 4 cells.
        int count = (animTable[frame].length - 2) / 2;
        // In stage 10 outside demo mode the last cell gets no bounds entry; the check before
        // computeSlotBounds keeps that index in range.
        if (stage == 10 && !isDemo) {
            cellIndex = new int[count - 1][];
        } else {
            cellIndex = new int[count][];
        }
        int[] items = itemFlags;
        int spriteCount = items.length << 2;
        int cellCount = (items.length << 2) + spriteCount;
        actorTable = new Sprite[spriteCount];
        cellTable = new short[cellCount][];
        for (int cell = 0; cell < count; cell++) {
            int row = (cell << 1) + 2;
            if (row >= animTable[frame].length || animTable[frame][row] == null) {
                break;
            }
            short recordX = animTable[frame][row][2];
            short recordY = animTable[frame][row][3];
            // Both fields patched below are saved first and restored at the end of each cell, so
            // animTable leaves this method unchanged.
            short original6 = animTable[frame][row][6];
            short value8 = animTable[frame][row][8];
            short value6 = animTable[frame][row][6];
            short value7 = animTable[frame][row][7];
            short originalNext8 = animTable[frame][row + 1][8];
            short nextValue8 = animTable[frame][row + 1][8];
            short nextValue15 = animTable[frame][row + 1][15];
            short nextValue8b = animTable[frame][row + 1][8];
            int tailSlot = (count << 2) + cell;
            short[] record = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[cell + 0] = record;
            if (cell < cellIndex.length) {
                cellIndex[cell] = computeSlotBounds(record);
            }
            short[] tail = animTable[frame][row + 1];
            // Variant 0 keeps the live tail row itself; the other three store copies, since the
            // row is changed again before the next variant is built.
            cellTable[tailSlot] = tail;
            // Variant 1 takes field 6 from field 8 of the same row.
            animTable[frame][row][6] = value8;
            animTable[frame][row + 1][8] = nextValue8;
            short[] record1 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[cell + count] = record1;
            short[] tail1 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 5 + cell] = tail1;
            animTable[frame][row][6] = value6;
            // Variant 2 keeps field 6 and swaps in field 15 of the tail as its field 8.
            animTable[frame][row + 1][8] = nextValue15;
            short[] record2 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[(count << 1) + cell] = record2;
            short[] tail2 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 6 + cell] = tail2;
            // Variant 3 takes field 6 from field 7.
            animTable[frame][row][6] = value7;
            animTable[frame][row + 1][8] = nextValue8b;
            short[] record3 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[count * 3 + cell] = record3;
            short[] tail3 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 7 + cell] = tail3;
            animTable[frame][row][6] = original6;
            animTable[frame][row + 1][8] = originalNext8;
        }
    }

    static final int toFixed(int value) {
        return value << 8;
    }

    private static void resetPlayState() {
        setPlayMode(4);
        modeCounter = 0;
        fastMotion = false;
        bonusIndex = 0;
    }

    static final int fromFixed(int value) {
        // Adding 128, half of one unit, before the shift rounds to nearest: 384 (1.5) gives 2 and
        // 383 gives 1.
        return value + 128 >> 8;
    }

    private static void resetBuffer() {
        mapBuffer = null;
        mapBufferLength = 0;
        mapBufferLoaded = false;
    }

    static final int angleToIndex(int angle) {
        // With angleScale 256, 90 degrees gives 64. The multiply comes before the divide so small
        // angles are not truncated to zero.
        return angleScale * angle / 360;
    }

    static void releaseView() {
        ScriptRunner.scrolling = false;
        viewTimer = 100;
        // Puts the saved models back on their owner before the owner is cleared, so the view
        // change is undone on that sprite.
        if (savedModels != null && modelOwner != null) {
            for (int index = 0; index < savedModels.length; index++) {
                modelOwner.models[index] = savedModels[index];
            }
            modelOwner.refresh();
        }
        modelOwner = null;
    }

    static final int indexToAngle(int index) {
        // 256 index steps make a full turn: 64 gives 90 and 256 gives 360.
        return index * 360 >> 8;
    }

    public static void resetFlags() {
        flagX = false;
        flagY = false;
        flakeTimer = 0;
    }

    static final int sinFixed(int angle) {
        if (cosTable == null) {
            reportError(false, "!!ERROR!! Math_Sin.s_math_cosTable is null, call Math_Init first");
        }
        // Sine is read as cosine of colorA minus the angle, so it shares the same table and
        // wrapping.
        return cosFixed(colorA - angle);
    }

    private static void resetInput() {
        hudDirty = false;
        flakesInitialized = false;
        flagY = true;
    }

    // Folds the angle into the first quadrant of the cosine table.
    static int cosFixed(int angle) {
        if (cosTable == null) {
            reportError(false, "!!ERROR!! Math_Cos.s_math_cosTable is null, call Math_Init first");
        }
        int index = (angle < 0 ? -angle : angle) & colorD - 1;
        int value;
        if (index <= colorA) {
            value = cosTable[index];
        } else if (index < colorB) {
            int offset = colorB - index;
            value = -cosTable[offset];
        } else if (index <= colorC) {
            int offset = index - colorB;
            value = -cosTable[offset];
        } else {
            int offset = colorD - index;
            value = cosTable[offset];
        }
        return value;
    }

    public static void resetSpeeds() {
        scrollMinX = 0;
        scrollMaxX = Dimensions.scrollSpeed;
    }

    private static int tanFixed(int angle) {
        if (cosTable == null) {
            reportError(false, "!!ERROR!! Math_Tan.s_math_cosTable is null, call Math_Init first");
        }
        int cos = cosFixed(angle);
        // A zero cosine returns Integer.MAX_VALUE instead of dividing by zero. The sine is shifted
        // left by 8 so the quotient keeps 8 fractional bits.
        return cos == 0 ? Integer.MAX_VALUE : (sinFixed(angle) << 8) / cos;
    }

    public static void setSpeeds() {
        scrollMinX = Dimensions.scrollStart;
        scrollMaxX = -Dimensions.scrollSpeed;
    }

    static final int absValue(int value) {
        return Math.abs(value);
    }

    private static void updateAnimations() {
        // Adding the length before the modulo keeps the neighbours of section 0 non-negative; it
        // needs at least two sections for prev2.
        int prev = (currentSection + sectionFrames.length - 1) % sectionFrames.length;
        int prev2 = (currentSection + sectionFrames.length - 2) % sectionFrames.length;
        int next = (currentSection + 1) % sectionFrames.length;
        int next2 = (currentSection + 2) % sectionFrames.length;
        int offsetA = 12;
        // Slide offsets are fixed point with 8 fractional bits, so the shift gives whole pixels.
        int dx = slideOffsets[2][0] >> 8;
        int dy = slideOffsets[2][1] >> 8;
        int offsetB;
        int offsetC;
        // While a slide is moving, the section coming in from that side is drawn in an extra slot
        // with the 12-based frame, and the slot on the other side switches to the 2-based one.
        if (animStep != 0 && dx != 0) {
            if (dx > 0) {
                offsetB = 12;
                prev2 += 12;
                setFrame(7, 4, prev2, -1);
                setSlotState(7, 4, dx, dy);
                offsetC = 12;
                offsetA = 2;
            } else if (dx < 0) {
                next2 += 12;
                setFrame(7, 6, next2, -1);
                setSlotState(7, 6, dx, dy);
                offsetB = 12;
                offsetA = 12;
                offsetC = 2;
            } else {
                offsetC = 12;
                offsetB = 2;
            }
        } else {
            offsetC = 12;
            offsetB = 2;
        }
        setFrame(7, 2, offsetB + currentSection, -1);
        setFrame(7, 3, prev + offsetA, -1);
        setFrame(7, 5, offsetC + next, -1);
        // With fadeDirection -1 the button alternates between two frames every blinkPeriod ticks;
        // otherwise it follows the button's pressed state.
        if (fadeDirection == -1) {
            if (frameTick / Dimensions.blinkPeriod % 2L == 0L) {
                sprites[14].setAnimation(0);
            } else {
                sprites[14].setAnimation(2);
            }
        } else if (!hudPanel.isButtonDown(5)) {
            sprites[14].setAnimation(0);
        } else {
            sprites[14].setAnimation(2);
        }
        setSlotState(7, 2, dx, dy);
        setSlotState(7, 3, dx, dy);
        setSlotState(7, 5, dx, dy);
        int dx0 = slideOffsets[0][0] >> 8;
        setSlotState(7, 0, dx0, 0);
        drawLabel(formatLabel(64), 7, 1, dx0, 0);
        int dx1 = slideOffsets[1][0] >> 8;
        setSlotState(7, 7, dx1, 0);
        drawItemSlot(itemFlags[currentSection] & 0xfffffff, 7, 8, dx1, 0);
        // The arrow frames change at the first and last section so the ends of the list show no
        // way further.
        if (currentSection != 0) {
            setFrame(8, 0, 35, -1);
        } else {
            setFrame(8, 0, 39, -1);
        }
        if (currentSection + 1 < lineCount) {
            setFrame(8, 1, 37, -1);
        } else {
            setFrame(8, 1, 40, -1);
        }
        if (animDone) {
            if (currentSection != 0) {
                hudPanel.drawSprite(graphics, 4);
            } else {
                setSlotState(8, 0, 0, 0);
            }
            if (currentSection + 1 < lineCount) {
                hudPanel.drawSprite(graphics, 6);
            } else {
                setSlotState(8, 1, 0, 0);
            }
        }
    }

    private static int seekToPosition(int index) {
        if (resourceName == null) {
            reportError(false, "Pack_PositionAtData_CORE: m_streamId is null!");
        }
        int pos = resourceOffsets[index];
        // Length excludes that first byte: offsets 100 and 110 give 9 bytes still to read after
        // the seek.
        int length = resourceOffsets[index + 1] - pos - 1;
        int chunk = 0;
        try {
            // Splits an absolute offset into a chunk number and an offset inside that chunk. With
            // chunkSize 1000, offset 2500 becomes chunk 2, offset 500. An offset exactly equal to
            // chunkSize stays in the earlier chunk because the test is strict.
            while (pos > chunkSize) {
                pos -= chunkSize;
                chunk++;
            }
            InputStream stream = openNamedStream(resourceName, chunk, null, 0);
            stream.available();
            // A stream can only skip forward, so when more has been read than the target offset it
            // is closed and reopened from the start of the chunk.
            if (bytesRead > pos) {
                closeStream();
                stream = openNamedStream(resourceName, chunk, null, 0);
            }
            stream.skip(pos - bytesRead);
            lastByte = (byte) stream.read();
            byteValid = false;
            // The first byte at the target is consumed here into lastByte, so the returned length
            // and the new bytesRead both count it as already read.
            bytesRead = pos + 1;
        } catch (Throwable e1) {}
        return length;
    }
}
