/*
 * Runs per-frame behaviour for several kinds of actor, each as a state machine over `state` and
 * the int slots in `data`, whose meaning differs between the update routines. Every update method
 * reads the current state and advances counters or timers kept in `data`. It then switches state
 * through a transition helper such as transitionCombat, transitionFlagged, transitionPaused,
 * transitionLocked or enterState2. The routines share global state on GameScreen (player,
 * blockMask, baseScore, counters2, gameOverFlag, the camera) and often react to the player's state
 * or its `male` link. World positions are shifted right by 8 when converted to pixel or slot
 * units.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    /**
     * Linked actor: when null, the ending states either count down to removal or hand out a reward
     * and remove this actor; startFling fills it on demand.
     */
    Actor male;
    /**
     * Per-behaviour integer slots; each update routine gives the indexes its own meaning, so a
     * slot read by one routine is unrelated to the same index in another.
     */
    int[] data;
    /**
     * World position, in the same units that are shifted right by 8 to get the values written to
     * the player's slot arrays and grid cells.
     */
    int posX;
    int posY;
    /**
     * Screen-space position used by updateFloatMotion, held near 427 horizontally outside the
     * action phase and clamped to -854..1708 during it.
     */
    int pixelX;
    int pixelY;
    int velX;
    int velY;
    /**
     * Horizontal acceleration set by updateFloatMotion: 0 at cruising speed, -1024 to slow down,
     * 1280 to speed up.
     */
    int accel;
    /**
     * Actor this one chases; updateAi2 resets it to the player every active frame.
     */
    Actor target;
    int state;
    /**
     * State to return to when state 23 ends after 32 frames.
     */
    int prevstate;
    Sprite2 sprite2;
    Sprite2 effectSprite;
    Sprite2 overlaySprite;
    public PathNode pathActor;
    ScriptTask script;
    int swayOffset;
    int groupId;
    int layer;
    /**
     * Child actor spawned in combat state 12; the state waits until it reports dead, then clears
     * it.
     */
    Actor anchor;
    /**
     * Four-int rectangles read by rectWithin and rectsOverlap; hitBox2 edges are also copied,
     * shifted right by 8, into the player's slot arrays.
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];
    /**
     * Actor whose position followAnchor copies while in state 2.
     */
    Actor anchor2;

    /**
     * Advances the combat AI one frame. It returns at once when paused, when updateMove reports
     * the frame handled, or when a warp is ready. Otherwise it only acts once data[18] is non-zero
     * or the actor is in state 0; until then it waits for containsTile(4), which sets data[18] to
     * 1 so the AI starts on a later frame.
     */
    public void updateAi2() {
        if (isPaused() || updateMove() || isWarpReady()) {
            return;
        }
        int[] iArr = this.data;
        if (iArr[18] != 0 || this.state == 0) {
            this.target = GameScreen.player;
            // canAct2 gates only shooting and the interaction check; the state switch below still
            // runs when it is false.
            if (canAct2()) {
                shootShots();
                shootAtPlayer();
                int iTryInteract = tryInteract();
                // A result of 1 or 4 with data[1] at or below zero sends the actor to state 14.
                // Result 4 with no `male` instead pays out at the current position and removes the
                // actor, returning so nothing more runs on it this frame. Result 2 starts state 2.
                if ((iTryInteract == 1 || iTryInteract == 4) && iArr[1] <= 0) {
                    if (iTryInteract != 4 || this.male != null) {
                        transitionCombat(14);
                    } else {
                        collectReward(this.posX, this.posY);
                        markDead();
                        return;
                    }
                } else if (iTryInteract == 2) {
                    transitionCombat(2);
                }
            }
            int i = this.state;
            // Any state other than 14, 18 or 5 with data[1] at or below zero is sent to state 14.
            if (!(i == 14 || i == 18 || i == 5 || iArr[1] > 0)) {
                transitionCombat(14);
            }
            // States that leave with `break approach` skip the shared walk code after the switch.
            // States 6 and 7 use a plain `break`, which leaves only the switch and so falls into
            // that walk code.
            approach:
            {
                switch (this.state) {
                    case 0:
                        // A positive data[6] is a script id; its script is looked up by index,
                        // loaded and activated once, on entry.
                        if (iArr[6] > 0) {
                            this.script = new ScriptTask();
                            this.script.loadScript(ScriptTask.indexOfId(iArr[6]));
                            this.script.activate();
                        }
                        if (isTypeSix()) {
                            transitionCombat(21);
                            break approach;
                        }
                        // State 1 adds one to data[13] and acts once it reaches data[14].
                        // Presetting data[13] to data[14] makes the first decision happen on the
                        // first frame. For style 3 the preset is -32 when the player is in state
                        // 74, otherwise 0. With data[14] = 20 that is a wait of 52 or 20 frames.
                        iArr[13] = iArr[14];
                        int i3 = iArr[10];
                        // data[10] selects the attack style; styles 3 and 4 summon a partner
                        // before starting.
                        if (i3 == 3 || i3 == 4) {
                            if (i3 == 3) {
                                iArr[13] = (GameScreen.player.state == 74 ? -16 : 0) * 2;
                            }
                            summonPartner();
                        }
                        transitionCombat(1);
                        break approach;
                    case 1:
                        iArr[13] = iArr[13] + 1;
                        // Styles 0 and 4 start walking (state 7). Style 2 attacks only within 320
                        // of the target, choosing state 10 or 11 by data[9]. Style 3 needs
                        // overlapsTile(0). Other styles act only while carrying and while the
                        // target is in state 47–49. When no condition holds, data[13] keeps rising
                        // and the check repeats each frame.
                        if (iArr[13] >= iArr[14]) {
                            int i4 = iArr[10];
                            if (i4 == 0) {
                                transitionCombat(7);
                            } else if (i4 == 2) {
                                if (GameScreen.distanceBetween(this, this.target) <= 320) {
                                    if (iArr[9] == 0) {
                                        transitionCombat(10);
                                    } else {
                                        transitionCombat(11);
                                    }
                                }
                            } else if (i4 == 3) {
                                if (overlapsTile(0)) {
                                    transitionCombat(11);
                                }
                            } else if (i4 == 4) {
                                transitionCombat(7);
                            } else if (isCarrying()) {
                                Actor actor = this.target;
                                if (actor.state == 47 || actor.state == 48 || actor.state == 49) {
                                    if (overlapsTile(0)) {
                                        transitionCombat(10);
                                    }
                                }
                            }
                        }
                        break approach;
                    case 2:
                        // Lowers data[3] by 5 per frame to a floor of 40, then moves on to state
                        // 3. From 100 that is 12 lowering frames, with the switch on the 13th.
                        if (iArr[3] > 40) {
                            iArr[3] = iArr[3] - 5;
                            if (iArr[3] < 40) {
                                iArr[3] = 40;
                            }
                            break approach;
                        }
                        transitionCombat(3);
                        break approach;
                    case 3:
                        // setTargetPos's boolean result decides whether child flags are refreshed
                        // this frame.
                        if (setTargetPos(129, this.posX, this.hitBox[1])) updateChildFlags();
                        if (tryCapture()) {
                            transitionCombat(5);
                            clearLinkedFlags();
                            break approach;
                        }
                        // data[19] counts frames spent in state 3; after 150 without a capture the
                        // actor gives up and goes to state 4.
                        iArr[19] = iArr[19] + 1;
                        if (iArr[19] >= 150) {
                            transitionCombat(4);
                            clearLinkedFlags();
                            break approach;
                        }
                        // Every 16 frames a new diagonal direction is rolled: ±512 on each axis,
                        // with facing taken from the sign of velX.
                        iArr[20] = iArr[20] + 1;
                        if (iArr[20] >= 16) {
                            iArr[20] = 0;
                            this.velX = (GameScreen.rollChance() ? 1 : -1) * 512;
                            this.velY = (GameScreen.rollChance() ? 1 : -1) * 512;
                            setFacing(this.velX < 0);
                            break approach;
                        }
                        // When moveAndRevert returns false, data[20] is set to 16 so the next
                        // frame rolls a new direction at once.
                        if (!moveAndRevert()) iArr[20] = 16;
                        break approach;
                    case 4:
                        // Mirrors state 2: raises data[3] by 5 per frame, capped at 100, then
                        // resets the wait so state 1 decides on its first frame.
                        if (iArr[3] < 100) {
                            iArr[3] = iArr[3] + 5;
                            if (iArr[3] > 100) iArr[3] = 100;
                            break approach;
                        }
                        iArr[13] = iArr[14];
                        iArr[3] = 100;
                        transitionCombat(1);
                        break approach;
                    case 5:
                    case 14:
                        // With no group, a data[17] of 1 triggers a single randomizeDirection. In
                        // a group, data[17] is passed to triggerLinked and set to -1 once that
                        // call returns true.
                        if (this.groupId == -1) {
                            if (iArr[17] == 1) {
                                iArr[17] = 0;
                                randomizeDirection();
                            }
                        } else if (triggerLinked(iArr[17], true)) {
                            iArr[17] = -1;
                        }
                        // After the animation ends the actor is drawn one layer below the target
                        // if they share a layer. Without `male`, data[22] counts 16 more frames
                        // before removal. If carrying, the reward drops at ground level and the
                        // actor is removed.
                        if (this.sprite2.isFinished()) {
                            if (this.layer == this.target.layer) this.layer = this.target.layer - 1;
                            if (this.male == null) {
                                iArr[22] = iArr[22] + 1;
                                if (iArr[22] >= 16) markDead();
                            }
                            if (isCarrying()) {
                                collectReward(this.posX, groundY(0));
                                markDead();
                            }
                        }
                        dismissPartner();
                        break approach;
                    case 6:
                        // Keeps heading for the target and hit-testing it at range 6<<8 while the
                        // hit box lies outside blockMask. Once inside, the path is cleared and
                        // walking (state 7) begins. Both branches fall into the walk code below.
                        moveTo(this.target.posX, this.target.posY);
                        if (!GameScreen.rectWithin(this.hitBox, GameScreen.blockMask)) {
                            hitTest(this.target.posX, this.target.posY, 6 << 8);
                            break;
                        }
                        clearPath();
                        transitionCombat(7);
                        break;
                    case 7:
                        break;
                    case 8:
                        moveTo(this.target.posX, this.target.posY);
                        // State 8 tracks the target until its animation ends, then state 9 counts
                        // data[11] up to data[12] frames before firing in state 10.
                        if (this.sprite2.isFinished()) {
                            transitionCombat(9);
                            iArr[11] = 0;
                        }
                        break approach;
                    case 9:
                        moveTo(this.target.posX, this.target.posY);
                        iArr[11] = iArr[11] + 1;
                        if (iArr[11] >= iArr[12]) transitionCombat(10);
                        break approach;
                    case 10:
                    case 11:
                        fireShot();
                        // Resetting data[13] to 0 makes state 1 wait the full data[14] frames
                        // before the next decision, unlike the first entry, which decides at once.
                        if (this.sprite2.isFinished()) {
                            iArr[13] = 0;
                            transitionCombat(1);
                        }
                        break approach;
                    case 12:
                        moveTo(this.target.posX, this.target.posY);
                        // Spawns one child of kind 33 as the anchor. When it reports dead, the
                        // anchor is dropped and the actor returns to state 1 with a full wait.
                        if (this.anchor == null) {
                            this.anchor = GameScreen.spawnChild(this.posX, this.posY, 33, isMirrored());
                            break approach;
                        }
                        if (this.anchor.isDead()) {
                            this.anchor = null;
                            iArr[13] = 0;
                            transitionCombat(1);
                        }
                        break approach;
                    case 13:
                        // Only an actor without `male` moves itself here; either way it is clamped
                        // to its anchor until the animation ends.
                        if (this.male == null) moveAndRevert();
                        clampToAnchor();
                        if (this.sprite2.isFinished()) {
                            transitionCombat(1);
                            this.velX = 0;
                        }
                        break approach;
                    case 15:
                        if (this.sprite2.isFinished()) transitionCombat(16);
                        break approach;
                    case 16:
                        // While the player's linkedActor is this actor, edge hits are applied each
                        // frame; otherwise the game-over flag and linked flags are cleared.
                        if (GameScreen.player.linkedActor == this) {
                            handleEdgeHit(97);
                        } else {
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        if (this.sprite2.isFinished()) {
                            transitionCombat(19);
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                            break approach;
                        }
                        // A positive claimReward result marks data[4], sets the scale factor to 4,
                        // adds 40 to baseScore and one to counters2[0], then enters state 18.
                        if (claimReward() > 0) {
                            iArr[4] = 1;
                            GameScreen.setScaleFactor(4);
                            transitionCombat(18);
                            GameScreen.baseScore += 40;
                            int[] counters = GameScreen.counters2;
                            counters[0] = counters[0] + 1;
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        break approach;
                    case 17:
                        if (this.sprite2.isFinished()) {
                            // Finishing frame 25 plays animation 26 once and snaps the actor onto
                            // the player. Finishing any other frame goes to state 16. While frame
                            // 25 is showing, velocity is applied each frame.
                            if (getCurrentFrame() == 25) {
                                playAnimation(26, 1);
                                resetMovement();
                                this.posX = GameScreen.player.posX;
                                this.posY = GameScreen.player.posY;
                            } else {
                                transitionCombat(16);
                            }
                        }
                        if (getCurrentFrame() == 25) {
                            applyVelocity();
                        }
                        break approach;
                    case 18:
                        if (this.sprite2.isFinished()) {
                            // The state is assigned directly, so transitionCombat is skipped on
                            // this change.
                            this.state = 14;
                            GameScreen.resetTimer();
                        }
                        break approach;
                    case 19:
                        if (this.sprite2.isFinished()) {
                            transitionCombat(1);
                        }
                        break approach;
                    case 20:
                        moveAndRevert();
                        // Brakes by 512 per frame toward zero. A velX of 1280 becomes 768 and then
                        // 256; 256 is within 512, so it is zeroed on the second frame.
                        this.velX += this.velX > 0 ? -512 : 512;
                        clampToAnchor();
                        if (MathUtil.abs(this.velX) <= MathUtil.abs(512)) {
                            this.velX = 0;
                            // Once stopped, data[1] at or below zero scores 40 and one in
                            // counters2[0], then enters state 14 directly. Otherwise it waits for
                            // the animation and goes to state 16.
                            if (iArr[1] <= 0) {
                                GameScreen.baseScore += 40;
                                int[] counters2 = GameScreen.counters2;
                                counters2[0] = counters2[0] + 1;
                                this.state = 14;
                            } else if (this.sprite2.isFinished()) {
                                transitionCombat(16);
                            }
                        }
                        break approach;
                    case 21:
                        if (isNearPlayer2()) {
                            transitionCombat(23);
                            break approach;
                        }
                        usePortal();
                        break approach;
                    case 22:
                        if (isNearPlayer2()) {
                            transitionCombat(23);
                            break approach;
                        }
                        // Counts data[13] down and returns to state 21 at zero, unless the player
                        // comes near first.
                        iArr[13] = iArr[13] - 1;
                        if (iArr[13] <= 0) transitionCombat(21);
                        break approach;
                    case 23:
                        // data[26] ends state 23 after 32 frames, restoring prevstate. data[27]
                        // counts frames the player spends near the actor; it is not reset when the
                        // player steps away, so 16 near frames within the window start the normal
                        // game.
                        iArr[26] = iArr[26] + 1;
                        if (iArr[26] >= 32) {
                            transitionCombat(this.prevstate);
                            iArr[26] = 0;
                            iArr[27] = 0;
                            clearEffect();
                        }
                        if (isNearPlayer2()) {
                            iArr[27] = iArr[27] + 1;
                            if (iArr[27] >= 16) {
                                GameScreen.startNormalGame();
                            }
                        }
                        break approach;
                    default:
                        break approach;
                }
                // States 6 and 7 walk toward the target and pick an attack once it is in range
                moveTo(this.target.posX, this.target.posY);
                // Outside blockMask, the actor goes back to state 6. Style 4 looks for a free cell
                // beside the target and enters state 12 on a hit within 10<<8. Other styles use
                // range 6<<8 and enter state 8 when data[9] is 0, or state 11 otherwise.
                if (!GameScreen.rectWithin(this.hitBox, GameScreen.blockMask)) {
                    transitionCombat(6);
                } else if (iArr[10] == 4) {
                    int[] flagCoord = findFreeCellBeside(this.target, 6);
                    if (hitTest(flagCoord[0], flagCoord[1], 10 << 8)) transitionCombat(12);
                } else {
                    int[] tileCoord = findFreeCellBeside(this.target, 6);
                    if (hitTest(tileCoord[0], tileCoord[1], 6 << 8)) {
                        if (iArr[9] == 0) {
                            transitionCombat(8);
                        } else {
                            transitionCombat(11);
                        }
                    }
                }
            }
            // These run every active frame after the switch, including frames where a state broke
            // out early; only the early return after removal skips them.
            findAnchor();
            moveTowardTarget();
            updateCatch();
        } else if (containsTile(4)) {
            iArr[18] = 1;
        }
    }

    public Actor cloneAtPos() {
        // Spawns a linked actor at this actor's position; startFling uses it as `male`.
        return spawnLinked(this.posX, this.posY, 1, 1, true);
    }

    public void startFling() {
        // `male` is created only the first time. Each fling puts it in state 4 and sets velX to
        // 1280 pointing toward the target's side.
        if (this.male == null) this.male = cloneAtPos();
        this.male.state = 4;
        this.velX = this.posX > this.target.posX ? -1280 : 1280;
        moveTo(this.target.posX, this.target.posY);
    }

    public void clampOffsets(int[] iArr) {
        // Clamps x into blockMask[0]..blockMask[2] and y into blockMask[1]..blockMask[3], writing
        // in place; the array needs at least two entries.
        iArr[0] = GameScreen.clampInt(iArr[0], GameScreen.blockMask[0], GameScreen.blockMask[2]);
        iArr[1] = GameScreen.clampInt(iArr[1], GameScreen.blockMask[1], GameScreen.blockMask[3]);
    }

    public void followAnchor() {
        switch (this.state) {
            case 0:
                transitionLocked(1);
                break;
            case 2:
                // While the player's `male` is this actor, it rides on anchor2 and drains data[8]
                // by the time step, floored at 0. Otherwise it follows anchor2 if there is one, or
                // falls back to state 1.
                if (GameScreen.player.male == this) {
                    this.posX = this.anchor2.posX + 0;
                    this.posY = this.anchor2.posY + 0;
                    int[] iArr4 = this.data;
                    iArr4[8] = iArr4[8] - MathUtil.timeStep;
                    if (this.data[8] < 0) {
                        this.data[8] = 0;
                    }
                    break;
                }
                Actor actor = this.anchor2;
                if (actor != null) {
                    this.posX = actor.posX;
                    this.posY = this.anchor2.posY;
                    break;
                }
                transitionLocked(1);
                break;
            default:
                break;
        }
    }

    public void snapToCarrier() {
        Actor carrier = GameScreen.player.male;
        if (carrier != null) {
            // Only a carrier whose kind is 36 pulls this actor onto its position and resets its
            // facing with setFacing(false).
            if (carrier.kind == 36) {
                this.posX = carrier.posX;
                this.posY = carrier.posY;
                setFacing(false);
            }
        }
    }

    public void exportPosition() {
        // Bits 1, 2, 4 and 8 of data[4] pick which hitBox2 edge goes into the matching player
        // linkedSlots entry. For example, data[4] = 5 writes slots 0 and 2 only.
        if ((this.data[4] & 1) != 0) {
            int[] iArr = GameScreen.player.linkedSlots;
            iArr[0] = this.hitBox2[0] >> 8;
        }
        if ((this.data[4] & 2) != 0) {
            int[] iArr2 = GameScreen.player.linkedSlots;
            iArr2[1] = this.hitBox2[1] >> 8;
        }
        if ((this.data[4] & 4) != 0) {
            int[] iArr3 = GameScreen.player.linkedSlots;
            iArr3[2] = this.hitBox2[2] >> 8;
        }
        if ((this.data[4] & 8) != 0) {
            int[] iArr4 = GameScreen.player.linkedSlots;
            iArr4[3] = this.hitBox2[3] >> 8;
        }
    }

    public void trackMovement() {
        int[] iArr = this.data;
        iArr[10] = this.posX;
        iArr[11] = this.posY;
        // Path speed is data[9] * 512 per time step. Result 2 enters state 2, result 1 enters
        // state 4 unless already in 4 or 5, and result 0 enters state 3; none of them re-enters
        // the current state.
        int iAdvancePath = advancePath(this.data[9] * 512, MathUtil.timeStep);
        if (iAdvancePath != 2 || this.state == 2) {
            if (iAdvancePath != 1 || this.state == 4 || this.state == 5) {
                if (iAdvancePath == 0 && this.state != 3) transitionFlagged(3);
            } else {
                transitionFlagged(4);
            }
        } else {
            transitionFlagged(2);
        }
        this.data[10] = this.posX - this.data[10];
        this.data[11] = this.posY - this.data[11];
    }

    public boolean isFull() {
        // True only when data[0] is exactly 100.
        return this.data[0] == 100;
    }

    public void updateInteraction() {
        switch (this.state) {
            case 0:
                // Setup stores the bottom edge of hitBox2 in data[12]. A zero data[1] waits for
                // the player in state 1; any other value starts moving in state 3.
                updateBounds(1);
                this.data[12] = this.hitBox2[3];
                if (this.data[1] == 0) {
                    transitionFlagged(1);
                    break;
                } else {
                    transitionFlagged(3);
                    break;
                }
            case 1:
                // The player is locked on once its hitBox2 lies within this actor's hitBox2.
                if (GameScreen.rectWithin(GameScreen.player.hitBox2, this.hitBox2)) {
                    GameScreen.player.setLockTarget(this);
                    transitionFlagged(3);
                    break;
                }
                break;
            case 2:
                // Displacement is zeroed so nothing relying on the per-frame delta moves while
                // this actor is stationary.
                this.data[10] = 0;
                this.data[11] = 0;
                if (GameScreen.player.male == this) {
                    GameScreen.player.setHoverTarget(this);
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    exportPosition();
                    break;
                }
                break;
            case 3:
                this.data[12] = this.hitBox2[3];
                trackMovement();
                updateBounds(1);
                // Locks the player when it is contained and in state 33. If it only overlaps, sits
                // further left and is in state 33, the player is locked and also put in state 53.
                if (GameScreen.rectWithin(GameScreen.player.hitBox2, this.hitBox2) && GameScreen.player.state == 33) {
                    GameScreen.player.setLockTarget(this);
                } else if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2) && GameScreen.player.hitBox2[0] < this.hitBox2[0] && GameScreen.player.state == 33) {
                    GameScreen.player.setLockTarget(this);
                    GameScreen.player.setState(53);
                }
                if (GameScreen.player.male == this) {
                    // While the player's `male` is this actor, all four hitBox2 edges, shifted
                    // right by 8, are mirrored into the player's wagonSlots every frame.
                    int[] iArr = GameScreen.player.wagonSlots;
                    iArr[0] = this.hitBox2[0] >> 8;
                    int[] iArr2 = GameScreen.player.wagonSlots;
                    iArr2[1] = this.hitBox2[1] >> 8;
                    int[] iArr3 = GameScreen.player.wagonSlots;
                    iArr3[2] = this.hitBox2[2] >> 8;
                    int[] iArr4 = GameScreen.player.wagonSlots;
                    iArr4[3] = this.hitBox2[3] >> 8;
                    break;
                }
                break;
            case 4:
                trackMovement();
                transitionFlagged(5);
                break;
            case 5:
                trackMovement();
                if (GameScreen.player.male == this) {
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    exportPosition();
                }
                // A contained player in state 33, 2, 3 or 1 is locked on. Otherwise, if the
                // player's `male` is this actor and the player is not in state 50–52, 55 or 56,
                // the link is released and the player's movement and camera are reset.
                if (GameScreen.rectWithin(GameScreen.player.hitBox2, this.hitBox2) && (GameScreen.player.state == 33 || GameScreen.player.state == 2 || GameScreen.player.state == 3 || GameScreen.player.state == 1)) {
                    GameScreen.player.setLockTarget(this);
                    break;
                } else if (GameScreen.player.male == this && GameScreen.player.state != 50 && GameScreen.player.state != 51 && GameScreen.player.state != 52 && GameScreen.player.state != 55 && GameScreen.player.state != 56) {
                    GameScreen.player.male = null;
                    GameScreen.player.resetMovement();
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    break;
                }
                break;
        }
        // Velocity is applied in every state, after the state logic.
        applyVelocity();
    }

    public void updateWalk() {
        switch (this.state) {
            case 0:
                this.pathActor = findEntityById(this.data[1]);
                updateBounds(0);
                updateBounds(1);
                // When hitBox2 is off the map, grid cell 0 is written at the tile index, in
                // 40-unit cells. For example, posX 20480 >> 8 = 80 gives tile 2.
                if (!GameScreen.isOnMap(this.hitBox2)) GameScreen.setGridCell(0, (this.posX >> 8) / 40, (this.posY >> 8) / 40);
                enterState2(1);
                break;
            case 1:
                // A path advance returning 0 refreshes bounds 0. The wait starts once the player
                // is in range of `bounds`.
                if (advancePath(this.data[2] * 512, MathUtil.timeStep) == 0) updateBounds(0);
                if (inRangeOf(this.bounds, GameScreen.player)) enterState2(2);
                break;
            case 2:
                int[] iArr = this.data;
                // data[4] counts down by the time step and must go below zero, so a value of
                // exactly 0 waits one more frame.
                iArr[4] = iArr[4] - MathUtil.timeStep;
                if (this.data[4] < 0) {
                    enterState2(3);
                    break;
                }
                break;
            case 3:
                if (this.sprite2.isFinished()) markDead();
                break;
        }
    }

    public void updateIdle3() {
        switch (this.state) {
            case 0:
                // Setup fetches the path node named by data[0]; states 1 and 2 then advance along
                // it at data[1] per time step, unscaled, unlike the other callers that multiply by
                // 512.
                leaveState(2);
                this.pathActor = findEntityById(this.data[0]);
                this.swayOffset = -100;
                break;
            case 1:
            case 2:
                advancePath(this.data[1], MathUtil.timeStep);
                break;
        }
    }

    public void handleCollision() {
        if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
            // data[6] names a second actor whose animation is driven here. Near the player it
            // moves 12 or a finished 17 to 16, and a finished 16 to a looping 11. Away from the
            // player the cycle reverses: 11 or a finished 16 go to 17, and a finished 17 goes to a
            // looping 12.
            Actor entity = GameScreen.findEntityById(this.data[6]);
            int currentFrame = entity.getCurrentFrame();
            if (currentFrame == 17) {
                if (entity.sprite2.isFinished()) entity.playAnimation(16, 1);
            } else if (currentFrame == 12) {
                entity.playAnimation(16, 1);
            } else if (currentFrame == 16 && entity.sprite2.isFinished()) {
                entity.playAnimation(11, -1);
            }
            // Entry needs the player inside hitBox2 while the driven actor shows frame 16 or 11.
            // Nothing happens while the counter is rising.
            if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2) && (currentFrame == 16 || currentFrame == 11)) {
                if (GameScreen.isCounterRising()) return;
                // A full counter moves the player to the path node in data[7] and removes the
                // current focus object, clearing its alignments. It then centres the view, sets
                // player state 82, starts falling and plays animation 10 once on the actor in
                // data[9].
                if (GameScreen.isCounterFull()) {
                    PathNode pathNodeFindEntityById = findEntityById(this.data[7]);
                    GameScreen.player.pathActor = pathNodeFindEntityById;
                    GameScreen.player.posX = pathNodeFindEntityById.x;
                    GameScreen.player.posY = pathNodeFindEntityById.y;
                    if (GameScreen.focusObject != null) {
                        GameScreen.focusObject.markDead();
                        GameScreen.clearFourSlots(GameScreen.alignments);
                    }
                    GameScreen.centerView();
                    GameScreen.player.setState(82);
                    GameScreen.startFalling();
                    Actor entity2 = GameScreen.findEntityById(this.data[9]);
                    if (entity2 != null) entity2.playAnimation(10, 1);
                    return;
                }
                if (currentFrame == 11 || currentFrame == 16) {
                    // If the counter is neither rising nor full, rising starts and the player
                    // enters state 81.
                    GameScreen.startRising();
                    GameScreen.player.setState(81);
                    return;
                }
                return;
            }
            return;
        }
        Actor entity3 = GameScreen.findEntityById(this.data[6]);
        if (entity3 != null) {
            int currentFrame2 = entity3.getCurrentFrame();
            if (currentFrame2 == 11) {
                entity3.playAnimation(17, 1);
            } else if (currentFrame2 == 16) {
                if (entity3.sprite2.isFinished()) entity3.playAnimation(17, 1);
            } else if (currentFrame2 == 17 && entity3.sprite2.isFinished()) {
                entity3.playAnimation(12, -1);
            }
        }
    }

    public void updateFloatMotion() {
        // The action phase drives a horizontal speed controller; outside it the actor runs a fixed
        // intro and outro on screen column 427.
        if (GameScreen.isActionPhase()) {
            switch (this.state) {
                case 0:
                    this.pixelY = 0;
                    saveHome();
                    // Cruising speed is 2816. Setup saves home, sets flag 4 and opens with a
                    // slow-down phase (state 6).
                    this.velX = 2816;
                    setFlag(4);
                    transitionPaused(6);
                    break;
                case 3:
                    // steer the speed back toward the cruising value
                    if (this.velX == 2816) {
                        this.accel = 0;
                    } else {
                        this.accel = this.velX > 2816 ? -1024 : 1280;
                    }
                    if (isNearTarget()) {
                        transitionPaused(7);
                    }
                    break;
                case 5:
                    this.accel = 1280;
                    // data[2] times the speed-up phase against data[3], and data[4] times the
                    // slow-down phase against data[5]; both return to cruising (state 3) and reset
                    // their timer.
                    this.data[2] += MathUtil.timeStep;
                    if (this.data[2] >= this.data[3]) {
                        this.data[2] = 0;
                        transitionPaused(3);
                    }
                    break;
                case 6:
                    this.accel = -1024;
                    this.data[4] += MathUtil.timeStep;
                    if (this.data[4] >= this.data[5]) {
                        this.data[4] = 0;
                        transitionPaused(3);
                    }
                    break;
                case 7:
                    if (isNearTarget()) {
                        // The two effect sprites are created once per stay near the target and
                        // dropped as soon as it leaves. The player's linked effect switches
                        // between animations 185 and 184 to match.
                        if (this.effectSprite == null) {
                            this.effectSprite = new Sprite2(GameScreen.spriteSets[24], this.pixelX, this.pixelY);
                            this.effectSprite.setAnimation(3, -1);
                            GameScreen.playSound(11);
                        }
                        if (this.overlaySprite == null) {
                            this.overlaySprite = new Sprite2(GameScreen.spriteSets[24], this.pixelX, this.pixelY);
                            this.overlaySprite.setAnimation(17, -1);
                        }
                        // Every 16th frame adds 20 to data[8], so from 0 it reaches the 60 cap
                        // after three ticks, about 48 frames. It then resets to state 0, fires the
                        // linked trigger in data[9] and returns, skipping this frame's movement.
                        if (MathUtil.frameCount % 16 == 0) {
                            this.data[8] += 20;
                            GameScreen.playSound(11);
                        }
                        if (this.data[8] >= 60) {
                            this.data[8] = 60;
                            this.effectSprite = null;
                            this.overlaySprite = null;
                            transitionPaused(0);
                            triggerLinked(this.data[9], false);
                            return;
                        }
                        if (GameScreen.player.male != null && GameScreen.player.male.effectSprite != null) {
                            GameScreen.player.male.effectSprite.setAnimation(185, -1);
                        }
                    } else {
                        this.effectSprite = null;
                        this.overlaySprite = null;
                        if (GameScreen.player.male != null && GameScreen.player.male.effectSprite != null) {
                            GameScreen.player.male.effectSprite.setAnimation(184, -1);
                        }
                    }
                    // data[6] times the stay in state 7 against data[7], then randomly picks
                    // speeding up or slowing down. The speed itself is held at 2816 while in this
                    // state.
                    this.data[6] += MathUtil.timeStep;
                    if (this.data[6] >= this.data[7]) {
                        this.data[6] = 0;
                        if (GameScreen.rollChance()) {
                            transitionPaused(5);
                        } else {
                            transitionPaused(6);
                        }
                        this.effectSprite = null;
                        this.overlaySprite = null;
                    }
                    this.velX = 2816;
                    break;
                default:
                    break;
            }
            // Whatever the state set, speed is kept within 512..5120 before being applied.
            this.velX = GameScreen.clampInt(this.velX, 512, 5120);
            applyVelocity();
            syncPosition();
            // keep the screen position within one screen width either side
            if (this.pixelX <= -854) {
                this.pixelX = -854;
            } else if (this.pixelX >= 1708) {
                this.pixelX = 1708;
            }
            updateScreenPosition();
            // Route seeking runs only in the action phase, after the screen position is refreshed.
            seekRoute();
        } else {
            syncPosition();
            switch (this.state) {
                case 0:
                    this.pixelX = 427;
                    this.pixelY = -50;
                    // Presetting data[0] to data[1] means the first settled frame in state 3 goes
                    // straight to state 4. Later visits start from 0 and wait data[1] settled
                    // frames.
                    this.data[0] = this.data[1];
                    transitionPaused(1);
                    break;
                case 1:
                    this.pixelX = 427;
                    // Slides in 2 pixels per frame from -50, so it reaches 0 after 25 frames;
                    // state 2 slides back out the same way and sets flag 32 when done.
                    this.pixelY += 2;
                    if (this.pixelY >= 0) {
                        transitionPaused(3);
                    }
                    break;
                case 2:
                    this.pixelX = 427;
                    this.pixelY -= 2;
                    if (this.pixelY <= -50) {
                        transitionPaused(0);
                        setFlag(32);
                    }
                    break;
                case 3:
                    this.pixelX = 427;
                    this.pixelY = 0;
                    // Until the camera settles, it keeps scrolling toward column 427 at the hover
                    // unit's height. Once settled, player state 60 sends the actor out through
                    // state 2.
                    if (GameScreen.isCameraSettled()) {
                        this.effectSprite = null;
                        if (GameScreen.player.state == 60) {
                            transitionPaused(2);
                            break;
                        }
                        if (++this.data[0] >= this.data[1]) {
                            transitionPaused(4);
                            this.data[0] = 0;
                        }
                        break;
                    }
                    GameScreen.setScrollTarget(GameScreen.toPixelX(427), GameScreen.hoverUnit.posY);
                    break;
                case 4:
                    this.pixelX = 427;
                    this.pixelY = 0;
                    // The one-shot animation 2 plays first. When it finishes, the effect switches
                    // to a looping 3 and the camera scrolls to (427, 430), unless the player is in
                    // state 60, which starts the slide-out.
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite2(GameScreen.spriteSets[24], this.pixelX, this.pixelY);
                        this.effectSprite.setAnimation(2, 1);
                        GameScreen.playSound(11);
                    }
                    if (this.effectSprite != null && this.effectSprite.isFinished()) {
                        if (GameScreen.player.state == 60) {
                            transitionPaused(2);
                            break;
                        }
                        this.effectSprite.setAnimation(3, -1);
                        GameScreen.setScrollTarget(GameScreen.toPixelX(427), GameScreen.toPixelY(430));
                        GameScreen.beginScroll();
                        transitionPaused(3);
                    }
                    break;
                default:
                    break;
            }
            updateScreenPosition();
        }
    }

    public boolean isActivated() {
        // data[18] is the flag updateAi2 sets to 1 once containsTile(4) holds.
        return this.data[18] == 1;
    }

    public boolean isInteractive() {
        // False in states 0, 7, 8 and 11, and true in every other state.
        return (this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8) ? false : true;
    }

    public void spawnEffect() {
        interact(this.target, 5, 0, 0, 0, 20);
    }

    // Stores the start point, the arc apex above both actors and the landing point beside the target
    public void computeScreenCoords() {
        // data[11] is reset to 0 before the seven points are refreshed. An activated actor gets
        // view coordinates; otherwise positions are converted with fromFixed, and the midpoint is
        // taken before conversion.
        this.data[11] = 0;
        if (isActivated()) {
            this.data[12] = GameScreen.worldToViewX(this.posX);
            this.data[13] = GameScreen.worldToViewY(this.posY);
            this.data[14] = GameScreen.worldToViewX((this.target.posX + this.posX) / 2);
            // The apex sits 80 above whichever actor is higher, the one with the smaller y.
            this.data[15] = GameScreen.worldToViewY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80;
            // The landing point lies 40 beyond the target, away from this actor. For example,
            // starting at x 100 with the target at 300 gives start 100, apex x 200 and landing
            // 340.
            int offset = this.posX <= this.target.posX ? 40 : -40;
            this.data[16] = offset + GameScreen.worldToViewX(this.target.posX);
            this.data[17] = GameScreen.worldToViewY(this.target.posY);
        } else {
            this.data[12] = MathUtil.fromFixed(this.posX);
            this.data[13] = MathUtil.fromFixed(this.posY);
            this.data[14] = MathUtil.fromFixed((this.target.posX + this.posX) / 2);
            this.data[15] = MathUtil.fromFixed(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80;
            int offset = this.posX <= this.target.posX ? 40 : -40;
            this.data[16] = offset + MathUtil.fromFixed(this.target.posX);
            this.data[17] = MathUtil.fromFixed(this.target.posY);
        }
    }

    public int getTileRange() {
        // 6 << 8 = 1536, the same range updateAi2 passes to hitTest when closing on the target.
        return 6 << 8;
    }
}
