package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {
    // Path points fetched from the level, consumed once per lookup
    private static int[] pathNodes;
    int moveX;
    int moveY;
    int screenX;
    int screenY;
    int[] params;
    int[] bounds;
    int priority;
    Sprite sprite;
    Sprite effect;
    int dataId;
    int state;
    int prevState;
    int type;
    int x;
    int y;
    Actor child2;
    Actor parent;
    private Actor target;
    public PathNode anchorPoint;
    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];
    int animId = -1;

    private void playAnim(int anim) {
        // The effect sprite is created once at the current screen position and reused after that.
        if (effect == null) {
            effect = new Sprite(GameEngine.sprites[21], screenX, screenY);
        }
        effect.setAnim(anim, -1);
    }

    private void showDamage(int entry) {
        Sprite2 level = getLevel();
        if (level != null) {
            level.showMessage(entry);
        }
    }

    // Fills params[14..19] with the start, control and end points of an arc towards the target
    private void computeTargetPoints(int kind) {
        params[13] = 0;
        // Kind 11 uses screen coordinates with the target's height offset; other kinds use plain
        // world-to-pixel values.
        if (kind == 11) {
            params[14] = GameEngine.toScreenX(x);
            params[15] = GameEngine.toScreenY(y);
            // Control point sits midway in x and 90 pixels above the higher of the two actors,
            // giving an upward arc.
            params[16] = GameEngine.toScreenX((target.x + x) / 2);
            params[17] = GameEngine.toScreenY(y <= target.y ? y : target.y) - 90;
            // The end point stops one tile short on the side facing this actor.
            int offset = x <= target.x ? -Constants.tileWidth : Constants.tileWidth;
            params[18] = offset + GameEngine.toScreenX(target.x);
            params[19] = GameEngine.toScreenY(target.y) + target.heightOffset;
        } else {
            params[14] = GameEngine.worldToPixel(x);
            params[15] = GameEngine.worldToPixel(y);
            params[16] = GameEngine.worldToPixel((target.x + x) / 2);
            params[17] = GameEngine.worldToPixel(y <= target.y ? y : target.y) - 90;
            int offset = x <= target.x ? -Constants.tileWidth : Constants.tileWidth;
            params[18] = offset + GameEngine.worldToPixel(target.x);
            params[19] = GameEngine.worldToPixel(target.y);
        }
    }

    private void startAnim(int newState) {
        switch (newState) {
            case 1:
                if (hasGroundContact()) {
                    setAnim(27, -1);
                    child2.setAnim(7, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetSpeed();
                setAnim(0, -1);
                break;
            case 3:
                params[4] = 100;
                params[28] = 0;
                params[29] = MenuConstants.stunTime;
                setAnim(25, -1);
                break;
            case 4:
                resetSpeed();
                params[4] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(26, 1);
                GameEngine.playSound(34);
                break;
            case 6:
            case 7:
            case 28:
                if (!hasGroundContact() && !canBlockAttack()) {
                    if (isChargeReady()) {
                        setAnim(2, -1);
                        break;
                    }
                    setAnim(1, -1);
                    break;
                }
                setAnim(28, -1);
                child2.setAnim(8, -1);
                break;
            case 8:
                setAnim(20, 1);
                break;
            case 9:
                setAnim(21, 1);
                computeTargetPoints(newState);
                break;
            case 10:
                setAnim(22, 1);
                GameEngine.playSound(42);
                break;
            case 11:
                setAnim(44, 1);
                computeTargetPoints(newState);
                GameEngine.playSound(42);
                break;
            case 12:
                setAnim(29, -1);
                break;
            case 13:
                setAnim(58, 1);
                params[1] = 0;
                GameEngine.playSound(35);
                detachMount();
                break;
            case 14:
                setAnim(3, 1);
                GameEngine.playSound(42);
                break;
            case 15:
                setAnim(4, 1);
                break;
            case 16:
                setAnim(5, 1);
                clearPath();
                break;
            case 17:
                setAnim(6, -1);
                break;
            case 18:
                setAnim(7, 1);
                break;
            case 19:
                setPhase(0);
                setAnim(GameEngine.randomRange(9, 12), 1);
                GameEngine.playSound(36);
                break;
            case 20:
                GameEngine.score += 50;
                GameEngine.kills[0]++;
                if (child2 == null) {
                    // Read before state is overwritten at the end, so this is the state being
                    // left.
                    if (this.state == 17) {
                        setAnim(17, 1);
                    } else {
                        setAnim(16, 1);
                    }
                } else {
                    setAnim(18, 1);
                }
                params[1] = 0;
                GameEngine.playSound(35);
                detachMount();
                break;
            case 21:
                setAnim(12, 1);
                lookAt(target.x, target.y);
                break;
            case 22:
                setAnim(13, 1);
                break;
            case 23:
                setAnim(14, 1);
                clearPath();
                break;
            case 24:
                setAnim(24, 1);
                break;
            case 25:
                setAnim(15, 1);
                break;
            case 26:
                setAnim(13, 1);
                GameEngine.playSound(36);
                break;
            case 27:
                setAnim(29, 1);
                child2.setAnim(9, 1);
                break;
            case 29:
                setAnim(31, -1);
                params[20] = params[21];
                playAnim(20);
                break;
            case 30:
                setAnim(32, -1);
                params[11] = params[12];
                // Drops the effect sprite, so the next playAnim makes a new one at the current
                // position.
                effect = null;
                GameEngine.addEffect(x, bounds[1], 21, 21);
                break;
            case 31:
                setAnim(32, -1);
                playAnim(22);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void showInfo(int entry) {
        Sprite2 level = getLevel();
        if (level != null) {
            level.showMessage(entry);
        }
    }

    private void startAnimAlt(int newState) {
        switch (newState) {
            case 1:
                if (isAirborne()) {
                    setAnim(21, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetSpeed();
                setAnim(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                setAnim(17, -1);
                break;
            case 4:
                resetSpeed();
                params[3] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(18, 1);
                GameEngine.playSound(34);
                break;
            case 6:
            case 7:
            case 21:
                if (child2 == null) {
                    setAnim(1, -1);
                }
                break;
            case 8:
                setAnim(2, 1);
                break;
            case 9:
                setAnim(3, -1);
                break;
            case 10:
                if (params[10] == 0) {
                    setAnim(4, 1);
                    break;
                }
                if (isAirborne()) {
                    setAnim(22, 1);
                    break;
                }
                setAnim(14, 1);
                break;
            case 11:
                setAnim(5, 1);
                break;
            case 12:
                setAnim(0, -1);
                break;
            case 13:
                setPhase(0);
                setAnim(GameEngine.randomRange(6, 8), 1);
                GameEngine.playSound(36);
                break;
            case 14:
                GameEngine.score += 40;
                GameEngine.kills[0]++;
                if (isAirborne()) {
                    setAnim(23, 1);
                } else {
                    setAnim(13, 1);
                    GameEngine.playSound(35);
                }
                detachMount();
                break;
            case 15:
                setAnim(9, 1);
                break;
            case 16:
                setAnim(10, 1);
                clearPath();
                break;
            case 17:
                setAnim(25, 1);
                break;
            case 18:
                setAnim(16, 1);
                break;
            case 19:
                setAnim(11, 1);
                break;
            case 20:
                setAnim(9, 1);
                GameEngine.playSound(36);
                break;
            case 22:
                setAnim(19, -1);
                break;
            case 23:
                setAnim(20, -1);
                playAnim(22);
                break;
            default:
                break;
        }
        // Only this variant records the state being left in prevState.
        this.prevState = this.state;
        this.state = newState;
    }

    private void showStatus(int entry) {
        Sprite2 level = getLevel();
        if (level != null) {
            level.showMessage(entry);
        }
    }

    private void startAnimEnd(int newState) {
        switch (newState) {
            case 1:
                if (isTypeThreeOrFour()) {
                    setAnim(42, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetSpeed();
                setAnim(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                params[20] = Balance.stunTime;
                setAnim(60, -1);
                break;
            case 4:
                resetSpeed();
                params[3] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(61, 1);
                GameEngine.playSound(34);
                break;
            case 6:
            case 7:
                if (isTypeThreeOrFour()) {
                    setAnim(43, -1);
                    break;
                }
                setAnim(1, -1);
                break;
            case 8:
                if (canDismount()) {
                    setAnim(16, 1);
                    break;
                }
                setAnim(2, 1);
                break;
            case 9:
                if (canDismount()) {
                    setAnim(16, -1);
                    break;
                }
                setAnim(3, -1);
                break;
            case 10:
                if (params[10] == 0) {
                    if (canDismount()) {
                        setAnim(17, 1);
                        break;
                    }
                    setAnim(4, 1);
                    break;
                }
                setAnim(13, 1);
                break;
            case 11:
                setAnim(44, 1);
                break;
            case 12:
                setAnim(45, 1);
                break;
            case 13:
                setAnim(46, 1);
                break;
            case 14:
                setAnim(47, 1);
                break;
            case 15:
                setPhase(0);
                setAnim(isTypeThreeOrFour() ? 48 : GameEngine.randomRange(5, 7), 1);
                GameEngine.playSound(31);
                break;
            case 16:
                GameEngine.score += 30;
                GameEngine.kills[0]++;
                setAnim(isTypeThreeOrFour() ? 51 : GameEngine.randomRange(11, 13), 1);
                GameEngine.playSound(32);
                detachMount();
                break;
            case 17:
                if (isTypeThreeOrFour()) {
                    setAnim(49, 1);
                    break;
                }
                setAnim(7, 1);
                break;
            case 18:
                setAnim(64, 1);
                break;
            case 19:
                if (isTypeThreeOrFour()) {
                    setAnim(50, 1);
                } else {
                    setAnim(8, 1);
                }
                clearPath();
                break;
            case 20:
                setAnim(9, 1);
                break;
            case 21:
                if (isTypeThreeOrFour()) {
                    setAnim(52, 1);
                    break;
                }
                setAnim(10, 1);
                break;
            case 22:
                if (isTypeThreeOrFour()) {
                    setAnim(49, 1);
                } else {
                    setAnim(7, 1);
                }
                GameEngine.playSound(31);
                break;
            case 23:
                setAnim(15, -1);
                break;
            case 24:
                setAnim(15, -1);
                GameEngine.playSound(26);
                break;
            case 25:
                setAnim(18, 1);
                GameEngine.playSound(31);
                break;
            case 26:
                setAnim(20, 1);
                GameEngine.playSound(31);
                break;
            case 27:
                setAnim(21, 1);
                break;
            case 28:
                setAnim(53, -1);
                break;
            case 29:
                setAnim(54, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void tickTimer(int direction) {
        // Once params[1] drops below zero the animation given by direction plays once and the
        // cooldown is reset.
        params[1]--;
        if (params[1] < 0) {
            setAnim(direction, 1);
            resetCooldown();
        }
    }

    private void transitionStateD(int newState) {
        switch (newState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setAnim(4, -1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void startAnimWalk(int newState) {
        switch (newState) {
            case 1:
                setAnim(1, -1);
                break;
            case 2:
            case 3:
                setAnim(1, -1);
                break;
            case 4:
                setAnim(8, 1);
                break;
            case 5:
                setAnim(9, -1);
                break;
            case 6:
                setAnim(10, 1);
                break;
            case 7:
                initTravel();
                setAnim(11, -1);
                GameEngine.playSound(42);
                break;
            case 8:
                setAnim(12, -1);
                break;
            case 9:
                initTravel();
                setAnim(11, -1);
                GameEngine.playSound(42);
                break;
            case 10:
                setPhase(0);
                setAnim(2, 1);
                break;
            case 11:
            case 12:
                if (newState == 11) {
                    setAnim(3, 1);
                } else {
                    setAnim(GameEngine.randomBetween(4, 6), 1);
                }
                GameEngine.playSound(33);
                params[1] = 0;
                GameEngine.score += 20;
                GameEngine.kills[0]++;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void setLevel(int phaseIdx) {
        // Only 0, 1 and 2 are stored; other values leave params[20] unchanged.
        if (phaseIdx >= 0 && phaseIdx < 3) {
            params[20] = phaseIdx;
        }
    }

    // Angle of the given path segment, or -1 when the level has no path for the current animation
    private int pathDirection(int pathIndex) {
        // The level is dereferenced without a null check, unlike the message helpers, so this must
        // only run while a level is present.
        if (getLevel().hasPath(sprite.getCurrentAnim(), -1)) {
            pathNodes = getLevel().getPathPoints(sprite.getCurrentAnim());
        }

        if (pathNodes == null) {
            return -1;
        }
        // Each path segment takes four ints (start x, start y, end x, end y), so segment n starts
        // at index n*4; segment 2 reads indices 8..11.
        pathIndex <<= 2;
        int startX = pathNodes[pathIndex];
        int startY = pathNodes[pathIndex + 1];
        int endX = pathNodes[pathIndex + 2];
        int endY = pathNodes[pathIndex + 3];

        // The fetched points are dropped after one lookup, so each call must fetch them again from
        // the level; a call whose animation has no path returns -1 here.
        pathNodes = null;
        return GameEngine.angleOf(endX - startX, endY - startY);
    }

    private void transitionStateF(int newState) {
        switch (newState) {
            case 1:
                resetSpeed();
                break;
            case 3:
                // The anchor is looked up only when coming from state 0 or 1, so reentering state
                // 3 keeps the old anchor.
                if (this.state == 1 || this.state == 0) {
                    anchorPoint = findItemById(params[3]);
                }
                break;
            case 4:
            case 5:
                params[4] = 0;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void transitionStateG(int newState) {
        switch (newState) {
            case 2:
                updateBounds(2);
                setAnim(params[0], -1);
                break;
            case 3:
                // A tile spawn happens only when the box is off screen; x and y are shifted by 8
                // to whole units before dividing by tile size.
                if (!GameEngine.isOnScreen(bounds2)) {
                    GameEngine.spawnAtTile(1, (x >> 8) / Constants.tileWidth, (y >> 8) / Constants.tileHeight);
                }
                setAnim(70, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private static int centerX(int[] box) {
        // The shift applies to the sum, so this is the midpoint of box[0] and box[2], e.g. 10 and
        // 30 give 20.
        return box[0] + box[2] >> 1;
    }

    private void receiveHit(Actor attacker, int damage, int knockback) {
        params[1] -= damage;
        // A mount that can be thrown off is pushed 2560 units in the direction this actor moves
        // and left in state 2.
        if (canDismount()) {
            child2.parent = null;
            child2.moveX = this.moveX < 0 ? -2560 : 2560;
            child2.state = 2;
            child2 = null;
            startAnimEnd(26);
        } else {
            startAnimEnd(22);
            boolean facingLeft = attacker.isFacingLeft();
            // Attackers of type 7 push away from their own position; others push by their facing.
            if (attacker.type == 7 ? x < attacker.x : facingLeft) {
                setFacing(false);
                this.moveX = -knockback;
            } else {
                setFacing(true);
                this.moveX = knockback;
            }
        }
    }

    private void updatePickup() {
        switch (state) {
            case 0: {
                updateBounds(0);
                Player player = GameEngine.player;
                int[] playerBox = player.isCrouching() && dataId == -1 ? player.bounds : player.bounds2;
                if (GameEngine.intersects(bodyBox, playerBox) && player.state != 20 && player.state != 21) {
                    if (pickupKind(params[0]) > 0) {
                        // While player.params[11] is positive, pickups with a positive kind are
                        // ignored completely this frame.
                        if (player.params[11] > 0) {
                            break;
                        }
                        // The pickup needs the key held unless it is item 16, and also runs while
                        // the player is already in state 85; otherwise only a prompt is shown.
                        if (!GameEngine.isKeyHeld(16416) && params[0] != 16 || player.state == 85) {
                            if (player.promptId == -1) {
                                player.promptId = 28;
                            }
                            if (showPrompt(161, player.x, player.y)) {
                                markPrompted();
                            }
                        } else {
                            int item = params[0];
                            if (pickupKind(item) >= 0) {
                                switch (item) {
                                    case 7:
                                        player.pickUp(this, 2);
                                        GameEngine.playSound(41);
                                        break;
                                    case 13:
                                        player.pickUp(this, 3);
                                        GameEngine.playSound(41);
                                        break;
                                    case 15:
                                        player.pickUp(this, 5);
                                        GameEngine.playSound(41);
                                        break;
                                    case 16:
                                        player.pickUp(this, 4);
                                        GameEngine.playSound(41);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            addReward(params[0]);
                            state = 1;
                            priority = 100;
                            GameEngine.clearKey(16416);
                            player.setState(85);
                            if (player.promptId == 28) {
                                player.promptId = -1;
                            }
                            detachMount();
                        }
                    } else {
                        recordPickup(params[0]);
                        addReward(params[0]);
                        state = 1;
                        priority = 100;
                    }
                } else {
                    if (player.promptId == 28) {
                        player.promptId = -1;
                    }
                    detachMount();
                }
                // With params[1] == 1 the pickup is timed: params[2] counts down each frame and at
                // zero the pickup is removed through state 3.
                if (params[1] == 1 && --params[2] <= 0) {
                    state = 3;
                    if (player.promptId == 28) {
                        player.promptId = -1;
                    }
                }
                break;
            }
            case 1:
                // The event fires only on the first frame of the flight, before the counter moves
                // past zero.
                if (params[10] == 0) {
                    triggerEvent(params[13], false);
                }
                params[10]++;
                // State 1 flies from the current screen position along a curve over arcFrames
                // frames and then removes itself.
                GameEngine.bezier(screenX, screenY, params[8], params[9], params[6], params[7],
                        params[10] * GameEngine.bezierOne / Tuning.arcFrames);
                screenX = GameEngine.bezierX;
                screenY = GameEngine.bezierY;
                updateFromScreen();
                if (params[10] >= Tuning.arcFrames) {
                    state = 3;
                }
                break;
            case 2:
                params[10]++;
                GameEngine.bezier(params[4], params[5], params[8], params[9], params[6], params[7],
                        params[10] * GameEngine.bezierOne / Tuning.arcFrames);
                // params[3] == 1 places the curve in screen space; otherwise the curve point is
                // turned back into world coordinates.
                if (params[3] == 1) {
                    screenX = GameEngine.bezierX;
                    screenY = GameEngine.bezierY;
                    updateFromScreen();
                } else {
                    x = GameEngine.pixelToWorld(GameEngine.bezierX);
                    y = GameEngine.pixelToWorld(GameEngine.bezierY);
                }
                // State 2 ends back in state 0 with the counter reset so a later flight starts
                // from the beginning.
                if (params[10] >= Tuning.arcFrames) {
                    state = 0;
                    priority = 20;
                    params[10] = 0;
                }
                break;
            case 3:
                remove();
                break;
            default:
                break;
        }
    }

    // params[1] holds the projectile kind
    private void updateProjectile() {
        switch (params[1]) {
            case 5:
            case 9:
            case 10:
                setAnim(params[1], -1);
                attackPlayer(20, 1, true);
                if (!GameEngine.intersects(bounds, GameEngine.viewBounds)) {
                    remove();
                }
                break;
            case 11:
                attackPlayer(50, 6, true);
                break;
            case 16:
            case 17:
            case 32:
            case 36:
                // Setting anim -1 and then the same anim again restarts the animation when animId
                // is 1.
                if (animId == 1) {
                    int anim = getAnim();
                    setAnim(-1, -1);
                    setAnim(anim, -1);
                }
                // After 8 steps the curve is done and the projectile switches to its landing kind
                // (16→18, 17→19, 32→33, 36→37); other kinds in this group just stop moving.
                if (params[2] > 8) {
                    if (params[1] == 17) {
                        params[1] = 19;
                        setAnim(19, 1);
                        break;
                    }
                    if (params[1] == 16) {
                        params[1] = 18;
                        setAnim(18, 1);
                        break;
                    }
                    if (params[1] == 32) {
                        params[1] = 33;
                        setAnim(33, 1);
                        break;
                    }
                    if (params[1] == 36) {
                        params[1] = 37;
                        setAnim(37, 1);
                    }
                    break;
                }
                GameEngine.bezier(GameEngine.toScreenX(params[4]), GameEngine.toScreenY(params[5]),
                        GameEngine.toScreenX(params[6]), GameEngine.toScreenY(params[7]),
                        GameEngine.toScreenX(params[8]), GameEngine.toScreenY(params[9]),
                        params[2] * GameEngine.bezierOne / 8);
                screenX = GameEngine.bezierX;
                screenY = GameEngine.bezierY;
                updateFromScreen();
                params[2]++;
                break;
            case 18:
            case 19:
                if (sprite.isAnimDone()) {
                    GameEngine.spawn(x, y, -1, false, false, false, 15);
                    remove();
                    detachMount();
                    break;
                }
                // The prompt shows only while the player overlaps it with empty hands and no
                // mount.
                if (GameEngine.intersects(GameEngine.player.bounds2, bounds) && GameEngine.player.carrying == null
                        && GameEngine.player.child2 == null) {
                    if (showPrompt(84, GameEngine.player.x, GameEngine.player.y)) {
                        markPrompted();
                    }
                    if (GameEngine.isKeyPressed(524288)) {
                        GameEngine.player.setState(42);
                        remove();
                        detachMount();
                    }
                }
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Shift the trail entries (three values each) one slot back
                for (int slot = 4; slot != 0; slot--) {
                    // Slot bases are 13, 16, 19 and 22, each copying from three entries earlier;
                    // slot 0 at params[10..12] is refilled below with the current position.
                    int base = slot * 3 + 10;
                    params[base] = params[base - 3];
                    // The first value of each trail entry grows by one per frame as it moves back
                    // and is capped at 22.
                    params[base]++;
                    if (params[base] >= 22) {
                        params[base] = 22;
                    }
                    params[base + 1] = params[base - 3 + 1];
                    params[base + 2] = params[base - 3 + 2];
                }
                // The homing run ends once params[2] passes 20 or the body box touches the player;
                // then it spawns kind 14 and removes itself.
                if (params[2] <= 20 && !GameEngine.intersects(GameEngine.player.bodyBox, bounds)) {
                    // A negative params[2] is a lead-in phase: it moves by speed and counts up by
                    // two per frame, zeroing the speed when it passes through zero.
                    if (params[2] < 0) {
                        applySpeed();
                        params[2]++;
                        if (params[2] == 0) {
                            moveX = 0;
                            moveY = 0;
                        }
                        params[2]++;
                        break;
                    }
                    GameEngine.bezier(GameEngine.toScreenX(params[4]), GameEngine.toScreenY(params[5]),
                            GameEngine.toScreenX(params[6]), GameEngine.toScreenY(params[7]),
                            GameEngine.toScreenX(params[8]), GameEngine.toScreenY(params[9]),
                            params[2] * GameEngine.bezierOne / 20);
                    screenX = GameEngine.bezierX;
                    screenY = GameEngine.bezierY;
                    updateFromScreen();
                    params[10] = 20;
                    params[11] = x;
                    params[12] = y;
                    // moveX counts frames; after three frames moveY, the step per frame, rises by
                    // one up to 4, and it is never below 1, so the curve speeds up.
                    moveX++;
                    if (moveX > 3) {
                        moveY++;
                        if (moveY >= 4) {
                            moveY = 4;
                        }
                    }
                    if (moveY <= 0) {
                        moveY = 1;
                    }
                    params[2] += moveY;
                    // In the first half the facing follows the start-to-control direction; after
                    // that it points from the current position to the end point.
                    if (params[2] <= 10) {
                        // directionIndex of the angle is added to 23, so kinds 23..30 are the
                        // eight direction animations of this projectile.
                        sprite.setAnim(directionIndex(GameEngine.angleOf(params[6] - params[4], params[7] - params[5])) + 23, -1);
                        break;
                    }
                    sprite.setAnim(directionIndex(GameEngine.angleOf(params[8] - x, params[9] - y)) + 23, -1);
                    break;
                }
                GameEngine.spawn(x, y, -1, false, false, false, 14);
                remove();
                break;
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50:
                break;
            case 37:
                if (sprite.isAnimDone()) {
                    GameEngine.spawn(x, y, -1, false, true, false, 38);
                    remove();
                }
                break;
            case 41:
            case 52:
                updateBounds(0);
                // An empty horizontal extent in the body box means the current frame has no hit
                // area, so no players are tested.
                if (bodyBox[0] != bodyBox[2]) {
                    for (int i = 0; i < GameEngine.playerCount; i++) {
                        GameEngine.players[i].updateBounds(1);
                        if (GameEngine.intersects(bodyBox, GameEngine.players[i].bounds2)) {
                            hit(GameEngine.players[i], 50, 3, 3);
                        }
                    }
                }
                break;
            case 43:
            case 59:
            case 61:
                if (animId == 1) {
                    int anim = getAnim();
                    setAnim(-1, -1);
                    setAnim(anim, -1);
                }
                GameEngine.bezier(params[4], params[5], params[6], params[7], params[8], params[9],
                        params[2] * GameEngine.bezierOne / 8);
                screenX = GameEngine.bezierX;
                screenY = GameEngine.bezierY;
                updateFromScreen();
                params[2]++;
                // Unlike the group above, this one moves first and checks the end after the
                // increment, so the last curve point is drawn before the switch.
                if (params[2] > 8) {
                    if (params[1] == 59) {
                        params[1] = 60;
                        setAnim(60, 1);
                        break;
                    }
                    if (params[1] == 61) {
                        GameEngine.spawn(x, y, -1, false, false, false, 49);
                        remove();
                        break;
                    }
                    if (params[1] == 43) {
                        GameEngine.spawn(x, y, -1, false, false, false, 49);
                        remove();
                    }
                }
                break;
            case 46:
                screenX = params[4];
                updateFromScreen();
                applySpeed();
                if (params[2] >= 0) {
                    // Counts eight frames from 0 before turning into kind 48; a negative params[2]
                    // instead slides params[4] left by 8 each frame.
                    if (params[2]++ >= 8) {
                        params[1] = 48;
                        setAnim(48, 1);
                    }
                } else {
                    params[4] -= 8;
                }
                // Touching the player spawns kind 49 and removes this; otherwise it stays only
                // while x is right of the view's left edge and y above its bottom edge.
                if (GameEngine.intersects(bounds, GameEngine.player.bounds2)) {
                    GameEngine.spawn(x, y, -1, false, true, false, 49);
                } else if (x >= GameEngine.viewBounds[0] && y <= GameEngine.viewBounds[3]) {
                    break;
                }
                remove();
                break;
            case 48:
                screenX = params[4];
                params[4] -= 4;
                updateFromScreen();
                // When kind 48's animation ends it returns to kind 46 with params[2] = -1, halved
                // vertical speed and the player's draw priority.
                if (sprite.isAnimDone()) {
                    params[2] = -1;
                    params[1] = 46;
                    setAnim(46, 1);
                    priority = GameEngine.player.priority;
                    moveY >>= 1;
                }
                break;
            case 49:
                moveX = 0;
                moveY = 0;
                updateBounds(0);
                if (bodyBox[0] != bodyBox[2] && GameEngine.intersects(bodyBox, GameEngine.player.bodyBox)) {
                    hit(GameEngine.player, 50, 3, 3);
                    GameEngine.player.stagger(5);
                }
                break;
            case 56: {
                // Fade in over twice the animation length
                int steps = sprite.getFrameCount() << 1;
                GameEngine.fadeLevel += 255 / steps;
                if (GameEngine.fadeLevel >= 255) {
                    GameEngine.fadeLevel = 255;
                }
                if (sprite.isAnimDone()) {
                    remove();
                }
                break;
            }
            default:
                attackPlayer(50, 3, true);
                break;
        }
    }
}
