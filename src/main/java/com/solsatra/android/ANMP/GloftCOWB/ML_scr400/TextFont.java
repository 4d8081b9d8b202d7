/*
 * Turns integer font, style and size codes into settings on a shared anti-aliased Paint. It uses
 * an eight-entry typeface table indexed by a monospace bit and two style bits, plus a three-entry
 * text-size table. Each instance measures its height and baseline once through the shared Paint.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextFont {

	static Paint paint;
	
	private static float[] fontSizes = {14.0f, 11.0f, 18.0f};
	
	private byte face;
	private byte flags;
	private byte size;
	private byte height;
	private byte baseline;
	
	private static Typeface[] typefaces;
	private static byte[] typeStyles;
	
	static {
		typefaces = new Typeface[8];
		typeStyles = new byte[8];
		
		for (int i = 0; i < typefaces.length; i++) {
			String name = null;
			// bit 2 of the index selects the monospace family
			if ((i & 4) != 0) {
				name = "monospace";				
			}
			// Style values 0 to 3 are Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC.
			typefaces[i] = Typeface.create(name, i & 3);
			// style bits the typeface does not provide, to be faked when painting
			typeStyles[i] = (byte)((i & 3) &
					~(typefaces[i].getStyle()));
		}
		
	    paint = new Paint();
	    paint.setAntiAlias(true);
	}
	
	private TextFont(int font, int style, int size) {
		this.flags = (byte)font;
		this.face = (byte)style;
		this.size = (byte)size;
		// Locks the shared Paint because getPaint changes it before measuring. Ascent -13 and
		// descent 4 give a height of 17 and a baseline of 13.
		synchronized(paint) {
			Paint pa = getPaint();
			int ascent = Math.round(pa.ascent());
			int descent = Math.round(pa.descent());
			height = (byte)(descent - ascent);
			baseline = (byte)(-ascent);
		}
	}
	
	static private TextFont defaultInstance = null;
	
	public static TextFont getDefault() {
		return getDefaultInstance();
	}
	
	private static TextFont getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new TextFont(0, 0, 0);
		}
		return defaultInstance;
	}
	
	private Paint getPaint() {
		return applyTo(paint);
	}
	
	/**
	 * Accepts font 0, 32 or 64, style 0, 1, 2 or 4, and size 0, 8 or 16, and throws
	 * IllegalArgumentException for anything else. All-zero codes share one cached default.
	 */
	public static TextFont create(int font, int style, int textSize)
    {
    	if (font != 32 && font != 64 && font != 0) {
    		throw new IllegalArgumentException();
    	}
    	
    	if (style != 1 && style != 2 && 
    			style != 0 && style != 4) {
    		throw new IllegalArgumentException();
    	}
    	
    	if (textSize != 16 && textSize != 0 && 
    			textSize != 8) {
    		throw new IllegalArgumentException();
    	}
    	
    	if (font == 0 && style == 0 &&
    			textSize == 0) {
    		return getDefaultInstance();
    	} else {
    		return new TextFont(font, style, textSize);
    	}
    }

    /**
     * Font 64 and 0 use the default family, and style 4 has no low bits, so it paints plain. Sizes
     * 0, 8 and 16 map to 14, 11 and 18. Bold the typeface lacks is faked, and missing italic
     * becomes a 0.25 skew.
     */
    public Paint applyTo(Paint paint) {
		// flag 0x20 maps to the monospace half of the typeface table
		int n = typeStyles[(flags & 0x20) >> 3 | (face & 3)];
		paint.setTypeface(typefaces[(flags & 0x20) >> 3 | (face & 3)]);
		paint.setTextSize(fontSizes[(size >> 3)]);
		paint.setFakeBoldText((n & 1) != 0);
		paint.setTextSkewX((n & 2) != 0 ? 0.25f : 0);
	    return paint;		
	}
	   
	public int getHeight() {
		return height;
	}
    
}
