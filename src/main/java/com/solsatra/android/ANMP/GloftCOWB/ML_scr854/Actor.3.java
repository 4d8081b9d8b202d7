/*
 * Actor holds the per-object state for things drawn on the play screen. Each actor has a
 * fixed-point position (posX/posY, shifted left by 8 against pixels), a pixel position, a kind
 * code, a state code, and a params array whose slots mean different things for each kind. Static
 * helpers build actors by passing short argument arrays to createFromTable, scan
 * GameScreen.extraSprites, and draw timers, tile selections and layered actors. Instance methods
 * move actors along paths, take hits by lowering a params slot and then choosing a state
 * transition, and render the actor together with its partner and the player's overlays. The static
 * fields are shared by every actor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    /**
     * drawTimer reads this as milliseconds and resets it to zero once it is no longer positive.
     */
    public static int cooldown;
    /**
     * Once drainHealth sets this, later drainHealth calls do nothing until other code clears it.
     */
    static boolean damageLocked;
    /**
     * render draws the player's ghost trail only while this is zero.
     */
    static int effectTimer = 0;
    Actor child;
    int flags;
    Sprite3 sprite2;
    Sprite3 effectSprite;
    int kind;
    int posX;
    int posY;
    int moveLimit;
    int velX;
    int velY;
    int pixelX;
    int pixelY;
    int swayOffset;
    /**
     * Slot meanings depend on kind: isDefeated reads health from slot 1 for kinds 26, 27, 30 and
     * 31, and from slot 2 for kind 22.
     */
    int[] params;
    int state;
    int frame;
    int layer;
    Actor anchor2;
    public PathNode path;
    Actor partner;
    static boolean savedBoundsSet;
    /**
     * Holds left, top, right and bottom in fixed-point units. drawSelection reads it only when
     * savedBoundsSet is true.
     */
    static int[] savedBounds = new int[4];
    static int activeCount = 0;
    /**
     * Indices into GameScreen.extraSprites. Only the first activeCount entries are valid, and
     * there is room for at most 500.
     */
    static short[] activeIndices = new short[500];

    /**
     * Builds a 15-slot argument array for table entry 9. Slot 0 repeats the table id, x and y go
     * in slots 2 and 3, the variant in slot 4, and the destination in slots 10 and 11. On success
     * the new actor becomes child and its params[7] is set to 3. On failure child keeps its old
     * value and the method returns false.
     */
    private boolean trySpawn(int variant, int destX, int destY, int x, int y) {
        short[] spawnArgs = new short[15];
        spawnArgs[0] = 9;
        spawnArgs[1] = -1;
        spawnArgs[2] = (short) x;
        spawnArgs[3] = (short) y;
        spawnArgs[4] = (short) variant;
        spawnArgs[7] = 50;
        spawnArgs[8] = 50;
        spawnArgs[9] = 0;
        spawnArgs[10] = (short) destX;
        spawnArgs[11] = (short) destY;
        spawnArgs[5] = 0;
        spawnArgs[6] = 100;
        spawnArgs[13] = 0;
        spawnArgs[14] = 0;
        Actor actor = Actor.createFromTable(9, spawnArgs);
        if (actor != null) {
            this.child = actor;
            this.child.params[7] = 3;
            return true;
        }
        return false;
    }

    /**
     * Returns false as soon as any scripted kind-33 actor has pixelX of -80 or more, or overlaps
     * tile 4. It returns true only if at least one scripted kind-33 actor was found and every one
     * of them was left of -80 and clear of tile 4. With no such actors the result is false.
     */
    public static boolean hasNearbyThreat() {
        boolean result = false;
        for (int i = 0; i < GameScreen.specialCount; i++) {
            Actor actor = GameScreen.extraSprites[i];
            if (actor.kind == 33 && actor.isScripted()) {
                if (actor.pixelX >= -80 || actor.overlapsTile(4)) {
                    return false;
                }
                result = true;
            }
        }
        return result;
    }

    private void drawPathCells(Graphics graphics) {
        render(graphics);
    }

    // Steps toward the target at the given speed; true once the target is reached.
    private boolean isPathClear(int targetX, int targetY, int speed) {
        if (this.posX == targetX && this.posY == targetY) {
            return true;
        }

        // The velocity is used for a single step and then zeroed, so it does not carry over into
        // other movement code that reads velX and velY.
        int angle = MathUtil.angleTo(targetX - this.posX, targetY - this.posY);
        this.velX = MathUtil.cos(angle) * speed >> 8;
        this.velY = MathUtil.sin(angle) * speed >> 8;
        this.posX += this.velX;
        this.posY += this.velY;
        this.velX = 0;
        this.velY = 0;
        // Compares pixel distances with the speed in pixels. Example: speed 512 gives step 2, so
        // once both axes are within 2 pixels the actor snaps exactly onto the target instead of
        // overshooting it back and forth.
        int step = speed >> 8;
        if (MathUtil.abs(this.posX - targetX >> 8) <= step && MathUtil.abs(this.posY - targetY >> 8) <= step) {
            this.posX = targetX;
            this.posY = targetY;
            return true;
        }
        return false;
    }

    /**
     * Renders the actor twice, once clipped to the strip above the player's viewTop and once to
     * the strip below viewBottom, which leaves out the band between them. The final setClip
     * restores the full 854×480 clip so later drawing is not cut off.
     */
    private void drawBackdrop(Graphics graphics) {
        MathUtil.clipRect(graphics, 0, 0, 854, GameScreen.player.viewTop);
        render(graphics);
        MathUtil.clipRect(graphics, 0, GameScreen.player.viewBottom, 854, 480 - GameScreen.player.viewBottom);
        render(graphics);
        graphics.setClip(0, 0, 854, 480);
    }

    /**
     * Only partners of kind 33 or 1 are handled. A following partner copies this actor's facing,
     * animation frame, pixel position and sway, then resyncs its grid position. A partner that
     * does not follow is drawn where it already is. In every case the partner's sprite is drawn
     * and reset, and a kind-1 partner also gets its progress bar.
     */
    private void drawAttached(Graphics graphics) {
        if (this.partner != null && (this.partner.kind == 33 || this.partner.kind == 1)) {
            int follow = 1;
            switch (this.kind) {
                case 0:
                    if (this.partner.kind == 33 && !this.partner.isInactive()) {
                        this.partner.getCellUnderneath().setVariant(0);
                    }
                    // A kind-1 partner in mode 3 stops following while this actor is in state 68.
                    follow = this.partner.kind == 1 && this.partner.params[3] == 3 && this.state == 68 ? 0 : 1;
                    break;
                case 27:
                    this.partner.getCellUnderneath().setVariant(0);
                    break;
            }

            if (follow != 0) {
                // A kind-1 partner takes this actor's facing only while its params[3] is 3. Other
                // partner kinds always take it.
                if (this.partner.kind != 1 || this.partner.params[3] == 3) {
                    this.partner.setFacing(isMirrored());
                }
                this.partner.setSpriteAnim(getAnimFrame());
                this.partner.getCellUnderneath().setPalette(this.partner.frame);
                this.partner.pixelX = this.pixelX;
                this.partner.pixelY = this.pixelY;
                this.partner.swayOffset = this.swayOffset;
                this.partner.syncPositionFromGrid();
            }

            this.partner.sprite2.setPosition(this.partner.pixelX, this.partner.pixelY + this.partner.swayOffset);
            this.partner.drawIcon(graphics);
            this.partner.sprite2.draw();
            this.partner.resetSprite();
            if (this.partner.kind == 1) {
                this.partner.drawProgressBar(graphics);
            }
        }
    }

    public static void attachEffect(Actor actor) {
        if (GameScreen.effectsEnabled) {
            // Reuses the existing effect sprite when it already points at actorPool[7], and
            // otherwise replaces it with a new one at the actor's pixel position. Kind 27 then
            // gets an animation chosen by randomBetween(0, 1). Other kinds keep whatever animation
            // they had.
            if (actor.effectSprite == null || actor.effectSprite.getSprite() != GameScreen.actorPool[7]) {
                actor.effectSprite = new Sprite3(GameScreen.actorPool[7], actor.pixelX, actor.pixelY);
            }
            switch (actor.kind) {
                case 27:
                    actor.effectSprite.setAnim(GameScreen.randomBetween(0, 1), 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Terrain 0 accepts only tile value 2. Terrain 1 accepts tile 2, or tile 3 while moveLimit is
     * below 7680. On acceptance under terrain 1 the tile value goes into params[13], the state
     * becomes 2, and the actor is moved to a random spot inside the cell.
     */
    private boolean isCellFree(int terrainType, int cellX, int cellY) {
        switch (terrainType) {
            case 0:
                if (GameScreen.getTileValue(cellX, cellY) == 2) {
                    if (this.kind == 2) {
                        this.params[13] = 2;
                    }
                    return true;
                }
                break;
            case 1:
                if (GameScreen.getTileValue(cellX, cellY) == 2 || (GameScreen.getTileValue(cellX, cellY) == 3 && this.moveLimit < 7680)) {
                    this.params[13] = GameScreen.getTileValue(cellX, cellY);
                    this.state = 2;
                    // With params[3] zero, only y is randomized within the row, plus the
                    // params[12] offset. With params[4] zero, only x is randomized. Otherwise x is
                    // randomized and y is placed on the line through (params[5], params[6]) with
                    // slope params[4]/params[3]. Example: params[3]=2, params[4]=1,
                    // params[5]>>8=100 and cellPosX=120 give cellPosY=(120-100)*1/2=10.
                    if (this.params[3] == 0) {
                        this.posY = cellY * 40 + MathUtil.random(0, 40) << 8;
                        this.posY += this.params[12];
                    } else if (this.params[4] == 0) {
                        this.posX = cellX * 40 + MathUtil.random(0, 40) << 8;
                    } else if (this.params[3] != 0 && this.params[4] != 0) {
                        int cellPosX = cellX * 40 + MathUtil.random(0, 40);
                        int cellPosY = (cellPosX - (this.params[5] >> 8)) * this.params[4] / this.params[3];
                        this.posX = cellPosX << 8;
                        this.posY = this.params[6] + (cellPosY << 8);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Draws the listed active actors whose layer is at least regionHandle and below layerIndex.
     * Each frame offset is negated when the actor is flipped horizontally, or when flags bit 2 is
     * set for the vertical axis, so the cropped draw lines up with the mirrored image.
     */
    public static void drawActorsInRange(int regionHandle, int layerIndex, int cropId) {
        for (int i = 0; i < activeCount; i++) {
            Actor actor = GameScreen.extraSprites[activeIndices[i]];
            if (actor.layer < regionHandle || actor.layer >= layerIndex || actor.sprite2 == null) {
                continue;
            }

            Drawable drawable = actor.sprite2.getSprite();
            int frameId = actor.sprite2.getCurrentFrame();
            int tx = drawable.getFrameOffsetX(frameId, 0);
            int ty = drawable.getFrameOffsetY(frameId, 0);
            tx = actor.isFlipped() ? -tx : tx;
            ty = (actor.flags & 2) != 0 ? -ty : ty;
            drawable.setPalette(actor.frame);
            Sprite3.drawCropped(cropId, actor.sprite2.getSprite(), actor.sprite2.getAnimState(), tx + MathUtil.toPixels(actor.posX),
                    ty + MathUtil.toPixels(actor.posY), actor.flags);
        }
    }

    /**
     * A null actor counts as defeated. Kinds not listed here are never reported as defeated by
     * this check.
     */
    static boolean isDefeated(Actor actor) {
        if (actor == null) {
            return true;
        }

        if (actor.kind == 31) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 30) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 26) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 27) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 22 && actor.params[2] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Converts the world coordinates to pixels and builds a 9-slot argument array for table entry
     * 15, with the variant in slot 4.
     */
    public static Actor createUnit(int worldX, int worldY, int variant) {
        short[] tableArgs = new short[9];
        tableArgs[0] = 15;
        tableArgs[1] = -1;
        tableArgs[2] = (short) MathUtil.toPixels(worldX);
        tableArgs[3] = (short) MathUtil.toPixels(worldY);
        tableArgs[4] = (short) variant;
        tableArgs[7] = 1;
        tableArgs[8] = -1;
        tableArgs[5] = 0;
        tableArgs[6] = 20;
        return createFromTable(15, tableArgs);
    }

    private void render(Graphics graphics) {
        drawAttached(graphics);
        GameScreen.player.beginOverlay();
        // While the player has ghosts and effectTimer is zero, the blended trail replaces the
        // normal sprite. Outside cutscenes the player's bubble is created or switched to
        // actorPool[4] and drawn at the player's position rather than this actor's.
        if (GameScreen.player.ghostCount > 0 && effectTimer == 0) {
            GameScreen.drawBlendedSprite(graphics, this, GameScreen.tileFlagsCache, 1711276032,
                    GameScreen.ringHead, GameScreen.ringTail, GameScreen.ringSize,
                    GameScreen.player.ghostCount);
            if (GameScreen.activeCutscene == null) {
                if (GameScreen.player.bubble == null) {
                    GameScreen.player.bubble = new Sprite3(GameScreen.actorPool[4], pixelX, pixelY);
                } else if (GameScreen.player.bubble.getSprite() != GameScreen.actorPool[4]) {
                    GameScreen.player.bubble.setSprite(GameScreen.actorPool[4]);
                }
                GameScreen.player.bubble.setAnim(86, -1);
                GameScreen.player.bubble.setPosition(GameScreen.player.pixelX, GameScreen.player.pixelY);
                GameScreen.player.bubble.draw();
            }
        } else {
            this.sprite2.getSprite().setPalette(this.frame);
            // While the player's partner is kind 36, this actor is drawn at that partner's pixel
            // position.
            if (GameScreen.player.partner != null && GameScreen.player.partner.kind == 36) {
                GameScreen.player.partner.saveHome();
                pixelX = GameScreen.player.partner.pixelX;
                pixelY = GameScreen.player.partner.pixelY;
            }
            sprite2.setPosition(this.pixelX, this.pixelY + this.swayOffset);
            drawIcon(graphics);
            // The sprite blinks while the player's flicker timer runs.
            boolean visible = true;
            if (GameScreen.player.flickerTimer > 0) {
                // During the flicker the sprite shows on 2 of every 4 frames, and it always shows
                // while inSpecial is set.
                if (MathUtil.frameCounter % 4 < 2 || GameScreen.inSpecial) {
                    visible = true;
                } else {
                    visible = false;
                }
            }
            if (visible) {
                this.sprite2.draw();
            }
        }

        GameScreen.player.endOverlay();

        if (!GameScreen.player.isHidden() && this.state == 26 && this.effectSprite != null
                && this.effectSprite.getSprite() == GameScreen.actorPool[4]) {
            // The bar frame grows as params[11] falls. Example: 11 frames give barFrames 10; with
            // barMax 200 and params[11]=50, barFrame is 10*150/200=7.
            int barFrames = this.effectSprite.getFrameCount() - 1;
            int barMax = GameData.levelParams[GameScreen.player.getLevelIndex() * 6 + 3];
            int barFrame = barFrames * (barMax - this.params[11]) / barMax;
            effectSprite.getSprite().paintAnimFrame(graphics, 147, 0, pixelX, pixelY, 0);
            effectSprite.getSprite().paintAnimFrame(graphics, 146, barFrame, pixelX, pixelY, 0);
        }
        // In move mode 1 the partner is drawn a second time, after the actor, so it ends up on
        // top.
        if (GameScreen.player.getMoveMode() == 1 || GameScreen.player.getMoveMode() == 1) {
            drawAttached(graphics);
        }
        if (GameScreen.player.haloSprite != null
                && (this.state == 22 || this.state == 23 || this.state == 1)) {
            GameScreen.player.haloSprite.setPosition(this.pixelX, this.pixelY);
            GameScreen.player.haloSprite.draw();
        }
        GameScreen.player.drawEffects(graphics);
        GameScreen.player.drawAttachments(this.pixelX, this.pixelY, graphics);
        if (this.state == 79) {
            Hero.drawStateOverlay(graphics);
        }
        if ((this.state == 89 || this.state == 91) && GameScreen.activeCutscene == null && GameScreen.player.promptVisible) {
            Hero.drawPromptOverlay(graphics);
        }
    }

    /**
     * Converts the saved bounds to 40-pixel tile columns and rows and clamps them to the size of
     * layer 1. It then paints every tile in that range whose frame is not 255. Example:
     * savedBounds[0] equal to 100<<8 gives start column 2.
     */
    static void drawSelection(Graphics graphics) {
        if (savedBoundsSet) {
            if (GameScreen.isDebugDraw) {
                MathUtil.drawRect(graphics, MathUtil.toPixels(savedBounds[0] - GameScreen.blockMask[0]), MathUtil.toPixels(savedBounds[1]
                        - GameScreen.blockMask[1]) + 1, MathUtil.toPixels(savedBounds[2] - savedBounds[0]), MathUtil
                        .toPixels(savedBounds[3] - savedBounds[1]));
            }
            int startCol = (savedBounds[0] >> 8) / 40;
            int startRow = (savedBounds[1] >> 8) / 40;
            int endCol = (savedBounds[2] >> 8) / 40;
            int endRow = (savedBounds[3] >> 8) / 40;
            int colCount = Sprite3.getLayerWidth(1);
            int rowCount = Sprite3.getLayerHeight(1);
            startCol = GameScreen.clampInt(startCol, 0, colCount - 1);
            endCol = GameScreen.clampInt(endCol, 0, colCount - 1);
            startRow = GameScreen.clampInt(startRow, 0, rowCount - 1);
            endRow = GameScreen.clampInt(endRow, 0, rowCount - 1);

            for (int intersectRow = startRow; intersectRow <= endRow; intersectRow++) {
                for (int intersectCol = startCol; intersectCol <= endCol; intersectCol++) {
                    int frameIdx = Sprite3.getTileFrame(1, intersectCol, intersectRow);
                    if (frameIdx != 255) {
                        int drawX = (intersectCol * 40) - MathUtil.toPixels(GameScreen.blockMask[0]);
                        int drawY = (intersectRow * 40) - MathUtil.toPixels(GameScreen.blockMask[1]);
                        int modeBits = Sprite3.getTileFlags(1, intersectCol, intersectRow);
                        // Tiles with flag bit 1 or 2 set are shifted by one full tile on that
                        // axis, and paintFrame receives the same flags.
                        if ((modeBits & 1) != 0) {
                            drawX += 40;
                        }

                        if ((modeBits & 2) != 0) {
                            drawY += 40;
                        }

                        GameScreen.effectSprites[1].paintFrame(graphics, frameIdx, drawX, drawY, modeBits);
                    }
                }
            }

        }
    }

    // Draws the remaining time as mm:ss:cc.
    public static void drawTimer(Graphics graphics) {
        if (cooldown <= 0) {
            cooldown = 0;
            return;
        }

        GameScreen.mapLayers[7].setPalette(0);
        // Example: a cooldown of 125430 gives 125 seconds, so 2 minutes, then 5 seconds, and
        // hundredths of 12543%100=43. The result is "02:05:43". The minutes variable is reused for
        // the seconds.
        int remaining = cooldown / 1000;
        int minutes = remaining / 60;
        String timerText = minutes <= 0 ? "00" + ':' : ((minutes < 10) ? "0" + Integer.toString(minutes) + ':'
                : Integer.toString(minutes) + ':');
        minutes = remaining % 60;
        timerText = (minutes <= 0) ? timerText + "00" + ':' : ((minutes < 10) ? timerText + "0"
                + Integer.toString(minutes) + ':' : timerText + Integer.toString(minutes) + ':');

        remaining = cooldown / 10 % 100;
        timerText = remaining <= 0 ? timerText + "00" : ((remaining < 10) ? timerText + "0"
                + Integer.toString(remaining) : timerText + Integer.toString(remaining));
        MathUtil.setColor(2130706432);
        MathUtil.fillRect(graphics, 395, 20, 110, 30);
        GameScreen.mapLayers[6].setPalette(2);
        GameScreen.mapLayers[6].drawString(graphics, timerText, 397, 20, 20);
    }

    /**
     * Returns 2 when there is no path or the last node has been passed, 1 while waiting at a node
     * for its tick to finish, and 0 while moving or just after switching to the next node. The
     * next node is looked up by the current node's parentX id once the timer has been reset.
     */
    public int advancePath(int speed, int delta) {
        if (this.path == null) {
            return 2;
        }

        if (isPathClear(this.path.x, this.path.y, speed)) {
            if (!this.path.tick(delta)) {
                return 1;
            }

            this.path.resetTimer();
            this.path = Actor.findEntityById(this.path.parentX);
        }

        return this.path == null ? 2 : 0;
    }

    /**
     * Kind 31 adds 40 points and every other kind adds 50. The method also increments counters2[0]
     * and spawns an entity of type 3 at (x, y).
     */
    public void collectReward(int x, int y) {
        if (this.kind == 31) {
            GameScreen.baseScore += 40;
        } else {
            GameScreen.baseScore += 50;
        }

        GameScreen.counters2[0]++;
        GameScreen.startScroll(35);
        spawnAt(x, y, GameScreen.indexOfEntityType(3), 67);
    }

    /**
     * Type 2 is ignored. The first hit on a blocked actor whose params[5] is zero spawns a marker
     * and absorbs the damage. Horizontal actors lose params[3]; others lose params[1], with damage
     * cut to a fifth in state 16 (23 becomes 4). A surviving actor then takes state 22 when it has
     * no partner and the hit is type 13 or its attack is ready, and otherwise takes state 19 with
     * a facing-based knockback.
     */
    public void hitEast(int damage, int type) {
        if (type == 2) {
            return;
        }

        if (isBlocked() && this.params[5] == 0) {
            spawnMarker(true);
            this.params[5] = 1;
            return;
        }

        if (isHorizontal()) {
            params[3] -= damage;
            params[35] = 1;
        } else {
            params[1] -= (this.state == 16) ? damage / 5 : damage;
            params[5] = 1;
        }

        if (canBeHit() && params[1] > 0 && !isHorizontal()) {
            updateAttackCounter();
            if (this.partner == null && (type == 13 || isAttackReady())) {
                transitionBasic(22);
                resetAttackCounter();
            } else {
                if (type == 15) {
                    playEffectForState(2);
                }
                transitionBasic(19);
                if (this.partner == null) {
                    velX = isFlipped() ? 768 : -768;
                }
            }
        }
    }

    /**
     * Type 2 is ignored. A flagged actor hit by type 5 only records the hit in params[4] and loses
     * no health. A survivor takes state 15 when it has no partner and the hit is type 13 or
     * hasRepeated is true; otherwise it takes state 13 with knockback unless flagged.
     */
    public void hitSouth(int damage, int type) {
        if (type == 2) {
            return;
        }

        if (isFlagged() && type == 5) {
            params[4] = 1;
        } else {
            params[1] -= damage;
            params[4] = 1;
            if (isNotTypeFive() && params[1] > 0) {
                trackRepeat();
                if (partner == null && (type == 13 || hasRepeated())) {
                    transitionCombat(15);
                    resetRepeat();
                } else {
                    if (type == 15) {
                        playEffectForState(2);
                    }
                    if (!isFlagged()) {
                        transitionCombat(13);
                        if (partner == null) {
                            velX = isFlipped() ? 768 : -768;
                        }
                    }
                }
            }
        }
    }

    /**
     * Spreads the distance to (x, y) evenly over getTotalDuration steps. Example: a distance of
     * 2560 over 10 gives 256 per step.
     */
    public void startDragMove(int x, int y) {
        if (this.isFree()) {
            this.moveTo(x, y);
            this.transitionCombat(17);
            this.velX = (x - this.posX) / getTotalDuration();
            this.velY = (y - this.posY) / getTotalDuration();
        }
    }

    /**
     * State 12 cancels the damage, but the hit is still recorded. When hasSpecialA is true the
     * partner is released even if health has reached zero. Its anchor is cleared, it is flung at
     * 2560 in the direction of this actor's velX, its state is set to 2, and it is unlinked.
     */
    public void hitNorth(int damage, int type) {
        if (this.state == 12) {
            damage = 0;
        }
        params[1] = params[1] - damage;
        params[4] = 1;
        if (hasSpecialA()) {
            this.partner.anchor2 = null;
            Actor actor = this.partner;
            int releaseSpeed = velX < 0 ? -2560 : 2560;
            actor.velX = releaseSpeed;
            this.partner.state = 2;
            this.partner = null;
            transitionExtended(26);
            return;
        }
        // Only a living actor that is not in combat reacts further. Being stuck or a type-13 hit
        // gives state 17; otherwise state 15 with knockback.
        if (!isNotInCombat() || params[1] <= 0) {
            return;
        }
        updateStuckCounter();
        if (type == 13 || isStuck()) {
            transitionExtended(17);
            resetStuckCounter();
            return;
        }
        transitionExtended(15);
        velX = isFlipped() ? 768 : -768;
    }

    /**
     * Works like startDragMove but uses canMoveFree and state 18.
     */
    public void continueDragMove(int x, int y) {
        if (this.canMoveFree()) {
            this.moveTo(x, y);
            this.transitionExtended(18);
            this.velX = (x - this.posX) / getTotalDuration();
            this.velY = (y - this.posY) / getTotalDuration();
        }
    }

    /**
     * Passes a 7-slot argument array to table entry 5, with the pixel coordinates in slots 2 and
     * 3.
     */
    public Actor createProjectile(int x, int y) {
        return Actor.createFromTable(5, new short[]{5, -1, (short) MathUtil.toPixels(x), (short) MathUtil.toPixels(y),
                0, 0, 20});
    }

    /**
     * There is no type filter here, and knockback is applied only if the actor survives.
     */
    public void hitWest(int damage, int type) {
        this.params[1] -= damage;
        if (this.params[1] > 0) {
            this.transitionTimed(10);
            this.velX = isFlipped() ? 768 : -768;
        }

    }

    /**
     * params[2] is current health and params[3] its maximum. A surviving actor sets damageLocked
     * and reloads its cell data. The 70% and 20% thresholds apply only while map flag C is set.
     * Example: with a maximum of 500 they are 350 and 100.
     */
    public void drainHealth(int amount, int source) {
        if (damageLocked) {
            return;
        }

        params[2] -= amount;
        GameScreen.startScroll(9);
        if (params[2] > 0) {
            damageLocked = true;
            loadPlayerData(getCellUnderneath());
            fillFrames(getCellUnderneath());
        }
        if (!GameScreen.isMapFlagC()) {
            return;
        }

        if (isPhaseIdle() && params[2] <= (params[3] * 70) / 100) {
            transitionWorker(18);
        } else {
            if (canSwapFirst()
                    && params[2] <= (params[3] * 20) / 100) {
                transitionWorker(18);
            }
        }
    }

    /**
     * Uses table entry 33, with vTile in slot 4 and variant in slot 9. The new actor is anchored
     * to this one only when parentBase is true.
     */
    public Actor spawnLinked(int x, int y, int variant, int vTile, boolean parentBase) {
        Actor linked;
        linked = Actor.createFromTable(33,
                new short[]{33, -1, (short) MathUtil.toPixels(x), (short) MathUtil.toPixels(y),
                        (short) vTile, 0, 0, 20, 100, (short) variant, -1, 0});
        if (parentBase) {
            linked.anchor2 = this;
        }
        return linked;
    }

}
