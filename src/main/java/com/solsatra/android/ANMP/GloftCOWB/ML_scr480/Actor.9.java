package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * In-game entity driven by a per-kind state machine: enemies, obstacles,
 * platforms and other actors of a level.
 */
class Actor {
    int anchorX;
    int layer;
    Sprite anim;
    Sprite bubbleSprite;
    Sprite effectSprite2;
    int groupId;
    ScriptRunner effect;
    Actor carrier;
    Actor carried;
    int state;
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    int screenVelX;
    int screenX;
    int screenY;
    int heightOffset;
    int[] params;
    Actor opponent;
    public PathNode childList;
    int[] layout;
    int[] hitBox = new int[4];
    int[] areaBox = new int[4];
    int[] bounds = new int[4];

    /**
     * Runs one frame of the per-state machine. Removed, hidden or frozen actors skip the frame
     * entirely, including the parent link and animation update at the end.
     */
    public void updateBehavior() {
        if (!isRemoved() && !isHidden() && !isFrozen()) {
            // While params[27] is 0 and the state has left 0, the actor waits until zone 4 is
            // entered, and only then does the behaviour below start to run. An actor still in
            // state 0 runs its setup at once.
            if (params[27] == 0 && state != 0) {
                if (isInZone(4)) {
                    params[27] = 1;
                }
            } else {
                preUpdate();
                // The opponent is reassigned every frame, so every state below targets the current
                // GameScene.player.
                opponent = GameScene.player;
                if (wasHit()) {
                    fireAtTarget();
                    fireAtPlayer();
                    int hitType = getHitType();
                    // Hit types 1 and 4 only switch to state 20 when params[1] (hit points) has
                    // reached zero. Type 2 always switches to state 2, even with hit points left.
                    if (hitType != 1 && hitType != 4 || params[1] > 0) {
                        if (hitType == 2) {
                            setActionE(2);
                        }
                    } else {
                        // A type-4 hit with no carrier bursts the actor at its position and kills
                        // it on the spot. The return also skips the parent link and animation
                        // update for this frame.
                        if (hitType == 4 && carrier == null) {
                            burstAt(posX, posY);
                            kill();
                            return;
                        }
                        setActionE(20);
                    }
                }
                // Any state other than the death-related states 5, 13, 20 and 24 is forced to
                // state 20 once hit points reach zero. This catches damage that arrived without a
                // hit reaction.
                if (state != 20 && state != 5 && state != 24 && state != 13 && params[1] <= 0) {
                    setActionE(20);
                }
                switch (state) {
                    case 0:
                        // The effect script is only created for a positive script id; 0 or a
                        // negative id means no effect runs.
                        if (params[7] > 0) {
                            effect = new ScriptRunner();
                            effect.setScript(ScriptRunner.getScript(params[7]));
                            effect.start();
                        }
                        if (isAttachFive()) {
                            setActionE(29);
                            break;
                        }
                        // The cooldown counter params[11] starts full, so the first check in state
                        // 1 passes on the first frame.
                        params[11] = params[12];
                        if (params[24] == 0) {
                            setActionE(6);
                            break;
                        }
                        // Actors with no attach mode 2 or 3 and no fly-by go straight to idle
                        // without creating a carrier.
                        if (!isAttachTwo() && !isAttachThree() && !isFlyBy()) {
                            setActionE(1);
                            break;
                        }
                        attachChain();
                        if (!isAttachThree() && !isAttachTwo()) {
                            if (isFlyBy()) {
                                setActionE(28);
                                // A fly-by starts at screen x 0 and moves right 6 per frame in
                                // state 28. It is killed once it reaches 540, which takes 90
                                // frames.
                                this.screenX = 0;
                                posFromTile();
                                break;
                            }
                        } else if (GameScene.player.state == 74) {
                            // If the player is in state 74, the cooldown starts at -26 instead of
                            // 0. The actor then waits 26 extra frames before state 1 acts.
                            params[11] = -13 * 2;
                        } else {
                            params[11] = 0;
                        }
                        setActionE(1);
                        break;
                    case 1:
                        // Counts up to params[12] before idle picks its next action. Every path
                        // that returns to state 1 after resetting params[11] to 0 waits the full
                        // params[12] frames.
                        if (++params[11] >= params[12]) {
                            if (params[24] == 0) {
                                if (canUseSpecial()) {
                                    setActionE(16);
                                    break;
                                }
                                setActionE(7);
                                break;
                            }
                            if (isAttachTwo()) {
                                // The attach-2 mode stays in idle until touchesAt(0) succeeds, so
                                // the counter keeps climbing past params[12] in the meantime.
                                if (touchesAt(0)) {
                                    setActionE(15);
                                }
                                break;
                            }
                            if (isAttachThree()) {
                                setActionE(7);
                                break;
                            }
                            if (!isFlyBy() && isAttachFour()) {
                                // The distance result is discarded here, so only the grabbability
                                // check decides the switch to state 11.
                                GameScene.distanceBetween(this, opponent);
                                if (GameScene.player.isGrabbable()) {
                                    setActionE(11);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Shrinks params[4] by 5 per frame down to a floor of 40. For example,
                        // from 100 it takes 12 frames (100 → 40) before the actor moves on to
                        // state 3.
                        if (params[4] > 40) {
                            params[4] -= 5;
                            if (params[4] <= 40) {
                                params[4] = 40;
                            }
                            break;
                        }
                        setActionE(3);
                        break;
                    case 3:
                        if (assignTarget(129, posX, hitBox[1])) {
                            markHeld();
                        }
                        if (checkCaptured()) {
                            setActionE(5);
                            unmarkHeld();
                            break;
                        }
                        // State 3 lasts at most 150 frames unless a capture ends it sooner. Both
                        // exits release the held mark taken on entry.
                        if (++params[28] >= 150) {
                            setActionE(4);
                            unmarkHeld();
                            break;
                        }
                        // pick a new random direction every 16 frames
                        if (++params[29] >= 16) {
                            params[29] = 0;
                            // Each axis picks its sign on its own, so the roaming moves diagonally
                            // at getSpeed() in one of four directions.
                            velX = (GameScene.rollCoinFlip() ? 1 : -1) * getSpeed();
                            velY = (GameScene.rollCoinFlip() ? 1 : -1) * getSpeed();
                            setFacing(velX < 0);
                            break;
                        }
                        if (!moveStep()) {
                            // Forcing the counter to 16 makes the next frame pick a new direction
                            // right after a blocked move.
                            params[29] = 16;
                        }
                        break;
                    case 4:
                        // Mirrors state 2: params[4] grows by 5 per frame back to 100, then idle
                        // restarts with a full cooldown.
                        if (params[4] < 100) {
                            params[4] += 5;
                            if (params[4] >= 100) {
                                params[4] = 100;
                            }
                            break;
                        }
                        params[11] = params[12];
                        params[4] = 100;
                        setActionE(1);
                        break;
                    case 5:
                    case 13:
                    case 20:
                        // Ungrouped actors roll loot once, guarded by the params[25] flag. Grouped
                        // actors retry dropItem every frame until it succeeds, then set -1 to
                        // stop.
                        if (groupId == -1) {
                            if (params[25] == 1) {
                                params[25] = 0;
                                dropLoot();
                            }
                        } else if (dropItem(params[25], true)) {
                            params[25] = -1;
                        }
                        if (anim.isFinished()) {
                            // Once the death animation ends, the corpse is drawn one layer behind
                            // the player. It is removed 16 frames later, but only if it has no
                            // carrier.
                            layer = opponent.layer - 1;
                            if (carrier == null && ++params[31] >= 16) {
                                kill();
                            }
                        }
                        updateDying();
                        break;
                    case 6:
                        faceTarget(opponent.posX, opponent.posY);
                        if (!touchesAt(0)) {
                            moveTowards(opponent.posX, opponent.posY, getSpeed());
                            break;
                        }
                        clearPath();
                        setActionE(7);
                        break;
                    case 7:
                        {
                            faceTarget(opponent.posX, opponent.posY);
                            if (!touchesAt(0)) {
                                clearPath();
                                setActionE(6);
                                break;
                            }
                            // Mode 2 closes in on the target and switches to attack state 15
                            // within 180 distance units.
                            if (params[10] == 2) {
                                moveTowards(opponent.posX, opponent.posY, getSpeed());
                                if (GameScene.distanceBetween(this, opponent) <= 180) {
                                    setActionE(15);
                                }
                                break;
                            }
                            if (isAttachThree()) {
                                int[] point = getOffsetPoint(opponent, 6);
                                // The attach-3 mode moves to offset point 6 at a fixed speed of
                                // 2560, not its own speed, and starts action 27 when it arrives.
                                if (moveTowards(point[0], point[1], 2560)) {
                                    setActionE(27);
                                }
                                break;
                            }
                            int[] point = getOffsetPoint(opponent, 3);
                            boolean arrived = moveTowards(point[0], point[1], getSpeed());
                            // The jump check runs before the attack check, so a jump takes
                            // priority even when the actor has already arrived.
                            if (shouldJump()) {
                                setActionE(8);
                                break;
                            }
                            if (arrived && shouldAttack()) {
                                setActionE(14);
                            }
                            break;
                        }
                    case 8:
                        if (anim.isFinished()) {
                            params[20] = 0;
                            setActionE(9);
                        }
                        break;
                    case 9:
                        // params[20] is the number of frames waited in state 9. It was reset when
                        // state 8 ended, and it waits params[21] frames before the jump arc.
                        if (++params[20] >= params[21]) {
                            setActionE(10);
                        }
                        break;
                    case 10:
                        // follow the curve stored in params[14..19] over ten steps
                        if (++params[13] <= 10) {
                            // The Bezier parameter steps in tenths of MathUtil.fixedOne. Step 5
                            // gives fixedOne*5/10, which is the curve midpoint. Steps 1 through 10
                            // are used, so the last one lands exactly on the end point.
                            MathUtil.quadBezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.fixedOne / 10);
                            posX = MathUtil.toWorld(MathUtil.bezierX);
                            posY = MathUtil.toWorld(MathUtil.bezierY);
                            break;
                        }
                        setLanded(true);
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setActionE(1);
                        }
                        break;
                    case 11:
                        faceTarget(opponent.posX, opponent.posY);
                        if (++params[13] <= 10) {
                            // Unlike state 10, this arc is applied in screen coordinates and then
                            // mapped back to world coordinates. The grab succeeds early as soon as
                            // the bounds overlap the player's bounds.
                            MathUtil.quadBezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.fixedOne / 10);
                            this.screenX = MathUtil.bezierX;
                            screenY = MathUtil.bezierY;
                            posFromTile();
                            opponent.loadBoxes(0);
                            loadBoxes(0);
                            if (GameScene.rectsIntersect(bounds, opponent.bounds)) {
                                setActionE(12);
                            }
                            break;
                        }
                        setActionE(12);
                        break;
                    case 12:
                        setFacing(GameScene.player.isFacingLeft());
                        // While the actor holds the player, the player's controls stay disabled
                        // every frame. They are only re-enabled here, when the escape succeeds.
                        GameScene.player.setControllable(false);
                        if (GameScene.shouldShowHint()) {
                            GameScene.showHint(2, GameScene.pixelToTileX(posX), GameScene.pixelToTileY(posY));
                        }
                        if (GameScene.getEscapeResult() == 1) {
                            GameScene.resetEscape();
                            GameScene.player.setControllable(true);
                            setActionE(13);
                            break;
                        }
                        // The holder is drawn in front of the player and pinned to the player's
                        // bottom edge, one velocity step ahead horizontally.
                        layer = opponent.layer + 1;
                        opponent.loadBoxes(0);
                        posX = opponent.posX + opponent.velX;
                        posY = opponent.bounds[3];
                        // Particles are spawned every 13th frame, roughly 4.6 times a second at 60
                        // fps.
                        if (MathUtil.frameCounter % 13 == 0) {
                            spawnParticles(opponent, 15, 0, 0, 0, 20);
                        }
                        break;
                    case 14:
                    case 27:
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setActionE(1);
                        }
                        break;
                    case 15:
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setActionE(1);
                        }
                        break;
                    case 16:
                        faceTarget(opponent.posX, opponent.posY);
                        if (anim.isFinished()) {
                            setActionE(17);
                            if (effectSprite2 == null) {
                                // The charge effect sprite is only created once; state 17 clears
                                // it when the charge ends.
                                effectSprite2 = new Sprite(GameScene.modelPool[13], this.screenX, screenY);
                                effectSprite2.setAnimation(1, -1);
                            }
                        }
                        break;
                    case 17:
                        {
                            // The charge sound repeats every 5th frame. params[26] counts down the
                            // remaining charge frames.
                            if (MathUtil.frameCounter % 5 == 0) {
                                GameScene.playSound(42);
                            }
                            moveTowards(opponent.posX, opponent.posY, getSpeed());
                            updateAttack();
                            if (--params[26] <= 0) {
                                setActionE(18);
                                effectSprite2 = null;
                            }
                            break;
                        }
                    case 18:
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setActionE(1);
                        }
                        break;
                    case 19:
                        if (carrier == null) {
                            moveStep();
                        }
                        snapToParent();
                        if (anim.isFinished()) {
                            setActionE(1);
                            velX = 0;
                        }
                        break;
                    case 21:
                        if (getHitPoints() > 0) {
                            // While still alive in state 21, countDefeat is called on every frame
                            // until the animation ends.
                            GameScene.countDefeat();
                        }
                        if (anim.isFinished()) {
                            params[3] = 0;
                            setActionE(1);
                        }
                        break;
                    case 22:
                        if (anim.isFinished()) {
                            setActionE(23);
                        }
                        break;
                    case 23:
                        if (GameScene.player.lockedTarget == this) {
                            setHoldAnim(97);
                        } else {
                            // If the player no longer locks this actor, the grab is cancelled at
                            // once, but the state only changes when the animation ends.
                            GameScene.grabActive = false;
                            unmarkHeld();
                        }
                        if (anim.isFinished()) {
                            setActionE(25);
                            GameScene.grabActive = false;
                            unmarkHeld();
                            break;
                        }
                        // A successful bonus zeroes hit points, sets params[5] and moves to state
                        // 24. State 24 later counts the defeat and sets state 20 directly, without
                        // setActionE.
                        if (collectBonus() > 0) {
                            GameScene.triggerEvent(4);
                            params[1] = 0;
                            params[5] = 1;
                            setActionE(24);
                            unmarkHeld();
                            GameScene.score += 50;
                            GameScene.killCounts[0]++;
                            GameScene.grabActive = false;
                            unmarkHeld();
                        }
                        break;
                    case 24:
                        if (anim.isFinished()) {
                            GameScene.countDefeat();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (anim.isFinished()) {
                            setActionE(1);
                        }
                        break;
                    case 26:
                        {
                            moveStep();
                            // Friction of 512 per frame acts against the velocity. For example,
                            // velX 2048 becomes 1536, 1024 and then 512, where it is zeroed.
                            velX += velX > 0 ? -512 : 512;
                            snapToParent();
                            if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                                velX = 0;
                                // A stunned actor with no hit points left scores 50 and switches
                                // straight to dying state 20 without an animation change.
                                if (params[1] <= 0) {
                                    GameScene.score += 50;
                                    GameScene.killCounts[0]++;
                                    state = 20;
                                    break;
                                }
                                if (anim.isFinished()) {
                                    setActionE(23);
                                }
                            }
                            break;
                        }
                    case 28:
                        setFacing(false);
                        this.screenX += 6;
                        posFromTile();
                        if (this.screenX >= 540) {
                            kill();
                        }
                        break;
                    case 29:
                        // Waits params[20] frames, then switches to armed-check state 30.
                        if (--params[20] <= 0) {
                            setActionE(30);
                        }
                        break;
                    case 30:
                        if (isArmed()) {
                            setActionE(31);
                            break;
                        }
                        if (--params[11] <= 0) {
                            setActionE(29);
                        }
                        break;
                    case 31:
                        // The hazard window lasts 32 frames. After 13 armed frames, triggerHazard
                        // fires on every further armed frame until the reset.
                        if (++params[33] >= 32) {
                            setActionE(29);
                            params[33] = 0;
                            params[34] = 0;
                        }
                        if (isArmed() && ++params[34] >= 13) {
                            GameScene.triggerHazard();
                        }
                        break;
                    default:
                        break;
                }
                // The parent link runs after the state logic, so platform motion is added on top
                // of this frame's own movement.
                linkToParent();
                updateAnimation();
                // Actors with no hit points and grabbed actors (state 23) do not try to attack the
                // player.
                if (state != 23 && params[1] > 0) {
                    tryAttackPlayer();
                }
            }
        }
    }

    /**
     * Attach an item
     */
    public void attachItem() {
        // Mode 3 uses a different spawn type (1 instead of 13) and a deeper offset of -80 instead
        // of -60.
        int realAttach = 13;
        int distY = -60;
        if (params[10] == 3) {
            realAttach = 1;
            distY = -20 * 4;
        }

        if (carrier == null) {
            // A non-negative params[21] takes the carrier from the spawn table. A negative value
            // spawns a fresh one at the actor's position.
            if (params[21] >= 0) {
                carrier = GameScene.spawnFromTable(params[21]);
                carrier.blockingActor = this;
            } else {
                carrier = spawnAt(posX, posY, realAttach, true);
            }

            if (params[10] == 4) {
                carrier.params[3] = 3;
            }
        }
        // The actor and its carrier share the same vertical offset, and the carrier is always
        // forced into state 3, even when it already existed.
        heightOffset = distY;
        carrier.heightOffset = distY;
        carrier.state = 3;
    }

    public void steerItem() {
        if (carrier != null && params[10] == 3) {
            faceTarget(opponent.posX, opponent.posY);
            if (!GameScene.isBusy() && !GameScene.isFading()) {
                params[25] = GameScene.player.moveDir;
                // In mode 3, params[25] and velX are overwritten with the player's move direction
                // on every frame that the scene is not busy or fading.
                velX = (params[25]);
                if (state != 11) {
                    int targetTileX = 0;
                    // alternate between two target positions every 100 frames
                    if ((MathUtil.frameCounter % 200) < 100) {
                        targetTileX = 24 * 5;
                    } else {
                        targetTileX = 24 * 15;
                    }

                    syncTileFromPos();
                    if (screenX < targetTileX) {
                        screenVelX = (512);
                    } else if (screenX > targetTileX) {
                        screenVelX = (-512);
                    } else {
                        screenVelX = (0);
                    }
                }
                // This branch only sets screenVelX; it does not move screenX here.
                resetWalk();
            } else {
                syncTileFromPos();
                if (state != 11) {
                    int targetTileX = 0;
                    if ((MathUtil.frameCounter % 200) < 100) {
                        targetTileX = 24 * 5;
                    } else {
                        targetTileX = 24 * 10;
                    }

                    if (screenX < targetTileX) {
                        // 512/256 is 2 units per frame, and the far target here is 240 instead of
                        // 360.
                        screenVelX = (512 / 256);
                    } else if (screenX > targetTileX) {
                        screenVelX = (-512 / 256);
                    } else {
                        screenVelX = (0);
                    }
                }
                screenX += screenVelX;
                posFromTile();
            }
        }
    }

    public void releaseItem() {
        if (params[10] == 3 || params[10] == 4) {
            // The offset rises 5 per frame toward 0 and snaps to 0 once within 5. This assumes a
            // negative starting offset such as -60 or -80.
            heightOffset += 5;
            if (Math.abs(heightOffset) <= 5) {
                heightOffset = (0);
            }
            if (carrier != null) {
                carrier.resetState();
                carrier = null;
                onRelease();
            } else if (params[10] == 3) {
                // A mode-3 actor without a carrier is killed unless it touches at probe 4.
                if (!touchesAt(4)) {
                    kill();
                }
            }
        }
    }

    public boolean isFlying2() {
        return anchorX == 1;
    }

    public boolean isPhaseFive() {
        return params[10] == 5;
    }

    public boolean isPhaseSix() {
        return params[10] == 6;
    }

    public boolean isInRangeOfPlayer() {
        boolean result = false;
        if (GameScene.player.state != 15) {
            int dist = GameScene.distanceBetween(this, opponent);
            if (state == 22) {
                int height = getHeight();
                // Grabbing from state 22 also requires a height between Config.grabMinHeight and
                // Config.grabMaxHeight. In all states the range is 120, and nothing counts as in
                // range while the player is in state 15.
                if (dist <= 120
                    && height >= Config.grabMinHeight
                    && height <= Config.grabMaxHeight) {
                    result = true;
                }
            } else if (state == 21) {
                if (dist <= 120 && isSameSide(opponent)) {
                    result = true;
                }
            } else if (state == 23) {
                if (dist <= 120) {
                    result = true;
                }
            }
        }
        return result;
    }

    void createOverlay() {
        // The overlay needs a layout of at least 7 entries whose first value is not 1, and model
        // 13 must be loaded.
        if (layout != null && (layout == null || layout.length >= 6 + 1)
            && layout[0] != 1 && GameScene.modelPool[13] != null) {
            if (bubbleSprite == null) {
                bubbleSprite = new Sprite(GameScene.modelPool[13], screenX, screenY);
            } else {
                bubbleSprite.setModel(GameScene.modelPool[13]);
            }
            bubbleSprite.setFrame(layout[2]);
            bubbleSprite.setPosition(screenX, screenY);
            bubbleSprite.setAnimation(2, -1);
            bubbleSprite.refresh();
            // The frame is set to -1 after refresh, so the chosen frame is applied once and not
            // kept.
            bubbleSprite.setFrame(-1);
            bubbleSprite.getPart().setOffset(0, 1);
        }
    }

    public void updatePlacement() {
        switch (state) {
            case 0:
                setAnimation(5, -1);
                if (GameScene.player.focusTarget != null) {
                    if (GameScene.player.focusTarget == this) {
                        state = 1;
                    }
                }
                break;
            case 1:
                setAnimation(params[0], -1);
                // Focus on another actor or on nothing returns this actor to state 0.
                if (GameScene.player.focusTarget == null
                    || (GameScene.player.focusTarget != null
                    && GameScene.player.focusTarget != this)) {
                    state = 0;
                }
                break;
        }
    }

    /**
     * Move this actor's child nodes by {carried.params[10], carried.params[11]}
     */
    public void moveWithParent() {
        // Only kind 38 actors act as moving parents. params[10] and params[11] of the parent hold
        // its per-frame displacement.
        if (carried != null && carried.kind == 38) {
            PathNode node = childList;
            while (node != null) {
                node.x += carried.params[10];
                node.y += carried.params[11];
                node = node.next;
            }
        }
    }

    public void snapToParent() {
        if (carried != null && carried.kind == 38) {
            // Positions are clamped to the parent's area box, so a carried actor cannot leave the
            // platform.
            posX = GameScene.clampTo(posX, carried.areaBox[0], carried.areaBox[2]);
            posY = GameScene.clampTo(posY, carried.areaBox[1], carried.areaBox[3]);
        }
    }

    public void linkToParent() {
        if (carried == null) {
            loadBoxes(1);
            // Takes the first kind-38 actor from another group whose area box overlaps this
            // actor's box. Once linked, the actor is never unlinked here.
            for (int i = 0; i < GameScene.effectPoolCount; i++) {
                Actor actor = GameScene.effectPool[i];
                if (groupId != actor.groupId) {
                    if (actor.kind == 38) {
                        actor.loadBoxes(1);
                        if (GameScene.rectsIntersect(areaBox, actor.areaBox)) {
                            carried = actor;
                            break;
                        }
                    }
                }
            }
        } else {
            moveWithParent();
            posX += carried.params[10];
            posY += carried.params[11];
        }
    }

    public void tryAttackPlayer() {
        boolean condition = GameScene.player.carrier == null;
        if (condition) {
            // The player can only be attacked with no carrier and in control mode 1. Each kind
            // then excludes its own waiting states.
            condition &= GameScene.player.controlMode == 1;
        }
        if (condition) {
            if (kind == 31) {
                condition &= state != 3;
                condition &= state != 16;
            }
            else if (kind == 30) {
                condition &= state != 3;
                condition &= state != 23;
            } else if (kind == 27) {
                condition &= state != 3;
                condition &= state != 19;
            }
        }

        if (condition) {
            // Only a positive params[3] allows the player to be held, and never in state 21.
            // Failing the check releases the hold.
            if (GameScene.player.grabTarget == this
                && params[3] > 0
                && state != 21) {
                if (assignTarget(92, posX + velX, hitBox[1])) {
                    markHeld();
                }
            } else {
                unmarkHeld();
            }
        }
    }

    /**
     * Drop a prize
     */
    public void dropLoot() {
        int prize;
        if (groupId == -1) {
            // The roll is 0 to 100. A roll of 11–20 gives item 0–2, 6–10 gives item 3–5, and 5 or
            // less gives item code 2. About 79% of rolls drop nothing, though the exact share
            // depends on whether randomRange includes its upper bound.
            prize = GameScene.randomRange(0, 100);
            if (prize > 10 && prize <= 20) {
                prize = GameScene.randomRange(0, 2);
                createSpawn(posX, posY, prize);
            } else if (prize > 5 && prize <= 10) {
                prize = GameScene.randomRange(3, 5);
                createSpawn(posX, posY, prize);
            } else if (prize <= 5) {
                createSpawn(posX, posY, toItemCode(2));
            }
        }
    }

    public void fireAtTarget() {
        if (carrier == null) {
            Actor target = findTarget(33);
            if (target != null) {
                // The player-driven power is three times lookupCost(25). The push is doubled to
                // 9216 while the player is in state 57.
                int powerPlayer = lookupCost(25) * 3;
                switch (kind) {
                    case 27:
                        bounce(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 30:
                        knockTarget(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 31:
                        applyHit(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                }
            }
        }
    }

    public void fireAtPlayer() {
        if (carrier == null) {
            if (GameScene.player.state == 28
                || GameScene.player.state == 22) {
                Actor target = findTarget(0);
                if (target != null) {
                    int powerHit = lookupCost(28);
                    // State 22 uses cost 27 and state 28 uses cost 28. Each kind also needs its
                    // own precondition before the hit is applied.
                    if (GameScene.player.state == 22) {
                        powerHit = lookupCost(27);
                    }
                    switch (kind) {
                        case 27:
                            if (canBlast()) {
                                bounce(target, powerHit, 4608, 0);
                            }
                            break;
                        case 30:
                            if (canBeGrabbed()) {
                                knockTarget(target, powerHit, 4608, 0);
                            }
                            break;
                        case 31:
                            if (canMelee()) {
                                applyHit(target, powerHit, 4608, 0);
                            }
                            break;
                    }
                }
            }
        }
    }

    public int collectBonus() {
        int score = 0;
        if (GameScene.player.state == 29
            && GameScene.player.lockedTarget == this) {
            // The bonus requires the player to be in state 29 with this actor locked and a
            // non-zero counter 0. The returned 1000 is only tested for being positive.
            if (GameScene.player.readCounter(0) != 0) {
                GameScene.grantReward(4, 4, 5);
                score = 1000;
            }
        }
        return score;
    }

    public boolean checkCaptured() {
        if (GameScene.player.state == 30) {
            if (GameScene.player.lockedTarget == this) {
                loadBoxes(0);
                // An empty attack box never captures, even when it lies inside the bounds.
                if (!GameScene.isEmptyRect(GameScene.player.attackBox)) {
                    if (GameScene.rectsIntersect(bounds, GameScene.player.attackBox)) {
                        setActionA(1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void renderOverlay() {
        if (bubbleSprite != null) {
            boolean render = false;
            int drawX = 0;
            int drawY = 0;
            switch (kind) {
                case 30:
                    render = state == 31
                        || state == 29;
                    break;
                case 31:
                    render = state == 23;
                    break;
            }
            if (render) {
                drawX = screenX;
                drawY = GameScene.pixelToTileY(hitBox[1]);
                paintSprite(bubbleSprite, drawX, drawY, 0);
            }
        }
    }

    public void clearOverlay() {
        bubbleSprite = null;
    }

    public boolean isPlayerNear() {
        Actor player = GameScene.player;
        // Positions are fixed-point with 256 per unit, so this is a window of 60 by 30 units
        // around the player.
        if (MathUtil.abs(player.posX - posX) < 60 * 256) {
            if (MathUtil.abs(player.posY - posY) < 30 * 256) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlayerInBox() {
        Actor player = GameScene.player;
        return GameScene.rectsIntersect(hitBox, player.areaBox);
    }

    public boolean isInWaitState() {
        if (kind == 31 && state == 16) {
            return true;
        }
        if (kind == 30 && state == 23) {
            return true;
        }
        if (kind == 27 && state == 19) {
            return true;
        }
        return false;
    }

    public boolean checkPlayerBox() {
        Actor player = GameScene.player;
        loadBoxes(0);
        return GameScene.rectsIntersect(bounds, player.areaBox);
    }

    /**
     * Return true when the actor is in a state where it can attack
     */
    public boolean isInAttackState() {
        if (kind == 31 && state == 3) {
            return true;
        }
        if (kind == 30 && state == 3) {
            return true;
        }
        if (kind == 27 && state == 3) {
            return true;
        }
        if (kind == 26) {
            if (state == 1
                || state == 3
                || state == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attach an item
     */
    public void attachChain() {
        int realAttach = 1;
        int distY = -20 * 3;
        // Carrier offset is -60, or -80 in attach mode 2. A non-negative params[30] selects a
        // table spawn.
        if (params[24] == 2) {
            distY = -20 * 4;
        }

        if (carrier == null) {
            if (params[30] >= 0) {
                carrier = GameScene.spawnFromTable(params[30]);
                carrier.blockingActor = this;
            } else {
                carrier = spawnAt(posX, posY, realAttach, true);
            }

            if (params[24] == 3) {
                carrier.params[3] = 3;
            }
        }
        heightOffset = distY;
        carrier.heightOffset = distY;
        carrier.state = 3;
    }

    public boolean isKindOne() {
        return anchorX == 1;
    }

    public boolean isKindTwo() {
        return anchorX == 2;
    }

    public boolean isKindThree() {
        return anchorX == 3;
    }

    public boolean isAttachFour() {
        return params[24] == 4;
    }

    public boolean isAttachFive() {
        return params[24] == 5;
    }

    public boolean isAttachTwo() {
        return params[24] == 2;
    }

    public boolean isAttachThree() {
        return params[24] == 3;
    }

    void moveBy(int dx, int dy, int offsetX, int offsetY) {
        if (GameScene.halfSpeed) {
            // In half-speed mode, the steps are divided by scaleDivisor and the offset is added
            // before a second division. For example, with divisor 2, dx 512 and offset 0, posX
            // grows by 128.
            int moveX = dx / GameScene.scaleDivisor + offsetX;
            int moveY = dy / GameScene.scaleDivisor + offsetY;
            posX += moveX / GameScene.scaleDivisor;
            posY += moveY / GameScene.scaleDivisor;
        } else {
            posX += offsetX + dx;
            posY += offsetY + dy;
        }
    }

}
