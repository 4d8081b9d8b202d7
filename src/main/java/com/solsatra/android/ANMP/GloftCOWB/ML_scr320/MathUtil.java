/*
 * Runs the game's frame loop and supplies shared static helpers. The constructor binds this canvas
 * to the screen manager and builds key maps; startLoop seeds the random source and queues run,
 * which repaints, calls update, sleeps toward a 76 ms frame and requeues itself, while render
 * steps key, pointer, timing and effect state before calling paint. The helpers cover 8.8
 * fixed-point trigonometry, a pack reader spread over numbered part files, a string table, saved
 * records, and a pixel path that scales, tints, blends or warps images through a shared buffer.
 * initState must precede effect calls, loadPack any trigonometry.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public abstract class MathUtil extends GameCanvas implements Runnable {

    /**
     * While positive, render subtracts each frame's delta from it and wipes all key state every
     * frame, so input is ignored until it runs out; Integer.MAX_VALUE holds the wipe without
     * counting down.
     */
    private static int savedSlotTimer;

    /**
     * Maps raw key codes to state slots: the characters '0' to '9', '#' and '*', plus codes -6 and
     * -7. slotForKey checks it before keyAliasMap.
     */
    private static Hashtable keyCodeMap;

    /**
     * Fallback map for codes -1 to -5, consulted only when keyCodeMap has no entry; each shares a
     * slot with a digit, so -1 and '2' both land in slot 1.
     */
    private static Hashtable keyAliasMap;

    /**
     * Created or reseeded from the clock in startLoop; randomRange and nextRandom need that to
     * have happened.
     */
    private static Random random;

    /**
     * Output of bezier: the x of the last curve point computed, in the same units as the control
     * points.
     */
    static int bezierX;

    /**
     * The y partner of bezierX, written in the same call.
     */
    static int bezierY;

    /**
     * Sine values indexed by angle 0..quarterAngle, loaded from pack entry 0 by loadPack; sinFixed
     * folds every other quadrant onto it.
     */
    private static int[] sinTable;

    /**
     * Built on the first computeAngle call: entry i holds the angle binarySearchAngle finds for an
     * 8.8 tangent of i, so its 257 entries cover ratios from 0 to 1.
     */
    private static int[] atanTable;

    /**
     * The open stream of the current pack part; with packName and packPart it lets openStream hand
     * back the same stream when the same part is asked for again.
     */
    private static InputStream dataStream;

    private static boolean markSupported;

    /**
     * File name of the open pack's part 0; ensureSource and openStream compare requested names
     * against it.
     */
    private static String packName;

    /**
     * Index of the part dataStream reads; part n above 0 lives in the file named name + "." + n.
     */
    private static int packPart;

    /**
     * Byte count part 0 reported through available() when opened; seekEntry treats every part as
     * holding this many bytes when it turns a global offset into a part and a local offset.
     */
    private static int partSize;

    /**
     * Entry start offsets read from part 0's header; entry i runs up to dataOffsets[i + 1], so the
     * last offset only bounds the entry before it.
     */
    private static int[] dataOffsets;

    private static String requestedPackName;

    /**
     * Stream that readStreamByte, readStreamInt and readBytes pull from; openEntry points it at
     * the pack stream and loadStrings borrows it for a moment.
     */
    private static InputStream readStream;

    /**
     * Picks what openSource opens: 1 a resource by name, 3 a stream over sourceData, any other
     * value nothing.
     */
    private static int sourceType;

    /**
     * True between startOnce and resumeLoop; run then only idles and render draws nothing.
     */
    static boolean suspended;

    /**
     * Below zero the loop is stopped: startLoop may start it, and a run call that finds it
     * negative exits the app; 0 means running.
     */
    private static int loopState;

    /**
     * Clock time taken at the start of the current render; vibrate measures its 200 ms spacing
     * against it.
     */
    private static long frameTime;

    /**
     * Set by resumeLoop and cleared at the end of the next run iteration, so the frame painted and
     * updated right after a resume can tell it follows one.
     */
    static boolean resumed;

    private static ScreenManager screenManager;

    /**
     * Guards render: true while a frame is being painted and from construction until run first
     * clears it, so render does nothing before the loop runs and does not re-enter itself.
     */
    private static boolean inPaint;

    static GameActivity activity;

    /**
     * Milliseconds since the previous frame, clamped to 0..1000 in render and fed to
     * updateEffects.
     */
    static int frameDelta;

    /**
     * Clock time of the previous frame; resumeLoop restamps it so a pause does not show up as one
     * long frame.
     */
    private static long lastTick;

    /**
     * Running sum of the clamped frame deltas.
     */
    private static int totalTicks;

    static int frameCounter;

    /**
     * The last constructed canvas, set first thing in the constructor.
     */
    static MathUtil instance;

    /**
     * Copy of keyState taken at the start of each render, before the counters move, so paint can
     * compare this frame with the last.
     */
    private static byte[] prevKeyState;

    /**
     * Per-slot key counter: 0 up, positive the number of frames held (capped at 126), negative a
     * release that render clears on the next frame.
     */
    private static byte[] keyState;

    /**
     * Top of the screen region applyFade and applyColorBoost process; set by setClipRegion and
     * reset to 0 by initState.
     */
    private static int bufferY;

    /**
     * Width of that region; initState sets it to the screen width and also sizes screenBuffer from
     * it.
     */
    private static int bufferWidth;

    /**
     * Height of the fade and colour-boost region, reset to the screen height by initState.
     */
    private static int bufferHeight;

    /**
     * Total milliseconds fed to updateEffects since initState.
     */
    private static int effectTime;

    /**
     * Pointer phase for the current frame: 1 pressed, 2 dragged, 3 released; after paint render
     * turns 1 into 4 and 2 into 0, while 3 and 4 stay until the next pointer event.
     */
    private static int animPhase;

    /**
     * Latest pointer position from any pointer callback; render copies it into lastPointerX and
     * lastPointerY each frame.
     */
    private static int pointerX;

    private static int pointerY;

    private static int lastPointerX;

    private static int lastPointerY;

    /**
     * Set by pointerPressed and consumed by render, which checks it ahead of the drag and release
     * flags.
     */
    private static boolean pointerPressedFlag;

    /**
     * Set by pointerDragged; when render consumes it, it also drops any pending release flag.
     */
    private static boolean pointerDraggedFlag;

    /**
     * Set by pointerReleased; render turns it into phase 3 only when no press or drag is pending.
     */
    private static boolean pointerReleasedFlag;

    /**
     * Bytes openSource wraps when sourceType is 3, starting at sourceDataPos; releasePack drops
     * them.
     */
    private static byte[] sourceData;

    private static int sourceDataPos;

    /**
     * Read position inside the current pack part; seekEntry compares it with the target offset to
     * choose between skipping forward and reopening the part.
     */
    private static int contentPos;

    /**
     * Number of entries declared in part 0's header.
     */
    private static short entryCount;

    /**
     * First byte of the last entry seekEntry opened, kept as a signed byte; the size seekEntry
     * returns leaves it out.
     */
    static int entryHeader;

    private static boolean entryFlag;

    /**
     * Strings loaded by loadStrings as raw UTF-8 bytes; getString decodes one per call.
     */
    private static byte[][] stringTable;

    /**
     * Frame time plus 200 ms at the last vibration; vibrate fires again only once frameTime has
     * passed it.
     */
    private static long lastVibrateTime;

    /**
     * Record store open between openRecordStore and closeRecordStore, which sets it back to null
     * every time.
     */
    private static SaveStore savedState;

    /**
     * Colour the current fill pattern was built from; setFillColor skips rebuilding when asked for
     * it again.
     */
    private static int fillColor;

    /**
     * Pixels of the 50x50 pattern; this is SpriteSheet.pixelBuffer when that exists, so building a
     * pattern overwrites its first 2500 values.
     */
    private static int[] fillPixels;

    /**
     * 50x50 image of fillColor that fillWithPattern tiles.
     */
    private static Image fillPattern;

    /**
     * Set by the effect functions to tell the caller whether the pixels they return carry alpha
     * that drawing has to honour.
     */
    static boolean forceAlpha;

    /**
     * Width of the pixels an effect function returns; a transform with bit 4 swaps it with
     * drawHeight.
     */
    static int drawWidth;

    static int drawHeight;

    /**
     * Left edge of the fade and colour-boost region.
     */
    private static int bufferX;

    /**
     * Target of the helpers that take no Graphics; render points it at screenGraphics while a
     * redraw is pending and at the canvas otherwise.
     */
    public static Graphics graphics = null;

    private static Graphics activeGraphics = null;

    /**
     * The canvas Graphics passed to render, held only while render runs.
     */
    private static Graphics canvasGraphics = null;

    /**
     * Screen size; startLoop resets it to 320x240 and onResize replaces it.
     */
    private static int width = 320;

    private static int height = 240;

    /**
     * Target milliseconds per run iteration; run sleeps whatever part of it repainting and update
     * did not use.
     */
    private static int frameInterval = 76;

    private static int lastIndex = -1;

    private static Image cachedImage = null;

    private static Graphics cachedGraphics = null;

    static boolean transformEnabled = true;

    private static int unsetValue = -9999;

    /**
     * Number of key slots; keyCodeMap uses slots up to 19, and render treats slots 18 and above as
     * released one frame after a press.
     */
    private static int keyCount = 24;

    /**
     * One in 8.8 fixed point; also the resolution of atanTable and the full range of bezier's t.
     */
    static final int unitScale = 256;

    /**
     * Angle units per full turn. It sits above the angle fields below because static initialisers
     * run in order; placed after them, angleUnits would read 0 and every one of those angles would
     * be 0.
     */
    private static int angleScale = 256;

    /**
     * angleUnits(90) = 256 * 90 / 360 = 64; the half, three-quarter and full turns below come to
     * 128, 192 and 256.
     */
    private static int quarterAngle = angleUnits(90);

    private static int halfAngle = angleUnits(180);

    private static int threeQuarterAngle = angleUnits(270);

    private static int fullAngle = angleUnits(360);

    private static int piFixed = 804;

    /**
     * Two points written by clipLine: [0] the first crossing and [1] the second, each as {x, y}.
     */
    static int[][] intersectResult = new int[2][2];

    /**
     * Bytes actually returned by readByteCounted; reads at end of stream are not counted.
     */
    private static int readCount = 0;

    /**
     * Enables the off-screen screenBuffer; with it false, captureScreen reads nothing and
     * enableFlag drops the flags in 0x27f again.
     */
    private static boolean doubleBuffered = true;

    static final boolean effectsEnabled = true;

    /**
     * Set by initState; render copies screenBuffer to the canvas only once it is true.
     */
    private static boolean stateReady = false;

    /**
     * Bit n set means effect n is on; enableFlag, disableFlag and the masks 0x1580, 0x3de0 and
     * 0x27f all work on it.
     */
    private static int renderFlags = 0;

    /**
     * Per-effect parameter rows; initState allocates rows 0, 1, 7, 8, 9, 10, 11 and 13 only, so
     * the other indices stay null.
     */
    private static int[][] effectParamList = null;

    /**
     * Off-screen image sized to the processing region at initState; captureScreen reads from it
     * and render draws it onto the canvas when a redraw is pending.
     */
    private static Image screenBuffer = null;

    static Graphics screenGraphics = null;

    /**
     * Bits 0 to 4 of the effects currently on; while any is set isDirty holds and drawing goes
     * into screenBuffer.
     */
    private static int effectDirtyFlags = 0;

    /**
     * Nonzero asks render to copy screenBuffer to the canvas after paint; render clears it when it
     * does.
     */
    private static int redrawRequested = 0;

    /**
     * End of the previous sleep in run; the next sleep subtracts the time since it from
     * frameInterval.
     */
    private long lastRunTime;

    /**
     * Makes this the running canvas: records the activity and manager, registers as the manager's
     * scene, fills the key maps and stamps the frame clocks. loopState stays -1 and inPaint true,
     * so nothing runs or paints until startLoop queues run.
     */
    public MathUtil(Object activityObject, Object managerObject) {
        instance = this;
        loopState = -1;
        inPaint = true;
        activity = (GameActivity) activityObject;
        screenManager = (ScreenManager) managerObject;
        bindScreen();
        keyAliasMap = new Hashtable();
        (keyCodeMap = new Hashtable()).put(new Integer(48), new Integer(6));
        // Digit and symbol keys go by character code: '0' (48) to slot 6, '1' to 7, '2' to 1, '3'
        // to 9, '4' to 3, '5' to 5, '6' to 4, '7' to 13, '8' to 2, '9' to 15, '#' to 17 and '*' to
        // 16.
        keyCodeMap.put(new Integer(49), new Integer(7));
        keyCodeMap.put(new Integer(50), new Integer(1));
        keyCodeMap.put(new Integer(51), new Integer(9));
        keyCodeMap.put(new Integer(52), new Integer(3));
        keyCodeMap.put(new Integer(53), new Integer(5));
        keyCodeMap.put(new Integer(54), new Integer(4));
        keyCodeMap.put(new Integer(55), new Integer(13));
        keyCodeMap.put(new Integer(56), new Integer(2));
        keyCodeMap.put(new Integer(57), new Integer(15));
        keyCodeMap.put(new Integer(35), new Integer(17));
        keyCodeMap.put(new Integer(42), new Integer(16));
        keyCodeMap.put(new Integer(-6), new Integer(18));
        keyCodeMap.put(new Integer(-7), new Integer(19));
        // The aliases share slots with digits: -5 with '5', -1 with '2', -2 with '8', -3 with '4'
        // and -4 with '6'.
        keyAliasMap.put(new Integer(-5), new Integer(5));
        keyAliasMap.put(new Integer(-1), new Integer(1));
        keyAliasMap.put(new Integer(-2), new Integer(2));
        keyAliasMap.put(new Integer(-3), new Integer(3));
        keyAliasMap.put(new Integer(-4), new Integer(4));
        // Both clocks start now, so the first frameDelta and the first sleep are measured from
        // construction.
        lastTick = System.currentTimeMillis();
        lastRunTime = lastTick;
    }

    /**
     * Packs an opaque colour; each component has to be 0..255, since a larger value would spill
     * into the neighbouring channel.
     */
    private static void setColorRGB(int red, int green, int blue) {
        graphics.setColor(0xff000000 | red << 16 | green << 8 | blue);
    }

    /**
     * Writes one effect parameter; the row has to exist, which means initState has run and the
     * effect is one of those it allocates.
     */
    static final void setEffectValue(int effect, int index, int value) {
        effectParamList[effect][index] = value;
    }

    /**
     * Sets up effect 0 as a backward smear rising from start toward target: mode 1, both levels
     * clamped to 0..128 and stored shifted left by 10 (applyFade shifts them back), state 0 so
     * updateEffects raises the level. Start 200 stores 128 << 10 = 131072 and target -5 stores 0.
     */
    static final void setTransition(int start, int target, int extra) {
        int clamped = 128;
        effectParamList[0][0] = 1;
        effectParamList[0][1] = (target < 0 ? 0 : target > 128 ? 128 : target) << 10;
        int[] params = effectParamList[0];
        // Negative starts become 0; starts above 128 keep the 128 the variable was given.
        if (start < 0) {
            clamped = 0;
        } else if (start <= 128) {
            clamped = start;
        }
        params[2] = clamped << 10;
        effectParamList[0][3] = 0;
    }

    /**
     * Returns a value in [min, max) from the shared Random, or max at once when the bounds are
     * equal. With min 3 and max 7 the magnitude of nextInt modulo 4 yields 3, 4, 5 or 6.
     */
    static int randomRange(int min, int max) {
        if (max != min) {
            int value = random.nextInt();
            max = (value < 0 ? -value : value) % (max - min) + min;
        }
        return max;
    }

    /**
     * Gives the direction of (dx, dy) in angle units from 0 up to fullAngle, with positive dy at
     * quarterAngle. The vector is sorted into one of eight octants so the smaller component over
     * the larger, scaled by 256, indexes atanTable within 0..256; the octant then turns that base
     * angle into the full one. dx = -3, dy = 0 gives halfAngle - atanTable[0] = 128. A vector just
     * below the x axis, such as dx = 1000, dy = -1, indexes atanTable[0] and returns 256 rather
     * than 0.
     */
    static int computeAngle(int dx, int dy) {
        // The table needs sinTable already loaded, because binarySearchAngle works through
        // tanFixed.
        if (atanTable == null) {
            atanTable = new int[unitScale + 1];
            for (int index = 0; index < unitScale + 1; index++) {
                // unitScale is positive, so the first branch decides every entry: entry 0 is 0 and
                // entry i is binarySearchAngle(0, quarterAngle, i). Cosine of 32 is read from the
                // same table slot as sine of 32, so tanFixed(32) is exactly 256 and, with a rising
                // sine table, entry 256 comes out 32, the 45-degree angle.
                atanTable[index] = unitScale > 0
                        ? index > 0 ? binarySearchAngle(0, quarterAngle, unitScale * index / unitScale)
                                : index == 0 ? 0 : binarySearchAngle(threeQuarterAngle, fullAngle, unitScale * index / unitScale)
                        : unitScale == 0 ? index > 0 ? quarterAngle : index == 0 ? 0 : threeQuarterAngle
                        : index > 0 ? binarySearchAngle(quarterAngle, halfAngle, unitScale * index / unitScale)
                                : index == 0 ? halfAngle
                                        : binarySearchAngle(halfAngle, threeQuarterAngle, unitScale * index / unitScale);
            }
        }
        int angle;
        if (dx == 0) {
            // On the y axis no division is possible; dy alone picks quarterAngle, 0 or
            // threeQuarterAngle.
            angle = dy > 0 ? quarterAngle : dy == 0 ? 0 : threeQuarterAngle;
        } else if (dx > 0) {
            if (dy >= 0) {
                if (dx >= dy) {
                    // First octant: dx = 10, dy = 5 indexes atanTable[128]; steeper vectors
                    // measure down from quarterAngle using dx / dy instead.
                    angle = atanTable[unitScale * dy / dx];
                } else {
                    angle = quarterAngle - atanTable[unitScale * dx / dy];
                }
            } else {
                int negY = -dy;
                if (dx >= negY) {
                    // Below the x axis the angle counts back from the full turn.
                    angle = fullAngle - atanTable[negY * unitScale / dx];
                } else {
                    angle = atanTable[unitScale * dx / negY] + threeQuarterAngle;
                }
            }
        } else {
            int negX = -dx;
            if (dy >= 0) {
                if (negX >= dy) {
                    // Left half-plane: angles mirror around halfAngle, and the ratio is still the
                    // smaller component over the larger.
                    angle = halfAngle - atanTable[unitScale * dy / negX];
                } else {
                    angle = atanTable[negX * unitScale / dy] + quarterAngle;
                }
            } else {
                int negY = -dy;
                if (negX >= negY) {
                    angle = atanTable[negY * unitScale / negX] + halfAngle;
                } else {
                    angle = threeQuarterAngle - atanTable[negX * unitScale / negY];
                }
            }
        }
        return angle;
    }

    /**
     * 8.8 multiply rounded to nearest: the product is formed in long so it cannot overflow, then
     * 128 is added before the shift. fixedMul(384, 512), 1.5 times 2, gives (196608 + 128) >> 8 =
     * 768, that is 3.
     */
    private static int fixedMul(int a, int b) {
        return (int) ((long) a * b + 128 >> 8);
    }

    /**
     * Returns a / b in 8.8 rounded half up for positive quotients, by dividing with one extra bit
     * and halving after adding 1. Plain integers in give an 8.8 ratio: fixedDiv(3, 2) = ((3 << 9)
     * / 2 + 1) >> 1 = 384, that is 1.5; a pixel value divided by an 8.8 slope gives whole pixels.
     * b must not be 0.
     */
    private static int fixedDiv(int a, int b) {
        return (int) (((long) a << 8 << 1) / b + 1L) >> 1;
    }

    static final int maxOf(int a, int b) {
        return Math.max(a, b);
    }

    static final int minOf(int a, int b) {
        return Math.min(a, b);
    }

    public static final Image createImage(int imageWidth, int imageHeight) {
        return Image.createBlank(imageWidth, imageHeight);
    }

    static final int getEffect(int effect, int index) {
        return effectParamList[effect][index];
    }

    /**
     * Returns the byte count read, or -1 both at end of stream and when read throws.
     */
    private static int readSafely(InputStream stream, byte[] buffer, int offset, int length) {
        int read = -1;
        try {
            read = stream.read(buffer, offset, length);
        } catch (Exception e) {}
        return read;
    }

    /**
     * Returns the offset after the byte, so writes can be chained.
     */
    static int writeByte(byte[] buffer, int offset, byte value) {
        buffer[offset] = value;
        return offset + 1;
    }

    /**
     * Stores the low byte first: value 0x1234 at offset 4 puts 0x34 at 4 and 0x12 at 5 and returns
     * 6.
     */
    static int writeShort(byte[] buffer, int offset, short value) {
        int next = offset + 1;
        buffer[offset] = (byte) value;
        buffer[next] = (byte) (value >>> 8);
        return next + 1;
    }

    // Fills one warped column band from palette indices; returns the advanced source position.
    private static int renderWarpedBytes(int[] dest, byte[] src, int[] palette, int destStride, int destHeight,
            int srcWidth, int srcHeight, int srcPos, int startX, int endX, int clipTop, int clipBottom, int topEdge,
            int bottomEdge, int srcStep, int topStep, int bottomStep) {
        // srcPos is the source column in 8.8; its whole part is the texel in row 0 of that column,
        // and the row walk below moves down from there.
        int srcIndex = srcPos >> 8;
        // topEdge and bottomEdge are 8.8 screen rows of the quad's edges at startX. dest rows
        // count from clipTop, and destHeight must equal clipBottom - clipTop for the bottom
        // clearing to start on the right row.
        int top = roundFixed(topEdge);
        int bottom = roundFixed(bottomEdge);
        for (int x = startX; x < endX; x++) {
            // Only columns whose span reaches into the band are written.
            if (bottom >= clipTop && top < clipBottom) {
                int pos = x - startX;
                // Clears the rows between the band top and the edge to transparent: clipTop 10 and
                // top 13 clear rows 10, 11 and 12.
                for (int count = top - clipTop - 1; count >= 0; count--) {
                    dest[pos] = 0;
                    pos += destStride;
                }
                int tail = (destHeight - 1) * destStride + x - startX;
                // Same from the bottom up: clipBottom 20 and bottom 18 clear rows 19 and 18.
                for (int count = clipBottom - bottom - 1; count >= 0; count--) {
                    dest[tail] = 0;
                    tail -= destStride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    // Texel rows per screen row in 8.8: a 16-row image over 32 screen rows gives
                    // vStep 128, two screen rows per texel.
                    int vStep = (srcHeight << 8) / (bottom - top);
                    int vPos;
                    // An edge above the band starts the sample part way down the image instead of
                    // moving the write position.
                    if (top < clipTop) {
                        vPos = (clipTop - top) * vStep;
                        top = clipTop;
                    } else {
                        out += (top - clipTop) * destStride;
                        vPos = 0;
                    }
                    if (bottom > clipBottom) {
                        bottom = clipBottom;
                    }
                    int color = palette[src[srcIndex]];
                    int lastRow = 0;
                    for (; top < bottom; top++) {
                        int row = vPos >> 8;
                        // srcIndex moves down whole texel rows only when the sampled row changes,
                        // so one palette lookup serves every screen row that reuses a texel.
                        if (lastRow != row) {
                            srcIndex = (row - lastRow) * srcWidth + srcIndex;
                            color = palette[src[srcIndex]];
                            lastRow = row;
                        }
                        dest[out] = color;
                        out += destStride;
                        vPos += vStep;
                    }
                }
                topEdge += topStep;
                bottomEdge += bottomStep;
                srcPos += srcStep;
                top = topEdge >> 8;
                bottom = bottomEdge >> 8;
                srcIndex = srcPos >> 8;
                // The source column is held inside 0..srcWidth - 1 so rounding in srcStep cannot
                // read past either side of the image.
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    // Fills one warped column band from ARGB pixels; returns the advanced source position.
    private static int renderWarped(int[] dest, int[] src, int destStride, int destHeight, int srcWidth,
            int srcHeight, int srcPos, int startX, int endX, int clipTop, int clipBottom, int topEdge, int bottomEdge,
            int srcStep, int topStep, int bottomStep) {
        // Same column walk as renderWarpedBytes, reading ARGB directly instead of through a
        // palette; the same clip, clearing and stepping rules hold.
        int srcIndex = srcPos >> 8;
        int top = roundFixed(topEdge);
        int bottom = roundFixed(bottomEdge);
        for (int x = startX; x < endX; x++) {
            if (bottom >= clipTop && top < clipBottom) {
                int pos = x - startX;
                for (int count = top - clipTop - 1; count >= 0; count--) {
                    dest[pos] = 0;
                    pos += destStride;
                }
                int tail = (destHeight - 1) * destStride + x - startX;
                for (int count = clipBottom - bottom - 1; count >= 0; count--) {
                    dest[tail] = 0;
                    tail -= destStride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    int vStep = (srcHeight << 8) / (bottom - top);
                    int vPos;
                    if (top < clipTop) {
                        vPos = (clipTop - top) * vStep;
                        top = clipTop;
                    } else {
                        out += (top - clipTop) * destStride;
                        vPos = 0;
                    }
                    if (bottom > clipBottom) {
                        bottom = clipBottom;
                    }
                    // First texel of this column's span; later rows move srcIndex by whole image
                    // rows from it.
                    int color = src[srcIndex];
                    int lastRow = 0;
                    for (; top < bottom; top++) {
                        int row = vPos >> 8;
                        if (lastRow != row) {
                            srcIndex = (row - lastRow) * srcWidth + srcIndex;
                            color = src[srcIndex];
                            lastRow = row;
                        }
                        dest[out] = color;
                        out += destStride;
                        vPos += vStep;
                    }
                }
                topEdge += topStep;
                bottomEdge += bottomStep;
                srcPos += srcStep;
                top = topEdge >> 8;
                bottom = bottomEdge >> 8;
                srcIndex = srcPos >> 8;
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    public static final Graphics getGraphicsOf(Image image) {
        return image.getGraphics();
    }

    /**
     * Loads the named resource through AppContext.getResourceAsStream.
     */
    public static final InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    // Opens a pack (or one of its numbered parts); part 0 starts with the entry offset table.
    private static InputStream openStream(String name, int part, byte[] data, int offset) {
        // sourceData and sourceDataPos are reset on every call.
        requestedPackName = name;
        sourceData = null;
        sourceDataPos = 0;
        // Reuse rules: the same name and part returns the open stream as it is; the same name with
        // another part closes only the stream and keeps the offset table; a different or null name
        // closes the whole pack.
        if (dataStream != null) {
            if (name != null && name.compareTo(packName) == 0) {
                if (packPart == part) {
                    return dataStream;
                }
                closeStream();
            } else {
                closePack();
            }
        }
        if (dataStream == null) {
            try {
                String fileName;
                if (part > 0) {
                    // Part n of pack "data" is the file "data.n"; part 0 is the bare name.
                    fileName = new StringBuffer().append(name).append(".").append(part).toString();
                } else {
                    fileName = name;
                }
                InputStream stream = openSource(fileName);
                packPart = part;
                markSupported = stream.markSupported();
                // Only part 0 carries the header: a little-endian 16-bit entry count, then one
                // little-endian 32-bit offset per entry.
                if (part == 0) {
                    packName = fileName;
                    // The whole available size of part 0 becomes partSize, the size seekEntry
                    // assumes for every part.
                    partSize = stream.available();
                    int count = (stream.read() & 0xff) + ((stream.read() & 0xff) << 8);
                    entryCount = (short) count;
                    stream.available();
                    dataOffsets = new int[count];
                    for (int index = 0; index < count; index++) {
                        int entryOffset = (stream.read() & 0xff) + ((stream.read() & 0xff) << 8)
                                + ((stream.read() & 0xff) << 16) + ((stream.read() & 0xff) << 24);
                        dataOffsets[index] = entryOffset;
                    }
                    // The stream now sits just past the header, and contentPos is set to the first
                    // entry's offset, so seekEntry measures its skip distances from there.
                    contentPos = dataOffsets[0];
                } else {
                    // Later parts are read from their first byte.
                    contentPos = 0;
                }
                dataStream = stream;
            } catch (Throwable e) {}
        }
        // A failure while opening, including openSource returning null, leaves dataStream null,
        // and that null is what comes back.
        return dataStream;
    }

    // Reads a serialized (possibly nested) byte/short/int array.
    private static Object readArray(InputStream stream) {
        Object result;
        try {
            // Header byte: the high nibble is the element width (0 byte, 1 short, 2 or more int
            // for flat arrays), the low three bits the type, and bit 3 selects a 16-bit count
            // instead of an 8-bit one. Header 0x1A reads a 16-bit count and that many 16-bit
            // values into an int[].
            int header = readByteCounted(stream);
            int elementSize = header >> 4;
            int type = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readShortCounted(stream);
            } else {
                count = readByteCounted(stream);
            }
            // Types 0, 1 and 2 are flat byte, short and int arrays; 3 to 7 are arrays of arrays
            // whose elements are read by recursion.
            switch (type) {
                case 0:
                    {
                        byte[] bytes = new byte[count];
                        result = bytes;
                        for (int index = 0; index < count; index++) {
                            bytes[index] = (byte) readByteCounted(stream);
                        }
                        break;
                    }
                case 1:
                    {
                        short[] shorts = new short[count];
                        result = shorts;
                        // Narrow encodings are sign-extended: a stored 0xFF becomes -1.
                        if (elementSize == 0) {
                            for (int index = 0; index < count; index++) {
                                shorts[index] = (byte) readByteCounted(stream);
                            }
                            break;
                        }
                        for (int index = 0; index < count; index++) {
                            shorts[index] = (short) readShortCounted(stream);
                        }
                        break;
                    }
                case 2:
                    {
                        int[] ints = new int[count];
                        result = ints;
                        if (elementSize == 0) {
                            for (int index = 0; index < count; index++) {
                                ints[index] = (byte) readByteCounted(stream);
                            }
                            break;
                        }
                        if (elementSize == 1) {
                            for (int index = 0; index < count; index++) {
                                ints[index] = (short) readShortCounted(stream);
                            }
                            break;
                        }
                        for (int index = 0; index < count; index++) {
                            // Four bytes, lowest first; Java evaluates the operands left to right,
                            // so the reads happen in that order.
                            ints[index] = readByteCounted(stream) & 0xff | (readByteCounted(stream) & 0xff) << 8
                                    | ((readByteCounted(stream) & 0xff) << 16 | (readByteCounted(stream) & 0xff) << 24);
                        }
                        break;
                    }
                default:
                    {
                        Object[] items;
                        // type & 3 picks the leaf kind (0 byte, 1 short, otherwise int), and
                        // elementSize 2 means one level of nesting, anything else two: header 0x24
                        // reads a byte[][], 0x04 a byte[][][].
                        switch (type & 3) {
                            case 0:
                                if (elementSize == 2) {
                                    items = new byte[count][];
                                    result = items;
                                    break;
                                }
                                items = new byte[count][][];
                                result = items;
                                break;
                            case 1:
                                if (elementSize == 2) {
                                    items = new short[count][];
                                    result = items;
                                    break;
                                }
                                items = new short[count][][];
                                result = items;
                                break;
                            default:
                                if (elementSize == 2) {
                                    items = new int[count][];
                                    result = items;
                                    break;
                                }
                                items = new int[count][][];
                                result = items;
                                break;
                        }
                        for (int index = 0; index < count; index++) {
                            // A child of the wrong array type makes the store throw
                            // ArrayStoreException, and the catch turns the whole result into null.
                            items[index] = readArray(stream);
                        }
                        break;
                    }
            }
        } catch (Exception e) {
            // A truncated header lands here too: an 8-bit count read at end of stream is -1 and
            // the allocation throws. Element values read past the end come back as -1 bytes
            // instead.
            result = null;
        }
        return result;
    }

    // Replaces "%s<digit>" placeholders with the given argument.
    public static final String formatString(String format, String argument) {
        int pos = 0;
        // Only one argument exists, at index 0, so the placeholder that resolves is %s0.
        String[] args = {argument};
        String result = "";
        // Without any '%' the format comes back unchanged.
        if (format.indexOf('%') < 0) {
            result = format;
        } else {
            int start = 0;
            // Each pass appends the text since the last placeholder plus the argument, then
            // resumes after the three placeholder characters. "Score: %s0 pts" with "12" appends
            // "Score: " and "12", then the tail " pts" once no '%' remains.
            do {
                pos = format.indexOf('%', pos);
                if (pos >= 0 && pos != format.length() - 1) {
                    if (format.charAt(pos + 1) == 's') {
                        int argIndex;
                        if (pos + 2 < format.length()) {
                            argIndex = format.charAt(pos + 2) - 48;
                        } else {
                            argIndex = -1;
                        }
                        if (argIndex >= 0 && argIndex <= 9) {
                            result = result + format.substring(start, pos) + args[argIndex];
                            start = pos + 3;
                            pos = start;
                        } else {
                            // A "%s" with no digit after it, or a '%' followed by anything but
                            // 's', stays in the text: only pos moves, and the characters are
                            // copied with the next chunk.
                            pos++;
                        }
                    } else {
                        pos++;
                    }
                } else {
                    result = result + format.substring(start);
                    pos = -1;
                }
            } while (pos >= 0);
        }
        return result;
    }

    public static void reserved(int first, int second, int third, boolean flag, boolean flag1) {}

    /**
     * Draws with anchor 20; anything thrown, such as for a null image, is swallowed.
     */
    static final void drawImageSafe(Graphics g, Image image, int x, int y, int anchor) {
        try {
            g.drawImage(image, x, y, 20);
        } catch (Exception e) {}
    }

    /**
     * Draws with no transform; the remaining arguments take their defaults.
     */
    static final void drawPixels(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha) {
        drawPixels(g, rgb, offset, scanLength, x, y, pixelWidth, pixelHeight, processAlpha, true, 0);
    }

    static final void drawPixels(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha, boolean reservedFlag, int transform) {
        drawPixels(g, rgb, offset, scanLength, x, y, pixelWidth, pixelHeight, processAlpha, reservedFlag, transform, -1,
                true);
    }

    /**
     * Bit 4 of the transform swaps the axes: a 10x4 block becomes 4 wide and 10 high with a scan
     * length of 4. For any non-zero transform the pixels drawn are those SpriteSheet.rotatePixels
     * returns.
     */
    static final void drawPixels(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha, boolean reservedFlag, int transform, int reservedValue,
            boolean reservedOption) {
        int drawnHeight;
        int scan;
        int[] pixels;
        if (transform != 0) {
            if ((transform & 4) != 0) {
                drawnHeight = pixelWidth;
                pixelWidth = pixelHeight;
                scan = pixelHeight;
            } else {
                drawnHeight = pixelHeight;
                scan = scanLength;
            }
            pixels = SpriteSheet.rotatePixels(rgb, pixelWidth, drawnHeight, transform);
        } else {
            drawnHeight = pixelHeight;
            scan = scanLength;
            pixels = rgb;
        }
        // The translation is cleared around drawRGB and added to the position by hand, so the
        // block lands where x, y points under the current translation; restoring it afterwards
        // leaves the Graphics as it was.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.translate(-translateX, -translateY);
        g.drawRGB(pixels, offset, scan, x + translateX, y + translateY, pixelWidth, drawnHeight, processAlpha);
        g.translate(translateX, translateY);
    }

    public static final void getRGB(Image image, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight) {
        image.getRGB(rgb, offset, scanLength, x, y, pixelWidth, pixelHeight);
    }

    /**
     * Keeps one record per store: record 1 is overwritten when the store has any record, otherwise
     * added. GameException is swallowed and the store is closed either way; a null data throws
     * before the store is opened.
     */
    static void saveRecord(String name, byte[] data) {
        int length = data.length;
        try {
            openRecordStore(name);
            if (savedState.getCount() > 0) {
                savedState.setRecord(1, data, 0, length);
            } else {
                savedState.addRecord(data, 0, length);
            }
        } catch (GameException e) {}
        closeRecordStore();
    }

    /**
     * Adds src into dest channel by channel with saturation and forces alpha opaque. dest is
     * walked in order while src starts at base + offset and moves by columnStep per pixel, and
     * base moves by baseStep per row; count is the last column index, so each row handles count +
     * 1 pixels.
     */
    private static final void blendAdditive(int[] src, int base, int offset, int baseStep, int[] dest, int row,
            int rowStep, int rowEnd, int count, int columnStep) {
        int destIndex = 0;
        while (row != rowEnd) {
            int srcIndex = base + offset;
            for (int column = count; column >= 0; column--) {
                int srcPixel = src[srcIndex];
                int destPixel = dest[destIndex];
                int srcGreen = 0xff00 & srcPixel;
                int srcBlue = srcPixel & 0xff;
                int destGreen = 0xff00 & destPixel;
                int destBlue = destPixel & 0xff;
                // Channels are added in place without shifting and each sum is checked against its
                // own channel's maximum: red 0x80 over 0x90 gives 0x1100000, capped to 0xff0000.
                int red = (0xff0000 & srcPixel) + (0xff0000 & destPixel);
                if (red > 0xff0000) {
                    red = 0xff0000;
                }
                int green = srcGreen + destGreen;
                if (green > 0xff00) {
                    green = 0xff00;
                }
                int blue = srcBlue + destBlue;
                if (blue > 255) {
                    blue = 255;
                }
                dest[destIndex] = blue | (0xff000000 | red | green);
                srcIndex += columnStep;
                destIndex++;
            }
            row += rowStep;
            base += baseStep;
        }
    }

    /**
     * Mode 1 forces false, mode 2 forces true, any other value (the -1 default) keeps the caller's
     * value.
     */
    private static final boolean resolveFlag(boolean value, int mode) {
        return mode == 1 ? false : mode == 2 ? true : value;
    }

    // Reads a whole pack entry, continuing into the next pack part when the entry spans parts.
    private static byte[] loadEntry(String name, int index, boolean reservedFlag) {
        // Opens part 0 of the pack unless it is already the open one.
        ensureSource(name);
        int remaining;
        int offset;
        int available;
        InputStream stream;
        byte[] data;
        try {
            // seekEntry leaves the stream on the entry's first data byte and returns its size; a
            // failure in this setup returns null.
            remaining = seekEntry(index);
            stream = dataStream;
            available = stream.available();
            data = new byte[remaining];
            offset = 0;
        } catch (Throwable e) {
            return null;
        }
        while (remaining > 0) {
            try {
                // Reads are capped by the bytes the current part reports, so an entry of 1000
                // bytes with 600 left in this part reads 600, opens the next part and reads the
                // other 400 there.
                int read = readSafely(stream, data, offset, Math.min(remaining, available));
                offset += read;
                contentPos += read;
                remaining -= read;
                // A read of -1 or an exception ends the loop, and the array comes back with its
                // unread tail left as zeros.
                if (remaining != 0 && read != -1) {
                    stream = openStream(name, packPart + 1, null, 0);
                    available = stream.available();
                    continue;
                }
            } catch (Throwable e) {}
            break;
        }
        return data;
    }

    /**
     * Copies the image's pixels, with a scan length of imageWidth, into the buffer
     * SpriteSheet.copyPixels(null) returns and hands them to drawRGBWithEffects; that buffer has
     * to hold imageWidth * imageHeight values.
     */
    static final int[] drawImageWithEffects(Graphics g, Image image, int x, int y, int imageWidth, int imageHeight,
            int transform, boolean processAlpha, boolean blend) {
        int[] pixels = SpriteSheet.copyPixels((int[]) null);
        getRGB(image, pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        return drawRGBWithEffects(g, pixels, x, y, imageWidth, imageHeight, transform, processAlpha, blend);
    }

    /**
     * Draws palette-indexed pixels through the one effect renderFlags selects, checked in this
     * order: 11 scale, 10 alpha, 7 grey, 8 highlight, 5 and 6 blend, 13 warp. Scale and warp draw
     * straight to g and return null; alpha, grey, highlight and blend return pixels the caller
     * draws at drawWidth by drawHeight, honouring alpha when forceAlpha is set. With none of these
     * on it returns null and draws nothing.
     */
    static final int[] drawIndexedWithEffects(Graphics g, byte[] indices, int[] palette, int x, int y, int imageWidth,
            int imageHeight, int transform, boolean processAlpha, boolean blend) {
        forceAlpha = processAlpha;
        drawWidth = imageWidth;
        drawHeight = imageHeight;
        byte[] pixels;
        // 0x1580 covers effects 7, 8, 10 and 12: for them the transform is applied to the indices
        // first, and bit 4 swaps the reported size. Scale (11) is not in the mask because it
        // mirrors while sampling.
        if ((renderFlags & 0x1580) != 0) {
            if ((transform & 4) != 0) {
                drawWidth = imageHeight;
                drawHeight = imageWidth;
                imageWidth = drawWidth;
                imageHeight = drawHeight;
            }
            pixels = SpriteSheet.transformBytes(indices, imageWidth, imageHeight, transform);
        } else {
            pixels = indices;
        }
        int[] buffer = SpriteSheet.copyPixels(null, imageWidth, imageHeight);
        int[] result;
        if ((renderFlags & 0x800) != 0) {
            // Effect 11 row: [0] alpha-blend override, [1] uniform scale percent, [2] alpha
            // (negative for opaque), [3] and [4] per-axis percents.
            boolean blendAlpha = resolveFlag(blend, effectParamList[11][0]);
            int scaleW = getScaleW();
            int scaleH = getScaleH();
            int alpha = effectParamList[11][2];
            // Every transform bit but bit 1 is applied here; bit 1 mirrors the columns and is
            // handled by the direction of sampling.
            int extraTransform = transform & ~1;
            if (extraTransform != 0) {
                if ((extraTransform & 4) != 0) {
                    drawWidth = imageHeight;
                    drawHeight = imageWidth;
                    imageWidth = drawWidth;
                    imageHeight = drawHeight;
                }
                pixels = SpriteSheet.transformBytes(pixels, imageWidth, imageHeight, extraTransform);
                buffer = SpriteSheet.copyPixels(null, imageWidth, imageHeight);
            }
            // Scaled size rounds up: 25 pixels at 50 percent is 1250 / 100 = 12 with a remainder,
            // so 13. The steps are source pixels per screen pixel in 8.8: (25 << 8) / 13 = 492,
            // about 1.92.
            int baseWidth = imageWidth * scaleW / 100;
            int scaledWidth = (scaleW * imageWidth % 100 != 0 ? 1 : 0) + baseWidth;
            int baseHeight = imageHeight * scaleH / 100;
            int scaledHeight = (scaleH * imageHeight % 100 != 0 ? 1 : 0) + baseHeight;
            if (scaledWidth > 0 && scaledHeight > 0) {
                int stepX = (imageWidth << 8) / scaledWidth;
                int stepY = (imageHeight << 8) / scaledHeight;
                int viewWidth = SpriteSheet.screenWidth;
                int viewHeight = SpriteSheet.screenHeight;
                clip: {
                    int visibleWidth;
                    int skipX;
                    // Off the left edge the first -x scaled columns are skipped; the clip block is
                    // left as soon as nothing remains visible.
                    if (x < 0) {
                        visibleWidth = scaledWidth + x;
                        if (visibleWidth <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        skipX = 0;
                        visibleWidth = scaledWidth;
                    }
                    int skipY;
                    if (y < 0) {
                        scaledHeight += y;
                        if (scaledHeight <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    if (x + visibleWidth > viewWidth) {
                        visibleWidth = viewWidth - x;
                        if (visibleWidth <= 0) {
                            break clip;
                        }
                        endX = skipX + visibleWidth;
                    } else {
                        endX = scaledWidth;
                    }
                    // The height is cut to the view bottom inside this test, which also leaves the
                    // block when the cut leaves no rows.
                    if (y + scaledHeight <= viewHeight || (scaledHeight = viewHeight - y) > 0) {
                        // The buffer holds rowsPerBlock rows of visibleWidth pixels, so the image
                        // is sampled and drawn in horizontal bands of that height.
                        int rowsPerBlock = buffer.length / visibleWidth;
                        if (rowsPerBlock > 0) {
                            // Opaque path: the image is filled from its last pixel backwards, so
                            // the first band drawn is the bottom one, holding the leftover rows.
                            // With 50 rows in bands of 16 it draws 2 rows at y + 48, then 16 each
                            // at y + 32, y + 16 and y.
                            if (alpha < 0) {
                                int blockSize = rowsPerBlock * visibleWidth;
                                int srcStart;
                                // Writing right to left, the unmirrored case starts at the last
                                // visible source column and steps backwards; the mirrored one
                                // starts at the column that mirrors it and steps forwards.
                                if ((transform & 1) != 0) {
                                    srcStart = (scaledWidth - endX) * stepX;
                                } else {
                                    srcStart = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int blockRows = scaledHeight - scaledHeight / rowsPerBlock * rowsPerBlock;
                                if (blockRows == 0) {
                                    blockRows = rowsPerBlock;
                                }
                                int outIndex = blockRows * visibleWidth;
                                int blockY = y + scaledHeight - blockRows;
                                int rowsLeft = blockRows;
                                // srcY starts one step past the last row and is decremented before
                                // each use.
                                int srcY = (skipY + scaledHeight) * stepY;
                                while (--scaledHeight >= 0) {
                                    srcY -= stepY;
                                    int srcX = ((srcY >> 8) * imageWidth << 8) + srcStart;
                                    int column = endX;
                                    while (true) {
                                        column--;
                                        if (column < skipX) {
                                            break;
                                        }
                                        outIndex--;
                                        buffer[outIndex] = palette[pixels[srcX >> 8]];
                                        srcX += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawBlock(g, buffer, 0, visibleWidth, x, blockY, visibleWidth, blockRows,
                                                processAlpha);
                                        blockRows = rowsPerBlock;
                                        blockY -= rowsPerBlock;
                                        outIndex = blockSize;
                                        rowsLeft = rowsPerBlock;
                                    }
                                }
                            } else {
                                // Alpha path: bands are filled top down; with the mirror bit the
                                // source column starts at the far end and steps backwards.
                                int srcStart;
                                if ((transform & 1) != 0) {
                                    srcStart = (scaledWidth - skipX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    srcStart = skipX * stepX;
                                }
                                int rowsLeft;
                                // Fixed alpha replaces each pixel's alpha byte: alpha 128 gives
                                // every pixel 0x80 whatever it had.
                                if (!blendAlpha && !processAlpha) {
                                    int alphaMask = (alpha & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    int outIndex = 0;
                                    int row = 0;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            buffer[outIndex] = palette[pixels[(srcX >> 8) + rowOffset]] & 0xffffff
                                                    | alphaMask;
                                            column++;
                                            srcX += stepX;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                } else if (!blendAlpha && processAlpha) {
                                    int alphaMask = (alpha & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    int outIndex = 0;
                                    int row = 0;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            int color = palette[pixels[(srcX >> 8) + rowOffset]] & 0xffffff;
                                            if (color != 0xff00ff) {
                                                buffer[outIndex] = color | alphaMask;
                                                outIndex++;
                                            } else {
                                                buffer[outIndex] = 0;
                                                outIndex++;
                                            }
                                            column++;
                                            srcX += stepX;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                } else {
                                    // Blended alpha scales each pixel's own alpha: 255 at alpha
                                    // 128 becomes 255 * 128 >> 8 = 127.
                                    int outIndex = 0;
                                    int row = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            int srcIndex = (srcX >> 8) + rowOffset;
                                            int alphaBits = ((palette[pixels[srcIndex]] >>> 24) * alpha >> 8 & 0xff) << 24;
                                            buffer[outIndex] = palette[pixels[srcIndex]] & 0xffffff | alphaBits;
                                            column++;
                                            srcX += stepX;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                }
                                // Draws the rows of the last, partly filled band.
                                if (rowsLeft != rowsPerBlock) {
                                    drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock - rowsLeft,
                                            true);
                                }
                            }
                        }
                    }
                }
                result = null;
            } else {
                result = null;
            }
        } else if ((renderFlags & 0x400) != 0) {
            // Effect 10 row: [0] the blend override, [1] the alpha level.
            boolean blendAlpha = resolveFlag(blend, effectParamList[10][0]);
            int alpha = effectParamList[10][1];
            result = applyAlpha(expandPalette(pixels, palette, buffer), buffer, imageWidth * imageHeight, alpha,
                    processAlpha, blendAlpha);
        } else if ((renderFlags & 0x80) != 0) {
            // Effect 7 row: [0] blend override, [1] alpha (negative keeps the pixels' own), [2]
            // saturation.
            boolean blendAlpha = resolveFlag(blend, effectParamList[7][0]);
            int saturation = effectParamList[7][2];
            int alpha = effectParamList[7][1];
            result = applyGrayscale(expandPalette(pixels, palette, buffer), buffer, imageWidth * imageHeight, saturation,
                    alpha, processAlpha, blendAlpha);
        } else if ((renderFlags & 0x100) != 0) {
            boolean blendAlpha = resolveFlag(blend, effectParamList[8][0]);
            result = applyHighlight(g, expandPalette(pixels, palette, buffer), buffer, x, y, imageWidth, imageHeight,
                    blendAlpha);
        } else if ((renderFlags & 0x20) != 0) {
            // Effects 5 and 6 both go through drawIndexedBlended, each told about both flags, so
            // with both on one pass applies the additive blend and then the brightening one.
            result = drawIndexedBlended(g, pixels, palette, buffer, x, y, imageWidth, imageHeight, transform,
                    (renderFlags & 0x20) != 0, (renderFlags & 0x40) != 0, true);
        } else if ((renderFlags & 0x40) != 0) {
            result = drawIndexedBlended(g, pixels, palette, buffer, x, y, imageWidth, imageHeight, transform,
                    (renderFlags & 0x20) != 0, (renderFlags & 0x40) != 0, true);
        } else if ((renderFlags & 0x1000) == 0 && (renderFlags & 0x2000) != 0 && effectParamList[13][0] != 1
                && effectParamList[13][0] == 2) {
            // Warp runs only when flag 13 is on, flag 12 is off and row 13's mode is 2. The quad's
            // left edge runs from (x, y) down to (x, [13][6]); its right edge sits at x = [13][1]
            // from row [13][2] down to row [13][4].
            int endX = effectParamList[13][1];
            int endTop = effectParamList[13][2];
            int endBottom = effectParamList[13][4];
            int startBottom = effectParamList[13][6];
            int viewWidth = SpriteSheet.screenWidth;
            int viewHeight = SpriteSheet.screenHeight;
            if (endX > x && startBottom >= y && endBottom >= endTop) {
                if (endX > 0 && x < viewWidth) {
                    int span = endX - x;
                    int srcWidthFixed = imageWidth << 8;
                    // Source columns per screen column in 8.8: a 50-pixel image over 100 columns
                    // gives 128, half a texel each. The mirror bit starts one texel in from the
                    // right end and walks back.
                    int srcStep = srcWidthFixed / span;
                    int srcPos;
                    if ((transform & 1) != 0) {
                        srcPos = srcWidthFixed - unitScale;
                        srcStep = -srcStep;
                    } else {
                        srcPos = 0;
                    }
                    // Edge slopes in 8.8 rows per column: a top edge from row 10 to row 30 over
                    // 100 columns gives (20 << 8) / 100 = 51.
                    int topStep = (endTop - y << 8) / span;
                    int bottomStep = (endBottom - startBottom << 8) / span;
                    int xPerRow = 0;
                    if (endTop != y) {
                        // Columns per row of top-edge slope in 8.8, used to skip the columns whose
                        // top edge lies below the view.
                        xPerRow = (span << 8) / Math.abs(endTop - y);
                    }
                    int topFixed = y << 8;
                    int bottomFixed = startBottom << 8;
                    // Columns left of the screen are skipped by moving the source column and both
                    // edges forward; if that moves past the image, nothing is drawn.
                    if (x < 0) {
                        int skip = 0 - x;
                        span -= skip;
                        srcPos += srcStep * skip;
                        if (srcPos < 0 || srcPos >= srcWidthFixed) {
                            return null;
                        }
                        bottomFixed = skip * bottomStep + bottomFixed;
                        y = roundFixed(topStep * skip + topFixed);
                        startBottom = roundFixed(bottomFixed);
                        x = 0;
                    }
                    int srcColumn = roundFixed(srcPos);
                    if (srcColumn >= 0 && srcColumn < imageWidth && span > 0) {
                        // Past the right side the end edges are recomputed at the view edge;
                        // otherwise viewWidth becomes the quad's own right end and bounds the
                        // bands.
                        if (endX > viewWidth) {
                            int cut = endX - viewWidth;
                            endTop = roundFixed((endTop << 8) - topStep * cut);
                            endBottom = roundFixed((endBottom << 8) - cut * bottomStep);
                            span -= cut;
                        } else {
                            viewWidth = endX;
                        }
                        // A start edge below the view moves the start right to where the top edge
                        // climbs back onto the last row.
                        if (y >= viewHeight) {
                            int cut = roundFixed((y - viewHeight + 1) * xPerRow);
                            span -= cut;
                            x += cut;
                            srcPos += srcStep * cut;
                            if (srcPos < 0 || srcPos >= srcWidthFixed) {
                                return null;
                            }
                            startBottom = roundFixed(bottomFixed + cut * bottomStep);
                            y = viewHeight - 1;
                        }
                        if (endTop >= viewHeight) {
                            int cut = roundFixed((endTop - viewHeight + 1) * xPerRow);
                            span -= cut;
                            endBottom = roundFixed((endBottom << 8) - cut * bottomStep);
                            endTop = viewHeight - 1;
                            viewWidth = x + span;
                        }
                        if (span > 0) {
                            // The band height is the quad's whole vertical extent on screen, so a
                            // band of columns fits in the buffer when bandWidth = buffer.length /
                            // bandHeight.
                            int minTop = Math.min(y, endTop);
                            int clampedTop = minTop < 0 ? 0 : minTop;
                            int maxBottom = Math.max(endBottom, startBottom);
                            int bandHeight = (maxBottom > viewHeight ? viewHeight : maxBottom) - clampedTop;
                            if (bandHeight > 0) {
                                int bandWidth = buffer.length / bandHeight;
                                int bandCount = (viewWidth - x) / bandWidth;
                                int band = 0;
                                int prevBottom = startBottom;
                                int prevTop = y;
                                while (band < bandCount) {
                                    // Each band's end edges come from straight interpolation
                                    // across the span, so rounding in the per-column steps does
                                    // not build up from band to band.
                                    int nextTop = (endTop - y) * bandWidth * (band + 1) / span + y;
                                    int nextBottom = (endBottom - startBottom) * bandWidth * (band + 1) / span + startBottom;
                                    int bandTop = Math.min(prevTop, nextTop);
                                    int bandBottom = Math.max(nextBottom, prevBottom);
                                    if (bandTop < 0) {
                                        bandTop = 0;
                                    }
                                    if (bandBottom > viewHeight) {
                                        bandBottom = viewHeight;
                                    }
                                    int bandRows = bandBottom - bandTop;
                                    // The source column returned by one band is carried into the
                                    // next.
                                    srcPos = renderWarpedBytes(buffer, pixels, palette, bandWidth, bandRows, imageWidth,
                                            imageHeight, srcPos, x + bandWidth * band, x + (band + 1) * bandWidth,
                                            bandTop, bandBottom, prevTop << 8, prevBottom << 8, srcStep, topStep,
                                            bottomStep);
                                    drawBlock(g, buffer, 0, bandWidth, x + bandWidth * band, bandTop, bandWidth,
                                            bandRows, true);
                                    band++;
                                    prevBottom = nextBottom;
                                    prevTop = nextTop;
                                }
                                // Columns left over after the whole bands are drawn as one
                                // narrower band ending at viewWidth.
                                int restWidth = span - bandWidth * bandCount;
                                if (restWidth > 0) {
                                    int bandTop = Math.min(prevTop, endTop);
                                    int bandBottom = Math.max(endBottom, prevBottom);
                                    if (bandTop < 0) {
                                        bandTop = 0;
                                    }
                                    if (bandBottom <= viewHeight) {
                                        viewHeight = bandBottom;
                                    }
                                    int restRows = viewHeight - bandTop;
                                    renderWarpedBytes(buffer, pixels, palette, restWidth, restRows, imageWidth,
                                            imageHeight, srcPos, x + bandWidth * bandCount, viewWidth, bandTop,
                                            viewHeight, prevTop << 8, prevBottom << 8, srcStep, topStep, bottomStep);
                                    drawBlock(g, buffer, 0, restWidth, x + bandWidth * bandCount, bandTop, restWidth,
                                            restRows, true);
                                }
                            }
                        }
                        result = null;
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Expands the indices to ARGB and blends them over the screen through applyBlend, capturing
     * the screen first.
     */
    private static int[] drawIndexedBlended(Graphics g, byte[] indices, int[] palette, int[] buffer, int x, int y,
            int imageWidth, int imageHeight, int transform, boolean additive, boolean multiply, boolean capture) {
        return applyBlend(g, expandPalette(indices, palette, buffer), buffer, x, y, imageWidth, imageHeight, transform,
                additive, multiply, true);
    }

    /**
     * Follows the same effect order and return rules as drawIndexedWithEffects, with ARGB pixels
     * in place of palette indices; the effect functions write their output into the buffer
     * SpriteSheet.copyPixels returns for these pixels.
     */
    static final int[] drawRGBWithEffects(Graphics g, int[] rgb, int x, int y, int imageWidth, int imageHeight,
            int transform, boolean processAlpha, boolean blend) {
        forceAlpha = processAlpha;
        drawWidth = imageWidth;
        drawHeight = imageHeight;
        int[] pixels;
        // For effects 7, 8, 10 and 12 the transform is applied before the effect; bit 4 turns a
        // 10x4 image into 4x10, and drawWidth and drawHeight follow.
        if ((renderFlags & 0x1580) != 0) {
            if ((transform & 4) != 0) {
                drawWidth = imageHeight;
                drawHeight = imageWidth;
                imageWidth = drawWidth;
                imageHeight = drawHeight;
            }
            pixels = SpriteSheet.rotatePixels(rgb, imageWidth, imageHeight, transform);
        } else {
            pixels = rgb;
        }
        int[] buffer = SpriteSheet.copyPixels(pixels, imageWidth, imageHeight);
        int[] result;
        if ((renderFlags & 0x800) != 0) {
            boolean blendAlpha = resolveFlag(blend, effectParamList[11][0]);
            int scaleW = getScaleW();
            int scaleH = getScaleH();
            int alpha = effectParamList[11][2];
            int extraTransform = transform & ~1;
            if (extraTransform != 0) {
                if ((extraTransform & 4) != 0) {
                    drawWidth = imageHeight;
                    drawHeight = imageWidth;
                    imageWidth = drawWidth;
                    imageHeight = drawHeight;
                }
                pixels = SpriteSheet.rotatePixels(pixels, imageWidth, imageHeight, extraTransform);
                buffer = SpriteSheet.copyPixels(pixels, imageWidth, imageHeight);
            }
            // Scaled sizes round any remainder up: 30 at 150 percent is exactly 45, while 31 at
            // 150 percent is 46.5 and becomes 47.
            int baseWidth = imageWidth * scaleW / 100;
            int scaledWidth = (scaleW * imageWidth % 100 != 0 ? 1 : 0) + baseWidth;
            int baseHeight = imageHeight * scaleH / 100;
            int scaledHeight = (scaleH * imageHeight % 100 != 0 ? 1 : 0) + baseHeight;
            if (scaledWidth > 0 && scaledHeight > 0) {
                int stepX = (imageWidth << 8) / scaledWidth;
                int stepY = (imageHeight << 8) / scaledHeight;
                int viewWidth = SpriteSheet.screenWidth;
                int viewHeight = SpriteSheet.screenHeight;
                clip: {
                    int visibleWidth;
                    int skipX;
                    if (x < 0) {
                        visibleWidth = scaledWidth + x;
                        if (visibleWidth <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        skipX = 0;
                        visibleWidth = scaledWidth;
                    }
                    int skipY;
                    if (y < 0) {
                        scaledHeight += y;
                        if (scaledHeight <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    if (x + visibleWidth > viewWidth) {
                        visibleWidth = viewWidth - x;
                        if (visibleWidth <= 0) {
                            break clip;
                        }
                        endX = skipX + visibleWidth;
                    } else {
                        endX = scaledWidth;
                    }
                    if (y + scaledHeight <= viewHeight || (scaledHeight = viewHeight - y) > 0) {
                        // A buffer smaller than one visible row draws nothing.
                        int rowsPerBlock = buffer.length / visibleWidth;
                        if (rowsPerBlock > 0) {
                            // A negative alpha, the default, copies pixels unchanged, band by band
                            // from the bottom.
                            if (alpha < 0) {
                                int blockSize = rowsPerBlock * visibleWidth;
                                int srcStart;
                                if ((transform & 1) != 0) {
                                    srcStart = (scaledWidth - endX) * stepX;
                                } else {
                                    srcStart = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int blockRows = scaledHeight - scaledHeight / rowsPerBlock * rowsPerBlock;
                                if (blockRows == 0) {
                                    blockRows = rowsPerBlock;
                                }
                                int outIndex = blockRows * visibleWidth;
                                int blockY = y + scaledHeight - blockRows;
                                int rowsLeft = blockRows;
                                int srcY = (skipY + scaledHeight) * stepY;
                                while (--scaledHeight >= 0) {
                                    srcY -= stepY;
                                    int srcX = ((srcY >> 8) * imageWidth << 8) + srcStart;
                                    int column = endX;
                                    while (true) {
                                        column--;
                                        if (column < skipX) {
                                            break;
                                        }
                                        outIndex--;
                                        buffer[outIndex] = pixels[srcX >> 8];
                                        srcX += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawBlock(g, buffer, 0, visibleWidth, x, blockY, visibleWidth, blockRows,
                                                processAlpha);
                                        blockRows = rowsPerBlock;
                                        blockY -= rowsPerBlock;
                                        outIndex = blockSize;
                                        rowsLeft = rowsPerBlock;
                                    }
                                }
                            } else {
                                int srcStart;
                                if ((transform & 1) != 0) {
                                    srcStart = (scaledWidth - skipX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    srcStart = skipX * stepX;
                                }
                                int rowsLeft;
                                // Replaces every pixel's alpha with the fixed level, dropping what
                                // the pixel had.
                                if (!blendAlpha && !processAlpha) {
                                    int alphaMask = (alpha & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    int outIndex = 0;
                                    int row = 0;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            buffer[outIndex] = pixels[(srcX >> 8) + rowOffset] & 0xffffff | alphaMask;
                                            column++;
                                            srcX += stepX;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                } else if (!blendAlpha && processAlpha) {
                                    int alphaMask = (alpha & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    int outIndex = 0;
                                    int row = 0;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            int color = pixels[(srcX >> 8) + rowOffset] & 0xffffff;
                                            if (color != 0xff00ff) {
                                                buffer[outIndex] = color | alphaMask;
                                                outIndex++;
                                            } else {
                                                buffer[outIndex] = 0;
                                                outIndex++;
                                            }
                                            column++;
                                            srcX += stepX;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                } else {
                                    // Multiplies each pixel's own alpha by alpha / 256.
                                    int outIndex = 0;
                                    int row = 0;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerBlock;
                                    while (row < scaledHeight) {
                                        int rowOffset = (srcY >> 8) * imageWidth;
                                        int column = 0;
                                        int srcX = srcStart;
                                        while (column < visibleWidth) {
                                            int srcIndex = (srcX >> 8) + rowOffset;
                                            int alphaBits = ((pixels[srcIndex] >>> 24) * alpha >> 8 & 0xff) << 24;
                                            buffer[outIndex] = pixels[srcIndex] & 0xffffff | alphaBits;
                                            column++;
                                            srcX += stepX;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock, true);
                                            y += rowsPerBlock;
                                            outIndex = 0;
                                            rowsLeft = rowsPerBlock;
                                        }
                                        row++;
                                        srcY += stepY;
                                    }
                                }
                                // The final partial band still holds rows; they are drawn here.
                                if (rowsLeft != rowsPerBlock) {
                                    drawBlock(g, buffer, 0, visibleWidth, x, y, visibleWidth, rowsPerBlock - rowsLeft,
                                            true);
                                }
                            }
                        }
                    }
                }
                result = null;
            } else {
                result = null;
            }
        } else if ((renderFlags & 0x400) != 0) {
            boolean blendAlpha = resolveFlag(blend, effectParamList[10][0]);
            result = applyAlpha(pixels, buffer, imageWidth * imageHeight, effectParamList[10][1], processAlpha, blendAlpha);
        } else if ((renderFlags & 0x80) != 0) {
            boolean blendAlpha = resolveFlag(blend, effectParamList[7][0]);
            result = applyGrayscale(pixels, buffer, imageWidth * imageHeight, effectParamList[7][2],
                    effectParamList[7][1], processAlpha, blendAlpha);
        } else if ((renderFlags & 0x100) != 0) {
            result = applyHighlight(g, pixels, buffer, x, y, imageWidth, imageHeight,
                    resolveFlag(blend, effectParamList[8][0]));
        } else if ((renderFlags & 0x20) != 0) {
            result = applyBlend(g, pixels, buffer, x, y, imageWidth, imageHeight, transform, (renderFlags & 0x20) != 0,
                    (renderFlags & 0x40) != 0, true);
        } else if ((renderFlags & 0x40) != 0) {
            result = applyBlend(g, pixels, buffer, x, y, imageWidth, imageHeight, transform, (renderFlags & 0x20) != 0,
                    (renderFlags & 0x40) != 0, true);
        } else if ((renderFlags & 0x1000) == 0 && (renderFlags & 0x2000) != 0 && effectParamList[13][0] != 1
                && effectParamList[13][0] == 2) {
            // Warp corners as in drawIndexedWithEffects; only the sampler differs, reading ARGB
            // through renderWarped.
            int endX = effectParamList[13][1];
            int endTop = effectParamList[13][2];
            int endBottom = effectParamList[13][4];
            int startBottom = effectParamList[13][6];
            int viewWidth = SpriteSheet.screenWidth;
            int viewHeight = SpriteSheet.screenHeight;
            if (endX > x && startBottom >= y && endBottom >= endTop) {
                if (endX > 0 && x < viewWidth) {
                    int span = endX - x;
                    int srcWidthFixed = imageWidth << 8;
                    int srcStep = srcWidthFixed / span;
                    int srcPos;
                    if ((transform & 1) != 0) {
                        srcPos = srcWidthFixed - unitScale;
                        srcStep = -srcStep;
                    } else {
                        srcPos = 0;
                    }
                    int topStep = (endTop - y << 8) / span;
                    int bottomStep = (endBottom - startBottom << 8) / span;
                    int xPerRow = 0;
                    if (endTop != y) {
                        xPerRow = (span << 8) / Math.abs(endTop - y);
                    }
                    int topFixed = y << 8;
                    int bottomFixed = startBottom << 8;
                    if (x < 0) {
                        int skip = 0 - x;
                        span -= skip;
                        srcPos += srcStep * skip;
                        if (srcPos < 0 || srcPos >= srcWidthFixed) {
                            return null;
                        }
                        bottomFixed = skip * bottomStep + bottomFixed;
                        y = roundFixed(topStep * skip + topFixed);
                        startBottom = roundFixed(bottomFixed);
                        x = 0;
                    }
                    int srcColumn = roundFixed(srcPos);
                    if (srcColumn >= 0 && srcColumn < imageWidth && span > 0) {
                        if (endX > viewWidth) {
                            int cut = endX - viewWidth;
                            endTop = roundFixed((endTop << 8) - topStep * cut);
                            endBottom = roundFixed((endBottom << 8) - cut * bottomStep);
                            span -= cut;
                        } else {
                            viewWidth = endX;
                        }
                        // When the start edge is below the view, xPerRow turns the rows to skip
                        // into columns: 10 rows at 2.5 columns a row (640 in 8.8) skip 25 columns.
                        if (y >= viewHeight) {
                            int cut = roundFixed((y - viewHeight + 1) * xPerRow);
                            span -= cut;
                            x += cut;
                            srcPos += srcStep * cut;
                            if (srcPos < 0 || srcPos >= srcWidthFixed) {
                                return null;
                            }
                            startBottom = roundFixed(bottomFixed + cut * bottomStep);
                            y = viewHeight - 1;
                        }
                        // Likewise, when the end edge is below the view the far columns are cut
                        // and viewWidth moves in to match.
                        if (endTop >= viewHeight) {
                            int cut = roundFixed((endTop - viewHeight + 1) * xPerRow);
                            span -= cut;
                            viewWidth = x + span;
                            endBottom = roundFixed((endBottom << 8) - cut * bottomStep);
                            endTop = viewHeight - 1;
                        }
                        if (span > 0) {
                            int minTop = Math.min(y, endTop);
                            int clampedTop = minTop < 0 ? 0 : minTop;
                            int maxBottom = Math.max(endBottom, startBottom);
                            int bandHeight = (maxBottom > viewHeight ? viewHeight : maxBottom) - clampedTop;
                            if (bandHeight > 0) {
                                // Bands are as wide as the buffer allows at the quad's on-screen
                                // height: a buffer of 6000 values with 60 rows gives bands 100
                                // columns wide.
                                int bandWidth = buffer.length / bandHeight;
                                int bandCount = (viewWidth - x) / bandWidth;
                                int band = 0;
                                int prevBottom = startBottom;
                                int prevTop = y;
                                while (band < bandCount) {
                                    int nextTop = y + (endTop - y) * bandWidth * (band + 1) / span;
                                    int nextBottom = startBottom + (endBottom - startBottom) * bandWidth * (band + 1) / span;
                                    int bandTop = Math.min(prevTop, nextTop);
                                    int bandBottom = Math.max(nextBottom, prevBottom);
                                    if (bandTop < 0) {
                                        bandTop = 0;
                                    }
                                    if (bandBottom > viewHeight) {
                                        bandBottom = viewHeight;
                                    }
                                    int bandRows = bandBottom - bandTop;
                                    srcPos = renderWarped(buffer, pixels, bandWidth, bandRows, imageWidth, imageHeight,
                                            srcPos, x + bandWidth * band, x + (band + 1) * bandWidth, bandTop,
                                            bandBottom, prevTop << 8, prevBottom << 8, srcStep, topStep, bottomStep);
                                    drawBlock(g, buffer, 0, bandWidth, x + bandWidth * band, bandTop, bandWidth,
                                            bandRows, true);
                                    band++;
                                    prevBottom = nextBottom;
                                    prevTop = nextTop;
                                }
                                int restWidth = span - bandWidth * bandCount;
                                if (restWidth > 0) {
                                    int bandTop = Math.min(prevTop, endTop);
                                    int bandBottom = Math.max(endBottom, prevBottom);
                                    if (bandTop < 0) {
                                        bandTop = 0;
                                    }
                                    if (bandBottom <= viewHeight) {
                                        viewHeight = bandBottom;
                                    }
                                    int restRows = viewHeight - bandTop;
                                    renderWarped(buffer, pixels, restWidth, restRows, imageWidth, imageHeight, srcPos,
                                            x + bandWidth * bandCount, viewWidth, bandTop, viewHeight, prevTop << 8,
                                            prevBottom << 8, srcStep, topStep, bottomStep);
                                    drawBlock(g, buffer, 0, restWidth, x + bandWidth * bandCount, bandTop, restWidth,
                                            restRows, true);
                                }
                            }
                        }
                        result = null;
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    // Blends the source over the screen contents under it (additive and/or brightening).
    static final int[] applyBlend(Graphics g, int[] src, int[] buffer, int x, int y, int imageWidth, int imageHeight,
            int transform, boolean additive, boolean multiply, boolean capture) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int rows;
        int columns;
        // Bit 4 swaps the axes, so on screen the image covers columns by rows with rows =
        // imageWidth.
        if ((transform & 4) != 0) {
            rows = imageWidth;
            columns = imageHeight;
        } else {
            rows = imageHeight;
            columns = imageWidth;
        }
        // Visible extent against the clip's right and bottom edges, before the left and top cuts
        // below.
        int visibleRows = y + rows > clipHeight + clipY ? clipHeight + clipY - y : rows;
        int visibleColumns = x + columns > clipWidth + clipX ? clipWidth + clipX - x : columns;
        int skipColumns;
        if (x < clipX) {
            skipColumns = clipX - x;
            x = 0;
            visibleColumns = columns - skipColumns;
        } else {
            skipColumns = 0;
        }
        int skipRows;
        if (y < clipY) {
            skipRows = clipY - y;
            visibleRows = rows - skipRows;
            y = 0;
        } else {
            skipRows = 0;
        }
        int[] result;
        if (columns > 0 && visibleColumns > 0) {
            if (rows > 0 && visibleRows > 0) {
                // The screen under the image is read into buffer packed at visibleColumns per row.
                if (capture) {
                    captureScreen(buffer, 0, visibleColumns, x, y, visibleColumns, visibleRows);
                }
                // When clipped, each packed row moves to its place in a full columns-wide layout.
                // Rows go from last to first because every destination lies at or after its
                // source, so no row is overwritten before it moves. With 30 of 40 columns visible
                // and 10 skipped, row 1 moves from index 30 to 50.
                if (visibleColumns != columns || visibleRows != rows) {
                    for (int row = visibleRows - 1; row >= 0; row--) {
                        System.arraycopy(buffer, row * visibleColumns, buffer, (row + skipRows) * columns + skipColumns,
                                visibleColumns);
                    }
                }
                // Rotated case: src lines hold rows pixels, so stepping by rows moves one source
                // line; bit 1 reverses the screen rows and bit 2 the column walk.
                if ((transform & 4) != 0) {
                    int rowStep;
                    int rowStart;
                    int rowEnd;
                    if ((transform & 1) != 0) {
                        rowStep = -1;
                        rowStart = rows - 1;
                        rowEnd = -1;
                    } else {
                        rowStep = 1;
                        rowStart = 0;
                        rowEnd = rows;
                    }
                    int lastColumn = columns - 1;
                    int columnStep = -rows;
                    int columnStart = (columns - 1) * rows;
                    if ((transform & 2) != 0) {
                        columnStep = rows;
                        columnStart = 0;
                    }
                    if (additive) {
                        blendAdditive(src, rowStart, columnStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastColumn,
                                columnStep);
                    }
                    if (multiply) {
                        blendMultiply(src, rowStart, columnStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastColumn,
                                columnStep);
                    }
                } else {
                    // Unrotated case: bit 2 flips the rows and bit 1 the columns; base steps one
                    // whole imageWidth line per screen row.
                    int rowEnd;
                    int rowStep;
                    int rowStart;
                    if ((transform & 2) != 0) {
                        rowEnd = -1;
                        rowStep = -1;
                        rowStart = rows - 1;
                    } else {
                        rowEnd = rows;
                        rowStep = 1;
                        rowStart = 0;
                    }
                    int lastColumn = columns - 1;
                    int columnStep;
                    int columnStart;
                    if ((transform & 1) != 0) {
                        columnStep = -1;
                        columnStart = columns - 1;
                    } else {
                        columnStep = 1;
                        columnStart = 0;
                    }
                    int baseStep = rowStep * imageWidth;
                    int base = rowStart * imageWidth;
                    if (additive) {
                        blendAdditive(src, base, columnStart, baseStep, buffer, rowStart, rowStep, rowEnd, lastColumn,
                                columnStep);
                    }
                    if (multiply) {
                        blendMultiply(src, base, columnStart, baseStep, buffer, rowStart, rowStep, rowEnd, lastColumn,
                                columnStep);
                    }
                }
                // The result is the blended screen area, opaque, for the caller to draw at columns
                // by rows.
                drawWidth = columns;
                drawHeight = rows;
                forceAlpha = false;
                result = buffer;
            } else {
                // Nothing visible: the source comes back untouched.
                result = src;
            }
        } else {
            result = src;
        }
        return result;
    }

    // Draws a soft vertical light band (effect 8) over the image's opaque pixels.
    private static final int[] applyHighlight(Graphics g, int[] src, int[] dest, int x, int y, int imageWidth,
            int imageHeight, boolean blendAlpha) {
        // Effect 8 row: [1] band left, [2] band width, [3] RGB colour, [4] nonzero when [1] is a
        // screen x for the band's centre, [5] the alpha bit depth, so maxAlpha = 2^[5] - 1, 255 by
        // default.
        int bandX = effectParamList[8][1];
        int bandWidth = effectParamList[8][2];
        int color = effectParamList[8][3] & 0xffffff;
        int shift = effectParamList[8][5];
        int maxAlpha = (1 << shift) - 1;
        if (effectParamList[8][4] != 0) {
            bandX = bandX - x - (bandWidth >> 1);
        }
        // The image itself is drawn first; the overlay returned goes on top of it.
        drawBlock(g, src, 0, imageWidth, x, y, imageWidth, imageHeight, true);
        if (!blendAlpha) {
            int index = 0;
            for (int row = 0; row < imageHeight; row++) {
                for (int column = 0; column < imageWidth; column++) {
                    int alpha = 0;
                    // Alpha falls off linearly from the band centre, only over pixels with some
                    // alpha. With width 40, left 0 and depth 8, column 20 gets 255, column 30 gets
                    // 255 - 2559 / 20 = 128 and column 39 gets 12. bandWidth must be at least 2,
                    // because its half divides.
                    if (column > bandX && column < bandX + bandWidth && (src[index] & ~0xffffff) != 0) {
                        alpha = maxAlpha - (((column - ((bandWidth >> 1) + bandX) < 0
                                ? -(column - ((bandWidth >> 1) + bandX))
                                : column - ((bandWidth >> 1) + bandX)) << shift) - 1) / (bandWidth >> 1);
                    }
                    dest[index] = (alpha & 0xff) << 24 | color;
                    index++;
                }
            }
        } else {
            int index = 0;
            for (int row = 0; row < imageHeight; row++) {
                for (int column = 0; column < imageWidth; column++) {
                    int alpha = 0;
                    if (column > bandX && column < bandX + bandWidth && (src[index] & ~0xffffff) != 0) {
                        alpha = maxAlpha - ((column - ((bandWidth >> 1) + bandX) < 0
                                ? -(column - ((bandWidth >> 1) + bandX))
                                : column - ((bandWidth >> 1) + bandX)) << shift) / (bandWidth >> 1);
                    }
                    // In blend mode the falloff is scaled by the pixel's own alpha, so
                    // half-transparent pixels get half the light.
                    dest[index] = (alpha * (src[index] >>> 24) >> 8 & 0xff) << 24 | color;
                    index++;
                }
            }
        }
        forceAlpha = true;
        return dest;
    }

    /**
     * Looks each index up through & 0xff, so bytes 128..255 reach palette entries 128..255; all
     * indices.length values are written into the buffer copyPixels returns.
     */
    private static final int[] expandPalette(byte[] indices, int[] palette, int[] buffer) {
        int[] result = SpriteSheet.copyPixels(buffer);
        int index = indices.length;
        while (--index >= 0) {
            result[index] = palette[indices[index] & 0xff];
        }
        return result;
    }

    /**
     * Greys by copying the red channel into green and blue. With a negative alpha, saturation 0 or
     * less gives pure grey, 255 or more returns src unchanged, and values between pull green and
     * blue from red toward their own value: green 153, red 51 and saturation 128 give 51 + (102 *
     * 128 >> 8) = 102. With alpha 0 or more saturation is not applied and alpha is set, keyed or
     * scaled as in applyAlpha.
     */
    private static final int[] applyGrayscale(int[] src, int[] dest, int count, int saturation, int alpha,
            boolean processAlpha, boolean blendAlpha) {
        if (alpha < 0) {
            if (saturation <= 0) {
                while (count != 0) {
                    count--;
                    int pixel = src[count];
                    int red = pixel >> 16 & 0xff;
                    dest[count] = pixel & ~0xffff | red << 8 | red;
                }
            } else {
                if (saturation >= 255) {
                    return src;
                }
                while (count != 0) {
                    count--;
                    int pixel = src[count];
                    int red = pixel >> 16 & 0xff;
                    dest[count] = pixel & ~0xffff;
                    dest[count] = ((((pixel >> 8 & 0xff) - red) * saturation >> 8) + red & 0xff) << 8 | dest[count];
                    dest[count] = (((pixel & 0xff) - red) * saturation >> 8) + red & 0xff | dest[count];
                }
            }
        } else {
            // Only the alpha paths mark the result as needing alpha.
            forceAlpha = true;
            if (blendAlpha) {
                while (count != 0) {
                    count--;
                    int red = src[count] >> 16 & 0xff;
                    dest[count] = red | (((src[count] >>> 24) * alpha >> 8 & 0xff) << 24 | red << 16 | red << 8);
                }
            } else if (processAlpha) {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int pixel = src[count];
                    if ((pixel & 0xffffff) != 0xff00ff) {
                        int red = pixel >> 16 & 0xff;
                        dest[count] = red | (red << 16 | alphaBits | red << 8);
                        continue;
                    }
                    dest[count] = 0;
                }
            } else {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int red = src[count] >> 16 & 0xff;
                    dest[count] = red | (red << 16 | alphaBits | red << 8);
                }
            }
        }
        return dest;
    }

    /**
     * Clamps alpha to 0..255 and applies it one of three ways: scaled into each pixel's own alpha
     * (blend), fixed with 0xff00ff keyed out (processAlpha), or fixed. Blend at level 128 turns
     * alpha 200 into 100.
     */
    private static final int[] applyAlpha(int[] src, int[] dest, int count, int alpha, boolean processAlpha,
            boolean blendAlpha) {
        int clamped = 255;
        if (alpha < 0) {
            clamped = 0;
        } else if (alpha <= 255) {
            clamped = alpha;
        }
        int level = clamped & 0xff;
        if (blendAlpha) {
            while (count > 0) {
                count--;
                dest[count] = ((src[count] >>> 24) * level >> 8 & 0xff) << 24 | src[count] & 0xffffff;
            }
        } else if (processAlpha) {
            int alphaBits = level << 24;
            while (count > 0) {
                count--;
                if ((src[count] & 0xffffff) != 0xff00ff) {
                    dest[count] = src[count] & 0xffffff | alphaBits;
                    continue;
                }
                dest[count] = 0;
            }
        } else {
            int alphaBits = level << 24;
            while (count > 0) {
                count--;
                dest[count] = src[count] & 0xffffff | alphaBits;
            }
        }
        // Every path leaves alpha in the result, so the caller has to draw it with alpha
        // processing.
        forceAlpha = true;
        return dest;
    }

    /**
     * Returns the next byte or -1 at end of stream; only real bytes raise readCount.
     */
    private static int readByteCounted(InputStream stream) throws IOException {
        int read = stream.read();
        if (read >= 0) {
            readCount++;
        }
        return read;
    }

    static final Image createRGBImage(int[] rgb, int imageWidth, int imageHeight, boolean processAlpha) {
        return Image.createRGBImage(rgb, imageWidth, imageHeight, processAlpha);
    }

    // Brightens the buffered screen region by the given color, block by block.
    static final void applyColorBoost(Graphics g, int color) {
        // Runs only while effect 4 is on. Each channel grows by add * value / 64, capped at 255,
        // so an add of 64 doubles it: red 100 with add 32 becomes 150.
        if ((renderFlags & 0x10) != 0) {
            int[] buffer = SpriteSheet.copyPixels((int[]) null);
            int left = bufferX;
            int top = bufferY;
            int regionWidth = bufferWidth;
            int regionHeight = bufferHeight;
            // The region is processed in strips that fit the buffer: rowsPerBlock - 1 rows while
            // more than rowsPerBlock remain, then the remainder, at most rowsPerBlock.
            int rowsPerBlock = buffer.length / regionWidth;
            int offsetY = 0;
            boolean done = false;
            while (!done) {
                int remaining = regionHeight - offsetY;
                int rows = remaining;
                if (remaining > rowsPerBlock) {
                    rows = rowsPerBlock - 1;
                } else {
                    done = true;
                }
                // Pixels come from screenBuffer, so the boost works on what has been drawn there,
                // and each strip is drawn back opaque onto g.
                captureScreen(buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows);
                int index = regionWidth * rows;
                int addRed = color >> 16 & 0xff;
                int addGreen = color >> 8 & 0xff;
                int addBlue = color & 0xff;
                while (--index >= 0) {
                    int pixel = buffer[index];
                    int red = pixel >> 16 & 0xff;
                    int green = pixel >> 8 & 0xff;
                    int blue = pixel & 0xff;
                    int newRed = red + (addRed * red >> 6);
                    if (newRed > 255) {
                        newRed = 255;
                    }
                    int redBits = newRed << 16;
                    int newGreen = green + (addGreen * green >> 6);
                    if (newGreen > 255) {
                        newGreen = 255;
                    }
                    int greenBits = newGreen << 8;
                    int newBlue = blue + (addBlue * blue >> 6);
                    if (newBlue > 255) {
                        newBlue = 255;
                    }
                    buffer[index] = newBlue | (redBits | 0xff000000 | greenBits);
                }
                drawBlock(g, buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows, false);
                offsetY += rows;
            }
        }
    }

    /**
     * The alpha is the colour's top byte, held the same at both ends of all four edges; the edges
     * are drawn top, left, right bottom to top, then bottom right to left.
     */
    static void drawAARect(Graphics g, int x, int y, int rectWidth, int rectHeight, int argb) {
        int alpha = argb >>> 24;
        int rgb = argb & 0xffffff;
        drawAALine(g, x + 1, y, x + rectWidth, y, rgb, alpha, alpha);
        drawAALine(g, x, y, x, y + rectHeight, rgb, alpha, alpha);
        drawAALine(g, x + rectWidth, y + rectHeight, x + rectWidth, y, rgb, alpha, alpha);
        drawAALine(g, x + rectWidth + 1, y + rectHeight, x, y + rectHeight, rgb, alpha, alpha);
    }

    // Anti-aliased line with an alpha ramp; two pixels are blended per step along the major axis.
    private static void drawAALine(Graphics g, int x1, int y1, int x2, int y2, int color, int alpha1, int alpha2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // A mostly horizontal line steps one column at a time and splits each column's coverage
        // between two rows; otherwise it steps rows and splits between two columns.
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
            int endAlpha;
            int startX;
            int endY;
            // after this, x1 is the far x, y2 the start y and alpha2 the start alpha
            if (x2 < x1) {
                endAlpha = alpha1;
                startX = x2;
                endY = y1;
            } else {
                startX = x1;
                endAlpha = alpha2;
                x1 = x2;
                endY = y2;
                alpha2 = alpha1;
                y2 = y1;
            }
            int spanX = x1 - startX;
            int spanY = endY - y2;
            int slope;
            if (spanX != 0) {
                // Row change per column in 16.16; the first drawn column already sits one step
                // along, as yStart adds a slope.
                slope = (spanY << 16) / spanX;
            } else {
                slope = 0;
            }
            int yStart = (y2 << 16) + slope;
            int alphaStep;
            if (spanX != 0) {
                alphaStep = (endAlpha - alpha2 << 16) / spanX;
            } else {
                alphaStep = 0;
            }
            int[] buffer = SpriteSheet.copyPixels((int[]) null);
            int alphaStart = alpha2 << 16;
            int drawX;
            // Columns left of the clip are skipped by advancing y and alpha by the same number of
            // steps; the far end is cut at the clip's right edge, and the loop stops before the
            // far x.
            if (startX > g.getClipX()) {
                drawX = startX;
            } else {
                drawX = g.getClipX();
            }
            if (x1 >= g.getClipX() + g.getClipWidth()) {
                x1 = g.getClipX() + g.getClipWidth();
            }
            int skip = drawX - startX;
            int yPos = yStart + slope * skip;
            int alphaPos = alphaStart + skip * alphaStep;
            int clipBottom = g.getClipY() + g.getClipHeight();
            int clipTop = g.getClipY();
            boolean started = false;
            for (; drawX < x1; drawX++) {
                int row = yPos >> 16;
                if (row >= clipTop && row < clipBottom) {
                    started = true;
                    int fraction = 0xffff & yPos;
                    // Coverage split by the fractional row: at a quarter (0x4000) and alpha 255
                    // the upper pixel's weight is 0xBFFF >> 8 = 191, giving alpha 191 * 255 / 256
                    // = 190, and the lower 64 * 255 / 256 = 63. Masking the top byte of the
                    // product drops the 16 fraction bits of alphaPos.
                    buffer[0] = (65535 - fraction >> 8) * alphaPos & ~0xffffff | color;
                    buffer[1] = (fraction >> 8) * alphaPos & ~0xffffff | color;
                    // A one-wide, two-high block covers the pair of rows.
                    drawPixels(g, buffer, 0, 1, drawX, row, 1, 2, true);
                    yPos += slope;
                    alphaPos += alphaStep;
                } else {
                    yPos += slope;
                    alphaPos += alphaStep;
                    // Once the line has entered the clip and leaves it again it cannot come back,
                    // so the loop stops.
                    if (started) {
                        return;
                    }
                }
            }
        } else {
            int endAlpha;
            int startX;
            int endY;
            // after this, x1 is the far x, y2 the start y and alpha2 the start alpha
            if (y2 < y1) {
                endAlpha = alpha1;
                startX = x2;
                endY = y1;
            } else {
                startX = x1;
                endAlpha = alpha2;
                x1 = x2;
                endY = y2;
                alpha2 = alpha1;
                y2 = y1;
            }
            int spanX = x1 - startX;
            int spanY = endY - y2;
            int slope;
            if (spanY != 0) {
                slope = (spanX << 16) / spanY;
            } else {
                slope = 0;
            }
            int xStart = (startX << 16) + slope;
            int alphaStep;
            if (spanY != 0) {
                alphaStep = (endAlpha - alpha2 << 16) / spanY;
            } else {
                alphaStep = 0;
            }
            int alphaStart = alpha2 << 16;
            // This branch uses SpriteSheet.pixelBuffer directly; the pixel pair goes into its
            // first two slots.
            int[] buffer = SpriteSheet.pixelBuffer;
            int drawY;
            if (y2 > g.getClipY()) {
                drawY = y2;
            } else {
                drawY = g.getClipY();
            }
            if (endY >= g.getClipY() + g.getClipHeight()) {
                endY = g.getClipY() + g.getClipHeight();
            }
            int skip = drawY - y2;
            int xPos = xStart + slope * skip;
            int alphaPos = alphaStart + skip * alphaStep;
            int clipRight = g.getClipX() + g.getClipWidth();
            int clipLeft = g.getClipX();
            boolean started = false;
            for (; drawY < endY; drawY++) {
                int column = xPos >> 16;
                if (column >= clipLeft && column < clipRight) {
                    started = true;
                    int fraction = 0xffff & xPos;
                    buffer[0] = (65535 - fraction >> 8) * alphaPos & ~0xffffff | color;
                    buffer[1] = (fraction >> 8) * alphaPos & ~0xffffff | color;
                    // A two-wide, one-high block covers the pair of columns.
                    drawPixels(g, buffer, 0, 2, column, drawY, 2, 1, true);
                    xPos += slope;
                    alphaPos += alphaStep;
                } else {
                    xPos += slope;
                    alphaPos += alphaStep;
                    if (started) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rows are read from index 0 of rgb.
     */
    private static final void drawBlock(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int blockWidth,
            int blockHeight, boolean processAlpha) {
        drawPixels(g, rgb, 0, scanLength, x, y, blockWidth, blockHeight, processAlpha);
    }

    /**
     * Pack entry 0 becomes sinTable; entry 1 is decoded and set aside, and the pack is closed
     * afterwards, so the next read reopens it. sinFixed, cosFixed and computeAngle need this to
     * have run.
     */
    static void loadPack(String name, int first, int second) {
        ensureSource(name);
        sinTable = (int[]) loadEntryObject(0);
        loadEntryObject(1);
        releasePack();
    }

    /**
     * Bit 2 of the anchor is replaced by 0x40 before drawing; anything thrown is swallowed.
     */
    static final void drawString(String text, int x, int y, int anchor) {
        int adjusted = (anchor & 2) != 0 ? anchor & ~2 | 0x40 : anchor;
        try {
            graphics.drawString(text, x, y, adjusted);
        } catch (Exception e) {}
    }

    /**
     * Reads screenBuffer at x, y into rgb from index 0. Without double buffering rgb is left as it
     * was.
     */
    private static final void captureScreen(int[] rgb, int offset, int scanLength, int x, int y, int areaWidth,
            int areaHeight) {
        if (doubleBuffered) {
            getRGB(screenBuffer, rgb, 0, scanLength, x, y, areaWidth, areaHeight);
        }
    }

    /**
     * Brightens dest by src: each channel becomes dest + src * dest / 64, capped at 255, with
     * alpha forced opaque. A src channel of 0 leaves dest unchanged and 64 doubles it: dest 100
     * under src 64 becomes 200. The walk over src and dest matches blendAdditive.
     */
    private static final void blendMultiply(int[] src, int base, int offset, int baseStep, int[] dest, int row,
            int rowStep, int rowEnd, int count, int columnStep) {
        int destIndex = 0;
        while (row != rowEnd) {
            int srcIndex = base + offset;
            for (int column = count; column >= 0; column--) {
                int srcPixel = src[srcIndex];
                int destPixel = dest[destIndex];
                int srcGreen = srcPixel >> 8 & 0xff;
                int srcBlue = srcPixel & 0xff;
                int destRed = destPixel >> 16 & 0xff;
                int destGreen = destPixel >> 8 & 0xff;
                int destBlue = destPixel & 0xff;
                int red = ((srcPixel >> 16 & 0xff) * destRed >> 6) + destRed;
                if (red > 255) {
                    red = 255;
                }
                int green = (srcGreen * destGreen >> 6) + destGreen;
                if (green > 255) {
                    green = 255;
                }
                int blue = (srcBlue * destBlue >> 6) + destBlue;
                if (blue > 255) {
                    blue = 255;
                }
                dest[destIndex] = blue | (0xff000000 | red << 16 | green << 8);
                srcIndex += columnStep;
                destIndex++;
            }
            row += rowStep;
            base += baseStep;
        }
    }

    static byte readByte(byte[] buffer, int offset) {
        return buffer[offset];
    }

    // Clips a line to a rectangle; the end points go to intersectResult.
    static int clipLine(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        // Clips the whole line through the two points, not just the segment between them, against
        // left..left + rectWidth by top..top + rectHeight. Returns 0 when it misses, 2 when both
        // crossings coincide, 4 otherwise; y2 ends up as the first crossing's y and bottom as the
        // second's.
        int right = rectWidth + left;
        int bottom = rectHeight + top;
        int startX;
        // Vertical line: it spans the rectangle's full height at x2.
        if (x1 - x2 == 0) {
            if (x2 < left || x2 > right) {
                return 0;
            }
            startX = x2;
            y2 = top;
        } else {
            // Slope in 8.8 from plain deltas; a line shallower than about 1/512 rounds to 0 and is
            // treated as horizontal.
            int slope = fixedDiv(y1 - y2, x1 - x2);
            if (slope == 0) {
                if (y2 < top || y2 > bottom) {
                    return 0;
                }
                bottom = y2;
                x2 = right;
                startX = left;
            } else {
                // intercept is the y where the line meets x = 0, in pixels, since fixedMul removes
                // the slope's 8.8 scaling.
                int intercept = -fixedMul(slope, x2) + y2;
                y2 = fixedMul(slope, left) + intercept;
                // Worked case: (0,0)-(10,10) against 0,0,5,5 gives slope 256 and intercept 0; y at
                // the left edge is 0, inside, and y at the right edge is 5, inside, so the result
                // is 4 with (0,0)-(5,5).
                if (y2 >= top && y2 <= bottom) {
                    startX = left;
                } else {
                    if (y2 < top) {
                        y2 = top;
                    } else {
                        y2 = bottom;
                    }
                    // Entering through the top or bottom edge instead: x = (intercept - y) /
                    // -slope, where fixedDiv's extra 8 bits cancel the slope's.
                    startX = fixedDiv(intercept - y2, -slope);
                    if (startX < left || startX > right) {
                        return 0;
                    }
                }
                int rightY = fixedMul(slope, right) + intercept;
                if (rightY >= top && rightY <= bottom) {
                    bottom = rightY;
                    x2 = right;
                } else {
                    // rightY below the rectangle means the line leaves through the bottom edge,
                    // otherwise through the top.
                    if (rightY >= top) {
                        top = bottom;
                    }
                    x2 = fixedDiv(intercept - top, -slope);
                    if (x2 < left || x2 > right) {
                        return 0;
                    }
                    bottom = top;
                }
            }
        }
        intersectResult[0][0] = startX;
        intersectResult[0][1] = y2;
        intersectResult[1][0] = x2;
        intersectResult[1][1] = bottom;
        return startX == x2 && y2 == bottom ? 2 : 4;
    }

    /**
     * Little-endian and unsigned: 0x34 then 0x12 gives 0x1234; at end of stream both reads are -1
     * and the result is 0xFFFF.
     */
    private static int readShortCounted(InputStream stream) throws IOException {
        return readByteCounted(stream) & 0xff | (readByteCounted(stream) & 0xff) << 8;
    }

    /**
     * Fills buffer from index 0 until length bytes have come in or a read throws. It reports
     * length and advances contentPos by length whatever was read.
     */
    static int readBytes(byte[] buffer, int offset, int length) {
        int position = 0;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = readStream.read(buffer, position, remaining);
                remaining -= read;
                position += read;
                continue;
            } catch (Exception e) {}
            break;
        }
        contentPos += length;
        return length;
    }

    // Quadratic Bezier point at t (in unitScale steps); the result goes to bezierX/bezierY.
    static void bezier(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        // The three weights (256 - t)², 2(256 - t)t and t² sum to 65536, which lerpSum divides
        // back out. At t = 128 the point is (p0 + 2·p1 + p2) / 4: control x values 0, 100, 0 give
        // 50. Coordinates must stay within ±32767 or a weighted sum overflows.
        int tSquared = t * t;
        int inverse = unitScale - t;
        int inverseSquared = inverse * inverse;
        int cross = inverse * t;
        bezierX = lerpSum(x0, x1, x2, cross, inverseSquared, tSquared);
        bezierY = lerpSum(y0, y1, y2, cross, inverseSquared, tSquared);
    }

    static final void clipRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.clipRect(x, y, rectWidth, rectHeight);
    }

    /**
     * Unknown codes, and any code before the maps exist, land in slot 0.
     */
    private static byte slotForKey(int keyCode) {
        Integer key = new Integer(keyCode);
        byte slot;
        if (keyCodeMap == null) {
            slot = 0;
        } else {
            Integer mapped = (Integer) keyCodeMap.get(key);
            if (mapped != null) {
                slot = mapped.byteValue();
            } else {
                Integer alias = (Integer) keyAliasMap.get(key);
                slot = alias != null ? alias.byteValue() : (byte) 0;
            }
        }
        return slot;
    }

    /**
     * Whole units to 8.8: 3 becomes 768.
     */
    static final int toFixed(int value) {
        return value << 8;
    }

    /**
     * 8.8 to whole units, rounding halves up: 384 (1.5) gives 2, 383 gives 1, and -128 gives 0
     * while -129 gives -1.
     */
    static final int roundFixed(int value) {
        return value + 128 >> 8;
    }

    /**
     * Degrees to angle units, truncating: 90 gives 64, 45 gives 32, 100 gives 71 and 1 gives 0.
     */
    static final int angleUnits(int degrees) {
        return angleScale * degrees / 360;
    }

    /**
     * Angle units back to degrees: 64 gives 90, 32 gives 45, 1 gives 1.
     */
    static final int cycleAngle(int value) {
        return value * 360 >> 8;
    }

    /**
     * cos a = sin(quarterAngle - a); cosFixed(0) reads sinTable[64].
     */
    static final int cosFixed(int angle) {
        return sinFixed(quarterAngle - angle);
    }

    static int sinFixed(int angle) {
        // The mask wraps a negative angle too, which works only because fullAngle is a power of
        // two: sin(-64) = sin(192) = -256. Each quadrant is folded onto the table, so sinTable
        // needs quarterAngle + 1 = 65 entries.
        int wrapped = angle & fullAngle - 1;
        int value;
        // Worked cases: 100 reads sinTable[128 - 100] = sinTable[28]; 150 reads -sinTable[22]; 200
        // reads -sinTable[256 - 200] = -sinTable[56].
        if (wrapped <= quarterAngle) {
            value = sinTable[wrapped];
        } else if (wrapped < halfAngle) {
            value = sinTable[halfAngle - wrapped];
        } else if (wrapped <= threeQuarterAngle) {
            value = -sinTable[wrapped - halfAngle];
        } else {
            value = -sinTable[fullAngle - wrapped];
        }
        return value;
    }

    private static int tanFixed(int angle) {
        int cos = cosFixed(angle);
        // Returns sin / cos in 8.8, or Integer.MAX_VALUE when cos is zero. binarySearchAngle
        // compares ratios against this value.
        return cos == 0 ? Integer.MAX_VALUE : (sinFixed(angle) << 8) / cos;
    }

    static final int absOf(int value) {
        return Math.abs(value);
    }

    // Positions the pack stream at an entry and returns the entry's size.
    private static int seekEntry(int index) {
        // Failures inside are swallowed and the size is still returned.
        int offset = dataOffsets[index];
        // One byte less than the gap to the next offset, because the first byte is the entry
        // header read below; index + 1 must be a valid table slot.
        int size = dataOffsets[index + 1] - offset - 1;
        int part = 0;
        try {
            // Global offset to part and local offset, assuming every part holds partSize bytes:
            // offset 2500 with parts of 1000 lands in part 2 at 500.
            while (offset >= partSize) {
                offset -= partSize;
                part++;
            }
            InputStream stream = openStream(packName, part, null, 0);
            stream.available();
            // skip only moves forward, so a target behind the current position reopens the part to
            // start over.
            if (contentPos > offset) {
                closeStream();
                stream = openStream(packName, part, null, 0);
            }
            stream.skip(offset - contentPos);
            entryHeader = (byte) stream.read();
            entryFlag = false;
            // The stream now sits on the entry's data, one byte past its offset.
            contentPos = offset + 1;
        } catch (Throwable e) {}
        return size;
    }

    /**
     * Seeks the entry and points readStream at it for readStreamByte, readStreamInt and readBytes.
     * Returns the entry size, or fewer when the current part reports fewer bytes available, so an
     * entry split across parts reports only its first part's share.
     */
    static int openEntry(int index) {
        int size = seekEntry(index);
        int available = 0;
        readStream = dataStream;
        try {
            available = dataStream.available();
        } catch (Throwable e) {}
        return size > available ? available : size;
    }

    static final byte[] loadEntryBytes(int index) {
        return loadEntry(packName, index, false);
    }

    /**
     * Reads an entry and decodes it with readArray; the caller casts the result to the array type
     * it expects.
     */
    static final Object loadEntryObject(int index) {
        return readArray(new ByteArrayInputStream(loadEntryBytes(index)));
    }

    /**
     * An index past the table, a negative one, or a decoding failure gives the empty string;
     * loadStrings must have filled the table.
     */
    static String getString(int index) {
        String text;
        if (index >= stringTable.length) {
            text = "";
        } else {
            text = "";
            try {
                text = new String(stringTable[index], "UTF-8");
            } catch (Exception e) {}
        }
        return text;
    }

    static final void setColorValue(int argb) {
        graphics.setColor(argb);
    }

    static final int getDisplayColor(int argb) {
        return graphics.getDisplayColor(argb);
    }

    /**
     * Maps indices 0 to 14 to two-letter codes, for example 5 to "BR" and 6 to "PT"; any other
     * index gives null.
     */
    static String getLanguageCode(int language) {
        String code;
        switch (language) {
            case 0:
                code = "EN";
                break;
            case 1:
                code = "DE";
                break;
            case 2:
                code = "FR";
                break;
            case 3:
                code = "IT";
                break;
            case 4:
                code = "ES";
                break;
            case 5:
                code = "BR";
                break;
            case 6:
                code = "PT";
                break;
            case 7:
                code = "JP";
                break;
            case 8:
                code = "CN";
                break;
            case 9:
                code = "KR";
                break;
            case 10:
                code = "RU";
                break;
            case 11:
                code = "TR";
                break;
            case 12:
                code = "PL";
                break;
            case 13:
                code = "CZ";
                break;
            case 14:
                code = "NL";
                break;
            default:
                code = null;
                break;
        }
        return code;
    }

    /**
     * Rebuilds the 50x50 pattern only when the colour changes or none exists yet. The image is
     * made with alpha processing on, so a colour's alpha byte carries into every tiled fill.
     */
    public static void setFillColor(int color) {
        if (color != fillColor || fillPattern == null) {
            fillColor = color;
            if ((fillPixels = SpriteSheet.pixelBuffer) == null) {
                fillPixels = new int[2500];
            }
            int index = 2500;
            while (index > 0) {
                index--;
                fillPixels[index] = color;
            }
            fillPattern = createRGBImage(fillPixels, 50, 50, true);
        }
    }

    /**
     * Keeps alpha and red and copies red into green and blue: 0x80336699 becomes 0x80333333.
     */
    static final int toGrayscale(int argb) {
        int red = argb >> 16 & 0xff;
        return red | (~0xffff & argb | red << 8);
    }

    /**
     * Puts one effect row back to its starting values; effects without a case keep whatever their
     * row holds.
     */
    private static void initDefaults(int effect) {
        switch (effect) {
            case 0:
                // Effect 0's level moves 250 per millisecond of frame delta.
                effectParamList[0][4] = 250;
                break;
            case 1:
                effectParamList[1][3] = 250;
                break;
            case 7:
                // Effect 7 starts opaque (alpha -1), with no blend override and saturation 0, pure
                // grey.
                effectParamList[7][1] = -1;
                effectParamList[7][0] = -1;
                effectParamList[7][2] = 0;
                break;
            case 8:
                // Effect 8: a white band 40 pixels wide at x 0, not centred, with 8-bit alpha.
                effectParamList[8][1] = 0;
                effectParamList[8][2] = 40;
                effectParamList[8][3] = 0xffffff;
                effectParamList[8][4] = 0;
                effectParamList[8][5] = 8;
                effectParamList[8][0] = -1;
                break;
            case 9:
                effectParamList[9][0] = 172;
                effectParamList[9][1] = 104;
                effectParamList[9][2] = 2;
                effectParamList[9][3] = 0;
                effectParamList[9][4] = 0;
                effectParamList[9][5] = 0;
                effectParamList[9][6] = 1 << 8;
                effectParamList[9][7] = 2 << 8;
                effectParamList[9][8] = 4;
                effectParamList[9][9] = 4;
                effectParamList[9][10] = 16;
                effectParamList[9][11] = 112;
                effectParamList[9][12] = 64;
                effectParamList[9][13] = 72;
                effectParamList[9][14] = 3;
                break;
            case 10:
                effectParamList[10][1] = 255;
                effectParamList[10][0] = -1;
                break;
            case 11:
                // Effect 11 starts at 100 percent overall and per axis, opaque.
                effectParamList[11][1] = 100;
                effectParamList[11][2] = -1;
                effectParamList[11][0] = -1;
                effectParamList[11][3] = 100;
                effectParamList[11][4] = 100;
                break;
            case 13:
                // Mode 0 keeps the warp off until row 13 is set to mode 2.
                effectParamList[13][0] = 0;
                effectParamList[13][1] = -1;
                effectParamList[13][2] = -1;
                effectParamList[13][3] = -1;
                effectParamList[13][4] = -1;
                effectParamList[13][5] = -1;
                effectParamList[13][6] = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Turns an effect flag on. Without double buffering any flag in 0x27f, bits 0 to 6 and 9,
     * clears all of those bits again right after being set. Bits 0 to 4 also mark the effect
     * dirty, which sends drawing into screenBuffer.
     */
    static final void enableFlag(int flag) {
        renderFlags |= 1 << flag;
        if (!doubleBuffered && (1 << flag & 0x27f) != 0) {
            renderFlags &= ~0x27f;
        }
        if ((1 << flag & 0x1f) != 0) {
            effectDirtyFlags |= 1 << flag;
        }
    }

    /**
     * Flag 0 is cleared at once only in state 3: a state of 0 or 1 becomes 2, so updateEffects
     * fades the level out, sets state 3 and calls back here to clear the bit. Other flags clear at
     * once, along with their dirty bit for flags 0 to 4.
     */
    static final void disableFlag(int flag) {
        if (flag == 0 && effectParamList[0][3] != 3) {
            if (effectParamList[0][3] < 2) {
                effectParamList[0][3] = 2;
            }
        } else {
            renderFlags &= ~(1 << flag);
            if ((1 << flag & 0x1f) != 0) {
                effectDirtyFlags &= ~(1 << flag);
            }
        }
    }

    static final boolean isFlagSet(int flag) {
        return (renderFlags & 1 << flag) != 0;
    }

    // Advances the fade (effect 0) and the second timed effect (effect 1).
    static final void updateEffects(int delta) {
        if (isFlagSet(0)) {
            // Effect 0 row: [1] target level, [2] current level, [3] state (0 rising, 1 at target,
            // 2 falling, 3 done), [4] rate per millisecond. At rate 250 and a 40 ms frame the
            // level moves 10000 a frame, so reaching 128 << 10 = 131072 takes 14 frames.
            int level = effectParamList[0][2];
            if (effectParamList[0][3] == 0) {
                if (level < effectParamList[0][1]) {
                    int next = level + effectParamList[0][4] * delta;
                    if (next >= effectParamList[0][1]) {
                        next = effectParamList[0][1];
                        effectParamList[0][3] = 1;
                    }
                    effectParamList[0][2] = next;
                }
            } else if (effectParamList[0][3] == 2 && level > 0) {
                int next = level - effectParamList[0][4] * delta;
                if (next <= 0) {
                    // The state has to be 3 before disableFlag(0), or that call would just request
                    // the fall again.
                    effectParamList[0][3] = 3;
                    disableFlag(0);
                    next = 0;
                }
                effectParamList[0][2] = next;
            }
        }
        if (isFlagSet(1)) {
            // Effect 1 row: [0] target, [1] level, [2] state, [3] rate, [4] a one-frame skip of
            // the buffer copy, [5] frames that still force a redraw; a negative [5] forces it
            // every frame without counting down.
            if (effectParamList[1][5] != 0) {
                if (effectParamList[1][5] > 0) {
                    effectParamList[1][5]--;
                }
                redrawRequested = 1;
            }
            int level = effectParamList[1][1];
            if (effectParamList[1][2] == 0) {
                if (level < effectParamList[1][0]) {
                    int next = level + effectParamList[1][3] * delta;
                    if (next >= effectParamList[1][0]) {
                        next = effectParamList[1][0];
                        effectParamList[1][2] = 1;
                        // Unlike effect 0, effect 1 switches itself off once it reaches its
                        // target.
                        disableFlag(1);
                    }
                    effectParamList[1][1] = next;
                }
            } else if (effectParamList[1][2] == 2 && level > 0) {
                int next = level - effectParamList[1][3] * delta;
                if (next <= 0) {
                    effectParamList[1][2] = 3;
                    disableFlag(1);
                    next = 0;
                }
                effectParamList[1][1] = next;
            }
        }
        // A pending redraw moves drawing to the off-screen buffer for the rest of this frame.
        if (isDirty() && doubleBuffered) {
            graphics = activeGraphics = screenGraphics;
        }
        effectTime += delta;
    }

    /**
     * Sets effect 11's overall and per-axis scales to the same percent; at 100 getScaleW and
     * getScaleH fall through to the per-axis values, which are then 100 as well.
     */
    static final void setAllEffects(int scale) {
        setEffectValue(11, 1, scale);
        setEffectValue(11, 3, scale);
        setEffectValue(11, 4, scale);
    }

    /**
     * Little-endian: 0x11223344 at offset 0 writes 0x44, 0x33, 0x22, 0x11 and returns 4.
     */
    static int writeInt(byte[] buffer, int offset, int value) {
        int second = offset + 1;
        buffer[offset] = (byte) value;
        int third = second + 1;
        buffer[second] = (byte) (value >>> 8);
        int fourth = third + 1;
        buffer[third] = (byte) (value >>> 16);
        buffer[fourth] = (byte) (value >>> 24);
        return fourth + 1;
    }

    /**
     * Little-endian and signed: bytes 0xFF, 0xFF read as -1.
     */
    static short readShort(byte[] buffer, int offset) {
        int low = buffer[offset] & 0xff;
        return (short) ((buffer[offset + 1] & 0xff) << 8 | low);
    }

    // Fills a rectangle with line-by-line color steps; direction 4/8 sweeps along x, 16/32 along y.
    public static void fillBands(int x, int y, int rectWidth, int rectHeight, int fromColor, int toColor,
            int direction) {
        // Reads the channels as unsigned bytes; a direction other than 4, 8, 16 or 32 draws
        // nothing.
        int red = fromColor >> 16 & 0xff;
        int green = fromColor >> 8 & 0xff;
        int blue = fromColor & 0xff;
        int deltaRed = (toColor >> 16 & 0xff) - red;
        int deltaGreen = (toColor >> 8 & 0xff) - green;
        int deltaBlue = (toColor & 0xff) - blue;
        int right = rectWidth + x - 1;
        int bottom = rectHeight + y - 1;
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        // Colours step in 16.16 over span = lines - 1, so the last line reaches toColor: red 0 to
        // 255 across 256 columns steps exactly 1 per line. A rectangle one line across in the
        // sweep direction makes span 0 and the division throws.
        if (direction == 4) {
            int span = right - x;
            int redStep = (deltaRed << 16) / span;
            int greenStep = (deltaGreen << 16) / span;
            int blueStep = (deltaBlue << 16) / span;
            for (; right >= x; right--) {
                // From the right edge leftwards, starting at fromColor.
                setColorRGB(redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(right, y, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 8) {
            int span = right - x;
            int redStep = (deltaRed << 16) / span;
            int greenStep = (deltaGreen << 16) / span;
            int blueStep = (deltaBlue << 16) / span;
            for (; x <= right; x++) {
                setColorRGB(redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(x, y, x, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int redStep = (deltaRed << 16) / span;
            int greenStep = (deltaGreen << 16) / span;
            int blueStep = (deltaBlue << 16) / span;
            for (; bottom >= y; bottom--) {
                // From the bottom row upwards.
                setColorRGB(redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(x, bottom, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int redStep = (deltaRed << 16) / span;
            int greenStep = (deltaGreen << 16) / span;
            int blueStep = (deltaBlue << 16) / span;
            for (; y <= bottom; y++) {
                setColorRGB(redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(x, y, right, y);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        }
    }

    static final void setClip(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.setClip(x, y, rectWidth, rectHeight);
    }

    /**
     * Little-endian 32-bit, the inverse of writeInt.
     */
    static int readInt(byte[] buffer, int offset) {
        int second = offset + 1;
        int low = buffer[offset] & 0xff;
        int third = second + 1;
        return (buffer[second] & 0xff) << 8 | low | (buffer[third] & 0xff) << 16 | (buffer[third + 1] & 0xff) << 24;
    }

    // Draws a 320x60 (or 60x320) ARGB gradient strip; directions 4 and 16 fade in from transparent.
    public static void fillAlphaGradient(int x, int y, int rectWidth, int rectHeight, int fromColor, int toColor,
            int direction) {
        // The strip's size comes from the direction alone, and the horizontal kinds draw from x 0.
        int length;
        int thickness;
        if (direction != 16 && direction != 32) {
            length = 320;
            thickness = 60;
        } else {
            length = 60;
            thickness = 320;
        }
        int color;
        int endColor;
        if (direction != 4 && direction != 16) {
            color = fromColor;
            endColor = toColor;
        } else {
            color = 0;
            endColor = fromColor;
        }
        // lines is how many copies of the gradient line fit in the buffer, at most the strip's
        // thickness.
        int[] buffer = SpriteSheet.copyPixels((int[]) null);
        int lines;
        if (thickness < buffer.length / length) {
            lines = thickness;
        } else {
            lines = buffer.length / length;
        }
        int alpha = color >>> 24;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        int endRed = endColor >> 16 & 0xff;
        int endGreen = endColor >> 8 & 0xff;
        int endBlue = endColor & 0xff;
        length--;
        // Steps in 16.16 over length - 1, so the last of the count steps lands on endColor.
        int alphaStep = ((endColor >>> 24) - alpha << 16) / length;
        int redStep = (endRed - red << 16) / length;
        int greenStep = (endGreen - green << 16) / length;
        int blueStep = (endBlue - blue << 16) / length;
        int count = length + 1;
        int alphaFixed = alpha << 16;
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        int stride;
        int wrap;
        // Horizontal sweeps (4, 8) write each colour down a column of lines pixels with stride
        // 320, then wrap back up to the next column; vertical sweeps write each colour along a row
        // of lines pixels.
        if (direction != 4 && direction != 8) {
            stride = 1;
            wrap = 0;
        } else {
            stride = 320;
            wrap = -(lines * 320) + 1;
        }
        int index = 0;
        int step = 0;
        while (step < count) {
            int line = lines;
            while (--line >= 0) {
                buffer[index] = color;
                index += stride;
            }
            alphaFixed += alphaStep;
            redFixed += redStep;
            greenFixed += greenStep;
            blueFixed += blueStep;
            step++;
            // Repacks the 16.16 channels: alpha's top byte via << 8, red already at bit 16, green
            // shifted down 8 and blue 16. A red of 0x7F8000 (127.5) keeps 0x7F0000.
            color = alphaFixed << 8 & ~0xffffff | 0xff0000 & redFixed | greenFixed >> 8 & 0xff00 | blueFixed >> 16 & 0xff;
            index += wrap;
        }
        if (direction != 4 && direction != 8) {
            if (direction == 16 || direction == 32) {
                while (thickness > 0) {
                    // Vertical sweeps draw lines-wide, 60-high blocks left to right until 320
                    // columns are covered.
                    drawPixels(graphics, buffer, 0, lines, x, y, lines < thickness ? lines : thickness, 60, true);
                    thickness -= lines;
                    x += lines;
                }
            }
        } else {
            while (thickness > 0) {
                // Horizontal sweeps draw 320-wide blocks down the strip until its 60 rows are
                // covered.
                drawPixels(graphics, buffer, 0, 320, 0, y, 320, lines < thickness ? lines : thickness, true);
                thickness -= lines;
                y += lines;
            }
        }
    }

    static final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Opens part 0 of name from resources unless that pack is already open; a null name reopens
     * every time.
     */
    private static void ensureSource(String name) {
        if (dataStream == null || name == null || name.compareTo(packName) != 0) {
            sourceType = 1;
            openStream(name, 0, null, 0);
        }
    }

    /**
     * Weighted sum of three values divided by 65536; integer division truncates toward zero.
     */
    private static final int lerpSum(int a, int b, int c, int cross, int inverseSquared, int tSquared) {
        return (a * inverseSquared + b * 2 * cross + c * tSquared) / (1 << 16);
    }

    static final void fillRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.fillRect(x, y, rectWidth, rectHeight);
    }

    static final void loadSource(String name) {
        ensureSource(name);
    }

    /**
     * Type 3 wraps sourceData from sourceDataPos on, type 1 loads the named resource, and any
     * other type returns null, which openStream's catch absorbs.
     */
    private static InputStream openSource(String name) {
        InputStream stream = null;
        if (sourceType == 3) {
            stream = new ByteArrayInputStream(sourceData, sourceDataPos, sourceData.length - sourceDataPos);
        } else if (sourceType != 2 && sourceType == 1) {
            stream = openResource("".getClass(), name);
        }
        return stream;
    }

    /**
     * The corners use arcs 20 wide and 15 high.
     */
    static final void drawRoundRect(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, rectWidth, rectHeight, 20, 15);
    }

    static final void drawRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.drawRect(x, y, rectWidth, rectHeight);
    }

    /**
     * Asks render to copy screenBuffer to the canvas after the next paint.
     */
    static final void markDirty() {
        redrawRequested = 1;
    }

    /**
     * Clears the effect dirty bits but not a pending redraw request.
     */
    static final void clearDirty() {
        effectDirtyFlags = 0;
    }

    static final boolean isDirty() {
        return redrawRequested != 0 || effectDirtyFlags != 0;
    }

    static final void resetFlags() {
        renderFlags = 0;
    }

    static final int getMaskedFlags() {
        return renderFlags & 0x3de0;
    }

    /**
     * Turns off the per-draw effects, leaving bits 0 to 4 and 9.
     */
    static final void clearMaskedFlags() {
        renderFlags &= ~0x3de0;
    }

    /**
     * Effect 11's [1] is a uniform percent; when it is exactly 100, [3] gives the width percent
     * instead: [1] = 100 with [3] = 150 scales width by 1.5, while [1] = 200 doubles it whatever
     * [3] holds.
     */
    static final int getScaleW() {
        int scale = effectParamList[11][1];
        return scale == 100 ? effectParamList[11][3] : scale;
    }

    static final int getScaleH() {
        int scale = effectParamList[11][1];
        return scale == 100 ? effectParamList[11][4] : scale;
    }

    /**
     * Suspends the loop once and forwards the pause to AppContext; repeated calls do nothing until
     * resumeLoop. onEnter calls it.
     */
    protected static void startOnce() {
        if (!suspended) {
            suspended = true;
            AppContext.onPause();
        }
    }

    /**
     * Calls setRun(true) and makes this canvas the manager's scene unless it already is.
     */
    private void bindScreen() {
        setRun(true);
        if (screenManager != null && screenManager.getScene() != this) {
            screenManager.setScene((Screen) this);
        }
    }

    /**
     * Marks the loop stopped; the next run call exits the app unless startLoop restarts it first.
     */
    protected static final void resetLoop() {
        loopState = -1;
    }

    /**
     * Zeroes both key arrays; does nothing before startLoop has allocated them.
     */
    private static void clearCaches() {
        if (prevKeyState != null && keyState != null) {
            for (int key = 0; key < keyCount; key++) {
                prevKeyState[key] = 0;
                keyState[key] = 0;
            }
        }
    }

    static final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Closes the open part and drops readStream with it; packName and the offset table stay, so
     * another part of the same pack can be opened.
     */
    private static void closeStream() {
        try {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Throwable e) {}
                dataStream = null;
                readStream = null;
            }
        } catch (Throwable e) {}
    }

    /**
     * Also forgets the pack, so the next ensureSource reopens part 0 and rereads its header.
     */
    private static void closePack() {
        closeStream();
        packName = null;
        dataOffsets = null;
    }

    /**
     * Closes the pack and, for an in-memory source, drops its bytes.
     */
    static final void releasePack() {
        closePack();
        if (sourceType == 3) {
            sourceData = null;
        }
    }

    /**
     * Returns the next byte, -1 at end, or 0 when the read throws; contentPos moves on by one in
     * every case.
     */
    static int readStreamByte() {
        int value = 0;
        try {
            value = readStream.read();
        } catch (Exception e) {}
        contentPos++;
        return value;
    }

    /**
     * Little-endian; operands evaluate left to right, so the first byte read is the lowest.
     */
    static int readStreamInt() {
        return readStreamByte() & 0xff | (readStreamByte() & 0xff) << 8
                | ((readStreamByte() & 0xff) << 16 | (readStreamByte() & 0xff) << 24);
    }

    static final int getScreenWidth() {
        return width;
    }

    static final int getScreenHeight() {
        return height;
    }

    static final void onStop() {}

    /**
     * Closes the store if one is open, swallowing GameException, and forgets it.
     */
    private static void closeRecordStore() {
        if (savedState != null) {
            try {
                if (false) {
                    throw (GameException) null;
                }
                savedState.close();
            } catch (GameException e) {}
            savedState = null;
        }
    }

    public static void onShow() {}

    public static void onHide() {}

    /**
     * Puts every effect back to its defaults, the processing region to the whole screen, and
     * creates screenBuffer at that size. It must run before any effect call, since it allocates
     * effectParamList; render copies screenBuffer only after it has run.
     */
    static final void initState() {
        renderFlags = 0;
        effectTime = 0;
        bufferX = 0;
        bufferY = 0;
        bufferWidth = width;
        bufferHeight = height;
        effectParamList = new int[14][];
        effectParamList[0] = new int[5];
        initDefaults(0);
        effectParamList[1] = new int[6];
        initDefaults(1);
        effectParamList[7] = new int[3];
        initDefaults(7);
        effectParamList[8] = new int[6];
        initDefaults(8);
        // Row 9 holds 20 values; initDefaults fills the first 15.
        effectParamList[9] = new int[20];
        initDefaults(9);
        effectParamList[10] = new int[2];
        initDefaults(10);
        effectParamList[11] = new int[5];
        initDefaults(11);
        effectParamList[13] = new int[7];
        initDefaults(13);
        if (doubleBuffered) {
            screenGraphics = (screenBuffer = Image.createBlank(bufferWidth, bufferHeight)).getGraphics();
        }
        effectDirtyFlags = 0;
        stateReady = true;
    }

    static final Graphics getBuffer() {
        return screenGraphics;
    }

    static final Image getImage() {
        return screenBuffer;
    }

    /**
     * The corners use arcs 20 wide and 15 high.
     */
    static final void fillRoundRect(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, rectWidth, rectHeight, 20, 15);
    }

    // Tiles the 50x50 fill pattern over the rectangle, limited to the current clip.
    public static void fillWithPattern(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int left;
        // The rectangle is cut to the clip first; tiles start at that cut's top-left corner, not
        // at x, y.
        if (x > clipX) {
            left = x;
        } else {
            left = clipX;
        }
        int top;
        if (y > clipY) {
            top = y;
        } else {
            top = clipY;
        }
        int visibleWidth = (x + rectWidth < clipX + clipWidth ? x + rectWidth : clipX + clipWidth) - left;
        int visibleHeight = (y + rectHeight < clipY + clipHeight ? y + rectHeight : clipY + clipHeight) - top;
        if (visibleWidth > 0 && visibleHeight > 0) {
            // The clip is narrowed to the cut so the 50-pixel tiles stay inside it, and restored
            // afterwards. setFillColor must have built the pattern; a missing one draws nothing.
            setClip(g, left, top, visibleWidth, visibleHeight);
            int right = visibleWidth + left;
            int bottom = visibleHeight + top;
            for (; left < right; left += 50) {
                for (int row = top; row < bottom; row += 50) {
                    drawImageSafe(g, fillPattern, left, row, 20);
                }
            }
            setClip(g, clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Loads the string table once; later calls do nothing. The format is a count byte, then for
     * each string a length byte and that many bytes, so at most 255 strings of at most 255 bytes.
     * readStream is borrowed and put back, so a pack entry being read keeps its stream.
     */
    static void loadStrings(String name) {
        if (stringTable == null) {
            InputStream previous = readStream;
            readStream = openSource(name);
            int count = readStreamByte();
            stringTable = new byte[count][];
            for (int index = 0; index < count; index++) {
                int length = readStreamByte();
                stringTable[index] = new byte[length];
                readBytes(stringTable[index], 0, length);
            }
            try {
                readStream.close();
            } catch (Exception e) {}
            readStream = previous;
        }
    }

    static final void fillArc(int x, int y, int arcWidth, int arcHeight, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, arcWidth, arcHeight, startAngle, arcAngle);
    }

    private static void openRecordStore(String name) {
        savedState = SaveStore.open(name, true);
    }

    static final void drawArc(int x, int y, int arcWidth, int arcHeight, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, arcWidth, arcHeight, startAngle, arcAngle);
    }

    static byte[] loadRecord(String name) {
        return readRecord(name);
    }

    static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Returns record 1, or null when the store is empty or GameException is thrown; the store is
     * closed either way.
     */
    private static byte[] readRecord(String name) {
        byte[] data = null;
        try {
            openRecordStore(name);
            data = savedState.getCount() > 0 ? savedState.getRecord(1) : null;
        } catch (GameException e) {}
        closeRecordStore();
        return data;
    }

    static final int getClipX(Graphics g) {
        return g.getClipX();
    }

    static final int getClipY(Graphics g) {
        return g.getClipY();
    }

    // Vibrates at most once every 200 ms of frame time.
    public static void vibrate(int duration) {
        // Anything the manager throws is swallowed, and the spacing is only restamped after a call
        // that returns.
        try {
            if (lastVibrateTime < frameTime) {
                screenManager.vibrate(duration);
                lastVibrateTime = frameTime + 200L;
            }
        } catch (Exception e) {}
    }

    static final int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static final int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    static final boolean isValid(Graphics g) {
        return g != null;
    }

    static final void setClip(int x, int y, int rectWidth, int rectHeight) {
        setClip(graphics, x, y, rectWidth, rectHeight);
    }

    // Smears the buffered screen towards the previous pixel (effect 0), forwards or backwards.
    static void applyFade(Graphics g) {
        // Runs only while effect 0 is on and the buffer exists. Effect 0's [0] picks the direction
        // (0 forward, 1 backward) and [2] >> 10 the strength, 0 to 128: 0 leaves pixels as they
        // are and 128 repeats the previous colour.
        if ((renderFlags & 1) != 0) {
            int[] buffer = SpriteSheet.copyPixels((int[]) null);
            if (buffer != null) {
                int left = bufferX;
                int top = bufferY;
                int regionWidth = bufferWidth;
                int regionHeight = bufferHeight;
                int mode = effectParamList[0][0];
                int level = effectParamList[0][2] >> 10;
                // Strips of rowsPerBlock - 1 rows; with 240 rows and rowsPerBlock 50, mode 0
                // processes strips at 0, 49, 98, 147 and a last one of 44 rows at 196.
                int rowsPerBlock = buffer.length / regionWidth;
                if (mode == 0) {
                    int previous = 0;
                    int offsetY = 0;
                    int rows = rowsPerBlock - 1;
                    boolean done = false;
                    while (!done) {
                        if (regionHeight - offsetY < rowsPerBlock) {
                            done = true;
                            rows = regionHeight - offsetY;
                        }
                        captureScreen(buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows);
                        if (offsetY == 0) {
                            // The smear starts from the region's first pixel and carries across
                            // rows and strips, so it flows on from one row's end into the next.
                            previous = buffer[0];
                        }
                        int count = regionWidth * rows;
                        int redBlue = 0xff00ff & previous;
                        int green = previous & 0xff00;
                        for (int index = 0; index < count; index++) {
                            int pixel = buffer[index];
                            int pixelRedBlue = 0xff00ff & pixel;
                            int pixelGreen = pixel & 0xff00;
                            // Each output moves from the pixel toward the previous output: level
                            // 64, previous 200, pixel 100 gives 100 + (100 * 64 >> 7) = 150. Red
                            // and blue are worked as one packed value, green on its own.
                            redBlue = ((redBlue - pixelRedBlue) * level >> 7) + pixelRedBlue & 0xff00ff;
                            green = ((green - pixelGreen) * level >> 7) + pixelGreen & 0xff00;
                            buffer[index] = 0xff000000 | redBlue | green;
                        }
                        drawBlock(g, buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows, false);
                        previous = redBlue | green;
                        offsetY += rows;
                    }
                } else if (mode == 1) {
                    int previous = 0;
                    int rows = rowsPerBlock - 1;
                    // Mode 1 walks strips from the bottom up and pixels backwards; 240 rows in
                    // strips of 49 start at 191, 142, 93, 44, then a last strip of 44 rows at 0.
                    int offsetY = regionHeight - (rowsPerBlock - 1);
                    boolean done = false;
                    while (!done) {
                        int startY;
                        if (offsetY < 0) {
                            done = true;
                            startY = 0;
                            rows = rowsPerBlock - 1 + offsetY;
                        } else {
                            startY = offsetY;
                        }
                        captureScreen(buffer, 0, regionWidth, left, top + startY, regionWidth, rows);
                        // Only the bottom strip seeds the smear from its last pixel; if the region
                        // is shorter than one strip this never matches and the smear starts from
                        // black.
                        if (startY == regionHeight - (rowsPerBlock - 1)) {
                            previous = buffer[regionWidth * rows - 1];
                        }
                        int redBlue = 0xff00ff & previous;
                        int green = previous & 0xff00;
                        for (int index = regionWidth * rows - 1; index >= 0; index--) {
                            int pixel = buffer[index];
                            int pixelRedBlue = 0xff00ff & pixel;
                            int pixelGreen = pixel & 0xff00;
                            redBlue = ((redBlue - pixelRedBlue) * level >> 7) + pixelRedBlue & 0xff00ff;
                            green = ((green - pixelGreen) * level >> 7) + pixelGreen & 0xff00;
                            buffer[index] = 0xff000000 | redBlue | green;
                        }
                        drawBlock(g, buffer, 0, regionWidth, left, top + startY, regionWidth, rows, false);
                        previous = redBlue | green;
                        offsetY = startY - rows;
                    }
                }
            }
        }
    }

    static final void drawLine(int x1, int y1, int x2, int y2) {
        drawLine(graphics, x1, y1, x2, y2);
    }

    static final void fillRect(int x, int y, int rectWidth, int rectHeight) {
        fillRect(graphics, x, y, rectWidth, rectHeight);
    }

    static final void drawRect(int x, int y, int rectWidth, int rectHeight) {
        drawRect(graphics, x, y, rectWidth, rectHeight);
    }

    /**
     * Moves the region the fade and colour boost work on; screenBuffer keeps the size initState
     * gave it.
     */
    static final void setClipRegion(int x, int y, int regionWidth, int regionHeight) {
        bufferX = x;
        bufferY = y;
        bufferWidth = regionWidth;
        bufferHeight = regionHeight;
    }

    /**
     * Narrows low..high to two neighbouring angles, relying on tanFixed rising across the range,
     * and returns the higher one only when value reaches its tangent, so the result is the last
     * angle whose tangent does not exceed value. Value 256 ends on 32, whose tangent is exactly
     * 256.
     */
    private static int binarySearchAngle(int low, int high, int value) {
        while (low + 1 < high) {
            int middle = low + high >> 1;
            if (value > tanFixed(middle)) {
                low = middle;
                continue;
            }
            high = middle;
        }
        return value < tanFixed(high) ? low : high;
    }

    /**
     * Records the new size; startLoop sets it back to 320x240 when it runs.
     */
    @Override
    public void onResize(int width, int height) {
        MathUtil.width = width;
        MathUtil.height = height;
    }

    /**
     * The pointer callbacks only record position and event; render turns them into animPhase on
     * the next frame.
     */
    @Override
    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerPressedFlag = true;
    }

    @Override
    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDraggedFlag = true;
    }

    @Override
    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerReleasedFlag = true;
    }

    /**
     * Subclasses draw the frame here through graphics, which render has pointed at the canvas or
     * at screenBuffer.
     */
    abstract void paint();

    /**
     * Hook run once per loop iteration after the frame has been painted.
     */
    public void update() {}

    /**
     * Starts the loop once: resets the screen size, allocates the key arrays, seeds the random
     * source from the clock and queues run; while loopState is 0 or more further calls do nothing.
     */
    protected final void startLoop() {
        if (loopState < 0) {
            width = 320;
            height = 240;
            prevKeyState = new byte[keyCount];
            keyState = new byte[keyCount];
            long now = System.currentTimeMillis();
            if (random == null) {
                random = new Random(now);
            } else {
                random.setSeed(now);
            }
            loopState = 0;
            if (screenManager != null) {
                screenManager.queue((Runnable) this);
            }
        }
    }

    /**
     * Undoes startOnce: restamps the clocks so the pause does not count as frame time, rebinds the
     * scene, requests a repaint unless one is running, and clears the key state so keys held
     * across the pause are not seen.
     */
    protected final void resumeLoop() {
        if (suspended) {
            long now = System.currentTimeMillis();
            frameTime = now;
            lastTick = now;
            lastRunTime = now;
            suspended = false;
            bindScreen();
            resumed = true;
            if (!inPaint) {
                repaint();
            }
            clearCaches();
        }
    }

    /**
     * Entering this scene suspends the loop through startOnce; onExit resumes it.
     */
    @Override
    public void onEnter() {
        startOnce();
    }

    @Override
    public void onExit() {
        resumeLoop();
    }

    /**
     * Draws one frame: steps the key counters and pointer phase, measures the frame time, advances
     * the effects, picks the draw target, calls paint, and copies screenBuffer to the canvas when
     * a redraw is pending. It does nothing while suspended or already painting.
     */
    @Override
    public void render(Graphics g) {
        canvasGraphics = g;
        if (!suspended && !inPaint) {
            inPaint = true;
            // Key counters: a held key counts up to 126 frames and a released (negative) key
            // returns to 0. Slots 18 and up are bumped and negated in the same step, so a press on
            // them reads as released on the following frame without a key-up: 1 becomes -2, then
            // 0.
            for (int key = 0; key < keyCount; key++) {
                prevKeyState[key] = keyState[key];
                if (keyState[key] != 0) {
                    if (keyState[key] < 0) {
                        keyState[key] = 0;
                    } else if (keyState[key] < 126) {
                        keyState[key]++;
                        if (key >= 18) {
                            keyState[key] = (byte) -keyState[key];
                        }
                    }
                }
            }
            // While savedSlotTimer is positive all key state is wiped each frame.
            if (savedSlotTimer > 0) {
                if (savedSlotTimer != Integer.MAX_VALUE) {
                    savedSlotTimer -= frameDelta;
                }
                clearCaches();
            }
            if (pointerPressedFlag) {
                animPhase = 1;
                pointerPressedFlag = false;
            } else if (pointerDraggedFlag) {
                animPhase = 2;
                pointerDraggedFlag = false;
                pointerReleasedFlag = false;
            } else if (pointerReleasedFlag) {
                animPhase = 3;
                pointerReleasedFlag = false;
            }
            lastPointerX = pointerX;
            lastPointerY = pointerY;
            // Frame time is clamped to 0..1000 ms, so a clock step backwards gives 0 and a long
            // stall counts as one second.
            if ((frameDelta = (int) ((frameTime = System.currentTimeMillis()) - lastTick)) < 0) {
                frameDelta = 0;
            }
            if (frameDelta > 1000) {
                frameDelta = 1000;
            }
            lastTick = frameTime;
            totalTicks += frameDelta;
            frameCounter++;
            updateEffects(frameDelta);
            try {
                // With a redraw pending paint draws into screenBuffer, otherwise straight onto the
                // canvas.
                if (doubleBuffered && isDirty()) {
                    graphics = activeGraphics = screenGraphics;
                } else {
                    activeGraphics = g;
                    graphics = g;
                }
                paint();
                if (doubleBuffered && stateReady) {
                    // A nonzero effect 1 [4] skips the buffer copy for this one frame and is
                    // reset.
                    int skipCopy = effectParamList[1][4] != 0 ? 1 : 0;
                    effectParamList[1][4] = 0;
                    if (isDirty()) {
                        if (skipCopy == 0) {
                            activeGraphics = g;
                            graphics = g;
                            drawImageSafe(g, screenBuffer, 0, 0, 20);
                        }
                        redrawRequested = 0;
                    }
                }
            } catch (Exception e) {
                // A paint failure stops the loop; the next run exits the app.
                loopState = -1;
            }
            // A press is seen as phase 1 for one frame and then held as 4; a drag lasts one frame.
            switch (animPhase) {
                case 1:
                    animPhase = 4;
                    break;
                case 2:
                    animPhase = 0;
                    break;
                default:
                    break;
            }
            inPaint = false;
            canvasGraphics = null;
        }
    }

    /**
     * Counts a press only when the slot is not already held, so repeats while down are ignored; a
     * pending release is cleared first and the counter starts at 1.
     */
    @Override
    protected void keyPressed(int keyCode) {
        byte slot = slotForKey(keyCode);
        if (keyState != null && keyState[slot] <= 0) {
            if (keyState[slot] < 0) {
                keyState[slot] = 0;
            }
            if (keyState[slot] < 126) {
                keyState[slot]++;
            }
        }
    }

    /**
     * One loop iteration per call: repaint, update, sleep, then queue itself again on the screen
     * manager. A stopped loop or any exception drops the key and string tables and exits the app.
     */
    @Override
    public void run() {
        try {
            inPaint = false;
            if (loopState >= 0) {
                if (!suspended) {
                    repaint();
                    serviceRepaints();
                    update();
                    resumed = false;
                    long now = System.currentTimeMillis();
                    // Taking the minimum keeps a clock that went backwards from stretching the
                    // sleep.
                    lastRunTime = Math.min(lastRunTime, now);
                    // Sleeps what is left of frameInterval, at least 1 ms: if repaint and update
                    // took 30 ms, it sleeps 46.
                    Thread.sleep(Math.max(1L, frameInterval - (now - lastRunTime)));
                    lastRunTime = System.currentTimeMillis();
                } else {
                    // While suspended it polls every millisecond without painting.
                    lastRunTime = Math.min(lastRunTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
                screenManager.queue((Runnable) this);
                return;
            }
        } catch (Exception e) {
            loopState = -1;
        }
        prevKeyState = null;
        keyState = null;
        stringTable = null;
        activity.exitApp();
    }

    /**
     * Negates a held counter to mark the release, keeping how long it was held: held 5 frames
     * becomes -5, which render clears on the next frame.
     */
    @Override
    protected void keyReleased(int keyCode) {
        byte slot = slotForKey(keyCode);
        if (keyState != null && keyState[slot] > 0) {
            keyState[slot] = (byte) -keyState[slot];
        }
    }

    // The names the other classes of this build call (names-MathUtil.md); each is the member beside it.
    static final int toAngle(int degrees) {
        return angleUnits(degrees);
    }

    static final int trigValue(int angle) {
        return sinFixed(angle);
    }

    static final int abs(int value) {
        return absOf(value);
    }

    static final int absValue(int value) {
        return absOf(value);
    }

    static final int max(int a, int b) {
        return maxOf(a, b);
    }

    static final int min(int a, int b) {
        return minOf(a, b);
    }

    /**
     * random(0, 4) gives 0, 1, 2 or 3.
     */
    static int random(int min, int max) {
        return randomRange(min, max);
    }

    static int randomBetween(int min, int max) {
        return randomRange(min, max);
    }

    static int randomInRange(int min, int max) {
        return randomRange(min, max);
    }

    /**
     * (0, 1) gives quarterAngle, 64; (1, 0) gives 0.
     */
    static int angleOf(int dx, int dy) {
        return computeAngle(dx, dy);
    }

    static int angle(int dx, int dy) {
        return computeAngle(dx, dy);
    }

    static final int cos(int angle) {
        return cosFixed(angle);
    }

    static final int cosValue(int angle) {
        return cosFixed(angle);
    }

    static final int cosAngle(int angle) {
        return cosFixed(angle);
    }

    static final int sin(int angle) {
        return sinFixed(angle);
    }

    static final int sinValue(int angle) {
        return sinFixed(angle);
    }

    static final int sinAngle(int angle) {
        return sinFixed(angle);
    }

    // Unit calls the two conversions by these names the other way round: intToFixed turns a
    // fixed-point position into whole units (a spawn record's x and y), fixedToInt turns whole
    // units into fixed point (an arc's point into posX, a 40-unit offset).
    static final int intToFixed(int value) {
        // 640 in gives 3 out: (640 + 128) >> 8.
        return fromFixed(value);
    }

    static final int fixedToInt(int value) {
        // 3 in gives 768 out.
        return toFixed(value);
    }

    static final void setColor(int argb) {
        setColorValue(argb);
    }

    static final void setArgbColor(int argb) {
        // Both colour names build the fill pattern rather than set the Graphics colour;
        // fillWithPattern and its aliases draw with it.
        setFillColor(argb);
    }

    static final void setAlphaColor(int argb) {
        setFillColor(argb);
    }

    // The translucent fills: the setFillColor colour tiled over the rectangle.
    static void fillArgbRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        fillWithPattern(g, x, y, rectWidth, rectHeight);
    }

    static void fillRectBlended(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        fillWithPattern(g, x, y, rectWidth, rectHeight);
    }

    static final int getScaleX() {
        return getScaleW();
    }

    static final int getScaleY() {
        return getScaleH();
    }

    // Draws a full-screen image on the view's graphics.
    static void drawBuffer(Image image) {
        // Draws into screenGraphics at 0, 0, so the image reaches the canvas when render next
        // copies screenBuffer; initState must have created it.
        screenGraphics.drawImage(image, 0, 0, 20);
    }

    // The quadratic curve point under the name Unit calls it by; the result goes to bezierX/bezierY.
    static void interpolate(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        bezier(x0, y0, x1, y1, x2, y2, t);
    }

    // Whether there is a graphics to clip on.
    static boolean hasClip(Graphics g) {
        return g != null;
    }

    // A two-colour gradient fill on the current graphics, direction 4/8 across, 16/32 down.
    static void fillGradient(int x, int y, int rectWidth, int rectHeight, int fromColor, int toColor, int direction) {
        // Same sweep as fillBands in one loop: span is the width - 1 for directions 4 and 8 and
        // the height - 1 for any other, and each line's colour is set without an alpha byte. A
        // direction outside 4, 8, 16 and 32 still steps through the colours but draws no line.
        int red = fromColor >> 16 & 0xff;
        int green = fromColor >> 8 & 0xff;
        int blue = fromColor & 0xff;
        int deltaRed = (toColor >> 16 & 0xff) - red;
        int deltaGreen = (toColor >> 8 & 0xff) - green;
        int deltaBlue = (toColor & 0xff) - blue;
        int right = rectWidth + x - 1;
        int bottom = rectHeight + y - 1;
        int span = direction == 4 || direction == 8 ? right - x : bottom - y;
        // A span of 0, a single line in the sweep direction, makes these divisions throw.
        int redStep = (deltaRed << 16) / span;
        int greenStep = (deltaGreen << 16) / span;
        int blueStep = (deltaBlue << 16) / span;
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        for (int line = 0; line <= span; line++) {
            graphics.setColor(redFixed >> 16 << 16 | greenFixed >> 16 << 8 | blueFixed >> 16);
            if (direction == 4) {
                drawLine(right - line, y, right - line, bottom);
            } else if (direction == 8) {
                drawLine(x + line, y, x + line, bottom);
            } else if (direction == 16) {
                drawLine(x, bottom - line, right, bottom - line);
            } else if (direction == 32) {
                drawLine(x, y + line, right, y + line);
            }
            redFixed += redStep;
            greenFixed += greenStep;
            blueFixed += blueStep;
        }
    }

    // Plain fills, outlines and lines in the graphics' own colour, under the names their callers use.
    static final void fillBar(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        fillRect(g, x, y, rectWidth, rectHeight);
    }

    static final void fillRectSimple(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        fillRect(g, x, y, rectWidth, rectHeight);
    }

    static final void drawHealthFill(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        fillRect(g, x, y, rectWidth, rectHeight);
    }

    static final void drawOutline(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        drawRect(g, x, y, rectWidth, rectHeight);
    }

    static final void drawRectSimple(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        drawRect(g, x, y, rectWidth, rectHeight);
    }

    static final void drawHealthFrame(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        drawRect(g, x, y, rectWidth, rectHeight);
    }

    static final void drawLineAt(Graphics g, int x1, int y1, int x2, int y2) {
        drawLine(g, x1, y1, x2, y2);
    }

    static final void drawSegment(Graphics g, int x1, int y1, int x2, int y2) {
        drawLine(g, x1, y1, x2, y2);
    }

    // The image and screen helpers under the names TileLayer and SpriteSheet call them by.
    static final int screenWidth() {
        return getScreenWidth();
    }

    static final int screenHeight() {
        return getScreenHeight();
    }

    static final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        drawImageSafe(g, image, x, y, anchor);
    }

    static final Graphics getGraphics(Image image) {
        return getGraphicsOf(image);
    }

    static final void getRgb(Image image, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth, int pixelHeight) {
        getRGB(image, rgb, offset, scanLength, x, y, pixelWidth, pixelHeight);
    }

    static final int toDisplayColor(int argb) {
        return getDisplayColor(argb);
    }

    static final Image createRgbImage(int[] rgb, int imageWidth, int imageHeight, boolean processAlpha) {
        return createRGBImage(rgb, imageWidth, imageHeight, processAlpha);
    }

    // The pixel drawing with transforms and effects under SpriteSheet's names.
    static final void drawRgbEx(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha, boolean reservedFlag, int transform, int reservedValue,
            boolean reservedOption) {
        drawPixels(g, rgb, offset, scanLength, x, y, pixelWidth, pixelHeight, processAlpha, reservedFlag, transform,
                reservedValue, reservedOption);
    }

    static final void drawRgbFlipped(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha, boolean reservedFlag, int transform) {
        drawPixels(g, rgb, offset, scanLength, x, y, pixelWidth, pixelHeight, processAlpha, reservedFlag, transform);
    }

    static final int[] transformPixels(Graphics g, int[] rgb, int x, int y, int imageWidth, int imageHeight,
            int transform, boolean processAlpha, boolean blend) {
        return drawRGBWithEffects(g, rgb, x, y, imageWidth, imageHeight, transform, processAlpha, blend);
    }

    static final int[] transformImage(Graphics g, Image image, int x, int y, int imageWidth, int imageHeight,
            int transform, boolean processAlpha, boolean blend) {
        return drawImageWithEffects(g, image, x, y, imageWidth, imageHeight, transform, processAlpha, blend);
    }

    static final int[] transformIndexed(Graphics g, byte[] indices, int[] palette, int x, int y, int imageWidth,
            int imageHeight, int transform, boolean processAlpha, boolean blend) {
        return drawIndexedWithEffects(g, indices, palette, x, y, imageWidth, imageHeight, transform, processAlpha, blend);
    }

    static final int getEffectParam(int effect, int index) {
        return getEffect(effect, index);
    }

    // The effect flags and values under SpriteSheet's and TileLayer's names.
    static final boolean hasEffect(int flag) {
        return isFlagSet(flag);
    }

    static final void setEffectMode(int flag) {
        enableFlag(flag);
    }

    static final void setProp(int effect, int index, int value) {
        setEffectValue(effect, index, value);
    }

    // Degrees to angle units and back, under Actor's names (its calls pass 0 and 180 degrees, and read eighths of a turn).
    static final int angleFromIndex(int degrees) {
        return angleUnits(degrees);
    }

    static final int angleToDegrees(int angle) {
        return cycleAngle(angle);
    }

    // The line/rectangle clip under Unit's name; the crossings go to intersectResult.
    static int segmentHitsRect(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        return clipLine(x1, y1, x2, y2, left, top, rectWidth, rectHeight);
    }

    // 8.8 fixed point to screen pixels, rounded, under Unit's names.
    static final int toScreen(int value) {
        return roundFixed(value);
    }

    static final int toScreenUnit(int value) {
        return roundFixed(value);
    }

    // The curve parameter's full scale, for Unit's t = step * fixedOne / steps.
    static final int fixedOne = unitScale;

    // Unit's name for the vector angle; directionTo ORs its flag bits onto it.
    static int directionMask(int dx, int dy) {
        return computeAngle(dx, dy);
    }

    // Unit's name for the quadratic curve point; the point goes to bezierX/bezierY.
    static void arcPoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        bezier(x0, y0, x1, y1, x2, y2, t);
    }

    // 8.8 fixed point to pixels, rounded: the name Unit, Actor and GameScreen call it by.
    static final int fromFixed(int value) {
        return roundFixed(value);
    }

    // Unit's debug outline.
    static final void drawDebugRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        drawRect(g, x, y, rectWidth, rectHeight);
    }

    // Unit's names for switching a draw effect on and off around one draw.
    static final void beginOverlay(int flag) {
        enableFlag(flag);
    }

    static final void endOverlay(int flag) {
        disableFlag(flag);
    }

    // The per-draw effect modes SpriteSheet checks before drawing through the effect path (flags 5-8 and 10-13).
    static final int getTransformMode() {
        return getMaskedFlags();
    }

    // SpriteSheet's name for the grey tint of effect 7.
    static final int tintColor(int argb) {
        return toGrayscale(argb);
    }

    // SpriteSheet's translucent outline under effect 10 (the anti-aliased rectangle with the colour's alpha).
    static final void drawRectAlpha(Graphics g, int x, int y, int rectWidth, int rectHeight, int argb) {
        drawAARect(g, x, y, rectWidth, rectHeight, argb);
    }

    // TileLayer frees memory after it drops a player.
    static void freeMemory() {
        // Only asks the VM for a collection, which it may decline.
        System.gc();
    }

    // The sound type's MIME name, from the table loadStrings reads.
    static String getSoundType(int type) {
        // An index past the loaded table gives the empty string.
        return getString(type);
    }

    // TileLayer's one-argument form: one scale for effect 11.
    static final void setEffectValue(int scale) {
        setAllEffects(scale);
    }
}
