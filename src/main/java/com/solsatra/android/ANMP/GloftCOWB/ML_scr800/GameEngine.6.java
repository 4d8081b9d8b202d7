/*
 * Holds the game's shared static state and the routines that act on it. loadLevel rebuilds
 * entities by matching saved record headers against 18-byte slots in levelData, and it picks out
 * the player, exit, door and camera entities that other code reads. updateCamera runs once per
 * frame: it moves the view according to cameraMode, then sets per-layer scroll through Sprite3 and
 * refreshes the fixed-point visibility rectangles. The other methods handle the language record,
 * string tables, resource cache indexes, palette alpha, a delayed action timer and small
 * formatting and drawing helpers. Nearly everything is static, so state set by one routine is read
 * by the next.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameEngine extends MathUtil {

    static boolean inputLocked;
    public static Animation activeDialog;
    public static Sprite2 cameraTarget;
    public static int levelFlags;
    public static int levelCountdown;
    public static int hudTick;
    public static int cameraZoom;
    public static int cacheMode;
    public static int cacheKind;
    public static int[] itemList;
    public static int descIndex;
    public static PathNode hud;
    public static Drawable[] fontLayers;
    public static Sprite3 renderTargetB;
    public static String titleText;
    public static boolean hasSave;
    public static int pathPos;
    public static int itemCursor;
    public static int menuCursor;
    public static boolean autoCollect;
    public static String currentLevelName;
    public static int lastSubLevel;
    public static int prevSubLevel;
    public static boolean levelIsBoss;
    public static int levelSeed;
    public static int levelVariant;
    public static int scrollLimit;
    public static int listSize;
    public static int levelMode;
    public static int lastKeyCode;
    public static int cameraX;
    public static int cameraY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int cameraShiftX;
    public static int[] cameraOffsets;

    /**
     * Record stream read by loadLevel: each record is a count byte followed by that many
     * little-endian shorts; short 0 is the spawn type and short 1 is the id looked up in
     * levelData.
     */
    private static byte[] levelRecords;

    /**
     * Saved level block: view offset at 0 and 2, flags at 4, counters at 8, 16 and 20, limits at
     * 26 and 28, entity count at 30, then one 18-byte slot per entity starting at offset 32.
     */
    public static byte[] levelData;
    static int fadeIn;
    public static Emitter currentScreen;
    static Player2 player;
    static Sprite2 doorEntity;
    static Sprite2 exitEntity;
    static Sprite2 cameraObject;

    /**
     * Together with dataPairs, dropTable and spriteTableD this forms one pool whose rows
     * cacheIndexOf numbers consecutively, in that order.
     */
    static byte[][] commonCache = new byte[0][];
    static byte[][] dataPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[][] spriteTableD = new byte[0][];
    static byte[] emptyBytes = new byte[0];
    static byte[] extraCacheIds = {30, 21};

    public static int currentLanguage = -1;
    public static boolean autoScroll = true;
    public static int[] counters = new int[5];
    public static int levelTimeLimit = -1;
    public static int levelScoreLimit = -1;
    public static boolean isActive = false;
    public static boolean bossDefeated = false;
    public static boolean sceneReady = true;
    public static int pageCount = 1;
    public static int pagesRemaining = 1;
    public static boolean hudVisible = true;
    public static String[] menuLabels = null;
    public static int[] itemBuffer = new int[20];
    public static final int[] cacheSlots = {6, 7};
    private static int comboCounter = 0;
    private static int comboState = 0;
    public static int levelIndex;
    static String pendingText;
    private static int cameraMode;
    public static int[] cameraBounds;
    public static int[] cameraBoundsMax;
    public static int[] cameraTargetSet;
    /**
     * Shake state: decayShake flips the sign of delayTimer and shakeY each call while this is
     * positive, and updateCamera adds delayTimer to the auto-scrolled layer-0 position.
     */
    private static int cooldownTimer;
    private static int delayTimer;
    private static int shakeY;
    /**
     * scheduleAction arms these three fields and tickScheduled consumes them; an id of -1 and a
     * delay of -1 mean nothing is pending.
     */
    public static int scheduledId;
    public static boolean scheduledActive;
    public static int scheduledDelay;
    static short[][] frameData;
    static Sprite3[] spriteFrames;

    /**
     * Output is zero-padded MM:SS. For example 125 seconds gives 2 minutes and 5 seconds, which
     * becomes "02:05". Zero or negative input gives "00:00", and 3600 or more is capped at
     * "59:59", so the minute part never needs more than two digits.
     */
    public static String formatTime(final int seconds) {
        if (seconds <= 0) {
            return new StringBuffer().append("00").append(':').append("00").toString();
        }
        if (seconds >= 3600) {
            return new StringBuffer().append("59").append(':').append("59").toString();
        }
        final int intTime = seconds / 60;
        String intTxt;
        if (intTime <= 0) {
            intTxt = new StringBuffer().append("00").append(':').toString();
        } else if (intTime >= 10) {
            intTxt = new StringBuffer().append(intTime).append(':').toString();
        } else {
            intTxt = new StringBuffer().append("0").append(Integer.toString(intTime)).append(':').toString();
        }
        final int decimalTime = seconds % 60;
        String decTxt;
        if (decimalTime <= 0) {
            decTxt = intTxt + "00";
        } else if (decimalTime >= 10) {
            decTxt = intTxt + decimalTime;
        } else {
            decTxt = intTxt + "0" + Integer.toString(decimalTime);
        }
        return decTxt;
    }

    // Rebuilds the level's entities from the saved record data.
    public static void loadLevel() {

        // Nothing happens without save data or a record stream, and the previous entities and
        // camera phase are left as they were.
        if (!GameEngine.hasSaveData() || levelRecords == null) {
            return;
        }

        setViewOffset(readShort(levelData, 0), readShort(levelData, 2));
        levelFlags = readShort(levelData, 4);
        counters[0] = readInt(levelData, 8);
        counters[2] = readInt(levelData, 16);
        counters[3] = readInt(levelData, 20);
        levelTimeLimit = readShort(levelData,  26);
        levelScoreLimit = readShort(levelData, 28);

        final short entityCount = readShort(levelData, 30);
        int recordPos = 0;

        // Records are consumed one after another. A record whose id has no matching slot in
        // levelData is skipped and spawns nothing.
        while (recordPos < levelRecords.length) {
            final int count = levelRecords[recordPos] & 0xFF;
            final short[] header = new short[count];
            recordPos++;

            for (int i = 0; i < count; i++) {
                // The header is read low byte first. For example, bytes 0x34 0x12 give 0x1234.
                header[i] = (short)((levelRecords[recordPos] & 0xFF) | ((levelRecords[recordPos + 1] & 0xFF) << 8));
                recordPos += 2;
            }

            final short entityId = header[1];
            for (int j = 0; j < entityCount; j++) {

                // Slot layout: id at +0, x at +2, y at +4, first graphic at +6, state at +8, flags
                // (int) at +10, second graphic at +14 and layer at +16.
                final int offset = 32 + j * 18;

                if (entityId != readShort(levelData, offset + 0)) continue;

                // The loop breaks after the first match, so each record produces at most one
                // entity.
                final Sprite2 entity = Sprite2.spawn(header[0], header);
                entity.screenY = 0;
                entity.height = 0;

                if (entity.type == 0) {
                    player = (Player2)entity;
                    player.resetToIdle();
                    player.resetEdgeLimits();
                }

                if (hasBonusFlag() && entity.type == 33 && !entity.isDead2()) {
                    exitEntity = entity;
                }

                if (entity.type == 37) {
                    doorEntity = entity;
                }

                // Only a type-22 entity with a positive stats[2] becomes the camera object. When
                // several qualify, the last one loaded wins.
                if (entity.type == 22 && entity.stats[2] > 0) {
                    cameraObject = entity;
                }

                // Positions are stored as pixels and converted to 8-bit fixed point by the shift.
                // For example, x = 100 becomes 25600.
                if(levelIndex != 3) {
                    entity.posX = (readShort(levelData, offset + 2) << 8);
                    entity.posY = (readShort(levelData, offset + 4) << 8);
                } else {
                    // For level index 3, coordinates are read as unsigned 16-bit values, so they
                    // can go past 32767. For example, a stored -1 becomes 65535, and that becomes
                    // 65535 << 8.
                    final short tempX = readShort(levelData, offset + 2);
                    final short tempY = readShort(levelData, offset + 4);

                    if(tempX < 0) {
                        entity.posX = ((tempX + 65536) << 8);
                    } else {
                        entity.posX = (tempX << 8);
                    }

                    if(tempY < 0) {
                        entity.posY = ((65536 + tempY) << 8);
                    } else {
                        entity.posY = (tempY << 8);
                    }
                }

                final short gfxId1 = readShort(levelData, offset + 6);
                entity.state = readShort(levelData, offset + 8);
                entity.flags = readInt(levelData, offset + 10);
                final short gfxId2 = readShort(levelData, offset + 14);

                entity.layer = readShort(levelData, offset + 16);
                try {
                    // Animation setup runs only for types 0 to 99 that are not in the isStateTwo
                    // case. Any exception it throws is swallowed, so one bad graphic id does not
                    // stop the load.
                    if (entity.type >= 0 && entity.type < 100 && !entity.isStateTwo(entity.type)) {
                        entity.setAnimation(gfxId1, gfxId2);
                    }
                } catch (Exception ex1) {}

                if (entity.type == 0) {

                    // When a hud path node exists, the player's saved position is replaced by that
                    // node's coordinates before any mount is spawned at the player's position.
                    if (GameEngine.hud != null) {
                        entity.posX = GameEngine.hud.x;
                        entity.posY = GameEngine.hud.y;
                    }

                    if (entity.state == 57 || entity.state == 58) {
                        // The exit entity is used only if its record was processed before the
                        // player's. Otherwise a fresh vehicle is spawned at the player's position.
                        if (exitEntity != null) {
                            player.mount(exitEntity);
                        } else {

                            final Sprite2 vehicle = entity.spawnVehicle(entity.posX, entity.posY, 1, 1, true);

                            player.mount(vehicle);
                        }
                    } else if (entity.state == 60 || entity.state == 61 || entity.state == 62 || entity.state == 70 || entity.state == 71 || entity.state == 72) {

                        final Sprite2 cart = entity.spawnLinked(entity.posX, entity.posY, 1, true);

                        player.mount(cart);
                    }

                } else if (entity.type == 38) {

                    if (entity.state == 1 || entity.state == 2 || entity.state == 5) {

                        entity.loadBounds(1);
                        entity.stats[12] = entity.bounds[3];
                    }

                } else if (entity.type == 15) {

                    // A negative item index from typeToItem marks the item coordinates as -1. A
                    // valid index reads entries 0 and 1 of its 6-int row in Tables.itemInfo.
                    final int gfxId3 = entity.typeToItem(gfxId1);

                    if (gfxId3 >= 0) {

                        final int itemX = Tables.itemInfo[gfxId3 * 6 + 0];
                        final int itemY = Tables.itemInfo[gfxId3 * 6 + 1];

                        entity.stats[11] = itemX;
                        entity.stats[12] = itemY;
                    } else {

                        entity.stats[11] = -1;
                        entity.stats[12] = -1;
                    }
                } else if (entity.type == 20) {

                    entity.updateTargets();
                    if (entity.stats[5] == 5) {
                        entity.path = Sprite2.findEntryById(entity.stats[9]);
                    }

                } else if (entity.type == 8) {

                    entity.state = 0;
                }
                break;
            }
        }

        // Sorting and the phase reset run once, after every record has been spawned.
        sortEntities(0);
        setPhase(0);

    }

    public static void clearPendingText() {
        pendingText = null;
    }

    public static void resetShake() {
        cooldownTimer = 0;
        delayTimer = 0;
        shakeY = 0;
    }

    public static boolean isKeyHeld(int key) {
        // Each single key bit is widened to a mask that also holds a second bit before isPressed
        // is called. For example, 4 becomes 1028 = 1024 | 4, and 256 becomes 2304 = 2048 | 256.
        // Any other key is passed through unchanged.
        if (key == 4) {
            key = 1028;
        } else if (key == 16) {
            key = 4112;
        } else if (key == 32) {
            key = 16416;
        } else if (key == 64) {
            key = 8256;
        } else if (key == 256) {
            key = 2304;
        }
        return isPressed(key);
    }

    private static void decayShake() {

        // While the cooldown is positive, each call mirrors the offsets, so the shake alternates
        // direction every frame. At zero or below they are cleared. The counter keeps decreasing
        // below zero.
        if (cooldownTimer > 0) {
            delayTimer = -delayTimer;
            shakeY = -shakeY;
        } else {
            delayTimer = 0;
            shakeY = 0;
        }
        cooldownTimer--;
    }

    public static void scheduleAction(final int actionId) {
        // The previous schedule is cleared first, so a new call replaces any pending action and
        // restarts the 10-tick delay.
        clearScheduled();
        scheduledId = actionId;
        scheduledActive = true;
        scheduledDelay = 10;
    }

    public static void updateCamera() {

        switch (cameraMode) {
            case 0: {

                // Centers the player on the 800x480 screen. For example, a player at pixel 1000
                // gives a view x of 1000 - 400 = 600.
                final int px = (player.posX >> 8) - 800 / 2;
                final int py = (player.posY >> 8) - 480 / 2;

                setViewOffset(px, py);
                setScrollX(1);
                setScrollY(15);

                if (!player.isOnRail() && !player.isOnCart()) {
                    setPhase(1);
                } else {
                    setPhase(7);
                }

                // The phase is chosen before scrolling, so the rail or cart phase is already set
                // when the offsets are computed.
                clearStats(cameraTargetSet);
                scrollCamera();
                updateCameraOffsets();
                setViewOffset(viewOffsetX, viewOffsetY);

            }
            break;
            case 1:
                resetActors();
                break;
            case 3:
            case 5:
                followPlayer();
                break;
            case 7:

                if (currentScreen != null && currentScreen.isRunning()) {

                    // Horizontal follow happens only while currentScreen is running. Otherwise
                    // only the vertical offset tracks the player.
                    viewOffsetX = (player.posX >> 8) - 200;
                    viewOffsetY = (player.posY >> 8) - (720 / 2);

                } else {

                    viewOffsetY = (player.posY >> 8) - (720 / 2);
                }

                break;
            case 8:

                // The same as subtracting 400 pixels from the player's pixel x. The subtraction is
                // done before the shift, in fixed point.
                viewOffsetX = (player.posX - (400 << 8)) >> 8;
                viewOffsetY = (player.posY >> 8) - (720 / 2);
                break;
            case 2:
            case 4:
            case 6:
                break;
            default:
                assert_(false, "Unknow Camera Type!!!!!");
                break;
        }

        // Flags 256, 512 and 2048 select the parallax path. Flag 1024 selects the wrapping
        // two-layer path, and the parallax path takes precedence when both are set.
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {

            updateCameraOffsets();
            clampCamera();

            // A camera target drives layer 0 from its stats[11] and stats[12] instead of the
            // camera position.
            if (cameraTarget != null) {
                Sprite3.setScroll(0, cameraTarget.stats[11], cameraTarget.stats[12]);
            } else {

                int scrollX = cameraX;
                int scrollY = cameraY;

                if (hasFlag(1)) {

                    if (hasBonusFlag()) {

                        if (autoScroll) {

                            // With the bonus flag, layer 0 advances one pixel per call while
                            // autoScroll is on, independent of cameraX, and then adds the shift
                            // and shake offsets.
                            cameraOffsets[11]++;
                        }

                        scrollX = cameraOffsets[11] + cameraShiftX + delayTimer;
                    } else {
                        // Without the bonus flag, layer 0 moves at one fifth of the camera speed.
                        // For example, cameraX = 1000 puts layer 0 at 200.
                        scrollX = cameraX / 5;
                    }

                    scrollY = cameraY / 5;
                }

                Sprite3.setScroll(0, scrollX, scrollY + Emitter.pendingValue);
            }

            Sprite3.setScroll(1, cameraX, cameraY + Emitter.pendingValue);

            if (hasFlag(2048)) {
                Sprite3.setScroll(4, cameraX, cameraY + Emitter.pendingValue);
            }

            if (hasFlag(2)) {
                Sprite3.setScroll(2, cameraX, cameraY + Emitter.pendingValue);
            }

        } else if (hasFlag(1024)) {

            updateCameraOffsets();
            clampCamera();

            if (currentScreen == null || !player.hasFlag(536870912)) {
                // The index arithmetic resolves to offsets 12 += 16 and 14 += 18. This advances
                // the two wrapped layers by per-frame speeds kept in slots 16 and 18.
                cameraOffsets[13 - 1] += cameraOffsets[19 - 3];
                cameraOffsets[15 - 1] += cameraOffsets[21 - 3];
            }

            // Positions wrap by one layer width. For example, with a width of 512, a position of
            // 515 becomes 3. A single subtraction is enough only while the speed is smaller than
            // the width.
            if (cameraOffsets[12] >= Sprite3.getPixelWidth(3)) {
                cameraOffsets[12] -= Sprite3.getPixelWidth(3);
            }

            if (cameraOffsets[14] >= Sprite3.getPixelWidth(4)) {
                cameraOffsets[14] -= Sprite3.getPixelWidth(4);
            }

            Sprite3.setScroll(0, 0, cameraY);
            Sprite3.setScroll(3, cameraOffsets[12], cameraY);

            Sprite3.setScroll(1, cameraX, cameraY);

            Sprite3.setScroll(4, cameraOffsets[14], cameraY);
        }

        // Addition binds tighter than the shift, so each bound is (pixel expression) << 8. This
        // keeps the rectangle in the same fixed point as entity positions.
        cameraBounds[1] = cameraY << 8;
        cameraBounds[0] = cameraX << 8;
        cameraBounds[3] = 480 + cameraY << 8;
        cameraBounds[2] = 800 + cameraX << 8;

        // The extended rectangle adds 384 pixels above, 288 below and 640 on each side. For
        // example, cameraX = 100 gives a left edge of (100 - 640) << 8 = -138240.
        cameraBoundsMax[1] = cameraY - 480 * 80 / 100 << 8;
        cameraBoundsMax[0] = cameraX - 800 * 80 / 100 << 8;
        cameraBoundsMax[3] = 480 + cameraY + 480 * 60 / 100 << 8;
        cameraBoundsMax[2] = 800 + cameraX + 800 * 80 / 100 << 8;

    }

    public static void tickScheduled(final int arg) {
        // The action fires on the tick where the delay reaches exactly zero, which is the 10th
        // call after scheduleAction. The fields are cleared after runScheduled returns.
        if (scheduledActive) {
            scheduledDelay--;
            if (scheduledDelay == 0) {
                runScheduled(scheduledId, arg);
                scheduledActive = false;
                scheduledId = -1;
                scheduledDelay = -1;
            }
        }
    }

    /**
     * Returns a position in the combined pool, or -1 when the id is not found. Font rows are
     * offset by the common row count. Tile rows are also offset by the dataPairs and dropTable row
     * counts, which currently gives 0 + 2 + 11 = 13, so tile row 1 maps to 14. The byte cast wraps
     * any total above 127.
     */
    public static byte cacheIndexOf(final byte id) {
        byte ret = -1;
        if (cacheMode == 1) {
            if (cacheKind >= 13 && cacheKind < 57) {
                ret = lookupSpriteIndex(id);
            } else if (cacheKind == 3) {
                final byte index = findRowIndex(spriteTableD, id);
                debugLog("......................... cache pool tile: " + index);
                if (index != -1) {
                    ret = (byte)(index + commonCache.length + dataPairs.length + dropTable.length);
                }
            }
        } else if (cacheMode == 0 && cacheKind == 2) {
            final byte index = findRowIndex(dataPairs, id);
            debugLog("......................... cache pool font: " + index);
            if (index != -1) {
                ret = (byte)(index + commonCache.length);
            }
        } else {
            debugLog("......................... cache pool common: " + findRowIndex(commonCache, id));
            ret = findRowIndex(commonCache, id);
        }
        return ret;
    }

    static int checkRegionHit(final int rx, final int ry, final int rw, final int rh, final int px, final int py, final int pw, final int ph) {
        // Reads up to two intersection points that segmentIntersect leaves in MathUtil.hitPoints.
        // It returns 0 when no point lies inside the region, 2 when exactly one does and 4 when
        // both do.
        if (segmentIntersect(rx, ry, rw, rh, px, py, pw, ph) == 0) {
            return 0;
        }
        int hits = 0;
        if (withinRange(MathUtil.hitPoints[0][0], rx, rw) && withinRange(MathUtil.hitPoints[0][1], ry, rh)) {
            hits++;
        }
        if (withinRange(MathUtil.hitPoints[1][0], rx, rw) && withinRange(MathUtil.hitPoints[1][1], ry, rh)) {
            // When only the second point is inside, it is copied into slot 0, so on a result of 2
            // the hit is always in hitPoints[0].
            if (hits == 0) {
                MathUtil.hitPoints[0][0] = MathUtil.hitPoints[1][0];
                MathUtil.hitPoints[0][1] = MathUtil.hitPoints[1][1];
            }
            hits++;
        }
        if (hits == 1) {
            return 2;
        }
        if (hits == 0) {
            return 0;
        }
        return 4;
    }

    /**
     * Reads a sprite header, then two shorts into dst[5] and dst[6] and five unsigned bytes into
     * dst[7] to dst[11]. It returns the offset just past the entry, 9 bytes after the header, and
     * dst must have at least 12 elements.
     */
    static int readTileEntry(final byte[] src, int len, final short[] dst) {
        len = readSpriteHeader(src, len, dst);
        dst[5] = readShort(src, len);
        len += 2;
        dst[6] = readShort(src, len);
        len += 2;
        dst[7] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[8] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[9] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[10] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[11] = (short)(readByte(src, len) & 0xFF);
        ++len;
        return len;
    }

    public static Sprite2 createPickup(final int x, final int y, final int type, final int flags) {
        // Builds the same short record loadLevel passes to spawn: type 7, id -1, then the position
        // converted from fixed point to pixels, then the item type and flags.
        return Sprite2.spawn(7, new short[] {
                7, -1, (short)(x >> 8), (short)(y >> 8), (short)type, (short)flags
        });
    }


    public static String getLangSuffix(final int lang) {
        // Language indexes 0 to 6 each map to a folder suffix. Any other value, including the
        // initial -1, falls back to "/EN".
        switch (lang) {
            case 0:
                return "/EN";
            case 1:
                return "/FR";
            case 2:
                return "/DE";
            case 3:
                return "/ES";
            case 4:
                return "/IT";
            case 5:
                return "/BR";
            case 6:
                return "/PT";
            default:
                return "/EN";
        }
    }

    /**
     * Each accented capital is replaced by exactly one letter, so the string length never changes.
     * This keeps length and the loop index valid after every rebuild. Code points not listed are
     * left as they are.
     */
    public static final String stripAccents(String text) {
        if (text == null) {
            return null;
        } else {
            String text2 = text;
            final int length = text2.length();

            for (int i = 0; i < length; ++i) {

                switch (text2.charAt(i)) {
                    case 192:
                    case 193:
                    case 194:
                    case 195:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('A').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 199:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('C').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 200:
                    case 201:
                    case 202:
                    case 203:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('E').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 206:
                    case 207:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('I').append(text2.substring(i + 1, length)).toString();
                        break;
                    case 212:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('O').append(text2.substring(i + 1, length)).toString();
                        break;
                    case 219:
                    case 217:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('U').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 58:
                    case 63:
                    case 33:
                        // A space before ':', '?' or '!' becomes the 0xBA glyph
                        if (i > 0 && text2.charAt(i - 1) == ' ') {
                            text2 = new StringBuffer().append(text2.substring(0, i - 1)).append((char)186).append(text2.substring(i, length)).toString();
                        }
                        break;
                }
            }
            return text2;
        }
    }

    public static void loadLanguage() {
        RecordStore recordStore = null;

        try {
            // The second argument lets the record store be created when it does not exist yet. An
            // empty store falls back to the default language.
            recordStore =  RecordStore.open("/RECORD_LANG", true);

            new StringBuffer().append("rs.getNumRecords() =").append(recordStore.getSlotCount()).toString();
            if (recordStore.getSlotCount() <= 0) {
                useDefaultLanguage();
            } else {
                // The language is the first four bytes of record 1, read as a big-endian int by
                // DataInputStream. Any exception leaves currentLanguage at its previous value.
                currentLanguage = (new DataInputStream(new ByteArrayInputStream(recordStore.loadBytes(1)))).readInt();
                new StringBuffer().append("s_currentLang = ").append(currentLanguage).toString();
            }
        } catch (final Exception e) {
            new StringBuffer().append("Error: ").append(e).toString();
        }
        try {
            // Closing is in its own try, so a failure there is also swallowed.
            recordStore.close();
        } catch (final Exception ex) {}
    }

    public static void drawScaled(final int minX, final int maxX, final int minY, final int maxY, final int frames) {
        // The offsets are chosen at random, using max + 1 as the upper argument to randomRange,
        // and then passed to drawShaken along with the frame count.
        drawShaken(randomRange(minX, maxX + 1), randomRange(minY, maxY + 1), frames);
    }

    public static void drawFrame(final int percent, final int x, final int y, final int w, final int wr, final int h) {
        drawArea(percent, 0, x, y, w, wr, h);
    }

    public static void startLevel(final int subLevel, final int variant, final boolean isBoss) {

        levelMode = 1;
        levelIsBoss = isBoss;
        // Both sub-level markers are reset to -1, so no previous sub-level is remembered when the
        // new level begins.
        lastKeyCode = subLevel;
        currentLevelName = getLevelName(subLevel);
        lastSubLevel = -1;
        prevSubLevel = lastSubLevel;

        levelVariant = variant;

        // The title is wrapped to 750 pixels before it is stored, and levelSeed takes the line
        // count of that wrapped text.
        GameEngine.titleText = fontLayers[7].wrapText(currentLevelName, 750);
        fontLayers[7].setText(GameEngine.titleText);

        levelSeed = Drawable.getLineCount();
        autoCollect = true;
        loadCacheSet(-1, cacheSlots, 5);
    }

    static void initBuffers(final int levelIndex, final int cameraSet, final int[] itemIds) {

        // Allocates four sprites and eight data rows per item. For example, 3 item ids give 12
        // sprites and 24 rows. The levelIndex parameter shadows the static field of the same name.
        final int frameCount = itemIds.length * 4;
        final int dataCount = itemIds.length * 4 + frameCount;
        spriteFrames = new Sprite3[frameCount];
        frameData = new short[dataCount][];
    }

    public static void setTileTable(final int itemId, final int[] itemIds, final int option) {

        itemList = itemIds;
        listSize = itemIds.length;
        scrollLimit = listSize;

        // itemBuffer holds 20 entries, so callers must pass at most 20 ids.
        for (int i = 0; i < listSize; ++i) {
            itemBuffer[i] = itemIds[i];
        }

        setVisibleRows(itemId, option);
    }

    static void drawEntity(final int itemIndex, final short[] itemData, final int originX, final int originY) {
        final int x1 = itemData[2] + originX;
        final int y1 = itemData[3] + originY;
        final short rgb1 = itemData[5];
        final short rgb2 = itemData[6];

        // Bytes 7, 8 and 9 are packed as 0xRRGGBB. For example, 255, 128 and 0 give 0xFF8000. The
        // rectangle uses entries 5 and 6 of the entry data and is drawn one pixel below the stored
        // y.
        setDrawColor((itemData[7] & 0xFF) << 16 | (itemData[8] & 0xFF) << 8 | (itemData[9] & 0xFF));
        drawRect(graphics, x1, y1 + 1, rgb1, rgb2);
    }

    // Draws black bars at the top and bottom of the screen.
    public static void drawFade(final Graphics g) {
        if (comboState != 0) {
            g.setColor(0);
            // The bar height grows with comboCounter. At 8 each bar is 120 pixels, and at 16 each
            // bar is 240 pixels, so the two bars meet and cover all 480 rows.
            final int barHeight = comboCounter * 240 / 16;
            fillRect(g, 0, 0, 800, barHeight);
            fillRect(g, 0, 480 - barHeight, 800, barHeight);
        }
    }

    static void tintFrame(final Drawable drawable, final int mode, final int alpha) {

        // The upper bound is inclusive, so mode may equal paletteMax.
        if (mode < 0 || mode > drawable.paletteMax) {
            return;
        }

        for (int i = 0; i < drawable.palettes[mode].length; i++) {
            // Entries whose color is 0xFF00FF are skipped. Every other entry keeps its RGB, and
            // its alpha is scaled by alpha percent. For example, an alpha byte of 200 at 50
            // becomes 100.
            if ((drawable.palettes[mode][i] & 0xFFFFFF) != 0xFF00FF) {

                final int alphaValue = (drawable.palettes[mode][i] >> 24 & 0xFF) * alpha / 100;
                drawable.palettes[mode][i] &= 0xFFFFFF;
                drawable.palettes[mode][i] |= (alphaValue & 0xFF) << 24;
            }
        }
    }

    public static void loadStrings(final String fileName, final int group) {
        openResource(fileName);
        selectEntry(group);

        menuLabels = null;
        beginEntry();

        // The entry holds a string count, then that many cumulative end offsets, then all strings
        // as one UTF-8 block. Its total size is therefore the last offset.
        final int count = MathUtil.readEntryInt();
        menuLabels = new String[count];
        final int[] lengths = new int[count];
        for (int j = 0; j < count; ++j) {
            lengths[j] = MathUtil.readEntryInt();
        }

        final int totalLength = lengths[count - 1];
        final byte[] rawBuffer = new byte[totalLength];

        // The resource is closed as soon as the raw bytes are read, before any decoding.
        MathUtil.readEntryBytes(rawBuffer, 0, totalLength);
        MathUtil.closeResource();

        try {
            for (int i = 0; i < count; ++i) {
                if (i == 0) {
                    menuLabels[i] = new String(rawBuffer, 0, lengths[i], "UTF-8");
                } else {
                    // Each string spans from the previous end offset to its own. For example,
                    // offsets {3, 7} give bytes 0 to 3 for the first string and 4 bytes starting
                    // at 3 for the second.
                    menuLabels[i] = new String(rawBuffer, lengths[i - 1], lengths[i] - lengths[i - 1], "UTF-8");
                }
            }
            // Accents are stripped only when the locale from getLocale(2) occurs within "EN". An
            // exception during decoding leaves the remaining labels null.
            if ("EN".indexOf(Animation2.engine.getLocale(2)) >= 0) {
                for (int i = 0; i < count; ++i) {
                    menuLabels[i] = stripAccents(menuLabels[i]);
                }
            }
        } catch (final Exception ex) {}

    }

}
