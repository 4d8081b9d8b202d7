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
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor
{
    /**
     * Static. loadPathData overwrites it whenever the current frame has path data for the
     * animator's note, and otherwise leaves it as it was.
     */
    static int[] pathCache;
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
    /**
     * Its isFinished result gates many of the state changes below.
     */
    SoundManager animator;
    SoundManager badge;
    int[] bodyBox = new int[4];
    /**
     * Fixed-point edges indexed like cameraBounds; exportSlots and the ride code shift each edge
     * right by 8 to get pixel limits.
     */
    int[] bounds = new int[4];
    ScriptRunner currentAnimation;
    /**
     * Used throughout as the state number that every switch here dispatches on, both for this
     * actor and when testing the player.
     */
    int deathCooldown;
    SoundManager effect;
    int height;
    int[] hitbox = new int[4];
    int[] hurtbox = new int[4];
    int layerOrder;
    /**
     * On the player, the actor currently being ridden. retreat fills it lazily with a clone.
     */
    Actor mountedPartner;
    /**
     * followLeader copies its position in state 2.
     */
    Actor owner;
    public PathNode path;
    int screenY;
    /**
     * Per-routine scratch values. Indexes up to 20 are read here, so the array must be long enough
     * for every routine the actor runs.
     */
    int[] stats;
    int type;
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
    int yOffset;
    int zOffset;
    
    /**
     * Spawns through spawn at this actor's current xOffset and yOffset and returns the new actor.
     */
    public Actor cloneHere() {
        final Actor spawn = spawn(this.xOffset, this.yOffset, 1, 1, true);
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
        this.mountedPartner.deathCooldown = 4;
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
        array[0] = GameEngine.clamp(array[0], GameEngine.cameraBounds[0], GameEngine.cameraBounds[2]);
        array[1] = GameEngine.clamp(array[1], GameEngine.cameraBounds[1], GameEngine.cameraBounds[3]);
    }
    
    /**
     * Only states 0 and 2 do anything; state 0 moves on through setHoldOrEquip(1).
     */
    public void followLeader() {
        switch (this.deathCooldown) {
            case 0: {
                this.setHoldOrEquip(1);
                break;
            }
            case 2: {
                // While the player rides this actor, it snaps to the owner and counts stats[8]
                // down by frameStep, stopping at 0 so the counter never goes negative. This branch
                // reads owner without the null check the branch below makes.
                if (GameEngine.player.mountedPartner == this) {
                    this.xOffset = this.owner.xOffset + 0;
                    this.yOffset = this.owner.yOffset + 0;
                    this.stats[8] -= MathUtil.frameStep;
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
                this.setHoldOrEquip(1);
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
            Player.edgeLimits[0] = this.bounds[0] >> 8;
        }
        if ((this.stats[4] & 0x2) != 0x0) {
            Player.edgeLimits[1] = this.bounds[1] >> 8;
        }
        if ((this.stats[4] & 0x4) != 0x0) {
            Player.edgeLimits[2] = this.bounds[2] >> 8;
        }
        if ((this.stats[4] & 0x8) != 0x0) {
            Player.edgeLimits[3] = this.bounds[3] >> 8;
        }
    }
    
    /**
     * Moves along the route at stats[9] * 512 and leaves the distance moved this frame in
     * stats[10] and stats[11]: x 10000 before and 10256 after gives stats[10] = 256.
     */
    public void updateMovement2() {
        this.stats[10] = this.xOffset;
        this.stats[11] = this.yOffset;
        final int followRoute = this.followRoute(this.stats[9] * 512, MathUtil.frameStep);
        // Route results 2, 1 and 0 map to equip states 2, 4 and 3. Each guard skips the call when
        // the actor is already in that state, and result 1 also accepts state 5 because state 4
        // moves straight on to 5.
        if (followRoute == 2 && this.deathCooldown != 2) {
            this.applyEquipState(2);
        }
        else if (followRoute == 1 && this.deathCooldown != 4 && this.deathCooldown != 5) {
            this.applyEquipState(4);
        }
        else if (followRoute == 0 && this.deathCooldown != 3) {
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
        switch (this.deathCooldown) {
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
                if (GameEngine.rectsIntersect(GameEngine.player.bounds, this.bounds)) {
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
                    GameEngine.player.releaseMount(this);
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
                if (GameEngine.rectsIntersect(GameEngine.player.bounds, this.bounds) && GameEngine.player.deathCooldown == 33) {
                    GameEngine.player.mount(this);
                }
                else if (GameEngine.boxOverlap(GameEngine.player.bounds, this.bounds) && GameEngine.player.bounds[0] < this.bounds[0] && GameEngine.player.deathCooldown == 33) {
                    GameEngine.player.mount(this);
                    GameEngine.player.setState(53);
                }
                if (GameEngine.player.mountedPartner == this) {
                    // While ridden, this actor's pixel bounds become the player's ride limits,
                    // refreshed on every frame it moves.
                    Player.rideLimits[0] = this.bounds[0] >> 8;
                    Player.rideLimits[1] = this.bounds[1] >> 8;
                    Player.rideLimits[2] = this.bounds[2] >> 8;
                    Player.rideLimits[3] = this.bounds[3] >> 8;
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
                if (GameEngine.rectsIntersect(GameEngine.player.bounds, this.bounds) && (GameEngine.player.deathCooldown == 33 || GameEngine.player.deathCooldown == 2 || GameEngine.player.deathCooldown == 3 || GameEngine.player.deathCooldown == 1)) {
                    GameEngine.player.mount(this);
                    break;
                }
                // A rider in any state other than 50, 51, 52, 55 or 56 is dropped: the mount is
                // cleared, motion and ride limits are reset, and the phase returns to 1.
                if (GameEngine.player.mountedPartner == this && GameEngine.player.deathCooldown != 50 && GameEngine.player.deathCooldown != 51 && GameEngine.player.deathCooldown != 52 && GameEngine.player.deathCooldown != 55 && GameEngine.player.deathCooldown != 56) {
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
        switch (this.deathCooldown) {
            case 0: {
                this.path = findEntryById(this.stats[1]);
                this.loadBounds(0);
                this.loadBounds(1);
                if (!GameEngine.isEmptyBox(this.bounds)) {
                    // The tile cell is the pixel position divided by 40: x 25600 is 100 px, which
                    // is cell 2.
                    GameEngine.placeTile(0, (this.xOffset >> 8) / 40, (this.yOffset >> 8) / 40);
                }
                this.applyReturnState(1);
                break;
            }
            case 1: {
                // bodyBox is reloaded only when the route returns 0.
                final int followRoute = this.followRoute(this.stats[2] * 512, MathUtil.frameStep);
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
                this.stats[4] -= MathUtil.frameStep;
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
        switch (this.deathCooldown) {
            case 0: {
                this.applyWaitState(2);
                this.path = findEntryById(this.stats[0]);
                this.zOffset = -100;
                break;
            }
            case 1:
            case 2: {
                this.followRoute(this.stats[1], MathUtil.frameStep);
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
        if (GameEngine.boxOverlap(GameEngine.player.bounds, this.hitbox)) {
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
            if (GameEngine.boxOverlap(GameEngine.player.bounds, this.bounds) && (tileX == 16 || tileX == 11) && !GameEngine.isComboBuilding()) {
                // A full combo moves the player to path entry stats[7], ends any pending
                // lastAction and restarts, clears busy, sets player state 82, starts the drain,
                // and plays animation 10 on actor stats[9] if it exists. Otherwise a new combo
                // starts with player state 81.
                if (GameEngine.isComboFull()) {
                    final PathNode entry = findEntryById(this.stats[7]);
                    GameEngine.player.path = entry;
                    GameEngine.player.xOffset = entry.posX;
                    GameEngine.player.yOffset = entry.posY;
                    if (GameEngine.lastAction != null) {
                        GameEngine.lastAction.die();
                        GameEngine.restartGame(GameEngine.cameraTargetSet);
                    }
                    GameEngine.clearBusy();
                    GameEngine.player.setState(82);
                    GameEngine.startDrain();
                    final Actor entityById2 = GameEngine.findEntityById(this.stats[9]);
                    if (entityById2 != null) {
                        entityById2.setAnimation(10, 1);
                    }
                }
                else if (tileX == 11 || tileX == 16) {
                    GameEngine.startCombo();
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
            switch (this.deathCooldown) {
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
                    if (GameEngine.isLevelMode()) {
                        // In level mode, a player in state 60 sends the actor back out through
                        // state 2.
                        this.effect = null;
                        if (GameEngine.player.deathCooldown == 60) {
                            this.applyIdleState(2);
                            break;
                        }
                        if (++this.stats[0] >= this.stats[1]) {
                            this.applyIdleState(4);
                            this.stats[0] = 0;
                        }
                        break;
                    }
                    GameEngine.setCameraTarget(GameEngine.screenToWorldX(400), GameEngine.background.yOffset);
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
                        if (GameEngine.player.deathCooldown == 60) {
                            this.applyIdleState(2);
                            break;
                        }
                        // After the one-shot track, the effect loops track 3, the camera is
                        // retargeted and the slot advances before the actor returns to state 3.
                        this.effect.switchTrack(3, -1);
                        GameEngine.setCameraTarget(GameEngine.screenToWorldX(400), GameEngine.screenToWorldY(430));
                        GameEngine.advanceSlot();
                        this.applyIdleState(3);
                    }
                    break;
                }
            }
            this.restorePos();
        }
        else {
            switch (this.deathCooldown) {
                case 0: {
                    this.screenY = 0;
                    this.alignToScreen();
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
                    this.stats[2] += MathUtil.frameStep;
                    if (this.stats[2] >= this.stats[3]) {
                        this.stats[2] = 0;
                        this.applyIdleState(3);
                        break;
                    }
                    break;
                }
                case 6: {
                    this.acceleration = -1024;
                    this.stats[4] += MathUtil.frameStep;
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
                    this.stats[6] += MathUtil.frameStep;
                    if (this.stats[6] >= this.stats[7]) {
                        this.stats[6] = 0;
                        if (GameEngine.rollChance()) {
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
            this.velocity = GameEngine.clamp(this.velocity, 512, 5120);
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
        if (this.deathCooldown != 11 && this.deathCooldown != 0 && this.deathCooldown != 7 && this.deathCooldown != 8) {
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
            this.stats[12] = MathUtil.toScreen(this.xOffset);
            this.stats[13] = MathUtil.toScreen(this.yOffset);
            this.stats[14] = MathUtil.toScreen((this.victim.xOffset + this.xOffset) / 2);
            int yOffset2;
            if (this.yOffset <= this.victim.yOffset) {
                yOffset2 = this.yOffset;
            }
            else {
                yOffset2 = this.victim.yOffset;
            }
            this.stats[15] = MathUtil.toScreen(yOffset2) - 80;
            int n4;
            if (this.xOffset <= this.victim.xOffset) {
                n4 = 40;
            }
            else {
                n4 = -40;
            }
            this.stats[16] = n4 + MathUtil.toScreen(this.victim.xOffset);
            this.stats[17] = MathUtil.toScreen(this.victim.yOffset);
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
        if (this.canInteract2() || this.isFrozen() || this.isInactive()) {
            return;
        }
        // stats[10] is a one-time activation latch; until it is set, only state 0 can run.
        if (this.stats[10] == 0 && this.deathCooldown != 0) {
            if (this.checkTrigger(4)) {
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
        switch (this.deathCooldown) {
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
                        if (this.tryStartAttack(0)) {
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
                if (!GameEngine.rectsIntersect(this.hitbox, GameEngine.cameraBounds)) {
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
                    MathUtil.bezierStep(this.stats[12], this.stats[13], this.stats[14], this.stats[15], this.stats[16], this.stats[17], this.stats[11] * MathUtil.arcSteps / 12);
                    if (this.isMarked()) {
                        this.height = MathUtil.arcX;
                        this.screenY = MathUtil.arcY;
                        this.restorePos();
                    }
                    else {
                        this.xOffset = MathUtil.toWorld(MathUtil.arcX);
                        this.yOffset = MathUtil.toWorld(MathUtil.arcY);
                    }
                    // Collision is tested only from step 8 onward; a hit moves the actor to state
                    // 8.
                    if (this.stats[11] >= 8) {
                        this.victim.loadBounds(0);
                        this.loadBounds(0);
                        if (GameEngine.boxOverlap(this.bodyBox, this.victim.bodyBox)) {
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
                    MathUtil.bezierStep(this.stats[12], this.stats[13], this.stats[14], this.stats[15], this.stats[16], this.stats[17], this.stats[11] * MathUtil.arcSteps / 12);
                    if (this.isMarked()) {
                        this.height = MathUtil.arcX;
                        this.screenY = MathUtil.arcY;
                        this.restorePos();
                        return;
                    }
                    this.xOffset = MathUtil.toWorld(MathUtil.arcX);
                    this.yOffset = MathUtil.toWorld(MathUtil.arcY);
                    return;
                }
                this.applySpecialState(1);
                this.stats[7] = 0;
                --this.layerOrder;
                return;
            }
            case 10: {
                this.updateHitReaction();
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
        if (!GameEngine.rectsIntersect(this.hitbox, GameEngine.cameraBounds)) {
            this.applySpecialState(2);
        }
        else {
            // Reached from states 2 and 3. The leap (state 6) needs a distance within 160, an
            // angleDelta of the screenY gap within 40, and an open side panel.
            final int spriteDistance = GameEngine.spriteDistance(this, this.victim);
            final int angleDelta = MathUtil.angleDelta(this.victim.screenY - this.screenY);
            this.moveToward(this.victim.xOffset, this.victim.yOffset, this.getMoveSpeed2());
            if (spriteDistance <= 160 && angleDelta <= 40 && GameEngine.isSidePanelOpen()) {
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
    public void updateEntrance() {
        if (this.deathCooldown != 10 && !GameEngine.boxOverlap(this.hitbox, GameEngine.cameraBounds)) {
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
            if (this.enterFrom(enterState, edgeX, this.centerY(GameEngine.cameraBounds))) {
                this.onEntered();
            }
        }
        else {
            this.onInView();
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
        if (this.deathCooldown != 26 && this.deathCooldown != 27) {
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
        this.stats[14] = MathUtil.toScreen(this.xOffset);
        this.stats[15] = MathUtil.toScreen(this.yOffset);
        this.stats[16] = MathUtil.toScreen((this.xOffset + centerX) / 2);
        final int n = 17;
        int yOffset2;
        if (this.yOffset <= yOffset) {
            yOffset2 = this.yOffset;
        }
        else {
            yOffset2 = yOffset;
        }
        this.stats[n] = MathUtil.toScreen(yOffset2) - 90;
        this.stats[18] = MathUtil.toScreen(centerX);
        this.stats[19] = MathUtil.toScreen(yOffset);
        this.setPosition(this.victim.xOffset, this.victim.yOffset);
    }
    
    /**
     * False in states 9, 10, 11, 18 and 27.
     */
    public boolean canBeTargeted2() {
        final boolean b = true;
        boolean b2;
        if (this.deathCooldown != 9 && this.deathCooldown != 10 && this.deathCooldown != 11 && this.deathCooldown != 27 && this.deathCooldown != 18) {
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
        while (index < GameEngine.eventFlags) {
            final Actor actor = GameEngine.drawActors[index];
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
            final Actor spawnAttached = this.spawnAttached(109, 34, -1, this.xOffset, this.yOffset, 0, 20);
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
        if (this.deathCooldown == 4) {
            this.loadBounds(2);
            if (!GameEngine.isEmptyBox(this.hurtbox) && GameEngine.boxOverlap(this.hurtbox, this.victim.bodyBox)) {
                this.interact(this.victim, 25, 13, 0, 0, 20);
            }
        }
        else if (this.deathCooldown == 13) {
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
        else if (this.deathCooldown == 27) {
            if (GameEngine.player.canBeGrabbed()) {
                this.interact(this.victim, 50, 13, 0, 0, 20);
            }
        }
        else if (this.deathCooldown == 32) {
            if (this.getClampedTileY() == 7) {
                // Three panel sprites 80 px apart vertically, with the middle one at the actor's
                // position.
                final int world = MathUtil.toWorld(80);
                final int xOffset = this.xOffset;
                GameEngine.createPanelSprite(xOffset, this.yOffset - world, 33, this.isSolid());
                GameEngine.createPanelSprite(xOffset, this.yOffset, 33, this.isSolid());
                GameEngine.createPanelSprite(xOffset, world + this.yOffset, 33, this.isSolid());
            }
        }
        else if (this.deathCooldown == 33) {
            // Starts the player's jump only when the player is in state 44 and the clamped tile Y
            // is 4.
            if (GameEngine.player.deathCooldown == 44 && this.getClampedTileY() == 4) {
                GameEngine.player.startJump(GameEngine.player.xOffset, GameEngine.player.yOffset, GameEngine.player.jumpEndX, GameEngine.player.jumpEndY);
            }
        }
        else if (this.deathCooldown == 25 && this.getClampedTileY() == 4) {
            // At clamped tile Y 4: sound 29, initHud, and a group of four spawned through
            // spawnGroup.
            GameEngine.playSound(29);
            this.initHud(true);
            this.spawnGroup();
        }
    }
}
