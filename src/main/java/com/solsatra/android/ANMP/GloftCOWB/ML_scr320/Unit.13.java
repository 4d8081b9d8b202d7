package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit
{
    int state;

    private static boolean dead;
    private static boolean flipped;

    private static int[] lastRect = new int[4];
    private static int[] dirtyRect = new int[4];

    int type;
    int posX, posY;
    Unit partner;
    Unit downNeighbor;

    int screenX, screenY;
    int heightOffset;

    int flags;
    int[] attrs;

    int[] bounds;
    public static int globalTimer;

    private int frameIndex;
    int layer;

    TileLayer sprite;
    TileLayer attackTarget;
    TileLayer effect;

    DialogLine drawable;
    int[] zoneA = new int[4];
    int[] zoneB = new int[4];

    private static boolean clearPending;
    private static int hitEffect = 4;

    /**
     * Draws this unit for the current frame. Dispatch is on type; each branch assumes the
     * TileLayer fields it uses are already set for that type (for example sprite for most types,
     * attackTarget for type 108).
     */
    public final void paint(Graphics g)
    {
        // Type 25 skips saveCell, so its screenX/screenY keep whatever was set earlier rather than
        // being recomputed here.
        if (type != 25)
            saveCell();

        // The shared lastRect is zeroed at most once per request. Every Unit sees the same static
        // flag, so the first unit painted after the request does the reset.
        if (clearPending) {
            lastRect[0] = 0;
            lastRect[1] = 0;
            lastRect[2] = 0;
            lastRect[3] = 0;
            clearPending = false;
        }

        switch (type) {
            case 0:
                // In split view the backdrop and the unit are painted twice, once for the top band
                // (height splitTop) and once for the bottom band (from splitBottom down to row
                // 240). The clip is then restored to the full 320x240 screen so later units are
                // not cut off.
                if (GameScreen.gameCore.splitView) {
                    MathUtil.drawBackdrop(g, 0, 0, 320, GameScreen.gameCore.splitTop);
                    draw(g);
                    MathUtil.drawBackdrop(g, 0, GameScreen.gameCore.splitBottom, 320, 240 - GameScreen.gameCore.splitBottom);
                    draw(g);
                    g.setClip(0, 0, 320, 240);
                } else {
                    draw(g);
                }
                break;

            case 1:
                // A unit that is the core's current partner, or that has a downNeighbor, is not
                // drawn on its own here.
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner == this)
                    break;
                if (downNeighbor != null)
                    break;
                drawStatusIcon(g);
                sprite.setOrigin(screenX, screenY + heightOffset);
                // applyLevel runs before setEffectSlot and render, so the level for attrs[1] is in
                // place when the frame is emitted. resetController afterwards undoes that setup
                // before the next unit is drawn.
                applyLevel(attrs[1]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                resetController();
                placeSprite(attackTarget, sprite.flags);
                break;

            case 2:
                // Subtypes 16 and 17 return instead of breaking, so they also skip the collision,
                // pause and path steps at the end of paint.
                if (attrs[0] == 16 || attrs[0] == 17)
                    return;

                if (attackTarget != null && (state == 1 || state == 2 && isBoss()))
                    if (attrs[0] == 15 || attrs[0] == 21 || attrs[0] == 30 || isBoss() || attrs[0] == 24) {
                        // Bit 1 of attackTarget.flags is set when the angle in attrs[14] lies
                        // strictly between 90 and 270 degrees, and cleared otherwise.
                        if (attrs[14] > AngleConstants.ANGLE_90 && attrs[14] < AngleConstants.ANGLE_270)
                            attackTarget.flags |= 1;
                        else
                            attackTarget.flags &= ~1;
                        attackTarget.setOrigin(screenX, screenY);
                        attackTarget.render();
                    } else {
                        int type = attrs[0];
                        // The shape is drawn only when (posX, posY) is inside the view and differs
                        // from the position stored in attrs[5]/attrs[6].
                        if (GameScreen.containsPoint(posX, posY, GameScreen.viewRect) && (attrs[5] != posX || attrs[6] != posY)) {
                            renderShape(g, posX, posY, type);
                            if (GameScreen.godMode) {
                                // In god mode, the corners stored in attrs[8..11] are converted to
                                // tile coordinates and drawn as a red outline.
                                int x1 = GameScreen.toTileX(attrs[8]);
                                int y1 = GameScreen.toTileY(attrs[9]);
                                int x2 = GameScreen.toTileX(attrs[10]);
                                int y2 = GameScreen.toTileY(attrs[11]);
                                g.setColor(16711680);
                                MathUtil.drawDebugRect(g, x1, y1, x2, y2);
                            }
                        }
                    }

                if (sprite != null) {
                    sprite.setOrigin(screenX, screenY);
                    sprite.render();
                }
                break;

            case 4:
            case 13:
                sprite.getTileSet().setLayer(frameIndex);
                int index = GameScreen.levelIds[attrs[0]];
                // For level id 21 on sequence 16, the sequence index is shifted by packIndex + 25.
                if (index == 21 && sprite.getSequence() == 16)
                    sprite.setSequenceIndex(GameScreen.packIndex + 25);
                sprite.setOrigin(screenX, screenY);
                if (index == 11 || index == 32 || index == 16 || index == 27)
                    drawStatusIcon(g);
                sprite.render();
                updateCursorPosition();
                break;

            case 5:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 7:
                switch (attrs[0]) {
                    case 3:
                        if (attrs[1] >= 23 && attrs[1] <= 30) {
                            // attrs[10..24] hold five triples of (frame, x, y), at offsets 10+3*i,
                            // 11+3*i and 12+3*i. A triple whose frame is 0 is skipped.
                            for (int i = 0; i < 5; i++) {
                                int n = i * 3;
                                if (attrs[10 + n] != 0)
                                    sprite.getTileSet().drawSpriteScaled(g,
                                            attrs[10 + n],
                                            0,
                                            GameScreen.toTileX(attrs[10 + n + 1]),
                                            GameScreen.toTileY(attrs[10 + n + 2]), 0);
                            }
                            break;
                        } else if (attrs[1] == 39) {
                            applyMotion();
                            // Subtype 39 stays alive only while its bounds overlap the view; once
                            // it leaves the view it is marked dead.
                            if (GameScreen.overlaps(bounds, GameScreen.viewRect))
                                break;
                            markDead();
                        } else if (attrs[1] == 40) {
                            applyMotion();
                            // `&=` writes back to downNeighbor.flags, so this check clears every
                            // bit of that neighbour except 0x8000, not just tests it.
                            if (downNeighbor == null || (downNeighbor.flags &= 0x8000) != 0 || (downNeighbor.type == 2 && downNeighbor.state == 2))
                                markDead();
                        } else
                            break;
                }
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                if (attrs[0] == 2) {
                    // For subtype 2, MathUtil.beginOverlay(6) and endOverlay(6) wrap the render
                    // call as a pair.
                    MathUtil.beginOverlay(6);
                }
                sprite.render();
                if (attrs[0] == 2) {
                    MathUtil.endOverlay(6);
                }
                break;

            case 8:
                GameScreen.animSheets[9].drawSpriteScaled(g, 4, 0, screenX, screenY, 0);
                GameScreen.drawBox(g, screenX, screenY + heightOffset, screenX, screenY, UiConfig.HIGHLIGHT_COLORS);
                placeSpriteAt(sprite, screenX, screenY + heightOffset, sprite.flags);
                // attackTarget is created lazily on first paint with sequence 51, and then reused
                // on later frames.
                if (attackTarget == null) {
                    attackTarget = new TileLayer(GameScreen.animSheets[26], screenX, screenY);
                    attackTarget.setSequence(51, -1);
                }
                placeSpriteAt(attackTarget, screenX, screenY, 0);
                break;

            case 9:
                if (attrs[7] == 2) {
                    // Mode 2 follows the core's position. Mode 5 uses the core's X and the top of
                    // the core's bounds (bounds[1]).
                    screenX = GameScreen.toTileX(GameScreen.gameCore.posX);
                    screenY = GameScreen.toTileY(GameScreen.gameCore.posY);
                } else if (attrs[7] == 5) {
                    screenX = GameScreen.toTileX(GameScreen.gameCore.posX);
                    screenY = GameScreen.toTileY(GameScreen.gameCore.bounds[1]);
                } else if (attrs[7] == 4) {
                    screenX = GameScreen.toTileX(posX);
                    // In mode 4, if the unit is off the left edge it is pinned to x = 30, and if
                    // it is past the right edge it is pinned to 320 - 30 = 290.
                    if (screenX < 0)
                        screenX = 30;
                    else if (screenX > 320)
                        screenX = 320 - 30;
                    screenY = GameScreen.toTileY(posY);
                } else {
                    saveCell();
                    if (GameScreen.gameCore.state == 44) {
                        screenX = screenX;
                        screenY = screenY;
                        if (screenY < 15)
                            screenY = screenY;
                    }
                    screenY = screenY;
                }
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                // On difficulty 7, once the core is beyond 7000 in posX >> 8, a unit showing cell
                // 34 is not rendered.
                if (GameScreen.difficulty == 7 && GameScreen.gameCore.posX >> 8 > 7000 && getCellIndex() == 34)
                    break;
                sprite.render();
                if (attackTarget != null)
                    attackTarget.render();
                if (getCellIndex() == 51) {
                }
                break;

            case 10:
                // Type 10 draws only when attrs[6] > 0 and both attrs[5] and attrs[9] equal 1. It
                // is placed at y = 120, at x = 300 when attrs[7] is 0 or x = 20 when attrs[7] is
                // 1.
                if (attrs[6] <= 0 || attrs[5] != 1 || attrs[9] != 1)
                    break;
                if (attrs[7] == 0)
                    screenX = 300;
                else if (attrs[7] == 1)
                    screenX = 20;
                screenY = 120;
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 11:
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);

                if (effect != null) {
                    // The effect is drawn 80 pixels above the partner's screenY and clipped below
                    // row 20. This block reads gameCore.partner without a null check, so a partner
                    // is required whenever effect is set.
                    MathUtil.setClip(0, 20, 320, 240);
                    int y = GameScreen.gameCore.partner.screenY - 80;
                    placeSpriteAt(effect, screenX, y, sprite.flags);
                    MathUtil.setClip(0, 0, 320, 240);
                    effect.advance(MathUtil.frameDelta);
                }

                if (GameScreen.hasShieldFlag() && GameScreen.dialog2 == null) {
                    boolean near = isNearTarget2();
                    if (near) {
                        GameScreen.gameCore.partner.saveCell();
                        int c2 = GameScreen.gameCore.partner.screenX;
                        int c3 = GameScreen.gameCore.partner.screenY;
                        int x1 = c2 - 5 * 2;
                        int y1 = c3 - 50 - 5;
                        // attrs[8] is used as a percentage and scaled to a 19-pixel fill inside
                        // the 20-pixel frame. For example, 50 gives 50*19/100 = 9 pixels.
                        int bar = attrs[8] * 19 / 100;
                        g.setColor(16777215);
                        MathUtil.fillRectSimple(g, x1, y1, 20, 4);
                        g.setColor(0);
                        MathUtil.drawRectSimple(g, x1, y1 + 1, 20, 4);
                        g.setColor(65280);
                        MathUtil.fillRectSimple(g, x1 + 1, y1 + 1, bar, 3);
                    }
                }
                break;

            case 33:
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner == this)
                    break;
                if (downNeighbor != null)
                    break;
                if (GameScreen.difficulty == 7 && GameScreen.gameCore.posX >> 8 > 7000)
                    break;
                applyLevel(attrs[0]);
                // Only effect slots 0 and 1 are used here; any frameIndex of 2 or more wraps back
                // to 0.
                if (frameIndex >= 2)
                    frameIndex = 0;
                sprite.setEffectSlot(frameIndex);
                sprite.setOrigin(screenX, screenY);
                drawStatusIcon(g);
                sprite.render();
                resetController();
                break;

            case 34:
                if (!GameScreen.gameCore.isRevealing() && GameScreen.gameCore.state != 74)
                    break;
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 15:
            case 23:
            case 28:
            case 29:
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);

                boolean blink = true;
                // A type-15 unit with attrs[1] == 1 and attrs[2] <= 26 is drawn only on frames
                // where frameCount % 4 is 2 or 3, and not at all while a banner is showing.
                if (type == 15 && attrs[1] == 1 && attrs[2] <= 26)
                    blink = MathUtil.frameCount % 4 >= 2 && !GameScreen.hasBanner;

                if (blink)
                    sprite.render();
                break;

            case 19:
                if (attrs[0] == 26 && getCellIndex() == 5)
                    GameScreen.drawBox(g, screenX, screenY, screenX, screenY - 60, UiConfig.HIGHLIGHT_COLORS);

                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                if (attrs[0] == 29)
                {
                }
                break;

            case 20:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                if (state == 3 && attrs[5] != 4) {
                    GameScreen.drawBox(g, screenX + attrs[11], screenY + attrs[12], screenX + attrs[13], screenY + attrs[14], UiConfig.BORDER_COLORS);
                }
                break;

            case 35:
                drawStatusIcon(g);
                sprite.setOrigin(screenX, screenY);
                applyLevel(attrs[0]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                resetController();
                break;

            case 22:
                drawStatusIcon(g);
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);
                // flipped is static, so the first type-22 unit painted after it is set clears the
                // map render flag for all units.
                if (flipped) {
                    getMap().setRenderFlag(false);
                    flipped = false;
                }
                break;

            case 25:
                if (state != 0)
                    break;
                sprite.getTileSet().setLayer(frameIndex);
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 26:
            case 27:
            case 30:
            case 31:
                sprite.setOrigin(screenX, screenY + heightOffset);
                if (type == 30) {
                    if (isPoweredUp())
                        playAnimation(1);
                    else if (attrs[10] == 2)
                        playAnimation(2);
                    else
                        playAnimation(0);
                    applyLevel(attrs[4]);
                } else if (type == 31)
                {
                    queueSound(attrs[9]);
                    applyLevel(attrs[3]);
                } else if (type == 27) {
                    if (isSubtypeFour())
                        queueEffect(0);
                    else
                        queueEffect(-1);
                    applyLevel(attrs[3]);
                }

                if (partner != null)
                    updateFollowing(g);
                else
                    drawStatusIcon(g);

                boolean visible = true;

                // The frameIndex layer is set first, so the per-type one-shot overrides below win
                // for this frame. Each override clears its own attrs flag so it fires only once.
                getMap().setLayer(frameIndex);
                if (type == 30) {
                    if (attrs[5] == 1) {
                        getMap().setLayer(4);
                        attrs[5] = 0;
                    }

                    // After the hit sequence finishes in these states, the sprite is drawn only on
                    // the first two of every four frames. While a banner is up it is always drawn.
                    if ((state == 5 || state == 20) && sprite.isDone()) {
                        visible = MathUtil.frameCount % 4 < 2 || GameScreen.hasBanner;
                    }
                } else if (type == 31) {
                    if (attrs[4] == 1) {
                        if (!isKindOne()) {
                            getMap().setLayer(4);
                            attrs[4] = 0;
                        }
                    }
                    if ((state == 5 || state == 14) && sprite.isDone()) {
                        visible = MathUtil.frameCount % 4 < 2 || GameScreen.hasBanner;
                    }
                } else if (type == 27) {
                    if (attrs[4] == 1) {
                        getMap().setLayer(2);
                        attrs[4] = 0;
                    }
                    if (state == 16 && sprite.isDone()) {
                        visible = MathUtil.frameCount % 4 < 2 || GameScreen.hasBanner;
                    }
                }
                if (visible) {
                    sprite.render();
                }
                if (type == 30) {
                    // attrs[35] is a one-shot trigger for the power-up overlay and is cleared
                    // after it is drawn.
                    if (isPoweredUp() && attrs[35] == 1) {
                        getMap().setLayer(hitEffect);
                        if (getCellIndex() == 2) {
                            getMap().drawSprite(g, 103, screenX, screenY, flags);
                        } else if (getCellIndex() == 0) {
                            getMap().drawSprite(g, 104, screenX, screenY, flags);
                        }
                        attrs[35] = 0;
                    }
                }
                if (type == 31) {
                    if (isKindOne() && attrs[4] == 1) {
                        if (effect == null) {
                            effect = new TileLayer(GameScreen.animSheets[7], screenX, screenY);
                            effect.setSequence(0, 1);
                        }
                        placeSpriteAt(effect, screenX, screenY, sprite.flags);
                        effect.advance(MathUtil.frameDelta);
                        // Once the type-31 effect animation finishes, both attrs[4] and effect are
                        // cleared, so a new effect is built the next time it is triggered.
                        if (effect.isDone()) {
                            attrs[4] = 0;
                            effect = null;
                        }
                    }
                }
                resetController();
                updateBoxes(0);
                // The attack sprite is anchored at zoneB[2] and at boxSpan(0), and uses the body
                // sprite's flip flags.
                if (attackTarget != null && !attackTarget.isDone() && !GameScreen.isZeroRect(zoneB)) {
                    int x = zoneB[2];
                    int y = boxSpan(0);
                    attackTarget.flags = sprite.flags;
                    attackTarget.setOrigin(GameScreen.toTileX(x), GameScreen.toTileY(y));
                    attackTarget.render();
                }
                updateCursorPosition();

                if (GameScreen.gameCore.hudTarget == this) {
                    boolean skip = type == 31 && state == 16;
                    if (type == 30 && state == 23)
                        skip = true;
                    if (type == 27 && state == 19)
                        skip = true;
                    if (!skip) {
                        // The bar defaults to 40 pixels wide and centred, so x = screenX - 20.
                        // Type 26 narrows it to 25 pixels.
                        int y = 0, hp = 0, maxHp = 0, barW = 40, x = screenX - 40 / 2;
                        switch (type) {
                            case 30:
                                y = screenY;
                                boolean sleepy = state == 2 || state == 3 || state == 4 || state == 5;
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                if (isTypeSix()) {
                                    skip = true;
                                    break;
                                }
                                y += heightOffset - 93;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 31:
                                y = screenY;
                                sleepy = isInWaitState();
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                if (isSpecialMode())
                                    y += heightOffset - 19;
                                else
                                    y += heightOffset - 106;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 26:
                                barW = 25;
                                x = screenX - barW / 2;
                                y = screenY;
                                y += heightOffset - 26;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                            case 27:
                                y = screenY;
                                sleepy = state == 2 || state == 3 || state == 4 || state == 5;
                                if (sleepy) {
                                    skip = true;
                                    break;
                                }
                                y += heightOffset - 93;
                                hp = attrs[1];
                                maxHp = attrs[2];
                                break;
                        }

                        if (!skip) {
                            g.setColor(0);
                            MathUtil.drawRectSimple(g, x, y + 1, barW, 3);
                            // The bar turns red (16711680) when hp is at or below a third of
                            // maxHp, and green otherwise. maxHp must be non-zero or the width
                            // division below throws.
                            g.setColor(hp <= maxHp / 3 ? 16711680 : 65280);
                            // The width is scaled to barW - 1 and never drops below 1 pixel. For
                            // example, hp 10 of 40 with barW 40 gives 39*10/40 = 9 pixels.
                            int width = (barW - 1) * hp / maxHp;
                            if (width == 0)
                                width = 1;

                            MathUtil.fillRectSimple(g, x + 1, y + 1, width, 2);
                        }
                    }
                }
                if (effect != null) {
                    switch (type) {
                        case 30:
                            if (state == 31 || state == 29)
                                placeSpriteAt(effect, screenX, GameScreen.toTileY(bounds[1]), 0);
                            break;
                        case 31:
                            if (state == 23)
                                placeSpriteAt(effect, screenX, GameScreen.toTileY(bounds[1]), 0);
                            break;
                    }
                }
                break;

            case 32:
                // Returning in core states 22 and 23 also skips the shared tail steps at the end
                // of paint.
                if (GameScreen.gameCore.state == 22 || GameScreen.gameCore.state == 23) {
                    return;
                }
                if (GameScreen.overlaps(zoneA, GameScreen.gameCore.zoneA)) {
                    // Overlap with a subtype-160 unit sets the core's next screen to 31.
                    if (attrs[0] == 160) {
                        GameScreen.gameCore.nextScreenId = 31;
                    }
                    sprite.getTileSet().setLayer(frameIndex);
                    sprite.setOrigin(screenX, screenY);
                    sprite.render();
                }
                break;

            case 36:
                sprite.setOrigin(screenX, screenY);
                applyLevel(attrs[0]);
                sprite.setEffectSlot(frameIndex);
                sprite.render();
                if (GameScreen.gameCore.partner == this) {
                    // attackTarget is created lazily with sequence 184, and only while this unit
                    // is the core's partner.
                    if (attackTarget == null) {
                        attackTarget = new TileLayer(GameScreen.animSheets[0], screenX, screenY);
                        attackTarget.setSequence(184, -1);
                    }
                    placeSprite(attackTarget, sprite.flags);
                }
                resetController();
                break;

            case 37:
                // When the partner is type 36, this unit takes the partner's screen position after
                // refreshing it with saveCell.
                if (GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 36) {
                    GameScreen.gameCore.partner.saveCell();
                    screenX = GameScreen.gameCore.partner.screenX;
                    screenY = GameScreen.gameCore.partner.screenY;
                }
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 38:
                sprite.setOrigin(screenX, screenY);
                sprite.render();
                break;

            case 39:
                placeSprite(sprite, sprite.flags);
                placeSprite(attackTarget, sprite.flags);
                break;

            case 100: // Timer
                layer = 100;
                if (attrs[0] == 6 && isActive()) {
                    // A timer that reaches zero or below is clamped to 0 and drawn no more.
                    if (globalTimer <= 0) {
                        globalTimer = 0;
                        break;
                    }
                    GameScreen.sprites[7].setLayer(0);

                    // globalTimer is in milliseconds and is shown as MM:SS:CC with two-digit
                    // fields. For example, 83450 ms gives 01:23:45, where the last field is
                    // hundredths.
                    int seconds = globalTimer / 1000;
                    int minutes = seconds / 60;
                    String tmp = "";
                    if (minutes <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").append(':').toString();
                    else if (minutes < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(minutes)).append(':').toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(minutes)).append(':').toString();

                    seconds %= 60;
                    if (seconds <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").append(':').toString();
                    else if (seconds < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(seconds)).append(':').toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(seconds)).append(':').toString();

                    int milliseconds = globalTimer / 10;
                    milliseconds %= 100;
                    if (milliseconds <= 0)
                        tmp = new StringBuffer().append(tmp).append("00").toString();
                    else if (milliseconds < 10)
                        tmp = new StringBuffer().append(tmp).append("0").append(Integer.toString(milliseconds)).toString();
                    else
                        tmp = new StringBuffer().append(tmp).append(Integer.toString(milliseconds)).toString();

                    // The text is drawn over a translucent backing bar at (128, 55), sized 55x15.
                    MathUtil.setAlphaColor(2130706432);
                    MathUtil.fillBar(g, 128, 55, 55, 15);

                    GameScreen.sprites[6].setLayer(2);
                    GameScreen.sprites[6].drawString(g, tmp, 128 + 2, 55, 20);
                }
                break;

            case 108:
                attackTarget.setOrigin(screenX, screenY);
                attackTarget.render();
                break;

            case 200:
                if (!GameScreen.hasFlag(4096)) {
                    TileLayer.paint(MathUtil.graphics, 1);
                    break;
                }
                Graphics m = MathUtil.graphics;
                if (dead) {
                    if (GameScreen.godMode) {
                        MathUtil.drawRectSimple(m, MathUtil.toScreen(dirtyRect[0] - GameScreen.viewRect[0]), MathUtil.toScreen(dirtyRect[1] - GameScreen.viewRect[1]) + 1, MathUtil.toScreen(dirtyRect[2] - dirtyRect[0]), MathUtil.toScreen(dirtyRect[3] - dirtyRect[1]));
                    }
                    // dirtyRect is in 8.8 fixed point. Shifting right by 8 gives pixels, and
                    // dividing by 20 gives the tile index; tiles are 20 pixels square. The indices
                    // are clamped to the layer-1 grid before looping.
                    int x1 = (dirtyRect[0] >> 8) / 20;
                    int y1 = (dirtyRect[1] >> 8) / 20;
                    int x2 = (dirtyRect[2] >> 8) / 20;
                    int y2 = (dirtyRect[3] >> 8) / 20;

                    int numCols = TileLayer.getColumns(1);
                    int numRows = TileLayer.getRows(1);
                    x1 = GameScreen.clamp2(x1, 0, numCols - 1);
                    x2 = GameScreen.clamp2(x2, 0, numCols - 1);
                    y1 = GameScreen.clamp2(y1, 0, numRows - 1);
                    y2 = GameScreen.clamp2(y2, 0, numRows - 1);

                    for (int iy = y1; iy <= y2; iy++) {
                        for (int ix = x1; ix <= x2; ix++) {
                            int tileIndex = TileLayer.getTile(1, ix, iy);
                            // A tile value of 255 marks an empty cell and is skipped.
                            if (tileIndex == 255)
                                continue;
                            int tx1 = ix * 20 - MathUtil.toScreen(GameScreen.viewRect[0]);
                            int ty1 = iy * 20 - MathUtil.toScreen(GameScreen.viewRect[1]);
                            int flags = TileLayer.getAttr(1, ix, iy);
                            int flipX = 0;
                            int flipY = 0;
                            // Attribute bits 1 and 2 flip the tile horizontally and vertically.
                            // The draw origin is moved one tile width (20 pixels) to match.
                            if ((flags & 1) != 0) {
                                flipX += 20;
                            }
                            if ((flags & 2) != 0) {
                                flipY += 20;
                            }
                            GameScreen.tiles[1].drawSprite(m, tileIndex, tx1 + flipX, ty1 + flipY, flags);
                        }
                    }
                }
                break;

            case 201:
                TileLayer.paint(MathUtil.graphics, 2);
                break;

            case 202:
                // Types 202 and 203 return without drawing while a transition is pending. They
                // also skip the tail steps.
                if (GameScreen.transitionPending) {
                    return;
                }
                if (GameScreen.difficulty != 5 && GameScreen.difficulty != 8 && GameScreen.difficulty != 9)
                    TileLayer.paint(MathUtil.graphics, 4);
                break;

            case 203:
                if (GameScreen.transitionPending) {
                    return;
                }
                TileLayer.paint(MathUtil.graphics, 3);
                break;
        }

        // Collision resolution runs after drawing and only for these moving types.
        if (type == 0 || type == 30 || type == 31 || type == 26 || type == 1 || type == 33)
            resolveCollisions();

        if (drawable != null && GameScreen.currentScreen == 15)
            GameScreen.paused = true;

        if (GameScreen.unlockAll) {
            drawPath();
        }
    }

    public final boolean isFlagged() {
        return state != 11 &&
                state != 0 &&
                state != 7 &&
                state != 8;
    }

    public final boolean isBouncing() {
        return state == 26 ||
                state == 27;
    }

    public final boolean isCollidable2() {
        return (state != 9 &&
                state != 10 &&
                state != 11 &&
                state != 27 &&
                state != 18);
    }

    /**
     * Returns the horizontal step for the current phase. When attrs[8] is at or before attrs[5],
     * it moves by -attrs[2]*4 and resets attrs[8] to attrs[5] + attrs[4]/4. Up to attrs[5] +
     * attrs[4] it returns 0. After that it moves by attrs[1]*4.
     */
    public final int getSlideOffset() {
        int dx;
        if (attrs[8] <= attrs[5]) {
            attrs[8] = attrs[5] + attrs[4] / 4;
            dx = -attrs[2] * 4;
        } else if (attrs[8] <= attrs[5] + attrs[4]) {
            dx = 0;
        } else {
            dx = attrs[1] * 4;
        }
        return dx;
    }

    public final void setDelayEnd() {
        // Moves attrs[8] to the end of the full cycle: start (attrs[5]) plus hold length
        // (attrs[4]) plus delay (attrs[3]).
        attrs[8] = attrs[5] + attrs[4] + attrs[3];
    }

    public final boolean isSpecialMode() {
        return attrs[10] == 5;
    }

    public final boolean canWalk() {
        boolean result = true;
        // tickEffect is called for its result first, so if it has side effects they happen even
        // when walking would be blocked by state.
        if (tickEffect())
            return false;
        if (isSelectedTarget())
            return false;
        if (isTypeSix2())
            return false;
        if (state == 14 || state == 0 || state == 15 || state == 16 || state == 19 || state == 2 || state == 3 || state == 4 || state == 5 || state == 20 || state == 18 || state == 17) {
            return false;
        }
        return result;
    }

    public final boolean isIdleOnGround() {
        // Besides being able to walk, the unit must have no partner and attrs[3] must equal 100.
        return (!isSpecialMode() && !isTypeSix2() && canWalk()) && partner == null && attrs[3] == 100;
    }

    public final boolean canJump() {
        boolean result = true;
        if (tickEffect())
            return false;
        if (isSelectedTarget())
            return false;
        if (state == 16 || state == 0 || state == 17 || state == 19 || state == 21 || state == 22 || state == 26 || state == 27 || state == 2 || state == 3 || state == 4 || state == 5 || state == 28 || state == 29 || state == 18) {
            return false;
        }
        return result;
    }

    public final boolean isStationary() {
        return (!isSubtypeTwo() && !isSubtypeThreeOrFour() && !isSubtypeFive()) && canJump();
    }

    public final boolean isTimed() {
        return attrs[0] == 100;
    }
}
