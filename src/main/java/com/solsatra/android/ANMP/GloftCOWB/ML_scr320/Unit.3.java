package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit
{
	private static boolean clear_pending;
	private static boolean dead;
    public static int globalTimer;
    public static PathNode[] itemTable = new PathNode[1000];
	private static int activeCount = 0;
	private static short[] activeIndices = new short[500];
	private static int[] lastRect = new int[4];
	private static int[] dirtyRect = new int[4];
	int state;
    int type;
    int posX;
    int posY;
	Unit partner;
	Unit downNeighbor;
	private Unit target;
    public PathNode attachedItem;
	int speedX;
	int screenX;
    int screenY;
    int heightOffset;
	int flags;
	int[] attrs;
	int[] bounds;
	int[] bounds3;
    private int frameIndex;
    int layer;
	TileLayer sprite;
	int group;
	int[] bounds2 = new int[4];
	int[] areaRect = new int[4];

    private void applyKnockback(Unit other, int timerAdvance, int knockbackSpeed)
    {
        transitionStateB(20);
        // Type 7 ignores isCollidable and decides the side purely by position. The unit is pushed
        // away from other at knockbackSpeed.
        boolean otherIsLeft = other.isCollidable();
        if (other.type == 7) {
            otherIsLeft = this.posX < other.posX;
        }
        if (otherIsLeft) {
            setFacing(false);
            this.speedX = -knockbackSpeed;
        }
        else {
            setFacing(true);
            this.speedX = knockbackSpeed;
        }
        // attrs[1] is reduced by timerAdvance after the state change.
        this.attrs[1] -= timerAdvance;
    }

    /**
     * Returns a fixed-point position near node, on the side where this unit stands. It keeps
     * node's offset inside its 20-pixel tile. For example, px 47 gives tile 2 and offset 7. If the
     * start tile or any tile on the walk is off the map, it returns this unit's own position.
     */
    private int[] findClearPosition(Unit node, int stepsRight) {
	    int[] result = new int[2];
        int px = MathUtil.fromFixed(node.posX);
        int py = MathUtil.fromFixed(node.posY);
        int tx = px / 20;
        int ty = py / 20;
        int ox = px % 20;
        int oy = py % 20;
        // dir is +1 when this unit is level with or right of node, so the search starts stepsRight
        // tiles on this unit's side.
        int dir = this.posX - node.posX < 0 ? -1 : 1;
        int step = tx + stepsRight * dir;
        if (!GameScreen.isOutOfBounds(step, ty)) {
            // walk back towards the node over tiles that pass the flag check
            for (; isNotFlagged(GameScreen.getTileValue(step, ty)); step += -1 * dir) {
                if (GameScreen.isOutOfBounds(step, ty)) {
                    result[0] = this.posX;
                    result[1] = this.posY;
                    return result;
                }
            }
            // Tile back to pixels, then to fixed point. Tile 3 with offset 7 gives pixel 67.
            result[0] = MathUtil.toFixed(ox + step * 20);
            result[1] = MathUtil.toFixed(ty * 20 + oy);
            // The parent adjustment runs before clamping, so the clamp gets the final say on the
            // position.
            this.adjustForParent(result);
            this.clampToBounds(result);
            return result;
        }
        result[0] = this.posX;
        result[1] = this.posY;
        return result;
    }

    private void setState2(final int state) {
		switch (state) {
            case 2: {
                updateBoxes(2);
                setAnimation(attrs[0], -1);
                break;
            }
            case 3: {
                if (!GameScreen.isZeroRect(bounds2)) {
                    // posX >> 8 converts the fixed-point position to pixels, and dividing by 20
                    // gives the tile. The tile is written only when bounds2 is not an empty rect.
                    final int n3 = (posX >> 8) / 20;
                    final int n4 = (posY >> 8) / 20;
                    GameScreen.setTile(1, n3, n4);
                }
                setAnimation(70, 1);
                break;
            }
		}
		// The state is stored after the switch, so every state value is recorded, including those
		// with no setup case.
		this.state = state;
	}

    private void clearPath()
    {
        // Clears the chain held by the attached node's parent, then drops the reference. A null
        // item or a null parent is tolerated.
        if (attachedItem != null) {
            if (attachedItem.parent != null) {
                attachedItem.parent.clear();
            }
        }
        attachedItem = null;
    }

    private void alertNearbyUnits(int subtypeThree, int zoneType, boolean triggerMany)
    {
        // Cell 64 never alerts anyone.
        if (getCellIndex() == 64) {
            return;
        }
        updateBoxes(0);
        // Equal left and right edges mean an empty area, so nothing can be hit.
        if (this.areaRect[0] != this.areaRect[2]) {
            for (int i = 0; i < GameScreen.activeEffects; i++) {
                // Units in the same group are never alerted.
                if (this.group != GameScreen.particles[i].group) {
                    // Type 0 units are reached only when triggerMany is set. Type 22 is always
                    // skipped.
                    if ((triggerMany) || (GameScreen.particles[i].type != 0)) {
                        if (GameScreen.particles[i].type != 22) {
                            // For cells 60 and 49, only type 0 units are hit.
                            if (getCellIndex() == 60 || getCellIndex() == 49) {
                                if (GameScreen.particles[i].type != 0) {
                                    continue;
                                }
                            }
                            if (!isDepleted(GameScreen.particles[i])) {
                                // Zone type 1 tests against the other unit's bounds2. Every other
                                // zone type tests against its areaRect.
                                if (zoneType == 1) {
                                    GameScreen.particles[i].updateBoxes(1);
                                    if (GameScreen.intersects(this.areaRect, GameScreen.particles[i].bounds2)) {
                                        applyHit(GameScreen.particles[i], subtypeThree, zoneType, 12);
                                    }
                                } else {
                                    GameScreen.particles[i].updateBoxes(0);
                                    if (GameScreen.intersects(this.areaRect, GameScreen.particles[i].areaRect)) {
                                        applyHit(GameScreen.particles[i], subtypeThree, zoneType, 12);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void disengageTarget(Unit other, int timerAdvance, int knockbackSpeed)
    {
        attrs[1] -= timerAdvance;
        // A subtype-two unit lets go of its partner instead of being knocked back. The partner's
        // back-link is cleared before the reference is dropped. The partner flies at 2560 with the
        // sign of this unit's speedX, and its state is set to 2 directly.
        if (isSubtypeTwo()) {
            partner.downNeighbor = null;
            partner.speedX = (this.speedX < 0) ? -2560 : 2560;
            partner.state = 2;
            partner = null;
            transitionStateC(26);
        } else {
            transitionStateC(22);
            boolean otherIsLeft = other.isCollidable();
            if (other.type == 7) {
                otherIsLeft = this.posX < other.posX;
            }
            if (otherIsLeft) {
                setFacing(false);
                this.speedX = -knockbackSpeed;
            } else {
                setFacing(true);
                this.speedX = knockbackSpeed;
            }
        }
    }

    /**
     * Same search as findClearPosition, but the start distance is always 6 tiles.
     */
    private int[] findClearPath(Unit node, int stepsLeft)
    {
        int[] result = new int[2];
        int px = MathUtil.fromFixed(node.posX);
        int py = MathUtil.fromFixed(node.posY);
        int tx = px / 20;
        int ty = py / 20;
        int ox = px % 20;
        int oy = py % 20;
        boolean isLeft = this.posX - node.posX < 0;
        int dir = isLeft ? -1 : 1;
        int step = tx + dir * 6;
        if (!GameScreen.isOutOfBounds(step, ty)) {
            // walk back towards the node over tiles that pass the flag check
            while (isNotFlagged(GameScreen.getTileValue(step, ty))) {
                if (GameScreen.isOutOfBounds(step, ty)) {
                    result[0] = this.posX;
                    result[1] = this.posY;
                    return result;
                }
                step += -1 * dir;
            }
            result[0] = MathUtil.toFixed(ox + step * 20);
            result[1] = MathUtil.toFixed(ty * 20 + oy);
            this.adjustForParent(result);
            this.clampToBounds(result);
            return result;
        }
        result[0] = this.posX;
        result[1] = this.posY;
        return result;
    }

    /**
     * Midpoint of the rect's x edges, for example 10 and 30 give 20.
     */
    private static int centerX(int[] rect)
    {
        int sum = rect[0] + rect[2];
        int halfW = sum >> 1;
        return halfW;
    }

    /**
     * Merges this unit's rect into the static rects, then redraws queued units that overlap it so
     * they are painted over it again.
     */
    private void resolveCollisions()
    {
        updateBoxes(4);
        int[] curRect = bounds;
        // While clear_pending is set, lastRect grows into the union of every rect seen.
        if (clear_pending) {
            curRect = GameScreen.combineStats(lastRect, curRect);
            lastRect = curRect;
        }
        // Layers -100 to -61 feed dirtyRect. dead marks that dirtyRect already holds a rect, so
        // the first one is copied and later ones are unioned. resetSavedRoute zeroes it again.
        if (layer >= -100 && layer < -60) {
            if (!dead) {
                dirtyRect[0] = curRect[0];
                dirtyRect[1] = curRect[1];
                dirtyRect[2] = curRect[2];
                dirtyRect[3] = curRect[3];
                dead = true;
            }
            else {
                dirtyRect = GameScreen.combineStats(dirtyRect, curRect);
            }
        }
        // redraw every queued unit that overlaps this one, clipped to the overlap
        for (int i = 0; i < activeCount; i++) {
            Unit other = GameScreen.drawUnits[activeIndices[i]];
            int[] ref;
            // Only units with flag 64 that do not outrank this one are redrawn.
            if ((other.flags & 64) != 0) {
                if (!isHigherPriority(this, other)) {
                    other.updateBoxes(4);
                    GraphicsContext g = MathUtil.graphics;
                    ref = other.bounds;
                    int left = MathUtil.max(curRect[0], ref[0]);
                    int top = MathUtil.max(curRect[1], ref[1]);
                    int right = MathUtil.min(curRect[2], ref[2]);
                    int bottom = MathUtil.min(curRect[3], ref[3]);
                    left = GameScreen.toTileX(left);
                    top = GameScreen.toTileY(top);
                    right = GameScreen.toTileX(right);
                    bottom = GameScreen.toTileY(bottom);
                    int width = right - left;
                    int height = bottom - top;
                    boolean valid = false;
                    // The clip is set only for a positive overlap, so empty or inverted overlaps
                    // draw nothing.
                    if (width > 0 && height > 0) {
                        valid = true;
                        MathUtil.setClip(g, left, top, width, height);
                    }
                    if (valid) {
                        other.saveCell();
                        other.sprite.getTileSet().setLayer(other.frameIndex);
                        other.sprite.setOrigin(other.screenX, other.screenY);
                        other.sprite.render();
                        // Restores the full 320x240 clip so later drawing is not cut to the
                        // overlap.
                        MathUtil.setClip(MathUtil.graphics, 0, 0, 320, 240);
                    }
                }
            }
        }
    }


    /**
     * Indices with no case, such as 6, 10 or 13, return 0. The table rows are 6 wide, and column 2
     * is the base value.
     */
    static int calcSkillValue(int index) {
        int value = 0;
        boolean flag = MathUtil.randomInRange(0, 100) > 50;
        switch (index) {
            case 0:
            case 1:
            case 2:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.getTableRow() * 6 + 2];
                break;
            case 3:
                value = 0;
                break;
            case 4:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.getTableRow() * 6 + 2] * GameScreen.gameCore.multiplier;
                break;
            case 5:
                value = UiConfig.TIMING_PARAMS[GameScreen.gameCore.getTableRow() * 6 + 2] * GameScreen.gameCore.multiplier;
                break;
            case 7:
                value = 10;
                break;
            case 8:
                // Yields 40 or 80, with the double chosen by the random roll above 50.
                value = 40 * (flag ? 2 : 1);
                break;
            case 9:
                value = 15;
                break;
            case 11:
                value = 20;
                break;
            case 12:
                value = 50;
                break;
            case 14:
                value = 5;
                break;
            case 15:
                value = 0;
                break;
            case 16:
                value = 30;
                break;
            case 17:
                value = 50;
                break;
            case 18:
                value = 50;
                break;
            case 20:
                value = 15;
                break;
            case 21:
                value = 10;
                break;
            case 22:
            case 23:
                value = 25;
                break;
            case 25:
                value = 35;
                break;
            case 26:
                value = 30;
                break;
            case 27:
                value = 10;
                break;
            case 28:
                value = 20;
                break;
            case 29:
                value = 25;
                break;
            case 30:
                value = 10;
                break;
            case 32:
                value = 50;
                break;
            case 33:
                value = 5;
                break;
            case 34:
                value = 20;
                break;
        }
        return value;
    }

    private int rangeToTarget() {
        // The mask clears the top two bits, so the result lies from 0 to 2^30 - 1. Without a
        // target, the range is measured to gameCore.
        return rangeTo(target != null ? target : GameScreen.gameCore) & 0x3fffffff;
    }

    /**
     * Returns 1 for a hit, 2 for an item with attrs[0] 3, 4 for a type 108 item, or -1 for none.
     * The first matching item in menuItems order wins.
     */
    private int performAttack() {
        int result;
        if (consumeFlagBit()) {
            int dmg = calcSkillValue(4);
            applyHit(this, dmg, 15, 4);
            result = 1;
        } else {
            updateBoxes(0);
            for (int i = 0; i < GameScreen.itemTotal; i++) {
                Unit item = GameScreen.menuItems[i];
                if (item == null) {
                    continue;
                }
                switch (item.type) {
                    case 2:
                        if (item.state == 2) break;
                        if (item.attrs[0] == 7
                                || item.attrs[0] == 14
                                || item.attrs[0] == 15
                                || item.attrs[0] == 16
                                || item.attrs[0] == 17
                                || item.attrs[0] == 11
                                || item.attrs[0] == 21
                                || item.attrs[0] == 30
                                || item.attrs[0] == 22
                                || item.attrs[0] == 23
                                || item.attrs[0] == 24) break;
                        if (item.attrs[0] == 8) {
                            item.updateBoxes(4);
                            if (GameScreen.intersects(item.bounds, this.areaRect) && item.attrs[0] != 13) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 1, item.attrs[0]);
                                item.state = 2;
                                result = 1;
                                return result;
                            }
                        } else if (item.attrs[0] == 2) {
                            if (this.checkHitBy(item)) {
                                result = 1;
                                return result;
                            }
                        } else if (item.attrs[0] == 3) {
                            if (GameScreen.overlaps(item, this.areaRect) && this.type != 26) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 2, item.attrs[0]);
                                result = 2;
                                return result;
                            }
                        } else {
                            int[] hitRect = this.areaRect;
                            if (item.attrs[0] == 34 && partner != null && partner.type == 1 && this.partner.attrs[3] == 3) {
                                if (this.type == 31) {
                                    partner.updateBoxes(0);
                                    hitRect = partner.areaRect;
                                } else {
                                    partner.updateBoxes(4);
                                    hitRect = partner.bounds;
                                }
                            }
                            if (GameScreen.overlaps(item, hitRect)) {
                                // A type 34 item touching an unpartnered unit ends the scan with
                                // -1 and no hit.
                                if (item.attrs[0] == 34 && partner == null) {
                                    result = -1;
                                    return result;
                                }
                                item.attrs[15] = this.posX;
                                item.attrs[16] = this.posY + MathUtil.toFixed(this.heightOffset);
                                if (this.type == 30) {
                                    if (this.hasGuard()) {
                                        item.attrs[17] = 1;
                                    } else {
                                        item.attrs[17] = 2;
                                    }
                                } else if (this.type == 31) {
                                    item.attrs[17] = 2;
                                    // A kind-one type 31 unit reflects the item. Its attrs[3] is
                                    // halved and negated, for example 2000 becomes -1000. Setting
                                    // attrs[0] to -1 stops it matching any item rule.
                                    if (this.isKindOne()) {
                                        item.attrs[3] = -item.attrs[3] / 2;
                                        item.attrs[4] = -7168;
                                        item.attrs[0] = -1;
                                        this.attrs[4] = 1;
                                        result = 1;
                                        return result;
                                    }
                                }
                                applyHit(this, Unit.calcSkillValue(item.attrs[0]), 1, item.attrs[0]);
                                item.state = 2;
                                result = 1;
                                return result;
                            }
                        }
                        break;
                    case 108:
                        if (item.attrs[5] == 32) {
                            this.updateBoxes(1);
                            if (GameScreen.intersects(this.bounds2, item.areaRect)) {
                                applyHit(this, Unit.calcSkillValue(item.attrs[5]), item.attrs[5], item.attrs[5]);
                                result = 4;
                                return result;
                            }
                        }
                        break;
                    case 20:
                        if (item.isInteractable(this)) {
                            applyHit(this, 27, 5, 31);
                            result = 1;
                            return result;
                        }
                        break;
                    case 39:
                        // A hit here does not end the scan, so a later item can still hit and set
                        // the result.
                        if (item.state == 3 && item.isInRect(item.bounds3, this)) {
                            applyHit(this, 27, 5, 31);
                        }
                        break;
                    case 8:
                        if (item.touches(this)) {
                            applyHit(this, 27, 5, 31);
                            result = 1;
                            return result;
                        }
                        break;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Stops at the first null, so itemTable must be packed from index 0. For each entry, an hCost
     * of 0 or more names another item's id, and that item's fCost is pointed back at this entry's
     * id.
     */
    public static void restorePathIds() {
		for (int i = 0; i < Unit.itemTable.length; i++) {
			if (Unit.itemTable[i] == null) {
				break;
			}
			if (Unit.itemTable[i].hCost >= 0) {
				final PathNode path;
				if ((path = findItemById(Unit.itemTable[i].hCost)) != null) {
					path.fCost = Unit.itemTable[i].id;
				}
			}
		}
	}
	
	private void drawPath() {
        PathNode p;
        PathNode path;
        p = this.attachedItem;
        // Draws one red line per parent link in screen coordinates.
        while (p != null && p.parent != null) {
            path = p.parent;
            int x1 = GameScreen.toTileX(p.x);
            int y1 = GameScreen.toTileY(p.y);
            int x2 = GameScreen.toTileX(path.x);
            int y2 = GameScreen.toTileY(path.y);
            MathUtil.setColor(0xff0000);
            MathUtil.drawLine(x1, y1, x2, y2);
            p = path;
        }
    }
    
	private boolean isIdle() {
		return (this.flags & 0x10) != 0x0;
	}
	
	private void updateFlags() {
		if (this.type == 4 && GameScreen.levelIds[this.attrs[0]] == 26) {
			switch (this.sprite.getSequence()) {
                case 18: {
                    GameScreen.playSound(29);
                    this.setAnimation(19, 1);
                    this.clearTimer(false);
                    break;
                }
                case 50: {
                    markDead();
                    break;
                }
            }
		}
		if (!this.isActive()) {
			final Unit unit = this;
			// Clears bits 0x20 and 0x10 while inactive.
			unit.flags &= 0xFFFFFFDF;
			this.flags &= 0xFFFFFFEF;
			if (this.type == 101 || this.type == 25 || (this.type == 104 && this.attrs[2] == 11)) {
				this.flags |= 0x4;
			}
			switch (this.type) {
                case 25: {
                    this.flags |= 0x8;
                    break;
                }
                case 100: {
                    if (this.attrs[0] == 6) {
                        this.flags |= 0x4;
                        // The 9000 timer starts only when none is running, so repeated calls do
                        // not extend it.
                        if (Unit.globalTimer <= 0) {
                            Unit.globalTimer = 9000;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
		}
	}
	
	private int getProgress() {
		switch (this.type) {
            case 0: {
                return this.attrs[12];
            }
            case 1: {
                return this.attrs[1];
            }
            case 27:
            case 31: {
                return this.attrs[3];
            }
            case 30: {
                return this.attrs[4];
            }
            case 33:
            case 35:
            case 36: {
                return this.attrs[0];
            }
            default: {
                // Types without a progress attribute report a full 100.
                return 100;
            }
        }
	}
	
	private boolean hasLongPath() {
		int x = 0;
		PathNode parent = this.attachedItem;
		while (parent != null && parent.parent != null) {
			++x;
			parent = parent.parent;
		}
		// True at 20 or more parent links, which is 21 or more nodes.
		return x >= 20;
	}
	
	static void resetSavedRoute() {
		if (Unit.dead) {
			dirtyRect[0] = 0;
			dirtyRect[1] = 0;
			dirtyRect[2] = 0;
			dirtyRect[3] = 0;
			Unit.dead = false;
		}
	}
	
	/**
	 * Zeroes the queue contents. resetSortCount only drops the count and leaves stale indices in
	 * place.
	 */
	static void clearSortQueue() {
		for (int i = 0; i < activeIndices.length; ++i) {
			activeIndices[i] = 0;
		}
		activeCount = 0;
	}
	
	static void resetSortCount() {
		activeCount = 0;
	}
	
	/**
	 * Bubble sort over the first activeCount entries that moves higher-priority units later in the
	 * queue. swapped stays true only on a pass with no swaps, which ends the sort early.
	 */
	static void sortQueueByCost() {
		final short[] s = activeIndices;
		final int activeCount = Unit.activeCount;
		for (int i = 0; i < activeCount - 1; ++i) {
            boolean swapped = true;
            for (int j = 0; j < activeCount - 1 - i; ++j) {
                int a = s[j];
                int b = s[j + 1];
                Unit ua = GameScreen.drawUnits[a];
                Unit ub = GameScreen.drawUnits[b];
                if (Unit.isHigherPriority(ua, ub)) {
                    s[j] = (short)b;
                    s[j + 1] = (short)a;
                    swapped = false;
                }
            }
            if (swapped) {
                break;
            }
        }
	}
}
