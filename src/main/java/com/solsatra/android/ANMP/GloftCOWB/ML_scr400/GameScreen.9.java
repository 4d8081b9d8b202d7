package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants
{
    public static int screenState;
    public static Sprite2[] sprites;
    public static int focusSlot;
    public static int scrollOffset;
    public static int menuOption;
    private static int frameCounter;
    public static int menuVisibleCount;
    private static int layoutMode;
    private static int fadeDirection;
    private static long frameTick;
    private static int layoutVariant;
    private static boolean dialogOpen;
    static boolean initialized;
    private static int selectedIndex;
    private static GameActivity focusOwner;
    static boolean alphaProcessed;
    private static int[][] pfxParams;
    private static byte[][] byteTable;
    private static int[] slotValues;
    private static int[] itemFlags;
    private static int[][] animKeyframes;
    private static int[][] anchorPoints;
    private static boolean menuFlag;
    private static boolean cutsceneDone;
    private static boolean isEffectsOn;
    static short[][][] animTable;
    private static short[][][] frameBuffer;
    private static short[][] cellTable;
    private static short[][] extraRecords;
    private static Sprite[] actorTable;
    private static int activeSlot;
    static int currentFrame;
    private static int currentFrame2;
    private static boolean frameLoaded;

    /**
     * Builds an alpha-only mask in dst from a horizontal band defined by pfxParams[8], colored
     * with the mask color, and flags alphaProcessed.
     */
    private static final int[] applyFadeMask(ClipTarget p, int[] src, int[] dst, int srcOrigX, int srcOrigY, int width, int height, boolean keepAlpha)
    {
        int centerX = pfxParams[8][1];
        int circleWidth = pfxParams[8][2];
        int maskColor = pfxParams[8][3] & 0xffffff;
        int shiftBits = pfxParams[8][5];
        // Full-scale value for the ramp; only its low 8 bits reach the alpha channel, so a
        // shiftBits above 8 wraps.
        int maxVal = (1 << shiftBits) - 1;
        // When pfxParams[8][4] is nonzero, centerX is read as an absolute position and turned into
        // the band's left edge relative to the copied area; otherwise centerX is already used as
        // that left edge.
        int offsetX = pfxParams[8][4] != 0 ? centerX - srcOrigX - (circleWidth >> 1) : centerX;

        // Fills src with the region's pixels before the mask reads their alpha; src must hold at
        // least width * height entries.
        scanlineCopy(p, src, 0, width, srcOrigX, srcOrigY, width, height, true);

        if(!keepAlpha)
        {
            int pixelIndex = 0;
            for(int i = 0; i < height; i++)
            {
                for(int j = 0; j < width; j++)
                {
                    int distance = 0;
                    // Both band bounds are exclusive, so the columns at offsetX and offsetX +
                    // circleWidth get alpha 0; only source pixels with nonzero alpha inside the
                    // band receive the ramp.
                    boolean inX = (j > offsetX) && (j < (offsetX + circleWidth));
                    if(inX && ((src[pixelIndex] & 0xff000000) != 0))
                    {
                        int delta = j - ((circleWidth >> 1) + offsetX);
                        int absDelta = delta < 0 ? -delta : delta;
                        // This branch subtracts 1 before dividing and the keepAlpha branch does
                        // not, so the two ramps can differ by one step for the same pixel.
                        int scaled = (absDelta << shiftBits) - 1;
                        // Distance falls linearly from maxVal at the band center to near zero at
                        // its edges: shiftBits 8 and circleWidth 40 give half width 20, so a pixel
                        // 10 from the center gets 255 - (2559 / 20) = 128.
                        distance = maxVal - (scaled / (circleWidth >> 1));
                    }

                    dst[pixelIndex] = ((distance & 255) << 24) | maskColor;
                    pixelIndex++;
                }
            }
        }
        else
        {
            int pixelIndex = 0;
            for(int i = 0; i < height; i++)
            {
                for(int j = 0; j < width; j++)
                {
                    int distance = 0;
                    boolean inX = (j > offsetX) && (j < (offsetX + circleWidth));
                    if(inX && ((src[pixelIndex] & 0xff000000) != 0))
                    {
                        int delta = j - ((circleWidth >> 1) + offsetX);
                        int absDelta = delta < 0 ? -delta : delta;
                        int scaled = (absDelta << shiftBits);
                        distance = maxVal - (scaled / (circleWidth >> 1));
                    }

                    // Scale the mask by the source pixel's own alpha
                    int alpha = (distance * (src[pixelIndex] >>> 24)) >> 8;
                    // With keepAlpha, the ramp is multiplied by the source alpha and shifted down
                    // by 8, so a fully opaque source pixel (255) at the ramp peak of 255 ends up
                    // at 254, not 255.
                    dst[pixelIndex] = ((alpha & 255) << 24) | maskColor;
                    pixelIndex++;
                }
            }
        }

        alphaProcessed = true;
        return dst;
    }

    private static final int[] mapPaletteIndices(byte[] indices, int[] palette, int[] out)
    {
        // The buffer may be shared, so it must hold at least indices.length entries; a smaller one
        // is reported through expect.
        int[] result = Sprite2.getTempBuffer(out);

        if(result.length < indices.length)
        {
            expect(false, "PFX_GetPalIndexARGB error: temporal buffer is too small " + result.length + " . At least " + indices.length + " is needed");
        }

        int i = indices.length;
        while(--i >= 0)
        {
            // Masks to 0..255 so bytes above 127 index the palette instead of going negative; the
            // palette needs 256 entries for the full range.
            int index = indices[i] & 0xff;
            result[i] = palette[index];
        }

        return result;
    }

    private static int[] readRecordBounds(int[] out, int groupIdx, int frameIdx)
    {
        int[] result = null;
        // Only records whose type tag is 209 carry bounds; any other record gives null and leaves
        // out untouched.
        if(animTable[groupIdx][frameIdx][0] == 209)
        {
            if(out == null)
            {
                out = new int[4];
            }

            int offset = 2;
            out[0] = animTable[groupIdx][frameIdx][offset];
            out[1] = animTable[groupIdx][frameIdx][offset + 1];
            // Offset + 2 is skipped, so out holds the fields at offsets 2, 3, 5 and 6.
            out[2] = animTable[groupIdx][frameIdx][offset + 3];
            out[3] = animTable[groupIdx][frameIdx][offset + 4];
            result = out;
        }

        return result;
    }

    /**
     * A negative alpha desaturates with color as the blend amount; a non-negative alpha writes
     * grey pixels with a new alpha and flags alphaProcessed. Pixels are processed from the last
     * index down to 0.
     */
    private static final int[] tintPixels(int[] src, int[] out, int nPixels, int color, int alpha, boolean keepProfile, boolean toAlphaChannel)
    {
        if(alpha < 0)
        {
            if(color <= 0)
            {
                int pixelIndex;
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int pixelValue = src[pixelIndex];
                    int intensity = ((pixelValue >> 16) & 255) & 0xff;
                    // Copies the red channel into green and blue to make a grey image, keeping the
                    // original alpha and red.
                    out[pixelIndex] = ((pixelValue & -65536) | ((intensity) << 8) | (intensity));
                }
            }
            else
            {
                if(color >= 255)
                {
                    // A color of 255 or more means no desaturation, so the source array itself is
                    // returned rather than out.
                    return src;
                }

                int pixelIndex;
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int pixelValue = src[pixelIndex];
                    int intensity = ((pixelValue >> 16) & 255) & 0xff;
                    out[pixelIndex] = (pixelValue & -65536);
                    // Moves green and blue toward their original values by color/256, so a color
                    // of 128 lands halfway between the grey and the source pixel.
                    out[pixelIndex] = ((out[pixelIndex]) | ((intensity + ((((((pixelValue >> 8) & 255) & 0xff)) - intensity) * color >> 8) & 255) << 8));
                    out[pixelIndex] = ((out[pixelIndex]) | ((intensity + (((pixelValue & 255) - intensity) * color >> 8)) & 255));
                }
            }
        }
        else
        {
            int pixelIndex;
            alphaProcessed = true;
            if (toAlphaChannel)
            {
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                    // Scales the existing alpha by alpha/256, so a source alpha of 255 with alpha
                    // 128 gives 127.
                    out[pixelIndex] = (intensity | (((((src[pixelIndex] >>> 24) * alpha >> 8)) & 255) << 24) | (intensity << 16) | (intensity << 8));
                }
            }
            else
            {
                if(keepProfile)
                {
                    int finalAlpha = alpha << 24;
                    while (nPixels != 0)
                    {
                        pixelIndex = --nPixels;
                        // Only the magenta mask 0xFF00FF is checked, so any pixel whose red and
                        // blue are both 255 is cleared to fully transparent, whatever its green.
                        if ((0xff00ff & src[pixelIndex]) != 0xff00ff)
                        {
                            int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                            out[pixelIndex] = (intensity | ((intensity << 16) | finalAlpha | (intensity << 8)));
                        }
                        else
                        {
                            out[pixelIndex] = 0;
                        }
                    }
                }
                else
                {
                    int finalAlpha2 = alpha << 24;
                    while (nPixels != 0)
                    {
                        pixelIndex = --nPixels;
                        int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                        out[pixelIndex] = (intensity | ((intensity << 16) | finalAlpha2 | (intensity << 8)));
                    }
                }
            }
        }
        return out;
    }

    private static final int[] applyAlpha(int[] src, int[] dst, int nPixels, int alpha, boolean keepProfile, boolean isPremultiplied)
    {
        int newAlpha = 0xff;
        // Clamps the requested alpha to 0..255; a value of 300 becomes 255 and -5 becomes 0.
        newAlpha = (alpha < 0 ? 0 : alpha > 255 ? 0xff : alpha) & 0xff;
        if (isPremultiplied)
        {
            while (nPixels-- > 0)
            {
                // Scales each pixel's own alpha instead of replacing it, so a half-transparent
                // pixel stays proportionally fainter.
                dst[nPixels] = (((src[nPixels] >>> 24) * newAlpha >> 8) & 255) << 24 | (src[nPixels] & 0xffffff);
            }
        }
        else if(keepProfile)
        {
            int newVal = newAlpha << 24;
            while (nPixels-- > 0)
            {
                // Pixels that are exactly magenta 0xFF00FF are treated as the transparent key and
                // written as 0.
                if ((src[nPixels] & 0xffffff) != 0xff00ff)
                {
                    dst[nPixels] = newVal | (src[nPixels] & 0xffffff);
                }
                else
                {
                    dst[nPixels] = 0;
                }
            }
        }
        else
        {
            int newVal = newAlpha << 24;
            while (nPixels-- > 0)
            {
                dst[nPixels] = newVal | (src[nPixels] & 0xffffff);
            }
        }

        alphaProcessed = true;
        return dst;
    }


    private static int[] computeSlotBounds(short[] keyframe)
    {
        int[] bounds = new int[4];
        short spriteId = keyframe[5];
        short animId = keyframe[6];
        short baseX = keyframe[2];
        short baseY = keyframe[3];

        Sprite2 spr = sprites[PaletteConstants.spriteIndex[spriteId]];
        // Animated entries take the rect of frame 0 relative to the keyframe origin, already as a
        // width and height; static frames return corner coordinates that are converted here to a
        // width and height.
        if(spr.getAnimFrameCount(animId) > 0)
        {
            int[] frameRect = new int[4];
            spr.getAnimFrameRect(animId, 0, frameRect, 0);
            bounds[0] = baseX + frameRect[0];
            bounds[1] = baseY + frameRect[1];
            bounds[2] = frameRect[2];
            bounds[3] = frameRect[3];
        }
        else
        {
            int[] frameRect = new int[4];
            spr.getFrameRect(frameRect, animId, baseX, baseY, 0);
            bounds[0] = frameRect[0];
            bounds[1] = frameRect[1];
            bounds[2] = (frameRect[2] - frameRect[0]);
            bounds[3] = (frameRect[3] - frameRect[1]);
        }

        return bounds;
    }

    private static short[] createSpriteRecord(int x, int y, int index, short[] keyframe)
    {
        // The record is a 5-short header (type 205, x, y, index, payload size) followed by the
        // payload; the writes below assume a payload of at least 13 shorts.
        int recordSize = getSlotSize(205);
        short[] record = new short[5 + recordSize];
        record[0] = 205;
        record[4] = (short)recordSize;
        record[1] = (short)x;
        record[2] = (short)y;
        record[3] = (short)index;
        record[5] = keyframe[5];
        record[6] = keyframe[6];
        record[7] = keyframe[7];
        // Keyframe field 8 is not copied; field 9 goes into record slot 8, the slot the
        // slot-drawing code overwrites with a frame number.
        record[8] = keyframe[9];
        record[9] = 1;
        record[10] = 1;
        record[11] = 0;
        record[12] = 0;
        record[13] = 0;
        record[14] = 0;
        record[15] = 0;
        record[16] = 0;
        record[17] = (short)-1;

        return record;
    }

    private static void clearSpriteData()
    {
        // Every one of the 33 groups starts out null, so they must be loaded before drawSlots or
        // the other draw methods index them.
        animTable = new short[33][][];
        frameBuffer = new short[33][][];
        for (int i = 0; i < 33; i++)
        {
            animTable[i] = null;
            frameBuffer[i] = null;
        }

        cellTable = null;
        extraRecords = null;
        actorTable = null;
        frameLoaded = false;
    }

    static final void reloadSlotLayers(int pfxSlot)
    {
        setPfxParam(11, 1, pfxSlot);
        setPfxParam(11, 3, pfxSlot);
        setPfxParam(11, 4, pfxSlot);
    }

    private static void drawSlots()
    {
        if (!frameLoaded)
        {
            int[] slotOffsets = itemFlags;
            int aniGroup = currentFrame;
            int aniFrame = currentFrame2;
            int sel = focusSlot;
            int n = frameCounter;
            int scroll = scrollOffset;
            int maxVis = menuVisibleCount;
            short xOffset = animTable[aniGroup][aniFrame][9];
            short yOffset = animTable[aniGroup][aniFrame][10];

            // Slots wrap around modulo n as the list scrolls; n of 0 with a positive
            // menuVisibleCount would divide by zero.
            for (int i = 0; i < Math.min(n, maxVis); i++)
            {
                int slotIdx = (scroll + i) % n;
                int yDelta = -((xOffset + yOffset) * scroll);
                int repIdx;
                int visIdx;

                // cellTable holds blocks of n records: 0..n-1 normal, n..2n-1 selected, 2n..3n-1
                // flagged (top bit set) backgrounds, with matching content at 4n, 5n and 6n.
                if (sel == slotIdx)
                {
                    repIdx = slotIdx + n;
                    visIdx = 5 * n + slotIdx;
                }
                else if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
                {
                    repIdx = (n << 1) + slotIdx;
                    visIdx = 6 * n + slotIdx;
                }
                else
                {
                    repIdx = 0 + slotIdx;
                    visIdx = (n << 2) + slotIdx;
                }

                applyFrame(cellTable[repIdx], 0, yDelta);

                if (activeSlot != slotIdx)
                {
                    // The low 28 bits of an item flag give the frame to draw; the top bit only
                    // marks the flagged style.
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], 0, yDelta);
                }
            }
        }
        else
        {
            int[] slotOffsets = itemFlags;
            int aniGroup = currentFrame;
            int sel = focusSlot;
            int n = frameCounter;

            // Each slot keeps a pair of records: background at 2*i, content at 2*i+1
            for (int i = 0; i < n; i++)
            {
                int repIdx = i << 1;
                int visIdx = (i << 1) + 1;

                if (cellTable[repIdx] != null)
                {
                    int recordIdx = (i << 1) + 1;
                    short repFrame;
                    short visFrame;

                    if (sel == i)
                    {
                        repFrame = animTable[aniGroup][recordIdx][10];
                        visFrame = animTable[aniGroup][recordIdx][15];
                    }
                    else if ((slotOffsets[i] & 0x80000000) == Integer.MIN_VALUE)
                    {
                        repFrame = animTable[aniGroup][recordIdx][11];
                        visFrame = animTable[aniGroup][recordIdx][16];
                    }
                    else
                    {
                        visFrame = animTable[aniGroup][recordIdx][14];
                        repFrame = -1;
                    }

                    // The shared record is copied so that changing its frame field for this draw
                    // does not alter cellTable.
                    short[] repRecord = new short[cellTable[repIdx].length];
                    for (int k = 0; k < cellTable[repIdx].length; k++)
                    {
                        repRecord[k] = cellTable[repIdx][k];
                    }

                    if (repFrame > -1)
                    {
                        repRecord[8] = repFrame;
                    }

                    applyFrame(repRecord, 0, 0);

                    if (activeSlot != i)
                    {
                        short[] visRecord = new short[cellTable[visIdx].length];
                        for (int k = 0; k < cellTable[visIdx].length; k++)
                        {
                            visRecord[k] = cellTable[visIdx][k];
                        }

                        if (visFrame > -1)
                        {
                            visRecord[8] = visFrame;
                        }

                        drawShortFrame(slotOffsets[i] & 0xFFFFFFF, aniGroup, visRecord, 0, 0);
                    }
                }
            }
        }
    }

    private static void drawAnchoredSlots()
    {
        int[] slotOffsets = itemFlags;
        int aniGroup = currentFrame;
        int sel = focusSlot;
        int n = frameCounter;
        int scroll = scrollOffset;
        int maxVis = menuVisibleCount;
        int xVar = Dimensions.rowHeight;
        int yVar = Dimensions.rowSpacing;

        for (int pass = 0; pass < 2; pass++)
        {
            for (int i = 0; i < Math.min(n, maxVis); i++)
            {
                int slotIdx = (scroll + i) % n;
                int yDelta = -((xVar + yVar) * scroll);
                int repIdx;
                int visIdx;
                boolean selected = (sel == slotIdx);

                // The selected slot is drawn on the first pass, the others on the second
                if ((!selected && (pass == 0)) || (selected && (pass == 1)))
                {
                    continue;
                }

                if (selected)
                {
                    // While fading out (except layoutMode 2 with layoutVariant 18), the selected
                    // background alternates each blinkPeriod ticks between its normal record and
                    // the 3n block.
                    if (((fadeDirection == -1) && (layoutMode != 2)) || ((fadeDirection == -1) && (layoutMode == 2) && (layoutVariant != 18)))
                    {
                        boolean blink = ((frameTick / Dimensions.blinkPeriod) % 2) != 0;
                        repIdx = blink ? slotIdx : slotIdx + 3 * n;
                        visIdx = 7 * n + slotIdx;
                    }
                    else
                    {
                        repIdx = slotIdx + n;
                        visIdx = 5 * n + slotIdx;
                    }

                    // Keeps the selected slot's background and content positions in anchorPoints
                    // for use elsewhere.
                    anchorPoints[0][0] = cellTable[repIdx][2];
                    anchorPoints[0][1] = cellTable[repIdx][3];
                    anchorPoints[1][0] = cellTable[visIdx][2];
                    anchorPoints[1][1] = cellTable[visIdx][3];
                }
                else
                {
                    if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
                    {
                        repIdx = (n << 1) + slotIdx;
                        visIdx = 6 * n + slotIdx;
                    }
                    else
                    {
                        repIdx = 0 + slotIdx;
                        visIdx = (n << 2) + slotIdx;
                    }
                }

                // animKeyframes rows from index 2 hold per-row offsets in 8.8 fixed point; the
                // shift drops the fraction.
                int xDelta = animKeyframes[i + 2][0] >> 8;
                int yDelta2 = animKeyframes[i + 2][1] >> 8;

                // In screen state 6 the rows are drawn at their base positions, ignoring scroll
                // and animated offsets.
                if (screenState == 6)
                {
                    yDelta = 0;
                    xDelta = 0;
                    yDelta2 = 0;
                }

                applyFrame(cellTable[repIdx], 0 + xDelta, yDelta + yDelta2);

                if (activeSlot != slotIdx)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], xDelta, yDelta + yDelta2);
                }
            }
        }
    }

    private static void drawEdgeSlots()
    {
        int xVar = Dimensions.rowHeight;
        int yVar = Dimensions.rowSpacing;
        int[] slotOffsets = itemFlags;
        int aniGroup = currentFrame;
        int sel = focusSlot;
        int n = frameCounter;
        int scroll = scrollOffset;
        int maxVis = menuVisibleCount;

        for (int i = 0; i < Math.min(n, maxVis); i++)
        {
            int slotIdx = (scroll + i) % n;
            int yDelta = -((xVar + yVar) * scroll);
            int repIdx;
            int visIdx;

            if (sel == slotIdx)
            {
                repIdx = slotIdx + n;
                visIdx = 5 * n + slotIdx;
            }
            else if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
            {
                repIdx = (n << 1) + slotIdx;
                visIdx = 6 * n + slotIdx;
            }
            else
            {
                repIdx = 0 + slotIdx;
                visIdx = (n << 2) + slotIdx;
            }

            int yDelta2 = animKeyframes[i + 2][1] >> 8;
            applyFrame(cellTable[repIdx], 0, yDelta + yDelta2);

            if (activeSlot != slotIdx)
            {
                // Entries 10, 11 and 57 get an on/off icon (frame 12 or 13) next to their label
                if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 10)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Dimensions.toggleShift + Dimensions.togglePadding, yDelta + yDelta2);
                    // The toggle icon goes to the right of the label, which is moved left to make
                    // room.
                    drawShortFrame(cutsceneDone ? 12 :  13, aniGroup, cellTable[visIdx], (Dimensions.toggleShift << 1) + (Dimensions.togglePadding << 1), yDelta + yDelta2);
                }
                else if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 11)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Dimensions.toggleShift + Dimensions.togglePadding, yDelta + yDelta2);
                    drawShortFrame(isEffectsOn ? 12 : 13, aniGroup, cellTable[visIdx], (Dimensions.toggleShift << 1) + (Dimensions.togglePadding << 1), yDelta + yDelta2);
                }
                else if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 57)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Dimensions.toggleShift + Dimensions.togglePadding - Dimensions.extraShift, yDelta + yDelta2);
                    drawShortFrame(dialogOpen ? 12 : 13, aniGroup, cellTable[visIdx], (Dimensions.toggleShift << 1) + (Dimensions.togglePadding << 1), yDelta + yDelta2);
                }
                else
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], 0, yDelta + yDelta2);
                }
            }
        }
    }

    protected static void ensureLoaded()
    {
        if (!initialized)
        {
            // Set before Sprite.init so that a repeat call never runs init twice.
            initialized = true;
            Sprite.init();
        }
    }

    private void claimFocus()
    {
        setFrozen(true);
        // Makes this canvas current only when the owner shows something else, so an
        // already-current canvas is not set again.
        if ((GameScreen.focusOwner != null) && (GameScreen.focusOwner.getCurrent() != this))
        {
            GameScreen.focusOwner.setCurrent((BaseCanvas) this);
        }
    }

    protected static final void resetSelection()
    {
        selectedIndex = -1;
    }
}
