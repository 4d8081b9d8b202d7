package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Game object whose per-frame behaviour is spread over several update routines; most tuning lives
 * in the params array, so each index below carries a fixed meaning within the routine that reads
 * it.
 */
class Actor {
    int moveX, screenY;

    int forceX;
    int screenX;
    int heightOffset;

    int[] bounds;
    int[] params;
    int[] hitBox;

    int depth;

    Sprite sprite;

    int type;

    int posX;
    int posY;

    Actor child2;

    private Actor target;

    int state;

    private int frame;

    Actor parent;

    Sprite animBody;
    Sprite effect;

    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];

    /**
     * Fires only while this object's bounds2 overlaps the player's bounds2 and the key selected by
     * params[5] matches the mode in params[6]: 0 key down, 1 held, 2 tapped. Any other mode never
     * fires.
     */
    private void checkTrigger() {
        // Player states 22 and 23 suppress the trigger entirely, so no script can start during
        // them.
        if (GameScreen.player.state == 22 || GameScreen.player.state == 23)
            return;
        int i = 0;
        if (GameScreen.rectsOverlap(bounds2, GameScreen.player.bounds2))
            switch (params[6]) {
                case 0:
                    if (GameScreen.isKeyDown(GameScreen.toKeyBits(1 << params[5])))
                        i = 1;
                    break;
                case 1:
                    if (GameScreen.isKeyHeld(GameScreen.toKeyBits(1 << params[5])))
                        i = 1;
                    break;
                case 2:
                    if (GameScreen.isKeyTapped(GameScreen.toKeyBits(1 << params[5])))
                        i = 1;
                    break;
            }
        // Once fired, the object is always destroyed, whether or not a script was started.
        if (i != 0) {
            // A script id of zero or below means no script; the object is still consumed.
            if (params[7] > 0) {
                GameScreen.activeDialog = new ScriptRunner();
                int j = ScriptRunner.indexOfId(params[7]);
                // start must come before restart; restart works on the entry chosen by start.
                GameScreen.activeDialog.start(j);
                GameScreen.activeDialog.restart();
                // Clears the shared static counter, so every Actor sees the reset, not just this
                // one.
                charged = 0;
                GameScreen.resetElapsed();
            }
            destroy();
        }
    }

    static int charged = 0;

    /**
     * Follows the player: with no carrier it sits ahead of the player in the facing direction,
     * otherwise it snaps to the carrier's box and inherits its horizontal motion.
     */
    private void updatePosition() {
        int i, j;
        i = j = 0;
        // A change of carrier this frame replays animation 0 once before the idle loop resumes.
        if (GameScreen.player.lastCarrier != GameScreen.player.carrier)
            setAnim(0, 1);
        if (sprite.isFinished()) {
            if (GameScreen.player.getPose() == 6 || GameScreen.player.getPose() == 5)
                setAnim(3, -1);
            else
                setAnim(1, -1);
        }
        if (!GameScreen.player.isDead()) {
            if (GameScreen.player.carrier == null) {
                // Speed step shifted into 8.8 fixed point, e.g. step 3 gives 768, three whole
                // pixels ahead.
                i = GameScreen.player.getSpeedStep() << 8;
                params[1] = GameScreen.player.posX;
                params[2] = GameScreen.player.posY + NegativeScaleConstants.negativeScale;
                params[1] += GameScreen.player.isFacingLeft() ? -i : i;
                setAnim(-1, -1);
                // moveX is zeroed so the stale carrier velocity is not added to posX below.
                moveX = 0;
            }
            else {
                params[1] = GameScreen.player.carrier.boxMinAt(0);
                params[2] = GameScreen.player.carrier.boxMaxAt(0);
                moveX = GameScreen.player.carrier.moveX;
            }
            posX = params[1] + moveX;
            posY = params[2];
            // Sweeps from the player to the proposed spot inside the camera window; a result of 2
            // means the path was cut, so the object is pulled back to the first intersection
            // rather than placed through a wall.
            j = GameScreen.sweepCollision(GameScreen.player.posX, GameScreen.player.posY + NegativeScaleConstants.negativeScale, posX,
                    posY, GameScreen.cameraX << 8, GameScreen.cameraY << 8,
                    Constants.HALF_WIDTH << 8, Constants.HALF_HEIGHT << 8);
            if (j == 2) {
                posX = GameScreen.intersectionPoints[0][0];
                posY = GameScreen.intersectionPoints[0][1];
            }
        }
    }

    private void randomizeStart() {
        params[1] = GameScreen.randomBetween(10, 30);
    }

    /**
     * Frames advance 0 to 5 in pairs: even frames wait on a timer, odd frames wait for the
     * animation to end. Frame 4 only times out once params[2] reaches zero.
     */
    private void updateAttack() {
        // Contact damage is checked every frame, before the frame switch, so it applies in every
        // phase including the last.
        if (GameScreen.rectsOverlap(bounds, GameScreen.player.bounds2))
            onAttacked(GameScreen.player, getAttackPower(20), 1, 20);
        switch (sprite.getFrame()) {
            case 0:
                tickTimer(1);
                break;
            case 1:
                if (sprite.isFinished())
                    setAnim(2, -1);
                break;
            case 2:
                tickTimer(3);
                break;
            case 3:
                if (sprite.isFinished())
                    setAnim(4, -1);
                break;
            case 4:
                if (params[2] == 0) {
                    tickTimer(5);
                }
                break;
            case 5:
                if (sprite.isFinished())
                    destroy();
                break;
        }
    }

    private void updateBodyAnim() {
        int i = 0;
        // While still on sprite sheet 3 the body plays an intro; when that finishes, the sheet's
        // own delta for the final frame is added to posX, mirrored when needed and scaled to fixed
        // point, so the switch to sheet 5 does not visibly jump.
        if (animBody.getSource() == GameScreen.sprites[3]) {
            if (animBody.isFinished()) {
                i = animBody.getSource().getDelta(animBody.getFrame(), animBody.getPhase());
                animBody.setImage(GameScreen.sprites[5]);
                animBody.setAnimId(34, 1);
                posX += (isMirrored() ? -i : i) << 8;
                updateBounds(0);
            }
            // If the collision check on 4 fails during the intro, the object is removed.
            if (!checkCollision(4))
                destroy();
        }
        else {
            updateBounds(0);
            // After the intro, params[2] is the horizontal speed in whole pixels per frame.
            posX += params[2] << 8;
            if (animBody.isFinished())
                destroy();
        }
    }

    /**
     * Drops the parent link and picks the next state: kinds 0 and 3 go to the rising state 5, the
     * rest back to state 2. Kind 3 keeps its moveX.
     */
    private void resetLink() {
        parent = null;
        if (params[3] == 0)
            state = 5;
        else if (params[3] == 3)
            state = 5;
        else
            state = 2;
        if (params[3] != 3) {
            params[7] = GameScreen.player.spawnDelay;
            moveX = params[7];
        }
    }

    private void checkFocusRange() {
        if (GameScreen.player.focusTarget == this) {
            if (placeChild(92, posX + moveX, bounds[1]))
                linkParent();
        }
        else
            detachMount();
    }

    /**
     * State machine keyed on params[3] as the kind, with kind 3 handled separately throughout.
     */
    private void updateState() {
        if (isActiveTrigger())
            return;
        // States: 0 init, 1 waiting for pickup, 2 following, 3 and 4 carried, 5 rising then
        // removed.
        switch (state) {
            case 0:
                if (params[3] == 3)
                    state = 1;
                else {
                    state = 2;
                    params[7] = GameScreen.player.spawnDelay;
                    moveX = params[7];
                }
                break;
            case 1:
                if (params[3] != 3 && GameScreen.player.child2 == null
                        && GameScreen.rectsOverlap(GameScreen.player.bodyBox, bounds)) {
                    if (placeChild(92, posX, bounds[1]))
                        linkParent();
                    if (GameScreen.isKeyDown(1)) {
                        GameScreen.player.takeOver(this);
                        detachMount();
                    }
                }
                else if (params[3] != 3)
                    if (placeChild(34, posX, bounds[1]))
                        linkParent();
                break;
            case 2:
                checkFocusRange();
                if (params[3] == 3) {
                    posX = GameScreen.player.posX;
                    posY = GameScreen.player.posY;
                }
                else {
                    params[7] = GameScreen.player.spawnDelay;
                    moveX = params[7];
                    // Dead zone around the screen centre; outside it a force of plus or minus 512
                    // (two pixels in 8.8) pushes back toward the centre.
                    if (screenX > ScreenConstants.CENTER_X - Constants.DEAD_ZONE
                            && screenX < ScreenConstants.CENTER_X + Constants.DEAD_ZONE)
                        forceX = 0;
                    else if (screenX < ScreenConstants.CENTER_X - Constants.DEAD_ZONE - 2)
                        forceX = 512;
                    else if (screenX > ScreenConstants.CENTER_X - Constants.DEAD_ZONE + 2)
                        forceX = -512;
                    else
                        forceX = 0;
                    applySpeed();
                }
                break;
            case 4:
                if (sprite.isFinished()) {
                    setAnim(1, -1);
                    state = 3;
                }
                // falls through: the carried-state update also runs while the animation plays
            case 3:
                checkFocusRange();
                if (GameScreen.player.child2 == this) {
                    // During player state 68 the carried object holds its place instead of
                    // following.
                    if (GameScreen.player.state != 68) {
                        posX = GameScreen.player.posX;
                        posY = GameScreen.player.posY;
                    }
                    // Kind 2 lasts params[4] frames while carried. Kind 3 counts down only once
                    // the player's params[2] has reached zero.
                    if (params[3] == 2) {
                        if (--params[4] <= 0)
                            state = 5;
                    } else if (params[3] == 3) {
                        if (GameScreen.player.params[2] <= 0 && --params[4] <= 0)
                            state = 5;
                    }
                } else if (parent != null) {
                    posX = parent.posX;
                    posY = parent.posY;
                }
                else {
                    // Losing both carrier and parent ends kind 3, but returns other kinds to
                    // waiting.
                    if (params[3] == 3)
                        state = 5;
                    else
                        state = 1;
                }
                break;
            case 5:
                if (animBody == null) {
                    animBody = new Sprite(GameScreen.sprites[3], screenX, screenY);
                    animBody.setAnimId(66, -1);
                }
                // heightOffset climbs by STEP_SPEED each frame, and removal happens once its
                // magnitude is within one step of zero. This assumes the offset starts negative
                // and on the opposite side of zero.
                heightOffset += Constants.STEP_SPEED;
                if (GameScreen.player.child2 == this)
                    GameScreen.player.heightOffset = heightOffset;
                if (Math.abs(heightOffset) <= Constants.STEP_SPEED) {
                    if (params[3] == 3) {
                        if (GameScreen.player.child2 == this) {
                            // The carrier must be cleared in the same frame the object is
                            // destroyed, or the player would keep a dangling child2.
                            GameScreen.player.pushState(this, 30, 13);
                            GameScreen.player.child2 = null;
                            GameScreen.player.heightOffset = 0;
                        }
                    }
                    else if (GameScreen.player.child2 == this) {
                        // Assumes parent is set whenever a non-kind-3 object is carried here.
                        posX = parent.posX;
                        posY = parent.posY;
                        GameScreen.player.pushState(this, 9999, 13);
                        GameScreen.player.child2 = null;
                        GameScreen.player.heightOffset = 0;
                    }
                    GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 64);
                    GameScreen.spawnEffect(posX, posY, 21, 10);
                    destroy();
                }
                applySpeed();
                break;
        }
    }

    /**
     * Saves the tile state of all three objects first so that screenX is current before the
     * distances are compared. Assumes player.child2 is not null.
     */
    private boolean isNearTarget() {
        GameScreen.player.saveTile();
        GameScreen.player.child2.saveTile();
        saveTile();
        return (GameScreen.absValue(GameScreen.player.child2.screenX - screenX) <= Constants.NEAR_DIST);
    }

    private void updateMain() {
        if (GameScreen.isPlaying()) {
            switch (state) {
                case 0:
                    screenY = 0;
                    // Shift binds looser than plus, so the whole sum screenY plus the random value
                    // is shifted into fixed point.
                    posY = screenY + Sprite.randomUpTo(1) << 8;
                    moveX = Constants.SPEED_REST;
                    addFlag(4);
                    switchState(6);
                    break;
                case 3:
                    // Force is signed by how moveX compares with the rest speed, easing it back
                    // toward rest.
                    forceX = (moveX == Constants.SPEED_REST) ? 0 : ((moveX > Constants.SPEED_REST) ? Constants.SPEED_UP : Constants.SPEED_DOWN);
                    if (this.isNearTarget()) {
                        switchState(7);
                    }
                    break;
                case 5:
                    forceX = Constants.SPEED_DOWN;
                    // States 5 and 6 use params 2/3 and 4/5 as counter/limit pairs; each counter
                    // resets when it reaches its limit.
                    params[2] += GameScreen.fadeStep2;
                    if (params[2] >= params[3]) {
                        params[2] = 0;
                        switchState(3);
                    }
                    break;
                case 6:
                    forceX = Constants.SPEED_UP;
                    params[4] += GameScreen.fadeStep2;
                    if (params[4] >= params[5]) {
                        params[4] = 0;
                        switchState(3);
                    }
                    break;
                case 7:
                    if (this.isNearTarget()) {
                        if (animBody == null) {
                            animBody = new Sprite(GameScreen.sprites[29], screenX, screenY);
                            animBody.setAnimId(3, -1);
                            GameScreen.selectCameraTarget(11);
                        }
                        if (effect == null) {
                            effect = new Sprite(GameScreen.sprites[29], screenX, screenY);
                            effect.setAnimId(17, -1);
                        }
                        if (GameScreen.frameCount % Constants.PULSE_PERIOD == 0) {
                            params[8] += Constants.PULSE_STEP;
                            GameScreen.selectCameraTarget(11);
                        }
                        // Once the pulse saturates at PULSE_MAX, both sprites are dropped and
                        // state restarts at 0 before syncing to params[9]. The early return skips
                        // the clamp and placement below.
                        if (params[8] >= Constants.PULSE_MAX) {
                            params[8] = Constants.PULSE_MAX;
                            animBody = null;
                            effect = null;
                            switchState(0);
                            syncTo(params[9], false);
                            return;
                        } else if (GameScreen.player.child2 != null && GameScreen.player.child2.animBody != null) {
                            GameScreen.player.child2.animBody.setAnimId(185, -1);
                        }
                    } else {
                        animBody = null;
                        effect = null;
                        if (GameScreen.player.child2 != null && GameScreen.player.child2.animBody != null) {
                            GameScreen.player.child2.animBody.setAnimId(184, -1);
                        }
                    }
                    // The dwell counter in params[6] runs whether or not the target is near; when
                    // it expires, state 5 or 6 is chosen at random.
                    params[6] += GameScreen.fadeStep2;
                    if (params[6] >= params[7]) {
                        params[6] = 0;
                        if (GameScreen.randomChance()) {
                            switchState(5);
                        } else {
                            switchState(6);
                        }
                        animBody = null;
                        effect = null;
                    }
                    moveX = Constants.SPEED_REST;
                    break;
            }
            // Clamping happens after every state, so no state can push moveX outside MIN_SPEED to
            // MAX_SPEED.
            moveX = GameScreen.clampValue(moveX, Constants.MIN_SPEED, Constants.MAX_SPEED);
            applySpeed();
            saveTile();
            // Horizontal position is bounded to between minus HALF_WIDTH and twice HALF_WIDTH.
            if (screenX <= -Constants.HALF_WIDTH) {
                screenX = -Constants.HALF_WIDTH;
            } else if (screenX >= Constants.HALF_WIDTH << 1) {
                screenX = Constants.HALF_WIDTH << 1;
            }
            restoreTile();
            // When no longer overlapping the blocked area, a child is placed just inside the
            // nearer edge: 25 on the left, 26 on the right.
            if (!GameScreen.rectsOverlap(bounds, GameScreen.blockedIds)) {
                int i;
                int j;
                if (screenX <= 0) {
                    i = GameScreen.blockedIds[0] + Constants.EDGE_OFFSET;
                    j = 25;
                } else {
                    i = GameScreen.blockedIds[2] - Constants.EDGE_OFFSET;
                    j = 26;
                }
                if (placeChild(j, i, boxMax(GameScreen.blockedIds) - Constants.EDGE_MARGIN)) {
                    linkParent();
                }
            } else {
                detachMount();
            }
        } else {
            saveTile();
            switch (state) {
                case 0:
                    screenX = Constants.SPAWN_X;
                    screenY = Constants.SPAWN_Y;
                    params[0] = params[1];
                    switchState(1);
                    break;
                case 1:
                    screenX = Constants.SPAWN_X;
                    screenY += Constants.FALL_SPEED;
                    if (screenY >= 0) {
                        switchState(3);
                    }
                    break;
                case 2:
                    screenX = Constants.SPAWN_X;
                    screenY -= Constants.FALL_SPEED;
                    if (screenY <= Constants.SPAWN_Y) {
                        switchState(0);
                        addFlag(32);
                    }
                    break;
                case 3:
                    screenX = Constants.HIDDEN_X;
                    screenY = 0;
                    if (GameScreen.isNetReady()) {
                        animBody = null;
                        if (GameScreen.player.state == 60) {
                            switchState(2);
                            break;
                        }
                        // params[0] counts ready frames up to params[1], which starts at params[1]
                        // through state 0. So the first ready frame moves on almost at once, and
                        // later cycles wait the full count.
                        if (++params[0] >= params[1]) {
                            switchState(4);
                            params[0] = 0;
                        }
                    } else {
                        GameScreen.setCursor(GameScreen.toScreenX(ScreenConstants.CENTER_X), GameScreen.cursorSprite2.posY);
                        break;
                    }
                    break;
                case 4:
                    screenX = Constants.HIDDEN_X;
                    screenY = 0;
                    if (animBody == null) {
                        animBody = new Sprite(GameScreen.sprites[29], screenX, screenY);
                        animBody.setAnimId(2, 1);
                        GameScreen.selectCameraTarget(11);
                    }
                    // The intro animation plays once; player state 60 aborts it back to state 2
                    // before advanceStep runs.
                    if (animBody != null && animBody.isFinished()) {
                        if (GameScreen.player.state == 60) {
                            switchState(2);
                            break;
                        } else {
                            animBody.setAnimId(3, -1);
                            GameScreen.setCursor(GameScreen.toScreenX(ScreenConstants.CENTER_X), GameScreen.encodeKey(Constants.MENU_OFFSET + 0));
                        }
                        GameScreen.advanceStep();
                        switchState(3);
                    }
                    break;
            }
            restoreTile();
        }
    }


    private boolean isParamFlagSet() {
        return params[18] == 1;
    }

    /**
     * Only player states 28 and 22 open an attack, and only when nothing is already held in
     * child2. State 22 swaps in power level 27 instead of 28.
     */
    private void tryAttack() {
        if (child2 == null) {
            if (GameScreen.player.state != 28
                    && GameScreen.player.state != 22)
                return;
            Actor localActor = findTargetEntity(0);
            if (localActor != null) {
                int i = getAttackPower(28);
                if (GameScreen.player.state == 22)
                    i = getAttackPower(27);

                switch (type) {
                    case 27:
                        if (canPounce())
                            engageTarget(localActor, i, 4608);
                        break;
                    case 30:
                        if (isOnFloor())
                            hitNeighbour(localActor, i, 4608);
                        break;
                    case 31:
                        if (canSlide())
                            applyHitTo(localActor, i, 4608);
                        break;
                }

            }
        }
    }

    private int getBonus() {
        int i = 0;
        // The 1000 bonus needs all three conditions: state 29, riding on this object, and a
        // nonzero counter 0.
        if ((GameScreen.player.state == 29) && (GameScreen.player.carrier == this)
                && (GameScreen.player.getCounterValue(0) != 0)) {
            i = 1000;
            GameScreen.triggerEffect(4, 4, 5);
        }
        return i;
    }

    private boolean tryGrab() {
        if (GameScreen.player.state == 30) {
            if (GameScreen.player.carrier == this) {
                updateBounds(0);
                // An all-zero hit box means the player has no active hit this frame, so the
                // overlap test is skipped.
                if ((!GameScreen.isZeroRect(GameScreen.player.hitBox))
                        && (GameScreen.rectsOverlap(bodyBox, GameScreen.player.hitBox))) {
                    setPhase(0x1);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFrameThree() {
        return this.frame == 3;
    }

    private boolean hasKind5() {
        return this.params[24] == 5;
    }

    private boolean hasKind2() {
        return this.params[24] == 2;
    }

    private boolean hasKind3() {
        return this.params[24] == 3;
    }

    private boolean canBlockAttack() {
        return this.params[24] == 6;
    }

    private boolean inAlertRange() {
        if (GameScreen.player.state == 15) {
            return false;
        }
        int i = GameScreen.objectDistance(this, this.target);
        int j = getAngleToFocus();
        // Near range accepts three angle windows and far range two others. ANGLE_A, B, C and F are
        // shared as window edges, so a boundary angle can count in both ranges.
        return (((i <= MenuConstants.ALERT_NEAR)
                && (((j >= Draw.ANGLE_A) && (j <= Draw.ANGLE_B)) || ((j >= Draw.ANGLE_C) && (j <= Draw.ANGLE_D))
                        || ((j >= Draw.ANGLE_E) && (j <= Draw.ANGLE_F))))
                || ((i <= MenuConstants.ALERT_FAR)
                        && (((j >= Draw.ANGLE_F) && (j <= Draw.ANGLE_A)) || ((j >= Draw.ANGLE_B) && (j <= Draw.ANGLE_C)))));
    }

    /**
     * Kinds 3 and 6 are never on the floor; otherwise the listed airborne or stunned states rule
     * it out.
     */
    private boolean isOnFloor() {
        return !this.hasKind3() && !this.canBlockAttack()
                ? ((this.state != 8) && (this.state != 9) && (this.state != 14)
                        && (this.state != 16) && (this.state != 17)
                        && (this.state != 18) && (this.state != 19))
                : false;
    }

    private void attackTarget() {
        this.updateBounds(2);
        if (!GameScreen.isZeroRect(this.hitBox)) {
            if (this.state == 27) {
                int i = this.getAngleToFocus();
                GameScreen.setDialogVisible(true);
                GameScreen.createSprite(21, i, this.hitBox[0], this.hitBox[1], this.depth, this.posX, this.posY, false,
                        0);
            } else if (this.params[10] == 2) {
                spawnProjectile(59, this.target.posX, this.target.posY + GameScreen.toFixed(this.target.heightOffset));
            } else if (GameScreen.rectsOverlap(this.hitBox, this.target.bodyBox)) {
                // States 10 and 17 deliver reaction 13 instead of 12.
                if ((this.state != 10) && (this.state != 17)) {
                    onAttacked(this.target, getAttackPower(20), 12, 20);
                } else {
                    onAttacked(this.target, getAttackPower(20), 13, 20);
                }
            }
        }
    }

    /**
     * Base limit 1024, or 768 when slowed. State 17 and state 3 override both to 512 and 256.
     */
    private int getSpeedLimit() {
        int i = 1024;
        if (this.isSlowed()) {
            i = 768;
        }
        if (this.state == 17) {
            i = 512;
        } else if (this.state == 3) {
            i = 256;
        }
        return i;
    }

}
