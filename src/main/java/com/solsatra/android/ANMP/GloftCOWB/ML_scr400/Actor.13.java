package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {
    int type;
    Sprite sprite;
    int posX, posY;
    int tileX, tileY;
    int[] bounds;
    int[] cells;
    int depth;
    int flags;
    Sprite animBody;
    ScriptRunner animation;
    int state;
    int[] params;
    int[] hitBox;
    SpeechBubble effect2;
    Actor child, child2;
    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];

    final boolean syncTo(int id, boolean copyPosition) {
        Actor actor;
        // Ids of zero or below are rejected before any lookup, so they never reach
        // GameScreen.actorAt.
        if (id <= 0 || (actor = GameScreen.actorAt(id)) == null) {
            return false;
        }
        actor.updateFlags();
        if (copyPosition) {
            // Position is copied only after the target actor's flags are refreshed, and only when
            // requested; a missing or non-positive id returns false without touching anything.
            actor.posX = this.posX;
            actor.posY = this.posY;
        }
        return true;
    }

    public final boolean isAttacking() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public final boolean isHitting() {
        return isAttacking() && this.animBody.getTileCol() == 10;
    }

    final boolean isSpecialPose() {
        if (this.params[0] == 26) {
            int anim = this.getTileCol();
            if (anim == 62 || anim == 60) {
                return true;
            }
        }
        return false;
    }

    public final boolean isWaiting() {
        return this.params[5] == 2 && this.state == 1;
    }

    /**
     * All three bound sets are refreshed first so the offsets below are computed from the current
     * hitBox rather than a stale one.
     */
    public final void updateHitOffsets() {
        updateBounds(0);
        updateBounds(1);
        updateBounds(2);
        // Positions are fixed point with 8 fractional bits, so the shift turns the hit box offsets
        // into whole pixels; a hit box edge 2560 units right of posX gives an offset of 10.
        this.params[11] = (this.hitBox[0] - this.posX) >> 8;
        this.params[12] = (this.hitBox[1] - this.posY) >> 8;
        this.params[13] = (this.hitBox[2] - this.posX) >> 8;
        this.params[14] = (this.hitBox[3] - this.posY) >> 8;
    }

    public final void updateTarget() {
        switch (this.type) {
            case 33:
                if (isIdle()) {
                    setAnim(0, -1);
                    return;
                } else if (getTileCol() != 15) {
                    setAnim(1, -1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final boolean isIdle() {
        return getTileCol() == 5 ? false : this.params[1] == 0;
    }

    /**
     * Global references are cleared before the sprite and animation are dropped; effect2 is freed
     * explicitly because it holds its own resource.
     */
    final void release() {
        if (GameScreen.listB != null && GameScreen.listB == this) {
            GameScreen.listB = null;
            Effects.clearEffect();
        }
        if (GameScreen.dialogActor != null && GameScreen.dialogActor == this) {
            GameScreen.dialogActor = null;
            GameScreen.languageSuffix(GameScreen.boundFlags);
        }
        this.sprite = null;
        this.animBody = null;
        this.animation = null;
        if (this.effect2 != null) {
            this.effect2.free();
            this.effect2 = null;
        }
    }

    final boolean isActive2() {
        return (this.flags & 32) == 0;
    }

    /**
     * Bit 32 marks the actor inactive; any global reference to it as dialog, list or focus actor
     * is cleared so nothing keeps using it.
     */
    final void deactivate() {
        this.flags |= 32;
        if (this.type == 100 && this.params[0] == 6) {
            this.flags &= -5;
        }
        if (GameScreen.dialogActor != null && GameScreen.dialogActor == this) {
            GameScreen.dialogActor = null;
            GameScreen.languageSuffix(GameScreen.boundFlags);
        }
        if (GameScreen.listB != null && GameScreen.listB == this) {
            GameScreen.listB = null;
            Effects.clearEffect();
        }
        if (GameScreen.focusActor == this) {
            GameScreen.focusActor = null;
        }
    }

    final void saveTile() {
        // The tile is stored in whole pixels relative to the cell origin returned by
        // Sprite.getCellX(1); restoreTile applies the inverse, so the two round-trip only to pixel
        // precision and lose the low 8 bits of posX and posY.
        this.tileX = (this.posX >> 8) - Sprite.getCellX(1);
        this.tileY = (this.posY >> 8) - Sprite.getCellY(1);
    }

    final void restoreTile() {
        this.posX = (this.tileX + Sprite.getCellX(1)) << 8;
        this.posY = (this.tileY + Sprite.getCellY(1)) << 8;
    }

    final int getKind() {
        return this.depth;
    }

    final int updateCell() {
        if (this.cells == null) {
            this.cells = new int[17];
        }
        // Position is reduced to pixels, then divided by the cell size to get the grid cell; the
        // result is cached in slot 8 of a lazily created 17-slot array.
        this.cells[8] = GameScreen.tileAt((this.posX >> 8) / Dimensions.cellWidth, (this.posY >> 8) / Dimensions.cellHeight);
        return this.cells[8];
    }

    final boolean isSolid() {
        return (this.flags & 65536) != 0 || this.type == 2;
    }

    final boolean isFacingLeft() {
        return (this.flags & 1) != 0;
    }

    public final boolean isSolid2() {
        return this.params[0] == 10 || this.params[0] == 11;
    }

    final void linkParent() {
        if (this.child != null) {
            if (this.child.getTileCol() == 97) {
                GameScreen.bonusVisible = true;
            }
            // The child is shown by clearing bit 16 and setting bits 8 and 4; detachMount reverses
            // exactly these bits.
            this.child.flags &= -17;
            this.child.flags |= 8;
            this.child.flags |= 4;
            return;
        }
        // With no child the bonus indicator is always hidden.
        GameScreen.bonusVisible = false;
    }

    final void detachMount() {
        if (this.child != null) {
            this.child.flags |= 16;
            this.child.flags &= -9;
            this.child.flags &= -5;
        }
    }

    public final boolean canAct() {
        // Any running animation or active trigger blocks action before the state list is
        // consulted.
        return updateAnimation() ? false : isActiveTrigger() ? false : isDisabled() ? false : (this.state == 14 || this.state == 0 || this.state == 15 || this.state == 16 || this.state == 19 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 20 || this.state == 18 || this.state == 17) ? false : true;
    }

    public final boolean canFollow() {
        return !isAirborne() && !isDisabled() && canAct() && this.child2 == null && this.params[3] == 100;
    }

    public final boolean canMove() {
        return updateAnimation() ? false : isActiveTrigger() ? false : (this.state == 16 || this.state == 0 || this.state == 17 || this.state == 19 || this.state == 21 || this.state == 22 || this.state == 26 || this.state == 27 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 28 || this.state == 29 || this.state == 18) ? false : true;
    }

    public final boolean canMoveFree() {
        return (canDismount() || isTypeThreeOrFour() || isTypeFive() || !canMove()) ? false : true;
    }

    public final boolean isNearHero() {
        Actor hero = GameScreen.player;
        return GameScreen.absValue(hero.posX - this.posX) < StateConstants.noosePull && GameScreen.absValue(hero.posY - this.posY) < StateConstants.noosePush;
    }

    public final boolean overlapsHero() {
        Actor hero = GameScreen.player;
        return GameScreen.isInside(this.bounds, hero.bounds2);
    }

    public final boolean isPickup() {
        return (this.type == 31 && this.state == 16) || ((this.type == 30 && this.state == 23) || (this.type == 27 && this.state == 19));
    }

    public final boolean touchesHero() {
        Actor hero = GameScreen.player;
        updateBounds(0);
        return GameScreen.isInside(this.bodyBox, hero.bounds2);
    }

    public final boolean isHazard() {
        return (this.type == 31 && this.state == 3) || ((this.type == 30 && this.state == 3) || ((this.type == 27 && this.state == 3) || (this.type == 26 && (this.state == 1 || this.state == 3 || this.state == 2))));
    }

    public final boolean isChargeReady() {
        return this.params[10] == 1 && this.params[3] > 0;
    }

    public final boolean canCharge() {
        return isChargeReady() && this.child2 == null && isAttackReady();
    }

    public final boolean isAttackReady() {
        return updateAnimation() ? false : isActiveTrigger() ? false : isFree() ? false : (this.state == 20 || this.state == 0 || this.state == 21 || this.state == 10 || this.state == 22 || this.state == 23 || this.state == 24 || this.state == 25 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 26 || this.state == 11 || this.state == 12 || this.state == 13) ? false : true;
    }

    public final void charge() {
        if (isChargeReady()) {
            GameScreen.setLimit(4);
            startAnim(21);
        }
    }

    public final boolean isAirborne() {
        return this.params[10] == 5;
    }

    public final int dirTo(Actor other) {
        updateBounds(2);
        other.updateBounds(0);
        boolean isZeroRect = GameScreen.isZeroRect(this.hitBox);
        boolean isZeroRect2 = GameScreen.isZeroRect(other.bodyBox);
        // The top bits of the result mark which of the two boxes was empty
        int emptyBits = isZeroRect ? Integer.MIN_VALUE : 0;
        if (isZeroRect2) {
            emptyBits |= 1073741824;
        }
        int fromX;
        int fromY;
        int toX;
        int toY;
        if (!isZeroRect && !isZeroRect2) {
            fromX = this.hitBox[0];
            fromY = this.hitBox[1];
            toX = (other.bodyBox[0] + other.bodyBox[2]) >> 1;
            toY = (other.bodyBox[1] + other.bodyBox[3]) >> 1;
        } else {
            fromX = this.posX;
            fromY = this.posY;
            toX = other.posX;
            toY = other.posY;
        }
        // The direction value and the empty-box markers share one int, so the result of scaleColor
        // must stay below bit 30 for the markers to remain readable.
        return GameScreen.scaleColor(toX - fromX, toY - fromY) | emptyBits;
    }

    public final void moveBy(int x, int y, boolean fromInput) {
        this.posX = x;
        this.posY = y;
        int anim;
        // Keys are checked in a fixed order, so when several are held the earlier test wins; only
        // the horizontal cases also change facing.
        if (fromInput) {
            if (GameScreen.isKeyHeld(1028)) {
                setAnim(32, -1);
                return;
            } else if (GameScreen.isKeyHeld(2304)) {
                setAnim(31, -1);
                return;
            } else if (GameScreen.isKeyHeld(4242)) {
                setAnim(30, -1);
                setFacing(true);
                return;
            } else if (GameScreen.isKeyHeld(8776)) {
                setAnim(29, -1);
                setFacing(false);
                return;
            } else {
                return;
            }
        }
        // With no input, a moving animation is swapped for its resting counterpart: 31 or 32
        // becomes 34, 29 or 30 becomes 33, and any other animation is reapplied unchanged.
        anim = getTileCol();
        if (anim == 32 || anim == 31) {
            anim = 34;
        } else if (anim == 29 || anim == 30) {
            anim = 33;
        }
        setAnim(anim, -1);
    }

    public final boolean canRespond() {
        return (this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8) ? false : true;
    }

    public final boolean isDying() {
        return this.state == 26 || this.state == 27;
    }

    public final boolean isNotDisabled() {
        return this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18;
    }

    public final int getJumpSpeed() {
        int jumpScale;
        // Once the timer reaches params[5], it is pushed a quarter of params[4] ahead and a rising
        // speed is returned; until params[5] + params[4] passes the speed is zero, after that a
        // falling speed is returned.
        if (this.params[8] <= this.params[5]) {
            this.params[8] = this.params[5] + (this.params[4] / 4);
            jumpScale = (-this.params[2]) * Config.jumpScale;
        } else if (this.params[8] <= this.params[5] + this.params[4]) {
            return 0;
        } else {
            jumpScale = this.params[1] * Config.jumpScale;
        }
        return jumpScale;
    }

    public final void resetTimer() {
        // The timer is set past the rise and hold window by params[3], so getJumpSpeed goes to its
        // falling branch on the next call.
        this.params[8] = (this.params[5] + this.params[4]) + this.params[3];
    }

    public final boolean isDead() {
        return this.params[0] == 100;
    }

    final boolean isFacingToward(Actor actor) {
        if (actor == null) {
            return false;
        }
        // Facing left counts as facing an actor to the left; an actor at exactly the same x counts
        // as being in front only when facing right.
        boolean facingLeft = (this.flags & 1) != 0;
        boolean isRightOf = this.posX - actor.posX > 0;
        return (facingLeft && isRightOf) || (!facingLeft && !isRightOf);
    }

    /**
     * The actor flag and the sprite flag share bit 0 and must be changed together so drawing
     * matches the logical facing.
     */
    final void setFacing(boolean left) {
        if (left) {
            this.flags |= 1;
            this.sprite.spriteFlags |= 1;
            return;
        }
        this.flags &= -2;
        this.sprite.spriteFlags &= -2;
    }
}
