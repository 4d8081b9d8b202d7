/*
 * Per-frame game object that is both drawn and updated according to its numeric kind code. paintTo
 * draws the current frame and branches on kind, and on sub-types kept in the params array, reading
 * the screen position from pixelX and pixelY. setVisible is the per-tick update: it advances the
 * attached sprite animations, runs the optional behavior and then calls one update routine per
 * kind. Both methods read shared static state in GameEngine (the player, the view rectangle, frame
 * ticks and counters), so what a kind does depends on the player's state as well as its own
 * fields. hitTest checks whether a target point is within reach, falling back to path following.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Sprite2 {
    /**
     * Shared by every instance; the first kind 22 object painted while it is set restores its
     * sheet's frames and clears it, so only one object consumes each setting.
     */
    static boolean damageLocked;

    /**
     * Per-kind state number; for example, kind 30 blinks in states 5 and 20, and kind 25 is drawn
     * only in state 0.
     */
    int state;
    Sprite3 bubble;
    Sprite3 overlay;
    Sprite3 extraSprite;
    /**
     * Updated every tick in setVisible and dropped once it stops reporting ready; while non-null
     * and ids2 is 15, painting sets GameEngine.drawActors.
     */
    TextBubble behavior;
    /**
     * When non-null, kinds 26, 27, 30 and 31 draw through drawAttached instead of drawIcon.
     */
    Sprite2 partner;
    /**
     * While set, kinds 1 and 33 draw nothing; kind 7 sub-type 40 consults it before being
     * destroyed.
     */
    Sprite2 anchor2;
    public PathNode path;
    /**
     * Selects the branch in both paintTo and setVisible; -1 makes the next update call destroy.
     */
    int kind;
    /**
     * World coordinates; they are turned into screen pixels with GameEngine.toPixelX and toPixelY,
     * while pixelX and pixelY hold the drawing position.
     */
    int posX;
    int posY;
    int pixelX;
    int pixelY;
    /**
     * Vertical offset added to the drawing Y for kinds 1, 8 and 26 to 31, so the sprite moves
     * while shadows and outlines stay anchored at pixelY.
     */
    int swayOffset;
    /**
     * Bit 4 makes the object pause while an instant dialog is open; 0x20000000, tested through
     * hasFlag, stops its animations from advancing.
     */
    int flags;
    /**
     * Slot meanings depend on kind; for example, kind 7 stores frame triples from index 10, and
     * kind 16 keeps its screen position in slots 1 and 2.
     */
    int[] params;
    int frame;
    int layer;
    Sprite3 sprite2;
    Sprite3 effect;
    /**
     * Each rectangle has four ints; hitBox is refreshed by updateHitBox and tested against the
     * view rectangle, hitBox2 against the player's hitBox2, and bounds is filled by
     * updateBounds(0).
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];

    /**
     * Draws one frame: refreshes the position (except for kind 25), resets stats, draws by kind,
     * then adds a shadow, actor and path extras. The early returns in kinds 2, 32, 202 and 203
     * also skip those trailing steps.
     */
    public void paintTo(Graphics graphics) {
        if (kind != 25) {
            saveHome();
        }
        resetStatsA();

        switch (kind) {
            case 0:
                // Kind 0 draws a full backdrop once the player is unlocked, and otherwise only the
                // path cells.
                if (GameEngine.player.unlocked) {
                    drawBackdrop(graphics);
                } else {
                    drawPathCells(graphics);
                }
                break;

            case 1:
                // Kind 1 is hidden while it is the player's partner or is anchored. The effect is
                // attached with the main sprite's drawFlags, so both share the same flag bits.
                if (GameEngine.player.partner == null || GameEngine.player.partner != this) {
                    if (anchor2 == null) {
                        drawIcon(graphics);
                        sprite2.setPosition(pixelX, pixelY + swayOffset);
                        setSpriteAnim(params[1]);
                        sprite2.setFrame(frame);
                        sprite2.draw();
                        resetSprite();
                        attachSpriteAtOrigin(effect, sprite2.drawFlags);
                    }
                }
                break;

            case 2:
                // Sub-types 16 and 17 draw nothing and skip the shadow and path steps at the end.
                if (params[0] == 16 || params[0] == 17)
                    return;

                if (effect != null) {
                    int t = state;
                    // && binds tighter than ||, so this means state 1, or state 2 together with a
                    // carry item.
                    if (t == 1 || t == 2 && isCarryItem()) {
                        t = params[0];
                        if (t == 15 || t == 21 || t == 30 || isCarryItem() || params[0] == 24) {
                            // Bit 0 of drawFlags is set when the angle in params[14] lies strictly
                            // between offset90 and offset270; -2 clears only that bit, so
                            // drawFlags 3 becomes 2.
                            if (params[14] > Tuning.offset90 && params[14] < Tuning.offset270)
                                effect.drawFlags |= 1;
                            else
                                effect.drawFlags &= -2;
                            effect.setPosition(pixelX, pixelY);
                            effect.draw();
                        } else {
                            drawDebug(graphics, params[0]);
                        }
                    }
                }

                if (sprite2 != null) {
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 4:
            case 13: {
                // Kinds 4 and 13 map params[0] through GameEngine.kindIds to a second code e that
                // picks the extras.
                sprite2.getSheet().setFrame(frame);
                int e = GameEngine.kindIds[params[0]];
                // Animation 16 is swapped for a per-language one; languageIndex 2 gives animation
                // 28.
                if (e == 27 && sprite2.getAnimation() == 16) {
                    sprite2.setAnimation(GameEngine.languageIndex + 26);
                }

                sprite2.setPosition(pixelX, pixelY);
                // The icon is drawn before the sprite, so the sprite appears on top of it.
                if (e == 15 || e == 37 || e == 20 || e == 35) {
                    drawIcon(graphics);
                }

                sprite2.draw();
                drawLabel(graphics);
                break;
            }

            case 5:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 7:
                switch (params[0]) {
                    case 3:
                        // Sub-type 3 with params[1] from 23 to 30 draws stored frames; a zero
                        // frame slot is skipped, and i=4 reads params[22..24]. The break only
                        // leaves the inner switch, so the common draw below still runs.
                        if (params[1] >= 23 && params[1] <= 30) {
                            // up to five frames stored as (frame, x, y) triples from params[10]
                            for (int i = 0; i < 5; i++) {
                                int base = i * 3 + 10;
                                if (params[base] != 0) {
                                    SpriteSheet sheet = sprite2.getSheet();
                                    sheet.drawFrame(graphics, params[base], 0, GameEngine.toPixelX(params[base + 1]), GameEngine.toPixelY(params[base + 2]), 0);
                                }
                            }
                            break;
                        }

                        // Sub-type 39 is destroyed once its hitBox leaves the view rectangle;
                        // drawing below still happens on that frame.
                        if (params[1] == 39) {
                            updateHitBox();
                            if (!GameEngine.rectsOverlap(hitBox, GameEngine.viewRect)) {
                                destroy();
                            }
                            break;
                        }

                        // Sub-type 40 is destroyed unless anchor2 passes the test in the next
                        // line; either way the code falls through to the common draw.
                        if (params[1] == 40) {
                            updateHitBox();
                            if (anchor2 != null && ((anchor2.flags &= 0x8000) == 0 && (anchor2.kind != 2 || anchor2.state != 2))) {
                                break;
                            }
                            destroy();
                        }
                        break;
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // beginEffect(6) and endEffect(6) bracket only the draw for sub-type 2 and must
                // stay paired.
                if (params[0] == 2) {
                    MathUtil.beginEffect(6);
                }
                sprite2.draw();
                if (params[0] == 2) {
                    MathUtil.endEffect(6);
                }
                break;

            case 8:
                // Kind 8 draws frame 4 of sprites2[11] as a base, an outline from the swaying
                // position down to the base, and then the sprite. Its effect is created once, from
                // sprites2[34], and reused.
                GameEngine.sprites2[11].drawFrame(graphics, 4, 0, pixelX, pixelY, 0);
                GameEngine.drawOutline(graphics, pixelX, pixelY + swayOffset, pixelX, pixelY, Point.colors3);
                attachSpriteAt(sprite2, pixelX, pixelY + swayOffset, sprite2.drawFlags);
                if (effect == null) {
                    effect = new Sprite3(GameEngine.sprites2[34], pixelX, pixelY);
                    effect.setOffset(51, -1);
                }
                attachSpriteAt(effect, pixelX, pixelY, 0);
                break;

            case 9:
                // params[7] chooses the anchoring: 2 follows the player's position, 5 takes Y from
                // the player's hitBox[1], and 4 uses its own position.
                if (params[7] == 2) {
                    pixelX = GameEngine.toPixelX(GameEngine.player.posX);
                    pixelY = GameEngine.toPixelY(GameEngine.player.posY);
                } else if (params[7] == 5) {
                    pixelX = GameEngine.toPixelX(GameEngine.player.posX);
                    pixelY = GameEngine.toPixelY(GameEngine.player.hitBox[1]);
                } else if (params[7] == 4) {
                    pixelX = GameEngine.toPixelX(posX);
                    // Only off-screen X values are replaced: -12 becomes 30 and 900 becomes 824,
                    // while 840 is kept.
                    if (pixelX < 0)
                        pixelX = 30;
                    else if (pixelX > 854)
                        pixelX = 824;

                    pixelY = GameEngine.toPixelY(posY);
                } else {
                    saveHome();
                    if (GameEngine.player.state == 44) {
                        pixelX += 0;
                        pixelY += 0;
                        if (pixelY < 15) {
                            pixelY += 0;
                        }
                    }

                    pixelY -= 0;
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // Inside this case kind is always 9. The sprite is hidden only when the player can
                // act and the exit sprite is in state 3 with a target whose posX differs from its
                // own.
                if (kind != 9 || !GameEngine.player.canAct() || GameEngine.exitSprite == null || GameEngine.exitSprite.state != 3 || GameEngine.exitSprite.target == null || GameEngine.exitSprite.target.posX == GameEngine.exitSprite.posX) {
                    sprite2.draw();
                } else {
                    MathUtil.log("1111111111111111");
                }

                if (effect != null) {
                    effect.draw();
                }

                // The badge sits 85 pixels above the sprite, and only for animation 51 with a
                // positive count.
                if (getAnimation() == 51 && GameEngine.badgeCount > 0) {
                    GameEngine.drawBadge(graphics, pixelX, pixelY - 80 - 5, GameEngine.badgeIcon, GameEngine.badgeCount);
                }
                break;

            case 10:
                // Kind 10 is drawn only when all three params match. It is pinned at y 240 to the
                // right edge (x 814) for params[7] 0 or the left edge (x 40) for 1; any other
                // value keeps pixelX.
                if (params[6] > 0 && params[5] == 1 && params[9] == 1) {
                    if (params[7] == 0) {
                        pixelX = 814;
                    } else if (params[7] == 1) {
                        pixelX = 40;
                    }

                    pixelY = 240;
                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 11:
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effect, sprite2.drawFlags);
                if (bubble != null) {
                    // The clip starts at y 20 while the bubble is drawn and is then restored to
                    // the full 854 by 480 area. The bubble's Y reads the player's partner, which
                    // must be non-null whenever bubble is set.
                    MathUtil.setClip(0, 20, 854, 480);
                    int b = GameEngine.player.partner.pixelY - 80;
                    attachSpriteAt(bubble, pixelX, b, sprite2.drawFlags);
                    MathUtil.setClip(0, 0, 854, 480);
                    // The bubble advances during painting, after it has been drawn, by the frame's
                    // ticks.
                    bubble.update(MathUtil.frameTicks);
                }

                drawTimerBar(graphics);
                break;

            case 15:
            case 23:
            case 28:
            case 29:
                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // kind 15 blinks while params[2] is low
                if (kind != 15 || params[1] != 1 || params[2] > 16 * 2 || MathUtil.frameCounter % 4 >= 2 && !GameEngine.textTimer) {
                    sprite2.draw();
                }
                break;

            case 16:
                sprite2.getSheet().setFrame(frame);
                // Kind 16 takes its screen position from params[1] and params[2], not from pixelX
                // and pixelY.
                sprite2.setPosition(params[1], params[2]);
                sprite2.draw();
                break;

            case 19:
                if (params[0] == 34 && getAnimation() == 5) {
                    // For sub-type 34 in animation 5, an outline runs 120 pixels straight up from
                    // the sprite.
                    GameEngine.drawOutline(graphics, pixelX, pixelY, pixelX, pixelY - 120, Point.colors3);
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                if (params[0] == 24) {
                    drawMotionEffect();
                }
                break;

            case 20:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                if (state == 3 && params[5] != 4) {
                    // In state 3, the outline's ends are offsets params[11..14] from the pixel
                    // position; params[5] equal to 4 suppresses it.
                    GameEngine.drawOutline(graphics, pixelX + params[11], pixelY + params[12], pixelX + params[13], pixelY + params[14], Point.colors4);
                }
                break;

            case 22:
                drawIcon(graphics);
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effect, sprite2.drawFlags);
                if (damageLocked) {
                    restoreFrames(getSheet());
                    damageLocked = false;
                }

                drawMotionEffect();
                updateMotionEffect();
                break;

            case 25:
                // Kind 25 is the only kind that skips saveHome at the start of paintTo, and it is
                // drawn only in state 0.
                if (state == 0) {
                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 26:
            case 27:
            case 30:
            case 31: {
                boolean visible = true;
                sprite2.setPosition(pixelX, pixelY + swayOffset);
                // Kinds 30, 31 and 27 notify their cell and choose an animation from params; kind
                // 26 does neither.
                if (kind == 30) {
                    // Kind 30 passes 1 when horizontal, 2 when params[10] is 2, and 0 otherwise.
                    if (isHorizontal()) {
                        notifyCellA(1);
                    } else if (params[10] == 2) {
                        notifyCellA(2);
                    } else {
                        notifyCellA(0);
                    }

                    setSpriteAnim(params[4]);
                } else if (kind == 31) {
                    notifyCellB(params[9]);
                    setSpriteAnim(params[3]);
                } else if (kind == 27) {
                    if (isModeFour()) {
                        notifyCellC(0);
                    } else {
                        notifyCellC(-1);
                    }

                    setSpriteAnim(params[3]);
                }

                if (partner != null) {
                    drawAttached(graphics);
                } else {
                    drawIcon(graphics);
                }

                getSheet().setFrame(frame);
                // blink once the current animation has finished in these states
                if (kind == 30) {
                    // One-shot flags force frame 4 (kinds 30 and 31) or frame 2 (kind 27) for one
                    // paint and then reset to 0. For kind 31 this happens only when it is not
                    // flagged, so params[4] stays 1 for the flagged overlay below.
                    if (params[5] == 1) {
                        getSheet().setFrame(4);
                        params[5] = 0;
                    }

                    if ((state == 5 || state == 20) && sprite2.isDone()) {
                        // This phase is the opposite of kind 15: it hides on counts 2 and 3 of
                        // every 4 (counter 6 hides, counter 5 shows) and stays visible while
                        // textTimer is true.
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameEngine.textTimer);
                    }
                } else if (kind == 31) {
                    if (params[4] == 1 && !isFlagged()) {
                        getSheet().setFrame(4);
                        params[4] = 0;
                    }

                    if ((state == 5 || state == 14) && sprite2.isDone()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameEngine.textTimer);
                    }
                } else if (kind == 27) {
                    if (params[4] == 1) {
                        getSheet().setFrame(2);
                        params[4] = 0;
                    }

                    if (state == 16 && sprite2.isDone()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameEngine.textTimer);
                    }
                }

                if (visible) {
                    sprite2.draw();
                }

                // The overlays are drawn after the main sprite so they appear on top of it.
                if (kind == 30 && isHorizontal()) {
                    drawHorizontalOverlay(graphics);
                }

                if (kind == 31 && isFlagged() && params[4] == 1) {
                    drawFlaggedOverlay(graphics);
                }

                resetSprite();
                drawMotionEffect();
                updateMotionEffect();
                // overlay advances during painting and is released once its animation is done;
                // until then it follows the pixel position.
                if (overlay != null) {
                    overlay.update(MathUtil.frameTicks);
                    if (overlay.isDone()) {
                        overlay = null;
                    } else {
                        overlay.setPosition(pixelX, pixelY);
                        overlay.draw();
                    }
                }

                // The effect is shown only while unfinished and while boundsValid rejects bounds.
                // It is placed at world X bounds[2] and Y from getMidY(0) and copies the sprite's
                // drawFlags.
                updateBounds(0);
                if (effect != null && !effect.isDone() && !GameEngine.boundsValid(bounds)) {
                    int bx = bounds[2];
                    int by = getMidY(0);
                    effect.drawFlags = sprite2.drawFlags;
                    effect.setPosition(GameEngine.toPixelX(bx), GameEngine.toPixelY(by));
                    effect.draw();
                }

                drawLabel(graphics);
                drawHealthBar(graphics);
                playEffect();
                break;
            }

            case 32:
                // In player states 22 and 23, kind 32 returns before drawing anything, including
                // the trailing extras.
                if (GameEngine.player.state == 22 || GameEngine.player.state == 23)
                    return;

                // The sprite is drawn only while hitBox2 overlaps the player's; for params[0] 160
                // this also forces the player's pose to 31 on each overlapping frame.
                if (GameEngine.rectsOverlap(hitBox2, GameEngine.player.hitBox2)) {
                    if (params[0] == 160) {
                        GameEngine.player.forcedPose = 31;
                    }

                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 33:
                if (GameEngine.player.partner != null && GameEngine.player.partner == this || anchor2 != null)
                    break;

                setSpriteAnim(params[0]);
                // Kind 33 only ever shows frames 0 and 1; any higher frame wraps to 0.
                if (frame >= 2)
                    frame = 0;
                sprite2.setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                drawIcon(graphics);
                sprite2.draw();
                resetSprite();
                break;

            case 34:
                // Kind 34 is drawn only in player state 74 or while the player is blocked.
                if (GameEngine.player.state != 74 && !GameEngine.player.isBlocked())
                    break;

                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 35:
                drawIcon(graphics);
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setFrame(frame);
                sprite2.draw();
                resetSprite();
                break;

            case 36:
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setFrame(frame);
                sprite2.draw();
                // The effect is created lazily from sprites2[0] the first time this object is the
                // player's partner, and it is kept afterwards.
                if (GameEngine.player.partner == this) {
                    if (effect == null) {
                        effect = new Sprite3(GameEngine.sprites2[0], pixelX, pixelY);
                        effect.setOffset(184, -1);
                    }

                    attachSpriteAtOrigin(effect, sprite2.drawFlags);
                }
                resetSprite();
                break;

            case 37:
                // saveHome is called on the kind 36 partner to refresh its pixel position before
                // kind 37 copies it.
                if (GameEngine.player.partner != null && GameEngine.player.partner.kind == 36) {
                    GameEngine.player.partner.saveHome();
                    pixelX = GameEngine.player.partner.pixelX;
                    pixelY = GameEngine.player.partner.pixelY;
                }

                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 38:
            case 39:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 100:
                // Kind 100 forces its layer to 100 on every paint.
                layer = 100;
                if (params[0] == 6 && isActive()) {
                    drawTimer(graphics);
                }
                break;

            case 108:
                paintKind108();
                break;

            case 200:
                // Kinds 200 to 203 draw nothing and instead send MathUtil.eventCode with codes 1
                // to 4. Kind 200 handles the event itself when flag 4096 is set.
                if (GameEngine.hasFlag2(4096)) {
                    handleEvent(MathUtil.eventCode);
                } else {
                    Sprite3.sendEvent(MathUtil.eventCode, 1);
                }
                break;

            case 201:
                Sprite3.sendEvent(MathUtil.eventCode, 2);
                break;

            case 202:
                if (GameEngine.debugDraw)
                    return;

                Sprite3.sendEvent(MathUtil.eventCode, 4);
                break;

            case 203:
                if (GameEngine.debugDraw)
                    return;

                Sprite3.sendEvent(MathUtil.eventCode, 3);
                break;
        }

        // Shadows come after the kind's own drawing, so they are layered above it.
        if (kind == 0 || kind == 30 || kind == 31 || kind == 26 || kind == 1 || kind == 33) {
            drawShadow();
        }

        if (behavior != null && GameEngine.ids2 == 15) {
            GameEngine.drawActors = true;
        }

        if (GameEngine.showPanel) {
            drawPath();
        }
    }

    /**
     * Per-tick update. The elapsed ticks are divided by speedOverride in scaled mode, so 60 ticks
     * with an override of 2 give 30. The animations advance before the dialog pause and the
     * airborne gate, so paused objects keep animating.
     */
    void setVisible(boolean flip) {
        updateSpriteFlip();
        int dt = MathUtil.frameTicks;
        if (GameEngine.isScaled) {
            dt /= GameEngine.speedOverride;
        }

        if (!hasFlag(0x20000000)) {
            if (sprite2 != null) {
                sprite2.update(dt);
            }

            if (effect != null) {
                effect.update(dt);
            }

            if (extraSprite != null) {
                extraSprite.update(dt);
            }
        }

        // an open instant dialog pauses background actors
        if (GameEngine.dialog != null && GameEngine.dialog.isInstant() && kind != 103 && kind != 13 && (flags & 4) != 0)
            return;

        if (behavior != null) {
            behavior.update();
            // The behavior is dropped right after the update in which it stops reporting ready.
            if (!behavior.isReady()) {
                behavior = null;
            }
        }

        // When flip is true, only airborne objects reach their kind update; behavior and
        // animations have already run.
        if (flip && !isAirborne())
            return;

        // Kinds with no case here, such as 0, 35 or 200, get no per-kind update.
        switch (kind) {
            case -1:
                destroy();
                break;
            case 1:
                updateKind1();
                break;
            case 2:
                updateKind2();
                break;
            case 4:
                dispatchAction();
                break;
            case 5:
                updateKind5();
                break;
            case 7:
                updateKind7();
                break;
            case 8:
                updateKind8();
                break;
            case 9:
                updateKind9();
                break;
            case 10:
                updateKind10();
                break;
            case 11:
                updateKind11();
                break;
            // Kind 13 has no updateKind routine and uses pickRandomX instead.
            case 13:
                pickRandomX();
                break;
            case 15:
                updateKind15();
                break;
            case 16:
                updateKind16();
                break;
            case 19:
                updateKind19();
                break;
            case 20:
                updateKind20();
                break;
            case 22:
                updateKind22();
                break;
            case 23:
                updateKind23();
                break;
            case 25:
                updateKind25();
                break;
            case 26:
                updateKind26();
                break;
            case 27:
                updateKind27();
                break;
            case 28:
                updateKind28();
                break;
            case 30:
                updateKind30();
                break;
            case 31:
                updateKind31();
                break;
            case 32:
                updateKind32();
                break;
            case 33:
                updateKind33();
                break;
            case 34:
                updateKind34();
                break;
            case 36:
                updateKind36();
                break;
            case 37:
                updateKind37();
                break;
            case 38:
                updateKind38();
                break;
            case 39:
                updateKind39();
                break;
            case 100:
                updateKind100();
                break;
            case 101:
                updateKind101();
                break;
            case 103:
                updateKind103();
                break;
            case 104:
                updateKind104();
                break;
            case 105:
                updateKind105();
                break;
            case 106:
                updateKind106();
                break;
            case 107:
                updateKind107();
                break;
            case 108:
                updateKind108();
                break;
            case 109:
                updateKind109();
                break;
        }
    }

    /**
     * Returns true when the point (i, i2) is within i3 >> 8 of the position; for example, i3 2560
     * gives a reach of 10. Otherwise, when there is no path, hitTestRect is called first, and the
     * result then depends on advancePath(i3). The path is cleared on every true result.
     */
    public boolean hitTest(int i, int i2, int i3) {
        if (GameEngine.distance(posX, posY, i, i2) <= i3 >> 8) {
            clearPath();
            return true;
        }
        if (path == null) {
            hitTestRect(posX, posY, i, i2);
        }
        // A false result keeps the current path, so later calls can continue advancing it.
        if (!advancePath(i3)) {
            return false;
        }
        clearPath();
        return true;
    }

}
