package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
    int state;
    int prevState;
    int type;
    int[] bounds = new int[4];
    int[] bounds3;
    private static int[] altPos;
    int posX;
    int posY;
    int altitude;
    int screenX;
    int heightOffset;
    private int offsetX;
    int offsetY;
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
     * The player's throw lock: Actor sets it to 2, and while it is
     * not 0 the player's target search skips kind 28. GameScreen counts it down once a frame.
     */
    static int aimLock;

    /**
     * Appends a unit index to the draw queue; callers reset activeCount.
     */
    public static void queueIndex(final int index) {
        activeIndices[activeCount++] = (short) index;
    }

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
    private static boolean isPassable(int pixelX, int pixelY) {
        return isMobileType(GameScreen.getTileType(pixelX >> 8, pixelY >> 8));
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
     * GameScreen.levelStats[0], plays sound 35 and spawns a unit at the given world point.
     */
    private void shootAt(int worldX, int worldY) {
        if (type == 31) {
            GameScreen.baseScore += 40;
        } else {
            GameScreen.baseScore += 50;
        }
        GameScreen.levelStats[0]++;
        GameScreen.playSound(35);
        createUnitAt(worldX, worldY, GameScreen.indexOfLevelId(3), 0x43);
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
                if (GameScreen.lives == 0)
                    health = data[7] << 1;
                else
                if (GameScreen.lives == 2)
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
                // 35 entries, though the type's own code uses 0..8: the zone (type 10) reads
                // attrs[9], [14] and [34] of every type 1 unit in the list.
                attrs = new int[35];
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
                spriteId = GameScreen.levelIds[attrs[0]];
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
                spriteId = GameScreen.levelIds[attrs[0]];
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
                    int param0 = UiConfig.TIMING_PARAMS[kindIndex * 6];
                    int param1 = UiConfig.TIMING_PARAMS[kindIndex * 6 + 1];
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
                if (data[4] < GameScreen.tileMapTile.length) {
                    spriteId = attrs[0] = GameScreen.tileMapTile[data[4]];
                } else {
                    spriteId = attrs[0] = data[4];
                }
                flags = data[6];
                layer = data[7];
                // Sheet 29 also resets Game.backgroundAlpha to 0 as a side effect of loading.
                if (spriteId == 29) {
                    state = 0;
                    GameScreen.backgroundAlpha = 0;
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
                // attrs[14] is fixed at 5 when isCharger() is true, and is read from data[17]
                // otherwise. The check runs after the other attributes are set.
                if (isCharger())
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
                spriteId = GameScreen.aimSpriteIds[attrs[1]];
                attrs[2] = data[10];
                attrs[3] = 0;
                attrs[4] = data[11];
                state = 0;
                // Assigns Game.infoPanel only when both conditions hold. When several such units
                // load, the last one wins.
                if (GameScreen.hasAnimFlag() && !isIdle2())
                    GameScreen.infoPanel = this;
                animMode = -1;
                break;

            case 34:
                attrs = new int[3];
                animId = (short) (attrs[0] = data[4]);
                flags = data[5];
                layer = data[6];
                // Game.scorePanel always points at the most recently loaded unit of this type.
                GameScreen.scorePanel = this;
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
                carriedSprite = new TileLayer(GameScreen.animSheets[3], screenX, screenY);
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
                    spriteId = GameScreen.tileMapCommon[this.type];
                // If the common table also yields a negative id, no sprite is created and sprite
                // stays as it was.
                if (spriteId >= 0) {
                    sprite = new TileLayer(GameScreen.animSheets[spriteId], screenX, screenY);
                    setAction(animId, animMode);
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

  public PathNode attachedItem;
  private static int cursor = 0;
  private static short[] pendingCodes = new short[500];
  int hasCarry;
  private int drawOffsetX;
  private int drawOffsetY;
  TileLayer effectSprite;
  TileLayer sprite2;
  int[] bounds2 = new int[4];
  int[] areaRect = new int[4];


  private void renderShape(Graphics graphics, int x, int y, int mode)
  {
    if (this.effectSprite == null) {
      return;
    }

    SpriteSheet sheet = this.effectSprite.getTileSet();
    // Every mode outside this list draws a trail plus a head sprite; the listed modes render the
    // effect sprite directly.
    if (mode != 0 && mode != 1 && mode != 34 && mode != 2 && mode != 3 && mode != 8 && mode != 9 && mode != -1) {
      // fading trail drawn backwards along the heading in attrs[14]
      int stepX = MathUtil.cosAngle(this.attrs[14]) * -2;
      int stepY = MathUtil.sinAngle(this.attrs[14]) * -2;
      // Headings strictly between 225 and 315 shrink the trail by 2 each frame, and it is clamped
      // to at least 2 steps so the alpha division below never divides by zero.
      if ((this.attrs[14] > AngleConstants.ANGLE_225) && (this.attrs[14] < AngleConstants.ANGLE_315)) {
        this.attrs[18] -= 2;
      }
      if (this.attrs[18] < 2) {
        this.attrs[18] = 2;
      }

      int trailX = x;
      int trailY = y;
      for (int step = 0; step < this.attrs[18]; step++) {
        // Alpha falls linearly from 128 toward 0 along the trail. For example, with 4 steps the
        // levels are 128, 96, 64, 32. It is reset to 255 before the head is drawn so the head is
        // fully opaque.
        sheet.applyAlphaLevel(0, (this.attrs[18] - step) * 128 / this.attrs[18]);
        trailX += stepX;
        trailY += stepY;
        sheet.drawSpriteScaled(graphics, 2, 0, GameScreen.toScreenX(trailX), GameScreen.toScreenY(trailY), 0);
      }
      sheet.applyAlphaLevel(0, 255);
      sheet.drawSpriteScaled(graphics, 3, 0, GameScreen.toScreenX(x), GameScreen.toScreenY(y), 0);
    } else {
      // Headings pointing left (between 90 and 270) set flip bit 1; any other heading clears it so
      // the sprite never keeps a stale flip.
      if ((this.attrs[14] > AngleConstants.ANGLE_90) && (this.attrs[14] < AngleConstants.ANGLE_270))
        this.effectSprite.flags |= 1;
      else {
        this.effectSprite.flags &= ~1;
      }
      this.effectSprite.setOrigin(this.screenX, this.screenY);
      this.effectSprite.render();
    }
  }

  /**
   * Walks the parent links to the tail and appends a new node there, so the cost is linear in the
   * chain length and head must not be null.
   */
  private static void appendItem(PathNode head, int first, int second)
  {
    PathNode node = new PathNode(first, second);
    PathNode last = head;
    while (last.parent != null) {
      last = last.parent;
    }

    last.parent = node;
  }

  private void placeSprite(TileLayer tileLayer, int flags)
  {
    if (tileLayer != null) {
      tileLayer.flags = flags;
      tileLayer.setOrigin(this.screenX, this.screenY + this.heightOffset);
      tileLayer.render();
    }
  }

  private static void placeSpriteAt(TileLayer tileLayer, int x, int y, int flags)
  {
    if (tileLayer != null) {
      tileLayer.flags = flags;
      tileLayer.setOrigin(x, y);
      tileLayer.render();
    }
  }

  private void computeBounds(TileLayer tileLayer, int x, int y, int mode, int[] out, int flags) {
    SpriteSheet sheet = tileLayer.getTileSet();
    if (mode == 4) {
      sheet.measureSpriteRotated(out, x, y, 0, 0, flags & 0x7);
      // measureSpriteRotated yields corner coordinates, so the origin is subtracted here to turn
      // them into width and height; the shared code below expects an extent, as drawSequenceEntry
      // provides.
      out[2] -= out[0];
      out[3] -= out[1];
    } else {
      sheet.drawSequenceEntry(x, y, mode, out, flags & 0x7);
    }

    // The draw offsets and positions are fixed-point with 8 fractional bits; shifting right by 8
    // turns them into whole pixels before they are added to the sprite-relative box.
    out[0] += (this.drawOffsetX >> 8);
    out[1] += (this.drawOffsetY >> 8);
    // scale is a percentage; 100 or less than 1 means unscaled
    int scale = getProgress();
    // When scaled, the origin is scaled before the world position is added, and the width and
    // height in out[2] and out[3] are scaled and then turned into far corners. For example, with
    // scale 50, out[0] of 20 and posX of 25600, the left edge becomes 20*50/100 + 100 = 110. Mode
    // 2 keeps its raw extent in out[2] and out[3].
    if ((scale > 0) && (scale != 100)) {
      out[0] = (out[0] * scale / 100 + (this.posX >> 8));
      out[1] = (out[1] * scale / 100 + (this.posY >> 8));
      // In mode 2 the far corner is not rebuilt from the scaled origin, so out[2] and out[3] keep
      // whatever drawSequenceEntry wrote.
      if (mode != 2) {
        out[2] = (out[2] * scale / 100 + out[0]);
        out[3] = (scale * out[3] / 100 + out[1]);
      }
    } else {
      out[0] += (this.posX >> 8);
      out[1] += (this.posY >> 8);
      out[2] += out[0];
      out[3] += out[1];
    }

    // Boxes are returned in the same 8-bit fixed-point units as posX and posY, so every corner is
    // shifted back up after the pixel-space arithmetic above.
    out[0] <<= 8;
    out[1] <<= 8;
    out[2] <<= 8;
    out[3] <<= 8;

    // Mode 1 measures without the height offset, so its box stays at ground level while other
    // modes are lowered by heightOffset.
    if ((this.heightOffset != 0) && (mode != 1)) {
      out[1] += (this.heightOffset << 8);
      out[3] += (this.heightOffset << 8);
    }
  }

  private static Unit spawnUnit(int action, int subtype, int initialState, int x, int y, int reserved, int extra)
  {
    // Builds a kind-19 spawn record. The x and y values are stored in whole pixels, and a position
    // whose pixel value does not fit in a short is truncated.
    short[] data = new short[9];
    data[0] = 19;
    data[1] = -1;
    data[2] = ((short)(x >> 8));
    data[3] = ((short)(y >> 8));
    data[5] = ((short)action);
    data[4] = ((short)subtype);
    data[6] = 0;
    data[7] = ((short)extra);
    Unit unit = createUnit(19, data);
    if (unit != null) {
      // Only subtype 10 overrides the state and the starting action after creation; other subtypes
      // keep what setupFromData set.
      switch (subtype) {
      case 10:
        unit.state = initialState;
        unit.setAction(action, 1);
        break;
      default:
        break;
      }
    }
    else unit = null;

    return unit;
  }

  public static Unit createUnit(int kind, short[] data)
  {
    Unit unit;
    if (kind == 0) {
      unit = new Actor();
      unit.setupFromData(kind, data);
      GameScreen.registerUnit(unit);
    }
    else if ((kind == 2) && (GameScreen.activeEffects >= 100)) {
      unit = null;
    }
    else {
      unit = new Unit();
      unit.setupFromData(kind, data);
      // A type-19 unit whose first attribute is 29 becomes the screen cursor. Kind 102 is built
      // but never registered with the screen.
      if ((unit.type == 19) && (unit.attrs[0] == 29)) {
        GameScreen.cursor = unit;
      }
      if (kind != 102)
        GameScreen.registerUnit(unit);
    }
    return unit;
  }

  private void renderSprite(int x, int y, int mode, int[] out, int flags) {
    computeBounds(this.sprite, x, y, mode, out, flags);
  }

  private void applyDamage(Unit attacker, int damage, int push) {
    if (hasGuard())
      this.attrs[3] -= damage;
    else {
      this.attrs[1] -= damage;
    }

    // A unit that has a partner only plays the hit reaction; otherwise it is knocked back. The
    // sign of hasCarry follows the push direction. Against attacker type 7 the direction comes
    // from relative x position; for other attackers it comes from the attacker's collidable flag.
    if (this.partner != null) {
      transitionStateA(19);
    }
    else {
      boolean collidable = attacker.isCollidable();
      if (attacker.type == 7 ? this.posX < attacker.posX : collidable) {
        setFacing(false);
        this.hasCarry = (-push);
      } else {
        setFacing(true);
        this.hasCarry = push;
      }
      transitionStateA(26);
    }
  }

  private static boolean isHigherPriority(Unit first, Unit second)
  {
    // Draw order compares layer first, then y, then x. Two units at equal layer and position are
    // not higher than each other.
    return (first.layer > second.layer) || ((first.layer == second.layer) && (first.posY > second.posY)) || ((first.layer == second.layer) && (first.posY == second.posY) && (first.posX > second.posX));
  }

  public static void pushCode(int code)
  {
    // Codes go into a fixed buffer of 500; the cursor advances without bound, so a 501st push
    // without a reset throws.
    pendingCodes[(cursor++)] = ((short)code);
  }

  private void playSoundFor(int kind)
  {
    switch (kind) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 10:
      setBounds(40, 48);
      break;
    case 7:
    case 9:
    case 13:
    case 15:
    case 16:
      setBounds(265, 60);
      break;
    default:
      break;
    }
  }

  public static void applyReward(int kind)
  {
    switch (kind)
    {
    case 0:
      GameScreen.baseScore += 10;
      GameScreen.levelStats[2] += 1;
      GameScreen.playSound(40);
      break;
    case 1:
      GameScreen.baseScore += 50;
      GameScreen.levelStats[2] += 1;
      GameScreen.playSound(40);
      break;
    case 2:
      GameScreen.baseScore += 100;
      GameScreen.levelStats[2] += 1;
      GameScreen.playSound(40);
      break;
    case 3:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 20 / 100;
      GameScreen.playSound(39);
      break;
    case 4:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 30 / 100;
      GameScreen.playSound(39);
      break;
    case 5:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 40 / 100;
      GameScreen.playSound(39);
      break;
    case 6:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 80 / 100;
      GameScreen.playSound(39);
      break;
    case 7:
      GameScreen.gameCore.setSlotKind(2);
      break;
    case 9:
      GameScreen.gameCore.setItemKind(1);
      GameScreen.playSound(41);
      break;
    case 10:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 100 / 100;
      GameScreen.playSound(39);
      break;
    case 13:
      GameScreen.gameCore.setSlotKind(3);
      break;
    case 14:
      GameScreen.playSound(41);
      break;
    case 15:
      GameScreen.gameCore.setSlotKind(5);
      break;
    case 16:
      GameScreen.gameCore.setSlotKind(4);
      break;
    default:
      break;
    }

    // health never exceeds its maximum
    if (GameScreen.gameCore.attrs[2] > GameScreen.gameCore.attrs[1])
      GameScreen.gameCore.attrs[2] = GameScreen.gameCore.attrs[1];
  }

  public static int mapToKind(int value)
  {
    // mapToKind and mapFromKind are inverses over values 2..5 and kinds 7, 13, 15, 16; anything
    // else maps to -1.
    return value == 2 ? 7 : value == 3 ? 13 : value == 4 ? 16 : value == 5 ? 15 : -1;
  }

  public static int mapFromKind(int kind)
  {
    return kind == 7 ? 2 : kind == 13 ? 3 : kind == 16 ? 4 : kind == 15 ? 5 : -1;
  }

  public static void refreshChain(int id) {
    // Follows the chain through attrs[9] while the linked object is type 20. A chain that points
    // back into itself never ends.
    for (Unit link = GameScreen.findObjectSorted(id); (link != null) && (link.type == 20); link = GameScreen.findObjectSorted(link.attrs[9]))
      link.setMoveState(3);
  }

  private void setMoveState(int newState)
  {
    switch (newState) {
    case 1:
      setAction(this.attrs[2], -1);
      break;
    case 2:
      setAction(this.attrs[0], 1);
      updateGuardOffsets();
      break;
    case 3:
      setAction(this.attrs[1], -1);
      updateGuardOffsets();
      // Kind 2 links require the object named by attrs[9] to exist; findObjectSorted returning
      // null here throws.
      if (this.attrs[5] == 2) {
        GameScreen.findObjectSorted(this.attrs[9]).updateFlags();
      }
      break;
    case 4:
      setAction(this.attrs[3], 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void spawnEffect(int kind) {
    switch (kind) {
    case 0: {
      int effect = MathUtil.randomInRange(13, 16);
      GameScreen.spawnSprite(this.posX, this.posY + MathUtil.toFixed(this.heightOffset), 21, effect);
      break;
    }
    case 1:
      GameScreen.spawnSprite(this.posX, this.posY, 5, 32).setFacing(isCollidable());
      break;
    case 2:
      GameScreen.spawnSprite(boxSum(4), boxSpan(4), 5, 36);
      break;
    default:
      break;
    }
  }

  private void ensureOverlay(int sequence)
  {
    if (this.sprite2 == null) {
      this.sprite2 = new TileLayer(GameScreen.animSheets[21], this.screenX, this.screenY);
    }
    this.sprite2.setSequence(sequence, -1);
  }

  private void playAnimation(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setLayer(palette);
    }
  }

  private void computeLinkCoords(int mode) {
    this.attrs[13] = 0;
    int side;
    if (mode == 11)
    {
      this.attrs[14] = GameScreen.toScreenX(this.posX);
      this.attrs[15] = GameScreen.toScreenY(this.posY);
      this.attrs[16] = GameScreen.toScreenX((this.target.posX + this.posX) / 2);
      // The control point rises 90 above the higher of the two units, and the end point is shifted
      // 20 toward this unit's side of the target. Mode 11 works in tile coordinates and adds the
      // target's height offset; other modes use world pixels rounded from fixed point.
      this.attrs[17] = (GameScreen.toScreenY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 90);
      side = this.posX <= this.target.posX ? -20 : 20;
      this.attrs[18] = (side + GameScreen.toScreenX(this.target.posX));
      this.attrs[19] = (GameScreen.toScreenY(this.target.posY) + this.target.heightOffset);
    }
    else {
      this.attrs[14] = MathUtil.fromFixed(this.posX);
      this.attrs[15] = MathUtil.fromFixed(this.posY);
      this.attrs[16] = MathUtil.fromFixed((this.target.posX + this.posX) / 2);
      this.attrs[17] = (MathUtil.fromFixed(this.posY <= this.target.posY ? this.posY : this.target.posY) - 90);
      side = this.posX <= this.target.posX ? -20 : 20;
      this.attrs[18] = (side + MathUtil.fromFixed(this.target.posX));
      this.attrs[19] = MathUtil.fromFixed(this.target.posY);
    }
  }

  private void transitionStateA(int newState) {
    switch (newState) {
    case 1:
      if (isTypeThree()) {
        setAction(27, -1);
        this.partner.setAction(7, -1);
      } else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[4] = 100;
      this.attrs[28] = 0;
      this.attrs[29] = 16;
      setAction(25, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[4] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(26, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
    case 28:
      if ((isTypeThree()) || (isTypeSix())) {
        setAction(28, -1);
        this.partner.setAction(8, -1);
      } else {
        if (hasGuard())
          setAction(2, -1);
        else
          setAction(1, -1);
      }
      break;
    case 8:
      setAction(20, 1);
      break;
    case 9:
      setAction(21, 1);
      computeLinkCoords(newState);
      break;
    case 10:
      setAction(22, 1);
      GameScreen.playSound(42);
      break;
    case 11:
      setAction(44, 1);
      computeLinkCoords(newState);
      GameScreen.playSound(42);
      break;
    case 12:
      setAction(29, -1);
      break;
    case 29:
      setAction(31, -1);
      this.attrs[20] = this.attrs[21];
      ensureOverlay(20);
      break;
    case 30:
      setAction(32, -1);
      this.attrs[11] = this.attrs[12];
      this.sprite2 = null;
      GameScreen.spawnSprite(this.posX, this.bounds[1], 21, 21);
      break;
    case 31:
      setAction(32, -1);
      ensureOverlay(22);
      break;
    case 13:
      setAction(58, 1);
      this.attrs[1] = 0;
      GameScreen.playSound(35);
      unlinkAttached();
      break;
    case 14:
      setAction(3, 1);
      GameScreen.playSound(42);
      break;
    case 15:
      setAction(4, 1);
      break;
    case 16:
      setAction(5, 1);
      clearPath();
      break;
    case 17:
      setAction(6, -1);
      break;
    case 18:
      setAction(7, 1);
      break;
    case 19:
      spawnEffect(0);
      setAction(MathUtil.randomInRange(9, 12), 1);
      GameScreen.playSound(36);
      break;
    case 20:
      GameScreen.baseScore += 50;
      GameScreen.levelStats[0] += 1;
      if (this.partner == null) {
        if (this.state == 17)
          setAction(17, 1);
        else {
          setAction(16, 1);
        }
      }
      else setAction(18, 1);

      this.attrs[1] = 0;
      GameScreen.playSound(35);
      unlinkAttached();
      break;
    case 21:
      setAction(12, 1);
      turnToward(this.target.posX, this.target.posY);
      break;
    case 22:
      setAction(13, 1);
      break;
    case 23:
      setAction(14, 1);
      clearPath();
      break;
    case 24:
      setAction(24, 1);
      break;
    case 25:
      setAction(15, 1);
      break;
    case 26:
      setAction(13, 1);
      GameScreen.playSound(36);
      break;
    case 27:
      setAction(29, 1);
      this.partner.setAction(9, 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void queueSound(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setLayer(palette);
    }
  }

  private void transitionStateB(int newState) {
    switch (newState) {
    case 1:
      if (isSpecialMode())
        setAction(21, -1);
      else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[3] = 100;
      this.attrs[19] = 0;
      setAction(17, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[3] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(18, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
    case 21:
      if (this.partner == null)
        setAction(1, -1);
      break;
    case 8:
      setAction(2, 1);
      break;
    case 9:
      setAction(3, -1);
      break;
    case 10:
      if (this.attrs[10] == 0) {
        setAction(4, 1);
      }
      else if (isSpecialMode()) {
        setAction(22, 1);
      }
      else {
        setAction(14, 1);
      }
      break;
    case 11:
      setAction(5, 1);
      break;
    case 12:
      setAction(0, -1);
      break;
    case 14:
      GameScreen.baseScore += 40;
      GameScreen.levelStats[0] += 1;
      if (isSpecialMode())
        setAction(23, 1);
      else {
        setAction(13, 1);
        GameScreen.playSound(35);
      }
      unlinkAttached();
      break;
    case 15:
      setAction(9, 1);
      break;
    case 16:
      setAction(10, 1);
      clearPath();
      break;
    case 17:
      setAction(25, 1);
      break;
    case 18:
      setAction(16, 1);
      break;
    case 19:
      setAction(11, 1);
      break;
    case 20:
      setAction(9, 1);
      GameScreen.playSound(36);
      break;
    case 13:
      spawnEffect(0);
      setAction(MathUtil.randomInRange(6, 8), 1);
      GameScreen.playSound(36);
      break;
    case 22:
      setAction(19, -1);
      break;
    case 23:
      setAction(20, -1);
      ensureOverlay(22);
      break;
    default:
      break;
    }

    // Only this variant records prevState, and it does so after the switch, so the action code
    // above still sees the old state.
    this.prevState = this.state;
    this.state = newState;
  }

  private void queueEffect(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setLayer(palette);
    }
  }

  private void transitionStateC(int newState) {
    switch (newState) {
    case 1:
      if (isRanged())
        setAction(42, -1);
      else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[3] = 100;
      this.attrs[19] = 0;
      this.attrs[20] = 16;
      setAction(60, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[3] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(61, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
      if (isRanged())
        setAction(43, -1);
      else {
        setAction(1, -1);
      }
      break;
    case 8:
      if (isCharger())
        setAction(16, 1);
      else {
        setAction(2, 1);
      }
      break;
    case 9:
      if (isCharger())
        setAction(16, -1);
      else {
        setAction(3, -1);
      }
      break;
    case 10:
      if (this.attrs[10] == 0) {
        if (isCharger())
          setAction(17, 1);
        else
          setAction(4, 1);
      }
      else {
        setAction(13, 1);
      }
      break;
    case 11:
      setAction(44, 1);
      break;
    case 12:
      setAction(45, 1);
      break;
    case 13:
      setAction(46, 1);
      break;
    case 14:
      setAction(47, 1);
      break;
    case 15:
      spawnEffect(0);
      setAction(isRanged() ? 48 : MathUtil.randomInRange(5, 7), 1);
      GameScreen.playSound(31);
      break;
    case 16:
      GameScreen.baseScore += 30;
      GameScreen.levelStats[0] += 1;
      setAction(isRanged() ? 51 : MathUtil.randomInRange(11, 13), 1);
      GameScreen.playSound(32);
      unlinkAttached();
      break;
    case 17:
      if (isRanged())
        setAction(49, 1);
      else {
        setAction(7, 1);
      }
      break;
    case 18:
      setAction(64, 1);
      break;
    case 19:
      if (isRanged())
        setAction(50, 1);
      else {
        setAction(8, 1);
      }
      clearPath();
      break;
    case 20:
      setAction(9, 1);
      break;
    case 21:
      if (isRanged())
        setAction(52, 1);
      else {
        setAction(10, 1);
      }
      break;
    case 22:
      if (isRanged())
        setAction(49, 1);
      else {
        setAction(7, 1);
      }
      GameScreen.playSound(31);
      break;
    case 23:
      setAction(15, -1);
      break;
    case 24:
      setAction(15, -1);
      GameScreen.playSound(26);
      break;
    case 25:
      setAction(18, 1);
      GameScreen.playSound(31);
      break;
    case 26:
      setAction(20, 1);
      GameScreen.playSound(31);
      break;
    case 27:
      setAction(21, 1);
      break;
    case 28:
      setAction(53, -1);
      break;
    case 29:
      setAction(54, 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void tickTimer(int sequence) {
    this.attrs[1] -= 1;
    // The action restarts only after the counter drops below zero. A starting value of 0 fires on
    // the first tick.
    if (this.attrs[1] < 0) {
      setAction(sequence, 1);
      randomizeOffset();
    }
  }

  private void transitionStateD(int newState) {
    switch (newState) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      setAction(4, -1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void transitionStateE(int newState) {
    switch (newState) {
    case 1:
      setAction(1, -1);
      break;
    case 2:
    case 3:
      setAction(1, -1);
      break;
    case 4:
      setAction(8, 1);
      break;
    case 5:
      setAction(9, -1);
      break;
    case 6:
      setAction(10, 1);
      break;
    case 7:
      computePathPoints();
      setAction(11, -1);
      GameScreen.playSound(42);
      break;
    case 8:
      setAction(12, -1);
      break;
    case 9:
      computePathPoints();
      setAction(11, -1);
      GameScreen.playSound(42);
      break;
    case 10:
      spawnEffect(0);
      setAction(2, 1);
      break;
    case 11:
    case 12:
      if (newState == 11)
        setAction(3, 1);
      else {
        setAction(GameScreen.randomRange(4, 6), 1);
      }
      GameScreen.playSound(33);
      this.attrs[1] = 0;
      GameScreen.baseScore += 20;
      GameScreen.levelStats[0] += 1;
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void setCurrentSlot(int slot) {
    // Slots outside 0..2 are ignored, leaving the current slot unchanged.
    if ((slot >= 0) && (slot < 3))
      this.attrs[20] = slot;
  }

  private int getPathDirection(int index)
  {
    if (getMap().hasMatchingPieces(this.sprite.getCurrentTile(), -1)) {
      frameTimes = getMap().collectPieceCoords(this.sprite.getCurrentTile());
    }
    int direction;
    // Returns -1 when the current tile has no matching pieces.
    if (frameTimes == null) {
      direction = -1;
    }
    else
    {
      // four coordinates per entry: start x, start y, end x, end y
      int base = index << 2;
      int startX = frameTimes[base];
      int startY = frameTimes[(base + 1)];
      int endX = frameTimes[(base + 2)];
      int endY = frameTimes[(base + 3)];
      frameTimes = null;

      direction = MathUtil.angleOf(endX - startX, endY - startY);
    }
    return direction;
  }

  private void transitionStateF(int newState) {
    switch (newState) {
    case 1:
      resetAccum();
      break;
    case 3:
      // The attached item is looked up only when entering state 3 from state 0 or 1.
      if ((this.state == 1) || (this.state == 0))
        this.attachedItem = findItemById(this.attrs[3]);
      break;
    case 4:
    case 5:
      this.attrs[4] = 0;
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void applyLevel(int level) {
    // Levels of 100 or less than 1 mean unscaled, matching computeBounds, so no effect is applied.
    if ((this.sprite != null) && (level > 0) && (level != 100))
      this.sprite.setEffect(level);
  }

  private boolean checkBufferAvailable(int kind) {
    switch (kind) {
    case 0:
      updateBoxes(0);
      // An all-zero box means nothing to test, so the function falls through to false instead of
      // checking fit.
      if (GameScreen.isZeroRect(this.areaRect))
        break;
      return GameScreen.fitsWithin(this.areaRect, GameScreen.viewRect);
    case 1:
      updateBoxes(1);
      if (GameScreen.isZeroRect(this.bounds2))
        break;
      return GameScreen.fitsWithin(this.bounds2, GameScreen.viewRect);
    case 4:
      updateBoxes(4);
      return GameScreen.fitsWithin(this.bounds, GameScreen.viewRect);
    default:
      break;
    }

    return false;
  }

  private boolean hasRouteMatch(int kind) {
    updateBoxes(4);
    return GameScreen.intersects(this.bounds, GameScreen.viewRect);
  }

  private Unit findMatchingUnit(int kind)
  {
    int[] box;
    // During core state 22, types 30 and 31 test with their secondary box when searching for kind
    // 0; every other case uses areaRect. A zero box means no match.
    if ((kind == 0) && (GameScreen.gameCore.state == 22) && ((this.type == 31) || (this.type == 30))) {
      updateBoxes(1);
      if (GameScreen.isZeroRect(this.bounds2))
        return null;
      box = this.bounds2;
    }
    else {
      updateBoxes(0);
      if (GameScreen.isZeroRect(this.areaRect))
        return null;
      box = this.areaRect;
    }
    for (int index = 0; index < GameScreen.activeEffects; index++) {
      Unit other = GameScreen.spriteList[index];
      // Units in the same group are never matched. The first hit in spriteList order is returned.
      if ((this.group != other.group) && (kind == other.type)) {
        other.updateBoxes(2);
        if (!GameScreen.isZeroRect(other.bounds3) && GameScreen.intersects(box, other.bounds3)) {
          return other;
        }
      }
    }
    return null;
  }

  // rounds an angle to the nearest of eight 45-degree directions
  private int computeAngleBucket(int angle)
  {
    int bucket;
    // A negative angle means "no explicit heading", so the owner key is bucketed instead of the
    // argument.
    if (angle < 0) {
      bucket = ((MathUtil.cycleAngle(rangeToTarget()) << 8) + 5760) / 11520;
    }
    else {
      bucket = ((MathUtil.cycleAngle(angle) << 8) + 5760) / 11520;
    }
    if (bucket >= 8)
      bucket = 0;
    return bucket;
  }

  public static PathNode findItemById(int id)
  {
    if (id >= 0) {
      // The scan stops at the first null entry, so the table must be filled contiguously from
      // index 0. Negative ids always yield null.
      for (int index = 0; (index < itemTable.length) && (itemTable[index] != null); index++) {
        if (itemTable[index].id == id) {
          return itemTable[index];
        }
      }
    }
    return null;
  }

  /**
   * Odd values map to 0 and even values map to 4.
   */
  public static int getDirectionMask(int value) { return (value & 0x1) != 0 ? 0 : 4; }

  static boolean isTypeTwo(int kind)
  {
    return kind == 2;
  }

  static boolean isMobileType(int kind) {
    return (kind == 1) || (kind == 18) || (kind == 4) || (kind == 5) || (kind == 6) || (kind == 7) || (kind == 11) || (kind == 9) || (kind == 10) || (kind == 8) || (kind == 16) || (kind == 17) || (kind == 19);
  }

  static boolean isNotBlockingType(int kind)
  {
    return (kind != 3) && (kind != 2) && (kind != 0) && (kind != 12) && (kind != 13) && (kind != 14) && (kind != 15);
  }

  /**
   * Whether the unit may step towards side 0..3 (left, top, right, bottom): false when that edge
   * of bounds2, in pixels, is at or past the map limit (zero, GameScreen.hudValues[2] or [6]),
   * else whether the cell cached for that side is passable. Actor overrides it for the player.
   */
  boolean isPassable(int side) {
    switch (side) {
    case 0:
      if (this.bounds2[0] >> 8 <= 0) return false;
      break;
    case 1:
      if (this.bounds2[1] >> 8 <= 0) return false;
      break;
    case 2:
      if (this.bounds2[2] >> 8 >= GameScreen.hudValues[2]) return false;
      break;
    case 3:
      if (this.bounds2[3] >> 8 >= GameScreen.hudValues[6]) return false;
      break;
    }
    return isNotBlockingType(this.cellCache[side]);
  }
	private static boolean clear_pending;

    private void applyKnockback(Unit other, int timerAdvance, int knockbackSpeed)
    {
        transitionStateB(20);
        // Type 7 ignores isCollidable and decides the side purely by position. The unit is pushed
        // away from other at knockbackSpeed.
        boolean otherIsLeft = other.isCollidable();
        if (other.type == 7) {
            otherIsLeft = this.posX < other.posX;
        }
        if (otherIsLeft) {
            setFacing(false);
            this.speedX = -knockbackSpeed;
        }
        else {
            setFacing(true);
            this.speedX = knockbackSpeed;
        }
        // attrs[1] is reduced by timerAdvance after the state change.
        this.attrs[1] -= timerAdvance;
    }

    /**
     * Returns a fixed-point position near node, on the side where this unit stands. It keeps
     * node's offset inside its 20-pixel tile. For example, px 47 gives tile 2 and offset 7. If the
     * start tile or any tile on the walk is off the map, it returns this unit's own position.
     */
    private int[] findClearPosition(Unit node, int stepsRight) {
	    int[] result = new int[2];
        int px = MathUtil.fromFixed(node.posX);
        int py = MathUtil.fromFixed(node.posY);
        int tx = px / 20;
        int ty = py / 20;
        int ox = px % 20;
        int oy = py % 20;
        // dir is +1 when this unit is level with or right of node, so the search starts stepsRight
        // tiles on this unit's side.
        int dir = this.posX - node.posX < 0 ? -1 : 1;
        int step = tx + stepsRight * dir;
        if (!GameScreen.isOutOfBounds(step, ty)) {
            // walk back towards the node over tiles that pass the flag check
            for (; isNotFlagged(GameScreen.getTileValue(step, ty)); step += -1 * dir) {
                if (GameScreen.isOutOfBounds(step, ty)) {
                    result[0] = this.posX;
                    result[1] = this.posY;
                    return result;
                }
            }
            // Tile back to pixels, then to fixed point. Tile 3 with offset 7 gives pixel 67.
            result[0] = MathUtil.toFixed(ox + step * 20);
            result[1] = MathUtil.toFixed(ty * 20 + oy);
            // The parent adjustment runs before clamping, so the clamp gets the final say on the
            // position.
            this.adjustForParent(result);
            this.clampToBounds(result);
            return result;
        }
        result[0] = this.posX;
        result[1] = this.posY;
        return result;
    }

    private void setState2(final int state) {
		switch (state) {
            case 2: {
                updateBoxes(2);
                setAction(attrs[0], -1);
                break;
            }
            case 3: {
                if (!GameScreen.isZeroRect(bounds2)) {
                    // posX >> 8 converts the fixed-point position to pixels, and dividing by 20
                    // gives the tile. The tile is written only when bounds2 is not an empty rect.
                    final int n3 = (posX >> 8) / 20;
                    final int n4 = (posY >> 8) / 20;
                    GameScreen.setTile(1, n3, n4);
                }
                setAction(70, 1);
                break;
            }
		}
		// The state is stored after the switch, so every state value is recorded, including those
		// with no setup case.
		this.state = state;
	}

    private void clearPath()
    {
        // Clears the chain held by the attached node's parent, then drops the reference. A null
        // item or a null parent is tolerated.
        if (attachedItem != null) {
            if (attachedItem.parent != null) {
                attachedItem.parent.clear();
            }
        }
        attachedItem = null;
    }

    private void alertNearbyUnits(int subtypeThree, int zoneType, boolean triggerMany)
    {
        // Cell 64 never alerts anyone.
        if (getCellIndex() == 64) {
            return;
        }
        updateBoxes(0);
        // Equal left and right edges mean an empty area, so nothing can be hit.
        if (this.areaRect[0] != this.areaRect[2]) {
            for (int i = 0; i < GameScreen.activeEffects; i++) {
                // Units in the same group are never alerted.
                if (this.group != GameScreen.npcs[i].group) {
                    // Type 0 units are reached only when triggerMany is set. Type 22 is always
                    // skipped.
                    if ((triggerMany) || (GameScreen.npcs[i].type != 0)) {
                        if (GameScreen.npcs[i].type != 22) {
                            // For cells 60 and 49, only type 0 units are hit.
                            if (getCellIndex() == 60 || getCellIndex() == 49) {
                                if (GameScreen.npcs[i].type != 0) {
                                    continue;
                                }
                            }
                            if (!isDepleted(GameScreen.npcs[i])) {
                                // Zone type 1 tests against the other unit's bounds2. Every other
                                // zone type tests against its areaRect.
                                if (zoneType == 1) {
                                    GameScreen.npcs[i].updateBoxes(1);
                                    if (GameScreen.intersects(this.areaRect, GameScreen.npcs[i].bounds2)) {
                                        applyHit(GameScreen.npcs[i], subtypeThree, zoneType, 12);
                                    }
                                } else {
                                    GameScreen.npcs[i].updateBoxes(0);
                                    if (GameScreen.intersects(this.areaRect, GameScreen.npcs[i].areaRect)) {
                                        applyHit(GameScreen.npcs[i], subtypeThree, zoneType, 12);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void disengageTarget(Unit other, int timerAdvance, int knockbackSpeed)
    {
        attrs[1] -= timerAdvance;
        // A subtype-two unit lets go of its partner instead of being knocked back. The partner's
        // back-link is cleared before the reference is dropped. The partner flies at 2560 with the
        // sign of this unit's speedX, and its state is set to 2 directly.
        if (isCharger()) {
            partner.downNeighbor = null;
            partner.speedX = (this.speedX < 0) ? -2560 : 2560;
            partner.state = 2;
            partner = null;
            transitionStateC(26);
        } else {
            transitionStateC(22);
            boolean otherIsLeft = other.isCollidable();
            if (other.type == 7) {
                otherIsLeft = this.posX < other.posX;
            }
            if (otherIsLeft) {
                setFacing(false);
                this.speedX = -knockbackSpeed;
            } else {
                setFacing(true);
                this.speedX = knockbackSpeed;
            }
        }
    }

    /**
     * Same search as findClearPosition, but the start distance is always 6 tiles.
     */
    private int[] findClearPath(Unit node, int stepsLeft)
    {
        int[] result = new int[2];
        int px = MathUtil.fromFixed(node.posX);
        int py = MathUtil.fromFixed(node.posY);
        int tx = px / 20;
        int ty = py / 20;
        int ox = px % 20;
        int oy = py % 20;
        boolean isLeft = this.posX - node.posX < 0;
        int dir = isLeft ? -1 : 1;
        int step = tx + dir * 6;
        if (!GameScreen.isOutOfBounds(step, ty)) {
            // walk back towards the node over tiles that pass the flag check
            while (isNotFlagged(GameScreen.getTileValue(step, ty))) {
                if (GameScreen.isOutOfBounds(step, ty)) {
                    result[0] = this.posX;
                    result[1] = this.posY;
                    return result;
                }
                step += -1 * dir;
            }
            result[0] = MathUtil.toFixed(ox + step * 20);
            result[1] = MathUtil.toFixed(ty * 20 + oy);
            this.adjustForParent(result);
            this.clampToBounds(result);
            return result;
        }
        result[0] = this.posX;
        result[1] = this.posY;
        return result;
    }

    /**
     * Midpoint of the rect's x edges, for example 10 and 30 give 20.
     */
    private static int centerX(int[] rect)
    {
        return rect[0] + rect[2] >> 1;
    }

    /**
     * Merges this unit's rect into the static rects, then redraws queued units that overlap it so
     * they are painted over it again.
     */
    private void resolveCollisions()
    {
        updateBoxes(4);
        int[] curRect = bounds;
        // While clear_pending is set, lastRect grows into the union of every rect seen.
        if (clear_pending) {
            curRect = GameScreen.mergeBounds(lastRect, curRect);
            lastRect = curRect;
        }
        // Layers -100 to -61 feed dirtyRect. dead marks that dirtyRect already holds a rect, so
        // the first one is copied and later ones are unioned. resetSavedRoute zeroes it again.
        if (layer >= -100 && layer < -60) {
            if (!dead) {
                dirtyRect[0] = curRect[0];
                dirtyRect[1] = curRect[1];
                dirtyRect[2] = curRect[2];
                dirtyRect[3] = curRect[3];
                dead = true;
            }
            else {
                dirtyRect = GameScreen.mergeBounds(dirtyRect, curRect);
            }
        }
        // redraw every queued unit that overlaps this one, clipped to the overlap
        for (int i = 0; i < activeCount; i++) {
            Unit other = GameScreen.spriteList[activeIndices[i]];
            int[] ref;
            // Only units with flag 64 that do not outrank this one are redrawn.
            if ((other.flags & 64) != 0) {
                if (!isHigherPriority(this, other)) {
                    other.updateBoxes(4);
                    Graphics g = MathUtil.graphics;
                    ref = other.bounds;
                    int left = MathUtil.max(curRect[0], ref[0]);
                    int top = MathUtil.max(curRect[1], ref[1]);
                    int right = MathUtil.min(curRect[2], ref[2]);
                    int bottom = MathUtil.min(curRect[3], ref[3]);
                    left = GameScreen.toScreenX(left);
                    top = GameScreen.toScreenY(top);
                    right = GameScreen.toScreenX(right);
                    bottom = GameScreen.toScreenY(bottom);
                    int width = right - left;
                    int height = bottom - top;
                    boolean valid = false;
                    // The clip is set only for a positive overlap, so empty or inverted overlaps
                    // draw nothing.
                    if (width > 0 && height > 0) {
                        valid = true;
                        MathUtil.setClip(g, left, top, width, height);
                    }
                    if (valid) {
                        other.saveCell();
                        other.sprite.getTileSet().setLayer(other.frameIndex);
                        other.sprite.setOrigin(other.screenX, other.screenY);
                        other.sprite.render();
                        // Restores the full 320x240 clip so later drawing is not cut to the
                        // overlap.
                        MathUtil.setClip(MathUtil.graphics, 0, 0, 320, 240);
                    }
                }
            }
        }
    }


    /**
     * Indices with no case, such as 6, 10 or 13, return 0. The table rows are 6 wide, and column 2
     * is the base value.
     */
    static int calcSkillValue(int index) {
        int value = 0;
        boolean flag = MathUtil.randomInRange(0, 100) > 50;
        switch (index) {
            case 0:
            case 1:
            case 2:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.currentSlotKind() * 6 + 2];
                break;
            case 3:
                value = 0;
                break;
            case 4:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.currentSlotKind() * 6 + 2] * GameScreen.gameCore.dropCount;
                break;
            case 5:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.currentSlotKind() * 6 + 2] * GameScreen.gameCore.dropCount;
                break;
            case 7:
                value = 10;
                break;
            case 8:
                // Yields 40 or 80, with the double chosen by the random roll above 50.
                value = 40 * (flag ? 2 : 1);
                break;
            case 9:
                value = 15;
                break;
            case 11:
                value = 20;
                break;
            case 12:
                value = 50;
                break;
            case 14:
                value = 5;
                break;
            case 15:
                value = 0;
                break;
            case 16:
                value = 30;
                break;
            case 17:
                value = 50;
                break;
            case 18:
                value = 50;
                break;
            case 20:
                value = 15;
                break;
            case 21:
                value = 10;
                break;
            case 22:
            case 23:
                value = 25;
                break;
            case 25:
                value = 35;
                break;
            case 26:
                value = 30;
                break;
            case 27:
                value = 10;
                break;
            case 28:
                value = 20;
                break;
            case 29:
                value = 25;
                break;
            case 30:
                value = 10;
                break;
            case 32:
                value = 50;
                break;
            case 33:
                value = 5;
                break;
            case 34:
                value = 20;
                break;
        }
        return value;
    }

    private int rangeToTarget() {
        // The mask clears the top two bits, so the result lies from 0 to 2^30 - 1. Without a
        // target, the range is measured to gameCore.
        return directionTo(target != null ? target : GameScreen.gameCore) & 0x3fffffff;
    }

    /**
     * Returns 1 for a hit, 2 for an item with attrs[0] 3, 4 for a type 108 item, or -1 for none.
     * The first matching item in menuItems order wins.
     */
    private int performAttack() {
        int result;
        if (consumeFlagBit()) {
            int dmg = calcSkillValue(4);
            applyHit(this, dmg, 15, 4);
            result = 1;
        } else {
            updateBoxes(0);
            for (int i = 0; i < GameScreen.activeEffects; i++) {
                Unit item = GameScreen.menuItems[i];
                if (item == null) {
                    continue;
                }
                switch (item.type) {
                    case 2:
                        if (item.state == 2) break;
                        if (item.attrs[0] == 7
                                || item.attrs[0] == 14
                                || item.attrs[0] == 15
                                || item.attrs[0] == 16
                                || item.attrs[0] == 17
                                || item.attrs[0] == 11
                                || item.attrs[0] == 21
                                || item.attrs[0] == 30
                                || item.attrs[0] == 22
                                || item.attrs[0] == 23
                                || item.attrs[0] == 24) break;
                        if (item.attrs[0] == 8) {
                            item.updateBoxes(4);
                            if (GameScreen.intersects(item.bounds, this.areaRect) && item.attrs[0] != 13) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 1, item.attrs[0]);
                                item.state = 2;
                                result = 1;
                                return result;
                            }
                        } else if (item.attrs[0] == 2) {
                            if (this.checkHitBy(item)) {
                                result = 1;
                                return result;
                            }
                        } else if (item.attrs[0] == 3) {
                            if (GameScreen.overlaps(item, this.areaRect) && this.type != 26) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 2, item.attrs[0]);
                                result = 2;
                                return result;
                            }
                        } else {
                            int[] hitRect = this.areaRect;
                            if (item.attrs[0] == 34 && partner != null && partner.type == 1 && this.partner.attrs[3] == 3) {
                                if (this.type == 31) {
                                    partner.updateBoxes(0);
                                    hitRect = partner.areaRect;
                                } else {
                                    partner.updateBoxes(4);
                                    hitRect = partner.bounds;
                                }
                            }
                            if (GameScreen.overlaps(item, hitRect)) {
                                // A type 34 item touching an unpartnered unit ends the scan with
                                // -1 and no hit.
                                if (item.attrs[0] == 34 && partner == null) {
                                    result = -1;
                                    return result;
                                }
                                item.attrs[15] = this.posX;
                                item.attrs[16] = this.posY + MathUtil.toFixed(this.heightOffset);
                                if (this.type == 30) {
                                    if (this.hasGuard()) {
                                        item.attrs[17] = 1;
                                    } else {
                                        item.attrs[17] = 2;
                                    }
                                } else if (this.type == 31) {
                                    item.attrs[17] = 2;
                                    // A kind-one type 31 unit reflects the item. Its attrs[3] is
                                    // halved and negated, for example 2000 becomes -1000. Setting
                                    // attrs[0] to -1 stops it matching any item rule.
                                    if (this.isMode1()) {
                                        item.attrs[3] = -item.attrs[3] / 2;
                                        item.attrs[4] = -7168;
                                        item.attrs[0] = -1;
                                        this.attrs[4] = 1;
                                        result = 1;
                                        return result;
                                    }
                                }
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 1, item.attrs[0]);
                                item.state = 2;
                                result = 1;
                                return result;
                            }
                        }
                        break;
                    case 108:
                        if (item.attrs[5] == 32) {
                            this.updateBoxes(1);
                            if (GameScreen.intersects(this.bounds2, item.areaRect)) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[5]), item.attrs[5], item.attrs[5]);
                                result = 4;
                                return result;
                            }
                        }
                        break;
                    case 20:
                        if (item.canTarget(this)) {
                            applyHit(this, 27, 5, 31);
                            result = 1;
                            return result;
                        }
                        break;
                    case 39:
                        // A hit here does not end the scan, so a later item can still hit and set
                        // the result.
                        if (item.state == 3 && item.fitsZone(item.bounds3, this)) {
                            applyHit(this, 27, 5, 31);
                        }
                        break;
                    case 8:
                        if (item.boundsEqual(this)) {
                            applyHit(this, 27, 5, 31);
                            result = 1;
                            return result;
                        }
                        break;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Stops at the first null, so itemTable must be packed from index 0. For each entry, an hCost
     * of 0 or more names another item's id, and that item's fCost is pointed back at this entry's
     * id.
     */
    public static void restorePathIds() {
		for (int i = 0; i < Unit.itemTable.length; i++) {
			if (Unit.itemTable[i] == null) {
				break;
			}
			if (Unit.itemTable[i].hCost >= 0) {
				final PathNode path;
				if ((path = findItemById(Unit.itemTable[i].hCost)) != null) {
					path.fCost = Unit.itemTable[i].id;
				}
			}
		}
	}
	
	private void drawPath() {
        PathNode p;
        PathNode path;
        p = this.attachedItem;
        // Draws one red line per parent link in screen coordinates.
        while (p != null && p.parent != null) {
            path = p.parent;
            int x1 = GameScreen.toScreenX(p.x);
            int y1 = GameScreen.toScreenY(p.y);
            int x2 = GameScreen.toScreenX(path.x);
            int y2 = GameScreen.toScreenY(path.y);
            MathUtil.setColor(0xff0000);
            MathUtil.drawLine(x1, y1, x2, y2);
            p = path;
        }
    }
    
	private boolean isIdle() {
		return (this.flags & 0x10) != 0x0;
	}
	
	private void updateFlags() {
		if (this.type == 4 && GameScreen.levelIds[this.attrs[0]] == 26) {
			switch (this.sprite.getSequence()) {
                case 18: {
                    GameScreen.playSound(29);
                    this.setAction(19, 1);
                    this.clearTimer(false);
                    break;
                }
                case 50: {
                    markDead();
                    break;
                }
            }
		}
		if (!this.isActive()) {
			final Unit unit = this;
			// Clears bits 0x20 and 0x10 while inactive.
			unit.flags &= 0xFFFFFFDF;
			this.flags &= 0xFFFFFFEF;
			if (this.type == 101 || this.type == 25 || (this.type == 104 && this.attrs[2] == 11)) {
				this.flags |= 0x4;
			}
			switch (this.type) {
                case 25: {
                    this.flags |= 0x8;
                    break;
                }
                case 100: {
                    if (this.attrs[0] == 6) {
                        this.flags |= 0x4;
                        // The 9000 timer starts only when none is running, so repeated calls do
                        // not extend it.
                        if (Unit.globalTimer <= 0) {
                            Unit.globalTimer = 9000;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
		}
	}
	
	private int getProgress() {
		switch (this.type) {
            case 0: {
                return this.attrs[12];
            }
            case 1: {
                return this.attrs[1];
            }
            case 27:
            case 31: {
                return this.attrs[3];
            }
            case 30: {
                return this.attrs[4];
            }
            case 33:
            case 35:
            case 36: {
                return this.attrs[0];
            }
            default: {
                // Types without a progress attribute report a full 100.
                return 100;
            }
        }
	}
	
	boolean hasLongPath() {
		int x = 0;
		PathNode parent = this.attachedItem;
		while (parent != null && parent.parent != null) {
			++x;
			parent = parent.parent;
		}
		// True at 20 or more parent links, which is 21 or more nodes.
		return x >= 20;
	}
	
	static void resetSavedRoute() {
		if (Unit.dead) {
			dirtyRect[0] = 0;
			dirtyRect[1] = 0;
			dirtyRect[2] = 0;
			dirtyRect[3] = 0;
			Unit.dead = false;
		}
	}
	
	/**
	 * Zeroes the queue contents. resetSortCount only drops the count and leaves stale indices in
	 * place.
	 */
	static void clearSortQueue() {
		for (int i = 0; i < activeIndices.length; ++i) {
			activeIndices[i] = 0;
		}
		activeCount = 0;
	}
	
	static void resetSortCount() {
		activeCount = 0;
	}
	
	/**
	 * Bubble sort over the first activeCount entries that moves higher-priority units later in the
	 * queue. swapped stays true only on a pass with no swaps, which ends the sort early.
	 */
	static void sortQueueByCost() {
		final short[] s = activeIndices;
		final int activeCount = Unit.activeCount;
		for (int i = 0; i < activeCount - 1; ++i) {
            boolean swapped = true;
            for (int j = 0; j < activeCount - 1 - i; ++j) {
                int a = s[j];
                int b = s[j + 1];
                Unit ua = GameScreen.spriteList[a];
                Unit ub = GameScreen.spriteList[b];
                if (Unit.isHigherPriority(ua, ub)) {
                    s[j] = (short)b;
                    s[j + 1] = (short)a;
                    swapped = false;
                }
            }
            if (swapped) {
                break;
            }
        }
	}
  private PathNode animation;
  ScriptRunner runningScript;

  private void updateAction()
  {
    switch (GameScreen.levelIds[this.attrs[0]])
    {
    case 3:
      switch (this.sprite.getSequence())
      {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        alertNearbyUnits(50, 3, true);
        if (this.sprite.isDone())
          markDead();
        return;
      case 5:
      case 6:
        alertNearbyUnits(20, 1, true);
        return;
      case 8:
        updateBoxes(0);
        if ((this.areaRect[0] != this.areaRect[2]) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
        {
          GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 2);
          markDead();
        }
        return;
      case 11:
        alertNearbyUnits(50, 6, true);
        if (this.sprite.isDone())
          markDead();
        return;
      case 44:
        setAction(42, 1);
        return;
      case 53:
      case 54:
        // When no command has been recorded yet, the current sequence is restarted once so that
        // lastCmd gets set.
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }
        if (this.sprite.isDone()) {
          clearTimer(false);
          setAction(55, 1);
        }
        return;
      case 55:
        this.speedX = 0;
        this.speedY = 0;
        alertNearbyUnits(50, 3, false);
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 67:
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }
        if (this.sprite.isDone()) {
          setAction(68, 1);
        }
        return;
      case 68:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 74:
        if (this.sprite.isDone())
          markDead();
        return;
      default:
        return;
      }
    case 18:
      switch (this.sprite.getSequence())
      {
      case 0:
        if ((hasRouteMatch(4)) && ((isCollidingItem()) || (consumeFlagBit())))
          clearTimer(false);
        return;
      default:
        return;
      }
    case 26:
      break;
    case 29:
      // Damages the core only while sequence 36 is playing.
      if (getCellIndex() == 36) {
        updateBoxes(0);
        GameScreen.gameCore.updateBoxes(0);
        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.areaRect)))
          applyHit(GameScreen.gameCore, calcSkillValue(29), 1, 29);
      }
      break;
    case 33:
      switch (this.sprite.getSequence()) {
      case 0:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          setAction(1, 1);
          clearTimer(false);
        }
        return;
      case 1:
      case 8:
      case 10:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 2:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
          setAction(3, 1);
        return;
      case 3:
        if (this.sprite.isDone()) {
          setAction(4, -1);
        }
        return;
      case 4:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.spawnEffect(this.posX, this.posY, -1, true, true, false, 14);

          spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
          GameScreen.spawnSprite(this.posX, this.posY, 21, 10);

          markDead();
        }
        return;
      case 5:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          clearTimer(false);
          GameScreen.spawnEffect(this.posX, this.posY, -1, true, true, false, 14);

          spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
          GameScreen.spawnSprite(this.posX, this.posY, 21, 10);

          markDead();
        }
        return;
      case 6:
      case 9:
      case 11:
        if (!GameScreen.hasAnimFlag()) {
          this.speedX = -1280;
          applyMotion();
        }
        saveCell();
        // Removed after it leaves the screen on the left by more than 40 pixels, unless buffer 4
        // still has room.
        if ((this.screenX < -40) && 
          (!checkBufferAvailable(4)))
          markDead();
        // The hit test runs in sequence 6, or in any of these sequences while the core is outside
        // state 57.
        if ((getCellIndex() == 6) || (GameScreen.gameCore.state != 57)) {
          updateBoxes(0);
          if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
            applyHit(GameScreen.gameCore, calcSkillValue(26), 13, 26);
        }
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          if ((getCellIndex() != 9) && (getCellIndex() != 11)) {
            GameScreen.spawnEffect(this.posX, this.posY, -1, true, true, false, 14);

            spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
            GameScreen.spawnSprite(this.posX, this.posY, 21, 10);

            markDead();
          } else {
            if (getCellIndex() != 11) {
              GameScreen.playSound(29);
            }
            setAction(10, 1);
          }
          clearTimer(true);
        }
        return;
      case 7:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          setAction(8, 1);
          clearTimer(false);
        }
        return;
      default:
        return;
      }
    case 34:
      switch (this.sprite.getSequence()) {
      case 5:
        if (GameScreen.distanceBetweenSprites(this, GameScreen.gameCore) <= 60)
          setAction(12, -1);
        return;
      case 12:
        // The random heading is chosen only once, while speed is still zero. Later ticks keep that
        // heading.
        if (this.speedX == 0) {
          // pick one of two diagonal headings at random
          int angle;
          if (MathUtil.random(0, 100) < 50) {
            angle = AngleConstants.DEG_315;
          } else {
            angle = AngleConstants.DEG_225;
          }
          // Speed is scaled by 10 from the cos and sin of 315 or 225 degrees. Facing is flipped
          // only when moving left.
          this.speedX = MathUtil.cos(angle) * 10;
          this.speedY = MathUtil.sin(angle) * 10;
          if (this.speedX < 0) {
            setFacing(true);
          }
        }
        applyMotion();
        if (!checkBufferAvailable(4)) {
          markDead();
        }
        return;
      case 26:
        updateBoxes(0);
        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.gameCore.state == 57)) {
          GameScreen.gameCore.updateBoxes(1);
          if (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)) {
            // A value of 9999 is passed only while the core is in state 57. Overlap in other
            // states is ignored.
            GameScreen.gameCore.applyHit(this, 9999, 0);
            setAction(43, 1);
            return;
          }
        }
        return;
      case 37:
        updateBoxes(0);
        if (!GameScreen.isZeroRect(this.areaRect)) {
          for (int i = 0; i < GameScreen.activeEffects; i++) {
            Unit other = GameScreen.spriteList[i];
            // Only armed type 30 and type 31 units from another group are hit. Each one is turned
            // to face away from this unit, has attrs[1] reset, and is sent to its type's own
            // state.
            if ((this.group != other.group) && ((other.type == 30) || (other.type == 31)) && (other.partner != null)) {
              other.updateBoxes(0);
              if ((!GameScreen.isZeroRect(other.areaRect)) && (GameScreen.intersects(this.areaRect, other.areaRect))) {
                if (this.posX > other.posX) {
                  other.setFacing(false);
                } else {
                  other.setFacing(true);
                }
                if (other.type == 30) {
                  other.attrs[1] = 0;
                  other.transitionStateA(20);
                } else {
                  other.attrs[1] = 0;
                  other.transitionStateB(14);
                }
              }
            }
          }
          if (GameScreen.gameCore.state == 60) {
            GameScreen.gameCore.updateBoxes(0);
            if (GameScreen.intersects(this.areaRect, GameScreen.gameCore.areaRect)) {
              GameScreen.gameCore.applyHit(this, 9999, 13);
            }
            return;
          }
        }
        return;
      case 43:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 44:
      case 46:
      case 48:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          // Steps to the following sequence, relying on each trigger sequence being followed
          // directly by its reaction.
          setAction(getCellIndex() + 1, 1);
          clearTimer(false);
        }
        return;
      case 45:
      case 47:
      case 49:
        if (this.sprite.isDone()) {
          setAction(getCellIndex() + 1, 1);
        }
        return;
      default:
        return;
      }
    case 38:
      switch (this.sprite.getSequence())
      {
      case 0:
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }

        // Frame 13 schedules the event and timer. Because getFrame can return -1, there is no
        // match without a tile set.
        if (getFrame() == 13) {
          GameScreen.startShake(0, 3, 10);
          GameScreen.vibrateIfOn(300);
        }
        if (this.sprite.isDone()) {
          setAction(1, 1);
          return;
        }
        updateBoxes(0);

        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
        {
          applyHit(GameScreen.gameCore, calcSkillValue(25), 13, 25);
        }
        return;
      case 1:
        if (this.sprite.isDone())
          markDead();
        return;
      case 47:
        if (GameScreen.intersects(this.bounds, GameScreen.gameCore.bounds2)) {
          setAction(49, 1);
        }
        return;
      case 48:
        if (GameScreen.intersects(this.bounds, GameScreen.gameCore.bounds2)) {
          setAction(50, 1);
        }
        return;
      case 49:
        if (this.sprite.isDone()) {
          setAction(47, -1);
        }
        return;
      case 50:
        if (this.sprite.isDone()) {
          setAction(48, -1);
        }
        return;
      case 53:
      case 55:
      case 57:
      case 59:
        if (hasRouteMatch(4)) {
          // Touching an enemy takes priority over the item or flag triggers and ends the unit
          // without spawning a child.
          if (isTouchingEnemy()) {
            if (GameScreen.hasAnimFlag()) {
              setAction(63, 1);
            } else {
              setAction(62, 1);
            }
            clearTimer(false);
            return;
          }
          if ((!isCollidingItem()) && (!consumeFlagBit())) {
            return;
          }
          setAction(getCellIndex() + 1, 1);
          spawnChild(false);
        }
        return;
      case 54:
      case 56:
      case 58:
      case 60:
        if (this.sprite.isDone())
          setAction(getCellIndex() + 1, -1);
        return;
      default:
        return;
      }
    default:
      return;
    }
    // shared by level types 26 and 29
    switch (this.sprite.getSequence())
    {
    case 10:
      if (this.sprite.isDone())
        setAction(12, -1);
      break;
    case 55:
      if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
      {
        setAction(56, 1);
        clearTimer(false);
      }
      break;
    case 56:
    case 58:
      if (this.sprite.isDone())
        markDead();
      break;
    case 57:
      if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
      {
        setAction(58, 1);
        clearTimer(false);
      }
      break;
    default:
      break;
    }
  }

  int getFrame()
  {
    // Returns -1 when there is no sprite or tile set, so frame checks such as == 13 cannot match.
    if ((this.sprite == null) || (this.sprite.getTileSet() == null)) return -1;
    return this.sprite.getFrame();
  }

  private int sumFrameValues()
  {
    int frame = getCellIndex();
    int size = getLength();
    SpriteSheet animIns = getMap();
    int c = 0;
    for (int i = 0; i < size; i++) c += animIns.getSeqParamA(frame, i);
    return c;
  }

  private void resetController()
  {
    if (this.sprite == null) return;
    this.sprite.setEffect(-1);
  }

  boolean tickScript()
  {
    if (this.runningScript == null) return false;
    this.runningScript.update();
    // Returns true on the tick the script finishes, even though runningScript is dropped on that same
    // tick.
    if (this.runningScript.isFinished()) this.runningScript = null;
    return true;
  }

  private boolean isSelectedTarget()
  {
    int scriptId = -1;
    switch (this.type) {
    case 1:
      scriptId = this.attrs[8];
      break;
    case 22:
      scriptId = this.attrs[0];
      break;
    case 27:
      scriptId = this.attrs[0];
      break;
    case 30:
      scriptId = this.attrs[0];
      break;
    case 31:
      scriptId = this.attrs[0];
      break;
    }
    // This returns true only when the running dialog script matches the script id for this unit
    // type. Type 1 reads attrs[8], and types 22, 27, 30 and 31 read attrs[0]. Any other type keeps
    // -1.
    return (GameScreen.currentScript != null) && (GameScreen.currentScript.isRunning()) && (scriptId == GameScreen.currentScript.scriptIndex);
  }

  private boolean isTouchingEnemy()
  {
    updateBoxes(0);
    if (GameScreen.isZeroRect(this.areaRect)) return false;
    for (int i = 0; i < GameScreen.activeEffects; i++) {
      Unit enemy = GameScreen.spriteList[i];
      if (this.group != enemy.group) {
        // The enemy's third box is created on first use because updateBoxes(2) writes into
        // bounds3.
        if (enemy.bounds3 == null) enemy.bounds3 = new int[4];
        enemy.updateBoxes(2);
        // Units in the same group are skipped, and an empty box never counts as a hit.
        if ((!GameScreen.isZeroRect(enemy.bounds3)) && (GameScreen.intersects(this.areaRect, enemy.bounds3))) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isCollidingItem()
  {
    updateBoxes(0);
    if (GameScreen.isZeroRect(this.areaRect)) return false;
    for (int i = 0; i < GameScreen.activeEffects; i++) {
      Unit item = GameScreen.menuItems[i];
      if (item == null) continue;
      if ((item.type == 2) && (item.state == 1)) {
        // Items whose attrs[0] is 2 end the scan with checkHitBy's result. Items after them in the
        // list are never tested.
        if (item.attrs[0] == 2)
          return checkHitBy(item);
        if (GameScreen.overlaps(item, this.areaRect)) {
          // Moves the item to state 2 so that later scans, which only accept state 1, cannot match
          // it again.
          item.state = 2;
          return true;
        }

      }
      else if ((item.type == 108) && (GameScreen.intersects(item.areaRect, this.areaRect))) {
        return true;
      }
    }

    return false;
  }

  private boolean consumeFlagBit()
  {
    // Bit 0x4000 is the same value as 16384, so the flag fires once and is cleared on the first
    // read. A second call returns false until the flag is set again.
    if ((this.flags & 0x4000) != 0) {
      clearFlag(16384);
      return true;
    }
    return false;
  }

  private boolean tryMoveWithinBounds()
  {
    int oldX = this.posX;
    int oldY = this.posY;
    applyMotion();
    refreshCell(true);
    // Both tests use the cell cache that refreshCell just refreshed. Index 12 is checked when
    // moving left and 13 when moving right. A vertical-only move never rolls back.
    boolean hasCollided1 = (this.speedX < 0) && (isNotFlagged(this.cellCache[12]));
    boolean hasCollided2 = (this.speedX > 0) && (isNotFlagged(this.cellCache[13]));
    if ((hasCollided1) || (hasCollided2)) {
      // Position is restored on a blocked move, but speed is left unchanged, so the caller decides
      // how to react.
      this.posX = oldX;
      this.posY = oldY;
      return false;
    }
    return true;
  }

  private void updateCursorPosition()
  {
    if ((this.flags & 0x2000) != 0) {
      int new_tx = GameScreen.toScreenX(boxSum(0));
      int new_ty = GameScreen.toScreenY(boxSpan(0));
      if ((this.cursor2.getSequence() == 4) && (this.cursor2.isDone())) {
        this.cursor2.setSequence(5);
        GameScreen.playSound(23);
      }
      this.cursor2.setOrigin(new_tx, new_ty);
      this.cursor2.render();
    }
  }

  private static int midpoint(int[] box)
  {
    // The >> binds looser than +, so this is (box[1] + box[3]) / 2. For example, a box from y 10
    // to 30 gives 20.
    return box[1] + box[3] >> 1;
  }

  private void updateFollowState()
  {
    switch (this.state) {
    case 0:
      setAction(5, -1);
      // Leaves state 0 only once this unit has become the core's leader. Until then it keeps
      // playing sequence 5.
      if ((GameScreen.gameCore.activeTarget == null) || (GameScreen.gameCore.activeTarget != this)) break;
      this.state = 1; break;
    case 1:
      setAction(this.attrs[0], -1);
      // This leaves state 1 only when there is no leader or the leader is another unit. That
      // mirrors the entry test in case 0.
      if ((GameScreen.gameCore.activeTarget != null) && ((GameScreen.gameCore.activeTarget == null) || (GameScreen.gameCore.activeTarget == this))) break;
      this.state = 0;
    }
  }

  private void applyPartnerOffset()
  {
    if ((this.carried == null) || (this.carried.type != 38)) return;
    // Keeps the unit inside the carrier's box, from bounds2[0] to [2] on x and from [1] to [3] on
    // y.
    this.posX = GameScreen.clamp2(this.posX, this.carried.bounds2[0], this.carried.bounds2[2]);
    this.posY = GameScreen.clamp2(this.posY, this.carried.bounds2[1], this.carried.bounds2[3]);
  }

  private void attachToPartner()
  {
    if (this.carried == null)
    {
      updateBoxes(1);
      for (int i = 0; i < GameScreen.activeEffects; i++) {
        Unit spr = GameScreen.spriteList[i];
        if ((this.group != spr.group) && (spr.type == 38)) {
          spr.updateBoxes(1);
          // Attaches to the first type 38 unit from another group whose box overlaps this one.
          // Later candidates are ignored.
          if (GameScreen.intersects(this.bounds2, spr.bounds2)) {
            this.carried = spr;
            return;
          }
        }
      }
    } else {
      if ((this.carried != null) && (this.carried.type == 38)) {
        PathNode path = this.attachedItem;
        while (path != null) {
          path.x += this.carried.attrs[10];
          path.y += this.carried.attrs[11];
          path = path.parent;
        }
      }
      // Each tick the unit is shifted by the carrier's movement (attrs 10 and 11), along with
      // every node of its path, so the trail stays aligned with it.
      this.posX += this.carried.attrs[10];
      this.posY += this.carried.attrs[11];
    }
  }

  private void checkSpawnTrigger()
  {
    // No linking happens while the core has a partner, while the core is not in mode 1, or while
    // this unit is in one of its per-type excluded states.
    if ((GameScreen.gameCore.partner != null) || (GameScreen.gameCore.itemKind != 1) || ((this.type == 31) && ((this.state == 3) || (this.state == 16))) || ((this.type == 30) && ((this.state == 3) || (this.state == 23))) || ((this.type == 27) && ((this.state == 3) || (this.state == 19))))
    {
      return;
    }

    if ((GameScreen.gameCore.highTarget == this) && (this.attrs[3] > 0) && (this.state != 21))
    {
      // Links only when the spot ahead at the next x step is clear. When it is not, the link is
      // left as it was.
      if (ensureAttached(92, this.posX + this.speedX, this.bounds[1])) {
        linkAttached();
      }
    }
    else
      unlinkAttached();
  }

  private void randomizeSpawn() {
    if (this.group != -1) return;
    int r = GameScreen.randomRange(0, 100);
    // Ranges from one roll: 11 to 20 spawns kind 0 to 2, 6 to 10 spawns kind 3 to 5, and 0 to 5
    // spawns mapToKind(2). Rolls above 20 spawn nothing. This only applies to units in group -1.
    if ((r > 10) && (r <= 20)) {
      r = GameScreen.randomRange(0, 2);
      createPlayerUnit(this.posX, this.posY, r);
    } else if ((r > 5) && (r <= 10)) {
      r = GameScreen.randomRange(3, 5);
      createPlayerUnit(this.posX, this.posY, r);
    } else if (r <= 5) {
      r = 2;
      createPlayerUnit(this.posX, this.posY, mapToKind(r));
    }
  }

  private void launchAttack() {
    if (this.partner != null) return;
    Unit u = findMatchingUnit(33);
    if (u != null) {
      int s = calcSkillValue(25);
      // The skill 25 value is tripled. For example, 4 gives 12. The force is 9216 while the core
      // is in state 57 and 4608 otherwise.
      int delay = s * 3;
      switch (this.type)
      {
      case 27:
        disengageTarget(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      case 30:
        applyDamage(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      case 31:
        applyKnockback(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      }
    }
  }

  /**
   * This runs only for an unpartnered unit while the core is in state 28 or 22. State 22 uses
   * skill 27 in place of 28.
   */
  private void launchSecondaryAttack() { if (this.partner != null) return; if ((GameScreen.gameCore.state != 28) && (GameScreen.gameCore.state != 22)) return;
    Unit u = findMatchingUnit(0);
    if (u != null) {
      int s = calcSkillValue(28);
      if (GameScreen.gameCore.state == 22)
        s = calcSkillValue(27);
      switch (this.type) {
      case 27:
        if (canBeInterrupted())
          disengageTarget(u, s, 4608);
        break;
      case 30:
        if (canUseAttack()) {
          applyDamage(u, s, 4608);
        }
        break;
      case 31:
        if (!isSpecialMode())
          applyKnockback(u, s, 4608);
        break;
      }
    }
  }

  private int getBonusScore()
  {
    if ((GameScreen.gameCore.state == 29) && (GameScreen.gameCore.target == this) && (GameScreen.gameCore.slotAt(0) != 0))
    {
      GameScreen.startShake(4, 4, 5);
      // Pays 1000 once for each call while the conditions hold, and schedules an event at the same
      // time.
      return 1000;
    }
    return 0;
  }

  private boolean tryLinkToOwner()
  {
    if ((GameScreen.gameCore.state == 30) && (GameScreen.gameCore.target == this)) {
      updateBoxes(0);
      if ((!GameScreen.isZeroRect(GameScreen.gameCore.bounds3)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds3))) {
        spawnEffect(1);
        return true;
      }
    }
    return false;
  }

  private boolean isStopped() {
    return this.frameIndex == 3;
  }

  private boolean isTypeFive() {
    return this.attrs[24] == 5;
  }

  private boolean isTypeTwo() {
    return this.attrs[24] == 2;
  }

  private boolean isTypeThree() {
    return this.attrs[24] == 3;
  }

  private boolean isTypeSix() {
    return this.attrs[24] == 6;
  }

  private boolean isNearTarget() {
    // Core state 15 always counts as out of range.
    if (GameScreen.gameCore.state == 15) return false;
    int dst = GameScreen.distanceBetweenSprites(this, this.target);
    int theta = rangeToTarget();

    // The reach depends on direction. Angles near horizontal (135 to 225, and 315 through 0 to 45)
    // allow a distance of up to 90. Angles near vertical allow only 45.
    boolean isRight = (dst <= 90) && (((theta >= AngleConstants.DEG_135) && (theta <= AngleConstants.DEG_225)) || ((theta >= AngleConstants.DEG_315) && (theta <= AngleConstants.DEG_360)) || ((theta >= AngleConstants.DEG_0) && (theta <= AngleConstants.DEG_45)));
    boolean isLeft = (dst <= 45) && (((theta >= AngleConstants.DEG_45) && (theta <= AngleConstants.DEG_135)) || ((theta >= AngleConstants.DEG_225) && (theta <= AngleConstants.DEG_315)));

    return (isRight) || (isLeft);
  }

  /**
   * Blocked for attrs[24] values 3 and 6 and for the listed busy states.
   */
  private boolean canUseAttack() {
    return (!isTypeThree()) && 
      (!isTypeSix()) && 
      (this.state != 8) && 
      (this.state != 9) && 
      (this.state != 14) && 
      (this.state != 16) && 
      (this.state != 17) && 
      (this.state != 18) && 
      (this.state != 19);
  }

  private void updateAimedAttack()
  {
    updateBoxes(2);
    // An empty attack box means this frame has no active hit, so nothing is spawned or dealt.
    if (GameScreen.isZeroRect(this.bounds3)) return;
    if (this.state == 27) {
      int angle = rangeToTarget();
      GameScreen.setNearSpawn(true);
      GameScreen.spawnShot(21, angle, this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
    }
    else if (this.attrs[10] == 2) {
      spawnAt(59, this.target.posX, this.target.posY + MathUtil.toFixed(this.target.heightOffset));
    }
    else if (GameScreen.intersects(this.bounds3, this.target.areaRect)) {
      int dmg = calcSkillValue(20);
      // States 10 and 17 hit with action 13, and every other state hits with 12.
      if ((this.state == 10) || (this.state == 17))
        applyHit(this.target, dmg, 13, 20);
      else
        applyHit(this.target, dmg, 12, 20);
    }
  }

  private void recordTrail()
  {
    if (this.animation == null) return;
    if (this.frameTable == null) {
      // The table is created once and reused, so repeated calls do not allocate. It holds at most
      // 10 points of x and y.
      this.frameTable = new int[10][2];
    }
    // Unused slots keep -1 in column 0, so a reader can stop at the first -1. For example, a
    // 3-node trail fills slots 0 to 2 and leaves 3 to 9 at -1.
    for (int i = 0; i < 10; i++)
      this.frameTable[i][0] = -1;
    int rem = 0;
    this.attachedItem = this.animation;
    int id = this.attachedItem.id;
    do {
      this.frameTable[rem][0] = this.attachedItem.x;
      this.frameTable[rem][1] = this.attachedItem.y;
      // Walks the trail from the start node by following each node's hCost as the id of the next
      // node, recording up to 10 (x, y) points. The walk stops early when the chain ends (null) or
      // loops back to the start id.
      this.attachedItem = findItemById(this.attachedItem.hCost); } while ((this.attachedItem != null) && (id != this.attachedItem.id) && (++rem < 10));

    // The loop only leaves a non-null node behind when the trail came back to the start or hit the
    // 10-node limit. That node is cleared, and attachedItem always ends as null here.
    if (this.attachedItem != null) {
      this.attachedItem.clear();
      this.attachedItem = null;
    }
  }





	private void updateWave() {
		switch (this.state) {
		case 0:
			this.attachedTo = null;
			this.attrs[3] = 0;
			if (this.attrs[5] != 3) {
				this.attrs[5] = 0;
			}
			if (this.attrs[5] == 3) {
				Actor.debugFlag = false;
			}
			// The state moves to 1 before any lookup, so this setup runs only once per wave.
			this.state = 1;
			// A negative attrs[4] means the wave has no attached object.
			if (this.attrs[4] >= 0) {
				this.attachedTo = GameScreen.findObjectSorted(this.attrs[4]);
			}
			if ((this.attachedTo != null) && (this.attachedTo.type == 100)
					&& (this.attachedTo.attrs[0] == 6)) {
				if (this.attrs[5] != 3) {
					this.attrs[5] = 2;
				}
				this.attrs[6] = globalTimer;
			}
			// Mode 1 locks the camera and scroll limits to the current view. State 2 restores them
			// when the wave ends.
			if (this.attrs[10] == 1) {
				GameScreen.cameraBounds[0] = GameScreen.viewRect[0] >> 8;
				GameScreen.cameraBounds[2] = GameScreen.viewRect[0] >> 8;
				Actor.limitMin[0] = GameScreen.viewRect[0] >> 8;
				Actor.limitMin[2] = GameScreen.viewRect[2] >> 8;
			}
			if (this.attrs[13] > 0) {
				this.animation = findItemById(this.attrs[13]);
				recordTrail();
			}
			break;
		case 1:
			if (!GameScreen.intersects(GameScreen.gameCore.areaRect, this.bounds)) {
				break;
			}
			boolean foundShield = false;

			for (int i = 0; i < GameScreen.spriteCount; i++) {
				Unit a = GameScreen.npcs[i];
				// Only types 30 and 31 that are not depleted count, and only if their group and
				// wave index match this wave.
				if (((a.type != 30) && (a.type != 31)) || (isDepleted(a))) {
					continue;
				}
				if (a.type == 30) {
					if ((a.attrs[8] != this.group)
							|| (a.attrs[9] != this.attrs[3])) {
						continue;
					}
					snapToAnchor(a);
				} else {
					if (a.type != 31) {
						continue;
					}
					if ((a.attrs[7] != this.group)
							|| (a.attrs[8] != this.attrs[3])) {
						continue;
					}
					snapToAnchor(a);
				}

				// Mode 3 removes its attached object once the timer has run out.
				if ((this.attrs[5] == 3)
						&& ((this.attachedTo == null) || (globalTimer <= 0))) {
					if (this.attachedTo != null) {
						this.attachedTo.markDead();
						this.attachedTo = null;
					}
				}
				if ((a.flags & 16) != 0) {
					// -17 clears only bit 0x10 and leaves the other flags intact.
					a.flags &= -17;
				}
				foundShield = true;
			}

			if (this.attrs[5] == 0) {
				if (!foundShield) {
					if (this.attrs[11] > 0) {
						this.attrs[12] += MathUtil.frameDelta;
						if (this.attrs[12] >= this.attrs[11]) {
							this.attrs[3] += 1;
							this.attrs[12] = 0;
							recordTrail();
						}
					} else {
						this.attrs[3] += 1;
						recordTrail();
					}
				}
			} else if ((this.attrs[5] == 2) && (this.attachedTo != null)) {
				// The wave advances in equal time slices as globalTimer counts down from attrs[6].
				// For example, with attrs[6]=300 and attrs[0]=3 waves, the next wave starts when
				// the timer reaches 200 (attrs[3]=0), then 100 (attrs[3]=1), then 0 (attrs[3]=2).
				int timeLimit = this.attrs[6] * (this.attrs[0] - this.attrs[3] - 1)
						/ this.attrs[0];
				if (globalTimer <= timeLimit) {
					this.attrs[3] += 1;
					recordTrail();
				}
			} else if ((this.attrs[5] == 3) && (!foundShield)) {
				this.state = 2;
			}
			// The wave finishes when the counter reaches the wave total, whatever the current
			// mode.
			if (this.attrs[3] >= this.attrs[0]) {
				this.state = 2;
			}
			break;
		case 2:
			if (this.attrs[10] == 1) {
				GameScreen.resetBounds(GameScreen.cameraBounds);
				Actor.resetLimitA();
			}

			// The table is dropped before markDead, so any pass still running sees no free slots.
			this.frameTable = null;
			markDead();
			break;
		case 3:
			this.state = 4;
			this.attrs[8] = 0;
			this.attrs[9] = 1;
			break;
		case 4:
			if (!GameScreen.intersects(GameScreen.gameCore.areaRect, this.bounds)) {
				break;
			}
			this.attrs[9] = 1;
			boolean allOut = true;
			int speedBoost = 0;
			for (int idx = 0; idx < GameScreen.spriteCount; idx++) {
				Unit a = GameScreen.npcs[idx];
				if (a.type == 1) {
					if (a.type == 1) {
						if (a.attrs[14] != this.group) {
							continue;
						}
						if (a.attrs[9] <= 0) {
							continue;
						}
						int freeSlot;
						int ft;
						if ((this.animation != null)
								&& (this.frameTable != null)
								&& (!a.isIdle())
								&& ((a.posX == a.attrs[3]) || (a.posY == a.attrs[4]))) {
							freeSlot = 0;
							for (int j = 0; j < this.frameTable.length; j++) {
								if (this.frameTable[j][0] >= 0) {
									freeSlot = 1;
									break;
								}
							}
							// move the unit to a random slot that is still free
							if (freeSlot != 0) {
								do {
									ft = MathUtil.randomInRange(0,
											this.frameTable.length);
								} while (this.frameTable[ft][0] < 0);
								a.posX = this.frameTable[ft][0];
								a.posY = this.frameTable[ft][1];
								this.frameTable[ft][0] = -1;
								a.turnToward(GameScreen.gameCore.posX,
										GameScreen.gameCore.posY);
							}
						}
					}

					sideCheck: {
						if (this.attrs[7] == 0) {
							if (a.posX < GameScreen.gameCore.posX) {
								break sideCheck;
							}
							a.flags |= 4;
							if ((a.flags & 0x10) != 0) {
								// viewRect is in 8-bit fixed point (camera bounds take it >> 8),
								// so 10240 places the unit 40 units beyond the right view edge.
								a.posX = (GameScreen.viewRect[2] + 10240);
							}
						} else if (this.attrs[7] == 1) {
							if (a.posX > GameScreen.gameCore.posX) {
								break sideCheck;
							}
							a.flags |= 4;
							if ((a.flags & 0x10) != 0) {
								a.posX = (GameScreen.viewRect[0] - 10240);
							}
						}

						if (this.attrs[8] == 0) {
							this.attrs[6] = 120;
						}
						this.attrs[8] = 1;
						if ((a.flags & 0x20) != 0) {
							// -33 clears only bit 0x20.
							a.flags &= -33;
						}
						if (((GameScreen.intersects(a.bounds, GameScreen.viewRect))
								&& ((a.flags & 0x10) == 0))
								|| (a.attrs[34] == 1)) {
							this.attrs[9] = 0;
							allOut = false;
							continue;
						}
						// At most 6 units are pushed back in per update, because speedBoost counts
						// them within this pass.
						if ((this.attrs[6] <= 0) && (speedBoost < 6)) {
							speedBoost += 1;
							if ((a.flags & 0x10) != 0) {
								a.flags &= -17;
							}
							a.attrs[34] = 1;
							a.flags |= 4;
							allOut = false;
							continue;
						}
						a.flags |= 16;
					}
					allOut = false;
				}
			}
			if (allOut) {
				this.state = 2;
				break;
			}
			if ((this.attrs[9] == 1) && (this.attrs[8] == 1)
					&& (this.attrs[6] <= 0)) {
				this.attrs[6] = 120;
			}
			if (this.attrs[6] > 0) {
				this.attrs[6] -= 2;
			}
			if (this.attrs[8] == 1) {
				if (this.attrs[7] == 0) {
					if (GameScreen.gameCore.speedX < 0) {
						this.attrs[6] += 2;
					} else if (GameScreen.gameCore.speedX > 0) {
						this.attrs[6] -= 1;
					}
				} else if ((this.attrs[7] == 1) && (GameScreen.gameCore.speedX > 0)) {
					if (GameScreen.gameCore.speedX > 0) {
						this.attrs[6] += 2;
					} else if (GameScreen.gameCore.speedX < 0) {
						this.attrs[6] -= 1;
					}
				}
			}
			if (this.attrs[6] < 0) {
				this.attrs[6] = 0;
			} else if (this.attrs[6] > 120) {
				this.attrs[6] = 120;
			}

			// The countdown in attrs[6] (0..120) is split into three 40-tick bands that pick
			// sequence 79, 80 or 81. For example, 50/40=1 gives 80, and 120/40=3 is capped to 2,
			// giving 81.
			int seq = this.attrs[6] / (120 / 3);
			if (seq > 2) {
				seq = 2;
			}
			seq += 79;
			setAction(seq, -1);
		}
	}

	private void updateTrigger() {
		switch (this.attrs[7]) {
		case 0:
			// attrs[3] records that the core has entered the zone. Leaving the zone acts only
			// after that has happened.
			if (GameScreen.intersects(GameScreen.gameCore.bounds2, this.bounds)) {
				this.flags &= -17;
				this.attrs[3] = 1;
			} else {
				if (this.attrs[3] != 1) {
					break;
				}
				if (this.attrs[4] == 1) {
					markDead();
					this.carriedSprite = null;
				} else {
					this.flags |= 16;
					this.carriedSprite = null;
				}
			}
			break;
		case 1:
			if (GameScreen.intersects(GameScreen.gameCore.bounds2, this.bounds)) {
				if ((this.flags & 0x20) == 0) {
					Unit a = GameScreen.gameCore.attachedTo;
					if ((a == null) || ((a.flags & 0x10) != 0)) {
						this.flags &= -17;
					} else {
						this.flags |= 16;
					}
				}
				this.attrs[3] = 1;
			} else if ((this.attrs[3] == 1)
					&& (this.attrs[4] == 1)) {
				markDead();
				this.carriedSprite = null;
			}
			break;
		case 2:
		case 5:
			if (GameScreen.intersects(GameScreen.gameCore.bounds2, this.bounds)) {
				this.flags &= -17;
				this.attrs[3] = 1;
			} else if (this.attrs[3] == 1) {
				if (this.attrs[4] == 1) {
					markDead();
					this.carriedSprite = null;
				} else {
					this.flags |= 16;
					this.carriedSprite = null;
				}
			}
			break;
		case 4:
			// This kind is removed only once its bounds fit fully inside the view.
			if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
				break;
			}
			markDead();
		}
	}

	private void updateAttack() {
		switch (this.state) {
		case 0:
			updateBoxes(0);
			int[] rect = GameScreen.gameCore.bounds2;
			// A unit with group -1 tests against the core's full bounds while that flag is set,
			// instead of zone A.
			if ((GameScreen.gameCore.isSpecialCell()) && (this.group == -1)) {
				rect = GameScreen.gameCore.bounds;
			}
			if ((GameScreen.intersects(this.areaRect, rect))
					&& (GameScreen.gameCore.state != 20)
					&& (GameScreen.gameCore.state != 21)) {
				if (mapFromKind(this.attrs[0]) > 0) {
					if (GameScreen.gameCore.attrs[11] > 0) {
						break;
					}
					// && binds tighter, so the prompt branch runs when the key is not held and the
					// kind is not 16, or whenever the core is already in state 85.
					if ((!GameScreen.isPressed(16416)) && (this.attrs[0] != 16)
							|| (GameScreen.gameCore.state == 85)) {
						if (GameScreen.gameCore.overrideFrame == -1) {
							GameScreen.gameCore.overrideFrame = 28;
						}
						if (ensureAttached(161, GameScreen.gameCore.posX,
								GameScreen.gameCore.posY)) {
							linkAttached();
						}
					} else {
						int itype = this.attrs[0];
						if (mapFromKind(itype) >= 0) {
							switch (itype) {
							case 7:
								GameScreen.gameCore.pickUpWeapon(this, 2);
								GameScreen.playSound(41);
								break;
							case 13:
								GameScreen.gameCore.pickUpWeapon(this, 3);
								GameScreen.playSound(41);
								break;
							case 15:
								GameScreen.gameCore.pickUpWeapon(this, 5);
								GameScreen.playSound(41);
								break;
							case 16:
								GameScreen.gameCore.pickUpWeapon(this, 4);
								GameScreen.playSound(41);
								break;
							}
						}
						playSoundFor(this.attrs[0]);
						this.state = 1;
						this.layer = 100;
						GameScreen.clearFlags(16416);
						GameScreen.gameCore.setState(85);
						if (GameScreen.gameCore.overrideFrame == 28) {
							GameScreen.gameCore.overrideFrame = -1;
						}
						unlinkAttached();
					}
				} else {
					applyReward(this.attrs[0]);

					playSoundFor(this.attrs[0]);
					this.state = 1;
					this.layer = 100;
				}
			} else {
				if (GameScreen.gameCore.overrideFrame == 28) {
					GameScreen.gameCore.overrideFrame = -1;
				}
				unlinkAttached();
			}
			// When attrs[1] is 1, attrs[2] counts down the item's lifetime, and at 0 the item is
			// removed through state 3.
			if (this.attrs[1] == 1) {
				this.attrs[2] -= 1;
				if (this.attrs[2] <= 0) {
					this.state = 3;
					if (GameScreen.gameCore.overrideFrame == 28) {
						GameScreen.gameCore.overrideFrame = -1;
					}
				}
			}
			break;
		case 1:
			if (this.attrs[10] == 0) {
				transferTo(this.attrs[13], false);
			}
			this.attrs[10] += 1;
			if (this.attrs[10] == 1) {
				// On the first tick only, the remaining distance is split into 8 equal integer
				// steps. Truncation can stop short of the target: a distance of 100 gives steps of
				// 12, covering 96 after 8 ticks.
				this.animFrame = (this.attrs[6] - this.screenX) / 8;
				this.animTick = (this.attrs[7] - this.screenY) / 8;
			}
			this.screenX += this.animFrame;
			this.screenY += this.animTick;
			restoreCell();
			// The flight takes 8 ticks to reach attrs[6], attrs[7], and then the item is removed.
			if (this.attrs[10] >= 8) {
				this.state = 3;
			}
			break;
		case 2:
			this.attrs[10] += 1;
			MathUtil.interpolate(this.attrs[4], this.attrs[5], this.attrs[8],
					this.attrs[9], this.attrs[6], this.attrs[7],
					this.attrs[10] * MathUtil.unitScale / 8);
			if (this.attrs[3] == 1) {
				this.screenX = MathUtil.bezierX;
				this.screenY = MathUtil.bezierY;
				restoreCell();
			} else {
				this.posX = MathUtil.fixedToInt(MathUtil.bezierX);
				this.posY = MathUtil.fixedToInt(MathUtil.bezierY);
			}
			// After 8 ticks of the curve, the item returns to state 0 on layer 20 with its counter
			// reset.
			if (this.attrs[10] >= 8) {
				this.state = 0;
				this.layer = 20;
				this.attrs[10] = 0;
			}
			break;
		case 3:
			markDead();
		}
	}

	private void updateAction2() {
		switch (this.attrs[1]) {
		case 16:
		case 17:
		case 32:
		case 36:
			if (this.lastCmd == 1) {
				int lastFrame = getCellIndex();
				// When the last command was 1, the current cell is re-issued with -1 after a
				// reset.
				setAction(-1, -1);
				setAction(lastFrame, -1);
			}
			// After 8 interpolation ticks, each kind switches to its follow-up sequence: 16 to 18,
			// 17 to 19, 32 to 33 and 36 to 37.
			if (this.attrs[2] > 8) {
				if (this.attrs[1] == 17) {
					this.attrs[1] = 19;
					setAction(19, 1);
				} else if (this.attrs[1] == 16) {
					this.attrs[1] = 18;
					setAction(18, 1);
				} else if (this.attrs[1] == 32) {
					this.attrs[1] = 33;
					setAction(33, 1);
				} else if (this.attrs[1] == 36) {
					this.attrs[1] = 37;
					setAction(37, 1);
				}
			} else {
				MathUtil.interpolate(GameScreen.toScreenX(this.attrs[4]),
						GameScreen.toScreenY(this.attrs[5]),
						GameScreen.toScreenX(this.attrs[6]),
						GameScreen.toScreenY(this.attrs[7]),
						GameScreen.toScreenX(this.attrs[8]),
						GameScreen.toScreenY(this.attrs[9]), this.attrs[2]
								* MathUtil.unitScale / 8);
				this.screenX = MathUtil.bezierX;
				this.screenY = MathUtil.bezierY;
				restoreCell();
				this.attrs[2] += 1;
			}
			break;
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			// shift the trail history back by one entry
			for (int i = 4; i != 0; i--) {
				this.attrs[10 + i * 3] = this.attrs[(10 + i * 3 - 3)];
				this.attrs[10 + i * 3] += 1;
				if (this.attrs[10 + i * 3] >= 22) {
					this.attrs[10 + i * 3] = 22;
				}
				this.attrs[(10 + i * 3 + 1)] = this.attrs[(10 + i * 3 - 3 + 1)];
				this.attrs[(10 + i * 3 + 2)] = this.attrs[(10 + i * 3 - 3 + 2)];
			}
			if ((this.attrs[2] > 20)
					|| (GameScreen.intersects(GameScreen.gameCore.areaRect,
							this.bounds))) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 14);
				markDead();
			} else if (this.attrs[2] < 0) {
				// While attrs[2] is negative, it rises by 2 per tick, and speed is cleared only if
				// the middle check lands exactly on 0. Starting at -3, the values go -2, -1, then
				// 0, which stops the unit. An even start steps over 0 and the unit keeps its
				// speed.
				applyMotion();
				this.attrs[2] += 1;
				if (this.attrs[2] == 0) {
					this.speedX = 0;
					this.speedY = 0;
				}
				this.attrs[2] += 1;
			} else {
				MathUtil.interpolate(GameScreen.toScreenX(this.attrs[4]),
						GameScreen.toScreenY(this.attrs[5]),
						GameScreen.toScreenX(this.attrs[6]),
						GameScreen.toScreenY(this.attrs[7]),
						GameScreen.toScreenX(this.attrs[8]),
						GameScreen.toScreenY(this.attrs[9]), this.attrs[2]
								* MathUtil.unitScale / 20);
				this.screenX = MathUtil.bezierX;
				this.screenY = MathUtil.bezierY;
				restoreCell();
				this.attrs[10] = 20;
				this.attrs[11] = this.posX;
				this.attrs[12] = this.posY;
				this.speedX += 1;
				if (this.speedX > 3) {
					this.speedY += 1;
					if (this.speedY >= 4) {
						this.speedY = 4;
					}
				}
				if (this.speedY <= 0) {
					this.speedY = 1;
				}
				// speedY stays within 1..4 here, so attrs[2] always moves forward. The flight ends
				// once it passes 20 or the unit touches the core.
				this.attrs[2] += this.speedY;
				// For the first half of the flight, the facing follows the start-to-control-point
				// direction. After that it aims from the current position to the end point.
				if (this.attrs[2] <= 10) {
					int idx = MathUtil.computeAngle(this.attrs[6]
							- this.attrs[4], this.attrs[7] - this.attrs[5]);
					idx = computeAngleBucket(idx);
					this.sprite.setSequence(idx + 23, -1);
				} else {
					int idx = MathUtil.computeAngle(this.attrs[8] - this.posX,
							this.attrs[9] - this.posY);
					idx = computeAngleBucket(idx);
					this.sprite.setSequence(idx + 23, -1);
				}
			}
			break;
		case 33:
		case 35:
		case 39:
			break;
		case 37:
			if (this.sprite.isDone()) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, true,
						false, 38);
				markDead();
			}
			break;
		case 40:
			break;
		case 41:
		case 52:
			updateBoxes(0);
			// A zero-width zone means the current frame has no hit box, so no overlap test is
			// done.
			if (this.areaRect[0] != this.areaRect[2]) {
				for (int i = 0; i < GameScreen.activeEffects; i++) {
					GameScreen.spriteList[i].updateBoxes(1);
					if (GameScreen.intersects(this.areaRect,
							GameScreen.spriteList[i].bounds2)) {
						applyHit(GameScreen.spriteList[i], 50, 3, 3);
					}
				}
			}
			break;
		case 43:
		case 59:
		case 61:
			if (this.lastCmd == 1) {
				int lastFrame = getCellIndex();
				setAction(-1, -1);
				setAction(lastFrame, -1);
			}
			MathUtil.interpolate(this.attrs[4], this.attrs[5], this.attrs[6],
					this.attrs[7], this.attrs[8], this.attrs[9], this.attrs[2]
							* MathUtil.unitScale / 8);
			this.screenX = MathUtil.bezierX;
			this.screenY = MathUtil.bezierY;
			restoreCell();
			this.attrs[2] += 1;
			// This runs 9 ticks (attrs[2] 0..8) before 59 becomes 60, or 43 and 61 end with effect
			// 49.
			if (this.attrs[2] <= 8)
				break;
			if (this.attrs[1] == 59) {
				this.attrs[1] = 60;
				setAction(60, 1);
			} else if (this.attrs[1] == 61) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 49);
				markDead();
			} else if (this.attrs[1] == 43) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 49);
				markDead();
			}
			break;
		case 46:
			this.screenX = this.attrs[4];
			restoreCell();
			applyMotion();
			if (this.attrs[2] >= 0) {
				this.attrs[2] += 1;
				if (this.attrs[2] > 8) {
					// Kinds 46 and 48 alternate. 48 hands back with attrs[2]=-1, so 46 then drifts
					// attrs[4] left by 8 per tick.
					this.attrs[1] = 48;
					setAction(48, 1);
				}
			} else {
				this.attrs[4] -= 8;
			}
			if (GameScreen.intersects(this.bounds, GameScreen.gameCore.bounds2)) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, true,
						false, 49);
				markDead();
			} else if ((this.posX < GameScreen.viewRect[0])
					|| (this.posY > GameScreen.viewRect[3])) {
				markDead();
			}
			break;
		case 48:
			this.screenX = this.attrs[4];
			this.attrs[4] -= 4;
			restoreCell();
			if (this.sprite.isDone()) {
				this.attrs[2] = -1;
				this.attrs[1] = 46;
				setAction(46, 1);
				this.layer = GameScreen.gameCore.layer;
				// This halves the vertical speed for each return to 46.
				this.speedY >>= 1;
			}
			break;
		case 49:
			this.speedY = 0;
			this.speedX = 0;
			updateBoxes(0);
			if ((this.areaRect[0] != this.areaRect[2])
					&& (GameScreen.intersects(this.areaRect,
							GameScreen.gameCore.areaRect))) {
				applyHit(GameScreen.gameCore, 50, 3, 3);
				GameScreen.gameCore.setStunTimer(5);
			}
			break;
		case 47:
			break;
		case 45:
			break;
		case 50:
			break;
		case 56:
			int s = this.sprite.getFrameCount() << 1;
			// Alpha rises by 255 over twice the sequence length. For example, 10 frames gives
			// s=20, so the alpha rises by 12 per tick.
			GameScreen.backgroundAlpha += 255 / s;
			if (GameScreen.backgroundAlpha >= 255) {
				GameScreen.backgroundAlpha = 255;
			}

			if (this.sprite.isDone()) {
				markDead();
			}
			break;
		case 5:
		case 9:
		case 10:
			setAction(this.attrs[1], -1);
			alertNearbyUnits(20, 1, true);
			if (!GameScreen.intersects(this.bounds, GameScreen.viewRect)) {
				markDead();
			}
			break;
		case 11:
			alertNearbyUnits(50, 6, true);
			break;
		case 18:
		case 19:
			if (this.sprite.isDone()) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 15);
				markDead();
				unlinkAttached();
			} else if ((GameScreen.intersects(GameScreen.gameCore.bounds2,
					this.bounds)) && (GameScreen.gameCore.carried == null)
					&& (GameScreen.gameCore.partner == null)) {
				if (ensureAttached(84, GameScreen.gameCore.posX, GameScreen.gameCore.posY)) {
					linkAttached();
				}
				// Holding the key takes the item, but only while the core carries nothing and has
				// no partner.
				if (GameScreen.isKeyDown(524288)) {
					GameScreen.gameCore.setState(42);
					markDead();
					unlinkAttached();
				}
			}
			break;
		default:
			alertNearbyUnits(50, 3, true);
		}
	}

	private void checkInteract() {
		switch (this.attrs[0]) {
		case 0:
		case 3:
			if (((GameScreen.gameCore.state != 2) && (GameScreen.gameCore.state != 1))
					|| (!GameScreen.containsPoint(GameScreen.gameCore.posX,
							GameScreen.gameCore.posY, this.bounds))) {
				break;
			}
			boolean trigger = false;
			// Modes 1 and 3 fire only while the core is collidable, and modes 0 and 2 fire only
			// while it is not.
			if (((this.attrs[3] == 1) || (this.attrs[3] == 3))
					&& (GameScreen.gameCore.isCollidable())) {
				trigger = true;
			} else if (((this.attrs[3] == 0) || (this.attrs[3] == 2))
					&& (!GameScreen.gameCore.isCollidable())) {
				trigger = true;
			}
			if (!trigger) {
				break;
			}
			GameScreen.playSound(27);
			if (this.attrs[0] != 0) {
				break;
			}
			GameScreen.gameCore.targetPoint = findItemById(this.attrs[4]);
			GameScreen.gameCore.setState(31);
			// This is true only for attrs[3] 2 or 3. Addition binds before the shift, so this
			// centers x at (bounds[0]+bounds[2])/2.
			if ((this.attrs[3] != 1) && (this.attrs[3] != 0)
					&& ((this.attrs[3] == 2) || (this.attrs[3] == 3))) {
				GameScreen.gameCore.posX = (this.bounds[0] + this.bounds[2] >> 1);
			}
			GameScreen.gameCore.stateTimer = 0;
		}
	}

	private void updateCutscene() {
		switch (this.attrs[0]) {
		case 10:
			switch (this.state) {
			case 0:
				if (this.sprite.isDone()) {
					this.state = 1;
					setAction(1, 1);
				}
				break;
			case 1:
				if ((!GameScreen.intersects(this.bounds, GameScreen.viewRect))
						|| (this.sprite.isDone())) {
					markDead();
				}
				break;
			}
			break;
		case 29:
			switch (this.state) {
			case 0:
				addFlag(48);
				setAction(0, 1);
				break;
			case 1:
				if (this.sprite.isDone()) {
					this.state = 2;
					setAction(1, 1);
					this.attrs[5] = 51;
				}
				break;
			case 2:
				if (MathUtil.frameCounter % 13 == 0) {
					GameScreen.playSound(11);
				}
				GameScreen.startShake(2, 4, 2);

				// The step is negated once alpha reaches the top, so alpha then falls. At the
				// bottom, alpha is only clamped to 0 and the step keeps its sign.
				GameScreen.backgroundAlpha += this.attrs[5];
				if (GameScreen.backgroundAlpha >= 255) {
					this.attrs[5] = (-this.attrs[5]);
				} else if (GameScreen.backgroundAlpha <= 0) {
					GameScreen.backgroundAlpha = 0;
				}

				if (this.sprite.isDone()) {
					this.state = 3;
				}
				updateBoxes(0);
				GameScreen.gameCore.updateBoxes(0);
				if ((!GameScreen.isZeroRect(this.areaRect))
						&& (GameScreen.intersects(this.areaRect,
								GameScreen.gameCore.areaRect))) {
					applyHit(GameScreen.gameCore, calcSkillValue(29), 0, 29);
				}
				break;
			case 3:
				// The cutscene loops back to state 0, which prepares effect 48 again.
				this.state = 0;
			}
			break;
		case 26:
			GameScreen.gameCore.updateBoxes(1);
			updateBoxes(1);
			switch (getCellIndex()) {
			case 4:
				if (GameScreen.intersects(GameScreen.gameCore.bounds2, this.bounds2)) {
					setAction(54, 1);
				} else {
					for (int i = 0; i < GameScreen.activeEffects; i++) {
						Unit a = GameScreen.spriteList[i];
						if ((this.group != a.group)
								&& ((a.type == 30) || (a.type == 31) || (a.type == 27))) {
							a.updateBoxes(1);
							if (GameScreen.intersects(this.bounds2, a.bounds2)) {
								setAction(54, 1);
							}
						}
					}
				}
				break;
			case 5:
				if (GameScreen.intersects(this.bounds2, GameScreen.gameCore.bounds2)) {
					applyHit(GameScreen.gameCore, 27, 1, 31);
					GameScreen.gameCore.setStunTimer(13);
				} else {
					for (int i = 0; i < GameScreen.activeEffects; i++) {
						Unit a = GameScreen.spriteList[i];
						if ((this.group != a.group)
								&& ((a.type == 30) || (a.type == 31) || (a.type == 27))) {
							a.updateBoxes(1);
							if (GameScreen.intersects(this.bounds2, a.bounds2)) {
								a.applyHit(a, 27, 5, 31);
							}
						}
					}
				}
				break;
			case 53:
				if (this.sprite.isDone()) {
					setAction(4, -1);
				}
				break;
			case 54:
				if (this.sprite.isDone()) {
					setAction(5, -1);
				}
				break;
			case 59:
				this.screenX = 0;
				setAction(60, -1);
				restoreCell();
				break;
			case 60:
				this.screenX += 5;
				restoreCell();
				if (hasRouteMatch(4)) {
					if ((isCollidingItem()) || (consumeFlagBit())) {
						spawnChild(true);
					}
				}
				// The unit is removed once it scrolls past x=360, or past -40 for the leftward
				// case below.
				if (this.screenX >= 360) {
					markDead();
				}
				break;
			case 61:
				this.screenX = 320;
				setAction(62, -1);
				restoreCell();
				break;
			case 62:
				this.screenX -= 5;
				restoreCell();
				if (hasRouteMatch(4)) {
					if ((isCollidingItem()) || (consumeFlagBit())) {
						spawnChild(true);
					}
				}

				if (this.screenX <= -40) {
					markDead();
				}
				break;
			case 109:
			case 110:
			case 111:
				if (this.sprite.isDone()) {
					// Cells 109, 110 and 111 play in order, and after 111 an effect spawns and the
					// unit is removed.
					if (getCellIndex() == 111) {
						GameScreen.spawnEffect(this.posX, this.posY, -1, true, true,
								false, 15);
						markDead();
					} else {
						setAction(getCellIndex() + 1, 1);
					}
				}
				break;
			}
		}
	}
  private static boolean alerted = false;
  // Five samples of (posX, posY, cell index, frame), oldest first

  private void updateIdleState()
  {
    switch (this.state) {
    case 0:
      if (this.attrs[5] == 0) {
        setMoveState(3);
      } else if (this.attrs[5] == 1) {
        if (this.attrs[8] <= 0) {
          this.attrs[8] += this.attrs[5];
          setMoveState(3);
        } else {
          setMoveState(1);
        }
      } else if (this.attrs[5] == 2) {
        setMoveState(1);
      } else if (this.attrs[5] == 3) {
        setMoveState(1);
      } else if (this.attrs[5] == 4) {
        setMoveState(3);
      } else if (this.attrs[5] == 5) {
        this.attachedItem = findItemById(this.attrs[9]);
        setMoveState(3);
      }

      break;
    case 1:
      if (this.attrs[5] == 1) {
        // In mode 1, attrs[8] counts down by frame time; leftover time is carried into the reload
        // from attrs[7] so the period does not drift.
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          this.attrs[8] += this.attrs[7];
          setMoveState(2);
        }
      } else if ((this.attrs[5] == 2) && (
        (isCollidingItem()) || (consumeFlagBit())))
      {
        setMoveState(2);
      }

      break;
    case 2:
      if (this.sprite.isDone())
        setMoveState(3);
      break;
    case 3:
      if (this.attrs[5] == 1) {
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          // Leaving state 3 reloads the timer from attrs[6], so attrs[6] and attrs[7] set how long
          // states 3 and 1 last.
          this.attrs[8] += this.attrs[6];
          setMoveState(1);
        }
      } else if (this.attrs[5] == 3) {
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          // Mode 3 waits only once: the timer is pinned at 0 and not reloaded.
          this.attrs[8] = 0;
          setMoveState(1);
        }
      }
      else if (this.attrs[5] == 5) {
        // attrs[10] is moved 8 bits left into fixed point before it is used as a per-frame step.
        advancePath(this.attrs[10] << 8, MathUtil.frameDelta);
        updateBoxes(2);
      }
      break;
    case 4:
      if (this.sprite.isDone())
        setMoveState(1);
      break;
    }
  }

  private void updateSelection()
  {
    updateBoxes(0);

    // Only one unit at a time can hold the player as its partner; it is released once the player
    // leaves this unit's area.
    if ((GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, this.areaRect)) && (GameScreen.gameCore.partner == null))
    {
      GameScreen.gameCore.partner = this;
      GameScreen.gameCore.setState(35);
      GameScreen.setViewMode(3);
      GameScreen.gameCore.speedX = 0;
      GameScreen.gameCore.speedY = 0;
    } else if ((!GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, this.areaRect)) && 
      (GameScreen.gameCore.partner == this))
    {
      GameScreen.gameCore.partner = null;
    }

    if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner == this))
    {
      // While paired, the player is held at the vertical middle of this unit's area.
      GameScreen.gameCore.posY = ((this.areaRect[1] + this.areaRect[3]) >> 1);
    }

    if ((this.speedX != 0) && (this.speedY != 0))
    {
      this.attrs[4] = 1;
      this.attrs[5] = 1;
    }

    applyMotion();
  }

  private void updateSpawnState()
  {
    switch (this.state) {
    case 0:
      if (this.attrs[1] > 0) {
        if (GameScreen.helpPanel == null) {
          GameScreen.helpPanel = GameScreen.findObjectSorted(this.attrs[1]);
        }
        if (GameScreen.helpPanel == null) {
          // The followed object no longer exists, so state 1 removes this marker on the next
          // update.
          this.state = 1;
          break;
        }
        this.posX = GameScreen.helpPanel.posX;
        this.posY = GameScreen.helpPanel.posY;
        if (GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect)) {
          // Once the followed object is inside the view, state 2 just tracks it and shows no edge
          // marker.
          this.state = 2;
          break;
        }
      }
      else if (GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect)) {
        this.state = 1;
        break;
      }

      // The view centre is the player's tile position plus (160, 120), shifted left 8 bits into
      // the same fixed-point units as posX and posY.
      int pointX = GameScreen.playerX + 160 << 8;
      int pointY = GameScreen.playerY + 120 << 8;
      // Adding half of a 45-degree step before dividing rounds the angle to the nearest of eight
      // directions; the result is then folded into 0..8 by the modulo below.
      int direction = (MathUtil.computeAngle(this.posX - pointX, this.posY - pointY) + AngleConstants.ANGLE_23) / AngleConstants.ANGLE_45;
      int distance = GameScreen.distanceBetweenCells(pointX, pointY, this.posX, this.posY) / 320;
      // Range buckets: farther than 2 units maps to 0, 1 to 2 maps to 1, and under 1 maps to 2.
      // The sequence index is 52 + direction + 9 * range, so for direction 3 at range 1 it is 52 +
      // 3 + 9 = 64.
      int range = distance > 2 ? 0 : (distance >= 1) && (distance <= 2) ? 1 : 2;

      this.attrs[2] = (52 + direction % 9 + range * 9);

      // The marker rectangle is the view inset by 7680 on each side, which is 30 pixels once the
      // 8-bit fixed point is removed, so 15360 comes off each width and height.
      int rectX = GameScreen.viewRect[0] + 7680;
      int rectY = GameScreen.viewRect[1] + 7680;
      int rectW = GameScreen.viewRect[2] - GameScreen.viewRect[0] - 15360;
      int rectH = GameScreen.viewRect[3] - GameScreen.viewRect[1] - 15360;

      // Clip the line from the view centre to the unit against the inner view rect;
      // the crossing point becomes the marker position
      int hit = MathUtil.segmentHitsRect(pointX, pointY, this.posX, this.posY, rectX, rectY, rectW, rectH);
      if (hit != 0)
      {
        // Of the two crossings, pick the one lying between the centre and the unit on this axis;
        // if neither does, the coordinate drops to 0.
        if (pointX > this.posX) {
          if (MathUtil.intersectResult[0][0] < pointX) pointX = MathUtil.intersectResult[0][0];
          else if (MathUtil.intersectResult[1][0] < pointX) pointX = MathUtil.intersectResult[1][0]; else
            pointX = 0;
        }
        else if (pointX < this.posX) {
          if (MathUtil.intersectResult[0][0] > pointX) pointX = MathUtil.intersectResult[0][0];
          else if (MathUtil.intersectResult[1][0] > pointX) pointX = MathUtil.intersectResult[1][0]; else {
            pointX = 0;
          }

        }

        if (pointY > this.posY) {
          if (MathUtil.intersectResult[0][1] < pointY) pointY = MathUtil.intersectResult[0][1];
          else if (MathUtil.intersectResult[1][1] < pointY) pointY = MathUtil.intersectResult[1][1]; else
            pointY = 0;
        }
        else if (pointY < this.posY) {
          if (MathUtil.intersectResult[0][1] > pointY) pointY = MathUtil.intersectResult[0][1];
          else if (MathUtil.intersectResult[1][1] > pointY) pointY = MathUtil.intersectResult[1][1];
          else
            pointY = 0; }
      } else {
        // With no crossing the marker goes to the origin rather than keeping a stale point.
        pointY = pointX = 0;
      }
      this.screenX = GameScreen.toScreenX(pointX);
      this.screenY = GameScreen.toScreenY(pointY);

      setAction(this.attrs[2], -1);

      break;
    case 1:
      markDead();
      break;
    case 2:
      if (this.attrs[1] > 0) {
        if (GameScreen.helpPanel == null) {
          GameScreen.helpPanel = GameScreen.findObjectSorted(this.attrs[1]);
        }
        if (GameScreen.helpPanel == null) {
          this.state = 1;
        }
        else {
          this.posX = GameScreen.helpPanel.posX;
          this.posY = GameScreen.helpPanel.posY;
          // It has left the view again, so state 0 rebuilds the edge marker.
          if (!GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect))
            this.state = 0;
        }
      }
      break;
    }
  }

  private boolean isWalkable()
  {
    // Cell 14 counts as walkable and cell 5 does not; otherwise only cells 0 to 7 do. The first
    // two checks must come before the range check, because 5 lies inside it.
    return getCellIndex() == 14 ? true : getCellIndex() == 5 ? false : (getCellIndex() >= 0) && (getCellIndex() <= 7);
  }

  private boolean isActive2() {
    return this.attrs[4] == 1;
  }

  private void computeSpeed()
  {
    this.attrs[6] = GameScreen.gameCore.walkSpeed;
    // The speed is drawn from two thirds of the base speed up to the full base speed; collidable
    // units move in the negative x direction.
    int speed = MathUtil.randomInRange(this.attrs[6] * 2 / 3, this.attrs[6]);
    this.speedX = (isCollidable() ? -speed : speed);
  }

  private static void shakeScreen() {
    GameScreen.startRandomShake(0, 1, 1, 1, 13);
  }

  private void moveToSelected() {
    if (!isIdle2()) {
      if ((GameScreen.gameCore.isRiding()) && (GameScreen.gameCore.followTarget == this) && (this.state == 3)) {
        if (ensureAttached(92, this.posX + this.speedX, this.bounds[1]))
          linkAttached();
      } else {
        unlinkAttached();
      }
    }
  }

  private void updateState2()
  {
    switch (this.state) {
    case 0:
      if (isIdle2()) {
        alerted = false;
        this.state = 2;
        if (isActive2()) {
          GameScreen.showHint(GameScreen.hintId, 0);
          computeSpeed();
          this.attrs[5] = 2;
        }
      }
      else if (GameScreen.infoPanel == this) {
        this.state = 3;
        this.attrs[6] = (GameScreen.gameCore.walkSpeed + 1536);
        this.speedX = this.attrs[6];
      } else {
        this.state = 1;
      }
      break;
    case 1:
      if (GameScreen.gameCore.isRiding()) {
        moveToSelected();
      } else {
        if (ensureAttached(34, this.posX, this.posY))
          linkAttached();
        if ((GameScreen.gameCore.partner == null) && (GameScreen.intersects(GameScreen.gameCore.areaRect, this.bounds))) {
          if (ensureAttached(15, GameScreen.gameCore.posX, GameScreen.gameCore.posY))
            linkAttached();
          if (GameScreen.isKeyDown(16416)) {
            GameScreen.gameCore.addFollower(this);
            unlinkAttached();
          }
        }
      }

      break;
    case 2:
      if (GameScreen.infoPanel == this) {
        saveCell();
        // Past 40 pixels off the left edge, the unit returns to state 0 and sets flags 32 and 16,
        // but only if buffer 4 is not available.
        if ((this.screenX < -40) && (!checkBufferAvailable(4))) {
          this.state = 0;
          addFlag(32);
          addFlag(16);
        }
      }

      applyMotion();

      if ((!isActive2()) && (this.screenX < -40)) {
        checkBufferAvailable(4);
      }
      if (isActive2()) {
        if (checkBufferAvailable(1)) {
          shakeScreen();
        }
        if (!alerted) {
          boolean flag = false;
          // alerted becomes true only when every active type-33 unit is past the left edge with
          // buffer 4 unavailable; one unit that is not stops the scan.
          for (int i = 0; i < GameScreen.spriteCount; i++) {
            Unit unit = GameScreen.npcs[i];
            if ((unit.type != 33) || (!unit.isActive2()))
              continue;
            if ((unit.screenX < -40) && (!unit.checkBufferAvailable(4))) {
              flag = true;
            }
            else {
              flag = false;
              break;
            }
          }
          alerted = flag;
        }

        if (!alerted)
        {
          if ((this.frameIndex == 1) && (MathUtil.frameCounter % 26 == 0)) {
            GameScreen.playSound(38);
          }
        }
        else if ((this.screenX < -40) && (!checkBufferAvailable(4)))
        {
          this.attrs[3] += 1;
          if (this.attrs[3] >= this.attrs[2]) {
            GameScreen.setShakeFrames(13);
            shakeScreen();
            // attrs[5] counts the remaining passes. When it reaches 0 the unit is removed;
            // otherwise it respawns 640 to 960 pixels from the left edge at a new speed and a
            // random frame.
            this.attrs[5] -= 1;
            if (this.attrs[5] <= 0) {
              markDead();
            } else {
              this.attrs[3] = 0;
              computeSpeed();
              GameScreen.showHint(GameScreen.hintId, 0);
              this.screenX = (320 + MathUtil.randomInRange(320, 640));
              // The screen position plus the layer offset is turned back into fixed point, so posX
              // matches the new screenX.
              this.posX = (this.screenX + TileLayer.getOffsetX(1) << 8);

              this.sprite.resetFrame(MathUtil.randomInRange(0, this.sprite.getFrameCount()));
              if (this.frameIndex == 1) {
                GameScreen.playSound(38);
              }
            }
          }
        }
        else if ((this.frameIndex == 1) && (MathUtil.frameCounter % 26 == 0)) {
          GameScreen.playSound(38);
        }
      }

      if ((GameScreen.gameCore.state != 57) && (isIdle2())) {
        updateBoxes(2);
        if ((!GameScreen.isZeroRect(this.bounds3)) && (GameScreen.intersects(this.bounds3, GameScreen.gameCore.areaRect))) {
          applyHit(GameScreen.gameCore, calcSkillValue(25), 13, 25);
        }
      }

      break;
    case 3:
      moveToSelected();
      saveCell();
      // From 192 pixels on, the unit drops the boosted speed (base + 1536) it was given on
      // entering state 3 and uses the base speed.
      if (this.screenX >= 192) {
        this.attrs[6] = GameScreen.gameCore.walkSpeed;
        this.speedX = this.attrs[6];
      }
      applyMotion();
      break;
    case 4:
      if (GameScreen.gameCore.partner == this) {
        this.posX = GameScreen.gameCore.posX;
        this.posY = GameScreen.gameCore.posY;
      } else if (this.downNeighbor != null) {
        this.posX = this.downNeighbor.posX;
        this.posY = this.downNeighbor.posY;
      } else {
        this.state = 1;
      }
      break;
    }
  }

  private void adjustForParent(int[] point) {
    if ((this.carried != null) && (this.carried.type == 38)) {
      point[0] = GameScreen.clamp2(point[0], this.carried.bounds2[0], this.carried.bounds2[2]);
      point[1] = GameScreen.clamp2(point[1], this.carried.bounds2[1], this.carried.bounds2[3]);
    }
  }

  private void resetToIdle() {
    this.downNeighbor = null;
    if (this.attrs[3] == 0)
      this.state = 5;
    else if (this.attrs[3] == 3)
      this.state = 5;
    else this.state = 2;

    if (this.attrs[3] != 3) {
      this.attrs[7] = GameScreen.gameCore.backSpeed;
      this.speedX = this.attrs[7];
    }
  }

  private void moveTowardTarget() {
    if (GameScreen.gameCore.followTarget == this) {
      if (ensureAttached(92, this.posX + this.speedX, this.bounds[1]))
        linkAttached();
    } else {
      unlinkAttached();
    }
  }

  private void updateLogic() {
    if (!isSelectedTarget()) {
      switch (this.state) {
      case 0:
        if (this.attrs[3] == 3) {
          this.state = 1;
        } else {
          this.state = 2;
          this.attrs[7] = GameScreen.gameCore.backSpeed;
          this.speedX = this.attrs[7];
        }
        return;
      case 1:
        if ((this.attrs[3] != 3) && (GameScreen.gameCore.partner == null) && (GameScreen.intersects(GameScreen.gameCore.areaRect, this.bounds))) {
          if (ensureAttached(92, this.posX, this.bounds[1])) {
            linkAttached();
          }

          if (GameScreen.isKeyDown(1)) {
            GameScreen.gameCore.addFollower(this);
            unlinkAttached();
          }
        } else if ((this.attrs[3] != 3) && 
          (ensureAttached(34, this.posX, this.bounds[1])))
        {
          linkAttached();
        }

        return;
      case 2:
        moveTowardTarget();
        if (this.attrs[3] == 3) {
          this.posX = GameScreen.gameCore.posX;
          this.posY = GameScreen.gameCore.posY;
        } else {
          this.attrs[7] = GameScreen.gameCore.backSpeed;
          this.speedX = this.attrs[7];
          // Steering band: inside 140..180 the unit goes straight, left of 138 it turns positive,
          // and right of 180 it turns negative. The 138..140 gap also gives 0 through the final
          // else.
          if ((this.screenX > 140) && (this.screenX < 180)) {
            this.turnRate = 0;
          } else if (this.screenX < 138) {
            this.turnRate = 512;
          } else if (this.screenX > 142) {
            this.turnRate = -512;
          } else {
            this.turnRate = 0;
          }
          applyMotion();
        }

        return;
      case 3:
        break;
      case 4:
        if (this.sprite.isDone()) {
          setAction(1, -1);
          this.state = 3;
        }

        break;
      case 5:
        if (this.carriedSprite == null) {
          this.carriedSprite = new TileLayer(GameScreen.animSheets[3], this.screenX, this.screenY);

          this.carriedSprite.setSequence(66, -1);
        }

        // The offset rises by 5 each frame, so the abs <= 5 check passes only while it is between
        // -5 and 5, meaning the drop ends on the frame the offset crosses zero.
        this.heightOffset += 5;
        if (GameScreen.gameCore.partner == this) {
          GameScreen.gameCore.heightOffset = this.heightOffset;
        }
        if (Math.abs(this.heightOffset) <= 5) {
          if (this.attrs[3] == 3)
          {
            if (GameScreen.gameCore.partner == this) {
              GameScreen.gameCore.applyHit(this, 30, 13);
              GameScreen.gameCore.partner = null;
              GameScreen.gameCore.heightOffset = 0;
            }
          }
          else if (GameScreen.gameCore.partner == this) {
            // downNeighbor is read without a null check here, so this path assumes a unit that is
            // not type 3 always has one while paired.
            this.posX = this.downNeighbor.posX;
            this.posY = this.downNeighbor.posY;
            GameScreen.gameCore.applyHit(this, 9999, 13);
            GameScreen.gameCore.partner = null;
            GameScreen.gameCore.heightOffset = 0;
          }

          GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 64);
          GameScreen.spawnSprite(this.posX, this.posY, 21, 10);
          markDead();
        }

        applyMotion();
        return;
      default:
        return;
      }

      // States 3 and 4: ride along with the player or the node below
      moveTowardTarget();
      if (GameScreen.gameCore.partner == this) {
        if (GameScreen.gameCore.state != 68) {
          this.posX = GameScreen.gameCore.posX;
          this.posY = GameScreen.gameCore.posY;
        }
        if (this.attrs[3] == 2) {
          // attrs[4] is a countdown: type 2 empties it every frame, and type 3 empties it only
          // while the player's attrs[2] is at or below 0.
          if (--this.attrs[4] <= 0) {
            this.state = 5;
          }
        } else if ((this.attrs[3] == 3) && (GameScreen.gameCore.attrs[2] <= 0) && (--this.attrs[4] <= 0)) {
          this.state = 5;
        }
      } else if (this.downNeighbor != null) {
        this.posX = this.downNeighbor.posX;
        this.posY = this.downNeighbor.posY;
      } else if (this.attrs[3] == 3) {
        this.state = 5;
      } else {
        this.state = 1;
      }
    }
  }

  private boolean isNearTarget2()
  {
    GameScreen.gameCore.saveCell();
    GameScreen.gameCore.partner.saveCell();
    saveCell();
    // All three units save their cell first so that the screenX values compare in current screen
    // pixels; within 10 pixels counts as near.
    return MathUtil.absValue(GameScreen.gameCore.partner.screenX - this.screenX) <= 10;
  }

  private void updateCycle()
  {
    if (GameScreen.hasShieldFlag()) {
      switch (this.state) {
      case 0:
        this.screenY = 0;
        this.posY = (this.screenY + TileLayer.getOffsetY(1) << 8);
        this.speedX = 908;
        addFlag(4);
        transitionStateD(6);
        break;
      case 3:
        // 908 is the cruise speed; the turn rate pulls speedX back toward it, and the clamp below
        // keeps the result between 256 and 1560.
        this.turnRate = (this.speedX == 908 ? 0 : this.speedX > 908 ? -1024 : 1280);
        if (isNearTarget2())
          transitionStateD(7);
        break;
      case 5:
        this.turnRate = 1280;
        this.attrs[2] += MathUtil.frameDelta;
        if (this.attrs[2] >= this.attrs[3]) {
          this.attrs[2] = 0;
          transitionStateD(3);
        }
        break;
      case 6:
        this.turnRate = -1024;
        this.attrs[4] += MathUtil.frameDelta;
        if (this.attrs[4] >= this.attrs[5]) {
          this.attrs[4] = 0;
          transitionStateD(3);
        }
        break;
      case 7:
        if (isNearTarget2()) {
          if (this.carriedSprite == null) {
            this.carriedSprite = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

            this.carriedSprite.setSequence(3, -1);
            GameScreen.playSound(11);
          }

          if (this.effect == null) {
            this.effect = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

            this.effect.setSequence(17, -1);
          }

          if (MathUtil.frameCounter % 16 == 0) {
            // The meter rises by 40 every 16 frames, so three steps (40, 80, 120) fill it. It is
            // capped at 100 before the transfer.
            this.attrs[8] += 40;
            GameScreen.playSound(11);
          }

          if (this.attrs[8] >= 100) {
            this.attrs[8] = 100;
            this.carriedSprite = null;
            this.effect = null;
            transitionStateD(0);
            transferTo(this.attrs[9], false);
            return;
          }

          if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.carriedSprite != null)) {
            GameScreen.gameCore.partner.carriedSprite.setSequence(185, -1);
          }
        }
        else
        {
          this.carriedSprite = null;
          this.effect = null;

          if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.carriedSprite != null)) {
            GameScreen.gameCore.partner.carriedSprite.setSequence(184, -1);
          }
        }

        this.attrs[6] += MathUtil.frameDelta;
        if (this.attrs[6] >= this.attrs[7]) {
          this.attrs[6] = 0;
          if (GameScreen.randomChance())
            transitionStateD(5);
          else {
            transitionStateD(6);
          }
          this.carriedSprite = null;
          this.effect = null;
        }

        this.speedX = 908;

        break;
      }

      this.speedX = GameScreen.clamp2(this.speedX, 256, 1560);
      applyMotion();
      saveCell();
      // Screen x is held within -320..640, and restoreCell then writes the clamped value back into
      // posX.
      if (this.screenX <= -320)
        this.screenX = -320;
      else if (this.screenX >= 640) {
        this.screenX = 640;
      }
      restoreCell();

      if (!GameScreen.intersects(this.bounds, GameScreen.viewRect)) {
        int edgeX;
        int actionType;
        if (this.screenX <= 0) {
          // When offscreen, the edge indicator sits 12800 (50 pixels) inside the nearer view edge,
          // raised by 10240 from the vertical middle.
          edgeX = GameScreen.viewRect[0] + 12800;
          actionType = 25;
        } else {
          edgeX = GameScreen.viewRect[2] - 12800;
          actionType = 26;
        }

        if (ensureAttached(actionType, edgeX, midpoint(GameScreen.viewRect) - 10240))
          linkAttached();
      }
      else
        unlinkAttached();
    }
    else {
      saveCell();
      switch (this.state) {
      case 0:
        this.screenX = 160;
        this.screenY = -50;
        this.attrs[0] = this.attrs[1];
        transitionStateD(1);
        break;
      case 1:
        this.screenX = 160;
        // The unit slides in from -50 at 2 pixels per frame, taking 25 frames to reach 0.
        this.screenY += 2;
        if (this.screenY >= 0)
          transitionStateD(3);
        break;
      case 2:
        this.screenX = 160;
        this.screenY -= 2;
        if (this.screenY <= -50) {
          transitionStateD(0);
          addFlag(32);
        }
        break;
      case 3:
        this.screenX = 160;
        this.screenY = 0;
        if (GameScreen.hasAnimFlag()) {
          this.carriedSprite = null;
          if (GameScreen.gameCore.state == 60) {
            transitionStateD(2);
            break;
          }
          // attrs[0] counts scroll frames; after attrs[1] of them the next animation plays. Reset
          // in state 0 makes the first cycle fire at once.
          this.attrs[0] += 1;
          if (this.attrs[0] >= this.attrs[1]) {
            transitionStateD(4);
            this.attrs[0] = 0;
          }
        } else {
          GameScreen.setPosition(GameScreen.toWorldX(160), GameScreen.cursor.posY);
        }
        break;
      case 4:
        this.screenX = 160;
        this.screenY = 0;

        if (this.carriedSprite == null) {
          this.carriedSprite = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

          this.carriedSprite.setSequence(2, 1);
          GameScreen.playSound(11);
        }

        if ((this.carriedSprite != null) && (this.carriedSprite.isDone())) {
          if (GameScreen.gameCore.state == 60) {
            transitionStateD(2);
            break;
          }
          this.carriedSprite.setSequence(3, -1);
          GameScreen.setPosition(GameScreen.toWorldX(160), GameScreen.toWorldY(260));

          GameScreen.resetAction();
          transitionStateD(3);
        }

        break;
      }

      restoreCell();
    }
  }

  private boolean hasPathFlag() {
    return this.attrs[18] == 1;
  }

  private void startPath() {
    applyHit(this.target, 5, 0, 20);
  }

  // Start, apex and end points of the jump arc toward the target
  private void computePathPoints() {
    this.attrs[11] = 0;
    if (hasPathFlag()) {
      this.attrs[12] = GameScreen.toScreenX(this.posX);
      this.attrs[13] = GameScreen.toScreenY(this.posY);
      this.attrs[14] = GameScreen.toScreenX((this.target.posX + this.posX) / 2);
      // The apex is 80 pixels above the higher of the two endpoints, halfway across in x.
      this.attrs[15] = (GameScreen.toScreenY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80);

      // The landing point is pushed 20 pixels past the target in the direction of travel.
      int offset = this.posX <= this.target.posX ? 20 : -20;
      this.attrs[16] = (offset + GameScreen.toScreenX(this.target.posX));
      this.attrs[17] = GameScreen.toScreenY(this.target.posY);
    } else {
      this.attrs[12] = MathUtil.toScreenUnit(this.posX);
      this.attrs[13] = MathUtil.toScreenUnit(this.posY);
      this.attrs[14] = MathUtil.toScreenUnit((this.target.posX + this.posX) / 2);
      this.attrs[15] = (MathUtil.toScreenUnit(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80);

      int offset = this.posX <= this.target.posX ? 20 : -20;
      this.attrs[16] = (offset + MathUtil.toScreenUnit(this.target.posX));
      this.attrs[17] = MathUtil.toScreenUnit(this.target.posY);
    }
  }

  private void updateAI() {
    if (isIdle()) {
      return;
    }
    if (tickScript()) {
      return;
    }
    if (isSelectedTarget())
      return;
    // Until route 4 matches, units that have left state 0 stay frozen.
    if ((this.attrs[10] == 0) && (this.state != 0))
    {
      if (hasRouteMatch(4)) {
        this.attrs[10] = 1;
      }
      return;
    }

    this.target = GameScreen.gameCore;

    if ((isActiveSubState()) && 
      (((performAttack() == 1) && (this.attrs[1] <= 0)) || (tryLinkToOwner()))) {
      transitionStateE(11);
    }

    switch (this.state) {
    case 0:
      if (this.attrs[4] > 0) {
        this.runningScript = new ScriptRunner();
        this.runningScript.start(ScriptRunner.findScriptIndex(this.attrs[4]));
        this.runningScript.begin();
      }

      this.attrs[7] = this.attrs[8];
      transitionStateE(1);
      return;
    case 1:
      this.attrs[7] += 1;
      if (this.attrs[7] >= this.attrs[8]) {
        if (hasPathFlag()) {
          if (checkBufferAvailable(0)) {
            transitionStateE(7);
          }
          return;
        }
        transitionStateE(3);
      }
      return;
    case 5:
      this.layer = (this.target.layer + 1);
      this.target.updateBoxes(1);
      this.posX = this.target.boxSum(1);
      this.posY = this.target.boxSpan(1);
      startPath();
      return;
    case 8:
      this.layer = (this.target.layer + 1);
      this.target.updateBoxes(0);
      this.posX = (this.target.boxSum(0) + this.target.speedX);
      this.posY = this.target.boxSpan(0);
      startPath();
      transitionStateE(9);
      return;
    case 2:
      turnToward(this.target.posX, this.target.posY);
      if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
        stepToward(this.target.posX, this.target.posY, 1536);
      }
      else {
        clearPath();
        transitionStateE(3);
      }

      break;
    case 3:
      break;
    case 6:
      if (this.sprite.isDone())
        transitionStateE(7);
      return;
    case 4:
      if (this.sprite.isDone())
        transitionStateE(5);
      return;
    case 7:
      this.layer += 1;
      this.attrs[11] += 1;
      // The arc is sampled in 12 steps; from step 8 on, touching the target ends the jump early in
      // state 8.
      if (this.attrs[11] <= 12) {
        MathUtil.arcPoint(this.attrs[12], this.attrs[13], this.attrs[14], this.attrs[15], this.attrs[16], this.attrs[17], this.attrs[11] * MathUtil.unitScale / 12);

        if (hasPathFlag())
        {
          this.screenX = MathUtil.bezierX;
          this.screenY = MathUtil.bezierY;
          restoreCell();
        }
        else {
          this.posX = MathUtil.fixedToInt(MathUtil.bezierX);
          this.posY = MathUtil.fixedToInt(MathUtil.bezierY);
        }
        // The overlap is checked only late in the arc, so early contact near the start point does
        // not count as a hit.
        if (this.attrs[11] >= 8) {
          this.target.updateBoxes(0);
          updateBoxes(0);
          if (GameScreen.intersects(this.areaRect, this.target.areaRect)) {
            transitionStateE(8);
            this.layer -= 1;
          }
        }
      }
      else {
        transitionStateE(1);
        this.attrs[7] = 0;
        this.layer -= 1;
      }
      return;
    case 9:
      this.layer += 1;
      this.attrs[11] += 1;
      if (this.attrs[11] <= 12) {
        MathUtil.arcPoint(this.attrs[12], this.attrs[13], this.attrs[14], this.attrs[15], this.attrs[16], this.attrs[17], this.attrs[11] * MathUtil.unitScale / 12);

        if (hasPathFlag())
        {
          this.screenX = MathUtil.bezierX;
          this.screenY = MathUtil.bezierY;
          restoreCell();
        }
        else {
          this.posX = MathUtil.fixedToInt(MathUtil.bezierX);
          this.posY = MathUtil.fixedToInt(MathUtil.bezierY);
        }
      } else {
        transitionStateE(1);
        this.attrs[7] = 0;
        this.layer -= 1;
      }
      return;
    case 10:
      tryMoveWithinBounds();
      if (this.sprite.isDone()) {
        transitionStateE(1);
        resetAccum();
      }
      return;
    case 11:
    case 12:
      if (transferTo(this.attrs[9], true)) {
        this.attrs[9] = -1;
      }
      if (this.sprite.isDone())
        this.layer = (this.target.layer - 1);
      return;
    default:
      return;
    }

    // States 2 and 3: chase the target while it is in view
    turnToward(this.target.posX, this.target.posY);
    if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect))
    {
      transitionStateE(2);
    }
    else
    {
      int distance = GameScreen.distanceBetweenSprites(this, this.target);
      int verticalGap = MathUtil.absValue(this.target.screenY - this.screenY);
      stepToward(this.target.posX, this.target.posY, 1536);

      // An attack starts only within 80 pixels overall and 20 pixels vertically, and only when the
      // global attack timer is ready.
      if ((distance <= 80) && (verticalGap <= 20) && (GameScreen.isHudReady())) {
        transitionStateE(6);
      }
    }
  }

  // Drops the oldest sample and appends the current one
  private void pushHistory() {
    // Samples are four ints each; shifting them down one slot frees slot 16..19 for the newest
    // sample.
    for (int i = 0; i < 4; i++) {
      history[(i * 4)] = history[((i + 1) * 4)];
      history[(i * 4 + 1)] = history[((i + 1) * 4 + 1)];
      history[(i * 4 + 2)] = history[((i + 1) * 4 + 2)];
      history[(i * 4 + 3)] = history[((i + 1) * 4 + 3)];
    }
    history[16] = this.posX;
    history[17] = this.posY;
    history[18] = getCellIndex();
    history[19] = getFrame();
  }

  private void fillHistory() {
    // Seeds all five samples with the current state, so later reads of old samples never see stale
    // data.
    for (int i = 0; i < 5; i++) {
      history[(i * 4)] = this.posX;
      history[(i * 4 + 1)] = this.posY;
      history[(i * 4 + 2)] = getCellIndex();
      history[(i * 4 + 3)] = getFrame();
    }
  }

  private boolean isMode0() {
    return this.attrs[20] == 0;
  }

  private boolean isMode1() {
    return this.attrs[20] == 1;
  }

  private boolean isMode2() {
    return this.attrs[20] == 2;
  }
	// Positional
    // Attached neighbor/leader
    // Bounding boxes
	// State management

    private void updateEffects()
    {
        if(state == 4)
        {
            updateBoxes(2);
            if(!GameScreen.isZeroRect(bounds3) && GameScreen.intersects(bounds3, target.areaRect))
            {
                applyHit(target, 25, 13, 20);
            }
        }
        else if(state == 13)
        {
            updateBoxes(2);
            updateBoxes(3);
            if(!GameScreen.isZeroRect(bounds3))
            {
                int animIndex = getPathDirection(0);
                if(isCollidable())
                    animIndex = AngleConstants.ANGLE_180 - animIndex;
                GameScreen.spawnShot(30, animIndex, bounds3[0], bounds3[1], layer, posX, posY, false, 0);
            }
            if(!GameScreen.isZeroRect(altPos))
            {
                int animIndex = getPathDirection(1);
                // The spawn angle is mirrored in the same way as for the first spawn point.
                if(isCollidable())
                    animIndex = AngleConstants.ANGLE_180 - animIndex;
                GameScreen.spawnShot(30, animIndex, altPos[0], altPos[1], layer, posX, posY, false, 0);
            }
        }
        else if(state == 27)
        {
            if(GameScreen.gameCore.isStunnedState())
                applyHit(target, 50, 13, 20);
        }
        else if(state == 32)
        {
            if(clampCell() == 7)
            {
                // Three bubbles are stacked vertically, one converted 40-unit offset apart,
                // centred on posY.
                int offset = MathUtil.fixedToInt(40);
                int bx = posX;
                GameScreen.createBubble(bx, posY - offset, 33, isSolid());
                GameScreen.createBubble(bx, posY, 33, isSolid());
                GameScreen.createBubble(bx, posY + offset, 33, isSolid());
            }
        }
        else if(state == 33)
        {
            // The core is repositioned in place only while it is in state 44, and only on the
            // frame where clampCell() returns 4.
            if(GameScreen.gameCore.state == 44 && clampCell() == 4)
                GameScreen.gameCore.startJump(GameScreen.gameCore.posX, GameScreen.gameCore.posY, GameScreen.gameCore.targetW, GameScreen.gameCore.targetH);
        }
        else if(state == 25)
        {
            if(clampCell() == 4)
            {
                GameScreen.playSound(29);
				for(int i = 0; i < 4; i++) {
                    Unit newUnit = spawnUnit(109, 26, -1, posX, posY, 0, 20);
                    newUnit.setAction(109, 1);
					newUnit.addFlag(0x10000);
					// Each of the four spawned units re-rolls a random screen position, 20..300 by
					// 20..220, until the loop test on computeCell()'s result passes. The first
					// test always uses the seed value 2.
					for(int retryCount = 2; isNotFlagged(retryCount); retryCount = newUnit.computeCell()) {
						newUnit.screenX = GameScreen.randomRange(20, 300);
						newUnit.screenY = GameScreen.randomRange(20, 220);
						newUnit.restoreCell();
					}
				}
            }
        }
    }

    private int getMoveRange()
    {
        // Mode 1 moves with range 768, every other mode with 1280.
        return isMode1() ? 768 : 1280;
    }

    private void updateKind22()
	{
        if(isIdle() || tickScript() || isSelectedTarget())
            return;
        // While attrs[1] is still 0 after leaving state 0, the unit waits for route 4 to match and
        // runs no other AI that frame.
        if(attrs[1] == 0 && state != 0)
		{
            if(hasRouteMatch(4))
                attrs[1] = 1;
            return;
        }
        // The target is reset to the core every frame, after the early-return checks above.
        target = GameScreen.gameCore;
        // This pre-empts the current state and enters 18 when the attack check returns 1 and
        // attrs[2] is not positive.
        if(isCollidable2() && performAttack() == 1 && attrs[2] <= 0)
            enterState(18);
        switch(state)
        {
        case 0:
            if(attrs[6] > 0)
			{
				runningScript = new ScriptRunner();
				runningScript.start(ScriptRunner.findScriptIndex(attrs[6]));
				runningScript.begin();
			}
            if(attrs[2] > 0)
			{
                GameScreen.stopSound();
                GameScreen.playSound(7, 1);
            }
            // attrs[21] is set to 32 so that mode 1 can choose an action on its first tick in
            // state 1.
            attrs[21] = 32;
            addFlag(4);
            enterState(1);
            break;

        case 1:
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
				enterState(3);
				break;
            }
            int nextStep = GameScreen.randomRange(0, 100);
			if(isMode1())
			{
                // attrs[21] is a cooldown. Mode 1 picks a new action only once it reaches 32, and
                // the end states reset it to 0.
                ++attrs[21];
                if(attrs[21] < 32)
					break;
                if(GameScreen.gameCore.state == 44)
				{
                    enterState(33);
					break;
                }
                // A roll of 0..100 splits into four bands. Each band avoids repeating the action
                // tied to the previous state.
                if(nextStep <= 25)
				{
                    if(prevState == 23 || prevState == 24 || prevState == 30)
                        enterState(31);
					else
						enterState(19);
                }
				else if(nextStep > 25 && nextStep <= 50)
				{
                    if(prevState == 28)
                        enterState(25);
					else
						enterState(31);
                }
				else if(nextStep > 50 && nextStep <= 75)
				{
                    if(prevState == 32)
                        enterState(19);
					else
						enterState(32);
                }
				else
				{
                    if(prevState == 25)
                        enterState(32);
					else
						enterState(25);
                }
				break;
            }
            // Non-mode-1 units use three bands of the same 0..100 roll.
            if(nextStep <= 33)
			{
                if(prevState == 14)
                    enterState(4);
				else
					enterState(2);
            }
			else if(nextStep > 33 && nextStep <= 66)
			{
                if(prevState == 7)
                    enterState(8);
				else if(prevState == 11)
                    enterState(2);
				else
					enterState(4);
            }
			else
			{
                if(prevState == 11)
                    enterState(2);
				else
					enterState(8);
            }
            break;

        case 2:
            turnToward(target.posX, target.posY);
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                enterState(3);
                break;
            }
            stepToward(target.posX, target.posY, getMoveRange());
            // When within 100 of the target, mode 1 returns to picking an action, and other modes
            // begin the state 12 sequence.
            if(GameScreen.distanceBetweenSprites(this, target) <= 100)
			{
                if(isMode1())
                    enterState(1);
				else
					enterState(12);
            }
            break;

        case 3:
            turnToward(target.posX, target.posY);
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                int destX = target.posX;
                int destY = target.posY;
				final int scrollLimit = 160;
				// The unit stops 40 units short of the target, on the side facing screen centre.
				// The limit of 160 is half of the 320-wide random range used elsewhere.
				if(target.screenX > scrollLimit)
					destX -= MathUtil.fixedToInt(40);
                else
					destX += MathUtil.fixedToInt(40);
                stepToward(destX, destY, getMoveRange());
            }
			else
			{
                enterState(prevState);
                break;
            }
            break;

        case 4:
            pushHistory();
            updateEffects();
            if(speedX == 0)
			{
				// Speed is set only when unset, so direction is fixed at 0xa00 toward the target
				// for the whole dash.
				speedX = posX < target.posX ? 0xa00 : -0xa00;
                setFacing(speedX < 0);
            }
            applyMotion();
            updateBoxes(1);
            attrs[12]++;
            // The dash ends after 16 ticks or once bounds2 leaves the view.
            if(attrs[12] >= 16 || !GameScreen.fitsWithin(bounds2, GameScreen.viewRect))
			{
                carriedSprite = null;
                fillHistory();
                resetAccum();
                enterState(5);
			}
            break;

        case 5:
            if(sprite.isDone())
                enterState(6);
            break;

        case 6:
            if(sprite.isDone())
                enterState(7);
            break;

        case 7:
            if(sprite.isDone())
                enterState(1);
            break;

        case 8:
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
			{
                // The spawn x is taken from the side opposite the facing: 340 is just past the
                // right edge and -20 just past the left.
                int spawnOffset = isCollidable() ? 340 : -20;
                GameScreen.gameCore.saveCell();
                int gameY = GameScreen.gameCore.screenY;
                int worldX = GameScreen.toWorldX(spawnOffset);
                int worldY = GameScreen.toWorldY(gameY);
                short[] coilData = new short[21];
                coilData[0] = 31;
                coilData[1] = -1;
                coilData[2] = (short) MathUtil.intToFixed(worldX);
                coilData[3] = (short) MathUtil.intToFixed(worldY);
                coilData[4] = 0;
                coilData[5] = 0;
                coilData[6] = 20;
                coilData[7] = 150;
                coilData[8] = 100;
                coilData[9] = -1;
                coilData[10] = -1;
                coilData[11] = 0;
                coilData[12] = 0;
                coilData[13] = 0;
                coilData[14] = 5;
                // randomRange(0, 0) is assigned as is.
                coilData[15] = (short) GameScreen.randomRange(0, 0);
                coilData[16] = 1;
                coilData[17] = 16;
                coilData[18] = -1;
                Unit coil = createUnit(31, coilData);
                coil.attrs[18] = 1;
                int arcAngle = GameScreen.randomRange(0, 1);
                short[] sparkData = new short[21];
                sparkData[0] = 30;
                sparkData[1] = -1;
                sparkData[2] = (short) MathUtil.intToFixed(worldX);
                sparkData[3] = (short) MathUtil.intToFixed(worldY);
                sparkData[4] = 0;
                sparkData[5] = 0;
                sparkData[6] = 20;
                sparkData[7] = 150;
                sparkData[8] = 300;
                sparkData[9] = 100;
                sparkData[10] = -1;
                sparkData[11] = -1;
                sparkData[12] = 0;
                sparkData[13] = (short) arcAngle;
                sparkData[14] = 5;
                sparkData[15] = (short) GameScreen.randomRange(0, 1);
                sparkData[16] = 0;
                sparkData[17] = 1;
                sparkData[18] = 48;
                sparkData[19] = 32;
                sparkData[20] = -1;
                Unit spark = createUnit(30, sparkData);
                spark.attrs[27] = 1;
                enterState(9);
            }
            break;

        case 9:
            if(sprite.isDone())
                enterState(10);
            break;

        case 10:
        {
            // Wait until no spawned type 30/31 unit is still active
            boolean hasActive = false;
            for(int ui = 0; ui < GameScreen.spriteCount; ui++)
			{
                Unit other = GameScreen.npcs[ui];
                if((other.type == 31 || other.type == 30) && !isDepleted(other))
				{
					hasActive = true;
                    break;
                }
            }
            if(!hasActive)
			{
				// This re-rolls screenX/screenY inside a 20..300 by 20..220 window until the loop
				// test on computeCell() passes, then restoreCell applies the position. The loop
				// has no attempt limit, so it runs until a roll is accepted.
				for(int retryCount = 2; isNotFlagged(retryCount); retryCount = computeCell())
				{
					screenX = GameScreen.randomRange(20, 300);
					screenY = GameScreen.randomRange(20, 220);
					restoreCell();
                }
				enterState(11);
            }
			break;
		}
        case 11:
			if(sprite.isDone())
                enterState(1);
            break;

        case 12:
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
                enterState(13);
            break;

        case 13:
            turnToward(target.posX, target.posY);
            updateEffects();
            if(sprite.isDone())
                enterState(14);
            break;

        case 14:
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                enterState(3);
                break;
            }
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
			{
				// attrs[7] counts repeats of the 12–14 sequence. It runs twice before returning to
				// state 1, then resets.
				attrs[7]++;
                if(attrs[7] >= 2)
				{
					attrs[7] = 0;
                    enterState(1);
                }
				else
					enterState(12);
            }
            break;

        case 15:
            if(sprite.isDone())
                enterState(16);
            break;

        case 16:
            if(sprite.isDone())
                enterState(17);
            break;

        case 17:
            if(clampCell() == 3)
			{
                GameScreen.playSound(19);
                GameScreen.gameCore.setState(27);
            }
            if(sprite.isDone())
                enterState(34);
            break;

        case 18:
        case 36:
            if(isMode0())
			{
                int mode = attrs[9];
                if(transferTo(mode, true))
					attrs[9] = -1;
                setCurrentSlot(1);
                attrs[21] = 16;
                enterState(1);
				break;
            }
            if(isMode1())
			{
                if(transferTo(attrs[10], true))
                    attrs[10] = -1;
				setCurrentSlot(2);
                enterState(34);
                GameScreen.gameCore.setState(89);
                GameScreen.gameCore.setActive(false);
                Actor.attemptCount = 0;
                GameScreen.resetCounters();
				break;
            }
            if(isMode2())
			{
                if(transferTo(attrs[11], true))
                    attrs[11] = -1;
				break;
            }
            break;

        case 19:
            if(sprite.isDone())
                enterState(20);
            break;

        case 20:
            pushHistory();
            if(speedX == 0)
			{
				// In this state speedX/speedY store the destination, captured once, not a
				// velocity. prepareMove is expected to zero speedX again before the next dash.
				speedX = target.posX;
				speedY = target.posY;
                setFacing(posX > target.posX);
            }
            if(stepToward(speedX, speedY, 0x1200))
			{
                enterState(21);
                carriedSprite = null;
                fillHistory();
                resetAccum();
			}
			break;

        case 21:
            updateBoxes(2);
            if(GameScreen.gameCore.isStunnedState()
				&& !GameScreen.isZeroRect(bounds3)
				&& GameScreen.intersects(bounds3, target.areaRect))
			{
                saveCell();
				final int scrollLimit = 160;
                // Facing follows which half of the 160 limit the unit is on when the grab lands.
                setFacing(screenX > scrollLimit);
                GameScreen.gameCore.setState(86);
            }
			if(sprite.isDone())
			{
                // State 22 is entered only if the core actually took the grab state 86 before the
                // animation ended.
                if(GameScreen.gameCore.state == 86)
				{
                    enterState(22);
                }
				else
				{
                    enterState(24);
                }
            }
            break;

        case 22:
            if(GameScreen.gameCore.state == 87)
			{
				enterState(24);
			}
			else if(GameScreen.gameCore.state == 88)
				enterState(23);
            break;

        case 23:
            if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
            break;

        case 24:
            if(sprite.isDone())
			{
                // The path-follow state 30 runs only after a grab, reached through state 22.
                if(prevState == 22)
				{
                    enterState(30);
				}
				else
				{
                    enterState(1);
                    attrs[21] = 0;
                }
            }
            break;

        case 25:
        case 32:
        case 33:
            updateEffects();
            if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
            break;

        case 26:
            if(sprite.isDone())
			{
				enterState(27);
			}
            break;

        case 27:
            attrs[13]++;
            // For 14 ticks posX/posY follow an interpolated curve from attrs[14..19]. At tick 7
            // the parameter is unitScale/2. The sound plays on the last step.
            if(attrs[13] <= 14)
			{
                MathUtil.interpolate(attrs[14], attrs[15], attrs[16], attrs[17], attrs[18], attrs[19],
                    attrs[13] * MathUtil.unitScale / 14);
                posX = MathUtil.fixedToInt(MathUtil.bezierX);
                posY = MathUtil.fixedToInt(MathUtil.bezierY);
                if(attrs[13] == 14)
                    GameScreen.playSound(29);
            }
			else
			{
                GameScreen.startShake(5, 5, 13);
                updateEffects();
                if(sprite.isDone())
                    enterState(28);
            }
			break;

        case 28:
			if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
			break;

        case 29:
            if(sprite.isDone())
			{
				enterState(1);
			}
            break;

        case 30:
            tryMoveWithinBounds();
            if(sprite.isDone())
			{
				resetAccum();
                enterState(1);
                attrs[21] = 0;
			}
            break;

        case 31:
			if(sprite.isDone())
			{
                enterState(26);
			}
            break;

        case 34:
            turnToward(target.posX, target.posY);
            break;

        case 35:
            turnToward(target.posX, target.posY);
            if(clampCell() == 8)
			{
                GameScreen.playSound(18);
                GameScreen.gameCore.setState(91);
            }
            // A default command is set once if none has been issued yet.
            if(lastCmd == -1)
                setAction(-1, 1);
            if(sprite.isDone())
                enterState(34);
            break;
        }
		// State 10 is left out here because the unit is being repositioned there. In every other
		// state, a unit whose bounds leave the view is pulled back toward the side it left, offset
		// inward by 12800 from that view edge.
		if(state != 10 && !GameScreen.intersects(bounds, GameScreen.viewRect))
		{
            int destX;
            int facingFlag;
            if(screenX <= 0)
			{
				destX = GameScreen.viewRect[0] + 12800;
                facingFlag = 25;
            }
			else
			{
                destX = GameScreen.viewRect[2] - 12800;
				facingFlag = 26;
            }
            if(ensureAttached(facingFlag, destX, midpoint(GameScreen.viewRect)))
                linkAttached();
        }
		else
			unlinkAttached();
    }

    private void updateFollow()
	{
        switch(state)
        {
			case 0:
				setStateForced(1);
				break;
			case 2:
				if(GameScreen.gameCore.partner == this)
				{
					posX = downNeighbor.posX;
					posY = downNeighbor.posY;
					int throttle = attrs[8];
					// For the core's partner, attrs[8] counts down by the frame delta and is
					// clamped at 0.
					throttle -= MathUtil.frameDelta;
					if(throttle < 0)
						throttle = 0;
					attrs[8] = throttle;
				}
				else if(downNeighbor != null)
				{
					posX = downNeighbor.posX;
					posY = downNeighbor.posY;
				}
				else
				{
					// A unit in state 2 that follows nothing falls back to state 1.
					setStateForced(1);
				}
				break;
			default:
				break;
        }
    }

    private void snapToCarrier()
    {
		if(GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 36)
		{
			posX = GameScreen.gameCore.partner.posX;
			posY = GameScreen.gameCore.partner.posY;
            setFacing(false);
		}
    }

    private void flushKeys()
    {
        // Copy each flagged box edge, shifted down by 8 bits, into the shared clip rect
        final int[] keyAxes = { 1, 2, 4, 8 };
        for(int axis = 0; axis < keyAxes.length; axis++)
        {
            int bit = keyAxes[axis];
            // Each edge of bounds2 is copied into the clip rect only when its bit in attrs[4] is
            // set. The >> 8 drops the fractional part, so 0x1A00 becomes 0x1A.
            if((attrs[4] & bit) != 0)
                Actor.limitMin[axis] = bounds2[axis] >> 8;
        }
    }

    private void trackMovement()
    {
        // attrs[10]/[11] briefly hold the start position so that, after advance(), they become the
        // per-frame displacement. For example, posX moving from 100 to 112 leaves attrs[10] at 12.
        attrs[10] = posX;
        attrs[11] = posY;
        int result = advancePath(attrs[9] << 8, MathUtil.frameDelta);
        // The state changes only when it differs from the target state, so the animation is not
        // restarted each frame. Result 1 also leaves state 5 alone.
        if(result == 2 && state != 2)
        {
            transitionStateF(2);
        }
        else if(result == 1 && state != 4 && state != 5)
        {
            transitionStateF(4);
        }
        else if(result == 0 && state != 3)
        {
            transitionStateF(3);
        }
        attrs[10] = posX - attrs[10];
        attrs[11] = posY - attrs[11];
    }

    private int getMoveSpeed()
	{
		final int NORMAL_SPEED = 0xA00;
		int speed = NORMAL_SPEED;
		if(hasGuard()) {
			// A guarded unit moves at four fifths of normal speed, 0xA00 becomes 0x800, but states
			// 17 and 3 override this with fixed values.
			speed = NORMAL_SPEED * 4 / 5;
		}
		if(state == 17) {
			speed = 1024;
		}
		else if(state == 3) {
			speed = 512;
		}
		return speed;
	}

	int localVelX;
	private int aiMode;


	private void updateKind30() {
		if (isIdle() || tickScript() || isSelectedTarget())
			return;

		// stay dormant until activated
		if (attrs[27] == 0 && state != 0) {
			if (hasRouteMatch(4)) {
				attrs[27] = 1;
			}
			return;
		}

		target = GameScreen.gameCore;
		if (isFreeActor()) {
			launchAttack();
			launchSecondaryAttack();
			int meleeResult = performAttack();
			// Melee results 1 and 4 only matter once health is gone. Result 4 with no partner
			// makes the unit shoot at its own position and be removed at once, so the rest of the
			// tick is skipped.
			if ((meleeResult == 1 || meleeResult == 4) && attrs[1] <= 0) {
				if (meleeResult == 4 && partner == null) {
					shootAt(posX, posY);
					markDead();
					return;
				}
				transitionStateA(20);
			} else if (meleeResult == 2) {
				transitionStateA(2);
			}
		}

		// out of health: enter the dying state unless already in one
		if (state != 20 && state != 5 && state != 24 && state != 13 && attrs[1] <= 0) {
			transitionStateA(20);
		}

		switch (state) {
			case 0 -> {
				if (attrs[7] > 0) {
					script = new ScriptRunner();
					script.start(ScriptRunner.findScriptIndex(attrs[7]));
					script.begin();
				}
				if (isTypeFive()) {
					transitionStateA(29);
				} else {
					attrs[11] = attrs[12];
					if (attrs[24] == 0) {
						transitionStateA(6);
					} else if (isTypeTwo() || isTypeThree() || isTypeSix()) {
						// A spawn type of 2 hovers at -80, and any other type at -60. The same
						// offset is copied to the partner.
						int spawnOffY = attrs[24] == 2 ? -80 : -60;
						if (partner == null) {
							if (attrs[30] >= 0) {
								// link to a pre-placed unit
								partner = GameScreen.findObjectSorted(attrs[30]);
								// A pre-placed unit is linked back to this one through its host
								// field.
								partner.downNeighbor = this;
							} else {
								partner = spawnOther(posX, posY, 1, true);
							}
							if (attrs[24] == 3) {
								partner.attrs[3] = 3;
							}
						}
						heightOffset = spawnOffY;
						partner.heightOffset = spawnOffY;
						partner.state = 3;
						if (isTypeThree() || isTypeTwo()) {
							if (GameScreen.gameCore.state == 74) {
								attrs[11] = -26;
							} else {
								attrs[11] = 0;
							}
							transitionStateA(1);
						} else if (isTypeSix()) {
							transitionStateA(28);
							screenX = 0;
							restoreCell();
						} else {
							transitionStateA(1);
						}
					} else {
						transitionStateA(1);
					}
				}
			}

			// decisions are made once per cycle of stats[12] ticks
			case 1 -> {
				// stats[11] counts up to stats[12]. Setting it to stats[12] (as in states 0 and 4)
				// makes the next tick decide at once, and 0 waits a full cycle. The value -26 from
				// state 0 adds 26 extra ticks.
				if (++attrs[11] >= attrs[12]) {
					if (attrs[24] == 0) {
						// The charge (state 16) needs every condition at once: aiMode 2 or
						// stopped, stats[10] not 2, charges left in stats[26], health at most 90%
						// of stats[2] (for example 90 or less when stats[2] is 100), and a roll
						// under 30. Otherwise the unit approaches (state 7).
						if (!((aiMode != 2 && !isStopped())
								|| attrs[10] == 2
								|| attrs[26] <= 0
								|| attrs[1] > attrs[2] * 9 / 10
								|| MathUtil.randomRange(0, 100) >= 30))
							transitionStateA(16);
						else
							transitionStateA(7);
					} else if (isTypeTwo()) {
						if (checkBufferAvailable(0))
							transitionStateA(15);
					} else if (isTypeThree()) {
						transitionStateA(7);
					} else if (isTypeSix()) {
						; // nothing to do
					} else if (attrs[24] == 4 && GameScreen.gameCore.isHittable()) {
						transitionStateA(11);
					}
				}
			}

			case 2 -> {
				// The value in stats[4] drops by 5 per tick and stops at 40, then the unit starts
				// wandering. State 4 raises it back to 100.
				if (attrs[4] > 40) {
					attrs[4] -= 5;
					if (attrs[4] <= 40)
						attrs[4] = 40;
				} else {
					transitionStateA(3);
				}
			}

			case 3 -> {
				if (ensureAttached(129, posX, bounds[1]))
					linkAttached();
				if (tryLinkToOwner()) {
					transitionStateA(5);
					unlinkAttached();
				} else if (++attrs[28] >= 150) {
					transitionStateA(4);
					unlinkAttached();
				} else if (++attrs[29] >= 16) {
					// pick a new random direction
					attrs[29] = 0;
					speedX = (GameScreen.randomChance() ? 1 : -1) * getMoveSpeed();
					speedY = (GameScreen.randomChance() ? 1 : -1) * getMoveSpeed();
					setFacing(speedX < 0);
				} else if (!tryMoveWithinBounds()) {
					// Setting stats[29] to 16 forces a new random direction on the next tick after
					// a blocked move.
					attrs[29] = 16;
				}
			}

			case 4 -> {
				if (attrs[4] < 100) {
					attrs[4] += 5;
					if (attrs[4] >= 100)
						attrs[4] = 100;
				} else {
					attrs[11] = attrs[12];
					attrs[4] = 100;
					transitionStateA(1);
				}
			}

			case 5, 13, 20 -> {
				// shared dying handler
				if (group == -1) {
					if (attrs[25] == 1) {
						attrs[25] = 0;
						randomizeSpawn();
					}
				} else if (transferTo(attrs[25], true)) {
					attrs[25] = -1;
				}

				if (sprite.isDone()) {
					// Once the animation ends, the dying unit is drawn one layer behind the
					// target. Without a partner, it is removed 16 ticks later.
					layer = target.layer - 1;
					if (partner == null && ++attrs[31] >= 16) {
						markDead();
					}
				}
				if (isTypeTwo() || isTypeThree()) {
					heightOffset += 5;
					// The offset rises by 5 per tick and snaps to 0 when it comes within 5 of it,
					// so an offset of -60 settles after 12 ticks.
					if (Math.abs(heightOffset) <= 5)
						heightOffset = 0;
					if (partner != null) {
						// The partner is released only once, and the partner field is cleared.
						partner.resetToIdle();
						partner = null;
						resetAccum();
					} else if (!checkBufferAvailable(4)) {
						markDead();
					}
				}
			}

			case 6 -> {
				turnToward(target.posX, target.posY);
				if (checkBufferAvailable(0)) {
					clearPath();
					transitionStateA(7);
				} else {
					stepToward(target.posX, target.posY, getMoveSpeed());
				}
			}

			case 7 -> {
				turnToward(target.posX, target.posY);
				if (!checkBufferAvailable(0)) {
					clearPath();
					transitionStateA(6);
				} else {
					if (attrs[10] == 2) {
						stepToward(target.posX, target.posY, getMoveSpeed());
						if (GameScreen.distanceBetweenSprites(this, target) <= 120) {
							transitionStateA(15);
						}
					} else if (isTypeThree()) {
						int[] cell = findClearPosition(target, 6);
						if (stepToward(cell[0], cell[1], 2560)) {
							transitionStateA(27);
						}
					} else {
						int[] cell = findClearPosition(target, 3);
						boolean done = stepToward(cell[0], cell[1], getMoveSpeed());
						boolean shouldPatrol = false;
						if ((aiMode == 1 || isStopped()) && attrs[10] != 2) {
							int roll = MathUtil.randomRange(0, 100);
							int dist = GameScreen.distanceBetweenSprites(this, target);
							int yDist = MathUtil.abs(target.screenY - screenY);
							if (dist <= 120 && dist >= 80 && yDist <= 40 && roll < 8) {
								shouldPatrol = true;
							}
						}
						if (shouldPatrol) {
							transitionStateA(8);
						} else if (done) {
							transitionStateA(14);
						}
					}
				}
			}

			case 8 -> {
				if (sprite.isDone()) {
					attrs[20] = 0;
					transitionStateA(9);
				}
			}

			case 9 -> {
				if (++attrs[20] >= attrs[21])
					transitionStateA(10);
			}

			case 10 -> {
				// stats[13] runs from 1 to 10, so the blend factor goes in tenths of fixedOne.
				// Step 5 gives half of fixedOne, the midpoint.
				if (++attrs[13] <= 10) {  // 10-step interpolation
					MathUtil.interpolate(
							attrs[14], attrs[15],
							attrs[16], attrs[17],
							attrs[18], attrs[19],
							attrs[13] * MathUtil.fixedOne / 10);
					posX = MathUtil.toFixed(MathUtil.bezierX);
					posY = MathUtil.toFixed(MathUtil.bezierY);
				} else {
					updateAimedAttack();
					if (sprite.isDone()) {
						attrs[11] = 0;
						transitionStateA(1);
					}
				}
			}

			case 11 -> {
				turnToward(target.posX, target.posY);
				if (++attrs[13] <= 10) {
					MathUtil.interpolate(
							attrs[14], attrs[15],
							attrs[16], attrs[17],
							attrs[18], attrs[19],
							attrs[13] * MathUtil.fixedOne / 10);
					// State 11 writes the result to the local position and rebuilds the cell,
					// while state 10 converts it into posX/posY.
					screenX = MathUtil.bezierX;
					screenY = MathUtil.bezierY;
					restoreCell();
					target.updateBoxes(0);
					updateBoxes(0);
					// The approach ends early as soon as this unit's box lies within the target's
					// box, and at the latest after 10 steps.
					if (GameScreen.fitsWithin(bounds, target.bounds)) {
						transitionStateA(12);
					}
				} else {
					transitionStateA(12);
				}
			}

			case 12 -> {
				setFacing(GameScreen.gameCore.isSolid());
				GameScreen.gameCore.setActive(false);
				if (GameScreen.isHudReady())
					GameScreen.loadEffects(2, GameScreen.toScreenX(posX), GameScreen.toScreenY(posY));
				if (GameScreen.dialogStatus() == 1) {
					GameScreen.resetHud();
					GameScreen.gameCore.setActive(true);
					transitionStateA(13);
				} else {
					// While attached, the unit follows the target's next position and sits on the
					// target's bottom edge. Sparks appear every 13 frames.
					layer = target.layer + 1;  // draw in front of the target
					target.updateBoxes(0);
					posX = target.posX + target.speedX;
					posY = target.bounds[3];
					if (MathUtil.frameCounter % 13 == 0) {
						applyHit(target, 15, 0, 20);
					}
				}
			}

			case 14, 27 -> {
				updateAimedAttack();
				if (sprite.isDone()) {
					attrs[11] = 0;
					transitionStateA(1);
				}
			}

			case 15 -> {
				updateAimedAttack();
				if (sprite.isDone()) {
					attrs[11] = 0;
					transitionStateA(1);
				}
			}

			case 16 -> {
				turnToward(target.posX, target.posY);
				if (sprite.isDone()) transitionStateA(17);
			}

			case 17 -> {
				if (MathUtil.frameCounter % 5 == 0) GameScreen.playSound(42);
				stepToward(target.posX, target.posY, getMoveSpeed());
				updateAimedAttack();
				if (--attrs[26] <= 0) transitionStateA(18);
			}

			case 18 -> {
				if (sprite.isDone()) {
					attrs[11] = 0;
					transitionStateA(1);
				}
			}

			case 19 -> {
				if (partner == null) {
					tryMoveWithinBounds();
				}
				applyPartnerOffset();
				if (sprite.isDone()) {
					transitionStateA(1);
					speedX = 0;
				}
			}

			case 21 -> {
				if (getFrame() > 0) {
					GameScreen.resetFlags();
				}
				if (sprite.isDone()) {
					attrs[3] = 0;
					transitionStateA(1);
				}
			}

			case 22 -> {
				if (sprite.isDone()) {
					transitionStateA(23);
				}
			}

			case 23 -> {
				if (GameScreen.gameCore.hookTarget == this) {
					tryMove(97);
				} else {
					GameScreen.grabActive = false;
					unlinkAttached();
				}
				if (sprite.isDone()) {
					transitionStateA(25);
					GameScreen.grabActive = false;
					unlinkAttached();
				} else if (getBonusScore() > 0) {
					GameScreen.startSlowMotion(4);
					attrs[1] = 0;
					attrs[5] = 1;
					transitionStateA(24);
					unlinkAttached();
					GameScreen.baseScore += 50;
					GameScreen.levelStats[0]++;
					GameScreen.grabActive = false;
					unlinkAttached();
				}
			}

			case 24 -> {
				if (sprite.isDone()) {
					GameScreen.resetFlags();
					// The state is set directly here, not through setState.
					state = 20;
				}
			}

			case 25 -> {
				if (sprite.isDone()) {
					transitionStateA(1);
				}
			}

			// slow down the horizontal velocity until it stops
			case 26 -> {
				tryMoveWithinBounds();
				// The velocity shrinks by 512 per tick toward zero and is zeroed once it is within
				// 512. For example, 2048 becomes 1536, then 1024, then 512, and stops on the third
				// tick.
				speedX += (speedX > 0) ? -512 : 512;
				applyPartnerOffset();
				if (MathUtil.abs(speedX) <= MathUtil.abs(512)) {
					speedX = 0;
					// A unit with no health left scores 50 and goes straight to dying. Otherwise
					// it waits for its animation before state 23.
					if (attrs[1] <= 0) {
						GameScreen.baseScore += 50;
						GameScreen.levelStats[0]++;
						state = 20;
					} else if (sprite.isDone()) {
						transitionStateA(23);
					}
				}
			}

			case 28 -> {
				setFacing(false);
				screenX += 4;
				restoreCell();
				// At 4 per tick, starting from localX 0, the unit is removed after 90 ticks.
				if (screenX >= 360) markDead();
			}

			case 29 -> {
				if (--attrs[20] <= 0) {
					transitionStateA(30);
				}
			}

			case 30 -> {
				if (isNearTarget()) {
					transitionStateA(31);
				} else if (--attrs[11] <= 0) {
					transitionStateA(29);
				}
			}

			case 31 -> {
				// Each attempt lasts 32 ticks. Once the unit has been near the target for 13 of
				// them, the timer advances on every further near tick.
				if (++attrs[33] >= 32) {
					transitionStateA(29);
					attrs[33] = 0;
					attrs[34] = 0;
				}
				if (isNearTarget()) {
					if (++attrs[34] >= 13) {
						GameScreen.endRound();
					}
				}
			}

			default -> {
			}
		}

		attachToPartner();

		// type two follows the target and sways between two offsets
		if (isTypeTwo()) {
			turnToward(target.posX, target.posY);
			if (GameScreen.hasShieldFlag()) {
				saveCell();
				if (state != 15) {
					// The sway target switches every 100 frames within a 200-frame period. With
					// the shield flag it uses small steps of 2, and without it steps of 512 with
					// the player's carry velocity.
					int aimX = ((MathUtil.frameCounter % 200) < 100) ? 80 : 160;
					if (screenX < aimX)
						localVelX = 2;
					else if (screenX > aimX)
						localVelX = -2;
					else
						localVelX = 0;
				}
				screenX += localVelX;
				restoreCell();
			} else {
				attrs[32] = GameScreen.gameCore.walkSpeed;
				speedX = attrs[32];
				if (state != 15) {
					int aimX = ((MathUtil.frameCounter % 200) < 100) ? 80 : 240;
					if (screenX < aimX)
						localVelX = 512;
					else if (screenX > aimX)
						localVelX = -512;
					else
						localVelX = 0;
				}
				applyMotion();
			}
		}

		// No spawn trigger is checked in state 23 or once health is gone.
		if (state != 23 && attrs[1] > 0) {
			checkSpawnTrigger();
		}
	}

	private boolean isAttackMode() {
		return aiMode == 1;
	}

	private boolean isMoveTypeSix() {
		return attrs[10] == 6;
	}

	/**
	 * Returns true if the target is within 80 units and, depending on the state,
	 * at the right angle (state 22) or within reach (state 21); always false while
	 * the player is in state 15.
	 */
	private boolean isInGrabRange() {
		if (GameScreen.gameCore.state == 15)
			return false;

		int ex = GameScreen.distanceBetweenSprites(this, target);
		if (state == 22) {
			int ty = rangeToTarget();
			if (ex <= 80 && ty >= AngleConstants.GRAB_ANGLE_MIN && ty <= AngleConstants.GRAB_ANGLE_MAX) {
				return true;
			}
		} else if (state == 21) {
			if (ex <= 80 && isFacingAway(target)) {
				return true;
			}
		} else if (state == 23 && ex <= 80) {
			return true;
		}
		return false;
	}

	private boolean isNormalMode() {
		return !isSpecialMode();
	}

	/** Returns true in states 2 to 5. */
	private boolean isFlyingState() {
		return state == 2
				|| state == 3
				|| state == 4
				|| state == 5;
	}

    Unit summon;
    private PathNode waypoint;
    int screenSpeed;

    /**
     * Per-frame update for the guard-type unit: skipped entirely while idle, while a running
     * effect consumes the frame, or while paused. Until attrs[18] is set, a non-initial unit only
     * waits for hasRouteMatch(4) and does nothing else.
     */
    private void updateGuardBehavior() {
        if (!this.isIdle() && !this.tickScript() && !this.isSelectedTarget()) {
            if (this.attrs[18] == 0 && this.state != 0) {
                if (this.hasRouteMatch(4)) {
                    this.attrs[18] = 1;
                }

            } else {
                // The target is re-read from the player every frame, so every branch below aims at
                // the current player object.
                target = GameScreen.gameCore;
                if (this.isFreeActor()) {
                    this.launchAttack();
                    this.launchSecondaryAttack();

                    int attacktype = this.performAttack();
                    // Attack results 1 and 4 only count as a kill when health (attrs[1]) is at or
                    // below zero; result 2 always sends the unit to state 2 whatever its health.
                    if (attacktype != 1 && attacktype != 4 || this.attrs[1] > 0) {
                        if (attacktype == 2) {
                            this.transitionStateB(2);
                        }
                    } else {
                        // Result 4 on a unit with no partner drops an item and removes the unit at
                        // once, skipping the rest of the frame including attachToPartner and
                        // checkSpawnTrigger.
                        if (attacktype == 4 && this.partner == null) {
                            this.shootAt(this.posX, this.posY);
                            this.markDead();
                            return;
                        }
                        this.transitionStateB(14);
                    }
                }

                // States 14, 18 and 5 are the dying paths; any other state with no health left is
                // forced into 14 so a unit never keeps acting at zero health.
                if (state != 14 && state != 18 && state != 5 && attrs[1] <= 0) {
                    transitionStateB(14);
                }

                // Cases that end with "break handled" skip the chase step after the switch; only
                // case 6, case 7 and the plain breaks fall through to it.
                handled:
                {
                    switch (this.state) {
                        case 0:
                            if (this.attrs[6] > 0) {
                                this.runningScript = new ScriptRunner();
                                this.runningScript.start(ScriptRunner.findScriptIndex(this.attrs[6]));
                                this.runningScript.begin();
                            }

                            if (this.isTypeSix()) {
                                this.transitionStateB(21);
                                break handled;
                            }

                            // attrs[13] starts equal to attrs[14], so the state 1 counter is
                            // already at its limit and the first decision happens on the next
                            // frame.
                            this.attrs[13] = this.attrs[14];
                            // Variants 3 and 4 ride on a partner unit. Variant 3 overrides the
                            // delay: -26 when the player is in state 74, giving 26 extra frames
                            // before it acts, otherwise 0.
                            if (this.attrs[10] == 3 || this.attrs[10] == 4) {
                                if (this.attrs[10] == 3) {
                                    if (GameScreen.gameCore.state == 74) {
                                        this.attrs[13] = -26;
                                    } else {
                                        this.attrs[13] = 0;
                                    }
                                }

                                int riderHeight;
                                int companionType;
                                if (this.attrs[10] == 3) {
                                    riderHeight = -80;
                                    companionType = 1;
                                } else {
                                    riderHeight = -60;
                                    companionType = 13;
                                }

                                // A partner index in attrs[21] at zero or above reuses an existing
                                // unit, otherwise a fresh companion is created; the reused unit's
                                // carrier is pointed back at this one.
                                if (this.partner == null) {
                                    if (this.attrs[21] >= 0) {
                                        this.partner = GameScreen.findObjectSorted(this.attrs[21]);
                                        this.partner.downNeighbor = this;
                                    } else {
                                        this.partner = this.spawnOther(this.posX, this.posY, companionType, true);
                                    }

                                    if (this.attrs[10] == 4) {
                                        this.partner.attrs[3] = 3;
                                    }
                                }

                                // Rider and mount share the same height offset so they draw at one
                                // level; the mount is put into state 3.
                                this.heightOffset = riderHeight;
                                this.partner.heightOffset = riderHeight;
                                this.partner.state = 3;
                            }

                            this.transitionStateB(1);
                            break handled;
                        case 1:
                            // Pre-increment: the delay counter advances every frame in state 1,
                            // then the attack type in attrs[10] picks the next state. Variant 2
                            // only attacks within 160 of the target, and variant 3 only when
                            // checkBufferAvailable(0) allows.
                            if (++this.attrs[13] >= this.attrs[14]) {
                                if (this.attrs[10] == 0) {
                                    this.transitionStateB(7);
                                } else if (this.attrs[10] == 2) {
                                    if (GameScreen.distanceBetweenSprites(this, target) <= 160) {
                                        if (this.attrs[9] == 0) {
                                            this.transitionStateB(10);
                                        } else {
                                            this.transitionStateB(11);
                                        }
                                    }
                                } else if (this.attrs[10] == 3) {
                                    if (this.checkBufferAvailable(0)) {
                                        this.transitionStateB(11);
                                    }
                                } else if (this.attrs[10] == 4) {
                                    this.transitionStateB(7);
                                } else if (this.isSpecialMode() && (target.state == 47 || target.state == 48 || target.state == 49)
                                        && this.checkBufferAvailable(0)) {
                                    this.transitionStateB(10);
                                }
                            }
                            break handled;
                        case 2:
                            // Shrinks attrs[3] by 5 per frame to a floor of 40, then moves to
                            // state 3; for example 52 goes 47, 42, 40.
                            if (this.attrs[3] > 40) {
                                attrs[3] -= 5;
                                if (attrs[3] < 40) {
                                    attrs[3] = 40;
                                }
                                break handled;
                            }
                            transitionStateB(3);
                            break handled;
                        case 3:
                            // Wandering phase. It ends in state 5 once linked to the owner, or in
                            // state 4 after 150 frames counted by attrs[19].
                            if (this.ensureAttached(129, this.posX, this.bounds[1])) {
                                this.linkAttached();
                            }

                            if (this.tryLinkToOwner()) {
                                this.transitionStateB(5);
                                this.unlinkAttached();
                            } else if (++this.attrs[19] >= 150) {
                                this.transitionStateB(4);
                                this.unlinkAttached();
                            } else if (++this.attrs[20] >= 16) {
                                this.attrs[20] = 0;
                                this.speedX = (GameScreen.randomChance() ? 1 : -1) << 9;
                                this.speedY = (GameScreen.randomChance() ? 1 : -1) << 9;
                                this.setFacing(this.speedX < 0);
                            } else if (!this.tryMoveWithinBounds()) {
                                this.attrs[20] = 16;
                            }
                            break handled;
                        case 4:
                            // Mirror of state 2: attrs[3] grows by 5 up to 100, then the delay
                            // counter is refilled and the unit goes back to state 1.
                            if (this.attrs[3] < 100) {
                                attrs[3] += 5;
                                if (attrs[3] > 100) {
                                    attrs[3] = 100;
                                }
                            } else {
                                this.attrs[13] = this.attrs[14];
                                this.attrs[3] = 100;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 5:
                        case 14:
                            // A unit without an owner (ownerIndex -1) only releases what it holds
                            // when attrs[17] is 1; an owned unit hands attrs[17] over and marks it
                            // -1 once the transfer succeeds.
                            if (this.group == -1) {
                                if (this.attrs[17] == 1) {
                                    this.attrs[17] = 0;
                                    this.randomizeSpawn();
                                }
                            } else if (this.transferTo(this.attrs[17], true)) {
                                this.attrs[17] = -1;
                            }

                            // After the death animation, the unit is drawn one layer behind the
                            // target if they shared a layer. A unit with no partner is removed 16
                            // frames later, counted in attrs[22].
                            if (this.sprite.isDone()) {
                                if (this.layer == target.layer) {
                                    this.layer = target.layer - 1;
                                }

                                if (this.partner == null && ++this.attrs[22] >= 16) {
                                    this.markDead();
                                }

                                // The special variant drops its item at ground level rather than
                                // at its current position, then is removed.
                                if (this.isSpecialMode()) {
                                    this.shootAt(this.posX, this.boxSpan(0));
                                    this.markDead();
                                }
                            }

                            if (this.attrs[10] != 3 && this.attrs[10] != 4) {
                                break handled;
                            }

                            // The rider's negative height rises 5 per frame and snaps to 0 within
                            // 5 of the ground, so for example -80 reaches 0 in 16 frames.
                            this.heightOffset += 5;
                            if (Math.abs(this.heightOffset) <= 5) {
                                this.heightOffset = 0;
                            }

                            // The mount is released only once and its reference cleared, so the
                            // dismount runs a single time.
                            if (this.partner != null) {
                                this.partner.release();
                                this.partner = null;
                                this.resetAccum();
                                break handled;
                            }

                            if (this.attrs[10] == 3 && !this.checkBufferAvailable(4)) {
                                this.markDead();
                            }
                            break handled;
                        case 6:
                            // Walks toward the target at speed 1536 until its bounds fit inside
                            // the view rectangle, then waits in state 7.
                            this.turnToward(target.posX, target.posY);
                            if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                                this.stepToward(target.posX, target.posY, 1536);
                                break;
                            }
                            this.clearPath();
                            this.transitionStateB(7);
                            break;
                        case 7:
                            break;
                        case 8:
                            this.turnToward(target.posX, target.posY);
                            // Wind-up: once the animation ends, the aim counter attrs[11] is reset
                            // and counts up to attrs[12] in state 9 before the attack fires.
                            if (this.sprite.isDone()) {
                                this.transitionStateB(9);
                                this.attrs[11] = 0;
                            }
                            break handled;
                        case 9:
                            this.turnToward(target.posX, target.posY);
                            if (++this.attrs[11] >= this.attrs[12]) {
                                this.transitionStateB(10);
                            }
                            break handled;
                        case 10:
                        case 11:
                            this.updateBoxes(2);
                            // A shot spawns only on frames where the attack box is not empty and
                            // checkBufferAvailable(1) allows it. Attack style 0 fires a projectile
                            // whose direction depends on the variant, and any other style places
                            // effect 61 on the target, raised by its height.
                            if (!GameScreen.isZeroRect(this.bounds3) && this.checkBufferAvailable(1)) {
                                if (this.attrs[9] == 0) {
                                    int facing = this.isSolid() ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0;
                                    // Variant 2 aims by its owner key; the special variant aims at
                                    // whichever side the target is on; everything else fires the
                                    // way it faces.
                                    int direction = this.attrs[10] == 2 ? this.rangeToTarget()
                                            : this.isSpecialMode()
                                                    ? (this.posX > target.posX ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0)
                                                    : facing;
                                    GameScreen.setNearSpawn(true);
                                    GameScreen.spawnShot(21, direction, this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
                                } else {
                                    this.spawnAt(61, target.posX, target.posY + MathUtil.toFixed(target.heightOffset));
                                }
                            }

                            if (this.sprite.isDone()) {
                                this.attrs[13] = 0;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 12:
                            this.turnToward(target.posX, target.posY);
                            // Spawns one unit of type 33 and waits; once that unit's 0x8000 flag
                            // is set, the summon reference is cleared and the unit goes back to
                            // state 1.
                            if (this.summon == null) {
                                this.summon = GameScreen.createBubble(this.posX, this.posY, 33, this.isSolid());
                                break handled;
                            }

                            if ((this.summon.flags & 0x8000) != 0) {
                                this.summon = null;
                                this.attrs[13] = 0;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 13:
                            if (this.partner == null) {
                                this.tryMoveWithinBounds();
                            }

                            this.applyPartnerOffset();
                            if (this.sprite.isDone()) {
                                this.transitionStateB(1);
                                this.speedX = 0;
                            }
                            break handled;
                        case 15:
                            if (this.sprite.isDone()) {
                                this.transitionStateB(16);
                            }
                            break handled;
                        case 16:
                            // Held state: the grab is applied only while the player still holds
                            // this unit. Losing the grab clears the global grab flag and the link,
                            // and the state is then checked again below.
                            if (GameScreen.gameCore.hookTarget == this) {
                                this.tryMove(97);
                            } else {
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            }

                            if (this.sprite.isDone()) {
                                this.transitionStateB(19);
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            } else if (this.getBonusScore() > 0) {
                                this.attrs[4] = 1;
                                GameScreen.startSlowMotion(4);
                                this.transitionStateB(18);
                                GameScreen.baseScore += 40;
                                GameScreen.levelStats[0]++;
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            }
                            break handled;
                        case 17:
                            if (this.sprite.isDone()) {
                                // Cell 25 is followed by cell 26, which moves the unit onto the
                                // player's position; any other cell ends in state 16.
                                if (this.getCellIndex() == 25) {
                                    this.setAction(26, 1);
                                    this.resetAccum();
                                    this.posX = GameScreen.gameCore.posX;
                                    this.posY = GameScreen.gameCore.posY;
                                } else {
                                    this.transitionStateB(16);
                                }
                            }

                            if (this.getCellIndex() == 25) {
                                this.applyMotion();
                            }
                            break handled;
                        case 18:
                            if (this.sprite.isDone()) {
                                // state is set directly instead of through transitionStateB, so
                                // the state-entry work for 14 is skipped.
                                this.state = 14;
                                GameScreen.resetFlags();
                            }
                            break handled;
                        case 19:
                            if (this.sprite.isDone()) {
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 20:
                            this.tryMoveWithinBounds();
                            // Slide: speed falls by 512 toward zero each frame, and a remaining
                            // speed within 512 is treated as stopped; for example 2048 stops after
                            // 3 frames.
                            this.speedX = this.speedX + (this.speedX > 0 ? -512 : 512);
                            this.applyPartnerOffset();
                            if (MathUtil.absValue(this.speedX) <= MathUtil.absValue(512)) {
                                this.speedX = 0;
                                // When it stops with no health left, the kill is scored directly
                                // (+40) and the death state is set without a transition.
                                if (this.attrs[1] <= 0) {
                                    GameScreen.baseScore += 40;
                                    GameScreen.levelStats[0]++;
                                    this.state = 14;
                                } else if (this.sprite.isDone()) {
                                    this.transitionStateB(16);
                                }
                            }
                            break handled;
                        case 21:
                            if (this.isInGrabRange()) {
                                this.transitionStateB(23);
                                break handled;
                            }

                            // Patrol: the waypoint in attrs[23] is loaded once, and its wait time
                            // becomes the pause used in state 22.
                            if (this.attrs[23] >= 0 && this.waypoint == null) {
                                this.waypoint = findItemById(this.attrs[23]);
                                this.attrs[13] = this.waypoint.cost;
                            }

                            if (this.waypoint != null) {
                                this.turnToward(this.waypoint.x, this.waypoint.y);
                                if (this.stepToward(this.waypoint.x, this.waypoint.y, 1536)) {
                                    // Walk the route in the current direction, turning back at its ends.
                                    if (this.attrs[24] == 0) {
                                        if (this.waypoint.hCost >= 0) {
                                            this.attrs[23] = this.waypoint.hCost;
                                        } else if (this.waypoint.fCost >= 0) {
                                            this.attrs[24] = 1;
                                            this.attrs[23] = this.waypoint.fCost;
                                        }
                                    } else if (this.waypoint.fCost >= 0) {
                                        this.attrs[23] = this.waypoint.fCost;
                                    } else if (this.waypoint.hCost >= 0) {
                                        this.attrs[24] = 0;
                                        this.attrs[23] = this.waypoint.hCost;
                                    }

                                    this.waypoint = null;
                                    this.transitionStateB(22);
                                }
                            }
                            break handled;
                        case 22:
                            if (this.isInGrabRange()) {
                                this.transitionStateB(23);
                                break handled;
                            }

                            // Pauses at the waypoint, then walks on; spotting the player during
                            // the pause raises the alert.
                            if (--this.attrs[13] <= 0) {
                                this.transitionStateB(21);
                            }
                            break handled;
                        case 23:
                            // The alert lasts 32 frames, then the saved state is resumed and the
                            // overlay cleared. Keeping the player in sight for 13 frames of the
                            // alert sounds the alarm.
                            if (++this.attrs[26] >= 32) {
                                this.transitionStateB(this.prevState);
                                this.attrs[26] = 0;
                                this.attrs[27] = 0;
                                this.sprite2 = null;
                            }

                            if (this.isInGrabRange() && ++this.attrs[27] >= 13) {
                                GameScreen.endRound();
                            }
                            break handled;
                        default:
                            break handled;
                    }

                    // Shared chase step: while outside the view go to state 6, otherwise move to
                    // an attack spot. Variant 4 moves faster, at 2560, and then summons (state
                    // 12).
                    this.turnToward(target.posX, target.posY);
                    if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                        this.transitionStateB(6);
                    } else if (this.attrs[10] == 4) {
                        int[] spot = this.findClearPath(target, 6);
                        if (this.stepToward(spot[0], spot[1], 2560)) {
                            this.transitionStateB(12);
                        }
                    } else {
                        int[] spot = this.findClearPath(target, 6);
                        if (this.stepToward(spot[0], spot[1], 1536)) {
                            if (this.attrs[9] == 0) {
                                this.transitionStateB(8);
                            } else {
                                this.transitionStateB(11);
                            }
                        }
                    }
                }

                this.attachToPartner();
                // A mounted variant 3 follows the player's speed and swings between screen x 80
                // and 240, switching every 100 frames. While the shield flag or flag 2048 is set,
                // it uses only screen steps of 2 toward 80 and 160.
                if (this.partner != null && this.attrs[10] == 3) {
                    // Sway the mounted unit back and forth on screen.
                    this.turnToward(target.posX, target.posY);
                    if (!GameScreen.hasShieldFlag() && !GameScreen.hasShieldFlag()) {
                        this.attrs[25] = GameScreen.gameCore.walkSpeed;
                        this.speedX = this.attrs[25];
                        if (this.state != 11) {
                            int targetX;
                            if (MathUtil.frameCounter % 200 < 100) {
                                targetX = 80;
                            } else {
                                targetX = 240;
                            }

                            // The cell is saved before the screen position changes and restored
                            // after the direct x step, so the drawn cell stays the same.
                            this.saveCell();
                            if (this.screenX < targetX) {
                                this.screenSpeed = 512;
                            } else if (this.screenX > targetX) {
                                this.screenSpeed = -512;
                            } else {
                                this.screenSpeed = 0;
                            }
                        }

                        this.applyMotion();
                    } else {
                        this.saveCell();
                        if (this.state != 11) {
                            int targetX;
                            if (MathUtil.frameCounter % 200 < 100) {
                                targetX = 80;
                            } else {
                                targetX = 160;
                            }

                            if (this.screenX < targetX) {
                                this.screenSpeed = 2;
                            } else if (this.screenX > targetX) {
                                this.screenSpeed = -2;
                            } else {
                                this.screenSpeed = 0;
                            }
                        }

                        this.screenX += this.screenSpeed;
                        this.restoreCell();
                    }
                }

                this.checkSpawnTrigger();
            }
        }
    }

    /**
     * Attack style numbers in attrs[9]: 2 is a charger, 3 and 4 are ranged, 4 also dashes, and 5
     * transforms into 4.
     */
    private boolean isCharger() {
        return this.attrs[9] == 2;
    }

    private boolean isRanged() {
        return this.attrs[9] == 3 || this.attrs[9] == 4;
    }

    private boolean isTransforming() {
        return this.attrs[9] == 5;
    }

    private boolean isDualShooter() {
        return this.attrs[9] == 4;
    }

    /**
     * States 12 to 15 cannot be interrupted.
     */
    private boolean canBeInterrupted() {
        return this.state != 12 && this.state != 13 && this.state != 14 && this.state != 15;
    }

    /**
     * False in states 0, 7, 8 and 11, true in every other state.
     */
    final boolean isActiveSubState() {
        return !(this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8);
    }

    /**
     * Fires the hit for the current state on frames where the attack box is not empty: states 11
     * and 13 deal melee damage of calcSkillValue(20) when the box hits the target, and state 10
     * spawns a projectile whose type depends on the attack style.
     */
    private void fireAttack() {
        this.updateBoxes(2);
        if (!GameScreen.isZeroRect(this.bounds3)) {
            if (this.state == 11) {
                if (GameScreen.intersects(this.bounds3, target.bounds2)) {
                    this.applyHit(target, this.calcSkillValue(20), 12, 20);
                }
            } else if (this.state == 13) {
                if (GameScreen.intersects(this.bounds3, target.bounds2)) {
                    this.applyHit(target, this.calcSkillValue(20), 13, 20);
                }
            } else if (this.state == 10) {
                boolean flipped = this.isSolid();
                int direction = flipped ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0;
                // Variant 1 aims by its owner key instead of by facing; styles other than 0 and 1
                // always aim by owner key.
                if (this.attrs[10] == 1) {
                    direction = this.rangeToTarget();
                }

                GameScreen.setNearSpawn(true);
                if (this.attrs[9] == 0) {
                    GameScreen.spawnShot(22, direction, this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
                } else if (this.attrs[9] == 1) {
                    GameScreen.spawnShot(23, direction, this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
                } else {
                    GameScreen.spawnShot(24, this.rangeToTarget(), this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
                }
            }

        }
    }

    /**
     * The range is 1024 in every state except for chargers and ranged units, which get 1280; the
     * state checks do not change the result.
     */
    private int getSearchRange() {
        int searchRange = 1024;
        if (this.state == 6) {
            searchRange = 1024;
        } else if (this.state == 7) {
            searchRange = 1024;
        }

        if (this.isCharger() || this.isRanged()) {
            searchRange = 1280;
        }

        return searchRange;
    }

    /**
     * Per-frame update for the chasing unit; it has the same gating as the guard update but uses
     * transitionStateC and its own state numbers, where 16 is death and 20 is the bonus-kill
     * state.
     */
    private void updateChaseBehavior() {
        if (!this.isIdle() && !this.tickScript() && !this.isSelectedTarget()) {
            if (this.attrs[18] == 0 && this.state != 0) {
                if (this.hasRouteMatch(4)) {
                    this.attrs[18] = 1;
                }

            } else {
                target = GameScreen.gameCore;
                if (this.canJump()) {
                    // Chargers never start the attack or secondary attack here; they hit only by
                    // running into the target.
                    if (!this.isCharger()) {
                        this.launchAttack();
                        this.launchSecondaryAttack();
                    }

                    int attacktype = this.performAttack();
                    if (attacktype == 1 && this.attrs[1] <= 0) {
                        this.transitionStateC(16);
                    } else if (attacktype == 2) {
                        this.transitionStateC(2);
                    }
                }


                if (state != 16 && state != 20 && state != 5 && attrs[1] <= 0) {
                    transitionStateC(16);
                }

                switch (this.state) {
                    case 0:
                        if (this.attrs[6] > 0) {
                            this.runningScript = new ScriptRunner();
                            this.runningScript.start(ScriptRunner.findScriptIndex(this.attrs[6]));
                            this.runningScript.begin();
                        }

                        this.attrs[13] = this.attrs[14];
                        if (this.isCharger()) {
                            // A charger gets a partner if it has none (the partner is put into
                            // state 4), starts running at 1280 toward the target, then goes to
                            // state 23.
                            if (this.partner == null) {
                                this.partner = this.spawnLinked(this.posX, this.posY, 1, 1, true);
                            }

                            this.partner.state = 4;
                            this.speedX = this.posX > target.posX ? -1280 : 1280;
                            this.turnToward(target.posX, target.posY);
                            this.transitionStateC(23);
                        } else if (this.isTransforming()) {
                            this.transitionStateC(28);
                        } else {
                            this.transitionStateC(1);
                        }
                        break;
                    case 1:
                        ++this.attrs[13];
                        if (this.attrs[13] >= this.attrs[14]) {
                            if (this.attrs[10] == 0) {
                                this.transitionStateC(7);
                            } else if (GameScreen.distanceBetweenSprites(this, target) <= 160 && this.attrs[9] == 0) {
                                this.transitionStateC(10);
                            }
                        }
                        break;
                    case 2:
                        if (this.attrs[3] > 40) {
                            attrs[3] -= 5;
                            if (attrs[3] < 40) {
                                attrs[3] = 40;
                            }
                        } else {
                            transitionStateC(3);
                        }
                        break;
                    case 3:
                        if (this.ensureAttached(129, this.posX, this.bounds[1])) {
                            this.linkAttached();
                        }

                        if (this.tryLinkToOwner()) {
                            this.transitionStateC(5);
                            this.unlinkAttached();
                        } else if (++this.attrs[19] >= 150) {
                            this.transitionStateC(4);
                            this.unlinkAttached();
                        } else if (++this.attrs[20] >= 16) {
                            this.attrs[20] = 0;
                            // Same wander as the guard, but the steps are half as large: plus or
                            // minus 256.
                            this.speedX = (GameScreen.randomChance() ? 1 : -1) << 8;
                            this.speedY = (GameScreen.randomChance() ? 1 : -1) << 8;
                            this.setFacing(this.speedX < 0);
                        } else if (!this.tryMoveWithinBounds()) {
                            this.attrs[20] = 16;
                        }
                        break;
                    case 4:
                        if (this.attrs[3] < 100) {
                            attrs[3] += 5;
                            if (attrs[3] > 100) {
                                attrs[3] = 100;
                            }
                        } else {
                            this.attrs[13] = this.attrs[14];
                            this.attrs[3] = 100;
                            this.transitionStateC(1);
                        }
                        break;
                    case 5:
                    case 16:
                        if (this.transferTo(this.attrs[17], true)) {
                            this.attrs[17] = -1;
                        }

                        if (this.sprite.isDone()) {
                            if (this.layer == target.layer) {
                                this.layer = target.layer - 1;
                            }

                            if (this.partner == null && ++this.attrs[21] >= 16) {
                                this.markDead();
                            }
                        }
                        break;
                    case 6:
                        this.turnToward(target.posX, target.posY);
                        if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                            int tx = target.posX;
                            int ty = target.posY;
                            // Aims 60 units to the side of the target away from the screen centre
                            // (x 160), so the unit comes in from the nearer edge.
                            if (target.screenX > 160) {
                                tx -= MathUtil.toFixed(60);
                            } else {
                                tx += MathUtil.toFixed(60);
                            }

                            this.stepToward(tx, ty, this.getSearchRange());
                            this.applyPartnerOffset();
                        } else {
                            this.clearPath();
                            this.transitionStateC(7);
                        }
                        break;
                    case 7:
                        this.turnToward(target.posX, target.posY);
                        if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                            this.transitionStateC(6);
                        } else {
                            boolean shouldDualShoot = false;
                            // A ranged unit shoots when it reaches its approach point. The dual
                            // shooter may instead dash (state 12), but only at a distance of at
                            // least 120, a height difference of at most 20, and a roll below 50.
                            if (this.isRanged()) {
                                int[] point = this.findWaypoint(target);
                                if (this.stepToward(point[0], point[1], this.getSearchRange())) {
                                    this.transitionStateC(11);
                                } else if (this.isDualShooter()) {
                                    // 基础射击概率50%
                                    int shootChance = MathUtil.randomInRange(0, 100);

                                    int distToPlayer = GameScreen.distanceBetweenSprites(this, target);
                                    int heightDiff = MathUtil.absValue(target.screenY - this.screenY);
                                    int MID_DISTANCE = 120;
                                    shouldDualShoot = distToPlayer >= MID_DISTANCE && heightDiff <= 20 && shootChance < 50;
                                }

                                if (shouldDualShoot) {
                                    this.transitionStateC(12);
                                }

                                this.applyPartnerOffset();
                            } else if (target.state == 45) {
                            } else {
                                int distToPlayer = GameScreen.distanceBetweenSprites(this, target);
                                int heightDiff = MathUtil.absValue(target.screenY - this.screenY);
                                // Within 60 the unit closes in to the approach point before the
                                // wind-up; within 160 with a height difference of at most 120 it
                                // winds up at once; otherwise it walks to the target.
                                if (distToPlayer <= 60) {
                                    // 非常近
                                    int[] closeInTarget = this.findWaypoint(target);
                                    if (this.stepToward(closeInTarget[0], closeInTarget[1], this.getSearchRange())) {
                                        this.transitionStateC(8);
                                    }
                                } else if (distToPlayer <= 160 && heightDiff <= 120) {
                                    // 较远
                                    this.transitionStateC(8);
                                } else {
                                    this.stepToward(target.posX, target.posY, this.getSearchRange());
                                }

                            }
                        }
                        break;
                    case 8:
                        // Chargers keep moving through the wind-up and the attack; the others only
                        // turn to face the target.
                        if (this.isCharger()) {
                            this.applyMotion();
                        } else {
                            this.turnToward(target.posX, target.posY);
                        }

                        if (this.sprite.isDone()) {
                            this.transitionStateC(9);
                            this.attrs[11] = 0;
                        }
                        break;
                    case 9:
                        if (this.isCharger()) {
                            this.applyMotion();
                        } else {
                            this.turnToward(target.posX, target.posY);
                        }

                        ++this.attrs[11];
                        if (this.attrs[11] >= this.attrs[12]) {
                            this.transitionStateC(10);
                        }
                        break;
                    case 10:
                        if (this.isCharger()) {
                            this.applyMotion();
                        }

                        if (this.sprite.isDone()) {
                            this.attrs[13] = 0;
                            if (!this.isCharger()) {
                                this.transitionStateC(1);
                            } else {
                                // After attacking, a charger runs on (state 23) instead of going
                                // back to state 1.
                                this.transitionStateC(23);
                            }
                        } else {
                            this.fireAttack();
                        }
                        break;
                    case 11:
                        this.fireAttack();
                        if (this.sprite.isDone()) {
                            this.attrs[13] = 0;
                            this.transitionStateC(1);
                        }
                        break;
                    case 12:
                        this.turnToward(target.posX, target.posY);
                        if (this.sprite.isDone()) {
                            this.transitionStateC(13);
                            // Dash start: 5120 in the facing direction, slowed by 512 per frame in
                            // state 13 until within 512, which takes about 9 frames.
                            this.speedX = this.isSolid() ? -5120 : 5120;
                        }
                        break;
                    case 13:
                        this.fireAttack();
                        this.tryMoveWithinBounds();
                        this.speedX += this.speedX > 0 ? -512 : 512;
                        if (MathUtil.absValue(this.speedX) <= MathUtil.absValue(512)) {
                            this.transitionStateC(14);
                        }
                        break;
                    case 14:
                        if (this.sprite.isDone()) {
                            this.attrs[13] = 0;
                            this.transitionStateC(1);
                        }
                        break;
                    case 15:
                        this.tryMoveWithinBounds();
                        this.applyPartnerOffset();
                        if (this.sprite.isDone()) {
                            this.transitionStateC(1);
                            this.speedX = 0;
                        }
                        break;
                    case 17:
                        if (this.sprite.isDone()) {
                            this.transitionStateC(19);
                        }
                        break;
                    case 18:
                        if (this.sprite.isDone()) {
                            if (this.getCellIndex() == 64) {
                                this.setAction(65, 1);
                                this.resetAccum();
                                this.posX = GameScreen.gameCore.posX;
                                this.posY = GameScreen.gameCore.posY;
                            } else {
                                this.transitionStateC(19);
                            }
                        }

                        if (this.getCellIndex() == 64) {
                            this.applyMotion();
                        }
                        break;
                    case 19:
                        if (GameScreen.gameCore.hookTarget == this) {
                            this.tryMove(97);
                        } else {
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        }

                        if (this.sprite.isDone()) {
                            this.transitionStateC(21);
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        } else if (this.getBonusScore() > 0) {
                            GameScreen.startSlowMotion(4);
                            // Here health is zeroed explicitly and the bonus is 30, not the
                            // guard's 40.
                            this.attrs[1] = 0;
                            this.attrs[4] = 1;
                            this.transitionStateC(20);
                            GameScreen.baseScore += 30;
                            int[] baset = GameScreen.levelStats;
                            ++baset[0];
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        }
                        break;
                    case 20:
                        if (this.sprite.isDone()) {
                            GameScreen.resetFlags();
                            this.state = 16;
                        }
                        break;
                    case 21:
                        if (this.sprite.isDone()) {
                            this.transitionStateC(1);
                        }
                        break;
                    case 22:
                        this.tryMoveWithinBounds();
                        this.speedX = this.speedX + (this.speedX > 0 ? -512 : 512);
                        this.applyPartnerOffset();
                        if (MathUtil.absValue(this.speedX) <= MathUtil.absValue(512)) {
                            this.speedX = 0;
                            if (this.attrs[1] <= 0) {
                                GameScreen.baseScore += 30;
                                int[] counters = GameScreen.levelStats;
                                counters[0]++;
                                this.state = 16;
                            } else if (this.sprite.isDone()) {
                                this.transitionStateC(19);
                            }
                        }
                        break;
                    case 23:
                        // The charger's run lasts while attrs[13] is at or below zero. It is
                        // removed once off-screen (x below -40 or above 360) when
                        // checkBufferAvailable(4) fails; a positive attrs[13] stops the run in
                        // state 24.
                        if (this.attrs[13] <= 0) {
                            this.speedX = this.speedX < 0 ? -2560 : 2560;
                            this.applyMotion();
                            if (!this.checkBufferAvailable(4) && (this.screenX < -40 || this.screenX > 360)) {
                                this.markDead();
                            }
                        } else {
                            this.transitionStateC(24);
                        }
                        break;
                    case 24:
                        this.applyMotion();
                        if (this.checkBufferAvailable(1)) {
                            this.transitionStateC(8);
                        }
                        break;
                    case 25:
                        if (this.sprite.isDone()) {
                            this.transitionStateC(23);
                        }
                        break;
                    case 26:
                        if (this.sprite.isDone()) {
                            this.transitionStateC(27);
                            this.speedX = this.isSolid() ? -1280 : 1280;
                            // A new attack style, 0 or 1, is picked at random for the next attack.
                            this.attrs[9] = GameScreen.randomRange(0, 1);
                        }
                        break;
                    case 27:
                        this.tryMoveWithinBounds();
                        if (this.sprite.isDone()) {
                            this.transitionStateC(21);
                            this.speedX = 0;
                        }
                        break;
                    case 28:
                        this.transitionStateC(29);
                        break;
                    case 29:
                        // Transformation plays cell 54, then 55, then sets the style to 4 (dual
                        // shooter).
                        if(this.getCellIndex() == 54 && this.sprite.isDone()){
                            this.setAction(55, 1);
                        }else if(this.getCellIndex() == 55 && this.sprite.isDone()){
                            this.attrs[9]=4;
                            this.transitionStateC(1);
                        }
                        break;
                }

                this.attachToPartner();
                this.checkSpawnTrigger();
            }
        }
    }

    /**
     * Pickup or trigger item: while the player is not in state 22 or 23 and the touch boxes
     * overlap, attrs[6] picks the key test (0 held, 1 pressed, 2 repeat) for the key bit attrs[5].
     */
    private void applyItemEffect() {
        if (GameScreen.gameCore.state != 22 && GameScreen.gameCore.state != 23) {
            boolean triggered = false;
            if (GameScreen.intersects(this.bounds2, GameScreen.gameCore.bounds2)) {
                switch (this.attrs[6]) {
                    case 0:
                        if (GameScreen.isKeyDown(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                        break;
                    case 1:
                        if (GameScreen.isPressed(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                        break;
                    case 2:
                        if (GameScreen.isDoubleTap(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                }
            }

            if (triggered) {
                // A positive attrs[7] starts its script as the global dialog; the item is removed
                // whether or not a script runs.
                if (this.attrs[7] > 0) {
                    GameScreen.currentScript = new ScriptRunner();
                    int scriptIndex = ScriptRunner.findScriptIndex(this.attrs[7]);
                    GameScreen.currentScript.start(scriptIndex);
                    GameScreen.currentScript.begin();
                    dialogPending = 0;
                    GameScreen.resetCounters();
                }

                this.markDead();
            }

        }
    }



    private void computeDestination() {
        // A change of leader restarts command 0 once, before the end-of-sequence check below can
        // pick a follow-up command.
        if (GameScreen.gameCore.previousTarget != GameScreen.gameCore.target) {
            setAction(0, 1);
        }
        if (sprite.isDone()) {
            // Stages 5 and 6 go on to command 3 when the current sequence ends; every other stage
            // goes on to command 1.
            if (GameScreen.gameCore.currentSlotKind() == 6 || GameScreen.gameCore.currentSlotKind() == 5) {
                setAction(3, -1);
            } else {
                setAction(1, -1);
            }
        }
        if (!GameScreen.gameCore.isDead()) {
            int i = 0;
            if (GameScreen.gameCore.target == null) {
                i = 400 << 8;
                attrs[1] = GameScreen.gameCore.posX;
                attrs[2] = GameScreen.gameCore.posY - 12288;
                // The side depends on isCollidable(): true puts the unit to the left of gameCore,
                // false to the right.
                if (GameScreen.gameCore.isCollidable()) {
                    attrs[1] -= i;
                } else {
                    attrs[1] += i;
                }
                setAction(-1, -1);
                // Positions are fixed point with 8 fractional bits, so 400 << 8 is 400 whole units
                // and 12288 is 48 units; with no leader the unit parks 400 units to one side of
                // gameCore and 48 above it.
                speedX = 0;
            } else {
                attrs[1] = GameScreen.gameCore.target.boxSum(0);
                attrs[2] = GameScreen.gameCore.target.boxSpan(0);
                speedX = GameScreen.gameCore.target.speedX;
            }
            // speedX is added after the target is chosen, so a following unit runs one leader step
            // ahead; with no leader it was just set to 0, so there is no lead.
            posX = attrs[1] + speedX;
            posY = attrs[2];
            // When matchSlots returns 2, the first scratch point replaces the computed position.
            // The player coordinates are shifted by 8 to match the fixed-point world units, and
            // 81920 and 61440 are 320 and 240 whole units.
            if (MathUtil.clipLine(GameScreen.gameCore.posX, GameScreen.gameCore.posY - 12288,
                    posX, posY,
                    GameScreen.playerX << 8,
                    GameScreen.playerY << 8,
                    81920,
                    61440
            ) == 2) {
                posX = MathUtil.intersectResult[0][0];
                posY = MathUtil.intersectResult[0][1];
            }
        }
    }

    private void randomizeOffset() {
        attrs[1] = GameScreen.randomRange(10, 30);
    }

    /**
     * Runs the sequence chain 0 -> 1 -> 2 -> 3 -> 4 -> 5. Odd sequences wait for their animation
     * to finish. Sequence 4 holds until attrs[2] reaches 0, and the unit is removed after sequence
     * 5 ends.
     */
    private void updateWaiting() {
        // Contact with gameCore is checked on every frame, whatever the sequence, so it can
        // trigger during any phase.
        if (GameScreen.intersects(bounds, GameScreen.gameCore.bounds2)) {
            applyHit(GameScreen.gameCore, calcSkillValue(20), 1, 20);
        }
        switch (sprite.getSequence()) {
            case 0:
                tickTimer(1);
                break;

            case 1:
                if (sprite.isDone()) {
                    setAction(2, -1);
                }
                break;

            case 2:
                tickTimer(3);
                break;

            case 3:
                if (sprite.isDone()) {
                    setAction(4, -1);
                }
                break;

            case 4:
                if (attrs[2] == 0) {
                    tickTimer(5);
                }
                break;

            case 5:
                if (sprite.isDone()) {
                    markDead();
                }
                break;

            default:
                break;
        }
    }

    private void updateLoading() {
        // Sheet 3 is a lead-in animation. When it ends, the carried sprite switches to sheet 5,
        // sequence 34, and the unit jumps by the last frame's X offset, mirrored when isSolid() is
        // true.
        if (carriedSprite.getTileSet() == GameScreen.animSheets[3]) {
            if (carriedSprite.isDone()) {
                int i = carriedSprite.getTileSet().getSeqOffsetX(carriedSprite.getSequence(), carriedSprite.getFrame());
                carriedSprite.setTileSet(GameScreen.animSheets[5]);
                carriedSprite.setSequence(34, 1);

                if (isSolid()) {
                    i = -i;
                }
                // The offset is in whole pixels, so it is shifted into 8-bit fixed point before it
                // is added to posX.
                posX += i << 8;
                updateBoxes(0);
            }
            if (!checkBufferAvailable(4)) {
                markDead();
            }
        } else {
            updateBoxes(0);
            // attrs[2] is a per-frame horizontal step in whole units, shifted into fixed point.
            // The unit is removed once the carried animation finishes.
            posX += attrs[2] << 8;
            if (carriedSprite.isDone()) {
                markDead();
            }
        }
    }

    private void updateFollowing(Graphics arg0) {
        // Only partners of type 33 or 1 are drawn here; any other partner, or none, is skipped
        // entirely.
        if ((partner == null) || ((partner.type != 33) && (partner.type != 1))) {
            return;
        }
        boolean flag = true;
        switch (type) {
            case 0:
                if ((partner.type == 33) && !(partner.isIdle2())) {
                    partner.getMap().setRemapIndex(0);
                }
                // A type 0 unit in state 68 does not copy its pose onto a type 1 partner whose
                // attrs[3] is 3. That partner is still drawn at its own last position.
                if ((partner.type == 1) && (partner.attrs[3] == 3) && (state == 68)) {
                    flag = false;
                }
                break;

            case 27:
                partner.getMap().setRemapIndex(0);
                break;

            default:
                break;
        }
        if (flag) {
            // Flip is copied to every partner except a type 1 partner whose attrs[3] is not 3.
            if ((partner.type != 1) || (partner.attrs[3] == 3)) {
                partner.setFacing(isSolid());
            }
            partner.applyLevel(getProgress());
            partner.getMap().setLayer(partner.frameIndex);
            partner.screenX = screenX;
            partner.screenY = screenY;
            partner.heightOffset = heightOffset;
            partner.restoreCell();
        }

        partner.sprite.setOrigin(partner.screenX, partner.screenY + partner.heightOffset);
        partner.drawStatusIcon(arg0);
        partner.sprite.render();
        partner.resetController();

        // The bar is 40 wide and its fill is at most 39 wide, scaled by attrs[4]/attrs[5]. For
        // example, 15 of 30 gives 19 pixels. attrs[5] must be nonzero. The fill alternates red and
        // white on even and odd frames.
        if ((partner.type == 1) && (partner.attrs[3] == 2) && (GameScreen.gameCore.partner == partner) && (partner.attrs[4] > 0)) {
            int i = partner.screenX - 20;
            int j = partner.screenY + partner.heightOffset + 15;
            int k = partner.attrs[4];
            int l = partner.attrs[5];
            arg0.setColor(0);
            MathUtil.drawHealthFrame(arg0, i, j + 1, 40, 3);
            if ((MathUtil.frameCounter % 2) == 0) { // blink
                arg0.setColor(0xff0000);
            } else {
                arg0.setColor(0xffffff);
            }
            // The fill sits one pixel inside the black frame drawn above.
            ++i;
            ++j;
            MathUtil.drawHealthFill(arg0, i, j, k * 39 / l, 2);
        }

    }

    /**
     * Clamps a point in place to the view rectangle: X to entries 0..2 and Y to entries 1..3.
     */
    private static void clampToBounds(int[] arg0) {
        arg0[0] = GameScreen.clamp2(arg0[0], GameScreen.viewRect[0], GameScreen.viewRect[2]);
        arg0[1] = GameScreen.clamp2(arg0[1], GameScreen.viewRect[1], GameScreen.viewRect[3]);
    }

    private void updateStateMachine() {
        switch (state) {
            case 0:
                updateBoxes(1);
                // attrs[12] keeps the bottom edge of box 1 from this frame. It is refreshed in
                // state 3 too, before the box is recomputed, so there it holds the previous
                // frame's value.
                attrs[12] = bounds2[3];
                // attrs[1] == 0 means the unit waits in state 1 until gameCore fits inside its
                // box; any other value skips straight to state 3.
                if (attrs[1] == 0) {
                    setState(1);
                } else {
                    setState(3);
                }
                break;

            case 1:
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2)) {
                    GameScreen.gameCore.attachPartner(this);
                    setState(3);
                }
                break;

            case 2:
                attrs[10] = 0;
                attrs[11] = 0;
                if (GameScreen.gameCore.partner == this) {
                    GameScreen.gameCore.releasePartner(this);
                    Actor.resetLimitB();
                    GameScreen.setViewMode(1);
                    flushKeys();
                }
                break;

            case 3:
                attrs[12] = bounds2[3];
                trackMovement();
                updateBoxes(1);
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2) && (GameScreen.gameCore.state == 33)) {
                    GameScreen.gameCore.attachPartner(this);
                } else if (GameScreen.intersects(GameScreen.gameCore.bounds2, bounds2) && (GameScreen.gameCore.bounds2[0] < bounds2[0]) && (GameScreen.gameCore.state == 33)) {
                    GameScreen.gameCore.attachPartner(this);
                    GameScreen.gameCore.setState(53);
                }
                if (GameScreen.gameCore.partner == this) {
                    // While gameCore rides this unit, the HUD bounds follow the box, converted
                    // from fixed point to whole units.
                    Actor.limitMax[0] = bounds2[0] >> 8;
                    Actor.limitMax[1] = bounds2[1] >> 8;
                    Actor.limitMax[2] = bounds2[2] >> 8;
                    Actor.limitMax[3] = bounds2[3] >> 8;
                }
                break;

            case 4:
                trackMovement();
                setState(5);
                break;

            case 5:
                trackMovement();
                if (GameScreen.gameCore.partner == this) {
                    Actor.resetLimitB();
                    GameScreen.setViewMode(1);
                    flushKeys();
                }
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2) && ((GameScreen.gameCore.state == 33) || (GameScreen.gameCore.state == 2)
                        || (GameScreen.gameCore.state == 3) || (GameScreen.gameCore.state == 1))) {
                    GameScreen.gameCore.attachPartner(this);
                } else if ((GameScreen.gameCore.partner == this) && (GameScreen.gameCore.state != 50)
                        && (GameScreen.gameCore.state != 51) && (GameScreen.gameCore.state != 52)
                        && (GameScreen.gameCore.state != 55) && (GameScreen.gameCore.state != 56)) {
                    GameScreen.gameCore.partner = null;
                    GameScreen.gameCore.resetAccum();
                    Actor.resetLimitB();
                    GameScreen.setViewMode(1);
                }
                break;
            default:
                break;
        }
        // Motion is applied after every state, including states that change nothing.
        applyMotion();
    }

    private void updateMovement() {
        switch (state) {
            case 0:
                attachedItem = findItemById(attrs[1]);
                updateBoxes(0);
                updateBoxes(1);
                // The tile under the unit, 20 units per tile, is cleared only when box 1 is not
                // empty.
                if (!GameScreen.isZeroRect(bounds2)) {
                    GameScreen.setTile(0, (posX >> 8) / 20, (posY >> 8) / 20);
                }
                setState2(1);
                break;

            case 1:
                // stepToward returns 0 when the target attrs[2] (in whole units) is reached; only
                // then is box 0 recomputed.
                if (advancePath(attrs[2] << 8, MathUtil.frameDelta) == 0) {
                    updateBoxes(0);
                }
                if (fitsZone(areaRect, GameScreen.gameCore)) {
                    setState2(2);
                }
                break;

            case 2:
                // attrs[4] is a countdown in frame-delta units. State 3 starts only once it drops
                // below 0, so a value of 0 still waits one more frame.
                attrs[4] -= MathUtil.frameDelta;
                if (attrs[4] < 0) {
                    setState2(3);
                }
                break;

            case 3:
                if (sprite.isDone()) {
                    markDead();
                }
                break;
            default:
                break;
        }
    }

    private void updateSpawn() {
        switch (state) {
            case 0:
                setAction(3, -1);
                // The state is set to 2 directly, without setState2, so no transition logic runs
                // for it.
                state = 2;
                attachedItem = findItemById(attrs[0]);
                heightOffset = -100;
                break;
            case 1:
            case 2:
                advancePath(attrs[1], MathUtil.frameDelta);
                break;
            default:
                break;
        }
    }

    /**
     * attrs[6] names a linked object whose cell cycles 12 -> 16 -> 11 while gameCore overlaps this
     * unit, and 11 -> 17 -> 12 once it leaves. Cells 16 and 17 wait for their animation to finish.
     */
    private void updateInteraction() {
        if (GameScreen.intersects(GameScreen.gameCore.bounds2, bounds)) {
            // The overlapping branch uses obj without a null check, unlike the else branch, so
            // attrs[6] must resolve here.
            Unit obj = GameScreen.findObjectSorted(attrs[6]);
            int i = obj.getCellIndex();
            if (i == 17) {
                if (obj.sprite.isDone()) {
                    obj.setAction(16, 1);
                }
            } else if (i == 12) {
                obj.setAction(16, 1);
            } else if (i == 16) {
                if (obj.sprite.isDone()) {
                    obj.setAction(11, -1);
                }
            }
            // Entering needs gameCore inside box 2, the linked object open (cell 16 or 11), and
            // nothing waiting. isActive() picks between the full teleport to node attrs[7] and the
            // phase start.
            if (GameScreen.intersects(GameScreen.gameCore.bounds2, bounds2) && ((i == 16) || (i == 11)) && !GameScreen.isWaiting()) {
                if (GameScreen.isActive()) {
                    PathNode item = findItemById(attrs[7]);
                    GameScreen.gameCore.attachedItem = item;
                    GameScreen.gameCore.posX = item.x;
                    GameScreen.gameCore.posY = item.y;
                    // Any focus item is removed and the camera bounds restored before the camera
                    // is recentred on the moved gameCore.
                    if (GameScreen.focusItem != null) {
                        GameScreen.focusItem.markDead();
                        GameScreen.resetBounds(GameScreen.cameraBounds);
                    }

                    GameScreen.centerCamera();
                    GameScreen.gameCore.setState(82);
                    GameScreen.enterPhaseOne();

                    {
                        Unit uo = GameScreen.findObjectSorted(attrs[9]);
                        if (uo != null) {
                            uo.setAction(10, 1);
                        }
                    }
                } else if ((i == 11) || (i == 16)) {
                    GameScreen.startPhase();
                    GameScreen.gameCore.setState(81);
                }
            }
        } else {
            Unit uo = GameScreen.findObjectSorted(attrs[6]);
            if (uo == null) {
                return;
            }
            int j = uo.getCellIndex();
            if (j == 11) {
                uo.setAction(17, 1);
            } else if (j == 16) {
                if (uo.sprite.isDone()) {
                    uo.setAction(17, 1);
                }
            } else if (j == 17) {
                if (uo.sprite.isDone()) {
                    uo.setAction(12, -1);
                }
            }
        }
    }

    private void drawStatusIcon(Graphics arg0) {
        int i = 3;                //sequence of the status icon
        boolean flag1;            //whether the icon is shown
        // Cell 18 always hides the icon. Otherwise visibility is decided per type; types not
        // listed always show it.
        if (computeCell() == 18) {
            flag1 = false;
        } else {
            switch (type) {
                case 0: {
                    if (attrs[16] == 0) {
                        flag1 = false;
                        break;
                    }
                    int k = GameScreen.gameCore.getCellIndex();
                    flag1 = (state != 20) && (state != 21) && (state != 45) && (state != 34) && (state != 46)
                            && (state != 47) && (state != 48) && (state != 49) && (state != 86) && (state != 87)
                            && (state != 88) && (state != 44) && (state != 43) && (state != 50) && (state != 51)
                            && (state != 52) && (state != 53) && (state != 54) && (state != 27)
                            && !((k >= 13) && (k <= 17)) && !((k >= 53) && (k <= 55))
                            && (k != 113) && (k != 67) && (partner == null);
                    break;
                }
                case 1:
                    flag1 = (getCellIndex() != 22);
                    break;
                case 4: {
                    int k = GameScreen.levelIds[attrs[0]];
                    if ((k == 31) || (k == 11) || (k == 16)) {
                        flag1 = true;
                    } else if ((k == 32) && isWalkable()) {
                        flag1 = true;
                    } else {
                        flag1 = (k == 27) && ((getCellIndex() == 0) || (getCellIndex() == 3)
                                || (getCellIndex() == 4) || (getCellIndex() == 10)
                                || (getCellIndex() == 11) || (getCellIndex() == 12));
                    }
                    break;
                }
                case 22:
                    flag1 = (attrs[5] != 0) && (state != 10) && (state != 27);
                    break;
                case 27:
                    flag1 = (attrs[5] != 0);
                    break;
                case 30:
                    flag1 = (attrs[6] != 0) && (state != 10) && (state != 11) && (state != 12);
                    break;
                case 31:
                    flag1 = (attrs[5] != 0) && !isSpecialMode();
                    break;
                case 33:
                    flag1 = isIdle2() || isWalkable();
                    break;
                default:
                    flag1 = true;
                    break;
            }
        }
        // The icon's tile layer is created lazily and reused, and only when sheet 9 is loaded.
        if (flag1 && (GameScreen.animSheets[9] != null)) {
            if (healthBar == null) {
                healthBar = new TileLayer(GameScreen.animSheets[9], screenX, screenY);
            }
            int m = screenX;
            int n = screenY;
            if ((type == 31) && !isFlyingState()) {
                updateBoxes(1);
                m = GameScreen.toScreenX(boxSum(1));
            }
            int j;                //value passed to the icon effect
            switch (type) {
                case 0:
                    j = attrs[12];
                    if ((state != 77) && (state != 78)) {
                        i = 0;
                    } else {
                        i = 4;
                    }
                    break;
                case 1:
                    j = attrs[1];
                    i = 2;
                    break;
                case 4: {
                    j = 100;
                    int k = GameScreen.levelIds[attrs[0]];
                    if ((k == 11) || (k == 16) || (k == 27)) {
                        i = 0;
                    } else if ((k == 31) || (k == 32)) {
                        i = 1;
                    } else {
                        i = -1;
                    }
                    break;
                }
                case 22:
                    j = attrs[4];
                    i = 0;
                    break;
                case 26:
                    j = attrs[3];
                    break;
                case 27:
                    j = attrs[3];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    break;
                case 30:
                    j = attrs[4];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    if (isTypeFive()) {
                        SpriteSheet sheet = GameScreen.animSheets[28];
                        if ((sheet != null) && ((state == 30) || (state == 31))) {
                            sheet.drawSpriteScaled(arg0, 4, 0, m, n, 0);
                        }
                    }
                    break;
                case 31:
                    j = attrs[3];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    if (isTypeSix()) {
                        SpriteSheet sheet = GameScreen.animSheets[28];
                        if (sheet != null) {
                            if (state == 21) {
                                sheet.drawSpriteScaled(arg0, 2, 0, m, n, flags & 7);
                            } else if (state == 22) {
                                sheet.drawSpriteScaled(arg0, 3, 0, m, n, 0);
                            } else if (state == 23) {
                                sheet.drawSpriteScaled(arg0, 4, 0, m, n, 0);
                            }
                        }
                    }
                    break;
                case 33:
                    j = attrs[0];
                    // Types 33 and 35 show the icon only from a value of 100 upward; below that,
                    // nothing more is drawn this frame.
                    if (j >= 100) {
                        i = 1;
                    } else {
                        return;
                    }
                    break;
                case 35:
                    j = attrs[0];
                    if (j >= 100) {
                        i = 2;
                    } else {
                        return;
                    }
                    break;
                default:
                    i = -1;
                    j = 0;
                    break;
            }
            if (i >= 0) {
                // Effect values 0 or less, and exactly 100, leave the icon unmodified. The effect
                // is reset to -1 after rendering, so it never leaks to the next draw.
                if ((j > 0) && (j != 100)) {
                    healthBar.setEffect(j);
                }
                healthBar.setSequence(i, -1);
                healthBar.setOrigin(m, n);
                healthBar.render();
                healthBar.setEffect(-1);
                // The drawn icon's rect is stored in the shared lastRect, and clearPending is
                // raised, for every unit that draws one.
                computeBounds(healthBar, i, 0, 4, lastRect, 0);
                clearPending = true;
            }
        }
    }

    private void draw(Graphics arg0) {
        updateFollowing(arg0);
        sprite.getTileSet().setLayer(frameIndex);

        // When gameCore rides a type 36 unit, this unit takes that unit's screen position before
        // its own sprite is placed.
        if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.type == 36)) {
            GameScreen.gameCore.partner.saveCell();
            screenX = GameScreen.gameCore.partner.screenX;
            screenY = GameScreen.gameCore.partner.screenY;
        }
        sprite.setOrigin(screenX, screenY + heightOffset);
        drawStatusIcon(arg0);

        // invulnerable blink
        boolean flag = true;
        // During invulnerability the sprite is hidden on 2 of every 4 frames, unless a banner is
        // showing.
        if ((GameScreen.gameCore.stunTimer > 0) && ((MathUtil.frameCounter % 4) >= 2) && !GameScreen.hasBanner) {
            flag = false;
        }
        if (flag) {
            sprite.render();
        }

        if ((state == 26) && (carriedSprite != null)
                && (carriedSprite.getTileSet() == GameScreen.animSheets[4])) {
            // The gauge frame runs from the last frame down to 0 as attrs[11] goes from 0 to the
            // stage's timing value. For example, 9 frames' worth (i=8) with j=60 and attrs[11]=30
            // gives frame 4. j must be nonzero.
            int i = carriedSprite.getFrameCount() - 1;
            int j = UiConfig.TIMING_PARAMS[GameScreen.gameCore.currentSlotKind() * 6 + 3];
            int k = i * (j - attrs[11]) / j;
            carriedSprite.getTileSet().drawSpriteScaled(arg0, 147, 0, screenX, screenY, 0);
            carriedSprite.getTileSet().drawSpriteScaled(arg0, 146, k, screenX, screenY, 0);
        }

        if ((GameScreen.gameCore.getCellIndex() == 1) || (GameScreen.gameCore.getCellIndex() == 1)) {
            updateFollowing(arg0);
        }

        GameScreen.gameCore.drawTrail(arg0);
        GameScreen.gameCore.renderBars(arg0);

        if (state == 79) {
            Actor.drawProgressBar(arg0);
        }

        if (((state == 89) || (state == 91)) && (GameScreen.currentScript == null) && GameScreen.gameCore.active) {
            Actor.drawCursor(arg0);
        }
    }

    private boolean checkHitBy(Unit arg0) {
        int i = arg0.posX;
        int j = arg0.posY;
        // A hitter at exactly (0,0) is treated as having no position and never hits.
        if ((i == 0) && (j == 0)) {
            return false;
        }
        int[] ai = GameScreen.lookupA;
        int[] ai1 = GameScreen.lookupB;
        ai[0] = areaRect[0];
        ai[1] = areaRect[0];
        ai[2] = areaRect[2];
        ai[3] = areaRect[2];
        ai1[0] = areaRect[1];
        ai1[1] = areaRect[3];
        ai1[2] = areaRect[1];
        ai1[3] = areaRect[3];
        // The cone apex sits 30 units (7680 fixed) behind the hitter along heroAngle. Each corner
        // of areaRect is tested against a 60-degree cone, at 0 to 400 units beyond that offset.
        int k = MathUtil.cosValue(GameScreen.gameCore.facing) * 7680 >> 8;
        int l = MathUtil.sinValue(GameScreen.gameCore.facing) * 7680 >> 8;
        for (int i1 = 0; i1 < 4; ++i1) {
            int j1 = GameScreen.gameCore.facing;
            int k1 = ai[i1] - (i - k);
            int l1 = ai1[i1] - (j - l);
            int i2 = MathUtil.computeAngle(k1, l1);
            int j2 = i2 - AngleConstants.ANGLE_60 / 2;
            int k2 = i2 + AngleConstants.ANGLE_60 / 2;
            // When the upper angle passes 360, the hero angle is lifted by 360 so it compares on
            // the same wrapped range.
            if (k2 > AngleConstants.ANGLE_360) {
                j1 += AngleConstants.ANGLE_360;
            }
            if ((j1 < j2) || (j1 > k2)) {
                continue;
            }
            int l2 = GameScreen.approxDistance(k1, l1) - 7680;
            if ((l2 < 0) || (l2 > 102400)) {
                continue;
            }
            applyHit(this, calcSkillValue(arg0.attrs[0]), 1, arg0.attrs[0]);
            return true;
        }
        // If no corner falls inside the cone, the cone's two edges, 30 units (7680 fixed) out from
        // the hitter, are swept against the rectangle, which catches a rect that straddles them
        // without a corner inside the cone.
        int j3 = areaRect[2] - areaRect[0];
        int k3 = areaRect[3] - areaRect[1];
        int i4 = GameScreen.gameCore.facing - AngleConstants.ANGLE_60 / 2;
        int j4 = GameScreen.gameCore.facing + AngleConstants.ANGLE_60 / 2;
        ai[0] = (MathUtil.cosValue(i4) * 7680 >> 8) + i;
        ai1[0] = (MathUtil.sinValue(i4) * 7680 >> 8) + j;
        ai[1] = (MathUtil.cosValue(j4) * 7680 >> 8) + i;
        ai1[1] = (MathUtil.sinValue(j4) * 7680 >> 8) + j;
        if (GameScreen.sweepHits(i, j, ai[0], ai1[0], areaRect[0], areaRect[1], j3, k3)
                || GameScreen.sweepHits(i, j, ai[1], ai1[1], areaRect[0], areaRect[1], j3, k3)) {
            applyHit(this, calcSkillValue(arg0.attrs[0]), 1, arg0.attrs[0]);
            return true;
        }
        return false;
    }

    private void moveTowards(Unit arg0) {
        turnToward(arg0.posX, arg0.posY);
    }

    private void clearTimer(boolean arg0) {
        // attrs[2] is cleared to -1 only when the transfer succeeds, so a failed transfer is
        // retried on a later call.
        if (transferTo(attrs[2], arg0)) {
            attrs[2] = -1;
        }
    }

    /**
     * A null unit counts as depleted. Types 22, 26, 27, 30 and 31 are depleted at or below 0 of
     * their counter; every other type never is.
     */
    static boolean isDepleted(Unit arg0) {
        if (arg0 == null) {
            return true;
        }
        if (arg0.type == 31) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 30) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 26) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 27) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 22) {
            if (arg0.attrs[2] <= 0) {
                return true;
            }
        }
        return false;
    }

    private static Unit createUnitAt(int arg0, int arg1, int arg2, int arg3) {
        // Builds a 9-entry creation record for type 4. The fixed-point position is turned into
        // whole units, as the record holds them, and narrowed to short.
        short[] word0 = new short[9];
        word0[0] = 4;
        word0[1] = -1;
        word0[2] = (short) MathUtil.fromFixed(arg0);
        word0[3] = (short) MathUtil.fromFixed(arg1);
        word0[4] = (short) arg2;
        word0[5] = (short) arg3;
        word0[6] = (short) 0;
        word0[7] = (short) 20;
        word0[8] = -1;
        return createUnit(4, word0);
    }

    private static void snapToAnchor(Unit arg0) {
        // Only units with flag bit 16 snap. They go to the right edge of the view when isSolid()
        // is true after updateFlags, otherwise to the left edge.
        if ((arg0.flags & 16) == 0) {
            return;
        }
        arg0.updateFlags();
        if (arg0.isSolid()) {
            arg0.posX = GameScreen.viewRect[2];
        } else {
            arg0.posX = GameScreen.viewRect[0];
        }
    }

    private void spawnChild(boolean arg0) {
        int i = GameScreen.randomRange(0, 2);
        Unit uo = createPlayerUnit(posX, posY, i);
        uo.state = 2;
        uo.layer = 100;
        uo.attrs[3] = arg0 ? 1 : 0;
        if (arg0) {
            uo.attrs[4] = GameScreen.toScreenX(boxSum(0));
            uo.attrs[5] = GameScreen.toScreenY(boxSpan(0));
            uo.attrs[8] = GameScreen.toScreenX((posX + GameScreen.gameCore.posX) / 2);
            // The arc peak is midway between this unit and gameCore in X, and 70 above the higher
            // of the two in Y. Both are set in the same coordinate form as the endpoints: tile
            // form or toFixed form, depending on arg0.
            uo.attrs[9] = GameScreen.toScreenY(posY < GameScreen.gameCore.posY ? posY : GameScreen.gameCore.posY) - 70;
            uo.attrs[6] = GameScreen.toScreenX(GameScreen.gameCore.posX);
            uo.attrs[7] = GameScreen.toScreenY(GameScreen.gameCore.posY);
        } else {
            uo.attrs[4] = MathUtil.toFixed(boxSum(0));
            uo.attrs[5] = MathUtil.toFixed(boxSpan(0));
            uo.attrs[8] = MathUtil.toFixed((posX + GameScreen.gameCore.posX) / 2);
            uo.attrs[9] = MathUtil.toFixed(posY < GameScreen.gameCore.posY ? posY : GameScreen.gameCore.posY) - 70;
            uo.attrs[6] = MathUtil.toFixed(GameScreen.gameCore.posX);
            uo.attrs[7] = MathUtil.toFixed(GameScreen.gameCore.posY);
        }
    }

    /**
     * Shared by all units: written by whichever unit last drew a status icon.
     */

    private static boolean flipped;

    // Builds a path toward the goal on first call, sidestepping obstacles, then follows it one node at a time
    private boolean walkPathTo(int goalX, int goalY, int step) {
        // Returns true once the unit is within step>>8 of the goal or has used up its path; false
        // while nodes remain to be walked. The path is built only when attachedItem is null, so
        // later calls just consume existing nodes.
        boolean done;
        // Positions are fixed point with 8 fractional bits, so step >> 8 converts the per-call
        // step into the same whole units the distance check compares against.
        if (GameScreen.distanceBetweenCells(this.posX, this.posY, goalX, goalY) <= step >> 8) {
            clearPath();
            done = true;
        } else {
            if (this.attachedItem == null) {
                int curX = this.posX;
                int curY = this.posY;
                // Any leftover path is discarded before building a fresh one rooted at the current
                // position.
                clearPath();
                this.attachedItem = new PathNode(curX, curY);
                PathNode root = this.attachedItem;
                boolean scanRight = true;
                int stepX = 0;
                boolean scanDown = true;
                boolean scanUp = true;
                int stepY = 0;
                boolean scanLeft = true;
                // Each pass moves one axis step at a time: 5120 (20 << 8) horizontally and 256 (1
                // << 8) vertically, so the search walks whole cells in x but single units in y.
                search:
                while (scanLeft || scanRight || scanUp || scanDown) {
                    int dx = goalX - curX;
                    int dy = goalY - curY;
                    // A horizontal offset under one full step counts as reached, which is why the
                    // loop can end with the unit up to 5119 fixed units short in x.
                    if (MathUtil.abs(dx) < 5120) {
                        stepX = 0;
                    } else if (dx < 0) {
                        stepX = -5120;
                    } else if (dx > 0) {
                        stepX = 5120;
                    }
                    if (MathUtil.abs(dy) < 256) {
                        stepY = 0;
                    } else if (dy < 0) {
                        stepY = -256;
                    } else if (dy > 0) {
                        stepY = 256;
                    }
                    // Both axes within one step of the goal ends the search; the path built so far
                    // is kept.
                    if (stepX == 0 && stepY == 0) {
                        if (this.attachedItem.parent != null) {
                        }
                        break;
                    }
                    boolean moved = false;
                    // Slide straight along the current step while the next spot is passable,
                    // stopping early once either moving axis comes within one step of the goal so
                    // the next pass can recompute direction.
                    while (isPassable(curX + stepX, curY + stepY)) {
                        curX += stepX;
                        curY += stepY;
                        dx = goalX - curX;
                        dy = goalY - curY;
                        if (stepX != 0 && MathUtil.abs(dx) < 5120 || stepY != 0 && MathUtil.abs(dy) < 256) {
                            moved = true;
                            break;
                        }
                        moved = true;
                    }
                    if (moved) {
                        // Only a real move adds a node; if the straight slide was blocked at once,
                        // fall through to the sidestep scans instead.
                        appendItem(root, curX, curY);
                        // hasLongPath caps path building; every append is followed by this check
                        // so the search cannot grow without bound.
                        if (hasLongPath()) {
                            break;
                        }
                        // Having reached an axis threshold, restart the outer loop so the step
                        // direction is recomputed rather than sidestepping.
                        if (stepX != 0 && MathUtil.abs(dx) < 5120 || stepY != 0 && MathUtil.abs(dy) < 256) {
                            continue;
                        }
                    }
                    // Look left and right for a column from which the vertical step is free
                    boolean sidestepFound = false;
                    // The horizontal scan runs only when the vertical step from here is blocked;
                    // otherwise both flags start false and the scan loop is skipped.
                    scanRight = !isPassable(curX, curY + stepY);
                    // With no horizontal pull (stepX <= 0) the left side is preferred and taken at
                    // first sight; otherwise a left opening is only remembered and the right side
                    // may win.
                    boolean preferLeft = scanRight && stepX <= 0;
                    int scan = 0;
                    scanLeft = scanRight;
                    int rightOffset = 0;
                    int leftOffset = 0;
                    while (scanLeft || scanRight) {
                        scan++;
                        // A side stops scanning when the cell beside the unit on that row is
                        // itself blocked, since the unit could not walk there.
                        if (scanLeft && leftOffset == 0) {
                            if (!isPassable(curX - scan * 5120, curY)) {
                                scanLeft = false;
                            }
                            if (scanLeft && isPassable(curX - scan * 5120, curY + stepY)) {
                                if (preferLeft) {
                                    scanRight = false;
                                    sidestepFound = true;
                                    break;
                                }
                                leftOffset = scan;
                            }
                        } else if (scan >= 8 && leftOffset != 0) {
                            scanRight = false;
                            sidestepFound = true;
                            break;
                        }
                        if (scanRight && rightOffset == 0) {
                            if (!isPassable(scan * 5120 + curX, curY)) {
                                scanRight = false;
                            }
                            if (scanRight && isPassable(scan * 5120 + curX, curY + stepY)) {
                                if (!preferLeft) {
                                    sidestepFound = true;
                                    scanLeft = false;
                                    break;
                                }
                                rightOffset = scan;
                            }
                        } else if (scan >= 8 && rightOffset != 0) {
                            sidestepFound = true;
                            scanLeft = false;
                            break;
                        }
                        // Both sides blocked with no opening means the horizontal sidestep failed
                        // and the vertical scan below is tried instead.
                        if (!scanLeft && !scanRight) {
                            break;
                        }
                    }
                    if (!sidestepFound) {
                        // Look up and down for a row from which the horizontal step is free
                        boolean verticalFound = false;
                        // Mirror of the horizontal scan: with no downward pull, openings above are
                        // preferred; openings below are remembered and win only after 8 rows.
                        boolean preferUp = stepY <= 0;
                        int upOffset = 0;
                        scanUp = true;
                        scanDown = true;
                        int vScan = 0;
                        int downOffset = 0;
                        while (true) {
                            vertical:
                            {
                                if (scanUp || scanDown) {
                                    vScan++;
                                    if (scanUp && upOffset == 0) {
                                        if (!isPassable(curX, curY - vScan * 256)) {
                                            scanUp = false;
                                        }
                                        if (scanUp && isPassable(curX + stepX, curY - vScan * 256)) {
                                            if (preferUp) {
                                                verticalFound = true;
                                                scanDown = false;
                                                break vertical;
                                            }
                                            upOffset = vScan;
                                        }
                                    } else if (vScan >= 8 && upOffset != 0) {
                                        verticalFound = true;
                                        scanDown = false;
                                        break vertical;
                                    }
                                    if (scanDown && downOffset == 0) {
                                        if (!isPassable(curX, vScan * 256 + curY)) {
                                            scanDown = false;
                                        }
                                        if (scanDown && isPassable(curX + stepX, vScan * 256 + curY)) {
                                            if (!preferUp) {
                                                verticalFound = true;
                                                scanUp = false;
                                                break vertical;
                                            }
                                            downOffset = vScan;
                                        }
                                    } else if (vScan >= 8 && downOffset != 0) {
                                        verticalFound = true;
                                        scanUp = false;
                                        break vertical;
                                    }
                                    if (scanUp || scanDown) {
                                        continue;
                                    }
                                }
                            }
                            // The unit walks to one row short of the opening, then takes a
                            // diagonal step through it, so a zero offset is filled from the scan
                            // depth first. For example, an opening found 3 rows up moves 2 rows,
                            // adds a node, then steps stepX and one more row.
                            if (verticalFound) {
                                boolean extraMove = false;
                                if (scanUp) {
                                    if (upOffset == 0) {
                                        upOffset = vScan;
                                    }
                                    while (upOffset > 1) {
                                        curY -= 256;
                                        upOffset--;
                                        extraMove = true;
                                    }
                                    if (extraMove) {
                                        appendItem(root, curX, curY);
                                    }
                                    curX += stepX;
                                    curY -= 256;
                                    appendItem(root, curX, curY);
                                    if (hasLongPath()) {
                                        break search;
                                    }
                                    break;
                                }
                                if (scanDown) {
                                    if (downOffset == 0) {
                                        downOffset = vScan;
                                    }
                                    while (downOffset > 1) {
                                        curY += 256;
                                        downOffset--;
                                        extraMove = true;
                                    }
                                    if (extraMove) {
                                        appendItem(root, curX, curY);
                                    }
                                    curX += stepX;
                                    curY += 256;
                                    appendItem(root, curX, curY);
                                    if (hasLongPath()) {
                                        break search;
                                    }
                                }
                            }
                            // Ending here without verticalFound leaves scanUp and scanDown false;
                            // if the side flags are false too, the outer while condition ends the
                            // search with the partial path.
                            break;
                        }
                    } else {
                        // Horizontal sidestep: walk along the row to one column short of the
                        // opening, then step one column further while taking the vertical step.
                        boolean extraMove = false;
                        if (scanLeft) {
                            if (leftOffset == 0) {
                                leftOffset = scan;
                            }
                            while (leftOffset > 1) {
                                curX -= 5120;
                                leftOffset--;
                                extraMove = true;
                            }
                            if (extraMove) {
                                appendItem(root, curX, curY);
                            }
                            curX -= 5120;
                            curY += stepY;
                            appendItem(root, curX, curY);
                            if (hasLongPath()) {
                                break;
                            }
                        } else {
                            // Reaching here with neither side open just repeats the outer loop,
                            // which then exits because all scan flags are false.
                            if (!scanRight) {
                                continue;
                            }
                            if (rightOffset == 0) {
                                rightOffset = scan;
                            }
                            while (rightOffset > 1) {
                                curX += 5120;
                                rightOffset--;
                                extraMove = true;
                            }
                            if (extraMove) {
                                appendItem(root, curX, curY);
                            }
                            curX += 5120;
                            curY += stepY;
                            appendItem(root, curX, curY);
                            if (hasLongPath()) {
                                break;
                            }
                        }
                    }
                }
            }
            boolean reachEnd;
            // No path means there is nothing to follow, so the walk counts as finished.
            if (this.attachedItem == null) {
                reachEnd = true;
            } else {
                // Nodes are consumed through parent, so appendItem is expected to chain new nodes
                // such that following parent from the root visits them in walking order.
                if (stepToward(this.attachedItem.x, this.attachedItem.y, step)) {
                    this.attachedItem = this.attachedItem.parent;
                }
                reachEnd = this.attachedItem == null;
            }
            if (reachEnd) {
                clearPath();
                done = true;
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * Returns a fixed-point point on the other unit's row, 3 cells to this unit's side of it,
     * pulled back toward the other unit until a flagged tile is found. It falls back to this
     * unit's own position if the column is or becomes out of bounds.
     */
    private int[] findWaypoint(Unit other) {
        int[] result = new int[2];
        int oxm = MathUtil.fromFixed(other.posX);
        int oym = MathUtil.fromFixed(other.posY);
        // Coordinates are split into a 20-unit cell index and the offset inside the cell, so the
        // result keeps the other unit's in-cell offset in both axes.
        int oxmm = oxm / 20;
        int oymm = oym / 20;
        int ox = oxm % 20;
        int oy = oym % 20;
        int dir;
        // dir is -1 when this unit is left of the other, so the search starts on this unit's side.
        if (posX - other.posX < 0) {
            dir = -1;
        } else {
            dir = 1;
        }
        int cellX = oxmm + dir * 3;
        if (!GameScreen.isOutOfBounds(cellX, oymm)) {
            // Steps back toward the other unit one cell at a time while tiles are not flagged;
            // there is no lower limit except leaving the map.
            for (; isNotFlagged(GameScreen.getTileValue(cellX, oymm)); cellX += dir * -1) {
                if (GameScreen.isOutOfBounds(cellX, oymm)) {
                    result[0] = posX;
                    result[1] = posY;
                    return result;
                }
            }
            result[0] = MathUtil.toFixed(ox + cellX * 20);
            result[1] = MathUtil.toFixed(oymm * 20 + oy);
            adjustForParent(result);
            clampToBounds(result);
            return result;
        }
        result[0] = posX;
        result[1] = posY;
        return result;
    }

    /**
     * Moves one step of the given fixed-point speed along the angle to the goal and snaps to the
     * goal once both axes are within speed >> 8 whole units. It returns true only when the goal is
     * reached.
     */
    boolean stepToward(int goalX, int goalY, int speed) {
        if (this.posX == goalX && this.posY == goalY) {
            return true;
        }
        int deltaX = goalX - this.posX;
        int deltaY = goalY - this.posY;
        int dirIndex = MathUtil.angle(deltaX, deltaY);
        // The cos and sin values are scaled by 256, so the >> 8 keeps the product in the same
        // fixed-point scale as speed.
        this.speedX = (MathUtil.cos(dirIndex) * speed) >> 8;
        this.speedY = (MathUtil.sin(dirIndex) * speed) >> 8;
        this.posX += this.speedX;
        this.posY += this.speedY;
        // Speed is used only for this move and is cleared afterward so it does not carry over as
        // momentum.
        this.speedX = 0;
        this.speedY = 0;
        int threshold = speed >> 8;
        if (MathUtil.abs((this.posX - goalX) >> 8) > threshold || MathUtil.abs((this.posY - goalY) >> 8) > threshold) {
            return false;
        }
        this.posX = goalX;
        this.posY = goalY;
        return true;
    }

    /**
     * Only cells holding 16 or 17 change: 16 turns into 2 when the point is in the lower half of
     * its 20-unit cell (corners 2 and 3), and 17 turns into 2 in the upper half (corners 0 and 1).
     */
    private void updateCellState(int cell, int x, int y) {
        int gridState;
        if (this.cellCache == null) {
            // The cache has 17 entries, so cell must stay between 0 and 16.
            this.cellCache = new int[17];
        }
        // Which 10-unit half of the cell the point is in, per axis; the y bit is shifted so corner
        // runs 0 to 3.
        int quadX = x / 10 % 2;
        int quadY = (y / 10 % 2) << 1;
        int corner = quadX + quadY;
        if (this.cellCache[cell] == 16 && (corner == 2 || corner == 3)) {
            gridState = 2;
        } else if (this.cellCache[cell] == 17 && (corner == 0 || corner == 1)) {
            gridState = 2;
        } else {
            return;
        }
        this.cellCache[cell] = gridState;
    }

    /**
     * Mode 0 only tests for tile 2. Mode 1 also accepts tile 3 while the altitude is below 7680
     * (30 << 8), and on success places the unit at a random spot in the cell along the line
     * described by attrs[3..6].
     */
    boolean tryEnterState(int mode, int cx, int cy) {
        switch (mode) {
            case 0:
                if (GameScreen.getTileValue(cx, cy) == 2) {
                    if (this.type == 2) {
                        this.attrs[13] = 2;
                    }
                    return true;
                }
                break;
            case 1:
                if (GameScreen.getTileValue(cx, cy) == 2 || (GameScreen.getTileValue(cx, cy) == 3 && this.altitude < 7680)) {
                    this.attrs[13] = GameScreen.getTileValue(cx, cy);
                    this.state = 2;
                    if (this.attrs[3] == 0) {
                        // attrs[12] is added as a vertical offset, and the random x within the
                        // 20-unit cell is shifted to fixed point.
                        this.posY = ((cy * 20 + MathUtil.random(0, 20)) << 8) + this.attrs[12];
                    } else if (this.attrs[4] == 0) {
                        this.posX = (cx * 20 + MathUtil.random(0, 20)) << 8;
                    } else if (!(this.attrs[3] == 0 || this.attrs[4] == 0)) {
                        int cellX = cx * 20 + MathUtil.random(0, 20);
                        // Slope placement: y offset = (x - x0) * attrs[4] / attrs[3]. For example,
                        // x 50 above x0 with attrs[4]=1 and attrs[3]=2 gives 25. The branch guard
                        // ensures attrs[3] is non-zero here.
                        int offsetY = (cellX - (this.attrs[5] >> 8)) * this.attrs[4] / this.attrs[3];
                        this.posX = cellX << 8;
                        this.posY = this.attrs[6] + (offsetY << 8);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Draws queued units whose layer falls in [org, start). pendingCodes holds indices into
     * GameScreen.particles, and only the first cursor entries are valid.
     */
    public static void drawUnits(int org, int start, int max) {
        int z = 0;
        while (z < cursor) {
            Unit self = GameScreen.npcs[pendingCodes[z]];
            if (self.layer >= org && self.layer < start && self.sprite != null) {
                SpriteSheet spriteSheet = self.sprite.getTileSet();
                int frame = self.sprite.getSequence();
                int xoffs = spriteSheet.getSeqOffsetX(frame, 0);
                int yoffs = spriteSheet.getSeqOffsetY(frame, 0);
                // Sequence offsets are mirrored to match a horizontal flip, and flag bit 2 mirrors
                // the vertical offset as well.
                if (self.isCollidable()) {
                    xoffs = -xoffs;
                }
                if ((self.flags & 2) != 0) {
                    yoffs = -yoffs;
                }
                spriteSheet.setLayer(self.frameIndex);
                TileLayer.drawLayer(max, self.sprite.getTileSet(), self.sprite.getCurrentTile(), xoffs + MathUtil.fromFixed(self.posX), yoffs + MathUtil.fromFixed(self.posY), self.flags);
                z++;
            } else {
                z++;
            }
        }
    }

    public static Unit createPlayerUnit(int x, int y, int dir) {
        return createUnit(15, new short[]{15, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) dir, 0, 20, 1, -1});
    }

    final void setAction(int flags2, int priority) {
        // Starting a looping command (lastCmd -1) onto the sequence already showing first resets
        // the sequence with -1, so the animation restarts instead of continuing.
        if (this.lastCmd == -1 && priority != -1 && flags2 == getCellIndex()) {
            this.sprite.setSequence(-1, 1);
        }
        this.sprite.setSequence(flags2, priority);
        this.lastCmd = priority;
    }

    /**
     * Returns 2 when there is no path, 1 while waiting at a reached node whose savedCost is not
     * yet used up, and 0 when still moving or after moving on to the next node.
     */
    public final int advancePath(int step, int cost) {
        if (this.attachedItem == null) {
            return 2;
        }
        if (stepToward(this.attachedItem.x, this.attachedItem.y, step) == true) {
            PathNode pathNode = this.attachedItem;
            pathNode.savedCost -= cost;
            if (!(pathNode.savedCost <= 0)) {
                return 1;
            }
            this.attachedItem.saveCost();
            // The next node is looked up by the released node's hCost, so a field read after
            // release() must still hold its value.
            this.attachedItem = findItemById(this.attachedItem.hCost);
        }
        if (this.attachedItem == null) {
            return 2;
        }
        return 0;
    }

    public final void startDragTo(int destX, int destY) {
        if (isIdleOnGround()) {
            turnToward(destX, destY);
            transitionStateB(17);
            // The speed spreads the distance evenly over the animation's total frame time;
            // sumFrameValues must not be zero.
            this.speedX = (destX - this.posX) / sumFrameValues();
            this.speedY = (destY - this.posY) / sumFrameValues();
        }
    }

    public final void startFlyTo(int destX, int destY) {
        if (isStationary()) {
            turnToward(destX, destY);
            transitionStateC(18);
            this.speedX = (destX - this.posX) / sumFrameValues();
            this.speedY = (destY - this.posY) / sumFrameValues();
        }
    }

    public final Unit spawnLinked(int x, int y, int dir, int level, boolean flag) {
        Unit unit = createUnit(33, new short[]{33, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), 1, 0, 0, 20, 100, 1, -1, 0});
        unit.downNeighbor = this;
        return unit;
    }

    final void applyHit(Unit victim, int damage, int hitType, int sourceKind) {
        // The core unit handles its own hits; other victims react by type. sourceKind 2 routes
        // damage through the core, and sourceKind 12 deals 9999, which is treated as a kill.
        if (victim == GameScreen.gameCore) {
            GameScreen.gameCore.applyHit(this, damage, hitType);
        } else if (victim.type == 30) {
            victim.moveTowards(GameScreen.gameCore);
            if (sourceKind == 2) {
                victim.applyDamage(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.applyDamage(this, 9999, 3584);
            } else if (hitType != 2) {
                if (victim.isTypeSix() && victim.attrs[5] == 0) {
                    victim.spawnChild(true);
                    victim.attrs[5] = 1;
                } else {
                    if (victim.hasGuard()) {
                        victim.attrs[3] -= damage;
                        victim.attrs[35] = 1;
                    } else {
                        // Damage taken in state 16 is cut to a fifth, for example 23 becomes 4
                        // with integer division.
                        int dealt = victim.state == 16 ? damage / 5 : damage;
                        victim.attrs[1] -= dealt;
                        victim.attrs[5] = 1;
                    }
                    if (victim.canUseAttack() && victim.attrs[1] > 0 && !victim.hasGuard()) {
                        // Hits within 8 frames of each other build a combo count; the 4th
                        // consecutive hit or hitType 13 triggers the heavier reaction and resets
                        // the count.
                        if (MathUtil.frameCounter - victim.attrs[23] <= 8) {
                            victim.attrs[22]++;
                        } else {
                            victim.attrs[22] = 0;
                        }
                        victim.attrs[23] = MathUtil.frameCounter;
                        if (victim.partner == null && (hitType == 13 || victim.attrs[22] == 4)) {
                            victim.transitionStateA(22);
                            victim.attrs[22] = 0;
                        } else {
                            if (hitType == 15) {
                                victim.spawnEffect(2);
                            }
                            victim.transitionStateA(19);
                            if (victim.partner == null) {
                                // Knockback of 768 (3 << 8) per frame, with its sign taken from
                                // the facing.
                                victim.speedX = victim.isCollidable() ? 768 : -768;
                            }
                        }
                    }
                }
            }
        } else if (victim.type == 31) {
            if (!victim.isSpecialMode()) {
                victim.moveTowards(GameScreen.gameCore);
            }
            if (sourceKind == 2) {
                victim.applyKnockback(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.applyKnockback(this, 9999, 3584);
            } else if (hitType != 2) {
                if (victim.isMode1() && hitType == 5) {
                    victim.attrs[4] = 1;
                } else {
                    victim.attrs[1] -= damage;
                    victim.attrs[4] = 1;
                    if (!victim.isSpecialMode() && victim.attrs[1] > 0) {
                        if (MathUtil.frameCounter - victim.attrs[16] <= 8) {
                            victim.attrs[15]++;
                        } else {
                            victim.attrs[15] = 0;
                        }
                        victim.attrs[16] = MathUtil.frameCounter;
                        if (victim.partner == null && (hitType == 13 || victim.attrs[15] == 4)) {
                            victim.transitionStateB(15);
                            victim.attrs[15] = 0;
                        } else {
                            if (hitType == 15) {
                                victim.spawnEffect(2);
                            }
                            if (!victim.isMode1()) {
                                victim.transitionStateB(13);
                                if (victim.partner == null) {
                                    victim.speedX = victim.isCollidable() ? 768 : -768;
                                }
                            }
                        }
                    }
                }
            }
        } else if (victim.type == 26) {
            victim.moveTowards(GameScreen.gameCore);
            victim.attrs[1] -= damage;
            if (victim.attrs[1] > 0) {
                victim.transitionStateE(10);
                victim.speedX = victim.isCollidable() ? 768 : -768;
            }
        } else if (victim.type == 27) {
            victim.moveTowards(GameScreen.gameCore);
            if (sourceKind == 2) {
                victim.disengageTarget(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.disengageTarget(this, 9999, 3584);
            } else {
                // State 12 takes no damage, but hit bookkeeping still runs.
                int dealt = victim.state == 12 ? 0 : damage;
                victim.attrs[1] -= dealt;
                victim.attrs[4] = 1;
                if (victim.isCharger()) {
                    // Unlinks the carried partner in both directions and launches it at 2560 (10
                    // << 8) per frame in the same direction as the victim's motion.
                    victim.partner.downNeighbor = null;
                    victim.partner.speedX = victim.speedX < 0 ? -2560 : 2560;
                    victim.partner.state = 2;
                    victim.partner = null;
                    victim.transitionStateC(26);
                } else if (victim.canBeInterrupted() && victim.attrs[1] > 0) {
                    if (MathUtil.frameCounter - victim.attrs[16] <= 8) {
                        victim.attrs[15]++;
                    } else {
                        victim.attrs[15] = 0;
                    }
                    victim.attrs[16] = MathUtil.frameCounter;
                    if (hitType != 13 && victim.attrs[15] != 4) {
                        victim.transitionStateC(15);
                        victim.speedX = victim.isCollidable() ? 768 : -768;
                    } else {
                        victim.transitionStateC(17);
                        victim.attrs[15] = 0;
                    }
                }
            }
        } else if (victim.type == 22 && !flipped) {
            victim.attrs[2] -= damage;
            GameScreen.playSound(9);
            if (victim.attrs[2] > 0) {
                flipped = true;
                SpriteSheet sb = victim.getMap();
                sb.setLayer(2);
                sb.setRenderFlag(true);
            }
            if (GameScreen.hasMagnetFlag()) {
                // Under the magnet flag, mode 0 changes state at 70% health and mode 1 at 20%,
                // each measured against attrs[3] as the maximum.
                if (victim.isMode0() && victim.attrs[2] <= victim.attrs[3] * 70 / 100) {
                    victim.enterState(18);
                } else if (victim.isMode1() && victim.attrs[2] <= victim.attrs[3] * 20 / 100) {
                    victim.enterState(18);
                }
            }
        }
    }

    /**
     * attrs[3] picks which rectangle of the other unit to test against: 0 uses bounds2 and 1 uses
     * areaRect. Any other value never fits.
     */
    final boolean fitsZone(int[] rect, Unit other) {
        if (this.attrs[3] == 0 && GameScreen.fitsWithin(rect, other.bounds2)) {
            return true;
        }
        return this.attrs[3] == 1 && GameScreen.fitsWithin(rect, other.areaRect);
    }

    public final Unit spawnOther(int x, int y, int dir, boolean flag) {
        Unit unit = createUnit(1, new short[]{1, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) dir, 0, 20, 100, 0, -1, 0, 65});
        unit.downNeighbor = this;
        return unit;
    }

    final void tryMove(int index) {
        if (ensureAttached(index, this.posX + this.speedX, this.bounds[1])) {
            linkAttached();
        }
    }

    public void setState(int value) {
        this.state = value;
    }

    /**
     * Maps a state to its animation command: priority -1 plays as a loop and 1 as a one-shot.
     * prevState is recorded last, so state-specific code above still sees the old state.
     */
    public final void enterState(int value) {
        switch (value) {
            case 1:
                if (isMode1()) {
                    setAction(30, -1);
                    break;
                }
                setAction(0, -1);
                break;
            case 2:
            case 3:
                if (isMode1()) {
                    setAction(31, -1);
                    break;
                }
                setAction(2, -1);
                break;
            case 4:
                this.attrs[12] = 0;
                setAction(4, -1);
                GameScreen.playSound(10);
                break;
            case 5:
                setAction(8, 1);
                break;
            case 6:
                setAction(9, 1);
                break;
            case 7:
                setAction(10, 1);
                break;
            case 8:
                setAction(11, 1);
                break;
            case 9:
                setAction(5, 1);
                GameScreen.playSound(11);
                break;
            case 10:
                setAction(6, 1);
                break;
            case 11:
                setAction(7, 1);
                GameScreen.playSound(11);
                break;
            case 12:
                setAction(14, 1);
                break;
            case 13:
                setAction(15, 1);
                break;
            case 14:
                setAction(16, 1);
                break;
            case 15:
                setAction(14, 1);
                break;
            case 16:
                setAction(15, 1);
                break;
            case 17:
                setAction(16, 1);
                break;
            case 18:
                // Cases 18, 25, 26, 32 and 33 read target, which must not be null when they are
                // entered.
                turnToward(this.target.posX, this.target.posY);
                this.carriedSprite = null;
                fillHistory();
                resetAccum();
                break;
            case 19:
                setAction(32, 1);
                this.attrs[12] = 0;
                break;
            case 20:
                setAction(33, -1);
                GameScreen.playSound(10);
                break;
            case 21:
                setAction(34, 1);
                break;
            case 22:
                setAction(35, -1);
                break;
            case 23:
                setAction(36, 1);
                int k = GameScreen.indexOfLevelId(3);
                Unit u = createUnitAt(this.posX, this.posY, k, 74);
                u.setAction(u.getCellIndex(), 1);
                u.setFacing(isSolid());
                GameScreen.playSound(28);
                break;
            case 24:
                setAction(37, 1);
                break;
            case 25:
                setAction(38, 1);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 26:
                setAction(39, 1);
                int startX = centerX(GameScreen.viewRect);
                int startY = this.target.posY;
                this.attrs[13] = 0;
                this.attrs[14] = MathUtil.fromFixed(this.posX);
                this.attrs[15] = MathUtil.fromFixed(this.posY);
                this.attrs[16] = MathUtil.fromFixed((this.posX + startX) / 2);
                // Builds a three-point arc stored in whole units: start point, a midpoint raised
                // 90 above the higher of the two ends (smaller y), and the end point at the
                // target's row.
                this.attrs[17] = MathUtil.fromFixed(this.posY <= startY ? this.posY : startY) - 90;
                this.attrs[18] = MathUtil.fromFixed(startX);
                this.attrs[19] = MathUtil.fromFixed(startY);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 27:
                setAction(40, 1);
                break;
            case 28:
                setAction(41, 1);
                break;
            case 29:
                setAction(42, 1);
                break;
            case 30:
                setAction(43, 1);
                this.speedX = isCollidable() ? 768 : -768;
                break;
            case 31:
                setAction(45, 1);
                break;
            case 32:
                setAction(46, 1);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 33:
                setAction(47, 1);
                turnToward(this.target.posX, this.target.posY);
                GameScreen.playSound(19);
                break;
            case 34:
                setAction(0, -1);
                break;
            case 35:
                setAction(50, 1);
                break;
            case 36:
                setAction(51, 1);
                break;
        }
        this.prevState = this.state;
        this.state = value;
    }

    public final void setStateForced(int value) {
        switch (value) {
            case 1:
                setAction(48, -1);
                break;
            case 2:
                setAction(48, -1);
                break;
        }
        this.state = value;
    }

    /**
     * Slots 0 to 3 are edges checked against the level limits (left, top, right, bottom in whole
     * units). A slot on the level edge is unusable, and otherwise the cached cell value decides.
     */
    boolean canUseSlot(int slot) {
        switch (slot) {
            case 0:
                if ((this.bounds2[0] >> 8) <= 0) {
                    return false;
                }
                break;
            case 1:
                if ((this.bounds[1] >> 8) <= 0) {
                    return false;
                }
                break;
            case 2:
                if ((this.bounds2[2] >> 8) >= GameScreen.hudValues[2]) {
                    return false;
                }
                break;
            case 3:
                if ((this.bounds2[3] >> 8) >= GameScreen.hudValues[6]) {
                    return false;
                }
                break;
        }
        return isNotBlockingType(this.cellCache[slot]);
    }

    final void addFlag(int flag) {
        this.flags |= flag;
    }

    final void clearFlag(int flag) {
        // flag ^ -1 is the bitwise complement, so only the given bits are cleared.
        this.flags &= flag ^ -1;
    }

    final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    /** Bit 0x8000 (markDead) is set: the unit is dead (computeDestination asks it of the player). */
    final boolean isDead() {
        return (this.flags & 0x8000) != 0;
    }
  TileLayer attackTarget;




  /**
   * Rebuilds one box, picked by what: 0 areaRect, 1 bounds2, 2 bounds3, 3 the shared static
   * altPos, 4 bounds. All coordinates are fixed point with 8 fractional bits, so 1 pixel is 256.
   * Types 9, 10, 32 and 38, and units without a sprite map, take the else branch, which is keyed
   * by type instead.
   */
  final void updateBoxes(int what) {
      if (sprite != null && sprite.getMap() != null && type != 9 && type != 10 && type != 32 && type != 38)
      {
	  int mask;
	  int idx;
	  // The sequence offset is taken from the clamped frame, so a frame past the end still reads
	  // the last entry. It is negated per axis when bit 1 (horizontal) or bit 2 (vertical) of
	  // bitfield is set.
	  if (getCellIndex() >= 0 && clampCell() >= 0) {
	      idx = sprite.getMap().sequenceStarts[getCellIndex()] +
		  clampCell();
	      offsetX = sprite.getMap().getSeqDX(idx) << 8;
	      if ((flags & 1) != 0) offsetX = -offsetX;
	      offsetY = sprite.getMap().getSeqDY(idx) << 8;
	      if ((flags & 2) != 0) offsetY = -offsetY;
	  }

	  idx = getCellIndex();
	  int frame = getFrame();
	  int maxFrame = getLength();

	  // Boxes 2, 3 and 4 are allocated on first use. Any other value of what returns before
	  // anything is touched.
	  switch (what) {
	  case 0:
	    GameScreen.resetBounds(areaRect);
	    break;
	  case 1:
	    GameScreen.resetBounds(bounds2);
	    break;
	  case 2:
	    if (bounds3 == null) bounds3 = new int[4];
	    GameScreen.resetBounds(bounds3);
	    break;
	  case 3:
	    // altPos is static, so every unit writes the same array for box 3.
	    if (altPos == null) altPos = new int[4];
	    GameScreen.resetBounds(altPos);
	    break;
	  case 4:
	    if (null == bounds) bounds = new int[4];
	    GameScreen.resetBounds(bounds);
	    break;
	  default:
	    return;
	  }

	  // The box was already reset above, so an out-of-range frame leaves it reset rather than
	  // stale.
	  if (idx < 0 || frame < 0 || frame > maxFrame-1) {
	    return;
	  }

	  mask = sprite.getMap().getSeqFlags(idx, frame);

	  switch (what) {
	  case 0:
	    // A box is filled only when the frame has more sub-areas than its index. For example, box
	    // 2 needs at least 3.
	    if (sprite.getMap().countFrameSubs(mask) > 0)
	      this.renderSprite(idx, frame, 0, areaRect, flags & 0x7);
	    break;
	  case 1:
	    if (sprite.getMap().countFrameSubs(mask) > 1)
	      this.renderSprite(idx, frame, 1, bounds2, flags & 0x7);
	    break;
	  case 2:
	    if (sprite.getMap().countFrameSubs(mask) > 2)
	      this.renderSprite(idx, frame, 2, bounds3, flags & 0x7);
	    break;
	  case 3:
	    if (sprite.getMap().countFrameSubs(mask) > 3)
	      this.renderSprite(idx, frame, 3, altPos, flags & 0x7);
	    break;
	  case 4:
	    {
		boolean mirror = (flags & 1)!=0;
		sprite.getMap().measureSpriteRotated(bounds, idx, frame, 0, 0,
						   mirror?1:0);
		// The sprite box is in whole pixels. The position's fraction is dropped before shifting
		// back, so posX 0x1280 (18.5 px) adds 18, not 18.5.
		bounds[0] += posX >> 8; bounds[1] += posY >> 8;
		bounds[2] += posX >> 8; bounds[3] += posY >> 8;
		bounds[0] <<= 8; bounds[1] <<= 8;
		bounds[2] <<= 8; bounds[3] <<= 8;
	    }
	    if (this.heightOffset != 0) {
	      bounds[1] += this.heightOffset<<8; bounds[3] += this.heightOffset<<8;
	    }
	    break;
	  default:
	    break;
	  }
	}
	else {

	  // From here on only the boxes named in each case are rebuilt, and what is ignored except by
	  // type 38.
	  if (null == bounds) bounds = new int[4];

	  switch (type) {
	  case 2:
	    if (attrs[0] == 8)
	      {
		GameScreen.resetBounds(bounds);
		// A 20 by 20 pixel box centred on the position.
		bounds[0] = posX-(10<<8); bounds[1] = posY-(10<<8);
		bounds[2] = posX+(10<<8); bounds[3] = posY+(10<<8);
	      }
	    break;
	  case 9:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX+(this.attrs[8]<<8); bounds[1] = posY+(this.attrs[9]<<8);
	    bounds[2] = bounds[0]+(this.attrs[1]<<8); bounds[3] = bounds[1]+(this.attrs[2]<<8);
	    break;
	  case 10:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[1]<<8);
	    bounds[3] = posY+(this.attrs[2]<<8);
	    break;
	  case 32:
	    // bounds2 is an offset rectangle from attrs. bounds becomes the union of that rectangle
	    // with the sprite box.
	    bounds2[0] = posX+(this.attrs[1]<<8); bounds2[1] = posY+(this.attrs[2]<<8);
	    bounds2[2] = bounds2[0]+(this.attrs[3]<<8);
	    bounds2[3] = bounds2[1]+(this.attrs[4]<<8);
	    sprite.getMap().measureSpriteRotated(bounds, getCellIndex(), getFrame(), 0, 0, flags & 1);
	    bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	    bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	    bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    // union of both boxes
	    bounds[0] = MathUtil.minOf(bounds2[0], bounds[0]);
	    bounds[1] = MathUtil.minOf(bounds2[1], bounds[1]);
	    bounds[2] = MathUtil.maxOf(bounds2[2], bounds[2]);
	    bounds[3] = MathUtil.maxOf(bounds2[3], bounds[3]);
	    break;
	  case 38:
	    // Only what 1 or 4 changes anything for type 38. Other values leave both boxes as they
	    // were.
	    if (what == 1) {
	      bounds2[0] = posX + (this.attrs[5] << 8);
	      bounds2[1] = posY + (this.attrs[6] << 8);
	      bounds2[2] = posX + ((this.attrs[5]+this.attrs[7]) << 8);
	      bounds2[3] = posY + ((this.attrs[6]+this.attrs[8]) << 8);
	    } else if (what == 4) {
	      sprite.getMap().measureSpriteRotated(bounds, sprite.getSequence(), sprite.getFrame(), 0, 0, flags & 1);
	      bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	      bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	      bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    }
	    break;
	  case 100:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[1]<<8);
	    bounds[3] = posY+(this.attrs[2]<<8);
	    if (isHazard()) {
	      // For hazards areaRect becomes the same array as bounds, so a later reset or write of
	      // one changes the other.
	      areaRect = bounds;
	    }
	    break;
	  case 103:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[2]<<8);
	    bounds[3] = posY+(this.attrs[3]<<8);
	    break;
	  case 104:
	  case 105:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[0]<<8);
	    bounds[3] = posY+(this.attrs[1]<<8);

            // 5120 is 20 px. Two 20 px squares are set in opposite corners of the box: bottom-left
            // and top-right when attrs[3] is 1, otherwise top-left and bottom-right.
            if (type == 104 && attrs[2]==2) {
              GameScreen.resetBounds(areaRect);
              GameScreen.resetBounds(bounds2);
              if (attrs[3]==1) {
                areaRect[0] = bounds[0]; areaRect[1] = bounds[3] - 5120;
                areaRect[2] = bounds[0] + 5120; areaRect[3] = bounds[3];
                bounds2[0] = bounds[2] - 5120; bounds2[1] = bounds[1];
                bounds2[2] = bounds[2]; bounds2[3] = bounds[1] + 5120;
              }
              else {
                areaRect[0] = bounds[0]; areaRect[1] = bounds[1];
                areaRect[2] = bounds[0] + 5120; areaRect[3] = bounds[1] + 5120;
                bounds2[0] = bounds[2] - 5120; bounds2[1] = bounds[3] - 5120;
                bounds2[2] = bounds[2]; bounds2[3] = bounds[3];
              }
            }

	    break;
	  case 106:
	    GameScreen.resetBounds(bounds);
	    // 40 px wide and 240 px tall, centred on the position.
	    bounds[0] = posX-5120; bounds[1] = posY-30720;
	    bounds[2] = posX+5120; bounds[3] = posY+30720;
	    break;
	  case 107:
		  GameScreen.resetBounds(bounds);
		  bounds[0] = posX; bounds[1] = posY;
		  bounds[2] = posX+(this.attrs[1]<<8);
		  bounds[3] = posY+(this.attrs[2]<<8);
	    break;
	  case 108:
	    // The area box is kept as it was when the carried sprite uses animSheets[3].
	    if (carriedSprite.getMap() != GameScreen.animSheets[3]) {
	      areaRect[0] = posX-(attrs[3]<<8);
	      areaRect[1] = posY-(attrs[4]<<8);
	      areaRect[2] = posX+(attrs[3]<<8);
	      areaRect[3] = posY+(attrs[4]<<8);
	    }

	    carriedSprite.getMap().measureSpriteRotated(bounds, carriedSprite.getSequence(),
								    carriedSprite.getFrame(), 0, 0,
								    flags & 1);
	    bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	    bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	    bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    break;
          // No reset here; every corner of both boxes is overwritten.
          case 109:
            bounds[0] = posX; bounds[1] = posY;
            bounds[2] = posX+(this.attrs[0]<<8);
            bounds[3] = posY+(this.attrs[1]<<8);
            bounds2[0] = posX+(this.attrs[2]<<8);
            bounds2[1] = posY+(this.attrs[3]<<8);
            bounds2[2] = posX+((this.attrs[2]+this.attrs[4])<<8);
            bounds2[3] = posY+((this.attrs[3]+this.attrs[5])<<8);
            break;
	  default:
	    break;
	  }
	}
      }

    /**
     * Area 3 and any unknown value fall through to bounds, not altPos.
     */
    final int boxSum(int area) {
	    int sum;
    	switch(area)
	    {
	      case 0:
	    	sum = centerX(areaRect);
	        break;
	      case 1:
	    	sum = centerX(bounds2);
	        break;
	      case 2:
	      	sum = centerX(bounds3);
		    break;
	      case 4:
	      default:
	    	sum = centerX(bounds);
    	}

        return sum;
    }

    final int boxSpan(int area) {
	int span;
    	switch(area)
	    {
	      case 0:
	    	span = midpoint(areaRect);
	        break;
	      case 1:
	    	span = midpoint(bounds2);
	        break;
	      case 2:
	      	span = midpoint(bounds3);
		    break;
	      case 4:
	      default:
		span = midpoint(bounds);
    	}

        return span;
    }
  final boolean isNotFlagged(int param) {
    return !isNotBlockingType(param);
  }

  public final int mapFrame(int frameId, int angleValue, boolean singleFrame) {
    // later ranges win on shared boundaries; anything else maps to 78
    return angleValue >= AngleConstants.ANGLE_195 && angleValue <= AngleConstants.ANGLE_255 ? 85 :
	    (angleValue >= AngleConstants.ANGLE_165 && angleValue <= AngleConstants.ANGLE_195 ? 84 :
	    (angleValue >= AngleConstants.ANGLE_105 && angleValue <= AngleConstants.ANGLE_165 ? 83 :
	    (angleValue >= AngleConstants.ANGLE_75 && angleValue <= AngleConstants.ANGLE_105 ? 82 :
	    (angleValue >= AngleConstants.ANGLE_15 && angleValue <= AngleConstants.ANGLE_75 ? 81 :
	    ((angleValue >= AngleConstants.ANGLE_345 && angleValue <= AngleConstants.ANGLE_360)||(angleValue >= AngleConstants.ANGLE_0 && angleValue <= AngleConstants.ANGLE_15)? 80 :
	    (angleValue >= AngleConstants.ANGLE_285 && angleValue <= AngleConstants.ANGLE_345 ? 79 : 78))))));
  }

  /**
   * Returns false for a non-positive id or an id that is not found. Position is copied only when
   * copy is set, after the target's flags are updated.
   */
  final boolean transferTo(int defId, boolean copy) {
    boolean result = false;
    if (defId > 0) {
      Unit unit = GameScreen.findObjectSorted(defId);
      if (unit != null) {
        result = true;
        unit.updateFlags();
        if (copy) {
          unit.posX = this.posX;
          unit.posY = this.posY;
        }
      }
    }
    return result;
  }

  final boolean hasFlag1000() { return (attrs[2] & 0x1000) != 0; }

  final boolean hasFlag4000() { return (attrs[2] & 0x4000) != 0; }

  /**
   * The attached unit's flags are reverted first, then the whole attached chain is marked dead
   * recursively. Bit 0x8000 marks this unit as dead.
   */
  final void markDead() {
    unlinkAttached();
    if (attachedTo != null) {
      attachedTo.markDead();
      attachedTo = null;
    }
    flags |= 0x8000;
    GameScreen.pendingRedraw = true;
    if (GameScreen.cameraTarget == this) {
      GameScreen.cameraTarget = null;
    }
  }

  /**
   * Global cursor and focus references are cleared before the sprite and drawable are dropped, so
   * nothing global keeps pointing at a released unit.
   */
  final void release() {
    if (GameScreen.cursorTarget != null && GameScreen.cursorTarget == this) {
      GameScreen.cursorTarget = null;
      Actor.resetLimitA();
    }

    if (GameScreen.focusItem != null && GameScreen.focusItem == this) {
      GameScreen.focusItem = null;
      GameScreen.resetBounds(GameScreen.cameraBounds);
    }

    sprite = null;
    attackTarget = null;
    runningScript = null;
    if (drawable != null) {
      drawable.free();
      drawable = null;
    }
  }

  final boolean isActive() { return (flags & 0x20) == 0; }

  /**
   * Bit 0x20 set means inactive, as read by isActive. Type 100 with attrs[0] 6 also loses bit 4.
   */
  final void deactivate() {
    flags |= 0x20;
    if (type == 100) {
      if (attrs[0] == 6) {
        flags &= ~4;
      }
    }

    if (GameScreen.focusItem != null && GameScreen.focusItem == this) {
      GameScreen.focusItem = null;
      GameScreen.resetBounds(GameScreen.cameraBounds);
    }
    if (GameScreen.cursorTarget != null && GameScreen.cursorTarget == this) {
      GameScreen.cursorTarget = null;
      Actor.resetLimitA();
    }
    if (GameScreen.cameraTarget == this) {
      GameScreen.cameraTarget = null;
    }
  }

  final void saveCell() {
    // Converts to whole screen pixels relative to layer 1's offset. restoreCell reverses it, but
    // the sub-pixel fraction is lost on the round trip.
    screenX = (posX >> 8) - TileLayer.getOffsetX(1);
    screenY = (posY >> 8) - TileLayer.getOffsetY(1);
  }

  final void restoreCell() {
    posX = (screenX + TileLayer.getOffsetX(1)) << 8;
    posY = (screenY + TileLayer.getOffsetY(1)) << 8;
  }

  final int getLayer() {
    return layer;
  }

  /**
   * Tiles are 20 px. Pixel 45 maps to tile 2. The result is cached in slot 8 of a 17-slot array.
   */
  final int computeCell() {
    if (this.cellCache == null) {
      this.cellCache = new int[17];
    }
    int tx = (posX >> 8) / 20;
    int ty = (posY >> 8) / 20;
    this.cellCache[8] = GameScreen.getTileValue(tx, ty);
    return this.cellCache[8];
  }

  final boolean isJumping() { return ((flags & 0x10000) != 0) || type == 2; }

  final boolean isCollidable() {
    return ((flags & 0x0000001) != 0);
  }

  /**
   * Copies bit 1 of bitfield into bit 1 of the sprite's flags.
   */
  final void updateSolidFlag() {
    if (sprite != null) {
      if ((flags & 0x0000001) != 0) {
	sprite.flags |= 1;
      } else if ((flags & 0x0000001) == 0) {
	sprite.flags &= ~1;
      }
    }
  }

  final boolean isSolid() { return (flags & 1) != 0; }

  final int getCellIndex() {
    return (this.sprite == null || this.sprite.getMap() == null)?-1:this.sprite.getSequence();
  }

  final int getLength() {
    return (this.sprite == null || this.sprite.getMap() == null)?0:this.sprite.getFrameCount();
  }

  /**
   * Frames at or past the end clamp to the last one. With no sprite the length is 0, so this
   * returns -1 whenever the frame is not negative.
   */
  final int clampCell() {
    int frame = this.getFrame();
    return frame >= this.getLength()?this.getLength() - 1:frame;
  }

  final SpriteSheet getMap()
	{
		SpriteSheet sheet = null;
		if(sprite != null)
		{
			//return conventional sprite map
			sheet = sprite.getMap();
		}
		else if(GameScreen.tileMapCommon[type] >= 0)
		{
			//return common sprite map
			sheet = GameScreen.animSheets[GameScreen.tileMapCommon[type]];
		}
		return sheet;
	}

  final boolean isSpecial() { return this.type == 31 || this.type == 27; }

  final boolean isTrigger() {
    if(this.type == 31) {
      if(this.state == 17 && this.getCellIndex() == 25 && this.getLength() > getFrame())
	return true;
    } else if(this.type == 27 && this.state == 18 && this.getCellIndex() == 64) {
      return true;
    }
    return false;
  }

  public final void resetAccum() {
      this.speedX = this.speedY = 0;
      this.turnRate = this.boundsBottom = 0;
  }

  final void applyMotion() {
      if(GameScreen.slowMotion) {
	  // Integer division truncates toward zero, so per-tick amounts smaller than the divisor are
	  // lost.
	  speedX += turnRate / GameScreen.slowMotionFactor; speedY += boundsBottom / GameScreen.slowMotionFactor;
	  posX += speedX / GameScreen.slowMotionFactor; posY += speedY / GameScreen.slowMotionFactor;
      } else {
	  speedX += turnRate; speedY += boundsBottom; posX += speedX; posY += speedY;
      }

      // Accelerations are one-shot and must be added again before every call.
      turnRate = boundsBottom = 0;
  }

  public final void setPosition(int col, int row, boolean playerControl) {
      this.posX = col; this.posY = row;
      if(playerControl) {
          if(GameScreen.isPressed(1028)) {
              setAction(32, -1);
          } else if(GameScreen.isPressed(2304)) {
              setAction(31, -1);
          } else if(GameScreen.isPressed(4242)) {
              setAction(30, -1);
              setFacing(true);
          } else if(GameScreen.isPressed(8776)) {
              setAction(29, -1);
              setFacing(false);
          }
      } else {
          // Without player control the current sequence is remapped: 31 or 32 becomes 34, 29 or 30
          // becomes 33, and any other value is reissued as it is.
          col = this.getCellIndex();
          if(col != 32 && col != 31) {
              if(col == 29 || col == 30) {
                  col = 33;
              }
          } else {
              col = 34;
          }

          setAction(col, -1);
      }
  }

  public final boolean nearPlayer() {
      Unit playerUnit = GameScreen.gameCore;
      // Within 40 px horizontally and 20 px vertically.
      return MathUtil.abs(playerUnit.posX - this.posX) < 10240 && MathUtil.abs(playerUnit.posY - this.posY) < 5120;
  }

  public final boolean hitsPlayerBox() {
      Unit playerUnit = GameScreen.gameCore;
      return GameScreen.intersects(this.bounds, playerUnit.bounds2);
  }

  public final boolean isPickup() {
      return this.type == 31 && this.state == 16 || this.type == 30 && this.state == 23 || this.type == 27 && this.state == 19;
  }

  public final boolean hitsPlayerBody() {
      Unit playerUnit = GameScreen.gameCore;
      // areaRect is refreshed first, but the player's bounds2 is used as it currently stands.
      updateBoxes(0);
      return GameScreen.intersects(this.areaRect, playerUnit.bounds2);
  }

  public final boolean isEnemyType() {
      return this.type == 31 && this.state == 3 || this.type == 30 && this.state == 3 || this.type == 27 && this.state == 3 || this.type == 26 && (this.state == 1 || this.state == 3 || this.state == 2);
  }

  public final boolean hasGuard() {
      return this.attrs[10] == 1 && this.attrs[3] > 0;
  }

  public final boolean canGuard() {
      return this.hasGuard() && this.partner == null && this.isFreeActor();
  }

  public final boolean isFreeActor() {
    return tickScript()?false
      :(isSelectedTarget()?false
        :(isTypeFive()?false
          :(this.state != 20 && this.state != 0 && this.state != 21 && this.state != 10 && this.state != 22 && this.state != 23 && this.state != 24 && this.state != 25 && this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 26 && this.state != 11 && this.state != 12 && this.state != 13)));
  }

  public final void activateGuard() {
      if(this.hasGuard()) {
          GameScreen.startSlowMotion(4);
          this.transitionStateA(21);
      }
  }

  public final boolean isHazard() {
      return this.attrs[0] == 10 || this.attrs[0] == 11;
  }

  final void linkAttached() {
      if(this.attachedTo != null) {
          // GameState is true only while the attached unit shows sequence 97, and is cleared when
          // nothing is attached.
          if(this.attachedTo.getCellIndex() == 97) {
              GameScreen.grabActive = true;
          }

          Unit placedItem = this.attachedTo;
          // -17 clears bit 0x10 while bits 8 and 4 are set. unlinkAttached undoes exactly these
          // three bits.
          placedItem.flags &= -17;
          placedItem.flags |= 8;
          placedItem.flags |= 4;
      } else {
        GameScreen.grabActive = false;
      }

  }

  final void unlinkAttached() {
    if(this.attachedTo != null) {
      Unit placedItem = this.attachedTo;
      placedItem.flags |= 16;
      placedItem.flags &= -9;
      placedItem.flags &= -5;
    }

  }

  public final boolean isBoss() {
      return this.attrs[0] == 22 || this.attrs[0] == 23;
  }

  public final boolean isBossTarget() {
      return this.isBoss() && this.attackTarget.getSequence() == 10;
  }

  final boolean isTrapped() {
      if(this.attrs[0] == 26) {
          int cell = this.getCellIndex();
          if(cell == 62 || cell == 60) {
              return true;
          }
      }

      return false;
  }

  public final boolean isMover() {
      return this.attrs[5] == 2 && this.state == 1;
  }

  public final void updateGuardOffsets() {
      updateBoxes(0);
      updateBoxes(1);
      updateBoxes(2);
      // Subtraction binds tighter than the shift, so each value is (corner - pos) >> 8, a
      // whole-pixel offset from the position.
      this.attrs[11] = this.bounds3[0] - this.posX >> 8;
      this.attrs[12] = this.bounds3[1] - this.posY >> 8;
      this.attrs[13] = this.bounds3[2] - this.posX >> 8;
      this.attrs[14] = this.bounds3[3] - this.posY >> 8;
  }

  public final void updateState() {
      switch(this.type) {
      case 33:
          if(this.isIdle2()) {
              setAction(0, -1);
          } else if(this.getCellIndex() != 15) {
              setAction(1, -1);
          }
      }

  }

  public final boolean isIdle2() {
      return this.getCellIndex() == 5?false:this.attrs[1] == 0;
  }











    /**
     * Draws this unit for the current frame. Dispatch is on type; each branch assumes the
     * TileLayer fields it uses are already set for that type (for example sprite for most types,
     * carriedSprite for type 108).
     */
    public final void paint(Graphics g)
    {
        // Type 25 skips saveCell, so its screenX/screenY keep whatever was set earlier rather than
        // being recomputed here.
        if (type != 25)
            saveCell();

        // The shared lastRect is zeroed at most once per request. Every Unit sees the same static
        // flag, so the first unit painted after the request does the reset.
        if (clearPending) {
            lastRect[0] = 0;
            lastRect[1] = 0;
            lastRect[2] = 0;
            lastRect[3] = 0;
            clearPending = false;
        }

        switch (type) {
            case 0:
                // In split view the backdrop and the unit are painted twice, once for the top band
                // (height splitTop) and once for the bottom band (from splitBottom down to row
                // 240). The clip is then restored to the full 320x240 screen so later units are
                // not cut off.
                if (GameScreen.gameCore.splitView) {
                    MathUtil.clipRect(g, 0, 0, 320, GameScreen.gameCore.splitTop);
                    draw(g);
                    MathUtil.setClip(g, 0, GameScreen.gameCore.splitBottom, 320, 240 - GameScreen.gameCore.splitBottom);
                    draw(g);
                    g.setClip(0, 0, 320, 240);
                } else {
                    draw(g);
                }
                break;

            case 1:
                // A unit that is the core's current partner, or that has a downNeighbor, is not
                // drawn on its own here.
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner == this)
                    break;
                if (downNeighbor != null)
                    break;
                drawStatusIcon(g);
                sprite.setOrigin(screenX, screenY + heightOffset);
                // applyLevel runs before setEffectSlot and render, so the level for attrs[1] is in
                // place when the frame is emitted. resetController afterwards undoes that setup
                // before the next unit is drawn.
                applyLevel(attrs[1]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                resetController();
                placeSprite(attackTarget, sprite.flags);
                break;

            case 2:
                // Subtypes 16 and 17 return instead of breaking, so they also skip the collision,
                // pause and path steps at the end of paint.
                if (attrs[0] == 16 || attrs[0] == 17)
                    return;

                if (attackTarget != null && (state == 1 || state == 2 && isBoss()))
                    if (attrs[0] == 15 || attrs[0] == 21 || attrs[0] == 30 || isBoss() || attrs[0] == 24) {
                        // Bit 1 of attackTarget.flags is set when the angle in attrs[14] lies
                        // strictly between 90 and 270 degrees, and cleared otherwise.
                        if (attrs[14] > AngleConstants.ANGLE_90 && attrs[14] < AngleConstants.ANGLE_270)
                            attackTarget.flags |= 1;
                        else
                            attackTarget.flags &= ~1;
                        attackTarget.setOrigin(screenX, screenY);
                        attackTarget.render();
                    } else {
                        int type = attrs[0];
                        // The shape is drawn only when (posX, posY) is inside the view and differs
                        // from the position stored in attrs[5]/attrs[6].
                        if (GameScreen.containsPoint(posX, posY, GameScreen.viewRect) && (attrs[5] != posX || attrs[6] != posY)) {
                            renderShape(g, posX, posY, type);
                            if (GameScreen.godMode) {
                                // In god mode, the corners stored in attrs[8..11] are converted to
                                // tile coordinates and drawn as a red outline.
                                int x1 = GameScreen.toScreenX(attrs[8]);
                                int y1 = GameScreen.toScreenY(attrs[9]);
                                int x2 = GameScreen.toScreenX(attrs[10]);
                                int y2 = GameScreen.toScreenY(attrs[11]);
                                g.setColor(16711680);
                                MathUtil.drawDebugRect(g, x1, y1, x2, y2);
                            }
                        }
                    }

                if (sprite != null) {
                    sprite.setOrigin(screenX, screenY);
                    sprite.render();
                }
                break;

            case 4:
            case 13:
                sprite.getTileSet().setLayer(frameIndex);
                int index = GameScreen.levelIds[attrs[0]];
                // For level id 21 on sequence 16, the sequence index is shifted by packIndex + 25.
                if (index == 21 && sprite.getSequence() == 16)
                    sprite.setSequence(GameScreen.packIndex + 25);
                sprite.setOrigin(screenX, screenY);
                if (index == 11 || index == 32 || index == 16 || index == 27)
                    drawStatusIcon(g);
                sprite.render();
                updateCursorPosition();
                break;

            case 5:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 7:
                switch (attrs[0]) {
                    case 3:
                        if (attrs[1] >= 23 && attrs[1] <= 30) {
                            // attrs[10..24] hold five triples of (frame, x, y), at offsets 10+3*i,
                            // 11+3*i and 12+3*i. A triple whose frame is 0 is skipped.
                            for (int i = 0; i < 5; i++) {
                                int n = i * 3;
                                if (attrs[10 + n] != 0)
                                    sprite.getTileSet().drawSpriteScaled(g,
                                            attrs[10 + n],
                                            0,
                                            GameScreen.toScreenX(attrs[10 + n + 1]),
                                            GameScreen.toScreenY(attrs[10 + n + 2]), 0);
                            }
                            break;
                        } else if (attrs[1] == 39) {
                            applyMotion();
                            // Subtype 39 stays alive only while its bounds overlap the view; once
                            // it leaves the view it is marked dead.
                            if (GameScreen.intersects(bounds, GameScreen.viewRect))
                                break;
                            markDead();
                        } else if (attrs[1] == 40) {
                            applyMotion();
                            // Subtype 40 is marked dead once downNeighbor is gone, dead (0x8000) or
                            // a type-2 unit in state 2; testing it leaves that neighbour's flags.
                            if (downNeighbor == null || (downNeighbor.flags & 0x8000) != 0 || (downNeighbor.type == 2 && downNeighbor.state == 2))
                                markDead();
                        } else
                            break;
                }
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                if (attrs[0] == 2) {
                    // For subtype 2, MathUtil.beginOverlay(6) and endOverlay(6) wrap the render
                    // call as a pair.
                    MathUtil.beginOverlay(6);
                }
                sprite.render();
                if (attrs[0] == 2) {
                    MathUtil.endOverlay(6);
                }
                break;

            case 8:
                GameScreen.animSheets[9].drawSpriteScaled(g, 4, 0, screenX, screenY, 0);
                GameScreen.drawBox(g, screenX, screenY + heightOffset, screenX, screenY, UiConfig.HIGHLIGHT_COLORS);
                placeSpriteAt(sprite, screenX, screenY + heightOffset, sprite.flags);
                // attackTarget is created lazily on first paint with sequence 51, and then reused
                // on later frames.
                if (attackTarget == null) {
                    attackTarget = new TileLayer(GameScreen.animSheets[26], screenX, screenY);
                    attackTarget.setSequence(51, -1);
                }
                placeSpriteAt(attackTarget, screenX, screenY, 0);
                break;

            case 9:
                if (attrs[7] == 2) {
                    // Mode 2 follows the core's position. Mode 5 uses the core's X and the top of
                    // the core's bounds (bounds[1]).
                    screenX = GameScreen.toScreenX(GameScreen.gameCore.posX);
                    screenY = GameScreen.toScreenY(GameScreen.gameCore.posY);
                } else if (attrs[7] == 5) {
                    screenX = GameScreen.toScreenX(GameScreen.gameCore.posX);
                    screenY = GameScreen.toScreenY(GameScreen.gameCore.bounds[1]);
                } else if (attrs[7] == 4) {
                    screenX = GameScreen.toScreenX(posX);
                    // In mode 4, if the unit is off the left edge it is pinned to x = 30, and if
                    // it is past the right edge it is pinned to 320 - 30 = 290.
                    if (screenX < 0)
                        screenX = 30;
                    else if (screenX > 320)
                        screenX = 320 - 30;
                    screenY = GameScreen.toScreenY(posY);
                } else {
                    saveCell();
                    if (GameScreen.gameCore.state == 44) {
                        screenX = screenX;
                        screenY = screenY;
                        if (screenY < 15)
                            screenY = screenY;
                    }
                    screenY = screenY;
                }
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                // On difficulty 7, once the core is beyond 7000 in posX >> 8, a unit showing cell
                // 34 is not rendered.
                if (GameScreen.difficulty == 7 && GameScreen.gameCore.posX >> 8 > 7000 && getCellIndex() == 34)
                    break;
                sprite.render();
                if (attackTarget != null)
                    attackTarget.render();
                if (getCellIndex() == 51) {
                }
                break;

            case 10:
                // Type 10 draws only when attrs[6] > 0 and both attrs[5] and attrs[9] equal 1. It
                // is placed at y = 120, at x = 300 when attrs[7] is 0 or x = 20 when attrs[7] is
                // 1.
                if (attrs[6] <= 0 || attrs[5] != 1 || attrs[9] != 1)
                    break;
                if (attrs[7] == 0)
                    screenX = 300;
                else if (attrs[7] == 1)
                    screenX = 20;
                screenY = 120;
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 11:
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);

                if (effect != null) {
                    // The effect is drawn 80 pixels above the partner's screenY and clipped below
                    // row 20. This block reads gameCore.partner without a null check, so a partner
                    // is required whenever effect is set.
                    MathUtil.setClip(0, 20, 320, 240);
                    int y = GameScreen.gameCore.partner.screenY - 80;
                    placeSpriteAt(effect, screenX, y, sprite.flags);
                    MathUtil.setClip(0, 0, 320, 240);
                    effect.advance(MathUtil.frameDelta);
                }

                if (GameScreen.hasShieldFlag() && GameScreen.currentScript == null) {
                    boolean near = isNearTarget2();
                    if (near) {
                        GameScreen.gameCore.partner.saveCell();
                        int c2 = GameScreen.gameCore.partner.screenX;
                        int c3 = GameScreen.gameCore.partner.screenY;
                        int x1 = c2 - 5 * 2;
                        int y1 = c3 - 50 - 5;
                        // attrs[8] is used as a percentage and scaled to a 19-pixel fill inside
                        // the 20-pixel frame. For example, 50 gives 50*19/100 = 9 pixels.
                        int bar = attrs[8] * 19 / 100;
                        g.setColor(16777215);
                        MathUtil.fillRectSimple(g, x1, y1, 20, 4);
                        g.setColor(0);
                        MathUtil.drawRectSimple(g, x1, y1 + 1, 20, 4);
                        g.setColor(65280);
                        MathUtil.fillRectSimple(g, x1 + 1, y1 + 1, bar, 3);
                    }
                }
                break;

            case 33:
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner == this)
                    break;
                if (downNeighbor != null)
                    break;
                if (GameScreen.difficulty == 7 && GameScreen.gameCore.posX >> 8 > 7000)
                    break;
                applyLevel(attrs[0]);
                // Only effect slots 0 and 1 are used here; any frameIndex of 2 or more wraps back
                // to 0.
                if (frameIndex >= 2)
                    frameIndex = 0;
                sprite.setEffectSlot(frameIndex);
                sprite.setOrigin(screenX, screenY);
                drawStatusIcon(g);
                sprite.render();
                resetController();
                break;

            case 34:
                if (!GameScreen.gameCore.isCarryingFlag() && GameScreen.gameCore.state != 74)
                    break;
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 15:
            case 23:
            case 28:
            case 29:
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);

                boolean blink = true;
                // A type-15 unit with attrs[1] == 1 and attrs[2] <= 26 is drawn only on frames
                // where frameCounter % 4 is 2 or 3, and not at all while a banner is showing.
                if (type == 15 && attrs[1] == 1 && attrs[2] <= 26)
                    blink = MathUtil.frameCounter % 4 >= 2 && !GameScreen.hasBanner;

                if (blink)
                    sprite.render();
                break;

            case 19:
                if (attrs[0] == 26 && getCellIndex() == 5)
                    GameScreen.drawBox(g, screenX, screenY, screenX, screenY - 60, UiConfig.HIGHLIGHT_COLORS);

                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                if (attrs[0] == 29)
                {
                }
                break;

            case 20:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                if (state == 3 && attrs[5] != 4) {
                    GameScreen.drawBox(g, screenX + attrs[11], screenY + attrs[12], screenX + attrs[13], screenY + attrs[14], UiConfig.BORDER_COLORS);
                }
                break;

            case 35:
                drawStatusIcon(g);
                sprite.setOrigin(screenX, screenY);
                applyLevel(attrs[0]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                resetController();
                break;

            case 22:
                drawStatusIcon(g);
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);
                // flipped is static, so the first type-22 unit painted after it is set clears the
                // map render flag for all units.
                if (flipped) {
                    getMap().setRenderFlag(false);
                    flipped = false;
                }
                break;

            case 25:
                if (state != 0)
                    break;
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 26:
            case 27:
            case 30:
            case 31:
                sprite.setOrigin(screenX, screenY + heightOffset);
                if (type == 30) {
                    if (hasGuard())
                        playAnimation(1);
                    else if (attrs[10] == 2)
                        playAnimation(2);
                    else
                        playAnimation(0);
                    applyLevel(attrs[4]);
                } else if (type == 31)
                {
                    queueSound(attrs[9]);
                    applyLevel(attrs[3]);
                } else if (type == 27) {
                    if (isDualShooter())
                        queueEffect(0);
                    else
                        queueEffect(-1);
                    applyLevel(attrs[3]);
                }

                if (partner != null)
                    updateFollowing(g);
                else
                    drawStatusIcon(g);

                boolean visible = true;

                // The frameIndex layer is set first, so the per-type one-shot overrides below win
                // for this frame. Each override clears its own attrs flag so it fires only once.
                getMap().setLayer(frameIndex);
                if (type == 30) {
                    if (attrs[5] == 1) {
                        getMap().setLayer(4);
                        attrs[5] = 0;
                    }

                    // After the hit sequence finishes in these states, the sprite is drawn only on
                    // the first two of every four frames. While a banner is up it is always drawn.
                    if ((state == 5 || state == 20) && sprite.isDone()) {
                        visible = MathUtil.frameCounter % 4 < 2 || GameScreen.hasBanner;
                    }
                } else if (type == 31) {
                    if (attrs[4] == 1) {
                        if (!isMode1()) {
                            getMap().setLayer(4);
                            attrs[4] = 0;
                        }
                    }
                    if ((state == 5 || state == 14) && sprite.isDone()) {
                        visible = MathUtil.frameCounter % 4 < 2 || GameScreen.hasBanner;
                    }
                } else if (type == 27) {
                    if (attrs[4] == 1) {
                        getMap().setLayer(2);
                        attrs[4] = 0;
                    }
                    if (state == 16 && sprite.isDone()) {
                        visible = MathUtil.frameCounter % 4 < 2 || GameScreen.hasBanner;
                    }
                }
                if (visible) {
                    sprite.render();
                }
                if (type == 30) {
                    // attrs[35] is a one-shot trigger for the power-up overlay and is cleared
                    // after it is drawn.
                    if (hasGuard() && attrs[35] == 1) {
                        getMap().setLayer(hitEffect);
                        if (getCellIndex() == 2) {
                            getMap().drawSprite(g, 103, screenX, screenY, flags);
                        } else if (getCellIndex() == 0) {
                            getMap().drawSprite(g, 104, screenX, screenY, flags);
                        }
                        attrs[35] = 0;
                    }
                }
                if (type == 31) {
                    if (isMode1() && attrs[4] == 1) {
                        if (effect == null) {
                            effect = new TileLayer(GameScreen.animSheets[7], screenX, screenY);
                            effect.setSequence(0, 1);
                        }
                        placeSpriteAt(effect, screenX, screenY, sprite.flags);
                        effect.advance(MathUtil.frameDelta);
                        // Once the type-31 effect animation finishes, both attrs[4] and effect are
                        // cleared, so a new effect is built the next time it is triggered.
                        if (effect.isDone()) {
                            attrs[4] = 0;
                            effect = null;
                        }
                    }
                }
                resetController();
                updateBoxes(0);
                // The attack sprite is anchored at zoneB[2] and at boxSpan(0), and uses the body
                // sprite's flip flags.
                if (attackTarget != null && !attackTarget.isDone() && !GameScreen.isZeroRect(areaRect)) {
                    int x = areaRect[2];
                    int y = boxSpan(0);
                    attackTarget.flags = sprite.flags;
                    attackTarget.setOrigin(GameScreen.toScreenX(x), GameScreen.toScreenY(y));
                    attackTarget.render();
                }
                updateCursorPosition();

                if (GameScreen.gameCore.target == this) {
                    boolean skip = type == 31 && state == 16;
                    if (type == 30 && state == 23)
                        skip = true;
                    if (type == 27 && state == 19)
                        skip = true;
                    if (!skip) {
                        // The bar defaults to 40 pixels wide and centred, so x = screenX - 20.
                        // Type 26 narrows it to 25 pixels.
                        int y = 0, hp = 0, maxHp = 0, barW = 40, x = screenX - 40 / 2;
                        switch (type) {
                            case 30:
                                y = screenY;
                                boolean sleepy = state == 2 || state == 3 || state == 4 || state == 5;
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                if (isTypeSix()) {
                                    skip = true;
                                    break;
                                }
                                y += heightOffset - 93;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 31:
                                y = screenY;
                                sleepy = isFlyingState();
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                if (isSpecialMode())
                                    y += heightOffset - 19;
                                else
                                    y += heightOffset - 106;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 26:
                                barW = 25;
                                x = screenX - barW / 2;
                                y = screenY;
                                y += heightOffset - 26;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 27:
                                y = screenY;
                                sleepy = state == 2 || state == 3 || state == 4 || state == 5;
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                y += heightOffset - 93;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                        }

                        if (!skip) {
                            g.setColor(0);
                            MathUtil.drawRectSimple(g, x, y + 1, barW, 3);
                            // The bar turns red (16711680) when hp is at or below a third of
                            // maxHp, and green otherwise. maxHp must be non-zero or the width
                            // division below throws.
                            g.setColor(hp <= maxHp / 3 ? 16711680 : 65280);
                            // The width is scaled to barW - 1 and never drops below 1 pixel. For
                            // example, hp 10 of 40 with barW 40 gives 39*10/40 = 9 pixels.
                            int width = (barW - 1) * hp / maxHp;
                            if (width == 0)
                                width = 1;

                            MathUtil.fillRectSimple(g, x + 1, y + 1, width, 2);
                        }
                    }
                }
                if (effect != null) {
                    switch (type) {
                        case 30:
                            if (state == 31 || state == 29)
                                placeSpriteAt(effect, screenX, GameScreen.toScreenY(bounds[1]), 0);
                            break;
                        case 31:
                            if (state == 23)
                                placeSpriteAt(effect, screenX, GameScreen.toScreenY(bounds[1]), 0);
                            break;
                    }
                }
                break;

            case 32:
                // Returning in core states 22 and 23 also skips the shared tail steps at the end
                // of paint.
                if (GameScreen.gameCore.state == 22 || GameScreen.gameCore.state == 23) {
                    return;
                }
                if (GameScreen.intersects(bounds2, GameScreen.gameCore.bounds2)) {
                    // Overlap with a subtype-160 unit sets the core's next screen to 31.
                    if (attrs[0] == 160) {
                        GameScreen.gameCore.overrideFrame = 31;
                    }
                    sprite.getTileSet().setLayer(frameIndex);
                    sprite.setOrigin(screenX, screenY);
                    sprite.render();
                }
                break;

            case 36:
                sprite.setOrigin(screenX, screenY);
                applyLevel(attrs[0]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                if (GameScreen.gameCore.partner == this) {
                    // attackTarget is created lazily with sequence 184, and only while this unit
                    // is the core's partner.
                    if (attackTarget == null) {
                        attackTarget = new TileLayer(GameScreen.animSheets[0], screenX, screenY);
                        attackTarget.setSequence(184, -1);
                    }
                    placeSprite(attackTarget, sprite.flags);
                }
                resetController();
                break;

            case 37:
                // When the partner is type 36, this unit takes the partner's screen position after
                // refreshing it with saveCell.
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 36) {
                    GameScreen.gameCore.partner.saveCell();
                    screenX = GameScreen.gameCore.partner.screenX;
                    screenY = GameScreen.gameCore.partner.screenY;
                }
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 38:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 39:
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);
                break;

            case 100: // Timer
                layer = 100;
                if (attrs[0] == 6 && isActive()) {
                    // A timer that reaches zero or below is clamped to 0 and drawn no more.
                    if (globalTimer <= 0) {
                        globalTimer = 0;
                        break;
                    }
                    GameScreen.sprites[7].setLayer(0);

                    // globalTimer is in milliseconds and is shown as MM:SS:CC with two-digit
                    // fields. For example, 83450 ms gives 01:23:45, where the last field is
                    // hundredths.
                    int seconds = globalTimer / 1000;
                    int minutes = seconds / 60;
                    String tmp = "";
                    if (minutes <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").append(':').toString();
                    else if (minutes < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(minutes)).append(':').toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(minutes)).append(':').toString();

                    seconds %= 60;
                    if (seconds <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").append(':').toString();
                    else if (seconds < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(seconds)).append(':').toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(seconds)).append(':').toString();

                    int milliseconds = globalTimer / 10;
                    milliseconds %= 100;
                    if (milliseconds <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").toString();
                    else if (milliseconds < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(milliseconds)).toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(milliseconds)).toString();

                    // The text is drawn over a translucent backing bar at (128, 55), sized 55x15.
                    MathUtil.setAlphaColor(2130706432);
                    MathUtil.fillBar(g, 128, 55, 55, 15);

                    GameScreen.sprites[6].setLayer(2);
                    GameScreen.sprites[6].drawString(g, tmp, 128 + 2, 55, 20);
                }
                break;

            case 108:
                carriedSprite.setOrigin(screenX, screenY);
                carriedSprite.render();
                break;

            case 200:
                if (!GameScreen.hasFlag(4096)) {
                    TileLayer.paint(MathUtil.graphics, 1);
                    break;
                }
                Graphics m = MathUtil.graphics;
                if (dead) {
                    if (GameScreen.godMode) {
                        MathUtil.drawRectSimple(m, MathUtil.toScreen(dirtyRect[0] - GameScreen.viewRect[0]), MathUtil.toScreen(dirtyRect[1] - GameScreen.viewRect[1]) + 1, MathUtil.toScreen(dirtyRect[2] - dirtyRect[0]), MathUtil.toScreen(dirtyRect[3] - dirtyRect[1]));
                    }
                    // dirtyRect is in 8.8 fixed point. Shifting right by 8 gives pixels, and
                    // dividing by 20 gives the tile index; tiles are 20 pixels square. The indices
                    // are clamped to the layer-1 grid before looping.
                    int x1 = (dirtyRect[0] >> 8) / 20;
                    int y1 = (dirtyRect[1] >> 8) / 20;
                    int x2 = (dirtyRect[2] >> 8) / 20;
                    int y2 = (dirtyRect[3] >> 8) / 20;

                    int numCols = TileLayer.getColumns(1);
                    int numRows = TileLayer.getRows(1);
                    x1 = GameScreen.clamp2(x1, 0, numCols - 1);
                    x2 = GameScreen.clamp2(x2, 0, numCols - 1);
                    y1 = GameScreen.clamp2(y1, 0, numRows - 1);
                    y2 = GameScreen.clamp2(y2, 0, numRows - 1);

                    for (int iy = y1; iy <= y2; iy++) {
                        for (int ix = x1; ix <= x2; ix++) {
                            int tileIndex = TileLayer.getTile(1, ix, iy);
                            // A tile value of 255 marks an empty cell and is skipped.
                            if (tileIndex == 255)
                                continue;
                            int tx1 = ix * 20 - MathUtil.toScreen(GameScreen.viewRect[0]);
                            int ty1 = iy * 20 - MathUtil.toScreen(GameScreen.viewRect[1]);
                            int flags = TileLayer.getAttr(1, ix, iy);
                            int flipX = 0;
                            int flipY = 0;
                            // Attribute bits 1 and 2 flip the tile horizontally and vertically.
                            // The draw origin is moved one tile width (20 pixels) to match.
                            if ((flags & 1) != 0) {
                                flipX += 20;
                            }
                            if ((flags & 2) != 0) {
                                flipY += 20;
                            }
                            GameScreen.tiles[1].drawSprite(m, tileIndex, tx1 + flipX, ty1 + flipY, flags);
                        }
                    }
                }
                break;

            case 201:
                TileLayer.paint(MathUtil.graphics, 2);
                break;

            case 202:
                // Types 202 and 203 return without drawing while a transition is pending. They
                // also skip the tail steps.
                if (GameScreen.transitionPending) {
                    return;
                }
                if (GameScreen.difficulty != 5 && GameScreen.difficulty != 8 && GameScreen.difficulty != 9)
                    TileLayer.paint(MathUtil.graphics, 4);
                break;

            case 203:
                if (GameScreen.transitionPending) {
                    return;
                }
                TileLayer.paint(MathUtil.graphics, 3);
                break;
        }

        // Collision resolution runs after drawing and only for these moving types.
        if (type == 0 || type == 30 || type == 31 || type == 26 || type == 1 || type == 33)
            resolveCollisions();

        if (drawable != null && GameScreen.currentScreen == 15)
            GameScreen.paused = true;

        if (GameScreen.unlockAll) {
            drawPath();
        }
    }

    public final boolean isFlagged() {
        return state != 11 &&
                state != 0 &&
                state != 7 &&
                state != 8;
    }

    public final boolean isBouncing() {
        return state == 26 ||
                state == 27;
    }

    public final boolean isCollidable2() {
        return (state != 9 &&
                state != 10 &&
                state != 11 &&
                state != 27 &&
                state != 18);
    }

    /**
     * Returns the horizontal step for the current phase. When attrs[8] is at or before attrs[5],
     * it moves by -attrs[2]*4 and resets attrs[8] to attrs[5] + attrs[4]/4. Up to attrs[5] +
     * attrs[4] it returns 0. After that it moves by attrs[1]*4.
     */
    public final int getSlideOffset() {
        int dx;
        if (attrs[8] <= attrs[5]) {
            attrs[8] = attrs[5] + attrs[4] / 4;
            dx = -attrs[2] * 4;
        } else if (attrs[8] <= attrs[5] + attrs[4]) {
            dx = 0;
        } else {
            dx = attrs[1] * 4;
        }
        return dx;
    }

    public final void setDelayEnd() {
        // Moves attrs[8] to the end of the full cycle: start (attrs[5]) plus hold length
        // (attrs[4]) plus delay (attrs[3]).
        attrs[8] = attrs[5] + attrs[4] + attrs[3];
    }

    public final boolean isSpecialMode() {
        return attrs[10] == 5;
    }

    public final boolean canWalk() {
        boolean result = true;
        // tickScript is called for its result first, so if it has side effects they happen even
        // when walking would be blocked by state.
        if (tickScript())
            return false;
        if (isSelectedTarget())
            return false;
        if (isTypeSix())
            return false;
        if (state == 14 || state == 0 || state == 15 || state == 16 || state == 19 || state == 2 || state == 3 || state == 4 || state == 5 || state == 20 || state == 18 || state == 17) {
            return false;
        }
        return result;
    }

    public final boolean isIdleOnGround() {
        // Besides being able to walk, the unit must have no partner and attrs[3] must equal 100.
        return (!isSpecialMode() && !isTypeSix() && canWalk()) && partner == null && attrs[3] == 100;
    }

    public final boolean canJump() {
        boolean result = true;
        if (tickScript())
            return false;
        if (isSelectedTarget())
            return false;
        if (state == 16 || state == 0 || state == 17 || state == 19 || state == 21 || state == 22 || state == 26 || state == 27 || state == 2 || state == 3 || state == 4 || state == 5 || state == 28 || state == 29 || state == 18) {
            return false;
        }
        return result;
    }

    public final boolean isStationary() {
        return (!isCharger() && !isRanged() && !isTransforming()) && canJump();
    }

    public final boolean isTimed() {
        return attrs[0] == 100;
    }


	int elapsed;

	// per-frame update; when restricted is set, only units for which isJumping() holds run their logic
	void update(boolean restricted) {
		updateSolidFlag();
		// Every per-frame step and fixed-point speed below is divided by slowMotionFactor in slow
		// motion. For example, a frameDelta of 2 with slowMotionFactor 2 advances sprites by 1.
		// A slowMotionFactor of zero would throw on every such division.
		final int speedFactor = MathUtil.frameDelta / ((GameScreen.slowMotion) ? GameScreen.slowMotionFactor : 1 );

		// Flag 0x20000000 freezes all three sprite animations, but the unit's logic below still
		// runs.
		if (!hasFlag(0x20000000)) {
			if (sprite != null) {
				sprite.advance(speedFactor);
			}
			if (carriedSprite != null) {
				carriedSprite.advance(speedFactor);
			}
			if (cursor2 != null) {
				cursor2.advance(speedFactor);
			}
		}

		// When the HUD sprite reports no wait, units with flag 0x4 are skipped entirely, including
		// their effect and kind logic. Kinds 103 and 13 are exempt, so camera zones and wrapped
		// layers keep updating.
		if (!(GameScreen.hudSprite != null && GameScreen.hudSprite.hasNoWait() && type != 103 && type != 13 && (flags & 0x4) != 0)) {
			if (drawable != null) {
				drawable.update();
				// The effect is dropped as soon as it stops showing, so later frames never update
				// a finished effect.
				if (!drawable.isShowing()) {
					drawable = null;
				}
			}

			// The labelled switch lets kind 100's inner loops leave the whole kind dispatch with
			// one break.
			if ((!restricted) || (isJumping())) {
				kindSwitch:
				switch (type) {
				case -1:
					markDead();
					break;
				case 1:
					updateLogic();
					break;
				case 2:
					switch (attrs[0]) {
					case -1:
					case 0:
					case 1:
					case 2:
					case 3:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 19:
					case 21:
					case 22:
					case 23:
					case 24:
					case 30:
					case 34:
						switch (state) {

						// Saves the spawn point in attrs[5]/attrs[6] and moves attrs[10]/attrs[11]
						// one step. This gives the tile walk in state 1 a segment from
						// attrs[8]/attrs[9] to attrs[10]/attrs[11] from the first frame.
						case 0: {
							attrs[5] = posX;
							attrs[6] = posY;
							state = 1;
							int tempVal = attrs[3];
							// The frameTicks check comes second, so it overrides the push speed
							// when both apply. Either one adds a whole-pixel value shifted into
							// 8.8 fixed point; for example, 3 becomes 768.
							if ((GameScreen.currentScript != null) && GameScreen.currentScript.recordProgress) {
								tempVal = attrs[3] + (GameScreen.currentScript.lastOffset << 8);
							}
							if (GameScreen.frameTicks != 0) {
								tempVal = attrs[3] + (GameScreen.frameTicks << 8);
							}
							attrs[10] += tempVal / GameScreen.slowMotionFactor;
							attrs[11] += attrs[4] / GameScreen.slowMotionFactor;
							break;
						}

						case 1: {
							if (attrs[0] == 19) {
								speedX = GameScreen.gameCore.walkSpeed;
								applyMotion();
							}

							// Type 2 just waits for its carried animation to finish. Everything
							// below is skipped for it, including movement and the blocking walk.
							if (attrs[0] == 2) {
								if (carriedSprite.isDone()) {
									state = 2;
								}
								break;
							}

							// Units that leave the view end with attrs[17] = 0, which spawns
							// nothing on death. The exceptions are bosses and type 17, whose
							// attrs[17] = 1 makes state 2 spawn a drop. Type 17 is snapped to
							// whichever view edge lies toward attrs[1].
							if (!(isBoss() || GameScreen.containsPoint(posX, posY, GameScreen.viewRect))) {
								attrs[17] = 0;
								if (attrs[0] == 17) {
									if (attrs[1] < (posX >> 8)) {
										posX = GameScreen.viewRect[2];
									} else {
										posX = GameScreen.viewRect[0];
									}
									attrs[17] = 1;
								}
								state = 2;
								break;
							}

							if (isBoss()) {
								// The boss arc runs for exactly 16 frames. Step n passes
								// n*unitScale/16 as the curve parameter, so frame 8 is halfway.
								// The control point is midway in X and 50 above the higher
								// endpoint.
								if (++attrs[21] <= 16) {
									int arcArg1 = (attrs[1] + attrs[19]) / 2;
									int arcArg2 = (attrs[2] < attrs[20] ? attrs[2] : attrs[20]) - 50;
									MathUtil.bezier(attrs[1],
											attrs[2],
											arcArg1,
											arcArg2,
											attrs[19],
											attrs[20],
											(attrs[21] * MathUtil.unitScale) / 16);
									posX = MathUtil.toFixed(MathUtil.bezierX);
									posY = MathUtil.toFixed(MathUtil.bezierY);
									// Sequence 9 plays on frames 5 to 11 and sequence 10 from
									// frame 12. Frames 1 to 4 keep the current sequence.
									if (attrs[21] > 4 && attrs[21] < 12) {
										carriedSprite.setSequence(9, -1);
									} else if (attrs[21] >= 12) {
										carriedSprite.setSequence(10, -1);
									}
								} else {
									// Sequence 11 must stay set. State 2 kills the boss unit early
									// if the carried sprite shows any other sequence.
									carriedSprite.setSequence(11, -1);
									if (attrs[0] == 23) {
										int spawnX = posX;
										int spawnY = posY;
										createUnit(5, new short[]{5, -1, (short) MathUtil.fromFixed(spawnX),
												(short) MathUtil.fromFixed(spawnY), 0, 0, 20});
									}
									attrs[22] = 0xA0; // projectile duration
									state = 2;
								}
							} else {
								// Uses the same speed rule as state 0. attrs[5]/attrs[6] trail the
								// unit and only follow once they are more than 70 away.
								int spTemp = attrs[3];
								if (GameScreen.currentScript != null && GameScreen.currentScript.recordProgress) {
									spTemp = attrs[3] + (GameScreen.currentScript.lastOffset << 8);
								}
								if (GameScreen.frameTicks != 0) {
									spTemp = attrs[3] + (GameScreen.frameTicks << 8);
								}
								posX += spTemp / GameScreen.slowMotionFactor;
								posY += attrs[4] / GameScreen.slowMotionFactor;
								attrs[10] += spTemp / GameScreen.slowMotionFactor;
								attrs[11] += attrs[4] / GameScreen.slowMotionFactor;
								attrs[8] += spTemp / GameScreen.slowMotionFactor;
								attrs[9] += attrs[4] / GameScreen.slowMotionFactor;
								elapsed -= 256 / GameScreen.slowMotionFactor;
								layer = 21;
								if (GameScreen.distanceBetweenCells(posX, posY, attrs[5], attrs[6]) > 70) {
									attrs[5] += spTemp / GameScreen.slowMotionFactor;
									attrs[6] += attrs[4] / GameScreen.slowMotionFactor;
								}
								if (GameScreen.isSpecialKey(attrs[0])) {}
							}

							// Types 10 and 19 stop at a target Y and snap to it. Type 10 falls
							// down to it and type 19 rises up to it. Both skip the tile walk.
							if (attrs[0] == 10) {
								if (posY >= attrs[16]) {
									state = 2;
									posX = attrs[15];
									posY = attrs[16];
								}
								break;
							}
							if (attrs[0] == 16) {
								// Type 16 ends silently once it is more than 80 from its origin in
								// attrs[1]/attrs[2].
								if (GameScreen.distanceBetweenCells(attrs[1] << 8, attrs[2] << 8, posX, posY) > 80) {
									attrs[17] = 0;
									state = 2;
									break;
								}
							} else if (attrs[0] == 19) {
								if (posY <= attrs[16]) {
									state = 2;
									posY = attrs[16];
								}
								break;
							}

							// Bresenham-like line walk over the tiles between the two tracked points
							int sStartTilePosX = (attrs[8] >> 8) / 20;
							int sEndTilePosX = (attrs[10] >> 8) / 20;
							int sStartTilePosY = (attrs[9] >> 8) / 20;
							int sEndTilePosY = (attrs[11] >> 8) / 20;
							int sDeltaX = sEndTilePosX - sStartTilePosX;
							int sDeltaY = sEndTilePosY - sStartTilePosY;
							int sX = 1;
							int sY = 1;
							if (sDeltaX < 0) {
								sX = -1;
								sDeltaX = -sDeltaX;
							}
							if (sDeltaY < 0) {
								sY = -1;
								sDeltaY = -sDeltaY;
							}
							boolean blocked = false;
							if (sDeltaX > sDeltaY) {
								// Starting the error term at half the major delta centres the
								// minor-axis steps along the line.
								int lastE = sDeltaX >> 1;
								while (true) {
									if (sStartTilePosX == sEndTilePosX) {
										break;
									}
									if (tryEnterState(1, sStartTilePosX, sStartTilePosY)) {
										blocked = true;
										break;
									}
									sStartTilePosX += sX;
									lastE += sDeltaY;
									if (lastE > sDeltaX) {
										sStartTilePosY += sY;
										lastE -= sDeltaX;
									}
								}
							} else {
								int lastE = sDeltaY >> 1;
								while (true) {
									if (sStartTilePosY == sEndTilePosY) {
										break;
									}
									if (tryEnterState(1, sStartTilePosX, sStartTilePosY)) {
										blocked = true;
										break;
									}
									sStartTilePosY += sY;
									lastE += sDeltaX;
									if (lastE > sDeltaY) {
										sStartTilePosX += sX;
										lastE -= sDeltaY;
									}
								}
							}
							// Hitting a wall ends the unit with attrs[17] = 0, so nothing is
							// spawned on impact.
							if (blocked) {
								state = 2;
								attrs[17] = 0;
							}
							break;
						}

						case 2:
							// Flag 0x8000 holds the unit in state 2 without dying or spawning.
							if ((flags & 0x8000) == 0) {
								if (isBoss()) {
									layer = 20;
									sprite = null;
									// The boss lingers on layer 20 without its main sprite until
									// the duration in attrs[22] runs out.
									if (--attrs[22] < 0 || carriedSprite.getSequence() != 11) {
										markDead();
									}
								} else {
									markDead();
								}

								Unit passenger = null;
								switch (attrs[0]) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 7:
								case 8:
								case 9:
								case 11:
								case 14:
								case 21:
								case 22:
								case 23:
								case 24:
								case 30:
								case 34:
									// attrs[17] chooses the death spawn. With 0, attrs[13] of 2 or
									// 3 spawns an enemy at attrs[15]/attrs[16]. With 1, it spawns
									// a fixed item, and with 2 a random item from 1 to 7. Items
									// get flag 0x1 when the origin in attrs[1] lies left of the
									// unit.
									if (attrs[17] == 0) {
										if (attrs[13] == 2) {
											passenger = GameScreen.spawnSprite(attrs[15], attrs[16], 5, 21);
										} else if (attrs[13] == 3) {
											passenger = GameScreen.spawnSprite(attrs[15], attrs[16], 5,
												MathUtil.randomBetween(0, 1) + 19);
										}
										if (passenger != null) {
											// The spawned unit copies the player's low two flag
											// bits.
											passenger.flags = GameScreen.gameCore.flags & 0x3;
										}
										break;
									}
									if (attrs[17] == 1) {
										Unit drop = GameScreen.spawnSprite(attrs[15], attrs[16], 5, 0);
										if ((drop != null) && ((attrs[1] << 8) < posX)) {
											drop.flags |= 0x1;
										}
										break;
									}
									if (attrs[17] == 2) {
										Unit drop = GameScreen.spawnSprite(attrs[15], attrs[16], 5,
											MathUtil.randomBetween(1, 7));
										if ((drop != null) && ((attrs[1] << 8) < posX)) {
											drop.flags |= 0x1;
										}
									}
									break;

								case 10: {
									Unit drop = GameScreen.spawnSprite(posX, posY, 3, 12);
									if (drop != null) {
										drop.flags = GameScreen.gameCore.flags & 0x3;
										GameScreen.startShake(2, 4, 8);
									}
									break;
								}

								case 15:
									GameScreen.spawnEffect(posX, posY, -1, false, false, false, 15);
									break;

								case 16:
									GameScreen.spawnSprite(posX, posY, 5, 26);
									break;

								case 17: {
									Unit drop = GameScreen.spawnSprite(posX, posY, 3, 35);
									// drop is used without a null check, unlike the other spawns.
									if (attrs[1] < posX) {
										drop.setFacing(true);
										break;
									}
									drop.setFacing(false);
									break;
								}

								default:
									break;
								}
							}
							break;

						case 4:
							sprite.getTileSet().setAlphaFromLayer(0, 1);
							// attrs[7] loses 20 per frame. For example, a start of 100 draws five
							// frames (100, 80, 60, 40, 20) and then ends.
							if (attrs[7] <= 0) {
								state = 2;
								break;
							}
							// shrinks the sprite each frame to the size given by attrs[7]
							GameScreen.drawTileSet(sprite.getTileSet(), 0, attrs[7]);
							attrs[7] -= 20;
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
					break;

				case 4:
					updateAction();
					break;

				case 5:
					updateWaiting();
					break;

				case 7:
					switch (attrs[0]) {
					case 3:
						updateAction2();
						break;
					case 5:
						if (!GameScreen.fitsWithin(bounds, GameScreen.viewRect)) {
							markDead();
						}
						break;
					default:
						break;
					}
					// Kind 7 dies as soon as its sprite is missing or its animation has finished,
					// whatever the branch above did.
					if ((sprite != null) && (!sprite.isDone())) {
						break;
					}
					markDead();
					break;

				case 8:
					updateSpawn();
					break;

				case 9:
					updateTrigger();
					break;

				case 10:
					updateWave();
					break;

				case 11:
					updateCycle();
					break;

				case 13: {
					// wraps the position around the scrolling width of layer 4
					int width = TileLayer.getPixelWidth(4);
					int scroll = TileLayer.getOffsetX(4) % width;
					int playerX = GameScreen.playerX;
					posX = ((attrs[3] - scroll + width) % width + playerX) << 8;
					break;
				}

				case 15:
					updateAttack();
					break;

				case 19:
					updateCutscene();
					break;

				case 20:
					updateIdleState();
					break;

				case 22:
					updateKind22();
					break;

				case 23:
					updateSelection();
					break;

				case 25:
					updateSpawnState();
					break;

				case 26:
					updateAI();
					break;

				case 27:
					updateChaseBehavior();
					break;

				case 28:
					updateFollowState();
					break;

				case 30:
					updateKind30();
					break;

				case 31:
					updateGuardBehavior();
					break;

				case 32:
					applyItemEffect();
					break;

				case 33:
					updateState2();
					break;

				case 34:
					computeDestination();
					break;

				case 36:
					updateFollow();
					break;

				case 37:
					snapToCarrier();
					break;

				case 38:
					updateStateMachine();
					break;

				case 39:
					updateMovement();
					break;

				case 100: {
					// Slots 3 to 5 hold the ids of objects that act as conditions, and slots 6 to
					// 8 hold the ids of objects to affect. A negative id leaves that slot empty.
					// When no slot resolves, the kind stops, except for type 6, which runs on the
					// timer alone.
					Unit actObj[] = new Unit[3];
					Unit viewObj[] = new Unit[3];
					boolean viewExists = false;
					int i;
					for (i = 0; i < 3; ++i) {
						if (attrs[3 + i] >= 0) {
							actObj[i] = GameScreen.findObjectSorted(attrs[3 + i]);
						}
						if (attrs[6 + i] >= 0) {
							viewObj[i] = GameScreen.findObjectSorted(attrs[6 + i]);
						}
						if ((actObj[i] != null) || (viewObj[i] != null)) {
							viewExists = true;
						}
					}
					if ((!viewExists) && (attrs[0] != 6)) {
						break;
					}
					switch (attrs[0]) {
						case 2:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								} else if (isDepleted(actObj[i])) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
							}

							break;
						case 5:
							if (GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds2)) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								}
								markDead();
							}
							break;
						case 7:
							// Type 7 fires only if every present condition object is active. With
							// none present, it fires whenever any view object exists.
							boolean v10 = true;
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									continue;
								}
								if (actObj[i].isActive()) {
									continue;
								}
								v10 = false;
							}
							for (i = 0; i < 3; ++i) {
								if ((v10) && (viewObj[i] != null)) {
									viewObj[i].updateFlags();
								}
							}
							break;
						case 8:
							// Types 8 and 9 wait until every present condition object is depleted.
							for (i = 0; i < 3; ++i) {
								if ((actObj[i] != null) && (!isDepleted(actObj[i]))) {
									break kindSwitch;
								}
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].updateFlags();
								}
							}
							break;
						case 9:
							for (i = 0; i < 3; ++i) {
								if ((actObj[i] != null) && (!isDepleted(actObj[i]))) {
									break kindSwitch;
								}
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].deactivate();
								}
							}
							break;
						case 15:
							if (dialogPending != 0) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
								markDead();
							}
							break;
						case 0:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] != null) {
									if (actObj[i].isActive()) {
										if (viewObj[i] != null) {
											viewObj[i].updateFlags();
										}
									}
								}
							}
							break;

						case 1:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] != null) {
									if (actObj[i].isActive()) {
										if (viewObj[i] != null) {
											viewObj[i].deactivate();
										}
									}
								}
							}
							break;
						case 3:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								} else if (isDepleted(actObj[i])) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								}
							}

							break;
						case 6:
							// The global timer is shared by all type-6 units and is clamped at
							// zero. Each unit counts it down by frameDelta, so several units drain
							// it faster.
							if ((globalTimer -= MathUtil.frameDelta) < 0) {
								globalTimer = 0;
							}
							if (globalTimer <= 0) {
								markDead();
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
							}
							break;
						case 4:
							if (GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds2)) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
								markDead();
							}
							break;

						case 10:
							if ((!hasRouteMatch(4)) || (
									!isCollidingItem() && !consumeFlagBit())) {
								break;
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].updateFlags();
								}
							}
							markDead();
							break;
						case 11:
							if ((!hasRouteMatch(4)) || (
									!isCollidingItem() && !consumeFlagBit())) {
								break;
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].deactivate();
								}
							}
							markDead();
							break;
						case 18:
							if (
								(GameScreen.gameCore.state == 1 || GameScreen.gameCore.state == 2 || GameScreen.gameCore.state == 6)
								&& GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds2)
							) {
								for (i = 0; i < 3; ++i) {
									// Only active kind-28 handles on the player's facing side get
									// grabbed. Every other slot unlinks.
									if ((viewObj[i] == null) || (viewObj[i].type != 28) || (!viewObj[i].isActive())) {
										continue;
									}
									if ((posX < viewObj[i].posX) && (!GameScreen.gameCore.isSolid())
											|| (posX > viewObj[i].posX) && (GameScreen.gameCore.isSolid())) {
										if ((GameScreen.gameCore.itemKind == 1)
												&& ensureAttached(10, GameScreen.gameCore.posX, GameScreen.gameCore.posY)) {
											linkAttached();
										} else {
											unlinkAttached();
										}
										GameScreen.gameCore.carryTarget = viewObj[i];
										if (GameScreen.isKeyDown(1)) {
											GameScreen.gameCore.updateItemKind();
										}
									} else {
										unlinkAttached();
									}
								}
							} else {
								unlinkAttached();
							}
							break;
						default:
							break;
					}
					break;
				}

				case 101:
					switch (attrs[0]) {
						case 0:
							if (GameScreen.currentScript != null && !GameScreen.currentScript.isRunning())
								GameScreen.currentScript = null;
							// A script that is not running is cleared first, so a fresh runner is created
							// when a script id is given; a running one is kept, and this unit waits for it.
							// The unit survives until its script index resolves.
							int script2 = attrs[1];
							if (script2 > 0) {
								if (GameScreen.currentScript == null) {
									GameScreen.currentScript = new ScriptRunner();
								}
								if (!GameScreen.currentScript.isRunning()) {
									int idx = ScriptRunner.findScriptIndex(script2);
									if (idx >= 0) {
										GameScreen.currentScript.start(idx);
										GameScreen.currentScript.begin();
										if ((GameScreen.skipArmed) && (GameScreen.skipPressed)) {
											GameScreen.skipPressed = false;
											GameScreen.skipArmed = false;
											GameScreen.currentScript.skipRequested = true;
										}
										dialogPending = 0;
										markDead();
									}
								}
							}
							break;
						default:
							break;
					}
					break;

				case 103:
					if (GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, bounds)
							&& ((GameScreen.focusItem == null) || (GameScreen.focusItem == this))) {
						GameScreen.focusItem = this;
						if ((attrs[1] & 0x1) != 0) {
							GameScreen.cameraBounds[0] = bounds[0] >> 8;
						}
						if ((attrs[1] & 0x2) != 0) {
							GameScreen.cameraBounds[1] = bounds[1] >> 8;
						}
						if ((attrs[1] & 0x4) != 0) {
							GameScreen.cameraBounds[2] = (bounds[2] >> 8) - 320;
						}
						if ((attrs[1] & 0x8) != 0) {
							GameScreen.cameraBounds[3] = (bounds[3] >> 8) - 240;
						}
					} else if (GameScreen.focusItem == this) {
						GameScreen.focusItem = null;
						GameScreen.resetBounds(GameScreen.cameraBounds);
					}
					break;

				case 104:
					switch (attrs[2]) {
					case 0:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)) {
							GameScreen.gameCore.setState(79);
							Actor.setPendingA(attrs[8], attrs[9], attrs[14]);
							markDead();
						}
						break;

					case 2:
						if ((GameScreen.gameCore.partner == null)
								&& (GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, areaRect)
									|| GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, bounds2))) {
							GameScreen.gameCore.partner = this;
							// The slope runs along the bounds diagonal, with attrs[3] == 1 meaning
							// it descends. The player's Y is set by linear interpolation along it.
							// A lenX of zero would throw.
							int dx = bounds[2] - bounds[0];
							int dy = bounds[3] - bounds[1];
							if ((attrs[3] == 0)) {
								attrs[4] = MathUtil.angleOf(dx, dy);
							} else {
								dy = bounds[1] - bounds[3];
								attrs[4] = MathUtil.angleOf(dx, dy);
							}
							int lenX = MathUtil.absOf(dx >> 8);
							int lenY = MathUtil.absOf(dy >> 8);

							if (attrs[3] == 1) {
								GameScreen.gameCore.posY = bounds[3] - lenY
										* (GameScreen.gameCore.posX - bounds[0]) / (lenX);

							} else {
								GameScreen.gameCore.posY = bounds[1] + lenY
										* (GameScreen.gameCore.posX - bounds[0]) / (lenX);
							}
							// A layer of 20 means keep the player's current layer. Leaving the
							// slope restores layer 20.
							if (attrs[13] != (20)) {
								GameScreen.gameCore.layer = attrs[13];
							}
						} else if ((GameScreen.gameCore.partner == this)
								&& (!GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, bounds))) {
							GameScreen.gameCore.partner = null;
							GameScreen.gameCore.layer = 20;
						}
						break;

					case 3:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds, bounds))
								&& (GameScreen.gameCore.partner != null)) {
							GameScreen.frameTicks = attrs[5];
							GameScreen.gameCore.partner.speedX = attrs[5] << 8;
							GameScreen.gameCore.partner.speedY = attrs[6] << 8;
						}
						break;
					case 4:
						// Counts attrs[8] down to zero, then advances the frame. The count only
						// starts after dialogPending lets attrs[7] grow away from attrs[8].
						if (attrs[8] != attrs[7]) {
							--attrs[8];
							if (attrs[8] <= 0) {
								GameScreen.endRound();
								markDead();
							}
						} else if (dialogPending != 0) {
							++attrs[7];
						}
						break;
					case 5:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds, bounds)) {
							GameScreen.gameCore.active = true;
							// Bit attrs[9] is set in both masks, so attrs[9] must be within 0 to
							// 31.
							GameScreen.clearMaskSecondary |= 1 << attrs[9];
							GameScreen.clearMaskPrimary |= 1 << attrs[9];
							markDead();
						}
						break;

					case 6:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))
								&& (GameScreen.gameCore.partner != null)
								&& (GameScreen.gameCore.partner.type == 23)) {
							GameScreen.gameCore.partner.speedX = attrs[5] << 8;
							GameScreen.gameCore.partner.speedY = attrs[6] << 8;
							if ((GameScreen.gameCore.partner.speedX == 0)
									&& (GameScreen.gameCore.partner.speedY == 0)) {
								if (attrs[10] == 1) {
									GameScreen.gameCore.partner.attrs[4] = 0;
								} else if (attrs[10] == 3) {
									GameScreen.gameCore.partner.attrs[5] = 0;
								}
							}
						}
						break;

					case 7:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds) && GameScreen.gameCore.partner == null) {
							GameScreen.gameCore.partner = this;
						}
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds, bounds) && GameScreen.gameCore.partner == this) {
							// The player is centred on the ladder. Shift binds looser than +, so
							// this is (bounds[2] + bounds[0]) / 2.
							GameScreen.gameCore.posX = bounds[2] + bounds[0] >> 1;
							GameScreen.gameCore.setState(34);
							GameScreen.setViewMode(5);
							GameScreen.gameCore.climbing = true;
							GameScreen.gameCore.climbTop = GameScreen.toScreenY(bounds[1]);
							GameScreen.gameCore.climbBottom = GameScreen.toScreenY(bounds[3]);
							GameScreen.gameCore.speedX = 0;
							GameScreen.gameCore.turnRate = 0;
							break;
						}
						if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner == this
								&& !GameScreen.fitsWithin(GameScreen.gameCore.bounds, bounds)) {
							GameScreen.gameCore.climbing = false;
							GameScreen.gameCore.climbTop = 0;
							GameScreen.gameCore.climbBottom = 0;
							GameScreen.gameCore.partner = null;
						}
						break;

					case 8:
						if (GameScreen.gameCore.speedX != 0) {
							int mn = bounds[0] >> 8;
							int mx = (bounds[2] >> 8) - 320;
							attrs[11] += (GameScreen.gameCore.speedX >> 8) >> 1;
							attrs[11] = GameScreen.clamp(attrs[11], mn, mx);
						}
						break;

					case 9:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds) && GameScreen.gameCore.partner == null) {
							GameScreen.gameCore.partner = this;
							break;
						}
						if (GameScreen.gameCore.partner == this && !GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)) {
							GameScreen.gameCore.partner = null;
						}
						break;

					case 10:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))
								&& (GameScreen.gameCore.partner == null)) {
							GameScreen.gameCore.partner = this;
							GameScreen.gameCore.setState(39);
						} else if ((GameScreen.gameCore.partner == this)
								&& (!GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							GameScreen.gameCore.partner = null;
							GameScreen.gameCore.setState(40);
						}
						break;

					case 14:
						if ((GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds2))) {
							applyHit(GameScreen.gameCore, 40, 0, -1);
							if (GameScreen.gameCore.stunTimer <= 0) {
								GameScreen.gameCore.stunTimer = (16);
							}
							GameScreen.showPanel(8, 85, 90, 0, 0, 320, 240);
						}
						break;

					case 16:
						if (GameScreen.cameraTarget == null && ((flags & 0x8000) == 0) && ((flags & 0x20) == 0)
								&& (GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds))) {
							GameScreen.cameraTarget = this;
						}
						break;

					case 17:
						if (GameScreen.cameraTarget != null
								&& GameScreen.cameraTarget.attrs[14] == group) {
							int v11 = GameScreen.cameraTarget.bounds[0];
							int v12 = bounds[0];
							if (GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds)
									&& GameScreen.playerX >= MathUtil.fromFixed(GameScreen.gameCore.speedX + v12)) {
								// Teleports the player, the camera and the listed unit kinds by
								// the same offset between this unit's and the camera target's left
								// edges, so their relative positions are kept.
								GameScreen.cameraX = GameScreen.playerX = GameScreen.playerX
										- MathUtil.fromFixed(GameScreen.gameCore.speedX + v12) + MathUtil.fromFixed(v11);
								int shifted = GameScreen.gameCore.posX - v12;
								GameScreen.gameCore.posX = shifted + v11;
								int i;
								for (i = 0; i < GameScreen.spriteCount; i++) {
									Unit unit = GameScreen.npcs[i];

									if (unit != null
											&& (unit.type == 4 && GameScreen.levelIds[unit.attrs[0]] == 3
													|| unit.type == 7
													|| unit.type == 27
													|| unit.type == 30
													|| unit.type == 31
													|| unit.type == 33
													|| unit.type == 1
													|| unit.type == 11
													|| unit.type == 19
													|| unit.type == 2)) {
										unit.posX = unit.posX - v12 + v11;
									}
								}
								GameScreen.updateCamera();
							}
						}
						break;

					case 18:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))
								&& ((attrs[3] == 0
										|| (attrs[3] == 1 && GameScreen.gameCore.partner == null)
										|| (attrs[3] == 2 && GameScreen.gameCore.isWeaponPickup())
										|| (attrs[3] == 5 && GameScreen.gameCore.isUnderwater())
										|| (attrs[3] == 3 && GameScreen.gameCore.isHasTarget()) || ((attrs[3] == 4) && GameScreen.gameCore.isFlyingBoost())))) {
							Unit object = GameScreen.findObjectSorted(attrs[14]);
							if (object != null) {
								object.updateFlags();
								markDead();
							}
						}
						break;
					case 19:
						if ((GameScreen.gameCore.state != 27)
								&& (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							if ((attrs[3] == 5
									&& !GameScreen.gameCore.isUnderwater()
									&& GameScreen.gameCore.state != 46
									&& GameScreen.gameCore.state != 45
									&& GameScreen.gameCore.state != 34
									&& GameScreen.gameCore.state != 33
									&& GameScreen.gameCore.state != 53
									&& GameScreen.gameCore.state != 54)) {
								GameScreen.gameCore.setState(27);
								markDead();
							} else if ((attrs[3] == 0)
									|| (attrs[3] == 1 && GameScreen.gameCore.partner == null)
									|| (attrs[3] == 2 && GameScreen.gameCore.isWeaponPickup())
									|| (attrs[3] == 3 && GameScreen.gameCore.isHasTarget()) || (attrs[3] == 4 && GameScreen.gameCore.isFlyingBoost())) {
								GameScreen.gameCore.setState(27);
								markDead();
							}
						}
						break;

					case 22:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)) {
							GameScreen.setPendingRedraw(attrs[3] == 1);
							markDead();
						}
						break;

					case 23:
						// attrs[8] counts down and is reloaded from attrs[7], so a spawn happens
						// every attrs[7] frames while the player stays inside. The spawn lands a
						// random 0 to 5 tiles of 20 px ahead of the player's facing.
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds) && --attrs[8] <= 0) {
							attrs[8] = attrs[7];
							int offset = GameScreen.gameCore.isSolid() ? GameScreen.randomRange(-5,
								0) : GameScreen.randomRange(0, 5);
							int playerPosX = GameScreen.gameCore.posX;
							createUnitAt(MathUtil.toFixed(offset * 20) + playerPosX, GameScreen.gameCore.posY
									+ MathUtil.toFixed(0), GameScreen.indexOfLevelId(38), 0);
						}
						break;
					case 24:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)) {
							if (GameScreen.infoPanel != null) {
								GameScreen.infoPanel.state = (0);
								GameScreen.infoPanel.clearFlag(0x30);
								GameScreen.infoPanel.posX = GameScreen.toWorldX(-40);
								GameScreen.infoPanel.posY = GameScreen.gameCore.posY;
							}
							markDead();
						}
						break;
					case 25:
						if ((GameScreen.gameCore.state == 72 || GameScreen.gameCore.state == 62)
								&& (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							Unit target = GameScreen.findObjectSorted(attrs[14]);
							if (target != null) {
								target.updateFlags();
							}
							markDead();
						}
						break;
					case 26:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)) {
							if (attrs[3] == 1) {
								GameScreen.startSlowMotion(attrs[5]);
								GameScreen.setSlowMotionTime(attrs[7]);
							} else {
								GameScreen.resetFlags();
							}
							markDead();
						}
						break;

					case 28:
					case 30:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							Unit target = GameScreen.findObjectSorted(attrs[14]);
							GameScreen.gameCore.attachPartner(target);
							markDead();
						}
						break;

					case 29:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							GameScreen.gameCore.setState(69);
							markDead();
						}
						break;
					case 31:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							// target is used without a null check. attrs[10] values 1 to 4 set
							// bits 0 to 3 of the target's attrs[4].
							Unit target = GameScreen.findObjectSorted(attrs[14]);
							if (attrs[10] == 1) {
								target.attrs[4] |= 0x1;
							} else if (attrs[10] == 2) {
								target.attrs[4] |= 0x2;
							} else if (attrs[10] == 3) {
								target.attrs[4] |= 0x4;
							} else if (attrs[10] == 4) {
								target.attrs[4] |= 0x8;
							}
						}
						break;

					case 32:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))) {
							GameScreen.gameCore.setState(80);
							GameScreen.loadEffects(3, GameScreen.toScreenX(GameScreen.gameCore.posX),
								GameScreen.toScreenY(GameScreen.gameCore.posY));
							Actor.setPendingB(attrs[8], attrs[14], attrs[5]);
							markDead();
						}
						break;

					case 33:
						if (
								(
										(GameScreen.intersects(GameScreen.gameCore.bounds2, bounds))
										&& (GameScreen.gameCore.partner == null)
								)
							) {
							Unit target = GameScreen.findObjectSorted(attrs[14]);
							if (target != null) {
								// 2560 is 10 pixels in 8.8 fixed point, applied in the direction
								// the player faces.
								target.posX = (GameScreen.gameCore.isSolid() ? -2560 : 2560) + target.posX;
								GameScreen.gameCore.carried = (target);
								GameScreen.gameCore.partner = this;
								GameScreen.gameCore.setState(14);
							}
						} else if (GameScreen.gameCore.partner == this
								&& !GameScreen.intersects(GameScreen.gameCore.bounds, bounds)) {
							GameScreen.gameCore.carried.setPosition(GameScreen.gameCore.posX, GameScreen.gameCore.posY, false);

							GameScreen.gameCore.partner = null;
							GameScreen.gameCore.carried = null;
							GameScreen.gameCore.setState(17);
						}
						break;

					case 34:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))
								&& (GameScreen.gameCore.partner == null)) {
							GameScreen.gameCore.partner = this;
							GameScreen.gameCore.setState(83);
						} else if ((GameScreen.gameCore.partner == this)
								&& (!GameScreen.fitsWithin(GameScreen.gameCore.bounds, bounds))) {
							GameScreen.gameCore.partner = null;
							GameScreen.gameCore.setState(1);
						}
						break;
					case 35:
						if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds)
								&& (GameScreen.gameCore.partner == null)) {
							GameScreen.gameCore.partner = this;
						}
						break;

					case 36:
						if ((GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds))
								&& (GameScreen.gameCore.hasItemKind())) {
							Unit target = GameScreen.findObjectSorted(attrs[14]);
							if (target != null) {
								target.markDead();
							}
						}
						break;
					default:
						break;
					}
					break;

				case 105:
					if (GameScreen.fitsWithin(bounds, GameScreen.gameCore.bounds)) {
						if (attrs[2] >= 0) {
							GameScreen.levelData = findItemById(attrs[2]);
						} else {
							GameScreen.levelData = null;
						}
						markDead();
						GameScreen.refreshScreen();
					}
					break;

				case 106:
					if (GameScreen.fitsWithin(bounds, GameScreen.viewRect)) {
						GameScreen.cursorTarget = this;
						if ((attrs[0] == 0) && (GameScreen.gameCore.posX >= posX)) {
							Actor.limitMin[0] = posX >> 8;
							// Scroll limits are clamped to HUD values 7..8 for the left edge and
							// 7..2 for the right. Leaving the view resets all four limits.
							Actor.limitMin[0] = GameScreen.clamp(Actor.limitMin[0], GameScreen.hudValues[7],
								GameScreen.hudValues[8]);

						} else if ((attrs[0] == 1) && (GameScreen.gameCore.posX <= posX)) {
							Actor.limitMin[2] = posX >> 8;
							Actor.limitMin[2] = GameScreen.clamp(Actor.limitMin[2], GameScreen.hudValues[7],
								GameScreen.hudValues[2]);
						}
					} else if (GameScreen.cursorTarget == this) {
						GameScreen.cursorTarget = null;
						Actor.limitMin[0] = 0;
						Actor.limitMin[1] = 0;
						Actor.limitMin[2] = GameScreen.hudValues[2];
						Actor.limitMin[3] = GameScreen.hudValues[3];
					}
					break;

				case 107:
					checkInteract();
					break;

				case 108:
					updateLoading();
					break;

				case 109:
					updateInteraction();
					break;

				default:
					break;
				}
			}
		}
	}
    
    final void drawBar(Graphics g) {
        // Bar is skipped for inactive units, mode-2 units, a zero value, or units 640 or more away
        // from gameCore.
        if (!isActive() || isMode2() || this.attrs[2] == 0
                || GameScreen.distanceBetweenSprites(this, GameScreen.gameCore) >= 640) {
            return;
        }
        int val = this.attrs[2];
        int maxVal = this.attrs[3];
        int barColor = 0x26E600;
        g.setColor(0x501F1F);
        MathUtil.drawOutline(g, 80, 230, 161, 6);
        g.setColor(0xFFFFFF);
        MathUtil.fillBar(g, 81, 230, 160, 5);
        // Thresholds split maxVal into thirds: with maxVal 90, val 61..90 stays green, 31..60 is
        // orange, 0..30 is red. A maxVal of zero divides by zero in the fill width below.
        if (val > maxVal / 3 && val <= maxVal * 2 / 3)
            barColor = 0xFA6E00;
        else if (val <= maxVal / 3)
            barColor = 0xFF0606;
        g.setColor(barColor);
        // Fill width scales val onto the 160-pixel track, e.g. val 45 of maxVal 90 gives 80
        // pixels; val above maxVal overdraws past the outline.
        MathUtil.fillBar(g, 81, 230, (val * 160) / maxVal, 5);
    }

    public final int directionTo(Unit other) {
        boolean srcInvalid, targetInvalid;
        int inval;
        int src_x, src_y, tgt_x, tgt_y;
        // Box refresh must run before the zero-rect checks, since both checks and the centre maths
        // read the freshly computed boxes.
        this.updateBoxes(2);
        other.updateBoxes(0);
        srcInvalid = GameScreen.isZeroRect(this.bounds3);
        targetInvalid = GameScreen.isZeroRect(other.areaRect);
        
        // High bits tell the caller which box was empty
        inval = 0x0;
        if (srcInvalid) inval |= 0x80000000;
        if (targetInvalid) inval |= 0x40000000;
        
        if (srcInvalid || targetInvalid) {
            src_x = this.posX;
            src_y = this.posY;
            tgt_x = other.posX;
            tgt_y = other.posY;
        } else {
            src_x = this.bounds3[0];
            src_y = this.bounds3[1];
            // Target point is the centre of the other unit's area box, e.g. x from 100 to 300
            // gives 200.
            tgt_x = ((other.areaRect[0] + other.areaRect[2]) >> 1);
            tgt_y = ((other.areaRect[1] + other.areaRect[3]) >> 1);
        }
        // Caller can mask off the top two bits to recover the plain direction value and test them
        // to see that raw positions were used.
        return inval | MathUtil.directionMask(tgt_x - src_x, tgt_y - src_y);
    }

    final void setFacing(boolean active) {
        if (active) {
            this.flags |= 1;
            this.sprite.flags |= 1;
        } else {
            // Mask clears only bit 0 on both this unit and its sprite, leaving the other flag bits
            // untouched; the two must stay in step.
            this.flags &= 0xFFFFFFFE;
            this.sprite.flags &= 0xFFFFFFFE;
        }
    }

    public final void setAuxFlag(boolean val) {
        int v = val ? 1 : 0;
        // Unlisted types ignore the flag, so the attrs slot written depends on the unit type.
        switch (type) {
            case 0:
                this.attrs[16] = v;
                break;
            case 22:
            case 27:
            case 31:
                this.attrs[5] = v;
                break;
            case 30:
                this.attrs[6] = v;
                break;
        }
    }

    final boolean isFacingAway(Unit other) {
        if (other == null) return false;
        boolean isMe = (this.flags & 1) != 0;
        // Result is true when bit 0 matches whether this unit lies to the right of the other;
        // equal x counts as not to the right.
        boolean isOther = (this.posX - other.posX) > 0;
        return (isMe && isOther) || (!isMe && !isOther);
    }

    final void moveBy(int dx, int dy, int bx, int by) {
        if (GameScreen.slowMotion) {
            // In slow motion, deltas are divided by slowMotionFactor before and after adding the
            // bias; integer division truncates, so small moves can become zero. A slowMotionFactor of
            // zero would throw.
            dx = dx / GameScreen.slowMotionFactor + bx;
            dy = dy / GameScreen.slowMotionFactor + by;
            this.posX += dx / GameScreen.slowMotionFactor;
            this.posY += dy / GameScreen.slowMotionFactor;
        } else {
            this.posX += dx + bx;
            this.posY += dy + by;
        }
    }

    public final void refreshCell(boolean val) {
        this.updateBoxes(1);
        // Positions carry 8 fractional bits; shifting by 8 then dividing by 20 gives the cell,
        // e.g. posX 10240 gives pixel 40, cell 2.
        updateCellCache((this.posX >> 8) / 20, (this.posY >> 8) / 20, 0, 0);
    }

    /**
     * Array holds 17 entries: 4..7 box corners, 0..3 box edges on the cell row or column, 8 the
     * centre cell, and 9..16 its neighbours above, below and to the sides.
     */
    public final void updateCellCache(int cell_x, int cell_y, int offx, int offy) {
        if (this.cellCache == null) {
            this.cellCache = new int[17];
        }
        
        int px1 = this.bounds2[1] >> 8;
        int py1 = this.bounds2[3] >> 8;
        int px2 = this.bounds2[0] >> 8;
        int py2 = this.bounds2[2] >> 8;

        // offx and offy shift every corner cell, letting callers probe a neighbouring position
        // without moving the unit.
        int cy1 = py1 / 20 + offy;
        int cy2 = px1 / 20 + offy;
        int cx1 = px2 / 20 + offx;
        int cx2 = py2 / 20 + offx;

        this.cellCache[4] = GameScreen.getTileValue(cx1, cy2);
        this.setCellEntry(4, px2, px1);
        this.cellCache[5] = GameScreen.getTileValue(cx2, cy2);
        this.setCellEntry(5, py2, px1);
        this.cellCache[6] = GameScreen.getTileValue(cx1, cy1);
        this.setCellEntry(6, px2, py1);
        this.cellCache[7] = GameScreen.getTileValue(cx2, cy1);
        this.setCellEntry(7, py2, py1);

        this.cellCache[1] = GameScreen.getTileValue(cell_x, cy2);
        this.cellCache[3] = GameScreen.getTileValue(cell_x, cy1);
        this.cellCache[0] = GameScreen.getTileValue(cx1, cell_y);
        this.cellCache[2] = GameScreen.getTileValue(cx2, cell_y);

        this.cellCache[8] = GameScreen.getTileValue(cell_x, cell_y);
        this.cellCache[12] = GameScreen.getTileValue(cell_x - 1, cell_y);
        this.cellCache[13] = GameScreen.getTileValue(cell_x + 1, cell_y);
        
        this.cellCache[9] = GameScreen.getTileValue(cell_x, cell_y - 1);
        this.cellCache[10] = GameScreen.getTileValue(cx1, cell_y - 1);
        this.cellCache[11] = GameScreen.getTileValue(cx2, cell_y - 1);

        this.cellCache[14] = GameScreen.getTileValue(cell_x, cell_y + 1);
        this.cellCache[15] = GameScreen.getTileValue(cx1, cell_y + 1);
        this.cellCache[16] = GameScreen.getTileValue(cx2, cell_y + 1);
    }

    /**
     * Cell states 16 and 17 are half-blocked: bit 0 of the code is the parity of the 20-pixel
     * column of (x, y), bit 1 the parity of its row. State 16 counts as 2 on odd rows and state
     * 17 on even rows, so x = 45, y = 25 (code 2) turns a 16 into a 2.
     */
    final void setCellEntry(int index, int x, int y) {
        int code = (x / 20 % 2) + (y / 20 % 2) * 2;
        if (this.cellCache[index] == 16 && (code == 2 || code == 3)) {
            this.cellCache[index] = 2;
        } else if (this.cellCache[index] == 17 && (code == 0 || code == 1)) {
            this.cellCache[index] = 2;
        }
    }

    public final boolean canTarget(Unit other) {
        // Only units in state 3 can target anything.
        if (this.state != 3) return false;
        
        if (other == GameScreen.gameCore) {
            boolean invis = GameScreen.gameCore.isFlying();
            // attrs[4] picks the rule: 0 needs gameCore visible, 1 needs it hidden, 2 needs it
            // visible and checks the tighter bounds2 box.
            if (this.attrs[4] == 0 && !invis) {
                return GameScreen.overlaps(this, GameScreen.gameCore.areaRect);
            }
            if (this.attrs[4] == 1 && invis) {
                return GameScreen.overlaps(this, GameScreen.gameCore.areaRect);
            }
            if (this.attrs[4] == 2 && !invis) {
                return GameScreen.overlaps(this, GameScreen.gameCore.bounds2);
            }
        } else if (other.type == 30 || other.type == 31 || 
                   other.type == 26 || other.type == 27) {
            return GameScreen.overlaps(this, other.areaRect);
        }
        return false;
    }

    public final boolean boundsEqual(Unit other) {
        // Both boxes are refreshed first so the containment test compares current positions.
        other.updateBoxes(1);
        this.updateBoxes(1);
        return GameScreen.fitsWithin(other.bounds2, this.bounds2);
    }

    public final void spawnProjectile(int cmdType, int range, int maxheight) {
        GameScreen.playSound(42);
        Unit cmd = GameScreen.spawnSprite(this.posX, this.posY, 3, cmdType);
        
        if (cmdType == 36)
            cmd.layer = 10;
        else
            cmd.layer = this.layer;

        int src_x = this.bounds3[0];
        int src_y = this.bounds3[1];

        // Target x is the midpoint between the source x and range, e.g. 1000 and 3000 give 2000.
        int targ_x = (src_x + range) >> 1;
        int targ_y = src_y <= maxheight ? src_y : maxheight;

        // For these types positions are stored as tile coordinates and the layer depends on
        // whether this unit is below gameCore.
        if (cmdType == 59 || cmdType == 43 || cmdType == 61) {
            if (this.posY > GameScreen.gameCore.posY)
                cmd.layer = 19;
            else
                cmd.layer = 21;
            
            cmd.attrs[2] = 0;
            cmd.attrs[4] = GameScreen.toScreenX(src_x);
            cmd.attrs[5] = GameScreen.toScreenY(src_y);
            cmd.attrs[6] = GameScreen.toScreenX(targ_x);
            // Target y is raised by 50 whole units in the 8-bit fixed-point scale before
            // conversion.
            cmd.attrs[7] = GameScreen.toScreenY(targ_y - 50 * 256);
            cmd.attrs[8] = GameScreen.toScreenX(range);
            cmd.attrs[9] = GameScreen.toScreenY((maxheight));
        } else {
            cmd.attrs[2] = 0;
            cmd.attrs[4] = src_x;
            cmd.attrs[5] = src_y;
            cmd.attrs[6] = targ_x;
            cmd.attrs[7] = targ_y - 50 * 256;
            cmd.attrs[8] = range;
            cmd.attrs[9] = (maxheight);
        }
    }

    final boolean ensureAttached(int index, int posX, int posY) {
        if (index < 0) return false;
        // First call creates the attached unit; later calls only reposition it and reset its
        // pending action.
        if (this.attachedTo == null) {
            short[] data = new short[15];
            data[0] = 9;
            data[1] = -1;
            // Positions are cast to short, so values outside the 16-bit range wrap.
            data[2] = (short) posX;
            data[3] = (short) posY;
            data[4] = (short) index;
            data[5] = 0;
            data[6] = 100;
            data[7] = 50;
            data[8] = 50;
            data[9] = 0;
            data[10] = 0;
            data[11] = 0;
            data[12] = 0;
            data[13] = 0;
            data[14] = 0;
            Unit proj = createUnit(9, data);
            if (proj != null) {
                this.attachedTo = proj;
                this.attachedTo.attrs[7] = 3;
                return true;
            }
            return false;
        } else if (this.attachedTo != null) {
            this.attachedTo.setAction(index, -1);
            this.attachedTo.posX = posX;
            this.attachedTo.posY = posY;
            return true;
        }
        return false;
    }


    /**
     * Launches effect unit `kind` from this unit's attack box towards (x, y) on a curve whose
     * control point rises 12800 above the higher end. Kinds 59, 43 and 61 keep tile coordinates
     * and draw on layer 19 or 21 (below or above the player); kind 36 draws on layer 10.
     */
    final void spawnAt(int kind, int x, int y) {
        GameScreen.playSound(42);
        Unit missile = GameScreen.spawnSprite(this.posX, this.posY, 3, kind);
        if (kind == 36) {
            missile.layer = 10;
        } else {
            missile.layer = this.layer;
        }
        int startX = this.bounds3[0];
        int startY = this.bounds3[1];
        int midX = startX + x >> 1;
        int peakY = startY <= y ? startY : y;
        if (kind != 59 && kind != 43 && kind != 61) {
            missile.attrs[2] = 0;
            missile.attrs[4] = startX;
            missile.attrs[5] = startY;
            missile.attrs[6] = midX;
            missile.attrs[7] = peakY - 12800;
            missile.attrs[8] = x;
            missile.attrs[9] = y;
        } else {
            if (this.posY > GameScreen.gameCore.posY) {
                missile.layer = 19;
            } else {
                missile.layer = 21;
            }
            missile.attrs[2] = 0;
            missile.attrs[4] = GameScreen.toScreenX(startX);
            missile.attrs[5] = GameScreen.toScreenY(startY);
            missile.attrs[6] = GameScreen.toScreenX(midX);
            missile.attrs[7] = GameScreen.toScreenY(peakY - 12800);
            missile.attrs[8] = GameScreen.toScreenX(x);
            missile.attrs[9] = GameScreen.toScreenY(y);
        }
    }
}
