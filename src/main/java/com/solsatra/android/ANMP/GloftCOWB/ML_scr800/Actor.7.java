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
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.lang.reflect.Array;

class Actor {
    public PathNode path;
    SpriteAnimator animator;
    /**
     * Shared by every instance; updateLinked mode 15 fires only when this is non-zero.
     */
    static int itemCounter = 0;
    /**
     * Four-int box filled by loadBounds(0) and passed to GameEngine.isEmpty and
     * GameEngine.boxesOverlap; updateSimple treats equal entries 0 and 2 as a box with no width.
     */
    int[] bodyBox = new int[4];
    Actor partner;
    Actor attached;
    /**
     * Per-actor parameters whose meaning depends on the update method in use: for example,
     * updateLinked reads a mode from index 0 and ids from indices 3 to 8, while updateState3 keeps
     * a counter, timers and flags in several slots.
     */
    int[] stats;
    int groupId;
    int posX;
    int posY;
    int type;
    /**
     * While this stays -1, several tracks call setAnimation(getTileX(), 1) again on every call.
     */
    int lastHitId = -1;
    int state;
    int velX;
    int velY;
    PathNode pathStart;
    int height;
    int flags;
    int[] hitBox = new int[4];
    /**
     * Ten rows of {x, y} waypoints written by buildPath; rows whose first column is -1 are unused.
     */
    int[][] frameTable;
    int[] bounds = new int[4];
    /**
     * Static and shared: updateLinked mode 6 ticks it through tickCooldown, and updateState3
     * copies it into stats[6] and compares against it.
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
                    GameEngine.playSfx(29);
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
                    spawn(1, 12, 0, this.posX, this.posY, 0, 0);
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
                    spawn(1, 12, 0, this.posX, this.posY, 0, 0);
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
                    if (!GameEngine.isEmpty(this.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
                        interact(GameEngine.player, getSkillValue(26), 13, 0, 0, 26);
                    }
                }
                // When getTileX() returns 9 or 11 the actor switches to track 10, which
                // handleInput removes on finish, and only 9 plays sound 29; for any other value it
                // breaks apart at once. In both cases releaseSlot(true) runs afterwards.
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    if (getTileX() == 9 || getTileX() == 11) {
                        if (getTileX() != 11) {
                            GameEngine.playSfx(29);
                        }
                        setAnimation(10, 1);
                    } else {
                        GameEngine.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
                        spawn(1, 12, 0, this.posX, this.posY, 0, 0);
                        GameEngine.createPickup(this.posX, this.posY, 27, 10);
                        die();
                    }
                    releaseSlot(true);
                    return;
                }
                return;
            case 7:
                if (tryRouteClear(4) && (hasTarget() || tryStrike() || clearFlagIfSet())) {
                    GameEngine.playSfx(29);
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
                    if (MathUtil.randomInt(0, 100) < 50) {
                        angle = Constants.SPEED_A;
                    } else {
                        angle = Constants.SPEED_B;
                    }
                    this.velX = MathUtil.cosScaled(angle) * 10;
                    this.velY = MathUtil.sinScaled(angle) * 10;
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
                if (!GameEngine.isEmpty(this.bodyBox) && GameEngine.player.state == 57) {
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
                if (!GameEngine.isEmpty(this.bodyBox)) {
                    for (int i = 0; i < GameEngine.objectCount; i++) {
                        Actor a = GameEngine.objects[i];
                        if (this.groupId != a.groupId && ((a.type == 30 || a.type == 31) && a.partner != null)) {
                            a.loadBounds(0);
                            if (!GameEngine.isEmpty(a.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, a.bodyBox)) {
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
                                    a.applyWalkState(14);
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
                    GameEngine.playSfx(29);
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
                    GameEngine.setStatus(0, 3, 10);
                    GameEngine.setSceneTimer(300);
                }
                if (this.animator.isFinished()) {
                    setAnimation(1, 1);
                    return;
                }
                loadBounds(0);
                if (!GameEngine.isEmpty(this.bodyBox) && GameEngine.boxesOverlap(this.bodyBox, GameEngine.player.bounds)) {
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
                    spawnMarker(false);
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
                    GameEngine.playSfx(29);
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
    public void handleInputSecondary() {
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
                this.path = getEntry(this.path.nextNodeId);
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
                    Player.musicEnabled = false;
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
                    GameEngine.scrollLimits[0] = GameEngine.screenBounds[0] >> 8;
                    GameEngine.scrollLimits[2] = GameEngine.screenBounds[0] >> 8;
                    Player.edgeLimits[0] = GameEngine.screenBounds[0] >> 8;
                    Player.edgeLimits[2] = GameEngine.screenBounds[2] >> 8;
                }
                // A positive stats[13] names the first path node, so the waypoints exist before
                // the first advance.
                if (this.stats[13] > 0) {
                    this.pathStart = getEntry(this.stats[13]);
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
                                boolean keepAttached = this.attached != null && cooldown > 0 && !Player.musicEnabled;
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
                                iArr2[12] = iArr2[12] + MathUtil.frameStep;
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
                    GameEngine.clearStats(GameEngine.scrollLimits);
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
                                    a5.posX = GameEngine.screenBounds[2] + 20480;
                                }
                            } else if (this.stats[7] == 1) {
                                if (a5.posX > GameEngine.player.posX) {
                                    stillFull = false;
                                    continue;
                                }
                                a5.flags |= 4;
                                if ((a5.flags & 16) != 0) {
                                    a5.posX = GameEngine.screenBounds[0] - 20480;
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
                            if ((GameEngine.boxesOverlap(a5.hitBox, GameEngine.screenBounds) && (a5.flags & 16) == 0) || a5.stats[34] == 1) {
                                this.stats[9] = 0;
                                stillFull = false;
                            } else if (this.stats[6] <= 0 && timeOut < 6) {
                                timeOut++;
                                if ((a5.flags & 16) != 0) {
                                    a5.flags &= -17;
                                }
                                a5.markStopped();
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
                GameEngine.hud = getEntry(this.stats[2]);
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
}
