/*
 * Static engine state and helpers for the running level: a byte tile map, a sorted object list,
 * camera and menu fields, and per-stage frame tables. The two startStage methods read the record
 * pairs in animData[stage] and build variant frames into frameCache or frameData, plus hitboxes.
 * The draw methods and drawRouteSprites then pick rows from those tables by group offsets of the
 * form k*count+col. So animData[stage] must be filled (see loadStage) and the target arrays
 * allocated (prepareStageBuffers or initStageBuffers) before a stage is started. resetAll clears
 * nearly all of this shared state, and releases map data too when the level changes.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil {

    /**
     * Coordinates outside the map are ignored silently, so callers may pass positions off the edge
     * without checking them first.
     */
    public static void setTileValue(int value, int x, int y) {
        if ((x < 0) || (x >= mapSize[0]) || (y < 0) || (y >= mapSize[1])) {
            return;
        }
        // The map is row-major with width mapSize[0], and the value is stored minus one. For
        // example, with width 10, x=3, y=2 and value 5, the byte at index 23 becomes 4.
        tileBuffer[(mapSize[0] * y) + x] = ((byte) (value - 1));
    }

    /**
     * Always uses transition type 4 and restarts the local frame counter, so that transitionB and
     * transitionFrame follow the transition just started.
     */
    public static void beginTransition(int direction, int startFrame, int endFrame, int loops) {
        MathUtil.setTransitionType(4);
        MathUtil.startTransition(direction, startFrame, endFrame, loops);
        transitionB = true;
        transitionFrame = 0;
    }

    /**
     * Resolves the text id to a string and passes row number section of the stage's animData as
     * layout data, with -1 and false as fixed trailing arguments.
     */
    static void drawStageText(int textId, int stage, int section, int x, int y) {
        drawStageString(getText(textId), stage, animData[stage][section], x, y, -1, false);
    }

    /**
     * Allocates 4 sound players and 8 frame rows per entry of cols, and replaces any previous
     * arrays. The 8 rows match the eight index groups k*total+col (k from 0 to 7) that
     * drawRouteSprites reads, when total equals cols.length.
     */
    static void prepareStageBuffers(int startCol, int layer, int[] cols) {
        int inRowCount = (int) (cols.length * 4);
        int outRowCount = (int) (cols.length * 4 + inRowCount);
        spriteFrames = (new SoundManager[inRowCount]);
        frameData = (new short[outRowCount][]);
    }

    /**
     * Starts a stage whose frames go into frameCache, two variants per record. It requires
     * frameCache to hold at least 6*animCount rows.
     */
    public static void startStage(int unused, int[] rowMask, int stage) {
        stageLoaded = true;
        stageIndex = stage;
        lastSlotA = -1;
        lastSlotB = -1;
        lastSlotC = -1;
        spriteRefs = rowMask;
        // animData[stage] holds two leading rows, then a header row and a companion row per
        // record. For example, 12 rows give (12-2)/2 = 5 records, at rows 2/3, 4/5 … 10/11.
        int animCount = (animData[stage].length - 2) / 2;
        hitboxes = (new int[animCount][]);
        resetBuffers();
        for (int i = 0; i < animCount; i++) {
            // The loop stops at the first missing header, so the later hitboxes entries stay null.
            int header = i * 2 + 2;
            if (header >= animData[stage].length || animData[stage][header] == null) {
                break;
            }

            short x = animData[stage][header][2];
            short y = animData[stage][header][3];
            short prevCol = animData[stage][header][6];
            short duration = animData[stage][header][8];

            // first variant: the record as stored
            int dstSlot = animCount * 0 + i;
            // Slots 0..n-1 get the unmodified frame, and only this variant produces the hitbox.
            short[] hb = createFrame(stage, dstSlot, x, y, animData[stage][header]);
            frameCache[dstSlot] = hb;
            hitboxes[i] = computeHitbox(hb);
            short[] sd = animData[stage][header + 1];
            // Groups 4 and 5 both hold the same companion row array reference, not separate
            // copies.
            frameCache[animCount * 4 + i] = sd;

            // second variant: field 6 temporarily replaced by field 8
            dstSlot = animCount * 1 + i;
            // Field 6 is overwritten only for the duration of the next createFrame call and
            // restored afterwards. Skipping the restore would change the stored record for every
            // later stage start.
            animData[stage][header][6] = duration;
            short[] s3 = createFrame(stage, dstSlot, x, y, animData[stage][header]);
            frameCache[dstSlot] = s3;
            short[] sm = animData[stage][header + 1];
            frameCache[animCount * 5 + i] = sm;
            animData[stage][header][6] = prevCol;
        }
    }

    /**
     * Uses the same field positions that readSpriteData fills: 2 and 3 give the position (shifted
     * by the camera), 5 and 6 give the size, 7 gives alpha and 8 to 10 give RGB.
     */
    static void drawSpriteEffect(int slot, short[] data, int camX, int camY) {
        int x = data[2] + camX;
        int y = data[3] + camY;
        short w = data[5];
        short h = data[6];
        int R = data[8] & 0xFF;
        int G = data[9] & 0xFF;
        int B = data[10] & 0xFF;
        int alpha = data[7] & 0xFF;
        // Packs the fields as ARGB. For example, alpha 128 and RGB (255,0,0) give 0x80FF0000.
        int color = alpha << 24 | R << 16 | G << 8 | B;

        // Fully transparent rectangles draw nothing.
        if (alpha == 0) {
            return;
        }

        // fully opaque rectangles skip the blended fill
        if (alpha == 255) {
            MathUtil.setColor(color);
            MathUtil.fillRect(x, y, w, h);
        } else {
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(MathUtil.graphics, x, y, w, h);
        }
    }

    /**
     * The player is drawn only while isFlagA is set and stageDone is nonzero, which setStageFlag
     * arranges.
     */
    public static void drawAnimPlayer(Graphics graphics) {
        if (isFlagA && stageDone != 0) {
            // Created lazily from animation sprite 31 on first use, and left null again by
            // resetAll.
            if (animPlayer == null) {
                animPlayer = new SoundManager(animationSprites[31], 0, 0);

                animPlayer.switchTrack(0, -1);
            }
            if (animPlayer != null) {
                // Game flag 1048576 clears bit 0 of the player's flags and draws it at x 0.
                // Otherwise bit 0 is set and it is drawn at x 800.
                if (hasFlag(1048576)) {
                    animPlayer.flags &= ~1;
                    animPlayer.setOffset(0, 0);
                } else {
                    animPlayer.flags |= 0x1;
                    animPlayer.setOffset(800, 0);
                }
                animPlayer.advance(MathUtil.frameDelta);
                animPlayer.sendNote();
            }
        }
    }

    /**
     * Clears the pending action and last key. It then wraps the name at width 750 into sprite 7,
     * and keeps the resulting line count in levelSeed.
     */
    public static void setLevelName(String name) {
        actionCode = 0;
        lastKeyCode = -1;
        currentLevelName = name;
        titleText = spritePool[7].wrapText(currentLevelName, 750);
        spritePool[7].setText(titleText);
        levelSeed = EventHandler2.getLineCount();
        sceneReady = true;
    }

    /**
     * Sets stageDone to a nonzero value, and that nonzero value is what drawAnimPlayer checks.
     */
    static void setStageFlag(boolean flag) {
        isFlagA = flag;
        stageDone = 171;
    }

    /**
     * Draws up to min(total, visible) columns, starting at topRow and wrapping. Each column has a
     * body sprite and a value sprite taken from frameData groups 0–3 (body) and 4–7 (value).
     */
    static void drawRouteSprites(int[] mask, int layer, int loopOffset, int currentFlag, int total, int topRow, int visible) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < MathUtil.min(total, visible); i++) {
                // Wraps the column index. For example, with total=5, topRow=3 and i=3, this is
                // column 1.
                int col = (topRow + i) % total;
                int colHeight = 20 + 20;
                // Columns are 40 pixels tall, so scrolling by topRow rows lifts everything by
                // topRow*40.
                int yOffset = -(topRow * colHeight);
                // the current column is drawn in the second pass, all others in the first
                if ((currentFlag == col || pass != 0) && (currentFlag != col || pass != 1)) {
                    int bodyIdx, headIdx;

                    if (currentFlag == col) {
                        // The current column uses the selected groups while dialogCode is -1,
                        // unless difficulty is 2 and lastKeyCode is 18. In all other cases it uses
                        // groups 1 and 5.
                        if (dialogCode == -1 && difficulty != 2 || dialogCode == -1 && difficulty == 2 && lastKeyCode != 18) {
                            // The body switches between groups 0 and 3 each time startTime2/100
                            // changes parity. For example, 250 gives 2 (even), so group 3 is used,
                            // and 350 gives 3 (odd), so group 0 is used.
                            bodyIdx = startTime2 / 100L % 2L != 0L ? total * 0 + col : total * 3 + col;
                            headIdx = total * 7 + col;
                        } else {
                            bodyIdx = total * 1 + col;
                            headIdx = total * 5 + col;
                        }

                        // Records the current column's body and value positions (fields 2 and 3)
                        // for use elsewhere.
                        coordPairs[0][0] = frameData[bodyIdx][2];
                        coordPairs[0][1] = frameData[bodyIdx][3];
                        coordPairs[1][0] = frameData[headIdx][2];
                        coordPairs[1][1] = frameData[headIdx][3];
                    } else if ((mask[col] & 0x80000000) == 0x80000000) {
                        bodyIdx = total * 2 + col;
                        headIdx = total * 6 + col;
                    } else {
                        bodyIdx = total * 0 + col;
                        headIdx = total * 4 + col;
                    }

                    // cursorPos entries from index 2 on are shifted right by 8, i.e. divided by
                    // 256, to get pixel offsets.
                    int scrollX = cursorPos[i + 2][0] >> 8;
                    int scrollY = cursorPos[i + 2][1] >> 8;

                    // Screen mode 6 draws every column at its unscrolled frame position.
                    if (screenMode == 6) {
                        yOffset = 0;
                        scrollX = 0;
                        scrollY = 0;
                    }

                    drawLayerSprite(layer, frameData[bodyIdx], scrollX + 0, yOffset + scrollY);
                    // The active column shows its body but not its value sprite.
                    if (activeSlot == col) {
                        continue;
                    }
                    // Keeps only the low 28 bits of the mask, so the top flag bit never reaches
                    // drawValueSprite.
                    int frameIdx = mask[col] & 0xFFFFFFF;
                    drawValueSprite(frameIdx, layer, frameData[headIdx], scrollX, scrollY + yOffset);
                }
            }
        }
    }

    /**
     * The cached lookup takes precedence. Otherwise the table depends on mode and level, and any
     * other combination returns false.
     */
    public static boolean containsCode(byte code) {
        boolean loaded = false;

        if (cacheIndexOf(code) != -1) {
            loaded = true;
        } else if (gameMode == 0) {
            loaded = containsByte(singleTable, code);
        } else if (gameMode == 1) {
            if (currentLevel == 3) {
                loaded = containsByte(emptyBytes, code);
            } else if (currentLevel >= 13 && currentLevel < 57) {
                loaded = containsByte(defaultTimes, code);
            }
        }
        return loaded;
    }

    /**
     * Returns true for three cases, checked in order: an active type-100 actor, a type-9 actor
     * whose params[7] is 4 and which overlaps cameraBoundsMax, or a non-static actor with neither
     * bit 0x10 nor 0x8000 that has bit 0x8 or overlaps cameraBounds.
     */
    static boolean isDangerous(Actor entity) {
        boolean danger = false;

        // A type-100 actor counts when params[0] is 6 or isActive() holds, and only when bit 0x10
        // is clear.
        if (entity.type == 100 && (entity.params[0] == 6 || entity.isActive()) && (entity.flags & 0x10) == 0) {
            danger = true;
        } else if (entity.type == 9 && entity.params[7] == 4
                && overlapsBoxes(entity.bounds, cameraBoundsMax)) {
            danger = true;
        } else if ((entity.flags & 0x10) == 0 && (entity.flags & 0x8000) == 0
                && !isStaticBlock(entity)) {
            if ((entity.flags & 0x8) != 0) {
                danger = true;
            } else {
                danger = overlapsBoxes(entity.bounds, cameraBounds);
            }
        }

        return danger;
    }

    /**
     * Treats entries 0 and 1 as minimums and 2 and 3 as maximums, and grows boxes in place to
     * their union with bounds. For example, {10,10,50,50} with {0,20,40,60} becomes {0,10,50,60}.
     * The same array is returned.
     */
    public static int[] clampBoxes(int[] boxes, int[] bounds) {
        boxes[0] = MathUtil.min(boxes[0], bounds[0]);
        boxes[1] = MathUtil.min(boxes[1], bounds[1]);
        boxes[2] = MathUtil.max(boxes[2], bounds[2]);
        boxes[3] = MathUtil.max(boxes[3], bounds[3]);
        return (boxes);
    }

    /**
     * Steps from startRow+direction by direction until tileAt(startCol, pos) is solid, and returns
     * the signed distance. For example, startRow 5, direction 1 and a solid tile at 8 give 3.
     */
    public static int findGapDistance(int startCol, int startRow, int direction) {
        int pos = startRow + direction;

        while (!Actor.isSolid(tileAt(startCol, pos))) {
            if (startRow < 0 || startRow >= mapSize[1]) {
                return (0);
            }
            pos += direction;
            // The scan gives 0 as soon as pos drops below 0 or reaches mapSize[0].
            if (pos < 0 || pos >= mapSize[0]) {
                return (0);
            }
        }

        return (pos - startRow);
    }

    /**
     * Reads after the header a 16-bit width and height into 5 and 6, then ten bytes into 7 to 16,
     * each masked to 0–255. That is 14 bytes in all, and the offset just past them is returned so
     * that calls can be chained.
     */
    static int readSpriteData(byte[] data, int i, short[] output) {
        i = readSpriteHeader(data, i, output);

        output[5] = MathUtil.readShort(data, i);
        i += 2;
        output[6] = MathUtil.readShort(data, i);
        i += 2;
        output[7] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[8] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[9] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[10] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[11] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[12] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[13] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[14] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[15] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[16] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;

        return (i);
    }

    /**
     * Inserts a comma every three digits from the right. For example, "1234567" has length 7 and 2
     * groups: the comma goes in at index 4 to give "1234,567", then at index 1 to give
     * "1,234,567".
     */
    static String formatThousands(String input) {
        int len = input.length();
        // A length that is a multiple of three needs one comma fewer. For example, "123456" needs
        // one comma and "123" none. An empty string gives -1 groups, so no comma is inserted.
        int groups = len % 3 == 0 ? len / 3 - 1 : len / 3;
        StringBuffer builder = new StringBuffer(input);

        for (int i = 0; i < groups; i++) {
            // Commas go in from right to left, so each insertion index is still valid in terms of
            // the original string.
            builder.insert(len - 3 * (i + 1), ',');
        }

        return (builder.toString());
    }

    public static void reloadLanguage() {
        loadLanguage();
        loadTextTable(getLangSuffix(currentLanguage), 0);
    }

    /**
     * Chooses the highlighted item and a list offset so that it is visible in a window of rows
     * lines.
     */
    public static void setScrollWindow(int cursor, int rows) {
        listOffset = 0;
        visibleRows = rows;
        // A negative cursor selects item 0. Otherwise the item index is looked up in charWidths,
        // which has 11 entries.
        itemCursor = ((cursor < 0) ? 0 : charWidths[cursor]);
        if (itemCursor > listSize) {
            itemCursor = 0;
        }
        // Scrolls so that the cursor sits on the bottom visible row. For example, rows=5 and
        // itemCursor=7 give listOffset 3, showing items 3 to 7.
        if (itemCursor > visibleRows - 1) {
            listOffset = (itemCursor - (visibleRows - 1));
        }
    }

    /**
     * While messageDone is set, further calls are ignored, so a running fade is never restarted.
     * The four arguments are stored as start, end, midpoint and length.
     */
    public static void startFade(int startX, int startY, int endX, int endY) {
        if (messageDone) {
            return;
        }
        fadeTick = 0;
        MathUtil.resetFadeTimer();
        messageDone = true;
        fadeStart = startX;
        fadeEnd = startY;
        fadeMidpoint = endX;
        fadeLength = endY;
    }

    /**
     * Gives frameCache twice as many rows as animIds, and spriteFrames one per id.
     */
    static void initStageBuffers(int unused1, int unused2, int[] animIds) {
        int baseRows = animIds.length;
        int cacheRows = animIds.length + baseRows;
        spriteFrames = (new SoundManager[baseRows]);
        frameCache = (new short[cacheRows][]);
    }

    /**
     * Uses the cached stage when animData already has it. Only loading from disk shows the loading
     * screen, and only when asked, with showLoading and hideLoading called in pairs around that
     * load.
     */
    static void loadStage(int stage, boolean keepLoadingScreen) {
        if (animData[stage] != null) {
            loadCachedStage(stage);
        } else {
            if (keepLoadingScreen) {
                MathUtil.showLoading("/20");
            }
            loadStageFromDisk(stage);
            if (keepLoadingScreen) {
                MathUtil.hideLoading();
            }
        }
    }

    /**
     * Like startStage, but it writes four frame variants per record into frameData groups 0–3 and
     * companion rows into groups 4–7. So frameData needs 8*animCount rows.
     */
    public static void startStageWithSprites(int unused, int[] indexArray, int stage) {
        stageLoaded = true;
        stageIndex = stage;
        lastSlotA = -1;
        lastSlotB = -1;
        lastSlotC = -1;
        int animCount = (animData[stage].length - 2) / 2;

        // Outside hard mode, screen mode 10 allocates one hitbox fewer, so the last record gets no
        // hitbox (see the i < hitboxes.length guard).
        if (!isHardMode && screenMode == 10) {
            int finalPart = animCount - 1;
            hitboxes = (new int[finalPart][]);
        } else {
            hitboxes = (new int[animCount][]);
        }

        // Tile data is loaded before any frames are created.
        loadStageTiles(false);

        for (int i = 0; i < animCount; i++) {
            int header = i * 2 + 2;
            if (header >= animData[stage].length || animData[stage][header] == null) {
                break;
            }
            short x = animData[stage][header][2];
            short y = animData[stage][header][3];
            short prevCol = animData[stage][header][6];
            short duration = animData[stage][header][8];
            short pos = animData[stage][header][6];
            short size = animData[stage][header][7];
            short red;
            // red, blue and yellow all hold the original companion field 8. Only orange differs,
            // taking field 15.
            red = animData[stage][header + 1][8];
            short blue;
            blue = animData[stage][header + 1][8];
            short orange;
            orange = animData[stage][header + 1][15];
            short yellow;
            yellow = animData[stage][header + 1][8];

            // four variants, each built with fields 6 and 8 temporarily replaced
            int dstSlot = i + animCount * 0;
            int rowSlot = i + animCount * 4;
            short[] infoData = animData[stage][header];
            short[] tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            if (i < hitboxes.length) {
                hitboxes[i] = computeHitbox(frameData[dstSlot]);
            }
            tempData = animData[stage][header + 1];
            frameData[rowSlot] = tempData;

            dstSlot = i + animCount * 1;

            // Variant 1 uses header field 8 in place of field 6, with the companion field 8
            // unchanged.
            animData[stage][header][6] = duration;
            animData[stage][header + 1][8] = blue;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 5 + i] = tempData;

            dstSlot = i + animCount * 2;

            // Variant 2 restores the original field 6, but builds its companion from field 15
            // placed into field 8.
            animData[stage][header][6] = pos;
            animData[stage][header + 1][8] = orange;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 6 + i] = tempData;

            dstSlot = i + animCount * 3;

            // Variant 3 puts header field 7 into field 6, and the companion's field 8 goes back to
            // its original value.
            animData[stage][header][6] = size;
            animData[stage][header + 1][8] = yellow;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 7 + i] = tempData;

            // Both temporarily overwritten fields are restored, so animData keeps its stored
            // values across repeated stage starts.
            animData[stage][header][6] = prevCol;
            int dupeIdx = header + 1;
            animData[stage][dupeIdx][8] = red;
        }
    }

    /**
     * Fields used: 10 is a draw flag (only 1 draws), 5 is a key into SpriteTable.spriteIds, 6 is a
     * frame, 8 and 9 are a palette and its enable flag, 14 is depth, 15 and 16 are layer shifts,
     * and 17 is a sprite player slot.
     */
    static void drawLayerSprite(int layer, short[] data, int offsetX, int offsetY) {
        boolean transport = data[10] == 1;
        if (!transport) {
            return;
        }

        short key = data[5];
        short animIndex = data[6];
        short mirror = data[7];
        short spriteIdx = data[17];
        short zoom1 = data[14];
        short layerX = data[15];
        short layerY = data[16];

        EventHandler2 root = spritePool[SpriteTable.spriteIds[key]];
        if (root != null) {
            // The parallax shift applies only when parallaxMode is 0 or 2, or when levelBonus is
            // 0. Otherwise the offsets pass through unchanged.
            if (parallaxMode != 0 && parallaxMode != 2 && levelBonus != 0) {
            } else {
                // eased parallax shift, weighted by the triangular numbers up to 20 (or 5 when negative)
                int z = 400 - levelBonus - zoom1;
                int d1 = -((5 * layerX) / 100);
                int d2 = -((5 * layerY) / 100);
                // Example: with levelBonus 0 and depth 0, z is 400 and t is 20, so m2=210 and
                // m1=20. A layerX of 100 then moves x by -5 + 190*100/210 = 85.
                int t = z * 50 / 1000;

                if (t >= 0) {
                    int m1 = 0;
                    int m2 = 0;
                    for (int i = 1; i <= 20; i++) {
                        m2 += i;
                        if (i >= t) {
                            m1 += i;
                        }
                    }
                    offsetX += d1 + (m2 - m1) * layerX / m2;
                    offsetY += d2 + (m2 - m1) * layerY / m2;
                } else {
                    // Example of the negative branch: depth 500 gives z=-100, so t becomes 5. Then
                    // m2=15 and m1=5, and x moves by d1*5/15.
                    t = -t;
                    int m1 = 0;
                    int m2 = 0;

                    for (int i = 1; i <= 5; i++) {
                        m2 += i;
                        if (i >= t) {
                            m1 += i;
                        }
                    }
                    offsetX += d1 * m1 / m2;
                    offsetY += d2 * m1 / m2;
                }
            }

            // The sprite's palette is saved and restored afterwards, so the override from field 9
            // does not affect other draws that share this sprite.
            int zSave = root.getPalette();
            if (data[9] == 1) {
                root.setPalette(data[8]);
            }

            // A sprite player with a selected track draws an animation. Otherwise a static frame
            // is drawn directly.
            if (spriteIdx >= 0 && spriteFrames[spriteIdx].getTrackIndex() >= 0) {
                spriteFrames[spriteIdx].setOffset(data[2] + offsetX, data[3] + offsetY);
                spriteFrames[spriteIdx].sendNote();
            } else {
                root.drawFrame(MathUtil.graphics, animIndex, data[2] + offsetX, data[3] + offsetY, 0);
            }
            root.setPalette(zSave);
        }
    }

    /**
     * Covers the full 800x480 screen with fillColor at backgroundAlpha. An alpha of 0 skips the
     * fill.
     */
    public static void drawColorOverlay(Graphics graphics) {
        if (backgroundAlpha > 0) {
            int color = fillColor | backgroundAlpha << 24;
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(graphics, 0, 0, 800, 480);
        }
    }

    /**
     * Keeps objects ordered: the entity goes before the first existing one for which
     * shouldInsertBefore holds, or at the end if there is none.
     */
    public static void addObject(Actor entity) {
        boolean inserted = false;
        // At 299 entries new objects are dropped, which keeps the count below the 300 slots that
        // resetAll clears.
        if (objectCount >= 299) {
            return;
        }

        for (int i = 0; i < objectCount; i++) {
            if (shouldInsertBefore(entity, objects[i])) {
                insertObject(objects, entity, i, objectCount);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            insertObject(objects, entity, objectCount, objectCount);
        }

        objectCount++;
    }

    /**
     * The order matters: shared references and counters are cleared first, then the dialog is
     * freed, then transitions and shake are stopped, and then the object, HUD and sprite arrays
     * are emptied. Map data is released only when isLevelTransition is set.
     */
    static void resetAll(boolean isLevelTransition) {
        animPlayer = null;
        bgmPlayerC = null;

        resetBuffers2();
        resetPending = true;
        autoCollect = true;
        isFlagA = false;
        isMusicOn = true;
        pendingBonus = 0;
        eventId = 0;
        player = null;
        resetCounters2();
        stageInfo = null;
        doorEntity = null;
        exitEntity = null;
        hazardEntity = null;
        anchorSprite = null;
        cameraObject = null;
        focusActor = null;
        secondaryActor = null;
        auxActor = null;
        mainSprite = null;
        tetherActor = null;
        cameraTarget = null;
        musicPlayer = null;
        mainMenuHud = null;
        objectCount = 0;
        rowBuffer = null;
        rowCache = null;
        bgmPlayerA = null;
        bgmPlayerB = null;
        resetCounterA = 0;
        resetCounterB = 0;
        fillColor = 16777215;
        backgroundAlpha = 0;

        // The dialog is freed and disposed before its reference is dropped.
        if (activeDialog != null) {
            activeDialog.free();
            activeDialog.dispose();
            activeDialog = null;
        }

        effectLevel = 0;
        killCount = 0;
        Actor.cooldown = 0;
        resetCounterA = 0;

        resetCounters();
        stopTransitionA();
        stopTransitionB();
        resetShake();

        // Clears fixed capacities: 300 objects, 600 HUD items and 100 sprites. These arrays must
        // be at least that long.
        if (objects != null) {
            for (int i = 0; i < 300; i++) {
                if (objects[i] != null) {
                    objects[i] = null;
                }
            }
        }

        eventCounter = 0;

        if (hudItems != null) {
            for (int i = 0; i < 600; i++) {
                if (hudItems[i] != null) {
                    hudItems[i] = null;
                }
            }
        }

        spriteCount = 0;

        if (spriteList != null) {
            for (int i = 0; i < 100; i++) {
                if (spriteList[i] != null) {
                    spriteList[i] = null;
                }
            }
        }

        setCameraOrigin(0, 0);
        levelTimeLimit = -1;
        levelScoreLimit = -1;
        Actor.itemCounter = 0;

        if (isLevelTransition) {
            releaseMapData();
        }

        resetMessageState();
        resetDialog();
        Actor.clearQueue();

        MathUtil.resetInput();
    }

    public static int offsetIndex(int idx, int offset) {
        return MathUtil.randomRange(idx, offset + 1);
    }

    /**
     * Another record layout: after the header come two shorts (5 and 6), five bytes (7 to 11),
     * three shorts (12 to 14) and one byte (15). That is 16 bytes, and the offset after them is
     * returned.
     */
    static int readSpriteFieldsB(byte[] data, int off, short[] out) {
        off = readSpriteHeader(data, off, out);
        out[5] = MathUtil.readShort(data, off);
        off += 2;
        out[6] = MathUtil.readShort(data, off);
        off += 2;
        out[7] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[8] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[9] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[10] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[11] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[12] = (MathUtil.readShort(data, off));
        off += 2;
        out[13] = (MathUtil.readShort(data, off));
        off += 2;
        out[14] = (MathUtil.readShort(data, off));
        off += 2;
        out[15] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        return (off);
    }

    /**
     * Same as reloadLanguage, but it loads the text table for levelIndex+1 instead of table 0.
     */
    public static void reloadLanguageWithLevel() {
        loadLanguage();
        loadLevelTextTable(getLangSuffix(currentLanguage), levelIndex + 1);
    }

    /**
     * stateBits is not read. The flags are tested in priority order (256 or 512, then 2048, then
     * 1024), and only the first match applies its effects.
     */
    public static void applyHudEffect(int stateBits) {
        if (hasFlag(256) || hasFlag(512)) {
            applyEffect(200, -60);
            applyEffect(201, -50);
        } else if (hasFlag(2048)) {
            applyEffect(200, -60);
            applyEffect(202, 100);
        } else if (hasFlag(1024)) {
            applyEffect(200, -60);
            applyEffect(202, -70);
            applyEffect(203, -80);
        }
    }

    /**
     * Finds the tile under a screen position using 40-pixel tiles. Nonzero tiles get an outline
     * and their number drawn in levelColors[tile].
     */
    public static void drawStageCounter(int unused, int x, int y) {
        int tile = tileAt((cameraX + x) / 40, (cameraY + y) / 40);
        if (tile > 0) {
            MathUtil.graphics.setColor(levelColors[tile]);
            MathUtil.drawRect(MathUtil.graphics, x, y + 1, 40, 40);
            MathUtil.graphics.drawText("" + tile, x + 20, y + 20, 0);
        }
    }

    static Actor player;
    static Actor doorEntity;
    static Actor exitEntity;
    static Actor hazardEntity;
    static Actor anchorSprite;
    static Actor cameraObject;
    public static Actor focusActor;
    static Actor secondaryActor;
    static Actor auxActor;
    static Actor mainMenuHud;
    public static Actor mainSprite;
    public static Actor tetherActor;
    public static Actor cameraTarget;
    static StageInfo stageInfo;
    public static Timer activeDialog;
    public static int gameState;
    public static int screenMode;
    public static boolean menuVisible;
    public static int menuCursor;
    public static MenuTouchController hudRenderer;
    public static int gameMode;
    public static int currentLevel;
    public static int[] itemList;
    public static int itemCursor;
    public static EventHandler2 spritePool[];
    public static EventHandler2 animationSprites[];
    public static String titleText;
    public static int dialogCode;
    public static long startTime2;
    public static int selectedOption;
    public static boolean sceneReady;
    public static String currentLevelName;
    public static int levelSeed;
    public static int listOffset;
    public static int menuOffset;
    public static int listSize;
    public static int visibleRows;
    public static int difficulty;
    public static boolean dialogClosed;
    public static int spriteRefs[];
    public static int actionCode;
    public static int lastKeyCode;
    public static SoundManager animPlayer;
    public static boolean isFlagA;
    public static int parallaxMode;
    public static int cameraX;
    public static int cameraY;
    public static boolean isHardMode;
    public static int mapSize[];
    /**
     * Row-major map of stored tile values, each stored minus one by setTileValue, with width
     * mapSize[0] and height mapSize[1].
     */
    private static byte tileBuffer[];
    public static int fadeTick;
    public static boolean messageDone;
    public static int fadeStart;
    public static int fadeEnd;
    public static int fadeMidpoint;
    public static int fadeLength;
    static SoundManager bgmPlayerA;
    static SoundManager bgmPlayerB;
    static SoundManager bgmPlayerC;
    static int levelBonus;
    static byte commonCache[][] = new byte[0][];

    static byte dataPairs[][] = {
        {1, 30},
        {2, 30}
    };

    static byte dropTable[][] = {
        {0, 60},
        {4, 5},
        {6, 5},
        {39, 30},
        {41, 30},
        {18, 5},
        {35, 30},
        {27, 10},
        {16, 50},
        {19, 50},
        {20, 40}
    };

    static byte emptyBytes[] = {
    };

    static byte singleTable[] = {
        5
    };

    static byte defaultTimes[] = {
        0x1e, 0x15
    };

    public static int currentLanguage = -1;

    public static boolean autoCollect = true;
    public static int effectLevel = 0;
    public static int killCount = 0;
    public static int levelTimeLimit = -1;
    public static int levelScoreLimit = -1;
    public static int selectedIndex = 0;
    public static String menuLabels[] = null;
    public static String menuHelp[] = null;
    public static int selectedIndexB = -1;
    /**
     * Lookup from a cursor index to an item index, used by setScrollWindow.
     */
    public static int charWidths[] = new int[11];
    public static int clearColor = 0;
    public static boolean isMusicOn = true;
    static int stageDone = 0;
    /**
     * Per-column positions in fixed point with 8 fractional bits, read from index 2 on by
     * drawRouteSprites.
     */
    public static int cursorPos[][];
    public static int coordPairs[][];
    public static int fillColor;
    public static int backgroundAlpha;
    public static int levelColors[];
    public static int levelIndex;
    private static final int flagTable[];
    public static int cameraBounds[];
    public static int cameraBoundsMax[];
    public static int spriteCount;
    public static Actor spriteList[];
    public static int eventId;
    public static int pendingBonus;
    public static int objectCount;
    /**
     * Sorted object list maintained by addObject, holding objectCount live entries.
     */
    public static Actor objects[];
    public static int eventCounter;
    public static Actor hudItems[];
    public static SoundManager musicPlayer;
    public static boolean transitionB;
    public static int transitionFrame;
    public static boolean resetPending;
    public static int resetCounterA;
    public static int resetCounterB;
    static int rowCache[];
    static int rowBuffer[];
    /**
     * Indexed by stage, then row, then field. Rows 0 and 1 lead, and header and companion rows
     * follow in pairs.
     */
    static short animData[][][];
    /**
     * Frame variants arranged in groups of k*count+col: groups 0–3 are bodies and groups 4–7 are
     * companion rows.
     */
    static short frameData[][];
    static int hitboxes[][];
    /**
     * startStage's frame table: groups 0 and 1 hold variants, and groups 4 and 5 hold companion
     * rows.
     */
    static short frameCache[][];
    static SoundManager spriteFrames[];
    static int activeSlot;
    static int stageIndex;
    static int lastSlotA;
    static int lastSlotB;
    static int lastSlotC;
    static boolean stageLoaded;
}
