/*
 * Models one world object whose behaviour depends on `type`. It keeps fixed-point world
 * coordinates, screen coordinates derived from them, four hit boxes, a per-type `stats` array and
 * several animations. `paint` is the main entry: it refreshes the screen position, then draws
 * according to `type`, and often reads or writes shared state in `Game` and `GameCanvas`, such as
 * the player, the current frame count and clip. The other methods do combat geometry (aim-cone
 * hits, angles, facing), spawn projectiles and arc effects that carry their curve points in the
 * new actor's `stats`, keep tile positions current and draw the locked-target health bar.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor
{
    // Set when the sprite sheet has to be re-applied on the next draw
    static boolean sheetDirty;
    /**
     * Per-type state value; `paint` compares it to pick effects, blinking and bar visibility, for
     * example state 5 or 20 for type 30.
     */
    int state;
    Animation effect;
    Animation overlayEffect;
    Animation hitEffect;
    Attachment attachment;
    // Actor carried by this one
    Actor carried;
    // Actor carrying this one
    Actor carrier;
    /**
     * Tile codes around the actor; `updateNeighborTile` rewrites codes 16 and 17 to 2 depending on
     * where a point falls in its tile.
     */
    int[] neighborTiles;
    int type;
    /**
     * Fixed point with 8 fractional bits: `updateTilePosition` shifts by 8 to get pixels before
     * dividing by the 40-pixel tile size.
     */
    int worldX;
    int worldY;
    /**
     * Rewritten by `paint` from the world position for every type except 25, and some types then
     * override it with fixed or clamped values.
     */
    int screenX;
    int screenY;
    /**
     * Vertical draw offset added to the animator position for types 1, 8 and 26 to 31, and used to
     * place the health bar.
     */
    int yOffset;
    /**
     * Bit 0 means facing left (see `isFacing`); the animator's flags are copied onto effects so
     * they mirror the same way.
     */
    int flags;
    /**
     * Meaning of each slot depends on `type`, so the same index holds different data per type; for
     * example `setActiveFlag` writes slot 16 for type 0 but slot 6 for type 30.
     */
    int[] stats;
    int palette;
    /**
     * Copied to spawned projectiles, set to 10, 19, 21 or 100 by spawn logic, and forced to 100 on
     * every paint of a type 100 actor.
     */
    int layer;
    Animation animator;
    /**
     * Each box holds four ints; `bounds` and `attackBox` are used as left, top, right, bottom and
     * are refreshed by `computeBox(0)` and `computeBox(2)`.
     */
    int[] drawBox = new int[4];
    int[] touchBox = new int[4];
    int[] bounds = new int[4];
    int[] attackBox = new int[4];

    /**
     * Steps run in a fixed order: screen position, `prepareDraw`, the per-type drawing, then name
     * tag, attachment note and debug overlay. Cases that `return` instead of `break` skip those
     * last three steps.
     */
    public void paint(Painter g) {
        if (type != 25) {
            updateScreenPosition();
        }
        prepareDraw();
        switch (type) {
            case 0:
                // The player flag picks one of two draw paths for type 0; only one sprite is drawn
                // per frame.
                if (Game.player.useAltDraw) {
                    drawAltSprite(g);
                    break;
                }
                drawDefaultSprite(g);
                break;
            case 1:
                // Carried actors are drawn by their carrier
                if (Game.player.carried != null && Game.player.carried == this || carrier != null) {
                    break;
                }
                drawShadow(g);
                animator.setPosition(this.screenX, this.screenY + yOffset);
                selectPalette(this.stats[1]);
                animator.applyPalette(palette);
                animator.draw();
                drawAttachments();
                drawAnimation(effect, animator.flags);
                break;
            case 2:
                // Subtypes 16 and 17 return at once, so they get no name tag or debug overlay
                // either.
                if (this.stats[0] == 16 || this.stats[0] == 17) {
                    return;
                }
                // The effect shows in state 1, or in state 2 only while `isEffectShown` holds.
                // Subtypes 15, 21, 24 and 30, and any shown effect, take the generic path; the
                // rest go through `drawEffectFor`.
                if (effect != null && (state == 1 || state == 2 && isEffectShown())) {
                    if (this.stats[0] != 15 && this.stats[0] != 21 && this.stats[0] != 30 && !isEffectShown() && this.stats[0] != 24) {
                        drawEffectFor(g, this.stats[0]);
                    } else {
                        // The effect is mirrored (bit 0) only while `stats[14]` lies strictly
                        // between the two front-angle limits; otherwise the bit is cleared so an
                        // earlier mirror does not persist.
                        if (this.stats[14] > Constants.frontAngleMin && this.stats[14] < Constants.frontAngleMax) {
                            effect.flags |= 1;
                        } else {
                            effect.flags &= ~1;
                        }
                        effect.setPosition(this.screenX, this.screenY);
                        effect.draw();
                    }
                }
                if (animator != null) {
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 4:
            case 13:
                {
                    animator.getSpriteSheet().setPalette(palette);
                    // The kind is looked up through `kindTable` by `stats[0]`; kind 27 showing
                    // animation 16 is switched to `animationBase + 26` before drawing, and only
                    // kinds 15, 20, 35 and 37 get a shadow.
                    int kind = Game.kindTable[this.stats[0]];
                    if (kind == 27 && animator.getAnimationId() == 16) {
                        animator.switchAnimation(Game.animationBase + 26);
                    }
                    animator.setPosition(this.screenX, this.screenY);
                    if (kind == 15 || kind == 37 || kind == 20 || kind == 35) {
                        drawShadow(g);
                    }
                    animator.draw();
                    drawStatusIcons(g);
                    break;
                }
            case 5:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 7:
                switch (this.stats[0]) {
                    case 3:
                        // For `stats[1]` from 23 to 30, the extra frames are drawn first and the
                        // `break` leaves only the inner switch, so the main animator is still
                        // drawn below.
                        if (this.stats[1] >= 23 && this.stats[1] <= 30) {
                            // Up to five extra frames stored as (frame, x, y) from stats[10]
                            for (int slot = 0; slot < 5; slot++) {
                                // Slot 2 gives base 16, so frame, x and y are read from
                                // `stats[16]`, `stats[17]` and `stats[18]`; a frame value of 0
                                // marks an empty slot.
                                int base = slot * 3 + 10;
                                if (this.stats[base] != 0) {
                                    // Slot positions are kept in world coordinates and converted
                                    // to screen coordinates on each paint, so they scroll with the
                                    // camera.
                                    animator.getSpriteSheet().drawFrame(g, this.stats[base], 0,
                                            Game.toScreenX(this.stats[base + 1]), Game.toScreenY(this.stats[base + 2]), 0);
                                }
                            }
                            break;
                        }
                        // Subtype 39 is deactivated once its draw box no longer overlaps the
                        // screen box, but it is still drawn in this frame.
                        if (this.stats[1] == 39) {
                            computeDrawBox();
                            if (!Game.boxesOverlap(drawBox, Game.screenBox)) {
                                deactivate();
                            }
                            break;
                        }
                        // Subtype 40 stays active only while it has a carrier that passes the
                        // check below; otherwise it is deactivated, and it is still drawn in this
                        // frame.
                        if (this.stats[1] == 40) {
                            computeDrawBox();
                            if (carrier != null && ((carrier.flags &= 0x8000) == 0 && (carrier.type != 2 || carrier.state != 2))) {
                                break;
                            }
                            deactivate();
                        }
                        break;
                    default:
                        break;
                }
                animator.getSpriteSheet().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                // `pushEffect(6)` and `popEffect(6)` bracket only the draw of subtype 2 and must
                // stay paired around it.
                if (this.stats[0] == 2) {
                    GameCanvas.pushEffect(6);
                }
                animator.draw();
                if (this.stats[0] == 2) {
                    GameCanvas.popEffect(6);
                }
                break;
            case 8:
                // Draws frame 4 of sheet 11 at ground level, a line up to the raised point at
                // `yOffset`, and the animator there. The ground effect (sheet 34, animation 51) is
                // created on the first paint and reused after that.
                Game.sprites[11].drawFrame(g, 4, 0, this.screenX, this.screenY, 0);
                Game.drawLine(g, this.screenX, this.screenY + yOffset, this.screenX, this.screenY, Colors.lineColor);
                drawAnimationAt(animator, this.screenX, this.screenY + yOffset, animator.flags);
                if (effect == null) {
                    effect = new Animation(Game.sprites[34], this.screenX, this.screenY);
                    effect.setAnimation(51, -1);
                }
                drawAnimationAt(effect, this.screenX, this.screenY, 0);
                break;
            case 9:
                // `stats[7]` chooses the anchor. 2 puts it on the player's world position, 5 puts
                // it at the top of the player's draw box, and 4 keeps its own position clamped
                // horizontally. For example, a screen x of -12 becomes 30 and 815 becomes 770; any
                // other value uses the normal screen position.
                if (this.stats[7] == 2) {
                    this.screenX = Game.toScreenX(Game.player.worldX);
                    this.screenY = Game.toScreenY(Game.player.worldY);
                } else if (this.stats[7] == 5) {
                    this.screenX = Game.toScreenX(Game.player.worldX);
                    this.screenY = Game.toScreenY(Game.player.drawBox[1]);
                } else if (this.stats[7] == 4) {
                    this.screenX = Game.toScreenX(worldX);
                    if (this.screenX < 0) {
                        this.screenX = 30;
                    } else if (this.screenX > 800) {
                        this.screenX = 770;
                    }
                    this.screenY = Game.toScreenY(worldY);
                } else {
                    updateScreenPosition();
                    if (Game.player.state == 44) {
                        this.screenX += 0;
                        this.screenY += 0;
                        if (this.screenY < 15) {
                            this.screenY += 0;
                        }
                    }
                    this.screenY -= 0;
                }
                animator.getSpriteSheet().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                // While the player is linked and the companion, in state 3, has a target at a
                // different x, the animator is not drawn; the effect below is drawn in either
                // case.
                if (type == 9 && Game.player.isLinked() && Game.companion != null && Game.companion.state == 3 && Game.companion.linkedTarget != null
                        && Game.companion.linkedTarget.worldX != Game.companion.worldX) {
                    GameCanvas.log("1111111111111111");
                } else {
                    animator.draw();
                }
                if (effect != null) {
                    effect.draw();
                }
                // The gauge is drawn 85 pixels above the actor, only while animation 51 is shown
                // and `gaugeMax` is positive.
                if (currentAnimationId() == 51 && Game.gaugeMax > 0) {
                    Game.drawGauge(g, this.screenX, this.screenY - 80 - 5, Game.gaugeValue, Game.gaugeMax);
                }
                break;
            case 10:
                // Type 10 is drawn only when `stats[6]` is positive and `stats[5]` and `stats[9]`
                // are both 1. It is pinned at y 240, at x 760 when `stats[7]` is 0 or x 40 when it
                // is 1; other values keep the computed x.
                if (this.stats[6] > 0 && this.stats[5] == 1 && this.stats[9] == 1) {
                    if (this.stats[7] == 0) {
                        this.screenX = 760;
                    } else if (this.stats[7] == 1) {
                        this.screenX = 40;
                    }
                    this.screenY = 240;
                    animator.getSpriteSheet().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 11:
                drawAnimation(animator, animator.flags);
                drawAnimation(effect, animator.flags);
                if (overlayEffect != null) {
                    // The clip leaves out the top 20 rows while the overlay is drawn and is then
                    // reset to the full 800x480. The overlay sits 80 pixels above the player's
                    // carried actor, so the player must be carrying one whenever `overlayEffect`
                    // is set.
                    GameCanvas.setClip(0, 20, 800, 480);
                    int overlayY = Game.player.carried.screenY - 80;
                    drawAnimationAt(overlayEffect, this.screenX, overlayY, animator.flags);
                    GameCanvas.setClip(0, 0, 800, 480);
                    // The overlay advances here by one frame time per paint, so it animates only
                    // while it is being drawn.
                    overlayEffect.update(GameCanvas.frameTime);
                }
                drawHeldItem(g);
                break;
            case 15:
            case 23:
            case 28:
            case 29:
                {
                    animator.getSpriteSheet().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    boolean visible;
                    // Type 15 with `stats[1]` at 1 and `stats[2]` at 32 or less blinks. It is
                    // drawn only when `frameCount % 4` is 2 or 3 and `blinkOff` is false; for
                    // example frame 6 gives 2 and draws, frame 5 gives 1 and hides.
                    if (type == 15 && this.stats[1] == 1 && this.stats[2] <= 16 * 2) {
                        visible = GameCanvas.frameCount % 4 >= 2 && !Game.blinkOff;
                    } else {
                        visible = true;
                    }
                    if (visible) {
                        animator.draw();
                    }
                    break;
                }
            case 16:
                animator.getSpriteSheet().setPalette(palette);
                // Type 16 takes its position straight from `stats[1]` and `stats[2]` and ignores
                // the computed screen position.
                animator.setPosition(this.stats[1], this.stats[2]);
                animator.draw();
                break;
            case 19:
                // The 120-pixel vertical line is drawn first so the sprite covers it, and only for
                // subtype 34 showing animation 5.
                if (this.stats[0] == 34 && currentAnimationId() == 5) {
                    Game.drawLine(g, this.screenX, this.screenY, this.screenX, this.screenY - 120, Colors.lineColor);
                }
                animator.getSpriteSheet().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                if (this.stats[0] == 24) {
                    drawOverlayEffects();
                }
                break;
            case 20:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                // In state 3, unless `stats[5]` is 4, a line is drawn between two points stored in
                // `stats[11..14]` as offsets from the screen position.
                if (state == 3 && this.stats[5] != 4) {
                    Game.drawLine(g, this.stats[11] + this.screenX, this.stats[12] + this.screenY,
                            this.stats[13] + this.screenX, this.stats[14] + this.screenY, Colors.beamColor);
                }
                break;
            case 22:
                drawShadow(g);
                drawAnimation(animator, animator.flags);
                drawAnimation(effect, animator.flags);
                // `sheetDirty` is static, so the first type 22 actor painted after it is set
                // reapplies its sheet and clears the flag; other type 22 actors in the same frame
                // do not.
                if (sheetDirty) {
                    applySpriteSheet(currentSpriteSheet());
                    sheetDirty = false;
                }
                drawOverlayEffects();
                drawMarkers();
                break;
            case 25:
                if (state == 0) {
                    animator.getSpriteSheet().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 26:
            case 27:
            case 30:
            case 31:
                {
                    animator.setPosition(this.screenX, this.screenY + yOffset);
                    // Only the pose, mode or variant and the palette index differ by type here;
                    // the drawing code below is shared by types 26, 27, 30 and 31.
                    if (type == 30) {
                        if (isSpecialActive()) {
                            setPose(1);
                        } else if (this.stats[10] == 2) {
                            setPose(2);
                        } else {
                            setPose(0);
                        }
                        selectPalette(this.stats[4]);
                    } else if (type == 31) {
                        setMode(this.stats[9]);
                        selectPalette(this.stats[3]);
                    } else if (type == 27) {
                        if (isAlerted()) {
                            setVariant(0);
                        } else {
                            setVariant(-1);
                        }
                        selectPalette(this.stats[3]);
                    }
                    // An actor that carries another draws through `drawCarrying` instead of
                    // drawing its own shadow.
                    if (carried != null) {
                        drawCarrying(g);
                    } else {
                        drawShadow(g);
                    }
                    currentSpriteSheet().setPalette(palette);
                    // Blinks while a finished hurt or down animation is shown
                    boolean visible;
                    if (type == 30) {
                        // `stats[5]` at 1 is a one-shot request: palette 4 is used for this frame
                        // and the flag is cleared, so the swap lasts a single paint.
                        if (this.stats[5] == 1) {
                            currentSpriteSheet().setPalette(4);
                            this.stats[5] = 0;
                        }
                        if ((state == 5 || state == 20) && animator.isFinished()) {
                            // This blink is the reverse of type 15. The actor hides when
                            // `frameCount % 4` is 2 or 3 and shows on 0 or 1, and stays visible
                            // whenever `blinkOff` is set.
                            visible = !(GameCanvas.frameCount % 4 >= 2 && !Game.blinkOff);
                        } else {
                            visible = true;
                        }
                    } else if (type == 31) {
                        // For type 31 the one-shot palette request is consumed only while it is
                        // not shielded. While shielded, the flag stays at 1, so the shield below
                        // keeps being drawn.
                        if (this.stats[4] == 1 && !isShielded()) {
                            currentSpriteSheet().setPalette(4);
                            this.stats[4] = 0;
                        }
                        if ((state == 5 || state == 14) && animator.isFinished()) {
                            visible = !(GameCanvas.frameCount % 4 >= 2 && !Game.blinkOff);
                        } else {
                            visible = true;
                        }
                    } else if (type == 27) {
                        // Type 27 uses palette 2 for its one-frame flash, where types 30 and 31
                        // use palette 4.
                        if (this.stats[4] == 1) {
                            currentSpriteSheet().setPalette(2);
                            this.stats[4] = 0;
                        }
                        if (state == 16 && animator.isFinished()) {
                            visible = !(GameCanvas.frameCount % 4 >= 2 && !Game.blinkOff);
                        } else {
                            visible = true;
                        }
                    } else {
                        visible = true;
                    }
                    if (visible) {
                        animator.draw();
                    }
                    if (type == 30 && isSpecialActive()) {
                        drawSpecial(g);
                    }
                    if (type == 31 && isShielded() && this.stats[4] == 1) {
                        drawShield(g);
                    }
                    drawAttachments();
                    drawOverlayEffects();
                    drawMarkers();
                    // The hit effect is advanced by one frame time on each paint and dropped as
                    // soon as it finishes, so its last frame is never drawn.
                    if (hitEffect != null) {
                        hitEffect.update(GameCanvas.frameTime);
                        if (hitEffect.isFinished()) {
                            hitEffect = null;
                        } else {
                            hitEffect.setPosition(this.screenX, this.screenY);
                            hitEffect.draw();
                        }
                    }
                    // `bounds` is refreshed first. The effect is then placed at the box's right
                    // edge and vertical centre in world coordinates and converted to the screen;
                    // it is skipped while the box is empty.
                    computeBox(0);
                    if (effect != null && !effect.isFinished() && !Game.isEmptyBox(bounds)) {
                        int effectX = bounds[2];
                        int effectY = boxCenterY(0);
                        effect.flags = animator.flags;
                        effect.setPosition(Game.toScreenX(effectX), Game.toScreenY(effectY));
                        effect.draw();
                    }
                    drawStatusIcons(g);
                    drawHealthBar(g);
                    updateEffects();
                    break;
                }
            case 32:
                // In player states 22 and 23 the method returns, which also skips the name tag and
                // debug overlay.
                if (Game.player.state == 22 || Game.player.state == 23) {
                    return;
                }
                if (Game.boxesOverlap(touchBox, Game.player.touchBox)) {
                    // Subtype 160 sets the player's pending action to 31 on every paint in which
                    // the touch boxes overlap, as a side effect of drawing.
                    if (this.stats[0] == 160) {
                        Game.player.pendingAction = 31;
                    }
                    animator.getSpriteSheet().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 33:
                if (Game.player.carried != null && Game.player.carried == this || carrier != null) {
                    break;
                }
                selectPalette(this.stats[0]);
                // Palette indexes of 2 or more are reset to 0, so this type only ever uses
                // palettes 0 and 1.
                if (palette >= 2) {
                    palette = 0;
                }
                animator.applyPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                drawShadow(g);
                animator.draw();
                drawAttachments();
                break;
            case 34:
                // Type 34 is visible only while the player is in special mode or in state 74.
                if (!Game.player.isSpecialMode() && Game.player.state != 74) {
                    break;
                }
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 35:
                drawShadow(g);
                animator.setPosition(this.screenX, this.screenY);
                selectPalette(this.stats[0]);
                animator.applyPalette(palette);
                animator.draw();
                drawAttachments();
                break;
            case 36:
                animator.setPosition(this.screenX, this.screenY);
                selectPalette(this.stats[0]);
                animator.applyPalette(palette);
                animator.draw();
                if (Game.player.carried == this) {
                    // The effect (sheet 0, animation 184) is created the first time the player
                    // carries this actor and is kept afterwards, but it is drawn only while
                    // carried.
                    if (effect == null) {
                        effect = new Animation(Game.sprites[0], this.screenX, this.screenY);
                        effect.setAnimation(184, -1);
                    }
                    drawAnimation(effect, animator.flags);
                }
                drawAttachments();
                break;
            case 37:
                // Follows the type 36 actor the player is carrying
                if (Game.player.carried != null && Game.player.carried.type == 36) {
                    Game.player.carried.updateScreenPosition();
                    this.screenX = Game.player.carried.screenX;
                    this.screenY = Game.player.carried.screenY;
                }
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 38:
            case 39:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 100:
                // Type 100 forces its layer to 100 on every paint, overwriting any value set at
                // spawn.
                layer = 100;
                if (this.stats[0] == 6 && shouldDrawGuide()) {
                    drawGuide(g);
                }
                break;
            case 108:
                drawCustom();
                break;
            case 200:
                // Screen 1 is shown until game flag 4096 is set; after that the menu screen is
                // drawn instead.
                if (!Game.hasFlag(4096)) {
                    Animation.drawScreen(GameCanvas.graphics, 1);
                    break;
                }
                drawMenuScreen(GameCanvas.graphics);
                break;
            case 201:
                Animation.drawScreen(GameCanvas.graphics, 2);
                break;
            case 202:
                // A hidden overlay returns early, skipping the name tag and debug steps.
                if (Game.overlayHidden) {
                    return;
                }
                Animation.drawScreen(GameCanvas.graphics, 4);
                break;
            case 203:
                if (Game.overlayHidden) {
                    return;
                }
                Animation.drawScreen(GameCanvas.graphics, 3);
                break;
            default:
                break;
        }
        // Name tags go only to these character types, and only when their case ended with `break`.
        if (type == 0 || type == 30 || type == 31 || type == 26 || type == 1 || type == 33) {
            drawNameTag();
        }
        // Any actor with an attachment painted in mode 15 sets the shared flag; nothing here
        // clears it.
        if (attachment != null && Game.mode == 15) {
            Game.attachmentShown = true;
        }
        if (Game.debugOverlay) {
            drawDebugInfo();
        }
    }

    /**
     * The flag is stored as 1 or 0 in a different stats slot per type. Type 0 uses slot 16, types
     * 22, 27 and 31 use slot 5, type 30 uses slot 6, and any other type ignores the call.
     */
    public void setActiveFlag(boolean active) {
        int value;
        if (active) {
            value = 1;
        } else {
            value = 0;
        }
        switch (type) {
            case 0:
                stats[16] = value;
                break;
            case 22:
                stats[5] = value;
                break;
            case 27:
                stats[5] = value;
                break;
            case 30:
                stats[6] = value;
                break;
            case 31:
                stats[5] = value;
                break;
            default:
                break;
        }
    }

    // Tests this actor's bounds against the player's aiming cone starting at the shot's position
    boolean tryHitFromAim(Actor shot) {
        int shotX = shot.worldX;
        int shotY = shot.worldY;
        boolean hit;
        // A shot at world origin (0, 0) is treated as having no position and never hits.
        if (shotX == 0 && shotY == 0) {
            hit = false;
        } else {
            int[] xs = Game.scratchX;
            int[] ys = Game.scratchY;
            // The four corners of `bounds`: (left, top), (left, bottom), (right, top) and (right,
            // bottom).
            xs[0] = bounds[0];
            xs[1] = bounds[0];
            xs[2] = bounds[2];
            xs[3] = bounds[2];
            ys[0] = bounds[1];
            ys[1] = bounds[3];
            ys[2] = bounds[1];
            ys[3] = bounds[3];
            // The cone's apex is moved back 7680 units along the aim angle so the cone starts
            // behind the shot; the corner distances below subtract the same 7680.
            int backX = GameCanvas.cos(Game.player.aimAngle) * 7680 >> 8;
            int backY = GameCanvas.sin(Game.player.aimAngle) * 7680 >> 8;
            for (int corner = 0; corner < 4; corner++) {
                int aim = Game.player.aimAngle;
                int dx = xs[corner] - (shotX - backX);
                int dy = ys[corner] - (shotY - backY);
                int angle = GameCanvas.angleOf(dx, dy);
                // A corner counts when the aim angle lies within half the arc width of the angle
                // from the apex to that corner, that is, when the corner is inside the cone.
                int low = angle - Aiming.arcWidth / 2;
                int high = angle + Aiming.arcWidth / 2;
                // When the upper limit passes a full turn, the aim angle is raised by a full turn
                // so the comparison still works across the wrap.
                if (high > Constants.fullTurn) {
                    aim += Constants.fullTurn;
                }
                if (aim >= low && aim <= high) {
                    // The corner must also be between 0 and 204800 units past the 7680 offset. The
                    // first corner that passes applies the hit and returns, so damage is applied
                    // at most once.
                    int range = Game.distance(dx, dy) - 7680;
                    if (range >= 0 && range <= 204800) {
                        applyHit(this, damageFor(shot.stats[0]), 1, shot.stats[3], shot.stats[4], shot.stats[0]);
                        return true;
                    }
                }
            }
            // If no corner is in the cone, the two edge rays of the cone, drawn from the shot
            // position, are tested against the bounds rectangle instead.
            int width = bounds[2] - bounds[0];
            int height = bounds[3] - bounds[1];
            int leftAngle = Game.player.aimAngle - Aiming.arcWidth / 2;
            int rightAngle = Game.player.aimAngle + Aiming.arcWidth / 2;
            xs[0] = GameCanvas.cos(leftAngle) * 7680 + shotX;
            ys[0] = GameCanvas.sin(leftAngle) * 7680 + shotY;
            xs[1] = GameCanvas.cos(rightAngle) * 7680 + shotX;
            ys[1] = GameCanvas.sin(rightAngle) * 7680 + shotY;
            if (!Game.segmentHitsRect(shotX, shotY, xs[0], ys[0], bounds[0], bounds[1], width, height)
                    && !Game.segmentHitsRect(shotX, shotY, xs[1], ys[1], bounds[0], bounds[1], width, height)) {
                hit = false;
            } else {
                // A hit from either edge ray applies the same damage and arguments as a corner
                // hit.
                applyHit(this, damageFor(shot.stats[0]), 1, shot.stats[3], shot.stats[4], shot.stats[0]);
                hit = true;
            }
        }
        return hit;
    }

    // Angle from this actor to the other; bit 31 set if own attack box is empty, bit 30 if the other's bounds are
    public int angleTo(Actor other) {
        // Both boxes are recomputed on every call: this actor's attack box and the other actor's
        // bounds.
        computeBox(2);
        other.computeBox(0);
        boolean ownEmpty = Game.isEmptyBox(attackBox);
        boolean otherEmpty = Game.isEmptyBox(other.bounds);
        int result;
        if (ownEmpty) {
            result = 0x80000000 | 0;
        } else {
            result = 0;
        }
        if (otherEmpty) {
            result |= 0x40000000;
        }
        int fromX;
        int toY;
        int toX;
        int fromY;
        // With both boxes non-empty, the angle runs from the attack box's top-left to the other
        // actor's centre; otherwise it falls back to the two world positions.
        if (!ownEmpty && !otherEmpty) {
            fromX = attackBox[0];
            fromY = attackBox[1];
            toX = other.centerX();
            toY = other.centerY();
        } else {
            fromX = worldX;
            fromY = worldY;
            toX = other.worldX;
            toY = other.worldY;
        }
        // The two flags share the angle's int, so callers must mask off bits 30 and 31. With bit
        // 31 set the result is negative; for example, an empty own box with non-empty other bounds
        // gives `0x80000000 | angle`.
        return GameCanvas.angleOf(toX - fromX, toY - fromY) | result;
    }

    void updateNeighborTile(int index, int x, int y) {
        // Quadrant of the 40x40 tile: 0,1 = top half, 2,3 = bottom half
        int quadrant = x / 20 % 2 + y / 20 % 2 * 2;
        // Example: x 65, y 30 gives 3 % 2 = 1 and 1 % 2 = 1, so quadrant 3 (bottom half). Code 16
        // then becomes 2; code 17 becomes 2 only for quadrants 0 and 1, and every other code is
        // left as it is.
        if (neighborTiles[index] == 16 && (quadrant == 2 || quadrant == 3)) {
            neighborTiles[index] = 2;
        } else if (neighborTiles[index] == 17 && (quadrant == 0 || quadrant == 1)) {
            neighborTiles[index] = 2;
        }
    }

    public void updateTilePosition(boolean recomputeBox) {
        if (recomputeBox) {
            computeBox(1);
        }
        // World x 25600 shifted by 8 is 100 pixels, and 100 / 40 gives tile column 2; the box is
        // recomputed first only when asked.
        setTilePosition((worldX >> 8) / 40, (worldY >> 8) / 40, 0, 0);
    }

    public void releaseSlotIfDone(boolean force) {
        // `stats[2]` holds the slot; it is set to -1 only when `releaseSlot` reports success, so a
        // failed release keeps the slot for a later call.
        if (releaseSlot(stats[2], force)) {
            stats[2] = -1;
        }
    }

    public void spawnProjectile(int kind, int targetX, int targetY) {
        Game.playSound(41);
        Actor shot = Game.spawnActor(worldX, worldY, 3, kind);
        if (kind == 36) {
            shot.layer = 10;
        } else {
            shot.layer = layer;
        }
        // The path starts at the attack box's top-left, so that box must be current before this
        // call.
        int startX = attackBox[0];
        int startY = attackBox[1];
        // `+` binds tighter than `>>`, so this is the average. For example, start x 10240 and
        // target x 30720 give 20480.
        int midX = startX + targetX >> 1;
        int peakY;
        // The peak uses the smaller y of the start and the target, then subtracts 12800 in world
        // units to arch the path upward.
        if (startY <= targetY) {
            peakY = startY;
        } else {
            peakY = targetY;
        }
        // Most kinds store the start, control and end points in world coordinates in
        // `stats[4..9]`. Kinds 59, 43 and 61 store the same points as screen coordinates and take
        // layer 19 or 21, depending on whether this actor is below the player.
        if (kind != 59 && kind != 43 && kind != 61) {
            shot.stats[2] = 0;
            shot.stats[4] = startX;
            shot.stats[5] = startY;
            shot.stats[6] = midX;
            shot.stats[7] = peakY - 12800;
            shot.stats[8] = targetX;
            shot.stats[9] = targetY;
        } else {
            if (worldY > Game.player.worldY) {
                shot.layer = 19;
            } else {
                shot.layer = 21;
            }
            shot.stats[2] = 0;
            shot.stats[4] = Game.toScreenX(startX);
            shot.stats[5] = Game.toScreenY(startY);
            shot.stats[6] = Game.toScreenX(midX);
            shot.stats[7] = Game.toScreenY(peakY - 12800);
            shot.stats[8] = Game.toScreenX(targetX);
            shot.stats[9] = Game.toScreenY(targetY);
        }
    }

    // Spawns an effect flying in an arc from this actor to the player
    public void spawnArcEffect(boolean useScreenCoords) {
        // The effect kind is picked at random and the effect starts in state 2 on layer 100.
        int kind = Game.random(0, 2);
        Actor arc = spawnEffect(worldX, worldY, kind);
        arc.state = 2;
        arc.layer = 100;
        // `stats[3]` records which coordinate space the points use. Here `stats[4..5]` is the
        // start, `stats[8..9]` the midpoint raised 70 pixels above the higher of the two actors,
        // and `stats[6..7]` the player's position, which is a different slot order from
        // `spawnProjectile`.
        arc.stats[3] = useScreenCoords ? 1 : 0;
        // Screen mode converts through the camera with `toScreenX`/`toScreenY`; the other mode
        // uses `toPixels`, which is independent of the camera.
        if (useScreenCoords) {
            arc.stats[4] = Game.toScreenX(boxCenterX(0));
            arc.stats[5] = Game.toScreenY(boxCenterY(0));
            arc.stats[8] = Game.toScreenX((worldX + Game.player.worldX) / 2);
            arc.stats[9] = Game.toScreenY(worldY < Game.player.worldY ? worldY : Game.player.worldY) - 70;
            arc.stats[6] = Game.toScreenX(Game.player.worldX);
            arc.stats[7] = Game.toScreenY(Game.player.worldY);
        } else {
            arc.stats[4] = GameCanvas.toPixels(boxCenterX(0));
            arc.stats[5] = GameCanvas.toPixels(boxCenterY(0));
            arc.stats[8] = GameCanvas.toPixels((worldX + Game.player.worldX) / 2);
            arc.stats[9] = GameCanvas.toPixels(worldY < Game.player.worldY ? worldY : Game.player.worldY) - 70;
            arc.stats[6] = GameCanvas.toPixels(Game.player.worldX);
            arc.stats[7] = GameCanvas.toPixels(Game.player.worldY);
        }
    }

    boolean isFacing(Actor other) {
        boolean facing;
        if (other == null) {
            facing = false;
        } else {
            // An actor is facing the other when it faces left and the other has a smaller x, or
            // faces right and the other's x is the same or larger. At equal x, only a right-facing
            // actor counts as facing.
            boolean facesLeft = (flags & 1) != 0;
            boolean otherIsLeft = worldX - other.worldX > 0;
            facing = facesLeft && otherIsLeft ? true : !facesLeft && !otherIsLeft;
        }
        return facing;
    }

    // Health bar over the actor the player has locked onto
    public void drawHealthBar(Painter g) {
        // The bar is drawn only for the player's locked target, and is hidden in type 31 state 16,
        // type 30 state 23 and type 27 state 19.
        if (Game.player.lockedTarget == this && (type != 31 || state != 16) && (type != 30 || state != 23) && (type != 27 || state != 19)) {
            int barX = screenX - 20;
            int barY = this.screenY;
            int fullColor = 65280;
            int width;
            int maxValue;
            int value;
            switch (type) {
                case 22:
                    width = 40;
                    maxValue = 0;
                    value = 0;
                    break;
                case 26:
                    barY = yOffset - 40 + barY;
                    value = stats[1];
                    maxValue = stats[2];
                    // Type 26 uses a narrower bar, 25 pixels wide, starting 12 pixels left of the
                    // actor's x.
                    barX = screenX - 25 / 2;
                    width = 25;
                    break;
                case 27:
                    if (isDowned()) {
                        return;
                    }
                    barY += yOffset - 140;
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                case 30:
                    if (isDying() || isDead()) {
                        return;
                    }
                    barY += yOffset - 140;
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                case 31:
                    if (isDefeated()) {
                        return;
                    }
                    barY = isCrouching() ? barY + (yOffset - 30) : barY + (yOffset - 160);
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                default:
                    width = 40;
                    maxValue = 0;
                    value = 0;
                    break;
            }
            // A 6-pixel-high background is drawn first, with a 5-pixel fill inset by one pixel on
            // top of it.
            g.setColor(0);
            GameCanvas.fillRect(g, barX, barY + 1, width, 6);
            // The low colour is used when the value is at most a third of the maximum. For
            // example, max 90 and value 30 gives the low colour and a fill of 39 * 30 / 90 = 13
            // pixels.
            g.setColor(value <= maxValue / 3 ? 16711680 : fullColor);
            int fill = (width - 1) * value / maxValue;
            // The fill is never narrower than one pixel, so a value of 0 still shows a sliver.
            GameCanvas.fillBar(g, barX + 1, barY + 1, fill == 0 ? 1 : fill, 5);
        }
    }

    void moveToActor(Actor other) {
        // Only the other actor's world position is passed on; its boxes, flags and screen position
        // are not used.
        moveTo(other.worldX, other.worldY);
    }
}
