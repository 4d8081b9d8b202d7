package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
    int state;
    int prevState;
    int type;
    int[] bounds = new int[4];
    int[] bounds3;
    int[] bounds2;
    private static int[] altPos;
    int posX;
    int posY;
    int altitude;
    int screenX;
    int heightOffset;
    private int offsetX;
    private int offsetY;
    int screenY;
    int turnRate;
    int speedX;
    int speedY;
    int group;
    int[] attrs;
    int[] cellCache;
    Unit partner;
    Unit carried;
    int boundsBottom;
    Unit downNeighbor;
    Unit attachedTo;
    private Unit target;
    public PathNode path;
    private PathNode anchor;
    private int animFrame;
    private int animTick;
    int lastCmd = -1;
    private int[][] frameTable = null;
    private PathNode pickup;
    TileLayer sprite;
    ScriptRunner script;
    TileLayer carriedSprite;
    TileLayer effect;
    private TileLayer healthBar;
    TileLayer cursor2;
    DialogLine drawable;
    private int frameIndex;
    int layer;
    int flags;
    int[] prevBounds = new int[4];

    private static boolean alerted;
    private static boolean alarmTriggered;
    public static int globalTimer;
    public static int itemCount = 0;
    static int dialogPending = 0;
    private static boolean dead = false;
    private static boolean clearPending;
    private static int hitEffect = 4;
    private static int[] frameTimes;
    private static int[] lastRect = new int[4];
    private static int[] dirtyRect = new int[4];
    private static int activeCount = 0;
    private static int[] history = new int[20];
    private static short[] activeIndices = new short[500];
    public static PathNode[] itemTable = new PathNode[1000];

    /**
     * Faces one way when the target lies to the left or at the same x, and the other way when it
     * lies to the right. When the positions are equal, facing is left unchanged.
     */
    private void turnToward(int x, int y) {
        if (posX != x || posY != y) {
            if ((posX - x) < 0)
                setFacing(false);
            else
                setFacing(true);
        }
    }

    /**
     * Converts fixed-point pixels to tile coordinates with >> 8, so 3072 maps to tile 12.
     */
    private static boolean isBlockedAt(int pixelX, int pixelY) {
        return isMobileType(Game.getTileType(pixelX >> 8, pixelY >> 8));
    }

    /**
     * Stores the raw point in attrs[6] and attrs[7], then derived values in attrs[8] and attrs[9].
     * For x 40 and screenX 60, attrs[8] is 100 / 4 = 25. For y 20 and screenY 60, attrs[9] is 80 *
     * 3 / 4 = 60. Integer division truncates.
     */
    private void setBounds(int x, int y) {
        attrs[6] = x;
        attrs[7] = y;
        attrs[8] = (attrs[6] + screenX) / 4;
        attrs[9] = (((attrs[7] + screenY) * 3) / 4);
    }

    /**
     * Type 31 scores 40 and every other type scores 50. Every shot also bumps
     * Game.pointerDeltas[0], plays sound 35 and spawns a unit at the given world point.
     */
    private void shootAt(int worldX, int worldY) {
        if (type == 31) {
            Game.baseScore += 40;
        } else {
            Game.baseScore += 50;
        }
        Game.pointerDeltas[0]++;
        Game.playSound(35);
        createUnit(worldX, worldY, Game.indexOfLevelId(3), 0x43);
    }

    // Reads a spawn record; the meaning of the entries past index 3 depends on the unit type.
    private void setupFromData(int type, short[] data) {
        this.type = type;
        group = data[1];
        // Positions are fixed point with 8 fractional bits, so a tile coordinate of 12 becomes
        // 3072. isBlockedAt shifts back by 8 to get the tile.
        posX = data[2] << 8;
        posY = data[3] << 8;
        // The cell is saved as soon as the position is known and before any per-type attributes
        // exist.
        saveCell();
        int animMode = -1;
        short animId;
        int spriteId;
        switch (this.type) {
            case 0:
            {
                attrs = new int[17];
                animId = (short) (attrs[0] = data[4]);
                flags = data[5];
                layer = data[6];
                int health = data[7];
                // Health scales with Game.lives: 0 doubles it and 2 halves it, so a base of 30
                // becomes 60 or 15. Any other value keeps the base. Halving uses a shift, so an
                // odd base of 31 gives 15.
                if (Game.lives == 0)
                    health = data[7] << 1;
                else
                if (Game.lives == 2)
                    health = data[7] >> 1;
                // attrs[1] and attrs[2] both start at the scaled health.
                attrs[1] = health;
                attrs[2] = health;
                attrs[5] = 100;
                attrs[6] = attrs[5];
                attrs[12] = data[8];
                attrs[16] = 1;
                altitude = 0xC800;
                state = 0;
                spriteId = -1;
                animMode = -1;
                break;
            }

            case 1:
            {
                attrs = new int[9];
                attrs[0] = animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[1] = data[7];
                frameIndex = data[8];
                attrs[2] = data[9];
                attrs[3] = data[10];
                attrs[4] = data[11];
                // attrs[5] copies data[11] before the override below, so it keeps the record value
                // even when attrs[4] is forced to 50.
                attrs[5] = attrs[4];
                attrs[6] = 100;
                attrs[8] = ScriptRunner.findScriptByTag(group);
                state = 0;
                // This tests the raw data[10], which attrs[3] also holds.
                if (data[10] == 3) {
                    heightOffset = -60;
                    attrs[4] = 50;
                }
                spriteId = -1;
                animMode = -1;
                break;
            }

            case 2:
                attrs = new int[23];
                attrs[0] = data[0];
                attrs[1] = data[2];
                attrs[2] = data[3];
                attrs[3] = data[4] << 8;
                attrs[4] = data[5] << 8;
                attrs[7] = 178;
                attrs[14] = data[8];
                attrs[19] = data[9];
                attrs[20] = data[10];
                altitude = data[6];
                layer = data[7];
                // OR keeps any bits already in flags instead of replacing them.
                flags |= 0x10008;
                state = 0;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 4:
            {
                attrs = new int[3];
                attrs[0] = data[4];
                attrs[1] = animId = data[5];
                flags = data[6];
                layer = data[7];
                attrs[2] = data[8];
                // The sheet is found through Game.levelIds. animMode becomes 1 only when that
                // sheet is 3 and animId is 0 to 4. Otherwise it stays -1.
                spriteId = Game.levelIds[attrs[0]];
                switch (spriteId) {
                    case 3:
                        switch (animId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                animMode = 1;
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;
            }

            case 5:
                attrs = new int[3];
                animId = (short) (attrs[0] = data[4]);
                flags = data[5];
                layer = data[6];
                randomizeOffset();
                spriteId = -1;
                animMode = -1;
                break;

            case 7:
            {
                attrs = new int[26];
                animId = (short) (attrs[1] = data[5]);
                short sheet = (short) (attrs[0] = data[4]);
                attrs[3] = -1;
                // Clears attrs[10] to attrs[24] explicitly, although a new int array already
                // starts at zero.
                for (int slot = 0; slot < 15; slot++)
                    attrs[slot + 10] = 0;

                // Layer and flags are fixed here and never read from the record.
                layer = 100;
                flags = 12;
                spriteId = sheet;
                animMode = 1;
                break;
            }

            case 8:
                attrs = new int[2];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[0] = data[7];
                attrs[1] = data[8] << 8;
                animMode = -1;
                spriteId = -1;
                break;

            case 9:
                attrs = new int[10];
                animId = (short) (attrs[0] = data[4]);
                attrs[1] = data[7];
                attrs[2] = data[8];
                attrs[3] = 0;
                attrs[4] = data[9];
                attrs[5] = data[10];
                attrs[6] = data[11];
                attrs[7] = data[12];
                attrs[8] = data[13];
                attrs[9] = data[14];
                flags = data[5];
                layer = data[6];
                spriteId = -1;
                animMode = -1;
                break;

            case 10:
                attrs = new int[14];
                attrs[0] = data[5];
                attrs[1] = data[6];
                attrs[2] = data[7];
                attrs[4] = data[8];
                attrs[5] = data[9];
                attrs[7] = data[10];
                attrs[10] = data[11];
                // Multiplies the record value by 1000, so 3 becomes 3000.
                attrs[11] = data[12] * 1000;
                attrs[12] = 0;
                attrs[13] = data[13];
                flags = data[4];
                // state is set only for attrs[5] of 0 or 1. Any other value leaves state
                // unchanged.
                if (attrs[5] == 0)
                    state = 0;
                else
                if (attrs[5] == 1)
                    state = 3;
                layer = 100;
                animMode = -1;
                animId = 0;
                // This type always uses sheet 4, unlike most types, which fall back to the common
                // table.
                spriteId = 4;
                break;

            case 11:
                attrs = new int[10];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[1] = data[7];
                attrs[3] = data[8];
                attrs[5] = data[9];
                attrs[7] = data[10];
                attrs[9] = data[11];
                animMode = -1;
                spriteId = -1;
                break;

            case 13:
            {
                attrs = new int[4];
                attrs[0] = data[4];
                attrs[1] = animId = data[5];
                flags = data[6];
                flags |= 0x10000;
                layer = data[7];
                attrs[2] = data[8];
                attrs[3] = data[2];
                spriteId = Game.levelIds[attrs[0]];
                animMode = -1;
                break;
            }

            case 15:
            {
                attrs = new int[14];
                attrs[0] = animId = data[4];
                attrs[1] = data[7];
                attrs[13] = data[8];
                attrs[2] = 240;
                // TIMING_PARAMS holds 6 entries per kind, so kind index 2 reads entries 12 and 13.
                // A negative index marks both timings as -1.
                int kindIndex = mapFromKind(animId);
                if (kindIndex >= 0) {
                    int param0 = GameTables.TIMING_PARAMS[kindIndex * 6];
                    int param1 = GameTables.TIMING_PARAMS[kindIndex * 6 + 1];
                    attrs[11] = param0;
                    attrs[12] = param1;
                } else {
                    attrs[11] = -1;
                    attrs[12] = -1;
                }
                flags = data[5];
                layer = data[6];
                state = 0;
                spriteId = -1;
                animMode = -1;
                break;
            }

            case 19:
            {
                attrs = new int[6];
                attrs[1] = animId = data[5];
                attrs[4] = data[8];
                // Record values below the table length are mapped through Game.tileMapTile. Larger
                // values are used directly as the sheet id.
                if (data[4] < Game.tileMapTile.length) {
                    spriteId = attrs[0] = Game.tileMapTile[data[4]];
                } else {
                    spriteId = attrs[0] = data[4];
                }
                flags = data[6];
                layer = data[7];
                // Sheet 29 also resets Game.backgroundAlpha to 0 as a side effect of loading.
                if (spriteId == 29) {
                    state = 0;
                    Game.backgroundAlpha = 0;
                }
                animMode = -1;
                break;
            }

            case 20:
                attrs = new int[15];
                animId = (short) (attrs[1] = data[5]);
                attrs[0] = data[14];
                attrs[2] = data[6];
                attrs[3] = data[15];
                layer = data[7];
                flags = data[4];
                attrs[4] = data[8];
                attrs[5] = data[9];
                attrs[6] = data[10];
                attrs[7] = data[11];
                attrs[8] = data[12];
                attrs[9] = data[13];
                attrs[10] = data[16];
                spriteId = -1;
                animMode = -1;
                break;

            case 22:
                attrs = new int[22];
                attrs[0] = ScriptRunner.findScriptByTag(group);
                animId = data[4];
                flags = data[5];
                layer = data[6];
                // attrs[2] and attrs[3] both start from the same record value.
                attrs[2] = attrs[3] = data[7];
                attrs[4] = data[8];
                attrs[6] = data[9];
                attrs[9] = data[10];
                attrs[10] = data[11];
                attrs[11] = data[12];
                attrs[5] = 1;
                animMode = -1;
                spriteId = -1;
                break;

            case 23:
                attrs = new int[6];
                animId = (short) (attrs[0] = data[4]);
                attrs[1] = data[5];
                attrs[2] = data[6];
                attrs[3] = data[7];
                attrs[4] = 1;
                attrs[5] = 1;
                spriteId = -1;
                animMode = -1;
                break;

            case 24:
                attrs = new int[12];
                animId = (short) (attrs[0] = data[4]);
                attrs[1] = data[7];
                attrs[2] = data[8];
                attrs[3] = data[9];
                attrs[4] = data[10];
                // attrs[8] to attrs[11] hold two copies of the starting fixed-point position.
                attrs[8] = posX;
                attrs[9] = posY;
                attrs[10] = posX;
                attrs[11] = posY;
                flags = data[5];
                layer = data[6];
                state = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 25:
                attrs = new int[3];
                // The same record value is stored in both flags and attrs[0].
                flags = attrs[0] = data[5];
                attrs[1] = data[7];
                layer = 100;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 26:
                attrs = new int[19];
                attrs[0] = ScriptRunner.findScriptByTag(group);
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[1] = data[7];
                // attrs[2] starts as a copy of attrs[1].
                attrs[2] = attrs[1];
                attrs[3] = data[8];
                attrs[4] = data[9];
                attrs[5] = data[10];
                attrs[6] = data[11];
                attrs[9] = data[12];
                attrs[8] = data[13];
                attrs[18] = data[14];
                // The state transition runs only after every attribute above is filled in.
                transitionStateE(0);
                animMode = -1;
                spriteId = -1;
                break;

            case 27:
                attrs = new int[22];
                attrs[0] = ScriptRunner.findScriptByTag(group);
                animId = data[4];
                frameIndex = data[5];
                flags = data[6];
                layer = data[7];
                attrs[1] = data[8];
                attrs[2] = attrs[1];
                attrs[3] = data[9];
                attrs[5] = 1;
                attrs[6] = data[10];
                attrs[7] = data[11];
                attrs[8] = data[12];
                attrs[9] = data[13];
                attrs[10] = data[14];
                attrs[12] = data[15];
                attrs[17] = data[16];
                // attrs[14] is fixed at 5 when isSubtypeTwo() is true, and is read from data[17]
                // otherwise. The check runs after the other attributes are set.
                if (isSubtypeTwo())
                    attrs[14] = 5;
                else
                    attrs[14] = data[17];
                // The state transition runs only after every attribute above is filled in.
                transitionStateC(0);
                animMode = -1;
                spriteId = -1;
                break;

            case 28:
                attrs = new int[6];
                attrs[0] = animId = data[4];
                flags = data[5];
                layer = data[6];
                // Flag 0x20 always brings flag 0x10 with it.
                if ((flags & 0x20) != 0)
                    flags |= 0x10;
                attrs[1] = data[7];
                attrs[2] = data[8];
                attrs[3] = data[9];
                attrs[4] = data[10];
                attrs[5] = data[11];
                // attrs[1] of 2 or 3 starts in state 2. All other values start in state 0.
                if (attrs[1] == 2 || attrs[1] == 3)
                    state = 2;
                else
                    state = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 29:
                // No attrs array is allocated for this type.
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 30:
            {
                attrs = new int[36];
                attrs[0] = ScriptRunner.findScriptByTag(group);
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[1] = data[7];
                attrs[2] = attrs[1];
                attrs[3] = data[8];
                attrs[4] = data[9];
                attrs[6] = 1;
                attrs[7] = data[10];
                attrs[8] = data[11];
                attrs[9] = data[12];
                attrs[10] = data[13];
                attrs[21] = data[14];
                frameIndex = data[15];
                attrs[24] = data[16];
                attrs[25] = data[17];
                attrs[26] = data[18];
                attrs[12] = data[19];
                attrs[30] = data[20];
                // The animation starts from attrs[10] before the initial state transition.
                playAnimation(attrs[10]);
                transitionStateA(0);
                animMode = -1;
                spriteId = -1;
                break;
            }

            case 31:
            {
                attrs = new int[28];
                attrs[0] = ScriptRunner.findScriptByTag(group);
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[1] = data[7];
                attrs[2] = attrs[1];
                attrs[3] = data[8];
                attrs[5] = 1;
                attrs[6] = data[9];
                attrs[7] = data[10];
                attrs[8] = data[11];
                attrs[9] = data[12];
                attrs[10] = data[13];
                attrs[12] = data[14];
                frameIndex = data[15];
                attrs[17] = data[16];
                attrs[14] = data[17];
                attrs[21] = data[18];
                attrs[23] = data[19];
                // The sound in attrs[9] is queued before the initial state transition.
                queueSound(attrs[9]);
                transitionStateB(0);
                animMode = -1;
                spriteId = -1;
                break;
            }

            case 32:
                attrs = new int[8];
                animId = (short) (attrs[0] = data[4]);
                flags = data[5];
                layer = data[6];
                attrs[5] = data[11];
                attrs[6] = data[12];
                attrs[7] = data[13];
                attrs[1] = data[7];
                attrs[2] = data[8];
                attrs[3] = data[9];
                attrs[4] = data[10];
                spriteId = -1;
                animMode = -1;
                break;

            case 33:
                animId = data[4];
                frameIndex = data[5];
                flags = data[6];
                layer = data[7];
                attrs = new int[7];
                attrs[0] = data[8];
                attrs[1] = data[9];
                // attrs[1] indexes Game.aimSpriteIds directly to choose the sheet.
                spriteId = Game.aimSpriteIds[attrs[1]];
                attrs[2] = data[10];
                attrs[3] = 0;
                attrs[4] = data[11];
                state = 0;
                // Assigns Game.infoPanel only when both conditions hold. When several such units
                // load, the last one wins.
                if (Game.hasAnimFlag() && !isIdle2())
                    Game.infoPanel = this;
                animMode = -1;
                break;

            case 34:
                attrs = new int[3];
                animId = (short) (attrs[0] = data[4]);
                flags = data[5];
                layer = data[6];
                // Game.scorePanel always points at the most recently loaded unit of this type.
                Game.scorePanel = this;
                spriteId = -1;
                animMode = -1;
                break;

            case 35:
                attrs = new int[9];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[0] = data[7];
                frameIndex = data[8];
                animMode = -1;
                spriteId = -1;
                break;

            case 36:
                attrs = new int[11];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[0] = data[7];
                attrs[1] = data[8];
                attrs[2] = data[9];
                attrs[3] = data[10];
                attrs[4] = data[11];
                attrs[5] = data[12];
                attrs[6] = data[13];
                attrs[7] = data[14];
                attrs[8] = 0;
                attrs[10] = 100;
                animMode = -1;
                spriteId = -1;
                break;

            case 37:
                attrs = new int[1];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[0] = data[7];
                animMode = -1;
                spriteId = -1;
                break;

            case 38:
                attrs = new int[13];
                animId = data[4];
                flags = data[5];
                layer = data[6];
                attrs[3] = data[9];
                attrs[9] = data[8];
                attrs[1] = data[7];
                attrs[0] = data[10];
                attrs[4] = data[11];
                attrs[5] = data[12];
                attrs[6] = data[13];
                attrs[7] = data[14];
                attrs[8] = data[15];
                animMode = -1;
                spriteId = -1;
                break;

            case 39:
                attrs = new int[5];
                animId = data[4];
                flags = data[6];
                layer = data[7];
                attrs[0] = data[5];
                attrs[1] = data[8];
                attrs[2] = data[9];
                attrs[3] = data[10];
                attrs[4] = data[11];
                animMode = -1;
                spriteId = -1;
                break;

            case 100:
                flags = data[6];
                attrs = new int[9];
                attrs[0] = data[7];
                attrs[1] = data[4];
                attrs[2] = data[5];
                attrs[3] = data[8];
                attrs[4] = data[9];
                attrs[5] = data[10];
                attrs[6] = data[11];
                attrs[7] = data[12];
                attrs[8] = data[13];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 101:
                attrs = new int[2];
                attrs[0] = data[4];
                attrs[1] = data[6];
                flags = data[5];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 102:
            {
                PathNode pathNode = new PathNode(posX, posY);
                pathNode.id = group;
                pathNode.hCost = data[5];
                pathNode.cost = data[7];
                pathNode.saveCost();
                // Adds the node to the shared itemTable and advances itemCount. The table holds
                // 1000 nodes, and one more throws ArrayIndexOutOfBoundsException. The unit keeps
                // no attrs of its own.
                itemTable[itemCount++] = pathNode;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;
            }

            case 103:
                attrs = new int[4];
                attrs[0] = data[5];
                attrs[1] = data[6];
                attrs[3] = data[8];
                attrs[2] = data[7];
                flags = data[4];
                // Flag 4 is set when attrs[2] is at least 128 or attrs[3] is at least 96.
                if (attrs[2] >= 128 || attrs[3] >= 96)
                    flags |= 4;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 104:
                attrs = new int[15];
                attrs[0] = data[4];
                attrs[1] = data[5];
                attrs[2] = data[7];
                attrs[3] = data[8];
                attrs[5] = data[9];
                attrs[6] = data[10];
                attrs[7] = attrs[8] = data[11];
                attrs[9] = data[12];
                attrs[10] = data[13];
                attrs[13] = data[14];
                attrs[14] = data[15];
                flags = data[6];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 105:
                attrs = new int[3];
                attrs[0] = data[4];
                attrs[1] = data[5];
                flags = data[6];
                attrs[2] = data[7];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 106:
                attrs = new int[1];
                attrs[0] = data[4];
                flags = data[5];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 107:
                attrs = new int[5];
                attrs[0] = data[4];
                attrs[1] = data[6];
                attrs[2] = data[7];
                attrs[3] = data[8];
                attrs[4] = data[9];
                flags = data[5];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 108:
                attrs = new int[6];
                layer = data[4];
                flags = data[5];
                attrs[0] = data[6];
                attrs[1] = data[7];
                // The shift halves with rounding toward negative infinity: 7 gives 3 and -3 gives
                // -2.
                attrs[3] = data[8] >> 1;
                attrs[4] = data[9] >> 1;
                attrs[2] = data[11];
                attrs[5] = data[10];
                // This unit builds its own carried sprite. It gets no main sprite, because its
                // type is 100 or more.
                carriedSprite = new TileLayer(Game.animSheets[3], screenX, screenY);
                carriedSprite.setSequence(62, 1);
                // Bit 1 of the carried sprite follows isSolid().
                if (isSolid())
                    carriedSprite.flags |= 1;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 109:
                attrs = new int[10];
                flags = data[4];
                attrs[0] = data[5];
                attrs[1] = data[6];
                attrs[2] = data[7];
                attrs[3] = data[8];
                attrs[4] = data[9];
                attrs[5] = data[10];
                attrs[6] = data[11];
                attrs[7] = data[12];
                attrs[8] = data[13];
                attrs[9] = data[14];
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            case 200:
            case 201:
            case 202:
            case 203:
                layer = data[4];
                // OR keeps existing flag bits and adds 0x28.
                flags |= 0x28;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;

            default:
                // Unknown types become -1, which also skips sprite creation below.
                this.type = -1;
                animId = 0;
                spriteId = -1;
                animMode = -1;
                break;
        }
        try {
            // Only types 0 to 99 that are not excluded by isTypeTwo get a sprite.
            if (this.type >= 0 && this.type < 100 && !isTypeTwo(this.type)) {
                // fall back to the type's default sprite sheet
                if (spriteId < 0)
                    spriteId = Game.tileMapCommon[this.type];
                // If the common table also yields a negative id, no sprite is created and sprite
                // stays as it was.
                if (spriteId >= 0) {
                    sprite = new TileLayer(Game.animSheets[spriteId], screenX, screenY);
                    setSequence(animId, animMode);
                    // The initial facing follows isCollidable().
                    if (isCollidable()) {
                        setFacing(true);
                    } else {
                        setFacing(false);
                    }
                }
            }
        } catch (Exception exception) {
            new StringBuffer().append("SpriteID : ").append(spriteId);
            new StringBuffer().append("m_type : ").append(this.type);
            new StringBuffer().append("AnimID : ").append(animId);
        }
    }

}
