/*
 * Converts touch input on the game's menu and play screens into the same key presses the key
 * handlers receive, through GameScreen.onKeyPressed2Helper and onKeyReleased2Helper. The pointer
 * callbacks store the latest point and a touch type (2 down, 0 drag, 1 lift), a touch-down also
 * resolving menu hover at once, unless stage 23 hands them to PromoScreen. Each call to update
 * consumes that point: on a change of stage group, substate or frame it rebuilds the fourteen key
 * buttons, the menu-option rectangles and the touch zones for the new state, then runs that
 * state's hit testing. Buttons press or release keys, menu options move GameScreen's focus fields,
 * horizontal swipes and a virtual direction pad send keys, and keys pressed by a tap are marked so
 * the next update call releases them. Most state lives in the single instance from getInstance,
 * while the pad's direction state is static.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Built only through getInstance; drawSprite reads the sprite data that update's state setup
 * records, and isButtonDown exposes each button's pressed look.
 */
public final class MenuTouchController {
    /**
     * Static, yet written by the constructor; because getInstance constructs once, it holds the
     * GameScreen passed on the first call.
     */
    private static GameScreen screen;

    /**
     * -9999 is the no-point marker that resetTouch also uses; it lies far outside the rectangles
     * registered here, so a stale point hits nothing.
     */
    private MenuTouchController(GameScreen gameScreen) {
        screen = gameScreen;
        pointX = -9999;
        pointY = -9999;
    }

    /**
     * Finds the first menu option whose rectangle holds (x, y), scanning optionBounds five ints at
     * a time with left and top inclusive and right and bottom exclusive, then acts by touchType.
     * With no pending touch (-1) it returns -1 at once. Down or drag on an option hovers it; a
     * lift selects it only when that same option was hovered; touching no option clears an earlier
     * hover. Each caller passes the stored pointX and pointY.
     */
    private int findOptionAt(int x, int y) {
        int found;
        if (touchType == -1) {
            return -1;
        }
        int index = 0;
        int offset = 0;
        while (true) {
            if (index >= buttonCount) {
                found = -1;
                break;
            }
            int left = optionBounds[offset];
            int top = optionBounds[offset + 1];
            int width = optionBounds[offset + 2];
            int height = optionBounds[offset + 3];
            // Skips the key code too, since each record is five ints; the stride must match the
            // layout loadButtons writes.
            offset += 5;
            if (x >= left && y >= top && x < left + width && y < top + height) {
                found = index;
                break;
            }
            index++;
        }
        if (found >= 0) {
            switch (touchType) {
                case 1:
                    // A lift over an option other than the hovered one cancels: the touch is reset
                    // and nothing is selected. Example: press on option 1 and lift on option 2
                    // with no drag event between; hoverIndex is still 1, so the lift is dropped.
                    if (hoverIndex != found) {
                        resetTouch();
                        return found;
                    }
                    int base = 0 + found * 5;
                    int optionLeft = optionBounds[base];
                    int optionTop = optionBounds[base + 1];
                    int optionWidth = optionBounds[base + 2];
                    int optionHeight = optionBounds[base + 3];
                    // Rechecks the option with strict bounds like pointInRect, so a point lying
                    // exactly on its left or top edge, which the scan above counts as inside,
                    // returns without selecting.
                    if (!(pointX > optionLeft && pointY > optionTop && pointX < optionLeft + optionWidth && pointY < optionTop + optionHeight)) {
                        return found;
                    }
                    new StringBuffer().append("    Touch ::  Select Menu Item ID ").append(found).toString();
                    // Selection writes the same focus fields as hoverOption before the key is
                    // sent, so the game sees the chosen entry when it handles the press.
                    if (GameScreen.confirmShown) {
                        GameScreen.actionCode = found == 0 ? 0 : 1;
                        GameScreen.battleDelay = found == 0 ? 0 : 1;
                    } else if (GameScreen.stage == 7) {
                        GameScreen.focusSlot = GameScreen.currentSection * GameScreen.menuVisibleCount + found;
                    } else {
                        GameScreen.focusSlot = GameScreen.scrollOffset + found;
                    }
                    new StringBuffer().append("    Touch :: Select option: ").append(found).toString();
                    // Sends the option's key code and marks it so update's next call releases it.
                    // loadButtons stores 53 for every option, so markPressed flags button 5, the
                    // first button holding that code.
                    simulatePress(optionBounds[(found * 5) + 4]);
                    markPressed(optionBounds[(found * 5) + 4]);
                    return found;
                case 0:
                case 2:
                    // Down and drag keep the hover following the finger, which is what lets a
                    // later lift on the same option select it.
                    hoverIndex = found;
                    hoverOption(found);
                    new StringBuffer().append("    Touch :: Hover option: ").append(found).toString();
                    return found;
                default:
                    return found;
            }
        }
        // No option under the point: nothing changes unless an option was hovered, in which case
        // hoverIndex becomes -1 (found is -1 here) and the focus fields are cleared.
        if (hoverIndex < 0) {
            return found;
        }
        hoverIndex = found;
        if (GameScreen.confirmShown) {
            GameScreen.actionCode = -1;
            GameScreen.battleDelay = -1;
            return found;
        }
        GameScreen.focusSlot = -1;
        return found;
    }

    private static int[] makePoint(int i, int i2) {
        return new int[]{i, i2};
    }

    /**
     * Lazily creates the single instance; the argument of any later call is not stored.
     */
    public static MenuTouchController getInstance(GameScreen gameScreen) {
        if (instance == null) {
            instance = new MenuTouchController(gameScreen);
        }
        return instance;
    }

    /**
     * Registers button index as a hit area shaped by a sprite frame and records what drawSprite
     * should draw; it draws nothing itself. When the frame defines rectangles, the first offset
     * rectangle shifted by (posX, posY) is used; otherwise measureModules yields two corners,
     * turned into width and height, e.g. corners {10, 20, 60, 50} give {10, 20, 50, 30}. Stage 6
     * shifts the area 20 pixels right and down at the same size, and smallLayout from setupButton
     * trims 10 pixels off its height.
     */
    private void drawSpriteButton(int index, SpriteSheet sprite, int frame, int posX, int posY, int arg3, int type) {
        int[] bounds = new int[4];
        sprite.measureModules(bounds, frame, posX, posY, 0);
        if (sprite.rectCountOf(frame) > 0) {
            int[] offsetRect = new int[4];
            sprite.readOffsets(frame, 0, offsetRect, 0);
            int[] rect = new int[4];
            rect[0] = offsetRect[0] + posX;
            rect[1] = offsetRect[1] + posY;
            rect[2] = offsetRect[2];
            rect[3] = offsetRect[3];
            bounds = rect;
        } else {
            int[] frameRect = new int[4];
            sprite.measureModules(frameRect, frame, posX, posY, 0);
            int[] rect2 = new int[4];
            rect2[0] = frameRect[0];
            rect2[1] = frameRect[1];
            rect2[2] = frameRect[2] - frameRect[0];
            rect2[3] = frameRect[3] - frameRect[1];
            bounds = rect2;
        }
        if (GameScreen.stage == 6) {
            activateButton(index, bounds[0] + 20, bounds[1] + 20, bounds[2], bounds[3], type);
        } else if (smallLayout) {
            activateButton(index, bounds[0], bounds[1], bounds[2], bounds[3] - 10, type);
        } else {
            activateButton(index, bounds[0], bounds[1], bounds[2], bounds[3], type);
        }
        // drawSprite later draws this frame at (posX, posY), using frame + 1 while the button is
        // down; the fourth value goes to drawModule as 0.
        spriteList[index] = sprite;
        spriteInfo[index][0] = frame;
        spriteInfo[index][1] = posX;
        spriteInfo[index][2] = posY;
        spriteInfo[index][3] = 0;
    }

    /**
     * Rebuilds the menu-option list from rows of at least four ints (x, y, width, height); count
     * must not exceed the number of rows. resetButtons first restarts the count at zero, at most
     * 20 options fit in optionBounds' 100 ints so extra rows are ignored, and a count of -1 from
     * getMenuLength runs no iterations. Every option gets key code 53.
     */
    private void loadButtons(int count, int[][] buttonDefs) {
        resetButtons();
        for (int i = 0; i < count; i++) {
            int x = buttonDefs[i][0];
            int y = buttonDefs[i][1];
            int width = buttonDefs[i][2];
            int height = buttonDefs[i][3];
            if (buttonCount < 20) {
                int idx = buttonCount * 5;
                optionBounds[idx] = x;
                optionBounds[idx + 1] = y;
                optionBounds[idx + 2] = width;
                optionBounds[idx + 3] = height;
                optionBounds[idx + 4] = 53;
                buttonCount++;
            }
        }
        hoverIndex = -1;
    }

    /**
     * The flags take effect at the next addSideButtons call, which registers or switches off
     * buttons 12 and 13.
     */
    private void setSoftKeys(boolean showLeft, boolean showRight) {
        showLeftKey = showLeft;
        showRightKey = showRight;
    }

    /**
     * Flags the first of the fourteen buttons whose key code matches, so the next update call
     * sends the release. A code held by no button is not flagged, and update then never releases
     * it.
     */
    private void markPressed(int keyCode) {
        for (int i = 0; i < 14; i++) {
            if (buttonBounds[i][4] == keyCode) {
                anyPressed = true;
                buttonPressed[i] = true;
                return;
            }
        }
    }

    /**
     * State 0 switches the button off: updateButtons skips it and isButtonDown reports it up;
     * bounds and key code stay as they were.
     */
    private void clearButton(int index) {
        buttonBounds[index][5] = 0;
    }

    /**
     * Gives a button the pressed look for one updateButtons call: the next call counts activeTimer
     * down to 0 and clears activeButton.
     */
    private void setActiveButton(int index) {
        activeButton = index;
        activeTimer = 1;
    }

    /**
     * Binary search over zone ids, the first int of each six-int record in touchSlots, returning
     * the slot index or -1. The ids must be in ascending order, which sortTouchSlots restores
     * after every addTouchPoint.
     */
    private int findTouchSlot(int id) {
        int stride = 6;
        int lo = 0;
        int hi = slotCount;
        while (hi > lo) {
            int mid = (hi - lo >> 1) + lo;
            int probe = touchSlots[mid * stride];
            if (id > probe) {
                lo = mid;
            } else if (id >= probe) {
                return mid;
            } else {
                hi = mid;
            }
        }
        return -1;
    }

    /**
     * Goes through the same GameScreen helper a real key press uses; the matching release must
     * come later, through simulateRelease or update's pass over marked keys.
     */
    private static void simulatePress(int keyCode) {
        new StringBuffer().append("    Touch :: Simulate press key ").append(keyCode).toString();
        GameScreen.onKeyPressed2Helper(keyCode);
    }

    private static void simulateRelease(int keyCode) {
        new StringBuffer().append("    Touch :: Simulate release key ").append(keyCode).toString();
        GameScreen.onKeyReleased2Helper(keyCode);
    }

    /**
     * Moves focus to a menu option without sending a key. Under a confirm prompt option 0 sets
     * actionCode and battleDelay to 0 and any other option sets them to 1. On stage 7 focusSlot is
     * paged, e.g. currentSection 2, menuVisibleCount 4 and option 1 give 9; elsewhere it is
     * scrollOffset plus the index, e.g. 3 and option 2 give 5.
     */
    private void hoverOption(int index) {
        new StringBuffer().append("    Touch ::  Hover Menu Item ID ").append(index).toString();
        if (GameScreen.confirmShown) {
            GameScreen.actionCode = index == 0 ? 0 : 1;
            GameScreen.battleDelay = index == 0 ? 0 : 1;
        } else if (GameScreen.stage == 7) {
            GameScreen.focusSlot = GameScreen.currentSection * GameScreen.menuVisibleCount + index;
        } else {
            GameScreen.focusSlot = GameScreen.scrollOffset + index;
        }
    }

    /**
     * Always activates button 5, whose key code is 53, over (0, 0, width, height) as a tap button
     * (type 1); the index and position arguments do not affect it. Being button 5, it loses
     * overlaps to higher-index buttons such as the soft keys, because updateButtons scans from the
     * top index down.
     */
    private void addFullButton(int index, int arg1, int arg2, int width, int height) {
        activateButton(5, 0, 0, width, height, 1);
    }

    /**
     * Consumes the pending touch: the point returns to the -9999 marker and touchType to -1, so
     * later handling in this update and findOptionAt see no touch; cooldown -1 lets update's
     * per-state handling run.
     */
    private void resetTouch() {
        pointX = -9999;
        pointY = -9999;
        touchType = -1;
        cooldown = -1;
    }

    /**
     * Switches all fourteen buttons off; update calls it on every state change before the state
     * activates its own buttons.
     */
    private void clearAllButtons() {
        for (int i = 0; i < buttonBounds.length; i++) {
            clearButton(i);
        }
    }

    /**
     * Hit-tests the pending touch against every active button from index 13 down, so where buttons
     * overlap the higher index takes the touch and later ones see hit set. Edges count as inside
     * here, unlike pointInRect. Type 0 holds its key while the finger is on it, type 1 sends a key
     * on lift, type 2 sends one on touch-down; state 2 means drawn pressed.
     */
    private void updateButtons() {
        int tx = pointX;
        int ty = pointY;
        // The highlight set by setActiveButton lasts exactly until this next call.
        if (activeTimer > 0) {
            activeTimer--;
            if (activeTimer == 0) {
                activeButton = -1;
            }
        }
        if (touchType != -1) {
            boolean hit = false;
            for (int i = buttonBounds.length - 1; i >= 0; i--) {
                int type = buttonBounds[i][6];
                boolean active = buttonBounds[i][5] > 0;
                if (active) {
                    switch (type) {
                        case 0:
                            if (GameScreen.stage != 16) {
                                if (!hit && tx >= buttonBounds[i][0] && tx <= buttonBounds[i][0] + buttonBounds[i][2]
                                        && ty >= buttonBounds[i][1] && ty <= buttonBounds[i][1] + buttonBounds[i][3]) {
                                    // Type 0: lifting on the button releases its key and consumes
                                    // the touch.
                                    if (touchType == 1) {
                                        simulateRelease(buttonBounds[i][4]);
                                        touchType = -1;
                                        buttonBounds[i][5] = 1;
                                        resetTouch();
                                        hit = true;
                                        continue;
                                    }
                                    if (touchType != 2 && touchType != 0) {
                                        break;
                                    }
                                    // The key is pressed only on entering state 2, so further drag
                                    // events over the held button do not send it again.
                                    if (buttonBounds[i][5] != 2) {
                                        simulatePress(buttonBounds[i][4]);
                                    }
                                    setActiveButton(i);
                                    buttonBounds[i][5] = 2;
                                    hit = true;
                                    continue;
                                }
                                // Off the button, or beaten by a higher one: a held key is
                                // released, so sliding the finger away ends the hold.
                                if (buttonBounds[i][5] == 2) {
                                    simulateRelease(buttonBounds[i][4]);
                                }
                                buttonBounds[i][5] = 1;
                                continue;
                            }
                            // Stage 16: vertical drag scrolls instead of pressing keys
                            if (!hit && tx >= buttonBounds[i][0] && tx <= buttonBounds[i][0] + buttonBounds[i][2]
                                    && ty >= buttonBounds[i][1] && ty <= buttonBounds[i][1] + buttonBounds[i][3]) {
                                // Stage 16: a lift ends the scroll drag and forgets its origin,
                                // while a touch-down below records the drag's starting y.
                                if (touchType == 1) {
                                    touchType = -1;
                                    swipeDelta = 0;
                                    swipeStart = -1;
                                    resetTouch();
                                    hit = true;
                                    continue;
                                }
                                if (touchType == 2) {
                                    swipeStart = pointY;
                                    hit = true;
                                    continue;
                                }
                                // A drag scrolls GameScreen.scrollX by the vertical distance from
                                // the start point. Example: start y 100 and current y 130 give a
                                // step of 30, or maxScroll if that is smaller; moving back to 90
                                // gives -10.
                                if (touchType == 0) {
                                    if (swipeStart != -1) {
                                        swipeDelta = pointY - swipeStart;
                                    }
                                    if (swipeDelta > 0) {
                                        // The per-frame scroll step is clamped to plus or minus
                                        // Constants.maxScroll. Because the delta is measured from
                                        // swipeStart, it grows as the drag lengthens.
                                        swipeDelta = swipeDelta > Constants.maxScroll ? Constants.maxScroll : swipeDelta;
                                    } else {
                                        swipeDelta = swipeDelta < -Constants.maxScroll ? -Constants.maxScroll : swipeDelta;
                                    }
                                    GameScreen.scrollX += swipeDelta;
                                }
                                // After a drag, or any touch type not handled above, the switch
                                // ends and hit is set below, so lower buttons under the point
                                // count as covered.
                                break;
                            }
                            continue;
                        case 1:
                            if (!hit && tx >= buttonBounds[i][0] && tx <= buttonBounds[i][0] + buttonBounds[i][2]
                                    && ty >= buttonBounds[i][1] && ty <= buttonBounds[i][1] + buttonBounds[i][3]) {
                                // Type 1: a lift inside sends the key and marks it, so update's
                                // next call releases it; the highlight shows the tap for one call.
                                if (touchType == 1) {
                                    simulatePress(buttonBounds[i][4]);
                                    resetTouch();
                                    buttonBounds[i][5] = 1;
                                    markPressed(buttonBounds[i][4]);
                                    setActiveButton(i);
                                    hit = true;
                                    continue;
                                }
                                if (touchType != 2 && touchType != 0) {
                                    break;
                                }
                                // Down or drag only draws the button pressed; no key is sent until
                                // the lift.
                                setActiveButton(i);
                                buttonBounds[i][5] = 2;
                                hit = true;
                                continue;
                            }
                            buttonBounds[i][5] = 1;
                            continue;
                        case 2:
                            if (!hit && tx >= buttonBounds[i][0] && tx <= buttonBounds[i][0] + buttonBounds[i][2]
                                    && ty >= buttonBounds[i][1] && ty <= buttonBounds[i][1] + buttonBounds[i][3]) {
                                // Type 2: touch-down sends and marks the key at once. resetTouch
                                // sets touchType to -1, so the check below then ends the switch
                                // and the button stays idle rather than drawn pressed.
                                if (touchType == 2) {
                                    simulatePress(buttonBounds[i][4]);
                                    resetTouch();
                                    markPressed(buttonBounds[i][4]);
                                    buttonBounds[i][5] = 1;
                                }
                                if (touchType != 2 && touchType != 0) {
                                    break;
                                }
                                // A drag into the button only draws it pressed; a lift inside does
                                // nothing beyond marking the hit.
                                setActiveButton(i);
                                buttonBounds[i][5] = 2;
                                hit = true;
                                continue;
                            }
                            buttonBounds[i][5] = 1;
                            continue;
                        default:
                            continue;
                    }
                    // Reached only from a break inside the switch; it stops lower buttons from
                    // taking this touch.
                    hit = true;
                }
            }
        }
    }

    /**
     * Wipes bounds, state, type and sprite of all fourteen buttons but keeps column 4, so each
     * button keeps its key code across state changes.
     */
    private void clearButtonData() {
        for (int i = 0; i < buttonBounds.length; i++) {
            spriteList[i] = null;
            for (int j = 0; j < buttonBounds[i].length; j++) {
                if (j != 4) {
                    buttonBounds[i][j] = 0;
                }
            }
        }
    }

    /**
     * Empties the menu-option list; optionBounds is left as it is, since only buttonCount limits
     * the scan.
     */
    private void resetButtons() {
        buttonCount = 0;
        hoverIndex = -1;
    }

    private int hitTestOption() {
        return findOptionAt(pointX, pointY);
    }

    /**
     * Exchange sort of the six-int zone records by id, ascending, copying whole records through
     * buf so each zone's fields move together. Quadratic in slotCount, which is at most 20.
     */
    private void sortTouchSlots() {
        int[] buf = new int[6];
        int stride = 6;
        int i = 0;
        for (int count = 0; count < slotCount - 1; count++) {
            int j = i + stride;
            for (int k = count + 1; k < slotCount; k++) {
                if (touchSlots[i] > touchSlots[j]) {
                    System.arraycopy(touchSlots, i, buf, 0, stride);
                    System.arraycopy(touchSlots, j, touchSlots, i, stride);
                    System.arraycopy(buf, 0, touchSlots, j, stride);
                }
                j += stride;
            }
            i += stride;
        }
    }

    /**
     * gestureState -1 means no gesture, so the next drag seen by update's gesture tracking
     * restarts the gesture at the current point.
     */
    private void resetGesture() {
        gestureStartX = -1;
        gestureStartY = -1;
        gestureState = -1;
        gestureEndX = -1;
        gestureEndY = -1;
    }

    /**
     * Publishes the rectangle computed during tracking; update calls it once per finished gesture,
     * on lift.
     */
    private void copyGestureRect() {
        for (int i = 0; i < gestureRect.length; i++) {
            gestureRect[i] = gestureRectNext[i];
        }
    }

    /**
     * Registers the soft keys as tap buttons: 12 (left, frame 74 placed from (0, screenHeight))
     * and 13 (right, frame 72 placed from (screenWidth, screenHeight)), or switches each off when
     * its flag is clear. With keysDrawn set the left key is left alone, so a button 12 built
     * another way survives. A second call with the same flags re-registers the same areas.
     */
    private void addSideButtons() {
        if (!keysDrawn) {
            if (showLeftKey) {
                drawSpriteButton(12, GameScreen.sprites[11], 74, 0, Constants.screenHeight, 0, 1);
            } else {
                clearButton(12);
            }
        }
        if (showRightKey) {
            drawSpriteButton(13, GameScreen.sprites[11], 72, Constants.screenWidth, Constants.screenHeight, 0, 1);
        } else {
            clearButton(13);
        }
    }

    /**
     * Installs the virtual pad as touch zone 10000, a 280-pixel square at (-80, screenHeight -
     * 200) flagged active and enabled (3), and resets the pad's direction state. Its centre, (60,
     * screenHeight - 60), is the origin computeDirection measures from. The slot is the existing
     * zone 10000 if any, else the first inactive slot, else a new one while fewer than 20 exist;
     * with 20 other active zones nothing is added. touchCount 0 is what lets update's pad handling
     * run.
     */
    private void addTouchPoint() {
        int contactId = 10000;
        int zoneX = -80;
        touchActive = false;
        heldDirection = -1;
        lastDirection = -1;
        touchCount = 0;
        dragging = false;
        int zoneY = screenOffset - 60 - 80;
        int zoneWidth = 280;
        int zoneHeight = 280;
        int slot = -1;
        int i = 0;
        int offset = 0;
        while (true) {
            if (i >= slotCount) {
                break;
            } else if (touchSlots[offset] == 10000) {
                slot = i;
                break;
            } else {
                offset += 6;
                i++;
            }
        }
        if (slot == -1) {
            int flagOffset = 0;
            int i2 = 0;
            while (true) {
                if (i2 >= slotCount) {
                    break;
                } else if ((touchSlots[flagOffset + 5] & 1) == 0) {
                    slot = i2;
                    break;
                } else {
                    flagOffset += 6;
                    i2++;
                }
            }
        }
        if (slot == -1 && slotCount < 20) {
            slot = slotCount;
            slotCount++;
        }
        if (slot >= 0) {
            new StringBuffer().append("    Touch :: Added new touch [").append(contactId).append("] (").append(zoneX).append(",").append(zoneY).append(",").append(zoneWidth).append(",").append(zoneHeight).append(") ").append(" at slot ").append(slot).toString();
            int idx = slot * 6;
            touchSlots[idx] = contactId;
            touchSlots[idx + 1] = zoneX;
            touchSlots[idx + 2] = zoneY;
            touchSlots[idx + 3] = zoneWidth;
            touchSlots[idx + 4] = zoneHeight;
            touchSlots[idx + 5] = 3;
        }
        // Keeps ids ascending for findTouchSlot.
        sortTouchSlots();
        int stride = 6;
        int offset2 = 0;
        for (int j = 0; j < slotCount; j++) {
            String flags = "";
            if ((touchSlots[offset2 + 5] & 1) != 0) {
                flags = new StringBuffer().append(flags).append(" ACTIVE").toString();
                if ((touchSlots[offset2 + 5] & 2) != 0) {
                    flags = new StringBuffer().append(flags).append("|ENABLE").toString();
                }
                if ((touchSlots[offset2 + 5] & 4) != 0) {
                    flags = new StringBuffer().append(flags).append("|HOVER").toString();
                }
            }
            new StringBuffer().append("    Touch :: ").append(contactId == touchSlots[offset2] ? "*" : " ").append("slot ").append(j).append(": ").append("[").append(touchSlots[offset2]).append("] ").append(touchSlots[offset2 + 1]).append(" ").append(touchSlots[offset2 + 2]).append(" ").append(touchSlots[offset2 + 3]).append(" ").append(touchSlots[offset2 + 4]).append(" ").append(flags).toString();
            offset2 += stride;
        }
    }

    /**
     * With the pad on and touchCount non-zero, presses the key for the current direction and marks
     * it for release on the next update; whenever the pad is on, heldDirection is cleared
     * afterwards. update calls this when the hovered zone changes or a zone is released.
     */
    private void releaseHeldKey() {
        if (touchActive) {
            if (touchActive && touchCount != 0) {
                heldDirection = computeDirection();
                if (heldDirection >= 0) {
                    simulatePress(heldDirection);
                    markPressed(heldDirection);
                }
            }
            heldDirection = -1;
        }
    }

    /**
     * Maps the last touch point to a key code from directionTable by its offset from the pad
     * centre (60, menuOffset): the horizontal offset is held in dy and the vertical one in dx. The
     * sign pair picks a quadrant base of 0, 3, 6 or 9 and rearranges the offsets so absDx and dy
     * are non-negative. Offsets both under 20 pixels form a dead zone that returns -1.
     */
    private int computeDirection() {
        int dx = touchY - menuOffset;
        int dy = touchX - 60;
        int absDx;
        int quadrant;
        if (dy < 0 && dx < 0) {
            int temp = -dy;
            dy = -dx;
            absDx = temp;
            quadrant = 6;
        } else if (dy < 0) {
            absDx = dx;
            dy = -dy;
            quadrant = 3;
        } else if (dx < 0) {
            absDx = -dx;
            quadrant = 9;
        } else {
            absDx = dy;
            dy = dx;
            quadrant = 0;
        }
        if (absDx < 20 && dy < 20) {
            return -1;
        }
        // absDx 0 would divide by zero; the point then lies on the dy axis, which is the steepest
        // band.
        if (absDx == 0) {
            return directionTable[quadrant + 2];
        }
        // slopeSq is 256 times the squared ratio dy / absDx in fixed point, so 85 and 768 split
        // the bands near ratios 0.577 and 1.732, about 30 and 60 degrees. Example: 100 pixels
        // right of centre and 10 below give base 0, slope 25, slopeSq 2, key 54; 50 left and 50
        // above give base 6, slope 256, slopeSq 256, key 49.
        int slope = (dy << 8) / absDx;
        int slopeSq = (slope * slope) >> 8;
        int direction;
        if (slopeSq <= 85) {
            direction = directionTable[quadrant];
        } else if (slopeSq <= 768) {
            direction = directionTable[quadrant + 1];
        } else {
            direction = directionTable[quadrant + 2];
        }
        return direction;
    }

    /**
     * The pad key computed last, -1 when none; static, so every caller reads the same value.
     */
    public static int getHeldDirection() {
        return heldDirection;
    }

    /**
     * Folds stages that share touch handling into one key for update's switch: 8 and 10 act as 6,
     * 12 as 11, 17 and 18 as 21, 14 as 13; any other stage is its own group.
     */
    private static int getStateGroup() {
        int stage = GameScreen.stage;
        if (stage == 8 || stage == 10) {
            stage = 6;
        } else if (stage == 11 || stage == 12) {
            stage = 11;
        } else if (stage == 17 || stage == 18) {
            stage = 21;
        } else if (stage == 14) {
            stage = 13;
        }
        return stage;
    }

    /**
     * -1 when cellIndex is null, which makes loadButtons register no options.
     */
    private static int getMenuLength() {
        return GameScreen.cellIndex != null ? GameScreen.cellIndex.length : -1;
    }

    /**
     * Writes bounds and behaviour type and sets state 1 (idle), which makes updateButtons start
     * testing the button; the key code in column 4 is kept.
     */
    private void activateButton(int index, int posX, int posY, int width, int height, int type) {
        new StringBuffer().append("    Touch :: Activate Button ").append(index).toString();
        buttonBounds[index][0] = posX;
        buttonBounds[index][1] = posY;
        buttonBounds[index][2] = width;
        buttonBounds[index][3] = height;
        buttonBounds[index][5] = 1;
        buttonBounds[index][6] = type;
    }

    /**
     * Strict on every edge, so points on a rectangle's border are outside; updateButtons uses
     * inclusive edges instead.
     */
    private static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        return px > rx && py > ry && px < rx + rw && py < ry + rh;
    }

    /**
     * Takes a button's sprite index, frame and position from columns 5, 6, 2 and 3 of
     * animTable[group][subIndex], maps the sprite index through PaletteConstants.spriteMap and
     * registers it with drawSpriteButton. smallLayout is set only for the left soft key built from
     * group 0 row 4 as a tap button, and is cleared right after so no other call sees it.
     */
    private void setupButton(int index, int group, int subIndex, int type) {
        int spriteIdx = GameScreen.animTable[group][subIndex][5];
        int frame = GameScreen.animTable[group][subIndex][6];
        int posX = GameScreen.animTable[group][subIndex][2];
        int posY = GameScreen.animTable[group][subIndex][3];
        smallLayout = group == 0 && index == 12 && subIndex == 4 && type == 1;
        drawSpriteButton(index, GameScreen.sprites[PaletteConstants.spriteMap[spriteIdx]], frame, posX, posY, 0, type);
        smallLayout = false;
    }

    /**
     * Touch-down entry point. Stage 23 hands all touch input to PromoScreen. Otherwise the point
     * is stored and menu hover is resolved at once.
     */
    final void pointerPressed(int posX, int posY) {
        if (GameScreen.stage == 23) {
            PromoScreen.pointerPressed(posX, posY);
            return;
        }
        int[] point = makePoint(posX, posY);
        pointX = point[0];
        pointY = point[1];
        touchType = 2;
        // touchType 2 is set first so findOptionAt treats this as a touch-down and records
        // hoverIndex, the condition a later lift on the same option needs.
        findOptionAt(pointX, pointY);
    }

    /**
     * Only records the lift; buttons, menu selection and zone release act on it in update's next
     * call.
     */
    final void pointerReleased(int posX, int posY) {
        if (GameScreen.stage == 23) {
            PromoScreen.pointerReleased(posX, posY);
            return;
        }
        int[] point = makePoint(posX, posY);
        pointX = point[0];
        pointY = point[1];
        touchType = 1;
    }

    /**
     * Records a drag; update reads the point with touchType 0 to move hover, scroll, swipe or
     * steer the pad.
     */
    final void pointerDragged(int posX, int posY) {
        if (GameScreen.stage == 23) {
            PromoScreen.pointerDragged(posX, posY);
            return;
        }
        int[] point = makePoint(posX, posY);
        pointX = point[0];
        pointY = point[1];
        touchType = 0;
    }

    /**
     * Frame drawn by drawSprite for this button; the pressed look uses the frame after it.
     */
    public final void setButtonFrame(int index, int frame) {
        spriteInfo[index][0] = frame;
    }

    /**
     * Draws nothing for a button without a sprite, which is every button after clearButtonData on
     * a state change until the new state registers sprites again.
     */
    public final void drawSprite(ClipTarget graphics, int index) {
        if (spriteList[index] != null) {
            if (!isButtonDown(index)) {
                spriteList[index].drawModule(graphics, spriteInfo[index][0], spriteInfo[index][1], spriteInfo[index][2], spriteInfo[index][3]);
                return;
            }
            spriteList[index].drawModule(graphics, spriteInfo[index][0] + 1, spriteInfo[index][1], spriteInfo[index][2], spriteInfo[index][3]);
        }
    }

    /**
     * Down while pressed (state 2), or for one updateButtons call after setActiveButton while the
     * button is idle.
     */
    public final boolean isButtonDown(int index) {
        return buttonBounds[index][5] == 2 || (index == activeButton && buttonBounds[index][5] == 1 && activeTimer > 0);
    }

    /**
     * Per-call driver: releases the keys tapped on the previous call, rebuilds the touch setup
     * when the screen changes, runs the current state group's handling, then gesture tracking and
     * the virtual pad. Pointer callbacks between two calls leave only their latest point and type
     * for it to read.
     */
    public final void update() {
        // Keys pressed by taps on the previous call are released here, so each tapped key becomes
        // a press and a release one update apart; clearing touchType drops any touch still
        // pending.
        if (anyPressed) {
            anyPressed = false;
            for (int i = 0; i < 14; i++) {
                if (buttonPressed[i]) {
                    simulateRelease(buttonBounds[i][4]);
                    touchType = -1;
                    buttonPressed[i] = false;
                }
            }
        }
        // A change of stage group, substate or frame id counts as a state change. menuChanged is
        // set only when the frame or substate changes, so a group change alone rebuilds buttons
        // but, since resetButtons empties the list, leaves no menu options.
        int stateGroup = getStateGroup();
        int subState = getSubState();
        int menuId = GameScreen.currentFrame;
        if (stateGroup != lastState || menuId != lastMenuId || subState != lastSubState) {
            lastState = stateGroup;
            if (lastMenuId != menuId) {
                menuChanged = true;
                lastMenuId = menuId;
            }
            if (subState != lastSubState) {
                menuChanged = true;
                lastSubState = subState;
            }
            stateChanged = true;
        } else {
            stateChanged = false;
        }
        // Full reset before the new state builds its controls: pending touch, menu options, button
        // data and states, touch zones, gesture and pad, plus GameScreen's key state. keysDrawn is
        // cleared so addSideButtons may register the left soft key again.
        if (stateChanged) {
            new StringBuffer().append("    Touch :: .....Init touch for state ").append(lastState).append(" substate ").append(lastSubState).append(" MenuID ").append(lastMenuId).toString();
            resetTouch();
            resetButtons();
            clearButtonData();
            slotCount = 0;
            frameCounter = 0;
            GameScreen.clearKeyState();
            setSoftKeys(false, false);
            keysDrawn = false;
            clearAllButtons();
            gestureActive = false;
            resetGesture();
            touchActive = false;
            if (menuChanged) {
                new StringBuffer().append("init touch for menu: ").append(getMenuLength()).toString();
                loadButtons(getMenuLength(), GameScreen.cellIndex);
                menuChanged = false;
            }
        } else if (cooldown >= 0) {
            cooldown--;
        }
        switch (lastState) {
            // Outside a confirm prompt the whole screen becomes tap button 5; under one both soft
            // keys are switched off. updateButtons runs before hitTestOption, so a touch it
            // consumes through resetTouch reaches findOptionAt as no touch.
            case 3:
                if (stateChanged) {
                    menuReady = false;
                    if (GameScreen.confirmShown) {
                        setSoftKeys(false, false);
                        addSideButtons();
                    } else {
                        addFullButton(5, 0, 0, Constants.screenWidth, Constants.screenHeight);
                    }
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    hitTestOption();
                    // Repeated in every state: leaving a hovered zone or releasing one lets
                    // releaseHeldKey act, and releasedSlot is cleared so it acts once.
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Whole screen as tap button 5 plus the soft keys; no menu options are hit-tested in
            // this group.
            case 4:
                if (stateChanged) {
                    menuReady = false;
                    addFullButton(5, 0, 0, Constants.screenWidth, Constants.screenHeight);
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Stages 6, 8 and 10; the right soft key appears only without a confirm prompt.
            case 6:
                if (stateChanged) {
                    menuReady = false;
                    if (GameScreen.confirmShown) {
                        setSoftKeys(false, false);
                    } else {
                        setSoftKeys(false, true);
                    }
                    addSideButtons();
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    // While a soft key is down, menu hover and focus are cleared instead of
                    // hit-tested, so the press does not also hover an option lying under it.
                    if (isButtonDown(12) || isButtonDown(13)) {
                        hoverIndex = -1;
                        if (GameScreen.confirmShown) {
                            GameScreen.actionCode = -1;
                            GameScreen.battleDelay = -1;
                        } else {
                            GameScreen.focusSlot = -1;
                        }
                    } else {
                        hitTestOption();
                    }
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Buttons 4 and 6 from animTable group 8 and button 5 from group 7 become tap buttons,
            // and swipe tracking starts fresh.
            case 7:
                if (stateChanged) {
                    menuReady = false;
                    setSoftKeys(false, true);
                    addSideButtons();
                    setupButton(4, 8, 0, 1);
                    setupButton(6, 8, 1, 1);
                    setupButton(5, 7, 2, 1);
                    gestureActive = true;
                    resetGesture();
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    // Horizontal swipe across the screen acts as left/right key
                    if (touchType == 0 && (gestureStartX != gestureEndX || gestureStartY != gestureEndY)) {
                        // The swipe is checked against the gesture end stored on an earlier call,
                        // since tracking runs after this switch. Both ends must pass containsPoint
                        // for the screen rectangle; over 30 pixels rightwards sends 52, over 30
                        // leftwards sends 54, each marked for release. resetGesture makes tracking
                        // restart from the current point, so one long drag fires again after each
                        // further stretch over 30 pixels. Example: start x 100, end x 135 sends
                        // 52.
                        int[] rect = new int[]{0, 0, Constants.screenWidth, Constants.screenHeight};
                        if (GameScreen.containsPoint(gestureEndX, gestureEndY, rect) && GameScreen.containsPoint(gestureStartX, gestureStartY, rect)) {
                            if (gestureEndX - gestureStartX > 30) {
                                simulatePress(52);
                                markPressed(52);
                                resetGesture();
                            } else if (gestureStartX - gestureEndX > 30) {
                                simulatePress(54);
                                markPressed(54);
                                resetGesture();
                            }
                        }
                    }
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Stages 11 and 12; the right soft key appears for stage 12 or 14.
            case 11:
                if (stateChanged) {
                    menuReady = false;
                    if (GameScreen.stage == 12 || GameScreen.stage == 14) {
                        setSoftKeys(false, true);
                    } else {
                        setSoftKeys(false, false);
                    }
                    addSideButtons();
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    hitTestOption();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Stages 13 and 14: buttons 2 and 8 from group 8 rows 2 and 3 are hold buttons (type
            // 0), sending their keys while touched.
            case 13:
                if (stateChanged) {
                    menuReady = false;
                    setSoftKeys(false, true);
                    addSideButtons();
                    setupButton(2, 8, 2, 0);
                    setupButton(8, 8, 3, 0);
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Controls follow getSubState: 0 a full-screen tap button 5; 1 the pad when a script
            // scene is set; 2 hold buttons 4 and 6 at one sixth and five sixths of the width, mid
            // height; 3 button 5 placed from the bottom-right; 4 to 6 the pad and button 10, with
            // buttons 5 and 0 for 4 and 6 and button 11 for 4 only. A dialog with skipRequested
            // adds the right soft key.
            case 15:
                if (stateChanged) {
                    menuReady = false;
                    int sceneSub = getSubState();
                    if (GameScreen.activeDialog != null && GameScreen.activeDialog.skipRequested) {
                        setSoftKeys(false, true);
                        addSideButtons();
                    }
                    if (sceneSub == 0) {
                        addFullButton(5, 0, 0, Constants.screenWidth, Constants.screenHeight);
                    } else if (sceneSub == 1) {
                        if (ScriptRunner.sceneIndex != -1) {
                            addTouchPoint();
                            touchActive = true;
                        }
                    } else if (sceneSub == 2) {
                        drawSpriteButton(4, GameScreen.images[37], 48, Constants.screenWidth / 6, Constants.screenHeight >> 1, 0, 0);
                        drawSpriteButton(6, GameScreen.images[37], 46, (Constants.screenWidth * 5) / 6, Constants.screenHeight >> 1, 0, 0);
                    } else if (sceneSub == 3) {
                        drawSpriteButton(5, GameScreen.images[37], 16, Constants.screenWidth, Constants.screenHeight, 0, 0);
                    } else if (sceneSub == 4 || sceneSub == 5 || sceneSub == 6) {
                        addTouchPoint();
                        touchActive = true;
                        if (sceneSub == 4 || sceneSub == 6) {
                            drawSpriteButton(5, GameScreen.images[37], 16, Constants.screenWidth, Constants.screenHeight, 0, 0);
                            drawSpriteButton(0, GameScreen.images[37], 33, Constants.screenWidth, Constants.screenHeight, 0, 1);
                        }
                        if (sceneSub != 5 && sceneSub != 6) {
                            drawSpriteButton(11, GameScreen.images[37], 14, Constants.screenWidth, Constants.screenHeight, 0, 1);
                        }
                        setupButton(10, 2, 6, 0);
                    }
                    // keysDrawn makes addSideButtons skip the left soft key in this state, so
                    // button 12 as set up just below is not cleared.
                    keysDrawn = true;
                    setupButton(12, 0, 4, 1);
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    int tx = pointX;
                    int ty = pointY;
                    // Zone tracking runs only once zones exist; touchX and touchY feed
                    // computeDirection.
                    if (slotCount != 0) {
                        touchX = tx;
                        touchY = ty;
                        hoveredSlot = -1;
                        releasedSlot = -1;
                        switch (touchType) {
                            // No touch: hover bits are cleared once, touchMode -1 keeping later
                            // idle calls from repeating the pass.
                            case -1:
                                if (touchMode != -1) {
                                    touchMode = -1;
                                    int stride = 6;
                                    int offset = 0;
                                    int i = 0;
                                    while (i < slotCount) {
                                        touchSlots[offset + 5] &= ~4;
                                        i++;
                                        offset += stride;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            case 0:
                            // Down or drag: the first active and enabled zone holding the point
                            // gets the hover bit and becomes hoveredSlot, an index; every other
                            // enabled zone loses the bit.
                            case 2:
                                touchMode = touchType;
                                boolean hoverResolved = false;
                                int stride2 = 6;
                                int offset2 = 0;
                                int i2 = 0;
                                while (i2 < slotCount) {
                                    if ((touchSlots[offset2 + 5] & 1) != 0 && (touchSlots[offset2 + 5] & 2) != 0) {
                                        int slotLeft = touchSlots[offset2 + 1];
                                        int slotTop = touchSlots[offset2 + 2];
                                        int slotRight = touchSlots[offset2 + 3];
                                        int slotBottom = touchSlots[offset2 + 4];
                                        if (!hoverResolved && pointInRect(tx, ty, slotLeft, slotTop, slotRight, slotBottom)) {
                                            touchSlots[offset2 + 5] |= 4;
                                            hoveredSlot = i2;
                                            hoverResolved = true;
                                        } else {
                                            touchSlots[offset2 + 5] &= ~4;
                                        }
                                    }
                                    i2++;
                                    offset2 += stride2;
                                }
                                break;
                            // Lift: the first active and enabled zone holding the point is
                            // recorded by its id, not its index, e.g. 10000 for the pad; all hover
                            // bits are cleared and a recorded release consumes the touch.
                            case 1:
                                touchMode = touchType;
                                int offset3 = 0;
                                int i3 = 0;
                                while (i3 < slotCount) {
                                    int flagIdx = offset3 + 5;
                                    if (releasedSlot < 0 && (touchSlots[flagIdx] & 1) != 0 && (touchSlots[flagIdx] & 2) != 0 && pointInRect(tx, ty, touchSlots[offset3 + 1], touchSlots[offset3 + 2], touchSlots[offset3 + 3], touchSlots[offset3 + 4])) {
                                        releasedSlot = touchSlots[offset3];
                                        new StringBuffer().append("    Touch :: Release TZ ID ").append(releasedSlot).toString();
                                    }
                                    touchSlots[flagIdx] &= ~4;
                                    i3++;
                                    offset3 += 6;
                                }
                                if (releasedSlot >= 0) {
                                    resetTouch();
                                    break;
                                }
                                break;
                        }
                    }
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // The left soft key when returnState is 18 or 6, otherwise the right one.
            case 16:
                if (stateChanged) {
                    menuReady = false;
                    if (GameScreen.returnState == 18 || GameScreen.returnState == 6) {
                        setSoftKeys(true, false);
                    } else {
                        setSoftKeys(false, true);
                    }
                    addSideButtons();
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Without a confirm prompt both soft keys; with one, the flags cleared at the reset
            // switch both off. Menu options are hit-tested each call.
            case 20:
                if (stateChanged) {
                    menuReady = false;
                    if (!GameScreen.confirmShown) {
                        keysDrawn = false;
                        setSoftKeys(true, true);
                        addSideButtons();
                    }
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    hitTestOption();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
            // Stages 17, 18 and 21. Without a confirm prompt, 17 and 18 use the full-screen tap
            // button, while other stages get the left soft key plus the right one unless the game
            // is over.
            case 21:
                if (stateChanged) {
                    menuReady = false;
                    if (!GameScreen.confirmShown) {
                        if (GameScreen.stage == 17 || GameScreen.stage == 18) {
                            addFullButton(5, 0, 0, Constants.screenWidth, Constants.screenHeight);
                        } else {
                            keysDrawn = false;
                            if (GameScreen.gameOver) {
                                setSoftKeys(true, false);
                            } else {
                                setSoftKeys(true, true);
                            }
                            addSideButtons();
                        }
                    }
                    addSideButtons();
                }
                if (cooldown < 0) {
                    updateButtons();
                    if (lastHoveredSlot != hoveredSlot) {
                        if (lastHoveredSlot >= 0) {
                            releaseHeldKey();
                        }
                        lastHoveredSlot = hoveredSlot;
                    }
                    if (releasedSlot >= 0) {
                        releaseHeldKey();
                        releasedSlot = -1;
                    }
                }
                break;
        }
        // Gesture tracking, turned on by stage group 7: touch-down starts a gesture at the point;
        // a drag extends its end, or restarts it if none is in progress; a lift finishes it,
        // publishes the rectangle and consumes the touch; no touch during a gesture ends it at the
        // stored point.
        if (gestureActive) {
            int tx = pointX;
            int ty = pointY;
            if (gestureActive) {
                if (touchType == 2) {
                    gestureEndY = ty;
                    gestureStartY = ty;
                    gestureEndX = tx;
                    gestureStartX = tx;
                    gestureState = 0;
                } else if (touchType == 0) {
                    if (gestureState != 0) {
                        gestureEndY = ty;
                        gestureStartY = ty;
                        gestureEndX = tx;
                        gestureStartX = tx;
                        gestureState = 0;
                    } else {
                        gestureEndX = tx;
                        gestureEndY = ty;
                        gestureState = 0;
                    }
                } else if (touchType == 1) {
                    if (gestureState == 0) {
                        gestureEndX = tx;
                        gestureEndY = ty;
                        copyGestureRect();
                        gestureState = 1;
                        resetTouch();
                    }
                } else if (gestureState == 0) {
                    gestureEndX = tx;
                    gestureEndY = ty;
                    gestureState = 1;
                }
                // Normalized rectangle spanned by the gesture
                gestureRectNext[0] = gestureStartX;
                gestureRectNext[1] = gestureStartY;
                gestureRectNext[2] = gestureEndX - gestureStartX;
                gestureRectNext[3] = gestureEndY - gestureStartY;
                // Flips negative extents so width and height are never negative. Example: start
                // (50, 80), end (20, 100) give x 20, y 80, width 30, height 20.
                if (gestureStartX > gestureEndX) {
                    gestureRectNext[0] = gestureEndX;
                    gestureRectNext[2] = -gestureRectNext[2];
                }
                if (gestureStartY > gestureEndY) {
                    gestureRectNext[1] = gestureEndY;
                    gestureRectNext[3] = -gestureRectNext[3];
                }
            }
        }
        // Virtual pad: hold the key matching the direction while the pad zone is hovered
        if (touchActive && touchActive && touchActive && touchCount == 0) {
            // The pad holds a key only while its zone carries the hover bit set by group 15's zone
            // tracking. A change of direction releases the old key before pressing the new one,
            // and leaving the zone releases both. Example: moving from right of centre to
            // above-left releases 54 and presses 49.
            int idx = findTouchSlot(10000);
            if (!(idx >= 0 && (touchSlots[(idx * 6) + 5] & 4) != 0)) {
                if (heldDirection >= 0) {
                    simulateRelease(heldDirection);
                }
                if (lastDirection >= 0) {
                    simulateRelease(lastDirection);
                }
                heldDirection = -1;
                lastDirection = -1;
            } else {
                heldDirection = computeDirection();
                if (lastDirection != heldDirection) {
                    if (lastDirection >= 0) {
                        simulateRelease(lastDirection);
                        lastDirection = -1;
                    }
                    if (heldDirection >= 0) {
                        lastDirection = heldDirection;
                        simulatePress(heldDirection);
                    }
                }
            }
        }
    }

    /**
     * Picks the substate that, with stage group and frame, decides when update rebuilds controls.
     * Stages 3, 6 and 8 give 0 under a confirm prompt, else 1. Stage 15 checks in order, first
     * match winning: active dialog box 0, scene 5 gives 3, an activeDialog without toggleA while
     * no script runs 1, dying player 5, player state 73 gives 2, cutscene 6. Otherwise group 11
     * gives 1 for stages 12 and 14, group 21 gives 1 for stage 17, both else 0, and any other
     * stage gives 4.
     */
    public final int getSubState() {
        int i;
        if (GameScreen.stage != 3 && GameScreen.stage != 6 && GameScreen.stage != 8) {
            if (GameScreen.stage == 15) {
                if (GameScreen.dialogBox != null && GameScreen.dialogBox.isActive()) {
                    return 0;
                }
                if (ScriptRunner.sceneIndex == 5) {
                    return 3;
                }
                if (GameScreen.activeDialog != null && !GameScreen.activeDialog.toggleA && !ScriptRunner.running) {
                    return 1;
                }
                if (GameScreen.player.isDying()) {
                    return 5;
                }
                if (GameScreen.player.state == 73) {
                    return 2;
                }
                if (GameScreen.isCutscene()) {
                    return 6;
                }
            }
            i = getStateGroup() == 11 ? (GameScreen.stage == 12 || GameScreen.stage == 14) ? 1 : 0 : getStateGroup() == 21 ? GameScreen.stage == 17 ? 1 : 0 : 4;
        } else {
            i = GameScreen.confirmShown ? 0 : 1;
        }
        return i;
    }

    /**
     * Chooses overlay colours on graphics: one for active buttons, one for menu options and one
     * for enabled zones, each with another value while cooldown is running, and one more during a
     * gesture drag.
     */
    public final void paintTouchOverlay(ClipTarget graphics) {
        int i;
        for (i = 0; i < buttonBounds.length; i++) {
            if (buttonBounds[i][5] > 0) {
                if (cooldown >= 0) {
                    graphics.setColor(13421772);
                } else {
                    graphics.setColor(16711935);
                }
            }
        }
        i = 0;
        while (i < buttonCount) {
            if (cooldown >= 0) {
                graphics.setColor(14540253);
            } else {
                graphics.setColor(65280);
            }
            i++;
        }
        i = 0;
        int offset = 0;
        while (i < slotCount) {
            if (touchSlots[offset] != 10000) {
                if ((touchSlots[offset + 5] & 1) != 0) {
                    if (cooldown < 0 && (touchSlots[offset + 5] & 2) != 0) {
                        graphics.setColor(16776960);
                    } else {
                        graphics.setColor(14540253);
                    }
                }
                i++;
                offset += 6;
            } else {
                i++;
            }
        }
        if (gestureActive && touchType == 0) {
            graphics.setColor(16711680);
        }
    }

    /**
     * Gesture end point, moved by drags; with the start point it forms gestureRectNext.
     */
    private int gestureEndX = -9999;
    private int gestureEndY = -9999;
    /**
     * Set only by stage group 7 and cleared on every state change; enables gesture tracking and
     * swipe detection.
     */
    private boolean gestureActive = false;
    /**
     * -1 no gesture, 0 in progress, 1 finished.
     */
    private int gestureState = -1;
    private int gestureStartX = -9999;
    private int gestureStartY = -9999;
    /**
     * Rectangle (x, y, width, height) of the last finished gesture, copied from gestureRectNext on
     * lift.
     */
    private int gestureRect[] = {0, 0, 0, 0};
    /**
     * Menu option under the current touch, -1 for none; a lift selects only the option recorded
     * here.
     */
    private int hoverIndex;
    /**
     * Stage-16 scroll drag: the y where it began, -1 for none, and below it the last clamped step
     * added to scrollX.
     */
    private int swipeStart = -1;
    private int swipeDelta = 0;
    /**
     * Button given the one-call pressed look by setActiveButton, with its countdown below.
     */
    private int activeButton = -1;
    private int activeTimer = 0;
    /**
     * Number of valid five-int records in optionBounds, at most 20.
     */
    private int buttonCount;
    // Five ints per menu option: x, y, width, height, key code
    private int optionBounds[] = new int[100];
    // Per button: x, y, width, height, key code, state (0 off, 1 idle, 2 pressed), behaviour type, spare
    private int buttonBounds[][] = {{-1, -1, -1, -1, 48, 0, 0, 0}, {-1, -1, -1, -1, 49, 0, 0, 0}, {-1, -1, -1, -1, 50, 0, 0, 0},
            {-1, -1, -1, -1, 51, 0, 0, 0}, {-1, -1, -1, -1, 52, 0, 0, 0}, {-1, -1, -1, -1, 53, 0, 0, 0},
            {-1, -1, -1, -1, 54, 0, 0, 0}, {-1, -1, -1, -1, 55, 0, 0, 0}, {-1, -1, -1, -1, 56, 0, 0, 0},
            {-1, -1, -1, -1, 57, 0, 0, 0}, {-1, -1, -1, -1, 35, 0, 0, 0}, {-1, -1, -1, -1, 42, 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0}, {-1, -1, -1, -1, -7, 0, 0, 0}};
    /**
     * Number of six-int records in use in touchSlots, at most 20.
     */
    private int slotCount = 0;
    /**
     * Buttons whose key a tap pressed, released at the start of the next update.
     */
    private boolean buttonPressed[] = new boolean[14];
    // Six ints per touch zone: id, x, y, width, height, flags (1 active, 2 enabled, 4 hovered)
    private int touchSlots[] = new int[120];
    /**
     * Per button: frame, x and y for drawSprite, plus a fourth value passed to drawModule.
     */
    private int spriteInfo[][] = {{-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0},
            {-1, -1, -1, 0}, {-1, -1, -1, 0}, {-1, -1, -1, 0}};
    /**
     * Sprite each button draws with; null when none is registered.
     */
    private SpriteSheet spriteList[] = new SpriteSheet[14];
    /**
     * Recomputed on each update while gesture tracking runs; published to gestureRect on lift.
     */
    private int gestureRectNext[] = {0, 0, 0, 0};
    /**
     * stateChanged is true on a call that detected a change and rebuilt controls; menuChanged
     * requests a menu-option reload on that rebuild.
     */
    private boolean stateChanged = true, menuChanged = false;
    /**
     * Group, frame and substate seen at the last change, compared on each call; all start at -1.
     */
    private int lastState = -1;
    private boolean anyPressed = false;
    private int lastMenuId = -1;
    private int lastSubState = -1;
    private int frameCounter;
    /**
     * Counts down while not negative; per-state handling waits until it is negative. resetTouch
     * sets it to -1.
     */
    private int cooldown = 0;
    private EmptyMarker touchItems[] = new EmptyMarker[20];
    private boolean menuReady = false;
    /**
     * Latest pointer position from the callbacks, -9999 once consumed.
     */
    private int pointX;
    private int pointY;
    /**
     * Copy of the point taken by group 15's zone tracking, read by computeDirection.
     */
    private int touchX = -9999;
    private int touchY = -9999;
    /**
     * Touch type last handled by zone tracking; -1 marks hover bits already cleared.
     */
    private int touchMode = -9999;
    /**
     * Index of the zone hovered this call; the field below keeps the previous one, and a
     * difference triggers releaseHeldKey.
     */
    private int hoveredSlot = -1;
    private int lastHoveredSlot = -1;
    /**
     * Id of the zone released this call, -1 otherwise.
     */
    private int releasedSlot = -1;
    /**
     * Pending touch: -1 none, 2 down, 0 drag, 1 lift.
     */
    private int touchType = -1;
    /**
     * Requested soft keys, applied by addSideButtons.
     */
    private boolean showLeftKey = false;
    private boolean showRightKey = false;
    /**
     * When set, addSideButtons leaves button 12 alone; set in group 15 and cleared on every
     * change.
     */
    private boolean keysDrawn = false;
    /**
     * 60 pixels above the bottom edge; through menuOffset it is the y of the pad centre.
     */
    public static final int screenOffset = Constants.screenHeight - 60; 
    private static MenuTouchController instance;
    private static int menuOffset = screenOffset;
    /**
     * True while the virtual pad is installed; cleared on each state change and by addTouchPoint,
     * then set by group 15 after installing the pad.
     */
    public static boolean touchActive = false;
    /**
     * Direction key computed on this call; lastDirection below is the key the pad currently holds
     * pressed.
     */
    private static int heldDirection = -1;
    private static int lastDirection = -1;
    /**
     * Starts at -1, which keeps the pad handling off until addTouchPoint sets 0.
     */
    private static int touchCount = -1;
    private static boolean dragging = false;
    /**
     * Set by setupButton around a single drawSpriteButton call.
     */
    private static boolean smallLayout = false;
    // Key codes per quadrant, three slope bands each
    private static int directionTable[] = {
        54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54
    };
    /**
     * The boss health bar: half the screen wide, centred, 10 pixels above the bottom edge.
     */
    public static final int barX = Constants.screenWidth / 4;
    public static final int barY = Constants.screenHeight - 10;
    public static final int barWidth = Constants.screenWidth / 2;

}
