/*
 * Holds one game entity's state and draws its on-screen extras: position and screen coordinates, a
 * flags bit field, a savedStats array whose slots mean different things per type, and lazily made
 * helper sprites. Paint methods read screenX and screenY, and drawSprite and paintMarker call
 * saveTilePosX before reading them. Other methods move an attached actor, hand out spawn slots
 * from frameTable, search tiles for an open spot and test box overlaps through Game. The static
 * flagsA buffer and dirtyA flag are shared by every actor and written only by paintBadge.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
    /**
     * Set to true each time paintBadge draws a badge; nothing in this class clears it.
     */
    static boolean dirtyA;
    /**
     * One four-int buffer shared by all actors and passed to transformQuad, so each badge draw
     * overwrites what the last one left.
     */
    static int[] flagsA = new int[4];
    /**
     * Also used by paintEffect as a sprite frame index.
     */
    public static int maxParty = 4;
    int state;
    SoundManager flashSprite;
    SoundManager iconSprite;
    SoundManager labelSprite;
    Actor attached;
    PathNode pathStart;
    int type;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int rHeight;
    int flags;
    /**
     * Slot meaning depends on type: paintBadge reads life from slot 1 for type 1, slot 12 for type
     * 0 and slot 4 for type 30.
     */
    int[] savedStats;
    int spriteFrame;
    SoundManager animator;
    int[] hudParams;
    int[] bounds = new int[4];
    int[] bodyBox = new int[4];
    /**
     * -1 means setAnimation has not yet recorded an arg2 value.
     */
    int lastHitId = -1;
    /**
     * Rows hold at least an x and a y; assignSpawn marks a row as used by setting its x to -1.
     */
    int[][] frameTable;

    void initHud(boolean resetSpawn) {
        // Does nothing until the tween is done, so hudParams may still be null afterwards.
        if (!this.isTweenDone()) {
            return;
        }
        // A missing or shorter array is replaced; a longer one is kept and only its first seven
        // slots are reset.
        if (this.hudParams == null || this.hudParams != null && this.hudParams.length < 7) {
            this.hudParams = null;
            this.hudParams = new int[7];
        }
        this.hudParams[0] = 0;
        this.hudParams[1] = 1;
        this.hudParams[2] = 100;
        this.hudParams[3] = 100;
        this.hudParams[4] = 10;
        this.hudParams[5] = 160;
        this.hudParams[6] = 10;
        // The spawn runs only when the caller asks for it and Game.hasFlag2048() is false.
        if (resetSpawn && !Game.hasFlag2048()) {
            this.spawn(1, 12, 0, this.posX, this.posY, 0, 0);
        }
        Game.setHudPosition(5, 5, 10);
        Game.setSceneTimer(300);
    }

    public void paintOverlay(MFGraphics g) {
        // Drawn only while flag bit 0x2000 is set, centred on the centre point from getCenterX(0)
        // and getCenterY(0).
        if ((this.flags & 0x2000) != 0) {
            int defaultIcon = Game.toScreenX(this.getCenterX(0));
            int i = Game.toScreenY(this.getCenterY(0));
            // Once track 4 finishes, the switch to track 5 plays effect 23 a single time, because
            // the track index is no longer 4 on the next call.
            if (this.labelSprite.getTrackIndex() == 4 && this.labelSprite.isFinished()) {
                this.labelSprite.setTrack(5);
                Game.playFx(23);
            }
            this.labelSprite.setOffset(defaultIcon, i);
            this.labelSprite.sendNote();
        }
    }

    boolean moveTo(int pathIndex, int newX, int newY) {
        // A negative path index is refused before any actor is made or moved.
        if (pathIndex < 0) {
            return false;
        }
        if (this.attached == null) {
            // With no attached actor yet, one is created and the result of spawnAttached is
            // returned.
            return this.spawnAttached(pathIndex, 0, 0, newX, newY);
        }
        if (this.attached != null) {
            // An existing attached actor is reused: its animation restarts with arg2 -1 and it
            // jumps straight to the new point.
            this.attached.setAnimation(pathIndex, -1);
            this.attached.posX = newX;
            this.attached.posY = newY;
            return true;
        }
        return false;
    }

    public void paintBadge(MFGraphics g) {
        int life;
        // Every case sets the frame except type 26, so type 26 badges use this default of 3.
        int frame = 3;
        if (!this.canAct3()) {
            return;
        }
        // No badge when pool slot 11 is empty; the icon sprite is made once and then reused.
        if (Game.spritePool[11] != null) {
            if (this.iconSprite == null) {
                this.iconSprite = new SoundManager(Game.spritePool[11], this.screenX, this.screenY);
            }
            int x = this.screenX;
            int y = this.screenY;
            // For type 31 outside its phase, x moves to the centre of bounds set 1 while y stays
            // at screenY.
            if (this.type == 31 && !this.isInPhase()) {
                this.loadBounds(1);
                x = Game.toScreenX(this.getCenterX(1));
            }
            switch (this.type) {
                case 4: {
                    life = 100;
                    int generator = Game.typeIds[this.savedStats[0]];
                    if (generator == 15 || generator == 20 || generator == 35) {
                        frame = 0;
                        break;
                    }
                    if (generator == 36 || generator == 37) {
                        frame = 1;
                        break;
                    }
                    // Type 4 actors with other generator ids get -1, so no badge is drawn.
                    frame = -1;
                    break;
                }
                case 1: {
                    life = this.savedStats[1];
                    frame = 2;
                    break;
                }
                case 0: {
                    life = this.savedStats[12];
                    if (this.state == 77 || this.state == 78) {
                        frame = 4;
                        break;
                    }
                    frame = 0;
                    break;
                }
                case 30: {
                    life = this.savedStats[4];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    if (this.isMode5()) {
                        EventHandler2 boss2Seq = Game.spritePool[32];
                        if (boss2Seq != null && (this.state == 30 || this.state == 31)) {
                            // These overlays are drawn inside the switch, before the icon is
                            // placed and sent.
                            boss2Seq.drawAnimFrame(g, 4, 0, x, y, 0);
                        }
                    }
                    break;
                }
                case 31: {
                    life = this.savedStats[3];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    if (this.isStunned()) {
                        EventHandler2 boss2Seq = Game.spritePool[32];
                        if (boss2Seq != null) {
                            if (this.state == 21) {
                                boss2Seq.drawAnimFrame(g, 2, 0, x, y, this.flags & 7);
                            } else if (this.state == 22) {
                                boss2Seq.drawAnimFrame(g, 3, 0, x, y, 0);
                            } else if (this.state == 23) {
                                boss2Seq.drawAnimFrame(g, 4, 0, x, y, 0);
                            }
                        }
                    }
                    break;
                }
                case 26: {
                    life = this.savedStats[3];
                    break;
                }
                case 27: {
                    life = this.savedStats[3];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    break;
                }
                case 22: {
                    life = this.savedStats[4];
                    frame = 0;
                    break;
                }
                case 33: {
                    life = this.savedStats[0];
                    // Types 33 and 35 show a badge only once slot 0 reaches 100.
                    if (life < 100) return;
                    frame = 1;
                    break;
                }
                case 35: {
                    life = this.savedStats[0];
                    if (life < 100) return;
                    frame = 2;
                    break;
                }
                default: {
                    frame = -1;
                    life = 0;
                }
            }
            if (frame >= 0) {
                // The expression is set only for positive values other than 100, so a type 4
                // badge, whose life is always 100, never sets it.
                if (life > 0 && life != 100) {
                    this.iconSprite.setExpression(life);
                }
                this.iconSprite.switchTrack(frame, -1);
                this.iconSprite.setOffset(x, y);
                this.iconSprite.sendNote();
                // Cleared after the draw so the next badge starts without an expression.
                this.iconSprite.setExpression(-1);
                this.transformQuad(this.iconSprite, frame, 0, 4, flagsA, 0);
                dirtyA = true;
            }
        }
    }

    void assignSpawn(Actor Destructor2) {
        int j;
        // Needs pathStart and frameTable, and a target that is not sleeping.
        if (this.pathStart == null || this.frameTable == null || Destructor2.isSleeping() || Destructor2.posX != Destructor2.savedStats[3] && Destructor2.posY != Destructor2.savedStats[4]) {
            return;
        }
        boolean found = false;
        // Scans for any row whose x is not negative; with none, the method returns before picking.
        for (int i = 0; i < this.frameTable.length; ++i) {
            if (this.frameTable[i][0] < 0) continue;
            found = true;
            break;
        }
        do {
            if (!found) {
                return;
            }
        } while (this.frameTable[j = MathUtil.randomInt(0, this.frameTable.length)][0] < 0);
        Destructor2.posX = this.frameTable[j][0];
        Destructor2.posY = this.frameTable[j][1];
        // Marking the row used means each slot is handed out once.
        this.frameTable[j][0] = -1;
        // setPosition only turns the target toward the player here.
        Destructor2.setPosition(Game.player.posX, Game.player.posY);
    }

    void setPanelParams(int dir, int sX, int sY) {
        // Overwrites the defaults 10, 160 and 10 from initHud; hudParams must already exist.
        this.hudParams[4] = dir;
        this.hudParams[5] = sX;
        this.hudParams[6] = sY;
    }

    void resetHome(Actor actor) {
        // Only actors with flag bit 0x10 are reset; their y is left unchanged.
        if ((actor.flags & 0x10) == 0) {
            return;
        }
        actor.activate();
        if (actor.isSolid()) {
            // Solid actors go to camera bound 2, others to camera bound 0.
            actor.posX = Game.cameraBounds[2];
        } else {
            actor.posX = Game.cameraBounds[0];
        }
    }

    public Actor createCamp(int x, int y, int dir) {
        // Builds a 21-entry type 30 record with the tile indices of x and y in slots 2 and 3, dir
        // in slot 13 and a value from Game.randomRange(0, 3) in slot 15.
        return this.spawn(30, new short[]{30, -1, (short)MathUtil.toTileIndex(x), (short)MathUtil.toTileIndex(y), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short)dir, 5, (short)Game.randomRange(0, 3), 0, 1, 48, 32, -1});
    }

    public boolean canTarget(Actor Destructor2) {
        // Targeting is only possible in state 3.
        if (this.state != 3) {
            return false;
        }
        if (Destructor2 == Game.player) {
            boolean isReady = Game.player.isReady();
            // Slot 4 picks the rule: 0 hits the player's body box when not ready, 1 hits it when
            // ready, 2 hits the player's bounds when not ready; any other mix gives false.
            if (this.savedStats[4] == 0) {
                if (!isReady) {
                    return Game.overlapsBox(this, Game.player.bodyBox);
                }
            } else if (this.savedStats[4] == 1) {
                if (isReady) {
                    return Game.overlapsBox(this, Game.player.bodyBox);
                }
            } else if (this.savedStats[4] == 2 && !isReady) {
                return Game.overlapsBox(this, Game.player.bounds);
            }
        } else if (Destructor2.type == 30 || Destructor2.type == 31 || Destructor2.type == 26 || Destructor2.type == 27) {
            return Game.overlapsBox(this, Destructor2.bodyBox);
        }
        return false;
    }

    public Actor createTower(int x, int y, int phase) {
        // Same record layout as createCamp but type 31, with phase in slot 12 and a value from
        // Game.randomRange(0, 2) in slot 15.
        return this.spawn(31, new short[]{31, -1, (short)MathUtil.toTileIndex(x), (short)MathUtil.toTileIndex(y), 0, 0, 20, 150, 100, -1, -1, 0, (short)phase, 0, 5, (short)Game.randomRange(0, 2), 1, 16, -1, 0, 0});
    }

    void drawSprite(MFGraphics g) {
        this.saveTilePosX();
        // The frame is set before the offset and send so this draw uses spriteFrame.
        this.animator.getSprite().setFrame(this.spriteFrame);
        this.animator.setOffset(this.screenX, this.screenY);
        this.animator.sendNote();
    }

    public int[] findOpenPosition(Actor Ally) {
        int[] OpenPosition = new int[2];
        int iTileX = MathUtil.toTileIndex(Ally.posX);
        int iTileY = MathUtil.toTileIndex(Ally.posY);
        // Splits tile coordinates into 40-tile blocks and offsets; ally tile x 85 gives block 2
        // and offset 5.
        int iCol = iTileX / 40;
        int iRow = iTileY / 40;
        int iRemX = iTileX % 40;
        int iRemY = iTileY % 40;
        // The search starts three blocks from the ally on this actor's side; an actor to the right
        // turns block 2 into block 5.
        int iCol_dir = this.posX - Ally.posX < 0 ? -1 : 1;
        int iCol_gap = iCol_dir * 3;
        iCol += iCol_gap;
        if (!Game.isOpenTile(iCol, iRow)) {
            // step back toward this actor while the tile is blocked
            while (this.isBlocked(Game.tileAt(iCol, iRow))) {
                // An open tile reached while stepping ends the search with this actor's own
                // position.
                if (Game.isOpenTile(iCol, iRow)) {
                    OpenPosition[0] = this.posX;
                    OpenPosition[1] = this.posY;
                    return OpenPosition;
                }
                iCol -= iCol_dir;
            }
            // Otherwise the offset is kept inside the final block: block 4 with offset 5 gives
            // tile 165, converted to pixels and then clamped.
            OpenPosition[0] = MathUtil.toPixel(iRemX + iCol * 40);
            OpenPosition[1] = MathUtil.toPixel(iRow * 40 + iRemY);
            this.clampBox(OpenPosition);
            this.clampToScreen(OpenPosition);
        } else {
            // If the first block tried is open, this actor stays where it is.
            OpenPosition[0] = this.posX;
            OpenPosition[1] = this.posY;
        }
        return OpenPosition;
    }

    public boolean matchesRoute(Actor Destructor2) {
        // Both actors load bounds set 1 before the overlap test so it compares the same kind of
        // box.
        Destructor2.loadBounds(1);
        this.loadBounds(1);
        return Game.boxesOverlap(Destructor2.bounds, this.bounds);
    }

    public void paintEffect(MFGraphics g) {
        // A one-shot request: slot 35 is cleared after drawing, and getTileX() values other than 2
        // or 0 clear it without drawing.
        if (this.savedStats[35] == 1) {
            this.currentFrame().setFrame(maxParty);
            if (this.getTileX() == 2) {
                this.currentFrame().drawFrame(g, 196, this.screenX, this.screenY, this.flags);
            } else if (this.getTileX() == 0) {
                this.currentFrame().drawFrame(g, 197, this.screenX, this.screenY, this.flags);
            }
            this.savedStats[35] = 0;
        }
    }

    public void playEffect(MFGraphics g) {
        if (this.flashSprite == null) {
            // Made on the first call from pool slot 8 on track 0, then advanced by frameStep each
            // call.
            this.flashSprite = new SoundManager(Game.spritePool[8], this.screenX, this.screenY);
            this.flashSprite.switchTrack(0, 1);
        }
        this.placeSpriteAt(this.flashSprite, this.screenX, this.screenY, this.animator.flags);
        this.flashSprite.advance(MathUtil.frameStep);
        // When the flash finishes, slot 4 is cleared and the sprite dropped so a later call starts
        // a new flash.
        if (this.flashSprite.isFinished()) {
            this.savedStats[4] = 0;
            this.flashSprite = null;
        }
    }

    public void paintProgressBar(MFGraphics g) {
        // Drawn only for the player's partner, when slot 3 is 2 and slot 4 is positive.
        if (this.savedStats[3] != 2 || Game.player.partner != this || this.savedStats[4] <= 0) {
            return;
        }
        int x = this.screenX - 40;
        int y = this.screenY + this.rHeight + 15;
        int width = 80;
        int progress = this.savedStats[4];
        int max = this.savedStats[5];
        g.setColor(0);
        MathUtil.drawFrameBar(g, x, y + 1, width, 6);
        g.setColor(MathUtil.frameCounter % 2 == 0 ? 0xFF0000 : 0xFFFFFF);
        // The fill is progress * 79 / max, so progress 30 of max 60 gives 39 pixels; slot 5 must
        // be nonzero.
        MathUtil.fillBar(g, ++x, ++y, progress * (width - 1) / max, 5);
    }

    void setAnimation(int Animation, int arg2) {
        // Before the first recorded arg2, a switch to the current animation first calls
        // switchTrack(-1, 1).
        if (this.lastHitId == -1 && arg2 != -1) {
            if (Animation == this.getTileX()) {
                this.animator.switchTrack(-1, 1);
            }
        }
        this.animator.switchTrack(Animation, arg2);
        this.lastHitId = arg2;
    }

    public void paintMarker(MFGraphics g) {
        // Uses this actor's slot 8 but draws above the player's partner, 55 pixels up and centred
        // on a 40 wide bar.
        if (Game.hasTimerFlag() && Game.currentScreen == null && this.isPartnerNear()) {
            Game.player.partner.saveTilePosX();
            int x = Game.player.partner.screenX;
            int y = Game.player.partner.screenY - 55;
            x -= 20;
            g.setColor(0xFFFFFF);
            MathUtil.fillBar(g, x, y, 40, 8);
            g.setColor(0);
            MathUtil.drawFrameBar(g, x, y + 1, 40, 8);
            g.setColor(65280);
            // Slot 8 of 60 fills the bar fully; 30 gives 39 * 30 / 60 = 19 pixels.
            MathUtil.fillBar(g, x + 1, y + 1, 39 * this.savedStats[8] / 60, 7);
        }
    }

    public void setPosition(int posX, int posY) {
        // Only facing changes here, and only when the point differs; a point to the right gives
        // setFacing(false).
        if (this.posX != posX || this.posY != posY) {
            if (this.posX - posX < 0) {
                setFacing(false);
            } else {
                setFacing(true);
            }
        }
    }

    void paintHealthBar(MFGraphics g) {
        // Skipped when inactive, in phase two or at zero health.
        if (!this.isActive() || this.isPhaseTwo() || this.savedStats[2] == 0) {
            return;
        }
        // Also hidden once the distance reported by Game.spriteDistance reaches 1600.
        if (Game.spriteDistance(this, Game.player) >= 1600) {
            return;
        }
        int x = 200;
        int y = 470;
        int width = 400;
        int health = this.savedStats[2];
        int maxHealth = this.savedStats[3];
        int color = 0x26E600;
        g.setColor(0x501F1F);
        MathUtil.drawFrameBar(g, x, y, width + 1, 6);
        g.setColor(0xFFFFFF);
        MathUtil.fillBar(g, ++x, y, width, 5);
        // With max 90, health above 30 up to 60 draws orange, 30 or less red and anything higher
        // green.
        if (health > maxHealth / 3 && health <= maxHealth * 2 / 3) {
            color = 0xFA6E00;
        } else if (health <= maxHealth / 3) {
            color = 0xFF0606;
        }
        g.setColor(color);
        // The fill is health * 400 / max, so 45 of 90 fills 200 pixels.
        MathUtil.fillBar(g, x, y, health * width / maxHealth, 5);
    }
}
