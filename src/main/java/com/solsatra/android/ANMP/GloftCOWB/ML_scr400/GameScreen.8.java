package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    private static int scratchValue;
    static boolean colorKeyed;
    static int srcWidth;
    static int srcHeight;
    /**
     * One whole unit in the 8.8 fixed-point values used throughout, so 256 is 1.0 and 128 is 0.5.
     */
    static final int unitScale = 256;
    private static int effectFlags;
    private static int[][] effectParams;
    private static byte[][] byteTables;
    private static int scratchX;
    private static int scratchY;

    // Draws an indexed image stretched onto a quad whose left and right edges are vertical.
    private static int[] drawIndexedTrapezoid(GfxContext gfx, byte[] pixels, int[] palette, int[] buffer, int leftX,
            int leftTopY, int srcW, int srcH, int rightX, int rightTopY, int rightBottomY, int leftBottomY, int flags) {
        int clipRight = ScreenBuffer.screenWidth;
        int clipBottom = ScreenBuffer.screenHeight;
        if (rightX > leftX && leftBottomY >= leftTopY && rightBottomY >= rightTopY && (rightX > 0 && leftX < clipRight)) {
            int span = rightX - leftX;
            int srcWidthFixed = srcW << 8;
            // Source advance per screen column in 8.8 fixed point. For example, srcW 64 over a
            // span of 128 gives 16384 / 128 = 128, so each screen column moves half a source
            // column.
            int srcStep = srcWidthFixed / span;
            int srcPos;
            // Flag bit 1 mirrors horizontally by starting at the last source column and walking
            // backwards.
            if ((flags & 1) != 0) {
                // Subtracting one unit makes srcPos point at column srcW - 1 rather than past the
                // end.
                srcPos = srcWidthFixed - unitScale;
                srcStep = -srcStep;
            } else {
                srcPos = 0;
            }
            // Both edge slopes are the change in Y per screen column, in 8.8 fixed point. A top
            // edge rising 20 pixels over 100 columns gives (20 << 8) / 100 = 51.
            int topSlope = (rightTopY - leftTopY << 8) / span;
            int bottomSlope = (rightBottomY - leftBottomY << 8) / span;
            int topRun = 0;
            // This guard avoids a divide by zero when the top edge is flat. In that case topRun
            // stays 0, so no columns are skipped for a top edge below the screen.
            if (rightTopY != leftTopY) {
                // Screen columns per one pixel of top-edge rise, in 8.8. A span of 100 with a rise
                // of 20 gives 25600 / 20 = 1280, which is 5 columns per pixel.
                topRun = (span << 8) / Math.abs(rightTopY - leftTopY);
            }
            int topYFixed = leftTopY << 8;
            int bottomYFixed = leftBottomY << 8;
            // Clipping at the left advances the source position and both edges by the hidden
            // columns, so the visible part still samples the same texels.
            if (leftX < 0) {
                int skip = 0 - leftX;
                span -= skip;
                srcPos = srcStep * skip + srcPos;
                // If skipping the hidden columns moves the sampler outside the image, nothing
                // visible remains to draw.
                if (srcPos < 0 || srcPos >= srcWidthFixed) {
                    return null;
                }
                bottomYFixed = skip * bottomSlope + bottomYFixed;
                leftTopY = fixedToInt(topSlope * skip + topYFixed);
                leftBottomY = fixedToInt(bottomYFixed);
                leftX = 0;
            }
            int srcColumn = fixedToInt(srcPos);
            if (srcColumn >= 0 && srcColumn < srcW && span > 0) {
                // When the quad runs past the right edge, the right-hand Y values are pulled back
                // along the slopes to the screen edge. Otherwise the quad's own right edge becomes
                // the clip bound for the strip loop.
                if (rightX > clipRight) {
                    int overflow = rightX - clipRight;
                    rightTopY = fixedToInt((rightTopY << 8) - topSlope * overflow);
                    rightBottomY = fixedToInt((rightBottomY << 8) - overflow * bottomSlope);
                    span -= overflow;
                } else {
                    clipRight = rightX;
                }
                // A top corner at or below the bottom of the screen means the leading columns show
                // nothing. topRun converts the vertical excess into columns to skip from the left.
                if (leftTopY >= clipBottom) {
                    int skipCols = fixedToInt((leftTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    leftX += skipCols;
                    srcPos += srcStep * skipCols;
                    if (srcPos < 0 || srcPos >= srcWidthFixed) {
                        return null;
                    }
                    leftBottomY = fixedToInt(bottomYFixed + skipCols * bottomSlope);
                    leftTopY = clipBottom - 1;
                }
                // This mirrors the case above for the right corner. The skipped columns come off
                // the right end, so clipRight is recomputed from the reduced span.
                if (rightTopY >= clipBottom) {
                    int skipCols = fixedToInt((rightTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    rightBottomY = fixedToInt((rightBottomY << 8) - skipCols * bottomSlope);
                    rightTopY = clipBottom - 1;
                    clipRight = leftX + span;
                }
                if (span > 0) {
                    int minY = Math.min(leftTopY, rightTopY);
                    int stripTop = minY < 0 ? 0 : minY;
                    int maxY = Math.max(rightBottomY, leftBottomY);
                    // This is the tallest column height after clamping to the screen. It sets how
                    // many columns of that height fit in the buffer.
                    int stripHeight = (maxY > clipBottom ? clipBottom : maxY) - stripTop;
                    if (stripHeight > 0) {
                        // Render in vertical strips as wide as the buffer allows
                        int stripWidth = buffer.length / stripHeight;
                        int stripCount = (clipRight - leftX) / stripWidth;
                        int prevTopY = leftTopY;
                        int strip = 0;
                        int prevBottomY = leftBottomY;
                        while (strip < stripCount) {
                            // Edge Y values at the strip's right side are interpolated linearly
                            // from the left corners in integer math. Each strip's bounding box
                            // therefore covers both of its ends.
                            int nextTopY = leftTopY + (rightTopY - leftTopY) * stripWidth * (strip + 1) / span;
                            int nextBottomY = leftBottomY + (rightBottomY - leftBottomY) * stripWidth * (strip + 1) / span;
                            int top = Math.min(prevTopY, nextTopY);
                            int bottom = Math.max(nextBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom > clipBottom) {
                                bottom = clipBottom;
                            }
                            int height = bottom - top;
                            // The strip renderer returns the advanced source position, and the
                            // next strip continues sampling from there.
                            srcPos = renderIndexedTrapezoidStrip(buffer, pixels, palette, stripWidth, height, srcW, srcH,
                                    srcPos, leftX + stripWidth * strip, leftX + (strip + 1) * stripWidth, top, bottom,
                                    prevTopY << 8, prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            // Each strip is blitted as soon as it is built, because the same
                            // buffer is reused for the next one.
                            drawRGB(gfx, buffer, 0, stripWidth, leftX + stripWidth * strip, top, stripWidth, height, true);
                            strip++;
                            prevTopY = nextTopY;
                            prevBottomY = nextBottomY;
                        }
                        // These are the columns left after the whole strips, drawn up to clipRight
                        // with their own width.
                        int remaining = span - stripWidth * stripCount;
                        if (remaining > 0) {
                            int top = Math.min(prevTopY, rightTopY);
                            int bottom = Math.max(rightBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            // Here the shared clipBottom is lowered to the remainder's bottom
                            // edge. Nothing after this step reads the screen bound.
                            if (bottom <= clipBottom) {
                                clipBottom = bottom;
                            }
                            int height = clipBottom - top;
                            renderIndexedTrapezoidStrip(buffer, pixels, palette, remaining, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * stripCount, clipRight, top, clipBottom, prevTopY << 8,
                                    prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, remaining, leftX + stripWidth * stripCount, top, remaining, height, true);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static int[] drawIndexedTransformed(GfxContext gfx, byte[] pixels, int[] palette, int[] buffer, int x, int y,
            int srcW, int outWidth, int transform, boolean firstPass, boolean secondPass, boolean readBackground) {
        return drawTransformed(gfx, decodeIndexed(pixels, palette, buffer), buffer, x, y, srcW, outWidth, transform,
                firstPass, secondPass, true);
    }

    // Applies the currently enabled pixel effect while drawing the image.
    static final int[] processEffects(GfxContext gfx, int[] src, int x, int y, int srcW, int srcH, int transform,
            boolean keyed, boolean alphaRequested) {
        // These statics are left describing the last image handled, so later code can read its
        // size and keying.
        colorKeyed = keyed;
        srcWidth = srcW;
        srcHeight = srcH;
        int[] pixels;
        // The effects in mask 0x1580 need the orientation applied up front. Transform bit 4 is a
        // 90-degree rotation, which swaps width and height before the pixels are reoriented.
        if ((effectFlags & 0x1580) != 0) {
            if ((transform & 4) != 0) {
                srcWidth = srcH;
                srcHeight = srcW;
                srcW = srcWidth;
                srcH = srcHeight;
            }
            pixels = ScreenBuffer.transform(src, srcW, srcH, transform);
        } else {
            pixels = src;
        }
        int[] buffer = ScreenBuffer.getBuffer(pixels, srcW, srcH);
        int[] result;
        // The effects are mutually exclusive and checked in priority order: scaling, then filter,
        // then blend, then the chain at the end.
        if ((effectFlags & 0x800) != 0) {
            boolean alphaBlend = useAlpha(alphaRequested, effectParams[11][0]);
            int scaleX = getScaleX();
            int scaleY = getScaleY();
            int opacity = effectParams[11][2];
            if (pixels == null) {
                debugAssert(false, "PFX_ProcessScaling: src cannot be null!");
            }
            int srcLength = pixels.length;
            if (srcW < 0) {
                debugAssert(false, "PFX_ProcessScaling: The module source width is negative!");
            }
            if (srcH < 0) {
                debugAssert(false, "PFX_ProcessScaling: The module source height is negative!");
            }
            if (scaleX < 0) {
                debugAssert(false, "PFX_ProcessScaling: The scale X is negative!");
            }
            if (scaleY < 0) {
                debugAssert(false, "PFX_ProcessScaling: The scale Y is negative!");
            }
            // The horizontal mirror (bit 1) is left out here because the scaler handles it by
            // sampling columns in reverse. Only the remaining transform bits are baked into the
            // pixels.
            int extraTransform = transform & ~1;
            if (extraTransform != 0) {
                if ((extraTransform & 4) != 0) {
                    srcWidth = srcH;
                    srcHeight = srcW;
                    srcW = srcWidth;
                    srcH = srcHeight;
                }
                pixels = ScreenBuffer.transform(pixels, srcW, srcH, extraTransform);
                buffer = ScreenBuffer.getBuffer(pixels, srcW, srcH);
            }
            // This is the scaled size, rounded up so that any fraction still yields a pixel. srcW
            // 33 at 50% gives 1650 / 100 = 16 with remainder 50, so destW is 17; srcW 30 at 150%
            // gives exactly 45.
            int baseW = srcW * scaleX / 100;
            int destW = (scaleX * srcW % 100 != 0 ? 1 : 0) + baseW;
            int baseH = srcH * scaleY / 100;
            int destH = (scaleY * srcH % 100 != 0 ? 1 : 0) + baseH;
            if (destW > 0 && destH > 0) {
                // Source step per destination pixel in 8.8. Scaling 32 source columns to 64 gives
                // 8192 / 64 = 128, so each source column is used twice.
                int stepX = (srcW << 8) / destW;
                int stepY = (srcH << 8) / destH;
                int clipRight = ScreenBuffer.screenWidth;
                int clipBottom = ScreenBuffer.screenHeight;
                clip: {
                    int visibleW;
                    int skipX;
                    // A negative x hides the first -x columns. skipX starts sampling there, and
                    // the image is drawn from x 0.
                    if (x < 0) {
                        visibleW = destW + x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        skipX = 0;
                        visibleW = destW;
                    }
                    int skipY;
                    if (y < 0) {
                        destH += y;
                        if (destH <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    // When the right edge is clipped, endX marks the last destination column to
                    // sample, measured from the unclipped left edge.
                    if (x + visibleW > clipRight) {
                        visibleW = clipRight - x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        endX = skipX + visibleW;
                    } else {
                        endX = destW;
                    }
                    // Rows below the screen are dropped by shrinking destH. If nothing remains,
                    // the whole draw is skipped.
                    if (y + destH <= clipBottom || (destH = clipBottom - y) > 0) {
                        // This is how many full clipped rows fit in the buffer at once. Each flush
                        // draws that many rows.
                        int rowsPerChunk = buffer.length / visibleW;
                        if (rowsPerChunk <= 0) {
                            new StringBuffer()
                                    .append("PFX_ProcessScaling Warning: Scale size is too big for the current buffer size: ")
                                    .append(buffer.length).append(" / ").append(visibleW).append(". Effect is not performed")
                                    .toString();
                        } else if (opacity < 0) {
                            // Fill the buffer bottom-up, flushing a chunk of rows at a time
                            int chunkSize = rowsPerChunk * visibleW;
                            int srcXStart;
                            // Columns are written right to left here, so the mirror sense flips:
                            // unmirrored output starts at the last column and steps backwards.
                            if ((transform & 1) != 0) {
                                srcXStart = (destW - endX) * stepX;
                            } else {
                                srcXStart = (endX - 1) * stepX;
                                stepX = -stepX;
                            }
                            // The first chunk flushed, which is the bottom of the image, holds the
                            // leftover rows, so every chunk after it is full. For example, destH
                            // 10 with 4 rows per chunk gives chunks of 2, 4 and 4.
                            int chunkRows = destH - destH / rowsPerChunk * rowsPerChunk;
                            if (chunkRows == 0) {
                                chunkRows = rowsPerChunk;
                            }
                            int bufPos = chunkRows * visibleW;
                            // The bottom chunk's screen Y. Later chunks move up by rowsPerChunk
                            // each.
                            int chunkY = y + destH - chunkRows;
                            int rowsLeft = chunkRows;
                            // Starts one row past the last visible source row, since the loop
                            // decrements before sampling.
                            int srcYFixed = (skipY + destH) * stepY;
                            while (--destH >= 0) {
                                srcYFixed -= stepY;
                                // The source row is truncated to an integer before multiplying by
                                // the width, then rescaled to 8.8 and offset by the column
                                // position.
                                int srcPos = ((srcYFixed >> 8) * srcW << 8) + srcXStart;
                                int col = endX;
                                while (true) {
                                    col--;
                                    if (col < skipX) {
                                        break;
                                    }
                                    if (srcPos >> 8 >= srcLength) {
                                        debugAssert(false, "PFX_ProcessScaling: Source image position it's outside image range!");
                                    }
                                    bufPos--;
                                    buffer[bufPos] = pixels[srcPos >> 8];
                                    srcPos += stepX;
                                }
                                if (--rowsLeft == 0) {
                                    drawRGB(gfx, buffer, 0, visibleW, x, chunkY, visibleW, chunkRows, keyed);
                                    chunkY -= rowsPerChunk;
                                    chunkRows = rowsPerChunk;
                                    // Later chunks are full, so filling restarts at the end of a
                                    // full-size chunk.
                                    bufPos = chunkSize;
                                    rowsLeft = rowsPerChunk;
                                }
                            }
                        } else {
                            int srcXStart;
                            if ((transform & 1) != 0) {
                                srcXStart = (destW - skipX - 1) * stepX;
                                stepX = -stepX;
                            } else {
                                srcXStart = skipX * stepX;
                            }
                            int rowsLeft;
                            // Without alpha blending or keying, every pixel gets the same constant
                            // alpha taken from opacity, and the source alpha is discarded.
                            if (!alphaBlend && !keyed) {
                                int alphaBits = (opacity & 0xff) << 24;
                                int bufPos = 0;
                                int row = 0;
                                int srcYFixed = skipY * stepY;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        buffer[bufPos] = pixels[(srcXFixed >> 8) + rowBase] & 0xffffff | alphaBits;
                                        col++;
                                        srcXFixed += stepX;
                                        bufPos++;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            } else if (!alphaBlend && keyed) {
                                // Keyed drawing writes 0 for key pixels, which makes them fully
                                // transparent. All other pixels get the constant opacity alpha.
                                int alphaBits = (opacity & 0xff) << 24;
                                int bufPos = 0;
                                int row = 0;
                                int srcYFixed = skipY * stepY;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        int rgb = pixels[(srcXFixed >> 8) + rowBase] & 0xffffff;
                                        // Magenta is the transparent key color
                                        if (rgb != 16711935) {
                                            buffer[bufPos] = rgb | alphaBits;
                                            bufPos++;
                                        } else {
                                            buffer[bufPos] = 0;
                                            bufPos++;
                                        }
                                        col++;
                                        srcXFixed += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            } else {
                                int srcYFixed = skipY * stepY;
                                int bufPos = 0;
                                int row = 0;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        int index = (srcXFixed >> 8) + rowBase;
                                        // With blending, the source alpha is scaled by opacity
                                        // over 256. Alpha 255 at opacity 128 gives 255 * 128 >> 8
                                        // = 127.
                                        int alphaBits = ((pixels[index] >>> 24) * opacity >> 8 & 0xff & 0xff) << 24;
                                        buffer[bufPos] = pixels[index] & 0xffffff | alphaBits;
                                        col++;
                                        srcXFixed += stepX;
                                        bufPos++;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            }
                            // Flushes the partial last chunk. y has already moved past every full
                            // chunk drawn so far.
                            if (rowsLeft != rowsPerChunk) {
                                drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk - rowsLeft, true);
                            }
                        }
                    }
                }
                result = null;
            } else {
                result = null;
            }
        } else if ((effectFlags & 0x400) != 0) {
            boolean alphaBlend = useAlpha(alphaRequested, effectParams[10][0]);
            // The filter and blend effects return a processed pixel array instead of drawing
            // directly.
            result = applyPixelFilter(pixels, buffer, srcW * srcH, effectParams[10][1], keyed, alphaBlend);
        } else if ((effectFlags & 0x80) != 0) {
            boolean alphaBlend = useAlpha(alphaRequested, effectParams[7][0]);
            result = applyPixelBlend(pixels, buffer, srcW * srcH, effectParams[7][2], effectParams[7][1], keyed, alphaBlend);
        } else {
            // Mask 0x100 draws with an effect. Masks 0x20 and 0x40 select transform passes.
            // Trapezoid drawing runs only when mode 2 is set under 0x2000 and 0x1000 is clear.
            // Otherwise the result is null.
            result = (effectFlags & 0x100) != 0 ? drawWithEffect(gfx, pixels, buffer, x, y, srcW, srcH, useAlpha(alphaRequested, effectParams[8][0]))
                    : (effectFlags & 0x20) != 0
                    ? drawTransformed(gfx, pixels, buffer, x, y, srcW, srcH, transform, (effectFlags & 0x20) != 0, (effectFlags & 0x40) != 0, true)
                    : (effectFlags & 0x40) != 0
                    ? drawTransformed(gfx, pixels, buffer, x, y, srcW, srcH, transform, (effectFlags & 0x20) != 0, (effectFlags & 0x40) != 0, true)
                    : (effectFlags & 0x1000) == 0 && (effectFlags & 0x2000) != 0 && effectParams[13][0] != 1 && effectParams[13][0] == 2
                    ? drawTrapezoid(gfx, pixels, buffer, x, y, srcW, srcH, effectParams[13][1], effectParams[13][2], effectParams[13][4], effectParams[13][6], transform) : null;
        }
        return result;
    }

    // Draws an image stretched onto a quad whose left and right edges are vertical.
    private static int[] drawTrapezoid(GfxContext gfx, int[] src, int[] buffer, int leftX, int leftTopY, int srcW, int srcH,
            int rightX, int rightTopY, int rightBottomY, int leftBottomY, int flags) {
        int clipRight = ScreenBuffer.screenWidth;
        int clipBottom = ScreenBuffer.screenHeight;
        if (rightX > leftX && leftBottomY >= leftTopY && rightBottomY >= rightTopY && (rightX > 0 && leftX < clipRight)) {
            int span = rightX - leftX;
            int srcWidthFixed = srcW << 8;
            int srcStep = srcWidthFixed / span;
            int srcPos;
            if ((flags & 1) != 0) {
                srcPos = srcWidthFixed - unitScale;
                srcStep = -srcStep;
            } else {
                srcPos = 0;
            }
            int topSlope = (rightTopY - leftTopY << 8) / span;
            int bottomSlope = (rightBottomY - leftBottomY << 8) / span;
            int topRun = 0;
            if (rightTopY != leftTopY) {
                topRun = (span << 8) / Math.abs(rightTopY - leftTopY);
            }
            int topYFixed = leftTopY << 8;
            int bottomYFixed = leftBottomY << 8;
            if (leftX < 0) {
                int skip = 0 - leftX;
                span -= skip;
                srcPos = srcStep * skip + srcPos;
                if (srcPos < 0 || srcPos >= srcWidthFixed) {
                    return null;
                }
                bottomYFixed = skip * bottomSlope + bottomYFixed;
                leftTopY = fixedToInt(topSlope * skip + topYFixed);
                leftBottomY = fixedToInt(bottomYFixed);
                leftX = 0;
            }
            int srcColumn = fixedToInt(srcPos);
            if (srcColumn >= 0 && srcColumn < srcW && span > 0) {
                if (rightX > clipRight) {
                    int overflow = rightX - clipRight;
                    rightTopY = fixedToInt((rightTopY << 8) - topSlope * overflow);
                    rightBottomY = fixedToInt((rightBottomY << 8) - overflow * bottomSlope);
                    span -= overflow;
                } else {
                    clipRight = rightX;
                }
                if (leftTopY >= clipBottom) {
                    int skipCols = fixedToInt((leftTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    leftX += skipCols;
                    srcPos += srcStep * skipCols;
                    if (srcPos < 0 || srcPos >= srcWidthFixed) {
                        return null;
                    }
                    leftBottomY = fixedToInt(bottomYFixed + skipCols * bottomSlope);
                    leftTopY = clipBottom - 1;
                }
                if (rightTopY >= clipBottom) {
                    int skipCols = fixedToInt((rightTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    rightBottomY = fixedToInt((rightBottomY << 8) - skipCols * bottomSlope);
                    rightTopY = clipBottom - 1;
                    clipRight = leftX + span;
                }
                if (span > 0) {
                    int minY = Math.min(leftTopY, rightTopY);
                    int stripTop = minY < 0 ? 0 : minY;
                    int maxY = Math.max(rightBottomY, leftBottomY);
                    int stripHeight = (maxY > clipBottom ? clipBottom : maxY) - stripTop;
                    if (stripHeight > 0) {
                        // Render in vertical strips as wide as the buffer allows
                        int stripWidth = buffer.length / stripHeight;
                        int stripCount = (clipRight - leftX) / stripWidth;
                        int prevTopY = leftTopY;
                        int strip = 0;
                        int prevBottomY = leftBottomY;
                        while (strip < stripCount) {
                            int nextTopY = leftTopY + (rightTopY - leftTopY) * stripWidth * (strip + 1) / span;
                            int nextBottomY = leftBottomY + (rightBottomY - leftBottomY) * stripWidth * (strip + 1) / span;
                            int top = Math.min(prevTopY, nextTopY);
                            int bottom = Math.max(nextBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom > clipBottom) {
                                bottom = clipBottom;
                            }
                            int height = bottom - top;
                            srcPos = renderTrapezoidStrip(buffer, src, stripWidth, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * strip, leftX + (strip + 1) * stripWidth, top, bottom,
                                    prevTopY << 8, prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, stripWidth, leftX + stripWidth * strip, top, stripWidth, height, true);
                            strip++;
                            prevTopY = nextTopY;
                            prevBottomY = nextBottomY;
                        }
                        int remaining = span - stripWidth * stripCount;
                        if (remaining > 0) {
                            int top = Math.min(prevTopY, rightTopY);
                            int bottom = Math.max(rightBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom <= clipBottom) {
                                clipBottom = bottom;
                            }
                            int height = clipBottom - top;
                            renderTrapezoidStrip(buffer, src, remaining, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * stripCount, clipRight, top, clipBottom, prevTopY << 8,
                                    prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, remaining, leftX + stripWidth * stripCount, top, remaining, height, true);
                        }
                    }
                }
            }
        }
        return null;
    }

    static final int[] drawTransformed(GfxContext gfx, int[] src, int[] buffer, int x, int y, int srcW, int outWidth,
            int transform, boolean firstPass, boolean secondPass, boolean readBackground) {
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        int outHeight;
        // A 90-degree rotation swaps the output width and height
        if ((transform & 4) != 0) {
            outHeight = srcW;
        } else {
            outHeight = outWidth;
            outWidth = srcW;
        }
        // The visible size is first clipped against the clip rectangle's right and bottom edges.
        int visibleH = y + outHeight > clipH + clipY ? clipH + clipY - y : outHeight;
        int visibleW = x + outWidth > clipW + clipX ? clipW + clipX - x : outWidth;
        int skipX;
        // For a left or top overhang, the hidden count is recorded and the visible size is
        // recomputed from the full size.
        if (x < clipX) {
            skipX = clipX - x;
            x = 0;
            visibleW = outWidth - skipX;
        } else {
            skipX = 0;
        }
        int skipY;
        if (y < clipY) {
            skipY = clipY - y;
            visibleH = outHeight - skipY;
            y = 0;
        } else {
            skipY = 0;
        }
        int[] result;
        if (outWidth > 0 && visibleW > 0) {
            if (outHeight > 0 && visibleH > 0) {
                if (readBackground) {
                    // The screen area under the image is read into the buffer packed at a stride
                    // of visibleW.
                    readScreenRegion(buffer, 0, visibleW, x, y, visibleW, visibleH);
                }
                // Spread the clipped rows out to the full output stride
                if (visibleW != outWidth || visibleH != outHeight) {
                    // Packed rows are moved out to a stride of outWidth at their offset. Copying
                    // from the last row up keeps a row from overwriting source rows that have not
                    // been moved yet.
                    for (int row = visibleH - 1; row >= 0; row--) {
                        System.arraycopy(buffer, row * visibleW, buffer, (row + skipY) * outWidth + skipX, visibleW);
                    }
                }
                if ((transform & 4) != 0) {
                    int rowStep;
                    int rowStart;
                    int rowEnd;
                    if ((transform & 1) != 0) {
                        rowStep = -1;
                        rowStart = outHeight - 1;
                        rowEnd = -1;
                    } else {
                        rowStep = 1;
                        rowStart = 0;
                        rowEnd = outHeight;
                    }
                    int lastCol = outWidth - 1;
                    // In the rotated case, the source is walked down a column in steps of
                    // outHeight. It starts from the last column unless bit 2 reverses the
                    // direction.
                    int srcColStep = -outHeight;
                    int srcColStart = (outWidth - 1) * outHeight;
                    if ((transform & 2) != 0) {
                        srcColStep = outHeight;
                        srcColStart = 0;
                    }
                    if (firstPass) {
                        applyFirstPass(src, rowStart, srcColStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastCol, srcColStep);
                    }
                    if (secondPass) {
                        applySecondPass(src, rowStart, srcColStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastCol, srcColStep);
                    }
                } else {
                    int rowEnd;
                    int rowStep;
                    int rowStart;
                    // Bit 2 flips vertically by walking rows from the bottom. Bit 1 flips
                    // horizontally by walking columns from the right.
                    if ((transform & 2) != 0) {
                        rowEnd = -1;
                        rowStep = -1;
                        rowStart = outHeight - 1;
                    } else {
                        rowEnd = outHeight;
                        rowStep = 1;
                        rowStart = 0;
                    }
                    int lastCol = outWidth - 1;
                    int colStep;
                    int colStart;
                    if ((transform & 1) != 0) {
                        colStep = -1;
                        colStart = outWidth - 1;
                    } else {
                        colStep = 1;
                        colStart = 0;
                    }
                    // These convert the row walk into source offsets at a stride of srcW.
                    int srcRowStep = rowStep * srcW;
                    int srcRowStart = rowStart * srcW;
                    if (firstPass) {
                        applyFirstPass(src, srcRowStart, colStart, srcRowStep, buffer, rowStart, rowStep, rowEnd, lastCol, colStep);
                    }
                    if (secondPass) {
                        applySecondPass(src, srcRowStart, colStart, srcRowStep, buffer, rowStart, rowStep, rowEnd, lastCol, colStep);
                    }
                }
                // The statics are updated so callers see the output dimensions. The result no
                // longer needs colour keying.
                srcWidth = outWidth;
                srcHeight = outHeight;
                colorKeyed = false;
                result = buffer;
            } else {
                // When nothing is visible, the source is returned unchanged.
                result = src;
            }
        } else {
            result = src;
        }
        return result;
    }
}
