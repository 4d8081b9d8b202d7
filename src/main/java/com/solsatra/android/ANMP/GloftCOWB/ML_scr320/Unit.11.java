package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
    private static boolean flipped;
    private static int cursor = 0;
    private static short[] pendingCodes = new short[500];
    int state;
    int prevState;
    int type;
    int posX;
    int posY;
    int altitude;
    Unit partner;
    Unit downNeighbor;
    int[] cellCache;
    private Unit target;
    public PathNode attachedItem;
    int speedX;
    int speedY;
    int flags;
    int[] attrs;
    int[] bounds;
    private int frameIndex;
    int layer;
    TileLayer sprite;
    TileLayer carriedSprite;
    int[] bounds2 = new int[4];
    int[] areaRect = new int[4];
    int lastCmd = -1;

    // Builds a path toward the goal on first call, sidestepping obstacles, then follows it one node at a time
    private boolean walkPathTo(int goalX, int goalY, int step) {
        // Returns true once the unit is within step>>8 of the goal or has used up its path; false
        // while nodes remain to be walked. The path is built only when attachedItem is null, so
        // later calls just consume existing nodes.
        boolean done;
        // Positions are fixed point with 8 fractional bits, so step >> 8 converts the per-call
        // step into the same whole units the distance check compares against.
        if (GameScreen.distanceBetweenCells(this.posX, this.posY, goalX, goalY) <= step >> 8) {
            clearPath();
            done = true;
        } else {
            if (this.attachedItem == null) {
                int curX = this.posX;
                int curY = this.posY;
                // Any leftover path is discarded before building a fresh one rooted at the current
                // position.
                clearPath();
                this.attachedItem = new PathNode(curX, curY);
                PathNode root = this.attachedItem;
                boolean scanRight = true;
                int stepX = 0;
                boolean scanDown = true;
                boolean scanUp = true;
                int stepY = 0;
                boolean scanLeft = true;
                // Each pass moves one axis step at a time: 5120 (20 << 8) horizontally and 256 (1
                // << 8) vertically, so the search walks whole cells in x but single units in y.
                search:
                while (scanLeft || scanRight || scanUp || scanDown) {
                    int dx = goalX - curX;
                    int dy = goalY - curY;
                    // A horizontal offset under one full step counts as reached, which is why the
                    // loop can end with the unit up to 5119 fixed units short in x.
                    if (MathUtil.abs(dx) < 5120) {
                        stepX = 0;
                    } else if (dx < 0) {
                        stepX = -5120;
                    } else if (dx > 0) {
                        stepX = 5120;
                    }
                    if (MathUtil.abs(dy) < 256) {
                        stepY = 0;
                    } else if (dy < 0) {
                        stepY = -256;
                    } else if (dy > 0) {
                        stepY = 256;
                    }
                    // Both axes within one step of the goal ends the search; the path built so far
                    // is kept.
                    if (stepX == 0 && stepY == 0) {
                        if (this.attachedItem.parent != null) {
                        }
                        break;
                    }
                    boolean moved = false;
                    // Slide straight along the current step while the next spot is passable,
                    // stopping early once either moving axis comes within one step of the goal so
                    // the next pass can recompute direction.
                    while (isPassable(curX + stepX, curY + stepY)) {
                        curX += stepX;
                        curY += stepY;
                        dx = goalX - curX;
                        dy = goalY - curY;
                        if (stepX != 0 && MathUtil.abs(dx) < 5120 || stepY != 0 && MathUtil.abs(dy) < 256) {
                            moved = true;
                            break;
                        }
                        moved = true;
                    }
                    if (moved) {
                        // Only a real move adds a node; if the straight slide was blocked at once,
                        // fall through to the sidestep scans instead.
                        appendItem(root, curX, curY);
                        // hasLongPath caps path building; every append is followed by this check
                        // so the search cannot grow without bound.
                        if (hasLongPath()) {
                            break;
                        }
                        // Having reached an axis threshold, restart the outer loop so the step
                        // direction is recomputed rather than sidestepping.
                        if (stepX != 0 && MathUtil.abs(dx) < 5120 || stepY != 0 && MathUtil.abs(dy) < 256) {
                            continue;
                        }
                    }
                    // Look left and right for a column from which the vertical step is free
                    boolean sidestepFound = false;
                    // The horizontal scan runs only when the vertical step from here is blocked;
                    // otherwise both flags start false and the scan loop is skipped.
                    scanRight = !isPassable(curX, curY + stepY);
                    // With no horizontal pull (stepX <= 0) the left side is preferred and taken at
                    // first sight; otherwise a left opening is only remembered and the right side
                    // may win.
                    boolean preferLeft = scanRight && stepX <= 0;
                    int scan = 0;
                    scanLeft = scanRight;
                    int rightOffset = 0;
                    int leftOffset = 0;
                    while (scanLeft || scanRight) {
                        scan++;
                        // A side stops scanning when the cell beside the unit on that row is
                        // itself blocked, since the unit could not walk there.
                        if (scanLeft && leftOffset == 0) {
                            if (!isPassable(curX - scan * 5120, curY)) {
                                scanLeft = false;
                            }
                            if (scanLeft && isPassable(curX - scan * 5120, curY + stepY)) {
                                if (preferLeft) {
                                    scanRight = false;
                                    sidestepFound = true;
                                    break;
                                }
                                leftOffset = scan;
                            }
                        } else if (scan >= 8 && leftOffset != 0) {
                            scanRight = false;
                            sidestepFound = true;
                            break;
                        }
                        if (scanRight && rightOffset == 0) {
                            if (!isPassable(scan * 5120 + curX, curY)) {
                                scanRight = false;
                            }
                            if (scanRight && isPassable(scan * 5120 + curX, curY + stepY)) {
                                if (!preferLeft) {
                                    sidestepFound = true;
                                    scanLeft = false;
                                    break;
                                }
                                rightOffset = scan;
                            }
                        } else if (scan >= 8 && rightOffset != 0) {
                            sidestepFound = true;
                            scanLeft = false;
                            break;
                        }
                        // Both sides blocked with no opening means the horizontal sidestep failed
                        // and the vertical scan below is tried instead.
                        if (!scanLeft && !scanRight) {
                            break;
                        }
                    }
                    if (!sidestepFound) {
                        // Look up and down for a row from which the horizontal step is free
                        boolean verticalFound = false;
                        // Mirror of the horizontal scan: with no downward pull, openings above are
                        // preferred; openings below are remembered and win only after 8 rows.
                        boolean preferUp = stepY <= 0;
                        int upOffset = 0;
                        scanUp = true;
                        scanDown = true;
                        int vScan = 0;
                        int downOffset = 0;
                        while (true) {
                            vertical:
                            {
                                if (scanUp || scanDown) {
                                    vScan++;
                                    if (scanUp && upOffset == 0) {
                                        if (!isPassable(curX, curY - vScan * 256)) {
                                            scanUp = false;
                                        }
                                        if (scanUp && isPassable(curX + stepX, curY - vScan * 256)) {
                                            if (preferUp) {
                                                verticalFound = true;
                                                scanDown = false;
                                                break vertical;
                                            }
                                            upOffset = vScan;
                                        }
                                    } else if (vScan >= 8 && upOffset != 0) {
                                        verticalFound = true;
                                        scanDown = false;
                                        break vertical;
                                    }
                                    if (scanDown && downOffset == 0) {
                                        if (!isPassable(curX, vScan * 256 + curY)) {
                                            scanDown = false;
                                        }
                                        if (scanDown && isPassable(curX + stepX, vScan * 256 + curY)) {
                                            if (!preferUp) {
                                                verticalFound = true;
                                                scanUp = false;
                                                break vertical;
                                            }
                                            downOffset = vScan;
                                        }
                                    } else if (vScan >= 8 && downOffset != 0) {
                                        verticalFound = true;
                                        scanUp = false;
                                        break vertical;
                                    }
                                    if (scanUp || scanDown) {
                                        continue;
                                    }
                                }
                            }
                            // The unit walks to one row short of the opening, then takes a
                            // diagonal step through it, so a zero offset is filled from the scan
                            // depth first. For example, an opening found 3 rows up moves 2 rows,
                            // adds a node, then steps stepX and one more row.
                            if (verticalFound) {
                                boolean extraMove = false;
                                if (scanUp) {
                                    if (upOffset == 0) {
                                        upOffset = vScan;
                                    }
                                    while (upOffset > 1) {
                                        curY -= 256;
                                        upOffset--;
                                        extraMove = true;
                                    }
                                    if (extraMove) {
                                        appendItem(root, curX, curY);
                                    }
                                    curX += stepX;
                                    curY -= 256;
                                    appendItem(root, curX, curY);
                                    if (hasLongPath()) {
                                        break search;
                                    }
                                    break;
                                }
                                if (scanDown) {
                                    if (downOffset == 0) {
                                        downOffset = vScan;
                                    }
                                    while (downOffset > 1) {
                                        curY += 256;
                                        downOffset--;
                                        extraMove = true;
                                    }
                                    if (extraMove) {
                                        appendItem(root, curX, curY);
                                    }
                                    curX += stepX;
                                    curY += 256;
                                    appendItem(root, curX, curY);
                                    if (hasLongPath()) {
                                        break search;
                                    }
                                }
                            }
                            // Ending here without verticalFound leaves scanUp and scanDown false;
                            // if the side flags are false too, the outer while condition ends the
                            // search with the partial path.
                            break;
                        }
                    } else {
                        // Horizontal sidestep: walk along the row to one column short of the
                        // opening, then step one column further while taking the vertical step.
                        boolean extraMove = false;
                        if (scanLeft) {
                            if (leftOffset == 0) {
                                leftOffset = scan;
                            }
                            while (leftOffset > 1) {
                                curX -= 5120;
                                leftOffset--;
                                extraMove = true;
                            }
                            if (extraMove) {
                                appendItem(root, curX, curY);
                            }
                            curX -= 5120;
                            curY += stepY;
                            appendItem(root, curX, curY);
                            if (hasLongPath()) {
                                break;
                            }
                        } else {
                            // Reaching here with neither side open just repeats the outer loop,
                            // which then exits because all scan flags are false.
                            if (!scanRight) {
                                continue;
                            }
                            if (rightOffset == 0) {
                                rightOffset = scan;
                            }
                            while (rightOffset > 1) {
                                curX += 5120;
                                rightOffset--;
                                extraMove = true;
                            }
                            if (extraMove) {
                                appendItem(root, curX, curY);
                            }
                            curX += 5120;
                            curY += stepY;
                            appendItem(root, curX, curY);
                            if (hasLongPath()) {
                                break;
                            }
                        }
                    }
                }
            }
            boolean reachEnd;
            // No path means there is nothing to follow, so the walk counts as finished.
            if (this.attachedItem == null) {
                reachEnd = true;
            } else {
                // Nodes are consumed through parent, so appendItem is expected to chain new nodes
                // such that following parent from the root visits them in walking order.
                if (stepToward(this.attachedItem.x, this.attachedItem.y, step)) {
                    this.attachedItem = this.attachedItem.parent;
                }
                reachEnd = this.attachedItem == null;
            }
            if (reachEnd) {
                clearPath();
                done = true;
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * Returns a fixed-point point on the other unit's row, 3 cells to this unit's side of it,
     * pulled back toward the other unit until a flagged tile is found. It falls back to this
     * unit's own position if the column is or becomes out of bounds.
     */
    private int[] findWaypoint(Unit other) {
        int[] result = new int[2];
        int oxm = MathUtil.fromFixed(other.posX);
        int oym = MathUtil.fromFixed(other.posY);
        // Coordinates are split into a 20-unit cell index and the offset inside the cell, so the
        // result keeps the other unit's in-cell offset in both axes.
        int oxmm = oxm / 20;
        int oymm = oym / 20;
        int ox = oxm % 20;
        int oy = oym % 20;
        int dir;
        // dir is -1 when this unit is left of the other, so the search starts on this unit's side.
        if (posX - other.posX < 0) {
            dir = -1;
        } else {
            dir = 1;
        }
        int cellX = oxmm + dir * 3;
        if (!GameScreen.isOutOfBounds(cellX, oymm)) {
            // Steps back toward the other unit one cell at a time while tiles are not flagged;
            // there is no lower limit except leaving the map.
            for (; isNotFlagged(GameScreen.getTileValue(cellX, oymm)); cellX += dir * -1) {
                if (GameScreen.isOutOfBounds(cellX, oymm)) {
                    result[0] = posX;
                    result[1] = posY;
                    return result;
                }
            }
            result[0] = MathUtil.toFixed(ox + cellX * 20);
            result[1] = MathUtil.toFixed(oymm * 20 + oy);
            adjustForParent(result);
            clampToBounds(result);
            return result;
        }
        result[0] = posX;
        result[1] = posY;
        return result;
    }

    /**
     * Moves one step of the given fixed-point speed along the angle to the goal and snaps to the
     * goal once both axes are within speed >> 8 whole units. It returns true only when the goal is
     * reached.
     */
    private boolean stepToward(int goalX, int goalY, int speed) {
        if (this.posX == goalX && this.posY == goalY) {
            return true;
        }
        int deltaX = goalX - this.posX;
        int deltaY = goalY - this.posY;
        int dirIndex = MathUtil.angle(deltaX, deltaY);
        // The cos and sin values are scaled by 256, so the >> 8 keeps the product in the same
        // fixed-point scale as speed.
        this.speedX = (MathUtil.cos(dirIndex) * speed) >> 8;
        this.speedY = (MathUtil.sin(dirIndex) * speed) >> 8;
        this.posX += this.speedX;
        this.posY += this.speedY;
        // Speed is used only for this move and is cleared afterward so it does not carry over as
        // momentum.
        this.speedX = 0;
        this.speedY = 0;
        int threshold = speed >> 8;
        if (MathUtil.abs((this.posX - goalX) >> 8) > threshold || MathUtil.abs((this.posY - goalY) >> 8) > threshold) {
            return false;
        }
        this.posX = goalX;
        this.posY = goalY;
        return true;
    }

    /**
     * Only cells holding 16 or 17 change: 16 turns into 2 when the point is in the lower half of
     * its 20-unit cell (corners 2 and 3), and 17 turns into 2 in the upper half (corners 0 and 1).
     */
    private void updateCellState(int cell, int x, int y) {
        int gridState;
        if (this.cellCache == null) {
            // The cache has 17 entries, so cell must stay between 0 and 16.
            this.cellCache = new int[17];
        }
        // Which 10-unit half of the cell the point is in, per axis; the y bit is shifted so corner
        // runs 0 to 3.
        int quadX = x / 10 % 2;
        int quadY = (y / 10 % 2) << 1;
        int corner = quadX + quadY;
        if (this.cellCache[cell] == 16 && (corner == 2 || corner == 3)) {
            gridState = 2;
        } else if (this.cellCache[cell] == 17 && (corner == 0 || corner == 1)) {
            gridState = 2;
        } else {
            return;
        }
        this.cellCache[cell] = gridState;
    }

    /**
     * Mode 0 only tests for tile 2. Mode 1 also accepts tile 3 while the altitude is below 7680
     * (30 << 8), and on success places the unit at a random spot in the cell along the line
     * described by attrs[3..6].
     */
    private boolean tryEnterState(int mode, int cx, int cy) {
        switch (mode) {
            case 0:
                if (GameScreen.getTileValue(cx, cy) == 2) {
                    if (this.type == 2) {
                        this.attrs[13] = 2;
                    }
                    return true;
                }
                break;
            case 1:
                if (GameScreen.getTileValue(cx, cy) == 2 || (GameScreen.getTileValue(cx, cy) == 3 && this.altitude < 7680)) {
                    this.attrs[13] = GameScreen.getTileValue(cx, cy);
                    this.state = 2;
                    if (this.attrs[3] == 0) {
                        // attrs[12] is added as a vertical offset, and the random x within the
                        // 20-unit cell is shifted to fixed point.
                        this.posY = ((cy * 20 + MathUtil.random(0, 20)) << 8) + this.attrs[12];
                    } else if (this.attrs[4] == 0) {
                        this.posX = (cx * 20 + MathUtil.random(0, 20)) << 8;
                    } else if (!(this.attrs[3] == 0 || this.attrs[4] == 0)) {
                        int cellX = cx * 20 + MathUtil.random(0, 20);
                        // Slope placement: y offset = (x - x0) * attrs[4] / attrs[3]. For example,
                        // x 50 above x0 with attrs[4]=1 and attrs[3]=2 gives 25. The branch guard
                        // ensures attrs[3] is non-zero here.
                        int offsetY = (cellX - (this.attrs[5] >> 8)) * this.attrs[4] / this.attrs[3];
                        this.posX = cellX << 8;
                        this.posY = this.attrs[6] + (offsetY << 8);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Draws queued units whose layer falls in [org, start). pendingCodes holds indices into
     * GameScreen.particles, and only the first cursor entries are valid.
     */
    public static void drawUnits(int org, int start, int max) {
        int z = 0;
        while (z < cursor) {
            Unit self = GameScreen.particles[pendingCodes[z]];
            if (self.layer >= org && self.layer < start && self.sprite != null) {
                SpriteSheet spriteSheet = self.sprite.getTileSet();
                int frame = self.sprite.getSequence();
                int xoffs = spriteSheet.getSeqOffsetX(frame, 0);
                int yoffs = spriteSheet.getSeqOffsetY(frame, 0);
                // Sequence offsets are mirrored to match a horizontal flip, and flag bit 2 mirrors
                // the vertical offset as well.
                if (self.isCollidable()) {
                    xoffs = -xoffs;
                }
                if ((self.flags & 2) != 0) {
                    yoffs = -yoffs;
                }
                spriteSheet.setLayer(self.frameIndex);
                TileLayer.drawLayer(max, self.sprite.getTileSet(), self.sprite.getCurrentTile(), xoffs + MathUtil.fromFixed(self.posX), yoffs + MathUtil.fromFixed(self.posY), self.flags);
                z++;
            } else {
                z++;
            }
        }
    }

    public static Unit createPlayerUnit(int x, int y, int dir) {
        return createUnit(15, new short[]{15, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) dir, 0, 20, 1, -1});
    }

    final void setCommand(int flags2, int priority) {
        // Starting a looping command (lastCmd -1) onto the sequence already showing first resets
        // the sequence with -1, so the animation restarts instead of continuing.
        if (this.lastCmd == -1 && priority != -1 && flags2 == getCellIndex()) {
            this.sprite.setSequence(-1, 1);
        }
        this.sprite.setSequence(flags2, priority);
        this.lastCmd = priority;
    }

    /**
     * Returns 2 when there is no path, 1 while waiting at a reached node whose savedCost is not
     * yet used up, and 0 when still moving or after moving on to the next node.
     */
    public final int advancePath(int step, int cost) {
        if (this.attachedItem == null) {
            return 2;
        }
        if (stepToward(this.attachedItem.x, this.attachedItem.y, step) == true) {
            PathNode pathNode = this.attachedItem;
            pathNode.savedCost -= cost;
            if (!(pathNode.savedCost <= 0)) {
                return 1;
            }
            this.attachedItem.release();
            // The next node is looked up by the released node's hCost, so a field read after
            // release() must still hold its value.
            this.attachedItem = findItemById(this.attachedItem.hCost);
        }
        if (this.attachedItem == null) {
            return 2;
        }
        return 0;
    }

    public final void startDragTo(int destX, int destY) {
        if (isIdleOnGround()) {
            turnToward(destX, destY);
            transitionStateB(17);
            // The speed spreads the distance evenly over the animation's total frame time;
            // sumFrameValues must not be zero.
            this.speedX = (destX - this.posX) / sumFrameValues();
            this.speedY = (destY - this.posY) / sumFrameValues();
        }
    }

    public final void startFlyTo(int destX, int destY) {
        if (isStationary()) {
            turnToward(destX, destY);
            transitionStateC(18);
            this.speedX = (destX - this.posX) / sumFrameValues();
            this.speedY = (destY - this.posY) / sumFrameValues();
        }
    }

    public final Unit spawnLinked(int x, int y, int dir, int level, boolean flag) {
        Unit unit = createUnit(33, new short[]{33, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), 1, 0, 0, 20, 100, 1, -1, 0});
        unit.downNeighbor = this;
        return unit;
    }

    final void applyHit(Unit victim, int damage, int hitType, int sourceKind) {
        // The core unit handles its own hits; other victims react by type. sourceKind 2 routes
        // damage through the core, and sourceKind 12 deals 9999, which is treated as a kill.
        if (victim == GameScreen.gameCore) {
            GameScreen.gameCore.receiveHit(this, damage, hitType);
        } else if (victim.type == 30) {
            victim.moveTowards(GameScreen.gameCore);
            if (sourceKind == 2) {
                victim.applyDamage(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.applyDamage(this, 9999, 3584);
            } else if (hitType != 2) {
                if (victim.isTypeSix() && victim.attrs[5] == 0) {
                    victim.spawnChild(true);
                    victim.attrs[5] = 1;
                } else {
                    if (victim.hasGuard()) {
                        victim.attrs[3] -= damage;
                        victim.attrs[35] = 1;
                    } else {
                        // Damage taken in state 16 is cut to a fifth, for example 23 becomes 4
                        // with integer division.
                        int dealt = victim.state == 16 ? damage / 5 : damage;
                        victim.attrs[1] -= dealt;
                        victim.attrs[5] = 1;
                    }
                    if (victim.canUseAttack() && victim.attrs[1] > 0 && !victim.hasGuard()) {
                        // Hits within 8 frames of each other build a combo count; the 4th
                        // consecutive hit or hitType 13 triggers the heavier reaction and resets
                        // the count.
                        if (MathUtil.frameCount - victim.attrs[23] <= 8) {
                            victim.attrs[22]++;
                        } else {
                            victim.attrs[22] = 0;
                        }
                        victim.attrs[23] = MathUtil.frameCount;
                        if (victim.partner == null && (hitType == 13 || victim.attrs[22] == 4)) {
                            victim.transitionStateA(22);
                            victim.attrs[22] = 0;
                        } else {
                            if (hitType == 15) {
                                victim.spawnEffect(2);
                            }
                            victim.transitionStateA(19);
                            if (victim.partner == null) {
                                // Knockback of 768 (3 << 8) per frame, with its sign taken from
                                // the facing.
                                victim.speedX = victim.isCollidable() ? 768 : -768;
                            }
                        }
                    }
                }
            }
        } else if (victim.type == 31) {
            if (!victim.isSpecialMode()) {
                victim.moveTowards(GameScreen.gameCore);
            }
            if (sourceKind == 2) {
                victim.applyKnockback(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.applyKnockback(this, 9999, 3584);
            } else if (hitType != 2) {
                if (victim.isKindOne() && hitType == 5) {
                    victim.attrs[4] = 1;
                } else {
                    victim.attrs[1] -= damage;
                    victim.attrs[4] = 1;
                    if (victim.isNotBusy() && victim.attrs[1] > 0) {
                        if (MathUtil.frameCount - victim.attrs[16] <= 8) {
                            victim.attrs[15]++;
                        } else {
                            victim.attrs[15] = 0;
                        }
                        victim.attrs[16] = MathUtil.frameCount;
                        if (victim.partner == null && (hitType == 13 || victim.attrs[15] == 4)) {
                            victim.transitionStateB(15);
                            victim.attrs[15] = 0;
                        } else {
                            if (hitType == 15) {
                                victim.spawnEffect(2);
                            }
                            if (!victim.isKindOne()) {
                                victim.transitionStateB(13);
                                if (victim.partner == null) {
                                    victim.speedX = victim.isCollidable() ? 768 : -768;
                                }
                            }
                        }
                    }
                }
            }
        } else if (victim.type == 26) {
            victim.moveTowards(GameScreen.gameCore);
            victim.attrs[1] -= damage;
            if (victim.attrs[1] > 0) {
                victim.transitionStateE(10);
                victim.speedX = victim.isCollidable() ? 768 : -768;
            }
        } else if (victim.type == 27) {
            victim.moveTowards(GameScreen.gameCore);
            if (sourceKind == 2) {
                victim.applyStrike(GameScreen.gameCore, damage, 3584);
            } else if (sourceKind == 12) {
                victim.applyStrike(this, 9999, 3584);
            } else {
                // State 12 takes no damage, but hit bookkeeping still runs.
                int dealt = victim.state == 12 ? 0 : damage;
                victim.attrs[1] -= dealt;
                victim.attrs[4] = 1;
                if (victim.isSubtypeTwo()) {
                    // Unlinks the carried partner in both directions and launches it at 2560 (10
                    // << 8) per frame in the same direction as the victim's motion.
                    victim.partner.downNeighbor = null;
                    victim.partner.speedX = victim.speedX < 0 ? -2560 : 2560;
                    victim.partner.state = 2;
                    victim.partner = null;
                    victim.transitionStateC(26);
                } else if (victim.isActiveState() && victim.attrs[1] > 0) {
                    if (MathUtil.frameCount - victim.attrs[16] <= 8) {
                        victim.attrs[15]++;
                    } else {
                        victim.attrs[15] = 0;
                    }
                    victim.attrs[16] = MathUtil.frameCount;
                    if (hitType != 13 && victim.attrs[15] != 4) {
                        victim.transitionStateC(15);
                        victim.speedX = victim.isCollidable() ? 768 : -768;
                    } else {
                        victim.transitionStateC(17);
                        victim.attrs[15] = 0;
                    }
                }
            }
        } else if (victim.type == 22 && !flipped) {
            victim.attrs[2] -= damage;
            GameScreen.playSound(9);
            if (victim.attrs[2] > 0) {
                flipped = true;
                SpriteSheet sb = victim.getMap();
                sb.setLayer(2);
                sb.setRenderFlag(true);
            }
            if (GameScreen.hasMagnetFlag()) {
                // Under the magnet flag, mode 0 changes state at 70% health and mode 1 at 20%,
                // each measured against attrs[3] as the maximum.
                if (victim.isMode0() && victim.attrs[2] <= victim.attrs[3] * 70 / 100) {
                    victim.changeState(18);
                } else if (victim.isMode1() && victim.attrs[2] <= victim.attrs[3] * 20 / 100) {
                    victim.changeState(18);
                }
            }
        }
    }

    /**
     * attrs[3] picks which rectangle of the other unit to test against: 0 uses bounds2 and 1 uses
     * areaRect. Any other value never fits.
     */
    final boolean fitsZone(int[] rect, Unit other) {
        if (this.attrs[3] == 0 && GameScreen.fitsWithin(rect, other.bounds2)) {
            return true;
        }
        return this.attrs[3] == 1 && GameScreen.fitsWithin(rect, other.areaRect);
    }

    public final Unit spawnOther(int x, int y, int dir, boolean flag) {
        Unit unit = createUnit(1, new short[]{1, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) dir, 0, 20, 100, 0, -1, 0, 65});
        unit.downNeighbor = this;
        return unit;
    }

    final void tryMove(int index) {
        if (collidesAt(index, this.posX + this.speedX, this.bounds[1])) {
            linkAttached();
        }
    }

    public final void setState(int value) {
        this.state = value;
    }

    /**
     * Maps a state to its animation command: priority -1 plays as a loop and 1 as a one-shot.
     * prevState is recorded last, so state-specific code above still sees the old state.
     */
    public final void changeState(int value) {
        switch (value) {
            case 1:
                if (isMode1()) {
                    setCommand(30, -1);
                    break;
                }
                setCommand(0, -1);
                break;
            case 2:
            case 3:
                if (isMode1()) {
                    setCommand(31, -1);
                    break;
                }
                setCommand(2, -1);
                break;
            case 4:
                this.attrs[12] = 0;
                setCommand(4, -1);
                GameScreen.playSound(10);
                break;
            case 5:
                setCommand(8, 1);
                break;
            case 6:
                setCommand(9, 1);
                break;
            case 7:
                setCommand(10, 1);
                break;
            case 8:
                setCommand(11, 1);
                break;
            case 9:
                setCommand(5, 1);
                GameScreen.playSound(11);
                break;
            case 10:
                setCommand(6, 1);
                break;
            case 11:
                setCommand(7, 1);
                GameScreen.playSound(11);
                break;
            case 12:
                setCommand(14, 1);
                break;
            case 13:
                setCommand(15, 1);
                break;
            case 14:
                setCommand(16, 1);
                break;
            case 15:
                setCommand(14, 1);
                break;
            case 16:
                setCommand(15, 1);
                break;
            case 17:
                setCommand(16, 1);
                break;
            case 18:
                // Cases 18, 25, 26, 32 and 33 read target, which must not be null when they are
                // entered.
                turnToward(this.target.posX, this.target.posY);
                this.carriedSprite = null;
                fillHistory();
                resetAccum();
                break;
            case 19:
                setCommand(32, 1);
                this.attrs[12] = 0;
                break;
            case 20:
                setCommand(33, -1);
                GameScreen.playSound(10);
                break;
            case 21:
                setCommand(34, 1);
                break;
            case 22:
                setCommand(35, -1);
                break;
            case 23:
                setCommand(36, 1);
                int k = GameScreen.indexOfLevelId(3);
                Unit u = spawnAt(this.posX, this.posY, k, 74);
                u.setCommand(u.getCellIndex(), 1);
                u.setFlipState(getFlipState());
                GameScreen.playSound(28);
                break;
            case 24:
                setCommand(37, 1);
                break;
            case 25:
                setCommand(38, 1);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 26:
                setCommand(39, 1);
                int startX = targetXFor(GameScreen.viewRect);
                int startY = this.target.posY;
                this.attrs[13] = 0;
                this.attrs[14] = MathUtil.fromFixed(this.posX);
                this.attrs[15] = MathUtil.fromFixed(this.posY);
                this.attrs[16] = MathUtil.fromFixed((this.posX + startX) / 2);
                // Builds a three-point arc stored in whole units: start point, a midpoint raised
                // 90 above the higher of the two ends (smaller y), and the end point at the
                // target's row.
                this.attrs[17] = MathUtil.fromFixed(this.posY <= startY ? this.posY : startY) - 90;
                this.attrs[18] = MathUtil.fromFixed(startX);
                this.attrs[19] = MathUtil.fromFixed(startY);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 27:
                setCommand(40, 1);
                break;
            case 28:
                setCommand(41, 1);
                break;
            case 29:
                setCommand(42, 1);
                break;
            case 30:
                setCommand(43, 1);
                this.speedX = isCollidable() ? 768 : -768;
                break;
            case 31:
                setCommand(45, 1);
                break;
            case 32:
                setCommand(46, 1);
                turnToward(this.target.posX, this.target.posY);
                break;
            case 33:
                setCommand(47, 1);
                turnToward(this.target.posX, this.target.posY);
                GameScreen.playSound(19);
                break;
            case 34:
                setCommand(0, -1);
                break;
            case 35:
                setCommand(50, 1);
                break;
            case 36:
                setCommand(51, 1);
                break;
        }
        this.prevState = this.state;
        this.state = value;
    }

    public final void setStateForced(int value) {
        switch (value) {
            case 1:
                setCommand(48, -1);
                break;
            case 2:
                setCommand(48, -1);
                break;
        }
        this.state = value;
    }

    /**
     * Slots 0 to 3 are edges checked against the level limits (left, top, right, bottom in whole
     * units). A slot on the level edge is unusable, and otherwise the cached cell value decides.
     */
    boolean canUseSlot(int slot) {
        switch (slot) {
            case 0:
                if ((this.bounds2[0] >> 8) <= 0) {
                    return false;
                }
                break;
            case 1:
                if ((this.bounds[1] >> 8) <= 0) {
                    return false;
                }
                break;
            case 2:
                if ((this.bounds2[2] >> 8) >= GameScreen.hudValues[2]) {
                    return false;
                }
                break;
            case 3:
                if ((this.bounds2[3] >> 8) >= GameScreen.hudValues[6]) {
                    return false;
                }
                break;
        }
        return isNotBlockingType(this.cellCache[slot]);
    }

    final void addFlag(int flag) {
        this.flags |= flag;
    }

    final void clearFlag(int flag) {
        // flag ^ -1 is the bitwise complement, so only the given bits are cleared.
        this.flags &= flag ^ -1;
    }

    final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }
}
