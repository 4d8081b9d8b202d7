package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {
    public static Actor buttonSprite;
    public static int[] intTable;
    public static int scrollValue;
    public static TouchMenu activeScript;
    public static int auxValue;
    public static int[] colorPalette;
    public static int itemIndex;
    public static int cursorIndex;
    public static boolean menuFlag;
    public static Sprite[] spriteSet;
    public static Sprite2 overlaySprite;
    public static Sprite[] actorPool;
    public static String statusText;
    public static int maxPageIndex;
    public static int pageRows;
    static int anchorX2;
    public static boolean checkFlag;
    public static int modeValue;
    public static int cameraX2;
    public static int cameraY;
    public static boolean keyFlag;
    public static boolean pendingReset;
    public static boolean bonusUnlocked;
    public static int[] mapSize;
    private static byte[] saveBuffer;
    public static int transitionFrames;
    private static int waveOffset;
    private static int waveTimer;
    public static int layoutType;
    public static Sprite2 keyboardImage;
    static Player player;
    static Actor shadowSprite;
    static Actor playerShadow;
    static byte[][] dropTable = new byte[0][];
    static byte[][] extraDrops = {{1, 30}, {2, 30}};
    static byte[][] actorMinime = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[][] actorAlly = new byte[0][];
    static byte[] extraSpriteIds = new byte[0];
    static byte[] pairValues = {30, 21};
    static boolean useSmallMenus = true;
    public static int[] slotValues = new int[5];
    public static boolean optionFlag = false;
    public static boolean activeFlag = false;
    public static long startTime = System.currentTimeMillis();
    public static int leftLabelId = -1;
    public static int rightLabelId = -1;
    public static boolean flashActive = false;
    public static int[] cooldowns = new int[20];
    public static int stepCounter = 0;
    public static final int[] frameIds = {65, 63, 44, 64, 50, 51};
    public static boolean blendFlag = false;
    public static int spawnCount = 0;
    public static boolean stateFlag = false;
    public static int stepSize = 1;
    public static final int[] timerSteps = {30, 10, 4};
    public static final int scaledUnit = MathUtil.scaleUnit(3);
    public static int bgAlpha;
    static String[] textLines;
    public static int currentLevel;
    public static int currentMode;
    private static final int[] breakables;
    private static int delayValue;
    static int viewValue;
    public static int dialogState;
    public static int dialogIndex;
    public static boolean isFading;
    public static int drawCounter;
    public static int pendingScreen;
    private static final int[] shakeDelays;
    private static boolean parsingActive;
    private static int shakeLimit;
    private static int parseCount;
    private static int shakeCount;
    private static int[] sparkX;
    private static int[] sparkY;
    private static int[] sparkColors;
    private static byte[] sparkPhase;
    private static boolean sparksSeeded;
    public static int mainProgress;
    public static boolean layoutPending;
    static short[][][] frameMapA;

    private static void resetSession() {
        // Resets progress to the first level and mode before saveProfile(3) stores it.
        currentLevel = 0;
        mainProgress = 1;
        bonusUnlocked = false;
        pendingReset = false;
        currentMode = 1;
        saveProfile(3);
    }

    public static boolean hasFlag2(int flag) {
        // currentLevel must be a valid index into breakables.
        return (breakables[currentLevel] & flag) != 0;
    }

    static void initLevelData(int mode) {
        if (mapSize != null)
            mapSize = null;
        if (saveBuffer != null)
            saveBuffer = null;
        // Level data is only loaded for levels whose breakables entry has one of bits 256 to 2048
        // set; for other levels both buffers stay null.
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(1024) || hasFlag2(2048)) {
            mapSize = new int[19];
            Sprite2.setScreenRect(854, 480, 40, 40);
            setCameraState(0);
            saveBuffer = MathUtil.readBytes(0);
            loadScriptData(MathUtil.readBytes(1));
        }
    }

    public static byte toPoolIndex(byte id) {
        // Pool indices are laid out as dropTable rows, then extraDrops rows, then actorMinime
        // rows, so an actorMinime row r maps to r + dropTable.length + extraDrops.length; with the
        // tables as declared, id 39 is row 3 and maps to 3 + 0 + 2 = 5.
        byte slot = findRow(actorMinime, id);
        if (slot != -1)
            return (byte)(slot + dropTable.length + extraDrops.length);
        return -1;
    }

    /**
     * Returns the first row whose first byte equals id, or -1; the byte counter limits this to
     * tables of at most 127 rows.
     */
    public static byte findRow(byte[][] arr, byte id) {
        for (byte i = 0; i < arr.length; ++i)
            if (arr[i][0] == id)
                return i;
        return -1;
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static int tileDistance(int x1, int y1, int x2, int y2) {
        return approxHypot((x2 - x1) >> 8, (y2 - y1) >> 8);
    }

    public static int distanceBetween(Actor a, Actor b) {
        return tileDistance(a.posX, a.posY, b.posX, b.posY);
    }

    static int readSpriteHeader(byte[] data, int offset, short[] out) {
        int off = offset;
        out[0] = (short)(MathUtil.readByte(data, off++) & 255);
        out[1] = MathUtil.readShort(data, off);
        off += 2;
        out[2] = MathUtil.readShort(data, off);
        off += 2;
        out[3] = MathUtil.readShort(data, off);
        off += 2;
        out[4] = (short)(MathUtil.readByte(data, off++) & 255);
        return off;
    }

    public static Actor spawnTypedActor(int type, int xPos, int yPos,
            int speed, int velX, int velY, int facing,
            int range, int minY, int maxY, int life, int orbitAngle) {
        // Positions and velocities arrive in 8-bit fixed point and are stored as whole units; for
        // example xPos 2560 becomes 10, and facing is stored offset by one.
        short[] data = { (short)type, -1, (short)(xPos >> 8), (short)(yPos >> 8),
                (short)(velX >> 8), (short)(velY >> 8), (short)speed,
                (short)(facing + 1), (short)maxY, (short)(life >> 8),
                (short)(orbitAngle >> 8) };
        // Type 15 stores a further quartered velocity, so velX 4096 is stored as 4 instead of 16.
        if (type == 15) {
            data[4] = (short)(velX >> 8 >> 2);
            data[5] = (short)(velY >> 8 >> 2);
        }
        Actor a = Actor.createActor(2, data);
        if (a != null) {
            a.params[8] = range;
            a.params[9] = minY;
            a.params[10] = range;
            a.params[11] = minY;
            // Records how far the spawn sits below minY.
            a.params[12] = a.posY - minY;
            a.params[18] = 13;
            a.saveHome();
            a.effectSprite = new Sprite2(actorPool[10], a.pixelX, a.pixelY);
            switch (type) {
            case 1:
                // The angle index is rounded to the nearest 45-step slot; for example index 100
                // gives (100 + 23) / 45 = 2.
                int frame = MathUtil.angleIndex(maxY);
                frame = (frame + 23) / 45;
                a.effectSprite.playAnimation(Tables.waveValues[frame], -1);
                break;
            case 2:
                a.effectSprite.playAnimation(4, 1);
                break;
            case 0:
            case 3:
                a.effectSprite = null;
                break;
            case 22:
            case 23:
                a.effectSprite.playAnimation(8, -1);
                if (type == 23) {
                    a.sprite2 =
                            new Sprite2(actorPool[28], a.pixelX, a.pixelY);
                    a.sprite2.playAnimation(0, -1);
                }
                break;
            case 24:
                a.effectSprite.playAnimation(12, -1);
                break;
            case 21:
                a.effectSprite.playAnimation(7, -1);
                break;
            case 34:
                a.effectSprite.playAnimation(5, -1);
                break;
            case 30:
                a.effectSprite.playAnimation(19, -1);
                break;
            }
        }
        return a;
    }

    public static Actor spawnWithOffset(int type, int tileIdx, int xOff,
            int yOff, int speed, int baseDmg, int facing,
            boolean extra, int tileW) {
        playLevelMusic(type);
        // Tile size is 8 or 16 for type 30 and 16 or 28 for the other types, depending on
        // isFinished.
        int tileSize = (type == 30) ? (!isFinished() ? 8 : 16) :
                (isFinished() ? 16 : 28);
        int tileX = MathUtil.unitCol(tileIdx) * tileSize;
        int tileY = tileSize * MathUtil.unitRow(tileIdx);
        setDebugEnabled(false);
        tileX += tileW;
        // The default speed is drawn from 10240 to 12800, which is 40 to 50 in 8-bit fixed point;
        // the branches below may lower it.
        int dmgScaled = MathUtil.randomRange(10240, 12800);
        int targetX = -1;
        int targetY = -1;
        int r = MathUtil.randomRange(0, 100);
        if (type == 0 || type == 1 || type == 2 || type == 3 || type == 8 || type == 34) {
            // Against a secondary target with moveLimit 5120, seventy percent of these spawns draw
            // a slower value of 5120 to 10240.
            if (player.secondaryTarget != null &&
                    player.secondaryTarget.moveLimit == 5120) {
                if (r < 70)
                    dmgScaled = MathUtil.randomRange(5120, 10240);
                else
                    dmgScaled = MathUtil.randomRange(10240, 12800);
            }
            if (isMenuKey(type)) {
                targetX = shadowSprite.posX;
                targetY = shadowSprite.posY;
            }
        } else if (type == 22 || type == 23) {
            targetX = MathUtil.scaleUnit(tileX < 0 ? -40 : 40) + player.getMidX(1);
            targetY = player.getMidY(1);
        } else if ((type == 7 || type == 11 || type == 15 || type == 14 ||
                type == 19 || type == 21) &&
                player.moveLimit == 5120) {
            // For these types against a player with moveLimit 5120, ninety percent draw 7680 to
            // 10240.
            if (r < 90)
                dmgScaled = MathUtil.randomRange(7680, 10240);
            else
                dmgScaled = MathUtil.randomRange(10240, 12800);
        }
        if (extra)
            queueDelayedAction(2, 2, 5);
        return spawnTypedActor(type, xOff, yOff, dmgScaled, tileX, tileY,
                speed, baseDmg, facing, tileIdx, targetX, targetY);
    }

    public static Actor spawnSimple(int x, int y, int param, boolean wide) {
        startScroll(28);
        short[] data = {108, -1, (short)MathUtil.toFixed(x),
                (short)MathUtil.toFixed(y), 20, 12, 0, 0, 80,
                80, (short)param, 20 };
        // The wide variant sets the low bit of data[5] and negates the value in data[11], turning
        // 20 into -20.
        if (wide) {
            data[5] |= 1;
            data[11] = (short)(-data[11]);
        }
        Actor a = Actor.createActor(108, data);
        // The creation position is kept in params 0 and 1 as whole units.
        a.params[0] = (short)(a.posX >> 8);
        a.params[1] = (short)(a.posY >> 8);
        return a;
    }

    public static Sprite createSprite(int id, int mask, int mode, int idx,
            boolean flag, boolean use, boolean flip) {
        // When isKeyAllowed accepts the id, both part flags are forced off, which also skips
        // finalizeParts below.
        if (isKeyAllowed((byte)id)) {
            use = false;
            flag = false;
        }
        Sprite s = new Sprite();
        byte[] data = MathUtil.readBytes(id);
        s.loadFrames(data, 0);
        if (flip)
            s.setFlipped(true);
        // The loop stops once no mask bits remain above i or the frames run out, so mask bits at
        // or beyond frameCount are ignored.
        for (int i = 0; mask >> i != 0 && i < s.frameCount; ++i)
            if (((mask >> i) & 1) != 0) {
                if (mode != 0)
                    if (mode == 1)
                        s.setPartOffset(i, idx);
                    else if (mode == 2)
                        s.clearPart(i);
                    else if (mode == 3)
                        s.setPartAnim(i, idx);
                    else if (mode == 4)
                        recolorSpriteFrame(s, i, 0, idx);
                if (flag)
                    s.setPartFlags(i, 0, -1, -1);
            }
        if (flag && use)
            s.finalizeParts();
        if (s != null) {
            byte kind = toSpriteIndex((byte)id);
            if (kind != -1) {
                byte pool;
                // The same layout of pool indices is used here in reverse, and the second byte of
                // the matched row is the pool size handed to registerPoolEntry.
                if (kind < dropTable.length)
                    pool = dropTable[kind][1];
                else if (kind < dropTable.length + extraDrops.length)
                    pool = extraDrops[kind - dropTable.length][1];
                else if (kind < dropTable.length + extraDrops.length + actorMinime.length)
                    pool = actorMinime[kind - dropTable.length - extraDrops.length][1];
                else
                    pool = actorAlly[kind - dropTable.length - extraDrops.length - actorMinime.length][1];
                Sprite.registerPoolEntry(kind, pool);
                s.setSpriteType(kind);
                MathUtil.debugLog(".................... set bool sprite: " + kind +
                        ". poolSize: " + pool);
            }
        }
        return s;
    }

    public static Sprite createSpriteSimple(int id, int mask, boolean flag,
            boolean use) {
        return createSprite(id, mask, 0, 0, flag, use, false);
    }

    public static void spawnEffect16(int slot, int flag, int x, int y, int vaporKind) {
        // Effects with flag 0 are capped at five per session through spawnCount, which is never
        // lowered here; nothing spawns when useSmallMenus is off.
        if (!useSmallMenus || flag == 0 && spawnCount >= 5)
            return;
        Actor a = Actor.createActor(16, new short[] { 16, -1, (short)mapSize[2],
                (short)mapSize[3], (short)slot, (short)x, (short)y });
        if (a != null) {
            a.state = flag;
            a.layer = vaporKind;
            if (flag == 0)
                spawnCount++;
        }
    }

    public static void startTransitionFx(int delay, int cx, int cy, int x,
            int y, int w, int h) {
        if (delay < 0)
            return;
        // A delay of zero falls back to a transition of 20 frames; negative delays start nothing.
        if (delay == 0)
            transitionFrames = 20;
        else
            transitionFrames = delay;
        MathUtil.resetTimer(0);
        MathUtil.setViewport(x, y, w, h);
        MathUtil.setCamera(cx, cy, 1);
        drawCounter = 0;
        isFading = true;
    }

    static void loadSpriteRow(int stringId, int sub, int createFlag, int posX,
            int posY, boolean perFrameImpact) {
        drawTextWithStats(getLocalizedString(stringId), sub, frameMapA[sub][createFlag], posX, posY, -1, perFrameImpact);
    }

    public static void triggerEvent(int x, int y, int mode, boolean wait,
            boolean effect, boolean pause, int dialog) {
        dialogState = dialog;
        handleEvent(x, y, mode, wait, effect, pause, true);
    }

    public static void handleEvent(int x, int y, int mode, boolean wait,
            boolean effect, boolean pause, boolean camFx) {
        startScroll(28);
        // A paused event spawns kind 2 and, when camFx is set, also kind 3; unpaused events spawn
        // kind 3 only when dialogState is zero or above.
        if (pause) {
            spawnActorAt(x, y, 2, 0);
        }
        Actor a;
        if (pause) {
            if (camFx) {
                a = spawnActorAt(x, y, 3, 0);
            }
        } else if (dialogState >= 0) {
            if (dialogState == 38) {
                a = spawnActorAt(x, y, 3, dialogState);
                a.layer = 10;
            } else if (dialogState == 41) {
                a = spawnActorAt(x, y, 3, dialogState);
                a.layer = player.layer;
            } else if (dialogState == 56) {
                a = spawnActorAt(x, y, 3, dialogState);
                bgAlpha = 0;
                a.flags |= 0x10000;
                queueDelayedAction(10, 10, 65535);
            } else {
                a = spawnActorAt(x, y, 3, dialogState);
            }
            if (a != null) {
                // A pending dialogIndex is consumed by the first actor that takes it and then
                // reset to 0.
                if (dialogIndex > 0) {
                    a.params[3] = dialogIndex;
                    dialogIndex = 0;
                }
            }
        }
        setupViewport(mode);
        // When the map flag is clear and the caller waits with a negative mode, any pending screen
        // is dropped and the clip is reset to the full screen.
        if (!isMapFlagA() && wait && mode < 0) {
            pendingScreen = -1;
            setClipFull();
        }
        if (effect) {
            queueDelayedAction(2, 4, 16);
            playSoundIfEnabled(300);
        }
    }

    public static void setLabels(int left, int right, boolean blendClear) {
        // The arguments are stored crosswise: left goes to rightLabelId and right goes to
        // leftLabelId.
        leftLabelId = right;
        rightLabelId = left;
        flashActive = blendClear;
    }

    static void loadSpriteWith(int stringId, int row, short[] posXY, int sub, int createFlag) {
        drawTextWithStats(getLocalizedString(stringId), row, posXY, sub, createFlag, -1, false);
    }

    // Marks matching entries as removed; with shift, the entries after them move down.
    public static void removeCooldown(int poolIndex, boolean shift) {
        // need stays true once a match is seen with shift, so every later entry copies its
        // successor; this reads cooldowns[maxPageIndex], which must stay below the array length of
        // 20.
        boolean need = false;
        for (int i = 0; i < maxPageIndex; i++) {
            if (cooldowns[i] == poolIndex) {
                // Setting the sign bit keeps the original value in the low bits while making the
                // entry negative, so it no longer equals any nonnegative pool index.
                cooldowns[i] = cooldowns[i] | Integer.MIN_VALUE;
                if (shift)
                    need = true;
            }
            if (need)
                cooldowns[i] = cooldowns[i + 1];
        }
        if (need) {
            // The count drops by one per call even when several entries matched, because the copy
            // only moves everything down by one place.
            maxPageIndex--;
            // When the selection lands past the shortened list it wraps to the first item;
            // otherwise the scroll offset is moved so the selected row stays in the last visible
            // row of a page of pageRows.
            if (itemIndex > maxPageIndex)
                itemIndex = 0;
            if (itemIndex > pageRows - 1)
                cursorIndex = itemIndex - (pageRows - 1);
        }
    }

    public static void setPageItems(int page, int[] items, int selIdx) {
        colorPalette = items;
        maxPageIndex = colorPalette.length;
        for (int i = 0; i < maxPageIndex; i++)
            cooldowns[i] = colorPalette[i];
        setPageRange(page, selIdx);
    }

    static void dispatchSpriteCommand(int stringId, short[] cmd, int createFlag,
            int x) {
        switch (cmd[0]) {
        case 201:
            handleSpawnCommand(stringId, cmd, createFlag, x);
            break;
        case 202:
            handleMoveCommand(stringId, cmd, createFlag, x);
            break;
        case 205:
            handleEffectCommand(stringId, cmd, createFlag, x);
            break;
        case 206:
            clearBlend();
            break;
        case 208:
            clearBlend();
            break;
        }
    }

    public static void drawHud(Graphics g) {
        int lastFrame = player.getLevelIndex() + 18 - 1;
        int frame = player.getFrameForLevel(lastFrame);
        if (player.stateCode == 31)
            player.stateCode = -1;
        if (isBossState())
            frame = 32;
        if (layoutPending && layoutType == 2)
            frame = 30;
        // The HUD panels are drawn only in sub-states 3, 4 and 6; the touch keypad and the power
        // button are checked regardless.
        int script = activeScript.getSubState();
        if (script == 4 || script == 6 || script == 3) {
            if (!player.isHidden() && (frame >= 18 || player.comboCount != 0))
                actorPool[43].drawFrame(g, 13, 854, 480, 0);
            if (frame >= 18) {
                if (!player.isDeadState()) {
                    if (!player.isHidden()) {
                        activeScript.drawButton(g, 5);
                        if (isSpecialState(frame)) {
                            keyboardImage.playAnimation(0, -1);
                            keyboardImage.advance();
                        }
                        actorPool[43].drawFrame(g, frame, 854, 480, 0);
                    }
                    if (frame < 24 && !isMapFlagA() && !isMapFlagB() && !player.isHidden())
                        actorPool[43].drawFrame(g,
                                player.getPanelFrame() + 0, 854, 480, 0);
                } else
                    actorPool[43].drawFrame(g, 24, 854, 480, 0);
            }
            if (player.comboCount != 0 && !player.isLocked() && (player.partner == null ||
                    player.partner.kind == 38 || player.linkedActor != null))
                activeScript.drawButton(g, 0);
        }
        if (TouchMenu.active) {
            actorPool[43].drawFrame(g, 36 - 1, 0 + 120,
                    480 - 120, 0);
            int keyIdx = activeScript.getActiveKey();
            // A key index of 49 maps to frame 37 next to the base panel frame 35; with no active
            // key, frame 36 is drawn.
            if (keyIdx != -1)
                actorPool[43].drawFrame(g, keyIdx + 37 - 49, 0 + 120,
                        480 - 120, 0);
            else
                actorPool[43].drawFrame(g, 36, 0 + 120, 480 - 120, 0);
        }
        if (player.hasPower())
            if (!isBossState() && !player.isBusy() && !player.isHidden())
                activeScript.drawButton(g, 11);
    }

    private static void drawSnow(Graphics g, int color) {
        parseCount++;
        // The effect switches between building up and fading out after a random hold taken from
        // shakeDelays.
        if (parseCount >= shakeLimit) {
            parseCount = 0;
            shakeLimit = shakeDelays[MathUtil.randomRange(0, 3)];
            parsingActive = !parsingActive;
        }
        if (!sparksSeeded) {
            int i;
            for (i = 0; i < 120; i++) {
                // Flakes are seeded once across one screen of 854 by 480 starting at the camera,
                // and each gets a sideways drift of -5 to -1.
                sparkX[i] = MathUtil.nextRandom() % 100 * 854 / 100 + cameraX2;
                sparkY[i] = MathUtil.nextRandom() % 100 * 480 / 100 + cameraY;
                sparkColors[i] = MathUtil.nextRandom() % 5 - 5;
                sparkPhase[i] = (byte)(MathUtil.nextRandom() % 2);
            }
            sparksSeeded = true;
        }
        // shakeCount moves by one per frame and stays within 0 to 120, so flakes appear and
        // disappear one at a time.
        if (parsingActive) {
            shakeCount++;
            if (shakeCount >= 120)
                shakeCount = 120;
        } else {
            shakeCount--;
            if (shakeCount <= 0)
                shakeCount = 0;
        }
        g.setColor(color);
        // The gust offset steps back to zero by one every 3 frames, then holds for 80 to 109
        // frames before a new offset of -3 to 3 is chosen.
        if (waveTimer > 1) {
            waveTimer--;
        } else if (waveOffset != 0) {
            waveOffset += waveOffset > 0 ? -1 : 1;
            waveTimer = 3;
            if (waveOffset == 0)
                waveTimer = MathUtil.nextRandom() % 30 + 80;
        } else {
            waveTimer = MathUtil.nextRandom() % 30 + 80;
            waveOffset = MathUtil.randomRange(-3, 3);
        }
        for (int i = 0; i < shakeCount; i++) {
            sparkX[i] += sparkColors[i] + waveOffset;
            sparkY[i]++;
            // Phase 0 flakes fall at two pixels per frame and the others at one.
            if (sparkPhase[i] == 0)
                sparkY[i]++;
            // Wrapping keeps each flake inside the screen window that follows the camera; adding
            // 854 or 480 first keeps a small negative step from producing a negative remainder.
            sparkX[i] = ((sparkX[i] + 854) - cameraX2) % 854 + cameraX2;
            sparkY[i] = ((sparkY[i] + 480) - cameraY) % 480 + cameraY;
            if (sparkPhase[i] != 0)
                MathUtil.drawLine(g, sparkX[i] - cameraX2, sparkY[i] - cameraY,
                        sparkX[i] - cameraX2, sparkY[i] - cameraY);
            else
                MathUtil.fillBox(g, sparkX[i] - cameraX2, sparkY[i] - cameraY + 1,
                        1, 1);
        }
    }

    private static void drawStreaks(Graphics g, int color, int speed) {
        parseCount++;
        parsingActive = true;
        if (!sparksSeeded) {
            int i;
            for (i = 0; i < 50; i++) {
                sparkX[i] = MathUtil.nextRandom() % 854;
                sparkY[i] = MathUtil.nextRandom() % 480;
                sparkColors[i] = MathUtil.randomRange(5, 15);
                sparkPhase[i] = 0;
            }
            sparksSeeded = true;
        }
        g.setColor(color);
        // Streaks are in screen space and wrap vertically in 480 pixels; each one's arm length d
        // grows to its random limit divided by 5 and then restarts.
        for (int i = 0; i < 50; i++) {
            sparkY[i] -= speed;
            if (sparkY[i] < 0)
                sparkY[i] += 480;
            else if (sparkY[i] > 480)
                sparkY[i] -= 480;
            if (++sparkPhase[i] > sparkColors[i])
                sparkPhase[i] = 0;
            int d = sparkPhase[i] / 5;
            MathUtil.drawLine(g, sparkX[i] - d, sparkY[i], sparkX[i] + d, sparkY[i]);
            MathUtil.drawLine(g, sparkX[i], sparkY[i] - d, sparkX[i],
                    sparkY[i] + d);
        }
    }

    public static void drawBar(Graphics g, int x, int y, int maxVal, int val) {
        int c;
        g.setColor(0xff);
        // maxVal must be nonzero; the filled width is scaled to 70 pixels, so val 30 of 60 gives
        // 35.
        c = val * 70 / maxVal;
        MathUtil.fillBar(g, x - 35, y, c, 10);
        g.setColor(0xffffff);
        MathUtil.fillBox(g, x - 35, y + 1, 70, 10);
    }

    public static void drawStripedLine(Graphics g, int x1, int y1, int x2, int y2, int[] cols) {
        // Each colour is drawn one pixel further along the minor axis, so the stripe width equals
        // cols.length.
        boolean horizontal = Math.abs(x2 - x1) > Math.abs(y2 - y1);
        for (int i = 0; i < cols.length; i++) {
            g.setColor(cols[i]);
            for (int j = 0; j < 1; j++)
                if (horizontal)
                    MathUtil.drawLine(g, x1, y1 + j + i * 1, x2, y2 + j + i * 1);
                else
                    MathUtil.drawLine(g, x1 + j + i * 1, y1, x2 + j + i * 1, y2);
        }
    }

}
