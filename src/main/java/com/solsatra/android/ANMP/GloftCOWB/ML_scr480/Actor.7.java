package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
    int state;
    int posX;
    int posY;

    int velX;

    int screenX;
    int screenY;

    int kind;
    int flags2;
    int[] params;
    Sprite anim;
    Actor target;
    Actor blockingActor;
    PathNode entryNode;
    public PathNode childList;
    int[] hitBox = new int[4];
    int[] areaBox = new int[4];
    int[] bounds = new int[4];
    int[] attackBox = new int[4];
    // up to 10 path points (x, y); unused slots have x = -1
    int[][] gridCells;
    int anchorX;
    int groupId;
    Sprite effectSprite;
    public static int raceTime;
    public static boolean alerted = false;
    static int[] cachedIds;
    static int frameCounter = 0;
    int[] layout;

    void updateStateMachine() {
        switch (state) {
            case 0:
                if (params[5] == 0) {
                    changeState(3);
                } else if (params[5] == 1) {
                    // A non-positive timer is topped up by params[5] (1 here) and the actor starts
                    // idle in state 3 instead of state 1.
                    if (params[8] <= 0) {
                        params[8] += params[5];
                        changeState(3);
                    } else {
                        changeState(1);
                    }
                } else if (params[5] == 2) {
                    changeState(1);
                } else if (params[5] == 3) {
                    changeState(1);
                } else if (params[5] == 4) {
                    changeState(3);
                } else if (params[5] == 5) {
                    childList = findEntity(params[9]);
                    changeState(3);
                }

                break;
            case 1:
                if (params[5] == 1) {
                    // The timer in params[8] runs by frame time; the leftover is kept by adding
                    // the next period, so timing does not drift.
                    params[8] -= Engine.frameDelta;
                    if (params[8] <= 0) {
                        params[8] += params[7];
                        changeState(2);
                    }
                } else if (params[5] == 2) {
                    if (isAttacked() || isShot()) {
                        changeState(2);
                    }
                }

                break;
            case 2:
                if (anim.isAnimDone()) {
                    changeState(3);
                }

                break;
            case 3:
                if (params[5] == 1) {
                    params[8] -= Engine.frameDelta;
                    if (params[8] <= 0) {
                        params[8] += params[6];
                        changeState(1);
                    }
                } else if (params[5] == 3) {
                    params[8] -= Engine.frameDelta;
                    if (params[8] <= 0) {
                        // This mode waits once and does not reload its timer.
                        params[8] = 0;
                        changeState(1);
                    }
                } else if (params[5] == 5) {
                    // Path mode moves by 384 times the speed factor in params[10] and then reloads
                    // its collision boxes to match the new position.
                    followPath(384 * params[10], Engine.frameDelta);
                    loadBoxes(2);
                }

                break;
            case 4:
                if (anim.isAnimDone()) {
                    changeState(1);
                }
        }
    }

    public void updateBehavior() {
        switch (kind) {
            case 33: 
                if (isAlive()) {
                    setAnimation(0, -1);
                } else if (getState() != 15) {
                    setAnimation(1, -1);
                }
        }
    }

    public boolean isBlocking() {
        // State 14 and states 0 to 7 block; every other state does not.
        return getState() == 14 ? true : (getState() >= 0 && getState() <= 7);
    }

    public boolean isAlive() {
        // A value of 0 in params[1] means alive.
        return this.params[1] == 0;
    }

    public boolean isActive() {
        return this.params[4] == 1;
    }

    public void chasePlayer() {
        if (Game.player.state != 57 && this.isAlive()) {
            loadBoxes(2);
            // The player is hit only when the attack box is not empty, so frames without an attack
            // box never deal damage.
            if (!Game.isEmptyRect(this.attackBox) && Game.rectsIntersect(this.attackBox, Game.player.bounds)) {
                layoutSpriteFrame(Game.player, lookupCost(25), 13, 0, null, 25);
            }

        }
    }

    public void updateWave() {
        if (this.isActive()) {
            if (touchesAt(1)) {
                this.playSound();
            }

            if (!alerted) {
                alerted = isAnyFallingActive();
            }

            if (!alerted) {
                // Event 38 fires every 26 frames, and only for actors with anchorX 1.
                if (this.anchorX == 1 && Engine.frameCount % (13 * 2) == 0) {
                    Game.triggerEvent(38);
                }
            } else if (this.screenX < -60 && !touchesAt(4)) {
                ++this.params[3];
                if (this.params[3] >= this.params[2]) {
                    Game.stopSound(13);
                    this.playSound();
                    // When the last life is used the actor is killed instead of being placed
                    // again.
                    --this.params[5];
                    if (this.params[5] <= 0) {
                        this.kill();
                    } else {
                        this.params[3] = 0;
                        this.initSpeed();
                        Game.playLoadingIcon(Game.loadingIcon, 0);
                        // A respawned wave actor is placed 960 to 1440 to the right, so it enters
                        // the screen again.
                        this.screenX = Engine.random(480, 960) + 480;
                        this.resetPosition();
                        this.anim.setFrame(Engine.random(0, this.anim.getFrameCount()));
                        if (this.anchorX == 1) {
                            Game.triggerEvent(38);
                        }
                    }
                }
            } else if (this.anchorX == 1 && Engine.frameCount % (13 * 2) == 0) {
                Game.triggerEvent(38);
            }

        }
    }

    public void initSpeed() {
        this.params[6] = Game.player.walkSpeed;
        // Speed is random between two thirds of the player's walk speed and the full walk speed;
        // the sign follows the facing.
        int speed = Engine.random(this.params[6] * 2 / 3, this.params[6]);
        this.velX = this.facingLeft() ? -speed : speed;
    }

    public void playSound() {
        Game.scrollTo(0, 1, 1, 1, 13);
    }

    public void updateHeld() {
        if (!this.isAlive()) {
            if (Game.player.isHolding() && Game.player.nearbyPickup == this && this.state == 3) {
                if (this.assignTarget(92, this.posX + this.velX, this.hitBox[1])) {
                    this.markHeld();
                }
            } else {
                this.unmarkHeld();
            }
        }

    }

    public void updateLogic() {
        switch (this.state) {
            case 0:
                if (this.isAlive()) {
                    alerted = false;
                    // An alive actor is put into the moving state; an active one also gets a fresh
                    // speed and params[5] = 2.
                    this.state = 2;
                    if (this.isActive()) {
                        Game.playLoadingIcon(Game.loadingIcon, 0);
                        this.initSpeed();
                        this.params[5] = 2;
                    }
                } else if (Game.keySprite == this) {
                    this.state = 3;
                    // The key sprite moves 1536 faster than the player until it reaches screenX
                    // 288, where state 3 slows it to the player's speed.
                    this.params[6] = Game.player.walkSpeed + 1536;
                    this.velX = this.params[6];
                } else {
                    this.state = 1;
                }
                break;
            case 1:
                if (Game.player.isHolding()) {
                    this.updateHeld();
                } else {
                    if (this.assignTarget(34, this.posX, this.posY)) {
                        this.markHeld();
                    }

                    if (Game.player.carrier == null && Game.rectsIntersect(Game.player.bounds, this.hitBox)) {
                        if (this.assignTarget(15, Game.player.posX, Game.player.posY)) {
                            this.markHeld();
                        }

                        // While the player overlaps and holds this key, the actor is handed to the
                        // player as a rider and its prompt is cleared.
                        if (Game.isKeyHeld(16416)) {
                            Game.player.attachRider(this);
                            this.unmarkHeld();
                        }
                    }
                }
                break;
            case 2:
                if (Game.keySprite == this) {
                    this.syncTileFromPos();
                    if (this.screenX < -60 && !touchesAt(4)) {
                        this.state = 0;
                        this.clearFlag(32);
                        this.clearFlag(16);
                    }
                }

                this.resetWalk();
                if (!this.isActive() && this.screenX < -60 && !touchesAt(4)) {
                    ;
                }

                this.updateWave();
                this.chasePlayer();
                break;
            case 3:
                this.updateHeld();
                this.syncTileFromPos();
                if (this.screenX >= 288) {
                    this.params[6] = Game.player.walkSpeed;
                    this.velX = this.params[6];
                }

                this.resetWalk();
                break;
            case 4:
                // A carried actor copies the position of its carrier; with no carrier it drops
                // back to state 1.
                if (Game.player.carrier == this) {
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY;
                } else if (this.blockingActor != null) {
                    this.posX = this.blockingActor.posX;
                    this.posY = this.blockingActor.posY;
                } else {
                    this.state = 1;
                }
        }

    }

    void clearMove() {
        this.layout = null;
    }

    boolean isMoveIdle() {
        // Idle means no layout, or both the move phase (slot 0) and the effect phase (slot 1) have
        // reached 1.
        return this.layout == null || this.layout[0] == 1 && this.layout[1] == 1;
    }

    void updateMove() {
        // The first test makes the second clause always true; together they require a non-null
        // layout of at least 7 slots, since indexes up to 6 are read below.
        if (this.layout != null && (this.layout == null || this.layout.length >= 7)) {
            if (this.layout[0] == 0) {
                // Slot 2 advances by slot 4 each update and slot 3 falls by slot 6; once slot 2
                // passes slot 5 the move phase ends.
                this.layout[2] += this.layout[4];
                this.layout[3] -= this.layout[6];
                if (this.layout[2] > this.layout[5]) {
                    this.layout[0] = 1;
                    this.layout[1] = 0;
                    // Without model 13 no effect can play, so the effect phase is marked finished
                    // at once and the move goes idle in the same update.
                    if (Game.modelPool[13] != null) {
                        if (this.effectSprite == null) {
                            // The effect sprite is created once and then reused with its model
                            // reset, so repeated moves do not allocate a new sprite each time.
                            this.effectSprite = new Sprite(Game.modelPool[13], this.screenX, this.screenY);
                        } else {
                            this.effectSprite.setModel(Game.modelPool[13]);
                        }

                        this.effectSprite.playAnim(0, 1);
                    } else {
                        this.layout[1] = 1;
                    }
                }
            }

            // Dropping the effect sprite here means renderMove stops drawing it from the next
            // frame on.
            if (this.layout[1] == 0 && this.effectSprite != null && this.effectSprite.isAnimDone()) {
                this.layout[1] = 1;
                this.effectSprite = null;
            }

        }
    }

    void renderMove() {
        if (this.layout != null && (this.layout == null || this.layout.length >= 7)) {
            if (this.layout[1] != 1) {
                if (Game.modelPool[13] != null && this.effectSprite != null) {
                    this.effectSprite.setPosition(this.screenX, this.screenY);
                    this.effectSprite.draw();
                }

            }
        }
    }

    public void updateAnimEvent() {
        switch (this.anim.getAnimId()) {
            case 10: 
                if (this.anim.isAnimDone()) {
                    setAnimation(12, -1);
                }
                break;
            case 55: 
                if (touchesLoose(4) && (isStomped() || isAttacked() || isShot())) {
                    setAnimation(56, 1);
                    clearTarget(false);
                }
                break;
            case 56: 
            case 58: 
                if (this.anim.isAnimDone()) {
                    this.kill();
                }

                return;
            case 57: 
                if (touchesLoose(4) && (isStomped() || isAttacked() || isShot())) {
                    setAnimation(58, 1);
                    clearTarget(false);
                }
        }

    }

    void buildPath() {
        if (this.entryNode != null) {
            if (this.gridCells == null) {
                this.gridCells = new int[10][2];
            }

            // Every x is reset to -1 first, so slots left from a longer earlier path read as
            // unused.
            for (int index = 0; index < 10; ++index) {
                this.gridCells[index][0] = -1;
            }

            this.childList = this.entryNode;
            int startId = this.childList.id;
            int count = 0;

            // Nodes are followed through targetX until the chain returns to the first id, ends, or
            // fills 10 slots; a loop longer than 10 is cut off.
            do {
                this.gridCells[count][0] = this.childList.x;
                this.gridCells[count][1] = this.childList.y;
                // A node whose targetX finds nothing ends the path after that node has been
                // stored.
                this.childList = findEntity(this.childList.targetX);
                if (this.childList == null) {
                    break;
                }
            } while (startId != this.childList.id && ++count < 10);

            // A non-null node here is the one where the walk stopped; it is cleared and the
            // reference dropped, so childList is null after a build.
            if (this.childList != null) {
                this.childList.clear();
                this.childList = null;
            }

        }
    }

    void clearPathPoints() {
        this.gridCells = (int[][])null;
    }

    void updateSpawner() {
        switch (this.state) {
            case 0:
                this.target = null;
                this.params[3] = 0;
                // Mode 3 is kept through a reset; any other mode starts again as mode 0.
                if (this.params[5] != 3) {
                    this.params[5] = 0;
                }

                if (this.params[5] == 3) {
                    Player.inputLocked = false;
                }

                this.state = 1;
                if (this.params[4] >= 0) {
                    this.target = Game.findActor(this.params[4]);
                }

                // A race timer target switches the spawner to timed mode 2 and stores the starting
                // race time for the threshold below.
                if (this.target != null && this.target.kind == 100 && this.target.params[0] == 6) {
                    if (this.params[5] != 3) {
                        this.params[5] = 2;
                    }

                    this.params[6] = raceTime;
                }

                if (this.params[10] == 1) {
                    // Slots 0 and 2 of the camera locks both take the left bound here, while the
                    // player limits take the left and right bounds.
                    Game.cameraLocks[0] = Game.cameraBoundsMin[0] >> 8;
                    Game.cameraLocks[2] = Game.cameraBoundsMin[0] >> 8;
                    Player.cameraLimits[0] = Game.cameraBoundsMin[0] >> 8;
                    Player.cameraLimits[2] = Game.cameraBoundsMin[2] >> 8;
                }

                if (this.params[13] > 0) {
                    this.entryNode = findEntity(this.params[13]);
                    this.buildPath();
                }
                break;
            case 1:
                if (Game.rectsIntersect(Game.player.bounds, this.hitBox)) {
                    boolean foundMember = false;

                    for (int index = 0; index < Game.effectCount; ++index) {
                        Actor member = Game.bulletPool[index];
                        if ((member.kind == 30 || member.kind == 31) && !isCarrying(member)) {
                            if (member.kind == 30) {
                                // Kind 30 and kind 31 keep the group and wave index in different
                                // params slots.
                                if (member.params[8] != this.groupId || member.params[9] != this.params[3]) {
                                    continue;
                                }

                                retargetPath(member);
                            } else if (member.kind == 31) {
                                if (member.params[7] != this.groupId || member.params[8] != this.params[3]) {
                                    continue;
                                }

                                retargetPath(member);
                            }

                            if (this.params[5] == 3 && (this.target == null || raceTime <= 0 || Player.inputLocked)) {
                                if (this.target != null) {
                                    this.target.kill();
                                    this.target = null;
                                }
                            }

                            if ((member.flags2 & 16) == 0) {
                                foundMember = true;
                            } else {
                                // Clearing bit 16 (-17 is all bits but 16) shows the member again;
                                // either way it counts as found.
                                member.flags2 &= -17;
                                foundMember = true;
                            }
                        }
                    }

                    if (this.params[5] == 0) {
                        if (!foundMember) {
                            if (this.params[11] > 0) {
                                this.params[12] += Engine.frameDelta;
                                if (this.params[12] >= this.params[11]) {
                                    ++this.params[3];
                                    this.params[12] = 0;
                                    this.buildPath();
                                }
                            } else {
                                ++this.params[3];
                                this.buildPath();
                            }
                        }
                    } else if (this.params[5] == 2) {
                        if (this.target != null) {
                            // The threshold steps down evenly with each wave: with params[6] =
                            // 300, params[0] = 3 and params[3] = 0 it is 300 * 2 / 3 = 200, so the
                            // next wave starts once raceTime falls to 200; a params[0] of zero
                            // would divide by zero.
                            int threshold = this.params[6] * (this.params[0] - this.params[3] - 1) / this.params[0];
                            if (raceTime <= threshold) {
                                ++this.params[3];
                                this.buildPath();
                            }
                        }
                    } else if (this.params[5] == 3 && !foundMember) {
                        this.state = 2;
                    }

                    // Once the wave index reaches the wave count, the spawner moves to state 2,
                    // which kills it.
                    if (this.params[3] >= this.params[0]) {
                        this.state = 2;
                    }
                }
                break;
            case 2:
                if (this.params[10] == 1) {
                    Game.clearScores(Game.cameraLocks);
                    Game.player.resetBoundsA();
                }

                this.clearPathPoints();
                this.kill();
                break;
            case 3:
                this.state = 4;
                this.params[8] = 0;
                this.params[9] = 1;
                break;
            case 4:
                if (Game.rectsIntersect(Game.player.bounds, this.hitBox)) {
                    this.params[9] = 1;
                    boolean allGone = true;
                    int respawned = 0;

                    for (int index = 0; index < Game.effectCount; ++index) {
                        Actor member = Game.bulletPool[index];
                        if (member.kind == 1) {
                            if (member.kind == 1) {
                                if (member.params[14] != this.groupId || member.params[9] <= 0) {
                                    continue;
                                }

                                registerMember(member);
                            }

                            // params[7] picks the direction: 0 counts members behind the player to
                            // the left, 1 to the right.
                            if (this.params[7] == 0) {
                                if (member.posX < Game.player.posX) {
                                    allGone = false;
                                    continue;
                                }

                                member.flags2 |= 4;
                                if ((member.flags2 & 16) != 0) {
                                    // Members flagged 16 are parked 15360 past the right camera
                                    // bound (or left, for the other direction) until they can
                                    // respawn.
                                    member.posX = Game.cameraBoundsMin[2] + 15360;
                                }
                            } else if (this.params[7] == 1) {
                                if (member.posX > Game.player.posX) {
                                    allGone = false;
                                    continue;
                                }

                                member.flags2 |= 4;
                                if ((member.flags2 & 16) != 0) {
                                    member.posX = Game.cameraBoundsMin[0] - 15360;
                                }
                            }

                            if (this.params[8] == 0) {
                                this.params[6] = 120;
                            }

                            this.params[8] = 1;
                            if ((member.flags2 & 32) != 0) {
                                member.flags2 &= -33;
                            }

                            if ((!Game.rectsIntersect(member.hitBox, Game.cameraBoundsMin) || (member.flags2 & 16) != 0) && member.params[34] != 1) {
                                // At most 6 members respawn per update, and only once the timer
                                // has run out; the rest are flagged 16 to wait.
                                if (this.params[6] <= 0 && respawned < 6) {
                                    ++respawned;
                                    if ((member.flags2 & 16) != 0) {
                                        member.flags2 &= -17;
                                    }

                                    member.respawn();
                                    allGone = false;
                                } else {
                                    member.flags2 |= 16;
                                    allGone = false;
                                }
                            } else {
                                this.params[9] = 0;
                                allGone = false;
                            }
                        }
                    }

                    // The spawner ends only when no member stayed behind the player, was waiting,
                    // was respawned or was on screen this update.
                    if (allGone) {
                        this.state = 2;
                    } else {
                        if (this.params[9] == 1 && this.params[8] == 1 && this.params[6] <= 0) {
                            this.params[6] = 120;
                        }

                        if (this.params[6] > 0) {
                            // The timer runs down by 2 per update; player movement below can push
                            // it up or down again.
                            this.params[6] -= 2;
                        }

                        if (this.params[8] == 1) {
                            if (this.params[7] == 0) {
                                if (Game.player.velX < 0) {
                                    this.params[6] += 2;
                                } else if (Game.player.velX > 0) {
                                    this.params[6]--;
                                }
                            } else if (this.params[7] == 1 && Game.player.velX > 0) {
                                if (Game.player.velX > 0) {
                                    this.params[6] += 2;
                                } else if (Game.player.velX < 0) {
                                    this.params[6]--;
                                }
                            }
                        }

                        // The timer is clamped to 0..120 before the animation level is taken from
                        // it.
                        if (this.params[6] < 0) {
                            this.params[6] = 0;
                        } else if (this.params[6] > 120) {
                            this.params[6] = 120;
                        }

                        // one of three animations (79-81) by the remaining time
                        int level = this.params[6] / 40;
                        if (level > 2) {
                            level = 2;
                        }

                        level += 79;
                        this.setAnimation(level, -1);
                    }
                }
                break;
            default:
                break;
        }

    }

    public boolean isPlatform() {
        return this.params[0] == 10 || this.params[0] == 11;
    }

    public void applyLinks() {
        Actor[] sources = new Actor[3];
        Actor[] targets = new Actor[3];
        boolean anyLinked = false;

        for (int slot = 0; slot < 3; ++slot) {
            // Slots 3-5 hold source ids and 6-8 hold target ids; a negative id leaves that slot
            // empty.
            if (this.params[slot + 3] >= 0) {
                sources[slot] = Game.findActor(this.params[slot + 3]);
            }

            if (this.params[slot + 6] >= 0) {
                targets[slot] = Game.findActor(this.params[slot + 6]);
            }

            if (sources[slot] != null || targets[slot] != null) {
                anyLinked = true;
            }
        }

        // Mode 6 runs even with no links, since it also drives the race timer.
        if (anyLinked || this.params[0] == 6) {
            switch (this.params[0]) {
                case 0:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && sources[slot].isTriggered() && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 1:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && sources[slot].isTriggered() && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 2:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] == null) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        } else if (isCarrying(sources[slot]) && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 3:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] == null) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        } else if (isCarrying(sources[slot]) && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 4:
                    if (Game.rectsIntersect(this.hitBox, Game.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 5:
                    if (Game.rectsIntersect(this.hitBox, Game.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 6:
                    updateRaceTimer();
                    if (raceTime <= 0) {
                        this.kill();

                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        return;
                    }
                    break;
                case 7:
                    boolean allTriggered = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !sources[slot].isTriggered()) {
                            allTriggered = false;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allTriggered && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 8:
                    boolean allCarried = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !isCarrying(sources[slot])) {
                            allCarried = false;
                            // This returns as soon as one source is not carried, so the targets
                            // are never activated that update.
                            return;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allCarried && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                default:
                    break;
                case 9:
                    boolean allCleared = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !isCarrying(sources[slot])) {
                            allCleared = false;
                            return;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allCleared && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 10:
                    if (touchesLoose(4) && (isAttacked() || isShot())) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 11:
                    if (touchesLoose(4) && (isAttacked() || isShot())) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 15:
                    if (frameCounter != 0) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 18:
                    if ((Game.player.state == 1 || Game.player.state == 2 || Game.player.state == 6) && Game.rectsIntersect(this.hitBox, Game.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null && targets[slot].kind == 28 && targets[slot].isTriggered()) {
                                // The player must stand on the side of the switch it is facing;
                                // otherwise the prompt is cleared and the next slot is checked.
                                if (this.posX >= targets[slot].posX || Game.player.facingLeft()) {
                                    if (this.posX <= targets[slot].posX || !Game.player.facingLeft()) {
                                        this.unmarkHeld();
                                        continue;
                                    }
                                }

                                if (Game.player.formId == 1 && this.assignTarget(10, Game.player.posX, Game.player.posY)) {
                                    this.markHeld();
                                } else {
                                    this.unmarkHeld();
                                }

                                Game.player.switchTarget = targets[slot];
                                if (Game.isKeyHeld(1) == true) {
                                    Game.player.handleFormAttack(Game.player.state);
                                }
                            }
                        }
                        return;
                    }

                    this.unmarkHeld();
            }

        }
    }

    void enterPortal() {
        if (Game.rectsIntersect(this.hitBox, Game.player.hitBox)) {
            if (this.params[2] >= 0) {
                // A negative id clears the focus point before the camera is reset.
                Game.focusPoint = findEntity(this.params[2]);
            } else {
                Game.focusPoint = null;
            }

            this.kill();
            Game.resetCamera();
        }
    }

    void releaseTarget() {
        if (this.target != null) {
            this.target.kill();
            this.target = null;
        }
    }

    void markHeld() {
        if (this.target != null) {
            if (this.target.getState() == 97) {
                Game.debugMode = true;
            }

            // Bit 16 is cleared and bits 8 and 4 set; unmarkHeld does the opposite, so the two
            // stay mirrored.
            this.target.flags2 &= -17;
            this.target.flags2 |= 8;
            this.target.flags2 |= 4;
        } else {
            Game.debugMode = false;
        }

    }

    void unmarkHeld() {
        if (this.target != null) {
            this.target.flags2 |= 16;
            this.target.flags2 &= -9;
            this.target.flags2 &= -5;
        }

    }
}
