/*
 * Keeps up to five scrollable tile layers and a small two-channel sound system in static state,
 * and gives each instance its own sprite animation. setScreenRect must run before any layer call.
 * setLayerDataChecked then loads a layer's cell and flag bytes, and paintLayers either draws the
 * visible cells straight to the target or redraws only newly exposed rows and columns into a
 * wrap-around buffer image, which it then copies out in up to four pieces. Sound requests from any
 * thread are queued per channel as five-int commands, and a thread started by init drains the
 * queues about every 62 ms and drives the players. Instances keep an animation id, frame, elapsed
 * time and repeat count, which update advances and draw paints.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;

//
// Tile-based layer renderer + queued background sound playback.
//
class Sprite implements Runnable {

	/**
	 * Shared view and tile geometry: [0] and [1] are the view width and height, and [2] and [5]
	 * are the tile width and height; setScreenRect sets [4] and [7] to zero.
	 */
	private static int[] tileParams;
	/**
	 * Percent scale for channel volume, set to 100 by init; getSoundVolume divides the player
	 * level back by it.
	 */
	static int volumeScale;
	static int soundCount;
	/**
	 * Set at the end of init; most sound methods return early, false or -1 until then.
	 */
	private static boolean ready;
	/**
	 * Per layer, 18 ints: [0] and [1] must both be 1 to paint, [2] and [3] are the cell counts,
	 * [5] and [6] the map size in pixels, [7] and [8] the buffer image size, [9] to [12] the first
	 * column, first row, last column and last row already in the buffer (-1 for none), [13] and
	 * [14] the scroll, [15] the flag bits, and [16] and [17] extra scroll that paintLayers adds.
	 */
	private static int[][] layerState;
	/**
	 * [layer][0] holds one byte per cell, a tile index in which 255 means empty; [layer][1] holds
	 * one flag byte per cell, or is null.
	 */
	private static byte[][][] layerData;
	/**
	 * One buffer image per layer, which another layer may share through setLayerDataChecked;
	 * layerGraphics holds its drawing surface.
	 */
	private static Image[][] layerImages;
	private static Graphics[][] layerGraphics;
	private static int[][] layerMasks;
	/**
	 * Per layer, up to RUN_CAPACITY rectangles (x, y, width, height in buffer pixels) of buffer
	 * area redrawn since runCount was last reset; drawLayerCells clips its non-direct stamps to
	 * them.
	 */
	private static int[][][] layerRuns;
	/**
	 * Number of runs filled. All layers share this one counter, and paintLayers resets it for each
	 * buffered layer that has run tracking on.
	 */
	private static int runCount;
	/**
	 * Sheet used to paint each layer's cells.
	 */
	private static SpriteSheet[] layerSprites;
	private static SpriteSheet[][] spriteTable;
	private static byte[][][] layerTiles;
	private static byte[] tileGeometry;
	private static byte[] tileOffsets;
	private static byte[][][][] tileCache;
	/**
	 * Raw bytes per sound slot; kept only when no cached player was built from them.
	 */
	private static byte[][] soundData;
	/**
	 * Type code per slot, turned into a MIME type by MathUtil.getMimeType.
	 */
	private static int[] soundType;
	private static int[] soundLength;
	private static String[] soundNames;
	/**
	 * Player now assigned to each channel; it may be the same object as a soundPlayers entry.
	 */
	private static MediaPlayerControl[] players;
	/**
	 * Per-sound players built once by loadSoundData with create; releasePlayer stops these but
	 * does not close them.
	 */
	private static MediaPlayerControl[] soundPlayers;
	private static long[] startTimes;
	/**
	 * Sound index held by each channel, -1 when the channel holds nothing.
	 */
	private static int[] currentSound;
	/**
	 * Priority of the running sound; a new start needs a priority number not greater than this.
	 */
	private static int[] playPriority;
	/**
	 * Channel state: 0 released, 1 prepared or stopped, 2 started, 3 paused.
	 */
	private static int[] playState;
	private static int[] playVolume;
	private static int[] loopCount;
	/**
	 * Thread running run(), which keeps looping while this field is non-null.
	 */
	private static Thread thread;
	private static Sprite instance;
	/**
	 * Ring buffers of 7 commands per channel, 5 ints each: command, sound, priority, volume,
	 * loops. queueIndex gives the offset of a slot.
	 */
	private static int[] queue;
	/**
	 * Slot 0 to 6 of each channel's oldest command.
	 */
	private static int[] queueHead;
	/**
	 * Queued commands per channel, 0 to 7.
	 */
	private static int[] queueCount;
	/**
	 * Set while processQueue runs, so that a second caller returns at once.
	 */
	private static boolean processing;
	/**
	 * Scratch for popCommand: five command ints, plus the queue length before the pop in [5].
	 */
	private static int[] commandBuffer;
	private static int[] volumeFades;
	private static int[] panFades;
	private static int[] effectStates;
	private static int[] effectMask;
	private static boolean[] syncChannels;
	private static int[] effectPhase;
	/**
	 * Milliseconds per animation time unit: 1000 / 18 = 55 with integer division.
	 */
	private static int tickMs = 1000 / 18;
	/**
	 * Animation id meaning no animation; it is negative, so animId >= 0 checks reject it.
	 */
	public static int noSprite = -1;
	/**
	 * Number of sound channels; it sizes every per-channel array.
	 */
	private static final int CHANNELS = 2;
	private static boolean loadingLocator = false;
	/**
	 * Step-index change per code; decodeAdpcm looks it up with the 3-bit magnitude, so it reads
	 * only the first eight entries.
	 */
	static final short[] ADPCM_INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	/**
	 * 89 quantizer step sizes; decodeAdpcm holds stepIndex in 0 to 88, so every lookup lands in
	 * range.
	 */
	static final short[] ADPCM_STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
			544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
			3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
			13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
	/**
	 * Set by setScreenRect; setLayerDataChecked, paintLayers and resetLayerState do nothing before
	 * it.
	 */
	private static boolean layersReady = false;
	/**
	 * Number of layer slots that setScreenRect allocates.
	 */
	private static int layerCount = 5;
	/**
	 * When the layer being drawn equals overlayLayer and overlaySource is above 0, drawLayerRuns
	 * paints the same cell of layer overlaySource over each tile in the way overlayMode selects;
	 * paintLayers(-1) skips overlaySource.
	 */
	private static int overlayLayer = -1;
	private static int overlaySource = -1;
	private static int overlayMode = 0;
	/**
	 * Run slots per layer; at most eight runs may be added between resets of runCount.
	 */
	private static final int RUN_CAPACITY = 8;

	/**
	 * Flip and transform bits passed to paintAnimFrame.
	 */
	int drawFlags;
	SpriteSheet sprite;
	/**
	 * Current animation id, noSprite when there is none.
	 */
	private int animId;
	private int frame;
	/**
	 * Milliseconds gathered toward the current frame's duration; setFrame resets it.
	 */
	public int elapsed;
	/**
	 * Passes left after the current one: 0 finishes at the last frame, and a negative value loops
	 * forever.
	 */
	private int repeats;
	private boolean finished;
	/**
	 * When not -1, draw passes it as an effect parameter; reset sets it to -1.
	 */
	private int volumeId;
	/**
	 * When not -1, draw wraps painting in effect 11, scaled by this value; setOffset sets it.
	 */
	private int soundId;
	/**
	 * Palette index swapped in during draw; -1 keeps the sheet's own palette.
	 */
	private int priority;
	int posX;
	int posY;

	/**
	 * Creates an empty instance with no sheet and no animation, in the finished state.
	 */
	Sprite() {
		reset();
	}

	/**
	 * reset runs first, so the position and the sheet are the only state that differs from the
	 * defaults.
	 */
	Sprite(SpriteSheet sprite, int posX, int posY) {
		reset();
		this.posX = posX;
		this.posY = posY;
		setSprite(sprite);
	}

	private static void setVolumeFade(int mode, int channel, int target, int duration) {
		if (0 != 0) {
			int offset = channel * 3;
			volumeFades[offset + 0] = mode;
			volumeFades[offset + 1] = target;
			volumeFades[offset + 2] = duration;
		}
	}

	private static void setPanFade(int mode, int channel, int target, int duration) {
		if (0 != 0) {
			int offset = channel * 3;
			panFades[offset + 0] = mode;
			if (mode != 1) {
				panFades[offset + 1] = target;
				panFades[offset + 2] = duration;
			}
		}
	}

	/**
	 * Must run before any other layer call. It allocates the per-layer arrays for layerCount
	 * slots, which discards any earlier layers, records the view and tile sizes, and sets
	 * layersReady. Tile sizes are stored as given and later used through division, so they need
	 * not be powers of two.
	 */
	static void setScreenRect(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
		tileParams = new int[8];
		layerState = (int[][]) Array.newInstance(int.class, new int[] {layerCount, 18});
		layerImages = (Image[][]) Array.newInstance(Image.class, new int[] {layerCount, 1});
		layerGraphics = (Graphics[][]) Array.newInstance(Graphics.class, new int[] {layerCount, 1});
		if (0 == 0 || tileWidth > 0 && tileHeight > 0) {
			layerData = (byte[][][]) Array.newInstance(byte[].class, new int[] {layerCount, 2});
			layerSprites = new SpriteSheet[layerCount];
			if (0 != 0) {
				spriteTable = new SpriteSheet[layerCount][];
			}
			if (0 != 0) {
				int shiftX = MathUtil.log2(tileWidth);
				int shiftY = MathUtil.log2(tileHeight);
				tileParams[3] = shiftX;
				tileParams[2] = 1 << shiftX;
				tileParams[4] = tileParams[2] - 1;
				tileParams[6] = shiftY;
				tileParams[5] = 1 << shiftY;
				tileParams[7] = tileParams[5] - 1;
			} else {
				tileParams[2] = tileWidth;
				tileParams[4] = 0;
				tileParams[5] = tileHeight;
				tileParams[7] = 0;
			}
		}
		if (1 != 0) {
			layerRuns = (int[][][]) Array.newInstance(int.class, new int[] {layerCount, RUN_CAPACITY, 4});
		}
		if (0 != 0) {
			layerMasks = new int[layerCount][];
		}
		tileParams[0] = viewWidth;
		tileParams[1] = viewHeight;
		layersReady = true;
	}

	private static byte[] getLayerBytes(int layer, int type, int tileX, int tileY) {
		byte[] bytes;
		if (0 != 0) {
			int block = tileX / tileGeometry[2] + tileY / tileGeometry[3] * tileGeometry[0];
			bytes = tileCache[layer][block][type];
		} else {
			bytes = layerData[layer][type];
		}
		return bytes;
	}

	/**
	 * Reads one unsigned cell byte at a tile position.
	 */
	private static final int getCellValue(int layer, int type, int tileX, int tileY) {
		return readCellAt(layer, type, tileX, tileY, false);
	}

	/**
	 * Prepares a channel for a sound without starting it. It acts only when the channel is not
	 * started or the new priority number is not greater than the running one, and only when the
	 * sound differs or the channel is released; otherwise the channel is left untouched. Example:
	 * on a channel started at priority 5, a request at 3 goes ahead and a request at 7 is ignored.
	 */
	private static void startSound(int channel, int sound, int priority) throws MediaException {
		if (1 != 0 && (playState[channel] != 2 || playPriority[channel] >= priority) && (currentSound[channel] != sound || playState[channel] == 0)) {
			int previous = currentSound[channel];
			// Drops the previous player first; a player shared with soundPlayers is stopped but
			// not closed.
			releasePlayer(channel);
			if (1 != 0) {
				// Reuses the cached per-sound player when loadSoundData built one.
				players[channel] = soundPlayers[sound];
			}
			if (0 != 0 && players[channel] == null && soundNames[sound] != null) {
				loadingLocator = true;
				players[channel] = SoundFactory.createPlayerFromLocator(soundNames[sound]);
				loadingLocator = false;
			}
			// Without a cached player, a new one is built from the raw bytes; if there are no
			// bytes, the channel stays released (state 0, sound -1).
			if (players[channel] == null) {
				if (soundData[sound] == null) {
					return;
				}
				players[channel] = SoundFactory.createPlayer(new ByteArrayInputStream(soundData[sound]), MathUtil.getMimeType(soundType[sound]));
			}
			if (players[channel] != null) {
				if (0 == 0) {
					players[channel].realize();
				}
				if (1 == 0) {
					players[channel].prefetch();
				}
				playState[channel] = 1;
				currentSound[channel] = sound;
				// Also stops the previous sound's cached player if it still reports state 400.
				if (previous >= 0 && previous < soundCount && 1 != 0 && getPlayerState(previous) == 400) {
					soundPlayers[previous].stop();
				}
			}
		}
	}

	/**
	 * Sends a MIDI control change through the channel's player: status 0xB0 ORed with midiChannel
	 * (0 to 15), controller 7, and the data value volume (0 to 127). Needs a non-null player that
	 * offers MIDIControl; returns true only when the control exists.
	 */
	static boolean setMidiVolume(int channel, int midiChannel, int volume) {
		if (!ready) {
			return false;
		}
		if (0 != 0) {
			effectStates[(channel * 16 + midiChannel) * 9 + 3] = volume;
		}
		if (1 != 0) {
			MidiChannelControl control = (MidiChannelControl) ((ControlProvider) players[channel]).getControl("MIDIControl");
			if (control != null) {
				control.shortMidiEvent(midiChannel | 0xb0, 7, volume);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets a layer's scroll position. y goes through adjustedPos, so on a vertically flipped layer
	 * it is measured from the bottom. With clamp flags 16 (x) and 32 (y) set, the value is held
	 * between 0 and the layer size minus the view size minus 1; for example, width 640, view 240
	 * and x 500 give 399.
	 */
	static final void setLayerOffset(int layer, int x, int y) {
		layerState[layer][13] = x;
		layerState[layer][14] = adjustedPos(layer, y);
		if (hasFlag(layer, 16)) {
			if (layerState[layer][13] < 0) {
				layerState[layer][13] = 0;
			} else if (layerState[layer][13] + tileParams[0] >= layerState[layer][5]) {
				layerState[layer][13] = layerState[layer][5] - tileParams[0] - 1;
			}
		}
		if (hasFlag(layer, 32)) {
			if (layerState[layer][14] < 0) {
				layerState[layer][14] = 0;
			} else if (layerState[layer][14] + tileParams[1] >= layerState[layer][6]) {
				layerState[layer][14] = layerState[layer][6] - tileParams[1] - 1;
			}
		}
	}

	/**
	 * Returns the tile index byte at a cell (0 to 255, where 255 is empty); tileY passes through
	 * adjustedPos just like a pixel coordinate.
	 */
	static final int getTileFrame(int layer, int tileX, int tileY) {
		int row = adjustedPos(layer, tileY);
		int value;
		if (0 != 0) {
			value = readCellAt(layer, 0, tileX, row, true);
			if (0 != 0 && spriteTable[layer] != null) {
				value >>= layerState[layer][4];
			}
		} else {
			value = getCellValue(layer, 0, tileX, row);
			if (0 != 0 && spriteTable[layer] != null) {
				value >>= layerState[layer][4];
			}
		}
		return value;
	}

	/**
	 * Returns the cell's flag byte, or 0 when the layer was loaded without a flag array.
	 */
	static final int getTileFlags(int layer, int tileX, int tileY) {
		int row = adjustedPos(layer, tileY);
		return getLayerBytes(layer, 1, tileX, row) == null ? 0 : getCellValue(layer, 1, tileX, row);
	}

	/**
	 * Splits a linear cell index into column and row by the layer's cells per row.
	 */
	private static final byte[] getLayerBytesAt(int layer, int type, int index) {
		int cellsX = layerState[layer][2];
		return getLayerBytes(layer, type, index % cellsX, index / cellsX);
	}

	private static final int getCellRaw(int layer, int type, int index) {
		return readCell(layer, type, index, false);
	}

	/**
	 * Stamps a sprite frame (mode 0) or a rectangle (modes 1 to 3) into a layer's wrap-around
	 * buffer at layer position x, y. It works out the drawn box from the frame size and flip bits,
	 * maps x and y into buffer space relative to the tile-aligned scroll origin, then paints up to
	 * four copies, one for each side of the buffer's wrap edges. Unless direct is set, it paints
	 * only inside runs recorded since runCount was last reset, and does nothing when there are
	 * none.
	 */
	private static void drawLayerCells(int layerMode, int layer, SpriteSheet cells, int unused, int index, int x, int y, int width, int height, int flags, boolean direct) {
		if (1 == 0 || runCount != 0 || direct) {
			int[] stateRow = layerState[layer];
			int frameW;
			int top;
			// starts as the frame height; after the transform below it is the horizontal extent
			int spanX;
			int left;
			// Mode 0 takes the box offset and size from the frame; modes 1 to 3 use width and
			// height from the anchor; any other mode gives an empty box.
			if (layerMode == 0) {
				left = cells.getFrameX(index);
				top = cells.getFrameY(index);
				frameW = cells.getFrameWidth(index);
				spanX = cells.getFrameHeight(index);
			} else if (layerMode != 1 && layerMode != 2 && layerMode != 3) {
				left = 0;
				spanX = 0;
				frameW = 0;
				top = 0;
			} else {
				top = 0;
				left = 0;
				spanX = height;
				frameW = width;
			}
			// Bit 1 mirrors the box horizontally: a frame spanning 2 to 10 now spans -10 to -2.
			if ((flags & 1) != 0) {
				left = -left - frameW;
			}
			if ((flags & 2) != 0) {
				top = -top - spanX;
			}
			int spanY;
			int topEdge;
			// Bit 4 swaps the axes, so width and height trade places and the new left edge comes
			// from the old vertical extent.
			if ((flags & 4) != 0) {
				spanY = frameW;
				topEdge = left;
				left = -top - spanX;
			} else {
				spanY = spanX;
				spanX = frameW;
				topEdge = top;
			}
			// On a bottom-up layer, y is flipped before it is mapped.
			int row = adjustedPos(layer, y);
			int scrollX = stateRow[13];
			int scrollY = stateRow[14];
			int tileW;
			int tileH;
			if (0 != 0 && hasFlag(layer, 256)) {
				tileW = stateRow[2];
				tileH = stateRow[3];
			} else {
				tileW = tileParams[2];
				tileH = tileParams[5];
			}
			// The scroll is rounded down to a tile boundary even when it is negative: with
			// 16-pixel tiles, scroll -5 gives origin -16 and scroll 37 gives 32.
			int modX = scrollX % tileW;
			int modY = scrollY % tileH;
			int originX = scrollX - (modX < 0 ? tileW + modX : modX);
			int originY = scrollY - (modY < 0 ? tileH + modY : modY);
			// Position relative to that origin; the buffer keeps the origin tile at bufferX,
			// bufferY.
			int localX = x - originX;
			int localY = row - originY;
			// Layers that wrap or clamp on an axis fold a negative origin into the buffer's range,
			// so the modulo below is not negative.
			if (hasFlag(layer, 273) && originX < 0) {
				originX = originX % stateRow[7] + stateRow[7];
			}
			if (hasFlag(layer, 290) && originY < 0) {
				originY = originY % stateRow[8] + stateRow[8];
			}
			// bufferX, bufferY is where the origin sits in the buffer, and restW, restH is the
			// room left before the right and bottom wrap edges. Example: buffer 256 and origin 240
			// give bufferX 240 and restW 16.
			int bufferX = originX % stateRow[7];
			int bufferY = originY % stateRow[8];
			int restW = stateRow[7] - bufferX;
			int restH = stateRow[8] - bufferY;
			Graphics gr = layerGraphics[layer][0];
			if (0 != 0) {
				SpriteSheet.setTargetSize(layerState[layer][7], layerState[layer][8]);
			}
			// Saved so that each piece below can start again from the caller's clip, because
			// clipRect only narrows it.
			int clipX = MathUtil.getClipX(gr);
			int clipY = MathUtil.getClipY(gr);
			int clipW = MathUtil.getClipWidth(gr);
			int clipH = MathUtil.getClipHeight(gr);
			int count = 1;
			if (1 != 0 && !direct) {
				count = runCount;
			}
			int bufferHeight = layerState[layer][8];
			// A non-direct stamp is drawn once per recorded run, newest first, with the run
			// rectangle as an extra clip.
			while (--count >= 0) {
				int[] runRow;
				if (1 != 0 && !direct) {
					runRow = layerRuns[layer][count];
					// Turns the run's buffer x into an origin-relative x; a run left of bufferX
					// lies past the wrap edge, so the buffer width is added. Runs that the box
					// does not overlap are skipped.
					int runX = runRow[0] - bufferX;
					if (runRow[0] < bufferX) {
						runX += stateRow[7];
					}
					if (localX + left >= runRow[2] + runX) {
						continue;
					}
					if (localX + left + spanX < runX) {
						continue;
					}
					int runY = runRow[1] - bufferY;
					if (runRow[1] < bufferY) {
						runY += stateRow[8];
					}
					if (localY + topEdge >= runRow[3] + runY) {
						continue;
					}
					if (localY + topEdge + spanY < runY) {
						continue;
					}
				} else {
					runRow = null;
				}
				// First piece: the part of the box before the right wrap edge, drawn at bufferX +
				// localX.
				if (localX + left < restW) {
					if (localY + topEdge < restH) {
						MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
						MathUtil.clipRect(gr, bufferX, bufferY, restW, restH);
						if (1 != 0 && !direct) {
							MathUtil.clipRect(gr, runRow[0], runRow[1], runRow[2], runRow[3]);
						}
						if (layerMode == 0) {
							cells.paintFrame(gr, index, bufferX + localX, bufferY + localY, flags, width, height);
						} else if (layerMode == 1) {
							MathUtil.drawRect(gr, bufferX + localX, bufferY + localY, width, height);
						} else if (layerMode == 2) {
							MathUtil.fillRect(gr, bufferX + localX, bufferY + localY, width, height);
						} else if (layerMode == 3) {
							MathUtil.fillAlphaRect(gr, bufferX + localX, bufferY + localY, width, height);
						}
					}
					// The part that crosses the bottom wrap edge goes to the top of the buffer, at
					// localY - restH.
					if (localY + topEdge + spanY >= restH && bufferY != 0) {
						MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
						MathUtil.clipRect(gr, bufferX, 0, restW, bufferY);
						if (1 != 0 && !direct) {
							MathUtil.clipRect(gr, runRow[0], runRow[1], runRow[2], runRow[3]);
						}
						if (layerMode == 0) {
							cells.paintFrame(gr, index, bufferX + localX, localY - restH, flags, width, height);
						} else if (layerMode == 1) {
							MathUtil.drawRect(gr, bufferX + localX, localY - restH, width, height);
						} else if (layerMode == 2) {
							MathUtil.fillRect(gr, bufferX + localX, localY - restH, width, height);
						} else if (layerMode == 3) {
							MathUtil.fillAlphaRect(gr, bufferX + localX, localY - restH, width, height);
						}
					}
				}
				// The part that crosses the right wrap edge goes to the left side of the buffer,
				// at localX - restW; the last block inside handles the corner.
				if (localX + left + spanX >= restW && bufferX != 0) {
					if (localY + topEdge < restH) {
						MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
						MathUtil.clipRect(gr, 0, bufferY, bufferX, restH);
						if (1 != 0 && !direct) {
							MathUtil.clipRect(gr, runRow[0], runRow[1], runRow[2], runRow[3]);
						}
						if (layerMode == 0) {
							cells.paintFrame(gr, index, localX - restW, bufferY + localY, flags, width, height);
						} else if (layerMode == 1) {
							MathUtil.drawRect(gr, localX - restW, bufferY + localY, width, height);
						} else if (layerMode == 2) {
							MathUtil.fillRect(gr, localX - restW, bufferY + localY, width, height);
						} else if (layerMode == 3) {
							MathUtil.fillAlphaRect(gr, localX - restW, bufferY + localY, width, height);
						}
					}
					if (localY + topEdge + spanY >= restH && bufferY != 0) {
						MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
						MathUtil.clipRect(gr, 0, 0, bufferX, bufferY);
						if (1 != 0 && !direct) {
							MathUtil.clipRect(gr, runRow[0], runRow[1], runRow[2], runRow[3]);
						}
						if (layerMode == 0) {
							cells.paintFrame(gr, index, localX - restW, localY - restH, flags, width, height);
						} else if (layerMode == 1) {
							MathUtil.drawRect(gr, localX - restW, localY - restH, width, height);
						} else if (layerMode == 2) {
							MathUtil.fillRect(gr, localX - restW, localY - restH, width, height);
						} else if (layerMode == 3) {
							MathUtil.fillAlphaRect(gr, localX - restW, localY - restH, width, height);
						}
					}
				}
			}
			// Puts back the clip the caller had on entry.
			MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
			if (0 != 0) {
				SpriteSheet.setTargetSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			}
			return;
		}
	}

	/**
	 * Stamps a frame into the layer buffer, limited to the runs redrawn in the last paint;
	 * paintFrame receives zero width and height.
	 */
	static final void drawCropped(int layer, SpriteSheet cells, int index, int x, int y, int flags) {
		drawLayerCells(0, layer, cells, 0, index, x, y, 0, 0, flags, false);
	}

	/**
	 * Same as drawCropped but with an explicit size; direct set to true paints without clipping to
	 * runs.
	 */
	static final void drawSpriteCellAt(int layer, SpriteSheet cells, int index, int x, int y, int flags, int width, int height, boolean direct) {
		drawLayerCells(0, layer, cells, 0, index, x, y, width, height, flags, direct);
	}

	/**
	 * Loads a layer without forcing run tracking; see setLayerDataChecked.
	 */
	static void initLayer(int layer, byte[] header, byte[] cells, byte[] flags, SpriteSheet sprite, int bufferSource, int orientation, int wrapX, int wrapY) {
		setLayerDataChecked(layer, header, cells, flags, sprite, bufferSource, orientation, wrapX, wrapY, false);
	}

	/**
	 * Loads a layer. header holds the cell columns and rows as shorts at offsets 0 and 2; cells
	 * and flags keep one byte per cell and are stored by reference. bufferSource -1 draws cells
	 * straight to the target, the layer's own index gives it a buffer image, and any other index
	 * shares that layer's buffer, which must already exist. wrapX and wrapY are 1 to wrap, 0 to
	 * clamp scrolling, or any other value for neither; orientation 32 flips the layer vertically.
	 */
	static void setLayerDataChecked(int layer, byte[] header, byte[] cells, byte[] flags, SpriteSheet sprite, int bufferSource, int orientation, int wrapX, int wrapY, boolean force) {
		if (layersReady) {
			// Clears the old state row, flags included, but keeps the buffer image so it can be
			// reused when the size matches.
			resetLayerState(layer, false);
			if (0 == 0) {
				if (0 != 0 && flags != null) {
					// packs four 2-bit flag values into each byte
					int groups = flags.length >> 2;
					int remainder = flags.length - (groups << 2);
					byte[] packed = new byte[(remainder == 0 ? 0 : 1) + groups];
					int src = flags.length - remainder - 1;
					int group = groups;
					while (group-- != 0) {
						packed[group] = (byte) ((flags[src--] & 3) << 6 | (flags[src--] & 3) << 4 | (flags[src--] & 3) << 2 | flags[src--] & 3);
					}
					int tail = flags.length - 1;
					while (remainder != 0) {
						packed[groups] |= (flags[tail] & 3) << (remainder - 1 << 1);
						remainder--;
						tail--;
					}
					flags = packed;
				}
				layerData[layer][0] = cells;
				layerData[layer][1] = flags;
			}
			layerState[layer][2] = MathUtil.readShort(header, 0);
			layerState[layer][3] = MathUtil.readShort(header, 2);
			if (0 != 0 && header.length > 4 || 0 != 0) {
				layerState[layer][4] = MathUtil.readShort(header, 4);
			}
			// Pixel size of the whole map; for example, 40 columns of 16 pixels give 640.
			layerState[layer][5] = layerState[layer][2] * tileParams[2];
			layerState[layer][6] = layerState[layer][3] * tileParams[5];
			layerSprites[layer] = sprite;
			if (bufferSource > -1) {
				computeLayerSize(layer);
				if (bufferSource == layer) {
					// A new image is made only when there is none or its size differs; flag 64
					// marks it as newly made.
					if (layerImages[layer][0] == null || layerImages[layer][0].getWidth() != layerState[layer][7] || layerImages[layer][0].getHeight() != layerState[layer][8]) {
						createLayerImage(layer);
						if (1 != 0) {
							setLayerFlag(layer, 64, true);
						}
					}
				} else {
					layerImages[layer][0] = layerImages[bufferSource][0];
					layerGraphics[layer][0] = layerGraphics[bufferSource][0];
				}
				setLayerFlag(layer, 4, true);
				// Run tracking (flag 128) turns on when forced or when the image was just created,
				// because resetLayerState cleared flag 64 above.
				if (1 != 0 && (force || hasFlag(layer, 64))) {
					setLayerFlag(layer, 128, true);
				}
			}
			// A -1 cached range makes the next paintLayers treat every visible row and column as
			// new.
			layerState[layer][9] = -1;
			layerState[layer][10] = -1;
			layerState[layer][11] = -1;
			layerState[layer][12] = -1;
			// Both must be 1 for paintLayers to draw this layer.
			layerState[layer][0] = 1;
			layerState[layer][1] = 1;
			layerState[layer][13] = 0;
			layerState[layer][14] = 0;
			layerState[layer][16] = 0;
			layerState[layer][17] = 0;
			// Wrap and clamp flags per axis. A value other than 0 or 1 sets neither, and
			// paintLayers then keeps the screen copy inside the map edges instead.
			setLayerFlag(layer, 1, wrapX == 1);
			setLayerFlag(layer, 16, wrapX == 0);
			setLayerFlag(layer, 2, wrapY == 1);
			setLayerFlag(layer, 32, wrapY == 0);
			setLayerFlag(layer, 8, orientation == 32);
		}
	}

	/**
	 * Copies the buffer region starting at sx, sy, of size bufferW by bufferH, to dstX, dstY. It
	 * does this by clipping to the destination and drawing the whole buffer shifted by dst minus
	 * src. With clip set, the copy is skipped when the destination lies fully off screen, and it
	 * is also clipped to the screen. The caller resets the clip before each call, because clipRect
	 * only narrows it.
	 */
	private static void drawLayerImage(Graphics gr, int index, int sx, int sy, int bufferW, int bufferH, int dstX, int dstY, boolean clip) {
		if (0 != 0 && SpriteSheet.scaled) {
			sx = SpriteSheet.scaleX(sx);
			sy = SpriteSheet.scaleY(sy);
			bufferW = SpriteSheet.scaleX(bufferW);
			bufferH = SpriteSheet.scaleY(bufferH);
			dstX = SpriteSheet.scaleX(dstX);
			dstY = SpriteSheet.scaleY(dstY);
		}
		int screenW = MathUtil.getScreenWidth();
		int screenH = MathUtil.getScreenHeight();
		if (clip) {
			if (dstX <= screenW && dstY <= screenH && dstX + bufferW >= 0 && dstY + bufferH >= 0) {
				if (0 != 0) {
					if (0 != 0) {
						gr.drawRegion(layerImages[index][0], layerState[index][8] - sy - bufferH, sx, bufferH, bufferW, 0, MathUtil.getScreenHeight() - dstY - bufferH, dstX, 20);
					} else {
						MathUtil.drawImageRegion(layerImages[index][0], sx, sy, bufferW, bufferH, 0, dstX, dstY, 20);
					}
				} else {
					MathUtil.clipRect(gr, dstX, dstY, bufferW, bufferH);
					MathUtil.clipRect(gr, 0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
					if (0 != 0) {
						MathUtil.drawImageRotated(gr, layerImages[index][0], sy - dstY + MathUtil.getScreenHeight() - layerState[index][8], dstX - sx, 20, false);
					} else {
						MathUtil.drawImage(gr, layerImages[index][0], dstX - sx, dstY - sy, 20);
					}
				}
			}
		} else if (0 != 0) {
			if (0 != 0) {
				gr.drawRegion(layerImages[index][0], layerState[index][8] - sy - bufferH, sx, bufferH, bufferW, 0, MathUtil.getScreenHeight() - dstY - bufferH, dstX, 20);
			} else {
				MathUtil.drawImageRegion(layerImages[index][0], sx, sy, bufferW, bufferH, 0, dstX, dstY, 20);
			}
		} else {
			MathUtil.clipRect(gr, dstX, dstY, bufferW, bufferH);
			if (0 != 0) {
				MathUtil.drawImageRotated(gr, layerImages[index][0], sy - dstY + MathUtil.getScreenHeight() - layerState[index][8], dstX - sx, 20, false);
			} else {
				MathUtil.drawImage(gr, layerImages[index][0], dstX - sx, dstY - sy, 20);
			}
		}
	}

	/**
	 * Fills a sound slot; needs init and a non-empty src. With create, it builds a cached player
	 * from the bytes and then drops the bytes, so later plays share that player and releasePlayer
	 * leaves it open. Without create, the bytes stay, and startSound builds a new player for each
	 * play.
	 */
	static void loadSoundData(byte[] src, int type, int index, boolean create) throws MediaException {
		if (1 != 0 && ready && (src != null && src.length > 0)) {
			soundData[index] = src;
			soundType[index] = type;
			if (1 != 0 && create) {
				if (0 != 0 && MathUtil.getMimeType(soundType[index]).compareTo("audio/x-wav") == 0 && isCompressed(soundData[index])) {
					soundData[index] = convertToWav(soundData[index]);
				}
				soundPlayers[index] = SoundFactory.createPlayer(new ByteArrayInputStream(soundData[index]), MathUtil.getMimeType(soundType[index]));
				if (0 != 0) {
					soundPlayers[index].realize();
					if (1 != 0) {
						soundPlayers[index].prefetch();
					}
				}
				soundData[index] = null;
			}
		}
	}

	// Decodes one IMA ADPCM block into 8-bit (format 1) or 16-bit (format 2) PCM.
	static void decodeAdpcm(byte[] src, byte[] dst, int srcOffset, int dstOffset, int format) {
		// Block header: the starting sample as a short, then the starting step index; byte 3 is
		// skipped. The header sample is written out first.
		int sample = MathUtil.readShort(src, srcOffset);
		byte startIndex = src[srcOffset + 2];
		if (format == 1) {
			dst[dstOffset] = (byte) (sample >> 8);
			// Flipping the top bit turns signed 8-bit into unsigned 8-bit WAV form: sample 0 gives
			// 128, and -32768 gives 0.
			dst[dstOffset] = (byte) (dst[dstOffset] & 0x7f | ~dst[dstOffset] & 0x80);
			dstOffset++;
		}
		if (format == 2) {
			dst[dstOffset++] = (byte) (sample & 0xff);
			dst[dstOffset++] = (byte) (sample >> 8);
		}
		// Codes start after the 4-byte header; 504 codes, two per byte, fill the remaining 252
		// bytes of a 256-byte block.
		int pos = srcOffset + 4;
		byte packed = 0;
		int stepIndex = startIndex;
		int nibble = 0;
		for (int remaining = 504; remaining > 0; remaining--) {
			int code;
			// Low nibble first, then the high nibble of the same byte.
			if (nibble == 0) {
				packed = src[pos];
				code = packed & 0xf;
				pos++;
			} else {
				code = packed >> 4 & 0xf;
			}
			nibble++;
			nibble &= 1;
			int sign = code & 8;
			int magnitude = code & 7;
			short step = ADPCM_STEP_TABLE[stepIndex];
			// The difference is step/8, plus step, step/2 and step/4 for magnitude bits 4, 2 and
			// 1. Example: step 7 and code 5 give 0 + 7 + 1 = 8, so the sample rises by 8 and the
			// index moves up by 4.
			int diff = step >> 3;
			if ((magnitude & 4) != 0) {
				diff += step;
			}
			if ((magnitude & 2) != 0) {
				diff += step >> 1;
			}
			if ((magnitude & 1) != 0) {
				diff = (step >> 2) + diff;
			}
			if (sign != 0) {
				sample -= diff;
			} else {
				sample += diff;
			}
			// Clamped to the 16-bit range, so the 8-bit and 16-bit stores never wrap.
			if (sample > 32767) {
				sample = 32767;
			} else if (sample < -32768) {
				sample = -32768;
			}
			// The index stays within 0 to 88, inside ADPCM_STEP_TABLE.
			stepIndex += ADPCM_INDEX_TABLE[magnitude];
			if (stepIndex < 0) {
				stepIndex = 0;
			}
			if (stepIndex > 88) {
				stepIndex = 88;
			}
			if (format == 1) {
				dst[dstOffset] = (byte) (sample >> 8);
				dst[dstOffset] = (byte) (dst[dstOffset] & 0x7f | ~dst[dstOffset] & 0x80);
				dstOffset++;
			} else {
				// 16-bit output is little-endian, low byte first.
				dst[dstOffset++] = (byte) (sample & 0xff);
				dst[dstOffset++] = (byte) (sample >> 8);
			}
		}
	}

	/**
	 * Offset of a command slot: 35 ints per channel and 5 per slot, so channel 1, slot 2 is 45.
	 */
	private static final int queueIndex(int channel, int slot) {
		return channel * 7 * 5 + slot * 5;
	}

	/**
	 * Queues a command with no sound arguments; commands 2, 4, 5 and 6 ignore the -1 values.
	 */
	private static final void queueCommand(int channel, int command) {
		enqueueAny(channel, command, -1, -1, -1, -1);
	}

	static void setSoundVolume(int channel, int volume) {
		if (1 != 0 && ready && players[channel] != null) {
			try {
				if (players[channel] != null && 0 != 0) {
					((LevelControl) ((ControlProvider) players[channel]).getControl("VolumeControl")).setLevel(volumeScale * volume * 100 / 10000);
				}
			} catch (Exception exception) {
			}
		}
	}

	static void setSoundLength(int index, int length) {
		if (1 != 0 && 0 != 0 && ready && index >= 0) {
			soundLength[index] = length;
		}
	}

	/**
	 * Sets the tempo through the player's TempoControl; returns false when not ready or when the
	 * control is absent. A null player throws here rather than returning false.
	 */
	static boolean setTempo(int channel, int value) {
		if (!ready) {
			return false;
		}
		if (1 != 0) {
			AudioTempoControl control = (AudioTempoControl) ((ControlProvider) players[channel]).getControl("TempoControl");
			if (control != null) {
				control.setTempo(value);
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any bit of the mask is set in [15]. The bits are 1 wrap x, 2 wrap y, 4 buffered, 8
	 * vertical flip, 16 clamp x, 32 clamp y, 64 buffer just created, and 128 run tracking. Masks
	 * 273 and 290 test wrap, clamp or bit 256 on one axis.
	 */
	private static final boolean hasFlag(int layer, int flag) {
		return (layerState[layer][15] & flag) != 0;
	}

	/**
	 * On a flipped layer, maps y to layer height minus view height minus y; the formula is its own
	 * inverse. Example: height 480, view 320 and y 0 give 160.
	 */
	private static final int adjustedPos(int layer, int y) {
		return hasFlag(layer, 8) ? layerState[layer][6] - tileParams[1] - y : y;
	}

	/**
	 * Turns a tile position into the row-major index cellsX * tileY + tileX; for example, 40
	 * columns and tile (3, 2) give 83.
	 */
	private static int readCellAt(int layer, int type, int tileX, int tileY, boolean wide) {
		int value;
		if (0 != 0) {
			int blockX = tileX / tileGeometry[2];
			int blockY = tileY / tileGeometry[3];
			int cellX = tileX % tileGeometry[2];
			int cellY = tileY % tileGeometry[3];
			int block = blockX + blockY * tileGeometry[0];
			int cell = tileOffsets[block << 1] * cellY + cellX;
			value = wide ? MathUtil.readShort(tileCache[layer][block][type], cell << 1) & 0xffff : tileCache[layer][block][type][cell] & 0xff;
		} else {
			value = readCell(layer, type, layerState[layer][2] * tileY + tileX, wide);
		}
		return value;
	}

	/**
	 * Paints one layer at screen offset x, y, or with -1 every layer except overlaySource.
	 * Unbuffered layers draw their visible cells straight to gr. A buffered layer first redraws
	 * into its buffer only the rows and columns that scrolled into range since its last paint,
	 * then copies the view-sized window out of the buffer, split where the window wraps.
	 */
	static void paintLayers(Graphics gr, int x, int y, int layer) {
		if (layersReady) {
			int viewW = tileParams[0];
			int viewH = tileParams[1];
			if (layer == -1) {
				for (int index = 0; index < layerCount; index++) {
					if (1 != 0) {
						if (index != overlaySource) {
							paintLayers(gr, x, y, index);
						}
					} else {
						paintLayers(gr, x, y, index);
					}
				}
			} else {
				int[] stateRow = layerState[layer];
				if (stateRow[0] == 1 && stateRow[1] == 1) {
					// The layer scroll plus the extra offset in [16] and [17].
					int scrollX = stateRow[13] + stateRow[16];
					int scrollY = stateRow[14] + stateRow[17];
					if (hasFlag(layer, 4)) {
						int clipH;
						int clipW;
						int clipY;
						int clipX;
						if (MathUtil.hasClip(gr)) {
							clipX = MathUtil.getClipX(gr);
							clipY = MathUtil.getClipY(gr);
							clipW = MathUtil.getClipWidth(gr);
							clipH = MathUtil.getClipHeight(gr);
						} else {
							clipH = 0;
							clipW = 0;
							clipY = 0;
							clipX = 0;
						}
						// Runs recorded from here on mark the buffer areas drawn in this paint,
						// for drawCropped.
						if (1 != 0 && hasFlag(layer, 128)) {
							runCount = 0;
						}
						if (0 != 0 && hasFlag(layer, 256)) {
							scrollLayerBuffer(layer);
						} else {
							int lastRow;
							int lastCol;
							int firstRow;
							int firstCol;
							if (0 != 0) {
								firstCol = scrollX >> tileParams[3];
								firstRow = scrollY >> tileParams[6];
								lastCol = tileParams[0] + scrollX >> tileParams[3];
								lastRow = tileParams[1] + scrollY >> tileParams[6];
							} else {
								// Floor-divides the scroll by the tile size: a negative scroll
								// moves down one tile before truncating division, so with 16-pixel
								// tiles scroll -5 gives column -1 and scroll 37 gives column 2.
								// The range spans the buffer, so a 256-pixel buffer covers columns
								// first to first + 15.
								int adjustedX = scrollX < 0 ? scrollX - tileParams[2] : scrollX;
								int adjustedY = scrollY < 0 ? scrollY - tileParams[5] : scrollY;
								firstCol = adjustedX / tileParams[2];
								firstRow = adjustedY / tileParams[5];
								lastCol = stateRow[7] / tileParams[2] + firstCol - 1;
								lastRow = stateRow[8] / tileParams[5] + firstRow - 1;
							}
							int rowEnd;
							int rowStart;
							// Picks the new rows by comparing against the cached range in [10] and
							// [12]. The same range means none. Scrolling up gives firstRow up to
							// the row before the old first; scrolling down gives the rows after
							// the old last. A jump past the old range redraws all rows, as does
							// the initial -1 range when the scroll is not negative. Example:
							// cached 2 to 17 and now 3 to 18 redraws row 18 only.
							if (stateRow[10] == firstRow && stateRow[12] == lastRow) {
								rowEnd = 0;
								rowStart = 0;
							} else if (stateRow[10] >= firstRow && stateRow[12] >= lastRow) {
								if (stateRow[10] > lastRow) {
									rowEnd = lastRow;
									rowStart = firstRow;
								} else {
									rowEnd = stateRow[10] - 1;
									rowStart = firstRow;
								}
							} else if (stateRow[12] < firstRow) {
								rowEnd = lastRow;
								rowStart = firstRow;
							} else {
								rowStart = stateRow[12] + 1;
								rowEnd = lastRow;
							}
							// Column changes follow the same rules. The column strip covers only
							// rows that were already valid, because the new row strip below is
							// drawn across all columns.
							if (stateRow[9] != firstCol || stateRow[11] != lastCol) {
								int colEnd;
								int colStart;
								if (stateRow[9] >= firstCol && stateRow[11] >= lastCol) {
									if (stateRow[9] > lastCol) {
										colEnd = lastCol;
										colStart = firstCol;
									} else {
										colEnd = stateRow[9] - 1;
										colStart = firstCol;
									}
								} else if (stateRow[11] < firstCol) {
									colEnd = lastCol;
									colStart = firstCol;
								} else {
									colStart = stateRow[11] + 1;
									colEnd = lastCol;
								}
								int rows = lastRow - firstRow;
								int fromRow;
								if (stateRow[10] == firstRow && stateRow[12] == lastRow) {
									fromRow = firstRow;
								} else if (stateRow[10] >= firstRow && stateRow[12] >= lastRow) {
									fromRow = rowEnd - rowStart + 1 + firstRow;
									rows -= rowEnd - rowStart + 1;
								} else {
									fromRow = firstRow;
									rows -= rowEnd - rowStart + 1;
								}
								// The counts are last minus first, because drawLayerRuns draws one
								// more cell than the count it is given.
								if (rows >= 0) {
									drawLayerRuns(layerGraphics[layer][0], layer, colStart, fromRow, colEnd - colStart, rows, 0, 0);
								}
								stateRow[9] = firstCol;
								stateRow[11] = lastCol;
							}
							if (stateRow[10] != firstRow || stateRow[12] != lastRow) {
								drawLayerRuns(layerGraphics[layer][0], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
								stateRow[10] = firstRow;
								stateRow[12] = lastRow;
							}
						}
						// Copies the view window out of the buffer.
						if (gr != null) {
							int srcX;
							boolean clip;
							// Layers that neither wrap nor clamp on x keep the copy inside the
							// map: past an edge, the source stops at the edge and the screen
							// position shifts instead, with clipping on. Example: width 640, view
							// 240 and scroll 450 copy from 400 and move x left by 50.
							if (!hasFlag(layer, 273)) {
								if (scrollX < 0) {
									srcX = 0;
									x -= scrollX;
									clip = true;
								} else if (scrollX > stateRow[5] - viewW) {
									x -= scrollX - (stateRow[5] - viewW);
									srcX = stateRow[5] - viewW;
									clip = true;
								} else {
									clip = false;
									srcX = scrollX;
								}
							} else {
								// Wrapping or clamped layers simply raise a negative source x into
								// range by whole buffer widths.
								for (srcX = scrollX; srcX < 0; srcX += stateRow[7]) {
								}
								clip = false;
							}
							if (!hasFlag(layer, 290)) {
								if (scrollY < 0) {
									clip = true;
									y -= scrollY;
									scrollY = 0;
								} else if (scrollY > stateRow[6] - viewH) {
									y -= scrollY - (stateRow[6] - viewH);
									scrollY = stateRow[6] - viewH;
									clip = true;
								}
							} else {
								for (; scrollY < 0; scrollY += stateRow[8]) {
								}
							}
							// Window edges in buffer space; the window wraps when end is not
							// greater than start. Example: buffer 256, view 240 and source 100
							// give start 100 and end 84, so there are two copies: 156 pixels from
							// 100, and 84 pixels from 0 placed at x + 156.
							int startX = srcX % stateRow[7];
							int startY = scrollY % stateRow[8];
							int endX = (srcX + viewW) % stateRow[7];
							int endY = (scrollY + viewH) % stateRow[8];
							// The clip is reset before each copy, because drawLayerImage narrows
							// it.
							MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
							if (endX > startX) {
								if (endY > startY) {
									drawLayerImage(gr, layer, startX, startY, viewW, viewH, x + 0, y + 0, clip);
								} else {
									drawLayerImage(gr, layer, startX, startY, viewW, viewH - endY, x + 0, y + 0, clip);
									MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
									drawLayerImage(gr, layer, startX, 0, viewW, endY, x + 0, viewH - endY + y, clip);
								}
							} else if (endY > startY) {
								drawLayerImage(gr, layer, startX, startY, viewW - endX, viewH, x + 0, y + 0, clip);
								MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
								drawLayerImage(gr, layer, 0, startY, endX, viewH, viewW - endX + x, y + 0, clip);
							} else {
								drawLayerImage(gr, layer, startX, startY, viewW - endX, viewH - endY, x + 0, y + 0, clip);
								MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
								drawLayerImage(gr, layer, startX, 0, viewW - endX, endY, x + 0, viewH - endY + y, clip);
								MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
								drawLayerImage(gr, layer, 0, startY, endX, viewH - endY, viewW - endX + x, y + 0, clip);
								MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
								drawLayerImage(gr, layer, 0, 0, endX, endY, viewW - endX + x, viewH - endY + y, clip);
							}
							MathUtil.setClip(gr, clipX, clipY, clipW, clipH);
						}
					} else if (gr != null) {
						int rowsVisible;
						int firstRow;
						int offsetX;
						int colsVisible;
						int firstCol;
						int offsetY;
						if (0 != 0) {
							firstCol = scrollX >> tileParams[3];
							firstRow = scrollY >> tileParams[6];
							int cols = viewW >> tileParams[3];
							colsVisible = cols << tileParams[3] < viewW ? cols + 1 : cols;
							int rows = viewH >> tileParams[6];
							rowsVisible = rows << tileParams[6] < viewH ? rows + 1 : rows;
							offsetX = (firstCol << tileParams[3]) - scrollX;
							offsetY = (firstRow << tileParams[6]) - scrollY;
						} else {
							int adjustedX = scrollX < 0 ? scrollX - tileParams[2] : scrollX;
							int adjustedY = scrollY < 0 ? scrollY - tileParams[5] : scrollY;
							firstCol = adjustedX / tileParams[2];
							firstRow = adjustedY / tileParams[5];
							int cols = viewW / tileParams[2];
							colsVisible = tileParams[2] * cols < viewW ? cols + 1 : cols;
							int rows = viewH / tileParams[5];
							rowsVisible = tileParams[5] * rows < viewH ? rows + 1 : rows;
							offsetX = tileParams[2] * firstCol - scrollX;
							offsetY = tileParams[5] * firstRow - scrollY;
						}
						drawLayerRuns(gr, layer, firstCol, firstRow, colsVisible, rowsVisible, offsetX + x, offsetY + y);
					}
				}
			}
		}
	}

	/**
	 * Opens the pack file and loads entry index into sound slot index; both use the same index.
	 */
	static void loadNamedSound(String file, int index, boolean create) throws MediaException {
		if (1 != 0 && ready && index >= 0) {
			MathUtil.openPack(file);
			loadSoundData(MathUtil.loadData(index), MathUtil.packEntryType, index, create);
		}
	}

	/**
	 * Copies the oldest command into out[0..4] and advances the head. out[5] is the count before
	 * the pop, so 0 means nothing was taken and out[0..4] still hold the last command.
	 */
	private static void popCommand(int channel, int[] out) {
		out[5] = queueCount[channel];
		if (queueCount[channel] > 0) {
			int offset = queueIndex(channel, queueHead[channel]);
			System.arraycopy(queue, offset, out, 0, 5);
			queueHead[channel] = wrapQueue(queueHead[channel] + 1);
			queueCount[channel]--;
		}
	}

	/**
	 * Queues a stop (command 4) for a sound channel; the queue thread stops the player later, and
	 * the player stays assigned.
	 */
	static final void stopLayer(int channel) {
		if (1 != 0) {
			queueCommand(channel, 4);
			if (0 != 0) {
				resetLayer(channel, true);
			}
		}
	}

	/**
	 * Reads a cell by linear index as an unsigned byte; with wide set, it reads a 16-bit value at
	 * byte offset index * 2.
	 */
	private static int readCell(int layer, int type, int index, boolean wide) {
		int value;
		if (0 != 0) {
			int cellsX = layerState[layer][2];
			value = readCellAt(layer, type, index % cellsX, index / cellsX, wide);
		} else {
			value = wide ? MathUtil.readShort(layerData[layer][type], index << 1) & 0xffff
					: 0 != 0 && type == 1 ? layerData[layer][type][index >> 2] >> ((index & 3) << 1) & 3 : layerData[layer][type][index] & 0xff;
		}
		return value;
	}

	/**
	 * Synchronized on the class, as enqueueSync is, so the queue thread and callers never change
	 * head and count at the same time.
	 */
	private static synchronized void dequeueSync(int channel, int[] out) {
		popCommand(channel, out);
	}

	/**
	 * Paints cells from (col, row) for cols + 1 columns and rows + 1 rows, one tile apart,
	 * starting at dstX, dstY. In a buffered layer the start moves to where col and row sit in the
	 * ring buffer, and drawing wraps at its edges. Wrapping layers also wrap cell indices, and
	 * layers that neither wrap nor clamp trim the range to the map. With run tracking on, the
	 * painted buffer area is recorded as up to four runs.
	 */
	private static void drawLayerRuns(Graphics graphics, int layer, int col, int row, int cols, int rows, int dstX, int dstY) {
		boolean buffered = hasFlag(layer, 4);
		boolean wrapX = hasFlag(layer, 1);
		boolean wrapY = hasFlag(layer, 2);
		int cellsX = layerState[layer][2];
		int cellsY = layerState[layer][3];
		int tileW = tileParams[2];
		int tileH = tileParams[5];
		int cellCount = cellsX * cellsY;
		int marginColor;
		int marginTotal;
		int marginTop;
		int marginLeft;
		int totalRows;
		int totalCols;
		if (0 != 0 && layerMasks[layer] != null) {
			marginLeft = layerMasks[layer][0];
			int marginRight = layerMasks[layer][1];
			marginTop = layerMasks[layer][2];
			int marginBottom = layerMasks[layer][3];
			marginColor = layerMasks[layer][4];
			marginTotal = marginRight + marginLeft + (marginBottom + marginTop);
			totalRows = marginTop + marginBottom + cellsY;
			totalCols = marginLeft + marginRight + cellsX;
		} else {
			marginColor = 0;
			marginTotal = 0;
			marginTop = 0;
			marginLeft = 0;
			totalRows = cellsY;
			totalCols = cellsX;
		}
		if (0 != 0 && buffered) {
			SpriteSheet.setTargetSize(layerState[layer][7], layerState[layer][8]);
		}
		int savedClipH;
		int savedClipW;
		int savedClipY;
		int savedClipX;
		if (0 != 0) {
			savedClipX = MathUtil.getClipX(graphics);
			savedClipY = MathUtil.getClipY(graphics);
			savedClipW = MathUtil.getClipWidth(graphics);
			savedClipH = MathUtil.getClipHeight(graphics);
		} else {
			savedClipH = 0;
			savedClipW = 0;
			savedClipY = 0;
			savedClipX = 0;
		}
		// Buffer position of the first cell: with 16-pixel tiles and a 256-pixel buffer, column 17
		// lands at x 16; a negative result gets one buffer width added.
		if (buffered) {
			if (0 != 0) {
				dstX += (col << tileParams[3]) % layerState[layer][7];
				dstY += (row << tileParams[6]) % layerState[layer][8];
			} else {
				dstX += tileParams[2] * col % layerState[layer][7];
				dstY += tileParams[5] * row % layerState[layer][8];
			}
			if (dstX < 0) {
				dstX += layerState[layer][7];
			}
			if (dstY < 0) {
				dstY += layerState[layer][8];
			}
		}
		// Wrapping brings col into 0 to totalCols - 1; for example, -3 with 40 columns becomes 37.
		if (wrapX) {
			for (; col < 0; col += totalCols) {
			}
			for (; col >= totalCols; col -= totalCols) {
			}
		} else if (!hasFlag(layer, 16)) {
			// Otherwise, unless clamped, columns left of the map are dropped, which shifts the
			// start right by their width, and the count is cut so it ends at the last column.
			// Nothing is drawn if no column is left.
			if (col < 0) {
				dstX -= col * tileW;
				cols = col + cols;
				if (buffered && dstX >= layerState[layer][7]) {
					col = 0;
					dstX = 0;
				} else {
					col = 0;
				}
			}
			if (col + cols >= totalCols) {
				cols = totalCols - col - 1;
			}
			if (cols < 0) {
				if (0 != 0) {
					SpriteSheet.setTargetSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
				}
				return;
			}
		}
		if (wrapY) {
			for (; row < 0; row += totalRows) {
			}
			for (; row >= totalRows; row -= totalRows) {
			}
		} else if (!hasFlag(layer, 32)) {
			if (row < 0) {
				dstY -= row * tileH;
				rows = row + rows;
				if (buffered && dstY >= layerState[layer][8]) {
					row = 0;
					dstY = 0;
				} else {
					row = 0;
				}
			}
			if (row + rows >= totalRows) {
				rows = totalRows - row - 1;
			}
			if (rows < 0) {
				if (0 != 0) {
					SpriteSheet.setTargetSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
				}
				return;
			}
		}
		int spriteMask = (1 << layerState[layer][4]) - 1;
		int drawY = dstY;
		int drawX = dstX;
		// Outer loop per row, inner loop per column; both count down from inclusive counts, so a
		// count of 0 still draws one cell.
		rowLoop: while (true) {
			int rowsLeft = rows - 1;
			if (rows < 0) {
				break;
			}
			int cellX = col;
			int colsLeft = cols;
			drawX = dstX;
			while (true) {
				int colsAfter = colsLeft - 1;
				rowDone: {
					if (colsLeft >= 0) {
						int cell;
						if (0 != 0 && marginTotal != 0) {
							if (cellX >= marginLeft && cellX < cellsX + marginLeft && row >= marginTop && row < cellsY + marginTop) {
								cell = cellX - marginLeft + (row - marginTop) * cellsX;
							} else if (marginColor != 0) {
								MathUtil.setColor(graphics, marginColor);
								MathUtil.fillRect(graphics, drawX, drawY, tileW, tileH);
								cell = cellCount;
							} else if (0 != 0) {
								MathUtil.setColor(graphics, -16776961);
								MathUtil.fillRect(graphics, drawX, drawY, tileW, tileH);
								MathUtil.setColor(graphics, -16777216);
								MathUtil.drawRect(graphics, drawX, drawY, tileW - 1, tileH - 1);
								cell = cellCount;
							} else {
								cell = cellCount;
							}
						} else {
							cell = row * totalCols + cellX;
						}
						if (cell < cellCount) {
							int tile;
							boolean empty;
							if (0 != 0 && spriteTable[layer] != null) {
								tile = readCell(layer, 0, cell, true);
								empty = tile == 65535;
								if (!empty) {
									layerSprites[layer] = spriteTable[layer][tile & spriteMask];
									tile >>= layerState[layer][4];
								}
							} else if (0 != 0) {
								tile = readCell(layer, 0, cell, true);
								empty = tile == 65535;
							} else {
								// Byte 255 marks an empty cell, which is skipped.
								tile = getCellRaw(layer, 0, cell);
								empty = tile == 255;
							}
							if (!empty) {
								int tileFlags;
								if (getLayerBytesAt(layer, 1, cell) == null) {
									tileFlags = 0;
								} else {
									tileFlags = getCellRaw(layer, 1, cell);
								}
								if (0 != 0) {
									MathUtil.clipRect(graphics, drawX, drawY, tileW, tileH);
								}
								// Module-mode sheets paint the tile as a module with its flags.
								// Frame-mode sheets draw a frame anchored at the opposite tile
								// edge when flag 1 or 2 mirrors it.
								if (layerSprites[layer].getModuleMode() == 0) {
									layerSprites[layer].paintModule(graphics, tile, drawX, drawY, tileFlags);
								} else {
									int paintY;
									int paintX;
									if (1 != 0) {
										paintX = (tileFlags & 1) != 0 ? drawX + tileW : drawX;
										paintY = (tileFlags & 2) != 0 ? drawY + tileH : drawY;
									} else {
										paintY = drawY;
										paintX = drawX;
									}
									layerSprites[layer].drawFrame(graphics, tile, paintX, paintY, tileFlags);
								}
								// Overlay: paints the same cell of layer overlaySource on top,
								// converting the tile to its frame's first module when that sheet
								// is in frame mode. Mode 1 paints it plainly, modes 2 and 3 blend
								// it against this layer's buffer image, and any other mode skips
								// it.
								if (1 != 0 && layer == overlayLayer && overlaySource > 0) {
									boolean overlayEmpty;
									int overlayTile;
									if (0 != 0) {
										overlayTile = readCell(overlaySource, 0, cell, true);
										overlayEmpty = overlayTile == 65535;
									} else {
										overlayTile = getCellRaw(overlaySource, 0, cell);
										overlayEmpty = overlayTile == 255;
									}
									if (!overlayEmpty) {
										int overlayFlags;
										if (getLayerBytesAt(overlaySource, 1, cell) != null) {
											overlayFlags = getCellRaw(overlaySource, 1, cell);
										} else {
											overlayFlags = 0;
										}
										if (layerSprites[overlaySource].getModuleMode() != 0) {
											overlayTile = layerSprites[overlaySource].getFrameModule(overlayTile, 0);
										}
										if (overlayMode != 2 && overlayMode != 3) {
											if (overlayMode == 1) {
												layerSprites[overlaySource].paintModule(graphics, overlayTile, drawX, drawY, overlayFlags);
											}
										} else {
											layerSprites[overlaySource].paintModuleBlended(graphics, overlayTile, layerImages[layer][0], overlayMode, drawX, drawY, tileW, tileH, overlayFlags);
										}
									}
								}
								if (0 != 0) {
									MathUtil.setClip(graphics, savedClipX, savedClipY, savedClipW, savedClipH);
								}
							}
						}
						// Next column. Without x wrap, passing the map's last column ends the row
						// early; in a buffer, x wraps back to 0 at the buffer width.
						drawX += tileW;
						cellX++;
						if (cellX >= totalCols) {
							if (!wrapX) {
								break rowDone;
							}
							cellX = 0;
						}
						if (buffered && drawX >= layerState[layer][7]) {
							drawX = 0;
							colsLeft = colsAfter;
							continue;
						}
						colsLeft = colsAfter;
						continue;
					}
				}
				// Next row. Without y wrap, the whole draw stops at the bottom of the map; in a
				// buffer, y wraps back to 0.
				drawY += tileH;
				row++;
				if (row >= totalRows) {
					if (!wrapY) {
						break;
					}
					row = 0;
				}
				if (buffered && drawY >= layerState[layer][8]) {
					drawY = 0;
					rows = rowsLeft;
					continue rowLoop;
				}
				rows = rowsLeft;
				continue rowLoop;
			}
			break;
		}
		// Records what was painted as runs. If x ended right of dstX, nothing wrapped and a single
		// span is used; otherwise the span runs from dstX to the buffer edge, plus 0 to drawX.
		// Example: buffer 256, dstX 240 and two 16-pixel columns end at drawX 16, giving runs at x
		// 240 (width 16) and x 0 (width 16).
		if (1 != 0 && hasFlag(layer, 128)) {
			int endX;
			if (drawX > dstX) {
				endX = drawX;
				drawX = 0;
			} else {
				endX = layerState[layer][7];
			}
			int endY;
			if (drawY > dstY) {
				endY = drawY;
				drawY = 0;
			} else {
				endY = layerState[layer][8];
			}
			for (int part = 0; part < 4; part++) {
				if ((part != 1 && part != 3 || drawX != 0) && (part != 2 && part != 3 || drawY != 0)) {
					addRun(layer, part != 0 && part != 2 ? 0 : dstX, part != 0 && part != 1 ? 0 : dstY,
							part != 0 && part != 2 ? drawX : endX - dstX, part != 0 && part != 1 ? drawY : endY - dstY);
				}
			}
		}
		if (0 != 0) {
			SpriteSheet.setTargetSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
		}
	}

	private static void dequeueInto(int channel, int[] out) {
		if (1 != 0) {
			dequeueSync(channel, out);
		} else {
			popCommand(channel, out);
		}
	}

	/**
	 * Paints a layer at screen origin 0, 0; -1 paints all layers.
	 */
	static final void drawLayer(Graphics gr, int layer) {
		paintLayers(gr, 0, 0, layer);
	}

	static final void loadNamedSoundDefault(String file, int index) throws MediaException {
		loadNamedSound(file, index, true);
	}

	/**
	 * Converts ADPCM data to an 8-bit PCM WAV.
	 */
	static byte[] convertToWav(byte[] source) {
		return convertWav(source, 1);
	}

	/**
	 * Brings a slot index into 0 to 6 by whole steps of 7: 8 becomes 1, and -1 becomes 6.
	 */
	private static final int wrapQueue(int index) {
		for (; index >= 7; index -= 7) {
		}
		for (; index < 0; index += 7) {
		}
		return index;
	}

	/**
	 * Sets up count sound slots and both channels, marks the system ready and starts the queue
	 * thread. Each channel starts empty (sound -1) with an empty queue.
	 */
	static void init(int count) {
		if (1 != 0) {
			if (CHANNELS > 1 && 0 != 0) {
			}
			players = new MediaPlayerControl[CHANNELS];
			if (1 != 0) {
				soundPlayers = new MediaPlayerControl[count];
			}
			currentSound = new int[CHANNELS];
			playPriority = new int[CHANNELS];
			playState = new int[CHANNELS];
			playVolume = new int[CHANNELS];
			loopCount = new int[CHANNELS];
			queue = new int[CHANNELS * 7 * 5];
			queueHead = new int[CHANNELS];
			queueCount = new int[CHANNELS];
			commandBuffer = new int[6];
			if (0 != 0) {
				volumeFades = new int[CHANNELS * 3];
				panFades = new int[CHANNELS * 3];
				effectStates = new int[CHANNELS * 16 * 9];
				effectMask = new int[CHANNELS];
				syncChannels = new boolean[CHANNELS];
				if (0 != 0) {
					effectPhase = new int[CHANNELS];
				}
				for (int chan = 0; chan < CHANNELS; chan++) {
					effectMask[chan] = 0;
					volumeFades[chan * 3 + 0] = 0;
					panFades[chan * 3 + 0] = 0;
					syncChannels[chan] = false;
					for (int effect = 0; effect < 16; effect++) {
						int offset = (chan * 16 + effect) * 9;
						effectStates[offset + 0] = 0;
						effectStates[offset + 3] = 127;
					}
					if (0 != 0) {
						effectPhase[chan] = 0;
					}
				}
			}
			for (int chan = 0; chan < CHANNELS; chan++) {
				currentSound[chan] = -1;
				queueHead[chan] = 0;
				queueCount[chan] = 0;
			}
			soundCount = count;
			soundData = new byte[soundCount][];
			soundType = new int[soundCount];
			if (0 != 0) {
				soundNames = new String[soundCount];
			}
			if (0 != 0) {
				soundLength = new int[soundCount];
				startTimes = new long[CHANNELS];
			}
			// Full scale, so getSoundVolume reports the player level unchanged.
			volumeScale = 100;
			ready = true;
			if (1 != 0) {
				instance = new Sprite();
				thread = new Thread(instance);
				thread.start();
			}
		}
	}

	/**
	 * True when the slot has raw bytes or a cached player; index must not be negative.
	 */
	static boolean hasSound(int index) {
		if (soundData != null && index < soundData.length && soundData[index] != null) {
			return true;
		}
		return soundPlayers != null && index < soundPlayers.length && soundPlayers[index] != null;
	}

	/**
	 * Frees a sound slot: drops its bytes, closes its cached player, and detaches that player from
	 * any channel holding the sound by setting the channel to state 0.
	 */
	static void releaseSound(int index) {
		if (1 != 0 && ready && index >= 0) {
			soundData[index] = null;
			if (0 != 0) {
				soundNames[index] = null;
			}
			if (1 != 0) {
				if (soundPlayers != null && soundPlayers[index] != null) {
					soundPlayers[index].close();
				}
				soundPlayers[index] = null;
				for (int channel = 0; channel < CHANNELS; channel++) {
					if (index == getSoundOf(channel)) {
						playState[channel] = 0;
						players[channel] = null;
					}
				}
			}
			MathUtil.freeMemory();
		}
	}

	/**
	 * Reads the player's volume level and scales it by 100 / volumeScale; at scale 50, a level of
	 * 50 reads 100. Any failure, such as a missing VolumeControl, gives 0.
	 */
	static int getSoundVolume(int channel) {
		int volume;
		if (1 == 0) {
			volume = 0;
		} else if (!ready) {
			volume = 0;
		} else {
			volume = 0;
			try {
				volume = players[channel] == null ? 0
						: ((LevelControl) ((ControlProvider) players[channel]).getControl("VolumeControl")).getLevel() * 100 * 100 / (volumeScale * 100);
			} catch (Exception exception) {
			}
		}
		return volume;
	}

	/**
	 * Stops the channel's player but keeps it assigned in state 1, so a later startPlayback of the
	 * same sound starts that player again.
	 */
	private static void stopSound(int channel) {
		if (players[channel] != null) {
			players[channel].stop();
			playState[channel] = 1;
			if (0 != 0) {
				releasePlayer(channel);
			}
			if (0 != 0) {
				startTimes[channel] = 0L;
			}
		}
	}

	/**
	 * Pauses only a started channel (state 2), marking it 3 so that resumeSound can start it
	 * again.
	 */
	private static void pauseSound(int channel) {
		if (playState[channel] == 2 && players[channel] != null) {
			players[channel].stop();
			playState[channel] = 3;
		}
	}

	private static void resumeSound(int channel) {
		if (playState[channel] == 3 && players[channel] != null) {
			players[channel].start();
			playState[channel] = 2;
		}
	}

	/**
	 * True only when ready, the channel is below CHANNELS, it has a player, and that player
	 * reports state 400.
	 */
	protected static boolean isPlaying(int channel) {
		if (1 != 0 && ready) {
			if (channel < CHANNELS && players[channel] != null) {
				if (0 != 0) {
					int sound = getSoundOf(channel);
					if (sound < 0) {
						return false;
					}
					if (loopCount[channel] != 0 && System.currentTimeMillis() - startTimes[channel] > soundLength[sound] * loopCount[channel]) {
						return false;
					}
				} else if (players[channel].getState() != 400) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * State of a sound slot's cached player, or -1 when not ready, out of range or not cached.
	 */
	static int getPlayerState(int id) {
		if (1 != 0 && ready) {
			return id >= 0 && id < soundCount && soundPlayers != null && soundPlayers[id] != null ? soundPlayers[id].getState() : -1;
		}
		return -1;
	}

	/**
	 * Stops and drops the channel's player, closing it only when it is not a cached soundPlayers
	 * entry, so cached players stay open for reuse. In every case the channel ends released, with
	 * state 0 and sound -1.
	 */
	private static void releasePlayer(int channel) {
		if (1 != 0 && ready) {
			if (players[channel] != null) {
				players[channel].stop();
				if (1 == 0) {
					players[channel].deallocate();
				}
				if (1 == 0) {
					players[channel].close();
				} else {
					int sound = currentSound[channel];
					if (sound < 0 || soundPlayers[sound] == null) {
						players[channel].close();
					}
				}
				players[channel] = null;
				MathUtil.freeMemory();
			}
			playState[channel] = 0;
			currentSound[channel] = -1;
		}
	}

	/**
	 * Sound index on a channel, or -1 when there is none or the system is not ready.
	 */
	static int getSoundOf(int channel) {
		if (!ready) {
			return -1;
		}
		return currentSound != null ? currentSound[channel] : -1;
	}

	/**
	 * Player position, or -1 when not ready or when the call fails, which includes a channel
	 * without a player.
	 */
	static long getMediaTime(int channel) {
		long time;
		if (!ready) {
			time = -1L;
		} else {
			time = -1L;
			try {
				time = players[channel].getMediaTime();
			} catch (Exception exception) {
			}
		}
		return time;
	}

	/**
	 * Tempo from TempoControl, or -1 when not ready, when the control is absent or when the call
	 * fails.
	 */
	static int getTempo(int channel) {
		if (!ready) {
			return -1;
		}
		if (1 != 0) {
			try {
				AudioTempoControl control = (AudioTempoControl) ((ControlProvider) players[channel]).getControl("TempoControl");
				if (control != null) {
					return control.getTempo();
				}
			} catch (Exception exception) {
			}
		}
		return -1;
	}

	private static void updateSound(int channel) {
		if (0 != 0) {
			long mediaTime = getMediaTime(channel);
			if (mediaTime >= 0L && mediaTime <= MathUtil.frameTime * 1000) {
				syncChannels[channel] = true;
			}
			try {
				if (!isPlaying(channel)) {
					if (0 != 0 && !MathUtil.isPaused && loopCount[channel] == 0 && effectPhase[channel] < 3) {
						switch (effectPhase[channel]) {
							case 0:
								if (playState[channel] == 2) {
									effectPhase[channel] = 1;
									syncChannels[channel] = true;
								}
								return;
							case 1:
								effectPhase[channel] = 2;
								players[channel].stop();
								playState[channel] = 1;
								if (0 != 0) {
									startTimes[channel] = 0L;
								}
								return;
							case 2:
								startPlayback(channel, currentSound[channel], playPriority[channel], 0, playVolume[channel]);
								effectPhase[channel] = 3;
								return;
							default:
								return;
						}
					}
					return;
				}
			} catch (Exception exception) {
				return;
			}
			if (0 != 0) {
				effectPhase[channel] = 0;
			}
			int offset = channel * 3;
			int volumeMode = volumeFades[offset + 0];
			if (volumeMode != 0 && volumeMode != 1) {
				int target = volumeFades[offset + 1];
				int volume;
				try {
					int current = getSoundVolume(channel);
					int step;
					if (1 > volumeFades[offset + 2] * MathUtil.frameTime / 1000) {
						step = 1;
					} else {
						step = volumeFades[offset + 2] * MathUtil.frameTime / 1000;
					}
					if (current < target) {
						if (target < current + step) {
							volume = target;
						} else {
							volume = current + step;
						}
					} else if (target > current - step) {
						volume = target;
					} else {
						volume = current - step;
					}
					setSoundVolume(channel, volume);
				} catch (Exception exception) {
					volume = target;
				}
				if (volume == target) {
					if (volumeMode == 4) {
						stopLayer(channel);
					}
					setVolumeFade(0, channel, 0, 0);
				}
			}
			int tempoMode = panFades[offset + 0];
			if (tempoMode != 0 && tempoMode != 1) {
				int target = panFades[offset + 1];
				int tempo = -1;
				try {
					tempo = getTempo(channel);
					int step;
					if (1 > panFades[offset + 2] * MathUtil.frameTime / 1000) {
						step = 1;
					} else {
						step = panFades[offset + 2] * MathUtil.frameTime / 1000;
					}
					if (tempo < target) {
						if (target < tempo + step) {
							tempo = target;
						} else {
							tempo = step + tempo;
						}
					} else if (target > tempo - step) {
						tempo = target;
					} else {
						tempo -= step;
					}
					setTempo(channel, tempo);
				} catch (Exception exception) {
					setPanFade(0, channel, 0, 0);
				}
				if (tempo < 0 || (tempo - target < 0 ? -(tempo - target) : tempo - target) < 500) {
					setPanFade(1, channel, 0, 0);
				}
			} else if (syncChannels[channel] && tempoMode == 1) {
				try {
					int target = panFades[offset + 1];
					int tempo = getTempo(channel);
					if ((tempo - target < 0 ? -(tempo - target) : tempo - target) >= 500) {
						setTempo(channel, target);
					}
				} catch (Exception exception) {
				}
			}
			if (effectMask[channel] != 0 || syncChannels[channel]) {
				for (int controller = 0; controller < 16; controller++) {
					if ((effectMask[channel] & 1 << controller) != 0 || syncChannels[channel]) {
						int base = (channel * 16 + controller) * 9;
						int effect = effectStates[base + 0];
						switch (effect) {
							case 1:
								if (syncChannels[channel]) {
									int level = effectStates[base + 1];
									try {
										setMidiVolume(channel, controller, level);
									} catch (Exception exception) {
									}
								}
								break;
							case 2: {
								int target = effectStates[base + 1];
								int current = effectStates[base + 3];
								int step;
								if (1 > effectStates[base + 2] * MathUtil.frameTime / 1000) {
									step = 1;
								} else {
									step = effectStates[base + 2] * MathUtil.frameTime / 1000;
								}
								int level;
								if (current < target) {
									if (target < current + step) {
										level = target;
									} else {
										level = step + current;
									}
								} else if (target > current - step) {
									level = target;
								} else {
									level = current - step;
								}
								try {
									setMidiVolume(channel, controller, level);
								} catch (Exception exception) {
									level = target;
								}
								if (level == target) {
									setEffect(1, channel, controller, 0, 0);
								}
								break;
							}
							case 6:
							case 7: {
								int target;
								if (effect == 6) {
									target = effectStates[base + 1];
								} else {
									target = 0;
								}
								int current = effectStates[base + 3];
								if (current != target) {
									int step;
									if (1 > effectStates[base + 2] * MathUtil.frameTime / 1000) {
										step = 1;
									} else {
										step = effectStates[base + 2] * MathUtil.frameTime / 1000;
									}
									if (current < target) {
										if (target >= current + step) {
											target = current + step;
										}
									} else if (target <= current - step) {
										target = current - step;
									}
									try {
										setMidiVolume(channel, controller, target);
									} catch (Exception exception) {
									}
								}
								effectStates[base + 8] -= MathUtil.frameTime;
								if (effectStates[base + 8] <= 0) {
									advanceEffect(channel, controller, effect == 7);
								}
								break;
							}
							default:
								break;
						}
					}
				}
				syncChannels[channel] = false;
			}
		}
	}

	/**
	 * Buffer size per axis: the view size rounded up to whole tiles, plus one more tile, so a
	 * scrolled view always fits. Example: with 16-pixel tiles, view 240 gives 256 and view 250
	 * gives 240 + 32 = 272.
	 */
	private static void computeLayerSize(int slot) {
		if (0 != 0) {
			layerState[slot][7] = (tileParams[0] & ~tileParams[4]) + tileParams[2] * 1;
			layerState[slot][8] = (tileParams[1] & ~tileParams[7]) + tileParams[5] * 1;
			if (layerState[slot][7] - tileParams[0] < tileParams[2]) {
				layerState[slot][7] += tileParams[2];
			}
			if (layerState[slot][8] - tileParams[1] < tileParams[5]) {
				layerState[slot][8] += tileParams[5];
			}
		} else {
			int remainderX = tileParams[0] % tileParams[2];
			int extraX;
			if (remainderX != 0) {
				extraX = 1;
			} else {
				extraX = 0;
			}
			extraX++;
			layerState[slot][7] = tileParams[0] - remainderX + extraX * tileParams[2];
			int remainderY = tileParams[1] % tileParams[5];
			int extraY;
			if (remainderY != 0) {
				extraY = 1;
			} else {
				extraY = 0;
			}
			extraY++;
			layerState[slot][8] = tileParams[1] - remainderY + extraY * tileParams[5];
			if (0 != 0) {
				if ((layerState[slot][7] & 1) != 0) {
					layerState[slot][7] += tileParams[2];
				}
				if ((layerState[slot][8] & 1) != 0) {
					layerState[slot][8] += tileParams[5];
				}
			}
		}
	}

	/**
	 * Allocates the buffer image at [7] by [8] and takes its canvas; on failure, the old image and
	 * graphics stay in place.
	 */
	private static void createLayerImage(int layer) {
		try {
			if (0 != 0 && SpriteSheet.scaled) {
				layerImages[layer][0] = Image.createImage(SpriteSheet.scaleX(layerState[layer][7]), SpriteSheet.scaleY(layerState[layer][8]));
			} else if (0 != 0) {
				layerImages[layer][0] = Image.createImage(layerState[layer][8], layerState[layer][7]);
			} else {
				layerImages[layer][0] = Image.createImage(layerState[layer][7], layerState[layer][8]);
			}
			layerGraphics[layer][0] = layerImages[layer][0].getCanvas();
		} catch (Exception exception) {
		}
	}

	/**
	 * Resets a layer and drops its buffer image references.
	 */
	static void freeLayer(int layer) {
		resetLayerState(layer, true);
	}

	static final int getCameraX(int layer) {
		return layerState[layer][13];
	}

	/**
	 * Undoes the vertical flip applied by setLayerOffset, giving y in the caller's coordinates.
	 */
	static final int getCameraY(int layer) {
		return hasFlag(layer, 8) ? layerState[layer][6] - tileParams[1] - layerState[layer][14] : layerState[layer][14];
	}

	static final int getLayerWidth(int layer) {
		return layerState[layer][5];
	}

	static final int getLayerHeight(int layer) {
		return layerState[layer][6];
	}

	static final int getCellsX(int layer) {
		return layerState[layer][2];
	}

	static final int getCellsY(int layer) {
		return layerState[layer][3];
	}

	private static void scrollLayerBuffer(int layer) {
		int[] stateRow = layerState[layer];
		int scrollX = stateRow[13];
		int scrollY = stateRow[14];
		int viewW = tileParams[0];
		int viewH = tileParams[1];
		int bufferX = stateRow[5];
		int bufferY = stateRow[6];
		int bufferRight = bufferX + stateRow[7];
		int bufferBottom = bufferY + stateRow[8];
		int cellW = stateRow[2];
		int cellH = stateRow[3];
		boolean invalid = stateRow[9] > 0;
		int alignedX;
		if (scrollX < 0) {
			alignedX = scrollX - (cellW - 1);
		} else {
			alignedX = scrollX;
		}
		int alignedY;
		if (scrollY < 0) {
			alignedY = scrollY - (cellH - 1);
		} else {
			alignedY = scrollY;
		}
		if (!invalid && MathUtil.rectsIntersect(bufferX, bufferY, bufferRight - 1, bufferBottom - 1, scrollX, scrollY, scrollX + viewW - 1, scrollY + viewH - 1)) {
			int leftFill = 0;
			int fillW = 0;
			if (scrollX < bufferX) {
				int startX = alignedX / cellW * cellW;
				int startY = alignedY / cellH * cellH;
				fillW = bufferX - startX;
				int fillH = stateRow[8];
				stateRow[5] = startX;
				fillRegion(layer, startX, startY, fillW, fillH);
				leftFill = fillW;
			} else if (scrollX + viewW >= bufferRight) {
				int startY = alignedY / cellH * cellH;
				fillW = ((scrollX + viewW - bufferRight) / cellW + 1) * cellW;
				int fillH = stateRow[8];
				stateRow[5] = alignedX / cellW * cellW;
				fillRegion(layer, bufferRight, startY, fillW, fillH);
			}
			if (scrollY < bufferY) {
				int startX = leftFill + alignedX / cellW * cellW;
				int startY = alignedY / cellH * cellH;
				int fillWidth = stateRow[7] - fillW;
				stateRow[6] = startY;
				fillRegion(layer, startX, startY, fillWidth, bufferY - startY);
			} else if (scrollY + viewH >= bufferBottom) {
				int startX = alignedX / cellW * cellW + leftFill;
				int fillWidth = stateRow[7] - fillW;
				int fillH = ((scrollY + viewH - bufferBottom) / cellH + 1) * cellH;
				stateRow[6] = alignedY / cellH * cellH;
				fillRegion(layer, startX, bufferBottom, fillWidth, fillH);
			}
			stateRow[10] = 0;
		} else {
			int startX = alignedX / cellW * cellW;
			int startY = alignedY / cellH * cellH;
			fillRegion(layer, startX, startY, stateRow[7], stateRow[8]);
			stateRow[5] = startX;
			stateRow[6] = startY;
			if (invalid) {
				stateRow[9] = 0;
			}
			stateRow[10] = 1;
		}
	}

	private static final void clearLayerTiles(int slot) {
		if (layerTiles != null && layerTiles[slot] != null) {
			int length = layerTiles[slot].length;
			for (int index = 0; index < length; index++) {
				layerTiles[slot][index] = null;
			}
			layerTiles[slot] = (byte[][]) null;
		}
	}

	/**
	 * Reads the WAV format tag at offset 20; any value other than 1, which is plain PCM, counts as
	 * compressed.
	 */
	static boolean isCompressed(byte[] src) {
		return MathUtil.readShort(src, 20) != 1;
	}

	private static void advanceEffect(int channel, int controller, boolean rising) {
		if (0 != 0) {
			int base = (channel * 16 + controller) * 9;
			int effect = effectStates[base + 0];
			if (effect == 6 || effect == 7) {
				if (rising) {
					effectStates[base + 0] = 6;
					effectStates[base + 8] = MathUtil.randomInt(effectStates[base + 4], effectStates[base + 5] + 1);
				} else {
					effectStates[base + 0] = 7;
					effectStates[base + 8] = MathUtil.randomInt(effectStates[base + 6], effectStates[base + 7] + 1);
				}
			}
		}
	}

	/**
	 * Sets or clears bits in [15].
	 */
	private static final void setLayerFlag(int layer, int flag, boolean on) {
		if (on) {
			layerState[layer][15] |= flag;
		} else {
			layerState[layer][15] &= ~flag;
		}
	}

	static void resetLayer(int channel, boolean clearEffects) {
		if (0 != 0) {
			setVolumeFade(0, channel, 0, 0);
			setPanFade(0, channel, 0, 0);
			if (clearEffects) {
				for (int controller = 0; controller < 16; controller++) {
					setEffect(0, channel, controller, 0, 0);
				}
			}
		}
	}

	// Builds a RIFF/WAVE file from ADPCM blocks: 8-bit PCM for format 1, 16-bit PCM otherwise.
	static byte[] convertWav(byte[] src, int format) {
		// Offset 16 holds the format chunk size, so this is the offset of the next chunk's size
		// field; a 20-byte format chunk gives 44.
		int fmtEnd = MathUtil.readInt(src, 16) + 8 + 16;
		// Skips that chunk and lands on the data of the chunk after it; for example, size 4 at
		// offset 44 gives 60, with that chunk's size at 56.
		int dataStart = fmtEnd + (MathUtil.readInt(src, fmtEnd) + 12);
		// Each ADPCM block is 256 bytes, so the data size divided by 256 gives the block count;
		// any partial block at the end is ignored.
		int blocks = MathUtil.readInt(src, dataStart - 4) >> 8;
		int dataSize;
		// Each block yields 505 samples, the header sample plus 504 codes; 16-bit output needs two
		// bytes per sample.
		if (format == 1) {
			dataSize = blocks * 505;
		} else {
			dataSize = blocks * 1010;
		}
		// The 44-byte header holds a total size minus 8, mono at 8000 samples per second, and a
		// byte rate, block align and bit depth that follow the format; format must be 1 or 2.
		byte[] wav = new byte[dataSize + 44];
		MathUtil.writeInt(wav, 0, 1179011410);
		MathUtil.writeInt(wav, 4, dataSize + 44 - 8);
		MathUtil.writeInt(wav, 8, 1163280727);
		MathUtil.writeInt(wav, 12, 544501094);
		MathUtil.writeInt(wav, 16, 16);
		MathUtil.writeShort(wav, 20, (short) 1);
		MathUtil.writeShort(wav, 22, (short) 1);
		MathUtil.writeInt(wav, 24, 8000);
		if (format == 1) {
			MathUtil.writeInt(wav, 28, 8000);
			MathUtil.writeShort(wav, 32, (short) 1);
			MathUtil.writeShort(wav, 34, (short) 8);
		} else if (format == 2) {
			MathUtil.writeInt(wav, 28, 16000);
			MathUtil.writeShort(wav, 32, (short) 2);
			MathUtil.writeShort(wav, 34, (short) 16);
		}
		MathUtil.writeInt(wav, 36, 1635017060);
		MathUtil.writeInt(wav, 40, dataSize);
		int dstOffset = 44;
		// Input advances a fixed 256 bytes per block; output advances 505 or 1010 bytes.
		for (int block = 0; block < blocks; block++) {
			decodeAdpcm(src, wav, dataStart, dstOffset, format);
			dataStart += 256;
			if (format == 1) {
				dstOffset += 505;
			}
			if (format == 2) {
				dstOffset += 1010;
			}
		}
		return wav;
	}

	/**
	 * Gives the slot a zeroed state row, which clears its flags and makes paintLayers skip it, and
	 * drops its cell data and sheet; clear also drops the buffer image and graphics.
	 */
	static void resetLayerState(int slot, boolean clear) {
		if (layersReady) {
			layerState[slot] = new int[18];
			if (clear) {
				layerImages[slot] = new Image[1];
				layerGraphics[slot] = new Graphics[1];
			}
			if (0 == 0 || layerData != null) {
				layerData[slot] = new byte[2][];
				layerSprites[slot] = null;
			}
			if (0 != 0 && spriteTable[slot] != null) {
				spriteTable[slot] = null;
			}
			if (0 != 0) {
				clearLayerTiles(slot);
			}
			if (0 != 0) {
				layerMasks[slot] = null;
			}
		}
	}

	/**
	 * Queues a play (command 3) with sound, priority, volume and loop count; a negative sound or
	 * zero volume queues nothing.
	 */
	static void queueSpecialCommand(int channel, int sound, int loops, int volume, int priority) {
		if (1 != 0 && (sound >= 0 && volume != 0)) {
			enqueueAny(channel, 3, sound, priority, volume, loops);
		}
	}

	/**
	 * Prepares the channel with startSound and, if that leaves it prepared (state 1) with a
	 * player, starts it and records the volume, loops, priority and sound. Nothing happens while
	 * MathUtil.isPaused is set. A channel already playing the same sound stays in state 2, so it
	 * is not restarted.
	 */
	private static void startPlayback(int channel, int sound, int priority, int loops, int volume) throws MediaException {
		if (1 != 0 && !MathUtil.isPaused) {
			startSound(channel, sound, priority);
			if (!MathUtil.isPaused && (playState[channel] == 1 && players[channel] != null)) {
				// Loop count 0 is passed on to the player as -1.
				if (loops == 0) {
					players[channel].setLoopCount(-1);
				} else {
					players[channel].setLoopCount(loops);
				}
				if (0 != 0) {
					((LevelControl) ((ControlProvider) players[channel]).getControl("VolumeControl")).setLevel(volumeScale * volume * 100 / 10000);
				}
				if (0 != 0) {
					players[channel].seek(0L);
				}
				players[channel].start();
				playState[channel] = 2;
				playVolume[channel] = volume;
				loopCount[channel] = loops;
				playPriority[channel] = priority;
				currentSound[channel] = sound;
				if (0 != 0) {
					startTimes[channel] = System.currentTimeMillis();
				}
			}
		}
	}

	private static void setEffect(int mode, int channel, int controller, int target, int speed) {
		if (0 != 0) {
			int offset = (channel * 16 + controller) * 9;
			effectStates[offset + 0] = mode;
			if (mode != 0 && mode != 1) {
				effectStates[offset + 1] = target;
				effectStates[offset + 2] = speed;
				effectMask[channel] |= 1 << controller;
			} else {
				effectMask[channel] &= ~(1 << controller);
			}
		}
	}

	static void ensureThread() {
		if (1 != 0) {
			if (thread != null && !thread.isAlive()) {
				thread.start();
			}
		} else {
			processQueue();
		}
	}

	/**
	 * Runs every pending command on each channel in queue order. The processing flag refuses
	 * re-entry. A failing command is skipped, and the rest still run.
	 */
	private static void processQueue() {
		if (1 != 0 && ready) {
			if (1 != 0) {
				if (processing) {
					return;
				}
				processing = true;
			}
			for (int channel = 0; channel < CHANNELS; channel++) {
				dequeueInto(channel, commandBuffer);
				if (commandBuffer[5] > 0) {
					// A channel marked started whose player no longer plays is set back to 1, so
					// startSound and startPlayback treat it as idle.
					if (playState[channel] == 2) {
						boolean playing = false;
						try {
							playing = isPlaying(channel);
						} catch (Exception exception) {
						}
						if (!playing) {
							playState[channel] = 1;
						}
					}
					// Commands: 1 prepare, 2 release, 3 play, 4 stop, 5 pause, 6 resume; 0 marks a
					// command cancelled by a later one and is ignored.
					while (commandBuffer[5] > 0) {
						try {
							switch (commandBuffer[0]) {
								case 1:
									startSound(channel, commandBuffer[1], commandBuffer[2]);
									break;
								case 2:
									releasePlayer(channel);
									break;
								case 3:
									startPlayback(channel, commandBuffer[1], commandBuffer[2], commandBuffer[4], commandBuffer[3]);
									break;
								case 4:
									stopSound(channel);
									break;
								case 5:
									pauseSound(channel);
									break;
								case 6:
									resumeSound(channel);
									break;
								default:
									break;
							}
						} catch (Exception exception) {
						}
						dequeueInto(channel, commandBuffer);
					}
				}
				if (0 != 0) {
					updateSound(channel);
				}
			}
			if (1 != 0) {
				processing = false;
			}
		}
	}

	/**
	 * Queues a stop on every channel; while MathUtil.isPaused is set, it also runs the queue on
	 * the calling thread right away.
	 */
	static void updateAll() {
		for (int channel = 0; channel < CHANNELS; channel++) {
			stopLayer(channel);
		}
		if (1 == 0) {
			ensureThread();
		} else if (MathUtil.isPaused) {
			processQueue();
		}
	}

	/**
	 * Stops every channel through updateAll, swallowing any exception.
	 */
	static void stopAllSounds() {
		if (1 != 0 && (!loadingLocator || 0 == 0)) {
			try {
				updateAll();
				if (1 != 0 && MathUtil.isPaused) {
					processQueue();
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Appends a buffer rectangle at runCount; at most RUN_CAPACITY rectangles fit before runCount
	 * is reset.
	 */
	private static final void addRun(int layer, int x, int y, int width, int height) {
		if (1 != 0) {
			int[] runRow = layerRuns[layer][runCount];
			runRow[0] = x;
			runRow[1] = y;
			runRow[2] = width;
			runRow[3] = height;
			runCount++;
		}
	}

	private static void fillRegion(int layer, int x, int y, int width, int height) {
		Graphics gr = layerGraphics[layer][0];
		gr.setColor(layerState[layer][4]);
		int bufferW = layerState[layer][7];
		int bufferH = layerState[layer][8];
		if (0 != 0) {
			SpriteSheet.setTargetSize(bufferW, bufferH);
		}
		int startX = x % bufferW;
		if (startX < 0) {
			startX += bufferW;
		}
		int startY = y % bufferH;
		if (startY < 0) {
			startY += bufferH;
		}
		if (startX + width > bufferW) {
			int wrappedH;
			if (startY + height > bufferH) {
				MathUtil.fillRect(gr, 0, 0, startX + width - bufferW, startY + height - bufferH);
				addRun(layer, 0, 0, startX + width - bufferW, startY + height - bufferH);
				wrappedH = bufferH - startY;
			} else {
				wrappedH = height;
			}
			MathUtil.fillRect(gr, 0, startY, startX + width - bufferW, wrappedH);
			addRun(layer, 0, startY, startX + width - bufferW, wrappedH);
			width = bufferW - startX;
		}
		if (startY + height > bufferH) {
			MathUtil.fillRect(gr, startX, 0, width, startY + height - bufferH);
			addRun(layer, startX, 0, width, startY + height - bufferH);
			height = bufferH - startY;
		}
		MathUtil.fillRect(gr, startX, startY, width, height);
		addRun(layer, startX, startY, width, height);
		if (0 != 0) {
			SpriteSheet.setTargetSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
		}
	}

	/**
	 * Adds a command at the ring tail. A full ring of 7 drops its oldest command to make room.
	 */
	private static void enqueueCommand(int channel, int command, int sound, int priority, int volume, int loops) {
		// Before init, the command is dropped.
		if (ready) {
			int head = queueHead[channel];
			int count = queueCount[channel];
			if (count >= 7) {
				head = wrapQueue(head + 1);
				count--;
				queueHead[channel] = head;
				queueCount[channel] = count;
			}
			// The tail is the slot after the newest command; for example, head 5 and count 3 give
			// 1.
			int tail = wrapQueue(head + count);
			// Scans every queued command, newest first.
			for (int index = 0; index < count; index++) {
				int offset = queueIndex(channel, wrapQueue(tail - index - 1));
				// drops an older command of the same kind unless it has a lower priority
				if (queue[offset + 0] == command && (command != 3 && command != 1 || queue[offset + 2] >= priority)) {
					// A cancelled slot keeps its place, and processQueue skips it as command 0.
					queue[offset + 0] = 0;
				}
			}
			int offset = queueIndex(channel, tail);
			queue[offset + 0] = command;
			queue[offset + 1] = sound;
			queue[offset + 2] = priority;
			queue[offset + 3] = volume;
			queue[offset + 4] = loops;
			queueCount[channel]++;
		}
	}

	/**
	 * Synchronized on the class, as dequeueSync is, so callers on any thread can queue while the
	 * queue thread pops.
	 */
	private static synchronized void enqueueSync(int channel, int command, int sound, int priority, int volume, int loops) {
		enqueueCommand(channel, command, sound, priority, volume, loops);
	}

	private static void enqueueAny(int channel, int command, int sound, int priority, int volume, int loops) {
		if (1 != 0) {
			enqueueSync(channel, command, sound, priority, volume, loops);
		} else {
			enqueueCommand(channel, command, sound, priority, volume, loops);
		}
	}

	final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Stores the value that draw passes to MathUtil.setEffectScale; -1 turns that effect off.
	 */
	final void setOffset(int value) {
		if (1 != 0) {
			this.soundId = value;
		}
	}

	final int getAnimation() {
		return animId;
	}

	final int getFrame() {
		return frame;
	}

	/**
	 * Frames in the current animation, or -1 without one; a sheet must be attached whenever an
	 * animation is set.
	 */
	int getFrameCount() {
		return animId >= 0 ? sprite.getAnimFrameCount(animId) : -1;
	}

	final SpriteSheet getSprite() {
		return sprite;
	}

	/**
	 * Attaches a sheet and clears the animation; animId ends as noSprite either way.
	 */
	void setSprite(SpriteSheet sprite) {
		this.sprite = sprite;
		if (sprite != null) {
			setAnimation(noSprite, -1);
		} else {
			animId = noSprite;
		}
	}

	final void setAnim(int id) {
		setAnimation(id, -1);
	}

	/**
	 * Sets the frame and restarts its timer. Values above the frame count are reduced by it, so 9
	 * with 4 frames becomes 1. Returns the value used, or -1 when no animation is set.
	 */
	int setFrame(int value) {
		if (animId < 0) {
			value = -1;
		} else {
			int count = getFrameCount();
			for (; value > count; value -= count) {
			}
			this.frame = value;
			elapsed = 0;
		}
		return value;
	}

	final void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Advances at most one frame per call, testing the time already gathered before adding
	 * deltaMs, so a change shows one call late; a frame time of 0 holds the frame. Example: with
	 * 110 ms frames and 30 ms steps, elapsed goes 0, 30, 60, 90, 120, and the fifth call moves on,
	 * leaving 10 + 30 = 40.
	 */
	void update(int deltaMs) {
		if (!finished && animId >= 0) {
			int delayMs = getFrameDuration();
			if (1 == 0 || delayMs != 0) {
				if (1 == 0) {
					do {
						if (elapsed < delayMs) {
							break;
						}
						elapsed -= delayMs;
						if (frame < sprite.getAnimFrameCount(animId) - 1) {
							frame++;
						} else {
							if (repeats == 0) {
								finished = true;
								break;
							}
							if (repeats > 0) {
								repeats--;
							}
							frame = 0;
						}
						delayMs = getFrameDuration();
					} while (1 == 0 || delayMs != 0);
				} else if (elapsed >= delayMs) {
					elapsed -= delayMs;
					// At the last frame, a repeats value of 0 finishes. Otherwise playback returns
					// to frame 0, and repeats counts down only when positive, so a negative value
					// loops forever.
					if (frame < sprite.getAnimFrameCount(animId) - 1) {
						frame++;
					} else if (repeats == 0) {
						finished = true;
					} else {
						if (repeats > 0) {
							repeats--;
						}
						frame = 0;
					}
				}
				elapsed += deltaMs;
			}
		}
	}

	/**
	 * Starts an animation for repeats passes, where 0 loops forever. resetFrame first switches to
	 * noSprite, so an animation that is already running is restarted rather than left alone.
	 */
	final void play(int animId, int repeats, boolean resetFrame) {
		if (resetFrame) {
			setAnimation(noSprite, 1);
		}
		setAnimation(animId, repeats);
	}

	/**
	 * finished is true, so the next setAnimation call always takes effect.
	 */
	void reset() {
		posX = 0;
		posY = 0;
		animId = noSprite;
		frame = 0;
		sprite = null;
		drawFlags = 0;
		elapsed = 0;
		repeats = 1;
		priority = -1;
		finished = true;
		if (1 != 0) {
			soundId = -1;
		}
		if (1 != 0) {
			volumeId = -1;
		}
	}

	/**
	 * Frame id from the sheet for the current animation frame, or -1.
	 */
	final int getCurrentFrameId() {
		return sprite != null && animId != noSprite ? sprite.getAnimFrame(animId, frame) : -1;
	}

	/**
	 * Current frame time in ms: the sheet's time units times tickMs, so 2 units give 110 ms.
	 */
	final int getFrameDuration() {
		return animId >= 0 ? sprite.getAnimFrameTime(animId, frame) * tickMs : 0;
	}

	/**
	 * True without an animation, false while looping forever (repeats negative), otherwise the
	 * finished flag.
	 */
	boolean isFinished() {
		return animId < 0 ? true : repeats < 0 ? false : finished;
	}

	/**
	 * Paints the current frame at posX, posY on MathUtil.graphics whenever an animation is set,
	 * finished or not. soundId or volumeId select an effect around the paint, and endEffect is
	 * called after every paint.
	 */
	void draw() {
		if (animId >= 0 && (1 != 0 || !finished)) {
			if (1 != 0 || 1 != 0) {
				if (1 != 0 && soundId != -1) {
					MathUtil.beginEffect(11);
					MathUtil.setEffectScale(soundId);
					if (1 != 0 && volumeId != -1) {
						MathUtil.setEffectParam(11, 2, volumeId);
					}
				} else if (1 != 0 && volumeId != -1) {
					MathUtil.beginEffect(10);
					MathUtil.setEffectParam(10, 1, volumeId);
				}
			}
			// The sheet's palette is put back right after painting, so the swap lasts only for
			// this call.
			if (priority != -1) {
				int palette = sprite.getPalette();
				sprite.setPalette(priority);
				sprite.paintAnimFrame(MathUtil.graphics, animId, frame, posX, posY, drawFlags, 0, 0);
				sprite.setPalette(palette);
			} else {
				sprite.paintAnimFrame(MathUtil.graphics, animId, frame, posX, posY, drawFlags, 0, 0);
			}
			if (1 != 0 || 1 != 0) {
				MathUtil.endEffect();
			}
		}
	}

	/**
	 * Queue thread body: drains the queues and sleeps 1000 / 16 = 62 ms, repeating until thread is
	 * set to null; interrupts and other exceptions are ignored.
	 */
	@Override
	public void run() {
		while (thread != null) {
			processQueue();
			try {
				if (0 != 0 && 1 == 0) {
					synchronized (MathUtil.pauseLock) {
						if (MathUtil.isPaused) {
							wait();
						}
					}
				}
				Thread.sleep(1000 / 16);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Changes the animation only when finished or when the id differs, so repeating the call keeps
	 * the running one. Stores repeats - 1 as passes left: 3 plays three times, 1 plays once, and 0
	 * stores -1 and loops.
	 */
	void setAnimation(int animId, int repeats) {
		if (finished || animId != this.animId) {
			this.animId = animId;
			setFrame(0);
			this.repeats = repeats - 1;
			finished = false;
		}
	}
}
