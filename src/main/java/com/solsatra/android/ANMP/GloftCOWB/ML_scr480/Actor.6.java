package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Actor holds its position, velocity and boxes in fixed point with 8 fractional bits: a value
 * shifted right by 8 is in pixels. For example, posX 25600 is pixel 256.
 */
class Actor {
    public static int raceTime;
    Sprite anim;
    Sprite effectSprite;
    DialogueBox animator;
    int groupId;
    ScriptRunner effect;
    Actor carrier;
    int[] edgeTiles;
    int state;
    int kind;
    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int velX;
    int velY;
    int animTick;
    int delay;
    int screenX;
    int heightOffset;
    int flags2;
    int[] params;
    Actor target2;
    int[] hitBox = new int[4];
    int[] areaBox = new int[4];
    int[] bounds = new int[4];
    int[] attackBox = new int[4];
    int animState = -1;

    public void updateStateA() {
        switch(anim.getState()) {
            default:
                break;
            case 0:
                // The checks run in order and stop at the first true one, so consumeFlag4000 only
                // clears the 0x4000 bit when neither overlap check matched. Reordering them
                // changes when that one-shot flag is spent.
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    Scene.triggerEvent(29);
                    setAnimation(1, 1);
                    clearTarget(false);
                }
                break;
            case 1:
            case 8:
            case 10:
                if(anim.isAnimDone()) {
                    kill();
                }
                break;
            case 2:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    setAnimation(3, 1);
                }
                break;
            case 3:
                if(anim.isAnimDone()) {
                    setAnimation(4, -1);
                }
                break;
            case 4:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    Scene.setEvent(posX, posY, -1, true, true, false, 14);
                    spawnAt(1, 12, 0, posX, posY, 0, 0);
                    Scene.createSprite(posX, posY, 27, 10);
                    kill();
                }
                break;
            case 5:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    clearTarget(false);
                    Scene.setEvent(posX, posY, -1, true, true, false, 14);
                    spawnAt(1, 12, 0, posX, posY, 0, 0);
                    Scene.createSprite(posX, posY, 27, 10);
                    kill();
                }
                break;
            case 6:
            case 9:
            case 11:
                if(!Scene.isDialogOpen()) {
                    // Velocity is forced back to -1792 on every frame with no dialog open, so any
                    // change made elsewhere lasts only one frame. While a dialog is open the actor
                    // keeps its current velocity.
                    velX = -1792;
                    resetWalk();
                }
                syncTileFromPos();
                // The actor is removed only once it is more than 60 pixels past the left screen
                // edge and is also no longer touching type 4.
                if(screenX < -60 && !touchesAt(4)) {
                    kill();
                }
                // The contact check always runs in state 6. In states 9 and 11 it is skipped while
                // the player is in state 57.
                if(getState() == 6 || Scene.player.state != 57) {
                    loadBoxes(0);
                    if(!Scene.isEmptyRect(bounds) && Scene.rectsIntersect(bounds, Scene.player.areaBox)) {
                        triggerActor(Scene.player, lookupCost(26), 13, 0, 0, 26);
                    }
                }
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    // States 9 and 11 play the state 10 exit animation, and only state 9 fires
                    // event 29. State 6 instead spawns the burst and is removed at once.
                    if(getState() == 9 || getState() == 11) {
                        if(getState() != 11) {
                            Scene.triggerEvent(29);
                        }
                        setAnimation(10, 1);
                    } else {
                        Scene.setEvent(posX, posY, -1, true, true, false, 14);
                        spawnAt(1, 12, 0, posX, posY, 0, 0);
                        Scene.createSprite(posX, posY, 27, 10);
                        kill();
                    }
                    // This runs on both branches, after setAnimation or kill.
                    clearTarget(true);
                }
                break;
            case 7:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    Scene.triggerEvent(29);
                    setAnimation(8, 1);
                    clearTarget(false);
                }
                break;
        }
    }

    public void updateStateB() {
        switch(anim.getState()) {
            default:
                break;
            case 0:
                if(touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                    clearTarget(false);
                }
                break;
        }
    }

    public void updateStateC() {
        int angle;
        switch(anim.getState()) {
            default:
                break;
            case 5:
                if(Scene.distanceBetween(this, Scene.player) <= 90) {
                    setAnimation(12, -1);
                }
                break;
            case 12:
                if(velX == 0) {
                    // The direction is picked only while velX is 0, so an actor already moving
                    // keeps its heading. If the chosen cosine is 0, velX stays 0 and a new angle
                    // is picked next frame.
                    if(MathUtil.randomRange(0, 100) < 50) {
                        angle = GameConstants.escapeAngle;
                    } else {
                        angle = GameConstants.escapeAngleAlt;
                    }
                    velX = MathUtil.cosOf(angle) * 10;
                    velY = MathUtil.sinOf(angle) * 10;
                    if(velX < 0) {
                        setFacing(true);
                    }
                }
                resetWalk();
                // The actor is removed as soon as it stops touching type 4 while fleeing.
                if(!touchesAt(4)) {
                    kill();
                }
                break;
            case 26:
                loadBoxes(0);
                // The hit only applies while the player is in state 57. Damage 9999 is applied,
                // and the actor moves to state 43, which removes it once the animation finishes.
                if(!Scene.isEmptyRect(bounds) && Scene.player.state == 57) {
                    Scene.player.loadBoxes(1);
                    if(Scene.rectsIntersect(bounds, Scene.player.areaBox)) {
                        Scene.player.applyHitFrom(this, 9999, 0);
                        setAnimation(43, 1);
                    }
                }
                break;
            case 37:
                loadBoxes(0);
                if(!Scene.isEmptyRect(bounds)) {
                    for(int index = 0; index < Scene.effectCount; index++) {
                        Actor other = Scene.effectPool[index];
                        // Only actors from another group, of kind 30 or 31, and with a carrier are
                        // pushed. The carried actor is turned to face away from this one before
                        // its reaction state is set.
                        if(groupId != other.groupId && (other.kind == 30 || other.kind == 31) && other.carrier != null) {
                            other.loadBoxes(0);
                            if(!Scene.isEmptyRect(other.bounds) && Scene.rectsIntersect(bounds, other.bounds)) {
                                if(posX > other.posX) {
                                    other.setFacing(false);
                                } else {
                                    other.setFacing(true);
                                }

                                if(other.kind == 30) {
                                    other.params[1] = 0;
                                    other.setActionE(20);
                                } else {
                                    other.params[1] = 0;
                                    other.setActionG(14);
                                }
                            }
                        }
                    }

                    if(Scene.player.state == 60) {
                        Scene.player.loadBoxes(0);
                        if(Scene.rectsIntersect(bounds, Scene.player.bounds)) {
                            Scene.player.applyHitFrom(this, 9999, 13);
                        }
                    }
                }
                break;
            case 43:
                if(anim.isAnimDone()) {
                    kill();
                }
                break;
            case 44:
            case 46:
            case 48:
                // States 44, 46 and 48 each move to the next odd state when hit. That odd state
                // then advances once more when its animation ends. For example, 44 goes to 45,
                // then to 46.
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    Scene.triggerEvent(29);
                    setAnimation(getState() + 1, 1);
                    clearTarget(false);
                }
                break;
            case 45:
            case 47:
            case 49:
                if(anim.isAnimDone()) {
                    setAnimation(getState() + 1, 1);
                }
                break;
        }
    }

    public void updateStateD() {
        switch(anim.getState()) {
            default:
                break;
            case 0:
                // animState -1 means no animation has been set yet, so the current state is
                // started once, playing once.
                if(animState == -1) {
                    setAnimation(getState(), 1);
                }
                // This fires on every frame while the tile row is 13, not only once.
                if(getTileY() == 13) {
                    Scene.applyScore(0, 3, 10);
                    Scene.setSoundVolume(300);
                }
                // The contact check runs only on frames where the animation is still playing. The
                // frame it ends switches to state 1 instead.
                if(anim.isAnimDone()) {
                    setAnimation(1, 1);
                } else {
                    loadBoxes(0);
                    if(!Scene.isEmptyRect(bounds) && Scene.rectsIntersect(bounds, Scene.player.areaBox)) {
                        triggerActor(Scene.player, lookupCost(25), 13, 0, 0, 25);
                    }
                }
                break;
            case 1:
                if(anim.isAnimDone()) {
                    kill();
                }
                break;
            case 47:
                if(Scene.rectsIntersect(hitBox, Scene.player.areaBox)) {
                    setAnimation(49, 1);
                }
                break;
            case 48:
                if(Scene.rectsIntersect(hitBox, Scene.player.areaBox)) {
                    setAnimation(50, 1);
                }
                break;
            // States 49 and 50 are one-shot reactions that return to the looping 47 and 48 states.
            case 49:
                if(anim.isAnimDone()) {
                    setAnimation(47, -1);
                }
                break;
            case 50:
                if(anim.isAnimDone()) {
                    setAnimation(48, -1);
                }
                break;
            case 53:
            case 55:
            case 57:
            case 59:
                // The box is the 480x320 view starting at the camera origin, with the position
                // converted to pixels. Leaving the view clears the player's inArea flag, and that
                // blocks the advance branch below.
                if(!Scene.overlapsBox(posX >> 8, posY >> 8, Scene.cameraX2, Scene.cameraY2, Scene.cameraX2 + 480, Scene.cameraY2 + 320) && Scene.player.inArea) {
                    Scene.player.inArea = false;
                }

                if(touchesLoose(4)) {
                    // The overlap check takes precedence. The nearby or flag branch only advances,
                    // to the next even state, while the player is still in the area.
                    if(hasOverlap()) {
                        if(Scene.isDialogOpen()) {
                            setAnimation(63, 1);
                        } else {
                            setAnimation(62, 1);
                        }
                        clearTarget(false);
                    } else if((hasNearbyFlag() || consumeFlag4000()) && Scene.player.inArea) {
                        setAnimation(getState() + 1, 1);
                        setSolid(false);
                    }
                }
                break;
            case 54:
            case 56:
            case 58:
            case 60:
                // Even states 54 to 60 move on to the following odd state and loop there (repeat
                // count -1).
                if(anim.isAnimDone()) {
                    setAnimation(getState() + 1, -1);
                }
                break;
        }
    }

    public void updateGuard() {
        if(kind != 4) {
            return;
        }
        // params[0] is used as an index into flagIdsB, so it must be a valid index for every actor
        // of kind 4.
        if(Scene.flagIdsB[params[0]] == 34) {
            switch(anim.getState()) {
                default:
                    break;
                case 18:
                    Scene.triggerEvent(29);
                    setAnimation(19, 1);
                    clearTarget(false);
                    break;
                case 50:
                    kill();
                    break;
            }
        }
    }

    boolean isSeqActive() {
        int seq = -1;

        // seq stays -1 for other kinds, so they only match a dialog whose seqIndex is -1.
        switch(kind) {
            default:
                break;
            case 1:
                seq = params[8];
                break;
            case 22:
                seq = params[0];
                break;
            case 27:
                seq = params[0];
                break;
            case 30:
                seq = params[0];
                break;
            case 31:
                seq = params[0];
                break;
        }

        return Scene.currentDialog != null && Scene.currentDialog.isPlaying() && seq == Scene.currentDialog.seqIndex;
    }

    Actor findOverlapActor() {
        loadBoxes(0);
        // An empty box means no collision frame this tick, and nothing can overlap.
        if(Scene.isEmptyRect(bounds)) {
            return null;
        } else {
            for(int index = 0; index < Scene.effectCount; index++) {
                Actor other = Scene.effectPool[index];
                if(groupId != other.groupId) {
                    other.loadBoxes(2);
                    // Only actors from another group are checked, using their attack box (box set
                    // 2) against this actor's box set 0.
                    if(!Scene.isEmptyRect(other.attackBox) && Scene.rectsIntersect(bounds, other.attackBox)) {
                        return other;
                    }
                }
            }
            return null;
        }
    }

    boolean hasOverlap() {
        return findOverlapActor() != null;
    }

    boolean hasNearbyFlag() {
        loadBoxes(0);
        if(Scene.isEmptyRect(bounds)) {
            return false;
        } else {
            for(int index = 0; index < Scene.fixedActorCount; index++) {
                Actor other = Scene.fixedActors[index];
                if(other != null) {
                    if(other.kind == 2 && other.state == 1) {
                        // Markers with params[0] 2 are resolved by collidesWith alone and end the
                        // scan with its result, even when it is false.
                        if(other.params[0] == 2) {
                            return collidesWith(other);
                        }

                        if(Scene.actorInBox(other, bounds)) {
                            // The marker is moved to state 2 as a side effect, so a later caller
                            // no longer sees it as state 1. This query is not read-only.
                            other.state = 2;
                            return true;
                        }
                    } else if(other.kind == 108 && Scene.rectsIntersect(other.bounds, bounds)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    boolean isFlagKind() {
        return kind == 31 || kind == 27;
    }

    boolean isReadyKind() {
        if(kind == 31) {
            // For kind 31, ready also requires the row count to be greater than the current tile
            // row.
            if(state == 17 && getState() == 25 && getRowCount() > getTileY()) {
                return true;
            }
        } else if(kind == 27 && state == 18 && getState() == 64) {
            return true;
        }
        return false;
    }

    boolean consumeFlag4000() {
        if((flags2 & 0x4000) != 0) {
            // Clears the same 0x4000 bit that was tested, so each raised flag is reported once.
            clearFlag(16384);
            return true;
        }
        return false;
    }

    void updateBox() {
        // A negative state or row means no frame is mapped; the offsets keep their old values.
        if(getState() < 0 || getRow() < 0) {
            return;
        }
        // Offsets come from the per-state row table plus the row, and are scaled to fixed point.
        // Flag bits 1 and 2 mirror them horizontally and vertically.
        int index = anim.getMap().rowOffsets[getState()] + getRow();
        offsetX = anim.getMap().tileOffsetX(index) << 8;
        if((flags2 & 1) != 0) {
            offsetX = -offsetX;
        }
        offsetY = anim.getMap().tileOffsetY(index) << 8;
        if((flags2 & 2) != 0) {
            offsetY = -offsetY;
        }
    }

    public void resetMotion() {
        velX = 0;
        velY = 0;
        animTick = 0;
        delay = 0;
    }

    // Adds the pending acceleration to the velocity and the velocity to the position, then clears the acceleration.
    void resetWalk() {
        if(Scene.halfSpeed) {
            // In half-speed mode, both the added acceleration and the position step are divided by
            // scaleDivisor.
            velX += animTick / Scene.scaleDivisor;
            velY += delay / Scene.scaleDivisor;
            posX += velX / Scene.scaleDivisor;
            posY += velY / Scene.scaleDivisor;
        } else {
            velX += animTick;
            velY += delay;
            posX += velX;
            posY += velY;
        }
        // The acceleration only applies for one step; it must be added again each frame.
        animTick = 0;
        delay = 0;
    }

    boolean tryStepBack() {
        boolean stuck;
        // The position is saved so a blocked move can be undone. Velocity is not restored and
        // keeps the acceleration just added.
        int currX = posX;
        int currY = posY;
        resetWalk();
        returnToBase(true);

        boolean blocked;
        if(velX < 0) {
            // Only the edge tile on the side of travel is tested: index 12 when moving left, 13
            // when moving right. With velX 0 the move is never blocked.
            blocked = isBlockingType(edgeTiles[12]);
        } else {
            blocked = false;
        }

        stuck = blocked;
        if(velX > 0) {
            stuck = blocked | isBlockingType(edgeTiles[13]);
        }

        if(stuck) {
            posX = currX;
            posY = currY;
            return false;
        }

        return true;
    }

    public boolean canTrigger() {
        if(isType18(updateTileCache())) {
            return false;
        }

        switch(kind) {
            default:
                break;
            case 0:
                // A kind 0 actor with params[16] of 0 can never be triggered. It also cannot be
                // triggered while carried, in any of the listed states, or while the player is in
                // a listed state.
                if(params[16] == 0) {
                    return false;
                }

                int playerState = Scene.player.getState();

                boolean triggerable = true;
                if(state == 20 || state == 21 || state == 45 || state == 34 || state == 46 || state == 47 || state == 48 || state == 49 || state == 86 || state == 87 || state == 88 || state == 44 || state == 43 || state == 50 || state == 51 || state == 52 || state == 53 || state == 54 || state == 27) {
                    triggerable = false;
                }

                if(triggerable && !(playerState >= 13 && playerState <= 17) && !(playerState >= 53 && playerState <= 55) && playerState != 113 && playerState != 67 && carrier == null) {
                    return true;
                }
                return false;
            case 4:
                // For kind 4, the result depends on the flag id at params[0]; ids not listed are
                // never triggerable.
                switch(Scene.flagIdsB[params[0]]) {
                    default:
                        break;
                    case 35:
                        if(getState() == 0 || getState() == 3 || getState() == 4 || getState() == 10 || getState() == 11 || getState() == 12) {
                            return true;
                        }
                        return false;
                    case 20:
                    case 15:
                    case 36:
                        return true;
                    case 37:
                        if(isBlocking()) {
                            return true;
                        }
                        return false;
                }
                return false;
            case 22:
                return params[5] != 0 && state != 10 && state != 27;
            case 27:
                return params[5] != 0;
            case 33:
                return isEngaged() || isBlocking();
            case 30:
                return params[6] != 0 && state != 10 && state != 11 && state != 12;
            case 31:
                if(params[5] != 0 && !isPhaseFive()) {
                    return true;
                }
                return false;
        }
        return true;
    }

    public void clearPath() {
        // Clears the nodes after the head, then drops the head reference itself.
        if(childList != null && childList.next != null) {
            childList.next.clear();
        }
        childList = null;
    }

    void markDone() {
        params[34] = 1;
        flags2 |= 4;
    }

    boolean hasFlag1000() {
        return (params[2] & 0x1000) != 0;
    }

    boolean hasFlag4000() {
        return (params[2] & 0x4000) != 0;
    }

    public int getHeight() {
        Actor target = target2 != null ? target2 : Scene.player;
        // Masking the top two bits keeps the result in 0 to 0x3fffffff, so the sign bit is never
        // set.
        return compareDistance(target) & 0x3fffffff;
    }

    public int tryAttackTargets() {
        int result;
        // A pending 0x4000 flag is handled before any marker scan and ends the call.
        if(consumeFlag4000()) {
            triggerActor(this, lookupCost(4), 15, 0, 0, 4);
            return 1;
        }
        result = -1;

        loadBoxes(0);
        // Return codes: 1 is a hit or marker collision, 2 is a type 3 marker, 4 is a kind 108 zone
        // with params[5] 32, and -1 is nothing.
        for(int index = 0; index < Scene.fixedActorCount; index++) {
            Actor other = Scene.fixedActors[index];
            if(other != null) {
                if(other.kind == 2) {
                    if(other.state == 2 || other.params[0] == 7 || other.params[0] == 14 || other.params[0] == 15 || other.params[0] == 16 || other.params[0] == 17 || other.params[0] == 11 || other.params[0] == 21 || other.params[0] == 30 || other.params[0] == 22 || other.params[0] == 23 || other.params[0] == 24) {
                        continue;
                    }

                    if(other.params[0] == 8) {
                        other.loadBoxes(4);
                        if(Scene.rectsIntersect(other.hitBox, bounds)) {
                            if(other.params[0] != 13) {
                                triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                                // The marker is set to state 2 so it is not applied again; markers
                                // in state 2 are skipped above.
                                other.state = 2;
                            }
                            return 1;
                        }
                        continue;
                    }
                    if(other.params[0] == 2) {
                        if(collidesWith(other)) {
                            return 1;
                        }
                        continue;
                    }
                    if(other.params[0] == 3) {
                        if(Scene.actorInBox(other, bounds) && kind != 26) {
                            triggerActor(this, lookupCost(other.params[0]), 2, other.params[3], other.params[4], other.params[0]);
                            return 2;
                        }
                        continue;
                    }
                    int[] box = bounds;
                    // For type 34 markers, the test box is the carrier's, not this actor's: box
                    // set 0 for kind 31 and the hit box for other kinds. This only applies when
                    // the carrier is kind 1 with params[3] equal to 3.
                    if(other.params[0] == 34 && carrier != null && carrier.kind == 1 && carrier.params[3] == 3) {
                        if(kind == 31) {
                            carrier.loadBoxes(0);
                            box = carrier.bounds;
                        } else {
                            carrier.loadBoxes(4);
                            box = carrier.hitBox;
                        }
                    }

                    if(Scene.actorInBox(other, box)) {
                        // An uncarried actor that reaches a type 34 marker ends the whole scan
                        // with -1.
                        if(other.params[0] == 34 && carrier == null) {
                            return -1;
                        }

                        other.params[15] = posX;
                        // The marker stores where and how it was hit, for its own later use.
                        other.params[16] = posY + MathUtil.offsetFor(heightOffset);
                        if(kind == 30) {
                            if(isStunned()) {
                                other.params[17] = 1;
                            } else {
                                other.params[17] = 2;
                            }
                        } else if(kind == 31) {
                            other.params[17] = 2;
                            if(isFlying2()) {
                                // A flying kind 31 actor bounces the marker back: half its
                                // horizontal speed, reversed, and a fixed upward speed. The
                                // marker's type is set to -1, so it matches no marker case
                                // afterwards.
                                other.params[3] = -other.params[3] / 2;
                                other.params[4] = -7168;
                                other.params[0] = -1;
                                params[4] = 1;
                                return 1;
                            }
                        }

                        triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                        other.state = 2;
                        return 1;
                    }
                } else if(other.kind == 108) {
                    if(other.params[5] == 32) {
                        loadBoxes(1);
                        if(Scene.rectsIntersect(areaBox, other.bounds)) {
                            triggerActor(this, lookupCost(other.params[5]), other.params[5], 0, 0, other.params[5]);
                            return 4;
                        }
                    }
                } else if(other.kind == 20) {
                    if(other.canAttack(this)) {
                        triggerActor(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                } else if(other.kind == 39) {
                    if(other.state == 3 && other.boxHits(other.attackBox, this)) {
                        triggerActor(this, 27, 5, 0, 0, 31);
                    }
                } else if(other.kind == 8 && other.sameInventory(this)) {
                    triggerActor(this, 27, 5, 0, 0, 31);
                    return 1;
                }
            }
        }

        return result;
    }

    public PathNode childList;

    public void drawPath() {
        PathNode current = childList;
        while(current != null) {
            PathNode next = current.next;
            if(next != null) {
                int x1 = Scene.pixelToTileX(current.x);
                int y1 = Scene.pixelToTileY(current.y);
                int x2 = Scene.pixelToTileX(next.x);
                int y2 = Scene.pixelToTileY(next.y);
                // 16711680 is 0xFF0000, a red RGB value. Each segment joins a node to the next,
                // converted from pixels to tiles.
                MathUtil.setColor(16711680);
                MathUtil.drawSegment(x1, y1, x2, y2);
            }
            current = next;
        }
    }

    void kill() {
        unmarkHeld();
        releaseTarget();
        // Killing only sets bit 0x8000 and the global actorKilled flag. References are kept until
        // release is called.
        flags2 |= 0x8000;
        Scene.actorKilled = true;
        if(Scene.bossSprite == this) {
            Scene.bossSprite = null;
        }
    }

    boolean isKilled() {
        return (flags2 & 0x8000) != 0;
    }

    void release() {
        // Clears the HUD and camera hooks if they point at this actor, so nothing keeps it after
        // release.
        if(Scene.hudRight != null && Scene.hudRight == this) {
            Scene.hudRight = null;
            Scene.player.clearCachedIds();
        }

        if(Scene.cursorObject != null && Scene.cursorObject == this) {
            Scene.cursorObject = null;
            Scene.clearScores(Scene.cameraLocks);
        }

        anim = null;
        effectSprite = null;
        effect = null;
        if(animator != null) {
            animator.free();
            animator = null;
        }
    }

    boolean isActive() {
        return (flags2 & 0x20) == 0;
    }

    boolean isPaused() {
        return (flags2 & 0x10) != 0;
    }

    void refreshFlags() {
        updateGuard();
        if(!isActive()) {
            // Reactivation clears both the inactive (0x20) and paused (0x10) bits, then reapplies
            // the kind-specific bits 4 and 8.
            flags2 &= ~0x20;
            flags2 &= ~0x10;
            if(kind == 101 || kind == 25 || (kind == 104 && params[2] == 11)) {
                flags2 |= 4;
            }
            if(kind == 25) {
                flags2 |= 8;
            }
            if(kind == 100 && params[0] == 6) {
                flags2 |= 4;
                // The race timer is only reset when it has run out, so a running race keeps its
                // remaining time.
                if(raceTime <= 0) {
                    raceTime = 90000;
                }
            }
        }
    }

    void deactivate() {
        flags2 |= 0x20;
        if(kind == 100 && params[0] == 6) {
            // This undoes the bit 4 that refreshFlags sets for this kind.
            flags2 &= ~4;
        }

        if(Scene.cursorObject != null && Scene.cursorObject == this) {
            Scene.cursorObject = null;
            Scene.clearScores(Scene.cameraLocks);
        }

        if(Scene.hudRight != null && Scene.hudRight == this) {
            Scene.hudRight = null;
            Scene.player.clearCachedIds();
        }

        if(Scene.bossSprite == this) {
            Scene.bossSprite = null;
        }
    }

    int midpointY(int[] box) {
        // Addition binds tighter than the shift, so this is (top + bottom) / 2. For example, 100
        // and 300 give 200.
        return box[1] + box[3] >> 1;
    }

    void moveToward(int amount, int hitType, boolean oneWay) {
        if(getState() == 64) {
            return;
        }
        loadBoxes(0);
        // A zero-width box means no active frame, and no hits are dealt.
        if(bounds[0] != bounds[2]) {
            for(int index = 0; index < Scene.effectCount; index++) {
                // Kind 0 targets are hit only when oneWay is true, and kind 22 targets are never
                // hit. States 60 and 49 hit only kind 0, and carried actors are skipped.
                if(groupId != Scene.effectPool[index].groupId && (oneWay || Scene.effectPool[index].kind != 0) && Scene.effectPool[index].kind != 22) {
                    if((getState() == 60 || getState() == 49) && Scene.effectPool[index].kind != 0) {
                        continue;
                    }

                    if(isCarrying(Scene.effectPool[index])) {
                        continue;
                    }

                    // hitType 1 tests against the target's box set 1; other types test against box
                    // set 0.
                    if(hitType == 1) {
                        Scene.effectPool[index].loadBoxes(1);
                        if(Scene.rectsIntersect(bounds, Scene.effectPool[index].areaBox)) {
                            triggerActor(Scene.effectPool[index], amount, hitType, 0, 0, 12);
                        }
                    } else {
                        Scene.effectPool[index].loadBoxes(0);
                        if(Scene.rectsIntersect(bounds, Scene.effectPool[index].bounds)) {
                            triggerActor(Scene.effectPool[index], amount, hitType, 0, 0, 12);
                        }
                    }
                }
            }
        }
    }

    void updateFocus() {
        // The actor takes the camera only while the player is inside its hit box and no other
        // actor holds it.
        if(Scene.containsBox(Scene.player.posX, Scene.player.posY, hitBox) && (Scene.cursorObject == null || Scene.cursorObject == this)) {
            Scene.cursorObject = this;
            if((params[1] & 1) != 0) {
                Scene.cameraLocks[0] = hitBox[0] >> 8;
            }
            if((params[1] & 2) != 0) {
                Scene.cameraLocks[1] = hitBox[1] >> 8;
            }
            if((params[1] & 4) != 0) {
                // The right and bottom limits subtract the 480x320 view size, so they lock the
                // camera origin. For example, a right edge at pixel 2000 gives 1520.
                Scene.cameraLocks[2] = (hitBox[2] >> 8) - 480;
            }
            if((params[1] & 8) != 0) {
                Scene.cameraLocks[3] = (hitBox[3] >> 8) - 320;
            }
        } else if(Scene.cursorObject == this) {
            Scene.cursorObject = null;
            Scene.clearScores(Scene.cameraLocks);
        }
    }

    boolean isPortalOpen() {
        if(params[0] == 34) {
            int playerState = getState();
            if(playerState == 62 || playerState == 60) {
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialOpen() {
        return params[5] == 2 && state == 1;
    }

    // Stores the attack box relative to the position, in pixels.
    public void stop() {
        loadBoxes(0);
        loadBoxes(1);
        loadBoxes(2);
        // Subtraction binds tighter than the shift, so these are pixel offsets from the position.
        // For example, attackBox[0] 51200 with posX 25600 gives 100.
        params[11] = attackBox[0] - posX >> 8;
        params[12] = attackBox[1] - posY >> 8;
        params[13] = attackBox[2] - posX >> 8;
        params[14] = attackBox[3] - posY >> 8;
    }
}
