/*
 * Draws single characters from packed glyph pixels. A character is looked up in charset, and its
 * pixels are unpacked from glyphData starting at that index's glyphOffsets entry. The glyph is
 * then drawn from an ARGB buffer, pixel by pixel, or through an image cache held in static fields
 * that every instance shares. drawCharAt is the public entry and, like charAdvance, handles space
 * and the line-break character without touching glyph data. Each path returns the horizontal
 * advance, and while loaded is false every drawing helper draws nothing and returns 0.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class BitmapFont {
	private static int instanceCounter = 0;
	public int instanceId;
	private String charset = "";
	private byte[] glyphData;
	private int[] glyphOffsets;
	private byte[] advances;
	private byte[] kernAdvance;
	private int[] rowBuffer;
	public int glyphHeight;
	private int rowShift;
	private int columnMask;
	private int valueMask;
	private int bitShift;
	public int spaceWidth;
	public byte spaceAdvance = 0;
	public boolean hasShadow;
	public int color;
	public int shadowColor;
	public static int[] cacheKeys;
	public static String cacheChars;
	public static Image[] glyphCache;
	private int cacheKey;
	public static int cacheSize = 0;
	public static int cacheIndex;
	private boolean loaded = false;

	public BitmapFont() {
		instanceCounter += 1;
		this.instanceId = instanceCounter;
	}

	/**
	 * Unpacks one glyph into buffer as row-major ARGB pixels, advances[glyphIndex] wide and
	 * glyphHeight tall. A buffer that is too small is replaced by a new array stored in rowBuffer,
	 * so callers read rowBuffer afterwards.
	 */
	private void renderGlyphRow(int glyphIndex, int[] buffer) {
		int size = glyphHeight * advances[glyphIndex];
		if (buffer == null || buffer.length < size) {
			buffer = new int[size];
			this.rowBuffer = buffer;
		}

		int byteIndex;
		while (--size >= 0) {
			// unpack the pixel value stored for this position of the glyph
			byteIndex = size >> rowShift;
			int shiftVal = (columnMask & size) << bitShift;
			int pixelVal = (glyphData[byteIndex + glyphOffsets[glyphIndex]] >> shiftVal & valueMask) - 1;

			if (pixelVal == 0) {
				buffer[size] = 0xf000000 | color;
			} else if(hasShadow && pixelVal > 0) {
				buffer[size] = 0xf000000 | shadowColor;
			} else {
				buffer[size] = 0;
			}
		}
	}

	private int charIndex(char ch) {
		return this.charset.indexOf(ch);
	}

	private int drawCachedChar(Graphics g, char ch, int x, int y) {
		if (!this.loaded) {
			return 0;
		} else {
			int idx = this.charIndex(ch);
			if (idx == -1) {
				return 0;
			} else {
				int stackChar = this.advances[idx];
				int cachePos = cacheChars.indexOf(ch);
				// Cache entries are told apart by this font's key in the low bits and instanceId
				// above them: key 5 on instance 2 gives 517.
				int cacheKey = this.cacheKey | this.instanceId << 8;
				// the first cached copy of the char was made by another font or key: look for a matching one
				if (cachePos >= 0 && cacheKeys[cachePos] != cacheKey) {
					boolean notFound = true;

					while (cachePos >= 0 && cachePos < cacheSize) {
						cachePos = cacheChars.indexOf(ch, cachePos);
						if (cachePos < 0) {
							break;
						}

						if (cacheKeys[cachePos] == cacheKey) {
							notFound = false;
							break;
						}

						++cachePos;
					}

					if (notFound) {
						cachePos = -1;
					}
				}

				if (cachePos < 0) {
					// overwrite the next slot of the shared glyph cache
					cacheIndex = (cacheIndex + 1) % cacheSize;
					StringBuffer cacheSb = new StringBuffer(cacheChars);
					cacheSb.setCharAt(cacheIndex, ch);
					cacheChars = cacheSb.toString();
					cacheKeys[cacheIndex] = cacheKey;
					this.renderGlyphRow(idx, this.rowBuffer);

					// If image creation throws, the slot keeps the image it held before, and that
					// image is drawn.
					try {
						glyphCache[cacheIndex] = MathUtil.createRGBImage(this.rowBuffer, stackChar, this.glyphHeight, true);
					} catch (Exception e) {
					}

					g.drawImage(glyphCache[cacheIndex], x, y, 0);
				} else {
					g.drawImage(glyphCache[cachePos], x, y, 0);
				}

				int result = 0;
				if (0 != 0) {
					result = this.kernAdvance[idx];
				} else {
					result = this.advances[idx];
				}

				return result;
			}
		}
	}

	private int drawChar(Graphics g, char ch, int x, int y) {
		if (!this.loaded) {
			return 0;
		} else {
			int idx = this.charIndex(ch);
			if (idx == -1) {
				return 0;
			} else {
				this.renderGlyphRow(idx, this.rowBuffer);
				int stackChar = this.advances[idx];
				// The glyph width serves as both the drawn width and the scan length, because
				// renderGlyphRow packs rows with no padding.
				MathUtil.drawRGB(g, this.rowBuffer, 0, stackChar, x, y, stackChar, this.glyphHeight, true);
				int result = 0;
				if (0 != 0) {
					result = this.kernAdvance[idx];
					return result;
				} else {
					result = this.advances[idx];
					return result;
				}
			}
		}
	}

	/**
	 * Plots the glyph straight from glyphData in the main color, switching to shadowColor for
	 * shadow pixels and restoring the caller's color at the end.
	 */
	private int drawCharWithShadow(Graphics g, char ch, int x, int y) {
		if (!this.loaded) {
			return 0;
		} else {
			int idx = this.charIndex(ch);
			if (idx == -1) {
				return 0;
			} else {
				int stackChar = this.advances[idx];
				int size = this.glyphHeight * stackChar;
				int tmpColor = g.getColor();
				g.setColor(this.color);
				int drawX = x;

				// plots the glyph pixel by pixel, row by row
				for (int pixelIndex = 0; pixelIndex < size; ++pixelIndex) {
					int byteIndex = pixelIndex >> rowShift;
					int shiftVal = (columnMask & pixelIndex) << bitShift;
					int pixelVal = (glyphData[byteIndex + glyphOffsets[idx]] >> shiftVal & valueMask) - 1;
					if (pixelVal == 0) {
						g.drawLine(drawX, y, drawX, y);
					} else if(hasShadow && pixelVal > 0) {
						g.setColor(this.shadowColor);
						g.drawLine(drawX, y, drawX, y);
						g.setColor(this.color);
					}

					++drawX;
					// Wraps to the next row: with an advance of 6, after pixel index 5 drawX is x
					// + 6, so y grows by one and drawX returns to x.
					if (drawX - x >= stackChar) {
						++y;
						drawX = x;
					}
				}

				g.setColor(tmpColor);
				int result = 0;
				if (0 != 0) {
					result = this.kernAdvance[idx];
					return result;
				} else {
					result = this.advances[idx];
					return result;
				}
			}
		}
	}

	/**
	 * Measures without drawing: space gives spaceWidth, while the line-break character and
	 * characters absent from charset give 0.
	 */
	public int charAdvance(char ch) {
		if (ch == 32) {
			int idx1 = 0;
			if (0 != 0) {
				return this.spaceAdvance;
			} else {
				idx1 = this.spaceWidth;
				return idx1;
			}
		} else if (ch == SpriteSheet.lineBreakChar) {
			return 0;
		} else {
			int idx = this.charIndex(ch);
			if (idx == -1) {
				return 0;
			} else {
				if (0 != 0) {
					return this.kernAdvance[idx];
				} else {
					return this.advances[idx];
				}
			}
		}
	}

	public int drawCharAt(Graphics g, char ch, int x, int y) {
		if (ch == 32) {
			int idx1 = 0;
			if (0 != 0) {
				return this.spaceAdvance;
			} else {
				idx1 = this.spaceWidth;
				return idx1;
			}
		} else if (ch == SpriteSheet.lineBreakChar) {
			return 0;
		} else if (0 != 0 && BitmapFont.cacheSize > 0 && this.cacheKey >= 0) {
			return this.drawCachedChar(g, ch, x, y);
		} else {
			return 0 != 0 ? this.drawCharWithShadow(g, ch, x, y) : this.drawChar(g, ch, x, y);
		}
	}

	public void setColor(int col) {
		// -16777216 is 0xFF000000, which forces full opacity: 0x00FF00 becomes 0xFF00FF00.
		this.color = -16777216 | col;
	}

	public void setShadowColor(int col) {
		// Setting a shadow color also enables shadow pixels, and nothing here turns them off
		// again.
		this.hasShadow = true;
		this.shadowColor = -16777216 | col;
	}

	/**
	 * Supplies the low bits of the cache key; drawCharAt only considers the cache when this is
	 * zero or more.
	 */
	public void setCacheKey(int key) {
		this.cacheKey = key;
	}
}
