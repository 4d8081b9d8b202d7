/*
 * Actor holds one game object's state (fixed-point position and velocity, a stats parameter array,
 * and three four-int boxes) plus static buffers shared by every instance: an index queue, two
 * four-slot flag arrays guarded by dirty bits, a cooldown and an item counter. The private update
 * routines pick a behaviour from stats[0], stats[2] or the state field, then test box overlaps
 * against GameEngine.player and react by changing the player's state, moving it, dealing damage or
 * removing this actor with die(). Many behaviours use GameEngine.player.partner as a single-owner
 * link: an actor claims the player only when partner is null, and releases it only when partner ==
 * this. Boxes are refreshed with loadBounds before they are compared, so that call must come
 * before the overlap tests.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.lang.reflect.Array;

class Actor {
    /**
     * Number of valid entries at the front of activeIndices; flushQueue sorts only this prefix, so
     * slots past it are ignored.
     */
    /**
     * Number of valid entries at the front of activeIndices; resolveCollisions reads only that
     * many.
     */
    static int activeCount = 0;
    /**
     * The reset methods zero flagsA only while this is true, then clear it, so a reset with no
     * pending change costs nothing.
     */
    /**
     * Set to true each time paintBadge draws a badge; nothing in this class clears it.
     */
    static boolean dirtyA = false;
    /**
     * Same guard as dirtyA, for flagsB.
     */
    static boolean dirtyB = false;
    /**
     * Fixed capacity of 500 slots; nothing in this class grows it.
     */
    /**
     * Indices into GameEngine.hudItems, shared by all actors; room for 500 entries.
     */
    
    /**
     * Queue written by enqueueSound; activeCount is post-incremented, so it always equals the
     * number of stored entries, and the array holds 500.
     */
    static short[] activeIndices = new short[500];
    /**
     * Read by updateTrigger3 case 4: while nonzero, that countdown's stats[7] is bumped instead of
     * waiting.
     */
    /**
     * Shared by every instance; updateLinked mode 15 fires only when this is non-zero.
     */
    /**
     * Static, so one count is shared by every instance; reset to 0 whenever a consumed item starts
     * an event script.
     */
    static int itemCounter = 0;

    /**
     * Zeroes every one of the 500 slots as well as the count, unlike resetQueueCount, which leaves
     * old values in place.
     */
    static void clearQueue() {
        for (int i = 0; i < activeIndices.length; i++) {
            activeIndices[i] = 0;
        }
        activeCount = 0;
    }

    /**
     * Only the count is reset; stale indices stay in the array but fall outside the range
     * flushQueue sorts.
     */
    static void resetQueueCount() {
        activeCount = 0;
    }
    /**
     * One four-int buffer shared by all actors and passed to transformQuad, so each badge draw
     * overwrites what the last one left.
     */

    static int[] flagsA = new int[4];

    /**
     * Rectangle as left, top, right, bottom in fixed-point world units, read by drawOverlayTiles
     * only while dirtyB is true.
     */
    static int[] flagsB = new int[4];

    /**
     * For the player, the actor that currently owns it. Actors compare GameEngine.player.partner
     * with this to decide whether they may release it.
     */
    /**
     * Drawn by updateRider at this actor's draw position; takeCollisionDamage can unlink it.
     */
  /**
   * When set, a hit only switches to action state 19 and applies no knockback.
   */
    /**
     * Link fields: partner is the actor paired through spawnChild, carried is a type-38 platform
     * being ridden, and owner is the actor a state-4 actor follows.
     */
    /**
     * Mount linked by setupMount and unlinked by dismount. While it is set, the post-defeat
     * counter never kills the actor, and knockback states skip moveWithCollision.
     */
    Actor partner;
    /**
     * Set by updateTrigger3 case 33 to the object the player is moving, then placed back and
     * cleared when the player leaves.
     */
    /**
     * Actor spawned in secondary state 12. It is cleared when it reports isDone, and that clearing
     * is what lets the state return to idle.
     */
    // Actor carried by this one
    Actor carried;
    /**
     * state drives the small per-behaviour state machines; groupId keeps updateState2 from hitting
     * objects in its own group and is matched against bossSprite.stats[14] for teleports.
     */

    /* ── Per-instance fields ───────────────────────────────────────────────── */
    /**
     * Meaning depends on type; updateItem and updateCycle each switch on it with their own
     * numbering.
     */
    /**
     * Current state number; updateAI switches on it, and applyPlayerState is the only way that
     * method changes it.
     */
    /**
     * Per-type state value; `paint` compares it to pick effects, blinking and bar visibility, for
     * example state 5 or 20 for type 30.
     */

    /**
     * Selects the branch in the update switches; changed through `applyAttackState` or
     * `setStateOnly`, and in two places assigned directly as 16.
     */
    int state, groupId;
    /**
     * posX, posY and the boxes are in fixed point with 8 fraction bits, as the << 8 and >> 8
     * shifts below show. height and screenY are reused as plain counters or tile coordinates by
     * some behaviours.
     */
    /**
     * Numeric kind code that most methods branch on; spawnVehicle passes 33 to spawn, and
     * hasBlockingVehicle looks for 33.
     */
    /**
     * World position in fixed point with 8 fractional bits, so 256 units equal one pixel.
     */
    /**
     * Per-step deltas in the same fixed-point units; moveToward2 applies them and then resets both
     * to zero.
     */
  /**
   * Position in fixed point with 8 fractional bits, because the loader stores record coordinates
   * shifted left by 8 (record value 100 becomes 25600).
   */
    /**
     * posX through accelY carry 8 fractional bits; >> 8 turns them into pixels, as in lineHitsTile
     * and updateTargets.
     */
    /**
     * Bit 1 mirrors offsetX and bit 2 mirrors offsetY; bit 64 makes a hudItems entry take part in
     * resolveCollisions; bit 0x4000 of the setFlag bits is a one-shot signal consumed by clearFlagIfSet.
     */
    /**
     * Bit 0 means facing left (see `isFacing`); the animator's flags are copied onto effects so
     * they mirror the same way.
     */
    /**
     * `offsetY2` grows by 5 per frame in `updateMovement` state 5 and is copied to the player
     * while linked; `animator.isFinished()` gates most state changes; `effect` is created lazily
     * there and must exist before `updateCarriedItem` or `updateThrow` run.
     */
    /**
     * Fixed point with 8 fractional bits: `updateTilePosition` shifts by 8 to get pixels before
     * dividing by the 40-pixel tile size.
     */
    /**
     * Fixed-point position: pixel value shifted left by 8, so 25600 is pixel 100.
     */
    /**
     * Bit set: 1 facing/flip, 16 sleeping, 32 inactive, 32768 dead, 65536 hostile; bits 4 and 8
     * are set or cleared in activate and deactivate.
     */
    int type, posX, posY, velX, velY, accel, height, screenY, flags;
    /**
     * stats holds per-actor parameters; stats[0] picks the behaviour. Each box stores left, top,
     * right, bottom, since midpoints are taken as ([0]+[2])>>1 and widths as [2]-[0].
     */
    /**
     * Slot meanings depend on type: slot 1 is health for most types, slot 2 for type 22, and
     * takeHealthDamage treats slot 3 as the full value for its phase thresholds.
     */
  /**
   * Per-type scratch array; its length and the meaning of each slot depend on type, so an index
   * valid for one type can be out of range for another.
   */                      /* flag bits      */
    /**
     * The same slot can hold different values under different state methods: applyWalkState writes
     * 100 or 40 into stats[3], while pathMatches reads stats[3] as a 0/1 selector. Each slot's
     * meaning therefore depends on which state machine drives the actor.
     */
    /**
     * Per-type parameter array; its slots mean different things depending on type, as the type
     * switches in loadBounds and getRange show.
     */

    /**
     * The four boxes are left, top, right, bottom in the same fixed-point units as centerX.
     */
    /**
     * Slots are reused per type: for example type 1 keeps its script id in slot 8, types
     * 22/27/30/31 in slot 0, and updateCycle keeps its mode in slot 5 and its countdown in slot 8.
     */
    /**
     * Four-int box filled by loadBounds(0) and passed to GameEngine.isEmpty and
     * GameEngine.boxesOverlap; updateSimple treats equal entries 0 and 2 as a box with no width.
     */
    /**
     * Per-actor parameters whose meaning depends on the update method in use: for example,
     * updateLinked reads a mode from index 0 and ids from indices 3 to 8, while updateState3 keeps
     * a counter, timers and flags in several slots.
     */
    /**
     * These four boxes each hold {x1, y1, x2, y2}. loadBounds(0) is called before bodyBox is read,
     * loadBounds(1) before bounds and loadBounds(2) before attackBox.
     */
    /**
     * Slot array indexed by fixed numbers: for example [1] and [2] are compared in shouldFlee, [3]
     * is a counter in updateCombat, [9] picks the skill and [24] the mode.
     */

    /**
     * Per-actor settings and counters addressed by index. The primary machine keeps its idle wait
     * in stats[11]/stats[12], and the secondary machine keeps it in stats[13]/stats[14]. Check
     * which machine reads an index before reusing it.
     */

    /**
     * Four-element rectangles filled by loadBounds. hitBox[1] is passed as a y coordinate to
     * moveTo, bodyBox is compared with the target's bodyBox, and attackBox must be on screen
     * before shoot fires.
     */
    /**
     * Fixed-point edges indexed like cameraBounds; exportSlots and the ride code shift each edge
     * right by 8 to get pixel limits.
     */
    /**
     * Per-routine scratch values. Indexes up to 20 are read here, so the array must be long enough
     * for every routine the actor runs.
     */
    /**
     * Four-int boxes filled through loadBounds and compared against GameEngine.dataBuffer or
     * against another actor's box; updateNeighborTiles reads bounds as fixed-point values shifted
     * right by 8.
     */
    /**
     * Meaning of each slot depends on `type`, so the same index holds different data per type; for
     * example `setActiveFlag` writes slot 16 for type 0 but slot 6 for type 30.
     */
    /**
     * Four-int boxes; drawAt leaves boxes as left, top, right, bottom corners with 8 fractional
     * bits.
     */
    /**
     * Four ints; element 1 is passed as the third argument of `moveTo`, and the whole box is
     * tested against `GameEngine.cameraBounds` to decide on- or off-screen moves.
     */
    /**
     * Shared per-object slots; indexes mean different things per handler, for example `stats[1]`
     * is a removal trigger in `updateBehavior` but a saved X coordinate in `updateTargetPosition`.
     */
    /**
     * Slot meaning depends on type: paintBadge reads life from slot 1 for type 1, slot 12 for type
     * 0 and slot 4 for type 30.
     */
    int[] stats, hitBox = new int[4], bounds = new int[4], bodyBox = new int[4];
    /**
     * Copied to the player's layer by updateTrigger3 case 2, except for the value 20, which that
     * case restores on release.
     */
    /**
     * drawActorsInRange draws an actor only when its layer is in the half-open range [minLayer,
     * maxLayer).
     */
    /**
     * Draw layer, only ever set relative to target.layer: one below in the ending states and one
     * above while latched in primary state 12.
     */
    /**
     * Copied to spawned projectiles, set to 10, 19, 21 or 100 by spawn logic, and forced to 100 on
     * every paint of a type 100 actor.
     */
    int layer;

    /**
     * Queried with isFinished() to advance the multi-step sequences below.
     */
    /**
     * Its isFinished() is the exit condition for most timed states, so a state waiting on it never
     * ends while this animator is still playing.
     */
    /**
     * Its isFinished result gates many of the state changes below.
     */ // behavior params
    SoundManager animator;

    /**
     * Early return keeps repeated calls cheap when nothing was written since the last reset.
     */
    static void resetFlagsB() {
        if (!dirtyB) {
            return;
        }
        flagsB[0] = 0;
        flagsB[1] = 0;
        flagsB[2] = 0;
        flagsB[3] = 0;
        dirtyB = false;
    }

    static void prepareDraw() {
        if (!dirtyA) {
            return;
        }
        flagsA[0] = 0;
        flagsA[1] = 0;
        flagsA[2] = 0;
        flagsA[3] = 0;
        dirtyA = false;
    }

    /**
     * Only the first activeCount indices are passed, so the caller must have set the count before
     * flushing.
     */
    static void flushQueue() {
        sortByRank(activeIndices, activeCount);
    }

    /**
     * The outer switch on stats[0] picks the behaviour. For 34, the value of getTileX() picks a
     * step, and the ids passed to setAnimation match later case labels (59 leads to 60, 61 to 62,
     * 109 to 110 to 111), so the steps hand off to each other.
     */
    private void updateState2() {
        switch (stats[0]) {
            case 34:
                // Both boxes must be loaded in mode 1 before the overlap tests, or stale bounds
                // would be compared.
                GameEngine.player.loadBounds(1);
                loadBounds(1);
                switch (getTileX()) {
                    case 4:
                        // Touching the player starts animation 54 and skips the object loop.
                        // Otherwise any object of type 30, 31 or 27 from a different group also
                        // triggers it.
                        if (GameEngine.boxesOverlap(GameEngine.player.bounds, bounds)) {
                            setAnimation(54, 1);
                            break;
                        }
                        // Every object is checked, so several overlaps in one frame call
                        // setAnimation more than once.
                        for (int j = 0; j < GameEngine.objectCount; j++) {
                            Actor other = GameEngine.objects[j];
                            if (groupId != other.groupId && (
                                    other.type == 30 || other.type == 31 || other.type == 27)) {
                                other.loadBounds(1);
                                if (GameEngine.boxesOverlap(bounds, other.bounds)) {
                                    setAnimation(54, 1);
                                }
                            }
                        }
                        break;
                    case 5:
                        if (GameEngine.boxesOverlap(bounds, GameEngine.player.bounds)) {
                            // The player takes 27 and gets a 16-tick cooldown. The break means
                            // only the player is hit in that frame, not nearby objects.
                            interact(GameEngine.player,
                                    27,
                                    1, 0, 0, 31);
                            GameEngine.player.setCooldown(16);
                            break;
                        }
                        for (int j = 0; j < GameEngine.objectCount; j++) {
                            Actor other = GameEngine.objects[j];
                            if (groupId != other.groupId && (
                                    other.type == 30 || other.type == 31 || other.type == 27)) {
                                other.loadBounds(1);
                                if (GameEngine.boxesOverlap(bounds, other.bounds)) {
                                    other.interact(other,
                                            27,
                                            5, 0, 0, 31);
                                }
                            }
                        }
                        break;
                    case 53:
                        if (animator.isFinished()) {
                            setAnimation(4, -1);
                        }
                        break;
                    case 54:
                        if (animator.isFinished()) {
                            setAnimation(5, -1);
                        }
                        break;
                    case 59:
                        // Starts the rising phase from zero height.
                        height = 0;
                        setAnimation(60, -1);
                        restorePos();
                        break;
                    case 60:
                        // Climbs 10 per frame, so from 0 it reaches the 880 limit and dies after
                        // 88 frames. Case 62 mirrors this, falling from 800 to -80, also 88
                        // frames.
                        height += 10;
                        restorePos();
                        if (tryRouteClear(4)) {
                            // Short-circuit order: clearFlagIfSet runs only when tryStrike returns
                            // false. Either one returning true spawns a marker.
                            if (tryStrike() || clearFlagIfSet()) {
                                spawnArcEffect(true);
                            }
                        }
                        if (height >= 880) {
                            die();
                        }
                        break;
                    case 61:
                        height = 800;
                        setAnimation(62, -1);
                        restorePos();
                        break;
                    case 62:
                        height -= 10;
                        restorePos();
                        if (tryRouteClear(4)) {
                            if (tryStrike() || clearFlagIfSet()) {
                                spawnArcEffect(true);
                            }
                        }
                        if (height <= -80) {
                            die();
                        }
                        break;
                    case 109:
                    case 110:
                    case 111:
                        // The three steps play one after another; when 111 finishes, a transition
                        // starts at this actor's position and the actor is removed.
                        if (animator.isFinished()) {
                            if (getTileX() == 111) {
                                GameEngine.triggerEvent(posX, posY, -1, true,
                                        true, false, 15);
                                die();
                            } else {
                                setAnimation(getTileX() + 1, 1);
                            }
                        }
                        break;
                }
                break;
            case 24:
                switch (state) {
                    // State 0 sets flag 48 and plays animation 0. No branch here moves it to state
                    // 1.
                    case 0: {
                        setFlag(48);
                        setAnimation(0, 1);
                        break;
                    }
                    case 1: {
                        // Once the intro animation ends, the attack state begins and stats[5]
                        // becomes the per-frame alpha step of 51.
                        if (animator.isFinished()) {
                            state = 2;
                            initHud(true);
                            setAnimation(1, 1);
                            stats[5] = 51;
                        }
                        break;
                    }
                    case 2: {
                        // Plays the loop sound once every 16 frames of the global frame counter.
                        if (MathUtil.frameCount % 16 == 0) {
                            GameEngine.playSound(11);
                        }
                        updateTween();
                        GameEngine.setEffectTimers(2, 4, 2);
                        // Background alpha pulses up to 255 and back
                        GameEngine.backgroundAlpha += stats[5];
                        // Starting from 0 with a step of 51, alpha reaches 255 on the fifth frame,
                        // and the step is then negated so it falls again.
                        if (GameEngine.backgroundAlpha >= 255) {
                            stats[5] = -stats[5];
                        } else if (GameEngine.backgroundAlpha <= 0) {
                            GameEngine.backgroundAlpha = 0;
                        }
                        if (animator.isFinished()) {
                            state = 3;
                        }
                        loadBounds(0);
                        GameEngine.player.loadBounds(0);
                        // An empty bodyBox means there is no active hitbox this frame, so no
                        // contact damage is dealt.
                        if (!GameEngine.isEmptyBox(bodyBox)) {
                            if (GameEngine.boxesOverlap(bodyBox,
                                    GameEngine.player.bodyBox)) {
                                interact(GameEngine.player,
                                        getSkillValue(29),
                                        0, 0, 0, 29);
                            }
                        }
                        break;
                    }
                    case 3: {
                        state = 0;
                        break;
                    }
                }
                break;
            case 12:
                // State 0 waits for the first animation, then plays animation 1. In state 1 the
                // actor dies when that animation ends, or at once if its hitBox leaves the camera.
                switch (state) {
                    case 0: {
                        if (animator.isFinished()) {
                            state = 1;
                            setAnimation(1, 1);
                        }
                        break;
                    }
                    case 1: {
                        if (GameEngine.boxesOverlap(hitBox,
                                GameEngine.cameraBounds)) {
                            if (animator.isFinished()) {
                                die();
                            }
                        } else {
                            die();
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For stats[0] 0 or 3, fires only when the player is in state 1 or 2, its position point lies
     * inside hitBox, and matchesPlayerFacing() agrees. Both kinds play the sound, but only kind 0
     * sends the player through.
     */
    private void updateDoor() {
        switch (stats[0]) {
            case 0:
            case 3:
                if (GameEngine.player.state == 2 || GameEngine.player.state == 1) {
                    if (GameEngine.boxOverlaps(GameEngine.player.posX,
                            GameEngine.player.posY, hitBox)) {
                        if (matchesPlayerFacing()) {
                            GameEngine.playSound(27);
                            if (stats[0] == 0) {
                                // The destination is looked up by the id in stats[4] before the
                                // player enters state 31.
                                GameEngine.player.aimPoint =
                                        findEntryById(
                                                stats[4]);
                                GameEngine.player.setState(
                                        31);
                                // stats[3] picks the player's sideMode; any value other than 0 to
                                // 3 leaves sideMode unchanged.
                                if (stats[3] == 1) {
                                    GameEngine.player.sideMode = 2;
                                } else if (stats[3] == 0) {
                                    GameEngine.player.sideMode = 4;
                                } else if (stats[3] == 2 || stats[3] == 3) {
                                    GameEngine.player.sideMode = 1;
                                    // The + binds tighter than >>, so this is the box's horizontal
                                    // midpoint: edges 1000 and 3000 give 2000.
                                    GameEngine.player.posX =
                                            hitBox[0] + hitBox[2] >> 1;
                                }
                                // Restarts the player's pulse counter for the new mode.
                                GameEngine.player.pulseTicks = 0;
                            }
                        }
                    }
                }
        }
    }

    /**
     * Loads mode-0 bounds first so bodyBox is current, then claims the player when its position
     * point is inside bodyBox and no other actor owns it, and releases it when the point leaves
     * while this actor is the owner.
     */
    private void updateGrab() {
        loadBounds(0);
        if (GameEngine.boxOverlaps(GameEngine.player.posX,
                GameEngine.player.posY,
                bodyBox) &&
                GameEngine.player.partner == null) {
            GameEngine.player.partner = this;
            GameEngine.player.setState(35);
            GameEngine.setPhase(3);
            GameEngine.player.velX = 0;
            GameEngine.player.velY = 0;
        } else if (!GameEngine.boxOverlaps(GameEngine.player.posX,
                GameEngine.player.posY,
                bodyBox) &&
                GameEngine.player.partner == this) {
            GameEngine.player.partner = null;
        }
        if (GameEngine.player.partner != null &&
                GameEngine.player.partner == this) {
            // While held, the player's Y is pinned to the vertical midpoint of bodyBox.
            GameEngine.player.posY = bodyBox[1] + bodyBox[3] >> 1;
        }
        // Diagonal motion sets both stats[4] and stats[5]; updateTrigger3 case 6 clears one of
        // them once the pushed velocity drops to zero.
        if (velX != 0 && velY != 0) {
            stats[4] = 1;
            stats[5] = 1;
        }
        applyMotion();
    }

    /**
     * Places an indicator pointing from the screen centre toward a target that is off screen.
     * State 0 tracks and draws, state 1 removes the actor, and state 2 waits while the target is
     * visible.
     */
    private void updateTarget() {
        switch (state) {
            case 0: {
                // With a target id in stats[1], the looked-up actor is cached in
                // GameEngine.heroSpawn so the search runs only while the cache is null. A lookup
                // that still fails ends the indicator.
                if (stats[1] > 0) {
                    if (GameEngine.heroSpawn == null) {
                        GameEngine.heroSpawn = GameEngine.findEntityById(
                                stats[1]);
                    }
                    if (GameEngine.heroSpawn == null) {
                        state = 1;
                        return;
                    }
                    posX = GameEngine.heroSpawn.posX;
                    posY = GameEngine.heroSpawn.posY;
                    if (GameEngine.boxOverlaps(posX, posY,
                            GameEngine.cameraBounds)) {
                        state = 2;
                        return;
                    }
                } else if (GameEngine.boxOverlaps(posX, posY,
                        GameEngine.cameraBounds)) {
                    state = 1;
                    return;
                }
                // The screen centre is the camera origin plus 400,240 (half of the 800x480 area
                // used in startScreenEffect), shifted into fixed point to match posX and posY.
                int screenCenterX = (GameEngine.cameraX + 400) << 8;
                int screenCenterY = (GameEngine.cameraY + 240) << 8;
                // The value from vectorMagnitude, plus Tuning.angleBias, is bucketed by
                // Tuning.angleStep; the bucket picks one of 9 arrow frames below.
                int dirIndex = (MathUtil.atan2(posX - screenCenterX, posY - screenCenterY) + Constants.angleBias) /
                        Constants.angleStep;
                int dist = GameEngine.tileDistance(screenCenterX, screenCenterY,
                        posX, posY);
                // The distance in 800-unit bands becomes a zone: a quotient of 3 or more gives 0,
                // 1 or 2 gives 1, and 0 (or a negative) gives 2. For example, dist 1000 gives 1,
                // so zone 1.
                int zone = (dist / 800);
                if (zone > 2) {
                    zone = 0;
                } else if (zone < 1 || zone > 2) {
                    zone = 2;
                } else {
                    zone = 1;
                }
                // Arrow animation: 9 directions per distance zone
                stats[2] = (dirIndex % 9) + 52 + (zone * 9);
                // The camera rectangle is inset by 7680 (30 pixels in fixed point) on every side,
                // so width and height shrink by twice that.
                int areaX = GameEngine.cameraBounds[0] + 7680;
                int areaY = GameEngine.cameraBounds[1] + 7680;
                int areaW = (GameEngine.cameraBounds[2] -
                        GameEngine.cameraBounds[0]) - 15360;
                int areaH = (GameEngine.cameraBounds[3] -
                        GameEngine.cameraBounds[1]) - 15360;
                int gen = MathUtil.segmentIntersectsRect(screenCenterX, screenCenterY,
                        posX, posY,
                        areaX, areaY, areaW,
                        areaH);
                int islandY = 0;
                int islandX = 0;
                // When the trace reports a crossing, each axis takes whichever of the two
                // tileLimits entries lies on the target's side of the centre, or 0 if neither
                // does. An axis where centre and target coincide keeps the centre value.
                if (gen != 0) {
                    // Snap the marker to the crossing point found by the trace
                    islandX = screenCenterX;
                    islandY = screenCenterY;
                    if (screenCenterX > posX) {
                        if (MathUtil.tileLimits[0][0] < screenCenterX) {
                            islandX = MathUtil.tileLimits[0][0];
                        } else if (MathUtil.tileLimits[1][0] < screenCenterX) {
                            islandX = MathUtil.tileLimits[1][0];
                        } else {
                            islandX = 0;
                        }
                    } else if (screenCenterX < posX) {
                        if (MathUtil.tileLimits[0][0] > screenCenterX) {
                            islandX = MathUtil.tileLimits[0][0];
                        } else if (MathUtil.tileLimits[1][0] >
                                screenCenterX) {
                            islandX = MathUtil.tileLimits[1][0];
                        } else {
                            islandX = 0;
                        }
                    }
                    if (screenCenterY > posY) {
                        if (MathUtil.tileLimits[0][1] < screenCenterY) {
                            islandY = MathUtil.tileLimits[0][1];
                        } else if (MathUtil.tileLimits[1][1] < screenCenterY) {
                            islandY = MathUtil.tileLimits[1][1];
                        } else {
                            islandY = 0;
                        }
                    } else if (screenCenterY < posY) {
                        if (MathUtil.tileLimits[0][1] > screenCenterY) {
                            islandY = MathUtil.tileLimits[0][1];
                        } else if (MathUtil.tileLimits[1][1] >
                                screenCenterY) {
                            islandY = MathUtil.tileLimits[1][1];
                        } else {
                            islandY = 0;
                        }
                    }
                }
                // height and screenY are reused to hold the marker's tile position. With no
                // crossing, both come from coordinate 0.
                height = GameEngine.toScreenX(islandX);
                screenY = GameEngine.toScreenY(islandY);
                setAnimation(stats[2], -1);
                break;
            }
            case 1: {
                die();
                break;
            }
            case 2:
                // While the target stays visible, the indicator keeps following it and drops back
                // to state 0 once the target leaves the camera. Without a target id it simply
                // idles.
                if (stats[1] > 0) {
                    if (GameEngine.heroSpawn == null) {
                        GameEngine.heroSpawn = GameEngine.findEntityById(
                                stats[1]);
                    }
                    if (GameEngine.heroSpawn == null) {
                        state = 1;
                        return;
                    }
                    posX = GameEngine.heroSpawn.posX;
                    posY = GameEngine.heroSpawn.posY;
                    if (!GameEngine.boxOverlaps(posX, posY,
                            GameEngine.cameraBounds)) {
                        state = 0;
                    }
                }
                break;
        }
    }

    private void dispatchByType() {
        // stats[0] is mapped through GameEngine.typeIds. Only ids 34 and 24 fall through to
        // finishUpdate; the other handled ids return after their handler, and unknown ids do
        // nothing.
        switch (GameEngine.typeIds[stats[0]]) {
            case 38:
                handleInput();
                return;
            case 39:
                updateEncounter();
                return;
            case 34:
                break;
            case 3:
                updateSimple();
                return;
            case 41:
                updateTrigger2();
                return;
            case 24:
                // Contact damage applies only at step 36, with the same damage source as
                // updateState2 but with 1 instead of 0 in the third argument.
                if (getTileX() == 36) {
                    loadBounds(0);
                    GameEngine.player.loadBounds(0);
                    if (!GameEngine.isEmptyBox(bodyBox)) {
                        if (GameEngine.boxesOverlap(bodyBox,
                                GameEngine.player.bodyBox)) {
                            interact(GameEngine.player,
                                    getSkillValue(29),
                                    1, 0, 0, 29);
                        }
                    }
                }
                break;
            case 22:
                handleInputAlt();
                return;
            default:
                return;
        }
        finishUpdate();
    }

    /**
     * Since + binds tighter than <<, the whole pixel sum is shifted into fixed point. Example:
     * width 100 and scroll 250 give offset 50, and stats[3] = 20 gives (20 - 50 + 100) % 100 = 70,
     * so posX = (cameraX + 70) << 8. The width must be nonzero, because % by zero throws
     * ArithmeticException.
     */
    private void pickSpawnPosition() {
        int sprW = SoundManager.getPixelWidth(4);
        int sprH = SoundManager.getScrollX(4);
        int offset = sprH % sprW;
        int base = GameEngine.cameraX;
        posX = base + ((stats[3] - offset + sprW) % sprW) << 8;
    }

    public static void tickCooldown() {
        cooldown -= MathUtil.frameTime;
        if (cooldown < 0) {
            cooldown = 0;
        }
    }

    /**
     * stats[2] selects the trigger kind. Kinds that attach to the player follow the partner
     * ownership rule, and one-shot kinds call die() after firing.
     */
    private void updateTrigger3() {
        switch (stats[2]) {
            // One-shot: touching the player puts it in state 79, seeds a spawn from stats 8, 9 and
            // 14, and removes the trigger.
            case 0:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    GameEngine.player.setState(79);
                    PlayerCharacter.initSpawn(stats[8],
                            stats[9], stats[14]);
                    die();
                }
                break;
            case 2:
                // Slope: a free player whose point is inside bodyBox or bounds is claimed,
                // stats[4] stores the magnitude for the box's diagonal (negated rise when stats[3]
                // is 1), and the player is put on the line.
                if (GameEngine.player.partner == null) {
                    if (GameEngine.boxOverlaps(GameEngine.player.posX,
                            GameEngine.player.posY,
                            bodyBox) ||
                            GameEngine.boxOverlaps(
                                    GameEngine.player.posX,
                                    GameEngine.player.posY,
                                    bounds)) {
                        GameEngine.player.partner = this;
                        int _dx = hitBox[2] - hitBox[0];
                        int _dy = hitBox[3] - hitBox[1];
                        if (stats[3] == 0) {
                            stats[4] =
                                    MathUtil.atan2(_dx,
                                            _dy);
                        } else {
                            _dy = hitBox[1] - hitBox[3];
                            stats[4] =
                                    MathUtil.atan2(_dx,
                                            _dy);
                        }
                        // Width and height drop to whole pixels and pass through safeDivisor
                        // before dist is used as a divisor. Example with stats[3] 0: a box from
                        // 0,0 to 25600,12800 gives dist 100 and len 50, so a player at posX 12800
                        // gets posY 0 + 50*12800/100 = 6400, halfway down.
                        int dist = _dx >> 8;
                        int len = _dy >> 8;
                        dist = MathUtil.safeDivisor(dist);
                        len = MathUtil.safeDivisor(len);
                        // Place the player on the slope line
                        if (stats[3] == 1) {
                            GameEngine.player.posY =
                                    hitBox[3] - (len *
                                            (GameEngine.player.posX -
                                                    hitBox[0]) / dist);
                        } else {
                            GameEngine.player.posY =
                                    hitBox[1] + (len *
                                            (GameEngine.player.posX -
                                                    hitBox[0]) / dist);
                        }
                        if (stats[13] != 20) {
                            GameEngine.player.layer =
                                    stats[13];
                        }
                        break;
                    }
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.boxOverlaps(
                                GameEngine.player.posX,
                                GameEngine.player.posY,
                                hitBox)) {
                    GameEngine.player.partner = null;
                    GameEngine.player.layer = 20;
                }
                break;
            case 3:
                // Copies stats[5] and stats[6] into the engine counters and, shifted into fixed
                // point, into the owning partner's velocity.
                if (GameEngine.boxesOverlap(GameEngine.player.hitBox,
                        hitBox)) {
                    if (GameEngine.player.partner != null) {
                        GameEngine.blockInput = stats[5];
                        GameEngine.killCount = stats[6];
                        GameEngine.player.partner.velX = (stats[5] << 8);
                        GameEngine.player.partner.velY = (stats[6] << 8);
                    }
                }
                break;
            case 4:
                // Countdown: while stats[8] equals stats[7] it waits, and a nonzero itemCounter
                // bumps stats[7] so the next frame starts counting down. For example, 3 and 3 with
                // items present becomes 3 and 4, and then stats[8] falls 2, 1, 0, advancing the
                // level and removing the trigger at 0.
                if (stats[8] == stats[7]) {
                    if (itemCounter != 0) {
                        stats[7]++;
                    }
                    break;
                }
                stats[8]--;
                if (stats[8] <= 0) {
                    GameEngine.startModeSelect();
                    die();
                }
                break;
            case 5:
                if (GameEngine.boxesOverlap(GameEngine.player.hitBox,
                        hitBox)) {
                    GameEngine.player.inputReady = true;
                    // Sets bit stats[9] in both masks. Java masks int shift counts to 5 bits, so
                    // stats[9] must stay in 0 to 31 for a distinct bit.
                    GameEngine.pendingCounter |= (1 << stats[9]);
                    GameEngine.keysHeld |= (1 << stats[9]);
                    die();
                }
                break;
            case 6:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox) &&
                        GameEngine.player.partner != null) {
                    // Pushes an owning partner of type 23. A zero push also clears that partner's
                    // stats[4] or stats[5], chosen by stats[10] being 1 or 3.
                    if (GameEngine.player.partner.type ==
                            23) {
                        GameEngine.player.partner.velX = (stats[5] << 8);
                        GameEngine.player.partner.velY = (stats[6] << 8);
                        if (GameEngine.player.partner.velX ==
                                0 &&
                                GameEngine.player.partner
                                        .velY == 0) {
                            if (stats[10] == 1) {
                                GameEngine.player.partner.stats[4] = 0;
                            } else if (stats[10] == 3) {
                                GameEngine.player.partner.stats[5] = 0;
                            }
                        }
                    }
                }
                break;
            case 7:
                // Claiming uses the wide bounds box, but locking the player in place needs its
                // hitBox to overlap too. The lock runs every frame of overlap, re-centring X and
                // setting the vertical limits from hitBox's top and bottom in tiles.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    if (GameEngine.player.partner == null) {
                        GameEngine.player.partner = this;
                    }
                }
                if (GameEngine.boxesOverlap(GameEngine.player.hitBox,
                        hitBox) &&
                        GameEngine.player.partner == this) {
                    GameEngine.player.posX =
                            hitBox[2] + hitBox[0] >> 1;
                    GameEngine.player.setState(34);
                    GameEngine.setPhase(5);
                    GameEngine.player.onHold = true;
                    GameEngine.player.bounceCount =
                            GameEngine.toScreenY(hitBox[1]);
                    GameEngine.player.trailCount =
                            GameEngine.toScreenY(hitBox[3]);
                    GameEngine.player.velX = 0;
                    GameEngine.player.accel = 0;
                } else if (GameEngine.player.partner != null) {
                    if (GameEngine.player.partner == this) {
                        if (!GameEngine.boxesOverlap(
                                GameEngine.player.hitBox,
                                hitBox)) {
                            GameEngine.player.onHold = false;
                            GameEngine.player.bounceCount = 0;
                            GameEngine.player.trailCount = 0;
                            GameEngine.player.partner = null;
                        }
                    }
                }
                break;
            case 8:
                // Runs only while the player moves and adds half of the player's velX in
                // pixels (velX 1024 adds 2), then clamps stats[11] between hitBox's left edge and
                // 800 pixels short of its right edge.
                if (GameEngine.player.velX != 0) {
                    int bndMin = hitBox[0] >> 8;
                    int bndMax = (hitBox[2] >> 8) - 800;
                    stats[11] += (GameEngine.player.velX >> 8) >> 1;
                    stats[11] =
                            GameEngine.clampValue(stats[11], bndMin, bndMax);
                }
                break;
            case 9:
                // Sets the slide flag on claim and clears it on release, both guarded by
                // ownership.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    if (GameEngine.player.partner == null) {
                        GameEngine.player.partner = this;
                        GameEngine.player.onSlide = true;
                    }
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.boxesOverlap(
                                GameEngine.player.bounds,
                                hitBox)) {
                    GameEngine.player.partner = null;
                    GameEngine.player.onSlide = false;
                }
                break;
            case 10:
                // Claim switches the player to state 39 and release to state 40.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    if (GameEngine.player.partner == null) {
                        GameEngine.player.partner = this;
                        GameEngine.player.setState(39);
                    }
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.boxesOverlap(
                                GameEngine.player.bounds,
                                hitBox)) {
                    GameEngine.player.partner = null;
                    GameEngine.player.setState(40);
                }
                break;
            case 14:
                // Damages the player on every overlapping frame. cooldown2 is set to 16 only when
                // it has run out, so overlap does not keep extending it.
                if (GameEngine.boxesOverlap(hitBox,
                        GameEngine.player.bounds)) {
                    interact(GameEngine.player,
                            40, 0, 0, 0,
                            -1);
                    if (GameEngine.player.cooldown2 <= 0) {
                        GameEngine.player.cooldown2 = 16;
                    }
                    GameEngine.startScreenEffect(8, 85, 90, 0, 0, 800, 480);
                }
                break;
            case 16:
                // Registers this trigger as bossSprite when none is set, flags bits 0x8000 and
                // 0x20 are both clear, and it touches the player; case 17 then uses it as the
                // destination.
                if (GameEngine.focusActor == null) {
                    if ((flags & 0x8000) == 0 &&
                            (flags & 0x20) == 0) {
                        if (GameEngine.boxesOverlap(hitBox,
                                GameEngine.player.hitBox)) {
                            GameEngine.focusActor = this;
                        }
                    }
                }
                break;
            case 17:
                // Teleport the player and nearby objects to the linked trigger
                if (GameEngine.focusActor != null &&
                        GameEngine.focusActor.stats[14] ==
                                groupId) {
                    int _dstX = GameEngine.focusActor.hitBox[0];
                    int _srcX = hitBox[0];
                    if (GameEngine.boxesOverlap(hitBox,
                            GameEngine.player.hitBox) &&
                            GameEngine.cameraX >=
                                    MathUtil.fromFixed(GameEngine.player.velX + _srcX)) {
                        GameEngine.cameraX =
                                (GameEngine.cameraX -
                                        MathUtil.fromFixed(GameEngine.player
                                                .velX + _srcX)) +
                                        MathUtil.fromFixed(_dstX);
                        GameEngine.viewOffsetX =
                                GameEngine.cameraX;
                        int _dx = (GameEngine.player.posX -
                                _srcX);
                        GameEngine.player.posX =
                                _dstX + _dx;
                        for (int _i = 0;
                             _i < GameEngine.hudCount; _i++) {
                            Actor e =
                                    GameEngine.hudItems[_i];
                            if (e != null) {
                                if ((e.type == 4 &&
                                        GameEngine.typeIds[e.stats[0]] == 3) ||
                                        e.type == 7 ||
                                        e.type ==
                                                27 ||
                                        e.type ==
                                                30 ||
                                        e.type ==
                                                31 ||
                                        e.type ==
                                                33 ||
                                        e.type ==
                                                1 ||
                                        e.type ==
                                                11 ||
                                        e.type ==
                                                19 ||
                                        e.type ==
                                                2) {
                                    e.posX =
                                            (e.posX -
                                                    _srcX) +
                                                    _dstX;
                                }
                            }
                        }
                        // The camera is recomputed after everything has moved, so the next frame
                        // sees the new area.
                        GameEngine.updateCamera();
                    }
                }
                break;
            case 18:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // stats[3] selects which player condition must hold. The trigger dies only
                    // once the linked target is found, so a missing target is retried each frame.
                    if (stats[3] == 0 ||
                            (stats[3] == 1 &&
                                    GameEngine.player.partner ==
                                            null) ||
                            (stats[3] == 2 &&
                                    GameEngine.player.isOnCartLocked()) ||
                            (stats[3] == 5 &&
                                    GameEngine.player.isRiding()) ||
                            (stats[3] == 3 &&
                                    GameEngine.player.isOnCart()) ||
                            (stats[3] == 4 &&
                                    GameEngine.player.isOnCartLocked()
                                    )) {
                        Actor t =
                                GameEngine.findEntityById(stats[14]);
                        if (t != null) {
                            t.activate();
                            die();
                        }
                    }
                }
                break;
            case 19:
                if (GameEngine.player.state != 27) {
                    if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                            hitBox)) {
                        // A stats[3] of 5 that fails its state checks falls to the else-if, which
                        // has no branch for 5, so nothing happens.
                        if (stats[3] == 5 &&
                                !GameEngine.player.isRiding() &&
                                GameEngine.player.state !=
                                        46 &&
                                GameEngine.player.state !=
                                        45 &&
                                GameEngine.player.state !=
                                        34 &&
                                GameEngine.player.state !=
                                        33 &&
                                GameEngine.player.state !=
                                        53 &&
                                GameEngine.player.state !=
                                        54) {
                            GameEngine.player.setState(27);
                            die();
                        } else if (stats[3] == 0 ||
                                (stats[3] == 1 &&
                                        GameEngine.player.partner ==
                                                null) ||
                                (stats[3] == 2 &&
                                        GameEngine.player.isOnCartLocked()) ||
                                (stats[3] == 3 &&
                                        GameEngine.player.isOnCart()) ||
                                (stats[3] == 4 &&
                                        GameEngine.player.isOnCartLocked()
                                        )) {
                            GameEngine.player.setState(27);
                            die();
                        }
                    }
                }
                break;
            case 21:
                // One-shot: sets scrolling from stats[3] and stats[5], then the trigger is
                // removed.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    GameEngine.setScrolling(stats[3] == 1, stats[5]);
                    die();
                }
                break;
            case 22:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    GameEngine.setMusicEnabled(stats[3] ==
                            1);
                    die();
                }
                break;
            case 23:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // Spawner: stats[8] counts overlapping frames down and is reset from stats[7],
                    // so stats[7] = 30 gives one spawn every 30 frames of contact. The Y offset is
                    // 0*40 tiles, so spawns appear at the player's height.
                    if (--stats[8] <= 0) {
                        stats[8] = stats[7];
                        int _aimX = GameEngine.player.isFacingLeft() ?
                                GameEngine.randomRange(-5, 0) :
                                GameEngine.randomRange(0, 5);
                        int _bundleX = GameEngine.player.posX;
                        createSpawn(_bundleX +
                                        MathUtil.toFixed(_aimX * 40),
                                GameEngine.player.posY +
                                        MathUtil.toFixed(0 * 40),
                                GameEngine.indexOfTypeId(41),
                                0);
                    }
                }
                break;
            case 24:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // Resets the exit actor to state 0, clears flag 48 (the flag updateState2 sets
                    // in its kind-24 state 0) and moves it just off the left edge at the player's
                    // height.
                    if (GameEngine.exitEntity != null) {
                        GameEngine.exitEntity.state = 0;
                        GameEngine.exitEntity.clearFlag(48);
                        GameEngine.exitEntity.posX =
                                GameEngine.screenToWorldX(-80);
                        GameEngine.exitEntity.posY = GameEngine.player.posY;
                    }
                    die();
                }
                break;
            case 25:
                // Needs the player in state 72 or 62. Unlike case 18, the trigger dies even when
                // the linked target is missing.
                if (GameEngine.player.state == 72 ||
                        GameEngine.player.state == 62) {
                    if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                            hitBox)) {
                        Actor _actTarget =
                                GameEngine.findEntityById(stats[14]);
                        if (_actTarget != null) {
                            _actTarget.activate();
                        }
                        die();
                    }
                }
                break;
            case 26:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // stats[3] 1 sets cursor and dialog from stats 5 and 7; any other value resets
                    // the counters.
                    if (stats[3] == 1) {
                        GameEngine.setCursor(stats[5]);
                        GameEngine.setDialogTimer(stats[7]);
                    } else {
                        GameEngine.onDelayElapsed();
                    }
                    die();
                }
                break;
            case 27:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    die();
                }
                break;
            case 28:
            case 30:
                // The linked object is passed to mount exactly as the lookup returned it, with no
                // null check here.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    {
                        Actor _clip =
                                GameEngine.findEntityById(stats[14]);
                        GameEngine.player.mount(_clip);
                    }
                    die();
                }
                break;
            case 32:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // Starts a timed mode from stats 8, 14 and 5 with an effect at the player's
                    // tile position, then removes the trigger.
                    GameEngine.player.setState(80);
                    GameEngine.startSpawnBatch(3,
                            GameEngine.toScreenX(GameEngine.player.posX),
                            GameEngine.toScreenY(GameEngine.player.posY));
                    PlayerCharacter.initTimed(stats[8],
                            stats[14], stats[5]);
                    die();
                }
                break;
            case 29:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    GameEngine.player.setState(69);
                    die();
                }
                break;
            case 31:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // Set one flag bit on the linked object
                    Actor _flagTarget =
                            GameEngine.findEntityById(stats[14]);
                    // Maps stats[10] 1 to 4 onto bits 1, 2, 4 and 8 of the target's stats[4];
                    // other values set nothing. The trigger stays alive, and repeating the OR has
                    // no further effect.
                    if (stats[10] == 1) {
                        _flagTarget.stats[4] |= 1;
                        break;
                    }
                    if (stats[10] == 2) {
                        _flagTarget.stats[4] |= 2;
                        break;
                    }
                    if (stats[10] == 3) {
                        _flagTarget.stats[4] |= 4;
                        break;
                    }
                    if (stats[10] == 4) {
                        _flagTarget.stats[4] |= 8;
                    }
                }
                break;
            case 33:
                // Claim moves the linked object 5120 (20 pixels in fixed point) to one side,
                // depending on isOnSameSide, and records it as carried. Release places it at the
                // player and puts the player in state 17.
                if (GameEngine.overlapsBoxes(GameEngine.player.bounds,
                        hitBox) &&
                        GameEngine.player.partner == null) {
                    Actor _carried =
                            GameEngine.findEntityById(stats[14]);
                    if (_carried != null) {
                        _carried.posX +=
                                GameEngine.player.isFacingLeft() ?
                                        -5120 : 5120;
                        GameEngine.player.carried = _carried;
                        GameEngine.player.partner = this;
                        GameEngine.player.setState(14);
                    }
                    break;
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.overlapsBoxes(GameEngine.player.hitBox,
                                hitBox)) {
                    GameEngine.player.carried.place(GameEngine.player.posX,
                            GameEngine.player.posY,
                            false);
                    GameEngine.player.partner = null;
                    GameEngine.player.carried = null;
                    GameEngine.player.setState(17);
                }
                break;
            case 34:
                // Claim puts the player in state 83; release, when the hitBox no longer overlaps,
                // returns it to state 1.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox) &&
                        GameEngine.player.partner == null) {
                    GameEngine.player.partner = this;
                    GameEngine.player.setState(83);
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.boxesOverlap(GameEngine.player.hitBox,
                                hitBox)) {
                    GameEngine.player.partner = null;
                    GameEngine.player.setState(1);
                }
                break;
            case 35:
                // Claims a free player but never releases it here.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    if (GameEngine.player.partner == null) {
                        GameEngine.player.partner = this;
                    }
                }
                break;
            case 36:
                if (GameEngine.boxesOverlap(GameEngine.player.bounds,
                        hitBox)) {
                    // Removes the HUD object linked by stats[14] when canStartMode allows it; the
                    // trigger itself is not removed.
                    if (GameEngine.player.canStartMode()) {
                        Actor _hudTarget =
                                GameEngine.findHudObject(stats[14]);
                        if (_hudTarget != null) {
                            _hudTarget.die();
                        }
                    }
                }
                break;
        }
    }

    /*
     * Models one game object whose position and velocity are fixed-point with 8 fractional bits
     * (positions are shifted by 8 or passed through fromFixed to get pixels), plus a per-type stats
     * array and links to partner, attached and owner actors. The spawn helpers build a short parameter
     * record (type, -1, pixel x, pixel y, direction, …) and hand it to spawn. Drawing flows draw →
     * drawFull → updateRider, which renders the partner at this actor's draw position. The damage
     * handlers subtract from a type-specific stats slot and then choose a reaction state through
     * type-specific setters. Static fields hold shared state: the timer value, the overlay-tile
     * rectangle and the draw order list.
     */
    int posZ;
    int elevation;
    int kind2;
    /**
     * Head of a singly linked list of waypoints, consumed from the front by advancePath.
     */
    /**
     * Head of a linked list of nodes; moveTrail shifts every node by the platform's displacement
     * so the list moves with its rider.
     */
    public PathNode path;
    Actor attached;
    /**
     * Set by spawnVehicle when linkOwner is true; takeCollisionDamage clears it on the released
     * partner.
     */
    /**
     * followLeader copies its position in state 2.
     */
    /**
     * `target` is reassigned to the player on every active frame of `updateBehavior`, so any other
     * value set elsewhere only lasts until then.
     */
    Actor owner;
    /**
     * Indices into GameEngine.shakeStep; only the first activeCount entries are drawn.
     */
    /**
     * While true, takeHealthDamage ignores every hit; it is set only by a hit that leaves health
     * above zero.
     */
    static boolean hitFlashActive;

    /**
     * Spawns a type-9 actor with the given position, direction and target. On success it is stored
     * in attached, with stats[7] set to 3. If spawn returns null, attached is left unchanged and
     * false is returned.
     */
    private boolean spawnAttached(int direction, int targetX, int targetY, int x, int y) {
        short[] params = new short[]{9, -1, (short) x, (short) y, (short) direction, 0, 100, 50, 50, 0, (short) targetX, (short) targetY, 0, 0, 0};
        Actor spawned = spawn(9, params);
        if (spawned != null) {
            this.attached = spawned;
            this.attached.stats[7] = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the first GameEngine.shakeOffset entries of shakeStep for type-33 actors that pass
     * isActive2. Any such actor with screenX of -80 or more, or with flag 4, returns false at once.
     * The result is true only if at least one qualifying actor exists and all of them are left of
     * -80 without flag 4. With no qualifying actor, the result is false.
     */
    public static boolean hasBlockingVehicle() {
        boolean found = false;

        for (int index = 0; index < GameEngine.hudCount; ++index) {
            Actor actor = GameEngine.hudItems[index];
            if (actor.type == 33 && actor.isActive2()) {
                if (actor.screenX >= -80 || actor.hasFlag(4)) {
                    return false;
                }

                found = true;
            }
        }

        return found;
    }

    // Steps toward the target by the given fixed-point speed; true once the target is reached.
    private boolean moveToward2(int targetX, int targetY, int speed) {
        if (this.posX == targetX && this.posY == targetY) {
            return true;
        } else {
            // The trig values are multiplied by speed and shifted right by 8 to bring the product
            // back into position units. Both axes move along the same angle, so the step length
            // stays close to speed.
            int angle = MathUtil.atan2(targetX - this.posX, targetY - this.posY);
            this.velX = MathUtil.cos(angle) * speed >> 8;
            this.velY = MathUtil.sin(angle) * speed >> 8;
            this.posX += this.velX;
            this.posY += this.velY;
            this.velX = 0;
            this.velY = 0;
            // Snaps to the target once both remaining pixel gaps are within one step, so the actor
            // does not oscillate around it. Example: speed 512 gives a tolerance of 2; a remaining
            // gap of -384 shifts to -2, whose absolute value 2 passes.
            int tolerance = speed >> 8;
            if (MathUtil.abs(this.posX - targetX >> 8) <= tolerance && MathUtil.abs(this.posY - targetY >> 8) <= tolerance) {
                this.posX = targetX;
                this.posY = targetY;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only delegates to drawFull; there is no band clipping here, unlike drawFullScreen.
     */
    private void draw(Graphics g) {
        drawFull(g);
    }

    // Draws the actor once clipped to the top band and once clipped to the bottom band.
    private void drawFullScreen(Graphics g) {
        MathUtil.clipRect(g, 0, 0, 800, GameEngine.player.topBandHeight);
        drawFull(g);
        MathUtil.setClip(g, 0, GameEngine.player.bottomBandY, 800, 480 - GameEngine.player.bottomBandY);
        drawFull(g);
        // Restores the full 800×480 clip so that later drawing is not confined to the bottom band.
        g.setClip(0, 0, 800, 480);
    }

    /**
     * Does nothing unless GameEngine.canSpawn is set. The existing effect is kept if it already
     * shows hud2[7]; otherwise a new one is created at the actor's draw position.
     */
    public static void updateEffect(Actor actor) {
        if (GameEngine.canSpawn) {
            if (actor.effect == null || actor.effect.currentFrame() != GameEngine.spritePool[7]) {
                actor.effect = new SoundManager(GameEngine.spritePool[7], actor.screenX, actor.screenY);
            }

            switch (actor.type) {
                case 27:
                    // Type-27 actors pick their effect track from GameEngine.randomInt(0, 1).
                    actor.effect.switchTrack(GameEngine.randomRange(0, 1) + 0, 1);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Mode 0 accepts only tile type 2 and records it in stats[13] for type-2 actors. Mode 1
     * accepts tile type 2 at any height, or tile type 3 only while posZ is below 7680; because &&
     * binds before ||, the height test applies to type 3 alone. Any other mode returns false.
     */
    private boolean testTile(int mode, int cellX, int cellY) {
        switch (mode) {
            case 0:
                if (GameEngine.getTile(cellX, cellY) == 2) {
                    if (this.type == 2) {
                        this.stats[13] = 2;
                    }

                    return true;
                }
                break;
            case 1:
                if (GameEngine.getTile(cellX, cellY) == 2 || GameEngine.getTile(cellX, cellY) == 3 && this.posZ < 7680) {
                    this.stats[13] = GameEngine.getTile(cellX, cellY);
                    this.state = 2;
                    if (this.stats[3] == 0) {
                        // The addition happens before the shift, so the pixel value is converted
                        // as a whole. Example: cellY 3 with random 10 gives 130 px, which is
                        // 33280.
                        this.posY = cellY * 40 + MathUtil.randomRange(0, 40) << 8;
                        this.posY += this.stats[12];
                    } else if (this.stats[4] == 0) {
                        this.posX = cellX * 40 + MathUtil.randomRange(0, 40) << 8;
                    } else if (this.stats[3] != 0 && this.stats[4] != 0) {
                        // With both slopes nonzero, a random X is picked in the cell and Y is
                        // placed on the line through (stats[5], stats[6]) with slope
                        // stats[4]/stats[3]. Example: stats[5]=100 px, pixelX 130, stats[4]=1,
                        // stats[3]=2 gives offsetY 15, so posY = stats[6]+3840. The division
                        // truncates.
                        int pixelX = cellX * 40 + MathUtil.randomRange(0, 40);
                        int offsetY = (pixelX - (this.stats[5] >> 8)) * this.stats[4] / this.stats[3];
                        this.posX = pixelX << 8;
                        this.posY = this.stats[6] + (offsetY << 8);
                    }

                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Acts only when the partner is type 33 or type 1. Normally the partner takes this actor's
     * draw position and elevation before it renders. A type-0 actor in state 68, paired with a
     * type-1 partner whose stats[3] is 3, skips that copying. The partner is still positioned and
     * rendered in every case.
     */
    private void updateRider(Graphics g) {
        if (this.partner != null && (this.partner.type == 33 || this.partner.type == 1)) {
            boolean follow;
            switch (this.type) {
                case 0:
                    if (this.partner.type == 33 && !this.partner.isDead2()) {
                        this.partner.currentFrame().selectPalette(0);
                    }

                    if (this.partner.type == 1 && this.partner.stats[3] == 3 && this.state == 68) {
                        follow = false;
                        break;
                    }
                    follow = true;
                    break;
                case 27:
                    this.partner.currentFrame().selectPalette(0);
                    follow = true;
                    break;
                default:
                    follow = true;
                    break;
            }

            if (follow) {
                // A type-1 partner is paused by isSolid only when its stats[3] is 3; other
                // partners always are.
                if (this.partner.type != 1 || this.partner.stats[3] == 3) {
                    this.partner.setPaused(this.isFacingLeft());
                }

                this.partner.selectPalette(this.getRange());
                this.partner.currentFrame().setPalette(this.partner.kind2);
                this.partner.screenX = this.screenX;
                this.partner.screenY = this.screenY;
                this.partner.elevation = this.elevation;
                this.partner.restorePos();
            }

            // Runs whether or not follow was set, so the partner is drawn from whatever screenX,
            // screenY and elevation it holds.
            this.partner.animator.setPosition(this.partner.screenX, this.partner.screenY + this.partner.elevation);
            this.partner.drawShadow(g);
            this.partner.animator.draw();
            this.partner.drawAttachments();
            if (this.partner.type == 1) {
                this.partner.drawExtras(g);
            }
        }

    }

    /**
     * The offset of module 0 in the current track is mirrored on X for flipped actors and on Y
     * when flag bit 2 is set. It is then added to the pixel position, and the frame is queued with
     * the actor's flags.
     */
    public static void drawActorsInRange(int minLayer, int maxLayer, int queue) {
        for (int index = 0; index < activeCount; ++index) {
            Actor actor = GameEngine.hudItems[activeIndices[index]];
            if (actor.layer >= minLayer && actor.layer < maxLayer && actor.animator != null) {
                SpriteSheet sprite = actor.animator.currentFrame();
                int track = actor.animator.getTrackIndex();
                int offsetX = sprite.getOffsetX(track, 0);
                int offsetY = sprite.getOffsetY(track, 0);
                if (actor.isFacingLeft()) {
                    offsetX = -offsetX;
                }

                if ((actor.flags & 2) != 0) {
                    offsetY = -offsetY;
                }

                sprite.setPalette(actor.kind2);
                SoundManager.drawFrame(queue, actor.animator.currentFrame(), actor.animator.getNote(), offsetX + MathUtil.fromFixed(actor.posX), offsetY + MathUtil.fromFixed(actor.posY), actor.flags);
            }
        }

    }

    // A missing actor counts as dead; otherwise the health slot depends on the type.
    static boolean isDefeated(Actor actor) {
        if (actor == null) {
            return true;
        } else {
            // Types 31, 30, 26 and 27 read stats[1] and type 22 reads stats[2]; any other type
            // never reports dead here.
            if (actor.type == 31) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 30) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 26) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 27) {
                if (actor.stats[1] <= 0) {
                    return true;
                }
            } else if (actor.type == 22) {
                if (actor.stats[2] <= 0) {
                    return true;
                }
            }

            return false;
        }
    }

    public static Actor spawnAtPixel(int x, int y, int direction) {
        // x and y are fixed-point values and are converted to pixels with fromFixed before they go
        // into the record.
        short[] params = new short[]{15, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) direction, 0, 20, 1, -1};
        return spawn(15, params);
    }

    private void drawFull(Graphics g) {
        this.updateRider(g);
        GameEngine.player.preDraw();
        // While a fade runs and itemCounter is zero, the actor's own animator is not rendered. If
        // no cutscene is active, the menu indicator is drawn in its place.
        if (GameEngine.player.fadeTimer > 0 && itemCounter == 0) {
            GameEngine.drawActorFrame(g, this, GameEngine.tileCache, 1711276032, GameEngine.ringHead, GameEngine.ringHead, GameEngine.ringSize, GameEngine.player.fadeTimer);
            if (GameEngine.currentScreen == null) {
                if (GameEngine.player.indicator == null) {
                    // The indicator is created once, and its sprite is only swapped when it no
                    // longer shows hud2[4].
                    GameEngine.player.indicator = new SoundManager(GameEngine.spritePool[4], this.screenX, this.screenY);
                } else if (GameEngine.player.indicator.currentFrame() != GameEngine.spritePool[4]) {
                    GameEngine.player.indicator.setSprite(GameEngine.spritePool[4]);
                }

                GameEngine.player.indicator.switchTrack(86, -1);
                GameEngine.player.indicator.setPosition(GameEngine.player.screenX, GameEngine.player.screenY);
                GameEngine.player.indicator.draw();
            }
        } else {
            this.animator.currentFrame().setPalette(this.kind2);
            // When the menu partner is type 36, this actor is drawn at that partner's draw
            // position.
            if (GameEngine.player.partner != null && GameEngine.player.partner.type == 36) {
                GameEngine.player.partner.saveTilePosX();
                this.screenX = GameEngine.player.partner.screenX;
                this.screenY = GameEngine.player.partner.screenY;
            }

            this.animator.setPosition(this.screenX, this.screenY + this.elevation);
            this.drawShadow(g);
            // blinks while the player is invulnerable
            if (GameEngine.player.invulnerableTimer > 0) {
                // Rendering is skipped when frameCounter % 4 is 2 or 3, unless noBlink is set,
                // which gives two shown and two hidden frames.
                if (!(MathUtil.frameCount % 4 >= 2 && !GameEngine.inMenu)) {
                    this.animator.draw();
                }
            } else {
                this.animator.draw();
            }
        }

        GameEngine.player.postDraw();
        // Gauge frame = lastFrame × (total − stats[11]) / total. Example: track length 11 gives
        // lastFrame 10; with total 200 and stats[11] 50, the result is 10×150/200 = 7.
        if (!GameEngine.player.isBlockedByMount2() && this.state == 26 && this.effect != null && this.effect.currentFrame() == GameEngine.spritePool[4]) {
            int lastFrame = this.effect.getTrackLength() - 1;
            int total = Tables.stageParams[GameEngine.player.getSlotType() * 6 + 3];
            int filled = lastFrame * (total - this.stats[11]) / total;
            this.effect.currentFrame().drawAnimFrame(g, 147, 0, this.screenX, this.screenY, 0);
            this.effect.currentFrame().drawAnimFrame(g, 146, filled, this.screenX, this.screenY, 0);
        }

        // With current anim 1, the rider is drawn a second time after the actor, so it appears on
        // top.
        if (GameEngine.player.getTileX() == 1 || GameEngine.player.getTileX() == 1) {
            this.updateRider(g);
        }

        // The aura follows the actor only in states 22, 23 and 1.
        if (GameEngine.player.auraAnim != null && (this.state == 22 || this.state == 23 || this.state == 1)) {
            GameEngine.player.auraAnim.setPosition(this.screenX, this.screenY);
            GameEngine.player.auraAnim.draw();
        }

        GameEngine.player.drawCursor(g);
        GameEngine.player.drawFlash(this.screenX, this.screenY, g);
        if (this.state == 79) {
            PlayerCharacter.drawTimerBar(g);
        }

        if ((this.state == 89 || this.state == 91) && GameEngine.currentScreen == null && GameEngine.player.hintVisible) {
            PlayerCharacter.drawSlider(g);
        }

    }

    /**
     * Converts the fixed-point rectangle to 40-pixel tile indices and clamps them to the layer-1
     * map. It then paints every layer-1 tile in that range except value 255, offset by the camera
     * position in dataBuffer[0] and dataBuffer[1].
     */
    static void drawOverlayTiles(Graphics g) {
        if (dirtyB) {
            if (GameEngine.debugShowRect) {
                MathUtil.drawRect(g, MathUtil.fromFixed(flagsB[0] - GameEngine.cameraBounds[0]), MathUtil.fromFixed(flagsB[1] - GameEngine.cameraBounds[1]) + 1, MathUtil.fromFixed(flagsB[2] - flagsB[0]), MathUtil.fromFixed(flagsB[3] - flagsB[1]));
            }
            int left = (flagsB[0] >> 8) / 40;
            int top = (flagsB[1] >> 8) / 40;
            int right = (flagsB[2] >> 8) / 40;
            int bottom = (flagsB[3] >> 8) / 40;
            int mapWidth = SoundManager.getMapWidth(1);
            int mapHeight = SoundManager.getMapHeight(1);
            left = GameEngine.clampValue(left, 0, mapWidth - 1);
            right = GameEngine.clampValue(right, 0, mapWidth - 1);
            top = GameEngine.clampValue(top, 0, mapHeight - 1);

            // The loop reuses top as the row counter, and bottom is clamped in the loop
            // initializer.
            for (bottom = GameEngine.clampValue(bottom, 0, mapHeight - 1); top <= bottom; ++top) {
                for (int column = left; column <= right; ++column) {
                    int tile = SoundManager.getTile(1, column, top);
                    if (tile != 255) {
                        int screenX = column * 40 - MathUtil.fromFixed(GameEngine.cameraBounds[0]);
                        int screenY = top * 40 - MathUtil.fromFixed(GameEngine.cameraBounds[1]);
                        int tileFlags = SoundManager.getTileFlags(1, column, top);
                        // Tiles with flag bit 1 or 2 are shifted by one tile size on that axis
                        // before paintTile receives the flags.
                        int shiftX = (tileFlags & 1) != 0 ? 0 + 40 : 0;
                        int shiftY = (tileFlags & 2) != 0 ? 0 + 40 : 0;

                        GameEngine.tileLayers[1].paintFrame(g, tile, shiftX + screenX, screenY + shiftY, tileFlags);
                    }
                }
            }
        }

    }

    // Shows the remaining time as mm:ss:hundredths.
    public static void drawGuide(Graphics g) {
        if (cooldown <= 0) {
            cooldown = 0;
        } else {
            GameEngine.fontLayers[7].setPalette(0);
            // Example: cooldown 75230 gives 75 s, so minutes "01:"; 75 % 60 = 15 gives "01:15:";
            // 7523 % 100 = 23 gives "01:15:23".
            int seconds = cooldown / 1000;
            int minutes = seconds / 60;
            String text;
            if (minutes <= 0) {
                text = (new StringBuffer()).append("00").append(':').toString();
            } else if (minutes < 10) {
                text = (new StringBuffer()).append("0").append(Integer.toString(minutes)).append(':').toString();
            } else {
                // Ten or more minutes are printed unpadded, so the field can be wider than two
                // digits.
                text = (new StringBuffer()).append(Integer.toString(minutes)).append(':').toString();
            }

            int secondPart = seconds % 60;
            if (secondPart <= 0) {
                text = (new StringBuffer()).append(text).append("00").append(':').toString();
            } else if (secondPart < 10) {
                text = (new StringBuffer()).append(text).append("0").append(Integer.toString(secondPart)).append(':').toString();
            } else {
                text = (new StringBuffer()).append(text).append(Integer.toString(secondPart)).append(':').toString();
            }

            int hundredths = cooldown / 10 % 100;
            if (hundredths <= 0) {
                text = (new StringBuffer()).append(text).append("00").toString();
            } else if (hundredths < 10) {
                text = (new StringBuffer()).append(text).append("0").append(Integer.toString(hundredths)).toString();
            } else {
                text = (new StringBuffer()).append(text).append(Integer.toString(hundredths)).toString();
            }

            // The backing box at 368, 20 (110×30) is filled before the text is drawn at 370, 20.
            MathUtil.setColor(2130706432);
            MathUtil.fillRect(g, 368, 20, 110, 30);
            GameEngine.fontLayers[6].setPalette(2);
            GameEngine.fontLayers[6].drawString(g, text, 370, 20, 20);
        }

    }

    // Returns 0 while moving, 1 while waiting at a node and 2 when the route has ended.
    public int followRoute(int speed, int waitTime) {
        if (this.path == null) {
            return 2;
        } else if (this.moveToward2(this.path.x, this.path.y, speed)) {
            // The call that arrives returns 1 until isWaitOver(waitTime) holds. Only then is the
            // node marked visited and the next node looked up by nextId; if none is found, the
            // result is 2.
            if (!this.path.isWaitOver(waitTime)) {
                return 1;
            } else {
                this.path.markVisited();
                this.path = findEntryById(this.path.nextIndex);
                return this.path == null ? 2 : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Adds 40 to the score for type 31 and 50 otherwise, increments sprites[0], plays sound 35 and
     * spawns an effect at x, y.
     */
    public void attackAt(int x, int y) {
        if (this.type == 31) {
            GameEngine.levelFlags += 40;
        } else {
            GameEngine.levelFlags += 50;
        }

        ++GameEngine.counters[0];
        GameEngine.playSound(35);
        createSpawn(x, y, GameEngine.indexOfTypeId(3), 67);
    }

    /**
     * Source 2 is ignored. The first hit on a mode-6 actor with stats[5] zero only sets input
     * ready and stats[5]. A carrying actor loses stats[3] instead of health. In state 16 damage is
     * cut to a fifth in integer math (12 becomes 2).
     */
    public void takeMeleeDamage(int damage, int source) {
        if (source != 2) {
            if (this.isMode6() && this.stats[5] == 0) {
                this.spawnArcEffect(true);
                this.stats[5] = 1;
            } else {
                if (this.isCarrying()) {
                    this.stats[3] -= damage;
                    this.stats[35] = 1;
                } else {
                    if (this.state == 16) {
                        damage /= 5;
                    }

                    this.stats[1] -= damage;
                    this.stats[5] = 1;
                }

                // Reacts only if the actor can interact, is alive and is not carrying. Source 13,
                // or a stuck count with no partner, gives state 22 and resets the counter;
                // otherwise it takes state 19.
                if (this.canInteract() && this.stats[1] > 0 && !this.isCarrying()) {
                    this.trackStuck();
                    if (this.partner == null && (source == 13 || this.isStuck())) {
                        this.applyActionState(22);
                        this.resetStuckCounter();
                    } else {
                        if (source == 15) {
                            playEffect(2);
                        }

                        this.applyActionState(19);
                        if (this.partner == null) {
                            // 768 is 3 pixels per step, pushed opposite to the facing direction.
                            this.velX = this.isFacingLeft() ? 768 : -768;
                        }
                    }
                }

            }
        }
    }

    public void takeRangedDamage(int damage, int source) {
        if (source != 2) {
            // A special actor hit by source 5 only gets stats[4] set. Special actors never enter
            // state 13.
            if (this.isShielded() && source == 5) {
                this.stats[4] = 1;
            } else {
                this.stats[1] -= damage;
                this.stats[4] = 1;
                if (this.isNotGuarding() && this.stats[1] > 0) {
                    this.trackStuck();
                    if (this.partner == null && (source == 13 || this.isStuck())) {
                        this.applySecondaryState(15);
                        this.resetStuckCounter();
                    } else {
                        if (source == 15) {
                            playEffect(2);
                        }

                        if (!this.isShielded()) {
                            this.applySecondaryState(13);
                            if (this.partner == null) {
                                this.velX = this.isFacingLeft() ? 768 : -768;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Acts only when isReadyToAttack. Velocity is computed after moveBy and setRangedState from
     * posX and posY as they stand then, and spread over getStepCount steps; for example, 2560
     * units over 10 steps is 256 per step.
     */
    public void pullTo(int x, int y) {
        if (this.isGrabbable()) {
            this.setPosition(x, y);
            this.applySecondaryState(17);
            this.velX = (x - this.posX) / this.getStepCount();
            this.velY = (y - this.posY) / this.getStepCount();
        }
    }

    /**
     * State 12 takes no damage but still sets stats[4] and can still react.
     */
    public void takeCollisionDamage(int damage, int source) {
        int applied;
        if (this.state == 12) {
            applied = 0;
        } else {
            applied = damage;
        }

        this.stats[1] -= applied;
        this.stats[4] = 1;
        // The partner is released at 2560 (10 pixels per step) in the direction of this actor's
        // velX sign, put in state 2 and unlinked both ways, and this actor enters state 26.
        if (this.isSkillTwo()) {
            this.partner.owner = null;
            this.partner.velX = this.velX < 0 ? -2560 : 2560;
            this.partner.state = 2;
            this.partner = null;
            this.applyAttackState(26);
        } else if (this.canHit() && this.stats[1] > 0) {
            this.countRapidHits();
            // Source 13 or a ready combo gives state 17 and resets the hit count; any other hit
            // gives state 15 with knockback.
            if (source != 13 && !this.isComboReady()) {
                this.applyAttackState(15);
                this.velX = this.isFacingLeft() ? 768 : -768;
            } else {
                this.applyAttackState(17);
                this.resetHitCount();
            }
        }

    }

    /**
     * Same as startDragMove, but gated by isIdleFree and entering state 18.
     */
    public void dragTo(int x, int y) {
        if (this.isIdleFree()) {
            this.setPosition(x, y);
            this.applyAttackState(18);
            this.velX = (x - this.posX) / this.getStepCount();
            this.velY = (y - this.posY) / this.getStepCount();
        }
    }

    public Actor spawnProjectile(int x, int y) {
        // Type-5 record with direction 0; the new actor's owner is not set.
        short[] params = new short[]{5, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), 0, 0, 20};
        return spawn(5, params);
    }

    /**
     * Checks neither source nor state; a surviving actor enters state 10 with 3-pixel knockback.
     */
    public void takeBlastDamage(int damage, int source) {
        this.stats[1] -= damage;
        if (this.stats[1] > 0) {
            this.applySpecialState(10);
            this.velX = this.isFacingLeft() ? 768 : -768;
        }

    }

    /**
     * Ignored while hitFlashActive is set. Every hit plays sound 9, and a hit that leaves stats[2]
     * above zero starts the flash by saving and then filling the current frames. The phase check
     * runs even when health has reached zero.
     */
    public void takeHealthDamage(int damage, int source) {
        if (!hitFlashActive) {
            this.stats[2] -= damage;
            GameEngine.playSound(9);
            if (this.stats[2] > 0) {
                hitFlashActive = true;
                saveFrames(this.currentFrame());
                fillFrames(this.currentFrame());
            }

            // switch phase once health drops below the phase threshold
            if (GameEngine.hasSoundFlag()) {
                // Example: stats[3] = 300 puts the first-phase threshold at 210 and the second at
                // 60; multiplying before dividing keeps the integer result exact.
                if (this.isPhaseNone() && this.stats[2] <= this.stats[3] * 70 / 100) {
                    this.applyPlayerState(18);
                } else if (this.isPhaseOne() && this.stats[2] <= this.stats[3] * 20 / 100) {
                    this.applyPlayerState(18);
                }
            }

        }
    }

    public Actor spawnVehicle(int x, int y, int variant, int direction, boolean linkOwner) {
        // Type-33 record with the variant at index 9 and the direction at index 4; linkOwner
        // records this actor as the new actor's owner.
        short[] params = new short[]{33, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) direction, 0, 0, 20, 100, (short) variant, -1, 0};
        Actor vehicle = spawn(33, params);
        if (linkOwner) {
            vehicle.owner = this;
        }

        return vehicle;
    }

    /*
     * Builds level actors from packed short records and applies hits to them. The loader reads a
     * record's type, group id and start position, then a per-type branch sizes the stats array and
     * copies record fields into stats, flags, layer and state. After that branch, types below 100 get
     * a Sprite3 animator chosen from GameEngine tables. Some types also publish themselves into
     * GameEngine static fields or into the shared entityPool, so load order decides which actor those
     * fields end up holding. The hit method takes damage off a stats slot and moves the actor into a
     * recoil or partnered action state.
     */
  int phase;

    /**
     * Vertical offset shared with the mount partner. setupMount sets it to -80 or -60 on both
     * actors, and dismount moves it back toward zero by 5 per frame.
     */
  int offsetY2;
  /**
   * Next free slot in entityPool; the loader's case 102 is the only shown code that advances it.
   */
  public static int entityCount = 0;
    
    /**
     * Filled from index 0 with no gaps: findEntryById and linkEntries stop at the first null slot,
     * so a null in the middle hides every entry after it.
     */
  public static PathNode[] entityPool = new PathNode[1000];


  /**
   * Loads this actor from one record. data[1] holds the group id, data[2] and data[3] hold the
   * start position, and the layout from data[4] onward depends on type, so the record must be long
   * enough for the highest index its type reads (type 30 reads data[20]). Unknown types leave the
   * actor with type -1. A failure while building the sprite is logged and not rethrown, so the
   * actor can still exist with no animator.
   */
  public void initFromData(int type, short[] data) {
    int animParam = -1;
    short animId = 0;
    int spriteId = -1;
    this.type = type;
    this.groupId = data[1];

    // Level 3 stores the start position as unsigned 16-bit values.
    if (GameEngine.levelIndex != 3) {

      // Signed load: a short such as -2 stays negative and gives -512 after the shift.
      this.posX = data[2] << 8;
      this.posY = data[3] << 8;
    } else {

      if (data[2] < 0) {
        // Addition binds tighter than the shift, so -2 becomes 65534 before shifting, giving
        // 16776704 instead of a negative position.
        this.posX = data[2] + 65536 << 8;
      } else {
        this.posX = data[2] << 8;
      }  if (data[3] < 0) {
        this.posY = data[3] + 65536 << 8;
      } else {
        this.posY = data[3] << 8;
      }
    }  saveTilePosX();

    // Each case fills only the slots its type uses; slots it skips stay 0 because the array is
    // newly allocated.
    switch (this.type) {
      case 0:
        this.stats = new int[17];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];

        int value = data[7];

        // Difficulty 0 doubles the record value and difficulty 2 halves it by shifting, which
        // rounds down (7 becomes 3); any other difficulty keeps it.
        if (GameEngine.difficulty == 0) {
          value = data[7] * 2;
        } else if (GameEngine.difficulty == 2) {
          value = data[7] >> 1;
        }
        // The scaled value goes into both slots, so both start out equal.
        this.stats[1] = value;
        this.stats[2] = value;
        this.stats[5] = 100;
        this.stats[6] = this.stats[5];
        this.stats[12] = data[8];
        this.stats[16] = 1;
        this.phase = 12800;
        this.state = 0;
        break;
      case 1:
        // 35 entries, though the type's own code uses 0..8: the zone (type 10) reads
        // stats[9], [14] and [34] of every type 1 actor in the list.
        this.stats = new int[35];
        this.stats[0] = animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.kind2 = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        // stats[5] takes data[11] before the data[10] == 3 check below overwrites stats[4] with
        // 50, so stats[5] keeps the record value.
        this.stats[5] = this.stats[4];
        this.stats[6] = 100;
        this.stats[8] = ScriptRunner.findScriptGroup(this.groupId);
        setStateOnly(0);
        // The same data[10] == 3 condition sets both offsetY2 and stats[4].
        if (data[10] == 3)
          this.offsetY2 = -60;
        if (data[10] == 3) {
          this.stats[4] = 50;
        }
        break;
      case 2:
        this.stats = new int[23];
        this.stats[0] = data[0];
        this.stats[1] = data[2];
        this.stats[2] = data[3];
        // These two slots use the same 8-bit fixed point as posX and posY, unlike stats[1] and
        // stats[2], which keep the raw record coordinates.
        this.stats[3] = data[4] << 8;
        this.stats[4] = data[5] << 8;
        this.stats[7] = 178;
        this.stats[14] = data[8];
        this.stats[19] = data[9];
        this.stats[20] = data[10];
        this.phase = data[6];
        this.layer = data[7];
        // OR keeps any flag bits already set instead of replacing them the way the other cases do.
        this.flags |= 0x10008;
        this.state = 0;
        break;
      case 13:
        this.stats = new int[4];
        this.stats[0] = data[4];
        this.stats[1] = animId = data[5];
        this.flags = data[6];
        this.flags |= 0x10000;
        this.layer = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[2];
        // stats[0] indexes GameEngine.typeIds, so the record value must be a valid index there;
        // the result overrides the default sprite lookup done after the switch.
        spriteId = GameEngine.typeIds[this.stats[0]];
        break;
      case 28:
        this.stats = new int[6];
        this.stats[0] = animId = data[4];
        this.flags = data[5];
        this.layer = data[6];

        // Flag bit 0x20 always brings bit 0x10 with it.
        if ((this.flags & 0x20) != 0) this.flags |= 0x10;
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        this.stats[5] = data[11];
        // Sub-kinds 2 and 3 start in state 2; every other sub-kind starts in state 0.
        if (this.stats[1] == 2 || this.stats[1] == 3) {
          this.state = 2;
        } else {
          this.state = 0; }
        break;
      case 39:
        this.stats = new int[5];
        animId = data[4];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[0] = data[5];
        this.stats[1] = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        break;
      case 10:
        this.stats = new int[14];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[4] = data[8];
        this.stats[5] = data[9];
        this.stats[7] = data[10];
        this.stats[10] = data[11];
        // The record value is scaled by 1000, so 3 becomes 3000.
        this.stats[11] = data[12] * 1000;
        this.stats[12] = 0;
        this.stats[13] = data[13];

        this.flags = data[4];
        // Only 0 and 1 are mapped; any other stats[5] leaves state at its current value.
        if (this.stats[5] == 0) {
          this.state = 0;
        } else if (this.stats[5] == 1) {
          this.state = 3;
        }
        animId = 0;
        spriteId = 4;
        this.layer = 100;
        break;
      case 19:
        this.stats = new int[6];


        this.stats[1] = animId = data[5];

        this.stats[4] = data[8];
        // Record values inside idMap's range are translated through it, and larger ones are used
        // directly as the sprite id, which also goes into stats[0].
        if (data[4] < GameEngine.typeMapB.length) {
          spriteId = this.stats[0] = GameEngine.typeMapB[data[4]];
        } else {
          spriteId = this.stats[0] = data[4];
        }  this.flags = data[6];
        this.layer = data[7];
        // Sprite 24 resets state and sets GameEngine.lives to 0 as soon as it is loaded.
        if (spriteId == 24) {
          this.state = 0;
          GameEngine.backgroundAlpha = 0;
        }
        break;
      case 20:
        this.stats = new int[15];
        animId = (short)(this.stats[1] = data[5]);
        this.stats[0] = data[14];
        this.stats[2] = data[6];
        this.stats[3] = data[15];
        this.layer = data[7];
        this.flags = data[4];
        this.stats[4] = data[8];
        this.stats[5] = data[9];
        this.stats[6] = data[10];
        this.stats[7] = data[11];
        this.stats[8] = data[12];
        this.stats[9] = data[13];
        this.stats[10] = data[16];
        break;
      case 31:
        this.stats = new int[28];
        // Slot 0 holds the script group found for this actor's group id, and slot 2 starts as a
        // copy of slot 1.
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[5] = 1;
        this.stats[6] = data[9];
        this.stats[7] = data[10];
        this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[12] = data[14];
        this.kind2 = data[15];
        this.stats[17] = data[16];
        this.stats[14] = data[17];
        this.stats[21] = data[18];
        this.stats[23] = data[19];

        // Both calls come after every slot is filled, so whatever they read from stats is already
        // loaded.
        sendCommandG(this.stats[9]);
        applySecondaryState(0);
        break;
      case 32:
        this.stats = new int[8];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        this.stats[5] = data[11];
        this.stats[6] = data[12];
        this.stats[7] = data[13];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        break;
      case 30:
        this.stats = new int[36];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[6] = 1;
        this.stats[7] = data[10];
        this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[21] = data[14];
        this.kind2 = data[15];
        this.stats[24] = data[16];
        this.stats[25] = data[17];
        this.stats[26] = data[18];
        this.stats[12] = data[19];
        this.stats[30] = data[20];

        // Runs after stats is filled, then applyActionState(0) sets the starting action.
        setPose(this.stats[10]);
        applyActionState(0);
        break;
      case 103:
        this.stats = new int[4];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[3] = data[8];
        this.stats[2] = data[7];
        this.flags = data[4];
        // At least 80% of the 800x480 screen in either dimension.
        if (this.stats[2] >= 80 * 800 / 100 || this.stats[3] >= 80 * 480 / 100) {
          // With the fixed 800x480 sizes this means stats[2] of 640 or more, or stats[3] of 384 or
          // more.
          this.flags |= 0x4;
        }
        break;
      case 9:
        this.stats = new int[10];
        this.stats[0] = animId = data[4];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = 0;
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        this.stats[9] = data[14];
        this.flags = data[5];
        this.layer = data[6];
        break;
      case 15:
        this.stats = new int[14];
        this.stats[0] = animId = data[4];
        this.stats[1] = data[7];
        this.stats[13] = data[8];
        this.stats[2] = 240;

        // itemToType maps the animation id to a row in Tables.groupPairs, where each row is 6
        // entries wide; row 2 reads entries 12 and 13. A negative result stores -1 in both slots
        // instead of reading the table.
        int itemIndex = itemToType(animId);
        if (itemIndex >= 0) {
          int firstPair = Tables.groupPairs[itemIndex * 6 + 0];
          int secondPair = Tables.groupPairs[itemIndex * 6 + 1];
          this.stats[11] = firstPair;
          this.stats[12] = secondPair;
        } else {
          this.stats[11] = -1;
          this.stats[12] = -1;
        }

        this.flags = data[5];
        this.layer = data[6];
        this.state = 0;
        break;
      case 11:
        this.stats = new int[10];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[3] = data[8];
        this.stats[5] = data[9];
        this.stats[7] = data[10];
        this.stats[9] = data[11];
        break;
      case 34:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        // Each type-34 actor replaces GameEngine.Resources, so the last one loaded is the one
        // kept.
        GameEngine.anchorSprite = this;
        break;
      case 8:
        this.stats = new int[2];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        // Only the second slot is shifted into 8-bit fixed point.
        this.stats[1] = data[8] << 8;
        break;
      case 35:
        this.stats = new int[9];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        this.kind2 = data[8];
        break;
      case 24:
        this.stats = new int[12];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        // Slots 8–9 and 10–11 both take the start position, giving two copies that later code can
        // change separately.
        this.stats[8] = this.posX;
        this.stats[9] = this.posY;
        this.stats[10] = this.posX;
        this.stats[11] = this.posY;
        this.state = 0;
        break;
      case 25:
        this.stats = new int[3];
        // The same record value is used as both flags and stats[0].
        this.flags = this.stats[0] = data[5];
        this.stats[1] = data[7];
        this.layer = 100;
        break;
      case 100:
        this.flags = data[6];
        this.stats = new int[9];
        this.stats[0] = data[7];
        this.stats[1] = data[4];
        this.stats[2] = data[5];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        break;
      case 4:
        this.stats = new int[3];
        this.stats[0] = data[4];
        this.stats[1] = animId = data[5];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[2] = data[8];
        spriteId = GameEngine.typeIds[this.stats[0]];
        // Sprite 3 with animation ids 0 through 4 passes animParam 1 to setAnimation; every other
        // combination keeps -1.
        switch (spriteId) {
          case 3:
            switch (animId) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                animParam = 1;
                break;
            }
        }
        break;
      case 29:
        animId = 0;
        break;
      case 33:
        animId = data[4];
        this.kind2 = data[5];
        this.flags = data[6];
        this.layer = data[7];

        this.stats = new int[7];
        this.stats[0] = data[8];
        this.stats[1] = data[9];
        // stats[1] indexes GameEngine.spriteTypes to choose the sprite, overriding the default
        // per-type lookup.
        spriteId = GameEngine.typeMapC[this.stats[1]];
        this.stats[2] = data[10];
        this.stats[3] = 0;
        this.stats[4] = data[11];
        this.state = 0;

        // The actor is stored in GameEngine.exitEntity only while the bonus flag is set and the
        // actor is not yet completed.
        if (GameEngine.hasBonusFlag() && !isDead2())
          GameEngine.exitEntity = this;  break;
      case 5:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        resetTimer();
        break;
      case 16:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.stats[1] = data[5];
        this.stats[2] = data[6];
        spriteId = 9;
        this.flags |= 0xC;
        animParam = 1;
        break;
      case 37:
        this.stats = new int[1];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        break;
      case 101:
        this.stats = new int[2];
        this.stats[0] = data[4];
        this.stats[1] = data[6];
        this.flags = data[5];
        break;
      case 102:
        // Type 102 allocates no stats and gets no animator, because its type is not below 100; the
        // data goes into a PathNode at the actor's fixed-point position instead.
        PathNode node = new PathNode(this.posX, this.posY);
        node.id = this.groupId;
        node.type = data[4];
        node.nextIndex = data[5];
        node.cost = data[6];
        node.maxCost = data[7];
        node.markVisited();
        // The node is stored at the current count, and the count is then advanced.
        entityPool[entityCount++] = node;
        break;
      case 104:
        this.stats = new int[15];
        this.stats[0] = data[4];
        this.stats[1] = data[5];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[5] = data[9];
        this.stats[6] = data[10];
        // Slots 7 and 8 start out equal.
        this.stats[7] = this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[13] = data[14];
        this.stats[14] = data[15];
        this.flags = data[6];
        break;
      case 36:
        this.stats = new int[11];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        this.stats[1] = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        this.stats[5] = data[12];
        this.stats[6] = data[13];
        this.stats[7] = data[14];
        this.stats[8] = 0;
        this.stats[10] = 100;
        break;
      case 107:
        this.flags = data[5];
        this.stats = new int[5];
        this.stats[0] = data[4];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        break;
      case 105:
        this.flags = data[6];
        this.stats = new int[3];
        this.stats[0] = data[4];
        this.stats[1] = data[5];
        this.stats[2] = data[7];
        break;
      case 106:
        this.flags = data[5];
        this.stats = new int[1];
        this.stats[0] = data[4];
        break;
      case 22:
        this.stats = new int[22];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[2] = this.stats[3] = data[7];
        this.stats[4] = data[8];
        this.stats[6] = data[9];
        this.stats[9] = data[10];
        this.stats[10] = data[11];
        this.stats[11] = data[12];
        this.stats[5] = 1;

        break;
      case 26:
        this.stats = new int[19];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[9] = data[12];
        this.stats[8] = data[13];
        this.stats[18] = data[14];
        applySpecialState(0);
        break;
      case 200:
      case 201:
      case 202:
      case 203:
        // Types 200–203 allocate no stats; they only take a layer and add flag bits 0x28.
        this.layer = data[4];
        this.flags |= 0x28;

        break;
      case 23:
        this.stats = new int[6];
        animId = (short)(this.stats[0] = data[4]);
        this.stats[1] = data[5];
        this.stats[2] = data[6];
        this.stats[3] = data[7];
        this.stats[4] = 1;
        this.stats[5] = 1;


        break;
      case 38:
        this.stats = new int[13];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[3] = data[9];
        this.stats[9] = data[8];
        this.stats[1] = data[7];
        this.stats[0] = data[10];
        this.stats[4] = data[11];
        this.stats[5] = data[12];
        this.stats[6] = data[13];
        this.stats[7] = data[14];
        this.stats[8] = data[15];
        break;
      case 109:
        this.stats = new int[10];
        this.flags = data[4];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        this.stats[9] = data[14];
        break;
      case 27:
        this.stats = new int[22];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.kind2 = data[5];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[1] = data[8];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[9];

        this.stats[5] = 1;
        this.stats[6] = data[10];
        this.stats[7] = data[11];
        this.stats[8] = data[12];
        this.stats[9] = data[13];
        this.stats[10] = data[14];
        this.stats[12] = data[15];
        this.stats[17] = data[16];
        // When isSkillTwo holds, stats[14] is fixed at 5 and data[17] is ignored.
        if (isSkillTwo()) {
          this.stats[14] = 5;
        } else {
          this.stats[14] = data[17];
        }
        applyAttackState(0);
        break;
      case 108:
        this.stats = new int[6];
        this.layer = data[4];
        this.flags = data[5];
        this.stats[0] = data[6];
        this.stats[1] = data[7];

        // Both values are halved by shifting, so 101 becomes 50.
        this.stats[3] = data[8] >> 1;
        this.stats[4] = data[9] >> 1;
        this.stats[2] = data[11];
        this.stats[5] = data[10];

        // This effect sprite is separate from animator, which type 108 never gets because its type
        // is 100 or more; it uses whatever height and screenY hold at this point.
        this.effect = new SoundManager(GameEngine.spritePool[3], this.height, this.screenY);
        this.effect.switchTrack(62, 1);
        if (isFacingLeft())
          this.effect.flags |= 0x1;
        break;
      case 7:
        this.stats = new int[26];
        animId = (short)(this.stats[1] = data[5]);
        short spriteSource = (short)(this.stats[0] = data[4]);
        // Slot 3 starts at -1 and slots 10 through 24 are set to 0.
        this.stats[3] = -1;
        for (int i = 0; i < 15; i++)
          this.stats[i + 10] = 0;
        this.layer = 100;
        this.flags = 12;
        spriteId = spriteSource;
        animParam = 1;
        break;
      default:
        // Marking the type -1 skips sprite creation, because the check below requires a type of 0
        // or more.
        this.type = -1;
        break;
    }
    try {
      // Only types 0–99 can get an animator, and isStateTwo can exclude some of those.
      if (this.type >= 0 && this.type < 100 && !isStateTwo(this.type)) {
        // A case that chose no sprite (still -1) falls back to the per-type default table.
        if (spriteId < 0) spriteId = GameEngine.typeMapA[this.type];

        if (spriteId >= 0) {
          this.animator = new SoundManager(GameEngine.spritePool[spriteId], this.height, this.screenY);
          setAnimation(animId, animParam);
          // The paused setting follows hasCollision, so an actor with collision starts paused.
          if (hasCollision()) {
            setPaused(true);
          } else {
            setPaused(false);
          }
        }
      }
    } catch (Exception ex) {
      // A failed sprite setup is logged with the sprite id, type and animation id; the exception
      // is not rethrown, so loading continues.
      MathUtil.log(new StringBuffer().append("SpriteID : ").append(spriteId).toString());
      MathUtil.log(new StringBuffer().append("m_type : ").append(this.type).toString());
      MathUtil.log(new StringBuffer().append("AnimID : ").append(animId).toString());
    }
  }

  /**
   * Applies a hit from actor: damage is subtracted with no lower bound, so health can go negative,
   * and force sets the knockback speed.
   */
  public void onHit(Actor actor, int damage, int force, int direction) {
    int dir;
    // A carrying actor takes the damage on stats[3] instead of stats[1].
    if (isCarrying()) {
      this.stats[3] = this.stats[3] - damage;
    } else {
      this.stats[1] = this.stats[1] - damage;
    }


    // With a partner the actor only enters action state 19; velocity and pause state are left
    // unchanged.
    if (this.partner != null) {
      applyActionState(19);
    } else {


      // By default the knockback side follows the attacker's hasCollision result.
      if (actor.hasCollision()) {
        dir = 1;
      } else {
        dir = 0;
      }  if (actor.type == 7) {
        // A type-7 attacker instead decides by position: if this actor is left of it, dir is 1.
        dir = (this.posX < actor.posX) ? 1 : 0;
      }
      // dir 1 gives a negative velocity and dir 0 a positive one, so with force 512 the actor gets
      // -512 or 512 respectively.
      if (dir != 0) {
        setPaused(false);
        this.velX = -force;
      } else {
        setPaused(true);
        this.velX = force;
      }

      // Recoil always ends in action state 26, after the velocity has been set.
      applyActionState(26);
    }
  }

    /*
     * Holds one game actor's position, its three collision rectangles, a packed stats array, its
     * attached sprites and its links to an owner, a target and a linked actor. dispatchHit sends
     * incoming hits to a reaction chosen by the struck actor's typeA. The apply…State methods each run
     * one actor kind's state machine: they pick an animation, sometimes a sound, score or side effect,
     * and then record the new state. The remaining helpers spawn effect and linked actors, search the
     * tile grid for a free cell next to another actor, build arc coordinates toward target, and
     * test rectangles against Game.dataBuffer. The static pathCache is shared by every actor:
     * fillHistory fills it and takePathStep reads it once and clears it.
     */

    /* ── Global tables ─────────────────────────────────────────────────────── */
    /**
     * Static. loadPathData overwrites it whenever the current frame has path data for the
     * animator's note, and otherwise leaves it as it was.
     */
    static int[] pathCache;
    /**
     * effectSprite, overlaySprite and auxSprite start as null; applyPlayerState and showOverlay
     * create the first two on first use, and some state changes set them back to null.
     */
    SoundManager effectSprite;
    SoundManager overlaySprite;
    SoundManager auxSprite;
    Actor    linkedActor;
    public PathNode pathNode;
    int    previousState;
    /**
     * dispatchHit reads typeA to pick a hit reaction (30, 31, 26, 27, 22), and knockBack treats a
     * source with typeA 7 differently from every other source.
     */
    int    baseScreenX;
    int    baseScreenY;
    int    speed;
    int    boxYOffset;
    int    spawnFrame;                            /* packed params  */
    /**
     * drawIntersect reads each of these as {minX, minY, maxX, maxY}, taking the larger of the
     * minimum edges and the smaller of the maximum edges.
     */
    int[] hitRect   = hitBox;
    int[] worldRect = bounds;
    int[] bodyRect  = bodyBox;

    /* ── Route a hit to the reaction of the struck actor ───────────────────── */
    void interact(Actor target, int damage, int force, int unusedA, int unusedB, int mode) {
        // Hits on the player go straight to takeHitFrom with damage and force. For typeA 30, 31
        // and 27, mode 2 knocks the target back from the player by damage, mode 12 knocks it back
        // from this actor with 9999, and any other mode runs that type's light reaction. Type 26
        // always gets a stun, type 22 gets an impact without retargeting, and any other type is
        // ignored. unusedA and unusedB are never read.
        if (target == GameEngine.player) {
            GameEngine.player.takeHit(this, damage, force);
        } else if (target.type == 30) {
            target.setTarget(GameEngine.player);
            if (mode == 2) {
                target.knockBack(GameEngine.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.knockBack(this, 9999, 3584, 0);
            } else {
                target.takeMeleeDamage(damage, force);
            }
        } else if (target.type == 31) {
            // A guarding type-31 target keeps its current target, but it still takes the knockback
            // or flinch below.
            if (!target.isSniper()) {
                target.setTarget(GameEngine.player);
            }
            if (mode == 2) {
                target.knockBack(GameEngine.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.knockBack(this, 9999, 3584, 0);
            } else {
                target.takeRangedDamage(damage, force);
            }
        } else if (target.type == 26) {
            target.setTarget(GameEngine.player);
            target.takeBlastDamage(damage, force);
        } else if (target.type == 27) {
            target.setTarget(GameEngine.player);
            if (mode == 2) {
                target.bounceOff(GameEngine.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.bounceOff(this, 9999, 3584, 0);
            } else {
                target.takeCollisionDamage(damage, force);
            }
        } else if (target.type == 22) {
            target.takeHealthDamage(damage, force);
        }
    }

    /* ── Sprite layout ─────────────────────────────────────────────────────── */
    public void placeSprite(SoundManager sprite, int layer) {
        // A null sprite is skipped. Otherwise the sprite is placed at the actor's draw position,
        // lowered by boxYOffset, and refreshed so the new layer and position take effect together.
        if (sprite != null) {
            sprite.flags = flags;
            sprite.setPosition(screenX, screenY + boxYOffset);
            sprite.draw();
        }
    }

    /**
     * Does the same as placeSprite but at caller-given coordinates, with no boxYOffset applied.
     */
    public void placeSpriteAt(SoundManager sprite, int x, int y, int layer) {
        if (sprite != null) {
            sprite.flags = flags;
            sprite.setPosition(x, y);
            sprite.draw();
        }
    }

    /* ── Overlap drawing ───────────────────────────────────────────────────── */
    boolean drawIntersect(Graphics g, int[] rectA, int[] rectB) {
        // Intersects the two rectangles in world terms first and converts the corners to screen
        // space afterwards. For example, A = {0,0,100,50} and B = {60,20,200,80} give
        // {60,20,100,50}. A box is filled, and true returned, only when the converted width and
        // height are both positive, so rectangles that only touch or do not overlap draw nothing.
        int ix0 = MathUtil.max(rectA[0], rectB[0]);
        int iy0 = MathUtil.max(rectA[1], rectB[1]);
        int ix1 = MathUtil.min(rectA[2], rectB[2]);
        int iy1 = MathUtil.min(rectA[3], rectB[3]);
        ix0 = GameEngine.toScreenX(ix0);
        iy0 = GameEngine.toScreenY(iy0);
        ix1 = GameEngine.toScreenX(ix1);
        iy1 = GameEngine.toScreenY(iy1);
        int iw = ix1 - ix0, ih = iy1 - iy0;
        if (iw > 0 && ih > 0) {
            MathUtil.fillRect(g, ix0, iy0, iw, ih);
            return true;
        }
        return false;
    }

    /**
     * Writes into out the screen rectangle (x, y, width, height) where the world boxes a and b
     * overlap; true when it has a positive width and height.
     */
    boolean clipBoxes(int[] out, int[] a, int[] b) {
        out[0] = GameEngine.toScreenX(MathUtil.max(a[0], b[0]));
        out[1] = GameEngine.toScreenY(MathUtil.max(a[1], b[1]));
        out[2] = GameEngine.toScreenX(MathUtil.min(a[2], b[2])) - out[0];
        out[3] = GameEngine.toScreenY(MathUtil.min(a[3], b[3])) - out[1];
        return out[2] > 0 && out[3] > 0;
    }

    /* ── Rectangle check against another actor ─────────────────────────────── */
    boolean pathMatches(int[] probe, Actor other) {
        // stats[3] chooses which rectangle of the other actor is tested: 0 uses worldRect and 1
        // uses bodyRect. Any other value returns false without a test.
        if ((stats[3] == 0 && GameEngine.boxesOverlap(probe, other.worldRect)) ||
            (stats[3] == 1 && GameEngine.boxesOverlap(probe, other.bodyRect))) {
            return true;
        }
        return false;
    }

    /* ── Free neighbour grid cell ──────────────────────────────────────────── */
    /* Steps back toward the other actor while the tile is blocked. */
    public int[] findFreeTile(Actor other, int distance) {
        // Starts `distance` cells from the other actor, on this actor's side of it. It then walks
        // back one cell at a time toward the other actor while the tile is blocked. Example: the
        // other actor at tile units 130 gives column 3 with an offset of 10. With this actor to
        // the right (dir 1) and distance 2, the search starts at column 5. If column 5 is blocked
        // and unoccupied, column 4 is tried next. The result keeps the other actor's offset within
        // its cell, e.g. 10 + 4 * 40.
        final int[] outPos = new int[2];
        int scrX = MathUtil.fromFixed(other.posX);
        int scrY = MathUtil.fromFixed(other.posY);
        int tileCol = scrX / 40;
        int tileRow = scrY / 40;
        int offX = scrX % 40, offY = scrY % 40;
        // A tie (equal X) counts as "to the right", so dir is never 0 and the loop always moves.
        int dir = posX - other.posX < 0 ? -1 : 1;
        int col = tileCol + distance * dir;
        // An occupied starting cell, or meeting an occupied cell while stepping back, returns this
        // actor's current position unchanged. Callers therefore always get a usable point.
        if (!GameEngine.isOutOfBounds(col, tileRow)) {
            while (isBlocked(GameEngine.getTile(col, tileRow))) {
                if (GameEngine.isOutOfBounds(col, tileRow)) {
                    outPos[0] = posX;
                    outPos[1] = posY;
                    return outPos;
                }
                col -= dir;
            }
            outPos[0] = MathUtil.toFixed(offX + col * 40);
            outPos[1] = MathUtil.toFixed(tileRow * 40 + offY);
            // The grid result is clamped twice, first by clampBox and then by clampToScreen.
            clampBox(outPos);
            clampToScreen(outPos);
            return outPos;
        }
        outPos[0] = posX;
        outPos[1] = posY;
        return outPos;
    }

    /* ── Flag helpers ──────────────────────────────────────────────────────── */
    void setFlag(int v)   { spawnFrame |= v; }

    /**
     * setFlag ORs bits in and clearFlag masks out only the given bits, so several flags can be set
     * at once in spawnFrame.
     */
    void clearFlag(int v) { spawnFrame &= ~v; }

    /**
     * Returns true if any bit of v is set, not only when all of them are.
     */
    boolean hasFlag(int v) { return (spawnFrame & v) != 0; }

    /* ── Spawn effect actor ────────────────────────────────────────────────── */
    public Actor spawnEffect(int anim, int kind, int newState, int x, int y, int data6, int data7) {
        // Builds a nine-slot parameter block for a kind-19 spawn. The position is shifted right by
        // 8 (e.g. 2560 becomes 10), which must fit in a short. Slot 8 stays 0.
        final short[] params = new short[9];
        params[0] = 19;
        params[1] = -1;
        params[2] = (short)(x >> 8);
        params[3] = (short)(y >> 8);
        params[5] = (short)anim;
        params[4] = (short)kind;
        params[6] = (short)data6;
        params[7] = (short)data7;
        Actor spawned = spawn(19, params);
        // The state and animation are forced right away only for kind 12; other kinds keep
        // whatever spawn gave them. A null from spawn is passed back to the caller.
        if (spawned != null) {
            if (kind == 12) {
                spawned.state = newState;
                spawned.setAnimation(anim, 1);
            }
        } else {
            spawned = null;
        }
        return spawned;
    }

    /* ── Spawn actor, optionally owned by this actor ───────────────────────── */
    public Actor spawnLinked(int x, int y, int value, boolean keepOwner) {
        // Spawns a kind-1 actor from a fixed twelve-slot block, with the position converted by
        // toTileUnits and value in slot 4. keepOwner links it back to this actor through owner.
        Actor spawned = spawn(1, new short[]{
            1, -1,
            (short)MathUtil.fromFixed(x),
            (short)MathUtil.fromFixed(y),
            (short)value, 0, 20, 100, 0, -1, 0, (short)(16*5)
        });
        if (keepOwner) spawned.owner = this;
        return spawned;
    }

    /* ── Apply knockback ───────────────────────────────────────────────────── */
    public void knockBack(Actor source, int amount, int speed, int timer) {
        // Goes through applyWalkState(20) first, which records previousState, sets animation 9 and
        // plays sound 36, before the push is set up.
        applySecondaryState(20);
        boolean sourceFlag = source.hasCollision();
        boolean pushLeft;
        // A typeA-7 source decides the direction from relative position; any other source decides
        // it from its own hasCollision flag.
        if (source.type == 7) pushLeft = posX < source.posX;
        else                   pushLeft = sourceFlag;
        if (pushLeft) {
            setPaused(false);
            // The speed sign and the paused flag always change together: paused false pairs with
            // negative speed, paused true with positive speed.
            this.speed = -speed;
        } else {
            setPaused(true);
            this.speed = speed;
        }
        // amount is taken from stats[1] with no floor, so the 9999 passed by dispatchHit in mode
        // 12 drives it far below zero.
        stats[1] -= amount;
    }

    /* ── Free neighbour grid cell (second variant) ─────────────────────────── */
    public int[] findAttackSpot(Actor other, int distance) {
        // Runs the same cell search as findFreeTile, with the same direction rule, stepping back
        // and fallbacks.
        final int[] outPos = new int[2];
        int scrX = MathUtil.fromFixed(other.posX);
        int scrY = MathUtil.fromFixed(other.posY);
        int tileCol = scrX / 40;
        int tileRow = scrY / 40;
        int offX = scrX % 40, offY = scrY % 40;
        int dir = posX - other.posX < 0 ? -1 : 1;
        int col = tileCol + distance * dir;
        if (!GameEngine.isOutOfBounds(col, tileRow)) {
            while (isBlocked(GameEngine.getTile(col, tileRow))) {
                if (GameEngine.isOutOfBounds(col, tileRow)) {
                    outPos[0] = posX;
                    outPos[1] = posY;
                    return outPos;
                }
                col -= dir;
            }
            outPos[0] = MathUtil.toFixed(offX + col * 40);
            outPos[1] = MathUtil.toFixed(tileRow * 40 + offY);
            clampBox(outPos);
            clampToScreen(outPos);
            return outPos;
        }
        outPos[0] = posX;
        outPos[1] = posY;
        return outPos;
    }

    /* ── Animation on state change ─────────────────────────────────────────── */
    public void applyMoveState(int newState) {
        // Unlike the other state methods, the animation ids come from the actor's own stats slots
        // (0 to 3), so each spawned instance can use different clips.
        switch (newState) {
            case 1: setAnimation(stats[2], -1); break;
            case 2: setAnimation(stats[0],  1); updateTargets(); break;
            case 3: {
                setAnimation(stats[1], -1);
                updateTargets();
                // Only when stats[5] is 2, the entity whose id is in stats[9] is activated.
                // findEntityById must find it, because its result is used without a null check.
                if (stats[5] == 2)
                    GameEngine.findEntityById(stats[9]).activate();
                break;
            }
            case 4: setAnimation(stats[3], 1); break;
            default: break;
        }
        // state is assigned after the switch, so every case still sees the old state.
        state = newState;
    }

    /* ── Spawn hit effects ─────────────────────────────────────────────────── */
    public void playEffect(int kind) {
        // Kind 0 drops a type-27 pickup with a random animation from 13 to 16 at the actor's feet,
        // lowered by boxYOffset converted back from tile units, and then calls updateEffect. Kind
        // 1 drops pickup 5/32 paused to match this actor's hasCollision. Kind 2 centres pickup
        // 5/36 on getCenterX(4) and getCenterY(4). Other kinds do nothing.
        switch (kind) {
            case 0: {
                int animId = MathUtil.randomRange(13, 16);
                GameEngine.createPickup(posX, posY + MathUtil.toFixed(boxYOffset), 27, animId);
                updateEffect(this);
                break;
            }
            case 1:
                GameEngine.createPickup(posX, posY, 5, 32).setPaused(hasCollision());
                break;
            case 2:
                GameEngine.createPickup(getCenterX(4), getCenterY(4), 5, 36);
                break;
            default: break;
        }
    }

    /* ── Overlay sprite ────────────────────────────────────────────────────── */
    public void showOverlay(int anim) {
        // Creates the overlay sprite only once, from Game.hud2[27] at the current draw position.
        // Later calls only switch its track, so the first creation position is kept until it is
        // moved elsewhere.
        if (overlaySprite == null) {
            overlaySprite = new SoundManager(GameEngine.spritePool[27], screenX, screenY);
            overlaySprite.switchTrack(anim, -1);
        } else {
            overlaySprite.switchTrack(anim, -1);
        }
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void setPose(int event) {
        // Does nothing when currentFrame returns null. sendCommandG and sendCommandI forward
        // events in exactly the same way.
        SpriteSheet handler = currentFrame();
        if (handler != null) handler.setPalette(event);
    }

    /* ── Start, peak and end points of an arc toward the target ────────────── */
    public void computeTargetCoords(int newState) {
        // stats[13] is reset to 0, and stats[14..19] receive the start, peak and end points of an
        // arc toward target, which must be non-null. State 11 stores screen coordinates and
        // adds the target's boxYOffset to the end Y; every other state stores tile units.
        stats[13] = 0;
        if (newState == 11) {
            stats[14] = GameEngine.toScreenX(posX);
            stats[15] = GameEngine.toScreenY(posY);
            stats[16] = GameEngine.toScreenX((target.posX + posX) / 2);
            // The peak sits 90 above whichever of the two actors has the smaller Y.
            stats[17] = GameEngine.toScreenY(posY <= target.posY ? posY : target.posY) - 90;
            // The end point stops 40 short of the target on this actor's side. For example, with
            // this actor at 100 and the target at 300 after conversion, the end X is 260, and the
            // midpoint for the peak is 200.
            stats[18] = (posX <= target.posX ? -40 : 40) +
                         GameEngine.toScreenX(target.posX);
            stats[19] = GameEngine.toScreenY(target.posY) + target.boxYOffset;
        } else {
            stats[14] = MathUtil.fromFixed(posX);
            stats[15] = MathUtil.fromFixed(posY);
            stats[16] = MathUtil.fromFixed((target.posX + posX) / 2);
            stats[17] = MathUtil.fromFixed(posY <= target.posY ? posY : target.posY) - 90;
            stats[18] = (posX <= target.posX ? -40 : 40) +
                         MathUtil.fromFixed(target.posX);
            stats[19] = MathUtil.fromFixed(target.posY);
        }
    }

    /* ── Animation on action state change ─────────────────────────────────── */
    public void applyActionState(int newState) {
        // Cases that read state (for example 20) still see the previous state, because the
        // assignment comes after the switch. Cases 1, 6, 7, 28 and 27 also animate linkedActor,
        // which must then be non-null.
        switch (newState) {
            case 1:
                if (isMode3()) {
                    setAnimation(27, -1);
                    linkedActor.setAnimation(7, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
                resetMotion();
                setAnimation(0, -1);
                break;
            case 3:
                stats[4] = 100;
                stats[28] = 0;
                stats[29] = 16;
                setAnimation(25, -1);
                break;
            case 4:
                resetMotion();
                stats[4] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                stats[1] = 0;
                setAnimation(26, 1);
                GameEngine.playSound(34);
                break;
            case 6:
            case 7:
            case 28:
                if (isMode3() || isMode6()) {
                    setAnimation(28, -1);
                    linkedActor.setAnimation(8, -1);
                } else if (isCarrying()) {
                    setAnimation(2, -1);
                } else {
                    setAnimation(1, -1);
                }
                break;
            case 8:
                setAnimation(20, 1);
                break;
            case 9:
                setAnimation(21, 1);
                computeTargetCoords(newState);
                break;
            case 10:
                setAnimation(22, 1);
                GameEngine.playSound(41);
                break;
            case 11:
                setAnimation(44, 1);
                computeTargetCoords(newState);
                GameEngine.playSound(41);
                break;
            case 12:
                setAnimation(29, -1);
                break;
            case 13:
                setAnimation(58, 1);
                stats[1] = 0;
                GameEngine.playSound(35);
                clearLinkedFlags();
                break;
            case 14:
                setAnimation(3, 1);
                GameEngine.playSound(41);
                break;
            case 15:
                setAnimation(4, 1);
                break;
            case 16:
                setAnimation(5, 1);
                clearPath();
                break;
            case 17:
                setAnimation(6, -1);
                break;
            case 18:
                setAnimation(7, 1);
                break;
            case 19:
                playEffect(0);
                setAnimation(MathUtil.randomRange(9, 12), 1);
                GameEngine.playSound(36);
                break;
            case 20:
                // Defeat awards 50 points and bumps Game.sprites[0]. The clip depends on whether
                // this actor has a linked actor and, if not, whether it was in state 17.
                GameEngine.levelFlags += 50;
                GameEngine.counters[0]++;
                auxSprite = null;
                if (linkedActor == null) {
                    if (state == 17)
                        setAnimation(17, 1);
                    else
                        setAnimation(16, 1);
                } else {
                    setAnimation(18, 1);
                }
                stats[1] = 0;
                GameEngine.playSound(35);
                clearLinkedFlags();
                break;
            case 21:
                setAnimation(12, 1);
                // Turns this actor toward target before the animation plays.
                setPosition(target.posX, target.posY);
                break;
            case 22:
                setAnimation(13, 1);
                break;
            case 23:
                setAnimation(14, 1);
                clearPath();
                break;
            case 24:
                setAnimation(24, 1);
                break;
            case 25:
                setAnimation(15, 1);
                break;
            case 26:
                setAnimation(13, 1);
                GameEngine.playSound(36);
                break;
            case 27:
                setAnimation(29, 1);
                linkedActor.setAnimation(9, 1);
                break;
            case 29:
                setAnimation(31, -1);
                // stats[21] is copied into stats[20], so slot 21 holds the value that entering
                // state 29 restores.
                stats[20] = stats[21];
                showOverlay(20);
            break;
            case 30:
                setAnimation(32, -1);
                stats[11] = stats[12];
                clearShadow();
                // The pickup spawns at this actor's X and at the top of hitRect (index 1) rather
                // than at posY.
                GameEngine.createPickup(posX, hitRect[1], 27, 21);
            break;
            case 31:
                setAnimation(32, -1);
                showOverlay(22);
            break;
        }
        state = newState;
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void sendCommandG(int event) {
        SpriteSheet handler = currentFrame();
        if (handler != null) handler.setPalette(event);
    }

    /* ── Apply walk state ──────────────────────────────────────────────────── */
    public void applySecondaryState(int newState) {
        // This is the only state method here, besides applyPlayerState, that saves the outgoing
        // state in previousState before switching.
        switch (newState) {
            case 1:
                if (isSniper()) {
                    setAnimation(21, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2: resetMotion();
                    setAnimation(0, -1);
                    break;
            case 3: stats[3] = 100;
                    stats[19] = 0;
                    setAnimation(17, -1);
                    break;
            case 4: resetMotion();
                    stats[3] = 40;
                    setAnimation(0, -1);
                    break;
            case 5: stats[1] = 0;
                    setAnimation(18, 1);
                    GameEngine.playSound(34);
                    break;
            case 6: case 7: case 21:
                    // Walking states play clip 1 only when no actor is linked; with a linked actor
                    // the current animation is left as it is.
                    if (linkedActor == null) setAnimation(1, -1);
                    break;
            case 8: setAnimation(2, 1);
                    break;
            case 9: setAnimation(3, -1);
                    break;
            case 10:
                    // stats[10] == 0 selects clip 4; any nonzero value selects the guarding or
                    // plain variant.
                    if (stats[10] == 0) {
                        setAnimation(4, 1);
                    } else {
                        if (isSniper())
                            setAnimation(22, 1);
                        else
                            setAnimation(14, 1);
                    }
                    break;
            case 11: setAnimation(5, 1);
                     break;
            case 12: setAnimation(0, -1);
                     break;
            case 13: playEffect(0);
                     setAnimation(MathUtil.randomRange(6, 8), 1);
                     GameEngine.playSound(36);
                     break;
            case 14:
                     // Defeat awards 40 points and bumps Game.sprites[0]. Sound 35 plays only when
                     // the actor is not guarding.
                     GameEngine.levelFlags += 40;
                     GameEngine.counters[0]++;
                     if (isSniper()) {
                         setAnimation(23, 1);
                     } else {
                         setAnimation(13, 1);
                         GameEngine.playSound(35);
                     }
                     clearLinkedFlags();
                     break;
            case 15: setAnimation(9, 1);
                     break;
            case 16: setAnimation(10, 1);
                     clearPath();
                     break;
            case 17: setAnimation(25, 1);
                     break;
            case 18: setAnimation(16, 1);
                     break;
            case 19: setAnimation(11, 1);
                     break;
            case 20: setAnimation(9, 1);
                     GameEngine.playSound(36);
                     break;
            case 22: setAnimation(19, -1);
                     break;
            case 23: setAnimation(20, -1);
                     showOverlay(22);
            break;
        }
        previousState = state;
        state = newState;
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void setVariant(int event) {
        SpriteSheet handler = currentFrame();
        if (handler != null) handler.setPalette(event);
    }

    /* ── Apply attack state ────────────────────────────────────────────────── */
    public void applyAttackState(int newState) {
        // Many states choose between a skill-three-or-four clip, a skill-two clip and the default
        // clip, so the same state number plays different animations depending on the actor's
        // skill.
        switch (newState) {
            case 1:
                if (isSkillThreeOrFour()) {
                    setAnimation(42, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2:
                resetMotion();
                setAnimation(0, -1);
                break;
            case 3:
                stats[3] = 100;
                stats[19] = 0;
                stats[20] = 16;
                setAnimation(60, -1);
                break;
            case 4:
                resetMotion();
                stats[3] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                stats[1] = 0;
                setAnimation(61, 1);
                GameEngine.playSound(34);
                break;
            case 6:
            case 7:
                if (isSkillThreeOrFour()) {
                    setAnimation(43, -1);
                } else {
                    setAnimation(1, -1);
                }
                break;
            case 8:
                if (isSkillTwo()) {
                    setAnimation(16, 1);
                } else {
                    setAnimation(2, 1);
                }
                break;
            case 9:
                if (isSkillTwo()) {
                    setAnimation(16, -1);
                } else {
                    setAnimation(3, -1);
                }
                break;
            case 10:
                if (stats[10] == 0) {
                    if (isSkillTwo()) {
                        setAnimation(17, 1);
                    } else {
                        setAnimation(4, 1);
                    }
                } else {
                    setAnimation(13, 1);
                }
                break;
            case 11:
                setAnimation(44, 1);
                break;
            case 12:
                setAnimation(45, 1);
                break;
            case 13:
                setAnimation(46, 1);
                break;
            case 14:
                setAnimation(47, 1);
                break;
            case 15:
                playEffect(0);
                setAnimation(isSkillThreeOrFour() ? 48 : MathUtil.randomRange(5, 7), 1);
                GameEngine.playSound(31);
                break;
            case 16:
                // Defeat awards 30 points and bumps Game.sprites[0], with a random clip from 11 to
                // 13 unless skill three or four fixes it at 51.
                GameEngine.levelFlags += 30;
                GameEngine.counters[0]++;
                setAnimation(isSkillThreeOrFour() ? 51 : MathUtil.randomRange(11, 13), 1);
                GameEngine.playSound(32);
                clearLinkedFlags();
                break;
            case 17:
                if (isSkillThreeOrFour()) {
                    setAnimation(49, 1);
                } else {
                    setAnimation(7, 1);
                }
                break;
            case 18:
                setAnimation(64, 1);
                break;
            case 19:
                if (isSkillThreeOrFour()) {
                    setAnimation(50, 1);
                } else {
                    setAnimation(8, 1);
                }
                clearPath();
                break;
            case 20:
                setAnimation(9, 1);
                break;
            case 21:
                if (isSkillThreeOrFour()) {
                    setAnimation(52, 1);
                } else {
                    setAnimation(10, 1);
                }
                break;
            case 22:
                if (isSkillThreeOrFour()) {
                    setAnimation(49, 1);
                } else {
                    setAnimation(7, 1);
                }
                GameEngine.playSound(31);
                break;
            case 23:
                setAnimation(15, -1);
                break;
            case 24:
                setAnimation(15, -1);
                GameEngine.playSound(26);
                break;
            case 25:
                setAnimation(18, 1);
                GameEngine.playSound(31);
                break;
            case 26:
                setAnimation(20, 1);
                GameEngine.playSound(31);
                break;
            case 27:
                setAnimation(21, 1);
                break;
            case 28:
                setAnimation(53, -1);
                break;
            case 29:
                setAnimation(54, 1);
                break;
        }
        state = newState;
    }

    /* ── Delay timer tick ──────────────────────────────────────────────────── */
    public void tickDelay(int anim) {
        // Decrements first and fires only once the counter goes below zero. A counter of 2
        // therefore fires on the third call, and 0 fires on the first.
        stats[1]--;
        if (stats[1] < 0) {
            setAnimation(anim, 1);
            resetTimer();
        }
    }

    /* ── State variable set (simple) ───────────────────────────────────────── */
    public void setStateOnly(int newState) {
        // Stores any value, with no animation or side effect.
        switch (newState) {
            default: state = newState; break;
        }
    }

    /* ── Apply idle state ──────────────────────────────────────────────────── */
    public void applyIdleState(int newState) {
        // States 1 to 7 all loop animation 4; any other value only changes state.
        switch (newState) {
            case 1: case 2: case 3: case 4:
            case 5: case 6: case 7:
                setAnimation(4, -1);
                break;
        }
        state = newState;
    }

    /* ── Apply special state ───────────────────────────────────────────────── */
    public void applySpecialState(int newState) {
        switch (newState) {
            case 1:
                setAnimation(1, -1);
                break;
            case 2: case 3:
                setAnimation(1, -1);
                break;
            case 4:
                setAnimation(8, 1);
                break;
            case 5:
                setAnimation(9, -1);
                break;
            case 6:
                setAnimation(10, 1);
                break;
            case 7:
                computeScreenCoords();
                setAnimation(11, -1);
                GameEngine.playSound(41);
                break;
            case 8:
                setAnimation(12, -1);
                break;
            case 9:
                computeScreenCoords();
                setAnimation(11, -1);
                GameEngine.playSound(41);
                break;
            case 10:
                playEffect(0);
                setAnimation(2, 1);
                break;
            case 11: case 12:
                // Both terminal states award 20 points, bump Game.sprites[0] and zero stats[1].
                // State 12 picks a random clip from 4 to 6.
                if (newState == 11) {
                    setAnimation(3, 1);
                } else {
                    setAnimation(GameEngine.randomRange(4, 6), 1);
                }
                GameEngine.playSound(33);
                stats[1] = 0;
                GameEngine.levelFlags += 20;
                GameEngine.counters[0]++;
            default: break;
        }
        state = newState;
    }

    /* ── Sub-state setter ──────────────────────────────────────────────────── */
    public void setSubState(int val) {
        // Only 0, 1 and 2 are stored; any other value is ignored and stats[20] keeps its old
        // value.
        if (val >= 0 && val < 3) stats[20] = val;
    }

    /* ── Angle of a cached path segment ────────────────────────────────────── */
    public int takePathStep(int offset) {
        // fillHistory is expected to fill the shared pathCache, four ints per segment: start x,
        // start y, end x, end y. Offset 2 reads indices 8 to 11. The cache is cleared after one
        // read, so each fill serves a single step. -1 is returned when no cache was produced.
        resetTrail();
        if (pathCache == null) return -1;
        int basePos = offset * 4;
        int startX = pathCache[basePos];
        int startY = pathCache[basePos + 1];
        int endX   = pathCache[basePos + 2];
        int endY   = pathCache[basePos + 3];
        pathCache = null;
        return MathUtil.atan2(endX - startX, endY - startY);
    }

    /* ── Player state change ───────────────────────────────────────────────── */
    public void applyPlayerState(int newState) {
        // Records previousState like applyWalkState. Cases 18, 25, 32 and 33 turn toward
        // target, which must be non-null.
        switch (newState) {
            case 1:
                if (isPhaseOne()) {
                    setAnimation(36, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2: case 3:
                if (isPhaseOne()) {
                    setAnimation(37, -1);
                } else {
                    setAnimation(2, -1);
                }
                break;
            case 4:
                // The effect sprite is built only if absent. Case 18 sets it back to null, so the
                // next entry into state 4 builds a new one from Game.hud2[21].
                if (effectSprite == null) {
                    effectSprite = new SoundManager(GameEngine.spritePool[21], screenX, screenY);
                    effectSprite.switchTrack(5, -1);
                }
                stats[12] = 0;
                setAnimation(4, -1);
                GameEngine.playSound(10);
                break;
            case 5: setAnimation(9, 1); break;
            case 6: setAnimation(10, 1); break;
            case 7: setAnimation(11, 1); break;
            case 8: setAnimation(12, 1); break;
            case 9: setAnimation(6, 1); GameEngine.playSound(11); break;
            case 10: setAnimation(7, 1); break;
            case 11: setAnimation(8, 1); GameEngine.playSound(11); break;
            case 12: setAnimation(15, 1); break;
            case 13: setAnimation(16, 1); break;
            case 14: setAnimation(17, 1); break;
            case 15: setAnimation(18, 1); break;
            case 16: setAnimation(19, 1); break;
            case 17: setAnimation(20, 1); break;
            case 18:
                setPosition(target.posX, target.posY);
                effectSprite = null;
                resetTimer2();
                clearTween();
                resetMotion();
                break;
            case 19: setAnimation(38, 1); stats[12] = 0; break;
            case 20: setAnimation(39, -1); GameEngine.playSound(10); break;
            case 21: setAnimation(40, 1); break;
            case 22: setAnimation(41, -1); break;
            case 23: {
                setAnimation(42, 1);
                int typeId = GameEngine.indexOfTypeId(3);
                // The spawned actor's getTileX() result is used as its own animation id, and its
                // paused flag follows this actor's isSolid().
                Actor spawned = createSpawn(posX, posY, typeId, 74);
                spawned.setAnimation(spawned.getTileX(), 1);
                spawned.setPaused(isFacingLeft());
                GameEngine.playSound(28);
                break;
            }
            case 24: setAnimation(43, 1); break;
            case 25:
                setAnimation(44, 1);
                setPosition(target.posX, target.posY);
                break;
            case 26: setAnimation(45, 1); computeArcParams(); break;
            case 27: setAnimation(46, 1); break;
            case 28: setAnimation(47, 1); break;
            case 29: setAnimation(48, 1); break;
            case 30: setAnimation(49, 1);
                     // The speed magnitude is fixed at 768, and the sign follows hasCollision().
                     speed = hasCollision() ? 768 : -768;
                     break;
            case 31: setAnimation(51, 1); break;
            case 32:
                setAnimation(52, 1);
                setPosition(target.posX, target.posY);
                break;
            case 33:
                setAnimation(53, 1);
                setPosition(target.posX, target.posY);
                GameEngine.playSound(19);
                break;
            case 34: setAnimation(0, -1); break;
            case 35: setAnimation(56, 1); break;
            case 36: setAnimation(57, 1); break;
        }
        previousState = state;
        state = newState;
    }

    /* ── Apply hold state ──────────────────────────────────────────────────── */
    public void applyHoldState(int newState) {
        switch (newState) {
            case 1: setAnimation(48, -1); break;
            case 2: setAnimation(48, -1); break;
        }
        state = newState;
    }

    /* ── Apply equip state ─────────────────────────────────────────────────── */
    public void applyEquipState(int newState) {
        // Case 3 resolves pathNode from the id in stats[3] only when the actor comes from state 0
        // or 1. From any other state the existing pathNode is kept.
        switch (newState) {
            case 1: resetMotion(); break;
            case 3:
                if (state == 1 || state == 0) {
                    pathNode = findEntryById(stats[3]);
                }
                break;
            case 4: case 5: stats[4] = 0; break;
        }
        state = newState;
    }

    /* ── Apply return state ────────────────────────────────────────────────── */
    public void applyReturnState(int newState) {
        switch (newState) {
            // Case 3 marks the grid cell under the actor only when its worldRect is not free. The
            // cell index is the position shifted right by 8 and divided by 40.
            case 2: loadBounds(2);
                    setAnimation(stats[0], -1);
                    break;
            case 3: if (!GameEngine.isEmptyBox(worldRect))
                        GameEngine.setTileValue(1, (posX >> 8) / 40, (posY >> 8) / 40);
                    setAnimation(70, 1);
                    break;
        }
        state = newState;
    }

    /* ── Apply wait state ──────────────────────────────────────────────────── */
    public void applyWaitState(int newState) {
        switch (newState) {
            case 1: case 2:
                setAnimation(3, -1);
                break;
        }
        state = newState;
    }

    /* ── Forward a value to the attached sprite ────────────────────────────── */
    void selectPalette(int value) {
        // Non-positive values and exactly 100 are not forwarded; neither is anything when no
        // sprite is attached.
        if (animator != null && value > 0 && value != 100) {
            animator.setExpression(value);
        }
    }

    /* ── Bounds checks against the shared data buffer ──────────────────────── */
    boolean tryRouteFree(int group) {
        // Group 0 tests bodyRect, group 1 tests worldRect and group 4 tests hitRect, each after
        // loadBounds for that group. For groups 0 and 1, a rectangle that Game.isFree already
        // reports free returns false without a buffer test. Group 4 always tests. Other groups
        // return false.
        switch (group) {
            case 0:
                loadBounds(0);
                if (!GameEngine.isEmptyBox(bodyRect))
                    return GameEngine.overlapsBoxes(bodyRect, GameEngine.cameraBounds);
                return false;
            case 1:
                loadBounds(1);
                if (!GameEngine.isEmptyBox(worldRect))
                    return GameEngine.overlapsBoxes(worldRect, GameEngine.cameraBounds);
                return false;
            case 4:
                loadBounds(4);
                return GameEngine.overlapsBoxes(hitRect, GameEngine.cameraBounds);
        }
        return false;
    }

    /**
     * Uses the same group-to-rectangle mapping and early false as tryRouteFree, but tests the
     * rectangle for overlap with Game.dataBuffer instead of freedom within it.
     */
    boolean tryRouteClear(int group) {
        switch (group) {
            case 0:
                loadBounds(0);
                if (!GameEngine.isEmptyBox(bodyRect))
                    return GameEngine.boxesOverlap(bodyRect, GameEngine.cameraBounds);
                return false;
            case 1:
                loadBounds(1);
                if (!GameEngine.isEmptyBox(worldRect))
                    return GameEngine.boxesOverlap(worldRect, GameEngine.cameraBounds);
                return false;
            case 4:
                loadBounds(4);
                return GameEngine.boxesOverlap(hitRect, GameEngine.cameraBounds);
        }
        return false;
    }

    /*
     * Holds one game object's position, fixed-point boxes and state, and answers collision, targeting,
     * path and activation questions about it against the shared lists in GameEngine. loadBounds is the
     * hub: it fills bodyBox, bounds, attackBox, hitBox or the shared sBox, and most checks
     * (findTarget, canMoveDir, attackNearby, the center getters) read whatever box it last wrote, so
     * it must be called with the right flag first. Coordinates are pixels shifted left by 8, with
     * boxes stored as left, top, right, bottom. Bits of activeFlag carry facing, sleeping, inactive,
     * dead and hostile status. activate, deactivate, die and releaseRefs also clear GameEngine's
     * global references to this actor.
     */
    /**
     * Static scratch box written by loadBounds(3), so each actor's call overwrites the previous
     * actor's result.
     */
    static int[] sBox = new int[4];
    MenuTouchController controller;
    Actor holder;
    /**
     * Reassigned to GameEngine.player at the start of every active frame, so any other value only
     * lasts until the next update.
     */ // cached tile indices
    Actor target;
    int kind;
    /**
     * An empty `attackBox` makes `updateAttack` do nothing; while `partner` is non-null, states 5
     * and 16 never reach `die()`.
     */
    int attackBox[] = new int[4];

    /**
     * Returns the first other playfield actor whose type equals x and whose attackBox overlaps
     * this actor's box, or null. An empty own box, or an empty attackBox on a candidate, counts as
     * no hit.
     */
    Actor findTarget(int x) {
        int box[];
        // With x of 0 while the player is in state 22, types 30 and 31 test with bounds (flag 1);
        // every other case tests with bodyBox (flag 0).
        if(x==0 && GameEngine.player.state == 22 && (type==31||type==30)){
        	loadBounds(1);
        	if(GameEngine.isEmptyBox(bounds))
        		return null;
        	box = bounds;
        }else{
        	loadBounds(0);
        	if(GameEngine.isEmptyBox(bodyBox))
        		return null;
        	box = bodyBox;
        }

        Actor a1 = null;
        int i = 0;
        // Each candidate reloads its own attackBox here, so the test uses that actor's current
        // animation frame.
        for(i=0;i<GameEngine.objectCount;i++){
        	a1 = GameEngine.objects[i];
        	if(groupId!=a1.groupId && x==a1.type){
        		a1.loadBounds(2);
        		if(!GameEngine.isEmptyBox(a1.attackBox) && GameEngine.boxesOverlap(box,a1.attackBox)){
        			break;
        		}
        	}
        }
        // The loop index, not a1, decides the result, because a1 still holds the last actor
        // scanned when nothing matched.
        if(i>=GameEngine.objectCount)
        	return null;
        else
        	return a1;
    }

    /**
     * Turns an arctan value into one of eight sectors, 0 to 7; a negative x means use the distance
     * to the target or the player instead.
     */
    public int getPathAngle(int x) {
        int angle;
        if (x < 0) {
            // Adding 0x1680, half of 11520, makes the division round to nearest: a shifted value
            // of 5760 gives (5760+5760)/11520 = 1.
            angle = ((MathUtil.toDegrees(getTargetDistance()) << 8) + 0x1680) / 11520;
        } else {
            angle = ((MathUtil.toDegrees(x) << 8) + 0x1680) / 11520;
        }
        // A result of 8 wraps around to sector 0.
        return angle >= 8 ? 0 : angle;
    }

    boolean isStateTwo(int x) {
        return x == 2;
    }

    /**
     * Fills one box selected by flags: 0 bodyBox, 1 bounds, 2 attackBox, 3 sBox, 4 hitBox.
     * Frame-driven data is used when an animator frame exists and the type is not 9, 10, 32 or 38;
     * otherwise a type-specific formula is used.
     */
    void loadBounds(int flags) {
        boolean normal = true;
        if (animator == null || animator.currentFrame() == null) {
            normal = false;
        }
        // These four types always take the formula branch, even when they have an animator.
        if (type == 9 || type == 10 || type == 32 || type == 38) {
            normal = false;
        }
        if (normal) {
            // standard box adjustment
            updateOffsets();
            int x = getTileX();
            int y = getTileY();
            int lineLen = getTileRows();

            // The target box is cleared first, so every early return below leaves it empty, which
            // isEmptyBox callers treat as no box.
            switch (flags) {
            case 0:
                GameEngine.clearStats(bodyBox);
                break;
            case 1:
                GameEngine.clearStats(bounds);
                break;
            case 2:
                GameEngine.clearStats(attackBox);
                break;
            case 3:
                GameEngine.clearStats(sBox);
                break;
            case 4:
                GameEngine.clearStats(hitBox);
                break;
            // An unknown flag returns before anything is cleared, leaving all boxes as they were.
            default:
                return;
            }

            // A row past getTileRows()-1 or a negative coordinate leaves the cleared, empty box.
            if (x < 0 || y < 0 || y > lineLen - 1) {
                return;
            }

            // For flags 0 to 3 the tile's flag level must exceed the flag number, so a level-2
            // tile provides bodyBox and bounds but no attackBox or sBox.
            int z = animator.currentFrame().getAnimFrame(x, y);
            switch (flags) {
            case 0:
                if (animator.currentFrame().tileFlags(z) > 0) {
                    drawAt(x, y, 0, bodyBox, 7 & this.flags);
                }
                break;
            case 1:
                if (animator.currentFrame().tileFlags(z) > 1) {
                    drawAt(x, y, 1, bounds, 7 & this.flags);
                }
                break;
            case 2:
                if (animator.currentFrame().tileFlags(z) > 2) {
                    drawAt(x, y, 2, attackBox, 7 & this.flags);
                }
                break;
            case 3:
                if (animator.currentFrame().tileFlags(z) > 3) {
                    drawAt(x, y, 3, sBox, 7 & this.flags);
                }
                break;
            case 4:
                // fillBox gives a pixel box relative to the actor; the center's pixel part is
                // added and the result shifted back to fixed point. Example: 0..16 with centerX
                // 25600 gives 100..116 pixels, which is 25600..29696.
                animator.currentFrame().fillBox(hitBox, x, y, 0, 0, 1 & this.flags);
                hitBox[0] += posX >> 8;
                hitBox[1] += posY >> 8;
                hitBox[2] += posX >> 8;
                hitBox[3] += posY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;

                // canCollide is always true here, so any nonzero offsetY2 moves the whole box down
                // by offsetY2 pixels.
                if (offsetY2 != 0 && canCollide()) {
                    hitBox[1] += offsetY2 << 8;
                    hitBox[3] += offsetY2 << 8;
                }
                break;
            }
        } else {
            // custom box logic per actor type
            switch (type) {
            // Only stats[0] of 8 gets a box: 2560 is 10 pixels, so the box is 20 by 20 around the
            // center; otherwise hitBox keeps its old contents.
            case 2:
                if (stats[0] == 8) {
                    GameEngine.clearStats(hitBox);
                    hitBox[0] = posX - 2560;
                    hitBox[1] = posY - 2560;
                    hitBox[2] = posX + 2560;
                    hitBox[3] = posY + 2560;
                }
                break;

            // The offset comes from stats[8] and stats[9] and the size from stats[1] and stats[2],
            // all in pixels.
            case 9:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX + (stats[8] << 8);
                hitBox[1] = posY + (stats[9] << 8);
                hitBox[2] = hitBox[0] + (stats[1] << 8);
                hitBox[3] = hitBox[1] + (stats[2] << 8);
                break;

            case 10:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[1] << 8);
                hitBox[3] = posY + (stats[2] << 8);
                break;

            // bounds is computed from stats whatever flags was requested, and hitBox is then
            // clipped to it.
            case 32:
                bounds[0] = posX + (stats[1] << 8);
                bounds[1] = posY + (stats[2] << 8);
                bounds[2] = bounds[0] + (stats[3] << 8);
                bounds[3] = bounds[1] + (stats[4] << 8);
                
                // This branch reads animator.currentFrame() directly.
                animator.currentFrame().fillBox(hitBox, getTileX(), getTileY(), 0, 0, 1 & flags);
                hitBox[0] += posX >> 8;
                hitBox[1] += posY >> 8;
                hitBox[2] += posX >> 8;
                hitBox[3] += posY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;

                // Max of the left and top edges and min of the right and bottom edges make hitBox
                // the intersection of the frame box and bounds.
                hitBox[0] = MathUtil.max(bounds[0], hitBox[0]);
                hitBox[1] = MathUtil.max(bounds[1], hitBox[1]);
                hitBox[2] = MathUtil.min(bounds[2], hitBox[2]);
                hitBox[3] = MathUtil.min(bounds[3], hitBox[3]);

                break;

            // Only flags 1 and 4 are served; other flags leave every box untouched for type 38.
            case 38:
                if (flags == 1) {
                    bounds[0] = posX + (stats[5] << 8);
                    bounds[1] = posY + (stats[6] << 8);
                    bounds[2] = posX + ((stats[5] + stats[7]) << 8);
                    bounds[3] = posY + ((stats[6] + stats[8]) << 8);
                } else if (flags == 4) {
                    animator.currentFrame().fillBox(hitBox, animator.getTrackIndex(), animator.getPosition(),
                        0, 0, 1 & flags);
                    hitBox[0] += posX >> 8;
                    hitBox[1] += posY >> 8;
                    hitBox[2] += posX >> 8;
                    hitBox[3] += posY >> 8;
                    hitBox[0] = hitBox[0] << 8;
                    hitBox[1] = hitBox[1] << 8;
                    hitBox[2] = hitBox[2] << 8;
                    hitBox[3] = hitBox[3] << 8;
                }
                break;

            // The box spans stats[1] by stats[2] pixels from the center corner.
            case 100:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[1] << 8);
                hitBox[3] = posY + (stats[2] << 8);

                // After this assignment bodyBox is the same array as hitBox, so later writes
                // through either field change both.
                if (isSpecialType()) {
                    bodyBox = hitBox;
                }
                break;

            case 103:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[2] << 8);
                hitBox[3] = posY + (stats[3] << 8);
                break;

            // Size comes from stats[0] and stats[1]; for type 104 with stats[2] of 2, two corner
            // squares are also derived.
            case 104:
            case 105:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[0] << 8);
                hitBox[3] = posY + (stats[1] << 8);

                // 10240 is 40 pixels, so bodyBox and bounds become 40 by 40 squares in opposite
                // corners of hitBox.
                if (type == 104 && stats[2] == 2) {
                    GameEngine.clearStats(bodyBox);
                    GameEngine.clearStats(bounds);
                    // stats[3] of 1 picks bottom-left for bodyBox and top-right for bounds; any
                    // other value picks top-left and bottom-right.
                    if (stats[3] == 1) {
                        bodyBox[0] = hitBox[0];
                        bodyBox[1] = hitBox[3] - 10240;
                        bodyBox[2] = hitBox[0] + 10240;
                        bodyBox[3] = hitBox[3];

                        bounds[0] = hitBox[2] - 10240;
                        bounds[1] = hitBox[1];
                        bounds[2] = hitBox[2];
                        bounds[3] = hitBox[1] + 10240;
                    } else {
                        bodyBox[0] = hitBox[0];
                        bodyBox[1] = hitBox[1];
                        bodyBox[2] = hitBox[0] + 10240;
                        bodyBox[3] = hitBox[1] + 10240;

                        bounds[0] = hitBox[2] - 10240;
                        bounds[1] = hitBox[3] - 10240;
                        bounds[2] = hitBox[2];
                        bounds[3] = hitBox[3];
                    }
                }

                break;

            // A fixed box 40 pixels wide (5120 is 20 pixels each side) and 480 pixels tall (61440
            // is 240 pixels each side).
            case 106:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX - 5120;
                hitBox[1] = posY - 61440;
                hitBox[2] = posX + 5120;
                hitBox[3] = posY + 61440;
                break;

            case 107:
                GameEngine.clearStats(hitBox);
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[1] << 8);
                hitBox[3] = posY + (stats[2] << 8);
                break;

            // Uses effect rather than animator; bodyBox is skipped while effect shows
            // spritePool[3], so it keeps its earlier value then.
            case 108:
                if (effect.currentFrame() != GameEngine.spritePool[3]) {
                    bodyBox[0] = posX - (stats[3] << 8);
                    bodyBox[1] = posY - (stats[4] << 8);
                    bodyBox[2] = posX + (stats[3] << 8);
                    bodyBox[3] = posY + (stats[4] << 8);
                }

                effect.currentFrame().fillBox(hitBox, effect.getTrackIndex(), effect.getPosition(), 0, 0,
                    1 & flags);
                hitBox[0] += posX >> 8;
                hitBox[1] += posY >> 8;
                hitBox[2] += posX >> 8;
                hitBox[3] += posY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;
                break;

            // Writes hitBox and bounds without clearing them first; all edges are set anyway.
            case 109:
                hitBox[0] = posX;
                hitBox[1] = posY;
                hitBox[2] = posX + (stats[0] << 8);
                hitBox[3] = posY + (stats[1] << 8);

                bounds[0] = posX + (stats[2] << 8);
                bounds[1] = posY + (stats[3] << 8);
                bounds[2] = posX + ((stats[2] + stats[4]) << 8);
                bounds[3] = posY + ((stats[3] + stats[5]) << 8);
                break;
            }
        }
    }

    /**
     * Index 3 (sBox) and any other unlisted index fall through to hitBox.
     */
    int getCenterX(int i) {
        switch (i) {
        case 0:
            return centerX(bodyBox);
        case 1:
            return centerX(bounds);
        case 2:
            return centerX(attackBox);
        case 4:
            return centerX(hitBox);
        }
        return centerX(hitBox);
    }

    int getCenterY(int i) {
        switch (i) {
        case 0:
            return centerOf(bodyBox);
        case 1:
            return centerOf(bounds);
        case 2:
            return centerOf(attackBox);
        case 4:
            return centerOf(hitBox);
        }
        return centerOf(hitBox);
    }

    /**
     * Directions 0 to 3 check the left edge of bounds, the top of hitBox, the right edge of bounds
     * against cameraOffsets[2] and the bottom against cameraOffsets[6]; those boxes must already
     * be loaded.
     */
    boolean canMoveDir(int dir) {
        switch (dir) {
        case 0:
            if (bounds[0] >> 8 <= 0) {
                return false;
            }
            break;
        case 1:
            if (hitBox[1] >> 8 <= 0) {
                return false;
            }
            break;
        case 2:
            if (bounds[2] >> 8 >= GameEngine.cameraOffsets[2]) {
                return false;
            }
            break;
        case 3:
            if (bounds[3] >> 8 >= GameEngine.cameraOffsets[6]) {
                return false;
            }
            break;
        }

        // Past the edge checks, the neighbor tile id stored for that direction decides.
        return isPassable(neighborTiles[dir]);
    }

    boolean isBlocked(int val) {
        return !isPassable(val);
    }

    /**
     * Tile ids 0, 2, 3 and 12 to 15 block; every other id passes.
     */
    boolean isPassable(int val) {
        return val != 3 && val != 2 && val != 0 && val != 12 && val != 13 && val != 14 && val != 15;
    }

    /**
     * Returns true when there is no path left; the head node is dropped only when moveToward2
     * reports arrival, so one node may take many calls.
     */
    public boolean advancePath(int y) {
        if (this.path != null) {
            if (moveToward2(path.x, path.y, y)) {
                this.path = path.next;
            }

            return this.path == null;
        }
        return true;
    }

    /**
     * Uses the next horizontal position, centerX plus speed, at the top of hitBox.
     */
    void stopIfBlocked(int val) {
        if (moveTo(val, posX + speed, hitBox[1])) {
            markTarget();
        }
    }

    /**
     * Indexes 0 to 6 and 10 get 40 by 48; 7, 9, 13, 15 and 16 get 745 by 60; other indexes change
     * nothing.
     */
    public void collectItem(int i) {
        switch (i) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 10:
            setTargetPoint(40, 48);
            break;
        case 7:
            setTargetPoint(745, 60);
            break;
        case 9:
            setTargetPoint(745, 60);
            break;
        case 13:
            setTargetPoint(745, 60);
            break;
        case 15:
            setTargetPoint(745, 60);
            break;
        case 16:
            setTargetPoint(745, 60);
            break;
        }
    }

    /**
     * Only ids that itemToType maps (7, 13, 15, 16) do anything; each grants the mapped value to
     * the player and marks flag 40.
     */
    public void payCost(int id) {
        int slot = itemToType(id);
        if (slot >= 0) {
            switch (id) {
            case 7:
                GameEngine.player.equipItem(this, 2);
                GameEngine.playSound(40);
                break;
            case 13:
                GameEngine.player.equipItem(this, 3);
                GameEngine.playSound(40);
                break;
            case 15:
                GameEngine.player.equipItem(this, 5);
                GameEngine.playSound(40);
                break;
            case 16:
                GameEngine.player.equipItem(this, 4);
                GameEngine.playSound(40);
                break;
            }
        }
    }

    /**
     * Inverse of itemToType: 2 to 7, 3 to 13, 4 to 16, 5 to 15, anything else -1.
     */
    public int typeToItem(int id) {
        return (id == 2) ? 7 : (id == 3) ? 13 : (id == 4) ? 16 : (id == 5) ? 15 : -1;
    }

    public int itemToType(int id) {
        return (id == 7) ? 2 : (id == 13) ? 3 : (id == 16) ? 4 : (id == 15) ? 5 : -1;
    }

    /**
     * Maps direction j to frame offsets 0 to 7 added to i. The range checks run in sequence, so at
     * a shared boundary the later one wins: j equal to DIR_A1 gives i+1, not i.
     */
    public int adjustFrame(int i, int j, boolean flag) {
        int k = i;
        if (j >= Constants.DIR_A0 && j <= Constants.DIR_A1) {
            k = i;
        }
        if (j >= Constants.DIR_A1 && j <= Constants.DIR_A2) {
            k = i + 1;
        }
        if ((j >= Constants.DIR_A2 && j <= Constants.DIR_A3) || (j >= Constants.DIR_B0 && j <= Constants.DIR_B1)) {
            k = i + 2;
        }
        if (j >= Constants.DIR_B1 && j <= Constants.DIR_B2) {
            k = i + 3;
        }

        if (j >= Constants.DIR_B2 && j <= Constants.DIR_B3) {
            k = i + 4;
        }
        if (j >= Constants.DIR_B3 && j <= Constants.DIR_B4) {
            k = i + 5;
        }
        if (j >= Constants.DIR_B4 && j <= Constants.DIR_B5) {
            k = i + 6;
        }
        if (j >= Constants.DIR_B5 && j <= Constants.DIR_A0) {
            k = i + 7;
        }
        // With flag set, the facing-left range pauses the animation and every other direction
        // unpauses it.
        if (flag) {
            if (j >= Constants.FACING_LEFT_MIN && j <= Constants.FACING_LEFT_MAX) {
                setPaused(true);
            }
            else {
                setPaused(false);
            }
        }
        return k;
    }

    /**
     * Addition binds before the shift, so this is the midpoint: 10 and 30 give 20.
     */
    int centerX(int v[]) {
        return v[0] + v[2] >> 1;
    }

    /**
     * Subtracts the hit amount from stats[1]. When isSkillTwo holds, a carried partner is released
     * and pushed away; otherwise this actor enters state 22 and is sent away from the attacker.
     */
    public void bounceOff(Actor actor, int hitByNormalShot, int dir, int dm) {
        stats[1]-=hitByNormalShot;
        if (isSkillTwo()) {
            partner.holder = null;
            // The partner's speed takes the sign of this actor's speed, at a magnitude of 2560 (10
            // pixels).
            partner.speed = speed < 0 ? -2560 : 2560;
            partner.state = 2;
            partner = null;
            applyAttackState(26);
        }
        else {
            applyAttackState(22);

            // Facing follows the attacker's flip bit, except against type 7, where it depends on
            // which side of the attacker this actor stands.
            boolean facingRight = actor.hasCollision();
            if(actor.type == 7){
            	if(this.posX < actor.posX)
            		facingRight = true;
            	else
            		facingRight = false;
            }
            // The pause flag and the sign of speed are set together so the animation matches the
            // direction of motion.
            if (facingRight) {
                setPaused(false);
                speed = -dir;
            }
            else {
                setPaused(true);
                speed = dir;
            }
        }
    }

    /**
     * Status bits live in stats[2]: 0x1000 for hidden and 0x4000 for locked.
     */
    boolean isHidden() {
        return (stats[2] & 0x1000) != 0;
    }

    boolean isLocked() {
        return (stats[2] & 0x4000) != 0;
    }

    /**
     * Measures against target when set, otherwise against the player.
     */
    public int getTargetDistance() {
        Actor a;
        if (target != null) {
            a = target;
        }
        else {
            a = GameEngine.player;
        }

        // The mask clears the top two bits, so the result is never negative.
        return 0x3fffffff & angleTo(a);
    }

    /**
     * Returns -1 when nothing was hit, 1 for a normal hit, 2 for a stats[0] of 3 hit, and 4 for a
     * type-108 hit. When clearFlagIfSet succeeds, the scan is skipped and 1 is returned at once.
     */
    public int attackNearby() {
        int ret = -1;

        if (clearFlagIfSet()) {
            interact(this, getSkillValue(4), 15, 0, 0, 4);
            ret = 1;
        }
        else {
            // All sprite tests below use this actor's bodyBox as loaded here, unless a partner's
            // box replaces it.
            loadBounds(0);
            for (int i = 0; i < GameEngine.spriteCount; i++) {
                Actor a1 = GameEngine.spriteList[i];
                if (a1 == null) {
                    continue;
                }

                if (a1.type == 2) {
                    // State 2 marks a sprite already consumed, and the listed stats[0] codes are
                    // never hit here.
                    if (a1.state == 2) {
                        continue;
                    }
                    if (a1.stats[0] == 7 || a1.stats[0] == 14 || a1.stats[0] == 15 || a1.stats[0] == 16
                            || a1.stats[0] == 17 || a1.stats[0] == 11 || a1.stats[0] == 21 || a1.stats[0] == 30
                            || a1.stats[0] == 22 || a1.stats[0] == 23 || a1.stats[0] == 24) {
                        continue;
                    }

                    // This case returns immediately instead of breaking, so the final return is
                    // not reached.
                    if (a1.stats[0] == 8) {
                        a1.loadBounds(4);
                        if (GameEngine.boxesOverlap(a1.hitBox, this.bodyBox)) {
                            if (a1.stats[0] != 13) {
                            	interact(this, getSkillValue(a1.stats[0]), 1, a1.stats[3], a1.stats[4], a1.stats[0]);
                            	a1.state = 2;
                            }
                            return 1;
                        }
                    }
                    else if (a1.stats[0] == 2) {
                    	if (tryHitFromAim(a1)) {
                            ret = 1;
                            break;
                        }
                    }
                    else if (a1.stats[0] == 3) {
                        // Type 26 actors are excluded from this hit.
                        if (GameEngine.boxHit(a1, this.bodyBox) && this.type != 26) {
                            interact(this, getSkillValue(a1.stats[0]), 2, a1.stats[3], a1.stats[4], a1.stats[0]);
                            ret = 2;
                            break;
                        }
                    }
                    else {
                        // a carried partner supplies the hit box for type 34
                        int[] rect = this.bodyBox;
                        // For code 34 with a partner of type 1 whose stats[3] is 3, the partner's
                        // box is used: bodyBox for type 31 and hitBox otherwise.
                        if (a1.stats[0] == 34 && this.partner != null && this.partner.type == 1 && this.partner.stats[3] == 3) {
                            if (this.type == 31) {
                                this.partner.loadBounds(0);
                                rect = this.partner.bodyBox;
                            }
                            else {
                                this.partner.loadBounds(4);
                                rect = this.partner.hitBox;
                            }
                        }

                        if (GameEngine.boxHit(a1, rect)) {
                            // Code 34 without a partner stops the whole scan with -1.
                            if (a1.stats[0] == 34 && this.partner == null) {
                                return -1;
                            }

                            // The hit sprite records this actor's center, with Y adjusted by the
                            // scaled offsetY2, in its stats 15 and 16.
                            a1.stats[15] = this.posX;
                            a1.stats[16] = this.posY + MathUtil.scale(this.offsetY2);
                            if (this.type == 30) {
                                if (isCarrying()) {
                                    a1.stats[17] = 1;
                                }
                                else {
                                    a1.stats[17] = 2;
                                }
                            }
                            else if (this.type == 31) {
                                a1.stats[17] = 2;

                                // The special case reflects the sprite: its stats[3] is halved and
                                // negated, stats[4] becomes -7168, and stats[0] becomes -1. It
                                // then returns 1 without calling interact or setting state 2.
                                if (isShielded()) {
                                    a1.stats[3] = -(a1.stats[3] / 2);
                                    a1.stats[4] = -7168;
                                    a1.stats[0] = -1;

                                    stats[4] = 1;

                                    return 1;
                                }
                            }

                            interact(this, getSkillValue(a1.stats[0]), 1, a1.stats[3], a1.stats[4], a1.stats[0]);
                            a1.state = 2;

                            ret = 1;
                            break;
                        }
                    }
                }
                else if (a1.type == 108) {
                    // Compares freshly loaded bounds with the other sprite's bodyBox as that
                    // sprite last loaded it.
                    if (a1.stats[5] == 32) {
                        loadBounds(1);
                        if (GameEngine.boxesOverlap(bounds, a1.bodyBox)) {
                            interact(this, getSkillValue(a1.stats[5]), a1.stats[5], 0, 0, a1.stats[5]);
                            ret = 4;
                            break;
                        }
                    }
                }
                else if (a1.type == 20) {
                    if (a1.canTarget(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        ret = 1;
                        break;
                    }
                }
                else if (a1.type == 39) {
                    // This branch interacts but neither sets ret nor breaks, so the scan goes on
                    // to later sprites.
                    if (a1.state == 3 && a1.pathMatches(a1.attackBox, this)) {
                        interact(this, 27, 5, 0, 0, 31);
                    }
                }
                else if (a1.type == 8) {
                    if (a1.matchesRoute(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        ret = 1;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Draws each segment between consecutive path nodes as a red line in screen coordinates; a
     * path with fewer than two nodes draws nothing.
     */
    public void drawPath() {
        for (PathNode p1 = this.path; p1 != null; p1 = p1.next) {
            PathNode p2 = p1.next;
            if (p2 != null) {
                int x1 = GameEngine.toScreenX(p1.x);
                int y1 = GameEngine.toScreenY(p1.y);
                int x2 = GameEngine.toScreenX(p2.x);
                int y2 = GameEngine.toScreenY(p2.y);
                MathUtil.setColor(0xff0000);
                MathUtil.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Bit 32768 is what isDead tests, and entitiesDirty is raised so the engine notices the
     * change.
     */
    void die() {
        clearLinkedFlags();
        releaseTarget();
        flags |= 32768;
        GameEngine.entitiesDirty = true;
        if (GameEngine.focusActor == this) {
            GameEngine.focusActor = null;
        }
    }

    boolean isDefeated() {
        return (flags & 32768) != 0;
    }

    /**
     * Clears global references that point to this actor before dropping its animators, controller
     * and effect; effect2 is freed before it is nulled.
     */
    void releaseRefs() {
        if (GameEngine.containerSprite != null && GameEngine.containerSprite == this) {
            GameEngine.containerSprite = null;
            GameEngine.player.resetEdgeLimits();
        }

        if (GameEngine.lastAction != null && GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.clearStats(GameEngine.cameraTargetSet);
        }

        animator = null;
        effect = null;
        controller = null;

        if (effect2 != null) {
            effect2.free();
            effect2 = null;
        }
    }

    /**
     * Active means bit 32 is clear.
     */
    boolean isActive() {
        return (flags & 32) == 0;
    }

    /**
     * Type 26: false in states 0, 7, 8 and 11.
     */
    boolean isArmored() {
        return (this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8) ? false : true;
    }

    /**
     * Type 22: false in states 9, 10, 11, 18 and 27, so a hit cannot interrupt them.
     */
    boolean isBurrowed() {
        return this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18;
    }

    boolean isSleeping() {
        return (flags & 16) != 0;
    }

    /**
     * updateSpecial runs on every call; the flag changes below apply only when the actor is
     * inactive.
     */
    void activate() {
        updateSpecial();
        // Clears both the inactive and sleeping bits.
        if (!isActive()) {
            flags &= ~32;
            flags &= ~16;

            if (type == 101 || type == 25 || (type == 104 && stats[2] == 11)) {
                flags |= 4;
            }

            if (type == 25) {
                flags |= 8;
            }

            if (type == 100 && stats[0] == 6) {
                flags |= 4;

                // The shared cooldown is reloaded to 90000 only when it has run out, so activating
                // several such actors does not restart it.
                if (cooldown <= 0) {
                    cooldown = 90000;
                }
            }
        }
    }

    /**
     * Sets the inactive bit and clears any global references to this actor, like releaseRefs, but
     * keeps the animators.
     */
    void deactivate() {
        flags |= 32;
        if (type == 100 && stats[0] == 6) {
            flags &= ~4;
        }

        if (GameEngine.lastAction != null && GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.clearStats(GameEngine.cameraTargetSet);
        }

        if (GameEngine.containerSprite != null && GameEngine.containerSprite == this) {
            GameEngine.containerSprite = null;
            GameEngine.player.resetEdgeLimits();
        }

        if (GameEngine.focusActor == this) {
            GameEngine.focusActor = null;
        }
    }

    /**
     * Stores the position relative to the current scroll, in whole pixels; restorePos* reverse it.
     */
    void saveTilePosX() {
        screenX = (posX >> 8) - SoundManager.getScrollX(1) + 0;
        screenY = (posY >> 8) - SoundManager.getScrollY(1) + 0;
    }

    void restorePosX() {
        // The shift binds last, so the whole sum is converted back: anchor 70 with scroll 50 gives
        // (70+50)<<8 = 30720.
        posX = screenX - 0 + SoundManager.getScrollX(1) << 8;
    }

    void restorePosY() {
        posY = screenY - 0 + SoundManager.getScrollY(1) << 8;
    }

    void restorePos() {
        posX = screenX - 0 + SoundManager.getScrollX(1) << 8;
        posY = screenY - 0 + SoundManager.getScrollY(1) << 8;
    }

    int getKind() {
        return kind;
    }

    /**
     * Tiles are 40 pixels square: centerX 25600 is pixel 100, which is tile 2.
     */
    int updateTileIndex() {
        if (neighborTiles == null) {
            neighborTiles = new int[17];
        }

        int x = (posX >> 8) / 40;
        int y = (posY >> 8) / 40;

        neighborTiles[8] = GameEngine.getTile(x, y);
        return neighborTiles[8];
    }

    boolean canCollide() {
        return true;
    }

    /**
     * Reads the range from a type-specific stats slot; unlisted types get 100.
     */
    public int getRange() {
        int x = 0;
        switch (type) {
        case 0:
            x = stats[12];
            break;
        case 1:
            x = stats[1];
            break;
        case 27:
            x = stats[3];
            break;
        case 30:
            x = stats[4];
            break;
        case 31:
            x = stats[3];
            break;
        case 33:
            x = stats[0];
            break;
        case 35:
            x = stats[0];
            break;
        case 36:
            x = stats[0];
            break;
        default:
        	x = 100;
            break;
        }

        return x;
    }

    /**
     * Midpoint of bodyBox as last loaded, in fixed point.
     */
    int getBoxCenterX() {
        return bodyBox[0] + bodyBox[2] >> 1;
    }

    int getBoxCenterY() {
        return bodyBox[1] + bodyBox[3] >> 1;
    }

    /**
     * Type 2 counts as hostile whatever its flags.
     */
    boolean isHostile() {
        return (flags & 65536) != 0 || this.type == 2;
    }

    boolean hasCollision() {
        return (flags & 0x0001) != 0;
    }

    /**
     * Counts the nodes after the head, so a single-node path returns 0, the same as a null path.
     */
    public int countPathNodes() {
        if (this.path == null) {
            return 0;
        }
        else {
            PathNode p = this.path;
            int c = 0;
            while (p.next != null) {
                p = p.next;
                ++c;
            }

            return c;
        }
    }

    /**
     * Copies bit 1 of activeFlag into the animator's flags; -2 clears only bit 1.
     */
    void syncFlag() {
        if (this.animator != null) {
            if ((this.flags & 0x0001) != 0) {
                this.animator.flags |= 1;
            }
            else if ((this.flags & 0x0001) == 0) {
                this.animator.flags &= -2;
            }
        }
    }

    boolean isFacingLeft() {
        return (flags & 0x0001) != 0;
    }

    /**
     * Returns -1 without an animator frame, which makes loadBounds leave its box empty.
     */
    int getTileX() {
        if (animator == null || animator.currentFrame() == null) {
            return -1;
        }

        if (GameEngine.player == this) {
        }
        int s = animator.getTrackIndex();

        return s;
    }

    int getTileY() {
        if (animator == null || animator.currentFrame() == null) {
            return -1;
        }

        return animator.getPosition();
    }

    /**
     * Returns 0 without an animator frame.
     */
    int getTileRows() {
        if (animator == null || animator.currentFrame() == null) {
            return 0;
        }

        return animator.getTrackLength();
    }

    /**
     * Clamps only the upper end; without an animator, y is -1 and rows is 0, so -1 is returned.
     */
    int getClampedTileY() {
        int y = getTileY();
        if (y >= getTileRows())
            return getTileRows() - 1;
        else
            return y;
    }

    /**
     * Sums the cell costs of column getTileX over every row of the track; zero rows give 0.
     */
    int getStepCount() {
        int x = getTileX();

        int y = getTileRows();
        SpriteSheet fr = currentFrame();

        int total = 0;
        int y0 = 0;
        
        for(y0=0;y0<y;y0++){
        	total += fr.getAnimFrameTime(x,y0);
        }
        return total;
    }

    /**
     * Passes -1 to the animator; without an animator nothing happens.
     */
    void drawAttachments() {
        if (this.animator != null) {
            this.animator.setExpression(-1);
        }
    }

    /*
     * Holds the per-object state of the game world and advances one actor per call, for pickups,
     * projectiles, hazards, camera zones and timed traps. Position, velocity and acceleration are
     * fixed-point with 8 fractional bits, and the generic stats array changes meaning with type, state
     * or stats[0]/stats[1]. Methods share static data in GameEngine (objects, spriteList, player,
     * cameraBounds) and in MathUtil. MathUtil.moveStep hands back its result through resultX/resultY,
     * so those are read right after each call. Each box is read right after its updateBox call: 0
     * fills bodyBox, 1 bounds, 2 attackBox and 4 hitBox.
     */
    /**
     * When set, resolveCollisions clips against mergedBox, which grows with every actor's hitBox
     * merged into it, instead of against this actor's hitBox alone.
     */
    static boolean useMergedBox;
    /**
     * Shared by all actors and replaced by the array that GameEngine.mergeBoxes returns.
     */
    static int[] mergedBox = new int[4];
    /**
     * Filled by updateGridPosition; moveWithCollision tests slot 12 when moving toward negative x
     * and slot 13 when moving toward positive x.
     */
    /**
     * Tile codes around the actor; `updateNeighborTile` rewrites codes 16 and 17 to 2 depending on
     * where a point falls in its tile.
     */
    /**
     * Allocated lazily by updateTileIndex with 17 entries; index 8 holds the tile under the
     * center, and canMoveDir reads indexes 0 to 3 by direction.
     */
    int[] neighborTiles;
    int offsetX;
    int offsetY;
    int accelX;
    int accelY;
    /**
     * Written from MathUtil results during scripted moves, and restorePos is always called right
     * after they change.
     */
    /**
     * Rewritten by `paint` from the world position for every type except 25, and some types then
     * override it with fixed or clamped values.
     */
    int screenX;
    int timer;
    /**
     * Starts at -1; when it is 1, several updateAction branches restart the current animation
     * track every frame.
     */
    /**
     * While this stays -1, several tracks call setAnimation(getTileX(), 1) again on every call.
     */
    /**
     * The value -1 is a sentinel; state 35 calls setAnimation(-1, 1) on every frame while it still
     * holds -1.
     */
    /**
     * -1 means setAnimation has not yet recorded an arg2 value.
     */
    int lastHitId = -1;

    /**
     * The animator's current sequence wins; otherwise the type's shared sprite is looked up
     * through spriteIndex, and a negative index means no sprite, giving null.
     */
    SpriteSheet currentFrame() {
        if (this.animator != null) {
            return this.animator.currentFrame();
        }
        if (GameEngine.typeMapA[this.type] >= 0) {
            return GameEngine.spritePool[GameEngine.typeMapA[this.type]];
        }
        return null;
    }

    /**
     * Empties the node list, if there is one, before dropping the reference; with no path it does
     * nothing.
     */
    public void clearPath() {
        if (this.path != null) {
            if (this.path.next != null) {
                this.path.next.clear();
            }
            this.path = null;
        }
    }

    /**
     * Returns true whenever an effect existed this frame, even one that finished and was cleared
     * just now; it returns false only when there was none. The effect updates before the finish
     * test, so its last frame still runs.
     */
    boolean updateEffect() {
        if (animation == null) {
            return false;
        }
        animation.update();
        if (animation.isFinished()) {
            animation = null;
        }
        return true;
    }

    /**
     * Chooses which stats slot holds the script id for this type; other types use -1. The result
     * is true only while an event is running with that id.
     */
    boolean isHighlighted() {
        int scriptId;
        switch (this.type) {
            case 1:
                scriptId = this.stats[8];
                break;
            case 22:
            case 27:
            case 30:
            case 31:
                scriptId = this.stats[0];
                break;
            default:
                scriptId = -1;
                break;
        }
        return GameEngine.currentScreen != null && GameEngine.currentScreen.isRunning() && scriptId == GameEngine.currentScreen.scriptId;
    }

    /**
     * Returns the first object in GameEngine.objects, in index order, from another group whose
     * attack box overlaps this body box. Actors of the same groupId, this one included, are never
     * returned. An empty body box means no target.
     */
    Actor getAttackTarget() {
        loadBounds(0);
        if (GameEngine.isEmptyBox(this.bodyBox)) {
            return null;
        }
        Actor other;
        for (int i = 0; i < GameEngine.objectCount; i++) {
            other = GameEngine.objects[i];
            if (this.groupId != other.groupId) {
                other.loadBounds(2);
                if (!GameEngine.isEmptyBox(other.attackBox) && GameEngine.boxesOverlap(this.bodyBox, other.attackBox)) {
                    return other;
                }
            }
        }
        return null;
    }

    boolean hasTarget() {
        return getAttackTarget() != null;
    }

    /**
     * Scans spriteList for the first matching sprite. A type 2 sprite in state 1 whose stats[0] is
     * 2 hands the whole result to checkHit and ends the scan even if that check fails. Any other
     * type 2 sprite in state 1 that overlaps is switched to state 2. An overlapping type 108
     * sprite gives true and is left unchanged.
     */
    boolean tryStrike() {
        loadBounds(0);
        if (GameEngine.isEmptyBox(this.bodyBox)) {
            return false;
        }
        Actor other;
        for (int i = 0; i < GameEngine.spriteCount; i++) {
            other = GameEngine.spriteList[i];
            if (other != null) {
                if (other.type == 2 && other.state == 1) {
                    if (other.stats[0] == 2) {
                        return tryHitFromAim(other);
                    }
                    if (GameEngine.boxHit(other, this.bodyBox)) {
                        other.state = 2;
                        return true;
                    }
                } else if (other.type == 108) {
                    if (GameEngine.boxesOverlap(other.bodyBox, this.bodyBox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    boolean isChaserType() {
        return this.type == 31 || this.type == 27;
    }

    /**
     * Type 31 counts only after its hit frame in state 17 on tile 25; type 27 counts for the whole
     * of state 18 on tile 64.
     */
    boolean isAttackFrame() {
        if (this.type == 31) {
            if (this.state == 17 && getTileX() == 25 && getTileRows() > getTileY()) {
                return true;
            }
        } else if (this.type == 27 && this.state == 18 && getTileX() == 64) {
            return true;
        }
        return false;
    }

    /**
     * 0x4000 and 16384 are the same bit, so this tests and clears it in one step. The result is
     * true only on the first call after the bit was set.
     */
    boolean clearFlagIfSet() {
        if (!hasFlag(0x4000)) {
            return false;
        }
        clearFlag(16384);
        return true;
    }

    /**
     * The frame entry is frameStarts[tile] + row. For example, frameStarts[3] = 10 with row 2
     * gives entry 12, and a row width of 5 becomes offsetX 5 << 8 = 1280, or -1280 when flag bit 1
     * is set. Nothing changes while either index is negative.
     */
    void updateOffsets() {
        if (getTileX() >= 0 && getClampedTileY() >= 0) {
            int off = this.animator.currentFrame().frameStarts[getTileX()] + getClampedTileY();
            this.offsetX = this.animator.currentFrame().rowWidth(off) << 8;
            if ((this.flags & 1) != 0) {
                this.offsetX = -this.offsetX;
            }
            this.offsetY = this.animator.currentFrame().rowHeight(off) << 8;
            if ((this.flags & 2) != 0) {
                this.offsetY = -this.offsetY;
            }
        }
    }

    public void resetMotion() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Velocity is updated before position, so this frame's move already uses the new velocity.
     * While isFirstRun, both terms are divided by speedMultiplier with integer truncation toward
     * zero: accelX 5 with multiplier 2 adds 2. Acceleration lasts only one frame because it is
     * cleared at the end, so callers must set it again every frame.
     */
    void applyMotion() {
        if (GameEngine.isFirstRun) {
            this.velX += this.accelX / GameEngine.levelRank;
            this.velY += this.accelY / GameEngine.levelRank;
            this.posX += this.velX / GameEngine.levelRank;
            this.posY += this.velY / GameEngine.levelRank;
        } else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Moves first, then tests only the neighbor tile on the side the actor is heading. When
     * blocked, both coordinates return to the saved values but velocity is kept, and the result is
     * false.
     */
    boolean moveWithCollision() {
        boolean blockLeft;
        boolean blockRight;
        boolean ret = true;
        int _x = this.posX;
        int _y = this.posY;
        applyMotion();
        updateBounds(true);
        if (this.velX >= 0 || !isBlocked(this.neighborTiles[12])) {
            blockLeft = false;
        } else {
            blockLeft = true;
        }
        if (this.velX <= 0 || !isBlocked(this.neighborTiles[13])) {
            blockRight = false;
        } else {
            blockRight = true;
        }
        if (blockLeft || blockRight) {
            this.posX = _x;
            this.posY = _y;
            ret = false;
        }
        return ret;
    }

    /**
     * The immunity check comes before every per-type rule. Type 0 also checks the player's current
     * tile, not its own, so a listed player tile or a set partner makes it invulnerable. Type 4
     * decides by GameEngine.itemKinds of stats[0], and types not listed are always vulnerable.
     */
    public boolean isVulnerable() {
        if (isSpecialType(updateTileIndex())) {
            return false;
        }
        switch (this.type) {
            case 0: {
                if (this.stats[16] == 0) {
                    return false;
                }
                int playerAnim = GameEngine.player.getTileX();
                return this.state != 20 && this.state != 21 && this.state != 45 && this.state != 34 && this.state != 46
                        && this.state != 47 && this.state != 48 && this.state != 49 && this.state != 86 && this.state != 87
                        && this.state != 88 && this.state != 44 && this.state != 43 && this.state != 50 && this.state != 51
                        && this.state != 52 && this.state != 53 && this.state != 54 && this.state != 27
                        && !(playerAnim >= 13 && playerAnim <= 17) && !(playerAnim >= 53 && playerAnim <= 55)
                        && playerAnim != 113 && playerAnim != 67 && this.partner == null;
            }
            case 4: {
                int kind = GameEngine.typeIds[this.stats[0]];
                if (kind == 36 || kind == 15 || kind == 20) {
                    return true;
                }
                if (kind == 37 && isAwake()) {
                    return true;
                }
                return kind == 35 && (getTileX() == 0 || getTileX() == 3 || getTileX() == 4 || getTileX() == 10
                        || getTileX() == 11 || getTileX() == 12);
            }
            case 22:
                return this.stats[5] != 0 && this.state != 10 && this.state != 27;
            case 27:
                return this.stats[5] != 0;
            case 30:
                return this.stats[6] != 0 && this.state != 10 && this.state != 11 && this.state != 12;
            case 31:
                return this.stats[5] != 0 && !isCarrying();
            case 33:
                return isDead2() || isAwake();
            default:
                return true;
        }
    }

    /**
     * Sets stats[34] to 1 and flag bit 4 together.
     */
    void markDone() {
        this.stats[34] = 1;
        this.flags |= 4;
    }

    /**
     * Averages slots 1 and 3, the vertical edges in the {x0, y0, x1, y1} layout that updateTargets
     * uses; 100 and 300 give 200. The shift rounds toward negative infinity for negative sums.
     */
    int centerOf(int[] box) {
        return (box[1] + box[3]) >> 1;
    }

    /**
     * Does nothing on tile 64 or when the body box has zero width. Type 22 and defeated actors are
     * always skipped, and type 0 is skipped unless includeHero is set. On tiles 60 and 49 only
     * type 0 is reached. Mode 1 tests against the other actor's bounds; every other mode tests
     * against its body box.
     */
    void notifyNeighbors(int code, int mode, boolean includeHero) {
        if (getTileX() != 64) {
            loadBounds(0);
            if (this.bodyBox[0] != this.bodyBox[2]) {
                for (int i = 0; i < GameEngine.objectCount; i++) {
                    Actor other = GameEngine.objects[i];
                    if (this.groupId != other.groupId && (includeHero || other.type != 0) && other.type != 22
                            && ((getTileX() != 60 && getTileX() != 49) || other.type == 0) && !isDefeated(other)) {
                        if (mode == 1) {
                            other.loadBounds(1);
                            if (GameEngine.boxesOverlap(this.bodyBox, other.bounds)) {
                                interact(other, code, mode, 0, 0, 12);
                            }
                        } else {
                            other.loadBounds(0);
                            if (GameEngine.boxesOverlap(this.bodyBox, other.bodyBox)) {
                                interact(other, code, mode, 0, 0, 12);
                            }
                        }
                    }
                }
            }
        }
    }

    // Steps tile by tile (40 px tiles) along the line between the two points.
    public boolean lineHitsTile(int fx, int fy, int tx, int ty, int checkType) {
        // Positions are turned into pixels by >> 8 and then into tile indices. The start tile is
        // tested but the end tile never is, and if both points share a tile the result is false.
        // Bresenham trace from (0,0) to (4,2): p = 2; tiles (0,0), (1,0), (2,1), (3,1) are tested,
        // and p passes 4 once, at the step to x = 2. With checkType 2 or higher, only the start
        // tile is tested.
        int nx = (fx >> 8) / 40;
        int endX = (tx >> 8) / 40;
        int ny = (fy >> 8) / 40;
        int endY = (ty >> 8) / 40;
        int dx = endX - nx;
        int dy = endY - ny;
        int stepX;
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        } else {
            stepX = 1;
        }
        int stepY;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        } else {
            stepY = 1;
        }
        if (dx > dy) {
            int p = dx >> 1;
            while (nx != endX) {
                if (testTile(checkType, nx, ny)) {
                    return true;
                }
                if (checkType >= 2) {
                    return false;
                }
                nx += stepX;
                p += dy;
                if (p > dx) {
                    ny += stepY;
                    p -= dx;
                }
            }
        } else {
            int p2 = dy >> 1;
            while (ny != endY) {
                if (testTile(checkType, nx, ny)) {
                    return true;
                }
                if (checkType >= 2) {
                    return false;
                }
                ny += stepY;
                p2 += dx;
                if (p2 > dy) {
                    nx += stepX;
                    p2 -= dy;
                }
            }
        }
        return false;
    }

    /**
     * On the linked actor, sets bit 0x10 and clears bits 8 and 4; with no link it does nothing.
     */
    void clearLinkedFlags() {
        if (this.linkedActor != null) {
            this.linkedActor.flags |= 0x10;
            this.linkedActor.flags &= ~8;
            this.linkedActor.flags &= ~4;
        }
    }

    /**
     * State 0 waits for the player to touch the item, state 1 flies it off over 8 frames, state 2
     * moves it in over 8 frames, and state 3 removes it.
     */
    public void updateItem() {
        switch (this.state) {
            case 0: {
                loadBounds(0);
                int[] playerBounds = GameEngine.player.bounds;
                // Only when the player uses its hit box and this item has groupId -1 is the
                // smaller hitBox tested instead of bounds.
                int[] box = GameEngine.player.isJumpState() && this.groupId == -1 ? GameEngine.player.hitBox : playerBounds;
                if (GameEngine.boxesOverlap(this.bodyBox, box) && GameEngine.player.state != 20 && GameEngine.player.state != 21) {
                    // Items with a cost are blocked while player stats[11] is positive. That break
                    // also leaves the switch, so the stats[2] countdown further down is skipped
                    // that frame.
                    if (itemToType(this.stats[0]) > 0) {
                        if (GameEngine.player.stats[11] > 0) {
                            break;
                        }
                        // The prompt shows unless key 16416 is held or the item is 16; in either
                        // of those cases the purchase goes through unless the player is already in
                        // state 85. Setting state 85 after a purchase blocks a second one until
                        // that state ends.
                        if ((!GameEngine.isKeyDown(16416) && this.stats[0] != 16) || GameEngine.player.state == 85) {
                            if (GameEngine.player.pendingState == -1) {
                                GameEngine.player.pendingState = 28;
                            }
                            if (moveTo(161, GameEngine.player.posX, GameEngine.player.posY)) {
                                markTarget();
                            }
                        } else {
                            payCost(this.stats[0]);
                            collectItem(this.stats[0]);
                            this.state = 1;
                            this.timer = 100;
                            // Releasing the key makes one press buy only one item.
                            GameEngine.clearKeys(16416);
                            GameEngine.player.setState(85);
                            if (GameEngine.player.pendingState == 28) {
                                GameEngine.player.pendingState = -1;
                            }
                            clearLinkedFlags();
                        }
                    } else {
                        applyReward(this.stats[0]);
                        collectItem(this.stats[0]);
                        this.state = 1;
                        this.timer = 100;
                    }
                } else {
                    if (GameEngine.player.pendingState == 28) {
                        GameEngine.player.pendingState = -1;
                    }
                    clearLinkedFlags();
                }
                // With stats[1] == 1, stats[2] counts down once per frame in state 0; reaching 0
                // moves the item to state 3 so it is removed on the next update.
                if (this.stats[1] == 1 && --this.stats[2] <= 0) {
                    this.state = 3;
                    if (GameEngine.player.pendingState == 28) {
                        GameEngine.player.pendingState = -1;
                    }
                }
                break;
            }
            // stats[10] counts frames, and the sound plays only on the first. Progress is
            // stats[10] * frameScale / 8, which reaches frameScale on frame 8; frame 4 gives half.
            // The first point is the current screen position, so it moves each frame.
            case 1:
                if (this.stats[10] == 0) {
                    attachTo(this.stats[13], false);
                }
                this.stats[10]++;
                MathUtil.moveStep(this.screenX, this.screenY, this.stats[8], this.stats[9], this.stats[6], this.stats[7], this.stats[10] * MathUtil.unit / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                if (this.stats[10] >= 8) {
                    this.state = 3;
                }
                break;
            // stats[3] == 1 keeps the result in screen coordinates; otherwise it is turned into a
            // fixed-point world position. After 8 frames the item returns to state 0 with timer 20
            // and a reset counter.
            case 2:
                this.stats[10]++;
                MathUtil.moveStep(this.stats[4], this.stats[5], this.stats[8], this.stats[9], this.stats[6], this.stats[7], this.stats[10] * MathUtil.unit / 8);
                if (this.stats[3] == 1) {
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    restorePos();
                } else {
                    this.posX = MathUtil.toFixed(MathUtil.resultX);
                    this.posY = MathUtil.toFixed(MathUtil.resultY);
                }
                if (this.stats[10] >= 8) {
                    this.state = 0;
                    this.timer = 20;
                    this.stats[10] = 0;
                }
                break;
            case 3:
                die();
                break;
            default:
                break;
        }
    }

    public boolean isChargeType() {
        return this.stats[0] == 22 || this.stats[0] == 23;
    }

    public boolean isChargingOnTarget() {
        return isChargeType() && this.animator.getTrackIndex() == 10;
    }

    /**
     * Dispatches on stats[1] and advances that action's per-frame behavior.
     */
    void updateAction() {
        switch (this.stats[1]) {
            // The animation is set again every frame; the action removes itself once its hit box
            // leaves the camera.
            case 5: case 9: case 10:
                setAnimation(this.stats[1], -1);
                notifyNeighbors(20, 1, true);
                if (!GameEngine.boxesOverlap(this.hitBox, GameEngine.cameraBounds)) {
                    die();
                }
                break;
            case 11:
                notifyNeighbors(50, 6, true);
                break;
            case 16: case 17:
                // Setting -1 and then the same tile restarts the current track from its beginning.
                if (this.lastHitId == 1) {
                    int now_tile = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile, -1);
                }
                // stats[2] is the frame counter. The move runs with counts 0 to 8, and the next
                // frame switches 16 to 18 or 17 to 19 just once, because stats[1] changes.
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 17) {
                        this.stats[1] = 19;
                        setAnimation(19, 1);
                        break;
                    } else if (this.stats[1] == 16) {
                        this.stats[1] = 18;
                        setAnimation(18, 1);
                        break;
                    }
                    break;
                }
                // World points are turned into screen coordinates first, because the result goes
                // to screenX/screenY.
                MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.unit) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                break;
            case 18: case 19:
                // When the animation ends, event 15 fires before removal. Until then a player with
                // empty hands can press key 524288 to go to state 42 and remove the object.
                if (this.animator.isFinished()) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
                    die();
                    clearLinkedFlags();
                    break;
                } else if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitBox) && GameEngine.player.carried == null && GameEngine.player.partner == null) {
                    if (moveTo(84, GameEngine.player.posX, GameEngine.player.posY)) {
                        markTarget();
                    }
                    if (GameEngine.isPressed(524288)) {
                        GameEngine.player.setState(42);
                        die();
                        clearLinkedFlags();
                        break;
                    }
                }
                break;
            // stats holds five triples from slot 10 to slot 24, and each copy's first value grows
            // by one, capped at 22. A new head triple gets 20, so one shift makes it 21 and the
            // next makes it 22, where it stays.
            case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30:
                // Shift the trail entries back by one slot.
                for (int i = 4; i != 0; i--) {
                    int j = i * 3;
                    this.stats[(j + 10) + 0] = this.stats[((j + 10) - 3) + 0];
                    int[] iArr = this.stats;
                    j += 10;
                    iArr[(j + 0) + 0] = iArr[(j + 0) + 0] + 1;
                    if (this.stats[(j + 0) + 0] >= 22) {
                        this.stats[(j + 0) + 0] = 22;
                    }
                    this.stats[(j + 0) + 1] = this.stats[((j + 0) - 3) + 1];
                    this.stats[(j + 0) + 2] = this.stats[((j + 0) - 3) + 2];
                }
                // The action ends with event 14 once stats[2] passes 20 or the hit box touches the
                // player's body box.
                if (this.stats[2] <= 20 && !GameEngine.boxesOverlap(GameEngine.player.bodyBox, this.hitBox)) {
                    // While stats[2] is negative it rises by two per frame under applyMotion.
                    // Velocity is cleared only when the first of the two increments lands exactly
                    // on zero.
                    if (this.stats[2] < 0) {
                        applyMotion();
                        this.stats[2] = this.stats[2] + 1;
                        if (this.stats[2] == 0) {
                            this.velX = 0;
                            this.velY = 0;
                        }
                        this.stats[2] = this.stats[2] + 1;
                        break;
                    }
                    // Progress is stats[2] * frameScale / 20, so 20 is the end of the path. Here
                    // velX and velY act as counters, since applyMotion is not called in this
                    // branch. Starting from zero, stats[2] advances by 1, 1, 1, 1, 2, 3, 4, 4 and
                    // so on.
                    MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.unit) / 20);
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    restorePos();
                    // Refreshes the head triple that the shift loop above copies from.
                    this.stats[10] = 20;
                    this.stats[11] = this.posX;
                    this.stats[12] = this.posY;
                    this.velX++;
                    if (this.velX > 3) {
                        this.velY++;
                        if (this.velY >= 4) {
                            this.velY = 4;
                        }
                    }
                    if (this.velY <= 0) {
                        this.velY = 1;
                    }
                    this.stats[2] = this.stats[2] + this.velY;
                    // Up to a count of 10 the track faces from stats[4..5] toward stats[6..7];
                    // after that it faces from the current position toward stats[8..9], at
                    // direction + 23.
                    if (this.stats[2] <= 10) {
                        this.animator.switchTrack(getPathAngle(MathUtil.atan2(this.stats[6] - this.stats[4], this.stats[7] - this.stats[5])) + 23, -1);
                        break;
                    }
                    this.animator.switchTrack(getPathAngle(MathUtil.atan2(this.stats[8] - this.posX, this.stats[9] - this.posY)) + 23, -1);
                    break;
                }
                GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 14);
                die();
                break;
            case 32: case 36:
                if (this.lastHitId == 1) {
                    int now_tile2 = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile2, -1);
                }
                // Same pattern as 16/17: 32 ends in 33 and 36 ends in 37.
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 32) {
                        this.stats[1] = 33;
                        setAnimation(33, 1);
                        break;
                    } else if (this.stats[1] == 36) {
                        this.stats[1] = 37;
                        setAnimation(37, 1);
                        break;
                    }
                    break;
                }
                MathUtil.moveStep(GameEngine.toScreenX(this.stats[4]), GameEngine.toScreenY(this.stats[5]), GameEngine.toScreenX(this.stats[6]), GameEngine.toScreenY(this.stats[7]), GameEngine.toScreenX(this.stats[8]), GameEngine.toScreenY(this.stats[9]), (this.stats[2] * MathUtil.unit) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                break;
            case 33: case 35: case 39: case 40: case 45: case 47: case 50:
                break;
            case 37:
                // Only removed once the end animation finishes, firing event 38.
                if (this.animator.isFinished()) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, true, false, 38);
                    die();
                    break;
                }
                break;
            // With stats[2] at 0 or more it counts frames, and the post-increment switches to 48
            // on the frame when the old value is 8. With a negative stats[2], stats[4] moves 8
            // pixels left per frame.
            case 46:
                this.screenX = this.stats[4];
                restorePos();
                applyMotion();
                if (this.stats[2] >= 0) {
                    int[] iArr2 = this.stats;
                    int i2 = iArr2[2];
                    iArr2[2] = i2 + 1;
                    if (i2 >= 8) {
                        this.stats[1] = 48;
                        setAnimation(48, 1);
                    }
                } else {
                    this.stats[4] = this.stats[4] - 8;
                }
                // Touching the player fires event 49 and removes it. It is also removed once posX
                // is left of the camera's left edge or posY is below its bottom edge.
                if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, true, false, 49);
                    die();
                    break;
                }
                if (this.posX >= GameEngine.cameraBounds[0] && this.posY <= GameEngine.cameraBounds[3]) {
                    break;
                }
                die();
                break;
            case 48:
                // screenX uses stats[4] before the 4-pixel step. When the animation ends it goes
                // back to 46 with stats[2] = -1, copies the player's timer and halves velY with an
                // arithmetic shift.
                this.screenX = this.stats[4];
                this.stats[4] = this.stats[4] - 4;
                restorePos();
                if (this.animator.isFinished()) {
                    this.stats[2] = -1;
                    this.stats[1] = 46;
                    setAnimation(46, 1);
                    this.timer = GameEngine.player.timer;
                    this.velY >>= 1;
                    break;
                }
                break;
            case 41: case 52:
                // Unlike notifyNeighbors, there is no group or type filter: every object whose
                // bounds overlap is hit, this one included if it is in the list.
                loadBounds(0);
                if (this.bodyBox[0] != this.bodyBox[2]) {
                    for (int i3 = 0; i3 < GameEngine.objectCount; i3++) {
                        GameEngine.objects[i3].loadBounds(1);
                        if (GameEngine.boxesOverlap(this.bodyBox, GameEngine.objects[i3].bounds)) {
                            interact(GameEngine.objects[i3], 50, 3, 0, 0, 3);
                        }
                    }
                    break;
                }
                break;
            case 49:
                // Stays in place and can only hit the player, who also gets reaction 5.
                this.velX = 0;
                this.velY = 0;
                loadBounds(0);
                if (this.bodyBox[0] != this.bodyBox[2] && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bodyBox)) {
                    interact(GameEngine.player, 50, 3, 0, 0, 3);
                    GameEngine.player.setCooldown(5);
                    break;
                }
                break;
            case 43:
            case 59:
            case 61:
                if (this.lastHitId == 1) {
                    int now_tile3 = getTileX();
                    setAnimation(-1, -1);
                    setAnimation(now_tile3, -1);
                }
                // The raw stats points are used with no screen conversion. The counter rises
                // before the check, so counts 0 to 8 are drawn and the ninth frame ends the move:
                // 59 turns into 60, while 61 and 43 fire event 49 and are removed.
                MathUtil.moveStep(this.stats[4], this.stats[5], this.stats[6], this.stats[7], this.stats[8], this.stats[9], (this.stats[2] * MathUtil.unit) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                restorePos();
                this.stats[2] = this.stats[2] + 1;
                if (this.stats[2] > 8) {
                    if (this.stats[1] == 59) {
                        this.stats[1] = 60;
                        setAnimation(60, 1);
                        break;
                    } else if (this.stats[1] == 61) {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        die();
                        break;
                    } else if (this.stats[1] == 43) {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        die();
                        break;
                    }
                    break;
                }
                break;
            case 56: {
                // backgroundAlpha rises by 255 / (2 * trackLength) per frame, capped at 255. A
                // track of 10 frames adds 12 per frame, which reaches the cap after 22 frames.
                int next = this.animator.getTrackLength() << 1;
                GameEngine.backgroundAlpha = 255 / next + GameEngine.backgroundAlpha;
                if (GameEngine.backgroundAlpha >= 255) {
                    GameEngine.backgroundAlpha = 255;
                }
                if (this.animator.isFinished()) {
                    die();
                    break;
                }
                break;
            }
            default:
                // Any other action notifies overlapping neighbors with code 50 in mode 3.
                notifyNeighbors(50, 3, true);
                break;
        }
    }

    void idleUpdate() {
    }

    /**
     * After dispatching on stats[0], any kind with no animator or a finished one is removed,
     * whatever the kind-specific step did.
     */
    void updateByKind() {
        switch (this.stats[0]) {
            case 3:
                updateAction();
                break;
            case 5:
                if (!GameEngine.boxesOverlap(this.hitBox, GameEngine.cameraBounds)) {
                    die();
                    break;
                }
                break;
            case 27:
                idleUpdate();
                break;
        }
        if (this.animator == null || this.animator.isFinished()) {
            die();
        }
    }

    void updateViewport() {
        // GameEngine.lastAction lets only one zone hold the camera at a time. The holder gives it
        // up and clears every target once the player leaves its hit box.
        if (GameEngine.boxOverlaps(GameEngine.player.posX, GameEngine.player.posY, this.hitBox) && (GameEngine.lastAction == null || GameEngine.lastAction == this)) {
            GameEngine.lastAction = this;
            // Bits 1, 2, 4 and 8 of stats[1] choose which camera edges are pinned; stats[1] = 5
            // pins the left and right edges only.
            if ((this.stats[1] & 1) != 0) {
                GameEngine.cameraTargetSet[0] = this.hitBox[0] >> 8;
            }
            if ((this.stats[1] & 2) != 0) {
                GameEngine.cameraTargetSet[1] = this.hitBox[1] >> 8;
            }
            if ((this.stats[1] & 4) != 0) {
                // The right edge in pixels, minus 800: a hit box ending at pixel 2000 gives 1200.
                GameEngine.cameraTargetSet[2] = (this.hitBox[2] >> 8) - 800;
            }
            if ((this.stats[1] & 8) != 0) {
                GameEngine.cameraTargetSet[3] = (this.hitBox[3] >> 8) - 480;
            }
        } else if (GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.clearStats(GameEngine.cameraTargetSet);
        }
    }

    boolean isAtExit() {
        if (this.stats[0] == 34) {
            int now_tile = getTileX();
            if (now_tile == 62 || now_tile == 60) {
                return true;
            }
        }
        return false;
    }

    public boolean isMoving() {
        return this.stats[5] == 2 && this.state == 1;
    }

    /**
     * Stores the attack-box edges relative to the position, in whole pixels, in slots 11 to 14. An
     * edge at posX + 2560 gives 10.
     */
    public void updateTargets() {
        loadBounds(0);
        loadBounds(1);
        loadBounds(2);
        this.stats[11] = (this.attackBox[0] - this.posX) >> 8;
        this.stats[12] = (this.attackBox[1] - this.posY) >> 8;
        this.stats[13] = (this.attackBox[2] - this.posX) >> 8;
        this.stats[14] = (this.attackBox[3] - this.posY) >> 8;
    }

    /**
     * stats[5] picks the mode and stats[8] is a countdown lowered by deltaTime. Mode 1 cycles
     * through states 1, 2 and 3, reloading the countdown from stats[7] and stats[6]. Mode 2 waits
     * in state 1 for tryStrike or the one-shot flag, and mode 5 follows the path that
     * findEntryById returns.
     */
    void updateCycle() {
        switch (this.state) {
            case 0:
                if (this.stats[5] == 0) {
                    applyMoveState(3);
                } else if (this.stats[5] == 1) {
                    if (this.stats[8] <= 0) {
                        int[] iArr = this.stats;
                        // In this branch stats[5] is 1, so the countdown rises by one before
                        // entering state 3.
                        iArr[8] = iArr[8] + this.stats[5];
                        applyMoveState(3);
                    } else {
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 2) {
                    applyMoveState(1);
                } else if (this.stats[5] == 3) {
                    applyMoveState(1);
                } else if (this.stats[5] == 4) {
                    applyMoveState(3);
                } else if (this.stats[5] == 5) {
                    this.path = findEntryById(this.stats[9]);
                    applyMoveState(3);
                }
                break;
            case 1:
                if (this.stats[5] == 1) {
                    int[] iArr2 = this.stats;
                    iArr2[8] = iArr2[8] - MathUtil.frameTime;
                    if (this.stats[8] <= 0) {
                        int[] iArr3 = this.stats;
                        // += keeps any overshoot: stats[8] = 3 with deltaTime 5 gives -2, and
                        // reloading 40 then gives 38.
                        iArr3[8] = iArr3[8] + this.stats[7];
                        applyMoveState(2);
                    }
                } else if (this.stats[5] == 2) {
                    if (tryStrike() || clearFlagIfSet()) {
                        applyMoveState(2);
                    }
                }
                break;
            case 2:
                if (this.animator.isFinished()) {
                    applyMoveState(3);
                }
                break;
            case 3:
                if (this.stats[5] == 1) {
                    int[] iArr4 = this.stats;
                    iArr4[8] = iArr4[8] - MathUtil.frameTime;
                    if (this.stats[8] <= 0) {
                        int[] iArr5 = this.stats;
                        iArr5[8] = iArr5[8] + this.stats[6];
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 3) {
                    int[] iArr6 = this.stats;
                    iArr6[8] = iArr6[8] - MathUtil.frameTime;
                    if (this.stats[8] <= 0) {
                        // Mode 3 waits only once: the countdown stays at 0 and is not reloaded.
                        this.stats[8] = 0;
                        applyMoveState(1);
                    }
                } else if (this.stats[5] == 5) {
                    followRoute(this.stats[10] * 512, MathUtil.frameTime);
                    loadBounds(2);
                }
                break;
            case 4:
                if (this.animator.isFinished()) {
                    applyMoveState(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only type 33 changes here: resting actors get track 0, and the others get track 1 unless
     * they are already on tile 15.
     */
    public void resetIdleAnim() {
        switch (this.type) {
            case 33:
                if (isDead2()) {
                    setAnimation(0, -1);
                    return;
                } else if (getTileX() != 15) {
                    setAnimation(1, -1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public boolean isLarge() {
        return countPathNodes() >= 20;
    }

    void resolveCollisions() {
        int[] box;
        // The hit box is refreshed before it is merged or clipped.
        loadBounds(4);
        if (useMergedBox) {
            mergedBox = GameEngine.clampBoxes(mergedBox, hitBox);
            box = mergedBox;
        } else {
            box = hitBox;
        }
        applyClip(box);
        // Only hudItems entries with flag bit 64 that are not deeper than this actor are clipped
        // against the box.
        for (int i = 0; i < activeCount; i++) {
            Actor saved = GameEngine.hudItems[activeIndices[i]];
            if ((saved.flags & 64) != 0 && !isDeeper(this, saved)) {
                saved.loadBounds(4);
                if (clipBoxes(MathUtil.scratchBox, box, saved.hitBox)) {
                    // setBox reads scratchBox before it is reset to the full 0,0,800,480 rect, so
                    // the next entry starts from a clean rect.
                    saved.setBox(MathUtil.scratchBox);
                    MathUtil.setRect(MathUtil.scratchBox, 0, 0, 800, 480);
                }
            }
        }
    }

    /*
     * Drives one game object per frame: each update method switches on the current animation track
     * (animator.getTrackIndex()) or on state, tests box overlaps against GameEngine.player or other
     * actors, and then changes track with setAnimation, hands its slot back with releaseSlot, or
     * removes itself with die(). Tracks started with a second argument of 1 are usually left through
     * an isFinished() check, while tracks started with -1 stay until some other condition fires.
     * updateState3 runs a group controller that advances a counter in stats[3], rebuilding waypoints
     * with buildPath each time, and then tears itself down in state 2. updateLinked looks up to three
     * target and three controller actors by id and activates or deactivates the controllers according
     * to the mode in stats[0]. The static cooldown and itemCounter are shared by every actor, so one
     * actor's tick is seen by all the others.
     */
    PathNode pathStart;
    /**
     * Ten rows of {x, y} waypoints written by buildPath; rows whose first column is -1 are unused.
     */
    /**
     * Rows hold at least an x and a y; assignSpawn marks a row as used by setting its x to -1.
     */
    int[][] frameTable;
    /**
     * Deep copy of a Drawable's per-frame int arrays, written by saveFrames and read back by
     * loadFrames.
     */
    static int[][] savedFrames;
    /**
     * Static and shared: updateLinked mode 6 ticks it through tickCooldown, and updateState3
     * copies it into stats[6] and compares against it.
     */
    /**
     * Counts down by MathUtil.frameDelta in tickCooldown and never goes below zero there.
     */

    /**
     * Milliseconds left on the on-screen timer; drawTimer clamps it at zero and draws nothing
     * while it is zero or below.
     */
    /**
     * Static, so one countdown is shared by every actor; activate only reloads it when it has
     * reached zero or below.
     */
    public static int cooldown = 0;

    /**
     * Non-interactive tracks: each call either repeats a neighbour notification, tests contact
     * with the player, or waits for the track to finish and then chains to the next track or dies.
     */
    public void updateSimple() {
        switch (this.animator.getTrackIndex()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Tracks 0 to 4 notify neighbours on every call until the animation ends, and only
                // then remove the actor.
                notifyNeighbors(50, 3, true);
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 5:
            case 6:
                notifyNeighbors(20, 1, true);
                return;
            case 8:
                // bodyBox must be reloaded before the overlap test, because it reflects the
                // current frame.
                loadBounds(0);
                // A box whose entries 0 and 2 are equal has no width, so the player cannot touch
                // it; the event fires at most once because die() follows at once.
                if (this.bodyBox[0] != this.bodyBox[2] && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 2);
                    die();
                    return;
                }
                return;
            case 11:
                notifyNeighbors(50, 6, true);
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 44:
                setAnimation(42, 1);
                return;
            case 53:
            case 54:
                // While lastHitId is -1, the track is set again on every call before the finish
                // check runs.
                if (this.lastHitId == -1) {
                    setAnimation(getTileX(), 1);
                }
                if (this.animator.isFinished()) {
                    releaseSlot(false);
                    setAnimation(55, 1);
                    return;
                }
                return;
            // Motion is zeroed on every call, so the actor stays where it is while the final
            // notification plays out.
            case 55:
                this.velX = 0;
                this.velY = 0;
                notifyNeighbors(50, 3, false);
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 67:
                if (this.lastHitId == -1) {
                    setAnimation(getTileX(), 1);
                }
                if (this.animator.isFinished()) {
                    setAnimation(68, 1);
                    return;
                }
                return;
            case 68:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 74:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Hit-response tracks: most wait until tryRouteClear(4) holds and one of hasTarget, tryStrike
     * or clearFlagIfSet succeeds, then move on, break apart or die.
     */
    public void handleInput() {
        switch (this.animator.getTrackIndex()) {
            case 0:
                // The || chain short-circuits: tryStrike runs only if hasTarget returned false,
                // and clearFlagIfSet only if both returned false, so the order decides which side
                // effects happen.
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    GameEngine.playSound(29);
                    setAnimation(1, 1);
                    releaseSlot(false);
                    return;
                }
                return;
            case 1:
            case 8:
            case 10:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 2:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    setAnimation(3, 1);
                    return;
                }
                return;
            case 3:
                if (this.animator.isFinished()) {
                    // Passing -1 here leaves track 4 running until the next hit, which case 4 then
                    // handles.
                    setAnimation(4, -1);
                    return;
                }
                return;
            case 4:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
                    spawnEffect(1, 12, 0, this.posX, this.posY, 0, 0);
                    GameEngine.createPickup(this.posX, this.posY, 27, 10);
                    die();
                    return;
                }
                return;
            // Same break-apart sequence as track 4, except that the slot is released first.
            case 5:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    releaseSlot(false);
                    GameEngine.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
                    spawnEffect(1, 12, 0, this.posX, this.posY, 0, 0);
                    GameEngine.createPickup(this.posX, this.posY, 27, 10);
                    die();
                    return;
                }
                return;
            // Moving tracks: the actor advances each call, dies once it is below a height of -80
            // and off route, damages the player on contact, and reacts when struck.
            case 6:
            case 9:
            case 11:
                // -2560 is -10 after the >> 8 shift that the camera test in updateTrigger2 applies
                // to positions; while GameEngine.hasBonusFlag() holds, no velocity is set and
                // applyMotion is not called.
                if (!GameEngine.hasBonusFlag()) {
                    this.velX = -2560;
                    applyMotion();
                }
                saveTilePosX();
                // die() has no return after it, so the contact and hit checks below still run in
                // this same call.
                if (this.height < -80 && !tryRouteFree(4)) {
                    die();
                }
                // Contact damage is skipped while the player is in state 57, unless getTileX()
                // returns 6.
                if (getTileX() == 6 || GameEngine.player.state != 57) {
                    loadBounds(0);
                    if (!GameEngine.isEmptyBox(this.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
                        interact(GameEngine.player, getSkillValue(26), 13, 0, 0, 26);
                    }
                }
                // When getTileX() returns 9 or 11 the actor switches to track 10, which
                // handleInput removes on finish, and only 9 plays sound 29; for any other value it
                // breaks apart at once. In both cases releaseSlot(true) runs afterwards.
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    if (getTileX() == 9 || getTileX() == 11) {
                        if (getTileX() != 11) {
                            GameEngine.playSound(29);
                        }
                        setAnimation(10, 1);
                    } else {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
                        spawnEffect(1, 12, 0, this.posX, this.posY, 0, 0);
                        GameEngine.createPickup(this.posX, this.posY, 27, 10);
                        die();
                    }
                    releaseSlot(true);
                    return;
                }
                return;
            case 7:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    GameEngine.playSound(29);
                    setAnimation(8, 1);
                    releaseSlot(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reduced form of the hit check: only track 0 reacts, hasTarget is not consulted, and the
     * actor only gives back its slot.
     */
    public void handleInputAlt() {
        switch (this.animator.getTrackIndex()) {
            case 0:
                if (tryRouteClear(4) && (tryStrike() || clearFlagIfSet())) {
                    releaseSlot(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 10 and 11 are the stats[0] modes that updateLinked drives with the same route-and-strike
     * check used by the input handlers.
     */
    public boolean isSpecialType() {
        return this.stats[0] == 10 || this.stats[0] == 11;
    }

    /**
     * Encounter tracks: triggers when the player comes within range, flying movement, an instant
     * kill when touched in player state 57, and a sweep that knocks back partnered type 30 and 31
     * actors of other groups.
     */
    public void updateEncounter() {
        switch (this.animator.getTrackIndex()) {
            case 5:
                if (GameEngine.spriteDistance(this, GameEngine.player) <= 120) {
                    setAnimation(12, -1);
                    return;
                }
                return;
            case 12:
                // velX of 0 means no direction has been picked yet, so a heading is chosen once
                // with a 50% split between Constants.SPEED_A and SPEED_B; if the cosine term comes
                // out as 0, a new choice is made on the next call.
                if (this.velX == 0) {
                    int angle;
                    if (MathUtil.randomRange(0, 100) < 50) {
                        angle = Constants.SPEED_A;
                    } else {
                        angle = Constants.SPEED_B;
                    }
                    this.velX = MathUtil.cos(angle) * 10;
                    this.velY = MathUtil.sin(angle) * 10;
                    // A leftward velocity calls setPaused(true); case 37 likewise pauses an actor
                    // with true when this actor is to its left.
                    if (this.velX < 0) {
                        setPaused(true);
                    }
                }
                applyMotion();
                // The actor leaves the game once it flies off its route.
                if (!tryRouteFree(4)) {
                    die();
                    return;
                }
                return;
            case 26:
                loadBounds(0);
                // The player box is reloaded with loadBounds(1) only after the state test, so that
                // second box is used for this kill check alone.
                if (!GameEngine.isEmptyBox(this.bodyBox) && GameEngine.player.state == 57) {
                    GameEngine.player.loadBounds(1);
                    if (GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
                        GameEngine.player.takeHit(this, 9999, 0);
                        setAnimation(43, 1);
                        return;
                    }
                    return;
                }
                return;
            // Every frame, each actor from another group that is type 30 or 31, has a partner and
            // overlaps this box is pushed away; its stats[1] is zeroed before its type-specific
            // state is applied.
            case 37:
                loadBounds(0);
                if (!GameEngine.isEmptyBox(this.bodyBox)) {
                    for (int i = 0; i < GameEngine.objectCount; i++) {
                        Actor a = GameEngine.objects[i];
                        if (this.groupId != a.groupId && ((a.type == 30 || a.type == 31) && a.partner != null)) {
                            a.loadBounds(0);
                            if (!GameEngine.isEmptyBox(a.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, a.bodyBox)) {
                                // The pause direction follows which side this actor is on: when
                                // this actor is to the right, the other one gets false, and when
                                // it is to the left or at the same x, the other one gets true.
                                if (this.posX > a.posX) {
                                    a.setPaused(false);
                                } else {
                                    a.setPaused(true);
                                }
                                if (a.type == 30) {
                                    a.stats[1] = 0;
                                    a.applyActionState(20);
                                } else {
                                    a.stats[1] = 0;
                                    a.applySecondaryState(14);
                                }
                            }
                        }
                    }
                    // Unlike most checks, which use the player's bounds, this kill test uses the
                    // player's bodyBox after player.loadBounds(0).
                    if (GameEngine.player.state == 60) {
                        GameEngine.player.loadBounds(0);
                        if (GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bodyBox)) {
                            GameEngine.player.takeHit(this, 9999, 13);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 43:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 44:
            case 46:
            case 48:
                // For 44, 46 and 48 the next track is getTileX() + 1, so the result depends on
                // what getTileX() returns rather than on the case label.
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    GameEngine.playSound(29);
                    setAnimation(getTileX() + 1, 1);
                    releaseSlot(false);
                    return;
                }
                return;
            case 45:
            case 47:
            case 49:
                if (this.animator.isFinished()) {
                    setAnimation(getTileX() + 1, 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Trigger tracks: a timed contact hazard, two switches that flip to an alternate track while
     * the player touches hitBox and return when that track ends, and grab points that react to
     * strikes.
     */
    public void updateTrigger2() {
        switch (this.animator.getTrackIndex()) {
            case 0:
                if (this.lastHitId == -1) {
                    setAnimation(getTileX(), 1);
                }
                // While getTileY() returns 13, GameEngine.setStatus and a scene timer of 300 are
                // applied again on every call until the track finishes.
                if (getTileY() == 13) {
                    GameEngine.setEffectTimers(0, 3, 10);
                    GameEngine.setSceneTimer(300);
                }
                if (this.animator.isFinished()) {
                    setAnimation(1, 1);
                    return;
                }
                loadBounds(0);
                if (!GameEngine.isEmptyBox(this.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
                    interact(GameEngine.player, getSkillValue(25), 13, 0, 0, 25);
                    return;
                }
                return;
            case 1:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            // 47 and 49, like 48 and 50, form a loop: touching hitBox plays the one-shot track,
            // and its end returns to the held track.
            case 47:
                if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                    setAnimation(49, 1);
                    return;
                }
                return;
            case 48:
                if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                    setAnimation(50, 1);
                    return;
                }
                return;
            case 49:
                if (this.animator.isFinished()) {
                    setAnimation(47, -1);
                    return;
                }
                return;
            case 50:
                if (this.animator.isFinished()) {
                    setAnimation(48, -1);
                    return;
                }
                return;
            case 53:
            case 55:
            case 57:
            case 59:
                // The position is shifted by 8 to compare it with the 800 by 480 camera window;
                // once the actor is outside that window, the player's grabStarted flag is cleared.
                if (!GameEngine.rangesOverlap(this.posX >> 8, this.posY >> 8, GameEngine.cameraX, GameEngine.cameraY, GameEngine.cameraX + 800, GameEngine.cameraY + 480) && GameEngine.player.grabStarted) {
                    GameEngine.player.grabStarted = false;
                }
                if (!tryRouteClear(4)) {
                    return;
                }
                // A target wins over a strike; the bonus flag then chooses track 63 over track 62.
                if (hasTarget()) {
                    if (GameEngine.hasBonusFlag()) {
                        setAnimation(63, 1);
                    } else {
                        setAnimation(62, 1);
                    }
                    releaseSlot(false);
                    return;
                } else if ((tryStrike() || clearFlagIfSet()) && GameEngine.player.grabStarted) {
                    setAnimation(getTileX() + 1, 1);
                    spawnArcEffect(false);
                    return;
                } else {
                    return;
                }
            case 54:
            case 56:
            case 58:
            case 60:
                // The next track is held with -1, so it stays until the next grab hit.
                if (this.animator.isFinished()) {
                    setAnimation(getTileX() + 1, -1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs only for type 4 actors whose stats[0] maps to 34 in GameEngine.typeIds; track 18 moves
     * on at the first call with no wait, and track 50 dies at once.
     */
    public void updateSpecial() {
        if (this.type == 4 && GameEngine.typeIds[this.stats[0]] == 34) {
            switch (this.animator.getTrackIndex()) {
                case 18:
                    GameEngine.playSound(29);
                    setAnimation(19, 1);
                    releaseSlot(false);
                    return;
                case 50:
                    die();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Tracks 55 and 57 wait for the usual hit check and move to their one-shot partners 56 and 58,
     * which remove the actor when they end; track 10 moves to the held track 12 when it finishes.
     */
    public void finishUpdate() {
        switch (this.animator.getTrackIndex()) {
            case 10:
                if (this.animator.isFinished()) {
                    setAnimation(12, -1);
                    return;
                }
                return;
            case 55:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    setAnimation(56, 1);
                    releaseSlot(false);
                    return;
                }
                return;
            case 56:
            case 58:
                if (this.animator.isFinished()) {
                    die();
                    return;
                }
                return;
            case 57:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    setAnimation(58, 1);
                    releaseSlot(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Follows the node chain from pathStart and records up to ten waypoints in frameTable.
    void buildPath() {
        if (this.pathStart != null) {
            // The table is allocated once and reused; only column 0 is reset to -1, so old y
            // values can remain in unused rows.
            if (this.frameTable == null) {
                this.frameTable = (int[][]) Array.newInstance(Integer.TYPE, 10, 2);
            }
            for (int i = 0; i < 10; i++) {
                this.frameTable[i][0] = -1;
            }
            this.path = this.pathStart;
            int startId = this.path.id;
            int i = 0;
            // The do/while always records the start node, then follows nextNodeId through
            // getEntry. It stops on a null link, on a return to the start id, or after 10 rows.
            // For example, a ring of nodes A to B to C back to A fills rows 0 to 2 and stops at A.
            do {
                this.frameTable[i][0] = this.path.x;
                this.frameTable[i][1] = this.path.y;
                this.path = findEntryById(this.path.nextIndex);
            } while (this.path != null && startId != this.path.id && ++i < 10);
            // After a ring or a ten-row cut-off, path is left on a live node, which is cleared and
            // dropped; a chain that ends in null skips this.
            if (this.path != null) {
                this.path.clear();
                this.path = null;
            }
        }
    }

    /**
     * Drops the waypoint table; buildPath allocates a new one the next time it runs.
     */
    void clearPath3() {
        this.frameTable = (int[][]) null;
    }

    /**
     * Group controller driven by state: 0 sets up, 1 advances the group counter stats[3] while the
     * player touches hitBox, 2 undoes the scroll limits and dies, 3 sets up 4, and 4 holds back or
     * releases type 1 actors and chooses an animation from 79 to 81.
     */
    void updateState3() {
        switch (this.state) {
            case 0:
                this.attached = null;
                this.stats[3] = 0;
                // Mode stats[5] is reset to 0 unless it is 3; mode 3 also clears
                // Player.musicEnabled, which the attached check in state 1 reads.
                if (this.stats[5] != 3) {
                    this.stats[5] = 0;
                }
                if (this.stats[5] == 3) {
                    PlayerCharacter.musicEnabled = false;
                }
                this.state = 1;
                if (this.stats[4] >= 0) {
                    this.attached = GameEngine.findEntityById(this.stats[4]);
                }
                // An attached type 100 actor whose stats[0] is 6 (the updateLinked mode that ticks
                // the shared cooldown) switches the mode to 2 and records the current cooldown in
                // stats[6] as the full span.
                if (this.attached != null && this.attached.type == 100 && this.attached.stats[0] == 6) {
                    if (this.stats[5] != 3) {
                        this.stats[5] = 2;
                    }
                    this.stats[6] = cooldown;
                }
                // These limits stay in force until state 2 clears them, and only when stats[10] is
                // 1.
                if (this.stats[10] == 1) {
                    GameEngine.cameraTargetSet[0] = GameEngine.cameraBounds[0] >> 8;
                    GameEngine.cameraTargetSet[2] = GameEngine.cameraBounds[0] >> 8;
                    PlayerCharacter.edgeLimits[0] = GameEngine.cameraBounds[0] >> 8;
                    PlayerCharacter.edgeLimits[2] = GameEngine.cameraBounds[2] >> 8;
                }
                // A positive stats[13] names the first path node, so the waypoints exist before
                // the first advance.
                if (this.stats[13] > 0) {
                    this.pathStart = findEntryById(this.stats[13]);
                    buildPath();
                }
                return;
            case 1:
                // Nothing advances unless the player's bodyBox overlaps hitBox.
                if (GameEngine.boxesOverlap(GameEngine.player.bodyBox, this.hitBox)) {
                    boolean flag = false;
                    for (int j = 0; j < GameEngine.hudCount; j++) {
                        Actor a2 = GameEngine.hudItems[j];
                        // flag records whether any live type 30 or 31 actor in hudItems still
                        // belongs to this group and to the current wave stats[3]; type 30 keeps
                        // group and wave in stats[8] and stats[9], type 31 in stats[7] and
                        // stats[8].
                        if ((a2.type == 30 || a2.type == 31) && !isDefeated(a2)) {
                            if (a2.type == 30) {
                                if (a2.stats[8] != this.groupId || a2.stats[9] != this.stats[3]) {
                                    continue;
                                }
                                resetHome(a2);
                            } else if (a2.type == 31) {
                                if (a2.stats[7] != this.groupId || a2.stats[8] != this.stats[3]) {
                                    continue;
                                }
                                resetHome(a2);
                            }
                            // In mode 3 the attached actor is killed unless cooldown is still
                            // running and music is off.
                            if (this.stats[5] == 3) {
                                boolean keepAttached = this.attached != null && cooldown > 0 && !PlayerCharacter.musicEnabled;
                                if (!keepAttached && this.attached != null) {
                                    this.attached.die();
                                    this.attached = null;
                                }
                            }
                            // -17 is the complement of 16, so this clears only bit 16.
                            if ((a2.flags & 16) != 0) {
                                a2.flags &= -17;
                            }
                            flag = true;
                        }
                    }
                    // Mode 0 advances only when no group member is alive; if stats[11] is
                    // positive, frame steps build up in stats[12] until they reach it. For
                    // example, with stats[11] at 60 and frameStep at 20, the third such call
                    // advances the counter and rebuilds the path.
                    if (this.stats[5] == 0) {
                        if (!flag) {
                            if (this.stats[11] > 0) {
                                int[] iArr2 = this.stats;
                                iArr2[12] = iArr2[12] + MathUtil.frameTime;
                                if (this.stats[12] >= this.stats[11]) {
                                    int[] iArr3 = this.stats;
                                    iArr3[3] = iArr3[3] + 1;
                                    this.stats[12] = 0;
                                    buildPath();
                                }
                            } else {
                                int[] iArr4 = this.stats;
                                iArr4[3] = iArr4[3] + 1;
                                buildPath();
                            }
                        }
                    } else if (this.stats[5] == 2 && this.attached != null) {
                        // Mode 2 spaces the advances evenly over the recorded span; stats[0] must
                        // not be 0. For example, with stats[0] at 4 and stats[6] at 400, the
                        // thresholds for stats[3] values 0, 1, 2 and 3 are 3*400/4=300, 200, 100
                        // and 0, so each advance waits until cooldown falls that low.
                        int prevDelay = ((this.stats[0] - this.stats[3]) - 1) * this.stats[6];
                        if (cooldown <= prevDelay / this.stats[0]) {
                            int[] iArr5 = this.stats;
                            iArr5[3] = iArr5[3] + 1;
                            buildPath();
                        }
                    } else if (this.stats[5] == 3 && !flag) {
                        this.state = 2;
                    }
                    // The controller ends once the counter reaches the wave total in stats[0],
                    // whatever the mode.
                    if (this.stats[3] >= this.stats[0]) {
                        this.state = 2;
                    }
                    return;
                }
                return;
            case 2:
                // Undoes the scroll and edge limits that state 0 set when stats[10] is 1.
                if (this.stats[10] == 1) {
                    GameEngine.clearStats(GameEngine.cameraTargetSet);
                    GameEngine.player.resetEdgeLimits();
                }
                clearPath3();
                die();
                return;
            // Sets up state 4: stats[8] at 0 means the 120-step timer has not been armed yet, and
            // stats[9] at 1 means no group member has been seen on screen.
            case 3:
                this.state = 4;
                this.stats[8] = 0;
                this.stats[9] = 1;
                return;
            case 4:
                // Runs only while the player's bodyBox overlaps hitBox; stats[9] is set back to 1
                // on each such call and cleared when a member is seen on screen.
                if (GameEngine.boxesOverlap(GameEngine.player.bodyBox, this.hitBox)) {
                    this.stats[9] = 1;
                    int timeOut = 0;
                    boolean stillFull = true;
                    for (int j = 0; j < GameEngine.hudCount; j++) {
                        Actor a5 = GameEngine.hudItems[j];
                        if (a5.type == 1) {
                            if (a5.type == 1) {
                                // Only type 1 actors in hudItems with stats[14] equal to this
                                // groupId and a positive stats[9] are handled; any other actor
                                // skips the rest of the body, including the stillFull updates.
                                if (a5.stats[14] != this.groupId || a5.stats[9] <= 0) {
                                    continue;
                                }
                                assignSpawn(a5);
                            }
                            // only actors on the far side of the player are held back
                            if (this.stats[7] == 0) {
                                if (a5.posX < GameEngine.player.posX) {
                                    stillFull = false;
                                    continue;
                                }
                                // Held actors get flag 4, and those already parked with flag 16
                                // are moved 20480 (80 after the >> 8 shift) past the matching
                                // screen edge.
                                a5.flags |= 4;
                                if ((a5.flags & 16) != 0) {
                                    a5.posX = GameEngine.cameraBounds[2] + 20480;
                                }
                            } else if (this.stats[7] == 1) {
                                if (a5.posX > GameEngine.player.posX) {
                                    stillFull = false;
                                    continue;
                                }
                                a5.flags |= 4;
                                if ((a5.flags & 16) != 0) {
                                    a5.posX = GameEngine.cameraBounds[0] - 20480;
                                }
                            }
                            // The timer is armed at 120 only the first time a member is handled.
                            if (this.stats[8] == 0) {
                                this.stats[6] = 120;
                            }
                            this.stats[8] = 1;
                            if ((a5.flags & 32) != 0) {
                                a5.flags &= -33;
                            }
                            // A member that is visible on screen and not parked, or whose
                            // stats[34] is 1, counts as seen. Otherwise, once the timer has run
                            // out, up to six members per call are unparked and stopped with
                            // markStopped, and the rest are parked with flag 16.
                            if ((GameEngine.boxesOverlap(a5.hitBox, GameEngine.cameraBounds) && (a5.flags & 16) == 0) || a5.stats[34] == 1) {
                                this.stats[9] = 0;
                                stillFull = false;
                            } else if (this.stats[6] <= 0 && timeOut < 6) {
                                timeOut++;
                                if ((a5.flags & 16) != 0) {
                                    a5.flags &= -17;
                                }
                                a5.markDone();
                                stillFull = false;
                            } else {
                                a5.flags |= 16;
                                stillFull = false;
                            }
                        }
                    }
                    // stillFull stays true only when no matching member was handled in this call;
                    // the controller then goes to state 2 and dies.
                    if (stillFull) {
                        this.state = 2;
                        return;
                    }
                    // With nobody seen, the timer armed and at or below 0, it is refilled to 120.
                    if (this.stats[9] == 1 && this.stats[8] == 1 && this.stats[6] <= 0) {
                        this.stats[6] = 120;
                    }
                    // The timer drops 2 per call; player movement toward the side given by
                    // stats[7] then adds 2 (net 0), and movement away subtracts 1 (net -3).
                    if (this.stats[6] > 0) {
                        int[] iArr6 = this.stats;
                        iArr6[6] = iArr6[6] - 2;
                    }
                    if (this.stats[8] == 1) {
                        if (this.stats[7] == 0) {
                            if (GameEngine.player.velX < 0) {
                                int[] iArr7 = this.stats;
                                iArr7[6] = iArr7[6] + 2;
                            } else if (GameEngine.player.velX > 0) {
                                int[] iArr8 = this.stats;
                                iArr8[6] = iArr8[6] - 1;
                            }
                        } else if (this.stats[7] == 1) {
                            if (GameEngine.player.velX > 0) {
                                int[] iArr9 = this.stats;
                                iArr9[6] = iArr9[6] + 2;
                            } else if (GameEngine.player.velX < 0) {
                                int[] iArr10 = this.stats;
                                iArr10[6] = iArr10[6] - 1;
                            }
                        }
                    }
                    // Clamped to 0..120 so that the track choice below stays in range.
                    if (this.stats[6] < 0) {
                        this.stats[6] = 0;
                    } else if (this.stats[6] > 120) {
                        this.stats[6] = 120;
                    }
                    // k is the timer divided by 40 and capped at 2, selecting track 79, 80 or 81.
                    // For example, 120 gives 3 and is capped to 2 (track 81), 60 gives 1 (track
                    // 80), and 39 gives 0 (track 79).
                    int k = this.stats[6] / 40;
                    if (k > 2) {
                        k = 2;
                    }
                    setAnimation(k + 79, -1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Link actor: stats[3..5] hold target ids and stats[6..8] controller ids, with negative ids
     * meaning none; stats[0] decides when the found controllers are activated or deactivated.
     */
    public void updateLinked() {
        boolean isFinished;
        Actor[] targets = new Actor[3];
        Actor[] controllers = new Actor[3];
        boolean isFinished2 = false;
        // All six lookups run on every call; isFinished2 becomes true when any one of them finds
        // an actor.
        for (int i = 0; i < 3; i++) {
            if (this.stats[i + 3] >= 0) {
                targets[i] = GameEngine.findEntityById(this.stats[i + 3]);
            }
            if (this.stats[i + 6] >= 0) {
                controllers[i] = GameEngine.findEntityById(this.stats[i + 6]);
            }
            if (targets[i] != null || controllers[i] != null) {
                isFinished2 = true;
            }
        }
        // Without any resolved link, only mode 6 still runs, since it ticks the shared cooldown.
        if (isFinished2 || this.stats[0] == 6) {
            switch (this.stats[0]) {
                case 0:
                    // Modes 0 and 1 act per slot: controller i follows target i only while that
                    // target is active.
                    for (int i2 = 0; i2 < 3; i2++) {
                        if (targets[i2] != null && targets[i2].isActive() && controllers[i2] != null) {
                            controllers[i2].activate();
                        }
                    }
                    return;
                case 1:
                    for (int i3 = 0; i3 < 3; i3++) {
                        if (targets[i3] != null && targets[i3].isActive() && controllers[i3] != null) {
                            controllers[i3].deactivate();
                        }
                    }
                    return;
                // Modes 2 and 3 treat a missing target the same as a defeated one.
                case 2:
                    for (int i4 = 0; i4 < 3; i4++) {
                        if (targets[i4] == null) {
                            if (controllers[i4] != null) {
                                controllers[i4].activate();
                            }
                        } else if (isDefeated(targets[i4]) && controllers[i4] != null) {
                            controllers[i4].activate();
                        }
                    }
                    return;
                case 3:
                    for (int i5 = 0; i5 < 3; i5++) {
                        if (targets[i5] == null) {
                            if (controllers[i5] != null) {
                                controllers[i5].deactivate();
                            }
                        } else if (isDefeated(targets[i5]) && controllers[i5] != null) {
                            controllers[i5].deactivate();
                        }
                    }
                    return;
                // Modes 4 and 5 fire once, on player contact, and then remove the link.
                case 4:
                    if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                        for (int i6 = 0; i6 < 3; i6++) {
                            if (controllers[i6] != null) {
                                controllers[i6].activate();
                            }
                        }
                        die();
                        return;
                    }
                    return;
                case 5:
                    if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                        for (int i7 = 0; i7 < 3; i7++) {
                            if (controllers[i7] != null) {
                                controllers[i7].deactivate();
                            }
                        }
                        die();
                        return;
                    }
                    return;
                // tickCooldown runs on every call from every mode 6 actor, and each of them
                // changes the shared value.
                case 6:
                    tickCooldown();
                    if (cooldown <= 0) {
                        // Controllers are still activated after die() in this same call.
                        die();
                        for (int i8 = 0; i8 < 3; i8++) {
                            if (controllers[i8] != null) {
                                controllers[i8].activate();
                            }
                        }
                        return;
                    }
                    return;
                // Mode 7 activates all controllers when every present target is active; missing
                // targets do not block it.
                case 7:
                    boolean allActive = true;
                    for (int i10 = 0; i10 < 3; i10++) {
                        if (targets[i10] != null && !targets[i10].isActive()) {
                            allActive = false;
                        }
                    }
                    for (int i11 = 0; i11 < 3; i11++) {
                        if (allActive && controllers[i11] != null) {
                            controllers[i11].activate();
                        }
                    }
                    return;
                // isFinished2 is true on entry here because mode 8 is not 6, and it is reused as
                // an AND over all slots: any target that exists and is not defeated makes it
                // false. Empty slots count as done.
                case 8:
                    for (int i12 = 0; i12 < 3; i12++) {
                        if (targets[i12] != null && !isDefeated(targets[i12])) {
                            isFinished = false;
                        } else {
                            isFinished = true;
                        }
                        isFinished2 = isFinished2 ? isFinished : false;
                    }
                    for (int i13 = 0; i13 < 3; i13++) {
                        if (isFinished2 && controllers[i13] != null) {
                            controllers[i13].activate();
                        }
                    }
                    return;
                // Same AND as mode 8, but the controllers are deactivated instead.
                case 9:
                    for (int i14 = 0; i14 < 3; i14++) {
                        if (targets[i14] != null && !isDefeated(targets[i14])) {
                            isFinished = false;
                        } else {
                            isFinished = true;
                        }
                        isFinished2 = isFinished2 ? isFinished : false;
                    }
                    for (int i15 = 0; i15 < 3; i15++) {
                        if (isFinished2 && controllers[i15] != null) {
                            controllers[i15].deactivate();
                        }
                    }
                    return;
                // Modes 10 and 11 reuse the route-and-strike check without hasTarget, then fire
                // once and die.
                case 10:
                    if (tryRouteClear(4) && (tryStrike() || clearFlagIfSet())) {
                        for (int i16 = 0; i16 < 3; i16++) {
                            if (controllers[i16] != null) {
                                controllers[i16].activate();
                            }
                        }
                        die();
                        return;
                    }
                    return;
                case 11:
                    if (tryRouteClear(4) && (tryStrike() || clearFlagIfSet())) {
                        for (int i17 = 0; i17 < 3; i17++) {
                            if (controllers[i17] != null) {
                                controllers[i17].deactivate();
                            }
                        }
                        die();
                        return;
                    }
                    return;
                // Fires once the shared itemCounter is non-zero.
                case 15:
                    if (itemCounter != 0) {
                        for (int i18 = 0; i18 < 3; i18++) {
                            if (controllers[i18] != null) {
                                controllers[i18].activate();
                            }
                        }
                        die();
                        return;
                    }
                    return;
                // Player in state 1, 2 or 6 and touching hitBox: for each active type 28
                // controller, tests which side the player faces or can reach. Without contact, the
                // linked flags are cleared.
                case 18:
                    if ((GameEngine.player.state == 1 || GameEngine.player.state == 2 || GameEngine.player.state == 6) && GameEngine.boxesOverlap(this.hitBox, GameEngine.player.bounds)) {
                        for (int i19 = 0; i19 < 3; i19++) {
                            if (controllers[i19] != null && controllers[i19].type == 28 && controllers[i19].isActive()) {
                                // The side test pairs this actor's position relative to the
                                // controller with the result of player.hasCollision(): left of the
                                // controller needs false, right needs true.
                                if ((this.posX < controllers[i19].posX && !GameEngine.player.hasCollision()) || (this.posX > controllers[i19].posX && GameEngine.player.hasCollision())) {
                                    if (GameEngine.player.mode == 1 && moveTo(10, GameEngine.player.posX, GameEngine.player.posY)) {
                                        markTarget();
                                    } else {
                                        clearLinkedFlags();
                                    }
                                    // hitTarget is set whether or not markTarget ran; pressing
                                    // input 1 then calls updateMode with the player's current
                                    // state.
                                    GameEngine.player.hitTarget = controllers[i19];
                                    if (GameEngine.isPressed(1)) {
                                        GameEngine.player.updateMode(GameEngine.player.state);
                                    }
                                } else {
                                    clearLinkedFlags();
                                }
                            }
                        }
                        return;
                    }
                    clearLinkedFlags();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Warp trigger: contact with the player's hitBox sets GameEngine.hud to the stats[2] entry, or
     * to null when it is negative, then dies and saves, so the saved state no longer includes this
     * trigger if die() takes effect at once.
     */
    void updateWarp() {
        if (GameEngine.boxesOverlap(this.hitBox, GameEngine.player.hitBox)) {
            if (this.stats[2] >= 0) {
                GameEngine.hud = findEntryById(this.stats[2]);
            } else {
                GameEngine.hud = null;
            }
            die();
            GameEngine.saveGameState();
        }
    }

    /**
     * Kills the attached actor and drops the reference, so it cannot be killed twice.
     */
    void releaseTarget() {
        if (this.attached != null) {
            this.attached.die();
            this.attached = null;
        }
    }

    /**
     * Marks the attached actor: clears bit 16 and sets bits 8 and 4. bossActive is set to true
     * when getTileX() on it returns 97, and set to false only when nothing is attached; otherwise
     * it keeps its previous value.
     */
    void markTarget() {
        if (this.attached != null) {
            if (this.attached.getTileX() == 97) {
                GameEngine.bossActive = true;
            }
            this.attached.flags &= -17;
            this.attached.flags |= 8;
            this.attached.flags |= 4;
            return;
        }
        GameEngine.bossActive = false;
    }

    /**
     * Hides the attached actor again, the reverse of markTarget: sets bit 16 and clears bits 8
     * and 4. Without an attached actor nothing happens.
     */
    void clearTarget() {
        if (this.attached != null) {
            this.attached.flags |= 16;
            this.attached.flags &= -9;
            this.attached.flags &= -5;
        }
    }

    /*
     * Runs the per-frame behaviour of one world actor: collision boxes, predicates over its type,
     * state and stats slots, small state machines, and the attacks, grabs and platform riding that act
     * on GameEngine's player and object list. Positions are kept 256 times finer than box coordinates,
     * since boxes are built by adding posX >> 8 and posY >> 8. Frame routines such as updateState4 and
     * awaitPlayer advance state and call helpers like followPlayer, updateCombat and tryGrab. The
     * tween methods share the savedStats array as a progress record, and saveHistory and updateCombat
     * also touch static fields shared by every actor.
     */
    static int[][] sharedTable;
    /**
     * Stays false until the first qualifying saveHistory call, which then copies a box instead of
     * taking a union; nothing in this class sets it back.
     */
    static boolean layerBoundsSet;
    /**
     * Running union of the boxes passed to saveHistory by actors on layers -100 to -61, shared by
     * all actors.
     */
    static int[] layerBounds = new int[4];
    /**
     * Tween record that must hold at least 7 entries: [0] marks the end of the growth phase, [1]
     * marks that the follow-up effect has ended, [2] is the value that grows by [4] until it
     * passes [5], and [3] drops by [6] each step.
     */
    int[] savedStats;
    SoundManager effect;
    SoundManager badge;

    /**
     * With explode set, the first held key mask chosen gives animation 32, 31, 30 (paused) or 29
     * (unpaused), and no animation changes if none is held. Otherwise the value from getTileX is
     * remapped: 32 or 31 becomes 34, 29 or 30 becomes 33, and any other value is passed on as it
     * is.
     */
    public void place(int x, int y, boolean explode) {
        posX = x;
        posY = y;
        if (explode) {
            if (GameEngine.isKeyDown(1028)) {
                setAnimation(32, -1);
            } else if (GameEngine.isKeyDown(2304)) {
                setAnimation(31, -1);
            } else if (GameEngine.isKeyDown(4242)) {
                setAnimation(30, -1);
                setPaused(true);
            } else if (GameEngine.isKeyDown(8776)) {
                setAnimation(29, -1);
                setPaused(false);
            }
            return;
        }
        int anim = getTileX();
        if (anim == 32 || anim == 31) {
            anim = 34;
        } else if (anim == 29 || anim == 30) {
            anim = 33;
        }
        setAnimation(anim, -1);
    }

    /**
     * box holds offsets as a percentage-scaled template. Example: factor 150, box {10, 0, 20, 0},
     * posX 2560 gives box[0] = 15 + 10 = 25 and box[2] = 30 + 25 = 55. box[2] and box[3] are added
     * to the already moved corner, so they act as a width and a height. Mode 2 treats the box as a
     * point and leaves them alone.
     */
    public void scaleBox(int factor, int mode, int[] box) {
        box[0] = (box[0] * factor) / 100 + (posX >> 8);
        box[1] = (box[1] * factor) / 100 + (posY >> 8);
        if (mode != 2) {
            box[2] = (box[2] * factor) / 100 + box[0];
            box[3] = (box[3] * factor) / 100 + box[1];
        }
    }

    // Grows the shared bounds of all actors on layers -100 to -61.
    void applyClip(int[] saved) {
        if (layer >= -100 && layer < -60) {
            // Copying the first box keeps layerBounds' initial contents out of the union.
            if (!layerBoundsSet) {
                layerBounds[0] = saved[0];
                layerBounds[1] = saved[1];
                layerBounds[2] = saved[2];
                layerBounds[3] = saved[3];
                layerBoundsSet = true;
            } else {
                layerBounds = GameEngine.clampBoxes(layerBounds, saved);
            }
        }
    }

    /**
     * Returns true only if entityId is positive and an actor with that id is found. That actor is
     * activated and, on request, moved onto this actor's position.
     */
    boolean attachTo(int entityId, boolean placeAtSelf) {
        if (entityId > 0) {
            Actor child = GameEngine.findEntityById(entityId);
            if (child != null) {
                child.activate();
                if (placeAtSelf) {
                    child.posX = posX;
                    child.posY = posY;
                }
                return true;
            }
        }
        return false;
    }

    public void clearShadow() {
        badge = null;
    }

    /**
     * The limits are in position units: 20480 and 10240 equal 80 and 40 box units after the shift
     * by 8.
     */
    public boolean isNearPlayer() {
        Actor player = GameEngine.player;
        return MathUtil.abs(player.posX - posX) < 20480 && MathUtil.abs(player.posY - posY) < 10240;
    }

    /**
     * Uses hitBox as it was last computed; unlike reachesPlayer, it does not refresh the boxes
     * first.
     */
    public boolean overlapsPlayer() {
        Actor player = GameEngine.player;
        return GameEngine.boxesOverlap(hitBox, player.bounds);
    }

    /**
     * True only for these type and state pairs: type 31 in state 16, type 30 in state 23, and type
     * 27 in state 19.
     */
    public boolean isAttacking() {
        return (this.type == 31 && this.state == 16) || (this.type == 30 && this.state == 23) || this.type == 27 && this.state == 19;
    }

    /**
     * Recomputes the boxes through loadBounds(0) before testing bodyBox, so the result reflects
     * the current position.
     */
    public boolean reachesPlayer() {
        Actor player = GameEngine.player;
        loadBounds(0);
        return GameEngine.boxesOverlap(bodyBox, player.bounds);
    }

    /**
     * Types 31, 30 and 27 count in state 3 only; type 26 also counts in states 1 and 2.
     */
    public boolean isCharging() {
        return (this.type == 31 && this.state == 3) || (this.type == 30 && this.state == 3) || (this.type == 27 && this.state == 3) || (this.type == 26 && (this.state == 1 || this.state == 3 || this.state == 2));
    }

    /**
     * Pairs this actor with a partner if it has none. The partner comes from the entity id in
     * stats[30] when that id is 0 or more, or is newly spawned otherwise. Both actors then get the
     * same vertical offset, -80 in mode 2 and -60 in any other mode, and the partner is put into
     * state 3.
     */
    public void spawnChild() {
        int interval;
        if (stats[24] == 2) {
            interval = -80;
        } else {
            interval = -60;
        }
        if (partner == null) {
            if (stats[30] >= 0) {
                partner = GameEngine.findEntityById(stats[30]);
                partner.owner = this;
            } else {
                partner = spawnLinked(posX, posY, 1, true);
            }
            // Only in mode 3 is the partner's stats[3] forced to 3.
            if (stats[24] == 3) {
                partner.stats[3] = 3;
            }
        }
        offsetY2 = interval;
        partner.offsetY2 = interval;
        partner.state = 3;
    }

    public boolean isTeamA() {
        return kind2 == 1;
    }

    public boolean isTeamB() {
        return kind2 == 2;
    }

    public boolean isTeamC() {
        return kind2 == 3;
    }

    public boolean isMode4() {
        return stats[24] == 4;
    }

    public boolean isMode5() {
        return stats[24] == 5;
    }

    public boolean isMode2() {
        return stats[24] == 2;
    }

    public boolean isMode3() {
        return stats[24] == 3;
    }

    public boolean isMode6() {
        return stats[24] == 6;
    }

    /**
     * Always false while the player is in state 15.
     */
    public boolean inStrikeZone() {
        if (GameEngine.player.state == 15) {
            return false;
        }
        int dist = GameEngine.spriteDistance(this, target);
        int distV = getTargetDistance();
        // Within 180 distance units, three angle sectors count. Within 90, the two sectors between
        // them count as well, so a close target is hit over a wider arc.
        if (dist <= 180 && (((distV >= Constants.leftSectorStart && distV <= Constants.leftSectorEnd) || (distV >= Constants.rightSectorStart && distV <= Constants.fullTurn) || (distV >= Constants.angleRight && distV <= Constants.rightSectorEnd)) || (dist <= 90 && ((distV >= Constants.rightSectorEnd && distV <= Constants.leftSectorStart) || (distV >= Constants.leftSectorEnd && distV <= Constants.rightSectorStart))))) {
            return true;
        }
        return false;
    }

    // Follows the target while bobbing between two heights.
    public void trackTarget() {
        // Only mode 2 actors track. The height goal switches every 100 frames because frameCount %
        // 200 is below 100 for half of each 200-frame cycle.
        if (isMode2()) {
            setPosition(target.posX, target.posY);
            if (GameEngine.hasTimerFlag()) {
                saveTilePosX();
                // In state 15 accel is left unchanged, so the last climb or fall goes on.
                if (state != 15) {
                    int goal;
                    if (MathUtil.frameCount % 200 < 100) {
                        goal = 200;
                    } else {
                        goal = 400;
                    }
                    // Steps of 2 between even goals such as 200 and 400 land on the goal exactly
                    // when height starts even; an odd height swings by 2 around it.
                    if (height < goal) {
                        accel = 2;
                    } else if (height > goal) {
                        accel = -2;
                    } else {
                        accel = 0;
                    }
                }
                height += accel;
                applyMotion();
            } else {
                // Outside idle mode the actor copies the player's base speed, so it keeps pace
                // horizontally while applyMotion handles the climb.
                stats[32] = GameEngine.player.speedNormal;
                velX = stats[32];
                if (state != 15) {
                    int goal;
                    if (MathUtil.frameCount % 200 < 100) {
                        goal = 200;
                    } else {
                        goal = 600;
                    }
                    if (height < goal) {
                        accel = 512;
                    } else if (height > goal) {
                        accel = -512;
                    } else {
                        accel = 0;
                    }
                }
                applyMotion();
            }
        }
    }

    /**
     * Runs only in mode 2 or 3. The offset moves by 5 toward zero and snaps to 0 once it is within
     * 5. Example: -8 becomes -3, then 0.
     */
    public void releaseChild() {
        if (isMode2() || isMode3()) {
            offsetY2 += 5;
            if (Math.abs(offsetY2) <= 5) {
                offsetY2 = 0;
            }
            // A partner is sent to its idle action and unlinked. Without a partner, the actor dies
            // when tryRouteFree(4) fails.
            if (partner != null) {
                partner.chooseIdleAction();
                partner = null;
                resetMotion();
            } else if (!tryRouteFree(4)) {
                die();
            }
        }
    }

    public boolean isCarrying() {
        // Needs stats[10] equal to 1 and a positive stats[3]; canCarryNow also requires no current
        // partner and canMove.
        return stats[10] == 1 && stats[3] > 0;
    }

    public boolean canCarryNow() {
        return isCarrying() && partner == null && canMove();
    }

    /**
     * Only teams B and C can flee, and never when stats[10] is 2. Otherwise stats[26] must be
     * positive and stats[1] at most nine tenths of stats[2], using integer division (stats[2] = 50
     * allows 45 or less), and a roll below 30 must succeed.
     */
    public boolean shouldFlee() {
        if (!isTeamB() && !isTeamC()) {
            return false;
        }
        if (stats[10] == 2) {
            return false;
        }
        return stats[26] > 0 && stats[1] <= (stats[2] * 9) / 10 && MathUtil.randomRange(0, 100) < 30;
    }

    /**
     * Teams A and C only: the target must be 160 to 240 away horizontally and within 80 in screen
     * Y, and a roll below 8 must succeed, so an attack starts on only a few frames even when in
     * range.
     */
    public boolean shouldAttack() {
        if (!isTeamA() && !isTeamC()) {
            return false;
        }
        if (stats[10] == 2) {
            return false;
        }
        int roll = MathUtil.randomRange(0, 100);
        int distH = GameEngine.spriteDistance(this, target);
        int distV = MathUtil.abs(target.screenY - screenY);
        if (distH <= 240 && distH >= 160 && distV <= 80 && roll < 8) {
            return true;
        }
        return false;
    }

    public boolean canBeTargeted() {
        return true;
    }

    /**
     * Any running effect, a highlight or mode 5 blocks movement, and so do the listed states.
     */
    public boolean canMove() {
        if (updateEffect() || isHighlighted() || isMode5()) {
            return false;
        }
        if (state == 20 || state == 0 || state == 21 || state == 10 || state == 22 || state == 23 || state == 24 || state == 25 || state == 2 || state == 3 || state == 4 || state == 5 || state == 26 || state == 11 || state == 12 || state == 13) {
            return false;
        }
        return true;
    }

    public boolean canInteract() {
        if (isMode3() || isMode6()) {
            return false;
        }
        if (state == 8 || state == 9 || state == 14 || state == 16 || state == 17 || state == 18 || state == 19) {
            return false;
        }
        return true;
    }

    public boolean isWalking() {
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    /**
     * True for animation 14 or any value from 0 to 7 returned by getTileX.
     */
    public boolean isAwake() {
        return getTileX() == 14 ? true : getTileX() >= 0 && getTileX() <= 7;
    }

    public boolean isDead2() {
        return stats[1] == 0;
    }

    public boolean isActive2() {
        return stats[4] == 1;
    }

    /**
     * Runs only while stats[1] is 0 and the player is not in state 57. An empty attack box is
     * skipped before the overlap test.
     */
    public void tryGrab() {
        if (GameEngine.player.state != 57 && isDead2()) {
            loadBounds(2);
            if (!GameEngine.isEmptyBox(attackBox) && GameEngine.boxesOverlap(attackBox, GameEngine.player.bodyBox)) {
                interact(GameEngine.player, getSkillValue(25), 13, 0, 0, 25);
            }
        }
    }

    /**
     * Runs only when stats[4] is 1. alerted is static, so once any actor's hasBlockingVehicle
     * check succeeds every actor counts as alerted until updateState4 clears it.
     */
    public void updateCombat() {
        if (isActive2()) {
            if (tryRouteFree(1)) {
                playSfx();
            }
            if (!alerted) {
                alerted = hasBlockingVehicle();
            }
            if (!alerted) {
                // While nothing triggers, team A actors play sound 37 once every 32 frames.
                if (this.kind2 == 1 && MathUtil.frameCount % (16 * 2) == 0) {
                    GameEngine.playSound(37);
                }
            } else if (this.height >= -80 || tryRouteFree(4)) {
                if (this.kind2 == 1 && MathUtil.frameCount % (16 * 2) == 0) {
                    GameEngine.playSound(37);
                }
            } else {
                // stats[3] counts low-height frames. On reaching stats[2], stats[5] is spent: at 0
                // the actor dies, otherwise it restarts with a new speed and a height of 1600 to
                // 2400 (800 to 1600 plus 800).
                stats[3]++;
                if (stats[3] >= stats[2]) {
                    GameEngine.setDelayTimer(16);
                    playSfx();
                    stats[5]--;
                    if (stats[5] <= 0) {
                        die();
                    } else {
                        stats[3] = 0;
                        resetSpeed();
                        GameEngine.startFxAnim(GameEngine.scrollState, 0);
                        this.height = MathUtil.randomRange(800, 1600) + 800;
                        restorePosX();
                        // Randomising the track position keeps respawned actors from animating in
                        // step.
                        this.animator.setPosition(MathUtil.randomRange(0, this.animator.getTrackLength()));
                        if (this.kind2 == 1) {
                            GameEngine.playSound(37);
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a speed between two thirds of the player's base speed and the full value, reversed
     * when hasCollision is true. Example: base 1536 gives 1024 to 1536.
     */
    public void resetSpeed() {
        stats[6] = GameEngine.player.speedNormal;
        int i1 = MathUtil.randomRange((stats[6] * 2) / 3, stats[6]);
        velX = hasCollision() ? -i1 : i1;
    }

    public void playSfx() {
        GameEngine.setEffectTimers(MathUtil.randomRange(0, 1 + 1), MathUtil.randomRange(1, 1 + 1), 16);
    }

    /**
     * Does nothing while stats[1] is 0. The move target looks ahead by velX, and the linked flags
     * are cleared as soon as this actor is no longer the grabbed one in state 3.
     */
    public void followPlayer() {
        if (!isDead2()) {
            if (GameEngine.player.isGrabbing() && GameEngine.player.grabTarget == this && state == 3) {
                boolean reached = moveTo(92, posX + velX, hitBox[1]);
                if (reached) {
                    markTarget();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    /**
     * Frame step of the state machine: 0 decides the next state, 2 drives an actor whose stats[1]
     * is 0, 3 is the exit run, 1 waits for a grab and 4 follows the player or the owner.
     */
    public void updateState4() {
        switch (state) {
            case 0: {
                // When stats[1] is 0, alerted is cleared for all actors and state 2 begins; actors
                // with stats[4] set to 1 also get two lives in stats[5] and a fresh speed.
                if (isDead2()) {
                    alerted = false;
                    state = 2;
                    if (isActive2()) {
                        GameEngine.startFxAnim(GameEngine.scrollState, 0);
                        resetSpeed();
                        stats[5] = 2;
                    }
                    break;
                } else if (GameEngine.exitEntity == this) {
                    state = 3;
                    // The exit entity runs 1536 faster than the player.
                    stats[6] = GameEngine.player.speedNormal + 1536;
                    velX = stats[6];
                    break;
                }
                state = 1;
            }
            break;
            case 2: {
                if (GameEngine.exitEntity == this) {
                    saveTilePosX();
                    // If the exit entity drops below height -80 and cannot route free, it goes
                    // back to state 0 with flags 32 and 16 set.
                    if (height < -80 && !tryRouteFree(4)) {
                        state = 0;
                        setFlag(32);
                        setFlag(16);
                    }
                }
                applyMotion();
                if (!isActive2() && height < -80 && !tryRouteFree(4)) {
                }
                updateCombat();
                tryGrab();
            }
            break;
            case 3: {
                followPlayer();
                saveTilePosX();
                // After climbing to height 480, the exit run falls back to the player's base
                // speed.
                if (height >= 480) {
                    stats[6] = GameEngine.player.speedNormal;
                    velX = stats[6];
                }
                applyMotion();
            }
            break;
            case 1: {
                if (GameEngine.player.isGrabbing()) {
                    followPlayer();
                } else {
                    boolean reached = moveTo(34, posX, posY);
                    if (reached) {
                        markTarget();
                    }
                    // Grabbing needs the player to have no partner, an overlap of this hitBox with
                    // the player's body, and a press of the grab keys in the same frame.
                    if (GameEngine.player.partner == null && GameEngine.boxesOverlap(GameEngine.player.bodyBox, hitBox)) {
                        reached = moveTo(15, GameEngine.player.posX, GameEngine.player.posY);
                        if (reached) {
                            markTarget();
                        }
                        if (GameEngine.isPressed(16416)) {
                            GameEngine.player.addHeld(this);
                            clearLinkedFlags();
                        }
                    }
                }
            }
            break;
            case 4: {
                if (GameEngine.player.partner == this) {
                    posX = GameEngine.player.posX;
                    posY = GameEngine.player.posY;
                } else if (owner != null) {
                    posX = owner.posX;
                    posY = owner.posY;
                } else {
                    // With nothing to follow, the actor goes back to waiting in state 1.
                    state = 1;
                }
            }
            break;
            default:
        }
    }

    /**
     * Shared by every actor.
     */
    static public boolean alerted = false;

    void clearTween() {
        savedStats = null;
    }

    boolean isTweenDone() {
        // A missing record counts as done, as does a record whose growth phase and effect have
        // both ended.
        return savedStats == null || (savedStats[0] == 1 && savedStats[1] == 1);
    }

    void updateTween() {
        if (savedStats == null || (savedStats != null && savedStats.length < 7)) {
            return;
        }
        // Example: [2] = 0, [4] = 10, [5] = 25 passes the limit on the third update (30 > 25).
        // Only then does the effect start, or, when sprite slot 13 is empty, the record is marked
        // finished at once.
        if (savedStats[0] == 0) {
            savedStats[2] += savedStats[4];
            savedStats[3] -= savedStats[6];
            if (savedStats[2] > savedStats[5]) {
                savedStats[0] = 1;
                savedStats[1] = 0;
                if (GameEngine.spritePool[13] != null) {
                    if (effect == null) {
                        effect = new SoundManager(GameEngine.spritePool[13], height, screenY);
                    } else {
                        effect.setSprite(GameEngine.spritePool[13]);
                    }
                    effect.switchTrack(0, 1);
                } else {
                    savedStats[1] = 1;
                }
            }
        }
        // Dropping the finished effect here makes renderEffect stop drawing it.
        if (savedStats[1] == 0 && effect != null && effect.isFinished()) {
            savedStats[1] = 1;
            effect = null;
        }
    }

    /**
     * Draws only between the end of the growth phase and the end of the effect.
     */
    void drawMarkers() {
        if (savedStats == null || (savedStats != null && savedStats.length < 7) || savedStats[1] == 1 || GameEngine.spritePool[13] == null || effect == null) {
            return;
        }
        effect.setPosition(height, screenY);
        effect.draw();
    }

    /**
     * Draws only during the growth phase, using [3] as alpha and [2] as expression. The expression
     * and blend are reset after the draw because the sprite in slot 13 may be used by other
     * actors.
     */
    void drawOverlayEffects() {
        if (savedStats == null || (savedStats != null && savedStats.length < 7) || savedStats[0] == 1 || GameEngine.spritePool[13] == null) {
            return;
        }
        if (badge == null) {
            badge = new SoundManager(GameEngine.spritePool[13], height, screenY);
        } else {
            badge.setSprite(GameEngine.spritePool[13]);
        }
        GameEngine.setSpriteOffset(badge.currentFrame(), 0, savedStats[3]);
        badge.setExpression(savedStats[2]);
        badge.setPosition(height, screenY);
        badge.switchTrack(2, -1);
        badge.draw();
        badge.setExpression(-1);
        badge.currentFrame().setBlendMode(0, 1);
    }

    /**
     * State 0 shows animation 5 until the player's focusedActor is this actor. State 1 then shows
     * animation stats[0] until the focus moves away.
     */
    public void awaitPlayer() {
        switch (state) {
            case 0: {
                setAnimation(5, -1);
                if (GameEngine.player.nearestPeer == null || GameEngine.player.nearestPeer != this) {
                    state = 0;
                } else {
                    state = 1;
                }
            }
            break;
            case 1: {
                setAnimation(stats[0], -1);
                if (GameEngine.player.nearestPeer == null || (GameEngine.player.nearestPeer != null && GameEngine.player.nearestPeer != this)) {
                    state = 0;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Keeps a rider inside the bounds of its type-38 platform; any other carried type is ignored.
     */
    public void clampToPlatform() {
        if (carried != null && carried.type == 38) {
            this.posX = GameEngine.clampValue(this.posX, carried.bounds[0], carried.bounds[2]);
            this.posY = GameEngine.clampValue(this.posY, carried.bounds[1], carried.bounds[3]);
        }
    }

    /**
     * Without a platform, the first type-38 object from another group whose bounds overlap ours is
     * taken. While riding, the path and the position both move by the platform's stats[10] and
     * stats[11], so the path stays in place relative to the rider.
     */
    public void findPlatform() {
        if (this.carried == null) {
            loadBounds(1);
            for (int i1 = 0; i1 < GameEngine.objectCount; i1++) {
                Actor obstacle = GameEngine.objects[i1];
                if (this.groupId != obstacle.groupId && obstacle.type == 38) {
                    obstacle.loadBounds(1);
                    if (GameEngine.boxesOverlap(this.bounds, obstacle.bounds)) {
                        this.carried = obstacle;
                        return;
                    }
                }
            }
        } else {
            moveTrail();
            this.posX += this.carried.stats[10];
            this.posY += this.carried.stats[11];
        }
    }

    public boolean isWalkingState() {
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    public boolean isSkillTwo() {
        return stats[9] == 2;
    }

    public boolean isSkillThreeOrFour() {
        return stats[9] == 3 || stats[9] == 4;
    }

    public boolean isSkillFive() {
        return stats[9] == 5;
    }

    public boolean isSkillFour() {
        return stats[9] == 4;
    }

    public boolean shouldLeap() {
        if (!isSkillFour()) {
            return false;
        }
        int roll = MathUtil.randomRange(0, 100);
        int distH = GameEngine.spriteDistance(this, target);
        int distV = MathUtil.abs(target.screenY - screenY);
        if (distH >= 240 && distV <= 40 && roll < 50) {
            return true;
        }
        return false;
    }

    public boolean isIdleFree() {
        if (isSkillTwo() || isSkillThreeOrFour() || isSkillFive() || !canSwing()) {
            return false;
        }
        return true;
    }

    public boolean canSwing() {
        if (updateEffect() || isHighlighted()) {
            return false;
        }
        if (state == 16 || state == 0 || state == 17 || state == 19 || state == 21 || state == 22 || state == 26 || state == 27 || state == 2 || state == 3 || state == 4 || state == 5 || state == 28 || state == 29 || state == 18) {
            return false;
        }
        return true;
    }

    public boolean canHit() {
        if (state == 12 || state == 13 || state == 14 || state == 15) {
            return false;
        }
        return true;
    }

    /**
     * A hit within 8 frames of the previous one adds to the streak; a longer gap resets it to 0.
     * Example: a first hit after a pause gives 0, and four quick hits after it give 4.
     */
    public void countRapidHits() {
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

    /**
     * Exact equality means the combo is ready only at that count; a fifth quick hit takes it past
     * 4.
     */
    public boolean isComboReady() {
        return stats[15] == 4;
    }

    /**
     * State 11 and state 13 strike the target's body directly with interaction codes 12 and 13.
     * Only state 10 spawns a projectile.
     */
    public void fireWeapon() {
        loadBounds(2);
        if (!GameEngine.isEmptyBox(attackBox)) {
            if (state == 11) {
                if (GameEngine.boxesOverlap(attackBox, target.bodyBox)) {
                    interact(target, getSkillValue(20), 12, 0, 0, 20);
                }
                return;
            } else if (state == 13) {
                if (GameEngine.boxesOverlap(attackBox, target.bodyBox)) {
                    interact(target, getSkillValue(20), 13, 0, 0, 20);
                }
                return;
            } else if (state != 10) {
                return;
            }
            // The projectile points right by default, left when hasCollision is true, and at the
            // target when stats[10] is 1. Skill 0 gives type 22, skill 1 type 23, and any other
            // skill type 24, which is always aimed.
            int v = Constants.angleRight;
            if (hasCollision()) {
                v = Constants.angleLeft;
            }
            if (stats[10] == 1) {
                v = getTargetDistance();
            }
            GameEngine.setSpawnFlag(true);
            int type;
            if (stats[9] == 0) {
                type = 22;
            } else if (stats[9] == 1) {
                type = 23;
            } else {
                v = getTargetDistance();
                type = 24;
            }
            GameEngine.spawnActor(type, v, attackBox[0], attackBox[1], layer, this.posX, this.posY, false, 0);
        }
    }

    /**
     * States 6 and 7 give the same 1024 as the default, so only skills 2, 3 and 4 change the
     * range, to 1280.
     */
    public int getMaxRange() {
        int v = 1024;
        if (state == 6) {
            v = 1024;
        } else if (state == 7) {
            v = 1024;
        }
        if (isSkillTwo() || isSkillThreeOrFour()) {
            v = 1280;
        }
        return v;
    }

    public void moveTrail() {
        if (carried != null && carried.type == 38) {
            PathNode start = this.path;
            while (start != null) {
                start.x += carried.stats[10];
                start.y += carried.stats[11];
                start = start.next;
            }
        }
    }

    public void tryAttackPlayer() {
        // Skipped while the player has a partner, while the player is in another control mode, or
        // while this actor is in one of its type's charging or attacking states.
        if (GameEngine.player.partner == null && GameEngine.player.mode == 1 && (type != 31 || (state != 3 && state != 16)) && (type != 30 || (state != 3 && state != 23)) && (type != 27 || (state != 3 && state != 19))) {
            if (GameEngine.player.grabTarget == this && stats[3] > 0 && state != 21) {
                boolean reached = moveTo(92, posX + velX, hitBox[1]);
                if (reached) {
                    markTarget();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    public void clampBox(int[] box) {
        if (carried != null && carried.type == 38) {
            box[0] = GameEngine.clampValue(box[0], this.carried.bounds[0], this.carried.bounds[2]);
            box[1] = GameEngine.clampValue(box[1], this.carried.bounds[1], this.carried.bounds[3]);
        }
    }

    public void scatter() {
        // Only actors with groupId -1 drop anything. A roll from 11 to 20 spawns type 0 to 2, 6 to
        // 10 spawns type 3 to 5, 5 or less spawns typeToItem(2), and any other roll spawns
        // nothing.
        if (groupId == -1) {
            int n1 = GameEngine.randomRange(0, 100);
            if (n1 <= 10 || n1 > 20) {
                if (n1 <= 5 || n1 > 10) {
                    if (n1 <= 5) {
                        spawnAtPixel(this.posX, this.posY, typeToItem(2));
                    }
                } else {
                    int tileX = GameEngine.randomRange(3, 5);
                    spawnAtPixel(this.posX, this.posY, tileX);
                }
            } else {
                int tileX2 = GameEngine.randomRange(0, 2);
                spawnAtPixel(this.posX, this.posY, tileX2);
            }
        }
    }

    /**
     * Reacts only when the player is in state 28 or 22, which use skill values 28 and 27. Each
     * type first checks its own guard.
     */
    public void fireIfInRange() {
        if (partner != null) {
            return;
        }
        if (GameEngine.player.state == 28 || GameEngine.player.state == 22) {
            Actor obstacle = findTarget(0);
            if (obstacle != null) {
                int n2 = getSkillValue(28);
                if (GameEngine.player.state == 22) {
                    n2 = getSkillValue(27);
                }
                switch (type) {
                    case 31:
                        if (isNotGuarding()) {
                            knockBack(obstacle, n2, 1536 * 3, 0);
                        }
                        break;
                    case 30:
                        if (canInteract()) {
                            onHit(obstacle, n2, 1536 * 3, 0);
                        }
                        break;
                    case 27:
                        if (canHit()) {
                            bounceOff(obstacle, n2, 1536 * 3, 0);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Damage is three times skill value 25, and the push is doubled while the player is in state
     * 57.
     */
    public void fireProjectile() {
        if (partner != null) {
            return;
        }
        Actor victim = findTarget(33);
        if (victim != null) {
            int n2 = getSkillValue(25) * 3;
            switch (type) {
                case 31:
                    knockBack(victim, n2, GameEngine.player.state == 57 ? 1536 * 3 * 2 : 1536 * 3, 0);
                    break;
                case 30:
                    onHit(victim, n2, GameEngine.player.state == 57 ? 1536 * 3 * 2 : 1536 * 3, 0);
                    break;
                case 27:
                    bounceOff(victim, n2, GameEngine.player.state == 57 ? 1536 * 3 * 2 : 1536 * 3, 0);
                    break;
            }
        }
    }

    /**
     * Returns 1000 and shows the reward only when the player is in state 29, aimed at this actor,
     * with counter 0 non-zero; otherwise it returns 0.
     */
    public int rewardPickup() {
        int playerId = 0;
        if (GameEngine.player.state == 29 && GameEngine.player.target == this && GameEngine.player.getSlotKind(0) != 0) {
            GameEngine.setEffectTimers(4, 4, 5);
            playerId = 1000;
        }
        return playerId;
    }

    public boolean tryCatchProjectile() {
        boolean caught = false;
        if (GameEngine.player.state == 30) {
            if (GameEngine.player.target == this) {
                loadBounds(0);
                // An empty player attack box always counts as a miss.
                caught = GameEngine.isEmptyBox(GameEngine.player.attackBox) ? false : GameEngine.boxesOverlap(bodyBox, GameEngine.player.attackBox);
                if (caught) {
                    playEffect(1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the badge only for type 30 in state 31 or 29 and for type 31 in state 23, placed at
     * this actor's height and hitBox top.
     */
    public void drawOverlay() {
        if (badge != null) {
            int n2;
            switch (type) {
                case 30:
                    if (state != 31 && state != 29) {
                        return;
                    }
                    break;
                case 31:
                    if (state != 23) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            n2 = this.height;
            int obstacleHitBox0 = GameEngine.toScreenY(this.hitBox[1]);
            placeSpriteAt(this.badge, n2, obstacleHitBox0, 0);
        }
    }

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
    /**
     * Created in state 0 only when the script id in stats[7] (primary) or stats[6] (secondary) is
     * positive, and then started and reset at once.
     */
    ScriptRunner animation;
    int resumeState;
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
                            animation.startScript(ScriptRunner.findIndexById(stats[7]));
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
                                if (shouldFlee()) {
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
                                if (GameEngine.player.isBusy()) {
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
                            velX = (GameEngine.randomBoolean() ? 1 : -1) * getMoveSpeed();
                            velY = (GameEngine.randomBoolean() ? 1 : -1) * getMoveSpeed();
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
                            MathUtil.moveStep(stats[14], stats[15], stats[16], stats[17], stats[18], stats[19], stats[13] * MathUtil.unit / 10);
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
                            MathUtil.moveStep(stats[14], stats[15], stats[16], stats[17], stats[18], stats[19], stats[13] * MathUtil.unit / 10);
                            height = MathUtil.resultX;
                            screenY = MathUtil.resultY;
                            restorePos();
                            target.loadBounds(0);
                            loadBounds(0);
                            if (java.util.Arrays.equals(bodyBox, target.bodyBox)) {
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
                        setPaused(GameEngine.player.isFacingLeft());
                        GameEngine.player.setInputReady(false);
                        if (GameEngine.isPromptDone()) {
                            GameEngine.startSpawnBatch(2, GameEngine.toScreenX(posX), GameEngine.toScreenY(posY));
                        }
                        // A turn count of exactly 1 releases the player and moves on to state 13.
                        // Any other value keeps the latch, rebuilding the position from the target
                        // each frame.
                        if (GameEngine.updatePrompt() == 1) {
                            GameEngine.clearPrompt();
                            GameEngine.player.setInputReady(true);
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
                            GameEngine.playSound(41);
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
                            GameEngine.onDelayElapsed();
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
                        if (GameEngine.player.pendingTarget == this) {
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
                            GameEngine.onDelayElapsed();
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
                        if (inStrikeZone()) {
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
                        if (inStrikeZone()) {
                            // stats[34] counts the frames spent inside the strike zone, and from
                            // the 16th of them applySpeed is called on every further frame in the
                            // zone.
                            ++stats[34];
                            if (stats[34] >= 16) {
                                GameEngine.startModeSelect();
                            }
                        }
                        break;
                    default:
                        break;
                }
                findPlatform();
                trackTarget();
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
                partner = GameEngine.findEntityById(stats[21]);
                partner.carrier = this;
            } else {
                partner = spawnLinked(posX, posY, mountType, true);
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
            if (!GameEngine.hasTimerFlag() && !GameEngine.hasFlag(2048)) {
                stats[25] = GameEngine.player.speedNormal;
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
                    restorePos();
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
                applyMotion();
            } else {
                restorePos();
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
                partner.chooseIdleAction();
                partner = null;
                resetMotion();
            } else if (stats[10] == 3 && !tryRouteFree(4)) {
                die();
            }
        }
    }

    public boolean isShielded() {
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
                int direction = getTargetDistance();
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
            carriedEntry = findEntryById(stats[23]);
            stats[13] = carriedEntry.maxCost;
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

    public boolean isNotGuarding() {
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
        if (!GameEngine.isEmptyBox(attackBox) && tryRouteFree(1)) {
            if (stats[9] == 0) {
                int facing = isFacingLeft() ? Constants.DIR_LEFT : Constants.DIR_RIGHT;
                // stats[10] == 2 aims with getDirection, a sniper shoots toward the side the
                // target is on, and every other actor shoots the way it faces.
                int direction = stats[10] == 2 ? getTargetDistance() : isSniper() ? posX > target.posX ? Constants.DIR_LEFT : Constants.DIR_RIGHT : facing;
                GameEngine.setSpawnFlag(true);
                GameEngine.spawnActor(21, direction, attackBox[0], attackBox[1], layer, posX, posY, false, 0);
            } else {
                spawnProjectile(61, target.posX, target.posY + MathUtil.toFixed(target.offsetY2));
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
                                animation.startScript(ScriptRunner.findIndexById(stats[6]));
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
                                velX = (GameEngine.randomBoolean() ? 1 : -1) * 512;
                                velY = (GameEngine.randomBoolean() ? 1 : -1) * 512;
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
                                    attackAt(posX, getCenterY(0));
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
                            if (!GameEngine.overlapsBoxes(hitBox, GameEngine.cameraBounds)) {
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
                                carried = GameEngine.createPanelSprite(posX, posY, 33, isFacingLeft());
                                break handleState;
                            }
                            if (carried.isDefeated()) {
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
                            if (GameEngine.player.pendingTarget == this) {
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
                                if (getTileX() == 25) {
                                    setAnimation(26, 1);
                                    resetMotion();
                                    posX = GameEngine.player.posX;
                                    posY = GameEngine.player.posY;
                                } else {
                                    applySecondaryState(16);
                                }
                            }
                            if (getTileX() == 25) {
                                applyMotion();
                            }
                            break handleState;
                        case 18:
                            if (animator.isFinished()) {
                                // Assigns state 14 directly, bypassing applySecondaryState.
                                state = 14;
                                GameEngine.onDelayElapsed();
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
                                clearShadow();
                            }
                            if (spotsPlayer() && ++stats[27] >= 16) {
                                GameEngine.startModeSelect();
                            }
                            break handleState;
                        default:
                            break handleState;
                    }
                    // approach: reached from states 6 and 7
                    setPosition(target.posX, target.posY);
                    // An actor whose hitBox is not inside viewRect goes back to the off-screen
                    // chase in state 6.
                    if (!GameEngine.overlapsBoxes(hitBox, GameEngine.cameraBounds)) {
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

    /*
     * Per-frame behaviour for several kinds of actor, each routine driven by a switch on
     * deathCooldown, which serves as the actor's current state number. The stats array holds
     * per-routine scratch values, and the meaning of each index differs from routine to routine. Most
     * routines read or change GameEngine.player directly: the riding code gives the player a
     * mountedPartner and exports this actor's bounds as pixel limits, while the chase and leap code
     * targets the player through victim. World positions are fixed-point, and bounds are shifted right
     * by 8 to get pixels, whereas height and screenY are written as screen coordinates and then
     * applied with restorePos. Static trailHistory, pathCache and scratchBox are shared by every
     * actor, so the last writer wins.
     */
    /**
     * Static four-value box, checked in updateSpecialAttack state 13 after loadBounds(2) and
     * loadBounds(3) as a second spawn point; one box serves all actors.
     */
    static int[] scratchBox = new int[4];
    /**
     * Five samples of four ints each (x, y, tile x, tile y), oldest at index 0 and newest at 16 to
     * 19. It is static, so there is a single trail for the whole game.
     */
    public static int[] trailHistory = new int[20];
    /**
     * Set by updateLogic before applyMotion: 1280 to speed up, -1024 to slow down, 0 to hold.
     */
    int acceleration;
    ScriptRunner currentAnimation;
    /**
     * Used throughout as the state number that every switch here dispatches on, both for this
     * actor and when testing the player.
     */
    int[] hitbox = new int[4];
    int[] hurtbox = new int[4];
    int layerOrder;
    /**
     * On the player, the actor currently being ridden. retreat fills it lazily with a clone.
     */
    Actor mountedPartner;
    /**
     * Target actor. Most routines that use it read it without a null check, so it must be set
     * first, as updateAi2 does every frame.
     */
    Actor victim;
    /**
     * updateLogic keeps it between 512 and 5120 in timer mode.
     */
    int velocity;
    int xOffset;
    /**
     * Vertical draw offset added to the animator position for types 1, 8 and 26 to 31, and used to
     * place the health bar.
     */
    int yOffset;
    int zOffset;
    
    /**
     * Spawns through spawn at this actor's current xOffset and yOffset and returns the new actor.
     */
    public Actor cloneHere() {
        final Actor spawn = spawnVehicle(this.xOffset, this.yOffset, 1, 1, true);
        return spawn;
    }
    
    /**
     * Needs victim to be set. The partner is created only on the first call, so later calls reuse
     * the same clone and just put it back into state 4.
     */
    public void retreat() {
        if (this.mountedPartner == null) {
            this.mountedPartner = this.cloneHere();
        }
        this.mountedPartner.state = 4;
        int velocity;
        // Velocity is negative when this actor lies to the right of the victim: x 5000 against a
        // victim at x 3000 gives -1280, and the reverse gives 1280.
        if (this.xOffset > this.victim.xOffset) {
            velocity = -1280;
        }
        else {
            velocity = 1280;
        }
        this.velocity = velocity;
        this.setPosition(this.victim.xOffset, this.victim.yOffset);
    }
    
    /**
     * Clamps the point in place: element 0 between cameraBounds[0] and [2], element 1 between [1]
     * and [3]. Any later elements are left alone.
     */
    public void clampToScreen(final int[] array) {
        array[0] = GameEngine.clampValue(array[0], GameEngine.cameraBounds[0], GameEngine.cameraBounds[2]);
        array[1] = GameEngine.clampValue(array[1], GameEngine.cameraBounds[1], GameEngine.cameraBounds[3]);
    }
    
    /**
     * Only states 0 and 2 do anything; state 0 moves on through setHoldOrEquip(1).
     */
    public void followLeader() {
        switch (this.state) {
            case 0: {
                this.applyHoldState(1);
                break;
            }
            case 2: {
                // While the player rides this actor, it snaps to the owner and counts stats[8]
                // down by frameStep, stopping at 0 so the counter never goes negative. This branch
                // reads owner without the null check the branch below makes.
                if (GameEngine.player.mountedPartner == this) {
                    this.xOffset = this.owner.xOffset + 0;
                    this.yOffset = this.owner.yOffset + 0;
                    this.stats[8] -= MathUtil.frameTime;
                    if (this.stats[8] < 0) {
                        this.stats[8] = 0;
                        break;
                    }
                    break;
                }
                if (this.owner != null) {
                    this.xOffset = this.owner.xOffset;
                    this.yOffset = this.owner.yOffset;
                    break;
                }
                // With no owner to follow, the actor drops back through setHoldOrEquip(1).
                this.applyHoldState(1);
                break;
            }
        }
    }
    
    /**
     * Acts only when the player rides an actor of type 36: this actor jumps to that mount's
     * position and is unpaused.
     */
    public void alignWithPlayerTarget() {
        if (GameEngine.player.mountedPartner != null && GameEngine.player.mountedPartner.type == 36) {
            this.xOffset = GameEngine.player.mountedPartner.xOffset;
            this.yOffset = GameEngine.player.mountedPartner.yOffset;
            this.setPaused(false);
        }
    }
    
    /**
     * Bits 0 to 3 of stats[4] pick which edges of bounds are copied, in pixels, into
     * Player.edgeLimits. For example, stats[4] = 5 copies only edges 0 and 2 and leaves the other
     * two limits untouched.
     */
    public void exportSlots() {
        if ((this.stats[4] & 0x1) != 0x0) {
            PlayerCharacter.edgeLimits[0] = this.bounds[0] >> 8;
        }
        if ((this.stats[4] & 0x2) != 0x0) {
            PlayerCharacter.edgeLimits[1] = this.bounds[1] >> 8;
        }
        if ((this.stats[4] & 0x4) != 0x0) {
            PlayerCharacter.edgeLimits[2] = this.bounds[2] >> 8;
        }
        if ((this.stats[4] & 0x8) != 0x0) {
            PlayerCharacter.edgeLimits[3] = this.bounds[3] >> 8;
        }
    }
    
    /**
     * Moves along the route at stats[9] * 512 and leaves the distance moved this frame in
     * stats[10] and stats[11]: x 10000 before and 10256 after gives stats[10] = 256.
     */
    public void updateMovement2() {
        this.stats[10] = this.xOffset;
        this.stats[11] = this.yOffset;
        final int followRoute = this.followRoute(this.stats[9] * 512, MathUtil.frameTime);
        // Route results 2, 1 and 0 map to equip states 2, 4 and 3. Each guard skips the call when
        // the actor is already in that state, and result 1 also accepts state 5 because state 4
        // moves straight on to 5.
        if (followRoute == 2 && this.state != 2) {
            this.applyEquipState(2);
        }
        else if (followRoute == 1 && this.state != 4 && this.state != 5) {
            this.applyEquipState(4);
        }
        else if (followRoute == 0 && this.state != 3) {
            this.applyEquipState(3);
        }
        this.stats[10] = this.xOffset - this.stats[10];
        this.stats[11] = this.yOffset - this.stats[11];
    }
    
    /**
     * True only when stats[0] is exactly 100.
     */
    public boolean isDead3() {
        boolean b = true;
        if (this.stats[0] != 100) {
            b = false;
        }
        return b;
    }
    
    /**
     * The player mounts this actor on contact in certain player states, is carried while it moves,
     * and is released when it stops. applyMotion runs after every state, including ones the switch
     * does not list.
     */
    public void updateInteraction() {
        switch (this.state) {
            case 0: {
                this.loadBounds(1);
                // stats[12] keeps the bottom edge. A stats[1] of 0 starts the actor waiting in
                // state 1; any other value starts it moving in state 3.
                this.stats[12] = this.bounds[3];
                if (this.stats[1] == 0) {
                    this.applyEquipState(1);
                    break;
                }
                this.applyEquipState(3);
                break;
            }
            case 1: {
                if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.bounds)) {
                    GameEngine.player.mount(this);
                    this.applyEquipState(3);
                    break;
                }
                break;
            }
            case 2: {
                // Zeroing the per-frame movement delta means a stopped actor carries nothing.
                this.stats[10] = 0;
                this.stats[11] = 0;
                if (GameEngine.player.mountedPartner == this) {
                    GameEngine.player.dismount(this);
                    GameEngine.player.resetRideLimits();
                    GameEngine.setPhase(1);
                    this.exportSlots();
                    break;
                }
                break;
            }
            case 3: {
                // This is read before loadBounds(1), so stats[12] holds the previous frame's
                // bottom edge.
                this.stats[12] = this.bounds[3];
                this.updateMovement2();
                this.loadBounds(1);
                if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.bounds) && GameEngine.player.state == 33) {
                    GameEngine.player.mount(this);
                }
                else if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.bounds) && GameEngine.player.bounds[0] < this.bounds[0] && GameEngine.player.state == 33) {
                    GameEngine.player.mount(this);
                    GameEngine.player.setState(53);
                }
                if (GameEngine.player.mountedPartner == this) {
                    // While ridden, this actor's pixel bounds become the player's ride limits,
                    // refreshed on every frame it moves.
                    PlayerCharacter.rideLimits[0] = this.bounds[0] >> 8;
                    PlayerCharacter.rideLimits[1] = this.bounds[1] >> 8;
                    PlayerCharacter.rideLimits[2] = this.bounds[2] >> 8;
                    PlayerCharacter.rideLimits[3] = this.bounds[3] >> 8;
                    break;
                }
                break;
            }
            case 4: {
                this.updateMovement2();
                // State 4 lasts a single frame: the actor moves once and passes to state 5.
                this.applyEquipState(5);
                break;
            }
            case 5: {
                this.updateMovement2();
                if (GameEngine.player.mountedPartner == this) {
                    GameEngine.player.resetRideLimits();
                    GameEngine.setPhase(1);
                    this.exportSlots();
                }
                // Mounting here happens only while the player is in state 1, 2, 3 or 33.
                if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.bounds) && (GameEngine.player.state == 33 || GameEngine.player.state == 2 || GameEngine.player.state == 3 || GameEngine.player.state == 1)) {
                    GameEngine.player.mount(this);
                    break;
                }
                // A rider in any state other than 50, 51, 52, 55 or 56 is dropped: the mount is
                // cleared, motion and ride limits are reset, and the phase returns to 1.
                if (GameEngine.player.mountedPartner == this && GameEngine.player.state != 50 && GameEngine.player.state != 51 && GameEngine.player.state != 52 && GameEngine.player.state != 55 && GameEngine.player.state != 56) {
                    GameEngine.player.mountedPartner = null;
                    GameEngine.player.resetMotion();
                    GameEngine.player.resetRideLimits();
                    GameEngine.setPhase(1);
                }
                break;
            }
        }
        this.applyMotion();
    }
    
    /**
     * Places a tile at the start cell, follows its route until pathMatches the player, counts
     * down, then dies once the animator finishes.
     */
    public void updateAnimationState() {
        switch (this.state) {
            case 0: {
                this.path = findEntryById(this.stats[1]);
                this.loadBounds(0);
                this.loadBounds(1);
                if (!GameEngine.isEmptyBox(this.bounds)) {
                    // The tile cell is the pixel position divided by 40: x 25600 is 100 px, which
                    // is cell 2.
                    GameEngine.setTileValue(0, (this.xOffset >> 8) / 40, (this.yOffset >> 8) / 40);
                }
                this.applyReturnState(1);
                break;
            }
            case 1: {
                // bodyBox is reloaded only when the route returns 0.
                final int followRoute = this.followRoute(this.stats[2] * 512, MathUtil.frameTime);
                if (followRoute == 0) {
                    this.loadBounds(0);
                }
                if (this.pathMatches(this.bodyBox, GameEngine.player)) {
                    this.applyReturnState(2);
                    break;
                }
                break;
            }
            case 2: {
                // stats[4] is a countdown in frameStep units. State 3 is entered only once it goes
                // below zero, so a starting value of 0 still spends one frame here.
                this.stats[4] -= MathUtil.frameTime;
                if (this.stats[4] < 0) {
                    this.applyReturnState(3);
                    break;
                }
                break;
            }
            case 3: {
                if (this.animator.isFinished()) {
                    this.die();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Unlike the other route users, the speed here is stats[1] as it is, not scaled by 512, and
     * the route result is ignored. States 1 and 2 behave alike.
     */
    public void updateIdle2() {
        switch (this.state) {
            case 0: {
                this.applyWaitState(2);
                this.path = findEntryById(this.stats[0]);
                this.zOffset = -100;
                break;
            }
            case 1:
            case 2: {
                this.followRoute(this.stats[1], MathUtil.frameTime);
                break;
            }
        }
    }
    
    /**
     * Moves the actor whose id is in stats[6] among animation ids 11, 12, 16 and 17, depending on
     * whether the player touches this hitbox. A combo is started or completed when the player also
     * touches bounds.
     */
    public void checkHitPlayer() {
        if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitbox)) {
            final Actor entityById = GameEngine.findEntityById(this.stats[6]);
            final int tileX = entityById.getTileX();
            // Inside the hitbox, a value of 12 or a finished 17 goes to 16, played once, and a
            // finished 16 goes to 11, looping.
            if (tileX == 17) {
                if (entityById.animator.isFinished()) {
                    entityById.setAnimation(16, 1);
                }
            }
            else if (tileX == 12) {
                entityById.setAnimation(16, 1);
            }
            else if (tileX == 16 && entityById.animator.isFinished()) {
                entityById.setAnimation(11, -1);
            }
            if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.bounds) && (tileX == 16 || tileX == 11) && !GameEngine.isFadingOut()) {
                // A full combo moves the player to path entry stats[7], ends any pending
                // lastAction and restarts, clears busy, sets player state 82, starts the drain,
                // and plays animation 10 on actor stats[9] if it exists. Otherwise a new combo
                // starts with player state 81.
                if (GameEngine.isFadedOut()) {
                    final PathNode entry = findEntryById(this.stats[7]);
                    GameEngine.player.path = entry;
                    GameEngine.player.xOffset = entry.x;
                    GameEngine.player.yOffset = entry.y;
                    if (GameEngine.lastAction != null) {
                        GameEngine.lastAction.die();
                        GameEngine.clearStats(GameEngine.cameraTargetSet);
                    }
                    GameEngine.snapCameraToPlayer();
                    GameEngine.player.setState(82);
                    GameEngine.startFadeIn();
                    final Actor entityById2 = GameEngine.findEntityById(this.stats[9]);
                    if (entityById2 != null) {
                        entityById2.setAnimation(10, 1);
                    }
                }
                else if (tileX == 11 || tileX == 16) {
                    GameEngine.startFadeOut();
                    GameEngine.player.setState(81);
                }
            }
        }
        else {
            // Outside the hitbox the sequence runs back: 11 or a finished 16 goes to 17, and a
            // finished 17 goes to 12, looping.
            final Actor entityById3 = GameEngine.findEntityById(this.stats[6]);
            if (entityById3 != null) {
                final int tileX2 = entityById3.getTileX();
                if (tileX2 == 11) {
                    entityById3.setAnimation(17, 1);
                }
                else if (tileX2 == 16) {
                    if (entityById3.animator.isFinished()) {
                        entityById3.setAnimation(17, 1);
                    }
                }
                else if (tileX2 == 17 && entityById3.animator.isFinished()) {
                    entityById3.setAnimation(12, -1);
                }
            }
        }
    }
    
    /**
     * hasTimerFlag picks one of two modes. Without it, height stays at 400 and screenY slides
     * between -50 and 0. With it, the actor cruises at velocity 2816 and builds up stats[8] while
     * isPartnerNear holds. Both modes wrap their work in saveTilePosX and restorePos.
     */
    public void updateLogic() {
        if (!GameEngine.hasTimerFlag()) {
            this.saveTilePosX();
            switch (this.state) {
                case 0: {
                    this.height = 400;
                    this.screenY = -50;
                    // Starting stats[0] at stats[1] makes the first pass through state 3 trigger
                    // state 4 at once. stats[0] is then reset to 0, so later passes wait stats[1]
                    // frames.
                    this.stats[0] = this.stats[1];
                    this.applyIdleState(1);
                    break;
                }
                case 1: {
                    this.height = 400;
                    // Slides in by 2 per frame: from -50 it reaches 0 after 25 frames.
                    this.screenY += 2;
                    if (this.screenY >= 0) {
                        this.applyIdleState(3);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.height = 400;
                    this.screenY -= 2;
                    if (this.screenY <= -50) {
                        this.applyIdleState(0);
                        // Flag 32 is set once the slide-out is complete.
                        this.setFlag(32);
                        break;
                    }
                    break;
                }
                case 3: {
                    this.height = 400;
                    this.screenY = 0;
                    if (GameEngine.hasBonusFlag()) {
                        // In level mode, a player in state 60 sends the actor back out through
                        // state 2.
                        this.effect = null;
                        if (GameEngine.player.state == 60) {
                            this.applyIdleState(2);
                            break;
                        }
                        if (++this.stats[0] >= this.stats[1]) {
                            this.applyIdleState(4);
                            this.stats[0] = 0;
                        }
                        break;
                    }
                    GameEngine.setCamera(GameEngine.screenToWorldX(400), GameEngine.eventActor.yOffset);
                    break;
                }
                case 4: {
                    this.height = 400;
                    this.screenY = 0;
                    if (this.effect == null) {
                        (this.effect = new SoundManager(GameEngine.spritePool[24], this.height, this.screenY)).switchTrack(2, 1);
                        GameEngine.playSound(11);
                    }
                    if (this.effect != null && this.effect.isFinished()) {
                        if (GameEngine.player.state == 60) {
                            this.applyIdleState(2);
                            break;
                        }
                        // After the one-shot track, the effect loops track 3, the camera is
                        // retargeted and the slot advances before the actor returns to state 3.
                        this.effect.switchTrack(3, -1);
                        GameEngine.setCamera(GameEngine.screenToWorldX(400), GameEngine.screenToWorldY(430));
                        GameEngine.triggerEventActor();
                        this.applyIdleState(3);
                    }
                    break;
                }
            }
            this.restorePos();
        }
        else {
            switch (this.state) {
                case 0: {
                    this.screenY = 0;
                    this.saveTilePosX();
                    // Entry into timer mode: cruising speed, flag 4, then a slow-down phase in
                    // state 6.
                    this.velocity = 2816;
                    this.setFlag(4);
                    this.applyIdleState(6);
                    break;
                }
                case 5: {
                    // Speeds up until stats[2], advanced by frameStep, reaches stats[3]. State 6
                    // below slows down the same way, using stats[4] and stats[5].
                    this.acceleration = 1280;
                    this.stats[2] += MathUtil.frameTime;
                    if (this.stats[2] >= this.stats[3]) {
                        this.stats[2] = 0;
                        this.applyIdleState(3);
                        break;
                    }
                    break;
                }
                case 6: {
                    this.acceleration = -1024;
                    this.stats[4] += MathUtil.frameTime;
                    if (this.stats[4] >= this.stats[5]) {
                        this.stats[4] = 0;
                        this.applyIdleState(3);
                        break;
                    }
                    break;
                }
                case 3: {
                    // Steers velocity back to 2816: 3000 gives -1024, 2000 gives 1280, and exactly
                    // 2816 gives 0.
                    if (this.velocity == 2816) {
                        this.acceleration = 0;
                    }
                    else {
                        this.acceleration = ((this.velocity > 2816) ? -1024 : 1280);
                    }
                    if (this.isPartnerNear()) {
                        this.applyIdleState(7);
                        break;
                    }
                    break;
                }
                case 7: {
                    if (this.isPartnerNear()) {
                        if (this.effect == null) {
                            (this.effect = new SoundManager(GameEngine.spritePool[24], this.height, this.screenY)).switchTrack(3, -1);
                            GameEngine.playSound(11);
                        }
                        if (this.badge == null) {
                            (this.badge = new SoundManager(GameEngine.spritePool[24], this.height, this.screenY)).switchTrack(17, -1);
                        }
                        // stats[8] gains 20 on every frame whose frameCount is a multiple of 16;
                        // starting from 0, it needs three such frames to reach 60.
                        if (MathUtil.frameCount % 16 == 0) {
                            final int[] stats = this.stats;
                            final int n = 8;
                            stats[n] = 20 + stats[n];
                            GameEngine.playSound(11);
                        }
                        // Reaching 60 returns early, which skips the velocity clamp, applyMotion,
                        // restorePos and finishUpdate for this frame.
                        if (this.stats[8] >= 60) {
                            this.stats[8] = 60;
                            this.effect = null;
                            this.badge = null;
                            this.applyIdleState(0);
                            this.attachTo(this.stats[9], false);
                            return;
                        }
                        // While the partner is near, the player's mount effect switches to track
                        // 185; the else branch switches it to 184.
                        if (GameEngine.player.mountedPartner != null && GameEngine.player.mountedPartner.effect != null) {
                            GameEngine.player.mountedPartner.effect.switchTrack(185, -1);
                        }
                    }
                    else {
                        this.effect = null;
                        this.badge = null;
                        if (GameEngine.player.mountedPartner != null && GameEngine.player.mountedPartner.effect != null) {
                            GameEngine.player.mountedPartner.effect.switchTrack(184, -1);
                        }
                    }
                    // stats[6] times state 7 against stats[7]. When the time runs out, rollChance
                    // picks state 5 (speed up) or state 6 (slow down), and both effects are
                    // dropped.
                    this.stats[6] += MathUtil.frameTime;
                    if (this.stats[6] >= this.stats[7]) {
                        this.stats[6] = 0;
                        if (GameEngine.randomBoolean()) {
                            this.applyIdleState(5);
                        }
                        else {
                            this.applyIdleState(6);
                        }
                        this.effect = null;
                        this.badge = null;
                    }
                    this.velocity = 2816;
                    break;
                }
            }
            this.velocity = GameEngine.clampValue(this.velocity, 512, 5120);
            this.applyMotion();
            this.saveTilePosX();
            // The clamp sits between saveTilePosX and restorePos, so restorePos applies a height
            // kept within -800 to 1600.
            if (this.height <= -800) {
                this.height = -800;
            }
            else if (this.height >= 1600) {
                this.height = 1600;
            }
            this.restorePos();
            this.finishUpdate();
        }
    }
    
    /**
     * spawnPair sets stats[18] to 1 on the tower it creates. Marked actors follow the leap curve
     * through height and screenY rather than world offsets.
     */
    public boolean isMarked() {
        return this.stats[18] == 1;
    }
    
    /**
     * False in states 0, 7, 8 and 11.
     */
    public boolean canAct2() {
        final boolean b = true;
        boolean b2;
        if (this.state != 11 && this.state != 0 && this.state != 7 && this.state != 8) {
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    public void startRetaliation() {
        this.interact(this.victim, 5, 0, 0, 0, 20);
    }
    
    /**
     * Sets the three control points of the leap curve used by updateAi2 states 7 and 9, and resets
     * the step counter stats[11].
     */
    public void computeScreenCoords() {
        this.stats[11] = 0;
        // Marked actors use GameEngine.toScreenX/Y, matching updateAi2 writing the curve into
        // height and screenY. Other actors use MathUtil.toScreen and convert back with
        // MathUtil.toWorld.
        if (this.isMarked()) {
            this.stats[12] = GameEngine.toScreenX(this.xOffset);
            this.stats[13] = GameEngine.toScreenY(this.yOffset);
            // The middle point is halfway across and 80 above the higher of the two actors: x
            // 10000 and a victim at x 20000 give a middle at the converted 15000.
            this.stats[14] = GameEngine.toScreenX((this.victim.xOffset + this.xOffset) / 2);
            int yOffset;
            if (this.yOffset <= this.victim.yOffset) {
                yOffset = this.yOffset;
            }
            else {
                yOffset = this.victim.yOffset;
            }
            this.stats[15] = GameEngine.toScreenY(yOffset) - 80;
            int n2;
            // The end point lands 40 past the victim, on the side away from this actor.
            if (this.xOffset <= this.victim.xOffset) {
                n2 = 40;
            }
            else {
                n2 = -40;
            }
            this.stats[16] = n2 + GameEngine.toScreenX(this.victim.xOffset);
            this.stats[17] = GameEngine.toScreenY(this.victim.yOffset);
        }
        else {
            this.stats[12] = MathUtil.fromFixed(this.xOffset);
            this.stats[13] = MathUtil.fromFixed(this.yOffset);
            this.stats[14] = MathUtil.fromFixed((this.victim.xOffset + this.xOffset) / 2);
            int yOffset2;
            if (this.yOffset <= this.victim.yOffset) {
                yOffset2 = this.yOffset;
            }
            else {
                yOffset2 = this.victim.yOffset;
            }
            this.stats[15] = MathUtil.fromFixed(yOffset2) - 80;
            int n4;
            if (this.xOffset <= this.victim.xOffset) {
                n4 = 40;
            }
            else {
                n4 = -40;
            }
            this.stats[16] = n4 + MathUtil.fromFixed(this.victim.xOffset);
            this.stats[17] = MathUtil.fromFixed(this.victim.yOffset);
        }
    }
    
    public int getMoveSpeed2() {
        return 1536;
    }
    
    /**
     * Stays idle until checkTrigger(4) succeeds. It then chases the player while on screen, leaps
     * along a 12-step curve when close, and, if the leap lands, stays on the victim.
     */
    public void updateAi2() {
        if (this.isSleeping() || this.updateEffect() || this.isHighlighted()) {
            return;
        }
        // stats[10] is a one-time activation latch; until it is set, only state 0 can run.
        if (this.stats[10] == 0 && this.state != 0) {
            if (this.tryRouteClear(4)) {
                this.stats[10] = 1;
            }
            return;
        }
        this.victim = GameEngine.player;
        // State 11 is forced when canAct2 holds and either attackNearby returns 1 with stats[1] at
        // or below 0, or shouldFlee is true.
        if (this.canAct2() && ((this.attackNearby() == 1 && this.stats[1] <= 0) || this.shouldFlee())) {
            this.applySpecialState(11);
        }
        switch (this.state) {
            case 0: {
                if (this.stats[4] > 0) {
                    (this.currentAnimation = new ScriptRunner()).startScript(ScriptRunner.findIndexById(this.stats[4]));
                    this.currentAnimation.resetState();
                }
                // Preloading the wait counter makes state 1 act on its first frame.
                this.stats[7] = this.stats[8];
                this.applySpecialState(1);
                return;
            }
            case 1: {
                if (++this.stats[7] >= this.stats[8]) {
                    // Marked actors leap from here only when tryStartAttack(0) agrees; others go
                    // to state 3, which runs the chase code.
                    if (this.isMarked()) {
                        if (this.tryRouteFree(0)) {
                            this.applySpecialState(7);
                        }
                        return;
                    }
                    this.applySpecialState(3);
                }
                return;
            }
            case 2: {
                // Off-screen pursuit. Once the hitbox reaches the camera, the path is cleared and
                // the actor switches to state 3. The break also runs the chase code below.
                this.setPosition(this.victim.xOffset, this.victim.yOffset);
                if (!GameEngine.boxesOverlap(this.hitbox, GameEngine.cameraBounds)) {
                    this.moveToward(this.victim.xOffset, this.victim.yOffset, this.getMoveSpeed2());
                    break;
                }
                this.clearPath();
                this.applySpecialState(3);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                if (this.animator.isFinished()) {
                    this.applySpecialState(5);
                }
                return;
            }
            case 5: {
                // Stays on the victim every frame: drawn one layer above it, placed at its
                // getCenterX/Y(1) after its bounds are reloaded, and calling startRetaliation
                // again.
                this.layerOrder = this.victim.layerOrder + 1;
                this.victim.loadBounds(1);
                this.xOffset = this.victim.getCenterX(1);
                this.yOffset = this.victim.getCenterY(1);
                this.startRetaliation();
                return;
            }
            case 6: {
                if (this.animator.isFinished()) {
                    this.applySpecialState(7);
                }
                return;
            }
            case 7: {
                ++this.layerOrder;
                if (++this.stats[11] <= 12) {
                    // The curve parameter is step * arcSteps / 12: step 6 gives half of arcSteps,
                    // and step 12 the whole curve.
                    MathUtil.moveStep(this.stats[12], this.stats[13], this.stats[14], this.stats[15], this.stats[16], this.stats[17], this.stats[11] * MathUtil.unit / 12);
                    if (this.isMarked()) {
                        this.height = MathUtil.resultX;
                        this.screenY = MathUtil.resultY;
                        this.restorePos();
                    }
                    else {
                        this.xOffset = MathUtil.toFixed(MathUtil.resultX);
                        this.yOffset = MathUtil.toFixed(MathUtil.resultY);
                    }
                    // Collision is tested only from step 8 onward; a hit moves the actor to state
                    // 8.
                    if (this.stats[11] >= 8) {
                        this.victim.loadBounds(0);
                        this.loadBounds(0);
                        if (GameEngine.boxesOverlap(this.bodyBox, this.victim.bodyBox)) {
                            this.applySpecialState(8);
                            --this.layerOrder;
                            return;
                        }
                    }
                    return;
                }
                // The arc ended without a hit, so the actor goes back to waiting with stats[7]
                // cleared, and a full stats[8] ticks pass before the next leap.
                this.applySpecialState(1);
                this.stats[7] = 0;
                --this.layerOrder;
                return;
            }
            case 8: {
                this.layerOrder = this.victim.layerOrder + 1;
                this.victim.loadBounds(0);
                // Lands at the victim's centre, shifted by the victim's velocity.
                this.xOffset = this.victim.getCenterX(0) + this.victim.velocity;
                this.yOffset = this.victim.getCenterY(0);
                this.startRetaliation();
                this.applySpecialState(9);
                return;
            }
            case 9: {
                ++this.layerOrder;
                // stats[11] is not reset after a hit in state 7, so the arc resumes where it
                // stopped: a hit at step 8 leaves steps 9 to 12 for this state.
                if (++this.stats[11] <= 12) {
                    MathUtil.moveStep(this.stats[12], this.stats[13], this.stats[14], this.stats[15], this.stats[16], this.stats[17], this.stats[11] * MathUtil.unit / 12);
                    if (this.isMarked()) {
                        this.height = MathUtil.resultX;
                        this.screenY = MathUtil.resultY;
                        this.restorePos();
                        return;
                    }
                    this.xOffset = MathUtil.toFixed(MathUtil.resultX);
                    this.yOffset = MathUtil.toFixed(MathUtil.resultY);
                    return;
                }
                this.applySpecialState(1);
                this.stats[7] = 0;
                --this.layerOrder;
                return;
            }
            case 10: {
                this.moveWithCollision();
                if (this.animator.isFinished()) {
                    this.applySpecialState(1);
                    this.resetMotion();
                }
                return;
            }
            case 11:
            case 12: {
                // stats[9] is set to -1 after a successful attachTo.
                if (this.attachTo(this.stats[9], true)) {
                    this.stats[9] = -1;
                }
                if (this.animator.isFinished()) {
                    // Once the animation ends, the actor is drawn one layer below the victim.
                    this.layerOrder = this.victim.layerOrder - 1;
                }
                return;
            }
            default: {
                return;
            }
        }
        // Chase the player while on screen; close enough in range and height starts the attack.
        this.setPosition(this.victim.xOffset, this.victim.yOffset);
        if (!GameEngine.boxesOverlap(this.hitbox, GameEngine.cameraBounds)) {
            this.applySpecialState(2);
        }
        else {
            // Reached from states 2 and 3. The leap (state 6) needs a distance within 160, an
            // angleDelta of the screenY gap within 40, and an open side panel.
            final int spriteDistance = GameEngine.spriteDistance(this, this.victim);
            final int angleDelta = MathUtil.abs(this.victim.screenY - this.screenY);
            this.moveToward(this.victim.xOffset, this.victim.yOffset, this.getMoveSpeed2());
            if (spriteDistance <= 160 && angleDelta <= 40 && GameEngine.isPromptDone()) {
                this.applySpecialState(6);
            }
        }
    }
    
    /**
     * Keeps the last five positions of whichever actor calls it, in the shared static trail.
     */
    public void recordTrail() {
        // Shift the history back by one sample and append the current one at the end.
        for (int i = 0; i < 4; i++) {
            trailHistory[i * 4] = trailHistory[(i + 1) * 4];
            trailHistory[i * 4 + 1] = trailHistory[(i + 1) * 4 + 1];
            trailHistory[i * 4 + 2] = trailHistory[(i + 1) * 4 + 2];
            trailHistory[i * 4 + 3] = trailHistory[(i + 1) * 4 + 3];
        }
        // The newest sample always goes in slots 16 to 19.
        trailHistory[16] = this.xOffset;
        trailHistory[17] = this.yOffset;
        trailHistory[18] = this.getTileX();
        trailHistory[19] = this.getTileY();
    }
    
    /**
     * Fills all five samples with the current position, so the next recordTrail shifts only
     * identical samples and nothing from an earlier trail remains.
     */
    public void resetTrail() {
        for (int i = 0; i < 5; i++) {
            trailHistory[i * 4] = this.xOffset;
            trailHistory[i * 4 + 1] = this.yOffset;
            trailHistory[i * 4 + 2] = this.getTileX();
            trailHistory[i * 4 + 3] = this.getTileY();
        }
    }
    
    /**
     * Off camera (except in state 10), the actor re-enters from the side given by height. A height
     * at or below 0 picks the left camera edge plus 17920 (70 after the shift by 8) and state 25.
     * Otherwise it picks the right edge minus 17920 and state 26, at the camera's vertical centre.
     */
    public void steerToEdge() {
        if (this.state != 10 && !GameEngine.boxesOverlap(this.hitbox, GameEngine.cameraBounds)) {
            int edgeX;
            int enterState;
            if (this.height <= 0) {
                edgeX = GameEngine.cameraBounds[0] + 17920;
                enterState = 25;
            }
            else {
                edgeX = GameEngine.cameraBounds[2] - 17920;
                enterState = 26;
            }
            if (this.moveTo(enterState, edgeX, this.centerOf(GameEngine.cameraBounds))) {
                this.markTarget();
            }
        }
        else {
            this.clearTarget();
        }
    }
    
    /**
     * stats[20] holds the phase; these three tests check for the values 0, 1 and 2.
     */
    public boolean isPhaseNone() {
        final boolean b = true;
        boolean b2;
        if (this.stats[20] == 0) {
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    public boolean isPhaseOne() {
        final boolean b = true;
        boolean b2;
        if (this.stats[20] == 1) {
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    public boolean isPhaseTwo() {
        final boolean b = true;
        boolean b2;
        if (this.stats[20] == 2) {
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    /**
     * True only in states 26 and 27.
     */
    public boolean isSpecialState() {
        final boolean b = true;
        boolean b2;
        if (this.state != 26 && this.state != 27) {
            b2 = false;
        }
        else {
            b2 = b;
        }
        return b2;
    }
    
    /**
     * 768 in phase one, 1280 in every other phase.
     */
    public int getTurnRate() {
        int n;
        if (this.isPhaseOne()) {
            n = 768;
        }
        else {
            n = 1280;
        }
        return n;
    }
    
    /**
     * Works like computeScreenCoords, but the curve ends at the camera's horizontal centre at the
     * victim's y. The middle point is 90 above the higher of the two, the points go in stats[14]
     * to stats[19], and stats[13] is the step counter.
     */
    public void computeArcParams() {
        final int centerX = this.centerX(GameEngine.cameraBounds);
        final int yOffset = this.victim.yOffset;
        this.stats[13] = 0;
        this.stats[14] = MathUtil.fromFixed(this.xOffset);
        this.stats[15] = MathUtil.fromFixed(this.yOffset);
        this.stats[16] = MathUtil.fromFixed((this.xOffset + centerX) / 2);
        final int n = 17;
        int yOffset2;
        if (this.yOffset <= yOffset) {
            yOffset2 = this.yOffset;
        }
        else {
            yOffset2 = yOffset;
        }
        this.stats[n] = MathUtil.fromFixed(yOffset2) - 90;
        this.stats[18] = MathUtil.fromFixed(centerX);
        this.stats[19] = MathUtil.fromFixed(yOffset);
        this.setPosition(this.victim.xOffset, this.victim.yOffset);
    }
    
    /**
     * False in states 9, 10, 11, 18 and 27.
     */
    public boolean canBeTargeted2() {
        final boolean b = true;
        boolean b2;
        if (this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18) {
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    public void loadPathData() {
        if (this.currentFrame().hasPath(this.animator.getNote(), -1)) {
            Actor.pathCache = this.currentFrame().getPathData(this.animator.getNote());
        }
    }
    
    /**
     * Scans the first eventFlags entries of drawActors and returns true as soon as one of type 30
     * or 31 is not defeated.
     */
    public boolean hasThreatNearby() {
        boolean b = false;
        int index = 0;
        while (index < GameEngine.hudCount) {
            final Actor actor = GameEngine.hudItems[index];
            if ((actor.type == 31 || actor.type == 30) && !isDefeated(actor)) {
                b = true;
                break;
            }
            ++index;
        }
        return b;
    }
    
    public void scatterRandom() {
        // The first test uses index 2. Each retry picks a random screen point in 40..760 by
        // 40..440, applies it and tests the index from updateTileIndex, repeating until that index
        // is not blocked.
        for (int i = 2; this.isBlocked(i); i = this.updateTileIndex()) {
            this.height = GameEngine.randomRange(40, 760);
            this.screenY = GameEngine.randomRange(40, 440);
            this.restorePos();
        }
    }
    
    /**
     * Creates a tower and a camp at the same point just off one side of the screen (840 when
     * hasCollision holds, otherwise -40), at the player's screenY. The tower is marked through
     * stats[18], and the camp gets stats[27] = 1 and a random 0 or 1.
     */
    public void spawnPair() {
        int n;
        if (this.hasCollision()) {
            n = 840;
        }
        else {
            n = -40;
        }
        GameEngine.player.saveTilePosX();
        final int screenY = GameEngine.player.screenY;
        final int screenToWorldX = GameEngine.screenToWorldX(n);
        final int screenToWorldY = GameEngine.screenToWorldY(screenY);
        this.createTower(screenToWorldX, screenToWorldY, 0).stats[18] = 1;
        this.createCamp(screenToWorldX, screenToWorldY, GameEngine.randomRange(0, 1)).stats[27] = 1;
    }
    
    /**
     * Spawns four attached actors at this actor's position and rerolls each one's position like
     * scatterRandom does, except that isBlocked is asked of this actor using the index from the
     * new one.
     */
    public void spawnGroup() {
        for (int i = 0; i < 4; ++i) {
            final Actor spawnAttached = this.spawnEffect(109, 34, -1, this.xOffset, this.yOffset, 0, 20);
            spawnAttached.setAnimation(109, 1);
            spawnAttached.setFlag(65536);
            for (int j = 2; this.isBlocked(j); j = spawnAttached.updateTileIndex()) {
                spawnAttached.height = GameEngine.randomRange(40, 760);
                spawnAttached.screenY = GameEngine.randomRange(40, 440);
                spawnAttached.restorePos();
            }
        }
    }
    
    /**
     * Per-state side effects: a hurtbox hit in state 4, spawnActor(30, ...) at each non-empty box
     * in 13, interact when the player canBeGrabbed in 27, and events tied to the clamped tile Y in
     * 32, 33 and 25.
     */
    public void updateSpecialAttack() {
        if (this.state == 4) {
            this.loadBounds(2);
            if (!GameEngine.isEmptyBox(this.hurtbox) && GameEngine.boxesOverlap(this.hurtbox, this.victim.bodyBox)) {
                this.interact(this.victim, 25, 13, 0, 0, 20);
            }
        }
        else if (this.state == 13) {
            this.loadBounds(2);
            this.loadBounds(3);
            if (!GameEngine.isEmptyBox(this.hurtbox)) {
                int takePathStep = this.takePathStep(0);
                if (this.hasCollision()) {
                    // When hasCollision holds, the path step is mirrored by subtracting it from
                    // Constants.mirrorX.
                    takePathStep = Constants.mirrorX - takePathStep;
                }
                GameEngine.spawnActor(30, takePathStep, this.hurtbox[0], this.hurtbox[1], this.layerOrder, this.xOffset, this.yOffset, false, 0);
            }
            if (!GameEngine.isEmptyBox(Actor.scratchBox)) {
                int takePathStep2 = this.takePathStep(1);
                if (this.hasCollision()) {
                    takePathStep2 = Constants.mirrorX - takePathStep2;
                }
                GameEngine.spawnActor(30, takePathStep2, Actor.scratchBox[0], Actor.scratchBox[1], this.layerOrder, this.xOffset, this.yOffset, false, 0);
            }
        }
        else if (this.state == 27) {
            if (GameEngine.player.canInteract2()) {
                this.interact(this.victim, 50, 13, 0, 0, 20);
            }
        }
        else if (this.state == 32) {
            if (this.getClampedTileY() == 7) {
                // Three panel sprites 80 px apart vertically, with the middle one at the actor's
                // position.
                final int world = MathUtil.toFixed(80);
                final int xOffset = this.xOffset;
                GameEngine.createPanelSprite(xOffset, this.yOffset - world, 33, this.isFacingLeft());
                GameEngine.createPanelSprite(xOffset, this.yOffset, 33, this.isFacingLeft());
                GameEngine.createPanelSprite(xOffset, world + this.yOffset, 33, this.isFacingLeft());
            }
        }
        else if (this.state == 33) {
            // Starts the player's jump only when the player is in state 44 and the clamped tile Y
            // is 4.
            if (GameEngine.player.state == 44 && this.getClampedTileY() == 4) {
                GameEngine.player.jumpTo(GameEngine.player.xOffset, GameEngine.player.yOffset, GameEngine.player.jumpEndX, GameEngine.player.jumpEndY);
            }
        }
        else if (this.state == 25 && this.getClampedTileY() == 4) {
            // At clamped tile Y 4: sound 29, initHud, and a group of four spawned through
            // spawnGroup.
            GameEngine.playSound(29);
            this.initHud(true);
            this.spawnGroup();
        }
    }

    /*
     * Drives per-frame actor behaviour: runAction advances the actor's animations, then dispatches on
     * type to a per-type update routine, and type 22 runs the updateAI state machine. updateAI reads
     * the shared GameEngine.player as its target and steps through numbered states. Each state usually
     * waits for the animator to finish, or for a position or box test to pass, before it calls
     * applyPlayerState to pick the next state. The int array stats holds counters and parameters that
     * persist between frames. findPath and moveToward build and consume a linked chain of PathNode
     * waypoints in fixed-point coordinates.
     */
    SoundManager labelSprite;
    Timer effect2;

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
                        GameEngine.stopChannel(0);
                        GameEngine.playSound(7, 0);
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
                    if (!GameEngine.overlapsBoxes(bodyBox, GameEngine.cameraBounds)) {
                        applyPlayerState(3);
                        break;
                    }
                    // One roll picks the next action. In phase one, once the cooldown stats[21]
                    // reaches 32: if the player is in state 44, go to 33; rolls up to 25 go to 19
                    // (31 for kinds 23, 24 and 30); 26..50 go to 31 (25 for kind 28); 51..75 go to
                    // 32 (19 for kind 32); above 75 go to 25 (32 for kind 25).
                    int ru = GameEngine.randomRange(0, 100);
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
                    if (!GameEngine.overlapsBoxes(bodyBox, GameEngine.cameraBounds)) {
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
                    if (!GameEngine.overlapsBoxes(bodyBox, GameEngine.cameraBounds)) {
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
                    recordTrail();
                    updateSpecialAttack();
                    // A zero velX marks the first frame of the dash: the actor takes a fixed speed
                    // of 2560 toward the target's side and faces that way.
                    if (velX == 0) {
                        velX = (posX < target.posX) ? 2560 : -2560;
                        setPaused(velX < 0);
                    }
                    applyMotion();
                    loadBounds(1);
                    stats[12]++;
                    // The dash ends after 16 frames counted in stats[12], or earlier once the
                    // bounds box leaves the data buffer.
                    if (stats[12] >= 16 || !GameEngine.overlapsBoxes(bounds, GameEngine.cameraBounds)) {
                        effect = null;
                        resetTrail();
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
                    if (!GameEngine.overlapsBoxes(bodyBox, GameEngine.cameraBounds)) {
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
                    recordTrail();
                    // velX and velY are reused to hold the target point, taken once when velX is
                    // zero, so the lunge heads for where the target stood at that moment and not
                    // where it moves later.
                    if (velX == 0) {
                        velX = target.posX;
                        velY = target.posY;
                        setPaused(posX > target.posX);
                    }
                    // moveToward2 is called with a fixed speed of 4608 and returns true on
                    // arrival, which ends the lunge and tears down its motion state.
                    if (moveToward2(velX, velY, 4608)) {
                        applyPlayerState(21);
                        effect = null;
                        resetTrail();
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
                            && !GameEngine.isEmptyBox(attackBox)
                            && GameEngine.boxesOverlap(attackBox, target.bodyBox)) {
                        saveTilePosX();
                        setPaused(height > 400);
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
                        GameEngine.setEffectTimers(5, 5, 16);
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
                        MathUtil.moveStep(stats[14], stats[15],
                                stats[16], stats[17], stats[18], stats[19],
                                stats[13] * MathUtil.unit / climbTotal);
                        // The interpolated values are whole units, so they go back through toFixed
                        // before they become the position.
                        posX = MathUtil.toFixed(MathUtil.resultX);
                        posY = MathUtil.toFixed(MathUtil.resultY);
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
        if (GameEngine.isFirstRun) {
            extraX = dx / GameEngine.levelRank + extraX;
            extraY = dy / GameEngine.levelRank + extraY;
            this.posX = extraX / GameEngine.levelRank + this.posX;
            this.posY += extraY / GameEngine.levelRank;
            return;
        }

        this.posX = ((dx + extraX) + this.posX);
        this.posY += dy + extraY;
    }

    public void probeTile(int tileX, int tileY, int offsetX, int offsetY) {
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
        updateNeighborTile(4, y0, x0);

        neighborTiles[5] = GameEngine.getTile(p4, p1);
        updateNeighborTile(5, y1, x0);

        neighborTiles[6] = GameEngine.getTile(p3, p2);
        updateNeighborTile(6, y0, x1);

        neighborTiles[7] = GameEngine.getTile(p4, p2);
        updateNeighborTile(7, y1, x1);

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
    void setPaused(boolean set) {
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
        if (GameEngine.isFirstRun) k = k / GameEngine.levelRank;
        // Animations do not advance at all while flag 0x20000000 is set; the per-type logic below
        // can still run.
        if (!this.hasFlag(0x20000000)) {
            if (this.animator != null) this.animator.advance(k); // advance current animation frame
            if (this.effect != null) this.effect.advance(k);
            if (this.labelSprite != null) this.labelSprite.advance(k);
        }
        // Logic runs when drawActors is absent or not running, for types 103 and 13, or when bit 2
        // of flags is clear.
        if (GameEngine.activeDialog == null || !GameEngine.activeDialog.isRunning() || this.type == 103 || this.type == 13 || (this.flags & 4) == 0) {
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
                    updateFlight();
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
                    updateItem();
                    break;
                case 16:
                    updateLifecycle();
                    break;
                case 19:
                    updateState2();
                    break;
                case 20:
                    updateCycle();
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
                    awaitPlayer();
                    break;
                case 30:
                    updateAi();
                    break;
                case 31:
                    updateSecondaryAi();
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

    /*
     * Models one world object whose behaviour depends on `type`. It keeps fixed-point world
     * coordinates, screen coordinates derived from them, four hit boxes, a per-type `stats` array and
     * several animations. `paint` is the main entry: it refreshes the screen position, then draws
     * according to `type`, and often reads or writes shared state in `GameEngine` and `MathUtil`, such as
     * the player, the current frame count and clip. The other methods do combat geometry (aim-cone
     * hits, angles, facing), spawn projectiles and arc effects that carry their curve points in the
     * new actor's `stats`, keep tile positions current and draw the locked-target health bar.
     */
    // Set when the sprite sheet has to be re-applied on the next draw
    static boolean sheetDirty;
    SoundManager overlayEffect;
    SoundManager hitEffect;
    Object attachment;
    // Actor carrying this one
    Actor carrier;
    int palette;
    /**
     * Each box holds four ints; `bounds` and `attackBox` are used as left, top, right, bottom and
     * are refreshed by `computeBox(0)` and `computeBox(2)`.
     */
    int[] drawBox = new int[4];

    /**
     * Steps run in a fixed order: screen position, `prepareDraw`, the per-type drawing, then name
     * tag, attachment note and debug overlay. Cases that `return` instead of `break` skip those
     * last three steps.
     */
    public void paint(Graphics g) {
        if (type != 25) {
            saveTilePosX();
        }
        prepareDraw();
        switch (type) {
            case 0:
                // The player flag picks one of two draw paths for type 0; only one sprite is drawn
                // per frame.
                if (GameEngine.player.useAltDraw) {
                    drawFullScreen(g);
                    break;
                }
                draw(g);
                break;
            case 1:
                // Carried actors are drawn by their carrier
                if (GameEngine.player.carried != null && GameEngine.player.carried == this || carrier != null) {
                    break;
                }
                drawShadow(g);
                animator.setPosition(this.screenX, this.screenY + yOffset);
                selectPalette(this.stats[1]);
                animator.applyPalette(palette);
                animator.draw();
                drawAttachments();
                placeSprite(effect, animator.flags);
                break;
            case 2:
                // Subtypes 16 and 17 return at once, so they get no name tag or debug overlay
                // either.
                if (this.stats[0] == 16 || this.stats[0] == 17) {
                    return;
                }
                // The effect shows in state 1, or in state 2 only while `isEffectShown` holds.
                // Subtypes 15, 21, 24 and 30, and any shown effect, take the generic path; the
                // rest go through `drawEffectFor`.
                if (effect != null && (state == 1 || state == 2 && isChargeType())) {
                    if (this.stats[0] != 15 && this.stats[0] != 21 && this.stats[0] != 30 && !isChargeType() && this.stats[0] != 24) {
                        drawHighlight(g, this.stats[0]);
                    } else {
                        // The effect is mirrored (bit 0) only while `stats[14]` lies strictly
                        // between the two front-angle limits; otherwise the bit is cleared so an
                        // earlier mirror does not persist.
                        if (this.stats[14] > Constants.frontAngleMin && this.stats[14] < Constants.frontAngleMax) {
                            effect.flags |= 1;
                        } else {
                            effect.flags &= ~1;
                        }
                        effect.setPosition(this.screenX, this.screenY);
                        effect.draw();
                    }
                }
                if (animator != null) {
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 4:
            case 13:
                {
                    animator.currentFrame().setPalette(palette);
                    // The kind is looked up through `kindTable` by `stats[0]`; kind 27 showing
                    // animation 16 is switched to `animationBase + 26` before drawing, and only
                    // kinds 15, 20, 35 and 37 get a shadow.
                    int kind = GameEngine.typeIds[this.stats[0]];
                    if (kind == 27 && animator.getTrackIndex() == 16) {
                        animator.switchTrack(GameEngine.languageIndex + 26, -1);
                    }
                    animator.setPosition(this.screenX, this.screenY);
                    if (kind == 15 || kind == 37 || kind == 20 || kind == 35) {
                        drawShadow(g);
                    }
                    animator.draw();
                    paintOverlay(g);
                    break;
                }
            case 5:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 7:
                switch (this.stats[0]) {
                    case 3:
                        // For `stats[1]` from 23 to 30, the extra frames are drawn first and the
                        // `break` leaves only the inner switch, so the main animator is still
                        // drawn below.
                        if (this.stats[1] >= 23 && this.stats[1] <= 30) {
                            // Up to five extra frames stored as (frame, x, y) from stats[10]
                            for (int slot = 0; slot < 5; slot++) {
                                // Slot 2 gives base 16, so frame, x and y are read from
                                // `stats[16]`, `stats[17]` and `stats[18]`; a frame value of 0
                                // marks an empty slot.
                                int base = slot * 3 + 10;
                                if (this.stats[base] != 0) {
                                    // Slot positions are kept in world coordinates and converted
                                    // to screen coordinates on each paint, so they scroll with the
                                    // camera.
                                    animator.currentFrame().drawAnimFrame(g, this.stats[base], 0,
                                            GameEngine.toScreenX(this.stats[base + 1]), GameEngine.toScreenY(this.stats[base + 2]), 0);
                                }
                            }
                            break;
                        }
                        // Subtype 39 is deactivated once its draw box no longer overlaps the
                        // screen box, but it is still drawn in this frame.
                        if (this.stats[1] == 39) {
                            applyMotion();
                            if (!GameEngine.boxesOverlap(hitBox, GameEngine.cameraBounds)) {
                                deactivate();
                            }
                            break;
                        }
                        // Subtype 40 stays active only while it has a carrier that passes the
                        // check below; otherwise it is deactivated, and it is still drawn in this
                        // frame.
                        if (this.stats[1] == 40) {
                            applyMotion();
                            if (carrier != null && ((carrier.flags & 0x8000) == 0 && (carrier.type != 2 || carrier.state != 2))) {
                                break;
                            }
                            deactivate();
                        }
                        break;
                    default:
                        break;
                }
                animator.currentFrame().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                // `pushEffect(6)` and `popEffect(6)` bracket only the draw of subtype 2 and must
                // stay paired around it.
                if (this.stats[0] == 2) {
                    MathUtil.setDrawMode(6);
                }
                animator.draw();
                if (this.stats[0] == 2) {
                    MathUtil.setMode(6);
                }
                break;
            case 8:
                // Draws frame 4 of sheet 11 at ground level, a line up to the raised point at
                // `yOffset`, and the animator there. The ground effect (sheet 34, animation 51) is
                // created on the first paint and reused after that.
                GameEngine.spritePool[11].drawAnimFrame(g, 4, 0, this.screenX, this.screenY, 0);
                GameEngine.drawColorLine(g, this.screenX, this.screenY + yOffset, this.screenX, this.screenY, Tables.paletteA);
                placeSpriteAt(animator, this.screenX, this.screenY + yOffset, animator.flags);
                if (effect == null) {
                    effect = new SoundManager(GameEngine.spritePool[34], this.screenX, this.screenY);
                    effect.switchTrack(51, -1);
                }
                placeSpriteAt(effect, this.screenX, this.screenY, 0);
                break;
            case 9:
                // `stats[7]` chooses the anchor. 2 puts it on the player's world position, 5 puts
                // it at the top of the player's draw box, and 4 keeps its own position clamped
                // horizontally. For example, a screen x of -12 becomes 30 and 815 becomes 770; any
                // other value uses the normal screen position.
                if (this.stats[7] == 2) {
                    this.screenX = GameEngine.toScreenX(GameEngine.player.posX);
                    this.screenY = GameEngine.toScreenY(GameEngine.player.posY);
                } else if (this.stats[7] == 5) {
                    this.screenX = GameEngine.toScreenX(GameEngine.player.posX);
                    this.screenY = GameEngine.toScreenY(GameEngine.player.drawBox[1]);
                } else if (this.stats[7] == 4) {
                    this.screenX = GameEngine.toScreenX(posX);
                    if (this.screenX < 0) {
                        this.screenX = 30;
                    } else if (this.screenX > 800) {
                        this.screenX = 770;
                    }
                    this.screenY = GameEngine.toScreenY(posY);
                } else {
                    saveTilePosX();
                    if (GameEngine.player.state == 44) {
                        this.screenX += 0;
                        this.screenY += 0;
                        if (this.screenY < 15) {
                            this.screenY += 0;
                        }
                    }
                    this.screenY -= 0;
                }
                animator.currentFrame().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                // While the player is linked and the companion, in state 3, has a target at a
                // different x, the animator is not drawn; the effect below is drawn in either
                // case.
                if (type == 9 && GameEngine.player.isRiding() && GameEngine.exitEntity != null && GameEngine.exitEntity.state == 3 && GameEngine.exitEntity.target != null
                        && GameEngine.exitEntity.target.posX != GameEngine.exitEntity.posX) {
                    MathUtil.log("1111111111111111");
                } else {
                    animator.draw();
                }
                if (effect != null) {
                    effect.draw();
                }
                // The gauge is drawn 85 pixels above the actor, only while animation 51 is shown
                // and `gaugeMax` is positive.
                if (getTileX() == 51 && GameEngine.gaugeMax > 0) {
                    GameEngine.drawMeter(g, this.screenX, this.screenY - 80 - 5, GameEngine.gaugeValue, GameEngine.gaugeMax);
                }
                break;
            case 10:
                // Type 10 is drawn only when `stats[6]` is positive and `stats[5]` and `stats[9]`
                // are both 1. It is pinned at y 240, at x 760 when `stats[7]` is 0 or x 40 when it
                // is 1; other values keep the computed x.
                if (this.stats[6] > 0 && this.stats[5] == 1 && this.stats[9] == 1) {
                    if (this.stats[7] == 0) {
                        this.screenX = 760;
                    } else if (this.stats[7] == 1) {
                        this.screenX = 40;
                    }
                    this.screenY = 240;
                    animator.currentFrame().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 11:
                placeSprite(animator, animator.flags);
                placeSprite(effect, animator.flags);
                if (overlayEffect != null) {
                    // The clip leaves out the top 20 rows while the overlay is drawn and is then
                    // reset to the full 800x480. The overlay sits 80 pixels above the player's
                    // carried actor, so the player must be carrying one whenever `overlayEffect`
                    // is set.
                    MathUtil.setClip(0, 20, 800, 480);
                    int overlayY = GameEngine.player.carried.screenY - 80;
                    placeSpriteAt(overlayEffect, this.screenX, overlayY, animator.flags);
                    MathUtil.setClip(0, 0, 800, 480);
                    // The overlay advances here by one frame time per paint, so it animates only
                    // while it is being drawn.
                    overlayEffect.advance(MathUtil.frameTime);
                }
                paintMarker(g);
                break;
            case 15:
            case 23:
            case 28:
            case 29:
                {
                    animator.currentFrame().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    boolean visible;
                    // Type 15 with `stats[1]` at 1 and `stats[2]` at 32 or less blinks. It is
                    // drawn only when `frameCount % 4` is 2 or 3 and `blinkOff` is false; for
                    // example frame 6 gives 2 and draws, frame 5 gives 1 and hides.
                    if (type == 15 && this.stats[1] == 1 && this.stats[2] <= 16 * 2) {
                        visible = MathUtil.frameCount % 4 >= 2 && !GameEngine.inMenu;
                    } else {
                        visible = true;
                    }
                    if (visible) {
                        animator.draw();
                    }
                    break;
                }
            case 16:
                animator.currentFrame().setPalette(palette);
                // Type 16 takes its position straight from `stats[1]` and `stats[2]` and ignores
                // the computed screen position.
                animator.setPosition(this.stats[1], this.stats[2]);
                animator.draw();
                break;
            case 19:
                // The 120-pixel vertical line is drawn first so the sprite covers it, and only for
                // subtype 34 showing animation 5.
                if (this.stats[0] == 34 && getTileX() == 5) {
                    GameEngine.drawColorLine(g, this.screenX, this.screenY, this.screenX, this.screenY - 120, Tables.paletteA);
                }
                animator.currentFrame().setPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                if (this.stats[0] == 24) {
                    drawOverlayEffects();
                }
                break;
            case 20:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                // In state 3, unless `stats[5]` is 4, a line is drawn between two points stored in
                // `stats[11..14]` as offsets from the screen position.
                if (state == 3 && this.stats[5] != 4) {
                    GameEngine.drawColorLine(g, this.stats[11] + this.screenX, this.stats[12] + this.screenY,
                            this.stats[13] + this.screenX, this.stats[14] + this.screenY, Tables.paletteB);
                }
                break;
            case 22:
                drawShadow(g);
                placeSprite(animator, animator.flags);
                placeSprite(effect, animator.flags);
                // `sheetDirty` is static, so the first type 22 actor painted after it is set
                // reapplies its sheet and clears the flag; other type 22 actors in the same frame
                // do not.
                if (sheetDirty) {
                    loadFrames(currentFrame());
                    sheetDirty = false;
                }
                drawOverlayEffects();
                drawMarkers();
                break;
            case 25:
                if (state == 0) {
                    animator.currentFrame().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 26:
            case 27:
            case 30:
            case 31:
                {
                    animator.setPosition(this.screenX, this.screenY + yOffset);
                    // Only the pose, mode or variant and the palette index differ by type here;
                    // the drawing code below is shared by types 26, 27, 30 and 31.
                    if (type == 30) {
                        if (isCarrying()) {
                            setPose(1);
                        } else if (this.stats[10] == 2) {
                            setPose(2);
                        } else {
                            setPose(0);
                        }
                        selectPalette(this.stats[4]);
                    } else if (type == 31) {
                        sendCommandG(this.stats[9]);
                        selectPalette(this.stats[3]);
                    } else if (type == 27) {
                        if (isSkillFour()) {
                            setVariant(0);
                        } else {
                            setVariant(-1);
                        }
                        selectPalette(this.stats[3]);
                    }
                    // An actor that carries another draws through `drawCarrying` instead of
                    // drawing its own shadow.
                    if (carried != null) {
                        updateRider(g);
                    } else {
                        drawShadow(g);
                    }
                    currentFrame().setPalette(palette);
                    // Blinks while a finished hurt or down animation is shown
                    boolean visible;
                    if (type == 30) {
                        // `stats[5]` at 1 is a one-shot request: palette 4 is used for this frame
                        // and the flag is cleared, so the swap lasts a single paint.
                        if (this.stats[5] == 1) {
                            currentFrame().setPalette(4);
                            this.stats[5] = 0;
                        }
                        if ((state == 5 || state == 20) && animator.isFinished()) {
                            // This blink is the reverse of type 15. The actor hides when
                            // `frameCount % 4` is 2 or 3 and shows on 0 or 1, and stays visible
                            // whenever `blinkOff` is set.
                            visible = !(MathUtil.frameCount % 4 >= 2 && !GameEngine.inMenu);
                        } else {
                            visible = true;
                        }
                    } else if (type == 31) {
                        // For type 31 the one-shot palette request is consumed only while it is
                        // not shielded. While shielded, the flag stays at 1, so the shield below
                        // keeps being drawn.
                        if (this.stats[4] == 1 && !isShielded()) {
                            currentFrame().setPalette(4);
                            this.stats[4] = 0;
                        }
                        if ((state == 5 || state == 14) && animator.isFinished()) {
                            visible = !(MathUtil.frameCount % 4 >= 2 && !GameEngine.inMenu);
                        } else {
                            visible = true;
                        }
                    } else if (type == 27) {
                        // Type 27 uses palette 2 for its one-frame flash, where types 30 and 31
                        // use palette 4.
                        if (this.stats[4] == 1) {
                            currentFrame().setPalette(2);
                            this.stats[4] = 0;
                        }
                        if (state == 16 && animator.isFinished()) {
                            visible = !(MathUtil.frameCount % 4 >= 2 && !GameEngine.inMenu);
                        } else {
                            visible = true;
                        }
                    } else {
                        visible = true;
                    }
                    if (visible) {
                        animator.draw();
                    }
                    if (type == 30 && isCarrying()) {
                        paintEffect(g);
                    }
                    if (type == 31 && isShielded() && this.stats[4] == 1) {
                        playEffect(g);
                    }
                    drawAttachments();
                    drawOverlayEffects();
                    drawMarkers();
                    // The hit effect is advanced by one frame time on each paint and dropped as
                    // soon as it finishes, so its last frame is never drawn.
                    if (hitEffect != null) {
                        hitEffect.advance(MathUtil.frameTime);
                        if (hitEffect.isFinished()) {
                            hitEffect = null;
                        } else {
                            hitEffect.setPosition(this.screenX, this.screenY);
                            hitEffect.draw();
                        }
                    }
                    // `bounds` is refreshed first. The effect is then placed at the box's right
                    // edge and vertical centre in world coordinates and converted to the screen;
                    // it is skipped while the box is empty.
                    loadBounds(0);
                    if (effect != null && !effect.isFinished() && !GameEngine.isEmptyBox(bounds)) {
                        int effectX = bounds[2];
                        int effectY = getCenterY(0);
                        effect.flags = animator.flags;
                        effect.setPosition(GameEngine.toScreenX(effectX), GameEngine.toScreenY(effectY));
                        effect.draw();
                    }
                    paintOverlay(g);
                    drawHealthBar(g);
                    drawOverlay();
                    break;
                }
            case 32:
                // In player states 22 and 23 the method returns, which also skips the name tag and
                // debug overlay.
                if (GameEngine.player.state == 22 || GameEngine.player.state == 23) {
                    return;
                }
                if (GameEngine.boxesOverlap(bounds, GameEngine.player.bounds)) {
                    // Subtype 160 sets the player's pending action to 31 on every paint in which
                    // the touch boxes overlap, as a side effect of drawing.
                    if (this.stats[0] == 160) {
                        GameEngine.player.pendingState = 31;
                    }
                    animator.currentFrame().setPalette(palette);
                    animator.setPosition(this.screenX, this.screenY);
                    animator.draw();
                }
                break;
            case 33:
                if (GameEngine.player.carried != null && GameEngine.player.carried == this || carrier != null) {
                    break;
                }
                selectPalette(this.stats[0]);
                // Palette indexes of 2 or more are reset to 0, so this type only ever uses
                // palettes 0 and 1.
                if (palette >= 2) {
                    palette = 0;
                }
                animator.applyPalette(palette);
                animator.setPosition(this.screenX, this.screenY);
                drawShadow(g);
                animator.draw();
                drawAttachments();
                break;
            case 34:
                // Type 34 is visible only while the player is in special mode or in state 74.
                if (!GameEngine.player.isMode6() && GameEngine.player.state != 74) {
                    break;
                }
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 35:
                drawShadow(g);
                animator.setPosition(this.screenX, this.screenY);
                selectPalette(this.stats[0]);
                animator.applyPalette(palette);
                animator.draw();
                drawAttachments();
                break;
            case 36:
                animator.setPosition(this.screenX, this.screenY);
                selectPalette(this.stats[0]);
                animator.applyPalette(palette);
                animator.draw();
                if (GameEngine.player.carried == this) {
                    // The effect (sheet 0, animation 184) is created the first time the player
                    // carries this actor and is kept afterwards, but it is drawn only while
                    // carried.
                    if (effect == null) {
                        effect = new SoundManager(GameEngine.spritePool[0], this.screenX, this.screenY);
                        effect.switchTrack(184, -1);
                    }
                    placeSprite(effect, animator.flags);
                }
                drawAttachments();
                break;
            case 37:
                // Follows the type 36 actor the player is carrying
                if (GameEngine.player.carried != null && GameEngine.player.carried.type == 36) {
                    GameEngine.player.carried.saveTilePosX();
                    this.screenX = GameEngine.player.carried.screenX;
                    this.screenY = GameEngine.player.carried.screenY;
                }
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 38:
            case 39:
                animator.setPosition(this.screenX, this.screenY);
                animator.draw();
                break;
            case 100:
                // Type 100 forces its layer to 100 on every paint, overwriting any value set at
                // spawn.
                layer = 100;
                if (this.stats[0] == 6 && isActive()) {
                    drawGuide(g);
                }
                break;
            case 108:
                updateCarriedItem();
                break;
            case 200:
                // Screen 1 is shown until game flag 4096 is set; after that the menu screen is
                // drawn instead.
                if (!GameEngine.hasFlag(4096)) {
                    SoundManager.paintLayer(MathUtil.graphics, 1);
                    break;
                }
                drawOverlayTiles(MathUtil.graphics);
                break;
            case 201:
                SoundManager.paintLayer(MathUtil.graphics, 2);
                break;
            case 202:
                // A hidden overlay returns early, skipping the name tag and debug steps.
                if (GameEngine.overlayHidden) {
                    return;
                }
                SoundManager.paintLayer(MathUtil.graphics, 4);
                break;
            case 203:
                if (GameEngine.overlayHidden) {
                    return;
                }
                SoundManager.paintLayer(MathUtil.graphics, 3);
                break;
            default:
                break;
        }
        // Name tags go only to these character types, and only when their case ended with `break`.
        if (type == 0 || type == 30 || type == 31 || type == 26 || type == 1 || type == 33) {
            resolveCollisions();
        }
        // Any actor with an attachment painted in mode 15 sets the shared flag; nothing here
        // clears it.
        if (attachment != null && GameEngine.levelIndex == 15) {
            GameEngine.drawingActors = true;
        }
        if (GameEngine.debugOverlay) {
            drawPath();
        }
    }

    /**
     * The flag is stored as 1 or 0 in a different stats slot per type. Type 0 uses slot 16, types
     * 22, 27 and 31 use slot 5, type 30 uses slot 6, and any other type ignores the call.
     */
    public void setActiveFlag(boolean active) {
        int value;
        if (active) {
            value = 1;
        } else {
            value = 0;
        }
        switch (type) {
            case 0:
                stats[16] = value;
                break;
            case 22:
                stats[5] = value;
                break;
            case 27:
                stats[5] = value;
                break;
            case 30:
                stats[6] = value;
                break;
            case 31:
                stats[5] = value;
                break;
            default:
                break;
        }
    }

    // Tests this actor's bounds against the player's aiming cone starting at the shot's position
    boolean tryHitFromAim(Actor shot) {
        int shotX = shot.posX;
        int shotY = shot.posY;
        boolean hit;
        // A shot at world origin (0, 0) is treated as having no position and never hits.
        if (shotX == 0 && shotY == 0) {
            hit = false;
        } else {
            int[] xs = GameEngine.scratchX;
            int[] ys = GameEngine.scratchY;
            // The four corners of `bounds`: (left, top), (left, bottom), (right, top) and (right,
            // bottom).
            xs[0] = bounds[0];
            xs[1] = bounds[0];
            xs[2] = bounds[2];
            xs[3] = bounds[2];
            ys[0] = bounds[1];
            ys[1] = bounds[3];
            ys[2] = bounds[1];
            ys[3] = bounds[3];
            // The cone's apex is moved back 7680 units along the aim angle so the cone starts
            // behind the shot; the corner distances below subtract the same 7680.
            int backX = MathUtil.cos(GameEngine.player.heading) * 7680 >> 8;
            int backY = MathUtil.sin(GameEngine.player.heading) * 7680 >> 8;
            for (int corner = 0; corner < 4; corner++) {
                int aim = GameEngine.player.heading;
                int dx = xs[corner] - (shotX - backX);
                int dy = ys[corner] - (shotY - backY);
                int angle = MathUtil.atan2(dx, dy);
                // A corner counts when the aim angle lies within half the arc width of the angle
                // from the apex to that corner, that is, when the corner is inside the cone.
                int low = angle - Constants.arcWidth / 2;
                int high = angle + Constants.arcWidth / 2;
                // When the upper limit passes a full turn, the aim angle is raised by a full turn
                // so the comparison still works across the wrap.
                if (high > Constants.fullTurn) {
                    aim += Constants.fullTurn;
                }
                if (aim >= low && aim <= high) {
                    // The corner must also be between 0 and 204800 units past the 7680 offset. The
                    // first corner that passes applies the hit and returns, so damage is applied
                    // at most once.
                    int range = GameEngine.approxDistance(dx, dy) - 7680;
                    if (range >= 0 && range <= 204800) {
                        interact(this, getSkillValue(shot.stats[0]), 1, shot.stats[3], shot.stats[4], shot.stats[0]);
                        return true;
                    }
                }
            }
            // If no corner is in the cone, the two edges of the cone, drawn 7680 units (30 px) out
            // from the shot position, are tested against the bounds rectangle instead.
            int width = bounds[2] - bounds[0];
            int height = bounds[3] - bounds[1];
            int leftAngle = GameEngine.player.heading - Constants.arcWidth / 2;
            int rightAngle = GameEngine.player.heading + Constants.arcWidth / 2;
            xs[0] = (MathUtil.cos(leftAngle) * 7680 >> 8) + shotX;
            ys[0] = (MathUtil.sin(leftAngle) * 7680 >> 8) + shotY;
            xs[1] = (MathUtil.cos(rightAngle) * 7680 >> 8) + shotX;
            ys[1] = (MathUtil.sin(rightAngle) * 7680 >> 8) + shotY;
            if (!GameEngine.rectsOverlap(shotX, shotY, xs[0], ys[0], bounds[0], bounds[1], width, height)
                    && !GameEngine.rectsOverlap(shotX, shotY, xs[1], ys[1], bounds[0], bounds[1], width, height)) {
                hit = false;
            } else {
                // A hit from either edge ray applies the same damage and arguments as a corner
                // hit.
                interact(this, getSkillValue(shot.stats[0]), 1, shot.stats[3], shot.stats[4], shot.stats[0]);
                hit = true;
            }
        }
        return hit;
    }

    // Angle from this actor to the other; bit 31 set if own attack box is empty, bit 30 if the other's bounds are
    public int angleTo(Actor other) {
        // Both boxes are recomputed on every call: this actor's attack box and the other actor's
        // bounds.
        loadBounds(2);
        other.loadBounds(0);
        boolean ownEmpty = GameEngine.isEmptyBox(attackBox);
        boolean otherEmpty = GameEngine.isEmptyBox(other.bounds);
        int result;
        if (ownEmpty) {
            result = 0x80000000 | 0;
        } else {
            result = 0;
        }
        if (otherEmpty) {
            result |= 0x40000000;
        }
        int fromX;
        int toY;
        int toX;
        int fromY;
        // With both boxes non-empty, the angle runs from the attack box's top-left to the other
        // actor's centre; otherwise it falls back to the two world positions.
        if (!ownEmpty && !otherEmpty) {
            fromX = attackBox[0];
            fromY = attackBox[1];
            toX = other.getBoxCenterX();
            toY = other.getBoxCenterY();
        } else {
            fromX = posX;
            fromY = posY;
            toX = other.posX;
            toY = other.posY;
        }
        // The two flags share the angle's int, so callers must mask off bits 30 and 31. With bit
        // 31 set the result is negative; for example, an empty own box with non-empty other bounds
        // gives `0x80000000 | angle`.
        return MathUtil.atan2(toX - fromX, toY - fromY) | result;
    }

    void updateNeighborTile(int index, int x, int y) {
        // Quadrant of the 40x40 tile: 0,1 = top half, 2,3 = bottom half
        int quadrant = x / 20 % 2 + y / 20 % 2 * 2;
        // Example: x 65, y 30 gives 3 % 2 = 1 and 1 % 2 = 1, so quadrant 3 (bottom half). Code 16
        // then becomes 2; code 17 becomes 2 only for quadrants 0 and 1, and every other code is
        // left as it is.
        if (neighborTiles[index] == 16 && (quadrant == 2 || quadrant == 3)) {
            neighborTiles[index] = 2;
        } else if (neighborTiles[index] == 17 && (quadrant == 0 || quadrant == 1)) {
            neighborTiles[index] = 2;
        }
    }

    public void updateBounds(boolean recomputeBox) {
        if (recomputeBox) {
            loadBounds(1);
        }
        // World x 25600 shifted by 8 is 100 pixels, and 100 / 40 gives tile column 2; the box is
        // recomputed first only when asked.
        probeTile((posX >> 8) / 40, (posY >> 8) / 40, 0, 0);
    }

    public void releaseSlot(boolean force) {
        // `stats[2]` holds the slot; it is set to -1 only when `releaseSlot` reports success, so a
        // failed release keeps the slot for a later call.
        if (attachTo(stats[2], force)) {
            stats[2] = -1;
        }
    }

    public void spawnProjectile(int kind, int targetX, int targetY) {
        GameEngine.playSound(41);
        Actor shot = GameEngine.createPickup(posX, posY, 3, kind);
        if (kind == 36) {
            shot.layer = 10;
        } else {
            shot.layer = layer;
        }
        // The path starts at the attack box's top-left, so that box must be current before this
        // call.
        int startX = attackBox[0];
        int startY = attackBox[1];
        // `+` binds tighter than `>>`, so this is the average. For example, start x 10240 and
        // target x 30720 give 20480.
        int midX = startX + targetX >> 1;
        int peakY;
        // The peak uses the smaller y of the start and the target, then subtracts 12800 in world
        // units to arch the path upward.
        if (startY <= targetY) {
            peakY = startY;
        } else {
            peakY = targetY;
        }
        // Most kinds store the start, control and end points in world coordinates in
        // `stats[4..9]`. Kinds 59, 43 and 61 store the same points as screen coordinates and take
        // layer 19 or 21, depending on whether this actor is below the player.
        if (kind != 59 && kind != 43 && kind != 61) {
            shot.stats[2] = 0;
            shot.stats[4] = startX;
            shot.stats[5] = startY;
            shot.stats[6] = midX;
            shot.stats[7] = peakY - 12800;
            shot.stats[8] = targetX;
            shot.stats[9] = targetY;
        } else {
            if (posY > GameEngine.player.posY) {
                shot.layer = 19;
            } else {
                shot.layer = 21;
            }
            shot.stats[2] = 0;
            shot.stats[4] = GameEngine.toScreenX(startX);
            shot.stats[5] = GameEngine.toScreenY(startY);
            shot.stats[6] = GameEngine.toScreenX(midX);
            shot.stats[7] = GameEngine.toScreenY(peakY - 12800);
            shot.stats[8] = GameEngine.toScreenX(targetX);
            shot.stats[9] = GameEngine.toScreenY(targetY);
        }
    }

    // Spawns an effect flying in an arc from this actor to the player
    public void spawnArcEffect(boolean useScreenCoords) {
        // The effect kind is picked at random and the effect starts in state 2 on layer 100.
        int kind = GameEngine.randomRange(0, 2);
        Actor arc = spawnAtPixel(posX, posY, kind);
        arc.state = 2;
        arc.layer = 100;
        // `stats[3]` records which coordinate space the points use. Here `stats[4..5]` is the
        // start, `stats[8..9]` the midpoint raised 70 pixels above the higher of the two actors,
        // and `stats[6..7]` the player's position, which is a different slot order from
        // `spawnProjectile`.
        arc.stats[3] = useScreenCoords ? 1 : 0;
        // Screen mode converts through the camera with `toScreenX`/`toScreenY`; the other mode
        // uses `toPixels`, which is independent of the camera.
        if (useScreenCoords) {
            arc.stats[4] = GameEngine.toScreenX(getCenterX(0));
            arc.stats[5] = GameEngine.toScreenY(getCenterY(0));
            arc.stats[8] = GameEngine.toScreenX((posX + GameEngine.player.posX) / 2);
            arc.stats[9] = GameEngine.toScreenY(posY < GameEngine.player.posY ? posY : GameEngine.player.posY) - 70;
            arc.stats[6] = GameEngine.toScreenX(GameEngine.player.posX);
            arc.stats[7] = GameEngine.toScreenY(GameEngine.player.posY);
        } else {
            arc.stats[4] = MathUtil.fromFixed(getCenterX(0));
            arc.stats[5] = MathUtil.fromFixed(getCenterY(0));
            arc.stats[8] = MathUtil.fromFixed((posX + GameEngine.player.posX) / 2);
            arc.stats[9] = MathUtil.fromFixed(posY < GameEngine.player.posY ? posY : GameEngine.player.posY) - 70;
            arc.stats[6] = MathUtil.fromFixed(GameEngine.player.posX);
            arc.stats[7] = MathUtil.fromFixed(GameEngine.player.posY);
        }
    }

    boolean isFacing(Actor other) {
        boolean facing;
        if (other == null) {
            facing = false;
        } else {
            // An actor is facing the other when it faces left and the other has a smaller x, or
            // faces right and the other's x is the same or larger. At equal x, only a right-facing
            // actor counts as facing.
            boolean facesLeft = (flags & 1) != 0;
            boolean otherIsLeft = posX - other.posX > 0;
            facing = facesLeft && otherIsLeft ? true : !facesLeft && !otherIsLeft;
        }
        return facing;
    }

    // Health bar over the actor the player has locked onto
    public void drawHealthBar(Graphics g) {
        // The bar is drawn only for the player's locked target, and is hidden in type 31 state 16,
        // type 30 state 23 and type 27 state 19.
        if (GameEngine.player.grabTarget == this && (type != 31 || state != 16) && (type != 30 || state != 23) && (type != 27 || state != 19)) {
            int barX = screenX - 20;
            int barY = this.screenY;
            int fullColor = 65280;
            int width;
            int maxValue;
            int value;
            switch (type) {
                case 22:
                    width = 40;
                    maxValue = 0;
                    value = 0;
                    break;
                case 26:
                    barY = yOffset - 40 + barY;
                    value = stats[1];
                    maxValue = stats[2];
                    // Type 26 uses a narrower bar, 25 pixels wide, starting 12 pixels left of the
                    // actor's x.
                    barX = screenX - 25 / 2;
                    width = 25;
                    break;
                case 27:
                    if (isWalking()) {
                        return;
                    }
                    barY += yOffset - 140;
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                case 30:
                    if (isDazed() || isDefeated()) {
                        return;
                    }
                    barY += yOffset - 140;
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                case 31:
                    if (isDefeated()) {
                        return;
                    }
                    barY = isSniper() ? barY + (yOffset - 30) : barY + (yOffset - 160);
                    value = stats[1];
                    maxValue = stats[2];
                    width = 40;
                    break;
                default:
                    width = 40;
                    maxValue = 0;
                    value = 0;
                    break;
            }
            // A 6-pixel-high background is drawn first, with a 5-pixel fill inset by one pixel on
            // top of it.
            g.setColor(0);
            MathUtil.fillRect(g, barX, barY + 1, width, 6);
            // The low colour is used when the value is at most a third of the maximum. For
            // example, max 90 and value 30 gives the low colour and a fill of 39 * 30 / 90 = 13
            // pixels.
            g.setColor(value <= maxValue / 3 ? 16711680 : fullColor);
            int fill = (width - 1) * value / maxValue;
            // The fill is never narrower than one pixel, so a value of 0 still shows a sliver.
            MathUtil.fillRect(g, barX + 1, barY + 1, fill == 0 ? 1 : fill, 5);
        }
    }

    void moveToActor(Actor other) {
        // Only the other actor's world position is passed on; its boxes, flags and screen position
        // are not used.
        setPosition(other.posX, other.posY);
    }

    /*
     * Holds one game entity's state and draws its on-screen extras: position and screen coordinates, a
     * flags bit field, a stats array whose slots mean different things per type, and lazily made
     * helper sprites. Paint methods read screenX and screenY, and drawSprite and paintMarker call
     * saveTilePosX before reading them. Other methods move an attached actor, hand out spawn slots
     * from frameTable, search tiles for an open spot and test box overlaps through Game. The static
     * flagsA buffer and dirtyA flag are shared by every actor and written only by paintBadge.
     */
    /**
     * Also used by paintEffect as a sprite frame index.
     */
    public static int maxParty = 4;
    SoundManager flashSprite;
    SoundManager iconSprite;
    int rHeight;
    int spriteFrame;

    void initHud(boolean resetSpawn) {
        // Does nothing until the tween is done, so savedStats may still be null afterwards.
        if (!this.isTweenDone()) {
            return;
        }
        // A missing or shorter array is replaced; a longer one is kept and only its first seven
        // slots are reset.
        if (this.savedStats == null || this.savedStats != null && this.savedStats.length < 7) {
            this.savedStats = null;
            this.savedStats = new int[7];
        }
        this.savedStats[0] = 0;
        this.savedStats[1] = 1;
        this.savedStats[2] = 100;
        this.savedStats[3] = 100;
        this.savedStats[4] = 10;
        this.savedStats[5] = 160;
        this.savedStats[6] = 10;
        // The spawn runs only when the caller asks for it and Game.hasFlag2048() is false.
        if (resetSpawn && !GameEngine.hasFlag2048()) {
            this.spawnEffect(1, 12, 0, this.posX, this.posY, 0, 0);
        }
        GameEngine.setEffectTimers(5, 5, 10);
        GameEngine.setSceneTimer(300);
    }

    public void paintOverlay(Graphics g) {
        // Drawn only while flag bit 0x2000 is set, centred on the centre point from getCenterX(0)
        // and getCenterY(0).
        if ((this.flags & 0x2000) != 0) {
            int defaultIcon = GameEngine.toScreenX(this.getCenterX(0));
            int i = GameEngine.toScreenY(this.getCenterY(0));
            // Once track 4 finishes, the switch to track 5 plays effect 23 a single time, because
            // the track index is no longer 4 on the next call.
            if (this.labelSprite.getTrackIndex() == 4 && this.labelSprite.isFinished()) {
                this.labelSprite.setTrack(5);
                GameEngine.playSound(23);
            }
            this.labelSprite.setPosition(defaultIcon, i);
            this.labelSprite.draw();
        }
    }

    boolean moveTo(int pathIndex, int newX, int newY) {
        // A negative path index is refused before any actor is made or moved.
        if (pathIndex < 0) {
            return false;
        }
        if (this.attached == null) {
            // With no attached actor yet, one is created and the result of spawnAttached is
            // returned.
            return this.spawnAttached(pathIndex, 0, 0, newX, newY);
        }
        if (this.attached != null) {
            // An existing attached actor is reused: its animation restarts with arg2 -1 and it
            // jumps straight to the new point.
            this.attached.setAnimation(pathIndex, -1);
            this.attached.posX = newX;
            this.attached.posY = newY;
            return true;
        }
        return false;
    }

    public void drawShadow(Graphics g) {
        int life;
        // Every case sets the frame except type 26, so type 26 badges use this default of 3.
        int frame = 3;
        // An actor whose stats end before slot 10 (types 1 and 4 among them) has no sniper mark.
        if (this.stats.length <= 10 || !this.isSniper()) {
            return;
        }
        // No badge when pool slot 11 is empty; the icon sprite is made once and then reused.
        if (GameEngine.spritePool[11] != null) {
            if (this.iconSprite == null) {
                this.iconSprite = new SoundManager(GameEngine.spritePool[11], this.screenX, this.screenY);
            }
            int x = this.screenX;
            int y = this.screenY;
            // For type 31 outside its phase, x moves to the centre of bounds set 1 while y stays
            // at screenY.
            if (this.type == 31 && !this.isWalkingState()) {
                this.loadBounds(1);
                x = GameEngine.toScreenX(this.getCenterX(1));
            }
            switch (this.type) {
                case 4: {
                    life = 100;
                    int generator = GameEngine.typeIds[this.stats[0]];
                    if (generator == 15 || generator == 20 || generator == 35) {
                        frame = 0;
                        break;
                    }
                    if (generator == 36 || generator == 37) {
                        frame = 1;
                        break;
                    }
                    // Type 4 actors with other generator ids get -1, so no badge is drawn.
                    frame = -1;
                    break;
                }
                case 1: {
                    life = this.stats[1];
                    frame = 2;
                    break;
                }
                case 0: {
                    life = this.stats[12];
                    if (this.state == 77 || this.state == 78) {
                        frame = 4;
                        break;
                    }
                    frame = 0;
                    break;
                }
                case 30: {
                    life = this.stats[4];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    if (this.isMode5()) {
                        SpriteSheet boss2Seq = GameEngine.spritePool[32];
                        if (boss2Seq != null && (this.state == 30 || this.state == 31)) {
                            // These overlays are drawn inside the switch, before the icon is
                            // placed and sent.
                            boss2Seq.drawAnimFrame(g, 4, 0, x, y, 0);
                        }
                    }
                    break;
                }
                case 31: {
                    life = this.stats[3];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    if (this.isPatroller()) {
                        SpriteSheet boss2Seq = GameEngine.spritePool[32];
                        if (boss2Seq != null) {
                            if (this.state == 21) {
                                boss2Seq.drawAnimFrame(g, 2, 0, x, y, this.flags & 7);
                            } else if (this.state == 22) {
                                boss2Seq.drawAnimFrame(g, 3, 0, x, y, 0);
                            } else if (this.state == 23) {
                                boss2Seq.drawAnimFrame(g, 4, 0, x, y, 0);
                            }
                        }
                    }
                    break;
                }
                case 26: {
                    life = this.stats[3];
                    break;
                }
                case 27: {
                    life = this.stats[3];
                    if (this.state == 3) {
                        frame = 4;
                    } else {
                        frame = 0;
                    }
                    break;
                }
                case 22: {
                    life = this.stats[4];
                    frame = 0;
                    break;
                }
                case 33: {
                    life = this.stats[0];
                    // Types 33 and 35 show a badge only once slot 0 reaches 100.
                    if (life < 100) return;
                    frame = 1;
                    break;
                }
                case 35: {
                    life = this.stats[0];
                    if (life < 100) return;
                    frame = 2;
                    break;
                }
                default: {
                    frame = -1;
                    life = 0;
                }
            }
            if (frame >= 0) {
                // The expression is set only for positive values other than 100, so a type 4
                // badge, whose life is always 100, never sets it.
                if (life > 0 && life != 100) {
                    this.iconSprite.setExpression(life);
                }
                this.iconSprite.switchTrack(frame, -1);
                this.iconSprite.setPosition(x, y);
                this.iconSprite.draw();
                // Cleared after the draw so the next badge starts without an expression.
                this.iconSprite.setExpression(-1);
                this.drawAt(this.iconSprite, frame, 0, 4, flagsA, 0);
                dirtyA = true;
            }
        }
    }

    void assignSpawn(Actor Destructor2) {
        int j;
        // Needs pathStart and frameTable, and a target that is not sleeping.
        if (this.pathStart == null || this.frameTable == null || Destructor2.isSleeping() || Destructor2.posX != Destructor2.stats[3] && Destructor2.posY != Destructor2.stats[4]) {
            return;
        }
        boolean found = false;
        // Scans for any row whose x is not negative; with none, the method returns before picking.
        for (int i = 0; i < this.frameTable.length; ++i) {
            if (this.frameTable[i][0] < 0) continue;
            found = true;
            break;
        }
        do {
            if (!found) {
                return;
            }
        } while (this.frameTable[j = MathUtil.randomRange(0, this.frameTable.length)][0] < 0);
        Destructor2.posX = this.frameTable[j][0];
        Destructor2.posY = this.frameTable[j][1];
        // Marking the row used means each slot is handed out once.
        this.frameTable[j][0] = -1;
        // setPosition only turns the target toward the player here.
        Destructor2.setPosition(GameEngine.player.posX, GameEngine.player.posY);
    }

    void setPanelParams(int dir, int sX, int sY) {
        // Overwrites the defaults 10, 160 and 10 from initHud; savedStats must already exist.
        this.savedStats[4] = dir;
        this.savedStats[5] = sX;
        this.savedStats[6] = sY;
    }

    void resetHome(Actor actor) {
        // Only actors with flag bit 0x10 are reset; their y is left unchanged.
        if ((actor.flags & 0x10) == 0) {
            return;
        }
        actor.activate();
        if (actor.isFacingLeft()) {
            // Solid actors go to camera bound 2, others to camera bound 0.
            actor.posX = GameEngine.cameraBounds[2];
        } else {
            actor.posX = GameEngine.cameraBounds[0];
        }
    }

    public Actor createCamp(int x, int y, int dir) {
        // Builds a 21-entry type 30 record with the tile indices of x and y in slots 2 and 3, dir
        // in slot 13 and a value from Game.randomRange(0, 3) in slot 15.
        return this.spawn(30, new short[]{30, -1, (short)MathUtil.fromFixed(x), (short)MathUtil.fromFixed(y), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short)dir, 5, (short)GameEngine.randomRange(0, 3), 0, 1, 48, 32, -1});
    }

    public boolean canTarget(Actor Destructor2) {
        // Targeting is only possible in state 3.
        if (this.state != 3) {
            return false;
        }
        if (Destructor2 == GameEngine.player) {
            boolean isReady = GameEngine.player.isHostile();
            // Slot 4 picks the rule: 0 hits the player's body box when not ready, 1 hits it when
            // ready, 2 hits the player's bounds when not ready; any other mix gives false.
            if (this.stats[4] == 0) {
                if (!isReady) {
                    return GameEngine.boxHit(this, GameEngine.player.bodyBox);
                }
            } else if (this.stats[4] == 1) {
                if (isReady) {
                    return GameEngine.boxHit(this, GameEngine.player.bodyBox);
                }
            } else if (this.stats[4] == 2 && !isReady) {
                return GameEngine.boxHit(this, GameEngine.player.bounds);
            }
        } else if (Destructor2.type == 30 || Destructor2.type == 31 || Destructor2.type == 26 || Destructor2.type == 27) {
            return GameEngine.boxHit(this, Destructor2.bodyBox);
        }
        return false;
    }

    public Actor createTower(int x, int y, int phase) {
        // Same record layout as createCamp but type 31, with phase in slot 12 and a value from
        // Game.randomRange(0, 2) in slot 15.
        return this.spawn(31, new short[]{31, -1, (short)MathUtil.fromFixed(x), (short)MathUtil.fromFixed(y), 0, 0, 20, 150, 100, -1, -1, 0, (short)phase, 0, 5, (short)GameEngine.randomRange(0, 2), 1, 16, -1, 0, 0});
    }

    void drawSprite(Graphics g) {
        this.saveTilePosX();
        // The frame is set before the offset and send so this draw uses spriteFrame.
        this.animator.currentFrame().setPalette(this.spriteFrame);
        this.animator.setPosition(this.screenX, this.screenY);
        this.animator.draw();
    }

    /**
     * Draws this actor again clipped to the screen rectangle rect (x, y, width, height), so it
     * shows over the actor drawn before, then gives the clip back to the whole 800 x 480 screen.
     */
    void setBox(int[] rect) {
        MathUtil.setClip(MathUtil.graphics, rect[0], rect[1], rect[2], rect[3]);
        drawSprite(MathUtil.graphics);
        MathUtil.setClip(MathUtil.graphics, 0, 0, 800, 480);
    }

    public int[] findOpenPosition(Actor Ally) {
        int[] OpenPosition = new int[2];
        int iTileX = MathUtil.fromFixed(Ally.posX);
        int iTileY = MathUtil.fromFixed(Ally.posY);
        // Splits tile coordinates into 40-tile blocks and offsets; ally tile x 85 gives block 2
        // and offset 5.
        int iCol = iTileX / 40;
        int iRow = iTileY / 40;
        int iRemX = iTileX % 40;
        int iRemY = iTileY % 40;
        // The search starts three blocks from the ally on this actor's side; an actor to the right
        // turns block 2 into block 5.
        int iCol_dir = this.posX - Ally.posX < 0 ? -1 : 1;
        int iCol_gap = iCol_dir * 3;
        iCol += iCol_gap;
        if (!GameEngine.isOutOfBounds(iCol, iRow)) {
            // step back toward this actor while the tile is blocked
            while (this.isBlocked(GameEngine.getTile(iCol, iRow))) {
                // An open tile reached while stepping ends the search with this actor's own
                // position.
                if (GameEngine.isOutOfBounds(iCol, iRow)) {
                    OpenPosition[0] = this.posX;
                    OpenPosition[1] = this.posY;
                    return OpenPosition;
                }
                iCol -= iCol_dir;
            }
            // Otherwise the offset is kept inside the final block: block 4 with offset 5 gives
            // tile 165, converted to pixels and then clamped.
            OpenPosition[0] = MathUtil.toFixed(iRemX + iCol * 40);
            OpenPosition[1] = MathUtil.toFixed(iRow * 40 + iRemY);
            this.clampBox(OpenPosition);
            this.clampToScreen(OpenPosition);
        } else {
            // If the first block tried is open, this actor stays where it is.
            OpenPosition[0] = this.posX;
            OpenPosition[1] = this.posY;
        }
        return OpenPosition;
    }

    public boolean matchesRoute(Actor Destructor2) {
        // Both actors load bounds set 1 before the overlap test so it compares the same kind of
        // box.
        Destructor2.loadBounds(1);
        this.loadBounds(1);
        return GameEngine.boxesOverlap(Destructor2.bounds, this.bounds);
    }

    public void paintEffect(Graphics g) {
        // A one-shot request: slot 35 is cleared after drawing, and getTileX() values other than 2
        // or 0 clear it without drawing.
        if (this.stats[35] == 1) {
            this.currentFrame().setPalette(maxParty);
            if (this.getTileX() == 2) {
                this.currentFrame().paintFrame(g, 196, this.screenX, this.screenY, this.flags);
            } else if (this.getTileX() == 0) {
                this.currentFrame().paintFrame(g, 197, this.screenX, this.screenY, this.flags);
            }
            this.stats[35] = 0;
        }
    }

    public void playEffect(Graphics g) {
        if (this.flashSprite == null) {
            // Made on the first call from pool slot 8 on track 0, then advanced by frameStep each
            // call.
            this.flashSprite = new SoundManager(GameEngine.spritePool[8], this.screenX, this.screenY);
            this.flashSprite.switchTrack(0, 1);
        }
        this.placeSpriteAt(this.flashSprite, this.screenX, this.screenY, this.animator.flags);
        this.flashSprite.advance(MathUtil.frameTime);
        // When the flash finishes, slot 4 is cleared and the sprite dropped so a later call starts
        // a new flash.
        if (this.flashSprite.isFinished()) {
            this.stats[4] = 0;
            this.flashSprite = null;
        }
    }

    public void drawExtras(Graphics g) {
        // Drawn only for the player's partner, when slot 3 is 2 and slot 4 is positive.
        if (this.stats[3] != 2 || GameEngine.player.partner != this || this.stats[4] <= 0) {
            return;
        }
        int x = this.screenX - 40;
        int y = this.screenY + this.rHeight + 15;
        int width = 80;
        int progress = this.stats[4];
        int max = this.stats[5];
        g.setColor(0);
        MathUtil.drawRect(g, x, y + 1, width, 6);
        g.setColor(MathUtil.frameCount % 2 == 0 ? 0xFF0000 : 0xFFFFFF);
        // The fill is progress * 79 / max, so progress 30 of max 60 gives 39 pixels; slot 5 must
        // be nonzero.
        MathUtil.fillRect(g, ++x, ++y, progress * (width - 1) / max, 5);
    }

    void setAnimation(int Animation, int arg2) {
        // Before the first recorded arg2, a switch to the current animation first calls
        // switchTrack(-1, 1).
        if (this.lastHitId == -1 && arg2 != -1) {
            if (Animation == this.getTileX()) {
                this.animator.switchTrack(-1, 1);
            }
        }
        this.animator.switchTrack(Animation, arg2);
        this.lastHitId = arg2;
    }

    public void paintMarker(Graphics g) {
        // Uses this actor's slot 8 but draws above the player's partner, 55 pixels up and centred
        // on a 40 wide bar.
        if (GameEngine.hasTimerFlag() && GameEngine.currentScreen == null && this.isPartnerNear()) {
            GameEngine.player.partner.saveTilePosX();
            int x = GameEngine.player.partner.screenX;
            int y = GameEngine.player.partner.screenY - 55;
            x -= 20;
            g.setColor(0xFFFFFF);
            MathUtil.fillRect(g, x, y, 40, 8);
            g.setColor(0);
            MathUtil.drawRect(g, x, y + 1, 40, 8);
            g.setColor(65280);
            // Slot 8 of 60 fills the bar fully; 30 gives 39 * 30 / 60 = 19 pixels.
            MathUtil.fillRect(g, x + 1, y + 1, 39 * this.stats[8] / 60, 7);
        }
    }

    public void setPosition(int posX, int posY) {
        // Only facing changes here, and only when the point differs; a point to the right gives
        // setFacing(false).
        if (this.posX != posX || this.posY != posY) {
            if (this.posX - posX < 0) {
                setPaused(false);
            } else {
                setPaused(true);
            }
        }
    }

    void paintHealthBar(Graphics g) {
        // Skipped when inactive, in phase two or at zero health.
        if (!this.isActive() || this.isPhaseTwo() || this.stats[2] == 0) {
            return;
        }
        // Also hidden once the distance reported by Game.spriteDistance reaches 1600.
        if (GameEngine.spriteDistance(this, GameEngine.player) >= 1600) {
            return;
        }
        int x = 200;
        int y = 470;
        int width = 400;
        int health = this.stats[2];
        int maxHealth = this.stats[3];
        int color = 0x26E600;
        g.setColor(0x501F1F);
        MathUtil.drawRect(g, x, y, width + 1, 6);
        g.setColor(0xFFFFFF);
        MathUtil.fillRect(g, ++x, y, width, 5);
        // With max 90, health above 30 up to 60 draws orange, 30 or less red and anything higher
        // green.
        if (health > maxHealth / 3 && health <= maxHealth * 2 / 3) {
            color = 0xFA6E00;
        } else if (health <= maxHealth / 3) {
            color = 0xFF0606;
        }
        g.setColor(color);
        // The fill is health * 400 / max, so 45 of 90 fills 200 pixels.
        MathUtil.fillRect(g, x, y, health * width / maxHealth, 5);
    }

    /*
     * Models a game object whose behaviour depends on its type and on the kind code in stats[0];
     * positions and boxes carry 8 fractional bits, so values are shifted by 8 when converted. Static
     * helpers look after a shared pool of path entries, a queue of short ids, a saved copy of frame
     * data and the draw-order sort. Instance methods run small per-call state machines: updateState
     * goes from setup (0) to moving (1) to finished (2), updateMoving advances along a straight line
     * or a 16-step arc, and updateSpawned removes the object and drops pickups. Trigger and
     * player-sync updates test hitBox against the player's bounds and GameEngine.dataBuffer, and much
     * of the shared state lives in GameEngine and in the stats slots, whose meanings vary by kind.
     */
    static boolean deathHandled;
    static boolean pendingReset;
    static int[] tempValues;
    public static int defaultSteps = 4;
    public static int[] counters = new int[20];
    SoundManager extraSprite;
    SoundManager spareSprite;
    Actor linkedSprite;
    public PathNode currentNode;
    int stunTimer;
    int anchorX;
    int anchorY;
    int subLayer;
    int[] slotValues;
    PathNode targetNode;
    
    final int baseFrame = 0;
    final int greenMask = 0xFF00;
    final int redMask = 0xFF0000;
    final int radius = 40;
    final int halfHeight = 25;
    final int moveSpeed = 6;
    
    int[][] cellTable = null;
    
    final int highlightBase = 0;
    final int highlightColor = 0xFF0000;
    final int highlightSize = 15;
    
    Actor() {
    }
    
    public static boolean isBlockedAt(final int n, final int n2) {
        // Drops the 8 fractional bits from each coordinate before the tile lookup, then reports
        // whether that tile id is in the solid set.
        return isSolidTile(GameEngine.cellAt(n >> 8, n2 >> 8));
    }
    
    private void setTargetPoint(final int x, final int y) {
        this.stats[6] = x;
        this.stats[7] = y;
        // Integer division truncates: x = 100 and anchorX = 20 give stats[8] = 30, and y = 40 with
        // anchorY = 0 gives stats[9] = 30.
        this.stats[8] = (this.stats[6] + this.anchorX) * 1 / 4;
        this.stats[9] = (this.stats[7] + this.anchorY) * 3 / 4;
    }
    
    public static Actor create(final int n, final int n2, final short[] array) {
        Actor sprite2;
        // Kind 0 always builds the player subclass; kind 2 is refused and returns null once 100
        // pickups exist, so callers must handle null.
        if (n == 0) {
            sprite2 = new PlayerCharacter();
            sprite2.initFromData(n, array);
            GameEngine.addEntity(sprite2);
        }
        else if (n == 2 && GameEngine.spriteCount >= 100) {
            sprite2 = null;
        }
        else {
            sprite2 = new Actor();
            sprite2.initFromData(n, array);
            // A type 19 object whose stats[0] is 24 after initFromData is recorded as
            // GameEngine.specialSprite.
            if (sprite2 != null && sprite2.type == 19 && sprite2.stats[0] == 24) {
                GameEngine.eventActor = sprite2;
            }
            // Kind 102 is built and returned but never added to the engine's sprite list.
            if (n != 102) {
                GameEngine.addEntity(sprite2);
            }
        }
        return sprite2;
    }
    
    private void drawAt(final int n, final int n2, final int n3, final int[] array, final int n4) {
        this.drawAt(this.animator, n, n2, n3, array, n4);
    }
    
    private void drawTrail(final Graphics graphics, final int x, final int y, final int n) {
        if (this.effect == null) {
            return;
        }
        final SpriteSheet sequence = this.effect.currentFrame();
        // These kinds draw no trail: they only mirror the effect by setting bit 0 of its flags
        // while the heading in stats[14] is inside the flip range, clear it otherwise, then place
        // the effect at the anchor.
        if (n == 0 || n == 1 || n == 34 || n == 2 || n == 3 || n == 8 || n == 9 || n == -1) {
            if (this.stats[14] > Constants.angleFlipMin && this.stats[14] < Constants.angleFlipMax) {
                this.effect.flags |= 0x1;
            }
            else {
                this.effect.flags &= 0xFFFFFFFE;
            }
            this.effect.setPosition(this.anchorX, this.anchorY);
            this.effect.draw();
            return;
        }
        final int cosOf = MathUtil.cos(this.stats[14]);
        final int sinOf = MathUtil.sin(this.stats[14]);
        int stats18 = -2;
        // While the heading is in the short range the trail length in stats[18] shrinks by 2 per
        // call, and the next check keeps it at 2 or more.
        if (this.stats[14] > Constants.angleShortMin && this.stats[14] < Constants.angleShortMax) {
            this.stats[18] += stats18;
        }
        if (this.stats[18] < 2) {
            this.stats[18] = 2;
        }
        int dx = x;
        int dy = y;
        // fading copies stepped back along the heading
        for (int i = 0; i < this.stats[18]; ++i) {
            // Alpha falls linearly from 128: with stats[18] = 4 the copies get 128, 96, 64 and 32,
            // and each copy sits a further 2 heading steps behind the previous one.
            sequence.setAlpha(0, 128 * (this.stats[18] - i) / this.stats[18]);
            dx += cosOf*-2;
            dy += sinOf*-2;
            sequence.drawAnimFrame(graphics, 2, 0, GameEngine.toScreenX(dx), GameEngine.toScreenY(dy), 0);
        }
        // The alpha is restored before the final frame 3 is painted at the true position, so the
        // shared sequence is not left faded for later draws.
        sequence.setAlpha(0, 255);
        sequence.drawAnimFrame(graphics, 2 + 1, 0, GameEngine.toScreenX(x), GameEngine.toScreenY(y), 0);
    }
    
    private void appendEntry(final PathNode pathNode, final int n, final int n2) {
        final PathNode entry = new PathNode(n, n2);
        PathNode pathNode2;
        // Walks to the tail, so each append costs the length of the list; the head passed in must
        // not be null.
        for (pathNode2 = pathNode; pathNode2.next != null; pathNode2 = pathNode2.next) {}
        pathNode2.next = entry;
    }
    
    private void drawAt(final SoundManager sprite3, final int messageId, final int n, final int n2, final int[] array, final int delta) {
        // Part type 4 comes from transform as two corners, so the far corner is turned into a
        // width and height here to match the layout that drawPart gives.
        if (n2 == 4) {
            // Only the low three bits of delta are passed on, giving a value from 0 to 7.
            sprite3.currentFrame().fillBox(array, messageId, n, 0, 0, delta & 0x7);
            final int[] array2 = array;
            final int n3 = 2;
            array2[n3] -= array[0];
            final int[] array3 = array;
            final int n4 = 3;
            array3[n4] -= array[1];
        }
        else {
            sprite3.currentFrame().drawPart(messageId, n, n2, array, delta & 0x7);
        }
        final int n5 = 0;
        // The offsets are added after dropping their fractional bits, since the part box is in
        // whole units at this point.
        array[n5] += this.offsetX >> 8;
        final int n6 = 1;
        array[n6] += this.offsetY >> 8;
        final int range = this.getRange();
        // A range above 0 other than 100 hands placement to scaleBox; otherwise the box is moved
        // to the object's position and width and height become right and bottom corners.
        if (range > 0 && range != 100) {
            this.scaleBox(range, n2, array);
        }
        else {
            // Example: part (3, 4, 10, 12), offsetX = 512 and posX = 0x6400 give left 3 + 2 + 100
            // = 105 and right 10 + 105 = 115.
            final int n8 = 0;
            array[n8] += this.posX >> 8;
            final int n9 = 1;
            array[n9] += this.posY >> 8;
            final int n10 = 2;
            array[n10] += array[0];
            final int n11 = 3;
            array[n11] += array[1];
        }
        final int n12 = 0;
        // All four values are shifted back up so the box carries 8 fractional bits like positions
        // do.
        array[n12] <<= 8;
        final int n13 = 1;
        array[n13] <<= 8;
        final int n14 = 2;
        array[n14] <<= 8;
        final int n15 = 3;
        array[n15] <<= 8;
        // The extra vertical offset moves only the y values, and is skipped for part type 1 and
        // when canCollide is false.
        if (this.offsetY2 != 0 && n2 != 1 && this.canCollide()) {
            final int n16 = 1;
            array[n16] += this.offsetY2 << 8;
            final int n17 = 3;
            array[n17] += this.offsetY2 << 8;
        }
    }
    
    // bubble sort of sprite indices into draw order
    static void sortByRank(final short[] array, final int n) {
        // Swaps when the left entry is deeper, so deeper sprites move toward the end of the list;
        // a pass with no swap ends the sort early, and ties keep their order because isDeeper is
        // strict.
        for (int i = 0; i < n - 1; ++i) {
            boolean b = true;
            for (int j = 0; j < n - 1 - i; ++j) {
                final short n2 = array[j];
                final int n3 = array[j + 1];
                if (isDeeper(GameEngine.hudItems[n2], GameEngine.hudItems[n3])) {
                    array[j] = (short)n3;
                    array[j + 1] = (short)n2;
                    b = false;
                }
            }
            if (b) {
                break;
            }
        }
    }
    
    public static Actor spawn(final int n, final short[] array) {
        return create(n, 0, array);
    }
    
    private void drawHighlight(final Graphics graphics, final int n) {
        // Draws only while the position is inside the GameEngine.dataBuffer box and differs from
        // the point held in stats[5] and stats[6].
        if (GameEngine.boxOverlaps(this.posX, this.posY, GameEngine.cameraBounds) && (this.stats[5] != this.posX || this.stats[6] != this.posY)) {
            this.drawTrail(graphics, this.posX, this.posY, n);
            if (GameEngine.debugShowRect) {
                final int effect = GameEngine.toScreenX(this.stats[8]);
                final int font = GameEngine.toScreenY(this.stats[9]);
                final int effect2 = GameEngine.toScreenX(this.stats[10]);
                final int font2 = GameEngine.toScreenY(this.stats[11]);
                // 16711680 is 0xFF0000, the red used for the box from stats[8]..stats[11] when
                // GameEngine.flagM is set.
                graphics.setColor(16711680);
                MathUtil.drawRect(graphics, effect, font, effect2, font2);
            }
        }
    }
    
    static void saveFrames(final SpriteSheet drawable) {
        // Each frame row is copied, not shared, so later changes to the Drawable's frames leave
        // the saved table intact.
        final int frameCount = drawable.paletteCount;
        Actor.savedFrames = new int[drawable.paletteCount][];
        for (int i = 0; i < frameCount; ++i) {
            final int length = drawable.palettes[i].length;
            Actor.savedFrames[i] = new int[length];
            System.arraycopy(drawable.palettes[i], 0, Actor.savedFrames[i], 0, length);
        }
    }
    
    public static PathNode findEntryById(final int n) {
        // Negative ids never match; otherwise the scan is linear and stops at the first empty
        // slot.
        if (n >= 0) {
            for (int i = 0; i < Actor.entityPool.length; ++i) {
                if (Actor.entityPool[i] == null) {
                    return null;
                }
                if (Actor.entityPool[i].id == n) {
                    return Actor.entityPool[i];
                }
            }
            return null;
        }
        return null;
    }
    
    public static int directionIndex(final int n) {
        // Odd values give 0 and even values give 4.
        return ((n & 0x1) != 0x0) ? 0 : 4;
    }
    
    static boolean isSpecialType(final int n) {
        return n == 18;
    }
    
    static boolean isSolidTile(final int n) {
        return n == 1 || n == 18 || n == 4 || n == 5 || n == 6 || n == 7 || n == 11 || n == 9 || n == 10
                || n == 8 || n == 16 || n == 17 || n == 19;
    }
    
    static int getSkillValue(final int n) {
        // The random draw happens on every call; values 51 to 100 double the kind 8 result, giving
        // 80 instead of 40.
        final int randomRange = MathUtil.randomRange(0, 100);
        final int n2 = (randomRange > 50) ? 2 : 1;
        switch (n) {
            case 0:
            case 1:
            case 2: {
                // The skill table has 6 entries per slot type and column 2 is read: slot type 3
                // reads index 20.
                return Tables.weaponStats[GameEngine.player.getSlotType() * 6 + 2];
            }
            case 3: {
                return 0;
            }
            case 4:
            case 5: {
                // Kinds 4 and 5 scale the same table value by the menu's releaseCount, so a count
                // of 0 yields 0.
                return Tables.weaponStats[GameEngine.player.getSlotType() * 6 + 2] * GameEngine.player.releaseCount;
            }
            case 7: {
                return 10;
            }
            case 8: {
                return n2 * 40;
            }
            case 9: {
                return 15;
            }
            case 11: {
                return 20;
            }
            case 12: {
                return 50;
            }
            case 14: {
                return 5;
            }
            case 15: {
                return 0;
            }
            case 16: {
                return 30;
            }
            case 17: {
                return 50;
            }
            case 18: {
                return 50;
            }
            case 20: {
                return 15;
            }
            case 21: {
                return 10;
            }
            case 22:
            case 23: {
                return 25;
            }
            case 25: {
                return 35;
            }
            case 26: {
                return 30;
            }
            case 27: {
                return 10;
            }
            case 28: {
                return 20;
            }
            case 29: {
                return 25;
            }
            case 30: {
                return 10;
            }
            case 32: {
                return 50;
            }
            case 33: {
                return 5;
            }
            case 34: {
                return 20;
            }
            // Kinds without a case, such as 6, 10 or 13, give 0.
            default: {
                return 0;
            }
        }
    }
    
    public static void enqueueSound(final int n) {
        // The id is narrowed to a short, so values outside the short range wrap.
        Actor.activeIndices[Actor.activeCount++] = (short)n;
    }
    
    public static void applyReward(final int n) {
        switch (n) {
            case 0: {
                // Score rewards also add one to GameEngine.sprites[2] and set flag 39.
                GameEngine.levelFlags += 10;
                GameEngine.counters[2]++;
                GameEngine.playSound(39);
                break;
            }
            case 1: {
                GameEngine.levelFlags += 50;
                GameEngine.counters[2]++;
                GameEngine.playSound(39);
                break;
            }
            case 2: {
                GameEngine.levelFlags += 100;
                GameEngine.counters[2]++;
                GameEngine.playSound(39);
                break;
            }
            case 3: {
                // Multiplying before dividing keeps precision: with stats[1] = 250 this adds 50
                // for case 3, 75 for case 4 and 100 for case 5.
                GameEngine.player.stats[2] += GameEngine.player.stats[1] * 20 / 100;
                GameEngine.playSound(38);
                break;
            }
            case 4: {
                GameEngine.player.stats[2] += GameEngine.player.stats[1] * 30 / 100;
                GameEngine.playSound(38);
                break;
            }
            case 5: {
                GameEngine.player.stats[2] += GameEngine.player.stats[1] * 40 / 100;
                GameEngine.playSound(38);
                break;
            }
            case 6: {
                GameEngine.player.stats[2] += GameEngine.player.stats[1] * 80 / 100;
                GameEngine.playSound(38);
                break;
            }
            case 7: {
                GameEngine.player.setSlot(2);
                break;
            }
            case 9: {
                GameEngine.player.setMode(1);
                GameEngine.playSound(40);
                break;
            }
            case 10: {
                GameEngine.player.stats[2] += GameEngine.player.stats[1] * 100 / 100;
                GameEngine.playSound(38);
                break;
            }
            case 13: {
                GameEngine.player.setSlot(3);
                break;
            }
            case 14: {
                GameEngine.playSound(40);
                break;
            }
            case 15: {
                GameEngine.player.setSlot(5);
                break;
            }
            case 16: {
                GameEngine.player.setSlot(4);
                break;
            }
        }
        // health never exceeds its maximum
        if (GameEngine.player.stats[2] > GameEngine.player.stats[1]) {
            GameEngine.player.stats[2] = GameEngine.player.stats[1];
        }
    }
    
    public static void triggerEvent(final int n) {
        // Follows ids stored in stats[9] from one type 20 object to the next, giving each move
        // state 3; it stops at the first id with no object or an object of another type.
        Actor sprite2 = GameEngine.findEntityById(n);
        while (sprite2 != null && sprite2.type == 20) {
            sprite2.applyMoveState(3);
            sprite2 = GameEngine.findEntityById(sprite2.stats[9]);
        }
    }
    
    static void loadFrames(final SpriteSheet drawable) {
        final int frameCount = drawable.paletteCount;
        for (int i = 0; i < frameCount; ++i) {
            // Reads as many rows as the Drawable has frames, so saveFrames must first have run on
            // a Drawable with at least that many frames.
            final int length = Actor.savedFrames[i].length;
            drawable.palettes[i] = new int[length];
            System.arraycopy(Actor.savedFrames[i], 0, drawable.palettes[i], 0, length);
        }
    }
    
    // draw order: layer first, then y, then x
    static boolean isDeeper(final Actor sprite2, final Actor sprite3) {
        // Higher layer is deeper; within a layer larger y, then larger x; equal objects are not
        // deeper than each other.
        return sprite2.layer > sprite3.layer || (sprite2.layer == sprite3.layer && sprite2.posY > sprite3.posY) || (sprite2.layer == sprite3.layer && sprite2.posY == sprite3.posY && sprite2.posX > sprite3.posX);
    }
    
    public static void linkEntries() {
        for (int i = 0; i < Actor.entityPool.length; ++i) {
            if (Actor.entityPool[i] == null) {
                return;
            }
            // Sets the parent's childId to this entry's id; when several entries share a parent,
            // the one latest in the pool wins.
            if (Actor.entityPool[i].nextIndex >= 0) {
                final PathNode entryById = findEntryById(Actor.entityPool[i].nextIndex);
                if (entryById != null) {
                    entryById.prevIndex = Actor.entityPool[i].id;
                }
            }
        }
    }
    
    static void fillFrames(final SpriteSheet drawable) {
        final int frameCount = drawable.paletteCount;
        // Frame 2 must exist; its data is copied into a new array for every frame, frame 2
        // included.
        final int length = drawable.palettes[2].length;
        final int[] source = drawable.palettes[2];
        for (int i = 0; i < frameCount; ++i) {
            drawable.palettes[i] = new int[length];
            System.arraycopy(source, 0, drawable.palettes[i], 0, length);
        }
    }
    
    private void updateTrigger() {
        // stats[7] picks the trigger mode, stats[3] records that the player has entered the box,
        // and stats[4] = 1 makes the object die once the player leaves.
        final int stat = this.stats[7];
        switch (stat) {
            case 0: {
                if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitBox)) {
                    // Clearing bit 0x10 while the player is inside, and setting it after the
                    // player leaves, toggles that flag bit on entry and exit.
                    this.flags &= 0xFFFFFFEF;
                    this.stats[3] = 1;
                    break;
                }
                if (this.stats[3] == 1) {
                    if (this.stats[4] == 1) {
                        this.die();
                        this.effect = null;
                        break;
                    }
                    this.flags |= 0x10;
                    this.effect = null;
                }
                break;
            }
            case 1: {
                if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitBox)) {
                    // Unless bit 0x20 is set, bit 0x10 follows whether the player's attached
                    // object exists with its own 0x10 bit clear.
                    if ((this.flags & 0x20) == 0x0) {
                        if (GameEngine.player.attached != null && (GameEngine.player.attached.flags & 0x10) == 0x0) {
                            this.flags |= 0x10;
                        }
                        else {
                            this.flags &= 0xFFFFFFEF;
                        }
                    }
                    this.stats[3] = 1;
                    return;
                }
                final int n3 = 3;
                if (this.stats[n3] == 1 && this.stats[4] == 1) {
                    this.die();
                    this.effect = null;
                }
                return;
            }
            case 2:
            case 5: {
                break;
            }
            case 4: {
                // Mode 4 reacts to boxHit against GameEngine.dataBuffer rather than to the
                // player's bounds, and dies at once on a hit.
                if (GameEngine.overlapsBoxes(this.hitBox, GameEngine.cameraBounds)) {
                    this.die();
                }
                return;
            }
            default: {
                return;
            }
        }
        // shared check for cases 0, 2 and 5
        if (GameEngine.boxesOverlap(GameEngine.player.bounds, this.hitBox)) {
            this.flags &= 0xFFFFFFEF;
            this.stats[3] = 1;
        }
        else if (this.stats[3] == 1) {
            if (this.stats[4] == 1) {
                this.die();
                this.effect = null;
            }
            else {
                this.flags |= 0x10;
                this.effect = null;
            }
        }
    }
    
    private void updateSpawn() {
        final int stat = this.stats[0];
        switch (stat) {
            case 0: {
                // A script that is not running is cleared first, so a new runner is made; a
                // running one is kept, and the trigger waits until it has ended.
                if (GameEngine.currentScreen != null && !GameEngine.currentScreen.isRunning())
                    GameEngine.currentScreen = null;
                if (this.stats[1] > 0) {
                    if (GameEngine.currentScreen == null) {
                        GameEngine.currentScreen = new ScriptRunner();
                    }
                    if (!GameEngine.currentScreen.isRunning()) {
                        final int scriptIndexForSprite = ScriptRunner.findIndexById(this.stats[1]);
                        // If no script matches stats[1], the object stays and the lookup repeats
                        // on the next call; after a script starts it dies.
                        if (scriptIndexForSprite >= 0) {
                            GameEngine.currentScreen.startScript(scriptIndexForSprite);
                            GameEngine.currentScreen.resetState();
                            if (GameEngine.dirty && GameEngine.choiceMin) {
                                GameEngine.choiceMin = false;
                                GameEngine.dirty = false;
                                GameEngine.currentScreen.forced = true;
                            }
                            Actor.itemCounter = 0;
                            this.die();
                        }
                    }
                    return;
                }
                break;
            }
        }
    }
    
    private void updateFlight() {
        // Only the listed kinds run the state machine; any other kind is left unchanged by this
        // update.
        switch (this.stats[0]) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 30:
            case 34: {
                this.updateState();
                break;
            }
        }
    }
    
    private void updateMoving() {
        // Kind 19 takes the player's normal speed as its x velocity and moves before the checks
        // below.
        if (this.stats[0] == 19) {
            this.velX = GameEngine.player.speedNormal;
            this.applyMotion();
        }
        if (this.stats[0] == 2) {
            if (this.effect.isFinished()) {
                this.state = 2;
            }
            return;
        }
        // A non-charge object that leaves the dataBuffer box ends its move; kind 17 is first
        // snapped to the left or right edge of that box, depending on which side stats[1] lies,
        // and stats[17] becomes 1.
        if (!this.isChargeType() && !GameEngine.boxOverlaps(this.posX, this.posY, GameEngine.cameraBounds)) {
            this.stats[17] = 0;
            if (this.stats[0] == 17) {
                final int n = this.stats[1];
                final int n2 = this.posX >> 8;
                if (n < n2) {
                    this.posX = GameEngine.cameraBounds[2];
                }
                else {
                    this.posX = GameEngine.cameraBounds[0];
                }
                this.stats[17] = 1;
            }
            this.state = 2;
            return;
        }
        if (this.isChargeType()) {
            // arc from the start point to the target over 16 steps
            if (++this.stats[21] <= 16) {
                // The control point is midway in x between start and target and 50 above the
                // higher of the two y values, so the path bows upward.
                final int n3 = (this.stats[1] + this.stats[19]) / 2;
                int n4;
                if (this.stats[2] < this.stats[20]) {
                    n4 = this.stats[2];
                }
                else {
                    n4 = this.stats[20];
                }
                final int n5 = n4 - 50;
                // Progress is stats[21] / 16 of MathUtil.tweenSteps: at step 8 it is half of
                // tweenSteps.
                MathUtil.moveStep(this.stats[1], this.stats[2], n3, n5, this.stats[19], this.stats[20], this.stats[21] * MathUtil.unit / 16);
                this.posX = MathUtil.toFixed(MathUtil.resultX);
                this.posY = MathUtil.toFixed(MathUtil.resultY);
                // Steps 5 to 11 show track 9, steps 12 to 16 track 10, and track 11 after the arc
                // ends.
                if (this.stats[21] > 4 && this.stats[21] < 12) {
                    this.effect.switchTrack(9, -1);
                }
                else if (this.stats[21] >= 12) {
                    this.effect.switchTrack(10, -1);
                }
            }
            else {
                this.effect.switchTrack(11, -1);
                if (this.stats[0] == 23) {
                    this.spawnProjectile(this.posX, this.posY);
                }
                // stats[22] starts a 160-call countdown that updateSpawned decreases.
                this.stats[22] = 160;
                this.state = 2;
            }
        }
        else {
            // Per-call x step is stats[3], replaced by stats[3] plus a whole-unit delta when the
            // active event's debugFlag is set, and by stats[3] plus blockInput when that is
            // nonzero, which wins if both apply.
            int n6 = this.stats[3];
            if (GameEngine.currentScreen != null && GameEngine.currentScreen.debugFlag) {
                n6 = this.stats[3] + (GameEngine.currentScreen.lastDelta << 8);
            }
            if (GameEngine.blockInput != 0) {
                n6 = this.stats[3] + (GameEngine.blockInput << 8);
            }
            // Example: stats[3] = 1536 and speedMultiplier = 2 move 768 per call, which is 3 whole
            // units.
            this.posX += n6 / GameEngine.levelRank;
            this.posY += this.stats[4] / GameEngine.levelRank;
            final int[] stats = this.stats;
            final int n7 = 10;
            // The same step is added to the box in stats[8]..stats[11], so that box travels with
            // the object.
            stats[n7] += n6 / GameEngine.levelRank;
            final int[] stats2 = this.stats;
            final int n8 = 11;
            stats2[n8] += this.stats[4] / GameEngine.levelRank;
            final int[] stats3 = this.stats;
            final int n9 = 8;
            stats3[n9] += n6 / GameEngine.levelRank;
            final int[] stats4 = this.stats;
            final int n10 = 9;
            stats4[n10] += this.stats[4] / GameEngine.levelRank;
            this.height -= 256 / GameEngine.levelRank;
            this.layer = 21;
            // The trailing point in stats[5] and stats[6] only follows once the object is more
            // than 70 away from it.
            if (GameEngine.tileDistance(this.posX, this.posY, this.stats[5], this.stats[6]) > 70) {
                final int[] stats5 = this.stats;
                final int n11 = 5;
                stats5[n11] += n6 / GameEngine.levelRank;
                final int[] stats6 = this.stats;
                final int n12 = 6;
                stats6[n12] += this.stats[4] / GameEngine.levelRank;
            }
            if (GameEngine.isMenuKey2(this.stats[0])) {}
        }
        if (this.stats[0] == 10) {
            // Kind 10 stops once y reaches stats[16] and snaps to the landing point in stats[15]
            // and stats[16].
            if (this.posY >= this.stats[16]) {
                this.state = 2;
                this.posX = this.stats[15];
                this.posY = this.stats[16];
            }
            return;
        }
        if (this.stats[0] == 16) {
            // Kind 16 ends with no drop (stats[17] = 0) once it is more than 160 from the start
            // point in stats[1] and stats[2], shifted up by 8 bits to compare.
            if (GameEngine.tileDistance(this.stats[1] << 8, this.stats[2] << 8, this.posX, this.posY) > 160) {
                this.stats[17] = 0;
                this.state = 2;
                return;
            }
        }
        else if (this.stats[0] == 19) {
            if (this.posY <= this.stats[16]) {
                this.state = 2;
                this.posY = this.stats[16];
            }
            return;
        }
        // Other kinds end when the box in stats[8]..stats[11] passes isPathClear, with stats[17]
        // reset to 0.
        if (this.lineHitsTile(this.stats[8], this.stats[9], this.stats[10], this.stats[11], 1)) {
            this.state = 2;
            this.stats[17] = 0;
        }
    }
    
    private void updateSpawned() {
        // Objects with flag bit 0x8000 set skip this step entirely.
        if ((this.flags & 0x8000) == 0x0) {
            if (this.isChargeType()) {
                this.layer = 20;
                this.animator = null;
                --this.stats[22];
                // A charge object dies when its countdown drops below 0 or its effect leaves track
                // 11.
                if (this.stats[22] < 0 || this.effect.getTrackIndex() != 11) {
                    this.die();
                }
            }
            else {
                this.die();
            }
            // die() does not end this method; the drop below still runs in the same call.
            Actor sprite2 = null;
            switch (this.stats[0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11:
                case 14:
                case 21:
                case 22:
                case 23:
                case 24:
                case 30:
                case 34: {
                    // stats[17] picks the drop: 0 uses stats[13] (2 gives item 21, 3 gives item 19
                    // or 20), 1 gives item 0 and 2 gives a random item from randomRange(1, 7).
                    if (this.stats[17] == 0) {
                        if (this.stats[13] == 2) {
                            sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, 21);
                        }
                        else if (this.stats[13] == 3) {
                            sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, MathUtil.randomRange(0, 1) + 19);
                        }
                        if (sprite2 != null) {
                            // The drop copies the low two flag bits of the player.
                            sprite2.flags = (GameEngine.player.flags & 0x3);
                        }
                    }
                    else if (this.stats[17] == 1) {
                        sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, 0);
                        // The drop gets flag bit 0x1 when the start x in stats[1], shifted up by 8
                        // bits, lies left of the current x.
                        if (sprite2 != null && this.stats[1] << 8 < this.posX) {
                            sprite2.flags |= 0x1;
                        }
                    }
                    else if (this.stats[17] == 2) {
                        sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, MathUtil.randomRange(1, 7));
                        if (sprite2 != null && this.stats[1] << 8 < this.posX) {
                            sprite2.flags |= 0x1;
                        }
                    }
                    break;
                }
                case 10: {
                    sprite2 = GameEngine.createPickup(this.posX, this.posY, 3, 12);
                    if (sprite2 != null) {
                        sprite2.flags = (GameEngine.player.flags & 0x3);
                        GameEngine.setEffectTimers(2, 4, 8);
                    }
                    break;
                }
                case 15: {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
                    break;
                }
                case 16: {
                    GameEngine.createPickup(this.posX, this.posY, 5, 26);
                    break;
                }
                case 17: {
                    sprite2 = GameEngine.createPickup(this.posX, this.posY, 3, 35);
                    if (this.stats[1] < this.posX) {
                        sprite2.setPaused(true);
                        break;
                    }
                    sprite2.setPaused(false);
                    break;
                }
            }
        }
    }
    
    private void updateState() {
        switch (this.state) {
            case 0: {
                // Setup records the start point, moves to state 1 and shifts the box corner in
                // stats[10] and stats[11] by one step, computed as in updateMoving.
                this.stats[5] = this.posX;
                this.stats[6] = this.posY;
                this.state = 1;
                int n = this.stats[3];
                if (GameEngine.currentScreen != null && GameEngine.currentScreen.debugFlag) {
                    n = this.stats[3] + (GameEngine.currentScreen.lastDelta << 8);
                }
                if (GameEngine.blockInput != 0) {
                    n = this.stats[3] + (GameEngine.blockInput << 8);
                }
                final int[] stats = this.stats;
                final int n2 = 10;
                stats[n2] += n / GameEngine.levelRank;
                final int[] stats2 = this.stats;
                final int n3 = 11;
                stats2[n3] += this.stats[4] / GameEngine.levelRank;
                break;
            }
            case 1: {
                this.updateMoving();
                return;
            }
            case 2: {
                this.updateSpawned();
                return;
            }
            case 4: {
                // State 4 fades out: stats[7] drops by 20 per call, so from 100 the tint runs 100,
                // 80, 60, 40 and 20, and the sixth call moves to state 2.
                this.animator.currentFrame().setBlendMode(0, 1);
                if (this.stats[7] <= 0) {
                    this.state = 2;
                    return;
                }
                GameEngine.setSpriteOffset(this.animator.currentFrame(), 0, this.stats[7]);
                final int[] stats3 = this.stats;
                final int n4 = 7;
                stats3[n4] -= 20;
                break;
            }
        }
    }
    
    private void syncWithPlayer() {
        // While hitBox overlaps GameEngine.dataBuffer this object becomes the hover sprite and may
        // narrow the player's edge limits.
        if (GameEngine.boxesOverlap(this.hitBox, GameEngine.cameraBounds)) {
            GameEngine.containerSprite = this;
            if (this.stats[0] == 0 && GameEngine.player.posX >= this.posX) {
                // Kind 0 with the player at or right of it sets the left limit to its x in whole
                // units, clamped between hitBoxes[7] and hitBoxes[8].
                PlayerCharacter.edgeLimits[0] = this.posX >> 8;
                final int[] edgeLimits = PlayerCharacter.edgeLimits;
                final int n = 0;
                edgeLimits[n] = GameEngine.clampValue(PlayerCharacter.edgeLimits[0], GameEngine.cameraOffsets[7], GameEngine.cameraOffsets[8]);
            }
            else if (this.stats[0] == 1 && GameEngine.player.posX <= this.posX) {
                // Kind 1 with the player at or left of it sets the right limit, clamped between
                // hitBoxes[7] and hitBoxes[2].
                PlayerCharacter.edgeLimits[2] = this.posX >> 8;
                final int[] edgeLimits2 = PlayerCharacter.edgeLimits;
                final int n2 = 2;
                edgeLimits2[n2] = GameEngine.clampValue(PlayerCharacter.edgeLimits[2], GameEngine.cameraOffsets[7], GameEngine.cameraOffsets[2]);
            }
        }
        else if (GameEngine.containerSprite == this) {
            GameEngine.containerSprite = null;
            PlayerCharacter.edgeLimits[0] = 0;
            PlayerCharacter.edgeLimits[1] = 0;
            PlayerCharacter.edgeLimits[2] = GameEngine.cameraOffsets[2];
            PlayerCharacter.edgeLimits[3] = GameEngine.cameraOffsets[3];
        }
    }
    
    private void updateLifecycle() {
        final int state = this.state;
        switch (state) {
            default: {
                return;
            }
            case 0:
            case 1: {
                // These calls run for their effects on each update; their return values are not
                // kept here.
                this.currentFrame();
                this.getTileRows();
                this.getClampedTileY();
                if (this.animator != null && this.animator.isFinished()) {
                    this.die();
                    // The state is read after die(), so the bullet count drops only if the state
                    // is still 0 at that point.
                    if (this.state == 0) {
                        GameEngine.bulletCount--;
                    }
                }
                break;
            }
        }
    }
    
    private boolean matchesPlayerFacing() {
        // stats[3] of 1 or 3 matches when the player has collision, 0 or 2 matches when it does
        // not, and any other value never matches.
        return ((this.stats[3] == 1) ? true : (this.stats[3] == 3)) ? GameEngine.player.hasCollision() : (((this.stats[3] == 0) ? true : (this.stats[3] == 2)) && !GameEngine.player.hasCollision());
    }

    /*
     * Runs one game object's per-frame behaviour. The object's current mode lives in `state`, and its
     * tuning and counters live in numbered `stats` slots, whose meaning changes from handler to
     * handler. `updateBehavior` is a state machine that always targets `GameEngine.player`: it moves
     * through approach, wind-up, attack, dash and recovery states, and a `stats[1]` value at or below
     * zero forces it into the removal path. The other handlers each drive a different kind of object:
     * a pickup consumed by a button press, a follower placed beside the player or the player's
     * carrier, a timed contact-damage sequence, a thrown effect, and a linkable object that the player
     * carries until it bursts. Many branches write shared `GameEngine` fields such as `levelFlags` (the score),
     * `counters`, `bossActive`, `activeEvent` and `player.partner`, so these handlers act on the whole
     * game and not just on this object.
     */

    /**
     * Created only in state 0 when `stats[6]` is positive.
     */
    ScriptRunner effectEmitter;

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
                        effectEmitter = new ScriptRunner();
                        slot = ScriptRunner.findIndexById(stats[6]);
                        effectEmitter.startScript(slot);
                        effectEmitter.resetState();
                    }
                    stats[13] = stats[14];
                    if (isSkillTwo()) {
                        retreat();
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
                    if (tryCatchProjectile()) {
                        applyAttackState(5);
                        clearLinkedFlags();
                    } else if (++stats[19] >= 150) {
                        applyAttackState(4);
                        clearLinkedFlags();
                    } else if (++stats[20] >= 16) {
                        // Pick a new random diagonal wander direction
                        stats[20] = 0;
                        // Each axis independently gets +256 or -256, giving one of four diagonals.
                        velX = (GameEngine.randomBoolean() ? 1 : -1) * 256;
                        velY = (GameEngine.randomBoolean() ? 1 : -1) * 256;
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
                    if (!GameEngine.overlapsBoxes(hitBox, GameEngine.cameraBounds)) {
                        int goalX = target.posX;
                        int goalY = target.posY;
                        if (target.height > 400) {
                            goalX -= MathUtil.sin(120);
                        } else {
                            goalX += MathUtil.sin(120);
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
                    if (!GameEngine.overlapsBoxes(hitBox, GameEngine.cameraBounds)) {
                        applyAttackState(6);
                        break;
                    }
                    if (isSkillThreeOrFour()) {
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
                            GameEngine.playSound(4);
                            stats[1] = 0;
                            stats[4] = 1;
                            updateEffect(this);
                            applyAttackState(20);
                            GameEngine.levelFlags += 30;
                            GameEngine.counters[0]++;
                            GameEngine.bossActive = false;
                            clearLinkedFlags();
                        }
                    }
                    break;
                case 20:                     if (animator.isFinished()) {
                        GameEngine.onDelayElapsed();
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
                            GameEngine.levelFlags += 30;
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
                        stats[9] = GameEngine.randomRange(0, 1);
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
                            GameEngine.expandKeyMask(1 << stats[5]));
                    break;
                case 1:
                    hit = GameEngine.isKeyDown(
                            GameEngine.expandKeyMask(1 << stats[5]));
                    break;
                case 2:
                    hit = GameEngine.isPressed(
                            GameEngine.expandKeyMask(1 << stats[5]));
                    break;
            }
        }
        if (hit) {
            if (stats[7] > 0) {
                GameEngine.currentScreen = new ScriptRunner();
                int slot = ScriptRunner.findIndexById(stats[7]);
                GameEngine.currentScreen.startScript(slot);
                GameEngine.currentScreen.resetState();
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
        if (GameEngine.player.carrier != GameEngine.player.prevTarget) {
            setAnimation(0, 1);
        }

        if (animator.isFinished()) {
            if (GameEngine.player.getSlotType() == 6 || GameEngine.player.getSlotType() == 5) {
                setAnimation(3, -1);
            } else {
                setAnimation(1, -1);
            }
        }
        if (GameEngine.player.isDefeated()) {
            return;
        }
        if (GameEngine.player.carrier == null) {
            // Sit above the player, shifted towards the side it faces (8.8 fixed point)
            int offset = GameEngine.player.getAimRange() << 8;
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
            posX = MathUtil.tileLimits[0][0];
            posY = MathUtil.tileLimits[0][1];
        }
    }

    public void resetTimer() {
        // `stats[1]` is reused here as a countdown value taken from `GameEngine.randomInt(10,
        // 30)`.
        stats[1] = GameEngine.randomRange(10, 30);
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
        effect.setPosition(height, screenY);
        effect.draw();
    }

    /**
     * While `effect` uses `spritePool[3]`, the object dies as soon as the route check fails. When
     * the animation finishes, it jumps forward by the current frame's offset, mirrored when
     * `isSolid()` is true; for example, an offset of 12 moves `posX` by 3072. On any other
     * sequence it advances by `stats[2]` pixels per frame until the effect finishes.
     */
    public void updateThrow() {
        if (effect.currentFrame() == GameEngine.spritePool[3]) {
            if (effect.isFinished()) {
                int offset = effect.currentFrame().getOffsetX(
                        effect.getTrackIndex(), effect.getPosition());
                effect.setSprite(GameEngine.spritePool[5]);
                effect.switchTrack(34, 1);
                posX += (isFacingLeft() ? -offset : offset) << 8;
                loadBounds(0);
            }
            if (!tryRouteFree(4)) {
                die();
            }
        } else {
            loadBounds(0);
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
            stats[7] = GameEngine.player.speedReverse;
            velX = stats[7];
        }
    }

    public void checkTargetLink() {
        if (GameEngine.player.mountTarget == this) {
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
                stats[7] = GameEngine.player.speedReverse;
                velX = stats[7];
                return;

            case 3:
                break;

            case 1:
                // Type 3 can never be picked up here. Other types link to the player only while
                // overlapping the player's `hurtBox`, with no current partner, and on a press of
                // key 1.
                if (stats[3] != 3 && GameEngine.player.partner == null
                        && GameEngine.boxesOverlap(GameEngine.player.bodyBox, hitBox)) {
                    if (moveTo(92, posX, hitBox[1])) {
                        markTarget();
                    }
                    if (GameEngine.isPressed(1)) {
                        GameEngine.player.addHeld(this);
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
                    stats[7] = GameEngine.player.speedReverse;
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
                    effect = new SoundManager(GameEngine.spritePool[3], height, screenY);
                    effect.switchTrack(66, -1);
                }
                offsetY2 += 5;
                if (GameEngine.player.partner == this) {
                    GameEngine.player.offsetY2 = offsetY2;
                }
                if (Math.abs(offsetY2) <= 5) {
                    if (stats[3] == 3) {
                        if (GameEngine.player.partner == this) {
                            GameEngine.player.takeHit(this, 30, 13);
                            GameEngine.player.partner = null;
                            GameEngine.player.offsetY2 = 0;
                        }
                    } else if (GameEngine.player.partner == this) {
                        // Reads `owner`, so a linked non-type-3 object needs a non-null `owner`
                        // when it bursts.
                        posX = owner.posX;
                        posY = owner.posY;
                        GameEngine.player.takeHit(this, 9999, 13);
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
        // The frame's attack box first: it is empty between blows.
        loadBounds(2);
        if (GameEngine.isEmptyBox(attackBox)) {
            return;
        }
        // State 27 spawns actor 21 at the attack box, and `stats[10]` of 2 spawns child 59 at the
        // target. Otherwise a hit on the target's `hurtBox` uses reaction 13 in states 10 and 17
        // and 12 in all others.
        if (state == 27) {
            int dist = getTargetDistance();
            GameEngine.setSpawnFlag(true);
            GameEngine.spawnActor(21, dist,
                    attackBox[0], attackBox[1], layer, posX, posY, false, 0);
        } else if (stats[10] == 2) {
            spawnProjectile(59, target.posX, target.posY + MathUtil.toFixed(target.offsetY2));
        } else if (GameEngine.boxesOverlap(attackBox, target.bodyBox)) {
            if (state == 10 || state == 17) {
                interact(target, getSkillValue(20), 13, 0, 0, 20);
            } else {
                interact(target, getSkillValue(20), 12, 0, 0, 20);
            }
        }
    }

    public void tryRetreat() {
        if (isCarrying()) {
            GameEngine.playSound(4);
            applyActionState(21);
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

    /**
     * An enemy that is hit or spotted takes the hitter as its target (the player in every caller); the player's own
     * setTarget (PlayerCharacter) aims instead.
     */
    void setTarget(Actor target) {
        this.target = target;
    }

    /**
     * The player's throw lock: PlayerCharacter sets 2 when a throw starts, and its target search skips type-28
     * actors while it is non-zero.
     */
    static int throwLock;
}
