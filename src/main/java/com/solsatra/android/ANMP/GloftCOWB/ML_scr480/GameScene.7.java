package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil {
    public static int screenMode;
    public static int lastScreenId;
    public static int focusIndex2;
    public static int[] mapCoords;
    public static Hud hud;
    public static int cacheMode;
    public static int lastMode;
    public static int cacheType;
    public static boolean stepDone;
    public static Command[] sprites;
    public static Command[] modelPool;
    public static int scratchCounterA;
    public static int gridWidth;
    public static int gridHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static int difficulty;
    public static int[] mapSize;
    private static byte[] mapCells;
    static int[] textTimers;
    public static int cameraX2;
    public static int cameraY2;
    public static boolean hasBonus;
    static int pendingDamage;
    public static Sprite bossAnim;
    static PlayerCharacter player;
    static Actor cursorSprite;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTableB = new byte[0][];
    static byte[][] defaultFrame = {{21, 40}};
    static byte[] emptyBytesE = new byte[0];
    static byte[] emptyBytesF = new byte[0];
    static byte[] emptyBytesG = new byte[0];
    public static int currentLanguage = -1;
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    public static int[] cameraBounds = new int[5];
    public static boolean firstFrame = true;
    public static int frameCount = 0;
    public static int[] screenArgs = new int[11];
    public static int[] itemQueue = new int[20];
    public static int[] tileColors;
    public static int currentLevel;
    static String currentText2;
    public static int[] cameraBoundsMax;
    private static int shakeTimer;
    private static int shakeDX;
    private static int shakeDY;
    public static boolean gamePaused;
    private static int[] flagSet;
    public static int countEA;
    public static Actor[] effectPool;
    static short[][][] layerTilesA;
    static short[][] cellSprites;
    static int[][] cellIndexes;
    static short[][] cellSeqs;
    static Sprite[] cellActors;
    static int levelIndex;
    static int levelSub;
    static int lastCellA;
    static int lastCellB;
    static int lastCellC;
    static boolean levelLoaded;

    static int readExtendedHeader(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = MathUtil.readShort(data, pos);
        pos += 2;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[14] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[15] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[16] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    static String formatThousands(String number) {
        int length = number.length();
        // A string of length L gets (L - 1) / 3 commas. For example, "1234567" becomes
        // "1,234,567". Commas are inserted from the right, so earlier inserts never shift later
        // positions. A leading minus sign is counted as a digit.
        int separators = (length % 3 == 0) ? ((length / 3) - 1) : (length / 3);
        StringBuffer buffer = new StringBuffer(number);
        int index = 0;
        while (index < separators) {
            int position = length - ((index + 1) * 3);
            buffer.insert(position, ',');
            index++;
        }
        return buffer.toString();
    }

    public static void reloadTexts() {
        GameScene.loadLanguage();
        GameScene.loadTexts(GameScene.languageSuffix(GameScene.currentLanguage), 0);
    }

    public static void setGridWindow(int idx, int total) {
        GameScene.gridHeight = 0;
        GameScene.cellHeight = total;
        // A negative idx selects column 0. A value beyond cellWidth resets to 0. gridHeight
        // becomes how far gridWidth reaches past the last visible slot: with total 5 and value 7,
        // gridHeight is 3.
        GameScene.gridWidth = (idx < 0) ? 0 : GameScene.screenArgs[idx];
        if (GameScene.gridWidth > GameScene.cellWidth) {
            GameScene.gridWidth = 0;
        }
        if (GameScene.gridWidth > (GameScene.cellHeight - 1)) {
            GameScene.gridHeight = (GameScene.gridWidth - (GameScene.cellHeight - 1));
        }
    }

    static void placeLayerCell(int level, int row, int x, int y) {
        GameScene.updateSpriteCell(level, GameScene.layerTilesA[level][row], x, y);
    }

    static void allocateCellBuffers(int level, int sub, int[] cells) {
        int count = cells.length;
        // total is twice count. This function only allocates the arrays and does not fill them.
        int total = cells.length + count;
        GameScene.cellActors = new Sprite[count];
        GameScene.cellSeqs = new short[total][];
    }

    static void loadLevelIfNeeded(int level, boolean usePack) {
        // Data already loaded for a level is reused. Otherwise it is read, inside pack "/20" when
        // usePack is set, and the pack is closed again after the read.
        if(GameScene.layerTilesA[level] != null) {
            GameScene.copyLevelData(level);
        } else {
            if(usePack) {
                MathUtil.openPack("/20");
            }

            GameScene.loadLevelData(level);
            if(usePack) {
                MathUtil.closePack();
            }
        }
    }

    // Builds four variants of every cell (frame and sequence swapped), then restores the originals.
    public static void startLevel(int mode, int[] cells, int level) {
        GameScene.levelLoaded = true;
        GameScene.levelIndex = level;
        GameScene.lastCellA = -1;
        GameScene.lastCellB = -1;
        GameScene.lastCellC = -1;
        // The level table holds two header rows followed by a pair of rows per cell (frame row,
        // sequence row). A table of 10 rows gives (10 - 2) / 2 = 4 cells.
        int count = (GameScene.layerTilesA[level].length - 2) / 2;
        if(GameScene.screenMode == 10 && !GameScene.hasBonus) {
            // One fewer index entry is allocated in mode 10 without the bonus. This must match the
            // bounds check at line 185.
            GameScene.cellIndexes = new int[count - 1][];
        } else {
            GameScene.cellIndexes = new int[count][];
        }

        GameScene.refreshLevel(false);
        int cell = 0;
        while(cell < count) {
            int row = cell * 2 + 2;
            // Stops the whole build early, not just this cell, when the row pair runs past the
            // level table or a row is null, so later cells keep whatever cellSprites held before.
            if(row >= GameScene.layerTilesA[level].length || GameScene.layerTilesA[level][row] == null) {
                return;
            }

            short cellX = GameScene.layerTilesA[level][row][2];
            short cellY = GameScene.layerTilesA[level][row][3];
            // originalFrame and originalSeq are read before any write so that lines 202 and 203
            // can put the level table back exactly as it was. Later draws depend on that restore.
            short originalFrame = GameScene.layerTilesA[level][row][6];
            short altFrame = GameScene.layerTilesA[level][row][8];
            short baseFrame = GameScene.layerTilesA[level][row][6];
            short thirdFrame = GameScene.layerTilesA[level][row][7];
            short originalSeq = GameScene.layerTilesA[level][row + 1][8];
            short firstSeq = GameScene.layerTilesA[level][row + 1][8];
            short altSeq = GameScene.layerTilesA[level][row + 1][15];
            short thirdSeq = GameScene.layerTilesA[level][row + 1][8];
            // Each cell is stored in up to eight slots of cellSprites spaced count apart: slots 0
            // to 3 hold bounds built from four frame/sequence combinations, slots 4 to 7 hold the
            // matching sequence rows. With count = 3, cell 1 lands in slots 1, 4, 7 and 10 for
            // bounds and 13, 16, 19 and 22 for sequences.
            GameScene.cellSprites[(cell + ((count * 0)))] = GameScene.actorBoundsOfCell(level, cell + ((count * 0)), cellX, cellY, GameScene.layerTilesA[level][row]);
            // In screen mode 10 without the bonus, cellIndexes has one fewer entry than count, so
            // the last cell gets bounds in cellSprites but no index entry.
            if(cell < GameScene.cellIndexes.length) {
                GameScene.cellIndexes[cell] = GameScene.actorBoundsOf(GameScene.cellSprites[(cell + ((count * 0)))]);
            }

            // Slot 4 keeps a reference to the live sequence row, not a copy, so it sees the
            // temporary writes below and the final restore. Slots 5 to 7 take copies made while
            // each variant is in place.
            GameScene.cellSprites[(cell + ((count * 4)))] = GameScene.layerTilesA[level][row + 1];
            GameScene.layerTilesA[level][row][6] = altFrame;
            GameScene.layerTilesA[level][row + 1][8] = firstSeq;
            GameScene.cellSprites[(cell + ((count * 1)))] = GameScene.actorBoundsOfCell(level, cell + ((count * 1)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 5)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = baseFrame;
            GameScene.layerTilesA[level][row + 1][8] = altSeq;
            GameScene.cellSprites[(cell + ((count * 2)))] = GameScene.actorBoundsOfCell(level, cell + ((count * 2)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 6)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = thirdFrame;
            GameScene.layerTilesA[level][row + 1][8] = thirdSeq;
            GameScene.cellSprites[(cell + ((count * 3)))] = GameScene.actorBoundsOfCell(level, cell + ((count * 3)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 7)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = originalFrame;
            GameScene.layerTilesA[level][row + 1][8] = originalSeq;
            cell++;
        }

    }

    static void updateSpriteCell(int level, short[] cell, int x, int y) {
        boolean visible = (cell[10] == 1) ? true : false;
        if(visible) {
            short spriteIndex = cell[5];
            short frame = cell[6];
            short unusedValue = cell[7];
            short actorIndex = cell[17];
            short depth = cell[14];
            short offsetX = cell[15];
            short offsetY = cell[16];
            Command sprite = GameScene.sprites[UiTables.stateIds[spriteIndex]];
            if(sprite != null) {
                if(GameScene.difficulty == 0 || GameScene.difficulty == 2 || GameScene.pendingDamage == 0) {
                    // Parallax applies only when difficulty is 0 or 2, or when there is no pending
                    // damage. distance shrinks as pendingDamage and the cell's depth grow. For
                    // example, depth 100 with no damage gives 300, which makes step 300 * 50 /
                    // 1000 = 15.
                    int distance = 400 - GameScene.pendingDamage - depth;
                    int baseX = -(offsetX * 5) / 100;
                    int baseY = -(offsetY * 5) / 100;
                    int step = distance * 50 / 1000;
                    if(step >= 0) {
                        int tail = 0;
                        int sum = 0;
                        // (sum - tail) is the sum of 1..step-1, so the share of the offset applied
                        // grows roughly with step squared. With step 15, sum = 210, tail = 15 +
                        // ... + 20 = 105, and the cell moves 105/210 = half of offsetX plus baseX.
                        // A step of 21 or more applies the full offset.
                        for(int k = 1; k <= 20; k++) {
                            sum += k;
                            if(k >= step) {
                                tail += k;
                            }
                        }

                        x = (sum - tail) * offsetX / sum + baseX + x;
                        y = (sum - tail) * offsetY / sum + baseY + y;
                    }
                    else {
                        int tail = 0;
                        int sum = 0;
                        // When distance is negative, only baseX and baseY (5% of the offset,
                        // negated) are applied, scaled by how many of 1..5 fall at or above -step.
                        // A step of -1 gives the full base, and -6 or less gives none.
                        for(int k = 1; k <= 5; k++) {
                            sum += k;
                            if(k >= -step) {
                                tail += k;
                            }
                        }

                        x = baseX * tail / sum + x;
                        y = baseY * tail / sum + y;
                    }
                }

                // The sprite's palette is saved and restored after drawing, so the per-cell
                // palette in cell[8] only affects this draw.
                int palette = sprite.getPalette();
                if(cell[9] == 1) {
                    sprite.setPalette(cell[8]);
                }

                // cell[17] of -1 means no actor. readAnimRecord always sets it to -1. An actor
                // with a negative anim falls back to a plain frame draw.
                if((actorIndex >= 0) && (GameScene.cellActors[actorIndex].getAnim() >= 0)) {
                    GameScene.cellActors[actorIndex].setPosition(x + cell[2], y + cell[3]);
                    GameScene.cellActors[actorIndex].paint();
                }
                else {
                    sprite.drawFrame(MathUtil.graphics, frame, cell[2] + x, cell[3] + y, 0);
                }

                sprite.setPalette(palette);
            }
        }
    }

    // Types the text out letter by letter with a random trailing letter, then fades it out.
    public static void drawCurrentText(final Graphics g) {
        if(GameScene.currentText2 != null) {
            GameScene.textTimers[2]++;
            String text;
            // textTimers[1] is the length to type out and textTimers[2] is the letters shown so
            // far. While typing, a random capital A to Z stands in for the next letter.
            if(GameScene.textTimers[2] < GameScene.textTimers[1]) {
                text = new StringBuffer().append(GameScene.currentText2.substring(0, GameScene.textTimers[2])).append((char)(MathUtil.random(0, 25) + 65)).toString();
            }
            else {
                text = GameScene.currentText2;
                GameScene.textTimers[4] -= 3;
                // Alpha drops by 3 each frame and the text is cleared once the next step would
                // reach zero. Alpha 100 maps to opacity 255 through * 255 / 100.
                if(GameScene.textTimers[4] - 3 <= 0) {
                    GameScene.clearCurrentText();
                }

                GameScene.sprites[6].setPaletteAlpha(0, GameScene.textTimers[4] * 255 / 100);
            }

            GameScene.sprites[6].setPalette(0);
            GameScene.sprites[6].drawString(g, text, 20, 240, 20);
            // Alpha is reset to fully opaque after drawing because sprites[6] is shared with other
            // text.
            GameScene.sprites[6].setPaletteAlpha(0, 255);
        }
    }

    public static void insertEffect(final Actor actor) {
        // The pool keeps at most 299 effects, and any further insert is dropped silently. Actors
        // are kept ordered by isBefore: a new actor goes in front of the first entry it precedes,
        // otherwise at the end.
        if(GameScene.countEA < 299) {
            int i = 0;
            while(i < GameScene.countEA) {
                if(isBefore(actor, GameScene.effectPool[i])) {
                    insertActorAt(GameScene.effectPool, actor, i, GameScene.countEA);
                    ++GameScene.countEA;
                    return;
                }
                ++i;
            }
            insertActorAt(GameScene.effectPool, actor, GameScene.countEA, GameScene.countEA);
            ++GameScene.countEA;
        }
    }

    public static void resetCounters(final boolean b) {
        GameScene.lastScreenId = 0;
        GameScene.focusIndex2 = 0;
        GameScene.cameraBounds[0] = 0;
        GameScene.cameraBounds[1] = 0;
        GameScene.cameraBounds[2] = 0;
        GameScene.cameraBounds[3] = 0;
        if(b) {
            GameScene.cameraBounds[4] = 0;
        }
    }

    public static boolean isFlagMatched(final byte b) {
        boolean b2;
        if(resolveCacheIndex(b) != -1) {
            b2 = true;
        }
        else if(GameScene.cacheMode == 0) {
            b2 = containsByte(GameScene.emptyBytesF, b);
        }
        else if(GameScene.cacheMode == 1) {
            if(GameScene.cacheType == 3) {
                b2 = containsByte(GameScene.emptyBytesE, b);
            }
            else if(GameScene.cacheType >= 13 && GameScene.cacheType < 57) {
                b2 = containsByte(GameScene.emptyBytesG, b);
            }
            else {
                b2 = false;
            }
        }
        else {
            b2 = false;
        }
        return b2;
    }

    public static int[] mergeBounds(int[] bounds, int[] other) {
        bounds[0] = MathUtil.min(bounds[0], other[0]);
        bounds[1] = MathUtil.min(bounds[1], other[1]);
        bounds[2] = MathUtil.max(bounds[2], other[2]);
        bounds[3] = MathUtil.max(bounds[3], other[3]);
        return bounds;
    }

    public static int randomInclusive(int min, int max) {
        // MathUtil.random's upper bound is treated as exclusive, so max + 1 includes max itself.
        return MathUtil.random(min, max + 1);
    }

    static int readSpriteRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = MathUtil.readShort(data, pos);
        pos += 2;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = MathUtil.readShort(data, pos);
        pos += 2;
        out[13] = MathUtil.readShort(data, pos);
        pos += 2;
        out[14] = MathUtil.readShort(data, pos);
        pos += 2;
        out[15] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    public static void reloadLevelTexts() {
        GameScene.loadLanguage();
        GameScene.loadLevelTexts(GameScene.languageSuffix(GameScene.currentLanguage), GameScene.currentLevel + 1);
    }

    public static void applyModeOffsets(int mode) {
        if(!GameScene.hasFlag(256) && !GameScene.hasFlag(512)) {
            if(GameScene.hasFlag(2048)) {
                GameScene.adjustParam(200, -60);
                GameScene.adjustParam(202, 100);
            } else if(GameScene.hasFlag(1024)) {
                GameScene.adjustParam(202, -70);
                GameScene.adjustParam(203, -80);
            }
        } else {
            GameScene.adjustParam(200, -60);
            GameScene.adjustParam(201, -50);
        }
    }

    public static void drawDebugCell(int mode, int x, int y) {
        int value = GameScene.getCellValue((GameScene.cameraX2 + x) / 30, (GameScene.cameraY2 + y) / 30);
        if(value > 0) {
            MathUtil.graphics.setColor(GameScene.tileColors[value]);
            MathUtil.fillRect(MathUtil.graphics, x, y, 30, 30);
            MathUtil.graphics.drawString(new StringBuffer().append("").append(value).toString(), x + 15, y + 15, 0);
        }
    }

    static void setTileFrames(int level, int row, int frameA, int frameB) {
        if(GameScene.layerTilesA[level][row][0] == 205) {
            GameScene.layerTilesA[level][row][6] = (short) frameA;
            GameScene.layerTilesA[level][row][7] = (short) frameB;
        }
    }

    public static void setGamePaused(boolean paused) {
        GameScene.gamePaused = paused;
    }

    static boolean isPriorityActor(Actor actor) {
        boolean result;
        switch(actor.type) {
            case 0:
            case 2:
            case 200:
            case 201:
            case 202:
            case 203:
                result = true;
                break;
            default:
                result = GameScene.player.target != null && actor.id == GameScene.player.target.id;
                break;
        }
        return result;
    }

    // Octagonal approximation of the length of (dx, dy).
    public static int approxDistance(int dx, int dy) {
        int result;
        if(dx == 0 && dy == 0) {
            result = 0;
        } else {
            if(dx < 0) {
                dx = -dx;
            }
            if(dy < 0) {
                dy = -dy;
            }
            int smaller;
            if(dx > dy) {
                smaller = dy;
            } else {
                smaller = dx;
            }
            // Uses max + min * (1 - 1/2 - 1/4 + 1/8) = max + 0.375 * min, with an error of a few
            // percent. For example, (3, 4) gives 7 - 1 - 0 + 0 = 6, against an exact 5. Integer
            // overflow is possible near Integer.MAX_VALUE.
            result = dx + dy - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
        }
        return result;
    }

    public static int clamp(int value, int min, int max) {
        return value > max ? max : value < min ? min : value;
    }

    static int getActorPriority(Actor actor) {
        // Returns 4 for priority actors, 2 for flag 0x8000, 1 for flag 0x20, and 8 for actors
        // outside the camera bounds without flag 4. Everything else gets -16. Earlier tests win.
        return GameScene.isPriorityActor(actor) ? 4 : (actor.flags & 0x8000) != 0 ? 2 : (actor.flags & 0x20) != 0 ? 1 : (actor.flags & 4) == 0 && !GameScene.isInCameraBounds(actor) ? 8 : -16;
    }

    static int readAnimRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[6] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = MathUtil.readShort(data, pos);
        pos += 2;
        out[14] = MathUtil.readShort(data, pos);
        pos += 2;
        out[15] = MathUtil.readShort(data, pos);
        pos += 2;
        out[16] = MathUtil.readShort(data, pos);
        out[17] = -1;
        // The record ends with two bytes beyond the last short that are skipped and not read.
        return pos + 2 + 2;
    }

    static void nextLanguage() {
        GameScene.currentLanguage++;
        new StringBuffer().append("packname = .................... ").append(GameScene.currentLanguage).toString();
        // currentLanguage wraps from 6 back to 0, matching the seven entries of languageCodes.
        if(GameScene.currentLanguage > 6) {
            GameScene.currentLanguage = 0;
        }
        GameScene.freeTexts();
        GameScene.reloadTexts();
    }

    static void refreshLevel(boolean enable) {
        if(enable) {
            GameScene.enableLevelCells(GameScene.levelIndex, GameScene.levelSub, GameScene.itemQueue);
        } else {
            GameScene.disableLevelCells(GameScene.levelIndex, GameScene.levelSub, GameScene.itemQueue);
        }
    }

    public static boolean isModelExcluded(int model) {
        boolean result;
        for(int i = 0; i < LevelTables.excludedModels.length; i++) {
            if(GameScene.currentLevel == LevelTables.excludedModels[i][0] && model == LevelTables.excludedModels[i][1]) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    public static int getCellAt(int x, int y) {
        int result;
        if(x >= 0 && x < GameScene.mapSize[2] && y >= 0 && y < GameScene.mapSize[3]) {
            int column = x / 30;
            int row = y / 30 - GameScene.getMapTopRow(GameScene.currentLevel);
            // Rows above the map's top row read as 0. Other cells store their map byte plus 1, and
            // anything off the map reads as 2. Columns and rows are 30 pixels.
            result = row < 0 ? 0 : GameScene.mapCells[column + row * GameScene.mapSize[0]] + 1;
        } else {
            result = 2;
        }
        return result;
    }

    static int readShapeRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = MathUtil.readShort(data, pos);
        pos += 2;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[14] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    static void detectLanguage() {
        // Assumes the locale has at least two characters. "ES" maps to slot 3, whose code in
        // languageCodes is "SP". Unknown locales fall back to English.
        String code = GameScene.getLocale().substring(0, 2).toUpperCase();
        if(code.compareTo("EN") == 0) {
            GameScene.currentLanguage = 0;
        } else if(code.compareTo("FR") == 0) {
            GameScene.currentLanguage = 1;
        } else if(code.compareTo("DE") == 0) {
            GameScene.currentLanguage = 2;
        } else if(code.compareTo("ES") == 0) {
            GameScene.currentLanguage = 3;
        } else if(code.compareTo("IT") == 0) {
            GameScene.currentLanguage = 4;
        } else if(code.compareTo("BR") == 0) {
            GameScene.currentLanguage = 5;
        } else if(code.compareTo("PT") == 0) {
            GameScene.currentLanguage = 6;
        } else {
            GameScene.currentLanguage = 0;
        }
    }

    public static void loadModel(int model) {
        // A model loads at most once and only when it is not excluded for the current level and is
        // flagged, in use, or preloaded.
        if(!GameScene.isModelExcluded(model) && (GameScene.flagSet[model] == 1 || GameScene.isModelInUse(model) || GameScene.isModelPreloaded(model)) && GameScene.modelPool[model] == null) {
            GameScene.modelPool[model] = new Command();
            switch(model) {
                case 0:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 255, true, true);
                    break;
                case 4:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 2, -1, true, true, false);
                    break;
                case 6:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 3, true, true);
                    break;
                case 8:
                case 11:
                case 14:
                case 32:
                case 33:
                case 34:
                case 37:
                    if(model == 37) {
                        GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 0, -1, true, true, false);
                        break;
                    }
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 2, -1, true, true, false);
                    break;
                case 10:
                case 22:
                case 23:
                case 26:
                case 29:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 4, 127, true, true, false);
                    // Model 41 gets extra setup after loading: it is configured and two of its
                    // colour ranges are remapped.
                    if(model == 41) {
                        GameScene.configureSprite(GameScene.modelPool[model], 77, 0);
                        GameScene.modelPool[model].remapRange(0, 37, 39);
                        GameScene.modelPool[model].remapRange(0, 56, 57);
                    }
                    break;
                case 13:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 0, false, false);
                    GameScene.modelPool[model].setModuleFlags(0, 1);
                    break;
                case 16:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 31, 0, -1, true, true, false);
                    break;
                case 19:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 31, 0, -1, false, false, false);
                    break;
                case 20:
                    if(GameScene.currentLevel != 5 && GameScene.currentLevel != 8) {
                        GameScene.modelPool[model] = GameScene.loadSprite(model, 5, false, false);
                        break;
                    }
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 255, true, true);
                    break;
                case 21:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    break;
                case 24:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 7, 2, -1, false, false, false);
                    break;
                case 30:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 15, true, true);
                    break;
                case 36:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 3, 2, -1, true, false, false);
                    break;
                case 43:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    // Model 43 also creates bossAnim from the freshly loaded sprite, so the sprite
                    // must be in the pool first.
                    GameScene.bossAnim = new Sprite(GameScene.modelPool[43], 0, 0);
                    GameScene.bossAnim.setPosition(480, 320);
                    break;
                default:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    break;
            }
        }
    }

    public static void startShake(int dx, int dy, int duration) {
        // A new shake is ignored while one is still running, so it never extends or replaces the
        // current one.
        if(GameScene.shakeTimer <= 0) {
            GameScene.shakeDX = dx;
            GameScene.shakeDY = dy;
            GameScene.shakeTimer = duration;
        }
    }

    static boolean isInCameraBounds(Actor actor) {
        return GameScene.isPointInRect(actor.x, actor.y, GameScene.cameraBoundsMax);
    }

    static int readSignedRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        // Unlike the other readers, these bytes keep their sign, with no & 255 mask.
        out[5] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[6] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[7] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[8] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[9] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[10] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[11] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[12] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[13] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[14] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[15] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[16] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[17] = (short) MathUtil.readByte(data, pos);
        return pos + 1;
    }

    static String getLocale() {
        String locale = null;
        try {
            // A missing property or a security exception both fall back to "EN".
            locale = System.getProperty("microedition.locale");
        } catch (Exception e) {}
        return locale == null ? "EN" : locale;
    }
}
