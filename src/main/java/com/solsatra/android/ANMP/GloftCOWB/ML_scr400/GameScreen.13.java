package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.IOException;
import java.io.InputStream;

// This file is one excerpt of a larger class. It holds the level and frame loading,
// pixel blending, clipping and text loading routines, plus their shared state.
// Members used here and declared in other parts of the class:
//   static int decodeSize(int code)
//   private static void copyFrameData(int frame)
//   private static int getSlotSize(int kind)
//   private static int setTextState(int state)
//   static final void releasePackStreams()
//   private static int readByte()
//   private static int readLittleEndianInt()
//   private static void applyMode(int mode)
//   private static void resetBuffers()
//   private static int readStreamByte(InputStream stream) throws IOException
//   private static int multiplyScaled(int a, int b)
//   private static int divideRatio(int a, int b)
//   public static int applyLanguage(int code)
//   private static void setItemMode(int mode, int value)
//   static short readShortAt(byte[] data, int pos)
//   static final byte[] loadPackData(int index)
//   readShortArray(byte[] data, int pos, short[] slot)
//   require(boolean condition, String message)
//   writePixels(ClipTarget target, int[] pixels, int offset, int y, int w, int h, int stride, int rows, boolean flag)
//   languageSuffix(int language)
//   readPackBytes(byte[] buffer, int offset, int length)
public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    private static void loadFrame(int frameIndex, boolean flag) {
        if (animTable[frameIndex] != null) {
            copyFrameData(frameIndex);
        } else {
            byte[] data = loadPackData(frameIndex);
            int count = 0;

            int step;
            // The first pass only counts records so both per-frame tables can be sized exactly; a
            // type outside 201..209 adds no body bytes, so the next record is read right after its
            // 8 common bytes.
            for (int pos = 0; pos < data.length; pos += step) {
                count++;
                int type = data[pos] & 0xFF;
                // each record is 8 common bytes followed by a type-specific body
                pos += 8;
                switch (type) {
                    case 201:
                        step = 9;
                        break;
                    case 202:
                        step = 10;
                        break;
                    case 203:
                        step = 14;
                        break;
                    case 204:
                        step = 16;
                        break;
                    case 205:
                        step = 18;
                        break;
                    case 206:
                        step = 12;
                        break;
                    case 207:
                        step = 13;
                        break;
                    case 208:
                        step = 1;
                        break;
                    case 209:
                        step = 4;
                        break;
                    default:
                        step = 0;
                        break;
                }
            }

            frameBuffer[frameIndex] = new short[count][];
            animTable[frameIndex] = new short[count][];

            int pos = 0;
            // The second pass must walk records in the same order as the counting pass;
            // readShortArray is expected to consume the 8 common bytes and return the position of
            // the body.
            for (int k = 0; k < count; k++) {
                int type = data[pos] & 0xFF;
                // Five extra shorts beyond getSlotSize(type) leave room for the common fields at
                // slot[0..4], so the body always starts at slot[5].
                short[] slot = frameBuffer[frameIndex][k] = new short[getSlotSize(type) + 5];

                switch (type) {
                    case 201:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShortAt(data, pos);
                        pos += 2;
                        slot[6] = readShortAt(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        break;
                    case 202:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShortAt(data, pos);
                        pos += 2;
                        slot[6] = readShortAt(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        break;
                    case 203:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShortAt(data, pos);
                        pos += 2;
                        slot[6] = readShortAt(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = (short) (data[pos++] & 0xFF);
                        slot[14] = (short) (data[pos++] & 0xFF);
                        slot[15] = (short) (data[pos++] & 0xFF);
                        slot[16] = (short) (data[pos++] & 0xFF);
                        break;
                    case 204:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShortAt(data, pos);
                        pos += 2;
                        slot[6] = readShortAt(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = readShortAt(data, pos);
                        pos += 2;
                        slot[13] = readShortAt(data, pos);
                        pos += 2;
                        slot[14] = readShortAt(data, pos);
                        pos += 2;
                        slot[15] = (short) (data[pos++] & 0xFF);
                        break;
                    case 205:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        slot[6] = (short) (data[pos++] & 0xFF);
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = readShortAt(data, pos);
                        pos += 2;
                        slot[14] = readShortAt(data, pos);
                        pos += 2;
                        slot[15] = readShortAt(data, pos);
                        pos += 2;
                        slot[16] = readShortAt(data, pos);
                        // slot[17] has no source bytes; it is set to -1 here, and the extra 2 in
                        // the next advance skips a two-byte field the loader does not keep,
                        // keeping the body at 18 bytes.
                        slot[17] = -1;
                        pos += 2 + 2;
                        break;
                    case 206:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        slot[6] = readShortAt(data, pos);
                        pos += 2;
                        slot[7] = readShortAt(data, pos);
                        pos += 2;
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = (short) (data[pos++] & 0xFF);
                        slot[14] = (short) (data[pos++] & 0xFF);
                        break;
                    case 207:
                        pos = readShortArray(data, pos, slot);
                        // Unlike the other types, these 13 body bytes are sign-extended, so a
                        // stored 0xFF becomes -1 rather than 255.
                        slot[5] = (short) data[pos++];
                        slot[6] = (short) data[pos++];
                        slot[7] = (short) data[pos++];
                        slot[8] = (short) data[pos++];
                        slot[9] = (short) data[pos++];
                        slot[10] = (short) data[pos++];
                        slot[11] = (short) data[pos++];
                        slot[12] = (short) data[pos++];
                        slot[13] = (short) data[pos++];
                        slot[14] = (short) data[pos++];
                        slot[15] = (short) data[pos++];
                        slot[16] = (short) data[pos++];
                        slot[17] = (short) data[pos++];
                        break;
                    case 208:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        break;
                    case 209:
                        pos = readShortArray(data, pos, slot);
                        // The 4-byte body holds two shorts; the cast is a no-op because
                        // readShortAt already returns a short.
                        slot[5] = (short) readShortAt(data, pos);
                        pos += 2;
                        slot[6] = (short) readShortAt(data, pos);
                        pos += 2;
                        break;
                }
            }

            // Both branches end here, so copyFrameData always runs on a parsed table; a frame is
            // parsed once and later calls reuse animTable.
            copyFrameData(frameIndex);
        }

    }

    private static void setItemList(int slot, int[] items, int mode) {
        lineCount = frameCounter = items.length;

        for (int i = 0; i < frameCounter; i++) {
            itemFlags[i] = items[i];
        }

        setItemMode(1, mode);
    }

    static final void drawRegion(ClipTarget clipTarget, int x, int y, int w, int h) {
        clipTarget.setClip(x, y, w, h);
    }

    private static final void writePixelData(ClipTarget clipTarget, int[] pixels, int x, int y, int w, int h, int stride, int rows, boolean flag) {
        if (pixels == null) {
            require(false, "Error in PFX_WritePixelData: source buffer is null!");
        }

        writePixels(clipTarget, pixels, 0, y, w, h, stride, rows, flag);
    }

    static void addSprite(Actor actor) {
        // Actors beyond 1500 are dropped without notice.
        if (objectCount < 1500) {
            objects[objectCount] = actor;
            objectCount++;
        }

    }

    private static void showText(String text) {
        textScroll = 0;
        fadeAlpha = -1;
        pendingLabel = text;
        // Text is wrapped to the screen width less 20 pixels before it is handed to the sprite.
        currentText = sprites[7].wrapText(pendingLabel, CameraConstants.SCREEN_WIDTH - 20);
        sprites[7].setText(currentText);
        needsRedraw = true;
    }

    private static void loadPaths(byte[] data) {

        int offset = 0;
        // The layer count is one signed byte, so a value above 127 reads as negative and makes the
        // array allocation throw.
        short count = (short) data[offset++];
        mapLayers = new byte[count][][];
        mapAttributes = new short[count];

        for (int i = 0; i < count; i++) {
            // Attributes are little-endian: bytes 0x34, 0x12 give 0x1234.
            mapAttributes[i] = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            byte frames = data[offset];
            mapLayers[i] = new byte[frames][];
            int[] frameOffsets = new int[frames];
            // Skips the frame-count byte plus two bytes the loop does not read.
            offset += 1 + 2;

            for (int f = 0; f < frames; f++) {
                byte kind = data[offset];
                // Each frame header has a kind byte and one more byte; kinds 2 and 3 carry two
                // extra header bytes before the group count.
                int p = offset + 1 + 1;
                switch (kind) {
                    case 1:
                        break;
                    case 2:
                        p += 2;
                        break;
                    case 3:
                        p += 2;
                }

                short groups = (short) ((data[p] & 255) + ((data[p + 1] & 255) << 8));
                p += 2;
                int q = p;

                // The scan only measures the frame so it can be copied whole; each group starts
                // with two skipped bytes and a byte giving its op count.
                for (int g = 0; g < groups; g++) {
                    q += 2;
                    byte n = data[q++];

                    for (int k = 0; k < n; k++) {
                        byte op = data[q++];
                        // Op is a signed byte, so op >= 100 covers only 100..127; negative ops and
                        // codes not listed add no operand bytes.
                        if (op >= 100) {
                            q += decodeSize(op);
                        } else {
                            switch (op) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    q += 2 + 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    q++;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    q += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Ops 34, 35, 36 take 2, 4, 6 operand bytes plus 2 more, e.g.
                                    // op 35 gives ((1 % 3 + 1) << 1) + 2 = 6.
                                    q += ((op - 34) % 3 + 1 << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // Shift binds looser than +, so ops 37, 38, 39 take 2, 4, 6
                                    // bytes, e.g. op 39 gives (5 % 3 + 1) << 1 = 6.
                                    q += (op - 34) % 3 + 1 << 1;
                            }
                        }
                    }
                }

                int len = q - offset;
                mapLayers[i][f] = new byte[len + 2];
                frameOffsets[f] = p - offset;
                System.arraycopy(data, offset, mapLayers[i][f], 0, len);
                // The two trailing bytes store the little-endian offset from the frame start to
                // its group data, e.g. 4 for kind 1 (kind byte, one more byte, two count bytes).
                mapLayers[i][f][len] = (byte) frameOffsets[f];
                mapLayers[i][f][len + 1] = (byte) (frameOffsets[f] >> 8);
                offset = q;
            }
        }

    }

    private static final void blendPixels(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int dstRow, int dstRowStep, int endRow, int width, int srcColStep) {
        int dstIndex = 0;

        // Rows stop only when dstRow equals endRow exactly; endRow must be reachable by adding
        // dstRowStep or the loop does not end.
        while (dstRow != endRow) {
            int srcIndex = srcRow + srcCol;

            // The loop runs width + 1 times, so width is the last column index, not the column
            // count; dstIndex is never reset, so dst is filled as one contiguous run whatever
            // dstRowStep is.
            for (int x = width; x >= 0; x--) {
                int sPix = src[srcIndex];
                int dPix = dst[dstIndex];
                int sG = sPix >> 8 & 255;
                int sB = sPix & 255;
                int dR = dPix >> 16 & 255;
                int dG = dPix >> 8 & 255;
                int dB = dPix & 255;
                // Each channel gains d * s / 64 and is capped at 255: s = 64 doubles the channel,
                // s = 0 leaves it unchanged. dst 100 with src 128 gives 100 + 200 = 300, capped to
                // 255.
                int rOut = ((sPix >> 16 & 255) * dR >> 6) + dR;
                if (rOut > 255) {
                    rOut = 255;
                }

                int gOut = (sG * dG >> 6) + dG;
                if (gOut > 255) {
                    gOut = 255;
                }

                int bOut = (sB * dB >> 6) + dB;
                if (bOut > 255) {
                    bOut = 255;
                }

                // The result is always written fully opaque, whatever the alpha of either input.
                dst[dstIndex] = bOut | -16777216 | rOut << 16 | gOut << 8;
                srcIndex += srcColStep;
                ++dstIndex;
            }

            dstRow += dstRowStep;
            srcRow += srcRowStep;
        }

    }

    /**
     * Bounds may come in either order; both ends are inclusive, so isInRange(5, 9, 5) is true.
     */
    private static boolean isInRange(int value, int a, int b) {
        boolean inside = false;
        if (a < b) {
            if (value >= a && value <= b) {
                inside = true;
            }
        } else if (value >= b && value <= a) {
            inside = true;
        }

        return inside;
    }

    private static boolean updateFade(boolean force) {
        // Any pending layout change forces a fade-out first, so the action below runs once the
        // screen reaches zero.
        if (layoutMode != 0 && fadeDirection != -1) {
            fadeDirection = -1;
        }

        if (fadeDirection > 0) {
            frameTick += fadeStep2;
            needsRedraw = true;
            // Fade-in is clamped at Dimensions.fadeLength and fade-out at 0; true is returned only
            // on the tick a fade completes.
            if (frameTick > Dimensions.fadeLength) {
                frameTick = Dimensions.fadeLength;
                fadeDirection = 0;
                return true;
            }
        } else if (fadeDirection < 0) {
            frameTick -= fadeStep2;
            needsRedraw = true;
            if (frameTick <= 0L) {
                frameTick = 0L;
                fadeDirection = 0;
                // Mode 4 with dataOffset 15 during phase 10 moves phase to 15 and applies mode 4
                // instead of mode 15.
                if (layoutMode == 4) {
                    if (dataOffset == 15 && phase == 10) {
                        phase = 15;
                        applyMode(4);
                    } else {
                        applyMode(dataOffset);
                    }
                } else if (layoutMode == 1) {
                    applyMode(4);
                } else if (layoutMode == 2) {
                    debugOverlay = true;
                    fadeDirection = 1;
                } else if (layoutMode == 3) {
                    debugOverlay = false;
                    fadeDirection = 1;
                }

                layoutMode = 0;
                return true;
            }
        }

        return false;
    }

    public static boolean isZeroRect(int[] rect) {
        return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
    }

    public static boolean isInside(int[] inner, int[] outer) {
        return inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3];
    }

    private static short[] copyShorts(short[] source) {
        short[] copy = new short[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    private static BackBuffer getStage() {
        return offscreenSprite;
    }

    private static void setLoadingFlag() {
        loadingFlag = 1;
    }

    private static void clearBusyFlag() {
        busyFlag = 0;
    }

    private static boolean isBusy() {
        return loadingFlag != 0 || busyFlag != 0;
    }

    private static void resetFlags2() {
        dirtyTick = 0;
    }

    static final int getFlagMask() {
        // 15840 is 0x3DE0, bits 5 to 9 and 11 to 13; clearFlagMask clears the same bits, since
        // -15841 is its complement.
        return dirtyTick & 15840;
    }

    static final void clearFlagMask() {
        dirtyTick &= -15841;
    }

    static final int getTableWidth() {
        int value = effectParams[11][1];
        // A stored value of 100 means the width comes from effectParams[11][3] instead.
        if (value == 100) {
            value = effectParams[11][3];
        }

        return value;
    }

    static final int getTableHeight() {
        int value = effectParams[11][1];
        // A stored value of 100 means the height comes from effectParams[11][4] instead.
        if (value == 100) {
            value = effectParams[11][4];
        }

        return value;
    }

    /**
     * Clips the infinite line through both points to the box; it returns 0 on a miss, 2 when both
     * ends meet, else 4, and puts the ends in intersectionPoints.
     */
    static int clipLine(int x1, int y1, int x2, int y2, int left, int top, int width, int height) {
        int right = left + width;
        int bottom = top + height;
        int finalX1;
        int finalY1;
        int finalX2;
        int finalY2;
        if (x1 - x2 == 0) {
            if (x2 < left || x2 > right) {
                return 0;
            }

            finalX1 = x2;
            finalX2 = x2;
            finalY1 = top;
            finalY2 = bottom;
        } else {
            // slope and yAtX1 are in the fixed-point scale of divideRatio and multiplyScaled; a
            // slope that rounds to 0 is treated as a horizontal line.
            int slope = divideRatio(y1 - y2, x1 - x2);
            if (slope == 0) {
                if (y2 < top || y2 > bottom) {
                    return 0;
                }

                finalY1 = y2;
                finalY2 = y2;
                finalX1 = left;
                finalX2 = right;
            } else {
                // yAtX1 is the line's y at x = 0, the intercept, found by stepping back from the
                // second point.
                int yAtX1 = -multiplyScaled(slope, x2) + y2;
                y2 = multiplyScaled(slope, left) + yAtX1;
                if (y2 < top || y2 > bottom) {
                    if (y2 < top) {
                        y2 = top;
                    } else {
                        y2 = bottom;
                    }

                    // When the line leaves through the top or bottom edge, x is solved from that
                    // edge's y instead of using the left edge.
                    finalX1 = divideRatio(yAtX1 - y2, -slope);
                    if (finalX1 >= left && finalX1 <= right) {
                        finalY1 = y2;
                    } else {
                        return 0;
                    }
                } else {
                    finalX1 = left;
                    finalY1 = y2;
                }

                y2 = yAtX1 + multiplyScaled(slope, right);
                if (y2 < top || y2 > bottom) {
                    if (y2 < top) {
                        y2 = top;
                    } else {
                        y2 = bottom;
                    }

                    finalX2 = divideRatio(yAtX1 - y2, -slope);
                    if (finalX2 >= left && finalX2 <= right) {
                        finalY2 = y2;
                    } else {
                        return 0;
                    }
                } else {
                    finalX2 = right;
                    finalY2 = y2;
                }
            }
        }

        intersectionPoints[0][0] = finalX1;
        intersectionPoints[0][1] = finalY1;
        intersectionPoints[1][0] = finalX2;
        intersectionPoints[1][1] = finalY2;
        return finalX1 == finalX2 && finalY1 == finalY2 ? 2 : 4;
    }

    static final int getHeight2(ClipTarget clipTarget) {
        return clipTarget.getHeight();
    }

    private static int readUnsignedShort(InputStream stream) throws IOException {
        // Bytes are read low first: 0x34 then 0x12 gives 0x1234.
        return readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8;
    }

    static int readInt2(byte[] data, int pos) {
        // Little-endian: bytes 01 00 00 80 give 0x80000001, which is negative in an int.
        return data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 24;
    }

    private static String formatThousands(String number) {
        int length = number.length();
        // Counts commas so none goes before the first digit: "123456" gets 1 and becomes
        // "123,456", "1234567" gets 2 and becomes "1,234,567".
        int commas = length % 3 == 0 ? length / 3 - 1 : length / 3;
        StringBuffer buffer = new StringBuffer(number);

        for (int i = 0; i < commas; i++) {
            // Inserting from the right keeps the earlier insert positions valid, as each comma
            // shifts only text to its right. A leading minus sign is counted as a digit.
            buffer.insert(length - (i + 1) * 3, ',');
        }

        return buffer.toString();
    }

    private static void loadText() {
        resetBuffers();
        applyLanguage(languageSuffix(languageId));
        setTextState(0);

        readByte();

        // A textCount of 0 makes the offsets[textCount - 1] read below throw.
        int textCount = readLittleEndianInt();
        new StringBuffer().append("textCount=").append(textCount).toString();
        labels = new String[textCount];
        int[] offsets = new int[textCount];

        for (int i = 0; i < textCount; i++) {
            offsets[i] = readLittleEndianInt();
        }

        // Offsets are cumulative end positions, so the last one is the size of the whole text
        // block.
        int totalBytes = offsets[textCount - 1];
        byte[] bytes = new byte[totalBytes];
        readPackBytes(bytes, 0, totalBytes);
        // Pack streams are released only after all string bytes are read into memory.
        releasePackStreams();

        for (int i = 0; i < textCount; i++) {
            try {
                if (i == 0) {
                    labels[i] = new String(bytes, 0, offsets[i], "UTF-8");
                } else {
                    labels[i] = new String(bytes, offsets[i - 1], offsets[i] - offsets[i - 1], "UTF-8");
                }
            } catch (Exception e) {
                // A decoding failure stops the loop, so that label and all later ones stay null.
                break;
            }
        }

    }
    public static int[] valueTable;

    public static Graphics3[] sprites;

    private static int lineCount;

    private static int frameCounter;

    private static int layoutMode;

    public static int phase;

    public static boolean debugOverlay;

    private static int textScroll;

    private static String currentText;

    private static int fadeDirection;

    private static long frameTick;

    private static boolean needsRedraw;

    private static int pendingValue;

    private static int dataOffset;

    private static int fadeAlpha;

    private static String pendingLabel;

    public static int configRevision;

    public static int actionCode;

    private static boolean pendingFlag;

    public static byte[][][] mapLayers;

    public static short[] mapAttributes;

    static int fadeStep2;

    static int[][] intersectionPoints;

    private static int dirtyTick;

    private static int[][] effectParams;

    private static BackBuffer offscreenSprite;

    private static int busyFlag;

    private static int loadingFlag;

    private static byte[][] animFrames;

    private static byte[][] animTables;

    private static byte[] spriteFlags;

    public static int languageId;

    private static String[] labels;

    private static int[] itemFlags;

    private static int[] layoutRows;

    private static int[] layoutColumns;

    private static int[] layoutCells;

    private static int frameOffset;

    private static boolean activeFlag;

    private static int heightHint;

    private static int fadeTarget;

    private static int objectCount;

    private static Actor[] objects;

    static short[][][] animTable;

    private static short[][][] frameBuffer;
}
