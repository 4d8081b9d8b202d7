/*
 * Turns touches reported through touchDown, touchDrag and touchUp into key events for the game
 * engine, sent through dispatchKey and releaseKeys. The touch callbacks only store the last point
 * and a gesture code: 2 for press, 0 for drag, 1 for release and -1 for none. The per-frame
 * update() does the work. When the engine's level or input mode changes, it rebuilds the button
 * table, list-item rectangles and touch slots, then runs the current screen's setup and per-frame
 * tick. The ticks hit-test the stored point against buttons, menu rows, a circular direction pad
 * and a horizontal swipe. Mode-0 buttons hold their key while touched; other hits become a
 * one-frame press that update() releases on its next call through markPressed.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * MenuTouchController - drives the menu/dialog UI by mapping touch gestures to button presses.
 *
 * DATA MODEL:
 *   touchSlots[i][0..5]:
 *     [0] = touch id
 *     [1] = x
 *     [2] = y
 *     [3] = w
 *     [4] = h
 *     [5] = flags/state
 *
 *   buttonTable[i][0..6]:
 *     [0] = x
 *     [1] = y
 *     [2] = w
 *     [3] = h
 *     [4] = key code sent to the game
 *     [5] = visible / active
 *     [6] = touch behavior mode
 *
 *   angleTable[i]:
 *     direction lookup table
 */
public class MenuTouchController {
    /**
     * Shared instance created lazily by getInstance; the constructor itself does not store it
     * here.
     */
    public static MenuTouchController instance;
    /**
     * Static, so every constructor call replaces the engine that all instances send key events to.
     */
    private static GameEngine game;    // action handler & renderer
    /**
     * When true, update() drives the direction pad through updateHeldSlot each frame, and
     * releaseHeld can fire a pad direction.
     */
    public static boolean dragging = false;
    /**
     * Holds a key code from angleTable, not a slot index; -1 means no direction.
     */
    public static int heldSlot = -1;
    /**
     * Key code that updateHeldSlot last pressed and has not yet released, so a change of direction
     * can release it before pressing the new one.
     */
    public static int prevHeldSlot = -1;
    /**
     * Pad behaviour set by resetTouch: 0 keeps a direction key down while the finger stays on the
     * pad; any other value fires a single direction when the held slot changes or is released,
     * through releaseHeld.
     */
    public static int mode = -1;
    /**
     * Switches getDirectionSlot from three angle bands per quadrant to two; resetTouch always
     * clears it.
     */
    public static boolean wideAngles = false;
    /**
     * Twelve key codes in four groups of three, one group per quadrant of the pad;
     * getDirectionSlot adds 0, 1 or 2 to the group start for shallow, diagonal or steep angles.
     */
    public static final int[] angleTable;
    /**
     * Number of rows in itemRects that are in use; addItem caps it at 20.
     */
    int itemCount;
    /**
     * Index of the list item under the last press or drag, or -1 for none; a release only
     * activates an item if it matches this.
     */
    int hoverItem;
    private int menuCount;
    private Object currentMenu;
    /**
     * These three start at -1 and are compared with the engine's values in isMenuChanged, so the
     * first update() rebuilds unless the engine reports -1 for all of them.
     */
    int lastState = -1;
    int lastInputMode = -1;
    int lastGameState = -1;
    boolean stateChanged = true;
    /**
     * One flag per buttonTable row, set by markPressed; update() releases the key of every flagged
     * row on its next call, turning a press into a one-frame tap.
     */
    private boolean[] pressedFlags = new boolean[14];
    private boolean anyPressed = false;
    /**
     * Per-state ticks in update() run only while this is negative; clearTouch sets it to -1, and
     * otherwise update() counts it down.
     */
    int delayFrames = 0;
    /**
     * When set, update() reruns the current state's setup without a state change and records that
     * case in wasRedrawn.
     */
    boolean pendingRedraw = false;
    boolean wasRedrawn = false;
    /**
     * Set when the level or input mode changes; update() then rebuilds the list items from the
     * engine's cursorPos and clears it.
     */
    private boolean touchDirty = false;
    /**
     * Fourteen buttons. Columns 0 to 3 are the hit rectangle, 4 is the key code sent, 5 is the
     * state (0 off, 1 idle, 2 held), and 6 is the touch mode (0 hold, 1 fire on release, 2 fire on
     * press). clearButtons zeroes every column except the key code, so the key mapping survives
     * screen changes.
     */
    private int[][] buttonTable = {
            {-1, -1, -1, -1, 48, 0, 0, 0}, {-1, -1, -1, -1, 49, 0, 0, 0},
            {-1, -1, -1, -1, 50, 0, 0, 0}, {-1, -1, -1, -1, 51, 0, 0, 0},
            {-1, -1, -1, -1, 52, 0, 0, 0}, {-1, -1, -1, -1, 53, 0, 0, 0},
            {-1, -1, -1, -1, 54, 0, 0, 0}, {-1, -1, -1, -1, 55, 0, 0, 0},
            {-1, -1, -1, -1, 56, 0, 0, 0}, {-1, -1, -1, -1, 57, 0, 0, 0},
            {-1, -1, -1, -1, 35, 0, 0, 0}, {-1, -1, -1, -1, 42, 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0}, {-1, -1, -1, -1, -7, 0, 0, 0}
    };
    /**
     * Per button: frame, x, y and flags that drawButton passes to paintFrame, filled in by
     * setButton.
     */
    private int[][] buttonRects = {
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}
    };
    /**
     * Sprite drawn for each button; rows left null are skipped by drawButton.
     */
    private SpriteSheet[] buttonImages = {
            null, null, null, null, null, null, null,
            null, null, null, null, null, null, null
    };
    /**
     * Y of the press that started a meter drag in level 16, or -1 when no press is recorded.
     */
    int dragStartY = -1;
    /**
     * Offset added to the meter on each drag frame, clamped to -10..10.
     */
    int dragOffset = 0;
    /**
     * Button drawn as pressed for one more handleButtons call after it fired, kept alive by
     * focusTimer.
     */
    int focusIndex = -1;
    int focusTimer = 0;
    /**
     * Five ints per list item (x, y, w, h, key code), room for 20 items.
     */
    int[] itemRects = new int[100];
    /**
     * Six ints per touch slot (id, x, y, w, h, flags), room for 20 slots, kept sorted by id so
     * findSlot can binary-search. Flag bit 1 marks the slot as in use, bit 2 must also be set for
     * it to be hit, and bit 4 marks it as held by the current touch.
     */
    private int[] touchSlots = new int[120];
    private int slotCount = 0;
    /**
     * Gesture that hitSlots last handled; it starts at -9999 so the first idle call still clears
     * every held bit.
     */
    private int lastGesture = -9999;
    /**
     * Point from the last hitSlots call, read later by getDirectionSlot, including after the
     * finger has lifted.
     */
    private int touchX = -9999;
    private int touchY = -9999;
    /**
     * Index of the slot held by the current press or drag, or -1; update() compares it with
     * lastHitSlot to detect changes.
     */
    private int hitSlot = -1;
    private int lastHitSlot = -1;
    /**
     * Id, not index, of the slot the finger was lifted on, or -1; update() consumes it.
     */
    private int pendingSlot = -1;
    private Object[] menuItems = new Object[20];
    private int pendingIndex = -1;
    private int savedX = -9999;
    private int savedY = -9999;
    private int prevX = -9999;
    private int prevY = -9999;
    /**
     * Start point of the current swipe, -1 after resetSwipe.
     */
    private int pressX = -9999;
    private int pressY = -9999;
    /**
     * -1 after reset, 0 while a swipe is being tracked, 1 once it has ended.
     */
    private int swipeState = -1;
    /**
     * Latest point of the swipe; isSwiping compares it with pressX/pressY.
     */
    private int curX = -9999;
    private int curY = -9999;
    private boolean swipeEnabled = false;
    /**
     * Snapshot of swipeDelta taken when the finger lifts.
     */
    private int[] swipeStart = {0, 0, 0, 0};
    /**
     * Bounding box of the swipe as left, top, width, height, with width and height always
     * non-negative.
     */
    private int[] swipeDelta = {0, 0, 0, 0};
    /**
     * These two decide whether updateHighlights shows buttons 12 and 13.
     */
    private boolean leftEnabled = false;
    private boolean rightEnabled = false;
    /**
     * While true, updateHighlights leaves button 12 as it is, so a screen can install its own
     * button 12.
     */
    private boolean skipRedraw = false;
    private int sampleX = -9999;
    private int sampleY = -9999;
    /**
     * 2 press, 0 drag, 1 release, -1 for nothing pending or already consumed; handlers that
     * consume a touch reset it through clearTouch.
     */
    public int gestureMode = -1;
    public int lastX;
    public int lastY;

    /**
     * Only the engine reference and last touch point are set here; all other fields use their
     * declared start values.
     */
    public MenuTouchController(GameEngine engine) {
        game = engine;
        lastX = -9999;
        lastY = -9999;
    }

    static {
        angleTable = new int[]{54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};
    }

    /**
     * Not synchronized; after the first call the engine argument is ignored.
     */
    public static MenuTouchController getInstance(GameEngine engine) {
        if (instance == null) {
            instance = new MenuTouchController(engine);
        }

        return instance;
    }

    /**
     * Relies on touchSlots being sorted by id; an unknown id gives false.
     */
    private boolean hasFlag(int id, int flag) {
        int i = findSlot(id);
        return i < 0 ? false : (touchSlots[i * 6 + 5] & flag) != 0;
    }

    /**
     * Called by update() with the last touch point. A press starts a new swipe at that point. A
     * drag moves the end point, and restarts the swipe if the previous one had ended. A release
     * while tracking records the end, snapshots the box from the previous call into swipeStart,
     * and consumes the touch. With no gesture pending, a swipe still being tracked is ended at the
     * given point.
     */
    private void updateSwipe(int x, int y) {
        if (swipeEnabled) {
            if (gestureMode == 2) {
                pressX = x;
                pressY = y;
                curX = x;
                curY = y;
                swipeState = 0;
            } else if (gestureMode == 0) {
                if (swipeState != 0) {
                    pressX = x;
                    pressY = y;
                    curX = x;
                    curY = y;
                    swipeState = 0;
                } else {
                    curX = x;
                    curY = y;
                    swipeState = 0;
                }
            } else if (gestureMode == 1) {
                if (swipeState == 0) {
                    curX = x;
                    curY = y;
                    copySwipe();
                    swipeState = 1;
                    clearTouch();
                }
            } else if (swipeState == 0) {
                curX = x;
                curY = y;
                swipeState = 1;
            }

            // Normalises the box so it works for any direction: press (100, 50) and current (60,
            // 80) give left 60, top 50, width 40, height 30.
            swipeDelta[0] = pressX;
            swipeDelta[1] = pressY;
            swipeDelta[2] = curX - pressX;
            swipeDelta[3] = curY - pressY;
            if (pressX > curX) {
                swipeDelta[0] = curX;
                swipeDelta[2] = -swipeDelta[2];
            }

            if (pressY > curY) {
                swipeDelta[1] = curY;
                swipeDelta[3] = -swipeDelta[3];
            }

        }
    }

    /**
     * Only the first row whose key code matches is flagged; a key code missing from buttonTable is
     * ignored, so that press is not released by update().
     */
    private void markPressed(int id) {
        for (int i = 0; i < 14; ++i) {
            if (buttonTable[i][4] == id) {
                anyPressed = true;
                pressedFlags[i] = true;
                break;
            }
        }

    }

    /**
     * A timer of 1 lasts until the next tickFocus, which runs at the start of the next
     * handleButtons call.
     */
    private void setFocus(int index) {
        focusIndex = index;
        focusTimer = 1;
    }

    /**
     * Binary search over the sorted ids in touchSlots; returns the slot index or -1. If ids
     * repeat, any one of the matching slots may be returned.
     */
    private int findSlot(int id) {
        int low = 0;
        int high = slotCount;

        int mid;
        while (high > low) {
            // Shifting binds more loosely than subtraction, so this is low + (high - low) / 2.
            mid = (high - low >> 1) + low;
            int slotId = touchSlots[mid * 6 + 0];
            if (id > slotId) {
                // low becomes mid+1, so the range shrinks on every step and the search ends.
                low = mid + 1;
            } else {
                // Neither greater nor less means the ids are equal.
                if (id >= slotId) {
                    return mid;
                }

                high = mid;
            }
        }

        mid = -1;
        return mid;
    }

    /**
     * Reports a change when any of the three values differs from the cached ones. Because the menu
     * state is derived from the same level index as the game state, every reported change also
     * moves lastGameState and sets touchDirty.
     */
    private boolean isMenuChanged() {
        int menuState = getMenuState();
        int inputMode = getInputMode();
        int gameState = getGameState();
        boolean flag = true;
        if (menuState == lastState && gameState == lastGameState && inputMode == lastInputMode) {
            flag = false;
        } else {
            lastState = menuState;
            if (lastGameState != gameState) {
                touchDirty = true;
                lastGameState = gameState;
            }

            if (inputMode != lastInputMode) {
                touchDirty = true;
                lastInputMode = inputMode;
            }

        }
        return flag;
    }

    /**
     * Counts the focus highlight down; when it reaches zero the focused button stops being shown
     * as pressed.
     */
    private void tickFocus() {
        if (focusTimer > 0) {
            --focusTimer;
            if (focusTimer == 0) {
                focusIndex = -1;
            }

        }
    }

    /**
     * Exchange sort of the six-int records by id; i and j are record offsets, not slot indexes.
     * With at most 20 slots the quadratic cost is small, and it must run after every addSlot so
     * findSlot stays correct.
     */
    private void sortSlots() {
        int[] buf = new int[6];
        int i = 0;

        for (int first = 0; first < slotCount - 1; ++first) {
            int j = i + 6;

            for (int second = first + 1; second < slotCount; ++second) {
                if (touchSlots[i + 0] > touchSlots[j + 0]) {
                    System.arraycopy(touchSlots, i, buf, 0, 6);
                    System.arraycopy(touchSlots, j, touchSlots, i, 6);
                    System.arraycopy(buf, 0, touchSlots, j, 6);
                }

                j += 6;
            }

            i += 6;
        }

    }

    /**
     * Copies all four values, so swipeStart and swipeDelta stay separate arrays.
     */
    private void copySwipe() {
        for (int i = 0; i < swipeStart.length; ++i) {
            swipeStart[i] = swipeDelta[i];
        }

    }

    /**
     * Buttons 12 and 13 use frames 76 and 74 of fontLayers[11], anchored at (0, 480) and (800,
     * 480), in mode 1 so they fire on release. skipRedraw protects only button 12; button 13 is
     * always set or reset from rightEnabled.
     */
    private void updateHighlights() {
        if (!skipRedraw) {
            if (leftEnabled) {
                setButton(12, GameEngine.fontLayers[11], 76, 0, 480, 0, 1);
            } else {
                resetButton(12);
            }
        }

        if (rightEnabled) {
            setButton(13, GameEngine.fontLayers[11], 74, 800, 480, 0, 1);
        } else {
            resetButton(13);
        }

    }

    /**
     * Edges are excluded: a point exactly on the left or top edge is outside, unlike the inclusive
     * test in handleButtons.
     */
    private boolean contains(int x, int y, int left, int top, int width, int height) {
        return x > left && y > top && x < left + width && y < top + height;
    }

    public void onDraw(Graphics g) {
    }

    /**
     * Computes the hit rectangle and stores the sprite data that drawButton uses to paint the
     * button. If the frame reports tile flags, the rectangle is the frame's first module offset by
     * (x, y). Otherwise it is the frame's bounds, whose right and bottom are turned into width and
     * height: bounds 10, 20, 60, 50 give a 50 by 30 box at (10, 20). Either way, setButtonData
     * marks the button active with the given mode.
     */
    public void setButton(int index, SpriteSheet img, int frame, int x, int y, int flags, int mode) {
        int[] dest = new int[4];
        img.getFrameRect(dest, frame, x, y, flags);
        int[] rect;
        if (img.tileFlags(frame) > 0) {
            int[] src = new int[4];
            img.getFrameModuleRect(frame, 0, src, 0);
            dest[0] = src[0] + x;
            dest[1] = src[1] + y;
            dest[2] = src[2];
            dest[3] = src[3];
            setButtonData(index, dest[0], dest[1], dest[2], dest[3], mode);
        } else {
            rect = new int[4];
            img.getFrameRect(rect, frame, x, y, flags);
            dest[0] = rect[0];
            dest[1] = rect[1];
            dest[2] = rect[2] - rect[0];
            dest[3] = rect[3] - rect[1];
            setButtonData(index, dest[0], dest[1], dest[2], dest[3], mode);
        }

        buttonImages[index] = img;
        buttonRects[index][0] = frame;
        buttonRects[index][1] = x;
        buttonRects[index][2] = y;
        buttonRects[index][3] = flags;
    }

    /**
     * Replaces all list items; every item sends key 53. rects must have at least count rows, and a
     * count of -1 from getMenuCount adds nothing.
     */
    public void setRects(int count, int[][] rects) {
        clearItems();

        for (int i = 0; i < count; ++i) {
            addItem(rects[i][0], rects[i][1], rects[i][2], rects[i][3], 53);
        }

        hoverItem = -1;
    }

    public void setSideEnabled(boolean left, boolean right) {
        leftEnabled = left;
        rightEnabled = right;
    }

    /**
     * Level 23 passes the raw point to Sys and skips all local handling. Otherwise the point is
     * stored and list items are hit-tested at once, so hoverItem is already set when the release
     * arrives.
     */
    void touchDown(int x, int y) {
        if (GameEngine.levelIndex == 23) {
            Sys.onPointerPressed(x, y);
        } else {
            // rotated-screen mapping, compiled out
            if ((0 | 0) != 0) {
                sampleX = y;
                sampleY = 480 - (x + 1);
            } else {
                sampleX = x;
                sampleY = y;
            }

            // newPoint returns the coordinates unchanged in a new two-element array.
            int[] points = newPoint(sampleX, sampleY);
            int px = points[0];
            int py = points[1];
            lastX = px;
            lastY = py;
            gestureMode = 2;
            hitItem(lastX, lastY);
        }

    }

    /**
     * Only records the point and the release; buttons, items and slots react to it in the next
     * per-state tick.
     */
    void touchUp(int x, int y) {
        if (GameEngine.levelIndex == 23) {
            Sys.onPointerReleased(x, y);
        } else {
            // rotated-screen mapping, compiled out
            if ((0 | 0) != 0) {
                sampleX = y;
                sampleY = 480 - (x + 1);
            } else {
                sampleX = x;
                sampleY = y;
            }

            int[] points = newPoint(sampleX, sampleY);
            int px = points[0];
            int py = points[1];
            lastX = px;
            lastY = py;
            gestureMode = 1;
        }

    }


    /**
     * Records the point as a drag; hit-testing happens in the next tick.
     */
    void touchDrag(int x, int y) {
        if (GameEngine.levelIndex == 23) {
            Sys.onPointerDragged(x, y);
        } else {
            // rotated-screen mapping, compiled out
            if ((0 | 0) != 0) {
                sampleX = y;
                sampleY = 480 - (x + 1);
            } else {
                sampleX = x;
                sampleY = y;
            }

            int[] points = newPoint(sampleX, sampleY);
            int px = points[0];
            int py = points[1];
            lastX = px;
            lastY = py;
            gestureMode = 0;
        }

    }

    /**
     * Walks the buttons from index 13 down to 0, so higher indexes such as the side buttons 12 and
     * 13 win where they overlap the full-screen button 5. consumed makes sure only one button
     * takes the touch per call. Every break below leaves the switch and reaches the consumed =
     * true after it. Buttons with state 0 are skipped entirely.
     */
    public void handleButtons(int x, int y) {
        tickFocus();
        if (gestureMode != -1) {
            boolean consumed = false;

            for (int i = buttonTable.length - 1; i >= 0; --i) {
                int kind = buttonTable[i][6];
                if (isButtonActive(i)) {
                    switch (kind) {
                        case 0:
                            if (GameEngine.levelIndex != 16) {
                                // Mode 0 holds its key: it is dispatched once when the finger
                                // enters, stays down while the button is in state 2, and is
                                // released on lift or when the finger moves off.
                                if (!consumed && x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                                    if (gestureMode == 1) {
                                        releaseSlot(buttonTable[i][4]);
                                        gestureMode = -1;
                                        buttonTable[i][5] = 1;
                                        clearTouch();
                                        consumed = true;
                                        continue;
                                    }

                                    // Reached with gesture -1 only if an earlier handler in this
                                    // same call cleared the touch.
                                    if (gestureMode != 2 && gestureMode != 0) {
                                        break;
                                    }

                                    // Prevents dispatching the key again on every drag frame while
                                    // the button is already held.
                                    if (buttonTable[i][5] != 2) {
                                        pressSlot(buttonTable[i][4]);
                                    }

                                    setFocus(i);
                                    buttonTable[i][5] = 2;
                                    consumed = true;
                                    continue;
                                }

                                // The finger left a held button, or another button took the touch,
                                // so its key is released.
                                if (buttonTable[i][5] == 2) {
                                    releaseSlot(buttonTable[i][4]);
                                }

                                buttonTable[i][5] = 1;
                                continue;
                            }

                            // state 16: a vertical drag on the button scrolls pulseCounter
                            if (!consumed && x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                                if (gestureMode == 1) {
                                    gestureMode = -1;
                                    dragOffset = 0;
                                    dragStartY = -1;
                                    clearTouch();
                                    consumed = true;
                                    continue;
                                }

                                if (gestureMode == 2) {
                                    // A press only records the start height; the meter changes on
                                    // the drag frames that follow.
                                    dragStartY = lastY;
                                    consumed = true;
                                    continue;
                                }

                                if (gestureMode == 0) {
                                    if (dragStartY != -1) {
                                        // The offset is measured from the press point, not from
                                        // the previous frame, so holding still changes the meter
                                        // on every call: a start of 200 and a finger at 207 add 7
                                        // each frame.
                                        dragOffset = lastY - dragStartY;
                                    }

                                    if (dragOffset > 0) {
                                        dragOffset = dragOffset > 10 ? 10 : dragOffset;
                                    } else {
                                        dragOffset = dragOffset < -10 ? -10 : dragOffset;
                                    }

                                    GameEngine.meterValue += dragOffset;
                                }
                                break;
                            }
                            continue;
                        case 1:
                            // Mode 1 shows the button pressed during press and drag, and fires
                            // only when released on it. The press goes through markPressed, so
                            // update() releases it on its next call, and setFocus keeps it drawn
                            // pressed for one more frame.
                            if (!consumed && x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                                if (gestureMode == 1) {
                                    pressSlot(buttonTable[i][4]);
                                    clearTouch();
                                    buttonTable[i][5] = 1;
                                    markPressed(buttonTable[i][4]);
                                    setFocus(i);
                                    consumed = true;
                                    continue;
                                }

                                if (gestureMode != 2 && gestureMode != 0) {
                                    break;
                                }

                                setFocus(i);
                                buttonTable[i][5] = 2;
                                consumed = true;
                                continue;
                            }

                            // Also reached when another button already took the touch, so at most
                            // one mode-1 button looks pressed.
                            buttonTable[i][5] = 1;
                            continue;
                        case 2:
                            // Mode 2 fires on the press itself. clearTouch turns the gesture into
                            // -1, so the following check breaks out and the touch counts as
                            // consumed. A drag onto the button only highlights it, and a release
                            // on it does nothing.
                            if (!consumed && x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                                if (gestureMode == 2) {
                                    pressSlot(buttonTable[i][4]);
                                    clearTouch();
                                    markPressed(buttonTable[i][4]);
                                    buttonTable[i][5] = 1;
                                }

                                if (gestureMode != 2 && gestureMode != 0) {
                                    break;
                                }

                                setFocus(i);
                                buttonTable[i][5] = 2;
                                consumed = true;
                                continue;
                            }

                            buttonTable[i][5] = 1;
                            continue;
                        default:
                            continue;
                    }

                    consumed = true;
                }
            }

        }
    }

    /**
     * Changes only the frame that drawButton paints; the hit rectangle is untouched.
     */
    public void setButtonX(int index, int frame) {
        buttonRects[index][0] = frame;
    }

    /**
     * Returns the index of the first item whose half-open rectangle holds the point, or -1. A
     * press or drag over an item makes it the hover item and moves the engine's selection there. A
     * release activates the item only if it was the one under the press or drag. The key goes
     * through markPressed: key 53 matches buttonTable row 5, so update() releases it on its next
     * call and resets the gesture to -1.
     */
    public int hitItem(int x, int y) {
        int result = -1;
        if (gestureMode != -1) {
            for (int i = 0; i < itemCount; ++i) {
                int ix = i * 5;
                int rx = itemRects[ix + 0];
                int ry = itemRects[ix + 1];
                int rw = itemRects[ix + 2];
                int rh = itemRects[ix + 3];
                if (x >= rx && y >= ry && x < rx + rw && y < ry + rh) {
                    result = i;
                    break;
                }
            }

            if (result >= 0) {
                switch (gestureMode) {
                    case 0:
                    case 2:
                        hoverItem = result;
                        notifySelection(result);
                        break;
                    case 1:
                        if (hoverItem == result) {
                            int ix = result * 5;
                            int rx = itemRects[ix + 0];
                            int ry = itemRects[ix + 1];
                            int rw = itemRects[ix + 2];
                            int rh = itemRects[ix + 3];
                            // Rechecked against lastX/lastY with strict bounds, so a release
                            // exactly on the item's left or top edge passes the first test but
                            // does not fire.
                            if (lastX > rx && lastY > ry && lastX < rx + rw && lastY < ry + rh) {
                                notifySelectionChange(result);
                                pressSlot(itemRects[ix + 4]);
                                markPressed(itemRects[ix + 4]);
                            }
                        } else {
                            // Lifting on a different item than the one under the press consumes
                            // the touch without activating anything.
                            clearTouch();
                        }
                }
            } else {
                // Moving off all items clears the hover item and the engine's selection only once,
                // on the first miss.
                if (hoverItem >= 0) {
                    hoverItem = result;
                    clearSelection();
                }

            }
        }
        return result;
    }

    /**
     * With no slots, nothing is updated, including touchX/touchY. While idle, held bits are
     * cleared once per idle stretch. On a press or drag, the first usable slot in id order that
     * contains the point is marked held, and every other slot loses its held bit. On a release,
     * the id of the first containing slot goes to pendingSlot and all held bits are cleared.
     */
    public void hitSlots(int x, int y) {
        if (slotCount != 0) {
            touchX = x;
            touchY = y;
            hitSlot = -1;
            pendingSlot = -1;
            boolean found = false;
            switch (gestureMode) {
                case -1:
                    if (lastGesture != -1) {
                        lastGesture = -1;

                        for (int slot = 0; slot < slotCount; ++slot) {
                            // -5 is ~4, so this clears only the held bit.
                            touchSlots[slot * 6 + 5] &= -5;
                        }
                    }
                    break;
                case 0:
                case 2:
                    lastGesture = gestureMode;

                    for (int slot = 0; slot < slotCount; ++slot) {
                        int base = slot * 6;
                        if ((touchSlots[base + 5] & 1) != 0 && (touchSlots[base + 5] & 2) != 0) {
                            int cx = touchSlots[base + 1];
                            int cy = touchSlots[base + 2];
                            int cw = touchSlots[base + 3];
                            int ch = touchSlots[base + 4];
                            if (found) {
                                touchSlots[base + 5] &= -5;
                            } else if (!found && contains(x, y, cx, cy, cw, ch)) {
                                touchSlots[base + 5] |= 4;
                                found = true;
                                hitSlot = slot;
                            } else {
                                touchSlots[base + 5] &= -5;
                            }
                        }
                    }
                    break;
                case 1:
                    lastGesture = gestureMode;

                    for (int slot = 0; slot < slotCount; ++slot) {
                        int base = slot * 6;
                        // pendingSlot < 0 keeps the first match; later slots are still visited so
                        // their held bits are cleared.
                        if (pendingSlot < 0 && (touchSlots[base + 5] & 1) != 0 && (touchSlots[base + 5] & 2) != 0 && contains(x, y, touchSlots[base + 1], touchSlots[base + 2], touchSlots[base + 3], touchSlots[base + 4])) {
                            pendingSlot = touchSlots[base + 0];
                        }

                        touchSlots[base + 5] &= -5;
                    }

                    // The touch is consumed only when a slot was hit, leaving a release elsewhere
                    // for other handlers.
                    if (pendingSlot >= 0) {
                        clearTouch();
                    }
            }

        }
    }

    public int[] newPoint(int x, int y) {
        return new int[]{x, y};
    }

    public boolean isButtonActive(int index) {
        return buttonTable[index][5] > 0;
    }

    public void resetButton(int index) {
        buttonTable[index][5] = 0;
    }

    /**
     * State 2 is a held button. A just-fired button in state 1 also counts while its focus timer
     * runs, so a tap stays visible for one frame.
     */
    public boolean isButtonPressed(int index) {
        return buttonTable[index][5] == 2 || index == focusIndex && buttonTable[index][5] == 1 && focusTimer > 0;
    }

    /**
     * Bit 4 is set and cleared by hitSlots.
     */
    public boolean isSlotHeld(int id) {
        return hasFlag(id, 4);
    }

    /**
     * Slot 10000 spans (-80, 160) to (320, 560), so its centre is (120, 360), the same centre
     * getDirectionSlot measures from. addSlot reuses the slot if it already exists.
     */
    public void resetTouch(int newMode) {
        dragging = false;
        heldSlot = -1;
        prevHeldSlot = -1;
        mode = newMode;
        wideAngles = false;
        addSlot(10000, -80, 160, 400, 400);
    }

    /**
     * The argument is a key code sent to the engine as pressed.
     */
    public void pressSlot(int keyCode) {
        game.dispatchKey(keyCode, true);
    }

    public void releaseSlot(int keyCode) {
        game.releaseKeys(keyCode, true);
    }

    /**
     * With the engine's dialog flag set, item 0 selects choice 0 and any other item selects 1.
     * Level 7 counts listOffset in whole rows of visibleRows, so offset 2, 4 rows and item 1 give
     * cursor 9. Other screens add the item index to listOffset.
     */
    public void notifySelection(int index) {
        if (GameEngine.dialogClosed) {
            GameEngine.dialogSelection = index == 0 ? 0 : 1;
            GameEngine.dialogHighlight = GameEngine.dialogSelection;
        } else if (GameEngine.levelIndex == 7) {
            GameEngine.itemCursor = GameEngine.listOffset * GameEngine.visibleRows + index;
        } else {
            GameEngine.itemCursor = GameEngine.listOffset + index;
        }

    }

    /**
     * Applies the same mapping as notifySelection; hitItem calls it when an item is activated on
     * release.
     */
    public void notifySelectionChange(int index) {
        if (GameEngine.dialogClosed) {
            GameEngine.dialogSelection = index == 0 ? 0 : 1;
            GameEngine.dialogHighlight = GameEngine.dialogSelection;
        } else if (GameEngine.levelIndex == 7) {
            GameEngine.itemCursor = GameEngine.listOffset * GameEngine.visibleRows + index;
        } else {
            GameEngine.itemCursor = GameEngine.listOffset + index;
        }

    }

    /**
     * A pressed button is drawn with the next frame of its sprite sheet, at the same position.
     */
    public void drawButton(Graphics g, int i) {
        if (buttonImages[i] != null) {
            if (!isButtonPressed(i)) {
                buttonImages[i].paintFrame(g, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);
            } else {
                buttonImages[i].paintFrame(g, buttonRects[i][0] + 1, buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);
            }
        }

    }

    /**
     * Mode 1, so a button set up this way fires on release.
     */
    public void setButtonDefault(int index, int x, int y, int w, int h) {
        setButtonData(index, x, y, w, h, 1);
    }

    /**
     * Items past the 20th are dropped without notice.
     */
    public void addItem(int x, int y, int w, int h, int keyCode) {
        if (itemCount < 20) {
            int i = itemCount * 5;
            itemRects[i + 0] = x;
            itemRects[i + 1] = y;
            itemRects[i + 2] = w;
            itemRects[i + 3] = h;
            itemRects[i + 4] = keyCode;
            ++itemCount;
        }

    }

    /**
     * Picks a slot in this order: the slot with the same id, then the first slot whose in-use bit
     * is clear, then a new slot if fewer than 20 exist. Otherwise the call changes nothing. New or
     * reused slots get flags 3 (in use and hittable, not held), and the table is re-sorted because
     * the id stored at that index may have changed.
     */
    public void addSlot(int id, int x, int y, int w, int h) {
        int slot = -1;
        int offset = 0;

        int i;
        for (i = 0; i < slotCount; ++i) {
            if (touchSlots[offset + 0] == id) {
                slot = i;
                break;
            }

            offset += 6;
        }

        if (slot == -1) {
            int flagOffset = 0;

            for (i = 0; i < slotCount; ++i) {
                if ((touchSlots[flagOffset + 5] & 1) == 0) {
                    slot = i;
                    break;
                }

                flagOffset += 6;
            }
        }

        if (slot == -1 && slotCount < 20) {
            slot = slotCount;
            ++slotCount;
        }

        if (slot >= 0) {
            i = slot * 6;
            touchSlots[i + 0] = id;
            touchSlots[i + 1] = x;
            touchSlots[i + 2] = y;
            touchSlots[i + 3] = w;
            touchSlots[i + 4] = h;
            touchSlots[i + 5] = 3;
        }

        sortSlots();
    }

    /**
     * Always activates the button in state 1; the key code in column 4 is kept.
     */
    public void setButtonData(int index, int x, int y, int w, int h, int mode) {
        buttonTable[index][0] = x;
        buttonTable[index][1] = y;
        buttonTable[index][2] = w;
        buttonTable[index][3] = h;
        buttonTable[index][5] = 1;
        buttonTable[index][6] = mode;
    }

    /**
     * Setup for level 15, chosen by getInputMode. Mode 0 makes the whole screen one tap button,
     * and mode 1 turns on the pad once a script stage is running. Modes 2 and 3 place fixed
     * buttons, and modes 4 to 6 combine the pad with screen buttons.
     */
    void layoutScreen() {

        int state = getInputMode();
        if (GameEngine.currentScreen != null && GameEngine.currentScreen.wantsCancel) {
            setSideEnabled(false, true);
            updateHighlights();
        }

        if (state == 0) {
            this.setButtonDefault(5, 0, 0, 800, 480);
        } else if (state == 1) {
            if (ScriptRunner.currentStage != -1) {
                this.resetTouchState();
                this.setDragging(true);
            }
        } else if (state == 2) {
            this.setButton(4, GameEngine.spritePool[43], 48, 133, 240, 0, 0);
            this.setButton(6, GameEngine.spritePool[43], 46, 666, 240, 0, 0);
        } else if (state == 3) {
            this.setButton(5, GameEngine.spritePool[43], 16, 800, 480, 0, 0);
        } else if (state == 4 || state == 5 || state == 6) {
            this.resetTouchState();
            this.setDragging(true);
            if (state == 4 || state == 6) {
                this.setButton(5, GameEngine.spritePool[43], 16, 800, 480, 0, 0);
                this.setButton(0, GameEngine.spritePool[43], 33, 800, 480, 0, 1);
            }

            if (state != 5 && state != 6) {
                this.setButton(11, GameEngine.spritePool[43], 14, 800, 480, 0, 1);
            }

            this.setupButton(10, 2, 6, 0);
        }

        // Set before button 12 is configured, so the updateHighlights call that update() makes
        // right after this method leaves that button in place.
        this.setSkipRedraw(true);
        this.setupButton(12, 0, 4, 1);
    }

    /**
     * Buttons are tested before slots; the slot pass then sets hitSlot and touchX/touchY for the
     * pad.
     */
    void updateInput() {
        processTouch();
        hitSlotsAtTouch();
    }

    /**
     * A full-screen mode-1 button 5: a tap anywhere sends key 53 on release.
     */
    void resetLayout() {
        setButtonDefault(5, 0, 0, 800, 480);
    }

    void handleTouchA() {
        processTouch();
    }

    public void clearTouch() {
        lastX = -9999;
        lastY = -9999;
        sampleX = -9999;
        sampleY = -9999;
        gestureMode = -1;
        // -1 lets update() run the state's tick on the same call.
        delayFrames = -1;
    }

    /**
     * Per-frame driver with a fixed order. Keys flagged by markPressed on the previous call are
     * released first. Then a level or input-mode change resets and rebuilds all touch data. Next
     * the current menu state's setup and tick run. Swipe tracking and the direction pad come last,
     * after any tick has consumed the touch.
     */
    public void update() {
        if (anyPressed) {
            anyPressed = false;
            // Releasing here, one call after the press, is what makes a tap a one-frame key press;
            // it also drops any pending gesture.
            for (int i = 0; i < 14; i++) {
                if (pressedFlags[i]) {
                    releaseSlot(buttonTable[i][4]);
                    gestureMode = -1;
                    pressedFlags[i] = false;
                }
            }
        }

        stateChanged = isMenuChanged();
        // Every table is emptied and every mode switched off before the state's setup adds back
        // only what its screen needs.
        if (stateChanged) {
            clearTouch();
            clearItems();
            clearButtons();
            clearSlots();
            clearMenu();
            initGame();
            setSideEnabled(false, false);
            setSkipRedraw(false);
            clearAllButtons();
            disableSwipe();
            resetSwipe();
            setDragging(false);
            if (touchDirty) {
                new StringBuffer().append("init touch for menu: ").append(getMenuCount()).toString();
                setRects(getMenuCount(), getMenuData());
                touchDirty = false;
            }
        } else if (delayFrames >= 0) {
            --delayFrames;
        }

        // Menu states not listed here get no setup and no tick, so touches there do nothing beyond
        // swipe and pad handling. Each case runs its setup on a state change or pendingRedraw,
        // then its tick while delayFrames is negative.
        switch (lastState) {
            case 3:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen3();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen3Tick();
                    // When the held slot changes or ends, releaseHeld fires the pad direction in a
                    // non-zero pad mode.
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    // A release on a slot also fires the pad direction through releaseHeld; the id
                    // is then cleared so it fires only once.
                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 4:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    resetLayout();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    // Level 4's layout is a single full-screen button, so only the button pass is
                    // needed.
                    handleTouchA();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 6:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen6();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen6Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 7:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen7();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen7Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 11:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen11();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen11Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 13:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen13();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen13Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 15:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    // Level 15 also needs the slot pass, so its tick is updateInput rather than
                    // processTouch alone.
                    layoutScreen();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    updateInput();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 16:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen16();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen16Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 20:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen20();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen20Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
                break;
            case 21:
                if (stateChanged || pendingRedraw) {
                    if (stateChanged) {
                        wasRedrawn = false;
                    } else if (pendingRedraw) {
                        wasRedrawn = true;
                    }

                    pendingRedraw = false;
                    handleScreen21();
                    updateHighlights();
                }

                if (delayFrames < 0) {
                    handleScreen21Tick();
                    if (lastHitSlot != hitSlot) {
                        if (lastHitSlot >= 0) {
                            releaseHeld();
                        }

                        lastHitSlot = hitSlot;
                    }

                    if (pendingSlot >= 0) {
                        releaseHeld();
                        pendingSlot = -1;
                    }

                    if (swipeEnabled) {
                        ;
                    }
                }
        }

        // Runs after the state tick, so a swipe handler sees the press and end points stored on
        // the previous call.
        if (swipeEnabled) {
            updateSwipe(lastX, lastY);
        }

        if (dragging) {
            // Runs last, using the touchX/touchY that the tick's slot pass just stored.
            updateHeldSlot();
        }

    }

    /**
     * Switches every button off but keeps its rectangle and sprite.
     */
    public void clearAllButtons() {
        for (int i = 0; i < buttonTable.length; ++i) {
            resetButton(i);
        }

    }

    public void processTouch() {
        handleButtons(lastX, lastY);
    }

    /**
     * Column 4 is skipped so each row keeps its key code.
     */
    public void clearButtons() {
        for (int i = 0; i < buttonTable.length; ++i) {
            buttonImages[i] = null;

            for (int j = 0; j < buttonTable[i].length; ++j) {
                if (j != 4) {
                    buttonTable[i][j] = 0;
                }
            }
        }

    }

    /**
     * Only the count is reset; old rectangles stay in itemRects until addItem overwrites them.
     */
    public void clearItems() {
        itemCount = 0;
        hoverItem = -1;
    }

    public int hitItemAtTouch() {
        return hitItem(lastX, lastY);
    }

    /**
     * Only the count is reset; addSlot overwrites the old records.
     */
    public void clearSlots() {
        slotCount = 0;
    }

    public void hitSlotsAtTouch() {
        hitSlots(lastX, lastY);
    }

    public void clearMenu() {
        for (int i = 0; i < menuCount; ++i) {
            menuItems[i] = null;
        }

        menuCount = 0;
        currentMenu = null;
    }

    /**
     * Enabling also resets, so a swipe never continues from a previous screen.
     */
    public void enableSwipe() {
        swipeEnabled = true;
        resetSwipe();
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    /**
     * -1 for all points makes isSwiping false until the next press.
     */
    public void resetSwipe() {
        pressX = -1;
        pressY = -1;
        swipeState = -1;
        curX = -1;
        curY = -1;
    }

    /**
     * A swipe counts only while dragging, and only when x or y differs from the press point.
     */
    public boolean isSwiping() {
        return gestureMode == 0 && (pressX != curX || pressY != curY);
    }

    /**
     * Uses pad mode 0, so directions are held while the finger stays on the pad.
     */
    public void resetTouchState() {
        resetTouch(0);
    }

    /**
     * While slot 10000 is held, the touch point is mapped to a direction key. When the key
     * changes, the old one is released before the new one is pressed. A point in the dead zone
     * gives -1, which releases without pressing. Once the slot is no longer held, both stored keys
     * are released and reset.
     */
    public void updateHeldSlot() {
        if (dragging && dragging && mode == 0) {
            if (isSlotHeld(10000)) {
                heldSlot = getDirectionSlot();
                if (prevHeldSlot != heldSlot) {
                    if (prevHeldSlot >= 0) {
                        releaseSlot(prevHeldSlot);
                    }

                    prevHeldSlot = heldSlot;
                    if (heldSlot >= 0) {
                        pressSlot(heldSlot);
                    }
                }
            } else {
                if (heldSlot >= 0) {
                    releaseSlot(heldSlot);
                }

                if (prevHeldSlot >= 0) {
                    releaseSlot(prevHeldSlot);
                }

                heldSlot = -1;
                prevHeldSlot = -1;
            }

        }
    }

    /**
     * In a non-zero pad mode, fires the direction under the last slot point as a one-frame press
     * through markPressed; in mode 0 it only clears heldSlot. The angleTable codes all appear in
     * buttonTable rows 1 to 9, so markPressed can flag them for release.
     */
    public void releaseHeld() {
        if (dragging) {
            if (dragging && mode != 0) {
                heldSlot = getDirectionSlot();
                if (heldSlot >= 0) {
                    pressSlot(heldSlot);
                    markPressed(heldSlot);
                }
            }

            heldSlot = -1;
        }

    }

    /**
     * Return states 18 and 6 show only the left side button; any other shows only the right.
     */
    void handleScreen16() {
        if (GameEngine.returnState != 18 && GameEngine.returnState != 6) {
            setSideEnabled(false, true);
        } else {
            setSideEnabled(true, false);
        }

        updateHighlights();
    }

    void handleScreen16Tick() {
        processTouch();
    }

    /**
     * Only acts while the engine's dialog flag is clear. Levels 17 and 18 then get a full-screen
     * tap button. Others get side buttons, with the right one hidden once leveledUp is set.
     */
    void handleScreen21() {
        if (!GameEngine.dialogClosed) {
            if (GameEngine.levelIndex != 17 && GameEngine.levelIndex != 18) {
                setSkipRedraw(false);
                if (GameEngine.leveledUp) {
                    setSideEnabled(true, false);
                } else {
                    setSideEnabled(true, true);
                }

                updateHighlights();
                return;
            }

            setButtonDefault(5, 0, 0, 800, 480);
        }

    }

    void handleScreen21Tick() {
        processTouch();
    }

    /**
     * Buttons 2 and 8 take position and sprite from entries 2 and 3 of animation set 8, in mode 0
     * so they hold while touched.
     */
    void handleScreen13() {
        setSideEnabled(false, true);
        updateHighlights();
        setupButton(2, 8, 2, 0);
        setupButton(8, 8, 3, 0);
    }

    void handleScreen13Tick() {
        processTouch();
    }

    void handleScreen11() {
        if (GameEngine.levelIndex != 12 && GameEngine.levelIndex != 14) {
            setSideEnabled(false, false);
        } else {
            setSideEnabled(false, true);
        }

        updateHighlights();
    }

    void handleScreen11Tick() {
        processTouch();
        hitItemAtTouch();
    }

    void handleScreen6() {
        if (GameEngine.dialogClosed) {
            setSideEnabled(false, false);
        } else {
            setSideEnabled(false, true);
        }

        updateHighlights();
    }

    /**
     * While either side button is drawn pressed, list rows are not hit-tested and the selection is
     * cleared, so touching a side button does not also select a row.
     */
    void handleScreen6Tick() {
        processTouch();
        if (!isButtonPressed(12) && !isButtonPressed(13)) {
            hitItemAtTouch();
        } else {
            hoverItem = -1;
            clearSelection();
        }

    }

    void handleScreen20() {
        if (!GameEngine.dialogClosed) {
            setSkipRedraw(false);
            setSideEnabled(true, true);
            updateHighlights();
        }

    }

    void handleScreen20Tick() {
        processTouch();
        hitItemAtTouch();
    }

    /**
     * Buttons 4 and 6 come from set 8 and button 5 from set 7, all in mode 1. Swipe tracking is
     * switched on for the tick.
     */
    void handleScreen7() {
        setSideEnabled(false, true);
        updateHighlights();
        setupButton(4, 8, 0, 1);
        setupButton(6, 8, 1, 1);
        setupButton(5, 7, 2, 1);
        enableSwipe();
    }

    void handleScreen7Tick() {
        processTouch();
        if (isSwiping()) {
            int[] bounds = new int[]{0, 0, 800, 480};
            // Only horizontal distance matters: a press at x 100 ending at x 140 moves 40 > 30 and
            // sends 52, while a move of 30 or less sends nothing. Resetting the swipe makes one
            // stroke fire once, until the next press starts a new one.
            if (GameEngine.boxOverlaps(curX, curY, bounds) && GameEngine.boxOverlaps(pressX, pressY, bounds)) {
                if (curX - pressX > 30) {
                    pressSlot(52);
                    markPressed(52);
                    resetSwipe();
                } else if (pressX - curX > 30) {
                    pressSlot(54);
                    markPressed(54);
                    resetSwipe();
                }
            }
        }

    }

    /**
     * With the engine's dialog flag set, side buttons are hidden; otherwise the whole screen is
     * one tap button.
     */
    void handleScreen3() {
        if (GameEngine.dialogClosed) {
            setSideEnabled(false, false);
            updateHighlights();
        } else {
            setButtonDefault(5, 0, 0, 800, 480);
        }

    }

    void handleScreen3Tick() {
        processTouch();
        hitItemAtTouch();
    }

    // Maps the touch position around the pad centre (120, 360) to a key code from angleTable.
    public int getDirectionSlot() {
        int dy = touchY - 360;
        int dx = touchX - 120;
        int run;
        int rise;
        int sector;
        // Each quadrant gets its own angleTable group, and rise/run are swapped where needed so
        // the same thresholds apply. For dx 40, dy 40 the sector is 0, with run 40 and rise 40.
        if (dx < 0 && dy < 0) {
            run = -dx;
            rise = -dy;
            sector = 6;
        } else if (dx < 0) {
            rise = -dx;
            run = dy;
            sector = 3;
        } else if (dy < 0) {
            rise = dx;
            run = -dy;
            sector = 9;
        } else {
            run = dx;
            rise = dy;
            sector = 0;
        }

        int slot;
        // A dead zone of under 20 pixels on both axes around the centre returns -1.
        if (run < 20 && rise < 20) {
            slot = -1;
        } else if (run != 0) {
            // ratio is rise/run in 8.8 fixed point, and squared is that ratio squared in the same
            // scale. The clamp keeps a steep angle over a tiny run from overflowing int. For rise
            // 40 and run 40, ratio is 256 and squared is 256, which falls in the middle band and
            // picks angleTable[1].
            int ratio = (rise << 8) / run;
            int squared = (int) Math.min((long) ratio * ratio >> 8, Integer.MAX_VALUE);
            if (!wideAngles) {
                // 85 and 768 in this scale are squared slopes of about 0.33 and 3, so the bands
                // split near 30 and 60 degrees.
                if (squared <= 85) {
                    slot = angleTable[sector + 0];
                } else if (squared <= 768) {
                    slot = angleTable[sector + 1];
                } else {
                    slot = angleTable[sector + 2];
                }
            } else if (squared <= 426) {
                slot = angleTable[sector + 0];
            } else {
                slot = angleTable[sector + 2];
            }
        } else {
            // Zero run with a rise of at least 20 is straight along the rise axis, so the steep
            // entry is used.
            slot = angleTable[sector + 2];
        }

        return slot;
    }

    public int getHeldSlot() {
        return heldSlot;
    }

    /**
     * Groups levels that share touch handling: 8 and 10 use case 6, 11 and 12 case 11, 17 and 18
     * case 21, and 14 case 13. Any other level is its own state.
     */
    public int getMenuState() {
        int state = GameEngine.levelIndex;
        if (state == 8 || state == 10) {
            return 6;
        }

        if (state == 11 || state == 12) {
            return 11;
        }

        if (state == 17 || state == 18) {
            return 21;
        }

        if (state == 14) {
            return 13;
        }

        return state;
    }

    /**
     * Levels 3, 6 and 8 depend only on the engine's dialog flag. Level 15 checks its conditions in
     * priority order, and if none match it falls through to the general rules. Those give menu
     * state 11 mode 1 on levels 12 and 14, menu state 21 mode 1 on level 17, and every other state
     * mode 4.
     */
    public int getInputMode() {
        if (GameEngine.levelIndex != 3 && GameEngine.levelIndex != 6 && GameEngine.levelIndex != 8) {
            if (GameEngine.levelIndex == 15) {
                if (GameEngine.activeDialog != null && GameEngine.activeDialog.isActive()) {
                    return 0;
                }

                if (ScriptRunner.currentStage == 5) {
                    return 3;
                }

                if (GameEngine.currentScreen != null && !GameEngine.currentScreen.toggleFlagA && !ScriptRunner.scriptActive) {
                    return 1;
                }

                if (GameEngine.player.isActive()) {
                    return 5;
                }

                if (GameEngine.player.state == 73) {
                    return 2;
                }

                if (GameEngine.isBossState()) {
                    return 6;
                }
            }

            if (getMenuState() == 11) {
                return GameEngine.levelIndex != 12 && GameEngine.levelIndex != 14 ? 0 : 1;
            } else if (getMenuState() == 21) {
                return GameEngine.levelIndex == 17 ? 1 : 0;
            } else {
                return 4;
            }
        } else {
            return GameEngine.dialogClosed
             ? 0
             : 1;
        }
    }

    /**
     * The raw level, so isMenuChanged sees a change between levels that getMenuState groups
     * together.
     */
    public int getGameState() {
        return GameEngine.levelIndex;
    }

    public void initGame() {
        MathUtil.clearTouchState();
    }

    /**
     * Uses the same split on the dialog flag as notifySelection, setting -1 for no selection.
     */
    public void clearSelection() {
        if (GameEngine.dialogClosed) {
            GameEngine.dialogSelection = -1;
            GameEngine.dialogHighlight = GameEngine.dialogSelection;
        } else {
            GameEngine.itemCursor = -1;
        }

    }

    /**
     * -1 means the engine has no cursor data; setRects then adds no items.
     */
    public int getMenuCount() {
        return GameEngine.cursorPos != null ? GameEngine.cursorPos.length : -1;
    }

    public int[][] getMenuData() {
        return GameEngine.cursorPos;
    }

    public void setSkipRedraw(boolean skip) {
        skipRedraw = skip;
    }

    /**
     * Entries 5 and 6 of the animation record give sprite and frame, and entries 2 and 3 the
     * position. The sprite id is mapped through Tables.imageIds to a layer in fontLayers.
     */
    public void setupButton(int id, int set, int index, int mode) {
        short spriteId = GameEngine.animData[set][index][5];
        short frame = GameEngine.animData[set][index][6];
        short x = GameEngine.animData[set][index][2];
        short y = GameEngine.animData[set][index][3];
        this.setButton(id, GameEngine.fontLayers[Tables.imageIds[spriteId]], frame, x, y, 0, mode);
    }

    public void setDragging(boolean enabled) {
        dragging = enabled;
    }
}
