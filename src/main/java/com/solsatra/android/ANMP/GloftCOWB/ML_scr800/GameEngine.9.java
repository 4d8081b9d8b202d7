/*
 * Keeps the game's global state in static fields and supplies helpers used across the engine.
 * These cover tile lookups into the level map, decoders that unpack sprite command records from
 * byte arrays into short arrays, loading sprites into a shared pool keyed by id, and per-frame
 * overlays such as revealing text, fades, blur, rain and a sliding panel. The screen is handled as
 * 800 by 480 pixels throughout, map tiles are 40 pixels square, and fixed-point positions carry 8
 * fractional bits. Map lookups read tileBuffer using the sizes in cameraOffsets, so both must be
 * set before any lookup. Every sprite reader starts with readSpriteHeader, writes its own fields
 * from index 5 on, and returns the next read offset so records can be read one after another.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil
{
    public static int screenMode;
    public static int lastKey;
    public static int lastKeyAlt;
    public static boolean keyHeld;
    public static boolean menuPausedFlag;
    public static int elapsedTicks;
    public static int dataLoaded;
    public static int focusIndex;
    public static int focusRow;
    public static int gameLoopId;
    public static int[] mapSize;
    public static int fontType;
    public static boolean optionFlag;
    public static EventHandler2[] fontLayers;
    public static EventHandler2[] spritePool;
    public static int levelId;
    public static int cameraX;
    public static int cameraY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    /**
     * Slot 0 is the map width in tiles and also the row stride of tileBuffer, slot 1 is the height
     * in tiles, and slots 2 and 3 are the pixel width and height that cellAt checks against.
     */
    public static int[] cameraOffsets;
    /**
     * The lookups add one to each stored byte, so a stored -1 reads back as 0.
     */
    private static byte[] tileBuffer;
    // [1] = text length, [2] = revealed characters, [4] = opacity in percent
    static int[] pendingTextState;
    public static int fadeAlpha;
    public static boolean messageDone;
    /**
     * Filled by startSpawnBatch with one or three entries, depending on the batch id; left null
     * for ids it does not handle.
     */
    public static SoundManager[] resourceName;
    public static int batchIndex;
    public static int batchTimer;
    public static int batchX;
    public static int batchY;
    public static SoundManager statusAnim;
    static PlayerCharacter player;
    static byte[][] commonCache = new byte[0][];
    static byte[][] dataPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] emptyBytes = new byte[0];
    static byte[] defaultPair = {30, 21};
    public static int currentLanguage = -1;
    static boolean canSpawn = true;
    /**
     * resetFocus always clears the first four counters but clears the fifth only on a full reset.
     */
    public static int[] choiceCounts = new int[5];
    public static boolean menuPaused = false;
    public static boolean inputEnabled = true;
    public static int itemCount = 0;
    public static long startTime = System.currentTimeMillis();
    public static String[] menuHelp = null;
    public static int[] itemBuffer = new int[20];
    public static int tickCount = 0;
    public static boolean isFirstRun = false;
    public static int levelRank = 1;
    public static int cursorX;
    public static int cursorY;
    public static int difficulty2;
    static String pendingText;
    /**
     * The rectangle that fitsSpawn tests actor positions against through pointInRect.
     */
    public static int[] spawnBounds;
    /**
     * Shake timers; setShake writes all three only while delayTimer is zero or below.
     */
    private static int delayTimer;
    private static int cooldownTimer;
    private static int shakeY;
    public static boolean enabled;
    /**
     * An entry of 1 lets loadSpriteIfNeeded load that id even when it is not an action or reserved
     * key.
     */
    private static int[] spriteFlags;
    /**
     * Indexed by actor.stats[0] in isMatchingType to get the type being compared.
     */
    public static final int[] typeIds;
    public static int entityCount;
    /**
     * addEntity appends here and stops at 1500 entries, so extra actors are dropped without
     * notice.
     */
    public static Actor[] entities;
    public static int hudCount;
    /**
     * addHudItem stops at 599 entries.
     */
    public static Actor[] hudItems;
    /**
     * Rain phase lengths in frames; updateParticles picks one at random whenever a phase ends.
     */
    private static final int[] stepTable;
    private static boolean rainFlip;
    private static int rainPeriod;
    private static int rainTick;
    private static int rainCount;
    /**
     * The three particle arrays need at least 100 entries, because the seeding loop fills 100 and
     * rainCount is capped at 100.
     */
    private static int[] particleX;
    private static int[] particleY;
    /**
     * Holds each drop's colour, taken from particleColors, not a speed.
     */
    private static int[] particleSpeed;
    private static boolean particlesReady;
    private static final int[] particleColors;
    public static int fadeMode;
    /**
     * Counts in steps of 51 between 0 and 255 while a fade runs.
     */
    public static int fadeProgress;
    public static boolean panelVisible;
    public static int panelOffset;
    public static boolean panelRising;
    /**
     * startSpawnBatch case 1 loops over this array's length while writing into a three-entry
     * array, so its length must not exceed 3.
     */
    public static int[] slotValues;
    public static boolean isBossStage;
    public static int weatherLevel;
    /**
     * Indexed as [tileset][cmdId]; an entry may be null, which renderCell skips and
     * renderCellUnchecked does not.
     */
    static short[][][] animData;
    static int pickX;
    static int pickY;

    static void renderCell(int tileset, int cmdId, int worldX, int worldY)
    {
        if(animData[tileset][cmdId] != null)
        {
            renderCommand(tileset, animData[tileset][cmdId], worldX, worldY);
        }
    }

    /**
     * Each call advances the reveal by one character, so the first frame shows one letter. It
     * works as a typewriter effect that then fades out. The text is drawn at (20, 360) with font
     * layer 6.
     */
    public static void drawPendingText(Graphics graphics)
    {
        if(pendingText != null)
        {
            pendingTextState[2]++;
            String s = "";
            // Until the reveal reaches the stored length, the tail shows a random letter from A to
            // Z instead of the next real character.
            if(pendingTextState[2] < pendingTextState[1])
            {
                // the revealed part followed by a random capital letter
                s = pendingText.substring(0, pendingTextState[2]) + (char)(MathUtil.randomInt(0, 25) + 65);
            } else
            {
                s = pendingText;
                // Once the text is fully shown, opacity drops by 3 percent per frame. Starting
                // from 6 it becomes 3, 3 - 3 is 0, and the text is cleared.
                pendingTextState[4] -= 3;
                if(pendingTextState[4] - 3 <= 0)
                {
                    clearPendingText();
                }
                // Converts percent to 0 to 255; for example 97 gives 97 * 255 / 100 = 247.
                fontLayers[6].setAlpha(0, pendingTextState[4] * 255 / 100);
            }
            fontLayers[6].setPalette(0);
            fontLayers[6].drawString(graphics, s, 20, 360, 20);
            // Restores full opacity so later users of font layer 6 draw unfaded.
            fontLayers[6].setAlpha(0, 255);
        }
    }

    public static void resetFocus(boolean full)
    {
        focusIndex = 0;
        focusRow = 0;
        choiceCounts[0] = 0;
        choiceCounts[1] = 0;
        choiceCounts[2] = 0;
        choiceCounts[3] = 0;
        if(full)
        {
            choiceCounts[4] = 0;
        }
    }

    /**
     * Types 0, 2 and 200 to 203 are always friendly. Any other actor counts as friendly only when
     * the player carries something with the same groupId, so player must be set before calling.
     */
    static boolean isFriendly(Actor actor)
    {
        boolean isFriendly = true;
        switch(actor.type)
        {
        default:
            isFriendly = false;
            if(player.carried != null && actor.groupId == player.carried.groupId)
            {
                isFriendly = true;
            }
            break;

        case 0: // '\0'
        case 2: // '\002'
        case 200: 
        case 201: 
        case 202: 
        case 203: 
            break;
        }
        return isFriendly;
    }

    // Approximates sqrt(a * a + b * b) without a square root
    public static int approxDistance(int a, int b)
    {
        // Works out max + 3/8 of min using shifts. For a = 30 and b = 40: c = 30, a = 70 - 15 =
        // 55, then 55 - 7 = 48, then 48 + 3 = 51, against a true 50. Small inputs lose more to the
        // shifts: 3 and 4 give 6.
        int retVal;
        if(a == 0 && b == 0)
        {
            retVal = 0;
        } else
        {
            if(a < 0)
            {
                a = -a;
            }
            if(b < 0)
            {
                b = -b;
            }
            int c = a <= b ? a : b;
            a += b -(c >> 1);
            a -= c >> 2;
            a += c >> 3;
            retVal = a;
        }
        return retVal;
    }

    /**
     * The checks run in a fixed order, so a friendly actor gets 4 whatever its flags. After that,
     * flag 0x8000 gives 2, flag 0x20 gives 1, flag 4 or a position inside spawnBounds gives -16,
     * and anything else gives 8.
     */
    static int renderPriority(Actor actor)
    {
        int retVal;
        if(isFriendly(actor))
        {
            retVal = 4;        
        } else
        if((actor.flags & 0x8000) != 0)
        {
            retVal = 2;
        } else
        if((actor.flags & 0x20) != 0)
        {
            retVal = 1;
        } else
        if((actor.flags & 4) != 0 || fitsSpawn(actor))
        {
            retVal = -16;
        } else
        {
            retVal = 8;
        }
        return retVal;
    }

    // Reads a record of eight bytes and four shorts; returns the offset after it
    static int readSpriteRecord(byte[] animDataRaw, int i, short[] animData)
    {
        int j = readSpriteHeader(animDataRaw, i, animData);
        // The eight bytes are masked to 0 to 255, so they are stored unsigned, while the four
        // shorts are stored as read.
        int k = readByte(animDataRaw, j++);
        animData[5] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[6] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[7] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[8] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[9] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[10] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[11] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[12] = (short)(k & 0xff);
        animData[13] = readShort(animDataRaw, j);
        j += 2;
        animData[14] = readShort(animDataRaw, j);
        j += 2;
        animData[15] = readShort(animDataRaw, j);
        j += 2;
        animData[16] = readShort(animDataRaw, j);
        // Slot 17 is not read from the data; it is always set to -1.
        animData[17] = -1;
        return j + 4;
    }

    static void advancePack()
    {
        // Steps through the values 0 to 6 and wraps after 6. From the starting value -1 the first
        // call gives 0, and from 6 it gives 0 again. The level and frame are then rebuilt for the
        // new value.
        currentLanguage++;
        (new StringBuffer()).append("packname = .................... ").append(currentLanguage).toString();
        if(currentLanguage > 6)
        {
            currentLanguage = 0;
        }
        initLevel();
        initFrame();
    }

    static void renderCellUnchecked(int tileset, int cmdId, int worldX, int worldY)
    {
        renderCommandDirect(tileset, animData[tileset][cmdId], worldX, worldY);
    }

    // Blurs the screen band by band
    public static void drawBackdrop(Graphics g)
    {
        if(messageDone)
        {
            // The band height is the number of whole 800-pixel rows the shared line buffer holds.
            // A buffer smaller than one row cannot hold a band, so the message state is reset
            // instead of blurring.
            int i = EventHandler2.lineBuffer.length / 800 + 0;
            if(i < 1)
            {
                resetMessageState();
            } else
            {
                // For example, a buffer of 8000 ints gives bands of 10 rows and 48 bands covering
                // all 480 rows. A buffer of 8800 gives 11 rows and 43 bands covering 473 rows,
                // which leaves 7 rows for the pass after the loop.
                int j = 480 / i;
                for(int k = 0; k < j; k++)
                {
                    int y = k * i;
                    MathUtil.readPixels(MathUtil.getScreenImage(), EventHandler2.lineBuffer, 0, 800, 0, y, 800, i);
                    // Each band is read from the screen image, blurred through tempBuffer with the
                    // second call taking the width and height swapped, and drawn back at the same
                    // y.
                    blurRow(EventHandler2.lineBuffer, EventHandler2.tempBuffer, 800, 0, i, fadeAlpha);
                    blurRow(EventHandler2.tempBuffer, EventHandler2.lineBuffer, i, 0, 800, fadeAlpha);
                    MathUtil.drawPixels(g, EventHandler2.lineBuffer, 0, 800, 0, y, 800, i, true);
                }
                int restY = j * i;
                int restHeight = 480 - restY;
                if(restHeight != 0)
                {
                    MathUtil.readPixels(MathUtil.getScreenImage(), EventHandler2.lineBuffer, 0, 800, 0, restY, 800, restHeight);
                    blurRow(EventHandler2.lineBuffer, EventHandler2.tempBuffer, 800, 0, restHeight, fadeAlpha);
                    blurRow(EventHandler2.tempBuffer, EventHandler2.lineBuffer, restHeight, 0, 800, fadeAlpha);
                    MathUtil.drawPixels(g, EventHandler2.lineBuffer, 0, 800, 0, restY, 800, restHeight, true);
                }
            }
        }
    }

    public static void setEnabled(boolean newVal)
    {
        enabled = newVal;
    }

    /**
     * True when difficulty2 and the given value match any pair in HudLayout.offsetPairs; the
     * search stops at the first match.
     */
    public static boolean isSpecialLevel(int gameMode)
    {
        boolean retVal = false;
        for(int i = 0; i < HudLayout.offsetPairs.length; i++)
        {
            if(difficulty2 == HudLayout.offsetPairs[i][0] && gameMode == HudLayout.offsetPairs[i][1])
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    // Tile at a pixel position; 2 outside the map
    public static int cellAt(int worldX, int worldY)
    {
        int retVal;
        if(worldX < 0 || worldX >= cameraOffsets[2] || worldY < 0 || worldY >= cameraOffsets[3])
        {
            retVal = 2;
        } else
        {
            // Pixels become tiles by dividing by 40, and the row is moved up by the level offset.
            // For example, with an offset of 1, (85, 130) gives column 2 and row 2. Rows above the
            // offset return 0 here, whereas cellType returns 2 for them.
            int column = worldX / 40;
            int row = worldY / 40 - levelOffset(difficulty2);
            retVal = row < 0 ? 0 : tileBuffer[column + row * cameraOffsets[0]] + 1;
        }
        return retVal;
    }

    // Reads one byte, two shorts and seven bytes; returns the offset after them
    static int readSpriteBody(byte[] srcData, int srcOffset, short[] spriteData)
    {
        int retVal = readSpriteHeader(srcData, srcOffset, spriteData);
        int i = 0;
        // Bytes are masked to 0 to 255, and the two shorts are stored as read.
        i = readByte(srcData, retVal++);
        spriteData[5] = (short)(i & 0xff);
        spriteData[6] = readShort(srcData, retVal);
        retVal += 2;
        spriteData[7] = readShort(srcData, retVal);
        retVal += 2;
        i = readByte(srcData, retVal++);
        spriteData[8] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[9] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[10] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[11] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[12] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[13] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[14] = (short)(i & 0xff);
        return retVal;
    }

    static void detectLanguage()
    {
        // Only the first two letters of the locale are used, upper-cased, so a value shorter than
        // two characters would make substring throw. They are mapped to indexes 0 to 6, the same
        // range advancePack cycles through, and any other code falls back to 0.
        String locale = readLocale().substring(0, 2);
        locale = locale.toUpperCase();
        if(locale.compareTo("EN") == 0)
        {
            currentLanguage = 0;
        } else
        if(locale.compareTo("FR") == 0)
        {
            currentLanguage = 1;
        } else
        if(locale.compareTo("DE") == 0)
        {
            currentLanguage = 2;
        } else
        if(locale.compareTo("ES") == 0)
        {
            currentLanguage = 3;
        } else
        if(locale.compareTo("IT") == 0)
        {
            currentLanguage = 4;
        } else
        if(locale.compareTo("BR") == 0)
        {
            currentLanguage = 5;
        } else
        if(locale.compareTo("PT") == 0)
        {
            currentLanguage = 6;
        } else
        {
            currentLanguage = 0;
        }
    }

    /**
     * Does nothing for ids that isSpecialLevel accepts, for ids that are already loaded, and for
     * ids that are neither flagged in spriteFlags nor an action or reserved key. Otherwise it
     * loads the id with case-specific settings.
     */
    public static void loadSpriteIfNeeded(int id)
    {
        if(isSpecialLevel(id))
        {
            return;
        }
        if(spriteFlags[id] == 1 || isActionKey(id) || isReservedKey(id))
        {
            if(spritePool[id] != null)
            {
                return;
            }
            // Every case below overwrites this entry with the sprite it loads.
            spritePool[id] = new EventHandler2();
            switch(id)
            {
            case 2: // '\002'
                spritePool[id] = loadSpriteSimple(id, 0, false, false);
                spritePool[id].setBlendMode(0, 0);
                spritePool[id].setAlpha(0, 128);
                break;

            case 0: // '\0'
                spritePool[id] = loadSpriteSimple(id, 255, true, true);
                break;

            case 6: // '\006'
                spritePool[id] = loadSpriteSimple(id, 3, true, true);
                break;

            case 9: // '\t'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;

            case 4: // '\004'
                spritePool[id] = loadSpritePool(id, 1, 2, -1, true, true, false);
                break;

            case 13: // '\r'
                spritePool[id] = loadSpriteSimple(id, 0, false, false);
                spritePool[id].setBlendMode(0, 1);
                break;

            case 16: // '\020'
                spritePool[id] = loadSpritePool(id, 15, 2, -1, true, true, false);
                // When spawning is off, the last frame of this sprite is zeroed right after
                // loading.
                if(!GameEngine.canSpawn)
                {
                    resetSpriteSlot(id);
                }
                break;

            case 34: // '"'
            case 37: // '%'
            case 7: // '\007'
            case 8: // '\b'
            case 14: // '\016'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            case 11: // '\013'
                spritePool[id] = loadSpritePool(id, 1, 2, -1, true, true, false);
                break;

            case 19: // '\023'
                spritePool[id] = loadSpritePool(id, 15, 2, -1, false, false, false);
                if(!GameEngine.canSpawn)
                {
                    resetSpriteSlot(id);
                }
                break;

            case 24: // '\030'
                spritePool[id] = loadSpritePool(id, 7, 2, -1, false, false, false);
                break;

            case 21: // '\025'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                GameEngine.setSpriteOffset(spritePool[id], 5, 0);
                break;

            case 26: // '\032'
            case 39: // '\''
            case 38: // '&'
            case 41: // ')'
            case 29: // '\035'
            case 22: // '\026'
            case 23: // '\027'
            case 40: // '('
            case 42: // '*'
            case 10: // '\n'
                spritePool[id] = loadSpritePool(id, 1, 4, 127, true, true, false);
                break;

            case 20: // '\024'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;

            case 30: // '\036'
                spritePool[id] = loadSpriteSimple(id, 15, true, true);
                break;

            case 36: // '$'
                spritePool[id] = loadSpritePool(id, 3, 2, -1, true, false, false);
                break;

            case 43: 
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                // Id 43 also creates statusAnim on the new sprite and gives it an offset of (800,
                // 480).
                statusAnim = new SoundManager(spritePool[43], 0, 0);
                statusAnim.setOffset(800, 480);
                break;

            default:
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;
            }
        }
    }

    // Only takes effect once the previous shake has run out
    public static void setShake(int i, int j, int k)
    {
        if(delayTimer <= 0)
        {
            cooldownTimer = i;
            shakeY = j;
            delayTimer = k;
        }
    }

    static void setCellArgs(int cellType, int eyeFrames, int param3, int param4)
    {
        // Only records whose first slot is 205 take the two arguments; other records are left
        // unchanged. The record at that index must not be null.
        if(animData[cellType][eyeFrames][0] == 205)
        {
            animData[cellType][eyeFrames][6] = (short)param3;
            animData[cellType][eyeFrames][7] = (short)param4;
        }
    }

    private static void updateParticles(Graphics g)
    {
        rainTick++;
        // Rain alternates between phases. When a phase's random length runs out, a new length is
        // drawn and the direction flips.
        if(rainTick >= rainPeriod)
        {
            rainTick = 0;
            rainPeriod = stepTable[MathUtil.randomInt(0, 3)];
            rainFlip = !rainFlip;
        }
        // The 100 drops are seeded only once, on the first frame.
        if(!particlesReady)
        {
            for(int j = 0; j < 100; j++)
            {
                particleX[j] = MathUtil.nextRandom();
                particleY[j] = MathUtil.nextRandom();
                particleSpeed[j] = particleColors[MathUtil.randomInt(0, particleColors.length)];
            }

            particlesReady = true;
        }
        // While rainFlip is set, one more drop becomes active each frame, up to 100; otherwise one
        // drop is removed per frame, down to 0. This makes the rain start and stop gradually.
        if(rainFlip)
        {
            rainCount++;
            if(rainCount >= 100)
            {
                rainCount = 100;
            }
        } else
        {
            rainCount--;
            if(rainCount <= 0)
            {
                rainCount = 0;
            }
        }
        for(int k = 0; k < rainCount; k++)
        {
            // Each active drop moves 6 left and 12 down per frame and is drawn as a short slanted
            // line.
            particleX[k] -= 6;
            particleY[k] += 12;
            // wrap the drops around the visible screen
            particleX[k] = cameraX + (particleX[k] - cameraX + 800) % 800;
            particleY[k] = cameraY + (particleY[k] - cameraY + 480) % 480;
            g.setColor(particleSpeed[k]);
            MathUtil.drawLine(particleX[k] - cameraX, particleY[k] - cameraY, particleX[k] - cameraX - 2, particleY[k] - cameraY + 5);
        }

    }

    static void runPicks(boolean flag)
    {
        // True passes pickX, pickY and itemBuffer to initBuffers; false passes the same values to
        // removePick.
        if(flag)
        {
            initBuffers(pickX, pickY, itemBuffer);
        } else
        {
            removePick(pickX, pickY, itemBuffer);
        }
    }

    static boolean fitsSpawn(Actor actor)
    {
        return pointInRect(actor.posX, actor.posY, spawnBounds);
    }

    // Reads thirteen signed bytes; returns the offset after them
    static int readSpriteFull(byte[] srcBytes, int pos, short[] outBytes)
    {
        int i = readSpriteHeader(srcBytes, pos, outBytes);
        // Unlike the other readers, these bytes are not masked, so negative values keep their sign
        // in slots 5 to 17.
        int k = readByte(srcBytes, i++);
        outBytes[5] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[6] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[7] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[8] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[9] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[10] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[11] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[12] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[13] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[14] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[15] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[16] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[17] = (short)k;
        return i;
    }

    static String readLocale()
    {
        String locale = null;
        try
        {
            // The property lookup is wrapped because it may throw on some platforms; any
            // exception, or a missing value, leaves the default "EN".
            locale = System.getProperty("microedition.locale");
        }
        catch(Exception exception) { }
        if (locale == null) locale = "EN";
        return locale;
    }

    public static void resetSpriteSlot(int id)
    {
        // The sprite must already be in the pool and have at least one frame.
        final EventHandler2 sprite = spritePool[id];
        final int frameIndex = sprite.frameCount - 1;
        int i = 0;
        for (final int[] frame = sprite.frames[frameIndex]; i < frame.length; ++i) {
            // Zeroes every entry of the last frame except those that are 0 or -1, so the -1
            // entries stay as they are. The loop below then calls refreshFrame on each earlier
            // frame.
            if (frame[i] != 0 && frame[i] != -1) {
                frame[i] = 0;
            }
        }
        for (i = 0; i < sprite.frameCount - 1; ++i) {
            sprite.refreshFrame(i);
        }
    }

    public static void startSpawnBatch(int enemyId, int x, int y)
    {
        // Any previous batch is dropped first. Ids other than 1, 2 and 3 leave resourceName null
        // but still set the position, timer and flags at the end.
        resourceName = null;
        GameEngine.batchIndex = enemyId;
        switch(enemyId)
        {
        default:
            break;

        case 2: // '\002'
            resourceName = new SoundManager[1];
            resourceName[0] = new SoundManager(spritePool[4], x, y);
            resourceName[0].switchTrack(162, -1);
            break;

        case 1: // '\001'
            resourceName = new SoundManager[3];
            for(int i1 = 0; i1 < slotValues.length; i1++)
            {
                // Each slot gets a random value, and its track is 92 plus that value; for example,
                // a value of 4 plays track 96.
                slotValues[i1] = MathUtil.randomInt(0, 9);
                resourceName[i1] = new SoundManager(spritePool[4], x, y);
                resourceName[i1].switchTrack(slotValues[i1] + 92, -1);
            }

            break;

        case 3: 
            resourceName = new SoundManager[1];
            // Tables.iconIds and Tables.iconFrames are read with the same random index, so the two
            // arrays must be the same length.
            int spawnIndex = MathUtil.randomInt(0, Tables.iconIds.length);
            slotValues[0] = Tables.iconIds[spawnIndex];
            resourceName[0] = new SoundManager(spritePool[4], x, y);
            resourceName[0].switchTrack(Tables.iconFrames[spawnIndex], -1);
            break;
        }
        weatherLevel = 0;
        batchX = x;
        batchY = y;
        isBossStage = true;
        // Every batch starts with a timer of 50 and sets isBossStage, whatever the id.
        batchTimer = 50;
    }

    public static void drawFade(Graphics graphics)
    {
        switch(fadeMode)
        {
        case 1: 
            // Fading out darkens by 51 each frame, drawing alpha 51, 102, 153 and 204. On the
            // fifth frame it reaches 255, is held there, and a solid black rectangle is drawn
            // instead.
            fadeProgress += 51;
            if(fadeProgress < 255)
            {
                setArgbColor(fadeProgress << 24);
                fillRectAlpha(graphics, 0, 0, 800, 480);
            } else
            if(fadeProgress >= 255)
            {
                fadeProgress = 255;
                graphics.setColor(0);
                fillRect(graphics, 0, 0, 800, 480);
            }
            break;

        case 2: 
            // Fading in undoes this in the same steps; from 255 it takes five frames to reach 0,
            // and then finishFade is called.
            fadeProgress -= 51;
            setArgbColor(fadeProgress << 24);
            fillRectAlpha(graphics, 0, 0, 800, 480);
            if(fadeProgress <= 0)
            {
                finishFade();
            }
            break;

        default:
            break;
        }
    }

    static void addHudItem(Actor actor)
    {
        if(hudCount < 599)
        {
            // The current count is given as the insert position, so each new item goes at the end.
            insertActor(hudItems, actor, hudCount, hudCount);
            hudCount++;
        }
    }

    public static boolean isOutOfBounds(int x, int y)
    {
        // Takes tile coordinates and ignores the level offset, unlike cellType.
        return x < 0 || x >= cameraOffsets[0] || y < 0 || y >= cameraOffsets[1];
    }

    // Tile at a tile position; 2 outside the map
    public static int cellType(int x, int y)
    {
        int retVal;
        if(x < 0 || x >= cameraOffsets[0] || y < 0 || y >= cameraOffsets[1])
        {
            retVal = 2;
        } else
        {
            // The row is shifted by the level offset in the same way as in cellAt, but rows above
            // it return 2 here.
            y = y - levelOffset(difficulty2);
            if(y < 0)
            {
                retVal = 2;
            } else
            {
                retVal = tileBuffer[x + y * cameraOffsets[0]] + 1;
            }
        }
        return retVal;
    }

    static int readSpriteSmall(byte[] srcData, int offset, short[] dest)
    {
        int i = readSpriteHeader(srcData, offset, dest);
        int value = readByte(srcData, i++);
        // The single byte is masked to 0 to 255 and stored in slot 5.
        dest[5] = (short)(value & 0xff);
        return i;
    }

    public static void resetState()
    {
        lastKey = 1;
        screenMode = -1;
        lastKeyAlt = -1;
        keyHeld = false;
        menuPausedFlag = true;
        elapsedTicks = 0;
        dataLoaded = 0;
    }

    /**
     * Each call moves the panel 40 pixels in its current direction. Once the offset passes 988
     * either way the panel is hidden; starting from 0, that takes 25 calls (25 * 40 = 1000). The
     * offset is not reset here.
     */
    public static void updatePanel(Graphics graphics)
    {
        if(player == null || !panelVisible)
        {
            return;
        }
        if(panelRising)
        {
            panelOffset -= 40;
        } else
        {
            panelOffset += 40;
        }
        if(abs(panelOffset) > 988)
        {
        	panelVisible = false;
        }
    }

    static void addEntity(Actor actor)
    {
        if(entityCount < 1500)
        {
            GameEngine.entities[entityCount] = actor;
            entityCount++;
        }
    }

    static int readSpriteWide(byte[] srcData, int ptr, short[] dest)
    {
        final int i = readSpriteHeader(srcData, ptr, dest);
        int value;
        value = readShort(srcData, i + 0);
        dest[5] = (short)(value & 0xffff);
        value = readShort(srcData, i + 2);
        dest[6] = (short)(value & 0xffff);
        return i + 4;
    }

    public static final String getText(int textId)
    {
        // With font type 2 the text is passed through stripAccents before it is returned.
        if(fontType == 2)
        {
            return stripAccents(menuHelp[textId]);
        } else
        {
            return menuHelp[textId];
        }
    }

    public static void setCursor(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    public static boolean isMatchingType(Actor actor)
    {
        // For types 38 and 41, hasBonusFlag rules the match out before any tile is checked. Each
        // type, including 39, 22 and 34, then matches only its own listed tile x values.
        if(typeIds[actor.stats[0]] == 38)
        {
            if(hasBonusFlag())
            {
                return false;
            }
            if(actor.getTileX() == 0 || actor.getTileX() == 7 || actor.getTileX() == 2 || actor.getTileX() == 3 || actor.getTileX() == 4 || actor.getTileX() == 5 || actor.getTileX() == 9)
            {
                return true;
            }
        } else
        {
            if(typeIds[actor.stats[0]] == 41)
            {
                if(hasBonusFlag())
                {
                    return false;
                }
                if(actor.getTileX() == 53 || actor.getTileX() == 55 || actor.getTileX() == 57 || actor.getTileX() == 59)
                {
                    return true;
                }
            } else
            if(typeIds[actor.stats[0]] == 39)
            {
                if(actor.getTileX() == 44 || actor.getTileX() == 46 || actor.getTileX() == 48)
                {
                    return true;
                }
            } else
            if(typeIds[actor.stats[0]] == 22)
            {
                if(actor.getTileX() == 0)
                {
                    return true;
                }
            } else if(typeIds[actor.stats[0]] == 34 && (actor.getTileX() == 55 || actor.getTileX() == 57))
            {
                return true;
            }
        }
        return false;
    }

    public static int toWorldX(int fixedX)
    {
        // Drops the 8 fractional bits and subtracts the scroll of layer 1. For example, 25600
        // becomes 100, and with a scroll of 40 the result is 60. toFixedX turns 60 back into
        // 25600, but any fraction is lost on the way.
        return (fixedX >> 8) - SoundManager.getScrollX(1) + 0;
    }

    static void spawnEntry(int type, int health)
    {
        // Slots 2 and 3 stay 0 and slot 1 is set to -1 before the entry is passed to Actor.spawn.
        short[] statEntry = new short[5];
        statEntry[0] = (short)type;
        statEntry[1] = -1;
        statEntry[4] = (short)health;
        Actor.spawn(type, statEntry);
    }

    public static int toWorldY(int fixedY)
    {
        return (fixedY >> 8) - SoundManager.getScrollY(1) + 0;
    }

    public static void setCamera(int x, int y)
    {
        // Sets both the camera and the view offset, so both start at the same point.
        cameraX = x;
        viewOffsetX = x;
        viewOffsetY = y;
        cameraY = y;
    }

    public static int toFixedX(int worldX)
    {
        return((worldX - 0) + SoundManager.getScrollX(1)) << 8;
    }

    // Halves the delta and limits it to [-maxStep, maxStep]
    private static int clampDelta(int delta, int maxStep)
    {
        if(isFirstRun)
        {
            // On the first run the limit is first divided by levelRank using integer division; for
            // example, a limit of 10 with rank 2 becomes 5.
            maxStep /= levelRank;
        }
        // Halving truncates toward zero, so -7 gives -3. With a limit of 10, a delta of 50 halves
        // to 25 and is limited to 10.
        delta /= 2;
        if(delta > maxStep)
        {
            return maxStep;
        }
        if(delta < -maxStep)
        {
            return -maxStep;
        } else
        {
            return delta;
        }
    }

    public static int toFixedY(int worldY)
    {
        worldY -= 0;
        return(worldY + SoundManager.getScrollY(1)) << 8;
    }

    public static int clampRange(int value, int min, int max)
    {
        // The maximum is checked first, so if min is larger than max, a value above max returns
        // max. For example, 15 in the range 0 to 10 gives 10.
        if(value > max)
        {
            return max;
        }
        if(value < min)
        {
            return min;
        } else
        {
            return value;
        }
    }
}
