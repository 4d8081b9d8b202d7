package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {
    int moveX;
    int moveY;
    int screenSpeedX;
    int screenX;
    int forceX;
    int altitude;
    int[] params;
    int[] bounds;
    int[] attackBox;
    int depth;
    Animation sprite;
    Animation stunAnim;
    int linkId;
    ScriptRunner scriptRunner;
    int state;
    int savedState;
    int posX;
    int posY;
    Actor child2;
    Actor spawned;
    private Actor target;
    private PathNode lastNode;

    /**
     * Per-frame update for the main behaviour: a state machine keyed on state, with params[10]
     * choosing the attack style (0 chase, 2 ranged, 3 and 4 carried by child2, others airborne).
     * Nothing runs while flagged, while updateAnimation returns true or while a trigger is active.
     */
    private void updateMainBehaviour() {
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // Until params[18] is set, a non-initial actor only waits for checkAttackHit(4) to
            // wake it; the whole state machine is skipped on those frames, including updateMotion
            // and finishUpdate.
            if (params[18] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[18] = 1;
                }
            } else {
                target = GameScreen.player;
                if (canAct()) {
                    updateShooter();
                    updateCooldown();
                    int interaction = tryInteract();
                    // Interaction results 1 and 4 lead to the dying state 14 only when params[1]
                    // (health) is already at or below zero; otherwise only result 2 has an effect
                    // and switches to state 2.
                    if (interaction != 1 && interaction != 4 || params[1] > 0) {
                        if (interaction == 2) {
                            changeState(2);
                        }
                    } else {
                        // Result 4 with nothing carried drops an item and removes the actor at
                        // once, so the rest of the frame, finishUpdate included, must not run.
                        if (interaction == 4 && child2 == null) {
                            spawnDrop(posX, posY);
                            destroy();
                            return;
                        }
                        changeState(14);
                    }
                }
                // Catch-all so that any actor with no health left ends up dying, except in 14, 18
                // and 5, which already handle their own end.
                if (state != 14 && state != 18 && state != 5 && params[1] <= 0) {
                    changeState(14);
                }
                // Labelled block: "break stateHandled" skips the shared chase code after the
                // switch, while a plain "break" (states 6 and 7 only) falls into it.
                stateHandled: {
                    switch (state) {
                        case 0:
                            if (params[6] > 0) {
                                scriptRunner = new ScriptRunner();
                                scriptRunner.start(ScriptRunner.indexOfId(params[6]));
                                scriptRunner.restart();
                            }
                            if (shouldPatrol()) {
                                changeState(21);
                                break stateHandled;
                            }
                            // The idle counter starts full so that state 1 acts on its first
                            // frame; carrier type 3 overrides it below.
                            params[13] = params[14];
                            if (params[10] == 3 || params[10] == 4) {
                                if (params[10] == 3) {
                                    // Type 3 starts at -26 while the player is in state 74 and at
                                    // 0 otherwise, which delays its first attack by 26 frames more
                                    // or less than the normal wait.
                                    if (GameScreen.player.state == 74) {
                                        params[13] = -26;
                                    } else {
                                        params[13] = 0;
                                    }
                                }
                                int carryAltitude;
                                int childType;
                                if (params[10] == 3) {
                                    carryAltitude = Constants.carryAltitudeLow;
                                    childType = 1;
                                } else {
                                    carryAltitude = Constants.carryAltitudeHigh;
                                    childType = 13;
                                }
                                if (child2 == null) {
                                    // A non-negative params[21] names an existing actor to carry;
                                    // otherwise a new child of type 1 or 13 is spawned. findActor
                                    // is assumed to succeed, since its result is used without a
                                    // null check.
                                    if (params[21] >= 0) {
                                        child2 = GameScreen.findActor(params[21]);
                                        child2.owner = this;
                                    } else {
                                        child2 = spawnActor(posX, posY, childType, true);
                                    }
                                    if (params[10] == 4) {
                                        child2.params[3] = 3;
                                    }
                                }
                                // Carrier and carried child share one altitude so they are drawn
                                // together, and state 3 is forced on the child each time this
                                // runs.
                                altitude = carryAltitude;
                                child2.altitude = carryAltitude;
                                child2.state = 3;
                            }
                            changeState(1);
                            break stateHandled;
                        case 1:
                            // params[13] counts frames since the last action and params[14] is the
                            // wait before acting again; the counter is reset to 0 after attacks.
                            if (++params[13] >= params[14]) {
                                if (params[10] == 0) {
                                    changeState(7);
                                } else if (params[10] == 2) {
                                    // Ranged attackers only fire within two thirds of the sight
                                    // range; for example, a range of 300 gives (300 << 1) / 3 =
                                    // 200.
                                    if (GameScreen.objectDistance(this, target) <= (Constants.rangedSightRange << 1) / 3) {
                                        if (params[9] == 0) {
                                            changeState(10);
                                        } else {
                                            changeState(11);
                                        }
                                    }
                                } else if (params[10] == 3) {
                                    if (checkCollision(0)) {
                                        changeState(11);
                                    }
                                } else if (params[10] == 4) {
                                    changeState(7);
                                } else if (isAirborne() && (target.state == 47 || target.state == 48 || target.state == 49) && checkCollision(0)) {
                                    changeState(10);
                                }
                            }
                            break stateHandled;
                        case 2:
                            // params[3] is lowered by 5 per frame to a floor of 40 before the
                            // stunned wander state 3; state 4 raises it back to 100. For example,
                            // 100 to 40 takes 12 frames.
                            if (params[3] > 40) {
                                params[3] -= 5;
                                if (params[3] < 40) {
                                    params[3] = 40;
                                }
                                break stateHandled;
                            }
                            changeState(3);
                            break stateHandled;
                        case 3:
                            if (placeChild(129, posX, bounds[1])) {
                                linkParent();
                            }
                            if (isTimedOut()) {
                                changeState(5);
                                detachMount();
                                break stateHandled;
                            }
                            // The stun lasts 150 frames unless isTimedOut ends it sooner, and
                            // either exit releases the mount.
                            if (++params[19] >= 150) {
                                changeState(4);
                                detachMount();
                                break stateHandled;
                            }
                            if (++params[20] >= TimingConstants.wanderInterval) {
                                params[20] = 0;
                                // Picks a random diagonal step of 1 << 8 (256) on each axis; the
                                // direction is rerolled every wanderInterval frames.
                                moveX = (GameScreen.randomChance() ? 1 : -1) << 8;
                                moveY = (GameScreen.randomChance() ? 1 : -1) << 8;
                                setFacing(moveX < 0);
                                break stateHandled;
                            }
                            // A blocked step forces a new random direction on the next frame by
                            // filling the interval counter.
                            if (!tryMoveStep()) {
                                params[20] = TimingConstants.wanderInterval;
                            }
                            break stateHandled;
                        case 4:
                            if (params[3] < 100) {
                                params[3] += 5;
                                if (params[3] > 100) {
                                    params[3] = 100;
                                }
                                break stateHandled;
                            }
                            params[13] = params[14];
                            params[3] = 100;
                            changeState(1);
                            break stateHandled;
                        case 5:
                        case 14:
                            // With no link, a pending params[17] flag is cleared once through
                            // finishUpdateLink; with a link, params[17] is the sync target and is
                            // set to -1 once syncTo succeeds.
                            if (linkId == -1) {
                                if (params[17] == 1) {
                                    params[17] = 0;
                                    finishUpdateLink();
                                }
                            } else if (syncTo(params[17], true)) {
                                params[17] = -1;
                            }
                            if (sprite.isFinished()) {
                                // Once the death animation ends, the corpse is pushed one depth
                                // behind the player so it never draws over them.
                                if (depth == target.depth) {
                                    depth = target.depth - 1;
                                }
                                // The corpse is removed after corpseDelay frames, but only when it
                                // no longer carries a child; airborne actors drop their item at
                                // ground level and vanish at once.
                                if (child2 == null && ++params[22] >= TimingConstants.corpseDelay) {
                                    destroy();
                                }
                                if (isAirborne()) {
                                    spawnDrop(posX, groundY(0));
                                    destroy();
                                }
                            }
                            if (params[10] != 3 && params[10] != 4) {
                                break stateHandled;
                            }
                            // Carriers fall at fallSpeed per frame, and altitude snaps to 0 once
                            // it is within one step of the ground, which avoids overshooting.
                            altitude += Constants.fallSpeed;
                            if (Math.abs(altitude) <= Constants.fallSpeed) {
                                altitude = 0;
                            }
                            // A falling carrier lets go of its child on the first frame and clears
                            // the speed; type 3 removes itself only after leaving collision area
                            // 4.
                            if (child2 != null) {
                                child2.release();
                                child2 = null;
                                resetSpeed();
                                break stateHandled;
                            }
                            if (params[10] == 3 && !checkCollision(4)) {
                                destroy();
                            }
                            break stateHandled;
                        case 6:
                            lookAt(target.posX, target.posY);
                            // Outside the blocked area the actor keeps walking toward the player
                            // within 768 units, then falls into the shared chase code after the
                            // switch.
                            if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                                hasNear(target.posX, target.posY, 768);
                                break;
                            }
                            clearPath();
                            changeState(7);
                            break;
                        case 7:
                            break;
                        case 8:
                            lookAt(target.posX, target.posY);
                            if (sprite.isFinished()) {
                                changeState(9);
                                params[11] = 0;
                            }
                            break stateHandled;
                        case 9:
                            lookAt(target.posX, target.posY);
                            if (++params[11] >= params[12]) {
                                changeState(10);
                            }
                            break stateHandled;
                        case 10:
                        case 11:
                            computeAttackBox(2);
                            if (!GameScreen.isBoxEmpty(attackBox) && checkCollision(1)) {
                                if (params[9] == 0) {
                                    int facingDirection = isFacingLeft() ? Direction.left : Direction.right;
                                    // A ranged type aims at the player, an airborne actor fires
                                    // toward the side the player is on, and any other type fires
                                    // the way it faces.
                                    int shotDirection = params[10] == 2 ? aimDirection() : isAirborne() ? posX > target.posX ? Direction.left : Direction.right : facingDirection;
                                    GameScreen.enableShots(true);
                                    GameScreen.spawnProjectile(21, shotDirection, attackBox[0], attackBox[1], depth, posX, posY, false, 0);
                                } else {
                                    // Non-zero params[9] does not shoot; it places effect 61
                                    // straight on the player, lifted by the player's altitude
                                    // converted to fixed point.
                                    spawnEffect(61, target.posX, target.posY + GameScreen.toFixed(target.altitude));
                                }
                            }
                            if (sprite.isFinished()) {
                                params[13] = 0;
                                changeState(1);
                            }
                            break stateHandled;
                        case 12:
                            lookAt(target.posX, target.posY);
                            // Summons a single actor of type 33 and waits until that actor raises
                            // flag 0x8000 before returning to idle.
                            if (spawned == null) {
                                spawned = GameScreen.createActor(posX, posY, 33, isMirrored());
                                break stateHandled;
                            }
                            if ((spawned.flags & 0x8000) != 0) {
                                spawned = null;
                                params[13] = 0;
                                changeState(1);
                            }
                            break stateHandled;
                        case 13:
                            if (child2 == null) {
                                tryMoveStep();
                            }
                            followCarrier();
                            if (sprite.isFinished()) {
                                changeState(1);
                                moveX = 0;
                            }
                            break stateHandled;
                        case 15:
                            if (sprite.isFinished()) {
                                changeState(16);
                            }
                            break stateHandled;
                        case 16:
                            // While the player is still paired with this actor it is pushed
                            // sideways; once the pairing is lost the bonus display and mount are
                            // cleared.
                            if (GameScreen.player.partner == this) {
                                moveSideways(97);
                            } else {
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                            if (sprite.isFinished()) {
                                changeState(19);
                                GameScreen.bonusVisible = false;
                                detachMount();
                                break stateHandled;
                            }
                            // Any hit during this window defeats the actor for a bonus: 40 is
                            // added to level and counters[0] is incremented once.
                            if (countHits() > 0) {
                                params[4] = 1;
                                GameScreen.setLimit(4);
                                changeState(18);
                                GameScreen.level += 40;
                                GameScreen.counters[0]++;
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                            break stateHandled;
                        case 17:
                            if (sprite.isFinished()) {
                                // Tile column 25 switches to animation 26 and snaps this actor
                                // onto the player's position; it then keeps moving while that
                                // column is shown.
                                if (getTileCol() == 25) {
                                    setAnim(26, 1);
                                    resetSpeed();
                                    posX = GameScreen.player.posX;
                                    posY = GameScreen.player.posY;
                                } else {
                                    changeState(16);
                                }
                            }
                            if (getTileCol() == 25) {
                                applySpeed();
                            }
                            break stateHandled;
                        case 18:
                            if (sprite.isFinished()) {
                                // Assigns state directly instead of calling changeState, so no
                                // state-entry work runs when entering the death state.
                                state = 14;
                                GameScreen.resetScale();
                            }
                            break stateHandled;
                        case 19:
                            if (sprite.isFinished()) {
                                changeState(1);
                            }
                            break stateHandled;
                        case 20:
                            {
                                tryMoveStep();
                                // A slide that loses 512 per frame toward zero; for example, 5120
                                // stops after about nine frames once the magnitude drops to 512 or
                                // less.
                                moveX += moveX > 0 ? -512 : 512;
                                followCarrier();
                                if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                    moveX = 0;
                                    // A slide that ends with no health left counts as a kill (+40
                                    // to level) and enters state 14 directly.
                                    if (params[1] <= 0) {
                                        GameScreen.level += 40;
                                        GameScreen.counters[0]++;
                                        state = 14;
                                    } else if (sprite.isFinished()) {
                                        changeState(16);
                                    }
                                }
                                break stateHandled;
                            }
                        case 21:
                            if (seesPlayer()) {
                                changeState(23);
                                break stateHandled;
                            }
                            // params[23] is the index of the next path node, and a new node loads
                            // its waitTime into params[13] for state 22.
                            if (params[23] >= 0 && lastNode == null) {
                                lastNode = getPathNode(params[23]);
                                params[13] = lastNode.waitTime;
                            }
                            if (lastNode != null) {
                                lookAt(lastNode.x, lastNode.y);
                                if (hasNear(lastNode.x, lastNode.y, 768)) {
                                    // params[24] holds the patrol direction along the path
                                    if (params[24] == 0) {
                                        if (lastNode.nextIndex >= 0) {
                                            params[23] = lastNode.nextIndex;
                                        } else if (lastNode.prevIndex >= 0) {
                                            params[24] = 1;
                                            params[23] = lastNode.prevIndex;
                                        }
                                    } else if (lastNode.prevIndex >= 0) {
                                        params[23] = lastNode.prevIndex;
                                    } else if (lastNode.nextIndex >= 0) {
                                        params[24] = 0;
                                        params[23] = lastNode.nextIndex;
                                    }
                                    lastNode = null;
                                    changeState(22);
                                }
                            }
                            break stateHandled;
                        case 22:
                            if (seesPlayer()) {
                                changeState(23);
                                break stateHandled;
                            }
                            if (--params[13] <= 0) {
                                changeState(21);
                            }
                            break stateHandled;
                        case 23:
                            // The alert state lasts stunDuration frames before the saved state
                            // returns; params[27] counts frames the player stays seen, and 13 such
                            // frames report a capture.
                            if (++params[26] >= TimingConstants.stunDuration) {
                                changeState(savedState);
                                params[26] = 0;
                                params[27] = 0;
                                stunAnim = null;
                            }
                            if (seesPlayer() && ++params[27] >= 13) {
                                GameScreen.onPlayerCaught();
                            }
                            break stateHandled;
                        default:
                            break stateHandled;
                    }
                    // states 6 and 7 end here: chase the player and pick an attack
                    lookAt(target.posX, target.posY);
                    // Shared chase for states 6 and 7: leaving the blocked area returns to state
                    // 6, and otherwise the actor attacks once it reaches a point near the target.
                    if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                        changeState(6);
                    } else if (params[10] == 4) {
                        int[] point = pointNear(target, 6);
                        // Summoners (type 4) settle within a wider radius of 1280, compared with
                        // 768 for melee and shooters.
                        if (hasNear(point[0], point[1], 1280)) {
                            changeState(12);
                        }
                    } else {
                        int[] point = pointNear(target, 6);
                        if (hasNear(point[0], point[1], 768)) {
                            if (params[9] == 0) {
                                changeState(8);
                            } else {
                                changeState(11);
                            }
                        }
                    }
                }
                updateMotion();
                // A type 3 carrier takes the player's carry speed and drifts toward a screen X
                // that alternates every 100 frames between a quarter of the screen and a second
                // point further right.
                if (child2 != null && params[10] == 3) {
                    lookAt(target.posX, target.posY);
                    if (!GameScreen.isCinematic() && !GameScreen.isInputLocked()) {
                        params[25] = GameScreen.player.carrySpeed;
                        moveX = params[25];
                        if (state != 11) {
                            int targetScreenX;
                            if (GameScreen.frameCount % 200 < 100) {
                                targetScreenX = Constants.screenWidth / 4;
                            } else {
                                targetScreenX = Viewport.centerX + Constants.screenWidth / 4;
                            }
                            updateScreenPosition();
                            if (screenX < targetScreenX) {
                                screenSpeedX = 512;
                            } else if (screenX > targetScreenX) {
                                screenSpeedX = -512;
                            } else {
                                screenSpeedX = 0;
                            }
                        }
                        applySpeed();
                    } else {
                        updateScreenPosition();
                        if (state != 11) {
                            int targetScreenX;
                            if (GameScreen.frameCount % 200 < 100) {
                                targetScreenX = Constants.screenWidth / 4;
                            } else {
                                targetScreenX = Viewport.centerX;
                            }
                            if (screenX < targetScreenX) {
                                screenSpeedX = 2;
                            } else if (screenX > targetScreenX) {
                                screenSpeedX = -2;
                            } else {
                                screenSpeedX = 0;
                            }
                        }
                        screenX += screenSpeedX;
                        applyScreenPosition();
                    }
                }
                finishUpdate();
            }
        }
    }

    /**
     * The type checks below all read params[9] as the variant of the alternate behaviour.
     */
    private boolean canDismount() {
        return params[9] == 2;
    }

    private boolean isTypeThreeOrFour() {
        return params[9] == 3 || params[9] == 4;
    }

    private boolean isTypeFive() {
        return params[9] == 5;
    }

    private boolean isTypeFour() {
        return params[9] == 4;
    }

    /**
     * States 12 through 15 cannot be interrupted.
     */
    private boolean isInterruptible() {
        return state != 12 && state != 13 && state != 14 && state != 15;
    }

    /**
     * Applies the current attack: states 11 and 13 hit in melee on overlap (reaction 12 or 13),
     * and state 10 fires a projectile whose type depends on params[9].
     */
    private void attackTarget() {
        computeAttackBox(2);
        if (!GameScreen.isBoxEmpty(attackBox)) {
            if (state == 11) {
                if (GameScreen.boxesOverlap(attackBox, target.hitBox)) {
                    dealDamage(target, damageFor(20), 12, 20);
                }
            } else if (state == 13) {
                if (GameScreen.boxesOverlap(attackBox, target.hitBox)) {
                    dealDamage(target, damageFor(20), 13, 20);
                }
            } else if (state == 10) {
                int direction;
                if (isFacingLeft()) {
                    direction = Direction.left;
                } else {
                    direction = Direction.right;
                }
                if (params[10] == 1) {
                    direction = aimDirection();
                }
                GameScreen.enableShots(true);
                int projectileType;
                if (params[9] == 0) {
                    projectileType = 22;
                } else if (params[9] == 1) {
                    projectileType = 23;
                } else {
                    projectileType = 24;
                    direction = aimDirection();
                }
                GameScreen.spawnProjectile(projectileType, direction, attackBox[0], attackBox[1], depth, posX, posY, false, 0);
            }
        }
    }

    private int getChaseRange() {
        // Every state gives 1024; variants 2, 3 and 4 use a wider 1280.
        int range = state == 6 ? 1024 : state == 7 ? 1024 : 1024;
        return canDismount() || isTypeThreeOrFour() ? 1280 : range;
    }

    /**
     * Alternate per-frame state machine with the same gating as updateMainBehaviour. Here state 16
     * is death and 20 is the bonus kill, and every transition goes through startAnimEnd.
     */
    private void updateAlternateBehaviour() {
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            if (params[18] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[18] = 1;
                }
            } else {
                target = GameScreen.player;
                if (canMove()) {
                    // The dismounting variant (params[9] == 2) skips shooting and the cooldown.
                    if (!canDismount()) {
                        updateShooter();
                        updateCooldown();
                    }
                    int interaction = tryInteract();
                    if (interaction == 1 && params[1] <= 0) {
                        startAnimEnd(16);
                    } else if (interaction == 2) {
                        startAnimEnd(2);
                    }
                }
                if (state != 16 && state != 20 && state != 5 && params[1] <= 0) {
                    startAnimEnd(16);
                }
                switch (state) {
                    case 0:
                        if (params[6] > 0) {
                            scriptRunner = new ScriptRunner();
                            scriptRunner.start(ScriptRunner.indexOfId(params[6]));
                            scriptRunner.restart();
                        }
                        params[13] = params[14];
                        if (canDismount()) {
                            if (child2 == null) {
                                // A dismounting variant spawns its rider once, then runs toward
                                // the player at 1280 per frame in state 23.
                                child2 = spawnChild(this.posX, this.posY, 1, 1, true);
                            }
                            child2.state = 4;
                            moveX = this.posX > target.posX ? -1280 : 1280;
                            lookAt(target.posX, target.posY);
                            startAnimEnd(23);
                            break;
                        }
                        if (isTypeFive()) {
                            startAnimEnd(28);
                            break;
                        }
                        startAnimEnd(1);
                        break;
                    case 1:
                        if (++params[13] >= params[14]) {
                            if (params[10] == 0) {
                                startAnimEnd(7);
                                break;
                            }
                            if (GameScreen.objectDistance(this, target) <= (Constants.sightRange << 1) / 3 && params[9] == 0) {
                                startAnimEnd(10);
                            }
                        }
                        break;
                    case 2:
                        if (params[3] > 40) {
                            params[3] -= 5;
                            if (params[3] < 40) {
                                params[3] = 40;
                            }
                            break;
                        }
                        startAnimEnd(3);
                        break;
                    case 3:
                        if (placeChild(129, this.posX, bounds[1])) {
                            linkParent();
                        }
                        if (isTimedOut()) {
                            startAnimEnd(5);
                            detachMount();
                            break;
                        }
                        if (++params[19] >= 150) {
                            startAnimEnd(4);
                            detachMount();
                            break;
                        }
                        if (++params[20] >= OffsetConstants.wanderInterval) {
                            params[20] = 0;
                            moveX = (GameScreen.randomChance() ? 1 : -1) << 8;
                            moveY = (GameScreen.randomChance() ? 1 : -1) << 8;
                            setFacing(moveX < 0);
                            break;
                        }
                        if (!tryMoveStep()) {
                            params[20] = OffsetConstants.wanderInterval;
                        }
                        break;
                    case 4:
                        if (params[3] < 100) {
                            params[3] += 5;
                            if (params[3] > 100) {
                                params[3] = 100;
                            }
                            break;
                        }
                        params[13] = params[14];
                        params[3] = 100;
                        startAnimEnd(1);
                        break;
                    case 5:
                    case 16:
                        if (syncTo(params[17], true)) {
                            params[17] = -1;
                        }
                        if (sprite.isFinished()) {
                            if (depth == target.depth) {
                                depth = target.depth - 1;
                            }
                            // The corpse counter here is params[21]; the main behaviour uses
                            // params[22] for the same purpose.
                            if (child2 == null && ++params[21] >= OffsetConstants.corpseDelay) {
                                destroy();
                            }
                        }
                        break;
                    case 6:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                            int targetX = target.posX;
                            int targetY = target.posY;
                            // Heads for a point three attack ranges beside the player, on the side
                            // away from the screen centre the player is on.
                            hasNear(target.screenX > Viewport.centerX ? targetX - GameScreen.toFixed(Constants.attackRange * 3) : targetX + GameScreen.toFixed(Constants.attackRange * 3), targetY, getChaseRange());
                            followCarrier();
                            break;
                        }
                        clearPath();
                        startAnimEnd(7);
                        break;
                    case 7:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                            startAnimEnd(6);
                            break;
                        }
                        if (isTypeThreeOrFour()) {
                            int[] point = findNearbyFreePoint(target);
                            if (hasNear(point[0], point[1], getChaseRange())) {
                                startAnimEnd(11);
                            } else {
                                int threat;
                                if (isTypeFour()) {
                                    int chance = GameScreen.randomInt(0, 100);
                                    int dist = GameScreen.objectDistance(this, target);
                                    int verticalGap = GameScreen.absValue(target.forceX - forceX);
                                    // Variant 4 may charge (state 12) with a 50% chance when far
                                    // enough away and roughly level with the player.
                                    if (dist >= OffsetConstants.bottomOffset && verticalGap <= Constants.attackRange && chance < 50) {
                                        threat = 1;
                                    } else {
                                        threat = 0;
                                    }
                                } else {
                                    threat = 0;
                                }
                                if (threat != 0) {
                                    startAnimEnd(12);
                                }
                            }
                            followCarrier();
                            break;
                        }
                        // No attack is started while the player is in state 45.
                        if (target.state != 45) {
                            int dist = GameScreen.objectDistance(this, target);
                            int verticalGap = GameScreen.absValue(target.forceX - forceX);
                            if (dist <= Constants.attackRange * 3) {
                                int[] point = findNearbyFreePoint(target);
                                if (hasNear(point[0], point[1], getChaseRange())) {
                                    startAnimEnd(8);
                                }
                                break;
                            }
                            if (dist <= (Constants.sightRange << 1) / 3 && verticalGap <= Constants.sightRange / 2) {
                                startAnimEnd(8);
                                break;
                            }
                            hasNear(target.posX, target.posY, getChaseRange());
                        }
                        break;
                    case 8:
                        if (canDismount()) {
                            applySpeed();
                        } else {
                            lookAt(target.posX, target.posY);
                        }
                        if (sprite.isFinished()) {
                            startAnimEnd(9);
                            params[11] = 0;
                        }
                        break;
                    case 9:
                        if (canDismount()) {
                            applySpeed();
                        } else {
                            lookAt(target.posX, target.posY);
                        }
                        if (++params[11] >= params[12]) {
                            startAnimEnd(10);
                        }
                        break;
                    case 10:
                        if (canDismount()) {
                            applySpeed();
                        }
                        if (sprite.isFinished()) {
                            params[13] = 0;
                            if (canDismount()) {
                                startAnimEnd(23);
                                break;
                            }
                            startAnimEnd(1);
                            break;
                        }
                        attackTarget();
                        break;
                    case 11:
                        attackTarget();
                        if (sprite.isFinished()) {
                            params[13] = 0;
                            startAnimEnd(1);
                        }
                        break;
                    case 12:
                        lookAt(target.posX, target.posY);
                        if (sprite.isFinished()) {
                            startAnimEnd(13);
                            // A charge starts at 5120 and then loses 512 per frame in state 13
                            // until it nearly stops.
                            moveX = isFacingLeft() ? -5120 : 5120;
                        }
                        break;
                    case 13:
                        {
                            attackTarget();
                            tryMoveStep();
                            moveX += moveX > 0 ? -512 : 512;
                            if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                startAnimEnd(14);
                            }
                            break;
                        }
                    case 14:
                        if (sprite.isFinished()) {
                            params[13] = 0;
                            startAnimEnd(1);
                        }
                        break;
                    case 15:
                        {
                            tryMoveStep();
                            followCarrier();
                            if (sprite.isFinished()) {
                                startAnimEnd(1);
                                moveX = 0;
                            }
                            break;
                        }
                    case 17:
                        if (sprite.isFinished()) {
                            startAnimEnd(19);
                        }
                        break;
                    case 18:
                        if (sprite.isFinished()) {
                            if (getTileCol() == 64) {
                                setAnim(65, 1);
                                resetSpeed();
                                this.posX = GameScreen.player.posX;
                                this.posY = GameScreen.player.posY;
                            } else {
                                startAnimEnd(19);
                            }
                        }
                        if (getTileCol() == 64) {
                            applySpeed();
                        }
                        break;
                    case 19:
                        if (GameScreen.player.partner == this) {
                            moveSideways(97);
                        } else {
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        if (sprite.isFinished()) {
                            startAnimEnd(21);
                            GameScreen.bonusVisible = false;
                            detachMount();
                            break;
                        }
                        if (countHits() > 0) {
                            GameScreen.setLimit(4);
                            // A hit during the bonus window sets health to 0 directly, so the kill
                            // is scored only once (+30).
                            params[1] = 0;
                            params[4] = 1;
                            startAnimEnd(20);
                            GameScreen.level += 30;
                            GameScreen.counters[0]++;
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        break;
                    case 20:
                        if (sprite.isFinished()) {
                            GameScreen.resetScale();
                            state = 16;
                        }
                        break;
                    case 21:
                        if (sprite.isFinished()) {
                            startAnimEnd(1);
                        }
                        break;
                    case 22:
                        {
                            tryMoveStep();
                            moveX += moveX > 0 ? -512 : 512;
                            followCarrier();
                            if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                moveX = 0;
                                if (params[1] <= 0) {
                                    GameScreen.level += 30;
                                    GameScreen.counters[0]++;
                                    state = 16;
                                    break;
                                }
                                if (sprite.isFinished()) {
                                    startAnimEnd(19);
                                }
                            }
                            break;
                        }
                    case 23:
                        if (params[13] <= 0) {
                            // The runner keeps its direction at 2560 and removes itself once it is
                            // off-screen by more than two attack ranges and outside collision area
                            // 4.
                            moveX = moveX < 0 ? -2560 : 2560;
                            applySpeed();
                            if (!checkCollision(4) && (screenX < -Constants.attackRange << 1 || screenX > Constants.screenWidth + (Constants.attackRange << 1))) {
                                destroy();
                            }
                            break;
                        }
                        startAnimEnd(24);
                        break;
                    case 24:
                        applySpeed();
                        if (checkCollision(1)) {
                            startAnimEnd(8);
                        }
                        break;
                    case 25:
                        if (sprite.isFinished()) {
                            startAnimEnd(23);
                        }
                        break;
                    case 26:
                        if (sprite.isFinished()) {
                            startAnimEnd(27);
                            moveX = isFacingLeft() ? -1280 : 1280;
                            // A random 0 or 1 becomes the new variant, which changes the
                            // projectile type used later.
                            params[9] = GameScreen.randomRange(0, 1);
                        }
                        break;
                    case 27:
                        {
                            tryMoveStep();
                            if (sprite.isFinished()) {
                                startAnimEnd(21);
                                moveX = 0;
                            }
                            break;
                        }
                    case 28:
                        startAnimEnd(29);
                        break;
                    case 29:
                        if (getTileCol() == 54 && sprite.isFinished()) {
                            setAnim(55, 1);
                            break;
                        }
                        if (getTileCol() == 55 && sprite.isFinished()) {
                            // After the two-part intro animations, the actor becomes variant 4.
                            params[9] = 4;
                            startAnimEnd(1);
                        }
                        break;
                    default:
                        break;
                }
                updateMotion();
                finishUpdate();
            }
        }
    }
}
