/*
 * Implements a world actor's per-frame behaviour: waypoint path building, proximity and
 * interaction tests, distance queries, and drawing of health bars, icons and labels. Most
 * behaviour branches on `kind` and `state`, and each kind keeps its own values at different slots
 * of `params`. Several methods write into static arrays owned by `GameScreen` or into the shared
 * `scratchBuffer`, so their contents are only valid until the next such call. `hitTestRect`
 * rebuilds the `path` list from `clearPath()` each time, appending nodes through `appendEntity`.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor
{
	int[] aimPoint = new int[4];
	/**
	 * Rows of {x, y} candidate positions; `placeAtSpawn` marks a row used by setting its x to -1,
	 * so only rows with x >= 0 are still free.
	 */
	int[][] pathNodes;
	Sprite2 sprite;
	/**
	 * Head of the waypoint list built by `hitTestRect`; the head is the start point, and later
	 * nodes are the waypoints.
	 */
	public PathNode path;
	PathNode pathStart;
	Actor child;
	Sprite2 overlay;
	int pixelX;
	int pixelY;
	int kind;
	int state;
	int posX;
	int posY;
	int flags;
	/**
	 * Rectangle as {left, top, right, bottom}: `canStackOn` takes width as bounds[2] - bounds[0]
	 * and height as bounds[3] - bounds[1].
	 */
	int[] bounds = new int[4];
	int[] cellStates;
	int swayOffset;
	int layer;
	int[] params;
	int[] effectParams;

	/**
	 * Shared by every actor as the output buffer for `renderSprite`, so its contents belong to
	 * whichever icon was drawn last.
	 */
	static int[] scratchBuffer = new int[4];
	static boolean skipDebug;

	// Builds a chain of waypoints toward the target, stepping around obstacles
	// horizontally first and vertically when no horizontal detour is found.
	public boolean hitTestRect(int x, int y, int targetX, int targetY) {
		// The old list is discarded first, so `path.next` is non-null only if this call appended
		// at least one waypoint.
		clearPath();
		GameScreen.pathStep(x, y, targetX, targetY);
		this.path = new PathNode(x, y);
		PathNode last = this.path;

		boolean upOpen = true;
		boolean downOpen = true;
		boolean leftOpen = true;
		int dy = 0;
		int dx = 0;
		boolean rightOpen = true;

		while (leftOpen || rightOpen || upOpen || downOpen) {
			int dx2 = targetX - x;
			int dy2 = targetY - y;

			// Direction is snapped to a single step per axis: 10240 horizontally and 256
			// vertically, or 0 when the target is less than one step away. For example, dx2 =
			// -30000 gives dx = -10240.
			if (MathUtil.abs(dx2) < 10240) {
				dx = 0;
			} else if (dx2 < 0) {
				dx = -10240;
			} else if (dx2 > 0) {
				dx = 10240;
			}

			if (MathUtil.abs(dy2) < 256) {
				dy = 0;
			} else if (dy2 < 0) {
				dy = -256;
			} else if (dy2 > 0) {
				dy = 256;
			}

			// Both axes are within one step of the target; success means at least one waypoint was
			// appended after the head.
			if (dx == 0 && dy == 0) {
				return this.path.next != null;
			}

			boolean moved = false;
			// Walks straight while `isBlockedAt` accepts the next point, and stops early once the
			// walked axis is within one step of the target, so the outer loop can recompute the
			// direction.
			while (isBlockedAt(x + dx, y + dy)) {
				x += dx;
				y += dy;
				GameScreen.pathStep(x, y, targetX, targetY);
				dx2 = targetX - x;
				dy2 = targetY - y;
				moved = true;
				if (dx != 0 && MathUtil.abs(dx2) < 10240) {
					break;
				}
				if (dy != 0 && MathUtil.abs(dy2) < 256) {
					break;
				}
			}

			if (moved) {
				appendEntity(last, x, y);
				if (isInRange()) {
					return true;
				}
				// The direct walk ended near the target on its own axis, so direction is
				// recomputed instead of looking for a detour.
				if (dx != 0 && MathUtil.abs(dx2) < 10240) {
					continue;
				}
				if (dy != 0 && MathUtil.abs(dy2) < 256) {
					continue;
				}
			}

			boolean sideFound = false;
			// Columns on both sides are scanned only when `isBlockedAt(x, y + dy)` is false;
			// otherwise both side flags start cleared and the scan is skipped.
			rightOpen = !isBlockedAt(x, y + dy);
			boolean preferLeft = rightOpen && dx <= 0;
			int i = 0;
			leftOpen = rightOpen;
			int rightScan = 0;
			int leftScan = 0;

			// Column i lies 10240 * i to each side. A side closes when its column at y fails
			// `isBlockedAt`. When a column at y + dy passes, the preferred side is taken at once;
			// the other side records i and is taken only once i reaches 8.
			while (leftOpen || rightOpen) {
				i++;
				if (leftOpen && leftScan == 0) {
					if (!isBlockedAt(x - 10240 * i, y)) {
						leftOpen = false;
					}
					if (leftOpen && isBlockedAt(x - 10240 * i, y + dy)) {
						if (preferLeft) {
							rightOpen = false;
							sideFound = true;
							break;
						}
						leftScan = i;
					}
				} else if (i >= 8 && leftScan != 0) {
					rightOpen = false;
					sideFound = true;
					break;
				}

				if (rightOpen && rightScan == 0) {
					if (!isBlockedAt(10240 * i + x, y)) {
						rightOpen = false;
					}
					if (rightOpen && isBlockedAt(10240 * i + x, y + dy)) {
						if (!preferLeft) {
							sideFound = true;
							leftOpen = false;
							break;
						}
						rightScan = i;
					}
				} else if (i >= 8 && rightScan != 0) {
					sideFound = true;
					leftOpen = false;
					break;
				}

				if (!leftOpen && !rightOpen) {
					break;
				}

				if (leftOpen && !rightOpen) {
					GameScreen.pathStep(x - 10240 * i, y + dy, targetX, targetY);
				} else if (!leftOpen && rightOpen) {
					GameScreen.pathStep(10240 * i + x, y + dy, targetX, targetY);
				}
			}

			// No horizontal detour was found, so rows 256 * j above and below are scanned at x +
			// dx, using the same rule: the preferred side wins immediately, and the other side
			// wins at j >= 8.
			if (!sideFound) {
				boolean found = false;
				boolean preferUp = dy <= 0;
				int upScan = 0;
				upOpen = true;
				downOpen = true;
				int j = 0;
				int downScan = 0;

				while (upOpen || downOpen) {
					j++;
					if (upOpen && upScan == 0) {
						if (!isBlockedAt(x, y - 256 * j)) {
							upOpen = false;
						}
						if (upOpen && isBlockedAt(x + dx, y - 256 * j)) {
							if (preferUp) {
								found = true;
								downOpen = false;
								break;
							}
							upScan = j;
						}
					} else if (j >= 8 && upScan != 0) {
						found = true;
						downOpen = false;
						break;
					}

					if (downOpen && downScan == 0) {
						if (!isBlockedAt(x, 256 * j + y)) {
							downOpen = false;
						}
						if (downOpen && isBlockedAt(x + dx, 256 * j + y)) {
							if (!preferUp) {
								found = true;
								upOpen = false;
								break;
							}
							downScan = j;
						}
					} else if (j >= 8 && downScan != 0) {
						found = true;
						upOpen = false;
						break;
					}

					if (upOpen && !downOpen) {
						GameScreen.pathStep(x + dx, y - 256 * j, targetX, targetY);
					} else if (!upOpen && downOpen) {
						GameScreen.pathStep(x + dx, 256 * j + y, targetX, targetY);
					}
				}

				if (found) {
					boolean sawMove = false;
					if (upOpen) {
						// A zero scan means the preferred side broke out at row j. For upScan = 3,
						// y drops by 512 (waypoint), then moves diagonally to y - 768 and x + dx
						// (waypoint).
						if (upScan == 0) {
							upScan = j;
						}
						while (upScan > 1) {
							y -= 256;
							upScan--;
							sawMove = true;
						}
						if (sawMove) {
							appendEntity(last, x, y);
						}
						x += dx;
						y -= 256;
						appendEntity(last, x, y);
						if (isInRange()) {
							return true;
						}
					} else if (downOpen) {
						if (downScan == 0) {
							downScan = j;
						}
						while (downScan > 1) {
							y += 256;
							downScan--;
							sawMove = true;
						}
						if (sawMove) {
							appendEntity(last, x, y);
						}
						x += dx;
						y += 256;
						appendEntity(last, x, y);
						if (isInRange()) {
							return true;
						}
					}
				}
			} else {
				boolean sawMove = false;
				if (leftOpen) {
					// For leftScan = 3, x moves 20480 left (waypoint), then one more step left
					// together with dy, for a total of 30720.
					if (leftScan == 0) {
						leftScan = i;
					}
					while (leftScan > 1) {
						x -= 10240;
						leftScan--;
						sawMove = true;
					}
					if (sawMove) {
						appendEntity(last, x, y);
					}
					x -= 10240;
					y += dy;
					appendEntity(last, x, y);
					if (isInRange()) {
						return true;
					}
				} else if (rightOpen) {
					if (rightScan == 0) {
						rightScan = i;
					}
					while (rightScan > 1) {
						x += 10240;
						rightScan--;
						sawMove = true;
					}
					if (sawMove) {
						appendEntity(last, x, y);
					}
					x += 10240;
					y += dy;
					appendEntity(last, x, y);
					if (isInRange()) {
						return true;
					}
				}
			}
		}

		// The loop ends only after all four direction flags are cleared; that outcome still
		// reports true.
		return true;
	}

	public Actor spawnAt(int x, int y, int type, int unk) {
		// Converted coordinates are narrowed to short, so values outside the short range wrap
		// before being stored in the table record.
		short spawnX = (short) MathUtil.toFixed(x);
		short spawnY = (short) MathUtil.toFixed(y);
		return createFromTable(4, new short[] { 4, -1, spawnX, spawnY, (short) type, (short) unk, 0, 20, -1 });
	}

	/**
	 * Stores 1 or 0 in the slot each kind uses for its active flag: slot 16 for kind 0, slot 6 for
	 * kind 30, and slot 5 for kinds 22, 27 and 31. Other kinds are left unchanged.
	 */
	public void setActive(boolean active) {
		int value = active ? 1 : 0;
		switch (kind) {
		case 0:
			params[16] = value;
			break;
		case 22:
			params[5] = value;
			break;
		case 27:
			params[5] = value;
			break;
		case 30:
			params[6] = value;
			break;
		case 31:
			params[5] = value;
			break;
		default:
			break;
		}
	}

	boolean canStackOn(Actor other) {
		int atx = other.posX;
		int aty = other.posY;

		// An `other` at (0, 0) is treated as having no position and never matches.
		if (atx == 0 && aty == 0) {
			return false;
		}

		// The four corners of `bounds` overwrite the static `GameScreen.counters` and `cornerY`
		// arrays.
		int[] px = GameScreen.counters;
		int[] py = GameScreen.cornerY;
		px[0] = bounds[0];
		px[1] = bounds[0];
		px[2] = bounds[2];
		px[3] = bounds[2];
		py[0] = bounds[1];
		py[1] = bounds[3];
		py[2] = bounds[1];
		py[3] = bounds[3];

		// The origin is pulled back from `other` by 7680 along the player's angle; the >> 8 scales
		// the fixed-point cosine and sine.
		int offX = MathUtil.cosFixed(GameScreen.player.angle) * 7680 >> 8;
		int offY = MathUtil.sinFixed(GameScreen.player.angle) * 7680 >> 8;

		for (int i = 0; i < 4; i++) {
			int ang = GameScreen.player.angle;
			int dx = px[i] - (atx - offX);
			int dy = py[i] - (aty - offY);
			int dir = MathUtil.approxHypot(dx, dy);

			// A window of `ButtonMetrics.buttonMargin` is centred on the value from `approxHypot`.
			// If the window passes `Positions.offset360`, the player angle is shifted up by that
			// amount so that a wrapped angle still compares.
			int lo = dir - ButtonMetrics.buttonMargin / 2;
			int hi = dir + ButtonMetrics.buttonMargin / 2;

			if (hi > Positions.offset360) {
				ang += Positions.offset360;
			}

			if (ang >= lo && ang <= hi) {
				// A corner matches when it lies between 0 and 204800 beyond the 7680 offset. It
				// then triggers `interact`, priced from `other.params[0]`.
				int dist = GameScreen.approxHypot(dx, dy) - 7680;
				if (dist >= 0 && dist <= 204800) {
					interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
					return true;
				}
			}
		}

		int w = bounds[2] - bounds[0];
		int h = bounds[3] - bounds[1];
		// Fallback test: points at both edges of the angle window, 7680 out from `other`, are
		// tested against the `bounds` rectangle.
		int rangeMin = GameScreen.player.angle - ButtonMetrics.buttonMargin / 2;
		int rangeMax = GameScreen.player.angle + ButtonMetrics.buttonMargin / 2;
		px[0] = MathUtil.cosFixed(rangeMin) * 7680 + atx;
		py[0] = MathUtil.sinFixed(rangeMin) * 7680 + aty;
		px[1] = MathUtil.cosFixed(rangeMax) * 7680 + atx;
		py[1] = MathUtil.sinFixed(rangeMax) * 7680 + aty;

		if (GameScreen.overlapsRect(atx, aty, px[0], px[0], bounds[0], bounds[1], w, h)
				|| GameScreen.overlapsRect(atx, aty, px[1], px[1], bounds[0], bounds[1], w, h)) {
			interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
			return true;
		}

		return false;
	}

	public int distanceTo(Actor other) {
		// Refreshes this actor's aim data and the other actor's bounds before either is tested.
		updateBounds(2);
		other.updateBounds(0);

		boolean selfBlocked = GameScreen.isAimBlocked(aimPoint);
		boolean otherBlocked = GameScreen.isAimBlocked(other.bounds);
		int flags = 0;
		// Bit 31 marks this actor's aim as blocked and bit 30 marks the other's. A set bit 31
		// makes the result negative, and distances of 2^30 or more would overlap the flag bits.
		if (selfBlocked) {
			flags |= 0x80000000;
		}
		if (otherBlocked) {
			flags |= 0x40000000;
		}

		int ax;
		int ay;
		int bx;
		int by;
		// When either side is blocked, raw positions are used; otherwise the aim point and the
		// other actor's centre are used.
		if (selfBlocked || otherBlocked) {
			ax = posX;
			ay = posY;
			bx = other.posX;
			by = other.posY;
		} else {
			ax = aimPoint[0];
			ay = aimPoint[1];
			bx = other.getCenterX();
			by = other.getCenterY();
		}

		return MathUtil.approxHypot(bx - ax, by - ay) | flags;
	}

	void updateCellState(int index, int x, int y) {
		// Bit 0 is the parity of the 20-unit column and bit 1 the parity of the row. For example,
		// x = 45 and y = 25 give 0 + 1 * 2 = 2. State 16 drops to 2 on odd rows, and state 17
		// drops to 2 on even rows.
		int code = (x / 20 % 2) + (y / 20 % 2) * 2;
		if (cellStates[index] == 16 && (code == 2 || code == 3)) {
			cellStates[index] = 2;
		} else if (cellStates[index] == 17 && (code == 0 || code == 1)) {
			cellStates[index] = 2;
		}
	}

	public void snapToGrid(boolean useBounds) {
		if (useBounds) {
			updateBounds(1);
		}
		// Positions are in 1/256 units, so posX = 25600 gives pixel 100 and tile 2 at 40 pixels
		// per tile.
		computeTileIds((posX >> 8) / 40, (posY >> 8) / 40, 0, 0);
	}

	public void clearTarget(boolean playSound) {
		// `params[2]` is reset to -1 only when `triggerLinked` reports success; otherwise the
		// target link is kept.
		if (triggerLinked(params[2], playSound)) {
			params[2] = -1;
		}
	}

	public void spawnMissile(int kind, int x, int y) {
		GameScreen.startScroll(42);
		Actor missile = GameScreen.spawnActor(posX, posY, 3, kind);

		if (kind == 36) {
			missile.layer = 10;
		} else {
			missile.layer = layer;
		}

		int startX = aimPoint[0];
		int startY = aimPoint[1];
		// Because + binds tighter than >>, this is the average of the two x values. `peakY` takes
		// the higher point, meaning the smaller y.
		int midX = startX + x >> 1;
		int peakY = startY <= y ? startY : y;

		if (kind != 59 && kind != 43 && kind != 61) {
			missile.params[2] = 0;
			missile.params[4] = startX;
			missile.params[5] = startY;
			missile.params[6] = midX;
			// The control point rises 12800 above the higher endpoint. For example, startY = 5000
			// and y = 8000 give a control y of -7800.
			missile.params[7] = peakY - 12800;
			missile.params[8] = x;
			missile.params[9] = y;
		} else {
			// These kinds store tile coordinates instead of world ones, and are layered at 19 or
			// 21 depending on whether they are below or above the player.
			if (posY > GameScreen.player.posY) {
				missile.layer = 19;
			} else {
				missile.layer = 21;
			}
			missile.params[2] = 0;
			missile.params[4] = GameScreen.toTileX(startX);
			missile.params[5] = GameScreen.toTileY(startY);
			missile.params[6] = GameScreen.toTileX(midX);
			missile.params[7] = GameScreen.toTileY(peakY - 12800);
			missile.params[8] = GameScreen.toTileX(x);
			missile.params[9] = GameScreen.toTileY(y);
		}
	}

	public void drawHealthBar(Graphics g) {
		// Only the actor the player is currently carrying shows a bar.
		if (GameScreen.player.carrier != this) {
			return;
		}

		if ((kind == 31 && state == 16) || (kind == 30 && state == 23)
				|| (kind == 27 && state == 19)) {
			return;
		}

		int x = pixelX - 20;
		int y = pixelY;
		int w;
		int max;
		int value;

		switch (kind) {
		case 22:
			w = 40;
			max = 0;
			value = 0;
			break;
		case 26:
			y = swayOffset - 40 + y;
			value = params[1];
			max = params[2];
			// Integer division makes the 25-wide bar start 12 pixels left of centre.
			x = pixelX - 25 / 2;
			w = 25;
			break;
		case 27:
			if (isCarryState()) {
				return;
			}
			y += swayOffset - 140;
			value = params[1];
			max = params[2];
			w = 40;
			break;
		case 30:
			if (isDoorState() || isBlocked()) {
				return;
			}
			y += swayOffset - 140;
			value = params[1];
			max = params[2];
			w = 40;
			break;
		case 31:
			if (isInSpecialState()) {
				return;
			}
			y = isCarrying() ? y + (swayOffset - 30) : y + (swayOffset - 160);
			value = params[1];
			max = params[2];
			w = 40;
			break;
		default:
			w = 40;
			max = 0;
			value = 0;
			break;
		}

		g.setColor(0);
		MathUtil.drawBarFrame(g, x, y + 1, w, 6);

		// The bar is drawn red when the value is at or below a third of the maximum, and green
		// otherwise; for example, max 90 and value 30 is red.
		g.setColor(value <= max / 3 ? 16711680 : 65280);

		// For example, w = 40, value = 30 and max = 90 give 39 * 30 / 90 = 13. A zero result is
		// raised to 1, so an empty bar still shows a sliver.
		int barW = (w - 1) * value / max;
		if (barW == 0) {
			barW = 1;
		}

		MathUtil.fillBar(g, x + 1, y + 1, barW, 5);
	}

	public void spawnMarker(boolean earlySpawn) {
		// Creates a marker with three points for an arc: a start at the mid of `bounds`, a control
		// point midway between this actor and the player, and an end at the player.
		int visualIdx = GameScreen.randomRange(0, 2);
		Actor marker = createUnit(posX, posY, visualIdx);
		marker.state = 2;
		marker.layer = 100;

		marker.params[3] = earlySpawn ? 1 : 0;

		if (earlySpawn) {
			marker.params[4] = GameScreen.toTileX(getMidX(0));
			marker.params[5] = GameScreen.toTileY(getMidY(0));
			marker.params[8] = GameScreen.toTileX((posX + GameScreen.player.posX) / 2);
			// The 70 is subtracted after conversion, so it is in the converted units of either
			// branch.
			marker.params[9] = GameScreen.toTileY(posY < GameScreen.player.posY ? posY
					: GameScreen.player.posY) - 70;
			marker.params[6] = GameScreen.toTileX(GameScreen.player.posX);
			marker.params[7] = GameScreen.toTileY(GameScreen.player.posY);
		} else {
			marker.params[4] = MathUtil.toFixed(getMidX(0));
			marker.params[5] = MathUtil.toFixed(getMidY(0));
			marker.params[8] = MathUtil.toFixed((posX + GameScreen.player.posX) / 2);
			marker.params[9] = MathUtil.toFixed(posY < GameScreen.player.posY ? posY
					: GameScreen.player.posY) - 70;
			marker.params[6] = MathUtil.toFixed(GameScreen.player.posX);
			marker.params[7] = MathUtil.toFixed(GameScreen.player.posY);
		}
	}

	boolean onSameSide(Actor other) {
		if (other == null) {
			return false;
		}

		final int FACING_RIGHT = 1;
		// Bit 0 of `flags` is read as the facing bit. `otherRight` is true when this actor is
		// strictly to the right of `other`, so an equal x counts as not-right.
		boolean facingRight = (flags & FACING_RIGHT) != 0;
		boolean otherRight = posX - other.posX > 0;

		return (facingRight && otherRight) || (!facingRight && !otherRight);
	}

	public void drawLabel(Graphics g) {
		// Only actors with flag 0x2000 drive the overlay. It is placed at the mid of `bounds` in
		// tile coordinates.
		if ((flags & 0x2000) != 0) {
			int tileX = GameScreen.toTileX(getMidX(0));
			int tileY = GameScreen.toTileY(getMidY(0));

			// When frame 4 of the overlay has finished, it switches to animation state 5 and
			// starts scroll 23.
			if (overlay.getFrame() == 4 && overlay.isFinished()) {
				overlay.setAnimState(5);
				GameScreen.startScroll(23);
			}

			overlay.setPos(tileX, tileY);
			overlay.update();
		}
	}

	void followUnit(Actor unit) {
		moveTo(unit.posX, unit.posY);
	}

	void initEffect(boolean spawnSurroundings) {
		if (!isMotionDone()) {
			return;
		}

		// The array is reallocated only when it is missing or shorter than 7 entries. A longer
		// array is reused, and entries past index 6 are left untouched.
		if (effectParams == null || (effectParams != null && effectParams.length < 7)) {
			effectParams = null;
			effectParams = new int[7];
		}

		effectParams[0] = 0;
		effectParams[1] = 1;
		effectParams[2] = 100;
		effectParams[3] = 100;
		effectParams[4] = 10;
		effectParams[5] = 160;
		effectParams[6] = 10;

		// Spawns a surrounding unit unless `GameScreen.isMapFlagD()` is set; the delayed action
		// and the sound run in either case.
		if (spawnSurroundings && !GameScreen.isMapFlagD()) {
			spawnUnit(1, 12, 0, posX, posY, 0, 0);
		}

		GameScreen.queueDelayedAction(5, 5, 10);
		GameScreen.playSoundIfEnabled(300);
	}

	public void drawIcon(Graphics g) {
		// Kinds that do not assign a frame, such as 26, keep frame 3.
		int frameIdx = 3;
		if (!canAct() || GameScreen.actorPool[11] == null) {
			return;
		}

		// The sprite is created on the first draw and reused on later draws.
		if (sprite == null) {
			sprite = new Sprite2(GameScreen.actorPool[11], pixelX, pixelY);
		}

		int centerX = pixelX;
		int centerY = pixelY;

		// Kind 31 outside its special state centres the icon on the x-mid of `bounds` instead of
		// `pixelX`.
		if (kind == 31 && !isInSpecialState()) {
			updateBounds(1);
			centerX = GameScreen.toTileX(getMidX(1));
		}

		int anim;
		switch (kind) {
		case 0:
			anim = params[12];
			if (state == 77 || state == 78) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			break;
		case 1:
			anim = params[1];
			frameIdx = 2;
			break;
		case 4: {
			anim = 100;
			// The frame is chosen from the key code at `params[0]`; key codes outside the listed
			// ones hide the icon.
			int code = GameScreen.keyCodes[params[0]];
			if (code == 15 || code == 20 || code == 35) {
				frameIdx = 0;
			} else if (code == 36 || code == 37) {
				frameIdx = 1;
			} else {
				frameIdx = -1;
			}
			break;
		}
		case 22:
			anim = params[4];
			frameIdx = 0;
			break;
		case 26:
			anim = params[3];
			break;
		case 27:
			anim = params[3];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			break;
		case 30:
			anim = params[4];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			if (isKind5()) {
				Sprite effects = GameScreen.actorPool[32];
				if (effects != null && (state == 30 || state == 31)) {
					effects.drawFrame(g, 4, 0, centerX, centerY, 0);
				}
			}
			break;
		case 31:
			anim = params[3];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			if (isTypeSix()) {
				Sprite effects = GameScreen.actorPool[32];
				if (effects != null) {
					if (state == 21) {
						effects.drawFrame(g, 2, 0, centerX, centerY, flags & 7);
					} else if (state == 22) {
						effects.drawFrame(g, 3, 0, centerX, centerY, 0);
					} else if (state == 23) {
						effects.drawFrame(g, 4, 0, centerX, centerY, 0);
					}
				}
			}
			break;
		case 33:
			anim = params[0];
			// For kinds 33 and 35, values below 100 mean nothing is drawn.
			if (anim < 100) {
				return;
			}
			frameIdx = 1;
			break;
		case 35:
			anim = params[0];
			if (anim < 100) {
				return;
			}
			frameIdx = 2;
			break;
		default:
			frameIdx = -1;
			anim = 0;
			break;
		}

		if (frameIdx < 0)
			return;

		// An anim of 100 marks "keep the current animation". The animation is reset to -1 after
		// the update so it does not carry into the next draw.
		if (anim > 0 && anim != 100) {
			sprite.setAnim(anim);
		}

		sprite.setFrame(frameIdx, -1);
		sprite.setPos(centerX, centerY);
		sprite.update();
		sprite.setAnim(-1);
		renderSprite(sprite, frameIdx, 0, 4, scratchBuffer, 0);
		skipDebug = true;
	}

	boolean setTargetPos(int index, int x, int y) {
		if (index < 0) {
			return false;
		}

		// Without a child, a new one is spawned through `trySpawn`; otherwise the existing child
		// is reused and only replayed and repositioned.
		if (child == null) {
			return trySpawn(index, 0, 0, x, y);
		}

		if (child != null) {
			child.playAnimation(index, -1);
			child.posX = x;
			child.posY = y;
			return true;
		}

		return false;
	}

	void placeAtSpawn(Actor other) {
		// Proceeds only while `other` is not paused and is still at its home point in `params[3]`
		// and `params[4]`; it counts as home unless both coordinates differ.
		if (pathStart == null || pathNodes == null || other.isPaused()
				|| (other.posX != other.params[3] && other.posY != other.params[4])) {
			return;
		}

		boolean found = false;
		// A free row must exist first, otherwise the random retry loop below would never end.
		for (int i = 0; i < pathNodes.length; i++) {
			if (pathNodes[i][0] >= 0) {
				found = true;
				break;
			}
		}

		if (!found) {
			return;
		}

		int idx = MathUtil.randomInt(0, pathNodes.length);
		while (pathNodes[idx][0] < 0) {
			idx = MathUtil.randomInt(0, pathNodes.length);
		}

		other.posX = pathNodes[idx][0];
		other.posY = pathNodes[idx][1];
		// The row is consumed, so no other actor is placed on it again, and `other` then heads
		// toward the player.
		pathNodes[idx][0] = -1;
		other.moveTo(GameScreen.player.posX, GameScreen.player.posY);
	}
}
