package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    public static int stage;
    private static boolean isLoadingAssets;
    public static Graphics3[] sprites;
    private static Sprite cursorSprite;
    public static Graphics3[] images;

    private static int frameCounter;

    private static int detailMax;

    private static int phase;

    public static int scrollX;

    public static int cameraX;
    public static int cameraY;

    public static int cameraTargetX;
    private static int cameraTargetY;

    public static int zoomFactor;

    private static int fadeStep;
    private static int velocityY;

    public static int[] cameraVars;

    public static ScriptRunner activeDialog;
    private static InputStream packStream2;

    private static int bytesRead;
    static int lastByte;

    private static long nextTipTime;
    private static int profilerY;
    private static Sprite fxLayer;
    static Effects player;
    private static byte[][] animFrames;
    private static byte[][] fontPool;
    private static byte[][] animTables;
    private static byte[][] auxTilePool;
    private static byte[] boolSpritesF;
    public static boolean flagB;

    public static boolean bossMode;

    public static boolean dragging;
    private static int[] brushColors;
    public static boolean isScaled;

    public static int limit;

    private static boolean cameraDisabled;

    private static boolean isGodModeOn;

    private static int cameraMode;

    public static int[] blockedIds;

    private static int[] hazardIds;

    public static int[] boundFlags;
    private static int offsetX;
    private static int offsetY;

    private static int boundMinX;
    private static int boundMinY;
    private static int boundMaxX;
    private static int boundMaxY;

    static int lookAheadX;

    static int lookAheadY;

    private static int objectCount;

    private static Actor[] objects;

    private static boolean actorsFrozen;

    private static int bonusAwarded;
    private static boolean exitReady;

    private static int endTimer;
    private static int pendingTarget;
    private static boolean pendingActive;
    private static int pendingDelay;

    public static void updateCamera() {
        switch (cameraMode) {
            case 0: {
                // Centers the target on the player; positions are 8.8 fixed point, so >> 8 gives
                // pixels.
                setCameraTarget((player.posX >> 8) - (GameConfig.viewWidth >> 1),
                        (player.posY >> 8) - (GameConfig.viewHeight >> 1));
                cameraVars[16] = 1;
                cameraVars[18] = 15;
                // Grounded or swimming switches to the mode-7 vertical follow; any other state
                // uses the mode-1 look-ahead camera.
                if (player.isOnGround() || player.isInWater()) {
                    setCameraMode(7);
                } else {
                    setCameraMode(1);
                }
                Actor actor2;
                int obj_i;
                computeBounds(boundFlags);
                if (!cameraDisabled) {
                    for (obj_i = 0; obj_i < objectCount; obj_i++) {
                        actor2 = objects[obj_i];
                        // The mask ~0xf is nonzero only for the -16 result of objectFlags, so only
                        // actors that objectFlags gave no category are updated here.
                        if (actor2.type == 103 && actor2.dataId == 47 && (objectFlags(actor2) & ~0xf) != 0) {
                            actor2.updateBounds(4);
                            actor2.update(actorsFrozen);
                        }
                    }
                }
                // The target is clamped first and then re-applied so the camera begins inside the
                // level bounds.
                clampCamera();
                setCameraTarget(cameraTargetX, cameraTargetY);
                break;
            }
            case 1: {
                int x = cameraTargetX;
                int y = cameraTargetY;
                int calc_x = (player.posX >> 8) - GameConfig.viewWidth / 2;
                int calc_x2 = (player.posX >> 8) - GameConfig.viewWidth / 2;
                // (viewWidth << 2) / 8 equals half the width, the same as calc_x; the blend on the
                // next lines then scales their difference by zoomFactor / 3.
                int calc_x3 = (player.posX >> 8) - (GameConfig.viewWidth << 2) / 8;
                // Bit 0 of player.flags is read as the facing side. The target only moves further
                // in the direction of motion and never pulls back toward the player.
                if ((player.moveX < 0) && ((player.flags & 1) != 0)) {
                    int calc_xx3 = calc_x3 + (((calc_x - calc_x3) * zoomFactor) / 3);
                    if (calc_xx3 < x) {
                        x = calc_xx3;
                    }
                } else if ((player.moveX > 0) && ((player.flags & 1) == 0)) {
                    int calc_xx3 = calc_x3 + (((calc_x2 - calc_x3) * zoomFactor) / 3);
                    if (calc_xx3 > x) {
                        x = calc_xx3;
                    }
                }
                if ((player.moveY != 0) || (player.state == 34)) {
                    // Places the player three quarters of the way down the view while moving
                    // vertically or in state 34.
                    y = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
                }
                if (player.state == 45) {
                    calc_x = (player.anchorX >> 8) - (GameConfig.viewWidth >> 1);
                    y = (player.anchorY >> 8) - (GameConfig.viewWidth >> 2);
                } else if (player.state == 37 || player.state == 38) {
                    if ((player.flags & 1) == 0) {
                        if ((player.flags & 1) == 0) {
                            calc_x = calc_x2;
                        } else {
                            calc_x = x;
                        }
                    }
                } else if (player.state == 47 || player.state == 48) {
                    calc_x = (player.posX >> 8) - (GameConfig.viewWidth >> 1);
                    y = (player.posY >> 8) - (GameConfig.viewWidth >> 2);
                } else if (player.state == 34) {
                    // In state 34 the camera is kept from rising above a quarter of the view width
                    // over the anchor point.
                    int minY = (player.anchorY >> 8) - (GameConfig.viewWidth >> 2);
                    if (y < minY) {
                        y = minY;
                    }
                    if ((player.flags & 1) == 0) {
                        calc_x = (player.flags & 1) == 0 ? calc_x2 : x;
                    }
                } else if (player.isClimbing()) {
                    calc_x = (player.child2.posX >> 8) - (GameConfig.viewWidth << 1) / 4;
                    y = (player.child2.posY >> 8) - GameConfig.viewHeight * 3 / 4;
                } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                    if ((player.flags & 1) == 0) {
                        if ((player.flags & 1) == 0) {
                            calc_x = calc_x2;
                        } else {
                            calc_x = x;
                        }
                    }
                } else {
                    calc_x = x;
                }
                cameraTargetX = calc_x;
                cameraTargetY = y;
                break;
            }
            case 2:
            case 4:
            case 6:
                break;
            case 3:
            case 5: {
                // Defaults place the player at 90% of the canvas height, or at half the height in
                // mode 5. A nonzero lookAheadX overrides the vertical offset and lookAheadY the
                // horizontal one, as the code pairs them.
                int defaultY = (GameConfig.canvasHeight * 9) / 10;
                int defaultX = GameConfig.viewWidth >> 1;
                if (cameraMode == 5) {
                    defaultY = GameConfig.canvasHeight >> 1;
                    defaultX = GameConfig.viewWidth >> 1;
                }
                int tempY = lookAheadX != 0 ? lookAheadX : defaultY;
                int tempX = lookAheadY != 0 ? lookAheadY : defaultX;
                cameraTargetX = (player.posX >> 8) - tempX;
                cameraTargetY = (player.posY >> 8) - tempY;
                break;
            }
            case 7: {
                if (activeDialog != null && activeDialog.isRunning()) {
                    cameraTargetX = (player.posX >> 8) - (GameConfig.viewWidth << 1) / 8;
                    cameraTargetY = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
                } else {
                    // Outside a running dialog, mode 7 tracks only Y; X is moved by player speed
                    // in moveCamera.
                    cameraTargetY = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
                }
                break;
            }
            case 8: {
                // The half-tile offset is taken off in fixed point before the shift to pixels.
                cameraTargetX = (player.posX - (GameConfig.halfTileX / 2)) >> 8;
                cameraTargetY = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
                break;
            }
            default:
                check(false, "Unknow Camera Type!!!!!");
                break;
        }
        // Flag 1 gives the back layer parallax at one fifth of camera speed. With flag 2097152 as
        // well, X instead drifts one step per frame while flagB is set.
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {
            clampCamera();
            moveCamera();
            if (!hasFlag(512)) {
                int layerX = cameraX;
                int layerY = cameraY;
                if (hasFlag(1)) {
                    if (hasFlag(2097152)) {
                        if (flagB) {
                            cameraVars[11]++;
                        }
                        layerX = cameraVars[11] + offsetX;
                    } else {
                        layerX = cameraX / 5;
                    }
                    layerY = cameraY / 5;
                }
                Sprite.scrollLayer(0, layerX, layerY);
            }
            Sprite.scrollLayer(1, cameraX, cameraY);
            if (hasFlag(2048)) {
                Sprite.scrollLayer(1, cameraX, cameraY);
            }
            if (hasFlag(2)) {
                Sprite.scrollLayer(2, cameraX, cameraY);
            }
        } else if (hasFlag(1024)) {
            clampCamera();
            moveCamera();
            if (activeDialog == null || !player.hasFlag(536870912)) {
                cameraVars[14] += cameraVars[18];
            }
            // Wraps the auto-scroll offset of layer 4 so it stays below that layer's width.
            if (cameraVars[14] >= Sprite.layerWidth(4)) {
                cameraVars[14] -= Sprite.layerWidth(4);
            }
            Sprite.scrollLayer(1, cameraX, cameraY);
            Sprite.scrollLayer(4, cameraVars[14], cameraY);
        }
        // Visible rectangle in 8.8 fixed point, ordered minX, minY, maxX, maxY, for isInsideBounds
        // checks.
        blockedIds[1] = cameraY << 8;
        blockedIds[0] = cameraX << 8;
        blockedIds[3] = (cameraY + GameConfig.viewHeight) << 8;
        blockedIds[2] = (cameraX + GameConfig.viewWidth) << 8;
        int marginX = ScreenConstants.marginPctX;
        // Wider rectangle enlarged by percentage margins. The left and top margins both use
        // marginPctX.
        hazardIds[1] = (cameraY - ((GameConfig.viewHeight * marginX) / 100)) << 8;
        hazardIds[0] = (cameraX - ((marginX * GameConfig.viewWidth) / 100)) << 8;
        hazardIds[3] = (cameraY + GameConfig.viewHeight + ((GameConfig.viewHeight * ScreenConstants.marginPctY) / 100)) << 8;
        hazardIds[2] = (cameraX + GameConfig.viewWidth + ((GameConfig.viewWidth * ScreenConstants.marginPctX) / 100)) << 8;
    }

    private static void startShake(int intensity) {
        SoundController.releaseChannel(0);
        bonusAwarded = 8;
        exitReady = true;
        endTimer = 10;
    }

    /**
     * Nonzero boundFlags entries narrow the level bounds in cameraVars[7..10], each clamped into
     * the level range. Modes 2 and 5 ignore them. The offset is added after clamping, so the
     * result can leave the bounds.
     */
    private static void clampCamera() {
        boundMinX = cameraVars[7];
        boundMinY = cameraVars[9];
        boundMaxX = cameraVars[8];
        boundMaxY = cameraVars[10];
        if (cameraMode != 2 && cameraMode != 5) {
            if (boundFlags[0] != 0) {
                boundMinX = clamp(boundFlags[0], cameraVars[7], cameraVars[8]);
            }
            if (boundFlags[1] != 0) {
                boundMinY = clamp(boundFlags[1], cameraVars[9], cameraVars[10]);
            }
            if (boundFlags[2] != 0) {
                boundMaxX = clamp(boundFlags[2], cameraVars[7], cameraVars[8]);
            }
            if (boundFlags[3] != 0) {
                boundMaxY = clamp(boundFlags[3], cameraVars[9], cameraVars[10]);
            }
        }
        cameraTargetX = clamp(cameraTargetX, boundMinX, boundMaxX) + offsetX;
        cameraTargetY = clamp(cameraTargetY, boundMinY, boundMaxY) + offsetY;
    }

    private static void scheduleTarget(int target) {
        SoundController.releaseChannel(0);
        pendingTarget = target;
        pendingActive = true;
        pendingDelay = 5;
    }

    public static void focusOnPlayer() {
        int offsetX_ = GameConfig.viewWidth * 3 / 8;
        int offsetY_ = GameConfig.viewHeight * 3 / 4;
        setCameraTarget((player.posX >> 8) - offsetX_, (player.posY >> 8) - offsetY_);
    }

    private static void tickPendingTarget(int target) {
        if (pendingActive) {
            pendingDelay--;
            if (pendingDelay == 0) {
                playSound(pendingTarget, target);
                pendingActive = false;
                pendingTarget = -1;
                pendingDelay = -1;
            }
        }
    }

    public static void snapToPlayer() {
        int x;
        int y;
        if (player.isFacingLeft()) {
            x = (player.posX >> 8) - GameConfig.viewWidth * 5 / 8;
            y = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
        } else {
            x = (player.posX >> 8) - GameConfig.viewWidth * 3 / 8;
            y = (player.posY >> 8) - GameConfig.viewHeight * 3 / 4;
        }
        cameraTargetX = x;
        cameraTargetY = y;
    }

    public static void selectCameraTarget(int target) {
        playSound(target, 1);
    }

    private static void moveCamera() {
        if (cameraMode == 1) {
            int spdx = GameConfig.maxSpeedX;
            int spdy = GameConfig.maxSpeedY;
            // Halves the horizontal speed when the camera is within half a tile tolerance and the
            // player is standing still, to ease the last pixels.
            if ((Math.abs(cameraX - cameraTargetX) < (Level.TILE_TOLERANCE / 2))
                    && (player.moveX == 0)) {
                spdx >>= 1;
            }
            if (player.isClimbing()) {
                spdx = spdy = 30;
            } else if (player.state == 22) {
                spdx = GameConfig.runSpeedX;
            } else if (player.state == 21) {
                if (velocityY < 30) {
                    velocityY = 15;
                }
                spdy = 30;
            }
            int tx = cameraTargetX - cameraX;
            int ty = cameraTargetY - cameraY;
            if ((cameraX >> 2) != (cameraTargetX >> 2)) {
                if ((fadeStep + 0x100) < (spdx << 8)) {
                    if (fadeStep < 1536) {
                        fadeStep = 1536;
                    }
                    fadeStep += 0x100;
                } else if ((fadeStep - 0x100) > (spdx << 8)) {
                    fadeStep -= 0x100;
                }
            } else {
                fadeStep = (spdx << 8) / 2;
            }
            // Vertical speed only rises, by 2 per frame, until within 2 pixels; then it resets to
            // half of spdy.
            if ((cameraY >> 1) != (cameraTargetY >> 1)) {
                if (velocityY < (spdy << 8)) {
                    velocityY += 512;
                }
            } else {
                velocityY = (spdy << 8) / 2;
            }
            cameraX += clampDelta(tx, fadeStep >> 8);
            cameraY += clampDelta(ty, velocityY >> 8);
        } else {
            int tx;
            int ty;
            if ((cameraMode == 5) || (cameraMode == 3)) {
                int spdx = GameConfig.followSpeedX;
                int spdy = GameConfig.followSpeedY;
                tx = cameraTargetX - cameraX;
                ty = cameraTargetY - cameraY;
                cameraX += clampDelta(tx, spdx);
                cameraY += clampDelta(ty, spdy);
            } else if (cameraMode == 7) {
                if (activeDialog != null && activeDialog.isRunning()) {
                    tx = cameraTargetX - cameraX;
                    ty = cameraTargetY - cameraY;
                    cameraX += clampDelta(tx, GameConfig.followSpeedX);
                    cameraY += clampDelta(ty, GameConfig.followSpeedY);
                } else {
                    int spdx = player.slideSpeed;
                    int spdy = GameConfig.maxSpeedY;
                    ty = cameraTargetY - cameraY;
                    // Outside states 72 and 62, the camera moves with the player's own X speed
                    // while it is under slideLimit; otherwise it uses slideSpeed. The value is 8.8
                    // and is divided by limit when isScaled.
                    if (!(player.state == 72 || player.state == 62) && (player.slideLimit > Math.abs(player.moveX))) {
                        tx = player.moveX;
                    } else {
                        tx = spdx;
                    }
                    spdx = tx;
                    if (isScaled) {
                        spdx = tx / limit;
                    }
                    cameraX += spdx >> 8;
                    cameraY += clampDelta(ty, spdy);
                }
            } else if (cameraMode == 8) {
                int spdy = GameConfig.maxSpeedY;
                tx = cameraTargetX - cameraX;
                ty = cameraTargetY - cameraY;
                cameraX += tx;
                cameraY += clampDelta(ty, spdy);
            }
        }
    }

    public static void applyRenderFlags(int flags) {
        SoundController.releaseChannel(flags);
    }

    // Maps a resource id to its slot across the common, font, tile and auxiliary cache pools.
    private static byte findCacheIndex(byte id) {
        byte index;
        if (phase == 1) {
            if (scrollX >= 13 && scrollX < 52) {
                byte found = indexOfTile(animTables, id);
                // Slot numbering is laid out as common pool, then font pool, then anim tables,
                // then aux tiles. A pool's local index is offset by the sizes of the pools before
                // it; -1 means not found.
                index = found != -1 ? (byte) (found + animFrames.length + fontPool.length) : (byte) -1;
            } else if (scrollX == 3) {
                byte found = indexOfTile(auxTilePool, id);
                new StringBuffer().append("......................... cache pool tile: ").append(found).toString();
                index = found != -1 ? (byte) (found + animFrames.length + fontPool.length + animTables.length) : (byte) -1;
            } else {
                index = -1;
            }
        } else if (phase == 0 && scrollX == 2) {
            byte found = indexOfTile(fontPool, id);
            new StringBuffer().append("......................... cache pool font: ").append(found).toString();
            index = found != -1 ? (byte) (found + animFrames.length) : (byte) -1;
        } else {
            new StringBuffer().append("......................... cache pool common: ").append(indexOfTile(animFrames, id)).toString();
            index = indexOfTile(animFrames, id);
        }
        return index;
    }

    private static byte indexOfTile(byte[][] tiles, byte id) {
        for (byte i = 0; i < tiles.length; i++) {
            // Each entry's first byte is its id. The first match wins, and an empty entry would
            // throw.
            if (tiles[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    public static int clamp(int value, int lo, int hi) {
        return Math.min(Math.max(value, lo), hi);
    }

    public static int tileDistance(int x1, int y1, int x2, int y2) {
        // Deltas are turned from 8.8 fixed point into pixels before the distance is approximated.
        return approxDistance(x2 - x1 >> 8, y2 - y1 >> 8);
    }

    private static final int weightedSum(int x1, int x2, int x3, int w1, int w2, int w3) {
        // The x2 term is weighted twice. The total is scaled down by 65536, so the weights are in
        // 16.16 fixed point.
        return ((x1 * w2) + ((x2 * 2) * w1) + (x3 * w3)) /
                (1 << 16);
    }

    private static int objectFlags(Actor actor) {
        boolean isHarmful = false;
        switch (actor.type) {
            case 0:
            case 2:
            case 200:
            case 201:
            case 202:
            case 203:
                isHarmful = true;
                break;
            default:
                if (player.linkedActor != null && actor.dataId == player.linkedActor.dataId) {
                    isHarmful = true;
                }
                break;
        }
        // Priority order: harmful types (4), flag 0x8000 (2), flag 0x20 (1), then off-screen past
        // the hazard margin without flag 4 (8). Anything else gives -16.
        if (isHarmful) {
            return 4;
        }
        if ((actor.flags & 0x8000) != 0) {
            return 2;
        }
        if ((actor.flags & 0x20) != 0) {
            return 1;
        }
        if ((actor.flags & 4) == 0 && !isInsideBounds(actor.posX, actor.posY, hazardIds)) {
            return 8;
        }
        return -16;
    }

    public static int objectDistance(Actor a, Actor b) {
        return tileDistance(a.posX, a.posY, b.posX, b.posY);
    }

    /**
     * Returns -1 if the read throws, and the same -1 at end of stream, so callers cannot tell the
     * two apart.
     */
    private static int readStream(InputStream is, byte[] dest, int offset, int size) {
        int readed = -1;
        try {
            readed = is.read(dest, offset, size);
        } catch (Exception e) {
        }
        return readed;
    }

    private static int writeByte(byte[] buf, int offset, byte value) {
        buf[offset] = value;
        return offset + 1;
    }

    /**
     * Reads exactly len bytes into buf from index 0; the offset argument is not used. Failures go
     * to check, and bytesRead counts len even if a read fails.
     */
    private static int readPackBytes(byte[] buf, int offset, int len) {
        if (buf == null) {
            check(false, "Pack_ReadFully.array is null");
        }
        if (len < 0) {
            check(false, "Pack_ReadFully.length is negative");
        }
        if (len + 0 > buf.length) {
            check(false, "Pack_ReadFully.offset+length is bigger than array size");
        }
        int leftToRead = len;
        int readOffset = 0;
        // Loops because a stream read may return fewer bytes than requested.
        while (leftToRead > 0) {
            try {
                int readed = packStream2.read(buf, readOffset, leftToRead);
                if (readed < 0) {
                    check(false, "Pack_ReadFully.EOF");
                }
                leftToRead -= readed;
                readOffset += readed;
            } catch (Exception ex) {
                check(false, "Pack_Read.IO exception occured");
                break;
            }
        }
        bytesRead += len;
        return len;
    }

    /**
     * Little-endian: low byte first.
     */
    static int writeShort(byte[] buf, int offset, short value) {
        buf[offset++] = (byte) value;
        buf[offset++] = (byte) (value >>> 8);
        return offset;
    }

    /**
     * Record layout is 7 bytes: an unsigned byte, three shorts, then an unsigned byte.
     */
    private static int readShortArray(byte[] buf, int offset, short[] region) {
        region[0] = (short) (buf[offset++] & 0xFF);
        region[1] = readShort(buf, offset);
        offset += 2;
        region[2] = readShort(buf, offset);
        offset += 2;
        region[3] = readShort(buf, offset);
        offset += 2;
        region[4] = (short) (buf[offset++] & 0xFF);
        return offset;
    }

    // Fills vertical columns startX..endX of dest with palette-indexed texels stretched between
    // the fixed-point top and bottom edges; returns the updated fixed-point source position.
    private static int renderScanlineTextured(int[] dest, byte[] src, int[] palette, int stride, int rows,
            int srcWidth, int srcHeight, int srcPos, int startX, int endX, int minY, int maxY, int topFixed,
            int bottomFixed, int srcStep, int topStep, int bottomStep) {
        // Source column index is the integer part of the 8.8 fixed-point position srcPos; for
        // example srcPos 0x0340 selects column 3.
        int srcIndex = srcPos >> 8;
        int top = fromFixed(topFixed);
        int bottom = fromFixed(bottomFixed);
        // Columns whose span lies entirely outside minY..maxY are skipped without touching dest or
        // advancing the edges and source position.
        for (int x = startX; x < endX; x++) {
            if (bottom >= minY && top < maxY) {
                int pos = x - startX;
                // Clears the rows above the top edge, from minY down to top; when top is at or
                // above minY the count is zero or negative and nothing is cleared.
                for (int n = top - minY - 1; n >= 0; n--) {
                    dest[pos] = 0;
                    pos += stride;
                }
                // Clears upward from the last row of this column for the rows below the bottom
                // edge; when bottom reaches maxY nothing is cleared.
                int endPos = (rows - 1) * stride + x - startX;
                for (int n = maxY - bottom - 1; n >= 0; n--) {
                    dest[endPos] = 0;
                    endPos -= stride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    // Vertical texture step in 8.8 fixed point; a 16-texel source over a 32-pixel
                    // span gives (16<<8)/32 = 128, half a texel per pixel. Only reached when top <
                    // bottom, so the divisor is never zero.
                    int step = (srcHeight << 8) / (bottom - top);
                    int v;
                    // When the span starts above the clip, the texture coordinate is advanced by
                    // the clipped rows so the visible part stays aligned with the source.
                    if (top < minY) {
                        v = (minY - top) * step;
                        top = minY;
                    } else {
                        out += (top - minY) * stride;
                        v = 0;
                    }
                    if (bottom > maxY) {
                        bottom = maxY;
                    }
                    int color = palette[src[srcIndex]];
                    int row = 0;
                    for (; top < bottom; top++) {
                        int texRow = v >> 8;
                        // The source index moves down whole rows only when the integer texel row
                        // changes, so the palette lookup runs once per texel row rather than once
                        // per pixel.
                        if (row != texRow) {
                            srcIndex = (texRow - row) * srcWidth + srcIndex;
                            color = palette[src[srcIndex]];
                            row = texRow;
                        }
                        dest[out] = color;
                        out += stride;
                        v += step;
                    }
                }
                // The edges and source position advance once per drawn column, in 8.8 fixed point.
                topFixed += topStep;
                bottomFixed += bottomStep;
                srcPos += srcStep;
                top = topFixed >> 8;
                bottom = bottomFixed >> 8;
                srcIndex = srcPos >> 8;
                // Keeps the source column inside 0..srcWidth-1 and resets the fixed-point position
                // with it, so later steps continue from the clamped column.
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    // Same as renderScanlineTextured, but reads colors directly instead of through a palette.
    private static int renderScanlinePlain(int[] dest, int[] colors, int stride, int rows, int srcWidth,
            int srcHeight, int srcPos, int startX, int endX, int minY, int maxY, int topFixed, int bottomFixed,
            int srcStep, int topStep, int bottomStep) {
        int srcIndex = srcPos >> 8;
        int top = fromFixed(topFixed);
        int bottom = fromFixed(bottomFixed);
        for (int x = startX; x < endX; x++) {
            if (bottom >= minY && top < maxY) {
                int pos = x - startX;
                for (int n = top - minY - 1; n >= 0; n--) {
                    dest[pos] = 0;
                    pos += stride;
                }
                int endPos = (rows - 1) * stride + x - startX;
                for (int n = maxY - bottom - 1; n >= 0; n--) {
                    dest[endPos] = 0;
                    endPos -= stride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    // Same 8.8 step as the palette variant; the divisor is positive because this
                    // block runs only when top < bottom.
                    int step = (srcHeight << 8) / (bottom - top);
                    int v;
                    if (top < minY) {
                        v = (minY - top) * step;
                        top = minY;
                    } else {
                        out += (top - minY) * stride;
                        v = 0;
                    }
                    if (bottom > maxY) {
                        bottom = maxY;
                    }
                    // Colors are read straight from the array, so srcIndex must stay within
                    // colors.length as the row offset grows.
                    int color = colors[srcIndex];
                    int row = 0;
                    for (; top < bottom; top++) {
                        int texRow = v >> 8;
                        if (row != texRow) {
                            srcIndex = (texRow - row) * srcWidth + srcIndex;
                            color = colors[srcIndex];
                            row = texRow;
                        }
                        dest[out] = color;
                        out += stride;
                        v += step;
                    }
                }
                topFixed += topStep;
                bottomFixed += bottomStep;
                srcPos += srcStep;
                top = topFixed >> 8;
                bottom = bottomFixed >> 8;
                srcIndex = srcPos >> 8;
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    static final BackBuffer newImageFrom(int[] data, int w, int h, boolean y) {
        return BackBuffer.create(data, w, h, y);
    }

    private static Actor createObject(int id, int tx, int tx2, int type, int a, int b, int direction, int world, int spawn, int context, int param, int argument) {
        // Positions and sizes are stored in pixels (>> 8). Direction is stored plus one, so -1
        // becomes 0.
        short[] pack_init = new short[]{
                (short) id, -1, (short) (tx >> 8), (short) (tx2 >> 8), (short) (a >> 8), (short) (b >> 8), (short) type,
                (short) (direction + 1), (short) context, (short) (param >> 8), (short) (argument >> 8)};
        // For id 15 the size fields are further divided by 4.
        if (id == 15) {
            pack_init[4] = (short) ((a >> 8) >> 2);
            pack_init[5] = (short) ((b >> 8) >> 2);
        }
        Actor entity = Actor.create(2, pack_init);
        if (entity != null) {
            entity.params[8] = world;
            entity.params[9] = spawn;
            entity.params[10] = world;
            entity.params[11] = spawn;
            entity.params[12] = entity.posY - spawn;
            entity.params[18] = 13;
            entity.saveTile();
            entity.animBody = new Sprite(images[8], entity.screenX, entity.screenY);
            switch (id) {
                case 2:
                    entity.animBody.setFrame(4, 1);
                    break;
                case 21:
                    entity.animBody.setFrame(7, -1);
                    break;
                case 22:
                case 23:
                    entity.animBody.setFrame(8, -1);
                    if (id == 23) {
                        entity.sprite = new Sprite(images[22], entity.screenX, entity.screenY);
                        entity.sprite.setFrame(0, -1);
                    }
                    break;
                case 24:
                    entity.animBody.setFrame(12, -1);
                    break;
                case 30:
                    entity.animBody.setFrame(19, -1);
                    break;
                case 34:
                    entity.animBody.setFrame(5, -1);
                    break;
                case 0:
                case 3:
                    entity.animBody = null;
                    break;
                case 1: {
                    // Rounds the angle to the nearest 45-degree step by adding 23 before the
                    // division; for example, 100 degrees gives 123/45 = 2.
                    int frameIndex = (indexToAngle(context) + 23) / 45;
                    entity.animBody.setFrame(Emitter.frames[frameIndex], -1);
                    break;
                }
                default:
                    break;
            }
        }
        return entity;
    }
}
