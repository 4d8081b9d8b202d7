package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable, Listener, CameraConstants, GameState, PositionConstants {
    private static Actor lastActor;
    public static int stage;
    public static int hitCount;
    private static int missCount;
    private static int currentLevel;
    private static boolean updateLocked;
    public static Sprite2[] sprites;
    public static int focusSlot;
    public static int scrollOffset;
    private static int lastSlot;
    public static int menuVisibleCount;
    public static boolean debugOverlay;
    private static int fadeTarget;
    private static short[] frameOffsets;
    private static int menuIndex;
    private static int menuCount;
    private static int menuTimer;
    private static boolean needsRedraw;
    private static int fpsFrames;
    private static int currentFps;
    private static long fpsTimestamp;
    private static int savedState;
    private static boolean autoMode;
    private static boolean hasFocus;
    private static Sprite backgroundSprite;
    private static boolean overlayActive;
    private static byte[] tileFlags;
    public static int[] mapDims;
    public static byte[][][] levelLayers;
    public static short[] levelIndex;
    public static Dialog activeDialog;
    private static Sprite effectSprite;
    private static Sprite overlaySprite;
    private static boolean forceRedraw;
    private static Resource currentResource;
    private static Picture overlayGraphic;
    private static InputStream packStream;
    private static String resourceName;
    private static int packMode;
    private static Sprite hudSprite;
    public static boolean isReady;
    static Scene currentScene;
    static Actor mainActor;
    static Actor focusActor;
    static Actor leaderActor;
    static Actor partnerActor;
    static Actor targetActor;
    static Actor bossActor;
    public static Actor playerActor;
    static Actor carriedActor;
    static Actor enemyActor;
    public static SpeechBubble speechBubble;
    public static ClipTarget graphics = null;
    private static int screenWidth2 = 400;
    private static int screenHeight2 = 240;
    private static byte[][] dataTables;
    private static byte[][] extraTables;
    private static byte[] dataBuffer;
    private static byte[] extraBuffer;
    public static int Language_sel;
    public static boolean needsReload;
    public static int tickCount;
    public static int[] statCounts;
    public static int selectedCol;
    public static int selectedRow;
    private static int pendingAction;
    private static String[] labels;
    private static int lastX;
    private static int lastY;
    private static boolean lastFlag;
    private static int[] offsetsA;
    private static int[] offsetsB;
    private static int overlayTimer;
    private static int fontColor;
    public static int outlineColor;
    private static boolean isSlowMotionOn;
    private static boolean blackoutScreen;
    private static String currentText2;
    private static int statusTimer;
    private static int shakeCount;
    private static int offsetY;
    private static int offsetX;
    public static int CUR_ACTORS;
    public static Actor[] effectActors;
    private static boolean suspended;
    public static int dialogLine;
    public static int dialogPage;
    public static final int[] typeMapB;
    public static int effectTimer;
    public static Actor[] staticActors;
    public static int staticActorCount;
    public static Actor[] actors;
    private static boolean needsRelayout;
    private static int eventIndex;
    private static int eventTimer;
    private static int[] eventData;
    static short[][][] animTable;

    /**
     * Coordinates are in tiles; out-of-map writes are ignored silently. The flag is stored minus
     * one so getTileType, which adds one back, returns the same value.
     */
    public static void setTileFlag(int flag, int i, int j) {
        if (i < 0 || i >= mapDims[0] || j < 0 || j >= mapDims[1]) {
            return;
        }
        tileFlags[mapDims[0] * j + i] = (byte) (flag - 1);
    }

    /**
     * Executes one drawing command from animTable. The entry's first short selects the kind.
     * Colour fields are stored as shorts, so each is masked with 0xff to one byte.
     */
    private static void runAnimCommand(int tree, int node, int i, int j) {
        if (animTable[tree][node] == null) {
            return;
        }
        short[] ablock = animTable[tree][node];
        switch (ablock[0]) {
            case 201:
                int x = ablock[2] + i;
                int y = ablock[3] + j;
                int wt_client = ablock[5];
                int hw = ablock[6];
                int r = ablock[7] & 0xff;
                int g = ablock[8] & 0xff;
                int b = ablock[9] & 0xff;
                graphics.setColor((r << 16) | (g << 8) | b);
                drawRect(x, y, wt_client, hw);
                break;
            case 202:
                x = ablock[2] + i;
                y = ablock[3] + j;
                wt_client = ablock[5];
                hw = ablock[6];
                r = ablock[8] & 0xff;
                g = ablock[9] & 0xff;
                b = ablock[10] & 0xff;
                int alpha = ablock[7] & 0xff;
                int color = (alpha << 24) | (r << 16) | (g << 8) | b;
                // Alpha 0 draws nothing, alpha 255 is a plain fill, and any other alpha falls back
                // to the tiled overlay graphic.
                if (alpha == 0) {
                    break;
                } else if (alpha == 0xff) {
                    graphics.setColor(color);
                    fillRect(x, y, wt_client, hw);
                } else {
                    setColor(color);
                    drawTiledRegion(graphics, x, y, wt_client, hw);
                }
                break;
            case 204:
            case 207:
            default:
                break;
            case 205:
                drawAnimCommand(ablock, i, j);
                break;
            case 208:
                drawSlots();
                break;
            case 206:
                drawSlots();
                break;
        }
    }

    private static void playNamedAnim(int textId, int treeIdx, int animIdx, int x, int y) {
        drawNamedAnim(getText(textId), animTable[treeIdx][animIdx], x, 0, -1, false);
    }


    static final void drawLine( int ax, int ay, int bx, int by, int x0, int y0 ) {
        ( graphics ).drawLine( ax, ay, bx, by, x0, y0 );
    }

    static final void fillArea( int x0, int y0, int i, int j, int i2, int j2 ) {
        ( graphics ).fillArea( x0, y0, i, j, i2, j2 );
    }

    static final void clipBlit( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).clipBlit( b, c, d, e );
    }

    static final void blitRegion( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).blitRegion( b, c, d, e );
    }

    static final void drawCircle( int a, int b, int c, int d, int e, int f ) {
        ( graphics ).drawCircle( a, b, c, d, e, f );
    }

    static final void drawArc( int x0, int y0, int i, int j, int i2, int j2 ) {
        ( graphics ).drawArc( x0, y0, i, j, i2, j2 );
    }

    static final void fillRectClip( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).fillRect( b, c, d, e );
    }

    static final void drawBox(  int a, int b, int c, int d ) {
        setClip( graphics, a, b, c, d );
        return;
    }

    static final int getClipWidth( ClipTarget a ) {
        return ( a ).getClipWidth();
    }

    static final int getClipHeight( ClipTarget a ) {
        return ( a ).getClipHeight();
    }

    static final int getClipY( ClipTarget a ) {
        return ( a ).getClipY();
    }

    static void logDebug(String s) {
    }

    static void logWarning(String s) {
        "WARNING . ".concat(String.valueOf(s));
    }

    static void setOverlayActive(boolean active) {
        overlayActive = active;
        overlayTimer = 171;
    }

    /**
     * Fills the given rectangle with 50 by 50 copies of overlayGraphic. Only the part that falls
     * inside the current clip is drawn, and the clip is narrowed to that part while tiling.
     */
    public static void drawTiledRegion(ClipTarget g, int x, int y, int width, int height) {
        int clipxx = g.getClipX();
        int clipyy = g.getClipY();
        int clipwdh = g.getClipWidth();
        int cliphgt = g.getClipHeight();
        // Intersects the rectangle with the clip. For example, x = -10 and width = 40 against a
        // clip starting at 0 gives rx = 0 and rw = 30.
        int rx = x > clipxx ? x : clipxx;
        int ry = y > clipyy ? y : clipyy;
        int rw = (x + width < clipxx + clipwdh ? x + width : clipxx
                + clipwdh)
                - rx;
        int rh = (y + height < clipyy + cliphgt ? y + height : clipyy
                + cliphgt)
                - ry;
        // Returns early when the rectangle lies fully outside the clip, so no clip change is made.
        if ((rw <= 0) || (rh <= 0)) {
            return;
        }
        setClip(g, rx, ry, rw, rh);
        int rxe = rx + rw;
        int rye = ry + rh;
        int xx = rx;
        while (xx < rxe) {
            for (int yy = ry; yy < rye; yy += 50) {
                drawOverlayTile(g, overlayGraphic, xx, yy, 20);
            }
            xx += 50;
        }
        // restore the previous clip
        setClip(g, clipxx, clipyy, clipwdh, cliphgt);
    }

    /**
     * Converts to 8.8 fixed point after adding the sprite origin. With i = 3 and an origin of 2
     * the result is 5 << 8 = 1280. pixelToTile and pixelToTileY reverse this, and the shift floors
     * any fraction.
     */
    public static int tileToPixel(int i) {
        return ((i + Sprite.getOriginX(1)) << 8);
    }

    /**
     * Reopens the pack when no stream is open, or when a different file name is requested.
     */
    private static void loadPackIfNeeded(String file) {
        if ((packStream == null) || (file == null) || (file.compareTo(resourceName) != 0)) {
            packMode = 1;
            openNamedStream(file, 0, null, 0);
        }
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    public static int pixelToTileY(int i) {
        return ((i >> 8) - Sprite.getOriginY(1));
    }

    public static int pixelToTile(int i) {
        return ((i >> 8) - Sprite.getOriginX(1));
    }

    // 2 outside the map, otherwise the stored tile flag plus one
    public static int getTileType(int i, int j) {
        if ((i < 0) || (i >= mapDims[2]) || (j < 0)
                || (j >= mapDims[3])) {
            return 2;
        }
        int k = i / Dimensions.tileWidth;
        int l = j / Dimensions.tileHeight;
        if (l < 0) {
            return 0;
        }
        return tileFlags[k + l * mapDims[0]] + 1;
    }

    public static int randomInclusive(int i, int j) {
        return randomRange(i, j + 1);
    }

    // Octagonal approximation of the vector length
    public static int approxDistance(int i, int j) {
        if ((i == 0) && (j == 0)) {
            return 0;
        }
        if (i < 0) {
            i = -i;
        }
        if (j < 0) {
            j = -j;
        }
        // k is the smaller of the two absolute components.
        int k = i > j ? j : i;
        return ((i + j - (k >> 1) - (k >> 2)) + (k >> 3));
    }

    /**
     * Walks from j + k in steps of k until tileAt reports a solid kind, and returns the distance
     * covered. It returns 0 when the walk leaves the bounds. k must be non-zero: if k is 0 and the
     * tile is not solid, the loop never ends.
     */
    public static int scanDistance(int i, int j, int k) {
        int l = j + k;
        while (!Actor.isSolidKind(tileAt(i, l))) {
            if ((j < 0) || (j >= mapDims[1])) {
                return 0;
            }
            l += k;
            if ((l < 0) || (l >= mapDims[0])) {
                return 0;
            }
        }

        return (l - j);
    }

    /**
     * Merges ai1 into ai in place and returns ai. Index 0 and 1 keep the minimum, index 2 and 3
     * keep the maximum. The caller's first array is therefore changed.
     */
    public static int[] mergeBounds(int ai[], int ai1[]) {
        ai[0] = Math.min(ai[0], ai1[0]);
        ai[1] = Math.min(ai[1], ai1[1]);
        ai[2] = Math.max(ai[2], ai1[2]);
        ai[3] = Math.max(ai[3], ai1[3]);
        return ai;
    }

    /**
     * Only command blocks of kind 205 carry these fields; any other kind is left untouched.
     */
    private static void setAnimParam(int treeIdx, int animIdx, int value, int flag) {
        if (animTable[treeIdx][animIdx][0] == 205) {
            animTable[treeIdx][animIdx][6] = (short) value;
            animTable[treeIdx][animIdx][7] = (short) -1;
        }
    }

    /**
     * Types 33 and 38 are never interactive while flag 2097152 is set. For the other types, only
     * the listed tile columns count.
     */
    public static boolean isInteractive(Actor actor) {
        if (typeMapB[actor.params[0]] == 33) {
            if (hasFlag(2097152)) {
                return false;
            }
            if ((actor.getTileCol() == 0) || (actor.getTileCol() == 7) || (actor.getTileCol() == 2) || (actor.getTileCol() == 3) || (actor.getTileCol() == 4) || (actor.getTileCol() == 5) || (actor.getTileCol() == 9)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 38) {
            if (hasFlag(2097152)) {
                return false;
            }
            if ((actor.getTileCol() == 53) || (actor.getTileCol() == 55) || (actor.getTileCol() == 57) || (actor.getTileCol() == 59)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 34) {
            if ((actor.getTileCol() == 44) || (actor.getTileCol() == 46) || (actor.getTileCol() == 48)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 18) {
            if (actor.getTileCol() == 0) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 26) {
            if ((actor.getTileCol() == 55) || (actor.getTileCol() == 57)) {
                return true;
            }
        }
        return false;
    }

    // direction: 4 right to left, 8 left to right, 16 bottom to top, 32 top to bottom
    public static void drawVerticalGradient(int drawX, int drawY, int drawW, int drawH, int color1, int color2, int direction) {
        int r_c0 = (color1 >> 16) & 0xFF;
        int g_c0 = (color1 >> 8) & 0xFF;
        int b_c0 = color1 & 0xFF;
        int r_diff = ((color2 >> 16) & 0xFF) - r_c0;
        int g_diff = ((color2 >> 8) & 0xFF) - g_c0;
        int b_diff = (color2 & 0xFF) - b_c0;
        int x0 = drawX;
        int y0 = drawY;
        int x1 = x0 + drawW - 1;
        int y1 = y0 + drawH - 1;
        int r = r_c0 << 16;
        int g = g_c0 << 16;
        int b = b_c0 << 16;
        int r_slope = 0;
        int g_slope = 0;
        int b_slope = 0;
        if (direction == 4) {
            r_slope = (r_diff << 16) / (x1 - x0);
            g_slope = (g_diff << 16) / (x1 - x0);
            b_slope = (b_diff << 16) / (x1 - x0);
            for (int x = x1; x >= x0; --x) {
                setColor2(r >> 16, g >> 16, b >> 16);
                strokeLine(x, y0, x, y1);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 8) {
            r_slope = (r_diff << 16) / (x1 - x0);
            g_slope = (g_diff << 16) / (x1 - x0);
            b_slope = (b_diff << 16) / (x1 - x0);
            for (int x = x0; x <= x1; ++x) {
                setColor2(r >> 16, g >> 16, b >> 16);
                strokeLine(x, y0, x, y1);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 16) {
            r_slope = (r_diff << 16) / (y1 - y0);
            g_slope = (g_diff << 16) / (y1 - y0);
            b_slope = (b_diff << 16) / (y1 - y0);
            for (int y = y1; y >= y0; --y) {
                setColor2(r >> 16, g >> 16, b >> 16);
                strokeLine(x0, y, x1, y);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 32) {
            r_slope = (r_diff << 16) / (y1 - y0);
            g_slope = (g_diff << 16) / (y1 - y0);
            b_slope = (b_diff << 16) / (y1 - y0);
            for (int y = y0; y <= y1; ++y) {
                setColor2(r >> 16, g >> 16, b >> 16);
                strokeLine(x0, y, x1, y);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        }
    }

    /**
     * Clears all scene state. Level data and the active dialog are dropped only when deleteCache
     * is true; otherwise they are kept for a reload.
     */
    private static void resetGame(boolean deleteCache) {
        backgroundSprite = null;
        overlaySprite = null;
        menuMinimal();
        needsRelayout = true;
        needsReload = true;
        overlayActive = false;
        dialogPage = 0;
        dialogLine = 0;
        mainActor = null;

        releaseView();
        currentScene = null;
        focusActor = null;
        targetActor = null;
        partnerActor = null;
        leaderActor = null;
        playerActor = null;
        carriedActor = null;
        enemyActor = null;
        lastActor = null;
        bossActor = null;
        effectTimer = 0;
        eventData = null;
        effectSprite = null;
        eventIndex = 0;
        eventTimer = 0;
        fontColor = 16777215;
        outlineColor = 0;
        // The bubble is freed before its shared sprites are cleared and the reference is dropped.
        if (speechBubble != null) {
            speechBubble.free();
            SpeechBubble.clearSprites();
            speechBubble = null;
        }
        tickCount = 0;
        Actor.cooldown = 0;
        eventIndex = 0;
        resetCounters2();
        resetPlayState();
        resetState();
        clearInGame();
        if (staticActors != null) {
            // The loop bounds 200, 400 and 50 must match the sizes of staticActors, actors and
            // effectActors when those arrays are allocated.
            for (int i = 0; i < 200; i++) {
                if (staticActors[i] != null) {
                    staticActors[i] = null;
                }
            }
        }
        staticActorCount = 0;

        if (actors != null) {
            for (int i = 0; i < 400; i++) {
                if (actors[i] != null) {
                    actors[i] = null;
                }
            }
        }
        CUR_ACTORS = 0;

        if (effectActors != null) {
            for (int i = 0; i < 50; i++) {
                if (effectActors[i] != null) {
                    effectActors[i] = null;
                }
            }
        }

        setCameraTarget(0, 0);
        selectedCol = -1;
        selectedRow = -1;
        Actor.activeIndex = 0;
        if (deleteCache) {
            levelLayers = null;
            levelIndex = null;
            activeDialog = null;
        }

        resetScale();
        resetScroll();
        Actor.clearAll();
    }

    /**
     * Positions the menu window so the focused slot is visible. With maxVisible 5 and focusSlot 7,
     * scrollOffset becomes 3, showing slots 3 to 7. A negative pos, or a slot past lastSlot,
     * focuses slot 0.
     */
    private static void setScrollWindow(int pos, int maxVisible) {
        scrollOffset = 0;
        menuVisibleCount = maxVisible;
        focusSlot = pos < 0 ? 0 : offsetsA[pos];
        if (focusSlot > lastSlot) {
            focusSlot = 0;
        }
        if (focusSlot > menuVisibleCount - 1) {
            scrollOffset = focusSlot - (menuVisibleCount - 1);
        }
    }

    private static void drawAnimAt(int treeIdx, int animIdx, int x, int y) {
        drawAnimCommand(animTable[treeIdx][animIdx], x, y);
    }

    /**
     * Builds one gradient strip in the shared Sprite2 pixel buffer, then writes it to the screen
     * repeatedly. For directions 16 and 32 the buffer axes are swapped, so the strip always runs
     * along the colour steps.
     */
    private static void drawAlphaGradient(int x, int y, int width, int height, int color1, int color2, int direction) {
        if ((direction != 4) && (direction != 8)
                && (direction != 16)
                && (direction != 32)) {
            assertIf(false, "DrawAlphaGradientRect: direction parameter is not valid: " + direction);
        }
        int bufHeight;
        int bufWidth;
        if ((direction != 16) && (direction != 32)) {
            bufHeight = height;
            bufWidth = width;
        } else {
            bufHeight = width;
            bufWidth = height;
        }
        // startColor is the first colour, color1 becomes the last one
        int startColor;
        if ((direction != 4) && (direction != 16)) {
            startColor = color1;
            color1 = color2;
        } else {
            startColor = 0;
        }
        int[] buffer = Sprite2.getPixelBuffer(null);
        int rows;
        // Limits rows so that rows * bufWidth fits in the shared buffer. Larger areas are drawn in
        // several strips by the loops below.
        if (bufHeight < buffer.length / bufWidth) {
            rows = bufHeight;
        } else {
            rows = buffer.length / bufWidth;
        }
        int fAlpha = startColor >>> 24;
        int fRed = (startColor >> 16) & 0xFF;
        int fGreen = (startColor >> 8) & 0xFF;
        int fBlue = startColor & 0xFF;
        int lRed = (color1 >> 16) & 0xFF;
        int lGreen = (color1 >> 8) & 0xFF;
        int lBlue = color1 & 0xFF;
        // After this, bufWidth is the number of intervals between colour steps, so the last step
        // lands on the end colour.
        bufWidth--;

        // The alpha slope uses >>> so an alpha above 127 is not read as negative.
        int aSlopeF = ((color1 >>> 24) - fAlpha << 16) / bufWidth;
        int rSlopeF = ((lRed - fRed) << 16) / bufWidth;
        int gSlopeF = ((lGreen - fGreen) << 16) / bufWidth;
        int bSlopeF = ((lBlue - fBlue) << 16) / bufWidth;
        int steps = bufWidth + 1;

        int aF = fAlpha << 16;
        int rF = fRed << 16;
        int gF = fGreen << 16;
        int bF = fBlue << 16;
        int bufIncrement;
        int pixelAdjustment;
        if ((direction != 4) && (direction != 8)) {
            pixelAdjustment = 1;
            bufIncrement = 0;
        } else {
            // For horizontal gradients, each colour step fills one column of the buffer with a
            // stride of width. This increment rewinds to the top of the next column.
            bufIncrement = -(width * rows) + 1;
            pixelAdjustment = width;
        }
        int bufIndex = 0;
        int step = 0;
        while (step < steps) {
            int i = rows;
            while (--i >= 0) {
                buffer[bufIndex] = startColor;
                bufIndex += pixelAdjustment;
            }
            aF += aSlopeF;
            rF += rSlopeF;
            gF += gSlopeF;
            bF += bSlopeF;
            step++;
            // Repacks the 16.16 channels into ARGB. For example, aF << 8 moves the alpha integer
            // bits 16..23 up to bits 24..31. The colour computed here is used on the next pass, so
            // step 0 uses the original start colour.
            startColor = ((aF << 8) & 0xFF000000) | (rF & 0x00FF0000) | ((gF >> 8) & 0x0000FF00) | ((bF >> 16) & 0x000000FF);
            bufIndex += bufIncrement;
        }
        if ((direction != 4) && (direction != 8)) {
            if ((direction == 16) || (direction == 32)) {
                // Vertical gradients are blitted in strips rows pixels wide, advancing x until the
                // full width is covered.
                while (bufHeight > 0) {
                    writePixelRows(graphics, buffer, 0, rows, x, y, rows < bufHeight ? rows : bufHeight, height, true);
                    bufHeight -= rows;
                    x += rows;
                }
            }
        } else {
            // Horizontal gradients are blitted in bands rows pixels high, advancing y until the
            // full height is covered.
            while (bufHeight > 0) {
                writePixelRows(graphics, buffer, 0, width, 0, y, width, rows < bufHeight ? rows : bufHeight, true);
                bufHeight -= rows;
                y += rows;
            }
        }
    }

    /**
     * statCounts[4] survives unless bl is true.
     */
    private static void resetCounters(boolean bl) {
        missCount = 0;
        hitCount = 0;
        statCounts[0] = 0;
        statCounts[1] = 0;
        statCounts[2] = 0;
        statCounts[3] = 0;
        if (bl) {
            statCounts[4] = 0;
        }
    }

    /**
     * max is tested first, so when min > max the result is max.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Advances the language index, wrapping 0 to 6, and stores it as a 4-byte int in record 1 of
     * /RECORD_LANG. The text is reloaded afterwards.
     */
    private static void cycleLanguage() {
        Language_sel = Language_sel + 1;
        "packname = .................... ".concat(String.valueOf(String.valueOf(Language_sel)));
        if (Language_sel > 6) {
            Language_sel = 0;
        }
        RecordStorage r = null;
        try {
            r = RecordStorage.openRecordStore("/RECORD_LANG", true);
            ByteArrayOutputStream b = new ByteArrayOutputStream(7);
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(Language_sel);
            byte[] data = b.toByteArray();
            // The first save adds the record; later saves overwrite record 1.
            if (r.getNumRecords() == 0) {
                "add new record id = ".concat(String.valueOf(String.valueOf(r.addRecord(data, 0, data.length))));
            } else {
                r.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
            "Error: ".concat(String.valueOf(String.valueOf(ex)));
        }

        // If opening the store failed, r is null and the resulting exception is swallowed here.
        try {
            r.closeRecordStore();
        } catch (Exception ex) {
        }
        loadText();
    }

    private static String getLocale() {
        String locale = null;
        try {
            locale = System.getProperty("microedition.locale");
        } catch (Exception ex) {
        }
        // Falls back to "EN" when the property is missing or cannot be read.
        return locale == null ? "EN" : locale;
    }

    /**
     * Labels are passed through convertText only when currentLevel is 2.
     */
    public static final String getText(int id) {
        return currentLevel == 2 ? convertText(labels[id]) : labels[id];
    }

    private void renderOverlays() {
        try {
            if (debugOverlay) {
                if (needsRedraw || forceRedraw) {
                    runState(2);
                    int xOff = lastX;
                    int yOff = lastY;
                    boolean wrap = lastFlag;
                    if (fadeTarget == 1) {
                        if (!hasFocus) {
                            setCameraBounds(-1, -1, true);
                        } else {
                            setCameraBounds(-1, -1, true);
                        }
                    } else {
                        setCameraBounds(-1, 1, true);
                    }
                    updateHud();
                    // Restores the camera bounds saved before the temporary settings above.
                    setCameraBounds(yOff, xOff, wrap);
                    needsRedraw = true;
                }
            } else {
                runState(2);
                if (stage != 23) {
                    updateHud();
                }
                needsRedraw = true;
            }
            if (isSlowMotionOn) {
                int free = (int) (java.lang.Runtime.getRuntime().freeMemory() / 1024L);
                int total = (int) (java.lang.Runtime.getRuntime().totalMemory() / 1024L);
                if ((sprites != null) && (sprites[6] != null) && (sprites[6].getImage() != null)) {
                    drawBox(0, 0, screenWidth2, screenHeight2);
                    graphics.setColor(0xFF000000);
                    graphics.fillRect(0, 0, screenWidth2 / 2, 20);
                    graphics.setColor(0xFF0000);
                    graphics.drawString("HEAP = " + (total - free) + "K / " + total + "K", 5, 5, 20);
                }
            }
            if (isSlowMotionOn) {
                fpsFrames++;
                long currentTime = java.lang.System.currentTimeMillis();
                if (currentTime - fpsTimestamp > 1000) {
                    // Frames per second over the elapsed window. For example, 45 frames in 1500 ms
                    // gives 30.
                    currentFps = (fpsFrames * 1000) / ((int) (currentTime - fpsTimestamp));
                    fpsFrames = 0;
                    fpsTimestamp = currentTime;
                }

                if ((sprites != null) && (sprites[6] != null) && (sprites[6].getImage() != null)) {
                    drawBox(0, 0, screenWidth2, screenHeight2);
                    graphics.setColor(0xFF000000);
                    graphics.fillRect(0, 20, screenWidth2 / 3, 20);
                    graphics.setColor(0xFF0000);
                    graphics.drawString("FPS = " + currentFps, 5, 25, 20);
                }
            }
            if (blackoutScreen) {
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
            }
            if (currentText2 != null) {
                // The status text shows for statusTimer frames and is then cleared.
                if (statusTimer <= 0) {
                    currentText2 = null;
                } else {
                    statusTimer--;
                    graphics.setColor(0xFF000000);
                    fillRect(0, 0, screenWidth2 / 3, 20);
                    graphics.setColor(0xFFFFFFFF);
                    drawText(currentText2, 0, 0, 20);
                }
            }
        } catch (java.lang.Exception ex) {
            "ERR: ".concat(String.valueOf(String.valueOf(ex)));
        }
    }

    /**
     * A new shake is ignored while the current one still has frames left.
     */
    public static void setShake(int direction, int frames, int shock) {
        if (shakeCount <= 0) {
            offsetY = direction;
            offsetX = frames;
            shakeCount = shock;
        }
    }

}
