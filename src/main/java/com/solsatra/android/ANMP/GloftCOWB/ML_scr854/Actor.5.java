/*
 * Models one on-screen actor: its position, collision boxes, a general-purpose params array and a
 * numeric state that drives which animation plays. Hit handling (interact, bumpInto, pushBack)
 * picks a reaction by the target's kind, subtracts damage from a params slot and calls one of
 * several transition methods. Each transition method covers a different family of actors; it maps
 * a state number to an animation plus side effects such as score, kill counts, scrolling or
 * effects, and writes the new state only after those side effects have run. Grid helpers search
 * for free cells next to another actor, and spawn helpers build actors through createFromTable.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {

    int kind;
    /**
     * Rectangles here are four ints read as left, top, right, bottom; drawOverlap and
     * GameScreen.rectsOverlap both take them in that order.
     */
    int[] hitBox = new int[4];
    /**
     * inRangeOf tests against hitBox2 when params[3] is 0 and against bounds when params[3] is 1.
     */
    int[] hitBox2 = new int[4];
    int[] bounds = new int[4];
    int posX;
    int posY;
    int velX;
    int pixelX;
    int pixelY;
    /**
     * Bit set changed only through setFlag, clearFlag and hasFlag, so several independent markers
     * share one int.
     */
    int flags;
    Actor target;
    int state;
    int prevState;
    /**
     * Slots are reused with different meanings by each transition family; for example, bumpInto
     * subtracts damage from slot 3 or slot 1, and countdownAndTransition counts down slot 1.
     */
    int[] params;
    /**
     * Static table shared by every actor: computePathAngle reads one four-int segment from it and
     * then sets it back to null, so each refresh is read only once.
     */
    static int[] sharedPath;
    public PathNode path;
    Sprite2 effectSprite;
    Sprite2 effect;
    Actor anchor2;
    Actor partner;
    /**
     * Created on first use by setOverlayAnimation at the current pixel position and reused
     * afterwards, so only one overlay exists per actor.
     */
    Sprite2 bubble;
    /**
     * Vertical offset added to pixelY in attachSpriteAtOrigin and, after toPixel, to posY when
     * playEffectForState spawns its effect.
     */
    int swayOffset;

    /**
     * Applies a hit: takes damage off params[3] for horizontal actors and off params[1] otherwise,
     * then either plays the partnered reaction (state 19) or knocks the actor back and enters
     * state 26.
     */
    public void bumpInto(final Actor attacker, final int damage, final int speed, final int reserved) {
        if (isHorizontal()) {
            final int[] params = this.params;
            params[3] -= damage;
        } else {
            final int[] params2 = this.params;
            params2[1] -= damage;
        }
        // With a partner attached the actor is not pushed, so velX is left unchanged.
        if (this.partner != null) {
            this.transitionBasic(19);
        } else {
            final boolean flipped = attacker.isFlipped();
            // For kind 7 attackers the push direction comes from relative position rather than the
            // attacker's facing; for example, this.posX 100 and attacker.posX 200 gives
            // setFacing(false) and velX = -speed, moving away from the attacker.
            if (attacker.kind == 7) {
                if (this.posX < attacker.posX) {
                    this.setFacing(false);
                    this.velX = -speed;
                } else {
                    this.setFacing(true);
                    this.velX = speed;
                }
            } else if (flipped) {
                this.setFacing(false);
                this.velX = -speed;
            } else {
                this.setFacing(true);
                this.velX = speed;
            }
            this.transitionBasic(26);
        }
    }

    /**
     * Dispatches a hit on actor by its kind; only kinds 30, 31, 26, 27 and 22 react, and any other
     * kind that is not the player is ignored.
     */
    void interact(final Actor actor, final int damage, final int value, final int reserved, final int reserved2, final int hitType) {
        // The player is checked before kind, so hits on the player always go to pushBy regardless
        // of its kind value.
        if (actor == GameScreen.player) {
            GameScreen.player.pushBy(this, damage, value);
        } else if (actor.kind == 30) {
            actor.followUnit(GameScreen.player);
            // hitType 2 makes the player the source of a 3584-speed knockback; hitType 12 makes
            // this actor the source and uses 9999 damage; any other hitType uses the directional
            // hit method with damage and value.
            if (hitType == 2) {
                actor.bumpInto(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.bumpInto(this, 9999, 3584, 0);
            } else {
                actor.hitEast(damage, value);
            }
        } else if (actor.kind == 31) {
            // A carrying actor of kind 31 keeps its current follow target; it still takes the hit
            // below.
            if (!actor.isCarrying()) {
                actor.followUnit(GameScreen.player);
            }
            if (hitType == 2) {
                actor.pushBack(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.pushBack(this, 9999, 3584, 0);
            } else {
                actor.hitSouth(damage, value);
            }
        } else if (actor.kind == 26) {
            actor.followUnit(GameScreen.player);
            actor.hitWest(damage, value);
        } else if (actor.kind == 27) {
            actor.followUnit(GameScreen.player);
            if (hitType == 2) {
                actor.approachTarget(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.approachTarget(this, 9999, 3584, 0);
            } else {
                actor.hitNorth(damage, value);
            }
        } else if (actor.kind == 22) {
            actor.drainHealth(damage, value);
        }
    }

    /**
     * Places a sprite on this actor's pixel position, lowered by swayOffset, with the given draw
     * order; a null sprite is ignored.
     */
    public void attachSpriteAtOrigin(final Sprite2 sprite2, final int zOrder) {
        if (sprite2 != null) {
            sprite2.zOrder = zOrder;
            sprite2.setPosition(this.pixelX, this.pixelY + this.swayOffset);
            sprite2.refresh();
        }
    }

    /**
     * Like attachSpriteAtOrigin but at an explicit position; a null sprite is ignored.
     */
    public void attachSpriteAt(final Sprite2 sprite2, final int x, final int y, final int zOrder) {
        if (sprite2 != null) {
            sprite2.zOrder = zOrder;
            sprite2.setPosition(x, y);
            sprite2.refresh();
        }
    }

    /**
     * Intersects two rectangles, converts the intersection to tile units and fills it; returns
     * true only when the converted region has positive width and height.
     */
    boolean drawOverlap(final Graphics graphics, final int[] rect, final int[] otherRect) {
        // For rect [0,0,10,10] and otherRect [5,5,20,20] the intersection is left 5, top 5, right
        // 10, bottom 10; disjoint rectangles give right below left and nothing is filled.
        final int max = MathUtil.max(rect[0], otherRect[0]);
        final int max2 = MathUtil.max(rect[1], otherRect[1]);
        final int min = MathUtil.min(rect[2], otherRect[2]);
        final int min2 = MathUtil.min(rect[3], otherRect[3]);
        final int tileX = GameScreen.toTileX(max);
        final int tileY = GameScreen.toTileY(max2);
        final int width = GameScreen.toTileX(min) - tileX;
        final int height = GameScreen.toTileY(min2) - tileY;
        if (width > 0 && height > 0) {
            MathUtil.fillRegion(graphics, tileX, tileY, width, height);
            return true;
        }
        return false;
    }

    /**
     * params[3] selects which box of the other actor is tested; any value other than 0 or 1 always
     * returns false.
     */
    boolean inRangeOf(final int[] rect, final Actor actor) {
        return (this.params[3] == 0 && GameScreen.rectsOverlap(rect, actor.hitBox2)) || (this.params[3] == 1 && GameScreen.rectsOverlap(rect, actor.bounds));
    }

    /**
     * Returns a two-int pixel position distance cells away from actor on this actor's side,
     * keeping actor's offset inside its cell; if no such cell can be used it returns this actor's
     * own posX and posY.
     */
    public int[] findFreeCellToward(final Actor actor, final int distance) {
        final int[] cell = new int[2];
        final int toGrid = MathUtil.toGrid(actor.posX);
        final int toGrid2 = MathUtil.toGrid(actor.posY);
        // Cells are 40 grid units wide: a grid x of 130 gives column 3 with offset 10.
        final int column = toGrid / 40;
        final int row = toGrid2 / 40;
        final int offsetX = toGrid % 40;
        final int offsetY = toGrid2 % 40;
        int step;
        // Step points from actor toward this actor, so the target column is on this actor's side;
        // with column 3, distance 2 and this actor to the left, step is -1 and the target column
        // is 1.
        if (this.posX - actor.posX < 0) {
            step = -1;
        } else {
            step = 1;
        }
        int targetColumn = column + distance * step;
        if (!GameScreen.isOutOfBounds(targetColumn, row)) {
            // step back toward the other actor while the cell is blocked
            while (this.getBlockingValue(GameScreen.getTileValue(targetColumn, row))) {
                if (GameScreen.isOutOfBounds(targetColumn, row)) {
                    cell[0] = this.posX;
                    cell[1] = this.posY;
                    return cell;
                }
                // Moving by -step walks the column back toward actor one cell at a time; only the
                // column changes, never the row.
                targetColumn += step * -1;
            }
            // Rebuilds grid units from column and offset before converting to pixels; column 1
            // with offset 10 gives toPixel(50).
            cell[0] = MathUtil.toPixel(offsetX + targetColumn * 40);
            cell[1] = MathUtil.toPixel(row * 40 + offsetY);
            // Anchor and clamp adjustments run only on a found cell, never on the fallback
            // own-position result.
            this.applyAnchorOffset(cell);
            this.clampOffsets(cell);
            return cell;
        }
        cell[0] = this.posX;
        cell[1] = this.posY;
        return cell;
    }

    /**
     * Flag helpers work on bit masks; starting from flags 0b0101, clearFlag(0b0100) leaves 0b0001
     * and hasFlag(0b0100) then returns false.
     */
    void setFlag(final int mask) {
        this.flags |= mask;
    }

    void clearFlag(final int mask) {
        this.flags &= ~mask;
    }

    boolean hasFlag(final int mask) {
        return (this.flags & mask) != 0x0;
    }

    /**
     * Builds a nine-entry spawn record for table type 19 and creates the actor; returns null when
     * createFromTable fails.
     */
    public Actor spawnUnit(final int direction, final int rate, final int state, final int left, final int top, final int xHit, final int yHit) {
        final short[] array = new short[9];
        array[0] = 19;
        array[1] = -1;
        // left and top are shifted right by 8 before being stored as shorts, so left 2560 is
        // stored as 10.
        array[2] = (short)(left >> 8);
        array[3] = (short)(top >> 8);
        array[5] = (short)direction;
        array[4] = (short)rate;
        array[6] = (short)xHit;
        array[7] = (short)yHit;
        final Actor fromTable = createFromTable(19, array);
        if (fromTable != null) {
            // Only with rate 12 does the new actor get the given state and immediately play the
            // animation numbered by direction; other rates keep whatever createFromTable set up.
            if (rate == 12) {
                fromTable.state = state;
                fromTable.playAnimation(direction, 1);
            }
        } else {
            return null;
        }
        return fromTable;
    }

    /**
     * Creates a table type 1 actor at x, y converted to grid units, with type in entry 4; when
     * linked is true the new actor's anchor2 points back to this actor.
     */
    public Actor spawnLinked(final int x, final int y, final int type, final boolean linked) {
        final Actor fromTable = createFromTable(1, new short[] { 1, -1, (short)MathUtil.toGrid(x), (short)MathUtil.toGrid(y), (short)type, 0, 20, 100, 0, -1, 0, (short)(16 * 5) });
        if (linked) {
            fromTable.anchor2 = this;
        }
        return fromTable;
    }

    /**
     * Enters combat state 20 first and then applies the push; damage always comes off params[1]
     * here, unlike bumpInto, which may use params[3].
     */
    public void pushBack(final Actor attacker, final int damage, final int speed, final int reserved) {
        this.transitionCombat(20);
        final boolean flipped = attacker.isFlipped();
        // Same facing and velocity rule as bumpInto: kind 7 attackers push by relative position,
        // others by their flip.
        if (attacker.kind == 7) {
            if (this.posX < attacker.posX) {
                this.setFacing(false);
                this.velX = -speed;
            } else {
                this.setFacing(true);
                this.velX = speed;
            }
        } else if (flipped) {
            this.setFacing(false);
            this.velX = -speed;
        } else {
            this.setFacing(true);
            this.velX = speed;
        }
        final int[] params = this.params;
        params[1] -= damage;
    }

    /**
     * Follows the same search as findFreeCellToward: distance cells out on this actor's side,
     * stepping back toward actor while the tile blocks, falling back to this actor's own position.
     */
    public int[] findFreeCellBeside(final Actor actor, final int distance) {
        final int[] cell = new int[2];
        final int toGrid = MathUtil.toGrid(actor.posX);
        final int toGrid2 = MathUtil.toGrid(actor.posY);
        final int column = toGrid / 40;
        final int row = toGrid2 / 40;
        final int offsetX = toGrid % 40;
        final int offsetY = toGrid2 % 40;
        int step;
        if (this.posX - actor.posX < 0) {
            step = -1;
        } else {
            step = 1;
        }
        int targetColumn = column + distance * step;
        if (!GameScreen.isOutOfBounds(targetColumn, row)) {
            // step back toward the other actor while the cell is blocked
            while (this.getBlockingValue(GameScreen.getTileValue(targetColumn, row))) {
                if (GameScreen.isOutOfBounds(targetColumn, row)) {
                    cell[0] = this.posX;
                    cell[1] = this.posY;
                    return cell;
                }
                targetColumn += step * -1;
            }
            cell[0] = MathUtil.toPixel(offsetX + targetColumn * 40);
            cell[1] = MathUtil.toPixel(row * 40 + offsetY);
            this.applyAnchorOffset(cell);
            this.clampOffsets(cell);
            return cell;
        }
        cell[0] = this.posX;
        cell[1] = this.posY;
        return cell;
    }

    /**
     * Picks the animation for states 1 to 4 from params slots 2, 0, 1 and 3, so each actor's table
     * data decides which clip plays; any other state is only recorded.
     */
    public void enterState(final int state) {
        switch (state) {
            case 1: {
                this.playAnimation(this.params[2], -1);
                break;
            }
            case 2: {
                this.playAnimation(this.params[0], 1);
                this.updateBounds();
                break;
            }
            case 3: {
                this.playAnimation(this.params[1], -1);
                this.updateBounds();
                // When params[5] is 2, the entity whose id is in params[9] has its screen
                // coordinates recomputed after this actor's bounds change.
                if (this.params[5] == 2) {
                    GameScreen.findEntityById(this.params[9]).computeScreenCoords();
                    break;
                }
                break;
            }
            case 4: {
                this.playAnimation(this.params[3], 1);
                break;
            }
        }
        // The state is stored after the switch, so code inside the cases still sees the previous
        // state.
        this.state = state;
    }

    /**
     * Spawns a visual effect for effect type 0, 1 or 2; other values do nothing.
     */
    public void playEffectForState(final int effectType) {
        switch (effectType) {
            case 0: {
                final int randomBetween = MathUtil.randomBetween(13, 16);
                // The effect is lowered by swayOffset converted with toPixel, matching where
                // attachSpriteAtOrigin draws this actor.
                GameScreen.spawnEffect(this.posX, this.posY + MathUtil.toPixel(this.swayOffset), 27, randomBetween);
                processActor(this);
                break;
            }
            case 1: {
                // The spawned effect copies this actor's flip so it faces the same way.
                GameScreen.spawnEffect(this.posX, this.posY, 5, 32).setFacing(this.isFlipped());
                break;
            }
            case 2: {
                GameScreen.spawnEffect(this.getMidX(4), this.getMidY(4), 5, 36);
                break;
            }
        }
    }

    /**
     * Switches the overlay bubble to a new animation, creating the bubble on the first call at the
     * current pixel position from actorPool[27].
     */
    public void setOverlayAnimation(final int animation) {
        if (this.bubble == null) {
            this.bubble = new Sprite2(GameScreen.actorPool[27], this.pixelX, this.pixelY);
            this.bubble.playAnimation(animation, -1);
        } else {
            this.bubble.playAnimation(animation, -1);
        }
    }

    /**
     * Forwards an action to the sprite under this actor; nothing happens when getCellUnderneath
     * returns null.
     */
    public void notifyCellA(final int action) {
        final Sprite cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.applyAction(action);
        }
    }

    /**
     * Fills params[13] to params[19] with a start point, a raised midpoint and an end point beside
     * the target; mode 11 works in tile units, any other mode in grid units, and params[13] is
     * reset to 0 either way.
     */
    public void computeTargetBounds(final int mode) {
        this.params[13] = 0;
        if (mode == 11) {
            this.params[14] = GameScreen.toTileX(this.posX);
            this.params[15] = GameScreen.toTileY(this.posY);
            this.params[16] = GameScreen.toTileX((this.target.posX + this.posX) / 2);
            int minY;
            if (this.posY <= this.target.posY) {
                minY = this.posY;
            }
            else {
                minY = this.target.posY;
            }
            // The middle point sits 90 units above the higher of the two actors, using the smaller
            // y.
            this.params[17] = GameScreen.toTileY(minY) - 90;
            final int[] params2 = this.params;
            int side;
            // The end point is offset 40 units back toward this actor: if this actor is at x 100
            // and the target at x 200 in tile units, params[18] becomes 160 and params[16] becomes
            // 150.
            if (this.posX <= this.target.posX) {
                side = -40;
            }
            else {
                side = 40;
            }
            params2[18] = side + GameScreen.toTileX(this.target.posX);
            // Only the tile-unit branch adds the target's swayOffset to the end y.
            this.params[19] = GameScreen.toTileY(this.target.posY) + this.target.swayOffset;
        }
        else {
            this.params[14] = MathUtil.toGrid(this.posX);
            this.params[15] = MathUtil.toGrid(this.posY);
            this.params[16] = MathUtil.toGrid((this.target.posX + this.posX) / 2);
            int minY;
            if (this.posY <= this.target.posY) {
                minY = this.posY;
            }
            else {
                minY = this.target.posY;
            }
            this.params[17] = MathUtil.toGrid(minY) - 90;
            final int[] params4 = this.params;
            int side;
            if (this.posX <= this.target.posX) {
                side = -40;
            }
            else {
                side = 40;
            }
            params4[18] = side + MathUtil.toGrid(this.target.posX);
            this.params[19] = MathUtil.toGrid(this.target.posY);
        }
    }

    /**
     * Maps a state for actors that may have a partner to its animation and side effects, then
     * records it; states not listed only update state.
     */
    public void transitionBasic(final int newState) {
        switch (newState) {
            case 1: {
                // While in combat, this actor and its partner play paired animations 27 and 7
                // instead of the solo idle animation.
                if (this.isInCombat()) {
                    this.playAnimation(27, -1);
                    this.partner.playAnimation(7, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                // Entering state 3 resets params[4], params[28] and params[29] to 100, 0 and 16
                // before the clip starts.
                this.params[4] = 100;
                this.params[28] = 0;
                this.params[29] = 16;
                this.playAnimation(25, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[4] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(26, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7:
            case 28: {
                if (this.isInCombat() || this.isBlocked()) {
                    this.playAnimation(28, -1);
                    this.partner.playAnimation(8, -1);
                    break;
                }
                if (this.isHorizontal()) {
                    this.playAnimation(2, -1);
                    break;
                }
                this.playAnimation(1, -1);
                break;
            }
            case 8: {
                this.playAnimation(20, 1);
                break;
            }
            case 9: {
                this.playAnimation(21, 1);
                this.computeTargetBounds(newState);
                break;
            }
            case 10: {
                this.playAnimation(22, 1);
                GameScreen.startScroll(42);
                break;
            }
            case 11: {
                this.playAnimation(44, 1);
                this.computeTargetBounds(newState);
                GameScreen.startScroll(42);
                break;
            }
            case 12: {
                this.playAnimation(29, -1);
                break;
            }
            case 13: {
                this.playAnimation(58, 1);
                this.params[1] = 0;
                GameScreen.startScroll(35);
                this.clearLinkedFlags();
                break;
            }
            case 14: {
                this.playAnimation(3, 1);
                GameScreen.startScroll(42);
                break;
            }
            case 15: {
                this.playAnimation(4, 1);
                break;
            }
            case 16: {
                this.playAnimation(5, 1);
                this.clearPath();
                break;
            }
            case 17: {
                this.playAnimation(6, -1);
                break;
            }
            case 18: {
                this.playAnimation(7, 1);
                break;
            }
            case 19: {
                this.playEffectForState(0);
                this.playAnimation(MathUtil.randomBetween(9, 12), 1);
                GameScreen.startScroll(36);
                break;
            }
            case 20: {
                GameScreen.score += 50;
                GameScreen.killCounts[0]++;
                this.effect = null;
                // this.state still holds the previous state here, so an actor defeated from state
                // 17 plays animation 17 and any other solo actor plays 16.
                if (this.partner == null) {
                    if (this.state == 17) {
                        this.playAnimation(17, 1);
                    } else {
                        this.playAnimation(16, 1);
                    }
                } else {
                    this.playAnimation(18, 1);
                }
                // Clearing params[1] and the linked flags on defeat happens after the score and
                // kill count are updated.
                this.params[1] = 0;
                GameScreen.startScroll(35);
                this.clearLinkedFlags();
                break;
            }
            case 21: {
                this.playAnimation(12, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 22: {
                this.playAnimation(13, 1);
                break;
            }
            case 23: {
                this.playAnimation(14, 1);
                this.clearPath();
                break;
            }
            case 24: {
                this.playAnimation(24, 1);
                break;
            }
            case 25: {
                this.playAnimation(15, 1);
                break;
            }
            case 26: {
                this.playAnimation(13, 1);
                GameScreen.startScroll(36);
                break;
            }
            case 27: {
                this.playAnimation(29, 1);
                this.partner.playAnimation(9, 1);
                break;
            }
            case 29: {
                this.playAnimation(31, -1);
                this.params[20] = this.params[21];
                this.setOverlayAnimation(20);
                break;
            }
            case 30: {
                this.playAnimation(32, -1);
                this.params[11] = this.params[12];
                this.clearEffect();
                GameScreen.spawnEffect(this.posX, this.hitBox[1], 27, 21);
                break;
            }
            case 31: {
                this.playAnimation(32, -1);
                this.setOverlayAnimation(22);
                break;
            }
        }
        // Stored last, so every case above can still read the previous state.
        this.state = newState;
    }

    /**
     * Same forwarding as notifyCellA: the action goes to the sprite underneath, if there is one.
     */
    public void notifyCellB(final int action) {
        final Sprite cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.applyAction(action);
        }
    }

    /**
     * Maps combat states to animations and side effects, then saves the old state in prevState
     * before storing the new one.
     */
    public void transitionCombat(final int newState) {
        switch (newState) {
            case 1: {
                if (this.isCarrying()) {
                    this.playAnimation(21, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                this.params[3] = 100;
                this.params[19] = 0;
                this.playAnimation(17, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[3] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(18, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7:
            case 21: {
                // With a partner attached, states 6, 7 and 21 change state without changing the
                // animation.
                if (this.partner == null) {
                    this.playAnimation(1, -1);
                    break;
                }
                break;
            }
            case 8: {
                this.playAnimation(2, 1);
                break;
            }
            case 9: {
                this.playAnimation(3, -1);
                break;
            }
            case 10: {
                // params[10] of 0 selects animation 4; otherwise a carrying actor plays 22 and any
                // other actor plays 14.
                if (this.params[10] == 0) {
                    this.playAnimation(4, 1);
                    break;
                }
                if (this.isCarrying()) {
                    this.playAnimation(22, 1);
                    break;
                }
                this.playAnimation(14, 1);
                break;
            }
            case 11: {
                this.playAnimation(5, 1);
                break;
            }
            case 12: {
                this.playAnimation(0, -1);
                break;
            }
            case 13: {
                this.playEffectForState(0);
                this.playAnimation(MathUtil.randomBetween(6, 8), 1);
                GameScreen.startScroll(36);
                break;
            }
            case 14: {
                // Defeat in this family adds 40 to the score; the non-carrying case also starts
                // scroll 35.
                GameScreen.score += 40;
                GameScreen.killCounts[0]++;
                if (this.isCarrying()) {
                    this.playAnimation(23, 1);
                } else {
                    this.playAnimation(13, 1);
                    GameScreen.startScroll(35);
                }
                this.clearLinkedFlags();
                break;
            }
            case 15: {
                this.playAnimation(9, 1);
                break;
            }
            case 16: {
                this.playAnimation(10, 1);
                this.clearPath();
                break;
            }
            case 17: {
                this.playAnimation(25, 1);
                break;
            }
            case 18: {
                this.playAnimation(16, 1);
                break;
            }
            case 19: {
                this.playAnimation(11, 1);
                break;
            }
            case 20: {
                this.playAnimation(9, 1);
                GameScreen.startScroll(36);
                break;
            }
            case 22: {
                this.playAnimation(19, -1);
                break;
            }
            case 23: {
                this.playAnimation(20, -1);
                this.setOverlayAnimation(22);
                break;
            }
        }
        // prevState is written before state, so it holds the state this actor had when the method
        // was called.
        this.prevState = this.state;
        this.state = newState;
    }

    /**
     * Same forwarding as notifyCellA: the action goes to the sprite underneath, if there is one.
     */
    public void notifyCellC(final int action) {
        final Sprite cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.applyAction(action);
        }
    }

    /**
     * Maps states for a family with two variant flags, hasSpecialA and hasSpecialB, which swap in
     * alternative animations; the state is recorded last.
     */
    public void transitionExtended(final int newState) {
        switch (newState) {
            case 1: {
                if (this.hasSpecialB()) {
                    this.playAnimation(42, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                this.params[3] = 100;
                this.params[19] = 0;
                this.params[20] = 16;
                this.playAnimation(60, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[3] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(61, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7: {
                if (this.hasSpecialB()) {
                    this.playAnimation(43, -1);
                    break;
                }
                this.playAnimation(1, -1);
                break;
            }
            case 8: {
                if (this.hasSpecialA()) {
                    this.playAnimation(16, 1);
                    break;
                }
                this.playAnimation(2, 1);
                break;
            }
            case 9: {
                if (this.hasSpecialA()) {
                    this.playAnimation(16, -1);
                    break;
                }
                this.playAnimation(3, -1);
                break;
            }
            case 10: {
                // When params[10] is 0 the choice depends on hasSpecialA (17 or 4); any non-zero
                // value plays 13.
                if (this.params[10] == 0) {
                    if (this.hasSpecialA()) {
                        this.playAnimation(17, 1);
                        break;
                    }
                    this.playAnimation(4, 1);
                    break;
                }
                else {
                    this.playAnimation(13, 1);
                    break;
                }
            }
            case 11: {
                this.playAnimation(44, 1);
                break;
            }
            case 12: {
                this.playAnimation(45, 1);
                break;
            }
            case 13: {
                this.playAnimation(46, 1);
                break;
            }
            case 14: {
                this.playAnimation(47, 1);
                break;
            }
            case 15: {
                this.playEffectForState(0);
                // hasSpecialB actors always use animation 48; others get a random animation from
                // randomBetween(5, 7).
                this.playAnimation(this.hasSpecialB() ? 48 : MathUtil.randomBetween(5, 7), 1);
                GameScreen.startScroll(31);
                break;
            }
            case 16: {
                // Defeat in this family adds 30 to the score and counts one kill before the
                // animation starts.
                GameScreen.score += 30;
                GameScreen.killCounts[0]++;
                this.playAnimation(this.hasSpecialB() ? 51 : MathUtil.randomBetween(11, 13), 1);
                GameScreen.startScroll(32);
                this.clearLinkedFlags();
                break;
            }
            case 17: {
                if (this.hasSpecialB()) {
                    this.playAnimation(49, 1);
                    break;
                }
                this.playAnimation(7, 1);
                break;
            }
            case 18: {
                this.playAnimation(64, 1);
                break;
            }
            case 19: {
                if (this.hasSpecialB()) {
                    this.playAnimation(50, 1);
                }
                else {
                    this.playAnimation(8, 1);
                }
                this.clearPath();
                break;
            }
            case 20: {
                this.playAnimation(9, 1);
                break;
            }
            case 21: {
                if (this.hasSpecialB()) {
                    this.playAnimation(52, 1);
                    break;
                }
                this.playAnimation(10, 1);
                break;
            }
            case 22: {
                if (this.hasSpecialB()) {
                    this.playAnimation(49, 1);
                }
                else {
                    this.playAnimation(7, 1);
                }
                GameScreen.startScroll(31);
                break;
            }
            case 23: {
                this.playAnimation(15, -1);
                break;
            }
            case 24: {
                this.playAnimation(15, -1);
                GameScreen.startScroll(26);
                break;
            }
            case 25: {
                this.playAnimation(18, 1);
                GameScreen.startScroll(31);
                break;
            }
            case 26: {
                this.playAnimation(20, 1);
                GameScreen.startScroll(31);
                break;
            }
            case 27: {
                this.playAnimation(21, 1);
                break;
            }
            case 28: {
                this.playAnimation(53, -1);
                break;
            }
            case 29: {
                this.playAnimation(54, 1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Decrements params[1] on every call and plays the animation and randomizes speed once it goes
     * below zero: starting from 2, the third call triggers it, and each later call triggers again
     * until params[1] is reset.
     */
    public void countdownAndTransition(final int animation) {
        if (--this.params[1] < 0) {
            this.playAnimation(animation, 1);
            this.randomizeSpeed();
        }
    }

    /**
     * Records the state number with no animation or other side effect, for every value.
     */
    public void storeState(final int state) {
        switch (state) {
            default:
                this.state = state;
                return;
        }
    }

    /**
     * States 1 to 7 all play animation 4; any other state is recorded without changing the
     * animation.
     */
    public void transitionPaused(final int newState) {
        switch (newState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.playAnimation(4, -1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Maps states for a timed family to animations; states 11 and 12 also count a defeat worth 20
     * points and clear params[1].
     */
    public void transitionTimed(final int newState) {
        switch (newState) {
            case 1: {
                this.playAnimation(1, -1);
                break;
            }
            case 2:
            case 3: {
                this.playAnimation(1, -1);
                break;
            }
            case 4: {
                this.playAnimation(8, 1);
                break;
            }
            case 5: {
                this.playAnimation(9, -1);
                break;
            }
            case 6: {
                this.playAnimation(10, 1);
                break;
            }
            case 7: {
                this.resetCounterSprite();
                this.playAnimation(11, -1);
                GameScreen.startScroll(42);
                break;
            }
            case 8: {
                this.playAnimation(12, -1);
                break;
            }
            case 9: {
                this.resetCounterSprite();
                this.playAnimation(11, -1);
                GameScreen.startScroll(42);
                break;
            }
            case 10: {
                this.playEffectForState(0);
                this.playAnimation(2, 1);
                break;
            }
            case 11:
            case 12: {
                // State 11 always plays animation 3, while state 12 picks one from
                // GameScreen.randomRange(4, 6).
                if (newState == 11) {
                    this.playAnimation(3, 1);
                }
                else {
                    this.playAnimation(GameScreen.randomRange(4, 6), 1);
                }
                GameScreen.startScroll(33);
                this.params[1] = 0;
                GameScreen.score += 20;
                GameScreen.killCounts[0]++;
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Stores a direction index in params[20]; only 0, 1 and 2 are accepted and anything else
     * leaves the slot unchanged.
     */
    public void setDirectionIndex(final int index) {
        if (index >= 0 && index < 3) {
            this.params[20] = index;
        }
    }

    /**
     * Returns the direction of one path segment, or -1 when refreshPathTable leaves sharedPath
     * null.
     */
    public int computePathAngle(final int segment) {
        this.refreshPathTable();
        int direction;
        if (Actor.sharedPath == null) {
            direction = -1;
        }
        else {
            // Segments are four ints each (start x, start y, end x, end y), so segment 2 reads
            // entries 8 to 11.
            final int base = segment * 4;
            final int startX = Actor.sharedPath[base];
            final int startY = Actor.sharedPath[base + 1];
            final int endX = Actor.sharedPath[base + 2];
            final int endY = Actor.sharedPath[base + 3];
            // The shared table is released after one read, so a later call needs refreshPathTable
            // to supply it again.
            Actor.sharedPath = null;
            direction = MathUtil.direction(endX - startX, endY - startY);
        }
        return direction;
    }

    /**
     * Maps worker states to animations, sprite setup, movement and spawns, then saves the old
     * state in prevState before storing the new one.
     */
    public void transitionWorker(final int newState) {
        switch (newState) {
            case 1: {
                if (this.canSwapFirst()) {
                    this.playAnimation(36, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2:
            case 3: {
                if (this.canSwapFirst()) {
                    this.playAnimation(37, -1);
                    break;
                }
                this.playAnimation(2, -1);
                break;
            }
            case 4: {
                // The effect sprite is created only once, from actorPool[21]; re-entering state 4
                // reuses it and resets params[12].
                if (this.effectSprite == null) {
                    (this.effectSprite = new Sprite2(GameScreen.actorPool[21], this.pixelX, this.pixelY)).playAnimation(5, -1);
                }
                this.params[12] = 0;
                this.playAnimation(4, -1);
                GameScreen.startScroll(10);
                break;
            }
            case 5: {
                this.playAnimation(9, 1);
                break;
            }
            case 6: {
                this.playAnimation(10, 1);
                break;
            }
            case 7: {
                this.playAnimation(11, 1);
                break;
            }
            case 8: {
                this.playAnimation(12, 1);
                break;
            }
            case 9: {
                this.playAnimation(6, 1);
                GameScreen.startScroll(11);
                break;
            }
            case 10: {
                this.playAnimation(7, 1);
                break;
            }
            case 11: {
                this.playAnimation(8, 1);
                GameScreen.startScroll(11);
                break;
            }
            case 12: {
                this.playAnimation(15, 1);
                break;
            }
            case 13: {
                this.playAnimation(16, 1);
                break;
            }
            case 14: {
                this.playAnimation(17, 1);
                break;
            }
            case 15: {
                this.playAnimation(18, 1);
                break;
            }
            case 16: {
                this.playAnimation(19, 1);
                break;
            }
            case 17: {
                this.playAnimation(20, 1);
                break;
            }
            case 18: {
                // State 18 plays no animation: it moves to the target, drops the effect sprite and
                // clears sprites, motion and movement.
                this.moveTo(this.target.posX, this.target.posY);
                this.effectSprite = null;
                this.clearSprites();
                this.clearMotion();
                this.resetMovement();
                break;
            }
            case 19: {
                this.playAnimation(38, 1);
                this.params[12] = 0;
                break;
            }
            case 20: {
                this.playAnimation(39, -1);
                GameScreen.startScroll(10);
                break;
            }
            case 21: {
                this.playAnimation(40, 1);
                break;
            }
            case 22: {
                this.playAnimation(41, -1);
                break;
            }
            case 23: {
                this.playAnimation(42, 1);
                // The spawned actor starts on its own current frame and copies this actor's
                // mirroring, so it appears facing the same way at the same spot.
                final Actor spawnAt = this.spawnAt(this.posX, this.posY, GameScreen.indexOfEntityType(3), 74);
                spawnAt.playAnimation(spawnAt.getCurrentFrame(), 1);
                spawnAt.setFacing(this.isMirrored());
                GameScreen.startScroll(28);
                break;
            }
            case 24: {
                this.playAnimation(43, 1);
                break;
            }
            case 25: {
                this.playAnimation(44, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 26: {
                this.playAnimation(45, 1);
                this.startMove();
                break;
            }
            case 27: {
                this.playAnimation(46, 1);
                break;
            }
            case 28: {
                this.playAnimation(47, 1);
                break;
            }
            case 29: {
                this.playAnimation(48, 1);
                break;
            }
            case 30: {
                this.playAnimation(49, 1);
                // Sets horizontal speed from the flip: 768 when flipped, -768 otherwise.
                this.velX = (this.isFlipped() ? 768 : -768);
                break;
            }
            case 31: {
                this.playAnimation(51, 1);
                break;
            }
            case 32: {
                this.playAnimation(52, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 33: {
                this.playAnimation(53, 1);
                this.moveTo(this.target.posX, this.target.posY);
                GameScreen.startScroll(19);
                break;
            }
            case 34: {
                this.playAnimation(0, -1);
                break;
            }
            case 35: {
                this.playAnimation(56, 1);
                break;
            }
            case 36: {
                this.playAnimation(57, 1);
                break;
            }
        }
        // prevState receives the state from before this call, as in transitionCombat.
        this.prevState = this.state;
        this.state = newState;
    }

    /**
     * States 1 and 2 both play animation 48; any other state is recorded without changing the
     * animation.
     */
    public void transitionLocked(final int newState) {
        switch (newState) {
            case 1:
            case 2: {
                this.playAnimation(48, -1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Handles a flag-driven family whose transitions change movement or params instead of
     * animations.
     */
    public void transitionFlagged(final int newState) {
        switch (newState) {
            case 1: {
                this.resetMovement();
                break;
            }
            case 3: {
                // A new path is computed from params[3] only when coming from state 0 or 1; from
                // any other state the old path is kept, but state still becomes 3.
                if (this.state != 1 && this.state != 0) {
                    break;
                }
                this.path = findPath(this.params[3]);
                break;
            }
            case 4:
            case 5: {
                // States 4 and 5 both reset params[4] to 0.
                this.params[4] = 0;
                break;
            }
        }
        this.state = newState;
    }
}
