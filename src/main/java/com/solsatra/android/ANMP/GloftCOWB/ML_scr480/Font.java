/*
 * Turns integer face, style and size codes into Android Paint settings and measures the resulting
 * line height and ascent. The static block builds eight typefaces indexed by a monospace bit (4)
 * plus the bold and italic bits. It records in syntheticBits any requested style bit the created
 * typeface lacks, which applyTo then fakes with bold text or skew.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font
{
	private byte face;
	private byte style;
	private byte size;
	private byte ascent;
	private byte height;
	private static byte[] syntheticBits = new byte[8];
	private static float[] textSizes = { 14.0f, 11.0f, 18.0f };
	private static Font defaultFont = null;
	static Paint measurePaint = new Paint();
	private static Typeface[] typefaces;

	static {
		Font.typefaces = new Typeface[8];
		String faceName = null;
		// faceName stays "monospace" once set, so indices 0 to 3 use the default family and 4 to 7
		// use monospace.
		for (int i = 0; i < 8; ++i) {
			if ((i & 0x4) != 0x0) {
				faceName = "monospace";
			}
			Font.typefaces[i] = Typeface.create(faceName, i & 0x3);
			Font.syntheticBits[i] = (byte) ((i & 0x3) & ~Font.typefaces[i].getStyle());
		}
		Font.measurePaint.setAntiAlias(true);
	}

	private Font(final int face, final int style, final int size) {
		this.face = (byte) face;
		this.style = (byte) style;
		this.size = (byte) size;
		// Metrics come from the shared measurePaint, which applyTo changes, hence the lock.
		synchronized (Font.measurePaint) {
			final Paint paint = this.createMeasurePaint();
			final int ascent = Math.round(paint.ascent());
			this.height = (byte) (Math.round(paint.descent()) - ascent);
			this.ascent = (byte) (-ascent);
		}
	}

	public static Font getDefault() {
		return defaultInstance();
	}

	private static Font defaultInstance() {
		if (Font.defaultFont == null) {
			Font.defaultFont = new Font(0, 0, 0);
		}
		return Font.defaultFont;
	}

	private Paint createMeasurePaint() {
		return this.applyTo(Font.measurePaint);
	}

	public static Font create(final int face, final int style, final int size) {
		if (face != 32 && face != 64 && face != 0) {
			throw new IllegalArgumentException();
		}
		if (style != 1 && style != 2 && style != 0 && style != 4) {
			throw new IllegalArgumentException();
		}
		if (size != 16 && size != 0 && size != 8) {
			throw new IllegalArgumentException();
		}
		if (face == 0 && style == 0 && size == 0) {
			return defaultInstance();
		}
		return new Font(face, style, size);
	}

	public Paint applyTo(final Paint paint) {
		// Face 32 sets index bit 4 through 32 >> 3, and style 4 has no bits in 0x3, so it leaves
		// the index alone. Size 0, 8 or 16 selects 14, 11 or 18 through size >> 3.
		final int n = (this.face & 0x20) >> 3 | (this.style & 0x3);
		final byte b = Font.syntheticBits[n];
		paint.setTypeface(Font.typefaces[n]);
		paint.setTextSize(Font.textSizes[this.size >> 3]);
		paint.setFakeBoldText((b & 0x1) != 0x0);
		paint.setTextSkewX((b & 0x2) == 0x0 ? 0.0f : 0.25f);
		return paint;
	}

	public int getHeight() {
		return this.height;
	}
}
