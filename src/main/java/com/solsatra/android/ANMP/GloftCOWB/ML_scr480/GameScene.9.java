package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

// Screen handlers for the promo, message, help, menu, options, ghost prompt and gameplay
// screens, together with the shared frame drawing and the menu slide animation.
public final class GameScene extends MathUtil
{
    static boolean inMenuTransition;
    public static DialogueBox overlay;
    public static boolean drawingActive;
    public static int prevState;
    public static int nextState;
    public static boolean confirmPending;
    public static boolean dialogIsChoice;
    public static int focusIndex;
    public static int focusTop;
    public static int gridWidth;
    public static int gridHeight;
    public static int[] valueTable;
    public static int characterId;
    public static Hud hud;
    public static int cacheMode;
    public static int lastMode;
    public static int cacheType;
    public static Effect activeEffect;
    public static boolean exiting2;
    public static boolean hasSavedGhost;
    public static Command[] menuItems;
    public static String currentText;
    public static int animPhase;
    public static long elapsedMs;
    public static short[] shortTable;
    public static boolean levelReady;
    public static int scrollState;
    public static int activeCount;
    public static int scrollMin;
    public static boolean needsRedraw;
    public static int dialogId;
    public static int dialogChoice;
    public static boolean hasBonus;
    private static int frameSkip;
    public static int selectedIndex;
    public static int rowBase;
    public static int scrollOffset;
    public static int cellWidth;
    public static int pendingTrans;
    public static int comboCount;
    public static boolean dialogShown;
    public static boolean dirty;
    public static int menuWidth;
    public static boolean pressed;
    public static int physicsMode;
    public static int lastEvent;
    public static boolean physicsSettled;
    public static boolean edgeReached;
    public static Sprite menuSprite;
    public static int menuX;
    public static int textResId;
    public static boolean thirdChoiceEnabled;
    public static ScriptRunner currentDialog;
    public static Sprite animationSet;
    static PlayerCharacter player;
    static Actor exitSprite;
    static Actor arrowObject;
    static Actor bgSprite;
    static Actor cursorSprite;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTable = new byte[0][];
    static byte[][] defaultFrame = {{21, 40}};
    static byte[] byteCache = new byte[0];
    static byte[] byteScratch = new byte[0];
    public static int currentLanguage = -1;
    static boolean initialized = true;
    static int lastActionId = 0;
    static int[] cameraModes = new int[4];
    static int[] sliderLimits = new int[4];
    static int[] clipRect = new int[4];
    public static boolean cameraFollows = true;
    public static int stepCount = 0;
    public static int tickCount = 0;
    public static int[] cameraBounds = new int[5];
    public static int hoverIndex = -1;
    public static boolean exiting = false;
    public static int lives = 1;
    public static int credits = 1;
    public static boolean isPaused = false;
    public static boolean cameraFrozen = false;
    public static boolean musicOn = true;
    public static boolean isLoaded = false;
    public static boolean hoverFlag = false;
    public static String pendingMessage = "";
    public static String[] menuLabels = null;
    public static int lastScreenId = -1;
    public static boolean dialogFinished = false;
    public static int[] screenArgs = new int[11];
    public static int[] itemQueue = new int[20];
    public static int stageIndex = -1;
    public static boolean introSeen = false;
    public static boolean promoDismissed = false;
    public static final int[] menuIdsMain = {
        66, 67, 50, 51, 43, 55
    };
    public static final int[] menuIdsPause = {
        12, 13
    };
    public static final int[] bossActionIds = {
        37, 38, 39
    };
    public static final int[] menuIdsConfirm = {
        10, 57
    };
    public static final int[] menuIdsLevels = {
        25, 26, 27, 28, 29, 30, 31, 32, 33, 34
    };
    private static int drawDepth = 0;
    public static int flashTimer = 0;
    public static byte[] ghostData = null;
    public static int[][] physicsState;
    public static boolean skipActorUpdate;
    public static boolean hasHud;
    public static boolean ghostPromptShown;
    public static boolean resumePending;
    public static int moveStep;
    public static TextScroller loadingScreen;
    public static boolean busy;
    public static long startTime2;
    public static long nowTime;
    public static boolean timedOut;
    public static int difficulty2;
    public static int savedChoice;
    private static int[] flagSet;
    public static int effectCount;
    public static Actor[] effectPool;
    public static int blockCount;
    public static int score;
    public static boolean ghostEnabled;
    public static boolean ghostPending;
    public static final int[] levelOrder;
    static short[][][] layerTiles;

    public void handleSoftKey(int event)
    {
        if(event == 0)
        {
            hideHud();
            if(!promoDismissed && InGamePromo.isAvailable())
            {
                InGamePromo.show(getText(14), currentLanguage);
            }
            else if(promoDismissed && InGamePromo.isOpen())
            {
                InGamePromo.close();
            }
        }
        if(event == 1 && InGamePromo.isAvailable())
        {
            // Folds the held key masks into one code to test against the promo. The checks run in
            // order and the first match wins; if nothing matches the code is 0.
            int unifiedKey = isKeyHeld(1028) ? 21 : isKeyHeld(2304) ? 32 : isKeyHeld(4112) ? 23 : isKeyHeld(8256) ? 24 : isKeyPressed(65536) ? 26 : (isKeyHeld(49184) || isKeyHeld(16416)) ? 25 : 0;
            if(InGamePromo.hasKey(unifiedKey))
            {
                setState(6);
            }
        }
        if(event == 2 && InGamePromo.isAvailable())
        {
            InGamePromo.paint(MathUtil.graphics);
            if(InGamePromo.getState() == 4)
            {
            }
        }
        if(event == 5)
        {
            InGamePromo.setEnabled(true);
        }
        if(event == 4)
        {
            InGamePromo.setEnabled(false);
        }
    }

    public void runLevelSelect(int event)
    {
        if(event == 0)
        {
            setSoftKeys(-5, -1, false);
            levelReady = false;
            scrollState = 0;
            int textY = menuItems[6].getTop() + menuItems[6].getLineHeight();
            short limit = layerTiles[14][0][6];
            short width = layerTiles[14][0][5];
            currentText = getText(72);
            shortTable = menuItems[6].wrapText(currentText, width - 0, limit);
            // Scrolling is turned on only when the wrapped text is taller than the box. The height
            // is the line count times the line step, minus one line height.
            if(shortTable[0] * textY - menuItems[6].getLineHeight() > limit)
            {
                levelReady = true;
                scrollState = 1;
                activeCount = layerTiles[14][0][3];
                // scrollMin is the lowest text offset. At that offset the last line lines up with
                // the bottom of the box.
                scrollMin = limit + activeCount - (textY * shortTable[0] - menuItems[6].getLineHeight());
                cacheType = activeCount;
                moveStep = 10;
            }
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
        }
        if(event == 1)
        {
            if(isKeyPressed(65536))
            {
                triggerEvent(12);
                pressed = true;
                setState(11);
            }
            if(levelReady)
            {
                // scrollState: 1 means at the top limit, 2 at the bottom limit, 3 and 4 mean
                // moving down or up, and 5 means idle. The limit states are kept until the text
                // moves the other way.
                if(scrollState != 2 && scrollState != 1)
                {
                    scrollState = 5;
                }
                if(hasFlags(2304))
                {
                    if(scrollState != 2)
                    {
                        cacheType -= moveStep;
                        scrollState = 4;
                        // The offset is clamped to scrollMin, and state 2 hides the down arrow.
                        if(cacheType < scrollMin)
                        {
                            cacheType = scrollMin;
                            scrollState = 2;
                        }
                    }
                }
                else if(hasFlags(1028) && scrollState != 1)
                {
                    cacheType += moveStep;
                    scrollState = 3;
                    // The offset is clamped to the box top (activeCount), and state 1 shows only
                    // one arrow.
                    if(cacheType > activeCount)
                    {
                        cacheType = activeCount;
                        scrollState = 1;
                    }
                }
            }
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawFrame();
                short boxX = layerTiles[14][0][2];
                short boxY = layerTiles[14][0][3];
                short boxW = layerTiles[14][0][5];
                short boxH = layerTiles[14][0][6];
                // The clip and the panel reach 8 pixels above and 8 below the text box, so text
                // partly scrolled out still shows at the edges.
                int clipY = boxY - 8;
                int clipH = boxH + 16;
                setPaint(Integer.MIN_VALUE);
                fillRect(MathUtil.graphics, 0, 0, 480, 320);
                setPaint(0x60FFFFFF);
                fillRect(MathUtil.graphics, boxX, clipY, boxW, clipH);
                drawSpriteFrame(14, 1, 0, 0);
                drawFrameAt(51, 14, 2, 0, 0, false);
                if(levelReady)
                {
                    Command menuItem = menuItems[11];
                    int savedColor = MathUtil.graphics.getColor();
                    switch(scrollState)
                    {
                    case 1:
                        hud.drawButton(MathUtil.graphics, 8);
                        break;

                    case 2:
                        hud.drawButton(MathUtil.graphics, 2);
                        break;

                    case 3:
                    case 4:
                    case 5:
                        hud.drawButton(MathUtil.graphics, 2);
                        hud.drawButton(MathUtil.graphics, 8);
                        break;

                    default:
                        break;
                    }
                    // The colour is restored because the buttons may change it before the text is
                    // drawn.
                    MathUtil.graphics.setColor(savedColor);
                    MathUtil.setClip(boxX, clipY, boxW, clipH);
                    menuItems[6].drawText(MathUtil.graphics, currentText, shortTable, 240, cacheType, 0, -1, 17);
                    MathUtil.setClip(0, 0, 480, 320);
                }
                else
                {
                    drawFrameAt(72, 14, 0, 0, 0, true);
                }
            }
        }
    }

    public void runMainMenu(int event)
    {
        if(event == 0)
        {
            setItems(-1, bossActionIds, 11);
            if(!thirdChoiceEnabled)
            {
                removeItem(39, false);
                // Without the third choice only indexes 0 and 1 are valid; any other saved index
                // falls back to 1.
                if(savedChoice < 0 || savedChoice > 1)
                {
                    savedChoice = 1;
                }
            }
            else if(savedChoice < 0 || savedChoice > 2)
            {
                savedChoice = 1;
            }
            pressKey(10);
            setItemQueue(-1, itemQueue, 12);
            selectedIndex = savedChoice;
            setSoftKeys(-5, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
        }
        if(event == 1)
        {
            pollInput();
            if(!updatePhysics())
            {
                return;
            }
            if(isKeyHeld(49184))
            {
                animPhase = -1;
                pressed = true;
                savedChoice = selectedIndex;
                triggerEvent(12);
                pendingTrans = 4;
                // If comboCount is not 8, it switches to a fresh run: comboCount becomes 10 and
                // cacheMode becomes 1.
                if(comboCount == 8)
                {
                    lastMode = 8;
                }
                else
                {
                    pendingTrans = 4;
                    lastMode = 15;
                    cacheMode = 1;
                    comboCount = 10;
                }
                saveData(1);
            }
            else if(isKeyPressed(65536))
            {
                triggerEvent(12);
                pressed = true;
                pendingTrans = 4;
                lastMode = comboCount;
            }
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                selectLeftSoftKey();
                drawMenuItems();
            }
        }
    }

    public void runItemScreen(int event)
    {
        if(event == 0)
        {
            setItems(5, menuIdsMain, 11);
            pressKey(11);
            setItemQueue(5, itemQueue, 10);
            setSoftKeys(-1, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
            hideHud();
        }
        if(event == 3)
        {
            screenArgs[5] = selectedIndex;
        }
        if(event == 1)
        {
            // dirty marks a closed dialog; its id and choice decide the action, and choice 0 means
            // the player confirmed.
            if(dirty)
            {
                dirty = false;
                elapsedMs = 0;
                animPhase = -1;
                if(dialogId == 69 && dialogChoice == 0)
                {
                    cacheMode = 2;
                    lastMode = 6;
                    exiting = true;
                    setState(4);
                    return;
                }
                if(dialogId == 70 && dialogChoice == 0)
                {
                    startTime2 = System.currentTimeMillis();
                    timedOut = false;
                    resetGame(true);
                    setState(15);
                    return;
                }
                if(dialogId == 18 && dialogChoice == 0)
                {
                    saveData(2);
                    resetTimers();
                    GameScreen.instance.setActive(true);
                    return;
                }
                // A cancelled or unhandled dialog clears the selection and rebuilds the item list.
                selectedIndex = -1;
                setItemQueue(5, itemQueue, 10);
            }
            else
            {
                pollInput();
                updatePhysics();
                if(isKeyHeld(49184) && selectedIndex > -1)
                {
                    triggerEvent(12);
                    pressed = true;
                    // The top four bits of an item entry are masked off, so flags stored there do
                    // not change which id matches.
                    if((itemQueue[selectedIndex] & 0xFFFFFFF) == 66)
                    {
                        pendingTrans = 4;
                        credits++;
                        lastMode = 15;
                    }
                    else if((itemQueue[selectedIndex] & 0xFFFFFFF) == 67)
                    {
                        pendingTrans = 2;
                        startDialog(70, 1, true);
                    }
                    else if((itemQueue[selectedIndex] & 0xFFFFFFF) == 50)
                    {
                        pendingTrans = 4;
                        lastMode = 12;
                    }
                    else if((itemQueue[selectedIndex] & 0xFFFFFFF) == 51)
                    {
                        pendingTrans = 4;
                        lastMode = 14;
                    }
                    else if((itemQueue[selectedIndex] & 0xFFFFFFF) == 43)
                    {
                        pendingTrans = 2;
                        startDialog(69, 1, true);
                    }
                    else if((itemQueue[selectedIndex] & 0xFFFFFFF) == 55)
                    {
                        pendingTrans = 2;
                        startDialog(18, 1, true);
                    }
                }
                else if(isKeyPressed(65536))
                {
                    triggerEvent(12);
                    pendingTrans = 2;
                    startDialog(69, 1, true);
                }
                else if(isKeyHeld(32768))
                {
                    pendingTrans = 4;
                    credits++;
                    lastMode = 15;
                }
                updateTransition(true);
            }
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawFrame();
                setPaint(Integer.MIN_VALUE);
                fillRect(MathUtil.graphics, 0, 0, 480, 320);
                if(dialogShown)
                {
                    startLevelLoad(dialogId, -1);
                }
                else if(nextState == -1)
                {
                    drawPanelItems();
                }
            }
        }
    }

    public void runVersionScreen(int event)
    {
        if(event == 0)
        {
            if(ghostPending)
            {
                hideHud();
            }
            ghostPending = false;
            if(busy)
            {
                setSoftKeys(-1, -4, false);
            }
            else
            {
                setSoftKeys(-5, -1, false);
            }
            currentText = getText(74);
            currentText = MathUtil.replaceToken(currentText, MathUtil.activity.getLocalizedString("MIDlet-Version"));
            loadingScreen = new TextScroller(currentText, menuItems[6]);
        }
        if(event == 1)
        {
            needsRedraw = true;
            // When busy (the screen came from the message screen), only key 32768 closes it;
            // otherwise only 65536 does.
            if(isKeyPressed(65536) && !busy || isKeyHeld(32768) && busy)
            {
                triggerEvent(12);
                setState(comboCount);
            }
            else
            {
                if(hasFlags(2304))
                {
                    moveStep = 4;
                }
                else
                {
                    moveStep = 2;
                }
            }
            loadingScreen.scroll(moveStep);
        }
        if(event == 2)
        {
            loadingScreen.paintText(MathUtil.graphics, 0, 20);
            setFillColor(0);
            clearRect(0, 300, 480, 20);
            clearRect(0, 0, 480, 40);
            drawTextBox(getText(53), 0, 0, 480, 40, 1, 1, 0, 2, false);
        }
        if(event == 3)
        {
            // ghostEnabled forces ghostPending on, so leaving this screen resumes the ghost flow.
            if(ghostEnabled)
            {
                ghostPending = true;
            }
            if(ghostPending)
            {
                if(prevState == 8)
                {
                    beginTransition(8);
                }
                else
                {
                    playSfx(12);
                }
            }
            loadingScreen.destroy();
            loadingScreen = null;
            busy = false;
        }
    }

    public void runMessageScreen(int event)
    {
        if(event == 0)
        {
            setSoftKeys(-1, -1, false);
            currentText = getText(textResId);
            busy = true;
        }
        if(event == 1)
        {
            needsRedraw = true;
            if(isKeyHeld(32))
            {
                triggerEvent(12);
                if(InGamePromo.isAvailable())
                {
                    comboCount = 18;
                }
                else
                {
                    comboCount = 6;
                }
                // Records where to return after the next screen: 18 when a promo is available,
                // otherwise 6.
                setState(16);
            }
        }
        if(event == 2)
        {
            selectLeftSoftKey();
            shortTable = menuItems[6].wrapText(currentText, getScreenWidth() - 20, 0);
            menuItems[6].setAnchor(1);
            menuItems[6].drawText(MathUtil.graphics, currentText, shortTable, 240, 160, 0, -1, 3);
            if(isHintVisible())
            {
                drawFrameAt(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void runHelpScreen(int event)
    {
        if(event == 0)
        {
            setSoftKeys(-1, -4, false);
            currentText = getText(107);
        }
        if(event == 1)
        {
            needsRedraw = true;
            if(isKeyHeld(32))
            {
                triggerEvent(12);
                introSeen = true;
                setupSelection();
                setupOptions();
                promoDismissed = false;
                if(InGamePromo.isOpen())
                {
                    // Passes screenArgs[0] to state 23: 4 when the promo is open, 5 otherwise.
                    screenArgs[0] = 4;
                }
                else
                {
                    screenArgs[0] = 5;
                }
                setState(23);
            }
        }
        if(event == 2)
        {
            selectLeftSoftKey();
            shortTable = menuItems[6].wrapText(currentText, getScreenWidth() - 20, 0);
            menuItems[6].setAnchor(1);
            menuItems[6].drawText(MathUtil.graphics, currentText, shortTable, 240, 160, 0, -1, 3);
            if(isHintVisible())
            {
                drawFrameAt(16, 13, 2, 0, 0, true);
            }
        }
    }

    void drawFrame()
    {
        setClip(0, 0, getScreenWidth(), getScreenHeight());
        if(1 != 0)
        {
            MathUtil.beginSection("DrawMap");
        }
        try
        {
            // Exceptions from drawMap are swallowed so the actors and HUD are still drawn this
            // frame.
            drawMap();
        }
        catch(Exception ke)
        {
        }
        if(1 != 0)
        {
            MathUtil.endSection("DrawMap");
        }
        if(1 != 0)
        {
            MathUtil.beginSection("ActorLists_DrawAll");
        }
        // drawingActive is cleared before drawActorLists, so the effect pool below is drawn only
        // if the actor pass sets it again.
        drawingActive = false;
        drawActorLists();
        if(1 != 0)
        {
            MathUtil.endSection("ActorLists_DrawAll");
        }
        if(1 != 0)
        {
            MathUtil.beginSection("Draw Other");
        }
        if(hasHud)
        {
            drawTileGrid();
        }
        // The gameplay layers are drawn only when the previous state was 15 and actor updates are
        // not skipped.
        if(!skipActorUpdate && prevState == 15)
        {
            if(blockCount <= 0 && drawDepth == 0 && overlay == null)
            {
                drawBackdrop(MathUtil.graphics);
            }
            if(drawingActive)
            {
                for(int idx = 0; idx < effectCount; idx++)
                {
                    if(effectPool[idx].animator != null)
                    {
                        effectPool[idx].animator.draw();
                    }
                }
            }
            if(flashTimer > 0)
            {
                drawBorder(0xFF0000);
                // flashTimer counts frames, so a red border shows for that many drawn frames.
                flashTimer--;
            }
            drawFade(MathUtil.graphics);
            drawPending();
            drawLetterbox(MathUtil.graphics);
            if(overlay != null)
            {
                overlay.draw();
            }
        }
        drawGauge();
        drawLabels(MathUtil.graphics);
        hud.drawButton(MathUtil.graphics, 12);
        if(nextState != 11 && (drawDepth == 0 || isReleaseDone()))
        {
            paintHud(MathUtil.graphics);
            if(player.state == 73)
            {
                hud.drawButton(MathUtil.graphics, 4);
                hud.drawButton(MathUtil.graphics, 6);
            }
        }
        if(currentDialog != null)
        {
            currentDialog.drawMenu(MathUtil.graphics);
        }
        if(1 != 0)
        {
            MathUtil.endSection("Draw Other");
        }
    }

    public void runGameplay(int event)
    {
        if(event == 0)
        {
            exiting2 = false;
            setSoftKeys(-1, -2, false);
            cacheMode = 3;
            // With a live arrow and no dialog open, key 7 is used and no level is loaded. A resume
            // sends key 7 twice, once here and once below.
            if(currentDialog == null && arrowObject != null && arrowObject.isAlive())
            {
                if(resumePending)
                {
                    handleKey(7, 10);
                    resumePending = false;
                }
                else
                {
                    queueEvent(7);
                }
                handleKey(7, 10);
            }
            else
            {
                handleKey(levelOrder[difficulty2], 10);
                resumePending = false;
            }
            startTime2 = System.currentTimeMillis();
        }
        if(event == 1)
        {
            nowTime = System.currentTimeMillis();
            // timedOut is set once 3000 ms have passed since entering gameplay.
            if(nowTime - startTime2 >= 3000)
            {
                timedOut = true;
            }
            animationSet.advance(MathUtil.frameDelta);
            tickPendingEvent(0);
            if(1 != 0)
            {
                MathUtil.beginSection("GameUpdate");
            }
            updateWorld();
            if(1 != 0)
            {
                MathUtil.endSection("GameUpdate");
            }
            // && binds tighter than ||, so exiting2 only guards the forceRedraw case.
            if(isKeyHeld(32768) || isLoaded || MathUtil.forceRedraw && !exiting2)
            {
                screenArgs[5] = 0;
                showHud();
                triggerEvent(12);
                exiting2 = true;
                setState(11);
                isLoaded = false;
            }
            // cameraBounds[3] adds up the elapsed frame time while in gameplay.
            cameraBounds[3] += MathUtil.frameDelta;
        }
        if(event == 2)
        {
            // While frameSkip is positive, drawing is skipped for that many frames; leaving the
            // state (event 3) resets it.
            if(frameSkip > 0)
            {
                frameSkip--;
                return;
            }
            if(1 != 0)
            {
                MathUtil.beginSection("GameDraw");
            }
            drawFrame();
            if(1 != 0)
            {
                MathUtil.endSection("GameDraw");
            }
        }
        if(event == 3)
        {
            frameSkip = 0;
        }
        if(event == 4)
        {
            exiting2 = false;
        }
        if(event == 5)
        {
            exiting2 = true;
        }
    }

    public void runGhostScreen(int event)
    {
        if(event == 0)
        {
            ghostPromptShown = false;
            MathUtil.logPhase("Ghost5");
            if(hasSavedGhost)
            {
                boolean ghost;
                // A saved ghost turns the ghost on without reading ghostData.
                ghostEnabled = ghost = true;
                ghostPending = ghost;
                handleKey(8, 0);
            }
            else
            {
                boolean ghost;
                // Otherwise the ghost is on only when flag 1 in ghostData equals 1.
                ghostEnabled = ghost = MathUtil.readFlag(ghostData, 1) == 1;
                ghostPending = ghost;
                if(ghostEnabled)
                {
                    handleKey(8, 0);
                }
            }
            setSoftKeys(-1, -1, false);
            startDialog(9, 0, false);
            dialogShown = false;
            animPhase = 1;
            elapsedMs = 0;
            setMode(2);
        }
        if(event == 1)
        {
            if(dirty)
            {
                dirty = false;
                if(dialogId == 9)
                {
                    if(dialogChoice == 0)
                    {
                        boolean ghost;
                        ghostEnabled = ghost = true;
                        ghostPending = ghost;
                        handleKey(8, 0);
                    }
                    else
                    {
                        boolean ghost;
                        ghostEnabled = ghost = false;
                        ghostPending = ghost;
                    }
                }
            }
            if(isKeyHeld(16416))
            {
                setState(6);
            }
        }
        if(event == 2)
        {
            if(dialogShown)
            {
                selectLeftSoftKey();
            }
            else
            {
                enterPanel(3);
            }
            if(dialogShown)
            {
                startLevelLoad(dialogId, -1);
            }
            else
            {
                MathUtil.setClip(0, 0, 480, 320);
                loadTileImage(17, 3, 2, 0, -50);
                if(isHintVisible())
                {
                    loadTileImage(16, 3, 1, 0, -50);
                }
            }
        }
    }

    public void runStageSelect(int event)
    {
        if(event == 0)
        {
            menuSprite.setFrame(37, -1);
            setItems(4, menuIdsConfirm, 11);
            pressKey(12);
            setItemQueue(4, itemQueue, 11);
            setSoftKeys(-5, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
            stageIndex = -1;
        }
        if(event == 3)
        {
            screenArgs[4] = selectedIndex;
        }
        if(event == 1)
        {
            pollInput();
            if(!updatePhysics())
            {
                return;
            }
            handleToggleKey();
            if(isKeyHeld(49184) && selectedIndex > -1)
            {
                // Items 10 and 11 skip the sound that the other items play when chosen.
                if((itemQueue[selectedIndex] & 0xFFFFFFF) != 10 && (itemQueue[selectedIndex] & 0xFFFFFFF) != 11)
                {
                    triggerEvent(12);
                }
                pressed = true;
            }
            else if(isKeyPressed(65536))
            {
                triggerEvent(12);
                pressed = true;
                pendingTrans = 4;
                lastMode = 11;
            }
            updateActionPrompt();
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawFrame();
                setPaint(Integer.MIN_VALUE);
                fillRect(MathUtil.graphics, 0, 0, 480, 320);
                drawStage(stageIndex);
            }
        }
    }

    public void runOptionsScreen(int event)
    {
        if(event == 0)
        {
            pressKey(7);
            setTileIndexes(1, menuIdsLevels, 4);
            rowBase = score;
            setSoftKeys(-1, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            // Centres the menu on x = 160. For example, a menuWidth of 100 gives menuX = 110.
            menuX = 160 - (menuWidth >> 1);
            handleKey(8, 0);
            setMenuEntry(8, 0, 35, -1);
            setMenuEntry(8, 1, 37, -1);
        }
        if(event == 3)
        {
            screenArgs[1] = 0;
            scrollOffset = 0;
        }
        if(event == 1)
        {
            // Input is ignored until the slide animation has settled.
            if(!updatePhysics())
            {
                return;
            }
            setSoftKeys(-5, -1, false);
            // scrollOffset is taken before updateCursor so a change in the selected option can
            // start a slide.
            int prevScroll = scrollOffset;
            updateCursor();
            if(prevScroll != scrollOffset)
            {
                physicsSettled = false;
                // The slide starts away from rest, in proportion to the step size and to how far
                // the selection moved. The velocity is minus one seventh of that offset, so
                // without clamping it would reach zero in about seven ticks.
                physicsState[2][0] = physicsState[2][4] * (prevScroll - scrollOffset);
                physicsState[2][1] = physicsState[2][5] * (prevScroll - scrollOffset);
                physicsState[2][2] = -physicsState[2][0] / 7;
                physicsState[2][3] = -physicsState[2][1] / 7;
            }
            updateOptionValues();
            if(isKeyHeld(49184))
            {
                pressed = true;
                pendingTrans = 1;
                lastMode = 15;
                cacheMode = 1;
                comboCount = 6;
                // The chosen scroll position becomes the difficulty that runGameplay uses to index
                // levelOrder.
                difficulty2 = scrollOffset;
            }
            else if(isKeyPressed(65536))
            {
                pressed = true;
                setState(6);
            }
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                selectLeftSoftKey();
                drawOptions();
            }
        }
    }

    // Steps the menu slide animation; returns true once every row has come to rest.
    public boolean updatePhysics()
    {
        if(physicsSettled)
        {
            return true;
        }
        // Stays false unless some row moved this tick, and only that sets physicsSettled at the
        // end.
        boolean moving = false;
        switch(physicsMode)
        {
        default:
            break;
        case 1:
            for(int row = 0; row < 11; row++)
            {
                int prevVel = physicsState[row][2];
                if(physicsState[row][0] < 0)
                {
                    physicsState[row][2] += physicsState[row][4];
                    physicsState[row][0] += physicsState[row][2];
                    moving = true;
                }
                // This test has an empty body and changes nothing; the clamp below is the only
                // effect.
                if((prevVel > 0 && physicsState[row][2] < 0) || prevVel >= 0 || physicsState[row][2] > 0)
                {
                }
                // Snaps the offset to zero once it overshoots past zero, when the row had no speed
                // at the start of the tick, or when the speed changed sign during the tick.
                if(physicsState[row][0] > 0 || prevVel == 0 || (prevVel > 0 && physicsState[row][2] < 0) || (prevVel < 0 && physicsState[row][2] > 0))
                {
                    physicsState[row][0] = 0;
                }
            }
            break;
        case 2:
            for(int row = 0; row < 11; row++)
            {
                // In mode 2 rows 0 and 1 slide back first; the other rows start only once
                // edgeReached is set.
                if(row == 0 || row == 1)
                {
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] < 0)
                    {
                        physicsState[row][1] = 0;
                    }
                    // moving is shared by every row in the loop, so edgeReached is set only when
                    // neither row 0 nor row 1 moved.
                    if(!moving)
                    {
                        edgeReached = true;
                    }
                }
                else if(edgeReached)
                {
                    if(physicsState[row][1] < 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][1] = 0;
                    }
                }
            }
            break;
        // Mode 3 acts like mode 2 for rows 0 and 1, but the later rows move on the horizontal pair
        // ([0] position, [2] speed, [4] step) and not the vertical one.
        case 3:
            for(int row = 0; row < 11; row++)
            {
                if(row == 0 || row == 1)
                {
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] < 0)
                    {
                        // An overshoot by a leading row also releases the later rows, even while
                        // the other leading row is still moving.
                        edgeReached = true;
                        physicsState[row][1] = 0;
                    }
                    if(!moving)
                    {
                        edgeReached = true;
                    }
                }
                else if(edgeReached)
                {
                    if(physicsState[row][0] > 0)
                    {
                        physicsState[row][2] += physicsState[row][4];
                        physicsState[row][0] += physicsState[row][2];
                        moving = true;
                    }
                    if(physicsState[row][0] < 0)
                    {
                        physicsState[row][0] = 0;
                    }
                }
            }
            break;
        case 4:
            // lastEvent picks the stage of a three-step sequence: any other value drains row 2,
            // then 1 slides rows 0 and 1, then 2 eases row 2 back to zero.
            if(lastEvent == 2)
            {
                // Row 2 moves only while its speed points back toward zero; if the speed points
                // away from zero, the row is reset to zero.
                if((physicsState[2][0] < 0 && physicsState[2][2] > 0) || (physicsState[2][0] > 0 && physicsState[2][2] < 0))
                {
                    physicsState[2][0] += physicsState[2][2];
                    physicsState[2][1] += physicsState[2][3];
                    moving = true;
                }
                if((physicsState[2][0] < 0 && physicsState[2][2] < 0) || (physicsState[2][0] > 0 && physicsState[2][2] > 0))
                {
                    physicsState[2][0] = 0;
                    physicsState[2][1] = 0;
                }
            }
            else if(lastEvent == 1)
            {
                // The result of stepColumn(0) is kept only if neither row 0 nor row 1 moves below.
                moving = stepColumn(0);
                if(physicsState[0][0] < 0)
                {
                    physicsState[0][2] += physicsState[0][4];
                    physicsState[0][0] += physicsState[0][2];
                    moving = true;
                }
                if(physicsState[0][0] > 0)
                {
                    physicsState[0][0] = 0;
                }
                if(physicsState[1][0] > 0)
                {
                    physicsState[1][2] += physicsState[1][4];
                    physicsState[1][0] += physicsState[1][2];
                    moving = true;
                }
                if(physicsState[1][0] < 0)
                {
                    physicsState[1][0] = 0;
                    // Row 1 overshooting zero is what moves the sequence on to stage 2.
                    lastEvent = 2;
                }
            }
            else
            {
                if(physicsState[2][0] > 0)
                {
                    physicsState[2][0] += physicsState[2][2];
                    physicsState[2][1] += physicsState[2][3];
                    moving = true;
                }
                if(physicsState[2][0] < 0)
                {
                    physicsState[2][0] = 0;
                }
                // When row 2 reaches zero, stage 1 is set up. Its step values come from the tile
                // deltas, shifted left by 8 bits: a 30 pixel difference gives a step of 7680.
                if(physicsState[2][0] == 0)
                {
                    lastEvent = 1;
                    short fromX = layerTiles[7][3][2];
                    short fromY = layerTiles[7][3][3];
                    short toX = layerTiles[7][2][2];
                    short toY = layerTiles[7][2][3];
                    // Both offsets are cleared so stage 1 starts from rest.
                    physicsState[2][0] = 0;
                    physicsState[2][1] = 0;
                    // The shift binds weaker than the minus, so this is (fromX - toX) << 8.
                    physicsState[2][4] = fromX - toX << 8;
                    physicsState[2][5] = fromY - toY << 8;
                    moving = true;
                }
            }
            break;
        }
        // physicsSettled is set only after a tick in which no row moved.
        if(!moving)
        {
            physicsSettled = true;
        }
        return physicsSettled;
    }
}
