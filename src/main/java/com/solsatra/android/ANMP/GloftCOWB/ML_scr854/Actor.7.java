/*
 * Holds the per-frame state of one screen entity and the update logic that moves it, animates it
 * and tests it against other entities. Position is kept in 24.8 fixed point in posX/posY.
 * Curve-driven movers write pixelX/pixelY and convert them through syncPositionFromGrid. The
 * params array has a different meaning for each kind: updatePickup drives pickups as a state
 * machine, and updateEffect dispatches effects, projectiles included, on params[0]. Collision
 * helpers always refresh a box with updateBounds before testing it. They read and write shared
 * GameScreen tables (actors, objects, player, viewBounds, activeWarp), so they depend on those
 * being filled for the current frame.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    /**
     * updatePickup uses 0 (waiting to be touched), 1 (flying off along a curve), 2 (curving back
     * to rest) and 3 (destroy).
     */
    int state;            // --- state ---
    int groupId;
    /**
     * Optional running effect; updateMove advances it and drops it once it reports finished.
     */
    Effect effect2;
    Actor child;          // --- relationships ---
    Actor partner;
    /**
     * Allocated with 17 entries on the first computeTileIndex call. Slot 8 is the tile under the
     * actor; moveAndRevert tests slot 12 when moving with negative velX and slot 13 with positive
     * velX.
     */
    int[] tiles;          // tile types around the actor
    /**
     * Head of a linked PathNode list; getPathLength counts only the nodes after this head.
     */
    public PathNode path;
    int kind;
    /**
     * Pixel = posX >> 8 and tile column = pixel / 40; e.g. posX 25600 is pixel 100, tile 2.
     */
    int posX;             // world position — 24.8 fixed-point
    int posY;
    /**
     * Stored shifted left by 8 like posX and negated on each axis whose flip bit is set, by
     * updateOffsets.
     */
    int offsetX;          // frame offsets of the current animation frame
    int offsetY;
    int velX;             // --- position & movement ---
    int velY;
    int accelX;
    int accelY;
    /**
     * Written by the curve movers and turned into posX/posY by syncPositionFromGrid.
     */
    int pixelX;           // pixel-precision position
    int pixelY;
    /**
     * Bit 0 (1) mirrors the sprite and negates offsetX, bit 1 (2) negates offsetY, 0x4 is set by
     * setDone, 0x4000 is read and cleared by consumeFlag16384, 0x10000 makes isJumping true.
     */
    int flags;
    /**
     * For pickups slot 0 is the item id and slot 10 the curve step; for projectiles slot 1 selects
     * the behaviour and slot 2 is the step counter.
     */
    int[] params;         // general purpose parameters (per-type meaning)
    int timer;
    Sprite2 sprite2;      // --- animation & sprite ---
    Sprite2 effectSprite;
    /**
     * Four-int boxes filled by updateBounds; callers use mode 0 for bounds, 1 for hitBox2 and 2
     * for aimPoint. Equal first and third entries are treated as an empty box by several callers.
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];
    int[] aimPoint = new int[4];
    /**
     * -1 by default; while it equals 1, updateProjectile restarts the current animation every
     * frame.
     */
    int loopMode = -1;

    /**
     * The shift binds after the addition, so the result is (pixel + sprite origin) << 8; e.g.
     * pixelX 100 with origin 20 gives 120 << 8 = 30720.
     */
    void syncPositionFromGrid() {
        this.posX = this.pixelX - 0 + Sprite2.getOriginX(1) << 8;
        this.posY = this.pixelY - 0 + Sprite2.getOriginY(1) << 8;
    }

    int getTimer() {
        return this.timer;
    }

    /**
     * Looks up the map tile under the actor, caches it in tiles[8] and returns it. Tiles are 40
     * pixels square, so posY 12800 (pixel 50) falls in row 1.
     */
    int computeTileIndex() {
        if (this.tiles == null) {
            this.tiles = new int[17];
        }
        final int n = (this.posX >> 8) / 40;
        final int n2 = (this.posY >> 8) / 40;
        this.tiles[8] = GameScreen.getTile(n, n2);
        return this.tiles[8];
    }

    boolean isActive() {
        return true;
    }

    /**
     * Reads a per-kind params slot (12 for kind 0, 1 for kind 1, 3 for kinds 27 and 31, 4 for kind
     * 30, 0 for kinds 33, 35 and 36); every other kind gets 100.
     */
    public int getAnimFrame() {
        switch (this.kind) {
            case 0: {
                return this.params[12];
            }
            case 1: {
                return this.params[1];
            }
            case 27: {
                return this.params[3];
            }
            case 30: {
                return this.params[4];
            }
            case 31: {
                return this.params[3];
            }
            case 33: {
                return this.params[0];
            }
            case 35: {
                return this.params[0];
            }
            case 36: {
                return this.params[0];
            }
            default: {
                return 100;
            }
        }
    }

    /**
     * Midpoint of the box's left and right entries; e.g. 10 and 30 give 20. The value is only
     * current if updateBounds ran this frame.
     */
    int getCenterX() {
        return this.bounds[0] + this.bounds[2] >> 1;
    }

    int getCenterY() {
        return this.bounds[1] + this.bounds[3] >> 1;
    }

    /**
     * Kind 2 counts as jumping whatever its flags.
     */
    boolean isJumping() {
        return (this.flags & 0x10000) != 0x0 || this.kind == 2;
    }

    boolean isFalling() {
        return (this.flags & 1) != 0x0;
    }

    /**
     * A null path and a single node both give 0; a three-node list gives 2.
     */
    public int getPathLength() {
        if (this.path == null) {
            return 0;
        }
        int n = 0;
        PathNode path = this.path;
        while (path.next != null) {
            ++n;
            path = path.next;
        }
        return n;
    }

    /**
     * Copies flag bit 0 into draw flag bit 0 so the drawn image follows the actor's facing.
     */
    void updateSpriteFlip() {
        if (this.sprite2 == null) {
            return;
        }
        if ((this.flags & 1) != 0x0) {
            this.sprite2.drawFlags |= 0x1;
        }
        else if ((this.flags & 1) == 0x0) {
            this.sprite2.drawFlags &= ~1;
        }
    }

    boolean isMirrored() {
        return (this.flags & 1) != 0x0;
    }

    /**
     * Returns -1 without a loaded sprite, so frame comparisons elsewhere need no null check. The
     * value indexes animFrameStart in updateOffsets.
     */
    int getCurrentFrame() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? -1 : this.sprite2.getCurrentFrame();
    }

    int getFrameIndex() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? -1 : this.sprite2.getFrameIndex();
    }

    /**
     * Returns 0 without a loaded sprite, so loops over the sequence run zero times.
     */
    int getSequenceLength() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? 0 : this.sprite2.getSequenceLength();
    }

    /**
     * Clamps the frame index to the last valid one; e.g. index 6 in a 6-frame sequence becomes 5.
     * Without a sprite it returns -1.
     */
    int getLastFrame() {
        final int frameIndex = this.getFrameIndex();
        if (frameIndex >= this.getSequenceLength()) {
            return this.getSequenceLength() - 1;
        }
        return frameIndex;
    }

    /**
     * Sums the duration of every frame of the current animation; e.g. frames of 2, 2 and 4 ticks
     * give 8. Without a loaded sprite the length is 0, so the possibly null sprite is never
     * touched and 0 is returned.
     */
    int getTotalDuration() {
        final int lastFrame = this.getCurrentFrame();
        final int lastFrame2 = this.getSequenceLength();
        final Sprite cellUnderneath = this.getCellUnderneath();
        int n = 0;
        for (int i = 0; i < lastFrame2; ++i) {
            n += cellUnderneath.getFrameDuration(lastFrame, i);
        }
        return n;
    }

    /**
     * Passes -1 to setFrame; does nothing when the actor has no sprite.
     */
    void resetSprite() {
        if (this.sprite2 == null) {
            return;
        }
        this.sprite2.setFrame(-1);
    }

    /**
     * Prefers the actor's own sprite and falls back to the shared table indexed by kind, where a
     * negative entry means none. If sprite2 exists but holds no sprite, null is returned without
     * trying the fallback.
     */
    Sprite getCellUnderneath() {
        Sprite cl = null;
        if (this.sprite2 != null) {
            cl = this.sprite2.getSprite();
        }
        else if (GameScreen.spriteIndexByKind[this.kind] >= 0) {
            cl = GameScreen.sprites[GameScreen.spriteIndexByKind[this.kind]];
        }
        return cl;
    }

    /**
     * Clears the nodes after the head through PathNode.clear, then drops the head reference.
     */
    public void clearPath() {
        if (this.path != null && this.path.next != null) {
            this.path.next.clear();
        }
        this.path = null;
    }

    /** Per-frame update of the active effect; drops it once finished. */
    boolean updateMove() {
        // Returns true whenever an effect existed at the start of the call, even on the frame it
        // finishes and is dropped.
        boolean b = false;
        if (this.effect2 != null) {
            this.effect2.update();
            if (this.effect2.isFinished()) {
                this.effect2 = null;
            }
            b = true;
        }
        return b;
    }

    /**
     * Picks the slot holding this kind's id (params[8] for kind 1, params[0] for kinds 22, 27, 30
     * and 31; -1 otherwise). It is true only while a warp is active and its targetId equals that
     * id.
     */
    boolean isWarpReady() {
        int n = -1;
        switch (this.kind) {
            case 31: {
                n = this.params[0];
                break;
            }
            case 27: {
                n = this.params[0];
                break;
            }
            case 30: {
                n = this.params[0];
                break;
            }
            case 1: {
                n = this.params[8];
                break;
            }
            case 22: {
                n = this.params[0];
                break;
            }
        }
        return GameScreen.activeWarp != null && GameScreen.activeWarp.isActive() && n == GameScreen.activeWarp.targetId;
    }

    /** Return first colliding unit of another group, or null */
    Actor findCollidingUnit() {
        // This actor's own box comes from mode 0 (bounds), while other actors are tested by their
        // mode-2 box (aimPoint).
        this.updateBounds(0);
        if (GameScreen.isEmptyBox(this.bounds)) {
            return null;
        }
        // Returns the first hit in array order, so when several actors overlap the lowest index
        // wins.
        for (int i = 0; i < GameScreen.actorCount; ++i) {
            final Actor actor = GameScreen.actors[i];
            // Same-group actors, this one included if it is in the list, are never tested.
            if (this.groupId != actor.groupId) {
                actor.updateBounds(2);
                if (!GameScreen.isEmptyBox(actor.aimPoint) && GameScreen.intersects(this.bounds, actor.aimPoint)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** Check if this unit overlaps any unit of another group */
    boolean hasCollision() {
        return this.findCollidingUnit() != null;
    }

    /** Check if this actor overlaps an active kind-2 object or a kind-108 object. */
    boolean hitsAttacker() {
        this.updateBounds(0);
        if (GameScreen.isEmptyBox(this.bounds)) {
            return false;
        }
        // Null slots in the object table are skipped.
        for (int i = 0; i < GameScreen.objectCount; ++i) {
            final Actor actor = GameScreen.objects[i];
            if (actor != null) {
                if (actor.kind == 2 && actor.state == 1) {
                    // An active kind-2 object whose params[0] is 2 ends the scan at once with the
                    // canStackOn result, even if later objects would overlap.
                    if (actor.params[0] == 2) {
                        return this.canStackOn(actor);
                    }
                    // A hit moves the object from state 1 to 2, so each such object is reported at
                    // most once while active.
                    if (GameScreen.actorIntersects(actor, this.bounds)) {
                        actor.state = 2;
                        return true;
                    }
                }
                else {
                    if (actor.kind == 108) {
                        if (GameScreen.intersects(actor.bounds, this.bounds)) {
                            return true;
                        }
                        continue;
                    }
                }
            }
        }
        return false;
    }

    boolean isMover() {
        return this.kind == 31 || this.kind == 27;
    }

    /**
     * True only at two exact moments: kind 31 in state 17 showing animation 25 with frame index
     * below the sequence length, or kind 27 in state 18 showing animation 64.
     */
    boolean canCarry() {
        return (this.kind == 31 && this.state == 17 && this.getCurrentFrame() == 25 && this.getSequenceLength() > this.getFrameIndex()) || (this.kind == 27 && this.state == 18 && this.getCurrentFrame() == 64);
    }

    /**
     * Test-and-clear of bit 0x4000: returns true once, then false until the bit is set again.
     */
    boolean consumeFlag16384() {
        if ((this.flags & 0x4000) != 0x0) {
            this.clearFlag(16384);
            return true;
        }
        return false;
    }

    /**
     * Turns the current frame's sprite offset into fixed point and negates it on flipped axes;
     * e.g. an x offset of 3 px becomes 768, or -768 when flag bit 0 is set.
     */
    void updateOffsets() {
        // Both -1 results mean no sprite is loaded; the return guards the array access below.
        if (this.getCurrentFrame() < 0 || this.getLastFrame() < 0) {
            return;
        }
        // animFrameStart gives the first global frame of the animation; adding the clamped index
        // gives the absolute frame number.
        final int n = this.sprite2.getSprite().animFrameStart[this.getCurrentFrame()] + this.getLastFrame();
        this.offsetX = this.sprite2.getSprite().getFrameOffsetX(n) << 8;
        if ((this.flags & 1) != 0x0) {
            this.offsetX = -this.offsetX;
        }
        this.offsetY = this.sprite2.getSprite().getFrameOffsetY(n) << 8;
        if ((this.flags & 2) != 0x0) {
            this.offsetY = -this.offsetY;
        }
    }

    public void resetMovement() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Acceleration is added to velocity before velocity moves the position. In slow motion both
     * terms are divided by slowMotionFactor; e.g. factor 2 with velX 512 moves 256, one pixel.
     * Integer division drops small values, so accelX 1 at factor 2 adds nothing.
     */
    void applyVelocity() {
        if (GameScreen.isSlowMotion) {
            this.velX += this.accelX / GameScreen.slowMotionFactor;
            this.velY += this.accelY / GameScreen.slowMotionFactor;
            this.posX += this.velX / GameScreen.slowMotionFactor;
            this.posY += this.velY / GameScreen.slowMotionFactor;
        }
        else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // Acceleration acts for one step only; callers must set it again every frame.
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Moves one step, refreshes tiles through snapToGrid and restores the old position if the tile
     * on the side of horizontal travel blocks. The new velocity is kept either way. Returns true
     * when the move stands.
     */
    boolean moveAndRevert() {
        final int posX = this.posX;
        final int ok = this.posY;
        this.applyVelocity();
        this.snapToGrid(true);
        // Vertical motion alone never causes a revert; only tiles[12] (negative velX) and
        // tiles[13] (positive velX) are tested.
        final boolean b = this.velX < 0 && this.isBlocking(this.tiles[12]);
        final boolean b2 = this.velX > 0 && this.isBlocking(this.tiles[13]);
        if (b || b2) {
            this.posX = posX;
            this.posY = ok;
            return false;
        }
        return true;
    }

    public boolean canAct() {
        // An actor on a special tile never acts, whatever its kind; kinds not listed below always
        // can.
        if (isSpecialType(this.computeTileIndex())) {
            return false;
        }
        switch (this.kind) {
            case 0: {
                if (this.params[16] == 0) {
                    return false;
                }
                // For kind 0 the animation tested is the player's, not this actor's.
                final int frame = GameScreen.player.getCurrentFrame();
                // Kind 0 is blocked in a fixed list of states, during player animations 13–17,
                // 53–55, 67 and 113, and while a partner is attached.
                return this.state != 20 && this.state != 21 && this.state != 45 && this.state != 34 && this.state != 46 && this.state != 47 && this.state != 48 && this.state != 49 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 44 && this.state != 43 && this.state != 50 && this.state != 51 && this.state != 52 && this.state != 53 && this.state != 54 && this.state != 27 && (frame < 13 || frame > 17) && (frame < 53 || frame > 55) && frame != 113 && frame != 67 && this.partner == null;
            }
            case 27: {
                return this.params[5] != 0;
            }
            case 4: {
                // params[0] indexes itemTypes. Type 37 acts only for monster types; type 35 acts
                // only in animations 0, 3, 4, 10, 11 or 12.
                final int itemType = GameScreen.itemTypes[this.params[0]];
                return itemType == 36 || itemType == 15 || itemType == 20 || (itemType == 37 && this.isMonsterType()) || (itemType == 35 && (this.getCurrentFrame() == 0 || this.getCurrentFrame() == 3 || this.getCurrentFrame() == 4 || this.getCurrentFrame() == 10 || this.getCurrentFrame() == 11 || this.getCurrentFrame() == 12));
            }
            case 33: {
                return this.isInactive() || this.isMonsterType();
            }
            case 30: {
                return this.params[6] != 0 && this.state != 10 && this.state != 11 && this.state != 12;
            }
            case 31: {
                return this.params[5] != 0 && !this.isCarrying();
            }
            case 22: {
                return this.params[5] != 0 && this.state != 10 && this.state != 27;
            }
            default: {
                return true;
            }
        }
    }

    void setDone() {
        this.params[34] = 1;
        this.flags |= 0x4;
    }

    /**
     * Averages entries 1 and 3; for boxes laid out as getCenterY reads them, this is the vertical
     * midpoint.
     */
    int midX(final int[] array) {
        return array[1] + array[3] >> 1;
    }

    /** Hits every overlapping actor of another group. */
    void alertNeighbors(final int n, final int n2, final boolean b) {
        // An actor showing animation 64 never hits anything.
        if (this.getCurrentFrame() == 64) {
            return;
        }
        this.updateBounds(0);
        // Equal left and right edges mean no hit area this frame.
        if (this.bounds[0] == this.bounds[2]) {
            return;
        }
        for (int i = 0; i < GameScreen.actorCount; ++i) {
            if (this.groupId == GameScreen.actors[i].groupId) {
                continue;
            }
            // Kind 0 actors are hit only when b is true.
            if (!b && GameScreen.actors[i].kind == 0) {
                continue;
            }
            // Kind 22 is never hit. While this actor shows animation 60 or 49, only kind 0 can be
            // hit.
            if (GameScreen.actors[i].kind != 22 && (this.getCurrentFrame() != 60 && this.getCurrentFrame() != 49 || GameScreen.actors[i].kind == 0)) {
                if (!isDefeated(GameScreen.actors[i])) {
                    // Mode 1 tests against the target's hitBox2 and any other mode against its
                    // bounds; both pass n, n2 and 12 to interact.
                    if (n2 == 1) {
                        GameScreen.actors[i].updateBounds(1);
                        if (GameScreen.intersects(this.bounds, GameScreen.actors[i].hitBox2)) {
                            this.interact(GameScreen.actors[i], n, n2, 0, 0, 12);
                        }
                    }
                    else {
                        GameScreen.actors[i].updateBounds(0);
                        if (GameScreen.intersects(this.bounds, GameScreen.actors[i].bounds)) {
                            this.interact(GameScreen.actors[i], n, n2, 0, 0, 12);
                        }
                    }
                }
            }
        }
    }

    /** Walks the tiles on the line between two fixed-point points; true when a tile blocks it. */
    public boolean isLineBlocked(final int fromX, final int fromY, final int toX, final int toY, final int mode) {
        // Endpoints become 40-pixel tile coordinates; e.g. fromX 12800 is pixel 50, tile 1.
        int tileX = (fromX >> 8) / 40;
        final int endTileX = (toX >> 8) / 40;
        int tileY = (fromY >> 8) / 40;
        final int endTileY = (toY >> 8) / 40;
        int dx = endTileX - tileX;
        int dy = endTileY - tileY;
        int stepX;
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        }
        else {
            stepX = 1;
        }
        int stepY;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        }
        else {
            stepY = 1;
        }
        // Steps along the longer axis and moves the shorter one when the error, which starts at
        // half the long distance, exceeds it. E.g. dx 4, dy 2 from (0,0) tests (0,0), (1,0),
        // (2,1), (3,1).
        if (dx > dy) {
            int error = dx >> 1;
            // The start tile is tested but the end tile never is, and identical start and end
            // tiles return false without any test.
            while (tileX != endTileX) {
                if (this.checkTile(mode, tileX, tileY)) {
                    return true;
                }
                // With mode 2 or above only the starting tile is tested before returning.
                if (mode >= 2) {
                    return false;
                }
                tileX += stepX;
                error += dy;
                if (error > dx) {
                    tileY += stepY;
                    error -= dx;
                }
            }
        }
        else {
            int error = dy >> 1;
            while (tileY != endTileY) {
                if (this.checkTile(mode, tileX, tileY)) {
                    return true;
                }
                if (mode >= 2) {
                    return false;
                }
                tileY += stepY;
                error += dx;
                if (error > dy) {
                    tileX += stepX;
                    error -= dy;
                }
            }
        }
        return false;
    }

    /**
     * Sets bit 0x10 and clears bits 8 and 4 on the child; the child reference itself is kept.
     */
    void releaseChild() {
        if (this.child != null) {
            this.child.flags |= 0x10;
            this.child.flags &= ~8;
            this.child.flags &= ~4;
        }
    }

    public void updatePickup() {
        switch (this.state) {
            case 0: {
                this.updateBounds(0);
                final int[] playerBox = GameScreen.player.hitBox2;
                // When the player uses its full hit box and this pickup has group -1, hitBox
                // replaces hitBox2 for the overlap test.
                final int[] box = GameScreen.player.usesFullHitBox() && this.groupId == -1 ? GameScreen.player.hitBox : playerBox;
                // Player states 20 and 21 never collect.
                if (GameScreen.intersects(this.bounds, box) && GameScreen.player.state != 20 && GameScreen.player.state != 21) {
                    // When getItemCount is positive the item is used only on key 16416; otherwise
                    // addItem runs at once on touch.
                    if (this.getItemCount(this.params[0]) > 0) {
                        // While the player's params[11] is positive nothing happens. The break
                        // also skips the lifetime countdown below for this frame.
                        if (GameScreen.player.params[11] > 0) {
                            break;
                        }
                        // Without the key held (item 16 needs none), or while the player is
                        // already in state 85, only a hint is offered.
                        if (!GameScreen.isKeyHeld(16416) && this.params[0] != 16 || GameScreen.player.state == 85) {
                            // Hint 28 is claimed only if no hint is set, and released only if it
                            // is still 28, so other hints are never overwritten.
                            if (GameScreen.player.hintId == -1) {
                                GameScreen.player.hintId = 28;
                            }
                            if (this.tryShowHint(161, GameScreen.player.posX, GameScreen.player.posY)) {
                                this.onHintShown();
                            }
                        }
                        else {
                            this.useItem(this.params[0]);
                            this.showItemMessage(this.params[0]);
                            this.state = 1;
                            this.timer = 100;
                            // The key is released so the same press is not read twice. State 85
                            // sends later touches to the hint branch until the player leaves it.
                            GameScreen.releaseKey(16416);
                            GameScreen.player.setState(85);
                            if (GameScreen.player.hintId == 28) {
                                GameScreen.player.hintId = -1;
                            }
                            this.releaseChild();
                        }
                    }
                    else {
                        addItem(this.params[0]);
                        this.showItemMessage(this.params[0]);
                        this.state = 1;
                        this.timer = 100;
                    }
                }
                else {
                    if (GameScreen.player.hintId == 28) {
                        GameScreen.player.hintId = -1;
                    }
                    this.releaseChild();
                }
                // With params[1] equal to 1 the pickup expires: params[2] counts down once per
                // state-0 frame and at zero the pickup moves to state 3.
                if (this.params[1] == 1 && --this.params[2] <= 0) {
                    this.state = 3;
                    if (GameScreen.player.hintId == 28) {
                        GameScreen.player.hintId = -1;
                    }
                }
                break;
            }
            case 1: {
                // The effect starts only on the first flight step.
                if (this.params[10] == 0) {
                    this.playEffect(this.params[13], false);
                }
                this.params[10]++;
                // Each step restarts the curve from the position reached last step, through
                // params[8..9] towards params[6..7]. t grows by curveScale/8, so the flight ends
                // after 8 steps.
                MathUtil.bezier(this.pixelX, this.pixelY, this.params[8], this.params[9], this.params[6], this.params[7], this.params[10] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.curveX;
                this.pixelY = MathUtil.curveY;
                this.syncPositionFromGrid();
                if (this.params[10] >= 8) {
                    this.state = 3;
                }
                break;
            }
            case 2: {
                this.params[10]++;
                // Unlike state 1, the start point params[4..5] stays fixed. params[3] equal to 1
                // treats the curve as pixel coordinates; otherwise toFixed converts it straight
                // into posX/posY.
                MathUtil.bezier(this.params[4], this.params[5], this.params[8], this.params[9], this.params[6], this.params[7], this.params[10] * MathUtil.curveScale / 8);
                if (this.params[3] == 1) {
                    this.pixelX = MathUtil.curveX;
                    this.pixelY = MathUtil.curveY;
                    this.syncPositionFromGrid();
                }
                else {
                    this.posX = MathUtil.toFixed(MathUtil.curveX);
                    this.posY = MathUtil.toFixed(MathUtil.curveY);
                }
                if (this.params[10] >= 8) {
                    // Returns to waiting with the step counter cleared so the curve can run again,
                    // and with timer set to 20.
                    this.state = 0;
                    this.timer = 20;
                    this.params[10] = 0;
                }
                break;
            }
            case 3: {
                this.destroy();
                break;
            }
            default: {
                break;
            }
        }
    }

    public boolean isSpecialItem() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public boolean isSpecialItemReady() {
        // effectSprite is read only for items 22 and 23.
        return this.isSpecialItem() && this.effectSprite.getCurrentFrame() == 10;
    }

    void updateProjectile() {
        // params[1] selects the behaviour and for most cases is also the animation id. Curve-based
        // cases use params[2] as the step counter.
        switch (this.params[1]) {
            case 5:
            case 9:
            case 10: {
                // Straight shots hit other groups with 20 in mode 1 and are removed once their hit
                // box leaves the view.
                this.setAnimation(this.params[1], -1);
                this.alertNeighbors(20, 1, true);
                if (!GameScreen.intersects(this.hitBox, GameScreen.viewBounds)) {
                    this.destroy();
                }
                break;
            }
            case 11: {
                this.alertNeighbors(50, 6, true);
                break;
            }
            case 16:
            case 17:
            case 32:
            case 36: {
                // Restarts the animation by clearing it and setting the same id again.
                if (this.loopMode == 1) {
                    final int frame = this.getCurrentFrame();
                    this.setAnimation(-1, -1);
                    this.setAnimation(frame, -1);
                }
                // After 8 curve steps the projectile takes its landing id and animation: 17 to 19,
                // 16 to 18, 32 to 33, 36 to 37.
                if (this.params[2] > 8) {
                    if (this.params[1] == 17) {
                        this.params[1] = 19;
                        this.setAnimation(19, 1);
                        break;
                    }
                    if (this.params[1] == 16) {
                        this.params[1] = 18;
                        this.setAnimation(18, 1);
                        break;
                    }
                    if (this.params[1] == 32) {
                        this.params[1] = 33;
                        this.setAnimation(33, 1);
                        break;
                    }
                    if (this.params[1] == 36) {
                        this.params[1] = 37;
                        this.setAnimation(37, 1);
                    }
                    break;
                }
                // Curve points are kept in map units and converted with toWorldX/Y every step; t =
                // params[2] * curveScale / 8.
                MathUtil.bezier(GameScreen.toWorldX(this.params[4]), GameScreen.toWorldY(this.params[5]), GameScreen.toWorldX(this.params[6]), GameScreen.toWorldY(this.params[7]), GameScreen.toWorldX(this.params[8]), GameScreen.toWorldY(this.params[9]), this.params[2] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.curveX;
                this.pixelY = MathUtil.curveY;
                this.syncPositionFromGrid();
                this.params[2]++;
                break;
            }
            case 18:
            case 19: {
                // A landed projectile stays until its animation ends, then bursts with effect 15.
                // Meanwhile a free player touching it gets hint 84, and key 524288 puts the player
                // in state 42 and removes it.
                if (this.sprite2.isFinished()) {
                    GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 15);
                    this.destroy();
                    this.releaseChild();
                    break;
                }
                if (GameScreen.intersects(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.grabbed == null && GameScreen.player.partner == null) {
                    if (this.tryShowHint(84, GameScreen.player.posX, GameScreen.player.posY)) {
                        this.onHintShown();
                    }
                    if (GameScreen.isKeyTriggered(524288)) {
                        GameScreen.player.setState(42);
                        this.destroy();
                        this.releaseChild();
                    }
                }
                break;
            }
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30: {
                // shift the trail history (triples from params[10]) by one slot
                for (int i = 4; i != 0; i--) {
                    // Slots 10, 13, 16, 19 and 22 hold five (age, x, y) triples. Copying from i =
                    // 4 down to 1 moves each triple one slot older without overwriting unread
                    // data. Ages grow by one per shift and stop at 22.
                    final int base = i * 3 + 10;
                    this.params[base + 0] = this.params[base - 3 + 0];
                    this.params[base + 0]++;
                    if (this.params[base + 0] >= 22) {
                        this.params[base + 0] = 22;
                    }
                    this.params[base + 1] = this.params[base - 3 + 1];
                    this.params[base + 2] = this.params[base - 3 + 2];
                }
                // Moves while params[2] is at most 20 and the player's bounds are not touched;
                // otherwise it bursts with effect 14 and is removed.
                if (this.params[2] <= 20 && !GameScreen.intersects(GameScreen.player.bounds, this.hitBox)) {
                    // A negative counter is a velocity-driven lead-in that rises by two per frame.
                    // Velocity is zeroed only when the first increment lands on 0; e.g. from -3
                    // the counter reaches -1, then the next frame zeroes velocity and leaves 1.
                    if (this.params[2] < 0) {
                        this.applyVelocity();
                        this.params[2]++;
                        if (this.params[2] == 0) {
                            this.velX = 0;
                            this.velY = 0;
                        }
                        this.params[2]++;
                        break;
                    }
                    MathUtil.bezier(GameScreen.toWorldX(this.params[4]), GameScreen.toWorldY(this.params[5]), GameScreen.toWorldX(this.params[6]), GameScreen.toWorldY(this.params[7]), GameScreen.toWorldX(this.params[8]), GameScreen.toWorldY(this.params[9]), this.params[2] * MathUtil.curveScale / 20);
                    this.pixelX = MathUtil.curveX;
                    this.pixelY = MathUtil.curveY;
                    this.syncPositionFromGrid();
                    // The newest trail entry gets age 20 and the current fixed-point position.
                    this.params[10] = 20;
                    this.params[11] = this.posX;
                    this.params[12] = this.posY;
                    // In this phase velX counts frames. Once it passes 3, velY grows by one per
                    // frame up to 4, so each frame adds 1 to 4 to params[2] and the projectile
                    // speeds up along the curve.
                    this.velX++;
                    if (this.velX > 3) {
                        this.velY++;
                        if (this.velY >= 4) {
                            this.velY = 4;
                        }
                    }
                    if (this.velY <= 0) {
                        this.velY = 1;
                    }
                    this.params[2] += this.velY;
                    if (this.params[2] <= 10) {
                        // Up to step 10 the heading follows the first control leg; after that it
                        // uses the direction from the current position to params[8..9]. Either way
                        // one of the directional animations from 23 is chosen.
                        this.sprite2.setAnimation(this.directionFromAngle(MathUtil.angleOf(this.params[6] - this.params[4], this.params[7] - this.params[5])) + 23, -1);
                        break;
                    }
                    this.sprite2.setAnimation(this.directionFromAngle(MathUtil.angleOf(this.params[8] - this.posX, this.params[9] - this.posY)) + 23, -1);
                    break;
                }
                GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 14);
                this.destroy();
                break;
            }
            // These ids need no per-frame logic; they are removed only by updateEffect's
            // finished-animation check.
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50: {
                break;
            }
            case 37: {
                // Removed with effect 38 once its animation ends.
                if (this.sprite2.isFinished()) {
                    GameScreen.spawnEffect(this.posX, this.posY, -1, false, true, false, 38);
                    this.destroy();
                }
                break;
            }
            case 41:
            case 52: {
                // Area hit: every actor, of any group, whose hitBox2 overlaps gets interact with
                // 50 in mode 3.
                this.updateBounds(0);
                if (this.bounds[0] != this.bounds[2]) {
                    for (int i = 0; i < GameScreen.actorCount; i++) {
                        GameScreen.actors[i].updateBounds(1);
                        if (GameScreen.intersects(this.bounds, GameScreen.actors[i].hitBox2)) {
                            this.interact(GameScreen.actors[i], 50, 3, 0, 0, 3);
                        }
                    }
                }
                break;
            }
            case 43:
            case 59:
            case 61: {
                if (this.loopMode == 1) {
                    final int frame = this.getCurrentFrame();
                    this.setAnimation(-1, -1);
                    this.setAnimation(frame, -1);
                }
                // Unlike cases 16–36, the curve points here go to bezier without toWorld
                // conversion.
                MathUtil.bezier(this.params[4], this.params[5], this.params[6], this.params[7], this.params[8], this.params[9], this.params[2] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.curveX;
                this.pixelY = MathUtil.curveY;
                this.syncPositionFromGrid();
                this.params[2]++;
                // After 8 steps, 59 switches to animation 60, while 61 and 43 burst with effect 49
                // and are removed.
                if (this.params[2] > 8) {
                    if (this.params[1] == 59) {
                        this.params[1] = 60;
                        this.setAnimation(60, 1);
                        break;
                    }
                    if (this.params[1] == 61) {
                        GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 49);
                        this.destroy();
                        break;
                    }
                    if (this.params[1] == 43) {
                        GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 49);
                        this.destroy();
                    }
                }
                break;
            }
            case 46: {
                // x is pinned to params[4] while velocity moves it. A non-negative counter
                // switches to animation 48 when the counter reaches 8, the ninth frame from 0. A
                // negative counter makes params[4] slide 8 lower every frame.
                this.pixelX = this.params[4];
                this.syncPositionFromGrid();
                this.applyVelocity();
                if (this.params[2] >= 0) {
                    if (this.params[2]++ >= 8) {
                        this.params[1] = 48;
                        this.setAnimation(48, 1);
                    }
                }
                else {
                    this.params[4] -= 8;
                }
                // Touching the player's hitBox2 ends it with effect 49.
                if (GameScreen.intersects(this.hitBox, GameScreen.player.hitBox2)) {
                    GameScreen.spawnEffect(this.posX, this.posY, -1, false, true, false, 49);
                    this.destroy();
                    break;
                }
                // Stays while posX is at least viewBounds[0] and posY at most viewBounds[3];
                // crossing either limit removes it.
                if (this.posX >= GameScreen.viewBounds[0] && this.posY <= GameScreen.viewBounds[3]) {
                    break;
                }
                this.destroy();
                break;
            }
            case 48: {
                this.pixelX = this.params[4];
                this.params[4] -= 4;
                this.syncPositionFromGrid();
                if (this.sprite2.isFinished()) {
                    // When animation 48 ends, case 46 resumes with a negative counter, so from
                    // then on it only slides. It copies the player's timer and halves velY.
                    this.params[2] = -1;
                    this.params[1] = 46;
                    this.setAnimation(46, 1);
                    this.timer = GameScreen.player.timer;
                    this.velY >>= 1;
                }
                break;
            }
            case 49: {
                // Stationary hazard: every frame it overlaps the player it calls interact and
                // damage(5).
                this.velX = 0;
                this.velY = 0;
                this.updateBounds(0);
                if (this.bounds[0] != this.bounds[2] && GameScreen.intersects(this.bounds, GameScreen.player.bounds)) {
                    this.interact(GameScreen.player, 50, 3, 0, 0, 3);
                    GameScreen.player.damage(5);
                }
                break;
            }
            case 56: {
                // fade in over twice the sequence length
                final int steps = this.sprite2.getSequenceLength() << 1;
                final int alpha = GameScreen.fadeAlpha;
                // E.g. a 5-frame sequence gives 10 steps and adds 25 per frame, clamped at 255.
                // Integer division makes the step 0 for sequences longer than 127 frames.
                GameScreen.fadeAlpha = 255 / steps + alpha;
                if (GameScreen.fadeAlpha >= 255) {
                    GameScreen.fadeAlpha = 255;
                }
                if (this.sprite2.isFinished()) {
                    this.destroy();
                }
                break;
            }
            default: {
                // Unlisted ids hit other groups, kind 0 included, with 50 in mode 3.
                this.alertNeighbors(50, 3, true);
                break;
            }
        }
    }

    void updateDecoration() {}

    /**
     * params[0] selects the handler: 3 runs projectile logic, 5 is removed once off-screen and 27
     * runs updateDecoration, which does nothing.
     */
    void updateEffect() {
        switch (this.params[0]) {
            case 3: {
                this.updateProjectile();
                break;
            }
            case 5: {
                if (!GameScreen.intersects(this.hitBox, GameScreen.viewBounds)) {
                    this.destroy();
                }
                break;
            }
            case 27: {
                this.updateDecoration();
                break;
            }
            default: {
                break;
            }
        }
        // Runs every frame after the dispatch, so any effect whose sprite is missing or finished
        // is destroyed, projectiles included.
        if (this.sprite2 == null || this.sprite2.isFinished()) {
            this.destroy();
        }
    }
}
