package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {
    int moveX;
    int moveY;
    int screenX;
    int screenY;
    int heightOffset;
    int flags;
    int[] params;
    int[] bounds;
    int[] hitBox;
    private int frame;
    Sprite sprite;
    Sprite animBody;
    ScriptRunner animation;
    int state;
    int prevState;
    int type;
    int posX;
    int posY;
    Actor child2;
    Actor parent;
    private Actor target;
    public PathNode anchorPoint;
    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];
    int animId = -1;

    private void think() {
        if (this.isFlagged()) return;
        if (this.updateAnimation()) {
            return;
        }
        if (this.isActiveTrigger()) {
            return;
        }
        if (this.params[1] != 0 || this.state == 0) {
            this.target = GameScreen.player;
            if (this.isNotDisabled() && this.tryInteract() == 1 && this.params[2] <= 0) this.changeState(18);
            switch (this.state) {
                case 0: {
                    if (this.params[6] > 0) {
                        this.animation = new ScriptRunner();
                        this.animation.start(ScriptRunner.indexOfId(this.params[6]));
                        this.animation.restart();
                    }
                    if (this.params[2] > 0) {
                        GameScreen.applyRenderFlags(0);
                        GameScreen.playSound(7, 0);
                    }
                    this.params[21] = Hero.waitFrames;
                    this.addFlag(4);
                    this.changeState(1);
                    break;
                }
                case 1: {
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        // One roll in 0..100 picks the attack; the bands 0-25, 26-50, 51-75 and
                        // above are each about a quarter, and most bands swap to another state
                        // when prevState equals the move they would pick, so the same attack does
                        // not repeat twice in a row.
                        int roll = GameScreen.randomValue(0, 100);
                        if (this.isCritical()) {
                            // params[21] counts frames since the last attack; reset to 0 by
                            // finishing states, and set to Hero.waitFrames on entry so the first
                            // check can fire at once.
                            ++this.params[21];
                            if (this.params[21] >= Hero.waitFrames) {
                                if (GameScreen.player.state == 44) {
                                    this.changeState(33);
                                    break;
                                }
                                if (roll <= 25) {
                                    if (this.prevState == 23 || this.prevState == 24 || this.prevState == 30) {
                                        this.changeState(31);
                                        break;
                                    }
                                    this.changeState(19);
                                    break;
                                }
                                if (roll > 25 && roll <= 50) {
                                    if (this.prevState == 28) {
                                        this.changeState(25);
                                        break;
                                    }
                                    this.changeState(31);
                                    break;
                                }
                                if (roll > 50 && roll <= 75) {
                                    if (this.prevState == 32) {
                                        this.changeState(19);
                                        break;
                                    }
                                    this.changeState(32);
                                    break;
                                }
                                if (this.prevState == 25) {
                                    this.changeState(32);
                                    break;
                                }
                                this.changeState(25);
                                break;
                            }
                            break;
                        }
                        // Non-critical branch: bands of about a third each, again steering away
                        // from the previous state.
                        if (roll <= 33) {
                            if (this.prevState == 14) {
                                this.changeState(4);
                                break;
                            }
                            this.changeState(2);
                            break;
                        }
                        if (roll > 33 && roll <= 66) {
                            if (this.prevState != 7) {
                                this.changeState(this.prevState == 11 ? 2 : 4);
                                break;
                            }
                            this.changeState(8);
                            break;
                        }
                        if (this.prevState != 11) {
                            this.changeState(8);
                            break;
                        }
                        this.changeState(2);
                        break;
                    } else {
                        this.changeState(3);
                        break;
                    }
                }
                case 2: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.isBlockedBy(this.target.posX, this.target.posY, this.getSpeedLimit());
                        // Attack is only chosen once within Hero.attackRange; the critical phase
                        // returns to state 1 to use the larger move set instead.
                        if (GameScreen.objectDistance(this, this.target) <= Hero.attackRange) {
                            if (this.isCritical()) {
                                this.changeState(1);
                                break;
                            }
                            this.changeState(12);
                            break;
                        }
                        break;
                    } else {
                        this.changeState(3);
                        break;
                    }
                }
                case 3: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.changeState(this.prevState);
                        break;
                    }
                    int targetX = this.target.posX;
                    int targetY = this.target.posY;
                    // Aims two cells to the side of the target, on the side nearer the screen
                    // centre, so the actor closes in without standing on the target.
                    if (this.target.screenX > ScreenConstants.centerX) {
                        targetX -= GameScreen.toFixed(Constants.cellW << 1);
                    } else {
                        targetX += GameScreen.toFixed(Constants.cellW << 1);
                    }
                    this.isBlockedBy(targetX, targetY, this.getSpeedLimit());
                    break;
                }
                case 4: {
                    this.pushHistory();
                    this.updateEffects();
                    // moveX is zero only on entry, so direction and facing are fixed once per
                    // charge; 2560 is the fixed-point step per frame.
                    if (this.moveX == 0) {
                        this.moveX = this.posX < this.target.posX ? 2560 : -2560;
                        if (this.moveX < 0) {
                            this.setFacing(true);
                        } else {
                            this.setFacing(false);
                        }
                    }
                    this.applySpeed();
                    this.updateBounds(1);
                    ++this.params[12];
                    // The charge ends after Hero.maxCharges frames or when the next-frame box
                    // leaves the play area, whichever comes first.
                    if (this.params[12] < Hero.maxCharges && GameScreen.isInside(this.bounds2, GameScreen.blockedIds)) {
                        break;
                    }
                    // animBody, history and speed are cleared together when the charge stops;
                    // state 20 does the same on arrival.
                    this.animBody = null;
                    this.fillHistory();
                    this.resetSpeed();
                    this.changeState(5);
                    break;
                }
                case 5: {
                    if (this.sprite.isDone()) this.changeState(6);
                    break;
                }
                case 6: {
                    if (this.sprite.isDone()) this.changeState(7);
                    break;
                }
                case 7: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                    }
                    break;
                }
                case 8: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) {
                        // Spawn two projectiles from the screen edge at the player's height
                        int offX = (this.isFacingLeft()) ? Constants.mapW + Constants.cellW : -Constants.cellW;
                        GameScreen.player.saveTile();
                        int playerY = GameScreen.player.screenY;
                        offX = GameScreen.toTileCol(offX);
                        playerY = GameScreen.encodeKey(playerY);
                        // Field order in these arrays is read by Actor.create for the given type;
                        // the two layouts differ, so edit them only together with that reader.
                        short[] data = new short[]{0x1F, -1, (short) GameScreen.fromFixed(offX), (short) GameScreen.fromFixed(playerY), 0, 0, 20, 150, 100, -1, -1, 0, 0, 0, (short) 5, (short) GameScreen.randomValue(0, 2), (short) 1, (short) 16, (short) -1, 0, 0};
                        Actor spawn = Actor.create(31, data);
                        spawn.params[18] = 1;
                        int roll = GameScreen.randomValue(0, 1);
                        data = new short[]{0x1E, -1, (short) GameScreen.fromFixed(offX), (short) GameScreen.fromFixed(playerY), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short) roll, 5, (short) GameScreen.randomValue(0, 3), 0, (short) 1, (short) 48, (short) 32, (short) -1};
                        spawn = Actor.create(30, data);
                        // The second spawn is type 30 and gets its flag in params[27], while the
                        // type 31 spawn uses params[18].
                        spawn.params[27] = 1;
                        this.changeState(9);
                    }
                    break;
                }
                case 9: {
                    if (this.sprite.isDone()) this.changeState(10);
                    break;
                }
                case 10: {
                    boolean hasObj = false;
                    // Only types 31 and 30 count, the two kinds created in state 8; the retreat
                    // waits until every one of them is depleted or gone.
                    for (int idx = 0; idx < GameScreen.drawCountC; ++idx) {
                        Actor actor = GameScreen.drawListC[idx];
                        if ((actor.type == 31 || actor.type == 30) && !isDepleted(actor)) {
                            hasObj = true;
                            break;
                        }
                    }
                    if (!hasObj) {
                        // Pick random positions until a free cell is found
                        for (int bump = 2; this.isBlockedAt(bump); bump = this.updateCell()) {
                            this.screenX = GameScreen.randomValue(Constants.cellW, Constants.mapW - Constants.cellW);
                            this.screenY = GameScreen.randomValue(Constants.cellH, Constants.mapH - Constants.cellH);
                            this.restoreTile();
                        }
                        this.changeState(11);
                    }
                    break;
                }
                case 11: {
                    if (this.sprite.isDone()) this.changeState(1);
                    break;
                }
                case 12: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) this.changeState(13);
                    break;
                }
                case 13: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateEffects();
                    if (this.sprite.isDone()) this.changeState(14);
                    break;
                }
                case 14: {
                    this.updateBounds(0);
                    if (!GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.changeState(3);
                        break;
                    }
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) {
                        // params[7] counts melee swings; two in a row, then back to the decision
                        // state.
                        ++this.params[7];
                        if (this.params[7] >= 2) {
                            this.params[7] = 0;
                            this.changeState(1);
                            break;
                        } else {
                            this.changeState(12);
                            break;
                        }
                    }
                    break;
                }
                case 15: {
                    if (this.sprite.isDone()) this.changeState(16);
                    break;
                }
                case 16: {
                    if (this.sprite.isDone()) this.changeState(17);
                    break;
                }
                case 17: {
                    if (this.getTileOffset() == 3) {
                        GameScreen.selectCameraTarget(19);
                        GameScreen.player.setState(27);
                    }
                    if (this.sprite.isDone()) this.changeState(34);
                    break;
                }
                case 18:
                case 36: {
                    // Health thresholds are checked from low health to critical to phase two; each
                    // syncTo id is used once and then set to -1 so it is not replayed.
                    if (this.isLowHealth()) {
                        if (this.syncTo(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        this.setLevel(1);
                        // Half the wait after the first phase change gives a shorter pause before
                        // the next attack choice.
                        this.params[21] = Hero.waitFrames / 2;
                        this.changeState(1);
                        break;
                    }
                    if (this.isCritical()) {
                        if (this.syncTo(this.params[10], true)) {
                            this.params[10] = -1;
                        }
                        this.setLevel(2);
                        this.changeState(34);
                        GameScreen.player.setState(89);
                        GameScreen.player.setActive(false);
                        Effects.effectTimer = 0;
                        GameScreen.resetTimer();
                        break;
                    }
                    if (this.isPhaseTwo()) {
                        if (this.syncTo(this.params[11], true)) {
                            this.params[11] = -1;
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.sprite.isDone()) this.changeState(20);
                    break;
                }
                case 20: {
                    this.pushHistory();
                    // Target position is latched on entry so the dash heads where the player was,
                    // not where it moves during the dash.
                    if (this.moveX == 0) {
                        this.moveX = this.target.posX;
                        this.moveY = this.target.posY;
                        this.setFacing(this.posX > this.target.posX);
                    }
                    if (this.isBlockedBy(this.moveX, this.moveY, 4608)) {
                        this.changeState(21);
                        this.animBody = null;
                        this.fillHistory();
                        this.resetSpeed();
                    }
                    break;
                }
                case 21: {
                    this.updateBounds(2);
                    // Grab only counts while the player is ready and the hit box is non-empty;
                    // player state 86 marks the hold.
                    if (GameScreen.player.isReady() && !GameScreen.isZeroRect(this.hitBox) && GameScreen.rectsOverlap(this.hitBox, this.target.bodyBox)) {
                        this.saveTile();
                        this.setFacing(this.screenX > ScreenConstants.centerX);
                        GameScreen.player.setState(86);
                    }
                    if (this.sprite.isDone()) {
                        // If the grab held, wait in state 22 for the player's reply; otherwise
                        // recover via 24.
                        if (GameScreen.player.state == 86) {
                            this.changeState(22);
                        } else {
                            this.changeState(24);
                        }
                    }
                    break;
                }
                case 22: {
                    if (GameScreen.player.state == 87) {
                        this.changeState(24);
                    } else if (GameScreen.player.state == 88) {
                        this.changeState(23);
                    }
                    break;
                }
                case 23: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 24: {
                    if (this.sprite.isDone()) {
                        // Coming from a held grab (22) leads to the throw-back state 30; any other
                        // path returns to the decision state.
                        if (this.prevState == 22) {
                            this.changeState(30);
                        } else {
                            this.changeState(1);
                            this.params[21] = 0;
                        }
                    }
                    break;
                }
                case 25:
                case 32:
                case 33: {
                    this.updateEffects();
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 26: {
                    if (this.sprite.isDone()) this.changeState(27);
                    break;
                }
                case 27: {
                    ++this.params[13];
                    // Fourteen frames of tweening: step n of 14 gives a fraction n*unitScale/14,
                    // e.g. step 7 is half of unitScale; the camera switches on the last step.
                    if (this.params[13] <= 14) {
                        GameScreen.tweenValues(this.params[14], this.params[15], this.params[16], this.params[17], this.params[18], this.params[19], this.params[13] * GameScreen.unitScale / 14);
                        this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                        this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                        if (this.params[13] != 14) break;
                        GameScreen.selectCameraTarget(29);
                        break;
                    } else {
                        GameScreen.shakeCamera(5, 5, 13);
                        this.updateEffects();
                        if (!this.sprite.isDone()) break;
                        this.changeState(28);
                    }
                    break;
                }
                case 28: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 29: {
                    if (this.sprite.isDone()) this.changeState(1);
                    break;
                }
                case 30: {
                    this.tryMoveStep();
                    if (this.sprite.isDone()) {
                        this.resetSpeed();
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 31: {
                    if (this.sprite.isDone()) this.changeState(26);
                    break;
                }
                case 34: {
                    this.lookAt(this.target.posX, this.target.posY);
                    break;
                }
                case 35: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.getTileOffset() == 8) {
                        GameScreen.selectCameraTarget(18);
                        GameScreen.player.setState(91);
                    }
                    if (this.animId == -1) {
                        this.setAnim(-1, 1);
                    }
                    if (this.sprite.isDone()) this.changeState(34);
                    break;
                }
                default:
                    break;
            }
            // State 10 repositions the actor itself, so the edge clamp is skipped there; outside
            // the play area the child is placed at the nearer edge, inset by Constants.edgeInset.
            if (this.state != 10 && !GameScreen.rectsOverlap(this.bounds, GameScreen.blockedIds)) {
                int edgeX = 0;
                int hitTrigger = 0;
                if (this.screenX <= 0) {
                    edgeX = GameScreen.blockedIds[0] + Constants.edgeInset;
                    hitTrigger = 25;
                } else {
                    edgeX = GameScreen.blockedIds[2] - Constants.edgeInset;
                    hitTrigger = 26;
                }
                if (this.placeChild(hitTrigger, edgeX, Actor.boxMax(GameScreen.blockedIds))) {
                    this.linkParent();
                }
            } else {
                this.detachMount();
            }
            return;
        }
        if (!this.checkAttackHit(4)) {
            return;
        }
        this.params[1] = 1;
    }

    private void updateFollow() {
        switch (this.state) {
            case 0: {
                this.setDamageState(1);
                return;
            }
            case 2: {
                if (GameScreen.player.child2 == this) {
                    this.posX = this.parent.posX;
                    this.posY = this.parent.posY;
                    // params[8] counts down by fadeStep2 each frame while carried and is clamped
                    // at 0.
                    this.params[8] -= GameScreen.fadeStep2;
                    if (this.params[8] >= 0) break;
                    this.params[8] = 0;
                    break;
                } else {
                    // Not carried by the player: follow the parent if any, else drop into damage
                    // state 1.
                    if (this.parent != null) {
                        this.posX = this.parent.posX;
                        this.posY = this.parent.posY;
                        break;
                    }
                    this.setDamageState(1);
                }
                break;
            }
            default:
                break;
        }
    }

    private void snapToCarrier() {
        if (GameScreen.player.child2 != null && GameScreen.player.child2.type == 36) {
            this.posX = GameScreen.player.child2.posX;
            this.posY = GameScreen.player.child2.posY;
            this.setFacing(false);
        }
    }

    private void applyTints() {
        // Each low bit of params[4] selects which of the four bounds edges is written to
        // Effects.effectLevels; >> 8 drops the fixed-point fraction.
        if ((this.params[4] & 1) != 0) {
            Effects.effectLevels[0] = this.bounds2[0] >> 8;
        }
        if ((this.params[4] & 2) != 0) {
            Effects.effectLevels[1] = this.bounds2[1] >> 8;
        }
        if ((this.params[4] & 4) != 0) {
            Effects.effectLevels[2] = this.bounds2[2] >> 8;
        }
        if ((this.params[4] & 8) != 0) {
            Effects.effectLevels[3] = this.bounds2[3] >> 8;
        }
    }

    private void updateMovement() {
        // Position is saved first so the later subtraction yields this frame's movement in
        // params[10] and params[11].
        this.params[10] = this.posX;
        this.params[11] = this.posY;
        int pathResult = this.advancePath(this.params[9] * RatioConstants.rateScale, GameScreen.fadeStep2);
        // advancePath result picks the state: 2, 1 and 0 map to states 2, 4 and 3; the checks
        // avoid restarting a state already running, and 4 is also kept while in 5.
        if (pathResult == 2 && this.state != 2) {
            this.transitionStateF(2);
        } else if (pathResult == 1 && this.state != 4 && this.state != 5) {
            this.transitionStateF(4);
        } else if (pathResult == 0 && this.state != 3) {
            this.transitionStateF(3);
        }
        // Store the distance moved this frame
        this.params[10] = this.posX - this.params[10];
        this.params[11] = this.posY - this.params[11];
    }

    private void updateInteraction() {
        switch (this.state) {
            case 0: {
                this.updateBounds(1);
                this.params[12] = this.bounds2[3];
                if (this.params[1] == 0) {
                    this.transitionStateF(1);
                } else {
                    this.transitionStateF(3);
                }
                break;
            }
            case 1: {
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2)) {
                    GameScreen.player.attachChild(this);
                    this.transitionStateF(3);
                    break;
                }
                break;
            }
            case 2: {
                this.params[10] = 0;
                this.params[11] = 0;
                if (GameScreen.player.child2 == this) {
                    GameScreen.player.detach(this);
                    Effects.flushEffects();
                    GameScreen.setMode(1);
                    this.applyTints();
                }
                break;
            }
            case 3: {
                this.params[12] = this.bounds2[3];
                this.updateMovement();
                this.updateBounds(1);
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2) && GameScreen.player.state == 33) {
                    GameScreen.player.attachChild(this);
                } else if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds2) && GameScreen.player.bounds2[0] < this.bounds2[0] && GameScreen.player.state == 33) {
                    GameScreen.player.attachChild(this);
                    GameScreen.player.setState(53);
                }
                if (GameScreen.player.child2 != this) break;
                Effects.effectTargets[0] = this.bounds2[0] >> 8;
                Effects.effectTargets[1] = this.bounds2[1] >> 8;
                Effects.effectTargets[2] = this.bounds2[2] >> 8;
                Effects.effectTargets[3] = this.bounds2[3] >> 8;
                break;
            }
            case 4: {
                this.updateMovement();
                this.transitionStateF(5);
                break;
            }
            case 5: {
                this.updateMovement();
                if (GameScreen.player.child2 == this) {
                    Effects.flushEffects();
                    GameScreen.setMode(1);
                    this.applyTints();
                }
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2) && (GameScreen.player.state == 33 || GameScreen.player.state == 2 || GameScreen.player.state == 3 || GameScreen.player.state == 1)) {
                    GameScreen.player.attachChild(this);
                    break;
                }
                if (GameScreen.player.child2 != this) break;
                // Player states 50, 51, 52, 55 and 56 keep the attachment; any other state drops
                // it and resets speed and effects.
                if (GameScreen.player.state != 50 && GameScreen.player.state != 51 && GameScreen.player.state != 52 && GameScreen.player.state != 55 && GameScreen.player.state != 56) {
                    GameScreen.player.child2 = null;
                    GameScreen.player.resetSpeed();
                    Effects.flushEffects();
                    GameScreen.setMode(1);
                    break;
                }
                break;
            }
            default:
                break;
        }
        this.applySpeed();
    }

    private void updateSetup() {
        switch (this.state) {
            case 0: {
                this.anchorPoint = Actor.findItemById(this.params[1]);
                this.updateBounds(0);
                this.updateBounds(1);
                // Only actors with a non-empty box mark their cell; pixel position is divided by
                // cell size to get column and row.
                if (!GameScreen.isZeroRect(this.bounds2)) {
                    int tx = this.posX >> 8;
                    int ty = this.posY >> 8;
                    GameScreen.setCell(0, tx / Constants.cellW, ty / Constants.cellH);
                }
                this.transitionStateG(1);
                break;
            }
            case 1: {
                int spaceLeft = this.advancePath(this.params[2] * ScaleConstants.scaleUnit, GameScreen.fadeStep2);
                if (spaceLeft == 0) {
                    this.updateBounds(0);
                }
                if (!this.matchesHitBox(this.bodyBox, GameScreen.player)) {
                    break;
                }
                this.transitionStateG(2);
                break;
            }
            case 2: {
                this.params[4] -= GameScreen.fadeStep2;
                // params[4] is a countdown by fadeStep2; the actor enters state 3 and is destroyed
                // once its sprite finishes.
                if (this.params[4] >= 0) break;
                this.transitionStateG(3);
                break;
            }
            case 3: {
                if (!this.sprite.isDone()) break;
                this.destroy();
                break;
            }
            default:
                break;
        }
    }

    private void updateInit() {
        switch (this.state) {
            case 0: {
                this.setAnim(3, -1);
                // State is set directly to 2, skipping 1; both run the same path step.
                this.state = 2;
                this.anchorPoint = Actor.findItemById(this.params[0]);
                this.heightOffset = -100;
                break;
            }
            case 1:
            case 2: {
                this.advancePath(this.params[1], GameScreen.fadeStep2);
                break;
            }
            default:
                break;
        }
    }

    private void updateLinkage() {
        Actor actor;
        int fAnim;
        // Overlap with bounds drives the linked actor's open animation; overlap with the inner
        // bounds2 then starts or skips the intro.
        if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds)) {
            actor = GameScreen.actorAt(this.params[6]);
            fAnim = actor.getTileCol();
            // Animation ids 17, 12, 16 and 11 form a cycle; the transitions wait for isDone where
            // needed so a running animation is not cut.
            if (fAnim == 17) {
                if (actor.sprite.isDone()) {
                    actor.setAnim(16, 1);
                }
            } else if (fAnim == 12) {
                actor.setAnim(16, 1);
            } else if (fAnim == 16 && actor.sprite.isDone()) {
                actor.setAnim(11, -1);
            }
            if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds2) && (fAnim == 16 || fAnim == 11) && !GameScreen.isIntroRunning()) {
                if (GameScreen.isIntroDone()) {
                    PathNode node = Actor.findItemById(this.params[7]);
                    GameScreen.player.anchorPoint = node;
                    GameScreen.player.posX = node.x;
                    GameScreen.player.posY = node.y;
                    if (GameScreen.dialogSprite != null) {
                        GameScreen.dialogSprite.release();
                        GameScreen.applyCursor(GameScreen.boundFlags);
                    }
                    GameScreen.focusOnPlayer();
                    GameScreen.player.setState(82);
                    GameScreen.skipIntro();
                    Actor linked = GameScreen.actorAt(this.params[9]);
                    if (linked != null) {
                        linked.setAnim(10, 1);
                    }
                } else if (fAnim == 11 || fAnim == 16) {
                    GameScreen.startIntro();
                    GameScreen.player.setState(81);
                }
            }
        } else {
            actor = GameScreen.actorAt(this.params[6]);
            // Only this branch checks for a null linked actor; the overlap branch uses it
            // directly.
            if (actor != null) {
                fAnim = actor.getTileCol();
                if (fAnim == 11) {
                    actor.setAnim(17, 1);
                } else if (fAnim == 16) {
                    if (actor.sprite.isDone()) {
                        actor.setAnim(17, 1);
                    }
                } else if (fAnim == 17 && actor.sprite.isDone()) {
                    actor.setAnim(12, -1);
                }
            }
        }
    }

    private static void clampToBounds(int[] pos) {
        pos[0] = GameScreen.clampValue(pos[0], GameScreen.blockedIds[0], GameScreen.blockedIds[2]);
        pos[1] = GameScreen.clampValue(pos[1], GameScreen.blockedIds[1], GameScreen.blockedIds[3]);
    }

    private void followTarget(Actor a) {
        this.lookAt(a.posX, a.posY);
    }

    /**
     * Null counts as depleted; types 31, 30, 26 and 27 use params[1], type 22 uses params[2], and
     * any other type is never depleted.
     */
    static boolean isDepleted(Actor actor) {
        boolean isDepleted = false;
        if (actor == null) {
            isDepleted = true;
        } else if (actor.type == 31) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 30) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 26) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 27) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 22 && actor.params[2] <= 0) {
            isDepleted = true;
        }
        return isDepleted;
    }

    private void render2(ClipTarget clip) {
        if (this.child2 != null && (this.child2.type == 33 || this.child2.type == 1)) {
            boolean renderChild = true;
            switch (this.type) {
                case 0: {
                    if (this.child2.type == 33 && !this.child2.isIdle()) {
                        this.child2.getLevel().setAnimState(0);
                    }
                    // Hides a type 1 child with params[3] == 3 while the carrier is in state 68.
                    if (this.child2.type == 1 && this.child2.params[3] == 3 && this.state == 68) {
                        renderChild = false;
                    } else {
                        renderChild = true;
                    }
                    break;
                }
                case 27: {
                    this.child2.getLevel().setAnimState(0);
                    renderChild = true;
                    break;
                }
                default:
                    renderChild = true;
                    break;
            }
            if (renderChild) {
                // Type 1 children copy facing only when params[3] is 3.
                if (this.child2.type != 1 || this.child2.params[3] == 3) {
                    this.child2.setFacing(this.isMirrored());
                }
                this.child2.setSpriteState(this.getStateValue());
                this.child2.getLevel().setFrame(this.child2.frame);
                this.child2.screenX = this.screenX;
                this.child2.screenY = this.screenY;
                this.child2.heightOffset = this.heightOffset;
                this.child2.restoreTile();
            }
            this.child2.sprite.setPosition(this.child2.screenX, this.child2.screenY + this.child2.heightOffset);
            this.child2.paintIndicator(clip);
            this.child2.sprite.advance();
            this.child2.clearParentState();
            if (this.child2.type == 1) {
                Actor child = this.child2;
                if (child.params[3] == 2 && GameScreen.player.child2 == child && child.params[4] > 0) {
                    // Blinking progress bar above the carried actor
                    int barX = child.screenX - Constants.barW / 2;
                    int barY = child.screenY + child.heightOffset + 15;
                    int value = child.params[4];
                    int max = child.params[5];
                    clip.setColor(0);
                    GameScreen.drawBar(clip, barX, barY, Constants.barW, Constants.barH);
                    if (GameScreen.frameCount % 2 == 0) {
                        clip.setColor(0xFF0000);
                    } else {
                        clip.setColor(16777215);
                    }
                    ++barX;
                    ++barY;
                    // Filled width scales value into barW - 1, e.g. value 5 of max 10 with barW 21
                    // gives 10; max must not be 0.
                    GameScreen.drawGauge(clip, barX, barY, value * (Constants.barW - 1) / max, Constants.barH - 1);
                }
            }
        }
    }

    private static void snapToEdge(Actor actor) {
        // Flag 0x10 pins the actor to the right edge when mirrored, else to the left edge.
        if ((actor.flags & 0x10) != 0) {
            actor.updateFlags();
            if (actor.isMirrored()) {
                actor.posX = GameScreen.blockedIds[2];
            } else {
                actor.posX = GameScreen.blockedIds[0];
            }
        }
    }
}
