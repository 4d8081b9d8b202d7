/*
 * Runs one frame of an enemy actor's behaviour through two numbered state machines: updateAi and
 * updateSecondaryAi. Each call handles the current value of state and moves to a new one through
 * applyActionState or applySecondaryState, or in a few places by assigning state directly.
 * Settings and counters live in the stats array, and the two machines use different indexes for
 * similar jobs. Both reset target to GameEngine.player every active frame, react to attackNearby,
 * and force a defeat state once stats[1] reaches zero or below. The secondary machine also drives
 * the mount helpers, the patrol helpers and shoot, while registerHit and its companions track
 * rapid hit chains.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
    /**
     * Created in state 0 only when the script id in stats[7] (primary) or stats[6] (secondary) is
     * positive, and then started and reset at once.
     */
    ScriptRunner animation;
    /**
     * Its isFinished() is the exit condition for most timed states, so a state waiting on it never
     * ends while this animator is still playing.
     */
    SoundManager animator;
    /**
     * Draw layer, only ever set relative to target.layer: one below in the ending states and one
     * above while latched in primary state 12.
     */
    int layer;

    /**
     * Vertical offset shared with the mount partner. setupMount sets it to -80 or -60 on both
     * actors, and dismount moves it back toward zero by 5 per frame.
     */
    int offsetY2;
    int posX;
    int posY;
    int velX;
    int velY;
    int accel;
    int height;
    int screenY;
    int groupId;
    int kind;
    int resumeState;
    int state;

    /**
     * Per-actor settings and counters addressed by index. The primary machine keeps its idle wait
     * in stats[11]/stats[12], and the secondary machine keeps it in stats[13]/stats[14]. Check
     * which machine reads an index before reusing it.
     */
    int[] stats;

    /**
     * Reassigned to GameEngine.player at the start of every active frame, so any other value only
     * lasts until the next update.
     */
    Actor target;
    /**
     * Mount linked by setupMount and unlinked by dismount. While it is set, the post-defeat
     * counter never kills the actor, and knockback states skip moveWithCollision.
     */
    Actor partner;
    /**
     * Actor spawned in secondary state 12. It is cleared when it reports isDone, and that clearing
     * is what lets the state return to idle.
     */
    Actor carried;
    /**
     * Patrol node cached by followPatrolPath. A null value means the next node is fetched from
     * index stats[23] on the next call.
     */
    PathNode carriedEntry;
    /**
     * Created once when primary state 16 hands over to state 17, and dropped when state 17's
     * counter runs out.
     */
    SoundManager hitSprite;

    static int[][] levelTable;

    /**
     * Four-element rectangles filled by loadBounds. hitBox[1] is passed as a y coordinate to
     * moveTo, bodyBox is compared with the target's bodyBox, and attackBox must be on screen
     * before shoot fires.
     */
    int[] hitBox = new int[4];
    int[] bodyBox = new int[4];
    int[] attackBox = new int[4];

    /**
     * Advances the primary machine by one frame. Nothing happens while the actor is sleeping,
     * while updateEffect returns true, or while it is highlighted. After the switch, every active
     * frame also runs findPlatform and chaseTarget.
     */
    public void updateAi() {
        if (!isSleeping() && !updateEffect()) {
            if (isHighlighted()) {
                return;
            }
            // The body runs while stats[27] is set or the actor is still in state 0. Otherwise the
            // final else branch polls tryRouteClear(4) and sets stats[27] once it succeeds, so an
            // actor that has left state 0 is frozen until then.
            if (stats[27] != 0 || state == 0) {
                updateTween();
                target = GameEngine.player;
                // Reaction to attackNearby. A result of 2 always forces state 2. Results 1 and 4
                // matter only once stats[1] is zero or below: result 4 with no partner calls
                // attackAt at the actor's own position, kills it and returns before anything else
                // runs; otherwise the actor goes to state 20.
                if (canMove()) {
                    fireProjectile();
                    fireIfInRange();
                    int nearby = attackNearby();
                    if (nearby != 1 && nearby != 4 || stats[1] > 0) {
                        if (nearby == 2) {
                            applyActionState(2);
                        }
                    } else {
                        if (nearby == 4 && partner == null) {
                            attackAt(posX, posY);
                            die();
                            return;
                        }
                        applyActionState(20);
                    }
                }
                // Catches any remaining case: whatever lowered stats[1], every state except 5, 13,
                // 20 and 24 is pushed into 20, so the ending states always run.
                if (state != 20 && state != 5 && state != 24 && state != 13 && stats[1] <= 0) {
                    applyActionState(20);
                }
                switch (state) {
                    case 0:
                        // State 0 runs once as setup: it picks the branch from isMode5, stats[24]
                        // and the mode checks, then leaves the state.
                        if (stats[7] > 0) {
                            animation = new ScriptRunner();
                            animation.startScript(ScriptRunner.findScriptIndex(stats[7]));
                            animation.resetState();
                        }
                        if (isMode5()) {
                            applyActionState(29);
                            break;
                        }
                        // Copying stats[12] into stats[11] makes state 1's ++stats[11] >=
                        // stats[12] true on the very next frame, so the idle wait is skipped. For
                        // example, with stats[12] = 30 the counter goes to 31 and state 1 exits at
                        // once.
                        stats[11] = stats[12];
                        if (stats[24] == 0) {
                            applyActionState(6);
                            break;
                        }
                        if (!isMode2() && !isMode3() && !isMode6()) {
                            applyActionState(1);
                            break;
                        }
                        spawnChild();
                        if (isMode3() || isMode2()) {
                            if (GameEngine.player.state == 74) {
                                // Starting the counter at -32 lengthens the first wait by 32
                                // frames. With stats[12] = 30, state 1 exits after 62 frames.
                                stats[11] = -16 * 2;
                            } else {
                                stats[11] = 0;
                            }
                        } else if (isMode6()) {
                            applyActionState(28);
                            // Mode 6 starts state 28 from height 0, which with the +8 per frame in
                            // that state means 110 frames before height reaches 880 and die is
                            // called.
                            height = 0;
                            restorePos();
                            break;
                        }
                        applyActionState(1);
                        break;
                    case 1:
                        // Idle wait. Once the counter reaches stats[12], stats[24] and the mode
                        // checks choose the next state. Modes that do not match any branch stay
                        // here and re-check on every following frame.
                        if (++stats[11] >= stats[12]) {
                            if (stats[24] == 0) {
                                if (isPressedRepeatOrFalse()) {
                                    applyActionState(16);
                                } else {
                                    applyActionState(7);
                                }
                            } else if (isMode2()) {
                                // Mode 2 only leaves idle when tryRouteFree(0) succeeds; otherwise
                                // the counter keeps rising and the check repeats each frame.
                                if (tryRouteFree(0)) {
                                    applyActionState(15);
                                }
                            } else if (isMode3()) {
                                applyActionState(7);
                            } else if (!isMode6() && isMode4()) {
                                GameEngine.spriteDistance(this, target);
                                if (GameEngine.player.isExposed()) {
                                    applyActionState(11);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Lowers stats[4] by 5 per frame to a floor of 40, then hands over to
                        // state 3 on the next frame. Starting from 100, this takes 12 frames plus
                        // the handover frame.
                        if (stats[4] > 40) {
                            stats[4] -= 5;
                            if (stats[4] <= 40) {
                                stats[4] = 40;
                            }
                        } else {
                            applyActionState(3);
                        }
                        break;
                    case 3:
                        // Wander phase. It checks moveTo and the projectile catch first, then the
                        // 150-frame timeout in stats[28], and only then the 16-frame direction
                        // timer in stats[29]. Because this is an else-if chain, later counters
                        // advance only when the earlier checks fail.
                        if (moveTo(129, posX, hitBox[1])) {
                            markTarget();
                        }
                        if (tryCatchProjectile()) {
                            applyActionState(5);
                            clearLinkedFlags();
                        } else if (++stats[28] >= 150) {
                            applyActionState(4);
                            clearLinkedFlags();
                        } else if (++stats[29] >= 16) {
                            stats[29] = 0;
                            // Each axis independently gets plus or minus getMoveSpeed, and
                            // setPaused follows the sign of velX, so the actor faces the way it
                            // walks.
                            velX = (GameEngine.rollChance() ? 1 : -1) * getMoveSpeed();
                            velY = (GameEngine.rollChance() ? 1 : -1) * getMoveSpeed();
                            setPaused(velX < 0);
                        } else if (!moveWithCollision()) {
                            // A blocked move sets the timer to 16, so the next frame picks a new
                            // random direction instead of pushing into the obstacle.
                            stats[29] = 16;
                        }
                        break;
                    case 4:
                        // Recovery: raises stats[4] by 5 per frame up to 100. It then refills
                        // stats[11] so state 1 exits on the next frame, as it does after setup.
                        if (stats[4] < 100) {
                            stats[4] += 5;
                            if (stats[4] >= 100) {
                                stats[4] = 100;
                            }
                        } else {
                            stats[11] = stats[12];
                            stats[4] = 100;
                            applyActionState(1);
                        }
                        break;
                    case 5:
                    case 13:
                    case 20:
                        // Shared ending handler. An ungrouped actor calls scatter once when
                        // stats[25] is 1. A grouped actor keeps calling attachTo until it
                        // succeeds, which sets stats[25] to -1.
                        if (groupId == -1) {
                            if (stats[25] == 1) {
                                stats[25] = 0;
                                scatter();
                            }
                        } else if (attachTo(stats[25], true)) {
                            stats[25] = -1;
                        }
                        // After the animation, the actor drops below the target's layer. Without a
                        // partner, stats[31] counts 16 more finished frames before die, and a
                        // mounted actor is never removed here.
                        if (animator.isFinished()) {
                            layer = target.layer - 1;
                            if (partner == null) {
                                ++stats[31];
                                if (stats[31] >= 16) {
                                    die();
                                }
                            }
                        }
                        // Runs on every frame of these ending states, whether or not the animation
                        // has finished.
                        releaseChild();
                        break;
                    case 6:
                        setPosition(target.posX, target.posY);
                        // Pursuit without a free route: the actor walks straight at the target at
                        // getMoveSpeed until tryRouteFree(0) succeeds, then switches to the
                        // positioned approach in state 7.
                        if (tryRouteFree(0)) {
                            clearPath();
                            applyActionState(7);
                        } else {
                            moveToward(target.posX, target.posY, getMoveSpeed());
                        }
                        break;
                    case 7:
                        setPosition(target.posX, target.posY);
                        // Losing the route drops back to state 6, and the path is cleared in both
                        // directions of the switch.
                        if (tryRouteFree(0)) {
                            // stats[10] == 2 closes in until spriteDistance is 240 or less, then
                            // attacks with state 15.
                            if (stats[10] == 2) {
                                moveToward(target.posX, target.posY, getMoveSpeed());
                                if (GameEngine.spriteDistance(this, target) <= 240) {
                                    applyActionState(15);
                                }
                            } else {
                                // isMode3 heads for the free tile found with argument 6 at the
                                // fixed speed 2560, and enters state 27 only on arrival.
                                if (isMode3()) {
                                    int[] spot = findFreeTile(target, 6);
                                    if (moveToward(spot[0], spot[1], 2560)) {
                                        applyActionState(27);
                                    }
                                } else {
                                    // shouldAttack is checked before arrival, so it wins: state 8
                                    // can start mid-walk, while state 14 needs both arrival and
                                    // canBeTargeted.
                                    int[] spot = findFreeTile(target, 3);
                                    boolean arrived = moveToward(spot[0], spot[1], getMoveSpeed());
                                    if (shouldAttack()) {
                                        applyActionState(8);
                                    } else if (arrived && canBeTargeted()) {
                                        applyActionState(14);
                                    }
                                }
                            }
                        } else {
                            clearPath();
                            applyActionState(6);
                        }
                        break;
                    case 8:
                        // States 8 and 9 wind up a jump. State 8 resets stats[20] when its
                        // animation ends, and state 9 counts stats[20] up to stats[21] frames
                        // before the jump starts.
                        if (animator.isFinished()) {
                            stats[20] = 0;
                            applyActionState(9);
                        }
                        break;
                    case 9:
                        ++stats[20];
                        if (stats[20] >= stats[21]) {
                            applyActionState(10);
                        }
                        break;
                    case 10:
                        ++stats[13];
                        // Ten-step jump along a quadratic curve whose control points are stats[14]
                        // to stats[19]. stats[13] runs from 1 to 10, giving a parameter of
                        // stats[13]*MathUtil.unit/10, so step 5 is half of unit. Nothing here
                        // resets stats[13] or the control points, so they must be set before the
                        // state is entered.
                        if (stats[13] <= 10) {
                            MathUtil.quadBezier(stats[14], stats[15], stats[16], stats[17], stats[18], stats[19], stats[13] * MathUtil.unit / 10);
                            posX = MathUtil.toFixed(MathUtil.resultX);
                            posY = MathUtil.toFixed(MathUtil.resultY);
                        } else {
                            // After the tenth step, the landing attack plays until its animation
                            // ends, and stats[11] = 0 makes the following idle last the full
                            // stats[12].
                            initHud(true);
                            updateAttack();
                            if (animator.isFinished()) {
                                stats[11] = 0;
                                applyActionState(1);
                            }
                        }
                        break;
                    case 11:
                        setPosition(target.posX, target.posY);
                        ++stats[13];
                        // The same ten-step curve drives height and screenY instead of posX and
                        // posY, with restorePos rebuilding the position each step. The state ends
                        // early, on the first frame where the two bodyBox arrays are equal, and
                        // otherwise after step 10.
                        if (stats[13] <= 10) {
                            MathUtil.quadBezier(stats[14], stats[15], stats[16], stats[17], stats[18], stats[19], stats[13] * MathUtil.unit / 10);
                            height = MathUtil.resultX;
                            screenY = MathUtil.resultY;
                            restorePos();
                            target.loadBounds(0);
                            loadBounds(0);
                            if (GameEngine.arraysEqual(bodyBox, target.bodyBox)) {
                                applyActionState(12);
                            }
                        } else {
                            applyActionState(12);
                        }
                        break;
                    // Latched onto the player: it copies the player's facing and takes away
                    // control each frame. A side-panel effect is shown at the actor's screen
                    // position when one exists.
                    case 12:
                        setPaused(GameEngine.player.isPaused());
                        GameEngine.player.setControllable(false);
                        if (GameEngine.hasSidePanel()) {
                            GameEngine.showEffect(2, GameEngine.toScreenX(posX), GameEngine.toScreenY(posY));
                        }
                        // A turn count of exactly 1 releases the player and moves on to state 13.
                        // Any other value keeps the latch, rebuilding the position from the target
                        // each frame.
                        if (GameEngine.getTurnCount() == 1) {
                            GameEngine.closeSidePanel();
                            GameEngine.player.setControllable(true);
                            applyActionState(13);
                        } else {
                            layer = target.layer + 1;
                            target.loadBounds(0);
                            posX = target.posX + target.velX;
                            posY = target.bodyBox[3];
                            // interact runs only on frames whose count is a multiple of 16, which
                            // is about every 16th frame of the latch.
                            if (MathUtil.frameCount % 16 == 0) {
                                interact(target, 15, 0, 0, 0, 20);
                            }
                        }
                        break;
                    case 14:
                    case 27:
                        // Attack states 14, 15 and 27 all keep updating the attack until the
                        // animation ends, then return to a full-length idle.
                        updateAttack();
                        if (animator.isFinished()) {
                            stats[11] = 0;
                            applyActionState(1);
                        }
                        break;
                    case 15:
                        updateAttack();
                        if (animator.isFinished()) {
                            stats[11] = 0;
                            applyActionState(1);
                        }
                        break;
                    case 16:
                        setPosition(target.posX, target.posY);
                        // When the lead-in animation ends, state 17 starts and hitSprite is built
                        // from spritePool[13] at the current height and screenY. The null check
                        // stops a second sprite from being made.
                        if (animator.isFinished()) {
                            applyActionState(17);
                            if (hitSprite == null) {
                                hitSprite = new SoundManager(GameEngine.spritePool[13], height, screenY);
                                hitSprite.switchTrack(1, -1);
                            }
                        }
                        break;
                    case 17:
                        // Sustained attack. playCue(41) fires on frames divisible by 5 while
                        // stats[26] counts down, so stats[26] = 60 gives 60 frames and about 12
                        // cues.
                        if (MathUtil.frameCount % 5 == 0) {
                            GameEngine.playCue(41);
                        }
                        moveToward(target.posX, target.posY, getMoveSpeed());
                        updateAttack();
                        --stats[26];
                        if (stats[26] <= 0) {
                            applyActionState(18);
                            hitSprite = null;
                        }
                        break;
                    case 18:
                        if (animator.isFinished()) {
                            stats[11] = 0;
                            applyActionState(1);
                        }
                        break;
                    case 19:
                        // Knockback: the actor moves with collision only when it has no partner,
                        // and clampToPlatform runs in either case. velX is zeroed when the state
                        // returns to idle.
                        if (partner == null) {
                            moveWithCollision();
                        }
                        clampToPlatform();
                        if (animator.isFinished()) {
                            applyActionState(1);
                            velX = 0;
                        }
                        break;
                    case 21:
                        // Every frame with a positive tile y calls resetCounters, and stats[3] is
                        // zeroed when the animation ends.
                        if (getTileY() > 0) {
                            GameEngine.resetCounters();
                        }
                        if (animator.isFinished()) {
                            stats[3] = 0;
                            applyActionState(1);
                        }
                        break;
                    case 22:
                        if (animator.isFinished()) {
                            applyActionState(23);
                        }
                        break;
                    case 23:
                        // While the player holds this actor, stopIfBlocked(97) runs. Once the hold
                        // is gone, bossActive is cleared on every frame.
                        if (GameEngine.player.heldEnemy == this) {
                            stopIfBlocked(97);
                        } else {
                            GameEngine.bossActive = false;
                            clearLinkedFlags();
                        }
                        // The animation ending first lets the actor break free to state 25. A
                        // positive rewardPickup before that zeroes stats[1], adds 50 to levelFlags
                        // and one to counters[0], and moves to state 24.
                        if (animator.isFinished()) {
                            applyActionState(25);
                            GameEngine.bossActive = false;
                            clearLinkedFlags();
                        } else if (rewardPickup() > 0) {
                            GameEngine.setCursor(4);
                            stats[1] = 0;
                            stats[5] = 1;
                            applyActionState(24);
                            clearLinkedFlags();
                            GameEngine.levelFlags += 50;
                            GameEngine.counters[0]++;
                            GameEngine.bossActive = false;
                            clearLinkedFlags();
                        }
                        break;
                    case 24:
                        if (animator.isFinished()) {
                            // Assigns state 20 directly instead of calling applyActionState, so
                            // only the plain field changes on this switch.
                            GameEngine.resetCounters();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (animator.isFinished()) {
                            applyActionState(1);
                        }
                        break;
                    case 26:
                        moveWithCollision();
                        // Slide: velX moves 512 toward zero each frame and stops once its size is
                        // 512 or less. From 2048 it goes 1536, 1024, 512, so it stops on the third
                        // frame. A velX of 0 first becomes 512 and then stops.
                        velX += velX > 0 ? -512 : 512;
                        clampToPlatform();
                        if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                            velX = 0;
                            // A slide that ends with stats[1] used up awards 50 and counters[0]
                            // and goes straight to state 20. Otherwise it waits for the animation
                            // and returns to the held state 23.
                            if (stats[1] <= 0) {
                                GameEngine.levelFlags += 50;
                                GameEngine.counters[0]++;
                                state = 20;
                            } else if (animator.isFinished()) {
                                applyActionState(23);
                            }
                        }
                        break;
                    case 28:
                        setPaused(false);
                        // Rises 8 units of height per frame, with the actor facing unpaused, until
                        // die is called at 880.
                        height += 8;
                        restorePos();
                        if (height >= 880) {
                            die();
                        }
                        break;
                    case 29:
                        // States 29 to 31 form a loop: 29 counts stats[20] down, 30 checks
                        // isInStrikeZone while counting stats[11] down, and 31 is entered only
                        // while the zone check holds.
                        --stats[20];
                        if (stats[20] <= 0) {
                            applyActionState(30);
                        }
                        break;
                    case 30:
                        if (isInStrikeZone()) {
                            applyActionState(31);
                        } else {
                            --stats[11];
                            if (stats[11] <= 0) {
                                applyActionState(29);
                            }
                        }
                        break;
                    case 31:
                        // State 31 lasts 32 frames by stats[33]. The reset happens before the zone
                        // check, so on the reset frame stats[34] starts again at 0 or 1.
                        ++stats[33];
                        if (stats[33] >= 32) {
                            applyActionState(29);
                            stats[33] = 0;
                            stats[34] = 0;
                        }
                        if (isInStrikeZone()) {
                            // stats[34] counts the frames spent inside the strike zone, and from
                            // the 16th of them applySpeed is called on every further frame in the
                            // zone.
                            ++stats[34];
                            if (stats[34] >= 16) {
                                GameEngine.applySpeed();
                            }
                        }
                        break;
                    default:
                        break;
                }
                findPlatform();
                chaseTarget();
                // Checking stats[1] again here matters because state handlers, such as the reward
                // branch of state 23, can zero it during the frame.
                if (state != 23 && stats[1] > 0) {
                    tryAttackPlayer();
                }
            } else {
                if (tryRouteClear(4)) {
                    stats[27] = 1;
                }
            }
        }
    }

    /**
     * Links this actor to a mount. It is called only from secondary state 0 when stats[10] is 3 or
     * 4, so the else branch is the stats[10] == 4 case. An existing actor from stats[21] is reused
     * and linked back through rider, and otherwise a new mount is spawned at posX, posY. Both
     * actors then share offsetY2, and the partner's state is set to 3 directly.
     */
    public void setupMount() {
        int mountOffset;
        int mountType;
        if (stats[10] == 3) {
            mountOffset = -80;
            mountType = 1;
        } else {
            mountOffset = -60;
            mountType = 13;
        }
        if (partner == null) {
            if (stats[21] >= 0) {
                partner = GameEngine.getActor(stats[21]);
                partner.rider = this;
            } else {
                partner = spawnMount(posX, posY, mountType, true);
            }
            if (stats[10] == 4) {
                partner.stats[3] = 3;
            }
        }
        offsetY2 = mountOffset;
        partner.offsetY2 = mountOffset;
        partner.state = 3;
    }

    public void updateMount() {
        // Runs only for stats[10] == 3 with a partner. When scrolling is free and no cutscene is
        // active, velX follows the player's scrollSpeed and accel steers height toward 200 or 600
        // for updateMotion. Otherwise height itself moves 2 per frame toward 200 or 400.
        if (partner != null && stats[10] == 3) {
            setPosition(target.posX, target.posY);
            if (!GameEngine.isScrollLocked() && !GameEngine.isCutsceneActive()) {
                stats[25] = GameEngine.player.scrollSpeed;
                velX = stats[25];
                // In state 11 the steering is skipped and the previous accel is kept.
                if (state != 11) {
                    // swings between two heights every 100 frames
                    int targetHeight;
                    if (MathUtil.frameCount % 200 < 100) {
                        targetHeight = 200;
                    } else {
                        targetHeight = 600;
                    }
                    updateScreenPos();
                    if (height < targetHeight) {
                        // For example, at height 300 in the second half of the 200-frame cycle,
                        // the target is 600, so accel is 512.
                        accel = 512;
                    } else if (height > targetHeight) {
                        accel = -512;
                    } else {
                        accel = 0;
                    }
                }
                updateMotion();
            } else {
                updateScreenPos();
                if (state != 11) {
                    int targetHeight;
                    if (MathUtil.frameCount % 200 < 100) {
                        targetHeight = 200;
                    } else {
                        targetHeight = 400;
                    }
                    if (height < targetHeight) {
                        accel = 2;
                    } else if (height > targetHeight) {
                        accel = -2;
                    } else {
                        accel = 0;
                    }
                }
                height += accel;
                restorePos();
            }
        }
    }

    /**
     * Called every frame of the secondary ending states. offsetY2 moves by 5 and snaps to zero
     * within 5, so -80 reaches zero after 16 calls. A partner is detached and motion reset. With
     * no partner, a stats[10] == 3 actor dies once tryRouteFree(4) fails.
     */
    public void dismount() {
        if (stats[10] == 3 || stats[10] == 4) {
            offsetY2 += 5;
            if (Math.abs(offsetY2) <= 5) {
                offsetY2 = 0;
            }
            if (partner != null) {
                partner.detach();
                partner = null;
                resetMotion();
            } else if (stats[10] == 3 && !tryRouteFree(4)) {
                die();
            }
        }
    }

    public boolean isSpecialKind() {
        return kind == 1;
    }

    public boolean isSniper() {
        return stats[10] == 5;
    }

    public boolean isPatroller() {
        return stats[10] == 6;
    }

    /**
     * Detection check used by the patrol states. It is always false while the player is in state
     * 15, and otherwise needs a distance of 160 or less. State 22 also needs getDirection within
     * the arc constants, state 21 needs isFacing, and state 23 accepts any direction. All other
     * states return false.
     */
    public boolean spotsPlayer() {
        boolean spotted;
        if (GameEngine.player.state == 15) {
            spotted = false;
        } else {
            int distance = GameEngine.spriteDistance(this, target);
            if (state == 22) {
                int direction = getDirection();
                if (distance <= 160 && direction >= Constants.DIR_ARC_START && direction <= Constants.DIR_ARC_END) {
                    return true;
                }
            } else if (state == 21) {
                if (distance <= 160 && isFacing(target)) {
                    return true;
                }
            } else if (state == 23 && distance <= 160) {
                return true;
            }
            spotted = false;
        }
        return spotted;
    }

    public void followPatrolPath() {
        // The node at index stats[23] is fetched only when none is cached, and its waitTime goes
        // into stats[13], which secondary state 22 counts down.
        if (stats[23] >= 0 && carriedEntry == null) {
            carriedEntry = getPathNode(stats[23]);
            stats[13] = carriedEntry.waitTime;
        }
        if (carriedEntry != null) {
            setPosition(carriedEntry.x, carriedEntry.y);
            // On arrival, stats[24] chooses the walking direction. For nodes 0, 1, 2 where node 2
            // has no next link, reaching 2 sets stats[24] to 1 and the next index to 1. A node
            // with neither link keeps the same index, so the actor waits there again.
            if (moveToward(carriedEntry.x, carriedEntry.y, 1536)) {
                // walk forward along the path, turning back at either end
                if (stats[24] == 0) {
                    if (carriedEntry.nextIndex >= 0) {
                        stats[23] = carriedEntry.nextIndex;
                    } else if (carriedEntry.prevIndex >= 0) {
                        stats[24] = 1;
                        stats[23] = carriedEntry.prevIndex;
                    }
                } else if (carriedEntry.prevIndex >= 0) {
                    stats[23] = carriedEntry.prevIndex;
                } else if (carriedEntry.nextIndex >= 0) {
                    stats[24] = 0;
                    stats[23] = carriedEntry.nextIndex;
                }
                carriedEntry = null;
                applySecondaryState(22);
            }
        }
    }

    /**
     * Used by updateSecondaryAi to allow reactions, and by isGrabbable. It is false during an
     * effect or highlight, for patrollers, and in any of the listed busy, dazed or ending states.
     */
    public boolean canAct() {
        return updateEffect() ? false
                : isHighlighted() ? false
                : isPatroller() ? false
                : state != 14 && state != 0 && state != 15 && state != 16 && state != 19 && state != 2 && state != 3 && state != 4 && state != 5
                && state != 20 && state != 18 && state != 17;
    }

    public boolean isNotSniper() {
        return !isSniper();
    }

    public boolean isDazed() {
        // States 2 to 5 are the stats-lowering, wandering, recovery and caught sequence shared by
        // both machines.
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    /**
     * Counts hits that land within 8 frames of the previous one. Hits at frames 100, 105 and 110,
     * after a long gap, leave stats[15] at 0, 1 and 2. Any gap over 8 frames starts again at 0.
     */
    public void registerHit() {
        if (MathUtil.frameCount - stats[16] <= 8) {
            stats[15]++;
        } else {
            stats[15] = 0;
        }
        stats[16] = MathUtil.frameCount;
    }

    public void resetHitCount() {
        stats[15] = 0;
    }

    public boolean isHitComboFull() {
        // Exactly 4 means a fifth hit arrived within the chain window. A further quick hit goes to
        // 5, and then this check is false again.
        return stats[15] == 4;
    }

    public boolean isGrabbable() {
        // stats[3] must be back at exactly 100, so an actor still recovering in state 4 cannot be
        // grabbed.
        return !isSniper() && !isPatroller() && canAct() && partner == null && stats[3] == 100;
    }

    /**
     * Called on every frame of secondary states 10 and 11, so it fires on each frame that the
     * attack box is on screen and tryRouteFree(1) holds. stats[9] == 0 launches a type 21
     * projectile from the attack box corner. Otherwise effect 61 is spawned at the target, lifted
     * by its converted offsetY2.
     */
    public void shoot() {
        loadBounds(2);
        if (!GameEngine.isOffScreen(attackBox) && tryRouteFree(1)) {
            if (stats[9] == 0) {
                int facing = facesLeft() ? Constants.DIR_LEFT : Constants.DIR_RIGHT;
                // stats[10] == 2 aims with getDirection, a sniper shoots toward the side the
                // target is on, and every other actor shoots the way it faces.
                int direction = stats[10] == 2 ? getDirection() : isSniper() ? posX > target.posX ? Constants.DIR_LEFT : Constants.DIR_RIGHT : facing;
                GameEngine.setEnemyShot(true);
                GameEngine.spawnProjectile(21, direction, attackBox[0], attackBox[1], layer, posX, posY, false, 0);
            } else {
                spawnEffect(61, target.posX, target.posY + MathUtil.toFixed(target.offsetY2));
            }
        }
    }

    /**
     * Advances the secondary machine by one frame, with the same skip rules as updateAi. After
     * state 0, stats[18] must be set by a successful tryRouteClear(4) before anything else runs.
     * Every active frame ends with findPlatform, updateMount and tryAttackPlayer.
     */
    public void updateSecondaryAi() {
        if (!isSleeping() && !updateEffect() && !isHighlighted()) {
            if (stats[18] == 0 && state != 0) {
                if (tryRouteClear(4)) {
                    stats[18] = 1;
                }
            } else {
                target = GameEngine.player;
                if (canAct()) {
                    fireProjectile();
                    fireIfInRange();
                    int nearby = attackNearby();
                    // Same reaction rules as the primary machine, but the defeat state here is 14.
                    if (nearby != 1 && nearby != 4 || stats[1] > 0) {
                        if (nearby == 2) {
                            applySecondaryState(2);
                        }
                    } else {
                        if (nearby == 4 && partner == null) {
                            attackAt(posX, posY);
                            die();
                            return;
                        }
                        applySecondaryState(14);
                    }
                }
                // Forces state 14 once stats[1] is used up, unless the actor is already in 14, 18
                // or 5.
                if (state != 14 && state != 18 && state != 5 && stats[1] <= 0) {
                    applySecondaryState(14);
                }
                handleState: {
                    switch (state) {
                        case 0:
                            if (stats[6] > 0) {
                                animation = new ScriptRunner();
                                animation.startScript(ScriptRunner.findScriptIndex(stats[6]));
                                animation.resetState();
                            }
                            if (isPatroller()) {
                                applySecondaryState(21);
                                break handleState;
                            }
                            // Filling the counter from stats[14] makes state 1 exit on the next
                            // frame. Mounted type 3 instead restarts the counter at -32 or 0, and
                            // both mounted types link their mount here.
                            stats[13] = stats[14];
                            if (stats[10] == 3 || stats[10] == 4) {
                                if (stats[10] == 3) {
                                    if (GameEngine.player.state == 74) {
                                        stats[13] = -16 * 2;
                                    } else {
                                        stats[13] = 0;
                                    }
                                }
                                setupMount();
                            }
                            applySecondaryState(1);
                            break handleState;
                        case 1:
                            // After the wait, stats[10] picks the action. Type 0 and type 4
                            // approach, and type 2 shoots only within 320, choosing state 10 or 11
                            // by stats[9]. Type 3 fires when the route is free. A sniper fires
                            // only while the target is in state 47, 48 or 49. Any other type stays
                            // idle.
                            if (++stats[13] >= stats[14]) {
                                if (stats[10] == 0) {
                                    applySecondaryState(7);
                                } else if (stats[10] == 2) {
                                    if (GameEngine.spriteDistance(this, target) <= 320) {
                                        if (stats[9] == 0) {
                                            applySecondaryState(10);
                                        } else {
                                            applySecondaryState(11);
                                        }
                                    }
                                } else if (stats[10] == 3) {
                                    if (tryRouteFree(0)) {
                                        applySecondaryState(11);
                                    }
                                } else if (stats[10] == 4) {
                                    applySecondaryState(7);
                                } else if (isSniper() && (target.state == 47 || target.state == 48 || target.state == 49) && tryRouteFree(0)) {
                                    applySecondaryState(10);
                                }
                            }
                            break handleState;
                        case 2:
                            // Same stats-lowering, wander and recovery as primary states 2 to 4,
                            // but on stats[3] with the counters stats[19] and stats[20]. The
                            // wander speed is fixed at 512.
                            if (stats[3] > 40) {
                                stats[3] -= 5;
                                if (stats[3] < 40) {
                                    stats[3] = 40;
                                }
                                break handleState;
                            }
                            applySecondaryState(3);
                            break handleState;
                        case 3:
                            if (moveTo(129, posX, hitBox[1])) {
                                markTarget();
                            }
                            if (tryCatchProjectile()) {
                                applySecondaryState(5);
                                clearLinkedFlags();
                                break handleState;
                            }
                            if (++stats[19] >= 150) {
                                applySecondaryState(4);
                                clearLinkedFlags();
                                break handleState;
                            }
                            if (++stats[20] >= 16) {
                                stats[20] = 0;
                                velX = (GameEngine.rollChance() ? 1 : -1) * 512;
                                velY = (GameEngine.rollChance() ? 1 : -1) * 512;
                                setPaused(velX < 0);
                                break handleState;
                            }
                            if (!moveWithCollision()) {
                                stats[20] = 16;
                            }
                            break handleState;
                        case 4:
                            if (stats[3] < 100) {
                                stats[3] += 5;
                                if (stats[3] > 100) {
                                    stats[3] = 100;
                                }
                                break handleState;
                            }
                            stats[13] = stats[14];
                            stats[3] = 100;
                            applySecondaryState(1);
                            break handleState;
                        case 5:
                        case 14:
                            // Ending handler using stats[17] for grouping. The layer drops below
                            // the target only when both are on the same layer. A sniper fires
                            // attackAt at its bound y and is removed as soon as the animation
                            // ends.
                            if (groupId == -1) {
                                if (stats[17] == 1) {
                                    stats[17] = 0;
                                    scatter();
                                }
                            } else if (attachTo(stats[17], true)) {
                                stats[17] = -1;
                            }
                            if (animator.isFinished()) {
                                if (layer == target.layer) {
                                    layer = target.layer - 1;
                                }
                                if (partner == null && ++stats[22] >= 16) {
                                    die();
                                }
                                if (isSniper()) {
                                    attackAt(posX, getBoundY(0));
                                    die();
                                }
                            }
                            dismount();
                            break handleState;
                        case 6:
                            // These plain breaks leave only the switch, so the approach code below
                            // also runs in the same frame. Every other case uses break handleState
                            // to skip it.
                            setPosition(target.posX, target.posY);
                            if (!GameEngine.contains(hitBox, GameEngine.viewRect)) {
                                moveToward(target.posX, target.posY, 1536);
                                break;
                            }
                            clearPath();
                            applySecondaryState(7);
                            break;
                        case 7:
                            break;
                        case 8:
                            setPosition(target.posX, target.posY);
                            // The wind-up animation resets stats[11], and state 9 then waits
                            // stats[12] frames before firing.
                            if (animator.isFinished()) {
                                applySecondaryState(9);
                                stats[11] = 0;
                            }
                            break handleState;
                        case 9:
                            setPosition(target.posX, target.posY);
                            if (++stats[11] >= stats[12]) {
                                applySecondaryState(10);
                            }
                            break handleState;
                        case 10:
                        case 11:
                            shoot();
                            if (animator.isFinished()) {
                                stats[13] = 0;
                                applySecondaryState(1);
                            }
                            break handleState;
                        case 12:
                            setPosition(target.posX, target.posY);
                            // Spawns actor 33 once, facing the same way. The state waits until
                            // that actor reports isDone, then drops it and goes back to a full
                            // idle.
                            if (carried == null) {
                                carried = GameEngine.spawnActor(posX, posY, 33, isPaused());
                                break handleState;
                            }
                            if (carried.isDone()) {
                                carried = null;
                                stats[13] = 0;
                                applySecondaryState(1);
                            }
                            break handleState;
                        case 13:
                            if (partner == null) {
                                moveWithCollision();
                            }
                            clampToPlatform();
                            if (animator.isFinished()) {
                                applySecondaryState(1);
                                velX = 0;
                            }
                            break handleState;
                        case 15:
                            if (animator.isFinished()) {
                                applySecondaryState(16);
                            }
                            break handleState;
                        case 16:
                            // Same held logic as primary state 23. Here a reward sets stats[4],
                            // adds 40 to levelFlags and leaves stats[1] unchanged.
                            if (GameEngine.player.heldEnemy == this) {
                                stopIfBlocked(97);
                            } else {
                                GameEngine.bossActive = false;
                                clearLinkedFlags();
                            }
                            if (animator.isFinished()) {
                                applySecondaryState(19);
                                GameEngine.bossActive = false;
                                clearLinkedFlags();
                                break handleState;
                            }
                            if (rewardPickup() > 0) {
                                stats[4] = 1;
                                GameEngine.setCursor(4);
                                applySecondaryState(18);
                                GameEngine.levelFlags += 40;
                                GameEngine.counters[0]++;
                                GameEngine.bossActive = false;
                                clearLinkedFlags();
                            }
                            break handleState;
                        case 17:
                            if (animator.isFinished()) {
                                // Animation 25 moves the actor with updateMotion. When it ends,
                                // the actor switches to animation 26 and snaps to the player's
                                // position. When any other animation ends, the actor returns to
                                // state 16.
                                if (getAnimationId() == 25) {
                                    setAnimation(26, 1);
                                    resetMotion();
                                    posX = GameEngine.player.posX;
                                    posY = GameEngine.player.posY;
                                } else {
                                    applySecondaryState(16);
                                }
                            }
                            if (getAnimationId() == 25) {
                                updateMotion();
                            }
                            break handleState;
                        case 18:
                            if (animator.isFinished()) {
                                // Assigns state 14 directly, bypassing applySecondaryState.
                                state = 14;
                                GameEngine.resetCounters();
                            }
                            break handleState;
                        case 19:
                            if (animator.isFinished()) {
                                applySecondaryState(1);
                            }
                            break handleState;
                        case 20:
                            moveWithCollision();
                            // Same slide as primary state 26, but worth 40 and ending in state 14.
                            velX += velX > 0 ? -512 : 512;
                            clampToPlatform();
                            if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                                velX = 0;
                                if (stats[1] <= 0) {
                                    GameEngine.levelFlags += 40;
                                    GameEngine.counters[0]++;
                                    state = 14;
                                } else if (animator.isFinished()) {
                                    applySecondaryState(16);
                                }
                            }
                            break handleState;
                        case 21:
                            if (spotsPlayer()) {
                                applySecondaryState(23);
                                break handleState;
                            }
                            followPatrolPath();
                            break handleState;
                        case 22:
                            if (spotsPlayer()) {
                                applySecondaryState(23);
                                break handleState;
                            }
                            // Waits out the node's waitTime, which followPatrolPath loaded into
                            // stats[13], unless the player is spotted first.
                            if (--stats[13] <= 0) {
                                applySecondaryState(21);
                            }
                            break handleState;
                        case 23:
                            // Alert lasts 32 frames by stats[26], then returns to resumeState and
                            // calls resumeAction. stats[27] counts frames with the player spotted,
                            // and from the 16th such frame applySpeed runs on each one.
                            if (++stats[26] >= 32) {
                                applySecondaryState(resumeState);
                                stats[26] = 0;
                                stats[27] = 0;
                                resumeAction();
                            }
                            if (spotsPlayer() && ++stats[27] >= 16) {
                                GameEngine.applySpeed();
                            }
                            break handleState;
                        default:
                            break handleState;
                    }
                    // approach: reached from states 6 and 7
                    setPosition(target.posX, target.posY);
                    // An actor whose hitBox is not inside viewRect goes back to the off-screen
                    // chase in state 6.
                    if (!GameEngine.contains(hitBox, GameEngine.viewRect)) {
                        applySecondaryState(6);
                    } else if (stats[10] == 4) {
                        // Type 4 moves to its attack spot at 2560 and spawns its carried actor on
                        // arrival. Other types move at 1536 and then wind up or fire depending on
                        // stats[9].
                        int[] spot = findAttackSpot(target, 6);
                        if (moveToward(spot[0], spot[1], 2560)) {
                            applySecondaryState(12);
                        }
                    } else {
                        int[] spot = findAttackSpot(target, 6);
                        if (moveToward(spot[0], spot[1], 1536)) {
                            if (stats[9] == 0) {
                                applySecondaryState(8);
                            } else {
                                applySecondaryState(11);
                            }
                        }
                    }
                }
                findPlatform();
                updateMount();
                // Unlike updateAi, this call does not check stats[1], so it runs in every state,
                // the ending states included.
                tryAttackPlayer();
            }
        }
    }
}
