/*
 * Maps a small set of font type, face and size codes onto an Android Paint. A static table of
 * eight typefaces is built once, and applyTo picks one from the face and type, sets the text size
 * from a three-entry table, and fakes bold or italic when the chosen typeface lacks it. The
 * constructor applies itself to one shared static paint, under a lock, to measure height and
 * baseline. The plain medium system font is cached as one shared instance.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    /**
     * Indexed by fontSize >> 3: MEDIUM 0 gives 14, SMALL 8 gives 11, LARGE 16 gives 18.
     */
    private static float sizes[] = {
            14, 11, 18
    };
    private static Font instance = null;
    private static Typeface[] typefaces = new Typeface[8];
    private static byte[] styleFlags = new byte[8];

    private byte fontType;

    private byte fontSize;

    private byte fontFace;

    private byte height;
    private byte baseline;

    static {
        final String[] familes = new String[]{
                null, "monospace" // system, monospaced
        };

        // index bits 0-1 hold the style, bit 2 selects the monospaced family
        for (int i = 0; i < 8; i++) {
            // Entries 0 to 3 use the default family (null) and 4 to 7 monospace; the low two bits
            // pick normal, bold, italic or bold italic.
            typefaces[i] = Typeface.create(familes[i >> 2], i & 3);
            // Keeps the requested style bits the created typeface does not report. For example, a
            // request of 3 that yields a style of 1 stores 2, so italic is later faked by skew.
            styleFlags[i] = (byte) (i & 3 & ~(typefaces[i].getStyle()));
        }
    }

    private static final int FONT_TYPE_SYSTEM = 0;
    private static final int FONT_TYPE_PROPORTIONAL = 64;
    private static final int FONT_TYPE_MONOSPACED = 32;

    private static final int FONT_STYLE_PLAIN = 0;
    private static final int FONT_STYLE_BOLD = 1;
    private static final int FONT_STYLE_ITALIC = 2;
    private static final int FONT_STYLE_UNDERLINE = 4;

    private static final int FONT_STYLES = 4;

    private static final int FONT_SIZE_SMALL = 8;
    private static final int FONT_SIZE_MEDIUM = 0;
    private static final int FONT_SIZE_LARGE = 16;

    static Paint paint = new Paint();

    static {
        paint.setAntiAlias(true);
    }

    private Font(int fontType, int fontFace, int fontSize) {
        this.fontType = (byte) fontType;
        this.fontFace = (byte) fontFace;
        this.fontSize = (byte) fontSize;

        // The lock is needed because applyTo overwrites the shared paint's typeface and size
        // before ascent and descent are read.
        synchronized (paint) {
            final Paint p = getPaint();

            final int ascent = Math.round(p.ascent());

            // Ascent is negative, so with ascent -13 and descent 4 the height is 17 and the
            // baseline is 13.
            this.height = (byte) (Math.round(p.descent()) - ascent);
            this.baseline = (byte) -ascent;
        }
    }

    public static Font getFont() {
        return getDefaultFont();
    }

    private static Font getDefaultFont() {
        if (instance == null) {
            instance = new Font(FONT_TYPE_SYSTEM, FONT_STYLE_PLAIN, FONT_SIZE_MEDIUM);
        }
        return instance;
    }

    private Paint getPaint() {
        return applyTo(paint);
    }

    /**
     * Throws IllegalArgumentException for any code outside the listed constants. System, plain,
     * medium returns the cached default rather than a new object.
     */
    public static Font create(int fontType, int fontFace, int fontSize) {
        if (!(fontType == FONT_TYPE_MONOSPACED || fontType == FONT_TYPE_PROPORTIONAL
                || fontType == FONT_TYPE_SYSTEM))
            throw new IllegalArgumentException();
        if (!(fontFace == FONT_STYLE_BOLD || fontFace == FONT_STYLE_ITALIC
                || fontFace == FONT_STYLE_PLAIN || fontFace == FONT_STYLE_UNDERLINE))
            throw new IllegalArgumentException();
        if (!(fontSize == FONT_SIZE_LARGE || fontSize == FONT_SIZE_SMALL
                || fontSize == FONT_SIZE_MEDIUM))
            throw new IllegalArgumentException();

        if (fontType == FONT_TYPE_SYSTEM && fontFace == FONT_STYLE_PLAIN && fontSize == FONT_SIZE_MEDIUM)
            return getDefaultFont();

        return new Font(fontType, fontFace, fontSize);
    }

    public Paint applyTo(Paint paint) {
        // For example, MONOSPACED (32) with BOLD (1) gives 1 | 4 = 5, the monospace bold typeface.
        // UNDERLINE (4) masks to 0 and so renders plain, and PROPORTIONAL (64) has no 0x20 bit, so
        // it uses the default family.
        final int i = (fontFace & (FONT_STYLES - 1)) | ((fontType & 0x0020) >> 3);

        final byte flags = styleFlags[i];

        paint.setTypeface(typefaces[i]);
        paint.setTextSize(sizes[fontSize >> 3]);
        paint.setFakeBoldText((flags & 1) != 0);
        paint.setTextSkewX(((flags & 2) != 0) ? 0.25f : 0);

        return paint;
    }

    public int getHeight() {
        return height;
    }

}
