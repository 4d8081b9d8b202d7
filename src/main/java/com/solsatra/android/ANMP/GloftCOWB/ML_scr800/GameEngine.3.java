/*
 * Provides static drawing, text, level-loading and collision helpers that all work through shared
 * static state: a camera offset, a bounded sprite list, palette-carrying EventHandler2 layers and
 * font layers, and per-item layout records in animData and frameData. Drawing helpers read those
 * records and pass them on to drawFrame, spawnWithData or a font layer's draw calls. loadTextTable
 * fills menuHelp from a package entry. loadScript turns packed records into spawned actors and
 * picks out the player, door and camera actors, and restartGame chains resets before that reload.
 * The geometry predicates at the end test points, segments and boxes against one another.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

// Part of the GameEngine class: drawing helpers, text table loading, menu rows,
// sprite insertion, script loading and collision tests. Its other members are declared elsewhere.
public final class GameEngine extends MathUtil {
    public static boolean isSaving;
    public static int cacheMode;
    public static boolean paused;
    public static PathNode hud;
    public static EventHandler2[] fontLayers;
    public static SoundManager renderTargetA;
    public static SoundManager renderTargetB;
    public static long startTime2;
    public static boolean hasSave;
    public static int frameCounter2;
    private static int loadStep;
    public static int cursorIndex;
    static int keysPrev;
    public static boolean hasGhostFlag;
    public static int difficulty;
    public static int cameraX;
    public static int cameraY;
    /**
     * Packed actor records that restartGame passes to loadScript when it rebuilds the level from
     * scratch.
     */
    private static byte[] levelRecords;
    public static EventHandler2[] tileLayers;
    static int blurRadiusCache;
    static int[][] layerBackup;
    static EventHandler2 currentLayer;
    public static ScriptRunner currentScreen;
    static int levelBonus;
    public static boolean bossActive;
    static PlayerCharacter player;
    static Actor doorEntity;
    static Actor cameraObject;
    static byte[][] commonCache = new byte[0][];
    static byte[][] dataPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] emptyBytes = new byte[0];
    /**
     * One row per difficulty2 value, read by applyStageSprites; row 5 gets extra palette-0
     * recoloring for modules 43 and 44.
     */
    static short[][] attackSlotData = {{0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50},
            {0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50}, new short[0], new short[0], new short[0], {43, 44},
            new short[0], new short[0], new short[0], new short[0]};
    public static int currentLanguage = -1;
    static int tick = 0;
    static int[] sizeBuf = new int[4];
    /**
     * Entry 4 is incremented by every restartGame call whose keepState is false.
     */
    public static int[] counters = new int[5];
    public static boolean gameOver2 = false;
    public static boolean inputEnabled = true;
    public static String playerName = "";
    /**
     * Filled by loadTextTable; an entry can stay null if decoding stopped early.
     */
    public static String[] menuHelp = null;
    public static int selectedIndexB = -1;
    public static int[] charWidths = new int[11];
    public static final int fontHeight = MathUtil.scale(8);
    public static boolean showHud = false;
    public static byte[] ghostBuffer = null;
    public static long lastFrameTime;
    public static boolean gameOver3;
    public static int difficulty2;
    private static final int[] flagTable;
    static final int[] spriteWidths;
    static final int[] spriteHeights;
    public static int spriteCount;
    /**
     * Filled by addSprite, which stops adding once 100 entries are stored.
     */
    public static Actor[] spriteList;
    /**
     * Lookup table where entry i holds i divided by the blur span; blurRadiusCache records the
     * radius it was last built for.
     */
    static byte[] blurTable;
    private static boolean rainFlip;
    private static int rainTick;
    public static boolean scrolling;
    public static int scrollSpeed;
    /**
     * Scratch pixel buffer reused by drawActorFrame; it is reset by copying rowSource over it in
     * 1024-int chunks, so rowSource must hold at least 1024 ints.
     */
    static int[] rowBuffer;
    static int[] rowSource;
    /**
     * Pixel rows from waterLevel up to waterLevel+5 in drawActorFrame get the darker shade
     * formula.
     */
    static int waterLevel;
    /**
     * Layout records indexed [slot][item]; drawTextWithStats reads 2 and 3 as offsets, 5 and 6 as
     * size, 7 as style, 8 as palette, 9 and 10 as alignment, and 12 to 14 as motion parameters.
     */
    static short[][][] animData;
    static short[][] frameData;
    /**
     * The row index whose foreground item updateTileRows and scrollRow skip.
     */
    static int activeSlot;

    /**
     * The bar is 70 pixels wide and centred on x; the filled width is value*70/max, so value 30
     * with max 60 fills 35 pixels, and max must not be zero.
     */
    public static void drawMeter(Graphics g, int x, int y, int max, int value) {
        g.setColor(255);
        MathUtil.fillRect(g, x - 35, y, value * 70 / max, 10);
        g.setColor(16777215);
        MathUtil.drawRect(g, x - 35, y + 1, 70, 10);
    }

    /**
     * Draws one parallel line per color, each shifted one more pixel. When the horizontal extent
     * is larger the shift is vertical, otherwise horizontal; for example, two colors from (0,0) to
     * (10,2) give lines at y offsets 0 and 1.
     */
    public static void drawColorLine(Graphics g, int x1, int y1, int x2, int y2, int[] colors) {
        int steep = Math.abs(x2 - x1) > Math.abs(y2 - y1) ? 1 : 0;
        for (int c = 0; c < colors.length; c++) {
            g.setColor(colors[c]);
            // This loop runs once, so w is always 0.
            for (int w = 0; w < 1; w++) {
                if (steep != 0) {
                    MathUtil.drawLine(g, x1, y1 + w + c * 1, x2, y2 + w + c * 1);
                } else {
                    MathUtil.drawLine(g, x1 + w + c * 1, y1, x2 + w + c * 1, y2);
                }
            }
        }
    }

    /**
     * Draws the actor's current module with its pixels blended against a tint array. y*scale is
     * the starting tint index, scale is the tint row width and fade*scale is where the index wraps
     * back to 0. Rows are processed from the bottom up, and only frameH*pct/100 of them are
     * tinted; with frameH 40 and pct 50 that is 20 rows.
     */
    public static void drawActorFrame(Graphics g, Actor actor, int[] tint, int x, int y, int scale, int fade, int pct) {
        if (actor != null && actor.animator != null) {
            int frame = actor.animator.getSprite().getModuleIndex(actor.getTileX(), actor.getClampedTileY());
            int frameW = actor.animator.getSprite().getModuleWidth(frame);
            int frameH = actor.animator.getSprite().getModuleHeight(frame);
            int offX = actor.animator.getSprite().getOffsetX(actor.getTileX(), actor.getClampedTileY());
            int offY = actor.animator.getSprite().getOffsetY(actor.getTileX(), actor.getClampedTileY());
            // Flag bit 1 mirrors horizontally and bit 2 vertically; each mirrors both the draw
            // offset and the module box position.
            if ((actor.animator.flags & 1) != 0) {
                offX = -offX;
            }
            int flipY = (actor.animator.flags & 2) != 0 ? -offY : offY;
            int boxX = actor.animator.getSprite().getModuleX(frame);
            int boxY = actor.animator.getSprite().getModuleY(frame);
            int bx = (actor.animator.flags & 1) != 0 ? -boxX - frameW : boxX;
            int by = (actor.animator.flags & 2) != 0 ? -boxY - frameH : boxY;
            // The buffer is reused when it is large enough and is cleared from rowSource;
            // otherwise it is reallocated at exactly frameW*frameH.
            if (rowBuffer != null && rowBuffer.length >= frameW * frameH) {
                int k;
                for (k = 0; k + 1024 < rowBuffer.length; k += 1024) {
                    System.arraycopy(rowSource, 0, rowBuffer, k, 1024);
                }
                System.arraycopy(rowSource, 0, rowBuffer, k, rowBuffer.length - k);
            } else {
                rowBuffer = new int[frameW * frameH];
            }
            // Module pixels are fetched into rowBuffer, flipped according to the animator flags,
            // and the result is copied back into rowBuffer.
            System.arraycopy(EventHandler2.flipPixels(actor.animator.getSprite().getModulePixels(frame, rowBuffer), frameW, frameH, actor.animator.flags), 0, rowBuffer, 0, rowBuffer.length);
            int ti = y * scale;
            int tiEnd = fade * scale;
            int lines = frameH * pct / 100;
            // Below full coverage, every pixel in the frame that matches the key value is first
            // made fully transparent, including rows the tint loop never reaches.
            if (pct < 100) {
                int p = 0;
                for (int r = 0; r < frameH; r++) {
                    for (int q = 0; q < frameW; q++) {
                        if ((rowBuffer[p] & 0xffffff) == 8323199) {
                            rowBuffer[p] &= 0;
                        }
                        p++;
                    }
                }
            }
            // Starts at the last pixel and walks backwards, so r counts rows up from the bottom of
            // the frame.
            int p = frameW * frameH - 1;
            for (int r = 0; r < lines; r++) {
                for (int q = 0; q < frameW; q++) {
                    if ((rowBuffer[p] & 0xffffff) == 8323199) {
                        rowBuffer[p] &= 0;
                    }
                    // Only pixels with a nonzero alpha byte are blended; transparent pixels keep
                    // their value.
                    if ((rowBuffer[p] & ~0xffffff) != 0) {
                        // Moves the pixel's red byte into the alpha position; the two row bands
                        // below replace this with an arithmetically shifted value.
                        int shade = (rowBuffer[p] & 0xff0000) << 8;
                        if (r >= y && r < y + 10) {
                            shade = -16777216 - ((rowBuffer[p] & 0xff0000) << 8) >> 1;
                        }
                        if (r >= waterLevel && r < waterLevel + 5) {
                            shade = -16777216 - ((rowBuffer[p] & 0xff0000) << 8) >> 1;
                        }
                        // Averages pixel and tint by halving each and masking with 0x7f7f7f so no
                        // channel carries into the next; for example 0x00FF00 and 0x0000FF give
                        // 0x007F7F.
                        rowBuffer[p] = shade | (rowBuffer[p] >> 1 & 0x7f7f7f) + (tint[ti] >> 1 & 0x7f7f7f);
                    }
                    p--;
                    ti++;
                    if (ti >= tiEnd) {
                        ti = 0;
                    }
                }
                // Advances ti to the same column in the next tint row, and wraps it to 0 if a full
                // row would not fit before tiEnd.
                ti = scale - frameW + ti;
                if (ti + frameW >= tiEnd) {
                    ti = 0;
                }
            }
            // Actor positions are 8-bit fixed point, so shifting by 8 gives pixels, and
            // subtracting the camera gives screen coordinates.
            g.drawRGB(rowBuffer, 0, frameW, (actor.posX >> 8) + offX + bx - cameraX, (actor.posY >> 8) + flipY + by - cameraY, frameW, frameH, true);
        }
    }

    /**
     * Appends at the end, so insertSprite shifts nothing; once spriteCount reaches 100, further
     * actors are ignored.
     */
    public static void addSprite(Actor actor) {
        if (spriteCount <= 99) {
            insertSprite(spriteList, actor, spriteCount, spriteCount);
            spriteCount++;
        }
    }

    /**
     * Copies every palette array into layerBackup before refreshPalettes runs, so the original
     * colors stay available afterwards.
     */
    static void setCurrentLayer(EventHandler2 layer) {
        currentLayer = layer;
        int layerCount = layer.paletteCount;
        layerBackup = new int[layer.paletteCount][];
        for (int i = 0; i < layerCount; i++) {
            int length = layer.palettes[i].length;
            layerBackup[i] = new int[layer.palettes[i].length];
            System.arraycopy(layer.palettes[i], 0, layerBackup[i], 0, length);
        }
        layer.refreshPalettes();
    }

    /**
     * Same as recolorRows without rebuilding the flipped caches.
     */
    public static void recolorLayer(EventHandler2 layer, int row, int color) {
        recolorRows(layer, row, color, false);
    }

    /**
     * Gives each pixel whose RGB equals from a new top byte taken from to, keeping its RGB; only
     * the low 8 bits of to survive the shift. Nothing happens when the layer has no palettes.
     */
    public static void replaceColor(EventHandler2 layer, int row, int from, int to) {
        if (layer.palettes != null) {
            int[] pixels = layer.palettes[row];
            for (int p = 0; p < pixels.length; p++) {
                if ((pixels[p] & 0xffffff) == from) {
                    pixels[p] = to << 24 | pixels[p] & 0xffffff;
                }
            }
        }
    }

    /**
     * Rebuilds the color cache for every module in the row; with all set, it also builds the
     * flipped cache with -1 for the first two arguments.
     */
    public static void recolorRows(EventHandler2 layer, int row, int color, boolean all) {
        int count = layer.getModuleCount(row);
        for (int i = 0; i < count; i++) {
            int idx = layer.getModuleIndex(row, i);
            layer.buildCache(color, idx, idx);
            if (all) {
                layer.buildFlippedCache(-1, -1, color, idx, idx);
            }
        }
    }

    /**
     * Acts only when cacheMode is 1, and recolors each module listed in table[difficulty2], so
     * difficulty2 must be a valid row. The table is matched by identity: skillData rows 0 and 1
     * and attackSlotData row 5 are recolored with palette -1, and the listed modules are recolored
     * again with palette 0.
     */
    public static void applyStageSprites(EventHandler2 layer, short[][] table, int color) {
        if (cacheMode == 1) {
            for (int i = 0; i < table[difficulty2].length; i++) {
                if (table == skillData && (difficulty2 == 0 || difficulty2 == 1)) {
                    layer.selectPalette(-1);
                    recolorLayer(layer, table[difficulty2][i], color);
                    if (table[difficulty2][i] == 3 || table[difficulty2][i] == 21 || table[difficulty2][i] == 26) {
                        layer.selectPalette(0);
                        recolorLayer(layer, table[difficulty2][i], color);
                    }
                } else if (table == attackSlotData && difficulty2 == 5) {
                    layer.selectPalette(-1);
                    recolorLayer(layer, table[difficulty2][i], color);
                    if (table[difficulty2][i] == 43 || table[difficulty2][i] == 44) {
                        layer.selectPalette(0);
                        recolorLayer(layer, table[difficulty2][i], color);
                    }
                } else {
                    recolorLayer(layer, table[difficulty2][i], color);
                }
            }
        }
    }

    public static void setCurrentText(String text) {
        playerName = text;
    }

    /**
     * Entry layout is an int count, then count cumulative end offsets, then the string bytes.
     * String i spans from the previous end to its own; for ends {5,12}, string 0 is bytes 0 to 4
     * and string 1 is bytes 5 to 11. count must be at least 1, because the byte total comes from
     * the last offset.
     */
    public static void loadTextTable(String path, int mode) {
        MathUtil.openPackage(path);
        MathUtil.openEntry(mode);
        MathUtil.beginEntry();
        int count = MathUtil.readInt();
        MathUtil.log(new StringBuffer().append("textCount=").append(count).toString());
        menuHelp = new String[count];
        int[] ends = new int[count];
        for (int i = 0; i < count; i++) {
            ends[i] = MathUtil.readInt();
        }
        int total = ends[count - 1];
        byte[] buf = new byte[total];
        MathUtil.readBytes(buf, 0, total);
        // The package is closed before decoding, so the string building below works only from buf.
        MathUtil.closePackage();
        int i = 0;
        // The first decoding exception ends the loop, leaving that entry and all later entries
        // null.
        while (i < count) {
            try {
                if (i == 0) {
                    menuHelp[i] = new String(buf, 0, ends[i], "UTF-8");
                } else {
                    menuHelp[i] = new String(buf, ends[i - 1], ends[i] - ends[i - 1], "UTF-8");
                }
                i++;
                continue;
            } catch (Exception ex) {
            }
            break;
        }
    }

    static void drawTextAt(String text, int font, int item, int x, int y) {
        // Uses the layout record animData[font][item], with the record's own palette (alpha -1)
        // and no wrapping.
        drawTextWithStats(text, font, animData[font][item], x, y, -1, false);
    }

    /**
     * Style 0 draws with font layer 6, any other style with layer 7. Alignment codes 0, 1 and 2
     * move the point to the start, middle or end of the w by h box and choose anchor flags 16, 2
     * or 32 vertically and 4, 1 or 8 horizontally. Any other code puts that coordinate at 0.
     */
    static void drawStyledText(String text, int x, int y, int w, int h, int vAlign, int hAlign, int style, int shadow, boolean wrap) {
        int layer;
        if (style == 0) {
            layer = 6;
        } else {
            layer = 7;
        }
        int flags;
        switch (vAlign) {
            case 0:
                flags = 16;
                break;
            case 1:
                y += h >> 1;
                flags = 2;
                break;
            case 2:
                y += h;
                flags = 32;
                break;
            default:
                y = 0;
                flags = 0;
                break;
        }
        switch (hAlign) {
            case 0:
                flags |= 4;
                break;
            case 1:
                x += w >> 1;
                flags |= 1;
                break;
            case 2:
                x += w;
                flags |= 8;
                break;
            default:
                x = 0;
                break;
        }
        // The layer's palette is saved and restored after drawing, so the shadow override lasts
        // only for this call.
        int savedWidth = fontLayers[layer].getPalette();
        if (shadow >= 0) {
            fontLayers[layer].setPalette(shadow);
        }
        // A null text draws an outline of the box in a fixed color instead of text.
        if (text == null) {
            MathUtil.setDrawColor(16711680);
            MathUtil.drawRect(MathUtil.currentGraphics, x, y + 1, w, h);
        } else if (wrap) {
            short[] ss = fontLayers[layer].wrapText(text, w, h);
            fontLayers[layer].drawWrappedText(MathUtil.currentGraphics, text, ss, x, y, 0, -1, flags);
        } else {
            fontLayers[layer].drawString(MathUtil.currentGraphics, text, x, y, flags);
        }
        fontLayers[layer].setPalette(savedWidth);
    }

    /**
     * When difficulty is 0 or 2 or levelBonus is 0, the position is moved by an eased offset. Let
     * t8 = (400 - levelBonus - ss[12]) / 20. For t8 from 0 to 21 the x offset moves from -5% of
     * ss[13] towards 95%; for example t8 20 with ss[13] 100 gives 190*100/210 - 5 = 85. Negative
     * t8 shrinks the -5% offset, reaching 0 at -6; y uses ss[14] the same way.
     */
    static void drawTextWithStats(String text, int font, short[] ss, int x, int y, int alpha, boolean wrap) {
        short s2 = ss[12];
        short s3 = ss[13];
        short s4 = ss[14];
        if (difficulty == 0 || difficulty == 2 || levelBonus == 0) {
            int t5 = 400 - levelBonus - s2;
            int t6 = -(s3 * 5) / 100;
            int t7 = -(s4 * 5) / 100;
            int t8 = t5 * 50 / 1000;
            if (t8 >= 0) {
                int t9 = 0;
                int t10 = 0;
                // t10 ends as 210, the sum of 1 to 20, and t9 is the sum of the terms from t8 up,
                // so (t10 - t9)/t10 rises from 0 to 1 as t8 grows.
                for (int t11 = 1; t11 <= 20; t11++) {
                    t10 += t11;
                    if (t11 >= t8) {
                        t9 += t11;
                    }
                }
                x = (t10 - t9) * s3 / t10 + t6 + x;
                y = (t10 - t9) * s4 / t10 + t7 + y;
            } else {
                int t9 = 0;
                int t10 = 0;
                for (int t11 = 1; t11 <= 5; t11++) {
                    t10 += t11;
                    if (t11 >= -t8) {
                        t9 += t11;
                    }
                }
                x = t6 * t9 / t10 + x;
                y = t7 * t9 / t10 + y;
            }
        }
        short s5 = ss[9];
        // A negative alpha selects the record's own palette in ss[8]; otherwise alpha overrides
        // it.
        drawStyledText(text, ss[2] + x, ss[3] + y, ss[5], ss[6], ss[10], s5, ss[7], alpha < 0 ? (int) ss[8] : alpha, wrap);
    }

    /**
     * Without keepState, it counts the restart and loads saved data when any exists. Otherwise, it
     * clears the whole 1000-slot entity pool, re-runs the level records through loadScript and
     * resets phase 0. Edge limits and entity sorting happen only when loadScript found a player.
     */
    public static void restartGame(boolean keepState) {
        gameOver2 = true;
        resetCombo();
        resetObjects();
        bossActive = false;
        setOverlayVisible(false);
        if (currentScreen != null) {
            currentScreen.finish();
        }
        currentScreen = null;
        resetScreen();
        if (!keepState) {
            counters[4]++;
        }
        if (!keepState && hasSaveData()) {
            loadLevel();
        } else {
            showHud = false;
            inputEnabled = true;
            setLoadingScreen(false);
            for (int i = 0; i < 1000; i++) {
                Actor.entityPool[i] = null;
                Actor.entityCount = 0;
            }
            allocateSaveBuffer();
            loadScript(levelRecords);
            setPhase(0);
            if (player != null) {
                player.resetEdgeLimits();
                sortEntities(0);
            }
        }
    }

    /**
     * The scroll refresh runs only when scrolling is switched on.
     */
    public static void setScrolling(boolean on, int speed) {
        scrolling = on;
        scrollSpeed = speed;
        if (scrolling) {
            refreshScroll();
        }
    }

    /**
     * Each record is one unsigned count byte followed by that many little-endian 16-bit values,
     * and the first value is the spawn type. For example, bytes 02 05 00 10 01 give {5, 272}. Any
     * exception ends loading silently and keeps the actors spawned so far.
     */
    static void loadScript(byte[] data) {
        loadStep = 2;
        resetCombo();
        rainFlip = true;
        rainTick = 0;
        int pos = 0;
        try {
            while (pos < data.length) {
                int n = data[pos] & 0xff;
                short[] ss = new short[n];
                pos = (short) (pos + 1);
                for (int k = 0; k < n; k++) {
                    ss[k] = (short) (data[pos] & 0xff | (data[pos + 1] & 0xff) << 8);
                    pos += 2;
                    pos = (short) pos;
                }
                Actor actor = Actor.spawn(ss[0], ss);
                // Type 0 becomes the player, type 37 the door, and type 22 with positive stats[2]
                // the camera object; a later match replaces an earlier one.
                if (actor.type == 0) {
                    player = (PlayerCharacter) actor;
                } else if (actor.type == 37) {
                    doorEntity = actor;
                } else if (actor.type == 22 && actor.stats[2] > 0) {
                    cameraObject = actor;
                }
                Actor.linkEntries();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The array needs at least four entries; only the first four are zeroed.
     */
    public static void clearStats(int[] stats) {
        stats[0] = 0;
        stats[2] = 0;
        stats[1] = 0;
        stats[3] = 0;
    }

    /**
     * For each row i, frameData[2i] is the background item and frameData[2i+1] the foreground
     * item. Palette overrides come from record 2i+1 of the slot: fields 10 and 15 for the active
     * row, 11 and 16 for rows whose flag has the top bit set, and only 14 otherwise. The items are
     * copied before field 8 is overwritten, so frameData itself never changes.
     */
    static void updateTileRows(int[] flags, int slot, int active, int count) {
        for (int i = 0; i < count; i++) {
            int even = i * 2;
            int odd = i * 2 + 1;
            if (frameData[even] != null) {
                int k = i * 2 + 1;
                short s1;
                short s2;
                if (active == i) {
                    s1 = animData[slot][k][10];
                    s2 = animData[slot][k][15];
                } else if ((flags[i] & 0x80000000) == Integer.MIN_VALUE) {
                    s1 = animData[slot][k][11];
                    s2 = animData[slot][k][16];
                } else {
                    s2 = animData[slot][k][14];
                    s1 = -1;
                }
                short[] ss = new short[frameData[even].length];
                for (int j = 0; j < frameData[even].length; j++) {
                    ss[j] = frameData[even][j];
                }
                if (s1 > -1) {
                    ss[8] = s1;
                }
                drawFrame(slot, ss, 0, 0);
                if (activeSlot != i) {
                    short[] ss1 = new short[frameData[odd].length];
                    for (int j = 0; j < frameData[odd].length; j++) {
                        ss1[j] = frameData[odd][j];
                    }
                    if (s2 > -1) {
                        ss1[8] = s2;
                    }
                    // Only the low 28 bits of the flag are passed on, and the foreground is
                    // skipped for activeSlot.
                    spawnWithData(flags[i] & 0xfffffff, slot, ss1, 0, 0);
                }
            }
        }
    }

    /**
     * frameData is grouped in blocks of span entries: blocks 0 and 4 are normal rows, 1 and 5 the
     * active row, and 2 and 6 flagged rows. It draws min(span, step) rows starting at offset and
     * wrapping modulo span; for example, span 4, offset 3 and step 2 draw rows 3 and 0. Every row
     * gets the same shift, -(s1+s2)*offset.
     */
    static void scrollRow(int[] flags, int slot, int active, int count, int span, int offset, int step) {
        short s1 = animData[slot][active][9];
        short s2 = animData[slot][active][10];
        for (int i = 0; i < MathUtil.min(span, step); i++) {
            int idx = (offset + i) % span;
            int shift = -((s1 + s2) * offset);
            int even;
            int odd;
            if (count == idx) {
                even = span * 1 + idx;
                odd = span * 5 + idx;
            } else if ((flags[idx] & 0x80000000) == Integer.MIN_VALUE) {
                even = span * 2 + idx;
                odd = span * 6 + idx;
            } else {
                even = span * 0 + idx;
                odd = span * 4 + idx;
            }
            drawFrame(slot, frameData[even], 0, shift);
            if (activeSlot != idx) {
                spawnWithData(flags[idx] & 0xfffffff, slot, frameData[odd], 0, shift);
            }
        }
    }

    /**
     * Box-blurs rows from to to of src horizontally, and writes each result column-major. Output
     * index starts at the row number and advances by (to - from) per column, so dst needs
     * width*(to - from) entries and receives the transpose. The 15616-byte table holds 61*256
     * entries, which limits span to 61, that is radius 30.
     */
    public static void blurRow(int[] src, int[] dst, int width, int from, int to, int radius) {
        if (blurTable == null) {
            blurTable = new byte[15616];
        }
        int last = width - 1;
        int span = radius * 2 + 1;
        if (blurRadiusCache != radius) {
            for (int i = 0; i < span * 256; i++) {
                blurTable[i] = (byte) (i / span);
            }
            blurRadiusCache = radius;
        }
        int base = from * width;
        for (int x = from; x < to; x++) {
            int out = x - from;
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            // The window sum for column 0 clamps out-of-range indices to the edge pixels.
            for (int k = -radius; k <= radius; k++) {
                int px = src[(k < 0 ? 0 : k > width - 1 ? width - 1 : k) + base];
                sumA += px >> 24 & 0xff;
                sumR += px >> 16 & 0xff;
                sumG += px >> 8 & 0xff;
                sumB += px & 0xff;
            }
            for (int k = 0; k < width; k++) {
                dst[out] = (blurTable[sumA] & 0xff) << 24 | (blurTable[sumR] & 0xff) << 16 | (blurTable[sumG] & 0xff) << 8 | blurTable[sumB] & 0xff;
                // Slides the window one column by adding the pixel entering on the right and
                // removing the one leaving on the left, both clamped to the row.
                int hi = k + radius + 1;
                if (hi > last) {
                    hi = last;
                }
                int lo = k - radius;
                if (lo < 0) {
                    lo = 0;
                }
                int addPx = src[hi + base];
                int subPx = src[lo + base];
                sumA += (addPx >> 24 & 0xff) - (subPx >> 24 & 0xff);
                // Channels are masked and subtracted before shifting, so the difference keeps its
                // sign through the arithmetic shift.
                sumR += (0xff0000 & addPx) - (0xff0000 & subPx) >> 16;
                sumG += (0xff00 & addPx) - (0xff00 & subPx) >> 8;
                sumB += (addPx & 0xff) - (subPx & 0xff);
                out += to - from;
            }
            base += width;
        }
    }

    /**
     * Shifts the entries from index up to last-1 one place up, then stores the actor at index.
     * last must be below list.length, and an out-of-range index changes nothing.
     */
    static void insertSprite(Actor[] list, Actor actor, int index, int last) {
        if (index >= 0 && index < list.length) {
            for (; last > index; last--) {
                list[last] = list[last - 1];
            }
            list[index] = actor;
        }
    }

    /**
     * Requires a non-null player; true for player states 63, 64, 66 and 67.
     */
    public static boolean isBossState() {
        return player.state == 63 || player.state == 64 || player.state == 66 || player.state == 67;
    }

    public static boolean isMenuKey(int key) {
        // Any key counts while bossActive is set.
        return key == 31 || key == 30 || key == 29 || key == 28 || bossActive;
    }

    /**
     * Both isBetween tests must pass, one for each axis.
     */
    public static boolean rangesOverlap(int a1, int a2, int b1, int b2, int c1, int c2) {
        return isBetween(a1, b1, c1) && isBetween(a2, b2, c2);
    }

    /**
     * Treats (x1,y1)-(x2,y2) as a segment. It rejects cheaply when both endpoints lie beyond the
     * same side of the rectangle, and otherwise defers to the exact segment test.
     */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
        return x1 < rx && x2 < rx ? false
                : y1 < ry && y2 < ry ? false
                : y1 > ry + rh && y2 > ry + rh ? false
                : x1 > rx + rw && x2 > rx + rw ? false : MathUtil.segmentIntersectsRect(x1, y1, x2, y2, rx, ry, rw, rh) != 0;
    }

    /**
     * The box is {left, top, right, bottom}.
     */
    public static boolean boxOverlaps(int x, int y, int[] box) {
        return isBetween(x, box[0], box[2]) && isBetween(y, box[1], box[3]);
    }

    /**
     * Only actor types 2 and 20 can hit. Type 2 uses a segment from stats[1] and stats[2] (scaled
     * by 256 to fixed point) to its position. Type 20 uses attackBox, and a zero third and fourth
     * entry mean no hit. The box is converted to width and height for rectsOverlap.
     */
    public static boolean boxHit(Actor actor, int[] box) {
        boolean hit;
        if (actor != null && box != null) {
            if (actor.type != 2 && actor.type != 20) {
                hit = false;
            } else {
                int ax;
                int ay;
                int aw;
                int ah;
                if (actor.type == 2) {
                    ax = actor.stats[1] << 8;
                    ay = actor.stats[2] << 8;
                    aw = actor.posX;
                    ah = actor.posY;
                } else {
                    ax = actor.attackBox[0];
                    ay = actor.attackBox[1];
                    aw = actor.attackBox[2];
                    ah = actor.attackBox[3];
                    if (aw == 0 && ah == 0) {
                        return false;
                    }
                }
                int bw = box[2] - box[0];
                int bh = box[3] - box[1];
                hit = rectsOverlap(ax, ay, aw, ah, box[0], box[1], bw, bh);
            }
        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Compares signed bytes, so a value outside -128 to 127, such as 200, is never found.
     */
    public static boolean containsByte(byte[] arr, int value) {
        boolean found;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }
}
