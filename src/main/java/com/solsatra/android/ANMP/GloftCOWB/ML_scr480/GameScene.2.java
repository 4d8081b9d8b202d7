package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil {
    static Actor cursorObject;
    public static int focusIndex;
    public static int cursorRow;
    public static int cursorColumn;
    public static long lastTickTime;
    public static MenuController hud;
    public static int cacheMode;
    public static int cursorX;
    public static int[] selectedIndices;
    public static Command[] menuItems;
    public static Command[] modelPool;
    public static int cursorY;
    public static short[] shortTable;
    public static boolean dialogOpen;
    private static int frameSkip;
    public static int gridWidth;
    public static int gridHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static boolean levelReady;
    public static Sprite4 cursorSprite;
    public static boolean menuShown;
    public static int difficulty;
    public static int currentCode;
    private static byte[] levelBytes;
    public static int level;
    public static int subLevel;
    public static DialogBox currentDialog;
    static int pendingDamage;
    public static int phase;
    public static Sprite4 bossAnim;
    public static boolean debugMode;
    static PlayerCharacter player;
    static Actor exitSprite;
    static Actor targetMarker;
    static Actor arrowObject;
    static Actor particle;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTableB = new byte[0][];
    static byte[][] defaultFrame = {{21, 40}};
    static byte[][] frameTableD = new byte[0][];
    static byte[] emptyBytesE = new byte[0];
    static byte[] emptyBytesG = new byte[0];
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    public static int[] recentScores = new int[5];
    public static boolean exiting = false;
    public static boolean resumePending = false;
    public static boolean skipPending = false;
    public static boolean firstFrame = true;
    public static String pendingText = "";
    public static String[] menuLabels = null;
    public static int hoverIndex = -1;
    public static int selectedIndex = -1;
    public static boolean hoverFlag = false;
    public static int[] itemQueue = new int[20];
    public static int markedIndex = -1;
    public static boolean markedFlag = false;
    public static int maxHp = 50;
    public static int hpStep = 5;
    public static int scaleDivisor = 1;
    public static int blinkCount = 0;
    public static byte[] stateBytes = null;
    public static int cameraY;
    public static final int[] angleTable;
    static int lastEvent;
    public static boolean eventFlag;
    public static int difficulty2;
    static final int[] colorTable;
    public static int fixedActorCount;
    public static Actor[] fixedActors;
    public static int pendingEffect;
    public static int pendingEffectParam;
    public static boolean activeFlag;
    static short[][][] layerTilesA;

    public static Image makeMaskedImage(Image image0) {
        int width = image0.getWidth();
        int height = image0.getHeight();
        int[] pixels = new int[width * height];
        image0.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = pixels.length - 1; i >= 0; --i) {
            if (isMaskPixel(pixels[i])) {
                pixels[i] = 0;
            }
        }

        return Image.createFromPixels(pixels, width, height, true);
    }

    public static Actor createActor(int kind, int gridX, int gridY, int angle, int posX, int posY, int flags, int width, int height, int frameTag, int aux0, int aux1) {
        // Positions in the arguments are 8-bit fixed point and are stored as whole units (>> 8).
        // The flags value is stored plus one.
        short[] params = new short[] {(short)kind, -1, (short)(gridX >> 8), (short)(gridY >> 8),
                (short)(posX >> 8), (short)(posY >> 8), (short)angle, (short)(flags + 1),
                (short)frameTag,  (short)(aux0 >> 8), (short)(aux1 >> 8)};
        // Kind 15 stores its position at one quarter of the usual scale.
        if(kind == 15) {
            params[4] = (short)(((posX >> 8) >> 2));
            params[5] = (short)(((posY >> 8) >> 2));
        }
        Actor actor = Actor.createFromType(2, params);
        if(actor != null) {
            actor.params[8] = width;
            actor.params[9] = height;
            actor.params[10] = width;
            actor.params[11] = height;
            actor.params[12] = actor.posY - height;
            actor.params[18] = 13;
            actor.syncTileFromPos();
            // Every actor first gets the default effect sprite, which the cases below re-frame.
            // Kinds 0 and 3 drop it again.
            actor.effectSprite = new Sprite4(modelPool[10], actor.screenX, actor.screenY);
            switch(kind) {
                case 0:
                case 3: {
                    actor.effectSprite = null;
                    break;
                }
                case 1: {
                    // The cell index is rounded to the nearest multiple of 45 before waveOffsets
                    // is looked up. Example: index 50 gives (50+23)/45 = 1.
                    int waveIndex = (MathUtil.indexOfCell(frameTag) + 23) / 45;
                    actor.effectSprite.setFrame(UiTables.waveOffsets[waveIndex], -1);
                    break;
                }
                case 2: {
                    actor.effectSprite.setFrame(4, 1);
                    break;
                }
                case 21: {
                    actor.effectSprite.setFrame(7, -1);
                    break;
                }
                case 22:
                case 23: {
                    actor.effectSprite.setFrame(8, -1);
                    if(kind == 23) {
                        actor.anim = new Sprite4(modelPool[28], actor.screenX, actor.screenY);
                        actor.anim.setFrame(0, -1);
                    }
                    break;
                }
                case 24: {
                    actor.effectSprite.setFrame(12, -1);
                    break;
                }
                case 30: {
                    actor.effectSprite.setFrame(19, -1);
                    break;
                }
                case 34: {
                    actor.effectSprite.setFrame(5, -1);
                    break;
                }
                default:
                    break;
            }
        }

        return actor;
    }

    public static Actor spawnAnimatedActor(int type0, int frameTag, int gridX, int gridY, int flags, int width, int height, boolean shake, int offsetX) {
        int cellSize;
        mapStateEvent(type0);
        // The cell size in pixels depends on pause state and type. Paused takes priority, then 16;
        // type 30 uses 8; all others use 28. The pause mode is cleared right after it is read.
        if(isPaused()) {
            cellSize = 16;
        }
        else if(type0 == 30) {
            cellSize = 8;
        }
        else {
            cellSize = 28;
        }

        int baseX = MathUtil.indexToColumn(frameTag) * cellSize;
        int baseY = cellSize * MathUtil.indexToRow(frameTag);
        setPauseMode(false);
        int posX = baseX + offsetX;
        // The launch angle is drawn from 10240..12799 by default. Some kinds narrow it to a lower
        // band, 70% or 90% of the time, when the relevant actor's height is 5120.
        int launchAngle = MathUtil.randomRange(10240, 12800);
        int roll = MathUtil.randomRange(0, 100);
        int aux0 = -1;
        int aux1 = -1;
        switch(type0) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 34: {
                if(player.targetActor != null && player.targetActor.height == 5120) {
                    if(roll < 70) {
                        launchAngle = MathUtil.randomRange(5120, 10240);
                    }
                    else {
                        launchAngle = MathUtil.randomRange(10240, 12800);
                    }
                }

                if(isTargetType(type0)) {
                    aux0 = targetMarker.posX;
                    aux1 = targetMarker.posY;
                }

                break;
            }
            case 7:
            case 11:
            case 14:
            case 15:
            case 19:
            case 21: {
                if(player.height != 5120) {
                    break;
                }

                if(roll < 90) {
                    launchAngle = MathUtil.randomRange(7680, 10240);
                }
                else {
                    launchAngle = MathUtil.randomRange(10240, 12800);
                }

                break;
            }
            case 22:
            case 23: {
                // Kinds 22 and 23 aim about 30 units to the side of the player's box center, on
                // the side given by the sign of posX.
                aux0 = MathUtil.jitterStep((posX < 0 ? -30 : 30)) + player.getBoxCenterX(1);
                aux1 = player.getBoxSize(1);
                break;
            }
        }

        if(shake) {
            setCamera(2, 2, 5);
        }

        return createActor(type0, gridX, gridY, launchAngle, posX, baseY, flags, width, height, frameTag, aux0, aux1);
    }


    public static Actor createBarObject(int x, int y, int options, boolean isReversed) {
        shakeBackdrop(28);
        short[] params = new short[12];
        params[0] = 108;
        params[1] = -1;
        params[2] = (short)MathUtil.toCoordinate(x);
        params[3] = (short)MathUtil.toCoordinate(y);
        params[4] = 20;
        params[5] = 12;
        params[8] = 60;
        params[9] = 60;
        params[10] = (short)options;
        params[11] = 15;
        if(isReversed) {
            // Reversing sets the low bit of the flags in params[5] and negates the speed in
            // params[11].
            params[5] |= 1;
            params[11] = (short)-params[11];
        }

        Actor res = Actor.createFromType(108, params);
        res.params[0] = (short)(res.posX >> 8);
        res.params[1] = (short)(res.posY >> 8);

        return res;
    }

    // 根据类型创建精灵并设置调色板属性
    public static Command createSprite(int type0, int paletteMask, int updateMode, int updateArg, boolean isReversed, boolean disableCollide, boolean repeatFlag) {
        // These type checks override the caller's flags. If both match, the second one wins and
        // sets both flags true.
        if(isNoCollide(((byte)type0))) {
            disableCollide = false;
            isReversed = false;
        }
        if(matchesFlag(((byte)type0))) {
            disableCollide = true;
            isReversed = true;
        }
        Command ret = new Command();
        ret.loadFrame(MathUtil.typeToSpriteIndex(type0), 0);
        if(repeatFlag) {
            ret.setReversed(true);
        }

        int i;
        // The loop walks only the set bits of paletteMask that fall within paletteCount. It stops
        // once no higher bits remain.
        for(i = 0; paletteMask >> i != 0 && i < ret.paletteCount; ++i) {
            if((paletteMask >> i & 1) != 0) {
                switch(updateMode) {
                    case 1: {
                        ret.setFrameIndex(i, updateArg);
                        break;
                    }
                    case 2: {
                        ret.resetFrame(i);
                        break;
                    }
                    case 3: {
                        ret.setSpeed(i, updateArg);
                        break;
                    }
                    case 4: {
                        replaceColor(ret, i, 0, updateArg);
                        break;
                    }
                }

                if(isReversed) {
                    ret.setOffset(i, 0, -1, -1);
                }
            }
        }

        if(isReversed && disableCollide) {
            ret.finishLayout();
        }

        if(ret != null) {
            byte cacheIndex = resolveCacheIndex(((byte)type0));
            if(cacheIndex != -1) {
                // cacheIndex is a flat index across the four tables laid end to end. Each row's
                // second byte is that entry's pool size.
                byte poolSize = (cacheIndex < GameScene.commonCachePool.length ? GameScene.commonCachePool[cacheIndex][1] : (cacheIndex < GameScene.commonCachePool.length + GameScene.dataTableB.length ? GameScene.dataTableB[cacheIndex - GameScene.commonCachePool.length][1] : (cacheIndex < GameScene.commonCachePool.length + GameScene.dataTableB.length + GameScene.defaultFrame.length ? GameScene.defaultFrame[cacheIndex - GameScene.commonCachePool.length - GameScene.dataTableB.length][1] : GameScene.frameTableD[cacheIndex - GameScene.commonCachePool.length - GameScene.dataTableB.length - GameScene.defaultFrame.length][1])));
                Command.registerPool(cacheIndex, poolSize);
                ret.markLoaded(cacheIndex);
                MathUtil.logMessage(".................... set bool sprite: " + cacheIndex + ". poolSize: " + poolSize);
            }
        }

        return ret;
    }

    public static Command createSprite(int type0, int paletteMask, boolean isReversed, boolean disableCollide) {
        return GameScene.createSprite(type0, paletteMask, 0, 0, isReversed, disableCollide, false);
    }

    public static void scrollTo(int minTargetX, int maxTargetX, int minTargetY, int maxTargetY, int moveSpeed) {
        // The upper bounds are passed plus one, which suggests randomRange excludes its upper
        // limit, so the maximum target can be reached.
        setCamera(MathUtil.randomRange(minTargetX, maxTargetX + 1), MathUtil.randomRange(minTargetY, maxTargetY + 1), moveSpeed);
    }

    // 显示文字
    static void drawFrameAt(int textId, int animHandle, int styleIndex, int paletteIndex, int resetSprite, boolean drawDirect) {
        GameScene.drawTextStyled(getText(textId), animHandle, GameScene.layerTilesA[animHandle][styleIndex], paletteIndex, resetSprite, -1, drawDirect);
    }

    public static void setEvent(int x, int y, int option, boolean flag, boolean shake, boolean defaultEffect, int effect) {
        GameScene.pendingEffect = effect;
        GameScene.runStep(x, y, option, flag, shake, defaultEffect, true);
    }

    public static void runStep(int x, int y, int option, boolean flag, boolean shake, boolean defaultEffect, boolean spawnDefault) {
        shakeBackdrop(28);
        if(!defaultEffect) {
            // The pending effect is used only when defaultEffect is false; a negative value spawns
            // nothing. Effect 56 also resets cameraY and starts a long camera move. The param is
            // applied once and then cleared.
            if(GameScene.pendingEffect >= 0) {
                Actor effect;
                if(GameScene.pendingEffect == 38) {
                    effect = spawnEffect(x, y, 3, GameScene.pendingEffect);
                    effect.layer = 10;
                }
                else if(GameScene.pendingEffect == 41) {
                    effect = spawnEffect(x, y, 3, GameScene.pendingEffect);
                    effect.layer = GameScene.player.layer;
                }
                else if(GameScene.pendingEffect == 56) {
                    effect = spawnEffect(x, y, 3, GameScene.pendingEffect);
                    GameScene.cameraY = 0;
                    effect.flags2 |= 0x10000;
                    setCamera(10, 10, 65535);
                }
                else {
                    effect = spawnEffect(x, y, 3, GameScene.pendingEffect);
                }

                if(effect != null && GameScene.pendingEffectParam > 0) {
                    effect.params[3] = GameScene.pendingEffectParam;
                    GameScene.pendingEffectParam = 0;
                }
            }
        }
        else if(spawnDefault) {
            spawnEffect(x, y, 3, 0);
        }

        if(shake) {
            setCamera(2, 4, 16);
            setSoundVolume(300);
        }
    }

    public static void setSelection(int selected, int hover, boolean flag) {
        GameScene.hoverIndex = hover;
        GameScene.selectedIndex = selected;
        GameScene.hoverFlag = flag;
    }

    static void drawTextAt(int textId, int layerIndex, short[] layout, int argX, int argY) {
        GameScene.drawTextStyled(getText(textId), layerIndex, layout, argX, argY, -1, false);
    }

    public static void removeItem(int item, boolean shift) {
        boolean removed = false;
        int i;
        // Marked entries get the sign bit set. With shift, the first match and everything after it
        // is copied from the slot to its right. This reads itemQueue[cellWidth], so cellWidth must
        // stay below 20.
        for(i = 0; i < GameScene.cellWidth; ++i) {
            if(GameScene.itemQueue[i] == item) {
                GameScene.itemQueue[i] |= 0x80000000;
                if(shift) {
                    removed = true;
                }
            }

            if(removed) {
                GameScene.itemQueue[i] = GameScene.itemQueue[i + 1];
            }
        }

        // After a shift the count drops by one. The cursor resets to 0 if it passed the new end.
        // The scroll top is set so the cursor stays within a visible window of cellHeight rows.
        if(removed) {
            --GameScene.cellWidth;
            if(GameScene.gridWidth > GameScene.cellWidth) {
                GameScene.gridWidth = 0;
            }

            if(GameScene.gridWidth > GameScene.cellHeight - 1) {
                GameScene.gridHeight = GameScene.gridWidth - (GameScene.cellHeight - 1);
            }
        }
    }

    public static void setItems(int index, int[] items, int selection) {
        GameScene.selectedIndices = items;
        GameScene.cellWidth = items.length;
        int i;
        // Items are copied into the fixed 20-slot queue, so more than 20 items overflow it.
        for(i = 0; i < GameScene.cellWidth; ++i) {
            GameScene.itemQueue[i] = items[i];
        }

        updateSelection(index, selection);
    }

    static void dispatchCommand(int target, short[] command, int x, int y) {
        switch(command[0]) {
            case 201: {
                placeSprite(target, command, x, y);
                break;
            }
            case 202: {
                drawSprite(target, command, x, y);
                break;
            }
            case 205: {
                spawnSprite(target, command, x, y);
                break;
            }
            case 206: {
                layoutBoth();
                break;
            }
            case 208: {
                layoutBoth();
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void paintHud(Graphics graphics) {
        // The HUD frame is the player state offset by 17. Boss state and phase 2 with activeFlag
        // override it with 32 and 30.
        int stateIndex = (GameScene.player.currentState() + 18) - 1;
        int hudFrame = GameScene.player.setForcedState(stateIndex);
        if(GameScene.player.forcedState == 31) {
            GameScene.player.forcedState = -1;
        }

        if(isBossState()) {
            hudFrame = 32;
        }

        if((GameScene.activeFlag) && GameScene.phase == 2) {
            hudFrame = 30;
        }

        int inputMode = hud.getInputMode();
        if((inputMode == 4) || (inputMode == 6) || (inputMode == 3)) {
            if(!GameScene.player.isOnStack() && (hudFrame >= 18 || GameScene.player.formId != 0)) {
                modelPool[43].draw(graphics, 13, 480, 320, 0);
            }

            if(hudFrame >= 18) {
                if(!player.isBusy()) {
                    if(!GameScene.player.isOnStack()) {
                        hud.drawButton(graphics, 5);
                        if(isSpecialState(hudFrame)) {
                            bossAnim.setFrame(0, -1);
                            bossAnim.advanceFrame();
                        }

                        modelPool[43].draw(graphics, hudFrame, 480, 320, 0);
                    }

                    if(hudFrame < 24 && !isCutsceneActive() && !isMenuOpen() && !GameScene.player.isOnStack()) {
                        modelPool[43].draw(graphics, GameScene.player.currentCount() + 0, 480, 320, 0);
                    }
                } else {
                    modelPool[43].draw(graphics, 24, 480, 320, 0);
                }
            }

            if(GameScene.player.formId != 0 && !GameScene.player.isPushActive()
                    && (GameScene.player.carrier == null || GameScene.player.carrier.kind == 38 || GameScene.player.nearbyPickup != null)) {
                hud.drawButton(graphics, 0);
            }
        }

        if(MenuController.touchActive) {
            modelPool[43].draw(graphics, 35, 80, 240, 0);
            int targetId = hud.getTargetId();
            if(targetId != -1) {
                // Target ids are mapped to HUD frames by subtracting 12, so id 49 draws frame 37.
                modelPool[43].draw(graphics, targetId + 37 - 49, 80, 240, 0);
            }
            else {
                modelPool[43].draw(graphics, 36, 80, 240, 0);
            }
        }

        if(player.canRefill() && !isBossState() && !GameScene.player.isFormState() && !GameScene.player.isOnStack()) {
            hud.drawButton(graphics, 11);
        }
    }

    public static void paintBar(Graphics graphics, int x, int y, int max, int value) {
        graphics.setColor(255);
        // The bar is 70 pixels wide, centered on x, and filled in proportion to value/max; max
        // must not be zero. Example: 25 of 50 fills 35 pixels.
        MathUtil.fillBar(graphics, x - 35, y, (value * 70) / max, 10);
        graphics.setColor(0xFFFFFF);
        MathUtil.strokeBar(graphics, x - 35, y, 70, 10);
    }

    public static void paintLine(Graphics graphics, int x1, int y1, int x2, int y2, int[] colors) {
        // The color bands are stacked across the line's minor axis, one pixel per color.
        int horizontal = (Math.abs(x2 - x1)) > (Math.abs(y2 - y1)) ? 1 : 0;
        int i = 0;
        while(i < colors.length) {
            graphics.setColor(colors[i]);
            int j = 0;
            while(j < 1) {
                if(horizontal != 0) {
                    MathUtil.drawLine(graphics, x1, (y1 + j) + i * 1, x2, (y2 + j) + i * 1);
                }
                else {
                    MathUtil.drawLine(graphics, x1 + j + i * 1, y1, x2 + j + i * 1, y2);
                }

                ++j;
            }

            ++i;
        }
    }

    public static void addObject(Actor actor) {
        // The fixed list holds at most 100 actors; further adds are ignored.
        if(fixedActorCount <= 99) {
            insertActorAt(fixedActors, actor, fixedActorCount, fixedActorCount);
            ++fixedActorCount;
        }
    }

    public static void setPaletteSlot(Command command, int frame, int slot) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else {
            GameScene.setPaletteRow(command, frame, slot, false);
        }
    }

    public static void replaceColor(Command command, int palette, int rgb, int alpha) {
        if(command.palettes != null) {
            int[] colors = command.palettes[palette];
            for(int i = 0; i < colors.length; ++i) {
                if((colors[i] & 0xFFFFFF) == rgb) {
                    // Every entry whose RGB matches has its alpha byte replaced, and its color is
                    // kept.
                    colors[i] = (alpha << 24) | (colors[i] & 0xFFFFFF);
                }
            }
        }
    }

    public static void setPaletteRow(Command command, int frame, int slot, boolean remap) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else {
            int colorCount = command.getColumnCount(frame);
            for(int i = 0; i < colorCount; ++i) {
                int color = command.getEntry(frame, i);
                command.setPaletteEntry(slot, color, color);
                if(remap) {
                    command.remapPalette(-1, -1, slot, color, color);
                }
            }

        }
    }

    public static void drawTable(Command command, short[][] table, int slot) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else if(GameScene.cacheMode == 1) {
            int i2;
            for(i2 = 0; i2 < table[GameScene.difficulty2].length; ++i2) {
                // For comboTable at difficulty2 0 or 1, each entry is applied with palette mode
                // -1. The listed entries are then applied a second time in mode 0.
                if(table == GameScene.comboTable && (GameScene.difficulty2 == 0 || GameScene.difficulty2 == 1)) {
                    command.setPaletteMode(-1);
                    GameScene.setPaletteSlot(command, table[GameScene.difficulty2][i2], slot);
                    if(table[GameScene.difficulty2][i2] == 3 ||
                            table[GameScene.difficulty2][i2] == 21 ||
                            table[GameScene.difficulty2][i2] == 29 ||
                            table[GameScene.difficulty2][i2] == 26) {
                        command.setPaletteMode(0);
                        GameScene.setPaletteSlot(command, table[GameScene.difficulty2][i2], slot);
                    }
                }
                else {
                    GameScene.setPaletteSlot(command, table[GameScene.difficulty2][i2], slot);
                }

            }
        }
    }

    public static void setTitle(String text) {
        pendingText = text;
    }

    public static void loadTexts(String fileName, int entry) {
        int i;
        MathUtil.openTextFile(fileName);
        MathUtil.selectTextEntry(entry);
        MathUtil.beginTextRead();
        int textCount = MathUtil.readInt();
        MathUtil.logMessage("textCount=" + textCount);
        menuLabels = new String[textCount];
        int[] endOffsets = new int[textCount];
        i = 0;
        while(i < textCount) {
            endOffsets[i] = MathUtil.readInt();
            ++i;
        }

        // Offsets are cumulative end positions, so the last one is the total payload size.
        // Example: ends {3, 7} mean label 0 is bytes 0..2 and label 1 is bytes 3..6. A textCount
        // of zero makes this index throw.
        int total = endOffsets[textCount - 1];
        byte[] data = new byte[total];
        MathUtil.readFully(data, 0, total);
        MathUtil.endTextRead();
        i = 0;
        while(i < textCount) {
            try {
                if(i == 0) {
                    menuLabels[i] = new String(data, 0, endOffsets[i], "UTF-8");
                }
                else {
                    menuLabels[i] = new String(data, endOffsets[i - 1], endOffsets[i] - endOffsets[i - 1], "UTF-8");
                }

                ++i;
                continue;
            }
            catch(Exception e) {
                break;
            }
        }
    }

    static void drawTextAt(String text, int layerIndex, int columnIndex, int argX, int argY) {
        GameScene.drawTextStyled(text, layerIndex, GameScene.layerTilesA[layerIndex][columnIndex], argX, argY, -1, false);
    }

    static void drawTextBox(
            String text,
            int argX,
            int argY,
            int argW,
            int argH,
            int style,
            int locatorX,
            int fontId,
            int palIdx,
            boolean wrap) {
        //{ 0 - TOP;    1 - VCENTER;  2 - BOTTOM }(style:10)
        //{ 0 - LEFT;   1 - CENTER;   2 - RIGHT }(locatorX:09)

        int font;
        if(fontId == 0) {
            font = 6;
        }
        else {
            font = 7;
        }

        int anchor;
        // Vertical style shifts argY to the box's top, middle or bottom and picks the matching
        // anchor. An unknown style sends the text to y = 0 with no vertical anchor.
        switch (style) {
            case 0:
                anchor = 16;
                break;
            case 1:
                argY += (argH >> 1);
                anchor = 2;
                break;
            case 2:
                argY += argH;
                anchor = 32;
                break;
            default:
                argY = 0;
                anchor = 0;
                break;
        }

        // Horizontal alignment works the same way on argX. An unknown value sends x to 0 but keeps
        // the vertical anchor.
        switch (locatorX) {
            case 0:
                anchor |= 4;
                break;
            case 1:
                argX += (argW >> 1);
                anchor |= 1;
                break;
            case 2:
                argX += argW;
                anchor |= 8;
                break;
            default:
                argX = 0;
                break;
        }

        // The font's palette is saved and restored at the end, so a temporary palIdx does not leak
        // into later draws.
        int savedPalette = GameScene.menuItems[font].currentPalette();
        if(palIdx >= 0) {
            GameScene.menuItems[font].setPaletteIndex(palIdx);
        }

        if(text == null) {
            // missing text is shown as a red box
            MathUtil.setDrawColor(16711680);
            MathUtil.drawRect(argX, argY, argW, argH);
        }
        else if(wrap) {
            short[] lines = GameScene.menuItems[font].measureText(text, argW, argH);
            GameScene.menuItems[font].drawTextWrapped(MathUtil.screenGraphics, text, lines, argX, argY, 0, -1, anchor);
        }
        else {
            GameScene.menuItems[font].drawTextPlain(MathUtil.screenGraphics, text, argX, argY, anchor);
        }

        GameScene.menuItems[font].setPaletteIndex(savedPalette);
    }

    static void drawTextStyled(
            String text,
            int layerIndex,
            short[] args,
            int argX,
            int argY,
            int palIdx,
            boolean wrap) {
        short startTime = args[12];
        short slideX = args[13];
        short slideY = args[14];
        // eases the text towards its place by the elapsed time
        if(GameScene.difficulty == 0 || GameScene.difficulty == 2 || GameScene.pendingDamage == 0) {
            // elapsed counts from the text's start time in args[12], measured against a 400 budget
            // minus pendingDamage. step is elapsed scaled by 50/1000, so 20 units of elapsed time
            // make one step.
            int elapsed = 400 - GameScene.pendingDamage - startTime;
            int overshootX = -(slideX * 5) / 100;
            int overshootY = -(slideY * 5) / 100;
            int step = elapsed * 50 / 1000;
            if(step >= 0) {
                int remaining = 0;
                int total = 0;
                // For positive steps the slide uses the triangular sum 1..20 = 210. The fraction
                // moved is (210 - sum of n >= step) / 210. Example: step 3 leaves 3+..+20 = 207,
                // so 3/210 of slideX is applied. Step 21 or more applies the full slide.
                for(int n = 1; n <= 20; n++) {
                    total += n;
                    if(n >= step) {
                        remaining += n;
                    }
                }

                argX = ((total - remaining) * slideX / total) + overshootX + argX;
                argY = ((total - remaining) * slideY / total) + overshootY + argY;
            }
            else {
                int remaining = 0;
                int total = 0;
                // For negative steps, only the -5% overshoot is applied, scaled over the sum 1..5
                // = 15. Example: step -2 keeps 2+3+4+5 = 14, so 14/15 of the overshoot is applied.
                for(int n = 1; n <= 5; n++) {
                    total += n;
                    if(n >= -step) {
                        remaining += n;
                    }
                }

                argX = (overshootX * remaining / total) + argX;
                argY = (overshootY * remaining / total) + argY;
            }
        }

        short locatorX = args[9];
        // args holds the layout: 2,3 position; 5,6 size; 7 font; 8 palette; 9 horizontal and 10
        // vertical alignment; 12..14 the slide timing. A negative palIdx falls back to the palette
        // in args[8].
        GameScene.drawTextBox(text, args[2] + argX, args[3] + argY, args[5], args[6], args[10], locatorX, args[7], palIdx < 0 ? (int) args[8] : palIdx, wrap);
    }

    public static void clearScores(int[] scores) {
        scores[0] = 0;
        scores[2] = 0;
        scores[1] = 0;
        scores[3] = 0;
    }

    public static void resetGame(boolean fullReset) {
        GameScene.exiting = true;
        resetPressTimer();
        resetLevelState();
        GameScene.debugMode = false;
        resetAll(false);
        if(GameScene.currentDialog != null) {
            GameScene.currentDialog.stop();
        }

        GameScene.currentDialog = null;
        loadSaveSlot();
        if(!fullReset) {
            ++GameScene.recentScores[4];
        }

        // A partial reset counts a retry in recentScores[4] and resumes if it can. Otherwise the
        // entity table is cleared and the level is rebuilt from levelBytes.
        if(!fullReset && canResume()) {
            loadLevel();
        }
        else {
            GameScene.firstFrame = true;
            setActive(false);
            int i;
            for(i = 0; i < 1000; ++i) {
                Actor.entities[i] = null;
                Actor.entityCount = 0;
            }

            resetRuntime();
            GameScene.loadObjects(GameScene.levelBytes);
            initModels(0);
            if(GameScene.player != null) {
                GameScene.player.resetBoundsA();
                resetTransition(0);
            }
        }
    }

    static void loadObjects(byte[] data) {
        GameScene.frameSkip = 2;
        resetPressTimer();
        int offset = 0;
        try {
            // Each record is a count byte, then that many little-endian 16-bit values; values[0]
            // is the type passed to Actor.createFromType. Example: bytes 02 05 00 10 01 give count
            // 2 and values {5, 0x0110}.
            while(offset < data.length) {
                int count = data[offset] & 255;
                short[] values = new short[count];
                // The offset is narrowed to short after every step, so it wraps negative past
                // 32767 and the next array read throws; the catch below then ends loading quietly.
                offset = (short)(offset + 1);
                int i = 0;
                while(i < count) {
                    values[i] = (short)((data[offset] & 255) | (data[offset + 1] & 255) << 8);
                    offset += 2;
                    offset = (short)offset;
                    ++i;
                }

                Actor actor = Actor.createFromType(values[0], values);
                if(actor.kind == 0) {
                    GameScene.player = ((PlayerCharacter)actor);
                }
                else if(actor.kind == 37) {
                    GameScene.exitSprite = actor;
                }
                else if((actor.kind == 22) && (actor.params[2] > 0)) {
                    GameScene.arrowObject = actor;
                }

                // Parents are relinked after every actor, so each newly created actor can find
                // parents loaded before it.
                Actor.linkEntityParents();
            }
        }
        catch(Exception e) {
        }
    }

}
