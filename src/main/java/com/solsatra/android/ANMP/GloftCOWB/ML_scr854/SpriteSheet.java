package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * The sprite bank of the 854x480 build: the modules (images or shapes), frames (placed modules
 * plus collision rectangles), animations (timed frames), palettes and built images of one sheet,
 * and the bitmap-font text drawn from such a sheet.
 *
 * The callers' "frames" of frameCount and frameData are the palettes. Draw flags: 1 mirrors x,
 * 2 mirrors y, 4 turns 90 degrees. Images are built per palette on demand (cacheFrames) or kept in
 * a shared pool (registerPoolEntry/setSpriteType); without either, each draw decodes the module
 * with the current palette.
 */
final class SpriteSheet {

    /** Shared decode buffer (ARGB); allocated by the first decode. */
    static int[] transitionImage;

    /** Second shared buffer, for flipped or rotated pixels; allocated by the first transform. */
    static int[] transitionMask;

    /** The line break of every text routine here (BitmapFont gives it no width). */
    static char lineBreakChar = '\n';

    /** Sprites are drawn at the design size in this build. */
    static boolean scaled = false;

    private static final int designWidth = 854;

    private static final int designHeight = 480;

    private static int targetWidth = 854;

    private static int targetHeight = 480;

    /** Size of the shared buffers, in pixels, for the 854x480 screen. */
    private static final int bufferSize = 268912;

    private static short[][] poolKeys;

    private static SpriteSheet[][] poolOwners;

    private static int[] poolCursor;

    private static int[] poolSize;

    /** Range of the string that text drawing and measuring work on (-1: the whole string). */
    private static int wrapStart = -1;

    private static int wrapEnd = -1;

    private static short[] wrapBuffer;

    private static int textWidth;

    private static int textHeight;

    private static int textLines;

    /** 1 while readBoundsAt/computeFrameBounds collect bounds instead of drawing. */
    private static int collectMode = 0;

    private static int boundsMinX;

    private static int boundsMinY;

    private static int boundsMaxX;

    private static int boundsMaxY;

    private static int savedPalette;

    private static final int[] rectTemp = new int[4];

    /** Draw flags (mirror x 1, mirror y 2, turn 4) to the Graphics region transforms. */
    private static final int[] toTransform = { 0, 2, 1, 3, 5, 7, 4, 6 };

    /** A module's draw flags after the frame is mirrored in x, in y, or turned. */
    private static final int[] mirroredX = { 1, 0, 3, 2, 6, 7, 4, 5 };

    private static final int[] mirroredY = { 2, 3, 0, 1, 5, 4, 7, 6 };

    private static final int[] turned = { 4, 5, 6, 7, 3, 2, 1, 0 };

    private int spriteFlags;

    private int runtimeFlags;

    // modules
    private int moduleCount;

    private short[] moduleWidths;

    private short[] moduleHeights;

    private byte[] moduleTypes;

    private int[] moduleColors;

    private short[][] moduleShapes;

    // fmodules: the modules (or frames) placed in a frame
    private byte[] fmModules;

    private short[] fmX;

    private short[] fmY;

    private byte[] fmPalettes;

    private byte[] fmFlags;

    // frames
    private byte[] frameModuleCounts;

    private short[] frameModuleStarts;

    private short[] frameRectStarts;

    private int[] frameRects;

    /** Collision rectangles of all frames, 4 values each (x, y, w, h). */
    private int[] rects;

    // aframes and anims
    private byte[] aframeFrames;

    private byte[] aframeTimes;

    private short[] aframeX;

    private short[] aframeY;

    private byte[] aframeFlags;

    private byte[] animFrameCounts;

    /** First aframe of each anim. */
    short[] animFrameStart;

    // frameData and pixels
    int[][] frameData;

    int frameCount;

    private int paletteSize;

    private int currentPalette;

    private boolean hasAlpha;

    private boolean hasFullAlpha;

    private short pixelFormat;

    private int indexMask;

    private int indexShift;

    private byte[] pixelData;

    private int[] pixelOffsets;

    private short[][] moduleMappings;

    private int mappingIndex = -1;

    /** Built images, [palette][module]. */
    private Image[][] images;

    private int activeCache = -1;

    // font
    private short[][] charMap;

    private short charMapBuckets;

    private int lineAscent;

    private int lineHeight;

    private int spaceWidth;

    private int baseOffset;

    private boolean underlined = false;

    private boolean doubled = false;

    SpriteSheet() {
    }

    // ---- Reading the data ----

    private static int u16(byte[] data, int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
    }

    private static int u32(byte[] data, int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
    }

    /**
     * Parses a sprite: version 1503, flags, modules, fmodules, collision rectangles and frames,
     * aframes, anims, then frameData and the encoded module pixels.
     */
    void loadFrames(byte[] data, int unused) {
        try {
            if (data == null) {
                MathUtil.log("Cant load sprite, file[] is null");
                return;
            }
            int version = u16(data, 0);
            if (version != 1503) {
                MathUtil.log("SpriteSheet.loadFrames: unknown sprite version " + Integer.toHexString(version));
            }
            spriteFlags = u32(data, 2);
            int pos = readAnims(readAframes(readFrames(readFmodules(readModules(6, data), data), data), data), data);
            if (moduleCount > 0) {
                if ((spriteFlags & 0x1000000) != 0) {
                    readPalettes(pos, data);
                }
                moduleMappings = new short[16][];
                mappingIndex = -1;
                if ((spriteFlags & 0x1000) != 0) {
                    // Frame rectangles were not exported: they are the bounds of each frame.
                    int count = getModuleMode();
                    frameRects = new int[count << 2];
                    for (int f = 0; f < count; f++) {
                        readBoundsAt(rectTemp, f, 0, 0, 0);
                        frameRects[(f << 2)] = rectTemp[0];
                        frameRects[(f << 2) + 1] = rectTemp[1];
                        frameRects[(f << 2) + 2] = rectTemp[2] - rectTemp[0];
                        frameRects[(f << 2) + 3] = rectTemp[3] - rectTemp[1];
                    }
                }
            }
        } catch (Exception ex) {
            MathUtil.log("SpriteSheet.loadFrames: error while loading sprite : " + ex);
        }
    }

    private int readModules(int pos, byte[] data) {
        moduleCount = u16(data, pos);
        pos += 2;
        if (moduleCount <= 0) {
            return pos;
        }
        moduleWidths = new short[moduleCount];
        moduleHeights = new short[moduleCount];
        for (int m = 0; m < moduleCount; m++) {
            int type = data[pos++] & 0xff;
            boolean hasSize = true;
            boolean hasPosition = false;
            boolean hasColor = true;
            int shapeLength = 0;
            switch (type) {
                case 0:
                    hasPosition = true;
                    hasColor = false;
                    // per-module flag byte (0x04), not used when drawing
                    if ((spriteFlags & 4) != 0) {
                        pos++;
                    }
                    break;
                case 255:
                    setModuleType(m, 1);
                    break;
                case 254:
                    setModuleType(m, 2);
                    break;
                case 253:
                    // a marker: a point of the frame, never drawn
                    setModuleType(m, 5);
                    hasColor = false;
                    break;
                case 252:
                    setModuleType(m, 3);
                    shapeLength = 2;
                    break;
                case 251:
                    setModuleType(m, 4);
                    shapeLength = 2;
                    break;
                case 250:
                    setModuleType(m, 6);
                    hasSize = false;
                    shapeLength = 4;
                    break;
                case 249:
                    setModuleType(m, 7);
                    hasSize = false;
                    shapeLength = 4;
                    break;
                case 248:
                    setModuleType(m, 8);
                    break;
                case 247:
                    setModuleType(m, 9);
                    break;
                default:
                    MathUtil.log("Invalid module type : " + type + "   module #" + m);
                    hasColor = false;
                    break;
            }
            if (hasColor) {
                moduleColors[m] = u32(data, pos);
                pos += 4;
            }
            if (type == 247) {
                // gradient: the second colour (two halves) and the direction
                int v = u32(data, pos);
                shapeOf(m)[0] = (short) v;
                moduleShapes[m][1] = (short) (v >> 16);
                moduleShapes[m][2] = data[pos + 4];
                pos += 5;
            }
            if (hasPosition && (spriteFlags & 0x20) != 0) {
                // module position in the source image, not used when drawing
                pos += 4;
            }
            if (hasSize) {
                if ((spriteFlags & 0x10) == 0) {
                    moduleWidths[m] = (short) (data[pos] & 0xff);
                    moduleHeights[m] = (short) (data[pos + 1] & 0xff);
                    pos += 2;
                } else {
                    moduleWidths[m] = (short) u16(data, pos);
                    moduleHeights[m] = (short) u16(data, pos + 2);
                    pos += 4;
                }
            }
            if (shapeLength > 0) {
                // arc: start and arc angle; triangle: two corners relative to the first
                moduleShapes = moduleShapes == null ? new short[moduleCount][] : moduleShapes;
                moduleShapes[m] = new short[shapeLength];
                for (int k = 0; k < shapeLength; k++) {
                    moduleShapes[m][k] = (short) u16(data, pos);
                    pos += 2;
                }
            }
        }
        return pos;
    }

    private void setModuleType(int module, int type) {
        if (moduleTypes == null) {
            moduleTypes = new byte[moduleCount];
        }
        if (moduleColors == null) {
            moduleColors = new int[moduleCount];
        }
        moduleTypes[module] = (byte) type;
    }

    private short[] shapeOf(int module) {
        if (moduleShapes == null) {
            moduleShapes = new short[moduleCount][];
        }
        if (moduleShapes[module] == null) {
            moduleShapes[module] = new short[3];
        }
        return moduleShapes[module];
    }

    private int readFmodules(int pos, byte[] data) {
        int count = u16(data, pos);
        pos += 2;
        if (count > 0) {
            fmModules = new byte[count];
            fmX = new short[count];
            fmY = new short[count];
            fmFlags = new byte[count];
            if ((spriteFlags & 0x4000) != 0) {
                fmPalettes = new byte[count];
            }
            for (int i = 0; i < count; i++) {
                fmModules[i] = data[pos++];
                if ((spriteFlags & 0x400) == 0) {
                    fmX[i] = data[pos++];
                    fmY[i] = data[pos++];
                } else {
                    fmX[i] = (short) u16(data, pos);
                    fmY[i] = (short) u16(data, pos + 2);
                    pos += 4;
                }
                if ((spriteFlags & 0x4000) != 0) {
                    fmPalettes[i] = data[pos++];
                }
                fmFlags[i] = data[pos++];
            }
        }
        return pos;
    }

    private int readFrames(int pos, byte[] data) {
        if ((spriteFlags & 0x8000) != 0) {
            int n = u16(data, pos) << 2;
            pos += 2;
            rects = new int[n];
            pos = readRects(data, pos, rects, n);
        }
        int count = u16(data, pos);
        pos += 2;
        if (count > 0) {
            frameModuleCounts = new byte[count];
            frameModuleStarts = new short[count];
            if ((spriteFlags & 0x8000) != 0) {
                frameRectStarts = new short[count + 1];
            }
            short running = 0;
            for (int i = 0; i < count; i++) {
                frameModuleCounts[i] = data[pos++];
                frameModuleStarts[i] = (short) u16(data, pos);
                pos += 2;
                if ((spriteFlags & 0x8000) != 0) {
                    frameRectStarts[i] = running;
                    running += data[pos++];
                }
            }
            if ((spriteFlags & 0x8000) != 0) {
                frameRectStarts[count] = running;
            }
            if ((spriteFlags & 0x1000) == 0) {
                frameRects = new int[count << 2];
                pos = readRects(data, pos, frameRects, count << 2);
            }
        }
        return pos;
    }

    /** Rectangles as x, y (signed), w, h (unsigned): bytes, or shorts with flag 0x400. */
    private int readRects(byte[] data, int pos, int[] out, int n) {
        for (int i = 0; i < n; i++) {
            boolean size = (i & 3) >= 2;
            if ((spriteFlags & 0x400) == 0) {
                out[i] = size ? data[pos] & 0xff : data[pos];
                pos++;
            } else {
                out[i] = size ? u16(data, pos) : (short) u16(data, pos);
                pos += 2;
            }
        }
        return pos;
    }

    private int readAframes(int pos, byte[] data) {
        int count = u16(data, pos);
        pos += 2;
        if (count > 0) {
            aframeFrames = new byte[count];
            aframeTimes = new byte[count];
            aframeX = new short[count];
            aframeY = new short[count];
            aframeFlags = new byte[count];
            for (int i = 0; i < count; i++) {
                aframeFrames[i] = data[pos++];
                aframeTimes[i] = data[pos++];
                if ((spriteFlags & 0x40000) == 0) {
                    aframeX[i] = data[pos++];
                    aframeY[i] = data[pos++];
                } else {
                    aframeX[i] = (short) u16(data, pos);
                    aframeY[i] = (short) u16(data, pos + 2);
                    pos += 4;
                }
                aframeFlags[i] = data[pos++];
            }
        }
        return pos;
    }

    private int readAnims(int pos, byte[] data) {
        int count = u16(data, pos);
        pos += 2;
        if (count > 0) {
            animFrameCounts = new byte[count];
            animFrameStart = new short[count];
            for (int i = 0; i < count; i++) {
                animFrameCounts[i] = data[pos++];
                animFrameStart[i] = (short) u16(data, pos);
                pos += 2;
            }
        }
        return pos;
    }

    private int readPalettes(int pos, byte[] data) {
        if (pos >= data.length) {
            return pos;
        }
        short format = (short) u16(data, pos);
        frameCount = data[pos + 2] & 0xff;
        paletteSize = data[pos + 3] & 0xff;
        pos += 4;
        if (paletteSize == 0) {
            paletteSize = 256;
        }
        if (frameCount > 16) {
            MathUtil.log("Sprite is using more frameData than 16");
        }
        frameData = new int[frameCount][];
        for (int p = 0; p < frameCount; p++) {
            frameData[p] = new int[paletteSize];
            for (int c = 0; c < paletteSize; c++) {
                int argb;
                if (format == (short) 0x8888) {
                    argb = u32(data, pos);
                    pos += 4;
                    if ((argb & 0xff000000) != 0xff000000) {
                        hasAlpha = true;
                        if ((argb & 0xff000000) != 0) {
                            hasFullAlpha = true;
                        }
                    }
                } else {
                    int s = u16(data, pos);
                    pos += 2;
                    if (format == (short) 0x4444) {
                        if ((s & 0xf000) != 0xf000) {
                            hasAlpha = true;
                            if ((s & 0xf000) != 0) {
                                hasFullAlpha = true;
                            }
                        }
                        argb = (s & 0xf000) << 16 | (s & 0xf000) << 12 | (s & 0xf00) << 12 | (s & 0xf00) << 8
                                | (s & 0xf0) << 8 | (s & 0xf0) << 4 | (s & 0xf) << 4 | s & 0xf;
                    } else if (format == (short) 0x5515) {
                        int alpha = 0xff000000;
                        if ((s & 0x8000) == 0) {
                            alpha = 0;
                            hasAlpha = true;
                        }
                        argb = alpha | (s & 0x7c00) << 9 | (s & 0x3e0) << 6 | (s & 0x1f) << 3;
                    } else if (format == (short) 0x6505) {
                        int alpha = 0xff000000;
                        if (s == 0xf81f) {
                            alpha = 0;
                            hasAlpha = true;
                        }
                        argb = alpha | (s & 0xf800) << 8 | (s & 0x7e0) << 5 | (s & 0x1f) << 3;
                    } else {
                        MathUtil.log("Sprite Pixel Format Error: Unsupported format! Format ID: 0x" + Integer.toHexString(format & 0xffff));
                        argb = 0;
                    }
                    // the opaque magenta of the 15/16-bit formats stays the key colour
                    if ((argb & 0xffffff) == 0xf800f8) {
                        argb = argb & 0xff000000 | 0xff00ff;
                    }
                }
                frameData[p][c] = argb;
            }
        }
        pixelFormat = (short) u16(data, pos);
        pos += 2;
        if (pixelFormat == (short) 0xa256 || pixelFormat == (short) 0xa562) {
            hasAlpha = true;
            hasFullAlpha = true;
        }
        if (pixelFormat == (short) 0x64f0) {
            // bits of a palette index; the bits above hold the run length
            int mask = paletteSize - 1;
            indexMask = 1;
            indexShift = 0;
            while (mask != 0) {
                mask >>= 1;
                indexMask <<= 1;
                indexShift++;
            }
            indexMask--;
        }
        pixelOffsets = new int[moduleCount];
        int total = 0;
        int p = pos;
        for (int m = 0; m < moduleCount; m++) {
            int size;
            if ((spriteFlags & 0x80) != 0) {
                size = u32(data, p);
                p += 4;
            } else {
                size = (short) u16(data, p);
                p += 2;
            }
            pixelOffsets[m] = total;
            total += size;
            p += size;
        }
        pixelData = new byte[total];
        for (int m = 0; m < moduleCount; m++) {
            int size;
            if ((spriteFlags & 0x80) != 0) {
                size = u32(data, pos);
                pos += 4;
            } else {
                size = (short) u16(data, pos);
                pos += 2;
            }
            System.arraycopy(data, pos, pixelData, pixelOffsets[m], size);
            pos += size;
        }
        return pos;
    }

    // ---- Decoding module pixels ----

    /** Decodes a module with the current palette into transitionImage; false without palette. */
    private boolean decodeImage(byte[] data, int pos, int w, int h) {
        int total = w * h;
        if (transitionImage == null || transitionImage.length < total) {
            transitionImage = new int[total > bufferSize ? total : bufferSize];
        }
        if (frameData == null || currentPalette >= frameData.length || frameData[currentPalette] == null) {
            return false;
        }
        int[] pal = frameData[currentPalette];
        int[] out = transitionImage;
        int idx = 0;
        switch (pixelFormat) {
            case 0x64f0: {
                // I64RLE: low bits the palette index, high bits the run length - 1
                int p = pos;
                while (idx < total) {
                    int v = data[p++] & 0xff;
                    int color = pal[indexMask & v];
                    int run = v >> indexShift;
                    while (run-- >= 0) {
                        out[idx++] = color;
                    }
                }
                break;
            }
            case 0x27f1: {
                // I127RLE: above 127 a run (count - 128, then index), else one index
                int p = pos;
                while (idx < total) {
                    int v = data[p++] & 0xff;
                    if (v > 127) {
                        int color = pal[data[p++] & 0xff];
                        v -= 128;
                        while (v-- > 0) {
                            out[idx++] = color;
                        }
                    } else {
                        out[idx++] = pal[v];
                    }
                }
                break;
            }
            case 0x56f2: {
                // I256RLE: a negative count is a run of literal indices, else one repeated index
                int p = pos - 1;
                int o = -1;
                int last = total - 1;
                while (o < last) {
                    p++;
                    int n = data[p];
                    if (n < 0) {
                        n += 128;
                        do {
                            o++;
                            p++;
                            out[o] = pal[data[p] & 0xff];
                        } while (--n > 0);
                        continue;
                    }
                    p++;
                    int color = pal[data[p] & 0xff];
                    do {
                        o++;
                        out[o] = color;
                    } while (--n > 0);
                }
                break;
            }
            case 0x1600: {
                // I16: two pixels a byte
                int n = total + ((total & 1) == 0 ? 0 : 2) >> 1;
                int p = pos;
                int o = 0;
                while (--n >= 0) {
                    byte b = data[p++];
                    out[o++] = pal[b >> 4 & 0xf];
                    out[o++] = pal[b & 0xf];
                }
                break;
            }
            case 0x0400: {
                // I4: four pixels a byte
                int n = total + ((total & 3) == 0 ? 0 : 4) >> 2;
                int p = pos;
                int o = 0;
                while (--n >= 0) {
                    byte b = data[p++];
                    out[o++] = pal[b >> 6 & 3];
                    out[o++] = pal[b >> 4 & 3];
                    out[o++] = pal[b >> 2 & 3];
                    out[o++] = pal[b & 3];
                }
                break;
            }
            case 0x0200: {
                // I2: eight pixels a byte
                int n = total + ((total & 7) == 0 ? 0 : 8) >> 3;
                int p = pos;
                int o = 0;
                while (--n >= 0) {
                    byte b = data[p++];
                    for (int bit = 7; bit >= 0; bit--) {
                        out[o++] = pal[b >> bit & 1];
                    }
                }
                break;
            }
            case 0x5602: {
                // I256: one index a pixel
                for (int o = 0, p = pos; o < total; o++, p++) {
                    out[o] = pal[data[p] & 0xff];
                }
                break;
            }
            case (short) 0xa562: {
                // A256_I256: an alpha byte, then an index byte
                for (int o = 0, p = pos; o < total; o++, p += 2) {
                    out[o] = (data[p] & 0xff) << 24 | pal[data[p + 1] & 0xff] & 0xffffff;
                }
                break;
            }
            case (short) 0xa256: {
                // A256_I256RLE: index runs as I127RLE (literal runs above 127), then the alpha
                // stream (254 = a run of count, alpha)
                int p = pos;
                while (idx < total) {
                    int v = data[p++] & 0xff;
                    if (v > 127) {
                        v -= 128;
                        while (v-- > 0) {
                            out[idx++] = pal[data[p++] & 0xff];
                        }
                    } else {
                        int color = pal[data[p++] & 0xff];
                        while (v-- > 0) {
                            out[idx++] = color;
                        }
                    }
                }
                int o = 0;
                while (o < total) {
                    int v = data[p++] & 0xff;
                    if (v == 254) {
                        int n = data[p++] & 0xff;
                        int alpha = data[p++] & 0xff;
                        while (n-- > 0) {
                            out[o] = alpha << 24 | out[o] & 0xffffff;
                            o++;
                        }
                    } else {
                        out[o] = v << 24 | out[o] & 0xffffff;
                        o++;
                    }
                }
                break;
            }
            default:
                MathUtil.log("ERROR : sprite encoding for " + Integer.toHexString(pixelFormat & 0xffff) + " is not enabled");
                break;
        }
        return true;
    }

    /** The decoded ARGB pixels of a module (in transitionImage), or null when it has none. */
    private int[] modulePixels(int module) {
        if (pixelData == null || pixelOffsets == null) {
            return null;
        }
        return decodeImage(pixelData, pixelOffsets[module], moduleWidth(module), moduleHeight(module)) ? transitionImage : null;
    }

    /**
     * Shared buffer other than src: transitionMask for pixels already in transitionImage, else transitionImage.
     */
    private static int[] otherBuffer(int[] src, int size) {
        if (src != null && src == transitionImage) {
            if (transitionMask == null || transitionMask.length < size) {
                transitionMask = new int[size > bufferSize ? size : bufferSize];
            }
            return transitionMask;
        }
        if (transitionImage == null || transitionImage.length < size) {
            transitionImage = new int[size > bufferSize ? size : bufferSize];
        }
        return transitionImage;
    }

    /**
     * Pixels mirrored or turned by flags & 7. w and h are the size after the change (with flag 4
     * the source is h wide and w high). Returns src itself for flags 0.
     */
    static int[] transformPixels(int[] src, int w, int h, int flags) {
        if ((flags & 7) == 0) {
            return src;
        }
        int[] dst = otherBuffer(src, w * h);
        switch (flags & 7) {
            case 1: {
                int si = (h - 1) * w;
                int di = w * h;
                while (--h >= 0) {
                    int x = w;
                    while (--x >= 0) {
                        dst[--di] = src[si++];
                    }
                    si -= w << 1;
                }
                break;
            }
            case 2: {
                int si = 0;
                int di = (h - 1) * w;
                while (--h >= 0) {
                    System.arraycopy(src, si, dst, di, w);
                    di -= w;
                    si += w;
                }
                break;
            }
            case 3: {
                int si = w * h - 1;
                int di = 0;
                while (si >= 0) {
                    dst[di++] = src[si--];
                }
                break;
            }
            case 4: {
                int di = w * h;
                int col = h;
                while (--col >= 0) {
                    int x = w;
                    int si = col;
                    while (--x >= 0) {
                        dst[--di] = src[si];
                        si += h;
                    }
                }
                break;
            }
            case 5: {
                int di = w * h;
                int col = h;
                while (--col >= 0) {
                    int x = w;
                    int si = h - 1 - col;
                    while (--x >= 0) {
                        dst[--di] = src[si];
                        si += h;
                    }
                }
                break;
            }
            case 6: {
                int di = w * h;
                int si = di - 1;
                int row = h;
                while (--row >= 0) {
                    int next = si - 1;
                    int x = w;
                    while (--x >= 0) {
                        dst[--di] = src[si];
                        si -= h;
                    }
                    si = next;
                }
                break;
            }
            default: {
                int di = w * h;
                int si = di - h;
                int row = h;
                while (--row >= 0) {
                    int next = si + 1;
                    int x = w;
                    while (--x >= 0) {
                        dst[--di] = src[si];
                        si -= h;
                    }
                    si = next;
                }
                break;
            }
        }
        return dst;
    }

    // ---- Pools and built images ----

    /** Allocates the table of count image pools. */
    static void initPool(int count) {
        poolKeys = new short[count][];
        poolOwners = new SpriteSheet[count][];
        poolCursor = new int[count];
        poolSize = new int[count];
    }

    /** Pool slot holds the last size images built by the sheets attached to it. */
    static void registerPoolEntry(int slot, int size) {
        poolSize[slot] = size;
        poolKeys[slot] = new short[size];
        poolOwners[slot] = new SpriteSheet[size];
        for (int i = 0; i < size; i++) {
            poolKeys[slot][i] = -1;
        }
        poolCursor[slot] = 0;
    }

    static void freePool(int slot) {
        poolKeys[slot] = null;
        poolOwners[slot] = null;
        poolCursor[slot] = 0;
        poolSize[slot] = 0;
    }

    /** Images built while drawing go to pool slot (the oldest one of the slot is dropped). */
    void setSpriteType(int slot) {
        activeCache = slot;
        allocateImages();
    }

    private void allocateImages() {
        if (images == null) {
            images = new Image[frameCount][];
        }
        for (int i = 0; i < frameCount; i++) {
            if (images[i] == null) {
                images[i] = new Image[moduleCount];
            }
        }
    }

    private void poolImage(int module, Image image) {
        allocateImages();
        if (activeCache < 0 || poolKeys[activeCache] == null || images[currentPalette][module] != null) {
            return;
        }
        int cursor = poolCursor[activeCache];
        short key = poolKeys[activeCache][cursor];
        if (key >= 0) {
            SpriteSheet owner = poolOwners[activeCache][cursor];
            if (owner != null && owner.images != null && owner.images[key >> 10] != null) {
                owner.images[key >> 10][key & 0x3ff] = null;
            }
        }
        poolKeys[activeCache][cursor] = (short) ((module & 0x3ff) + (currentPalette << 10));
        poolOwners[activeCache][cursor] = this;
        poolCursor[activeCache] = (cursor + 1) % poolSize[activeCache];
        images[currentPalette][module] = image;
    }

    private Image cachedImage(int palette, int module) {
        return images != null && palette >= 0 && palette < images.length && images[palette] != null
                && module >= 0 && module < images[palette].length ? images[palette][module] : null;
    }

    private static Image buildImage(int[] pixels, int w, int h) {
        boolean transparent = false;
        for (int i = w * h - 1; i >= 0; i--) {
            if ((pixels[i] & 0xff000000) != 0xff000000) {
                transparent = true;
                break;
            }
        }
        return Image.createFromPixels(pixels, w, h, transparent);
    }

    /** Builds the images of modules from..to (to -1: the last one) for palette. */
    void cacheFrames(int palette, int from, int to, int unused) {
        if (images == null) {
            images = new Image[frameCount][];
        }
        if (palette < 0 || palette >= images.length) {
            return;
        }
        if (images[palette] == null) {
            images[palette] = new Image[moduleCount];
        }
        if (moduleCount == 0 || (spriteFlags & 0x1000008) == 0) {
            return;
        }
        int last = to == -1 ? moduleCount - 1 : to;
        int saved = currentPalette;
        currentPalette = palette;
        for (int m = from; m <= last; m++) {
            int w = moduleWidth(m);
            int h = moduleHeight(m);
            if (moduleType(m) == 0 && w > 0 && h > 0) {
                int[] px = modulePixels(m);
                if (px != null) {
                    images[palette][m] = buildImage(px, w, h);
                }
            }
        }
        currentPalette = saved;
    }

    /** The same images as cacheFrames: mirrored and turned draws are made from them. */
    void setPaletteRegion(int unused1, int unused2, int palette, int from, int to) {
        cacheFrames(palette, from, to, -1);
    }

    /** Drops the built images; later draws decode the modules with the frameData as they are then. */
    void free() {
        images = null;
    }

    /** Drops the encoded pixels once the images are built. */
    void finalizeParts() {
        pixelData = null;
        pixelOffsets = null;
    }

    /** Drops everything the sheet holds. */
    void release() {
        moduleWidths = null;
        moduleHeights = null;
        moduleTypes = null;
        moduleColors = null;
        moduleShapes = null;
        fmModules = null;
        fmX = null;
        fmY = null;
        fmPalettes = null;
        fmFlags = null;
        frameModuleCounts = null;
        frameModuleStarts = null;
        frameRectStarts = null;
        frameRects = null;
        rects = null;
        aframeFrames = null;
        aframeTimes = null;
        aframeX = null;
        aframeY = null;
        aframeFlags = null;
        animFrameCounts = null;
        animFrameStart = null;
        moduleMappings = null;
        frameData = null;
        frameCount = 0;
        finalizeParts();
        free();
    }

    /** One palette for every module: the per-fmodule frameData are not used. */
    void setFlipped(boolean on) {
        if (on) {
            runtimeFlags |= 0x10;
        } else {
            runtimeFlags &= ~0x10;
        }
    }

    // ---- Palettes and module mappings ----

    void setPalette(int palette) {
        if (palette >= 0 && palette < frameCount) {
            currentPalette = palette;
        }
    }

    int getPalette() {
        return currentPalette;
    }

    /** Multiplies the alpha of the palette's colours by alpha / 255. */
    void setAlpha(int palette, int alpha) {
        int[] pal = frameData[palette];
        if (hasFullAlpha) {
            for (int i = pal.length - 1; i >= 0; i--) {
                int a = ((pal[i] >>> 24) * alpha >> 8 & 0xff) << 24;
                pal[i] = a | pal[i] & 0xffffff;
            }
        } else if (hasAlpha) {
            // the transparent and key colours stay transparent
            int a = (alpha & 0xff) << 24;
            for (int i = pal.length - 1; i >= 0; i--) {
                if ((pal[i] & 0xffffff) != 0xff00ff && pal[i] >> 24 != 0) {
                    pal[i] = pal[i] & 0xffffff | a;
                }
            }
        } else {
            int a = (alpha & 0xff) << 24;
            for (int i = pal.length - 1; i >= 0; i--) {
                pal[i] = pal[i] & 0xffffff | a;
            }
        }
    }

    /** The alpha of each colour of palette becomes the red of alphaPalette's colour. */
    void setFrameOffset(int palette, int alphaPalette) {
        hasAlpha = true;
        hasFullAlpha = true;
        for (int i = 0; i < frameData[palette].length; i++) {
            if ((frameData[palette][i] & 0xffffff) != 0xff00ff && frameData[palette][i] >> 24 != 0) {
                frameData[palette][i] &= 0xffffff;
                frameData[palette][i] |= (frameData[alphaPalette][i] & 0xff0000) << 8;
            }
        }
    }

    /** Takes the alpha of palette from the last palette. */
    void clearFrame(int palette) {
        setFrameOffset(palette, frameCount - 1);
    }

    /** Loads module mapping `mapping`: identity, then each (module, replacement) pair. */
    void setPalette(int mapping, int[] pairs) {
        if (moduleMappings[mapping] == null) {
            moduleMappings[mapping] = new short[moduleCount];
            for (int i = 0; i < moduleCount; i++) {
                moduleMappings[mapping][i] = (short) i;
            }
        }
        if (pairs != null) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                moduleMappings[mapping][pairs[i]] = (short) pairs[i + 1];
            }
        }
    }

    /** The module mapping used when painting, -1 for none. */
    void setLayer(int mapping) {
        mappingIndex = mapping;
    }

    // ---- Modules, frames, anims ----

    private int moduleType(int module) {
        return moduleTypes != null ? moduleTypes[module] : 0;
    }

    private int moduleWidth(int module) {
        return moduleWidths[module] & 0xffff;
    }

    private int moduleHeight(int module) {
        return moduleHeights[module] & 0xffff;
    }

    /** 0 when the sheet has no frames (tiles are modules), else the number of frames. */
    int getModuleMode() {
        return frameModuleCounts == null ? 0 : frameModuleCounts.length;
    }

    int frameCount(int frame) {
        return frameModuleCounts[frame] & 0xff;
    }

    private int fmModule(int index) {
        return fmModules[index] & 0xff | (fmFlags[index] & 0xc0) << 2;
    }

    /** Module of fmodule fm of the frame, through the selected mapping. */
    int getFrameModule(int frame, int fm) {
        int index = frameModuleStarts[frame] + fm;
        int module = fmModule(index);
        if ((fmFlags[index] & 0x10) == 0 && mappingIndex >= 0) {
            module = moduleMappings[mappingIndex][module];
        }
        return module;
    }

    private int frameRect(int frame, int k) {
        return frameRects == null ? 0 : frameRects[(frame << 2) + k];
    }

    int getFrameX(int frame) {
        return frameRect(frame, 0);
    }

    int getFrameY(int frame) {
        return frameRect(frame, 1);
    }

    int getFrameWidth(int frame) {
        return frameRect(frame, 2);
    }

    int getFrameHeight(int frame) {
        return frameRect(frame, 3);
    }

    /** Number of collision rectangles of the frame. */
    int frameLength(int frame) {
        return frameRectStarts != null ? frameRectStarts[frame + 1] - frameRectStarts[frame] : 0;
    }

    /** Collision rectangle rect of the frame (x, y, w, h), mirrored by flip 1 (x) and 2 (y). */
    void readBoundsSlot(int frame, int rect, int[] out, int flip) {
        if (frameRectStarts == null || out == null) {
            return;
        }
        int start = frameRectStarts[frame];
        int count = frameRectStarts[frame + 1] - start;
        if (count > 0 && rect < count && rects != null) {
            int k = start + rect << 2;
            out[0] = rects[k];
            out[1] = rects[k + 1];
            out[2] = rects[k + 2];
            out[3] = rects[k + 3];
            if ((flip & 1) != 0) {
                out[0] = -out[0] - out[2];
            }
            if ((flip & 2) != 0) {
                out[1] = -out[1] - out[3];
            }
        } else {
            out[0] = 0;
            out[1] = 0;
            out[2] = 0;
            out[3] = 0;
        }
    }

    /** Collision rectangle rect of the aframe's frame, mirrored by the aframe's flags ^ flip. */
    void drawSpriteFrame(int anim, int aframe, int rect, int[] out, int flip) {
        int k = animFrameStart[anim] + aframe;
        readBoundsSlot(aframeFrame(k), rect, out, aframeFlags[k] & 0xf ^ flip);
    }

    private int countMarkers(int frame) {
        int count = frameCount(frame);
        int result = 0;
        for (int m = 0; m < count; m++) {
            int index = frameModuleStarts[frame] + m;
            if ((fmFlags[index] & 0x10) == 0 && moduleType(fmModule(index)) == 5) {
                result++;
            }
        }
        return result;
    }

    /** Whether the frame holds marker modules. */
    boolean containsKey(int frame, int module) {
        return countMarkers(frame) > 0;
    }

    /** x, y of each marker module of the frame, or null without one. */
    int[] getEntry(int frame) {
        int n = countMarkers(frame);
        if (n <= 0) {
            return null;
        }
        int[] out = new int[n << 1];
        int count = frameCount(frame);
        int k = 0;
        for (int m = 0; m < count; m++) {
            int index = frameModuleStarts[frame] + m;
            if ((fmFlags[index] & 0x10) == 0 && moduleType(fmModule(index)) == 5) {
                out[k] = fmX[index];
                out[k + 1] = fmY[index];
                k += 2;
            }
        }
        return out;
    }

    /** The frame's pixels (its rectangle's size, current palette) written into buf. */
    int[] readFramePixels(int frame, int[] buf) {
        int fx = getFrameX(frame);
        int fy = getFrameY(frame);
        int fw = getFrameWidth(frame);
        int fh = getFrameHeight(frame);
        int count = frameCount(frame);
        for (int m = 0; m < count; m++) {
            int index = frameModuleStarts[frame] + m;
            int flags = fmFlags[index] & 0xff;
            if ((flags & 0x10) != 0) {
                continue;
            }
            int module = fmModule(index);
            if (mappingIndex >= 0) {
                module = moduleMappings[mappingIndex][module];
            }
            if (moduleType(module) != 0) {
                continue;
            }
            int mw = moduleWidth(module);
            int mh = moduleHeight(module);
            if ((flags & 4) != 0) {
                int t = mw;
                mw = mh;
                mh = t;
            }
            int[] px = modulePixels(module);
            if (px == null) {
                continue;
            }
            px = transformPixels(px, mw, mh, flags & 7);
            int ox = fmX[index] - fx;
            int oy = fmY[index] - fy;
            for (int r = 0; r < mh; r++) {
                int y = oy + r;
                if (y < 0 || y >= fh) {
                    continue;
                }
                for (int c = 0; c < mw; c++) {
                    int x = ox + c;
                    int p = px[r * mw + c];
                    if (x >= 0 && x < fw && (p & 0xff000000) != 0) {
                        buf[y * fw + x] = p;
                    }
                }
            }
        }
        return buf;
    }

    int getAnimFrameCount(int anim) {
        return animFrameCounts[anim] & 0xff;
    }

    private int aframeFrame(int index) {
        return aframeFrames[index] & 0xff | (aframeFlags[index] & 0xc0) << 2;
    }

    /** The frame shown by aframe of anim. */
    int getAnimFrame(int anim, int aframe) {
        return aframeFrame(animFrameStart[anim] + aframe);
    }

    /** Time of aframe of anim, in ticks. */
    int getAnimFrameTime(int anim, int aframe) {
        return aframeTimes[animFrameStart[anim] + aframe] & 0xff;
    }

    int getFrameOffsetX(int anim, int aframe) {
        return aframeX[animFrameStart[anim] + aframe];
    }

    int getFrameOffsetY(int anim, int aframe) {
        return aframeY[animFrameStart[anim] + aframe];
    }

    /** Offset x of aframe index (animFrameStart[anim] + aframe). */
    int getFrameOffsetX(int index) {
        return aframeX[index];
    }

    int getFrameOffsetY(int index) {
        return aframeY[index];
    }

    /** Bounds (left, top, right, bottom) of the frame as painted at x, y with flags. */
    void readBoundsAt(int[] out, int frame, int x, int y, int flags) {
        startBounds();
        drawFrame(null, frame, x, y, flags);
        endBounds(out);
    }

    /** Bounds (left, top, right, bottom) of the aframe as painted at x, y with flags. */
    void computeFrameBounds(int[] out, int anim, int aframe, int x, int y, int flags) {
        startBounds();
        drawFrame(null, anim, aframe, x, y, flags);
        endBounds(out);
    }

    private static void startBounds() {
        boundsMinX = Integer.MAX_VALUE;
        boundsMinY = Integer.MAX_VALUE;
        boundsMaxX = Integer.MIN_VALUE;
        boundsMaxY = Integer.MIN_VALUE;
        collectMode = 1;
    }

    private static void endBounds(int[] out) {
        collectMode = 0;
        out[0] = boundsMinX;
        out[1] = boundsMinY;
        out[2] = boundsMaxX;
        out[3] = boundsMaxY;
    }

    // ---- Drawing ----

    /** Width and height percent of the scale effect (11) while a player draws with it. */
    private static int scaleWidth() {
        int value = MathUtil.effectParamList[11][1];
        return value == 100 ? MathUtil.effectParamList[11][3] : value;
    }

    private static int scaleHeight() {
        int value = MathUtil.effectParamList[11][1];
        return value == 100 ? MathUtil.effectParamList[11][4] : value;
    }

    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        paintFrame(g, frame, x, y, flags, 0, 0);
    }

    /** Paints the frame's fmodules; the last two values are not used. */
    void paintFrame(Graphics g, int frame, int x, int y, int flags, int unused1, int unused2) {
        int count = frameCount(frame);
        boolean scale = MathUtil.isFlagSet(11);
        int saved = currentPalette;
        for (int m = 0; m < count; m++) {
            int index = frameModuleStarts[frame] + m;
            int fl = fmFlags[index] & 0xff;
            int module = fmModule(index);
            if ((spriteFlags & 0x4000) != 0 && (runtimeFlags & 0x10) == 0) {
                currentPalette = fmPalettes[index] & 0xff;
            }
            int resolved = (fl & 0x10) == 0 && mappingIndex >= 0 ? moduleMappings[mappingIndex][module] : module;
            int w = 0;
            int h = 0;
            if ((fl & 0x10) == 0) {
                w = moduleWidth(resolved);
                h = moduleHeight(resolved);
            }
            int dx = fmX[index];
            int dy = fmY[index];
            if ((fl & 4) != 0) {
                int t = w;
                w = h;
                h = t;
            }
            if ((flags & 1) != 0) {
                fl = fl & ~7 | mirroredX[fl & 7];
                dx = -dx - w;
            }
            if ((flags & 2) != 0) {
                fl = fl & ~7 | mirroredY[fl & 7];
                dy = -dy - h;
            }
            if ((flags & 4) != 0) {
                fl = fl & ~7 | turned[fl & 7];
                int t = -dy - h;
                dy = dx;
                dx = t;
            }
            if (scale) {
                dx = dx * scaleWidth() / 100;
                dy = dy * scaleHeight() / 100;
            }
            if ((fl & 0x10) != 0) {
                paintFrame(g, resolved, x + dx, y + dy, fl & 0xf, 0, 0);
            } else {
                paintModule(g, module, x + dx, y + dy, fl & 0xf);
            }
        }
        currentPalette = saved;
    }

    void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags) {
        paintAnimFrame(g, anim, aframe, x, y, flags, 0, 0);
    }

    /** Paints the aframe's frame at the aframe's offset; the last two values are not used. */
    void paintAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int unused1, int unused2) {
        int index = animFrameStart[anim] + aframe;
        int frame = aframeFrame(index);
        int dx = aframeX[index];
        int dy = aframeY[index];
        int fl = aframeFlags[index] & 0xf;
        if ((flags & 1) != 0) {
            fl = fl & ~7 | mirroredX[fl & 7];
            dx = -dx;
        }
        if ((flags & 2) != 0) {
            fl = fl & ~7 | mirroredY[fl & 7];
            dy = -dy;
        }
        if ((flags & 4) != 0) {
            fl = fl & ~7 | turned[fl & 7];
            int t = dx;
            dx = -dy;
            dy = t;
        }
        if (MathUtil.isFlagSet(11)) {
            dx = dx * scaleWidth() / 100;
            dy = dy * scaleHeight() / 100;
        }
        paintFrame(g, frame, x + dx, y + dy, fl, 0, 0);
    }

    /** Paints a module (image or shape) with its top left corner at x, y. */
    void paintModule(Graphics g, int module, int x, int y, int flags) {
        if (mappingIndex >= 0) {
            module = moduleMappings[mappingIndex][module];
        }
        int bw = moduleWidth(module);
        int bh = moduleHeight(module);
        int w = bw;
        int h = bh;
        if ((flags & 4) != 0) {
            w = bh;
            h = bw;
        }
        int type = moduleType(module);
        if (type != 0 && g != null) {
            if (MathUtil.isFlagSet(11)) {
                w = w * scaleWidth() / 100;
                h = h * scaleHeight() / 100;
            }
            paintShape(g, module, type, x, y, w, h, flags);
            return;
        }
        if (collectMode == 1) {
            if (type == 5) {
                x -= w >> 1;
                y -= h >> 1;
            }
            if (x < boundsMinX) {
                boundsMinX = x;
            }
            if (y < boundsMinY) {
                boundsMinY = y;
            }
            if (x + w > boundsMaxX) {
                boundsMaxX = x + w;
            }
            if (y + h > boundsMaxY) {
                boundsMaxY = y + h;
            }
            return;
        }
        if (g == null || w <= 0 || h <= 0 || (spriteFlags & 0x1000008) == 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        if (x + w < cx || y + h < cy || x >= cx + g.getClipWidth() || y >= cy + g.getClipHeight()) {
            if (!MathUtil.isFlagSet(11)) {
                return;
            }
        }
        Image image = cachedImage(currentPalette, module);
        if (MathUtil.isFlagSet(11) || MathUtil.isFlagSet(10)) {
            paintWithEffects(g, module, image, x, y, bw, bh, flags);
            return;
        }
        if (image == null) {
            int[] px = modulePixels(module);
            if (px == null) {
                return;
            }
            if (activeCache >= 0) {
                image = buildImage(px, bw, bh);
                poolImage(module, image);
            } else {
                px = transformPixels(px, w, h, flags & 7);
                g.drawRgb(px, 0, w, x, y, w, h, hasAlpha);
                return;
            }
        }
        int transform = toTransform[flags & 7];
        if (transform == 0) {
            g.drawImage(image, x, y, 0);
        } else {
            g.drawRegion(image, 0, 0, bw, bh, transform, x, y, 0);
        }
    }

    /**
     * The module drawn through the per-draw effects its animation player switched on: 11 scales
     * it (width and height percent, then opacity 0..255 in parameter 2 when not negative), 10
     * sets its opacity (parameter 1, 0..255).
     */
    private void paintWithEffects(Graphics g, int module, Image image, int x, int y, int bw, int bh, int flags) {
        int[] px;
        if (image != null) {
            px = otherBuffer(null, bw * bh);
            image.getPixels(px, 0, bw, 0, 0, bw, bh);
        } else {
            px = modulePixels(module);
            if (px == null) {
                return;
            }
        }
        int w = bw;
        int h = bh;
        if ((flags & 4) != 0) {
            w = bh;
            h = bw;
        }
        px = transformPixels(px, w, h, flags & 7);
        int alpha = 255;
        if (MathUtil.isFlagSet(11)) {
            int dw = (w * scaleWidth() + 99) / 100;
            int dh = (h * scaleHeight() + 99) / 100;
            if (dw <= 0 || dh <= 0) {
                return;
            }
            int[] out = new int[dw * dh];
            for (int r = 0; r < dh; r++) {
                int sr = r * h / dh;
                for (int c = 0; c < dw; c++) {
                    out[r * dw + c] = px[sr * w + c * w / dw];
                }
            }
            px = out;
            w = dw;
            h = dh;
            if (MathUtil.effectParamList[11][2] >= 0) {
                alpha = MathUtil.effectParamList[11][2];
            }
        } else {
            alpha = MathUtil.effectParamList[10][1];
        }
        if (alpha < 255) {
            if (px == transitionImage || px == transitionMask) {
                int[] copy = new int[w * h];
                System.arraycopy(px, 0, copy, 0, w * h);
                px = copy;
            }
            for (int i = w * h - 1; i >= 0; i--) {
                px[i] = ((px[i] >>> 24) * alpha / 255) << 24 | px[i] & 0xffffff;
            }
        }
        g.drawRgb(px, 0, w, x, y, w, h, true);
    }

    private void paintShape(Graphics g, int module, int type, int x, int y, int w, int h, int flags) {
        int color = moduleColors[module];
        g.setColor(color);
        short[] shape = moduleShapes != null ? moduleShapes[module] : null;
        switch (type) {
            case 1:
                g.drawRect(x, y, w - 1, h - 1);
                break;
            case 2:
                if ((color & 0xff000000) != 0xff000000 && (color & 0xff000000) != 0) {
                    MathUtil.setArgbColor(color);
                    MathUtil.fillAlphaRect(g, x, y, w, h);
                } else {
                    g.fillRect(x, y, w, h);
                }
                break;
            case 3:
            case 4: {
                if (shape == null) {
                    break;
                }
                int start = shape[0];
                int arc = shape[1];
                if ((flags & 1) != 0) {
                    start = 180 - start - arc;
                }
                if ((flags & 2) != 0) {
                    arc = -arc;
                    start = -start;
                }
                if ((flags & 4) != 0) {
                    start -= 90;
                }
                if (type == 3) {
                    g.drawArc(x, y, w, h, start, arc);
                } else {
                    g.fillArc(x, y, w, h, start, arc);
                }
                break;
            }
            case 6:
            case 7: {
                if (shape == null) {
                    break;
                }
                int ax = shape[0];
                int ay = shape[1];
                int bx = shape[2];
                int by = shape[3];
                int ox = x;
                int oy = y;
                if ((flags & 1) != 0) {
                    ax = -ax;
                    bx = -bx;
                    ox = x + Math.max(Math.abs(ax), Math.abs(bx));
                }
                if ((flags & 2) != 0) {
                    ay = -ay;
                    by = -by;
                    oy = y + Math.max(Math.abs(ay), Math.abs(by));
                }
                if ((flags & 4) != 0) {
                    int span = Math.max(Math.abs(ay), Math.abs(by));
                    int nax = -ay;
                    int nbx = -by;
                    int noy = ox - x + y;
                    ox = x - (oy - y) + span;
                    oy = noy;
                    ay = ax;
                    by = bx;
                    ax = nax;
                    bx = nbx;
                }
                if (type == 6) {
                    g.drawLine(ox, oy, ox + ax, oy + ay);
                    g.drawLine(ox + ax, oy + ay, ox + bx, oy + by);
                    g.drawLine(ox, oy, ox + bx, oy + by);
                } else {
                    g.fillTriangle(ox, oy, ox + ax, oy + ay, ox + bx, oy + by);
                }
                break;
            }
            case 8: {
                int x1 = x;
                int y1 = y;
                int x2 = x + w;
                int y2 = y + h;
                if ((flags & 1) != 0) {
                    x1 = x2;
                    x2 = x;
                }
                if ((flags & 2) != 0) {
                    y1 = y2;
                    y2 = y;
                }
                if ((flags & 4) != 0) {
                    int t = x1;
                    x1 = x2;
                    x2 = t;
                }
                g.drawLine(x1, y1, x2, y2);
                break;
            }
            case 9: {
                if (shape == null) {
                    break;
                }
                int colorA = color;
                int colorB = shape[0] & 0xffff | shape[1] << 16;
                int mode = shape[2];
                if ((flags & 1) == 0 || mode >= 2) {
                    int t = colorB;
                    colorB = colorA;
                    colorA = t;
                }
                int end;
                if ((flags & 2) != 0 && mode > 1) {
                    end = colorB;
                } else {
                    end = colorA;
                    colorA = colorB;
                }
                int direction = mode == 0 ? 4 : mode == 1 ? 8 : mode == 2 ? 16 : 32;
                if ((flags & 4) != 0) {
                    direction = direction == 4 ? 16 : direction == 8 ? 32 : direction == 16 ? 8 : 4;
                }
                MathUtil.fillGradient(x, y, w, h, colorA, end, direction);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paints module (type 2 tiles: blend 2 adds, 3 multiplies) over the pixels already in under at
     * x, y; w, h is the tile size.
     */
    void paintModuleBlended(Graphics g, int module, Image under, int mode, int x, int y, int w, int h, int flags) {
        if (mappingIndex >= 0) {
            module = moduleMappings[mappingIndex][module];
        }
        int bw = moduleWidth(module);
        int bh = moduleHeight(module);
        int mw = bw;
        int mh = bh;
        if ((flags & 4) != 0) {
            mw = bh;
            mh = bw;
        }
        if (mw > w) {
            mw = w;
        }
        if (mh > h) {
            mh = h;
        }
        if (under == null || mw <= 0 || mh <= 0 || x < 0 || y < 0 || x + mw > under.getWidth() || y + mh > under.getHeight()) {
            paintModule(g, module, x, y, flags);
            return;
        }
        int[] px;
        Image image = cachedImage(currentPalette, module);
        if (image != null) {
            px = otherBuffer(null, bw * bh);
            image.getPixels(px, 0, bw, 0, 0, bw, bh);
        } else {
            px = modulePixels(module);
            if (px == null) {
                return;
            }
        }
        int tw = (flags & 4) != 0 ? bh : bw;
        int th = (flags & 4) != 0 ? bw : bh;
        px = transformPixels(px, tw, th, flags & 7);
        int[] back = new int[mw * mh];
        under.getPixels(back, 0, mw, x, y, mw, mh);
        for (int r = 0; r < mh; r++) {
            for (int c = 0; c < mw; c++) {
                int s = px[r * tw + c];
                int a = s >>> 24;
                if (a == 0) {
                    continue;
                }
                int d = back[r * mw + c];
                int red;
                int green;
                int blue;
                if (mode == 2) {
                    red = Math.min(255, (d >> 16 & 0xff) + ((s >> 16 & 0xff) * a >> 8));
                    green = Math.min(255, (d >> 8 & 0xff) + ((s >> 8 & 0xff) * a >> 8));
                    blue = Math.min(255, (d & 0xff) + ((s & 0xff) * a >> 8));
                } else {
                    red = (d >> 16 & 0xff) * (s >> 16 & 0xff) / 255;
                    green = (d >> 8 & 0xff) * (s >> 8 & 0xff) / 255;
                    blue = (d & 0xff) * (s & 0xff) / 255;
                }
                back[r * mw + c] = 0xff000000 | red << 16 | green << 8 | blue;
            }
        }
        g.drawRgb(back, 0, mw, x, y, mw, mh, false);
    }

    // ---- Screen size ----

    /** Target size of scaled drawing (scaled is off in this build). */
    static void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    static int scaleX(int value) {
        return value * targetWidth / designWidth;
    }

    static int scaleY(int value) {
        return value * targetHeight / designHeight;
    }

    // ---- Text ----

    /** The font's char map (/FONT entry 0); the metrics come from frame 0 and the space glyph. */
    void setFrameMapping(short[] data) {
        charMapBuckets = data[0];
        charMap = new short[charMapBuckets][];
        int p = 1;
        for (int i = 0; i < charMapBuckets; i++) {
            charMap[i] = new short[] { data[p], data[p + 1] };
            p += 2;
        }
        // then buckets with more than one char: bucket, count, count pairs
        while (p < data.length) {
            short key = data[p];
            short count = data[p + 1];
            p += 2;
            short[] bucket = new short[(count << 1) + 2];
            bucket[0] = charMap[key][0];
            bucket[1] = charMap[key][1];
            for (int k = 0; k < count; k++) {
                bucket[(k << 1) + 2] = data[p];
                bucket[(k << 1) + 3] = data[p + 1];
                p += 2;
            }
            charMap[key] = bucket;
        }
        baseOffset = -fmOffsetY(0, 0);
        lineAscent = fmOffsetY(0, 1) + baseOffset;
        lineHeight = fmOffsetY(0, 2) - fmOffsetY(0, 1);
        spaceWidth = fmOffsetX(charGlyph(32), 0);
    }

    /** The char map: null until setFrameMapping. */
    short[][] getImage() {
        return charMap;
    }

    private int fmOffsetX(int frame, int fm) {
        return fmX[frameModuleStarts[frame] + fm];
    }

    private int fmOffsetY(int frame, int fm) {
        return fmY[frameModuleStarts[frame] + fm];
    }

    private int charGlyph(int ch) {
        if (charMap == null) {
            MathUtil.log("ERROR: the char map is null. Did you set the font map?");
            return 0;
        }
        short[] bucket = charMap[ch % charMapBuckets];
        if (bucket[0] == ch) {
            return bucket[1];
        }
        for (int j = 2; j < bucket.length; j += 2) {
            if (bucket[j] == ch) {
                return bucket[j + 1];
            }
        }
        return 1;
    }

    private int charAdvance(int glyph) {
        return fmOffsetX(glyph, 0);
    }

    int getLineHeight() {
        return lineHeight;
    }

    /** The gap between two lines. */
    int getLineSpacing() {
        return lineAscent;
    }

    /** Lines of the text last measured by setText. */
    static int getLineCount() {
        return textLines;
    }

    /** Measures the text (its width, height and lines). */
    void setText(String s) {
        measureText(s);
    }

    private void measureText(String s) {
        if (s == null) {
            return;
        }
        textWidth = 0;
        textHeight = getLineSpacing();
        textLines = 1;
        int start = wrapStart >= 0 ? wrapStart : 0;
        int end = wrapEnd >= 0 ? wrapEnd : s.length();
        boolean bold = doubled;
        int lineW = 0;
        for (int i = start; i < end; i++) {
            char ch = s.charAt(i);
            int glyph;
            if (ch == '\\') {
                i++;
                if (s.charAt(i) == '^') {
                    bold = !bold;
                }
                continue;
            } else if (ch > ' ') {
                glyph = charGlyph(ch);
            } else if (ch == ' ') {
                lineW += spaceWidth;
                continue;
            } else if (ch == lineBreakChar) {
                if (lineW > textWidth) {
                    textWidth = lineW;
                }
                textHeight += lineHeight + lineAscent;
                textLines++;
                lineW = 0;
                continue;
            } else if (ch == '\u0001') {
                i++;
                continue;
            } else if (ch == '\u0002') {
                i++;
                glyph = s.charAt(i);
            } else {
                continue;
            }
            lineW += charAdvance(glyph);
            if (bold) {
                lineW++;
            }
        }
        if (lineW > textWidth) {
            textWidth = lineW;
        }
    }

    /**
     * Draws s at x, y by anchor. "\\N" switches to palette N, "\\^" to bold, "\\_" to underline;
     * \u0001 N picks palette N (\u00ff: back to the first one), \u0002 N draws glyph N.
     */
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawText(g, s, x, y, anchor, true);
    }

    private void drawText(Graphics g, String s, int x, int y, int anchor, boolean save) {
        if (s == null) {
            return;
        }
        int baseY = y + baseOffset;
        measureText(s);
        if ((anchor & 0x2b) != 0) {
            if ((anchor & 8) != 0) {
                x -= textWidth;
            } else if ((anchor & 1) != 0) {
                x -= textWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                baseY -= textHeight;
            } else if ((anchor & 2) != 0) {
                baseY -= textHeight >> 1;
            }
        }
        if (save) {
            savedPalette = currentPalette;
        }
        int start = wrapStart >= 0 ? wrapStart : 0;
        int end = wrapEnd >= 0 ? wrapEnd : s.length();
        int penX = x;
        for (int i = start; i < end; i++) {
            char ch = s.charAt(i);
            int glyph;
            if (ch == '\\') {
                i++;
                char ch2 = s.charAt(i);
                if (ch2 == '_') {
                    underlined = !underlined;
                } else if (ch2 == '^') {
                    doubled = !doubled;
                } else {
                    setPalette((ch2 & 0xff) - '0');
                }
                continue;
            } else if (ch > ' ') {
                glyph = charGlyph(ch);
            } else if (ch == ' ') {
                if (underlined) {
                    int line = charGlyph('_');
                    drawFrame(g, line, penX + (spaceWidth - charAdvance(line) >> 1), baseY, 0);
                }
                penX += spaceWidth;
                continue;
            } else if (ch == lineBreakChar) {
                baseY += lineHeight + lineAscent;
                penX = x;
                continue;
            } else if (ch == '\u0001') {
                i++;
                char ch2 = s.charAt(i);
                if (ch2 < frameCount) {
                    setPalette(ch2);
                }
                if (ch2 == '\u00ff') {
                    currentPalette = savedPalette;
                }
                continue;
            } else if (ch == '\u0002') {
                i++;
                glyph = s.charAt(i);
            } else {
                continue;
            }
            drawFrame(g, glyph, penX, baseY, 0);
            if (underlined) {
                int line = charGlyph('_');
                drawFrame(g, line, penX + (charAdvance(glyph) - charAdvance(line) >> 1), baseY, 0);
            }
            if (doubled) {
                penX++;
                drawFrame(g, glyph, penX, baseY, 0);
            }
            penX += charAdvance(glyph);
        }
        if (save) {
            currentPalette = savedPalette;
        }
    }

    /**
     * Breaks s into lines no wider than width. Result (a shared buffer): [0] line count, then per
     * line the end index, the width and the style at its start (palette | 0x1000 bold | 0x2000
     * underline).
     */
    short[] wrapText(String s, int width, int unused) {
        if (wrapBuffer == null) {
            wrapBuffer = new short[600];
        }
        int length = s.length();
        boolean bold = doubled;
        boolean under = underlined;
        int palette = currentPalette;
        boolean savedBold = bold;
        boolean savedUnder = under;
        int savedPal = palette;
        boolean wordSeen = false;
        int lineW = 0;
        int lastSpace = 0;
        int wordW = 0;
        int style = palette & 0xfff | (bold ? 0x1000 : 0) | (under ? 0x2000 : 0);
        int out = 1;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                lineW += spaceWidth;
                lastSpace = i;
                if (lineW > width) {
                    for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; j--) {
                        lineW -= spaceWidth;
                    }
                    int j = lastSpace;
                    while (j < length && s.charAt(j) == ' ') {
                        j++;
                    }
                    lastSpace = j - 1;
                    wrapBuffer[out++] = (short) (lastSpace + 1);
                    wrapBuffer[out++] = (short) lineW;
                    wrapBuffer[out++] = (short) style;
                    style = palette & 0xfff | (bold ? 0x1000 : 0) | (under ? 0x2000 : 0);
                    savedBold = bold;
                    savedUnder = under;
                    savedPal = palette;
                    lineW = 0;
                    wordSeen = false;
                    i = lastSpace;
                    wordW = 0;
                } else {
                    savedBold = bold;
                    savedUnder = under;
                    savedPal = palette;
                    wordW = 0;
                    wordSeen = true;
                }
            } else if (c == '\\') {
                i++;
                char c2 = s.charAt(i);
                if (c2 == '^') {
                    bold = !bold;
                } else if (c2 == '_') {
                    under = !under;
                } else {
                    int pal = (c2 & 0xff) - '0';
                    if (pal < frameCount) {
                        palette = pal;
                    }
                }
            } else if (c == lineBreakChar) {
                wrapBuffer[out++] = (short) i;
                wrapBuffer[out++] = (short) lineW;
                wrapBuffer[out++] = (short) style;
                style = palette & 0xfff | (bold ? 0x1000 : 0) | (under ? 0x2000 : 0);
                lineW = 0;
                wordW = 0;
                wordSeen = false;
            } else {
                int glyph;
                if (c < ' ') {
                    if (c == '\u0001') {
                        i++;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    i++;
                    glyph = s.charAt(i);
                } else {
                    glyph = charGlyph(c);
                }
                if (glyph >= getModuleMode()) {
                    glyph = 0;
                }
                int advance = charAdvance(glyph);
                if (bold) {
                    advance++;
                }
                wordW += advance;
                lineW += advance;
                if (lineW > width && wordSeen) {
                    // the line ends at the last space; the word moves to the next line
                    for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; j--) {
                        lineW -= spaceWidth;
                    }
                    wrapBuffer[out++] = (short) (lastSpace + 1);
                    wrapBuffer[out++] = (short) (lineW - wordW);
                    wrapBuffer[out++] = (short) style;
                    palette = savedPal;
                    wordSeen = false;
                    lineW = 0;
                    bold = savedBold;
                    under = savedUnder;
                    style = savedPal & 0xfff | (savedBold ? 0x1000 : 0) | (savedUnder ? 0x2000 : 0);
                    i = lastSpace;
                }
            }
        }
        wrapBuffer[out++] = (short) length;
        wrapBuffer[out++] = (short) lineW;
        wrapBuffer[out++] = (short) style;
        wrapBuffer[0] = (short) (out / 3);
        return wrapBuffer;
    }

    /** The text with a line break at each place wrapText breaks it. */
    String wrapText(String s, int width) {
        short[] info = wrapText(s, width, 0);
        StringBuffer result = new StringBuffer();
        int prev = 0;
        for (int i = 0; i < info[0]; i++) {
            if (prev != 0 && (prev >= s.length() || s.charAt(prev) != lineBreakChar)) {
                result.append(lineBreakChar);
            }
            result.append(s.substring(prev, info[i * 3 + 1]));
            prev = info[i * 3 + 1];
        }
        return result.toString();
    }

    /**
     * Draws lineCount lines (-1: all) of wrapped text from firstLine; anchor as drawString, each
     * line placed by its own width.
     */
    void drawWrappedText(Graphics g, String s, short[] wrap, int x, int y, int firstLine, int lineCount, int anchor) {
        int total = wrap[0];
        if (lineCount == -1) {
            lineCount = total;
        }
        if (firstLine + lineCount > total) {
            lineCount = total - firstLine;
        }
        int step = lineHeight + lineAscent;
        int top = (anchor & 0x20) != 0 ? y - (lineCount - 1) * step : (anchor & 2) != 0 ? y - ((lineCount - 1) * step >> 1) : y;
        savedPalette = currentPalette;
        boolean savedBold = doubled;
        boolean savedUnder = underlined;
        for (int line = 0; firstLine < total && line < lineCount; line++, firstLine++) {
            wrapStart = firstLine > 0 ? wrap[(firstLine - 1) * 3 + 1] : 0;
            wrapEnd = wrap[firstLine * 3 + 1];
            if (wrapStart < s.length() && s.charAt(wrapStart) == lineBreakChar) {
                wrapStart++;
            }
            int ly = line * step + top;
            int lx = x;
            if ((anchor & 0x2b) != 0) {
                if ((anchor & 8) != 0) {
                    lx = x - wrap[firstLine * 3 + 2];
                } else if ((anchor & 1) != 0) {
                    lx = x - (wrap[firstLine * 3 + 2] >> 1);
                }
                if ((anchor & 0x20) != 0) {
                    ly -= lineAscent;
                } else if ((anchor & 2) != 0) {
                    ly -= lineAscent >> 1;
                }
            }
            int style = wrap[firstLine * 3 + 3];
            doubled = (style & 0x1000) != 0;
            underlined = (style & 0x2000) != 0;
            setPalette(style & 0xfff);
            drawText(g, s, lx, ly, 0, false);
        }
        wrapStart = -1;
        wrapEnd = -1;
        currentPalette = savedPalette;
        doubled = savedBold;
        underlined = savedUnder;
    }
}
