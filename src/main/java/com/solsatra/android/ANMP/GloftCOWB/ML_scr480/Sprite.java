/*
 * Combines a per-instance sprite animation with two static subsystems: a tile-layer renderer and a
 * small sound-channel player. Each instance steps a SpriteSheet animation with update and paints
 * it with draw. The static layer code keeps up to five layers whose tiles are painted either into
 * off-screen ring-buffer images or straight to the target; buffered layers repaint only newly
 * exposed rows and columns and then blit the buffer in up to four pieces. initViewport must run
 * before the layer calls and initSound before the sound calls, since the initialized and
 * audioReady flags they set guard many entry points. Sound requests such as play and stopChannel
 * only fill a seven-slot queue per channel, and they take effect when ensureWorker runs
 * processQueue.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.ByteArrayInputStream;

// Build-time feature switches are resolved; disabled paths remain as constant conditions.
class Sprite implements Runnable {
    // [0]/[1] view size, [2]/[5] cell size, [3]/[6] cell shift, [4]/[7] cell mask
    private static int[] sizes;
    /**
     * Full-scale volume used as the divisor in getVolumePercent; initSound sets it to 100.
     */
    static int maxVolume;
    /**
     * Number of sound ids, set by initSound; it sizes pendingData and pendingTypes and bounds the
     * ids getState accepts.
     */
    static int playerCount;
    /**
     * Set once initSound has allocated the channel arrays; the sound entry points test it before
     * touching those arrays.
     */
    private static boolean audioReady;
    /**
     * Encoded bytes per sound id as stored by setSoundData; loadSlot builds a new player from them
     * on every load, so a null entry means that sound cannot be loaded.
     */
    private static byte[][] pendingData;
    /**
     * Type code per sound id, turned into a MIME type string by MathUtil.getMimeType when a player
     * is created.
     */
    private static int[] pendingTypes;
    private static int[] maxDurations;
    private static String[] locators;
    /**
     * The current player of each channel, null while the channel is empty; releaseSlot closes it
     * and clears the reference.
     */
    private static MediaPlayerControl[] players;
    private static MediaPlayerControl[] sourcePlayers;
    private static long[] startTimes;
    /**
     * Sound id currently loaded on each channel, -1 when none; loadSlot compares against it so the
     * same sound is not reloaded.
     */
    private static int[] sourceIndex;
    /**
     * Priority value of the sound on each channel. loadSlot lets a new request displace a started
     * sound only when the current value is greater than or equal to the new one, so smaller values
     * win and ties replace.
     */
    private static int[] priority;
    /**
     * Channel state: 0 empty, 1 loaded and ready to start, 2 started, 3 paused; pauseSlot and
     * resumeSlot only move a channel between 2 and 3.
     */
    private static int[] states;
    /**
     * Volume and loop count given to the last successful startSlot on each channel.
     */
    private static int[] volumeLevels;
    private static int[] loopCounts;
    private static Thread worker;
    private static Sprite workerTask;
    /**
     * Command storage: CHANNELS × 7 slots × 5 ints, each slot holding command, sound id, priority
     * and two more arguments; queueIndex maps a channel and slot to the slot's first int.
     */
    private static int[] commandQueue;
    /**
     * Per-channel slot of the oldest queued command, kept in 0..6 by wrapIndex.
     */
    private static int[] queueHead;
    /**
     * Number of queued commands per channel, 0..7; cancelled commands still count until they are
     * dequeued.
     */
    private static int[] queueSize;
    private static boolean processing;
    /**
     * Scratch buffer for dequeue: entries 0..4 receive a command slot and entry 5 the queue size
     * read before removal.
     */
    private static int[] cmd;
    private static int[] volumeFades;
    private static int[] panFades;
    private static int[] effects;
    private static int[] effectMask;
    private static boolean[] dirty;
    private static int[] effectStage;
    /**
     * Eighteen ints per layer: [0] and [1] must both be 1 for drawLayer to paint, [2]/[3] column
     * and row counts, [5]/[6] size in pixels, [7]/[8] ring-buffer size, [9]..[12] first column,
     * first row, last column and last row already in the buffer, [13]/[14] scroll position, [15]
     * flag bits, [16]/[17] extra scroll added when drawing.
     */
    private static int[][] layerInfo;
    /**
     * Per layer two planes: [0] one tile byte per cell in row-major order, 255 marking an empty
     * cell; [1] an optional per-cell flag byte handed to the painter.
     */
    private static byte[][][] layerData;
    /**
     * Per layer the ring-buffer image in slot 0; a layer loaded with another layer as buffer owner
     * holds that owner's image and graphics.
     */
    private static Image[][] layerImages;
    private static Graphics[][] layerGraphics;
    private static int[][] layerBounds;
    /**
     * Up to LAYER_SLOTS rectangles per layer as x, y, width, height in buffer coordinates, written
     * by addDirtyRect and read by drawOnLayer.
     */
    private static int[][][] dirtyRects;
    /**
     * Number of valid entries in dirtyRects; it is one count shared by all layers, and drawLayer
     * resets it to 0 before repainting a layer that has flag 128.
     */
    private static int dirtyCount;
    /**
     * Sheet whose modules or frames paint the tiles of each layer.
     */
    private static SpriteSheet[] layerDrawables;
    private static SpriteSheet[][] layerDrawablesAlt;
    private static byte[][][] layerCache;
    private static byte[] tileDivs;
    private static byte[] tileCoefs;
    private static byte[][][][] tileLayers;
    /**
     * Milliseconds per animation time unit: 1000 / 13 is 76 in integer arithmetic.
     */
    private static int frameMs;
    /**
     * Animation index meaning no animation (-1); any negative sequenceIndex stops update and draw.
     */
    public static int noIndex;
    /**
     * Number of sound channels, 3, set in the static initializer; each per-channel array made by
     * initSound has this length.
     */
    private static final int CHANNELS;
    private static boolean resolving;
    /**
     * Step-index change looked up with the 3-bit nibble magnitude (0..7) in decodeAdpcmBlock.
     */
    static final short[] INDEX_ADJUST;
    /**
     * Step sizes indexed by the ADPCM step index, which decodeAdpcmBlock keeps within 0..88.
     */
    static final short[] STEP_TABLE;
    private static boolean initialized;
    /**
     * Number of layer slots, 5; initViewport sizes each per-layer array with it.
     */
    private static int layerMax;
    /**
     * Overlay settings: when drawTiles paints layer focusLayer and focusIndex is above 0, the tile
     * of layer focusIndex at the same cell is painted on top, plainly for focusMode 1 or blended
     * for modes 2 and 3, and drawLayer with -1 skips layer focusIndex. The initial -1 values match
     * no layer.
     */
    private static int focusLayer;
    private static int focusIndex;
    private static int focusMode;
    private static final int LAYER_SLOTS = 8;
    /**
     * Render flags passed to paintAnimFrame by draw.
     */
    int renderFlags;
    SpriteSheet sequence;
    /**
     * Animation index within sequence; a negative value means nothing plays.
     */
    private int sequenceIndex;
    /**
     * Current 0-based frame position inside the animation.
     */
    private int frameIndex;
    /**
     * Milliseconds accumulated toward the current frame's duration.
     */
    public int elapsed;
    /**
     * Passes left after the current one: 0 ends the animation at its last frame, a positive value
     * is decremented per pass, and a negative value loops forever. setAnimation stores loops - 1.
     */
    private int repeats;
    /**
     * Set when the last pass reaches its final frame; update stops advancing from then on.
     */
    private boolean finished;
    /**
     * Blend parameter and tint color used by draw, -1 meaning unused.
     */
    private int blendParam;
    private int blendColor;
    /**
     * Palette swapped in while drawing, -1 to keep the sheet's current palette.
     */
    private int paletteOverride;
    /**
     * Draw position passed to paintAnimFrame.
     */
    int posX;
    int posY;

    /**
     * Starts from the reset defaults: no sheet, no animation, position 0,0.
     */
    Sprite() {
        reset();
    }

    /**
     * reset runs first so finished is true and the setAnimation call inside setModel resets frame
     * and timer.
     */
    Sprite(SpriteSheet sheet, int x, int y) {
        reset();
        this.posX = x;
        this.posY = y;
        setModel(sheet);
    }

    /**
     * Must run before any layer call: it allocates the per-layer arrays for layerMax layers,
     * records the view size w×h and the cell size nw×nr in pixels, and sets initialized. Calling
     * it again drops every loaded layer.
     */
    static void initViewport(int w, int h, int nw, int nr) {
        sizes = new int[8];
        layerInfo = new int[layerMax][18];
        layerImages = new Image[layerMax][1];
        layerGraphics = new Graphics[layerMax][1];
        if (true || nw > 0 && nr > 0) {
            layerData = new byte[layerMax][2][];
            layerDrawables = new SpriteSheet[layerMax];
            if (false) {
                layerDrawablesAlt = new SpriteSheet[layerMax][];
            }
            if (false) {
                int tileW = MathUtil.log2(nw);
                int tileH = MathUtil.log2(nr);
                sizes[3] = tileW; //shift
                sizes[2] = 1 << tileW; //width
                sizes[4] = sizes[2] - 1; //mask
                sizes[6] = tileH; //shift
                sizes[5] = 1 << tileH; //height
                sizes[7] = sizes[5] - 1; //mask
            } else {
                // Cell sizes need not be powers of two here; the layer code divides by sizes[2]
                // and sizes[5] rather than shifting, and the masks stay 0.
                sizes[2] = nw;
                sizes[4] = 0;
                sizes[5] = nr;
                sizes[7] = 0;
            }
        }
        if (true) {
            // Per-layer dirty-rectangle storage, LAYER_SLOTS entries of four ints each.
            dirtyRects = new int[layerMax][LAYER_SLOTS][4];
        }
        if (false) {
            layerBounds = new int[layerMax][];
        }
        sizes[0] = w; //game screen width
        sizes[1] = h; //game screen height
        // loadLayerWithRedraw, drawLayer and clearLayer return without effect until this flag is
        // set.
        initialized = true;
    }

    /**
     * Returns the whole plane array of the layer; col and row play no part in this lookup, so
     * callers use the result mainly to test whether a plane exists.
     */
    private static byte[] getLayerData(int layer, int plane, int col, int row) {
        byte[] data;
        if (false) {
            int tile = col / tileDivs[2] + row / tileDivs[3] * tileDivs[0];
            data = tileLayers[layer][tile][plane];
        } else {
            data = layerData[layer][plane];
        }
        return data;
    }

    /**
     * Reads one cell as an unsigned byte, 0..255, through readValue.
     */
    private static final int getValue(int layer, int plane, int col, int row) {
        return readValue(layer, plane, col, row, false);
    }

    /**
     * Loads a sound into a channel's player without starting it; exceptions from player creation,
     * realize or prefetch reach the caller.
     */
    private static void loadSlot(int channel, int sound, int newPriority) throws MediaException {
        // Proceeds only when the channel is not started or the new priority value is at most the
        // current one, and the sound differs from the loaded one or the channel is empty. Example:
        // a channel playing sound 4 at priority 2 refuses sound 5 at priority 3, since 2 >= 3 is
        // false.
        if (true && (states[channel] != 2 || priority[channel] >= newPriority) && (sourceIndex[channel] != sound || states[channel] == 0)) {
            int previous = sourceIndex[channel];
            // The old player is released before the new one is made, so the channel is empty
            // (state 0, source -1) from here on; when the sound has no bytes the method returns
            // leaving it empty.
            releaseSlot(channel);
            if (false) {
                players[channel] = sourcePlayers[sound];
            }
            if (false && players[channel] == null && locators[sound] != null) {
                resolving = true;
                players[channel] = TempSoundFactory.lookup(locators[sound]);
                resolving = false;
            }
            if (players[channel] == null) {
                if (pendingData[sound] == null) {
                    return;
                }
                // A new player is built over a fresh stream of the stored bytes on each load, so
                // pendingData must still hold them.
                players[channel] = TempSoundFactory.createTempSound(new ByteArrayInputStream(pendingData[sound]), MathUtil.getMimeType(pendingTypes[sound]));
            }
            if (players[channel] != null) {
                if (true) {
                    // realize then prefetch prepare the player so startSlot can start it; state 1
                    // records that it is ready.
                    players[channel].realize();
                }
                if (true) {
                    players[channel].prefetch();
                }
                states[channel] = 1;
                sourceIndex[channel] = sound;
                if (previous >= 0 && previous < playerCount && false && getState(previous) == 400) {
                    sourcePlayers[previous].stop();
                }
            }
        }
    }

    /**
     * Sets a MIDI channel's volume through the player's "MIDIControl" resource: status 0xB0 ORed
     * with the channel is a control change and controller 7 is channel volume. Returns false when
     * audio is off or the control is absent; players[channel] must be loaded.
     */
    static boolean setChannelVolume(int channel, int midiChannel, int volume) {
        boolean result;
        if (!audioReady) {
            result = false;
        } else {
            if (false) {
                effects[(channel * 16 + midiChannel) * 9 + 3] = volume;
            }
            if (true) {
                ValueListener control = (ValueListener) ((AssetProvider) players[channel]).openResource("MIDIControl");
                if (control != null) {
                    control.onValueChanged(midiChannel | 0xb0, 7, volume);
                    return true;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Stores a layer's scroll position, converting y with adjustY for flipped layers. With flag 16
     * (loaded with wrapX 0) x is kept in 0..width - view - 1: width 480, view 240, x 300 gives 540
     * >= 480, so x becomes 239. Flag 32 clamps y the same way against the height.
     */
    static final void setLayerPosition(int layer, int x, int y) {
        layerInfo[layer][13] = x;
        layerInfo[layer][14] = adjustY(layer, y);
        if (hasFlag(layer, 16)) {
            if (layerInfo[layer][13] < 0) {
                layerInfo[layer][13] = 0;
            } else if (layerInfo[layer][13] + sizes[0] >= layerInfo[layer][5]) {
                layerInfo[layer][13] = layerInfo[layer][5] - sizes[0] - 1;
            }
        }
        if (hasFlag(layer, 32)) {
            if (layerInfo[layer][14] < 0) {
                layerInfo[layer][14] = 0;
            } else if (layerInfo[layer][14] + sizes[1] >= layerInfo[layer][6]) {
                layerInfo[layer][14] = layerInfo[layer][6] - sizes[1] - 1;
            }
        }
    }

    /**
     * Reads the tile index at a cell of plane 0. On a layer flipped in y the row counts from the
     * bottom, so y is in the caller's orientation.
     */
    static final int tileIndexAt(int layer, int x, int y) {
        int row = hasFlag(layer, 8) ? layerInfo[layer][3] - 1 - y : y;
        int value;
        if (false) {
            value = readValue(layer, 0, x, row, true);
            if (false && layerDrawablesAlt[layer] != null) {
                value >>= layerInfo[layer][4];
            }
        } else {
            // The result is 0..255; 255 is the value drawTiles treats as an empty cell.
            value = getValue(layer, 0, x, row);
            if (false && layerDrawablesAlt[layer] != null) {
                value >>= layerInfo[layer][4];
            }
        }
        return value;
    }

    /**
     * Same flipped-row handling as tileIndexAt on plane 1; a layer loaded without a flag plane
     * reports 0 for every cell.
     */
    static final int tileFlagsAt(int layer, int x, int y) {
        int row = hasFlag(layer, 8) ? layerInfo[layer][3] - 1 - y : y;
        return getLayerData(layer, 1, x, row) == null ? 0 : getValue(layer, 1, x, row);
    }

    /**
     * Splits a row-major cell index into column and row; the returned plane array serves drawTiles
     * only as a presence test.
     */
    private static final byte[] getBytes(int layer, int plane, int index) {
        int columns = layerInfo[layer][2];
        return getLayerData(layer, plane, index % columns, index / columns);
    }

    /**
     * Reads a cell of a plane as an unsigned byte through readRaw.
     */
    private static final int getByte(int layer, int plane, int index) {
        return readRaw(layer, plane, index, false);
    }

    /**
     * Paints into a layer's ring buffer at layer coordinates x,y so the result stays until those
     * tiles are repainted: mode 0 a sheet frame, 1 an outlined, 2 a filled and 3 an alpha-filled
     * rectangle of width×height; other modes compute an empty box. Without direct the paint is
     * clipped to each dirty rectangle recorded for the layer; with direct it is drawn once without
     * that clipping.
     */
    private static void drawOnLayer(int mode, int layer, SpriteSheet sheet, int reserved, int frame, int x, int y, int width, int height, int flags, boolean direct) {
        // Returns at once when direct is false and no dirty rectangles are recorded.
        if (false || dirtyCount != 0 || direct) {
            int[] info = layerInfo[layer];
            int sizeX;
            int offsetY;
            int sizeY;
            int offsetX;
            if (mode == 0) {
                offsetX = sheet.getFrameX(frame);
                offsetY = sheet.getFrameY(frame);
                sizeX = sheet.getFrameWidth(frame);
                sizeY = sheet.getFrameHeight(frame);
            } else if (mode != 1 && mode != 2 && mode != 3) {
                offsetX = 0;
                sizeY = 0;
                sizeX = 0;
                offsetY = 0;
            } else {
                offsetY = 0;
                offsetX = 0;
                sizeY = height;
                sizeX = width;
            }
            // Flag bit 1 mirrors the box horizontally around the anchor: offset 5 and width 20
            // become -25, so the box spans -25..-5.
            if ((flags & 1) != 0) {
                offsetX = -offsetX - sizeX;
            }
            // Flag bit 2 mirrors the box vertically in the same way.
            if ((flags & 2) != 0) {
                offsetY = -offsetY - sizeY;
            }
            int spanY;
            int topY;
            // rotated frames swap the horizontal and vertical extents
            if ((flags & 4) != 0) {
                spanY = sizeX;
                topY = offsetX;
                offsetX = -offsetY - sizeY;
            } else {
                spanY = sizeY;
                // From here on sizeY holds the horizontal extent and spanY the vertical one in
                // both branches; the overlap tests below rely on that.
                sizeY = sizeX;
                topY = offsetY;
            }
            // y is converted to buffer orientation for flipped layers.
            int row = adjustY(layer, y);
            int scrollX = info[13];
            int scrollY = info[14];
            int cellW;
            int cellH;
            if (false && hasFlag(layer, 256)) {
                cellW = info[2];
                cellH = info[3];
            } else {
                cellW = sizes[2];
                cellH = sizes[5];
            }
            // Rounds the scroll down to a cell boundary, negatives included: scrollX 37 with
            // 16-pixel cells gives origin 32, and scrollX -10 gives remainder -10 and origin -16.
            int modX = scrollX % cellW;
            int modY = scrollY % cellH;
            int originX = scrollX - (modX < 0 ? cellW + modX : modX);
            int originY = scrollY - (modY < 0 ? cellH + modY : modY);
            // Sprite position relative to the cell-aligned origin, which lands at buffer position
            // bufX computed below.
            int localX = x - originX;
            int localY = row - originY;
            // 273 tests flags 1, 16 and 256 together; when any is set a negative origin is moved
            // into the buffer, so -16 with a 272-pixel buffer becomes 256.
            if (hasFlag(layer, 273) && originX < 0) {
                int bufferW = info[7];
                originX = originX % info[7] + bufferW;
            }
            if (hasFlag(layer, 290) && originY < 0) {
                int bufferH = info[8];
                originY = originY % info[8] + bufferH;
            }
            // Buffer position of the origin and the room left to the right and bottom edges; paint
            // that crosses those edges is repeated on the far side below.
            int bufX = originX % info[7];
            int bufY = originY % info[8];
            int restW = info[7] - bufX;
            int restH = info[8] - bufY;
            Graphics g = layerGraphics[layer][0];
            if (false) {
                SpriteSheet.setCanvasSize(layerInfo[layer][7], layerInfo[layer][8]);
            }
            // The current clip is saved so each piece starts from it and it is restored at the
            // end.
            int clipX = MathUtil.getClipX(g);
            int clipY = MathUtil.getClipY(g);
            int clipW = MathUtil.getClipWidth(g);
            int clipH = MathUtil.getClipHeight(g);
            // One pass when direct; otherwise one pass per recorded dirty rectangle, counting
            // down.
            int count = 1;
            if (true && !direct) {
                count = dirtyCount;
            }
            int bufferHeight = layerInfo[layer][8];
            while (true) {
                count--;
                if (count < 0) {
                    break;
                }
                int[] rect;
                if (true && !direct) {
                    rect = dirtyRects[layer][count];
                    // Moves the dirty rectangle into the same frame as localX, adding the buffer
                    // width when it lies left of bufX in the wrapped part, then skips the pass
                    // when box and rectangle do not overlap horizontally.
                    int rectX = rect[0] - bufX;
                    if (rect[0] < bufX) {
                        rectX += info[7];
                    }
                    if (localX + offsetX >= rect[2] + rectX) {
                        continue;
                    }
                    if (localX + offsetX + sizeY < rectX) {
                        continue;
                    }
                    // Same shift and overlap test vertically.
                    int rectY = rect[1] - bufY;
                    if (rect[1] < bufY) {
                        rectY += info[8];
                    }
                    if (localY + topY >= rect[3] + rectY) {
                        continue;
                    }
                    if (localY + topY + spanY < rectY) {
                        continue;
                    }
                } else {
                    rect = null;
                }
                // Up to four pieces: the main one at bufX + localX, one moved up by restH when the
                // box passes the bottom edge, one moved left by restW when it passes the right
                // edge, and the corner. Example: bufX 200 in a 272-pixel buffer leaves restW 72,
                // so a box at localX 60, 30 wide, also paints at 60 - 72 = -12 in the strip
                // 0..200.
                if (localX + offsetX < restW) {
                    if (localY + topY < restH) {
                        // Each piece resets to the saved clip, narrows it to its buffer quadrant,
                        // then to the dirty rectangle.
                        MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                        MathUtil.clipRect(g, bufX, bufY, restW, restH);
                        if (true && !direct) {
                            MathUtil.clipRect(g, rect[0], rect[1], rect[2], rect[3]);
                        }
                        if (mode == 0) {
                            sheet.paintFrameSized(g, frame, bufX + localX, bufY + localY, flags, width, height);
                        } else if (mode == 1) {
                            MathUtil.drawRect(g, bufX + localX, bufY + localY, width, height);
                        } else if (mode == 2) {
                            MathUtil.fillRect(g, bufX + localX, bufY + localY, width, height);
                        } else if (mode == 3) {
                            MathUtil.fillAlphaRect(g, bufX + localX, bufY + localY, width, height);
                        }
                    }
                    if (localY + topY + spanY >= restH && bufY != 0) {
                        MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                        MathUtil.clipRect(g, bufX, 0, restW, bufY);
                        if (true && !direct) {
                            MathUtil.clipRect(g, rect[0], rect[1], rect[2], rect[3]);
                        }
                        if (mode == 0) {
                            sheet.paintFrameSized(g, frame, bufX + localX, localY - restH, flags, width, height);
                        } else if (mode == 1) {
                            MathUtil.drawRect(g, bufX + localX, localY - restH, width, height);
                        } else if (mode == 2) {
                            MathUtil.fillRect(g, bufX + localX, localY - restH, width, height);
                        } else if (mode == 3) {
                            MathUtil.fillAlphaRect(g, bufX + localX, localY - restH, width, height);
                        }
                    }
                }
                if (localX + offsetX + sizeY >= restW && bufX != 0) {
                    if (localY + topY < restH) {
                        MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                        MathUtil.clipRect(g, 0, bufY, bufX, restH);
                        if (true && !direct) {
                            MathUtil.clipRect(g, rect[0], rect[1], rect[2], rect[3]);
                        }
                        if (mode == 0) {
                            sheet.paintFrameSized(g, frame, localX - restW, bufY + localY, flags, width, height);
                        } else if (mode == 1) {
                            MathUtil.drawRect(g, localX - restW, bufY + localY, width, height);
                        } else if (mode == 2) {
                            MathUtil.fillRect(g, localX - restW, bufY + localY, width, height);
                        } else if (mode == 3) {
                            MathUtil.fillAlphaRect(g, localX - restW, bufY + localY, width, height);
                        }
                    }
                    if (localY + topY + spanY >= restH && bufY != 0) {
                        MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                        MathUtil.clipRect(g, 0, 0, bufX, bufY);
                        if (true && !direct) {
                            MathUtil.clipRect(g, rect[0], rect[1], rect[2], rect[3]);
                        }
                        if (mode == 0) {
                            sheet.paintFrameSized(g, frame, localX - restW, localY - restH, flags, width, height);
                        } else if (mode == 1) {
                            MathUtil.drawRect(g, localX - restW, localY - restH, width, height);
                        } else if (mode == 2) {
                            MathUtil.fillRect(g, localX - restW, localY - restH, width, height);
                        } else if (mode == 3) {
                            MathUtil.fillAlphaRect(g, localX - restW, localY - restH, width, height);
                        }
                    }
                }
            }
            // Restores the caller's clip.
            MathUtil.setClip(g, clipX, clipY, clipW, clipH);
            if (false) {
                SpriteSheet.setCanvasSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
            }
        }
    }

    /**
     * Paints a frame into the buffer, clipped to the dirty rectangles; width and height 0 are
     * handed to paintFrameSized.
     */
    static final void drawFrame(int layer, SpriteSheet sheet, int frame, int x, int y, int flags) {
        drawOnLayer(0, layer, sheet, 0, frame, x, y, 0, 0, flags, false);
    }

    /**
     * Same with an explicit size and a choice of direct painting, which ignores dirty rectangles
     * and draws even when none are recorded.
     */
    static final void drawFrameOnLayerClipped(int layer, SpriteSheet sheet, int frame, int x, int y, int flags, int width, int height, boolean direct) {
        drawOnLayer(0, layer, sheet, 0, frame, x, y, width, height, flags, direct);
    }

    /**
     * Loads a layer without forcing dirty-rectangle recording; see loadLayerWithRedraw.
     */
    static void createLayer(int layer, byte[] header, byte[] tiles, byte[] cellFlags, SpriteSheet drawables, int bufferOwner, int orientation, int wrapX, int wrapY) {
        loadLayerWithRedraw(layer, header, tiles, cellFlags, drawables, bufferOwner, orientation, wrapX, wrapY, false);
    }

    /**
     * Installs a tile map on a layer. header holds two shorts, columns then rows; tiles and
     * cellFlags become planes 0 and 1 by reference. bufferOwner -1 means no buffer, equal to layer
     * creates or reuses the layer's own buffer, and another index shares that layer's buffer,
     * which must already exist. wrapX and wrapY 1 wrap, 0 clamp, other values neither; orientation
     * 32 flips y.
     */
    static void loadLayerWithRedraw(int layer, byte[] header, byte[] tiles, byte[] cellFlags, SpriteSheet drawables, int bufferOwner, int orientation, int wrapX, int wrapY, boolean redraw) {
        if (initialized) {
            // Passing false keeps the current image, so an unchanged buffer size needs no new
            // image.
            clearLayer(layer, false);
            if (true) {
                if (false && cellFlags != null) {
                    // packs four 2-bit flags per byte
                    int groups = cellFlags.length >> 2;
                    int rest = cellFlags.length - (groups << 2);
                    byte[] packed = new byte[(rest == 0 ? 0 : 1) + groups];
                    int src = cellFlags.length - rest - 1;
                    int dst = groups;
                    while (true) {
                        int next = dst - 1;
                        if (dst == 0) {
                            break;
                        }
                        int second = src - 1;
                        int bits = (cellFlags[src] & 3) << 6;
                        int third = second - 1;
                        int bits2 = bits | (cellFlags[second] & 3) << 4;
                        int fourth = third - 1;
                        packed[next] = (byte) (bits2 | (cellFlags[third] & 3) << 2 | cellFlags[fourth] & 3);
                        src = fourth - 1;
                        dst = next;
                    }
                    int last = cellFlags.length - 1;
                    while (rest != 0) {
                        packed[groups] |= (cellFlags[last] & 3) << (rest - 1 << 1);
                        rest--;
                        last--;
                    }
                    cellFlags = packed;
                }
                layerData[layer][0] = tiles;
                layerData[layer][1] = cellFlags;
            }
            layerInfo[layer][2] = MathUtil.readShort(header, 0);
            layerInfo[layer][3] = MathUtil.readShort(header, 2);
            if (false && header.length > 4 || false) {
                layerInfo[layer][4] = MathUtil.readShort(header, 4);
            }
            // Pixel size: 30 columns of 16-pixel cells give 480.
            layerInfo[layer][5] = layerInfo[layer][2] * sizes[2];
            layerInfo[layer][6] = layerInfo[layer][3] * sizes[5];
            layerDrawables[layer] = drawables;
            if (bufferOwner > -1) {
                // Buffer size is derived from the view; see computeLayerBounds.
                computeLayerBounds(layer);
                if (bufferOwner == layer) {
                    // A new image is made only when none exists or the size differs; flag 64 marks
                    // the fresh image.
                    if (layerImages[layer][0] == null || layerImages[layer][0].getWidth() != layerInfo[layer][7] || layerImages[layer][0].getHeight() != layerInfo[layer][8]) {
                        createLayerImage(layer);
                        if (true) {
                            setLayerFlag(layer, 64, true);
                        }
                    }
                } else {
                    // Shares the image and graphics references, so painting either layer writes
                    // the same pixels.
                    layerImages[layer][0] = layerImages[bufferOwner][0];
                    layerGraphics[layer][0] = layerGraphics[bufferOwner][0];
                }
                // Flag 4 selects the buffered path in drawLayer; flag 128 turns on dirty-rectangle
                // recording when a redraw is requested or the image is new.
                setLayerFlag(layer, 4, true);
                if (true && (redraw || hasFlag(layer, 64))) {
                    setLayerFlag(layer, 128, true);
                }
            }
            // -1 makes the first buffered drawLayer treat every row and column as new and paint
            // the whole buffer.
            layerInfo[layer][9] = -1;
            layerInfo[layer][10] = -1;
            layerInfo[layer][11] = -1;
            layerInfo[layer][12] = -1;
            // Visible by default, since drawLayer needs both entries at 1.
            layerInfo[layer][0] = 1;
            layerInfo[layer][1] = 1;
            layerInfo[layer][13] = 0;
            layerInfo[layer][14] = 0;
            layerInfo[layer][16] = 0;
            layerInfo[layer][17] = 0;
            // Each setLayerFlag call both sets and clears, so the wrap, clamp and flip bits always
            // match the arguments.
            setLayerFlag(layer, 1, wrapX == 1);
            setLayerFlag(layer, 16, wrapX == 0);
            setLayerFlag(layer, 2, wrapY == 1);
            setLayerFlag(layer, 32, wrapY == 0);
            setLayerFlag(layer, 8, orientation == 32);
        }
    }

    /**
     * Copies the region srcX,srcY,width,height of a layer's buffer to destX,destY on g by clipping
     * g to the destination and drawing the whole image shifted by dest - src. It narrows the clip
     * without restoring it, so drawLayer resets the clip before each call.
     */
    private static void blitLayer(Graphics g, int layer, int srcX, int srcY, int width, int height, int destX, int destY, boolean checkBounds) {
        if (false && SpriteSheet.scaleEnabled) {
            srcX = SpriteSheet.scaleX(srcX);
            srcY = SpriteSheet.scaleY(srcY);
            width = SpriteSheet.scaleX(width);
            height = SpriteSheet.scaleY(height);
            destX = SpriteSheet.scaleX(destX);
            destY = SpriteSheet.scaleY(destY);
        }
        int screenW = MathUtil.getScreenWidth();
        int screenH = MathUtil.getScreenHeight();
        if (checkBounds) {
            // With checkBounds a region wholly off-screen is skipped, and the clip is also
            // narrowed to the screen.
            if (destX <= screenW && destY <= screenH && destX + width >= 0 && destY + height >= 0) {
                if (false) {
                    if (false) {
                        g.drawRegion(layerImages[layer][0], layerInfo[layer][8] - srcY - height, srcX, height, width, 0, MathUtil.getDisplayHeight() - destY - height, destX, 20);
                    } else {
                        MathUtil.drawImageRegion(layerImages[layer][0], srcX, srcY, width, height, 0, destX, destY, 20);
                    }
                } else {
                    MathUtil.clipRect(g, destX, destY, width, height);
                    MathUtil.clipRect(g, 0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                    if (false) {
                        MathUtil.drawImageRotated(g, layerImages[layer][0], srcY - destY + MathUtil.getDisplayHeight() - layerInfo[layer][8], destX - srcX, 20, false);
                    } else {
                        MathUtil.drawImage(g, layerImages[layer][0], destX - srcX, destY - srcY, 20);
                    }
                }
            }
        } else if (false) {
            if (false) {
                g.drawRegion(layerImages[layer][0], layerInfo[layer][8] - srcY - height, srcX, height, width, 0, MathUtil.getDisplayHeight() - destY - height, destX, 20);
            } else {
                MathUtil.drawImageRegion(layerImages[layer][0], srcX, srcY, width, height, 0, destX, destY, 20);
            }
        } else {
            MathUtil.clipRect(g, destX, destY, width, height);
            if (false) {
                MathUtil.drawImageRotated(g, layerImages[layer][0], srcY - destY + MathUtil.getDisplayHeight() - layerInfo[layer][8], destX - srcX, 20, false);
            } else {
                MathUtil.drawImage(g, layerImages[layer][0], destX - srcX, destY - srcY, 20);
            }
        }
    }

    /**
     * Stores encoded bytes and a type code for a sound id; ignored when audio is off or data is
     * null or empty. A channel already holding this sound keeps its player, and the new bytes are
     * used at the next load.
     */
    static void setSoundData(byte[] data, int type, int sound, boolean prepare) throws MediaException {
        if (true && audioReady && (data != null && data.length > 0)) {
            pendingData[sound] = data;
            pendingTypes[sound] = type;
            if (false && prepare) {
                if (false && MathUtil.getMimeType(pendingTypes[sound]).compareTo("audio/x-wav") == 0 && isNotPcm(pendingData[sound])) {
                    pendingData[sound] = toWav(pendingData[sound]);
                }
                sourcePlayers[sound] = TempSoundFactory.createTempSound(new ByteArrayInputStream(pendingData[sound]), MathUtil.getMimeType(pendingTypes[sound]));
                if (false) {
                    sourcePlayers[sound].realize();
                    if (false) {
                        sourcePlayers[sound].prefetch();
                    }
                }
                pendingData[sound] = null;
            }
        }
    }

    // Decodes one 256-byte IMA ADPCM block into 8-bit (format 1) or 16-bit (format 2) PCM.
    static void decodeAdpcmBlock(byte[] source, byte[] target, int offset, int out, int format) {
        // Block header: a 16-bit starting sample read with MathUtil.readShort, the starting step
        // index at byte 2 and byte 3 unused; nibbles start at offset + 4.
        int sample = MathUtil.readShort(source, offset);
        byte startIndex = source[offset + 2];
        if (format == 1) {
            target[out] = (byte) (sample >> 8);
            // Keeps the high byte and inverts bit 7, turning a signed sample into unsigned 8-bit
            // form: 0 becomes 128, -32768 becomes 0 and 32767 becomes 255.
            target[out] = (byte) (target[out] & 0x7f | ~target[out] & 0x80);
            out++;
        }
        if (format == 2) {
            // Low byte first, then high byte.
            target[out++] = (byte) (sample & 0xff);
            target[out++] = (byte) (sample >> 8);
        }
        int in = offset + 4;
        byte packed = 0;
        int stepIndex = startIndex;
        int half = 0;
        // 504 nibbles fill the 252 bytes after the 4-byte header of a 256-byte block; with the
        // header sample that yields 505 samples, matching the 505- and 1010-byte strides in
        // buildWav.
        for (int left = 504; left > 0; left--) {
            int nibble;
            // Low nibble of each byte first, then the high nibble of the same byte.
            if (half == 0) {
                packed = source[in];
                nibble = packed & 0xf;
                in++;
            } else {
                nibble = packed >> 4 & 0xf;
            }
            half++;
            half &= 1;
            // Bit 3 is the sign and bits 0..2 the magnitude.
            int sign = nibble & 8;
            int magnitude = nibble & 7;
            short step = STEP_TABLE[stepIndex];
            // diff is about (magnitude + 0.5) × step / 4 built from shifts: step 16 and magnitude
            // 5 give 2 + 16 + 4 = 22.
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
            // Clamped to the signed 16-bit range.
            if (sample > 32767) {
                sample = 32767;
            } else if (sample < -32768) {
                sample = -32768;
            }
            // The index moves by the entry for the magnitude and is clamped to 0..88, the range
            // used for STEP_TABLE lookups.
            stepIndex += INDEX_ADJUST[magnitude];
            if (stepIndex < 0) {
                stepIndex = 0;
            }
            if (stepIndex > 88) {
                stepIndex = 88;
            }
            if (format == 1) {
                target[out] = (byte) (sample >> 8);
                target[out] = (byte) (target[out] & 0x7f | ~target[out] & 0x80);
                out++;
            } else {
                target[out++] = (byte) (sample & 0xff);
                target[out++] = (byte) (sample >> 8);
            }
        }
    }

    /**
     * Five ints per slot and seven slots per channel: channel 2, slot 3 starts at 70 + 15 = 85.
     */
    private static final int queueIndex(int channel, int slot) {
        return channel * 7 * 5 + slot * 5;
    }

    /**
     * Queues a command whose argument fields are all -1.
     */
    private static final void enqueue(int channel, int command) {
        dispatchCommand(channel, command, -1, -1, -1, -1);
    }

    static void setVolume(int channel, int volume) {
        if (true && audioReady && players[channel] != null) {
            try {
                if (players[channel] != null && false) {
                    ((VolumeControl) ((AssetProvider) players[channel]).openResource("VolumeControl")).setLevel(maxVolume * volume * 100 / 10000);
                }
            } catch (Exception e) {}
        }
    }

    static void setMaxDuration(int sound, int duration) {
        if (true && false && audioReady && sound >= 0) {
            maxDurations[sound] = duration;
        }
    }

    /**
     * Sets the tempo through the player's "TempoControl" resource; true when the control exists.
     * players[channel] must be loaded.
     */
    static boolean setTempo(int channel, int tempo) {
        boolean result;
        if (!audioReady) {
            result = false;
        } else {
            if (true) {
                TempoSetting control = (TempoSetting) ((AssetProvider) players[channel]).openResource("TempoControl");
                if (control != null) {
                    control.setTempo(tempo);
                    return true;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * True when any bit of flag is set, so a combined mask such as 273 tests several flags at
     * once.
     */
    private static final boolean hasFlag(int layer, int flag) {
        return (layerInfo[layer][15] & flag) != 0;
    }

    /**
     * Flipped layers measure y from the bottom: height 640, view 320 and y 0 give 320; getScrollY
     * applies the inverse.
     */
    private static final int adjustY(int layer, int y) {
        return hasFlag(layer, 8) ? layerInfo[layer][6] - sizes[1] - y : y;
    }

    /**
     * Row-major lookup: cell (col, row) is index columns × row + col.
     */
    private static int readValue(int layer, int plane, int col, int row, boolean wide) {
        int value;
        if (false) {
            int tileCol = col / tileDivs[2];
            int tileRow = row / tileDivs[3];
            int inCol = col % tileDivs[2];
            int inRow = row % tileDivs[3];
            int tile = tileCol + tileRow * tileDivs[0];
            int index = tileCoefs[tile << 1] * inRow + inCol;
            value = wide ? MathUtil.readShort(tileLayers[layer][tile][plane], index << 1) & 0xffff : tileLayers[layer][tile][plane][index] & 0xff;
        } else {
            value = readRaw(layer, plane, layerInfo[layer][2] * row + col, wide);
        }
        return value;
    }

    /**
     * out[5] receives the size before removal so callers can test it; out[0..4] are filled only
     * when it is above 0, and commands leave in queued order.
     */
    private static void dequeue(int channel, int[] out) {
        out[5] = queueSize[channel];
        if (queueSize[channel] > 0) {
            int index = queueIndex(channel, queueHead[channel]);
            System.arraycopy(commandQueue, index, out, 0, 5);
            queueHead[channel] = wrapIndex(queueHead[channel] + 1);
            queueSize[channel]--;
        }
    }

    /**
     * Paints one layer, or every layer from 0 up except focusIndex when layer is -1, scrolled, at
     * x,y on g. Buffered layers first paint newly exposed rows and columns into their ring buffer,
     * then blit it; g may be null to refresh the buffer alone. Other layers paint their visible
     * tiles straight to g on each call.
     */
    static void drawLayer(Graphics g, int x, int y, int layer) {
        if (initialized) {
            int viewW = sizes[0];
            int viewH = sizes[1];
            if (layer == -1) {
                for (int l = 0; l < layerMax; l++) {
                    if (true) {
                        if (l != focusIndex) {
                            drawLayer(g, x, y, l);
                        }
                    } else {
                        drawLayer(g, x, y, l);
                    }
                }
            } else {
                int[] info = layerInfo[layer];
                // Nothing is painted unless both visibility entries are 1.
                if (info[0] == 1 && info[1] == 1) {
                    int scrollX = info[13] + info[16];
                    int scrollY = info[14] + info[17];
                    if (hasFlag(layer, 4)) {
                        int clipH;
                        int clipW;
                        int clipY;
                        int clipX;
                        if (MathUtil.hasClip(g)) {
                            clipX = MathUtil.getClipX(g);
                            clipY = MathUtil.getClipY(g);
                            clipW = MathUtil.getClipWidth(g);
                            clipH = MathUtil.getClipHeight(g);
                        } else {
                            clipH = 0;
                            clipW = 0;
                            clipY = 0;
                            clipX = 0;
                        }
                        // Resets the shared dirty count so rectangles recorded by this repaint
                        // start at slot 0.
                        if (true && hasFlag(layer, 128)) {
                            dirtyCount = 0;
                        }
                        if (false && hasFlag(layer, 256)) {
                            updateLayerCache(layer);
                        } else {
                            int lastRow;
                            int lastCol;
                            int firstRow;
                            int firstCol;
                            if (false) {
                                firstCol = scrollX >> sizes[3];
                                firstRow = scrollY >> sizes[6];
                                lastCol = sizes[0] + scrollX >> sizes[3];
                                lastRow = sizes[1] + scrollY >> sizes[6];
                            } else {
                                // Subtracting a cell before dividing makes a small negative scroll
                                // round down: scrollX -5 with 16-pixel cells gives -21 / 16 = -1.
                                int alignedX = scrollX < 0 ? scrollX - sizes[2] : scrollX;
                                int alignedY = scrollY < 0 ? scrollY - sizes[5] : scrollY;
                                firstCol = alignedX / sizes[2];
                                firstRow = alignedY / sizes[5];
                                // The range covers the whole buffer: a 272-pixel buffer holds 17
                                // cells of 16, so lastCol is firstCol + 16.
                                lastCol = info[7] / sizes[2] + firstCol - 1;
                                lastRow = info[8] / sizes[5] + firstRow - 1;
                            }
                            int rowEnd;
                            int rowStart;
                            // Rows to paint: none when unchanged; after scrolling up, firstRow to
                            // the row before the cached first, or all without overlap; all when
                            // the cached range ends before firstRow; otherwise from after the
                            // cached last to lastRow. Example: cached 3..12 and new 5..14 give
                            // rows 13..14.
                            if (info[10] == firstRow && info[12] == lastRow) {
                                rowEnd = 0;
                                rowStart = 0;
                            } else if (info[10] >= firstRow && info[12] >= lastRow) {
                                if (info[10] > lastRow) {
                                    rowEnd = lastRow;
                                    rowStart = firstRow;
                                } else {
                                    rowEnd = info[10] - 1;
                                    rowStart = firstRow;
                                }
                            } else if (info[12] < firstRow) {
                                rowEnd = lastRow;
                                rowStart = firstRow;
                            } else {
                                rowStart = info[12] + 1;
                                rowEnd = lastRow;
                            }
                            // The column strip covers only rows the row pass will not paint, so no
                            // cell is drawn twice. Example: cached rows 3..12, new 5..14, rows
                            // 13..14 pending: rowFrom 5 and rows 9 - 2 = 7, covering rows 5..12.
                            if (info[9] != firstCol || info[11] != lastCol) {
                                int colEnd;
                                int colStart;
                                if (info[9] >= firstCol && info[11] >= lastCol) {
                                    if (info[9] > lastCol) {
                                        colEnd = lastCol;
                                        colStart = firstCol;
                                    } else {
                                        colEnd = info[9] - 1;
                                        colStart = firstCol;
                                    }
                                } else if (info[11] < firstCol) {
                                    colEnd = lastCol;
                                    colStart = firstCol;
                                } else {
                                    colStart = info[11] + 1;
                                    colEnd = lastCol;
                                }
                                int rows = lastRow - firstRow;
                                int rowFrom;
                                if (info[10] == firstRow && info[12] == lastRow) {
                                    rowFrom = firstRow;
                                } else if (info[10] >= firstRow && info[12] >= lastRow) {
                                    rowFrom = rowEnd - rowStart + 1 + firstRow;
                                    rows -= rowEnd - rowStart + 1;
                                } else {
                                    rowFrom = firstRow;
                                    rows -= rowEnd - rowStart + 1;
                                }
                                if (rows >= 0) {
                                    // Counts passed to drawTiles are one less than the number
                                    // painted, since it draws cols + 1 columns and rows + 1 rows.
                                    drawTiles(layerGraphics[layer][0], layer, colStart, rowFrom, colEnd - colStart, rows, 0, 0);
                                }
                                info[9] = firstCol;
                                info[11] = lastCol;
                            }
                            if (info[10] != firstRow || info[12] != lastRow) {
                                drawTiles(layerGraphics[layer][0], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
                                info[10] = firstRow;
                                info[12] = lastRow;
                            }
                        }
                        if (g != null) {
                            int srcX;
                            boolean checkBounds;
                            // Layers with none of flags 1, 16 or 256 stop at their edges: a scroll
                            // past an edge is held there and the destination shifted instead, with
                            // checkBounds on; scrollX -20 gives srcX 0 and x + 20.
                            if (!hasFlag(layer, 273)) {
                                if (scrollX < 0) {
                                    srcX = 0;
                                    x -= scrollX;
                                    checkBounds = true;
                                } else if (scrollX > info[5] - viewW) {
                                    x -= scrollX - (info[5] - viewW);
                                    srcX = info[5] - viewW;
                                    checkBounds = true;
                                } else {
                                    checkBounds = false;
                                    srcX = scrollX;
                                }
                            } else {
                                // Other layers add buffer widths until the source is non-negative.
                                for (srcX = scrollX; srcX < 0; srcX += info[7]) {}
                                checkBounds = false;
                            }
                            if (!hasFlag(layer, 290)) {
                                if (scrollY < 0) {
                                    checkBounds = true;
                                    y -= scrollY;
                                    scrollY = 0;
                                } else if (scrollY > info[6] - viewH) {
                                    y -= scrollY - (info[6] - viewH);
                                    scrollY = info[6] - viewH;
                                    checkBounds = true;
                                }
                            } else {
                                for (; scrollY < 0; scrollY += info[8]) {}
                            }
                            // Start and end of the view inside the buffer; an end not past the
                            // start means the view wraps. Example: buffer 272, view 240, srcX 100
                            // give bufX 100 and endX 68, so 172 pixels come from 100..271 and 68
                            // from 0..67, drawn at x + 172.
                            int bufX = srcX % info[7];
                            int bufY = scrollY % info[8];
                            int endX = (srcX + viewW) % info[7];
                            int endY = (scrollY + viewH) % info[8];
                            // Each blit starts from the clip that was current on entry.
                            MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                            // the buffer wraps around, so the view may need up to four blits
                            if (endX > bufX) {
                                if (endY > bufY) {
                                    blitLayer(g, layer, bufX, bufY, viewW, viewH, x + 0, y + 0, checkBounds);
                                } else {
                                    blitLayer(g, layer, bufX, bufY, viewW, viewH - endY, x + 0, y + 0, checkBounds);
                                    MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                    blitLayer(g, layer, bufX, 0, viewW, endY, x + 0, viewH - endY + y, checkBounds);
                                }
                            } else if (endY > bufY) {
                                blitLayer(g, layer, bufX, bufY, viewW - endX, viewH, x + 0, y + 0, checkBounds);
                                MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                blitLayer(g, layer, 0, bufY, endX, viewH, viewW - endX + x, y + 0, checkBounds);
                            } else {
                                blitLayer(g, layer, bufX, bufY, viewW - endX, viewH - endY, x + 0, y + 0, checkBounds);
                                MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                blitLayer(g, layer, bufX, 0, viewW - endX, endY, x + 0, viewH - endY + y, checkBounds);
                                MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                blitLayer(g, layer, 0, bufY, endX, viewH - endY, viewW - endX + x, y + 0, checkBounds);
                                MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                blitLayer(g, layer, 0, 0, endX, endY, viewW - endX + x, viewH - endY + y, checkBounds);
                            }
                            MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                        }
                    } else if (g != null) {
                        // Unbuffered path: paints the visible cells straight onto g at their
                        // screen positions on every call.
                        int rowsVisible;
                        int firstRow;
                        int offsetX;
                        int colsVisible;
                        int firstCol;
                        int offsetY;
                        if (false) {
                            firstCol = scrollX >> sizes[3];
                            firstRow = scrollY >> sizes[6];
                            int cols = viewW >> sizes[3];
                            colsVisible = cols << sizes[3] < viewW ? cols + 1 : cols;
                            int rows = viewH >> sizes[6];
                            rowsVisible = rows << sizes[6] < viewH ? rows + 1 : rows;
                            offsetX = (firstCol << sizes[3]) - scrollX;
                            offsetY = (firstRow << sizes[6]) - scrollY;
                        } else {
                            int alignedX = scrollX < 0 ? scrollX - sizes[2] : scrollX;
                            int alignedY = scrollY < 0 ? scrollY - sizes[5] : scrollY;
                            firstCol = alignedX / sizes[2];
                            firstRow = alignedY / sizes[5];
                            int cols = viewW / sizes[2];
                            // Rounds up when the view is not a whole number of cells; drawTiles
                            // paints one cell more than the count, covering the partial cell from
                            // the scroll offset. A 240-pixel view with 16-pixel cells passes 15
                            // and gets 16 columns.
                            colsVisible = sizes[2] * cols < viewW ? cols + 1 : cols;
                            int rows = viewH / sizes[5];
                            rowsVisible = sizes[5] * rows < viewH ? rows + 1 : rows;
                            // Sub-cell shift: scrollX 37 gives firstCol 2 and offsetX 32 - 37 =
                            // -5.
                            offsetX = sizes[2] * firstCol - scrollX;
                            offsetY = sizes[5] * firstRow - scrollY;
                        }
                        drawTiles(g, layer, firstCol, firstRow, colsVisible, rowsVisible, offsetX + x, offsetY + y);
                    }
                }
            }
        }
    }

    /**
     * Reads entry sound from the named pack and stores it; Java evaluates readPackEntry before
     * reading MathUtil.packEntryType, so the type read is the one left by that call.
     */
    static void loadSound(String pack, int sound, boolean prepare) throws MediaException {
        if (true && audioReady && sound >= 0) {
            MathUtil.openPack(pack);
            setSoundData(MathUtil.readPackEntry(sound), MathUtil.packEntryType, sound, prepare);
        }
    }

    private static synchronized void dequeueSync(int channel, int[] out) {
        dequeue(channel, out);
    }

    /**
     * Queues command 4; the channel stops when processQueue next runs.
     */
    static final void stopChannel(int channel) {
        if (true) {
            enqueue(channel, 4);
            if (false) {
                markStopped(channel, true);
            }
        }
    }

    /**
     * Wide values are two bytes at index × 2 masked to 0..65535; narrow values are masked to
     * 0..255, so a stored byte -1 reads as the empty marker 255.
     */
    private static int readRaw(int layer, int plane, int index, boolean wide) {
        int value;
        if (false) {
            int columns = layerInfo[layer][2];
            value = readValue(layer, plane, index % columns, index / columns, wide);
        } else {
            value = wide ? MathUtil.readShort(layerData[layer][plane], index << 1) & 0xffff
                    : false && plane == 1 ? layerData[layer][plane][index >> 2] >> ((index & 3) << 1) & 3 : layerData[layer][plane][index] & 0xff;
        }
        return value;
    }

    private static void dequeueDispatch(int channel, int[] out) {
        if (false && false) {
            dequeueSync(channel, out);
        } else {
            dequeue(channel, out);
        }
    }

    /**
     * Draws at 0,0.
     */
    static final void drawLayer(Graphics g, int layer) {
        drawLayer(g, 0, 0, layer);
    }

    /**
     * Paints cells col..col + cols and row..row + rows, both ends included, from pixel drawX,drawY
     * on g. For buffered layers the start is mapped into the ring buffer and positions wrap at its
     * edges; wrapping layers fold cell coordinates into the map, while layers without wrap or
     * clamp flags crop to it. Cells holding 255 are skipped, and with flag 128 the painted area is
     * recorded as dirty rectangles.
     */
    private static void drawTiles(Graphics g, int layer, int col, int row, int cols, int rows, int drawX, int drawY) {
        boolean buffered = hasFlag(layer, 4);
        boolean wrapX = hasFlag(layer, 1);
        boolean wrapY = hasFlag(layer, 2);
        int columns = layerInfo[layer][2];
        int rowCount = layerInfo[layer][3];
        int cellW = sizes[2];
        int cellH = sizes[5];
        int cellCount = columns * rowCount;
        int borderColor;
        int border;
        int borderTop;
        int borderLeft;
        int totalRows;
        int totalCols;
        if (false && layerBounds[layer] != null) {
            borderLeft = layerBounds[layer][0];
            int borderRight = layerBounds[layer][1];
            borderTop = layerBounds[layer][2];
            int borderBottom = layerBounds[layer][3];
            borderColor = layerBounds[layer][4];
            border = borderRight + borderLeft + (borderBottom + borderTop);
            totalRows = borderTop + borderBottom + rowCount;
            totalCols = borderLeft + borderRight + columns;
        } else {
            borderColor = 0;
            border = 0;
            borderTop = 0;
            borderLeft = 0;
            totalRows = rowCount;
            totalCols = columns;
        }
        if (false && buffered) {
            SpriteSheet.setCanvasSize(layerInfo[layer][7], layerInfo[layer][8]);
        }
        int clipH;
        int clipW;
        int clipY;
        int clipX;
        if (false) {
            clipX = MathUtil.getClipX(g);
            clipY = MathUtil.getClipY(g);
            clipW = MathUtil.getClipWidth(g);
            clipH = MathUtil.getClipHeight(g);
        } else {
            clipH = 0;
            clipW = 0;
            clipY = 0;
            clipX = 0;
        }
        if (buffered) {
            if (false) {
                drawX += (col << sizes[3]) % layerInfo[layer][7];
                drawY += (row << sizes[6]) % layerInfo[layer][8];
            } else {
                // Buffer position of the first cell: column 20 of 16-pixel cells in a 272-pixel
                // buffer lands at 320 % 272 = 48.
                drawX += sizes[2] * col % layerInfo[layer][7];
                drawY += sizes[5] * row % layerInfo[layer][8];
            }
            // A negative cell gives a negative remainder, so one buffer size is added.
            if (drawX < 0) {
                drawX += layerInfo[layer][7];
            }
            if (drawY < 0) {
                drawY += layerInfo[layer][8];
            }
        }
        // Wrapping layers fold the start column into 0..count - 1.
        if (wrapX) {
            for (; col < 0; col += totalCols) {}
            for (; col >= totalCols; col -= totalCols) {}
        } else if (!hasFlag(layer, 16)) {
            if (col < 0) {
                drawX -= col * cellW;
                cols = col + cols;
                if (buffered && drawX >= layerInfo[layer][7]) {
                    col = 0;
                    drawX = 0;
                } else {
                    col = 0;
                }
            }
            if (col + cols >= totalCols) {
                cols = totalCols - col - 1;
            }
            if (cols < 0) {
                if (false) {
                    SpriteSheet.setCanvasSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                }
                return;
            }
        }
        // Same folding or cropping for rows.
        if (wrapY) {
            for (; row < 0; row += totalRows) {}
            for (; row >= totalRows; row -= totalRows) {}
        } else if (!hasFlag(layer, 32)) {
            if (row < 0) {
                drawY -= row * cellH;
                rows = row + rows;
                if (buffered && drawY >= layerInfo[layer][8]) {
                    row = 0;
                    drawY = 0;
                } else {
                    row = 0;
                }
            }
            if (row + rows >= totalRows) {
                rows = totalRows - row - 1;
            }
            if (rows < 0) {
                if (false) {
                    SpriteSheet.setCanvasSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                }
                return;
            }
        }
        int cellMask = (1 << layerInfo[layer][4]) - 1;
        int cellY = drawY;
        int cellX = drawX;
        // The outer loop runs rows + 1 times and the inner one cols + 1 times; each stops early at
        // the map edge of a non-wrapping layer.
        rowLoop: while (true) {
            int rowsLeft = rows - 1;
            if (rows < 0) {
                break;
            }
            int c = col;
            int colsLeft = cols;
            cellX = drawX;
            while (true) {
                int nextCols = colsLeft - 1;
                cell: {
                    if (colsLeft >= 0) {
                        int index;
                        if (false && border != 0) {
                            if (c >= borderLeft && c < columns + borderLeft && row >= borderTop && row < rowCount + borderTop) {
                                index = c - borderLeft + (row - borderTop) * columns;
                            } else if (borderColor != 0) {
                                MathUtil.setColor(g, borderColor);
                                MathUtil.fillRect(g, cellX, cellY, cellW, cellH);
                                index = cellCount;
                            } else if (false) {
                                MathUtil.setColor(g, -16776961);
                                MathUtil.fillRect(g, cellX, cellY, cellW, cellH);
                                MathUtil.setColor(g, -16777216);
                                MathUtil.drawRect(g, cellX, cellY, cellW - 1, cellH - 1);
                                index = cellCount;
                            } else {
                                index = cellCount;
                            }
                        } else {
                            // Row-major index; indices at or past cellCount are skipped.
                            index = row * totalCols + c;
                        }
                        if (index < cellCount) {
                            int tile;
                            int empty;
                            if (false && layerDrawablesAlt[layer] != null) {
                                tile = readRaw(layer, 0, index, true);
                                if (tile == 65535) {
                                    empty = 1;
                                } else {
                                    empty = 0;
                                }
                                if (empty == 0) {
                                    layerDrawables[layer] = layerDrawablesAlt[layer][tile & cellMask];
                                    tile >>= layerInfo[layer][4];
                                }
                            } else if (false) {
                                tile = readRaw(layer, 0, index, true);
                                empty = tile == 65535 ? 1 : 0;
                            } else {
                                tile = getByte(layer, 0, index);
                                // Byte 255 marks an empty cell.
                                empty = tile == 255 ? 1 : 0;
                            }
                            if (empty == 0) {
                                int cellFlags;
                                // A layer without a flag plane paints with flags 0.
                                if (getBytes(layer, 1, index) == null) {
                                    cellFlags = 0;
                                } else {
                                    cellFlags = getByte(layer, 1, index);
                                }
                                if (false) {
                                    MathUtil.clipRect(g, cellX, cellY, cellW, cellH);
                                }
                                // Tile mode 0 paints the tile as a module; otherwise the tile is a
                                // frame number and flip bits 1 and 2 move the anchor to the far
                                // edge, so cellX 32 with 16-pixel cells and flag 1 paints at 48.
                                if (layerDrawables[layer].getTileMode() == 0) {
                                    layerDrawables[layer].paintModule(g, tile, cellX, cellY, cellFlags);
                                } else {
                                    int paintY;
                                    int paintX;
                                    if (true) {
                                        if ((cellFlags & 1) != 0) {
                                            paintX = cellX + cellW;
                                        } else {
                                            paintX = cellX;
                                        }
                                        if ((cellFlags & 2) != 0) {
                                            paintY = cellY + cellH;
                                        } else {
                                            paintY = cellY;
                                        }
                                    } else {
                                        paintY = cellY;
                                        paintX = cellX;
                                    }
                                    layerDrawables[layer].drawFrame(g, tile, paintX, paintY, cellFlags);
                                }
                                // Paints layer focusIndex's tile at the same index over this cell.
                                if (true && layer == focusLayer && focusIndex > 0) {
                                    int overlayEmpty;
                                    int overlayTile;
                                    if (false) {
                                        overlayTile = readRaw(focusIndex, 0, index, true);
                                        overlayEmpty = overlayTile == 65535 ? 1 : 0;
                                    } else {
                                        overlayTile = getByte(focusIndex, 0, index);
                                        overlayEmpty = overlayTile == 255 ? 1 : 0;
                                    }
                                    if (overlayEmpty == 0) {
                                        int overlayFlags;
                                        if (getBytes(focusIndex, 1, index) != null) {
                                            overlayFlags = getByte(focusIndex, 1, index);
                                        } else {
                                            overlayFlags = 0;
                                        }
                                        if (layerDrawables[focusIndex].getTileMode() != 0) {
                                            // For frame-based sheets the overlay uses module 0 of
                                            // that frame.
                                            overlayTile = layerDrawables[focusIndex].getFrameModule(overlayTile, 0);
                                        }
                                        if (focusMode != 2 && focusMode != 3) {
                                            if (focusMode == 1) {
                                                layerDrawables[focusIndex].paintModule(g, overlayTile, cellX, cellY, overlayFlags);
                                            }
                                        } else {
                                            layerDrawables[focusIndex].paintModuleBlended(g, overlayTile, layerImages[layer][0], focusMode, cellX, cellY, cellW, cellH, overlayFlags);
                                        }
                                    }
                                }
                                if (false) {
                                    MathUtil.setClip(g, clipX, clipY, clipW, clipH);
                                }
                            }
                        }
                        cellX += cellW;
                        c++;
                        // Past the last column a non-wrapping layer ends the row; a wrapping one
                        // continues from column 0.
                        if (c >= totalCols) {
                            if (!wrapX) {
                                break cell;
                            }
                            c = 0;
                        }
                        // In the buffer, painting continues from the left edge once it passes the
                        // right edge.
                        if (buffered && cellX >= layerInfo[layer][7]) {
                            cellX = 0;
                            colsLeft = nextCols;
                            continue;
                        }
                        colsLeft = nextCols;
                        continue;
                    }
                }
                cellY += cellH;
                row++;
                if (row >= totalRows) {
                    if (!wrapY) {
                        break;
                    }
                    row = 0;
                }
                // Likewise rows continue from the top edge once they pass the bottom of the
                // buffer.
                if (buffered && cellY >= layerInfo[layer][8]) {
                    cellY = 0;
                    rows = rowsLeft;
                    continue rowLoop;
                }
                rows = rowsLeft;
                continue rowLoop;
            }
            break;
        }
        // After the loops cellX and cellY mark where painting stopped. Past the start means no
        // wrap and one rectangle from the start to them; otherwise the area is split into the part
        // from the start to the buffer edge and the part from 0 to the stop position, giving up to
        // four rectangles.
        if (true && hasFlag(layer, 128)) {
            int endX;
            if (cellX > drawX) {
                endX = cellX;
                cellX = 0;
            } else {
                endX = layerInfo[layer][7];
            }
            int endY;
            if (cellY > drawY) {
                endY = cellY;
                cellY = 0;
            } else {
                endY = layerInfo[layer][8];
            }
            // records the redrawn area, split where it wraps around the buffer
            for (int part = 0; part < 4; part++) {
                // Part 0 is the main piece, 1 the left strip, 2 the top strip and 3 the corner; 1
                // and 3 are skipped when cellX is 0, 2 and 3 when cellY is 0.
                if ((part != 1 && part != 3 || cellX != 0) && (part != 2 && part != 3 || cellY != 0)) {
                    addDirtyRect(layer, part != 0 && part != 2 ? 0 : drawX, part != 0 && part != 1 ? 0 : drawY,
                            part != 0 && part != 2 ? cellX : endX - drawX, part != 0 && part != 1 ? cellY : endY - drawY);
                }
            }
        }
        if (false) {
            SpriteSheet.setCanvasSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
        }
    }

    /**
     * Stores the sound without the prepare step.
     */
    static final void loadSoundLazy(String pack, int sound) throws MediaException {
        loadSound(pack, sound, false);
    }

    /**
     * Converts to 8-bit samples through buildWav.
     */
    static byte[] toWav(byte[] data) {
        return buildWav(data, 1);
    }

    /**
     * Level × 10000 / (maxVolume × 100), the level as a percentage of maxVolume; with maxVolume
     * 100 the level comes back unchanged. 0 when audio is off, the channel is empty or the control
     * lookup throws.
     */
    static int getVolumePercent(int channel) {
        int volume;
        if (false) {
            volume = 0;
        } else if (!audioReady) {
            volume = 0;
        } else {
            volume = 0;
            try {
                volume = players[channel] == null ? 0
                        : ((VolumeControl) ((AssetProvider) players[channel]).openResource("VolumeControl")).getLevel() * 100 * 100 / (maxVolume * 100);
            } catch (Exception e) {}
        }
        return volume;
    }

    /**
     * Stops the player and then releases it, so the channel ends empty with state 0 rather than
     * the 1 set just before.
     */
    private static void stopSlot(int channel) {
        if (players[channel] != null) {
            players[channel].stop();
            states[channel] = 1;
            if (true) {
                releaseSlot(channel);
            }
            if (false) {
                startTimes[channel] = 0L;
            }
        }
    }

    /**
     * Only a started channel with a player is paused; other states are left as they are.
     */
    private static void pauseSlot(int channel) {
        if (states[channel] == 2 && players[channel] != null) {
            players[channel].stop();
            states[channel] = 3;
        }
    }

    /**
     * Only a paused channel with a player resumes.
     */
    private static void resumeSlot(int channel) {
        if (states[channel] == 3 && players[channel] != null) {
            players[channel].start();
            states[channel] = 2;
        }
    }

    /**
     * True when audio is on, channel is below CHANNELS, a player exists and it reports state 400.
     */
    protected static boolean isPlaying(int channel) {
        boolean playing;
        if (true && audioReady) {
            if (channel < CHANNELS && players[channel] != null) {
                if (false) {
                    int sound = getSourceIndex(channel);
                    if (sound < 0) {
                        return false;
                    }
                    if (loopCounts[channel] != 0 && System.currentTimeMillis() - startTimes[channel] > maxDurations[sound] * loopCounts[channel]) {
                        return false;
                    }
                } else if (players[channel].getState() != 400) {
                    return false;
                }
                playing = true;
            } else {
                playing = false;
            }
        } else {
            playing = false;
        }
        return playing;
    }

    /**
     * The source player's state, or -1 when audio is off, the id is out of range or no source
     * player exists.
     */
    static int getState(int sound) {
        return true && audioReady ? sound >= 0 && sound < playerCount && sourcePlayers != null && sourcePlayers[sound] != null ? sourcePlayers[sound].getState() : -1 : -1;
    }

    /**
     * Stops, deallocates and closes the player, drops the reference and calls
     * MathUtil.collectGarbage; state and source id are reset even when the channel was already
     * empty.
     */
    private static void releaseSlot(int channel) {
        if (true && audioReady) {
            if (players[channel] != null) {
                players[channel].stop();
                if (true) {
                    players[channel].deallocate();
                }
                if (true) {
                    players[channel].close();
                } else {
                    int sound = sourceIndex[channel];
                    if (sound < 0 || sourcePlayers[sound] == null) {
                        players[channel].close();
                    }
                }
                players[channel] = null;
                MathUtil.collectGarbage();
            }
            states[channel] = 0;
            sourceIndex[channel] = -1;
        }
    }

    /**
     * -1 when audio is off or the array is not allocated.
     */
    static int getSourceIndex(int channel) {
        return !audioReady ? -1 : sourceIndex != null ? sourceIndex[channel] : -1;
    }

    /**
     * Returns the player's getDuration value; any exception, including the one from an empty
     * channel, leaves -1.
     */
    static long getMediaTime(int channel) {
        long time;
        if (!audioReady) {
            time = -1L;
        } else {
            time = -1L;
            try {
                time = players[channel].getDuration();
            } catch (Exception e) {}
        }
        return time;
    }

    /**
     * Tempo from "TempoControl"; -1 when audio is off, the control is missing or the lookup
     * throws.
     */
    static int getTempo(int channel) {
        int tempo;
        if (!audioReady) {
            tempo = -1;
        } else {
            if (true) {
                try {
                    TempoSetting control = (TempoSetting) ((AssetProvider) players[channel]).openResource("TempoControl");
                    if (control != null) {
                        return control.getTempo();
                    }
                } catch (Exception e) {}
            }
            tempo = -1;
        }
        return tempo;
    }

    private static void updateSlot(int channel) {
        if (false) {
            long time = getMediaTime(channel);
            if (time >= 0L && time <= MathUtil.frameTime * 1000) {
                dirty[channel] = true;
            }
            try {
                if (!isPlaying(channel)) {
                    if (false && !MathUtil.paused && loopCounts[channel] == 0 && effectStage[channel] < 3) {
                        switch (effectStage[channel]) {
                            case 0:
                                if (states[channel] == 2) {
                                    effectStage[channel] = 1;
                                    dirty[channel] = true;
                                }
                                return;
                            case 1:
                                effectStage[channel] = 2;
                                players[channel].stop();
                                states[channel] = 1;
                                if (false) {
                                    startTimes[channel] = 0L;
                                }
                                return;
                            case 2:
                                startSlot(channel, sourceIndex[channel], priority[channel], 0, volumeLevels[channel]);
                                effectStage[channel] = 3;
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                return;
            }
            if (false) {
                effectStage[channel] = 0;
            }
            int base = channel * 3;
            int volumeMode = volumeFades[base + 0];
            if (volumeMode != 0 && volumeMode != 1) {
                int target = volumeFades[base + 1];
                int volume;
                try {
                    int current = getVolumePercent(channel);
                    int step;
                    if (1 > volumeFades[base + 2] * MathUtil.frameTime / 1000) {
                        step = 1;
                    } else {
                        step = volumeFades[base + 2] * MathUtil.frameTime / 1000;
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
                    setVolume(channel, volume);
                } catch (Exception e) {
                    volume = target;
                }
                if (volume == target) {
                    if (volumeMode == 4) {
                        stopChannel(channel);
                    }
                    setVolumeEntry(0, channel, 0, 0);
                }
            }
            int tempoMode = panFades[base + 0];
            if (tempoMode != 0 && tempoMode != 1) {
                int target = panFades[base + 1];
                int tempo = -1;
                try {
                    tempo = getTempo(channel);
                    int step;
                    if (1 > panFades[base + 2] * MathUtil.frameTime / 1000) {
                        step = 1;
                    } else {
                        step = panFades[base + 2] * MathUtil.frameTime / 1000;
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
                } catch (Exception e) {
                    setPanEntry(0, channel, 0, 0);
                }
                if (tempo < 0 || (tempo - target < 0 ? -(tempo - target) : tempo - target) < 500) {
                    setPanEntry(1, channel, 0, 0);
                }
            } else if (dirty[channel] && tempoMode == 1) {
                try {
                    int target = panFades[base + 1];
                    int tempo = getTempo(channel);
                    if ((tempo - target < 0 ? -(tempo - target) : tempo - target) >= 500) {
                        setTempo(channel, target);
                    }
                } catch (Exception e) {}
            }
            if (effectMask[channel] != 0 || dirty[channel]) {
                for (int midi = 0; midi < 16; midi++) {
                    if ((effectMask[channel] & 1 << midi) != 0 || dirty[channel]) {
                        int slot = (channel * 16 + midi) * 9;
                        int mode = effects[slot + 0];
                        switch (mode) {
                            case 1:
                                if (dirty[channel]) {
                                    int value = effects[slot + 1];
                                    try {
                                        setChannelVolume(channel, midi, value);
                                    } catch (Exception e) {}
                                }
                                break;
                            case 2:
                                {
                                    int target = effects[slot + 1];
                                    int current = effects[slot + 3];
                                    int step;
                                    if (1 > effects[slot + 2] * MathUtil.frameTime / 1000) {
                                        step = 1;
                                    } else {
                                        step = effects[slot + 2] * MathUtil.frameTime / 1000;
                                    }
                                    int value;
                                    if (current < target) {
                                        if (target < current + step) {
                                            value = target;
                                        } else {
                                            value = step + current;
                                        }
                                    } else if (target > current - step) {
                                        value = target;
                                    } else {
                                        value = current - step;
                                    }
                                    try {
                                        setChannelVolume(channel, midi, value);
                                    } catch (Exception e) {
                                        value = target;
                                    }
                                    if (value == target) {
                                        setEffectMode(1, channel, midi, 0, 0);
                                    }
                                    break;
                                }
                            case 6:
                            case 7:
                                {
                                    int target;
                                    if (mode == 6) {
                                        target = effects[slot + 1];
                                    } else {
                                        target = 0;
                                    }
                                    int current = effects[slot + 3];
                                    if (current != target) {
                                        int step;
                                        if (1 > effects[slot + 2] * MathUtil.frameTime / 1000) {
                                            step = 1;
                                        } else {
                                            step = effects[slot + 2] * MathUtil.frameTime / 1000;
                                        }
                                        if (current < target) {
                                            if (target >= current + step) {
                                                target = current + step;
                                            }
                                        } else if (target <= current - step) {
                                            target = current - step;
                                        }
                                        try {
                                            setChannelVolume(channel, midi, target);
                                        } catch (Exception e) {}
                                    }
                                    effects[slot + 8] -= MathUtil.frameTime;
                                    if (effects[slot + 8] <= 0) {
                                        setEffectStage(channel, midi, mode == 7);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                dirty[channel] = false;
            }
        }
    }

    /**
     * Buffer size is the view rounded down to whole cells plus one cell, plus another when the
     * view is not a whole number of cells, so it exceeds the view by at least one cell: view 240
     * with 16-pixel cells gives 256, and view 250 gives 240 + 32 = 272.
     */
    private static void computeLayerBounds(int layer) {
        if (false) {
            layerInfo[layer][7] = (sizes[0] & ~sizes[4]) + sizes[2] * 1;
            layerInfo[layer][8] = (sizes[1] & ~sizes[7]) + sizes[5] * 1;
            if (layerInfo[layer][7] - sizes[0] < sizes[2]) {
                layerInfo[layer][7] += sizes[2];
            }
            if (layerInfo[layer][8] - sizes[1] < sizes[5]) {
                layerInfo[layer][8] += sizes[5];
            }
        } else {
            int remainderX = sizes[0] % sizes[2];
            int extraCols;
            if (remainderX != 0) {
                extraCols = 1;
            } else {
                extraCols = 0;
            }
            extraCols++;
            layerInfo[layer][7] = sizes[0] - remainderX + extraCols * sizes[2];
            int remainderY = sizes[1] % sizes[5];
            int extraRows;
            if (remainderY != 0) {
                extraRows = 1;
            } else {
                extraRows = 0;
            }
            extraRows++;
            layerInfo[layer][8] = sizes[1] - remainderY + extraRows * sizes[5];
            if (false) {
                if ((layerInfo[layer][7] & 1) != 0) {
                    layerInfo[layer][7] += sizes[2];
                }
                if ((layerInfo[layer][8] & 1) != 0) {
                    layerInfo[layer][8] += sizes[5];
                }
            }
        }
    }

    /**
     * Creates the layer's buffer image at the size from computeLayerBounds, with its graphics;
     * exceptions are swallowed, so a failure shows only as an old or null image or graphics.
     */
    private static void createLayerImage(int layer) {
        try {
            if (false && SpriteSheet.scaleEnabled) {
                layerImages[layer][0] = Image.createEmpty(SpriteSheet.scaleX(layerInfo[layer][7]), SpriteSheet.scaleY(layerInfo[layer][8]));
            } else if (false) {
                layerImages[layer][0] = Image.createEmpty(layerInfo[layer][8], layerInfo[layer][7]);
            } else {
                layerImages[layer][0] = Image.createEmpty(layerInfo[layer][7], layerInfo[layer][8]);
            }
            layerGraphics[layer][0] = layerImages[layer][0].getGraphics();
        } catch (Exception e) {}
    }

    /**
     * Clears the layer and also drops its image and graphics references.
     */
    static void freeLayer(int layer) {
        clearLayer(layer, true);
    }

    /**
     * Scroll x as stored by setLayerPosition.
     */
    static final int getScrollX(int layer) {
        return layerInfo[layer][13];
    }

    /**
     * Undoes adjustY for flipped layers, giving back the y passed to setLayerPosition unless
     * clamping changed it.
     */
    static final int getScrollY(int layer) {
        return hasFlag(layer, 8) ? layerInfo[layer][6] - sizes[1] - layerInfo[layer][14] : layerInfo[layer][14];
    }

    /**
     * Layer width in pixels, columns × cell width.
     */
    static final int getLayerWidth(int layer) {
        return layerInfo[layer][5];
    }

    static final int getLayerHeight(int layer) {
        return layerInfo[layer][6];
    }

    /**
     * Column count read from the layer header.
     */
    static final int tileCountX(int layer) {
        return layerInfo[layer][2];
    }

    static final int tileCountY(int layer) {
        return layerInfo[layer][3];
    }

    private static void updateLayerCache(int layer) {
        int[] info = layerInfo[layer];
        int scrollX = info[13];
        int scrollY = info[14];
        int viewW = sizes[0];
        int viewH = sizes[1];
        int cacheX = info[5];
        int cacheY = info[6];
        int cacheRight = cacheX + info[7];
        int cacheBottom = cacheY + info[8];
        int cellW = info[2];
        int cellH = info[3];
        int stale;
        if (info[9] > 0) {
            stale = 1;
        } else {
            stale = 0;
        }
        int alignX;
        if (scrollX < 0) {
            alignX = scrollX - (cellW - 1);
        } else {
            alignX = scrollX;
        }
        int alignY;
        if (scrollY < 0) {
            alignY = scrollY - (cellH - 1);
        } else {
            alignY = scrollY;
        }
        if (stale == 0 && MathUtil.rectsIntersect(cacheX, cacheY, cacheRight - 1, cacheBottom - 1, scrollX, scrollY, scrollX + viewW - 1, scrollY + viewH - 1)) {
            int shiftX = 0;
            int filledW = 0;
            if (scrollX < cacheX) {
                int newX = alignX / cellW * cellW;
                int newY = alignY / cellH * cellH;
                filledW = cacheX - newX;
                int fillH = info[8];
                info[5] = newX;
                fillLayerRect(layer, newX, newY, filledW, fillH);
                shiftX = filledW;
            } else if (scrollX + viewW >= cacheRight) {
                int newY = alignY / cellH * cellH;
                filledW = ((scrollX + viewW - cacheRight) / cellW + 1) * cellW;
                int fillH = info[8];
                info[5] = alignX / cellW * cellW;
                fillLayerRect(layer, cacheRight, newY, filledW, fillH);
            }
            if (scrollY < cacheY) {
                int fromX = shiftX + alignX / cellW * cellW;
                int newY = alignY / cellH * cellH;
                int fillW = info[7] - filledW;
                info[6] = newY;
                fillLayerRect(layer, fromX, newY, fillW, cacheY - newY);
            } else if (scrollY + viewH >= cacheBottom) {
                int fromX = alignX / cellW * cellW + shiftX;
                int fillW = info[7] - filledW;
                int fillH = ((scrollY + viewH - cacheBottom) / cellH + 1) * cellH;
                info[6] = alignY / cellH * cellH;
                fillLayerRect(layer, fromX, cacheBottom, fillW, fillH);
            }
            info[10] = 0;
        } else {
            int newX = alignX / cellW * cellW;
            int newY = alignY / cellH * cellH;
            fillLayerRect(layer, newX, newY, info[7], info[8]);
            info[5] = newX;
            info[6] = newY;
            if (stale != 0) {
                info[9] = 0;
            }
            info[10] = 1;
        }
    }

    private static final void clearCache(int layer) {
        if (layerCache != null && layerCache[layer] != null) {
            int length = layerCache[layer].length;
            for (int i = 0; i < length; i++) {
                layerCache[layer][i] = null;
            }
            layerCache[layer] = null;
        }
    }

    /**
     * Folds a slot number into 0..6: 9 becomes 2 and -1 becomes 6.
     */
    private static final int wrapIndex(int slot) {
        for (; slot >= 7; slot -= 7) {}
        for (; slot < 0; slot += 7) {}
        return slot;
    }

    /**
     * Sets up CHANNELS channels and soundCount sound ids and sets audioReady; must run before any
     * sound call. Calling it again drops queued commands, stored bytes and player references.
     */
    static void initSound(int soundCount) {
        if (true) {
            if (CHANNELS > 1 && false) {}
            players = new MediaPlayerControl[CHANNELS];
            if (false) {
                sourcePlayers = new MediaPlayerControl[soundCount];
            }
            sourceIndex = new int[CHANNELS];
            priority = new int[CHANNELS];
            states = new int[CHANNELS];
            volumeLevels = new int[CHANNELS];
            loopCounts = new int[CHANNELS];
            // Seven slots of five ints per channel: 3 × 7 × 5 = 105 ints.
            commandQueue = new int[CHANNELS * 7 * 5];
            queueHead = new int[CHANNELS];
            queueSize = new int[CHANNELS];
            cmd = new int[6];
            if (false) {
                volumeFades = new int[CHANNELS * 3];
                panFades = new int[CHANNELS * 3];
                effects = new int[CHANNELS * 16 * 9];
                effectMask = new int[CHANNELS];
                dirty = new boolean[CHANNELS];
                if (false) {
                    effectStage = new int[CHANNELS];
                }
                for (int c = 0; c < CHANNELS; c++) {
                    effectMask[c] = 0;
                    volumeFades[c * 3 + 0] = 0;
                    panFades[c * 3 + 0] = 0;
                    dirty[c] = false;
                    for (int midi = 0; midi < 16; midi++) {
                        int slot = (c * 16 + midi) * 9;
                        effects[slot + 0] = 0;
                        effects[slot + 3] = 127;
                    }
                    if (false) {
                        effectStage[c] = 0;
                    }
                }
            }
            for (int c = 0; c < CHANNELS; c++) {
                // -1 marks an empty channel; each queue starts empty.
                sourceIndex[c] = -1;
                queueHead[c] = 0;
                queueSize[c] = 0;
            }
            playerCount = soundCount;
            pendingData = new byte[playerCount][];
            pendingTypes = new int[playerCount];
            if (false) {
                locators = new String[playerCount];
            }
            if (false) {
                maxDurations = new int[playerCount];
                startTimes = new long[CHANNELS];
            }
            // getVolumePercent divides by this full-scale value.
            maxVolume = 100;
            audioReady = true;
            if (false) {
                workerTask = new Sprite();
                worker = new Thread(workerTask);
                worker.start();
            }
        }
    }

    /**
     * True when bytes are stored for the id or a source player exists; ids at or past the arrays'
     * length give false.
     */
    static boolean isSoundLoaded(int sound) {
        return pendingData != null && sound < pendingData.length && pendingData[sound] != null ? true : sourcePlayers != null && sound < sourcePlayers.length && sourcePlayers[sound] != null;
    }

    /**
     * Drops the stored bytes, so the sound cannot be loaded again until setSoundData; a channel
     * already holding it keeps its player.
     */
    static void unloadSound(int sound) {
        if (true && audioReady && sound >= 0) {
            pendingData[sound] = null;
            if (false) {
                locators[sound] = null;
            }
            if (false) {
                if (sourcePlayers != null && sourcePlayers[sound] != null) {
                    sourcePlayers[sound].close();
                }
                sourcePlayers[sound] = null;
                for (int c = 0; c < CHANNELS; c++) {
                    if (sound == getSourceIndex(c)) {
                        states[c] = 0;
                        players[c] = null;
                    }
                }
            }
            MathUtil.collectGarbage();
        }
    }

    /**
     * Reads the 16-bit field at offset 20, where buildWav writes 1; any other value gives true.
     */
    static boolean isNotPcm(byte[] data) {
        return MathUtil.readShort(data, 20) != 1;
    }

    private static void setEffectStage(int channel, int midi, boolean falling) {
        if (false) {
            int slot = (channel * 16 + midi) * 9;
            int mode = effects[slot + 0];
            if (mode == 6 || mode == 7) {
                if (falling) {
                    effects[slot + 0] = 6;
                    effects[slot + 8] = MathUtil.randomRange(effects[slot + 4], effects[slot + 5] + 1);
                } else {
                    effects[slot + 0] = 7;
                    effects[slot + 8] = MathUtil.randomRange(effects[slot + 6], effects[slot + 7] + 1);
                }
            }
        }
    }

    static void markStopped(int channel, boolean allEffects) {
        if (false) {
            setVolumeEntry(0, channel, 0, 0);
            setPanEntry(0, channel, 0, 0);
            if (allEffects) {
                for (int midi = 0; midi < 16; midi++) {
                    setEffectMode(0, channel, midi, 0, 0);
                }
            }
        }
    }

    /**
     * Sets or clears bits in layerInfo[layer][15].
     */
    private static final void setLayerFlag(int layer, int flag, boolean set) {
        if (set) {
            layerInfo[layer][15] |= flag;
        } else {
            layerInfo[layer][15] &= ~flag;
        }
    }

    /**
     * Replacing the info row zeroes scroll, flags, visibility and cached ranges, and both planes
     * and the sheet are emptied. With images false the buffer image stays, so it can be reused or
     * remain shared with other layers.
     */
    static void clearLayer(int layer, boolean images) {
        if (initialized) {
            layerInfo[layer] = new int[18];
            if (images) {
                layerImages[layer] = new Image[1];
                layerGraphics[layer] = new Graphics[1];
            }
            if (true || layerData != null) {
                layerData[layer] = new byte[2][];
                layerDrawables[layer] = null;
            }
            if (false && layerDrawablesAlt[layer] != null) {
                layerDrawablesAlt[layer] = null;
            }
            if (false) {
                clearCache(layer);
            }
            if (false) {
                layerBounds[layer] = null;
            }
        }
    }

    /**
     * Converts ADPCM data into a PCM WAV array; format 1 gives 8-bit and 2 gives 16-bit samples.
     * The block data is located from length fields in the input, the block count is the 32-bit
     * value just before it divided by 256, and each 256-byte block decodes to 505 samples after a
     * 44-byte header.
     */
    static byte[] buildWav(byte[] data, int format) {
        // The first offset is the 32-bit value at 16 plus 24; the block data starts at that offset
        // plus the length read there plus 12.
        int chunkOffset = MathUtil.readInt(data, 16) + 8 + 16;
        int blockOffset = chunkOffset + (MathUtil.readInt(data, chunkOffset) + 12);
        int blocks = MathUtil.readInt(data, blockOffset - 4) >> 8;
        int dataSize;
        if (format == 1) {
            // 505 bytes per block for 8-bit and 1010 for 16-bit: 10 blocks at 8 bits give 5050
            // data bytes and a 5094-byte array.
            dataSize = blocks * 505;
        } else {
            dataSize = blocks * 1010;
        }
        byte[] wav = new byte[dataSize + 44];
        // RIFF/WAVE header, mono 8 kHz PCM
        MathUtil.writeInt(wav, 0, 1179011410);
        // Size field of the outer chunk counts everything after the first 8 bytes: 5094 - 8 = 5086
        // in that example.
        MathUtil.writeInt(wav, 4, dataSize + 44 - 8);
        MathUtil.writeInt(wav, 8, 1163280727);
        MathUtil.writeInt(wav, 12, 544501094);
        MathUtil.writeInt(wav, 16, 16);
        MathUtil.writeShort(wav, 20, (short) 1);
        MathUtil.writeShort(wav, 22, (short) 1);
        MathUtil.writeInt(wav, 24, 8000);
        if (format == 1) {
            // Byte rate, block align and bits per sample: 8000, 1, 8 for format 1 and 16000, 2, 16
            // for format 2.
            MathUtil.writeInt(wav, 28, 8000);
            MathUtil.writeShort(wav, 32, (short) 1);
            MathUtil.writeShort(wav, 34, (short) 8);
        } else if (format == 2) {
            MathUtil.writeInt(wav, 28, 16000);
            MathUtil.writeShort(wav, 32, (short) 2);
            MathUtil.writeShort(wav, 34, (short) 16);
        }
        MathUtil.writeInt(wav, 36, 1635017060);
        // Data chunk length; samples follow from offset 44.
        MathUtil.writeInt(wav, 40, dataSize);
        int out = 44;
        // Each block advances 256 bytes in the input and 505 or 1010 bytes in the output.
        for (int block = 0; block < blocks; block++) {
            decodeAdpcmBlock(data, wav, blockOffset, out, format);
            blockOffset += 256;
            if (format == 1) {
                out += 505;
            }
            if (format == 2) {
                out += 1010;
            }
        }
        return wav;
    }

    /**
     * Queues a start request holding sound, priority, volume and loops; a negative sound or volume
     * 0 is ignored. loops 0 plays endlessly. The channel starts on the next processQueue run.
     */
    static void play(int channel, int sound, int loops, int volume, int prio) {
        if (true && (sound >= 0 && volume != 0)) {
            dispatchCommand(channel, 3, sound, prio, volume, loops);
        }
    }

    /**
     * Loads and starts the sound unless MathUtil.paused is set. Only a channel left in state 1
     * starts, so a request refused by loadSlot's priority test, or the same sound still started,
     * is not restarted.
     */
    private static void startSlot(int channel, int sound, int newPriority, int loops, int volume) throws MediaException {
        if (true && !MathUtil.paused) {
            loadSlot(channel, sound, newPriority);
            if (!MathUtil.paused && (states[channel] == 1 && players[channel] != null)) {
                if (loops == 0) {
                    players[channel].setLoopCount(-1);
                } else {
                    players[channel].setLoopCount(loops);
                }
                if (false) {
                    ((VolumeControl) ((AssetProvider) players[channel]).openResource("VolumeControl")).setLevel(maxVolume * volume * 100 / 10000);
                }
                if (false) {
                    players[channel].setMediaTime(0L);
                }
                // State 2 and the request's volume, loops and priority are recorded only after
                // start returns, so a start that throws leaves the earlier record.
                players[channel].start();
                states[channel] = 2;
                volumeLevels[channel] = volume;
                loopCounts[channel] = loops;
                priority[channel] = newPriority;
                sourceIndex[channel] = sound;
                if (false) {
                    startTimes[channel] = System.currentTimeMillis();
                }
            }
        }
    }

    private static void setEffectMode(int mode, int channel, int midi, int value, int duration) {
        if (false) {
            int slot = (channel * 16 + midi) * 9;
            effects[slot + 0] = mode;
            if (mode != 0 && mode != 1) {
                effects[slot + 1] = value;
                effects[slot + 2] = duration;
                effectMask[channel] |= 1 << midi;
            } else {
                effectMask[channel] &= ~(1 << midi);
            }
        }
    }

    /**
     * Runs the command queues on the calling thread; queued sound commands take effect only when
     * this, or processQueue through stopAll, runs.
     */
    static void ensureWorker() {
        if (false) {
            if (worker != null && !worker.isAlive()) {
                worker.start();
            }
        } else {
            processQueue();
        }
    }

    /**
     * Drains each channel's queue oldest first. A channel marked started whose player no longer
     * reports playing drops to state 1 first, so a new play of the same sound can start it again.
     * Cancelled entries (command 0) do nothing, and an exception from one command does not stop
     * the rest.
     */
    private static void processQueue() {
        if (true && audioReady) {
            if (false) {
                if (processing) {
                    return;
                }
                processing = true;
            }
            for (int c = 0; c < CHANNELS; c++) {
                dequeueDispatch(c, cmd);
                // cmd[5] above 0 means a command was taken into cmd[0..4].
                if (cmd[5] > 0) {
                    if (states[c] == 2) {
                        boolean playing = false;
                        try {
                            playing = isPlaying(c);
                        } catch (Exception e) {}
                        if (!playing) {
                            states[c] = 1;
                        }
                    }
                    // Runs the taken command, then takes the next, until the size read before
                    // removal is 0.
                    while (cmd[5] > 0) {
                        try {
                            switch (cmd[0]) {
                                case 1:
                                    loadSlot(c, cmd[1], cmd[2]);
                                    break;
                                case 2:
                                    releaseSlot(c);
                                    break;
                                case 3:
                                    // The queue holds sound, priority, volume, loops, while
                                    // startSlot takes loops before volume.
                                    startSlot(c, cmd[1], cmd[2], cmd[4], cmd[3]);
                                    break;
                                case 4:
                                    stopSlot(c);
                                    break;
                                case 5:
                                    pauseSlot(c);
                                    break;
                                case 6:
                                    resumeSlot(c);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {}
                        dequeueDispatch(c, cmd);
                    }
                }
                if (false) {
                    updateSlot(c);
                }
            }
            if (false) {
                processing = false;
            }
        }
    }

    /**
     * Queues a stop on every channel and runs the queues at once, so with audio ready the channels
     * are stopped on return unless a command throws.
     */
    static void stopAll() {
        for (int c = 0; c < CHANNELS; c++) {
            stopChannel(c);
        }
        if (true) {
            ensureWorker();
        } else if (MathUtil.paused) {
            processQueue();
        }
    }

    /**
     * Same as stopAll with any exception swallowed.
     */
    static void stopAllSafely() {
        if (true && (!resolving || true)) {
            try {
                stopAll();
                if (false && MathUtil.paused) {
                    processQueue();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Writes the rectangle at the shared dirtyCount in the layer's list and advances the count;
     * LAYER_SLOTS bounds how many fit.
     */
    private static final void addDirtyRect(int layer, int x, int y, int width, int height) {
        if (true) {
            int[] rect = dirtyRects[layer][dirtyCount];
            rect[0] = x;
            rect[1] = y;
            rect[2] = width;
            rect[3] = height;
            dirtyCount++;
        }
    }

    /**
     * Fills a layer-space rectangle with the color in layerInfo[layer][4], split where it crosses
     * the right and bottom edges of the ring buffer into up to four fills, each recorded as a
     * dirty rectangle. Example: in a 272-pixel buffer x 260 with width 32 fills 260..271 and
     * 0..19.
     */
    private static void fillLayerRect(int layer, int x, int y, int width, int height) {
        Graphics g = layerGraphics[layer][0];
        g.setColor(layerInfo[layer][4]);
        int bufferW = layerInfo[layer][7];
        int bufferH = layerInfo[layer][8];
        if (false) {
            SpriteSheet.setCanvasSize(bufferW, bufferH);
        }
        // Negative coordinates are wrapped into the buffer.
        int bufX = x % bufferW;
        if (bufX < 0) {
            bufX += bufferW;
        }
        int bufY = y % bufferH;
        if (bufY < 0) {
            bufY += bufferH;
        }
        if (bufX + width > bufferW) {
            int partH;
            if (bufY + height > bufferH) {
                MathUtil.fillRect(g, 0, 0, bufX + width - bufferW, bufY + height - bufferH);
                addDirtyRect(layer, 0, 0, bufX + width - bufferW, bufY + height - bufferH);
                partH = bufferH - bufY;
            } else {
                partH = height;
            }
            MathUtil.fillRect(g, 0, bufY, bufX + width - bufferW, partH);
            addDirtyRect(layer, 0, bufY, bufX + width - bufferW, partH);
            width = bufferW - bufX;
        }
        if (bufY + height > bufferH) {
            MathUtil.fillRect(g, bufX, 0, width, bufY + height - bufferH);
            addDirtyRect(layer, bufX, 0, width, bufY + height - bufferH);
            height = bufferH - bufY;
        }
        MathUtil.fillRect(g, bufX, bufY, width, height);
        addDirtyRect(layer, bufX, bufY, width, height);
        if (false) {
            SpriteSheet.setCanvasSize(MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
        }
    }

    /**
     * Appends a command to the channel's seven-slot ring, dropping the oldest when full. Earlier
     * queued commands of the same kind are cancelled by setting their command to 0: every such
     * entry for commands other than 1 and 3, and for 1 and 3 only entries whose priority value is
     * at least the new one. A queued play at priority 2 is cancelled by a new play at 1 but kept
     * by one at 3.
     */
    private static void enqueueCommand(int channel, int command, int arg1, int prio, int arg3, int arg4) {
        if (audioReady) {
            int head = queueHead[channel];
            int size = queueSize[channel];
            // A full queue drops its oldest command to make room for the new one.
            if (size >= 7) {
                // The oldest slot is dropped: head moves on by one and the size shrinks.
                head = wrapIndex(head + 1);
                size--;
                queueHead[channel] = head;
                queueSize[channel] = size;
            }
            // Tail slot: head 5 with 4 queued gives 9, wrapped to 2.
            int tail = wrapIndex(head + size);
            // cancels queued commands of the same kind that the new one supersedes
            for (int i = 0; i < size; i++) {
                // Walks back from the newest queued entry to the oldest.
                int index = queueIndex(channel, wrapIndex(tail - i - 1));
                if (commandQueue[index + 0] == command && (command != 3 && command != 1 || commandQueue[index + 2] >= prio)) {
                    commandQueue[index + 0] = 0;
                }
            }
            int index = queueIndex(channel, tail);
            commandQueue[index + 0] = command;
            commandQueue[index + 1] = arg1;
            commandQueue[index + 2] = prio;
            commandQueue[index + 3] = arg3;
            commandQueue[index + 4] = arg4;
            queueSize[channel]++;
        }
    }

    private static synchronized void enqueueCommandSync(int channel, int command, int arg1, int prio, int arg3, int arg4) {
        enqueueCommand(channel, command, arg1, prio, arg3, arg4);
    }

    private static void dispatchCommand(int channel, int command, int arg1, int prio, int arg3, int arg4) {
        if (false && false) {
            enqueueCommandSync(channel, command, arg1, prio, arg3, arg4);
        } else {
            enqueueCommand(channel, command, arg1, prio, arg3, arg4);
        }
    }

    private static void setVolumeEntry(int mode, int channel, int target, int speed) {
        if (false) {
            int base = channel * 3;
            volumeFades[base + 0] = mode;
            volumeFades[base + 1] = target;
            volumeFades[base + 2] = speed;
        }
    }

    private static void setPanEntry(int mode, int channel, int target, int speed) {
        if (false) {
            int base = channel * 3;
            panFades[base + 0] = mode;
            if (mode != 1) {
                panFades[base + 1] = target;
                panFades[base + 2] = speed;
            }
        }
    }

    final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * A color of -1 turns the tint off in draw.
     */
    final void setTint(int color) {
        if (true) {
            this.blendColor = color;
        }
    }

    final int getAnimation() {
        return sequenceIndex;
    }

    final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Frame count of the current animation, -1 when none is set.
     */
    int getFrameCount() {
        return sequenceIndex >= 0 ? sequence.getAnimFrameCount(sequenceIndex) : -1;
    }

    final SpriteSheet getMap() {
        return sequence;
    }

    /**
     * A non-null sheet resets the animation to noIndex, which is -1 and so means nothing plays
     * until setMode.
     */
    void setModel(SpriteSheet sheet) {
        this.sequence = sheet;
        if (sheet != null) {
            setAnimation(noIndex, -1);
        } else {
            sequenceIndex = noIndex;
        }
    }

    /**
     * Advances at most one frame per call: once elapsed reaches the frame's duration it is reduced
     * by it and the frame steps, then delta is added. With a 152 ms frame and delta 50 elapsed
     * goes 50, 100, 150, 200, then 48 on the next frame and 98 after adding delta. A duration of 0
     * freezes the animation. At the last frame repeats 0 finishes, a positive value decrements and
     * restarts, a negative one restarts forever.
     */
    void update(int delta) {
        if (!finished && sequenceIndex >= 0) {
            int duration = getFrameDuration();
            if (false || duration != 0) {
                if (false) {
                    do {
                        if (elapsed < duration) {
                            break;
                        }
                        elapsed -= duration;
                        if (frameIndex < sequence.getAnimFrameCount(sequenceIndex) - 1) {
                            frameIndex++;
                        } else {
                            if (repeats == 0) {
                                finished = true;
                                break;
                            }
                            if (repeats > 0) {
                                repeats--;
                            }
                            frameIndex = 0;
                        }
                        duration = getFrameDuration();
                    } while (false || duration != 0);
                } else if (elapsed >= duration) {
                    elapsed -= duration;
                    if (frameIndex < sequence.getAnimFrameCount(sequenceIndex) - 1) {
                        frameIndex++;
                    } else if (repeats == 0) {
                        finished = true;
                    } else {
                        if (repeats > 0) {
                            repeats--;
                        }
                        frameIndex = 0;
                    }
                }
                elapsed += delta;
            }
        }
    }

    /**
     * loops -1 stores repeats -2, so the animation loops forever.
     */
    final void setMode(int anim) {
        setAnimation(anim, -1);
    }

    /**
     * Wraps frame numbers at or beyond the frame count back by whole counts and restarts the frame
     * timer. Returns -1 when no animation is set.
     */
    int setFrame(int frame) {
        if (sequenceIndex < 0) {
            frame = -1;
        } else {
            int count = getFrameCount();
            for (; count > 0 && frame >= count; frame -= count) {}
            this.frameIndex = frame;
            elapsed = 0;
        }
        return frame;
    }

    /**
     * -1 turns the palette override off.
     */
    final void setPalette(int palette) {
        this.paletteOverride = palette;
    }

    /**
     * With restart set, the animation is cleared first so setAnimation restarts even when anim is
     * already playing.
     */
    final void restartAnim(int anim, int loops, boolean restart) {
        if (restart) {
            setAnimation(noIndex, 1);
        }
        setAnimation(anim, loops);
    }

    void reset() {
        posX = 0;
        posY = 0;
        sequenceIndex = noIndex;
        frameIndex = 0;
        sequence = null;
        renderFlags = 0;
        elapsed = 0;
        // finished true means the next setAnimation call always takes effect, even for the same index.
        repeats = 1;
        paletteOverride = -1;
        finished = true;
        if (true) {
            blendColor = -1;
        }
        if (true) {
            blendParam = -1;
        }
    }

    /**
     * Maps the frame position to the sheet's frame id; -1 with no sheet or no animation.
     */
    final int getCurrentFrame() {
        return sequence != null && sequenceIndex != noIndex ? sequence.getAnimFrame(sequenceIndex, frameIndex) : -1;
    }

    /**
     * Sheet time units × frameMs: 3 units give 228 ms; 0 with no animation.
     */
    final int getFrameDuration() {
        return sequenceIndex >= 0 ? sequence.getAnimFrameTime(sequenceIndex, frameIndex) * frameMs : 0;
    }

    /**
     * True with no animation, false for an endless one (negative repeats), otherwise the finished
     * flag.
     */
    boolean isFinished() {
        return sequenceIndex < 0 ? true : repeats < 0 ? false : finished;
    }

    /**
     * Paints the current frame at posX,posY onto MathUtil.graphics; a finished animation still
     * paints its last frame. A tint selects draw mode 11 with the color and optional blend
     * parameter; a parameter alone selects mode 10. A palette override is swapped in only for this
     * paint, and the draw mode is reset afterwards.
     */
    void draw() {
        if (sequenceIndex >= 0 && (true || !finished)) {
            if (true) {
                if (true && blendColor != -1) {
                    MathUtil.setDrawMode(11);
                    MathUtil.setDrawColor(blendColor);
                    if (true && blendParam != -1) {
                        MathUtil.setDrawParam(11, 2, blendParam);
                    }
                } else if (true && blendParam != -1) {
                    MathUtil.setDrawMode(10);
                    MathUtil.setDrawParam(10, 1, blendParam);
                }
            }
            if (paletteOverride != -1) {
                int palette = sequence.currentPalette();
                sequence.setPalette(paletteOverride);
                sequence.paintAnimFrame(MathUtil.graphics, sequenceIndex, frameIndex, posX, posY, renderFlags, 0, 0);
                sequence.setPalette(palette);
            } else {
                sequence.paintAnimFrame(MathUtil.graphics, sequenceIndex, frameIndex, posX, posY, renderFlags, 0, 0);
            }
            if (true) {
                MathUtil.resetDrawMode();
            }
        }
    }

    /**
     * Runs processQueue, then sleeps 1000 / 13 = 76 ms, for as long as worker is non-null.
     */
    @Override
    public void run() {
        while (worker != null) {
            processQueue();
            try {
                if (false) {
                    synchronized (MathUtil.pauseLock) {
                        if (MathUtil.paused) {
                            wait();
                        }
                    }
                }
                Thread.sleep(1000 / 13);
            } catch (Exception e) {}
        }
    }

    /**
     * The same index while still running is left alone; otherwise the animation restarts at frame
     * 0 with the timer at 0 and repeats loops - 1: loops 1 plays once, 3 plays three passes, 0
     * stores -1 and loops forever.
     */
    void setAnimation(int anim, int loops) {
        if (finished || anim != this.sequenceIndex) {
            this.sequenceIndex = anim;
            setFrame(0);
            repeats = loops - 1;
            finished = false;
        }
    }

    static {
        // CHANNELS and layerMax set here fix the array sizes used by initSound and initViewport.
        CHANNELS = 3;
        frameMs = 1000 / 13;
        noIndex = -1;
        resolving = false;
        INDEX_ADJUST = new short[] { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
        STEP_TABLE = new short[] { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
        initialized = false;
        layerMax = 5;
        focusLayer = -1;
        focusIndex = -1;
        focusMode = 0;
    }
}
