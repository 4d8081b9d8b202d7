/*
 * Describes a text font as family, style and size codes and sets up an Android Paint to draw it.
 * Eight typefaces are built once, in static setup: plain or monospace, each with four bold and
 * italic combinations. A style bit that a typeface lacks is recorded so applyTo can emulate it
 * with fake bold or skew. Instances come from of(), which checks the codes and returns a shared
 * default when all are zero.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.graphics.Paint;
import android.graphics.Typeface;

public class FontStyle {
	/**
	 * Indexed by the size code shifted right three bits, so code 0 gives 14, code 8 gives 11 and
	 * code 16 gives 18.
	 */
	private static float[] sizes = new float[] { 14, 11, 18 };
	private byte family, style, height, ascent, sizeIndex;
	private static FontStyle defaultInstance = null;
	private static Typeface[] typefaces = new Typeface[8];
	private static byte[] styleFlags = new byte[8];
	static Paint paint;
	static {
		for (int i = 0; i < 8; i++) {
			String family = null;
			if ((i & 4) != 0) {
				family = "monospace";
			}
			typefaces[i] = Typeface.create(family, i & 3);
			// style bits the typeface cannot render natively
			styleFlags[i] = (byte) (i & 3 & ~typefaces[i]
					.getStyle());
		}
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	private FontStyle(int family, int style, int sizeIndex) {
		this.family = (byte) family;
		this.style = (byte) style;
		this.sizeIndex = (byte) sizeIndex;
		// applyTo reconfigures the shared paint, so measuring holds its lock. Example: ascent
		// -13.2 and descent 3.6 round to -13 and 4, which gives height 17 and ascent 13.
		synchronized (paint) {
			Paint p = getPaint();
			int offset = Math.round(p.ascent());
			height = (byte) (Math.round(p.descent()) - offset);
			ascent = (byte) -offset;
		}
	}

	public static FontStyle getDefault() {
		return createDefault();
	}

	private static FontStyle createDefault() {
		if (defaultInstance == null) {
			defaultInstance = new FontStyle(0, 0, 0);
		}
		return defaultInstance;
	}

	private Paint getPaint() {
		return applyTo(paint);
	}

	public static FontStyle of(int family, int style, int size) {
		if (family != 32 && family != 64
				&& family != 0) {
			throw new IllegalArgumentException();
		}
		if (style != 1 && style != 2
				&& style != 0
				&& style != 4) {
			throw new IllegalArgumentException();
		}
		if (size != 16 && size != 0
				&& size != 8) {
			throw new IllegalArgumentException();
		}
		return family != 0 || style != 0
				|| size != 0 ? new FontStyle(family, style,
				size) : createDefault();
	}

	public Paint applyTo(Paint paint) {
		// bold/italic bits plus the monospace face bit select one of the eight typefaces
		int typeface = style & 3 | (family & 0x20) >> 3;
		int flags = styleFlags[typeface];
		paint.setTypeface(typefaces[typeface]);
		paint.setTextSize(sizes[sizeIndex >> 3]);
		paint.setFakeBoldText((flags & 1) != 0);
		paint.setTextSkewX((flags & 2) == 0 ? 0 : 0.25f);
		return paint;
	}

	public int getHeight() {
		return height;
	}
}
