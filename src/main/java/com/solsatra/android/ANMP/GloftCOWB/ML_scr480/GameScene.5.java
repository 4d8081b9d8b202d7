package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameScene extends MathUtil {
    public static GameController g_controller;
    public static Actor g_cameraTarget;
    public static int g_levelId;
    public static int[] g_values;
    public static int g_mode;
    public static int g_cacheModel;
    public static int g_loadType;
    public static int[] itemQueue;
    public static SpawnPoint g_spawnPoint;
    public static int g_step;
    public static boolean g_flag;
    public static Command[] modelPool;
    public static Command[] commandPool;
    public static String dialogKey;
    public static short[] g_shortData;
    public static boolean g_ready;
    public static int g_timer;
    public static int g_timerMax;
    public static int g_timerStep;
    public static boolean needsRedraw;
    public static int dialogId;
    public static String dialogText;
    public static int dialogIndexA;
    public static int dialogIndexB;
    public static boolean dialogIsChoice;
    public static int dialogWidth;
    public static int dialogStyleValue;
    public static int rowBase;
    public static int cellWidth;
    public static int dialogActive;
    public static int[] g_cameraData;
    private static byte[] g_levelRenderList;
    public static byte[] g_levelPropsList;
    public static int g_cameraOffX;
    public static int g_cameraOffY;
    public static int g_cameraPosX;
    public static int g_cameraPosY;
    public static int g_cameraShiftX;
    public static int g_cameraShiftY;
    public static DialogBox g_dialog;
    static PlayerCharacter g_player;
    static Actor g_exit;
    static Actor g_keyItem;
    static Actor arrowObject;
    static byte[][] g_globalCache = new byte[0][];
    static byte[][] g_fontCache = new byte[0][];
    static byte[][] g_spriteCache = {{21, 40}};
    static byte[][] g_levelTileCache = new byte[0][];
    static byte[] g_rawData = new byte[0];
    static byte[] g_extraData = new byte[0];
    public static int currentLanguage = -1;
    public static final String[] g_language = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static int[] g_levelDelta = new int[4];
    public static boolean g_cameraFollows = true;
    public static int[] cameraModes = new int[5];
    public static int g_ritualType = -1;
    public static int g_bgType = -1;
    public static boolean g_isMirrored = false;
    public static boolean g_levelOpened = false;
    public static int g_speed = 1;
    public static int g_speedScale = 1;
    public static boolean g_drawMouse = false;
    public static boolean g_showHud = true;
    public static long g_startTime = System.currentTimeMillis();
    public static String[] strings = null;
    public static int[] g_itemBackup = new int[20];
    public static final int[] g_animIds = {37, 38, 39};
    public static final int[] bonusTiles = {6, 7};
    private static int letterboxSizeA = 0;
    private static int drawDepth = 0;
    public static int difficulty2;
    static String g_currentTextKey;
    private static int g_cameraType;
    public static int[] g_cameraBoundsMin;
    public static int[] g_cameraBoundsMax;
    public static int[] g_cameraLocks;
    private static int shakeTime;
    private static int shakeX;
    private static int shakeY;
    static int g_cameraLockLeft;
    static int g_cameraLockTop;
    static int g_cameraLockRight;
    static int g_cameraLockBottom;
    public static int g_counter;
    public static int g_pendingTransition;
    public static boolean g_showTransition;
    public static int g_pendingTransitionCounter;
    static short[][][] g_textStyles;
    static short[][] cellSprites;
    static Sprite[] cellActors;

    public static void loadLevel() {
        if (canLoadLevel() && g_levelRenderList != null) {
            setOrigin(MathUtil.readShort(g_levelPropsList, 0), MathUtil.readShort(g_levelPropsList, 2));

            g_levelId = MathUtil.readShort(g_levelPropsList, 4);

            cameraModes[0] = MathUtil.readInt(g_levelPropsList, 8);
            cameraModes[2] = MathUtil.readInt(g_levelPropsList, 16);
            cameraModes[3] = MathUtil.readInt(g_levelPropsList, 20);

            g_ritualType = MathUtil.readShort(g_levelPropsList, 26);
            g_bgType = MathUtil.readShort(g_levelPropsList, 28);

            final short numRenderList = MathUtil.readShort(g_levelPropsList, 30);
            int currentListStartIndex = 0;
            short rSize = 0;
            // The render list is a run of records: one unsigned length byte, then that many
            // little-endian 16-bit values; a truncated record throws
            // ArrayIndexOutOfBoundsException.
            while (currentListStartIndex < g_levelRenderList.length) {
                rSize = (short) (g_levelRenderList[currentListStartIndex++] & 255);
                short l[] = new short[rSize];
                for (short idx = 0; idx < rSize; ++idx) {
                    l[idx] = (short) ((g_levelRenderList[currentListStartIndex++] & 255) | ((g_levelRenderList[currentListStartIndex++] & 255) << 8));
                }

                // Check if we need to create an instance of this GameActor
                short iType = l[1];
                // Only the first props entry whose type matches l[1] is used; every path through
                // the body ends in break, so one actor is made per render record at most.
                for (short idx = 0; idx < numRenderList; ++idx) {
                    // Each props entry is 18 bytes starting at offset 32, after the header fields
                    // read above; entry k starts at 32 + 18*k, so entry 2 starts at 68.
                    final int i = idx * 18 + 32;
                    if (iType != MathUtil.readShort(g_levelPropsList, i + 0)) {
                        continue;
                    }

                    final Actor o = Actor.createFromType(l[0], l);
                    o.screenX = 0;
                    o.screenY = 0;

                    if (o.kind == 0) {
                        g_player = (PlayerCharacter) o;
                        g_player.enterIdle();
                        g_player.resetBoundsA();
                    }

                    if (isDialogOpen() && o.kind == 33 && !o.isAlive()) {
                        g_keyItem = o;
                    }

                    if (o.kind == 37) {
                        g_exit = o;
                    }

                    if (o.kind == 22 && o.params[2] > 0) {
                        arrowObject = o;
                    }

                    if (difficulty2 != 3) {
                        // Positions are stored in fixed point with 8 fractional bits: a stored 100
                        // becomes 25600.
                        o.posX = MathUtil.readShort(g_levelPropsList, i + 2) << 8;
                        o.posY = MathUtil.readShort(g_levelPropsList, i + 4) << 8;
                    } else {
                        // Coordinates are stored as unsigned 16-bit values in this mode
                        final short x = MathUtil.readShort(g_levelPropsList, i + 2);
                        final short y = MathUtil.readShort(g_levelPropsList, i + 4);
                        // Adding 65536 turns a negative short back into its unsigned value, so a
                        // stored -1 becomes 65535 and then 65535 << 8.
                        if (x < 0) {
                            o.posX = (x + 65536) << 8;
                        } else {
                            o.posX = (x << 8);
                        }
                        if (y < 0) {
                            o.posY = (y + 65536) << 8;
                        } else {
                            o.posY = (y << 8);
                        }
                    }

                    final short id = MathUtil.readShort(g_levelPropsList, i + 6);

                    o.state = MathUtil.readShort(g_levelPropsList, i + 8);
                    o.flags2 = MathUtil.readInt(g_levelPropsList, i + 10);

                    final short param = MathUtil.readShort(g_levelPropsList, i + 14);

                    o.layer = MathUtil.readShort(g_levelPropsList, i + 16);

                    // Animation setup failures are swallowed so one bad entry does not stop the
                    // rest of the level from loading.
                    try {
                        if (o.kind >= 0 && o.kind < 100 && !o.isType2(o.kind)) {
                            o.setAnimation(id, param);
                        }
                    } catch (Exception e) {
                    }

                    if (o.kind == 0) {
                        // A saved spawn point overrides the position just read from the props
                        // entry, so this must stay after the coordinate block.
                        if (g_spawnPoint != null) {
                            o.posX = g_spawnPoint.x;
                            o.posY = g_spawnPoint.y;
                        }
                        if (o.state == 57 || o.state == 58) {
                            // An existing key item is reused as the rider; otherwise a new linked
                            // actor is spawned at the player position.
                            if (g_keyItem != null) {
                                ((PlayerCharacter) o).attachRider(g_keyItem);
                            } else {
                                final Actor OBJ = o.spawnLinked(o.posX, o.posY, 1, 1, true);
                                ((PlayerCharacter) o).attachRider(OBJ);
                            }
                        } else {
                            if (o.state == 60 || o.state == 61 || o.state == 62 || o.state == 70 || o.state == 71 || o.state == 72) {
                                final Actor OBJ = o.spawnAt(o.posX, o.posY, 1, true);
                                ((PlayerCharacter) o).attachRider(OBJ);
                            }
                        }
                        break;
                    }

                    if (o.kind == 38) {
                        if (o.state == 1 || o.state == 2 || o.state == 5) {
                            o.loadBoxes(1);
                            o.params[12] = o.areaBox[3];
                        }
                        break;
                    }

                    if (o.kind == 15) {
                        // A negative slot means no level parameters apply, and -1 marks both
                        // params as unset.
                        final int slot = o.toSlotIndex(id);
                        if (slot >= 0) {
                            final int AX = LevelData.g_levelParams[slot * 6 + 0];
                            final int AY = LevelData.g_levelParams[slot * 6 + 1];
                            o.params[11] = AX;
                            o.params[12] = AY;
                        } else {
                            o.params[11] = -1;
                            o.params[12] = -1;
                        }
                        break;
                    }

                    if (o.kind == 20) {
                        o.stop();
                        if (o.params[5] == 5) {
                            o.childList = Actor.findEntity(o.params[9]);
                        }
                        break;
                    }

                    if (o.kind == 8) {
                        o.state = 0;
                        break;
                    }
                    break;
                }
            }
            // Camera focus and type are reset only after every actor exists, because camera type 0
            // reads g_player on the next update.
            setCameraFocus(0);
            setCameraType(0);
        }
    }

    public static void clearCurrentText() {
        g_currentTextKey = null;
    }

    public static String formatTime(int time) {
        String formatted = "";
        // Times are clamped: zero or less shows 00:00 and an hour or more shows 59:59; 125 seconds
        // gives 02:05.
        if (time <= 0) {
            formatted = "00" + ':' + "00";
        } else if (time >= 3600) {
            formatted = "59" + ':' + "59";
        } else {
            int minutes = time / 60;

            if (minutes <= 0) {
                formatted = "00" + ':';
            } else if (minutes < 10) {
                formatted = "0" + Integer.toString(minutes) + ':';
            } else {
                formatted = Integer.toString(minutes) + ':';
            }
            time = time % 60;
            if (time <= 0) {
                formatted += "00";
            } else if (time < 10) {
                formatted += "0" + Integer.toString(time);
            } else {
                formatted += Integer.toString(time);
            }
        }
        return formatted;
    }

    public static void unlockShake() {
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
    }

    /**
     * The offset flips sign every frame while shakeTime is positive, so the view jitters around
     * its rest position and then settles at zero.
     */
    private static void shake() {
        if (shakeTime > 0) {
            shakeX = -shakeX;
            shakeY = -shakeY;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        shakeTime--;
    }

    public static void updateCamera() {
        // Update position
        switch (g_cameraType) {
            case 0:
                // The player position is converted from fixed point to pixels and centered on a
                // 480x320 view, hence the offsets of 240 and 160.
                setOrigin((g_player.posX >> 8) - 240, (g_player.posY >> 8) - 160);
                setCameraStep(1);
                setScrollFlags(15);
                if (!g_player.isClimbing() && !g_player.isFlying()) {
                    setCameraType(1);
                } else {
                    setCameraType(7);
                }
                // Type 0 is a one-shot setup: it picks the follow type, clears locks and snaps the
                // origin before later frames run type 1 or 7.
                resetValues(g_cameraLocks);
                resetCamera();
                applyCameraLocks();
                setOrigin(g_cameraPosX, g_cameraPosY);
                break;
            case 1:
                updateCameraTarget();
                break;
            case 2:
            case 4:
            case 6:
                break;
            case 3:
            case 5:
                centerCamera();
                break;
            case 7:
                if (g_dialog != null && g_dialog.isPlaying()) {
                    g_cameraPosX = (g_player.posX >> 8) - 120;
                    g_cameraPosY = (g_player.posY >> 8) - 240;
                    break;
                }
                g_cameraPosY = (g_player.posY >> 8) - 240;
                break;
            case 8:
                // 61440 is 240 pixels in fixed point, so this is the same half-width offset
                // applied before the shift.
                g_cameraPosX = (g_player.posX - 61440) >> 8;
                g_cameraPosY = (g_player.posY >> 8) - 240;
                break;
            default:
                MathUtil.debugAssert(false, "Unknow Camera Type!!!!!");
                break;
        }

        if (!hasDifficultyFlag(256) && !hasDifficultyFlag(512) && !hasDifficultyFlag(2048)) {
            if (hasDifficultyFlag(1024)) {
                applyCameraLocks();
                updateScroll();
                // Auto-scrolling background layers wrap around their width
                if (g_dialog == null || !g_player.hasFlag(536870912)) {
                    g_cameraData[12] += g_cameraData[16];
                    g_cameraData[14] += g_cameraData[18];
                }
                // A single subtraction wraps correctly only while each step in g_cameraData[16]
                // and [18] is smaller than the layer width.
                if (g_cameraData[12] >= Sprite.getLayerWidth(3)) {
                    g_cameraData[12] -= Sprite.getLayerWidth(3);
                }
                if (g_cameraData[14] >= Sprite.getLayerWidth(4)) {
                    g_cameraData[14] -= Sprite.getLayerWidth(4);
                }
                Sprite.setLayerPosition(0, 0, g_cameraOffY);
                Sprite.setLayerPosition(3, g_cameraData[12], g_cameraOffY);
                Sprite.setLayerPosition(1, g_cameraOffX, g_cameraOffY);
                Sprite.setLayerPosition(4, g_cameraData[14], g_cameraOffY);
            }
        } else {
            applyCameraLocks();
            updateScroll();

            if (g_cameraTarget != null) {
                // Scroll the layers relative to a game object
                Sprite.setLayerPosition(0, g_cameraTarget.params[11], g_cameraTarget.params[12]);
            } else {
                int x = g_cameraOffX;
                int y = g_cameraOffY;
                if (hasDifficultyFlag(1)) {
                    if (isDialogOpen()) {
                        if (g_cameraFollows) {
                            g_cameraData[11]++;
                        }
                        x = g_cameraData[11] + g_cameraShiftX + shakeX;
                    } else {
                        // Dividing by 5 scrolls the background at a fifth of the foreground speed
                        // for parallax.
                        x = g_cameraOffX / 5;
                    }
                    y = g_cameraOffY / 5;
                }
                Sprite.setLayerPosition(0, x, y + DialogBox.verticalOffset);
            }
            Sprite.setLayerPosition(1, g_cameraOffX, g_cameraOffY + DialogBox.verticalOffset);

            if (hasDifficultyFlag(2048)) {
                Sprite.setLayerPosition(4, g_cameraOffX, g_cameraOffY + DialogBox.verticalOffset);
            }

            if (hasDifficultyFlag(2)) {
                Sprite.setLayerPosition(2, g_cameraOffX, g_cameraOffY + DialogBox.verticalOffset);
            }
        }

        // Visible area
        g_cameraBoundsMin[1] = g_cameraOffY << 8;
        g_cameraBoundsMin[0] = g_cameraOffX << 8;
        g_cameraBoundsMin[3] = (g_cameraOffY + 320) << 8;
        g_cameraBoundsMin[2] = (g_cameraOffX + 480) << 8;
        // Visible area extended by a margin
        g_cameraBoundsMax[1] = (g_cameraOffY - 45 * 320 / 100) << 8;
        g_cameraBoundsMax[0] = (g_cameraOffX - 45 * 480 / 100) << 8;
        g_cameraBoundsMax[3] = (g_cameraOffY + 320 + 144) << 8;
        g_cameraBoundsMax[2] = (g_cameraOffX + 480 + 216) << 8;
    }

    public static boolean isButtonPressed(int key) {
        // Each logical key is widened to a mask that also includes an alternate key bit, so either
        // binding counts as held.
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
        return isKeyHeld(key);
    }

    private static void applyCameraLocks() {
        // Apply any locks
        g_cameraLockLeft = g_cameraData[7];
        g_cameraLockTop = g_cameraData[9];
        g_cameraLockRight = g_cameraData[8];
        g_cameraLockBottom = g_cameraData[10];
        // Camera types 2 and 5 ignore the extra locks and use only the level bounds from
        // g_cameraData.
        if (g_cameraType != 2 && g_cameraType != 5) {
            if (g_cameraLocks[0] != 0) {
                // A lock value of zero means unset, so a lock cannot be placed exactly at
                // coordinate 0.
                g_cameraLockLeft = clampValue(g_cameraLocks[0], g_cameraData[7], g_cameraData[8]);
            }
            if (g_cameraLocks[1] != 0) {
                g_cameraLockTop = clampValue(g_cameraLocks[1], g_cameraData[9], g_cameraData[10]);
            }
            if (g_cameraLocks[2] != 0) {
                g_cameraLockRight = clampValue(g_cameraLocks[2], g_cameraData[7], g_cameraData[8]);
            }
            if (g_cameraLocks[3] != 0) {
                g_cameraLockBottom = clampValue(g_cameraLocks[3], g_cameraData[9], g_cameraData[10]);
            }
        }
        // Set the camera position
        g_cameraPosX = clampValue(g_cameraPosX, g_cameraLockLeft, g_cameraLockRight) + g_cameraShiftX + shakeX;
        g_cameraPosY = clampValue(g_cameraPosY, g_cameraLockTop, g_cameraLockBottom) + g_cameraShiftY + shakeY;
    }

    public static void beginTransition(int e) {
        hideHud();
        g_pendingTransition = e;
        g_showTransition = true;
        // The transition fires after 10 ticks of tickTransition; clearing it to -1 afterwards
        // stops the counter from ever reaching zero again.
        g_pendingTransitionCounter = 10;
    }

    public static void centerCameraOnPlayer() {
        setOrigin((g_player.posX >> 8) - 180, (g_player.posY >> 8) - 240);
    }

    public static void tickTransition(int e) {
        if (g_showTransition) {
            g_pendingTransitionCounter--;
            if (g_pendingTransitionCounter == 0) {
                handleKey(g_pendingTransition, e);
                g_showTransition = false;
                g_pendingTransition = -1;
                g_pendingTransitionCounter = -1;
            }
        }
    }

    public static byte resolveCacheIndex(byte a) {
        byte cacheIndex = -1;
        if (g_cacheModel == 1) {
            // Load types 13 to 56 map the code directly, while tile and font indexes are offset
            // past the cache pools that come before them in one combined index space.
            if (g_loadType >= 13 && g_loadType < 57) {
                cacheIndex = mapByteCode(a);
            } else if (g_loadType == 3) {
                final byte e = findIndexByFirstByte(g_levelTileCache, a);
                MathUtil.log("......................... cache pool tile: " + e);

                if (e != -1) {
                    // The sum is cast to byte, so the combined pool must hold fewer than 128
                    // entries or the index wraps negative.
                    cacheIndex = (byte) (e + g_globalCache.length + g_fontCache.length + g_spriteCache.length);
                }
            }
        } else if (g_cacheModel == 0 && g_loadType == 2) {
            final byte e = findIndexByFirstByte(g_fontCache, a);
            MathUtil.log("......................... cache pool font: " + e);
            if (e != -1) {
                cacheIndex = (byte) (e + g_globalCache.length);
            }
        } else {
            MathUtil.log("......................... cache pool common: " + findIndexByFirstByte(g_globalCache, a));
            cacheIndex = findIndexByFirstByte(g_globalCache, a);
        }

        return cacheIndex;
    }

    /**
     * Returns 0 for no hit, 2 when one intersection lies inside segment A's bounding range, and 4
     * when both do; with one hit it is always moved to slot 0.
     */
    static int checkTileCollision(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        final int hit = MathUtil.intersectSegments(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);

        if (hit == 0) {
            return 0;
        }

        int count = 0;
        if (inRange(MathUtil.intersectionPoints[0][0], ax1, ax2) && inRange(MathUtil.intersectionPoints[0][1], ay1, ay2)) {
            count++;
        }
        if (inRange(MathUtil.intersectionPoints[1][0], ax1, ax2) && inRange(MathUtil.intersectionPoints[1][1], ay1, ay2)) {
            if (count == 0) {
                MathUtil.intersectionPoints[0][0] = MathUtil.intersectionPoints[1][0];
                MathUtil.intersectionPoints[0][1] = MathUtil.intersectionPoints[1][1];
            }
            count++;
        }

        // Zero points in range still returns 0 even when the lines meet outside the segment.
        return ((count == 1) ? 2 : ((count == 0) ? 0 : 4));
    }

    /**
     * After the packed shorts, the header holds two 16-bit values and five unsigned bytes, so the
     * offset advances by 9 and the new offset is returned.
     */
    static int readSpriteHeader(byte data[], int off, short out[]) {
        off = readPackedShorts(data, off, out);
        out[5] = MathUtil.readShort(data, off);
        off += 2;
        out[6] = MathUtil.readShort(data, off);
        off += 2;
        out[7] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[8] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[9] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[10] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[11] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        return off;
    }

    public static Actor createSprite(int x, int y, int w, int h) {
        short tmp[] = new short[6];
        tmp[0] = 7;
        tmp[1] = -1;
        // Coordinates come in fixed point and are stored as pixels, while width and height are
        // stored as given.
        tmp[2] = (short) (x >> 8);
        tmp[3] = (short) (y >> 8);
        tmp[4] = (short) (w);
        tmp[5] = (short) (h);
        return Actor.createFromType(7, tmp);
    }

    public static String languageSuffix(int langId) {
        final String suffix;
        switch (langId) {
            case 1:
                suffix = "/FR";
                break;
            case 2:
                suffix = "/DE";
                break;
            case 3:
                suffix = "/ES";
                break;
            case 4:
                suffix = "/IT";
                break;
            case 5:
                suffix = "/BR";
                break;
            case 6:
                suffix = "/PT";
                break;
            default:
                suffix = "/EN";
        }
        return suffix;
    }

    public static final String stripAccents(String text) {
        if (text == null) {
            return null;
        }
        final int size = text.length();
        for (int i = 0; i < size; i++) {
            switch (text.charAt(i)) {
                case '!':
                case ':':
                case '?': {
                    // A space before punctuation is replaced by the masculine ordinal sign
                    if (i > 0 && text.charAt(i - 1) == ' ') {
                        text = text.substring(0, i - 1) + (char) 186 + text.substring(i, size);
                    }
                    break;
                }
                case 192:
                case 193:
                case 194:
                case 195:
                    // Each replacement keeps the string length unchanged, so the loop bound size
                    // stays valid.
                    text = text.substring(0, i) + (char) 65 + text.substring(i + 1, size);
                    break;
                case 199:
                    text = text.substring(0, i) + (char) 67 + text.substring(i + 1, size);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    text = text.substring(0, i) + (char) 69 + text.substring(i + 1, size);
                    break;
                case 206:
                case 207:
                    text = text.substring(0, i) + (char) 73 + text.substring(i + 1, size);
                    break;
                case 212:
                    text = text.substring(0, i) + (char) 79 + text.substring(i + 1, size);
                    break;
                case 219:
                case 217:
                    text = text.substring(0, i) + (char) 85 + text.substring(i + 1, size);
                    break;
            }
        }
        return text;
    }

    public static void loadLanguage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("/RECORD_LANG", true);
            new StringBuffer().append("rs.getNumRecords() =").append(rs.getNumRecords()).toString();
            // With no saved record the default language is used; otherwise record 1 holds the
            // language as a big-endian int.
            if (rs.getNumRecords() <= 0) {
                resetLanguageDefault();
            } else {
                final byte b[] = rs.getRecord(1);
                currentLanguage = new DataInputStream(new ByteArrayInputStream(b)).readInt();
                new StringBuffer().append("s_currentLang = ").append(currentLanguage).toString();
            }
        } catch (Exception ex) {
            new StringBuffer().append("Error: ").append(ex).toString();
        }

        // rs stays null if opening failed, and the resulting exception is ignored here.
        try {
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    static void loadTileImage(int textId, int row, int column, int x, int y) {
        drawTextStyled(getText(textId), row, g_textStyles[row][column], x, y, -1, false);
    }

    public static void startDialog(int id, int dialogSize, boolean useCamera) {
        dialogActive = 1;
        dialogIsChoice = useCamera;

        dialogId = id;
        dialogText = getText(id);
        dialogIndexA = -1;
        dialogIndexB = dialogIndexA;

        dialogStyleValue = dialogSize;
        dialogKey = modelPool[7].wrapText(dialogText, 430);
        modelPool[7].setText(dialogKey);

        Command dialogCommand2 = modelPool[7];
        dialogWidth = Command.getTextWidth();

        needsRedraw = true;

        setupLevel(-1, bonusTiles, 5);
    }

    static void allocateCaches(int x, int y, int c[]) {
        // Sprites get four cells per entry of c and the short arrays twice that; three entries
        // give 12 and 24.
        int DF = c.length * 4;
        final int te = c.length * 4 + DF;

        cellActors = new Sprite[DF];
        cellSprites = new short[te][];
    }

    public static void setTileIndexes(int itemsCount, int[] indexes, int size) {
        itemQueue = indexes;
        cellWidth = indexes.length;
        rowBase = cellWidth;
        // indexes must have at most 20 entries, the size of g_itemBackup.
        for (int i = 0; i < cellWidth; i++) {
            g_itemBackup[i] = indexes[i];
        }

        setDialogWidth(itemsCount, size);
    }

    static void placeSprite(int actorType, short[] instance, int x1, int y1) {
        int x = instance[2];
        x = x + x1;

        int y = instance[3];
        y = y + y1;

        final short w = instance[5];
        final short h = instance[6];
        MathUtil.setCurrentColor((instance[7] & 0xff) << 16 | (instance[8] & 0xff) << 8 | instance[9] & 0xff);
        MathUtil.fillCurrentRect(x, y, w, h);
    }

    public static void drawLetterbox(Graphics g) {
        if (drawDepth != 0) {
            g.setColor(0);
            // letterboxSizeA is scaled by 10, so a value of 16 draws 160-pixel bars, covering the
            // full 320-pixel height.
            final int size = letterboxSizeA * 160 / 16;
            MathUtil.fillRect(g, 0, 0, 480, size);
            MathUtil.fillRect(g, 0, 320 - size, 480, size);
        }
    }

    public static void loadStrings(String path, int npcV) {
        MathUtil.openResource(path);
        MathUtil.seekEntry(npcV);
        strings = null;
        MathUtil.beginEntry();
        final int count = MathUtil.readStreamInt();
        strings = new String[count];
        final int[] offsets = new int[count];
        for (int n = 0; n < count; n++) {
            offsets[n] = MathUtil.readStreamInt();
        }

        // Offsets are cumulative end positions, so the last one is the total byte size and string
        // i spans from the previous end to its own; a count of zero throws here.
        final int totalSize = offsets[count - 1];
        final byte bytes[] = new byte[totalSize];
        MathUtil.readStreamBytes(bytes, 0, totalSize);

        MathUtil.closeResource();

        try {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    strings[i] = new String(bytes, 0, offsets[i], "UTF-8");

                } else {
                    strings[i] = new String(bytes, offsets[i - 1], offsets[i] - offsets[i - 1], "UTF-8");
                }
            }

            // Accents are stripped only when the language code is found within "EN".
            if ("EN".indexOf(GameScreen.g_game.getLanguageCode(2)) >= 0) {
                for (int i = 0; i < count; i++) {
                    strings[i] = stripAccents(strings[i]);
                }
            }
        } catch (Exception ex) {
        }
    }
}
