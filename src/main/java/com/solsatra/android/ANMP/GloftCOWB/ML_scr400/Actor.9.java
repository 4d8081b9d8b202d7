package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {

    private static int[] pathIndices;
    // Last five positions, four ints each: x, y, tile column, tile row.
    private static int[] positionHistory = new int[20];

    int moveX;
    int moveY;
    int forceX;
    int screenX;
    int screenY;
    int heightOffset;
    int[] params;
    int[] bounds;
    int[] hitBox;
    private int frame;
    int depth;
    Sprite sprite;
    int dataId;
    ScriptRunner animation;
    int state;
    int posX;
    int posY;
    Actor child2;
    Actor carriedTarget;
    private Actor target;
    int[] bodyBox = new int[4];

    private void runBehavior() {
        int res;
        int d;
        int j;

        // Flagged actors, actors whose animation update returns true, and active triggers skip all
        // behaviour this frame.
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // While params[27] is 0 and the state is not 0, the only work done is to wait for a
            // hit with id 4. That hit sets params[27] to 1, and the full behaviour starts on the
            // next frame.
            if (params[27] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[27] = 1;
                    return;
                }
            } else {
                target = GameScreen.player;
                if (isAttackReady()) {
                    updateShooter();
                    tickCooldowns();
                    res = tryInteract();
                    // Results 1 and 4 end the actor when its health is gone. Result 4 with no
                    // child destroys it on the spot after applying the hit at its position;
                    // otherwise it plays state 20.
                    if (res == 1 || res == 4) {
                        if (params[1] <= 0) {
                            if (res == 4 && child2 == null) {
                                applyHit(posX, posY);
                                destroy();
                                return;
                            }
                            startAnim(20);
                        }
                    } else if (res == 2) {
                        startAnim(2);
                    }
                }
                // An actor with no health left (params[1] <= 0) outside the death-like states 5,
                // 13, 20 and 24 is pushed into state 20. So every later case runs with positive
                // health, or in one of those states.
                if (state != 20 && state != 5 && state != 24 && state != 13 && params[1] <= 0) {
                    startAnim(20);
                }
                switch (state) {
                    case 0:
                        if (params[7] > 0) {
                            animation = new ScriptRunner();
                            animation.start(ScriptRunner.indexOfId(params[7]));
                            animation.restart();
                        }

                        if (isHidden()) {
                            startAnim(29);
                            break;
                            
                        }
                        // The idle counter starts full, so state 1 gets past its params[11] >=
                        // params[12] check on the first tick.
                        params[11] = params[12];
                        if (params[24] != 0) {
                            if (isApproaching() || isCharging() || canBlockAttack()) {
                                if (params[24] == 2) {
                                    // params[24] == 2 uses the full lift height, and any other
                                    // nonzero mount type uses the low one.
                                    d = Constants.liftHeight;
                                } else {
                                    d = Constants.lowLiftHeight;
                                }
                                // A child is created only once. A non-negative params[30] reuses
                                // an existing actor with that id, and a negative value spawns a
                                // new one at this actor's position.
                                if (child2 == null) {
                                    if (params[30] >= 0) {
                                        child2 = GameScreen.getActorById(params[30]);
                                        child2.parent = this;
                                    } else {
                                        child2 = spawnChild(posX, posY, 1, true);
                                    }
                                    if (params[24] == 3) {
                                        child2.params[3] = 3;
                                    }
                                }
                                this.heightOffset = d;
                                // The child takes the same height offset and state 3, so both are
                                // drawn at the same lift.
                                child2.heightOffset = this.heightOffset;
                                child2.state = 3;
                                if (isCharging() || isApproaching()) {
                                    if (GameScreen.player.state == 74) {
                                        // While the player is in state 74 the counter starts at
                                        // -26, so state 1 waits 26 more ticks before it acts.
                                        params[11] = -26;
                                    } else {
                                        params[11] = 0;
                                    }
                                } else if (canBlockAttack()) {
                                    startAnim(28);
                                    this.screenX = 0;
                                    this.restoreTile();
                                    break;
                                }
                                startAnim(1);
                                break;
                            }
                            startAnim(1);
                            break;
                        }
                        startAnim(6);
                        break;
                    case 1:
                        // The counter increments before the compare. With params[11] = 0 and
                        // params[12] = 30, the actor acts on the 30th tick.
                        if (++params[11] >= params[12]) {
                            if (params[24] == 0) {
                                // The special attack (16) needs all of the following: ammo left in
                                // params[26]; health at or below 90% of params[2], e.g. 90 of 100;
                                // params[10] not 2; and a 30% roll.
                                if ((frame == 2 || hasLineOfSight()) && params[10] != 2
                                        && params[26] > 0
                                        && params[1] <= (params[2] * 9 / 10)
                                        && GameScreen.randomRange(0, 100) < 30) {
                                    startAnim(16);
                                } else {
                                    startAnim(7); // APPROACH
                                }
                            } else if (isApproaching()) {
                                if (checkCollision(0)) {
                                    startAnim(15);
                                }
                            } else if (isCharging()) {
                                startAnim(7);
                            } else if (!canBlockAttack() && params[24] == 4 && GameScreen.player.isRunning()) {
                                startAnim(11);
                            }
                        }
                        break;
                    case 2:
                        // Shrinks params[4] in steps of 5 down to a floor of 40, e.g. 55 → 50 → 45
                        // → 40. Once the floor is reached, the next tick switches to state 3.
                        if (params[4] > 40) {
                            params[4] = params[4] - 5;
                            if (params[4] <= 40) {
                                params[4] = 40;
                            }
                        } else {
                            startAnim(3);
                        }
                        break;
                    case 3:
                        if (placeChild(129, posX, bounds[1])) {
                            linkParent();
                        }

                        if (isPlayerInRange()) {
                            startAnim(5);
                            detachMount();
                            break;
                        } else {
                            params[28] += 1;
                            // After 150 ticks in state 3 without the player coming in range, the
                            // actor gives up, goes to state 4 and drops its mount.
                            if (params[28] >= 150) {
                                startAnim(4);
                                detachMount();
                                break;
                            } else {
                                params[29] += 1;
                                // A new random diagonal direction is chosen every wanderInterval
                                // ticks. A blocked step sets the counter to the interval, so a new
                                // direction is picked on the next tick.
                                if (params[29] >= MenuConstants.wanderInterval) {
                                    params[29] = 0;
                                    int randFlag;
                                    randFlag = (GameScreen.randomChance()) ? 1 : -1;
                                    moveX = randFlag * getMoveSpeed();
                                    randFlag = (GameScreen.randomChance()) ? 1 : -1;
                                    moveY = randFlag * getMoveSpeed();
                                    setFacing(moveX < 0);
                                } else if (!tryMoveStep()) {
                                    params[29] = MenuConstants.wanderInterval;
                                }
                                break;
                            }
                        }

                    case 4:
                        // Grows params[4] back to 100 in steps of 5, the reverse of state 2, then
                        // returns to idle with a full counter.
                        if (params[4] < 100) {
                            params[4] = params[4] + 5;
                            if (params[4] >= 100) {
                                params[4] = 100;
                            }
                        } else {
                            params[11] = params[12];
                            params[4] = 100;
                            startAnim(1);
                        }
                        break;
                    case 5:
                    case 13:
                    case 20:
                        int n2;
                        // An actor with no data id fires its trigger once, while params[25] is 1.
                        // Otherwise params[25] is a sync point, and -1 marks it as done.
                        if (dataId == -1) {
                            if (params[25] == 1) {
                                params[25] = 0;
                                updateTrigger2();
                            }
                        } else if (syncTo(params[25], true)) {
                            params[25] = -1;
                        }

                        if (sprite.isFinished()) {
                            depth = target.depth - 1;
                            if (child2 == null) {
                                params[31] += 1;
                                // An actor without a child is removed despawnDelay ticks after its
                                // death animation ends. params[31] counts those ticks.
                                if (params[31] >= MenuConstants.despawnDelay) {
                                    destroy();
                                }
                            }
                        }
                        if (isApproaching() || isCharging()) {
                            // Steps the lift height by liftStep each tick and snaps it to 0 once
                            // its magnitude is within one step, so a negative offset settles at
                            // exactly 0.
                            heightOffset = heightOffset + Constants.liftStep;
                            n2 = heightOffset;
                            int n3;
                            if (n2 < 0) {
                                n3 = -n2;
                            } else {
                                n3 = n2;
                            }
                            // On every such tick, the child, if present, is released and dropped.
                            // With no child the actor is destroyed as soon as checkCollision(4)
                            // fails.
                            if (n3 <= Constants.liftStep) {
                                heightOffset = 0;
                            }
                            if (child2 != null) {
                                child2.releaseCarried();
                                child2 = null;
                                resetSpeed();
                            } else if (!checkCollision(4)) {
                                destroy();
                            }
                        }
                        break;
                    case 6:
                        lookAt(target.posX, target.posY);
                        if (!checkCollision(0)) {
                            hasNear(target.posX, target.posY, getMoveSpeed());
                            break;
                        } else {
                            clearPath();
                            startAnim(7);
                            break;
                        }
                    case 7:
                        lookAt(target.posX, target.posY);
                        if (!checkCollision(0)) {
                            clearPath();
                            startAnim(6);
                            break;
                        } else {
                            if (params[10] == 2) {
                                boolean moved = hasNear(target.posX, target.posY, getMoveSpeed());
                                if (GameScreen.objectDistance(this, target) <= MenuConstants.attackRange) {
                                    startAnim(15);
                                }
                            } else if (isCharging()) {
                                int[] targetPos = getApproachPoint(target, 6);
                                // Moves at speed 1024 toward the point returned by
                                // getApproachPoint(target, 6). Reaching it starts state 27.
                                res = hasNear(targetPos[0], targetPos[1], 1024) ? 1 : 0;
                                if (res != 0) {
                                    startAnim(27);
                                }
                            } else {
                                int[] targetPos = getApproachPoint(target, 3);
                                boolean moved = hasNear(targetPos[0], targetPos[1], getMoveSpeed());
                                boolean shouldDodge = false;
                                // A dodge needs line of sight (or frame 1) and params[10] not
                                // equal to 2. It then fires with an 8% roll, only when the
                                // horizontal distance lies between minAttackRange and attackRange
                                // and the vertical gap is at most two cell widths.
                                if ((frame != 1 && !hasLineOfSight()) || params[10] == 2) {
                                    shouldDodge = false;
                                } else {
                                    int dice = GameScreen.randomRange(0, 100);
                                    int distX = GameScreen.objectDistance(this, target);
                                    int distY = GameScreen.absValue(target.screenY - screenY);
                                    if (distX <= MenuConstants.attackRange && distX >= MenuConstants.minAttackRange
                                            && distY <= (Constants.cellWidth << 1)) {
                                        shouldDodge = dice < 8;
                                    }
                                }

                                if (shouldDodge) {
                                    startAnim(8);
                                } else if (moved) {
                                    startAnim(14);
                                }
                            }
                            break;
                        }
                    case 8:
                        if (sprite.isFinished()) {
                            n2 = 0;
                            params[20] = n2;
                            startAnim(9);
                        }
                        break;
                    case 9:
                        params[20] += 1;
                        if (params[20] >= params[21]) {
                            startAnim(10);
                        }
                        break;
                    case 10:
                        // Ten-step jump along the curve through points (params[14..15]),
                        // (params[16..17]), (params[18..19]). Step n uses parameter n * unitScale
                        // / 10, so step 10 reaches unitScale, the end point.
                        params[13]++;
                        if (params[13] <= 10) {
                            GameScreen.lerpPoints(params[14], params[15], params[16], params[17], params[18],
                                    params[19], params[13] * GameScreen.unitScale / 10);
                                    
                            // lerpPoints leaves its result in GameScreen.offsetX2/offsetY2. Here
                            // the result is converted to fixed point and stored in posX/posY.
                            posX = GameScreen.toFixed(GameScreen.offsetX2);
                            
                            posY = GameScreen.toFixed(GameScreen.offsetY2);
                            
                        } else {
                            tickHit();
                            if (sprite.isFinished()) {
                                params[11] = 0;
                                startAnim(1);
                            }
                        }
                        break;
                    case 11:
                        lookAt(target.posX, target.posY);
                        params[13]++;
                        // Same ten-step curve as state 10, but written to screen coordinates. It
                        // ends early in state 12 when the bodies overlap, checked after both boxes
                        // are refreshed.
                        if (params[13] <= 10) {
                            GameScreen.lerpPoints(params[14], params[15], params[16], params[17], params[18],
                                    params[19], params[13] * GameScreen.unitScale / 10);
                                    
                            this.screenX = GameScreen.offsetX2;
                            this.screenY = GameScreen.offsetY2;
                            this.restoreTile();
                            target.updateBounds(0);
                            updateBounds(0);
                            
                            if (GameScreen.boxesOverlap(this.bodyBox, target.bodyBox)) {
                                startAnim(12);
                                break;
                            }
                        } else {
                            startAnim(12);
                        }
                        break;
                    case 12:
                        setFacing(GameScreen.player.isMirrored());
                        GameScreen.player.setInputLocked(false);
                        if (GameScreen.hasPendingEffect()) {
                            GameScreen.setEffect(2, GameScreen.toTileX(posX), GameScreen.toTileY(posY));
                        }
                        // In phase 1 the grab ends: the transition is finished, player input is
                        // locked and the state goes to 13. Otherwise this actor stays stuck to the
                        // target and damages it every 13th frame.
                        if (GameScreen.getPhase() == 1) {
                            GameScreen.finishTransition();
                            GameScreen.player.setInputLocked(true);
                            startAnim(13);
                        } else {
                            this.depth = target.depth + 1;
                            target.updateBounds(0);
                            // Follows the target's next x (position plus motion) and the bottom
                            // edge of its body box.
                            this.posX = target.posX + target.moveX;
                            this.posY = target.bodyBox[3];
                            // frameCount % 13 == 0 limits the damage to one hit every 13 frames.
                            if (GameScreen.frameCount % 13 == 0) {
                                onAttacked(target, 15, 0, 20);
                            }
                        }
                        break;
                    case 14:
                    case 27:
                        tickHit();
                        if (sprite.isFinished()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 15:
                        tickHit();
                        if (sprite.isFinished()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 16:
                        lookAt(target.posX, target.posY);
                        if (sprite.isFinished()) {
                            startAnim(17);
                        }
                        break;
                    case 17:
                        if (GameScreen.frameCount % 5 == 0) {
                            GameScreen.selectCameraTarget(42);
                        }
                        hasNear(target.posX, target.posY, getMoveSpeed());
                        tickHit();
                        // params[26] is the special-attack budget; it drops by 1 every tick of
                        // state 17. The attack ends at 0, and state 1 then stops choosing state
                        // 16.
                        params[26]--;
                        if (params[26] <= 0) {
                            startAnim(18);
                        }
                        break;
                    case 18:
                        if (sprite.isFinished()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 19:
                        if (child2 == null) {
                            tryMoveStep();
                        }
                        updateChase2();
                        if (sprite.isFinished()) {
                            startAnim(1);
                            moveX = 0;
                        }
                        break;
                    case 21:
                        if (getTileRow() > 0) {
                            GameScreen.resetScale();
                        }
                        if (sprite.isFinished()) {
                            params[3] = 0;
                            startAnim(1);
                        }
                        break;
                    case 22:
                        if (sprite.isFinished()) {
                            startAnim(23);
                        }
                        break;
                    case 23:
                        if (GameScreen.player.pinnedBy == this) {
                            moveSideways(97);
                        } else {
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        // A hit counted before the animation ends defeats the actor: health drops
                        // to 0 and the level and counters[0] are increased. If no hit lands before
                        // the animation ends, state 25 follows.
                        if (!sprite.isFinished()) {
                            res = countNearbyHits();
                            if (res > 0) {
                                GameScreen.setLimit(4);
                                params[1] = 0;
                                params[5] = 1;
                                startAnim(24);
                                detachMount();
                                GameScreen.level += 50;
                                GameScreen.counters[0] = 1 + GameScreen.counters[0];
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                        } else {
                            startAnim(25);
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        break;
                    case 24:
                        if (sprite.isFinished()) {
                            GameScreen.resetScale();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (sprite.isFinished()) {
                            startAnim(1);
                        }
                        break;
                    case 26:
                        tryMoveStep();
                        // Brakes moveX by 512 each tick toward 0. From 2048 it becomes 1536, then
                        // 1024, then 512, and then the next check sets it to 0.
                        moveX += moveX > 0 ? -512 : 512;
                        updateChase2();
                        if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                            moveX = 0;

                            if (params[1] <= 0) {
                                GameScreen.level += 50;
                                GameScreen.counters[0] = 1 + GameScreen.counters[0];
                                state = 20;
                            } else if (sprite.isFinished()) {
                                startAnim(23);
                            }
                        }
                        break;
                    case 28:
                        setFacing(false);
                        this.screenX += Constants.cellWidth / 5;
                        this.restoreTile();
                        // The actor slides right by a fifth of a cell per tick and is destroyed
                        // once it is two cells past the right screen edge.
                        if (this.screenX >= Constants.screenWidth + (Constants.cellWidth << 1)) {
                            this.destroy();
                        }
                        break;
                    case 29:
                        params[20] -= 1;
                        if (params[20] <= 0) {
                            startAnim(30);
                        }
                        break;
                    case 30:
                        if (canBlockAttack2()) {
                            startAnim(31);
                        } else {
                            params[11] -= 1;
                            if (params[11] <= 0) {
                                startAnim(29);
                            }
                        }
                        break;
                    case 31:
                        params[33] += 1;
                        // Holds for holdDuration ticks. Thirteen ticks during which
                        // canBlockAttack2 holds end the run; both counters reset when the hold
                        // expires.
                        if (params[33] >= MenuConstants.holdDuration) {
                            startAnim(29);
                            params[33] = 0;
                            params[34] = 0;
                        }
                        if (canBlockAttack2()) {
                            params[34] += 1;
                            if (params[34] >= 13) {
                                GameScreen.endRun();
                            }
                        }
                        break;
                }
                // Runs after every state, except the cases that return early.
                findCarrier();
                if (isApproaching()) {
                    lookAt(target.posX, target.posY);
                    if (GameScreen.isPlayerVisible()) {
                        updateCell();
                        if (state != 15) {
                            // The horizontal anchor switches every 100 frames, over a 200-frame
                            // cycle, between a quarter of the screen width and a second point, and
                            // the actor drifts toward it.
                            if (GameScreen.frameCount % 200 < 100) {
                                j = Constants.screenWidth / 4;
                            } else {
                                j = ScreenConstants.centerX;
                            }
                            if (screenX < j) {
                                forceX = 2;
                            } else if (screenX > j) {
                                forceX = -2;
                            } else {
                                forceX = 0;
                            }
                        }
                        // When the player is visible the drift is 2 pixels a tick in screen space.
                        // Otherwise it is ±512 in the speed units applied by applySpeed, following
                        // the player's move hint.
                        screenX += forceX;
                        restoreTile();
                    } else {
                        params[32] = GameScreen.player.moveHint;
                        moveX = params[32];
                        if (state != 15) {
                            if (GameScreen.frameCount % 200 < 100) {
                                j = Constants.screenWidth / 4;
                            } else {
                                j = Constants.screenWidth / 4 + ScreenConstants.centerX;
                            }
                            if (screenX < j) {
                                forceX = 512;
                            } else if (screenX > j) {
                                forceX = -512;
                            } else {
                                forceX = 0;
                            }
                        }
                        applySpeed();
                    }
                }
                // Chasing is skipped in state 23 and when health is gone.
                if (state != 23 && params[1] > 0) {
                    updateChase();
                }
            }
        }
    }

    private boolean isDucking() {
        return frame == 1;
    }

    private boolean isDisabled() {
        return params[10] == 6;
    }

    /**
     * True only when the player is not in state 15, the target is within strikeRange, and the
     * state-specific test passes: state 22 needs an angle inside the front arc, state 21 needs to
     * face the target, and state 23 has no extra test.
     */
    private boolean isInStrikeRange() {
        boolean res;
        int angle;
        int dist;
        res = false;
        if (GameScreen.player.state != 15) {
            dist = GameScreen.objectDistance(this, target);
            if (state == 22) {
                angle = getAngleToFocus();
                if (dist <= LayoutConstants2.strikeRange) {
                    if (angle >= AngleConstants.frontMin && angle <= AngleConstants.frontMax) {
                        res = true;
                    }
                }
            } else if (state == 21) {
                if (dist <= LayoutConstants2.strikeRange) {
                    if (isFacingToward(target)) {
                        res = true;
                    }
                }
            } else if (state == 23 && dist <= LayoutConstants2.strikeRange) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Builds a nine-entry spawn record of type 19 and creates the actor from it. Positions are
     * stored shifted right by 8 bits, e.g. 2560 → 10. The state and animation are set only for
     * kind 10. The result can be null.
     */
    private static Actor createAt(int animId, int kind, int initialState, int x, int y, int extra, int data) {
        short[] spawnParams;
        Actor actor;

        spawnParams = new short[9];
        spawnParams[0] = 19;
        spawnParams[1] = -1;
        spawnParams[2] = (short) (x >> 8);
        spawnParams[3] = (short) (y >> 8);
        spawnParams[5] = (short) animId;
        spawnParams[4] = (short) kind;
        spawnParams[6] = 0;
        spawnParams[7] = (short) data;

        actor = create(19, spawnParams);
        if (actor != null) {
            if (kind == 10) {
                    actor.state = initialState;
                    actor.setAnim(animId, 1);

            }
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Clamps a point into the carrier's bounds2 rectangle, but only when the carrier has type 38.
     * Any other carrier, or none, leaves the point unchanged.
     */
    private void applyParentOffset(int[] array) {
        if (carriedTarget != null && carriedTarget.type == 38) {
            array[0] = GameScreen.clampValue(array[0], carriedTarget.bounds2[0], carriedTarget.bounds2[2]);
            array[1] = GameScreen.clampValue(array[1], carriedTarget.bounds2[1], carriedTarget.bounds2[3]);
        }
    }

    private void beginChase() {
        onAttacked(target, 5, 0, 20);
    }

    /**
     * Sets up the jump curve used by states 7 and 9: start at the actor, a peak halfway to the
     * target and 80 units above the higher of the two, and an end one cell past the target on the
     * far side.
     */
    private void initTravel() {
        int direction;

        params[11] = 0;
        if (usesScreenCoords()) {
            params[12] = GameScreen.toTileX(posX);
            params[13] = GameScreen.toTileY(posY);

            params[14] = GameScreen.toTileX((target.posX + posX) / 2);

            // A smaller y is higher on screen, so taking the smaller y and subtracting 80 puts the
            // peak above both actors.
            params[15] = GameScreen.toTileY((posY <= target.posY ? posY : target.posY)) - 80;

            direction = (posX <= target.posX) ? Constants.cellWidth : -Constants.cellWidth;

            params[16] = direction + GameScreen.toTileX(target.posX);

            params[17] = GameScreen.toTileY(target.posY);

        } else {
            params[12] = GameScreen.fromFixed(posX);
            params[13] = GameScreen.fromFixed(posY);

            params[14] = GameScreen.fromFixed((target.posX + posX) / 2);

            params[15] = GameScreen.fromFixed((posY <= target.posY ? posY : target.posY)) - 80;

            direction = (posX <= target.posX) ? Constants.cellWidth : -Constants.cellWidth;

            params[16] = direction + GameScreen.fromFixed(target.posX);

            params[17] = GameScreen.fromFixed(target.posY);
        }
    }

    private void runSecondaryBehavior() {
        int delta;
        int dist;

        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // Same gate as in runBehavior, but params[10] is the wake flag here.
            if (params[10] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[10] = 1;
                    return;
                }
            } else {
                target = GameScreen.player;
                if (canRespond()) {
                    if ((tryInteract() == 1 && params[1] <= 0) || isPlayerInRange()) {
                        startAnimWalk(11);
                    }
                }
                switch (state) {
                    case 0:
                        if (params[4] > 0) {
                            animation = new ScriptRunner();
                            animation.start(ScriptRunner.indexOfId(params[4]));
                            animation.restart();
                        }
                        params[7] = params[8];
                        startAnimWalk(1);
                        return;
                    case 1:
                        if (++params[7] >= params[8]) {
                            if (usesScreenCoords()) {
                                if (checkCollision(0)) {
                                    startAnimWalk(7);
                                }
                            } else {
                                startAnimWalk(3);
                            }
                        }
                        return;
                    case 2:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.boxesOverlap2(bounds, GameScreen.blockedIds)) {
                            hasNear(target.posX, target.posY, 1536);
                        } else {
                            clearPath();
                            startAnimWalk(3);
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        if (sprite.isFinished()) {
                            startAnimWalk(5);
                        }
                        return;
                    case 5:
                        this.depth = target.depth + 1;
                        target.updateBounds(1);
                        this.posX = target.getAnchorX(1);
                        this.posY = target.getAnchorY(1);
                        beginChase();
                        return;
                    case 6:
                        if (sprite.isFinished()) {
                            startAnimWalk(7);
                        }
                        return;
                    case 7:
                        this.depth = this.depth + 1;
                        params[11] = params[11] + 1;
                        // Twelve-step curve. Step n uses n * unitScale / 12, and from step 8 a
                        // body overlap starts the grab in state 8. The depth bump of +1 each tick
                        // is undone on exit so the layering stays balanced.
                        if (params[11] <= 12) {
                            GameScreen.lerpPoints(params[12], params[13], params[14], params[15], params[16],
                                    params[17], params[11] * GameScreen.unitScale / 12);
                            if (usesScreenCoords()) {
                                this.screenX = GameScreen.offsetX2;
                                this.screenY = GameScreen.offsetY2;
                                this.restoreTile();
                            } else {
                                this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                                this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                            }
                            if (params[11] >= 8) {
                                target.updateBounds(0);
                                this.updateBounds(0);
                                if (GameScreen.boxesOverlap(this.bodyBox, target.bodyBox)) {
                                    startAnimWalk(8);
                                    this.depth = this.depth - 1;
                                }
                            }
                        } else {
                            startAnimWalk(1);
                            params[7] = 0;
                            this.depth = this.depth - 1;
                        }
                        return;
                    case 8:
                        this.depth = target.depth + 1;
                        target.updateBounds(0);
                        // Pinned to the target's anchor 0, shifted by its motion, and the attack
                        // fires every tick while this state lasts; it then moves straight to state
                        // 9.
                        this.posX = target.getAnchorX(0) + target.moveX;
                        this.posY = target.getAnchorY(0);
                        beginChase();
                        startAnimWalk(9);
                        return;
                    case 9:
                        this.depth = this.depth + 1;
                        params[11] = params[11] + 1;
                        if (params[11] <= 12) {
                            GameScreen.lerpPoints(params[12], params[13], params[14], params[15], params[16],
                                    params[17], params[11] * GameScreen.unitScale / 12);
                            if (usesScreenCoords()) {
                                this.screenX = GameScreen.offsetX2;
                                this.screenY = GameScreen.offsetY2;
                                this.restoreTile();
                            } else {
                                this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                                this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                            }
                        } else {
                            startAnimWalk(1);
                            params[7] = 0;
                            this.depth = this.depth - 1;
                        }
                        return;
                    case 10:
                        tryMoveStep();
                        if (sprite.isFinished()) {
                            startAnimWalk(1);
                            resetSpeed();
                        }
                        return;
                    case 11:
                    case 12:
                        if (syncTo(params[9], true)) {
                            params[9] = -1;
                        }
                        if (sprite.isFinished()) {
                            this.depth = target.depth - 1;
                        }
                        return;
                    default:
                        return;
                }
                // States 2 and 3 keep following the target.
                lookAt(target.posX, target.posY);
                // Reached only from states 2 and 3, which break instead of return. If not blocked
                // the actor walks again (state 2); if blocked it steps toward the target and grabs
                // when it is close.
                if (!GameScreen.boxesOverlap2(bounds, GameScreen.blockedIds)) {
                    startAnimWalk(2);
                } else {
                    dist = GameScreen.objectDistance(this, target);
                    delta = GameScreen.absValue(target.screenY - screenY);
                    hasNear(target.posX, target.posY, 1536);
                    if (dist <= OffsetConstants.grabRange && delta <= Constants.cellWidth
                            && GameScreen.hasPendingEffect()) {
                        startAnimWalk(6);
                    }
                }
            }
        }
    }

    /**
     * Appends the current position to the five-entry history shared by all actors. The array is
     * static, so a push from one actor shifts out entries written by another.
     */
    private void pushHistory() {
        for (int index = 0; index < 4; index++) {
            // Shifts the four newer entries one slot toward index 0, dropping the oldest, so slot
            // 4 (indices 16..19) always holds the newest sample. The copy must run from low to
            // high index; going the other way would overwrite entries before they are moved.
            positionHistory[index * 4] = positionHistory[(index + 1) * 4];
            positionHistory[index * 4 + 1] = positionHistory[(index + 1) * 4 + 1];
            positionHistory[index * 4 + 2] = positionHistory[(index + 1) * 4 + 2];
            positionHistory[index * 4 + 3] = positionHistory[(index + 1) * 4 + 3];
        }
        // The newest sample goes last, after the shift, into indices 16..19: x, y, tile column,
        // tile row.
        positionHistory[16] = this.posX;
        positionHistory[17] = this.posY;
        positionHistory[18] = getTileCol();
        positionHistory[19] = getTileRow();
    }

    /**
     * Resets the whole shared history to the current position, for example before the first
     * pushHistory.
     */
    private void fillHistory() {
        for (int index = 0; index < 5; index++) {
            // Every one of the five slots gets the current position, so a later pushHistory shifts
            // in copies of this sample rather than stale positions.
            positionHistory[index * 4] = this.posX;
            positionHistory[index * 4 + 1] = this.posY;
            positionHistory[index * 4 + 2] = getTileCol();
            positionHistory[index * 4 + 3] = getTileRow();
        }
    }

    private boolean isLowHealth() {
        return params[20] == 0;
    }

    private boolean isCritical() {
        return params[20] == 1;
    }

    private boolean isPhaseTwo() {
        return params[20] == 2;
    }

    private void updateEffects() {
        int flame, damage;
        // Applies each state's attack side effects: melee contact damage, two flame sprites,
        // damage while the player flashes, and effect or spawn bursts on particular frames.
        if (state == 4) {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox) && GameScreen.boxesOverlap(hitBox, target.bodyBox)) {
                onAttacked(target, 25, 13, 20);
            }
        } else if (state == 13) {
            updateBounds(2);
            updateBounds(3);
            if (!GameScreen.isZeroRect(hitBox)) {
                flame = pathDirection(0);
                if (isFacingLeft()) {
                    // Mirrors the flame direction for actors facing left.
                    flame = AngleConstants.directionCount - flame;
                }
                GameScreen.createSprite(30, flame, hitBox[0], hitBox[1], this.depth, this.posX, this.posY, false, 0);
            }
            if (!GameScreen.isZeroRect(pathIndices)) {
                flame = pathDirection(1);
                if (isFacingLeft()) {
                    flame = AngleConstants.directionCount - flame;
                }
                GameScreen.createSprite(30, flame, pathIndices[0], pathIndices[1], this.depth, this.posX, this.posY,
                        false, 0);
            }
        } else if (state == 27) {
            if (GameScreen.player.isFlashing()) {
                onAttacked(target, 50, 13, 20);
            }
        } else if (state == 32) {
            if (getTileOffset() == 7) {
                damage = GameScreen.toFixed(Constants.cellWidth << 1);
                int bx = this.posX;
                int by1 = this.posY - damage;
                int by2 = this.posY;
                int by3 = damage + this.posY;

                GameScreen.drawEffect(bx, by1, 33, isMirrored());
                GameScreen.drawEffect(bx, by2, 33, isMirrored());
                GameScreen.drawEffect(bx, by3, 33, isMirrored());
            }
        } else if (state == 33) {
            if (GameScreen.player.state == 44 && getTileOffset() == 4) {
                GameScreen.player.drawFrame(GameScreen.player.posX, GameScreen.player.posY, GameScreen.player.viewW,
                        GameScreen.player.viewH);
            }
        } else if (state == 25 && getTileOffset() == 4) {
            GameScreen.selectCameraTarget(29);
            // Spawns four copies and moves each to random screen spots, keeping a margin of one
            // cell, while isBlockedAt reports the spawn cell type as blocked.
            for (int index = 0; index < 4; index++) {
                int spawnType;
                Actor spawned = createAt(109, 26, -1, this.posX, this.posY, 0, 20);

                spawned.setAnim(109, 1);
                spawned.addFlag(65536);

                spawnType = 2;
                while (isBlockedAt(spawnType)) {
                    spawned.screenX = GameScreen.randomInRange(Constants.cellWidth,
                            Constants.screenWidth - Constants.cellWidth);
                    spawned.screenY = GameScreen.randomInRange(Constants.cellHeight,
                            Constants.screenHeight - Constants.cellHeight);
                    spawned.restoreTile();
                    spawnType = spawned.getCellType();
                }
            }
        }
    }

    private int getSpeedLimit() {
        int result;
        // Critical actors (params[20] == 1) get the lower speed cap.
        if (isCritical()) {
            result = 768;
        } else {
            result = 1280;
        }
        return result;
    }

}
