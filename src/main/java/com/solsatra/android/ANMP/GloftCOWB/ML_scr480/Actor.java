package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
	public static int raceTime;
	static int frameCounter = 0;

	Actor carrier;
	Actor carried;
	Sprite overlaySprite;
	int layer;
	int flags2;

	int state;
	int groupId;
	int kind;

	int posX;
	int posY;
	int velX;
	int velY;
	int animTick;

	int screenX;
	int screenY;

	int[] params;
	/**
	 * Bounding box: [left, top, right, bottom].
	 */
	int[] bbox = new int[4];
	int[] areaBox = new int[4];
	int[] bounds = new int[4];

	/** State 0 follows an optional target actor (params[1]). While the position is
	 * outside the camera box it picks an animation from the direction and distance
	 * to the screen centre and moves the screen position onto the camera edge.
	 * State 1 removes the actor; state 2 waits until the target leaves the camera
	 * box again. */
	private void updateMovement() {
		switch (this.state) {
		case 0: {
			if (this.params[1] > 0) {
				// The looked-up target is cached in the shared GameScene.sprS, so all actors in
				// this state reuse the first lookup.
				if (GameScene.sprS == null) {
					GameScene.sprS = GameScene.findActor(this.params[1]);
				}
				// A missing target removes the actor on the next update through state 1.
				if (GameScene.sprS == null) {
					this.state = 1;
					break;
				}
				this.posX = GameScene.sprS.posX;
				this.posY = GameScene.sprS.posY;
				if (GameScene.containsBox(this.posX, this.posY, GameScene.cameraBoundsMin)) {
					this.state = 2;
					break;
				}
			} else if (GameScene.containsBox(this.posX, this.posY, GameScene.cameraBoundsMin)) {
				this.state = 1;
				break;
			}
			// Camera origin plus 240,160 (half of a 480x160*2 view), shifted by 8 to the same
			// fixed-point scale as posX/posY; this is the screen centre in world units.
			int int2 = GameScene.cameraX2 + 240 << 8;
			int int3 = GameScene.cameraY2 + 160 << 8;
			// Adding angle23 before dividing by angle45 rounds the angle to the nearest of the
			// eight 45-degree sectors instead of truncating it.
			int int4 = (MathUtil.angleOf(this.posX - int2, this.posY - int3) + AngleConstants.angle23) / AngleConstants.angle45;
			int int5 = GameScene.distanceTiles(int2, int3, this.posX, this.posY);
			// Distance bands of 480: under 480 gives band 2, 480 to 1439 gives band 1, and 1440 or
			// more gives band 0, so nearer targets use the higher animation block.
			int int6 = int5 / 480;
			if (int6 > 2) {
				int6 = 0;
			} else if (int6 >= 1 && int6 <= 2) {
				int6 = 1;
			} else {
				int6 = 2;
			}

			// Animation ids start at 52 with nine per band; the modulo keeps a sector count that
			// rounds up to 8 inside its band, e.g. sector 3 in band 1 gives 3 + 52 + 9 = 64.
			this.params[2] = int4 % 9 + 52 + int6 * 9;
			// The inner box is the camera box shrunk by 7680 (30 << 8) on every side, so the
			// marker is drawn 30 units in from the camera edge.
			int int7 = GameScene.cameraBoundsMin[0] + 7680;
			int int8 = GameScene.cameraBoundsMin[1] + 7680;
			int int9 = GameScene.cameraBoundsMin[2] - GameScene.cameraBoundsMin[0] - 15360;
			int int10 = GameScene.cameraBoundsMin[3] - GameScene.cameraBoundsMin[1] - 15360;
			int int11 = MathUtil.rayBlocked(int2, int3, this.posX, this.posY, int7, int8, int9, int10);
			// When the ray from the centre to the actor crosses the inner box, the centre is
			// replaced by the crossing point nearest the actor along each axis, taken from
			// MathUtil.limits.
			if (int11 != 0) {
				if (int2 > this.posX) {
					if (MathUtil.limits[0][0] < int2) {
						int2 = MathUtil.limits[0][0];
					} else if (MathUtil.limits[1][0] < int2) {
						int2 = MathUtil.limits[1][0];
					} else {
						int2 = 0;
					}
				} else if (int2 < this.posX) {
					if (MathUtil.limits[0][0] > int2) {
						int2 = MathUtil.limits[0][0];
					} else if (MathUtil.limits[1][0] > int2) {
						int2 = MathUtil.limits[1][0];
					} else {
						int2 = 0;
					}
				}
				if (int3 > this.posY) {
					if (MathUtil.limits[0][1] < int3) {
						int3 = MathUtil.limits[0][1];
					} else if (MathUtil.limits[1][1] < int3) {
						int3 = MathUtil.limits[1][1];
					} else {
						int3 = 0;
					}
				} else if (int3 < this.posY) {
					if (MathUtil.limits[0][1] > int3) {
						int3 = MathUtil.limits[0][1];
					} else if (MathUtil.limits[1][1] > int3) {
						int3 = MathUtil.limits[1][1];
					} else {
						int3 = 0;
					}
				}
			} else {
				int3 = 0;
				int2 = 0;
			}
			this.screenX = GameScene.pixelToTileX(int2);
			this.screenY = GameScene.pixelToTileY(int3);

			// The animation id computed above is reapplied every frame so the marker follows
			// direction and distance changes.
			this.setAnimation(this.params[2], -1);
			break;
		}
		case 1:
			this.kill();
			break;
		case 2:
			if (this.params[1] > 0) {
				if (GameScene.sprS == null) {
					GameScene.sprS = GameScene.findActor(this.params[1]);
				}
				if (GameScene.sprS == null) {
					this.state = 1;
					break;
				}
				this.posX = GameScene.sprS.posX;
				this.posY = GameScene.sprS.posY;
				if (!GameScene.containsBox(this.posX, this.posY, GameScene.cameraBoundsMin)) {
					this.state = 0;
				}
			}
			break;
		default:
			break;
		}

	}

	/** Returns true if at least one active actor of kind 33 exists and every such
	 * actor has a screen X below -60 and does not touch at 4. */
	public static boolean isAnyFallingActive() {
		boolean found = false;
		for (int i = 0; i < GameScene.effectCount; i++) {
			Actor entity = GameScene.bulletPool[i];
			// Only active actors of kind 33 count; any one still at or right of -60 or touching at
			// 4 makes the whole check fail.
			if (entity.kind == 33 && entity.isActive()) {
				if (entity.screenX >= -60 || entity.touchesAt(4)) {
					return false;
				}
				found = true;
			}
		}
		// False when no matching actor exists at all.
		return found;
	}

	/** Runs the behaviour selected by the action type of params[0]. */
	private void dispatchAction() {
		// The action type comes from the flagIdsB table indexed by params[0], not from params[0]
		// itself.
		switch (GameScene.flagIdsB[this.params[0]]) {
		case 3:
			this.updateState();
			return;
		case 22:
			this.onLeaveArea();
			return;
		case 24:
			if (this.getState() == 36) {
				this.loadBoxes(0);
				GameScene.player.loadBoxes(0);

				if (!GameScene.isEmptyRect(this.bounds) && GameScene.rectsIntersect(this.bounds, GameScene.player.bounds)) {
					this.placeSpriteFrame(GameScene.player, lookupCost(29), 1, 0, 0, 29);
				}
			}
			// Only the type 24 and type 34 cases fall through to the animation event update; every
			// other type returns first.
			break;
		case 34:
			break;
		case 38:
			this.onEnterArea();
			return;
		case 39:
			this.onCollectItem();
			return;
		case 41:
			this.onHitTarget();
			return;
		default:
			return;
		}
		this.updateAnimEvent();
	}

	/** Places this actor at a random horizontal offset from the camera, wrapping
	 * params[3] minus the random offset into the range. */
	private void randomizeSpawnX() {
		int range = Sprite.randomRange(4);
		// range must be non-zero, or the modulo throws ArithmeticException.
		int offset = Sprite.randomValue(4) % range;
		int cameraX = GameScene.cameraX2;
		// Adding range before the modulo keeps the result non-negative when params[3] minus offset
		// is negative (Java % keeps the sign); e.g. params[3] = 2, offset 5, range 8 gives 5.
		this.posX = (this.params[3] - offset + range) % range + cameraX << 8;
	}

	/** Decrement the race timer, clamped at zero. */
	public static void decayShakeTimer() {
		// Clamped at zero so the timer never goes negative.
		raceTime -= MathUtil.decayRate;
		if (raceTime < 0) {
			raceTime = 0;
		}
	}

	/** Trigger area logic, selected by params[2]. */
	private void updateTrigger() {
		switch (this.params[2]) {
		case 0:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				GameScene.player.setState(79);
				PlayerCharacter.configureSpawn(this.params[8], this.params[9], this.params[14]);
				this.kill();
			}
			break;
		case 2:
			// The player attaches only when not already carried by something and inside either
			// bounds or areaBox.
			if (GameScene.player.carrier != null || !GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.bounds) && !GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.areaBox)) {
				// The player detaches only from this actor and only after leaving bbox.
				if (GameScene.player.carrier == this && !GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.bbox)) {
					GameScene.player.carrier = null;
					GameScene.player.layer = 20;
				}
			} else {
				GameScene.player.carrier = this;
				int int2 = this.bbox[2] - this.bbox[0];
				int int4 = this.bbox[3] - this.bbox[1];
				// params[3] selects the slope direction: 0 rises left to right over bbox, 1 uses
				// the negated height so it falls.
				if (this.params[3] == 0) {
					this.params[4] = MathUtil.angleOf(int2, int4);
				} else {
					int4 = this.bbox[1] - this.bbox[3];
					this.params[4] = MathUtil.angleOf(int2, int4);
				}

				int int6 = MathUtil.magnitude(int2 >> 8);
				int int7 = MathUtil.magnitude(int4 >> 8);
				if (this.params[3] == 1) {
					// The player's Y is linearly interpolated along the slope from its X offset
					// into bbox; int6 must be non-zero or this divides by zero.
					GameScene.player.posY = this.bbox[3] - int7 * (GameScene.player.posX - this.bbox[0]) / int6;
				} else {
					GameScene.player.posY = this.bbox[1] + int7 * (GameScene.player.posX - this.bbox[0]) / int6;
				}

				// A layer value of 20 means leave the player's layer unchanged.
				if (this.params[13] != 20) {
					GameScene.player.layer = this.params[13];
				}
			}
			break;
		case 3:
			if (GameScene.rectsIntersect(GameScene.player.bbox, this.bbox) && GameScene.player.carrier != null) {
				GameScene.counterU = this.params[5];
				GameScene.counterV = this.params[6];
				GameScene.player.carrier.velX = this.params[5] << 8;
				GameScene.player.carrier.velY = this.params[6] << 8;
			}
			break;
		case 4:
			// The countdown in params[8] only runs while it differs from params[7]; reaching zero
			// opens the options and removes the trigger.
			if (this.params[8] != this.params[7]) {
				this.params[8]--;
				if (this.params[8] <= 0) {
					GameScene.openOptions();
					this.kill();
				}
				break;
			}
			// While the two are equal, params[7] is bumped once frameCounter is non-zero, which
			// starts the countdown next frame.
			if (frameCounter != 0) {
				this.params[7]++;
			}
			break;
		case 5:
			if (GameScene.rectsIntersect(GameScene.player.bbox, this.bbox)) {
				GameScene.player.inputEnabled = true;
				// params[9] is a bit index, so it must stay below 32.
				GameScene.levelCodes |= 1 << this.params[9];
				GameScene.sceneState |= 1 << this.params[9];
				this.kill();
			}
			break;
		case 6:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier != null && GameScene.player.carrier.kind == 23) {
				GameScene.player.carrier.velX = this.params[5] << 8;
				GameScene.player.carrier.velY = this.params[6] << 8;
				// A zero push also clears one flag on the carrier, chosen by params[10].
				if (GameScene.player.carrier.velX == 0 && GameScene.player.carrier.velY == 0) {
					if (this.params[10] == 1) {
						GameScene.player.carrier.params[4] = 0;
						break;
					}
					if (this.params[10] == 3) {
						GameScene.player.carrier.params[5] = 0;
						break;
					}
				}
			}
			break;
		case 7:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				GameScene.player.carrier = this;
			}

			if (GameScene.rectsIntersect(GameScene.player.bbox, this.bbox) && GameScene.player.carrier == this) {
				// Centres the player horizontally on this actor's box.
				GameScene.player.posX = this.bbox[2] + this.bbox[0] >> 1;
				GameScene.player.setState(34);
				GameScene.raiseFlag(5);
				GameScene.player.wasActive = true;
				GameScene.player.oldVelX = GameScene.pixelToTileY(this.bbox[1]);
				GameScene.player.oldVelY = GameScene.pixelToTileY(this.bbox[3]);
				GameScene.player.velX = 0;
				GameScene.player.animTick = 0;
			} else if (GameScene.player.carrier != null && GameScene.player.carrier == this && !GameScene.rectsIntersect(GameScene.player.bbox, this.bbox)) {
				GameScene.player.wasActive = false;
				GameScene.player.oldVelX = 0;
				GameScene.player.oldVelY = 0;
				GameScene.player.carrier = null;
			}
			break;
		case 8:
			if (GameScene.player.velX != 0) {
				int int2 = this.bbox[0] >> 8;
				// The scroll value in params[11] is clamped so a 480-wide window stays within
				// bbox.
				int int4 = (this.bbox[2] >> 8) - 480;
				this.params[11] += this.velX >> 8 >> 1;
				this.params[11] = GameScene.clampValue(this.params[11], int2, int4);
			}
			break;
		case 9:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				GameScene.player.carrier = this;
				GameScene.player.wasFollowing = true;
			} else if (GameScene.player.carrier == this && !GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				GameScene.player.carrier = null;
				GameScene.player.wasFollowing = false;
			}
			break;
		case 10:
			if (GameScene.rectsOverlap(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				GameScene.player.carrier = this;
				GameScene.player.setState(39);
			} else if (GameScene.player.carrier == this && !GameScene.rectsOverlap(GameScene.player.areaBox, this.bbox)) {
				GameScene.player.carrier = null;
				GameScene.player.setState(40);
			}
			break;
		case 14:
			if (GameScene.rectsIntersect(this.bbox, GameScene.player.areaBox)) {
				this.placeSpriteFrame(GameScene.player, 40, 0, 0, 0, -1);
				if (GameScene.player.stunTimer <= 0) {
					GameScene.player.stunTimer = 16;
				}
			}
			break;
		case 16:
			// Only the first qualifying actor becomes bossSprite, and only when flags 0x8000 and
			// 0x20 are both clear.
			if (GameScene.bossSprite == null && (this.flags2 & 0x8000) == 0 && (this.flags2 & 0x20) == 0 && GameScene.rectsIntersect(this.bbox, GameScene.player.bbox)) {
				GameScene.bossSprite = this;
			}
			break;
		case 17:
			if (GameScene.bossSprite != null && GameScene.bossSprite.params[14] == this.groupId) {
				int int2 = GameScene.bossSprite.bbox[0];
				int int4 = this.bbox[0];
				if (GameScene.rectsIntersect(this.bbox, GameScene.player.bbox) && GameScene.cameraX2 >= MathUtil.pixelToTile(GameScene.player.velX + int4)) {
					// The camera, player and listed actor kinds are all moved by the same offset
					// from this box to the boss box, so their relative positions stay unchanged.
					GameScene.cameraX2 = GameScene.cameraX2 - MathUtil.pixelToTile(GameScene.player.velX + int4) + MathUtil.pixelToTile(int2);
					GameScene.originX = GameScene.cameraX2;
					int int6 = GameScene.player.posX - int4;
					GameScene.player.posX = int6 + int2;

					// Shift the other actors by the same offset as the player
					for (int int7 = 0; int7 < GameScene.effectCount; int7++) {
						Actor entity = GameScene.bulletPool[int7];
						if (entity != null && (entity.kind == 4 && GameScene.flagIdsB[entity.params[0]] == 3 || entity.kind == 7 || entity.kind == 27 || entity.kind == 30
								|| entity.kind == 31 || entity.kind == 33 || entity.kind == 1 || entity.kind == 11 || entity.kind == 19 || entity.kind == 2)) {
							entity.posX = entity.posX - int4 + int2;
						}
					}

					GameScene.updateCamera();
				}
			}
			break;
		case 18:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)
					&& (this.params[3] == 0 || this.params[3] == 1 && GameScene.player.carrier == null || this.params[3] == 2 && GameScene.player.isOnPlatform() || this.params[3] == 5 && GameScene.player.isRiding() || this.params[3] == 3 && GameScene.player.isCarryingItem()
							|| this.params[3] == 4 && GameScene.player.isHoldingPickup())) {
				Actor entity = GameScene.findActor(this.params[14]);
				if (entity != null) {
					entity.wake();
					this.kill();
				}
			}
			break;
		case 19:
			if (GameScene.player.state != 27 && GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if (this.params[3] != 5 || GameScene.player.isRiding() || GameScene.player.state == 46 || GameScene.player.state == 45 || GameScene.player.state == 34 || GameScene.player.state == 33
						|| GameScene.player.state == 53 || GameScene.player.state == 54) {
					// The kill is skipped when params[3] names a condition the player does not
					// meet; params[3] == 0 always kills.
					if (this.params[3] != 0 && (this.params[3] != 1 || GameScene.player.carrier != null) && (this.params[3] != 2 || !GameScene.player.isOnPlatform()) && (this.params[3] != 3 || !GameScene.player.isCarryingItem()) && (this.params[3] != 4 || !GameScene.player.isHoldingPickup())) {
						break;
					}
				}

				GameScene.player.setState(27);
				this.kill();
			}
			break;
		case 23:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				this.params[8]--;
				if (this.params[8] <= 0) {
					// params[8] counts down each frame inside the box and is reset from params[7],
					// so an effect spawns every params[7] frames.
					this.params[8] = this.params[7];
					int int2;
					if (GameScene.player.facingLeft()) {
						int2 = GameScene.directionDelta(-5, 0);
					} else {
						int2 = GameScene.directionDelta(0, 5);
					}

					int int4 = 0;
					int int6 = GameScene.player.posX + MathUtil.sinScaled(int2 * 30);
					int int7 = GameScene.player.posY + MathUtil.sinScaled(int4 * 30);
					int int8 = GameScene.createEffect(41);
					this.createUnit(int6, int7, int8, 0);
				}
			}
			break;
		case 24:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if (GameScene.keySprite != null) {
					GameScene.keySprite.state = 0;
					GameScene.keySprite.setScreenArgs(48);
					GameScene.keySprite.posX = GameScene.tileToPixelX(-60);
					GameScene.keySprite.posY = GameScene.player.posY;
				}

				this.kill();
			}
			break;
		case 25:
			if ((GameScene.player.state == 72 || GameScene.player.state == 62) && GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				Actor entity = GameScene.findActor(this.params[14]);
				if (entity != null) {
					entity.wake();
				}

				this.kill();
			}
			break;
		case 26:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if (this.params[3] == 1) {
					GameScene.setScale(this.params[5]);
					GameScene.setColorIndex(this.params[7]);
				} else {
					GameScene.resetCooldown();
				}

				this.kill();
			}
			break;
		case 27:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				this.kill();
			}
			break;
		case 28:
		case 30:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				Actor entity = GameScene.findActor(this.params[14]);
				GameScene.player.attachRider(entity);
				this.kill();
			}
			break;
		case 29:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				GameScene.player.setState(69);
				this.kill();
			}
			break;
		case 31:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				// findActor may return null here, and it is used without a check.
				Actor entity = GameScene.findActor(this.params[14]);
				// params[10] from 1 to 4 sets bit 0 to 3 of the target's params[4]; other values
				// set nothing.
				if (this.params[10] == 1) {
					entity.params[4] |= 1;
				} else if (this.params[10] == 2) {
					entity.params[4] |= 2;
				} else if (this.params[10] == 3) {
					entity.params[4] |= 4;
				} else if (this.params[10] == 4) {
					entity.params[4] |= 8;
				}
			}
			break;
		case 32:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				GameScene.player.setState(80);
				GameScene.initSpriteMode(3, GameScene.pixelToTileX(GameScene.player.posX), GameScene.pixelToTileY(GameScene.player.posY));
				PlayerCharacter.configureEffect(this.params[8], this.params[14], this.params[5]);
				this.kill();
			}
			break;
		case 33:
			if (GameScene.contains(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				Actor entity = GameScene.findActor(this.params[14]);
				if (entity != null) {
					// The carried actor is pushed 15 units (3840 >> 8) in the facing direction.
					entity.posX += GameScene.player.facingLeft() ? -3840 : 3840;
					GameScene.player.carried = entity;
					GameScene.player.carrier = this;
					GameScene.player.setState(14);
				}
			} else if (GameScene.player.carrier == this && !GameScene.contains(GameScene.player.bbox, this.bbox)) {
				// On leaving, the carried actor is dropped at the player's position before both
				// links are cleared.
				GameScene.player.carried.setPositionAndState(GameScene.player.posX, GameScene.player.posY, false);
				GameScene.player.carrier = null;
				GameScene.player.carried = null;
				GameScene.player.setState(17);
			}
			break;
		case 34:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				GameScene.player.carrier = this;
				GameScene.player.setState(83);
			} else if (GameScene.player.carrier == this && !GameScene.rectsIntersect(GameScene.player.bbox, this.bbox)) {
				GameScene.player.carrier = null;
				GameScene.player.setState(1);
			}
			break;
		case 35:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.carrier == null) {
				GameScene.player.carrier = this;
			}
			break;
		case 36:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox) && GameScene.player.canOpen()) {
				Actor entity = GameScene.findGroupActor(this.params[14]);
				if (entity != null) {
					entity.kill();
				}
			}
			break;
		default:
			break;
		}

	}

	/** Shows or hides this actor (flag 0x10) while the player is inside its box,
	 * selected by params[7]; once the player has left, params[4] == 1 removes it. */
	private void updateSequence() {
		// Flag 0x10 hides the actor; params[3] == 1 records that the player has been inside.
		switch (this.params[7]) {
		case 0:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				this.flags2 &= ~0x10;
				this.params[3] = 1;
			} else if (this.params[3] == 1) {
				if (this.params[4] == 1) {
					this.kill();
					this.overlaySprite = null;
				} else {
					this.flags2 |= 0x10;
					this.overlaySprite = null;
				}
			}
			break;
		case 1:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if ((this.flags2 & 0x20) == 0) {
					// While inside, visibility follows the player's target: hidden if the target
					// is shown, shown otherwise, unless flag 0x20 is set.
					if (GameScene.player.target != null && (GameScene.player.target.flags2 & 0x10) == 0) {
						this.flags2 |= 0x10;
					} else {
						this.flags2 &= ~0x10;
					}
				}
				this.params[3] = 1;
			} else if (this.params[3] == 1 && this.params[4] == 1) {
				this.kill();
				this.overlaySprite = null;
			}
			break;
		case 2:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				this.flags2 &= ~0x10;
				this.params[3] = 1;
			} else if (this.params[3] == 1) {
				if (this.params[4] == 1) {
					this.kill();
					this.overlaySprite = null;
				} else {
					this.flags2 |= 0x10;
					this.overlaySprite = null;
				}
			}
			break;
		case 3:
		default:
			break;
		case 4:
			// Case 4 removes the actor once its box contains the camera box.
			if (GameScene.contains(this.bbox, GameScene.cameraBoundsMin)) {
				this.kill();
			}
			break;
		case 5:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				this.flags2 &= ~0x10;
				this.params[3] = 1;
			} else if (this.params[3] == 1) {
				if (this.params[4] == 1) {
					this.kill();
					this.overlaySprite = null;
				} else {
					this.flags2 |= 0x10;
					this.overlaySprite = null;
				}
			}
		}

	}

	/** For params[0] == 0, starts the script whose slot is found from params[1]
	 * unless one is already playing, then removes this actor. */
	private void loadLevel() {
		switch (this.params[0]) {
		case 0:
			// The current dialog is always dropped first, so a new ScriptRunner is created every
			// time and the isPlaying check always sees a fresh runner.
			GameScene.currentDialog = null;
			if (this.params[1] > 0) {
				if (GameScene.currentDialog == null) {
					GameScene.currentDialog = new ScriptRunner();
				}

				if (!GameScene.currentDialog.isPlaying()) {
					int int2 = ScriptRunner.findSlot(this.params[1]);
					// With no slot for params[1], the actor stays alive and tries again next
					// update.
					if (int2 < 0) {
						return;
					}

					GameScene.currentDialog.start(int2);
					GameScene.currentDialog.resume();
					// When both choice flags are set, they are cleared together and the new script
					// starts suspended.
					if (GameScene.choiceMin && GameScene.choiceMax) {
						GameScene.choiceMax = false;
						GameScene.choiceMin = false;
						GameScene.currentDialog.suspended = true;
					}

					frameCounter = 0;
					this.kill();
				}
			}
			break;
		default:
			break;
		}

	}

	/** Runs the common update for the action types listed below. */
	private void updateDefault() {
		switch (this.params[0]) {
		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 21:
		case 22:
		case 23:
		case 24:
		case 30:
		case 34:
			this.update();
			break;
		default:
			break;
		}

	}
}
