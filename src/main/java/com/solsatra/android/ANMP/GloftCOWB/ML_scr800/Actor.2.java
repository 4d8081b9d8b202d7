/*
 * Models one game object whose position and velocity are fixed-point with 8 fractional bits
 * (positions are shifted by 8 or passed through fromFixed to get pixels), plus a per-type stats
 * array and links to partner, attached and owner actors. The spawn helpers build a short parameter
 * record (type, -1, pixel x, pixel y, direction, …) and hand it to spawn. Drawing flows draw →
 * drawFull → updateRider, which renders the partner at this actor's draw position. The damage
 * handlers subtract from a type-specific stats slot and then choose a reaction state through
 * type-specific setters. Static fields hold shared state: the timer value, the overlay-tile
 * rectangle and the draw order list.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
    /**
     * Numeric kind code that most methods branch on; spawnVehicle passes 33 to spawn, and
     * hasBlockingVehicle looks for 33.
     */
    int type;
    /**
     * World position in fixed point with 8 fractional bits, so 256 units equal one pixel.
     */
    int posX;
    int posY;
    int posZ;
    /**
     * Per-step deltas in the same fixed-point units; moveToward2 applies them and then resets both
     * to zero.
     */
    int velX;
    int velY;
    Sprite3 effect;
    int state;
    /**
     * Screen position used to place the animator and effects; elevation is added to Y when the
     * actor is drawn.
     */
    int drawX;
    int drawY;
    int elevation;
    int flags;
    /**
     * Slot meanings depend on type: slot 1 is health for most types, slot 2 for type 22, and
     * takeHealthDamage treats slot 3 as the full value for its phase thresholds.
     */
    int[] stats;
    int kind2;
    /**
     * drawActorsInRange draws an actor only when its layer is in the half-open range [minLayer,
     * maxLayer).
     */
    int layer;
    Sprite3 animator;
    /**
     * Drawn by updateRider at this actor's draw position; takeCollisionDamage can unlink it.
     */
    Actor partner;
    public PathNode path;
    Actor attached;
    /**
     * Set by spawnVehicle when linkOwner is true; takeCollisionDamage clears it on the released
     * partner.
     */
    Actor owner;

    /**
     * Milliseconds left on the on-screen timer; drawTimer clamps it at zero and draws nothing
     * while it is zero or below.
     */
    public static int cooldown;
    static int itemCounter = 0;
    /**
     * Indices into GameEngine.shakeStep; only the first activeCount entries are drawn.
     */
    static short[] drawOrder = new short[500];
    static int activeCount = 0;

    /**
     * Rectangle as left, top, right, bottom in fixed-point world units, read by drawOverlayTiles
     * only while dirtyB is true.
     */
    static int[] flagsB = new int[4];
    static boolean dirtyB;
    /**
     * While true, takeHealthDamage ignores every hit; it is set only by a hit that leaves health
     * above zero.
     */
    static boolean hitFlashActive;

    /**
     * Spawns a type-9 actor with the given position, direction and target. On success it is stored
     * in attached, with stats[7] set to 3. If spawn returns null, attached is left unchanged and
     * false is returned.
     */
    private boolean spawnAttached(int direction, int targetX, int targetY, int x, int y) {
        short[] params = new short[]{9, -1, (short) x, (short) y, (short) direction, 0, 100, 50, 50, 0, (short) targetX, (short) targetY, 0, 0, 0};
        Actor spawned = spawn(9, params);
        if (spawned != null) {
            this.attached = spawned;
            this.attached.stats[7] = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the first GameEngine.shakeOffset entries of shakeStep for type-33 actors that pass
     * isActive2. Any such actor with drawX of -80 or more, or with flag 4, returns false at once.
     * The result is true only if at least one qualifying actor exists and all of them are left of
     * -80 without flag 4. With no qualifying actor, the result is false.
     */
    public static boolean hasBlockingVehicle() {
        boolean found = false;

        for (int index = 0; index < GameEngine.shakeOffset; ++index) {
            Actor actor = GameEngine.shakeStep[index];
            if (actor.type == 33 && actor.isActive2()) {
                if (actor.drawX >= -80 || actor.hasFlag(4)) {
                    return false;
                }

                found = true;
            }
        }

        return found;
    }

    // Steps toward the target by the given fixed-point speed; true once the target is reached.
    private boolean moveToward2(int targetX, int targetY, int speed) {
        if (this.posX == targetX && this.posY == targetY) {
            return true;
        } else {
            // The trig values are multiplied by speed and shifted right by 8 to bring the product
            // back into position units. Both axes move along the same angle, so the step length
            // stays close to speed.
            int angle = MathUtil.atan2(targetX - this.posX, targetY - this.posY);
            this.velX = MathUtil.cos(angle) * speed >> 8;
            this.velY = MathUtil.sin(angle) * speed >> 8;
            this.posX += this.velX;
            this.posY += this.velY;
            this.velX = 0;
            this.velY = 0;
            // Snaps to the target once both remaining pixel gaps are within one step, so the actor
            // does not oscillate around it. Example: speed 512 gives a tolerance of 2; a remaining
            // gap of -384 shifts to -2, whose absolute value 2 passes.
            int tolerance = speed >> 8;
            if (MathUtil.abs(this.posX - targetX >> 8) <= tolerance && MathUtil.abs(this.posY - targetY >> 8) <= tolerance) {
                this.posX = targetX;
                this.posY = targetY;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only delegates to drawFull; there is no band clipping here, unlike drawFullScreen.
     */
    private void draw(Graphics g) {
        drawFull(g);
    }

    // Draws the actor once clipped to the top band and once clipped to the bottom band.
    private void drawFullScreen(Graphics g) {
        MathUtil.clipRect(g, 0, 0, 800, GameEngine.menu.topBandHeight);
        drawFull(g);
        MathUtil.clipRect(g, 0, GameEngine.menu.bottomBandY, 800, 480 - GameEngine.menu.bottomBandY);
        drawFull(g);
        // Restores the full 800×480 clip so that later drawing is not confined to the bottom band.
        g.setClip(0, 0, 800, 480);
    }

    /**
     * Does nothing unless GameEngine.canSpawn is set. The existing effect is kept if it already
     * shows hud2[7]; otherwise a new one is created at the actor's draw position.
     */
    public static void updateEffect(Actor actor) {
        if (GameEngine.canSpawn) {
            if (actor.effect == null || actor.effect.currentFrame() != GameEngine.hud2[7]) {
                actor.effect = new Sprite3(GameEngine.hud2[7], actor.drawX, actor.drawY);
            }

            switch (actor.type) {
                case 27:
                    // Type-27 actors pick their effect track from GameEngine.randomInt(0, 1).
                    actor.effect.switchTrack(GameEngine.randomInt(0, 1) + 0, 1);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Mode 0 accepts only tile type 2 and records it in stats[13] for type-2 actors. Mode 1
     * accepts tile type 2 at any height, or tile type 3 only while posZ is below 7680; because &&
     * binds before ||, the height test applies to type 3 alone. Any other mode returns false.
     */
    private boolean tryPlaceOnTile(int mode, int cellX, int cellY) {
        switch (mode) {
            case 0:
                if (GameEngine.getTileType(cellX, cellY) == 2) {
                    if (this.type == 2) {
                        this.stats[13] = 2;
                    }

                    return true;
                }
                break;
            case 1:
                if (GameEngine.getTileType(cellX, cellY) == 2 || GameEngine.getTileType(cellX, cellY) == 3 && this.posZ < 7680) {
                    this.stats[13] = GameEngine.getTileType(cellX, cellY);
                    this.state = 2;
                    if (this.stats[3] == 0) {
                        // The addition happens before the shift, so the pixel value is converted
                        // as a whole. Example: cellY 3 with random 10 gives 130 px, which is
                        // 33280.
                        this.posY = cellY * 40 + MathUtil.random(0, 40) << 8;
                        this.posY += this.stats[12];
                    } else if (this.stats[4] == 0) {
                        this.posX = cellX * 40 + MathUtil.random(0, 40) << 8;
                    } else if (this.stats[3] != 0 && this.stats[4] != 0) {
                        // With both slopes nonzero, a random X is picked in the cell and Y is
                        // placed on the line through (stats[5], stats[6]) with slope
                        // stats[4]/stats[3]. Example: stats[5]=100 px, pixelX 130, stats[4]=1,
                        // stats[3]=2 gives offsetY 15, so posY = stats[6]+3840. The division
                        // truncates.
                        int pixelX = cellX * 40 + MathUtil.random(0, 40);
                        int offsetY = (pixelX - (this.stats[5] >> 8)) * this.stats[4] / this.stats[3];
                        this.posX = pixelX << 8;
                        this.posY = this.stats[6] + (offsetY << 8);
                    }

                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Acts only when the partner is type 33 or type 1. Normally the partner takes this actor's
     * draw position and elevation before it renders. A type-0 actor in state 68, paired with a
     * type-1 partner whose stats[3] is 3, skips that copying. The partner is still positioned and
     * rendered in every case.
     */
    private void updateRider(Graphics g) {
        if (this.partner != null && (this.partner.type == 33 || this.partner.type == 1)) {
            boolean follow;
            switch (this.type) {
                case 0:
                    if (this.partner.type == 33 && !this.partner.isEngaged()) {
                        this.partner.currentFrame().setVariant(0);
                    }

                    if (this.partner.type == 1 && this.partner.stats[3] == 3 && this.state == 68) {
                        follow = false;
                        break;
                    }
                    follow = true;
                    break;
                case 27:
                    this.partner.currentFrame().setVariant(0);
                    follow = true;
                    break;
                default:
                    follow = true;
                    break;
            }

            if (follow) {
                // A type-1 partner is paused by isSolid only when its stats[3] is 3; other
                // partners always are.
                if (this.partner.type != 1 || this.partner.stats[3] == 3) {
                    this.partner.setPaused(this.isSolid());
                }

                this.partner.propagateAttached(this.getRange());
                this.partner.currentFrame().setPalette(this.partner.kind2);
                this.partner.drawX = this.drawX;
                this.partner.drawY = this.drawY;
                this.partner.elevation = this.elevation;
                this.partner.restorePos();
            }

            // Runs whether or not follow was set, so the partner is drawn from whatever drawX,
            // drawY and elevation it holds.
            this.partner.animator.setPosition(this.partner.drawX, this.partner.drawY + this.partner.elevation);
            this.partner.drawUnderlay(g);
            this.partner.animator.render();
            this.partner.clearTarget();
            if (this.partner.type == 1) {
                this.partner.drawExtras(g);
            }
        }

    }

    /**
     * The offset of module 0 in the current track is mirrored on X for flipped actors and on Y
     * when flag bit 2 is set. It is then added to the pixel position, and the frame is queued with
     * the actor's flags.
     */
    public static void drawActorsInRange(int minLayer, int maxLayer, int queue) {
        for (int index = 0; index < activeCount; ++index) {
            Actor actor = GameEngine.shakeStep[drawOrder[index]];
            if (actor.layer >= minLayer && actor.layer < maxLayer && actor.animator != null) {
                EventHandler2 sprite = actor.animator.currentFrame();
                int track = actor.animator.getTrackIndex();
                int offsetX = sprite.getModuleX(track, 0);
                int offsetY = sprite.getModuleY(track, 0);
                if (actor.isFlipped()) {
                    offsetX = -offsetX;
                }

                if ((actor.flags & 2) != 0) {
                    offsetY = -offsetY;
                }

                sprite.setPalette(actor.kind2);
                Sprite3.drawFrame(queue, actor.animator.currentFrame(), actor.animator.getNote(), offsetX + MathUtil.fromFixed(actor.posX), offsetY + MathUtil.fromFixed(actor.posY), actor.flags);
            }
        }

    }

    // A missing actor counts as dead; otherwise the health slot depends on the type.
    static boolean isDead(Actor actor) {
        if (actor == null) {
            return true;
        } else {
            // Types 31, 30, 26 and 27 read stats[1] and type 22 reads stats[2]; any other type
            // never reports dead here.
            if (actor.type == 31) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 30) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 26) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 27) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 22) {
                if (actor.stats[2] <= 0) {
                    return true;
                }
            }

            return false;
        }
    }

    public static Actor spawnAtPixel(int x, int y, int direction) {
        // x and y are fixed-point values and are converted to pixels with fromFixed before they go
        // into the record.
        short[] params = new short[]{15, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) direction, 0, 20, 1, -1};
        return spawn(15, params);
    }

    private void drawFull(Graphics g) {
        this.updateRider(g);
        GameEngine.menu.preDraw();
        // While a fade runs and itemCounter is zero, the actor's own animator is not rendered. If
        // no cutscene is active, the menu indicator is drawn in its place.
        if (GameEngine.menu.fadeTimer > 0 && itemCounter == 0) {
            GameEngine.drawFade(g, this, GameEngine.fadeType, 1711276032, GameEngine.fadeRadius, GameEngine.fadeCenterX, GameEngine.fadeCenterY, GameEngine.menu.fadeTimer);
            if (GameEngine.cutscene == null) {
                if (GameEngine.menu.indicator == null) {
                    // The indicator is created once, and its sprite is only swapped when it no
                    // longer shows hud2[4].
                    GameEngine.menu.indicator = new Sprite3(GameEngine.hud2[4], this.drawX, this.drawY);
                } else if (GameEngine.menu.indicator.currentFrame() != GameEngine.hud2[4]) {
                    GameEngine.menu.indicator.setSprite(GameEngine.hud2[4]);
                }

                GameEngine.menu.indicator.switchTrack(86, -1);
                GameEngine.menu.indicator.setPosition(GameEngine.menu.drawX, GameEngine.menu.drawY);
                GameEngine.menu.indicator.render();
            }
        } else {
            this.animator.currentFrame().setPalette(this.kind2);
            // When the menu partner is type 36, this actor is drawn at that partner's draw
            // position.
            if (GameEngine.menu.partner != null && GameEngine.menu.partner.type == 36) {
                GameEngine.menu.partner.saveTilePosX();
                this.drawX = GameEngine.menu.partner.drawX;
                this.drawY = GameEngine.menu.partner.drawY;
            }

            this.animator.setPosition(this.drawX, this.drawY + this.elevation);
            this.drawUnderlay(g);
            // blinks while the player is invulnerable
            if (GameEngine.menu.invulnerableTimer > 0) {
                // Rendering is skipped when frameCounter % 4 is 2 or 3, unless noBlink is set,
                // which gives two shown and two hidden frames.
                if (!(MathUtil.frameCounter % 4 >= 2 && !GameEngine.noBlink)) {
                    this.animator.render();
                }
            } else {
                this.animator.render();
            }
        }

        GameEngine.menu.postDraw();
        // Gauge frame = lastFrame × (total − stats[11]) / total. Example: track length 11 gives
        // lastFrame 10; with total 200 and stats[11] 50, the result is 10×150/200 = 7.
        if (!GameEngine.menu.isGaugeHidden() && this.state == 26 && this.effect != null && this.effect.currentFrame() == GameEngine.hud2[4]) {
            int lastFrame = this.effect.getTrackLength() - 1;
            int total = Tables.stageParams[GameEngine.menu.getStatsRow() * 6 + 3];
            int filled = lastFrame * (total - this.stats[11]) / total;
            this.effect.currentFrame().paintAnimFrame(g, 147, 0, this.drawX, this.drawY, 0);
            this.effect.currentFrame().paintAnimFrame(g, 146, filled, this.drawX, this.drawY, 0);
        }

        // With current anim 1, the rider is drawn a second time after the actor, so it appears on
        // top.
        if (GameEngine.menu.getCurrentAnim() == 1 || GameEngine.menu.getCurrentAnim() == 1) {
            this.updateRider(g);
        }

        // The aura follows the actor only in states 22, 23 and 1.
        if (GameEngine.menu.auraAnim != null && (this.state == 22 || this.state == 23 || this.state == 1)) {
            GameEngine.menu.auraAnim.setPosition(this.drawX, this.drawY);
            GameEngine.menu.auraAnim.render();
        }

        GameEngine.menu.drawOverlay(g);
        GameEngine.menu.drawAt(this.drawX, this.drawY, g);
        if (this.state == 79) {
            Overlay.drawPrompt(g);
        }

        if ((this.state == 89 || this.state == 91) && GameEngine.cutscene == null && GameEngine.menu.hintVisible) {
            Overlay.drawHint(g);
        }

    }

    /**
     * Converts the fixed-point rectangle to 40-pixel tile indices and clamps them to the layer-1
     * map. It then paints every layer-1 tile in that range except value 255, offset by the camera
     * position in dataBuffer[0] and dataBuffer[1].
     */
    static void drawOverlayTiles(Graphics g) {
        if (dirtyB) {
            if (GameEngine.debugDraw) {
                MathUtil.drawRect(g, MathUtil.fromFixed(flagsB[0] - GameEngine.dataBuffer[0]), MathUtil.fromFixed(flagsB[1] - GameEngine.dataBuffer[1]) + 1, MathUtil.fromFixed(flagsB[2] - flagsB[0]), MathUtil.fromFixed(flagsB[3] - flagsB[1]));
            }
            int left = (flagsB[0] >> 8) / 40;
            int top = (flagsB[1] >> 8) / 40;
            int right = (flagsB[2] >> 8) / 40;
            int bottom = (flagsB[3] >> 8) / 40;
            int mapWidth = Sprite3.getMapWidth(1);
            int mapHeight = Sprite3.getMapHeight(1);
            left = GameEngine.clamp(left, 0, mapWidth - 1);
            right = GameEngine.clamp(right, 0, mapWidth - 1);
            top = GameEngine.clamp(top, 0, mapHeight - 1);

            // The loop reuses top as the row counter, and bottom is clamped in the loop
            // initializer.
            for (bottom = GameEngine.clamp(bottom, 0, mapHeight - 1); top <= bottom; ++top) {
                for (int column = left; column <= right; ++column) {
                    int tile = Sprite3.getTile(1, column, top);
                    if (tile != 255) {
                        int screenX = column * 40 - MathUtil.fromFixed(GameEngine.dataBuffer[0]);
                        int screenY = top * 40 - MathUtil.fromFixed(GameEngine.dataBuffer[1]);
                        int tileFlags = Sprite3.getTileFlags(1, column, top);
                        // Tiles with flag bit 1 or 2 are shifted by one tile size on that axis
                        // before paintTile receives the flags.
                        int shiftX = (tileFlags & 1) != 0 ? 0 + 40 : 0;
                        int shiftY = (tileFlags & 2) != 0 ? 0 + 40 : 0;

                        GameEngine.tileLayers[1].paintTile(g, tile, shiftX + screenX, screenY + shiftY, tileFlags);
                    }
                }
            }
        }

    }

    // Shows the remaining time as mm:ss:hundredths.
    public static void drawTimer(Graphics g) {
        if (cooldown <= 0) {
            cooldown = 0;
        } else {
            GameEngine.hud[7].setPalette(0);
            // Example: cooldown 75230 gives 75 s, so minutes "01:"; 75 % 60 = 15 gives "01:15:";
            // 7523 % 100 = 23 gives "01:15:23".
            int seconds = cooldown / 1000;
            int minutes = seconds / 60;
            String text;
            if (minutes <= 0) {
                text = (new StringBuffer()).append("00").append(':').toString();
            } else if (minutes < 10) {
                text = (new StringBuffer()).append("0").append(Integer.toString(minutes)).append(':').toString();
            } else {
                // Ten or more minutes are printed unpadded, so the field can be wider than two
                // digits.
                text = (new StringBuffer()).append(Integer.toString(minutes)).append(':').toString();
            }

            int secondPart = seconds % 60;
            if (secondPart <= 0) {
                text = (new StringBuffer()).append(text).append("00").append(':').toString();
            } else if (secondPart < 10) {
                text = (new StringBuffer()).append(text).append("0").append(Integer.toString(secondPart)).append(':').toString();
            } else {
                text = (new StringBuffer()).append(text).append(Integer.toString(secondPart)).append(':').toString();
            }

            int hundredths = cooldown / 10 % 100;
            if (hundredths <= 0) {
                text = (new StringBuffer()).append(text).append("00").toString();
            } else if (hundredths < 10) {
                text = (new StringBuffer()).append(text).append("0").append(Integer.toString(hundredths)).toString();
            } else {
                text = (new StringBuffer()).append(text).append(Integer.toString(hundredths)).toString();
            }

            // The backing box at 368, 20 (110×30) is filled before the text is drawn at 370, 20.
            MathUtil.setColor(2130706432);
            MathUtil.fillRect(g, 368, 20, 110, 30);
            GameEngine.hud[6].setPalette(2);
            GameEngine.hud[6].drawString(g, text, 370, 20, 20);
        }

    }

    // Returns 0 while moving, 1 while waiting at a node and 2 when the route has ended.
    public int followRoute(int speed, int waitTime) {
        if (this.path == null) {
            return 2;
        } else if (this.moveToward2(this.path.x, this.path.y, speed)) {
            // The call that arrives returns 1 until isWaitOver(waitTime) holds. Only then is the
            // node marked visited and the next node looked up by nextId; if none is found, the
            // result is 2.
            if (!this.path.isWaitOver(waitTime)) {
                return 1;
            } else {
                this.path.markVisited();
                this.path = findEntryById(this.path.nextId);
                return this.path == null ? 2 : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Adds 40 to the score for type 31 and 50 otherwise, increments sprites[0], plays sound 35 and
     * spawns an effect at x, y.
     */
    public void attackAt(int x, int y) {
        if (this.type == 31) {
            GameEngine.scoreValue += 40;
        } else {
            GameEngine.scoreValue += 50;
        }

        ++GameEngine.sprites[0];
        GameEngine.playSound(35);
        createSpawn(x, y, GameEngine.getEffectType(3), 67);
    }

    /**
     * Source 2 is ignored. The first hit on a mode-6 actor with stats[5] zero only sets input
     * ready and stats[5]. A carrying actor loses stats[3] instead of health. In state 16 damage is
     * cut to a fifth in integer math (12 becomes 2).
     */
    public void takeMeleeDamage(int damage, int source) {
        if (source != 2) {
            if (this.isMode6() && this.stats[5] == 0) {
                this.setInputReady(true);
                this.stats[5] = 1;
            } else {
                if (this.isCarrying()) {
                    this.stats[3] -= damage;
                    this.stats[35] = 1;
                } else {
                    if (this.state == 16) {
                        damage /= 5;
                    }

                    this.stats[1] -= damage;
                    this.stats[5] = 1;
                }

                // Reacts only if the actor can interact, is alive and is not carrying. Source 13,
                // or a stuck count with no partner, gives state 22 and resets the counter;
                // otherwise it takes state 19.
                if (this.canInteract() && this.stats[1] > 0 && !this.isCarrying()) {
                    this.trackStuck();
                    if (this.partner == null && (source == 13 || this.isStuck())) {
                        this.setMeleeState(22);
                        this.resetStuckCounter();
                    } else {
                        if (source == 15) {
                            playEffect(2);
                        }

                        this.setMeleeState(19);
                        if (this.partner == null) {
                            // 768 is 3 pixels per step, pushed opposite to the facing direction.
                            this.velX = this.isFlipped() ? 768 : -768;
                        }
                    }
                }

            }
        }
    }

    public void takeRangedDamage(int damage, int source) {
        if (source != 2) {
            // A special actor hit by source 5 only gets stats[4] set. Special actors never enter
            // state 13.
            if (this.isSpecial() && source == 5) {
                this.stats[4] = 1;
            } else {
                this.stats[1] -= damage;
                this.stats[4] = 1;
                if (this.isNotGuarding() && this.stats[1] > 0) {
                    this.updateTapCount();
                    if (this.partner == null && (source == 13 || this.isTapped())) {
                        this.setRangedState(15);
                        this.resetTapCount();
                    } else {
                        if (source == 15) {
                            playEffect(2);
                        }

                        if (!this.isSpecial()) {
                            this.setRangedState(13);
                            if (this.partner == null) {
                                this.velX = this.isFlipped() ? 768 : -768;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Acts only when isReadyToAttack. Velocity is computed after moveBy and setRangedState from
     * posX and posY as they stand then, and spread over getStepCount steps; for example, 2560
     * units over 10 steps is 256 per step.
     */
    public void startDragMove(int x, int y) {
        if (this.isReadyToAttack()) {
            this.moveBy(x, y);
            this.setRangedState(17);
            this.velX = (x - this.posX) / this.getStepCount();
            this.velY = (y - this.posY) / this.getStepCount();
        }
    }

    /**
     * State 12 takes no damage but still sets stats[4] and can still react.
     */
    public void takeCollisionDamage(int damage, int source) {
        int applied;
        if (this.state == 12) {
            applied = 0;
        } else {
            applied = damage;
        }

        this.stats[1] -= applied;
        this.stats[4] = 1;
        // The partner is released at 2560 (10 pixels per step) in the direction of this actor's
        // velX sign, put in state 2 and unlinked both ways, and this actor enters state 26.
        if (this.isSkillTwo()) {
            this.partner.owner = null;
            this.partner.velX = this.velX < 0 ? -2560 : 2560;
            this.partner.state = 2;
            this.partner = null;
            this.setCollisionState(26);
        } else if (this.canHit() && this.stats[1] > 0) {
            this.countRapidHits();
            // Source 13 or a ready combo gives state 17 and resets the hit count; any other hit
            // gives state 15 with knockback.
            if (source != 13 && !this.isComboReady()) {
                this.setCollisionState(15);
                this.velX = this.isFlipped() ? 768 : -768;
            } else {
                this.setCollisionState(17);
                this.resetHitCount();
            }
        }

    }

    /**
     * Same as startDragMove, but gated by isIdleFree and entering state 18.
     */
    public void startDragAttack(int x, int y) {
        if (this.isIdleFree()) {
            this.moveBy(x, y);
            this.setCollisionState(18);
            this.velX = (x - this.posX) / this.getStepCount();
            this.velY = (y - this.posY) / this.getStepCount();
        }
    }

    public Actor spawnProjectile(int x, int y) {
        // Type-5 record with direction 0; the new actor's owner is not set.
        short[] params = new short[]{5, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), 0, 0, 20};
        return spawn(5, params);
    }

    /**
     * Checks neither source nor state; a surviving actor enters state 10 with 3-pixel knockback.
     */
    public void takeBlastDamage(int damage, int source) {
        this.stats[1] -= damage;
        if (this.stats[1] > 0) {
            this.setBlastState(10);
            this.velX = this.isFlipped() ? 768 : -768;
        }

    }

    /**
     * Ignored while hitFlashActive is set. Every hit plays sound 9, and a hit that leaves stats[2]
     * above zero starts the flash by saving and then filling the current frames. The phase check
     * runs even when health has reached zero.
     */
    public void takeHealthDamage(int damage, int source) {
        if (!hitFlashActive) {
            this.stats[2] -= damage;
            GameEngine.playSound(9);
            if (this.stats[2] > 0) {
                hitFlashActive = true;
                saveFrames(this.currentFrame());
                fillFrames(this.currentFrame());
            }

            // switch phase once health drops below the phase threshold
            if (GameEngine.allowPhaseChange()) {
                // Example: stats[3] = 300 puts the first-phase threshold at 210 and the second at
                // 60; multiplying before dividing keeps the integer result exact.
                if (this.inFirstPhase() && this.stats[2] <= this.stats[3] * 70 / 100) {
                    this.setBossState(18);
                } else if (this.inSecondPhase() && this.stats[2] <= this.stats[3] * 20 / 100) {
                    this.setBossState(18);
                }
            }

        }
    }

    public Actor spawnVehicle(int x, int y, int variant, int direction, boolean linkOwner) {
        // Type-33 record with the variant at index 9 and the direction at index 4; linkOwner
        // records this actor as the new actor's owner.
        short[] params = new short[]{33, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) direction, 0, 0, 20, 100, (short) variant, -1, 0};
        Actor vehicle = spawn(33, params);
        if (linkOwner) {
            vehicle.owner = this;
        }

        return vehicle;
    }

}
