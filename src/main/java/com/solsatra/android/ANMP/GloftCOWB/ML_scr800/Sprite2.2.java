/*
 * Runs one game object's per-frame behaviour. The object's current mode lives in `state`, and its
 * tuning and counters live in numbered `stats` slots, whose meaning changes from handler to
 * handler. `updateBehavior` is a state machine that always targets `GameEngine.player`: it moves
 * through approach, wind-up, attack, dash and recovery states, and a `stats[1]` value at or below
 * zero forces it into the removal path. The other handlers each drive a different kind of object:
 * a pickup consumed by a button press, a follower placed beside the player or the player's
 * carrier, a timed contact-damage sequence, a thrown effect, and a linkable object that the player
 * carries until it bursts. Many branches write shared `GameEngine` fields such as `scoreValue`,
 * `counters`, `bossActive`, `activeEvent` and `player.partner`, so these handlers act on the whole
 * game and not just on this object.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Sprite2 {
    int posX, posY;
    int velX, velY;
    /**
     * `offsetY2` grows by 5 per frame in `updateMovement` state 5 and is copied to the player
     * while linked; `animator.isFinished()` gates most state changes; `effect` is created lazily
     * there and must exist before `updateCarriedItem` or `updateThrow` run.
     */
    int accel;     int height;     int screenY;     int offsetY2;          Sprite3 animator, effect;
    int layer;

    /**
     * Selects the branch in the update switches; changed through `applyAttackState` or
     * `setStateOnly`, and in two places assigned directly as 16.
     */
    int state;
    /**
     * Four ints; element 1 is passed as the third argument of `moveTo`, and the whole box is
     * tested against `GameEngine.cameraBounds` to decide on- or off-screen moves.
     */
    int[] hitBox = new int[4];
    /**
     * Shared per-object slots; indexes mean different things per handler, for example `stats[1]`
     * is a removal trigger in `updateBehavior` but a saved X coordinate in `updateTargetPosition`.
     */
    int[] stats;
    int[] bounds = new int[4];
    /**
     * An empty `attackBox` makes `updateAttack` do nothing; while `partner` is non-null, states 5
     * and 16 never reach `die()`.
     */
    int[] attackBox = new int[4];    Sprite2 partner;
    /**
     * `target` is reassigned to the player on every active frame of `updateBehavior`, so any other
     * value set elsewhere only lasts until then.
     */
    Sprite2 owner, target;

    /**
     * Created only in state 0 when `stats[6]` is positive.
     */
    Emitter effectEmitter;
    /**
     * Static, so one count is shared by every instance; reset to 0 whenever a consumed item starts
     * an event script.
     */
    static int itemCounter = 0;

    /**
     * Returns at once when sleeping, busy with an effect or highlighted. The full state machine
     * runs only when `stats[18]` is set or on the first frame in state 0. Otherwise the object
     * just polls `tryRouteClear(4)` and sets `stats[18]` once it succeeds, so it activates on the
     * following frame.
     */
    public void updateBehavior() {
        if (isSleeping() || updateEffect() || isHighlighted())
            return;
        int slot;
        if (stats[18] != 0 || state == 0) {
            target = GameEngine.player;
            boolean aggressive = canSwing();
            if (aggressive) {
                if (!isSkillTwo()) {
                    fireProjectile();
                    fireIfInRange();
                }
                // `attackNearby` result 1 sends the object to state 16 only when `stats[1]` is
                // already at or below zero; result 2 always sends it to state 2.
                int swing = attackNearby();
                if (swing == 1 && stats[1] <= 0) {
                    applyAttackState(16);
                } else if (swing == 2) {
                    applyAttackState(2);
                }
            }
            // Runs before the switch, so a spent object enters state 16 and is handled by the 5/16
            // branch on this same frame; states 16, 20 and 5 are exempt so they are not restarted
            // every frame.
            if (state != 16 && state != 20 && state != 5 && stats[1] <= 0) {
                applyAttackState(16);
            }
            switch (state) {
                // One-time setup. Setting `stats[13]` equal to `stats[14]` primes the state-1
                // counter, so the first `++stats[13] >= stats[14]` test passes at once. Skill two
                // then leads to state 23, skill five to 28, and everything else to 1.
                case 0:                     if (stats[6] > 0) {
                        effectEmitter = new Emitter();
                        slot = Emitter.findIndexById(stats[6]);
                        effectEmitter.startScript(slot);
                        effectEmitter.resetState();
                    }
                    stats[13] = stats[14];
                    if (isSkillTwo()) {
                        initSkillTwo();
                        applyAttackState(23);
                        break;
                    }
                    if (isSkillFive()) {
                        applyAttackState(28);
                        break;
                    }
                    applyAttackState(1);
                    break;
                // Idle cooldown that counts `stats[13]` up to `stats[14]`. After an attack zeroes
                // it, a `stats[14]` of 30 means 30 frames of waiting. With `stats[10]` zero the
                // object then approaches (state 7); otherwise it fires (state 10) only within 320
                // of the target and while `stats[9]` is 0, and until then the counter keeps
                // rising.
                case 1:                     if (++stats[13] >= stats[14]) {
                        if (stats[10] == 0) {
                            applyAttackState(7);
                        } else if (GameEngine.spriteDistance(this, target) <= 320 && stats[9] == 0) {
                            applyAttackState(10);
                        }
                    }
                    break;
                // Lowers `stats[3]` by 5 per frame to a floor of 40. Starting from 100, it reaches
                // 40 on the 12th frame and switches to state 3 on the 13th.
                case 2:                     if (stats[3] > 40) {
                        stats[3] -= 5;
                        if (stats[3] < 40) {
                            stats[3] = 40;
                        }
                    } else {
                        applyAttackState(3);
                    }
                    break;
                // Because this is an else-if chain, a captured object skips both timer increments,
                // and `stats[20]` only advances while `stats[19]` is under 150. After 150 frames
                // of wandering the object leaves through state 4.
                case 3:                     if (moveTo(129, posX, hitBox[1])) {
                        markTarget();
                    }
                    if (isCaptured()) {
                        applyAttackState(5);
                        clearLinkedFlags();
                    } else if (++stats[19] >= 150) {
                        applyAttackState(4);
                        clearLinkedFlags();
                    } else if (++stats[20] >= 16) {
                        // Pick a new random diagonal wander direction
                        stats[20] = 0;
                        // Each axis independently gets +256 or -256, giving one of four diagonals.
                        velX = (GameEngine.rollChance() ? 1 : -1) * 256;
                        velY = (GameEngine.rollChance() ? 1 : -1) * 256;
                        setPaused(velX < 0);
                    } else if (!moveWithCollision()) {
                        // A blocked move forces a new direction on the next frame, since the
                        // counter test `++stats[20] >= 16` then passes at once.
                        stats[20] = 16;
                    }
                    break;
                // Mirror of state 2: raises `stats[3]` by 5 per frame to a cap of 100. It then
                // reprimes `stats[13]` so state 1 can act immediately.
                case 4:                     if (stats[3] < 100) {
                        stats[3] += 5;
                        if (stats[3] > 100) {
                            stats[3] = 100;
                        }
                    } else {
                        stats[13] = stats[14];
                        stats[3] = 100;
                        applyAttackState(1);
                    }
                    break;
                case 5:
                // Once `attachTo` succeeds, `stats[17]` is set to -1. After the animation ends,
                // the object drops one layer below the target if they share a layer. Without a
                // partner it counts `stats[21]` to 16 before `die()`; this branch never resets
                // that counter, so the delay depends on its starting value.
                case 16:                     if (attachTo(stats[17], true)) {
                        stats[17] = -1;
                    }
                    if (animator.isFinished()) {
                        if (layer == target.layer) {
                            layer = target.layer - 1;
                        }
                        if (partner == null && ++stats[21] >= 16) {
                            die();
                        }
                    }
                    break;
                // While `hitBox` is outside the camera, the object steers toward a point
                // `MathUtil.sinOf(120)` to one side of the target; the side flips when
                // `target.height` exceeds 400. Once inside the camera it clears its path and
                // resumes approach (state 7).
                case 6:                     setPosition(target.posX, target.posY);
                    if (!GameEngine.boxInside(hitBox, GameEngine.cameraBounds)) {
                        int goalX = target.posX;
                        int goalY = target.posY;
                        if (target.height > 400) {
                            goalX -= MathUtil.sinOf(120);
                        } else {
                            goalX += MathUtil.sinOf(120);
                        }
                        moveToward(goalX, goalY, getMaxRange());
                        clampToPlatform();
                    } else {
                        clearPath();
                        applyAttackState(7);
                    }
                    break;
                // Approach. An object that leaves the camera goes back to state 6. With skill
                // three, reaching an open spot leads to state 11, and otherwise `shouldLeap()` may
                // start state 12. Nothing else happens while the target is in state 45.
                case 7:                     setPosition(target.posX, target.posY);
                    if (!GameEngine.boxInside(hitBox, GameEngine.cameraBounds)) {
                        applyAttackState(6);
                        break;
                    }
                    if (isSkillThree()) {
                        int[] goal = findOpenPosition(target);
                        if (moveToward(goal[0], goal[1], getMaxRange())) {
                            applyAttackState(11);
                        } else if (shouldLeap()) {
                            applyAttackState(12);
                        }
                        clampToPlatform();
                    } else if (target.state != 45) {
                        int dist = GameEngine.spriteDistance(this, target);
                        int dz = MathUtil.abs(target.screenY - screenY);

                        // Distance bands: within 120 the object first walks to an open spot;
                        // within 320 with a `screenY` gap of at most 240 it winds up at once. For
                        // example, distance 200 with a gap of 100 starts state 8, while the same
                        // distance with a gap of 300 keeps chasing.
                        if (dist <= 120) {
                            int[] goal = findOpenPosition(target);
                            if (moveToward(goal[0], goal[1], getMaxRange())) {
                                applyAttackState(8);
                            }
                        } else if (dist <= 320 && dz <= 240) {
                            applyAttackState(8);
                        } else {
                            moveToward(target.posX, target.posY, getMaxRange());
                        }
                    }
                    break;
                // Wind-up: state 8 waits for its animation and resets `stats[11]`, then state 9
                // holds for `stats[12]` frames before firing in state 10.
                case 8:                     if (isSkillTwo()) {
                        applyMotion();
                    } else {
                        setPosition(target.posX, target.posY);
                    }
                    if (animator.isFinished()) {
                        applyAttackState(9);
                        stats[11] = 0;
                    }
                    break;
                case 9:                     if (isSkillTwo()) {
                        applyMotion();
                    } else {
                        setPosition(target.posX, target.posY);
                    }
                    if (++stats[11] >= stats[12]) {
                        applyAttackState(10);
                    }
                    break;
                // Calls `fireWeapon` on every frame of the animation. Zeroing `stats[13]`
                // afterwards makes state 1 wait the full `stats[14]` frames before the next
                // attack.
                case 10:                     if (isSkillTwo()) {
                        applyMotion();
                    }
                    if (animator.isFinished()) {
                        stats[13] = 0;
                        if (isSkillTwo()) {
                            applyAttackState(23);
                        } else {
                            applyAttackState(1);
                        }
                    } else {
                        fireWeapon();
                    }
                    break;
                case 11:                     fireWeapon();
                    if (animator.isFinished()) {
                        stats[13] = 0;
                        applyAttackState(1);
                    }
                    break;
                case 12:                     setPosition(target.posX, target.posY);
                    if (animator.isFinished()) {
                        applyAttackState(13);
                        // Dash speed is 5120 in the facing direction.
                        velX = isFacingLeft() ? -5120 : 5120;
                    }
                    break;
                case 13: {                         fireWeapon();
                    moveWithCollision();
                    // Decelerate the dash until it has almost stopped
                    velX += velX > 0 ? -512 : 512;
                    if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                        applyAttackState(14);
                    }
                    break; }
                case 14:                     if (animator.isFinished()) {
                        stats[13] = 0;
                        applyAttackState(1);
                    }
                    break;
                // Slides with collision until the animation ends, then stops and returns to idle.
                case 15: {                         moveWithCollision();
                    clampToPlatform();
                    if (animator.isFinished()) {
                        applyAttackState(1);
                        velX = 0;
                    }
                    break; }
                case 17:                     if (animator.isFinished()) {
                        applyAttackState(19);
                    }
                    break;
                case 18:                     if (animator.isFinished()) {
                        // When `getTileX()` returns 64 at the end of the animation, the object
                        // switches to animation 65, resets its motion and snaps to the player's
                        // position, and it keeps applying motion while that tile value holds.
                        if (getTileX() == 64) {
                            setAnimation(65, 1);
                            resetMotion();
                            posX = GameEngine.player.posX;
                            posY = GameEngine.player.posY;
                        } else {
                            applyAttackState(19);
                        }
                    }
                    if (getTileX() == 64) {
                        applyMotion();
                    }
                    break;
                // While the player is carried by this object, `stopIfBlocked(97)` runs; otherwise
                // the carry is treated as broken, and `bossActive` and the linked flags are
                // cleared every frame.
                case 19:                     if (GameEngine.player.carrier == this) {
                        stopIfBlocked(97);
                    } else {
                        GameEngine.bossActive = false;
                        clearLinkedFlags();
                    }
                    if (animator.isFinished()) {
                        applyAttackState(21);
                        GameEngine.bossActive = false;
                        clearLinkedFlags();
                    } else {
                        // A positive `rewardPickup()` ends the object: `stats[1]` is zeroed, 30
                        // points are added, `counters[0]` is incremented and state 20 plays out.
                        slot = rewardPickup();
                        if (slot > 0) {
                            GameEngine.playCue(4);
                            stats[1] = 0;
                            stats[4] = 1;
                            onDefeated(this);
                            applyAttackState(20);
                            GameEngine.scoreValue += 30;
                            GameEngine.counters[0]++;
                            GameEngine.bossActive = false;
                            clearLinkedFlags();
                        }
                    }
                    break;
                case 20:                     if (animator.isFinished()) {
                        GameEngine.resetCounters();
                        // Assigned directly, so `applyAttackState` is bypassed; the 5/16 branch
                        // then handles removal.
                        state = 16;
                    }
                    break;
                case 21:                     if (animator.isFinished()) {
                        applyAttackState(1);
                    }
                    break;
                // Knock-back slide with the same 512-per-frame deceleration as the dash. Once
                // nearly stopped, it either scores and enters state 16, or waits for the animation
                // and goes to state 19.
                case 22: {                         moveWithCollision();
                    velX += velX > 0 ? -512 : 512;
                    clampToPlatform();
                    if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                        velX = 0;
                        if (stats[1] <= 0) {
                            GameEngine.scoreValue += 30;
                            GameEngine.counters[0]++;
                            state = 16;
                        } else if (animator.isFinished()) {
                            applyAttackState(19);
                        }
                    }
                    break; }
                // Keeps the current horizontal sign at speed 2560 while `stats[13]` is not
                // positive. When the route check fails and `height` lies outside -80..880, the
                // object is removed.
                case 23:                     if (stats[13] <= 0) {
                        velX = velX < 0 ? -2560 : 2560;
                        applyMotion();
                        if (!tryRouteFree(4)) {
                            // Remove once it has left the visible area
                            if (height < -80 || height > 880) {
                                die();
                            }
                        }
                    } else {
                        applyAttackState(24);
                    }
                    break;
                case 24:                     applyMotion();
                    // Keeps moving until `tryRouteFree(1)` succeeds, then winds up an attack.
                    if (tryRouteFree(1)) {
                        applyAttackState(8);
                    }
                    break;
                case 25:                     if (animator.isFinished()) {
                        applyAttackState(23);
                    }
                    break;
                case 26:                     if (animator.isFinished()) {
                        applyAttackState(27);
                        velX = isFacingLeft() ? -1280 : 1280;
                        // Because state 1 fires only when `stats[9]` is 0, this random value
                        // decides whether the next ranged attack is allowed.
                        stats[9] = GameEngine.randomInt(0, 1);
                    }
                    break;
                case 27: {                         moveWithCollision();
                    if (animator.isFinished()) {
                        applyAttackState(21);
                        velX = 0;
                    }
                    break; }
                // A pass-through state, so the sequence in state 29 starts one frame later.
                case 28:                     applyAttackState(29);
                    break;
                // Plays animation 54 and then 55. Afterwards `stats[9] = 4` blocks the ranged
                // start in state 1 until something clears it.
                case 29:                     if (getTileX() == 54 && animator.isFinished()) {
                        setAnimation(55, 1);
                    } else if (getTileX() == 55 && animator.isFinished()) {
                        stats[9] = 4;
                        applyAttackState(1);
                    }
                    break;
                default:
                    break;
            }

            // Runs after every active-frame transition, including ones made earlier on this frame.
            findPlatform();
            tryAttackPlayer();
            return;
        }
        if (tryRouteClear(4)) {
            stats[18] = 1;
        }
    }

    /**
     * Ignored while the player is in state 22 or 23. Otherwise, when the bounds overlap,
     * `stats[6]` picks press, hold or repeat detection for key bit `1 << stats[5]` (a `stats[5]`
     * of 3 gives mask 8), and any other `stats[6]` never triggers. On a hit, a positive `stats[7]`
     * starts an event script that replaces `GameEngine.activeEvent`. The item dies whether or not
     * a script started.
     */
    public void tryConsumeItem() {
        if (GameEngine.player.state == 22 || GameEngine.player.state == 23) {
            return;
        }
        boolean hit = false;

        if (GameEngine.boxesOverlap(bounds, GameEngine.player.bounds)) {
            switch (stats[6]) {
                case 0:
                    hit = GameEngine.isPressed(
                            GameEngine.mapKeyCode(1 << stats[5]));
                    break;
                case 1:
                    hit = GameEngine.isHeld(
                            GameEngine.mapKeyCode(1 << stats[5]));
                    break;
                case 2:
                    hit = GameEngine.isPressedRepeat(
                            GameEngine.mapKeyCode(1 << stats[5]));
                    break;
            }
        }
        if (hit) {
            if (stats[7] > 0) {
                GameEngine.activeEvent = new Emitter();
                int slot = Emitter.findIndexById(stats[7]);
                GameEngine.activeEvent.startScript(slot);
                GameEngine.activeEvent.resetState();
                itemCounter = 0;
                // Clearing input after the script starts prevents the same press from being read
                // again on this frame.
                GameEngine.clearInput();
            }
            die();
        }
    }

    /**
     * Keeps the animation looping (3 in player modes 5 and 6, otherwise 1) and restarts it from 0
     * whenever the player's carrier changes. Positioning happens only while `player.isAlive()` is
     * false, with `stats[1]` and `stats[2]` reused as the saved X and Y.
     */
    public void updateTargetPosition() {
        if (GameEngine.player.carrier != GameEngine.player.lastCarrier) {
            setAnimation(0, 1);
        }

        if (animator.isFinished()) {
            if (GameEngine.player.getMode() == 6 || GameEngine.player.getMode() == 5) {
                setAnimation(3, -1);
            } else {
                setAnimation(1, -1);
            }
        }
        if (GameEngine.player.isAlive()) {
            return;
        }
        if (GameEngine.player.carrier == null) {
            // Sit above the player, shifted towards the side it faces (8.8 fixed point)
            int offset = GameEngine.player.getSize() << 8;
            stats[1] = GameEngine.player.posX;
            stats[2] = GameEngine.player.posY - 24576;
            stats[1] += GameEngine.player.isFacingLeft() ? -offset : offset;
            setAnimation(-1, -1);
            velX = 0;
        } else {
            // With a carrier, the object takes the carrier's centre and adds the carrier's `velX`,
            // so it stays in step during this frame's move.
            stats[1] = GameEngine.player.carrier.getCenterX(0);
            stats[2] = GameEngine.player.carrier.getCenterY(0);
            velX = GameEngine.player.carrier.velX;
        }
        posX = stats[1] + velX;
        posY = stats[2];
        // The camera origin is shifted into the same 8.8 units as the positions, and the region is
        // 800 by 480 pixels in those units; a result of 2 replaces the position with the first
        // entry of `MathUtil.fallbackTable`.
        if (GameEngine.checkRegionHit(GameEngine.player.posX, GameEngine.player.posY - 24576,
                posX, posY, GameEngine.cameraX << 8, GameEngine.cameraY << 8, 204800, 122880)
                == 2) {
            posX = MathUtil.fallbackTable[0][0];
            posY = MathUtil.fallbackTable[0][1];
        }
    }

    public void resetTimer() {
        // `stats[1]` is reused here as a countdown value taken from `GameEngine.randomInt(10,
        // 30)`.
        stats[1] = GameEngine.randomInt(10, 30);
    }

    /**
     * Damages the player on every overlapping frame, not just once. Animation tracks then advance
     * in order: tracks 1 and 3 move on when finished, track 4 waits until `stats[2]` is 0, and the
     * object dies when track 5 finishes.
     */
    public void updateSequence() {
        if (GameEngine.boxesOverlap(hitBox, GameEngine.player.bounds)) {
            interact(GameEngine.player, getSkillValue(20), 1, 0, 0, 20);
        }

        switch (animator.getTrackIndex()) {
            case 0:
                tickDelay(1);
                break;
            case 1:
                if (animator.isFinished()) {
                    setAnimation(2, -1);
                }
                break;
            case 2:
                tickDelay(3);
                break;
            case 3:
                if (animator.isFinished()) {
                    setAnimation(4, -1);
                }
                break;
            case 4:
                if (stats[2] == 0) {
                    tickDelay(5);
                }
                break;
            case 5:
                if (animator.isFinished()) {
                    die();
                }
                break;
        }
    }

    public void updateCarriedItem() {
        // Needs a non-null `effect`; its offset is refreshed from `height` and `screenY` on every
        // call.
        effect.setOffset(height, screenY);
        effect.sendNote();
    }

    /**
     * While `effect` uses `spritePool[3]`, the object dies as soon as the route check fails. When
     * the animation finishes, it jumps forward by the current frame's offset, mirrored when
     * `isSolid()` is true; for example, an offset of 12 moves `posX` by 3072. On any other
     * sequence it advances by `stats[2]` pixels per frame until the effect finishes.
     */
    public void updateThrow() {
        if (effect.getSequence() == GameEngine.spritePool[3]) {
            if (effect.isFinished()) {
                int offset = effect.getSequence().getFrameOffset(
                        effect.getTrackIndex(), effect.getPosition());
                effect.setSequence(GameEngine.spritePool[5]);
                effect.switchTrack(34, 1);
                posX += (isSolid() ? -offset : offset) << 8;
                setSubState(0);
            }
            if (!tryRouteFree(4)) {
                die();
            }
        } else {
            setSubState(0);
            posX += stats[2] << 8;
            if (effect.isFinished()) {
                die();
            }
        }
    }

    /**
     * Clears `owner`, then sends types 0 and 3 to state 5 and all others to state 2. Every type
     * except 3 copies the player's `delayTicks` into `stats[7]` and `velX`.
     */
    public void chooseIdleAction() {
        owner = null;
        if (stats[3] == 0) {
            setStateOnly(5);
        } else if (stats[3] == 3) {
            setStateOnly(5);
        } else {
            setStateOnly(2);
        }
        if (stats[3] != 3) {
            stats[7] = GameEngine.player.delayTicks;
            velX = stats[7];
        }
    }

    public void checkTargetLink() {
        if (GameEngine.player.carryTarget == this) {
            // Leads the marker by `velX` so it tracks where the object will be.
            if (moveTo(92, posX + velX, hitBox[1])) {
                markTarget();
            }
        } else {
            clearLinkedFlags();
        }
    }

    /**
     * `stats[3]` selects the object's type, with type 3 taking separate paths throughout. States 3
     * and 4 fall through to the shared code after the switch, while the other states return early.
     */
    public void updateMovement() {
        if (isHighlighted()) {
            return;
        }
        switch (state) {
            case 0:
                if (stats[3] == 3) {
                    setStateOnly(1);
                    return;
                }
                setStateOnly(2);
                stats[7] = GameEngine.player.delayTicks;
                velX = stats[7];
                return;

            case 3:
                break;

            case 1:
                // Type 3 can never be picked up here. Other types link to the player only while
                // overlapping the player's `hurtBox`, with no current partner, and on a press of
                // key 1.
                if (stats[3] != 3 && GameEngine.player.partner == null
                        && GameEngine.boxesOverlap(GameEngine.player.hurtBox, hitBox)) {
                    if (moveTo(92, posX, hitBox[1])) {
                        markTarget();
                    }
                    if (GameEngine.isPressed(1)) {
                        GameEngine.player.linkPartner(this);
                        clearLinkedFlags();
                    }
                } else if (stats[3] != 3 && moveTo(34, posX, hitBox[1])) {
                    markTarget();
                }
                return;

            case 2:
                checkTargetLink();
                if (stats[3] == 3) {
                    posX = GameEngine.player.posX;
                    posY = GameEngine.player.posY;
                } else {
                    stats[7] = GameEngine.player.delayTicks;
                    velX = stats[7];
                    // Drift back to the band around the horizontal centre
                    int targetY = 360;
                    if (height > targetY && height < targetY + 80) {
                        accel = 0;
                    } else if (height < targetY - 2) {
                        accel = 512;
                    } else if (height > targetY + 2) {
                        accel = -512;
                    } else {
                        accel = 0;
                    }
                    applyMotion();
                }
                return;

            case 4:
                if (animator.isFinished()) {
                    setAnimation(1, -1);
                    setStateOnly(3);
                }
                break;

            // Each frame raises `offsetY2` by 5 until its magnitude is at most 5. From -100 that
            // takes 19 frames, and from 0 it bursts on the first frame.
            case 5:
                if (effect == null) {
                    effect = new Sprite3(GameEngine.spritePool[3], height, screenY);
                    effect.switchTrack(66, -1);
                }
                offsetY2 += 5;
                if (GameEngine.player.partner == this) {
                    GameEngine.player.offsetY2 = offsetY2;
                }
                if (Math.abs(offsetY2) <= 5) {
                    if (stats[3] == 3) {
                        if (GameEngine.player.partner == this) {
                            GameEngine.player.knockBack(this, 30, 13);
                            GameEngine.player.partner = null;
                            GameEngine.player.offsetY2 = 0;
                        }
                    } else if (GameEngine.player.partner == this) {
                        // Reads `owner`, so a linked non-type-3 object needs a non-null `owner`
                        // when it bursts.
                        posX = owner.posX;
                        posY = owner.posY;
                        GameEngine.player.knockBack(this, 9999, 13);
                        GameEngine.player.partner = null;
                        GameEngine.player.offsetY2 = 0;
                    }
                    GameEngine.triggerEvent(posX, posY, -1, false, false, false, 64);
                    GameEngine.createPickup(posX, posY, 27, 10);
                    // `applyMotion()` still runs after `die()` on this frame.
                    die();
                }
                applyMotion();
                return;

            default:
                return;
        }
        // Carried objects follow the player except in player state 68. Type 2 counts `stats[4]`
        // down every frame; type 3 counts only while `player.stats[2]` is at or below zero. Either
        // way, reaching zero starts the burst in state 5.
        checkTargetLink();
        if (GameEngine.player.partner == this) {
            if (GameEngine.player.state != 68) {
                posX = GameEngine.player.posX;
                posY = GameEngine.player.posY;
            }
            if (stats[3] == 2) {
                if (--stats[4] <= 0) {
                    setStateOnly(5);
                }
            } else if (stats[3] == 3 && GameEngine.player.stats[2] <= 0) {
                if (--stats[4] <= 0) {
                    setStateOnly(5);
                }
            }
        } else if (owner != null) {
            posX = owner.posX;
            posY = owner.posY;
        } else if (stats[3] == 3) {
            setStateOnly(5);
        } else {
            setStateOnly(1);
        }
    }

    /**
     * Only while `hitBox` is off camera: an inset of 17920 (70 pixels) from the left or right
     * camera edge is chosen by the sign of `height`. That value goes in as `moveTo`'s second
     * argument, with 25 or 26 as its first and `centerOf(cameraBounds)` as its third.
     */
    public void seekOutOfBounds() {
        if (!GameEngine.boxesOverlap(hitBox, GameEngine.cameraBounds)) {
            int goalX;
            int goalY;
            if (height <= 0) {
                goalX = GameEngine.cameraBounds[0] + 17920;
                goalY = 25;
            } else {
                goalX = GameEngine.cameraBounds[2] - 17920;
                goalY = 26;
            }
            int goalSpeed = centerOf(GameEngine.cameraBounds);
            goalSpeed -= 0;
            if (moveTo(goalY, goalX, goalSpeed)) {
                markTarget();
            }
        } else {
            clearLinkedFlags();
        }
    }

    /**
     * Requires `player.partner` to be non-null. All three `saveTilePosX` calls run before the
     * `height` values are compared within 20.
     */
    public boolean isPartnerNear() {
        GameEngine.player.saveTilePosX();
        GameEngine.player.partner.saveTilePosX();
        saveTilePosX();
        return MathUtil.abs(GameEngine.player.partner.height - height) <= 20;
    }

    // Counts consecutive calls that come within 8 frames of each other
    public void trackStuck() {
        // `stats[23]` holds the frame of the previous call.
        if (MathUtil.frameCount - stats[23] <= 8) {
            stats[22]++;
        } else {
            stats[22] = 0;
        }
        stats[23] = MathUtil.frameCount;
    }

    public void resetStuckCounter() {
        stats[22] = 0;
    }

    public boolean isStuck() {
        // True only at exactly four rapid repeats; a fifth rapid call makes it false again.
        return stats[22] == 4;
    }

    public void updateAttack() {
        // `setSubState(2)` runs even when there is no attack box.
        setSubState(2);
        if (GameEngine.isEmptyBox(attackBox)) {
            return;
        }
        // State 27 spawns actor 21 at the attack box, and `stats[10]` of 2 spawns child 59 at the
        // target. Otherwise a hit on the target's `hurtBox` uses reaction 13 in states 10 and 17
        // and 12 in all others.
        if (state == 27) {
            int dist = getTargetDistance();
            GameEngine.setFading(true);
            GameEngine.spawnActor(21, dist,
                    attackBox[0], attackBox[1], layer, posX, posY, false, 0);
        } else if (stats[10] == 2) {
            spawnChild(59, target.posX, target.posY + MathUtil.sinOf(target.offsetY2));
        } else if (GameEngine.boxesOverlap(attackBox, target.hurtBox)) {
            if (state == 10 || state == 17) {
                interact(target, getSkillValue(20), 13, 0, 0, 20);
            } else {
                interact(target, getSkillValue(20), 12, 0, 0, 20);
            }
        }
    }

    public void tryRetreat() {
        if (isCarrying()) {
            GameEngine.playCue(4);
            setActive(21);
        }
    }

    public int getMoveSpeed() {
        // Later checks override earlier ones. A carrying object in state 3 moves at 512, not 2048,
        // and state 17 always gives 1024.
        int speed = 2560;
        if (isCarrying()) {
            speed = 2048;
        }
        if (state == 17) {
            speed = 1024;
        } else if (state == 3) {
            speed = 512;
        }
        return speed;
    }

}
