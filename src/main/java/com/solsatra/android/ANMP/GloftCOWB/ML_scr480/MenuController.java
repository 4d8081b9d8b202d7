/*
 * Turns touch input into key presses and releases for the scene, for menus and in-game controls
 * alike. The pointer callbacks only record the position and a pointerState (2 down, 0 drag, 1 up).
 * Once per frame, update consumes that event through four structures: 14 button slots with fixed
 * key codes, up to 20 menu entries, up to 20 id-sorted hit regions that include a virtual
 * joystick, and a swipe tracker. When the menu state, input mode or level changes, update tears
 * all of these down, then runs the current state's setup handler and its per-frame handler. Key
 * events go to the static scene through notifyPress and notifyRelease; a tap queues its release in
 * pendingRelease, so the release is sent on the following update, and handlers that consume an
 * event set pointerState back to -1 so one touch acts once.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class MenuController {

    // --- virtual joystick ---
    private static GameScene engine;
    public static MenuController instance;
    /**
     * Four groups of three keys, one group per quadrant around the joystick centre;
     * computeDirectionKey indexes it with a quadrant base of 0, 3, 6 or 9 plus an angle step of 0
     * to 2.
     */
    public static final int[] directionKeys = {
        54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54
    };
    /**
     * Lets update run the joystick step; set through setTouchActive and cleared on every state
     * change.
     */
    public static boolean touchActive = false;
    /**
     * Key currently derived from the joystick touch, or -1; lastTargetId holds the key last
     * pressed, so that a change of direction can release it first.
     */
    public static int currentTargetId = -1;
    public static int lastTargetId = -1;
    /**
     * Set by enterMenu; 0 makes the joystick hold a key while it is touched (updateTouchTarget),
     * and any other value makes it send a single tap (releaseTouchTarget).
     */
    public static int menuMode = -1;
    /**
     * When true, computeDirectionKey chooses between two keys per quadrant instead of three;
     * enterMenu sets it back to false.
     */
    public static boolean wideLayout = false;

    // --- touch entries ---
    int entryCount;
    /**
     * Entry under the finger, set on touch down or drag; a release selects an entry only if it
     * lands on this same index.
     */
    int focusIndex;
    private int itemCount;
    private Tagged currentGroup;

    // --- state tracking ---
    int lastStateId;
    /**
     * Last values seen by checkStateChanged; they start at -1 so that the first update counts as a
     * change.
     */
    int lastMode;
    int lastSubtype;
    boolean stateChanged;
    /**
     * One flag per button slot; a set flag makes the next update send that slot's key release, so
     * a press and its release reach the engine on different frames.
     */
    private boolean[] pendingRelease;
    private boolean hasPendingRelease;
    /**
     * The per-state steps in update run only while this is negative; a value of zero or more
     * counts down by one on each update without a state change. resetPointer sets it to -1.
     */
    int frameDelay;
    boolean wasTouched;
    boolean touchReleased;
    /**
     * Raised when the input mode or level changes; update then rebuilds the menu entries from the
     * scene's cell table and clears it.
     */
    private boolean menuDirty;

    // --- button states ---
    // each button: x, y, width, height, key, state, type, unused
    private int[][] buttons;
    // each button: frame, x, y, flags used to draw it
    private int[][] buttonBounds;
    /**
     * Sprite per slot for drawButton; it is null for slots made by addRegion or setButton alone,
     * and drawButton skips those.
     */
    private SpriteSheet[] buttonDrawables;
    /**
     * Pointer y at touch down inside the scrolling area, or -1 while no drag is in progress.
     */
    int dragStartY;
    /**
     * Drag distance since dragStartY, clamped to -10..10 before it scrolls the loading screen.
     */
    int scrollOffset;
    /**
     * Slot shown as pressed for a short time after a tap; pressTimer counts the handleButtons
     * calls left before it clears.
     */
    int pressedButton;
    int pressTimer;
    // each entry: x, y, width, height, key
    int[] entryBounds;

    // --- hit regions ---
    // each region: id, x, y, width, height, flags
    private int[] regions;
    /**
     * Number of live 6-int records in regions, at most 20; records past it are stale and no loop
     * reads them.
     */
    private int regionCount;
    /**
     * Last pointer state handled by updateHover; it starts at -9999 so the first idle frame clears
     * all hover bits, and later idle frames skip that clearing.
     */
    private int hitMode;
    /**
     * Last position passed to updateHover; computeDirectionKey measures its offset from these.
     */
    private int touchX;
    private int touchY;
    /**
     * Record index, not id, of the region under the finger; hitRegion instead holds the id of the
     * region that a release landed on.
     */
    private int hoverRegion;
    private int prevHoverRegion;
    private int hitRegion;
    private Tagged[] items;
    private int selectedIndex;

    // --- swipe ---
    private int startX;
    private int startY;
    private int prevX;
    private int prevY;
    /**
     * Swipe anchor; curX and curY follow the finger, and swipeDelta holds the rectangle between
     * the two points.
     */
    private int downX;
    private int downY;
    /**
     * -1 idle, 0 tracking a drag, 1 finished.
     */
    private int swipeState;
    private int curX;
    private int curY;
    private boolean swipeEnabled;
    /**
     * Copy of swipeDelta taken when a swipe ends with a release.
     */
    private int[] prevSwipeDelta;
    /**
     * Normalized swipe box: left, top, absolute width, absolute height.
     */
    private int[] swipeDelta;

    // --- misc ---
    private boolean showLeftArrow;
    private boolean showRightArrow;
    /**
     * While set, updateArrows leaves slot 12 alone, so a button placed there by handleLevelMenu is
     * neither replaced nor cleared.
     */
    private boolean suppressInput;
    /**
     * Event coordinates of the last pointer callback, or -9999 after resetPointer.
     */
    private int eventX;
    private int eventY;
    /**
     * -1 means no pending input, 2 touch down, 0 drag, 1 release; the pointer callbacks set it,
     * and handlers set it back to -1 when they consume the event.
     */
    public int pointerState;
    public int pointerX;
    public int pointerY;

    /**
     * Every button slot starts inactive (state 0) with a fixed key code in column 4, and
     * clearAllSlots keeps that key code. Coordinates use -9999 to mean no position.
     */
    public MenuController(GameScene scene) {
        lastStateId = -1;
        lastMode = -1;
        lastSubtype = -1;
        stateChanged = true;
        pendingRelease = new boolean[14];
        hasPendingRelease = false;
        frameDelay = 0;
        wasTouched = false;
        touchReleased = false;
        menuDirty = false;

        // Fourteen slots; updateArrows puts the left and right arrows in slots 12 and 13, and
        // several setup handlers use slot 5 as a full-screen tap area.
        int[][] initButtons = {
            {-1, -1, -1, -1, 48, 0, 0, 0},
            {-1, -1, -1, -1, 49, 0, 0, 0},
            {-1, -1, -1, -1, 50, 0, 0, 0},
            {-1, -1, -1, -1, 51, 0, 0, 0},
            {-1, -1, -1, -1, 52, 0, 0, 0},
            {-1, -1, -1, -1, 53, 0, 0, 0},
            {-1, -1, -1, -1, 54, 0, 0, 0},
            {-1, -1, -1, -1, 55, 0, 0, 0},
            {-1, -1, -1, -1, 56, 0, 0, 0},
            {-1, -1, -1, -1, 57, 0, 0, 0},
            {-1, -1, -1, -1, 35, 0, 0, 0},
            {-1, -1, -1, -1, 42, 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0},
            {-1, -1, -1, -1, -7, 0, 0, 0}
        };
        buttons = initButtons;

        int[][] initBounds = {
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}
        };
        buttonBounds = initBounds;

        buttonDrawables = new SpriteSheet[14];
        dragStartY = -1;
        scrollOffset = 0;
        pressedButton = -1;
        pressTimer = 0;
        // Room for 20 entries of 5 ints: x, y, width, height, key.
        entryBounds = new int[100];
        // Room for 20 regions of 6 ints.
        regions = new int[120];
        regionCount = 0;
        hitMode = -9999;
        touchX = -9999;
        touchY = -9999;
        hoverRegion = -1;
        prevHoverRegion = -1;
        hitRegion = -1;
        items = new Tagged[20];
        selectedIndex = -1;
        startX = -9999;
        startY = -9999;
        prevX = -9999;
        prevY = -9999;
        downX = -9999;
        downY = -9999;
        swipeState = -1;
        curX = -9999;
        curY = -9999;
        swipeEnabled = false;
        prevSwipeDelta = new int[]{0, 0, 0, 0};
        swipeDelta = new int[]{0, 0, 0, 0};
        showLeftArrow = false;
        showRightArrow = false;
        suppressInput = false;
        eventX = -9999;
        eventY = -9999;
        pointerState = -1;

        MenuController.engine = scene;
        pointerX = -9999;
        pointerY = -9999;
    }

    /**
     * Lazy singleton: the first call builds the controller and binds its scene, and later calls
     * return the same object and ignore the argument.
     */
    public static MenuController getInstance(GameScene scene) {
        if (instance == null) {
            instance = new MenuController(scene);
        }
        return instance;
    }

    /**
     * Looks the region up by id, so it relies on regions being sorted; an unknown id gives false.
     */
    private boolean hasRegionFlag(int regionId, int flag) {
        int idx = findRegion(regionId);
        return idx < 0 ? false : (regions[idx * 6 + 5] & flag) != 0;
    }

    /**
     * Follows one touch gesture while swipe is enabled. A touch down, or the first drag after an
     * idle or finished swipe, anchors both points at the finger. Further drags move only the
     * current point, and a release closes the swipe, saves it to prevSwipeDelta and consumes the
     * pointer.
     */
    private void updateSwipe(int px, int py) {
        int state = pointerState;

        if (!swipeEnabled) {
            return;
        }

        if (state == 2) {
            downX = px;
            downY = py;
            curX = px;
            curY = py;
            swipeState = 0;
        } else if (state == 0) {
            // A drag with no open swipe, as after resetSwipe, starts a new swipe at the current
            // point.
            if (swipeState != 0) {
                downX = px;
                downY = py;
                curX = px;
                curY = py;
                swipeState = 0;
            } else {
                curX = px;
                curY = py;
                swipeState = 0;
            }
        } else if (state == 1) {
            // Only an open swipe is closed; resetPointer clears pointerState so the same release
            // is not handled again.
            if (swipeState == 0) {
                curX = px;
                curY = py;
                saveSwipeDelta();
                swipeState = 1;
                resetPointer();
            }
        } else {
            // An idle pointer with an open swipe closes it without saving prevSwipeDelta.
            if (swipeState == 0) {
                curX = px;
                curY = py;
                swipeState = 1;
            }
        }

        // Example: down at (100, 50) and current at (60, 80) gives left 60, top 50, width 40 and
        // height 30.
        swipeDelta[0] = downX;
        swipeDelta[1] = downY;
        swipeDelta[2] = curX - downX;
        swipeDelta[3] = curY - downY;

        if (downX > curX) {
            swipeDelta[0] = curX;
            swipeDelta[2] = -swipeDelta[2];
        }
        if (downY > curY) {
            swipeDelta[1] = curY;
            swipeDelta[3] = -swipeDelta[3];
        }
    }

    /**
     * Uses the first slot that holds that key; a key held by no slot is dropped without queuing a
     * release.
     */
    private void markPendingRelease(int key) {
        for (int i = 0; i < 14; i++) {
            if (buttons[i][4] == key) {
                hasPendingRelease = true;
                pendingRelease[i] = true;
                break;
            }
        }
    }

    /**
     * A pressTimer of 1 keeps the highlight until tickPress runs at the start of the next
     * handleButtons call.
     */
    private void setPressedButton(int index) {
        pressedButton = index;
        pressTimer = 1;
    }

    // binary search over the regions, which are kept sorted by id
    private int findRegion(int id) {
        // Needs the first regionCount records sorted by id, which upsertRegion restores after each
        // write; returns the record index or -1.
        int lo = 0;
        int hi = regionCount;
        while (hi > lo) {
            int mid = lo + ((hi - lo) >> 1);
            int regionId = regions[mid * 6 + 0];
            if (id > regionId) {
                lo = mid + 1;
            } else if (id < regionId) {
                hi = mid;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * Strict on every side, so points on an edge miss: with left 0 and width 480, x = 0 and x =
     * 480 are outside and x = 479 is inside. handleButtons uses inclusive checks instead.
     */
    private boolean isInside(int x, int y, int left, int top, int width, int height) {
        return x > left && y > top && x < left + width && y < top + height;
    }

    private void saveSwipeDelta() {
        for (int i = 0; i < prevSwipeDelta.length; i++) {
            prevSwipeDelta[i] = swipeDelta[i];
        }
    }

    /**
     * The left arrow goes in slot 12 and the right arrow in slot 13, both as type 1 buttons from
     * sprite sheet 11. Slot 12 is skipped entirely while suppressInput is set.
     */
    private void updateArrows() {
        if (!suppressInput) {
            if (showLeftArrow) {
                addButton(12, GameScene.sprites[11], 76, 0, 320, 0, 1);
            } else {
                resetButton(12);
            }
        }
        if (showRightArrow) {
            addButton(13, GameScene.sprites[11], 72, 480, 320, 0, 1);
        } else {
            resetButton(13);
        }
    }

    /**
     * Compares menu state, input mode and level with the last values. lastStateId is stored on any
     * change, but menuDirty is raised only when the mode or level differ, so a change of state
     * alone keeps the current menu entries.
     */
    private boolean checkStateChanged() {
        int stateId = getMenuState();
        int mode = getInputMode();
        int subtype = getLastSubtype();

        if (stateId == lastStateId && subtype == lastSubtype && mode == lastMode) {
            return false;
        }
        lastStateId = stateId;

        if (lastSubtype != subtype) {
            menuDirty = true;
            lastSubtype = subtype;
        }
        if (mode != lastMode) {
            menuDirty = true;
            lastMode = mode;
        }
        return true;
    }

    /**
     * Counts the tap highlight down; with the value 1 from setPressedButton, the highlight lasts
     * until the next handleButtons call.
     */
    private void tickPress() {
        if (pressTimer > 0) {
            pressTimer--;
            if (pressTimer == 0) {
                pressedButton = -1;
            }
        }
    }

    /**
     * Exchange sort of 6-int records by id; with at most 20 records the quadratic cost stays
     * small. Whole records are swapped, so each rectangle and flag set stays with its id.
     */
    private void sortRegions() {
        int[] temp = new int[6];
        int outer = 0;

        for (int i = 0; i < regionCount - 1; i++) {
            int inner = outer + 6;
            for (int j = i + 1; j < regionCount; j++) {
                if (regions[outer + 0] > regions[inner + 0]) {
                    System.arraycopy(regions, outer, temp, 0, 6);
                    System.arraycopy(regions, inner, regions, outer, 6);
                    System.arraycopy(temp, 0, regions, inner, 6);
                }
                inner += 6;
            }
            outer += 6;
        }
    }

    /**
     * Draws nothing; buttons are drawn one slot at a time through drawButton.
     */
    public void paint(Graphics g) {
    }

    /**
     * Derives the touch rectangle from the sprite frame placed at (x, y). When frameLength reports
     * a positive value, the first stored rectangle is taken as an offset and size relative to (x,
     * y); otherwise readBoundsAt's four values are taken as left, top, right and bottom and turned
     * into width and height. mode becomes the button type, and frame, position and flags are kept
     * for drawButton.
     */
    public void addButton(int slot, SpriteSheet drawable, int frame, int x, int y, int flags, int mode) {
        int[] anims = new int[4];
        drawable.readBoundsAt(anims, frame, x, y, flags);
        int animCount = drawable.frameLength(frame);
        int[] bounds;

        if (animCount > 0) {
            bounds = new int[4];
            drawable.readBoundsSlot(frame, 0, bounds, 0);
            bounds[0] = bounds[0] + x;
            bounds[1] = bounds[1] + y;
            bounds[2] = bounds[2];
            bounds[3] = bounds[3];
        } else {
            bounds = new int[4];
            drawable.readBoundsAt(bounds, frame, x, y, flags);
            bounds[0] = bounds[0];
            bounds[1] = bounds[1];
            // Example: edges 10, 20, 60, 45 give width 50 and height 25.
            bounds[2] = bounds[2] - bounds[0];
            bounds[3] = bounds[3] - bounds[1];
        }

        setButton(slot, bounds[0], bounds[1], bounds[2], bounds[3], mode);

        buttonDrawables[slot] = drawable;
        buttonBounds[slot][0] = frame;
        buttonBounds[slot][1] = x;
        buttonBounds[slot][2] = y;
        buttonBounds[slot][3] = flags;
    }

    /**
     * Rebuilds the entry list from count rows of x, y, width and height, and every entry sends key
     * 53. A count of -1 from getMenuCount adds nothing, and addEntry drops rows past 20.
     */
    public void setButtons(int count, int[][] data) {
        clearEntries();
        for (int i = 0; i < count; i++) {
            addEntry(data[i][0], data[i][1], data[i][2], data[i][3], 53);
        }
        focusIndex = -1;
    }

    public void setArrows(boolean left, boolean right) {
        showLeftArrow = left;
        showRightArrow = right;
    }

    /**
     * While the scene is in state 23 the touch goes to InGamePromo instead. Otherwise the position
     * and a pointerState of 2 are recorded, and entries are hit-tested at once, so focus moves on
     * touch down before update runs.
     */
    void onPointerDown(int x, int y) {
        if (GameScene.currentState == 23) {
            InGamePromo.setHitAction(x, y);
        } else {
            int ex;
            int ey;
            // The condition is the constant zero, so ex and ey equal x and y.
            if ((0 | 0) != 0) {
                ey = 320 - (x + 1);
                ex = y;
            } else {
                ey = y;
                ex = x;
            }
            eventX = ex;
            eventY = ey;
            int[] result = toPair(ex, ey);
            int px = result[0];
            int py = result[1];
            pointerX = px;
            pointerY = py;
            pointerState = 2;
            hitTestEntry(pointerX, pointerY);
        }
    }

    /**
     * Records a drag (state 0); the next update hands it to buttons, entries and regions.
     */
    void onPointerDrag(int x, int y) {
        if (GameScene.currentState == 23) {
            InGamePromo.hitAction(x, y);
        } else {
            int ex;
            int ey;
            if ((0 | 0) != 0) {
                ey = 320 - (x + 1);
                ex = y;
            } else {
                ey = y;
                ex = x;
            }
            eventX = ex;
            eventY = ey;
            int[] result = toPair(ex, ey);
            int px = result[0];
            int py = result[1];
            pointerX = px;
            pointerY = py;
            pointerState = 0;
        }
    }

    /**
     * Records a release (state 1); the next update decides whether a button, entry or region
     * fires.
     */
    void onPointerUp(int x, int y) {
        if (GameScene.currentState == 23) {
            InGamePromo.selectAt(x, y);
        } else {
            int ex;
            int ey;
            if ((0 | 0) != 0) {
                ey = 320 - (x + 1);
                ex = y;
            } else {
                ey = y;
                ex = x;
            }
            eventX = ex;
            eventY = ey;
            int[] result = toPair(ex, ey);
            int px = result[0];
            int py = result[1];
            pointerX = px;
            pointerY = py;
            pointerState = 1;
        }
    }

    /**
     * Walks the slots from 13 down to 0, so a higher slot wins where rectangles overlap; once one
     * slot claims the point, handled stops the rest from matching. Edges count as inside here.
     * Column 5 holds 0 inactive, 1 idle, 2 held. Column 6 holds the type: type 0 sends a press on
     * touch and a release on lift or on sliding off, type 1 sends a press and a queued release on
     * lift, and type 2 sends them on touch down.
     */
    public void handleButtons(int x, int y) {
        tickPress();
        if (pointerState != -1) {
            int handled = 0;
            for (int i = buttons.length - 1; i >= 0; i--) {
                int type = buttons[i][6];
                if (isButtonActive(i)) {
                    switch (type) {
                        case 0:
                            // Outside scene state 16 a type 0 slot behaves as a held key; in state
                            // 16 it becomes the scrolling strip below.
                            if (GameScene.currentState != 16) {
                                if (handled == 0 && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2]
                                        && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                                    // A lift inside releases the key and consumes the pointer, so
                                    // no entry or lower slot reacts to it.
                                    if (pointerState == 1) {
                                        notifyRelease(buttons[i][4]);
                                        pointerState = -1;
                                        buttons[i][5] = 1;
                                        resetPointer();
                                        handled = 1;
                                        continue;
                                    }
                                    if (pointerState != 2 && pointerState != 0) {
                                        break;
                                    }
                                    // The press is sent only on the change into held, not on every
                                    // drag frame.
                                    if (buttons[i][5] != 2) {
                                        notifyPress(buttons[i][4]);
                                    }
                                    setPressedButton(i);
                                    buttons[i][5] = 2;
                                    handled = 1;
                                    continue;
                                }
                                // When the finger has moved off or lifted elsewhere, a held key is
                                // released here.
                                if (buttons[i][5] == 2) {
                                    notifyRelease(buttons[i][4]);
                                }
                                buttons[i][5] = 1;
                                continue;
                            }
                            // scrolling area
                            if (handled == 0 && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2]
                                    && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                                // Example: touch at y 100 and drag to y 130 gives 30, which is
                                // clamped to 10, so the loading screen scrolls by -10.
                                if (pointerState == 1) {
                                    pointerState = -1;
                                    scrollOffset = 0;
                                    dragStartY = -1;
                                    resetPointer();
                                    handled = 1;
                                    continue;
                                }
                                if (pointerState == 2) {
                                    dragStartY = pointerY;
                                    handled = 1;
                                    continue;
                                }
                                if (pointerState == 0) {
                                    if (dragStartY != -1) {
                                        scrollOffset = pointerY - dragStartY;
                                    }
                                    if (scrollOffset > 0) {
                                        scrollOffset = scrollOffset > 10 ? 10 : scrollOffset;
                                    } else {
                                        scrollOffset = scrollOffset < -10 ? -10 : scrollOffset;
                                    }
                                    GameScene.loadingScreen.scroll(-scrollOffset);
                                }
                                // This break falls through to handled = 1 after the switch, so
                                // lower slots ignore the drag.
                                break;
                            }
                            continue;
                        case 1:
                            if (handled == 0 && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2]
                                    && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                                // The key press is sent now and its release on the next update
                                // through pendingRelease; setPressedButton supplies the tap
                                // highlight.
                                if (pointerState == 1) {
                                    notifyPress(buttons[i][4]);
                                    resetPointer();
                                    buttons[i][5] = 1;
                                    markPendingRelease(buttons[i][4]);
                                    setPressedButton(i);
                                    handled = 1;
                                    continue;
                                }
                                if (pointerState != 2 && pointerState != 0) {
                                    break;
                                }
                                setPressedButton(i);
                                buttons[i][5] = 2;
                                handled = 1;
                                continue;
                            }
                            buttons[i][5] = 1;
                            continue;
                        case 2:
                            if (handled == 0 && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2]
                                    && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                                // Fires on touch down. resetPointer sets pointerState to -1, so
                                // the next test breaks out and marks the point handled without
                                // showing the held frame.
                                if (pointerState == 2) {
                                    notifyPress(buttons[i][4]);
                                    resetPointer();
                                    markPendingRelease(buttons[i][4]);
                                    buttons[i][5] = 1;
                                }
                                if (pointerState != 2 && pointerState != 0) {
                                    break;
                                }
                                setPressedButton(i);
                                buttons[i][5] = 2;
                                handled = 1;
                                continue;
                            }
                            buttons[i][5] = 1;
                            continue;
                        default:
                            continue;
                    }
                    // Reached only through break; marks the point as claimed.
                    handled = 1;
                }
            }
        }
    }

    /**
     * Changes only the frame that drawButton uses; the touch rectangle stays as it was.
     */
    public void setKey(int index, int frame) {
        buttonBounds[index][0] = frame;
    }

    /**
     * Scans entries in order and takes the first whose rectangle holds the point, with left and
     * top inclusive and right and bottom exclusive. Down and drag move focus and selection. A
     * release on the focused entry selects it and sends its key with a queued release, while a
     * release on another entry only consumes the pointer. Missing every entry clears focus and
     * selection if something was focused. Returns the entry index or -1.
     */
    public int hitTestEntry(int x, int y) {
        int offset = 0;
        if (pointerState == -1) {
            return -1;
        }
        int selected = 0;
        while (true) {
            if (selected >= entryCount) {
                selected = -1;
                break;
            }
            int ex = entryBounds[offset + 0];
            int ey = entryBounds[offset + 1];
            int ew = entryBounds[offset + 2];
            int eh = entryBounds[offset + 3];
            offset += 5;
            if (x >= ex && y >= ey && x < ex + ew && y < ey + eh) {
                break;
            }
            selected++;
        }
        if (selected >= 0) {
            switch (pointerState) {
                case 0:
                case 2:
                    focusIndex = selected;
                    selectIndex(selected);
                    return selected;
                case 1:
                    if (focusIndex == selected) {
                        int ox = entryBounds[selected * 5 + 0];
                        int oy = entryBounds[selected * 5 + 1];
                        int ow = entryBounds[selected * 5 + 2];
                        int oh = entryBounds[selected * 5 + 3];
                        // Rechecked with strict edges, so a release exactly on the left or top
                        // edge keeps focus but does not select.
                        if (pointerX > ox && pointerY > oy && pointerX < ox + ow && pointerY < oy + oh) {
                            selectItem(selected);
                            notifyPress(entryBounds[selected * 5 + 4]);
                            markPendingRelease(entryBounds[selected * 5 + 4]);
                        }
                        return selected;
                    }
                    // Lifting on a different entry than the one touched cancels the tap.
                    resetPointer();
                    return selected;
                default:
                    return selected;
            }
        }
        if (focusIndex >= 0) {
            focusIndex = selected;
            clearSelection();
        }
        return selected;
    }

    /**
     * A region counts only when flag bits 1 and 2 are both set (upsertRegion writes 3); bit 4
     * marks the hovered region. Nothing happens while no region exists.
     */
    public void updateHover(int x, int y) {
        int base = 0;
        if (regionCount == 0) {
            return;
        }
        touchX = x;
        touchY = y;
        hoverRegion = -1;
        hitRegion = -1;
        switch (pointerState) {
            case -1:
                // Clears the hover bits once per idle period rather than on every frame.
                if (hitMode != -1) {
                    hitMode = -1;
                    for (int i = 0; i < regionCount; i++) {
                        regions[base + 5] &= ~4;
                        base += 6;
                    }
                }
                break;
            case 0:
            case 2: {
                hitMode = pointerState;
                int slot = 0;
                boolean found = false;
                int addr = 0;
                while (slot < regionCount) {
                    // Regions are in id order, so the lowest matching id gets the hover bit and
                    // any later match is cleared.
                    if ((regions[addr + 5] & 1) != 0 && (regions[addr + 5] & 2) != 0) {
                        int left = regions[addr + 1];
                        int top = regions[addr + 2];
                        int width = regions[addr + 3];
                        int height = regions[addr + 4];
                        if (found) {
                            regions[addr + 5] &= ~4;
                        } else if (isInside(x, y, left, top, width, height)) {
                            regions[addr + 5] |= 4;
                            found = true;
                            hoverRegion = slot;
                        } else {
                            regions[addr + 5] &= ~4;
                        }
                    }
                    slot++;
                    addr += 6;
                }
                break;
            }
            // On release, hitRegion takes the id of the first eligible region under the point,
            // every hover bit is cleared, and a hit consumes the pointer.
            case 1: {
                hitMode = pointerState;
                int base2 = 0;
                for (int i = 0; i < regionCount; i++) {
                    if (hitRegion < 0
                            && (regions[base2 + 5] & 1) != 0
                            && (regions[base2 + 5] & 2) != 0
                            && isInside(x, y, regions[base2 + 1], regions[base2 + 2],
                                        regions[base2 + 3], regions[base2 + 4])) {
                        hitRegion = regions[base2 + 0];
                    }
                    regions[base2 + 5] &= ~4;
                    base2 += 6;
                }
                if (hitRegion >= 0) {
                    resetPointer();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Allocates a new two-element array on each call.
     */
    public int[] toPair(int a, int b) {
        return new int[]{a, b};
    }

    /**
     * Slots without a sprite, such as the full-screen areas from addRegion, draw nothing.
     */
    public void drawButton(Graphics g, int slot) {
        if (buttonDrawables[slot] == null) {
            return;
        }
        // a pressed button is drawn with the following frame
        if (!isButtonPressed(slot)) {
            buttonDrawables[slot].drawFrame(g, buttonBounds[slot][0], buttonBounds[slot][1],
                                    buttonBounds[slot][2], buttonBounds[slot][3]);
        } else {
            buttonDrawables[slot].drawFrame(g, buttonBounds[slot][0] + 1, buttonBounds[slot][1],
                                    buttonBounds[slot][2], buttonBounds[slot][3]);
        }
    }

    /**
     * A slot becomes active when setButton gives it state 1; resetButton and clearButtons set it
     * back to 0.
     */
    public boolean isButtonActive(int index) {
        return buttons[index][5] > 0;
    }

    public void resetButton(int index) {
        buttons[index][5] = 0;
    }

    /**
     * True while a slot is held, or for a slot tapped in the last handleButtons call. Example: a
     * type 1 tap leaves slot 12 in state 1 with pressTimer 1, so the slot reads as pressed until
     * the next handleButtons ticks the timer to 0.
     */
    public boolean isButtonPressed(int index) {
        return buttons[index][5] == 2
                || (index == pressedButton && buttons[index][5] == 1 && pressTimer > 0);
    }

    /**
     * updateHover sets bit 4 on the region under a touch or drag.
     */
    public boolean hasHoverFlag(int id) {
        return hasRegionFlag(id, 4);
    }

    /**
     * Sets up the virtual joystick. Region 10000 spans x -80 to 240 and y 80 to 400, a 320 square
     * centred on (80, 240), which is the point computeDirectionKey measures from. Any previous
     * joystick key is forgotten without a release.
     */
    public void enterMenu(int mode) {
        touchActive = false;
        currentTargetId = -1;
        lastTargetId = -1;
        menuMode = mode;
        wideLayout = false;
        upsertRegion(10000, -80, 80, 320, 320);
    }

    /**
     * Reports the key to the scene as a touch-generated press.
     */
    public void notifyPress(int key) {
        engine.registerKeyPress(key, true);
    }

    public void notifyRelease(int key) {
        engine.registerKeyRelease(key, true);
    }

    /**
     * In scene state 7 the index is offset by gridHeight times cellHeight, so 2 times 4 plus 1
     * gives 9; in other states gridHeight is added. In a dialog, index 0 picks choice 0 and any
     * other index picks choice 1.
     */
    public void selectIndex(int index) {
        if (GameScene.dialogActive) {
            GameScene.dialogChoice = index == 0 ? 0 : 1;
            GameScene.dialogHighlight = GameScene.dialogChoice;
        } else if (GameScene.currentState == 7) {
            int page = GameScene.gridHeight;
            GameScene.selectedItem = page * GameScene.cellHeight + index;
        } else {
            GameScene.selectedItem = GameScene.gridHeight + index;
        }
    }

    /**
     * Same mapping as selectIndex, applied when a release confirms an entry.
     */
    public void selectItem(int index) {
        if (GameScene.dialogActive) {
            GameScene.dialogChoice = index == 0 ? 0 : 1;
            GameScene.dialogHighlight = GameScene.dialogChoice;
        } else if (GameScene.currentState == 7) {
            int page = GameScene.gridHeight;
            GameScene.selectedItem = page * GameScene.cellHeight + index;
        } else {
            GameScene.selectedItem = GameScene.gridHeight + index;
        }
    }

    /**
     * Makes a type 1 button slot with no sprite: a lift anywhere inside sends the slot's key with
     * a queued release. Called with 480 by 320, it covers the whole screen.
     */
    public void addRegion(int slot, int x, int y, int width, int height) {
        setButton(slot, x, y, width, height, 1);
    }

    /**
     * Entries past 20, the capacity of entryBounds, are ignored without notice.
     */
    public void addEntry(int x, int y, int width, int height, int key) {
        if (entryCount < 20) {
            int offset = entryCount * 5;
            entryBounds[offset + 0] = x;
            entryBounds[offset + 1] = y;
            entryBounds[offset + 2] = width;
            entryBounds[offset + 3] = height;
            entryBounds[offset + 4] = key;
            entryCount++;
        }
    }

    /**
     * Reuses the record with the same id, otherwise the first record whose bit 1 is clear,
     * otherwise appends while fewer than 20 exist; with no room nothing is written. Flags are
     * reset to 3, which drops any hover bit, and the list is sorted again so findRegion keeps
     * working.
     */
    public void upsertRegion(int id, int x, int y, int width, int height) {
        int index = 0;
        int slot = 0;
        while (true) {
            if (index >= regionCount) {
                index = -1;
                break;
            }
            if (regions[slot + 0] == id) {
                break;
            }
            slot += 6;
            index++;
        }

        if (index == -1) {
            int base2 = 0;
            for (int i = 0; i < regionCount; i++) {
                if ((regions[base2 + 5] & 1) == 0) {
                    index = i;
                    break;
                }
                base2 += 6;
            }
        }
        if (index == -1 && regionCount < 20) {
            index = regionCount;
            regionCount++;
        }
        if (index >= 0) {
            int base = index * 6;
            regions[base + 0] = id;
            regions[base + 1] = x;
            regions[base + 2] = y;
            regions[base + 3] = width;
            regions[base + 4] = height;
            regions[base + 5] = 3;
        }
        sortRegions();
    }

    /**
     * Activates the slot (state 1) and stores the last argument as its type in column 6; the key
     * in column 4 is left unchanged.
     */
    public void setButton(int index, int x, int y, int width, int height, int state) {
        buttons[index][0] = x;
        buttons[index][1] = y;
        buttons[index][2] = width;
        buttons[index][3] = height;
        buttons[index][5] = 1;
        buttons[index][6] = state;
    }

    /**
     * Setup for menu state 16: only the left arrow in sub-states 18 and 6, otherwise only the
     * right arrow.
     */
    void handleMainMenu() {
        if (GameScene.subState != 18) {
            if (GameScene.subState != 6) {
                setArrows(false, true);
            } else {
                setArrows(true, false);
            }
        } else {
            setArrows(true, false);
        }
        updateArrows();
    }

    void handleCredits() {
        handlePointerButtons();
    }

    /**
     * Setup for menu state 21, which comes from scene states 17 and 18: unless a dialog is open,
     * slot 5 becomes a full-screen tap area.
     */
    void handleLevelSelect() {
        if (!GameScene.dialogActive) {
            if (GameScene.currentState != 17) {
                if (GameScene.currentState != 18) {
                    setSuppressInput(false);
                    if (GameScene.campaignComplete) {
                        setArrows(true, false);
                    } else {
                        setArrows(true, true);
                    }
                    updateArrows();
                    return;
                }
            }
            addRegion(5, 0, 0, 480, 320);
        }
    }

    void handleOptions() {
        handlePointerButtons();
    }

    /**
     * Setup for menu state 13: the right arrow plus two buttons taken from layout 8.
     */
    void handleHelp() {
        setArrows(false, true);
        updateArrows();
        addScreenButton(2, 8, 2, 0);
        addScreenButton(8, 8, 3, 0);
    }

    void handleScores() {
        handlePointerButtons();
    }

    /**
     * Setup for menu state 11: the right arrow in scene state 12 (or 14), otherwise no arrows.
     */
    void handleShop() {
        if (GameScene.currentState != 12) {
            if (GameScene.currentState != 14) {
                setArrows(false, false);
                updateArrows();
                return;
            }
        }
        setArrows(false, true);
        updateArrows();
    }

    /**
     * Also clears any half-made swipe, so the next drag starts a new one.
     */
    public void enableSwipe() {
        swipeEnabled = true;
        resetSwipe();
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    /**
     * Uses -1 rather than -9999 for no position; a swipeState of -1 makes the next drag re-anchor.
     */
    public void resetSwipe() {
        downX = -1;
        downY = -1;
        swipeState = -1;
        curX = -1;
        curY = -1;
    }

    /**
     * A swipe counts once the x or the y position differs from the start.
     */
    public boolean isSwipeComplete() {
        // Checked only during a drag, so a swipe is recognized before the finger lifts.
        return pointerState == 0 && (downX != curX || downY != curY);
    }

    /**
     * Puts the joystick in hold mode (menuMode 0).
     */
    public void resetMenu() {
        enterMenu(0);
    }

    /**
     * Runs on each update while touchActive is set. In hold mode the joystick key follows the
     * finger: crossing into another direction releases the old key before pressing the new one,
     * and leaving the joystick region releases whatever is held.
     */
    public void updateTouchTarget() {
        if (!touchActive || !touchActive || menuMode != 0) {
            return;
        }
        if (hasHoverFlag(10000)) {
            currentTargetId = computeDirectionKey();
            if (lastTargetId != currentTargetId) {
                if (lastTargetId >= 0) {
                    notifyRelease(lastTargetId);
                }
                lastTargetId = currentTargetId;
                if (currentTargetId >= 0) {
                    notifyPress(currentTargetId);
                }
            }
        } else {
            if (currentTargetId >= 0) {
                notifyRelease(currentTargetId);
            }
            if (lastTargetId >= 0) {
                notifyRelease(lastTargetId);
            }
            currentTargetId = -1;
            lastTargetId = -1;
        }
    }

    /**
     * Called from update when hover leaves a region or a release lands on one. Outside hold mode
     * it turns the direction under the last touch into one tap, a press plus a queued release; in
     * hold mode it only clears currentTargetId.
     */
    public void releaseTouchTarget() {
        if (!touchActive) {
            return;
        }
        if (touchActive && menuMode != 0) {
            currentTargetId = computeDirectionKey();
            if (currentTargetId >= 0) {
                notifyPress(currentTargetId);
                markPendingRelease(currentTargetId);
            }
        }
        currentTargetId = -1;
    }

    // maps the touch offset from the joystick center to one of twelve direction keys
    public int computeDirectionKey() {
        // Folds the offset into one quadrant: run along one axis, rise along the other, and a base
        // index into directionKeys.
        int dy = touchY - 240;
        int dx = touchX - 80;
        int run;
        int rise;
        int sector;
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
            rise = dy;
            run = dx;
            sector = 0;
        }

        int key;
        // Dead zone: when both axes are under 20 pixels, nothing is pressed.
        if (run < 20 && rise < 20) {
            key = -1;
        } else if (run != 0) {
            // threshold is (rise/run)^2 scaled by 256. 85 is about a third of 256, so up to about
            // 30 degrees from the run axis gives step 0; 768 is three times 256, about 60 degrees,
            // so up to there gives step 1, and anything steeper gives step 2. Example: a touch at
            // (180, 340) gives run 100, rise 100, slope 256 and threshold 256, so
            // directionKeys[1].
            int slope = (rise << 8) / run;
            int threshold = slope * slope >> 8;
            if (!wideLayout) {
                if (threshold <= 85) {
                    key = directionKeys[sector];
                } else if (threshold <= 768) {
                    key = directionKeys[sector + 1];
                } else {
                    key = directionKeys[sector + 2];
                }
            } else if (threshold <= 426) {
                key = directionKeys[sector];
            } else {
                key = directionKeys[sector + 2];
            }
        } else {
            // run is 0 only when rise is at least 20, so the offset lies on the rise axis and the
            // steepest step applies.
            key = directionKeys[sector + 2];
        }
        return key;
    }

    public int getTargetId() {
        return currentTargetId;
    }

    /**
     * Collapses scene states into the ids that update dispatches on: 8 and 10 become 6, 11 and 12
     * become 11, 17 and 18 become 21, 14 becomes 13, and the rest pass through.
     */
    public int getMenuState() {
        if (GameScene.currentState != 8) {
            if (GameScene.currentState != 10) {
                if (GameScene.currentState != 11) {
                    if (GameScene.currentState != 12) {
                        if (GameScene.currentState != 17) {
                            if (GameScene.currentState != 18) {
                                if (GameScene.currentState == 14) {
                                    return 13;
                                }
                                return GameScene.currentState;
                            }
                        }
                        return 21;
                    }
                }
                return 11;
            }
        }
        return 6;
    }

    /**
     * Scene states 3, 6 and 8 give 0 with a dialog open and 1 otherwise. In scene state 15 the
     * checks run in priority order: an active overlay gives 0, script step 5 gives 3, a waiting
     * dialog gives 1, a dead player 5, player state 73 gives 2, and a boss 6. If none match, the
     * general rules apply: menu state 11 gives 1 in scene state 12 and 0 otherwise, menu state 21
     * gives 1 in scene state 17 and 0 otherwise, and anything else gives 4.
     */
    public int getInputMode() {
        if (GameScene.currentState != 3) {
            if (GameScene.currentState != 6) {
                if (GameScene.currentState != 8) {
                    if (GameScene.currentState == 15) {
                        if (GameScene.overlay != null) {
                            if (GameScene.overlay.isActive()) {
                                return 0;
                            }
                        }
                        if (ScriptRunner.lastStep == 5) {
                            return 3;
                        }
                        if (GameScene.currentDialog != null) {
                            if (!GameScene.currentDialog.flagToggleA) {
                                if (!ScriptRunner.running) {
                                    return 1;
                                }
                            }
                        }
                        if (GameScene.player.isKilled()) {
                            return 5;
                        }
                        if (GameScene.player.state == 73) {
                            return 2;
                        }
                        if (GameScene.isBossState()) {
                            return 6;
                        }
                    }
                    if (getMenuState() == 11) {
                        if (GameScene.currentState != 12) {
                            if (GameScene.currentState != 14) {
                                return 0;
                            }
                        }
                        return 1;
                    }
                    if (getMenuState() == 21) {
                        return GameScene.currentState == 17 ? 1 : 0;
                    }
                    return 4;
                }
            }
        }
        return GameScene.dialogActive ? 0 : 1;
    }

    /**
     * The level index; a change of level marks the menu dirty in checkStateChanged.
     */
    public int getLastSubtype() {
        return GameScene.levelIndex;
    }

    /**
     * Stops all scene effects on every state change.
     */
    public void resetEngine() {
        GameScene.stopAllEffects();
    }

    public void clearSelection() {
        if (GameScene.dialogActive) {
            GameScene.dialogChoice = -1;
            GameScene.dialogHighlight = GameScene.dialogChoice;
        } else {
            GameScene.selectedItem = -1;
        }
    }

    /**
     * -1 when the scene has no cell table, which makes setButtons add no entries.
     */
    public int getMenuCount() {
        return GameScene.cellIndexes != null ? GameScene.cellIndexes.length : -1;
    }

    public int[][] getMenuData() {
        return GameScene.cellIndexes;
    }

    /**
     * Per-frame step for menu state 11: buttons first, then entries.
     */
    void handleHud() {
        handlePointerButtons();
        hitTestCurrent();
    }

    /**
     * Setup for menu state 6: the right arrow unless a dialog is open.
     */
    void handleStart() {
        if (GameScene.dialogActive) {
            setArrows(false, false);
        } else {
            setArrows(false, true);
        }
        updateArrows();
    }

    /**
     * Per-frame step for menu state 6: while an arrow is pressed, entry focus and selection are
     * dropped so that the arrow tap does not also pick an entry.
     */
    void handleShopItems() {
        handlePointerButtons();
        if (isButtonPressed(12) || isButtonPressed(13)) {
            focusIndex = -1;
            clearSelection();
        } else {
            hitTestCurrent();
        }
    }

    /**
     * Setup for menu state 20: both arrows unless a dialog is open, with slot 12 handed back to
     * updateArrows.
     */
    void handleSettings() {
        if (GameScene.dialogActive) {
            return;
        }
        setSuppressInput(false);
        setArrows(true, true);
        updateArrows();
    }

    void handleRetry() {
        handlePointerButtons();
        hitTestCurrent();
    }

    /**
     * Setup for menu state 7: the right arrow, three buttons from layout 8, and swipe tracking.
     */
    void handleTutorial() {
        setArrows(false, true);
        updateArrows();
        addScreenButton(4, 8, 0, 1);
        addScreenButton(6, 8, 1, 1);
        addScreenButton(5, 7, 2, 1);
        enableSwipe();
    }

    /**
     * Per-frame step for menu state 7. A drag of more than 30 pixels sideways, with both ends on
     * the 480 by 320 screen, becomes a tap of key 52 (rightward) or key 54 (leftward). Example:
     * anchor x 100 with the finger at 140 gives 40, so key 52. resetSwipe makes the next drag
     * start a new swipe from where the finger is.
     */
    void handleSwipeMenu() {
        handlePointerButtons();
        if (isSwipeComplete()) {
            int[] bounds = {0, 0, 480, 320};
            if (GameScene.containsBox(curX, curY, bounds) && GameScene.containsBox(downX, downY, bounds)) {
                if (curX - downX > 30) {
                    notifyPress(52);
                    markPendingRelease(52);
                    resetSwipe();
                } else if (downX - curX > 30) {
                    notifyPress(54);
                    markPendingRelease(54);
                    resetSwipe();
                }
            }
        }
    }

    /**
     * Setup for menu state 3: a full-screen tap area when no dialog is open, and no arrows when
     * one is.
     */
    void handlePause() {
        if (!GameScene.dialogActive) {
            addRegion(5, 0, 0, 480, 320);
            return;
        }
        setArrows(false, false);
        updateArrows();
    }

    void handleScoreList() {
        handlePointerButtons();
        hitTestCurrent();
    }

    /**
     * Setup for menu state 15, chosen by input mode: 0 gives a full-screen tap area, 1 the
     * joystick once a script step is set, 2 two buttons, 3 one button, and 4 to 6 the joystick
     * with extra buttons. In every mode suppressInput is set and slot 12 gets a layout button, so
     * updateArrows leaves it in place; only handleLevelSelect and handleSettings clear
     * suppressInput again.
     */
    void handleLevelMenu() {
        int inputMode = getInputMode();
        if (GameScene.currentDialog != null) {
            if (GameScene.currentDialog.skipRequested) {
                setArrows(false, true);
                updateArrows();
            }
        }
        if (inputMode == 0) {
            addRegion(5, 0, 0, 480, 320);
        } else if (inputMode == 1) {
            if (ScriptRunner.lastStep != -1) {
                resetMenu();
                setTouchActive(true);
            }
        } else if (inputMode == 2) {
            addButton(4, GameScene.modelPool[43], 48, 80, 160, 0, 0);
            addButton(6, GameScene.modelPool[43], 46, 400, 160, 0, 0);
        } else if (inputMode == 3) {
            addButton(5, GameScene.modelPool[43], 16, 480, 320, 0, 0);
        } else if (inputMode == 4 || inputMode == 5 || inputMode == 6) {
            resetMenu();
            setTouchActive(true);
            if (inputMode == 4 || inputMode == 6) {
                addButton(5, GameScene.modelPool[43], 16, 480, 320, 0, 0);
                addButton(0, GameScene.modelPool[43], 33, 480, 320, 0, 1);
            }
            if (inputMode != 5 && inputMode != 6) {
                addButton(11, GameScene.modelPool[43], 14, 480, 320, 0, 1);
            }
            addScreenButton(10, 2, 6, 0);
        }
        setSuppressInput(true);
        addScreenButton(12, 0, 4, 1);
    }

    /**
     * Per-frame step for menu state 15: buttons first, then region hover and release, which drive
     * the joystick.
     */
    void handleGameTouch() {
        handlePointerButtons();
        updateHoverCurrent();
    }

    /**
     * Setup for menu state 4: a full-screen tap area in slot 5.
     */
    void handleQuit() {
        addRegion(5, 0, 0, 480, 320);
    }

    void handleLoading() {
        handlePointerButtons();
    }

    /**
     * Consumes the current pointer event; setting frameDelay to -1 also lets the per-state steps
     * run on the next update.
     */
    public void resetPointer() {
        pointerX = -9999;
        pointerY = -9999;
        eventX = -9999;
        eventY = -9999;
        pointerState = -1;
        frameDelay = -1;
    }

    /**
     * Runs once per frame in this order: releases queued on the previous update go out first; a
     * change of state, mode or level clears every touch structure and the pointer; then the
     * per-state setup and per-frame steps run; swipe and joystick tracking come last.
     */
    public void update() {
        // Sending queued releases before any new handling keeps each press and its release one
        // update apart; pointerState is cleared so the event that caused the press is not reused.
        if (hasPendingRelease) {
            hasPendingRelease = false;
            for (int i = 0; i < 14; i++) {
                if (pendingRelease[i]) {
                    notifyRelease(buttons[i][4]);
                    pointerState = -1;
                    pendingRelease[i] = false;
                }
            }
        }

        stateChanged = checkStateChanged();

        // Everything set up for the old state is torn down, so the new state's setup has to enable
        // the joystick and swipe again.
        if (stateChanged) {
            resetPointer();
            clearEntries();
            clearAllSlots();
            clearRegions();
            clearItems();
            resetEngine();
            setArrows(false, false);
            clearButtons();
            disableSwipe();
            resetSwipe();
            setTouchActive(false);
            // Entries are rebuilt only when the mode or level changed.
            if (menuDirty) {
                String msg = "init touch for menu: " + getMenuCount();
                setButtons(getMenuCount(), getMenuData());
                menuDirty = false;
            }
        } else if (frameDelay >= 0) {
            frameDelay--;
        }

        // Each case runs its setup when the state was just entered or when wasTouched is set,
        // then, while frameDelay is negative, its per-frame step and the region follow-up.
        switch (lastStateId) {
            case 3:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        // touchReleased records which of the two conditions triggered the setup.
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handlePause();
                    // updateArrows runs again after setup so the arrow slots match the flags that
                    // setup left.
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleScoreList();
                    // When hoverRegion moves off a region (an old value of 0 or more), the
                    // joystick tap is sent outside hold mode.
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    // A release on a region also sends it, and hitRegion is cleared so it fires
                    // only once.
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            // Menu state 4: a full-screen tap area, with buttons handled on each frame.
            case 4:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleQuit();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleLoading();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 6:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleStart();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleShopItems();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            // Menu state 7: tutorial buttons and swipe paging.
            case 7:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleTutorial();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleSwipeMenu();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 11:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleShop();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleHud();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 13:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleHelp();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleScores();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            // Menu state 15: input-mode layout with the joystick, hover and release handled on
            // each frame.
            case 15:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleLevelMenu();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleGameTouch();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 16:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleMainMenu();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleCredits();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 20:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleSettings();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleRetry();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            case 21:
                if (stateChanged || wasTouched) {
                    if (stateChanged) {
                        touchReleased = false;
                    } else if (wasTouched) {
                        touchReleased = true;
                    }
                    wasTouched = false;
                    handleLevelSelect();
                    updateArrows();
                }
                if (frameDelay < 0) {
                    handleOptions();
                    if (prevHoverRegion != hoverRegion) {
                        if (prevHoverRegion >= 0) {
                            releaseTouchTarget();
                        }
                        prevHoverRegion = hoverRegion;
                    }
                    if (hitRegion >= 0) {
                        releaseTouchTarget();
                        hitRegion = -1;
                    }
                }
                break;

            default:
                break;
        }

        // Runs after the state step, so a swipe that handleSwipeMenu reset restarts from the
        // latest pointer.
        if (swipeEnabled) {
            updateSwipe(pointerX, pointerY);
        }
        // Runs last, so the joystick reads the hover bits that updateHover has just set.
        if (touchActive) {
            updateTouchTarget();
        }
    }

    /**
     * Deactivates every slot and keeps its rectangle and type.
     */
    public void clearButtons() {
        for (int i = 0; i < buttons.length; i++) {
            resetButton(i);
        }
    }

    public void handlePointerButtons() {
        handleButtons(pointerX, pointerY);
    }

    /**
     * Zeroes every column except the key, so the fixed key codes survive while rectangles, state
     * and type are wiped.
     */
    public void clearAllSlots() {
        for (int i = 0; i < buttons.length; i++) {
            buttonDrawables[i] = null;
            for (int j = 0; j < buttons[i].length; j++) {
                // the key code is kept
                if (j != 4) {
                    buttons[i][j] = 0;
                }
            }
        }
    }

    public void clearEntries() {
        entryCount = 0;
        focusIndex = -1;
    }

    public int hitTestCurrent() {
        return hitTestEntry(pointerX, pointerY);
    }

    /**
     * Only the count is reset; stale records stay in the array, outside every loop's range.
     */
    public void clearRegions() {
        regionCount = 0;
    }

    public void updateHoverCurrent() {
        updateHover(pointerX, pointerY);
    }

    public void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            items[i] = null;
        }
        itemCount = 0;
        currentGroup = null;
    }

    /**
     * Reads one layout row: column 5 is the sprite id, mapped through UiTables.stateIds to a
     * sprite sheet, column 6 is the frame, and columns 2 and 3 are the position.
     */
    public void addScreenButton(int slot, int layoutIndex, int itemIndex, int mode) {
        short spriteId = GameScene.layerTilesA[layoutIndex][itemIndex][5];
        short frame = GameScene.layerTilesA[layoutIndex][itemIndex][6];
        short x = GameScene.layerTilesA[layoutIndex][itemIndex][2];
        short y = GameScene.layerTilesA[layoutIndex][itemIndex][3];
        addButton(slot, GameScene.sprites[UiTables.stateIds[spriteId]], frame, x, y, 0, mode);
    }

    public void setSuppressInput(boolean suppress) {
        suppressInput = suppress;
    }

    /**
     * update reads this flag to decide whether updateTouchTarget runs.
     */
    public void setTouchActive(boolean active) {
        touchActive = active;
    }
}
