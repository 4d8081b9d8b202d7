package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Game actor whose per-tick behaviour is chosen by state and by the values stored in params; each
 * update method reads and writes those slots in place.
 */
class Actor {

    static boolean hasSelection;                                  // whether savedBounds holds data
    static int[] savedBounds = new int[4];                        // accumulated bounding box

    int layer;
    Sprite anim;                       // current sprite resource and animation controller
    Sprite effectSprite;               // secondary sprite
    int groupId;                       // group identifier
    Actor carrier;                     // linked actor (null if none)
    int state;                         // current state id
    int posX, posY;                    // world position
    int velX, velY;                    // velocity components
    int animTick;                    // per-tick horizontal step
    int screenX, screenY;              // screen-space position
    int heightOffset;                  // vertical offset
    int[] params;                    // AI / behavior parameter block
    Actor target2;                      // targeted actor

    int[] hitBox = new int[4];                    // collision hit box  [x1,y1,x2,y2]
    int[] areaBox = new int[4];                    // interaction/area box [x1,y1,x2,y2]
    int[] bounds = new int[4];                    // cached bounding rectangle
    int[] attackBox = new int[4];                    // attack-check box      [x1,y1,x2,y2]
    int animState = -1;             // animation mode

    public void updateState3() {
        switch (this.state) {
            case 0:
                loadBoxes(0);
                int[] boxB = GameScene.player.areaBox;
                // Wide players are tested against their hit box when the actor has no group (-1);
                // otherwise the area box is used.
                if (GameScene.player.isWide() && this.groupId == -1) {
                    boxB = GameScene.player.hitBox;
                }
                // Pickup happens only while the player is outside states 20 and 21.
                if (GameScene.rectsIntersect(this.bounds, boxB) && GameScene.player.state != 20 && GameScene.player.state != 21) {
                    // Positive slot items are held back while player.params[11] is positive and
                    // otherwise need flag 16416 or the player in state 85 to be collected; other
                    // items apply at once.
                    if (toSlotIndex(this.params[0]) > 0) {
                        if (GameScene.player.params[11] > 0) {
                            break;
                        }
                        if ((!GameScene.hasFlags(16416) && this.params[0] != 16) || GameScene.player.state == 85) {
                            // Action 28 is claimed only if no other action is pending, and below
                            // it is cleared only when it is still 28, so another pending action is
                            // never overwritten.
                            if (GameScene.player.pendingAction == -1) {
                                GameScene.player.pendingAction = 28;
                            }
                            if (assignTarget(161, GameScene.player.posX, GameScene.player.posY)) {
                                markHeld();
                            }
                        } else {
                            handleAction(this.params[0]);
                            setSize(this.params[0]);
                            this.state = 1;
                            this.layer = 100;
                            GameScene.clearFlags(16416);
                            GameScene.player.setState(85);
                            if (GameScene.player.pendingAction == 28) {
                                GameScene.player.pendingAction = -1;
                            }
                            unmarkHeld();
                        }
                    } else {
                        applyItem(this.params[0]);
                        setSize(this.params[0]);
                        this.state = 1;
                        this.layer = 100;
                    }
                } else {
                    if (GameScene.player.pendingAction == 28) {
                        GameScene.player.pendingAction = -1;
                    }
                    unmarkHeld();
                }
                // When params[1] is 1, params[2] counts down once per tick; at zero or below the
                // actor expires through state 3.
                if (this.params[1] == 1 && --this.params[2] <= 0) {
                    this.state = 3;
                    if (GameScene.player.pendingAction == 28) {
                        GameScene.player.pendingAction = -1;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (this.params[10] == 0) {
                    activateActor(this.params[13], false);
                }
                int[] stepParams = this.params;
                stepParams[10] = stepParams[10] + 1;
                // Moves along a three-point path from the current screen position; progress is
                // params[10]/8 of stepTotal, so with stepTotal 1024 tick 3 gives 384, and tick 8
                // reaches the end.
                MathUtil.interpolate(this.screenX, this.screenY, this.params[8] + 0, this.params[9] + 0, this.params[6], this.params[7], (this.params[10] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromTile();
                // After eight ticks the move is finished and the actor is removed through state 3
                // on the next update.
                if (this.params[10] >= 8) {
                    this.state = 3;
                    return;
                }
                return;
            case 2:
                int[] slideParams = this.params;
                slideParams[10] = slideParams[10] + 1;
                // Same eight-step path as state 1, but it starts from params[4..5], so every tick
                // is recomputed from a fixed origin instead of from the last position.
                MathUtil.interpolate(this.params[4], this.params[5], this.params[8] + 0, this.params[9] + 0, this.params[6], this.params[7], (this.params[10] * MathUtil.stepTotal) / 8);
                // params[3] picks the coordinate space: 1 writes screen coordinates, anything else
                // converts the fixed-point result to world position.
                if (this.params[3] == 1) {
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    posFromTile();
                } else {
                    this.posX = MathUtil.fromFixed(MathUtil.resultX);
                    this.posY = MathUtil.fromFixed(MathUtil.resultY);
                }
                // On arrival the actor returns to state 0 on layer 20 and the step counter is
                // reset, so the slide can run again.
                if (this.params[10] >= 8) {
                    this.state = 0;
                    this.layer = 20;
                    this.params[10] = 0;
                    return;
                }
                return;
            case 3:
                kill();
                return;
            default:
                return;
        }
    }

    public boolean isSpecial() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public boolean isFallingToTarget() {
        return isSpecial() && this.effectSprite.getState() == 10;
    }

    /**
     * 更新动作状态
     */
    void updateAction2() {
        switch (this.params[1]) {
            case 5:
            case 9:
            case 10:
                setAnimation(this.params[1], -1);
                moveToward(20, 1, true);
                if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
                    kill();
                    return;
                }
                return;
            case 11:
                moveToward(50, 6, true);
                return;
            case 16:
            case 17:
            case 32:
            case 36:
                // Animation mode 1 is cleared and the same animation is set again, which restarts
                // it from its first frame.
                if (this.animState == 1) {
                    int curStateASId = getState();
                    setAnimation(-1, -1);
                    setAnimation(curStateASId, -1);
                }
                // Once the step counter passes 8 the flight ends and each kind switches to its
                // landing kind (16→18, 17→19, 32→33, 36→37) and plays it with mode 1.
                if (this.params[2] > 8) {
                    if (this.params[1] == 17) {
                        this.params[1] = 19;
                        setAnimation(19, 1);
                        return;
                    } else if (this.params[1] == 16) {
                        this.params[1] = 18;
                        setAnimation(18, 1);
                        return;
                    } else if (this.params[1] == 32) {
                        this.params[1] = 33;
                        setAnimation(33, 1);
                        return;
                    } else if (this.params[1] == 36) {
                        this.params[1] = 37;
                        setAnimation(37, 1);
                        return;
                    } else {
                        return;
                    }
                }
                // Tile coordinates are interpolated over eight steps; the counter is increased
                // after use, so step 0 is drawn at the start point.
                MathUtil.interpolate(GameScene.pixelToTileX(this.params[4]), GameScene.pixelToTileY(this.params[5]), GameScene.pixelToTileX(this.params[6]), GameScene.pixelToTileY(this.params[7]), GameScene.pixelToTileX(this.params[8]), GameScene.pixelToTileY(this.params[9]), (this.params[2] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromTile();
                this.params[2] = this.params[2] + 1;
                return;
            case 18:
            case 19:
                if (this.anim.isAnimDone()) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 15);
                    kill();
                    unmarkHeld();
                    return;
                }
                if (GameScene.rectsIntersect(GameScene.player.areaBox, this.hitBox) && GameScene.player.carried == null && GameScene.player.carrier == null) {
                    if (assignTarget(84, GameScene.player.posX, GameScene.player.posY)) {
                        markHeld();
                    }
                    if (GameScene.isKeyHeld(524288)) {
                        GameScene.player.setState(42);
                        kill();
                        unmarkHeld();
                        return;
                    }
                    return;
                }
                return;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // shift the trail history by one slot
                for (int slot2 = 4; slot2 != 0; slot2--) {
                    this.params[(slot2 * 3) + 10 + 0] = this.params[((slot2 * 3) + 10) - 3 + 0];
                    int[] values = this.params;
                    int index = (slot2 * 3) + 10 + 0;
                    values[index] = values[index] + 1;
                    if (this.params[(slot2 * 3) + 10 + 0] >= 22) {
                        this.params[(slot2 * 3) + 10 + 0] = 22;
                    }
                    this.params[(slot2 * 3) + 10 + 1] = this.params[((slot2 * 3) + 10) - 3 + 1];
                    this.params[(slot2 * 3) + 10 + 2] = this.params[((slot2 * 3) + 10) - 3 + 2];
                }
                // The projectile ends after 20 progress units or on touching the player, leaving
                // event 14 at its position.
                if (this.params[2] > 20 || GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 14);
                    kill();
                    return;
                }
                // A negative params[2] is a wait: it grows by two per tick, and velocity is
                // cleared when it passes exactly through zero.
                if (this.params[2] < 0) {
                    resetWalk();
                    this.params[2] = this.params[2] + 1;
                    if (this.params[2] == 0) {
                        this.velX = 0;
                        this.velY = 0;
                    }
                    this.params[2] = this.params[2] + 1;
                    return;
                }
                // Progress is params[2]/20 of the path, and params[2] grows by velY each tick, so
                // steps get larger once velX passes 3.
                MathUtil.interpolate(GameScene.pixelToTileX(this.params[4]), GameScene.pixelToTileY(this.params[5]), GameScene.pixelToTileX(this.params[6]), GameScene.pixelToTileY(this.params[7]), GameScene.pixelToTileX(this.params[8]), GameScene.pixelToTileY(this.params[9]), (this.params[2] * MathUtil.stepTotal) / 20);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromTile();
                this.params[10] = 20;
                this.params[11] = this.posX;
                this.params[12] = this.posY;
                this.velX++;
                if (this.velX > 3) {
                    this.velY++;
                    if (this.velY >= 4) {
                        this.velY = 4;
                    }
                }
                // velY is kept at least 1 so progress always advances and the path cannot stall.
                if (this.velY <= 0) {
                    this.velY = 1;
                }
                this.params[2] += this.velY;
                // During the first half the sprite faces along the first leg; after that it faces
                // the end point from its current position.
                if (this.params[2] <= 10) {
                    int dir = getDirection(MathUtil.angleOf(this.params[6] - this.params[4], this.params[7] - this.params[5]));
                    this.anim.setAnimation(dir + 23, -1);
                    return;
                }
                int dir2 = getDirection(MathUtil.angleOf(this.params[8] - this.posX, this.params[9] - this.posY));
                this.anim.setAnimation(dir2 + 23, -1);
                return;
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50:
                return;
            case 37:
                if (this.anim.isAnimDone()) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, true, false, 38);
                    kill();
                    return;
                }
                return;
            case 41:
            case 52:
                loadBoxes(0);
                // A box with equal left and right edges counts as empty for this frame, so no hits
                // are checked.
                if (this.bounds[0] != this.bounds[2]) {
                    for (int j = 0; j < GameScene.countEA; j++) {
                        GameScene.effectPool[j].loadBoxes(1);
                        if (GameScene.rectsIntersect(this.bounds, GameScene.effectPool[j].areaBox)) {
                            hitActor(GameScene.effectPool[j], 50, 3, 0, 0, 3);
                        }
                    }
                    return;
                }
                return;
            case 43:
            case 59:
            case 61:
                if (this.animState == 1) {
                    int curStateASId2 = getState();
                    setAnimation(-1, -1);
                    setAnimation(curStateASId2, -1);
                }
                MathUtil.interpolate(this.params[4], this.params[5], this.params[6], this.params[7], this.params[8], this.params[9], (this.params[2] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromTile();
                this.params[2] = this.params[2] + 1;
                // Kind 59 goes on to kind 60, while kinds 61 and 43 leave event 49 and are
                // removed.
                if (this.params[2] > 8) {
                    if (this.params[1] == 59) {
                        this.params[1] = 60;
                        setAnimation(60, 1);
                        return;
                    } else if (this.params[1] == 61) {
                        GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 49);
                        kill();
                        return;
                    } else if (this.params[1] == 43) {
                        GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 49);
                        kill();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 46:
                this.screenX = this.params[4];
                posFromTile();
                resetWalk();
                // A non-negative counter runs eight ticks and then switches to kind 48; a negative
                // one moves the anchor 8 left each tick.
                if (this.params[2] >= 0) {
                    int[] values = this.params;
                    int count = this.params[2];
                    values[2] = count + 1;
                    if (count >= 8) {
                        this.params[1] = 48;
                        setAnimation(48, 1);
                    }
                } else {
                    int[] values = this.params;
                    values[4] = values[4] - 8;
                }
                if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, true, false, 49);
                    kill();
                    return;
                } else if (this.posX >= GameScene.cameraBoundsMin[0] && this.posY <= GameScene.cameraBoundsMin[3]) {
                    return;
                } else {
                    kill();
                    return;
                }
            case 48:
                this.screenX = this.params[4];
                int[] offsets = this.params;
                offsets[4] = offsets[4] - 4;
                posFromTile();
                // When kind 48 finishes it returns to kind 46 with a negative counter, takes the
                // player's layer and halves velY.
                if (this.anim.isAnimDone()) {
                    this.params[2] = -1;
                    this.params[1] = 46;
                    setAnimation(46, 1);
                    this.layer = GameScene.player.layer;
                    this.velY >>= 1;
                    return;
                }
                return;
            case 49:
                this.velX = 0;
                this.velY = 0;
                loadBoxes(0);
                if (this.bounds[0] != this.bounds[2]) {
                    if (!GameScene.rectsIntersect(this.bounds, GameScene.player.bounds)) {
                        return;
                    }
                    hitActor(GameScene.player, 50, 3, 0, 0, 3);
                    return;
                }
                return;
            case 56:
                // Each tick adds 255 divided by twice the frame rate, so a frame rate of 5 gives
                // 25 per tick; the total is capped at 255.
                int frames = this.anim.getFrameRate() << 1;
                GameScene.lives += 255 / frames;
                if (GameScene.lives >= 255) {
                    GameScene.lives = 255;
                }
                if (this.anim.isAnimDone()) {
                    kill();
                    return;
                }
                return;
            default:
                moveToward(50, 3, true);
                return;
        }
    }

    void updateIdle() {
    }

    void updateAi() {
        switch (this.params[0]) {
            case 3:
                updateAction2();
                break;
            case 5:
                if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
                    kill();
                    break;
                }
                break;
            case 27:
                updateIdle();
                break;
        }
        // Whatever the kind, an actor without a sprite or with a finished animation is removed at
        // the end of each update.
        if (this.anim == null) {
            kill();
        } else if (this.anim.isAnimDone()) {
            kill();
        }
    }

    public void setPositionAndState(int posX, int posY, boolean isHuman) {
        this.posX = posX;
        this.posY = posY;
        if (isHuman) {
            if (GameScene.hasFlags(1028)) {
                setAnimation(32, -1);
            } else if (GameScene.hasFlags(2304)) {
                setAnimation(31, -1);
            } else if (GameScene.hasFlags(4242)) {
                setAnimation(30, -1);
                setFacing(true);
            } else if (GameScene.hasFlags(8776)) {
                setAnimation(29, -1);
                setFacing(false);
            }
        } else {
            // States 31 and 32 become 34 and states 29 and 30 become 33; any other state is played
            // again unchanged.
            int curStateId = getState();
            if (curStateId == 32 || curStateId == 31) {
                curStateId = 34;
            } else if (curStateId == 29 || curStateId == 30) {
                curStateId = 33;
            }
            setAnimation(curStateId, -1);
        }
    }

    /**
     * Scales the box by correction percent and moves its origin to the actor's pixel position
     * (posX >> 8). Mode 2 stops after the origin; otherwise width and height are scaled and turned
     * into corners. Example: correction 50, box {10,20,6,8} at pixel (100,40) gives
     * {105,50,108,54}.
     */
    public void applyScale(int correction, int mode, int[] box) {
        box[0] = (box[0] * correction) / 100;
        box[1] = (box[1] * correction) / 100;
        box[0] = box[0] + (this.posX >> 8);
        box[1] = box[1] + (this.posY >> 8);
        if (mode == 2) {
            return;
        }
        box[2] = (box[2] * correction) / 100;
        box[3] = (box[3] * correction) / 100;
        int[] corner = box;
        corner[2] = corner[2] + box[0];
        int[] corner2 = box;
        corner2[3] = corner2[3] + box[1];
    }

    void copyBox(int[] foot) {
        // Only actors on layers -100 to -61 add to the shared bounds; the first one sets them and
        // later ones are merged in.
        if (this.layer >= -100 && this.layer < -60) {
            if (!hasSelection) {
                savedBounds[0] = foot[0];
                savedBounds[1] = foot[1];
                savedBounds[2] = foot[2];
                savedBounds[3] = foot[3];
                hasSelection = true;
                return;
            }
            savedBounds = GameScene.mergeBounds(savedBounds, foot);
        }
    }

    /**
     * Resets the first actor of the given type; returns false when type is zero or below or no
     * such actor exists.
     */
    boolean activateActor(int type, boolean posSrc) {
        if (type > 0) {
            Actor actor = GameScene.findActor(type);
            if (actor != null) {
                actor.reset();
                if (posSrc) {
                    actor.posX = this.posX;
                    actor.posY = this.posY;
                }
                return true;
            }
            return false;
        }
        return false;
    }


    public boolean isBlocked() {
        return this.params[24] == 6;
    }

    public boolean isInAttackRange() {
        if (GameScene.player.state == 15) {
            return false;
        }
        int dist = GameScene.distanceBetween(this, this.target2);
        int facing = getHeight();
        // Within 135 the front and back angle ranges count; the side ranges count only within 67.
        if (dist <= 135 && ((facing >= AngleConstants.angle135 && facing <= AngleConstants.angle225) || ((facing >= AngleConstants.angle315 && facing <= AngleConstants.angle360) || (facing >= AngleConstants.angle0 && facing <= AngleConstants.angle45)))) {
            return true;
        }
        if (dist > 67 || ((facing < AngleConstants.angle45 || facing > AngleConstants.angle135) && (facing < AngleConstants.angle225 || facing > AngleConstants.angle315))) {
            return false;
        }
        return true;
    }

    public void updateChase() {
        if (isAttachTwo()) {
            faceTarget(this.target2.posX, this.target2.posY);
            if (GameScene.isTimeUp()) {
                syncTileFromPos();
                if (this.state != 15) {
                    int curTargetX = 120;
                    // The target column switches every 100 ticks of a 200-tick cycle, so the actor
                    // moves back and forth.
                    if ((MathUtil.frameTick % 200) >= 100) {
                        curTargetX = 240;
                    }
                    if (this.screenX < curTargetX) {
                        this.animTick = 2;
                    } else if (this.screenX > curTargetX) {
                        this.animTick = -2;
                    } else {
                        this.animTick = 0;
                    }
                }
                this.screenX += this.animTick;
                posFromTile();
                return;
            }
            this.params[32] = GameScene.player.moveSpeed;
            this.velX = this.params[32];
            if (this.state != 15) {
                int curTargetX2 = 360;
                if ((MathUtil.frameTick % 200) < 100) {
                    curTargetX2 = 120;
                }
                if (this.screenX < curTargetX2) {
                    this.animTick = 512;
                } else if (this.screenX > curTargetX2) {
                    this.animTick = -512;
                } else {
                    this.animTick = 0;
                }
            }
            resetWalk();
        }
    }

    public void updateKnockback() {
        if (isAttachTwo() || isAttachThree()) {
            this.heightOffset += 5;
            // After the step, offsets within 5 of zero are snapped to 0.
            if (Math.abs(this.heightOffset) <= 5) {
                this.heightOffset = 0;
            }
            if (this.carrier != null) {
                this.carrier.resetState();
                this.carrier = null;
                releaseCarry();
            } else if (!touchesAt(4)) {
                kill();
            }
        }
    }

    public boolean isStunned() {
        return this.params[10] == 1 && this.params[3] > 0;
    }

    public boolean isReadyToStrike() {
        return isStunned() && this.carrier == null && isInterruptible();
    }

    public boolean shouldDodge() {
        if (!isKindTwo() && !isKindThree()) {
            return false;
        }
        if (this.params[10] == 2) {
            return false;
        }
        // Dodging needs params[26] positive, params[1] at or below 90% of params[2] (for example
        // 90 of 100), and a 30% roll.
        return this.params[26] > 0 && this.params[1] <= (this.params[2] * 9) / 10 && MathUtil.randomRange(0, 100) < 30;
    }

    public boolean shouldCounter() {
        if (!isKindOne() && !isKindThree()) {
            return false;
        }
        if (this.params[10] == 2) {
            return false;
        }
        int rnd = MathUtil.randomRange(0, 100);
        int dist = GameScene.distanceBetween(this, this.target2);
        int yDiff = MathUtil.absValue(this.target2.screenY - this.screenY);
        // Countering needs the target 120 to 180 away, no more than 60 apart vertically, and an 8%
        // roll.
        return dist <= 180 && dist >= 120 && yDiff <= 60 && rnd < 8;
    }

    public boolean canBeHit() {
        return true;
    }

    public boolean isInterruptible() {
        if (updateEffect()) {
            return false;
        }
        if (isDead()) {
            return false;
        }
        if (isAttachFive()) {
            return false;
        }
        // Any of the listed states blocks interruption, as do dead, effect-active and attach-five
        // actors.
        return (this.state == 20 || this.state == 0 || this.state == 21 || this.state == 10 || this.state == 22 || this.state == 23 || this.state == 24 || this.state == 25 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 26 || this.state == 11 || this.state == 12 || this.state == 13) ? false : true;
    }

    public boolean canBeGrabbed() {
        return !isAttachThree() && !isBlocked() && this.state != 8 && this.state != 9 && this.state != 14 && this.state != 16 && this.state != 17 && this.state != 18 && this.state != 19;
    }

    public boolean isHurt() {
        return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
    }

    public void beginAttack() {
        // Attacks no more than 8 ticks apart build a combo in params[22]; a longer gap resets it.
        // The attack is ready when the count is exactly 4.
        if (MathUtil.frameTick - this.params[23] <= 8) {
            this.params[22] = this.params[22] + 1;
        } else {
            this.params[22] = 0;
        }
        this.params[23] = MathUtil.frameTick;
    }

    public void endAttack() {
        this.params[22] = 0;
    }

    public boolean isAttackReady() {
        return this.params[22] == 4;
    }

    public void performAttack() {
        loadBoxes(2);
        // No attack is made while the attack box is empty this frame.
        if (GameScene.isEmptyRect(this.attackBox)) {
            return;
        }
        if (this.state == 27) {
            int tH = getHeight();
            GameScene.resetHud(true);
            GameScene.spawnAnimatedActor(21, tH, 0 + this.attackBox[0], 0 + this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
        } else if (this.params[10] == 2) {
            spawnProjectile(59, this.target2.posX, this.target2.posY + MathUtil.fromFixed(this.target2.heightOffset));
        } else if (GameScene.rectsIntersect(this.attackBox, this.target2.bounds)) {
            if (this.state == 10 || this.state == 17) {
                hitActor(this.target2, lookupCost(20), 13, 0, 0, 20);
            } else {
                hitActor(this.target2, lookupCost(20), 12, 0, 0, 20);
            }
        }
    }

    public void useAbility() {
        if (isStunned()) {
            GameScene.setScale(4);
            setActionE(21);
        }
    }

    /**
     * Distances are fixed-point: 2560 by default, 2048 when stunned; states 17 and 3 set 1024 and
     * 512 whether or not the actor is stunned.
     */
    public int getAttackDistance() {
        int dist = 2560;
        if (isStunned()) {
            dist = 2048;
        }
        if (this.state == 17) {
            dist = 1024;
        } else if (this.state == 3) {
            dist = 512;
        }
        return dist;
    }
}
