/*
 * Turns pointer events into key presses for the game screen. pressAt, releaseAt and moveAt store
 * the touch point and a touchState: 2 after a press, 0 after a move, 1 after a release, and -1
 * once the touch has been used. update() is meant to run once per frame. It first releases keys
 * that taps queued on the last frame. If the screen mode, sub-state or map id has changed, it
 * clears and rebuilds the layout. It then runs the handler for the current mode, which tests the
 * touch against buttons, menu regions, hotspots, a direction pad or a swipe and calls
 * gameMain.setFlagsOn and setFlagsOff.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class TouchMenu {
    /**
     * Static, so every TouchMenu shares the one engine reference; each constructor call replaces
     * it.
     */
    private static GameScreen  gameMain;

    /**
     * Singleton filled lazily by getInstance.
     */
    public static TouchMenu instance;

    /**
     * Twelve key codes in four groups of three, one group per quadrant around the pad centre;
     * computeDirectionKey picks entries quadrant + 0, + 1 or + 2, with quadrant being 0, 3, 6 or
     * 9.
     */
    public static final int[] directionKeys = new int[] {
        54, 57, 56,
        56, 55, 52,
        52, 49, 50,
        50, 51, 54
    };
    /**
     * Static pad state: active turns on updateKeyHighlight and releaseHotspot, keyMode 0 means the
     * pad key is held while the finger is on it, and any other keyMode means one tap per hotspot
     * event.
     */
    public static boolean active = false;
    public static int activeKey = -1;
    public static int lastKey = -1;
    public static int keyMode = -1;
    /**
     * When true, computeDirectionKey chooses from only two of the three keys in each quadrant.
     */
    public static boolean wideAngle = false;
    int regionCount;

    /**
     * Index of the menu region chosen by the last press or move, or -1; a release only fires a
     * region's key if it matches this value.
     */
    int hitRegion;
    int screenMode = -1;
    int subState = -1;
    int extraState = -1;
    /**
     * Result of the last checkStateChanged; update() rebuilds the layout only on frames where it
     * is true.
     */
    boolean stateChanged = true;

    private int itemCount;

    private Callback lastItem;

    /**
     * One flag per button row: the row's key is released at the start of the next update(), so a
     * tap holds its key for exactly one frame.
     */
    private boolean[] pendingRelease = new boolean[14];
    private boolean hasPendingRelease = false;

    /**
     * While it is non-negative, update() counts it down and skips the per-mode touch handlers;
     * clearTouch sets it to -1.
     */
    int repeatDelay = 0;
    /**
     * When set, update() rebuilds the current mode's layout without a state change and records the
     * fact in wasPressed.
     */
    boolean pressRequested = false;
    boolean wasPressed = false;
    private boolean needsRefresh = false;

    /**
     * One row per button: x, y, width, height, key code, state (0 off, 1 idle, 2 held) and type (0
     * held while touched, 1 fires on release, 2 fires on press). Rows are found by key code, so
     * the key column must stay fixed.
     */
    private int buttons[][] = {{-1, -1, -1, -1, 48, 0, 0, 0},
                               {-1, -1, -1, -1, 49, 0, 0, 0},
                               {-1, -1, -1, -1, 50, 0, 0, 0},
                               {-1, -1, -1, -1, 51, 0, 0, 0},
                               {-1, -1, -1, -1, 52, 0, 0, 0},
                               {-1, -1, -1, -1, 53, 0, 0, 0},
                               {-1, -1, -1, -1, 54, 0, 0, 0},
                               {-1, -1, -1, -1, 55, 0, 0, 0},
                               {-1, -1, -1, -1, 56, 0, 0, 0},
                               {-1, -1, -1, -1, 57, 0, 0, 0},
                               {-1, -1, -1, -1, '#', 0, 0, 0},
                               {-1, -1, -1, -1, '*', 0, 0, 0},
                               {-1, -1, -1, -1, -6, 0, 0, 0},
                               {-1, -1, -1, -1, -7, 0, 0, 0}};
    /**
     * Drawing values per button: the mode, x, y and width given to setButtonRenderer, passed back
     * to drawFrame by drawButton.
     */
    private int buttonBounds[][] = {
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0},
                                   {-1, -1, -1, 0}};
    /**
     * Sprite sheet that drawButton uses for each row; null means the button is not drawn.
     */
    private SpriteSheet buttonRenderers[] = {null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null};
    /**
     * Y of the press on the state-16 scroll button; dragOffset is the move since then, clamped to
     * ±10.
     */
    int dragStart = -1;
    int dragOffset = 0;

    /**
     * Row that stays shown as pressed after a tap, until tickFocus runs again.
     */
    int focusedButton = -1;
    int focusTimer = 0;
    /**
     * Menu regions, five ints each (x, y, width, height, key); addRegion stops at 20, which fills
     * the 100 slots.
     */
    int hitRegions[] = new int[100];
    /**
     * Hotspots, six ints each (id, x, y, width, height, flags), kept sorted by id for findHotspot.
     * Flag bit 1 marks the slot as used, bit 2 makes it touchable and bit 4 marks it highlighted;
     * addHotspot stops at 20 entries, which fills the 120 slots.
     */
    private int hotspots[] = new int[120];
    private int hotspotCount = 0;
    /**
     * Last touchState seen by handleHotspotTouch; it lets the no-touch case clear highlights only
     * once.
     */
    private int lastTouchMode = -9999;
    private int touchX = -9999;
    private int touchY = -9999;
    /**
     * hoveredHotspot is a slot index in the sorted table, while pressedHotspot holds a hotspot id;
     * both are reset at the start of each handleHotspotTouch call.
     */
    private int hoveredHotspot = -1;
    private int lastHoveredHotspot = -1;
    private int pressedHotspot = -1;
    private Callback items[] = new Callback[20];

    private int lastAction = -1;
    private int downX = -9999;
    private int downY = -9999;
    private int dragOriginX = -9999;
    private int dragOriginY = -9999;
    private int dragStartX = -9999;
    private int dragStartY = -9999;
    /**
     * -1 means no drag, 0 means a drag is in progress and 1 means the drag has ended.
     */
    private int dragPhase = -1;
    private int dragEndX = -9999;
    private int dragEndY = -9999;
    private boolean dragEnabled = false;
    /**
     * previousDragRect keeps the finished drag's rectangle; dragRect is the current one, as the
     * top-left corner plus a non-negative width and height.
     */
    private int previousDragRect[] = new int[] {
                                        0, 0, 0, 0};
    private int dragRect[] = new int[] {
                                0,
                                0,
                                0,
                                0};
    private boolean hasLeftSoftKey = false;
    private boolean hasRightSoftKey = false;
    /**
     * When set, refreshSoftKeys leaves button 12 as it is, so a left soft key built elsewhere is
     * not replaced.
     */
    private boolean inhibited = false;
    private int rawX = -9999;
    private int rawY = -9999;
    /**
     * Touch point already passed through makePoint; -9999 means no point.
     */
    public int touchState = -1;
    public int touchXPos;
    public int touchYPos;

    /**
     * Only stores the engine. Buttons, regions and hotspots stay empty until update() sees its
     * first state change; that is assured because screenMode starts at -1.
     */
    public TouchMenu(GameScreen aEngine) {
        this.gameMain = aEngine;
        touchXPos = touchYPos = -9999;
    }

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static TouchMenu getInstance(GameScreen aEngine) {
        if (instance == null)
            instance = new TouchMenu(aEngine);
        return instance;
    }

    /**
     * Returns false when the id is not in the table, as well as when the bit is clear.
     */
    private boolean isHotspotFlagSet(int id, int flag) {
        int idx = findHotspot(id);
        if (idx < 0)
            return false;
        return (hotspots[(idx * 6) + 5] & flag) != 0;
    }

    /**
     * Tracks one drag from the current touch; update() calls it after the mode handler, so
     * handleSwipeScreen sees the end point from the previous frame.
     */
    private void updateDrag(int x, int y) {
        if (dragEnabled) {
            // A press always starts a fresh drag at the press point.
            if (touchState == 2) {
                dragStartX = x;
                dragStartY = y;
                dragEndX = x;
                dragEndY = y;
                dragPhase = 0;
            } else if (touchState == 0) {
                if (dragPhase != 0) {
                    dragStartX = x;
                    dragStartY = y;
                    dragEndX = x;
                    dragEndY = y;
                    dragPhase = 0;
                } else {
                    dragEndX = x;
                    dragEndY = y;
                    dragPhase = 0;
                }
            } else if (touchState == 1) {
                if (dragPhase == 0) {
                    dragEndX = x;
                    dragEndY = y;
                    saveDragRect();
                    dragPhase = 1;
                    clearTouch();
                }
            } else if (dragPhase == 0) {
                dragEndX = x;
                dragEndY = y;
                dragPhase = 1;
            }
            // Make the rectangle positive: a start of (100, 50) and an end of (60, 80) give x 60,
            // y 50, width 40, height 30.
            dragRect[0] = dragStartX;
            dragRect[1] = dragStartY;
            dragRect[2] = dragEndX - dragStartX;
            dragRect[3] = dragEndY - dragStartY;
            if (dragStartX > dragEndX) {
                dragRect[0] = dragEndX;
                dragRect[2] = -dragRect[2];
            }
            if (dragStartY > dragEndY) {
                dragRect[1] = dragEndY;
                dragRect[3] = -dragRect[3];
            }
        }
    }

    /**
     * Marks only the first row whose key column matches. A key with no row in the table is not
     * queued, and this class never releases it later.
     */
    private void queueRelease(int key) {
        for (int i = 0; i < 14; i++) {
            if (buttons[i][4] == key) {
                hasPendingRelease = true;
                pendingRelease[i] = true;
                break;
            }
        }
    }

    /**
     * focusTimer 1 keeps the row focused until the next handleButtonTouch, whose tickFocus brings
     * it back to 0.
     */
    private void setFocus(int idx) {
        focusedButton = idx;
        focusTimer = 1;
    }

    /**
     * Binary search over the id-sorted hotspots in the half-open range [lo, hi); it needs the
     * order that addHotspot sets up by calling sortHotspots. Because subtraction binds tighter
     * than shift, mid is lo plus half the range.
     */
    private int findHotspot(int id) {
        int lo = 0;
        int hi = hotspotCount;
        while (hi > lo) {
            int mid = (hi - lo >> 1) + lo;
            int midId = hotspots[(mid * 6) + 0];
            if (id > midId) {
                lo = mid + 1;
                continue;
            }
            if (id >= midId) {
                return mid;
            }
            hi = mid;
        }
        return -1;
    }

    /**
     * Reports a change if the mode, sub-state or map id differs. Only a change in the sub-state or
     * the map id sets needsRefresh, so a change in mode alone clears the menu regions without
     * building them again.
     */
    private boolean checkStateChanged() {
        int mode = getScreenMode();
        int sub = getSubState();
        int extra = getExtraState();
        if (mode == screenMode && extra == extraState && sub == subState) {
            return false;
        }
        screenMode = mode;
        if (extraState != extra) {
            needsRefresh = true;
            extraState = extra;
        }
        if (sub != subState) {
            needsRefresh = true;
            subState = sub;
        }
        return true;
    }

    /**
     * Counts the tap focus down, so a focused row looks pressed for one call after setFocus.
     */
    private void tickFocus() {
        if (focusTimer > 0) {
            focusTimer--;
            if (focusTimer == 0) {
                focusedButton = -1;
            }
        }
    }

    /**
     * Exchange sort over six-int records: each slot is compared with every later slot and swapped
     * whenever it has the larger id. Ids 30, 10, 20 become 10, 30, 20 and then 10, 20, 30.
     */
    private void sortHotspots() {
        int saved[] = new int[6];
        int hi;
        int lo = 0;
        for (int i = 0; i < hotspotCount - 1; i++) {
            hi = lo + 6;
            for (int j = i + 1; j < hotspotCount; j++) {
                if (hotspots[lo + 0] > hotspots[hi + 0]) {
                    System.arraycopy(hotspots, lo, saved, 0, 6);
                    System.arraycopy(hotspots, hi, hotspots, lo, 6);
                    System.arraycopy(saved, 0, hotspots, hi, 6);
                }
                hi += 6;
            }
            lo += 6;
        }
    }

    private void saveDragRect() {
        for (int i = 0; i < previousDragRect.length; i++) {
            previousDragRect[i] = dragRect[i];
        }
    }

    /**
     * Builds soft-key buttons 12 and 13 from mapLayers[11] at the bottom corners of the 854 by 480
     * area, or turns them off.
     */
    private void refreshSoftKeys() {
        if (!inhibited) {
            // Skipped while inhibited, so button 12 keeps the renderer that addSoftKey gave it in
            // buildScreenState.
            if (hasLeftSoftKey) {
                setButtonRenderer(12, gameMain.mapLayers[11], 76, 0, 480, 0, 1);
            } else {
                resetButton(12);
            }
        }
        if (hasRightSoftKey) {
            setButtonRenderer(13, gameMain.mapLayers[11], 74, 854, 480, 0, 1);
        } else {
            resetButton(13);
        }
    }

    /**
     * Strict on every edge, so a point on the border is outside; hitTestRegion uses the same
     * strict test for releases.
     */
    private boolean pointInRect(int tx, int ty, int rx, int ry, int rw, int rh) {
        return (tx > rx && ty > ry && tx < rx + rw && ty < ry + rh);
    }

    public void paint(Graphics g) {
    }

    /**
     * The last argument becomes the button's type, not a height; width only goes to the renderer
     * and is stored for drawing.
     */
    public void setButtonRenderer(int id, SpriteSheet renderer, int mode, int x, int y, int width, int height) {
        int bounds[] = new int[4];
        renderer.readBoundsAt(bounds, mode, x, y, width);
        // With frame data, the touch box is slot 0 of the mode moved by (x, y); otherwise
        // readBoundsAt gives corner pairs, which are turned into width and height below.
        if (renderer.frameLength(mode) > 0) {
            int hitBounds[] = new int[4];
            renderer.readBoundsSlot(mode, 0, hitBounds, 0);
            bounds[0] = hitBounds[0] + x;
            bounds[1] = hitBounds[1] + y;
            bounds[2] = hitBounds[2];
            bounds[3] = hitBounds[3];
        } else {
            int hitBounds[] = new int[4];
            renderer.readBoundsAt(hitBounds, mode, x, y, width);
            bounds[0] = hitBounds[0];
            bounds[1] = hitBounds[1];
            bounds[2] = hitBounds[2] - hitBounds[0];
            bounds[3] = hitBounds[3] - hitBounds[1];
        }
        // Sets the touch box and makes the row active; the stored mode, x, y and width are what
        // drawButton draws with later.
        setButton(id, bounds[0], bounds[1], bounds[2], bounds[3], height);
        buttonRenderers[id] = renderer;
        buttonBounds[id][0] = mode;
        buttonBounds[id][1] = x;
        buttonBounds[id][2] = y;
        buttonBounds[id][3] = width;
    }

    /**
     * Replaces all regions with the given rectangles; a count of -1 (getOptionCount with no cells)
     * leaves the list empty, and entries past 20 are dropped by addRegion.
     */
    public void setRegions(int count, int[][] regions) {
        clearRegions();
        for (int i = 0; i < count; i++) {
            // Every menu region sends key 53, the key of button row 5, so queueRelease can release
            // it.
            addRegion(regions[i][0], regions[i][1], regions[i][2], regions[i][3], 53);
        }
        hitRegion = -1;
    }

    public void setSoftKeys(boolean left, boolean right) {
        hasLeftSoftKey = left;
        hasRightSoftKey = right;
    }

    /**
     * In state 23 the event goes to PromoScreen unchanged and no touch fields here are updated.
     */
    void pressAt(int x, int y) {
        if (gameMain.currentState == 23) {
            PromoScreen.pointerDown(x, y);
        } else {
            // screen rotation is off
            boolean rotated = false;
            // Rotation is off, so tx and ty equal x and y, and makePoint returns them unchanged;
            // the same holds in releaseAt and moveAt.
            int tx = rotated ? y : x;
            int ty = rotated ? 480 - (x + 1) : y;
            rawX = tx;
            rawY = ty;
            int pt[] = makePoint(tx, ty);
            tx = pt[0];
            ty = pt[1];
            touchXPos = tx;
            touchYPos = ty;

            touchState = 2;
            // Only a press hit-tests the regions at once, which sets the selection before the next
            // update; moves and releases wait for the mode handler.
            hitTestRegion(touchXPos, touchYPos);
        }
    }

    /**
     * Stores the release point as touchState 1; the handlers run by the next update() act on it.
     */
    void releaseAt(int x, int y) {
        if (gameMain.currentState == 23) {
            PromoScreen.pointerUp(x, y);
        } else {
            // screen rotation is off
            boolean rotated = false;
            int tx = rotated ? y : x;
            int ty = rotated ? 480 - (x + 1) : y;
            rawX = tx;
            rawY = ty;
            int pt[] = makePoint(tx, ty);
            tx = pt[0];
            ty = pt[1];
            touchXPos = tx;
            touchYPos = ty;

            touchState = 1;
        }
    }

    /**
     * Moves keep touchState at 0 until the next event, so hold and scroll logic runs again on each
     * update while the finger stays still.
     */
    void moveAt(int x, int y) {
        if (gameMain.currentState == 23) {
            PromoScreen.pointerMove(x, y);
        } else {
            // screen rotation is off
            boolean rotated = false;
            int tx = rotated ? y : x;
            int ty = rotated ? 480 - (x + 1) : y;
            rawX = tx;
            rawY = ty;
            int pt[] = makePoint(tx, ty);
            tx = pt[0];
            ty = pt[1];
            touchXPos = tx;
            touchYPos = ty;

            touchState = 0;
        }
    }

    /**
     * Checks rows from 13 down to 0, so the row with the higher index wins where boxes overlap;
     * once a row has taken the touch, later rows fall into their "outside" branch.
     */
    public void handleButtonTouch(int x, int y) {
        // Focus ages even when there is no touch, so a tap's focus still ends after one call.
        tickFocus();
        if (touchState == -1) {
            return;
        }
        boolean handled = false;
        for (int i = buttons.length - 1; i >= 0; i--) {
            int mode = buttons[i][6];
            if (!isButtonActive(i)) {
                continue;
            }
            switch (mode) {
                case 0:
                    // In state 16, a type-0 button scrolls instead of pressing its key. Each call
                    // while the touch stays a move adds the clamped offset to pauseCounter, for
                    // example a move from y 200 to 230 gives 30, clamped to 10.
                    if (gameMain.currentState == 16) {
                        if (!handled && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                            if (touchState == 1) {
                                touchState = -1;
                                dragOffset = 0;
                                dragStart = -1;
                                clearTouch();
                                handled = true;
                            } else if (touchState == 2) {
                                dragStart = touchYPos;
                                handled = true;
                            } else {
                                if (touchState == 0) {
                                    if (dragStart != -1) {
                                        dragOffset = touchYPos - dragStart;
                                    }
                                    if (dragOffset > 0) {
                                        dragOffset = dragOffset > 10 ? 10 : dragOffset;
                                    } else {
                                        dragOffset = dragOffset < -10 ? -10 : dragOffset;
                                    }
                                    gameMain.pauseCounter += dragOffset;
                                }
                                handled = true;
                            }
                        }
                        break;
                    }
                    // Hold button: a press or move inside holds its key, and a release inside lets
                    // go and uses up the touch.
                    if (!handled && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                        if (touchState == 1) {
                            releaseKey(buttons[i][4]);
                            touchState = -1;
                            buttons[i][5] = 1;
                            clearTouch();
                            handled = true;
                        } else if (touchState == 2 || touchState == 0) {
                            // Only the first frame inside presses the key; later frames keep state
                            // 2 without pressing it again.
                            if (buttons[i][5] != 2) {
                                pressKey(buttons[i][4]);
                            }
                            setFocus(i);
                            buttons[i][5] = 2;
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        // Sliding off a held button, or another row taking the touch, releases its
                        // key.
                        if (buttons[i][5] == 2) {
                            releaseKey(buttons[i][4]);
                        }
                        buttons[i][5] = 1;
                    }
                    break;
                // Release button: fires on a release inside, as a one-frame press through
                // queueRelease, and shows the tap focus.
                case 1:
                    if (!handled && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                        if (touchState == 1) {
                            pressKey(buttons[i][4]);
                            clearTouch();
                            buttons[i][5] = 1;
                            queueRelease(buttons[i][4]);
                            setFocus(i);
                            handled = true;
                        } else if (touchState == 2 || touchState == 0) {
                            setFocus(i);
                            buttons[i][5] = 2;
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        buttons[i][5] = 1;
                    }
                    break;
                // Press button: fires on a press inside. clearTouch sets touchState to -1, so the
                // check below then only marks the touch as handled, and the row stays in state 1.
                case 2:
                    if (!handled && x >= buttons[i][0] && x <= buttons[i][0] + buttons[i][2] && y >= buttons[i][1] && y <= buttons[i][1] + buttons[i][3]) {
                        if (touchState == 2) {
                            pressKey(buttons[i][4]);
                            clearTouch();
                            queueRelease(buttons[i][4]);
                            buttons[i][5] = 1;
                        }
                        if (touchState == 2 || touchState == 0) {
                            setFocus(i);
                            buttons[i][5] = 2;
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        buttons[i][5] = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Writes column 0 of the drawing values, which drawButton passes first to drawFrame.
     */
    public void setButtonX(int id, int x) {
        buttonBounds[id][0] = x;
    }

    /**
     * Returns the first region that contains the point, testing the left and top edges
     * inclusively, or -1. On a press or move it selects the region. On a release it fires the
     * region's key only if the same region was selected earlier.
     */
    public int hitTestRegion(int x, int y) {
        if (touchState == -1) {
            return -1;
        }
        int off = 0;
        int hit = -1;
        for (int i = 0; i < regionCount; i++) {
            int rx = hitRegions[off + 0];
            int ry = hitRegions[off + 1];
            int rw = hitRegions[off + 2];
            int rh = hitRegions[off + 3];
            off += 5;
            // Regions are tested in the order they were added, and the first match wins.
            if (x >= rx && y >= ry && x < rx + rw && y < ry + rh) {
                hit = i;
                break;
            }
        }
        if (hit >= 0) {
            switch (touchState) {
                case 2:
                case 0:
                    hitRegion = hit;
                    setSelection(hit);
                    return hit;
                // A release fires only if it ends in the region the press or move selected and
                // lies strictly inside it; a release exactly on x == rx selects on press but never
                // fires.
                case 1:
                    if (hitRegion == hit) {
                        int rx = hitRegions[(hit * 5) + 0];
                        int ry = hitRegions[(hit * 5) + 1];
                        int rw = hitRegions[(hit * 5) + 2];
                        int rh = hitRegions[(hit * 5) + 3];
                        if (touchXPos > rx && touchYPos > ry && touchXPos < rx + rw && touchYPos < ry + rh) {
                            applySelection(hit);
                            pressKey(hitRegions[(hit * 5) + 4]);
                            queueRelease(hitRegions[(hit * 5) + 4]);
                        }
                        return hit;
                    }
                    // A release over a different region uses up the touch without firing anything.
                    clearTouch();
                    return hit;
                case -1:
                    return hit;
            }
        } else if (hitRegion >= 0) {
            hitRegion = hit;
            clearSelection();
            return hit;
        }
        return hit;
    }

    /**
     * Updates highlight bits from the current touch; it returns at once when no hotspots are
     * registered.
     */
    public void handleHotspotTouch(int x, int y) {
        if (hotspotCount == 0) {
            return;
        }
        touchX = x;
        touchY = y;
        hoveredHotspot = -1;
        pressedHotspot = -1;
        switch (touchState) {
            // Press or move: only the first touchable hotspot under the point, in id order, gets
            // bit 4; every other touchable one loses it.
            case 2:
            case 0:
                boolean found = false;
                int off = 0;
                lastTouchMode = touchState;
                for (int i = 0; i < hotspotCount; i++) {
                    if ((hotspots[off + 5] & 1) != 0 && (hotspots[off + 5] & 2) != 0) {
                        int id = hotspots[off + 0];
                        int rx = hotspots[off + 1];
                        int ry = hotspots[off + 2];
                        int rw = hotspots[off + 3];
                        int rh = hotspots[off + 4];
                        if (found) {
                            hotspots[off + 5] &= -5;
                        } else if (!found && pointInRect(x, y, rx, ry, rw, rh)) {
                            hotspots[off + 5] |= 4;
                            found = true;
                            hoveredHotspot = i;
                        } else {
                            hotspots[off + 5] &= -5;
                        }
                    }
                    off += 6;
                }
                break;
            // Release: takes the id of the first touchable hotspot under the point, clears all
            // highlights and uses up the touch if one was hit.
            case 1:
                lastTouchMode = touchState;
                off = 0;
                for (int i = 0; i < hotspotCount; i++) {
                    if (pressedHotspot < 0 && (hotspots[off + 5] & 1) != 0 && (hotspots[off + 5] & 2) != 0 && pointInRect(x, y, hotspots[off + 1], hotspots[off + 2], hotspots[off + 3], hotspots[off + 4])) {
                        pressedHotspot = hotspots[off + 0];
                    }
                    hotspots[off + 5] &= -5;
                    off += 6;
                }
                if (pressedHotspot >= 0) {
                    clearTouch();
                }
                break;
            // With no touch, highlights are cleared once; later calls with no touch do nothing
            // until a touch event happens again.
            case -1:
                if (lastTouchMode != -1) {
                    lastTouchMode = -1;
                    off = 0;
                    for (int i = 0; i < hotspotCount; i++) {
                        hotspots[off + 5] &= -5;
                        off += 6;
                    }
                }
                break;
        }
    }

    /**
     * Returns a new two-element array each call; the press, release and move handlers read it back
     * as x and y.
     */
    public int[] makePoint(int x, int y) {
        return new int[] {
            x,
            y};
    }

    public boolean isButtonActive(int button) {
        return buttons[button][5] > 0;
    }

    public void resetButton(int button) {
        buttons[button][5] = 0;
    }

    /**
     * A held row, or the row tapped on the last call that is still idle.
     */
    public boolean isButtonFocused(int button) {
        return buttons[button][5] == 2 || (button == focusedButton && buttons[button][5] == 1 && focusTimer > 0);
    }

    public boolean isHotspotHighlighted(int id) {
        return isHotspotFlagSet(id, 4);
    }

    /**
     * A focused button is drawn with the stored mode plus 1.
     */
    public void drawButton(Graphics g, int id) {
        if (buttonRenderers[id] != null) {
            if (!isButtonFocused(id)) {
                buttonRenderers[id].drawFrame(g, buttonBounds[id][0], buttonBounds[id][1], buttonBounds[id][2], buttonBounds[id][3]);
            } else {
                buttonRenderers[id].drawFrame(g, buttonBounds[id][0] + 1, buttonBounds[id][1], buttonBounds[id][2], buttonBounds[id][3]);
            }
        }
    }

    /**
     * Resets the pad state for a new menu. Hotspot 10000 covers (-80, 160) to (320, 560), whose
     * centre (120, 360) is the centre used by computeDirectionKey.
     */
    public void showMenu(int mode) {
        active = false;
        activeKey = -1;
        lastKey = -1;
        TouchMenu.keyMode = mode;
        TouchMenu.wideAngle = false;
        addHotspot(10000, -80, 160, 400, 400);
    }

    /**
     * All key output goes through these two calls; the true argument is passed unchanged to the
     * engine.
     */
    public void pressKey(int key) {
        gameMain.setFlagsOn(key, true);
    }

    public void releaseKey(int key) {
        gameMain.setFlagsOff(key, true);
    }

    /**
     * Menu active: region 0 picks row 0 and any other region row 1. State 7 is paged, so index 2,
     * pageRows 5 and region 3 give item 13. Otherwise the region is an offset from cursorIndex.
     */
    public void setSelection(int index) {
        if (gameMain.menuActive) {
            gameMain.cursorRow = index == 0 ? 0 : 1;
            gameMain.cursor = gameMain.cursorRow;
        } else if (gameMain.currentState == 7) {
            gameMain.itemIndex = gameMain.index * gameMain.pageRows + index;
        } else {
            gameMain.itemIndex = gameMain.cursorIndex + index;
        }
    }

    /**
     * Same mapping as setSelection; hitTestRegion calls this one only when a release fires.
     */
    public void applySelection(int index) {
        if (gameMain.menuActive) {
            gameMain.cursorRow = index == 0 ? 0 : 1;
            gameMain.cursor = gameMain.cursorRow;
        } else if (gameMain.currentState == 7) {
            gameMain.itemIndex = gameMain.index * gameMain.pageRows + index;
        } else {
            gameMain.itemIndex = gameMain.cursorIndex + index;
        }
    }

    /**
     * Makes a button of type 0 that holds its key while touched.
     */
    public void setButtonEnabled(int button, int x, int y, int w, int h) {
        setButton(button, x, y, w, h, 1);
    }

    /**
     * A call once 20 regions exist does nothing.
     */
    public void addRegion(int x, int y, int w, int h, int keyCode) {
        if (regionCount >= 20) {
            return;
        }
        int off = regionCount * 5;
        hitRegions[off + 0] = x;
        hitRegions[off + 1] = y;
        hitRegions[off + 2] = w;
        hitRegions[off + 3] = h;
        hitRegions[off + 4] = keyCode;
        regionCount++;
    }

    /**
     * Reuses the slot that has the same id, then a slot whose bit 1 is clear, and only then adds a
     * new slot. With 20 slots in use the hotspot is not added, but the table is still sorted.
     */
    public void addHotspot(int id, int x, int y, int w, int h) {
        int slot = -1;
        int off = 0;
        for (int i = 0; i < hotspotCount; i++) {
            if (hotspots[off + 0] == id) {
                slot = i;
                break;
            }
            off += 6;
        }
        if (slot == -1) {
            off = 0;
            for (int i = 0; i < hotspotCount; i++) {
                if ((hotspots[off + 5] & 1) == 0) {
                    slot = i;
                    break;
                }
                off += 6;
            }
        }
        if (slot == -1 && hotspotCount < 20) {
            slot = hotspotCount;
            hotspotCount++;
        }
        if (slot >= 0) {
            int base = slot * 6;
            hotspots[base + 0] = id;
            hotspots[base + 1] = x;
            hotspots[base + 2] = y;
            hotspots[base + 3] = w;
            hotspots[base + 4] = h;
            // Flags 3: used and touchable, not highlighted.
            hotspots[base + 5] = 3;
        }
        // Sorting after each change keeps findHotspot's binary search valid.
        sortHotspots();
    }

    /**
     * Sets the touch box and type and makes the row active (state 1), but keeps the key code.
     */
    public void setButton(int button, int x, int y, int w, int h, int type) {
        buttons[button][0] = x;
        buttons[button][1] = y;
        buttons[button][2] = w;
        buttons[button][3] = h;
        buttons[button][5] = 1;
        buttons[button][6] = type;
    }

    /**
     * Layout for mode 15, chosen by sub-state; update() calls refreshSoftKeys right after this.
     */
    void buildScreenState() {
        int sub = getSubState();
        // A cutscene that can be skipped gets the right soft key.
        if (gameMain.activeCutscene != null && gameMain.activeCutscene.wantsSkip) {
            setSoftKeys(false, true);
            refreshSoftKeys();
        }
        // Sub-state 0: the whole 854 by 480 area is one hold button for key 53.
        if (sub == 0) {
            setButtonEnabled(5, 0, 0, 854, 480);
        } else if (sub == 1) {
            // Sub-state 1 is only returned when activeCutscene is not null, so this read has an
            // object; sceneId -1 gets no pad.
            if (gameMain.activeCutscene.sceneId != -1) {
                openMainMenu();
                setActive(true);
            }
        } else if (sub == 2) {
            setButtonRenderer(4, gameMain.actorPool[43], 48, 142, 240, 0, 0);
            setButtonRenderer(6, gameMain.actorPool[43], 46, 711, 240, 0, 0);
        } else if (sub == 3) {
            setButtonRenderer(5, gameMain.actorPool[43], 16, 854, 480, 0, 0);
        } else if (sub == 4 || sub == 5 || sub == 6) {
            openMainMenu();
            setActive(true);
            if (sub == 4 || sub == 6) {
                setButtonRenderer(5, gameMain.actorPool[43], 16, 854, 480, 0, 0);
                setButtonRenderer(0, gameMain.actorPool[43], 33, 854, 480, 0, 1);
            }
            if (sub != 5 && sub != 6) {
                setButtonRenderer(11, gameMain.actorPool[43], 14, 854, 480, 0, 1);
            }
            addSoftKey(10, 2, 6, 0);
        }
        // Inhibiting after addSoftKey(12) stops the refreshSoftKeys call that follows from
        // removing or replacing button 12.
        setInhibited(true);
        addSoftKey(12, 0, 4, 1);
    }

    void updateAndDraw() {
        processTouch();
        processHotspots();
    }

    /**
     * Mode 4 layout: the whole area is button 5, a hold button for key 53.
     */
    void resetLayout() {
        setButtonEnabled(5, 0, 0, 854, 480);
    }

    void updateHotspots() {
        processTouch();
    }

    /**
     * Marks the touch as used: after this the handlers ignore it until a new pointer event
     * arrives.
     */
    public void clearTouch() {
        touchXPos = -9999;
        touchYPos = -9999;
        rawX = -9999;
        rawY = -9999;
        touchState = -1;
        repeatDelay = -1;
    }

    /**
     * Frame step; queued releases must come first so that a tap from the last frame lasts exactly
     * one frame.
     */
    public void update() {
        if (hasPendingRelease) {
            hasPendingRelease = false;
            for (int i = 0; i < 14; i++) {
                if (pendingRelease[i]) {
                    releaseKey(buttons[i][4]);
                    touchState = -1;
                    pendingRelease[i] = false;
                }
            }
        }
        // On a change everything is cleared and rebuilt, and soft keys, inhibit, drag and the pad
        // are reset, before the mode's layout is built below.
        stateChanged = checkStateChanged();
        if (stateChanged) {
            clearTouch();
            clearRegions();
            clearButtons();
            clearHotspots();
            clearItems();
            refreshGame();
            setSoftKeys(false, false);
            setInhibited(false);
            resetButtons();
            disableDrag();
            resetDrag();
            setActive(false);
            // Menu regions come from the engine's cell cache, one per row, and are rebuilt only
            // when the sub-state or map id changed.
            if (needsRefresh) {
                new StringBuffer().append("init touch for menu: ").append(
                    getOptionCount()).toString();
                setRegions(getOptionCount(), getOptions());
                needsRefresh = false;
            }
        } else if (repeatDelay >= 0) {
            repeatDelay--;
        }
        // Every mode follows one pattern: build the layout on a change or when pressRequested,
        // refresh soft keys, and then, if repeatDelay is negative, handle the touch and turn
        // hotspot hover or release into pad taps through releaseHotspot.
        switch (screenMode) {
            case 3:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenThree();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenThree();
                    // A tap fires when the hover leaves a valid hotspot, as well as on release
                    // over one.
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 13:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenThirteen();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenThirteen();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 11:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenEleven();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenEleven();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 21:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenTwentyOne();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenTwentyOne();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 16:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenSixteen();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenSixteen();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 20:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenTwenty();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenTwenty();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 4:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    resetLayout();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    updateHotspots();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 6:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenSix();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    exitScreenSix();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 15:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    // Mode 15 is the only case that also runs the hotspot handler, so only this
                    // mode updates the pad highlight and touchX/touchY.
                    buildScreenState();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    updateAndDraw();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            case 7:
                if (stateChanged || pressRequested) {
                    if (stateChanged) {
                        wasPressed = false;
                    } else if (pressRequested) {
                        wasPressed = true;
                    }
                    if (pressRequested) {
                        pressRequested = false;
                    }
                    enterScreenFour();
                    refreshSoftKeys();
                }
                if (repeatDelay < 0) {
                    // Mode 7 turns horizontal swipes into keys; enterScreenFour turned on drag
                    // tracking for it.
                    handleSwipeScreen();
                    if (lastHoveredHotspot != hoveredHotspot) {
                        if (lastHoveredHotspot >= 0) {
                            releaseHotspot();
                        }
                        lastHoveredHotspot = hoveredHotspot;
                    }
                    if (pressedHotspot >= 0) {
                        releaseHotspot();
                        pressedHotspot = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Runs after the mode handler, so this frame's drag is seen by the next frame's swipe
        // check.
        if (dragEnabled) {
            updateDrag(touchXPos, touchYPos);
        }
        // Pad keys held for keyMode 0 follow the highlight the mode 15 handler just set.
        if (active) {
            updateKeyHighlight();
        }
    }

    public void resetButtons() {
        for (int i = 0; i < buttons.length; i++) {
            resetButton(i);
        }
    }

    public void processTouch() {
        handleButtonTouch(touchXPos, touchYPos);
    }

    /**
     * Clears every column except the key code in column 4, which queueRelease and the press paths
     * look up by row.
     */
    public void clearButtons() {
        for (int i = 0; i < buttons.length; i++) {
            buttonRenderers[i] = null;
            for (int j = 0; j < buttons[i].length; j++) {
                if (j != 4) {
                    buttons[i][j] = 0;
                }
            }
        }
    }

    /**
     * Only resets the count; old entries stay in hitRegions but are never read.
     */
    public void clearRegions() {
        regionCount = 0;
        hitRegion = -1;
    }

    public int hitTest() {
        return hitTestRegion(touchXPos, touchYPos);
    }

    public void clearHotspots() {
        hotspotCount = 0;
    }

    public void processHotspots() {
        handleHotspotTouch(touchXPos, touchYPos);
    }

    /**
     * Only the first itemCount entries are cleared.
     */
    public void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            items[i] = null;
        }
        itemCount = 0;
        lastItem = null;
    }

    /**
     * Enabling also resets the drag, so no old end point counts as a swipe.
     */
    public void enableDrag() {
        dragEnabled = true;
        resetDrag();
    }

    public void disableDrag() {
        dragEnabled = false;
    }

    /**
     * Uses -1 instead of -9999; with dragPhase -1 the next move or press starts a new drag.
     */
    public void resetDrag() {
        dragStartX = -1;
        dragStartY = -1;
        dragPhase = -1;
        dragEndX = -1;
        dragEndY = -1;
    }

    /**
     * A move counts as a drag when either coordinate differs from the start, so a purely
     * horizontal or vertical motion is a drag too.
     */
    public boolean isDragging() {
        return touchState == 0 && (dragStartX != dragEndX || dragStartY != dragEndY);
    }

    /**
     * Pad menu in keyMode 0, where the key is held for as long as the finger is on the pad.
     */
    public void openMainMenu() {
        showMenu(0);
    }

    /**
     * keyMode 0 only: while hotspot 10000 is highlighted the direction is worked out each frame;
     * when it changes, the old key is released and the new one pressed, and when the finger
     * leaves, everything held is released.
     */
    public void updateKeyHighlight() {
        if (!active || !active || keyMode != 0) {
            return;
        }
        if (isHotspotHighlighted(10000)) {
            activeKey = computeDirectionKey();
            if (lastKey != activeKey) {
                if (lastKey >= 0) {
                    releaseKey(lastKey);
                }
                lastKey = activeKey;
                if (activeKey >= 0) {
                    pressKey(activeKey);
                }
            }
        } else {
            if (activeKey >= 0) {
                releaseKey(activeKey);
            }
            if (lastKey >= 0) {
                releaseKey(lastKey);
            }
            activeKey = -1;
            lastKey = -1;
        }
    }

    /**
     * For modes other than 0, one tap of the current direction is pressed and queued for release;
     * activeKey is then cleared, because no key stays held.
     */
    public void releaseHotspot() {
        if (!active) {
            return;
        }
        if (active && keyMode != 0) {
            activeKey = computeDirectionKey();
            if (activeKey >= 0) {
                pressKey(activeKey);
                queueRelease(activeKey);
            }
        }
        activeKey = -1;
    }

    /**
     * Which soft key state 16 shows depends on tileStride: 18 or 6 gives the left key, any other
     * value the right.
     */
    void enterScreenSixteen() {
        if (gameMain.tileStride == 18 || gameMain.tileStride == 6) {
            setSoftKeys(true, false);
        } else {
            setSoftKeys(false, true);
        }
        refreshSoftKeys();
    }

    void exitScreenSixteen() {
        processTouch();
    }

    /**
     * No buttons while a menu is active. States 17 and 18 get one full-screen hold button and
     * return before the soft keys are set; otherwise the right key is shown only when canContinue
     * is false.
     */
    void enterScreenTwentyOne() {
        if (gameMain.menuActive) {
            return;
        }
        if (gameMain.currentState == 17 || gameMain.currentState == 18) {
            setButtonEnabled(5, 0, 0, 854, 480);
            return;
        }
        setInhibited(false);
        if (gameMain.canContinue) {
            setSoftKeys(true, false);
        } else {
            setSoftKeys(true, true);
        }
        refreshSoftKeys();
    }

    void exitScreenTwentyOne() {
        processTouch();
    }

    /**
     * Soft keys 2 and 8 come from frameMapA row 8, cells 2 and 3, and use type 0.
     */
    void enterScreenThirteen() {
        setSoftKeys(false, true);
        refreshSoftKeys();
        addSoftKey(2, 8, 2, 0);
        addSoftKey(8, 8, 3, 0);
    }

    void exitScreenThirteen() {
        processTouch();
    }

    /**
     * States 12 and 14 show the right soft key; other states in mode 11 show none.
     */
    void enterScreenEleven() {
        if (gameMain.currentState == 12 || gameMain.currentState == 14) {
            setSoftKeys(false, true);
        } else {
            setSoftKeys(false, false);
        }
        refreshSoftKeys();
    }

    /**
     * Buttons are processed before regions, so a button's clearTouch can use up the touch before
     * hitTest sees it.
     */
    void exitScreenEleven() {
        processTouch();
        hitTest();
    }

    void enterScreenSix() {
        if (gameMain.menuActive) {
            setSoftKeys(false, false);
        } else {
            setSoftKeys(false, true);
        }
        refreshSoftKeys();
    }

    /**
     * While a soft key is held or focused, the menu selection is cleared instead of hit-testing
     * regions, so a soft key tap over a region does not pick it.
     */
    void exitScreenSix() {
        processTouch();
        if (isButtonFocused(12) || isButtonFocused(13)) {
            hitRegion = -1;
            clearSelection();
        } else {
            hitTest();
        }
    }

    /**
     * When a menu is active, nothing is built, so only buttons set elsewhere respond.
     */
    void enterScreenTwenty() {
        if (!gameMain.menuActive) {
            setInhibited(false);
            setSoftKeys(true, true);
            refreshSoftKeys();
        }
    }

    void exitScreenTwenty() {
        processTouch();
        hitTest();
    }

    /**
     * Mode 7: right soft key, three type-1 buttons from frameMapA rows 8 and 7, and drag tracking
     * for swipes.
     */
    void enterScreenFour() {
        setSoftKeys(false, true);
        refreshSoftKeys();
        addSoftKey(4, 8, 0, 1);
        addSoftKey(6, 8, 1, 1);
        addSoftKey(5, 7, 2, 1);
        enableDrag();
    }

    /**
     * A horizontal swipe of more than 30 pixels with both ends on screen sends one tap: a start at
     * x 100 and an end at 140 give 40, which sends key 52, and the opposite direction sends 54.
     * Resetting the drag makes the next swipe start from the finger's new point.
     */
    void handleSwipeScreen() {
        processTouch();
        if (!isDragging()) {
            return;
        }
        int screenBounds[] = {
            0, 0, 854, 480};
        if (gameMain.isInBounds(dragEndX, dragEndY, screenBounds) && gameMain.isInBounds(dragStartX, dragStartY, screenBounds)) {
            // Only horizontal distance counts; vertical motion makes isDragging true but never
            // fires a key.
            if (dragEndX - dragStartX > 30) {
                pressKey(52);
                queueRelease(52);
                resetDrag();
            } else if (dragStartX - dragEndX > 30) {
                pressKey(54);
                queueRelease(54);
                resetDrag();
            }
        }
    }

    /**
     * With a menu active, only soft keys are set up; otherwise one full-screen hold button for key
     * 53.
     */
    void enterScreenThree() {
        if (gameMain.menuActive) {
            setSoftKeys(false, false);
            refreshSoftKeys();
        } else {
            setButtonEnabled(5, 0, 0, 854, 480);
        }
    }

    void exitScreenThree() {
        processTouch();
        hitTest();
    }

    // Maps the touch offset from the pad centre (120, 360) to a direction key code.
    public int computeDirectionKey() {
        // Uses touchX and touchY, which only handleHotspotTouch sets, not touchXPos.
        int dy = touchY - 360;
        int dx = touchX - 120;
        boolean yNeg = dy < 0;
        boolean xNeg = dx < 0;
        int quadrant;
        // Rotates the offset into the quadrant where both parts are non-negative and notes which
        // group of three keys to use: both negative gives 6, x negative 3, y negative 9 and
        // neither 0.
        if (xNeg && yNeg) {
            dx = -dx;
            dy = -dy;
            quadrant = 6;
        } else if (xNeg) {
            int swap = -dx;
            dx = dy;
            dy = swap;
            quadrant = 3;
        } else if (yNeg) {
            int swap = dx;
            dx = -dy;
            dy = swap;
            quadrant = 9;
        } else {
            quadrant = 0;
        }
        int threshold;
        // Dead zone: a touch less than 20 pixels from the centre on both axes gives no key.
        if (dx < 20 && dy < 20) {
            return -1;
        }
        // When dx is 0 the touch lies straight along the rotated dy axis, so the third key of the
        // group is returned.
        if (dx != 0) {
            threshold = (dy << 8) / dx;
            // The ratio dy/dx is kept in 8.8 fixed point and squared, so the value is tan² of the
            // angle times 256. For dx 30 and dy 40 the ratio is 341 and the square is 454, which
            // picks the middle key.
            threshold = (int) Math.min((long) threshold * threshold >> 8, Integer.MAX_VALUE);
        } else {
            return directionKeys[quadrant + 2];
        }
        // Wide mode has only one limit, 426, about 1.66 in tan², so each quadrant is split into
        // two sectors.
        if (wideAngle) {
            if (threshold > 426) {
                return directionKeys[quadrant + 2];
            }
            return directionKeys[quadrant];
        }
        // 768 is tan² 3, an angle above 60 degrees, and 85 is about tan² 1/3, an angle above 30
        // degrees, so each quadrant is split into three 30-degree sectors.
        if (threshold > 768) {
            return directionKeys[quadrant + 2];
        }
        if (threshold > 85) {
            return directionKeys[quadrant + 1];
        }
        return directionKeys[quadrant];
    }

    public int getActiveKey() {
        return activeKey;
    }

    /**
     * Groups engine states that share a layout: 8 and 10 become 6, 11 and 12 become 11, 17 and 18
     * become 21, and 14 becomes 13; all others stay as they are.
     */
    public int getScreenMode() {
        switch (gameMain.currentState) {
            case 8:
            case 10:
                return 6;
            case 11:
            case 12:
                return 11;
            case 17:
            case 18:
                return 21;
            case 14:
                return 13;
        }
        return gameMain.currentState;
    }

    /**
     * The value goes into checkStateChanged and into the layout choice in buildScreenState and the
     * other builders.
     */
    public int getSubState() {
        switch (gameMain.currentState) {
            case 3:
            case 6:
            case 8:
                if (gameMain.menuActive) {
                    return 0;
                }
                return 1;
        }
        // State 15 checks are in priority order: a ready dialog, scene 5, a cutscene still
        // pending, retreat, player state 73, then the boss check. A state 15 that matches none of
        // these falls through to 4.
        if (gameMain.currentState == 15) {
            if (gameMain.dialog != null && gameMain.dialog.isReady()) {
                return 0;
            }
            if (gameMain.activeCutscene != null && gameMain.activeCutscene.sceneId == 5) {
                return 3;
            }
            if (gameMain.activeCutscene != null && !gameMain.activeCutscene.toggled && !ScriptTask.justBound) {
                return 1;
            }
            if (gameMain.player.isRetreating()) {
                return 5;
            }
            if (gameMain.player.state == 73) {
                return 2;
            }
            if (gameMain.isBossState()) {
                return 6;
            }
        }
        // Mode 11 covers states 11 and 12 but tests 12 and 14 here, so state 11 gives 0 and state
        // 12 gives 1.
        if (getScreenMode() == 11) {
            if (gameMain.currentState == 12 || gameMain.currentState == 14) {
                return 1;
            }
            return 0;
        }
        if (getScreenMode() == 21) {
            return gameMain.currentState == 17 ? 1 : 0;
        }
        return 4;
    }

    /**
     * A change of map counts as a state change and rebuilds the menu regions.
     */
    public int getExtraState() {
        return gameMain.mapId;
    }

    public void refreshGame() {
        gameMain.clearKeyState();
    }

    /**
     * Undoes setSelection: -1 for the menu row, or for the item index.
     */
    public void clearSelection() {
        if (gameMain.menuActive) {
            gameMain.cursorRow = -1;
            gameMain.cursor = gameMain.cursorRow;
        } else {
            gameMain.itemIndex = -1;
        }
    }

    /**
     * -1 when there is no cell cache, which makes setRegions build no regions.
     */
    public int getOptionCount() {
        return gameMain.cellCache != null ? gameMain.cellCache.length : -1;
    }

    public int[][] getOptions() {
        return gameMain.cellCache;
    }

    public void setInhibited(boolean value) {
        inhibited = value;
    }

    /**
     * Reads frameMapA[mapId][cell]: column 5 picks the layer through Tables.indexMap, column 6 is
     * the mode, and columns 2 and 3 are the position; the width is always 0.
     */
    public void addSoftKey(int id, int mapId, int cell, int type) {
        setButtonRenderer(id, gameMain.mapLayers[Tables.indexMap[gameMain.frameMapA[mapId][cell][5]]], gameMain.frameMapA[mapId][cell][6], gameMain.frameMapA[mapId][cell][2], gameMain.frameMapA[mapId][cell][3], 0, type);
    }

    /**
     * Writes the shared static flag that turns on the direction pad in update() and
     * releaseHotspot.
     */
    public void setActive(boolean value) {
        active = value;
    }
}
