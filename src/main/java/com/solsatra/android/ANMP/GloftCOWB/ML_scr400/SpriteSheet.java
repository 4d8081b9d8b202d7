package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class SpriteSheet {
	private static int savedPalette;
	private int lineAscent;
	private int lineHeight;
	private int spaceWidth;
	private int baseOffset;
	private short[][] charMap;
	private short charMapBuckets;
	private static int textWidth;
	private static int textHeight;
	private short[] moduleOffsetY;
	private byte[] paletteIndexBytes;
	private byte[] frameAuxBytes;
	public short[] moduleRefStart;
	private byte[] animAuxBytes;
	private byte[] moduleTypeBytes;
	private byte[] moduleLayerBytes;
	private short[] moduleAnchorX;
	private short[] moduleAnchorY;
	private byte[] moduleFlagBytes;
	private short[][] moduleMappings;
	private int mappingIndex;
	private byte[] pixelData;
	private int[] pixelOffsets;
	private int spriteFlags;
	private short[][] unusedTable;
	int[][] palettes;
	private byte[] unusedBytes;
	public int paletteCount;
	private int paletteSize;
	private int currentPalette;
	private boolean hasAlpha;
	private boolean hasFullAlpha;
	private int runtimeFlags;
	private short pixelFormat;
	private int indexMask;
	private int indexShift;
	private int moduleCount;
	private short[] moduleAnchorXs;
	private short[] moduleAnchorYs;
	private short[] moduleWidths;
	private short[] moduleHeights;
	private short[] polyData;
	private short[] polyIndex;
	private byte[] frameModuleCounts;
	private short[] frameModuleStart;
	private byte[] frameRectBytes;
	private short[] frameRectShorts;
	private byte[] auxRectBytes;
	private short[] auxRectShorts;
	private byte[] rectBytes;
	private short[] rectShorts;
	private short[] frameRectStart;
	private byte[] rectAux;
	private byte[] moduleIndexLow;
	private byte[] moduleFlags;
	private short[] moduleOffsetX;
	private int[][][] moduleImageCache;
	private BackBuffer[][] paletteImageCache;
	private byte[][] paletteIndexCache;
	private BackBuffer[] cachedImages;
	private int[] cachedX;
	private int[] cachedY;
	private int[] cachedW;
	private int[] cachedH;
	private int[] cachedFlags;
	private byte[] moduleTypes;
	private byte[] moduleFlagData;
	private int[] moduleColors;
	private int activeCache = -1;
	private int savedSlot = -1;
	private int cacheKey = -1;
	private boolean dirty = false;
	private boolean loaded = false;
	private int charSpacingExtra = 0;
	private boolean underlined = false;
	private boolean doubled = false;
	private byte[] textBuffer = null;
	private int scalePercent = -1;
	private int[] clipRect = new int[4];
	private boolean ownsCache = false;
	private int alphaLevel = -1;
	private static byte[] pngSignature;
	private static byte[] chunkIhdr;
	private static byte[] chunkPlte;
	private static byte[] chunkTrns;
	private static byte[] chunkIdat;
	private static byte[] pngIhdrTail;
	private static byte[] pngIendChunk;
	private static byte[] zlibHeader;
	private static int[] crcTable;
	public static boolean verbose;
	private static boolean clipEnabled;
	private static int scaleBase;
	private static int unusedCounter;
	private static final boolean initialized;
	private static int[] scratchArray;
	private static short[][] cacheKeys;
	private static SpriteSheet[][] cacheOwners;
	private static int[] cacheCursor;
	private static int[] cacheSize;
	private static int wrapStart;
	private static int wrapEnd;
	private static int wrapMax;
	private static int savedWrapStart;
	private static int savedWrapEnd;
	private static int collectMode;
	static int designWidth;
	static int designHeight;
	private static int pendingState;
	private static short[] wrapBuffer;
	private static int boundsMinX;
	private static int boundsMinY;
	private static int boundsMaxX;
	private static int boundsMaxY;
	private static int[] flipMapA;
	private static int[] flipMapB;
	private static int[] flipMapC;
	private static int[] flipMapD;
	private static int[] frameRectTemp;
	private static boolean defaultFlag;
	static boolean fastPathEnabled;
	static char separatorChar;
	static int[] tempIntBuffer;
	private static byte[] tempByteBuffer;
	static int[] transformIntBuffer;
	private static int[] spareIntBuffer;

	private int moduleOffsetXAt(int frame, int module) {
		int index = frameModuleStart[frame] + module;
		return moduleOffsetX[index];
	}

	private int moduleOffsetYAt(int frame, int module) {
		int index = frameModuleStart[frame] + module;
		return moduleOffsetY[index];
	}

	private int readModules(int pos, byte[] data) {
		int p = pos + 1;
		int lo = data[pos] & 0xff;
		int p2 = p + 1;
		moduleCount = (short) (((data[p] & 0xff) << 8) + lo);
		if (moduleCount > 0) {
			if ((spriteFlags & 0x20) != 0) {
				this.moduleAnchorXs = new short[moduleCount];
				this.moduleAnchorYs = new short[moduleCount];
			}
			this.moduleWidths = new short[moduleCount];
			this.moduleHeights = new short[moduleCount];
			if ((spriteFlags & 4) != 0) {
				moduleFlagData = new byte[moduleCount];
			}
			int hasPosition = 0;
			int extraTotal = 0;
			int hasSize = 0;
			int extraIdx = 0;
			int hasColor = 0;
			short[][] polyShorts = null;
			for (int m = 0; m < moduleCount; m++) {
				int hasGradient;
				int hasArc;
				int hasTriangle;
				if ((data[p2] & 0xff) == 0) {
					p2++;
					hasSize = 1;
					if ((spriteFlags & 4) != 0) {
						moduleFlagData[m] = data[p2];
						hasGradient = 0;
						p2++;
						hasPosition = 1;
						hasArc = 0;
						hasTriangle = 0;
						hasColor = 0;
					} else {
						hasGradient = 0;
						hasPosition = 1;
						hasArc = 0;
						hasTriangle = 0;
						hasColor = 0;
					}
				} else if ((data[p2] & 0xff) == 255) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 1;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 0;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 254) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 2;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 0;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 253) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 5;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 0;
					hasColor = 0;
				} else if ((data[p2] & 0xff) == 252) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 3;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 1;
					hasTriangle = 0;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 251) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 4;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 1;
					hasTriangle = 0;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 250) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 6;
					hasSize = 0;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 1;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 249) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 7;
					hasSize = 0;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 1;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 248) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 8;
					hasSize = 1;
					p2++;
					hasGradient = 0;
					hasPosition = 0;
					hasArc = 0;
					hasTriangle = 0;
					hasColor = 1;
				} else if ((data[p2] & 0xff) == 247) {
					ensureModuleTypes(moduleCount);
					moduleTypes[m] = 9;
					hasArc = 0;
					hasPosition = 0;
					hasSize = 1;
					hasColor = 1;
					hasTriangle = 0;
					p2++;
					hasGradient = 1;
				} else {
					GameScreen.logError(false,
							new StringBuffer().append("Invalid module type : ").append(data[p2] & 0xff)
									.append("   module #").append(m).toString());
					hasGradient = 0;
					hasArc = 0;
					hasTriangle = 0;
				}
				if (hasColor != 0) {
					int[] colors = this.moduleColors;
					int q = p2 + 1;
					int b0 = data[p2] & 0xff;
					int q2 = q + 1;
					int v = b0 + ((data[q] & 0xff) << 8);
					int q3 = q2 + 1;
					colors[m] = v + ((data[q2] & 0xff) << 16) + ((data[q3] & 0xff) << 24);
					p2 = q3 + 1;
				}
				if (hasGradient != 0) {
					if (polyShorts == null) {
						polyShorts = new short[moduleCount][];
					}
					short[] tri = new short[3];
					int q = p2 + 1;
					int b0 = data[p2] & 0xff;
					int q2 = q + 1;
					int v = b0 + ((data[q] & 0xff) << 8);
					int q3 = q2 + 1;
					int v2 = v + ((data[q2] & 0xff) << 16);
					int q4 = q3 + 1;
					int v3 = v2 + ((data[q3] & 0xff) << 24);
					tri[0] = (short) v3;
					tri[1] = (short) (v3 >> 16);
					tri[2] = (short) data[q4];
					polyShorts[m] = tri;
					extraTotal += 3;
					p2 = q4 + 1;
					extraIdx++;
				}
				if (hasPosition != 0 && (spriteFlags & 0x20) != 0) {
					short[] ax = this.moduleAnchorXs;
					int q = p2 + 1;
					int b0 = data[p2] & 0xff;
					int q2 = q + 1;
					ax[m] = (short) (b0 + ((data[q] & 0xff) << 8));
					short[] ay = this.moduleAnchorYs;
					int q3 = q2 + 1;
					int b1 = data[q2] & 0xff;
					ay[m] = (short) (((data[q3] & 0xff) << 8) + b1);
					p2 = q3 + 1;
				}
				if (hasSize != 0) {
					if ((spriteFlags & 0x10) == 0) {
						short[] w = this.moduleWidths;
						int q = p2 + 1;
						w[m] = (short) (data[p2] & 0xff);
						this.moduleHeights[m] = (short) (data[q] & 0xff);
						p2 = q + 1;
					} else {
						short[] w = this.moduleWidths;
						int q = p2 + 1;
						int b0 = data[p2] & 0xff;
						int q2 = q + 1;
						w[m] = (short) (b0 + ((data[q] & 0xff) << 8));
						short[] h = this.moduleHeights;
						int q3 = q2 + 1;
						int b1 = data[q2] & 0xff;
						h[m] = (short) (((data[q3] & 0xff) << 8) + b1);
						p2 = q3 + 1;
					}
				}
				if (hasArc != 0) {
					if (polyShorts == null) {
						polyShorts = new short[moduleCount][];
					}
					short[] pair = new short[2];
					int q = p2 + 1;
					int b0 = data[p2] & 0xff;
					int q2 = q + 1;
					pair[0] = (short) (b0 + ((data[q] & 0xff) << 8));
					int q3 = q2 + 1;
					int b1 = data[q2] & 0xff;
					pair[1] = (short) (((data[q3] & 0xff) << 8) + b1);
					polyShorts[m] = pair;
					extraTotal += 2;
					p2 = q3 + 1;
					extraIdx++;
				}
				if (hasTriangle != 0) {
					if (polyShorts == null) {
						polyShorts = new short[moduleCount][];
					}
					short[] quad = new short[4];
					int q = p2 + 1;
					int b0 = data[p2] & 0xff;
					int q2 = q + 1;
					quad[0] = (short) (b0 + ((data[q] & 0xff) << 8));
					int q3 = q2 + 1;
					int b1 = data[q2] & 0xff;
					int q4 = q3 + 1;
					quad[1] = (short) (((data[q3] & 0xff) << 8) + b1);
					int q5 = q4 + 1;
					int b2 = data[q4] & 0xff;
					int q6 = q5 + 1;
					quad[2] = (short) (((data[q5] & 0xff) << 8) + b2);
					int q7 = q6 + 1;
					int b3 = data[q6] & 0xff;
					quad[3] = (short) (((data[q7] & 0xff) << 8) + b3);
					polyShorts[m] = quad;
					extraTotal += 4;
					p2 = q7 + 1;
					extraIdx++;
				}
			}
			if (extraIdx > 0) {
				polyData = new short[extraTotal];
				polyIndex = new short[extraIdx << 1];
				int pi = 0;
				int pj = 0;
				for (int m = 0; m < moduleCount; m++, m = (short) m) {
					int count;
					if (moduleTypes[m] != 3 && moduleTypes[m] != 4) {
						if (moduleTypes[m] != 6 && moduleTypes[m] != 7) {
							if (moduleTypes[m] == 9) {
								count = 3;
							} else {
								count = -1;
							}
						} else {
							count = 4;
						}
					} else {
						count = 2;
					}
					if (count > 0) {
						polyIndex[pi << 1] = (short) m;
						polyIndex[(pi << 1) + 1] = (short) pj;
						for (int k = 0; k < count; k++) {
							polyData[pj] = polyShorts[m][k];
							pj++;
							pj = (short) pj;
						}
						polyShorts[m] = null;
						pi++;
					}
				}
			}
		}
		return p2;
	}

	private static int readShortArray(byte[] data, int pos, short[] out, int outPos, int count, boolean byteMode) {
		int i = 0;
		while (i < count) {
			int next;
			short value;
			if (byteMode) {
				next = pos + 1;
				value = (short) data[pos];
			} else {
				int q = pos + 1;
				value = (short) ((data[pos] & 0xff) + ((data[q] & 0xff) << 8));
				next = q + 1;
			}
			out[i] = value;
			i++;
			pos = next;
		}
		return pos;
	}

	private static final int pointX(short[] pts, int i) {
		return pts[i * 3 + 1];
	}

	// Stores the image in the shared ring cache, evicting the oldest entry of the active slot
	private final void cacheImage(int idx, Object o) {
		if (activeCache >= 0 && paletteImageCache[currentPalette][idx] == null) {
			int cursor = cacheCursor[activeCache];
			short key = cacheKeys[activeCache][cursor];
			int oldPal = key >> 10;
			int oldIdx = key & 0x3ff;
			if (key >= 0) {
				SpriteSheet owner = cacheOwners[activeCache][cursor];
				if (owner != null) {
					owner.paletteImageCache[oldPal][oldIdx] = null;
				}
			}
			short newKey = (short) ((idx & 0x3ff) + (currentPalette << 10));
			cacheKeys[activeCache][cursor] = newKey;
			cacheOwners[activeCache][cursor] = this;
			cacheCursor[activeCache] = (cacheCursor[activeCache] + 1) % cacheSize[activeCache];
			paletteImageCache[currentPalette][idx] = (BackBuffer) o;
		}
	}

	private void drawFrameCell(ClipTarget target, int frame, int x, int y, int flags, int reserved1, int reserved2) {
		drawFrameInternal(target, frame, x, y, flags, reserved1, reserved2);
	}

	private void drawStringInternal(ClipTarget target, String s, int x, int y, int align, boolean save) {
		GameScreen.logDebug("DrawString");
		if (s != null) {
			int baseY;
			if (scalePercent >= 0) {
				baseY = (baseOffset * scalePercent >> 8) + y;
			} else {
				baseY = baseOffset + y;
			}
			int isStr;
			if (s != null) {
				isStr = 1;
			} else {
				isStr = 0;
			}
			measureText(s, null);
			if ((align & 0x2b) != 0) {
				if ((align & 8) != 0) {
					x -= textWidth;
				} else if ((align & 1) != 0) {
					x -= textWidth >> 1;
				}
				if ((align & 0x20) != 0) {
					baseY -= textHeight;
				} else if ((align & 2) != 0) {
					baseY -= textHeight >> 1;
				}
			}
			if (save) {
				savedPalette = currentPalette;
			}
			int startIdx = wrapStart >= 0 ? wrapStart : 0;
			int endIdx;
			if (isStr != 0) {
				if (SpriteSheet.wrapEnd >= 0) {
					endIdx = SpriteSheet.wrapEnd;
				} else {
					endIdx = s.length();
				}
			} else if (SpriteSheet.wrapEnd >= 0) {
				endIdx = SpriteSheet.wrapEnd;
			} else {
				endIdx = ((Object[]) null).length;
			}
			int limit = wrapMax >= 0 && endIdx > wrapMax ? wrapMax : endIdx;
			int penX = x;
			for (; startIdx < limit; startIdx++) {
				char ch;
				if (isStr != 0) {
					ch = s.charAt(startIdx);
				} else {
					ch = ((char[]) null)[startIdx];
				}
				if (ch == '\\') {
					startIdx++;
					char ch2;
					if (isStr != 0) {
						ch2 = s.charAt(startIdx);
					} else {
						ch2 = ((char[]) null)[startIdx];
					}
					if (ch2 == '_') {
						underlined = !underlined;
					} else if (ch2 == '^') {
						doubled = !doubled;
					} else {
						setPalette((ch2 & 0xff) - 48);
					}
				} else {
					int glyph;
					if (ch > ' ') {
						glyph = charGlyph(ch);
					} else {
						if (ch == ' ') {
							if (underlined) {
								int ul = charGlyph(95);
								drawModule(target, ul, penX + (spaceAdvance() - charAdvance(ul) >> 1), baseY, 0);
							}
							penX = spaceAdvance() + penX;
							continue;
						}
						if (ch == '\n') {
							baseY = lineHeight() + lineAscent() + baseY;
							penX = x;
							continue;
						}
						if (ch == '\u0001') {
							startIdx++;
							char ch2;
							if (isStr != 0) {
								ch2 = s.charAt(startIdx);
							} else {
								ch2 = ((char[]) null)[startIdx];
							}
							if (ch2 < paletteCount) {
								setPalette(ch2);
							}
							if (ch2 == '\u00ff') {
								currentPalette = savedPalette;
							}
							continue;
						}
						if (ch != '\u0002') {
							continue;
						}
						startIdx++;
						if (isStr != 0) {
							glyph = s.charAt(startIdx);
						} else {
							glyph = ((char[]) null)[startIdx];
						}
					}
					drawModule(target, glyph, penX, baseY, 0);
					if (underlined) {
						int ul = charGlyph(95);
						drawModule(target, ul, penX + (charAdvance(glyph) - charAdvance(ul) >> 1), baseY, 0);
					}
					if (doubled) {
						penX++;
						drawModule(target, glyph, penX, baseY, 0);
					}
					penX += charAdvance(glyph) + charSpacing();
				}
			}
			if (save) {
				currentPalette = savedPalette;
			}
			GameScreen.checkNamedEvent();
		}
	}

	private void measureText(String s, char[] cs) {
		if (s != null || cs != null) {
			textWidth = 0;
			textHeight = lineAscent();
			int isStr;
			if (s != null) {
				isStr = 1;
			} else {
				isStr = 0;
			}
			int startIdx = wrapStart >= 0 ? wrapStart : 0;
			int endIdx = isStr != 0 ? (wrapEnd >= 0 ? wrapEnd : s.length()) : (wrapEnd >= 0 ? wrapEnd : cs.length);
			boolean savedDoubled = this.doubled;
			int lineW = 0;
			for (; startIdx < endIdx; startIdx++) {
				char ch;
				if (isStr != 0) {
					ch = s.charAt(startIdx);
				} else {
					ch = cs[startIdx];
				}
				if (ch == '\\') {
					startIdx++;
					if ((isStr != 0 ? s.charAt(startIdx) : cs[startIdx]) == '^') {
						if (!savedDoubled) {
							savedDoubled = true;
						} else {
							savedDoubled = false;
						}
					}
				} else {
					int glyph;
					if (ch > ' ') {
						glyph = charGlyph(ch);
					} else {
						if (ch == ' ') {
							lineW += spaceAdvance();
							continue;
						}
						if (ch == ' ') {
							lineW += spaceAdvance();
							continue;
						}
						if (ch == '\n') {
							if (lineW > textWidth) {
								textWidth = lineW;
							}
							textHeight += lineHeight() + lineAscent();
							lineW = 0;
							continue;
						}
						if (ch == '\u0001') {
							startIdx++;
							continue;
						}
						if (ch != '\u0002') {
							continue;
						}
						startIdx++;
						if (isStr != 0) {
							glyph = s.charAt(startIdx);
						} else {
							glyph = cs[startIdx];
						}
					}
					lineW = charAdvance(glyph) + charSpacing() + lineW;
					if (savedDoubled) {
						lineW++;
					}
				}
			}
			if (lineW > textWidth) {
				textWidth = lineW;
			}
			if (textWidth > 0) {
				textWidth -= charSpacing();
			}
		}
	}

	// Returns false (and logs) when there is no image to draw
	private boolean checkImage(Object o, int x, int y, int w, int h, int transform, int reserved1, int reserved2) {
		boolean ok;
		if (o == null) {
			GameScreen.logWarning("ERROR\t\t: CheckOperation img is null");
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

	// Decodes a module's encoded pixels into tempIntBuffer using the current palette
	private boolean decodeImage(byte[] data, int pos, int w, int h) {
		int idx = 0;
		int total = w * h;
		if (SpriteSheet.tempIntBuffer == null) {
			SpriteSheet.tempIntBuffer = new int[62977];
		}
		if (total > SpriteSheet.tempIntBuffer.length) {
			GameScreen.logError(false,
					new StringBuffer().append("DecodeImage_Algorithm: Module WxH > temp_int.length (").append(w)
							.append(" x ").append(h).append(" = ").append(total).append(" > ")
							.append(SpriteSheet.tempIntBuffer.length).append(")! Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!")
							.toString());
		}
		boolean ok;
		if (palettes == null) {
			ok = false;
		} else {
			int[] pal = palettes[currentPalette];
			if (pal == null) {
				ok = false;
			} else {
				if (pixelFormat == 25840) {
					// I64RLE: low bits are the palette index, high bits the run length
					int p = pos;
					while (idx < total) {
						int p2 = p + 1;
						int v = data[p] & 0xff;
						int color = pal[indexMask & v];
						int run = v >> indexShift;
						int o = idx;
						int r = run;
						while (true) {
							int r2 = r - 1;
							if (r < 0) {
								break;
							}
							SpriteSheet.tempIntBuffer[o] = color;
							r = r2;
							o++;
						}
						idx = o;
						p = p2;
					}
				} else if (pixelFormat == 10225) {
					// I127RLE
					int p = pos;
					while (idx < total) {
						int p2 = p + 1;
						int v = data[p] & 0xff;
						if (v > 127) {
							int p3 = p2 + 1;
							int color = pal[data[p2] & 0xff];
							v -= 128;
							int o = idx;
							int r = v;
							while (true) {
								int r2 = r - 1;
								if (r <= 0) {
									break;
								}
								SpriteSheet.tempIntBuffer[o] = color;
								r = r2;
								o++;
							}
							idx = o;
							p = p3;
							continue;
						}
						SpriteSheet.tempIntBuffer[idx] = pal[v];
						idx++;
						p = p2;
					}
				} else if (pixelFormat == 22258) {
					// I256RLE: negative count = literal run, otherwise repeated color
					int p = pos - 1;
					int o = 0 - 1;
					total--;
					while (o < total) {
						p++;
						int v = data[p];
						if (v < 0) {
							v += 128;
							int q = p;
							int o2 = o;
							int n = v;
							do {
								int[] out = SpriteSheet.tempIntBuffer;
								o2++;
								q++;
								out[o2] = pal[data[q] & 0xff];
							} while (--n > 0);
							o = o2;
							p = q;
							continue;
						}
						p++;
						int color = pal[data[p] & 0xff];
						int o2 = o;
						int n = v;
						do {
							int[] out = SpriteSheet.tempIntBuffer;
							o2++;
							out[o2] = color;
						} while (--n > 0);
						o = o2;
					}
				} else if (pixelFormat == 5632) {
					// I16: two pixels per byte
					int p = pos;
					int n = total + ((total & 1) == 0 ? 0 : 2) >> 1;
					int o = 0;
					while (--n >= 0) {
						byte b = data[p];
						int[] out = SpriteSheet.tempIntBuffer;
						int o2 = o + 1;
						out[o] = pal[b >> 4 & 0xf];
						SpriteSheet.tempIntBuffer[o2] = pal[b & 0xf];
						o = o2 + 1;
						p++;
					}
				} else if (pixelFormat == 1024) {
					// I4: four pixels per byte
					int p = pos;
					int n = total + ((total & 3) == 0 ? 0 : 4) >> 2;
					int o = 0;
					while (--n >= 0) {
						int p2 = p + 1;
						byte b = data[p];
						int[] out = SpriteSheet.tempIntBuffer;
						int o2 = o + 1;
						out[o] = pal[b >> 6 & 3];
						int[] out1 = SpriteSheet.tempIntBuffer;
						int o3 = o2 + 1;
						out1[o2] = pal[b >> 4 & 3];
						int[] out2 = SpriteSheet.tempIntBuffer;
						int o4 = o3 + 1;
						out2[o3] = pal[b >> 2 & 3];
						SpriteSheet.tempIntBuffer[o4] = pal[b & 3];
						o = o4 + 1;
						p = p2;
					}
				} else if (pixelFormat == 512) {
					// I2: eight pixels per byte
					int p = pos;
					int n = total + ((total & 7) == 0 ? 0 : 8) >> 3;
					int o = 0;
					while (--n >= 0) {
						int p2 = p + 1;
						byte b = data[p];
						int[] out = SpriteSheet.tempIntBuffer;
						int o2 = o + 1;
						out[o] = pal[b >> 7 & 1];
						int[] out1 = SpriteSheet.tempIntBuffer;
						int o3 = o2 + 1;
						out1[o2] = pal[b >> 6 & 1];
						int[] out2 = SpriteSheet.tempIntBuffer;
						int o4 = o3 + 1;
						out2[o3] = pal[b >> 5 & 1];
						int[] out3 = SpriteSheet.tempIntBuffer;
						int o5 = o4 + 1;
						out3[o4] = pal[b >> 4 & 1];
						int[] out4 = SpriteSheet.tempIntBuffer;
						int o6 = o5 + 1;
						out4[o5] = pal[b >> 3 & 1];
						int[] out5 = SpriteSheet.tempIntBuffer;
						int o7 = o6 + 1;
						out5[o6] = pal[b >> 2 & 1];
						int[] out6 = SpriteSheet.tempIntBuffer;
						int o8 = o7 + 1;
						out6[o7] = pal[b >> 1 & 1];
						SpriteSheet.tempIntBuffer[o8] = pal[b & 1];
						o = o8 + 1;
						p = p2;
					}
				} else if (pixelFormat == 22018) {
					// I256: one byte per pixel
					int p = pos;
					int n = total;
					int o = 0;
					while (--n >= 0) {
						SpriteSheet.tempIntBuffer[o] = pal[data[p] & 0xff];
						o++;
						p++;
					}
				} else if (pixelFormat == -23198) {
					// A256_I256: alpha byte followed by index byte
					int p = pos;
					int n = total;
					int o = 0;
					while (--n >= 0) {
						int[] out = SpriteSheet.tempIntBuffer;
						int p2 = p + 1;
						out[o] = (data[p] & 0xff) << 24 | pal[data[p2] & 0xff] & 0xffffff;
						o++;
						p = p2 + 1;
					}
				} else if (pixelFormat == -23978) {
					// A256_I256RLE: color runs, then an alpha stream
					int p = pos;
					while (idx < total) {
						int p2 = p + 1;
						int v = data[p] & 0xff;
						if (v > 127) {
							v -= 128;
							int o = idx;
							int n = v;
							while (true) {
								int n2 = n - 1;
								if (n <= 0) {
									break;
								}
								SpriteSheet.tempIntBuffer[o] = pal[data[p2] & 0xff];
								n = n2;
								o++;
								p2++;
							}
							idx = o;
							p = p2;
							continue;
						}
						int p3 = p2 + 1;
						int color = pal[data[p2] & 0xff];
						int o = idx;
						int n = v;
						while (true) {
							int n2 = n - 1;
							if (n <= 0) {
								break;
							}
							SpriteSheet.tempIntBuffer[o] = color;
							n = n2;
							o++;
						}
						idx = o;
						p = p3;
					}
					int o = 0;
					int q = p;
					while (o < total) {
						int q2 = q + 1;
						int v = data[q] & 0xff;
						if (v == 254) {
							int q3 = q2 + 1;
							int n = data[q2] & 0xff;
							int q4 = q3 + 1;
							int alpha = data[q3] & 0xff;
							while (true) {
								int n2 = n - 1;
								if (n <= 0) {
									break;
								}
								SpriteSheet.tempIntBuffer[o] = alpha << 24 | SpriteSheet.tempIntBuffer[o] & 0xffffff;
								o++;
								n = n2;
							}
							q = q4;
							continue;
						}
						SpriteSheet.tempIntBuffer[o] = v << 24 | SpriteSheet.tempIntBuffer[o] & 0xffffff;
						o++;
						q = q2;
					}
				} else {
					switch (pixelFormat) {
						case -24476:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I64");
							break;
						case -24281:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I127RLE");
							break;
						case -24280:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I128");
							break;
						case -23978:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I256RLE");
							break;
						case -23198:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I256");
							break;
						case -22976:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A256_I64RLE");
							break;
						case 512:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I2");
							break;
						case 933:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A8_I32");
							break;
						case 1024:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I4");
							break;
						case 1443:
							GameScreen.logWarning("    -. ENCODE_FORMAT_A32_I8");
							break;
						case 5632:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I16");
							break;
						case 10225:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I127RLE");
							break;
						case 22018:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I256");
							break;
						case 22258:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I256RLE");
							break;
						case 25840:
							GameScreen.logWarning("    -. ENCODE_FORMAT_I64RLE");
							break;
						default:
							break;
					}
					GameScreen.logError(false,
							new StringBuffer().append("ERROR : sprite encoding for ")
									.append(Integer.toHexString(pixelFormat))
									.append(" is not enabled. Check sprite_useEncodeFormat in GllibConfiguration").toString());
				}
				ok = true;
			}
		}
		return ok;
	}

	// Applies the flip/rotation given by (flags & 7) to an ARGB buffer
	static final int[] transformRgb(int[] src, int w, int h, int flags) {
		int[] dst;
		if ((flags & 7) == 0) {
			dst = src;
		} else {
			dst = getTempBuffer(src);
			if (dst.length < w * h) {
				GameScreen.logError(false,
						new StringBuffer().append("TransformRGB ERROR: The output buffer specified is not big enough (")
								.append(w).append(" x ").append(h).append(" = ").append(w * h).append(" > ")
								.append(dst.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)")
								.toString());
			}
			switch (flags & 7) {
				case 1:
                    {
                        int si = (h - 1) * w;
                        int di = w * h;
                        while (--h >= 0) {
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si++;
                            }
                            si -= w << 1;
                        }
                        break;
                    }
				case 2:
                    {
                        int si = 0;
                        int di = (h - 1) * w;
                        while (--h >= 0) {
                            System.arraycopy(src, si, dst, di, w);
                            di -= w;
                            si += w;
                        }
                        break;
                    }
				case 3:
                    {
                        int si = w * h - 1;
                        int di = 0;
                        while (si >= 0) {
                            dst[di] = src[si];
                            si--;
                            di++;
                        }
                        break;
                    }
				case 4:
                    {
                        int di = w * h;
                        int col = h;
                        while (--col >= 0) {
                            int x = w;
                            int si = col;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si += h;
                            }
                        }
                        break;
                    }
				case 5:
                    {
                        int di = w * h;
                        int col = h;
                        while (--col >= 0) {
                            int x = w;
                            int si = h - 1 - col;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si += h;
                            }
                        }
                        break;
                    }
				case 6:
                    {
                        int di = w * h;
                        int si = di - 1;
                        int row = h;
                        while (--row >= 0) {
                            int next = si - 1;
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si -= h;
                            }
                            si = next;
                        }
                        break;
                    }
				case 7:
                    {
                        int di = w * h;
                        int si = di - h;
                        int row = h;
                        while (--row >= 0) {
                            int next = si + 1;
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si -= h;
                            }
                            si = next;
                        }
                        break;
                    }
				default:
					break;
			}
		}
		return dst;
	}

	private int countModuleMatches(int frame, int filter) {
		int count = frameModuleCount(frame);
		int result = 0;
		for (int m = 0; m < count; m++) {
			int index = frameModuleStart[frame] + m;
			int flags = moduleFlags[index] & 0xff;
			int mod = moduleIndexLow[index] & 0xff | (flags & 0xc0) << 2;
			if ((flags & 0x10) == 0 && moduleType(mod) == 5 && (filter == -1 || filter == mod)) {
				result++;
			}
		}
		return result;
	}

	public static void initCache(int slot, int size) {
		cacheSize[slot] = size;
		cacheKeys[slot] = new short[size];
		cacheOwners[slot] = new SpriteSheet[size];
		for (int i = 0; i < cacheKeys[slot].length; i++) {
			cacheKeys[slot][i] = -1;
		}
	}

	private int readBoxes(int pos, byte[] data) {
		int p = pos + 1;
		int lo = data[pos] & 0xff;
		int p2 = p + 1;
		short count = (short) (((data[p] & 0xff) << 8) + lo);
		if (count > 0) {
			this.moduleIndexLow = new byte[count];
			this.moduleOffsetX = new short[count];
			this.moduleOffsetY = new short[count];
			moduleFlags = new byte[count];
			if ((spriteFlags & 0x4000) != 0) {
				paletteIndexBytes = new byte[count];
			}
			int i = 0;
			while (i < count) {
				byte[] idxLow = this.moduleIndexLow;
				int q = p2 + 1;
				idxLow[i] = data[p2];
				int q2;
				if ((spriteFlags & 0x400) == 0) {
					short[] ox = this.moduleOffsetX;
					int q3 = q + 1;
					ox[i] = ((short) data[q]);
					this.moduleOffsetY[i] = ((short) data[q3]);
					q2 = q3 + 1;
				} else {
					short[] ox = this.moduleOffsetX;
					int q3 = q + 1;
					int b0 = data[q] & 0xff;
					int q4 = q3 + 1;
					ox[i] = ((short) (((data[q3] & 0xff) << 8) + b0));
					short[] oy = this.moduleOffsetY;
					int q5 = q4 + 1;
					int b1 = data[q4] & 0xff;
					oy[i] = ((short) (((data[q5] & 0xff) << 8) + b1));
					q2 = q5 + 1;
				}
				if ((spriteFlags & 0x4000) != 0) {
					paletteIndexBytes[i] = data[q2];
					q2++;
				}
				moduleFlags[i] = data[q2];
				i++;
				p2 = q2 + 1;
			}
		}
		return p2;
	}

	private static final int pointZ(short[] pts, int i) {
		return pts[i * 3 + 2];
	}

	private void cacheIntImage(int[] pixels, int w, int h, int palIdx, int idx) {
		int total = w * h;
		int i = 0;
		boolean hasTransparency;
		while (true) {
			if (i >= total) {
				hasTransparency = false;
				break;
			}
			if ((pixels[i] & ~0xffffff) != -16777216) {
				hasTransparency = true;
				break;
			}
			i++;
		}
		paletteImageCache[palIdx][idx] = GameScreen.newImageFrom(pixels, w, h, hasTransparency);
	}

	// Same transforms as transformRgb, for byte buffers
	static final byte[] transformBytes(byte[] src, int w, int h, int flags) {
		byte[] dst;
		if ((flags & 7) == 0) {
			dst = src;
		} else {
			if (src != null && src == tempByteBuffer) {
				GameScreen.logWarning("GetPixelBuffer_byte: Error - passed buffer equals temp_byte");
				dst = null;
			} else {
				if (tempByteBuffer == null) {
					tempByteBuffer = new byte[62977];
				}
				dst = tempByteBuffer;
			}
			if (dst.length < w * h) {
				GameScreen.logError(false,
						new StringBuffer().append("TransformRGB ERROR: The output buffer specified is not big enough (")
								.append(w).append(" x ").append(h).append(" = ").append(w * h).append(" > ")
								.append(dst.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)")
								.toString());
			}
			switch (flags & 7) {
				case 1:
                    {
                        int si = (h - 1) * w;
                        int di = w * h;
                        while (--h >= 0) {
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si++;
                            }
                            si -= w << 1;
                        }
                        break;
                    }
				case 2:
                    {
                        int si = 0;
                        int di = (h - 1) * w;
                        while (--h >= 0) {
                            System.arraycopy(src, si, dst, di, w);
                            di -= w;
                            si += w;
                        }
                        break;
                    }
				case 3:
                    {
                        int si = w * h - 1;
                        int di = 0;
                        while (si >= 0) {
                            dst[di] = src[si];
                            si--;
                            di++;
                        }
                        break;
                    }
				case 4:
                    {
                        int di = w * h;
                        int col = h;
                        while (--col >= 0) {
                            int x = w;
                            int si = col;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si += h;
                            }
                        }
                        break;
                    }
				case 5:
                    {
                        int di = w * h;
                        int col = h;
                        while (--col >= 0) {
                            int x = w;
                            int si = h - 1 - col;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si += h;
                            }
                        }
                        break;
                    }
				case 6:
                    {
                        int di = w * h;
                        int si = di - 1;
                        int row = h;
                        while (--row >= 0) {
                            int next = si - 1;
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si -= h;
                            }
                            si = next;
                        }
                        break;
                    }
				case 7:
                    {
                        int di = w * h;
                        int si = di - h;
                        int row = h;
                        while (--row >= 0) {
                            int next = si + 1;
                            int x = w;
                            while (--x >= 0) {
                                di--;
                                dst[di] = src[si];
                                si -= h;
                            }
                            si = next;
                        }
                        break;
                    }
				default:
					break;
			}
		}
		return dst;
	}

	static final int[] getIntBuffer(int[] src, int w, int h) {
		return getTempBuffer(src);
	}

	private void ensureModuleTypes(int count) {
		if (moduleTypes == null) {
			moduleTypes = new byte[count];
			for (int i = 0; i < count; i++) {
				moduleTypes[i] = 0;
			}
		}
		if (moduleColors == null) {
			moduleColors = new int[count];
		}
	}

	private int frameModuleCount(int frame) {
		return frameModuleCounts[frame] & 0xff;
	}

	private int moduleType(int module) {
		return moduleTypes != null ? (int) moduleTypes[module] : 0;
	}

	private int moduleWidth(int module) {
		return moduleWidths[module] & 0xffff;
	}

	private int moduleHeight(int module) {
		return moduleHeights[module] & 0xffff;
	}

	private int readLayers(int pos, byte[] data) {
		if ((spriteFlags & 0x8000) != 0) {
			int p = pos + 1;
			int lo = data[pos] & 0xff;
			int p2 = p + 1;
			short n = (short) (((data[p] & 0xff) << 8) + lo);
			if ((spriteFlags & 0x400) == 0) {
				rectBytes = new byte[n << 2];
				System.arraycopy(data, p2, rectBytes, 0, n << 2);
				pos = (n << 2) + p2;
			} else {
				rectShorts = new short[n << 2];
				pos = readShortArray(data, p2, rectShorts, 0, n << 2, false);
			}
		}
		int p = pos + 1;
		int lo = data[pos] & 0xff;
		int p2 = p + 1;
		short count = (short) (lo + ((data[p] & 0xff) << 8));
		if (count > 0) {
			this.frameModuleCounts = new byte[count];
			this.frameModuleStart = new short[count];
			if ((spriteFlags & 0x8000) != 0) {
				frameRectStart = new short[count + 1];
			}
			short running = 0;
			for (int i = 0; i < count; i++) {
				byte[] counts = this.frameModuleCounts;
				int q = p2 + 1;
				counts[i] = data[p2];
				short[] starts = this.frameModuleStart;
				int q2 = q + 1;
				int b0 = data[q] & 0xff;
				int q3 = q2 + 1;
				starts[i] = ((short) (((data[q2] & 0xff) << 8) + b0));
				if ((spriteFlags & 0x8000) != 0 && (spriteFlags & 0x8000) != 0) {
					frameRectStart[i] = running;
					p2 = q3 + 1;
					running += data[q3];
				} else {
					p2 = q3;
				}
			}
			if ((spriteFlags & 0x8000) != 0) {
				frameRectStart[frameRectStart.length - 1] = running;
			}
			if ((spriteFlags & 0x1000) == 0) {
				int n4 = count << 2;
				if ((spriteFlags & 0x400) == 0) {
					frameRectBytes = new byte[n4];
					int i = 0;
					while (i < n4) {
						frameRectBytes[i] = data[p2];
						i++;
						p2++;
					}
				} else {
					this.frameRectShorts = new short[n4];
					int i = 0;
					while (i < n4) {
						short[] rs = this.frameRectShorts;
						int q = p2 + 1;
						rs[i] = ((short) ((data[p2] & 0xff) + ((data[q] & 0xff) << 8)));
						i++;
						p2 = q + 1;
					}
				}
			}
		}
		return p2;
	}

	private int readPalettes(int pos, byte[] data, int unused1, int unused2) {
		if ((spriteFlags & 0x1000000) != 0 && pos < data.length) {
			int p = pos + 1;
			int lo = data[pos] & 0xff;
			int p2 = p + 1;
			short s = (short) (((data[p] & 0xff) << 8) + lo);
			int p3 = p2 + 1;
			paletteCount = data[p2] & 0xff;
			if (paletteCount > 16) {
				GameScreen.logError(false, "Sprite is using more palettes than MAX_SPRITE_PALETTES, please increase this value in GLLibConfig!");
			}
			int p4 = p3 + 1;
			paletteSize = data[p3] & 0xff;
			if (paletteSize == 0) {
				paletteSize = 256;
			}
			if (palettes == null) {
				palettes = new int[16][];
			}

			for (int pi = 0; pi < paletteCount; pi++) {
				palettes[pi] = new int[paletteSize];
				if (s == -30584) {
					for (int ci = 0; ci < paletteSize; ci++) {
						int q = p4 + 1;
						int b0 = data[p4] & 0xff;
						int q2 = q + 1;
						int v = b0 + ((data[q] & 0xff) << 8);
						int q3 = q2 + 1;
						int v2 = v + ((data[q2] & 0xff) << 16);
						p4 = q3 + 1;
						int argb = v2 + ((data[q3] & 0xff) << 24);
						if ((~0xffffff & argb) != -16777216) {
							hasAlpha = true;
							if ((~0xffffff & argb) != 0) {
								hasFullAlpha = true;
							}
						}
						palettes[pi][ci] = argb;
					}
				} else if (s == 17476) {
					for (int ci = 0; ci < paletteSize; ci++) {
						int q = p4 + 1;
						int b0 = data[p4] & 0xff;
						p4 = q + 1;
						short s1 = (short) (b0 + ((data[q] & 0xff) << 8));
						if ((0xf000 & s1) != 61440) {
							hasAlpha = true;
							if ((0xf000 & s1) != 0) {
								hasFullAlpha = true;
							}
						}
						palettes[pi][ci] = s1 & 0xf | ((0xf000 & s1) << 16 | (0xf000 & s1) << 12 | (s1 & 0xf00) << 12 | (s1 & 0xf00) << 8 | (s1 & 0xf0) << 8 | (s1 & 0xf0) << 4 | (s1 & 0xf) << 4);
					}
				} else if (s == 21781) {
					for (int ci = 0; ci < paletteSize; ci++) {
						int q = p4 + 1;
						int b0 = data[p4] & 0xff;
						p4 = q + 1;
						short s1 = (short) (b0 + ((data[q] & 0xff) << 8));
						int alpha = -16777216;
						if ((0x8000 & s1) != 32768) {
							alpha = 0;
							hasAlpha = true;
						}
						int c = (s1 & 0x1f) << 3 | (alpha | (s1 & 0x7c00) << 9 | (s1 & 0x3e0) << 6);
						if (c == 16253176) {
							c = 16711935;
						}
						palettes[pi][ci] = c;
					}
				} else if (s == 25861) {
					for (int ci = 0; ci < paletteSize; ci++) {
						int q = p4 + 1;
						int b0 = data[p4] & 0xff;
						p4 = q + 1;
						short s1 = (short) (b0 + ((data[q] & 0xff) << 8));
						int alpha = -16777216;
						if ((0xffff & s1) == 63519) {
							alpha = 0;
							hasAlpha = true;
						}
						int c = (s1 & 0x1f) << 3 | (alpha | (0xf800 & s1) << 8 | (s1 & 0x7e0) << 5);
						if (c == 16253176) {
							c = 16711935;
						}
						palettes[pi][ci] = c;
					}
				} else {
					GameScreen.logError(false, new StringBuffer().append("Sprite Pixel Format Error: Unsupported format! Format ID: 0x").append(Integer.toHexString(s)).toString());
				}
				if (s != -30584) {
					if (s == -30712) {
						GameScreen.logError(false,
								"Sprite Pixel Format Error: Using 0888 but it is not enabled! Set sprite_usePixelFormat0888 to TRUE!");
					} else if (s != 17476 && s != 21781 && s != 25861 && s == 12803) {
						GameScreen.logError(false,
								"Sprite Pixel Format Error: Using 0332 but it is not enabled! Set sprite_usePixelFormat0332 to TRUE!");
					}
				}
			}

			int q = p4 + 1;
			int b0 = data[p4] & 0xff;
			pos = q + 1;
			pixelFormat = (short) (((data[q] & 0xff) << 8) + b0);
			if (pixelFormat == -23978 || pixelFormat == -23198) {
				hasAlpha = true;
				hasFullAlpha = true;
			}
			if (pixelFormat == 25840 || pixelFormat == -22976) {
				// Bits needed for a palette index; the remaining bits hold the run length
				int mask = paletteSize - 1;
				indexMask = 1;
				indexShift = 0;
				while (mask != 0) {
					mask >>= 1;
					indexMask <<= 1;
					indexShift++;
				}
				indexMask--;
			}

			if (moduleCount > 0) {
				pixelOffsets = new int[moduleCount];
				int p5 = pos;
				int total = 0;
				for (int m = 0; m < moduleCount; m++) {
					int size;
					int q5;
					if ((spriteFlags & 0x80) != 0) {
						int r1 = p5 + 1;
						int b1 = data[p5] & 0xff;
						int r2 = r1 + 1;
						int v1 = b1 + ((data[r1] & 0xff) << 8);
						int r3 = r2 + 1;
						size = v1 + ((data[r2] & 0xff) << 16) + ((data[r3] & 0xff) << 24);
						q5 = r3 + 1;
					} else {
						int r1 = p5 + 1;
						int b1 = data[p5] & 0xff;
						q5 = r1 + 1;
						size = (short) (b1 + ((data[r1] & 0xff) << 8));
						if (size < 0) {
							GameScreen.logError(false,
									new StringBuffer()
											.append("LoadingModules: module ").append(m)
											.append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags")
											.toString());
						}
					}
					pixelOffsets[m] = total;
					total += size;
					p5 = size + q5;
				}
				pixelData = new byte[total];
				for (int m = 0; m < moduleCount; m++) {
					int size;
					int q5;
					if ((spriteFlags & 0x80) != 0) {
						int r1 = pos + 1;
						int b1 = data[pos] & 0xff;
						int r2 = r1 + 1;
						int v1 = b1 + ((data[r1] & 0xff) << 8);
						int r3 = r2 + 1;
						size = v1 + ((data[r2] & 0xff) << 16) + ((data[r3] & 0xff) << 24);
						q5 = r3 + 1;
					} else {
						int r1 = pos + 1;
						int b1 = data[pos] & 0xff;
						q5 = r1 + 1;
						size = (short) (b1 + ((data[r1] & 0xff) << 8));
						if (size < 0) {
							GameScreen.logError(false,
									new StringBuffer()
											.append("LoadingModules: module ").append(m)
											.append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags")
											.toString());
						}
					}
					System.arraycopy(data, q5, pixelData, pixelOffsets[m], size);
					pos = size + q5;
				}
			}
		}
		return pos;
	}

	private boolean hasPixels(int unused) {
		return pixelOffsets == null ? false : pixelData != null;
	}

	private void ensureCacheArrays(int i) {
		if (paletteImageCache == null) {
			paletteImageCache = new BackBuffer[paletteCount][];
		}
		if (paletteImageCache[i] == null) {
			paletteImageCache[i] = new BackBuffer[moduleCount];
		}
	}

	private int findPolyOffset(int module) {
		if (this.polyIndex != null) {
			for (int i = 0; i < this.polyIndex.length; i += 2) {
				if (this.polyIndex[i] == module) {
					short[] pi = this.polyIndex;
					i++;
					return pi[i];
				}
			}
		}
		return -1;
	}

	public static void initCacheSlots(int count) {
		cacheKeys = new short[count][];
		cacheOwners = new SpriteSheet[count][];
		cacheCursor = new int[count];
		cacheSize = new int[count];
	}

	public static void releaseCacheSlot(int slot) {
		cacheKeys[slot] = null;
		cacheOwners[slot] = null;
		cacheCursor[slot] = 0;
		cacheSize[slot] = 0;
	}

	// Returns the decoded ARGB pixels of a module, or null when it has no pixel data
	private int[] modulePixels(int module) {
		return hasPixels(module) && decodeImage(pixelData, pixelOffsets[module], moduleWidth(module), moduleHeight(module)) ? tempIntBuffer : null;
	}

	private int charGlyph(int ch) {
		short glyph;
		if (charMap == null) {
			GameScreen.logWarning("ERROR: _pMapCharShort is null!!! Did you set the Char Map?");
			glyph = 0;
		} else {
			int bucket = ch % charMapBuckets;
			if (charMap[bucket][0] == ch) {
				glyph = charMap[bucket][1];
			} else {
				int j = 2;
				int length = charMap[bucket].length;
				for (; j < length && charMap[bucket][j] != ch; j += 2) {
				}
				if (j >= length) {
					glyph = 1;
				} else {
					short[] pair = charMap[bucket];
					j++;
					glyph = pair[j];
				}
			}
		}
		return glyph;
	}

	private final int charAdvance(int ch) {
		return scalePercent >= 0 ? moduleOffsetXAt(ch, 0) * scalePercent >> 8 : moduleOffsetXAt(ch, 0);
	}

	private int readFlagBytes(int pos, byte[] data) {
		int p = pos + 1;
		int lo = data[pos] & 0xff;
		int p2 = p + 1;
		short count = (short) (((data[p] & 0xff) << 8) + lo);
		if (count > 0) {
			this.moduleTypeBytes = new byte[count];
			this.moduleLayerBytes = new byte[count];
			this.moduleAnchorX = new short[count];
			this.moduleAnchorY = new short[count];
			moduleFlagBytes = new byte[count];
			int i = 0;
			while (i < count) {
				byte[] typeBytes = this.moduleTypeBytes;
				int q = p2 + 1;
				typeBytes[i] = data[p2];
				byte[] layerBytes = this.moduleLayerBytes;
				int q2 = q + 1;
				layerBytes[i] = data[q];
				int q3;
				if ((spriteFlags & 0x40000) == 0) {
					short[] ax = this.moduleAnchorX;
					int q4 = q2 + 1;
					ax[i] = ((short) data[q2]);
					this.moduleAnchorY[i] = ((short) data[q4]);
					q3 = q4 + 1;
				} else {
					short[] ax = this.moduleAnchorX;
					int q4 = q2 + 1;
					int b0 = data[q2] & 0xff;
					int q5 = q4 + 1;
					ax[i] = ((short) (b0 + ((data[q4] & 0xff) << 8)));
					short[] ay = this.moduleAnchorY;
					int q6 = q5 + 1;
					int b1 = data[q5] & 0xff;
					ay[i] = ((short) (((data[q6] & 0xff) << 8) + b1));
					q3 = q6 + 1;
				}
				moduleFlagBytes[i] = data[q3];
				i++;
				p2 = q3 + 1;
			}
		}
		return p2;
	}

	private int readAnchors(int pos, byte[] data) {
		int p = pos + 1;
		int lo = data[pos] & 0xff;
		int p2 = p + 1;
		short count = (short) (((data[p] & 0xff) << 8) + lo);
		if (count > 0) {
			this.frameAuxBytes = new byte[count];
			this.moduleRefStart = new short[count];
			int i = 0;
			while (i < count) {
				byte[] aux = this.frameAuxBytes;
				int q = p2 + 1;
				aux[i] = data[p2];
				short[] rs = this.moduleRefStart;
				int q2 = q + 1;
				int b0 = data[q] & 0xff;
				rs[i] = ((short) (((data[q2] & 0xff) << 8) + b0));
				i++;
				p2 = q2 + 1;
			}
		}
		return p2;
	}

	private int spaceAdvance() {
		return scalePercent >= 0 ? spaceWidth * scalePercent >> 8 : spaceWidth;
	}

	private int charSpacing() {
		return scalePercent >= 0 ? scalePercent * 0 >> 8 : 0;
	}

	public static int[] getTempBuffer(int[] src) {
		int[] dst;
		if (src != null && src == tempIntBuffer) {
			if (src != null && src == transformIntBuffer) {
				GameScreen.logWarning("GetPixelBuffer_int: Error - passed buffer equals both temp_int AND transform_int, this means temp_int == transform_int?!?!");
				dst = null;
			} else {
				if (spareIntBuffer == null || src == spareIntBuffer || transformIntBuffer != null) {
					if (transformIntBuffer == null) {
						transformIntBuffer = new int[62977];
					}
					dst = transformIntBuffer;
				} else {
					dst = spareIntBuffer;
				}
			}
		} else {
			if (spareIntBuffer == null || src == spareIntBuffer || tempIntBuffer != null) {
				if (tempIntBuffer == null) {
					tempIntBuffer = new int[62977];
				}
				dst = tempIntBuffer;
			} else {
				dst = spareIntBuffer;
			}
		}
		return dst;
	}

	private void buildModuleCache(int palette, int frame, int palIdx) {
		int count = frameModuleCount(frame);
		for (int m = 0; m < count; m++) {
			int index = frameModuleStart[frame] + m;
			int flags = moduleFlags[index] & 0xff;
			int mod = moduleIndexLow[index] & 0xff | (flags & 0xc0) << 2;
			if ((moduleFlags[frameModuleStart[frame] + m] & 0xff & 0x10) != 0) {
				buildModuleCache(palette, mod, palIdx);
			} else {
				if (palIdx >= 0) {
					if (moduleMappings == null) {
						GameScreen.logError(false, "BuildFrameCacheImages: Module Mappings are null!");
					}
					if (palIdx >= 16) {
						GameScreen.logError(false,
								new StringBuffer().append("BuildFrameCacheImages: Module Mapping ").append(palIdx)
										.append(" is out of range!").toString());
					}
					if (moduleMappings[palIdx] == null) {
						GameScreen.logError(false,
								new StringBuffer().append("BuildFrameCacheImages: Module Mapping for ").append(palIdx)
										.append(" is null!").toString());
					}
					mod = moduleMappings[palIdx][mod];
				}
				int pal;
				if ((spriteFlags & 0x4000) != 0 && (runtimeFlags & 0x10) == 0) {
					if ((spriteFlags & 0x4000) != 0) {
						int idx = frameModuleStart[frame] + m;
						pal = paletteIndexBytes[idx];
					} else {
						pal = currentPalette;
					}
				} else {
					pal = palette;
				}
				if ((paletteImageCache != null && pal >= 0 && pal < paletteImageCache.length
						&& paletteImageCache[pal] != null && mod >= 0 && mod < paletteImageCache[pal].length
						? paletteImageCache[pal][mod] : null) == null) {
					buildPaletteCache(pal, mod, mod, -1);
				}
			}
		}
	}

	public final int layerAt(int anim, int aframe) {
		return moduleLayerBytes[moduleRefStart[anim] + aframe] & 0xff;
	}

	final int anchorXAt(int anim, int aframe) {
		int index = moduleRefStart[anim] + aframe;
		return moduleAnchorX[index];
	}

	final int anchorYAt(int anim, int aframe) {
		int index = moduleRefStart[anim] + aframe;
		return moduleAnchorY[index];
	}

	final int typeFlagsAt(int anim, int aframe) {
		int index = moduleRefStart[anim] + aframe;
		int type = moduleTypeBytes[index] & 0xff;
		return (moduleFlagBytes[index] & 0xc0) << 2 | type;
	}

	public final boolean hasRenderable(int frame, int module) {
		return countModuleMatches(frame, module) > 0;
	}

	final String wrapText(String s, int width) {
		short[] info = computeWrap(s, width, 0);
		String result = "";
		short prev = 0;
		for (int i = 0; i < info[0]; i++) {
			if (prev != 0 && (prev >= s.length() || s.charAt(prev) != '\n')) {
				result = new StringBuffer().append(result).append("\n").toString();
			}
			result = new StringBuffer().append(result).append(s.substring(prev, info[i * 3 + 1])).toString();
			prev = info[i * 3 + 1];
		}
		return result;
	}

	final void readOffsets(int frame, int rect, int[] out, int flip) {
		if (frameRectStart != null && out != null) {
			short start = frameRectStart[frame];
			int count = frameRectStart[frame + 1] - start;
			if (count > 0 && rect < count) {
				int k = start + rect << 2;
				if ((spriteFlags & 0x400) != 0) {
					if (this.rectShorts != null) {
						out[0] = this.rectShorts[k];
						out[1] = this.rectShorts[k + 1];
						out[2] = this.rectShorts[k + 2] & 0xffff;
						short[] rs = this.rectShorts;
						k += 3;
						out[3] = rs[k] & 0xffff;
					}
				} else if (this.rectBytes != null) {
					out[0] = this.rectBytes[k];
					out[1] = this.rectBytes[k + 1];
					out[2] = this.rectBytes[k + 2] & 0xff;
					byte[] rb = this.rectBytes;
					k += 3;
					out[3] = rb[k] & 0xff;
				}
				if ((flip & 1) != 0) {
					out[0] = -out[0] - out[2];
				}
				if ((flip & 2) != 0) {
					out[1] = -out[1] - out[3];
				}
			} else {
				out[0] = 0;
				out[1] = 0;
				out[2] = 0;
				out[3] = 0;
			}
		}
	}

	// Draw text at (x, y) with anchor, restoring the current palette afterwards
	public final void drawText(ClipTarget target, String s, int x, int y, int align) {
		drawStringInternal(target, s, x, y, align, true);
	}

	public final void drawWrapped(ClipTarget target, String s, short[] info, int x, int y, int startLine, int lineCount,
								  int align) {
		short totalLines = info[0];
		int ascent = lineAscent();
		if (lineCount == -1) {
			lineCount = (totalLines);
		}
		if (startLine + lineCount > totalLines) {
			lineCount = (totalLines - startLine);
		}
		int step = lineHeight() + ascent;
		int startY =
				(align & 0x20) != 0 ? y - (lineCount - 1) * step : (align & 2) != 0 ? y - ((lineCount - 1) * step >>
						1) : y;
		savedPalette = currentPalette;
		boolean savedDoubled = this.doubled;
		boolean savedUnderlined = this.underlined;
		for (int li = 0; startLine < totalLines && li <= lineCount - 1; li++, startLine++) {
			wrapStart = startLine > 0 ? pointX(info, startLine - 1) : 0;
			wrapEnd = pointX(info, startLine);
			if (wrapStart < s.length() && s.charAt(wrapStart) == '\n') {
				wrapStart++;
			}
			int ly = li * step + startY;
			int lx;
			if ((align & 0x2b) != 0) {
				if (scalePercent >= 0) {
					if ((align & 8) != 0) {
						lx = x - (pointZ(info, startLine) * scalePercent >> 8);
					} else if ((align & 1) != 0) {
						lx = x - (pointZ(info, startLine) * scalePercent >> 9);
					} else {
						lx = x;
					}
				} else if ((align & 8) != 0) {
					lx = x - pointZ(info, startLine);
				} else if ((align & 1) != 0) {
					lx = x - (pointZ(info, startLine) >> 1);
				} else {
					lx = x;
				}
				if ((align & 0x20) != 0) {
					ly -= lineAscent();
				} else if ((align & 2) != 0) {
					ly -= lineAscent() >> 1;
				}
			} else {
				lx = x;
			}
			short flags = info[startLine * 3 + 3];
			this.doubled = (flags & 0x1000) != 0;
			this.underlined = (flags & 0x2000) != 0;
			setPalette((flags & 0xfff));
			drawStringInternal(target, s, lx, ly, 0, false);
		}
		wrapStart = -1;
		wrapEnd = -1;
		wrapMax = -1;
		currentPalette = savedPalette;
		this.doubled = savedDoubled;
		this.underlined = savedUnderlined;
	}

	public final void measureModules(int[] out, int frame, int a, int b, int c) {
		boundsMinX = Integer.MAX_VALUE;
		boundsMinY = Integer.MAX_VALUE;
		boundsMaxX = Integer.MIN_VALUE;
		boundsMaxY = Integer.MIN_VALUE;
		collectMode = 1;
		drawModule(null, frame, a, b, c);
		collectMode = 0;
		out[0] = boundsMinX;
		out[1] = boundsMinY;
		out[2] = boundsMaxX;
		out[3] = boundsMaxY;
	}

	public final void measureModulesAlpha(int[] out, int anim, int aframe, int x, int y, int flags) {
		boundsMinX = Integer.MAX_VALUE;
		boundsMinY = Integer.MAX_VALUE;
		boundsMaxX = Integer.MIN_VALUE;
		boundsMaxY = Integer.MIN_VALUE;
		collectMode = 1;
		drawFrame(null, anim, aframe, x, y, flags);
		collectMode = 0;
		out[0] = boundsMinX;
		out[1] = boundsMinY;
		out[2] = boundsMaxX;
		out[3] = boundsMaxY;
	}

	final void modifyPaletteAlpha(int palette, int alpha) {
		boolean hasAlphaLocal = this.hasAlpha;
		boolean hasFullLocal = this.hasFullAlpha;
		if (palette < 0) {
			GameScreen.logError(false, "ModifyPaletteAlpha: Trying to modify palette of negative index!");
		}
		if (palette >= paletteCount) {
			GameScreen.logError(false, new StringBuffer()
					.append("ModifyPaletteAlpha: Trying to modify palette which is out-of-range: ")
					.append(palette).toString());
		}
		if (palettes == null) {
			GameScreen.logError(false, "ModifyPaletteAlpha: This palette data is null!");
		}
		int len = palettes[palette].length;
		if (hasFullLocal) {
			for (int i = len - 1; i >= 0; i--) {
				int a = ((palettes[palette][i] >>> 24) * alpha >> 8 & 0xff) << 24;
				palettes[palette][i] = a | palettes[palette][i] & 0xffffff;
			}
		} else if (hasAlphaLocal) {
			int a = (alpha & 0xff) << 24;
			for (int i = len - 1; i >= 0; i--) {
				if ((palettes[palette][i] & 0xffffff) != 16711935 && palettes[palette][i] >> 24 != 0) {
					palettes[palette][i] = palettes[palette][i] & 0xffffff | a;
				}
			}
		} else {
			int a = (alpha & 0xff) << 24;
			for (int i = len - 1; i >= 0; i--) {
				palettes[palette][i] = palettes[palette][i] & 0xffffff | a;
			}
		}
	}

	final void copyPaletteAlpha(int palette,
								int altPalette) {
		if (palette < 0) {
			GameScreen.logError(false, "ModifyPaletteAlphaUsingAltPalette: trying to modify palette of negative index!");
		}
		if (palette >= paletteCount) {
			GameScreen.logError(false, new StringBuffer()
					.append("ModifyPaletteAlphaUsingAltPalette: trying to modify palette which is out-of-range: ")
					.append(palette).toString());
		}
		if (altPalette < 0) {
			GameScreen.logError(false,
					"ModifyPaletteAlphaUsingAltPalette: trying to use alpha palette of negative index!");
		}
		if (altPalette >= paletteCount) {
			GameScreen.logError(false, new StringBuffer()
					.append("ModifyPaletteAlphaUsingAltPalette: trying to use alpha palette which is out-of-range: ")
					.append(altPalette).toString());
		}
		hasAlpha = true;
		hasFullAlpha = true;
		for (int i = 0; i < palettes[palette].length; i++) {
			if ((palettes[palette][i] & 0xffffff) != 16711935 && palettes[palette][i] >> 24 != 0) {
				palettes[palette][i] &= 0xffffff;
				palettes[palette][i] |= (palettes[altPalette][i] & 0xff0000) << 8;
			}
		}
	}

	final void fetchPixels(int anim, int aframe, int rect, int[] out, int flip) {
		int k = moduleRefStart[anim] + aframe;
		readOffsets(moduleTypeBytes[k] & 0xff | (moduleFlagBytes[k] & 0xc0) << 2, rect, out,
				moduleFlagBytes[k] & 0xf ^ flip);
	}

	// Draws one frame of an animation
	public final void drawFrame(ClipTarget target, int anim, int aframe, int x, int y, int flags) {
		drawModuleFrame(target, anim, aframe, x, y, flags, 0, 0);
	}

	final void drawFrameInternal(ClipTarget target, int frame, int x, int y, int flags, int reserved1, int reserved2) {
		int savedPal = this.currentPalette;
		if (collectMode == 0) {
			int unusedFlag = runtimeFlags & 8;
		}
		int count = frameModuleCount(frame);
		if (count > 0) {
			for (int m = 0; m < count; m++) {
				int index = frameModuleStart[frame] + m;
				int flags2 = moduleFlags[index] & 0xff;
				int mod = moduleIndexLow[index] & 0xff | (flags2 & 0xc0) << 2;
				if ((spriteFlags & 0x4000) != 0 && (runtimeFlags & 0x10) == 0) {
					this.currentPalette = paletteIndexBytes[index] & 0xff;
				}
				int resolved;
				if ((flags2 & 0x10) == 0 && mappingIndex >= 0) {
					resolved = moduleMappings[mappingIndex][mod];
				} else {
					resolved = mod;
				}
				int bw;
				int bh2;
				if ((flags2 & 0x10) == 0) {
					bw = moduleWidth(resolved);
					bh2 = moduleHeight(resolved);
				} else {
					bw = 0;
					bh2 = 0;
				}
				short ax = moduleOffsetX[index];
				int ay = moduleOffsetY[index];
				if ((flags2 & 0x4) != 0) {
					int t = bw;
					bw = bh2;
					bh2 = t;
				}
				int dx;
				if ((flags & 1) != 0) {
					flags2 = flags2 & ~0x7 | flipMapB[flags2 & 0x7];
					dx = -ax - bw;
				} else {
					dx = ax;
				}
				if ((flags & 2) != 0) {
					flags2 = flags2 & ~0x7 | flipMapC[flags2 & 0x7];
					ay = -ay - bh2;
				}
				if ((flags & 4) != 0) {
					flags2 = flags2 & ~0x7 | flipMapD[flags2 & 0x7];
					int t = -ay - bh2;
					ay = dx;
					dx = t;
				}
				if (GameScreen.isFlagSet(11)) {
					int sw = GameScreen.getTableWidth();
					int sh = GameScreen.getTableHeight();
					dx = dx * sw / 100;
					ay = ay * sh / 100;
				}
				int px = x + dx;
				int py = y + ay;
				if ((flags2 & 0x10) != 0) {
					drawFrameCell(target, resolved, px, py, flags2 & 0xf, flags, reserved1);
				} else {
					paintModule(target, mod, px, py, flags2 & 0xf);
				}
			}
		}
		this.currentPalette = savedPal;
	}

	public final void drawModule(ClipTarget target, int frame, int x, int y, int flags) {
		drawFrameCell(target, frame, x, y, flags, 0, 0);
	}

	public final void drawModuleFrame(ClipTarget target, int anim, int aframe, int x, int y, int flags, int reserved1, int reserved2) {
		int index = moduleRefStart[anim] + aframe;
		int f = moduleTypeBytes[index] & 0xff;
		int frame = (moduleFlagBytes[index] & 0xc0) << 2 | f;
		int dx = moduleAnchorX[index];
		int dy = moduleAnchorY[index];
		int rot = moduleFlagBytes[index] & 0xf;
		if ((flags & 1) != 0) {
			rot = rot & ~0x7 | flipMapB[rot & 0x7];
			dx = -dx;
		}
		if ((flags & 2) != 0) {
			rot = rot & ~0x7 | flipMapC[rot & 0x7];
			dy = -dy;
		}
		int t;
		if ((flags & 4) != 0) {
			rot = rot & ~0x7 | flipMapD[rot & 0x7];
			t = dx;
			dx = -dy;
		} else {
			t = dy;
		}
		if (GameScreen.isFlagSet(11)) {
			int sw = GameScreen.getTableWidth();
			int sh = GameScreen.getTableHeight();
			dx = dx * sw / 100;
			t = t * sh / 100;
		}
		drawFrameCell(target, frame, x + dx, y + t, rot, 0, 0);
	}

	public final short[] computeWrap(String s, int width, int unused) {
		if (SpriteSheet.wrapBuffer == null) {
			SpriteSheet.wrapBuffer = new short[600];
		}
		int length = s.length();
		boolean savedDoubled = this.doubled;
		boolean savedUnderlined = this.underlined;
		int savedPal = this.currentPalette;
		int lineCnt = 0;
		boolean dbl = this.doubled;
		boolean und = this.underlined;
		int palNow = this.currentPalette;
		if (palNow >= 4095) {
			GameScreen.logError(false, "Warning: WrapTextB formatting can only save palettes up to 4095");
		}
		short lineW = 0;
		short lastSpace = 0;
		short segW = 0;
		int flagsWord = (palNow & 0xfff) | (dbl ? 4096 : 0) | (und ? 8192 : 0);
		short outPos = 1;
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				lineW = (short) ((short) spaceAdvance() + lineW);
				lastSpace = ((short) i);
				if (lineW > width) {
					for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; j--) {
						lineW -= (short) spaceAdvance();
					}
					int j;
					for (j = lastSpace; j < length && s.charAt(j) == ' '; j++, j = (short) j) {
					}
					lastSpace = (short) (j - 1);
					short[] nv = SpriteSheet.wrapBuffer;
					short o1 = (short) (outPos + 1);
					nv[outPos] = (short) (lastSpace + 1);
					short[] nv1 = SpriteSheet.wrapBuffer;
					short o2 = (short) (o1 + 1);
					nv1[o1] = lineW;
					short[] nv2 = SpriteSheet.wrapBuffer;
					outPos = (short) (o2 + 1);
					nv2[o2] = (short) flagsWord;
					if (palNow >= 4095) {
						GameScreen.logError(false,
								"Warning: WrapTextB formatting can only save palettes up to 4095");
					}
					flagsWord = (palNow & 0xfff) | (dbl ? 4096 : 0) | (und ? 8192 : 0);
					savedDoubled = dbl;
					lineW = 0;
					lineCnt = 0;
					savedPal = palNow;
					i = lastSpace;
					segW = 0;
					savedUnderlined = und;
				} else {
					savedDoubled = dbl;
					segW = 0;
					lineCnt = 1;
					savedUnderlined = und;
					savedPal = palNow;
				}
			} else if (c == '\\') {
				i++;
				char c2 = s.charAt(i);
				if (c2 == '^') {
					if (!dbl) {
						dbl = true;
					} else {
						dbl = false;
					}
				} else if (c2 == '_') {
					if (!und) {
						und = true;
					} else {
						und = false;
					}
				} else {
					int pal = (c2 & 0xff) - 48;
					if (pal < paletteCount) {
						palNow = pal;
					}
				}
			} else if (c == '\n') {
				short[] nv = SpriteSheet.wrapBuffer;
				short o1 = (short) (outPos + 1);
				nv[outPos] = (short) i;
				short[] nv1 = SpriteSheet.wrapBuffer;
				short o2 = (short) (o1 + 1);
				nv1[o1] = lineW;
				short[] nv2 = SpriteSheet.wrapBuffer;
				outPos = (short) (o2 + 1);
				nv2[o2] = (short) flagsWord;
				if (palNow >= 4095) {
					GameScreen.logError(false,
							"Warning: WrapTextB formatting can only save palettes up to 4095");
				}
				flagsWord = (palNow & 0xfff) | (dbl ? 4096 : 0) | (und ? 8192 : 0);
				lineW = 0;
				segW = 0;
				lineCnt = 0;
			} else {
				int glyph;
				if (c < ' ') {
					if (c == '\u0001') {
						i++;
						continue;
					}
					if (c != '\u0002') {
						continue;
					}
					i++;
					glyph = s.charAt(i);
				} else {
					glyph = charGlyph(c);
				}
				if (glyph > moduleTotal()) {
					glyph = 0;
				}
				int adv = charAdvance(glyph) + charSpacing();
				if (dbl) {
					adv++;
				}
				segW += (short) adv;
				lineW = (short) ((short) adv + lineW);
				if (lineW > width && lineCnt != 0) {
					for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; j--) {
						lineW -= (short) spaceAdvance();
					}
					short[] nv = SpriteSheet.wrapBuffer;
					short o1 = (short) (outPos + 1);
					nv[outPos] = (short) (lastSpace + 1);
					short[] nv1 = SpriteSheet.wrapBuffer;
					short o2 = (short) (o1 + 1);
					nv1[o1] = (short) (lineW - segW);
					short[] nv2 = SpriteSheet.wrapBuffer;
					outPos = (short) (o2 + 1);
					nv2[o2] = (short) flagsWord;
					if (palNow >= 4095) {
						GameScreen.logError(false,
								"Warning: WrapTextB formatting can only save palettes up to 4095");
					}
					palNow = savedPal;
					lineCnt = 0;
					lineW = 0;
					dbl = savedDoubled;
					flagsWord = (savedPal & 0xfff) | (savedDoubled ? 4096 : 0) | (savedUnderlined ? 8192 : 0);
					und = savedUnderlined;
					i = lastSpace;
				}
			}
		}
		short[] nv = SpriteSheet.wrapBuffer;
		short o1 = (short) (outPos + 1);
		nv[outPos] = (short) length;
		short[] nv1 = SpriteSheet.wrapBuffer;
		short o2 = (short) (o1 + 1);
		nv1[o1] = lineW;
		SpriteSheet.wrapBuffer[o2] = (short) flagsWord;
		SpriteSheet.wrapBuffer[0] = (short) (((short) (o2 + 1)) / 3);
		return SpriteSheet.wrapBuffer;
	}

	final void setMapping(int mapping) {
		this.mappingIndex = mapping;
	}

	public final int frameAdvanceAt(int i) {
		return frameAuxBytes[i] & 0xff;
	}

	final int anchorXOf(int i) {
		return moduleAnchorX[i];
	}

	final int anchorYOf(int i) {
		return moduleAnchorY[i];
	}

	final int rectWidthOf(int i) {
		return (spriteFlags & 0x400) == 0 && (runtimeFlags & 4) == 0 ? frameRectBytes[(i << 2) + 2] & 0xff
				: frameRectShorts[(i << 2) + 2] & 0xffff;
	}

	public final void setCharMap(short[] data) {
		charMapBuckets = data[0];
		charMap = new short[charMapBuckets][];
		int i = 0;
		int p = 1;
		while (i < charMapBuckets) {
			charMap[i] = new short[2];
			short[] pair = charMap[i];
			int q = p + 1;
			pair[0] = data[p];
			charMap[i][1] = data[q];
			i++;
			p = q + 1;
		}
		while (p < data.length) {
			int q = p + 1;
			short key = data[p];
			short count = data[q];
			short[] bucket = new short[(count << 1) + 2];
			bucket[0] = charMap[key][0];
			bucket[1] = charMap[key][1];
			p = q + 1;
			int k = 0;
			while (k < count) {
				int q2 = p + 1;
				bucket[(k << 1) + 2] = data[p];
				bucket[(k << 1) + 3] = data[q2];
				k++;
				p = q2 + 1;
			}
			charMap[key] = bucket;
		}
		// Font metrics come from the offsets of frame 0 and the space glyph
		baseOffset = -moduleOffsetYAt(0, 0);
		lineAscent = moduleOffsetYAt(0, 1) + baseOffset;
		lineHeight = moduleOffsetYAt(0, 2) - moduleOffsetYAt(0, 1);
		spaceWidth = moduleOffsetXAt(charGlyph(32), 0);
	}

	final int rectHeightOf(int i) {
		return (spriteFlags & 0x400) == 0 && (runtimeFlags & 4) == 0 ? frameRectBytes[(i << 2) + 3] & 0xff
				: frameRectShorts[(i << 2) + 3] & 0xffff;
	}

	final int rectLengthOf(int i) {
		return (spriteFlags & 0x400) == 0 && (runtimeFlags & 4) == 0 ? (int) frameRectBytes[i << 2]
				: (int) frameRectShorts[i << 2];
	}

	final int rectXOf(int i) {
		return (spriteFlags & 0x400) == 0 && (runtimeFlags & 4) == 0 ? (int) frameRectBytes[(i << 2) + 1]
				: (int) frameRectShorts[(i << 2) + 1];
	}

	public final int[] collisionRects(int frame) {
		int fm = 0;
		int n = countModuleMatches(frame, -1);
		int[] out;
		if (n > 0) {
			out = new int[n << 1];
			int count = frameModuleCount(frame);
			int k = 0;
			for (; fm < count; fm++) {
				int idx = frameModuleStart[frame] + fm;
				int flags = moduleFlags[idx] & 0xff;
				int mod = moduleIndexLow[idx] & 0xff | (flags & 0xc0) << 2;
				if ((flags & 0x10) == 0 && moduleType(mod) == 5) {
					out[k] = moduleOffsetXAt(frame, fm);
					out[k + 1] = moduleOffsetYAt(frame, fm);
					k += 2;
				}
			}
		} else {
			out = null;
		}
		return out;
	}

	final int rectCountOf(int i) {
		return frameRectStart != null ? frameRectStart[i + 1] - frameRectStart[i] : 0;
	}

	public final void attachCache(int slot) {
		this.activeCache = slot;
		if (paletteImageCache == null) {
			paletteImageCache = new BackBuffer[paletteCount][];
			for (int i = 0; i < paletteCount; i++) {
				paletteImageCache[i] = new BackBuffer[moduleCount];
			}
		}
	}

	public final void setPalette(int palette) {
		if (palette < paletteCount && palette >= 0) {
			this.currentPalette = palette;
			if (palette < 0) {
				GameScreen
						.logError(false,
								new StringBuffer().append("DeallocatePalette: invalid palette(").append(palette)
										.append(") passed")
										.toString());
			}
			if (palette >= 16) {
				GameScreen.logError(false,
						new StringBuffer().append("DeallocatePalette: palId(").append(palette)
								.append(") is bigger then MAX_SPRITE_PALETTES. Increase this value in GLLibConfig!")
								.toString());
			}

			if ((palette >= paletteCount ? 0 : this.palettes != null ? this.palettes[palette] != null ? 1 : 0 : 1) == 0) {
				GameScreen.logError(false, "SetCurrentPalette: palette data is not allocated!");
			}
		}
	}

	final void resetPalette(int i) {
		copyPaletteAlpha(i, paletteCount - 1);
	}

	public final void load(byte[] data, int unused) {
		try {
			if (data == null) {
				GameScreen.logError(false, "Cant load sprite, file[] is null");
			} else {
				int p1 = 0 + 1;
				int b0 = data[0] & 0xff;
				int p2 = p1 + 1;
				short version = (short) (b0 + ((data[p1] & 0xff) << 8));
				if (version != 1503) {
					GameScreen.logError(false,
							new StringBuffer()
									.append("ASprite.Load.Invalid BSprite version !  GLLib supports only (0x")
									.append(Integer.toHexString(1503))
									.append(")    this sprite version (0x")
									.append(Integer.toHexString(version)).append(")").toString());
				}
				int p3 = p2 + 1;
				int b1 = data[p2] & 0xff;
				int p4 = p3 + 1;
				int v1 = ((data[p3] & 0xff) << 8) + b1;
				int p5 = p4 + 1;
				int v2 = v1 + ((data[p4] & 0xff) << 16);
				int p6 = p5 + 1;
				this.spriteFlags = v2 + ((data[p5] & 0xff) << 24);
				int flags = this.spriteFlags;
				if ((flags & 0x2) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: Using BS_MODULES_XY but sprite_useModuleXY is FALSE!");
				}
				if ((flags & 0x40) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: Using BS_MODULES_USAGE but sprite_useModuleUsageFromSprite is FALSE!");
				}
				if ((flags & 0x2000) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: Using BS_FRAME_COLL_RC but sprite_useFrameCollRC is FALSE!");
				}
				if ((flags & 0x8) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: sprite has RAW format but this is not enabled, please set sprite_allowRAWSprites to TRUE");
				}
				if ((0x100000 & flags) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: sprite has BS_FM_INDEX_SHORT flag set but this is not enabled, please set sprite_forceShortIndexForFModules or sprite_allowShortIndexForFModules to TRUE");
				}
				if ((flags & 0x800) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: sprite has BS_NFM_SHORT flag set but this is not enabled, please set sprite_forceShortNumOfFModules or sprite_allowShortNumOfFModules to TRUE");
				}
				if ((0x200000 & flags) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: sprite has BS_AF_INDEX_SHORT flag set but this is not enabled, please set sprite_forceShortIndexForAFrames or sprite_allowShortIndexForAFrames to TRUE");
				}
				if ((flags & 0x80000) != 0) {
					GameScreen.logError(false,
							"Sprite Flag Error: sprite has BS_NAF_SHORT flag set but this is not enabled, please set sprite_forceShortNumOfAFrames or sprite_allowShortNumOfAFrames to TRUE");
				}
				int e = readAnchors(readFlagBytes(readLayers(readBoxes(readModules(p6, data), data), data), data), data);
				if (moduleCount > 0) {
					if ((this.spriteFlags & 0x1000000) != 0) {
						readPalettes(e, data, 16777215, 1);
					}
					moduleMappings = new short[16][];
					mappingIndex = -1;
					if ((this.spriteFlags & 0x1000) != 0) {
						// Frame rects were not exported, so compute them from the frame bounds
						int ft = moduleTotal();
						if (ft > 0) {
							if ((this.spriteFlags & 0x400) == 0 && (runtimeFlags & 4) == 0) {
								this.frameRectBytes = new byte[ft << 2];
								int i11 = 0;
								int i12 = 0;
								while (i11 < ft) {
									measureModules(frameRectTemp, i11, 0, 0, 0);
									byte[] op = this.frameRectBytes;
									int i13 = i12 + 1;
									op[i12] = (byte) frameRectTemp[0];
									byte[] op1 = this.frameRectBytes;
									int i14 = i13 + 1;
									op1[i13] = (byte) frameRectTemp[1];
									byte[] op2 = this.frameRectBytes;
									int i15 = i14 + 1;
									op2[i14] = (byte) (frameRectTemp[2] - frameRectTemp[0]);
									this.frameRectBytes[i15] =
											(byte) (frameRectTemp[3] - frameRectTemp[1]);
									i11++;
									i12 = i15 + 1;
								}
							} else {
								this.frameRectShorts = new short[ft << 2];
								int i11 = 0;
								int i12 = 0;
								while (i11 < ft) {
									measureModules(frameRectTemp, i11, 0, 0, 0);
									short[] oq = this.frameRectShorts;
									int i13 = i12 + 1;
									oq[i12] =
											(short) frameRectTemp[0];
									short[] oq1 = this.frameRectShorts;
									int i14 = i13 + 1;
									oq1[i13] =
											(short) frameRectTemp[1];
									short[] oq2 = this.frameRectShorts;
									int i15 = i14 + 1;
									oq2[i14] =
											(short) (frameRectTemp[2] - frameRectTemp[0]);
									this.frameRectShorts[i15] =
											(short) (frameRectTemp[3] - frameRectTemp[1]);
									i11++;
									i12 = i15 + 1;
								}
							}
						}
					} else if ((runtimeFlags & 4) != 0) {
						GameScreen.logWarning("SetForceShortFrameRC: You need to enable sprite_alwaysBsSkipFrameRc or export the sprite with BS_SKIP_FRAME_RC sprite flag to use this functionality!");
						runtimeFlags &= ~4;
					}
				}
			}
		} catch (Exception ex) {
			GameScreen.logError(false, new StringBuffer().append("Asprite.Load. error while loading sprite : ").append(ex).toString());
		}
	}

	final void loadModuleMap(int mapping, byte[] data) {
		if (moduleMappings[mapping] == null) {
			moduleMappings[mapping] = new short[moduleCount];
			for (int i = 0; i < moduleCount; i++) {
				moduleMappings[mapping][i] = ((short) i);
			}
		}
		if (data != null) {
			int i1;
			for (int i2 = 0; i2 < data.length; i2 = i1 + 1) {
				int i3 = i2 + 1;
				int b0 = data[i2] & 0xff;
				int i5 = i3 + 1;
				int key = b0 + ((data[i3] & 0xff) << 8);
				i1 = i5 + 1;
				int lo = data[i5] & 0xff;
				int value = ((data[i1] & 0xff) << 8) + lo;
				moduleMappings[mapping][key] = ((short) value);
			}
		}
	}

	final int getPalette() {
		return currentPalette;
	}

	final void releaseData() {
		moduleAnchorYs = null;
		moduleAnchorXs = null;
		moduleWidths = null;
		moduleHeights = null;
		moduleIndexLow = null;
		frameModuleCounts = null;
		moduleTypeBytes = null;
		frameAuxBytes = null;
		frameModuleStart = null;
		frameRectBytes = null;
		frameRectShorts = null;
		auxRectBytes = null;
		auxRectShorts = null;
		rectBytes = null;
		rectShorts = null;
		frameRectStart = null;
		rectAux = null;
		moduleRefStart = null;
		animAuxBytes = null;
		if (moduleMappings != null) {
			for (int i = 0; i < moduleMappings.length; i++) {
				moduleMappings[i] = null;
			}
			moduleMappings = null;
		}
		if (palettes != null) {
			for (int i = 0; i < palettes.length; i++) {
				palettes[i] = null;
			}
			palettes = null;
		}
		clearCaches();
		cachedImages = null;
		cachedX = null;
		cachedY = null;
		cachedW = null;
		cachedH = null;
		cachedFlags = null;
	}

	final void releaseBuffers() {
		unusedBytes = null;
		unusedTable = null;
		palettes = null;
		pixelData = null;
		pixelOffsets = null;
	}

	final int frameAdvanceCount() {
		return frameAuxBytes == null ? 0 : frameAuxBytes.length;
	}

	final int moduleTotal() {
		return frameModuleCounts == null ? 0 : frameModuleCounts.length;
	}

	final void clearCaches() {
		if (paletteImageCache != null) {
			for (int i = 0; i < paletteImageCache.length; i++) {
				paletteImageCache[i] = null;
			}
			paletteImageCache = null;
		}
		if (paletteIndexCache != null) {
			for (int i = 0; i < paletteIndexCache.length; i++) {
				paletteIndexCache[i] = null;
			}
			paletteIndexCache = null;
		}
	}

	final short[][] getCharMap() {
		return charMap;
	}

	final int lineHeight() {
		return scalePercent >= 0 ? lineHeight * scalePercent >> 8 : lineHeight;
	}

	final int lineAscent() {
		return scalePercent >= 0 ? lineAscent * scalePercent >> 8 : lineAscent;
	}

	public final void paintModule(ClipTarget target, int module, int x, int y, int flags) {
		if (mappingIndex >= 0) {
			module = moduleMappings[mappingIndex][module];
		}
		if (collectMode == 3) {
			GameScreen.logError(false,
					"PaintModule: Using OPERATION_MARK but sprite_useOperationMark is FALSE!");
		}
		int bw = moduleWidth(module);
		int bh = moduleHeight(module);
		int h;
		int w;
		if ((flags & 4) != 0) {
			h = bw;
			w = bh;
		} else {
			h = bh;
			w = bw;
		}
		if (moduleType(module) != 0 && target != null) {
			if (GameScreen.isFlagSet(7)) {
				target.setColor(GameScreen.swapChannels(moduleColors[module]));
			} else {
				target.setColor(moduleColors[module]);
			}
			if (GameScreen.isFlagSet(11)) {
				int sw = GameScreen.getTableWidth();
				int sh = GameScreen.getTableHeight();
				w = w * sw / 100;
				h = h * sh / 100;
			}
			switch (moduleTypes[module]) {
				case 1:
					{
						int rw = w - 1;
						int rh = h - 1;
						if (GameScreen.isFlagSet(10)) {
							int alpha = GameScreen.getTableValue(10, 1);
							GameScreen.drawBorderBox(target, x, y, rw, rh,
									moduleColors[module] & 0xffffff | alpha << 24);
							break;
						}
						GameScreen.drawRect(x, y, rw, rh);
						break;
					}
				case 2:
					if ((moduleColors[module] & ~0xffffff) != -16777216 && (moduleColors[module] & ~0xffffff) != 0) {
						if (GameScreen.isFlagSet(7)) {
							GameScreen.setColorArgb(GameScreen.swapChannels(moduleColors[module]));
							GameScreen.fillRegion(target, x, y, w, h);
							break;
						}
						GameScreen.setColorArgb(moduleColors[module]);
						GameScreen.fillRegion(target, x, y, w, h);
						break;
					}
					if (GameScreen.isFlagSet(10)) {
						GameScreen.setColorArgb(
								GameScreen.getTableValue(10, 1) << 24 | moduleColors[module] & 0xffffff);
						GameScreen.fillRegion(target, x, y, w, h);
						break;
					}
					GameScreen.fillRect(target, x, y, w, h);
					break;
				case 3:
				case 4:
					{
						int ch = findPolyOffset(module);
						if (ch != -1) {
							int startAngle = this.polyData[ch];
							short[] poly = this.polyData;
							ch++;
							short sv = poly[ch];
							if ((flags & 1) != 0) {
								startAngle = 180 - startAngle - sv;
							}
							int arcAngle;
							if ((flags & 2) != 0) {
								arcAngle = -sv;
								startAngle = -startAngle;
							} else {
								arcAngle = sv;
							}
							if ((flags & 4) != 0) {
								startAngle -= 90;
							}
							if (moduleTypes[module] == 3) {
								GameScreen.drawArc(x, y, w, h, startAngle, arcAngle);
								break;
							}
							GameScreen.fillArc(x, y, w, h, startAngle, arcAngle);
						}
						break;
					}
				case 6:
				case 7:
					{
						int ch = findPolyOffset(module);
						if (ch != -1) {
							short ax = this.polyData[ch];
							int ay = this.polyData[ch + 1];
							short bx = this.polyData[ch + 2];
							short[] poly = this.polyData;
							ch += 3;
							int by = poly[ch];
							int offsetA;
							int originX;
							int offsetB;
							if ((flags & 1) != 0) {
								offsetA = -ax;
								offsetB = -bx;
								originX = (GameScreen.absValue(offsetA) > GameScreen.absValue(offsetB)
										? GameScreen.absValue(offsetA) : GameScreen.absValue(offsetB)) + x;
							} else {
								originX = x;
								offsetB = bx;
								offsetA = ax;
							}
							int baseY;
							if ((flags & 2) != 0) {
								ay = -ay;
								by = -by;
								baseY = (GameScreen.absValue(ay) > GameScreen.absValue(by)
										? GameScreen.absValue(ay) : GameScreen.absValue(by)) + y;
							} else {
								baseY = y;
							}
							int pointAX;
							int originY;
							int pointBX;
							if ((flags & 4) != 0) {
								int span = GameScreen.absValue(ay) > GameScreen.absValue(by)
										? GameScreen.absValue(ay) : GameScreen.absValue(by);
								pointAX = -ay;
								originY = originX - x + y;
								pointBX = -by;
								originX = x - (baseY - y) + span;
							} else {
								pointBX = offsetB;
								originY = baseY;
								offsetB = by;
								pointAX = offsetA;
								offsetA = ay;
							}
							if (moduleTypes[module] == 6) {
								GameScreen.drawLine(originX, originY, originX + pointAX, originY + offsetA);
								GameScreen.drawLine(pointAX + originX, offsetA + originY, originX + pointBX, originY + offsetB);
								GameScreen.drawLine(originX, originY, originX + pointBX, originY + offsetB);
								break;
							}
							GameScreen.fillTriangle(originX, originY, pointAX + originX, offsetA + originY,
									pointBX + originX, offsetB + originY);
						}
						break;
					}
				case 8:
					{
						int x2 = x + w;
						int y2 = y + h;
						int x1;
						if ((flags & 1) != 0) {
							x1 = x2;
							x2 = x;
						} else {
							x1 = x;
						}
						int y1;
						if ((flags & 2) != 0) {
							y1 = y2;
							y2 = y;
						} else {
							y1 = y;
						}
						if ((flags & 4) != 0) {
							int tmp = x1;
							x1 = x2;
							x2 = tmp;
						}
						GameScreen.drawLine(target, x1, y1, x2, y2);
						break;
					}
				case 9:
					{
						int ch = findPolyOffset(module);
						if (ch != -1) {
							int colorA = moduleColors[module];
							int colorB = this.polyData[ch] & 0xffff | this.polyData[ch + 1] << 16 & ~0xffff;
							short[] poly = this.polyData;
							ch += 2;
							short sv = poly[ch];
							if ((flags & 1) == 0 || sv >= 2) {
								int tmp = colorB;
								colorB = colorA;
								colorA = tmp;
							}
							int endColor;
							if ((flags & 2) != 0 && sv > 1) {
								endColor = colorB;
							} else {
								endColor = colorA;
								colorA = colorB;
							}
							int direction;
							if (sv == 0) {
								direction = 4;
							} else if (sv == 1) {
								direction = 8;
							} else if (sv == 2) {
								direction = 16;
							} else {
								direction = 32;
							}
							if ((flags & 4) != 0) {
								if (direction == 4) {
									direction = 16;
								} else if (direction == 8) {
									direction = 32;
								} else if (direction == 16) {
									direction = 8;
								} else if (direction == 32) {
									direction = 4;
								}
							}
							GameScreen.drawVerticalGradient(x, y, w, h, colorA, endColor, direction);
						}
						break;
					}
				default:
					break;
			}
		} else if (collectMode == 1) {
			if (moduleType(module) == 5) {
				x -= w >> 1;
				y -= h >> 1;
			}
			if (x < SpriteSheet.boundsMinX) {
				SpriteSheet.boundsMinX = x;
			}
			if (y < SpriteSheet.boundsMinY) {
				SpriteSheet.boundsMinY = y;
			}
			if (x + w > boundsMaxX) {
				boundsMaxX = w + x;
			}
			if (y + h > boundsMaxY) {
				boundsMaxY = h + y;
			}
		} else if (w > 0 && h > 0) {
			if (GameScreen.isTargetSet(target)) {
				int cx = target.getClipX();
				int cy = GameScreen.getClipY(target);
				int cw = GameScreen.getClipWidth(target);
				int ch = GameScreen.getClipHeight(target);
				if (GameScreen.isFlagSet(11)) {
					int sw = GameScreen.getTableWidth();
					int sh = GameScreen.getTableHeight();
					int bw2 = sw * w / 100;
					int bh2 = sh * h / 100;
					if (bw2 + x < cx || y + bh2 < cy || x >= cx + cw || y >= cy + ch) {
						return;
					}
				} else if (x + w < cx || y + h < cy || x >= cx + cw || y >= cy + ch) {
					return;
				}
			}
			int[] pix = null;
			BackBuffer cached = null;
			if ((spriteFlags & 0x1000008) != 0) {
				if (paletteImageCache != null && paletteImageCache[this.currentPalette] != null) {
					cached = paletteImageCache[this.currentPalette][module];
				}
				if (moduleImageCache != null && moduleImageCache[this.currentPalette] != null) {
					pix = moduleImageCache[this.currentPalette][module];
				}
				if ((runtimeFlags & 8) != 0 && (paletteIndexCache == null || paletteIndexCache[module] == null)) {
					if (module < 0) {
						GameScreen.logError(false, new StringBuffer()
								.append("BuildPaletteIndexCacheImages: Module index is ").append(module)
								.append(", it can't be negative!").toString());
					}
					if (moduleCount != 0) {
						int last = module == -1 ? moduleCount - 1 : module;
						if (paletteIndexCache == null) {
							paletteIndexCache = new byte[moduleCount][];
						}
						// Decode with an identity palette so the output holds raw palette indices
						int savedPal = this.currentPalette;
						setPalette(0);
						int[] saveBuf = new int[this.paletteSize];
						int[] pal0 = this.palettes[0];
						System.arraycopy(pal0, 0, saveBuf, 0, this.paletteSize);
						int ps = this.paletteSize;
						while (--ps >= 0) {
							pal0[ps] = ps;
						}
						for (int m = module; m <= last; m++) {
							if (this.moduleType(m) == 0) {
								int area = this.moduleWidth(m) * this.moduleHeight(m);
								if (paletteIndexCache[m] == null) {
									paletteIndexCache[m] = new byte[area];
								}
								int[] mp = this.modulePixels(m);
								byte[] dst = paletteIndexCache[m];
								while (--area >= 0) {
									dst[area] = (byte) mp[area];
								}
							}
						}
						setPalette(savedPal);
						System.arraycopy(saveBuf, 0, this.palettes[0], 0, this.paletteSize);
					}
				}
				boolean localAlpha = this.hasAlpha;
				if ((runtimeFlags & 8) != 0) {
					if (pix == null && (runtimeFlags & 8) == 0) {
						pix = this.modulePixels(module);
					}
					if (GameScreen.isEnabled && GameScreen.getFlagMask() != 0) {
						if ((runtimeFlags & 8) != 0) {
							pix = GameScreen.renderFrame(target, paletteIndexCache[module], palettes[this.currentPalette],
									x, y, bw, bh, flags, this.hasAlpha, this.hasFullAlpha);
						} else {
							pix = GameScreen.renderEffect(target, pix, x, y, bw, bh,
									flags, localAlpha, this.hasFullAlpha);
						}
						if (pix == null) {
							return;
						}
						localAlpha = GameScreen.colorKeyed;
						bw = GameScreen.srcWidth;
						bh = GameScreen.srcHeight;
						h = bh;
						flags = 0;
						w = bw;
					} else if ((runtimeFlags & 8) != 0) {
						pix = SpriteSheet.getTempBuffer(null);
						int[] palNow = this.palettes[this.currentPalette];
						byte[] idxs = this.paletteIndexCache[module];
						int len = idxs.length;
						while (--len >= 0) {
							pix[len] = palNow[idxs[len] & 0xff];
						}
					}
					if (this.checkImage(pix, x, y, w, h, flags, 0, 0)) {
						GameScreen.drawRgbFull(target, pix, 0, bw, x, y, bw, bh, localAlpha, localAlpha,
								flags, this.alphaLevel, true);
					}
				} else if (cached == null) {
					if (pix == null) {
						pix = this.modulePixels(module);
					}
					if (pix != null) {
						if (GameScreen.isEnabled && GameScreen.getFlagMask() != 0) {
							pix = GameScreen.renderEffect(target, pix, x, y, bw, bh,
									flags, localAlpha, this.hasFullAlpha);
							if (pix == null) {
								return;
							}
							localAlpha = GameScreen.colorKeyed;
							w = GameScreen.srcWidth;
							bh = GameScreen.srcHeight;
							h = bh;
							flags = 0;
							bw = w;
						}
						if (this.activeCache >= 0) {
							if (this.paletteImageCache == null) {
								this.paletteImageCache = new BackBuffer[this.paletteCount][];
								for (int i4 = 0; i4 < this.paletteCount; i4++) {
									this.paletteImageCache[i4] = new BackBuffer[this.moduleCount];
								}
							}
							BackBuffer nb;
							if ((flags & 4) != 0) {
								nb = GameScreen.newImageFrom(pix, h, w, this.hasAlpha);
							} else {
								nb = GameScreen.newImageFrom(pix, w, h, this.hasAlpha);
							}
							this.cacheImage(module, nb);
							if (this.checkImage(nb, x, y, w, h, flipMapA[flags & 0x7], 0, 0)) {
								if (flipMapA[flags & 0x7] == 0) {
									target.drawImage(nb, x, y, 0);
								} else if ((flags & 4) != 0) {
									target.drawBitmapRegion(nb, 0, 0, h, w, flipMapA[flags & 0x7], x, y, 0);
								} else {
									target.drawBitmapRegion(nb, 0, 0, w, h, flipMapA[flags & 0x7], x, y, 0);
								}
							}
						} else {
							GameScreen.drawRgbEx(target, pix, 0, bw, x, y, bw, bh, localAlpha, localAlpha,
									flags);
						}
					}
				} else if (GameScreen.isEnabled && GameScreen.getFlagMask() != 0) {
					int[] pix1 = GameScreen.processSpriteEffects(target, cached, x, y, bw, bh, flags, localAlpha,
							this.hasFullAlpha);
					if (pix1 != null) {
						boolean effectAlpha = GameScreen.colorKeyed;
						int effectWidth = GameScreen.srcWidth;
						GameScreen.drawRGB(target, pix1, 0, effectWidth, x, y, effectWidth, GameScreen.srcHeight,
								effectAlpha);
					}
				} else {
					int bV1 = this.moduleWidth(module);
					int bW1 = this.moduleHeight(module);
					this.cacheImage(module, cached);
					if (this.checkImage(cached, x, y, bV1, bW1, flipMapA[flags & 0x7], 0, 0)) {
						if (flipMapA[flags & 0x7] == 0) {
							target.drawImage(cached, x, y, 0);
						} else {
							target.drawBitmapRegion(cached, 0, 0, bV1, bW1, flipMapA[flags & 0x7], x, y, 0);
						}
					}
				}
			}
		}
	}

	public final void buildPaletteCache(int palette, int from, int to, int unused) {
		this.ensureCacheArrays(palette);
		if (this.moduleCount != 0) {
			int last = to == -1 ? this.moduleCount - 1 : to;
			if ((this.spriteFlags & 0x1000008) != 0) {
				int savedPal = this.currentPalette;
				this.currentPalette = palette;
				for (; from <= last; from++) {
					if (this.moduleType(from) == 0) {
						int w = this.moduleWidth(from);
						int h = this.moduleHeight(from);
						if (w > 0 && h > 0) {
							int[] px = this.modulePixels(from);
							if (px != null) {
								this.cacheIntImage(px, w, h, palette, from);
							}
						}
					}
				}
				this.currentPalette = savedPal;
			}
		}
	}

	final void setFlip(boolean flag) {
		if (flag) {
			this.runtimeFlags |= 0x10;
		} else {
			this.runtimeFlags &= ~0x10;
		}
	}

	final void buildFrameCaches(int unused1, int frame, int endFrame, int unused2) {
		int end = endFrame == -1 ? this.moduleTotal() : endFrame;
		for (; frame < end; frame++) {
			this.buildModuleCache(0, frame, -1);
		}
	}

	public final void prepareText(String s) {
		measureText(s, null);
	}

	static {
		byte[] iendTag = {73, 69, 78, 68};
		byte[] ihdrTailRgba = {8, 6, 0, 0, 0};
		SpriteSheet.pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
		SpriteSheet.chunkIhdr = new byte[]{73, 72, 68, 82};
		SpriteSheet.chunkPlte = new byte[]{80, 76, 84, 69};
		SpriteSheet.chunkTrns = new byte[]{116, 82, 78, 83};
		SpriteSheet.chunkIdat = new byte[]{73, 68, 65, 84};
		SpriteSheet.pngIhdrTail = new byte[]{8, 3, 0, 0, 0};
		SpriteSheet.pngIendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
		SpriteSheet.zlibHeader = new byte[]{120, -100, 1};
		SpriteSheet.crcTable = new int[256];
		SpriteSheet.verbose = false;
		SpriteSheet.clipEnabled = false;
		SpriteSheet.scaleBase = 0;
		SpriteSheet.unusedCounter = 0;
		initialized = true;
		SpriteSheet.scratchArray = null;
		SpriteSheet.wrapStart = -1;
		SpriteSheet.wrapEnd = -1;
		SpriteSheet.wrapMax = -1;
		SpriteSheet.savedWrapStart = -1;
		SpriteSheet.savedWrapEnd = -1;
		SpriteSheet.collectMode = 0;
		SpriteSheet.designWidth = 400;
		SpriteSheet.designHeight = 240;
		SpriteSheet.pendingState = 0;
		SpriteSheet.flipMapA = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
		SpriteSheet.flipMapB = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
		SpriteSheet.flipMapC = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
		SpriteSheet.flipMapD = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
		SpriteSheet.frameRectTemp = new int[4];
		SpriteSheet.defaultFlag = true;
		SpriteSheet.fastPathEnabled = false;
		SpriteSheet.separatorChar = '|';
	}
}
