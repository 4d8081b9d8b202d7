/*
 * Keeps the game's shared state in static fields and holds the helpers that read and change it.
 * That state covers screen switching, menu and page selection, timed transitions, drifting weather
 * sprites, key prompts and parsed map scripts. changeState only records the wanted screen in
 * nextState and raises stateChanged, so the switch itself is applied by whatever loop reads that
 * flag. updateTransition drives a timer that counts up to 600 and back down to 0; drawTabs and
 * drawPageSelector read the same timer to make the selection blink while it closes. initFlakes
 * must run before updateFlakes and drawFlakes do anything; releaseFlakes turns them off again by
 * clearing the arrays they check.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class GameEngine extends MathUtil
{
    static boolean frozen;
    /**
     * Read by changeState to spot a move from state 11 to state 15; changeState itself never
     * writes it.
     */
    public static int currentState;
    /**
     * Written by changeState together with stateChanged; the new state takes effect only where the
     * flag is read.
     */
    public static int nextState;
    public static boolean stateChanged;
    public static int menuIndex;
    public static MenuTouchController hudRenderer;
    public static int returnState;
    public static int scrollOffset;
    public static EventHandler2[] fontLayers;
    public static SoundManager tileLayerC;
    public static EventHandler2[] spritePool;
    /**
     * Direction of the transition timer: positive counts startTime2 up, negative counts it down
     * and 0 means idle; updateTransition sets it back to 0 when either end is reached.
     */
    public static int startTime;
    /**
     * Transition time, added to or taken from by MathUtil.frameTime and clamped to 0..600 by
     * updateTransition.
     */
    public static long startTime2;
    public static int tickCount;
    public static boolean sceneReady;
    public static String stageName;
    public static int stageIndex;
    public static int selectedTab;
    public static boolean optionEnabled;
    public static int optionValue;
    public static int optionIndex;
    public static int rowCount;
    public static int pageCount;
    public static int pageIndex;
    public static int selectedRow;
    public static int visibleRows;
    /**
     * While nonzero, updateTransition forces the timer to count down and applies this action when
     * it reaches 0 (1 to 4 are handled), then sets it back to 0.
     */
    public static int transitionAction;
    public static int menuContext;
    public static boolean confirmed;
    public static boolean dialogOpen;
    public static int[] tabValues;
    public static int scrollY;
    public static int scrollX;
    public static boolean dialogVisible;
    public static int slideState;
    public static boolean showArrows;
    public static int cameraX;
    /**
     * Filled by loadMapData, indexed [entry][chunk]; each chunk array ends in two extra bytes
     * holding, little endian, the offset of its block data from the chunk start.
     */
    public static byte[][][] mapData;
    public static short[] mapFlags;
    public static int selectedMode;
    static SoundManager effectSprite;
    static int effectTimer;
    public static SoundManager[] effectSprites;
    public static int promptType;
    public static int promptProgress;
    public static int promptX;
    public static int promptY;
    static PlayerCharacter player;
    static Actor focusActor;
    static Actor eventActor;
    public static Actor cutsceneActor;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] spawnPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] emptyBytes = new byte[0];
    static byte[] defaultTimes = {30, 21};
    /**
     * Stays -1 until a language is chosen; saveLanguage stores this value as a 4-byte int.
     */
    public static int currentLanguage = -1;
    public static int pendingIndex = -1;
    public static boolean inMenu = false;
    public static boolean loaded = false;
    public static boolean scrollEnabled = true;
    public static boolean soundOn = true;
    public static int[] slotValues = new int[11];
    /**
     * Read by drawList and, indexed by pageIndex, by drawPageSelector, which shows only the low 28
     * bits of each entry.
     */
    public static int[] listValues = new int[20];
    public static boolean hintShown = false;
    public static boolean tutorialShown = false;
    public static int stateTimer = 0;
    public static final int[] menuItems = {65, 63, 44, 64, 50, 51};
    /**
     * Unlike the menu id lists around it this one is not final, so the array reference can be
     * swapped at runtime.
     */
    public static int[] menuItemsExtended = {65, 63, 44, 64, 50, 51, 104};
    public static final int[] pauseItems = {66, 67, 50, 51, 43, 55};
    public static final int[] confirmItems = {12, 13};
    public static final int[] optionItems = {37, 38, 39};
    public static final int[] yesNoItems = {6, 7};
    public static final int[] settingsItems = {10, 11, 57, 36, 56, 53, 108};
    public static final int[] settingsItemsAlt = {10, 11, 57, 36, 56, 53, 51};
    public static final int[] settingsItemsShort = {10, 11, 57};
    public static final int[] levelItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    public static int menuX = 0;
    public static int menuY = 0;
    public static int menuOffset = 0;
    public static boolean menuOpening = false;
    public static boolean menuClosing = false;
    public static int menuTimer = 0;
    /**
     * Holds fixed-point coordinates with 8 fractional bits, since drawPageSelector shifts them
     * right by 8; row 2 moves the page carousel, rows 0 and 1 move the title and value.
     */
    public static int[][] slidePositions;
    public static boolean targetingDisabled;
    public static boolean resumeRequested;
    public static boolean returnFromMenu;
    /**
     * Entry 3 is the upper limit for the random height at which updateFlakes respawns a flake.
     */
    public static int[] viewBounds;
    public static boolean isReady;
    private static boolean rainFlip;
    private static int rainTick;
    private static boolean particlesReady;
    private static boolean snowEnabled;
    static SoundManager[] flakeSprites;
    /**
     * Position and speed of each flake; a speed of 0 marks a flake that is hidden and waiting to
     * respawn.
     */
    private static int[] flakeX;
    private static int[] flakeY;
    private static int[] flakeSpeed;
    public static boolean flakesActive;
    public static int flakeType;
    public static int slideOffset;
    public static int slideStep;
    public static int bobX;
    public static int bobY;
    /**
     * In prompt type 1 each entry is a key bit index, tested as 1 << key; type 3 passes entry 0 to
     * isKeyPressed unshifted, so there it acts as a mask.
     */
    public static int[] promptKeys;
    public static boolean promptActive;
    public static int effectIndex;
    /**
     * Horizontal offset added to promptX for each key sprite in prompt type 1.
     */
    public static int[] effectOffsetX;
    /**
     * Set to -1 by clearScheduled when nothing is scheduled; pendingSlot and pendingValue use the
     * same -1 marker in clearPending.
     */
    public static int scheduledId;
    public static boolean scheduledActive;
    public static int scheduledDelay;
    public static int pendingSlot;
    public static boolean pendingActive;
    public static int pendingValue;
    // animation data
    static short[][][] animData;
    /**
     * resetAnimations sizes both this and animData to 33 slots.
     */
    static short[][][] altAnimData;
    static short[][] frameData;
    static short[][] frameSet;
    static short[][] altFrameSet;
    static SoundManager[] spriteFrames;
    /**
     * drawTabs draws this tab's background but skips its number.
     */
    static int hiddenTab;
    static int listX;
    static int listY;
    static boolean compactList;

    // Splits the packed map stream into chunks; each chunk gets its data offset appended (little endian)
    public static void loadMapData(byte[] data) {
        // Layout: a count byte, then per entry a 2-byte little-endian flag word, a chunk-count
        // byte, two bytes that are skipped, then the chunks back to back. The count is a signed
        // byte widened to short.
        short count = (short) data[0];
        mapData = new byte[count][][];
        mapFlags = new short[count];
        // Reading starts after the count byte.
        int pos = 0 + 1;
        for (int entry = 0; entry < count; entry++) {
            mapFlags[entry] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
            pos += 2;
            byte chunkCount = data[pos];
            mapData[entry] = new byte[chunkCount][];
            int[] offsets = new int[chunkCount];
            // Skips the chunk-count byte and the two bytes after it that are never read.
            pos = pos + 1 + 2;
            int chunk = 0;
            while (chunk < chunkCount) {
                byte kind = data[pos];
                // The chunk header is a kind byte plus one more byte; kinds 2 and 3 carry two
                // extra header bytes, so their block count sits 2 bytes further on.
                int dataStart = pos + 1 + 1;
                switch (kind) {
                    case 2:
                        dataStart += 2;
                        break;
                    case 3:
                        dataStart += 2;
                        break;
                    default:
                        break;
                }
                // Little-endian block count, so bytes 0x03 0x01 give 3 + 256 = 259.
                short blockCount = (short) ((data[dataStart] & 0xff) + ((data[dataStart + 1] & 0xff) << 8));
                dataStart += 2;
                int end = dataStart;
                // Walks the blocks only to find where the chunk ends; each block is two bytes that
                // are skipped, an op-count byte and that many ops, each made of an opcode and its
                // argument bytes.
                for (int block = 0; block < blockCount; block++) {
                    end += 2;
                    byte opCount = data[end];
                    end++;
                    for (int op = 0; op < opCount; op++) {
                        int next = end + 1;
                        byte opcode = data[end];
                        if (opcode >= 100) {
                            // Opcodes of 100 and up get their argument length from
                            // getOpcodeArgSize; the lower ones use the fixed sizes below.
                            end = getOpcodeArgSize(opcode) + next;
                        } else {
                            // skip the arguments of the opcode
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    end = next + 2 + 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    end = next + 1;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    end = next + 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // (opcode - 34) % 3 + 1 is shifted left before the addition,
                                    // giving 2, 4 or 6 bytes plus 2, so opcodes 34, 35 and 36 skip
                                    // 4, 6 and 8 argument bytes.
                                    end = ((opcode - 34) % 3 + 1 << 1) + 2 + next;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // The same sum without the extra 2: opcodes 37, 38 and 39 give
                                    // 3, 4 and 5 for (opcode - 34), so 0, 1 and 2 after % 3, and
                                    // skip 2, 4 and 6 bytes.
                                    end = ((opcode - 34) % 3 + 1 << 1) + next;
                                    break;
                                default:
                                    end = next;
                                    break;
                            }
                        }
                    }
                }
                // The chunk runs from its kind byte up to the byte after its last op, and the next
                // chunk starts at end.
                int length = end - pos;
                mapData[entry][chunk] = new byte[length + 2];
                // Offset of the first block from the chunk start: 4 for most kinds, for example,
                // and 6 for kinds 2 and 3.
                offsets[chunk] = dataStart - pos;
                System.arraycopy(data, pos, mapData[entry][chunk], 0, length);
                mapData[entry][chunk][length] = (byte) (offsets[chunk] & 0xff);
                mapData[entry][chunk][length + 1] = (byte) (offsets[chunk] >> 8 & 0xff);
                chunk++;
                pos = end;
            }
        }
    }

    /**
     * Draws count tabs from frameSet, whose frames are grouped in rows of count: row 0 is a plain
     * tab, row 1 a highlighted tab, row 4 a plain number and row 5 a selected number. Drawing
     * starts at tab start and wraps around with modulo.
     */
    static void drawTabs(int[] values, int listId, int listPos, int selected, int count, int start, int layout) {
        for (int index = 0; index < count; index++) {
            int tab = (start + index) % count;
            int frame;
            int valueFrame;
            if (selected == tab) {
                // the selected tab blinks while the transition closes
                frame = startTime == -1 ? startTime2 / 100L % 2L != 0L ? count * 0 + tab : count * 1 + tab : count * 1 + tab;
                valueFrame = count * 5 + tab;
            } else {
                frame = count * 0 + tab;
                valueFrame = count * 4 + tab;
            }
            drawFrame(listId, frameSet[frame], 0, 0);
            if (hiddenTab != tab) {
                // The mask keeps the low 28 bits, so high flag bits stored in the value are never
                // drawn.
                drawNumber(values[tab] & 0xfffffff, listId, frameSet[valueFrame], 0, 0);
            }
        }
    }

    /**
     * Inclusive range test in which the bounds may come in either order: isBetween(5, 10, 0) is
     * true. With equal bounds only that exact value passes.
     */
    public static boolean isBetween(int value, int from, int to) {
        boolean result = false;
        if (from < to) {
            if (value >= from && value <= to) {
                result = true;
            }
        } else if (value >= to && value <= from) {
            result = true;
        }
        return result;
    }

    static boolean isTargetable(Actor actor) {
        // While targetingDisabled is set no actor qualifies; otherwise only type ids 100, 101, 103
        // and 105 do.
        return targetingDisabled ? false : actor.typeId == 100 || actor.typeId == 101 || actor.typeId == 103 || actor.typeId == 105;
    }

    static boolean isDrawnBefore(Actor first, Actor second) {
        // Draw-order rule: a lower layer comes first, and within the same layer the smaller posY
        // comes first, so actors higher on screen are drawn behind.
        return first.getLayer() < second.getLayer() ? true : first.getLayer() == second.getLayer() && first.posY < second.posY;
    }

    /**
     * Returns true only on the call at which the timer reaches an end. sceneReady is set on every
     * call while the timer runs.
     */
    public static boolean updateTransition(boolean applyAction) {
        // Any pending action turns the timer into a countdown, even one that is still counting up,
        // so the action fires when the time runs back to 0.
        if (transitionAction != 0 && startTime != -1) {
            startTime = -1;
        }
        if (startTime > 0) {
            startTime2 += (long) MathUtil.frameTime;
            sceneReady = true;
            // Counting up stops at 600, which holds the clamp that the countdown and the blink
            // checks start from.
            if (startTime2 > 600L) {
                startTime2 = 600L;
                startTime = 0;
                return true;
            }
        } else if (startTime < 0) {
            startTime2 -= (long) MathUtil.frameTime;
            sceneReady = true;
            if (startTime2 <= 0L) {
                startTime2 = 0L;
                startTime = 0;
                // When applyAction is false the action is dropped without effect, because
                // transitionAction is still set to 0 below.
                if (applyAction) {
                    if (transitionAction == 4) {
                        // Going back to state 15 from menu context 10 switches the context to 15
                        // and opens state 4 instead of state 15.
                        if (returnState == 15 && menuContext == 10) {
                            menuContext = 15;
                            changeState(4);
                        } else {
                            changeState(returnState);
                        }
                    } else if (transitionAction == 1) {
                        changeState(4);
                    } else if (transitionAction == 2) {
                        // Actions 2 and 3 give a yes or no answer: they set confirmed, hide the
                        // dialog and set startTime to 1, so the timer counts up again from 0.
                        confirmed = true;
                        startTime = 1;
                        dialogVisible = false;
                    } else if (transitionAction == 3) {
                        confirmed = false;
                        startTime = 1;
                        dialogVisible = false;
                    }
                }
                transitionAction = 0;
                return true;
            }
        }
        return false;
    }

    public static boolean isEmptyRect(int[] rect) {
        return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
    }

    /**
     * Compares entry by entry: the first two values of rect must be at least those of area and the
     * last two at most those of area, with equal edges counting as inside.
     */
    public static boolean isInside(int[] rect, int[] area) {
        return rect[0] >= area[0] && rect[1] >= area[1] && rect[2] <= area[2] && rect[3] <= area[3];
    }

    static short[] copyShorts(short[] source) {
        short[] copy = new short[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    public static void clearPending() {
        pendingActive = false;
        pendingSlot = -1;
        pendingValue = -1;
    }

    public static void prepareScreenChange() {
        GameWorld.clear();
    }

    public static void soundModeOn() {
        setSoundMode(1);
    }

    public static void soundModeOff() {
        setSoundMode(0);
    }

    /**
     * Drops every loaded animation and frame table and turns compact list mode off, so the next
     * drawList uses the full layout until compactList is set again.
     */
    static void resetAnimations() {
        animData = new short[33][][];
        altAnimData = new short[33][][];
        for (int index = 0; index < 33; index++) {
            animData[index] = (short[][]) null;
            altAnimData[index] = (short[][]) null;
        }
        frameData = (short[][]) null;
        frameSet = (short[][]) null;
        altFrameSet = (short[][]) null;
        spriteFrames = null;
        compactList = false;
    }

    static int getItemCount() {
        return 8;
    }

    static int getVisibleItemCount() {
        return 5;
    }

    static boolean isCompactList() {
        return compactList;
    }

    static void prepareList() {
        prepareListItems(listX, listY, listValues);
    }

    static void drawList() {
        // compactList picks the layout; only the full layout uses listY, rowCount and visibleRows.
        if (isCompactList()) {
            drawCompactList(listValues, listX, scrollOffset, selectedRow);
        } else {
            drawFullList(listValues, listX, listY, scrollOffset, selectedRow, rowCount, visibleRows);
        }
    }

    static void drawTabBar() {
        // Always two tabs, drawn from tab 0.
        drawTabs(tabValues, listX, listY, selectedTab, 2, 0, 2);
    }

    static void updateList() {
        updateListInput(listValues, listX, listY, scrollOffset, selectedRow, rowCount, visibleRows);
    }

    public static void resetRain() {
        isReady = false;
        rainFlip = false;
        rainTick = 0;
    }

    /**
     * Besides clearing the flags, this frees the flake arrays, so updateFlakes and drawFlakes do
     * nothing until initFlakes runs again.
     */
    private static void stopSnow() {
        snowEnabled = false;
        particlesReady = false;
        rainFlip = true;
        releaseFlakes();
    }

    /**
     * flakeSprites must already hold an array with at least two slots. The new coordinate arrays
     * start at zero, so every flake has speed 0 and the next updateFlakes respawns it if
     * flakesActive is set. Type 0 uses spritePool[7] and type 1 uses spritePool[33].
     */
    public static void initFlakes() {
        flakeX = new int[2];
        flakeY = new int[2];
        flakeSpeed = new int[2];
        for (int index = 0; index < 2; index++) {
            if (flakeType == 0) {
                flakeSprites[index] = new SoundManager(spritePool[7], flakeX[index], flakeY[index]);
                flakeSprites[index].setAnimation(randomRange(0, 2) + 7, -1);
            } else {
                flakeSprites[index] = new SoundManager(spritePool[33], flakeX[index], flakeY[index]);
                flakeSprites[index].setAnimation(randomRange(0, 1) + 0, -1);
            }
        }
    }

    public static void releaseFlakes() {
        flakeX = null;
        flakeY = null;
        flakeSpeed = null;
    }

    /**
     * Flakes move left by a negative speed each frame. During a cutscene, coordinates and speeds
     * are screen values with fixed limits; otherwise they are world values taken from cameraX.
     */
    public static void updateFlakes() {
        if (flakeX != null) {
            // A flake is stopped once it passes 400 units left of the camera.
            int leftLimit = MathUtil.toWorldX(cameraX - 400);
            if (cutsceneActor != null) {
                leftLimit = -400;
            }
            for (int index = 0; index < 2; index++) {
                // Speed 0 marks a flake that has left the view or was never placed; it is only
                // placed again while flakesActive is set, otherwise it stays hidden.
                if (flakesActive && flakeSpeed[index] == 0) {
                    // respawn the flake at the right edge
                    flakeX[index] = MathUtil.toWorldX(cameraX + 2400);
                    if (cutsceneActor != null) {
                        flakeX[index] = 2400;
                    }
                    flakeY[index] = randomRange(player.bounds[1], viewBounds[3]);
                    // A random speed of -3840 to -2560 per frame; in a cutscene it is converted to
                    // screen scale so it matches the screen-space positions.
                    flakeSpeed[index] = randomRange(-3840, -2560);
                    if (cutsceneActor != null) {
                        flakeSpeed[index] = MathUtil.scaleToScreen(flakeSpeed[index]);
                    }
                    // While the view scrolls, the player's horizontal speed is subtracted, so
                    // flakes move faster against the scroll direction.
                    if (isScrolling()) {
                        if (cutsceneActor != null) {
                            flakeSpeed[index] -= MathUtil.scaleToScreen(player.speedX);
                        } else {
                            flakeSpeed[index] -= player.speedX;
                        }
                    }
                    if (flakeType == 0) {
                        flakeSprites[index].setAnimation(randomRange(7, 9), -1);
                    } else {
                        flakeSprites[index].setAnimation(randomRange(0, 1) + 0, -1);
                    }
                } else {
                    flakeX[index] += flakeSpeed[index];
                    // Setting speed to 0 hides the flake in drawFlakes and lets the next update
                    // respawn it.
                    if (flakeX[index] < leftLimit) {
                        flakeSpeed[index] = 0;
                    }
                }
            }
        }
    }

    public static void drawFlakes() {
        if (flakeX != null) {
            for (int index = 0; index < 2; index++) {
                if (flakeSpeed[index] != 0) {
                    if (cutsceneActor != null) {
                        // In a cutscene x is already a screen value, so only y is converted.
                        flakeSprites[index].setPosition(flakeX[index], toScreenY(flakeY[index]));
                    } else {
                        flakeSprites[index].setPosition(toScreenX(flakeX[index]), toScreenY(flakeY[index]));
                    }
                    flakeSprites[index].update(MathUtil.frameTime);
                    flakeSprites[index].paint();
                }
            }
        }
    }

    public static void drawEffect() {
        // The timer is decremented before the check, so a timer of 3 draws on two frames (2 and 1)
        // and then stops.
        if (effectSprite != null && --effectTimer > 0) {
            effectSprite.update(MathUtil.frameTime);
            int x;
            int y;
            // Where the effect is drawn depends on its animation: 157 is drawn at (720, 240), all
            // others at (760, 320), and animation 125 is moved 264 to the left, to 496.
            if (effectSprite.getAnimation() == 157) {
                x = 720;
                y = 240;
            } else {
                x = 760;
                y = 320;
            }
            if (effectSprite.getAnimation() == 125) {
                x -= 264;
            }
            int drawX = effectSprite.getAnimation() == 126 ? x + 0 : x;
            effectSprite.setPosition(drawX, y);
            effectSprite.update(MathUtil.frameTime);
            effectSprite.paint();
        }
    }

    /**
     * Sets up a slide from 0 towards 40 in steps of 4; slideOut is the reverse, starting at 40
     * with a step of -4.
     */
    public static void slideIn() {
        slideOffset = 0;
        slideStep = 4;
    }

    public static void slideOut() {
        slideOffset = 40;
        slideStep = -4;
    }

    public static void resetBob() {
        bobX = 0;
        bobY = 0;
    }

    /**
     * Menu 21 when the online service is available and the user is signed in, 20 when it is
     * available but not signed in, and 6 when it is not available; the list is then rebuilt for
     * that menu.
     */
    public static void openOnlineMenu() {
        if (OnlineService.isAvailable()) {
            if (OnlineService.isSignedIn()) {
                openMenu(21);
            } else {
                openMenu(20);
            }
        } else {
            openMenu(6);
        }
        updateList();
    }

    /**
     * Draws the page carousel with the current page in the middle and its neighbours on both
     * sides, wrapping around the ends. With 4 pages and pageIndex 0, previous is (0 + 4 - 1) % 4 =
     * 3, beforePrevious is 2, next is 1 and afterNext is 2.
     */
    public static void drawPageSelector() {
        int nextFrameBase = 12;
        int previous = (pageIndex + getPageCount() - 1) % getPageCount();
        int beforePrevious = (pageIndex + getPageCount() - 2) % getPageCount();
        int next = (pageIndex + 1) % getPageCount();
        int afterNext = (pageIndex + 2) % getPageCount();
        int slideX = slidePositions[2][0] >> 8;
        int slideY = slidePositions[2][1] >> 8;
        int currentFrameBase;
        int previousFrameBase;
        // Frame base 2 marks the page that sits in, or is sliding into, the middle slot; all other
        // pages use base 12. While sliding right the previous page takes base 2 and the page
        // before it enters from the left; while sliding left the next page takes base 2 and the
        // page after it enters from the right.
        if (slideState != 0) {
            if (slideX == 0) {
                currentFrameBase = 2;
                previousFrameBase = 12;
            } else if (slideX > 0) {
                fontLayers[14].paintFrame(MathUtil.graphics, beforePrevious + 12, slideX - 259, slideY + 54, 0);
                currentFrameBase = 12;
                previousFrameBase = 2;
            } else if (slideX < 0) {
                fontLayers[14].paintFrame(MathUtil.graphics, 12 + afterNext, slideX + 812, slideY + 222, 0);
                currentFrameBase = 12;
                previousFrameBase = 12;
                nextFrameBase = 2;
            } else {
                currentFrameBase = 2;
                previousFrameBase = 12;
            }
        } else {
            currentFrameBase = 2;
            previousFrameBase = 12;
        }
        // The middle page blinks between palettes 2 and 0 every 100 time units while the timer
        // counts down; otherwise it uses palette 2 only while HUD button 5 is held. The side pages
        // always use palette 1.
        if (startTime == -1) {
            if (startTime2 / 100L % 2L != 0L) {
                fontLayers[14].setPalette(2);
            } else {
                fontLayers[14].setPalette(0);
            }
        } else if (!hudRenderer.isButtonPressed(5)) {
            fontLayers[14].setPalette(0);
        } else {
            fontLayers[14].setPalette(2);
        }
        fontLayers[14].paintFrame(MathUtil.graphics, currentFrameBase + pageIndex, slideX + 262, slideY + 134, 0);
        fontLayers[14].setPalette(1);
        fontLayers[14].paintFrame(MathUtil.graphics, previousFrameBase + previous, slideX - 16, slideY + 92, 0);
        fontLayers[14].paintFrame(MathUtil.graphics, nextFrameBase + next, slideX + 538, slideY + 176, 0);
        int titleX = slidePositions[0][0] >> 8;
        setElementPosition(7, 0, titleX, 0);
        setElementText(getString(64), 7, 1, titleX, 0);
        int valueX = slidePositions[1][0] >> 8;
        setElementPosition(7, 7, valueX, 0);
        setElementNumber(listValues[pageIndex] & 0xfffffff, 7, 8, valueX, 0);
        // Page 0 gets arrow frame 41 on the left and the last page gets frame 42 on the right; the
        // other pages get 37 and 39.
        if (pageIndex != 0) {
            setElementFrame(8, 0, 37, -1);
        } else {
            setElementFrame(8, 0, 41, -1);
        }
        // The right arrow is limited by the pageCount field, while the wrap-around above uses
        // getPageCount().
        if (pageIndex + 1 < pageCount) {
            setElementFrame(8, 1, 39, -1);
        } else {
            setElementFrame(8, 1, 42, -1);
        }
        if (showArrows) {
            if (pageIndex != 0) {
                hudRenderer.paintButton(MathUtil.graphics, 4);
            } else {
                // At an end, the arrow button is not painted and its element is moved to (0, 0).
                setElementPosition(8, 0, 0, 0);
            }
            if (pageIndex + 1 < pageCount) {
                hudRenderer.paintButton(MathUtil.graphics, 6);
            } else {
                setElementPosition(8, 1, 0, 0);
            }
        }
    }

    public static void refreshList() {
        updateList();
    }

    public static void closeMenus() {
        resetMenus();
        hideElement(13, 0);
        hideElement(13, 5);
    }

    public static void openConfirmMenu() {
        openMenu(12);
        showMessage(41, 12, 1, 0, 0, true);
        updateList();
    }

    public static void startLoading() {
        // The world is cleared and resources are freed before state 19 is requested, and the
        // target index is reset afterwards.
        prepareScreenChange();
        MathUtil.releaseResources();
        changeState(19);
        setTargetIndex(-1, -1, false);
    }

    public static void startModeSelect() {
        prepareScreenChange();
        // Any mode outside 0..1 falls back to 0 before the mode screen opens.
        if (selectedMode < 0 || selectedMode >= 2) {
            selectedMode = 0;
        }
        setModeParams(1, 30, 10, 20);
        changeState(20);
        setTargetIndex(-1, -1, false);
    }

    public static int getPromptProgress() {
        return promptProgress;
    }

    // Returns 1 when the prompt succeeded, 2 when it failed and 0 while it runs
    public static int updatePrompt() {
        // Type 1 is a key sequence, type 2 is key mashing and type 3 is a single key. Types 2 and
        // 3 keep the prompt on the player's screen position.
        switch (promptType) {
            case 1:
                // 32767 covers key bits 0 to 14, so any of those keys counts as an attempt.
                if (isAnyKeyPressed(32767)) {
                    // A correct key moves on to the next sprite; the prompt succeeds once every
                    // sprite in effectSprites has been matched.
                    if (isKeyPressed(1 << promptKeys[effectIndex])) {
                        effectIndex++;
                        if (effectIndex >= effectSprites.length) {
                            promptActive = false;
                            return 1;
                        }
                        break;
                    }
                    if (effectSprites != null && effectSprites[effectIndex] != null) {
                        // A wrong key plays the failure animation of that step once (key + 102);
                        // the loop below reports failure when it finishes.
                        effectSprites[effectIndex].setAnimation(promptKeys[effectIndex] + 102, 1);
                    }
                }
                break;
            case 2:
                promptX = toScreenX(player.posX);
                promptY = toScreenY(player.posY) + player.offsetY;
                if (isKeyPressed(32)) {
                    // Each press adds 25 and each frame without one takes away 2, within 0..100.
                    // From 0, four presses with no idle frames between them reach 100 and succeed.
                    promptProgress += 25;
                    playSound(15);
                } else {
                    promptProgress -= 2;
                }
                if (promptProgress < 0) {
                    promptProgress = 0;
                }
                if (promptProgress >= 100) {
                    promptProgress = 100;
                    return 1;
                }
                break;
            case 3:
                promptX = toScreenX(player.posX);
                promptY = toScreenY(player.posY) + player.offsetY;
                if (isAnyKeyPressed(32767)) {
                    playSound(15);
                    // Any key ends the prompt: 1 if it matches promptKeys[0], otherwise 2.
                    return isKeyPressed(promptKeys[0]) ? 1 : 2;
                }
                break;
            default:
                break;
        }
        int index = 0;
        int result;
        // Runs for every prompt type that did not return above: a finished sprite whose animation
        // is 102 or higher ends the prompt as failed; otherwise 0 means it is still running.
        while (true) {
            if (index >= effectSprites.length) {
                result = 0;
                break;
            }
            if (effectSprites != null && effectSprites[index] != null && effectSprites[index].getAnimation() >= 102 && effectSprites[index].isFinished()) {
                promptActive = false;
                result = 2;
                break;
            }
            index++;
        }
        return result;
    }

    public static boolean isPromptDone() {
        return !promptActive;
    }

    /**
     * Dropping the sprites also means the next prompt must supply new effectSprites before
     * updatePrompt or drawPrompt run.
     */
    public static void clearPrompt() {
        effectSprites = null;
        promptActive = false;
        effectIndex = 0;
    }

    public static void drawPrompt() {
        if (promptActive) {
            switch (promptType) {
                case 1:
                    for (int index = 0; index < effectSprites.length; index++) {
                        // Only steps not yet matched are drawn, so matched keys disappear from the
                        // left.
                        if (effectIndex <= index) {
                            effectSprites[index].update(MathUtil.frameTime);
                            effectSprites[index].setPosition(promptX + effectOffsetX[index], promptY);
                            effectSprites[index].paint();
                        }
                    }
                    break;
                case 2:
                    effectSprites[0].update(MathUtil.frameTime);
                    effectSprites[0].setPosition(promptX, promptY - 150);
                    effectSprites[0].paint();
                    // progress bar
                    MathUtil.graphics.setColor(0);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 13, promptY - 151, 27, 6);
                    MathUtil.graphics.setColor(16777215);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 12, promptY - 150, 25, 4);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 12, promptY - 150, promptProgress * 25 / 100, 4);
                    break;
                case 3:
                    effectSprites[0].update(MathUtil.frameTime);
                    effectSprites[0].setPosition(promptX - 12, promptY - 75);
                    effectSprites[0].paint();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the actor into action 48 and status 1, playing animation 0 once; isEventActorIdle stays
     * false until other code sets status back to 0.
     */
    public static void triggerEventActor() {
        if (eventActor != null) {
            eventActor.setAction(48);
            eventActor.status = 1;
            eventActor.setAnimation(0, 1);
            playSound(11);
        }
    }

    public static boolean isEventActorIdle() {
        return eventActor != null && eventActor.status == 0;
    }

    public static void clearScheduled() {
        scheduledActive = false;
        scheduledId = -1;
        scheduledDelay = -1;
    }

    /**
     * Reads the base fields with readFrame and then ten more bytes: two shorts into entries 5 and
     * 6 and six unsigned bytes into entries 7 to 12, so frame needs at least 13 slots. It returns
     * the offset just after the last byte read.
     */
    static int readExtendedFrame(byte[] data, int offset, short[] frame) {
        int pos = readFrame(data, offset, frame);
        frame[5] = MathUtil.readShort(data, pos);
        pos += 2;
        frame[6] = MathUtil.readShort(data, pos);
        pos += 2;
        // The mask reads each byte as 0..255, so 0xFF is stored as 255 and not -1.
        frame[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
        return pos + 1;
    }

    public static void saveLanguage() {
        GameRecordStore store = null;
        try {
            store = GameRecordStore.open("/RECORD_LANG", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
            // DataOutputStream writes the int as 4 big-endian bytes.
            new DataOutputStream(stream).writeInt(currentLanguage);
            byte[] bytes = stream.toByteArray();
            // The first save adds a record; later saves overwrite record id 1, which is where the
            // first added record is expected to be.
            if (store.getNumRecords() == 0) {
                new StringBuffer().append("add new record id = ").append(store.addRecord(bytes, 0, bytes.length)).toString();
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            new StringBuffer().append("Error: ").append(e).toString();
        }
        try {
            store.close();
        } catch (Exception e) {}
    }

    /**
     * Only records the request in nextState and stateChanged. Input is reset first so a key held
     * on the old screen does not act on the new one.
     */
    public static void changeState(int state) {
        resetInput();
        // Marks a return from state 11 to state 15 so that code can handle it.
        if (currentState == 11 && state == 15) {
            returnFromMenu = true;
        }
        nextState = state;
        stateChanged = true;
        stateTimer = 0;
        // inMenu is true only for states 11, 12 and 14.
        if (state != 11 && state != 12 && state != 14) {
            inMenu = false;
        } else {
            inMenu = true;
        }
    }
}
