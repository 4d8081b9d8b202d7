/*
 * Holds the per-object state of the game world and advances one actor per call, for pickups,
 * projectiles, hazards, camera zones and timed traps. Position, velocity and acceleration are
 * fixed-point with 8 fractional bits, and the generic stats array changes meaning with type, state
 * or stats[0]/stats[1]. Methods share static data in GameEngine (objects, spriteList, player,
 * cameraBounds) and in MathUtil. MathUtil.moveStep hands back its result through resultX/resultY,
 * so those are read right after each call. Each box is read right after its updateBox call: 0
 * fills bodyBox, 1 bounds, 2 attackBox and 4 hitBox.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
    /**
     * When set, resolveCollisions clips against mergedBox, which grows with every actor's hitBox
     * merged into it, instead of against this actor's hitBox alone.
     */
    static boolean useMergedBox;
    /**
     * Number of valid entries at the front of activeIndices; resolveCollisions reads only that
     * many.
     */
    static int activeCount = 0;
    /**
     * Indices into GameEngine.hudItems, shared by all actors; room for 500 entries.
     */
    static short[] activeIndices = new short[500];
    /**
     * Shared by all actors and replaced by the array that GameEngine.mergeBoxes returns.
     */
    static int[] mergedBox = new int[4];
    /**
     * Meaning depends on type; updateItem and updateCycle each switch on it with their own
     * numbering.
     */
    int state;
    Emitter stateAnim;
    int groupId;
    Effect animation;
    Actor linkedActor;
    Actor partner;
    /**
     * Filled by updateGridPosition; moveWithCollision tests slot 12 when moving toward negative x
     * and slot 13 when moving toward positive x.
     */
    int[] neighborTiles;
    public PathNode path;
    int type;
    /**
     * posX through accelY carry 8 fractional bits; >> 8 turns them into pixels, as in lineHitsTile
     * and updateTargets.
     */
    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int velX;
    int velY;
    int accelX;
    int accelY;
    /**
     * Written from MathUtil results during scripted moves, and restorePos is always called right
     * after they change.
     */
    int screenX;
    int screenY;
    /**
     * Bit 1 mirrors offsetX and bit 2 mirrors offsetY; bit 64 makes a hudItems entry take part in
     * resolveCollisions; bit 0x4000 is a one-shot signal consumed by clearFlagIfSet.
     */
    int flags;
    /**
     * Slots are reused per type: for example type 1 keeps its script id in slot 8, types
     * 22/27/30/31 in slot 0, and updateCycle keeps its mode in slot 5 and its countdown in slot 8.
     */
    int[] stats;
    int timer;
    Emitter animator;
    int[] hitBox = new int[4];
    int[] bounds = new int[4];
    int[] bodyBox = new int[4];
    int[] attackBox = new int[4];
    /**
     * Starts at -1; when it is 1, several updateAction branches restart the current animation
     * track every frame.
     */
    int lastHitId = -1;

    /**
     * The animator's current sequence wins; otherwise the type's shared sprite is looked up
     * through spriteIndex, and a negative index means no sprite, giving null.
     */
    Drawable currentFrame() {
        if (this.animator != null) {
            return this.animator.getSequence();
        }
        if (GameEngine.spriteIndex[this.type] >= 0) {
            return GameEngine.spritePool[GameEngine.spriteIndex[this.type]];
        }
        return null;
    }

    /**
     * Empties the node list, if there is one, before dropping the reference; with no path it does
     * nothing.
     */
    public void clearPath() {
        if (this.path != null) {
            if (this.path.nodes != null) {
                this.path.nodes.clear();
            }
            this.path = null;
        }
    }

    /**
     * Returns true whenever an effect existed this frame, even one that finished and was cleared
     * just now; it returns false only when there was none. The effect updates before the finish
     * test, so its last frame still runs.
     */
    boolean updateEffect() {
        if (animation == null) {
            return false;
        }
        animation.update();
        if (animation.isFinished()) {
            animation = null;
        }
        return true;
    }

    /**
     * Chooses which stats slot holds the script id for this type; other types use -1. The result
     * is true only while an event is running with that id.
     */
    boolean isHighlighted() {
        int scriptId;
        switch (this.type) {
            case 1:
                scriptId = this.stats[8];
                break;
            case 22:
            case 27:
            case 30:
            case 31:
                scriptId = this.stats[0];
                break;
            default:
                scriptId = -1;
                break;
        }
        return GameEngine.activeEvent != null && GameEngine.activeEvent.isRunning() && scriptId == GameEngine.activeEvent.scriptId;
    }

    /**
     * Returns the first object in GameEngine.objects, in index order, from another group whose
     * attack box overlaps this body box. Actors of the same groupId, this one included, are never
     * returned. An empty body box means no target.
     */
    Actor getAttackTarget() {
        updateBox(0);
        if (GameEngine.isEmptyBox(this.bodyBox)) {
            return null;
        }
        Actor other;
        for (int i = 0; i < GameEngine.objectCount; i++) {
            other = GameEngine.objects[i];
            if (this.groupId != other.groupId) {
                other.updateBox(2);
                if (!GameEngine.isEmptyBox(other.attackBox) && GameEngine.boxesOverlap(this.bodyBox, other.attackBox)) {
                    return other;
                }
            }
        }
        return null;
    }

    boolean hasAttackTarget() {
        return getAttackTarget() != null;
    }

    /**
     * Scans spriteList for the first matching sprite. A type 2 sprite in state 1 whose stats[0] is
     * 2 hands the whole result to checkHit and ends the scan even if that check fails. Any other
     * type 2 sprite in state 1 that overlaps is switched to state 2. An overlapping type 108
     * sprite gives true and is left unchanged.
     */
    boolean tryStrike() {
        updateBox(0);
        if (GameEngine.isEmptyBox(this.bodyBox)) {
            return false;
        }
        Actor other;
        for (int i = 0; i < GameEngine.spriteCount; i++) {
            other = GameEngine.spriteList[i];
            if (other != null) {
                if (other.type == 2 && other.state == 1) {
                    if (other.stats[0] == 2) {
                        return checkHit(other);
                    }
                    if (GameEngine.actorOverlaps(other, this.bodyBox)) {
                        other.state = 2;
                        return true;
                    }
                } else if (other.type == 108) {
                    if (GameEngine.boxesOverlap(other.bodyBox, this.bodyBox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    boolean isChaserType() {
        return this.type == 31 || this.type == 27;
    }

    /**
     * Type 31 counts only after its hit frame in state 17 on tile 25; type 27 counts for the whole
     * of state 18 on tile 64.
     */
    boolean isAttackFrame() {
        if (this.type == 31) {
            if (this.state == 17 && getTileX() == 25 && getFrame() > getHitFrame()) {
                return true;
            }
        } else if (this.type == 27 && this.state == 18 && getTileX() == 64) {
            return true;
        }
        return false;
    }

    /**
     * 0x4000 and 16384 are the same bit, so this tests and clears it in one step. The result is
     * true only on the first call after the bit was set.
     */
    boolean clearFlagIfSet() {
        if ((this.flags & 0x4000) == 0) {
            return false;
        }
        clearFlag(16384);
        return true;
    }

    /**
     * The frame entry is frameStarts[tile] + row. For example, frameStarts[3] = 10 with row 2
     * gives entry 12, and a row width of 5 becomes offsetX 5 << 8 = 1280, or -1280 when flag bit 1
     * is set. Nothing changes while either index is negative.
     */
    void updateOffsets() {
        if (getTileX() >= 0 && getClampedTileY() >= 0) {
            int off = this.animator.getSequence().frameStarts[getTileX()] + getClampedTileY();
            this.offsetX = this.animator.getSequence().rowWidth(off) << 8;
            if ((this.flags & 1) != 0) {
                this.offsetX = -this.offsetX;
            }
            this.offsetY = this.animator.getSequence().rowHeight(off) << 8;
            if ((this.flags & 2) != 0) {
                this.offsetY = -this.offsetY;
            }
        }
    }

    public void resetMotion() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Velocity is updated before position, so this frame's move already uses the new velocity.
     * While isFirstRun, both terms are divided by speedMultiplier with integer truncation toward
     * zero: accelX 5 with multiplier 2 adds 2. Acceleration lasts only one frame because it is
     * cleared at the end, so callers must set it again every frame.
     */
    void applyMotion() {
        if (GameEngine.isFirstRun) {
            this.velX += this.accelX / GameEngine.speedMultiplier;
            this.velY += this.accelY / GameEngine.speedMultiplier;
            this.posX += this.velX / GameEngine.speedMultiplier;
            this.posY += this.velY / GameEngine.speedMultiplier;
        } else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Moves first, then tests only the neighbor tile on the side the actor is heading. When
     * blocked, both coordinates return to the saved values but velocity is kept, and the result is
     * false.
     */
    boolean moveWithCollision() {
        boolean blockLeft;
        boolean blockRight;
        boolean ret = true;
        int _x = this.posX;
        int _y = this.posY;
        applyMotion();
        updateGridPosition(true);
        if (this.velX >= 0 || !isBlocked(this.neighborTiles[12])) {
            blockLeft = false;
        } else {
            blockLeft = true;
        }
        if (this.velX <= 0 || !isBlocked(this.neighborTiles[13])) {
            blockRight = false;
        } else {
            blockRight = true;
        }
        if (blockLeft || blockRight) {
            this.posX = _x;
            this.posY = _y;
            ret = false;
        }
        return ret;
    }

    /**
     * The immunity check comes before every per-type rule. Type 0 also checks the player's current
     * tile, not its own, so a listed player tile or a set partner makes it invulnerable. Type 4
     * decides by GameEngine.itemKinds of stats[0], and types not listed are always vulnerable.
     */
    public boolean isVulnerable() {
        if (isImmuneTo(getDamageType())) {
            return false;
        }
        switch (this.type) {
            case 0: {
                if (this.stats[16] == 0) {
                    return false;
                }
                int playerAnim = GameEngine.player.getTileX();
                return this.state != 20 && this.state != 21 && this.state != 45 && this.state != 34 && this.state != 46
                        && this.state != 47 && this.state != 48 && this.state != 49 && this.state != 86 && this.state != 87
                        && this.state != 88 && this.state != 44 && this.state != 43 && this.state != 50 && this.state != 51
                        && this.state != 52 && this.state != 53 && this.state != 54 && this.state != 27
                        && !(playerAnim >= 13 && playerAnim <= 17) && !(playerAnim >= 53 && playerAnim <= 55)
                        && playerAnim != 113 && playerAnim != 67 && this.partner == null;
            }
            case 4: {
                int kind = GameEngine.itemKinds[this.stats[0]];
                if (kind == 36 || kind == 15 || kind == 20) {
                    return true;
                }
                if (kind == 37 && isAwake()) {
                    return true;
                }
                return kind == 35 && (getTileX() == 0 || getTileX() == 3 || getTileX() == 4 || getTileX() == 10
                        || getTileX() == 11 || getTileX() == 12);
            }
            case 22:
                return this.stats[5] != 0 && this.state != 10 && this.state != 27;
            case 27:
                return this.stats[5] != 0;
            case 30:
                return this.stats[6] != 0 && this.state != 10 && this.state != 11 && this.state != 12;
            case 31:
                return this.stats[5] != 0 && !isBusy();
            case 33:
                return isResting() || isAwake();
            default:
                return true;
        }
    }

    /**
     * Sets stats[34] to 1 and flag bit 4 together.
     */
    void markDone() {
        this.stats[34] = 1;
        this.flags |= 4;
    }

    /**
     * Averages slots 1 and 3, the vertical edges in the {x0, y0, x1, y1} layout that updateTargets
     * uses; 100 and 300 give 200. The shift rounds toward negative infinity for negative sums.
     */
    int centerOf(int[] box) {
        return (box[1] + box[3]) >> 1;
    }

    /**
     * Does nothing on tile 64 or when the body box has zero width. Type 22 and defeated actors are
     * always skipped, and type 0 is skipped unless includeHero is set. On tiles 60 and 49 only
     * type 0 is reached. Mode 1 tests against the other actor's bounds; every other mode tests
     * against its body box.
     */
    void notifyNeighbors(int code, int mode, boolean includeHero) {
        if (getTileX() != 64) {
            updateBox(0);
            if (this.bodyBox[0] != this.bodyBox[2]) {
                for (int i = 0; i < GameEngine.objectCount; i++) {
                    Actor other = GameEngine.objects[i];
                    if (this.groupId != other.groupId && (includeHero || other.type != 0) && other.type != 22
                            && ((getTileX() != 60 && getTileX() != 49) || other.type == 0) && !isDefeated(other)) {
                        if (mode == 1) {
                            other.updateBox(1);
                            if (GameEngine.boxesOverlap(this.bodyBox, other.bounds)) {
                                interact(other, code, mode, 0, 0, 12);
                            }
                        } else {
                            other.updateBox(0);
                            if (GameEngine.boxesOverlap(this.bodyBox, other.bodyBox)) {
                                interact(other, code, mode, 0, 0, 12);
                            }
                        }
                    }
                }
            }
        }
    }

    // Steps tile by tile (40 px tiles) along the line between the two points.
    public boolean lineHitsTile(int fx, int fy, int tx, int ty, int checkType) {
        // Positions are turned into pixels by >> 8 and then into tile indices. The start tile is
        // tested but the end tile never is, and if both points share a tile the result is false.
        // Bresenham trace from (0,0) to (4,2): p = 2; tiles (0,0), (1,0), (2,1), (3,1) are tested,
        // and p passes 4 once, at the step to x = 2. With checkType 2 or higher, only the start
        // tile is tested.
        int nx = (fx >> 8) / 40;
        int endX = (tx >> 8) / 40;
        int ny = (fy >> 8) / 40;
        int endY = (ty >> 8) / 40;
        int dx = endX - nx;
        int dy = endY - ny;
        int stepX;
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        } else {
            stepX = 1;
        }
        int stepY;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        } else {
            stepY = 1;
        }
        if (dx > dy) {
            int p = dx >> 1;
            while (nx != endX) {
                if (testTile(checkType, nx, ny)) {
                    return true;
                }
                if (checkType >= 2) {
                    return false;
                }
                nx += stepX;
                p += dy;
                if (p > dx) {
                    ny += stepY;
                    p -= dx;
                }
            }
        } else {
            int p2 = dy >> 1;
            while (ny != endY) {
                if (testTile(checkType, nx, ny)) {
                    return true;
                }
                if (checkType >= 2) {
                    return false;
                }
                ny += stepY;
                p2 += dx;
                if (p2 > dy) {
                    nx += stepX;
                    p2 -= dy;
                }
            }
        }
        return false;
    }

    /**
     * On the linked actor, sets bit 0x10 and clears bits 8 and 4; with no link it does nothing.
     */
    void clearLinkedFlags() {
        if (this.linkedActor != null) {
            this.linkedActor.flags |= 0x10;
            this.linkedActor.flags &= ~8;
            this.linkedActor.flags &= ~4;
        }
    }

    /**
     * State 0 waits for the player to touch the item, state 1 flies it off over 8 frames, state 2
     * moves it in over 8 frames, and state 3 removes it.
     */
    public void updateItem() {
        switch (this.state) {
            case 0: {
                updateBox(0);
                int[] playerBounds = GameEngine.player.bounds;
                // Only when the player uses its hit box and this item has groupId -1 is the
                // smaller hitBox tested instead of bounds.
                int[] box = GameEngine.player.usesHitBox() && this.groupId == -1 ? GameEngine.player.hitBox : playerBounds;
                if (GameEngine.boxesOverlap(this.bodyBox, box) && GameEngine.player.state != 20 && GameEngine.player.state != 21) {
                    // Items with a cost are blocked while player stats[11] is positive. That break
                    // also leaves the switch, so the stats[2] countdown further down is skipped
                    // that frame.
                    if (getCost(this.stats[0]) > 0) {
                        if (GameEngine.player.stats[11] > 0) {
                            break;
                        }
                        // The prompt shows unless key 16416 is held or the item is 16; in either
                        // of those cases the purchase goes through unless the player is already in
                        // state 85. Setting state 85 after a purchase blocks a second one until
                        // that state ends.
                        if ((!GameEngine.isHeld(16416) && this.stats[0] != 16) || GameEngine.player.state == 85) {
                            if (GameEngine.player.hintId == -1) {
                                GameEngine.player.hintId = 28;
                            }
                            if (showPrompt(161, GameEngine.player.posX, GameEngine.player.posY)) {
                                markTarget();
                            }
                        } else {
                            payCost(this.stats[0]);
                            collectItem(this.stats[0]);
                            this.state = 1;
                            this.timer = 100;
                            // Releasing the key makes one press buy only one item.
                            GameEngine.releaseKey(16416);
                            GameEngine.player.setState(85);
                            if (GameEngine.player.hintId == 28) {
                                GameEngine.player.hintId = -1;
                            }
                            clearLinkedFlags();
                        }
                    } else {
                        addItem(this.stats[0]);
                        collectItem(this.stats[0]);
                        this.state = 1;
                        this.timer = 100;
                    }
                } else {
                    if (GameEngine.player.hintId == 28) {
                        GameEngine.player.hintId = -1;
                    }
                    clearLinkedFlags();
                }
                // With stats[1] == 1, stats[2] counts down once per frame in state 0; reaching 0
                // moves the item to state 3 so it is removed on the next update.
                if (this.stats[1] == 1 && --this.stats[2] <= 0) {
                    this.state = 3;
                    if (GameEngine.player.hintId == 28) {
                        GameEngine.player.hintId = -1;
                    }
                }
                break;
            }
            // stats[10] counts frames, and the sound plays only on the first. Progress is
            // stats[10] * frameScale / 8, which reaches frameScale on frame 8; frame 4 gives half.
            // The first point is the current screen position, so it moves each frame.
            case 1:
                if (this.stats[10] == 0) {
                    playSound(this.stats[13], false);
                }
                this.stats[10]++;
                MathUtil.moveStep(this.screenX, this.screenY, this.stats[8], this.stats[9], this.stats[6], this.stats[7], this.stats[10] * MathUtil.frameScale / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                if (this.stats[10] >= 8) {
                    this.state = 3;
                }
                break;
            // stats[3] == 1 keeps the result in screen coordinates; otherwise it is turned into a
            // fixed-point world position. After 8 frames the item returns to state 0 with timer 20
            // and a reset counter.
            case 2:
                this.stats[10]++;
                MathUtil.moveStep(this.stats[4], this.stats[5], this.stats[8], this.stats[9], this.stats[6], this.stats[7], this.stats[10] * MathUtil.frameScale / 8);
                if (this.stats[3] == 1) {
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    restorePos();
                } else {
                    this.posX = MathUtil.toFixed(MathUtil.resultX);
                    this.posY = MathUtil.toFixed(MathUtil.resultY);
                }
                if (this.stats[10] >= 8) {
                    this.state = 0;
                    this.timer = 20;
                    this.stats[10] = 0;
                }
                break;
            case 3:
                die();
                break;
            default:
                break;
        }
    }

    public boolean isChargeType() {
        return this.stats[0] == 22 || this.stats[0] == 23;
    }

    public boolean isChargingOnTarget() {
        return isChargeType() && this.stateAnim.getTrackIndex() == 10;
    }

    /**
     * Dispatches on stats[1] and advances that action's per-frame behavior.
     */
    void updateAction() {
        switch (this.stats[1]) {
            // The animation is set again every frame; the action removes itself once its hit box
            // leaves the camera.
            case 5: case 9: case 10:
                setAnimation(this.stats[1], -1);
                notifyNeighbors(20, 1, true);
                if (!GameEngine.boxesOverlap(this.hitBox, GameEngine.cameraBounds)) {
                    die();
                }
                break;
            case 11:
                notifyNeighbors(50, 6, true);
                break;
            case 16: case 17:
                // Setting -1 and then the same tile restarts the current track from its beginning.
                if (this.lastHitId == 1) {
                    int now_tile = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile, -1);
                }
                // stats[2] is the frame counter. The move runs with counts 0 to 8, and the next
                // frame switches 16 to 18 or 17 to 19 just once, because stats[1] changes.
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 17) {
                        this.stats[1] = 19;
                        setAnimation(19, 1);
                        break;
                    } else if (this.stats[1] == 16) {
                        this.stats[1] = 18;
                        setAnimation(18, 1);
                        break;
                    }
                    break;
                }
                // World points are turned into screen coordinates first, because the result goes
                // to screenX/screenY.
                MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.frameScale) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                break;
            case 18: case 19:
                // When the animation ends, event 15 fires before removal. Until then a player with
                // empty hands can press key 524288 to go to state 42 and remove the object.
                if (this.animator.isFinished()) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
                    die();
                    clearLinkedFlags();
                    break;
                } else if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitBox) && GameEngine.player.carried == null && GameEngine.player.partner == null) {
                    if (showPrompt(84, GameEngine.player.posX, GameEngine.player.posY)) {
                        markTarget();
                    }
                    if (GameEngine.isPressed(524288)) {
                        GameEngine.player.setState(42);
                        die();
                        clearLinkedFlags();
                        break;
                    }
                }
                break;
            // stats holds five triples from slot 10 to slot 24, and each copy's first value grows
            // by one, capped at 22. A new head triple gets 20, so one shift makes it 21 and the
            // next makes it 22, where it stays.
            case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30:
                // Shift the trail entries back by one slot.
                for (int i = 4; i != 0; i--) {
                    int j = i * 3;
                    this.stats[(j + 10) + 0] = this.stats[((j + 10) - 3) + 0];
                    int[] iArr = this.stats;
                    j += 10;
                    iArr[(j + 0) + 0] = iArr[(j + 0) + 0] + 1;
                    if (this.stats[(j + 0) + 0] >= 22) {
                        this.stats[(j + 0) + 0] = 22;
                    }
                    this.stats[(j + 0) + 1] = this.stats[((j + 0) - 3) + 1];
                    this.stats[(j + 0) + 2] = this.stats[((j + 0) - 3) + 2];
                }
                // The action ends with event 14 once stats[2] passes 20 or the hit box touches the
                // player's body box.
                if (this.stats[2] <= 20 && !GameEngine.boxesOverlap(GameEngine.player.bodyBox, this.hitBox)) {
                    // While stats[2] is negative it rises by two per frame under applyMotion.
                    // Velocity is cleared only when the first of the two increments lands exactly
                    // on zero.
                    if (this.stats[2] < 0) {
                        applyMotion();
                        this.stats[2] = this.stats[2] + 1;
                        if (this.stats[2] == 0) {
                            this.velX = 0;
                            this.velY = 0;
                        }
                        this.stats[2] = this.stats[2] + 1;
                        break;
                    }
                    // Progress is stats[2] * frameScale / 20, so 20 is the end of the path. Here
                    // velX and velY act as counters, since applyMotion is not called in this
                    // branch. Starting from zero, stats[2] advances by 1, 1, 1, 1, 2, 3, 4, 4 and
                    // so on.
                    MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.frameScale) / 20);
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    restorePos();
                    // Refreshes the head triple that the shift loop above copies from.
                    this.stats[10] = 20;
                    this.stats[11] = this.posX;
                    this.stats[12] = this.posY;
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
                    this.stats[2] = this.stats[2] + this.velY;
                    // Up to a count of 10 the track faces from stats[4..5] toward stats[6..7];
                    // after that it faces from the current position toward stats[8..9], at
                    // direction + 23.
                    if (this.stats[2] <= 10) {
                        this.animator.switchTrack(getDirection(MathUtil.angleBetween(this.stats[6] - this.stats[4], this.stats[7] - this.stats[5])) + 23, -1);
                        break;
                    }
                    this.animator.switchTrack(getDirection(MathUtil.angleBetween(this.stats[8] - this.posX, this.stats[9] - this.posY)) + 23, -1);
                    break;
                }
                GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 14);
                die();
                break;
            case 32: case 36:
                if (this.lastHitId == 1) {
                    int now_tile2 = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile2, -1);
                }
                // Same pattern as 16/17: 32 ends in 33 and 36 ends in 37.
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 32) {
                        this.stats[1] = 33;
                        setAnimation(33, 1);
                        break;
                    } else if (this.stats[1] == 36) {
                        this.stats[1] = 37;
                        setAnimation(37, 1);
                        break;
                    }
                    break;
                }
                MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.frameScale) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                break;
            case 33: case 35: case 39: case 40: case 45: case 47: case 50:
                break;
            case 37:
                // Only removed once the end animation finishes, firing event 38.
                if (this.animator.isFinished()) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, true, false, 38);
                    die();
                    break;
                }
                break;
            // With stats[2] at 0 or more it counts frames, and the post-increment switches to 48
            // on the frame when the old value is 8. With a negative stats[2], stats[4] moves 8
            // pixels left per frame.
            case 46:
                this.screenX = this.stats[4];
                restorePos();
                applyMotion();
                if (this.stats[2] >= 0) {
                    int[] iArr2 = this.stats;
                    int i2 = iArr2[2];
                    iArr2[2] = i2 + 1;
                    if (i2 >= 8) {
                        this.stats[1] = 48;
                        setAnimation(48, 1);
                    }
                } else {
                    this.stats[4] = this.stats[4] - 8;
                }
                // Touching the player fires event 49 and removes it. It is also removed once posX
                // is left of the camera's left edge or posY is below its bottom edge.
                if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, true, false, 49);
                    die();
                    break;
                }
                if (this.posX >= GameEngine.cameraBounds[0] && this.posY <= GameEngine.cameraBounds[3]) {
                    break;
                }
                die();
                break;
            case 48:
                // screenX uses stats[4] before the 4-pixel step. When the animation ends it goes
                // back to 46 with stats[2] = -1, copies the player's timer and halves velY with an
                // arithmetic shift.
                this.screenX = this.stats[4];
                this.stats[4] = this.stats[4] - 4;
                restorePos();
                if (this.animator.isFinished()) {
                    this.stats[2] = -1;
                    this.stats[1] = 46;
                    setAnimation(46, 1);
                    this.timer = GameEngine.player.timer;
                    this.velY >>= 1;
                    break;
                }
                break;
            case 41: case 52:
                // Unlike notifyNeighbors, there is no group or type filter: every object whose
                // bounds overlap is hit, this one included if it is in the list.
                updateBox(0);
                if (this.bodyBox[0] != this.bodyBox[2]) {
                    for (int i3 = 0; i3 < GameEngine.objectCount; i3++) {
                        GameEngine.objects[i3].updateBox(1);
                        if (GameEngine.boxesOverlap(this.bodyBox, GameEngine.objects[i3].bounds)) {
                            interact(GameEngine.objects[i3], 50, 3, 0, 0, 3);
                        }
                    }
                    break;
                }
                break;
            case 49:
                // Stays in place and can only hit the player, who also gets reaction 5.
                this.velX = 0;
                this.velY = 0;
                updateBox(0);
                if (this.bodyBox[0] != this.bodyBox[2] && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bodyBox)) {
                    interact(GameEngine.player, 50, 3, 0, 0, 3);
                    GameEngine.player.triggerReaction(5);
                    break;
                }
                break;
            case 43:
            case 59:
            case 61:
                if (this.lastHitId == 1) {
                    int now_tile3 = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile3, -1);
                }
                // The raw stats points are used with no screen conversion. The counter rises
                // before the check, so counts 0 to 8 are drawn and the ninth frame ends the move:
                // 59 turns into 60, while 61 and 43 fire event 49 and are removed.
                MathUtil.moveStep(this.stats[4], this.stats[5], this.stats[6], this.stats[7], this.stats[8], this.stats[9], (this.stats[2] * MathUtil.frameScale) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 59) {
                        this.stats[1] = 60;
                        setAnimation(60, 1);
                        break;
                    } else if (this.stats[1] == 61) {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        die();
                        break;
                    } else if (this.stats[1] == 43) {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        die();
                        break;
                    }
                    break;
                }
                break;
            case 56: {
                // backgroundAlpha rises by 255 / (2 * trackLength) per frame, capped at 255. A
                // track of 10 frames adds 12 per frame, which reaches the cap after 22 frames.
                int next = this.animator.getTrackLength() << 1;
                GameEngine.backgroundAlpha = 255 / next + GameEngine.backgroundAlpha;
                if (GameEngine.backgroundAlpha >= 255) {
                    GameEngine.backgroundAlpha = 255;
                }
                if (this.animator.isFinished()) {
                    die();
                    break;
                }
                break;
            }
            default:
                // Any other action notifies overlapping neighbors with code 50 in mode 3.
                notifyNeighbors(50, 3, true);
                break;
        }
    }

    void idleUpdate() {
    }

    /**
     * After dispatching on stats[0], any kind with no animator or a finished one is removed,
     * whatever the kind-specific step did.
     */
    void updateByKind() {
        switch (this.stats[0]) {
            case 3:
                updateAction();
                break;
            case 5:
                if (!GameEngine.boxesOverlap(this.hitBox, GameEngine.cameraBounds)) {
                    die();
                    break;
                }
                break;
            case 27:
                idleUpdate();
                break;
        }
        if (this.animator == null || this.animator.isFinished()) {
            die();
        }
    }

    void updateViewport() {
        // GameEngine.lastAction lets only one zone hold the camera at a time. The holder gives it
        // up and clears every target once the player leaves its hit box.
        if (GameEngine.containsPoint(GameEngine.player.posX, GameEngine.player.posY, this.hitBox) && (GameEngine.lastAction == null || GameEngine.lastAction == this)) {
            GameEngine.lastAction = this;
            // Bits 1, 2, 4 and 8 of stats[1] choose which camera edges are pinned; stats[1] = 5
            // pins the left and right edges only.
            if ((this.stats[1] & 1) != 0) {
                GameEngine.cameraTargetSet[0] = this.hitBox[0] >> 8;
            }
            if ((this.stats[1] & 2) != 0) {
                GameEngine.cameraTargetSet[1] = this.hitBox[1] >> 8;
            }
            if ((this.stats[1] & 4) != 0) {
                // The right edge in pixels, minus 800: a hit box ending at pixel 2000 gives 1200.
                GameEngine.cameraTargetSet[2] = (this.hitBox[2] >> 8) - 800;
            }
            if ((this.stats[1] & 8) != 0) {
                GameEngine.cameraTargetSet[3] = (this.hitBox[3] >> 8) - 480;
            }
        } else if (GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.clearStats(GameEngine.cameraTargetSet);
        }
    }

    boolean isAtExit() {
        if (this.stats[0] == 34) {
            int now_tile = getTileX();
            if (now_tile == 62 || now_tile == 60) {
                return true;
            }
        }
        return false;
    }

    public boolean isMoving() {
        return this.stats[5] == 2 && this.state == 1;
    }

    /**
     * Stores the attack-box edges relative to the position, in whole pixels, in slots 11 to 14. An
     * edge at posX + 2560 gives 10.
     */
    public void updateTargets() {
        updateBox(0);
        updateBox(1);
        updateBox(2);
        this.stats[11] = (this.attackBox[0] - this.posX) >> 8;
        this.stats[12] = (this.attackBox[1] - this.posY) >> 8;
        this.stats[13] = (this.attackBox[2] - this.posX) >> 8;
        this.stats[14] = (this.attackBox[3] - this.posY) >> 8;
    }

    /**
     * stats[5] picks the mode and stats[8] is a countdown lowered by deltaTime. Mode 1 cycles
     * through states 1, 2 and 3, reloading the countdown from stats[7] and stats[6]. Mode 2 waits
     * in state 1 for tryStrike or the one-shot flag, and mode 5 follows the path that
     * findEntryById returns.
     */
    void updateCycle() {
        switch (this.state) {
            case 0:
                if (this.stats[5] == 0) {
                    applyMoveState(3);
                } else if (this.stats[5] == 1) {
                    if (this.stats[8] <= 0) {
                        int[] iArr = this.stats;
                        // In this branch stats[5] is 1, so the countdown rises by one before
                        // entering state 3.
                        iArr[8] = iArr[8] + this.stats[5];
                        applyMoveState(3);
                    } else {
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 2) {
                    applyMoveState(1);
                } else if (this.stats[5] == 3) {
                    applyMoveState(1);
                } else if (this.stats[5] == 4) {
                    applyMoveState(3);
                } else if (this.stats[5] == 5) {
                    this.path = findEntryById(this.stats[9]);
                    applyMoveState(3);
                }
                break;
            case 1:
                if (this.stats[5] == 1) {
                    int[] iArr2 = this.stats;
                    iArr2[8] = iArr2[8] - MathUtil.deltaTime;
                    if (this.stats[8] <= 0) {
                        int[] iArr3 = this.stats;
                        // += keeps any overshoot: stats[8] = 3 with deltaTime 5 gives -2, and
                        // reloading 40 then gives 38.
                        iArr3[8] = iArr3[8] + this.stats[7];
                        applyMoveState(2);
                    }
                } else if (this.stats[5] == 2) {
                    if (tryStrike() || clearFlagIfSet()) {
                        applyMoveState(2);
                    }
                }
                break;
            case 2:
                if (this.animator.isFinished()) {
                    applyMoveState(3);
                }
                break;
            case 3:
                if (this.stats[5] == 1) {
                    int[] iArr4 = this.stats;
                    iArr4[8] = iArr4[8] - MathUtil.deltaTime;
                    if (this.stats[8] <= 0) {
                        int[] iArr5 = this.stats;
                        iArr5[8] = iArr5[8] + this.stats[6];
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 3) {
                    int[] iArr6 = this.stats;
                    iArr6[8] = iArr6[8] - MathUtil.deltaTime;
                    if (this.stats[8] <= 0) {
                        // Mode 3 waits only once: the countdown stays at 0 and is not reloaded.
                        this.stats[8] = 0;
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 5) {
                    followRoute(this.stats[10] * 512, MathUtil.deltaTime);
                    updateBox(2);
                }
                break;
            case 4:
                if (this.animator.isFinished()) {
                    applyMoveState(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only type 33 changes here: resting actors get track 0, and the others get track 1 unless
     * they are already on tile 15.
     */
    public void resetIdleAnim() {
        switch (this.type) {
            case 33:
                if (isResting()) {
                    setAnimation(0, -1);
                    return;
                } else if (getTileX() != 15) {
                    setAnimation(1, -1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public boolean isLarge() {
        return getTileRows() >= 20;
    }

    void resolveCollisions() {
        int[] box;
        // The hit box is refreshed before it is merged or clipped.
        updateBox(4);
        if (useMergedBox) {
            mergedBox = GameEngine.mergeBoxes(mergedBox, hitBox);
            box = mergedBox;
        } else {
            box = hitBox;
        }
        applyClip(box);
        // Only hudItems entries with flag bit 64 that are not deeper than this actor are clipped
        // against the box.
        for (int i = 0; i < activeCount; i++) {
            Actor saved = GameEngine.hudItems[activeIndices[i]];
            if ((saved.flags & 64) != 0 && !isDeeper(this, saved)) {
                saved.updateBox(4);
                if (clipBoxes(MathUtil.scratchBox, box, saved.hitBox)) {
                    // setBox reads scratchBox before it is reset to the full 0,0,800,480 rect, so
                    // the next entry starts from a clean rect.
                    saved.setBox(MathUtil.scratchBox);
                    MathUtil.setRect(MathUtil.scratchBox, 0, 0, 800, 480);
                }
            }
        }
    }
}
