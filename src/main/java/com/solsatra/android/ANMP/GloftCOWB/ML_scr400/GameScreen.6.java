package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
	
	public static int globalCounter;
	private static boolean isInitialized;
	public static int level;
	/** All screen point functions are relative to this point. */
	public static PathNode pivotPoint;
	private static int tickCount;
	/** Unified array of all sprites. */
	public static Sprite2[] sprites;
	private static long frameTick;
	private static int loadIndex;
	private static Sprite bottomBar2;
	public static int selection;
	/* package private */ private static byte[] collisionMap;
	private static byte[] stateBuffer;
	private static int[] intBuffer;
	private static int pendingState;
	private static boolean needsRedraw;
	private static int[][] savedModels;
	private static Sprite2 modelOwner;
	public static ScriptRunner activeDialog;
	private static int eventId;
	static int frameCounter;
	static int frameLimit;
	private static int[] cosTable;
	private static boolean isActive;
	private static RmsStore recordStore;
	private static int offsetX3;
	private static int offsetY3;
	private static int viewWidth;
	private static int viewHeight;
	public static boolean levelActive;
	/**
	 * Represents the player character.
	 */
	static Effects player;
	static Actor menuSprite;
	static Actor hintTimer;
	static Actor specialActor;
	public static ClipTarget graphics = null;
	private static ClipTarget offscreenGraphics = null;
	private static int[][] blurParams;
	private static byte[][] byteTable;
	private static byte[][] dataTable;
	private static byte[] byteData;
	private static byte[] rawBytes;
	public static boolean isEnabled;
	public static int[] counters;
	public static int pageNumber;
	public static int count;
	public static boolean isLoadingAssets;
	private static boolean isReady;
	private static int[] intTable;
	private static int[] intValues;
	private static int[] intOffsets;
	public static boolean pendingReset;
	private static byte[] extraBytes;
	static short[][][] tileData;

	/**
	 * Draws an anti-aliased line whose alpha is interpolated between the two end points.
	 */
	private static void drawThickLine(ClipTarget p_target, int x1, int y1, int x2, int y2, int color, int thick1Ht, int thick2Ht) {
		int colorA;
		int colorB;
		int endX;
		int endY;
		int startX;
		int startY;
		// The longer axis drives the loop so that every step along it yields exactly one pixel
		// pair. Endpoints and their end alphas are swapped together so that the loop always runs
		// in increasing coordinates.
		if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
			if (x2 < x1) {
				colorA = thick2Ht;
				colorB = thick1Ht;
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			} else {
				colorA = thick1Ht;
				colorB = thick2Ht;
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			}
			int dx = endX - startX;
			int dy = endY - startY;
			int iStep;
			int xPos;
			int colorStep;
			if (dx != 0) {
				// The slope is in 16.16 fixed point. For example, dy=3 and dx=4 give 49152, which
				// is 0.75 of a pixel per column. A zero length gives a zero slope instead of
				// dividing by zero.
				iStep = (dy << 16) / dx;
			} else {
				iStep = 0;
			}
			// The minor-axis position starts one step in from the start point, because iStep is
			// already added here.
			xPos = (startY << 16) + 0 + iStep;
			if (dx != 0) {
				colorStep = ((colorB - colorA) << 16) / dx;
			} else {
				colorStep = 0;
			}
			int[] a = Sprite2.getTempBuffer(null);
			// colorB is reused from here on as the running alpha in 16.16 fixed point, starting
			// from the start point's alpha.
			colorB = colorA << 16;
			int xx;
			if (startX > p_target.getClipX()) {
				xx = startX;
			} else {
				xx = p_target.getClipX();
			}
			if (endX >= p_target.getClipX() + p_target.getClipWidth()) {
				endX = p_target.getClipX() + p_target.getClipWidth();
			}
			// Columns cut off by the left clip edge still advance the position and alpha, so a
			// clipped line stays on the same path as the unclipped one.
			int skipped = xx - startX;
			xPos = xPos + iStep * skipped;
			colorB += skipped * colorStep;
			int bottomEdge = p_target.getClipY() + p_target.getClipHeight();
			int leftEdge = p_target.getClipY();
			boolean huh = false;
			for (; xx < endX; xx++) {
				int writeLine = xPos >> 16;
				if (writeLine >= leftEdge && writeLine < bottomEdge) {
					huh = true;
					int nLine = 0xffff & xPos;
					// The fractional part of the position splits the alpha between the two
					// neighbouring pixels. The nearer pixel gets the larger share: a fraction of
					// 0x4000 gives this pixel about three quarters and the next about one quarter.
					// Only the top byte of the product is kept, as alpha, and the low 24 bits come
					// from color.
					a[0] = (65535 - nLine >> 8) * colorB & ~0xffffff | color;
					a[1] = (nLine >> 8) * colorB & ~0xffffff | color;
					drawRgb(p_target, a, 0, 1, xx, writeLine, 1, 2, true);
					xPos += iStep;
					colorB += colorStep;
				} else {
					xPos += iStep;
					colorB += colorStep;
					// The minor-axis position moves the same way on every step. Once the line has
					// been inside the clip band and then leaves it, no later step can come back
					// in, so the rest is skipped.
					if (huh) {
						return;
					}
				}
			}
		} else {
			if (y2 < y1) {
				colorA = thick2Ht;
				colorB = thick1Ht;
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			} else {
				colorA = thick1Ht;
				colorB = thick2Ht;
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			}
			int dx = endX - startX;
			int dy = endY - startY;
			int iStep;
			int xPos;
			int colorStep;
			if (dy != 0) {
				// This is the same 16.16 stepping as the horizontal case, with the roles of x and
				// y exchanged.
				iStep = (dx << 16) / dy;
			} else {
				iStep = 0;
			}
			xPos = (startX << 16) + 0 + iStep;
			if (dy != 0) {
				colorStep = ((colorB - colorA) << 16) / dy;
			} else {
				colorStep = 0;
			}
			colorB = colorA << 16;
			int[] a = Sprite2.tempIntBuffer;
			int yy;
			if (startY > p_target.getClipY()) {
				yy = startY;
			} else {
				yy = p_target.getClipY();
			}
			if (endY >= p_target.getClipY() + p_target.getClipHeight()) {
				endY = p_target.getClipY() + p_target.getClipHeight();
			}
			int skipped = yy - startY;
			xPos = xPos + iStep * skipped;
			colorB += skipped * colorStep;
			int bottomEdge = p_target.getClipX() + p_target.getClipWidth();
			int leftEdge = p_target.getClipX();
			boolean lOLRand = false;
			for (; yy < endY; yy++) {
				int writeLine = xPos >> 16;
				if (writeLine >= leftEdge && writeLine < bottomEdge) {
					lOLRand = true;
					int nLine = 0xffff & xPos;
					a[0] = (65535 - nLine >> 8) * colorB & ~0xffffff | color;
					a[1] = (nLine >> 8) * colorB & ~0xffffff | color;
					// In this case the two weighted pixels sit side by side in one row, so the
					// data is drawn as 2 wide and 1 high.
					drawRgb(p_target, a, 0, 2, writeLine, yy, 2, 1, true);
					xPos += iStep;
					colorB += colorStep;
				} else {
					xPos += iStep;
					colorB += colorStep;
					if (lOLRand) {
						return;
					}
				}
			}
		}
	}

	public static void drawColoredLine(ClipTarget p_target, int x1, int y1, int x2, int y2, int[] pColors) {
		int i = 0;

		int j = 0;

		boolean flag = false;

		flag = Math.abs(x2 - x1) > Math.abs(y2 - y1);

		while (i < pColors.length) {
			p_target.setColor(pColors[i]);

			while (j < 1) {
				if (flag) {
					drawLineSeg(p_target, x1, y1 + j + i, x2, y2 + j + i);
				} else {
					drawLineSeg(p_target, x1 + j + i, y1, x2 + j + i, y2);
				}

				++j;
			}

			j = 0;
			++i;
		}
	}

	/**
	 * Brightens the view area by the given color, processing it in horizontal slices that fit into pColors.
	 */
	private static final void tintRows(ClipTarget p_target, int p_color, int[] pColors) {
		int vrw = offsetX3;

		int vrh = offsetY3;
		
		int width = viewWidth;

		int height = viewHeight;

		// This is how many full rows of the view fit in pColors. Slices use one row fewer than
		// this.
		int rowWidth = pColors.length / width;

		
		int colorLength = 0; // Actually y, but poorly named
		boolean noSlices = false;
		
		int red = (p_color >> 16) & 255;
		int green = (p_color >> 8) & 255;
		int blue = p_color & 255;
		
		while (!noSlices) {
			// Set slice height
			int sliceHeight;
			// The last slice takes whatever rows are left and ends the loop. Every earlier slice
			// is rowWidth-1 rows high.
			if ((sliceHeight = height - colorLength) > rowWidth)
				sliceHeight = rowWidth - 1;
			else
				noSlices = true;
			
			scanlineCopy(pColors, 0, width, vrw, vrh + colorLength, width, sliceHeight);
			
			for (int index = width * sliceHeight; --index >= 0;) {
				int color = pColors[index];
				int r = color >> 16 & 255;
				int g = color >> 8 & 255;
				int b = color & 255;
				
				// Each channel is scaled by 1 + tint/64 and clamped. For example, a red tint of 32
				// turns r=100 into 150, and r=200 into 255.
				r += (red * r) >> 6;
				if (r > 255)
					r = 255;
				r <<= 16;

				g += (green * g) >> 6;
				if (g > 255)
					g = 255;
				g <<= 8;

				b += (blue * b) >> 6;
				if (b > 255)
					b = 255;

				pColors[index] = 0xff000000 | r | g | b;
			}
			
			writePixelData(p_target, pColors, 0, width, vrw, vrh + colorLength, width, sliceHeight, false);
			colorLength += sliceHeight;
		}
	}
	
	static final void drawImage(ClipTarget p_target, BackBuffer p_image, int x, int y, int anchor) {
		int x2 = x;
		int y2 = y;
		if (p_image == null) {
			checkArg(false, "DrawImage.data is null");
		}
		if ((0x14 & 0x32) == 0) {
			checkArg(false, "DrawImage.anchor miss vertical positioning");
		}
		if ((0x14 & 0xd) == 0) {
			checkArg(false, "DrawImage.anchor miss horizontal positioning");
		}
		try {
			p_target.drawImage(p_image, x2, y2, 0x14);
		} catch (Exception e) {}
	}

	/**
	 * Blends each pixel of the view area with the previous one, top-down (mode 0) or bottom-up (mode 1).
	 */
	private static final void tintColumns(ClipTarget p_target, int[] pColors) {
		if (pColors == null) {
			return;
		}

		int vrw = offsetX3;

		int vrh = offsetY3;

		int width = viewWidth;

		int height = viewHeight;

		// Only mode 0 (top-down) and mode 1 (bottom-up) change anything. Any other mode leaves the
		// view untouched.
		int mode = blurParams[0][0];

		// strength is the share of the previous pixel kept in each output, out of 128. For
		// example, 64 gives an even average of the previous and current pixel.
		int strength = blurParams[0][2] >> 10;

		int rowWidth = pColors.length / width;

		if (mode == 0) {
			int lastColor = 0;

			int y = 0;
			int sliceHeight = rowWidth - 1;

			boolean loopExit = false;
			while (!loopExit) {
				if (height - y < rowWidth) {
					loopExit = true;
					sliceHeight = height - y;
				}

				scanlineCopy(pColors, 0, width, vrw, vrh + y, width, sliceHeight);

				// The first slice is seeded with its own first pixel, so the blend starts from an
				// unchanged value.
				if (y == 0)
					lastColor = pColors[0];

				int pixelCount = width * sliceHeight;

				// Red and blue are blended together in one int by using the 0xff00ff mask; green
				// is blended on its own. Blue is not kept apart from red.
				int p_color_r = 0xff00ff & lastColor;
				int p_color_g = lastColor & 0xff00;

				for (int i = 0; i < pixelCount; ++i) {
					int nextColor = pColors[i];
					int shuffledR = 0xff00ff & nextColor;
					int shuffledG = nextColor & 0xff00;
					p_color_r = ((p_color_r - shuffledR) * strength >> 7) + shuffledR & 0xff00ff;
					p_color_g = ((p_color_g - shuffledG) * strength >> 7) + shuffledG & 0xff00;

					pColors[i] = 0xff000000 | p_color_r | p_color_g;
				}

				writePixelData(p_target, pColors, 0, width, vrw, vrh + y, width, sliceHeight, false);
				// The last blended color is carried into the next slice, so the smoothing
				// continues across slice boundaries.
				lastColor = p_color_r | p_color_g;
				y += sliceHeight;
			}
		}
		// Bottom-up pass
		else if (mode == 1) {
			int lastColor = 0;
			int sliceHeight = rowWidth - 1;
			// The bottom-up pass starts with the lowest slice and moves upward one slice at a
			// time.
			int nextY = height - (rowWidth - 1);

			boolean loopExit = false;
			while (!loopExit) {
				int y;
				if (nextY < 0) {
					loopExit = true;
					y = 0;
					// The top slice keeps only the rows that are left. nextY is negative by the
					// number of rows that would lie above the view.
					sliceHeight = rowWidth - 1 + nextY;
				} else {
					y = nextY;
				}

				scanlineCopy(pColors, 0, width, vrw, vrh + y, width, sliceHeight);

				// Only the bottom slice seeds from its own last pixel. Each higher slice continues
				// from the color carried over from the slice below.
				if (y == height - (rowWidth - 1))
					lastColor = pColors[width * sliceHeight - 1];

				int p_color_r = 0xff00ff & lastColor;
				int p_color_g = lastColor & 0xff00;

				for (int i = width * sliceHeight - 1; i >= 0; --i) {
					int nextColor = pColors[i];
					int shuffledR = 0xff00ff & nextColor;
					int shuffledG = nextColor & 0xff00;
					p_color_r = ((p_color_r - shuffledR) * strength >> 7) + shuffledR & 0xff00ff;
					p_color_g = ((p_color_g - shuffledG) * strength >> 7) + shuffledG & 0xff00;

					pColors[i] = 0xff000000 | p_color_r | p_color_g;
				}

				writePixelData(p_target, pColors, 0, width, vrw, vrh + y, width, sliceHeight, false);
				lastColor = p_color_r | p_color_g;
				nextY = y - sliceHeight;
			}
		}
	}

	/**
	 * @param p_target The target for the image data to be drawn to.
	 * @param p_rgbData Array of rgb.
	 * @param offset Offset into the array of 0 or greater.
	 * @param scanlen Width of a row of the image data stored in the array.
	 * @param x Horizontal coordinate of the upper left corner of the image.
	 * @param y Vertical coordinate of the upper left corner of the image.
	 * @param width Width of the image in pixels to draw.
	 * @param height Height of the image in pixels to draw.
	 * @param flag Indicates whether the alpha channel is processed.
	 */
	static final void drawRgb(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag) {
		drawRgbEx(p_target, p_rgbData, offset, scanlen, x, y, width, height, flag, true, 0);
	}
	/**
	 * @param amount Transform flags applied to the data before it is drawn; 0 for none.
	 */
	static final void drawRgbEx(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag, boolean flag2, int amount) {
		drawRgbFull(p_target, p_rgbData, offset, scanlen, x, y, width, height, flag, flag2, amount, -1, true);
	}
	/**
	 * Draws a region of an array of pixels, transformed as specified by amount.
	 * @param amount Transform flags applied to the data before it is drawn; 0 for none, bit 4 swaps width and height.
	 */
	static final void drawRgbFull(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag, boolean flag2, int amount, int anchor, boolean flag3) {
		int flipWidth;
		int flipHeight;
		int scan;
		int[] finalRgbData;

		if (p_rgbData == null) {
			checkArg(false, "DrawRGB. invalid parameter: rgbData is null");
		}
		if (offset < 0) {
			checkArg(false, "DrawRGB. invalid parameter: offset < 0");
		}
		if (width < 0) {
			checkArg(false, "DrawRGB. invalid parameter: width < 0");
		}
		if (height < 0) {
			checkArg(false, "DrawRGB. invalid parameter: height < 0");
		}
		if (scanlen <= 0) {
			checkArg(false, "DrawRGB. invalid parameter: scanlength <= 0");
		}
		// This checks that the last row read, offset + (height-1)*scanlen + width, stays within
		// the array.
		if (offset + width + (height - 1) * scanlen > p_rgbData.length) {
			checkArg(false, "DrawRGB. invalid parameter(s) out of array bounds");
		}
		// Transformed data is treated as one contiguous width-by-height block, so rows must not
		// have padding.
		if (amount != 0 && scanlen != width) {
			checkArg(false, "DrawRGB. invalid parameter mix: flags are not 0 and scanlength is not the width!");
		}

		if (amount != 0) {
			// With bit 4 set the output is drawn with width and height swapped, and the row length
			// becomes the original height.
			if ((amount & 4) != 0) {
				flipHeight = width;
				flipWidth = height;
				scan = height;
			} else {
				flipHeight = height;
				flipWidth = width;
				scan = scanlen;
			}

			finalRgbData = Sprite2.transformPixels(p_rgbData, flipWidth, flipHeight, amount);
		} else {
			flipHeight = height;
			flipWidth = width;
			scan = scanlen;
			finalRgbData = p_rgbData;
		}
		
		int xOff = p_target.getTranslateX();
		int yOff = p_target.getTranslateY();

		// The translation is removed while drawing and restored afterwards, with x and y shifted
		// by the same amount, so the pixels land where they would under the translation.
		p_target.translate(-xOff, -yOff);
		p_target.drawRGB(finalRgbData, offset, scan, x + xOff, y + yOff, flipWidth, flipHeight, flag);
		p_target.translate(xOff, yOff);
	}

	/**
	 * Copies a region of the image's pixels into p_rgbData.
	 */
	public static final void drawBuffer(BackBuffer buffer, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height) {
		buffer.getRGB(p_rgbData, offset, scanlen, x, y, width, height);
	}
	
	static void loadModels(Sprite2 p_model) {
		modelOwner = p_model;
		int count = p_model.paletteCount;
		
		// A copy of every palette is kept before rebuildPalettes changes them in place. modelOwner
		// records which sprite the copies belong to.
		savedModels = new int[p_model.paletteCount][];
		for (int i = 0; i < count; i++) {
			int length = p_model.palettes[i].length;
			savedModels[i] = new int[p_model.palettes[i].length];
			System.arraycopy(p_model.palettes[i], 0, savedModels[i], 0, length);
		}
		
		p_model.rebuildPalettes();
	}

	/**
	 * Scales the alpha of every non-transparent color of the first palette by p_alphaMaskB percent.
	 */
	static void applyAlphaTable(Sprite2 p_target, int p_alphaMaskA, int p_alphaMaskB) {
		if (p_target.paletteCount >= 0) {
			for (int i = 0; i < p_target.palettes[0].length; i++) {
				// Colors whose RGB is 0xff00ff are skipped, so their alpha stays as it was.
				if ((p_target.palettes[0][i] & 0xffffff) == 0xff00ff) {
					continue;
				}
				// The alpha is scaled by a percentage. For example, alpha 255 at 50 becomes 127.
				// p_alphaMaskA is not used.
				int alpha = ((p_target.palettes[0][i] >> 24) & 0xff) * p_alphaMaskB / 100;
				p_target.palettes[0][i] &= 0xffffff;
				p_target.palettes[0][i] |= (alpha & 0xff) << 24;
			}
		}
	}

	/**
	 * Opens the pack file and loads its tables.
	 * @param p_file Name of the package file.
	 */
	private static void initPack(String p_file, int p_index, int p_end) {
		if (p_file == null) {
			checkArg(false, "Math_Init.packName is null");
		}
		openPack(p_file);
		cosTable = (int[]) loadPackData(0);
		loadPackData(1);
		closePack();
	}

	/**
	 * Draws a string of text at the given position with the current graphics.
	 * @param str The String to be drawn.
	 * @param x The x coordinate of the anchor point
	 * @param y The y coordinate of the anchor point.
	 * @param anchor The anchor point for positioning the text; bit 2 is replaced by 0x40.
	 */
	private static void drawString(String str, int x, int y, int anchor) {
		if (str == null) {
			checkArg(false, "DrawString.str is null");
		}
		if ((anchor & 0x32) == 0) {
			checkArg(false, "DrawString.anchor miss vertical positionning");
		}
		if ((anchor & 0xd) == 0) {
			checkArg(false, "DrawString.anchor miss horizontal positionning");
		}
		if ((anchor & 2) != 0) {
			// When bit 2 is set in the anchor, it is replaced by 0x40 before the anchor is passed
			// to drawString.
			anchor = anchor & ~2 | 0x40;
		}
		try {
			graphics.drawString(str, x, y, anchor);
		} catch (Exception e) {
		}
	}

	/**
	 * @param p_string The string of text data.
	 * @param id The group of text boxes.
	 * @param index The text box in the group.
	 * @param x The text string's horizontal coordinate.
	 * @param y The text string's vertical coordinate.
	 */
	private static void drawTileText(String p_string, int id, int index, int x, int y) {
		drawTextEntry(p_string, tileData[id][index], x, y, -1, false);
	}

	/**
	 * Stores the provided data as the first record of the named record store, then closes it.
	 * @param p_recordName
	 * @param p_data
	 */
	private static void writeRecord(String p_recordName, byte[] p_data, int p_len2, int p_len) {
		try {
			openRecordStore(p_recordName);
			// Record ids start at 1. An existing first record is overwritten, so the store never
			// holds more than the one record written here. Only p_len bytes are written.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, p_data, 0, p_len);
			} else {
				recordStore.addRecord(p_data, 0, p_len);
			}
		} catch (BaseWidget rmsException) {
			// A write failure only builds a message that is never used. The store is closed either
			// way.
			new StringBuffer().append("ERROR! Failed writing into RMS: ").append(rmsException).toString();
		}
		closeRecordStore();
	}

	/**
	 * Draws text inside the box described by p_textBounds.
	 * @param p_text Text being drawn; when null the box is drawn in red instead.
	 * @param p_textBounds
	 * @param p_x X coordinate of rendered text.
	 * @param p_y Y coordinate of rendered text.
	 * @param p_wrap Whether the text is wrapped to the box.
	 */
	private static void drawTextEntry(String p_text, short[] p_textBounds, int p_x, int p_y, int p_reserved, boolean p_wrap) {
		int ix;
		int iy;
		int classpos;
		int offsetx0;
		int sy;
		short framestart = p_textBounds[12];

		short framemax = p_textBounds[13];
		short numframes = p_textBounds[14];
		int offsetx = -(framemax * 5) / 100;
		int offsety = -(numframes * 5) / 100;

		// For example, framestart 200 gives classpos 10. Values of framestart above 400 make
		// classpos negative and take the second branch.
		classpos = (400 - framestart) * 50 / 1000;
		if (classpos >= 0) {
			sy = offsetx0 = 0;
			iy = 1;
			// offsetx0 ends as 1+...+20 = 210. sy adds the terms from classpos upward, so for
			// classpos 10 it is 165, and the offset uses (210-165)/210 of the frame size.
			while (iy <= 20) {
				offsetx0 += iy;
				if (iy >= classpos) {
					sy += iy;
				}
				++iy;
			}
			ix = p_x + ((offsetx0 - sy) * framemax / offsetx0 + offsetx);
			iy = p_y + ((offsetx0 - sy) * numframes / offsetx0 + offsety);
		} else {
			sy = offsetx0 = 0;
			iy = 1;
			// Here offsetx0 is 1+...+5 = 15. sy adds the terms from -classpos to 5, which scales
			// the negative 5% offsets.
			while (iy <= 5) {
				offsetx0 += iy;
				if (iy >= -classpos) {
					sy += iy;
				}
				++iy;
			}
			ix = p_x + offsetx * sy / offsetx0;
			iy = p_y + offsety * sy / offsetx0;
		}
		
		short hAlign = p_textBounds[9]; // Horizontal alignment; 0 for left alignment, 1 for center alignment, 2 for right alignment
		ix += p_textBounds[2]; // Horizontal offset
		iy += p_textBounds[3]; // Vertical offset
		short width = p_textBounds[5];
		short height = p_textBounds[6];
		short vAlign = p_textBounds[10]; // Vertical alignment; 0 for top alignment, 1 for center alignment, 2 for bottom alignment
		short font = p_textBounds[7];
		short palette = p_textBounds[8];
		int fontNum = font == 0 ? 6 : 7;
		int anchor;
		switch (vAlign) {
		// An alignment value outside 0-2 resets the coordinate to 0 instead of keeping the
		// computed one.
		default:
			iy = 0;
			anchor = 0;
			break;
		case 0:
			anchor = 16;
			break;
		case 1:
			iy += height >> 1;
			anchor = 2;
			break;
		case 2:
			iy += height;
			anchor = 32;
		}
		switch (hAlign) {
		default:
			ix = 0;
			break;
		case 0:
			anchor |= 4;
			break;
		case 1:
			ix += width >> 1;
			anchor |= 1;
			break;
		case 2:
			ix += width;
			anchor |= 8;
		}
		// The font's palette is saved and restored, so a palette override in the box data affects
		// only this text.
		int savedPalette = sprites[fontNum].getPalette();
		if (palette >= 0) {
			sprites[fontNum].setPalette(palette);
		}
		if (p_text == null) {
			graphics.setColor(0xff0000);
			drawRect(ix, iy, width, height);
		} else if (p_wrap) {
			short[] glyphLengths = sprites[fontNum].wrapText(p_text, width, height);
			sprites[fontNum].drawWrappedText(graphics, p_text, glyphLengths, ix, iy, 0, -1, anchor);
		} else {
			sprites[fontNum].drawText(graphics, p_text, ix, iy, anchor);
		}
		sprites[fontNum].setPalette(savedPalette);
	}
	
	/**
	 * Resets the level. Unless ignoreMessage is set, the objects are restored from the saved state when one
	 * exists; otherwise the level objects are spawned again.
	 */
	private static void resetState(boolean ignoreMessage) {
		resetCounters();
		clearObjects();
		levelActive = false;
		setPaused(false);
		
		if (activeDialog != null)
			activeDialog.stop();
		activeDialog = null;
		resetInput();
		if (!ignoreMessage)
			counters[4]++;
		
		if (!ignoreMessage && hasSavedState()) {
			// The saved state is a 32-byte header followed by one 18-byte record per object.
			// collisionMap holds the level's object definitions.
			if (hasSavedState() && collisionMap != null) {
				setCameraTarget(readShort(stateBuffer, 0), readShort(stateBuffer, 2));
				level = readShort(stateBuffer, 4);
				counters[0] = readInt2(stateBuffer, 8);
				counters[2] = readInt2(stateBuffer, 16);
				counters[3] = readInt2(stateBuffer, 20);
				pageNumber = readShort(stateBuffer, 26);
				count = readShort(stateBuffer, 28);
				short objectCounts = readShort(stateBuffer, 30);
				int i = 0;
				
				// Each entry is a length byte followed by that many little-endian shorts.
				while (i < collisionMap.length) {
					int len = collisionMap[i] & 255;
					short data[] = new short[len];
					++i;

					for (int j = 0; j < len; ++j) {
						data[j] = (short) (collisionMap[i] & 255 | (collisionMap[i + 1] & 255) << 8);
						i += 2;
					}

					short objectId = data[1];
					int k = 0;
					while (k < objectCounts) {
						// Record layout relative to pc: id at 0, x at 2, y at 4, animation at 6,
						// state at 8, flags (int) at 10, frame at 14, depth at 16.
						int pc = k * 18 + 32;
						if (objectId != readShort(stateBuffer, pc)) { // Look for the saved record of this object
							++k;
							continue;
						}
						// Only objects that have a saved record are created. Definitions with no
						// matching id are not restored.
						Actor object = Actor.create(data[0], data);
						object.screenX = 0;
						object.screenY = 0;
						if (object.type == 0) {
							player = (Effects) object;
							player.restart();
							Effects.syncState();
						}
						// When several objects qualify, the last one created becomes hintTimer,
						// menuSprite or specialActor. Because objects are created in list order,
						// the player's target lookup below sees hintTimer only if it was created
						// earlier.
						if (hasFlag(2097152) && object.type == 33 && !object.isHidden()) {
							hintTimer = object;
						}
						if (object.type == 37) {
							menuSprite = object;
						}
						
						if (object.type == 22 && object.params[2] > 0) {
							specialActor = object;
						}
						
						// Saved positions are whole pixels and are stored with 8 fractional bits.
						object.posX = readShort(stateBuffer, pc + 2) << 8;
						object.posY = readShort(stateBuffer, pc + 4) << 8;
						short spriteId = readShort(stateBuffer, pc + 6);
						object.state = readShort(stateBuffer, pc + 8);
						object.flags = readInt2(stateBuffer, pc + 10);
						short animFrame = readShort(stateBuffer, pc + 14);
						object.depth = readShort(stateBuffer, pc + 16);
						
						// A failure while setting the animation is ignored, so the object keeps
						// its default animation.
						try {
							if (object.type >= 0 && object.type < 100) {
								if (!Actor.hasNoAnimation(object.type)) {
									object.setAnim(spriteId, animFrame);
								}
							}
						}
						catch (Exception ignore) {}

						if (object.type == 0) {
							// When a pivot point exists, the player is placed on it instead of at
							// the saved position.
							if (pivotPoint != null) {
								object.posX = pivotPoint.x;
								object.posY = pivotPoint.y;
							}
							if (object.state == 57 || object.state == 58) {
								if (hintTimer != null)
									((Effects)object).setTarget(hintTimer);
								else {
									Actor emptyParticle = object.findActorAt(object.posX, object.posY, 1, 1, true);
									((Effects)object).setTarget(emptyParticle);
								}
							} else if (object.state == 60 || object.state == 61 || object.state == 62 || object.state == 70 || object.state == 71 || object.state == 72) {
								Actor wind = object.spawnChild(object.posX, object.posY, 1, true);
								((Effects)object).setTarget(wind);
							}
						} else if (object.type == 38) {
							if (object.state == 1 || object.state == 2 || object.state == 5) {
								object.updateBounds(1);
								object.params[12] = object.bounds2[3];
							}
						} else if (object.type == 15) {
							int iconIndex = Actor.mapIconToKind(spriteId);
							if (iconIndex < 0) {
								object.params[11] = -1;
								object.params[12] = -1;
							} else {
								int tempX = PaletteConstants.iconTable[iconIndex * 6];
								int tempY = PaletteConstants.iconTable[iconIndex * 6 + 1];
								object.params[11] = tempX;
								object.params[12] = tempY;
							}
						} else if (object.type == 20) {
							object.initState();
							if (object.params[5] == 5)
								object.linkedItem = Actor.findItemById(object.params[9]);
						} else if (object.type == 8) {
							object.state = 0;
						}
						break;
					}
				}
				resetSlots(0);
				clearCounters(0);
			}
		} else {
			pendingReset = false;
			isLoadingAssets = true;
			setInputEnabled(false);
			// All 1000 pool slots are cleared before the level objects are spawned again.
			for (int i = 0; i < 1000; i++) {
				Actor.itemPool[i] = null;
				Actor.itemCount = 0;
			}
			for (int i = 0; i < 5; i++) {
				Sprite.resetSlot(i, 0, 0);
			}
			resetLists();
			spawnObjects(collisionMap);
			resetSlots(0);
			if (player != null) {
				Effects.syncState();
				clearCounters(0);
			}
		}
		// This runs on both the restore path and the respawn path.
		bottomBar2.setAnimation(36, 1, true);
	}
}
