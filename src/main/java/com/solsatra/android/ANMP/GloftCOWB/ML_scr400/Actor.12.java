package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Game object: position, speed and boxes are fixed-point with 8 fraction bits (256 units per
 * pixel); params holds per-type data read by index.
 */
class Actor
{
    /**
     * Called on the attacker; dispatches on the victim's type. Player hits go straight to the
     * player; other types take damage from params and choose a hit reaction. Types not listed here
     * are left unchanged.
     */
    final void onAttacked(Actor victim, int damage, int hitKind, int attackMode)
    {
        if (victim == GameScreen.player)
        {
            GameScreen.player.takeHit(this, damage, hitKind);
            return;
        }

        // Type 30 keeps health in params[1], and a charge gauge in params[3] while isChargeReady()
        // holds.
        if (victim.type == 30)
        {
            final Actor soldier = victim;
            soldier.followTarget(GameScreen.player);

            // Mode 2 sends the damage on to the player; mode 12 sends a 9999 hit back at this
            // attacker. Both return before the victim's own health changes.
            if (attackMode == 2)
            {
                victim.hitNeighbour(GameScreen.player, damage, 3584);
                return;
            }

            if (attackMode == 12)
            {
                victim.hitNeighbour(this, 9999, 3584);
                return;
            }

            // A hitKind of 2 changes nothing beyond the retargeting above.
            if (hitKind != 2)
            {
                // A ducking victim blocks the first hit, while params[5] is still 0; params[5] is
                // then set, so the next hit lands.
                if (victim.isDucking_() && victim.params[5] == 0)
                {
                    victim.setBlocking(true);
                    victim.params[5] = 1;
                    return;
                }

                // While charging, damage drains the gauge in params[3] and health is left alone;
                // params[35] records that this happened.
                if (victim.isChargeReady())
                {
                    victim.params[3] -= damage;
                    victim.params[35] = 1;
                }
                else
                {
                    if (victim.state == 16)
                    {
                        // In state 16 damage is cut to a fifth with integer division, so 12
                        // becomes 2 and anything under 5 does nothing.
                        victim.params[1] -= damage / 5;
                    }
                    else
                    {
                        victim.params[1] -= damage;
                    }

                    victim.params[5] = 1;
                }

                // Reactions only play when the victim is on the floor and still alive; a killing
                // hit plays none here.
                if (victim.isOnFloor() && victim.params[1] > 0)
                {
                    if (!victim.isChargeReady())
                    {
                        // Counts hits that land within 8 frames of the previous one. The 4th quick
                        // hit, or any hitKind 13, plays the heavy reaction and resets the count. A
                        // gap longer than 8 frames starts the count again at 0.
                        if (GameScreen.frameCount - victim.params[23] <= 8)
                        {
                            ++victim.params[22];
                        }
                        else
                        {
                            victim.params[22] = 0;
                        }

                        // The last hit time is stored after the comparison, so the gap is always
                        // measured from the previous hit.
                        victim.params[23] = GameScreen.frameCount;

                        // The heavy reaction needs child2 to be null; while child2 is set, only
                        // the light reaction plays.
                        if (victim.child2 == null && (hitKind == 13 || victim.params[22] == 4))
                        {
                            victim.startAnim(22);
                            victim.params[22] = 0;
                        }
                        else
                        {
                            if (hitKind == 15)
                            {
                                victim.setPhase(2);
                            }

                            victim.startAnim(19);

                            if (victim.child2 == null)
                            {
                                // Knockback of 768, which is 3 pixels per frame, pushes away from
                                // the way the victim faces.
                                victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                            }
                        }
                    }
                }
            }
        }
        else if (victim.type == 31)
        {
            // An airborne type 31 keeps its current target.
            if (!victim.isAirborne())
            {
                victim.followTarget(GameScreen.player);
            }

            if (attackMode == 2)
            {
                victim.applyHitTo(GameScreen.player, damage, 3584);
                return;
            }
            else if (attackMode == 12)
            {
                victim.applyHitTo(this, 9999, 3584);
                return;
            }
            else if (hitKind != 2)
            {
                // A ducking type 31 ignores hitKind 5 and only marks params[4]. It takes no damage
                // and plays no reaction.
                if (victim.isDucking() && hitKind == 5)
                {
                    victim.params[4] = 1;
                    return;
                }

                victim.params[1] -= damage;
                victim.params[4] = 1;

                // Same quick-hit counter as type 30, kept in params[15] and params[16].
                if (victim.canSlide() && victim.params[1] > 0)
                {
                    if (GameScreen.frameCount - victim.params[16] <= 8)
                    {
                        ++victim.params[15];
                    }
                    else
                    {
                        victim.params[15] = 0;
                    }

                    victim.params[16] = GameScreen.frameCount;

                    if (victim.child2 == null && (hitKind == 13 || victim.params[15] == 4))
                    {
                        victim.startAnimAlt(15);
                        victim.params[15] = 0;
                    }
                    else
                    {
                        if (hitKind == 15)
                        {
                            victim.setPhase(2);
                        }

                        // While ducking the counter still advances, but no flinch animation or
                        // knockback plays.
                        if (!victim.isDucking())
                        {
                            victim.startAnimAlt(13);

                            if (victim.child2 == null)
                            {
                                victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                            }
                        }

                    }
                }
            }
        }
        else if (victim.type == 26)
        {
            final Actor boss = victim;
            boss.followTarget(GameScreen.player);
            // Type 26 has no block or redirect: every hit lowers health and, if it survives, plays
            // a flinch with knockback.
            boss.params[1] -= damage;

            if (boss.params[1] > 0)
            {
                boss.startAnimWalk(10);
                boss.moveX = boss.isFacingLeft() ? 768 : (-768);
            }
        }
        else if (victim.type == 27)
        {
            victim.followTarget(GameScreen.player);

            if (attackMode == 2)
            {
                victim.engageTarget(GameScreen.player, damage, 3584);
                return;
            }
            else if (attackMode == 12)
            {
                victim.engageTarget(this, 9999, 3584);
                return;
            }
            else
            {
                // In state 12 type 27 takes no damage, but still gets marked as hit.
                int dealt = victim.state == 12 ? 0 : damage;
                victim.params[1] -= dealt;
                victim.params[4] = 1;

                // On dismount the rider in child2 is cut loose and thrown at 2560 (10 pixels per
                // frame) in the sign of the victim's own moveX. The link is cleared from both
                // sides before the end animation starts.
                if (victim.canDismount())
                {
                    victim.child2.parent = null;
                    victim.child2.moveX = victim.moveX < 0 ? -2560 : 2560;
                    victim.child2.state = 2;
                    victim.child2 = null;
                    victim.startAnimEnd(26);
                }
                else if (victim.canPounce() && victim.params[1] > 0)
                {
                    if (GameScreen.frameCount - victim.params[16] <= 8)
                    {
                        ++victim.params[15];
                    }
                    else
                    {
                        victim.params[15] = 0;
                    }

                    victim.params[16] = GameScreen.frameCount;

                    // Unlike types 30 and 31, type 27 can play the heavy reaction whether child2
                    // is set or not.
                    if (hitKind == 13 || victim.params[15] == 4)
                    {
                        victim.startAnimEnd(17);
                        victim.params[15] = 0;
                    }
                    else
                    {
                        victim.startAnimEnd(15);
                        victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                    }
                }
            }
        }
        else if (victim.type == 22 && !alertShown)
        {
            victim.params[2] -= damage;
            GameScreen.selectCameraTarget(9);

            // alertShown is static, so once a type 22 is hit and survives, hits on every type 22
            // are ignored until it is cleared.
            if (victim.params[2] > 0)
            {
                alertShown = true;
                Sprite2 level = victim.getLevel();
                level.setLayer(2);
                level.setVisible(true);
            }

            if (GameScreen.hasPendingTip())
            {
                // Thresholds use integer math: with a maximum of 150 the first limit is 150*70/100
                // = 105, the second 150*20/100 = 30.
                if (victim.isLowHealth() && victim.params[2] <= victim.params[3] * 70 / 100)
                {
                    victim.changeState(18);
                }
                else if (victim.isCritical() && victim.params[2] <= victim.params[3] * 20 / 100)
                {
                    victim.changeState(18);
                }
            }
        }
    }

    /**
     * params[3] chooses which of the other actor's boxes to test: 0 uses bounds2, 1 uses bodyBox,
     * and any other value never matches.
     */
    final boolean matchesHitBox(int[] box, Actor other)
    {
        return (params[3] == 0 && GameScreen.boxOverlaps(box, other.bounds2))
               || (params[3] == 1 && GameScreen.boxOverlaps(box, other.bodyBox));
    }

    final void addFlag(int flag)
    {
        flags |= flag;
    }

    final void clearFlag(int flag)
    {
        flags &= ~flag;
    }

    final boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    /**
     * Rebuilds one box for the current frame. Box arrays hold left, top, right, bottom. Listed
     * special types and actors without a sprite layer use per-type rules; other actors read the
     * box from the sprite frame, with index choosing the box.
     */
    final void updateBounds(int index)
    {
        if (sprite == null || sprite.getLayer() == null
                || type == 9
                || type == 10
                || type == 32
                || type == 38)
        {
            // Only bounds is created here. The per-type cases also write bounds2 and bodyBox,
            // which are built with the object, and case 109 writes bounds.
            if (bounds == null)
                bounds = new int[4];

            switch (type)
            {
                case 2:
                    if (params[0] == 8)
                    {
                        GameScreen.clearBox(bounds);
                        // A box of 2560 each way, 10 pixels, around the centre.
                        bounds[0] = posX - 2560;
                        bounds[1] = posY - 2560;
                        bounds[2] = posX + 2560;
                        bounds[3] = posY + 2560;
                    }
                    break;
                case 9:
                    GameScreen.clearBox(bounds);
                    // params hold sizes in whole pixels; multiplying by 256 turns them into fixed
                    // point. With params[1] = 16, the box is 4096 wide.
                    bounds[0] = posX + params[8] * 256;
                    bounds[1] = posY + params[9] * 256;
                    bounds[2] = bounds[0] + params[1] * 256;
                    bounds[3] = bounds[1] + params[2] * 256;
                    break;
                case 10:
                    GameScreen.clearBox(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;
                    break;
                case 32:
                    bounds2[0] = posX + params[1] * 256;
                    bounds2[1] = posY + params[2] * 256;
                    bounds2[2] = bounds2[0] + params[3] * 256;
                    bounds2[3] = bounds2[1] + params[4] * 256;
                    // The frame box is filled in pixels, moved by the pixel position (posX >> 8),
                    // then shifted into fixed point. Dropping the position's fraction snaps the
                    // box to whole pixels.
                    sprite.getLayer().fillVertices(bounds, getTileCol(),
                                                   getParentIndex(), 0, 0,
                                                   flags & 1);
                    bounds[0] += posX >> 8;
                    bounds[1] += posY >> 8;
                    bounds[2] += posX >> 8;
                    bounds[3] += posY >> 8;
                    bounds[0] = bounds[0] << 8;
                    bounds[1] = bounds[1] << 8;
                    bounds[2] = bounds[2] << 8;
                    bounds[3] = bounds[3] << 8;
                    // combine the fixed box with the frame's box
                    bounds[0] = GameScreen.min(bounds2[0], bounds[0]);
                    bounds[1] = GameScreen.min(bounds2[1], bounds[1]);
                    bounds[2] = GameScreen.max(bounds2[2], bounds[2]);
                    bounds[3] = GameScreen.max(bounds2[3], bounds[3]);
                    break;
                case 38:
                    if (index == 1)
                    {
                        bounds2[0] = posX + params[5] * 256;
                        bounds2[1] = posY + params[6] * 256;
                        bounds2[2] = posX + (params[5] + params[7]) * 256;
                        bounds2[3] = posY + (params[6] + params[8]) * 256;
                    }
                    else if (index == 4)
                    {
                        sprite.getLayer().fillVertices(bounds, sprite.getCol(),
                                                       sprite.getRow(), 0, 0,
                                                       flags & 1);
                        bounds[0] += posX >> 8;
                        bounds[1] += posY >> 8;
                        bounds[2] += posX >> 8;
                        bounds[3] += posY >> 8;
                        bounds[0] = bounds[0] << 8;
                        bounds[1] = bounds[1] << 8;
                        bounds[2] = bounds[2] << 8;
                        bounds[3] = bounds[3] << 8;
                    }

                    break;
                case 100:
                    GameScreen.clearBox(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;

                    if (isSolid2())
                    {
                        bodyBox = bounds;
                    }
                    break;
                case 103:
                    GameScreen.clearBox(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[2] * 256;
                    bounds[3] = posY + params[3] * 256;
                    break;
                case 104:
                case 105:
                    GameScreen.clearBox(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[0] * 256;
                    bounds[3] = posY + params[1] * 256;

                    // Type 104 in mode 2 splits into two corner boxes of Dimensions.cornerWidth by
                    // cornerHeight at opposite corners. params[3] == 1 gives bottom-left and
                    // top-right, any other value top-left and bottom-right.
                    if (type == 104 && params[2] == 2)
                    {
                        GameScreen.clearBox(bodyBox);
                        GameScreen.clearBox(bounds2);

                        if (params[3] == 1)
                        {
                            bodyBox[0] = bounds[0];
                            bodyBox[1] = bounds[3] - Dimensions.cornerHeight * 256;
                            bodyBox[2] = bounds[0] + Dimensions.cornerWidth * 256;
                            bodyBox[3] = bounds[3];
                            bounds2[0] = bounds[2] - Dimensions.cornerWidth * 256;
                            bounds2[1] = bounds[1];
                            bounds2[2] = bounds[2];
                            bounds2[3] = bounds[1] + Dimensions.cornerHeight * 256;
                        }
                        else
                        {
                            bodyBox[0] = bounds[0];
                            bodyBox[1] = bounds[1];
                            bodyBox[2] = bounds[0] + Dimensions.cornerWidth * 256;
                            bodyBox[3] = bounds[1] + Dimensions.cornerHeight * 256;
                            bounds2[0] = bounds[2] - Dimensions.cornerWidth * 256;
                            bounds2[1] = bounds[3] - Dimensions.cornerHeight * 256;
                            bounds2[2] = bounds[2];
                            bounds2[3] = bounds[3];
                        }
                    }

                    break;
                case 106:
                    GameScreen.clearBox(bounds);
                    // 5 * 1024 is 20 pixels each side of the centre.
                    bounds[0] = posX - 5 * 1024;
                    bounds[1] = posY - ScreenConstants.hitHalfHeight * 256;
                    bounds[2] = posX + 5 * 1024;
                    bounds[3] = posY + ScreenConstants.hitHalfHeight * 256;
                    break;
                case 107:
                    GameScreen.clearBox(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;
                    break;
                case 108:
                    // No bodyBox is built while animBody draws from images[3]; the last one stays
                    // in place.
                    if (animBody.getLayer() != GameScreen.images[3])
                    {
                        bodyBox[0] = posX - params[3] * 256;
                        bodyBox[1] = posY - params[4] * 256;
                        bodyBox[2] = posX + params[3] * 256;
                        bodyBox[3] = posY + params[4] * 256;
                    }

                    animBody.getLayer().fillVertices(bounds, animBody.getCol(),
                                                     animBody.getRow(), 0, 0,
                                                     flags & 1);
                    bounds[0] += posX >> 8;
                    bounds[1] += posY >> 8;
                    bounds[2] += posX >> 8;
                    bounds[3] += posY >> 8;
                    bounds[0] = bounds[0] << 8;
                    bounds[1] = bounds[1] << 8;
                    bounds[2] = bounds[2] << 8;
                    bounds[3] = bounds[3] << 8;
                    break;
                case 109:
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[0] * 256;
                    bounds[3] = posY + params[1] * 256;
                    bounds2[0] = posX + params[2] * 256;
                    bounds2[1] = posY + params[3] * 256;
                    bounds2[2] = posX + (params[2] + params[4]) * 256;
                    bounds2[3] = posY + (params[3] + params[5]) * 256;
                    break;
            }
        }
        else
        {
            // Caches the frame's dx/dy offset in fixed point, negated when mirrored on the
            // horizontal (flag 1) or vertical (flag 2) axis.
            if (getTileCol() >= 0 && getTileOffset() >= 0) {
                int offset = sprite.getLayer().moduleRefStart[getTileCol()] + getTileOffset();
                offsetX = sprite.getLayer().getDx(offset) << 8;

                if ((flags & 1) != 0) {
                    offsetX = -offsetX;
                }

                offsetY = sprite.getLayer().getDy(offset) << 8;

                if ((flags & 2) != 0) {
                    offsetY = -offsetY;
                }
            }

            int col = getTileCol();
            int row = getParentIndex();
            int limit = getTileLimit();

            // Each index clears its box before filling it, so a frame that has no box of that kind
            // leaves it all zero. Indexes outside 0 to 4 return without changing anything.
            switch (index)
            {
                case 0:
                    GameScreen.clearBox(bodyBox);
                    break;
                case 1:
                    GameScreen.clearBox(bounds2);
                    break;
                case 2:
                    if (hitBox == null) {
                        hitBox = new int[4];
                    }

                    GameScreen.clearBox(hitBox);
                    break;
                case 3:
                    if (pathIndices == null) {
                        pathIndices = new int[4];
                    }

                    GameScreen.clearBox(pathIndices);
                    break;
                case 4:
                    if (bounds == null) {
                        bounds = new int[4];
                    }

                    GameScreen.clearBox(bounds);
                    break;
                default:
                    return;
            }

            // Boxes are filled only when the frame row is in range. cellFlags must exceed the box
            // index, which acts as a count of the boxes the cell has.
            if (col >= 0 && row >= 0 && row <= limit - 1) {
                int cell = sprite.getLayer().cellIndex(col, row);

                switch (index)
                {
                    case 0:
                        if (sprite.getLayer().cellFlags(cell) > 0) {
                            fillBox(col, row, 0, bodyBox, flags & 7);
                        }

                        break;
                    case 1:
                        if (sprite.getLayer().cellFlags(cell) > 1) {
                            fillBox(col, row, 1, bounds2, flags & 7);
                        }

                        break;
                    case 2:
                        if (sprite.getLayer().cellFlags(cell) > 2) {
                            fillBox(col, row, 2, hitBox, flags & 7);
                        }
                        break;
                    case 3:
                        if (sprite.getLayer().cellFlags(cell) > 3) {
                            fillBox(col, row, 3, pathIndices, flags & 7);
                        }
                        break;
                    case 4:
                        sprite.getLayer().fillVertices(bounds, col, row, 0, 0, flags & 1);
                        bounds[0] += posX >> 8;
                        bounds[1] += posY >> 8;
                        bounds[2] += posX >> 8;
                        bounds[3] += posY >> 8;
                        bounds[0] = bounds[0] << 8;
                        bounds[1] = bounds[1] << 8;
                        bounds[2] = bounds[2] << 8;
                        bounds[3] = bounds[3] << 8;

                        // heightOffset is in pixels and is shifted into fixed point before the
                        // vertical shift.
                        if (heightOffset != 0) {
                            bounds[1] += heightOffset << 8;
                            bounds[3] += heightOffset << 8;
                        }
                        break;
                }
            }
        }
    }

    final int boxMinAt(int i)
    {
        final int minValue;

        switch (i)
        {
            case 0:
                minValue = boxMin(bodyBox);
                break;
            case 1:
                minValue = boxMin(bounds2);
                break;
            case 2:
                minValue = boxMin(hitBox);
                break;
            case 3:
            // Any index other than 0, 1 or 2 falls through to bounds.
            default:
                minValue = boxMin(bounds);
                break;
        }

        return minValue;
    }

    final int boxMaxAt(int i)
    {
        final int maxValue;

        switch (i)
        {
            case 0:
                maxValue = boxMax(bodyBox);
                break;
            case 1:
                maxValue = boxMax(bounds2);
                break;
            case 2:
                maxValue = boxMax(hitBox);
                break;
            case 3:
            default:
                maxValue = boxMax(bounds);
                break;
        }

        return maxValue;
    }

    /**
     * Returns false at the world edges. Left and top stop at pixel 0, right and bottom stop at
     * camera limits 2 and 6. Otherwise the answer comes from the cell in that direction.
     */
    boolean canMoveDir(int i)
    {
        switch (i)
        {
            case 0:
                if (bounds2[0] >> 8 <= 0)
                    return false;
                break;
            case 1:
                if (bounds[1] >> 8 <= 0)
                    return false;
                break;
            case 2:
                if (bounds2[2] >> 8 >= GameScreen.cameraVars[2])
                    return false;
                break;
            case 3:
                if (bounds2[3] >> 8 >= GameScreen.cameraVars[6])
                    return false;
                break;
        }

        return isNonPassiveKind(cells[i]);
    }

    final boolean isBlockedAt(int i)
    {
        return !isNonPassiveKind(i);
    }

    final void moveSideways(int i)
    {
        if (placeChild(i, posX + moveX, bounds[1]))
        {
            linkParent();
        }
    }

    public final Actor spawnChild(int x, int y, int smallHit, boolean playSfx)
    {
        // Spawn record for a type 1 actor, with the position stored in world units as shorts;
        // values outside the short range wrap.
        final short[] data = {
            1, -1, (short) GameScreen.fromFixed(x), (short) GameScreen.fromFixed(y), (short) smallHit, 0, 20, 100, 0, -1, 0, 65
        };
        final Actor child = Actor.create(1, data);
        child.parent = this;
        return child;
    }

    final boolean isMirrored()
    {
        return (flags & 1) != 0;
    }

    final int getTileCol()
    {
        return sprite != null && sprite.getLayer() != null ? sprite.getCol() : -1;
    }

    final int getTileLimit()
    {
        return sprite != null && sprite.getLayer() != null ? sprite.getLimit() : 0;
    }

    /**
     * The frame index is capped at the last valid frame, limit - 1. With no layer the limit is 0,
     * so this gives -1.
     */
    final int getTileOffset()
    {
        int offset = getParentIndex();

        if (offset >= getTileLimit())
        {
            offset = getTileLimit() - 1;
        }

        return offset;
    }

    /**
     * Prefers the sprite's own layer. Without a sprite, the per-type image table is used, and a
     * negative entry means no image, so null is returned.
     */
    final Sprite2 getLevel()
    {
        Sprite2 level = null;
        if (sprite != null)
        {
            level = sprite.getLayer();
        }
        else if (GameScreen.typeMapA[type] >= 0)
        {
            level = GameScreen.images[GameScreen.typeMapA[type]];
        }
        return level;
    }

    final boolean isVehicle()
    {
        return type == 31 || type == 27;
    }

    final boolean isBonusPlatform()
    {
        if (type == 31) {
            return state == 17 && getTileCol() == 25 && getTileLimit() > getParentIndex();
        }
        else if (type == 27) {
            return state == 18 && getTileCol() == 64;
        }
        return false;
    }

    public final void resetSpeed()
    {
        forceX = 0;
        moveX = 0;
        forceY = 0;
        moveY = 0;
    }

    /**
     * Force is added to speed and speed to position, then force is cleared; force therefore lasts
     * only one step. When scaled, every step is divided by GameScreen.limit with integer division,
     * so small values are dropped.
     */
    final void applySpeed()
    {
        if (GameScreen.isScaled) {
            moveX = moveX + forceX / GameScreen.limit;
            moveY = moveY + forceY / GameScreen.limit;
            posX = posX + moveX / GameScreen.limit;
            posY = posY + moveY / GameScreen.limit;
        } else {
            moveX = moveX + forceX;
            moveY = moveY + forceY;
            posX = posX + moveX;
            posY = posY + moveY;
        }

        forceX = 0;
        forceY = 0;
    }

    final boolean isInvisible()
    {
        return (params[2] & 0x1000) != 0;
    }

    final boolean isFrozen()
    {
        return (params[2] & 0x4000) != 0;
    }

    /**
     * Detaches the mount and destroys the child chain first. Flag 0x8000 then marks the object for
     * removal, and objectsDirty tells the screen to sweep. The camera focus is dropped so it never
     * points at a removed actor.
     */
    final void destroy()
    {
        detachMount();

        if (child != null) {
            child.destroy();
            child = null;
        }

        flags |= 0x8000;
        GameScreen.objectsDirty = true;

        if (GameScreen.focusActor == this) {
            GameScreen.focusActor = null;
        }
    }

    public final void setState3(int s)
    {
        state = s;
    }

    /**
     * Starts the state's animation; the second setAnim argument is -1 for looping states and 1 for
     * one-shot states. prevState is stored before state changes, so the caller can return to it.
     */
    public final void changeState(int newState)
    {
        switch (newState)
        {
            case 1:
                if (isCritical()) {
                    setAnim(30, -1);
                } else {
                    setAnim(0, -1);
                }
                break;
            case 2:
            case 3:
                if (isCritical()) {
                    setAnim(31, -1);
                } else {
                    setAnim(2, -1);
                }
                break;
            case 4:
                params[12] = 0;
                setAnim(4, -1);
                GameScreen.selectCameraTarget(10);
                break;
            case 5:
                setAnim(8, 1);
                break;
            case 6:
                setAnim(9, 1);
                break;
            case 7:
                setAnim(10, 1);
                break;
            case 8:
                setAnim(11, 1);
                break;
            case 9:
                setAnim(5, 1);
                GameScreen.selectCameraTarget(11);
                break;
            case 10:
                setAnim(6, 1);
                break;
            case 11:
                setAnim(7, 1);
                GameScreen.selectCameraTarget(11);
                break;
            case 12:
                setAnim(14, 1);
                break;
            case 13:
                setAnim(15, 1);
                break;
            case 14:
                setAnim(16, 1);
                break;
            case 15:
                setAnim(14, 1);
                break;
            case 16:
                setAnim(15, 1);
                break;
            case 17:
                setAnim(16, 1);
                break;
            case 18:
                // States 18, 25, 26, 32 and 33 read target, so it must be set before entering
                // them.
                lookAt(target.posX, target.posY);
                animBody = null;
                fillHistory();
                resetSpeed();
                break;
            case 19:
                setAnim(32, 1);
                params[12] = 0;
                break;
            case 20:
                setAnim(33, -1);
                GameScreen.selectCameraTarget(10);
                break;
            case 21:
                setAnim(34, 1);
                break;
            case 22:
                setAnim(35, -1);
                break;
            case 23:
                setAnim(36, 1);
                final int nextRandom = GameScreen.nextRandom(3);
                final int markerType = 74;
                final Actor marker = Actor.createMarker(posX, posY, nextRandom, markerType);
                marker.setAnim(marker.getTileCol(), 1);
                marker.setFacing(isMirrored());
                GameScreen.selectCameraTarget(28);
                break;
            case 24:
                setAnim(37, 1);
                break;
            case 25:
                setAnim(38, 1);
                lookAt(target.posX, target.posY);
                break;
            case 26:
                setAnim(39, 1);
                // Arc setup: params[14..19] store start, midpoint and end in world units. The apex
                // sits 90 units above the higher of the actor and target; for example posY 200 and
                // targetY 150 give an apex of 150 - 90 = 60.
                final int rightCap = boxMin(GameScreen.blockedIds);
                final int targetY = target.posY;
                params[13] = 0;
                params[14] = GameScreen.fromFixed(posX);
                params[15] = GameScreen.fromFixed(posY);
                params[16] = GameScreen.fromFixed((posX + rightCap) / 2);
                params[17] = (posY <= targetY ? GameScreen.fromFixed(posY) : GameScreen.fromFixed(targetY)) - 90;
                params[18] = GameScreen.fromFixed(rightCap);
                params[19] = GameScreen.fromFixed(targetY);
                lookAt(target.posX, target.posY);
                break;
            case 27:
                setAnim(40, 1);
                break;
            case 28:
                setAnim(41, 1);
                break;
            case 29:
                setAnim(42, 1);
                break;
            case 30:
                setAnim(43, 1);
                moveX = isFacingLeft() ? 768 : (-768);
                break;
            case 31:
                setAnim(45, 1);
                break;
            case 32:
                setAnim(46, 1);
                lookAt(target.posX, target.posY);
                break;
            case 33:
                setAnim(47, 1);
                lookAt(target.posX, target.posY);
                GameScreen.selectCameraTarget(19);
                break;
            case 34:
                setAnim(0, -1);
                break;
            case 35:
                setAnim(50, 1);
                break;
            case 36:
                setAnim(51, 1);
                break;
        }

        prevState = state;
        state = newState;
    }

    public final void setDamageState(int newState) {
        switch (newState)
        {
            case 1:
                setAnim(48, -1);
                break;
            case 2:
                setAnim(48, -1);
                break;
        }
        state = newState;
    }

    final void syncMirror()
    {
        // Copies mirror bit 1 into the sprite's flag word and leaves the other bits untouched.
        if (sprite != null)
        {
            if ((flags & 1) != 0) {
                sprite.flagWord |= 1;
            } else if ((flags & 1) == 0) {
                sprite.flagWord &= 0xFFFFFFFE;
            }
        }
    }

    /**
     * Picks a tile type from 78 to 85 by angle band. The checks run in order, so at a shared
     * boundary the later band wins. An angle in no band keeps 78.
     */
    public final int tileTypeAt(int type, int angle, boolean b)
    {
        int result = 78;

        if (angle >= AngleConstants.ANGLE_A && angle <= AngleConstants.ANGLE_B) {
            result = 78;
        }

        if (angle >= AngleConstants.ANGLE_B && angle <= AngleConstants.ANGLE_C) {
            result = 79;
        }

        if ((angle >= AngleConstants.ANGLE_C && angle <= AngleConstants.ANGLE_D)
                || (angle >= AngleConstants.ANGLE_E && angle <= AngleConstants.ANGLE_F)) {
            result = 80;
        }

        if (angle >= AngleConstants.ANGLE_F && angle <= AngleConstants.ANGLE_G) {
            result = 81;
        }

        if (angle >= AngleConstants.ANGLE_G && angle <= AngleConstants.ANGLE_H) {
            result = 82;
        }

        if (angle >= AngleConstants.ANGLE_H && angle <= AngleConstants.ANGLE_I) {
            result = 83;
        }

        if (angle >= AngleConstants.ANGLE_I && angle <= AngleConstants.ANGLE_J) {
            result = 84;
        }

        if (angle >= AngleConstants.ANGLE_J && angle <= AngleConstants.ANGLE_A) {
            result = 85;
        }

        return result;
    }

    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];
    Sprite animBody;
    int state;
    int prevState;
    int type;
    int posX;
    int posY;
    private int offsetX;
    private int offsetY;
    int[] bounds;
    Actor child;
    Actor child2;
    Actor parent;
    int[] cells;

    int moveX;
    int moveY;
    int forceX;
    int forceY;
    Sprite sprite;

    int[] hitBox;

    int heightOffset;
    int flags;
    int[] params;
    /**
     * Static: one shared box for every actor, made on first use.
     */
    private static int[] pathIndices;
    private static boolean alertShown;

    private Actor target;

}
