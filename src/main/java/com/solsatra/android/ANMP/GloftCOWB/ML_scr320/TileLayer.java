/*
 * Combines three jobs in one class; all of it runs on static state except the animation fields.
 * The first is a two-channel sound queue: callers post five-int commands into a per-channel ring
 * of seven, and update drains each ring in order, loading, starting, pausing or stopping a player
 * whose state is kept in playerState. The second is a tile-map renderer: setup fixes view and tile
 * sizes, initLayer reads a layer's map arrays, and paintLayer repaints only newly exposed rows and
 * columns into a wrapping off-screen buffer before copying the view out in up to four pieces.
 * Instances step through a sprite sequence's frames with advance and draw the current frame with
 * render. Sound calls have no effect until init has run, and setup must run before initLayer and
 * painting.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import java.io.ByteArrayInputStream;

/**
 * Each instance tracks one animated sequence on a SpriteSheet: the sequence index, the current
 * frame, a tick counter toward the frame's duration and a loop budget. The flags field is passed
 * to the sheet when drawing.
 */
final class TileLayer implements Runnable
{
    /**
     * Set only by init; until then every sound method that checks it returns without effect.
     */
    private static boolean enabled;
    /**
     * Set by setup; initLayerFull, allocLayer and paintLayer do nothing while it is false.
     */
    private static boolean initialized = false;
    private static int layerCount = 5;
    private static int noLayer = -1;
    /**
     * The layer that paintLayer skips when asked for all layers with -1; at -1 no layer is
     * skipped.
     */
    private static int excludedLayer = -1;
    private static int defaultLayer = 0;
    private static final int regionsPerLayer = 8;
    /**
     * Eighteen ints per layer. [0] and [1] must both be 1 for the layer to paint, [2] and [3] are
     * columns and rows, and [5] and [6] are pixel width and height. [7] and [8] are the buffer
     * size, and [9] to [12] are the first column, first row, last column and last row already in
     * the buffer (-1 for none). [13] and [14] hold the scroll position, [15] the flag bits, and
     * [16] and [17] an extra offset added to the scroll when painting.
     */
    private static int[][] layerData;
    /**
     * Per layer, [0] holds one byte per tile giving its cell index, and [1], which may be null,
     * holds one attribute byte per tile that is passed to the drawing calls.
     */
    private static byte[][][] layerTiles;
    private static Image[][] layerImages;
    private static Graphics[][] layerGraphics;
    /**
     * Up to regionsPerLayer rectangles per layer, each stored as x, y, width and height in buffer
     * pixels; paintTiles records the areas it has just repainted here.
     */
    private static int[][][] layerRegions;
    /**
     * Counts the valid entries in layerRegions. It is a single count shared by all layers, not one
     * per layer.
     */
    private static int regionCount;
    private static SpriteSheet[] layerRenderers;
    /**
     * Eight sizes set by setup: [0] and [1] are view width and height, [2] and [5] are tile width
     * and height.
     */
    private static int[] layerSizes;
    private static Player[] players;
    private static int[] playingSound;
    /**
     * Per channel, the slot-2 value of the command that started the current sound. loadSound lets
     * a new sound replace a started one only when this value is greater than or equal to the new
     * one.
     */
    private static int[] playingSoundPos;
    /**
     * Per channel: 0 means no player, 1 loaded and ready, 2 started, 3 paused by a kind-5 command.
     */
    private static int[] playerState;
    private static int[] playerLoop;
    private static int[] playerRepeat;
    private static int[] queue;
    private static int[] queueHead;
    private static int[] queueCount;
    /**
     * Scratch buffer for readRecord: [0] to [4] receive the popped command and [5] holds the queue
     * length before the pop.
     */
    private static int[] command;
    private static int sourceCount;
    private static byte[][] sourceData;
    /**
     * Per sound id, the type code given to setSource; it is passed to MathUtil.getSoundType when a
     * player is built.
     */
    private static int[] sourceOffsets;
    private static int queueCapacity;
    /**
     * Multiplier that turns a frame's duration value from the sheet into ticks for advance.
     */
    private static int frameTicks = 76;
    /**
     * Sequence value meaning "no sequence"; getCurrentTile and setTileSet treat it as empty.
     */
    private static int noIndex = -1;
    private static final int channelCount = 2;
    private static boolean unusedFlag = false;
    private static short[] indexTable = new short[]{-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static short[] stepTable = new short[]{7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    private SpriteSheet tileSet;
    private int originX;
    private int originY;
    private int sequence;
    private int frame;
    /**
     * Ticks accumulated toward the current frame's duration.
     */
    private int frameTimer;
    /**
     * Further passes through the sequence before it ends: 0 stops after the current pass, and a
     * negative value repeats forever.
     */
    private int loopsLeft;
    private boolean done;
    private int soundId;
    private int effectId;
    private int effectSlot;
    int flags;
    
    /**
     * Returns true when any bit of n2 is set in the layer's flag word [15], so a multi-bit mask
     * such as 273 tests several flags at once. Bit 1 wraps columns, 2 wraps rows, 4 uses the
     * off-screen buffer, 8 mirrors vertical coordinates, 16 clamps horizontal scrolling, 32 clamps
     * vertical scrolling, 64 marks a buffer the layer created itself, and 128 records repainted
     * regions.
     */
    private static final boolean hasFlag(final int n, final int n2) {
        return (TileLayer.layerData[n][15] & n2) != 0x0;
    }
    
    /**
     * With flag 8 set, mirrors a vertical coordinate within the scrollable range: the result is
     * pixel height minus view height minus n2. For a 480-pixel-high layer and a 240-pixel view, 40
     * becomes 480 - 240 - 40 = 200. Without the flag, n2 is returned unchanged.
     */
    private static final int adjustX(final int n, final int n2) {
        return hasFlag(n, 8) ? (TileLayer.layerData[n][6] - TileLayer.layerSizes[1] - n2) : n2;
    }
    
    /**
     * Only channels 0 and 1 that hold a player can report true; a player counts as playing when
     * its getState returns 400.
     */
    protected static boolean isPlaying(final int n) {
        if (!TileLayer.enabled) {
            return false;
        }
        if (n < channelCount && TileLayer.players[n] != null) {
            return TileLayer.players[n].getState() == 400;
        }
        return false;
    }
    
    /**
     * Stops, disposes and closes the channel's player in that order and drops the reference, so
     * the next loadSound builds a new one. State and sound id are reset even when no player was
     * held.
     */
    static void stopChannel(final int n) {
        if (TileLayer.enabled) {
            if (TileLayer.players[n] != null) {
                TileLayer.players[n].stop();
                TileLayer.players[n].dispose();
                TileLayer.players[n].close();
                TileLayer.players[n] = null;
                MathUtil.freeMemory();
            }
            TileLayer.playerState[n] = 0;
            TileLayer.playingSound[n] = -1;
        }
    }
    
    /**
     * Reloads only when both conditions hold: the channel is not started or its stored slot-2
     * value is at least n3, and the channel holds a different sound or is idle. Asking for the
     * sound a channel already holds in state 1, 2 or 3 therefore keeps the existing player. On
     * success the channel ends in state 1 with the new id; with no data stored for n2 it stays in
     * state 0.
     */
    private static void loadSound(final int n, final int n2, final int n3) throws MediaException {
        if ((TileLayer.playerState[n] != 2 || TileLayer.playingSoundPos[n] >= n3) && (TileLayer.playingSound[n] != n2 || TileLayer.playerState[n] == 0)) {
            // Clearing the channel first means the player below is built fresh from the stored
            // bytes and type code.
            stopChannel(n);
            if (TileLayer.players[n] == null) {
                if (TileLayer.sourceData[n2] == null) {
                    return;
                }
                TileLayer.players[n] = SoundFileFactory.createSoundFile(new ByteArrayInputStream(TileLayer.sourceData[n2]), MathUtil.getSoundType(TileLayer.sourceOffsets[n2]));
            }
            if (TileLayer.players[n] != null) {
                TileLayer.players[n].pause();
                TileLayer.players[n].resume();
                TileLayer.playerState[n] = 1;
                TileLayer.playingSound[n] = n2;
            }
        }
    }
    
    /**
     * Allocates per-channel sound state and 70 sound slots, marks every channel as holding no
     * sound with an empty ring, and then enables the sound functions. Calling it again replaces
     * the arrays, so players referenced before are dropped without being stopped or closed.
     */
    static void init(final int n) {
        players = new Player[channelCount];
        playingSound = new int[channelCount];
        playingSoundPos = new int[channelCount];
        playerState = new int[channelCount];
        playerLoop = new int[channelCount];
        playerRepeat = new int[channelCount];
        // seven queued commands of five ints per channel
        queue = new int[channelCount * 7 * 5];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];
        command = new int[6];
        for (int i = 0; i < channelCount; ++i) {
            playingSound[i] = -1;
            queueHead[i] = 0;
            queueCount[i] = 0;
        }
        // setSource and releaseSound index these 70 slots directly, so sound ids must stay below
        // 70.
        sourceCount = 70;
        sourceData = new byte[70][];
        sourceOffsets = new int[TileLayer.sourceCount];
        queueCapacity = 100;
        TileLayer.enabled = true;
    }
    
    static void resetLayer(final int n) {
        allocLayer(n, true);
    }
    
    /**
     * Sets scroll x to n2 and scroll y to n3 after vertical mirroring, then clamps each axis whose
     * clamp flag is set so the view stays inside the map. On a 640-pixel-wide layer with a
     * 320-pixel view, x = 400 gives 400 + 320 >= 640 and becomes 640 - 320 - 1 = 319, while x =
     * -10 becomes 0.
     */
    static final void setPosition(final int n, final int n2, final int n3) {
        TileLayer.layerData[n][13] = n2;
        TileLayer.layerData[n][14] = adjustX(n, n3);
        if (hasFlag(n, 16)) {
            if (TileLayer.layerData[n][13] < 0) {
                TileLayer.layerData[n][13] = 0;
            }
            else if (TileLayer.layerData[n][13] + TileLayer.layerSizes[0] >= TileLayer.layerData[n][5]) {
                TileLayer.layerData[n][13] = TileLayer.layerData[n][5] - TileLayer.layerSizes[0] - 1;
            }
        }
        if (hasFlag(n, 32)) {
            if (TileLayer.layerData[n][14] < 0) {
                TileLayer.layerData[n][14] = 0;
            }
            else if (TileLayer.layerData[n][14] + TileLayer.layerSizes[1] >= TileLayer.layerData[n][6]) {
                TileLayer.layerData[n][14] = TileLayer.layerData[n][6] - TileLayer.layerSizes[1] - 1;
            }
        }
    }
    
    static final int getOffsetX(final int n) {
        return TileLayer.layerData[n][13];
    }
    
    /**
     * Reads layer 1 and applies the same mirroring as adjustX. A value stored through setPosition
     * on layer 1 therefore comes back as it was given, unless clamping changed it.
     */
    static final int getOffsetY(final int n) {
        return hasFlag(1, 8) ? (TileLayer.layerData[1][6] - TileLayer.layerSizes[1] - TileLayer.layerData[1][14]) : TileLayer.layerData[1][14];
    }
    
    static final int getPixelWidth(final int n) {
        return TileLayer.layerData[n][5];
    }
    
    static final int getPixelHeight(final int n) {
        return TileLayer.layerData[n][6];
    }
    
    /**
     * Reads layer 1's column count; getRows does the same for rows.
     */
    static final int getColumns(final int n) {
        return TileLayer.layerData[1][2];
    }
    
    static final int getRows(final int n) {
        return TileLayer.layerData[1][3];
    }
    
    /**
     * Reads layer 1's tile byte at column n2 and row n3. With flag 8, rows count from the bottom,
     * so with 12 rows, row 0 reads row 11.
     */
    static final int getTile(final int n, final int n2, final int n3) {
        return tileAt(1, 0, n2, hasFlag(1, 8) ? TileLayer.layerData[1][3] - 1 - n3 : n3);
    }
    
    /**
     * Uses the same addressing as getTile on the attribute array, and returns 0 when the layer has
     * no attribute array.
     */
    static final int getAttr(final int n, final int n2, final int n3) {
        final int n4 = hasFlag(1, 8) ? TileLayer.layerData[1][3] - 1 - n3 : n3;
        return (TileLayer.layerTiles[1][1] == null) ? 0 : tileAt(1, 1, n2, n4);
    }
    
    /**
     * Row-major index, columns times row plus column, with no bounds check.
     */
    private static final int tileAt(final int n, final int n2, final int n3, final int n4) {
        return tileValue(n, n2, TileLayer.layerData[n][2] * n4 + n3, false);
    }
    
    /**
     * Every call in this class passes false, which reads one unsigned byte in 0..255. Passing true
     * reads a 16-bit value at byte offset n3 * 2, masked to 0..65535.
     */
    private static int tileValue(final int n, final int n2, final int n3, final boolean b) {
        return b ? (MathUtil.readShort(TileLayer.layerTiles[n][n2], n3 << 1) & 0xFFFF) : (TileLayer.layerTiles[n][n2][n3] & 0xFF);
    }
    
    /**
     * Copies an n4 by n5 piece of layer n's buffer, starting at buffer pixel (n2, n3), to screen
     * position (n6, n7). It clips to the destination rectangle and places the whole buffer image
     * at n6 - n2, n7 - n3. When b is true (the view was shifted by clamping), the copy is skipped
     * if the rectangle lies fully off screen, and the screen rectangle is applied as a clip too.
     * Callers restore the clip with setClip before each piece.
     */
    private static void drawClipped(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b) {
        final int screenWidth = MathUtil.screenWidth();
        final int screenHeight = MathUtil.screenHeight();
        if (b) {
            if (n6 <= screenWidth && n7 <= screenHeight && n6 + n4 >= 0 && n7 + n5 >= 0) {
                MathUtil.clipRect(graphics, n6, n7, n4, n5);
                MathUtil.clipRect(graphics, 0, 0, MathUtil.screenWidth(), MathUtil.screenHeight());
                MathUtil.drawImage(graphics, TileLayer.layerImages[n][0], n6 - n2, n7 - n3, 20);
            }
        }
        else {
            MathUtil.clipRect(graphics, n6, n7, n4, n5);
            MathUtil.drawImage(graphics, TileLayer.layerImages[n][0], n6 - n2, n7 - n3, 20);
        }
    }
    
    /**
     * Index of the first int of slot n2 in channel n's ring; channel 1, slot 2 gives 35 + 10 = 45.
     */
    private static final int slotOffset(final int n, final int n2) {
        return n * 7 * 5 + n2 * 5;
    }
    
    /**
     * Brings n into 0..6 by repeated steps of 7, so 8 becomes 1 and -1 becomes 6.
     */
    private static final int wrapIndex(int n) {
        while (n >= 7) {
            n -= 7;
        }
        while (n < 0) {
            n += 7;
        }
        return n;
    }
    
    /**
     * Drains every queued command on each channel in arrival order. A channel left in state 2
     * whose player no longer reports playing is first put back to state 1, so a finished sound can
     * be restarted by a play command. Kinds: 1 loads, 2 stops, 3 loads and starts, 4 stops and
     * releases, 5 pauses, 6 resumes. Kind 0, left by enqueue's cancellation, matches no case and
     * is passed over. Exceptions are swallowed per command, so one failure does not block the rest
     * of the queue.
     */
    static void update() {
        if (!TileLayer.enabled) {
            return;
        }
        for (int i = 0; i < channelCount; ++i) {
            readRecord(i, TileLayer.command);
            if (TileLayer.command[5] > 0) {
                if (TileLayer.playerState[i] == 2) {
                    boolean b = false;
                    try {
                        b = isPlaying(i);
                    }
                    catch (Exception ex2) {}
                    if (!b) {
                        TileLayer.playerState[i] = 1;
                    }
                }
                // command[5] is the length before the pop, so the loop runs once per queued
                // command; the readRecord at the end of the body fetches the next one.
                while (TileLayer.command[5] > 0) {
                    try {
                        switch (TileLayer.command[0]) {
                            case 4: {
                                if (TileLayer.players[i] != null) {
                                    TileLayer.players[i].stop();
                                    TileLayer.playerState[i] = 1;
                                    stopChannel(i);
                                    break;
                                }
                                break;
                            }
                            // Fields of a play command: [1] is the sound id, [2] the value
                            // compared by loadSound, [3] stored as playerLoop, and [4] the volume,
                            // also stored as playerRepeat.
                            case 3: {
                                final int n = TileLayer.command[1];
                                final int n2 = TileLayer.command[2];
                                final int n3 = TileLayer.command[4];
                                final int n4 = TileLayer.command[3];
                                if (MathUtil.suspended) {
                                    break;
                                }
                                // Loading and starting are skipped while MathUtil.suspended is set.
                                loadSound(i, n, n2);
                                // A sound already started (state 2) is left alone by loadSound and
                                // fails the state-1 test here, so repeating a play command does
                                // not restart it.
                                if (MathUtil.suspended || TileLayer.playerState[i] != 1 || TileLayer.players[i] == null) {
                                    break;
                                }
                                // A volume of 0 is passed to setVolume as -1.
                                if (n3 == 0) {
                                    TileLayer.players[i].setVolume(-1);
                                }
                                else {
                                    TileLayer.players[i].setVolume(n3);
                                }
                                TileLayer.players[i].start();
                                TileLayer.playerState[i] = 2;
                                TileLayer.playerLoop[i] = n4;
                                TileLayer.playerRepeat[i] = n3;
                                TileLayer.playingSoundPos[i] = n2;
                                TileLayer.playingSound[i] = n;
                                break;
                            }
                            // Pause acts only on a started channel, and kind 6 resumes only a
                            // channel paused this way, returning it to state 2.
                            case 5: {
                                if (TileLayer.playerState[i] == 2 && TileLayer.players[i] != null) {
                                    TileLayer.players[i].stop();
                                    TileLayer.playerState[i] = 3;
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (TileLayer.playerState[i] == 3 && TileLayer.players[i] != null) {
                                    TileLayer.players[i].start();
                                    TileLayer.playerState[i] = 2;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                loadSound(i, TileLayer.command[1], TileLayer.command[2]);
                                break;
                            }
                            case 2: {
                                stopChannel(i);
                                break;
                            }
                        }
                    }
                    catch (Exception ex3) {}
                    readRecord(i, TileLayer.command);
                }
            }
        }
    }
    
    /**
     * Queues a kind-4 command on each channel behind whatever is pending, then drains at once, so
     * earlier commands still run before the channels are released.
     */
    static void flushAll() {
        for (int i = 0; i < channelCount; ++i) {
            enqueueCommand(i, 4, -1, -1, -1, -1);
        }
        update();
    }
    
    /**
     * Behaves like flushAll, but any exception is swallowed.
     */
    static void safeFlush() {
        try {
            flushAll();
        }
        catch (Exception ex) {}
    }
    
    private static void enqueueCommand(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        enqueue(n, n2, n3, n4, n5, n6);
    }
    
    /**
     * Adds a command to the channel's ring. A full ring drops its oldest command to make room.
     */
    private static void enqueue(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (!TileLayer.enabled) {
            return;
        }
        int n7 = TileLayer.queueHead[n];
        int n8 = TileLayer.queueCount[n];
        // With seven entries the head skips the oldest. Starting from head 5 and count 7, head
        // becomes 6, count 6, and the new command goes to slot wrapIndex(6 + 6) = 5, the slot just
        // freed.
        if (n8 >= 7) {
            n7 = wrapIndex(n7 + 1);
            TileLayer.queueHead[n] = n7;
            TileLayer.queueCount[n] = --n8;
        }
        final int wrapIndex = wrapIndex(n7 + n8);
        // cancel pending commands of the same kind that this one supersedes
        for (int i = 0; i < n8; ++i) {
            final int slotOffset = slotOffset(n, wrapIndex(wrapIndex - i - 1));
            // A pending command of the same kind is zeroed. For kinds 3 and 1 this happens only
            // when its slot-2 value is greater than or equal to the new one: a queued play with
            // value 2 is cancelled by a new play with value 1, but not by one with value 5. Zeroed
            // slots keep their place and still count toward the seven.
            if (TileLayer.queue[slotOffset] == n2 && ((n2 != 3 && n2 != 1) || TileLayer.queue[slotOffset + 2] >= n4)) {
                TileLayer.queue[slotOffset] = 0;
            }
        }
        final int slotOffset2 = slotOffset(n, wrapIndex);
        TileLayer.queue[slotOffset2] = n2;
        TileLayer.queue[slotOffset2 + 1] = n3;
        TileLayer.queue[slotOffset2 + 2] = n4;
        TileLayer.queue[slotOffset2 + 3] = n5;
        TileLayer.queue[slotOffset2 + 4] = n6;
        ++TileLayer.queueCount[n];
    }
    
    /**
     * Posts a play command only for a non-negative sound id n2. n5 becomes the compared value, 100
     * the loop field and n3 the volume.
     */
    static void queueTile(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (n2 >= 0) {
            enqueueCommand(n, 3, n2, n5, 100, n3);
        }
    }
    
    /**
     * Copies the head command out and advances the head. On an empty ring only array[5] is written
     * (as 0), leaving [0] to [4] from the previous command.
     */
    private static void readRecord(final int n, final int[] array) {
        array[5] = TileLayer.queueCount[n];
        if (TileLayer.queueCount[n] > 0) {
            System.arraycopy(TileLayer.queue, slotOffset(n, TileLayer.queueHead[n]), array, 0, 5);
            TileLayer.queueHead[n] = wrapIndex(TileLayer.queueHead[n] + 1);
            --TileLayer.queueCount[n];
        }
    }
    
    /**
     * Stores the sound bytes for id n2 with type code n. Null or empty arrays, and calls made
     * before init, are ignored.
     */
    static final void setSource(final byte[] array, final int n, final int n2) {
        if (!TileLayer.enabled || array == null || array.length <= 0) {
            return;
        }
        TileLayer.sourceData[n2] = array;
        TileLayer.sourceOffsets[n2] = n;
    }

    /** The sound id playing on a channel, -1 for none. */
    static int getSoundOf(final int n) {
        return (TileLayer.playingSound != null) ? TileLayer.playingSound[n] : -1;
    }
    
    /**
     * Works before init: returns false when the table is missing, when n is past its end, or when
     * no data is stored for n.
     */
    static boolean hasSound(final int n) {
        return TileLayer.sourceData != null && n < TileLayer.sourceData.length && TileLayer.sourceData[n] != null;
    }
    
    /** Drops a sound's data so setSource loads it again; a channel still playing it is stopped. */
    static void releaseSound(final int n) {
        if (TileLayer.enabled && n >= 0) {
            TileLayer.sourceData[n] = null;
            for (int i = 0; i < TileLayer.channelCount; ++i) {
                if (n == getSoundOf(i)) {
                    stopChannel(i);
                }
            }
        }
    }
    
    /**
     * Allocates per-layer tables for layerCount layers and fixes a 320 by 240 view with 20 by 20
     * tiles. It must run first; otherwise initLayer returns without doing anything.
     */
    static void setup(final int n, final int n2, final int n3, final int n4) {
        TileLayer.layerSizes = new int[8];
        TileLayer.layerData = new int[TileLayer.layerCount][18];
        TileLayer.layerImages = new Image[TileLayer.layerCount][1];
        TileLayer.layerGraphics = new Graphics[TileLayer.layerCount][1];
        TileLayer.layerTiles = new byte[TileLayer.layerCount][2][];
        TileLayer.layerRenderers = new SpriteSheet[TileLayer.layerCount];
        // tile size
        TileLayer.layerSizes[2] = 20;
        TileLayer.layerSizes[4] = 0;
        TileLayer.layerSizes[5] = 20;
        TileLayer.layerSizes[7] = 0;
        TileLayer.layerRegions = new int[TileLayer.layerCount][TileLayer.regionsPerLayer][4];
        // view size
        TileLayer.layerSizes[0] = 320;
        TileLayer.layerSizes[1] = 240;
        TileLayer.initialized = true;
    }
    
    /**
     * Initializes layer n with no off-screen buffer (owner -1), using n3 as the horizontal mode.
     * Vertical mode 0 sets clamping, and flag 8 stays off because 16 is passed where 32 would set
     * it.
     */
    static void initLayerWithFlag(final int n, final byte[] array, final byte[] array2, final byte[] array3, final SpriteSheet spriteSheet, final boolean b, final int n2, final int n3, final int n4) {
        initLayerFull(n, array, array2, array3, spriteSheet, -1, 16, n3, 0, false);
    }
    
    /**
     * Initializes layer n with buffer owner n2 and horizontal mode n4, with vertical clamping as
     * in initLayerWithFlag.
     */
    static void initLayer(final int n, final byte[] array, final byte[] array2, final byte[] array3, final SpriteSheet spriteSheet, final int n2, final int n3, final int n4, final int n5) {
        initLayerFull(n, array, array2, array3, spriteSheet, n2, 16, n4, 0, false);
    }
    
    /**
     * Resets the layer's record, takes the tile and attribute arrays by reference, and reads
     * columns and rows as shorts at byte offsets 0 and 2 of the header array. n2 chooses the
     * buffer: -1 draws straight to the screen, n itself gives the layer its own buffer, and any
     * other index shares that layer's buffer image and graphics, so the owning layer must be
     * initialized first. For n4 and n5, 1 wraps that axis, 0 clamps it and anything else does
     * neither; n3 equal to 32 turns on vertical mirroring.
     */
    private static void initLayerFull(final int n, final byte[] array, final byte[] array2, final byte[] array3, final SpriteSheet spriteSheet, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        if (!TileLayer.initialized) {
            return;
        }
        allocLayer(n, false);
        TileLayer.layerTiles[n][0] = array2;
        TileLayer.layerTiles[n][1] = array3;
        TileLayer.layerData[n][2] = MathUtil.readShort(array, 0);
        TileLayer.layerData[n][3] = MathUtil.readShort(array, 2);
        // Pixel size is tile count times tile size, so 40 columns of 20 pixels give 800.
        TileLayer.layerData[n][5] = TileLayer.layerData[n][2] * TileLayer.layerSizes[2];
        TileLayer.layerData[n][6] = TileLayer.layerData[n][3] * TileLayer.layerSizes[5];
        TileLayer.layerRenderers[n] = spriteSheet;
        if (n2 > -1) {
            // buffer covers the view plus one or two extra tiles in each direction
            final int remainderX = TileLayer.layerSizes[0] % TileLayer.layerSizes[2];
            int extraX;
            if (remainderX != 0) {
                extraX = 1;
            }
            else {
                extraX = 0;
            }
            ++extraX;
            // The buffer is the view rounded down to whole tiles, plus one tile, plus a second
            // tile when the view is not a tile multiple. A 320 view gives 320 + 20 = 340, while a
            // 330 view would give 320 + 2 * 20 = 360.
            TileLayer.layerData[n][7] = TileLayer.layerSizes[0] - remainderX + extraX * TileLayer.layerSizes[2];
            final int remainderY = TileLayer.layerSizes[1] % TileLayer.layerSizes[5];
            int extraY;
            if (remainderY != 0) {
                extraY = 1;
            }
            else {
                extraY = 0;
            }
            ++extraY;
            TileLayer.layerData[n][8] = TileLayer.layerSizes[1] - remainderY + extraY * TileLayer.layerSizes[5];
            // An image of the right size survives re-initialization, because allocLayer(n, false)
            // keeps it. Only a newly created image sets flag 64 and, through it, flag 128.
            if (n2 == n) {
                if (TileLayer.layerImages[n][0] == null || TileLayer.layerImages[n][0].getWidth() != TileLayer.layerData[n][7] || TileLayer.layerImages[n][0].getHeight() != TileLayer.layerData[n][8]) {
                    try {
                        TileLayer.layerImages[n][0] = Image.createBlank(TileLayer.layerData[n][7], TileLayer.layerData[n][8]);
                        TileLayer.layerGraphics[n][0] = TileLayer.layerImages[n][0].getGraphics();
                    }
                    catch (Exception ex) {}
                    setFlag(n, 64, true);
                }
            }
            else {
                TileLayer.layerImages[n][0] = TileLayer.layerImages[n2][0];
                TileLayer.layerGraphics[n][0] = TileLayer.layerGraphics[n2][0];
            }
            setFlag(n, 4, true);
            if (hasFlag(n, 64)) {
                setFlag(n, 128, true);
            }
        }
        // The -1 cached range marks the buffer as empty, so the first buffered paint falls into
        // the no-overlap case and repaints all rows.
        TileLayer.layerData[n][9] = -1;
        TileLayer.layerData[n][10] = -1;
        TileLayer.layerData[n][11] = -1;
        TileLayer.layerData[n][12] = -1;
        // Both visibility words start at 1, which paintLayer requires before it draws the layer.
        TileLayer.layerData[n][0] = 1;
        TileLayer.layerData[n][1] = 1;
        TileLayer.layerData[n][13] = 0;
        TileLayer.layerData[n][14] = 0;
        TileLayer.layerData[n][16] = 0;
        TileLayer.layerData[n][17] = 0;
        setFlag(n, 1, n4 == 1);
        setFlag(n, 16, n4 == 0);
        setFlag(n, 2, n5 == 1);
        setFlag(n, 32, n5 == 0);
        setFlag(n, 8, n3 == 32);
    }
    
    /**
     * Clears the layer's record, tile arrays and renderer. When b is true (resetLayer), the buffer
     * image and graphics are dropped too; otherwise they are kept for initLayerFull to reuse.
     */
    private static void allocLayer(final int n, final boolean b) {
        if (!TileLayer.initialized) {
            return;
        }
        TileLayer.layerData[n] = new int[18];
        if (b) {
            TileLayer.layerImages[n] = new Image[1];
            TileLayer.layerGraphics[n] = new Graphics[1];
        }
        TileLayer.layerTiles[n] = new byte[2][];
        TileLayer.layerRenderers[n] = null;
    }
    
    private static final void setFlag(final int n, final int n2, final boolean b) {
        if (b) {
            TileLayer.layerData[n][15] |= n2;
        }
        else {
            TileLayer.layerData[n][15] &= ~n2;
        }
    }
    
    /**
     * Paints layer n at screen origin 0, 0; an n of -1 paints every layer except excludedLayer.
     */
    static final void paint(final Graphics graphics, final int n) {
        paintLayer(graphics, 0, 0, n);
    }
    
    /**
     * Stamps frame n2 of the sheet at map position (n3, n4) into layer n's buffer with transform
     * n5, limited to the regions recorded by the last tile repaint.
     */
    static final void drawLayer(final int n, final SpriteSheet spriteSheet, final int n2, final int n3, final int n4, final int n5) {
        drawFrameWrapped(0, n, spriteSheet, n2, n3, n4, 0, 0, n5, false);
    }
    
    /**
     * Draws a sprite into a layer's wrapping buffer rather than onto the screen, so it lands on
     * tiles already cached there. Unless ignoreRegions is set, nothing happens when no regions are
     * recorded, and the frame is drawn only inside each recorded region its bounding box overlaps.
     * Because the buffer wraps, one frame can straddle its right or bottom edge. In that case it
     * is drawn up to four times, each copy clipped to one of the quadrants the wrap point splits
     * the buffer into.
     */
    private static void drawFrameWrapped(final int n, final int layer, final SpriteSheet spriteSheet, final int frame, final int x, final int y, final int n5, final int n6, final int transform, final boolean ignoreRegions) {
        if (TileLayer.regionCount != 0 || ignoreRegions) {
            final int[] array = TileLayer.layerData[layer];
            int offsetX = spriteSheet.getPieceOffsetX(frame);
            int top = spriteSheet.getPieceOffsetY(frame);
            final int frameWidth = spriteSheet.getFrameWidth(frame);
            int extentX = spriteSheet.getFrameHeight(frame);
            // Transform bit 1 mirrors the frame's horizontal offset, bit 2 the vertical offset,
            // and bit 4 swaps width and height.
            if ((transform & 1) != 0) {
                offsetX = -offsetX - frameWidth;
            }
            if ((transform & 2) != 0) {
                top = -top - extentX;
            }
            int extentY;
            int offsetY;
            if ((transform & 4) != 0) {
                // rotated: width and height swap
                extentY = frameWidth;
                offsetY = offsetX;
                offsetX = -top - extentX;
            }
            else {
                extentY = extentX;
                extentX = frameWidth;
                offsetY = top;
            }
            final int adjustedY = adjustX(layer, y);
            final int scrollX = array[13];
            final int scrollY = array[14];
            final int tileWidth = TileLayer.layerSizes[2];
            final int tileHeight = TileLayer.layerSizes[5];
            final int modX = scrollX % tileWidth;
            final int modY = scrollY % tileHeight;
            // Rounds the scroll down to a tile boundary, negative values included: a scroll of -5
            // with 20-pixel tiles gives mod -5, so bufferX = -5 - 15 = -20.
            int bufferX = scrollX - ((modX < 0) ? (tileWidth + modX) : modX);
            int bufferY = scrollY - ((modY < 0) ? (tileHeight + modY) : modY);
            // Sprite position relative to the top-left corner of the cached tile area, in
            // unwrapped pixels.
            final int relX = x - bufferX;
            final int relY = adjustedY - bufferY;
            // For a layer with any of bits 1, 16 or 256 (mask 273), a negative origin is first
            // moved into 0..buffer width so the modulo below is not negative.
            if (hasFlag(layer, 273) && bufferX < 0) {
                bufferX = bufferX % array[7] + array[7];
            }
            if (hasFlag(layer, 290) && bufferY < 0) {
                bufferY = bufferY % array[8] + array[8];
            }
            // wrapX is where the cached area's left edge sits in the buffer, and restX is the
            // distance from there to the buffer's right edge. With a 340-pixel buffer and bufferX
            // 400, wrapX is 60 and restX is 280. A 30-pixel frame at relX 270 is then drawn at
            // 330, and again at 270 - 280 = -10 in the left strip.
            final int wrapX = bufferX % array[7];
            final int wrapY = bufferY % array[8];
            final int restX = array[7] - wrapX;
            final int restY = array[8] - wrapY;
            final Graphics graphics = TileLayer.layerGraphics[layer][0];
            // The graphics clip is saved here, restored before each piece and restored again at
            // the end.
            final int clipX = MathUtil.getClipX(graphics);
            final int clipY = MathUtil.getClipY(graphics);
            final int clipWidth = MathUtil.getClipWidth(graphics);
            final int clipHeight = MathUtil.getClipHeight(graphics);
            int count = 1;
            if (!ignoreRegions) {
                count = TileLayer.regionCount;
            }
            while (--count >= 0) {
                int[] region;
                if (!ignoreRegions) {
                    region = TileLayer.layerRegions[layer][count];
                    // Converts the region's x into the same unwrapped coordinates as relX, adding
                    // the buffer width when the region lies left of the wrap point.
                    int regionX = region[0] - wrapX;
                    if (region[0] < wrapX) {
                        regionX += array[7];
                    }
                    if (relX + offsetX >= region[2] + regionX || relX + offsetX + extentX < regionX) {
                        continue;
                    }
                    int regionY = region[1] - wrapY;
                    if (region[1] < wrapY) {
                        regionY += array[8];
                    }
                    if (relY + offsetY >= region[3] + regionY || relY + offsetY + extentY < regionY) {
                        continue;
                    }
                }
                else {
                    region = null;
                }
                if (relX + offsetX < restX) {
                    if (relY + offsetY < restY) {
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        MathUtil.clipRect(graphics, wrapX, wrapY, restX, restY);
                        if (!ignoreRegions) {
                            MathUtil.clipRect(graphics, region[0], region[1], region[2], region[3]);
                        }
                        spriteSheet.drawCellMoved(graphics, frame, wrapX + relX, wrapY + relY, transform, n5, n6);
                    }
                    if (relY + offsetY + extentY >= restY && wrapY != 0) {
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        MathUtil.clipRect(graphics, wrapX, 0, restX, wrapY);
                        if (!ignoreRegions) {
                            MathUtil.clipRect(graphics, region[0], region[1], region[2], region[3]);
                        }
                        spriteSheet.drawCellMoved(graphics, frame, wrapX + relX, relY - restY, transform, n5, n6);
                    }
                }
                if (relX + offsetX + extentX >= restX && wrapX != 0) {
                    if (relY + offsetY < restY) {
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        MathUtil.clipRect(graphics, 0, wrapY, wrapX, restY);
                        if (!ignoreRegions) {
                            MathUtil.clipRect(graphics, region[0], region[1], region[2], region[3]);
                        }
                        spriteSheet.drawCellMoved(graphics, frame, relX - restX, wrapY + relY, transform, n5, n6);
                    }
                    if (relY + offsetY + extentY >= restY && wrapY != 0) {
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        MathUtil.clipRect(graphics, 0, 0, wrapX, wrapY);
                        if (!ignoreRegions) {
                            MathUtil.clipRect(graphics, region[0], region[1], region[2], region[3]);
                        }
                        spriteSheet.drawCellMoved(graphics, frame, relX - restX, relY - restY, transform, n5, n6);
                    }
                }
            }
            MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * A buffered layer (flag 4) works out which columns and rows the buffer should hold for the
     * current scroll, paints only those not yet cached, then copies the view out of the buffer.
     * Without flag 4, the visible tiles are painted straight to graphics. A null graphics still
     * brings the buffer up to date. For a layer with flag 128, the shared region count restarts at
     * zero before repainting.
     */
    private static void paintLayer(final Graphics graphics, int x, int y, final int layer) {
        if (!TileLayer.initialized) {
            return;
        }
        final int viewWidth = TileLayer.layerSizes[0];
        final int viewHeight = TileLayer.layerSizes[1];
        if (layer == -1) {
            for (int i = 0; i < TileLayer.layerCount; ++i) {
                if (i != TileLayer.excludedLayer) {
                    paintLayer(graphics, x, y, i);
                }
            }
        }
        else {
            final int[] array = TileLayer.layerData[layer];
            if (array[0] == 1 && array[1] == 1) {
                // The effective scroll includes the extra offset stored in [16] and [17].
                final int scrollX = array[13] + array[16];
                int scrollY = array[14] + array[17];
                if (hasFlag(layer, 4)) {
                    int clipX;
                    int clipY;
                    int clipWidth;
                    int clipHeight;
                    if (MathUtil.hasClip(graphics)) {
                        clipX = MathUtil.getClipX(graphics);
                        clipY = MathUtil.getClipY(graphics);
                        clipWidth = MathUtil.getClipWidth(graphics);
                        clipHeight = MathUtil.getClipHeight(graphics);
                    }
                    else {
                        clipHeight = 0;
                        clipWidth = 0;
                        clipY = 0;
                        clipX = 0;
                    }
                    if (hasFlag(layer, 128)) {
                        TileLayer.regionCount = 0;
                    }
                    // Floors the pixel scroll to a tile index. Subtracting one tile before
                    // dividing makes negative scrolls round down, so -5 gives -25 / 20 = -1.
                    final int roundedX = (scrollX < 0) ? (scrollX - TileLayer.layerSizes[2]) : scrollX;
                    final int roundedY = (scrollY < 0) ? (scrollY - TileLayer.layerSizes[5]) : scrollY;
                    final int firstCol = roundedX / TileLayer.layerSizes[2];
                    final int firstRow = roundedY / TileLayer.layerSizes[5];
                    // The buffer holds buffer width / tile width tiles; 340 / 20 = 17, so the
                    // columns run from firstCol to firstCol + 16.
                    final int lastCol = array[7] / TileLayer.layerSizes[2] + firstCol - 1;
                    final int lastRow = array[8] / TileLayer.layerSizes[5] + firstRow - 1;
                    // rows that are not yet in the buffer
                    int rowEnd;
                    int rowStart;
                    // When scrolling up, the rows from firstRow to one before the old first row
                    // are new, or all rows when the old range lies wholly below. When scrolling
                    // down, the rows after the old last row are new: with cached rows 0 to 12 and
                    // a new range of 2 to 14, rowStart is 13 and rowEnd is 14.
                    if (array[10] == firstRow && array[12] == lastRow) {
                        rowEnd = 0;
                        rowStart = 0;
                    }
                    else if (array[10] >= firstRow && array[12] >= lastRow) {
                        if (array[10] > lastRow) {
                            rowEnd = lastRow;
                            rowStart = firstRow;
                        }
                        else {
                            rowEnd = array[10] - 1;
                            rowStart = firstRow;
                        }
                    }
                    else if (array[12] < firstRow) {
                        rowEnd = lastRow;
                        rowStart = firstRow;
                    }
                    else {
                        rowStart = array[12] + 1;
                        rowEnd = lastRow;
                    }
                    // New columns are painted only across rows that were already cached. The rows
                    // in rowStart to rowEnd are left to the full-width row paint below, so no tile
                    // is drawn twice.
                    if (array[9] != firstCol || array[11] != lastCol) {
                        // columns that are not yet in the buffer
                        int colEnd;
                        int colStart;
                        if (array[9] >= firstCol && array[11] >= lastCol) {
                            if (array[9] > lastCol) {
                                colEnd = lastCol;
                                colStart = firstCol;
                            }
                            else {
                                colEnd = array[9] - 1;
                                colStart = firstCol;
                            }
                        }
                        else if (array[11] < firstCol) {
                            colEnd = lastCol;
                            colStart = firstCol;
                        }
                        else {
                            colStart = array[11] + 1;
                            colEnd = lastCol;
                        }
                        // The spans passed to paintTiles are last minus first, not counts;
                        // paintTiles draws span + 1 tiles.
                        int rowSpan = lastRow - firstRow;
                        int rowFrom;
                        if (array[10] == firstRow && array[12] == lastRow) {
                            rowFrom = firstRow;
                        }
                        else if (array[10] >= firstRow && array[12] >= lastRow) {
                            // When scrolling up, the new rows sit at the top, so the column paint
                            // starts below them.
                            rowFrom = rowEnd - rowStart + 1 + firstRow;
                            rowSpan -= rowEnd - rowStart + 1;
                        }
                        else {
                            rowFrom = firstRow;
                            rowSpan -= rowEnd - rowStart + 1;
                        }
                        if (rowSpan >= 0) {
                            paintTiles(TileLayer.layerGraphics[layer][0], layer, colStart, rowFrom, colEnd - colStart, rowSpan, 0, 0);
                        }
                        array[9] = firstCol;
                        array[11] = lastCol;
                    }
                    if (array[10] != firstRow || array[12] != lastRow) {
                        // New rows are painted across every buffered column.
                        paintTiles(TileLayer.layerGraphics[layer][0], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
                        array[10] = firstRow;
                        array[12] = lastRow;
                    }
                    if (graphics != null) {
                        int sourceX;
                        boolean clamped;
                        // Without wrapping, the source x is held to 0..width - viewWidth, the
                        // screen position moves by the overshoot, and the copy is marked clamped.
                        // With wrapping, the source is only raised until it is non-negative.
                        if (!hasFlag(layer, 273)) {
                            if (scrollX < 0) {
                                sourceX = 0;
                                x -= scrollX;
                                clamped = true;
                            }
                            else if (scrollX > array[5] - viewWidth) {
                                x -= scrollX - (array[5] - viewWidth);
                                sourceX = array[5] - viewWidth;
                                clamped = true;
                            }
                            else {
                                clamped = false;
                                sourceX = scrollX;
                            }
                        }
                        else {
                            for (sourceX = scrollX; sourceX < 0; sourceX += array[7]) {}
                            clamped = false;
                        }
                        if (!hasFlag(layer, 290)) {
                            if (scrollY < 0) {
                                clamped = true;
                                y -= scrollY;
                                scrollY = 0;
                            }
                            else if (scrollY > array[6] - viewHeight) {
                                y -= scrollY - (array[6] - viewHeight);
                                scrollY = array[6] - viewHeight;
                                clamped = true;
                            }
                        }
                        else {
                            for (; scrollY < 0; scrollY += array[8]) {}
                        }
                        // Start and end of the view inside the wrapping buffer. When the end is
                        // not past the start, the view crosses the buffer edge on that axis and is
                        // copied in two pieces. With a 340 buffer and source x 300, startX is 300
                        // and endX is 620 % 340 = 280: 40 pixels come from 300..339, and 280
                        // pixels come from 0..279, placed 40 pixels to the right.
                        final int startX = sourceX % array[7];
                        final int startY = scrollY % array[8];
                        final int endX = (sourceX + viewWidth) % array[7];
                        final int endY = (scrollY + viewHeight) % array[8];
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        // the buffer wraps around, so the view may need up to four pieces
                        if (endX > startX) {
                            if (endY > startY) {
                                drawClipped(graphics, layer, startX, startY, viewWidth, viewHeight, x, y, clamped);
                            }
                            else {
                                drawClipped(graphics, layer, startX, startY, viewWidth, viewHeight - endY, x, y, clamped);
                                MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                drawClipped(graphics, layer, startX, 0, viewWidth, endY, x, viewHeight - endY + y, clamped);
                            }
                        }
                        else if (endY > startY) {
                            drawClipped(graphics, layer, startX, startY, viewWidth - endX, viewHeight, x, y, clamped);
                            MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            drawClipped(graphics, layer, 0, startY, endX, viewHeight, viewWidth - endX + x, y, clamped);
                        }
                        else {
                            drawClipped(graphics, layer, startX, startY, viewWidth - endX, viewHeight - endY, x, y, clamped);
                            MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            drawClipped(graphics, layer, startX, 0, viewWidth - endX, endY, x, viewHeight - endY + y, clamped);
                            MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            drawClipped(graphics, layer, 0, startY, endX, viewHeight - endY, viewWidth - endX + x, y, clamped);
                            MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            drawClipped(graphics, layer, 0, 0, endX, endY, viewWidth - endX + x, viewHeight - endY + y, clamped);
                        }
                        MathUtil.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                    }
                }
                else if (graphics != null) {
                    // Draws ceil(view / tile) columns and rows from the first visible tile.
                    // Because paintTiles treats these as spans, one extra tile per axis is drawn.
                    // The destination starts left of x by the part of the first tile already
                    // scrolled past: a scroll of 25 gives firstCol 1 and an offset of 20 - 25 =
                    // -5.
                    final int roundedX = (scrollX < 0) ? (scrollX - TileLayer.layerSizes[2]) : scrollX;
                    final int roundedY = (scrollY < 0) ? (scrollY - TileLayer.layerSizes[5]) : scrollY;
                    final int firstCol = roundedX / TileLayer.layerSizes[2];
                    final int firstRow = roundedY / TileLayer.layerSizes[5];
                    int cols = viewWidth / TileLayer.layerSizes[2];
                    if (TileLayer.layerSizes[2] * cols < viewWidth) {
                        ++cols;
                    }
                    int rows = viewHeight / TileLayer.layerSizes[5];
                    if (TileLayer.layerSizes[5] * rows < viewHeight) {
                        ++rows;
                    }
                    paintTiles(graphics, layer, firstCol, firstRow, cols, rows, TileLayer.layerSizes[2] * firstCol - scrollX + x, TileLayer.layerSizes[5] * firstRow - scrollY + y);
                }
            }
        }
    }
    
    /**
     * Draws tiles from column col and row row over spans cols and rows, each covering span + 1
     * tiles, at destX, destY. On a buffered layer the destination is taken modulo the buffer size,
     * and drawing restarts at 0 at the buffer edges. On each axis, a wrap flag folds the start
     * into the map; otherwise, without a clamp flag, the span is trimmed to the map and the method
     * returns when nothing is left. With flag 128, the painted area is recorded afterwards as up
     * to four regions.
     */
    private static void paintTiles(final Graphics graphics, final int n, int col, int row, int cols, int rows, int destX, int destY) {
        final boolean hasFlag = hasFlag(n, 4);
        final boolean hasFlag2 = hasFlag(n, 1);
        final boolean hasFlag3 = hasFlag(n, 2);
        final int n7 = TileLayer.layerData[n][2];
        final int n8 = TileLayer.layerData[n][3];
        final int n9 = TileLayer.layerSizes[2];
        final int n10 = TileLayer.layerSizes[5];
        final int n11 = n7 * n8;
        if (hasFlag) {
            // A tile's pixel position modulo the buffer size gives its place in the buffer: with a
            // 340 buffer, column 20 of 20-pixel tiles sits at 400 % 340 = 60.
            destX += TileLayer.layerSizes[2] * col % TileLayer.layerData[n][7];
            destY += TileLayer.layerSizes[5] * row % TileLayer.layerData[n][8];
            if (destX < 0) {
                destX += TileLayer.layerData[n][7];
            }
            if (destY < 0) {
                destY += TileLayer.layerData[n][8];
            }
        }
        if (hasFlag2) {
            while (col < 0) {
                col += n7;
            }
            while (col >= n7) {
                col -= n7;
            }
        }
        else if (!hasFlag(n, 16)) {
            // Columns left of the map are skipped by moving the destination right and shortening
            // the span. If that move reaches the buffer width, the destination restarts at 0.
            if (col < 0) {
                destX -= col * n9;
                cols = col + cols;
                if (hasFlag && destX >= TileLayer.layerData[n][7]) {
                    col = 0;
                    destX = 0;
                }
                else {
                    col = 0;
                }
            }
            // Trims the span so the last column is n7 - 1: with 40 columns, col 30 and span 16
            // become span 9, which draws columns 30 to 39.
            if (col + cols >= n7) {
                cols = n7 - col - 1;
            }
            if (cols < 0) {
                return;
            }
        }
        if (hasFlag3) {
            while (row < 0) {
                row += n8;
            }
            while (row >= n8) {
                row -= n8;
            }
        }
        else if (!hasFlag(n, 32)) {
            if (row < 0) {
                destY -= row * n10;
                rows = row + rows;
                if (hasFlag && destY >= TileLayer.layerData[n][8]) {
                    row = 0;
                    destY = 0;
                }
                else {
                    row = 0;
                }
            }
            if (row + rows >= n8) {
                rows = n8 - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int drawY = destY;
        int drawX = destX;
        int rowsLeft = rows;
        while (rowsLeft-- >= 0) {
            int column = col;
            int colsLeft = cols;
            drawX = destX;
            while (colsLeft-- >= 0) {
                final int n13 = row * n7 + column;
                // Indices past the map end are not drawn but still advance the position.
                if (n13 < n11) {
                    final int value = tileValue(n, 0, n13, false);
                    // 255 marks an empty tile
                    if (value != 255) {
                        final int columns = TileLayer.layerData[n][2];
                        final int tileColumn = n13 % columns;
                        final int tileRow = n13 / columns;
                        int value2;
                        if (TileLayer.layerTiles[n][1] == null) {
                            value2 = 0;
                        }
                        else {
                            value2 = tileValue(n, 1, n13, false);
                        }
                        // A sheet with no frames draws the tile as a cell, passing its attribute
                        // byte. Otherwise the tile is drawn as a sprite, moved one tile right when
                        // attribute bit 1 is set and one tile down for bit 2.
                        if (TileLayer.layerRenderers[n].getFrameCount() == 0) {
                            TileLayer.layerRenderers[n].drawCell(graphics, value, drawX, drawY, value2);
                        }
                        else {
                            final int tileX = ((value2 & 0x1) != 0x0) ? (drawX + n9) : drawX;
                            final int tileY = ((value2 & 0x2) != 0x0) ? (drawY + n10) : drawY;
                            TileLayer.layerRenderers[n].drawSprite(graphics, value, tileX, tileY, value2);
                        }
                    }
                }
                drawX += n9;
                ++column;
                // Past the last column the row ends, unless columns wrap, in which case drawing
                // continues from column 0.
                if (column >= n7) {
                    if (!hasFlag2) {
                        break;
                    }
                    column = 0;
                }
                if (hasFlag && drawX >= TileLayer.layerData[n][7]) {
                    drawX = 0;
                }
            }
            drawY += n10;
            ++row;
            if (row >= n8) {
                if (!hasFlag3) {
                    break;
                }
                row = 0;
            }
            if (hasFlag && drawY >= TileLayer.layerData[n][8]) {
                drawY = 0;
            }
        }
        if (hasFlag(n, 128)) {
            // remember the repainted buffer areas, split where they wrap around
            int limitX;
            // drawX and drawY now sit one tile past the painted area. If that point is beyond the
            // start, the area did not wrap and one rectangle covers that axis; otherwise the paint
            // ran to the buffer edge and continued from 0 up to drawX.
            if (drawX > destX) {
                limitX = drawX;
                drawX = 0;
            }
            else {
                limitX = TileLayer.layerData[n][7];
            }
            int limitY;
            if (drawY > destY) {
                limitY = drawY;
                drawY = 0;
            }
            else {
                limitY = TileLayer.layerData[n][8];
            }
            // Part 0 is the main rectangle from destX, destY; part 1 is the piece wrapped to x 0,
            // part 2 the piece wrapped to y 0, and part 3 the corner at 0, 0. A wrapped piece is
            // skipped when its width or height is zero.
            for (int part = 0; part < 4; ++part) {
                if (((part != 1 && part != 3) || drawX != 0) && ((part != 2 && part != 3) || drawY != 0)) {
                    addRegion(n, (part != 0 && part != 2) ? 0 : destX, (part != 0 && part != 1) ? 0 : destY, (part != 0 && part != 2) ? drawX : (limitX - destX), (part != 0 && part != 1) ? drawY : (limitY - destY));
                }
            }
        }
    }
    
    /**
     * Appends to a shared list with room for eight entries; regionCount is reset only in paintLayer
     * when flag 128 is set.
     */
    private static final void addRegion(final int n, final int n2, final int n3, final int n4, final int n5) {
        // paintLayer makes at most two paintTiles calls after resetting the count, each adding at
        // most four regions, which fits the eight slots.
        TileLayer.layerRegions[n][TileLayer.regionCount][0] = n2;
        TileLayer.layerRegions[n][TileLayer.regionCount][1] = n3;
        TileLayer.layerRegions[n][TileLayer.regionCount][2] = n4;
        TileLayer.layerRegions[n][TileLayer.regionCount][3] = n5;
        ++TileLayer.regionCount;
    }
    
    TileLayer() {
        this.initFields();
    }
    
    /**
     * Places the sequence at (originX, originY) and attaches the sheet; no sequence is selected
     * yet.
     */
    TileLayer(final SpriteSheet tileSet, final int originX, final int originY) {
        this.initFields();
        this.originX = originX;
        this.originY = originY;
        this.setTileSet(tileSet);
    }
    
    /**
     * Defaults: no sequence, a one-pass loop budget, marked done, and no effect, slot or sound.
     */
    private void initFields() {
        this.originX = 0;
        this.originY = 0;
        this.sequence = TileLayer.noIndex;
        this.frame = 0;
        this.tileSet = null;
        this.flags = 0;
        this.frameTimer = 0;
        this.loopsLeft = 1;
        this.effectSlot = -1;
        this.done = true;
        this.effectId = -1;
        this.soundId = -1;
    }
    
    final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }
    
    /**
     * With a sheet, clears the sequence through setSequence(noIndex, -1), which goes ahead because
     * the done flag is set at construction; without a sheet the sequence is cleared directly.
     */
    final void setTileSet(final SpriteSheet tileSet) {
        this.tileSet = tileSet;
        if (tileSet != null) {
            this.setSequence(TileLayer.noIndex, -1);
        }
        else {
            this.sequence = TileLayer.noIndex;
        }
    }
    
    final void setSequence(final int n) {
        this.setSequence(n, -1);
    }
    
    final void setEffect(final int effectId) {
        this.effectId = effectId;
    }
    
    /**
     * Restarts only when the instance is done or n differs, so asking again for the running
     * sequence keeps its current frame. n2 is the number of passes: 1 plays once (loopsLeft 0) and
     * 3 plays three times. A value of 0 or -1 leaves loopsLeft negative, which repeats forever;
     * setSequence(n) passes -1.
     */
    final void setSequence(final int n, final int n2) {
        if (this.done || n != this.sequence) {
            this.sequence = n;
            this.resetFrame(0);
            this.loopsLeft = n2 - 1;
            this.done = false;
        }
    }
    
    /**
     * Moves to frame i and zeroes the timer, returning the frame chosen. With no sequence set, it
     * returns -1 and changes nothing.
     */
    final int resetFrame(int i) {
        if (this.sequence < 0) {
            i = -1;
        }
        else {
            // Reduces an out-of-range start frame by whole sequences.
            for (int frameCount = this.getFrameCount(); frameCount > 0 && i >= frameCount; i -= frameCount) {}
            // With three frames, a start of 7 ends as 1; a sheet reporting zero frames leaves i
            // unchanged.
            this.frame = i;
            this.frameTimer = 0;
        }
        return i;
    }
    
    final void setEffectSlot(final int effectSlot) {
        this.effectSlot = effectSlot;
    }
    
    /**
     * Each call checks the timer against the current frame's duration (the sheet's value times
     * frameTicks) before adding n, so a frame change shows one call late. With a value of 2 the
     * duration is 152; adding 50 per call, the fifth call sees 200, moves to the next frame and
     * carries 48 over before adding n. A duration of 0 holds the frame and stops the timer.
     */
    final void advance(final int n) {
        if (this.done || this.sequence < 0) {
            return;
        }
        int seqParamA = 0;
        if (this.sequence >= 0) {
            seqParamA = this.tileSet.getSeqParamA(this.sequence, this.frame) * TileLayer.frameTicks;
        }
        if (seqParamA == 0) {
            return;
        }
        if (this.frameTimer >= seqParamA) {
            this.frameTimer -= seqParamA;
            // On the last frame, a zero loop budget ends the animation and keeps that frame. A
            // positive budget is spent on another pass, and a negative budget restarts without
            // limit.
            if (this.frame < this.tileSet.getFrameKind(this.sequence) - 1) {
                ++this.frame;
            }
            else if (this.loopsLeft == 0) {
                this.done = true;
            }
            else {
                if (this.loopsLeft > 0) {
                    --this.loopsLeft;
                }
                this.frame = 0;
            }
        }
        this.frameTimer += n;
    }
    
    final int getSequence() {
        return this.sequence;
    }
    
    final int getFrame() {
        return this.frame;
    }
    
    final int getFrameCount() {
        return (this.sequence >= 0) ? this.tileSet.getFrameKind(this.sequence) : -1;
    }
    
    final SpriteSheet getTileSet() {
        return this.tileSet;
    }

    final SpriteSheet getMap() {
        return this.tileSet;
    }
    
    final SpriteSheet getSheet() {
        return this.tileSet;
    }
    
    /**
     * Switching to noIndex first makes the second call restart the sequence even when it is
     * already running.
     */
    final void restart(final int sequence, final int n, final boolean b) {
        this.setSequence(TileLayer.noIndex, 1);
        this.setSequence(sequence, n);
    }
    
    /**
     * Returns the sheet's getSeqFlags value for the current frame, or -1 when there is no sheet or
     * no sequence.
     */
    final int getCurrentTile() {
        return (this.tileSet == null || this.sequence == TileLayer.noIndex) ? -1 : this.tileSet.getSeqFlags(this.sequence, this.frame);
    }
    
    /**
     * No sequence counts as done, while a negative loop budget is never done.
     */
    final boolean isDone() {
        return (this.sequence < 0) ? true : ((this.loopsLeft < 0) ? false : this.done);
    }
    
    /**
     * When an effect or sound id is set, first sets up MathUtil's effect mode for this draw. It
     * then draws the current frame at the origin with flags and clears MathUtil's masked flags
     * afterwards. With an effect slot, the sheet's layer is switched for this draw only and then
     * restored.
     */
    final void render() {
        if (this.sequence < 0) {
            return;
        }
        if (this.effectId != -1) {
            MathUtil.setEffectMode(11);
            MathUtil.setAllEffects(this.effectId);
            if (this.soundId != -1) {
                MathUtil.setProp(11, 2, this.soundId);
            }
        }
        else if (this.soundId != -1) {
            MathUtil.setEffectMode(10);
            MathUtil.setProp(10, 1, this.soundId);
        }
        if (this.effectSlot != -1) {
            final int currentLayer = this.tileSet.getCurrentLayer();
            this.tileSet.setLayer(this.effectSlot);
            this.tileSet.drawSpriteFull(MathUtil.graphics, this.sequence, this.frame, this.originX, this.originY, this.flags, 0, 0);
            this.tileSet.setLayer(currentLayer);
        }
        else {
            this.tileSet.drawSpriteFull(MathUtil.graphics, this.sequence, this.frame, this.originX, this.originY, this.flags, 0, 0);
        }
        MathUtil.clearMaskedFlags();
    }
    
    @Override
    public final void run() {
    }
}
