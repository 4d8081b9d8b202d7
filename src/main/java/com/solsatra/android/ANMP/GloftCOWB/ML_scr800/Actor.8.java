/*
 * Runs the per-frame behaviour of one world actor: collision boxes, predicates over its type,
 * state and stats slots, small state machines, and the attacks, grabs and platform riding that act
 * on GameEngine's player and object list. Positions are kept 256 times finer than box coordinates,
 * since boxes are built by adding posX >> 8 and posY >> 8. Frame routines such as updateState4 and
 * awaitPlayer advance state and call helpers like followPlayer, updateCombat and tryGrab. The
 * tween methods share the savedStats array as a progress record, and saveHistory and updateCombat
 * also touch static fields shared by every actor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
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
    int type;
    int state;
    int posX;
    int posY;
    int velX;
    int accel;
    int height;
    /**
     * Head of a linked list of nodes; moveTrail shifts every node by the platform's displacement
     * so the list moves with its rider.
     */
    public PathNode path;
    int layer;
    int groupId;
    int screenY;
    int offsetY2;
    /**
     * Tween record that must hold at least 7 entries: [0] marks the end of the growth phase, [1]
     * marks that the follow-up effect has ended, [2] is the value that grows by [4] until it
     * passes [5], and [3] drops by [6] each step.
     */
    int[] savedStats;
    /**
     * These four boxes each hold {x1, y1, x2, y2}. loadBounds(0) is called before bodyBox is read,
     * loadBounds(1) before bounds and loadBounds(2) before attackBox.
     */
    int[] hitBox = new int[4];
    int[] bounds = new int[4];
    int[] bodyBox = new int[4];
    int[] attackBox = new int[4];
    int kind2;
    /**
     * Slot array indexed by fixed numbers: for example [1] and [2] are compared in shouldFlee, [3]
     * is a counter in updateCombat, [9] picks the skill and [24] the mode.
     */
    int[] stats;
    SoundManager animator;
    SoundManager effect;
    SoundManager badge;
    /**
     * Link fields: partner is the actor paired through spawnChild, carried is a type-38 platform
     * being ridden, and owner is the actor a state-4 actor follows.
     */
    Actor partner;
    Actor carried;
    Actor owner;
    Actor target;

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
            if (GameEngine.isHeld(1028)) {
                setAnimation(32, -1);
            } else if (GameEngine.isHeld(2304)) {
                setAnimation(31, -1);
            } else if (GameEngine.isHeld(4242)) {
                setAnimation(30, -1);
                setPaused(true);
            } else if (GameEngine.isHeld(8776)) {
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
    void saveHistory(int[] saved) {
        if (layer >= -100 && layer < -60) {
            // Copying the first box keeps layerBounds' initial contents out of the union.
            if (!layerBoundsSet) {
                layerBounds[0] = saved[0];
                layerBounds[1] = saved[1];
                layerBounds[2] = saved[2];
                layerBounds[3] = saved[3];
                layerBoundsSet = true;
            } else {
                layerBounds = GameEngine.unionBox(layerBounds, saved);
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
        return GameEngine.intersects(hitBox, player.bounds);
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
        return GameEngine.intersects(bodyBox, player.bounds);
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
            moveToward(target.posX, target.posY);
            if (GameEngine.isIdleMode()) {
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
                applyHeight();
            } else {
                // Outside idle mode the actor copies the player's base speed, so it keeps pace
                // horizontally while applyMotion handles the climb.
                stats[32] = GameEngine.player.baseSpeed;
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
    public boolean isStill() {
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
            if (!GameEngine.isEmptyBox(attackBox) && GameEngine.intersects(attackBox, GameEngine.player.bodyBox)) {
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
                        GameEngine.triggerEvent(GameEngine.currentEvent, 0);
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
        stats[6] = GameEngine.player.baseSpeed;
        int i1 = MathUtil.randomRange((stats[6] * 2) / 3, stats[6]);
        velX = hasCollision() ? -i1 : i1;
    }

    public void playSfx() {
        GameEngine.playSoundEffect(0, 1, 1, 1, 16);
    }

    /**
     * Does nothing while stats[1] is 0. The move target looks ahead by velX, and the linked flags
     * are cleared as soon as this actor is no longer the grabbed one in state 3.
     */
    public void followPlayer() {
        if (!isDead2()) {
            if (GameEngine.player.isGrabbing() && GameEngine.player.grabbedActor == this && state == 3) {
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
                        GameEngine.triggerEvent(GameEngine.currentEvent, 0);
                        resetSpeed();
                        stats[5] = 2;
                    }
                    break;
                } else if (GameEngine.exitEntity == this) {
                    state = 3;
                    // The exit entity runs 1536 faster than the player.
                    stats[6] = GameEngine.player.baseSpeed + 1536;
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
                    stats[6] = GameEngine.player.baseSpeed;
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
                    if (GameEngine.player.partner == null && GameEngine.intersects(GameEngine.player.bodyBox, hitBox)) {
                        reached = moveTo(15, GameEngine.player.posX, GameEngine.player.posY);
                        if (reached) {
                            markTarget();
                        }
                        if (GameEngine.isPressed(16416)) {
                            GameEngine.player.grab(this);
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
    void renderEffect() {
        if (savedStats == null || (savedStats != null && savedStats.length < 7) || savedStats[1] == 1 || GameEngine.spritePool[13] == null || effect == null) {
            return;
        }
        effect.setOffset(height, screenY);
        effect.sendNote();
    }

    /**
     * Draws only during the growth phase, using [3] as alpha and [2] as expression. The expression
     * and blend are reset after the draw because the sprite in slot 13 may be used by other
     * actors.
     */
    void renderShadow() {
        if (savedStats == null || (savedStats != null && savedStats.length < 7) || savedStats[0] == 1 || GameEngine.spritePool[13] == null) {
            return;
        }
        if (badge == null) {
            badge = new SoundManager(GameEngine.spritePool[13], height, screenY);
        } else {
            badge.setSprite(GameEngine.spritePool[13]);
        }
        GameEngine.setSpriteAlpha(badge.getSequence(), 0, savedStats[3]);
        badge.setExpression(savedStats[2]);
        badge.setOffset(height, screenY);
        badge.switchTrack(2, -1);
        badge.sendNote();
        badge.setExpression(-1);
        badge.getSequence().setBlend(0, 1);
    }

    /**
     * State 0 shows animation 5 until the player's focusedActor is this actor. State 1 then shows
     * animation stats[0] until the focus moves away.
     */
    public void awaitPlayer() {
        switch (state) {
            case 0: {
                setAnimation(5, -1);
                if (GameEngine.player.focusedActor == null || GameEngine.player.focusedActor != this) {
                    state = 0;
                } else {
                    state = 1;
                }
            }
            break;
            case 1: {
                setAnimation(stats[0], -1);
                if (GameEngine.player.focusedActor == null || (GameEngine.player.focusedActor != null && GameEngine.player.focusedActor != this)) {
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
            this.posX = GameEngine.clamp(this.posX, carried.bounds[0], carried.bounds[2]);
            this.posY = GameEngine.clamp(this.posY, carried.bounds[1], carried.bounds[3]);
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
                    if (GameEngine.intersects(this.bounds, obstacle.bounds)) {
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
                if (GameEngine.intersects(attackBox, target.bodyBox)) {
                    interact(target, getSkillValue(20), 12, 0, 0, 20);
                }
                return;
            } else if (state == 13) {
                if (GameEngine.intersects(attackBox, target.bodyBox)) {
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
            GameEngine.setFiring(true);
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
        if (GameEngine.player.partner == null && GameEngine.player.controlMode == 1 && (type != 31 || (state != 3 && state != 16)) && (type != 30 || (state != 3 && state != 23)) && (type != 27 || (state != 3 && state != 19))) {
            if (GameEngine.player.aimedActor == this && stats[3] > 0 && state != 21) {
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
            box[0] = GameEngine.clamp(box[0], this.carried.bounds[0], this.carried.bounds[2]);
            box[1] = GameEngine.clamp(box[1], this.carried.bounds[1], this.carried.bounds[3]);
        }
    }

    public void scatter() {
        // Only actors with groupId -1 drop anything. A roll from 11 to 20 spawns type 0 to 2, 6 to
        // 10 spawns type 3 to 5, 5 or less spawns itemToType(2), and any other roll spawns
        // nothing.
        if (groupId == -1) {
            int n1 = GameEngine.randomInt(0, 100);
            if (n1 <= 10 || n1 > 20) {
                if (n1 <= 5 || n1 > 10) {
                    if (n1 <= 5) {
                        spawnAtPixel(this.posX, this.posY, itemToType(2));
                    }
                } else {
                    int tileX = GameEngine.randomInt(3, 5);
                    spawnAtPixel(this.posX, this.posY, tileX);
                }
            } else {
                int tileX2 = GameEngine.randomInt(0, 2);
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
        if (GameEngine.player.state == 29 && GameEngine.player.attackTarget == this && GameEngine.player.getCounter(0) != 0) {
            GameEngine.showReward(4, 4, 5);
            playerId = 1000;
        }
        return playerId;
    }

    public boolean tryCatchProjectile() {
        boolean caught = false;
        if (GameEngine.player.state == 30) {
            if (GameEngine.player.attackTarget == this) {
                loadBounds(0);
                // An empty player attack box always counts as a miss.
                caught = GameEngine.isEmptyBox(GameEngine.player.attackBox) ? false : GameEngine.intersects(bodyBox, GameEngine.player.attackBox);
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
}
