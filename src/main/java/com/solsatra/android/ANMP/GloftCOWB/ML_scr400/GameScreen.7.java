package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;
import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {

	public static Sprite2[] sprites;

	private static int detailMin;

	private static boolean animDone;

	private static int delayFrames;

	private static boolean hasSave;

	private static int blurRadius;

	static boolean colorKeyed;

	static int srcWidth;

	static int srcHeight;

	private static InputStream packStream;

	private static int resourceIndex;

	private static int bytesRead;

	static Effects player;

	static Actor menuSprite;

	static Actor cursorSet;

	public static ClipTarget graphics = null;

	private static ClipTarget spareGraphics = null;

	private static boolean hasOffscreenBuffer;

	private static int dirtyTick;

	private static int[][] effectParams;

	private static BackBuffer offscreenSprite;

	private static byte[][] animFrames;

	private static byte[][] animTables;

	private static byte[] boolSpritesE;

	private static byte[] boolSpritesF;

	private static int alphaTables;

	private static int fadeAlpha;

	private static int[] scratchBuffer;

	private static byte[] mapBuffer;

	private static boolean flagY;

	private static int flakeTimer;

	private static Sprite[] actorTable;

	static void logError(boolean p_fatal, String p_msg) {
		new StringBuffer().append("ERROR . ").append(p_msg).toString();
		new Throwable();
	}

	private static void loadActorTable(byte[] scrData) {
		delayFrames = 2;
		resetCounters();
		flagY = true;
		flakeTimer = 0;
		short bbPtr = 0;
		try {
			// each record: a count byte followed by that many little-endian shorts
			while (bbPtr < scrData.length) {
				int count = scrData[bbPtr] & 0xff;
				short[] values = new short[count];
				bbPtr++;
				for (int i = 0; i < count; i++) {
					// Shorts are read low byte first; a truncated record throws and the catch ends
					// loading with the actors made so far.
					values[i] = (short) ((scrData[bbPtr] & 0xff) | (scrData[bbPtr + 1] & 0xff) << 8);
					bbPtr += 2;
				}
				short sCurActType = values[0];
				// Records whose fifth value is 38 create no actor.
				if (values[4] != 38) {
					Actor ca = Actor.create(sCurActType, values);
					// Type 0 becomes the player, type 37 the menu sprite, type 22 with a positive
					// third parameter the cursor; later records overwrite earlier ones.
					if (ca.type == 0)
						player = (Effects) ca;
					else if (ca.type == 37)
						menuSprite = ca;
					else if (ca.type == 22 && ca.params[2] > 0)
						cursorSet = ca;
					Actor.linkItems();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void clearRect(int[] r) {
		r[0] = r[2] = r[1] = r[3] = 0;
	}

	private static void fillRectColor(int[] r, int c) {
		graphics.setColor(c);
		int x = scaleX(r[0]);
		int y = scaleY(r[1]);
		// Rect bounds are 24.8 fixed point, so the size is shifted down by 8 bits.
		int width = (r[2] - r[0]) >> 8;
		int height = (r[3] - r[1]) >> 8;
		fillRect(graphics, x, y, width, height);
	}

	private static final void readPixelData(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		if (rgbData == null)
			logError(false, "Error in PFX_ReadPixelData: destination buffer is null!");
		if (hasOffscreenBuffer)
			copyPixelsFrom(offscreenSprite, rgbData, 0, scanlength, x, y, width, height);
	}

	// additive blend with per-channel saturation, alpha forced to opaque
	private static final void addPixels(int[] rgbData, int ptrStart, int addX, int rowStride, int[] pixelsOutBuffer, int step, int stepInc, int length, int addPtr, int ptrToLenght) {
		int ptr = 0;
		// Loops until step equals length exactly, so length must be reachable from step in steps
		// of stepInc.
		while (step != length) {
			int ptr2 = ptrStart + addX;
			for (int i = addPtr; i >= 0; i--) {
				int p1 = rgbData[ptr2];
				int p2 = pixelsOutBuffer[ptr];
				// Channels are added in place, so red and green can pass their byte and are capped
				// at 0xFF0000 and 0xFF00 before recombining.
				int red = (p1 & 0xFF0000) + (p2 & 0xFF0000);
				int green = (p1 & 0xFF00) + (p2 & 0xFF00);
				int blue = (p1 & 0xFF) + (p2 & 0xFF);
				if (red > 16711680)
					red = 16711680;
				if (green > 65280)
					green = 65280;
				if (blue > 255)
					blue = 255;
				pixelsOutBuffer[ptr] = blue | (0xFF000000 | red | green);
				ptr2 += ptrToLenght;
				ptr++;
			}
			step += stepInc;
			ptrStart += rowStride;
		}
	}

	// horizontal box blur with a sliding window; the output is written transposed
	private static void blurLine(int[] src, int[] dst, int width, int height, int step, int offset) {
		if (mapBuffer == null)
			mapBuffer = new byte[15616];
		int widthMinus = width - 1;
		// Window size is 2*offset+1; the table maps a channel sum up to 255*r2 to its average,
		// e.g. offset 2 gives r2 5 and sum 1000 maps to 200.
		int r2 = offset * 2 + 1;
		// The table is rebuilt only when the radius changes; mapBuffer holds 15616 bytes, enough
		// for r2 up to 61.
		if (blurRadius != offset) {
			// lookup table: channel sum -> average
			for (int i = 0; i < r2 * 256; i++)
				mapBuffer[i] = (byte) (i / r2);
			blurRadius = offset;
		}
		int offset1 = width * 0;
		for (int y = 0; y < step; y++) {
			int ta = 0;
			int tg = 0;
			int tr = 0;
			int tb = 0;
			int p_x;
			// The first window clamps positions left of 0 and right of widthMinus to the edge
			// pixels, so edge pixels count several times.
			for (p_x = -offset; p_x <= offset; p_x++) {
				int p1 = p_x;
				if (p1 >= 0) {
					if (p1 > widthMinus)
						p1 = widthMinus;
				} else
					p1 = 0;
				int c = src[p1 + offset1];
				ta += c >>> 24;
				tr += c >> 16 & 0xFF;
				tg += c >> 8 & 0xFF;
				tb += c & 0xFF;
			}
			// Output goes to column y of dst, stepping by step per pixel, so a second pass over
			// dst blurs the other axis.
			p_x = y;
			for (int x = 0; x < width; x++) {
				dst[p_x] = (mapBuffer[ta] & 0xFF) << 24 | (mapBuffer[tr] & 0xFF) << 16 | (mapBuffer[tg] & 0xFF) << 8 | mapBuffer[tb] & 0xFF;
				// Slide the window: add the pixel entering on the right and drop the one leaving
				// on the left, both clamped to the row.
				int addX = x + offset + 1;
				if (addX > widthMinus)
					addX = widthMinus;
				int subX = x - offset;
				if (subX < 0)
					subX = 0;
				int c1 = src[addX + offset1];
				int c2 = src[subX + offset1];
				int suba = (c1 >>> 24) - (c2 >>> 24);
				// Subtraction happens in place before the shift, so a negative red difference
				// keeps its sign through the arithmetic shift.
				int subr = (c1 & 0xFF0000) - (c2 & 0xFF0000) >> 16;
				int subg = (c1 & 0xFF00) - (c2 & 0xFF00) >> 8;
				int subb = (c1 & 0xFF) - (c2 & 0xFF);
				ta += suba;
				tr += subr;
				tg += subg;
				tb += subb;
				p_x += step;
			}
			offset1 += width;
		}
	}

	private static void insertActor(Actor[] list, Actor new_actor, int current, int actorCount) {
		if (current >= 0 && current < list.length) {
			// Shifts entries right to make room; list must have space at actorCount, and an
			// out-of-range current leaves the list unchanged.
			for (int i = actorCount; i > current; i--)
				list[i] = list[i - 1];
			list[current] = new_actor;
		}
	}

	private static void drawOffsetSprite(short[] params, int offsetX, int offsetY) {
		boolean drawAction = params[10] == 1;
		if (drawAction) {
			short sprite = params[5];
			short direction = params[6];
			short targetCharacter = params[17];
			short lifeFactor = params[14];
			short movementX = params[15];
			short movementY = params[16];
			Sprite2 s = sprites[RES.spriteIds[sprite]];
			if (s != null) {
				int totalX = 0;
				int remains = 0;
				// Movement is offset backwards by 5 percent so the curve starts slightly behind
				// the origin.
				int negmovX = -(movementX * 5) / 100;
				int negmovY = -(movementY * 5) / 100;
				int newX = 0;
				int newY = 0;
				// lifeFactor 400 gives sgn 0; below 400 it grows by 1 per 20, e.g. 200 gives 10;
				// above 400 it turns negative.
				int sgn = (400 - lifeFactor) * 50 / 1000;
				if (sgn >= 0) {
					// For sgn >= 0, progress is the share of 1..20 below sgn: sgn 10 gives
					// (210-165)/210 of the movement.
					for (int i = 1; i <= 20; i++) {
						totalX += i;
						if (i >= sgn)
							remains += i;
					}
					newX = offsetX + ((totalX - remains) * movementX / totalX + negmovX);
					newY = offsetY + ((totalX - remains) * movementY / totalX + negmovY);
				} else {
					// For negative sgn, the backward offset fades out as sgn rises over 1..5; from
					// 6 on nothing remains.
					sgn = sgn < 0 ? -sgn : sgn;
					for (int i = 1; i <= 5; i++) {
						totalX += i;
						if (i >= sgn)
							remains += i;
					}
					newX = offsetX + (negmovX * remains / totalX);
					newY = offsetY + (negmovY * remains / totalX);
				}
				// Alpha is restored after drawing because the sprite is shared.
				int prevAlpha = s.getAlpha();
				if (params[9] == 1)
					s.setAlpha(params[8]);
				// A negative target, or one with no animation, draws the sprite frame; otherwise
				// the target actor is moved there and painted.
				if (targetCharacter < 0 || actorTable[targetCharacter].getAnimation() < 0) {
					s.paintFrame(graphics, direction, params[2] + newX, params[3] + newY, 0);
				} else {
					actorTable[targetCharacter].setPosition(newX + params[2], newY + params[3]);
					actorTable[targetCharacter].paint();
				}
				s.setAlpha(prevAlpha);
			}
		}
	}

	public static boolean isPlayerBusy() {
		// Busy means the player is in state 63, 64, 66 or 67.
		return player.state == 63 || player.state == 64 || player.state == 66 || player.state == 67;
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Here w and h act as far-edge coordinates; boxes wholly to one side are rejected before
		// the exact test.
		if (x1 < x2 && w1 < x2)
			return false;
		if (y1 < y2 && h1 < y2)
			return false;
		if (y1 > y2 + h2 && h1 > y2 + h2)
			return false;
		if (x1 > x2 + w2 && w1 > x2 + w2)
			return false;
		if (clipLine(x1, y1, w1, h1, x2, y2, w2, h2) != 0)
			return true;
		return false;
	}

	public static boolean containsPoint(int x, int y, int rA[]) {
		return isInRange(x, rA[0], rA[2]) && isInRange(y, rA[1], rA[3]);
	}

	public static boolean actorOverlapsRect(Actor a, int[] r_other) {
		int x1 = 0, y1 = 0, w1 = 0, h1 = 0;
		if (a == null || r_other == null)
			return false;
		if (a.type == 2 || a.type == 20) {
			// Type 2 takes its origin from params shifted to fixed point and its extent from
			// posX/posY; type 20 uses hitBox, and an empty hitBox never overlaps.
			if (a.type == 2) {
				x1 = a.params[1] << 8;
				y1 = a.params[2] << 8;
				w1 = a.posX;
				h1 = a.posY;
			} else {
				x1 = a.hitBox[0];
				y1 = a.hitBox[1];
				w1 = a.hitBox[2];
				h1 = a.hitBox[3];
				if (w1 == 0 && h1 == 0)
					return false;
			}
			int w2 = r_other[2] - r_other[0];
			int h2 = r_other[3] - r_other[1];
			return rectsOverlap(x1, y1, w1, h1, r_other[0], r_other[1], w2, h2);
		}
		return false;
	}

	private static final boolean resolveFlag(boolean setIfNoFlipOrCombo, int combMode) {
		// Mode 0 keeps the given flag, 1 forces false, 2 forces true; other values keep it.
		switch (combMode) {
		case 0:
			return setIfNoFlipOrCombo;
		case 1:
			return false;
		case 2:
			return true;
		}
		return setIfNoFlipOrCombo;
	}

	private static boolean containsByte(byte[] b, int val) {
		for (int i = 0; i < b.length; i++)
			if (b[i] == val)
				return true;
		return false;
	}

	public static boolean rectIntersects(int[] r, int[] r_other) {
		// An all-zero rect counts as empty and never intersects; touching edges do count.
		if (r[0] == 0 && r[2] == 0 && r[1] == 0 && r[3] == 0)
			return false;
		if (r_other[0] == 0 && r_other[2] == 0 && r_other[1] == 0 && r_other[3] == 0)
			return false;
		return r[0] <= r_other[2] && r[2] >= r_other[0] && r[1] <= r_other[3] && r[3] >= r_other[1];
	}

	private static byte[] readEntry(String name, int entryNumber, boolean setPrefix) {
		prepareStream(name);
		int totalBytes;
		int bytesProcessed;
		int available;
		InputStream readStream;
		byte[] entryData;
		try {
			totalBytes = seekToPosition(entryNumber);
			readStream = packStream;
			available = readStream.available();
			entryData = new byte[totalBytes];
			bytesProcessed = 0;
		} catch (Throwable e) {
			return null;
		}
		// An entry can span several resource streams: when a read ends short, the next stream is
		// opened and reading continues.
		while (totalBytes > 0) {
			try {
				int bytesRead = readStream(readStream, entryData, bytesProcessed, Math.min(totalBytes, available));
				bytesProcessed += bytesRead;
				GameScreen.bytesRead += bytesRead;
				totalBytes -= bytesRead;
				if (totalBytes != 0 && bytesRead != -1) {
					// continue reading from the next resource stream
					readStream = openNamedStream(name, resourceIndex + 1, null, 0);
					available = readStream.available();
					continue;
				}
			} catch (Throwable e) {
			}
			// A read error or end of stream stops reading and returns the buffer partly filled.
			break;
		}
		return entryData;
	}

	static final int[] processSpriteEffects(ClipTarget gBS, BackBuffer img, int destOffsetXY, int destOffsetXYA, int width, int height, int pHints, boolean mirror, boolean deAlpha) {
		if (img == null)
			logError(false, "PFX_ProcessSpriteEffects: img parameter is null!");
		int[] px = Sprite2.allocPixelBuffer(null);
		copyPixelsFrom(img, px, 0, width, 0, 0, width, height);
		return renderEffect(gBS, px, destOffsetXY, destOffsetXYA, width, height, pHints, mirror, deAlpha);
	}

	static final int[] renderFrame(ClipTarget gBS, byte[] src, int[] pal, int dest, int destA, int width, int height, int pHints, boolean deAlpha, boolean mirror) {
		colorKeyed = deAlpha;
		srcWidth = width;
		srcHeight = height;
		byte[] src2;
		// With any of these effect bits set, indices are transformed up front, and bit 4 swaps
		// width and height before the transform.
		if ((dirtyTick & 0x1580) != 0) {
			if ((pHints & 4) != 0) {
				srcWidth = height;
				srcHeight = width;
				width = srcWidth;
				height = srcHeight;
			}
			src2 = Sprite2.transformIndices(src, width, height, pHints);
		} else
			src2 = src;
		int[] auxBuffer = Sprite2.allocBuffer((int[]) null, width, height);
		int[] pixelData;
		if ((dirtyTick & 0x800) != 0) {
			mirror = resolveFlag(mirror, effectParams[11][0]);
			int rW = getTableWidth();
			int rH = getTableHeight();
			int oAlpha = effectParams[11][2];
			if (src2 == null)
				logError(false, "PFX_ProcessScaling: src cannot be null!");
			int srcBufferLenght = src2.length;
			if (width < 0)
				logError(false, "PFX_ProcessScaling: The module source width is negative!");
			if (height < 0)
				logError(false, "PFX_ProcessScaling: The module source height is negative!");
			if (rW < 0)
				logError(false, "PFX_ProcessScaling: The scale X is negative!");
			if (rH < 0)
				logError(false, "PFX_ProcessScaling: The scale Y is negative!");
			// Bit 1 is handled by the column direction below; only the other transform bits
			// reorder the indices here.
			int pHintsInt = pHints & ~1;
			if (pHintsInt != 0) {
				if ((pHintsInt & 4) != 0) {
					srcWidth = height;
					srcHeight = width;
					width = srcWidth;
					height = srcHeight;
				}
				src2 = Sprite2.transformIndices(src2, width, height, pHintsInt);
				auxBuffer = Sprite2.allocBuffer((int[]) null, width, height);
			}
			// Scaled size rounds up on any remainder: width 10 at 33 percent is 330/100 = 3 with
			// remainder 30, so resWidth is 4.
			int resWidth = width * rW / 100;
			if (rW * width % 100 != 0)
				resWidth++;
			int resHeight = height * rH / 100;
			if (rH * height % 100 != 0)
				resHeight++;
			if (resWidth > 0 && resHeight > 0) {
				// Steps are 8.8 fixed point: width 10 over resWidth 4 gives step_x 640, so source
				// columns advance by 2.5 pixels.
				int step_x = (width << 8) / resWidth;
				int step_y = (height << 8) / resHeight;
				int clipWidth = Sprite2.clipWidth;
				int clipHeight = Sprite2.clipHeight;
				clip: {
					int visWidth;
					int startX;
					// Negative destination offsets clip the left and top edges: startX/startY skip
					// the hidden output pixels and the destination moves to 0.
					if (dest < 0) {
						visWidth = resWidth + dest;
						if (visWidth <= 0)
							break clip;
						startX = -dest;
						dest = 0;
					} else {
						startX = 0;
						visWidth = resWidth;
					}
					int startY;
					if (destA < 0) {
						resHeight += destA;
						if (resHeight <= 0)
							break clip;
						startY = -destA;
						destA = 0;
					} else
						startY = 0;
					int endX;
					// Right and bottom edges are clipped against Sprite2's clip size; a fully
					// hidden area skips drawing.
					if (dest + visWidth > clipWidth) {
						visWidth = clipWidth - dest;
						if (visWidth <= 0)
							break clip;
						endX = startX + visWidth;
					} else
						endX = resWidth;
					if (destA + resHeight > clipHeight) {
						resHeight = clipHeight - destA;
						if (resHeight <= 0)
							break clip;
					}
					// number of rows that fit in the buffer before it is flushed
					int bottom_up = auxBuffer.length / visWidth;
					if (bottom_up <= 0)
						new StringBuffer().append("PFX_ProcessScaling Warning: Scale size is too big for the current buffer size: ").append(auxBuffer.length).append(" / ").append(visWidth).append(". Effect is not performed").toString();
					else if (oAlpha < 0) {
						// buffer is filled backwards, starting with the bottom rows
						int insertRowFrom = bottom_up * visWidth;
						int inCol;
						if ((pHints & 1) != 0)
							inCol = (resWidth - endX) * step_x;
						else {
							inCol = (endX - 1) * step_x;
							step_x = -step_x;
						}
						// The first flush holds the leftover rows so later flushes are all full:
						// with resHeight 10 and bottom_up 4, auxFlush is 2 and the flushes are 2,
						// 4, 4.
						int auxFlush = resHeight - resHeight / bottom_up * bottom_up;
						if (auxFlush == 0)
							auxFlush = bottom_up;
						int auxBufferPointer = auxFlush * visWidth;
						// The first block written is the bottom one; outRow then moves up by
						// bottom_up after each flush.
						int outRow = destA + resHeight - auxFlush;
						int auxCount = auxFlush;
						int inRow = (startY + resHeight) * step_y;
						while (--resHeight >= 0) {
							// Rows are produced bottom-up, so the source row steps back by step_y
							// before each row is sampled; inRow starts one row past the last
							// visible one.
							inRow -= step_y;
							int auxInCol = ((inRow >> 8) * width << 8) + inCol;
							int auxColCount = endX;
							while (true) {
								auxColCount--;
								if (auxColCount < startX)
									break;
								if (auxInCol >> 8 >= srcBufferLenght)
									logError(false, "PFX_ProcessScaling: Source image position it's outside image range!");
								// The buffer pointer is decremented before each store, so each row
								// is written right to left from the end of its block.
								auxBufferPointer--;
								auxBuffer[auxBufferPointer] = pal[src2[auxInCol >> 8]];
								auxInCol += step_x;
							}
							if (--auxCount == 0) {
								writePixelData(gBS, auxBuffer, 0, visWidth, dest, outRow, visWidth, auxFlush, deAlpha);
								outRow -= bottom_up;
								auxFlush = bottom_up;
								auxBufferPointer = insertRowFrom;
								auxCount = bottom_up;
							}
						}
					} else {
						int inCol;
						if ((pHints & 1) != 0) {
							inCol = (resWidth - startX - 1) * step_x;
							step_x = -step_x;
						} else
							inCol = startX * step_x;
						int rowsLeft;
						if (!mirror && !deAlpha) {
							int alphaBits = (oAlpha & 0xFF) << 24;
							int inAux = 0;
							int inFlush = 0;
							int insRFrom = startY * step_y;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int rowPos = (insRFrom >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									auxBuffer[inAux] = pal[src2[(inCPos >> 8) + rowPos]] & 0xFFFFFF | alphaBits;
									cAux++;
									inCPos += step_x;
									inAux++;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									inAux = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								insRFrom += step_y;
							}
						} else if (!mirror && deAlpha) {
							int alphaBits = (oAlpha & 0xFF) << 24;
							int inAux = 0;
							int inFlush = 0;
							int insRFrom = startY * step_y;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int rowPos = (insRFrom >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									int auxColor = pal[src2[(inCPos >> 8) + rowPos]] & 0xFFFFFF;
									// magenta is the transparent color key
									if (auxColor != 0xFF00FF)
										auxBuffer[inAux++] = auxColor | alphaBits;
									else
										auxBuffer[inAux++] = 0;
									cAux++;
									inCPos += step_x;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									inAux = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								insRFrom += step_y;
							}
						} else {
							int endG = startY * step_y;
							int insertRowTo = 0;
							int inFlush = 0;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int insGRow = (endG >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									int insertPixelPos = (inCPos >> 8) + insGRow;
									// Source alpha is scaled by oAlpha/256, so oAlpha 256 keeps it
									// and 128 halves it.
									int auxColor = ((pal[src2[insertPixelPos]] >>> 24) * oAlpha >> 8 & 0xff & 0xff) << 24;
									auxBuffer[insertRowTo] = pal[src2[insertPixelPos]] & 0xFFFFFF | auxColor;
									cAux++;
									inCPos += step_x;
									insertRowTo++;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									insertRowTo = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								endG += step_y;
							}
						}
						// Flush the rows left over after the last full block.
						if (rowsLeft != bottom_up)
							writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up - rowsLeft, true);
					}
				}
			}
			pixelData = null;
		} else if ((dirtyTick & 0x400) != 0) {
			mirror = resolveFlag(mirror, effectParams[10][0]);
			int oAlpha = effectParams[10][1];
			pixelData = filterPixels(mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, width * height, oAlpha, deAlpha, mirror);
		} else if ((dirtyTick & 0x80) != 0) {
			mirror = resolveFlag(mirror, effectParams[7][0]);
			int value = effectParams[7][2];
			int discrepancy = effectParams[7][1];
			pixelData = adjustPixels(mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, width * height, value, discrepancy, deAlpha, mirror);
		} else if ((dirtyTick & 0x100) != 0) {
			mirror = resolveFlag(mirror, effectParams[8][0]);
			pixelData = drawPixelEffect(gBS, mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, dest, destA, width, height, mirror);
		} else if ((dirtyTick & 0x20) != 0) {
			pixelData = renderTiled(gBS, src2, pal, auxBuffer, dest, destA, width, height, pHints, (dirtyTick & 0x20) != 0, (dirtyTick & 0x40) != 0, true);
		} else if ((dirtyTick & 0x40) != 0) {
			pixelData = renderTiled(gBS, src2, pal, auxBuffer, dest, destA, width, height, pHints, (dirtyTick & 0x20) != 0, (dirtyTick & 0x40) != 0, true);
		} else if ((dirtyTick & 0x1000) == 0 && (dirtyTick & 0x2000) != 0 && effectParams[13][0] != 1 && effectParams[13][0] == 2) {
			pixelData = renderComposite(gBS, src2, pal, auxBuffer, dest, destA, width, height, effectParams[13][1], effectParams[13][2], effectParams[13][4], effectParams[13][6], pHints);
		} else
			pixelData = null;
		return pixelData;
	}

}
