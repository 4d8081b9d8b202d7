/*
 * Shows dialogue one page at a time, in one of two forms: a speech bubble that grows above an
 * actor when a portrait actor is given, or a panel that slides in at the top or bottom of the
 * screen with frame, portrait and prompt cursor sprites. setup must run first. After that, update
 * advances timers, pages and string indices each tick, and draw renders the current state; both
 * recurse first into an optional child box that holds a second panel. Panel strings starting with
 * '#' carry a header that getString reads to choose slot and portrait. update uses the same header
 * to pass lines between this box, its child and GameScene.overlay, focusing one box and dimming
 * the other.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class DialogueBox {
    /**
     * These sprites are static, so every box shares the same three. Each panel-mode setup replaces
     * them, and each draw repositions them before drawing.
     */
    static Sprite frameSprite = null;
    static Sprite cursorSprite = null;
    static Sprite portraitSprite = null;
    /**
     * A non-null value selects bubble mode for the life of the box; null selects panel mode.
     */
    private Actor portrait = null;
    private SpriteSheet textRenderer = null;
    /**
     * Second panel that update creates for strings whose header puts them in the bottom slot; draw
     * and update handle it before this box.
     */
    private DialogueBox child = null;
    /**
     * True while the box is opening or fully open; false makes update and draw shrink or slide it
     * away.
     */
    private boolean opening = false;
    /**
     * In bubble mode this is the bubble width, from 0 to 120 in steps of 20 per draw. In panel
     * mode it is the vertical slide, from -55 when hidden to 15 when fully shown, in steps of 8
     * per update.
     */
    private int openAmount = 0;
    /**
     * Number of updates to wait per page; 0 means the box waits for a key press instead.
     */
    private int timeout = 0;
    private int tickCounter = 0;
    /**
     * Highest string index this box has handed out so far; update raises it to textIndex before
     * stepping past it.
     */
    private int currentIndex;
    /**
     * Index to show once a queued slide-out finishes.
     */
    private int nextIndex;
    /**
     * Last string index of this dialogue, inclusive.
     */
    private int lastIndex;
    /**
     * Index of the string shown now; getString reads it.
     */
    private int textIndex;
    /**
     * First wrapped line shown in panel mode; each page adds 3.
     */
    private int charOffset = 0;
    /**
     * First wrapped line shown in bubble mode; each page adds 2.
     */
    private int scrollX = 0;
    private boolean fromTable = false;
    /**
     * Wrap results; update compares element 0 with the page offsets as the number of wrapped
     * lines.
     */
    private short[] textLines = null;
    private short[] bubbleLines = null;
    private boolean visible = false;
    /**
     * An unfocused panel shows its portrait held on frame 0 with its top rows dimmed, and its
     * update returns early while it stays open.
     */
    private boolean focused = true;
    /**
     * Set by queueNext: once the panel has slid fully out, update reopens it on nextIndex instead
     * of closing it.
     */
    private boolean pendingOpen = false;
    /**
     * Panel y origin, set by getString from a string header: 0 for the top slot, 250 for the
     * bottom.
     */
    private int slideOffset;

    /**
     * Resets all state for a dialogue running from currentIndex to lastIndex and clamps a negative
     * timeout to 0. free runs first so the old wrap arrays and renderer are dropped. Bubble mode
     * turns a 0 timeout into 30 updates per page and grows the bubble from width 0. Panel mode
     * starts hidden at -55 and rebuilds the shared sprites from GameScene.sprites[9] with
     * animations 0, 6 and 1 before wrapping, because getString may change the portrait animation.
     * When waiting for keys, it also pauses GameScene.currentDialog until update unpauses it on
     * close.
     */
    void setup(Actor portrait, SpriteSheet textRenderer, boolean fromTable, int currentIndex, int lastIndex, int timeout) {
        free();
        child = null;
        this.portrait = portrait;
        this.textRenderer = textRenderer;
        this.fromTable = fromTable;
        this.currentIndex = currentIndex;
        textIndex = currentIndex;
        this.lastIndex = lastIndex;
        this.timeout = timeout > 0 ? timeout : 0;
        tickCounter = 0;
        charOffset = 0;
        scrollX = 0;
        opening = true;
        openAmount = -55;
        focused = true;
        if (this.portrait != null) {
            bubbleLines = this.textRenderer.wrapText(getString(), 108, 0);
            if (this.timeout == 0) this.timeout = 30;
            openAmount = 0;
        } else {
            slideOffset = 0;
            pendingOpen = false;
            frameSprite = null;
            frameSprite = new Sprite(GameScene.sprites[9], 0, 0);
            frameSprite.setAnimation(0, -1);
            cursorSprite = null;
            cursorSprite = new Sprite(GameScene.sprites[9], 0, 0);
            cursorSprite.setAnimation(6, -1);
            portraitSprite = null;
            portraitSprite = new Sprite(GameScene.sprites[9], 0, 0);
            portraitSprite.setAnimation(1, -1);
            textLines = this.textRenderer.wrapText(getString(), 260, 0);
            setFocused(true);
            if (this.timeout == 0 && GameScene.currentDialog != null) GameScene.currentDialog.pause();
        }
        visible = true;
    }

    /**
     * Switches to another string in place, with no slide, starting from its first page.
     */
    final void setTextIndex(int index) {
        textIndex = index;
        charOffset = 0;
        tickCounter = 0;
    }

    /**
     * Makes update slide the panel out and then reopen it on nextTextIndex; update calls it when
     * the next line's portrait character differs.
     */
    void queueNext(int nextTextIndex) {
        opening = false;
        pendingOpen = true;
        nextIndex = nextTextIndex;
    }

    final boolean isVisible() {
        return visible;
    }

    /**
     * True when no timeout is set, so pages advance only on a key press.
     */
    final boolean isInstant() {
        return timeout <= 0;
    }

    /**
     * True for the box held as GameScene.overlay's child, which update treats as the bottom-slot
     * partner.
     */
    final boolean isTopLevel() {
        return this == GameScene.overlay.child;
    }

    /**
     * Also clears pendingOpen, so the slide-out ends in closing rather than reopening.
     */
    void startClosing() {
        opening = false;
        pendingOpen = false;
    }

    void draw() {
        if (!visible) return;
        // The child is drawn first, so this box draws over it.
        if (child != null) child.draw();
        if (portrait != null) {
            // The bubble is 120 wide, centred on the actor's screen x, and sits 52 above hitBox[1]
            // after the actor's box set 4 is loaded and converted to screen space.
            int cx = portrait.screenX - 60;
            portrait.loadBoxes(4);
            int cy = GameScene.toScreenY(portrait.hitBox[1]) - 52;
            // Growing bubble: the width rises by 20 per draw and the height keeps the 120:40
            // ratio, anchored at the bottom centre. At width 60 the bubble is 60 by 20, placed 30
            // right of cx and 20 below cy.
            if (opening && openAmount < 120) {
                openAmount += 20;
                if (openAmount >= 120) openAmount = 120;
                MathUtil.setColor(-1);
                int ih = openAmount * 40 / 120;
                MathUtil.fillBubble(((120 - openAmount) >> 1) + cx, cy + 40 - ih, openAmount, ih, 20, 15);
                MathUtil.setColor(0);
                MathUtil.strokeBubble(((120 - openAmount) >> 1) + cx, cy + 40 - ih, openAmount, ih, 20, 15);
            } else if (!opening) {
                if (openAmount > 0) {
                    openAmount -= 20;
                    if (openAmount < 0) {
                        openAmount = 0;
                        free();
                    } else {
                        MathUtil.setColor(-1);
                        int ih = openAmount * 40 / 120;
                        MathUtil.fillBubble(((120 - openAmount) >> 1) + cx, cy + 40 - ih, openAmount, ih, 20, 15);
                        MathUtil.setColor(0);
                        MathUtil.strokeBubble(((120 - openAmount) >> 1) + cx, cy + 40 - ih, openAmount, ih, 20, 15);
                    }
                } else {
                    free();
                }
            } else {
                // Fully open: the bubble plus a tail whose base sits off centre and whose tip lies
                // 10 pixels beside the actor's x on its facing side.
                MathUtil.setColor(-1);
                MathUtil.fillBubble(cx, cy, 120, 40, 20, 15);
                MathUtil.setColor(0);
                MathUtil.strokeBubble(cx, cy, 120, 40, 20, 15);
                boolean facingLeft = portrait.facingLeft();
                int triX = cx + 60;
                triX = facingLeft ? triX - 27 : triX + 15;
                int triY = cy + 40;
                int endX = facingLeft ? portrait.screenX - 10 : portrait.screenX + 10;
                MathUtil.setColor(-1);
                MathUtil.fillTriangle(triX, triY, triX + 12, triY, endX, triY + 12);
                MathUtil.setColor(0);
                MathUtil.strokeLine(triX, triY, endX, triY + 12);
                int right = triX + 12;
                MathUtil.strokeLine(right, triY, endX, triY + 12);
                // The text is rewrapped every draw with the same prefix that drawWrappedText
                // receives, so the line data matches the drawn string. scrollX picks the first of
                // the 2 lines shown.
                bubbleLines = textRenderer.wrapText("\\1" + getString(), 108, 0);
                textRenderer.drawWrappedText(MathUtil.graphics, "\\1" + getString(), bubbleLines, cx + 60, cy + 20, scrollX, 2, 3);
            }
        } else {
            // Animation -1 means no portrait, so the text gets the wider 328 wrap and starts at x
            // 73 instead of 141.
            int wrapWidth = portraitSprite.getAnimation() == -1 ? 328 : 260;
            textLines = textRenderer.wrapText("\\1" + getString(), wrapWidth, 0);
            // The top slot slides down from y -55 to 15. The bottom slot mirrors it, moving up
            // from 320 to 250 as openAmount goes from -55 to 15. The portrait sits 7 pixels above
            // the frame.
            if (slideOffset == 0) {
                if (portraitSprite.getAnimation() == -1) {
                    frameSprite.setPosition(-60, openAmount + slideOffset);
                } else {
                    frameSprite.setPosition(-60, openAmount + slideOffset);
                }
                portraitSprite.setPosition(60, openAmount - 7 + slideOffset);
            } else {
                frameSprite.setPosition(-60, 15 - openAmount + slideOffset);
                portraitSprite.setPosition(60, 15 - openAmount - 7 + slideOffset);
            }
            frameSprite.draw();
            // Resetting to frame 0 on every draw keeps an unfocused portrait still.
            if (!focused) portraitSprite.setFrame(0);
            portraitSprite.draw();
            // Text appears only once the panel has fully slid in; charOffset picks the first of 3
            // lines shown.
            if (openAmount >= 15) {
                int textX = portraitSprite.getAnimation() == -1 ? 73 : 141;
                textRenderer.drawWrappedText(MathUtil.graphics, "\\1" + getString(), textLines, textX, slideOffset + 27, charOffset, 3, 20);
                // The prompt cursor shows only while the panel waits for a key.
                if (timeout <= 0 && focused) {
                    cursorSprite.setPosition(427, slideOffset + 105);
                    cursorSprite.draw();
                }
                if (!focused) {
                    // Translucent black over the panel's top 56 rows dims the unfocused speaker.
                    MathUtil.setArgbColor(-1610612736);
                    MathUtil.fillAlphaRect(MathUtil.graphics, 0, slideOffset, 480, 56);
                }
            }
        }
    }

    /**
     * Drops the shared sprites for every box at once, since the fields are static.
     */
    void clearSprites() {
        frameSprite = null;
        cursorSprite = null;
        portraitSprite = null;
    }

    /**
     * Hides the box, after which draw and update do nothing; the child and the sprites are left as
     * they are.
     */
    void free() {
        portrait = null;
        textRenderer = null;
        bubbleLines = null;
        textLines = null;
        visible = false;
    }

    final void setFocused(boolean v) {
        focused = v;
    }

    /**
     * Table text comes from GameScene.getText unchanged. A strings entry starting with '#' has a
     * three-character header. Its second character '0' puts the panel at the top and anything else
     * at the bottom. Its third character, '0' to '8' (char codes 48 to 56), sets the portrait
     * animation, with '8' meaning none. For example, "#12Hi" gives slideOffset 250, animation 1
     * and the text "Hi". Every call repeats these side effects on the shared portrait sprite.
     */
    String getString() {
        String result;
        if (fromTable) {
            result = GameScene.getText(textIndex);
        } else if (GameScene.strings[textIndex].startsWith("#")) {
            slideOffset = GameScene.strings[textIndex].charAt(1) == '0' ? 0 : 250;
            switch (GameScene.strings[textIndex].charAt(2)) {
                case 49: portraitSprite.setAnimation(2, -1); break;
                case 50: portraitSprite.setAnimation(1, -1); break;
                case 51: portraitSprite.setAnimation(4, -1); break;
                case 52: portraitSprite.setAnimation(5, -1); break;
                case 53: portraitSprite.setAnimation(11, -1); break;
                case 54: portraitSprite.setAnimation(13, -1); break;
                case 55: portraitSprite.setAnimation(14, -1); break;
                case 56: portraitSprite.setAnimation(-1, -1); break;
                case 48: portraitSprite.setAnimation(1, -1); break;
                default: break;
            }
            result = GameScene.strings[textIndex].substring(3);
        } else {
            result = GameScene.strings[textIndex];
        }
        return result;
    }

    final boolean isActive() {
        return focused;
    }

    void update() {
        if (!visible) return;
        // The child advances before this box does.
        if (child != null) child.update();
        // An unfocused box sits idle while open, unless its child has lost focus too, in which
        // case it takes focus back. A pending or closing box keeps animating.
        if (!focused && !pendingOpen) {
            if (child == null || child.isActive()) {
                if (opening) return;
            } else {
                setFocused(true);
            }
        }
        if (portrait != null) {
            // Bubble timing runs only while the bubble is fully open or fully shrunk; with a
            // timeout of 30, each page stays for 30 updates.
            if (!(opening && openAmount < 120) && !(!opening && openAmount > 0)) {
                tickCounter++;
                if (tickCounter > timeout) tickCounter = timeout;
                if (tickCounter != timeout) return;
                bubbleLines = textRenderer.wrapText(getString(), 108, 0);
                // Pages 2 lines at a time, then moves to the next string up to lastIndex, then
                // starts shrinking.
                if (scrollX + 2 < bubbleLines[0]) {
                    scrollX += 2;
                    tickCounter = 0;
                } else if (textIndex < lastIndex) {
                    textIndex++;
                    scrollX = 0;
                    tickCounter = 0;
                    bubbleLines = textRenderer.wrapText(getString(), 108, 0);
                } else {
                    opening = false;
                }
            }
        } else {
            frameSprite.update(MathUtil.frameTime);
            portraitSprite.update(MathUtil.frameTime);
            cursorSprite.update(MathUtil.frameTime);
            // Sliding in from -55 in steps of 8 takes 9 updates to reach the clamp at 15.
            if (opening && openAmount < 15) {
                openAmount += 8;
                if (openAmount >= 15) openAmount = 15;
            } else if (!opening) {
                if (openAmount > -55) {
                    openAmount -= 8;
                } else if (pendingOpen) {
                    pendingOpen = false;
                    openAmount = 0;
                    opening = true;
                    textIndex = nextIndex;
                    charOffset = 0;
                    tickCounter = 0;
                } else if (!isTopLevel()) {
                    free();
                    if (child != null) child.free();
                    child = null;
                    if (timeout == 0 && GameScene.currentDialog != null) GameScene.currentDialog.unpause();
                    return;
                }
            } else {
                // With a timeout, the page advances when the count reaches it; with none, it
                // advances only while key code 16416 is held.
                tickCounter++;
                if (tickCounter > timeout) tickCounter = timeout;
                if ((timeout <= 0 || tickCounter < timeout) && (timeout > 0 || !GameScene.isKeyHeld(16416))) return;
                // Clearing the input makes one press advance one page.
                if (GameScene.isKeyHeld(16416)) GameScene.clearInputState();
                GameScene.playSound(37);
                // Pages 3 lines at a time: with 7 wrapped lines, charOffset goes 0, 3, 6 before
                // moving to the next string.
                if (charOffset + 3 < textLines[0]) {
                    charOffset += 3;
                    tickCounter = 0;
                } else {
                    // More strings remain. currentIndex is first raised to textIndex, so the index
                    // handed on is one past whatever this box last showed.
                    if (textIndex < lastIndex && currentIndex < lastIndex) {
                        if (currentIndex < textIndex) currentIndex = textIndex;
                        currentIndex++;
                        // The overlay's child keeps bottom-slot header lines itself and hands any
                        // other line to the overlay. The overlay slides out and back when the
                        // portrait character differs from its current string's, or switches text
                        // directly when it matches.
                        if (isTopLevel()) {
                            if (GameScene.strings[currentIndex].startsWith("#") && GameScene.strings[currentIndex].charAt(1) != '0') {
                                textIndex++;
                                charOffset = 0;
                                tickCounter = 0;
                                textLines = textRenderer.wrapText(getString(), 260, 0);
                            } else {
                                setFocused(false);
                                GameScene.overlay.setFocused(true);
                                if (GameScene.strings[currentIndex].charAt(2) != GameScene.strings[GameScene.overlay.textIndex].charAt(2)) {
                                    GameScene.overlay.queueNext(currentIndex);
                                } else {
                                    GameScene.overlay.setTextIndex(currentIndex);
                                }
                            }
                        } else {
                            // In any other box, a bottom-slot header goes to the child, which is
                            // created here on first use with this box's renderer, source, last
                            // index and timeout, and this box loses focus. A top-slot header
                            // refocuses this box over the child, and slides it out and back if the
                            // portrait character changed from the previous string.
                            if (GameScene.strings[currentIndex].startsWith("#")) {
                                if (GameScene.strings[currentIndex].charAt(1) != '0') {
                                    if (child == null) {
                                        child = new DialogueBox();
                                        child.setup(null, textRenderer, fromTable, currentIndex, lastIndex, timeout);
                                    } else {
                                        child.setFocused(true);
                                        if (GameScene.strings[currentIndex].charAt(2) != GameScene.strings[currentIndex - 1].charAt(2)) {
                                            child.queueNext(currentIndex);
                                            setFocused(false);
                                            return;
                                        }
                                        child.setTextIndex(currentIndex);
                                    }
                                    setFocused(false);
                                    return;
                                }
                                if (child != null) {
                                    setFocused(true);
                                    child.setFocused(false);
                                }
                                if (GameScene.strings[currentIndex].charAt(2) != GameScene.strings[currentIndex - 1].charAt(2)) {
                                    setFocused(true);
                                    queueNext(currentIndex);
                                    return;
                                }
                            }
                            // Plain continuation in this box: the next string, from its first
                            // page.
                            textIndex++;
                            charOffset = 0;
                            tickCounter = 0;
                            textLines = textRenderer.wrapText(getString(), 260, 0);
                        }
                    } else if (isTopLevel()) {
                        startClosing();
                        GameScene.overlay.startClosing();
                    } else {
                        startClosing();
                        if (child != null) child.startClosing();
                    }
                }
            }
        }
    }
}
