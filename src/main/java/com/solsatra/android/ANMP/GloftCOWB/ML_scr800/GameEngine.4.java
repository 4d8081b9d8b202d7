/*
 * Runs the per-frame gameplay update from static state alone. updateFrame refreshes the player's
 * boxes, rebuilds the actor lists with updateSpriteList, runs every actor's action through
 * updateActors, and then steps two ring indices back. Camera work is split into stages that share
 * viewOffsetX/Y as the wanted view and cameraX/Y as the current one. updateCamera,
 * snapCameraToPlayer or updateCameraAnchor pick a target from the player, computeCameraBounds
 * clamps it, and updateCameraFollow moves the camera toward it according to cameraMode. Level
 * records are parsed per region by loadAnimData into animBuffer and then copied into animData,
 * which readBox and renderTileRows read.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

// Main gameplay state: owns the player, the actor lists and the camera, and runs the per-frame update.
public final class GameEngine extends MathUtil {
    static byte[] emptyBytes = new byte[0];
    private static byte[] levelRecords;
    /**
     * Maps an index given to queueLevelAction to the action value that queueAction stores.
     */
    public static final int[] levelTable;
    /**
     * Has 44 slots, all cleared by buildClearedFlags. A slot is set to 1 when a level record maps
     * to it through typeMapA, typeIds, typeMapB or typeMapC.
     */
    private static int[] clearedFlags;
    public static boolean skipUpdates;
    public static int hasSave;
    public static int pageCount;
    public static int prevViewX;
    public static int prevViewY;
    public static int menuCursor;
    /**
     * Used by updateCamera as a numerator over 3 when it computes the leaning scroll target.
     */
    public static int lagFactor;
    public static EventHandler2[] fontLayers;
    /**
     * Selects the branch in updateCameraFollow (modes 1, 3, 5, 7 and 8) and the anchor in
     * updateCameraAnchor (mode 5). In computeCameraBounds, modes 2 and 5 ignore the
     * cameraTargetSet overrides.
     */
    private static int cameraMode;
    /**
     * The wanted top-left view position in pixels. cameraX/cameraY are moved toward it each frame.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int cameraShiftX;
    public static int cameraShiftY;
    static Actor focusSprite;
    public static int cameraX;
    public static int cameraY;
    static int viewMinX;
    static int viewMinY;
    /**
     * Used by computeCameraBounds as the upper X limit when it clamps viewOffsetX.
     */
    static int spawnTimer;
    static int viewMaxY;
    private static int shakeY;
    static int scrollDx;
    static int scrollDy;
    /**
     * Rectangle that updateFrame tests against the player's body box to set inputLocked.
     */
    public static int[] cameraBounds;
    /**
     * Four optional limit overrides: min X, min Y, max X and max Y. A zero entry means the
     * matching cameraOffsets limit is used unchanged.
     */
    public static int[] cameraTargetSet;
    /**
     * Entries 7 and 8 are the X limits and entries 9 and 10 are the Y limits read by
     * computeCameraBounds.
     */
    public static int[] cameraOffsets;
    /**
     * Frames left before the queued action fires. It is -1 after firing.
     */
    public static int pendingCountdown;
    public static int pendingLevel;
    public static boolean pendingFlag;
    public static boolean isPaused2;
    public static int entityCount;
    /**
     * Only the first entityCount entries are scanned each frame.
     */
    public static Actor[] entities;
    public static int spriteCount;
    public static Actor[] spriteList;
    public static int hudCount;
    public static Actor[] hudItems;
    static boolean rewardPending;
    public static int objectCount;
    public static ScriptRunner activeDialog;
    public static int cacheKind;
    public static int cacheMode;
    public static int levelVariant;
    static boolean inputLocked;
    public static int pendingEventArg;
    public static long startTime;
    public static MenuTouchController hudRenderer;
    public static int tileCount;
    /**
     * ringHead and waterLevel are indices kept in the range 0 to ringSize-1 by updateFrame.
     */
    static int ringSize;
    static int ringHead;
    public static int screenId;
    static int waterLevel;
    public static int selectedObject = 0;
    public static int cameraSpeed = 0x1;
    public static int levelNumber = 0;
    public static boolean isPaused = true;
    public static boolean isActive = false;
    static byte[] defaultTimes = {30, 21};
    public static boolean wasPressed = false;
    public static long lastTimeMs = System.currentTimeMillis();
    public static boolean isDirty;
    public static int selectedIndex;
    public static String playerName = "";
    public static boolean levelIsBoss = false;
    public static boolean isFirstRun = false;
    public static int levelRank = 1;
    public static int cameraVelX;
    public static final int[] typeMapA;
    public static final int[] typeIds;
    public static final int[] typeMapB;
    public static final int[] typeMapC;
    private static int cooldownTimer;
    static byte[][] commonCache = new byte[0][];
    static byte[][] dataPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10},
            {16, 50}, {19, 50}, {20, 40}};

    static Player player;
    static Actor anchorSprite;

    /**
     * Indexed by region, then by record. Each record holds its type in element 0, followed by
     * header and payload fields. animData holds copies of these records.
     */
    static short[][][] animBuffer;
    static short[][][] animData;

    /**
     * Timers are reset before the new action is stored. Queuing again overwrites any action still
     * pending and restarts the 5-frame countdown.
     */
    public static void queueAction(int action) {
        resetTimers();
        pendingLevel = action;
        pendingFlag = true;
        pendingCountdown = 5;
    }

    /**
     * Positions are shifted right by 8 before the offsets are applied. For example, posX 102400
     * gives 400, so the X argument is 100.
     */
    public static void centerOnPlayer() {
        centerCamera((player.posX >> 8) - 300, (player.posY >> 8) - 360);
    }

    /**
     * The countdown is decremented before it is tested. The call that brings it from 1 to 0 fires
     * the action with arg and resets the pending fields to -1.
     */
    public static void tickPendingAction(int arg) {
        if (pendingFlag) {
            pendingCountdown--;
            if (pendingCountdown == 0) {
                scheduleAction(pendingLevel, arg);
                pendingFlag = false;
                pendingLevel = -1;
                pendingCountdown = -1;
            }
        }
    }

    /**
     * With the wide offset, the player sits 500 pixels from the view's left edge instead of 300.
     * Vertically the player is always 360 pixels down.
     */
    public static void snapCameraToPlayer() {
        if (player.useWideOffset()) {
            viewOffsetX = (player.posX >> 8) - 500;
            viewOffsetY = (player.posY >> 8) - 360;
        } else {
            viewOffsetX = (player.posX >> 8) - 300;
            viewOffsetY = (player.posY >> 8) - 360;
        }
    }

    public static void markPropShown(int i) {
        PropStore.getProp(i, 1);
    }

    /**
     * Builds the wanted view from the player's state and facing. Horizontally it starts from the
     * player minus 400 pixels. Vertically it keeps the previous target unless a state-specific
     * case replaces it.
     */
    private static void updateCamera() {
        int tx = viewOffsetX;
        int ty = viewOffsetY;

        int newX = (player.posX >> 8) - 400;
        int scrollLeft = (player.posX >> 8) - 400;
        int scrollTarget = (player.posX >> 8) - 400;

        // newX, scrollLeft and scrollTarget are all equal here, so the lagFactor term is zero. tx
        // only moves to the player-centred value when that value lies further in the direction of
        // travel than the current target.
        if (player.velX < 0 && (player.flags & 1) != 0) {
            int lean = scrollTarget + (newX - scrollTarget) * lagFactor / 3;
            if (lean < tx) {
                tx = lean;
            }
        } else if (player.velX > 0 && (player.flags & 1) == 0) {
            int lean = scrollTarget + (scrollLeft - scrollTarget) * lagFactor / 3;
            if (lean > tx) {
                tx = lean;
            }
        }

        // The vertical target follows the player only while the player moves vertically or is in
        // state 34. Otherwise the previous viewOffsetY is kept.
        if (player.velY != 0 || player.state == 34) {
            ty = (player.posY >> 8) - 360;
        }

        // State 45 frames the player's origin point, 200 pixels below the view top instead of 360.
        if (player.state == 45) {
            newX = (player.originX >> 8) - 400;
            ty = (player.originY >> 8) - 200;
        } else if (player.state != 37 && player.state != 38) {
            if (player.state == 47 || player.state == 48) {
                newX = (player.posX >> 8) - 400;
                ty = (player.posY >> 8) - 200;
            } else if (player.state == 34) {
                // In state 34 the vertical target is held at or below origin minus 200. The
                // horizontal target then snaps to the player-centred value.
                int minY = (player.originY >> 8) - 200;
                if (ty < minY) {
                    ty = minY;
                }
                if ((player.flags & 1) != 0) {
                    tx = newX;
                } else if ((player.flags & 1) == 0) {
                    tx = scrollLeft;
                }
                newX = tx;
            } else if (player.isLinked()) {
                // 800 * 2 / 4 evaluates to 400, so a linked player centres the view on the
                // partner.
                newX = (player.partner.posX >> 8) - 800 * 2 / 4;
                ty = (player.partner.posY >> 8) - 360;
            } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                if ((player.flags & 1) == 0) {
                    if ((player.flags & 1) == 0) {
                        newX = scrollLeft;
                    } else {
                        newX = tx;
                    }
                }
            } else {
                newX = tx;
            }
        } else if ((player.flags & 1) == 0) {
            if ((player.flags & 1) == 0) {
                newX = scrollLeft;
            } else {
                newX = tx;
            }
        }

        // Each previous value is recorded only when the target actually changes, so it holds the
        // last different position.
        if (viewOffsetX != newX) {
            prevViewX = viewOffsetX;
        }
        if (viewOffsetY != ty) {
            prevViewY = viewOffsetY;
        }
        viewOffsetX = newX;
        viewOffsetY = ty;
    }

    public static void triggerAction(int arg) {
        scheduleAction(arg, 1);
    }

    /**
     * Mode 5 anchors the player at 400, 240 and other modes at 400, 432. A nonzero scrollDx
     * replaces the vertical anchor and a nonzero scrollDy replaces the horizontal one. For
     * example, posY >> 8 = 1000 in mode 0 gives viewOffsetY 568.
     */
    static void updateCameraAnchor() {
        int anchorY;
        int anchorX;
        if (cameraMode == 5) {
            anchorY = 240;
            anchorX = 400;
        } else {
            anchorY = 432;
            anchorX = 400;
        }
        if (scrollDx != 0) {
            anchorY = scrollDx;
        }
        if (scrollDy != 0) {
            anchorX = scrollDy;
        }
        viewOffsetX = (player.posX >> 8) - anchorX;
        viewOffsetY = (player.posY >> 8) - anchorY;
    }

    public static void selectLayer(int layerIndex) {
        PropStore.setLayer(layerIndex);
    }

    /**
     * Limits start from cameraOffsets, then nonzero cameraTargetSet entries replace them after
     * being clamped into the original range. Shift and shake are added after the clamp, so the
     * final view can leave the limits. For example, with limits 0..2000 and viewOffsetX -50, the
     * result is 0 plus cameraShiftX plus cooldownTimer.
     */
    private static void computeCameraBounds() {
        viewMinX = cameraOffsets[7];
        viewMinY = cameraOffsets[9];
        spawnTimer = cameraOffsets[8];
        viewMaxY = cameraOffsets[10];
        if (cameraMode != 2 && cameraMode != 5) {
            if (cameraTargetSet[0] != 0) {
                viewMinX = clampValue(cameraTargetSet[0], cameraOffsets[7], cameraOffsets[8]);
            }
            if (cameraTargetSet[1] != 0) {
                viewMinY = clampValue(cameraTargetSet[1], cameraOffsets[9], cameraOffsets[10]);
            }
            if (cameraTargetSet[2] != 0) {
                spawnTimer = clampValue(cameraTargetSet[2], cameraOffsets[7], cameraOffsets[8]);
            }
            if (cameraTargetSet[3] != 0) {
                viewMaxY = clampValue(cameraTargetSet[3], cameraOffsets[9], cameraOffsets[10]);
            }
        }
        viewOffsetX = clampValue(viewOffsetX, viewMinX, spawnTimer) + cameraShiftX + cooldownTimer;
        viewOffsetY = clampValue(viewOffsetY, viewMinY, viewMaxY) + cameraShiftY + shakeY;
    }

    /**
     * levelTable indices are not range-checked here.
     */
    public static void queueLevelAction(int i) {
        queueAction(levelTable[i]);
    }

    /**
     * Indices not listed trigger nothing. Indices 1, 21 and 30 share action 19.
     */
    public static void playSequenceFor(int index) {
        switch (index) {
            case 0:
                triggerAction(18);
                break;
            case 1:
                triggerAction(19);
                break;
            case 2:
                triggerAction(20);
                break;
            case 3:
                triggerAction(21);
                break;
            case 21:
            case 30:
                triggerAction(19);
                break;
            case 22:
            case 23:
            case 24:
                triggerAction(30);
                break;
        }
    }

    public static boolean pauseState() {
        return isPaused2;
    }

    /**
     * cameraVelX and tileCount hold speeds scaled by 256, and only the whole-pixel part (>> 8) is
     * passed to stepToward.
     */
    private static void updateCameraFollow() {
        if (cameraMode == 1) {
            int targetX = 26;
            // When the camera is within 266 pixels of the target and the player is not moving
            // horizontally, the top speed halves to 13.
            if (MathUtil.abs(cameraX - viewOffsetX) < 266 && player.velX == 0) {
                targetX = 26 >> 1;
            }
            int targetY;
            if (player.isLinked()) {
                targetY = 45;
                targetX = 60;
            } else if (player.state == 22) {
                targetY = 8;
                targetX = 60;
            } else if (player.state == 21) {
                // In state 21, a tileCount below 45 is raised to 22 before the vertical approach.
                if (tileCount < 45) {
                    tileCount = 45 >> 1;
                }

                targetY = 45;
            } else {
                targetY = 8;
            }
            int camdiffx = viewOffsetX - cameraX;
            int camdiffy = viewOffsetY - cameraY;
            // Targets are compared in 4-pixel cells. Outside the cell, speed starts at 1536 (6
            // pixels) at least and grows by 256 per frame toward targetX << 8. Inside the cell,
            // speed resets to half the target.
            if (cameraX >> 2 != viewOffsetX >> 2) {
                if (cameraVelX + 256 < targetX << 8) {
                    if (cameraVelX < 1536) {
                        cameraVelX = 1536;
                    }
                    cameraVelX += 256;
                } else if (cameraVelX - 256 > targetX << 8) {
                    cameraVelX -= 256;
                }
            } else {
                cameraVelX = (targetX << 8) / 2;
            }
            if (cameraY >> 1 != viewOffsetY >> 1) {
                // Vertical speed grows by 512 per frame until it reaches targetY << 8, and can
                // pass it by up to 511. It resets to half when the camera is within the same
                // 2-pixel cell.
                if (tileCount < targetY << 8) {
                    tileCount += 512;
                }
            } else {
                tileCount = (targetY << 8) / 2;
            }

            cameraX += stepToward(camdiffx, cameraVelX >> 8);
            cameraY += stepToward(camdiffy, tileCount >> 8);

        } else if (cameraMode == 5 || cameraMode == 3) {
            // Modes 3 and 5 approach the target with a fixed step of 60.
            int prevCamX = viewOffsetX - cameraX;
            int prevCamY = viewOffsetY - cameraY;
            cameraX += stepToward(prevCamX, 60);
            cameraY += stepToward(prevCamY, 60);
        } else if (cameraMode == 7) {
            // While a dialog runs, mode 7 eases toward the target. Otherwise it scrolls X by the
            // player's velocity, falling back to speedNormal. The scroll is divided by levelRank
            // when isActive is set, then shifted right by 8.
            if (activeDialog != null && activeDialog.isRunning()) {
                int camdiffx = viewOffsetX - cameraX;
                int camdiffy = viewOffsetY - cameraY;
                cameraX += stepToward(camdiffx, 60);
                cameraY += stepToward(camdiffy, 60);
            } else {
                int camdiffy = viewOffsetY - cameraY;
                int velX_ = player.speedNormal;
                if (player.state != 72 && player.state != 62 && player.speedReverse > MathUtil.abs(player.velX)) {
                    velX_ = player.velX;
                }
                cameraX += (isActive ? velX_ / levelRank : velX_) >> 8;
                cameraY += stepToward(camdiffy, 8);
            }
        } else if (cameraMode == 8) {
            // Mode 8 jumps straight to the horizontal target and eases only vertically.
            int camdiffx = viewOffsetX - cameraX;
            int camdiffy = viewOffsetY - cameraY;
            cameraX += camdiffx;
            cameraY += stepToward(camdiffy, 8);
        }

    }

    /**
     * Only records whose type field is 209 yield a box. The result reuses out when given,
     * otherwise a new array is allocated, and holds fields 2, 3, 5 and 6. Any other record type
     * returns null.
     */
    static int[] readBox(int[] out, int jRegionIdx, int spriteIdx) {
        if (animData[jRegionIdx][spriteIdx][0] == 209) {
            int offset = 0;
            int[] result = out == null ? new int[4] : out;
            result[0] = animData[jRegionIdx][spriteIdx][offset + 2];
            result[offset + 1] = animData[jRegionIdx][spriteIdx][3];
            result[offset + 2] = animData[jRegionIdx][spriteIdx][5];
            result[offset + 3] = animData[jRegionIdx][spriteIdx][6];
            return result;
        }
        return null;
    }

    /**
     * Uses entry fields 5 (type, mapped through SpriteTable), 6 (sprite id) and 2/3 (offsets).
     * Both branches return x, y, width and height.
     */
    public static int[] spriteBounds(short[] entry) {
        int jw = 0;
        int[] result = new int[4];
        short entryTypeId = entry[5];
        short spriteId = entry[6];

        short xRel = entry[2];
        short yRel = entry[3];

        EventHandler2 frameData = fontLayers[SpriteTable.spriteTypes[entryTypeId]];
        // When the sprite has frames, fillBounds already yields a size, so only the position is
        // offset. Otherwise fillBoundsAt yields corners, which are turned into a size. For
        // example, corners 10,20,40,60 become 10,20,30,40.
        if (frameData.frameCountOf(spriteId) > 0) {
            int[] tempRect = new int[4];
            frameData.fillBounds(spriteId, 0, tempRect, 0);
            result[jw + 0] = tempRect[0] + xRel;
            result[jw + 1] = tempRect[1] + yRel;
            result[jw + 2] = tempRect[2];
            result[jw + 3] = tempRect[3];
        } else {
            int[] tempRect = new int[4];
            frameData.fillBoundsAt(tempRect, spriteId, xRel, yRel, 0);
            result[jw + 0] = tempRect[jw + 0];
            result[jw + 1] = tempRect[jw + 1];
            result[jw + 2] = tempRect[jw + 2] - tempRect[jw + 0];
            result[jw + 3] = tempRect[jw + 3] - tempRect[jw + 1];
        }
        return result;
    }

    /**
     * Rectangles are left, top, right, bottom with inclusive edges, so boxes that only touch still
     * count. An all-zero rectangle is treated as empty and never intersects.
     */
    public static boolean intersects(int[] rectA, int[] rectB) {
        if (rectA[0] == 0 && rectA[2] == 0 && rectA[1] == 0 && rectA[3] == 0) {
            return false;
        }
        if (rectB[0] == 0 && rectB[2] == 0 && rectB[1] == 0 && rectB[3] == 0) {
            return false;
        }
        return rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1];
    }

    /**
     * Builds a type-205 record, sized by header plus payload, from the given position and flags.
     * Fields 5, 6, 7 and 9 are copied from rec, followed by fixed defaults ending in -1.
     */
    static short[] buildSpawnRecord(int x, int y, int z, int flags, short[] rec) {
        int headSize = recordBaseLength();
        int bodySize = recordLength(205);
        short[] i = new short[headSize + bodySize];
        int idx = 0;

        i[idx++] = 205;
        i[idx++] = (short) x; // +1
        i[idx++] = (short) z; // +2
        i[idx++] = (short) flags; // +3
        i[idx++] = (short) bodySize; // +4
        i[idx++] = rec[5]; // +5
        i[idx++] = rec[6]; // +6
        i[idx++] = rec[7]; // +7
        i[idx++] = rec[9]; // +8
        i[idx++] = 1; // +9
        i[idx++] = 1; // +10
        i[idx++] = 0; // +11
        i[idx++] = 0; // +12
        i[idx++] = 0; // +13
        i[idx++] = 0; // +14
        i[idx++] = 0; // +15
        i[idx++] = 0; // +16
        i[idx++] = -1; // +17

        return i;
    }

    /**
     * levelRecords is a sequence of groups. Each group is a count byte followed by that many
     * 16-bit values, low byte first. For example, bytes 0x34, 0x12 give 0x1234.
     */
    private static void buildClearedFlags() {
        for (int i = 0; i < 44; i++) {
            clearedFlags[i] = 0;
        }
        short[] rec = new short[26];
        int p = 0;
        while (p < levelRecords.length) {
            int count = levelRecords[p++];
            for (int i = 0; i < count; i++) {
                rec[i] = (short) ((levelRecords[p++] & 0xFF) + (levelRecords[p++] << 8));
            }
            // Field 0 is the record type. Types 4, 19 and 33 also map a secondary field through
            // their own table. Negative table entries mean no flag.
            if (rec[0] < typeMapA.length && typeMapA[rec[0]] != -1) {
                clearedFlags[typeMapA[rec[0]]] = 1;
            }
            if (rec[0] == 4 && rec[4] < typeIds.length && typeIds[rec[4]] >= 0) {
                clearedFlags[typeIds[rec[4]]] = 1;
            }
            if (rec[0] == 19 && rec[4] < typeMapB.length && typeMapB[rec[4]] >= 0) {
                clearedFlags[typeMapB[rec[4]]] = 1;
            }
            if (rec[0] == 33 && rec[9] < typeMapC.length && typeMapC[rec[9]] >= 0) {
                clearedFlags[typeMapC[rec[9]]] = 1;
            }
        }
    }

    /**
     * First pass counts the records by stepping over header plus recordSizeFor bytes each. Second
     * pass allocates each buffer and lets the matching reader fill it and return the next
     * position.
     */
    static void loadAnimData(int jRegionIdx) {
        byte[] data = MathUtil.readLevelBytes(jRegionIdx);
        int count = 0;
        int offset = 0;

        while (offset < data.length) {
            count++;
            int type = MathUtil.readByte(data, offset) & 0xFF;
            offset += recordHeaderSize() + recordSizeFor(type);
        }

        animBuffer[jRegionIdx] = new short[count][];
        animData[jRegionIdx] = new short[count][];
        int pos = 0;
        for (int k = 0; k < count; k++) {
            int recType = MathUtil.readByte(data, pos) & 0xFF;
            int recHeader = recordBaseLength();
            int recPayload = recordLength(recType);
            animBuffer[jRegionIdx][k] = new short[recHeader + recPayload];

            switch (recType) {
                case 201:
                    pos = readTileEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 202:
                    pos = readPickupEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 203:
                    pos = readVehicleEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 204:
                    pos = readActorEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 205:
                    pos = readPatternEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 206:
                    pos = readTowerEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 207:
                    pos = readRouteEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 208:
                    pos = readPathEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 209:
                    pos = readLinkEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
            }
        }
        // The buffers are copied into animData only after every record of the region has been
        // read.
        buildAnimData(jRegionIdx);
    }

    /**
     * rewardPending becomes true only when a running dialog lacks toggleFlagA. It is then passed
     * to every runAction call this frame.
     */
    static void updateActors() {
        rewardPending = false;
        if (activeDialog != null) {
            if (activeDialog.isRunning()) {
                activeDialog.update();

                if (activeDialog.toggleFlagA) {
                } else {
                    rewardPending = true;
                }
            }
            // A finished dialog is dropped and three key groups are cleared. A forced one is first
            // run to completion in this frame, then buffers are flushed and shake reset before the
            // same cleanup.
            if (activeDialog.isFinished()) {
                activeDialog = null;
                clearKeys(16416);
                clearKeys(32768);
                clearKeys(65536);
            } else if (activeDialog.forced) {
                while (!activeDialog.isFinished()) {
                    activeDialog.update();
                }

                MathUtil.flushBuffers();
                resetShake();
                activeDialog = null;
                clearKeys(16416);
                clearKeys(32768);
                clearKeys(65536);
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            spriteList[i].runAction(rewardPending);
        }
        for (int i = 0; i < hudCount; i++) {
            // HUD items with flag 128 set only enqueue a sound by their index instead of running
            // their action.
            if ((hudItems[i].flags & 128) != 0) {
                Actor.enqueueSound(i);
            } else {
                hudItems[i].runAction(rewardPending);
            }
        }
        // The carried actor is run after the player, so it sees the player's new state.
        if (player != null) {
            player.runAction(rewardPending);
            if (player.carried != null) {
                player.carried.runAction(rewardPending);
            }
        }
    }

    /**
     * Copies each record's header plus the payload length given by recordLength for its type,
     * taken from element 0.
     */
    static void buildAnimData(int index) {
        for (int i = animBuffer[index].length - 1; i >= 0; i--) {
            int len = recordBaseLength() + recordLength(animBuffer[index][i][0]);
            animData[index][i] = new short[len];

            for (int j = len - 1; j >= 0; j--) {
                animData[index][i][j] = animBuffer[index][i][j];
            }
        }
    }

    /**
     * Gives the per-type byte span that loadAnimData uses to step through raw region data. This
     * differs from recordLength, the stored payload length: for example, 18 against 13 for type
     * 205.
     */
    static int recordSizeFor(int type) {
        switch (type) {
            case 201:
                return 9;
            case 202:
                return 10;
            case 203:
                return 14;
            case 204:
                return 16;
            case 205:
                return 18;
            case 206:
                return 12;
            case 207:
                return 13;
            case 208:
                return 1;
            case 209:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Counts are reset before the scan, and dead entities are removed before it. For example, a
     * stateMask of 4 skips advanceSprite because it has no bits above the low four, but still gets
     * bounds and a hit check because 4 & ~0xa is nonzero.
     */
    static void updateSpriteList() {
        objectCount = 0;
        hudCount = 0;
        spriteCount = 0;
        Actor.resetQueueCount();
        removeDeadEntities();
        for (int i = 0; i < entityCount; i++) {
            Actor sprite = entities[i];

            int stateMask = stateMask(sprite);
            // Types 2 and 108 always trigger their links. Types 20, 8 and 39 trigger them only
            // when their state has bits above the low four.
            if (sprite.type == 2) {
                triggerLinks(sprite);
            } else if (sprite.type == 108) {
                triggerLinks(sprite);
            } else if (sprite.type == 20 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            } else if (sprite.type == 8 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            } else if (sprite.type == 39 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            }
            if ((stateMask & ~0xf) != 0) {
                advanceSprite(sprite);
            }
            if ((stateMask & ~0xa) != 0) {
                sprite.loadBounds(4);
                if (needsUpdate(sprite)) {
                    processHit(sprite);
                }
            }
        }
        // itemCounter counts down by one per frame and is held at zero once there.
        if (Actor.itemCounter > 0) {
            Actor.itemCounter--;
            return;
        } else {
            Actor.itemCounter = 0;
            return;
        }
    }

    /**
     * Unknown types get a payload of 0, so their stored record is header only.
     */
    static int recordLength(int type) {
        int size = 0;
        switch (type) {
            case 201:
                size = 7;
                break;
            case 202:
                size = 8;
                break;
            case 203:
                size = 12;
                break;
            case 204:
                size = 11;
                break;
            case 205:
                size = 13;
                break;
            case 206:
                size = 10;
                break;
            case 207:
                size = 13;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 2;
                break;
        }
        return size;
    }

    /**
     * Only entities of type 103 in group 47 that have state bits above the low four are refreshed.
     * The whole pass is skipped while skipUpdates is set.
     */
    static void updateSpecialSprites() {
        if (skipUpdates) {
            return;
        }
        for (int i = 0; i < entityCount; i++) {
            Actor sprite = entities[i];
            if (sprite.type == 103) {
                if (sprite.groupId == 47 && (stateMask(sprite) & ~0xf) != 0) {
                    sprite.loadBounds(4);
                    sprite.runAction(rewardPending);
                }
            }
        }
    }

    static void updateFrame() {
        if (Actor.itemCounter != 0) {
        }
        // The player's boxes and tile index are loaded before the overlap test, so inputLocked
        // uses this frame's body box.
        if (player != null && player.isActive()) {
            player.loadBounds(1);
            player.loadBounds(0);
            player.loadBounds(2);
            player.updateTileIndex();
            inputLocked = overlaps(player.bodyBox, cameraBounds);
        }
        if (true) {
            MathUtil.startProfile("ActorLists_UpdateAllList");
        }
        updateSpriteList();
        if (true) {
            MathUtil.endProfile("ActorLists_UpdateAllList");
        }
        if (true) {
            MathUtil.startProfile("ActorLists_UpdateAI");
        }
        updateActors();
        if (true) {
            MathUtil.endProfile("ActorLists_UpdateAI");
        }
        // The indices step back 3 and 2 per frame. On going negative they jump to ringSize-1
        // rather than wrapping by the remainder: for example, with ringSize 10, a ringHead of 1
        // becomes -2 and then 9.
        ringHead -= 3;
        waterLevel -= 2;
        if (ringHead < 0) {
            ringHead = ringSize - 1;
        }
        if (waterLevel < 0) {
            waterLevel = ringSize - 1;
        }
    }

    /**
     * Renders every record of region i in order.
     */
    static void renderTileRows(final int i) {
        for (int i2 = 0; i2 < animData[i].length; ++i2) {
            renderTile(i, i2);
        }
    }

    static void renderFrame() {
        renderObjects();
    }
}
