/*
 * Runs the per-frame behaviour of one game object. Each Actor has a kind, a state, a params table,
 * four-int rectangles and references to other actors, and GameScreen calls its methods to run link
 * triggers, carriable objects, followers, fades, platform riding and hit checks. Link triggers
 * read actor ids from params, resolve them with GameScreen.findActor and call refreshState or
 * deactivate on the results. The static fields (spawnTriggered, cooldown, effectTimer,
 * savedBounds) are shared by every instance, so one actor's update can change how another behaves.
 * posX/posY are fixed point: scaleBounds shifts them right by 8 to get pixel coordinates.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    static int[][] sharedGrid;

    int kind;
    int state;
    int frame;
    int layer;

    /**
     * Four-int rectangles compared with GameScreen.rectsOverlap. Link triggers test hitBox against
     * the player's hitBox2, and touchesPlayerRect refills bounds with updateBounds(0) before it
     * compares.
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];

    Sprite2 sprite;
    Sprite2 effectSprite;

    /**
     * posX/posY are in the fixed-point units that scaleBounds shifts by 8. pixelX/pixelY are the
     * values tested against screen columns such as -80, 213 and 512.
     */
    int posX, posY;
    int pixelX, pixelY;

    /**
     * accel is recomputed by updateFollowing to steer pixelX toward a target column. velX is set
     * from the player's runSpeed in several places.
     */
    int velX;
    int accel;

    /**
     * Per-kind parameter table. In updateLinks, [0] selects the rule, [3..5] hold source ids and
     * [6..8] target ids. Many predicates read [24] as a variant and [10] as a mode, and the
     * spawner uses [2], [3], [5] and [6] as counters and speed.
     */
    int[] params;

    int groupId;

    Actor target;

    Actor anchor;
    Actor anchor2;

    Actor partner;
    Actor child;

    /**
     * Filled by updateBounds(2) and checked in checkPlayerHit. An empty rectangle means there is
     * no hit area this frame.
     */
    int[] aimPoint = new int[4];

    int swayOffset;

    Sprite2 bubble;

    /**
     * When set, it must hold at least seven ints, or the fade methods ignore it. [0] marks the
     * growth phase as done and [1] marks the effect as done. [2] grows by [4] until it passes [5],
     * while [3] drops by [6].
     */
    int[] fadeState;

    /**
     * Union of the rectangles passed to recordBounds by actors whose layer is in [-100, -60).
     * savedBoundsSet tells whether the first rectangle has been copied yet.
     */
    static int[] savedBounds = new int[4];
    static boolean savedBoundsSet;

    /**
     * Link rule 15 fires on any nonzero value.
     */
    static int effectTimer = 0;

    /**
     * Shared latch: once checkSpawnTrigger returns true it stays set until a carriable in state 0
     * becomes depleted and clears it.
     */
    public static boolean spawnTriggered = false;
    /**
     * Shared by all actors. Link rule 6 calls tickCooldown and fires once this is zero or below.
     */
    public static int cooldown;
    /**
     * Linked list of nodes that shiftPathByPlatform moves along with a platform anchor.
     */
    public PathNode path;

    /**
     * Resolves up to three source/target pairs and applies the rule in params[0]. A negative id
     * leaves a slot empty, and each pair is handled on its own, so pair 0 can fire while pair 1
     * does not. Rules 0–3 and 7–9 use source state, rules 4, 5 and 18 use contact with the player,
     * and 6, 10, 11 and 15 use timers or hit flags.
     */
    public void updateLinks() {
        Actor[] sources = new Actor[3];
        Actor[] targets = new Actor[3];

        boolean bl = false;
        for (int i = 0; i < 3; ++i) {
            if (params[i + 3] >= 0) {
                sources[i] = GameScreen.findActor(params[i + 3]);
            }
            if (params[i + 6] >= 0) {
                targets[i] = GameScreen.findActor(params[i + 6]);
            }
            // bl becomes true as soon as any pair has a source or a target.
            if (sources[i] == null && targets[i] == null) continue;
            bl = true;
        }
        // Rule 6 is a pure timer, so it must still run when every slot is empty.
        if (!bl && params[0] != 6) {
            return;
        }
        links:
        switch (params[0]) {
            // A target is refreshed each call for as long as its paired source is active. A target
            // with no source is never touched.
            case 0: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || !sources[i].isActive() || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 1: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || !sources[i].isActive() || targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            // A pair with no source fires its target unconditionally on every call; otherwise the
            // source must be defeated.
            case 2: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null) {
                        if (targets[i] == null) continue;
                        targets[i].refreshState();
                        continue;
                    }
                    if (!isDefeated(sources[i]) || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 3: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null) {
                        if (targets[i] == null) continue;
                        targets[i].deactivate();
                        continue;
                    }
                    if (!isDefeated(sources[i]) || targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            // One-shot touch trigger: when the player's hitBox2 overlaps this hitBox, all targets
            // are refreshed and this actor destroys itself.
            case 4: {
                if (!GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                destroy();
                break;
            }
            case 5: {
                if (!GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                destroy();
                break;
            }
            case 6: {
                // destroy runs before the targets are refreshed. This is fine because the targets
                // were already resolved at the top of the method.
                tickCooldown();
                if (cooldown > 0) break;
                destroy();
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 7: {
                // bl2 stays true only if every present source is active, and empty slots do not
                // block. Example: sources {active A, null, inactive B} give bl2 = false, so
                // nothing fires.
                boolean bl2 = true;
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || sources[i].isActive()) continue;
                    bl2 = false;
                }
                for (int i = 0; i < 3; ++i) {
                    if (!bl2 || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 8: {
                // every linked source has to be defeated first
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] != null && !isDefeated(sources[i])) break links;
                }
                // When all three source slots are empty, the guard loop never breaks and the
                // targets are refreshed at once.
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 9: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] != null && !isDefeated(sources[i])) break links;
                }
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            case 10: {
                // Needs flag 4 and also either isShot or isStruck. Without flag 4, hits do
                // nothing.
                if (!hasFlag(4) || !isShot() && !isStruck()) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                destroy();
                break;
            }
            case 11: {
                if (!hasFlag(4) || !isShot() && !isStruck()) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                destroy();
                break;
            }
            case 15: {
                if (effectTimer == 0) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                destroy();
                break;
            }
            case 18: {
                // Prompt rule: it applies only while the player is in state 1, 2 or 6 and touches
                // this hitBox. When it doesn't apply, any shown hint is cleared.
                if ((GameScreen.player.state == 1 || GameScreen.player.state == 2 || GameScreen.player.state == 6) && GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) {
                    for (int i = 0; i < 3; ++i) {
                        // Only active kind-28 targets count.
                        if (targets[i] == null || targets[i].kind != 28 || !targets[i].isActive()) continue;
                        // The player must face the target: this actor left of it and the player
                        // not flipped, or right of it and flipped.
                        if (posX < targets[i].posX && !GameScreen.player.isFlipped() || posX > targets[i].posX && GameScreen.player.isFlipped()) {
                            if (GameScreen.player.moveMode == 1 && showHint(10, GameScreen.player.posX, GameScreen.player.posY)) {
                                updateChildFlags();
                            } else {
                                clearLinkedFlags();
                            }
                            GameScreen.player.interactTarget = targets[i];
                            // A fresh press of key 1 replays the player's current state through
                            // setAction. interactTarget is set first so that action can use it.
                            if (GameScreen.isNewlyPressed(1)) {
                                GameScreen.player.setAction(GameScreen.player.state);
                            }
                            continue;
                        }
                        clearLinkedFlags();
                    }
                    break;
                }
                clearLinkedFlags();
                break;
            }
            default:
                break;
        }
    }

    void checkPathTrigger() {
        // On contact with the player's hitBox, a negative params[2] clears the current path
        // instead of loading one. currentPath is assigned before applyPath, so applyPath sees the
        // new value.
        if (GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox)) {
            if (params[2] >= 0) {
                GameScreen.currentPath = loadPath(params[2]);
            } else {
                GameScreen.currentPath = null;
            }
            destroy();
            GameScreen.applyPath();
        }
    }

    void releaseChild() {
        // The reference is dropped after destroy so a later call cannot destroy the same child
        // twice.
        if (child != null) {
            child.destroy();
            child = null;
        }
    }

    void updateChildFlags() {
        if (child != null) {
            // A child showing frame 97 raises the game-over flag. Having no child at all lowers
            // it.
            if (child.getCurrentFrame() == 97) {
                GameScreen.gameOverFlag = true;
            }
            // Clears bit 0x10 and sets bits 8 and 4 of the child's flags.
            child.flags &= 0xFFFFFFEF;
            child.flags |= 8;
            child.flags |= 4;
        } else {
            GameScreen.gameOverFlag = false;
        }
    }

    public void setPosition(int x, int y, boolean bl) {
        posX = x;
        posY = y;
        // With bl set, the first pressed mask in this order wins. Masks 4242 and 8776 also set the
        // facing. If no mask is pressed, the animation is left alone.
        if (bl) {
            if (GameScreen.isPressed(1028)) {
                playAnimation(32, -1);
            } else if (GameScreen.isPressed(2304)) {
                playAnimation(31, -1);
            } else if (GameScreen.isPressed(4242)) {
                playAnimation(30, -1);
                setFacing(true);
            } else if (GameScreen.isPressed(8776)) {
                playAnimation(29, -1);
                setFacing(false);
            }
        } else {
            // Without bl, frames 31/32 change to 34 and 29/30 change to 33. Any other frame is
            // replayed unchanged.
            int ui = getCurrentFrame();
            if (ui == 32 || ui == 31) {
                ui = 34;
            } else if (ui == 29 || ui == 30) {
                ui = 33;
            }
            playAnimation(ui, -1);
        }
    }

    /**
     * Scales a local rectangle by n percent and moves it to this actor's pixel position. [2] and
     * [3] are treated as sizes and become far corners. Example: n = 50, posX = 2560 (10 px), [0] =
     * -20, [2] = 40 gives [0] = -10 + 10 = 0 and [2] = 20 + 0 = 20. When n2 is 2, [2] and [3] are
     * left as they are. The division truncates toward zero.
     */
    public void scaleBounds(int n, int n2, int[] nArray) {
        nArray[0] = nArray[0] * n / 100 + (posX >> 8);
        nArray[1] = nArray[1] * n / 100 + (posY >> 8);
        if (n2 != 2) {
            nArray[2] = nArray[2] * n / 100 + nArray[0];
            nArray[3] = nArray[3] * n / 100 + nArray[1];
        }
    }

    void recordBounds(int[] nArray) {
        // Only layers from -100 up to but not including -60 are recorded.
        if (layer < -100 || layer >= -60) {
            return;
        }
        // The first rectangle is copied element by element; later ones are merged into the union
        // through mergeBounds.
        if (!savedBoundsSet) {
            Actor.savedBounds[0] = nArray[0];
            Actor.savedBounds[1] = nArray[1];
            Actor.savedBounds[2] = nArray[2];
            Actor.savedBounds[3] = nArray[3];
            savedBoundsSet = true;
        } else {
            Actor.savedBounds = GameScreen.mergeBounds(Actor.savedBounds, nArray);
        }
    }

    boolean triggerLinked(int n, boolean bl) {
        boolean bl2 = false;
        // Only ids above 0 are looked up, unlike updateLinks, which accepts 0. The return value
        // tells whether an actor was found and refreshed. With bl set, the found actor is also
        // moved onto this actor's position.
        if (n > 0) {
            Actor linked = GameScreen.findActor(n);
            if (linked != null) {
                bl2 = true;
                linked.refreshState();
                if (bl) {
                    linked.posX = posX;
                    linked.posY = posY;
                }
            }
        }
        return bl2;
    }

    public void clearEffect() {
        bubble = null;
    }

    public boolean isNearPlayer() {
        Actor player = GameScreen.player;
        // Box test, not a radius. At the 8-bit fixed-point scale, the limits are 80 px
        // horizontally and 40 px vertically, both strict.
        return MathUtil.abs(player.posX - posX) < 20480 && MathUtil.abs(player.posY - posY) < 10240;
    }

    public boolean overlapsPlayer() {
        Actor player = GameScreen.player;
        return GameScreen.rectsOverlap(hitBox, player.hitBox2);
    }

    public boolean isSpecialType2() {
        return kind == 31 && state == 16 || kind == 30 && state == 23 || kind == 27 && state == 19;
    }

    public boolean touchesPlayerRect() {
        Actor player = GameScreen.player;
        // updateBounds(0) must run first, or bounds would still hold last frame's rectangle.
        updateBounds(0);
        return GameScreen.rectsOverlap(bounds, player.hitBox2);
    }

    public boolean isSpecialAttack() {
        return kind == 31 && state == 3 || kind == 30 && state == 3 || kind == 27 && state == 3 || kind == 26 && (state == 1 || state == 3 || state == 2);
    }

    /**
     * The partner is created only once: it is looked up by the id in params[30] (and given this
     * actor as anchor2), or spawned at this position. Later calls reuse it, but they still reset
     * both sway offsets and put the partner in state 3. Variant 2 gets offset -80; every other
     * variant gets -60.
     */
    public void spawnFollower() {
        int offset;

        if (params[24] == 2) {
            offset = -80;
        } else {
            offset = -60;
        }

        if (partner == null) {
            if (params[30] >= 0) {
                partner = GameScreen.findActor(params[30]);
                partner.anchor2 = this;
            } else {
                partner = spawnLinked(posX, posY, 1, true);
            }
            if (params[24] == 3) {
                partner.params[3] = 3;
            }
        }

        swayOffset = offset;
        partner.swayOffset = offset;
        partner.state = 3;
    }

    public boolean isTierOne() {
        return frame == 1;
    }

    public boolean isTierTwo() {
        return frame == 2;
    }

    public boolean isTierThree() {
        return frame == 3;
    }

    public boolean isKind4() {
        return params[24] == 4;
    }

    public boolean isKind5() {
        return params[24] == 5;
    }

    public boolean isKind2() {
        return params[24] == 2;
    }

    public boolean isInCombat() {
        return params[24] == 3;
    }

    public boolean isBlocked() {
        return params[24] == 6;
    }

    public boolean isInAttackRange() {
        boolean bl;

        // Player state 15 turns this check off.
        if (GameScreen.player.state == 15) {
            bl = false;
        } else {
            int n;
            int n2;
            n = GameScreen.distance(this, target);
            n2 = getTargetDist();
            // Range depends on the getTargetDist band. Values in offset135–offset225,
            // offset315–offset360 or offset0–offset45 allow a distance up to 180. Values in
            // offset45–offset135 or offset225–offset315 allow only 90. Bounds are inclusive, so a
            // value exactly equal to offset45 gets the 180 range.
            bl = n <= 180 && (n2 >= Positions.offset135 && n2 <= Positions.offset225 || n2 >= Positions.offset315 && n2 <= Positions.offset360 || n2 >= Positions.offset0 && n2 <= Positions.offset45) ? true : n <= 90 && (n2 >= Positions.offset45 && n2 <= Positions.offset135 || n2 >= Positions.offset225 && n2 <= Positions.offset315);
        }

        return bl;
    }

    /**
     * Only variant 2 moves. It chases target and steers pixelX toward a column that switches every
     * 100 frames. In normal mode the columns are 213 and 640 and accel is ±512; in grid mode they
     * are 213 and 427 and accel is ±2, added straight to pixelX. Example: pixelX 300 at
     * frameCounter 150 picks 640, so accel becomes 512. In state 15, accel keeps its previous
     * value.
     */
    public void updateFollowing() {
        if (isKind2()) {
            moveTo(target.posX, target.posY);

            if (!GameScreen.isMapFlagB()) {
                params[32] = GameScreen.player.runSpeed;
                velX = params[32];
                if (state != 15) {
                    int n;
                    if (MathUtil.frameCounter % 200 < 100) {
                        n = 213;
                    } else {
                        n = 640;
                    }

                    if (pixelX < n) {
                        accel = 512;
                    } else if (pixelX > n) {
                        accel = -512;
                    } else {
                        accel = 0;
                    }
                }
                applyVelocity();
            } else {
                syncPositionFromGrid();

                if (state != 15) {
                    int n;

                    if (MathUtil.frameCounter % 200 < 100) {
                        n = 213;
                    } else {
                        n = 427;
                    }

                    if (pixelX < n) {
                        accel = 2;
                    } else if (pixelX > n) {
                        accel = -2;
                    } else {
                        accel = 0;
                    }
                }
                pixelX += accel;
                applyGridVelocity();
            }
        }
    }

    public void updateRelease() {
        if (isKind2() || isInCombat()) {
            // The offset eases back by 5 each call and snaps to 0 once it is within ±5. Starting
            // at -60, it reaches 0 after 11 calls.
            swayOffset += 5;

            if (Math.abs(swayOffset) <= 5) {
                swayOffset = 0;
            }

            // The first call frees the partner and resets movement. Later calls destroy the actor
            // once it no longer overlaps tile 4.
            if (partner != null) {
                partner.release();
                partner = null;
                resetMovement();
            } else if (!overlapsTile(4)) {
                destroy();
            }
        }
    }

    public boolean isHorizontal() {
        return params[10] == 1 && params[3] > 0;
    }

    public boolean canCollect() {
        return isHorizontal() && partner == null && isAttachable();
    }

    /**
     * Needs tier 2 or 3, params[10] not 2, a positive params[26], and params[1] at most 90% of
     * params[2]. Then a roll below 30 decides. Example: params[2] = 50 gives a limit of 45, so
     * params[1] = 46 refuses.
     */
    public boolean canFlee() {
        if (!isTierTwo() && !isTierThree()) {
            return false;
        }
        if (params[10] == 2) {
            return false;
        }
        if (params[26] <= 0) {
            return false;
        }
        if (params[1] > params[2] * 9 / 10) {
            return false;
        }
        return MathUtil.random(0, 100) < 30;
    }

    public boolean canAttackPlayer() {
        int roll;
        int dist;
        int vertDist;

        if (!isTierOne() && !isTierThree()) {
            return false;
        }
        if (params[10] == 2) {
            return false;
        }

        // The roll is drawn on every call, before the distance test. The attack needs a distance
        // from 160 to 240, a vertical gap of 80 or less, and a roll below 8.
        roll = MathUtil.random(0, 100);
        dist = GameScreen.distance(this, target);
        vertDist = MathUtil.abs(target.pixelY - pixelY);
        return dist <= 240 && dist >= 160 && vertDist <= 80 && roll < 8;
    }

    public boolean isHittable() {
        return true;
    }

    public boolean isAttachable() {
        // Refuses when either active check holds, for variant 5, and for any of the listed states.
        return isActiveA() ? false
                : isActiveB() ? false
                : isKind5() ? false
                : state != 20 && state != 0 && state != 21 && state != 10 && state != 22 && state != 23 && state != 24 && state != 25 && state != 2
                && state != 3 && state != 4 && state != 5 && state != 26 && state != 11 && state != 12 && state != 13;
    }

    public boolean canTakeHit() {
        // Combat and blocked variants never take hits. Otherwise the listed states are excluded.
        return !isInCombat() && !isBlocked() ? state != 8 && state != 9 && state != 14 && state != 16 && state != 17 && state != 18 && state != 19 : false;
    }

    public boolean isHeld() {
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    public boolean isIdleFrame() {
        return getCurrentFrame() == 14 ? true : getCurrentFrame() >= 0 && getCurrentFrame() <= 7;
    }

    public boolean isDepleted() {
        return params[1] == 0;
    }

    public boolean isSpawner() {
        return params[4] == 1;
    }

    public void checkPlayerHit() {
        // Only a depleted actor can hurt the player, and never while the player is in state 57.
        // updateBounds(2) refreshes aimPoint before the test.
        if (GameScreen.player.state != 57 && isDepleted()) {
            updateBounds(2);
            if (!GameScreen.isEmptyRect(aimPoint) && GameScreen.rectsOverlap(aimPoint, GameScreen.player.bounds)) {
                applyDamage(GameScreen.player, getDamage(25), 13, 0, 0, 25);
            }
        }
    }

    public void updateSpawner() {
        // The burst fires on every call while the actor overlaps tile 1, not just once.
        if (isSpawner()) {
            if (overlapsTile(1)) {
                spawnBurst();
            }
            // Because spawnTriggered is static, the first spawner to see its trigger starts
            // counting passes for every spawner.
            if (!spawnTriggered) {
                spawnTriggered = checkSpawnTrigger();
            }
            if (!spawnTriggered) {
                // Before the trigger, and also after it while not past the left edge, frame-1
                // spawners play sound 38 once every 32 frames.
                if (frame == 1 && MathUtil.frameCounter % (16 * 2) == 0) {
                    GameScreen.playSound(38);
                }
            } else if (pixelX < -80 && !overlapsTile(4)) {
                // left the screen: count the pass and respawn on the right
                if (++params[3] >= params[2]) {
                    GameScreen.triggerEvent(16);
                    spawnBurst();
                    if (--params[5] <= 0) {
                        destroy();
                    } else {
                        params[3] = 0;
                        randomizeVelocity();
                        GameScreen.resetScroll(GameScreen.scrollState, 0);
                        // Respawns off-screen to the right, at 854 plus random(854, 1708), which
                        // gives roughly 1708 to 2562. The sprite starts on a random frame so
                        // repeated passes don't look in step.
                        pixelX = MathUtil.random(854, 1708) + 854;
                        resetAnimation();
                        sprite.setFrame(MathUtil.random(0, sprite.getFrameCount()));
                        if (frame == 1) {
                            GameScreen.playSound(38);
                        }
                    }
                }
            } else if (frame == 1 && MathUtil.frameCounter % (16 * 2) == 0) {
                GameScreen.playSound(38);
            }
        }
    }

    public void randomizeVelocity() {
        // The base speed is stored in params[6]. The actual speed falls between two thirds of it
        // and all of it, and its sign follows the facing. Example: runSpeed 3072 gives 2048 to
        // 3072.
        params[6] = GameScreen.player.runSpeed;
        int speed = MathUtil.random(params[6] * 2 / 3, params[6]);
        velX = isFlipped() ? -speed : speed;
    }

    public void spawnBurst() {
        GameScreen.startEffect(0, 1, 1, 1, 16);
    }

    public void checkRideHint() {
        // Depleted actors leave hints as they are. Otherwise hint 92 is shown, one step ahead at
        // posX + velX, only while the player rides this actor in state 3.
        if (!isDepleted()) {
            if (GameScreen.player.isRiding() && GameScreen.player.ridingTarget == this && state == 3) {
                if (showHint(92, posX + velX, hitBox[1])) {
                    updateChildFlags();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    /**
     * State machine. 0 decides the next state, 1 waits to be picked up, 2 moves after being
     * emptied, 3 is the boosted ride on the active scroll, and 4 is being carried.
     */
    public void updateCarriable() {
        switch (state) {
            case 0:
                // Emptying moves to state 2 and clears the shared spawn latch. Spawners reset the
                // scroll, get a fresh speed and two rounds in params[5].
                if (isDepleted()) {
                    spawnTriggered = false;
                    state = 2;
                    if (isSpawner()) {
                        GameScreen.resetScroll(GameScreen.scrollState, 0);
                        randomizeVelocity();
                        params[5] = 2;
                    }
                    break;
                }
                // The active scroll object starts 1536 above the player's run speed.
                if (GameScreen.activeScroll == this) {
                    state = 3;
                    params[6] = GameScreen.player.runSpeed + 1536;
                    velX = params[6];
                    break;
                }
                state = 1;
                break;
            case 1:
                if (GameScreen.player.isRiding()) {
                    checkRideHint();
                    break;
                }
                if (showHint(34, posX, posY)) {
                    updateChildFlags();
                }
                // Pickup needs the player's hands free and the player's bounds touching hitBox. A
                // fresh press of mask 16416 hands this actor to pickUp, and the prompt is then
                // cleared.
                if (GameScreen.player.partner == null && GameScreen.rectsOverlap(GameScreen.player.bounds, hitBox)) {
                    if (showHint(15, GameScreen.player.posX, GameScreen.player.posY)) {
                        updateChildFlags();
                    }
                    if (GameScreen.isNewlyPressed(16416)) {
                        GameScreen.player.pickUp(this);
                        clearLinkedFlags();
                    }
                }
                break;
            case 2:
                if (GameScreen.activeScroll == this) {
                    syncPositionFromGrid();
                    // Once the active scroll is past the left edge and off tile 4, it goes back to
                    // state 0 with flags 32 and 16 removed, so the next call decides again.
                    if (pixelX < -80 && !overlapsTile(4)) {
                        state = 0;
                        removeFlag(32);
                        removeFlag(16);
                    }
                }
                applyVelocity();
                if (!isSpawner() && pixelX < -80 && !overlapsTile(4)) {}
                updateSpawner();
                checkPlayerHit();
                break;
            case 3:
                checkRideHint();
                syncPositionFromGrid();
                // The boost lasts until pixelX reaches 512; after that the speed falls back to the
                // player's run speed.
                if (pixelX >= 512) {
                    params[6] = GameScreen.player.runSpeed;
                    velX = params[6];
                }
                applyVelocity();
                break;
            case 4:
                // Tracks the player while held as the player's partner, or else its anchor2. With
                // neither, it returns to waiting in state 1.
                if (GameScreen.player.partner == this) {
                    posX = GameScreen.player.posX;
                    posY = GameScreen.player.posY;
                    break;
                }
                if (anchor2 != null) {
                    posX = anchor2.posX;
                    posY = anchor2.posY;
                    break;
                }
                state = 1;
                break;
            default:
                break;
        }
    }

    void clearFade() {
        fadeState = null;
    }

    boolean isFadeDone() {
        // True when there is no fade, or when both the growth phase and the effect are marked
        // done.
        return fadeState == null || fadeState[0] == 1 && fadeState[1] == 1;
    }

    void updateFade() {
        if (fadeState != null && (fadeState == null || fadeState.length >= 7)) {
            // Example: [2] = 0, [4] = 10, [5] = 35 ends the growth phase on the fourth call, when
            // [2] reaches 40.
            if (fadeState[0] == 0) {
                fadeState[2] += fadeState[4];
                fadeState[3] -= fadeState[6];
                if (fadeState[2] > fadeState[5]) {
                    fadeState[0] = 1;
                    fadeState[1] = 0;
                    // Without sprite 13 there is nothing to play, so the effect is marked done
                    // right away and the fade can finish.
                    if (GameScreen.sprites[13] != null) {
                        if (effectSprite == null) {
                            effectSprite = new Sprite2(GameScreen.sprites[13], pixelX, pixelY);
                        } else {
                            effectSprite.setSprite(GameScreen.sprites[13]);
                        }
                        effectSprite.setAnimation(0, 1);
                    } else {
                        fadeState[1] = 1;
                    }
                }
            }
            // The effect ends when its animation finishes, and the sprite is dropped.
            if (fadeState[1] == 0 && effectSprite != null && effectSprite.isFinished()) {
                fadeState[1] = 1;
                effectSprite = null;
            }
        }
    }

    void drawFadeEffect() {
        // Draws only during the effect phase, after growth has ended and before the effect is
        // marked done.
        if (fadeState != null && (fadeState == null || fadeState.length >= 7) && fadeState[1] != 1 && GameScreen.sprites[13] != null && effectSprite != null) {
            effectSprite.setPosition(pixelX, pixelY);
            effectSprite.draw();
        }
    }

    void drawFadeSprite() {
        // Draws only during the growth phase, tinted with [3] and offset by [2]. The bubble sprite
        // is created once and reused.
        if (fadeState != null && (fadeState == null || fadeState.length >= 7) && fadeState[0] != 1 && GameScreen.sprites[13] != null) {
            if (bubble == null) {
                bubble = new Sprite2(GameScreen.sprites[13], pixelX, pixelY);
            } else {
                bubble.setSprite(GameScreen.sprites[13]);
            }
            GameScreen.applyTint(bubble.getModel(), 0, fadeState[3]);
            bubble.setOffset(fadeState[2]);
            bubble.setPosition(pixelX, pixelY);
            bubble.setAnimation(2, -1);
            bubble.draw();
            // Offset and tint are reset after the draw so they do not carry into the next use of
            // the sprite.
            bubble.setOffset(-1);
            bubble.getModel().resetTint(0, 1);
        }
    }

    public void updateInteractIcon() {
        // State 0 plays animation 5 until the player's interactTarget is this actor. State 1 then
        // plays the animation in params[0] and drops back to 0 as soon as the target changes or is
        // cleared.
        switch (state) {
            case 0:
                playAnimation(5, -1);
                if (GameScreen.player.interactTarget != null && GameScreen.player.interactTarget == this) {
                    state = 1;
                }
                break;
            case 1:
                playAnimation(params[0], -1);
                if (GameScreen.player.interactTarget != null && (GameScreen.player.interactTarget == null || GameScreen.player.interactTarget == this)) {
                    break;
                }
                state = 0;
                break;
            default:
                break;
        }
    }

    public void shiftPathByPlatform() {
        // A kind-38 anchor's params[10] and params[11] are added to every path node, so the path
        // moves by the same step as this actor.
        if (anchor != null && anchor.kind == 38) {
            for (PathNode node = this.path; node != null; node = node.next) {
                node.x += anchor.params[10];
                node.y += anchor.params[11];
            }
        }
    }

    /**
     * Keeps this actor inside the kind-38 anchor's hitBox2 on both axes.
     */
    public void clampToPlatform() {
        if (anchor != null && anchor.kind == 38) {
            posX = GameScreen.clamp(posX, anchor.hitBox2[0], anchor.hitBox2[2]);
            posY = GameScreen.clamp(posY, anchor.hitBox2[1], anchor.hitBox2[3]);
        }
    }

    public void followPlatform() {
        // Without an anchor, both rectangles are refreshed with updateBounds(1), and the first
        // kind-38 actor from another group that overlaps becomes the anchor. Nothing here clears
        // the anchor. With an anchor, the path and position both move by the platform's step, so
        // the path has to be shifted here too.
        if (anchor == null) {
            updateBounds(1);
            for (int i = 0; i < GameScreen.actorCount; i++) {
                Actor other = GameScreen.actors[i];
                if (groupId != other.groupId && other.kind == 38) {
                    other.updateBounds(1);
                    if (GameScreen.rectsOverlap(hitBox2, other.hitBox2)) {
                        anchor = other;
                        return;
                    }
                }
            }
        } else {
            shiftPathByPlatform();
            posX += anchor.params[10];
            posY += anchor.params[11];
        }
    }

    public void checkGrabHint() {
        // Only when the player's hands are free and moveMode is 1, and never while kinds 31, 30 or
        // 27 are in their states 3, 16, 23 or 19.
        if (GameScreen.player.partner == null && GameScreen.player.moveMode == 1 && (kind != 31 || state != 3 && state != 16) && (kind != 30 || state != 3 && state != 23)
                && (kind != 27 || state != 3 && state != 19)) {
            if (GameScreen.player.grabTarget == this && params[3] > 0 && state != 21) {
                if (showHint(92, posX + velX, hitBox[1])) {
                    updateChildFlags();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    public void dropLoot() {
        // Only actors with groupId -1 drop loot. A roll up to 5 uses pickDrop(2), 6 to 10 gives
        // item 3–5, and 11 to 20 gives item 0–2. Above 20, nothing drops. Example: roll 7 gives
        // randomInt(3, 5).
        if (groupId == -1) {
            int roll = GameScreen.randomInt(0, 100);
            if (roll > 10 && roll <= 20) {
                int item = GameScreen.randomInt(0, 2);
                spawnItem(posX, posY, item);
            } else if (roll > 5 && roll <= 10) {
                int item = GameScreen.randomInt(3, 5);
                spawnItem(posX, posY, item);
            } else if (roll <= 5) {
                spawnItem(posX, posY, pickDrop(2));
            }
        }
    }

    public void hitNearbyEnemy() {
        // Skipped while a partner is attached. Damage is triple getDamage(25). The third argument
        // is 4608, doubled to 9216 while the player is in state 57.
        if (partner == null) {
            Actor hitter = findOverlapping(33);
            if (hitter != null) {
                int damage = getDamage(25) * 3;
                switch (kind) {
                    case 27:
                        hitKind27(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 30:
                        hitKind30(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 31:
                        hitKind31(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void hitByPlayerAttack() {
        // Only while the player is in state 28 or 22; state 22 uses getDamage(27) instead of
        // getDamage(28). Each kind checks its own eligibility (canBeStruck, canTakeHit, canBeShot)
        // before it is hit.
        if (partner == null && (GameScreen.player.state == 28 || GameScreen.player.state == 22)) {
            Actor hitter = findOverlapping(0);
            if (hitter != null) {
                int damage = getDamage(28);
                if (GameScreen.player.state == 22) {
                    damage = getDamage(27);
                }
                switch (kind) {
                    case 27:
                        if (canBeStruck()) {
                            hitKind27(hitter, damage, 4608, 0);
                        }
                        break;
                    case 30:
                        if (canTakeHit()) {
                            hitKind30(hitter, damage, 4608, 0);
                        }
                        break;
                    case 31:
                        if (canBeShot()) {
                            hitKind31(hitter, damage, 4608, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
