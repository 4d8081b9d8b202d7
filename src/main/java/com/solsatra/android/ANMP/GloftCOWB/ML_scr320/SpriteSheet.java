package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public final class SpriteSheet
{
  private static short[][] slotEntries;
  private static int[] slotCursors;
  private static int[] slotCapacities;
  private static SpriteSheet[][] slotOwners;
  private static int savedLayer;
  private static int maxLineWidth;
  private static int lineHeightOffset;
  private static short[] wordBuffer;
  static int[] pixelBuffer;
  private static byte[] byteBuffer;
  static int[] altPixelBuffer;
  private static int boundsMinX;
  private static int boundsMinY;
  private static int boundsMaxX;
  private static int boundsMaxY;
  private static boolean colorKeyHit;
  private static int[] tempPixels;
  private static byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static byte[] pngIhdrType = { 73, 72, 68, 82 };
  private static byte[] pngPlteType = { 80, 76, 84, 69 };
  private static byte[] pngTrnsType = { 116, 82, 78, 83 };
  private static byte[] pngIdatType = { 73, 68, 65, 84 };
  private static byte[] pngHeaderTail;
  private static byte[] pngIendChunk;
  private static byte[] zlibHeader;
  private static int[] crcTable;
  public static boolean fallbackEnabled;
  private static boolean clipActive;
  private static int savedScale;
  private static int savedOffset;
  private static final boolean initialized;
  private static int[] paletteCache;
  private static int lineStart;
  private static int lineEnd;
  private static int maxChars;
  private static int pendingIndexA;
  private static int pendingIndexB;
  private static int measureMode;
  static int screenWidth;
  static int screenHeight;
  private static int renderFlags;
  private static int[] rotateMapA;
  private static int[] mirrorXMap;
  private static int[] mirrorYMap;
  private static int[] rotateMapB;
  private static int[] FRAME_CLIP_BOUNDS;
  private static boolean ready;
  static boolean dirtyFlag;
  static char markupChar;
  private int lineAscent;
  private int lineGap;
  private int spaceWidth;
  private int baseY;
  private short[][] charMap;
  private short charMapBuckets;
  public short[] sequenceStarts;
  private short[] frameStarts;
  private int[] animStartA;
  private int[] animStartB;
  private int[] animTimeA;
  private int[] animTimeB;
  private int[] animTimeC;
  private short[] frameAlphas;
  private short[] frameAnchorX;
  private short[] frameAnchorY;
  private short[] frameX;
  private short[] frameY;
  private short[] frameWidths;
  private short[] frameHeights;
  private short[] animValues;
  private short[] animIndex;
  private byte[] frameFlagsA;
  private byte[] frameOffsetsB;
  private byte[] sequenceAuxA;
  private byte[] frameIds;
  private byte[] sequenceIds;
  private byte[] frameKinds;
  private byte[] sequenceFlagBits;
  private byte[] sequenceParamA;
  private byte[] cellKinds;
  private byte[] cellAlphas;
  private int[] cellColors;
  private byte[] frameLayer;
  private short[] sequenceDX;
  private short[] sequenceDY;
  private byte[] frameInfoFlags;
  private int[][][] layerPixelCache;
  private Image[][] layerImages;
  private Image[][][] layerFrameImages;
  private byte[][] layerIndexMaps;
  private Image[] frameImageCache;
  private int cacheSlot;
  private short[][] remapTables;
  private int activeRemap;
  private byte[] rawPixels;
  private int[] rawOffsets;
  private byte[] tempBytes;
  private short[][] tempRemaps;
  int[][] palettes;
  public int paletteCount;
  private int paletteSize;
  private int frameCount;
  private short[] pieceStarts;
  private byte[] boundsBytes;
  private short[] boundsShorts;
  private byte[] unusedBytes;
  private short[] unusedShorts;
  private int currentLayer;
  private boolean hasAlpha;
  private boolean hasFullAlpha;
  private int drawFlags;
  private byte[] pieceCounts;
  private short colorFormatKey;
  private int indexMask;
  private int indexShift;
  private int lastCell;
  private int lastFrame;
  private boolean outlineEnabled;
  private boolean shadowMode;
  private boolean boldEnabled;
  private boolean underlineMode;
  private int textSpacing;
  private byte[] savedBytes;
  private int formatFlags;
  private int scalePercent;
  private int[] spareInts;
  private boolean dirtyFlagB;
  private int colorTint;


  static
  {
    final byte[] pngIendType = { 73, 69, 78, 68 };
    final byte[] pngIhdrTailRgba = { 8, 6, 0, 0, 0 };
    pngHeaderTail = new byte[]{ 8, 3, 0, 0, 0 };
    pngIendChunk = new byte[]{ 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
    zlibHeader = new byte[]{ 120, -100, 1 };
    crcTable = new int[256];
    fallbackEnabled = false;
    clipActive = false;
    savedScale = 0;
    savedOffset = 0;
    initialized = true;
    paletteCache = null;
    lineStart = -1;
    lineEnd = -1;
    maxChars = -1;
    pendingIndexA = -1;
    pendingIndexB = -1;
    measureMode = 0;
    screenWidth = 320;
    screenHeight = 240;
    renderFlags = 0;
    rotateMapA = new int[]{ 0, 2, 1, 3, 5, 7, 4, 6 };
    mirrorXMap = new int[]{ 1, 0, 3, 2, 6, 7, 4, 5 };
    mirrorYMap = new int[]{ 2, 3, 0, 1, 5, 4, 7, 6 };
    rotateMapB = new int[]{ 4, 5, 6, 7, 3, 2, 1, 0 };
    FRAME_CLIP_BOUNDS = new int[4];
    ready = true;
    dirtyFlag = false;
    markupChar = '|';
  }

  public SpriteSheet() {
    this.cacheSlot = -1;
    this.lastCell = -1;
    this.lastFrame = -1;
    this.boldEnabled = false;
    this.outlineEnabled = false;
    this.textSpacing = 0;
    this.underlineMode = false;
    this.shadowMode = false;
    this.savedBytes = null;
    this.scalePercent = -1;
    this.spareInts = new int[4];
    this.dirtyFlagB = false;
    this.colorTint = -1;
  }

  private int countMatchingPieces(final int n, final int n2) {
    final int pieceCount = this.getPieceCount(n);
    int n3 = 0;
    for (int i = 0; i < pieceCount; ++i) {
      final int pieceStarts = this.pieceStarts[n] + i;
      final int j = this.frameInfoFlags[pieceStarts] & 0xFF;
      final int code = (j & 0xC0) << 2 | (this.frameIds[pieceStarts] & 0xFF);
      if ((j & 0x10) == 0x0 && this.getCellKind(code) == 5 && (n2 == -1 || n2 == code)) {
        ++n3;
      }
    }
    return n3;
  }

  public static void initSlot(final int n, final int n2) {
    SpriteSheet.slotCapacities[n] = n2;
    SpriteSheet.slotEntries[n] = new short[n2];
    SpriteSheet.slotOwners[n] = new SpriteSheet[n2];
    for (int i = 0; i < SpriteSheet.slotEntries[n].length; ++i) {
      SpriteSheet.slotEntries[n][i] = -1;
    }
  }

  // Reads n3 values, either signed bytes or little-endian shorts, into array2 starting at 0.
  private static int readSamples(final byte[] array, int n, final short[] array2, final int n2, final int n3, final boolean b) {
    for (int i = 0; i < n3; ++i) {
      short value;
      if (b) {
        value = (short)array[n];
        n += 1;
      }
      else {
        value = (short)((array[n] & 0xFF) + ((array[n + 1] & 0xFF) << 8));
        n += 2;
      }
      array2[i] = value;
    }
    return n;
  }

  private static final int getPieceX(final short[] array, final int n) {
    return array[n * 3 + 1];
  }

  private void cacheImage(final int n, final Object o) {
    if (this.cacheSlot >= 0 && this.layerImages[this.currentLayer][n] == null) {
      final int n2 = SpriteSheet.slotCursors[this.cacheSlot];
      final short n3 = SpriteSheet.slotEntries[this.cacheSlot][n2];
      final int n4 = n3 >> 10;
      final int n5 = n3 & 0x3FF;
      if (n3 >= 0) {
        final SpriteSheet spriteSheet = SpriteSheet.slotOwners[this.cacheSlot][n2];
        if (spriteSheet != null) {
          spriteSheet.layerImages[n4][n5] = null;
        }
      }
      SpriteSheet.slotEntries[this.cacheSlot][n2] = (short)((n & 0x3FF) + (this.currentLayer << 10));
      SpriteSheet.slotOwners[this.cacheSlot][n2] = this;
      SpriteSheet.slotCursors[this.cacheSlot] = (SpriteSheet.slotCursors[this.cacheSlot] + 1) % SpriteSheet.slotCapacities[this.cacheSlot];
      this.layerImages[this.currentLayer][n] = (Image)o;
    }
  }

  private void drawPieceAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
    this.drawCellMoved(graphics, n, n2, n3, n4, n5, n6);
  }

  private void drawText(final Graphics graphics, final String s, int x, final int n, final int n2, final boolean b) {
    if (s == null) {
      return;
    }
    int baseY;
    if (this.scalePercent >= 0) {
      baseY = (this.baseY * this.scalePercent >> 8) + n;
    }
    else {
      baseY = this.baseY + n;
    }
    final boolean b2 = s != null;
    this.measureText(s, null);
    if ((n2 & 0x2B) != 0x0) {
      if ((n2 & 0x8) != 0x0) {
        x -= SpriteSheet.maxLineWidth;
      }
      else if ((n2 & 0x1) != 0x0) {
        x -= SpriteSheet.maxLineWidth >> 1;
      }
      if ((n2 & 0x20) != 0x0) {
        baseY -= SpriteSheet.lineHeightOffset;
      }
      else if ((n2 & 0x2) != 0x0) {
        baseY -= SpriteSheet.lineHeightOffset >> 1;
      }
    }
    if (b) {
      SpriteSheet.savedLayer = this.currentLayer;
    }
    int n3 = (SpriteSheet.lineStart >= 0) ? SpriteSheet.lineStart : 0;
    int n4;
    if (b2) {
      n4 = ((SpriteSheet.lineEnd >= 0) ? SpriteSheet.lineEnd : s.length());
    }
    else if (SpriteSheet.lineEnd >= 0) {
      n4 = SpriteSheet.lineEnd;
    }
    else {
      n4 = ((char[])null).length;
    }
    if (SpriteSheet.maxChars >= 0 && n4 > SpriteSheet.maxChars) {
      n4 = SpriteSheet.maxChars;
    }
    for (int i = x; n3 < n4; ++n3) {
      char c;
      if (b2) {
        c = s.charAt(n3);
      }
      else {
        c = ((char[])null)[n3];
      }
      if (c == '\\') {
        ++n3;
        char c2;
        if (b2) {
          c2 = s.charAt(n3);
        }
        else {
          c2 = ((char[])null)[n3];
        }
        if (c2 == '_') {
          this.underlineMode = !this.underlineMode;
        }
        else if (c2 == '^') {
          this.shadowMode = !this.shadowMode;
        }
        else {
          this.setLayer((c2 & '\u00ff') - '0');
        }
      }
      else {
        int glyph;
        if (c > ' ') {
          glyph = this.charToGlyph(c);
        }
        else {
          if (c == ' ') {
            if (this.underlineMode) {
              final int underscore = this.charToGlyph(95);
              this.drawSprite(graphics, underscore, i + (this.getSpaceAdvance() - this.getGlyphWidth(underscore) >> 1), baseY, 0);
            }
            i += this.getSpaceAdvance();
            continue;
          }
          if (c == '\n') {
            baseY += this.getLineGap() + this.getAscent();
            i = x;
            continue;
          }
          if (c == '\u0001') {
            ++n3;
            char c3;
            if (b2) {
              c3 = s.charAt(n3);
            }
            else {
              c3 = ((char[])null)[n3];
            }
            if (c3 < this.paletteCount) {
              this.setLayer(c3);
            }
            if (c3 == '\u00ff') {
              this.currentLayer = SpriteSheet.savedLayer;
            }
            continue;
          }
          if (c != '\u0002') {
            continue;
          }
          ++n3;
          if (b2) {
            glyph = s.charAt(n3);
          }
          else {
            glyph = ((char[])null)[n3];
          }
        }
        this.drawSprite(graphics, glyph, i, baseY, 0);
        if (this.underlineMode) {
          final int underscore = this.charToGlyph(95);
          this.drawSprite(graphics, underscore, i + (this.getGlyphWidth(glyph) - this.getGlyphWidth(underscore) >> 1), baseY, 0);
        }
        if (this.shadowMode) {
          ++i;
          this.drawSprite(graphics, glyph, i, baseY, 0);
        }
        i += this.getGlyphWidth(glyph) + this.getCharSpacing();
      }
    }
    if (b) {
      this.currentLayer = SpriteSheet.savedLayer;
    }
  }

  private void measureText(final String s, final char[] array) {
    if (s == null && array == null) {
      return;
    }
    SpriteSheet.maxLineWidth = 0;
    SpriteSheet.lineHeightOffset = this.getAscent();
    final boolean b = s != null;
    int n = (SpriteSheet.lineStart >= 0) ? SpriteSheet.lineStart : 0;
    int n2;
    if (b) {
      n2 = ((SpriteSheet.lineEnd >= 0) ? SpriteSheet.lineEnd : s.length());
    }
    else {
      n2 = ((SpriteSheet.lineEnd >= 0) ? SpriteSheet.lineEnd : array.length);
    }
    boolean b2 = this.shadowMode;
    int n3 = 0;
    for (; n < n2; ++n) {
      char c;
      if (b) {
        c = s.charAt(n);
      }
      else {
        c = array[n];
      }
      if (c == '\\') {
        ++n;
        if ((b ? s.charAt(n) : array[n]) == '^') {
          if (!b2) {
            b2 = true;
          }
          else {
            b2 = false;
          }
        }
      }
      else {
        int glyph;
        if (c > ' ') {
          glyph = this.charToGlyph(c);
        }
        else {
          if (c == ' ') {
            n3 += this.getSpaceAdvance();
            continue;
          }
          if (c == ' ') {
            n3 += this.getSpaceAdvance();
            continue;
          }
          if (c == '\n') {
            if (n3 > SpriteSheet.maxLineWidth) {
              SpriteSheet.maxLineWidth = n3;
            }
            SpriteSheet.lineHeightOffset += this.getLineGap() + this.getAscent();
            n3 = 0;
            continue;
          }
          if (c == '\u0001') {
            ++n;
            continue;
          }
          if (c != '\u0002') {
            continue;
          }
          ++n;
          if (b) {
            glyph = s.charAt(n);
          }
          else {
            glyph = array[n];
          }
        }
        n3 = this.getGlyphWidth(glyph) + this.getCharSpacing() + n3;
        if (b2) {
          ++n3;
        }
      }
    }
    if (n3 > SpriteSheet.maxLineWidth) {
      SpriteSheet.maxLineWidth = n3;
    }
    if (SpriteSheet.maxLineWidth > 0) {
      SpriteSheet.maxLineWidth -= this.getCharSpacing();
    }
  }

  private boolean drawTransformed(final Graphics graphics, final int[] array, final Image image, final int n, final int n2, final int n3, final int n4, final int n5) {
    int[] transformed;
    if (array != null && image == null) {
      transformed = MathUtil.transformPixels(graphics, array, n, n2, n3, n4, n5, this.hasAlpha, this.hasFullAlpha);
    }
    else {
      if (image == null || array != null) {
        return false;
      }
      transformed = MathUtil.transformImage(graphics, image, n, n2, n3, n4, n5, this.hasAlpha, this.hasFullAlpha);
    }
    if (transformed != null) {
      MathUtil.drawRgbEx(graphics, transformed, 0, MathUtil.drawWidth, n, n2, MathUtil.drawWidth, MathUtil.drawHeight, MathUtil.forceAlpha, true, 0, -1, false);
    }
    return true;
  }

  // Expands the packed pixel data of one module into pixelBuffer using the current palette.
  private boolean decodeRawPixels(final byte[] array, final int n, final int n2, final int n3) {
    int n5 = 0;
    int n4 = n2 * n3;
    if (SpriteSheet.pixelBuffer == null) {
      SpriteSheet.pixelBuffer = new int[62977];
    }
    if (this.palettes == null || this.palettes[this.currentLayer] == null) {
      return false;
    }
    final int[] palette = this.palettes[this.currentLayer];
    if (this.colorFormatKey == 25840) {
      int src = n;
      while (n5 < n4) {
        final int value = array[src++] & 0xFF;
        final int color = palette[this.indexMask & value];
        int count = value >> this.indexShift;
        while (count-- >= 0) {
          SpriteSheet.pixelBuffer[n5++] = color;
        }
      }
    }
    else if (this.colorFormatKey == 10225) {
      int src = n;
      while (n5 < n4) {
        int value = array[src++] & 0xFF;
        if (value > 127) {
          final int color = palette[array[src++] & 0xFF];
          value -= 128;
          while (value-- > 0) {
            SpriteSheet.pixelBuffer[n5++] = color;
          }
          continue;
        }
        SpriteSheet.pixelBuffer[n5++] = palette[value];
      }
    }
    else if (this.colorFormatKey == 22258) {
      int src = n - 1;
      int dst = -1;
      --n4;
      while (dst < n4) {
        ++src;
        final int value = array[src];
        if (value < 0) {
          int count = value + 128;
          do {
            ++dst;
            ++src;
            SpriteSheet.pixelBuffer[dst] = palette[array[src] & 0xFF];
          } while (--count > 0);
          continue;
        }
        ++src;
        final int color = palette[array[src] & 0xFF];
        int count = value;
        do {
          ++dst;
          SpriteSheet.pixelBuffer[dst] = color;
        } while (--count > 0);
      }
    }
    else if (this.colorFormatKey == 5632) {
      int count = n4 + ((n4 & 0x1) == 0x0 ? 0 : 2) >> 1;
      int src = n;
      while (--count >= 0) {
        final byte b = array[src];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 4 & 0xF];
        SpriteSheet.pixelBuffer[n5++] = palette[b & 0xF];
        ++src;
      }
    }
    else if (this.colorFormatKey == 1024) {
      int count = n4 + ((n4 & 0x3) == 0x0 ? 0 : 4) >> 2;
      int src = n;
      while (--count >= 0) {
        final byte b = array[src++];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 6 & 0x3];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 4 & 0x3];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 2 & 0x3];
        SpriteSheet.pixelBuffer[n5++] = palette[b & 0x3];
      }
    }
    else if (this.colorFormatKey == 512) {
      int count = n4 + ((n4 & 0x7) == 0x0 ? 0 : 8) >> 3;
      int src = n;
      while (--count >= 0) {
        final byte b = array[src++];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 7 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 6 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 5 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 4 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 3 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 2 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b >> 1 & 0x1];
        SpriteSheet.pixelBuffer[n5++] = palette[b & 0x1];
      }
    }
    else if (this.colorFormatKey == 22018) {
      int src = n;
      while (--n4 >= 0) {
        SpriteSheet.pixelBuffer[n5++] = palette[array[src++] & 0xFF];
      }
    }
    else if (this.colorFormatKey == -23198) {
      int src = n;
      while (--n4 >= 0) {
        SpriteSheet.pixelBuffer[n5++] = (array[src] & 0xFF) << 24 | palette[array[src + 1] & 0xFF] & 0xFFFFFF;
        src += 2;
      }
    }
    else if (this.colorFormatKey == -23978) {
      int src = n;
      while (n5 < n4) {
        int value = array[src++] & 0xFF;
        if (value > 127) {
          value -= 128;
          while (value-- > 0) {
            SpriteSheet.pixelBuffer[n5++] = palette[array[src++] & 0xFF];
          }
          continue;
        }
        final int color = palette[array[src++] & 0xFF];
        while (value-- > 0) {
          SpriteSheet.pixelBuffer[n5++] = color;
        }
      }
      // alpha channel follows the color data
      int k = 0;
      while (k < n4) {
        final int alpha = array[src++] & 0xFF;
        if (alpha == 254) {
          int count = array[src++] & 0xFF;
          final int runAlpha = array[src++] & 0xFF;
          while (count-- > 0) {
            SpriteSheet.pixelBuffer[k] = runAlpha << 24 | SpriteSheet.pixelBuffer[k] & 0xFFFFFF;
            ++k;
          }
          continue;
        }
        SpriteSheet.pixelBuffer[k] = alpha << 24 | SpriteSheet.pixelBuffer[k] & 0xFFFFFF;
        ++k;
      }
    }
    return true;
  }

  static final int[] rotatePixels(final int[] array, final int n, int n2, final int n3) {
    int n4 = 0;
    int[] array2;
    if ((n3 & 0x7) == 0x0) {
      array2 = array;
    }
    else {
      array2 = copyPixels(array);
      switch (n3 & 0x7) {
        case 1: {
          int src = (n2 - 1) * n;
          int dst = n * n2;
          while (--n2 >= 0) {
            int col = n;
            while (--col >= 0) {
              array2[--dst] = array[src++];
            }
            src -= n << 1;
          }
          break;
        }
        case 2: {
          int dst = (n2 - 1) * n;
          while (--n2 >= 0) {
            System.arraycopy(array, n4, array2, dst, n);
            dst -= n;
            n4 += n;
          }
          break;
        }
        case 3: {
          int src = n * n2 - 1;
          while (src >= 0) {
            array2[n4++] = array[src--];
          }
          break;
        }
        case 4: {
          int dst = n * n2;
          int row = n2;
          while (--row >= 0) {
            int col = n;
            int src = row;
            while (--col >= 0) {
              array2[--dst] = array[src];
              src += n2;
            }
          }
          break;
        }
        case 5: {
          int dst = n * n2;
          int row = n2;
          while (--row >= 0) {
            int col = n;
            int src = n2 - 1 - row;
            while (--col >= 0) {
              array2[--dst] = array[src];
              src += n2;
            }
          }
          break;
        }
        case 6: {
          int dst = n * n2;
          int src = dst - 1;
          int row = n2;
          while (--row >= 0) {
            final int next = src - 1;
            int col = n;
            while (--col >= 0) {
              array2[--dst] = array[src];
              src -= n2;
            }
            src = next;
          }
          break;
        }
        case 7: {
          int dst = n * n2;
          int src = dst - n2;
          int row = n2;
          while (--row >= 0) {
            final int next = src + 1;
            int col = n;
            while (--col >= 0) {
              array2[--dst] = array[src];
              src -= n2;
            }
            src = next;
          }
          break;
        }
        default:
          break;
      }
    }
    return array2;
  }

  private int[] getFramePixels(final int n) {
    return this.hasFrameData(n) && this.decodeRawPixels(this.rawPixels, this.rawOffsets[n], this.getFrameWidth(n), this.getFrameHeight(n)) ? SpriteSheet.pixelBuffer : null;
  }

  private int charToGlyph(final int n) {
    if (this.charMap == null) {
      return 0;
    }
    final int bucket = n % this.charMapBuckets;
    if (this.charMap[bucket][0] == n) {
      return this.charMap[bucket][1];
    }
    int i = 2;
    final int length = this.charMap[bucket].length;
    for (; i < length && this.charMap[bucket][i] != n; i += 2) {}
    if (i >= length) {
      return 1;
    }
    return this.charMap[bucket][i + 1];
  }

  private final int getGlyphWidth(final int n) {
    if (this.scalePercent >= 0) {
      return this.getRawX(n, 0) * this.scalePercent >> 8;
    }
    return this.getRawX(n, 0);
  }

  private int countRemapLevels() {
    if (this.remapTables != null) {
      int n = 15;
      while (n >= 0 && this.remapTables[n] == null) {
        --n;
      }
      return n + 1;
    }
    return 0;
  }

  private int getSpaceAdvance() {
    if (this.scalePercent >= 0) {
      return this.spaceWidth * this.scalePercent >> 8;
    }
    return this.spaceWidth;
  }

  private int getCharSpacing() {
    if (this.scalePercent >= 0) {
      return this.scalePercent * 0 >> 8;
    }
    return 0;
  }

  private void ensureCellBuffers(final int n) {
    if (this.cellKinds == null) {
      this.cellKinds = new byte[n];
      for (int i = 0; i < n; ++i) {
        this.cellKinds[i] = 0;
      }
    }
    if (this.cellColors == null) {
      this.cellColors = new int[n];
    }
  }

  int getPieceCount(final int n) {
    return this.pieceCounts[n] & 0xFF;
  }

  // the module of piece n2 of frame n, through the active remap table unless the piece is a frame
  final int getFrameModule(final int n, final int n2) {
    final int index = this.pieceStarts[n] + n2;
    int code = (this.frameInfoFlags[index] & 0xC0) << 2 | (this.frameIds[index] & 0xFF);
    if ((this.frameInfoFlags[index] & 0x10) == 0 && this.activeRemap >= 0) {
      code = this.remapTables[this.activeRemap][code];
    }
    return code;
  }

  private int getCellKind(final int n) {
    return (this.cellKinds != null) ? this.cellKinds[n] : 0;
  }

  int getFrameWidth(final int n) {
    return this.frameWidths[n] & 0xFFFF;
  }

  int getFrameHeight(final int n) {
    return this.frameHeights[n] & 0xFFFF;
  }

  private boolean hasFrameData(final int n) {
    return this.rawOffsets != null && this.rawPixels != null;
  }

  private void ensureLayerImages(final int n) {
    if (this.layerImages == null) {
      this.layerImages = new Image[this.paletteCount][];
    }
    if (this.layerImages[n] == null) {
      this.layerImages[n] = new Image[this.frameCount];
    }
  }

  private int findAnimIndex(final int n) {
    if (this.animIndex != null) {
      for (int i = 0; i < this.animIndex.length; i += 2) {
        if (this.animIndex[i] == n) {
          return this.animIndex[i + 1];
        }
      }
    }
    return -1;
  }

  public static void initCache(final int n) {
    SpriteSheet.slotEntries = new short[n][];
    SpriteSheet.slotOwners = new SpriteSheet[n][];
    SpriteSheet.slotCursors = new int[n];
    SpriteSheet.slotCapacities = new int[n];
  }

  public static void releaseCache(final int n) {
    SpriteSheet.slotEntries[n] = null;
    SpriteSheet.slotOwners[n] = null;
    SpriteSheet.slotCursors[n] = 0;
    SpriteSheet.slotCapacities[n] = 0;
  }

  private static final int getPieceY(final short[] array, final int n) {
    return array[n * 3 + 2];
  }

  private void storeColorImage(final int[] array, final int n, final int n2, final int n3, final int n4) {
    boolean b = false;
    for (int i = n * n2, j = 0; j < i; ++j) {
      if ((array[j] & 0xFF000000) != 0xFF000000) {
        b = true;
        break;
      }
    }
    this.layerImages[n3][n4] = MathUtil.createRgbImage(array, n, n2, b);
  }

  static final byte[] transformBytes(final byte[] array, final int n, int n2, final int n3) {
    int n4 = 0;
    byte[] byteBuffer;
    if ((n3 & 0x7) == 0x0) {
      byteBuffer = array;
    }
    else {
      if (array != null && array == SpriteSheet.byteBuffer) {
        byteBuffer = null;
      }
      else {
        if (SpriteSheet.byteBuffer == null) {
          SpriteSheet.byteBuffer = new byte[62977];
        }
        byteBuffer = SpriteSheet.byteBuffer;
      }
      switch (n3 & 0x7) {
        case 1: {
          int src = (n2 - 1) * n;
          int dst = n * n2;
          while (--n2 >= 0) {
            int col = n;
            while (--col >= 0) {
              byteBuffer[--dst] = array[src++];
            }
            src -= n << 1;
          }
          break;
        }
        case 2: {
          int dst = (n2 - 1) * n;
          while (--n2 >= 0) {
            System.arraycopy(array, n4, byteBuffer, dst, n);
            dst -= n;
            n4 += n;
          }
          break;
        }
        case 3: {
          int src = n * n2 - 1;
          while (src >= 0) {
            byteBuffer[n4++] = array[src--];
          }
          break;
        }
        case 4: {
          int dst = n * n2;
          int row = n2;
          while (--row >= 0) {
            int col = n;
            int src = row;
            while (--col >= 0) {
              byteBuffer[--dst] = array[src];
              src += n2;
            }
          }
          break;
        }
        case 5: {
          int dst = n * n2;
          int row = n2;
          while (--row >= 0) {
            int col = n;
            int src = n2 - 1 - row;
            while (--col >= 0) {
              byteBuffer[--dst] = array[src];
              src += n2;
            }
          }
          break;
        }
        case 6: {
          int dst = n * n2;
          int src = dst - 1;
          int row = n2;
          while (--row >= 0) {
            final int next = src - 1;
            int col = n;
            while (--col >= 0) {
              byteBuffer[--dst] = array[src];
              src -= n2;
            }
            src = next;
          }
          break;
        }
        case 7: {
          int dst = n * n2;
          int src = dst - n2;
          int row = n2;
          while (--row >= 0) {
            final int next = src + 1;
            int col = n;
            while (--col >= 0) {
              byteBuffer[--dst] = array[src];
              src -= n2;
            }
            src = next;
          }
          break;
        }
        default:
          break;
      }
    }
    return byteBuffer;
  }

  private int[] renderFrame(final int n, final int n2, final int[] array) {
    return this.renderFrameRotated(n, n2, array, 2);
  }

  private int[] renderFrameRotated(final int n, final int currentLayer, int[] array, final int n2) {
    int frameWidth = this.getPieceWidth(n);
    int frameHeight = this.getPieceHeight(n);
    int n3 = -this.getPieceOffsetX(n);
    int n4 = -this.getPieceOffsetY(n);
    if (MathUtil.hasEffect(11)) {
      final int scaleX = MathUtil.getScaleX();
      final int scaleY = MathUtil.getScaleY();
      frameWidth = frameWidth * scaleX / 100;
      frameHeight = frameHeight * scaleY / 100;
      n3 = n3 * scaleX / 100;
      n4 = n4 * scaleY / 100;
    }
    int n5 = frameWidth * frameHeight;
    if (frameWidth == 0 || frameHeight == 0) {
      return array;
    }
    if (array == null || array.length < n5) {
      array = new int[n5];
    }
    final int currentLayer2 = this.currentLayer;
    this.currentLayer = currentLayer;
    final Image image = MathUtil.createImage(frameWidth, frameHeight);
    final Graphics graphics = MathUtil.getGraphics(image);
    graphics.setColor(-65281);
    graphics.fillRect(0, 0, frameWidth, frameHeight);
    this.drawSprite(graphics, n, n3, n4, 0);
    MathUtil.getRgb(image, array, 0, frameWidth, 0, 0, frameWidth, frameHeight);
    final int keyColor = MathUtil.toDisplayColor(16711935);
    boolean keyed = false;
    while (n5 > 0) {
      --n5;
      if ((array[n5] & 0xFFFFFF) == keyColor) {
        array[n5] = 16711935;
        keyed = true;
      }
    }
    SpriteSheet.colorKeyHit = keyed;
    this.currentLayer = currentLayer2;
    return array;
  }

  static final int[] copyPixels(final int[] pixels, final int n, final int n2) {
    return copyPixels(pixels);
  }

  public static int[] copyPixels(final int[] a) {
    int[] pixelBuffer;
    if (a != null && a == SpriteSheet.pixelBuffer) {
      if (a != null && a == SpriteSheet.altPixelBuffer) {
        pixelBuffer = null;
      }
      else if (SpriteSheet.tempPixels == null || a == SpriteSheet.tempPixels || SpriteSheet.altPixelBuffer != null) {
        if (SpriteSheet.altPixelBuffer == null) {
          SpriteSheet.altPixelBuffer = new int[62977];
        }
        pixelBuffer = SpriteSheet.altPixelBuffer;
      }
      else {
        pixelBuffer = SpriteSheet.tempPixels;
      }
    }
    else if (SpriteSheet.tempPixels == null || a == SpriteSheet.tempPixels || SpriteSheet.pixelBuffer != null) {
      if (SpriteSheet.pixelBuffer == null) {
        SpriteSheet.pixelBuffer = new int[62977];
      }
      pixelBuffer = SpriteSheet.pixelBuffer;
    }
    else {
      pixelBuffer = SpriteSheet.tempPixels;
    }
    return pixelBuffer;
  }

  private void preloadPieces(final int n, final int currentLayer, final int n2) {
    for (int pieceCount = this.getPieceCount(currentLayer), i = 0; i < pieceCount; ++i) {
      int n3 = (this.frameIds[this.pieceStarts[currentLayer] + i] & 0xFF) | (this.frameInfoFlags[this.pieceStarts[currentLayer] + i] & 0xFF & 0xC0) << 2;
      if ((this.frameInfoFlags[this.pieceStarts[currentLayer] + i] & 0xFF & 0x10) != 0x0) {
        this.preloadPieces(n, n3, n2);
      }
      else {
        if (n2 >= 0) {
          n3 = this.remapTables[n2][n3];
        }
        int currentLayer2;
        if ((this.formatFlags & 0x4000) != 0x0 && (this.drawFlags & 0x10) == 0x0) {
          if ((this.formatFlags & 0x4000) != 0x0) {
            currentLayer2 = this.frameLayer[this.pieceStarts[currentLayer] + i];
          }
          else {
            currentLayer2 = this.currentLayer;
          }
        }
        else {
          currentLayer2 = n;
        }
        Image image = null;
        if (this.layerImages != null && currentLayer2 >= 0 && currentLayer2 < this.layerImages.length && this.layerImages[currentLayer2] != null && n3 >= 0 && n3 < this.layerImages[currentLayer2].length) {
          image = this.layerImages[currentLayer2][n3];
        }
        if (image == null) {
          this.prepareFrame(currentLayer2, n3, n3, -1);
        }
      }
    }
  }

  private int getRawX(final int n, final int n2) {
    return this.frameX[this.pieceStarts[n] + n2];
  }

  private int getRawY(final int n, final int n2) {
    return this.frameY[this.pieceStarts[n] + n2];
  }

  public final boolean hasMatchingPieces(final int n, final int n2) {
    return this.countMatchingPieces(n, n2) > 0;
  }

  final void applyAlphaLevel(final int n, int n2) {
    final boolean hasAlpha = this.hasAlpha;
    final boolean hasFullAlpha = this.hasFullAlpha;
    final int length = this.palettes[n].length;
    if (hasFullAlpha) {
      for (int i = length - 1; i >= 0; --i) {
        final int n3 = (this.palettes[n][i] >>> 24) * n2 >> 8 & 0xFF;
        this.palettes[n][i] = (n3 << 24 | (this.palettes[n][i] & 0xFFFFFF));
      }
    }
    else if (hasAlpha) {
      n2 = (n2 & 0xFF) << 24;
      for (int j = length - 1; j >= 0; --j) {
        if ((this.palettes[n][j] & 0xFFFFFF) != 0xFF00FF && this.palettes[n][j] >> 24 != 0) {
          this.palettes[n][j] = (this.palettes[n][j] & 0xFFFFFF | n2);
        }
      }
    }
    else {
      n2 = (n2 & 0xFF) << 24;
      for (int k = length - 1; k >= 0; --k) {
        this.palettes[n][k] = (this.palettes[n][k] & 0xFFFFFF | n2);
      }
    }
  }

  final void setAlphaFromLayer(final int n, final int n2) {
    this.hasAlpha = true;
    this.hasFullAlpha = true;
    for (int i = 0; i < this.palettes[n].length; ++i) {
      if ((this.palettes[n][i] & 0xFFFFFF) != 0xFF00FF && this.palettes[n][i] >> 24 != 0) {
        final int[] array = this.palettes[n];
        final int n3 = i;
        array[n3] &= 0xFFFFFF;
        final int[] array2 = this.palettes[n];
        final int n4 = i;
        array2[n4] |= (this.palettes[n2][i] & 0xFF0000) << 8;
      }
    }
  }

  final String wrapText(final String s, final int n) {
    final short[] wrapLines = this.wrapLines(s, n, 0);
    short n2 = 0;
    String s2 = "";
    for (int i = 0; i < wrapLines[0]; ++i) {
      if (n2 != 0 && (n2 >= s.length() || s.charAt(n2) != '\n')) {
        s2 = s2 + "\n";
      }
      s2 += s.substring(n2, wrapLines[i * 3 + 1]);
      n2 = wrapLines[i * 3 + 1];
    }
    return s2;
  }

  final void drawSequenceEntry(final int n, final int n2, final int n3, final int[] array, final int n4) {
    final int n5 = this.sequenceStarts[n] + n2;
    this.readFrameRect((this.sequenceIds[n5] & 0xFF) | (this.sequenceFlagBits[n5] & 0xC0) << 2, n3, array, (this.sequenceFlagBits[n5] & 0xF) ^ n4);
  }

  final void readFrameRect(final int n, final int n2, final int[] array, final int n3) {
    if (this.frameStarts != null && array != null) {
      final int n4 = this.frameStarts[n];
      final int n5 = this.frameStarts[n + 1] - n4;
      if (n5 <= 0 || n2 >= n5) {
        array[0] = (array[1] = (array[2] = (array[3] = 0)));
      }
      else {
        final int n6 = n4 + n2 << 2;
        if ((this.formatFlags & 0x400) != 0x0) {
          if (this.frameAlphas != null) {
            array[0] = this.frameAlphas[n6];
            array[1] = this.frameAlphas[n6 + 1];
            array[2] = (this.frameAlphas[n6 + 2] & 0xFFFF);
            array[3] = (this.frameAlphas[n6 + 3] & 0xFFFF);
          }
        }
        else if (this.frameOffsetsB != null) {
          array[0] = this.frameOffsetsB[n6];
          array[1] = this.frameOffsetsB[n6 + 1];
          array[2] = (this.frameOffsetsB[n6 + 2] & 0xFF);
          array[3] = (this.frameOffsetsB[n6 + 3] & 0xFF);
        }
        if ((n3 & 0x1) != 0x0) {
          array[0] = -array[0] - array[2];
        }
        if ((n3 & 0x2) != 0x0) {
          array[1] = -array[1] - array[3];
        }
      }
    }
  }

  final void loadRemapTable(final int n, final byte[] array) {
    if (this.remapTables[n] == null) {
      this.remapTables[n] = new short[this.frameCount];
      for (int i = 0; i < this.frameCount; ++i) {
        this.remapTables[n][i] = (short)i;
      }
    }
    if (array != null) {
      // entries are pairs of little-endian shorts: source module, replacement module
      for (int j = 0; j < array.length; j += 4) {
        final int from = (array[j] & 0xFF) + ((array[j + 1] & 0xFF) << 8);
        final int to = ((array[j + 3] & 0xFF) << 8) + (array[j + 2] & 0xFF);
        this.remapTables[n][from] = (short)to;
      }
    }
  }

  public final void drawSprite(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
    this.drawPieceAt(graphics, n, n2, n3, n4, 0, 0);
  }

  public final void drawSpriteScaled(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
    this.drawSpriteFull(graphics, n, n2, n3, n4, n5, 0, 0);
  }

  public final void drawSpriteFull(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
    final int index = this.sequenceStarts[n] + n2;
    final int n8 = (this.sequenceFlagBits[index] & 0xC0) << 2 | (this.sequenceIds[index] & 0xFF);
    int n9 = this.sequenceDX[index];
    int sequenceDY = this.sequenceDY[index];
    int n10 = this.sequenceFlagBits[index] & 0xF;
    if ((n5 & 0x1) != 0x0) {
      n10 = ((n10 & 0xFFFFFFF8) | SpriteSheet.mirrorXMap[n10 & 0x7]);
      n9 = -n9;
    }
    if ((n5 & 0x2) != 0x0) {
      n10 = ((n10 & 0xFFFFFFF8) | SpriteSheet.mirrorYMap[n10 & 0x7]);
      sequenceDY = -sequenceDY;
    }
    int offsetY;
    if ((n5 & 0x4) != 0x0) {
      n10 = ((n10 & 0xFFFFFFF8) | SpriteSheet.rotateMapB[n10 & 0x7]);
      offsetY = n9;
      n9 = -sequenceDY;
    }
    else {
      offsetY = sequenceDY;
    }
    if (MathUtil.hasEffect(11)) {
      final int scaleX = MathUtil.getScaleX();
      final int scaleY = MathUtil.getScaleY();
      n9 = n9 * scaleX / 100;
      offsetY = offsetY * scaleY / 100;
    }
    this.drawPieceAt(graphics, n8, n3 + n9, n4 + offsetY, n10, 0, 0);
  }

  public final void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
    this.drawText(graphics, s, n, n2, n3, true);
  }

  public final void drawWrappedString(final Graphics graphics, final String s, final short[] array, final int x, final int y, int line, int count, final int anchor) {
    final short lineCount = array[0];
    final int ascent = this.getAscent();
    if (count == -1) {
      count = lineCount;
    }
    if (line + count > lineCount) {
      count = lineCount - line;
    }
    final int lineHeight = this.getLineGap() + ascent;
    final int top = (anchor & 0x20) != 0x0 ? y - (count - 1) * lineHeight : (anchor & 0x2) != 0x0 ? y - ((count - 1) * lineHeight >> 1) : y;
    SpriteSheet.savedLayer = this.currentLayer;
    final boolean shadowMode = this.shadowMode;
    final boolean underlineMode = this.underlineMode;
    for (int i = 0; line < lineCount && i <= count - 1; ++i, ++line) {
      SpriteSheet.lineStart = ((line > 0) ? getPieceX(array, line - 1) : 0);
      SpriteSheet.lineEnd = getPieceX(array, line);
      if (SpriteSheet.lineStart < s.length() && s.charAt(SpriteSheet.lineStart) == '\n') {
        ++SpriteSheet.lineStart;
      }
      int lineY = i * lineHeight + top;
      int lineX;
      if ((anchor & 0x2B) != 0x0) {
        if (this.scalePercent >= 0) {
          if ((anchor & 0x8) != 0x0) {
            lineX = x - (getPieceY(array, line) * this.scalePercent >> 8);
          }
          else if ((anchor & 0x1) != 0x0) {
            lineX = x - (getPieceY(array, line) * this.scalePercent >> 9);
          }
          else {
            lineX = x;
          }
        }
        else if ((anchor & 0x8) != 0x0) {
          lineX = x - getPieceY(array, line);
        }
        else if ((anchor & 0x1) != 0x0) {
          lineX = x - (getPieceY(array, line) >> 1);
        }
        else {
          lineX = x;
        }
        if ((anchor & 0x20) != 0x0) {
          lineY -= this.getAscent();
        }
        else if ((anchor & 0x2) != 0x0) {
          lineY -= this.getAscent() >> 1;
        }
      }
      else {
        lineX = x;
      }
      final short style = array[line * 3 + 3];
      this.shadowMode = ((style & 0x1000) != 0x0);
      this.underlineMode = ((style & 0x2000) != 0x0);
      this.setLayer(style & 0xFFF);
      this.drawText(graphics, s, lineX, lineY, 0, false);
    }
    SpriteSheet.lineStart = -1;
    SpriteSheet.lineEnd = -1;
    SpriteSheet.maxChars = -1;
    this.currentLayer = SpriteSheet.savedLayer;
    this.shadowMode = shadowMode;
    this.underlineMode = underlineMode;
  }

  public final void measureSprite(final int[] array, final int n, final int n2, final int n3, final int n4) {
    SpriteSheet.boundsMinX = Integer.MAX_VALUE;
    SpriteSheet.boundsMinY = Integer.MAX_VALUE;
    SpriteSheet.boundsMaxX = Integer.MIN_VALUE;
    SpriteSheet.boundsMaxY = Integer.MIN_VALUE;
    SpriteSheet.measureMode = 1;
    this.drawSprite(null, n, n2, n3, n4);
    SpriteSheet.measureMode = 0;
    array[0] = SpriteSheet.boundsMinX;
    array[1] = SpriteSheet.boundsMinY;
    array[2] = SpriteSheet.boundsMaxX;
    array[3] = SpriteSheet.boundsMaxY;
  }

  public final void measureSpriteRotated(final int[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
    SpriteSheet.boundsMinX = Integer.MAX_VALUE;
    SpriteSheet.boundsMinY = Integer.MAX_VALUE;
    SpriteSheet.boundsMaxX = Integer.MIN_VALUE;
    SpriteSheet.boundsMaxY = Integer.MIN_VALUE;
    SpriteSheet.measureMode = 1;
    this.drawSpriteScaled(null, n, n2, 0, 0, n5);
    SpriteSheet.measureMode = 0;
    array[0] = SpriteSheet.boundsMinX;
    array[1] = SpriteSheet.boundsMinY;
    array[2] = SpriteSheet.boundsMaxX;
    array[3] = SpriteSheet.boundsMaxY;
  }

  // Returns {lineCount, then per line: end index, width, style} wrapped to width n.
  public final short[] wrapLines(final String s, final int n, final int n2) {
    if (SpriteSheet.wordBuffer == null) {
      SpriteSheet.wordBuffer = new short[1000];
    }
    final int length = s.length();
    boolean lineShadow = this.shadowMode;
    boolean lineUnderline = this.underlineMode;
    int lineLayer = this.currentLayer;
    boolean hasBreak = false;
    boolean shadow = this.shadowMode;
    boolean underline = this.underlineMode;
    int layer = this.currentLayer;
    short width = 0;
    short lastSpace = 0;
    short wordWidth = 0;
    int style = layer & 0xFFF | (shadow ? 4096 : 0) | (underline ? 8192 : 0);
    short pos = 1;
    for (int i = 0; i < length; ++i) {
      final char char1 = s.charAt(i);
      if (char1 == ' ') {
        width = (short)((short)this.getSpaceAdvance() + width);
        lastSpace = (short)i;
        if (width > n) {
          for (int k = lastSpace; k >= 0 && s.charAt(k) == ' '; --k) {
            width -= (short)this.getSpaceAdvance();
          }
          int j;
          for (j = lastSpace; j < length && s.charAt(j) == ' '; j = (short)(j + 1)) {}
          lastSpace = (short)(j - 1);
          SpriteSheet.wordBuffer[pos++] = (short)(lastSpace + 1);
          SpriteSheet.wordBuffer[pos++] = width;
          SpriteSheet.wordBuffer[pos++] = (short)style;
          style = layer & 0xFFF | (shadow ? 4096 : 0) | (underline ? 8192 : 0);
          lineShadow = shadow;
          width = 0;
          hasBreak = false;
          lineLayer = layer;
          i = lastSpace;
          wordWidth = 0;
          lineUnderline = underline;
        }
        else {
          lineShadow = shadow;
          wordWidth = 0;
          hasBreak = true;
          lineUnderline = underline;
          lineLayer = layer;
        }
      }
      else if (char1 == '\\') {
        ++i;
        final char char2 = s.charAt(i);
        if (char2 == '^') {
          if (!shadow) {
            shadow = true;
          }
          else {
            shadow = false;
          }
        }
        else if (char2 == '_') {
          if (!underline) {
            underline = true;
          }
          else {
            underline = false;
          }
        }
        else {
          final int n12 = (char2 & '\u00ff') - 48;
          if (n12 < this.paletteCount) {
            layer = n12;
          }
        }
      }
      else if (char1 == '\n') {
        hasBreak = false;
        SpriteSheet.wordBuffer[pos++] = (short)i;
        SpriteSheet.wordBuffer[pos++] = width;
        SpriteSheet.wordBuffer[pos++] = (short)style;
        style = layer & 0xFFF | (shadow ? 4096 : 0) | (underline ? 8192 : 0);
        width = 0;
        wordWidth = 0;
      }
      else {
        int glyph;
        if (char1 < ' ') {
          if (char1 == '\u0001') {
            ++i;
            continue;
          }
          if (char1 != '\u0002') {
            continue;
          }
          ++i;
          glyph = s.charAt(i);
        }
        else {
          glyph = this.charToGlyph(char1);
        }
        if (glyph >= this.getFrameCount()) {
          glyph = 0;
        }
        int advance = this.getGlyphWidth(glyph) + this.getCharSpacing();
        if (shadow) {
          ++advance;
        }
        wordWidth += (short)advance;
        width = (short)((short)advance + width);
        if (width > n && hasBreak) {
          for (int k = lastSpace; k >= 0 && s.charAt(k) == ' '; --k) {
            width -= (short)this.getSpaceAdvance();
          }
          SpriteSheet.wordBuffer[pos++] = (short)(lastSpace + 1);
          SpriteSheet.wordBuffer[pos++] = (short)(width - wordWidth);
          SpriteSheet.wordBuffer[pos++] = (short)style;
          shadow = lineShadow;
          hasBreak = false;
          width = 0;
          style = lineLayer & 0xFFF | (lineShadow ? 4096 : 0) | (lineUnderline ? 8192 : 0);
          layer = lineLayer;
          underline = lineUnderline;
          i = lastSpace;
        }
      }
    }
    SpriteSheet.wordBuffer[pos++] = (short)length;
    SpriteSheet.wordBuffer[pos++] = width;
    SpriteSheet.wordBuffer[pos] = (short)style;
    SpriteSheet.wordBuffer[0] = (short)((short)(pos + 1) / 3);
    return SpriteSheet.wordBuffer;
  }

  public final void setCacheSlot(final int cacheSlot) {
    this.cacheSlot = cacheSlot;
    if (this.layerImages == null) {
      this.layerImages = new Image[this.paletteCount][];
      for (int i = 0; i < this.paletteCount; ++i) {
        this.layerImages[i] = new Image[this.frameCount];
      }
    }
  }

  public final void setLayer(final int currentLayer) {
    if (currentLayer < this.paletteCount && currentLayer >= 0) {
      this.currentLayer = currentLayer;
    }
  }

  final void applyFullAlpha(final int n) {
    this.setAlphaFromLayer(n, this.paletteCount - 1);
  }

  final void releaseFrameData() {
    this.frameAnchorY = null;
    this.frameAnchorX = null;
    this.frameWidths = null;
    this.frameHeights = null;
    this.frameIds = null;
    this.pieceCounts = null;
    this.sequenceIds = null;
    this.frameKinds = null;
    this.pieceStarts = null;
    this.boundsBytes = null;
    this.boundsShorts = null;
    this.unusedBytes = null;
    this.unusedShorts = null;
    this.frameOffsetsB = null;
    this.frameAlphas = null;
    this.frameStarts = null;
    this.frameFlagsA = null;
    this.sequenceStarts = null;
    this.sequenceAuxA = null;
    if (this.remapTables != null) {
      for (int i = 0; i < this.remapTables.length; ++i) {
        this.remapTables[i] = null;
      }
      this.remapTables = null;
    }
    if (this.palettes != null) {
      for (int j = 0; j < this.palettes.length; ++j) {
        this.palettes[j] = null;
      }
      this.palettes = null;
    }
    this.releaseLayerImages();
    this.frameImageCache = null;
    this.animStartA = null;
    this.animStartB = null;
    this.animTimeA = null;
    this.animTimeB = null;
    this.animTimeC = null;
  }

  final void releaseTempData() {
    this.tempBytes = null;
    this.tempRemaps = null;
    this.palettes = null;
    this.rawPixels = null;
    this.rawOffsets = null;
  }

  final int getFrameCount() {
    return (this.pieceCounts == null) ? 0 : this.pieceCounts.length;
  }

  final void releaseLayerImages() {
    if (this.layerImages != null) {
      for (int i = 0; i < this.layerImages.length; ++i) {
        this.layerImages[i] = null;
      }
      this.layerImages = null;
    }
    if (this.layerIndexMaps != null) {
      for (int j = 0; j < this.layerIndexMaps.length; ++j) {
        this.layerIndexMaps[j] = null;
      }
      this.layerIndexMaps = null;
    }
  }

  final short[][] getCharMap() {
    return this.charMap;
  }

  final int getLineGap() {
    return (this.scalePercent >= 0) ? (this.lineGap * this.scalePercent >> 8) : this.lineGap;
  }

  final int getAscent() {
    return (this.scalePercent >= 0) ? (this.lineAscent * this.scalePercent >> 8) : this.lineAscent;
  }

  final int getCurrentLayer() {
    return this.currentLayer;
  }

  final void setRemapIndex(final int activeRemap) {
    this.activeRemap = activeRemap;
  }

  public final int getFrameKind(final int n) {
    return this.frameKinds[n] & 0xFF;
  }

  final int getSeqDX(final int n) {
    return this.sequenceDX[n];
  }

  final int getSeqDY(final int n) {
    return this.sequenceDY[n];
  }

  final int getPieceWidth(final int n) {
    return ((this.formatFlags & 0x400) == 0x0 && (this.drawFlags & 0x4) == 0x0) ? (this.boundsBytes[(n << 2) + 2] & 0xFF) : (this.boundsShorts[(n << 2) + 2] & 0xFFFF);
  }

  final int getPieceHeight(final int n) {
    return ((this.formatFlags & 0x400) == 0x0 && (this.drawFlags & 0x4) == 0x0) ? (this.boundsBytes[(n << 2) + 3] & 0xFF) : (this.boundsShorts[(n << 2) + 3] & 0xFFFF);
  }

  final int getPieceOffsetX(final int n) {
    return ((this.formatFlags & 0x400) == 0x0 && (this.drawFlags & 0x4) == 0x0) ? this.boundsBytes[n << 2] : this.boundsShorts[n << 2];
  }

  final int getPieceOffsetY(final int n) {
    return ((this.formatFlags & 0x400) == 0x0 && (this.drawFlags & 0x4) == 0x0) ? this.boundsBytes[(n << 2) + 1] : this.boundsShorts[(n << 2) + 1];
  }

  public final int[] collectPieceCoords(final int n) {
    final int countMatchingPieces = this.countMatchingPieces(n, -1);
    int[] array = null;
    if (countMatchingPieces > 0) {
      array = new int[countMatchingPieces << 1];
      final int pieceCount = this.getPieceCount(n);
      int n2 = 0;
      for (int i = 0; i < pieceCount; ++i) {
        final int pieceStarts = this.pieceStarts[n] + i;
        final int j = this.frameInfoFlags[pieceStarts] & 0xFF;
        final int code = (j & 0xC0) << 2 | (this.frameIds[pieceStarts] & 0xFF);
        if ((j & 0x10) == 0x0 && this.getCellKind(code) == 5) {
          array[n2] = this.getRawX(n, i);
          array[n2 + 1] = this.getRawY(n, i);
          n2 += 2;
        }
      }
    }
    return array;
  }

  final int countFrameSubs(final int n) {
    return (this.frameStarts != null) ? (this.frameStarts[n + 1] - this.frameStarts[n]) : 0;
  }

  public final void drawCell(final Graphics graphics, int n, int x, int y, int n4) {
    if (this.activeRemap >= 0) {
      n = this.remapTables[this.activeRemap][n];
    }
    int frameWidth = this.getFrameWidth(n);
    int frameHeight = this.getFrameHeight(n);
    int drawH;
    int drawW;
    if ((n4 & 0x4) != 0x0) {
      drawH = frameWidth;
      drawW = frameHeight;
    }
    else {
      drawH = frameHeight;
      drawW = frameWidth;
    }
    if (this.getCellKind(n) != 0 && graphics != null) {
      if (MathUtil.hasEffect(7)) {
        graphics.setColor(MathUtil.tintColor(this.cellColors[n]));
      }
      else {
        graphics.setColor(this.cellColors[n]);
      }
      if (MathUtil.hasEffect(11)) {
        final int scaleX = MathUtil.getScaleX();
        final int scaleY = MathUtil.getScaleY();
        drawW = drawW * scaleX / 100;
        drawH = drawH * scaleY / 100;
      }
      switch (this.cellKinds[n]) {
        case 1: {
          final int w = drawW - 1;
          final int h = drawH - 1;
          if (MathUtil.hasEffect(10)) {
            final int alpha = MathUtil.getEffectParam(10, 1);
            MathUtil.drawRectAlpha(graphics, x, y, w, h, this.cellColors[n] & 0xFFFFFF | alpha << 24);
            break;
          }
          MathUtil.drawRect(x, y, w, h);
          break;
        }
        case 2: {
          if ((this.cellColors[n] & 0xFF000000) != 0xFF000000 && (this.cellColors[n] & 0xFF000000) != 0x0) {
            if (MathUtil.hasEffect(7)) {
              MathUtil.setFillColor(MathUtil.tintColor(this.cellColors[n]));
              MathUtil.fillRectBlended(graphics, x, y, drawW, drawH);
              break;
            }
            MathUtil.setFillColor(this.cellColors[n]);
            MathUtil.fillRectBlended(graphics, x, y, drawW, drawH);
            break;
          }
          if (MathUtil.hasEffect(10)) {
            MathUtil.setFillColor(MathUtil.getEffectParam(10, 1) << 24 | this.cellColors[n] & 0xFFFFFF);
            MathUtil.fillRectBlended(graphics, x, y, drawW, drawH);
            break;
          }
          MathUtil.fillRect(graphics, x, y, drawW, drawH);
          break;
        }
        case 3:
        case 4: {
          final int index = this.findAnimIndex(n);
          if (index != -1) {
            int start = this.animValues[index];
            final short arc = this.animValues[index + 1];
            if ((n4 & 0x1) != 0x0) {
              start = 180 - start - arc;
            }
            int sweep;
            if ((n4 & 0x2) != 0x0) {
              sweep = -arc;
              start = -start;
            }
            else {
              sweep = arc;
            }
            if ((n4 & 0x4) != 0x0) {
              start -= 90;
            }
            if (this.cellKinds[n] == 3) {
              MathUtil.drawArc(x, y, drawW, drawH, start, sweep);
              break;
            }
            MathUtil.fillArc(x, y, drawW, drawH, start, sweep);
          }
          break;
        }
        case 6:
        case 7: {
          final int index = this.findAnimIndex(n);
          if (index != -1) {
            final short x1 = this.animValues[index];
            int y1 = this.animValues[index + 1];
            final short x2 = this.animValues[index + 2];
            int y2 = this.animValues[index + 3];
            int dx1;
            int originX;
            int dx2;
            if ((n4 & 0x1) != 0x0) {
              dx1 = -x1;
              dx2 = -x2;
              originX = (MathUtil.abs(dx1) > MathUtil.abs(dx2) ? MathUtil.abs(dx1) : MathUtil.abs(dx2)) + x;
            }
            else {
              originX = x;
              dx2 = x2;
              dx1 = x1;
            }
            int originY;
            if ((n4 & 0x2) != 0x0) {
              y1 = -y1;
              y2 = -y2;
              originY = (MathUtil.abs(y1) > MathUtil.abs(y2) ? MathUtil.abs(y1) : MathUtil.abs(y2)) + y;
            }
            else {
              originY = y;
            }
            int p1x;
            int p1y;
            int p2x;
            int p2y;
            int startY;
            if ((n4 & 0x4) != 0x0) {
              final int extent = MathUtil.abs(y1) > MathUtil.abs(y2) ? MathUtil.abs(y1) : MathUtil.abs(y2);
              p1x = -y1;
              startY = originX - x + y;
              p2x = -y2;
              originX = x - (originY - y) + extent;
              p1y = dx1;
              p2y = dx2;
            }
            else {
              p2x = dx2;
              startY = originY;
              p2y = y2;
              p1x = dx1;
              p1y = y1;
            }
            if (this.cellKinds[n] == 6) {
              MathUtil.drawLine(originX, startY, originX + p1x, startY + p1y);
              MathUtil.drawLine(p1x + originX, p1y + startY, originX + p2x, startY + p2y);
              MathUtil.drawLine(originX, startY, originX + p2x, startY + p2y);
              break;
            }
            MathUtil.fillTriangle(originX, startY, p1x + originX, p1y + startY, p2x + originX, p2y + startY);
          }
          break;
        }
        case 8: {
          int endX = x + drawW;
          int endY = y + drawH;
          int startX;
          if ((n4 & 0x1) != 0x0) {
            startX = endX;
            endX = x;
          }
          else {
            startX = x;
          }
          int startY;
          if ((n4 & 0x2) != 0x0) {
            startY = endY;
            endY = y;
          }
          else {
            startY = y;
          }
          if ((n4 & 0x4) != 0x0) {
            final int t = startX;
            startX = endX;
            endX = t;
          }
          MathUtil.drawSegment(graphics, startX, startY, endX, endY);
          break;
        }
        case 9: {
          final int index = this.findAnimIndex(n);
          if (index != -1) {
            int colorA = this.cellColors[n];
            int colorB = this.animValues[index] & 0xFFFF | this.animValues[index + 1] << 16 & 0xFFFF0000;
            final short direction = this.animValues[index + 2];
            if ((n4 & 0x1) == 0x0 || direction >= 2) {
              final int t = colorB;
              colorB = colorA;
              colorA = t;
            }
            int colorEnd;
            if ((n4 & 0x2) != 0x0 && direction > 1) {
              colorEnd = colorB;
            }
            else {
              colorEnd = colorA;
              colorA = colorB;
            }
            int mode;
            if (direction == 0) {
              mode = 4;
            }
            else if (direction == 1) {
              mode = 8;
            }
            else if (direction == 2) {
              mode = 16;
            }
            else {
              mode = 32;
            }
            if ((n4 & 0x4) != 0x0) {
              if (mode == 4) {
                mode = 16;
              }
              else if (mode == 8) {
                mode = 32;
              }
              else if (mode == 16) {
                mode = 8;
              }
              else if (mode == 32) {
                mode = 4;
              }
            }
            MathUtil.fillGradient(x, y, drawW, drawH, colorA, colorEnd, mode);
          }
          break;
        }
        default:
          break;
      }
    }
    else if (SpriteSheet.measureMode == 1) {
      if (this.getCellKind(n) == 5) {
        x -= drawW >> 1;
        y -= drawH >> 1;
      }
      if (x < SpriteSheet.boundsMinX) {
        SpriteSheet.boundsMinX = x;
      }
      if (y < SpriteSheet.boundsMinY) {
        SpriteSheet.boundsMinY = y;
      }
      if (x + drawW > SpriteSheet.boundsMaxX) {
        SpriteSheet.boundsMaxX = drawW + x;
      }
      if (y + drawH > SpriteSheet.boundsMaxY) {
        SpriteSheet.boundsMaxY = drawH + y;
      }
    }
    else if (drawW > 0 && drawH > 0) {
      if (MathUtil.hasClip(graphics)) {
        final int clipX = MathUtil.getClipX(graphics);
        final int clipY = MathUtil.getClipY(graphics);
        final int clipW = MathUtil.getClipWidth(graphics);
        final int clipH = MathUtil.getClipHeight(graphics);
        if (MathUtil.hasEffect(11)) {
          final int scaleX = MathUtil.getScaleX();
          final int scaleY = MathUtil.getScaleY();
          final int scaledW = scaleX * drawW / 100;
          final int scaledH = scaleY * drawH / 100;
          if (scaledW + x < clipX || y + scaledH < clipY || x >= clipX + clipW || y >= clipY + clipH) {
            return;
          }
        }
        else if (x + drawW < clipX || y + drawH < clipY || x >= clipX + clipW || y >= clipY + clipH) {
          return;
        }
      }
      int[] array = null;
      Image image = null;
      if ((this.formatFlags & 0x1000008) != 0x0) {
        if (this.layerImages != null && this.layerImages[this.currentLayer] != null) {
          image = this.layerImages[this.currentLayer][n];
        }
        if (this.layerPixelCache != null && this.layerPixelCache[this.currentLayer] != null) {
          array = this.layerPixelCache[this.currentLayer][n];
        }
        if ((this.drawFlags & 0x8) != 0x0 && (this.layerIndexMaps == null || this.layerIndexMaps[n] == null) && this.frameCount != 0) {
          final int last = (n == -1) ? (this.frameCount - 1) : n;
          if (this.layerIndexMaps == null) {
            this.layerIndexMaps = new byte[this.frameCount][];
          }
          final int currentLayer = this.currentLayer;
          this.setLayer(0);
          // decode with an identity palette to obtain raw palette indices
          final int[] savedPalette = new int[this.paletteSize];
          final int[] palette = this.palettes[0];
          System.arraycopy(palette, 0, savedPalette, 0, this.paletteSize);
          int k = this.paletteSize;
          while (--k >= 0) {
            palette[k] = k;
          }
          for (int i = n; i <= last; ++i) {
            if (this.getCellKind(i) == 0) {
              int size = this.getFrameWidth(i) * this.getFrameHeight(i);
              if (this.layerIndexMaps[i] == null) {
                this.layerIndexMaps[i] = new byte[size];
              }
              final int[] framePixels = this.getFramePixels(i);
              final byte[] indexMap = this.layerIndexMaps[i];
              while (--size >= 0) {
                indexMap[size] = (byte)framePixels[size];
              }
            }
          }
          this.setLayer(currentLayer);
          System.arraycopy(savedPalette, 0, this.palettes[0], 0, this.paletteSize);
        }
        boolean alpha = this.hasAlpha;
        if ((this.drawFlags & 0x8) != 0x0) {
          if (array == null && (this.drawFlags & 0x8) == 0x0) {
            array = this.getFramePixels(n);
          }
          if (MathUtil.transformEnabled && MathUtil.getTransformMode() != 0) {
            if ((this.drawFlags & 0x8) != 0x0) {
              array = MathUtil.transformIndexed(graphics, this.layerIndexMaps[n], this.palettes[this.currentLayer], x, y, frameWidth, frameHeight, n4, this.hasAlpha, this.hasFullAlpha);
            }
            else {
              array = MathUtil.transformPixels(graphics, array, x, y, frameWidth, frameHeight, n4, alpha, this.hasFullAlpha);
            }
            if (array == null) {
              return;
            }
            alpha = MathUtil.forceAlpha;
            frameWidth = MathUtil.drawWidth;
            frameHeight = MathUtil.drawHeight;
            n4 = 0;
          }
          else if ((this.drawFlags & 0x8) != 0x0) {
            array = copyPixels((int[])null);
            final int[] palette = this.palettes[this.currentLayer];
            final byte[] indexMap = this.layerIndexMaps[n];
            int length = indexMap.length;
            while (--length >= 0) {
              array[length] = palette[indexMap[length] & 0xFF];
            }
          }
          if (array != null) {
            MathUtil.drawRgbEx(graphics, array, 0, frameWidth, x, y, frameWidth, frameHeight, alpha, alpha, n4, this.colorTint, true);
          }
        }
        else if (image == null) {
          if (array == null) {
            array = this.getFramePixels(n);
          }
          if (array != null) {
            if (MathUtil.transformEnabled && MathUtil.getTransformMode() != 0) {
              array = MathUtil.transformPixels(graphics, array, x, y, frameWidth, frameHeight, n4, alpha, this.hasFullAlpha);
              if (array == null) {
                return;
              }
              alpha = MathUtil.forceAlpha;
              drawW = MathUtil.drawWidth;
              frameHeight = MathUtil.drawHeight;
              n4 = 0;
              drawH = frameHeight;
              frameWidth = drawW;
            }
            if (this.cacheSlot >= 0) {
              if (this.layerImages == null) {
                this.layerImages = new Image[this.paletteCount][];
                for (int j = 0; j < this.paletteCount; ++j) {
                  this.layerImages[j] = new Image[this.frameCount];
                }
              }
              Image created;
              if ((n4 & 0x4) != 0x0) {
                created = MathUtil.createRgbImage(array, drawH, drawW, this.hasAlpha);
              }
              else {
                created = MathUtil.createRgbImage(array, drawW, drawH, this.hasAlpha);
              }
              this.cacheImage(n, created);
              final int n16 = SpriteSheet.rotateMapA[n4 & 0x7];
              if (created != null) {
                if (SpriteSheet.rotateMapA[n4 & 0x7] == 0) {
                  graphics.drawImage(created, x, y, 0);
                }
                else if ((n4 & 0x4) != 0x0) {
                  graphics.drawImageRegion(created, 0, 0, drawH, drawW, SpriteSheet.rotateMapA[n4 & 0x7], x, y, 0);
                }
                else {
                  graphics.drawImageRegion(created, 0, 0, drawW, drawH, SpriteSheet.rotateMapA[n4 & 0x7], x, y, 0);
                }
              }
            }
            else {
              MathUtil.drawRgbFlipped(graphics, array, 0, frameWidth, x, y, frameWidth, frameHeight, alpha, alpha, n4);
            }
          }
        }
        else if (MathUtil.transformEnabled && MathUtil.getTransformMode() != 0) {
          final int[] transformed = MathUtil.transformImage(graphics, image, x, y, frameWidth, frameHeight, n4, alpha, this.hasFullAlpha);
          if (transformed != null) {
            final boolean os = MathUtil.forceAlpha;
            final int ot = MathUtil.drawWidth;
            MathUtil.drawPixels(graphics, transformed, 0, ot, x, y, ot, MathUtil.drawHeight, os);
          }
        }
        else {
          final int moduleW = this.getFrameWidth(n);
          final int moduleH = this.getFrameHeight(n);
          this.cacheImage(n, image);
          final int n21 = SpriteSheet.rotateMapA[n4 & 0x7];
          if (image != null) {
            if (SpriteSheet.rotateMapA[n4 & 0x7] == 0) {
              graphics.drawImage(image, x, y, 0);
            }
            else {
              graphics.drawImageRegion(image, 0, 0, moduleW, moduleH, SpriteSheet.rotateMapA[n4 & 0x7], x, y, 0);
            }
          }
        }
      }
    }
  }

  final void drawCellMoved(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
    int pieceCount;
    final int currentLayer = this.currentLayer;
    if (SpriteSheet.measureMode == 0) {
      final int n7 = this.activeRemap + 1;
      if ((this.drawFlags & 0x8) == 0x0 && this.layerFrameImages != null && this.layerFrameImages[currentLayer] != null && this.layerFrameImages[currentLayer][n7][n] != null) {
        boolean handled = false;
        final int pieceWidth = this.getPieceWidth(n);
        final int pieceHeight = this.getPieceHeight(n);
        int offY = this.getPieceOffsetX(n);
        int offX = this.getPieceOffsetY(n);
        if ((n4 & 0x4) == 0x0) {
          final int t = offX;
          offX = offY;
          offY = t;
        }
        if ((n4 & 0x1) != 0x0) {
          offX = -offX - pieceWidth;
        }
        if ((n4 & 0x2) != 0x0) {
          offY = -offY - pieceHeight;
        }
        if ((n4 & 0x4) != 0x0) {
          final int t = offX;
          offX = -offY - pieceHeight;
          offY = t;
        }
        int drawX = n2 + offX;
        int drawY = n3 + offY;
        if (MathUtil.hasEffect(11)) {
          final int scaleX = MathUtil.getScaleX();
          final int scaleY = MathUtil.getScaleY();
          offX -= scaleX * offX / 100;
          offY -= scaleY * offY / 100;
          drawX -= offX;
          drawY -= offY;
        }
        if (MathUtil.hasEffect(13)) {
          drawY -= offY;
          drawX -= offX;
        }
        clipped: {
          if (MathUtil.hasClip(graphics)) {
            final int clipX = MathUtil.getClipX(graphics);
            final int clipY = MathUtil.getClipY(graphics);
            final int clipW = MathUtil.getClipWidth(graphics);
            final int clipH = MathUtil.getClipHeight(graphics);
            if (MathUtil.hasEffect(11)) {
              final int scaleX = MathUtil.getScaleX();
              final int scaleY = MathUtil.getScaleY();
              final int scaledW = scaleX * pieceWidth / 100;
              final int scaledH = scaleY * pieceHeight / 100;
              if (scaledW + drawX < clipX || drawY + scaledH < clipY || drawX >= clipX + clipW || drawY >= clipY + clipH) {
                handled = true;
                break clipped;
              }
            }
            else if (!MathUtil.hasEffect(13) && (drawX + pieceWidth < clipX || drawY + pieceHeight < clipY || drawX >= clipX + clipW || drawY >= clipY + clipH)) {
              handled = true;
              break clipped;
            }
          }
          if ((this.drawFlags & 0x8) != 0x0) {
            if (MathUtil.transformEnabled && MathUtil.getTransformMode() != 0) {
              final int[] array = MathUtil.transformIndexed(graphics, null, this.palettes[this.currentLayer], drawX, drawY, pieceWidth, pieceHeight, n4, this.hasAlpha, this.hasFullAlpha);
              if (array != null) {
                MathUtil.drawRgbEx(graphics, array, 0, MathUtil.drawWidth, drawX, drawY, MathUtil.drawWidth, MathUtil.drawHeight, MathUtil.forceAlpha, true, 0, -1, false);
              }
            }
            else {
              final int currentLayer2 = this.currentLayer;
              int length = ((Object[])null).length;
              if (SpriteSheet.tempPixels == null) {
                SpriteSheet.tempPixels = new int[256];
              }
              final int[] palette = this.palettes[currentLayer2];
              while (--length >= 0) {
                SpriteSheet.tempPixels[length] = palette[((byte[])null)[length] & 0xFF];
              }
              MathUtil.drawRgbEx(graphics, SpriteSheet.tempPixels, 0, pieceWidth, drawX, drawY, pieceWidth, pieceHeight, this.hasAlpha, this.hasFullAlpha, n4, this.colorTint, false);
            }
            handled = true;
          }
          else {
            final int currentLayer3 = this.currentLayer;
            Image image;
            if (this.layerFrameImages != null && this.layerFrameImages[currentLayer3] != null) {
              image = this.layerFrameImages[currentLayer3][this.activeRemap + 1][n];
            }
            else {
              image = null;
            }
            if (image != null) {
              if (!MathUtil.transformEnabled || MathUtil.getTransformMode() == 0 || !this.drawTransformed(graphics, null, image, drawX, drawY, pieceWidth, pieceHeight, n4)) {
                if (n4 == 0) {
                  graphics.drawImage(image, drawX, drawY, 0);
                }
                else {
                  graphics.drawImageRegion(image, 0, 0, pieceWidth, pieceHeight, SpriteSheet.rotateMapA[n4 & 0x7], drawX, drawY, 0);
                }
              }
              handled = true;
            }
            else {
              final int currentLayer4 = this.currentLayer;
              if (false) {
                if (!MathUtil.transformEnabled || MathUtil.getTransformMode() == 0 || !this.drawTransformed(graphics, (int[])null, (Image)null, drawX, drawY, pieceWidth, pieceHeight, n4)) {
                  MathUtil.drawRgbFlipped(graphics, (int[])null, 0, pieceWidth, drawX, drawY, pieceWidth, pieceHeight, true, true, n4);
                }
                handled = true;
              }
            }
          }
        }
        if (handled) {
          pieceCount = -1;
        }
        else {
          pieceCount = this.getPieceCount(n);
        }
      }
      else {
        pieceCount = this.getPieceCount(n);
      }
    }
    else {
      pieceCount = this.getPieceCount(n);
    }
    if (pieceCount > 0) {
      for (int i = 0; i < pieceCount; ++i) {
        final int n13 = this.pieceStarts[n] + i;
        int n14 = this.frameInfoFlags[n13] & 0xFF;
        final int n15 = (this.frameIds[n13] & 0xFF) | (n14 & 0xC0) << 2;
        if ((this.formatFlags & 0x4000) != 0x0 && (this.drawFlags & 0x10) == 0x0) {
          this.currentLayer = (this.frameLayer[n13] & 0xFF);
        }
        int target;
        if ((n14 & 0x10) == 0x0 && this.activeRemap >= 0) {
          target = this.remapTables[this.activeRemap][n15];
        }
        else {
          target = n15;
        }
        int width;
        int height;
        if ((n14 & 0x10) == 0x0) {
          width = this.getFrameWidth(target);
          height = this.getFrameHeight(target);
        }
        else {
          width = 0;
          height = 0;
        }
        final short n16 = this.frameX[n13];
        int offsetY = this.frameY[n13];
        if ((n14 & 0x4) != 0x0) {
          final int t = width;
          width = height;
          height = t;
        }
        int offsetX;
        if ((n4 & 0x1) != 0x0) {
          n14 = ((n14 & 0xFFFFFFF8) | SpriteSheet.mirrorXMap[n14 & 0x7]);
          offsetX = -n16 - width;
        }
        else {
          offsetX = n16;
        }
        if ((n4 & 0x2) != 0x0) {
          n14 = ((n14 & 0xFFFFFFF8) | SpriteSheet.mirrorYMap[n14 & 0x7]);
          offsetY = -offsetY - height;
        }
        if ((n4 & 0x4) != 0x0) {
          n14 = ((n14 & 0xFFFFFFF8) | SpriteSheet.rotateMapB[n14 & 0x7]);
          final int rotated = -offsetY - height;
          offsetY = offsetX;
          offsetX = rotated;
        }
        if (MathUtil.hasEffect(11)) {
          final int scaleX = MathUtil.getScaleX();
          final int scaleY = MathUtil.getScaleY();
          offsetX = offsetX * scaleX / 100;
          offsetY = offsetY * scaleY / 100;
        }
        final int n26 = n2 + offsetX;
        final int n27 = n3 + offsetY;
        if ((n14 & 0x10) != 0x0) {
          this.drawPieceAt(graphics, target, n26, n27, n14 & 0xF, n5, n6);
        }
        else {
          this.drawCell(graphics, n15, n26, n27, n14 & 0xF);
        }
      }
    }
    this.currentLayer = currentLayer;
  }

  public final void loadFrameData(final byte[] array, final int n) {
    if (array == null) {
      return;
    }
    try {
      int pos = 2;
      this.formatFlags = (array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24);
      pos += 4;
      this.frameCount = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
      pos += 2;
      if (this.frameCount > 0) {
        if ((this.formatFlags & 0x20) != 0x0) {
          this.frameAnchorX = new short[this.frameCount];
          this.frameAnchorY = new short[this.frameCount];
        }
        this.frameWidths = new short[this.frameCount];
        this.frameHeights = new short[this.frameCount];
        if ((this.formatFlags & 0x4) != 0x0) {
          this.cellAlphas = new byte[this.frameCount];
        }
        boolean hasAnchor = false;
        int valueCount = 0;
        boolean hasSize = false;
        int shapeCount = 0;
        boolean hasColor = false;
        short[][] shapeData = null;
        for (int i = 0; i < this.frameCount; ++i) {
          boolean hasGradient;
          boolean hasArc;
          boolean hasTriangle;
          if ((array[pos] & 0xFF) == 0) {
            ++pos;
            hasSize = true;
            if ((this.formatFlags & 0x4) != 0x0) {
              this.cellAlphas[i] = array[pos];
              ++pos;
            }
            hasGradient = false;
            hasAnchor = true;
            hasArc = false;
            hasTriangle = false;
            hasColor = false;
          }
          else if ((array[pos] & 0xFF) == 255) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 1;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = false;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 254) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 2;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = false;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 253) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 5;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = false;
            hasColor = false;
          }
          else if ((array[pos] & 0xFF) == 252) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 3;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = true;
            hasTriangle = false;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 251) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 4;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = true;
            hasTriangle = false;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 250) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 6;
            hasSize = false;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = true;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 249) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 7;
            hasSize = false;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = true;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 248) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 8;
            hasSize = true;
            ++pos;
            hasGradient = false;
            hasAnchor = false;
            hasArc = false;
            hasTriangle = false;
            hasColor = true;
          }
          else if ((array[pos] & 0xFF) == 247) {
            this.ensureCellBuffers(this.frameCount);
            this.cellKinds[i] = 9;
            hasArc = false;
            hasAnchor = false;
            hasSize = true;
            hasColor = true;
            hasTriangle = false;
            ++pos;
            hasGradient = true;
          }
          else {
            hasGradient = false;
            hasArc = false;
            hasTriangle = false;
          }
          if (hasColor) {
            this.cellColors[i] = (array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24);
            pos += 4;
          }
          if (hasGradient) {
            if (shapeData == null) {
              shapeData = new short[this.frameCount][];
            }
            final short[] values = new short[3];
            final int color = (array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24);
            values[0] = (short)color;
            values[1] = (short)(color >> 16);
            values[2] = (short)array[pos + 4];
            shapeData[i] = values;
            valueCount += 3;
            pos += 5;
            ++shapeCount;
          }
          if (hasAnchor && (this.formatFlags & 0x20) != 0x0) {
            this.frameAnchorX[i] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
            this.frameAnchorY[i] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
            pos += 4;
          }
          if (hasSize) {
            if ((this.formatFlags & 0x10) == 0x0) {
              this.frameWidths[i] = (short)(array[pos] & 0xFF);
              this.frameHeights[i] = (short)(array[pos + 1] & 0xFF);
              pos += 2;
            }
            else {
              this.frameWidths[i] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
              this.frameHeights[i] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
              pos += 4;
            }
          }
          if (hasArc) {
            if (shapeData == null) {
              shapeData = new short[this.frameCount][];
            }
            final short[] values = new short[2];
            values[0] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
            values[1] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
            shapeData[i] = values;
            valueCount += 2;
            pos += 4;
            ++shapeCount;
          }
          if (hasTriangle) {
            if (shapeData == null) {
              shapeData = new short[this.frameCount][];
            }
            final short[] values = new short[4];
            values[0] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
            values[1] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
            values[2] = (short)(((array[pos + 5] & 0xFF) << 8) + (array[pos + 4] & 0xFF));
            values[3] = (short)(((array[pos + 7] & 0xFF) << 8) + (array[pos + 6] & 0xFF));
            shapeData[i] = values;
            valueCount += 4;
            pos += 8;
            ++shapeCount;
          }
        }
        if (shapeCount > 0) {
          this.animValues = new short[valueCount];
          this.animIndex = new short[shapeCount << 1];
          int slot = 0;
          int offset = 0;
          for (int k = 0; k < this.frameCount; k = (short)(k + 1)) {
            int count;
            if (this.cellKinds[k] != 3 && this.cellKinds[k] != 4) {
              if (this.cellKinds[k] != 6 && this.cellKinds[k] != 7) {
                if (this.cellKinds[k] == 9) {
                  count = 3;
                }
                else {
                  count = -1;
                }
              }
              else {
                count = 4;
              }
            }
            else {
              count = 2;
            }
            if (count > 0) {
              this.animIndex[slot << 1] = (short)k;
              this.animIndex[(slot << 1) + 1] = (short)offset;
              for (int c = 0; c < count; ++c) {
                this.animValues[offset] = shapeData[k][c];
                offset = (short)(offset + 1);
              }
              shapeData[k] = null;
              ++slot;
            }
          }
        }
      }
      final short pieceTotal = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
      pos += 2;
      if (pieceTotal > 0) {
        this.frameIds = new byte[pieceTotal];
        this.frameX = new short[pieceTotal];
        this.frameY = new short[pieceTotal];
        this.frameInfoFlags = new byte[pieceTotal];
        if ((this.formatFlags & 0x4000) != 0x0) {
          this.frameLayer = new byte[pieceTotal];
        }
        for (int k = 0; k < pieceTotal; ++k) {
          this.frameIds[k] = array[pos++];
          if ((this.formatFlags & 0x400) == 0x0) {
            this.frameX[k] = (short)array[pos];
            this.frameY[k] = (short)array[pos + 1];
            pos += 2;
          }
          else {
            this.frameX[k] = (short)(((array[pos + 1] & 0xFF) << 8) + (array[pos] & 0xFF));
            this.frameY[k] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
            pos += 4;
          }
          if ((this.formatFlags & 0x4000) != 0x0) {
            this.frameLayer[k] = array[pos++];
          }
          this.frameInfoFlags[k] = array[pos++];
        }
      }
      if ((this.formatFlags & 0x8000) != 0x0) {
        final short rectCount = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
        pos += 2;
        if ((this.formatFlags & 0x400) == 0x0) {
          this.frameOffsetsB = new byte[rectCount << 2];
          System.arraycopy(array, pos, this.frameOffsetsB, 0, rectCount << 2);
          pos += rectCount << 2;
        }
        else {
          this.frameAlphas = new short[rectCount << 2];
          pos = readSamples(array, pos, this.frameAlphas, 0, rectCount << 2, false);
        }
      }
      final short frameTotal = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
      pos += 2;
      if (frameTotal > 0) {
        this.pieceCounts = new byte[frameTotal];
        this.pieceStarts = new short[frameTotal];
        if ((this.formatFlags & 0x8000) != 0x0) {
          this.frameStarts = new short[frameTotal + 1];
        }
        short rectStart = 0;
        for (int k = 0; k < frameTotal; ++k) {
          this.pieceCounts[k] = array[pos++];
          this.pieceStarts[k] = (short)(((array[pos + 1] & 0xFF) << 8) + (array[pos] & 0xFF));
          pos += 2;
          if ((this.formatFlags & 0x8000) != 0x0 && (this.formatFlags & 0x8000) != 0x0) {
            this.frameStarts[k] = rectStart;
            rectStart += array[pos++];
          }
        }
        if ((this.formatFlags & 0x8000) != 0x0) {
          this.frameStarts[this.frameStarts.length - 1] = rectStart;
        }
        if ((this.formatFlags & 0x1000) == 0x0) {
          final int boundsLength = frameTotal << 2;
          if ((this.formatFlags & 0x400) == 0x0) {
            this.boundsBytes = new byte[boundsLength];
            for (int k = 0; k < boundsLength; ++k) {
              this.boundsBytes[k] = array[pos++];
            }
          }
          else {
            this.boundsShorts = new short[boundsLength];
            for (int k = 0; k < boundsLength; ++k) {
              this.boundsShorts[k] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
              pos += 2;
            }
          }
        }
      }
      final short seqTotal = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
      pos += 2;
      if (seqTotal > 0) {
        this.sequenceIds = new byte[seqTotal];
        this.sequenceParamA = new byte[seqTotal];
        this.sequenceDX = new short[seqTotal];
        this.sequenceDY = new short[seqTotal];
        this.sequenceFlagBits = new byte[seqTotal];
        for (int k = 0; k < seqTotal; ++k) {
          this.sequenceIds[k] = array[pos++];
          this.sequenceParamA[k] = array[pos++];
          if ((this.formatFlags & 0x40000) == 0x0) {
            this.sequenceDX[k] = (short)array[pos];
            this.sequenceDY[k] = (short)array[pos + 1];
            pos += 2;
          }
          else {
            this.sequenceDX[k] = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
            this.sequenceDY[k] = (short)(((array[pos + 3] & 0xFF) << 8) + (array[pos + 2] & 0xFF));
            pos += 4;
          }
          this.sequenceFlagBits[k] = array[pos++];
        }
      }
      final short animTotal = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
      pos += 2;
      if (animTotal > 0) {
        this.frameKinds = new byte[animTotal];
        this.sequenceStarts = new short[animTotal];
        for (int k = 0; k < animTotal; ++k) {
          this.frameKinds[k] = array[pos++];
          this.sequenceStarts[k] = (short)(((array[pos + 1] & 0xFF) << 8) + (array[pos] & 0xFF));
          pos += 2;
        }
      }
      if (this.frameCount > 0) {
        if ((this.formatFlags & 0x1000000) != 0x0 && (this.formatFlags & 0x1000000) != 0x0 && pos < array.length) {
          final short paletteFormat = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
          pos += 2;
          this.paletteCount = (array[pos++] & 0xFF);
          this.paletteSize = (array[pos++] & 0xFF);
          if (this.paletteSize == 0) {
            this.paletteSize = 256;
          }
          if (this.palettes == null) {
            this.palettes = new int[16][];
          }
          for (int p = 0; p < this.paletteCount; ++p) {
            this.palettes[p] = new int[this.paletteSize];
            if (paletteFormat == -30584) {
              // 32-bit ARGB entries
              for (int c = 0; c < this.paletteSize; ++c) {
                final int color = (array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24);
                pos += 4;
                if ((color & 0xFF000000) != 0xFF000000) {
                  this.hasAlpha = true;
                  if ((color & 0xFF000000) != 0x0) {
                    this.hasFullAlpha = true;
                  }
                }
                this.palettes[p][c] = color;
              }
            }
            else if (paletteFormat == 17476) {
              // 16-bit ARGB4444 entries
              for (int c = 0; c < this.paletteSize; ++c) {
                final short value = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
                pos += 2;
                if ((value & 0xF000) != 0xF000) {
                  this.hasAlpha = true;
                  if ((value & 0xF000) != 0x0) {
                    this.hasFullAlpha = true;
                  }
                }
                this.palettes[p][c] = value & 0xF | ((value & 0xF000) << 16 | (value & 0xF000) << 12 | (value & 0xF00) << 12 | (value & 0xF00) << 8 | (value & 0xF0) << 8 | (value & 0xF0) << 4 | (value & 0xF) << 4);
              }
            }
            else if (paletteFormat == 21781) {
              // 16-bit ARGB1555 entries
              for (int c = 0; c < this.paletteSize; ++c) {
                final short value = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
                pos += 2;
                int alpha = -16777216;
                if ((value & 0x8000) != 0x8000) {
                  alpha = 0;
                  this.hasAlpha = true;
                }
                int color = (value & 0x1F) << 3 | (alpha | (value & 0x7C00) << 9 | (value & 0x3E0) << 6);
                if (color == 16253176) {
                  color = 16711935;
                }
                this.palettes[p][c] = color;
              }
            }
            else if (paletteFormat == 25861) {
              // 16-bit RGB565 entries, magenta is transparent
              for (int c = 0; c < this.paletteSize; ++c) {
                final short value = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
                pos += 2;
                int alpha = -16777216;
                if ((value & 0xFFFF) == 0xF81F) {
                  alpha = 0;
                  this.hasAlpha = true;
                }
                int color = (value & 0x1F) << 3 | (alpha | (value & 0xF800) << 8 | (value & 0x7E0) << 5);
                if (color == 16253176) {
                  color = 16711935;
                }
                this.palettes[p][c] = color;
              }
            }
          }
          this.colorFormatKey = (short)(((array[pos + 1] & 0xFF) << 8) + (array[pos] & 0xFF));
          pos += 2;
          if (this.colorFormatKey == -23978 || this.colorFormatKey == -23198) {
            this.hasAlpha = true;
            this.hasFullAlpha = true;
          }
          if (this.colorFormatKey == 25840 || this.colorFormatKey == -22976) {
            int bits = this.paletteSize - 1;
            this.indexMask = 1;
            this.indexShift = 0;
            while (bits != 0) {
              bits >>= 1;
              this.indexMask <<= 1;
              ++this.indexShift;
            }
            --this.indexMask;
          }
          if (this.frameCount > 0) {
            this.rawOffsets = new int[this.frameCount];
            int scan = pos;
            int total = 0;
            for (int k = 0; k < this.frameCount; ++k) {
              int size;
              int dataStart;
              if ((this.formatFlags & 0x80) != 0x0) {
                size = (array[scan] & 0xFF) + ((array[scan + 1] & 0xFF) << 8) + ((array[scan + 2] & 0xFF) << 16) + ((array[scan + 3] & 0xFF) << 24);
                dataStart = scan + 4;
              }
              else {
                size = (short)((array[scan] & 0xFF) + ((array[scan + 1] & 0xFF) << 8));
                dataStart = scan + 2;
              }
              this.rawOffsets[k] = total;
              total += size;
              scan = size + dataStart;
            }
            this.rawPixels = new byte[total];
            for (int k = 0; k < this.frameCount; ++k) {
              int size;
              int dataStart;
              if ((this.formatFlags & 0x80) != 0x0) {
                size = (array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8) + ((array[pos + 2] & 0xFF) << 16) + ((array[pos + 3] & 0xFF) << 24);
                dataStart = pos + 4;
              }
              else {
                size = (short)((array[pos] & 0xFF) + ((array[pos + 1] & 0xFF) << 8));
                dataStart = pos + 2;
              }
              System.arraycopy(array, dataStart, this.rawPixels, this.rawOffsets[k], size);
              pos = size + dataStart;
            }
          }
        }
        this.remapTables = new short[16][];
        this.activeRemap = -1;
        if ((this.formatFlags & 0x1000) != 0x0) {
          // frame bounds are not stored, so they are measured
          final int frameCount = this.getFrameCount();
          if (frameCount > 0) {
            if ((this.formatFlags & 0x400) == 0x0 && (this.drawFlags & 0x4) == 0x0) {
              this.boundsBytes = new byte[frameCount << 2];
              int w = 0;
              for (int k = 0; k < frameCount; ++k) {
                this.measureSprite(SpriteSheet.FRAME_CLIP_BOUNDS, k, 0, 0, 0);
                this.boundsBytes[w++] = (byte)SpriteSheet.FRAME_CLIP_BOUNDS[0];
                this.boundsBytes[w++] = (byte)SpriteSheet.FRAME_CLIP_BOUNDS[1];
                this.boundsBytes[w++] = (byte)(SpriteSheet.FRAME_CLIP_BOUNDS[2] - SpriteSheet.FRAME_CLIP_BOUNDS[0]);
                this.boundsBytes[w++] = (byte)(SpriteSheet.FRAME_CLIP_BOUNDS[3] - SpriteSheet.FRAME_CLIP_BOUNDS[1]);
              }
            }
            else {
              this.boundsShorts = new short[frameCount << 2];
              int w = 0;
              for (int k = 0; k < frameCount; ++k) {
                this.measureSprite(SpriteSheet.FRAME_CLIP_BOUNDS, k, 0, 0, 0);
                this.boundsShorts[w++] = (short)SpriteSheet.FRAME_CLIP_BOUNDS[0];
                this.boundsShorts[w++] = (short)SpriteSheet.FRAME_CLIP_BOUNDS[1];
                this.boundsShorts[w++] = (short)(SpriteSheet.FRAME_CLIP_BOUNDS[2] - SpriteSheet.FRAME_CLIP_BOUNDS[0]);
                this.boundsShorts[w++] = (short)(SpriteSheet.FRAME_CLIP_BOUNDS[3] - SpriteSheet.FRAME_CLIP_BOUNDS[1]);
              }
            }
          }
        }
        else if ((this.drawFlags & 0x4) != 0x0) {
          this.drawFlags &= 0xFFFFFFFB;
        }
      }
    }
    catch (Exception ex) {}
  }

  public final void loadSequenceTable(final short[] array) {
    this.charMapBuckets = array[0];
    this.charMap = new short[this.charMapBuckets][];
    int n = 1;
    for (int i = 0; i < this.charMapBuckets; ++i) {
      this.charMap[i] = new short[2];
      this.charMap[i][0] = array[n++];
      this.charMap[i][1] = array[n++];
    }
    while (n < array.length) {
      final short n2 = array[n++];
      final short n3 = array[n++];
      final short[] array2 = new short[(n3 << 1) + 2];
      array2[0] = this.charMap[n2][0];
      array2[1] = this.charMap[n2][1];
      for (int j = 0; j < n3; ++j) {
        array2[(j << 1) + 2] = array[n++];
        array2[(j << 1) + 3] = array[n++];
      }
      this.charMap[n2] = array2;
    }
    this.baseY = -this.getRawY(0, 0);
    this.lineAscent = this.getRawY(0, 1) + this.baseY;
    this.lineGap = this.getRawY(0, 2) - this.getRawY(0, 1);
    this.spaceWidth = this.getRawX(this.charToGlyph(32), 0);
  }

  public final void drawTextSimple(final String s) {
    this.measureText(s, null);
  }

  public final void prepareFrame(final int n, final int i, final int length, final int n2) {
    this.ensureLayerImages(n);
    if (this.frameCount == 0) {
      return;
    }
    int last;
    if (length == -1) {
      last = this.frameCount - 1;
    }
    else {
      last = length;
    }
    if ((this.formatFlags & 0x1000008) != 0x0) {
      final int currentLayer = this.currentLayer;
      this.currentLayer = n;
      for (int j = i; j <= last; ++j) {
        if (this.getCellKind(j) == 0) {
          final int width = this.getFrameWidth(j);
          final int height = this.getFrameHeight(j);
          if (width > 0 && height > 0) {
            final int[] framePixels = this.getFramePixels(j);
            if (framePixels != null) {
              this.storeColorImage(framePixels, width, height, n, j);
            }
          }
        }
      }
      this.currentLayer = currentLayer;
    }
  }

  final void preloadRange(final int n, final int n2, final int n3, final int n4) {
    int frameCount;
    if (n3 == -1) {
      frameCount = this.getFrameCount();
    }
    else {
      frameCount = n3;
    }
    final int n5 = frameCount;
    for (int i = n2; i < n5; ++i) {
      this.preloadPieces(n, i, n4);
    }
  }

  final void setRenderFlag(final boolean b) {
    if (b) {
      this.drawFlags |= 0x10;
    }
    else {
      this.drawFlags &= 0xFFFFFFEF;
    }
  }

  final void buildLayerImages(final int n, final int n2, final int n3) {
    final int frameCount = this.getFrameCount();
    int last;
    if (n3 != -1 && n3 < frameCount) {
      last = n3;
    }
    else {
      last = frameCount - 1;
    }
    if (this.layerFrameImages == null) {
      this.layerFrameImages = new Image[this.paletteCount][][];
    }
    final int remapSlot = this.activeRemap + 1;
    if (this.layerFrameImages[n] == null) {
      this.layerFrameImages[n] = new Image[this.countRemapLevels() + 1][];
    }
    if (this.layerFrameImages[n][remapSlot] == null) {
      this.layerFrameImages[n][remapSlot] = new Image[frameCount];
    }
    for (int i = n2; i <= last; ++i) {
      final Image[] array = this.layerFrameImages[n][remapSlot];
      final int pieceWidth = this.getPieceWidth(i);
      final int pieceHeight = this.getPieceHeight(i);
      Image storedImage;
      if (pieceWidth != 0 && pieceHeight != 0) {
        final int[] framePixels = this.renderFrame(i, n, null);
        storedImage = framePixels == null ? null : MathUtil.createRgbImage(framePixels, pieceWidth, pieceHeight, SpriteSheet.colorKeyHit);
      }
      else {
        storedImage = null;
      }
      array[i] = storedImage;
    }
  }

  public final int getSeqParamA(final int n, final int n2) {
    return this.sequenceParamA[this.sequenceStarts[n] + n2] & 0xFF;
  }

  final int getSeqOffsetX(final int n, final int n2) {
    return this.sequenceDX[this.sequenceStarts[n] + n2];
  }

  final int getSeqOffsetY(final int n, final int n2) {
    return this.sequenceDY[this.sequenceStarts[n] + n2];
  }

  final int getSeqFlags(final int n, final int n2) {
    final int n3 = this.sequenceStarts[n] + n2;
    return (this.sequenceFlagBits[n3] & 0xC0) << 2 | (this.sequenceIds[n3] & 0xFF);
  }
}
