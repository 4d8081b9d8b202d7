package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    public static int stage;
    public static int focusSlot;
    public static int scrollOffset;
    private static int itemCount;
    public static int menuVisibleCount;
    private static String currentText;
    private static long frameTick;
    private static short[] shortBuffer;
    private static int detailMax;
    private static int phase;
    public static int scrollX;
    public static int cameraX;
    public static int cameraY;
    private static int delayTicks;
    private static int windStrength;
    private static int windTimer;
    private static InputStream packStream;
    private static boolean streamMarkable;
    private static String resourceName;
    private static int resourceIndex;
    private static int chunkSize;
    private static int[] resourceOffsets;
    private static String pendingName;
    private static byte[] packBytes;
    private static int packOffset;
    private static int bytesRead;
    private static short flashFrames;
    private static Sprite fxLayer;
    static ActorState player;
    static Actor focusSprite;
    static Actor dialogSprite;
    static Actor listB;
    private static int screenWidth2 = 400;
    private static int[][] effectParams;
    private static byte[][] animFrames;
    private static byte[][] fontPool;
    private static byte[][] animTables;
    private static byte[][] auxTilePool;
    private static byte[] boolSpritesE;
    private static byte[] boolSpritesF;
    private static byte[] boolSpritesG;
    public static int pageNumber;
    private static int deathCount;
    private static int leftPrompt;
    private static int menuBottom;
    private static boolean menuChanged;
    private static int[] itemFlags;
    private static boolean flagA;
    private static boolean flagB;
    private static int[] menuLayoutA;
    private static int[] menuLayoutD;
    private static int[] menuLayoutE;
    public static int fadeLevel;
    private static String currentText2;
    private static boolean inputLocked;
    private static boolean spriteSizeSmall;
    public static int pendingSpriteType;
    public static int pendingExtra;
    private static boolean hasItem;
    private static int bonusIndex;
    public static int bonusMask;
    private static final int[] snowSpeeds;
    private static boolean flagY;
    private static int flakeInterval;
    private static int flakeTimer;
    private static int flakeCount;
    private static int[] flakeX;
    private static int[] flakeY;
    private static int[] flakeColor;
    private static byte[] flakeSize;
    private static boolean flakesInitialized;
    private static boolean hudDirty;
    private static final int[] sparkColors;
    static short[][][] tileData;

    public static Actor createSprite(int type, int slot, int x, int y, int width, int height, int layer, boolean flip, int offset) {
        prepareSpriteType(type);
        int step;
        // Step is the spawn speed that scales the cos/sin direction: 7 for a small sprite, 3 for
        // type 30, 28 otherwise.
        if (spriteSizeSmall) {
            step = 7;
        } else {
            step = type == 30 ? 3 : 28;
        }
        int dirX = cosFixed(slot) * step;
        int dirY = step * sinFixed(slot);
        // The small-size request holds for one spawn only and is cleared once consumed.
        spriteSizeSmall = false;
        int moveX = offset + dirX;
        int depth = randomRange(Dimensions.layerFront, Dimensions.layerTop);
        int roll = randomRange(0, 100);
        int anchor_x = -1;
        int anchor_y = -1;
        boolean shouldTrack = false;

        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 8) || (type == 34)) {
            // When the player's linked actor is on the middle layer, these types pick the
            // middle-to-front band 70% of the time.
            if ((player.linkedActor != null) && (player.linkedActor.layer == Dimensions.layerMiddle)) {
                depth = roll < 70 ? randomRange(Dimensions.layerMiddle, Dimensions.layerFront) : randomRange(Dimensions.layerFront, Dimensions.layerTop);
            }
            if (type == 0 || type == 1 || type == 2 || type == 3 || type == 34) {
                shouldTrack = true;
            }
        } else if ((type == 22) || (type == 23)) {
            int facingDir = moveX < 0 ? -1 : 1;
            // Types 22 and 23 spawn at a fixed offset ahead of the player on the side the motion
            // points to; the offset is shifted left by 8 to match the 8-bit fixed-point anchor
            // coordinates.
            anchor_x = (facingDir * Dimensions.spawnOffset << 8) + player.getAnchorX(1);
            anchor_y = player.getAnchorY(1);
        } else if ((type == 7) || (type == 11) || (type == 15) || (type == 14) || (type == 19) || (type == 21)) {
            if (player.layer == Dimensions.layerMiddle) {
                depth = roll < 90 ? randomRange(Dimensions.layerBack, Dimensions.layerFront) : randomRange(Dimensions.layerFront, Dimensions.layerTop);
            }
        }

        // Tracking types anchor to the focus sprite's current position, read at spawn time.
        if (shouldTrack) {
            anchor_x = focusSprite.posX;
            anchor_y = focusSprite.posY;
        }
        if (flip) {
            setLayer(2, 2, 5);
        }
        return createObject(type, x, y, depth, moveX, dirY, width, height, layer, slot, anchor_x, anchor_y);
    }

    public static Actor createIconSprite(int x, int y, int icon, boolean flip) {
        playSound(28, 1);
        short[] ss = new short[12];
        ss[0] = 108;
        ss[1] = -1;
        ss[2] = (short) fromFixed(x);
        ss[3] = (short) fromFixed(y);
        ss[4] = 20;
        ss[5] = 12;
        ss[8] = (short) StepConstants.iconRangeStart;
        ss[9] = (short) StepConstants.iconRangeEnd;
        ss[10] = (short) icon;
        ss[11] = (short) StepConstants.iconSpeed;
        if (flip) {
            // Bit 0 of the flags word marks the flip, and the horizontal speed is negated so the
            // icon moves the other way.
            ss[5] |= 1;
            ss[11] = (short) (-ss[11]);
        }
        Actor actor = Actor.create(108, ss);
        // params keep the spawn position in whole pixels, dropping the 8 fractional bits.
        actor.params[0] = (short)(actor.posX >> 8);
        actor.params[1] = (short)(actor.posY >> 8);
        return actor;
    }

    private static Sprite2 loadFrameBitmap(int frameId, int param2, int param3, int param4, boolean param5, boolean param6, boolean param7) {
        byte finalIndex;
        boolean hasValues = false;
        
        byte index = findCacheIndex((byte)frameId);
        
        if (index != -1) {
            hasValues = true;
        }
        else {
            if (phase == 0) {
                hasValues = containsTile(boolSpritesF, (byte)frameId);
            } else if (phase == 1) {
                if (scrollX == 3) {
                    hasValues = containsTile(boolSpritesE, (byte)frameId);
                } else if (scrollX >= 13 && scrollX < 52) {
                    hasValues = containsTile(boolSpritesG, (byte)frameId);
                }
            }
        }
        
        // Pooled frames never build per-palette caches or release module data, since they are
        // served through the shared pool below.
        if (hasValues) {
            param5 = false;
            param6 = false;
        }
        
        Sprite2 sprite = new Sprite2();
        sprite.loadData(getFrameData(frameId), 0);
        
        // apply the requested palette operation to every palette selected in the mask
        int counter = 0;
        // Bit n of the mask selects palette n; the loop stops once no higher bits remain or the
        // sprite runs out of palettes.
        while ((param2 >> counter) != 0) {
            if (counter < sprite.paletteCount) {
                if (((param2 >> counter) & 1) != 0) {
                    switch (param3) {
                        case 0:
                            break;
                        case 1:
                            sprite.recolorPalette(counter, param4);
                            break;
                        case 2:
                            sprite.grayscalePalette(counter);
                            break;
                        case 3:
                            sprite.shiftPalette(counter, param4);
                            break;
                        case 4:
                            if (sprite.palettes != null) {
                                int[] buffer = sprite.palettes[counter];
                                for (int i = 0; i < buffer.length; i++) {
                                    // Case 4 replaces only the alpha byte of pure-black entries
                                    // with the low byte of param4, e.g. param4 = 0x80 turns
                                    // 0x00000000 into 0x80000000.
                                    if ((buffer[i] & 0xFFFFFF) == 0) {
                                        buffer[i] = (param4 << 24) | (buffer[i] & 0xFFFFFF);
                                    }
                                }
                            }
                            break;
                    }
                    if (param5) {
                        sprite.buildPaletteCache(counter, 0, -1, -1);
                    }
                }
                counter++;
            } else {
                break;
            }
        }
        
        if (param5 && param6) {
            sprite.releaseModuleData();
        }
        
        // The combined cache index spans four pools in order (animFrames, fontPool, animTables,
        // auxTilePool), so the index is rebased by subtracting the lengths of the pools before it.
        finalIndex = findCacheIndex((byte)frameId);
        if (finalIndex != -1) {
            byte poolSize;
            if (finalIndex < animFrames.length) {
                // Element [1] of a pool entry holds its pool size.
                poolSize = animFrames[finalIndex][1];
            } else if (finalIndex < animFrames.length + fontPool.length) {
                poolSize = fontPool[finalIndex - animFrames.length][1];
            } else if (finalIndex < animFrames.length + fontPool.length + animTables.length) {
                poolSize = animTables[finalIndex - animFrames.length - fontPool.length][1];
            } else {
                poolSize = auxTilePool[finalIndex - animFrames.length - fontPool.length - animTables.length][1];
            }
            Sprite2.initPool(finalIndex, poolSize);
            sprite.setPoolIndex(finalIndex);
            new StringBuffer().append(".................... set bool sprite: ").append(finalIndex).append(". poolSize: ").append(poolSize).toString();
        }
        
        return sprite;
    }

    private static Sprite2 loadFrame(int frameId, int param2, boolean param3, boolean param4) {
        return loadFrameBitmap(frameId, param2, 0, 0, param3, param4, false);
    }

    public static final InputStream openResource(Class cls, String name) {
        return GameContext.getResourceAsStream(name);
    }

    private static InputStream openNamedStream(String name, int offset, byte[] byteData, int offsetData) {
        pendingName = name;
        packBytes = null;
        packOffset = 0;

        if (packStream != null) {
            // A different name drops the whole cached pack, while the same name at a different
            // index only closes the stream, so the offset table is kept for reuse.
            if (name == null || name.compareTo(resourceName) != 0) {
                resetStream();
            } else if (resourceIndex != offset) {
                closeStream();
            } else {
                return packStream;
            }
        }

        if (packStream != null) {
            return packStream;
        }

        try {
            String resourcePath;
            // A positive index selects a separate file named "<name>.<index>", e.g. name "data"
            // with index 2 opens "data.2".
            if (offset > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                sb.append(".");
                sb.append(offset);
                resourcePath = sb.toString();
            } else {
                resourcePath = name;
            }

            InputStream stream = openStream(resourcePath);
            resourceIndex = offset;
            streamMarkable = stream.markSupported();

            if (offset == 0) {
                resourceName = resourcePath;
                chunkSize = stream.available();

                int low = stream.read() & 255;
                int high = stream.read() & 255;
                // Pack header: entry count is a little-endian unsigned 16-bit value, e.g. bytes
                // 0x03 0x01 give 3 + (1 << 8) = 259 entries.
                int count = low + (high << 8);
                flashFrames = (short)count;

                stream.available();
                resourceOffsets = new int[count];
                for (int entry = 0; entry < count; entry++) {
                    int byte0 = stream.read() & 255;
                    int byte1 = stream.read() & 255;
                    int byte2 = stream.read() & 255;
                    int byte3 = stream.read() & 255;
                    // Each offset is a little-endian 32-bit value assembled byte by byte, least
                    // significant byte first.
                    resourceOffsets[entry] = byte0 + (byte1 << 8) + (byte2 << 16) + (byte3 << 24);
                }
                // Reading of the base pack starts at the first table offset, whereas a numbered
                // sub-resource is read from its start.
                bytesRead = resourceOffsets[0];
            } else {
                bytesRead = 0;
            }

            packStream = stream;
        } catch (Throwable e) {
        }

        return packStream;
    }

    private static Object readArray(InputStream is) {
        Object obj;
        if (is == null) {
            logError(false, "Mem_ReadArray.is is null");
        }
        try {
            // Header byte layout: high nibble is the element size, bit 3 selects a 16-bit count
            // instead of an 8-bit one, and the low three bits give the kind.
            int header = readUnsignedByte(is);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(is);
            } else {
                count = readUnsignedByte(is);
            }
            switch (kind) {
                case 0: {
                    byte[] bytes = new byte[count];
                    obj = bytes;
                    for (int n = 0; n < count; n++) {
                        bytes[n] = (byte) readUnsignedByte(is);
                    }
                    break;
                }
                case 1: {
                    short[] shorts = new short[count];
                    obj = shorts;
                    if (elementSize == 0) {
                        for (int n = 0; n < count; n++) {
                            // Element size 0 stores shorts as single bytes; the cast to byte
                            // sign-extends, so 0xFF becomes -1 rather than 255.
                            shorts[n] = (byte) readUnsignedByte(is);
                        }
                        break;
                    }
                    for (int n = 0; n < count; n++) {
                        shorts[n] = (short) readUnsignedShort(is);
                    }
                    break;
                }
                case 2: {
                    int[] ints = new int[count];
                    obj = ints;
                    if (elementSize == 0) {
                        for (int n = 0; n < count; n++) {
                            // Same sign-extension applies for ints stored as bytes (size 0) or
                            // shorts (size 1), so negative values survive the narrow encoding.
                            ints[n] = (byte) readUnsignedByte(is);
                        }
                        break;
                    } else if (elementSize == 1) {
                        for (int n = 0; n < count; n++) {
                            ints[n] = (short) readUnsignedShort(is);
                        }
                        break;
                    } else {
                        for (int n = 0; n < count; n++) {
                            // Element size 2 or more reads a full little-endian 32-bit int.
                            ints[n] = (((readUnsignedByte(is) & 255) | ((readUnsignedByte(is) & 255) << 8)) | ((readUnsignedByte(is) & 255) << 16)) | ((readUnsignedByte(is) & 255) << 24);
                        }
                        break;
                    }
                }
                default: {
                    Object[] arrays;
                    // Kinds 3 and above describe nested arrays, and the low two bits pick byte,
                    // short or int as the leaf type.
                    switch (kind & 3) {
                        case 0:
                            // Element size 2 means the children are one-dimensional arrays; any
                            // other size makes them two-dimensional, each child read recursively
                            // with its own header.
                            if (elementSize == 2) {
                                arrays = (Object[]) new byte[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new byte[count][][];
                            obj = arrays;
                            break;
                        case 1:
                            if (elementSize == 2) {
                                arrays = (Object[]) new short[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new short[count][][];
                            obj = arrays;
                            break;
                        default:
                            if (elementSize == 2) {
                                arrays = (Object[]) new int[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new int[count][][];
                            obj = arrays;
                            break;
                    }
                    for (int n = 0; n < count; n++) {
                        arrays[n] = readArray(is);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            logError(false, "Mem_ReadArray.IO error");
            obj = null;
        }
        return obj;
    }

    private static String languageSuffix(int lang) {
        String str;
        switch (lang) {
            case 1:
                str = "/FR";
                break;
            case 2:
                str = "/DE";
                break;
            case 3:
                str = "/ES";
                break;
            case 4:
                str = "/IT";
                break;
            case 5:
                str = "/BR";
                break;
            case 6:
                str = "/PT";
                break;
            default:
                str = "/EN";
                break;
        }
        return str;
    }

    private static String stripAccents(String text) {
        String str3 = text;
        if (text != null) {
            int i2 = str3.length();
            for (int i3 = 0; i3 < i2; i3++) {
                char c = str3.charAt(i3);
                switch (c) {
                    // Each replacement swaps one character for one character, so indexes and the
                    // cached length stay correct.
                    case '\u00C0':
                    case '\u00C1':
                    case '\u00C2':
                    case '\u00C3':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('A').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00C7':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('C').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00C8':
                    case '\u00C9':
                    case '\u00CA':
                    case '\u00CB':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('E').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00CE':
                    case '\u00CF':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('I').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00D4':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('O').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00D9':
                    case '\u00DB':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('U').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case ':':
                    case '?':
                    case '!':
                        if (i3 > 0 && str3.charAt(i3 - 1) == ' ') {
                            str3 = new StringBuffer().append(str3.substring(0, i3 - 1)).append('\u00BA').append(str3.substring(i3, i2)).toString();
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        return str3;
    }

    public static void flashScreen(int param1, int param2, int param3, int param4, int param5) {
        int layer1 = randomRange(0, 2);
        int layer2 = randomRange(1, 2);
        int duration = 13;
        setLayer(layer1, layer2, duration);
    }

    public static void initScrollLayer(int param1, int param2, int param3, int param4, int param5, int param6, int param7) {
        if (param1 < 0) {
            return;
        }
        
        // A zero delay falls back to the default of 20 ticks; a negative first argument leaves
        // everything unchanged.
        if (param1 == 0) {
            delayTicks = 20;
        } else {
            delayTicks = param1;
        }
        
        resetCamera(0);
        setViewport(param4, param5, param6, param7);
        
        if (effectParams == null) {
        }
        effectParams[0][0] = 1;
        
        // Both inputs are clamped to 0..128 and then shifted into a fixed-point value with 10
        // fractional bits, e.g. 128 becomes 131072.
        int value3 = param3 < 0 ? 0 : (param3 > 128 ? 128 : param3);
        effectParams[0][1] = ((value3) << 10);
        
        int value2 = param2 < 0 ? 0 : (param2 > 128 ? 128 : param2);
        effectParams[0][2] = ((value2) << 10);
        
        effectParams[0][3] = 0;
        bonusIndex = 0;
        hasItem = true;
    }

    private static void drawFrameFromBank(int spriteId, int bank, int entry, int x, int y, boolean flip) {
        String resourceName = resolveName(spriteId);
        short[] frameData = tileData[bank][entry];
        drawFrame(resourceName, frameData, x, y, -1, flip);
    }

    public static void setPendingDialog(int param1, int param2, int param3, boolean param4, boolean param5, boolean param6, int param7) {
        pendingSpriteType = param7;
        drawDialogFrame(param1, param2, -1, param4, param5, false, true);
    }

    public static void drawDialogFrame(int param1, int param2, int param3, boolean param4, boolean param5, boolean param6, boolean param7) {
        playSound(28, 1);
        
        if (param6) {
            createActor(param1, param2, 2, 0);
        }
        
        if (param6) {
            if (param7) {
                createActor(param1, param2, 3, 0);
            }
        } else if (pendingSpriteType >= 0) {
            Actor actor;
            
            if (pendingSpriteType == 38) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                actor.depth = 10;
            } else if (pendingSpriteType == 41) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                actor.depth = player.depth;
            } else if (pendingSpriteType == 56) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                fadeLevel = 0;
                actor.flags |= 0x10000;
                setLayer(10, 10, 0xFFFF);
            } else {
                actor = createActor(param1, param2, 3, pendingSpriteType);
            }
            
            // A pending extra value is handed to exactly one actor and then reset.
            if (actor != null && pendingExtra > 0) {
                actor.params[3] = pendingExtra;
                pendingExtra = 0;
            }
        }
        
        setSpriteLayer(param3);
        
        // The full-screen clear runs only without flag 2097152, when requested, and when no sprite
        // layer is given (param3 < 0).
        if (!hasFlag(2097152) && param4 && param3 < 0) {
            bonusMask = 0xFFFFFFFF;
            clearScreen();
        }
        
        if (param5) {
            setLayer(2, 4, 1 << 4);
            showTip(300);
        }
    }

    public static void setCameraBounds(int param1, int param2, boolean param3) {
        leftPrompt = param2;
        menuBottom = param1;
        menuChanged = param3;
    }

    private static void drawShortFrame(int spriteId, int frameIndex, short[] data3, int x, int y) {
        String resourceName = resolveName(spriteId);
        drawFrame(resourceName, data3, x, y, -1, false);
    }

    private static void markItemSelected(int itemId, boolean removeFromList) {
        boolean found = false;
        for (int i = 0; i < itemCount; i++) {
            if (itemFlags[i] == itemId) {
                // The high bit marks an entry as selected while keeping the item id in the lower
                // bits.
                itemFlags[i] |= 0x80000000;
                if (removeFromList) {
                    found = true;
                }
            }
            // After a removal, every later entry shifts down by one, closing the gap.
            if (found) {
                itemFlags[i] = itemFlags[i + 1];
            }
        }
        
        if (found) {
            itemCount--;
            // The focus wraps to the first item when it falls past the shortened list, and
            // scrolling follows so the focused row stays visible.
            if (focusSlot > itemCount) {
                focusSlot = 0;
            }
            if (focusSlot > menuVisibleCount - 1) {
                scrollOffset = focusSlot - (menuVisibleCount - 1);
            }
        }
    }

    private static void loadItemList(int param1, int[] param2, int param3) {
        itemCount = param2.length;
        for (int i = 0; i < itemCount; i++) {
            itemFlags[i] = param2[i];
        }
        resetRange(param1, param3);
    }

    private static void drawStars(ClipTarget g) {
        flakeTimer++;
        if (flakeTimer >= flakeInterval) {
            flakeTimer = 0;
            flakeInterval = snowSpeeds[randomRange(0, 3)];
            flagY = !flagY;
        }
        
        // Sparks are seeded once; hudDirty guards against reseeding on later frames.
        if (!hudDirty) {
            for (int i = 0; i < 100; i++) {
                flakeX[i] = nextRandom();
                flakeY[i] = nextRandom();
                int colorIndex = randomRange(0, sparkColors.length);
                flakeColor[i] = sparkColors[colorIndex];
            }
            hudDirty = true;
        }
        
        // The visible count ramps by one per frame toward 100 or toward 0, depending on the toggle
        // that flips every flakeInterval frames.
        if (flagY) {
            flakeCount++;
            if (flakeCount >= 100) {
                flakeCount = 100;
            }
        } else {
            flakeCount--;
            if (flakeCount <= 0) {
                flakeCount = 0;
            }
        }
        
        for (int i = 0; i < flakeCount; i++) {
            flakeX[i] -= 6;
            flakeY[i] += 12;
            
            // Positions wrap within a view-sized window anchored at the camera, so particles stay
            // on screen while the camera scrolls.
            flakeX[i] = (flakeX[i] - cameraX + Dimensions.viewWidth) % Dimensions.viewWidth + cameraX;
            flakeY[i] = (flakeY[i] - cameraY + Dimensions.viewHeight) % Dimensions.viewHeight + cameraY;
            
            g.setColor(flakeColor[i]);
            drawRect(flakeX[i] - cameraX, flakeY[i] - cameraY, 
                     flakeX[i] - cameraX - 2, 5 + flakeY[i] - cameraY);
        }
    }

    private static void drawRain(ClipTarget g, int color) {
        flakeTimer++;
        if (flakeTimer >= flakeInterval) {
            flakeTimer = 0;
            flakeInterval = snowSpeeds[randomRange(0, 3)];
            flagY = !flagY;
        }
        
        if (!flakesInitialized) {
            for (int i = 0; i < 120; i++) {
                flakeX[i] = nextRandom() % 100 * Dimensions.viewWidth / 100 + cameraX;
                flakeY[i] = nextRandom() % 100 * Dimensions.viewHeight / 100 + cameraY;
                // In rain, flakeColor stores a horizontal drift from -5 to -1 instead of a colour.
                flakeColor[i] = nextRandom() % 5 - 5;
                flakeSize[i] = (byte)(nextRandom() % 2);
            }
            flakesInitialized = true;
        }
        
        if (flagY) {
            flakeCount++;
            if (flakeCount >= 120) {
                flakeCount = 120;
            }
        } else {
            flakeCount--;
            if (flakeCount <= 0) {
                flakeCount = 0;
            }
        }
        
        g.setColor(0xFFFFFFFF);
        
        if (windTimer > 1) {
            windTimer--;
        } else if (windStrength != 0) {
            int sign = windStrength > 0 ? 1 : -1;
            windStrength -= sign;
            windTimer = 3;
            if (windStrength == 0) {
                windTimer = nextRandom() % 30 + 80;
            }
        } else {
            windTimer = nextRandom() % 30 + 80;
            windStrength = randomRange(-3, 3);
        }
        
        for (int i = 0; i < flakeCount; i++) {
            flakeX[i] += flakeColor[i] + windStrength;
            flakeY[i] += 1;
            // Size-0 drops fall two pixels per frame and are drawn as single pixels; the others
            // fall one.
            if (flakeSize[i] == 0) {
                flakeY[i]++;
            }
            
            flakeX[i] = (flakeX[i] + Dimensions.viewWidth - cameraX) % Dimensions.viewWidth + cameraX;
            flakeY[i] = (flakeY[i] + Dimensions.viewHeight - cameraY) % Dimensions.viewHeight + cameraY;
            
            if (flakeSize[i] != 0) {
                drawSegment(g, flakeX[i] - cameraX, flakeY[i] - cameraY, 
                        flakeX[i] - cameraX, flakeY[i] - cameraY);
            } else {
                fillPixel(g, flakeX[i] - cameraX, flakeY[i] - cameraY, 1, 1);
            }
        }
    }
    
    private static void drawSnow(ClipTarget g, int color, int scrollSpeed) {
        flakeTimer++;
        flagY = true;
        
        if (!flakesInitialized) {
            for (int i = 0; i < 50; i++) {
                flakeX[i] = nextRandom() % Dimensions.viewWidth;
                flakeY[i] = nextRandom() % Dimensions.viewHeight;
                flakeColor[i] = randomRange(5, 15);
                flakeSize[i] = 0;
            }
            flakesInitialized = true;
        }
        
        g.setColor(color);
        
        for (int i = 0; i < 50; i++) {
            flakeY[i] -= scrollSpeed;
            
            if (flakeY[i] < 0) {
                flakeY[i] += Dimensions.viewHeight;
            } else if (flakeY[i] > Dimensions.viewHeight) {
                flakeY[i] -= Dimensions.viewHeight;
            }
            
            flakeSize[i]++;
            // In snow, flakeSize is a twinkle counter from 0 up to the per-flake limit in
            // flakeColor, and the cross arms are counter / 5 pixels long.
            if (flakeSize[i] > flakeColor[i]) {
                flakeSize[i] = 0;
            }
            
            int segmentLength = flakeSize[i] / 5;
            drawSegment(g, flakeX[i] - segmentLength, flakeY[i], 
                    flakeX[i] + segmentLength, flakeY[i]);
            drawSegment(g, flakeX[i], flakeY[i] - segmentLength, 
                    flakeX[i], flakeY[i] + segmentLength);
        }
    }

    static final void fillRect(ClipTarget g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static void drawBorderBox(ClipTarget g, int x, int y, int width, int height, int color) {
        // The top byte of the colour is the alpha and the low 24 bits the RGB.
        int alpha = color >>> 24;
        int rgb = color & 16777215;
        drawLine(g, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawLine(g, x, y, x, y + height, rgb, alpha, alpha);
        drawLine(g, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawLine(g, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }
}
