package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.ByteArrayInputStream;

/**
 * The engine's animation player, its tile layers and its sound channels. An instance plays one
 * animation of a SpriteSheet at a screen position. The
 * statics hold the tile layers (the level map and its backgrounds, drawn through scroll buffers)
 * and two sound channels that play through SoundClip. The settings follow the engine
 * configuration that GameScreen.dumpConfig lists: 13 animation ticks a second, no frame skipping, 5 layers with 6
 * updated areas each, 2 sound channels, no sound thread and a 7-command queue per channel.
 */
class Sprite {
    /**
     * Frame times in the sheets are counted in ticks of 1000/13 = 76 ms.
     */
    private static final int frameMs = 1000 / 13;

    private static final int LAYER_COUNT = 5;
    private static final int LAYER_SLOTS = 6;
    private static boolean initialized = false;
    private static int viewWidth;
    private static int viewHeight;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * One row of 18 ints per layer: [0] and [1] must both be 1 for the layer to draw, [2] and [3]
     * columns and rows, [5] and [6] the size in pixels, [7] and [8] the scroll buffer size, [9] to
     * [12] the first column, first row, last column and last row now in the buffer, [13] and [14]
     * the scroll position, [15] the flag bits, [16] and [17] an extra draw offset. [4] is unused.
     */
    private static int[][] layerInfo;
    private static byte[][][] layerData;
    private static BackBuffer[] layerImages;
    private static ClipTarget[] layerGraphics;
    private static SpriteSheet[] layerSheets;
    private static int[][][] dirtyRects;
    private static int dirtyCount;

    private static final int CHANNELS = 2;
    private static boolean audioReady = false;
    private static byte[][] soundData;
    private static int[] soundTypes;
    private static int[] soundSizes;
    private static SoundClip[] players;
    private static int[] sourceIndex;
    private static int[] priority;
    /**
     * Channel state: 0 empty, 1 loaded, 2 playing.
     */
    private static int[] states;
    private static int[] volumeLevels;
    private static int[] loopCounts;
    private static int[] commandQueue;
    private static int[] queueHead;
    private static int[] queueSize;
    private static int[] cmd;

    /**
     * Draw flags passed to the sheet: 1 mirrors X, 2 mirrors Y, 4 rotates.
     */
    int flipFlags;
    private SpriteSheet sheet;
    private int anim;
    private int frameIndex;
    private int elapsed;
    private int repeats;
    private boolean finished;
    private int opacity;
    private int palette;
    private int posX;
    private int posY;

    Sprite(SpriteSheet sheet, int x, int y) {
        reset();
        this.posX = x;
        this.posY = y;
        setImage(sheet);
    }

    /**
     * Sets the view and cell sizes and allocates the layers. Every other layer call needs this
     * first.
     */
    static void setViewport(int viewW, int viewH, int cellW, int cellH) {
        layerInfo = new int[LAYER_COUNT][18];
        layerImages = new BackBuffer[LAYER_COUNT];
        layerGraphics = new ClipTarget[LAYER_COUNT];
        layerData = new byte[LAYER_COUNT][2][];
        layerSheets = new SpriteSheet[LAYER_COUNT];
        // Each layer records up to LAYER_SLOTS redrawn areas of four ints: x, y, width, height.
        dirtyRects = new int[LAYER_COUNT][LAYER_SLOTS][4];
        viewWidth = viewW;
        viewHeight = viewH;
        cellWidth = cellW;
        cellHeight = cellH;
        initialized = true;
    }

    /**
     * Flag bits in layerInfo[layer][15]: 1 wrap X, 2 wrap Y, 4 buffered, 8 flipped Y, 16 clamp X,
     * 32 clamp Y, 64 buffer image recreated, 128 record the redrawn areas.
     */
    private static boolean hasFlag(int layer, int flag) {
        return (layerInfo[layer][15] & flag) != 0;
    }

    private static void setLayerFlag(int layer, int flag, boolean set) {
        if (set) {
            layerInfo[layer][15] |= flag;
        } else {
            layerInfo[layer][15] &= ~flag;
        }
    }

    /**
     * Flipped layers count Y from the bottom.
     */
    private static int adjustY(int layer, int y) {
        return hasFlag(layer, 8) ? layerInfo[layer][6] - viewHeight - y : y;
    }

    /**
     * Reads plane 0 (tile index) or plane 1 (cell flags) at a linear cell index, as 0..255.
     */
    private static int readCell(int layer, int plane, int index) {
        return layerData[layer][plane][index] & 0xff;
    }

    /**
     * Replaces the layer's info row, which clears its flags, and drops its planes and sheet.
     * images also drops the scroll buffer.
     */
    private static void clearLayer(int layer, boolean images) {
        if (initialized) {
            layerInfo[layer] = new int[18];
            if (images) {
                layerImages[layer] = null;
                layerGraphics[layer] = null;
            }
            layerData[layer] = new byte[2][];
            layerSheets[layer] = null;
        }
    }

    /**
     * Frees a layer together with its scroll buffer.
     */
    static void unload(int layer) {
        clearLayer(layer, true);
    }

    /**
     * Builds a layer from a header (columns and rows as two 16-bit values), the tile plane and the
     * cell flag plane. bufferOwner -1 draws the layer straight to the screen, the layer's own
     * index gives it a scroll buffer, and any other index shares that layer's buffer, which must
     * exist already. orientation 32 flips Y. wrapX 1 wraps, 0 clamps; wrapY the same.
     */
    static void initLayer(int layer, byte[] header, byte[] tiles, byte[] cellFlags, SpriteSheet tileSheet, int bufferOwner, int orientation, int wrapX, int wrapY) {
        loadLayer(layer, header, tiles, cellFlags, tileSheet, bufferOwner, orientation, wrapX, wrapY, false);
    }

    /**
     * A layer drawn straight to the screen, with no scroll buffer. redraw asks for the redrawn
     * areas to be recorded, which only buffered layers do.
     */
    static void initLayerWithMode(int layer, byte[] header, byte[] tiles, byte[] cellFlags, SpriteSheet tileSheet, boolean redraw, int orientation, int wrapX, int wrapY) {
        loadLayer(layer, header, tiles, cellFlags, tileSheet, -1, orientation, wrapX, wrapY, redraw);
    }

    private static void loadLayer(int layer, byte[] header, byte[] tiles, byte[] cellFlags, SpriteSheet tileSheet, int bufferOwner, int orientation, int wrapX, int wrapY, boolean redraw) {
        if (initialized) {
            clearLayer(layer, false);
            layerData[layer][0] = tiles;
            layerData[layer][1] = cellFlags;
            layerInfo[layer][2] = GameScreen.readShort(header, 0);
            layerInfo[layer][3] = GameScreen.readShort(header, 2);
            layerInfo[layer][5] = layerInfo[layer][2] * cellWidth;
            layerInfo[layer][6] = layerInfo[layer][3] * cellHeight;
            layerSheets[layer] = tileSheet;
            if (bufferOwner > -1) {
                computeLayerBounds(layer);
                if (bufferOwner == layer) {
                    // The buffer image is rebuilt only when missing or of another size.
                    if (layerImages[layer] == null || layerImages[layer].getWidth() != layerInfo[layer][7] || layerImages[layer].getHeight() != layerInfo[layer][8]) {
                        createLayerImage(layer);
                        setLayerFlag(layer, 64, true);
                    }
                } else {
                    layerImages[layer] = layerImages[bufferOwner];
                    layerGraphics[layer] = layerGraphics[bufferOwner];
                }
                setLayerFlag(layer, 4, true);
                if (redraw || hasFlag(layer, 64)) {
                    setLayerFlag(layer, 128, true);
                }
            }
            // -1 marks the whole buffer stale, so the first draw fills it.
            layerInfo[layer][9] = -1;
            layerInfo[layer][10] = -1;
            layerInfo[layer][11] = -1;
            layerInfo[layer][12] = -1;
            layerInfo[layer][0] = 1;
            layerInfo[layer][1] = 1;
            layerInfo[layer][13] = 0;
            layerInfo[layer][14] = 0;
            layerInfo[layer][16] = 0;
            layerInfo[layer][17] = 0;
            setLayerFlag(layer, 1, wrapX == 1);
            setLayerFlag(layer, 16, wrapX == 0);
            setLayerFlag(layer, 2, wrapY == 1);
            setLayerFlag(layer, 32, wrapY == 0);
            setLayerFlag(layer, 8, orientation == 32);
        }
    }

    /**
     * The buffer is the view rounded down to whole cells plus one cell, plus one more when the
     * view is not a whole number of cells, so a partly visible cell fits on each edge.
     */
    private static void computeLayerBounds(int layer) {
        int remainderX = viewWidth % cellWidth;
        int extraCols = (remainderX != 0 ? 1 : 0) + 1;
        layerInfo[layer][7] = viewWidth - remainderX + extraCols * cellWidth;
        int remainderY = viewHeight % cellHeight;
        int extraRows = (remainderY != 0 ? 1 : 0) + 1;
        layerInfo[layer][8] = viewHeight - remainderY + extraRows * cellHeight;
    }

    /**
     * A failed create leaves the old image and graphics in place.
     */
    private static void createLayerImage(int layer) {
        try {
            layerImages[layer] = BackBuffer.create(layerInfo[layer][7], layerInfo[layer][8]);
            layerGraphics[layer] = layerImages[layer].getGraphics();
        } catch (Exception e) {}
    }

    /**
     * Sets the scroll position. Clamped axes keep the view inside the layer.
     */
    static void setLayerPosition(int layer, int x, int y) {
        layerInfo[layer][13] = x;
        layerInfo[layer][14] = adjustY(layer, y);
        if (hasFlag(layer, 16)) {
            if (layerInfo[layer][13] < 0) {
                layerInfo[layer][13] = 0;
            } else if (layerInfo[layer][13] + viewWidth >= layerInfo[layer][5]) {
                layerInfo[layer][13] = layerInfo[layer][5] - viewWidth - 1;
            }
        }
        if (hasFlag(layer, 32)) {
            if (layerInfo[layer][14] < 0) {
                layerInfo[layer][14] = 0;
            } else if (layerInfo[layer][14] + viewHeight >= layerInfo[layer][6]) {
                layerInfo[layer][14] = layerInfo[layer][6] - viewHeight - 1;
            }
        }
    }

    static int getCellX(int layer) {
        return layerInfo[layer][13];
    }

    /**
     * Undoes the flip of setLayerPosition.
     */
    static int getCellY(int layer) {
        return hasFlag(layer, 8) ? layerInfo[layer][6] - viewHeight - layerInfo[layer][14] : layerInfo[layer][14];
    }

    static int getLayerWidth(int layer) {
        return layerInfo[layer][5];
    }

    static int getLayerHeight(int layer) {
        return layerInfo[layer][6];
    }

    static int tileCols(int layer) {
        return layerInfo[layer][2];
    }

    static int tileRows(int layer) {
        return layerInfo[layer][3];
    }

    /**
     * The tile index at a cell; 255 is an empty cell.
     */
    static int tileIndex(int layer, int col, int row) {
        return readCell(layer, 0, layerInfo[layer][2] * (hasFlag(layer, 8) ? layerInfo[layer][3] - 1 - row : row) + col);
    }

    /**
     * The cell's flip flags; 0 everywhere when the layer has no flag plane.
     */
    static int tileFlags(int layer, int col, int row) {
        return layerData[layer][1] == null ? 0 : readCell(layer, 1, layerInfo[layer][2] * (hasFlag(layer, 8) ? layerInfo[layer][3] - 1 - row : row) + col);
    }

    /**
     * Draws a layer at the top left corner of g. A buffered layer first brings its scroll buffer
     * up to date; with g null only that update happens.
     */
    static void setRenderMode(ClipTarget g, int layer) {
        drawLayer(g, 0, 0, layer);
    }

    private static void drawLayer(ClipTarget g, int x, int y, int layer) {
        if (initialized) {
            int[] info = layerInfo[layer];
            if (info[0] == 1 && info[1] == 1) {
                int scrollX = info[13] + info[16];
                int scrollY = info[14] + info[17];
                if (hasFlag(layer, 4)) {
                    int clipX = 0;
                    int clipY = 0;
                    int clipW = 0;
                    int clipH = 0;
                    if (g != null) {
                        clipX = g.getClipX();
                        clipY = g.getClipY();
                        clipW = g.getClipWidth();
                        clipH = g.getClipHeight();
                    }
                    if (hasFlag(layer, 128)) {
                        dirtyCount = 0;
                    }
                    // Negative scrolls move down one cell so the division rounds toward minus
                    // infinity. The buffer holds a fixed number of cells, so the last column and
                    // row follow from the first.
                    int alignedX = scrollX < 0 ? scrollX - cellWidth : scrollX;
                    int alignedY = scrollY < 0 ? scrollY - cellHeight : scrollY;
                    int firstCol = alignedX / cellWidth;
                    int firstRow = alignedY / cellHeight;
                    int lastCol = info[7] / cellWidth + firstCol - 1;
                    int lastRow = info[8] / cellHeight + firstRow - 1;
                    // Only rows not yet in the buffer are drawn, taken from the side the view
                    // moved to; with no overlap every row is drawn.
                    int rowStart;
                    int rowEnd;
                    if (info[10] == firstRow && info[12] == lastRow) {
                        rowStart = 0;
                        rowEnd = 0;
                    } else if (info[10] >= firstRow && info[12] >= lastRow) {
                        rowStart = firstRow;
                        rowEnd = info[10] > lastRow ? lastRow : info[10] - 1;
                    } else if (info[12] < firstRow) {
                        rowStart = firstRow;
                        rowEnd = lastRow;
                    } else {
                        rowStart = info[12] + 1;
                        rowEnd = lastRow;
                    }
                    // New columns are drawn only in the rows that were kept.
                    if (info[9] != firstCol || info[11] != lastCol) {
                        int colStart;
                        int colEnd;
                        if (info[9] >= firstCol && info[11] >= lastCol) {
                            colStart = firstCol;
                            colEnd = info[9] > lastCol ? lastCol : info[9] - 1;
                        } else if (info[11] < firstCol) {
                            colStart = firstCol;
                            colEnd = lastCol;
                        } else {
                            colStart = info[11] + 1;
                            colEnd = lastCol;
                        }
                        int rows = lastRow - firstRow;
                        int rowFrom = firstRow;
                        if (info[10] == firstRow && info[12] == lastRow) {
                            rowFrom = firstRow;
                        } else if (info[10] >= firstRow && info[12] >= lastRow) {
                            rowFrom = rowEnd - rowStart + 1 + firstRow;
                            rows -= rowEnd - rowStart + 1;
                        } else {
                            rows -= rowEnd - rowStart + 1;
                        }
                        if (rows >= 0) {
                            drawTiles(layerGraphics[layer], layer, colStart, rowFrom, colEnd - colStart, rows, 0, 0);
                        }
                        info[9] = firstCol;
                        info[11] = lastCol;
                    }
                    if (info[10] != firstRow || info[12] != lastRow) {
                        drawTiles(layerGraphics[layer], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
                        info[10] = firstRow;
                        info[12] = lastRow;
                    }
                    if (g != null) {
                        int srcX;
                        boolean checkBounds;
                        // Off a wrapping or clamped axis, a scroll past the edge is cut to the
                        // edge and the destination moves by the excess.
                        if (!hasFlag(layer, 17)) {
                            if (scrollX < 0) {
                                srcX = 0;
                                x -= scrollX;
                                checkBounds = true;
                            } else if (scrollX > info[5] - viewWidth) {
                                x -= scrollX - (info[5] - viewWidth);
                                srcX = info[5] - viewWidth;
                                checkBounds = true;
                            } else {
                                checkBounds = false;
                                srcX = scrollX;
                            }
                        } else {
                            for (srcX = scrollX; srcX < 0; srcX += info[7]) {}
                            checkBounds = false;
                        }
                        if (!hasFlag(layer, 34)) {
                            if (scrollY < 0) {
                                checkBounds = true;
                                y -= scrollY;
                                scrollY = 0;
                            } else if (scrollY > info[6] - viewHeight) {
                                y -= scrollY - (info[6] - viewHeight);
                                scrollY = info[6] - viewHeight;
                                checkBounds = true;
                            }
                        } else {
                            for (; scrollY < 0; scrollY += info[8]) {}
                        }
                        int bufX = srcX % info[7];
                        int bufY = scrollY % info[8];
                        // endX and endY are where the view's far edge falls in the circular
                        // buffer; when not past the start, the view wraps and needs more blits.
                        int endX = (srcX + viewWidth) % info[7];
                        int endY = (scrollY + viewHeight) % info[8];
                        g.setClip(clipX, clipY, clipW, clipH);
                        if (endX > bufX) {
                            if (endY > bufY) {
                                blitLayer(g, layer, bufX, bufY, viewWidth, viewHeight, x, y, checkBounds);
                            } else {
                                blitLayer(g, layer, bufX, bufY, viewWidth, viewHeight - endY, x, y, checkBounds);
                                g.setClip(clipX, clipY, clipW, clipH);
                                blitLayer(g, layer, bufX, 0, viewWidth, endY, x, viewHeight - endY + y, checkBounds);
                            }
                        } else if (endY > bufY) {
                            blitLayer(g, layer, bufX, bufY, viewWidth - endX, viewHeight, x, y, checkBounds);
                            g.setClip(clipX, clipY, clipW, clipH);
                            blitLayer(g, layer, 0, bufY, endX, viewHeight, viewWidth - endX + x, y, checkBounds);
                        } else {
                            blitLayer(g, layer, bufX, bufY, viewWidth - endX, viewHeight - endY, x, y, checkBounds);
                            g.setClip(clipX, clipY, clipW, clipH);
                            blitLayer(g, layer, bufX, 0, viewWidth - endX, endY, x, viewHeight - endY + y, checkBounds);
                            g.setClip(clipX, clipY, clipW, clipH);
                            blitLayer(g, layer, 0, bufY, endX, viewHeight - endY, viewWidth - endX + x, y, checkBounds);
                            g.setClip(clipX, clipY, clipW, clipH);
                            blitLayer(g, layer, 0, 0, endX, endY, viewWidth - endX + x, viewHeight - endY + y, checkBounds);
                        }
                        g.setClip(clipX, clipY, clipW, clipH);
                    }
                } else if (g != null) {
                    // Unbuffered: enough cells to cover the view, plus a partial cell on each
                    // axis that is not a whole number of cells, drawn straight to g.
                    int alignedX = scrollX < 0 ? scrollX - cellWidth : scrollX;
                    int alignedY = scrollY < 0 ? scrollY - cellHeight : scrollY;
                    int firstCol = alignedX / cellWidth;
                    int firstRow = alignedY / cellHeight;
                    int cols = viewWidth / cellWidth;
                    int colsVisible = cellWidth * cols < viewWidth ? cols + 1 : cols;
                    int rows = viewHeight / cellHeight;
                    int rowsVisible = cellHeight * rows < viewHeight ? rows + 1 : rows;
                    int offsetX = cellWidth * firstCol - scrollX;
                    int offsetY = cellHeight * firstRow - scrollY;
                    drawTiles(g, layer, firstCol, firstRow, colsVisible, rowsVisible, offsetX + x, offsetY + y);
                }
            }
        }
    }

    /**
     * Copies part of the scroll buffer to the screen: the clip is narrowed to the destination and
     * the whole buffer is drawn offset. checkBounds also skips blits fully off screen.
     */
    private static void blitLayer(ClipTarget g, int layer, int srcX, int srcY, int width, int height, int destX, int destY, boolean checkBounds) {
        if (checkBounds) {
            if (destX <= viewWidth && destY <= viewHeight && destX + width >= 0 && destY + height >= 0) {
                g.clipRect(destX, destY, width, height);
                g.clipRect(0, 0, viewWidth, viewHeight);
                g.drawImage(layerImages[layer], destX - srcX, destY - srcY, 20);
            }
        } else {
            g.clipRect(destX, destY, width, height);
            g.drawImage(layerImages[layer], destX - srcX, destY - srcY, 20);
        }
    }

    /**
     * Draws a block of cells from col, row into g; cols and rows are one less than the counts.
     * On a buffered layer the position is taken modulo the buffer and drawing wraps at its edges.
     */
    private static void drawTiles(ClipTarget g, int layer, int col, int row, int cols, int rows, int drawX, int drawY) {
        boolean buffered = hasFlag(layer, 4);
        boolean wrapX = hasFlag(layer, 1);
        boolean wrapY = hasFlag(layer, 2);
        int columns = layerInfo[layer][2];
        int rowCount = layerInfo[layer][3];
        int cellCount = columns * rowCount;
        if (buffered) {
            drawX += cellWidth * col % layerInfo[layer][7];
            drawY += cellHeight * row % layerInfo[layer][8];
            if (drawX < 0) {
                drawX += layerInfo[layer][7];
            }
            if (drawY < 0) {
                drawY += layerInfo[layer][8];
            }
        }
        // Wrapping axes bring the start into range; the others trim the cells off the map.
        if (wrapX) {
            for (; col < 0; col += columns) {}
            for (; col >= columns; col -= columns) {}
        } else if (!hasFlag(layer, 16)) {
            if (col < 0) {
                drawX -= col * cellWidth;
                cols = col + cols;
                if (buffered && drawX >= layerInfo[layer][7]) {
                    drawX = 0;
                }
                col = 0;
            }
            if (col + cols >= columns) {
                cols = columns - col - 1;
            }
            if (cols < 0) {
                return;
            }
        }
        if (wrapY) {
            for (; row < 0; row += rowCount) {}
            for (; row >= rowCount; row -= rowCount) {}
        } else if (!hasFlag(layer, 32)) {
            if (row < 0) {
                drawY -= row * cellHeight;
                rows = row + rows;
                if (buffered && drawY >= layerInfo[layer][8]) {
                    drawY = 0;
                }
                row = 0;
            }
            if (row + rows >= rowCount) {
                rows = rowCount - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        SpriteSheet tileSheet = layerSheets[layer];
        int cellX = drawX;
        int cellY = drawY;
        for (int rowsLeft = rows; rowsLeft >= 0; rowsLeft--) {
            int c = col;
            cellX = drawX;
            for (int colsLeft = cols; colsLeft >= 0; colsLeft--) {
                int index = row * columns + c;
                if (index < cellCount) {
                    int tile = readCell(layer, 0, index);
                    // 255 marks an empty cell.
                    if (tile != 255) {
                        int flags = layerData[layer][1] == null ? 0 : readCell(layer, 1, index);
                        // A sheet without frames draws modules; otherwise the tile is a frame
                        // whose anchor moves to the far edge of a mirrored cell.
                        if (tileSheet.moduleTotal() == 0) {
                            tileSheet.paintModule(g, tile, cellX, cellY, flags);
                        } else {
                            tileSheet.drawModule(g, tile, (flags & 1) != 0 ? cellX + cellWidth : cellX, (flags & 2) != 0 ? cellY + cellHeight : cellY, flags);
                        }
                    }
                }
                cellX += cellWidth;
                c++;
                if (c >= columns) {
                    if (!wrapX) {
                        break;
                    }
                    c = 0;
                }
                if (buffered && cellX >= layerInfo[layer][7]) {
                    cellX = 0;
                }
            }
            cellY += cellHeight;
            row++;
            if (row >= rowCount) {
                if (!wrapY) {
                    break;
                }
                row = 0;
            }
            if (buffered && cellY >= layerInfo[layer][8]) {
                cellY = 0;
            }
        }
        // With flag 128 the redrawn area is recorded, split in up to four rectangles where it
        // wrapped past the buffer's right or bottom edge.
        if (hasFlag(layer, 128)) {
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
            for (int part = 0; part < 4; part++) {
                if ((part != 1 && part != 3 || cellX != 0) && (part != 2 && part != 3 || cellY != 0)) {
                    addDirtyRect(layer, part != 0 && part != 2 ? 0 : drawX, part != 0 && part != 1 ? 0 : drawY,
                            part != 0 && part != 2 ? cellX : endX - drawX, part != 0 && part != 1 ? cellY : endY - drawY);
                }
            }
        }
    }

    /**
     * dirtyCount is shared by all layers and restarts when a recording layer is drawn.
     */
    private static void addDirtyRect(int layer, int x, int y, int width, int height) {
        int[] rect = dirtyRects[layer][dirtyCount];
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        dirtyCount++;
    }

    /**
     * Paints a sheet frame into a buffered layer at a layer position, limited to the areas the
     * last layer draw redrew, so that it sits under what is drawn over the layer afterwards.
     */
    static void drawTinted(int layer, SpriteSheet frameSheet, int frame, int x, int y, int flags) {
        if (dirtyCount != 0) {
            int[] info = layerInfo[layer];
            int offsetX = frameSheet.rectLengthOf(frame);
            int offsetY = frameSheet.rectXOf(frame);
            int sizeX = frameSheet.rectWidthOf(frame);
            int sizeY = frameSheet.rectHeightOf(frame);
            if ((flags & 1) != 0) {
                offsetX = -offsetX - sizeX;
            }
            if ((flags & 2) != 0) {
                offsetY = -offsetY - sizeY;
            }
            // Rotated frames swap the extents.
            int spanX;
            int spanY;
            int topY;
            if ((flags & 4) != 0) {
                spanX = sizeY;
                spanY = sizeX;
                topY = offsetX;
                offsetX = -offsetY - sizeY;
            } else {
                spanX = sizeX;
                spanY = sizeY;
                topY = offsetY;
            }
            int row = adjustY(layer, y);
            // The scroll is rounded down to a cell boundary, negative scrolls included.
            int modX = info[13] % cellWidth;
            int modY = info[14] % cellHeight;
            int originX = info[13] - (modX < 0 ? cellWidth + modX : modX);
            int originY = info[14] - (modY < 0 ? cellHeight + modY : modY);
            int localX = x - originX;
            int localY = row - originY;
            if (hasFlag(layer, 17) && originX < 0) {
                originX = originX % info[7] + info[7];
            }
            if (hasFlag(layer, 34) && originY < 0) {
                originY = originY % info[8] + info[8];
            }
            // bufX and bufY are where the view origin sits in the circular buffer; restW and
            // restH the room left before its edges.
            int bufX = originX % info[7];
            int bufY = originY % info[8];
            int restW = info[7] - bufX;
            int restH = info[8] - bufY;
            ClipTarget g = layerGraphics[layer];
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            for (int count = dirtyCount - 1; count >= 0; count--) {
                // The frame is tested against each redrawn area in view coordinates; areas left
                // of or above the buffer origin are shifted by one buffer size.
                int[] rect = dirtyRects[layer][count];
                int rectX = rect[0] - bufX;
                if (rect[0] < bufX) {
                    rectX += info[7];
                }
                if (localX + offsetX >= rect[2] + rectX || localX + offsetX + spanX < rectX) {
                    continue;
                }
                int rectY = rect[1] - bufY;
                if (rect[1] < bufY) {
                    rectY += info[8];
                }
                if (localY + topY >= rect[3] + rectY || localY + topY + spanY < rectY) {
                    continue;
                }
                // The frame may straddle the buffer's right and bottom edges; each quadrant is
                // painted with its own clip.
                if (localX + offsetX < restW) {
                    if (localY + topY < restH) {
                        paintClipped(g, frameSheet, frame, flags, clipX, clipY, clipW, clipH, bufX, bufY, restW, restH, rect, bufX + localX, bufY + localY);
                    }
                    if (localY + topY + spanY >= restH && bufY != 0) {
                        paintClipped(g, frameSheet, frame, flags, clipX, clipY, clipW, clipH, bufX, 0, restW, bufY, rect, bufX + localX, localY - restH);
                    }
                }
                if (localX + offsetX + spanX >= restW && bufX != 0) {
                    if (localY + topY < restH) {
                        paintClipped(g, frameSheet, frame, flags, clipX, clipY, clipW, clipH, 0, bufY, bufX, restH, rect, localX - restW, bufY + localY);
                    }
                    if (localY + topY + spanY >= restH && bufY != 0) {
                        paintClipped(g, frameSheet, frame, flags, clipX, clipY, clipW, clipH, 0, 0, bufX, bufY, rect, localX - restW, localY - restH);
                    }
                }
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private static void paintClipped(ClipTarget g, SpriteSheet frameSheet, int frame, int flags, int clipX, int clipY, int clipW, int clipH, int partX, int partY, int partW, int partH, int[] rect, int x, int y) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.clipRect(partX, partY, partW, partH);
        g.clipRect(rect[0], rect[1], rect[2], rect[3]);
        frameSheet.drawModule(g, frame, x, y, flags);
    }

    /**
     * Allocates the channels and room for soundCount sounds. Channels start empty.
     */
    static void initChannels(int soundCount) {
        players = new SoundClip[CHANNELS];
        sourceIndex = new int[CHANNELS];
        priority = new int[CHANNELS];
        states = new int[CHANNELS];
        volumeLevels = new int[CHANNELS];
        loopCounts = new int[CHANNELS];
        // Seven queued commands of five ints per channel.
        commandQueue = new int[CHANNELS * 7 * 5];
        queueHead = new int[CHANNELS];
        queueSize = new int[CHANNELS];
        cmd = new int[6];
        for (int c = 0; c < CHANNELS; c++) {
            sourceIndex[c] = -1;
        }
        soundData = new byte[soundCount][];
        soundTypes = new int[soundCount];
        soundSizes = new int[soundCount];
        audioReady = true;
    }

    /**
     * Keeps the encoded bytes of a sound and its type (an index into the MIME table). Empty data,
     * or no channels yet, leaves the sound as it was. prepare would build a cached player at
     * once; this build's configuration has no cached players, so a channel builds its player
     * when it plays.
     */
    static void loadSound(byte[] data, int type, int sound, boolean prepare) {
        if (audioReady && data != null && data.length > 0) {
            soundData[sound] = data;
            soundTypes[sound] = type;
        }
    }

    /**
     * Reads entry sound of the pack; the entry's type byte selects its MIME type.
     */
    static void loadSound(String pack, int sound) {
        if (audioReady && sound >= 0) {
            GameScreen.loadPack(pack);
            byte[] data = GameScreen.loadBytes(sound);
            loadSound(data, GameScreen.lastByte, sound, false);
        }
    }

    static boolean isLoaded(int sound) {
        return soundData != null && sound < soundData.length && soundData[sound] != null;
    }

    /**
     * Drops the bytes; a channel already playing them keeps its player.
     */
    static void unloadSound(int sound) {
        if (audioReady && sound >= 0) {
            soundData[sound] = null;
        }
    }

    /**
     * Records the sound's length. Playback here reads the real media length, so only this record
     * keeps it (fake media durations are off in this build's configuration).
     */
    static void setSoundSize(int sound, int size) {
        if (audioReady && sound >= 0) {
            soundSizes[sound] = size;
        }
    }

    /**
     * Queues playback on the channel; it starts at the next updateAll. A negative sound or volume
     * 0 is ignored. loops 0 means endless.
     */
    static void startSound(int channel, int sound, int loops, int volume, int prio) {
        if (sound >= 0 && volume != 0) {
            enqueue(channel, 3, sound, prio, volume, loops);
        }
    }

    /**
     * Queues a stop; it takes effect at the next updateAll.
     */
    static void releaseChannel(int channel) {
        enqueue(channel, 4, -1, -1, -1, -1);
    }

    /**
     * True when the channel's player is playing (state 400).
     */
    static boolean isBusy(int channel) {
        return audioReady && channel < CHANNELS && players[channel] != null && players[channel].getState() == 400;
    }

    /**
     * The sound on the channel, -1 when empty or before initChannels.
     */
    static int currentSound(int channel) {
        return !audioReady ? -1 : sourceIndex[channel];
    }

    /**
     * Stops every channel at once; used when the game pauses.
     */
    static void stopAllSounds() {
        try {
            for (int c = 0; c < CHANNELS; c++) {
                releaseChannel(c);
            }
            updateAll();
        } catch (Exception e) {}
    }

    /**
     * Runs the queued commands of every channel in order, once a frame. A failing command is
     * skipped and the rest still run.
     */
    static void updateAll() {
        if (audioReady) {
            for (int c = 0; c < CHANNELS; c++) {
                dequeue(c, cmd);
                if (cmd[5] > 0) {
                    // A channel whose sound has ended drops back to loaded, so a new sound can
                    // take it whatever its priority.
                    if (states[c] == 2 && !isBusy(c)) {
                        states[c] = 1;
                    }
                    while (cmd[5] > 0) {
                        try {
                            if (cmd[0] == 3) {
                                startSlot(c, cmd[1], cmd[2], cmd[4], cmd[3]);
                            } else if (cmd[0] == 4) {
                                stopSlot(c);
                            }
                        } catch (Exception e) {}
                        dequeue(c, cmd);
                    }
                }
            }
        }
    }

    private static int queueIndex(int channel, int slot) {
        return channel * 7 * 5 + slot * 5;
    }

    private static int wrapIndex(int slot) {
        for (; slot >= 7; slot -= 7) {}
        for (; slot < 0; slot += 7) {}
        return slot;
    }

    /**
     * Appends a command. Older queued commands of the same kind are cancelled (set to 0); a queued
     * play only when its priority is at least prio.
     */
    private static void enqueue(int channel, int command, int sound, int prio, int volume, int loops) {
        if (audioReady) {
            int size = queueSize[channel];
            // A full queue drops its oldest command to make room for the new one.
            if (size >= 7) {
                queueHead[channel] = wrapIndex(queueHead[channel] + 1);
                queueSize[channel] = --size;
            }
            int tail = wrapIndex(queueHead[channel] + size);
            for (int i = 0; i < size; i++) {
                int index = queueIndex(channel, wrapIndex(tail - i - 1));
                if (commandQueue[index] == command && (command != 3 || commandQueue[index + 2] >= prio)) {
                    commandQueue[index] = 0;
                }
            }
            int index = queueIndex(channel, tail);
            commandQueue[index] = command;
            commandQueue[index + 1] = sound;
            commandQueue[index + 2] = prio;
            commandQueue[index + 3] = volume;
            commandQueue[index + 4] = loops;
            queueSize[channel]++;
        }
    }

    /**
     * out[5] gets the queue size before the removal; out[0..4] hold the command when it is
     * positive.
     */
    private static void dequeue(int channel, int[] out) {
        out[5] = queueSize[channel];
        if (queueSize[channel] > 0) {
            System.arraycopy(commandQueue, queueIndex(channel, queueHead[channel]), out, 0, 5);
            queueHead[channel] = wrapIndex(queueHead[channel] + 1);
            queueSize[channel]--;
        }
    }

    /**
     * Gives the channel a prefetched player for the sound. A playing channel is taken only by a
     * sound of the same or a better (lower) priority; the same sound already loaded is kept.
     */
    private static void loadSlot(int channel, int sound, int newPriority) throws GameException {
        if ((states[channel] != 2 || priority[channel] >= newPriority) && (sourceIndex[channel] != sound || states[channel] == 0)) {
            releaseSlot(channel);
            if (soundData[sound] == null) {
                return;
            }
            players[channel] = SoundClip.create(new ByteArrayInputStream(soundData[sound]), GameScreen.readMime(soundTypes[sound]));
            if (players[channel] != null) {
                players[channel].realize();
                players[channel].prefetch();
                states[channel] = 1;
                sourceIndex[channel] = sound;
            }
        }
    }

    /**
     * Loads and starts the sound; nothing starts while the game is in the background
     * (GameScreen.inBackground).
     * loops 0 becomes -1, the endless count.
     */
    private static void startSlot(int channel, int sound, int newPriority, int loops, int volume) throws GameException {
        if (!GameScreen.inBackground) {
            loadSlot(channel, sound, newPriority);
            if (!GameScreen.inBackground && states[channel] == 1 && players[channel] != null) {
                players[channel].setLoopCount(loops == 0 ? -1 : loops);
                players[channel].start();
                states[channel] = 2;
                volumeLevels[channel] = volume;
                loopCounts[channel] = loops;
                priority[channel] = newPriority;
                sourceIndex[channel] = sound;
            }
        }
    }

    /**
     * Stops and frees the channel's player, leaving the channel empty.
     */
    private static void stopSlot(int channel) {
        if (players[channel] != null) {
            players[channel].stop();
            states[channel] = 1;
            releaseSlot(channel);
        }
    }

    private static void releaseSlot(int channel) {
        if (audioReady) {
            if (players[channel] != null) {
                players[channel].stop();
                players[channel].deallocate();
                players[channel].close();
                players[channel] = null;
            }
            states[channel] = 0;
            sourceIndex[channel] = -1;
        }
    }

    final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    final int getAnimId() {
        return anim;
    }

    final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * The frames of the current animation, -1 when none is set.
     */
    int getFrameCount() {
        return anim >= 0 ? sheet.frameAdvanceAt(anim) : -1;
    }

    final SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * A new sheet clears the animation, so nothing plays until setAnim.
     */
    void setImage(SpriteSheet sheet) {
        this.sheet = sheet;
        if (sheet != null) {
            setAnim(-1, -1);
        } else {
            anim = -1;
        }
    }

    /**
     * Moves on at most one frame per call; the time of this call counts toward the next frame.
     * At the end of the last frame, repeats 0 finishes, a positive count goes down by one and a
     * negative count loops forever.
     */
    void tick(int delta) {
        if (!finished && anim >= 0) {
            int duration = getFrameDuration();
            if (duration != 0) {
                if (elapsed >= duration) {
                    elapsed -= duration;
                    if (frameIndex < sheet.frameAdvanceAt(anim) - 1) {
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

    final void setAnim(int anim) {
        setAnim(anim, -1);
    }

    /**
     * Frame numbers at or above the frame count wrap back by whole counts; the frame timer restarts.
     * Returns -1 when no animation is set.
     */
    int setFrame(int frame) {
        if (anim < 0) {
            frame = -1;
        } else {
            int count = getFrameCount();
            for (; count > 0 && frame >= count; frame -= count) {}
            this.frameIndex = frame;
            elapsed = 0;
        }
        return frame;
    }

    final void setPalette(int palette) {
        this.palette = palette;
    }

    /**
     * Blend (effect 10) level for this player's draws; -1 turns it off.
     */
    final void setOpacity(int value) {
        this.opacity = value;
    }

    /**
     * With restart the animation is cleared first, so it starts again even when it is running.
     */
    final void play(int anim, int loops, boolean restart) {
        if (restart) {
            setAnim(-1, 1);
        }
        setAnim(anim, loops);
    }

    private void reset() {
        posX = 0;
        posY = 0;
        anim = -1;
        frameIndex = 0;
        sheet = null;
        flipFlags = 0;
        elapsed = 0;
        repeats = 1;
        palette = -1;
        // finished lets the next setAnim take effect even for the same animation.
        finished = true;
        opacity = -1;
    }

    /**
     * The sheet frame shown now, -1 when there is none.
     */
    final int getCurrentFrame() {
        return sheet != null && anim != -1 ? sheet.typeFlagsAt(anim, frameIndex) : -1;
    }

    private int getFrameDuration() {
        return anim >= 0 ? sheet.layerAt(anim, frameIndex) * frameMs : 0;
    }

    /**
     * Endless animations never finish; with no animation set the player counts as done.
     */
    boolean isDone() {
        return anim < 0 ? true : repeats < 0 ? false : finished;
    }

    /**
     * Paints the current frame on GameScreen.graphics. The blend effect is on only for this
     * paint, and the sheet's palette is swapped back afterwards because sheets are shared.
     */
    void draw() {
        if (anim >= 0) {
            if (opacity != -1) {
                GameScreen.setFlag(10);
                GameScreen.setEffectParam(10, 1, opacity);
            }
            if (palette != -1) {
                int sheetPalette = sheet.getPalette();
                sheet.setPalette(palette);
                sheet.drawFrame(GameScreen.graphics, anim, frameIndex, posX, posY, flipFlags);
                sheet.setPalette(sheetPalette);
            } else {
                sheet.drawFrame(GameScreen.graphics, anim, frameIndex, posX, posY, flipFlags);
            }
            GameScreen.clearFlagMask();
        }
    }

    /**
     * Does nothing while the same animation is still running. loops 1 plays once; 0 or -1 loops
     * forever.
     */
    void setAnim(int anim, int loops) {
        if (finished || anim != this.anim) {
            this.anim = anim;
            setFrame(0);
            repeats = loops - 1;
            finished = false;
        }
    }
}
