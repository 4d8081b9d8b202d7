package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
    static boolean damageLocked;
    int anchorX;
    int layer;
    Sprite anim;
    Sprite effectSprite;
    Sprite bubbleSprite;
    Sprite effectSprite2;
    DialogueBox animator;
    ScriptRunner effect;
    Actor target;
    Actor carried;
    Actor carrier;
    Actor blockingActor;
    int state;
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    int screenX;
    int screenY;
    int heightOffset;
    int flags2;
    int[] params;
    Actor target2;
    int[] hitBox = new int[4];
    int[] areaBox = new int[4];
    int[] bounds = new int[4];

    public void paint(Graphics g) {
        int flagId;
        SpriteSheet bg;

        // Kind 25 keeps the screen position it already holds; every other kind recomputes its tile
        // and screen coordinates from the world position before drawing.
        if (this.kind != 25) {
            this.syncTileFromPos();
        }
        // Stat deltas are cleared on every paint, before any kind-specific drawing, so each frame
        // starts from zero.
        this.resetStatDeltas();

        switch (this.kind) {
            case 0:
                if (GameScene.player.wasActive) {
                    this.drawBackground(g);
                } else {
                    this.paintSimple(g);
                }
                break;

            case 1:
            	// A kind 1 actor that the player is holding is not drawn here, and neither is one
            	// that is blocked; both cases skip the whole block.
            	if( GameScene.player.carried == null || GameScene.player.carried != this )
            	{
            		if( this.blockingActor == null )
            		{
            			this.attachEffect(g);
            			this.anim.setPosition(this.screenX, this.screenY + this.heightOffset);
            			// The animation index must be chosen before the frame is set; anchorX is
            			// used as the frame number within that animation.
            			this.setAnimIndex(this.params[1]);
            			this.anim.setFrame(this.anchorX);
            			this.anim.draw();
            			// Parent state is cleared only after the draw, so the draw still sees the
            			// attachment set up by attachEffect.
            			this.clearParentState();
            			this.applySprite(this.effectSprite, this.anim.renderFlags);
            		}
            	}
                break;

            case 2:
                // Effect types 16 and 17 return here, which also skips the shared extras, the
                // dialogue flag and the debug overlay at the end of paint.
                if (this.params[0] == 16 || this.params[0] == 17) {
                    return;
                }

                if (this.effectSprite != null && (this.state == 1 || (this.state == 2 && this.isSpecial()))) {
                    int param = this.params[0];
                    if (param == 15 || param == 21 || param == 30 || this.isSpecial() || param == 24) {
                        // Mirror the effect by its direction in params[14]
                        if (this.params[14] > AngleConstants.angle90 && this.params[14] < AngleConstants.angle270) {
                            this.effectSprite.renderFlags |= 1;
                        } else {
                            this.effectSprite.renderFlags &= ~1;
                        }
                        this.effectSprite.setPosition(this.screenX, this.screenY);
                        this.effectSprite.draw();
                    } else {
                        this.applyFrame(g, this.params[0]);
                    }
                }

                if (this.anim != null) {
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 4:
            case 13:
                this.anim.getCommand().setVariant(this.anchorX);
                flagId = GameScene.flagIdsB[this.params[0]];
                this.anim.setPosition(this.screenX, this.screenY);

                // Only these four flag ids get the attached effect, and it is attached before the
                // body is drawn.
                if (flagId == 15 || flagId == 37 || flagId == 20 || flagId == 35) {
                    this.attachEffect(g);
                }

                this.anim.draw();
                this.drawOverlay(g);
                break;

            case 5:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 7:
                switch (this.params[0]) {
                    case 3:
                        // For sub-types 23 to 30, params holds up to five triples starting at
                        // index 10: frame, world x and world y. For example, slot 2 reads
                        // params[16], params[17] and params[18]. A frame value of 0 marks an empty
                        // slot.
                        if (this.params[1] >= 23 && this.params[1] <= 30) {
                            for (int si = 0; si < 5; si++) {
                                int base = si * 3;
                                if (this.params[base + 10] != 0) {
                                    this.anim.getCommand().draw(g,
                                        this.params[base + 10],
                                        0,
                                        GameScene.worldToScreenX(this.params[base + 11]),
                                        GameScene.worldToScreenY(this.params[base + 12]),
                                        0);
                                }
                            }
                        } else if (this.params[1] == 39) {
                            this.resetWalk();
                            // Once the hit box leaves the visible view rectangle, the effect is
                            // killed, so effects that scroll off screen are not kept alive.
                            if (!GameScene.rectsIntersect(this.hitBox, GameScene.viewRect)) {
                                this.kill();
                            }
                        } else if (this.params[1] == 40) {
                            this.resetWalk();
                            boolean shouldKill = false;
                            // With no blocking actor left to follow, the kind 7 effect has nothing
                            // to stay attached to and is removed on this frame.
                            if (this.blockingActor == null) {
                                shouldKill = true;
                            } else if ((this.blockingActor.flags2 &= 0x8000) != 0
                                    || (this.blockingActor.kind == 2 && this.blockingActor.state == 2)) {
                                shouldKill = true;
                            }
                            if (shouldKill) {
                                this.kill();
                            }
                        }
                        break;

                    default:
                        break;
                }

                // A layer of 0 or below, or exactly 100, leaves the animation on its own layer.
                // Any override is reset to -1 right after drawing so that it does not persist into
                // the next frame.
                if (this.params[3] > 0 && this.params[3] != 100) {
                    this.anim.setLayer(this.params[3]);
                }
                this.anim.getCommand().setVariant(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                this.anim.setLayer(-1);
                break;

            case 8:
                bg = GameScene.spriteSheets[11];
                bg.draw(g, 4, 0, this.screenX, this.screenY, 0);
                GameScene.paintLine(g, this.screenX, this.screenY + this.heightOffset, 
                    this.screenX, this.screenY, Palette.highlightColors);
                this.applySpriteAt(this.anim, this.screenX, this.screenY + this.heightOffset, this.anim.renderFlags);
                if (this.effectSprite == null) {
                    // The effect sprite is created lazily on the first paint and reused
                    // afterwards.
                    this.effectSprite = new Sprite(GameScene.spriteSheets[34], this.screenX, this.screenY);
                    this.effectSprite.setSpriteFrame(51, -1);
                }
                this.applySpriteAt(this.effectSprite, this.screenX, this.screenY, 0);
                break;

            case 9:
                // params[7] selects the anchor. Values 2 and 5 follow the player's feet or the top
                // of the player's hit box. Value 4 uses the actor's own position, clamped toward
                // the 480 pixel wide screen: an x below 0 becomes 30 and an x above 480 becomes
                // 450.
                if (this.params[7] == 2) {
                    this.screenX = GameScene.worldToScreenX(GameScene.player.posX);
                    this.screenY = GameScene.worldToScreenY(GameScene.player.posY);
                } else if (this.params[7] == 5) {
                    this.screenX = GameScene.worldToScreenX(GameScene.player.posX);
                    this.screenY = GameScene.worldToScreenY(GameScene.player.hitBox[1]);
                } else if (this.params[7] == 4) {
                    this.screenX = GameScene.worldToScreenX(this.posX);
                    if (this.screenX < 0) {
                        this.screenX = 30;
                    } else if (this.screenX > 480) {
                        this.screenX = 450;
                    }
                    this.screenY = GameScene.worldToScreenY(this.posY);
                } else {
                    this.syncTileFromPos();
                    // Near the top edge (screenY under 40), the icon is pushed 55 pixels right and
                    // 100 pixels down so that it stays readable.
                    if (this.screenY < 40) {
                        this.screenX += 55;
                        this.screenY += 100;
                    }
                }

                this.anim.getCommand().setVariant(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                // The body is hidden while the player carries something and the key sprite in
                // state 3 has a target whose x differs from its own. The effect sprite and the bar
                // are still drawn in this case.
                if (this.kind == 9 && GameScene.player.isCarrying()
                    && GameScene.keySprite != null
                    && GameScene.keySprite.state == 3
                    && GameScene.keySprite.target != null
                    && GameScene.keySprite.target.posX != GameScene.keySprite.posX) {
                    // Skip painting
                    MathUtil.debugPrint("1111111111111111");
                } else {
                    this.anim.draw();
                }

                if (this.effectSprite != null) {
                    this.effectSprite.draw();
                }

                if (this.getState() == 51 && GameScene.barLevel > 0) {
                    // The bar sits 65 pixels above the anchor, that is 60 plus a 5 pixel gap.
                    GameScene.paintBar(g, this.screenX, this.screenY - 60 - 5, GameScene.barColor, GameScene.barLevel);
                }
                break;

            case 10:
                // The indicator is drawn only when all three conditions hold: params[6] above 0,
                // params[5] equal to 1 and params[9] equal to 1.
                if (this.params[6] <= 0 || this.params[5] != 1 || this.params[9] != 1) {
                    break;
                }

                // Side 0 pins the indicator to x 450 and side 1 to x 30. Any other side keeps the
                // current x. The y is always fixed at 160.
                if (this.params[7] == 0) {
                    this.screenX = 450;
                } else if (this.params[7] == 1) {
                    this.screenX = 30;
                }
                this.screenY = 160;
                this.anim.getCommand().setVariant(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 11:
                this.applySprite(this.anim, this.anim.renderFlags);
                this.applySprite(this.effectSprite, this.anim.renderFlags);
                if (this.bubbleSprite != null) {
                    // The clip drops the top 20 pixels while the bubble is drawn, then is restored
                    // to the full 480 by 320 screen.
                    MathUtil.setClip(0, 20, 480, 320);
                    // This dereferences the player's carried actor. It relies on a bubble being
                    // present only while the player is carrying something.
                    int topY = GameScene.player.carried.screenY - 80;
                    this.applySpriteAt(this.bubbleSprite, this.screenX, topY, this.anim.renderFlags);
                    MathUtil.setClip(0, 0, 480, 320);
                    this.bubbleSprite.tick(MathUtil.tickValue);
                }
                this.drawSelection2(g);
                break;

            case 15:
            case 23:
            case 28:
            case 29: {
                this.anim.getCommand().setVariant(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);

                boolean visible = true;
                if (this.kind == 15) {
                    boolean blinkVisible;
                    // A blink happens only when params[1] is 1 and params[2] is 26 or less. The
                    // actor is then visible for 2 out of every 4 frames, and always visible when
                    // blinking is disabled.
                    if (this.params[1] != 1 || this.params[2] > 26) {
                        blinkVisible = true;
                    } else {
                        blinkVisible = (MathUtil.frameCount % 4) >= 2 && !GameScene.blinkDisabled;
                    }
                    visible = blinkVisible;
                }

                if (this.kind == 15) {
                    // The variant alternates every 2 frames and overrides the anchorX variant that
                    // was set above.
                    this.anim.getCommand().setVariant(MathUtil.frameCount % 4 >= 2 ? 0 : 1);
                }

                if (visible) {
                    this.anim.draw();
                }
                break;
            }

            case 19:
                if (this.params[0] == 34 && this.getState() == 5) {
                    GameScene.paintLine(g, this.screenX, this.screenY, this.screenX, this.screenY - 90, Palette.highlightColors);
                }
                this.anim.getCommand().setVariant(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                if (this.params[0] == 24) {
                    this.createOverlay();
                }
                break;

            case 20:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                if (this.state == 3 && this.params[5] != 4) {
                    GameScene.paintLine(g,
                        this.screenX + this.params[11],
                        this.screenY + this.params[12],
                        this.screenX + this.params[13],
                        this.screenY + this.params[14],
                        Palette.secondaryColors);
                }
                break;

            case 22:
                this.attachEffect(g);
                this.applySprite(this.anim, this.anim.renderFlags);
                this.applySprite(this.effectSprite, this.anim.renderFlags);
                if (damageLocked) {
                    refreshSheet(this.getCommand());
                    damageLocked = false;
                }
                this.createOverlay();
                this.renderMove();
                break;

            case 25:
                if (this.state == 0) {
                    this.anim.getCommand().setVariant(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 26:
            case 27:
            case 30:
            case 31: {
                this.anim.setPosition(this.screenX, this.screenY + this.heightOffset);

                if (this.kind == 30) {
                    // The pose must be chosen before attachments and variants are applied, because
                    // both depend on the current animation.
                    if (this.isFrozen2()) {
                        this.setPose(1);
                    } else if (this.params[10] == 2) {
                        this.setPose(2);
                    } else {
                        this.setPose(0);
                    }
                } else if (this.kind == 31) {
                    this.setFormState(this.params[9]);
                } else if (this.kind == 27) {
                    if (this.isKindFour()) {
                        this.setAimState(0);
                    } else {
                        this.setAimState(-1);
                    }
                }

                if (this.carried != null) {
                    this.drawAttached(g);
                } else {
                    this.attachEffect(g);
                }

                this.getCommand().setVariant(this.anchorX);
                boolean visible;
                visible = true;
                // Blink while the finishing animation is done
                if (this.kind == 30) {
                    // The one-shot flags in params[5] and params[4] select the hit variant for a
                    // single frame and are then cleared. For kind 31, the flag stays set while the
                    // actor is flying, so that the drawEffect call further down still sees it.
                    if (this.params[5] == 1) {
                        this.getCommand().setVariant(4);
                        this.params[5] = 0;
                    }
                    // Once the death or finish animation has ended, the actor blinks. It is hidden
                    // on frames where frameCount % 4 is 2 or 3, unless blinking is disabled.
                    if ((this.state == 5 || this.state == 20) && this.anim.isDone()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                } else if (this.kind == 31) {
                    if (this.params[4] == 1 && !this.isFlying2()) {
                        this.getCommand().setVariant(4);
                        this.params[4] = 0;
                    }
                    if ((this.state == 5 || this.state == 14) && this.anim.isDone()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                } else if (this.kind == 27) {
                    if (this.params[4] == 1) {
                        this.getCommand().setVariant(2);
                        this.params[4] = 0;
                    }
                    if (this.state == 16 && this.anim.isDone()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                }
                if (visible) {
                    this.anim.draw();
                }

                if (this.kind == 30 && this.isFrozen2()) {
                    this.drawPendingIcon(g);
                }

                if (this.kind == 31 && this.isFlying2() && this.params[4] == 1) {
                    this.drawEffect(g);
                }

                this.clearParentState();
                this.createOverlay();
                this.renderMove();

                if (this.effectSprite2 != null) {
                    this.effectSprite2.tick(MathUtil.tickValue);
                    // A finished secondary effect is dropped here, so it is ticked only until it
                    // completes.
                    if (this.effectSprite2.isDone()) {
                        this.effectSprite2 = null;
                    } else {
                        this.effectSprite2.setPosition(this.screenX, this.screenY);
                        this.effectSprite2.draw();
                    }
                }

                this.loadBoxes(0);
                // The effect is drawn only while it is still running and box 0 is not empty. It is
                // placed at the box's x from bounds[2] and at the box size as y, and it mirrors
                // the body's flags.
                if (this.effectSprite != null && !this.effectSprite.isDone() && !GameScene.isEmptyRect(this.bounds)) {
                    int dstX = this.bounds[2];
                    int dstY = this.getBoxSize(0);
                    this.effectSprite.renderFlags = this.anim.renderFlags;
                    this.effectSprite.setPosition(GameScene.worldToScreenX(dstX), GameScene.worldToScreenY(dstY));
                    this.effectSprite.draw();
                }

                this.drawOverlay(g);
                this.drawHealthBar(g);
                this.renderOverlay();
                break;
            }

            case 32:
                if (GameScene.player.state == 22 || GameScene.player.state == 23) {
                    return;
                }
                // The player is only switched to pending state 31 while the two area boxes
                // overlap, and only for params[0] equal to 160. Nothing is drawn outside the
                // overlap.
                if (GameScene.rectsIntersect(this.areaBox, GameScene.player.areaBox)) {
                    if (this.params[0] == 160) {
                        GameScene.player.pendingState = 31;
                    }
                    this.anim.getCommand().setVariant(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 33:
                if ((GameScene.player.carried == null || GameScene.player.carried != this) && this.blockingActor == null) {
                    this.setAnimIndex(this.params[0]);
                    // Kind 33 has only frames 0 and 1, so any larger anchor is reset to 0.
                    if (this.anchorX >= 2) {
                        this.anchorX = 0;
                    }
                    this.anim.setFrame(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.attachEffect(g);
                    this.anim.draw();
                    this.clearParentState();
                }
                break;

            case 34:
                if (GameScene.player.canRetarget() || GameScene.player.state == 74) {
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 35:
                this.attachEffect(g);
                this.anim.setPosition(this.screenX, this.screenY);
                this.setAnimIndex(this.params[0]);
                this.anim.setFrame(this.anchorX);
                this.anim.draw();
                this.clearParentState();
                break;

            case 36:
                this.anim.setPosition(this.screenX, this.screenY);
                this.setAnimIndex(this.params[0]);
                this.anim.setFrame(this.anchorX);
                this.anim.draw();
                if (GameScene.player.carried == this) {
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(GameScene.spriteSheets[0], this.screenX, this.screenY);
                        this.effectSprite.setSpriteFrame(184, -1);
                    }
                    this.applySprite(this.effectSprite, this.anim.renderFlags);
                }
                this.clearParentState();
                break;

            case 37:
                // The marker follows the held kind 36 actor. That actor's screen position is
                // refreshed first, so the marker does not lag by one frame.
                if (GameScene.player.carried != null && GameScene.player.carried.kind == 36) {
                    GameScene.player.carried.syncTileFromPos();
                    this.screenX = GameScene.player.carried.screenX;
                    this.screenY = GameScene.player.carried.screenY;
                }
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 38:
            case 39:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 100:
                this.layer = 100;
                if (this.params[0] == 6 && this.isTriggerReady()) {
                    drawTriggerPrompt(g);
                }
                break;

            case 108:
                this.syncOverlay();
                break;

            case 200:
                // Without difficulty flag 4096, the sound is played on channel 1. With the flag
                // set, the same id triggers an action instead.
                if (!GameScene.hasDifficultyFlag(4096)) {
                    Sprite.playSfx(MathUtil.sfxId, 1);
                    break;
                }
                this.triggerAction(MathUtil.sfxId);
                break;

            case 201:
                Sprite.playSfx(MathUtil.sfxId, 2);
                break;

            case 202:
                Sprite.playSfx(MathUtil.sfxId, 4);
                break;

            case 203:
                Sprite.playSfx(MathUtil.sfxId, 3);
                break;

            default:
                break;
        }

        if (this.kind == 0 || this.kind == 30 || this.kind == 31 || this.kind == 26 || this.kind == 1 || this.kind == 33) {
            this.paintCharacterExtras();
        }
        // While screen state 15 is active, any actor that owns a dialogue box marks dialogue as
        // active.
        if (this.animator != null && GameScene.screenState == 15) {
            GameScene.dialogueActive = true;
        }
        if (GameScene.debugOverlay) {
            this.paintDebug();
        }
    }  // paint


    public void applyOffset(int[] coords) {
        if (this.carrier != null && this.carrier.kind == 38) {
            // An actor riding a kind 38 carrier is clamped inside the carrier's area box on both
            // axes.
            coords[0] = GameScene.clampToRange(coords[0], this.carrier.areaBox[0], this.carrier.areaBox[2]);
            coords[1] = GameScene.clampToRange(coords[1], this.carrier.areaBox[1], this.carrier.areaBox[3]);
        }
    }

    public void updateAi2() {
    	
        if (this.isFrozen() || this.updateEffect()) return;
        if (this.isInactive()) return;
        
        // Until params[18] is set, a non-idle actor only waits to touch side 4. It latches the
        // flag on contact and runs no AI on that tick.
        if (this.params[18] == 0 && this.state != 0) {
        	if (this.touchesLoose(4)) {
        		this.params[18] = 1;
        	}
        	return;
        }

        // The AI always targets the player.
        this.target2 = GameScene.player;
        
        if (this.isEngaged()) {
        	if (!this.isAttached()) {
        		this.updateEngageState();
        		this.updateEngageTimer();
        	}
        	int phase = this.getPhase();
        	if (phase == 1 && this.params[1] <= 0) {
        		this.setAction(16);
        	} else if (phase == 2) {
        		this.setAction(2);
        	}
        }
        // Any state other than 16, 20 or 5 with zero or less health forces the death action.
        // States 16, 20 and 5 are left alone because they are already ending.
        if (this.state != 16 && this.state != 20 && this.state != 5 && this.params[1] <= 0) {
        	this.setAction(16);
        }
        switch (this.state) {
        case 0: {
            if (this.params[6] > 0) {
                this.effect = new ScriptRunner();
                this.effect.start(ScriptRunner.findSlot(this.params[6]));
                this.effect.resume();
            }
            // params[13] counts up to params[14]. Starting it at the limit makes the first check
            // in state 1 pass right away.
            this.params[13] = this.params[14];
            if (this.isAttached()) {
                this.prepareAttached();
                this.setAction(23);
            } else if (this.isKindFive()) {
                this.setAction(28);
            } else {
                this.setAction(1);
            }
            break;
        }
        case 1: {
            this.params[13]++;
            if (this.params[13] >= this.params[14]) {
                if (this.params[10] == 0) {
                    this.setAction(7);
                } else if (GameScene.distanceBetween(this, this.target2) <= 213 && this.params[9] == 0) {
                    this.setAction(10);
                }
            }
            break;
        }
        case 2: {
            // The value steps down by 5 toward a floor of 40, then state 3 begins. For example, 52
            // goes to 47, then 42, then 40.
            if (this.params[3] <= 40) {
                this.setAction(3);
            } else {
                this.params[3] -= 5;
                if (this.params[3] < 40) this.params[3] = 40;
            }
            break;
        }
        case 3: {
            if (this.assignTarget(129, this.posX, this.hitBox[1])) {
                this.markHeld();
            }
            if (this.checkCaptured()) {
                this.setAction(5);
                this.unmarkHeld();
                break;
            }
            this.params[19]++;
            // After 150 ticks without capture, the actor gives up and moves to state 4. A new
            // random diagonal direction of ±256 on each axis is picked every 16 ticks, or as soon
            // as turning fails.
            if (this.params[19] >= 150) {
                this.setAction(4);
                this.unmarkHeld();
                break;
            }
            this.params[20]++;
            if (this.params[20] >= 16) {
                this.params[20] = 0;
                this.velX = (GameScene.randomBool() ? 1 : -1) * 256;
                this.velY = (GameScene.randomBool() ? 1 : -1) * 256;
                this.setFacing(this.velX < 0);
            } else if (!this.updateTurn()) {
                this.params[20] = 16;
            }
            break;
        }
        case 4: {
            // The value climbs back by 5 to a cap of 100, and the idle counter is preloaded so
            // that the next decision comes immediately.
            if (this.params[3] >= 100) {
                this.params[13] = this.params[14];
                this.params[3] = 100;
                this.setAction(1);
            } else {
                this.params[3] += 5;
                if (this.params[3] > 100) this.params[3] = 100;
            }
            break;
        }
        case 5:
        case 16: {
            if (this.activateActor(this.params[17], true)) {
                this.params[17] = -1;
            }
            if (this.anim.isDone()) {
                // The body is drawn just behind the player after the end animation. The actor is
                // removed 16 ticks later, unless it is carrying something.
                if (this.layer == this.target2.layer) {
                    this.layer = this.target2.layer - 1;
                }
                if (this.carried == null) {
                    this.params[21]++;
                    if (this.params[21] >= 16) {
                        this.kill();
                    }
                }
            }
            break;
        }
        case 6: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.viewRect)) {
                // When the actor is off screen, it moves toward the side of the player away from
                // the nearer screen edge. The player's screen x is compared with 240, half of the
                // 480 pixel width.
                int dx = this.target2.screenX > 240 ? this.target2.posX - MathUtil.cosOffset(90) : this.target2.posX + MathUtil.cosOffset(90);
                this.tryMoveTo(dx, this.target2.posY, this.getMoveSpeed());
                this.snapToParent();
                break;
            }
            this.clearPath();
            this.setAction(7);
            break;
        }
        case 7: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.viewRect)) {
                this.setAction(6);
            } else if (this.isKindThreeOrFour()) {
                int[] pos = this.findFreeTile(this.target2);
                if (this.tryMoveTo(pos[0], pos[1], this.getMoveSpeed())) {
                    this.setAction(11);
                } else if (this.shouldAttackTarget()) {
                    this.setAction(12);
                }
                this.snapToParent();
            } else if (this.target2.state != 45) {
                int dist = GameScene.distanceBetween(this, this.target2);
                int dy = MathUtil.absValue(this.target2.screenY - this.screenY);
                // Within 90 units, the actor steps to a free tile before attacking. Beyond 213
                // units, or more than 160 pixels apart vertically, it chases. Anything in between
                // attacks in place.
                if (dist <= 90) {
                    int[] pos = this.findFreeTile(this.target2);
                    if (this.tryMoveTo(pos[0], pos[1], this.getMoveSpeed())) {
                        this.setAction(8);
                    }
                } else if (dist > 213 || dy > 160) {
                    this.tryMoveTo(this.target2.posX, this.target2.posY, this.getMoveSpeed());
                } else {
                    this.setAction(8);
                }
            }
            break;
        }
        case 8: {
            if (this.isAttached()) {
                this.resetWalk();
            } else {
                this.faceTarget(this.target2.posX, this.target2.posY);
            }
            if (this.anim.isDone()) {
                this.setAction(9);
                this.params[11] = 0;
            }
            break;
        }
        case 9: {
            if (this.isAttached()) {
                this.resetWalk();
            } else {
                this.faceTarget(this.target2.posX, this.target2.posY);
            }
            this.params[11]++;
            if (this.params[11] >= this.params[12]) {
                this.setAction(10);
            }
            break;
        }
        case 10: {
            if (this.isAttached()) {
                this.resetWalk();
            }
            if (this.anim.isDone()) {
                this.params[13] = 0;
                if (this.isAttached()) {
                    this.setAction(23);
                } else {
                    this.setAction(1);
                }
            } else {
                this.fireAtTarget2();
            }
            break;
        }
        case 11: {
            this.fireAtTarget2();
            if (this.anim.isDone()) {
                this.params[13] = 0;
                this.setAction(1);
            }
            break;
        }
        case 12: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (this.anim.isDone()) {
                this.setAction(13);
                // The dash starts at ±5120 and loses 512 per tick until it is within 512 of zero,
                // which takes about 9 ticks.
                this.velX = this.facingLeft() ? -5120 : 5120;
            }
            break;
        }
        case 13: {
            this.fireAtTarget2();
            this.updateTurn();
            this.velX += this.velX > 0 ? -512 : 512;
            if (MathUtil.absValue(this.velX) <= MathUtil.absValue(512)) {
                this.setAction(14);
            }
            break;
        }
        case 14: {
            if (this.anim.isDone()) {
                this.params[13] = 0;
                this.setAction(1);
            }
            break;
        }
        case 15: {
            this.updateTurn();
            this.snapToParent();
            if (this.anim.isDone()) {
                this.setAction(1);
                this.velX = 0;
            }
            break;
        }
        case 17: {
            if (this.anim.isDone()) {
                this.setAction(19);
            }
            break;
        }
        case 18: {
            if (this.anim.isDone()) {
                if (this.getState() == 64) {
                    this.setAnimation(65, 1);
                    this.resetSpawn();
                    this.posX = GameScene.player.posX;
                    this.posY = GameScene.player.posY;
                } else {
                    this.setAction(19);
                }
            }
            if (this.getState() == 64) {
                this.resetWalk();
            }
            break;
        }
        case 19: {
            if (GameScene.player.grabTarget == this) {
                this.checkEdge(97);
            } else {
                GameScene.debugMode = false;
                this.unmarkHeld();
            }

            if (this.anim.isDone()) {
                this.setAction(21);
                GameScene.debugMode = false;
                this.unmarkHeld();
            } else if (this.collectBonus() > 0) {
                GameScene.setScale(4);
                this.params[1] = 0;
                this.params[4] = 1;
                this.setAction(20);
                // A successful bonus and the timeout path in state 22 both advance the same screen
                // id by 30 and the camera bound counter by 1.
                GameScene.lastScreenId += 30;
                GameScene.cameraBounds[0]++;
                GameScene.debugMode = false;
                this.unmarkHeld();
            }
            break;
        }
        case 20: {
            if (this.anim.isDone()) {
                GameScene.resetCooldown();
                // State 16 is assigned directly instead of through setAction, so the current
                // animation is kept.
                this.state = 16;
            }
            break;
        }
        case 21: {
            if (this.anim.isDone()) {
                this.setAction(1);
            }
            break;
        }
        case 22: {
            this.updateTurn();
            this.velX += this.velX > 0 ? -512 : 512;
            this.snapToParent();
            if (MathUtil.absValue(this.velX) <= MathUtil.absValue(512)) {
                this.velX = 0;
                if (this.params[1] <= 0) {
                    GameScene.lastScreenId += 30;
                    GameScene.cameraBounds[0]++;
                    this.state = 16;
                } else if (this.anim.isDone()) {
                    this.setAction(19);
                }
            }
            break;
        }
        case 23: {
            if (this.params[13] <= 0) {
                // An attached actor walks off at ±2560 and is killed once it is more than 60
                // pixels beyond either side of the 480 pixel screen without touching side 4.
                this.velX = this.velX < 0 ? -2560 : 2560;
                this.resetWalk();
                if (!this.touchesAt(4)) {
                    if (this.screenX < -60 || this.screenX > 540) {
                        this.kill();
                    }
                }
            } else {
                this.setAction(24);
            }
            break;
        }
        case 24: {
            this.resetWalk();
            if (this.touchesAt(1)) {
                this.setAction(8);
            }
            break;
        }
        case 25: {
            if (this.anim.isDone()) {
                this.setAction(23);
            }
            break;
        }
        case 26: {
            if (this.anim.isDone()) {
                this.setAction(27);
                this.velX = this.facingLeft() ? -1280 : 1280;
                this.params[9] = GameScene.randomInRange(0, 1);
            }
            break;
        }
        case 27: {
            this.updateTurn();
            if (this.anim.isDone()) {
                this.setAction(21);
                this.velX = 0;
            }
            break;
        }
        case 28: {
            this.setAction(29);
            break;
        }
        case 29: {
            if (this.getState() == 54 && this.anim.isDone()) {
                this.setAnimation(55, 1);
            } else if (this.getState() == 55 && this.anim.isDone()) {
                this.params[9] = 4;
                this.setAction(1);
            }
            break;
        }
        default:
            break;
        } // end switch

        // Step and selection are reset after every tick that reaches this point. The early returns
        // above skip the reset.
        this.resetStep();
        this.resetSelection();
    }  // updateAi2

}
