package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameScreen extends GameCanvas implements Runnable, Listener, CameraConstants, GameState, Drawable2 {
    public static int screenState;
    private static int screenMode;
    private static boolean isLoadingAssets;
    private static int phase;
    private static boolean inGameFlag;
    public static Graphics3[] sprites;
    private static int[] pointBuffer;
    private static int dialogState;
    private static String currentText;
    private static boolean needsRedraw;
    private static int leftPrompt;
    private static int rightPrompt;
    public static int scrollX;
    private static int maxScroll;
    private static boolean confirmReady;
    private static boolean exitReady;
    private static int layoutVariant;
    private static String pendingLabel;
    public static int actionCode;
    public static int battleDelay;
    private static boolean menuChanged;
    private static int bonusAwarded;
    private static boolean bonusInitialized;
    private static int pendingStep;
    private static int pendingLimit;
    private static int pendingAmount;
    private static int pendingDecay;
    private static Sprite[] effectLayers;
    private static int effectType;
    private static int effectTimer;
    private static int effectX;
    private static int effectY;
    static int fadeStep2;
    static int offsetX2;
    static int offsetY2;
    private static int fillColor;
    private static int[] tempBuffer;
    private static BackBuffer overlayGraphic;
    private static InputStream packStream;
    private static String resourceName;
    private static InputStream packStream2;
    private static byte[][] packEntries;
    static ActorState player;
    static Actor eventActor;
    static Actor cursorSprite2;
    public static ClipTarget graphics = null;
    static int unitScale;
    static int[][] intersectPoints;
    private static int bytesRead;
    private static boolean multipleFlags;
    private static int activeFlags;
    private static int[][] effectParams;
    private static int primaryFlags;
    private static int loadingFlag;
    private static byte[][] animFrames;
    private static byte[][] animTables;
    private static byte[] frameBytes;
    private static byte[] tableBytes;
    public static int languageId;
    public static boolean menuOpen;
    public static String[] strings;
    private static String[] menuStrings;
    private static int menuIndex;
    private static int menuCount;
    private static boolean textDirty;
    private static int[] itemFlags;
    private static int[] menuLayoutE;
    private static boolean inputLocked;
    private static int[] itemIds;
    private static boolean effectActive;
    private static int effectCounter;
    private static int[] layerOffsets;
    private static int selectionIndex;
    private static boolean selectionActive;
    private static int selectionTarget;
    static short[][][] animTable;
    static int[][] cellIndex;
    private static short[][] extraRecords;
    private static Sprite[] actorTable;
    static int currentFrame;
    private static boolean clipEnabled;

    /**
     * loadingFlag is set before changeState, which itself calls resetFlags.
     */
    public static void enterState19() {
        GameController.reset();
        loadingFlag = 1;
        changeState(19);
        setSoftKeys(-1, -1, false);
    }

    private static int seekClamped(int offset) {
        // If the requested position is past the bytes the stream reports as available, it is cut
        // down to that count.
        int position = seekToPosition(offset);
        int availableBytes = 0;
        // packStream2 is pointed at the current stream on every seek.
        packStream2 = packStream;
        try {
            // If available() fails, availableBytes stays 0 and any positive position is clamped to
            // 0.
            availableBytes = packStream.available();
        } catch (Throwable ex) {}
        if (position > availableBytes) {
            new StringBuffer().append("Pack_PositionAtData: partially available (").append(availableBytes).append('/').append(position).append(") when pack_use_CORE_ResourceManager is TRUE!").toString();
            position = availableBytes;
        }
        return position;
    }

    public static void enterState20() {
        GameController.reset();
        // The bonus counters are set only on the first entry. Later entries into state 20 keep the
        // values they already had.
        if (!bonusInitialized) {
            bonusAwarded = 0;
            loadingFlag = 1;
            bonusInitialized = true;
            pendingStep = 1;
            pendingLimit = 30;
            pendingAmount = 10;
            pendingDecay = 20;
        }
        changeState(20);
        setSoftKeys(-1, -1, false);
    }

    public static int getEffectTimer() {
        return effectTimer;
    }

    static final byte[] readPackData(int index) {
        if (resourceName == null) {
            assertCondition(false, "Pack_ReadData_CORE: m_streamId is null!");
        }
        return readResource(resourceName, index, false);
    }

    /**
     * Returns 0 while the effect is still running, 1 on success and 2 on failure. Callers must not
     * treat 2 as success.
     */
    public static int updateEffect() {
        switch (effectType) {
        case 1:
            if (isKeyPressed(32767)) {
                // In type 1 the keys must be pressed in the order given by itemIds. A wrong key
                // switches the current layer to animation 102 + id, and the check below reports
                // failure once that animation finishes.
                if (isKeyTriggered(1 << itemIds[effectCounter])) {
                    if (++effectCounter >= effectLayers.length) {
                        effectActive = false;
                        return 1;
                    }
                    break;
                }
                if (effectLayers != null && effectLayers[effectCounter] != null) {
                    effectLayers[effectCounter].setAnim(102 + itemIds[effectCounter], 1);
                }
            }
            break;
        case 2:
            effectX = toScreenX(player.posX);
            effectY = toScreenY(player.posY) + player.heightOffset;
            if (isKeyTriggered(32)) {
                // Each press of key 32 adds 25, and each call without it takes off 2. From 0, four
                // quick presses reach 100 and complete the effect.
                effectTimer += 25;
                playSound(15, 1);
            } else {
                effectTimer -= 2;
            }

            // effectTimer is kept in the range 0..100, and the bar width in drawEffects depends on
            // that range.
            if (effectTimer < 0) {
                effectTimer = 0;
            }

            if (effectTimer >= 100) {
                effectTimer = 100;
                return 1;
            }
            break;
        case 3:
            effectX = toScreenX(player.posX);
            effectY = toScreenY(player.posY) + player.heightOffset;
            if (isKeyPressed(32767)) {
                playSound(15, 1);
                // Type 3 passes itemIds[0] straight to isKeyTriggered as a mask, while type 1 uses
                // it as a bit number (1 << id).
                return isKeyTriggered(itemIds[0]) ? 1 : 2;
            }
            break;
        default:
            break;
        }

        // Any layer that reaches an animation of 102 or more and finishes ends the effect as a
        // failure.
        for (int idx = 0; idx < effectLayers.length; ++idx) {
            if (effectLayers != null && effectLayers[idx] != null && effectLayers[idx].getAnim() >= 102 && effectLayers[idx].isFinished()) {
                effectActive = false;
                return 2;
            }
        }

        return 0;
    }

    private static Object readObject(int objectIndex) {
        // A negative index is reported, but execution still continues to the read.
        if (objectIndex < 0) {
            assertCondition(false, "Pack_ReadArray.idx is invalid");
        }

        return readArray(new ByteArrayInputStream(readPackData(objectIndex)));
    }

    static String readMime(int index) {
        if (packEntries == null) {
            assertCondition(false, "GetMIME. MIME type not loaded yet, use Pack_LoadMIME first");
        }

        String mimeType = "";
        // An index past the loaded table returns an empty string. A decoding failure also leaves
        // the result empty.
        if (index >= packEntries.length) return mimeType;
        try {
            mimeType = new String(packEntries[index], "UTF-8");
        } catch (Exception e) {}
        return mimeType;
    }

    public static boolean isEffectDone() {
        return !effectActive;
    }

    public static void clearEffect() {
        effectLayers = null;
        effectActive = false;
        effectCounter = 0;
    }

    static final void setPaintColor(int colorValue) {
        graphics.setColor(colorValue);
    }

    /**
     * Indices outside 0..14 give null.
     */
    private static String languageCode(int index) {
        String result;
        switch (index) {
        case 0:
            result = "EN";
            break;
        case 1:
            result = "DE";
            break;
        case 2:
            result = "FR";
            break;
        case 3:
            result = "IT";
            break;
        case 4:
            result = "ES";
            break;
        case 5:
            result = "BR";
            break;
        case 6:
            result = "PT";
            break;
        case 7:
            result = "JP";
            break;
        case 8:
            result = "CN";
            break;
        case 9:
            result = "KR";
            break;
        case 10:
            result = "RU";
            break;
        case 11:
            result = "TR";
            break;
        case 12:
            result = "PL";
            break;
        case 13:
            result = "CZ";
            break;
        case 14:
            result = "NL";
            break;
        default:
            result = null;
            break;
        }
        return result;
    }

    private static void drawEffects() {
        if (effectActive) {
            if (effectType == 1) {
                for (int idx = 0; idx < effectLayers.length; ++idx) {
                    // Layers before effectCounter are already done and are not drawn.
                    if (effectCounter > idx) {
                        continue;
                    }
                    effectLayers[idx].setBrightness(fadeStep2);
                    effectLayers[idx].setPosition(effectX + layerOffsets[idx], effectY);
                    effectLayers[idx].update();
                }
            } else if (effectType == 2) {
                effectLayers[0].setBrightness(fadeStep2);
                effectLayers[0].setPosition(effectX, effectY - 75);
                effectLayers[0].update();
                graphics.setColor(0);
                // The black frame is one pixel larger on each side than the 25x4 white bar.
                fillRect(graphics, effectX - 13, effectY - 76, 27, 6);
                graphics.setColor(0xFFFFFF);
                fillRect(graphics, effectX - 12, effectY - 75, 25, 4);
                graphics.setColor(0xFF0000);
                // The fill width scales effectTimer from 0..100 down to 0..25 pixels. For example,
                // 60 gives 60 * 25 / 100 = 15.
                fillRect(graphics, effectX - 12, effectY - 75, effectTimer * 25 / 100, 4);
            } else if (effectType == 3) {
                effectLayers[0].setBrightness(fadeStep2);
                effectLayers[0].setPosition(effectX - 12, effectY - 75);
                effectLayers[0].update();
            }
        }
    }

    public static void triggerEventActor() {
        if (eventActor != null) {
            eventActor.setAction(48);
            eventActor.state = 1;
            eventActor.playAnim(0, 1);
            playSound(11, 1);
        }
    }

    public static void setFillColor(int color) {
        // The 50x50 image is rebuilt only when the color changes or no image exists yet.
        if (color != fillColor || overlayGraphic == null) {
            fillColor = color;
            // The shared Graphics3.pixelBuffer is reused when it is present, so this fill
            // overwrites its contents. The loop assumes it holds at least 2500 ints.
            if ((tempBuffer = Graphics3.pixelBuffer) == null) {
                tempBuffer = new int[2500];
            }
            int i = 2500;
            while (i > 0) {
                i--;
                tempBuffer[i] = color;
            }
            overlayGraphic = createRgbImage(tempBuffer, 50, 50, true);
        }
    }

    // Copies the red byte into the two low bytes, keeping the upper 16 bits.
    static final int swapChannels(int colorValue) {
        int red = colorValue >> 16 & 0xff;
        return red | (~0xffff & colorValue | red << 8);
    }

    public static boolean isEventActorIdle() {
        return eventActor != null && eventActor.state == 0;
    }

    private static void resetSelection() {
        selectionActive = false;
        selectionIndex = -1;
        selectionTarget = -1;
    }

    private static void resetEffectParams(int effect) {
        // Effect ids without a case here keep their current parameters.
        switch (effect) {
        case 0:
            effectParams[0][4] = 250;
            break;
        case 1:
            effectParams[1][3] = 250;
            break;
        case 7:
            effectParams[7][1] = -1;
            effectParams[7][0] = -1;
            effectParams[7][2] = 0;
            break;
        case 8:
            effectParams[8][1] = 0;
            effectParams[8][2] = 40;
            effectParams[8][3] = 16777215;
            effectParams[8][4] = 0;
            effectParams[8][5] = 8;
            effectParams[8][0] = -1;
            break;
        case 9:
            effectParams[9][0] = 172;
            effectParams[9][1] = 104;
            effectParams[9][2] = 2;
            effectParams[9][3] = 0;
            effectParams[9][4] = 0;
            effectParams[9][5] = 0;
            effectParams[9][6] = 1 << 8;
            effectParams[9][7] = 2 << 8;
            effectParams[9][8] = 4;
            effectParams[9][9] = 4;
            effectParams[9][10] = 16;
            effectParams[9][11] = 112;
            effectParams[9][12] = 64;
            effectParams[9][13] = 72;
            effectParams[9][14] = 3;
            break;
        case 10:
            effectParams[10][1] = 255;
            effectParams[10][0] = -1;
            break;
        case 11:
            effectParams[11][1] = 100;
            effectParams[11][2] = -1;
            effectParams[11][0] = -1;
            effectParams[11][3] = 100;
            effectParams[11][4] = 100;
            break;
        case 13:
            effectParams[13][0] = 0;
            effectParams[13][1] = -1;
            effectParams[13][2] = -1;
            effectParams[13][3] = -1;
            effectParams[13][4] = -1;
            effectParams[13][5] = -1;
            effectParams[13][6] = -1;
            break;
        default:
            break;
        }
    }

    private static void resetController() {
        GameController.reset();
    }

    static final void setFlag(int bit) {
        activeFlags |= 1 << bit;
        // When multipleFlags is false and the bit falls in mask 0x27f (bits 0-6 and 9), all bits
        // of that group are cleared from activeFlags.
        if (!multipleFlags && (1 << bit & 0x27f) != 0) {
            activeFlags &= ~0x27f;
        }
        // primaryFlags tracks only bits 0-4 (mask 0x1f), alongside activeFlags.
        if ((1 << bit & 0x1f) != 0) {
            primaryFlags |= 1 << bit;
        }
    }

    private static void enableControllerMode() {
        GameController.setMode(1);
    }

    static final void clearFlag(int bit) {
        // Bit 0 is handled apart from the others. While effectParams[0][3] is not 3, the flag
        // stays set and that field is raised to at least 2.
        if (bit == 0 && effectParams[0][3] != 3) {
            if (effectParams[0][3] < 2) {
                effectParams[0][3] = 2;
            }
        } else {
            activeFlags &= ~(1 << bit);
            if ((1 << bit & 0x1f) != 0) {
                primaryFlags &= ~(1 << bit);
            }
        }
    }

    private static void disableControllerMode() {
        GameController.setMode(0);
    }

    static final boolean isFlagSet(int bit) {
        return (activeFlags & 1 << bit) != 0;
    }

    static int countIntersections(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        int result;
        if (computeIntersection(x1, y1, x2, y2, x3, y3, x4, y4) == 0) {
            result = 0;
        } else {
            int hits;
            if (isBetween(intersectPoints[0][0], x1, x2) && isBetween(intersectPoints[0][1], y1, y2)) {
                hits = 0 + 1;
            } else {
                hits = 0;
            }
            if (isBetween(intersectPoints[1][0], x1, x2) && isBetween(intersectPoints[1][1], y1, y2)) {
                // If only the second point is in range, it is moved into slot 0 so callers can
                // always read the first hit there.
                if (hits == 0) {
                    intersectPoints[0][0] = intersectPoints[1][0];
                    intersectPoints[0][1] = intersectPoints[1][1];
                }
                hits++;
            }
            // Returns 0 when no computed point lies in the x1..x2 / y1..y2 range, 2 for one point
            // and 4 for two. With exactly one hit, that point is always in intersectPoints[0].
            result = hits == 1 ? 2 : hits == 0 ? 0 : 4;
        }
        return result;
    }

    private static int readByte(InputStream stream) throws IOException {
        int read = stream.read();
        // Only successful reads are counted. The -1 returned at end of stream does not increment
        // bytesRead.
        if (read >= 0) {
            bytesRead++;
        }
        return read;
    }

    // Writes a 32-bit value in little-endian order and returns the next offset.
    static int writeInt(byte[] buffer, int offset, int value) {
        int pos = offset + 1;
        buffer[offset] = (byte) value;
        int pos2 = pos + 1;
        buffer[pos] = (byte) (value >>> 8);
        int pos3 = pos2 + 1;
        buffer[pos2] = (byte) (value >>> 16);
        buffer[pos3] = (byte) (value >>> 24);
        return pos3 + 1;
    }

    public static Actor createActor(int x, int y, int width, int height) {
        // x and y are shifted right by 8 before being stored as shorts. Width and height are
        // stored without shifting.
        return Actor.create(7, new short[]{7, -1, (short) (x >> 8), (short) (y >> 8), (short) width, (short) height});
    }

    // Reads a little-endian 16-bit value.
    static short readShort(byte[] buffer, int offset) {
        int low = buffer[offset] & 0xff;
        return (short) ((buffer[offset + 1] & 0xff) << 8 | low);
    }

    private static void loadLanguage() {
        SaveStore store = null;
        try {
            store = SaveStore.open("/RECORD_LANG", true);
            new StringBuffer().append("rs.getNumRecords() =").append(store.getRecordCount()).toString();
            if (store.getRecordCount() <= 0) {
                // With no saved record, the first two letters of the system language decide the
                // language. Codes not listed here fall back to 0.
                String code = getSystemLanguage().substring(0, 2).toUpperCase();
                if (code.compareTo("EN") != 0) {
                    if (code.compareTo("FR") == 0) {
                        languageId = 1;
                    } else if (code.compareTo("DE") == 0) {
                        languageId = 2;
                    } else if (code.compareTo("ES") == 0) {
                        languageId = 3;
                    } else if (code.compareTo("IT") == 0) {
                        languageId = 4;
                    } else if (code.compareTo("BR") == 0) {
                        languageId = 5;
                    } else if (code.compareTo("PT") == 0) {
                        languageId = 6;
                    } else {
                        languageId = 0;
                    }
                } else {
                    languageId = 0;
                }
            } else {
                byte[] data = store.getRecord(1);
                // Record 1 is read as a single big-endian int, as DataInputStream does.
                languageId = new DataInputStream(new ByteArrayInputStream(data)).readInt();
                new StringBuffer().append("s_currentLang = ").append(languageId).toString();
            }
        } catch (Exception ex) {
            new StringBuffer().append("Error: ").append(ex).toString();
        }
        // If open threw, store is still null here, and the resulting exception from close is
        // swallowed.
        try {
            store.close();
        } catch (Exception ex) {}
    }

    private static void changeState(int newState) {
        resetFlags();
        // Moving from state 11 to 15 locks input. This uses the current screenState, while only
        // screenMode is updated below.
        if (screenState == 11 && newState == 15) {
            inputLocked = true;
        }
        screenMode = newState;
        isLoadingAssets = true;
        // The menu is open only in states 11, 12 and 14.
        if (newState != 11 && newState != 12 && newState != 14) {
            menuOpen = false;
        } else {
            menuOpen = true;
        }
        // Negative states are accepted, but they are not looked up in stateNames.
        if (newState >= 0) {
            new StringBuffer().append("Change to state: ").append(GameState.stateNames[newState]).toString();
        }
    }

    private static void drawWorldLine(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(color);
        int screenX1 = toScreenX(x1);
        int screenY1 = toScreenY(y1);
        int screenX2 = toScreenX(x2);
        int screenY2 = toScreenY(y2);
        drawLine(graphics, screenX1, screenY1, screenX2, screenY2);
    }

    static final void drawRectArgs(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRect(x, y, width, height, arcWidth, arcHeight);
    }

    // Quadratic curve point at fixed-point parameter t.
    static void computeBezierPoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int tSquared = t * t;
        int inverse = unitScale - t;
        int inverseSquared = inverse * inverse;
        int cross = inverse * t;
        offsetX2 = bezierBlend(x0, x1, x2, cross, inverseSquared, tSquared);
        offsetY2 = bezierBlend(y0, y1, y2, cross, inverseSquared, tSquared);
    }

    private static void openDialog(int itemId, int layoutIndex, boolean confirmMode) {
        dialogState = 1;
        menuChanged = true;
        layoutVariant = itemId;
        pendingLabel = describeItem(itemId);
        actionCode = -1;
        battleDelay = -1;
        // The wrapped text is laid out for the screen width minus 20 pixels.
        currentText = sprites[7].setLabel(pendingLabel, CameraConstants.SCREEN_WIDTH - 20);
        sprites[7].setText(currentText);
        needsRedraw = true;
        pointBuffer = menuLayoutE;
        clipEnabled = true;
        currentFrame = 5;
        // Each segment uses a pair of entries after two header entries, so a table of length 8
        // gives (8 - 2) / 2 = 3 segments, at indices 2, 4 and 6.
        int segmentCount = (animTable[5].length - 2) / 2;
        cellIndex = new int[segmentCount][];
        actorTable = new Sprite[itemFlags.length];
        // extraRecords is grouped into blocks of segmentCount entries: block 1 holds the first
        // record, block 2 the record built with the height in field 6, block 4 the first following
        // entry and block 5 the second. The loop writes up to index segmentCount * 6 - 1, so
        // segmentCount * 6 must stay within itemFlags.length * 2.
        extraRecords = new short[itemFlags.length << 1][];
        for (int segment = 0; segment < segmentCount; ++segment) {
            int index = (segment << 1) + 2;
            if (index >= animTable[5].length || animTable[5][index] == null) {
                break;
            }
            short posX = animTable[5][index][2];
            short posY = animTable[5][index][3];
            short oldWidth = animTable[5][index][6];
            short oldHeight = animTable[5][index][8];
            short[] record = createSpriteRecord(5, posX, posY, animTable[5][index]);
            int slot = segment + (segmentCount << 0);
            extraRecords[slot] = record;
            cellIndex[segment] = computeSlotBounds(record);
            short[] next = animTable[5][index + 1];
            slot = segment + (segmentCount << 2);
            extraRecords[slot] = next;
            // The height is written into field 6 only long enough to build the second record.
            // Field 6 is reset from oldWidth below, so animTable[5] keeps that value between
            // calls.
            animTable[5][index][6] = oldHeight;
            record = createSpriteRecord(5, posX, posY, animTable[5][index]);
            slot = segment + (segmentCount << 1);
            extraRecords[slot] = record;
            next = animTable[5][index + 1];
            slot = segment + (segmentCount * 5);
            extraRecords[slot] = next;
            // This restore must stay after the second createSpriteRecord call, or the record would
            // be built from the width.
            animTable[5][index][6] = oldWidth;
        }
    }
}
