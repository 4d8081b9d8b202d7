/*
 * Draws text one character at a time from packed glyph bitmaps. A character's position in charSet
 * indexes its width and its offset into glyphData. renderGlyph unpacks a glyph into ARGB pixels.
 * drawChar then sends those pixels to the screen, either directly from rowBuffer or through an
 * image cache that all instances share in static arrays. charWidth gives a character's advance
 * without drawing it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class BitmapFont
{
	public BitmapFont()
	{
		this.spaceWidthAlt = 0;
		this.loaded = false;
		// The static counter gives each instance a distinct id starting at 1, which drawCached
		// folds into its cache key so two fonts with the same fontId still get different keys.
		BitmapFont.instanceCount++;
		id = BitmapFont.instanceCount;
	}

	private void renderGlyph(int index, int[] pixels)
	{
		// One entry per pixel, row by row: a glyph 6 wide and 10 high fills 60 entries, and a
		// supplied pixels array must hold at least that many.
		int pixelCount = this.glyphHeight * this.widths[index];
		int[] output = (pixels == null) ? new int[pixelCount] : pixels;
		for (pixelCount--; pixelCount >= 0; pixelCount--)
		{
			// Pixel k is read from data element k >> rowShift, at bit (k & colMask) << bitShift;
			// with rowShift 2, colMask 3, bitShift 1 and bitMask 3, pixel 6 comes from element 1
			// at bit 4.
			int bitIndex = pixelCount >> this.rowShift;
			int bitPos = (this.colMask & pixelCount) << this.bitShift;
			// A stored value of 1 gives the main colour and larger values the shadow colour when
			// hasShadow is set; 0, or a larger value without shadow, gives a transparent pixel.
			int alpha = ((this.glyphData[bitIndex + this.glyphOffsets[index]] >> bitPos) & this.bitMask) - 1;
			if (alpha == 0)
			{
				output[pixelCount] = this.color | 0xf000000;
			} else if (this.hasShadow && alpha > 0)
			{
				output[pixelCount] = this.shadowColor | 0xf000000;
			} else
			{
				output[pixelCount] = 0;
			}
		}
	}

	private int indexOf(char ch)
	{
		// Returns -1 for characters outside charSet, which every caller treats as zero width.
		int idx = this.charSet.indexOf(ch);
		return idx;
	}



	/**
	 * Slot i of the static cacheKeys string holds a character and cacheTags[i] the font key it was
	 * rendered for, so the same character from two fonts occupies separate slots.
	 */
	private int drawCached(Graphics g, char ch, int x, int y)
	{
		if (!this.loaded)
			return 0;
		int charIdx = this.indexOf(ch);
		if (charIdx == -1)
			return 0;
		int charWidth = this.widths[charIdx];
		int cacheIdx = cacheKeys.indexOf(ch);
		// Key example: fontId 3 on instance 2 gives 3 | 512 = 515; fontId values above 255 overlap
		// the id bits.
		int fontKey = this.fontId | (this.id << 8);
		// The first match may belong to another font, so the search resumes one past each mismatch
		// until a slot with this key is found or indexOf runs out.
		if (cacheIdx >= 0 && BitmapFont.cacheTags[cacheIdx] != fontKey)
		{
			for (;;)
			{
				if (cacheIdx < 0 || cacheIdx >= BitmapFont.cacheSize)
				{
					cacheIdx = -1;
					break;
				}
				if ((cacheIdx = BitmapFont.cacheKeys.indexOf(ch, cacheIdx)) >= 0)
				{
					if (BitmapFont.cacheTags[cacheIdx] == fontKey)
						break;
					cacheIdx++;
				}
			}
		}
		if (cacheIdx < 0)
		{
			// On a miss the slot after the last written one is overwritten; cacheSize must be
			// positive and cacheKeys at least cacheSize long, or the modulo or setCharAt throws.
			BitmapFont.cacheIndex = (BitmapFont.cacheIndex + 1) % BitmapFont.cacheSize;
			StringBuffer keyBuf = new StringBuffer(BitmapFont.cacheKeys);
			keyBuf.setCharAt(BitmapFont.cacheIndex, ch);
			BitmapFont.cacheKeys = keyBuf.toString();
			BitmapFont.cacheTags[BitmapFont.cacheIndex] = fontKey;
			// rowBuffer must hold glyphHeight * width entries, since renderGlyph writes into it
			// instead of allocating.
			this.renderGlyph(charIdx, rowBuffer);
			// If the image cannot be built the error is swallowed and the slot's previous image is
			// drawn.
			try
			{
				BitmapFont.glyphCache[BitmapFont.cacheIndex] = MathUtil.createImage(this.rowBuffer, charWidth, this.glyphHeight, true);
			}
			catch (Exception e)
			{
			}
			g.drawImage(BitmapFont.glyphCache[BitmapFont.cacheIndex], x, y, 0);
		} else
		{
			g.drawImage(BitmapFont.glyphCache[cacheIdx], x, y, 0);
		}
		return (false ? this.altWidths[charIdx] : charWidth);
	}

	/**
	 * Renders the glyph into the pixel buffer and draws it
	 * */
	private int drawDirect(Graphics g, char ch, int x, int y)
	{
		if (!this.loaded)
			return 0;
		int charIdx = this.indexOf(ch);
		if (charIdx == -1)
			return 0;
		this.renderGlyph(charIdx, rowBuffer);
		int charWidth = this.widths[charIdx];
		MathUtil.drawRGB(g, this.rowBuffer, 0, charWidth, x, y, charWidth, this.glyphHeight, true);
		return (false ? this.altWidths[charIdx] : charWidth);
	}

/**
 * Draws the glyph pixel by pixel
 * */
	
	private int drawOutlined(Graphics g, char ch, int x, int y)
	{
		if (!this.loaded)
			return 0;
		int charIdx = this.indexOf(ch);
		if (charIdx == -1)
			return 0;
		int charWidth = this.widths[charIdx];
		int pixelCount = this.glyphHeight * charWidth;
		// The graphics colour is switched to the glyph colour and put back at the end, with each
		// shadow pixel briefly switching to shadowColor.
		int prevColor = g.getColor();
		g.setColor(this.color);
		int curX = x;
		for (int k = 0; k < pixelCount; k++)
		{
			int bitIndex = k >> this.rowShift;
			int bitPos = (this.colMask & k) << this.bitShift;
			int alpha = ((this.glyphData[bitIndex + this.glyphOffsets[charIdx]] >> bitPos) & this.bitMask) - 1;
			if (alpha == 0)
			{
				g.drawLine(curX, y, curX, y);
			} else if (this.hasShadow && alpha > 0)
			{
				g.setColor(this.shadowColor);
				g.drawLine(curX, y, curX, y);
				g.setColor(this.color);
			}
			// After charWidth pixels the pen moves down one row and back to x, matching the
			// row-major order renderGlyph uses.
			if (++curX - x >= charWidth)
			{
				y++;
				curX = x;
			}
		}
		g.setColor(prevColor);
		return (false ? this.altWidths[charIdx] : charWidth);
	}

	/**
	 * 获取字体宽度
	 * */
	public int charWidth(char paramChar)
	{
		int n;
		// Spaces and line breaks are handled before the charSet lookup, so neither needs a glyph.
		if (paramChar == ' ')
			n = false ? (int)this.spaceWidthAlt : this.spaceWidth;
		else if (paramChar == SpriteSheet.lineBreak)
			n = 0;
		else
		{
			int i1 = indexOf(paramChar);
			if (i1 == -1)
				n = 0;
			else
				n = false ? (int)this.altWidths[i1] : this.widths[i1];
		}
		return n;
	}

	/**
	 * 绘制显示单个文字
	 * */
	public int drawChar(Graphics g, char ch, int x, int y)
	{
		int result;
		// Spaces are only measured, never drawn; a line break advances by 0.
		if (ch == ' ')
			result = false ? spaceWidthAlt : spaceWidth;
		else if (ch == SpriteSheet.lineBreak)
			result = 0;
		else if (false && cacheSize > 0 && this.fontId >= 0)
			result = drawCached(g, ch, x, y);
		else
		result = false ? drawOutlined(g, ch, x, y) : drawDirect(g, ch, x, y);	
		return result;
	}

	/**
	 * 单个文字颜色
	 * */
	public void setColor(int c)
	{
		// The top byte is forced to 0xff, so any colour passed in becomes fully opaque.
		this.color = c | 0xff000000;
	}
	/**
	 * 字体轮廓颜色
	 * */
	public void setShadow(int c)
	{
		this.hasShadow = true;
		this.shadowColor = c | 0xff000000;
	}

	public void setFontId(int fid)
	{
		this.fontId = fid;
	}

	public int spaceWidth;
	public byte spaceWidthAlt = 0;
	private String charSet = "";
	private byte widths[];
	private byte altWidths[];
	private byte glyphData[];
	private int glyphOffsets[];
	public int glyphHeight;
	private int rowShift;
	private int colMask;
	private int bitMask;
	private int bitShift;
	public int color;
	public boolean hasShadow;
	public int shadowColor;
	private boolean loaded = false;
	private int fontId;
	/**
	 * Scratch ARGB pixels shared by drawDirect and drawCached.
	 */
	private int[] rowBuffer;
	private static int instanceCount = 0;
	/**
	 * cacheKeys, cacheTags and glyphCache are parallel per slot and static, so all fonts share one
	 * cache; cacheIndex is the slot last written.
	 */
	public static String cacheKeys;
	public static int cacheIndex;
	public static BitmapImage[] glyphCache;
	public static int cacheTags[];
	public static int cacheSize = 0;
	public int id;
}
