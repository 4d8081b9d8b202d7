/*
 * Drives per-frame actor behaviour: runAction advances the actor's animations, then dispatches on
 * type to a per-type update routine, and type 22 runs the updateAI state machine. updateAI reads
 * the shared GameEngine.player as its target and steps through numbered states. Each state usually
 * waits for the animator to finish, or for a position or box test to pass, before it calls
 * applyPlayerState to pick the next state. The int array stats holds counters and parameters that
 * persist between frames. findPath and moveToward build and consume a linked chain of PathNode
 * waypoints in fixed-point coordinates.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
    /**
     * Current state number; updateAI switches on it, and applyPlayerState is the only way that
     * method changes it.
     */
    int state;
    SoundManager effect;
    SoundManager labelSprite;
    Timer effect2;
    ScriptRunner animation;
    int[] neighborTiles; // cached tile indices
    Actor target;
    public PathNode path; // precomputed movement path

    int kind;
    int type;
    int posX, posY;
    int velX, velY;
    int height;
    int flags;
    int[] stats; // behavior params
    SoundManager animator;
    /**
     * Four-int boxes filled through loadBounds and compared against GameEngine.dataBuffer or
     * against another actor's box; updateNeighborTiles reads bounds as fixed-point values shifted
     * right by 8.
     */
    int[] bounds = new int[4];
    int[] bodyBox = new int[4];
    int[] attackBox = new int[4];
    /**
     * The value -1 is a sentinel; state 35 calls setAnimation(-1, 1) on every frame while it still
     * holds -1.
     */
    int lastHitId = -1;

    public void updateAI() {
        // All behaviour is skipped for this frame if the actor is sleeping, if updateEffect
        // returns true, or if the actor is highlighted.
        if (!isSleeping() && !updateEffect() && !isHighlighted()) {
            // Before any non-zero state may run, stats[1] must become 1, which happens only once
            // tryRouteClear(4) succeeds; no state logic runs on the frame that sets it.
            if (stats[1] == 0 && state != 0) {
                if (tryRouteClear(4)) {
                    stats[1] = 1;
                }
            } else {
                updateTween();
                target = GameEngine.player;
                // This check runs before the switch, so a switch to state 18 takes effect in the
                // same frame and state 18's attach logic runs at once.
                if (canBeTargeted2() && attackNearby() == 1 && stats[2] <= 0) {
                    applyPlayerState(18);
                }
                switch (state) {
                case 0:
                    // stats[6] is a script id and is used only when positive; findIndexById turns
                    // it into the index that startScript expects.
                    if (stats[6] > 0) {
                        animation = new ScriptRunner();
                        animation.startScript(ScriptRunner.findIndexById(stats[6]));
                        animation.resetState();
                    }
                    if (stats[2] > 0) {
                        GameEngine.stopSound(0);
                        GameEngine.playMusic(7, 0);
                    }
                    // Setting the cooldown counter to 32 means the first phase-one pass through
                    // state 1 increments it to 33, so that pass can choose an attack without
                    // waiting.
                    stats[21] = 32;
                    setFlag(4);
                    applyPlayerState(1);
                    break;
                case 1:
                    loadBounds(0);
                    // If the body box has left the data buffer area, state 3 moves the actor back
                    // into view before any choice is made.
                    if (!GameEngine.isBoxInside(bodyBox, GameEngine.dataBuffer)) {
                        applyPlayerState(3);
                        break;
                    }
                    // One roll picks the next action. In phase one, once the cooldown stats[21]
                    // reaches 32: if the player is in state 44, go to 33; rolls up to 25 go to 19
                    // (31 for kinds 23, 24 and 30); 26..50 go to 31 (25 for kind 28); 51..75 go to
                    // 32 (19 for kind 32); above 75 go to 25 (32 for kind 25).
                    int ru = GameEngine.randomInt(0, 100);
                    if (isPhaseOne()) {
                        stats[21]++;
                        if (stats[21] >= 32) {
                            if (GameEngine.player.state == 44) {
                                applyPlayerState(33);
                                break;
                            } else if (ru <= 25) {
                                if (kind != 23 && kind != 24 && kind != 30) {
                                    applyPlayerState(19);
                                    break;
                                } else {
                                    applyPlayerState(31);
                                    break;
                                }
                            } else if (ru <= 25 || ru > 50) {
                                if (ru <= 50 || ru > 75) {
                                    if (kind == 25) {
                                        applyPlayerState(32);
                                        break;
                                    } else {
                                        applyPlayerState(25);
                                        break;
                                    }
                                } else if (kind == 32) {
                                    applyPlayerState(19);
                                    break;
                                } else {
                                    applyPlayerState(32);
                                    break;
                                }
                            } else if (kind == 28) {
                                applyPlayerState(25);
                                break;
                            } else {
                                applyPlayerState(31);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (ru <= 33) {
                        if (kind == 14) {
                            applyPlayerState(4);
                            break;
                        } else {
                            applyPlayerState(2);
                            break;
                        }
                    } else if (ru <= 33 || ru > 66) {
                        if (kind == 11) {
                            applyPlayerState(2);
                            break;
                        } else {
                            applyPlayerState(8);
                            break;
                        }
                    } else if (kind == 7) {
                        applyPlayerState(8);
                        break;
                    } else if (kind == 11) {
                        applyPlayerState(2);
                        break;
                    } else {
                        applyPlayerState(4);
                        break;
                    }

                case 2:
                    setPosition(target.posX, target.posY);
                    loadBounds(0);
                    if (!GameEngine.isBoxInside(bodyBox, GameEngine.dataBuffer)) {
                        applyPlayerState(3);
                        break;
                    }
                    // The actor keeps closing on the target until spriteDistance reports 200 or
                    // less, then either returns to choosing (phase one) or starts the 12-13-14
                    // sequence.
                    moveToward2(target.posX, target.posY, getTurnRate());
                    int tlDist = GameEngine.spriteDistance(this, target);
                    if (tlDist <= 200) {
                        if (isPhaseOne()) {
                            applyPlayerState(1);
                            break;
                        } else {
                            applyPlayerState(12);
                            break;
                        }
                    } else {
                        break;
                    }

                case 3:
                    setPosition(target.posX, target.posY);
                    loadBounds(0);
                    if (!GameEngine.isBoxInside(bodyBox, GameEngine.dataBuffer)) {
                        int tl_tx = target.posX;
                        int tl_ty = target.posY;
                        // The side is picked from target.height: above 400 the actor aims 80 units
                        // (converted with MathUtil.toFixed) left of the target, otherwise 80 units
                        // right.
                        if (target.height > 400)
                            moveToward2(tl_tx - MathUtil.toFixed(80), tl_ty, getTurnRate());
                        else
                            moveToward2(tl_tx + MathUtil.toFixed(80), tl_ty, getTurnRate());
                        break;
                    }
                    // Once back inside the buffer, the next state number is the actor's kind
                    // value.
                    applyPlayerState(kind);
                    break;

                case 4:
                    // History is recorded on every frame of this dash; fillHistory is called when
                    // the dash ends.
                    recordHistory();
                    updateSpecialAttack();
                    // A zero velX marks the first frame of the dash: the actor takes a fixed speed
                    // of 2560 toward the target's side and faces that way.
                    if (velX == 0) {
                        velX = (posX < target.posX) ? 2560 : -2560;
                        setFlipX(velX < 0);
                    }
                    applyMotion();
                    loadBounds(1);
                    stats[12]++;
                    // The dash ends after 16 frames counted in stats[12], or earlier once the
                    // bounds box leaves the data buffer.
                    if (stats[12] >= 16 || !GameEngine.isBoxInside(bounds, GameEngine.dataBuffer)) {
                        effect = null;
                        fillHistory();
                        resetMotion();
                        applyPlayerState(5);
                        break;
                    }
                    break;

                case 5:
                    // States 5, 6 and 7 chain three animations in turn and then return to state 1.
                    if (animator.isFinished()) {
                        applyPlayerState(6);
                        break;
                    } else {
                        break;
                    }

                case 6:
                    if (animator.isFinished()) {
                        applyPlayerState(7);
                        break;
                    } else {
                        break;
                    }

                case 7:
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        break;
                    } else {
                        break;
                    }

                case 8:
                    // The actor follows the target while the animation plays; scatterRandom runs
                    // once, on the frame the animation ends.
                    setPosition(target.posX, target.posY);
                    if (animator.isFinished()) {
                        scatterRandom();
                        applyPlayerState(9);
                        break;
                    } else {
                        break;
                    }

                case 9:
                    if (animator.isFinished()) {
                        applyPlayerState(10);
                        break;
                    } else {
                        break;
                    }

                case 10:
                    // The actor stays in state 10 until hasThreatNearby returns false; only then
                    // does spawnPair run, exactly once, before the switch to state 11.
                    if (!hasThreatNearby()) {
                        spawnPair();
                        applyPlayerState(11);
                    }
                    break;

                case 11:
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        break;
                    } else {
                        break;
                    }

                case 12:
                    setPosition(target.posX, target.posY);
                    if (animator.isFinished()) {
                        applyPlayerState(13);
                        break;
                    } else {
                        break;
                    }

                case 13:
                    setPosition(target.posX, target.posY);
                    updateSpecialAttack();
                    if (animator.isFinished()) {
                        applyPlayerState(14);
                        break;
                    } else {
                        break;
                    }

                case 14:
                    loadBounds(0);
                    if (!GameEngine.isBoxInside(bodyBox, GameEngine.dataBuffer)) {
                        applyPlayerState(3);
                        break;
                    }
                    setPosition(target.posX, target.posY);
                    // stats[7] counts finished 12-13-14 rounds; with a limit of 2 the actor runs
                    // the sequence twice, then clears the counter and returns to state 1.
                    if (animator.isFinished()) {
                        stats[7]++;
                        if (stats[7] >= 2) {
                            stats[7] = 0;
                            applyPlayerState(1);
                            break;
                        } else {
                            applyPlayerState(12);
                            break;
                        }
                    } else {
                        break;
                    }

                case 15:
                    if (animator.isFinished()) {
                        applyPlayerState(16);
                        break;
                    } else {
                        break;
                    }

                case 16:
                    if (animator.isFinished()) {
                        applyPlayerState(17);
                        break;
                    } else {
                        break;
                    }

                case 17:
                    // The sound and the player state change fire on each frame in which
                    // getClampedTileY returns 3, not just once.
                    if (getClampedTileY() == 3) {
                        GameEngine.playSound(19);
                        GameEngine.player.setState(27);
                    }
                    if (animator.isFinished()) {
                        applyPlayerState(34);
                        break;
                    } else {
                        break;
                    }

                case 18:
                case 36:
                    // Each phase branch attaches the object whose id is in stats[9], stats[10] or
                    // stats[11]; a successful attach sets that slot to -1 so that later passes do
                    // nothing.
                    if (isPhaseNone()) {
                        if (attachTo(stats[9], true)) {
                            stats[9] = -1;
                        }
                        setSubState(1);
                        // A cooldown of 16 means state 1 waits 16 frames before its next phase-one
                        // choice, half the usual 32.
                        stats[21] = 16;
                        applyPlayerState(1);
                        break;
                    } else if (isPhaseOne()) {
                        if (attachTo(stats[10], true)) {
                            stats[10] = -1;
                        }
                        setSubState(2);
                        applyPlayerState(34);
                        GameEngine.player.setState(89);
                        GameEngine.player.setInputReady(false);
                        // In phase one the player is locked: the player is set to state 89, input
                        // is disabled, the step count is zeroed and pending input is cleared.
                        PlayerCharacter.stepCount = 0;
                        GameEngine.clearInput();
                        break;
                    } else {
                        if (isPhaseTwo()) {
                            if (attachTo(stats[11], true)) {
                                stats[11] = -1;
                            }
                        }
                        break;
                    }

                case 19:
                    if (animator.isFinished()) {
                        applyPlayerState(20);
                        break;
                    } else {
                        break;
                    }

                case 20:
                    recordHistory();
                    // velX and velY are reused to hold the target point, taken once when velX is
                    // zero, so the lunge heads for where the target stood at that moment and not
                    // where it moves later.
                    if (velX == 0) {
                        velX = target.posX;
                        velY = target.posY;
                        setFlipX(posX > target.posX);
                    }
                    // moveToward2 is called with a fixed speed of 4608 and returns true on
                    // arrival, which ends the lunge and tears down its motion state.
                    if (moveToward2(velX, velY, 4608)) {
                        applyPlayerState(21);
                        effect = null;
                        fillHistory();
                        resetMotion();
                        break;
                    }
                    break;

                case 21:
                    loadBounds(2);
                    // A hit needs the player to accept interaction, a non-empty attack box loaded
                    // from slot 2, and an overlap with the target's body box; the result is
                    // recorded by setting the player to state 86.
                    if (GameEngine.player.canInteract2()
                            && !GameEngine.isBoxEmpty(attackBox)
                            && GameEngine.boxesOverlap(attackBox, target.bodyBox)) {
                        saveTilePosX();
                        setFlipX(height > 400);
                        GameEngine.player.setState(86);
                    }
                    if (animator.isFinished()) {
                        // State 22 is entered only if the player still shows state 86 when the
                        // animation ends; otherwise the miss path in state 24 runs.
                        if (GameEngine.player.state == 86) {
                            applyPlayerState(22);
                            break;
                        } else {
                            applyPlayerState(24);
                            break;
                        }
                    } else {
                        break;
                    }

                case 22:
                    // The actor waits here until the player reports 87 (go to state 24) or 88 (go
                    // to state 23).
                    if (GameEngine.player.state == 87) {
                        applyPlayerState(24);
                        break;
                    } else if (GameEngine.player.state == 88) {
                        applyPlayerState(23);
                        break;
                    } else {
                        break;
                    }

                case 23:
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        stats[21] = 0;
                        break;
                    } else {
                        break;
                    }

                case 24:
                    if (animator.isFinished()) {
                        // Kind 22 goes on to state 30, which moves with collision before returning
                        // to state 1; other kinds return at once with the cooldown cleared.
                        if (kind == 22) {
                            applyPlayerState(30);
                            break;
                        } else {
                            applyPlayerState(1);
                            stats[21] = 0;
                            break;
                        }
                    } else {
                        break;
                    }

                case 25:
                case 32:
                case 33:
                    updateSpecialAttack();
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        stats[21] = 0;
                        break;
                    } else {
                        break;
                    }

                case 26:
                    if (animator.isFinished()) {
                        applyPlayerState(27);
                        break;
                    } else {
                        break;
                    }

                case 27: // interpolate position over 14 frames
                    // stats[13] counts frames from 1 to 14. Each frame it gives the fraction
                    // stats[13] * fixedOne / 14, which MathUtil.interpolate uses on the six values
                    // in stats[14..19]. At frame 7 that is half of fixedOne. The sound plays on
                    // frame 14.
                    stats[13]++;
                    int climbTotal = 14;
                    if (stats[13] > 14) {
                        // After frame 14, the shake, HUD set-up and panel parameters are applied
                        // again on every frame until the animation finishes.
                        GameEngine.shakeScreen(5, 5, 16);
                        initHud(true);
                        setPanelParams(25, 250, 10);
                        updateSpecialAttack();
                        if (animator.isFinished()) {
                            applyPlayerState(28);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        MathUtil.interpolate(stats[14], stats[15],
                                stats[16], stats[17], stats[18], stats[19],
                                stats[13] * MathUtil.fixedOne / climbTotal);
                        // The interpolated values are whole units, so they go back through toFixed
                        // before they become the position.
                        posX = MathUtil.toFixed(MathUtil.interpX);
                        posY = MathUtil.toFixed(MathUtil.interpY);
                        if (stats[13] == climbTotal) {
                            GameEngine.playSound(29);
                            break;
                        } else {
                            break;
                        }
                    }

                case 28:
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        stats[21] = 0;
                        break;
                    } else {
                        break;
                    }

                case 29:
                    if (animator.isFinished()) {
                        applyPlayerState(1);
                        break;
                    } else {
                        break;
                    }

                case 30:
                    moveWithCollision();
                    if (animator.isFinished()) {
                        resetMotion();
                        applyPlayerState(1);
                        stats[21] = 0;
                        break;
                    } else {
                        break;
                    }

                case 31:
                    if (animator.isFinished()) {
                        applyPlayerState(26);
                        break;
                    } else {
                        break;
                    }

                case 34:
                    setPosition(target.posX, target.posY);
                    break;

                case 35:
                    setPosition(target.posX, target.posY);
                    if (getClampedTileY() == 8) {
                        GameEngine.playSound(18);
                        GameEngine.player.setState(91);
                    }
                    // Case 35 has no break and falls into default, which only breaks.
                    if (lastHitId == -1) {
                        setAnimation(-1, 1);
                    }
                    if (animator.isFinished()) {
                        applyPlayerState(34);
                    }
                default:
                    break;
                }

                // This runs after every handled state, because each break leaves only the switch.
                steerToEdge();
            }
        }
    }


    /**
     * Returns a three-phase offset driven by stats[8] relative to stats[5] and stats[4]. If
     * stats[8] is at or below stats[5], it moves stats[8] a quarter of stats[4] past stats[5] and
     * returns -stats[2] * 8. Inside the window up to stats[5] + stats[4] it returns 0; beyond that
     * it returns stats[1] * 8. Example: stats[5] = 10 and stats[4] = 8 set stats[8] to 12. Nothing
     * here decreases stats[8].
     */
    public int computeSway() {
        int ret = 0;
        if (stats[8] <= stats[5]) {
            stats[8] = stats[5] + stats[4] / 4;
            ret = -stats[2] * 8;
        } else {
            if (stats[8] <= stats[5] + stats[4]) {
                ret = 0;
            } else {
                ret = stats[1] * 8;
            }
        }
        return ret;
    }

    public void resetTimer2() {
        // This places stats[8] stats[3] past the end of computeSway's zero window, so the next
        // computeSway call returns stats[1] * 8 whenever stats[3] is positive.
        stats[8] = stats[5] + stats[4] + stats[3];
    }

    void moveBy(int dx, int dy, int extraX, int extraY) {
        // Under speed override, dx and dy are divided by the multiplier twice and the extras only
        // once, each with truncating integer division. Example: multiplier 2, dx = 100 and extraX
        // = 10 give extraX = 60, and posX grows by 30.
        if (GameEngine.speedOverride) {
            extraX = dx / GameEngine.speedMultiplier + extraX;
            extraY = dy / GameEngine.speedMultiplier + extraY;
            this.posX = extraX / GameEngine.speedMultiplier + this.posX;
            this.posY += extraY / GameEngine.speedMultiplier;
            return;
        }

        this.posX = ((dx + extraX) + this.posX);
        this.posY += dy + extraY;
    }

    public void updateNeighborTiles(int tileX, int tileY, int offsetX, int offsetY) {
        // The 17-slot cache is allocated on first use and reused afterwards; each call overwrites
        // every slot.
        if (neighborTiles == null) neighborTiles = new int[17];

        // Shifting right by 8 turns the fixed-point box edges into pixels, and dividing by 40
        // below turns pixels into tile indices; for example, 20480 becomes 80 pixels, which is
        // tile 2.
        int x0 = bounds[1] >> 8;
        int x1 = bounds[3] >> 8;
        int y0 = bounds[0] >> 8;
        int y1 = bounds[2] >> 8;

        // The first getTile argument is built from bounds[0] and bounds[2] plus offsetX; the
        // second is built from bounds[1] and bounds[3] plus offsetY.
        int p1 = x0 / 40 + offsetY;
        int p2 = x1 / 40 + offsetY;
        int p3 = y0 / 40 + offsetX;
        int p4 = y1 / 40 + offsetX;

        // Slots 4 to 7 are the four box corners, and each one also passes its pixel coordinates to
        // updateTileState. Slots 0 to 3 pair box edges with the given tile. Slot 8 is the given
        // tile. Slots 9 to 16 are the rows and columns one step either side of it.
        neighborTiles[4] = GameEngine.getTile(p3, p1);
        updateTileState(4, y0, x0);

        neighborTiles[5] = GameEngine.getTile(p4, p1);
        updateTileState(5, y1, x0);

        neighborTiles[6] = GameEngine.getTile(p3, p2);
        updateTileState(6, y0, x1);

        neighborTiles[7] = GameEngine.getTile(p4, p2);
        updateTileState(7, y1, x1);

        neighborTiles[1] = GameEngine.getTile(tileX, p1);
        neighborTiles[3] = GameEngine.getTile(tileX, p2);

        neighborTiles[0] = GameEngine.getTile(p3, tileY);
        neighborTiles[2] = GameEngine.getTile(p4, tileY);

        neighborTiles[8] = GameEngine.getTile(tileX, tileY);
        neighborTiles[12] = GameEngine.getTile(tileX - 1, tileY);
        neighborTiles[13] = GameEngine.getTile(tileX + 1, tileY);
        neighborTiles[9] = GameEngine.getTile(tileX, tileY - 1);
        neighborTiles[10] = GameEngine.getTile(p3, tileY - 1);
        neighborTiles[11] = GameEngine.getTile(p4, tileY - 1);
        neighborTiles[14] = GameEngine.getTile(tileX, tileY + 1);
        neighborTiles[15] = GameEngine.getTile(p3, tileY + 1);
        neighborTiles[16] = GameEngine.getTile(p4, tileY + 1);
    }

    /**
     * Bit 0 is kept the same on the actor and on its animator, so animator must be non-null. The
     * mask -2 clears only that bit.
     */
    void setFlipX(boolean set) {
        if (set) {
            this.flags |= 1;
            this.animator.flags |= 1;
            return;
        }

        this.flags &= -2;
        this.animator.flags &= -2;
    }

    void runAction(boolean skipUpdate) {
        // The frame time is scaled down under speed override before any animation advances, so
        // animation and movement slow by the same divisor.
        syncFlag();
        int k = MathUtil.frameTime;
        if (GameEngine.speedOverride) k = k / GameEngine.speedMultiplier;
        // Animations do not advance at all while flag 0x20000000 is set; the per-type logic below
        // can still run.
        if (!this.hasFlag(0x20000000)) {
            if (this.animator != null) this.animator.advance(k); // advance current animation frame
            if (this.effect != null) this.effect.advance(k);
            if (this.labelSprite != null) this.labelSprite.advance(k);
        }
        // Logic runs when drawActors is absent or not running, for types 103 and 13, or when bit 2
        // of flags is clear.
        if (GameEngine.drawActors == null || !GameEngine.drawActors.isRunning() || this.type == 103 || this.type == 13 || (this.flags & 4) == 0) {
            if (this.effect2 != null) {
                this.effect2.update();
                // The timer reference is dropped as soon as it reports that it is inactive, so
                // later frames skip it.
                if (!this.effect2.isActive()) {
                    this.effect2 = null;
                }
            }
            // A hostile actor ignores skipUpdate and always runs its update. Types not listed
            // below do nothing, and type 22 runs updateAI.
            if (!skipUpdate || isHostile()) {
                switch (this.type) {
                case -1:
                    die();
                    break;
                case 1:
                    updateMovement();
                    break;
                case 2:
                    dispatchUpdate();
                    break;
                case 4:
                    dispatchByType();
                    break;
                case 5:
                    updateSequence();
                    break;
                case 7:
                    updateByKind();
                    break;
                case 8:
                    updateIdle2();
                    break;
                case 9:
                    updateTrigger();
                    break;
                case 10:
                    updateState3();
                    break;
                case 11:
                    updateLogic();
                    break;
                case 13:
                    pickSpawnPosition();
                    break;
                case 15:
                    stepState();
                    break;
                case 16:
                    updateLifecycle();
                    break;
                case 19:
                    updateState2();
                    break;
                case 20:
                    updateAI2();
                    break;
                case 22:
                    updateAI();
                    break;
                case 23:
                    updateGrab();
                    break;
                case 25:
                    updateTarget();
                    break;
                case 26:
                    updateAi2();
                    break;
                case 27:
                    updateBehavior();
                    break;
                case 28:
                    updateIdle();
                    break;
                case 30:
                    updateAi();
                    break;
                case 31:
                    updateAttack2();
                    break;
                case 32:
                    tryConsumeItem();
                    break;
                case 33:
                    updateState4();
                    break;
                case 34:
                    updateTargetPosition();
                    break;
                case 36:
                    followLeader();
                    break;
                case 37:
                    alignWithPlayerTarget();
                    break;
                case 38:
                    updateInteraction();
                    break;
                case 39:
                    updateAnimationState();
                    break;
                case 100:
                    updateLinked();
                    break;
                case 101:
                    updateSpawn();
                    break;
                case 103:
                    updateViewport();
                    break;
                case 104:
                    updateTrigger3();
                    break;
                case 105:
                    updateWarp();
                    break;
                case 106:
                    syncWithPlayer();
                    break;
                case 107:
                    updateDoor();
                    break;
                case 108:
                    updateThrow();
                    break;
                case 109:
                    checkHitPlayer();
                    break;
                }
            }
        }
    }

    public boolean moveToward(int sx, int sy, int d) {
        boolean ret = false;

        // The distance test uses d shifted right by 8, so the arrival radius is the step size in
        // whole units. On arrival any stored path is dropped.
        if (GameEngine.tileDistance(this.posX, this.posY, sx, sy) <= d >> 8) {
            clearPath();
            ret = true;
        } else {
            // The path is built only once and then reused on later calls; advancePath moves along
            // it by d each call, and the path is cleared when that returns true.
            if (path == null) {
                findPath(this.posX, this.posY, sx, sy);
            }

            if (advancePath(d)) {
                clearPath();
                ret = true;
            }
        }

        return ret;
    }

    public boolean findPath(int sx, int sy, int ex, int ey) {
        // The search grows a chain of waypoints from a head node at the start point, stepping
        // 10240 on x and 256 on y. The outer loop ends when all four probe flags close, and the
        // method then returns true.
        clearPath();
        GameEngine.tileDistance(sx, sy, ex, ey);
        this.path = new PathNode(sx, sy);

        PathNode pathPtr = this.path;

        boolean upOpen = true;
        boolean downOpen = true;
        boolean leftOpen = true;
        int stepY = 0;
        int stepX = 0;
        boolean rightOpen = true;

        // x advances 10240 per step, y advances 256 per step
        while (leftOpen || rightOpen || upOpen || downOpen) {
            int xlen = ex - sx;
            int ylen = ey - sy;

            if (MathUtil.abs(xlen) < 10240) {
                stepX = 0;
            } else if (xlen < 0) {
                stepX = -10240;
            } else if (xlen > 0) {
                stepX = 10240;
            }
            if (MathUtil.abs(ylen) < 256) {
                stepY = 0;
            } else if (ylen < 0) {
                stepY = -256;
            } else if (ylen > 0) {
                stepY = 256;
            }
            // Within one step of the goal on both axes, the result tells whether any waypoint
            // beyond the head was added.
            if (stepX == 0 && stepY == 0) {
                return this.path.next != null;
            }

            // go straight towards the goal as far as possible
            boolean hit = false;
            // The actor advances in a straight line while isBlockedAt returns true for the next
            // cell, and stops early once an axis it moves on comes within one step of the goal.
            while (isBlockedAt(sx + stepX, sy + stepY)) {
                sx += stepX;
                sy += stepY;
                GameEngine.tileDistance(sx, sy, ex, ey);
                xlen = ex - sx;
                ylen = ey - sy;

                hit = true;
                if (stepX != 0 && MathUtil.abs(xlen) < 10240) {
                    break;
                }
                if (stepY != 0 && MathUtil.abs(ylen) < 256) {
                    break;
                }
            }

            if (hit) {
                appendEntry(pathPtr, sx, sy);
                // Once isLarge returns true the search stops early and reports success with the
                // waypoints built so far.
                if (isLarge()) return true;
                if (stepX != 0 && MathUtil.abs(xlen) < 10240) {
                    continue;
                }
                if (stepY != 0 && MathUtil.abs(ylen) < 256) {
                    continue;
                }
            }

            // probe left and right for a column that lets y advance
            boolean found = false;
            // Both sideways probes start only when isBlockedAt returns false for the cell one
            // y-step ahead. preferLeft picks the left side when x is not increasing.
            rightOpen = !isBlockedAt(sx, sy + stepY);
            boolean preferLeft = rightOpen && stepX <= 0;
            int dist = 0;
            leftOpen = rightOpen;
            int rightDist = 0;
            int leftDist = 0;

            // Each side extends column by column until isBlockedAt turns false on the current row.
            // The first column whose next row tests true is accepted at once if it is on the
            // preferred side; otherwise it is stored and accepted after at least 8 probes.
            while (leftOpen || rightOpen) {
                ++dist;
                if (leftOpen && leftDist == 0) {
                    if (!isBlockedAt(sx - 10240 * dist, sy)) {
                        leftOpen = false;
                    }
                    if (leftOpen && isBlockedAt(sx - 10240 * dist, sy + stepY)) {
                        if (preferLeft) {
                            rightOpen = false;
                            found = true;
                            break;
                        }
                        leftDist = dist;
                    }
                } else if (dist >= 8 && leftDist != 0) {
                    rightOpen = false;
                    found = true;
                    break;
                }

                if (rightOpen && rightDist == 0) {
                    if (!isBlockedAt(10240 * dist + sx, sy)) {
                        rightOpen = false;
                    }
                    if (rightOpen && isBlockedAt(10240 * dist + sx, sy + stepY)) {
                        if (!preferLeft) {
                            found = true;
                            leftOpen = false;
                            break;
                        }
                        rightDist = dist;
                    }
                } else if (dist >= 8 && rightDist != 0) {
                    found = true;
                    leftOpen = false;
                    break;
                }

                if (!leftOpen && !rightOpen) {
                    break;
                }
                if (leftOpen && !rightOpen) {
                    GameEngine.tileDistance(sx - 10240 * dist, sy + stepY, ex, ey);
                    continue;
                }
                if (!leftOpen && rightOpen) {
                    GameEngine.tileDistance(10240 * dist + sx, sy + stepY, ex, ey);
                }
            }

            // The vertical probe mirrors the sideways probe. preferUp holds when y is not
            // increasing, and it looks for a row in which the next x-step tests true.
            if (!found) {
                // probe up and down for a row that lets x advance
                boolean foundY = false;
                boolean preferUp = stepY <= 0;
                int upDist = 0;
                upOpen = true;
                downOpen = true;
                int distY = 0;
                int downDist = 0;

                while (upOpen || downOpen) {
                    ++distY;
                    if (upOpen && upDist == 0) {
                        if (!isBlockedAt(sx, sy - 256 * distY)) {
                            upOpen = false;
                        }
                        if (upOpen && isBlockedAt(sx + stepX, sy - 256 * distY)) {
                            if (preferUp) {
                                foundY = true;
                                downOpen = false;
                                break;
                            }
                            upDist = distY;
                        }
                    } else if (distY >= 8 && upDist != 0) {
                        foundY = true;
                        downOpen = false;
                        break;
                    }

                    if (downOpen && downDist == 0) {
                        if (!isBlockedAt(sx, 256 * distY + sy)) {
                            downOpen = false;
                        }
                        if (downOpen && isBlockedAt(sx + stepX, 256 * distY + sy)) {
                            if (!preferUp) {
                                foundY = true;
                                upOpen = false;
                                break;
                            }
                            downDist = distY;
                        }
                    } else if (distY >= 8 && downDist != 0) {
                        foundY = true;
                        upOpen = false;
                        break;
                    }

                    if (upOpen && !downOpen) {
                        GameEngine.tileDistance(sx + stepX, sy - 256 * distY, ex, ey);
                    } else if (!upOpen && downOpen) {
                        GameEngine.tileDistance(sx + stepX, 256 * distY + sy, ex, ey);
                    }
                }

                if (foundY) {
                    boolean moved = false;
                    // The chosen side's distance is walked minus one step, adding one waypoint if
                    // the actor moved, and then one diagonal step is added. For example, upDist =
                    // 3 moves up 512 and then steps stepX and another 256.
                    if (upOpen) {
                        if (upDist == 0) {
                            upDist = distY;
                        }
                        while (upDist > 1) {
                            sy -= 256;
                            upDist--;
                            moved = true;
                        }
                        if (moved) {
                            appendEntry(pathPtr, sx, sy);
                        }

                        sx += stepX;
                        sy -= 256;
                        appendEntry(pathPtr, sx, sy);
                        if (isLarge()) return true;
                    } else if (downOpen) {
                        if (downDist == 0) {
                            downDist = distY;
                        }
                        while (downDist > 1) {
                            sy += 256;
                            downDist--;
                            moved = true;
                        }
                        if (moved) {
                            appendEntry(pathPtr, sx, sy);
                        }

                        sx += stepX;
                        sy += 256;
                        appendEntry(pathPtr, sx, sy);
                        if (isLarge()) return true;
                    }
                }
            } else {
                boolean moved = false;
                // Same commit for the sideways probe: with leftDist = 3 the actor moves left 20480
                // and adds a waypoint, then moves 10240 further left while advancing stepY.
                if (leftOpen) {
                    if (leftDist == 0) {
                        leftDist = dist;
                    }
                    while (leftDist > 1) {
                        sx -= 10240;
                        leftDist--;
                        moved = true;
                    }
                    if (moved) {
                        appendEntry(pathPtr, sx, sy);
                    }

                    sx -= 10240;
                    sy += stepY;
                    appendEntry(pathPtr, sx, sy);
                    if (isLarge()) return true;
                } else if (rightOpen) {
                    if (rightDist == 0) {
                        rightDist = dist;
                    }
                    while (rightDist > 1) {
                        sx += 10240;
                        rightDist--;
                        moved = true;
                    }
                    if (moved) {
                        appendEntry(pathPtr, sx, sy);
                    }

                    sx += 10240;
                    sy += stepY;
                    appendEntry(pathPtr, sx, sy);
                    if (isLarge()) return true;
                }
            }
        }

        return true;
    }

    /**
     * Spawns a type-4 actor at (x, y) through {@link #spawn(int, short[])}.
     *
     * @param x      spawn x position
     * @param y      spawn y position
     * @param effect fifth spawn data value
     * @param frames sixth spawn data value
     * @return newly spawned actor instance
     */
    public Actor createSpawn(int x, int y, int effect, int frames) {
        // Positions are converted with fromFixed and cast to short, so values outside the short
        // range wrap around. The other entries of the array are fixed as written.
        short[] data = {4, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y),
                (short) effect, (short) frames, 0, 20, -1};
        return spawn(4, data);
    }
}
