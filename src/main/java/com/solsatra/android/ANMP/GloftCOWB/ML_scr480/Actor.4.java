package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
    // Rectangles filled by loadRects(), four values per rectangle
    static int[] rectBuffer;
    Sprite4 anim;
    Sprite4 bubbleSprite;
    Sprite4 effectSprite;
    Sprite4 effectSprite2;
    Actor linkedActor;
    Actor owner;
    int state;
    int previousState;
    int kind;
    int posX;
    int posY;
    int velX;
    int screenX;
    int screenY;
    int height;
    int flags;
    int[] params;
    Actor target;
    public Pattern pattern;
    int[] bounds = new int[4];
    int[] hitBox = new int[4];
    int[] hitBoxFlipped = new int[4];

    public void receiveHitKind30(Actor attacker, int damage, int knockback, int extra) {
        // With armor, damage comes off params[3] instead of params[1].
        if (hasArmor()) {
            params[3] -= damage;
        } else {
            params[1] -= damage;
        }
        // A linked actor only plays the hit reaction (state 19) and gets no knockback.
        if (linkedActor != null) {
            setStateKind30(19);
        } else {
            boolean flipped = attacker.isFlipped();
            // Push away from the attacker
            if (attacker.kind == 7 ? posX < attacker.posX : flipped) {
                setFlipped(false);
                this.velX = -knockback;
            } else {
                setFlipped(true);
                this.velX = knockback;
            }
            setStateKind30(26);
        }
    }

    void applyHit(Actor victim, int damage, int force, int param3, int param4, int attackType) {
        // The player takes the hit through its own path, whatever the victim's kind.
        if (victim == Machine.player) {
            Machine.player.takeHit(this, damage, force);
        } else if (victim.kind == 30) {
            victim.o(Machine.player);
            if (attackType == 2) {
                // Attack type 2 is credited to the player as attacker. Type 12 uses 9999 damage,
                // which is meant to be lethal, with this actor as the attacker.
                victim.receiveHitKind30(Machine.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.receiveHitKind30(this, 9999, 3584, 0);
            } else {
                victim.hurtKind30(damage, force);
            }
        } else if (victim.kind == 31) {
            // A mounted kind 31 unit keeps its current state and is not retargeted at the player.
            if (!victim.isMountedUnit()) {
                victim.o(Machine.player);
            }
            if (attackType == 2) {
                victim.receiveHitKind31(Machine.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.receiveHitKind31(this, 9999, 3584, 0);
            } else {
                victim.hurtKind31(damage, force);
            }
        } else if (victim.kind == 26) {
            victim.o(Machine.player);
            victim.hurtKind26(damage, force);
        } else if (victim.kind == 27) {
            victim.o(Machine.player);
            if (attackType == 2) {
                victim.receiveHitKind27(Machine.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.receiveHitKind27(this, 9999, 3584, 0);
            } else {
                victim.hurtKind27(damage, force);
            }
        } else if (victim.kind == 22) {
            // Kinds not listed here take no damage from applyHit.
            victim.hurtKind22(damage, force);
        }
    }

    public void placeSprite(Sprite4 sprite, int transform) {
        if (sprite != null) {
            sprite.transform = transform;
            sprite.setPosition(screenX, screenY + height);
            sprite.update();
        }
    }

    public void placeSpriteAt(Sprite4 sprite, int x, int y, int transform) {
        if (sprite != null) {
            sprite.transform = transform;
            sprite.setPosition(x, y);
            sprite.update();
        }
    }

    // Draws the overlap of two boxes; returns false when they do not overlap
    boolean drawBoxIntersection(RenderTarget target, int[] boxA, int[] boxB) {
        // Overlap is max of the left/top edges and min of the right/bottom edges, converted to
        // screen space. A zero or negative width or height means the boxes do not overlap.
        int left = Machine.toScreenX(Util.max(boxA[0], boxB[0]));
        int top = Machine.toScreenY(Util.max(boxA[1], boxB[1]));
        int right = Machine.toScreenX(Util.min(boxA[2], boxB[2]));
        int bottom = Machine.toScreenY(Util.min(boxA[3], boxB[3]));
        int width = right - left;
        int boxHeight = bottom - top;
        boolean drawn;
        if (width > 0 && boxHeight > 0) {
            Util.drawRect(target, left, top, width, boxHeight);
            drawn = true;
        } else {
            drawn = false;
        }
        return drawn;
    }

    boolean overlapsHitBox(int[] box, Actor other) {
        // Which hit box is tested depends on params[3]: 0 uses the normal box, 1 uses the flipped
        // box, and any other value never overlaps.
        return params[3] == 0 && Machine.intersects(box, other.hitBox) || params[3] == 1 && Machine.intersects(box, other.hitBoxFlipped);
    }

    // Finds a point the given number of tiles beside the other actor, on this actor's side
    public int[] findApproachPoint(Actor other, int distance) {
        int[] point = new int[2];
        int pixelX = Util.fromFixed(other.posX);
        int pixelY = Util.fromFixed(other.posY);
        int tileX = pixelX / 30;
        int tileY = pixelY / 30;
        int offsetX = pixelX % 30;
        int offsetY = pixelY % 30;
        int side;
        // An actor standing exactly on the other's x counts as being on the right (side 1).
        if (posX - other.posX < 0) {
            side = -1;
        } else {
            side = 1;
        }
        int column = tileX + distance * side;
        if (!Machine.isOutOfMap(column, tileY)) {
            // Step back towards the other actor one tile at a time until a non-solid tile is
            // found. If the walk leaves the map first, the actor keeps its own position.
            for (; isSolidTile(Machine.getTile(column, tileY)); column += side * -1) {
                if (Machine.isOutOfMap(column, tileY)) {
                    point[0] = posX;
                    point[1] = posY;
                    return point;
                }
            }
            // Keep the other actor's offset within its tile so the point lines up the same way.
            // For example, at pixel 95 the offset is 5, and with a target column of 5 the point is
            // pixel 155.
            point[0] = Util.toFixed(offsetX + column * 30);
            point[1] = Util.toFixed(tileY * 30 + offsetY);
            clampPointX(point);
            clampPointY(point);
            return point;
        }
        point[0] = posX;
        point[1] = posY;
        return point;
    }

    void setFlag(int flag) {
        flags |= flag;
    }

    void clearFlag(int flag) {
        flags &= ~flag;
    }

    boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    void setAlpha(int alpha) {
        // An alpha of 0 or below, or exactly 100, leaves the sprite alpha untouched.
        if (anim != null && alpha > 0 && alpha != 100) {
            anim.setAlpha(alpha);
        }
    }

    public Actor spawnProjectile(int x, int y, int z, boolean owned) {
        // Position values are converted from fixed point to pixels and narrowed to short. Pixel
        // coordinates outside the short range would wrap.
        Actor actor = createFromData(1,
                new short[]{1, -1, (short) Util.fromFixed(x), (short) Util.fromFixed(y), (short) z, 0, 20, 100, 0, -1, 0,
                (short) (13 * 5)});
        if (owned) {
            actor.owner = this;
        }
        return actor;
    }

    public void receiveHitKind31(Actor attacker, int damage, int knockback, int extra) {
        setStateKind31(20);
        boolean flipped = attacker.isFlipped();
        // Same push rule as kind 30: kind 7 attackers push by relative position, others by their
        // facing.
        if (attacker.kind == 7 ? posX < attacker.posX : flipped) {
            setFlipped(false);
            this.velX = -knockback;
        } else {
            setFlipped(true);
            this.velX = knockback;
        }
        // Damage is applied after the state change, so setStateKind31(20) sees health before the
        // hit.
        params[1] -= damage;
    }

    public int[] findStandPoint(Actor other, int distance) {
        int[] point = new int[2];
        int pixelX = Util.fromFixed(other.posX);
        int pixelY = Util.fromFixed(other.posY);
        int tileX = pixelX / 30;
        int tileY = pixelY / 30;
        int offsetX = pixelX % 30;
        int offsetY = pixelY % 30;
        int side;
        if (posX - other.posX < 0) {
            side = -1;
        } else {
            side = 1;
        }
        // When this actor is to the left, the column lies `distance` tiles left of the other
        // actor's tile, otherwise to the right.
        int column = tileX + distance * side;
        if (!Machine.isOutOfMap(column, tileY)) {
            // The walk moves towards the other actor until the tile is not solid. Leaving the map
            // during the walk returns this actor's own position.
            for (; isSolidTile(Machine.getTile(column, tileY)); column += side * -1) {
                if (Machine.isOutOfMap(column, tileY)) {
                    point[0] = posX;
                    point[1] = posY;
                    return point;
                }
            }
            // The result is in fixed point and keeps the other actor's pixel offset within its
            // tile before it is clamped.
            point[0] = Util.toFixed(offsetX + column * 30);
            point[1] = Util.toFixed(tileY * 30 + offsetY);
            clampPointX(point);
            clampPointY(point);
            return point;
        }
        point[0] = posX;
        point[1] = posY;
        return point;
    }

    public void spawnHitEffect(int type) {
        switch (type) {
            case 0:
                {
                    int effect = Util.random(13, 16);
                    Machine.spawnEffect(posX, posY + Util.toFixed(height), 27, effect);
                    break;
                }
            case 1:
                Machine.spawnEffect(posX, posY, 5, 32).setFlipped(isFlipped());
                break;
            case 2:
                {
                    Machine.spawnEffect(getPointX(4), getPointY(4), 5, 36);
                    break;
                }
            default:
                break;
        }
    }

    public void playEffectAnimation(int animation) {
        if (effectSprite == null) {
            effectSprite = new Sprite4(Machine.modelPool[27], screenX, screenY);
            effectSprite.setAnimation(animation, -1);
        } else {
            effectSprite.setAnimation(animation, -1);
        }
    }

    public void setMotionPhase(int phase) {
        Motion motion = getMotion();
        if (motion != null) {
            motion.setPhase(phase);
        }
    }

    // Start, peak and end points of a jump arc towards the target
    public void setupArc(int mode) {
        // params[13] restarts the arc progress. params[14..19] hold start x/y, peak x/y and end
        // x/y.
        params[13] = 0;
        // Mode 11 stores the arc in screen coordinates, and the end point includes the target's
        // height. Other modes store it in world pixels.
        if (mode == 11) {
            params[14] = Machine.toScreenX(posX);
            params[15] = Machine.toScreenY(posY);
            params[16] = Machine.toScreenX((target.posX + posX) / 2);
            // The peak sits 90 pixels above the higher of the two actors, meaning the one with the
            // smaller y.
            params[17] = Machine.toScreenY(posY <= target.posY ? posY : target.posY) - 90;
            // The landing point is 30 pixels short of the target on the approaching side.
            int offset = posX <= target.posX ? -30 : 30;
            params[18] = offset + Machine.toScreenX(target.posX);
            params[19] = Machine.toScreenY(target.posY) + target.height;
        } else {
            params[14] = Util.fromFixed(posX);
            params[15] = Util.fromFixed(posY);
            params[16] = Util.fromFixed((target.posX + posX) / 2);
            params[17] = Util.fromFixed(posY <= target.posY ? posY : target.posY) - 90;
            int offset = posX <= target.posX ? -30 : 30;
            params[18] = offset + Util.fromFixed(target.posX);
            params[19] = Util.fromFixed(target.posY);
        }
    }

    public void setStateKind30(int newState) {
        switch (newState) {
            case 1:
                // A linked leader drives its linked actor's animation too, so linkedActor must be
                // non-null there.
                if (isLinkedLeader()) {
                    setAnimation(27, -1);
                    linkedActor.setAnimation(7, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
                stop();
                setAnimation(0, -1);
                break;
            case 3:
                params[4] = 100;
                params[28] = 0;
                params[29] = 16;
                setAnimation(25, -1);
                break;
            case 4:
                stop();
                params[4] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnimation(26, 1);
                Machine.playSound(34);
                break;
            case 6:
            case 7:
            case 28:
                // Linked pairs share one walk animation set. Others pick it by whether they wear
                // armor.
                if (!isLinkedLeader() && !isLinkedFollower()) {
                    if (hasArmor()) {
                        setAnimation(2, -1);
                        break;
                    }
                    setAnimation(1, -1);
                    break;
                }
                setAnimation(28, -1);
                linkedActor.setAnimation(8, -1);
                break;
            case 8:
                setAnimation(20, 1);
                break;
            case 9:
                setAnimation(21, 1);
                setupArc(newState);
                break;
            case 10:
                setAnimation(22, 1);
                Machine.playSound(42);
                break;
            case 11:
                setAnimation(44, 1);
                setupArc(newState);
                Machine.playSound(42);
                break;
            case 12:
                setAnimation(29, -1);
                break;
            case 13:
                setAnimation(58, 1);
                params[1] = 0;
                Machine.playSound(35);
                onDeath();
                break;
            case 14:
                setAnimation(3, 1);
                Machine.playSound(42);
                break;
            case 15:
                setAnimation(4, 1);
                break;
            case 16:
                setAnimation(5, 1);
                clearPath();
                break;
            case 17:
                setAnimation(6, -1);
                break;
            case 18:
                setAnimation(7, 1);
                break;
            case 19:
                spawnHitEffect(0);
                setAnimation(Util.random(9, 12), 1);
                Machine.playSound(36);
                break;
            case 20:
                Machine.score += 50;
                Machine.killCounts[0]++;
                effectSprite2 = null;
                if (linkedActor == null) {
                    // The death animation depends on the state being left (17), so it is chosen
                    // before state is overwritten below.
                    if (this.state == 17) {
                        setAnimation(17, 1);
                    } else {
                        setAnimation(16, 1);
                    }
                } else {
                    setAnimation(18, 1);
                }
                params[1] = 0;
                Machine.playSound(35);
                onDeath();
                break;
            case 21:
                setAnimation(12, 1);
                // faceTowards reads target, so target must be set before entering state 21.
                faceTowards(target.posX, target.posY);
                break;
            case 22:
                setAnimation(13, 1);
                break;
            case 23:
                setAnimation(14, 1);
                clearPath();
                break;
            case 24:
                setAnimation(24, 1);
                break;
            case 25:
                setAnimation(15, 1);
                break;
            case 26:
                setAnimation(13, 1);
                Machine.playSound(36);
                break;
            case 27:
                setAnimation(29, 1);
                // State 27 needs linkedActor to be non-null.
                linkedActor.setAnimation(9, 1);
                break;
            case 29:
                setAnimation(31, -1);
                params[20] = params[21];
                playEffectAnimation(20);
                break;
            case 30:
                {
                    setAnimation(32, -1);
                    params[11] = params[12];
                    // Detaching happens after params[11] is restored and before the effect spawns
                    // at bounds[1].
                    detach();
                    Machine.spawnEffect(posX, bounds[1], 27, 21);
                    break;
                }
            case 31:
                setAnimation(32, -1);
                playEffectAnimation(22);
                break;
            default:
                break;
        }
        // The state is assigned last so each case can still read the previous state.
        this.state = newState;
    }

    public void updateMotionPhase(int phase) {
        Motion motion = getMotion();
        if (motion != null) {
            motion.setPhase(phase);
        }
    }

    public void setStateKind31(int newState) {
        switch (newState) {
            case 1:
                if (isMountedUnit()) {
                    setAnimation(21, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
                stop();
                setAnimation(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                setAnimation(17, -1);
                break;
            case 4:
                stop();
                params[3] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnimation(18, 1);
                Machine.playSound(34);
                break;
            case 6:
            case 7:
            case 21:
                // Walk animation is only set when not linked; a linked unit keeps its current
                // animation.
                if (linkedActor == null) {
                    setAnimation(1, -1);
                }
                break;
            case 8:
                setAnimation(2, 1);
                break;
            case 9:
                setAnimation(3, -1);
                break;
            case 10:
                // With params[10] at zero, the attack animation is 4. Otherwise it is 22 when
                // mounted and 14 when not.
                if (params[10] == 0) {
                    setAnimation(4, 1);
                    break;
                }
                if (isMountedUnit()) {
                    setAnimation(22, 1);
                    break;
                }
                setAnimation(14, 1);
                break;
            case 11:
                setAnimation(5, 1);
                break;
            case 12:
                setAnimation(0, -1);
                break;
            case 13:
                spawnHitEffect(0);
                setAnimation(Util.random(6, 8), 1);
                Machine.playSound(36);
                break;
            case 14:
                Machine.score += 40;
                Machine.killCounts[0]++;
                if (isMountedUnit()) {
                    setAnimation(23, 1);
                } else {
                    setAnimation(13, 1);
                    Machine.playSound(35);
                }
                onDeath();
                break;
            case 15:
                setAnimation(9, 1);
                break;
            case 16:
                setAnimation(10, 1);
                clearPath();
                break;
            case 17:
                setAnimation(25, 1);
                break;
            case 18:
                setAnimation(16, 1);
                break;
            case 19:
                setAnimation(11, 1);
                break;
            case 20:
                setAnimation(9, 1);
                Machine.playSound(36);
                break;
            case 22:
                setAnimation(19, -1);
                break;
            case 23:
                setAnimation(20, -1);
                playEffectAnimation(22);
                break;
            default:
                break;
        }
        // previousState is kept for kind 31 and the boss, unlike the other setState variants.
        previousState = this.state;
        this.state = newState;
    }

    public void applyMotionPhase(int phase) {
        Motion motion = getMotion();
        if (motion != null) {
            motion.setPhase(phase);
        }
    }

    public void setStateSoldier(int newState) {
        switch (newState) {
            case 1:
                if (isAltForm()) {
                    setAnimation(42, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
                stop();
                setAnimation(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                params[20] = 16;
                setAnimation(60, -1);
                break;
            case 4:
                stop();
                params[3] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnimation(61, 1);
                Machine.playSound(34);
                break;
            case 6:
            case 7:
                if (isAltForm()) {
                    setAnimation(43, -1);
                    break;
                }
                setAnimation(1, -1);
                break;
            case 8:
                if (isLowStance()) {
                    setAnimation(16, 1);
                    break;
                }
                setAnimation(2, 1);
                break;
            case 9:
                if (isLowStance()) {
                    setAnimation(16, -1);
                    break;
                }
                setAnimation(3, -1);
                break;
            case 10:
                // params[10] picks between the standing attack (with low-stance variant) and
                // animation 13.
                if (params[10] == 0) {
                    if (isLowStance()) {
                        setAnimation(17, 1);
                        break;
                    }
                    setAnimation(4, 1);
                    break;
                }
                setAnimation(13, 1);
                break;
            case 11:
                setAnimation(44, 1);
                break;
            case 12:
                setAnimation(45, 1);
                break;
            case 13:
                setAnimation(46, 1);
                break;
            case 14:
                setAnimation(47, 1);
                break;
            case 15:
                spawnHitEffect(0);
                setAnimation(isAltForm() ? 48 : Util.random(5, 7), 1);
                Machine.playSound(31);
                break;
            case 16:
                Machine.score += 30;
                Machine.killCounts[0]++;
                setAnimation(isAltForm() ? 51 : Util.random(11, 13), 1);
                Machine.playSound(32);
                onDeath();
                break;
            case 17:
                if (isAltForm()) {
                    setAnimation(49, 1);
                    break;
                }
                setAnimation(7, 1);
                break;
            case 18:
                setAnimation(64, 1);
                break;
            case 19:
                if (isAltForm()) {
                    setAnimation(50, 1);
                } else {
                    setAnimation(8, 1);
                }
                clearPath();
                break;
            case 20:
                setAnimation(9, 1);
                break;
            case 21:
                if (isAltForm()) {
                    setAnimation(52, 1);
                    break;
                }
                setAnimation(10, 1);
                break;
            case 22:
                if (isAltForm()) {
                    setAnimation(49, 1);
                } else {
                    setAnimation(7, 1);
                }
                Machine.playSound(31);
                break;
            case 23:
                setAnimation(15, -1);
                break;
            case 24:
                setAnimation(15, -1);
                Machine.playSound(26);
                break;
            case 25:
                setAnimation(18, 1);
                Machine.playSound(31);
                break;
            case 26:
                setAnimation(20, 1);
                Machine.playSound(31);
                break;
            case 27:
                setAnimation(21, 1);
                break;
            case 28:
                setAnimation(53, -1);
                break;
            case 29:
                setAnimation(54, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    // Plays the given animation once the timer in params[1] runs out
    public void countDown(int animation) {
        // The pre-decrement means a timer of N fires on the (N+1)th call. Once negative, it fires
        // on every call.
        if (--params[1] < 0) {
            setAnimation(animation, 1);
            onTimerExpired();
        }
    }

    public void setStateSimple(int newState) {
        switch (newState) {
            default:
                this.state = newState;
                return;
        }
    }

    public void setStateWaiting(int newState) {
        switch (newState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setAnimation(4, -1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    public void setStateCreature(int newState) {
        switch (newState) {
            case 1:
                setAnimation(1, -1);
                break;
            case 2:
            case 3:
                setAnimation(1, -1);
                break;
            case 4:
                setAnimation(8, 1);
                break;
            case 5:
                setAnimation(9, -1);
                break;
            case 6:
                setAnimation(10, 1);
                break;
            case 7:
                startCharge();
                setAnimation(11, -1);
                Machine.playSound(42);
                break;
            case 8:
                setAnimation(12, -1);
                break;
            case 9:
                startCharge();
                setAnimation(11, -1);
                Machine.playSound(42);
                break;
            case 10:
                spawnHitEffect(0);
                setAnimation(2, 1);
                break;
            case 11:
            case 12:
                // States 11 and 12 share scoring and sound and differ only in the death animation.
                if (newState == 11) {
                    setAnimation(3, 1);
                } else {
                    setAnimation(Machine.randomBetween(4, 6), 1);
                }
                Machine.playSound(33);
                params[1] = 0;
                Machine.score += 20;
                Machine.killCounts[0]++;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    public void setVariant(int variant) {
        // Variants outside 0..2 are ignored and params[20] keeps its old value.
        if (variant >= 0 && variant < 3) {
            params[20] = variant;
        }
    }

    // Length of the given rectangle's diagonal, or -1 when no rectangles are loaded
    public int measureRect(int index) {
        // rectBuffer is shared and static. It is released after one read, so every call reloads
        // it.
        loadRects();
        int length;
        if (rectBuffer == null) {
            length = -1;
        } else {
            // Each rectangle uses four ints, x1, y1, x2, y2. For example, index 2 reads entries 8
            // to 11.
            int offset = index * 4;
            int x1 = rectBuffer[offset];
            int y1 = rectBuffer[offset + 1];
            int x2 = rectBuffer[offset + 2];
            int y2 = rectBuffer[offset + 3];
            rectBuffer = null;
            length = Util.length(x2 - x1, y2 - y1);
        }
        return length;
    }

    public void setStateBoss(int newState) {
        switch (newState) {
            case 1:
                if (isEnraged()) {
                    setAnimation(36, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
            case 3:
                if (isEnraged()) {
                    setAnimation(37, -1);
                    break;
                }
                setAnimation(2, -1);
                break;
            case 4:
                // The bubble sprite is created only once and cleared again in state 18.
                if (bubbleSprite == null) {
                    bubbleSprite = new Sprite4(Machine.modelPool[21], screenX, screenY);
                    // The bubble uses looping animation 5 from model pool 21.
                    bubbleSprite.setAnimation(5, -1);
                }
                params[12] = 0;
                setAnimation(4, -1);
                Machine.playSound(10);
                break;
            case 5:
                setAnimation(9, 1);
                break;
            case 6:
                setAnimation(10, 1);
                break;
            case 7:
                setAnimation(11, 1);
                break;
            case 8:
                setAnimation(12, 1);
                break;
            case 9:
                setAnimation(6, 1);
                Machine.playSound(11);
                break;
            case 10:
                setAnimation(7, 1);
                break;
            case 11:
                setAnimation(8, 1);
                Machine.playSound(11);
                break;
            case 12:
                setAnimation(15, 1);
                break;
            case 13:
                setAnimation(16, 1);
                break;
            case 14:
                setAnimation(17, 1);
                break;
            case 15:
                setAnimation(18, 1);
                break;
            case 16:
                setAnimation(19, 1);
                break;
            case 17:
                setAnimation(20, 1);
                break;
            case 18:
                faceTowards(target.posX, target.posY);
                bubbleSprite = null;
                resetAttack();
                resetTarget();
                stop();
                break;
            case 19:
                setAnimation(38, 1);
                params[12] = 0;
                break;
            case 20:
                setAnimation(39, -1);
                Machine.playSound(10);
                break;
            case 21:
                setAnimation(40, 1);
                break;
            case 22:
                setAnimation(41, -1);
                break;
            case 23:
                {
                    setAnimation(42, 1);
                    int minionKind = Machine.randomKind(3);
                    // The minion starts on the boss's position and plays its current animation
                    // once, facing the same way as the boss.
                    Actor minion = spawnMinion(posX, posY, minionKind, 74);
                    minion.setAnimation(minion.getCurrentAnimation(), 1);
                    minion.setFlipped(hasFlipFlag());
                    Machine.playSound(28);
                    break;
                }
            case 24:
                setAnimation(43, 1);
                break;
            case 25:
                setAnimation(44, 1);
                faceTowards(target.posX, target.posY);
                break;
            case 26:
                setAnimation(45, 1);
                launchProjectile();
                break;
            case 27:
                setAnimation(46, 1);
                break;
            case 28:
                setAnimation(47, 1);
                break;
            case 29:
                setAnimation(48, 1);
                break;
            case 30:
                setAnimation(49, 1);
                // The dash speed is 768 in fixed point, away from the facing direction. A flipped
                // boss moves +x.
                velX = isFlipped() ? 768 : -768;
                break;
            case 31:
                setAnimation(51, 1);
                break;
            case 32:
                setAnimation(52, 1);
                faceTowards(target.posX, target.posY);
                break;
            case 33:
                setAnimation(53, 1);
                faceTowards(target.posX, target.posY);
                Machine.playSound(19);
                break;
            case 34:
                setAnimation(0, -1);
                break;
            case 35:
                setAnimation(56, 1);
                break;
            case 36:
                setAnimation(57, 1);
                break;
            default:
                break;
        }
        // previousState is recorded before the new state is stored.
        previousState = this.state;
        this.state = newState;
    }

    // Copies the flip flag onto the main sprite
    void syncFlipFlag() {
        if (anim != null) {
            // Bit 0 of flags mirrors bit 0 of the sprite transform. Other transform bits are left
            // as they are.
            if ((flags & 1) != 0) {
                anim.transform |= 1;
            } else if ((flags & 1) == 0) {
                anim.transform &= ~1;
            }
        }
    }

    public void setStateStatic(int newState) {
        switch (newState) {
            case 1:
                setAnimation(48, -1);
                break;
            case 2:
                setAnimation(48, -1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    public void setStateObject(int newState) {
        switch (newState) {
            case 1:
                stop();
                break;
            case 3:
                // The pattern is loaded only when entering from state 0 or 1. Otherwise only the
                // state number changes.
                if (this.state != 1 && this.state != 0) {
                    break;
                }
                pattern = loadPattern(params[3]);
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

    boolean hasFlipFlag() {
        return (flags & 1) != 0;
    }

    int getCurrentAnimation() {
        int animation;
        if (anim != null && anim.getMotion() != null) {
            // The player check has no effect. The animation is read the same way for every actor.
            if (Machine.player == this) {}
            animation = anim.getCurrentAnimation();
        } else {
            animation = -1;
        }
        return animation;
    }

    public void setStateTrigger(int newState) {
        switch (newState) {
            case 2:
                setPhase(2);
                setAnimation(params[0], -1);
                break;
            case 3:
                if (!Machine.isOnScreen(hitBox)) {
                    // posX >> 8 drops the 8 fractional bits, then the result is divided by the
                    // 30-pixel tile size. For example, 7680 >> 8 = 30 gives tile 1.
                    Machine.setTileState(1, (posX >> 8) / 30, (posY >> 8) / 30);
                }
                setAnimation(70, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    int getCurrentFrame() {
        // This returns -1 when there is no sprite or motion, and getFrameCount returns 0 in that
        // case.
        return anim != null && anim.getMotion() != null ? anim.getCurrentFrame() : -1;
    }

    public void setStateProp(int newState) {
        switch (newState) {
            case 1:
            case 2:
                setAnimation(3, -1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    int getFrameCount() {
        return anim != null && anim.getMotion() != null ? anim.getFrameCount() : 0;
    }

    // Current frame, kept below the frame count
    int getClampedFrame() {
        int frame = getCurrentFrame();
        // If the frame count is 0, this returns -1.
        return frame >= getFrameCount() ? getFrameCount() - 1 : frame;
    }
}
