/*
 * Shows a conversation in one of two forms: a speech bubble above a Unit when a speaker is given,
 * or a full-width box with a portrait when it is null. open() resets the state. update() and
 * draw() then run each frame, moving the open and close slide, counting wait frames and paging two
 * wrapped lines at a time from textIndex to lastIndex. In box mode, a line and its child, or
 * GameScreen.hudSprite and its child, act as top and bottom boxes that pass the turn through
 * highlighted, pending and pendingIndex. Every box-mode line shares the static box, arrow and
 * portrait sprites.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

final class DialogLine
{
    /**
     * Cleared to start closing; draw() and update() then shrink or slide the line away and close
     * it.
     */
    private boolean active = false;
    /**
     * When true, text comes from GameScreen.getLocalizedString and no '#' header is parsed, so
     * boxY and the portrait keep their current values.
     */
    private boolean fromStringTable = false;
    // when false the box is drawn dimmed and waits for the other speaker
    private boolean highlighted = true;
    /**
     * Set by open() and cleared by free(); draw() and update() skip the line entirely while it is
     * false.
     */
    private boolean showing;
    /**
     * Furthest entry handed out in box mode. It can run ahead of textIndex while the other box
     * shows entries, and the entry after it decides which box speaks next.
     */
    private int scanIndex;
    /**
     * Last entry to show, inclusive: the text advances only while textIndex is below it.
     */
    private int lastIndex;
    private int textIndex;
    /**
     * Frames each page stays up. In bubble mode 0 becomes 30. In box mode 0 means each page waits
     * for a touch, and open() pauses the current script.
     */
    private int waitTime;
    /**
     * Counts frames up to waitTime, is clamped there, and is reset to 0 on each page change.
     */
    private int curWaitTime;
    /**
     * First wrapped line shown in the bubble; it steps by 2 because two lines are drawn at a time.
     */
    private int bubbleLine;
    /**
     * First wrapped line shown in the box, stepped by 2 like bubbleLine.
     */
    private int boxLine;
    // vertical position of the box: 0 at the top, 170 at the bottom
    private int boxY;
    // open/close animation progress
    private int slide;
    /**
     * Set by setPendingIndex: once the box has slid out, update() reopens it on pendingIndex
     * instead of closing it.
     */
    private boolean pending;
    private int pendingIndex;
    private Unit speaker;
    private SpriteSheet font;
    /**
     * Second box, created by update() when an entry's header places it at the bottom; it is drawn
     * and updated before this line.
     */
    private DialogLine child;
    /**
     * Shared by every box-mode line: a box-mode open() replaces all three, and getString() changes
     * the portrait sequence.
     */
    private static TileLayer boxSprite = null, nextArrowSprite = null, portraitSprite = null;
    /**
     * Result of font.wrapLines; element 0 is read as the number of wrapped lines when paging.
     */
    private short[] boxLines;
    private short[] bubbleLines;

    /**
     * Deactivates the box so update() slides it out, then reopens it at nextIdx; only the box-mode
     * branch of update() acts on pending.
     */
    private void setPendingIndex(int nextIdx)
    {
        this.active = false;
        this.pending = true;
        this.pendingIndex = nextIdx;
    }

    /**
     * Drops the shared sprites; the next box-mode open() creates them again.
     */
    static void clearSprites()
    {
        boxSprite = null;
        nextArrowSprite = null;
        portraitSprite = null;
    }

    /**
     * True when this line is the child box of GameScreen.hudSprite. Such a line hands turns to
     * hudSprite and does not free itself when it closes.
     */
    private boolean isRootLine()
    {
        return this == GameScreen.hudSprite.child;
    }

    /**
     * Deactivates without a reopen, so the box slides out and, unless it is hudSprite's child,
     * then frees itself and its child.
     */
    private void cancelPending()
    {
        this.active = false;
        this.pending = false;
    }

    // Lines starting with '#' carry the box position (char 1) and the portrait (char 2).
    private String getString()
    {
        // Header effects run on every call, and draw() calls this each frame. Example: "#13Hello"
        // sets boxY to 170, picks portrait sequence 4 and returns "Hello". A char 2 of '8' sets
        // sequence -1, which draw() reads as no portrait, and any unlisted char leaves the
        // sequence unchanged.
        String text = null;
        if (this.fromStringTable)
            text = GameScreen.getLocalizedString(this.textIndex);
        else if (GameScreen.texts[this.textIndex].startsWith("#"))
        {
            if (GameScreen.texts[this.textIndex].charAt(1) == '0')
                this.boxY = 0;
            else
                this.boxY = 170;
            switch (GameScreen.texts[this.textIndex].charAt(2))
            {
                case '0':
                    portraitSprite.setSequence(1, -1);
                    break;
                case '1':
                    portraitSprite.setSequence(2, -1);
                    break;
                case '2':
                    portraitSprite.setSequence(1, -1);
                    break;
                case '3':
                    portraitSprite.setSequence(4, -1);
                    break;
                case '4':
                    portraitSprite.setSequence(5, -1);
                    break;
                case '5':
                    portraitSprite.setSequence(11, -1);
                    break;
                case '6':
                    portraitSprite.setSequence(13, -1);
                    break;
                case '7':
                    portraitSprite.setSequence(14, -1);
                    break;
                case '8':
                    portraitSprite.setSequence(-1, -1);
                    break;
            }
            text = GameScreen.texts[this.textIndex].substring(3);
        }
        else
            text = GameScreen.texts[this.textIndex];
        return text;
    }

    /**
     * Starts showing entries startIdx to endIdx, treating a negative waitTime as 0. With a
     * speaker, it wraps at width 108, defaults the wait to 30 and grows the bubble from slide 0.
     * Without one, it rebuilds the shared sprites, wraps at width 184 and starts the box at slide
     * -42, off screen.
     */
    final void open(Unit unit, SpriteSheet spriteSheet, boolean fromTable, int startIdx, int endIdx, int waitTime)
    {
        // Clears references left from any earlier use before the new ones are set.
        free();
        this.child = null;
        this.speaker = unit;
        this.font = spriteSheet;
        this.fromStringTable = fromTable;
        this.scanIndex = startIdx;
        this.textIndex = startIdx;
        this.lastIndex = endIdx;
        if (waitTime <= 0)
            this.waitTime = 0;
        else
            this.waitTime = waitTime;
        this.curWaitTime = 0;
        this.boxLine = 0;
        this.bubbleLine = 0;
        this.active = true;
        this.slide = -42;
        this.highlighted = true;
        if (this.speaker != null)
        {
            this.bubbleLines = this.font.wrapLines(getString(), 108, 0);
            if (this.waitTime == 0)
                this.waitTime = 30;
            this.slide = 0;
        }
        else
        {
            // Defaults to the top; getString() below may move the box to the bottom from the
            // entry's header.
            this.boxY = 0;
            this.pending = false;
            boxSprite = null;
            boxSprite = new TileLayer(GameScreen.sprites[9], 0, 0);
            boxSprite.setSequence(0, -1);
            nextArrowSprite = null;
            nextArrowSprite = new TileLayer(GameScreen.sprites[9], 0, 0);
            nextArrowSprite.setSequence(6, -1);
            portraitSprite = null;
            // The portrait must exist before getString() runs, because a '#' entry sets its
            // sequence.
            portraitSprite = new TileLayer(GameScreen.sprites[9], 0, 0);
            portraitSprite.setSequence(1, -1);
            this.boxLines = this.font.wrapLines(getString(), 184, 0);
            this.highlighted = true;
            // A box that waits for touches holds the running script until update() closes the line
            // and resumes it.
            if (this.waitTime == 0 && GameScreen.currentScript != null)
                GameScreen.currentScript.pause();
        }
        this.showing = true;
    }

    final boolean isShowing()
    {
        return this.showing;
    }

    final boolean hasNoWait()
    {
        return this.waitTime <= 0;
    }

    final void draw()
    {
        if (this.showing)
        {
            // Drawing the child first puts this line's box on top of it.
            if (this.child != null)
                this.child.draw();
            if (this.speaker != null)
            {
                // Centres the 120-pixel-wide bubble on the speaker and puts its top 47 pixels
                // above the speaker's top bound, as refreshed by updateBoxes(4).
                int left = this.speaker.screenX - 60;
                this.speaker.updateBoxes(4);
                int top = GameScreen.toScreenY(this.speaker.bounds[1]) - 47;
                // While opening, slide grows by 20 a frame up to 120, so the bubble takes six
                // frames to open. The rect is slide wide and slide*35/120 high, centred and
                // anchored at the bottom; at slide 60 it is 60 by 17 and starts 30 pixels in.
                if (this.active && this.slide < 120)
                {
                    this.slide += 20;
                    if (this.slide >= 120)
                        this.slide = 120;
                    MathUtil.setColor(-1);
                    int height = this.slide * 35 / 120;
                    MathUtil.fillRoundRect((120 - this.slide >> 1) + left, top + 35 - height, this.slide, height, 20, 15);
                    MathUtil.setColor(0);
                    MathUtil.drawRoundRect((120 - this.slide >> 1) + left, top + 35 - height, this.slide, height, 20, 15);
                }
                else if (!this.active)
                    if (this.slide > 0)
                    {
                        this.slide -= 20;
                        if (this.slide < 0)
                        {
                            this.slide = 0;
                            free();
                        }
                        else
                        {
                            MathUtil.setColor(-1);
                            int height = this.slide * 35 / 120;
                            MathUtil.fillRoundRect((120 - this.slide >> 1) + left, top + 35 - height, this.slide, height, 20, 15);
                            MathUtil.setColor(0);
                            MathUtil.drawRoundRect((120 - this.slide >> 1) + left, top + 35 - height, this.slide, height, 20, 15);
                        }
                    }
                    else
                        free();
                else
                {
                    MathUtil.setColor(-1);
                    MathUtil.fillRoundRect(left, top, 120, 35, 20, 15);
                    MathUtil.setColor(0);
                    MathUtil.drawRoundRect(left, top, 120, 35, 20, 15);
                    // A direction mask of 0 puts the tail base from left+33 to left+45, with its
                    // tip 10 pixels left of the speaker. Otherwise the base runs from left+75 to
                    // left+87, with the tip 10 pixels right. The tip is always 12 pixels below the
                    // bubble.
                    boolean tailLeft = Unit.getDirectionMask(this.speaker.flags) == 0;
                    int tailX = left + 60;
                    if (tailLeft)
                        tailX -= 27;
                    else
                        tailX += 15;
                    int tailY = top + 35;
                    int tipX;
                    if (tailLeft)
                        tipX = this.speaker.screenX - 10;
                    else
                        tipX = this.speaker.screenX + 10;
                    MathUtil.setColor(-1);
                    MathUtil.fillTriangle(tailX, tailY, tailX + 12, tailY, tipX, tailY + 12);
                    MathUtil.setColor(0);
                    MathUtil.drawLine(tailX, tailY, tipX, tailY + 12);
                    MathUtil.drawLine(tailX + 1 + 11, tailY, tipX, tailY + 12);
                    // Wrapped with the same prefix that is drawn, so the line breaks match the
                    // rendered text; two lines starting at bubbleLine are shown.
                    this.bubbleLines = this.font.wrapLines("\\1" + getString(), 108, 0);
                    this.font.drawWrappedString(MathUtil.graphics, "\\1" + getString(), this.bubbleLines, left + 60, top + 17, this.bubbleLine,
                        2, 3);
                }
            }
            else
            {
                // Text wraps at 164 beside a portrait and at 224 when the sequence is -1, where
                // the text also starts further left.
                int wrapWidth = portraitSprite.getSequence() == -1 ? 224 : 164;
                this.boxLines = this.font.wrapLines("\\1" + getString(), wrapWidth, 0);
                // As slide rises from -42 to 2, the top box moves down from y -42 to 2 and the
                // bottom box moves up from 214 to 170.
                if (this.boxY == 0)
                {
                    portraitSprite.getSequence();
                    boxSprite.setOrigin(190, this.slide + this.boxY);
                    portraitSprite.setOrigin(35, this.slide + this.boxY);
                }
                else
                {
                    boxSprite.setOrigin(190, -this.slide + 2 + this.boxY);
                    portraitSprite.setOrigin(35, -this.slide + 2 + this.boxY);
                }
                boxSprite.render();
                // A box that does not have the turn holds its portrait at frame 0.
                if (!this.highlighted)
                    portraitSprite.resetFrame(0);
                portraitSprite.render();
                // Text, arrow and dimming appear only once the box is fully open at slide 2.
                if (this.slide >= 2)
                {
                    int textX = portraitSprite.getSequence() == -1 ? 45 : 95;
                    this.font.drawWrappedString(MathUtil.graphics, "\\1" + getString(), this.boxLines, textX, 14 + this.boxY, this.boxLine,
                        2, 20);
                    // The next arrow shows only when the page waits for a touch and this box has
                    // the turn.
                    if (this.waitTime <= 0 && this.highlighted)
                    {
                        nextArrowSprite.setOrigin(295, 67 + this.boxY);
                        nextArrowSprite.render();
                    }
                    if (!this.highlighted)
                    {
                        MathUtil.setArgbColor(-1610612736);
                        MathUtil.fillArgbRect(MathUtil.graphics, 0, this.boxY, 320, 56);
                    }
                }
            }
        }
    }

    /**
     * Hides the line and drops its speaker, font and wrap results. The child and the shared
     * sprites stay as they are, and open() must run again before the line shows.
     */
    final void free()
    {
        this.speaker = null;
        this.font = null;
        this.bubbleLines = null;
        this.boxLines = null;
        this.showing = false;
    }

    final void update()
    {
        if (this.showing)
        {
            if (this.child != null)
                this.child.update();
            // A dimmed line that is not waiting to reopen takes the turn back if its child is
            // dimmed too, so the pair is not left with both boxes dimmed. Otherwise it waits while
            // still active. Inactive lines carry on so they can close.
            if (!this.highlighted && !this.pending)
            {
                if (this.child != null && !this.child.highlighted)
                    this.highlighted = true;
                else if (this.active)
                    return;
            }
            if (this.speaker != null)
            {
                // The timer runs only while the bubble is fully grown, or fully shrunk after
                // closing.
                if ((!this.active || this.slide >= 120) && (this.active || this.slide <= 0))
                {
                    this.curWaitTime++;
                    if (this.curWaitTime > this.waitTime)
                        this.curWaitTime = this.waitTime;
                    if (this.curWaitTime == this.waitTime)
                    {
                        this.bubbleLines = this.font.wrapLines(getString(), 108, 0);
                        if (this.bubbleLine + 2 < this.bubbleLines[0])
                        {
                            this.bubbleLine = this.bubbleLine + 2;
                            this.curWaitTime = 0;
                        }
                        else if (this.textIndex < this.lastIndex)
                        {
                            this.textIndex++;
                            this.bubbleLine = 0;
                            this.curWaitTime = 0;
                            this.bubbleLines = this.font.wrapLines(getString(), 108, 0);
                        }
                        else
                            this.active = false;
                    }
                }
            }
            else
            {
                // Sprite animations advance by the frame delta on every update, even while the box
                // is sliding.
                boxSprite.advance(MathUtil.frameDelta);
                portraitSprite.advance(MathUtil.frameDelta);
                nextArrowSprite.advance(MathUtil.frameDelta);
                // Opening raises slide by 8 a frame and clamps it at 2, so from -42 the box takes
                // six frames to open.
                if (this.active && this.slide < 2)
                {
                    this.slide += 8;
                    if (this.slide >= 2)
                        this.slide = 2;
                }
                else if (!this.active)
                {
                    if (this.slide > -42)
                        this.slide -= 8;
                    else if (this.pending)
                    {
                        this.slide = 0;
                        this.active = true;
                        this.pending = false;
                        this.textIndex = this.pendingIndex;
                        this.boxLine = 0;
                        this.curWaitTime = 0;
                    }
                    else if (!this.isRootLine())
                    {
                        free();
                        if (this.child != null)
                            this.child.free();
                        this.child = null;
                        if (this.waitTime == 0 && GameScreen.currentScript != null)
                            GameScreen.currentScript.resume();
                    }
                }
                else
                {
                    this.curWaitTime++;
                    if (this.curWaitTime > this.waitTime)
                        this.curWaitTime = this.waitTime;
                    new StringBuffer().append("m_waitTime = ").append(this.waitTime).append(", m_curWaitTime == ").append(
                        this.curWaitTime).toString();
                    // advance only when the wait time has run out or the screen was touched
                    if ((this.waitTime <= 0 || this.curWaitTime < this.waitTime) &&
                        !Engine.touchDown) return;
                    // The touch is consumed so that one tap advances only one page.
                    Engine.touchDown = false;
                    if (GameScreen.isKeyDown(16416))
                        GameScreen.resetCounters();
                    GameScreen.playSound(37);
                    // Moves to the next two wrapped lines of the same entry before going on to
                    // another entry.
                    if (this.boxLine + 2 < this.boxLines[0])
                    {
                        this.boxLine = this.boxLine + 2;
                        this.curWaitTime = 0;
                    }
                    else if (this.textIndex < this.lastIndex && this.scanIndex < this.lastIndex)
                    {
                        if (this.scanIndex < this.textIndex)
                            this.scanIndex = this.textIndex;
                        this.scanIndex++;
                        // As hudSprite's child, an entry whose header places it at the bottom
                        // stays in this box. Any other entry passes the turn to hudSprite, which
                        // slides out and back in if the portrait character differs from its
                        // current entry, or else switches its text in place.
                        if (this.isRootLine())
                        {
                            if (GameScreen.texts[this.scanIndex].startsWith("#") && GameScreen.texts[this.scanIndex].charAt(1) !=
                                '0')
                            {
                                this.textIndex++;
                                this.boxLine = 0;
                                this.curWaitTime = 0;
                                this.boxLines = this.font.wrapLines(getString(), 184, 0);
                            }
                            else
                            {
                                this.highlighted = false;
                                GameScreen.hudSprite.highlighted = true;
                                if (GameScreen.texts[this.scanIndex].charAt(2) != GameScreen.texts[GameScreen.hudSprite.textIndex].charAt(2))
                                    GameScreen.hudSprite.setPendingIndex(this.scanIndex);
                                else
                                {
                                    GameScreen.hudSprite.textIndex = this.scanIndex;
                                    GameScreen.hudSprite.boxLine = 0;
                                    GameScreen.hudSprite.curWaitTime = 0;
                                }
                            }
                        }
                        else
                        {
                            // As the parent, a bottom entry goes to the child. The child is opened
                            // on first use with this line's font, table flag, end index and wait.
                            // Otherwise it is given the turn and either reopened, when the
                            // portrait character differs from the previous entry, or switched in
                            // place. This line then dims and keeps its own entry.
                            if (GameScreen.texts[this.scanIndex].startsWith("#"))
                                if (GameScreen.texts[this.scanIndex].charAt(1) != '0')
                                {
                                    // the line belongs to the second box
                                    if (this.child == null)
                                    {
                                        this.child = new DialogLine();
                                        this.child.open(null, this.font, this.fromStringTable, this.scanIndex, this.lastIndex,
                                            this.waitTime);
                                    }
                                    else
                                    {
                                        this.child.highlighted = true;
                                        if (GameScreen.texts[this.scanIndex].charAt(2) != GameScreen.texts[this.scanIndex - 1].charAt(2))
                                        {
                                            this.child.setPendingIndex(this.scanIndex);
                                            this.highlighted = false;
                                            return;
                                        }
                                        this.child.textIndex = this.scanIndex;
                                        this.child.boxLine = 0;
                                        this.child.curWaitTime = 0;
                                    }
                                    this.highlighted = false;
                                    return;
                                }
                                else
                                {
                                    // A top entry takes the turn back from the child; a portrait
                                    // character that differs from the previous entry makes this
                                    // box slide out and reopen on it.
                                    if (this.child != null)
                                    {
                                        this.highlighted = true;
                                        this.child.highlighted = false;
                                    }
                                    if (GameScreen.texts[this.scanIndex].charAt(2) != GameScreen.texts[this.scanIndex - 1].charAt(2))
                                    {
                                        this.highlighted = true;
                                        this.setPendingIndex(this.scanIndex);
                                        return;
                                    }
                                }
                            // Otherwise the box steps to the next entry in place and rewraps it at
                            // width 184.
                            this.textIndex++;
                            this.boxLine = 0;
                            this.curWaitTime = 0;
                            this.boxLines = this.font.wrapLines(this.getString(), 184, 0);
                        }
                    }
                    else if (this.isRootLine())
                    {
                        this.cancelPending();
                        GameScreen.hudSprite.cancelPending();
                    }
                    else
                    {
                        this.cancelPending();
                        if (this.child != null)
                            this.child.cancelPending();
                    }
                }
            }
        }
    }
}
