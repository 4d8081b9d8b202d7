/*
 * Turns touch events into the key codes that GameScreen already handles, through one shared
 * instance obtained with getInstance. The touch callbacks only record the latest point and action
 * (press, move or release). update, run once per frame, rebuilds the layout whenever the menu
 * type, screen mode or body index changes. It then tests the stored touch against three kinds of
 * target: fourteen sprite buttons, up to twenty hit regions loaded from GameScreen.hitBoxes, and
 * up to twenty list entries, one of which serves as a circular direction pad. Most hits call
 * GameScreen.handleKey, and markPressed queues the matching releaseKey for the start of the next
 * update, so a tap becomes a key press lasting one frame.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public final class Engine {
    /**
     * Raised by onTouchDrag for any drag that arrives while GameScreen.hudSprite exists; this
     * class never lowers it.
     */
    public static boolean touchDown = false;
    private static GameScreen game;
    private static Engine instance;
    /**
     * Key codes for the direction pad, three per quadrant. computeSector adds 0, 1 or 2 to a
     * quadrant offset of 0, 3, 6 or 9, so the pad is cut into twelve sectors of roughly 30
     * degrees.
     */
    private static int[] sectorTable = new int[]{54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};
    /**
     * True while the pad entry built by buildList is live; the pad tracking at the end of update
     * and commitSelection do nothing while it is false.
     */
    public static boolean listActive = false;
    /**
     * Sector key currently under the finger on the pad, or -1.
     */
    private static int selectedIndex = -1;
    /**
     * Sector key last sent to handleKey. Keeping it lets a change of sector release the old key
     * before pressing the new one.
     */
    private static int lastSelected = -1;
    /**
     * buildList sets this to 0, which is the value under which update tracks the pad continuously.
     * commitSelection only fires a sector when it is non-zero.
     */
    private static int gestureMode = -1;
    private static boolean gestureFlag = false;
    /**
     * Number of regions stored in touchRegions, capped at 20 by loadRegions.
     */
    private int regionCount;
    /**
     * Region under the last press or move, or -1. A release only fires when it lands in this same
     * region.
     */
    private int selectedRegion;
    private int drawCount;
    /**
     * Menu type, screen mode and body index the current layout was built for. Any difference makes
     * update rebuild everything. Starting at -1 normally forces a rebuild on the first frame.
     */
    private int currentMenuType = -1;
    private int currentScreenMode = -1;
    private int currentBodyIndex = -1;
    private boolean menuChanged = true;
    /**
     * One flag per button slot, set by markPressed. At its start, update sends releaseKey for
     * every flagged slot, so a tap lasts until the next frame.
     */
    private boolean[] pressedKeys = new boolean[14];
    /**
     * True when some pressedKeys flag is set; it lets update skip the scan otherwise.
     */
    private boolean keysPending = false;
    /**
     * Touch handling in update runs only while this is negative. resetTouch sets it to -1, and
     * each frame without a layout change counts it down while it is zero or more. A value of n
     * therefore holds input off for n frames.
     */
    private int inputDelay = 0;
    private boolean pendingInit = false;
    /**
     * Set when the body index or screen mode changes. Only then does the rebuild reload hit
     * regions from GameScreen.hitBoxes, so a change of menu type alone leaves the regions cleared.
     */
    private boolean menuDirty = false;
    // per button: x, y, width, height, key code, state (0 off, 1 idle, 2 held), type
    private int[][] buttons = new int[][]{new int[]{-1, -1, -1, -1, 48, 0, 0, 0}, new int[]{-1, -1, -1, -1, 49, 0, 0, 0}, new int[]{-1, -1, -1, -1, 50, 0, 0, 0}, new int[]{-1, -1, -1, -1, 51, 0, 0, 0}, new int[]{-1, -1, -1, -1, 52, 0, 0, 0}, new int[]{-1, -1, -1, -1, 53, 0, 0, 0}, new int[]{-1, -1, -1, -1, 54, 0, 0, 0}, new int[]{-1, -1, -1, -1, 55, 0, 0, 0}, new int[]{-1, -1, -1, -1, 56, 0, 0, 0}, new int[]{-1, -1, -1, -1, 57, 0, 0, 0}, new int[]{-1, -1, -1, -1, 35, 0, 0, 0}, new int[]{-1, -1, -1, -1, 42, 0, 0, 0}, new int[]{-1, -1, -1, -1, -6, 0, 0, 0}, new int[]{-1, -1, -1, -1, -7, 0, 0, 0}};
    /**
     * Per slot: the sprite frame, x, y, and a last value that placeDrawable always sets to 0.
     * drawButton hands them to drawSprite in that order.
     */
    private int[][] drawParams = new int[][]{new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}, new int[]{-1, -1, -1, 0}};
    /**
     * Sheet each slot draws from. When it is null, drawButton draws nothing for that slot.
     */
    private SpriteSheet[] buttonSprites = new SpriteSheet[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    /**
     * State of the scroll drag on screen 16: the y where the press began (-1 when none), and the
     * last clamped step added to GameScreen.scrollOffset.
     */
    private int dragStartY = -1;
    private int scrollDelta = 0;
    /**
     * Slot last claimed by a touch, with a one-frame countdown. It lets isHeld keep the pressed
     * look for one more frame after a tap-on-release button goes back to idle.
     */
    private int heldSlot = -1;
    private int heldTimer = 0;
    /**
     * Twenty regions of five ints each: x, y, width, height, and the key sent on a release inside.
     */
    private int[] touchRegions = new int[100];
    // per entry: key, x, y, width, height, flags
    private int[] listEntries = new int[120];
    /**
     * Number of entries in use in listEntries, at most 20; buildList keeps them sorted by key for
     * findEntry.
     */
    private int listCount = 0;
    /**
     * Touch action seen by the last list pass. The initial -9999 ensures that the first idle pass
     * clears the touched flag.
     */
    private int lastTouchMode = -9999;
    private int lastTouchX = -9999;
    private int lastTouchY = -9999;
    /**
     * hitIndex is the list index under the finger this frame, and prevHitIndex is its value from
     * the previous frame, compared to notice when the finger leaves an entry. pressedEntry holds
     * the key, not the index, of an entry released on this frame, or -1.
     */
    private int hitIndex = -1;
    private int prevHitIndex = -1;
    private int pressedEntry = -1;
    private Callback[] listItems = new Callback[20];
    /**
     * Swipe gesture: start point, current point and state (0 while tracking, 1 when finished, -1
     * after a reset). Only the tracking in update changes them, and only while swipeActive is set.
     */
    private int swipeStartX = -9999;
    private int swipeStartY = -9999;
    private int swipeState = -1;
    private int swipeX = -9999;
    private int swipeY = -9999;
    private boolean swipeActive = false;
    /**
     * swipeRect is the gesture box moved to its top-left corner, with width and height that are
     * never negative. lastSwipe keeps the copy taken when a swipe ends on a release.
     */
    private int[] lastSwipe = new int[]{0, 0, 0, 0};
    private int[] swipeRect = new int[]{0, 0, 0, 0};
    /**
     * Which soft keys updateSoftKeys shows. backdropShown tells it to leave slot 12 alone, because
     * the current layout has put its own button there.
     */
    private boolean showLeft = false;
    private boolean showRight = false;
    private boolean backdropShown = false;
    // -1 none, 0 move, 1 release, 2 press
    private int touchAction = -1;
    /**
     * Last touch point. It is -9999 when there is none, far outside every rectangle this class
     * tests.
     */
    private int touchX;
    private int touchY;

    /**
     * Writes element 0 of the slot's draw parameters, which placeDrawable fills with the sprite
     * frame, so drawButton passes the value given here as the frame.
     */
    public final void setDrawX(int index, int x) {
        this.drawParams[index][0] = x;
    }

    /**
     * A held button draws the frame after its stored one, which gives it a pressed look. Slots
     * without a sprite, such as those set only through setButton, draw nothing.
     */
    public final void drawButton(Graphics g, int index) {
        if (this.buttonSprites[index] != null) {
            if (!this.isHeld(index)) {
                this.buttonSprites[index].drawSprite(g, this.drawParams[index][0], this.drawParams[index][1], this.drawParams[index][2], this.drawParams[index][3]);
            } else {
                this.buttonSprites[index].drawSprite(g, this.drawParams[index][0] + 1, this.drawParams[index][1], this.drawParams[index][2], this.drawParams[index][3]);
            }
        }
    }

    /**
     * True while the slot is in state 2. It is also true for one frame after setHeld once the slot
     * is idle again; the next updateButtons call clears heldTimer.
     */
    public final boolean isHeld(int index) {
        return this.buttons[index][5] == 2 || index == this.heldSlot && this.buttons[index][5] == 1 && this.heldTimer > 0;
    }

    /**
     * Creates the shared instance on first use. The GameScreen argument only matters on that first
     * call.
     */
    public static Engine getInstance(GameScreen gs) {
        if (instance == null) {
            instance = new Engine(gs);
        }
        return instance;
    }

    private Engine(GameScreen gs) {
        game = gs;
        this.touchX = -9999;
        this.touchY = -9999;
    }

    /**
     * Picks a layout variant for the current screen. Screens 3, 6 and 8 give 0 in game and 1
     * outside it. Screen 15 tests its cases in order, and the first match wins: a showing HUD
     * sprite gives 0, scene 5 gives 3, a script with toggleFlagA off while ScriptRunner is not
     * running gives 1, bouncing gives 5, core state 73 gives 2, and a character state gives 6.
     */
    public final int getScreenMode() {
        int mode;
        if (GameScreen.currentScreen != 3 && GameScreen.currentScreen != 6 && GameScreen.currentScreen != 8) {
            if (GameScreen.currentScreen == 15) {
                if (GameScreen.hudSprite != null && GameScreen.hudSprite.isShowing()) {
                    return 0;
                }
                if (ScriptRunner.sceneId == 5) {
                    return 3;
                }
                if (GameScreen.currentScript != null && !GameScreen.currentScript.toggleFlagA && !ScriptRunner.running) {
                    return 1;
                }
                if (GameScreen.gameCore.isBouncing()) {
                    return 5;
                }
                if (GameScreen.gameCore.state == 73) {
                    return 2;
                }
                if (GameScreen.isCharacterState()) {
                    return 6;
                }
            }
            // Falls back on getMenuType. Type 11 gives 1 only on screens 12 and 14, type 21 gives
            // 1 only on screen 17, and both give 0 otherwise. Every other type gives 4, which is
            // also where screen 15 lands when none of its checks match.
            mode = getMenuType() == 11 ? (GameScreen.currentScreen != 12 && GameScreen.currentScreen != 14 ? 0 : 1) : (getMenuType() == 21 ? (GameScreen.currentScreen != 17 ? 0 : 1) : 4);
        } else {
            mode = GameScreen.inGame ? 0 : 1;
        }
        return mode;
    }

    /**
     * Places a sprite button. Its touch rectangle comes from the frame's first sub-rectangle
     * shifted by (x, y) when the frame has one; otherwise it comes from the measured bounds. The
     * slot becomes idle with the given type and draws the frame at (x, y).
     */
    private void placeDrawable(int slot, SpriteSheet spriteSheet, int frame, int x, int y, int y2, int type) {
        int[] rect = new int[4];
        spriteSheet.measureSprite(rect, frame, x, y, 0);
        if (spriteSheet.countFrameSubs(frame) > 0) {
            int[] frameRect = new int[4];
            spriteSheet.readFrameRect(frame, 0, frameRect, 0);
            rect[0] = frameRect[0] + x;
            rect[1] = frameRect[1] + y;
            rect[2] = frameRect[2];
            rect[3] = frameRect[3];
        } else {
            int[] bounds = new int[4];
            spriteSheet.measureSprite(bounds, frame, x, y, 0);
            rect[0] = bounds[0];
            rect[1] = bounds[1];
            // The bounds arrive as two corners: (10, 20, 50, 44) gives width 40 and height 24.
            rect[2] = bounds[2] - bounds[0];
            rect[3] = bounds[3] - bounds[1];
        }
        // setButton marks the slot idle (state 1), which is what lets updateButtons test it.
        this.setButton(slot, rect[0], rect[1], rect[2], rect[3], type);
        this.buttonSprites[slot] = spriteSheet;
        this.drawParams[slot][0] = frame;
        this.drawParams[slot][1] = x;
        this.drawParams[slot][2] = y;
        this.drawParams[slot][3] = 0;
    }

    /**
     * Replaces the hit regions with the first 20 rows of regions, each holding x, y, width and
     * height; further rows are skipped. Every region sends key 53 when released on. A count of -1,
     * which getMenuLength gives when there are no hit boxes, loads nothing.
     */
    private void loadRegions(int count, int[][] regions) {
        this.clearRegions();
        for (int i = 0; i < count; ++i) {
            int x = regions[i][0];
            int y = regions[i][1];
            int width = regions[i][2];
            int height = regions[i][3];
            // touchRegions has room for exactly 20 regions of five ints each.
            if (this.regionCount >= 20) continue;
            int offset = this.regionCount * 5;
            this.touchRegions[offset] = x;
            this.touchRegions[offset + 1] = y;
            this.touchRegions[offset + 2] = width;
            this.touchRegions[offset + 3] = height;
            this.touchRegions[offset + 4] = 53;
            ++this.regionCount;
        }
        this.selectedRegion = -1;
    }

    private void setSoftKeys(boolean showLeft, boolean showRight) {
        this.showLeft = showLeft;
        this.showRight = showRight;
    }

    /**
     * Places or clears the two soft-key slots from sheet 11, following showLeft and showRight.
     * Slot 12 is anchored at (0, 240) and slot 13 at (320, 240), and both fire on release. Slot 12
     * is left as it is while backdropShown is set.
     */
    private void updateSoftKeys() {
        if (!this.backdropShown) {
            if (this.showLeft) {
                this.placeDrawable(12, GameScreen.sprites[11], 76, 0, 240, 0, 1);
            } else {
                this.resetButton(12);
            }
        }
        if (this.showRight) {
            this.placeDrawable(13, GameScreen.sprites[11], 74, 320, 240, 0, 1);
        } else {
            this.resetButton(13);
        }
    }

    /**
     * Sets a slot's rectangle and type and marks it idle, which makes updateButtons test it. The
     * key code at index 4 is kept.
     */
    private void setButton(int slot, int x, int y, int w, int h, int type) {
        this.buttons[slot][0] = x;
        this.buttons[slot][1] = y;
        this.buttons[slot][2] = w;
        this.buttons[slot][3] = h;
        this.buttons[slot][5] = 1;
        this.buttons[slot][6] = type;
    }

    /**
     * A slot takes part in hit testing while its state is above 0.
     */
    boolean isButtonActive(int slot) {
        return this.buttons[slot][5] > 0;
    }

    private void resetButton(int slot) {
        this.buttons[slot][5] = 0;
    }

    /**
     * Records the slot as the last one touched and starts the one-frame timer that isHeld reads.
     */
    private void setHeld(int slot) {
        this.heldSlot = slot;
        this.heldTimer = 1;
    }

    /**
     * Sets up the direction pad. It clears the pad's static state, then stores a list entry with
     * key 10000, flags 3, covering (-60, 60) to (180, 300). That is a 240 by 240 square centred on
     * (60, 180), the point computeSector measures from. The entry reuses an existing key-10000
     * entry, or else the first entry with flag 1 clear, or else appends when fewer than 20 are in
     * use. If none of these applies, no pad is made. Entries are then sorted by key.
     */
    private void buildList() {
        listActive = false;
        selectedIndex = -1;
        lastSelected = -1;
        gestureMode = 0;
        gestureFlag = false;
        int slot = -1;
        for (int i = 0; i < this.listCount; ++i) {
            int offset = i * 6;
            if (this.listEntries[offset] != 10000) continue;
            slot = i;
            break;
        }
        if (slot == -1) {
            for (int i = 0; i < this.listCount; ++i) {
                int offset = i * 6;
                if ((this.listEntries[offset + 5] & 1) != 0) continue;
                slot = i;
                break;
            }
        }
        if (slot == -1 && this.listCount < 20) {
            slot = this.listCount;
            ++this.listCount;
        }
        if (slot >= 0) {
            int offset = slot * 6;
            this.listEntries[offset] = 10000;
            this.listEntries[offset + 1] = -60;
            this.listEntries[offset + 2] = 60;
            this.listEntries[offset + 3] = 240;
            this.listEntries[offset + 4] = 240;
            // The case-15 list pass tests only entries with both flag 1 and flag 2 set; it adds
            // flag 4 while the finger is on an entry.
            this.listEntries[offset + 5] = 3;
        }
        // sort entries by key
        int[] data = new int[6];
        // Exchange sort, ascending by key: row i ends up holding the smallest remaining key. Whole
        // six-int rows are swapped through data, so the key-10000 pad entry usually ends up last,
        // ready for findEntry's binary search.
        for (int i = 0; i < this.listCount - 1; ++i) {
            int first = i * 6;
            int second = first + 6;
            for (int j = i + 1; j < this.listCount; ++j) {
                if (this.listEntries[first] > this.listEntries[second]) {
                    System.arraycopy(this.listEntries, first, data, 0, 6);
                    System.arraycopy(this.listEntries, second, this.listEntries, first, 6);
                    System.arraycopy(data, 0, this.listEntries, second, 6);
                }
                second += 6;
            }
        }
    }

    /**
     * While the pad is live, fires the sector under lastTouchX and lastTouchY as a one-frame key,
     * but only when gestureMode is non-zero; it always ends with no sector selected. With
     * gestureMode at 0, as buildList leaves it, the continuous tracking at the end of update
     * drives the pad instead.
     */
    private void commitSelection() {
        if (listActive) {
            if (listActive && gestureMode != 0 && (selectedIndex = this.computeSector()) >= 0) {
                GameScreen.handleKey(selectedIndex);
                this.markPressed(selectedIndex);
            }
            selectedIndex = -1;
        }
    }

    /**
     * Maps the last list touch to a pad key. The offset from (60, 180) is folded into one
     * quadrant, giving base and across as lengths that are never negative, and a table offset of
     * 0, 3, 6 or 9. squared approximates 256 times (across/base) squared. The limits 85 and 768
     * are about 256/3 and 256*3, the squared tangents of 30 and 60 degrees.
     */
    private int computeSector() {
        int dy = this.lastTouchY - 180;
        int dx = this.lastTouchX - 60;
        int base;
        int across;
        int quadrant;
        if (dx < 0 && dy < 0) {
            base = -dx;
            across = -dy;
            quadrant = 6;
        } else if (dx < 0) {
            across = -dx;
            base = dy;
            quadrant = 3;
        } else if (dy < 0) {
            base = -dy;
            across = dx;
            quadrant = 9;
        } else {
            base = dx;
            across = dy;
            quadrant = 0;
        }
        int sector;
        // The dead zone is a square. (70, 190) gives base 10 and across 10, so the result is -1.
        // (85, 180) gives base 25, which is outside the zone, so ratio 0 selects sectorTable[0].
        if (base < 20 && across < 20) {
            sector = -1;
        } else if (base != 0) {
            // Example: a touch at (100, 210) gives dx 40, dy 30 and quadrant 0. Then ratio is
            // 7680/40 = 192 and squared is 36864 >> 8 = 144. That is over 85 and not over 768, so
            // the result is sectorTable[1].
            int ratio = (across << 8) / base;
            int squared = ratio * ratio >> 8;
            if (squared <= 85) {
                sector = sectorTable[quadrant];
            } else if (squared <= 768) {
                sector = sectorTable[quadrant + 1];
            } else {
                sector = sectorTable[quadrant + 2];
            }
        } else {
            // base is 0 only when the offset lies on an axis. Taking the third sector here avoids
            // the division: (60, 210) gives base 0 and across 30, so the result is sectorTable[2].
            sector = sectorTable[quadrant + 2];
        }
        return sector;
    }

    /**
     * Flags the first button slot whose key code matches, so the next update releases that key. A
     * code that no slot carries is not flagged.
     */
    private void markPressed(int slot) {
        for (int i = 0; i < 14; ++i) {
            if (this.buttons[i][4] != slot) continue;
            this.keysPending = true;
            this.pressedKeys[i] = true;
            break;
        }
    }

    /**
     * The pad sector key currently held, or -1.
     */
    public static int getSelected() {
        return selectedIndex;
    }

    /**
     * Strict on all four edges, so a point on a border counts as outside. handleTouchHit's search
     * and updateButtons count edges as inside instead.
     */
    private static boolean inRect(int x, int y, int rx, int ry, int w, int h) {
        return x > rx && y > ry && x < rx + w && y < ry + h;
    }

    /**
     * Reads a button from GameScreen.frameTable[group][index]. Element 5 picks the sheet through
     * UiConfig.SKIP_INDICES, element 6 is the frame, and elements 2 and 3 are the position; the
     * button is then placed as in placeDrawable.
     */
    private void placeButton(int slot, int group, int index, int type) {
        short sheet = GameScreen.frameTable[group][index][5];
        short frame = GameScreen.frameTable[group][index][6];
        short x = GameScreen.frameTable[group][index][2];
        short y = GameScreen.frameTable[group][index][3];
        this.placeDrawable(slot, GameScreen.sprites[UiConfig.SKIP_INDICES[sheet]], frame, x, y, 0, type);
    }

    /**
     * Ignores its arguments. It makes slot 5 an idle 320 by 240 button covering the whole screen,
     * which fires on release.
     */
    private void setFullScreen(int slot, int x, int y, int width, int height) {
        this.setButton(5, 0, 0, 320, 240, 1);
    }

    /**
     * Folds related screens into one menu type: 8 and 10 become 6, 11 and 12 become 11, 17 and 18
     * become 21, and 14 becomes 13. Any other screen keeps its own number.
     */
    private static int getMenuType() {
        return GameScreen.currentScreen != 8 && GameScreen.currentScreen != 10 ? (GameScreen.currentScreen != 11 && GameScreen.currentScreen != 12 ? (GameScreen.currentScreen != 17 && GameScreen.currentScreen != 18 ? (GameScreen.currentScreen == 14 ? 13 : GameScreen.currentScreen) : 21) : 11) : 6;
    }

    /**
     * Only the count is zeroed; the old region data stays in touchRegions until the next load
     * overwrites it.
     */
    private void clearRegions() {
        this.regionCount = 0;
        this.selectedRegion = -1;
    }

    private int hitTestCurrent() {
        return this.handleTouchHit(this.touchX, this.touchY);
    }

    /**
     * Returns the index of the first region containing (x, y), with the left and top edges
     * included, or -1; with no touch active it returns -1 at once. A press or move selects the
     * region and mirrors the choice into GameScreen. A release fires only in the region that was
     * pressed, so sliding off cancels. Leaving every region clears the selection.
     */
    private int handleTouchHit(int x, int y) {
        if (this.touchAction != -1) {
            int hit = 0;
            int offset = 0;
            while (true) {
                if (hit >= this.regionCount) {
                    hit = -1;
                    break;
                }
                int rx = this.touchRegions[offset];
                int ry = this.touchRegions[offset + 1];
                int rw = this.touchRegions[offset + 2];
                int rh = this.touchRegions[offset + 3];
                offset += 5;
                if (x >= rx && y >= ry && x < rx + rw && y < ry + rh) {
                    break;
                }
                ++hit;
            }
            if (hit >= 0) {
                switch (this.touchAction) {
                    case 0: 
                    case 2: {
                        this.selectedRegion = hit;
                        Engine.selectIndex(hit);
                        return hit;
                    }
                    case 1: {
                        if (this.selectedRegion == hit) {
                            int base = hit * 5;
                            int rx = this.touchRegions[base];
                            int ry = this.touchRegions[base + 1];
                            int rw = this.touchRegions[base + 2];
                            int rh = this.touchRegions[base + 3];
                            // The release is tested again, with strict edges, on the stored touch
                            // point. A release exactly on a border therefore keeps the selection
                            // but sends no key.
                            if (this.touchX > rx && this.touchY > ry && this.touchX < rx + rw && this.touchY < ry + rh) {
                                if (GameScreen.inGame) {
                                    int slot = hit == 0 ? 0 : 1;
                                    GameScreen.selectedA = slot;
                                    GameScreen.lastSlot = slot;
                                } else if (GameScreen.currentScreen == 7) {
                                    GameScreen.selectedIndex = GameScreen.bonusScore * GameScreen.visibleRows + hit;
                                } else {
                                    GameScreen.selectedIndex = GameScreen.rewardCount + hit;
                                }
                                // Sends the region's key and queues its release for the next
                                // update, which makes a one-frame tap.
                                GameScreen.handleKey(this.touchRegions[base + 4]);
                                this.markPressed(this.touchRegions[base + 4]);
                            }
                            return hit;
                        }
                        // The release is over a region other than the one pressed, so the touch is
                        // dropped and no key is sent.
                        this.resetTouch();
                        return hit;
                    }
                    default:
                        return hit;
                }
            }
            // No region is under the finger, so an earlier selection is cleared, in GameScreen as
            // well.
            if (this.selectedRegion >= 0) {
                this.selectedRegion = hit;
                if (GameScreen.inGame) {
                    GameScreen.selectedA = -1;
                    GameScreen.lastSlot = -1;
                    return hit;
                }
                GameScreen.selectedIndex = -1;
            }
            return hit;
        }
        return -1;
    }

    /**
     * Maps a region index into GameScreen's selection. In game there are only two slots: region 0,
     * and every other region. On screen 7 the index is offset by bonusScore times visibleRows, so
     * with 2 and 4, region 1 selects 9. Elsewhere it is offset by rewardCount.
     */
    private static void selectIndex(int index) {
        if (GameScreen.inGame) {
            int slot = index == 0 ? 0 : 1;
            GameScreen.selectedA = slot;
            GameScreen.lastSlot = slot;
        } else if (GameScreen.currentScreen == 7) {
            GameScreen.selectedIndex = GameScreen.bonusScore * GameScreen.visibleRows + index;
        } else {
            GameScreen.selectedIndex = GameScreen.rewardCount + index;
        }
    }

    /**
     * Forgets the current touch and moves its point far off-screen. It also sets inputDelay to -1,
     * so input is handled again on the next frame.
     */
    void resetTouch() {
        this.touchX = -9999;
        this.touchY = -9999;
        this.touchAction = -1;
        this.inputDelay = -1;
    }

    /**
     * Sets the swipe points and state to -1. The next press or move then starts a new gesture.
     */
    void resetSwipe() {
        this.swipeStartX = -1;
        this.swipeStartY = -1;
        this.swipeState = -1;
        this.swipeX = -1;
        this.swipeY = -1;
    }

    private void saveSwipe() {
        for (int i = 0; i < this.lastSwipe.length; ++i) {
            this.lastSwipe[i] = this.swipeRect[i];
        }
    }

    /**
     * Binary search for key over the entry keys, which must be sorted ascending, as buildList
     * leaves them. Returns the entry's index, or -1.
     */
    private int findEntry(int key) {
        int high = this.listCount;
        int low = 0;
        while (high > low) {
            int mid = (high - low >> 1) + low;
            int value = this.listEntries[mid * 6];
            if (key > value) {
                low = mid;
                continue;
            }
            if (key >= value) return mid;
            high = mid;
        }
        return -1;
    }

    /**
     * Packs a point into a new two-element array; the touch callbacks unpack it at once.
     */
    private static int[] makePoint(int x, int y) {
        int[] array = new int[2];
        array[0] = x;
        array[1] = y;
        return array;
    }

    /**
     * Number of hit boxes GameScreen offers for the current menu, or -1 when hitBoxes is null.
     */
    private static int getMenuLength() {
        return GameScreen.hitBoxes != null ? GameScreen.hitBoxes.length : -1;
    }

    /**
     * On screen 23 the touch goes straight to Platform. Otherwise the point is stored as a press
     * (action 2) and tested against the regions at once, so the selection changes before the next
     * update.
     */
    final void onTouchStart(int x, int y) {
        if (GameScreen.currentScreen == 23) {
            Platform.onTouchStart(x, y);
        } else {
            int[] array = Engine.makePoint(x, y);
            int pointX = array[0];
            int pointY = array[1];
            touchX = pointX;
            touchY = pointY;
            touchAction = 2;
            this.handleTouchHit(touchX, touchY);
        }
    }

    /**
     * Stores a move (action 0); the next update acts on it.
     */
    final void onTouchDrag(int x, int y) {
        if (GameScreen.hudSprite != null) {
            Engine.touchDown = true;
        }

        if (GameScreen.currentScreen == 23) {
            Platform.onTouchDrag(x, y);
        } else {
            int[] array = Engine.makePoint(x, y);
            int pointX = array[0];
            int pointY = array[1];
            touchX = pointX;
            touchY = pointY;
            touchAction = 0;
        }
    }

    /**
     * Stores a release (action 1) without acting on it. The next update consumes it, and most
     * handlers that accept it then call resetTouch.
     */
    final void onTouchEnd(final int x, final int y) {
        if (GameScreen.currentScreen == 23) {
            Platform.onTouchEnd(x, y);
        } else {
            final int[] array = Engine.makePoint(x, y);
            final int pointX = array[0];
            final int pointY = array[1];
            this.touchX = pointX;
            this.touchY = pointY;
            this.touchAction = 1;
        }
    }

    /**
     * Per-frame step. It first releases the keys markPressed queued on the previous frame. It then
     * compares menu type, screen mode and body index; any change wipes all touch state and layout,
     * and the switch below rebuilds them. After the switch, swipe tracking and pad tracking run if
     * they are active. Events arriving between frames only overwrite the stored touch, so only the
     * latest one reaches this method.
     */
    public final void update() {
        if (this.keysPending) {
            this.keysPending = false;
            for (int i = 0; i < 14; ++i) {
                if (!this.pressedKeys[i]) continue;
                GameScreen.releaseKey(this.buttons[i][4]);
                // Clearing the action keeps the touch that caused the tap from being handled again
                // this frame.
                touchAction = -1;
                this.pressedKeys[i] = false;
            }
        }
        int menuType = Engine.getMenuType();
        int screenMode = this.getScreenMode();
        int bodyIndex = GameScreen.bodyIndex;
        boolean changed;
        if (menuType == this.currentMenuType && bodyIndex == this.currentBodyIndex && screenMode == this.currentScreenMode) {
            changed = false;
        } else {
            this.currentMenuType = menuType;
            if (this.currentBodyIndex != bodyIndex) {
                this.menuDirty = true;
                this.currentBodyIndex = bodyIndex;
            }
            if (screenMode != this.currentScreenMode) {
                this.menuDirty = true;
                this.currentScreenMode = screenMode;
            }
            changed = true;
        }
        this.menuChanged = changed;
        if (this.menuChanged) {
            this.resetTouch();
            this.clearRegions();
            // Every button field except the key code at index 4 is zeroed, which leaves every slot
            // off and without a sprite.
            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttonSprites[i] = null;
                for (int j = 0; j < this.buttons[i].length; ++j) {
                    if (j == 4) continue;
                    this.buttons[i][j] = 0;
                }
            }
            this.listCount = 0;
            this.drawCount = 0;
            GameScreen.resetCounters();
            this.setSoftKeys(false, false);
            this.backdropShown = false;
            for (int i = 0; i < this.buttons.length; ++i) {
                this.resetButton(i);
            }
            this.swipeActive = false;
            this.resetSwipe();
            listActive = false;
            // Hit regions are reloaded only when the body index or screen mode changed; see
            // menuDirty.
            if (this.menuDirty) {
                new StringBuffer().append("init touch for menu: ").append(Engine.getMenuLength()).toString();
                this.loadRegions(Engine.getMenuLength(), GameScreen.hitBoxes);
                this.menuDirty = false;
            }
        } else {
            // inputDelay counts down only on frames without a layout change.
            if (this.inputDelay >= 0) {
                --this.inputDelay;
            }
        }
        // Each case builds its layout once, when menuChanged is set. While inputDelay is negative,
        // it then runs updateButtons and its own hit tests every frame. The prevHitIndex check
        // commits a pad selection when the finger leaves a list entry, and pressedEntry does the
        // same after a release on one.
        switch (this.currentMenuType) {
            case 3: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    // In game only the soft keys remain, both hidden. Outside the game the whole
                    // screen becomes one tap button in slot 5.
                    if (GameScreen.inGame) {
                        this.setSoftKeys(false, false);
                        this.updateSoftKeys();
                    } else {
                        this.setFullScreen(5, 0, 0, 320, 240);
                    }
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                this.hitTestCurrent();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // A tap button covering the whole screen, with no region hit test.
            case 4: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    this.setFullScreen(5, 0, 0, 320, 240);
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                break;
            }
            // Outside the game both soft keys show; in game they stay hidden from the reset.
            case 20: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    if (!GameScreen.inGame) {
                        this.backdropShown = false;
                        this.setSoftKeys(true, true);
                        this.updateSoftKeys();
                    }
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                this.hitTestCurrent();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // Only the left soft key shows after lastAction2 of 18 or 6; otherwise only the right
            // one shows.
            case 16: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    if (GameScreen.lastAction2 == 18 || GameScreen.lastAction2 == 6) {
                        this.setSoftKeys(true, false);
                    } else {
                        this.setSoftKeys(false, true);
                    }
                    this.updateSoftKeys();
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // The right soft key shows only on screens 12 and 14.
            case 11: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    boolean withRight = GameScreen.currentScreen == 12 || GameScreen.currentScreen == 14;
                    if (withRight) {
                        this.setSoftKeys(false, true);
                    } else {
                        this.setSoftKeys(false, false);
                    }
                    this.updateSoftKeys();
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                this.hitTestCurrent();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // The right soft key plus two hold-style (type 0) buttons in slots 2 and 8, taken from
            // frameTable group 8.
            case 13: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    this.setSoftKeys(false, true);
                    this.updateSoftKeys();
                    this.placeButton(2, 8, 2, 0);
                    this.placeButton(8, 8, 3, 0);
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // Screen 15, laid out by getScreenMode. Mode 0 is a full-screen button that fires on
            // press. Mode 1 is the direction pad, 2 is a pair of buttons in slots 4 and 6 at x 53
            // and 266, 3 is a single button, and 4 to 6 combine the pad with extra buttons. Slot
            // 12 always gets frameTable button (0, 4), and backdropShown stops updateSoftKeys from
            // replacing it.
            case 15: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    int mode = this.getScreenMode();
                    if (GameScreen.currentScript != null && GameScreen.currentScript.skipPending) {
                        this.setSoftKeys(false, true);
                        this.updateSoftKeys();
                    }
                    if (mode == 0) {
                        this.setButton(5, 0, 0, 320, 240, 2);
                    } else if (mode == 1) {
                        // Mode 1 builds the pad only while ScriptRunner.sceneId is not -1.
                        if (ScriptRunner.sceneId != -1) {
                            this.buildList();
                            listActive = true;
                        }
                    } else if (mode == 2) {
                        this.placeDrawable(4, GameScreen.animSheets[37], 48, 53, 120, 0, 0);
                        this.placeDrawable(6, GameScreen.animSheets[37], 46, 266, 120, 0, 0);
                    } else if (mode == 3) {
                        this.placeDrawable(5, GameScreen.animSheets[37], 16, 320, 240, 0, 0);
                    } else if (mode == 4 || mode == 5 || mode == 6) {
                        this.buildList();
                        listActive = true;
                        // Modes 4 and 6 add slots 5 and 0. Slot 11 appears only in mode 4, and all
                        // three modes get slot 10 from frameTable group 2.
                        if (mode == 4 || mode == 6) {
                            this.placeDrawable(5, GameScreen.animSheets[37], 16, 320, 240, 0, 0);
                            this.placeDrawable(0, GameScreen.animSheets[37], 33, 320, 240, 0, 0);
                        }
                        if (mode != 5 && mode != 6) {
                            this.placeDrawable(11, GameScreen.animSheets[37], 14, 320, 240, 0, 1);
                        }
                        this.placeButton(10, 2, 6, 0);
                    }
                    this.backdropShown = true;
                    this.placeButton(12, 0, 4, 1);
                    this.updateSoftKeys();
                }
                // The list pass runs only while entries exist. It stores the point for
                // computeSector and rebuilds hitIndex and pressedEntry from scratch each frame.
                if (this.inputDelay < 0) {
                    this.updateButtons();
                    int x = this.touchX;
                    int y = this.touchY;
                    if (this.listCount != 0) {
                        this.lastTouchX = x;
                        this.lastTouchY = y;
                        this.hitIndex = -1;
                        this.pressedEntry = -1;
                        switch (this.touchAction) {
                            case -1: {
                                // With no touch, flag 4 is cleared on all entries once;
                                // lastTouchMode keeps this from repeating on every idle frame.
                                if (this.lastTouchMode == -1) break;
                                this.lastTouchMode = -1;
                                int offset = 0;
                                for (int i = 0; i < this.listCount; ++i) {
                                    this.listEntries[offset + 5] = this.listEntries[offset + 5] & -5;
                                    offset += 6;
                                }
                                break;
                            }
                            case 0: 
                            // On a press or move, the first enabled entry (flags 1 and 2) under
                            // the finger gets flag 4 and becomes hitIndex. Every other enabled
                            // entry loses flag 4.
                            case 2: {
                                this.lastTouchMode = this.touchAction;
                                boolean found = false;
                                int offset = 0;
                                for (int i = 0; i < this.listCount; ++i) {
                                    if ((this.listEntries[offset + 5] & 1) != 0 && (this.listEntries[offset + 5] & 2) != 0) {
                                        int entryX = this.listEntries[offset + 1];
                                        int entryY = this.listEntries[offset + 2];
                                        int entryWidth = this.listEntries[offset + 3];
                                        int entryHeight = this.listEntries[offset + 4];
                                        if (!found && Engine.inRect(x, y, entryX, entryY, entryWidth, entryHeight)) {
                                            this.listEntries[offset + 5] = this.listEntries[offset + 5] | 4;
                                            found = true;
                                            this.hitIndex = i;
                                        } else {
                                            this.listEntries[offset + 5] = this.listEntries[offset + 5] & -5;
                                        }
                                    }
                                    offset += 6;
                                }
                                break;
                            }
                            // On a release, the key of the first enabled entry under the point
                            // becomes pressedEntry, and flag 4 is cleared everywhere. A hit also
                            // drops the touch, so it is not handled again.
                            case 1: {
                                this.lastTouchMode = this.touchAction;
                                int offset = 0;
                                for (int i = 0; i < this.listCount; ++i) {
                                    if (this.pressedEntry < 0 && (this.listEntries[offset + 5] & 1) != 0 && (this.listEntries[offset + 5] & 2) != 0 && Engine.inRect(x, y, this.listEntries[offset + 1], this.listEntries[offset + 2], this.listEntries[offset + 3], this.listEntries[offset + 4])) {
                                        this.pressedEntry = this.listEntries[offset];
                                    }
                                    this.listEntries[offset + 5] = this.listEntries[offset + 5] & -5;
                                    offset += 6;
                                }
                                if (this.pressedEntry >= 0) {
                                    this.resetTouch();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (this.prevHitIndex != this.hitIndex) {
                        if (this.prevHitIndex >= 0) {
                            this.commitSelection();
                        }
                        this.prevHitIndex = this.hitIndex;
                    }
                    if (this.pressedEntry >= 0) {
                        this.commitSelection();
                        this.pressedEntry = -1;
                    }
                    if (this.swipeActive) {}
                }
                break;
            }
            // Outside the game, screens 17 and 18 get a full-screen tap button. Other screens show
            // the left soft key, and the right one too unless GameScreen.touchMode is set.
            case 21: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    if (!GameScreen.inGame) {
                        if (GameScreen.currentScreen == 17 || GameScreen.currentScreen == 18) {
                            this.setFullScreen(5, 0, 0, 320, 240);
                        } else {
                            this.backdropShown = false;
                            if (GameScreen.touchMode) {
                                this.setSoftKeys(true, false);
                            } else {
                                this.setSoftKeys(true, true);
                            }
                            this.updateSoftKeys();
                        }
                    }
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // While a soft key is held, the region selection is cleared instead of tested, so a
            // highlight does not follow a finger resting on a soft key.
            case 6: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    if (GameScreen.inGame) {
                        this.setSoftKeys(false, false);
                    } else {
                        this.setSoftKeys(false, true);
                    }
                    this.updateSoftKeys();
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                if (this.isHeld(12) || this.isHeld(13)) {
                    this.selectedRegion = -1;
                    if (GameScreen.inGame) {
                        GameScreen.selectedA = -1;
                        GameScreen.lastSlot = -1;
                    } else {
                        GameScreen.selectedIndex = -1;
                    }
                } else {
                    this.hitTestCurrent();
                }
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            // The right soft key, three tap-on-release buttons from frameTable, and swipe
            // tracking.
            case 7: {
                if (this.menuChanged) {
                    this.pendingInit = false;
                    this.setSoftKeys(false, true);
                    this.updateSoftKeys();
                    this.placeButton(4, 8, 0, 1);
                    this.placeButton(6, 8, 1, 1);
                    this.placeButton(5, 7, 2, 1);
                    this.swipeActive = true;
                    this.resetSwipe();
                    this.updateSoftKeys();
                }
                if (this.inputDelay >= 0) break;
                this.updateButtons();
                // A release that moves more than 30 pixels sideways is read as a swipe and sends
                // key 52 or 54. The start and end must differ and both points must lie on the 320
                // by 240 screen.
                if (this.touchAction == 0 && (this.swipeStartX != this.swipeX || this.swipeStartY != this.swipeY)) {
                    // Checked only on move frames. It uses the points the swipe tracking stored on
                    // earlier frames, since that tracking runs after this switch.
                    int[] screenRect = new int[]{0, 0, 320, 240};
                    if (GameScreen.containsPoint(this.swipeX, this.swipeY, screenRect) && GameScreen.containsPoint(this.swipeStartX, this.swipeStartY, screenRect)) {
                        // Example: a swipe that started at x 100 and was last stored at 140 has
                        // moved 40 to the right, which is over 30, so key 52 is sent and released
                        // on the next frame. resetSwipe ends the gesture, so further dragging
                        // starts a new swipe from wherever the finger then is.
                        if (this.swipeX - this.swipeStartX > 30) {
                            GameScreen.handleKey(52);
                            this.markPressed(52);
                            this.resetSwipe();
                        } else if (this.swipeStartX - this.swipeX > 30) {
                            GameScreen.handleKey(54);
                            this.markPressed(54);
                            this.resetSwipe();
                        }
                    }
                }
                if (this.prevHitIndex != this.hitIndex) {
                    if (this.prevHitIndex >= 0) {
                        this.commitSelection();
                    }
                    this.prevHitIndex = this.hitIndex;
                }
                if (this.pressedEntry >= 0) {
                    this.commitSelection();
                    this.pressedEntry = -1;
                }
                if (this.swipeActive) {}
                break;
            }
            default:
                break;
        }
        // Swipe tracking, on only for menu type 7. A press starts a gesture at the touch point. A
        // move extends the gesture, or starts one if none is in progress. A release ends it, saves
        // the box into lastSwipe and drops the touch. With no touch, a gesture in progress ends at
        // the stored point.
        if (this.swipeActive) {
            int x = this.touchX;
            int y = this.touchY;
            if (this.swipeActive) {
                if (this.touchAction == 2) {
                    this.swipeStartX = x;
                    this.swipeStartY = y;
                    this.swipeX = x;
                    this.swipeY = y;
                    this.swipeState = 0;
                } else if (this.touchAction == 0) {
                    if (this.swipeState != 0) {
                        this.swipeStartX = x;
                        this.swipeStartY = y;
                        this.swipeX = x;
                        this.swipeY = y;
                        this.swipeState = 0;
                    } else {
                        this.swipeX = x;
                        this.swipeY = y;
                        this.swipeState = 0;
                    }
                } else if (this.touchAction == 1) {
                    if (this.swipeState == 0) {
                        this.swipeX = x;
                        this.swipeY = y;
                        this.saveSwipe();
                        this.swipeState = 1;
                        this.resetTouch();
                    }
                } else if (this.swipeState == 0) {
                    this.swipeX = x;
                    this.swipeY = y;
                    this.swipeState = 1;
                }
                // Example of the box: a start at (200, 50) and an end at (120, 90) give x 120, y
                // 50, width 80 and height 40.
                this.swipeRect[0] = this.swipeStartX;
                this.swipeRect[1] = this.swipeStartY;
                this.swipeRect[2] = this.swipeX - this.swipeStartX;
                this.swipeRect[3] = this.swipeY - this.swipeStartY;
                if (this.swipeStartX > this.swipeX) {
                    this.swipeRect[0] = this.swipeX;
                    this.swipeRect[2] = -this.swipeRect[2];
                }
                if (this.swipeStartY > this.swipeY) {
                    this.swipeRect[1] = this.swipeY;
                    this.swipeRect[3] = -this.swipeRect[3];
                }
            }
        }
        // Continuous pad tracking. While the finger is on the pad entry (flag 4), the key for the
        // sector under it is held. Moving into another sector releases the old key and presses the
        // new one: dragging from (100, 190) to (100, 210) releases sectorTable[0] and presses
        // sectorTable[1]. Lifting the finger or leaving the pad releases both keys and clears
        // them.
        if (listActive && listActive && listActive && gestureMode == 0) {
            int entry = this.findEntry(10000);
            if (entry >= 0 && (this.listEntries[entry * 6 + 5] & 4) != 0) {
                Engine.selectedIndex = this.computeSector();
                if (lastSelected != selectedIndex) {
                    if (lastSelected >= 0) {
                        GameScreen.releaseKey(lastSelected);
                    }
                    lastSelected = selectedIndex;
                    if (selectedIndex >= 0) {
                        GameScreen.handleKey(selectedIndex);
                    }
                }
            } else {
                if (selectedIndex >= 0) {
                    GameScreen.releaseKey(selectedIndex);
                }
                if (lastSelected >= 0) {
                    GameScreen.releaseKey(lastSelected);
                }
                selectedIndex = -1;
                lastSelected = -1;
            }
        }
    }

    /**
     * Tests the stored touch against every enabled button, from slot 13 down to 0, so later slots
     * such as the soft keys win where buttons overlap. Only the first hit claims the touch,
     * through handled, and edges count as inside. Buttons that are not hit go back to idle. Type 0
     * holds its key from press to release, type 1 fires on release, and type 2 fires on press.
     */
    private void updateButtons() {
        int x = this.touchX;
        int y = this.touchY;
        // Ends the one-frame held look that setHeld started on the previous call.
        if (this.heldTimer > 0) {
            --this.heldTimer;
            if (this.heldTimer == 0) {
                this.heldSlot = -1;
            }
        }
        if (this.touchAction != -1) {
            boolean handled = false;
            for (int i = this.buttons.length - 1; i >= 0; --i) {
                int type = this.buttons[i][6];
                if (this.buttons[i][5] > 0) {
                    switch (type) {
                        case 0: {
                            if (GameScreen.currentScreen != 16) {
                                // Hold-style button. The key is pressed once when the finger
                                // arrives and stays pressed while the finger moves inside.
                                // Releasing inside, or sliding out, releases it.
                                if (!handled && x >= this.buttons[i][0] && x <= this.buttons[i][0] + this.buttons[i][2] && y >= this.buttons[i][1] && y <= this.buttons[i][1] + this.buttons[i][3]) {
                                    if (this.touchAction == 1) {
                                        GameScreen.releaseKey(this.buttons[i][4]);
                                        this.touchAction = -1;
                                        this.buttons[i][5] = 1;
                                        this.resetTouch();
                                        handled = true;
                                        continue;
                                    }
                                    if (this.touchAction != 2 && this.touchAction != 0) {
                                        break;
                                    }
                                    if (this.buttons[i][5] != 2) {
                                        GameScreen.handleKey(this.buttons[i][4]);
                                    }
                                    this.setHeld(i);
                                    this.buttons[i][5] = 2;
                                    handled = true;
                                    continue;
                                }
                                // The finger has left a held type-0 button, so its key is released
                                // without waiting for the touch to end.
                                if (this.buttons[i][5] == 2) {
                                    GameScreen.releaseKey(this.buttons[i][4]);
                                }
                                this.buttons[i][5] = 1;
                                continue;
                            }
                            // on screen 16 this button drags the scroll offset
                            if (!handled && x >= this.buttons[i][0] && x <= this.buttons[i][0] + this.buttons[i][2] && y >= this.buttons[i][1] && y <= this.buttons[i][1] + this.buttons[i][3]) {
                                if (this.touchAction == 1) {
                                    this.touchAction = -1;
                                    this.scrollDelta = 0;
                                    this.dragStartY = -1;
                                    this.resetTouch();
                                    handled = true;
                                    continue;
                                }
                                if (this.touchAction == 2) {
                                    this.dragStartY = this.touchY;
                                    handled = true;
                                    continue;
                                }
                                if (this.touchAction == 0) {
                                    if (this.dragStartY != -1) {
                                        // dragStartY stays at the press point, so each step is the
                                        // whole drag distance clamped to 8 in either direction. It
                                        // is added on every move frame: a press at 100 held at 130
                                        // adds 8 per frame.
                                        this.scrollDelta = this.touchY - this.dragStartY;
                                    }
                                    if (this.scrollDelta > 0) {
                                        this.scrollDelta = this.scrollDelta > 8 ? 8 : this.scrollDelta;
                                    } else {
                                        this.scrollDelta = this.scrollDelta < -8 ? -8 : this.scrollDelta;
                                    }
                                    GameScreen.scrollOffset += this.scrollDelta;
                                }
                                break;
                            }
                            continue;
                        }
                        case 1: {
                            // Tap-on-release. Press and move only show the pressed state, and
                            // sliding out cancels without sending a key. A release inside sends
                            // the key, queues its release for the next update, and keeps the
                            // pressed look for one more frame through setHeld.
                            if (!handled && x >= this.buttons[i][0] && x <= this.buttons[i][0] + this.buttons[i][2] && y >= this.buttons[i][1] && y <= this.buttons[i][1] + this.buttons[i][3]) {
                                if (this.touchAction == 1) {
                                    GameScreen.handleKey(this.buttons[i][4]);
                                    this.resetTouch();
                                    this.buttons[i][5] = 1;
                                    this.markPressed(this.buttons[i][4]);
                                    this.setHeld(i);
                                    handled = true;
                                    continue;
                                }
                                if (this.touchAction != 2 && this.touchAction != 0) {
                                    break;
                                }
                                this.setHeld(i);
                                this.buttons[i][5] = 2;
                                handled = true;
                                continue;
                            }
                            this.buttons[i][5] = 1;
                            continue;
                        }
                        case 2: {
                            if (!handled && x >= this.buttons[i][0] && x <= this.buttons[i][0] + this.buttons[i][2] && y >= this.buttons[i][1] && y <= this.buttons[i][1] + this.buttons[i][3]) {
                                // Fire-on-press. The key goes out on the press itself and is
                                // released on the next update. resetTouch then sets the action to
                                // -1, so the test below breaks out and claims the touch. Later
                                // moves inside only show the pressed state.
                                if (this.touchAction == 2) {
                                    GameScreen.handleKey(this.buttons[i][4]);
                                    this.resetTouch();
                                    this.markPressed(this.buttons[i][4]);
                                    this.buttons[i][5] = 1;
                                }
                                if (this.touchAction != 2 && this.touchAction != 0) {
                                    break;
                                }
                                this.setHeld(i);
                                this.buttons[i][5] = 2;
                                handled = true;
                                continue;
                            }
                            this.buttons[i][5] = 1;
                            continue;
                        }
                        default:
                            continue;
                    }
                    // Reached through a break from the switch: the touch is claimed, so no lower
                    // slot handles it.
                    handled = true;
                }
            }
        }
    }
}
