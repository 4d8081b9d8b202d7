/*
 * Shows dialogue lines either as a bubble that grows above an Actor or, when no Actor is given, as
 * a sliding dialog box with a portrait, a key prompt and static shared sprites. initialize must
 * run before draw and update. update moves timers, pages and lines; in actor mode draw itself
 * grows and shrinks the bubble and frees it at the end. The leader, GameScreen.dialogBox, can
 * spawn one child box for lower-position lines, and the two pass the turn through their waiting
 * flags.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

final class SpeechBubble {
    private Actor animation = null;
    private SpriteSheet font = null;
    /**
     * Second box the leader uses for lines whose position character is not '0'; a box that is the
     * leader's child never creates one itself.
     */
    private SpeechBubble child = null;
    /**
     * Counts updates toward duration and is clamped to it, so with a key-driven duration of 0 it
     * stays at 0.
     */
    private int frameTimer = 0;
    /**
     * scrollOffset is the first wrapped line shown in dialog mode and charOffset the same for the
     * bubble; each advances by one page.
     */
    private int scrollOffset = 0;
    private int charOffset = 0;
    private boolean visible = false;
    /**
     * In actor mode this is the bubble's current width, from 0 up to bubbleWidth; in dialog mode
     * it is the slide position, from the hidden value set in initialize up to dialogHeight.
     */
    private int slideY = 0;
    private boolean useStringTable = false;
    /**
     * lineWidths serves dialog mode and lines serves the bubble; the first entry of each wrap
     * result is compared with the page position as a line total.
     */
    private short[] lineWidths = null;
    private short[] lines = null;
    /**
     * 0 or less means the box waits for a key instead of a timer.
     */
    private int duration = 0;
    /**
     * Line index shown once a box hidden by queueState has slid out.
     */
    private int pendingState;
    /**
     * True while this box has the turn: it reads the key, shows the prompt and is drawn without
     * the overlay.
     */
    private boolean waiting = true;
    private boolean exiting = false;
    /**
     * currentIndex is the furthest line handed out across leader and child, stepIndex the line
     * this box shows, and maxIndex the inclusive last line.
     */
    private int currentIndex;
    private int stepIndex;
    private int maxIndex;
    /**
     * Vertical offset of the dialog box: 0 for the upper position or dialogLowerOffsetY, set by
     * getString from a '#' line.
     */
    private int offsetY;
    private boolean active = false;
    /**
     * Shared by every dialog-mode instance; each dialog-mode initialize replaces all three.
     */
    private static Sprite bodySprite = null;
    private static Sprite handSprite = null;
    private static Sprite textSprite = null;

    /**
     * Hides the box and marks it exiting; once update has slid it fully out, it comes back showing
     * line state instead of being freed.
     */
    private void queueState(int state) {
        visible = false;
        exiting = true;
        pendingState = state;
    }

    /**
     * Dialog-mode draw and update call these sprites directly, so this must not run while a dialog
     * box is active.
     */
    static void clearSprites() {
        bodySprite = null;
        handSprite = null;
        textSprite = null;
    }

    /**
     * True only for the leader's child; such a box hands turns back to the leader and is never
     * freed by its own update.
     */
    private boolean isChildOfLeader() {
        return this == GameScreen.dialogBox.child;
    }

    private void resetFlags() {
        // Hides the box with no queued state, so update slides it out and ends it instead of
        // bringing it back.
        this.visible = false;
        this.exiting = false;
    }

    /**
     * Besides returning text, a '#' line sets offsetY and the portrait animation on every call,
     * and draw calls this every frame.
     */
    private String getString() {
        if (useStringTable) {
            return GameScreen.getText(stepIndex);
        } else if (GameScreen.strings[stepIndex].startsWith("#")) {
            // "#" lines: second char picks the box position, third char picks the portrait animation
            if (GameScreen.strings[stepIndex].charAt(1) == '0') {
                offsetY = 0;
            } else {
                offsetY = Constants.dialogLowerOffsetY;
            }
            // For example, '#13Hello' sets the lower offset and portrait animation 4 and returns
            // 'Hello'; '8' sets -1, which draw treats as no portrait, and '0' and '2' give the
            // same animation.
            switch (GameScreen.strings[stepIndex].charAt(2)) {
                default:
                    break;
                case '0':
                    textSprite.setAnim(1, -1); break;
                case '1':
                    textSprite.setAnim(2, -1); break;
                case '2':
                    textSprite.setAnim(1, -1); break;
                case '3':
                    textSprite.setAnim(4, -1); break;
                case '4':
                    textSprite.setAnim(5, -1); break;
                case '5':
                    textSprite.setAnim(11, -1); break;
                case '6':
                    textSprite.setAnim(13, -1); break;
                case '7':
                    textSprite.setAnim(14, -1); break;
                case '8':
                    textSprite.setAnim(-1, -1); break;
            }
            return GameScreen.strings[stepIndex].substring(3);
        } else {
            return GameScreen.strings[stepIndex];
        }
    }

    final void initialize(Actor actor, SpriteSheet fontRef, boolean useStrings,
                          int startIndex, int endIndex, int displayTime) {
        // free first drops any previous actor, font and wrap result and clears active, which is
        // set again only at the end.
        free();
        child = null;
        animation = actor;
        font = fontRef;
        useStringTable = useStrings;
        stepIndex = startIndex;
        currentIndex = startIndex;
        maxIndex = endIndex;
        // A non-positive time is stored as 0, meaning key-driven; actor bubbles replace 0 with
        // bubbleDefaultDuration below, so they are always timed.
        if (displayTime <= 0) {
            duration = 0;
        } else {
            duration = displayTime;
        }
        frameTimer = 0;
        scrollOffset = 0;
        charOffset = 0;
        visible = true;
        // Hidden start position for dialog mode, the same limit at which update's slide-out stops;
        // actor mode overwrites it with 0, a bubble of zero width.
        slideY = -(Constants.dialogHeight + Constants.dialogBottomMargin);
        waiting = true;
        if (animation != null) {
            lines = font.computeWrap(getString(), Constants.bubbleWidth - Constants.textPadding - Constants.textPadding, 0);
            if (duration == 0) {
                duration = Constants.bubbleDefaultDuration;
            }
            slideY = 0;
        } else {
            offsetY = 0;
            exiting = false;
            bodySprite = null;
            // Because these sprites are static, a child box's initialize also replaces the ones
            // the leader draws with.
            bodySprite = new Sprite(GameScreen.sprites[9], 0, 0);
            bodySprite.setAnim(0, -1);
            handSprite = null;
            handSprite = new Sprite(GameScreen.sprites[9], 0, 0);
            handSprite.setAnim(6, -1);
            textSprite = null;
            textSprite = new Sprite(GameScreen.sprites[9], 0, 0);
            textSprite.setAnim(1, -1);
            // textSprite is rebuilt before this call because getString may set its animation for a
            // '#' line.
            lineWidths = font.computeWrap(getString(), Constants.dialogWidth - Constants.portraitWidth - Constants.textPadding, 0);
            waiting = true;
            // Only key-driven dialogs pause the active script while they are open, and
            // resume() is sent the same way when they close.
            if (duration == 0 && GameScreen.activeDialog != null) {
                GameScreen.activeDialog.pause();
            }
        }
        active = true;
    }

    final boolean isActive() {
        return active;
    }

    /**
     * True for key-driven boxes, whose duration was stored as 0.
     */
    final boolean isTimeUnlimited() {
        return duration <= 0;
    }

    final void draw() {
        if (active) {
            if (child != null) {
                child.draw();
            }
            if (animation != null) {
                // bubbleX follows the actor's screenX each frame; bubbleY comes from the actor's
                // bounds after updateBounds.
                int bubbleX = Constants.bubbleOffsetX + animation.screenX;
                animation.updateBounds(4);

                int bubbleY = GameScreen.toScreenY(animation.bounds[1]) + Constants.bubbleOffsetY;
                // A visible bubble narrower than bubbleWidth is still growing and is handled by
                // the last branch; otherwise the bubble is drawn full or, once hidden, shrinks.
                if (!visible || slideY >= Constants.bubbleWidth) {
                    if (visible) {
                        GameScreen.setColor(Constants.bubbleFillColor);
                        GameScreen.fillRoundRect(bubbleX, bubbleY, Constants.bubbleWidth, Constants.bubbleHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                        GameScreen.setColor(0);
                        GameScreen.drawRoundRect(bubbleX, bubbleY, Constants.bubbleWidth, Constants.bubbleHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                        // facingLeft is true when the direction offset is 0. The tail base then
                        // sits tailOffsetX + tailWidth left of centre, so the triangle ends
                        // tailOffsetX short of it; the other side mirrors this. The tip points at
                        // the actor's screenX shifted by tailTipOffsetX.
                        boolean facingLeft = Actor.getDirectionOffset(animation.flags) == 0;
                        int tailBaseX = (Constants.bubbleWidth >> 1) + bubbleX;
                        if (facingLeft) {
                            tailBaseX -= Constants.tailOffsetX + Constants.tailWidth;
                        } else {
                            tailBaseX += Constants.tailOffsetX;
                        }
                        int pointerY = Constants.bubbleHeight + bubbleY;
                        int pointerX = facingLeft
                                ? animation.screenX - Constants.tailTipOffsetX
                                : animation.screenX + Constants.tailTipOffsetX;
                        GameScreen.setColor(Constants.bubbleFillColor);
                        // The triangle is filled over the outline and only its two slanted edges
                        // are stroked, leaving the side along the bubble's bottom unstroked.
                        GameScreen.fillTriangle(tailBaseX, pointerY,
                               tailBaseX + Constants.tailWidth, pointerY, pointerX, pointerY + Constants.tailHeight);
                        GameScreen.setColor(0);
                        GameScreen.drawLine(tailBaseX, pointerY, pointerX, pointerY + Constants.tailHeight);
                        GameScreen.drawLine(tailBaseX + Constants.tailWidth, pointerY, pointerX, pointerY + Constants.tailHeight);
                        // The wrap is recomputed every frame with the same prefixed text that
                        // drawWrapped gets, so page breaks match what is drawn.
                        lines = font.computeWrap("\\1" + getString(), Constants.bubbleWidth - Constants.textPadding - Constants.textPadding, 0);
                        font.drawWrapped(GameScreen.graphics, "\\1" + getString(), lines, (Constants.bubbleWidth >> 1) + bubbleX,
                               (Constants.bubbleHeight >> 1) + bubbleY, charOffset, Constants.bubbleLinesPerPage, 3);
                    } else if (slideY > 0) {
                        // Shrinks by bubbleGrowStep per draw: with a step of 8 from 20 it goes 12,
                        // 4, then -4, which is clamped to 0 and frees the box. Landing exactly on
                        // 0 is freed by the next branch on the following draw.
                        slideY -= Constants.bubbleGrowStep;
                        if (slideY < 0) {
                            slideY = 0;
                            free();
                        } else {
                            GameScreen.setColor(Constants.bubbleFillColor);
                            // Height scales with width: with bubbleWidth 100, bubbleHeight 40 and
                            // slideY 50, clipHeight is 20, x starts 25 right of bubbleX, and the
                            // bottom stays at bubbleY + 40. The shift binds after the minus, so
                            // the offset is (bubbleWidth - slideY) >> 1.
                            int clipHeight = slideY * Constants.bubbleHeight / Constants.bubbleWidth;
                            GameScreen.fillRoundRect((Constants.bubbleWidth - slideY >> 1) + bubbleX, Constants.bubbleHeight + bubbleY - clipHeight,
                                   slideY, clipHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                            GameScreen.setColor(0);
                            GameScreen.drawRoundRect((Constants.bubbleWidth - slideY >> 1) + bubbleX, Constants.bubbleHeight + bubbleY - clipHeight,
                                   slideY, clipHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                        }
                    } else {
                        free();
                    }
                } else {
                    // Grows by bubbleGrowStep per draw and clamps at bubbleWidth, after which the
                    // full bubble, tail and text are drawn.
                    slideY += Constants.bubbleGrowStep;
                    if (slideY >= Constants.bubbleWidth) {
                        slideY = Constants.bubbleWidth;
                    }
                    GameScreen.setColor(Constants.bubbleFillColor);
                    int clipHeight = slideY * Constants.bubbleHeight / Constants.bubbleWidth;
                    GameScreen.fillRoundRect((Constants.bubbleWidth - slideY >> 1) + bubbleX, Constants.bubbleHeight + bubbleY - clipHeight,
                           slideY, clipHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                    GameScreen.setColor(0);
                    GameScreen.drawRoundRect((Constants.bubbleWidth - slideY >> 1) + bubbleX, Constants.bubbleHeight + bubbleY - clipHeight,
                           slideY, clipHeight, Constants.bubbleArcWidth, Constants.bubbleArcHeight);
                }
            } else {
                int effectiveWidth;
                // With no portrait (animation -1) the text also takes the portrait's width and
                // starts at dialogX instead of after the portrait and gap.
                if (textSprite.getAnimId() == -1) {
                    effectiveWidth = Constants.dialogWidth - Constants.textPadding;
                } else {
                    effectiveWidth = Constants.dialogWidth - Constants.portraitWidth - Constants.textPadding;
                }
                lineWidths = font.computeWrap("\\1" + getString(), effectiveWidth, 0);
                // The upper box (offsetY 0) moves with slideY and the lower one by dialogHeight -
                // slideY, so the two slide in opposite directions.
                if (offsetY == 0) {
                    if (textSprite.getAnimId() == -1) {
                        bodySprite.setPosition(Constants.dialogX + (Constants.dialogWidth >> 1), slideY + offsetY);
                    } else {
                        bodySprite.setPosition(Constants.dialogX + (Constants.dialogWidth >> 1), slideY + offsetY);
                    }
                    textSprite.setPosition(Constants.dialogX, slideY + offsetY);
                } else {
                    bodySprite.setPosition(Constants.dialogX + (Constants.dialogWidth >> 1), Constants.dialogHeight - slideY + offsetY);
                    textSprite.setPosition(Constants.dialogX, Constants.dialogHeight - slideY + offsetY);
                }
                bodySprite.draw();
                // A box without the turn holds its portrait on frame 0.
                if (!waiting) {
                    textSprite.setFrame(0);
                }
                textSprite.draw();
                // Text, prompt and overlay appear only once the box has slid fully in.
                if (slideY >= Constants.dialogHeight) {
                    int textOffsetX = Constants.dialogX + Constants.portraitWidth + Constants.portraitTextGap;
                    if (textSprite.getAnimId() == -1) {
                        textOffsetX = Constants.dialogX;
                    }
                    font.drawWrapped(GameScreen.graphics, "\\1" + getString(), lineWidths, textOffsetX,
                           Constants.dialogHeight + Constants.dialogTextOffsetY + offsetY, scrollOffset, Constants.dialogLinesPerPage, 20);
                    // The prompt shows only on a key-driven box that has the turn.
                    if (duration <= 0 && waiting) {
                        handSprite.setPosition(Constants.dialogX + Constants.dialogWidth - Constants.promptInsetX,
                                        Constants.dialogHeight + Constants.dialogBottomMargin - Constants.promptInsetY + offsetY);
                        handSprite.draw();
                    }
                    // A box without the turn is covered by an overlay in overlayColor across the
                    // full screen width, starting at its offsetY.
                    if (!waiting) {
                        GameScreen.setColorArgb(Constants.overlayColor);
                        GameScreen.fillRegion(GameScreen.graphics, 0, offsetY, Constants.screenWidth, Constants.overlayHeight);
                    }
                }
            }
        }
    }

    /**
     * Clears only this box; its child and the shared sprites are untouched.
     */
    final void free() {
        animation = null;
        font = null;
        lines = null;
        lineWidths = null;
        active = false;
    }

    final void update() {
        if (active) {
            if (child != null) {
                child.update();
            }
            // A box without the turn freezes while visible, but a leader whose child has also
            // given up the turn takes it back here. Exiting or hidden boxes keep updating so they
            // can slide.
            if (!waiting && !exiting) {
                if (child != null && !child.waiting) {
                    waiting = true;
                } else if (visible) {
                    return;
                }
            }
            if (animation != null) {
                // The timer runs only when the bubble is fully grown and visible, or hidden with
                // slideY at 0 or below; it holds while the bubble grows or shrinks.
                if ((!visible || slideY >= Constants.bubbleWidth) && (visible || slideY <= 0)) {
                    frameTimer++;
                    if (frameTimer > duration) {
                        frameTimer = duration;
                    }
                    if (frameTimer == duration) {
                        lines = font.computeWrap(getString(), Constants.bubbleWidth - Constants.textPadding - Constants.textPadding, 0);
                        // If a page were 2 lines and the wrap gave 5, charOffset would go 0, 2, 4;
                        // since 4 + 2 is not below 5, the next line is then taken.
                        if (charOffset + Constants.bubbleLinesPerPage < lines[0]) {
                            charOffset += Constants.bubbleLinesPerPage;
                            frameTimer = 0;
                        } else {
                            // On the last line the bubble is hidden, and draw then shrinks and
                            // frees it.
                            if (stepIndex < maxIndex) {
                                stepIndex++;
                                charOffset = 0;
                                frameTimer = 0;
                                lines = font.computeWrap(getString(), Constants.bubbleWidth - Constants.textPadding - Constants.textPadding, 0);
                            } else {
                                visible = false;
                            }
                        }
                    }
                }
            } else {
                // The three shared sprites animate on every update, even while the box slides.
                bodySprite.tick(GameScreen.fadeStep2);
                textSprite.tick(GameScreen.fadeStep2);
                handSprite.tick(GameScreen.fadeStep2);
                // A visible box below dialogHeight is still sliding in; the last branch handles
                // it.
                if (!visible || slideY >= Constants.dialogHeight) {
                    if (!visible) {
                        if (slideY > -(Constants.dialogHeight + Constants.dialogBottomMargin)) {
                            // Slides out by dialogSlideStep per update until slideY reaches the
                            // hidden start position from initialize.
                            slideY -= Constants.dialogSlideStep;
                        } else {
                            // A queued change: the box comes back at slideY 0, visible, showing
                            // the line queueState stored, and slides in again.
                            if (exiting) {
                                exiting = false;
                                slideY = 0;
                                visible = true;
                                stepIndex = pendingState;
                                scrollOffset = 0;
                                frameTimer = 0;
                            } else if (!isChildOfLeader()) {
                                free();
                                if (child != null) {
                                    child.free();
                                }
                                child = null;
                                // Resumes the script only for key-driven boxes, matching the pause
                                // in initialize.
                                if (duration == 0 && GameScreen.activeDialog != null) {
                                    GameScreen.activeDialog.resume();
                                }
                            }
                        }
                    } else {
                        frameTimer++;
                        if (frameTimer > duration) {
                            frameTimer = duration;
                        }
                        // Timed boxes advance when frameTimer reaches duration; key-driven ones,
                        // with duration 0, advance only on the key.
                        if ((duration > 0 && frameTimer >= duration) || (duration <= 0 && GameScreen.isKeyDown(16416))) {
                            // The code is cleared once read. The child's update runs inside the
                            // leader's, before the leader checks the key, so without this one
                            // press could advance both boxes in the same update.
                            if (GameScreen.isKeyDown(16416)) {
                                GameScreen.clearFlags(16416);
                            }
                            GameScreen.selectCameraTarget(13);
                            // Pages through the wrapped text while lines remain past this page,
                            // restarting the timer for each page.
                            if (scrollOffset + Constants.dialogLinesPerPage < lineWidths[0]) {
                                scrollOffset += Constants.dialogLinesPerPage;
                                frameTimer = 0;
                            } else {
                                if (stepIndex < maxIndex && currentIndex < maxIndex) {
                                    // currentIndex is raised to this box's stepIndex so it never
                                    // lags behind the box before being advanced.
                                    if (currentIndex < stepIndex) {
                                        currentIndex = stepIndex;
                                    }
                                    currentIndex++;
                                    if (isChildOfLeader()) {
                                        // A lower-position line stays in this child box, which
                                        // simply moves on to its next line.
                                        if (GameScreen.strings[currentIndex].startsWith("#")
                                                && GameScreen.strings[currentIndex].charAt(1) != '0') {
                                            stepIndex++;
                                            scrollOffset = 0;
                                            frameTimer = 0;
                                            lineWidths = font.computeWrap(getString(), Constants.dialogWidth - Constants.portraitWidth - Constants.textPadding, 0);
                                        } else {
                                            // The line belongs to the upper box, so the child
                                            // gives up the turn and the leader takes it. The
                                            // leader slides out and back in via queueState when
                                            // the portrait character differs from its current
                                            // line; otherwise it switches text in place.
                                            waiting = false;
                                            GameScreen.dialogBox.waiting = true;
                                            if (GameScreen.strings[currentIndex].charAt(2) != GameScreen.strings[GameScreen.dialogBox.stepIndex].charAt(2)) {
                                                GameScreen.dialogBox.queueState(currentIndex);
                                            } else {
                                                GameScreen.dialogBox.stepIndex = currentIndex;
                                                GameScreen.dialogBox.scrollOffset = 0;
                                                GameScreen.dialogBox.frameTimer = 0;
                                            }
                                        }
                                    } else {
                                        if (GameScreen.strings[currentIndex].startsWith("#")) {
                                            if (GameScreen.strings[currentIndex].charAt(1) != '0') {
                                                // The child is created on the first lower-position
                                                // line and starts at currentIndex with this box's
                                                // font, string mode, end index and duration; the
                                                // leader then gives up the turn.
                                                if (child == null) {
                                                    child = new SpeechBubble();
                                                    child.initialize(null, font, useStringTable, currentIndex, maxIndex, duration);
                                                } else {
                                                    // An existing child takes the turn; if the portrait
                                                    // character changed from the previous line, it
                                                    // slides out and back in with the new line instead
                                                    // of switching in place.
                                                    child.waiting = true;
                                                    if (GameScreen.strings[currentIndex].charAt(2) != GameScreen.strings[currentIndex - 1].charAt(2)) {
                                                        child.queueState(currentIndex);
                                                        waiting = false;
                                                        return;
                                                    }
                                                    child.stepIndex = currentIndex;
                                                    child.scrollOffset = 0;
                                                    child.frameTimer = 0;
                                                }
                                                waiting = false;
                                                return;
                                            } else {
                                                // An upper-position line while a child exists: the
                                                // leader takes the turn back and the child loses it.
                                                if (child != null) {
                                                    waiting = true;
                                                    child.waiting = false;
                                                }
                                                // A portrait change slides this box out and back in
                                                // on the new line; otherwise control falls through
                                                // and the box advances in place.
                                                if (GameScreen.strings[currentIndex].charAt(2) != GameScreen.strings[currentIndex - 1].charAt(2)) {
                                                    waiting = true;
                                                    queueState(currentIndex);
                                                    return;
                                                }
                                            }
                                        }
                                        // Lines without '#' and upper lines with an unchanged
                                        // portrait advance this box in place, restarting its page
                                        // and timer.
                                        stepIndex++;
                                        scrollOffset = 0;
                                        frameTimer = 0;
                                        lineWidths = font.computeWrap(getString(), Constants.dialogWidth - Constants.portraitWidth - Constants.textPadding, 0);
                                    }
                                } else {
                                    // Past the last line, both boxes are hidden with no queued
                                    // state, so each slides out and the non-child box then frees
                                    // both.
                                    if (isChildOfLeader()) {
                                        resetFlags();
                                        GameScreen.dialogBox.resetFlags();
                                    } else {
                                        resetFlags();
                                        if (child != null) {
                                            child.resetFlags();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Slides in by dialogSlideStep per update and stops at dialogHeight, where
                    // text and the prompt start to draw.
                    slideY += Constants.dialogSlideStep;
                    if (slideY >= Constants.dialogHeight) {
                        slideY = Constants.dialogHeight;
                    }
                }
            }
        }
    }
}
