package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil {
    static boolean playerInCameraBounds;
    public static MenuController hud;
    public static int hudFrame;
    public static int bossState;
    public static int difficultyLevel;
    public static long lastFpsTimeMillis;
    public static Animation overlay;
    public static int cursorRow;
    public static Command[] menuItems;
    public static int comboCount;
    public static int currentLevel;
    private static byte[] levelBytes;
    public static int cameraX2;
    public static int cameraY2;
    public static int originX;
    public static int originY;
    public static int level;
    public static int prevTargetY;
    public static int lookAhead;
    public static int velocityX;
    public static int velocityY;
    public static ScriptRunner g_cutscene;
    public static boolean debugMode;
    static PlayerCharacter player;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTableB = new byte[0][];
    static byte[][] defaultFrame = {{21, 40}};
    static byte[] emptyBytesE = new byte[0];
    static byte[] emptyBytesG = new byte[0];
    public static boolean cameraFrozen = false;
    public static boolean isMenuInputBlocked = false;
    public static boolean musicOn = true;
    public static int frameCount = 0;
    public static long startTimeMillis = System.currentTimeMillis();
    public static boolean isLoaded = false;

    public static final int[] bossActionIds    = {37, 38, 39};

    public static final int[] enemyActionIds   = {10, 57, 36, 56, 53, 108};

    public static final int[] playerActionIds = {10, 11, 57, 36, 56, 53, 51};

    public static boolean halfSpeed = false;
    public static int scaleDivisor = 1;
    static int[] spawnQueue;
    public static boolean specialActorsDisabled;
    public static int fpsValue;
    private static int cameraType;
    public static int[] cameraBounds;
    static int viewOffsetX;
    static int viewOffsetY;
    public static int totalPlayActors;
    public static Actor[] playActors;
    public static boolean gamePaused;
    private static int[] flagSet;

    public static int[] flagIdsA;

    public static int[] flagIdsB;

    public static int[] flagIdsC;

    public static int[] flagIdsD;

    public static int actorCount;
    public static Actor[] actors;
    public static int totalEffectActors;
    public static int totalObjectActors;
    public static Actor[] objectActors;
    static boolean actorsFrozen;

    public static int pendingEvent;

    public static boolean eventPending;

    public static int eventTimer;

    /**
     * Per-level record data, working copy.
     */
    static short[][][] layerTilesA;

    /**
     * Per-level record data as parsed.
     */
    static short[][][] layerTilesB;

    private static short[][] cellSprites;

    private static int cursorCell;

    static void drawSpriteLayer(int[] cache, int mode, int cursorRow, int cursorCol) {
        for (int i = 0; i < cursorCol; i++) {
            // Cells come in pairs: index i*2 is the background sprite and i*2+1 the item sprite.
            // Empty pairs are skipped.
            if (cellSprites[i * 2] == null) continue;

            short sel;
            short unsel;

            // The cursor row uses fields 10 and 15 of its record, flagged items (sign bit set) use
            // 11 and 16, and the rest use only field 14.
            if (cursorRow == i) {
                sel = layerTilesA[mode][i * 2 + 1][10];
                unsel = layerTilesA[mode][i * 2 + 1][15];
            } else if ((cache[i] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                sel = layerTilesA[mode][i * 2 + 1][11];
                unsel = layerTilesA[mode][i * 2 + 1][16];
            } else {
                sel = -1;
                unsel = layerTilesA[mode][i * 2 + 1][14];
            }

            // The cell template is copied so that changing frame field 8 does not alter the shared
            // sprite data.
            short[] copy = new short[cellSprites[i * 2].length];

            for (int j = 0; j < cellSprites[i * 2].length; j++)
                copy[j] = cellSprites[i * 2][j];

            if (sel > -1) copy[8] = sel;
            drawElement(mode, copy, 0, 0);

            // The item under cursorCell is not drawn. The low 28 bits of the cache entry are the
            // packed frame; the top bits hold flags.
            if (cursorCell != i) {
                copy = new short[cellSprites[i * 2 + 1].length];

                for (int j = 0; j < cellSprites[i * 2 + 1].length; j++)
                    copy[j] = cellSprites[i * 2 + 1][j];
                if (unsel > -1) copy[8] = unsel;
                drawPackedFrame(cache[i] & 268435455, mode, copy, 0, 0);
            }
        }
    }

    static void drawTileLayer(int[] itemData, int mode, int entry, int selected, int count, int firstItem, int visibleCount) {
        short scrollH = layerTilesA[mode][entry][9];
        short scrollW = layerTilesA[mode][entry][10];
        for (int i = 0; i < MathUtil.min(count, visibleCount); i++) {
            // The index wraps modulo count, so the list scrolls in a circle. Only min(count,
            // visibleCount) entries are drawn.
            int targetCell = (firstItem + i) % count;
            int scrollOffset = -((scrollH + scrollW) * firstItem);

            int destCell;
            int tileSlot;
            if (selected == targetCell) {
                // cellSprites holds seven blocks of count entries each. Blocks 0 to 2 are
                // backgrounds for normal, selected and flagged items, and blocks 4 to 6 are the
                // matching item frames.
                destCell = count * 1 + targetCell;
                tileSlot = count * 5 + targetCell;
            } else if ((itemData[targetCell] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                destCell = count * 2 + targetCell;
                tileSlot = count * 6 + targetCell;
            } else {
                destCell = count * 0 + targetCell;
                tileSlot = count * 4 + targetCell;
            }

            drawElement(mode, cellSprites[destCell], 0, scrollOffset);

            if (cursorCell != targetCell) {
                drawPackedFrame(itemData[targetCell] & 268435455, mode, cellSprites[tileSlot], 0, scrollOffset);
            }
        }
    }

    static void insertActorAt(Actor[] arr, Actor item, int index, int count) {
        if (index < 0 || index >= arr.length) return;
        // Shifts entries up to and including index count. count must be less than arr.length, or
        // the last element is lost out of bounds.
        for (int i = count; i > index; i--)
            arr[i] = arr[i - 1];

        arr[index] = item;
    }

    public static boolean isBossState()
    {
        return player.state == 63 ||
               player.state == 64 ||
               player.state == 66 ||
               player.state == 67;
    }

    public static boolean isSpecialState(int state) {
        return state == 31 ||
               state == 30 || state == 29 || state == 28 || debugMode;
    }

    public static boolean overlapsBox(int x, int y, int boxX, int boxY, int boxW, int boxH) {
        return inRange(x, boxX, boxW) &&
               inRange(y, boxY, boxH);
    }

    /**
     * Tests whether the segment (x1, y1)-(x2, y2) touches the rectangle at (x3, y3) of size x4 by y4.
     *
     * <p>Rejects early when both end points lie beyond the same edge, then
     * delegates to {@link MathUtil#segmentIntersectsRect} for the exact test.
     */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Both end points lying left of or above the box means there is no contact. The right and
        // bottom edges are x3+x4 and y3+y4.
        if (x1 < x3 && x2 < x3 || y1 < y3 && y2 < y3) return false;
        if (y1 > y3 + y4 && y2 > y3 + y4 || x1 > x3 + x4 && x2 > x3 + x4) return false;
        return MathUtil.segmentIntersectsRect(x1, y1, x2, y2, x3, y3, x4, y4) != 0;
    }

    public static boolean containsBox(int px, int py, int[] box) {
        return inRange(px, box[0], box[2]) &&
               inRange(py, box[1], box[3]);
    }

    /**
     * Tests whether an actor of kind 2 or 20 touches the box given as [left, top, right, bottom].
     */
    public static boolean actorInBox(Actor actor, int[] box) {
        if (actor == null || box == null) return false;

        int x1, y1, x2, y2;

        if (actor.kind == 2 || actor.kind == 20) {
            if (actor.kind == 2) {
                // For kind 2 the segment runs from params 1 and 2, scaled to 1/256 units, to the
                // current position.
                x1 = actor.params[1] << 8;
                y1 = actor.params[2] << 8;
                x2 = actor.posX;
                y2 = actor.posY;
            } else {
                x1 = actor.attackBox[0];
                y1 = actor.attackBox[1];
                x2 = actor.attackBox[2];
                y2 = actor.attackBox[3];
                // An attack box whose end corner is 0, 0 counts as unset.
                if (x2 == 0 && y2 == 0) return false;
            }

        } else {
            return false;
        }

        int mw = box[2] - box[0];
        int mh = box[3] - box[1];
        return rectsOverlap(x1, y1, x2, y2,
                            box[0], box[1], mw, mh);
    }

    public static boolean containsByte(byte[] arr, int val) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i] == val) return true;
        return false;
    }

    public static boolean rectsIntersect(int[] r1, int[] r2) {
        // An all-zero rectangle counts as empty and never intersects. Edges touching counts as
        // overlap.
        if (r1[0] == 0 && r1[2] == 0 && r1[1] == 0 && r1[3] == 0) return false;
        if (r2[0] == 0 && r2[2] == 0 && r2[1] == 0 && r2[3] == 0) return false;
        return r1[0] <= r2[2] && r1[2] >= r2[0] &&
               r1[1] <= r2[3] && r1[3] >= r2[1];
    }

    public static int[] readActorRect(int[] rect, int actorType, int index) {
        // Only type 209 records hold a rectangle; other types return null and leave rect
        // untouched.
        if (layerTilesA[actorType][index][0] != 209) return null;
        if (rect == null) rect = new int[4];
        rect[0] = layerTilesA[actorType][index][2];
        rect[1] = layerTilesA[actorType][index][3];
        rect[2] = layerTilesA[actorType][index][5];
        rect[3] = layerTilesA[actorType][index][6];
        return rect;
    }

    public static int[] actorBoundsOf(short[] actor) {
        int[] result = new int[4];
        short monsterType = actor[5];
        short monsterId = actor[6];
        short px = actor[2];
        short py = actor[3];
        Command obj = menuItems[UiTables.stateIds[monsterType]];
        // Frame rects are offsets plus a size. The bounds fallback gives two corners, so the width
        // and height are taken from the corner difference.
        if (obj.frameRectCount(monsterId) > 0) {
            int[] rect = new int[4];
            obj.getFrameRect(monsterId, 0, rect, 0);
            result[0] = rect[0] + px;
            result[1] = rect[1] + py;
            result[2] = rect[2];
            result[3] = rect[3];
        } else {
            int[] rect = new int[4];
            obj.getFrameBounds(rect, monsterId, px, py, 0);

            result[0] = rect[0];
            result[1] = rect[1];
            result[2] = rect[2] - rect[0];
            result[3] = rect[3] - rect[1];
        }
        return result;
    }

    /**
     * Builds a type 205 record from the fields of another record.
     */
    static short[] createRecord205(int id, int reserved, int x, int y, short[] source) {
        // The header is type, id, x, y and field count. The remaining fields take source fields 5,
        // 6, 7 and 9, then fixed defaults ending in -1. recordFieldCount(205) must match the 13
        // body values written.
        int headerLength = headerFieldCount();
        int fieldCount = recordFieldCount(205);
        short[] record = new short[headerLength + fieldCount];
        int pos = 0;
        record[pos++] = 205;
        record[pos++] = (short) id;
        record[pos++] = (short) x;
        record[pos++] = (short) y;
        record[pos++] = (short) fieldCount;
        record[pos++] = source[5];
        record[pos++] = source[6];
        record[pos++] = source[7];
        record[pos++] = source[9];
        record[pos++] = 1;
        record[pos++] = 1;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = -1;
        return record;
    }

    public static void snapCameraTarget() {
        if (player.isFlipped()) {
            // Facing flipped puts the player 300 pixels from the left edge, otherwise 180, so more
            // of the view lies ahead.
            originX = (player.posX >> 8) - 300;
            originY = (player.posY >> 8) - 240;
        } else {
            originX = (player.posX >> 8) - 180;
            originY = (player.posY >> 8) - 240;
        }
    }

    public static void queueEvent(int eventId) {
        hideHud();
        pendingEvent = eventId;
        eventPending = true;
        eventTimer = 5;
    }

    private static void updateCameraTarget() {
        int tx = originX;
        int ty = originY;
        // bx and fx both start as the player X minus half of a 480-pixel view. Look-ahead keeps
        // the target moving only in the direction of travel, so it never snaps back.
        int bx = (player.posX >> 8) - 240 + 0;
        int fx = (player.posX >> 8) - 240 + 0;
        int centerX = (player.posX >> 8) - 240;
        if (player.velX < 0 && (player.flags2 & 1) != 0) {
            // Because bx equals centerX, this term is 0 and lookAhead has no effect on lx.
            int lx = centerX + (bx - centerX) * lookAhead / 3;
            if (lx < tx) tx = lx;
        } else if (player.velX > 0 && (player.flags2 & 1) == 0) {
            int lx = centerX + (fx - centerX) * lookAhead / 3;
            if (lx > tx) tx = lx;
        }

        if (player.velY != 0 || player.state == 34)
            ty = (player.posY >> 8) - 240;

        if (player.state == 45) {
            bx = (player.originX >> 8) - 240;
            ty = (player.originY >> 8) - 120 + 0;
        } else if (player.state != 37 && player.state != 38) {
            if (player.state == 47 || player.state == 48) {
                bx = (player.posX >> 8) - 240;
                ty = (player.posY >> 8) - 120;
            } else if (player.state == 34) {
                int yTrigger = (player.originY >> 8) - 120;
                if (ty < yTrigger) ty = yTrigger;
                if ((player.flags2 & 1) == 0) {
                    if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
                }
            } else if (player.isRiding()) {
                int scale = 2;
                // For a riding player, 480 * 2 / 4 is 240, so the carrier is centred like the
                // player elsewhere.
                bx = (player.carrier.posX >> 8) - 480 * scale / 4;
                ty = (player.carrier.posY >> 8) - 240;
            } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                if ((player.flags2 & 1) == 0) {
                    if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
                }
            } else
                bx = tx;
        } else if ((player.flags2 & 1) == 0) {
            if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
        }

        // The previous targets are saved only when the target actually changes, so level and
        // prevTargetY hold the last different values.
        if (originX != bx)
            level = originX;
        if (originY != ty)
            prevTargetY = originY;
        originX = bx;
        originY = ty;
    }

    public static void updatePendingEvent(int param) {
        // The event fires on the fifth update after queueEvent, then the state resets to none, -1.
        if (eventPending && --eventTimer == 0) {
            handleKey(pendingEvent, param);
            eventPending = false;
            pendingEvent = -1;
            eventTimer = -1;
        }
    }

    static void centerCamera() {
        int defaultOffsetX, defaultOffsetY;
        if (cameraType == 5) {
            defaultOffsetX = 160;
            defaultOffsetY = 240;
        } else {
            defaultOffsetX = 288;
            defaultOffsetY = 240;
        }
        // A view offset of 0 means "use the default", so an explicit offset of 0 cannot be set.
        int offsetX = viewOffsetX != 0 ? viewOffsetX : defaultOffsetX;
        int offsetY = viewOffsetY != 0 ? viewOffsetY : defaultOffsetY;

        // The X origin subtracts offsetY and the Y origin subtracts offsetX. With cameraType 5 and
        // no view offsets, originX is player X minus 240 and originY is player Y minus 160.
        originX = (player.posX >> 8) - offsetY;
        originY = (player.posY >> 8) - offsetX;
    }

    public static void playSfx(int sound) {
        SoundManager.playSound(sound, 1);
    }

    static void updateScroll() {
        int targetX, deltaX, deltaY;
        if (cameraType == 1) {
            int maxSpeedX = 19;

            // When the camera is within 160 pixels of its target and the player stands still
            // horizontally, the horizontal cap halves from 19 to 9.
            if (MathUtil.abs(cameraX2 - originX) < 160 && player.velX == 0)
                maxSpeedX = 19 >> 1;

            int maxSpeedY;
            if (player.isRiding()) {
                maxSpeedY = 30;
                maxSpeedX = 30;
            } else if (player.state == 22) {
                maxSpeedY = 6;
                maxSpeedX = 45;
            } else if (player.state == 21) {
                // While in state 21, a vertical speed under 30 is set to 15, so the ramp starts
                // from half speed.
                if (velocityY < 30) velocityY = 30 >> 1;
                maxSpeedY = 30;
            } else {
                maxSpeedY = 6;
            }

            deltaX = originX - cameraX2;
            deltaY = originY - cameraY2;

            // Comparing the positions shifted right by 2 treats gaps under about 4 pixels as
            // reached. In that case the speed resets to half the maximum instead of ramping.
            if (cameraX2 >> 2 != originX >> 2) {
                // Speeds are in 1/256 pixel units. Below the cap the speed first jumps to at least
                // 1536, which is 6 pixels per frame, then grows by one pixel per frame. Above the
                // cap it shrinks by one pixel per frame.
                if (velocityX + 256 < maxSpeedX << 8) {
                    if (velocityX < 1536)
                        velocityX = 1536;
                    velocityX += 256;
                } else if (velocityX - 256 > maxSpeedX << 8)
                    velocityX -= 256;
            } else velocityX = (maxSpeedX << 8) / 2;

            // Vertical ramping uses a 2-pixel tolerance and adds 2 pixels per frame until the cap
            // is reached. It never slows down.
            if (cameraY2 >> 1 != originY >> 1) {
                if (velocityY < maxSpeedY << 8)
                    velocityY += 512;
            } else velocityY = (maxSpeedY << 8) / 2;

            cameraX2 += clampStep(deltaX, velocityX >> 8);
            cameraY2 += clampStep(deltaY, velocityY >> 8);

        } else if (cameraType == 5 || cameraType == 3) {

            deltaX = originX - cameraX2;

            deltaY = originY - cameraY2;

            cameraX2 += clampStep(deltaX, 45);

            cameraY2 += clampStep(deltaY, 45);

        } else if (cameraType == 8) {

            deltaX = originX - cameraX2;

            deltaY = originY - cameraY2;

            // Camera type 8 follows the target horizontally in one frame and vertically at no more
            // than 6 pixels per frame.
            cameraX2 += deltaX;

            cameraY2 += clampStep(deltaY, 6);

        } else if (cameraType == 7) {

            if (g_cutscene != null && g_cutscene.isPlaying()) {

                deltaX = originX - cameraX2;

                deltaY = originY - cameraY2;

                cameraX2 += clampStep(deltaX, 45);

                cameraY2 += clampStep(deltaY, 45);

            } else {

                deltaY = originY - cameraY2;

                // Without a running cutscene, type 7 scrolls horizontally by the player's speed.
                // walkSpeed is replaced by velX only when velX is below backSpeed and the state is
                // neither 72 nor 62.
                targetX = player.walkSpeed;

                if (player.state != 72
                    && player.state != 62
                    && player.backSpeed > MathUtil.abs(player.velX))
                    targetX = player.velX;

                // With halfSpeed set, the speed is divided by scaleDivisor before the fixed-point
                // shift; scaleDivisor must not be 0.
                cameraX2 += (halfSpeed ? targetX / scaleDivisor : targetX) >> 8;

                cameraY2 += clampStep(deltaY, 6);

            }

        }

    }

    public static void triggerEvent(int eventId) {
        handleKey(eventId, 1);
    }

    public static void stopSfx(int sound) {
        SoundManager.stopChannel(sound);
    }

    public static boolean isPaused()
    {
        return gamePaused;
    }

    private static void buildSpriteFlags() {
        // flagSet must hold at least 44 entries; every flag is cleared before the level bytes are
        // scanned again.
        for (int j = 0; j < 44; j++) flagSet[j] = 0;
        short[] fields = new short[26];
        int i = 0;
        while (i < levelBytes.length) {
            int n = levelBytes[i++];
            for (int j = 0; j < n; j++) {
                // Each field is two bytes, low byte first: the low byte is masked to 0..255 and
                // the high byte keeps its sign, so bytes 0x10, 0x01 give 272. A count byte above
                // 26, or a negative one, breaks the loop or fills no fields.
                fields[j] = (short) (((levelBytes[i++] & 0xFF) + (levelBytes[i++] << 8)));
            }
            // Only records whose id has a mapping in the table set a flag; -1 marks an unmapped
            // id. Fields not rewritten by a shorter record keep values from the record before.
            if (fields[0] < flagIdsA.length && flagIdsA[fields[0]] != -1)
                flagSet[flagIdsA[fields[0]]] = 1;
            if (fields[0] == 4 && fields[4] < flagIdsB.length && flagIdsB[fields[4]] >= 0)
                flagSet[flagIdsB[fields[4]]] = 1;
            if (fields[0] == 19 && fields[4] < flagIdsC.length && flagIdsC[fields[4]] >= 0)
                flagSet[flagIdsC[fields[4]]] = 1;
            if (fields[0] == 33 && fields[9] < flagIdsD.length && flagIdsD[fields[9]] >= 0)
                flagSet[flagIdsD[fields[9]]] = 1;
        }
    }

    public static void mapStateEvent(int state) {
        switch (state) {
            case 0:  triggerEvent(18); break;

            case 1:  triggerEvent(19); break;

            case 2:  triggerEvent(20); break;

            case 3:  triggerEvent(21); break;

            // States 30 and 21 share event 19 with state 1. States without a mapping fire nothing.
            case 30:
            case 21: triggerEvent(19); break;

            case 22:
            case 23:
            case 24: triggerEvent(30); break;

        }
    }

    static void updateActors() {
        actorsFrozen = false;
        // While a cutscene plays it advances one step per update. Actors are frozen unless the
        // cutscene asks to keep them running.
        if (g_cutscene != null) {
            if (g_cutscene.isPlaying()) {
                g_cutscene.step();
                if (!g_cutscene.keepActorsRunning) {
                    actorsFrozen = true;
                }
            }
            if (g_cutscene.isFinished()) {
                g_cutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            } else if (g_cutscene.skipRequested) {
                // run the rest of the cutscene at once
                while (!g_cutscene.isFinished()) {
                    g_cutscene.step();
                }
                MathUtil.resetKeys();
                onCutsceneSkipped();
                g_cutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            }
        }
        for (int i = 0; i < totalPlayActors; i++) {
            playActors[i].update(actorsFrozen);
        }
        for (int i = 0; i < totalObjectActors; i++) {
            // Flag 0x80 on an object actor frees its slot instead of updating it this frame.
            if ((objectActors[i].flags2 & 0x80) != 0) {
                Actor.freeSlot(i);
            } else {
                objectActors[i].update(actorsFrozen);
            }
        }
        if (player != null) {
            // The player and partner update after the lists, with the same frozen state.
            player.update(actorsFrozen);
            if (player.partner != null) {
                player.partner.update(actorsFrozen);
            }
        }
    }

    static void loadLayer(int layer) {
        byte[] data = MathUtil.loadResource(layer);
        // first pass counts the records, second pass parses them
        int count = 0;
        int type;
        // Each pass only counts records; the loop step uses the type read in the previous
        // iteration, so the step after a record is its header plus its body size. An unknown type
        // yields size 0, which would make the scan advance by the header alone.
        for (int pos = 0; pos < data.length; pos = pos + headerByteCount() + recordByteSize(type)) {
            count++;
            type = MathUtil.readByte(data, pos) & 0xff;
        }
        layerTilesB[layer] = new short[count][];
        layerTilesA[layer] = new short[count][];
        int pos = 0;
        // Each record is parsed from the position returned by the previous reader, so the readers
        // must consume exactly headerByteCount() plus recordByteSize(type) bytes or every later
        // record is misread. An unknown type leaves an all-zero record and does not advance pos.
        for (int index = 0; index < count; index++) {
            int recordType = MathUtil.readByte(data, pos) & 0xff;
            int length = headerFieldCount() + recordFieldCount(recordType);
            layerTilesB[layer][index] = new short[length];
            switch (recordType) {
                case 201:
                    pos = readRecord201(data, pos, layerTilesB[layer][index]);
                    break;
                case 202:
                    pos = readRecord202(data, pos, layerTilesB[layer][index]);
                    break;
                case 203:
                    pos = readRecord203(data, pos, layerTilesB[layer][index]);
                    break;
                case 204:
                    pos = readRecord204(data, pos, layerTilesB[layer][index]);
                    break;
                case 205:
                    pos = readRecord205(data, pos, layerTilesB[layer][index]);
                    break;
                case 206:
                    pos = readRecord206(data, pos, layerTilesB[layer][index]);
                    break;
                case 207:
                    pos = readRecord207(data, pos, layerTilesB[layer][index]);
                    break;
                case 208:
                    pos = readRecord208(data, pos, layerTilesB[layer][index]);
                    break;
                case 209:
                    pos = readRecord209(data, pos, layerTilesB[layer][index]);
                    break;
                default:
                    break;
            }
        }
        // The parsed table stays untouched in layerTilesB; layerTilesA gets an element-by-element
        // copy that the rest of the class reads and may change.
        copyLevelData(layer);
    }

    static void updateAllLists() {
        totalEffectActors = 0;
        totalObjectActors = 0;
        totalPlayActors = 0;
        Actor.resetFreeSlots();
        resetListSlots();
        // All lists are rebuilt from the full actor array every frame after the counts and slots
        // are reset. One actor can join the play, object and effect lists at once.
        for (int i = 0; i < actorCount; i++) {
            if (isActorActive(actors[i])) {
                Actor actor = actors[i];
                int flags = regionFlags(actor);
                // Kinds 2 and 108 are always in the play list. Kinds 20, 8 and 39 join it only
                // when a region flag above bit 3 is set.
                if (actor.kind == 2 || actor.kind == 108 || actor.kind == 20 && (flags & ~0xf) != 0 || actor.kind == 8 && (flags & ~0xf) != 0
                        || actor.kind == 39 && (flags & ~0xf) != 0) {
                    addToPlayList(actor);
                }
                if ((flags & ~0xf) != 0) {
                    addToObjectList(actor);
                }
                // The mask ~0xa lets any flag except bits 1 and 3 qualify. The effect box, box 4,
                // is refreshed before the spawn check.
                if ((flags & ~0xa) != 0) {
                    actor.updateBox(4);
                    if (canSpawnEffect(actor)) {
                        addToEffectList(actor);
                    }
                }
            }
        }
        if (0 == 0) {
            // The global timer counts down by one per rebuild and stops at 0.
            if (Actor.globalTimer <= 0) {
                Actor.globalTimer = 0;
            } else {
                Actor.globalTimer--;
            }
        }
    }

    static void copyLevelData(int layer) {
        for (int i = layerTilesB[layer].length - 1; i >= 0; i--) {
            int length = headerFieldCount() + recordFieldCount(layerTilesB[layer][i][0]);
            layerTilesA[layer][i] = new short[length];
            for (int j = length - 1; j >= 0; j--) {
                layerTilesA[layer][i][j] = layerTilesB[layer][i][j];
            }
        }
    }

    static int recordByteSize(int type) {
        int size;
        switch (type) {
            case 201:
                size = 9;
                break;
            case 202:
                size = 10;
                break;
            case 203:
                size = 14;
                break;
            case 204:
                size = 16;
                break;
            case 205:
                size = 18;
                break;
            case 206:
                size = 12;
                break;
            case 207:
                size = 13;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 4;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    static void updateSpecialActors() {
        if (!specialActorsDisabled) {
            for (int i = 0; i < actorCount; i++) {
                Actor actor = actors[i];
                // Only kind 103 actors of sub type 47 inside the region run here, and only while
                // special actors are enabled.
                if (actor.kind == 103 && actor.subType == 47 && (regionFlags(actor) & ~0xf) != 0) {
                    actor.updateBox(4);
                    actor.update(actorsFrozen);
                }
            }
        }
    }

    static int recordFieldCount(int type) {
        int count = 13;
        switch (type) {
            case 201:
                count = 7;
                break;
            case 202:
                count = 8;
                break;
            case 203:
                count = 12;
                break;
            case 204:
                count = 11;
                break;
            case 205:
            case 207:
                break;
            case 206:
                count = 10;
                break;
            case 208:
                count = 1;
                break;
            case 209:
                count = 2;
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    static void updateWorld() {
        if (Actor.globalTimer != 0) {}
        if (player != null && player.isActive()) {
            player.updateBox(1);
            player.updateBox(0);
            player.updateBox(2);
            player.updateBounds();
            // The player's boxes are refreshed before the bounds test, so it uses this frame's
            // position.
            playerInCameraBounds = boxInBounds(player.hitBox, cameraBounds);
        }
        if (1 != 0) {
            MathUtil.profileBegin("ActorLists_UpdateAllList");
        }
        updateAllLists();
        if (1 != 0) {
            MathUtil.profileEnd("ActorLists_UpdateAllList");
        }
        if (1 != 0) {
            MathUtil.profileBegin("ActorLists_UpdateAI");
        }
        updateActors();
        if (1 != 0) {
            MathUtil.profileEnd("ActorLists_UpdateAI");
        }
    }
}
