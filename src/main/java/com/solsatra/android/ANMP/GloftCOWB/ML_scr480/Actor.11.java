package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
    int posX;
    int posY;
    int state;
    int velX;
    int layer;
    int[] hitBox = new int[4];
    int[] areaBox = new int[4];
    int[] bounds = new int[4];
    int[] attackBox = new int[4];
    Sprite anim;
    Sprite effectSprite;
    Actor carrier;
    int[] params;
    Actor target2;
    Actor blockingActor;
    PathNode selectedEntry;
    int animTick;
    static int frameCounter = 0;
    ScriptRunner effect;
    Sprite bubbleSprite;
    int screenX;
    int screenY;
    int heightOffset;
    public static int[] spawnTable = new int[20];

    public void tryActivate() {
        // States 22 and 23 of the player block every trigger.
        if (GameScene.player.state == 22 || GameScene.player.state == 23) {
            return;
        }
        boolean triggered = false;
        boolean button = GameScene.rectsIntersect(areaBox, GameScene.player.areaBox);
        if (button) {
            // params[6] selects how the key in params[5] has to be pressed
            switch (params[6]) {
                case 0:
                    triggered = GameScene.isKeyHeld(GameScene.mapKeyCode(1 << params[5]));
                    break;
                case 1:
                    triggered = GameScene.hasFlags(GameScene.mapKeyCode(1 << params[5]));
                    break;
                case 2:
                    triggered = GameScene.isRepeatHeld(GameScene.mapKeyCode(1 << params[5]));
                    break;
                default:
                    triggered = false;
                    break;
            }
        }
        if (triggered) {
            // Only a positive script id in params[7] starts a dialog; in every case a triggered
            // actor is removed.
            if (params[7] > 0) {
                GameScene.currentDialog = new ScriptRunner();
                int index = ScriptRunner.findSlot(params[7]);
                GameScene.currentDialog.start(index);
                // The frame counter is reset and the ghost is cleared once the dialog is running.
                GameScene.currentDialog.resume();
                frameCounter = 0;
                GameScene.clearGhost();
            }
            kill();
        }
    }

    public void followPlayer() {
        int Y;
        if (GameScene.player.mountedOn != GameScene.player.vehicle) {
            setAnimation(0, 1);
        }
        if (anim.isFinished()) {
            if (GameScene.player.getMoveState() == 6 || GameScene.player.getMoveState() == 5) {
                setAnimation(3, -1);
            } else {
                setAnimation(1, -1);
            }
        }
        if (GameScene.player.isGrounded()) {
            return;
        }
        if (GameScene.player.vehicle == null) {
            // The sideways offset grows with the player's speed level, one pixel per level in 8.8
            // units, and flips with the facing direction.
            Y = GameScene.player.getSpeedLevel() << 8;
            this.params[1] = GameScene.player.posX;
            // 18432 is 72 << 8, so in these 8.8 fixed-point units the follower hovers 72 pixels
            // above the player.
            this.params[2] = GameScene.player.posY - 18432;
            this.params[1] += GameScene.player.facingLeft() ? -Y : Y;
            setAnimation(-1, -1);
            this.velX = 0;
        } else {
            this.params[1] = GameScene.player.vehicle.getBoxCenterX(0);
            this.params[2] = GameScene.player.vehicle.getBoxSize(0);
            this.velX = GameScene.player.vehicle.velX;
        }
        this.posX = this.params[1] + this.velX;
        this.posY = this.params[2];
        // A result of 2 means the line from the player's head to the follower is blocked inside
        // the camera area, so the follower snaps to the first entry of MathUtil.snapTable instead.
        if (GameScene.checkTileCollision(GameScene.player.posX, GameScene.player.posY - 18432, this.posX, this.posY, GameScene.cameraX2 << 8, GameScene.cameraY2 << 8, 122880, 81920) == 2) {
            this.posX = MathUtil.snapTable[0][0];
            this.posY = MathUtil.snapTable[0][1];
        }
    }

    public void randomizeDelay() {
        this.params[1] = GameScene.randomRange(10, 30);
    }

    public void runSequence() {
        if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
            layoutSpriteFrame(GameScene.player, lookupCost(20), 1, 0, null, 20);
        }
        switch (this.anim.getState()) {
            case 0:
                setActionJ(1);
                return;
            case 1:
                if (this.anim.isFinished()) {
                    setAnimation(2, -1);
                    return;
                }
                return;
            case 2:
                setActionJ(3);
                return;
            case 3:
                if (this.anim.isFinished()) {
                    setAnimation(4, -1);
                    return;
                }
                return;
            case 4:
                if (this.params[2] == 0) {
                    setActionJ(5);
                    return;
                }
                return;
            case 5:
                if (this.anim.isFinished()) {
                    kill();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void syncOverlay() {
        this.effectSprite.setPosition(this.screenX, this.screenY);
        this.effectSprite.update();
    }

    public void throwItem() {
        int delta;
        if (this.effectSprite.getModel() == GameScene.modelPool[3]) {
            if (this.effectSprite.isFinished()) {
                delta = this.effectSprite.getModel().getFrameAt(this.effectSprite.getState(), this.effectSprite.getFrame());
                this.effectSprite.setModel(GameScene.modelPool[5]);
                this.effectSprite.setAnimation(34, 1);
                // The frame value read from the finished animation is a pixel offset, so it is
                // mirrored for facing and shifted into 8.8 units before it is applied.
                this.posX += (isMirrored() ? -delta : delta) << 8;
                loadBoxes(0);
            }
            // While the first model plays, the item dies as soon as it stops touching at box 4.
            if (!touchesAt(4)) {
                kill();
                return;
            }
            return;
        }
        loadBoxes(0);
        // params[2] is the horizontal speed per frame in whole pixels.
        this.posX += this.params[2] << 8;
        if (this.effectSprite.isFinished()) {
            kill();
        }
    }

    public void resetState() {
        this.blockingActor = null;
        if (this.params[3] == 0) {
            setActionK(5);
        } else if (this.params[3] == 3) {
            setActionK(5);
        } else {
            setActionK(2);
        }
        if (this.params[3] != 3) {
            this.params[7] = GameScene.player.timerValue;
            this.velX = this.params[7];
        }
    }

    public void trackPlayerHit() {
        if (GameScene.player.grabTarget == this) {
            if (assignTarget(92, this.posX + this.velX, this.hitBox[1])) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public void updateBehavior2() {
        if (isBusy()) {
            return;
        }
        switch (this.state) {
            case 0:
                if (this.params[3] == 3) {
                    setActionK(1);
                    return;
                }
                setActionK(2);
                this.params[7] = GameScene.player.timerValue;
                this.velX = this.params[7];
                return;
            case 1:
                if (this.params[3] != 3 && GameScene.player.carrier == null && GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    if (assignTarget(92, this.posX, this.hitBox[1])) {
                        markHeld();
                    }
                    if (GameScene.isKeyHeld(1)) {
                        GameScene.player.acceptTarget(this);
                        unmarkHeld();
                    }
                    return;
                }
                if (this.params[3] != 3 && assignTarget(34, this.posX, this.hitBox[1])) {
                    markHeld();
                }
                return;
            case 2:
                trackPlayerHit();
                if (this.params[3] == 3) {
                    this.posX = GameScene.player.posX;
                    this.posY = GameScene.player.posY;
                    return;
                }
                this.params[7] = GameScene.player.timerValue;
                this.velX = this.params[7];
                // Between 210 and 270 the drift is zero; left of 208 it pushes right and right of
                // 212 it pushes left, so 210..212 counts as centred.
                if (this.screenX > 210 && this.screenX < 270) {
                    this.animTick = 0;
                } else if (this.screenX < 210 - 2) {
                    this.animTick = 512;
                } else if (this.screenX > 210 + 2) {
                    this.animTick = -512;
                } else {
                    this.animTick = 0;
                }
                resetWalk();
                return;
            case 3:
                break;
            case 4:
                if (this.anim.isFinished()) {
                    setAnimation(1, -1);
                    setActionK(3);
                }
                break;
            case 5:
                if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(GameScene.modelPool[3], this.screenX, this.screenY);
                    this.effectSprite.setAnimation(66, -1);
                }
                this.heightOffset += 5;
                if (GameScene.player.carrier == this) {
                    GameScene.player.heightOffset = this.heightOffset;
                }
                // heightOffset only rises by 5 per frame, so the first frame in state 5 (offset 0
                // to 5) falls through to the landing code, and later frames just keep walking.
                if (Math.abs(this.heightOffset) > 5) {
                    resetWalk();
                    return;
                }
                if (this.params[3] == 3) {
                    if (GameScene.player.carrier == this) {
                        GameScene.player.applyDamage(this, 30, 13);
                        GameScene.player.carrier = null;
                        GameScene.player.heightOffset = 0;
                    }
                } else if (GameScene.player.carrier == this) {
                    // This branch reads blockingActor's position, so blockingActor must not be
                    // null whenever the player is riding this actor in state 5.
                    this.posX = this.blockingActor.posX;
                    this.posY = this.blockingActor.posY;
                    GameScene.player.applyDamage(this, 9999, 13);
                    GameScene.player.carrier = null;
                    GameScene.player.heightOffset = 0;
                }
                GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 64);
                GameScene.createSprite(this.posX, this.posY, 27, 10);
                kill();
                resetWalk();
                return;
            default:
                return;
        }
        trackPlayerHit();
        if (GameScene.player.carrier == this) {
            if (GameScene.player.state != 68) {
                this.posX = GameScene.player.posX;
                this.posY = GameScene.player.posY;
            }
            if (this.params[3] == 2) {
                // The counter in params[4] runs down once per frame while the player is carried;
                // type 3 only counts down while the player's params[2] is at or below 0.
                if (--this.params[4] <= 0) {
                    setActionK(5);
                }
            } else if (this.params[3] == 3 && GameScene.player.params[2] <= 0 && --this.params[4] <= 0) {
                setActionK(5);
            }
        } else if (this.blockingActor != null) {
            this.posX = this.blockingActor.posX;
            this.posY = this.blockingActor.posY;
        } else if (this.params[3] == 3) {
            setActionK(5);
        } else {
            setActionK(1);
        }
    }

    public void keepInBounds() {
        if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
            int thr;
            int targetX;
            if (this.screenX <= 0) {
                // 10240 is 40 << 8, so the return target is 40 pixels inside the edge of the
                // camera area on the side where the actor left.
                targetX = GameScene.cameraBoundsMin[0] + 10240;
                thr = 25;
            } else {
                targetX = GameScene.cameraBoundsMin[2] - 10240;
                thr = 26;
            }
            if (assignTarget(thr, targetX, boxCenterY(GameScene.cameraBoundsMin))) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public boolean isNearCarrier() {
        GameScene.player.syncTileFromPos();
        GameScene.player.carrier.syncTileFromPos();
        syncTileFromPos();
        // Recomputes the screen positions of the player, the carrier and this actor before
        // comparing, and counts them as near within 15 screen units.
        return MathUtil.abs(GameScene.player.carrier.screenX - this.screenX) <= 15;
    }

    public void updateCutscene() {
        if (GameScene.isTransitioning()) {
            switch (this.state) {
                case 0:
                    this.screenY = 0;
                    posFromTileY();
                    this.velX = 2112;
                    setPhase(4);
                    setActionL(6);
                    break;
                case 3:
                    // 2112 is the cruising speed; a faster actor brakes by 1024 and a slower one
                    // speeds up by 1280 until it matches.
                    if (this.velX == 2112) {
                        this.animTick = 0;
                    } else {
                        this.animTick = this.velX > 2112 ? -1024 : 1280;
                    }
                    if (isNearCarrier()) {
                        setActionL(7);
                        break;
                    }
                    break;
                case 5:
                    this.animTick = 1280;
                    this.params[2] = this.params[2] + MathUtil.frameStep;
                    if (this.params[2] >= this.params[3]) {
                        this.params[2] = 0;
                        setActionL(3);
                        break;
                    }
                    break;
                case 6:
                    this.animTick = -1024;
                    this.params[4] = this.params[4] + MathUtil.frameStep;
                    if (this.params[4] >= this.params[5]) {
                        this.params[4] = 0;
                        setActionL(3);
                        break;
                    }
                    break;
                case 7:
                    if (isNearCarrier()) {
                        if (this.effectSprite == null) {
                            this.effectSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                            this.effectSprite.setAnimation(3, -1);
                            GameScene.triggerEvent(11);
                        }
                        if (this.bubbleSprite == null) {
                            this.bubbleSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                            this.bubbleSprite.setAnimation(17, -1);
                        }
                        // The fill meter in params[8] goes up by 20 every 16 frames and is capped
                        // at 60, so three rises finish it and activate the actor in params[9].
                        if (MathUtil.frameTick % 16 == 0) {
                            this.params[8] = this.params[8] + 20;
                            GameScene.triggerEvent(11);
                        }
                        if (this.params[8] >= 60) {
                            this.params[8] = 60;
                            this.effectSprite = null;
                            this.bubbleSprite = null;
                            setActionL(0);
                            activateActor(this.params[9], false);
                            return;
                        } else if (GameScene.player.carrier != null && GameScene.player.carrier.effectSprite != null) {
                            GameScene.player.carrier.effectSprite.setAnimation(185, -1);
                        }
                    } else {
                        this.effectSprite = null;
                        this.bubbleSprite = null;
                        if (GameScene.player.carrier != null && GameScene.player.carrier.effectSprite != null) {
                            GameScene.player.carrier.effectSprite.setAnimation(184, -1);
                        }
                    }
                    this.params[6] = this.params[6] + MathUtil.frameStep;
                    if (this.params[6] >= this.params[7]) {
                        this.params[6] = 0;
                        if (GameScene.rollCoinFlip()) {
                            setActionL(5);
                        } else {
                            setActionL(6);
                        }
                        this.effectSprite = null;
                        this.bubbleSprite = null;
                    }
                    this.velX = 2112;
                    break;
            }
            // Speed is held between 384 and 3840 whatever the state set above.
            this.velX = GameScene.clampRange(this.velX, 384, 3840);
            resetWalk();
            syncTileFromPos();
            // The screen x is clamped to -480..960 before the position is rebuilt from it.
            if (this.screenX <= -480) {
                this.screenX = -480;
            } else if (this.screenX >= 960) {
                this.screenX = 960;
            }
            posFromTile();
            keepInBounds();
            return;
        }
        syncTileFromPos();
        switch (this.state) {
            case 0:
                this.screenX = 240;
                this.screenY = -50;
                this.params[0] = this.params[1];
                setActionL(1);
                break;
            case 1:
                this.screenX = 240;
                this.screenY += 2;
                if (this.screenY >= 0) {
                    setActionL(3);
                    break;
                }
                break;
            case 2:
                this.screenX = 240;
                this.screenY -= 2;
                if (this.screenY <= -50) {
                    setActionL(0);
                    setPhase(32);
                    break;
                }
                break;
            case 3:
                this.screenX = 240;
                this.screenY = 0;
                if (GameScene.isSpecialReady()) {
                    this.effectSprite = null;
                    if (GameScene.player.state == 60) {
                        setActionL(2);
                        break;
                    }
                    // After params[1] special rounds the actor switches to its attack state, and
                    // the counter restarts at 0.
                    if (++this.params[0] >= this.params[1]) {
                        setActionL(4);
                        this.params[0] = 0;
                    }
                    break;
                }
                GameScene.setCursorPos(GameScene.tileToPixelX(240), GameScene.bgSprite.posY);
                break;
            case 4:
                this.screenX = 240;
                this.screenY = 0;
                if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                    this.effectSprite.setAnimation(2, 1);
                    GameScene.triggerEvent(11);
                }
                if (this.effectSprite != null && this.effectSprite.isFinished()) {
                    if (GameScene.player.state != 60) {
                        this.effectSprite.setAnimation(3, -1);
                        GameScene.setCursorPos(GameScene.tileToPixelX(240), GameScene.tileToPixelY(260));
                        GameScene.triggerSpecial();
                        setActionL(3);
                        break;
                    }
                    setActionL(2);
                    break;
                }
        }
        posFromTile();
    }

    public boolean isLocked() {
        return this.params[18] == 1;
    }

    public boolean isInteractive() {
        return this.state != 11 && this.state != 0 && this.state != 7 && this.state != 8;
    }

    public void startFollow() {
        layoutSpriteFrame((Sprite) this.target2, 5, 0, 0, null, 20);
    }

    public void computeScreenRect() {
        this.params[11] = 0;
        // start, apex and end points of the arc toward the target
        if (isLocked()) {
            this.params[12] = GameScene.pixelToTileX(this.posX);
            this.params[13] = GameScene.pixelToTileY(this.posY);
            this.params[14] = GameScene.pixelToTileX((this.target2.posX + this.posX) / 2);
            // The apex sits 80 units above the higher of the two actors, which is the smaller y,
            // and halfway between them in x.
            this.params[15] = GameScene.pixelToTileY(this.posY <= this.target2.posY ? this.posY : this.target2.posY) - 80;
            // The end point overshoots the target by 30 units on the far side, in the direction of
            // travel.
            int delta = this.posX > this.target2.posX ? -30 : 30;
            this.params[16] = delta + GameScene.pixelToTileX(this.target2.posX);
            this.params[17] = GameScene.pixelToTileY(this.target2.posY);
            return;
        }
        this.params[12] = MathUtil.toFixed(this.posX);
        this.params[13] = MathUtil.toFixed(this.posY);
        this.params[14] = MathUtil.toFixed((this.target2.posX + this.posX) / 2);
        this.params[15] = MathUtil.toFixed(this.posY <= this.target2.posY ? this.posY : this.target2.posY) - 80;
        int delta2 = this.posX > this.target2.posX ? -30 : 30;
        this.params[16] = delta2 + MathUtil.toFixed(this.target2.posX);
        this.params[17] = MathUtil.toFixed(this.target2.posY);
    }

    public int getMaxSpeed() {
        return 1536;
    }

    public void updateMovement2() {
        if (isBlocked() || updateEffect() || isBusy()) {
            return;
        }
        if (this.params[10] != 0 || this.state == 0) {
            this.target2 = GameScene.player;
            // An actor still able to interact is sent to state 11 when it is captured or when its
            // move mode is 1 and params[1] has run out.
            if (isInteractive() && ((getMoveMode() == 1 && this.params[1] <= 0) || checkCaptured())) {
                setActionM(11);
            }
            switch (this.state) {
                case 0:
                    if (this.params[4] > 0) {
                        this.effect = new ScriptRunner();
                        this.effect.start(ScriptRunner.findSlot(this.params[4]));
                        this.effect.resume();
                    }
                    // Setting the counter to its limit makes state 1 act on its first check
                    // instead of waiting a full cycle.
                    this.params[7] = this.params[8];
                    setActionM(1);
                    return;
                case 1:
                    if (++this.params[7] >= this.params[8]) {
                        if (!isLocked()) {
                            setActionM(3);
                            return;
                        } else if (touchesAt(0)) {
                            setActionM(7);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 2:
                    faceTarget(this.target2.posX, this.target2.posY);
                    if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
                        tryMoveTo(this.target2.posX, this.target2.posY, getMaxSpeed());
                        break;
                    }
                    clearPath();
                    setActionM(3);
                    break;
                case 3:
                    break;
                case 4:
                    if (this.anim.isFinished()) {
                        setActionM(5);
                        return;
                    }
                    return;
                case 5:
                    this.layer = this.target2.layer + 1;
                    this.target2.loadBoxes(1);
                    this.posX = this.target2.getBoxCenterX(1);
                    this.posY = this.target2.getBoxSize(1);
                    startFollow();
                    return;
                case 6:
                    if (this.anim.isFinished()) {
                        setActionM(7);
                        return;
                    }
                    return;
                case 7:
                    this.layer++;
                    if (++this.params[11] <= 12) {
                        // The step runs from 1 to 12 and is scaled to MathUtil.ringSteps, so step
                        // 12 lands on the end point of the three-point arc set up in
                        // computeScreenRect.
                        MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], (this.params[11] * MathUtil.ringSteps) / 12);
                        if (isLocked()) {
                            this.screenX = MathUtil.interpX;
                            this.screenY = MathUtil.interpY;
                            posFromTile();
                        } else {
                            this.posX = MathUtil.fromFixed(MathUtil.interpX);
                            this.posY = MathUtil.fromFixed(MathUtil.interpY);
                        }
                        // Overlap is only tested from step 8 on, so the hit can register only in
                        // the last part of the arc.
                        if (this.params[11] < 8) {
                            return;
                        }
                        this.target2.loadBoxes(0);
                        loadBoxes(0);
                        // On contact the jump turns into riding the target (state 8) and the layer
                        // raise made at the top of this step is undone.
                        if (GameScene.rectsIntersect(this.bounds, this.target2.bounds)) {
                            setActionM(8);
                            this.layer--;
                            return;
                        }
                        return;
                    }
                    // After all 12 steps without contact the actor returns to waiting with the
                    // delay counter cleared, and this step's layer increment is undone.
                    setActionM(1);
                    this.params[7] = 0;
                    this.layer--;
                    return;
                case 8:
                    this.layer = this.target2.layer + 1;
                    this.target2.loadBoxes(0);
                    this.posX = this.target2.getBoxCenterX(0) + this.target2.velX;
                    this.posY = this.target2.getBoxSize(0);
                    startFollow();
                    setActionM(9);
                    return;
                case 9:
                    this.layer++;
                    if (++this.params[11] <= 12) {
                        // Same 12-step arc as state 7 but with no contact check, so this path
                        // always runs its full length before going back to state 1.
                        MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], (this.params[11] * MathUtil.ringSteps) / 12);
                        if (isLocked()) {
                            this.screenX = MathUtil.interpX;
                            this.screenY = MathUtil.interpY;
                            posFromTile();
                            return;
                        }
                        this.posX = MathUtil.fromFixed(MathUtil.interpX);
                        this.posY = MathUtil.fromFixed(MathUtil.interpY);
                        return;
                    }
                    setActionM(1);
                    this.params[7] = 0;
                    this.layer--;
                    return;
                case 10:
                    tickWait();
                    if (this.anim.isFinished()) {
                        setActionM(1);
                        finishTurn();
                        return;
                    }
                    return;
                case 11:
                case 12:
                    if (activateActor(this.params[9], true)) {
                        this.params[9] = -1;
                    }
                    if (this.anim.isFinished()) {
                        this.layer = this.target2.layer - 1;
                        return;
                    }
                    return;
                default:
                    return;
            }
            faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
                setActionM(2);
            } else {
                int dist = GameScene.distanceBetween(this, this.target2);
                int dy = MathUtil.abs(this.target2.screenY - this.screenY);
                tryMoveTo(this.target2.posX, this.target2.posY, getMaxSpeed());
                // The jump starts only within 120 units in distance and 30 screen rows in height,
                // and only while the scene is idle.
                if (dist <= 120 && dy <= 30 && GameScene.isIdle()) {
                    setActionM(6);
                }
            }
        } else if (checkContact(4)) {
            this.params[10] = 1;
        }
    }

    // shifts the trail one slot back and stores the current position and animation at the end
    public void pushTrail() {
        // Slots are 4 ints each (x, y, state, frame) in a 20-int table, so five entries; copying
        // slot i+1 into slot i for i = 0..3 drops the oldest at index 0 and frees slot 4 (indices
        // 16..19) for the newest.
        for (int i = 0; i < 4; i++) {
            spawnTable[i * 4] = spawnTable[(i + 1) * 4];
            spawnTable[(i * 4) + 1] = spawnTable[((i + 1) * 4) + 1];
            spawnTable[(i * 4) + 2] = spawnTable[((i + 1) * 4) + 2];
            spawnTable[(i * 4) + 3] = spawnTable[((i + 1) * 4) + 3];
        }
        // The newest sample always lands in the last slot, so index 0 holds the position from four
        // pushes earlier once the table is full.
        spawnTable[16] = this.posX;
        spawnTable[17] = this.posY;
        spawnTable[18] = getState();
        spawnTable[19] = getFrame();
    }

    // fills every trail slot with the current position and animation
    public void fillTrail() {
        // Seeding all five slots with the same sample keeps a later reader of the oldest slot from
        // seeing stale or zero positions before four pushes have happened.
        for (int i = 0; i < 5; i++) {
            spawnTable[i * 4] = this.posX;
            spawnTable[(i * 4) + 1] = this.posY;
            spawnTable[(i * 4) + 2] = getState();
            spawnTable[(i * 4) + 3] = getFrame();
        }
    }

    public void clampToBounds() {
        if (!(this.state == 10 || GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin))) {
            int thr;
            int targetX;
            if (this.screenX <= 0) {
                targetX = GameScene.cameraBoundsMin[0] + 10240;
                thr = 25;
            } else {
                targetX = GameScene.cameraBoundsMin[2] - 10240;
                thr = 26;
            }
            if (assignTarget(thr, targetX, boxCenterY(GameScene.cameraBoundsMin))) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public boolean isIdleMode() {
        return this.params[20] == 0;
    }

    public boolean isAlertMode() {
        return this.params[20] == 1;
    }

    public boolean isFleeMode() {
        return this.params[20] == 2;
    }

    public boolean isVehicleState() {
        return this.state == 26 || this.state == 27;
    }

    public void followWaypoint() {
        // A non-negative params[23] is the id of the next waypoint; it is looked up once and kept
        // until it is reached.
        if (this.params[23] >= 0 && this.selectedEntry == null) {
            this.selectedEntry = Actor.findEntity(this.params[23]);
            this.params[13] = this.selectedEntry.maxHealth;
        }
        if (this.selectedEntry != null) {
            faceTarget(this.selectedEntry.x, this.selectedEntry.y);
            if (tryMoveTo(this.selectedEntry.x, this.selectedEntry.y, 1536)) {
                // params[24] holds the walking direction along the waypoint chain
                if (this.params[24] == 0) {
                    if (this.selectedEntry.targetX >= 0) {
                        this.params[23] = this.selectedEntry.targetX;
                    } else if (this.selectedEntry.targetY >= 0) {
                        this.params[24] = 1;
                        this.params[23] = this.selectedEntry.targetY;
                    }
                } else if (this.selectedEntry.targetY >= 0) {
                    this.params[23] = this.selectedEntry.targetY;
                } else if (this.selectedEntry.targetX >= 0) {
                    this.params[24] = 0;
                    this.params[23] = this.selectedEntry.targetX;
                }
                this.selectedEntry = null;
                setActionG(22);
            }
        }
    }

    public boolean canBeHit2() {
        if (updateEffect()) {
            return false;
        }
        if (!isBusy()) {
            // Hits are refused while the actor is busy, in phase six, or in any of the listed
            // entry, grab or vehicle states.
            return isPhaseSix() ? false : (this.state == 14 || this.state == 0 || this.state == 15 || this.state == 16 || this.state == 19 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 20 || this.state == 18 || this.state == 17) ? false : true;
        } else {
            return false;
        }
    }

    public boolean canMelee() {
        return !isPhaseFive();
    }

    public boolean isHeld() {
        return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
    }

    public void beginMelee() {
        // Presses at most 8 frames apart count as one combo chain; a longer gap restarts the count
        // at 0, and isComboReady fires when the count reaches exactly 4.
        if (MathUtil.frameTick - this.params[16] <= 8) {
            this.params[15]++;
        } else {
            this.params[15] = 0;
        }
        // The time stamp is stored after the comparison so the next press is measured against this
        // one.
        this.params[16] = MathUtil.frameTick;
    }

    public void endMelee() {
        this.params[15] = 0;
    }

    public boolean isComboReady() {
        // Uses == rather than >=, so a fifth chained press moves past 4 and the combo no longer
        // reads as ready until the chain restarts.
        return this.params[15] == 4;
    }

    public boolean canDash() {
        // A dash needs no carrier and params[3] equal to exactly 100, in addition to being
        // hittable and outside phases five and six.
        return (isPhaseFive() || isPhaseSix() || !canBeHit2() || this.carrier != null || this.params[3] != 100) ? false : true;
    }

    public void showBubble() {
        loadBoxes(2);
        if (!GameScene.isEmptyRect(this.attackBox) && touchesAt(1)) {
            // Type 0 launches an animated actor at an angle set by facing, by getHeight when
            // params[10] is 2, or toward the target in phase five; other types fire a projectile
            // at the target's raised position.
            if (this.params[9] == 0) {
                int angle = facingLeft() ? AngleConstants.angle180 : AngleConstants.angle0;
                if (this.params[10] == 2) {
                    angle = getHeight();
                } else if (isPhaseFive()) {
                    angle = this.posX > this.target2.posX ? AngleConstants.angle180 : AngleConstants.angle0;
                }
                GameScene.setBusy(true);
                GameScene.spawnAnimatedActor(21, angle, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
                return;
            }
            spawnProjectile(61, this.target2.posX, this.target2.posY + MathUtil.fromFixed(this.target2.heightOffset));
        }
    }
}
