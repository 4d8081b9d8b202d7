/*
 * Runs the per-frame behaviour of actors that chase GameScreen.player, using two integer state
 * machines, tickAi and updateBehavior2. Each tick sets the target to the player and branches on
 * state. It moves to a new state through transitionTimed or transitionWorker, most often once
 * sprite2 reports its animation done. The params array holds each actor's tunables and counters,
 * and each machine uses its slots differently, for example as the steps of a curved jump. The
 * static arrays sharedPath, altTargets and historyBuf are shared by every actor. updateEffects
 * fires hits, projectiles and spawns on set states and animation frames, and steerToward runs
 * after every active updateBehavior2 tick.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    /**
     * Static, so one table serves every actor; refreshPathTable overwrites it with the entry for
     * this actor's sprite id from the cell underneath.
     */
    static int[] sharedPath;
    /**
     * Static rectangle read in state 13 of updateEffects as a second aim area; its [0] and [1]
     * become the second projectile's start point when it is not empty.
     */
    static int[] altTargets = new int[4];
    /**
     * Five records of four ints (posX, posY, current frame, frame index), oldest at slots 0..3 and
     * newest at 16..19; being static, all actors write the same trail.
     */
    public static int[] historyBuf = new int[20];
    int state;
    /**
     * updateBehavior2 compares this with candidate states so it does not repeat the last move, and
     * its state 3 returns to this state once back inside blockMask.
     */
    int prevState;
    /**
     * Created only in state 0, and only when the script id in params[4] (tickAi) or params[6]
     * (updateBehavior2) is positive.
     */
    ScriptTask effect2;
    /**
     * Allocated on the first computeTileIds call with 17 slots; see that method for which
     * neighbouring tile each slot holds.
     */
    int[] cellStates;
    /**
     * Both state machines set this to GameScreen.player at the start of every active tick, so
     * other code sees the player here during a tick.
     */
    Actor target;
    /**
     * hasActiveHazard treats kinds 30 and 31 as the ones that block state 10 of updateBehavior2.
     */
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    /**
     * The curves in tickAi write pixelX/pixelY and then call syncPositionFromGrid when
     * isActivated() is true; otherwise they write posX/posY directly.
     */
    int pixelX;
    int pixelY;
    int flags;
    /**
     * Slot meanings depend on the caller: tickAi uses 1, 4, 7 to 17; updateBehavior2 uses 1, 2, 6,
     * 7, 9 to 21; getStepOffset and resetTimer use 1 to 5 and 8.
     */
    int[] params;
    int layer;
    Sprite2 sprite2;
    Sprite2 effectSprite;
    /**
     * Four-int rectangles that are compared against GameScreen.blockMask and against the target's
     * bounds; computeTileIds shifts hitBox2 entries right by 8 before dividing by 40 to get tile
     * rows and columns.
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];
    /**
     * Every reader checks isEmptyRect before using it, so an empty rectangle means there is no hit
     * area this frame.
     */
    int[] aimPoint = new int[4];
    /**
     * State 35 of updateBehavior2 calls playAnimation(-1, 1) every tick while this is still -1.
     */
    int aimIndex = -1;

    /**
     * Does nothing while isPaused, updateMove or isWarpReady claims the frame. An actor with
     * params[10] at 0 outside state 0 stays dormant until containsTile(4) sets params[10] to 1.
     */
    public void tickAi() {
        if (!isPaused() && !updateMove() && !isWarpReady()) {
            if (this.params[10] == 0 && this.state != 0) {
                if (containsTile(4)) {
                    this.params[10] = 1;
                }
            } else {
                this.target = GameScreen.player;
                // Checked before the switch in every state, so a hit or a capture sends the actor
                // to state 11 at any time; the switch then reads whatever state transitionTimed
                // leaves.
                if (isInteractive() && ((tryInteract() == 1 && this.params[1] <= 0) || tryCapture())) {
                    transitionTimed(11);
                }
                switch (this.state) {
                    // One-time setup. Copying params[8] into params[7] primes the state-1 cooldown
                    // so its check passes on the next tick: with params[8] = 30, params[7] becomes
                    // 30, then ++ gives 31 >= 30.
                    case 0:
                        if (this.params[4] > 0) {
                            this.effect2 = new ScriptTask();
                            this.effect2.loadScript(ScriptTask.indexOfId(this.params[4]));
                            this.effect2.activate();
                        }
                        this.params[7] = this.params[8];
                        transitionTimed(1);
                        return;
                    case 1:
                        // params[7] counts ticks up to params[8]. After that, activated actors go
                        // to 7 only while overlapsTile(0) holds and keep waiting otherwise; other
                        // actors go to state 3.
                        if (++this.params[7] >= this.params[8]) {
                            if (isActivated()) {
                                if (overlapsTile(0)) {
                                    transitionTimed(7);
                                }
                                return;
                            }
                            transitionTimed(3);
                        }
                        return;
                    // break leaves the switch but not the method, so states 2 and 3 both reach the
                    // chase code below; state 2 clears its path and drops to 3 once hitBox matches
                    // blockMask.
                    case 2:
                        moveTo(this.target.posX, this.target.posY);
                        if (!GameScreen.boundsMatch(this.hitBox, GameScreen.blockMask)) {
                            hitTest(this.target.posX, this.target.posY, getTileRange());
                            break;
                        }
                        clearPath();
                        transitionTimed(3);
                        break;
                    case 3:
                        break;
                    case 4:
                        if (this.sprite2.isAnimDone()) {
                            transitionTimed(5);
                        }
                        return;
                    case 5:
                        // Pins the actor one layer above the target at the target's mode-1
                        // midpoint and spawns an effect every tick; this case never changes state
                        // itself.
                        this.layer = this.target.layer + 1;
                        this.target.updateBounds(1);
                        this.posX = this.target.getMidX(1);
                        this.posY = this.target.getMidY(1);
                        spawnEffect();
                        return;
                    case 6:
                        if (this.sprite2.isAnimDone()) {
                            transitionTimed(7);
                        }
                        return;
                    case 7:
                        this.layer++;
                        // params[11] counts steps 1 to 12 along the curve held in params[12..17],
                        // with t = step * curveScale / 12, so step 6 is halfway and step 12
                        // reaches curveScale. After step 12 the actor goes back to state 1 with
                        // params[7] = 0, so the full cooldown runs again.
                        if (++this.params[11] <= 12) {
                            MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], this.params[11] * MathUtil.curveScale / 12);
                            if (isActivated()) {
                                this.pixelX = MathUtil.resultX;
                                this.pixelY = MathUtil.resultY;
                                syncPositionFromGrid();
                            } else {
                                this.posX = MathUtil.toInt(MathUtil.resultX);
                                this.posY = MathUtil.toInt(MathUtil.resultY);
                            }
                            // Contact with the target is tested only on steps 8 to 12; overlapping
                            // bounds end the jump early in state 8.
                            if (this.params[11] >= 8) {
                                this.target.updateBounds(0);
                                updateBounds(0);
                                if (GameScreen.rectsOverlap(this.bounds, this.target.bounds)) {
                                    transitionTimed(8);
                                    this.layer--;
                                    return;
                                }
                            }
                            return;
                        }
                        transitionTimed(1);
                        this.params[7] = 0;
                        this.layer--;
                        return;
                    case 8:
                        // Snaps once to the target's mode-0 midpoint, offset by the target's velX,
                        // spawns the effect and moves on to the second curve in state 9.
                        this.layer = this.target.layer + 1;
                        this.target.updateBounds(0);
                        this.posX = this.target.getMidX(0) + this.target.velX;
                        this.posY = this.target.getMidY(0);
                        spawnEffect();
                        transitionTimed(9);
                        return;
                    case 9:
                        this.layer++;
                        // The same 12-step curve as state 7 but without the contact test; it
                        // always runs all 12 steps before going back to state 1 with a reset
                        // cooldown.
                        if (++this.params[11] <= 12) {
                            MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], this.params[11] * MathUtil.curveScale / 12);
                            if (isActivated()) {
                                this.pixelX = MathUtil.resultX;
                                this.pixelY = MathUtil.resultY;
                                syncPositionFromGrid();
                                return;
                            }
                            this.posX = MathUtil.toInt(MathUtil.resultX);
                            this.posY = MathUtil.toInt(MathUtil.resultY);
                            return;
                        }
                        transitionTimed(1);
                        this.params[7] = 0;
                        this.layer--;
                        return;
                    case 10:
                        // Applies knockback until the animation ends, then clears movement so no
                        // leftover velocity carries into state 1.
                        updateKnockback();
                        if (this.sprite2.isAnimDone()) {
                            transitionTimed(1);
                            resetMovement();
                        }
                        return;
                    case 11:
                    case 12:
                        // params[9] is set to -1 once triggerLinked succeeds, so the linked
                        // trigger fires once; when the animation ends the actor drops one layer
                        // behind the target.
                        if (triggerLinked(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        if (this.sprite2.isAnimDone()) {
                            this.layer = this.target.layer - 1;
                        }
                        return;
                    default:
                        return;
                }
                // States 2 and 3 end up chasing the target
                moveTo(this.target.posX, this.target.posY);
                if (!GameScreen.boundsMatch(this.hitBox, GameScreen.blockMask)) {
                    transitionTimed(2);
                } else {
                    // Still inside blockMask: within distance 160, with the wrapped vertical pixel
                    // difference at most 40, and while GameScreen.isRunning(), the actor starts
                    // state 6. Leaving blockMask sends it back to state 2.
                    int dist = GameScreen.distanceBetween(this, this.target);
                    int angle = MathUtil.wrapAngle(this.target.pixelY - this.pixelY);
                    hitTest(this.target.posX, this.target.posY, getTileRange());
                    if (dist <= 160 && angle <= 40 && GameScreen.isRunning()) {
                        transitionTimed(6);
                    }
                }
            }
        }
    }

    // Shifts the position history one slot back and stores the current frame in the last slot
    public void pushHistory() {
        // Ascending i reads each record i + 1 before a later pass overwrites it; record 0 is
        // dropped and slots 16..19 then take the new sample.
        for (int i = 0; i < 4; i++) {
            historyBuf[(i * 4)] = historyBuf[((i + 1) * 4)];
            historyBuf[(i * 4) + 1] = historyBuf[((i + 1) * 4) + 1];
            historyBuf[(i * 4) + 2] = historyBuf[((i + 1) * 4) + 2];
            historyBuf[(i * 4) + 3] = historyBuf[((i + 1) * 4) + 3];
        }
        historyBuf[16] = this.posX;
        historyBuf[17] = this.posY;
        historyBuf[18] = getCurrentFrame();
        historyBuf[19] = getFrameIndex();
    }

    /**
     * Fills all five historyBuf records with the current sample, so the trail collapses onto the
     * actor; dashes call it when they end.
     */
    public void clearSprites() {
        for (int i = 0; i < 5; i++) {
            historyBuf[i * 4] = this.posX;
            historyBuf[(i * 4) + 1] = this.posY;
            historyBuf[(i * 4) + 2] = getCurrentFrame();
            historyBuf[(i * 4) + 3] = getFrameIndex();
        }
    }

    /**
     * In state 10, or while hitBox overlaps blockMask, it only clears linked flags. Otherwise, by
     * the sign of pixelX, it picks 26 with blockMask[2] - 17920 or 25 with blockMask[0] + 17920,
     * and passes them to setTargetPos with the mask's midX. updateChildFlags runs only when
     * setTargetPos returns true.
     */
    public void steerToward() {
        if (this.state == 10 || GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask)) {
            clearLinkedFlags();
            return;
        }
        int targetPosX;
        int targetPosY;
        if (this.pixelX > 0) {
            targetPosX = 26;
            targetPosY = GameScreen.blockMask[2] - 17920;
        } else {
            targetPosX = 25;
            targetPosY = GameScreen.blockMask[0] + 17920;
        }
        if (setTargetPos(targetPosX, targetPosY, midX(GameScreen.blockMask))) {
            updateChildFlags();
        }
    }

    /**
     * params[20] holds a phase of 0, 1 or 2. Phase 1 also lowers getMoveSpeed and switches
     * updateBehavior2 to its second attack table.
     */
    public boolean isPhaseIdle() {
        return this.params[20] == 0;
    }

    public boolean canSwapFirst() {
        return this.params[20] == 1;
    }

    public boolean isPhaseDone() {
        return this.params[20] == 2;
    }

    /**
     * States 31, 26 and 27 form the leap in updateBehavior2, so this is true during its wind-up
     * and curve.
     */
    public boolean isRetreating() {
        return this.state == 26 || this.state == 27;
    }

    /**
     * Sets up the 14-step curve for state 27: params[13] is the step counter, [14,15] the start,
     * [18,19] the end, and [16,17] the control point. The control point sits at the midpoint X and
     * above the smaller Y; for posX 100 and destX 300 its X is 200. The 90 is subtracted after
     * toFixed, so it is in fixed-point units.
     */
    public void startMove() {
        int destX = computeTileIndex(GameScreen.blockMask);
        int destY = this.target.posY;
        this.params[13] = 0;
        this.params[14] = MathUtil.toFixed(this.posX);
        this.params[15] = MathUtil.toFixed(this.posY);
        this.params[16] = MathUtil.toFixed((this.posX + destX) / 2);
        this.params[17] = MathUtil.toFixed(Math.min(this.posY, destY)) - 90;
        this.params[18] = MathUtil.toFixed(destX);
        this.params[19] = MathUtil.toFixed(destY);
        moveTo(this.target.posX, this.target.posY);
    }

    public boolean isActionable() {
        // updateBehavior2 reacts to hits only when this is true, so a hit cannot interrupt states
        // 9, 10, 11, 18 or 27.
        return (this.state == 9 || this.state == 10 || this.state == 11 || this.state == 27 || this.state == 18) ? false : true;
    }

    public void refreshPathTable() {
        // When the cell has no entry for this sprite id, sharedPath keeps its previous value for
        // every actor.
        if (getCellUnderneath().containsKey(this.sprite2.getId(), -1)) {
            sharedPath = getCellUnderneath().getEntry(this.sprite2.getId());
        }
    }

    public boolean hasActiveHazard() {
        int i = 0;
        // Scans only the first specialCount entries of extraSprites; with a count of 0 it returns
        // false at once.
        while (i < GameScreen.specialCount) {
            Actor sp = GameScreen.extraSprites[i];
            if ((sp.kind == 31 || sp.kind == 30) && !isDefeated(sp)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public void placeRandomly() {
        // idx starts at 2, so the first test is isBlocking(2), not the actual tile. Each retry
        // picks a pixel spot with x in 40..814 and y in 40..440, syncs the grid position and reads
        // the tile type, and it repeats while isBlocking returns true.
        int idx = 2;
        while (isBlocking(idx)) {
            this.pixelX = GameScreen.randomRange(40, 814);
            this.pixelY = GameScreen.randomRange(40, 440);
            syncPositionFromGrid();
            idx = getTileType();
        }
    }

    public void spawnDecoyPair() {
        // Spawns at screen X 894 when flipped and -40 otherwise, at the player's pixel Y, with
        // both converted to world coordinates; the player's home is saved first.
        int offsetX = isFlipped() ? 894 : -40;
        GameScreen.player.saveHome();
        int playerY = GameScreen.player.pixelY;
        int tx = GameScreen.screenToWorldX(offsetX);
        int ty = GameScreen.screenToWorldY(playerY);
        Actor archer = createArcher(tx, ty, 0);
        archer.params[18] = 1;
        // The archer gets params[18] = 1 and the soldier params[27] = 1, and the soldier's third
        // argument comes from randomRange(0, 1).
        Actor soldier = createSoldier(tx, ty, GameScreen.randomRange(0, 1));
        soldier.params[27] = 1;
    }

    public void spawnBurst() {
        for (int i = 0; i < 4; i++) {
            // Each of the four units starts at this actor's position and is then moved by the same
            // rejection loop as placeRandomly. The test uses this actor's isBlocking applied to
            // the new unit's tile type.
            Actor p = spawnUnit(109, 34, -1, this.posX, this.posY, 0, 20);
            p.playAnimation(109, 1);
            p.setFlag(65536);
            for (int idx = 2; isBlocking(idx); idx = p.getTileType()) {
                p.pixelX = GameScreen.randomRange(40, 814);
                p.pixelY = GameScreen.randomRange(40, 440);
                p.syncPositionFromGrid();
            }
        }
    }

    /**
     * Dispatches on state: it fires hits, projectiles and spawns. The frame-gated branches act
     * only when getLastFrame equals the given frame.
     */
    public void updateEffects() {
        if (this.state == 4) {
            updateBounds(2);
            // Damages the target only when the mode-2 aim area exists and overlaps the target's
            // bounds.
            if (!GameScreen.isEmptyRect(this.aimPoint) && GameScreen.rectsOverlap(this.aimPoint, this.target.bounds)) {
                interact(this.target, 25, 13, 0, 0, 20);
            }
        } else if (this.state == 13) {
            updateBounds(2);
            updateBounds(3);
            int angle;
            if (!GameScreen.isEmptyRect(this.aimPoint)) {
                angle = computePathAngle(0);
                if (isFlipped()) {
                    // Facing left mirrors the angle as offset180 - angle; for example, an angle of
                    // 30 becomes offset180 - 30.
                    angle = Positions.offset180 - angle;
                }
                GameScreen.spawnProjectile(30, angle, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, false, 0);
            }
            if (!GameScreen.isEmptyRect(altTargets)) {
                angle = computePathAngle(1);
                if (isFlipped()) {
                    angle = Positions.offset180 - angle;
                }
                GameScreen.spawnProjectile(30, angle, altTargets[0], altTargets[1], this.layer, this.posX, this.posY, false, 0);
            }
        } else if (this.state == 27) {
            if (GameScreen.player.isReady()) {
                interact(this.target, 50, 13, 0, 0, 20);
            }
        } else if (this.state == 32) {
            if (getLastFrame() == 7) {
                // On frame 7 it spawns three sprites in a vertical column centred on the actor,
                // toInt(80) apart.
                int dx = MathUtil.toInt(80);
                int cx = this.posX;
                int cy = this.posY;
                GameScreen.spawnSprite(cx, cy - dx, 33, isMirrored());
                GameScreen.spawnSprite(cx, cy, 33, isMirrored());
                GameScreen.spawnSprite(cx, cy + dx, 33, isMirrored());
            }
        } else if (this.state == 33) {
            if (GameScreen.player.state == 44 && getLastFrame() == 4) {
                // On frame 4 it re-places the player at its own position and target, but only
                // while the player is in state 44.
                GameScreen.player.placeAt(GameScreen.player.posX, GameScreen.player.posY, GameScreen.player.targetX, GameScreen.player.targetY);
            }
        } else if (this.state == 25 && getLastFrame() == 4) {
            // On frame 4 of state 25 it starts scroll 29, the effect and a four-unit burst.
            GameScreen.startScroll(29);
            initEffect(true);
            spawnBurst();
        }
    }

    public int getMoveSpeed() {
        if (canSwapFirst()) {
            return 768;
        }
        return 1280;
    }

    public void updateBehavior2() {
        // Mirrors tickAi's gate, but params[1] is the activation flag here. A dormant actor
        // outside state 0 only waits for containsTile(4).
        if (isPaused() || updateMove() || isWarpReady()) {
            return;
        }
        if (this.params[1] != 0 || this.state == 0) {
            updateMotion();
            this.target = GameScreen.player;
            // A hit goes to state 18 only when isActionable() holds, tryInteract returns 1 and
            // params[2] is not positive.
            if (isActionable() && tryInteract() == 1 && this.params[2] <= 0) {
                transitionWorker(18);
            }
            int roll;
            switch (this.state) {
                // Setting params[21] to 32 lets phase 1 choose an attack on the first state-1
                // tick, because that counter is tested with >= 32.
                case 0:
                    if (this.params[6] > 0) {
                        this.effect2 = new ScriptTask();
                        this.effect2.loadScript(ScriptTask.indexOfId(this.params[6]));
                        this.effect2.activate();
                    }
                    if (this.params[2] > 0) {
                        GameScreen.playSound(0);
                        GameScreen.dispatchKey(7, 0);
                    }
                    this.params[21] = 32;
                    setFlag(4);
                    transitionWorker(1);
                    break;
                case 1:
                    // The decision state. Being outside blockMask sends the actor to state 3 to
                    // reposition before any roll is used.
                    updateBounds(0);
                    if (!GameScreen.boundsMatch(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    roll = GameScreen.randomRange(0, 100);
                    // Phase 1 counts params[21] up to 32 between attacks. Attack endings reset it
                    // to 0, or to 16 after a hit, so the next pick comes 32 or 16 ticks later.
                    // When it is reached, the actor goes to 33 if the player is in state 44;
                    // otherwise the roll is split into quarters, each with a fallback that avoids
                    // repeating prevState.
                    if (canSwapFirst()) {
                        this.params[21] = this.params[21] + 1;
                        if (this.params[21] >= 32) {
                            if (GameScreen.player.state == 44) {
                                transitionWorker(33);
                                break;
                            }
                            if (roll <= 25) {
                                if (!(this.prevState == 23 || this.prevState == 24 || this.prevState == 30)) {
                                    transitionWorker(19);
                                    break;
                                }
                                transitionWorker(31);
                                break;
                            } else if (roll > 25 && roll <= 50) {
                                if (this.prevState != 28) {
                                    transitionWorker(31);
                                    break;
                                } else {
                                    transitionWorker(25);
                                    break;
                                }
                            } else if (roll > 50 && roll <= 75) {
                                if (this.prevState != 32) {
                                    transitionWorker(32);
                                    break;
                                } else {
                                    transitionWorker(19);
                                    break;
                                }
                            } else if (this.prevState != 25) {
                                transitionWorker(25);
                                break;
                            } else {
                                transitionWorker(32);
                                break;
                            }
                        }
                        break;
                    } else if (roll <= 33) {
                        if (this.prevState != 14) {
                            transitionWorker(2);
                            break;
                        }
                        transitionWorker(4);
                        break;
                    } else if (roll <= 33 || roll > 66) {
                        if (this.prevState != 11) {
                            transitionWorker(8);
                            break;
                        }
                        transitionWorker(2);
                        break;
                    } else if (this.prevState != 7) {
                        if (this.prevState != 11) {
                            transitionWorker(4);
                            break;
                        }
                        transitionWorker(2);
                        break;
                    } else {
                        transitionWorker(8);
                        break;
                    }
                case 2:
                    // Approaches at getMoveSpeed. Within distance 200 the actor goes to 1 in phase
                    // 1 and to the shot sequence (12) otherwise; leaving blockMask switches to 3.
                    moveTo(this.target.posX, this.target.posY);
                    updateBounds(0);
                    if (!GameScreen.boundsMatch(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    isPathClear(this.target.posX, this.target.posY, getMoveSpeed());
                    if (GameScreen.distanceBetween(this, this.target) <= 200) {
                        if (canSwapFirst()) {
                            transitionWorker(1);
                            break;
                        }
                        transitionWorker(12);
                        break;
                    }
                    break;
                case 3:
                    moveTo(this.target.posX, this.target.posY);
                    updateBounds(0);
                    // Returns to prevState as soon as the actor is back inside blockMask. Until
                    // then it heads toInt(80) to the side of the target: to its left when the
                    // target's pixelX is above 427, to its right otherwise.
                    if (GameScreen.boundsMatch(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(this.prevState);
                        break;
                    } else {
                        int tx = this.target.posX;
                        int ty = this.target.posY;
                        if (this.target.pixelX > 427) {
                            tx -= MathUtil.toInt(80);
                        } else {
                            tx += MathUtil.toInt(80);
                        }
                        isPathClear(tx, ty, getMoveSpeed());
                        break;
                    }
                case 4:
                    // A dash. It records the trail and runs hit checks each tick, and velX is set
                    // only once, to 2560 toward the target, with the facing to match.
                    pushHistory();
                    updateEffects();
                    if (this.velX == 0) {
                        this.velX = this.posX < this.target.posX ? 2560 : -2560;
                        setFacing(this.velX < 0);
                    }
                    applyVelocity();
                    updateBounds(1);
                    // The counter is incremented before the test, so starting from 0 the 16th tick
                    // ends the dash; leaving blockMask ends it sooner. Either way the trail and
                    // velocity are cleared before state 5.
                    this.params[12] = this.params[12] + 1;
                    if (this.params[12] < 16 && GameScreen.boundsMatch(this.hitBox2, GameScreen.blockMask)) {
                        break;
                    }
                    this.effectSprite = null;
                    clearSprites();
                    resetMovement();
                    transitionWorker(5);
                    break;
                case 5:
                    // States 5, 6 and 7 each wait for their animation to end, forming the dash
                    // recovery chain back to state 1.
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(6);
                        break;
                    }
                    break;
                case 6:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(7);
                        break;
                    }
                    break;
                case 7:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 8:
                    moveTo(this.target.posX, this.target.posY);
                    // When the animation ends it spawns the decoy pair, then waits through 9 and
                    // 10.
                    if (this.sprite2.isAnimDone()) {
                        spawnDecoyPair();
                        transitionWorker(9);
                        break;
                    }
                    break;
                case 9:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(10);
                        break;
                    }
                    break;
                case 10:
                    // Waits until no kind-30 or kind-31 actor is undefeated, then moves to a
                    // random free spot and recovers through 11.
                    if (!hasActiveHazard()) {
                        placeRandomly();
                        transitionWorker(11);
                        break;
                    }
                    break;
                case 11:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 12:
                    moveTo(this.target.posX, this.target.posY);
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(13);
                        break;
                    }
                    break;
                case 13:
                    // The shot animation; updateEffects fires the two projectiles while it plays.
                    moveTo(this.target.posX, this.target.posY);
                    updateEffects();
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(14);
                        break;
                    }
                    break;
                case 14:
                    updateBounds(0);
                    if (!GameScreen.boundsMatch(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    moveTo(this.target.posX, this.target.posY);
                    if (this.sprite2.isAnimDone()) {
                        // params[7] counts shot rounds: from 0 the first end gives 1 and repeats
                        // 12, and the second gives 2, resets it to 0 and returns to state 1.
                        this.params[7] = this.params[7] + 1;
                        if (this.params[7] >= 2) {
                            this.params[7] = 0;
                            transitionWorker(1);
                            break;
                        }
                        transitionWorker(12);
                        break;
                    }
                    break;
                case 15:
                    // States 15, 16 and 17 form an animation chain. Frame 3 of state 17 starts
                    // scroll 19 and puts the player in state 27 before it settles in 34.
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(16);
                        break;
                    }
                    break;
                case 16:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(17);
                        break;
                    }
                    break;
                case 18:
                case 36:
                    // The hit reaction depends on the phase. Phase 0 fires the params[9] trigger
                    // once, sets a 16-tick pause and resumes; phase 1 fires params[10] once, goes
                    // to 34, and hides and freezes the player; phase 2 fires params[11] once and
                    // stays here.
                    if (isPhaseIdle()) {
                        if (triggerLinked(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        setDirectionIndex(1);
                        this.params[21] = 16;
                        transitionWorker(1);
                        break;
                    }
                    if (canSwapFirst()) {
                        if (triggerLinked(this.params[10], true)) {
                            this.params[10] = -1;
                        }
                        setDirectionIndex(2);
                        transitionWorker(34);
                        GameScreen.player.setState(89);
                        GameScreen.player.setVisible(false);
                        Player.idleTimer = 0;
                        GameScreen.clearKeyState();
                        break;
                    }
                    if (isPhaseDone() && triggerLinked(this.params[11], true)) {
                        this.params[11] = -1;
                    }
                    break;
                case 17:
                    if (getLastFrame() == 3) {
                        GameScreen.startScroll(19);
                        GameScreen.player.setState(27);
                    }
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(34);
                        break;
                    }
                    break;
                case 19:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(20);
                        break;
                    }
                    break;
                case 20:
                    pushHistory();
                    // velX and velY are reused to hold the target point, captured once when velX
                    // is 0. isPathClear moves toward it at speed 4608 until it returns true, and
                    // then the trail and motion are cleared.
                    if (this.velX == 0) {
                        this.velX = this.target.posX;
                        this.velY = this.target.posY;
                        setFacing(this.posX > this.target.posX);
                    }
                    if (isPathClear(this.velX, this.velY, 4608)) {
                        transitionWorker(21);
                        this.effectSprite = null;
                        clearSprites();
                        resetMovement();
                        break;
                    }
                    break;
                case 21:
                    updateBounds(2);
                    // A grab. When the player is ready and the aim area overlaps them, the actor
                    // saves its home, faces the player and puts them in state 86. Whether the
                    // player is in 86 when the animation ends decides 22 or 24.
                    if (GameScreen.player.isReady() && !GameScreen.isEmptyRect(this.aimPoint) && GameScreen.rectsOverlap(this.aimPoint, this.target.bounds)) {
                        saveHome();
                        setFacing(this.pixelX > 427);
                        GameScreen.player.setState(86);
                    }
                    if (this.sprite2.isAnimDone()) {
                        if (GameScreen.player.state == 86) {
                            transitionWorker(22);
                            break;
                        }
                        transitionWorker(24);
                        break;
                    }
                    break;
                case 22:
                    // Waits on the player: state 87 leads to 24 and state 88 to 23.
                    if (GameScreen.player.state == 87) {
                        transitionWorker(24);
                        break;
                    }
                    if (GameScreen.player.state == 88) {
                        transitionWorker(23);
                    }
                    break;
                case 23:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 24:
                    if (this.sprite2.isAnimDone()) {
                        // Coming from the grab (22) adds knockback through state 30; otherwise the
                        // actor returns straight to state 1.
                        if (this.prevState != 22) {
                            transitionWorker(1);
                            this.params[21] = 0;
                            break;
                        }
                        transitionWorker(30);
                        break;
                    }
                    break;
                case 25:
                case 32:
                case 33:
                    updateEffects();
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 26:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(27);
                        break;
                    }
                    break;
                case 27:
                    // Follows startMove's curve with t = step * curveScale / 14, so step 7 is
                    // halfway, and starts scroll 29 on step 14. After that, each tick until the
                    // animation ends queues the delayed action, starts the effect, sets the bonus
                    // and runs the state-27 hit check.
                    this.params[13] = this.params[13] + 1;
                    if (this.params[13] <= 14) {
                        MathUtil.interpolate(this.params[14], this.params[15], this.params[16], this.params[17], this.params[18], this.params[19], (this.params[13] * MathUtil.curveScale) / 14);
                        this.posX = MathUtil.toInt(MathUtil.resultX);
                        this.posY = MathUtil.toInt(MathUtil.resultY);
                        if (this.params[13] == 14) {
                            GameScreen.startScroll(29);
                            break;
                        }
                        break;
                    }
                    GameScreen.queueDelayedAction(5, 5, 16);
                    initEffect(true);
                    setBonus(25, 250, 10);
                    updateEffects();
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(28);
                        break;
                    }
                    break;
                case 28:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 29:
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 30:
                    updateKnockback();
                    if (this.sprite2.isAnimDone()) {
                        resetMovement();
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 31:
                    // States 31 and 26 lead into the leap curve in state 27.
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(26);
                        break;
                    }
                    break;
                case 34:
                    // This method has no way out of 34; it only keeps tracking the target.
                    moveTo(this.target.posX, this.target.posY);
                    break;
                case 35:
                    moveTo(this.target.posX, this.target.posY);
                    // Frame 8 starts scroll 18 and puts the player in state 91; when the animation
                    // ends the actor returns to 34.
                    if (getLastFrame() == 8) {
                        GameScreen.startScroll(18);
                        GameScreen.player.setState(91);
                    }
                    if (this.aimIndex == -1) {
                        playAnimation(-1, 1);
                    }
                    if (this.sprite2.isAnimDone()) {
                        transitionWorker(34);
                        break;
                    }
                    break;
                default:
                    break;
            }
            // Runs after every active tick, whatever state the switch left.
            steerToward();
        } else {
            if (containsTile(4)) {
                this.params[1] = 1;
            }
        }
    }

    public int getStepOffset() {
        // Treats params[8] as a timer against the window from params[5] to params[5] + params[4].
        // With params[5] = 100 and params[4] = 40: 90 moves the timer to 110 and returns -8 *
        // params[2]; 150 returns 8 * params[1]; 120 returns 0.
        if (this.params[8] <= this.params[5]) {
            this.params[8] = this.params[5] + (this.params[4] / 4);
            return (-this.params[2]) * 8;
        }
        if (this.params[8] > this.params[5] + this.params[4]) {
            return this.params[1] * 8;
        }
        return 0;
    }

    public void resetTimer() {
        // Puts the timer params[3] past the end of the window, so with a positive params[3]
        // getStepOffset returns params[1] * 8 until the timer changes.
        this.params[8] = (this.params[5] + this.params[4]) + this.params[3];
    }

    void shiftPosition(int dx, int dy, int baseX, int baseY) {
        // When scaled, dx is divided twice and the base once, with truncating integer division.
        // With divisor 2, dx 8 and base 4: dx2 = 4 + 4 = 8, so the position moves by 4, against 12
        // when unscaled.
        if (GameScreen.isScaled) {
            int dx2 = (dx / GameScreen.scaleDivisor) + baseX;
            int dy2 = (dy / GameScreen.scaleDivisor) + baseY;
            this.posX += dx2 / GameScreen.scaleDivisor;
            this.posY += dy2 / GameScreen.scaleDivisor;
            return;
        }
        this.posX += baseX + dx;
        this.posY += baseY + dy;
    }

    public void computeTileIds(int tx, int ty, int colRef, int rowRef) {
        if (this.cellStates == null) {
            this.cellStates = new int[17];
        }
        // Corner pixels come from hitBox2 shifted right by 8 and divided by 40 to get a tile:
        // 25600 >> 8 = 100, and 100 / 40 = 2, plus the row or column offset.
        int top = this.hitBox2[1] >> 8;
        int bot = this.hitBox2[3] >> 8;
        int left = this.hitBox2[0] >> 8;
        int right = this.hitBox2[2] >> 8;
        int topRow = (top / 40) + rowRef;
        int botRow = (bot / 40) + rowRef;
        int leftCol = (left / 40) + colRef;
        int rightCol = (right / 40) + colRef;
        // Slots 4 to 7 hold the corners (top-left, top-right, bottom-left, bottom-right), and each
        // is passed to updateCellState with its pixel coordinates.
        this.cellStates[4] = GameScreen.getTileValue(leftCol, topRow);
        updateCellState(4, left, top);
        this.cellStates[5] = GameScreen.getTileValue(rightCol, topRow);
        updateCellState(5, right, top);
        this.cellStates[6] = GameScreen.getTileValue(leftCol, botRow);
        updateCellState(6, left, bot);
        this.cellStates[7] = GameScreen.getTileValue(rightCol, botRow);
        updateCellState(7, right, bot);
        // Slots 0 to 3 are edge midpoints and 8 is the centre cell; 12 and 13 are its left and
        // right neighbours, 9 to 11 the row above and 14 to 16 the row below.
        this.cellStates[1] = GameScreen.getTileValue(tx, topRow);
        this.cellStates[3] = GameScreen.getTileValue(tx, botRow);
        this.cellStates[0] = GameScreen.getTileValue(leftCol, ty);
        this.cellStates[2] = GameScreen.getTileValue(rightCol, ty);
        this.cellStates[8] = GameScreen.getTileValue(tx, ty);
        this.cellStates[12] = GameScreen.getTileValue(tx - 1, ty);
        this.cellStates[13] = GameScreen.getTileValue(tx + 1, ty);
        this.cellStates[9] = GameScreen.getTileValue(tx, ty - 1);
        this.cellStates[10] = GameScreen.getTileValue(leftCol, ty - 1);
        this.cellStates[11] = GameScreen.getTileValue(rightCol, ty - 1);
        this.cellStates[14] = GameScreen.getTileValue(tx, ty + 1);
        this.cellStates[15] = GameScreen.getTileValue(leftCol, ty + 1);
        this.cellStates[16] = GameScreen.getTileValue(rightCol, ty + 1);
    }

    void setFacing(boolean flip) {
        // Bit 0 marks the flipped facing in both flags and sprite2.flagBits, and both are always
        // changed together; the mask -2 clears only that bit.
        if (flip) {
            this.flags |= 1;
            this.sprite2.flagBits |= 1;
            return;
        }
        this.flags &= -2;
        Sprite2 sprite2 = this.sprite2;
        sprite2.flagBits &= -2;
    }
}
