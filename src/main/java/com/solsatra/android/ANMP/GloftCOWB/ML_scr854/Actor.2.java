/*
 * Runs per-frame behaviour for level objects: doors, scripted effects, hold zones, an off-screen
 * target marker and many trigger zones, each chosen by entries of params and by state. Almost
 * every branch tests one of this actor's rectangles (hitBox, hitBox2, bounds) against the player's
 * through GameScreen helpers, then writes player fields such as partner, state, position or
 * velocity. The player's partner field works as a shared claim: most zones take it only while it
 * is null and release it only while it still points at them, so one zone at a time holds the
 * player. Static fields hold shared buffers, flags and timers that the static reset helpers clear.
 * Many branches finish by calling markDead on this actor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    /**
     * Gates resetStatsA: scratchBuffer is zeroed only while this is true, and the reset clears it,
     * so a second call does nothing.
     */
    static boolean copyPathEnabled;
    /**
     * Gates resetStatsB the same way for savedBounds.
     */
    static boolean savedBoundsSet;
    /**
     * Lowered by decayCooldown each frame and never left below zero.
     */
    public static int cooldown;
    /**
     * Read by trigger mode 4 of runTriggerEvent: while it is non-zero, a waiting countdown is
     * armed.
     */
    static int effectTimer = 0;
    static int activeCount = 0;
    /**
     * Fixed capacity of 500 entries; activeCount says how many are in use, and flushBuffer passes
     * only that prefix length to fillShorts.
     */
    static short[] activeIndices = new short[500];
    static int[] scratchBuffer = new int[4];
    static int[] savedBounds = new int[4];
    int state;
    int groupId;
    /**
     * On the player, this is the zone actor that currently holds it. Zones test it against null
     * before claiming and against themselves before releasing.
     */
    Actor partner;
    /**
     * On the player, the linked actor carried while trigger mode 33 holds it; it is set together
     * with partner and cleared together with it.
     */
    Actor anchor;
    int kind;
    /**
     * Fixed-point positions, compared directly with rectangle edges. The shift by 8 used
     * throughout (as in the seekTarget centre) converts whole units to this scale.
     */
    int posX;
    int posY;
    int velX;
    int velY;
    int accel;
    /**
     * Screen-space coordinates. The sweep in updateState2 steps pixelX by 10 and copies it back to
     * posX/posY with syncPositionFromGrid.
     */
    int pixelX;
    int pixelY;
    int flags;
    /**
     * Per-actor configuration. params[0] picks the behaviour in handleDoorEnter and updateState2,
     * and through keyCodes in dispatchAction. params[2] picks the trigger mode in runTriggerEvent,
     * and params[14] is the id of a linked entity. Several slots (4, 5, 7, 8) also serve as
     * runtime counters.
     */
    int[] params;
    int layer;
    Sprite2 sprite2;
    /**
     * Rectangles laid out as left, top, right, bottom: the code takes (r[0] + r[2]) >> 1 as the
     * horizontal middle and r[2] - r[0] as the width. updateBounds(0) and updateBounds(1) refresh
     * bounds and hitBox2 before contact tests.
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];

    /**
     * Pairs params[3] with the player's facing: 1 and 3 need the player flipped, 0 and 2 need it
     * unflipped. Any other value never matches, so such a door cannot be entered.
     */
    private boolean matchesFacing() {
        return (((this.params[3] == 1) || (this.params[3] == 3)) && GameScreen.player.isFlipped())
                || (((this.params[3] == 0) || (this.params[3] == 2)) && !GameScreen.player.isFlipped());
    }

    /**
     * Only params[0] values 0 and 3 react. The player must be in state 1 or 2, its position must
     * lie inside hitBox and its facing must match. Both values start scroll 27, but only value 0
     * moves the player through the door.
     */
    private void handleDoorEnter() {
        switch (this.params[0]) {
            case 3:
            case 0:
                if ((GameScreen.player.state == 2) || (GameScreen.player.state == 1)) {
                    if ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox)) && (matchesFacing())) {
                        GameScreen.startScroll(27);
                        // The door target is looked up by the id in params[4], and the player
                        // enters state 31. Direction: params[3] 1 gives 2, 0 gives 4, and 2 or 3
                        // gives 1.
                        if (this.params[0] == 0) {
                            GameScreen.player.doorTarget = findEntityById(this.params[4]);
                            GameScreen.player.setState(31);
                            if (this.params[3] == 1) {
                                GameScreen.player.doorDirection = 2;
                            } else if (this.params[3] == 0) {
                                GameScreen.player.doorDirection = 4;
                            } else if ((this.params[3] == 2) || (this.params[3] == 3)) {
                                GameScreen.player.doorDirection = 1;
                                // Centres the player on the door. Addition binds tighter than the
                                // shift, so this is (left + right) >> 1; with edges 1000 and 3000
                                // the player ends at 2000.
                                GameScreen.player.posX = (this.hitBox[0] + this.hitBox[2] >> 1);
                            }
                            // Restarts the door timer so each entry runs from its start.
                            GameScreen.player.doorTimer = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scripted effects selected by params[0]. Types 12 and 24 advance this.state as their
     * animations finish, and type 34 branches on the current animation frame instead of on state.
     */
    private void updateState2() {
        switch (this.params[0]) {
            case 12:
                switch (this.state) {
                    case 0:
                        if (this.sprite2.isAnimationDone()) {
                            this.state = 1;
                            playAnimation(1, 1);
                        }
                        break;
                    case 1:
                        // The effect stays alive only while its hitBox still overlaps blockMask
                        // and the animation is still running. Leaving the mask or finishing the
                        // animation removes it.
                        if (GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask) && !this.sprite2.isAnimationDone()) {
                            break;
                        }
                        markDead();
                        break;
                    default:
                        break;
                }
                break;
            // Timed effect. State 0 only sets flag 48 and restarts animation 0; this method never
            // moves it to state 1. State 1 waits for the animation, then turns on setBonus2 and
            // stores 51 in params[5] as the alpha step used in state 2.
            case 24:
                switch (this.state) {
                    case 0:
                        setFlag(48);
                        playAnimation(0, 1);
                        break;
                    case 1:
                        if (this.sprite2.isAnimationDone()) {
                            this.state = 2;
                            setBonus2(true);
                            playAnimation(1, 1);
                            this.params[5] = 51;
                        }
                        break;
                    // Active phase: starts scroll 11 on every 16th frame, moves, queues the
                    // delayed action, pulses the background and hurts the player on contact. State
                    // 3 then sends the effect back to state 0.
                    case 2:
                        if (MathUtil.frameCount % 16 == 0) {
                            GameScreen.startScroll(11);
                        }

                        updateMotion();

                        GameScreen.queueDelayedAction(2, 4, 2);

                        // Pulse the background alpha up and down.
                        GameScreen.bgAlpha += this.params[5];
                        // Starting from 0 with step 51, alpha runs 51, 102, 153, 204, 255. At 255
                        // the step flips sign, so the next frames count back down.
                        if (GameScreen.bgAlpha >= 255) {
                            this.params[5] = (-this.params[5]);
                        } else if (GameScreen.bgAlpha <= 0) {
                            GameScreen.bgAlpha = 0;
                        }

                        if (this.sprite2.isAnimationDone()) {
                            this.state = 3;
                        }

                        updateBounds(0);
                        GameScreen.player.updateBounds(0);

                        // Empty bounds mean no active hit area on this frame, so no damage is
                        // dealt. Otherwise the player is charged the price for entry 29.
                        if ((GameScreen.isRectEmpty(this.bounds)) || (!GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds))) break;
                        interact(GameScreen.player, getPrice(29), 0, 0, 0, 29);
                        break;
                    case 3:
                        this.state = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Both hitBox2 rectangles are refreshed first, because every frame branch below tests
            // them.
            case 34:
                GameScreen.player.updateBounds(1);
                updateBounds(1);

                switch (getCurrentFrame()) {
                    // Frame 4 is the warning step: overlapping the player, or any actor of kind
                    // 27, 30 or 31 from another group, switches to animation 54.
                    case 4:
                        if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2)) {
                            playAnimation(54, 1);
                        } else {
                            for (int i = 0; i < GameScreen.specialCount; i++) {
                                Actor localActor = GameScreen.extraSprites[i];

                                // Skips actors of this effect's own group and every kind except
                                // 27, 30 and 31, so only those kinds can set it off.
                                if ((this.groupId == localActor.groupId) || ((localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 27)))
                                    continue;
                                localActor.updateBounds(1);

                                if (!GameScreen.rectsOverlap(this.hitBox2, localActor.hitBox2))
                                    continue;
                                playAnimation(54, 1);
                            }
                        }
                        break;
                    // Frame 5 is the hit step: the player takes interact 27 and counter 16. If the
                    // player is missed, every matching actor in range takes interact instead.
                    case 5:
                        if (GameScreen.rectsOverlap(this.hitBox2, GameScreen.player.hitBox2)) {
                            interact(GameScreen.player, 27, 1, 0, 0, 31);
                            GameScreen.player.setCounter(16);
                        } else {
                            for (int i = 0; i < GameScreen.specialCount; i++) {
                                Actor localActor = GameScreen.extraSprites[i];

                                if ((this.groupId == localActor.groupId) || ((localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 27)))
                                    continue;
                                localActor.updateBounds(1);

                                if (!GameScreen.rectsOverlap(this.hitBox2, localActor.hitBox2))
                                    continue;
                                localActor.interact(localActor, 27, 5, 0, 0, 31);
                            }
                        }
                        break;
                    // Frames 53 and 54 hand over to animations 4 and 5 once they finish, with -1
                    // as the second argument where the one-shot steps pass 1.
                    case 53:
                        if (this.sprite2.isAnimationDone()) {
                            playAnimation(4, -1);
                        }
                        break;
                    case 54:
                        if (this.sprite2.isAnimationDone()) {
                            playAnimation(5, -1);
                        }
                        break;
                    // Frame 59 starts a rightward sweep from pixelX 0. Frame 60 then moves it 10
                    // per frame.
                    case 59:
                        this.pixelX = 0;
                        playAnimation(60, -1);
                        syncPositionFromGrid();
                        break;
                    case 60:
                        this.pixelX += 10;
                        syncPositionFromGrid();

                        // Because of short-circuit evaluation, consumeFlag16384 is called only
                        // when hitsAttacker is false, so the flag is used up only on frames
                        // without a direct hit.
                        if ((containsTile(4)) && ((hitsAttacker()) || (consumeFlag16384()))) {
                            spawnMarker(true);
                        }

                        // From 0, the sweep needs 94 frames: after 93 frames pixelX is 930, and
                        // after 94 it is 940, which reaches 934 and removes the actor.
                        if (this.pixelX < 934) break;
                        markDead();
                        break;
                    // Mirror of frames 59 and 60, moving left from 854. At 10 per frame it passes
                    // -80 after 94 frames, at -86.
                    case 61:
                        this.pixelX = 854;
                        playAnimation(62, -1);
                        syncPositionFromGrid();
                        break;
                    case 62:
                        this.pixelX -= 10;
                        syncPositionFromGrid();

                        if ((containsTile(4)) && ((hitsAttacker()) || (consumeFlag16384()))) {
                            spawnMarker(true);
                        }

                        if (this.pixelX > -80) break;
                        markDead();
                        break;
                    // Plays 109, 110 and 111 in turn, each once it finishes. The end of 111 spawns
                    // effect 15 at the actor's position and removes the actor.
                    case 109:
                    case 110:
                    case 111:
                        if (!this.sprite2.isAnimationDone()) break;
                        if (getCurrentFrame() == 111) {
                            GameScreen.spawnEffect(this.posX, this.posY, -1, true, true, false, 15);
                            markDead();
                        } else {
                            playAnimation(getCurrentFrame() + 1, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hold zone. The player is claimed while its position is inside bounds, pinned to the zone's
     * vertical middle, and released once it leaves. The zone itself then moves by its own
     * velocity.
     */
    private void updateHold() {
        updateBounds(0);

        // Claiming sets state 35 and camera state 3 and zeroes the player's velocity, so it enters
        // the hold standing still.
        if ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) && (GameScreen.player.partner == null)) {
            GameScreen.player.partner = this;
            GameScreen.player.setState(35);

            GameScreen.setCameraState(3);

            GameScreen.player.velX = 0;
            GameScreen.player.velY = 0;
        } else if ((!GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) && (GameScreen.player.partner == this)) {
            GameScreen.player.partner = null;
        }

        if ((GameScreen.player.partner != null) && (GameScreen.player.partner == this)) {
            GameScreen.player.posY = (this.bounds[1] + this.bounds[3] >> 1);
        }

        // With both velocity parts non-zero, params[4] and params[5] are set to 1. Trigger mode 6
        // of runTriggerEvent zeroes them again on a kind-23 partner.
        if ((this.velX != 0) && (this.velY != 0)) {
            this.params[4] = 1;
            this.params[5] = 1;
        }

        applyVelocity();
    }

    /**
     * Off-screen marker. State 0 follows a target and, while the target is outside blockMask,
     * draws an arrow where the line from the screen centre leaves an inset rectangle. State 2
     * waits while the target is visible, and state 1 removes the marker.
     */
    private void seekTarget() {
        switch (this.state) {
            case 0: {
                if (this.params[1] > 0) {
                    // The found target is cached in the static GameScreen.glowSprite and reused by
                    // every marker, so only the first lookup uses params[1]. A missing target
                    // sends the marker to state 1.
                    if (GameScreen.glowSprite == null) {
                        GameScreen.glowSprite = GameScreen.findEntityById(this.params[1]);
                    }
                    if (GameScreen.glowSprite == null) {
                        this.state = 1;
                        break;
                    }
                    this.posX = GameScreen.glowSprite.posX;
                    this.posY = GameScreen.glowSprite.posY;
                    if (GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask)) {
                        this.state = 2;
                        break;
                    }
                } else if (GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask)) {
                    this.state = 1;
                    break;
                }

                // Screen centre in fixed point; the marker points from here toward the target.
                int centerX = GameScreen.cameraX2 + 427 << 8;
                int centerY = GameScreen.cameraY + 240 << 8;

                // The angle is bucketed into sectors by adding Positions.offset23 and dividing by
                // Positions.offset45.
                int sector = (MathUtil.angle(this.posX - centerX, this.posY - centerY) + Positions.offset23) / Positions.offset45;
                int dist = GameScreen.distance(centerX, centerY, this.posX, this.posY) / 854;

                // The distance is measured in steps of 854: more than 2 steps gives range 0, 1 or
                // 2 steps give 1, and less than 1 step gives 2.
                int range = dist > 2 ? 0 : dist >= 1 && dist <= 2 ? 1 : 2;

                // Animation id = 52 + sector % 9 + range * 9. For example, sector 3 gives 55 far
                // away, 64 at one or two steps and 73 when closer.
                this.params[2] = (52 + sector % 9 + range * 9);

                // The clip rectangle is blockMask shrunk by 7680 on every side, which is why 15360
                // comes off both the width and the height.
                int clipX = GameScreen.blockMask[0] + 7680;
                int clipY = GameScreen.blockMask[1] + 7680;
                int clipW = GameScreen.blockMask[2] - GameScreen.blockMask[0] - 15360;
                int clipH = GameScreen.blockMask[3] - GameScreen.blockMask[1] - 15360;

                // Place the marker where the line to the target leaves the visible area.
                if (MathUtil.clipLineToRect(centerX, centerY, this.posX, this.posY, clipX, clipY, clipW, clipH) != 0) {
                    // Along each axis, the marker takes the clip point that lies on the target's
                    // side of the centre. If neither clip point does, that coordinate is set to 0.
                    if (centerX > this.posX) {
                        if (MathUtil.clipPoints[0][0] < centerX) {
                            centerX = MathUtil.clipPoints[0][0];
                        } else if (MathUtil.clipPoints[1][0] < centerX) {
                            centerX = MathUtil.clipPoints[1][0];
                        } else {
                            centerX = 0;
                        }
                    } else if (centerX < this.posX) {
                        if (MathUtil.clipPoints[0][0] > centerX) {
                            centerX = MathUtil.clipPoints[0][0];
                        } else if (MathUtil.clipPoints[1][0] > centerX) {
                            centerX = MathUtil.clipPoints[1][0];
                        } else {
                            centerX = 0;
                        }
                    }
                    if (centerY > this.posY) {
                        if (MathUtil.clipPoints[0][1] < centerY) {
                            centerY = MathUtil.clipPoints[0][1];
                        } else if (MathUtil.clipPoints[1][1] < centerY) {
                            centerY = MathUtil.clipPoints[1][1];
                        } else {
                            centerY = 0;
                        }
                    } else if (centerY < this.posY) {
                        if (MathUtil.clipPoints[0][1] > centerY) {
                            centerY = MathUtil.clipPoints[0][1];
                        } else if (MathUtil.clipPoints[1][1] > centerY) {
                            centerY = MathUtil.clipPoints[1][1];
                        } else {
                            centerY = 0;
                        }
                    }
                } else {
                    // Without an intersection, the marker falls back to 0, 0.
                    centerY = 0;
                    centerX = 0;
                }
                // centerX and centerY now hold the marker position. They are converted to screen
                // coordinates with toTileX and toTileY.
                this.pixelX = GameScreen.toTileX(centerX);
                this.pixelY = GameScreen.toTileY(centerY);

                playAnimation(this.params[2], -1);
                break;
            }
            case 1:
                markDead();
                break;
            // Only reached through the target branch of state 0. Once the target leaves blockMask,
            // the marker returns to state 0 to be redrawn.
            case 2:
                if (this.params[1] > 0) {
                    if (GameScreen.glowSprite == null) {
                        GameScreen.glowSprite = GameScreen.findEntityById(this.params[1]);
                    }
                    if (GameScreen.glowSprite == null) {
                        this.state = 1;
                        break;
                    }
                    this.posX = GameScreen.glowSprite.posX;
                    this.posY = GameScreen.glowSprite.posY;
                    if (!GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask))
                        this.state = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes savedBounds only when savedBoundsSet is true, then clears the flag, so calling it
     * again does nothing.
     */
    static void resetStatsB() {
        if (savedBoundsSet) {
            savedBounds[0] = (savedBounds[1] = savedBounds[2] = savedBounds[3] = 0);
            savedBoundsSet = false;
        }
    }

    /**
     * Same pattern for scratchBuffer, guarded by copyPathEnabled.
     */
    static void resetStatsA() {
        if (copyPathEnabled) {
            scratchBuffer[0] = (scratchBuffer[1] = scratchBuffer[2] = scratchBuffer[3] = 0);
            copyPathEnabled = false;
        }
    }

    /**
     * Zeroes all 500 entries as well as the count. resetBufferCount below resets only the count
     * and leaves the old contents in place.
     */
    static void clearBuffer() {
        for (int i = 0; i < activeIndices.length; i++) {
            activeIndices[i] = 0;
        }

        activeCount = 0;
    }

    static void resetBufferCount() {
        activeCount = 0;
    }

    /**
     * Hands fillShorts the buffer with the count in use, so only the filled prefix is involved.
     */
    static void flushBuffer() {
        fillShorts(activeIndices, activeCount);
    }

    /**
     * params[0] does not choose the behaviour directly: it is an index into GameScreen.keyCodes,
     * and the code found there picks the updater.
     */
    private void dispatchAction() {
        switch (GameScreen.keyCodes[this.params[0]]) {
            case 41:
                updateDoor();
                break;
            case 38:
                updatePlayerAction();
                break;
            case 39:
                updateChase();
                break;
            case 34:
                updateSwitch();
                break;
            case 22:
                updateIdle();
                break;
            // Code 24 adds a contact hit on animation frame 36 only, charged at the price for
            // entry 29, and then runs the normal switch update as well.
            case 24:
                if (getCurrentFrame() == 36) {
                    updateBounds(0);
                    GameScreen.player.updateBounds(0);

                    if ((!GameScreen.isRectEmpty(this.bounds)) && (GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds)))
                        interact(GameScreen.player, getPrice(29), 1, 0, 0, 29);
                }
                updateSwitch();
                break;
            case 3:
                updateGuard();
                break;
            default:
                break;
        }
    }

    /**
     * Derives X from the tick of sprite cycle 4 and from params[3], not from a random source. The
     * modulo keeps the offset within 0 to cycle minus 1.
     */
    private void pickRandomX() {
        int cycle = Sprite2.getCycleLength(4);

        int tick = Sprite2.getCycleTick(4) % cycle;

        int cameraX = GameScreen.cameraX2;

        // Addition binds tighter than the shift, so the whole camera-plus-offset sum is scaled.
        // With cycle 100, tick 30 and params[3] 10, the offset is (10 - 30 + 100) % 100 = 80.
        // Adding cycle keeps the result non-negative for any params[3] of 0 or more, because tick
        // is always below cycle.
        this.posX = (cameraX + (this.params[3] - tick + cycle) % cycle << 8);
    }

    /**
     * Subtracts the frame time, so the cooldown runs in time units, not frames. It is clamped at 0
     * and never goes negative.
     */
    public static void decayCooldown() {
        cooldown -= MathUtil.frameTime;
        if (cooldown < 0) {
            cooldown = 0;
        }
    }

    /**
     * Trigger zones selected by params[2]. Most test the player's hitBox or hitBox2 against this
     * hitBox once per frame. One-shot triggers call markDead after firing; claim triggers set and
     * release player.partner.
     */
    private void runTriggerEvent() {
        switch (this.params[2]) {
            case 5:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) {
                    GameScreen.player.gotFlag = true;
                    // Sets bit params[9] in both flag masks. Java masks int shift counts to 0 to
                    // 31, so params[9] must lie in that range to hit a distinct bit.
                    GameScreen.flagsPressed |= 1 << this.params[9];
                    GameScreen.flagsHeld |= 1 << this.params[9];

                    markDead();
                }
                break;
            // Countdown. While params[8] differs from params[7], params[8] drops by one per frame,
            // and at 0 or below the normal game starts. While they are equal it waits; a non-zero
            // effectTimer raises params[7] so they differ. Example: both at 30, the timer fires,
            // params[7] becomes 31, and 30 frames later params[8] reaches 0.
            case 4:
                if (this.params[8] != this.params[7]) {
                    this.params[8] -= 1;

                    if (this.params[8] > 0) break;
                    GameScreen.startNormalGame();

                    markDead();
                    break;
                }

                if (effectTimer == 0) break;
                this.params[7] += 1;
                break;
            // Slope zone. It is claimed when the player is inside bounds or hitBox2 with no
            // partner, and while claimed the player's Y follows the hitBox diagonal.
            case 2:
                if ((GameScreen.player.partner == null) && ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) || (GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox2)))) {
                    GameScreen.player.partner = this;

                    int width = this.hitBox[2] - this.hitBox[0];
                    int height = this.hitBox[3] - this.hitBox[1];

                    // params[3] 0 measures the angle with a downward height; other values use the
                    // negated height.
                    if (this.params[3] == 0) {
                        this.params[4] = MathUtil.angle(width, height);
                    } else {
                        height = this.hitBox[1] - this.hitBox[3];
                        this.params[4] = MathUtil.angle(width, height);
                    }

                    // Run and rise are taken in whole units. hitBox must be at least 256 wide so
                    // that run is non-zero for the division below.
                    int run = MathUtil.abs(width >> 8);
                    int rise = MathUtil.abs(height >> 8);

                    // Keep the player on the slope line.
                    if (this.params[3] == 1) {
                        // For params[3] 1, the line rises from bottom-left. Example: left 0, top
                        // 0, right 25600, bottom 12800 gives run 100 and rise 50; a player at X
                        // 5120 gets Y = 12800 - 50 * 5120 / 100 = 10240.
                        GameScreen.player.posY = (this.hitBox[3] - rise * (GameScreen.player.posX - this.hitBox[0]) / run);
                    } else {
                        GameScreen.player.posY = (this.hitBox[1] + rise * (GameScreen.player.posX - this.hitBox[0]) / run);
                    }

                    // params[13] 20 means the player's layer is left unchanged; release restores
                    // layer 20.
                    if (this.params[13] != 20) {
                        GameScreen.player.layer = this.params[13];
                    }
                } else if ((GameScreen.player.partner == this) && (!GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox))) {
                    GameScreen.player.partner = null;
                    GameScreen.player.layer = 20;
                }
                break;
            // Claim sets player state 39 and release sets state 40, both tested on hitBox2.
            case 10:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;

                    GameScreen.player.setState(39);
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox))) {
                    GameScreen.player.partner = null;

                    GameScreen.player.setState(40);
                }
                break;
            // On contact, resets GameScreen.exitSprite to state 0, clears its flag 48 and places
            // it at screen X -80 on the player's row, then removes this trigger.
            case 24:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    if (GameScreen.exitSprite != null) {
                        GameScreen.exitSprite.state = 0;
                        GameScreen.exitSprite.clearFlag(48);

                        // toPixelX turns the screen position -80 into a fixed-point X.
                        GameScreen.exitSprite.posX = GameScreen.toPixelX(-80);
                        GameScreen.exitSprite.posY = GameScreen.player.posY;
                    }

                    markDead();
                }
                break;
            // Fires only while the player is in state 72 or 62. The trigger is removed even when
            // no linked entity is found.
            case 25: {
                if ((GameScreen.player.state != 72) && (GameScreen.player.state != 62)) break;
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                Actor localActor = GameScreen.findEntityById(this.params[14]);

                if (localActor != null) {
                    localActor.refreshState();
                }

                markDead();
                break;
            }
            // params[3] sets the requirement: 0 any contact, 1 no partner, 2 attacking, 3 sliding,
            // 4 in the air, 5 guarding. This trigger is removed only when the linked entity
            // exists, so a missing link leaves it armed.
            case 18:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (((this.params[3] == 0) || ((this.params[3] == 1) && (GameScreen.player.partner == null)) || ((this.params[3] == 2) && (GameScreen.player.isInAttack())) || ((this.params[3] == 5) && (GameScreen.player.isGuarding())) || ((this.params[3] == 3) && (GameScreen.player.isSliding())) || ((this.params[3] == 4) && (GameScreen.player.isInAir()))))) {
                    Actor localActor = GameScreen.findEntityById(this.params[14]);

                    if (localActor != null) {
                        localActor.refreshState();
                        markDead();
                    }
                }
                break;
            // Hazard. The player state must not already be 27, which stops the hit from repeating.
            case 19:
                if (GameScreen.player.state != 27 && GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    // Mode 5 hits a player who is not guarding, unless the state is one of the
                    // listed exempt states (33, 34, 45, 46, 53, 54).
                    if (this.params[3] == 5 && !GameScreen.player.isGuarding() && GameScreen.player.state != 46 && GameScreen.player.state != 45
                            && GameScreen.player.state != 34 && GameScreen.player.state != 33 && GameScreen.player.state != 53 && GameScreen.player.state != 54) {
                        GameScreen.player.setState(27);
                        markDead();
                        break;
                    }
                    // Negated form of the mode check used by mode 18: it leaves without a hit when
                    // none of modes 0 to 4 applies. A guarding player in mode 5 also leaves here.
                    if (this.params[3] != 0 && (this.params[3] != 1 || GameScreen.player.partner != null) && (this.params[3] != 2 || !GameScreen.player.isInAttack())
                            && (this.params[3] != 3 || !GameScreen.player.isSliding()) && (this.params[3] != 4 || !GameScreen.player.isInAir())) {
                        break;
                    }
                    GameScreen.player.setState(27);
                    markDead();
                }
                break;
            // Carry zone. Claiming needs the linked entity to exist, and only then are partner and
            // anchor set together with state 14.
            case 33:
                if ((GameScreen.rectsIntersect(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    Actor localActor = GameScreen.findEntityById(this.params[14]);
                    if (localActor != null) {
                        // Shifts the linked entity by 5120 to the left when the player is flipped
                        // and to the right otherwise.
                        localActor.posX += (GameScreen.player.isFlipped() ? -5120 : 5120);

                        GameScreen.player.anchor = localActor;
                        GameScreen.player.partner = this;

                        GameScreen.player.setState(14);
                    }
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsIntersect(GameScreen.player.hitBox, this.hitBox))) {
                    GameScreen.player.anchor.setPosition(GameScreen.player.posX, GameScreen.player.posY, false);

                    GameScreen.player.partner = null;
                    GameScreen.player.anchor = null;

                    GameScreen.player.setState(17);
                }
                break;
            // Ladder. The claim is taken on hitBox2 contact, but climbing starts only once hitBox
            // overlaps as well.
            case 7:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;
                }
                // While hitBox overlaps, this runs every frame: it re-centres the player, sets
                // state 34 and camera 5, stores the ladder ends in screen Y, and zeroes horizontal
                // speed and acceleration.
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) && (GameScreen.player.partner == this)) {
                    GameScreen.player.posX = (this.hitBox[2] + this.hitBox[0] >> 1);

                    GameScreen.player.setState(34);

                    GameScreen.setCameraState(5);

                    GameScreen.player.climbing = true;
                    GameScreen.player.climbTop = GameScreen.toTileY(this.hitBox[1]);
                    GameScreen.player.climbBottom = GameScreen.toTileY(this.hitBox[3]);

                    GameScreen.player.velX = 0;
                    GameScreen.player.accel = 0;
                    break;
                }
                // Leaving the ladder clears the climb flag and both ends before releasing the
                // claim.
                if ((GameScreen.player.partner != null) && (GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox))) {
                    GameScreen.player.climbing = false;

                    GameScreen.player.climbTop = 0;
                    GameScreen.player.climbBottom = 0;

                    GameScreen.player.partner = null;
                }
                break;
            // Needs a current partner, whatever its kind. params[5] and params[6] become the
            // scroll speed and, shifted by 8, the partner's fixed-point velocity; for example, 3
            // gives 768.
            case 3:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) || (GameScreen.player.partner == null)) break;
                GameScreen.scrollX = this.params[5];
                GameScreen.scrollY = this.params[6];

                GameScreen.player.partner.velX = this.params[5];
                GameScreen.player.partner.velX <<= 8;

                GameScreen.player.partner.velY = this.params[6];
                GameScreen.player.partner.velY <<= 8;
                break;
            // Same as mode 3, but only for a kind-23 partner, and it leaves the scroll alone.
            case 6:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) || (GameScreen.player.partner == null)) break;
                if (GameScreen.player.partner.kind != 23) {
                    break;
                }
                GameScreen.player.partner.velX = this.params[5];
                GameScreen.player.partner.velX <<= 8;

                GameScreen.player.partner.velY = this.params[6];
                GameScreen.player.partner.velY <<= 8;

                // A zero velocity here also clears the movement marker that updateHold sets on the
                // partner: params[10] 1 clears params[4], and 3 clears params[5].
                if ((GameScreen.player.partner.velX != 0) || (GameScreen.player.partner.velY != 0)) break;
                if (this.params[10] == 1) {
                    GameScreen.player.partner.params[4] = 0;
                    break;
                }
                if (this.params[10] != 3) {
                    break;
                }
                GameScreen.player.partner.params[5] = 0;
                break;
            // Runs only while the player moves. params[11] is advanced by this actor's own velX,
            // not the player's.
            case 8:
                if (GameScreen.player.velX != 0) {
                    int minX = this.hitBox[0] >> 8;
                    int maxX = (this.hitBox[2] >> 8) - 854;

                    // Half the velocity in whole units: a velX of 1024 adds 2.
                    this.params[11] += (this.velX >> 8 >> 1);

                    // Keeps params[11] between the hitBox left edge and its right edge minus 854,
                    // both in whole units.
                    this.params[11] = GameScreen.clamp(this.params[11], minX, maxX);
                }
                break;
            // Marks a climb zone on the player for as long as hitBox2 overlaps and this zone holds
            // the claim.
            case 9:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;

                    GameScreen.player.inClimbZone = true;
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox))) {
                    GameScreen.player.partner = null;

                    GameScreen.player.inClimbZone = false;
                }
                break;
            // One-shot transition: player state 79, startTransition with params 8, 9 and 14, then
            // the trigger is removed.
            case 0:
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                GameScreen.player.setState(79);

                Hero.startTransition(this.params[8], this.params[9], this.params[14]);

                markDead();
                break;
            // Damage area. The hit and the screen flash repeat on every overlapping frame.
            case 14:
                if (GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox2)) {
                    interact(GameScreen.player, 40, 0, 0, 0, -1);

                    // The hurt timer is set to 16 only when it has run out, so staying in the area
                    // does not keep restarting it.
                    if (GameScreen.player.hurtTimer < 1) {
                        GameScreen.player.hurtTimer = 16;
                    }
                    GameScreen.flashScreen(8, 85, 90, 0, 0, 854, 480);
                }
                break;
            // One-shot warp: player state 80, layout 3 at the player's screen position, startWarp
            // with params 8, 14 and 5, then the trigger is removed.
            case 32:
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                GameScreen.player.setState(80);

                GameScreen.setLayout(3, GameScreen.toTileX(GameScreen.player.posX), GameScreen.toTileY(GameScreen.player.posY));

                Hero.startWarp(this.params[8], this.params[14], this.params[5]);

                markDead();
                break;
            // Only claims the player; nothing in this method releases that claim.
            case 35:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) || (GameScreen.player.partner != null)) break;
                GameScreen.player.partner = this;
                break;
            // Adds one bit to the linked entity's params[4]: params[10] 1 to 4 map to bits 1, 2, 4
            // and 8, and other values change nothing. Repeated contact sets the same bit again.
            case 31: {
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    break;
                }
                Actor localActor = GameScreen.findEntityById(this.params[14]);

                if (this.params[10] == 1) {
                    localActor.params[4] |= 1;
                } else if (this.params[10] == 2) {
                    localActor.params[4] |= 2;
                } else if (this.params[10] == 3) {
                    localActor.params[4] |= 4;
                } else if (this.params[10] == 4) {
                    localActor.params[4] |= 8;
                }
                break;
            }
            // Attaches the linked entity to the player and removes this trigger.
            case 28:
            case 30: {
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                Actor localActor = GameScreen.findEntityById(this.params[14]);
                GameScreen.player.attachActor(localActor);

                markDead();
                break;
            }
            // Records the first eligible actor as GameScreen.lastSprite. It stays recorded while
            // lastSprite is non-null, and actors with flag 0x8000 or 0x20 set are passed over.
            case 16:
                if ((GameScreen.lastSprite != null) || ((this.flags & 0x8000) != 0) || ((this.flags & 0x20) != 0) || (!GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox))) break;
                GameScreen.lastSprite = this;
                break;
            // Link point. It acts only when lastSprite's params[14] equals this actor's groupId
            // and the player's hitBox overlaps.
            case 17: {
                if ((GameScreen.lastSprite == null) || (GameScreen.lastSprite.params[14] != this.groupId))
                    break;
                int targetX = GameScreen.lastSprite.hitBox[0];
                int sourceX = this.hitBox[0];

                // The move is skipped when the camera lies left of the player's next X at this
                // source point, in whole units.
                if ((!GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox)) || (GameScreen.cameraX2 < MathUtil.fromFixed(GameScreen.player.velX + sourceX))) {
                    break;
                }

                // Move the camera, the player and the affected actors from this point to the linked one.
                GameScreen.cameraX2 -= MathUtil.fromFixed(GameScreen.player.velX + sourceX);
                GameScreen.cameraX2 += MathUtil.fromFixed(targetX);

                GameScreen.cameraFocusX = GameScreen.cameraX2;

                GameScreen.player.posX -= sourceX;
                GameScreen.player.posX += targetX;

                // Every listed actor moves by the same targetX - sourceX as the player, so
                // relative positions stay the same across the jump.
                for (int i = 0; i < GameScreen.actorCount; i++) {
                    Actor localActor = GameScreen.actors[i];

                    // Actors that move: kind 4 only when its keyCodes entry is 3, plus kinds 1, 2,
                    // 7, 11, 19, 27, 30, 31 and 33. Null slots are skipped.
                    if ((localActor == null) || ((localActor.kind != 4) || (GameScreen.keyCodes[localActor.params[0]] != 3)) && (localActor.kind != 7) && (localActor.kind != 27) && (localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 33) && (localActor.kind != 1) && (localActor.kind != 11) && (localActor.kind != 19) && (localActor.kind != 2))
                        continue;
                    localActor.posX -= sourceX;
                    localActor.posX += targetX;
                }

                GameScreen.updateCamera2();
                break;
            }
            // One-shot switches of GameScreen trigger settings. params[3] 1 passes true, and mode
            // 21 also passes params[5].
            case 21:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.applyTriggerToggle(this.params[3] == 1, this.params[5]);
                    markDead();
                }
                break;
            case 22:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.applyTriggerMode(this.params[3] == 1);
                    markDead();
                }
                break;
            // Spawner. The decrement sits after && in the condition, so the countdown runs only on
            // frames with contact. It then reloads from params[7]; with 30, one entity spawns
            // every 30 frames of contact.
            case 23:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && --this.params[8] <= 0) {
                    this.params[8] = this.params[7];
                    // The spawn lands ahead of the player's facing: randomRange(-5, 0) when
                    // flipped, randomRange(0, 5) otherwise. That value times 40 is converted with
                    // toFixed, and the vertical offset is zero.
                    int offset = GameScreen.player.isFlipped() ? GameScreen.randomRange(-5, 0) : GameScreen.randomRange(0, 5);
                    int playerX = GameScreen.player.posX;
                    spawnActor(MathUtil.toFixed(offset * 40) + playerX, GameScreen.player.posY + MathUtil.toFixed(0 * 40), GameScreen.entityTypeFor(41), 0);
                }
                break;
            // params[3] 1 applies params[5] as the value and params[7] as the delay; anything else
            // resets the trigger values. The trigger is then removed.
            case 26:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    if (this.params[3] == 1) {
                        GameScreen.applyTriggerValue(this.params[5]);
                        GameScreen.applyTriggerDelay(this.params[7]);
                    } else {
                        GameScreen.resetTriggerValues();
                    }
                    markDead();
                }
                break;
            // Removes itself on contact and changes nothing else.
            case 27:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    markDead();
                }
                break;
            // One-shot: puts the player in state 69 and removes the trigger.
            case 29:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.player.setState(69);
                    markDead();
                }
                break;
            // Claim sets player state 83. Release happens once hitBox no longer overlaps and puts
            // the player back in state 1.
            case 34:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.partner == null) {
                    GameScreen.player.partner = this;
                    GameScreen.player.setState(83);
                    break;
                }
                if (GameScreen.player.partner == this && !GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) {
                    GameScreen.player.partner = null;
                    GameScreen.player.setState(1);
                }
                break;
            // Needs contact and the action press on the same frame. The linked actor is found with
            // lookupActor rather than findEntityById, and this trigger itself stays.
            case 36:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.isActionPressed()) {
                    Actor localActor = GameScreen.lookupActor(this.params[14]);
                    if (localActor != null) {
                        localActor.markDead();
                    }
                }
                break;
            default:
                break;
        }
    }
}
