/*
 * Draws single characters from packed glyph bitmaps. Each glyph is rowHeight pixels high and
 * charWidths[i] wide, and its pixels are packed several to a byte starting at rowOffsets[i];
 * rowShift, colMask, colShift and pixelMask pick one pixel out of a byte. A stored pixel value of
 * 1 draws in color, and a larger value draws in shadowColor when hasShadow is set. drawCharAdvance
 * returns the advance for a space or line break, and otherwise draws the glyph through drawChar.
 * The static cache fields are shared by every font and are keyed by styleId and instanceId.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class BitmapFont
{
	public int color;
	public boolean hasShadow;
	public int shadowColor;

	private byte[] pixelData;
	private int[] rowOffsets;
	public int rowHeight;
	private String charset = "";
	public byte spaceAdvance = 0;
	public int spaceWidth;
	private byte[] charWidths;
	private byte[] shadowWidths;
	private boolean loaded = false;
	private int rowShift;
	private int colMask;
	private int pixelMask;
	private int colShift;

	static public int cacheSize = 0;
	static public Image[] cacheImages;
	static public int[] cacheKeys;
	static public String cacheChars;
	static public int cacheIndex;
	private int styleId;
	public int instanceId;
	static private int instanceCount = 0;

	private int[] g_buffer;

	/**
	 * A static counter gives each font a distinct instanceId, which the cache key uses to tell
	 * fonts apart.
	 */
	public BitmapFont()
	{
		instanceCount++;
		instanceId = instanceCount;
	}

	/**
	 * Fills the buffer with the pixels of the glyph at the given index.
	 */
	private void fillGlyph(int id, int[] buffer)
	{
		// Pixels are visited from the last index down to 0. Pixel j sits in byte rowOffsets[id] +
		// (j >> rowShift), at bit position (j & colMask) << colShift. Example: with four 2-bit
		// pixels per byte (rowShift 2, colMask 3, colShift 1, pixelMask 3), pixel 6 is in the
		// glyph's byte 1, at bits 4 and 5.
		int lenght = rowHeight * charWidths[id];

		if(buffer == null)
		{
			buffer = new int[lenght];
		}

		while(--lenght >= 0)
		{
			int idx = lenght >> rowShift;
			int mask = (colMask & lenght) << colShift;
			// Subtracting 1 maps a stored 0 to -1 (transparent), 1 to 0 (main color) and 2 or more
			// to a positive value (shadow).
			int pix = (pixelData[idx + rowOffsets[id]] >> mask & pixelMask) - 1;

			if(pix == 0)
			{
				buffer[lenght] = (color | 0xf000000);
			}
			else if(hasShadow && pix > 0)
			{
				buffer[lenght] = (shadowColor | 0xf000000);
			}
			else
			{
				buffer[lenght] = 0;
			}
		}
	}

	// Returns the index of the char in the charset, or -1 if not found.
	private int indexOfChar(char c)
	{
		return charset.indexOf(c);
	}

	/*
	 * Draw a char by using image cache
	 */
	private int drawCachedChar(Graphics g, char c, int x, int y)
	{
		int w = 0;
		if(loaded)
		{
			int i = indexOfChar(c);
			if(i != -1)
			{
				w = charWidths[i];
				int ci = cacheChars.indexOf(c);
				// The key packs styleId into the low 8 bits and instanceId above them. For
				// example, style 3 of font instance 2 gives 0x203. A cached image is reused only
				// when both the character and the key match.
				int key = styleId | (instanceId << 8);
				/*
				 * Check for old cached data
				 */
				if(ci >= 0)
				{
					if(cacheKeys[ci] != key)
					{
						// Key does not match, the char is cached with another style or font.
						// Search the other cache entries of the same char.
						boolean miss = true;
						// Each pass looks for the next occurrence of c in cacheChars from ci
						// onward, so several entries for one character with different keys can be
						// checked.
						while(ci >= 0 && ci < cacheSize)
						{
							ci = cacheChars.indexOf(c, ci);
							if(ci < 0)
							{
								break;
							}
							else
							{
								if(cacheKeys[ci] != key)
								{
									ci++;
								}
								else
								{
									miss = false;
									break;
								}
							}
						}

						if(miss)
						{
							ci = -1;
						}
					}
				}

				/*
				 * No cached data
				 */
				if(ci < 0)
				{
					// Slots are replaced round-robin, because cacheIndex advances modulo cacheSize
					// before the write. setCharAt needs cacheChars to already hold cacheSize
					// characters.
					cacheIndex = (cacheIndex + 1) % cacheSize;
					StringBuffer sb = new StringBuffer(cacheChars);
					sb.setCharAt(cacheIndex, c);
					cacheChars = sb.toString();
					cacheKeys[cacheIndex] = key;

					fillGlyph(i, g_buffer);
					try
					{
						cacheImages[cacheIndex] = MathUtil.createRgbImage(
						    g_buffer,
						    w,
						    rowHeight,
						    true);
					}
					catch(Exception e)
					{
					}
					g.drawImage(cacheImages[cacheIndex], x, y, 0);
				}
				else
				{
					g.drawImage(cacheImages[ci], x, y, 0);
				}

				w = false ? shadowWidths[i] : w;
			}
		}

		return w;
	}

	/*
	 * Draw a char by drawing its RGB data.
	 */
	private int drawChar(Graphics g, char c, int x, int y)
	{
		int w = 0;
		if(loaded)
		{
			int i = indexOfChar(c);
			if(i != -1)
			{
				w = charWidths[i];
				// The shared buffer only grows, up to the largest glyph drawn so far. drawRgb with
				// a scan length of w reads just the first rowHeight * w entries.
				if(g_buffer == null || g_buffer.length < rowHeight * w)
				{
					g_buffer = new int[rowHeight * w];
				}
				fillGlyph(i, g_buffer);
				MathUtil.drawRgb(g, g_buffer, 0, w, x, y, w, rowHeight, true);
				w = false ? shadowWidths[i] : w;
			}
		}

		return w;
	}

	/*
	 * Draw a char pixel by pixel with drawLine.
	 */
	private int drawCharPixels(Graphics g, char c, int x, int y)
	{
		int w = 0;
		if(loaded)
		{
			int i = indexOfChar(c);
			if(i != -1)
			{
				w = charWidths[i];
				int size = rowHeight * w;
				int oldColor = g.getColor();
				g.setColor(color);
				int tx = x;
				// Pixels are walked in row-major order; when tx reaches the glyph width, y moves
				// down one row and tx returns to x. The graphics color is restored afterwards.
				for(int j = 0; j < size; j++)
				{
					int idx = j >> rowShift;
					int mask = (colMask & j) << colShift;
					int pix = (pixelData[idx + rowOffsets[i]] >> mask & pixelMask) - 1;
					if(pix == 0)
					{
						g.drawLine(tx, y, tx, y);
					}
					else if(hasShadow && pix > 0)
					{
						g.setColor(shadowColor);
						g.drawLine(tx, y, tx, y);
						g.setColor(color);
					}

					tx++;
					if(tx - x >= w)
					{
						y++;
						tx = x;
					}
				}

				g.setColor(oldColor);

				w = false ? shadowWidths[i] : w;
			}
		}

		return w;
	}

	public int getCharWidth(char c)
	{
		// A space advances by spaceWidth and the line break by 0. A character missing from the
		// charset also measures 0.
		if(c == ' ')
		{
			return false ? spaceAdvance : spaceWidth;
		}
		else if(c == SpriteSheet.lineBreakChar)
		{
			return 0;
		}

		int i = indexOfChar(c);
		return i == -1 ? 0 : false ? shadowWidths[i] : charWidths[i];
	}

	public int drawCharAdvance(Graphics g, char c, int x, int y)
	{
		return c == ' ' ? false ? spaceAdvance : spaceWidth : c == SpriteSheet.lineBreakChar ? 0 : false && cacheSize > 0 && styleId >= 0 ?//styleId < 0 means not use cache
		       drawCachedChar(g, c, x, y) : false ? drawCharPixels(g, c, x, y) : drawChar(g, c, x, y);
	}

	public void setColor(int c)
	{
		// The alpha bits are forced on, so the color is always opaque. setShadowColor also turns
		// hasShadow on, and nothing in this class turns it off.
		color = (0xff000000 | c);
	}

	public void setShadowColor(int c)
	{
		hasShadow = true;
		shadowColor = (0xff000000 | c);
	}

	public void setStyleId(int sid)
	{
		styleId = sid;
	}
}
