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

class Actor {
    /**
     * Counts down by MathUtil.frameDelta in tickCooldown and never goes below zero there.
     */
    public static int cooldown;
    /**
     * Number of valid entries at the front of activeIndices; flushQueue sorts only this prefix, so
     * slots past it are ignored.
     */
    static int activeCount = 0;
    /**
     * The reset methods zero flagsA only while this is true, then clear it, so a reset with no
     * pending change costs nothing.
     */
    static boolean dirtyA = false;
    /**
     * Same guard as dirtyA, for flagsB.
     */
    static boolean dirtyB = false;
    /**
     * Fixed capacity of 500 slots; nothing in this class grows it.
     */
    static short[] activeIndices = new short[500];
    /**
     * Read by updateTrigger3 case 4: while nonzero, that countdown's stats[7] is bumped instead of
     * waiting.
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

    static int[] flagsA = new int[4];
    static int[] flagsB = new int[4];

    /**
     * For the player, the actor that currently owns it. Actors compare GameEngine.player.partner
     * with this to decide whether they may release it.
     */
    Actor partner;
    /**
     * Set by updateTrigger3 case 33 to the object the player is moving, then placed back and
     * cleared when the player leaves.
     */
    Actor carried;
    /**
     * state drives the small per-behaviour state machines; groupId keeps updateState2 from hitting
     * objects in its own group and is matched against bossSprite.stats[14] for teleports.
     */
    int state, groupId;
    /**
     * posX, posY and the boxes are in fixed point with 8 fraction bits, as the << 8 and >> 8
     * shifts below show. height and screenY are reused as plain counters or tile coordinates by
     * some behaviours.
     */
    int type, posX, posY, velX, velY, accel, height, screenY, flags;
    /**
     * stats holds per-actor parameters; stats[0] picks the behaviour. Each box stores left, top,
     * right, bottom, since midpoints are taken as ([0]+[2])>>1 and widths as [2]-[0].
     */
    int[] stats, hitBox = new int[4], bounds = new int[4], bodyBox = new int[4];
    /**
     * Copied to the player's layer by updateTrigger3 case 2, except for the value 20, which that
     * case restores on release.
     */
    int layer;

    /**
     * Queried with isFinished() to advance the multi-step sequences below.
     */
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

    static void resetFlagsA() {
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
                                spawnMarker(true);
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
                                spawnMarker(true);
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
                                GameEngine.startTransition(posX, posY, -1, true,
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
                        if (MathUtil.frameCounter % 16 == 0) {
                            GameEngine.playSound(11);
                        }
                        updateTween();
                        GameEngine.setFlash(2, 4, 2);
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
                                        getDamage(29),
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
                int dirIndex = (MathUtil.vectorMagnitude(posX - screenCenterX, posY - screenCenterY) + Tuning.angleBias) /
                        Tuning.angleStep;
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
                int gen = MathUtil.traceBlocked(screenCenterX, screenCenterY,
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
                height = GameEngine.toTileX(islandX);
                screenY = GameEngine.toTileY(islandY);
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
                                    getDamage(29),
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
        cooldown -= MathUtil.frameDelta;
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
                                    MathUtil.vectorMagnitude(_dx,
                                            _dy);
                        } else {
                            _dy = hitBox[1] - hitBox[3];
                            stats[4] =
                                    MathUtil.vectorMagnitude(_dx,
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
                        GameEngine.spawnCount = stats[5];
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
                    GameEngine.advanceLevel();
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
                    GameEngine.prevKeysHeld |= (1 << stats[9]);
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
                            GameEngine.toTileY(hitBox[1]);
                    GameEngine.player.trailCount =
                            GameEngine.toTileY(hitBox[3]);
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
                // Runs only while the player moves, yet adds half of this actor's own velX in
                // pixels (velX 1024 adds 2), then clamps stats[11] between hitBox's left edge and
                // 800 pixels short of its right edge.
                if (GameEngine.player.velX != 0) {
                    int bndMin = hitBox[0] >> 8;
                    int bndMax = (hitBox[2] >> 8) - 800;
                    stats[11] += (velX >> 8) >> 1;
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
                if (GameEngine.bossSprite == null) {
                    if ((flags & 0x8000) == 0 &&
                            (flags & 0x20) == 0) {
                        if (GameEngine.boxesOverlap(hitBox,
                                GameEngine.player.hitBox)) {
                            GameEngine.bossSprite = this;
                        }
                    }
                }
                break;
            case 17:
                // Teleport the player and nearby objects to the linked trigger
                if (GameEngine.bossSprite != null &&
                        GameEngine.bossSprite.stats[14] ==
                                groupId) {
                    int _dstX = GameEngine.bossSprite.hitBox[0];
                    int _srcX = hitBox[0];
                    if (GameEngine.boxesOverlap(hitBox,
                            GameEngine.player.hitBox) &&
                            GameEngine.cameraX >=
                                    MathUtil.pixelsToTiles(GameEngine.player.velX + _srcX)) {
                        GameEngine.cameraX =
                                (GameEngine.cameraX -
                                        MathUtil.pixelsToTiles(GameEngine.player
                                                .velX + _srcX)) +
                                        MathUtil.pixelsToTiles(_dstX);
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
                                    GameEngine.player.isOnRail()) ||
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
                                        GameEngine.player.isOnRail()) ||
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
                        int _aimX = GameEngine.player.isOnSameSide() ?
                                GameEngine.pickDirection(-5, 0) :
                                GameEngine.pickDirection(0, 5);
                        int _bundleX = GameEngine.player.posX;
                        createSpawn(_bundleX +
                                        MathUtil.tilesToPixels(_aimX * 40),
                                GameEngine.player.posY +
                                        MathUtil.tilesToPixels(0 * 40),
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
                                GameEngine.convertX(-80);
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
                        GameEngine.setDialog(stats[7]);
                    } else {
                        GameEngine.resetCounters();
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
                    GameEngine.spawnEffect(3,
                            GameEngine.toTileX(GameEngine.player.posX),
                            GameEngine.toTileY(GameEngine.player.posY));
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
                if (GameEngine.boxContains(GameEngine.player.bounds,
                        hitBox) &&
                        GameEngine.player.partner == null) {
                    Actor _carried =
                            GameEngine.findEntityById(stats[14]);
                    if (_carried != null) {
                        _carried.posX +=
                                GameEngine.player.isOnSameSide() ?
                                        -5120 : 5120;
                        GameEngine.player.carried = _carried;
                        GameEngine.player.partner = this;
                        GameEngine.player.setState(14);
                    }
                    break;
                } else if (GameEngine.player.partner == this &&
                        !GameEngine.boxContains(GameEngine.player.hitBox,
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
}
