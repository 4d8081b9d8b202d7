package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {

    static byte[][] emptyRows = new byte[0][];

    static byte[][] initialSpawns = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50}, {20, 40}};

    static byte[] emptyBytes = new byte[0];
    static byte[] codeList = {30, 21};

    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    public static int[] counters2 = new int[5];
    public static int lastLevelIndex = -1;
    public static int lastHighlight = -1;
    public static boolean isPaused = false;
    public static int hudTimer = 0;
    public static long startMillis = System.currentTimeMillis();
    public static String pendingText = "";
    public static String[] messageLines = null;
    public static String[] helpLines = null;
    public static int selectedItem = -1;
    public static int hoveredItem = -1;
    public static boolean hasSaveData = false;
    public static int[] pageStartIndex = new int[11];
    public static int[] cooldowns = new int[20];
    public static int focusIndex = -1;
    public static boolean isGameOver = false;
    public static int bonusCount = 0;
    public static int coinCount = 0;
    public static boolean isScaled = false;
    public static int scaleDivisor = 1;
    public static boolean isFrozen;
    public static boolean isDebugDraw;
    public static boolean fullscreenFlag;
    public static int currentLevel;

    private static int cameraState;
    public static int[] blockMask;
    static int cameraDeltaX;
    static int cameraDeltaY;
    public static long fpsTimestamp;
    public static boolean isTouchInput;
    public static int effectCount;
    public static Actor[] effectSprites2;
    public static TouchMenu activeScript;
    public static boolean debugEnabled;
    public static Sprite[] effectSprites;
    private static int[] spriteNeeded;
    public static final int[] typeToSprite;
    public static final int[] subtype4ToSprite;
    public static final int[] subtype19ToSprite;
    public static final int[] subtype33ToSprite;
    public static int entityCount;
    public static Actor[] actors;
    public static int effectCount2;
    public static Actor[] effects;
    public static int specialCount;
    public static Actor[] extraSprites;
    static boolean isRunning;
    public static boolean needsCompact;
    public static boolean isFading;
    public static boolean isSlideOut;
    public static int drawCounter;
    public static boolean hasRect;
    public static int rectX;
    public static int rectY;
    public static int rectW;
    public static int rectH;
    public static final int[] fadeSteps;
    static byte[] tempBytes;
    static int ringSize;
    static int ringHead;
    static int horizonY;
    public static int transitionPhase;
    public static int currentStage;
    public static int scrollX;
    public static int scrollMax;
    public static final int[] layerIds;

    static short[][][] frameMapA;
    static short[][][] frameMapB;

    static boolean playerBlocked;
    public static boolean hasPendingAction;
    public static int[] colorPalette;
    public static int cursorIndex;
    public static boolean isPaused2;
    public static int cameraX2;
    public static int cameraY;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static int prevTargetX;
    public static int prevTargetY;
    public static int smoothFactor;
    public static int cameraVelX;
    public static int cameraVelY;
    public static boolean pendingReset;
    public static int[] mapSize;
    private static byte[] gridData;
    private static byte[] saveBuffer;
    public static int transitionFrames;
    public static int fadeTimer;
    public static boolean exiting;
    public static boolean isReady;
    static int[][] cellValues;
    static Sprite currentMap;
    static int brightness;
    public static byte[][][] tileData;
    public static short[] tileIndex;

    public static ScriptTask activeCutscene;
    static Hero player;
    static Actor playerShadow;
    static Actor hoverUnit;
    static Actor bannerSprite;
    public static int cameraLimitX;
    public static int cameraLimitY;

    public static void startScroll(int mode) {
        setScrollMode(mode, 1);
    }

    public static void startScrollForMode(int mode) {
        switch (mode) {
            case 0:
                startScroll(18);
                break;
            case 1:
                startScroll(19);
                break;
            case 2:
                startScroll(20);
                break;
            case 3:
                startScroll(21);
                break;
            // Modes 21 and 30 share scroll 19 with mode 1; unlisted modes start no scroll.
            case 21:
            case 30:
                startScroll(19);
                break;
            case 22:
            case 23:
            case 24:
                startScroll(30);
                break;
            default:
                break;
        }
    }

    public static boolean isFinished() {
        return debugEnabled;
    }

    public static void stopFadeIn() {
        MathUtil.setTransitionMode(0);
        MathUtil.resetTransition();
        isFading = false;
    }

    /**
     * The counter is reset here only, so a fade-in started alone continues from the count left by
     * the last slide-out.
     */
    public static void stopFadeOut() {
        MathUtil.setTransitionMode(4);
        MathUtil.resetTransition();
        isSlideOut = false;
        drawCounter = 0;
    }

    public static void drawFade() {
        if (isFading || isSlideOut) {
            MathUtil.drawBuffer(MathUtil.screenBuffer);
        }
    }

    public static void updateFade() {
        if (isFading) {
            MathUtil.drawFadeOverlay(MathUtil.graphics);
        }
        if (isSlideOut) {
            drawCounter++;
            // The slide-out runs for fadeSteps.length frames and then ends both transitions; a
            // plain fade runs for transitionFrames.
            if (drawCounter >= fadeSteps.length) {
                stopFadeOut();
                stopFadeIn();
            }
        } else if (isFading) {
            drawCounter++;
            if (drawCounter >= transitionFrames) {
                stopFadeIn();
            }
        } else if (hasRect) {
            MathUtil.setOverlayRect(rectX, rectY, rectW, rectH);
            MathUtil.drawOverlay(MathUtil.graphics);
        }
    }

    public static void resetRect() {
        tempBytes = null;
        fadeTimer = 0;
        isReady = false;
        exiting = false;
    }

    public static void loadHudScreen() {
        // Drawing is redirected into the off-screen buffer and the old Graphics is put back
        // afterwards; an exception in updateLayer would leave it redirected.
        Graphics savedGraphics = MathUtil.graphics;
        MathUtil.graphics = MathUtil.createBufferGraphics();
        updateLayer(19);
        MathUtil.graphics = savedGraphics;
    }

    public static void loadMenuScreen() {
        Graphics savedGraphics = MathUtil.graphics;
        MathUtil.graphics = MathUtil.createBufferGraphics();
        updateLayer(4);
        MathUtil.graphics = savedGraphics;
    }

    public static void setClipFull() {
        setClipRect(0, 0, 854, 480);
    }

    private static void updateCamera() {
        int newX = cameraFocusX;
        int targetY = cameraFocusY;
        // Both facing targets start equal, centring the player on the 854-pixel-wide screen (427
        // is half); only the state branches below change them.
        int facingLeft = (player.posX >> 8) - 427 + 0;
        int facingRight = (player.posX >> 8) - 427 + 0;
        int screenCenterX = (player.posX >> 8) - 427;
        // Look ahead in the direction the player is moving and facing
        if (player.velX < 0 && (player.flags & 1) != 0) {
            // With equal targets the difference is zero, so the look-ahead equals screenCenterX
            // regardless of smoothFactor.
            int lookAhead = screenCenterX + (facingLeft - screenCenterX) * smoothFactor / 3;
            if (lookAhead < newX) {
                newX = lookAhead;
            }
        } else if (player.velX > 0 && (player.flags & 1) == 0) {
            int lookAhead = screenCenterX + (facingRight - screenCenterX) * smoothFactor / 3;
            if (lookAhead > newX) {
                newX = lookAhead;
            }
        }
        // While moving vertically, or in state 34, the player is placed 360 pixels below the
        // camera top instead of centred.
        if (player.velY != 0 || player.state == 34) {
            targetY = (player.posY >> 8) - 360;
        }
        if (player.state == 45) {
            facingLeft = (player.targetPixelX >> 8) - 427;
            targetY = (player.targetPixelY >> 8) - 213 + 0;
        } else if (player.state == 37 || player.state == 38) {
            if ((player.flags & 1) == 0) {
                if ((player.flags & 1) == 0) {
                    facingLeft = facingRight;
                } else {
                    facingLeft = newX;
                }
            }
        } else if (player.state == 47 || player.state == 48) {
            facingLeft = (player.posX >> 8) - 427;
            targetY = (player.posY >> 8) - 213;
        } else if (player.state == 34) {
            int minY = (player.targetPixelY >> 8) - 213;
            if (targetY < minY) {
                targetY = minY;
            }
            if ((player.flags & 1) != 0) {
                newX = facingLeft;
            } else if ((player.flags & 1) == 0) {
                newX = facingRight;
            }
            facingLeft = newX;
        } else if (player.isWithPartner()) {
            int partnerX = player.partner.posX >> 8;
            int offsetY = 0 + 2;
            facingLeft = partnerX - 854 * 2 / 4;
            targetY = (player.partner.posY >> 8) - 360;
        } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
            if ((player.flags & 1) == 0) {
                if ((player.flags & 1) == 0) {
                    facingLeft = facingRight;
                } else {
                    facingLeft = newX;
                }
            }
        } else {
            facingLeft = newX;
        }
        // The previous target is remembered only when it changes, so prevTargetX and prevTargetY
        // hold the last different value.
        if (cameraFocusX != facingLeft) {
            prevTargetX = cameraFocusX;
        }
        if (cameraFocusY != targetY) {
            prevTargetY = cameraFocusY;
        }
        cameraFocusX = facingLeft;
        cameraFocusY = targetY;
    }

    static void centerCameraOnPlayer() {
        int halfHeight;
        int halfWidth;
        // Names are swapped: halfWidth is subtracted from Y and halfHeight from X; a non-zero
        // cameraDeltaX overrides the Y offset and cameraDeltaY the X offset.
        if (cameraState == 5) {
            halfWidth = 240;
            halfHeight = 427;
        } else {
            halfWidth = 432;
            halfHeight = 427;
        }
        if (cameraDeltaX != 0) {
            halfWidth = cameraDeltaX;
        }
        if (cameraDeltaY != 0) {
            halfHeight = cameraDeltaY;
        }
        cameraFocusX = (player.posX >> 8) - halfHeight;
        cameraFocusY = (player.posY >> 8) - halfWidth;
    }

    public static void playSound(int channel) {
        SoundPlayer.stopChannel(channel);
    }

    static void updateCameraFollow() {
        if (cameraState == 1) {
            int maxSpeedX = 26;
            // Near the target with the player still, the X cap halves from 26 to 13 pixels per
            // frame.
            if (MathUtil.abs(cameraX2 - cameraFocusX) < 284 && player.velX == 0) {
                maxSpeedX = 26 >> 1;
            }
            int maxSpeedY;
            if (player.isWithPartner()) {
                maxSpeedY = 45;
                maxSpeedX = 60;
            } else if (player.state == 22) {
                maxSpeedY = 8;
                maxSpeedX = 60;
            } else if (player.state == 21) {
                // In state 21 vertical speed is raised to at least 22, then capped at 45.
                if (cameraVelY < 45) {
                    cameraVelY = 45 >> 1;
                }
                maxSpeedY = 45;
            } else {
                maxSpeedY = 8;
            }
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            // Speeds are kept in 8.8 fixed point
            if (cameraX2 >> 2 != cameraFocusX >> 2) {
                if (cameraVelX + 256 < maxSpeedX << 8) {
                    if (cameraVelX < 1536) {
                        cameraVelX = 1536;
                    }
                    cameraVelX += 256;
                } else if (cameraVelX - 256 > maxSpeedX << 8) {
                    cameraVelX -= 256;
                }
            } else {
                cameraVelX = (maxSpeedX << 8) / 2;
            }
            // The Y axis compares at a 2-pixel grain and only ever accelerates, by two pixels per
            // frame (512), until it reaches maxSpeedY; once aligned it drops to half the cap, e.g.
            // 8 << 8 / 2 = 1024, four pixels per frame.
            if (cameraY >> 1 != cameraFocusY >> 1) {
                if (cameraVelY < maxSpeedY << 8) {
                    cameraVelY += 512;
                }
            } else {
                cameraVelY = (maxSpeedY << 8) / 2;
            }
            // Velocities are shifted back to whole pixels before clampMove, so a velocity under
            // 256 moves the camera by zero that frame.
            cameraX2 += clampMove(dx, cameraVelX >> 8);
            cameraY += clampMove(dy, cameraVelY >> 8);
        } else if (cameraState == 5 || cameraState == 3) {
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            cameraX2 += clampMove(dx, 60);
            cameraY += clampMove(dy, 60);
        } else if (cameraState == 7) {
            ScriptTask scriptTask = activeCutscene;
            if (scriptTask != null && scriptTask.isRunning()) {
                int dx = cameraFocusX - cameraX2;
                int dy = cameraFocusY - cameraY;
                cameraX2 += clampMove(dx, 60);
                cameraY += clampMove(dy, 60);
            } else {
                int dy = cameraFocusY - cameraY;
                int speed = player.scrollSpeed;
                if (player.state != 72 && player.state != 62 && player.maxSpeed > MathUtil.abs(player.velX)) {
                    speed = player.velX;
                }
                // In follow mode X tracks player speed in 8.8 fixed point, divided by scaleDivisor
                // when scaled; a divisor of zero would throw.
                cameraX2 += (isScaled ? speed / scaleDivisor : speed) >> 8;
                cameraY += clampMove(dy, 8);
            }
        } else if (cameraState == 8) {
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            // State 8 snaps X to the target in one frame while Y still eases at 8 pixels.
            cameraX2 += dx;
            cameraY += clampMove(dy, 8);
        }
    }

    public static void loadLayer(int index) {
        startTransition(layerIds[index]);
    }

    private static void markRequiredSprites() {
        for (int i = 0; i < 44; i++) {
            spriteNeeded[i] = 0;
        }
        short[] params = new short[26];
        int offset = 0;
        // Each record is a count byte followed by that many little-endian shorts
        while (offset < saveBuffer.length) {
            int pos = offset + 1;
            byte count = saveBuffer[offset];
            for (int k = 0; k < count; k++) {
                // The high byte is signed, so a stored value of 0x8000 or more becomes a negative
                // short and passes the length checks below, then indexes the map arrays with a
                // negative number.
                params[k] = (short) ((saveBuffer[pos] & 0xff) + (saveBuffer[pos + 1] << 8));
                pos += 2;
            }
            // typeToSprite uses -1 for types with no sprite; the subtype maps are checked with >=
            // 0 instead.
            if (params[0] < typeToSprite.length && typeToSprite[params[0]] != -1) {
                spriteNeeded[typeToSprite[params[0]]] = 1;
            }
            if (params[0] == 4 && params[4] < subtype4ToSprite.length && subtype4ToSprite[params[4]] >= 0) {
                spriteNeeded[subtype4ToSprite[params[4]]] = 1;
            }
            if (params[0] == 19 && params[4] < subtype19ToSprite.length && subtype19ToSprite[params[4]] >= 0) {
                spriteNeeded[subtype19ToSprite[params[4]]] = 1;
            }
            if (params[0] == 33 && params[9] < subtype33ToSprite.length && subtype33ToSprite[params[9]] >= 0) {
                spriteNeeded[subtype33ToSprite[params[9]]] = 1;
            }
            offset = pos;
        }
    }

    static void updateActors() {
        isRunning = false;
        ScriptTask scriptTask = activeCutscene;
        if (scriptTask != null) {
            if (scriptTask.isRunning()) {
                activeCutscene.update();
                if (!activeCutscene.toggleState) {
                    isRunning = true;
                }
            }
            // A cutscene that has finished, or one flagged as suppressed, is dropped and the same
            // three flag groups are cleared either way.
            if (activeCutscene.isFinished()) {
                activeCutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            } else if (activeCutscene.suppressed) {
                // Run the skipped cutscene to its end at once
                while (!activeCutscene.isFinished()) {
                    activeCutscene.update();
                }
                // Input queued during the skipped frames is discarded so it does not act on the
                // game after the skip.
                MathUtil.flushInput();
                resetShake();
                activeCutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            }
        }
        // isRunning is false while a cutscene holds control, so these actors are hidden then and
        // shown again once it ends or toggles.
        for (int i = 0; i < effectCount; i++) {
            effectSprites2[i].setVisible(isRunning);
        }
        for (int i2 = 0; i2 < specialCount; i2++) {
            // Extras flagged 128 are removed rather than hidden; removeExtra may shift the list,
            // so the slot at i2 may then hold a different entry.
            if ((extraSprites[i2].flags & 128) != 0) {
                Actor.removeExtra(i2);
            } else {
                extraSprites[i2].setVisible(isRunning);
            }
        }
        if (player != null) {
            player.setVisible(isRunning);
            if (player.anchor != null) {
                player.anchor.setVisible(isRunning);
            }
        }
    }

    static int getCodeLength(int type) {
        int length;
        switch (type) {
            case 201:
                length = 9;
                break;
            case 202:
                length = 10;
                break;
            case 203:
                length = 14;
                break;
            case 204:
                length = 16;
                break;
            case 205:
                length = 18;
                break;
            case 206:
                length = 12;
                break;
            case 207:
                length = 13;
                break;
            case 208:
                length = 1;
                break;
            case 209:
                length = 4;
                break;
            default:
                length = 0;
                break;
        }
        return length;
    }

    static void updateActorLists() {
        effectCount2 = 0;
        specialCount = 0;
        effectCount = 0;
        Actor.resetFrame();
        compactActors();
        for (int i = 0; i < entityCount; i++) {
            Actor actor = actors[i];
            int visibility = getVisibility(actor);
            // Kinds 2 and 108 are always updated; kinds 20, 8 and 39 only when visible beyond the
            // low four bits.
            if (actor.kind == 2 || actor.kind == 108 || (actor.kind == 20 && (visibility & ~0xf) != 0)
                    || (actor.kind == 8 && (visibility & ~0xf) != 0)
                    || (actor.kind == 39 && (visibility & ~0xf) != 0)) {
                addToUpdateList(actor);
            }
            if ((visibility & ~0xf) != 0) {
                addToDrawList(actor);
            }
            // The mask 0xa keeps bits 0 and 2, so values such as 1, 4 or 5 also get bounds and
            // collision checks even when not drawn.
            if ((visibility & ~0xa) != 0) {
                actor.updateBounds(4);
                if (needsCollision(actor)) {
                    addToCollisionList(actor);
                }
            }
        }
        if (0 == 0) {
            // freezeTimer counts down once per frame and never goes below zero.
            if (Actor.freezeTimer <= 0) {
                Actor.freezeTimer = 0;
            } else {
                Actor.freezeTimer--;
            }
        }
    }

    static int getOpcodeSize(int type) {
        int size = 13;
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
            case 207:
                break;
            case 206:
                size = 10;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 2;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    static void updateSpecialActors() {
        if (!isFrozen) {
            for (int i = 0; i < entityCount; i++) {
                Actor actor = actors[i];
                if (actor.kind == 103 && actor.groupId == 47 && (getVisibility(actor) & ~0xf) != 0) {
                    actor.updateBounds(4);
                    actor.setVisible(isRunning);
                }
            }
        }
    }

    static void updateWorld() {
        if (Actor.freezeTimer != 0) {}
        if (player != null && player.isAlive()) {
            player.updateBounds(1);
            player.updateBounds(0);
            player.updateBounds(2);
            player.updateCollision();
            playerBlocked = isBlocked(player.collisionBox, blockMask);
        }
        if (1 != 0) {
            MathUtil.profileBegin("ActorLists_UpdateAllList");
        }
        updateActorLists();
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
        // Indices wrap around to the end of the ring
        ringHead -= 3;
        horizonY -= 2;
        if (ringHead < 0) {
            ringHead = ringSize - 1;
        }
        if (horizonY < 0) {
            horizonY = ringSize - 1;
        }
    }

    static void resetActors() {
        clearActors();
    }

    static void clearActors() {
        // Slots past entityCount are assumed already null; every live actor releases its resources
        // before the count drops to zero.
        for (int i = 0; i < entityCount; i++) {
            actors[i].releaseResources();
            actors[i] = null;
        }
        entityCount = 0;
    }

    static void updateLayer(int layer) {
        for (int i = 0; i < frameMapA[layer].length; i++) {
            drawUnit(layer, i);
        }
    }

    static void renderEffects() {
        drawEffects();
    }

    static void drawEffects() {
        int i = 0;
        while (i < effectCount2) {
            if ((effects[i].flags & 128) == 0) {
                // On level 3 an effect of kind 0 has its flags cleared when not in fullscreen,
                // before it is drawn.
                if (currentLevel == 3 && effects[i].kind == 0 && !fullscreenFlag) {
                    effects[i].flags = 0;
                }
                effects[i].paintTo(MathUtil.graphics);
                if (isDebugDraw) {
                    effects[i].updateBounds(4);
                    int cellX = toTileX(effects[i].hitBox[0]);
                    int cellY = toTileY(effects[i].hitBox[1]);
                    MathUtil.setColor(-1);
                    MathUtil.fillRect(cellX, cellY - 10, 20, 10);
                    MathUtil.setColor(0);
                    MathUtil.drawString(Integer.toString(effects[i].groupId), cellX, cellY, 36);
                    if (effects[i].kind == 2 && effects[i].params[0] == 2) {
                        // Aim cone corners; computed but not drawn
                        int centerX = effects[i].posX;
                        int centerY = effects[i].posY;
                        int sideCos = MathUtil.cos(player.aimAngle) * 7680 >> 8;
                        int sideSin = MathUtil.sin(player.aimAngle) * 7680 >> 8;
                        int aim = player.aimAngle;
                        int leftX = MathUtil.cos(aim - GameConfig.buttonMargin / 2) * 830 + centerX - sideCos;
                        int leftY = MathUtil.sin(aim - GameConfig.buttonMargin / 2) * 830 + centerY - sideSin;
                        int rightX = centerX + MathUtil.cos(GameConfig.buttonMargin / 2 + aim) * 830 - sideCos;
                        int rightY = MathUtil.sin(GameConfig.buttonMargin / 2 + aim) * 830 + centerY - sideSin;
                    }
                    if (effects[i] == player || effects[i] == player.partner) {
                        MathUtil.setColor(-1);
                        int cellX2 = toTileX(effects[i].hitBox[0]);
                        int cellY2 = toTileY(effects[i].hitBox[1]);
                        MathUtil.fillRect(cellX2, cellY2, 30, 20);
                        MathUtil.setColor(0);
                        MathUtil.drawString(Integer.toString(effects[i].posX >> 8), cellX2, cellY2, 20);
                        MathUtil.drawString(Integer.toString(effects[i].posY >> 8), cellX2, cellY2 + 10, 20);
                    }
                    effects[i].updateBounds(1);
                    effects[i].updateBounds(0);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRectOn(MathUtil.graphics, effects[i].pixelX, effects[i].pixelY + 1, 1, 1);
                }
            }
            i++;
        }
        clearFocus();
    }

    static void compactActors() {
        if (needsCompact) {
            int j = 0;
            for (int i = 0; i < entityCount; i++) {
                // Flag 32768 marks an actor for removal; survivors slide down in order so draw and
                // update order is kept, and the tail slots are nulled.
                if ((actors[i].flags & 32768) != 0) {
                    actors[i].releaseResources();
                    actors[i] = null;
                } else {
                    if (j != i) {
                        actors[j] = actors[i];
                        actors[i] = null;
                    }
                    j++;
                }
            }
            entityCount = j;
        }
        // The request is cleared even when no compaction ran, so it must be set again before each
        // pass that needs it.
        needsCompact = false;
    }

    public static void clearLevelData() {
        tileData = (byte[][][]) null;
        tileIndex = null;
        activeCutscene = null;
    }

    static void restoreMapColors() {
        ScriptTask.inputLocked = false;
        brightness = 100;
        // Colour tables are restored only when both a saved copy and a map exist; the map
        // reference is dropped either way.
        if (cellValues != null && currentMap != null) {
            for (int i = 0; i < cellValues.length; i++) {
                currentMap.colorTables[i] = cellValues[i];
            }
            currentMap.refreshColors();
        }
        currentMap = null;
    }

    public static void loadHud(int splitId) {
        // Nothing is loaded unless one of flags 256, 512, 1024 or 2048 is set, leaving mapSize and
        // gridData from before.
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(1024) || hasFlag2(2048)) {
            if (hasFlag2(4) || hasFlag2(1)) {
                Sprite2.initLayer(0, MathUtil.loadData(5), MathUtil.loadData(3), MathUtil.loadData(4), effectSprites[0], 0, 16,
                        1, 0);
                Sprite2.setLayerOffset(0, 0, 0);
            } else {
                Sprite2.initLayer(0, MathUtil.loadData(5), MathUtil.loadData(3), MathUtil.loadData(4), effectSprites[0], 0, 16,
                        0, 0);
                Sprite2.setLayerOffset(0, 0, 0);
            }
            if (hasFlag2(4096)) {
                Sprite2.initLayer(1, MathUtil.loadData(8), MathUtil.loadData(6), MathUtil.loadData(7), effectSprites[1], 0, 16,
                        0, 0);
                Sprite2.setLayerOffset(1, 0, 0);
            } else {
                Sprite2.initLayer(1, MathUtil.loadData(8), MathUtil.loadData(6), MathUtil.loadData(7), effectSprites[1], -1, 16,
                        0, 0);
                Sprite2.setLayerOffset(1, 0, 0);
            }
            if (hasFlag2(8)) {
                Sprite2.initLayer(3, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[3], 0, 16,
                        1, 0);
                Sprite2.setLayerOffset(3, 0, 0);
            }
            if (hasFlag2(32)) {
                Sprite2.initLayer(4, MathUtil.loadData(14), MathUtil.loadData(12), MathUtil.loadData(13), effectSprites[4], -1, 16,
                        1, 0);
                Sprite2.setLayerOffset(4, 0, 0);
            }
            // Flags 32 and 64 both build layer 4; if both are set the second call wins.
            if (hasFlag2(64)) {
                Sprite2.initLayer(4, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[4], -1, 16,
                        1, 0);
                Sprite2.setLayerOffset(4, 0, 0);
            }
            if (hasFlag2(2)) {
                Sprite2.initLayer(2, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[2], 1, 16,
                        0, 0);
                Sprite2.setLayerOffset(2, 0, 0);
            }
            applyDifficultyModifiers(splitId);
            mapSize[2] = Sprite2.getLayerWidth(1);
            mapSize[3] = Sprite2.getLayerHeight(1);
            mapSize[5] = Sprite2.getLayerWidth(0);
            mapSize[6] = Sprite2.getLayerHeight(0);
            // Tile counts use 40-pixel tiles, e.g. a 1600-pixel layer gives 40 columns; mapSize[4]
            // is the tile total.
            mapSize[0] = mapSize[2] / 40;
            mapSize[1] = mapSize[3] / 40;
            mapSize[4] = mapSize[0] * mapSize[1];
            mapSize[7] = 0;
            mapSize[9] = 0;
            // Scroll limits are the layer size minus the 854x480 screen and go negative if the
            // layer is smaller.
            mapSize[8] = mapSize[2] - 854;
            mapSize[10] = mapSize[3] - 480;
            mapSize[11] = 0;
            mapSize[12] = 0;
            mapSize[13] = 0;
            mapSize[14] = 0;
            gridData = MathUtil.loadData(2);
        }
    }

    public static void loadLayerData(int k) {
        byte[] rawData = MathUtil.loadData(k);
        int offset = 0;
        int count = 0;
        while (offset < rawData.length) {
            count++;
            // First pass only counts records so the arrays can be sized; each record is a fixed
            // header plus a length chosen by its type byte, and an unknown type adds only the
            // header.
            offset += getHeaderSize() + getCodeLength(MathUtil.readByte(rawData, offset) & 0xff);
        }
        frameMapB[k] = new short[count][];
        frameMapA[k] = new short[count][];
        int offset2 = 0;
        for (int v = 0; v < count; v++) {
            int type = MathUtil.readByte(rawData, offset2) & 0xff;
            // The stored row length uses getOpcodeSize, not getCodeLength, so the in-memory record
            // is a different size from the bytes it was read from, e.g. type 201 reads 9 bytes but
            // keeps 7 fields.
            int arrayLength = getRecordHeaderSize() + getOpcodeSize(type);
            frameMapB[k][v] = new short[arrayLength];
            // Each reader returns the offset of the next record; an unknown type leaves offset2
            // unchanged, so every later record would be read from the same position.
            switch (type) {
                case 201:
                    offset2 = readSpriteRecordE(rawData, offset2, frameMapB[k][v]);
                    break;
                case 202:
                    offset2 = readSpriteInfo(rawData, offset2, frameMapB[k][v]);
                    break;
                case 203:
                    offset2 = readSpriteExtra(rawData, offset2, frameMapB[k][v]);
                    break;
                case 204:
                    offset2 = readEventRecord(rawData, offset2, frameMapB[k][v]);
                    break;
                case 205:
                    offset2 = readSpriteRecordB(rawData, offset2, frameMapB[k][v]);
                    break;
                case 206:
                    offset2 = readSpriteRecordC(rawData, offset2, frameMapB[k][v]);
                    break;
                case 207:
                    offset2 = readSpriteRecordD(rawData, offset2, frameMapB[k][v]);
                    break;
                case 208:
                    offset2 = readByteField(rawData, offset2, frameMapB[k][v]);
                    break;
                case 209:
                    offset2 = readShortFields(rawData, offset2, frameMapB[k][v]);
                    break;
                default:
                    break;
            }
        }
        // frameMapA is rebuilt as a copy of frameMapB, so code that edits frameMapA at run time
        // can later restore it from frameMapB.
        buildLayerRefs(k);
    }

    static void buildLayerRefs(int k) {
        for (int h = frameMapB[k].length - 1; h >= 0; h--) {
            // Element 0 of each record must hold its type, since the copy length is taken from it
            // again here.
            int arrayLength = getRecordHeaderSize() + getOpcodeSize(frameMapB[k][h][0]);
            frameMapA[k][h] = new short[arrayLength];
            for (int m = arrayLength - 1; m >= 0; m--) {
                frameMapA[k][h][m] = frameMapB[k][h][m];
            }
        }
    }

}
