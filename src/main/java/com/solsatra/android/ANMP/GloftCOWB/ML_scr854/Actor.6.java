/*
 * Actor holds one game object's state: a kind code, a state code, flag bits, and a world position
 * in fixed point with 8 fractional bits, so shifting right by 8 gives pixels. Its five four-int
 * rectangles ({left, top, right, bottom}) are numbered as slots: 0 bounds, 1 hitBox2, 2 aimPoint,
 * 3 altTargets and 4 hitBox. updateBounds fills a slot from sprite collision data or from per-kind
 * params, and every collision query (overlapsTile, containsTile, findLinkedActor, tryInteract)
 * refreshes the slot it needs before testing it. Lifecycle methods flip flag bits and clear
 * GameScreen static fields that still point at this actor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {

    /**
     * Direction codes double as indices into cellStates in canMoveDir.
     */
    static final int DIR_LEFT = 0x00000000;  // Left
    static final int DIR_RIGHT = 0x00000001;  // Right
    static final int DIR_UP = 0x00000002;  // Up
    static final int DIR_DOWN = 0x00000003;  // Down

    // Actor kinds
    static final int KIND_BUFFALO = 25;
    /**
     * With KIND_HORSE_TIRE and KIND_HORSE_WHEEL these get special cases in findLinkedActor,
     * tryInteract and refreshState.
     */
    static final int KIND_MEXICANFEMALE = 26;
    static final int KIND_HORSE_TIRE = 30;
    static final int KIND_HORSE_WHEEL = 31;

    // Fields
    int flags;
    /**
     * Selects the per-kind branch in updateBounds and the interaction rules in tryInteract.
     */
    int kind;
    /**
     * Written at the end of enterState2 and leaveState, so during their switch it still holds the
     * previous state.
     */
    int state;
    /**
     * pixelX and pixelY hold the position in pixels relative to the view; saveHome writes them and
     * resetX and resetY convert them back.
     */
    int pixelX;
    int pixelY;
    /**
     * Pixel shift added to the top and bottom of hitBox when nonzero and the actor is alive.
     */
    int swayOffset;
    /**
     * Fixed-point horizontal speed; handleEdgeHit probes posX + velX, one step ahead.
     */
    int velX;
    TextBubble behavior;
    Sprite2 sprite2;
    Sprite2 effectSprite;
    Effect effect2;
    int groupId;
    /**
     * posX and posY are in fixed point, so 25600 means pixel 100.
     */
    int posX;
    int posY;
    /**
     * Linked actor; approachTarget may detach it, and tryInteract can borrow its rectangle.
     */
    Actor partner;
    Actor anchor2;
    Actor target;
    /**
     * Singly linked waypoint list; advancePath drops its head and drawPath walks it.
     */
    public PathNode path;
    /**
     * Static and shared by every actor; refreshState restarts it only after it has reached zero or
     * below.
     */
    public static int cooldown;
    /**
     * Slot 4, in fixed point; several kinds build it from params instead of sprite data.
     */
    int[] hitBox = new int[4];
    /**
     * Slot 1.
     */
    int[] hitBox2 = new int[4];
    /**
     * Slot 0; kind 100 can make this field point at the hitBox array itself.
     */
    int[] bounds = new int[4];
    /**
     * Slot 2; findLinkedActor tests other actors' aimPoint.
     */
    int[] aimPoint = new int[4];
    /**
     * Slot 3 is static, so any actor's updateBounds(3) overwrites the values every actor sees.
     */
    static int[] altTargets = new int[4];
    /**
     * Per-kind parameters; an index means different things for different kinds.
     */
    int[] params;
    /**
     * Indexed by the DIR_ codes and tested through isWall.
     */
    int[] cellStates;

    /**
     * Entering state 2 refreshes aimPoint and loops animation params[0]. Entering state 3 plays
     * animation 70 once and, when hitBox2 as last computed is not empty, marks a grid cell of 40
     * pixels. For example, posX 25600 is pixel 100, which is cell 2.
     */
    public void enterState2(int v) {
        switch (v) {
            case 2:
                updateBounds(2);
                playAnimation(params[0], -1);
                break;
            case 3:
                if (!GameScreen.isEmptyRect(hitBox2)) {
                    GameScreen.setGridCell(1, (this.posX >> 8) / 40, (this.posY >> 8) / 40);
                }
                playAnimation(70, 1);
                break;
        }
        this.state = v;
    }

    /**
     * States 1 and 2 both loop animation 3; any other value only updates state.
     */
    public void leaveState(int v) {
        switch (v) {
            case 1:
            case 2:
                playAnimation(3, -1);
                break;
        }
        this.state = v;
    }

    /**
     * Ignores a missing sprite, zero or negative values, and the value 100.
     */
    void setSpriteAnim(int v) {
        if (this.sprite2 != null && v > 0 && v != 100) {
            this.sprite2.setAnim(v);
        }
    }

    /**
     * Tests slot 0, 1 or 4 against GameScreen.blockMask after refreshing it. Slots 0 and 1 return
     * false when their rectangle is empty, while slot 4 is always tested. Any other slot returns
     * false.
     */
    boolean overlapsTile(int w) {
        switch (w) {
            case 0:
                updateBounds(0);
                if (!GameScreen.isEmptyRect(bounds)) {
                    return GameScreen.overlapsMask(bounds, GameScreen.blockMask);
                }
                break;
            case 1:
                updateBounds(1);
                if (!GameScreen.isEmptyRect(hitBox2)) {
                    return GameScreen.overlapsMask(hitBox2, GameScreen.blockMask);
                }
                break;
            case 4:
                updateBounds(4);
                return GameScreen.overlapsMask(hitBox, GameScreen.blockMask);

        }
        return false;
    }

    /**
     * Same slot handling as overlapsTile, but the test is rectsOverlap instead of overlapsMask.
     */
    boolean containsTile(int w) {
        switch (w) {
            case 0:
                updateBounds(0);
                if (!GameScreen.isEmptyRect(bounds)) {
                    return GameScreen.rectsOverlap(bounds, GameScreen.blockMask);
                }
                break;
            case 1:
                updateBounds(1);
                if (!GameScreen.isEmptyRect(hitBox2)) {
                    return GameScreen.rectsOverlap(hitBox2, GameScreen.blockMask);
                }
                break;
            case 4:
                updateBounds(4);
                return GameScreen.rectsOverlap(hitBox, GameScreen.blockMask);

        }
        return false;
    }

    /**
     * Returns the first actor in GameScreen.effects, up to effectCount2, whose kind equals v,
     * whose groupId differs from ours and whose aimPoint overlaps our rectangle; otherwise null.
     * An actor of the same group never matches. The rectangle is normally bounds, but when v is 0
     * and the player is in state 22, tire and wheel kinds use hitBox2. An empty own rectangle
     * returns null before scanning.
     */
    Actor findLinkedActor(int v) {
        int[] rbox;
        if (v == 0 && GameScreen.player.state == 22 && (this.kind == KIND_HORSE_WHEEL
                || this.kind == KIND_HORSE_TIRE)) {
            updateBounds(1);
            if (GameScreen.isEmptyRect(this.hitBox2)) {
                return null;
            }
            rbox = this.hitBox2;
        } else {
            updateBounds(0);
            if (GameScreen.isEmptyRect(bounds)) {
                return null;
            }
            rbox = bounds;
        }

        for (int i = 0; i < GameScreen.effectCount2; i++) {
            Actor e = GameScreen.effects[i];

            if (this.groupId != e.groupId && v == e.kind) {
                // aimPoint is cached per actor, so the candidate's slot 2 is recomputed before the
                // overlap test.
                e.updateBounds(2);

                if (!GameScreen.isEmptyRect(e.aimPoint) && GameScreen.rectsOverlap(rbox, e.aimPoint)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Rounds an angle to one of eight 45-unit sectors: shifting left by 8 and dividing by 11520
     * (45 << 8) divides by 45, and adding 5760 (half of 11520) rounds to nearest. For a normalized
     * 100: (25600 + 5760) / 11520 = 2. A negative argument uses getTargetDist instead.
     */
    int getDirection(int tmpAngle) {
        int direction;
        if (tmpAngle < 0) {
            direction = ((MathUtil.normalizeAngle(getTargetDist()) << 8) + 5760) / 11520;
        } else {
            direction = ((MathUtil.normalizeAngle(tmpAngle) << 8) + 5760) / 11520;
        }
        // Values within half a sector of the top end give 8; for example 350 gives 95360 / 11520 =
        // 8, which wraps to sector 0.
        return direction >= 8 ? 0 : direction;
    }

    boolean isTypeTwo(int f) {
        return f == 2;
    }

    /**
     * Fills one rectangle slot w. Without sprite data, or for kinds 9, 10, 32 and 38, the box is
     * built from posX, posY and params by kind, and w matters only for kind 38. Otherwise it comes
     * from the sprite's collision data for the current animation frame. Param sizes are pixels,
     * shifted left by 8 into fixed point.
     */
    void updateBounds(int w) {
        if (this.sprite2 == null || this.sprite2.getData() == null || this.kind == 9
                || this.kind == 10 || this.kind == 32 || this.kind == 38) {
            switch (this.kind) {
                case 2:
                    if (this.params[0] == 8) {
                        GameScreen.clearFourSlots(hitBox);
                        // 2560 is 10 << 8, a 20 by 20 pixel box centered on the position; for
                        // example posX 25600 gives a left edge of 23040.
                        hitBox[0] = this.posX - 2560;
                        hitBox[1] = this.posY - 2560;
                        hitBox[2] = this.posX + 2560;
                        hitBox[3] = this.posY + 2560;
                    }
                    break;
                case 9:
                    GameScreen.clearFourSlots(hitBox);
                    // params[8] and params[9] offset the corner from the position, and params[1]
                    // and params[2] give width and height.
                    hitBox[0] = (this.posX) + (this.params[8] << 8);

                    hitBox[1] = (this.posY) + (this.params[9] << 8);
                    hitBox[2] = hitBox[0] + (this.params[1] << 8);

                    hitBox[3] = hitBox[1] + (this.params[2] << 8);
                    break;

                case 10:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    break;

                case 32:
                    // Kind 32 unions a param box (written to hitBox2) with the current sprite
                    // frame rectangle, and stores the union in hitBox.
                    hitBox2[0] = this.posX + (this.params[1] << 8);

                    hitBox2[1] = this.posY + (this.params[2] << 8);
                    hitBox2[2] = hitBox2[0] + (this.params[3] << 8);

                    hitBox2[3] = hitBox2[1] + (this.params[4] << 8);
                    // getFrameRect yields a pixel rectangle relative to the actor. Each edge then
                    // gets the actor's pixel position added and is shifted back to fixed point;
                    // for example edge -8 at posX 25600 gives (-8 + 100) << 8 = 23552.
                    sprite2.getData().getFrameRect(hitBox, getCurrentFrame(), getFrameIndex(), 0, 0,
                            this.flags & 0x01);
                    hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                    hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                    hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                    hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    // Keeping the outer edge of each pair makes hitBox enclose both rectangles.
                    hitBox[0] = MathUtil.min(hitBox2[0], hitBox[0]);
                    hitBox[1] = MathUtil.min(hitBox2[1], hitBox[1]);
                    hitBox[2] = MathUtil.max(hitBox2[2], hitBox[2]);
                    hitBox[3] = MathUtil.max(hitBox2[3], hitBox[3]);

                    break;

                case 38:
                    // Kind 38 builds slot 1 from params[5..8] and slot 4 from the live sprite
                    // animation and frame; other slots are left untouched.
                    if (w == 1) {
                        hitBox2[0] = this.posX + (this.params[5] << 8);

                        hitBox2[1] = this.posY + (this.params[6] << 8);
                        hitBox2[2] = this.posX + ((this.params[5] + this.params[7]) << 8);

                        hitBox2[3] = this.posY + ((this.params[6] + this.params[8]) << 8);
                    } else if (w == 4) {
                        sprite2.getData().getFrameRect(hitBox, this.sprite2.getAnim(), this.sprite2.getFrame(), 0, 0,
                                this.flags & 0x01);
                        hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                        hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                        hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                        hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    }
                    break;

                case 100:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    // After this assignment bounds and hitBox are the same array, so a write
                    // through either name changes both.
                    if (isSpecialType()) {
                        bounds = hitBox;
                    }
                    break;
                case 103:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[2] << 8);

                    hitBox[3] = this.posY + (this.params[3] << 8);
                    break;
                case 104:
                case 105:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[0] << 8);

                    hitBox[3] = this.posY + (this.params[1] << 8);
                    if (kind == 104 && params[2] == 2) {
                        // Two 40-pixel boxes at opposite corners of the hit box
                        GameScreen.clearFourSlots(bounds);
                        GameScreen.clearFourSlots(hitBox2);
                        // params[3] equal to 1 puts the squares at the bottom-left and top-right
                        // corners; any other value uses top-left and bottom-right.
                        if (params[3] == 1) {
                            bounds[0] = hitBox[0];
                            bounds[1] = hitBox[3] - (10 << 10);
                            bounds[2] = hitBox[0] + (10 << 10);
                            bounds[3] = hitBox[3];

                            hitBox2[0] = hitBox[2] - (10 << 10);
                            hitBox2[1] = hitBox[1];
                            hitBox2[2] = hitBox[2];
                            hitBox2[3] = hitBox[1] + (10 << 10);
                        } else {
                            bounds[0] = hitBox[0];
                            bounds[1] = hitBox[1];
                            bounds[2] = hitBox[0] + (10 << 10);
                            bounds[3] = hitBox[1] + (10 << 10);

                            hitBox2[0] = hitBox[2] - (10 << 10);
                            hitBox2[1] = hitBox[3] - (10 << 10);
                            hitBox2[2] = hitBox[2];
                            hitBox2[3] = hitBox[3];
                        }
                    }
                    break;
                case 106:
                    GameScreen.clearFourSlots(hitBox);
                    // 5120 is 20 << 8 and 61440 is 240 << 8, a 40 by 480 pixel box centered on the
                    // position.
                    hitBox[0] = this.posX - 5120;
                    hitBox[1] = this.posY - 61440;
                    hitBox[2] = this.posX + 5120;
                    hitBox[3] = this.posY + 61440;

                    break;
                case 107:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    break;
                case 108:
                    // bounds is a box centered on the position with half extents params[3] and
                    // params[4]. It is skipped when effectSprite's data is
                    // GameScreen.actorPool[3]. hitBox always follows effectSprite's current frame,
                    // not sprite2.
                    if (this.effectSprite.getData() != GameScreen.actorPool[3]) {
                        this.bounds[0] = this.posX - (this.params[3] << 8);
                        this.bounds[1] = this.posY - (this.params[4] << 8);
                        this.bounds[2] = this.posX + (this.params[3] << 8);
                        this.bounds[3] = this.posY + (this.params[4] << 8);
                    }
                    this.effectSprite.getData().getFrameRect(hitBox, this.effectSprite.getAnim(),
                            this.effectSprite.getFrame(), 0, 0, this.flags & 0x01);
                    hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                    hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                    hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                    hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    break;
                case 109:
                    // Unlike the other branches, this one writes hitBox and hitBox2 without
                    // clearing first, and every edge is overwritten anyway.
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[0] << 8);

                    hitBox[3] = this.posY + (this.params[1] << 8);
                    hitBox2[0] = this.posX + (this.params[2] << 8);
                    hitBox2[1] = this.posY + (this.params[3] << 8);
                    hitBox2[2] = this.posX + ((this.params[2] + this.params[4]) << 8);

                    hitBox2[3] = this.posY + ((this.params[3] + this.params[5]) << 8);
                    break;
            }
            // The per-kind path never falls through to the sprite collision data below.
            return;
        }
        refreshFrame();
        int anim = getCurrentFrame();
        int frame = getFrameIndex();
        int frameCount = getSequenceLength();
        // The target slot is cleared before the frame is checked, so an invalid frame leaves an
        // empty rectangle. An unknown w returns with nothing cleared.
        switch (w) {
            case 0:
                GameScreen.clearFourSlots(bounds);
                break;
            case 1:
                GameScreen.clearFourSlots(hitBox2);
                break;
            case 2:
                GameScreen.clearFourSlots(aimPoint);
                break;
            case 3:
                GameScreen.clearFourSlots(altTargets);
                break;
            case 4:
                GameScreen.clearFourSlots(hitBox);
                break;
            default:
                return;
        }
        // The frame must lie in 0 to frameCount - 1, and a negative animation means none is set.
        if (anim < 0 || frame < 0 || frame > frameCount - 1) {
            return;
        }
        // Slot n is read only when the frame has more than n collision rectangles; otherwise it
        // stays cleared.
        int s = this.sprite2.getData().frameOffset(anim, frame);

        switch (w) {
            case 0:
                if (this.sprite2.getData().collisionRectCount(s) > 0) {
                    // Collision boxes get the three low flag bits, while the frame rectangle in
                    // slot 4 gets only bit 0.
                    computeCollisionBox(anim, frame, 0, bounds, this.flags & 0x07);
                }
                break;
            case 1:
                if (this.sprite2.getData().collisionRectCount(s) > 1) {
                    computeCollisionBox(anim, frame, 1, hitBox2, this.flags & 0x07);
                }
                break;
            case 2:
                if (this.sprite2.getData().collisionRectCount(s) > 2) {
                    computeCollisionBox(anim, frame, 2, aimPoint, this.flags & 0x07);
                }
                break;
            case 3:
                if (this.sprite2.getData().collisionRectCount(s) > 3) {
                    computeCollisionBox(anim, frame, 3, altTargets, this.flags & 0x07);
                }
                break;
            case 4:
                this.sprite2.getData().getFrameRect(hitBox, anim, frame, 0, 0, this.flags & 0x01);
                hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                // Both vertical edges move by the same amount, so the box shifts without changing
                // height.
                if (this.swayOffset != 0 && isAlive()) {
                    hitBox[1] += this.swayOffset << 8;
                    hitBox[3] += this.swayOffset << 8;
                }
                break;
        }
    }

    /**
     * Returns the center of the cached rectangle without refreshing it, so call updateBounds for
     * that slot first. Slot 3 and any other value fall back to hitBox.
     */
    int getMidX(int w) {
        switch (w) {
            case 0:
                return midX(bounds);
            case 1:
                return midX(hitBox2);
            case 2:
                return midX(aimPoint);
            case 4:
                return midX(hitBox);
        }
        return midX(hitBox);
    }

    /**
     * Vertical counterpart of getMidX, with the same slot mapping and fallback.
     */
    int getMidY(int w) {
        switch (w) {
            case 0:
                return midY(bounds);
            case 1:
                return midY(hitBox2);
            case 2:
                return midY(aimPoint);
            case 4:
                return midY(hitBox);
        }
        return midY(hitBox);
    }

    /**
     * Returns false when the tested rectangle edge, in pixels, is at or past the map limit (zero,
     * mapSize[2] or mapSize[6]). Otherwise it returns isWall for the cellStates entry of that
     * direction.
     */
    boolean canMoveDir(int w) {
        switch (w) {
            case DIR_LEFT:
                if (hitBox2[0] >> 8 <= 0) {
                    return false;
                }
                break;
            case DIR_RIGHT:
                if (hitBox[1] >> 8 <= 0) {
                    return false;
                }
                break;
            case DIR_UP:
                if (hitBox2[2] >> 8 >= GameScreen.mapSize[2]) {
                    return false;
                }
                break;
            case DIR_DOWN:
                if (hitBox2[3] >> 8 >= GameScreen.mapSize[6]) {
                    return false;
                }
                break;
        }
        return isWall(this.cellStates[w]);
    }

    /**
     * Exact negation of isWall.
     */
    boolean isBlocking(int w) {
        return !isWall(w);
    }

    boolean isWall(int tile) {
        // True for any tile other than 0, 2, 3 and 12 to 15
        return tile != 3 && tile != 2 && tile != 0 && tile != 12 && tile != 13 && tile != 14 && tile != 15;
    }

    /**
     * A null path returns true. When isPathClear accepts the head node the head is dropped, and
     * true is returned once that empties the list. Otherwise the result is false, so with nodes A
     * then B, a clear A gives false and a second clear call on B gives true.
     */
    public boolean advancePath(int i) {
        boolean advance = false;

        if (this.path == null) {
            return true;
        }

        if (isPathClear(this.path.x, this.path.y, i)) {
            this.path = this.path.next;
        }

        if (this.path == null) {
            return true;
        }

        return advance;
    }

    /**
     * Probes the spot one velX step ahead at hitBox's top edge; hitBox must already be current.
     */
    void handleEdgeHit(int idx) {
        if (setTargetPos(idx, this.posX + this.velX, this.hitBox[1])) {
            updateChildFlags();
        }
    }

    /**
     * Codes 0 to 6 and 10 share one setTargetPosition pair and 7, 9, 13, 15 and 16 share another;
     * other codes change nothing.
     */
    public void applyHitSize(int w) {
        switch (w) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
                setTargetPosition(40, 48);
                break;
            case 7:
            case 9:
            case 13:
            case 15:
            case 16:
                setTargetPosition(799, 60);
                break;
        }
    }

    /**
     * Only 7, 13, 15 and 16 get past the fromAwardType check. Each calls collectItem with the
     * matching number (7 gives 2, 13 gives 3, 15 gives 5, 16 gives 4) and then starts scroll 41.
     */
    public void awardItem(int i) {
        if (fromAwardType(i) < 0) {
            return;
        }

        switch (i) {
            case 7:
                GameScreen.player.collectItem(this, 2);
                GameScreen.startScroll(41);
                break;
            case 13:
                GameScreen.player.collectItem(this, 3);
                GameScreen.startScroll(41);
                break;
            case 15:
                GameScreen.player.collectItem(this, 5);
                GameScreen.startScroll(41);
                break;
            case 16:
                GameScreen.player.collectItem(this, 4);
                GameScreen.startScroll(41);
                break;
        }
    }

    /**
     * Inverse of fromAwardType, so 4 maps to 16 and back to 4; unmapped values give -1.
     */
    public int toAwardType(int k) {
        if (k == 2) {
            return 7;
        }
        if (k == 3) {
            return 13;
        }
        if (k == 4) {
            return 16;
        }
        if (k == 5) {
            return 15;
        }
        return -1;
    }

    public int fromAwardType(int w) {
        if (w == 7) {
            return 2;
        }
        if (w == 13) {
            return 3;
        }
        if (w == 16) {
            return 4;
        }
        if (w == 15) {
            return 5;
        }
        return -1;
    }

    // Offsets the base value by the index of the eight-way sector the angle lies in
    public int measureDistance(int distance, int angle, boolean updateFacing) {
        int result = angle >= Constants.sectorStart0 && angle <= Constants.sectorStart1 ? distance : distance;
        // Every range is inclusive at both ends and later tests overwrite earlier results, so an
        // angle exactly on a shared start value takes the higher offset.
        if (angle >= Constants.sectorStart1 && angle <= Constants.sectorStart2) {
            result = distance + 1;
        }
        // This sector is written as two ranges, joined across Constants.angleMax and
        // Constants.angleMin.
        if ((angle >= Constants.sectorStart2 && angle <= Constants.angleMax)
                || (angle >= Constants.angleMin && angle <= Constants.sectorStart3)) {
            result = distance + 2;
        }
        if (angle >= Constants.sectorStart3 && angle <= Constants.sectorStart4) {
            result = distance + 3;
        }
        if (angle >= Constants.sectorStart4 && angle <= Constants.sectorStart5) {
            result = distance + 4;
        }
        if (angle >= Constants.sectorStart5 && angle <= Constants.sectorStart6) {
            result = distance + 5;
        }
        if (angle >= Constants.sectorStart6 && angle <= Constants.sectorStart7) {
            result = distance + 6;
        }
        if (angle >= Constants.sectorStart7 && angle <= Constants.sectorStart0) {
            result = distance + 7;
        }

        // Facing is changed only on request: true inside the flip range and false outside it.
        if (updateFacing) {
            if (angle >= Constants.flipAngleStart && angle <= Constants.flipAngleEnd) {
                setFacing(true);
            } else {
                setFacing(false);
            }
        }
        return result;
    }

    /**
     * The arithmetic shift floors, so edges 100 and 301 give 200, and negative sums round toward
     * minus infinity.
     */
    int midX(int[] arr) {
        return ((arr[0] + arr[2])) >> 1;

    }

    /**
     * Charges distance against params[1]. If hasSpecialA holds, the partner is unlinked and set
     * moving at 2560 (10 pixels in fixed point) in the sign of our velX, and this actor enters
     * state 26. Otherwise this actor enters state 22 and moves at speed, left or right. For target
     * kind 7 the direction comes from comparing positions; for any other kind it follows the
     * target's flipped flag.
     */
    public void approachTarget(Actor target, int distance, int speed, int distSquared) {

        params[1] -= distance;

        if (hasSpecialA()) {
            partner.anchor2 = null;
            partner.velX = this.velX < 0 ? -2560 : 2560;
            partner.state = 2;
            // partner is read above, so it is cleared only after its fields are set.
            partner = null;
            changeState(26);
        } else {
            changeState(22);

            boolean flip = target.isFlipped();

            boolean bLeft = target.kind == 7 ? this.posX < target.posX : flip;
            int t = 0;

            if (bLeft) {
                setFacing(false);
                t = -speed;
            } else {
                setFacing(true);
                t = speed;
            }

            this.velX = t;

        }
    }

    boolean isFrozen() {
        // Bit 0x1000 of params[2]; isStunned uses bit 0x4000 of the same word.
        return (params[2] & 0x1000) != 0;
    }

    boolean isStunned() {
        return (params[2] & 0x4000) != 0;
    }

    public int getTargetDist() {
        // Measures to target, or to the player when no target is set; the mask clears the top two
        // bits, so the result is never negative.
        return distanceTo(this.target != null ? this.target : GameScreen.player) & 0x3fffffff;
    }

    /**
     * Checks overlaps with GameScreen.effectSprites2 up to effectCount, skipping null entries, and
     * returns on the first interaction. The result is 1 for most hits, 2 for params[0] 3, 4 for
     * kind 108 and -1 for none. A pending 16384 flag short-circuits the scan. Bounds are refreshed
     * once before the loop.
     */
    public int tryInteract() {
        if (consumeFlag16384()) {
            interact(this, getPrice(4), 15, 0, 0, 4);
            return 1;
        }
        updateBounds(0);
        for (int i = 0; i < GameScreen.effectCount; i++) {
            Actor other = GameScreen.effectSprites2[i];
            if (other == null) {
                continue;
            }
            switch (other.kind) {
                case 2:
                    // State 2 marks an object already used (see the assignments below), so it is
                    // skipped along with the listed params[0] codes.
                    if (other.state != 2 &&
                            other.params[0] != 7 &&
                            other.params[0] != 14 &&
                            other.params[0] != 15 &&
                            other.params[0] != 16 &&
                            other.params[0] != 17 &&
                            other.params[0] != 11 &&
                            other.params[0] != 21 &&
                            other.params[0] != 30 &&
                            other.params[0] != 22 &&
                            other.params[0] != 23 &&
                            other.params[0] != 24) {
                        if (other.params[0] == 8) {
                            other.updateBounds(4);
                            if (GameScreen.rectsOverlap(other.hitBox, this.bounds)) {

                                if (other.params[0] != 13) {
                                    interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4],
                                            other.params[0]);
                                    // Marks the object used so later scans skip it.
                                    other.state = 2;
                                }
                                return 1;
                            }
                        } else if (other.params[0] == 2) {
                            if (canStackOn(other)) {
                                return 1;
                            }
                        } else if (other.params[0] == 3) {
                            // This branch leaves the object's state unchanged, so it can trigger
                            // again, and KIND_MEXICANFEMALE never triggers it.
                            if (GameScreen.overlapsObject(other, this.bounds) && this.kind != KIND_MEXICANFEMALE) {
                                interact(this, getPrice(other.params[0]), 2, other.params[3], other.params[4],
                                        other.params[0]);
                                return 2;
                            }
                        } else {
                            int[] sBox = this.bounds;

                            // For code 34, a riding partner of kind 1 with params[3] 3 supplies
                            // the test box: its bounds for the wheel kind, its hitBox otherwise.
                            if (other.params[0] == 34) {
                                if (this.partner != null && this.partner.kind == 1
                                        && this.partner.params[3] == 3) {
                                    if (this.kind == KIND_HORSE_WHEEL) {
                                        this.partner.updateBounds(0);
                                        sBox = this.partner.bounds;
                                    } else {
                                        this.partner.updateBounds(4);
                                        sBox = this.partner.hitBox;
                                    }
                                }
                            }

                            if (GameScreen.overlapsObject(other, sBox)) {
                                // A code 34 hit with no partner returns -1 at once, ending the
                                // scan. Any other hit records our position in params[15] and
                                // params[16], and params[17] notes tire orientation or wheel
                                // contact.
                                if (other.params[0] != 34 || this.partner != null) {
                                    other.params[15] = this.posX;
                                    other.params[16] = this.posY + MathUtil.toFixed(this.swayOffset);
                                    if (this.kind == KIND_HORSE_TIRE) {
                                        if (isHorizontal()) {
                                            other.params[17] = 1;
                                        } else {
                                            other.params[17] = 2;
                                        }
                                    } else if (this.kind == KIND_HORSE_WHEEL) {
                                        other.params[17] = 2;
                                        if (this.isFlagged()) {
                                            // A flagged wheel reverses and halves params[3] (3000
                                            // becomes -1500), sets params[0] to -1 and returns
                                            // without calling interact.
                                            other.params[3] = -other.params[3] / 2;
                                            other.params[4] = -7168;
                                            other.params[0] = -1;
                                            this.params[4] = 1;
                                            return 1;
                                        }
                                    }
                                    interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4],
                                            other.params[0]);
                                    other.state = 2;
                                    return 1;
                                }
                                return -1;
                            }
                        }
                    }
                    break;
                case 108: {
                    if (other.params[5] == 32) {
                        updateBounds(1);
                        // other.bounds is used as last cached; only our hitBox2 is refreshed here.
                        if (GameScreen.rectsOverlap(this.hitBox2, other.bounds)) {
                            interact(this, getPrice(other.params[5]), other.params[5], 0, 0, other.params[5]);
                            return 4;
                        }
                    }
                }
                    break;
                case 20:
                    if (other.canAttackTarget(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                    break;
                case 39:
                    if (other.state == 3) {
                        if (other.inRangeOf(other.aimPoint, this)) {
                            // Unlike kinds 20 and 8, a hit here does not return, so the scan
                            // continues and can interact again.
                            interact(this, 27, 5, 0, 0, 31);
                        }
                    }
                    break;
                case 8:
                    if (other.hasSameRoute(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                    break;
            }
        }
        // No object matched.
        return -1;
    }

    /**
     * Draws one red segment between each consecutive pair of nodes after converting both to screen
     * coordinates; a path of one node or none draws nothing.
     */
    public void drawPath() {
        PathNode first, last = this.path;
        first = this.path;

        while (last != null) {
            PathNode next = last.next;
            if (next != null) {
                int x1 = GameScreen.toTileX(last.x);
                int y1 = GameScreen.toTileY(last.y);
                int x2 = GameScreen.toTileX(next.x);
                int y2 = GameScreen.toTileY(next.y);
                MathUtil.setColor(0xFF0000); // red
                MathUtil.drawLine(x1, y1, x2, y2);
            }
            last = next;
        }
    }

    /**
     * Links and the child are released before the 0x8000 dead bit is set. GameScreen.needsCompact
     * is raised, and lastSprite is cleared so it never points at a dead actor.
     */
    void markDead() {
        clearLinkedFlags();
        releaseChild();
        this.flags |= 0x8000;
        GameScreen.needsCompact = true;
        if (GameScreen.lastSprite == this) {
            GameScreen.lastSprite = null;
        }
    }

    boolean isDead() {
        return (this.flags & 0x8000) != 0;
    }

    /**
     * Drops GameScreen's banner and focus references to this actor, then its own sprite and effect
     * references. behavior is freed once and nulled, so a second call skips it.
     */
    void releaseResources() {
        if (GameScreen.bannerSprite != null && GameScreen.bannerSprite == this) {
            GameScreen.bannerSprite = null;
            GameScreen.player.clearBanner();
        }
        if (GameScreen.focusObject != null && GameScreen.focusObject == this) {
            GameScreen.focusObject = null;
            GameScreen.clearFourSlots(GameScreen.alignments);

        }
        this.sprite2 = null;
        this.effectSprite = null;
        this.effect2 = null;
        if (this.behavior != null) {
            this.behavior.free();
            this.behavior = null;
        }
    }

    /**
     * Active means bit 0x20 is clear; isPaused tests bit 0x10.
     */
    boolean isActive() {
        return (this.flags & 0x20) == 0;
    }

    boolean isPaused() {
        return (this.flags & 0x10) != 0;
    }

    /**
     * updateTrap always runs first. An inactive actor has bits 0x20 and 0x10 cleared and then gets
     * per-kind bits: 4 for kind 101, buffalo and kind 104 with params[2] 11, and 8 for buffalo as
     * well. Kind 100 with params[0] 6 also gets bit 4 and restarts the shared cooldown only if it
     * has run out, so reactivating does not extend a running one.
     */
    void refreshState() {
        updateTrap();
        if (!isActive()) {
            this.flags &= ~0x20;
            this.flags &= ~0x10;

            if (this.kind == 101 || this.kind == KIND_BUFFALO || (this.kind == 104 && this.params[2] == 11)) {
                this.flags |= 4;
            }
            if (this.kind == KIND_BUFFALO) {
                this.flags |= 8;
            }
            if (this.kind == 100 && this.params[0] == 6) {
                this.flags |= 4;
                if (cooldown <= 0) {
                    cooldown = 0x15f90;
                }
            }
        }
    }

    /**
     * Mirror of refreshState: sets 0x20 and removes the bit 4 that refreshState adds for kind 100
     * with params[0] 6. Unlike markDead it leaves the dead bit alone, but it clears the same
     * GameScreen references.
     */
    void deactivate() {
        this.flags |= 0x20;
        if (this.kind == 100 && this.params[0] == 6) {
            this.flags &= ~0x04;
        }

        if (GameScreen.focusObject != null && GameScreen.focusObject == this) {
            GameScreen.focusObject = null;
            GameScreen.clearFourSlots(GameScreen.alignments);
        }

        if (GameScreen.bannerSprite != null && GameScreen.bannerSprite == this) {
            GameScreen.bannerSprite = null;
            GameScreen.player.clearBanner();
        }
        if (GameScreen.lastSprite == this) {
            GameScreen.lastSprite = null;
        }
    }

    void saveHome() {
        // Converts to pixels and subtracts the view origin; posX 51200 (pixel 200) with view 150
        // saves 50.
        this.pixelX = ((this.posX >> 8) - (Sprite2.getViewX(1)) + 0);
        this.pixelY = ((this.posY >> 8) - (Sprite2.getViewY(1)) + 0);
    }

    void resetX() {
        // Shift binds looser than plus and minus, so the whole sum is shifted. Saved 50 with view
        // 150 gives 51200, and any fractional bits from before saveHome are lost.
        this.posX = (this.pixelX - 0 + (Sprite2.getViewX(1)) << 8);
    }

    void resetY() {
        this.posY = (this.pixelY - 0 + (Sprite2.getViewY(1)) << 8);
    }
}
