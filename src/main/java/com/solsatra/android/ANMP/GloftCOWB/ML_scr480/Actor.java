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
    // ACTOR ENTITY FIELDS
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
			int int5 = GameScene.fixedDistance(int2, int3, this.posX, this.posY);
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
			this.screenX = GameScene.toScreenX(int2);
			this.screenY = GameScene.toScreenY(int3);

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
			if (entity.kind == 33 && entity.isSpawner()) {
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
			this.updateStateB();
			return;
		case 24:
			if (this.getState() == 36) {
				this.loadBoxes(0);
				GameScene.player.loadBoxes(0);

				if (!GameScene.isEmptyRect(this.bounds) && GameScene.rectsIntersect(this.bounds, GameScene.player.bounds)) {
					triggerActor(GameScene.player, lookupCost(29), 1, 0, 0, 29);
				}
			}
			// Only the type 24 and type 34 cases fall through to the animation event update; every
			// other type returns first.
			break;
		case 34:
			break;
		case 38:
			this.updateStateA();
			return;
		case 39:
			this.updateStateC();
			return;
		case 41:
			this.updateStateD();
			return;
		default:
			return;
		}
		this.updateAnimEvent();
	}

	/** Places this actor at a random horizontal offset from the camera, wrapping
	 * params[3] minus the random offset into the range. */
	private void randomizeSpawnX() {
		int range = Sprite.getLayerWidth(4);
		// range must be non-zero, or the modulo throws ArithmeticException.
		int offset = Sprite.getScrollX(4) % range;
		int cameraX = GameScene.cameraX2;
		// Adding range before the modulo keeps the result non-negative when params[3] minus offset
		// is negative (Java % keeps the sign); e.g. params[3] = 2, offset 5, range 8 gives 5.
		this.posX = (this.params[3] - offset + range) % range + cameraX << 8;
	}

	/** Decrement the race timer, clamped at zero. */
	public static void decayRaceTime() {
		// Clamped at zero so the timer never goes negative.
		raceTime -= MathUtil.frameTime;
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
					GameScene.openChoiceScreen();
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
				GameScene.currentKeys |= 1 << this.params[9];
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
				GameScene.setMode(5);
				GameScene.player.wasActive = true;
				GameScene.player.oldVelX = GameScene.toScreenY(this.bbox[1]);
				GameScene.player.oldVelY = GameScene.toScreenY(this.bbox[3]);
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
				this.params[11] += GameScene.player.velX >> 8 >> 1;
				this.params[11] = GameScene.clamp(this.params[11], int2, int4);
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
				triggerActor(GameScene.player, 40, 0, 0, 0, -1);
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
				if (GameScene.rectsIntersect(this.bbox, GameScene.player.bbox) && GameScene.cameraX2 >= MathUtil.toPixels(GameScene.player.velX + int4)) {
					// The camera, player and listed actor kinds are all moved by the same offset
					// from this box to the boss box, so their relative positions stay unchanged.
					GameScene.cameraX2 = GameScene.cameraX2 - MathUtil.toPixels(GameScene.player.velX + int4) + MathUtil.toPixels(int2);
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
					entity.activate();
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
						int2 = GameScene.randomRange(-5, 0);
					} else {
						int2 = GameScene.randomRange(0, 5);
					}

					int int4 = 0;
					int int6 = GameScene.player.posX + MathUtil.toFixedPoint(int2 * 30);
					int int7 = GameScene.player.posY + MathUtil.sinScaled(int4 * 30);
					int int8 = GameScene.indexOfFlagId(41);
					this.createUnit(int6, int7, int8, 0);
				}
			}
			break;
		case 24:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if (GameScene.keySprite != null) {
					GameScene.keySprite.state = 0;
					GameScene.keySprite.clearFlag(48);
					GameScene.keySprite.posX = GameScene.screenToWorldX(-60);
					GameScene.keySprite.posY = GameScene.player.posY;
				}

				this.kill();
			}
			break;
		case 25:
			if ((GameScene.player.state == 72 || GameScene.player.state == 62) && GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				Actor entity = GameScene.findActor(this.params[14]);
				if (entity != null) {
					entity.activate();
				}

				this.kill();
			}
			break;
		case 26:
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.bbox)) {
				if (this.params[3] == 1) {
					GameScene.setScale(this.params[5]);
					GameScene.setBoostTimer(this.params[7]);
				} else {
					GameScene.endBoost();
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
				GameScene.showHint(3, GameScene.toScreenX(GameScene.player.posX), GameScene.toScreenY(GameScene.player.posY));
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
				Actor entity = GameScene.findBulletById(this.params[14]);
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
			// A dialog that is not playing is dropped first, so a new ScriptRunner is created; a
			// playing one is kept, and this actor waits for it.
			if (GameScene.currentDialog != null && !GameScene.currentDialog.isPlaying())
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

	int height;
	Sprite anim;
	Sprite effectSprite;
	int heightOffset;   //用于存储特殊动画的偏移值
	int anchorX;
	Actor blockingActor;
	static boolean damageLocked;
	static boolean hasSelection;
	public PathNode childList;
	static int activeCount = 0;
	
	static short[] activeIndices = new short[500];
	static int[] savedBounds = new int[4];

	private void updateWalk()
	{
		int midX;
		int peakY;
		int stepX;
		if(params[0] == 19){
			velX = GameScene.player.walkSpeed;
			resetWalk();
		}
		if(params[0] == 2){
			if(effectSprite.isFinished())
				state = 2;
		} else {
				if(isSpecial() || GameScene.containsBox(posX, posY, GameScene.cameraBoundsMin)){
					if(isSpecial()){
						if(++params[21] <= 16){
							// arc from the start point to the target over 16 steps
							midX = (params[1] + params[19]) / 2;
							peakY = params[2];
							if(params[2] >= params[20]){
								peakY = params[20];
							}
							peakY -= 50;
							// params[21]/16 of stepScale is the progress along the curve, so step
							// 8 lands on the curve's midpoint.
							MathUtil.lerpPoint(params[1], params[2], midX, peakY, params[19], params[20], params[21] * MathUtil.stepScale / 16);
							posX = MathUtil.toFixedPoint(MathUtil.lerpX);
							posY = MathUtil.toFixedPoint(MathUtil.lerpY);
							// Animation 9 plays on steps 5 to 11 and animation 10 from step 12 to
							// 16; steps 1 to 4 keep the current one.
							if(params[21] <= 4 || params[21] >= 12){
								if(params[21] >= 12)
									effectSprite.setAnimation(10, -1);
							} else {
								effectSprite.setAnimation(9, -1);
							}
						} else {
							effectSprite.setAnimation(11, -1);
							if(params[0] == 23)
								spawnCoin(posX, posY);
							// This countdown is drained in updateAction; the actor is removed when
							// it runs out or animation 11 stops playing.
							params[22] = 160;
							state = 2;
						}
					} else {
						stepX = params[3];
						if(GameScene.currentDialog != null && GameScene.currentDialog.trackDelta){
							stepX = params[3] + (GameScene.currentDialog.lastDelta << 8);
						}
						// A nonzero counterU replaces the dialog override instead of adding to it,
						// because both start from params[3]; the <<8 puts the whole-pixel bonus
						// into fixed point.
						if(GameScene.counterU != 0){
							stepX = params[3] + (GameScene.counterU << 8);
						}
						posX += stepX / GameScene.scaleDivisor;
						posY += params[4] / GameScene.scaleDivisor;
						params[10] += stepX / GameScene.scaleDivisor;
						params[11] += params[4] / GameScene.scaleDivisor;
						params[8] += stepX / GameScene.scaleDivisor;
						params[9] += params[4] / GameScene.scaleDivisor;
						// Height falls by one pixel (256 fixed) per frame, divided by the same
						// scale as the movement.
						height -= 256 /  GameScene.scaleDivisor;
						layer = 21;
						// Once the actor is more than 70 away from the anchor in
						// params[5]/params[6], the anchor is dragged along by the same step so the
						// distance stops growing.
						if(GameScene.fixedDistance(posX, posY, params[5], params[6]) > 70){
							params[5] += stepX / GameScene.scaleDivisor;
							params[6] += params[4] / GameScene.scaleDivisor;
						}
						
						if(GameScene.isTargetType(params[0])){
							
						}
					}
					if(params[0] == 10){
						if(posY >= params[16])
						{
							state = 2;
							posX = params[15];
							posY = params[16];
						}
					} else {
						if(params[0] == 16){
							if(GameScene.fixedDistance(params[1] << 8, params[2] << 8, posX, posY) > 106)
							{
								params[17] = 0;
								state = 2;
								return;
							}
						} else {
							if(params[0] == 19)
							{
								if(posY <= params[16]){
									state = 2;
									posY = params[16];
								}
								return;
							}
						}
						if(hasClearPath(params[8], params[9], params[10], params[11], 1)){
							state = 2;
							params[17] = 0;
						}
					}
				} else {
					params[17] = 0;
					if(params[0] == 17){
						if(params[1] < posX >> 8)
							posX = GameScene.cameraBoundsMin[2];
						else
							posX = GameScene.cameraBoundsMin[0];
						params[17] = 1;
					}
					state = 2;
				}
		}

	}//end walk

	private void updateAction()
	{
		// Bit 0x8000 of flags2 holds the actor in this state, so nothing is removed or spawned.
		if((flags2 & 0x8000) == 0)
		{
			if(isSpecial()){
				layer = 20;
				anim = null;
				if(--params[22] < 0 || effectSprite.getAnimation() != 11){
					kill();
				}
			} else {
				kill();
			}
			Actor spawned = null;
			switch(params[0]){
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:                                             
				case 9:
				case 11:
				case 14:
				case 21:
				case 22:
				case 23:
				case 24:
				case 30:
				case 34:
				// params[17] picks what is left behind: 0 spawns by tile level params[13], 1 a
				// fixed animation, 2 a random one of seven, mirrored when the start lies left of
				// the actor.
				if(params[17] == 0){
					if(params[13] == 2)
						spawned = GameScene.createSprite(params[15], params[16], 5, 21);
						else
						if(params[13] == 3)
							spawned = GameScene.createSprite(params[15], params[16], 5, MathUtil.randomRange(0, 1) + 19);
						if(spawned != null)
							spawned.flags2 = GameScene.player.flags2 & 3;
						break;
				}
					if(params[17] == 1){
						spawned = GameScene.createSprite(params[15], params[16], 5, 0);
						if(spawned != null && params[1] << 8 < posX)
							spawned.flags2 |= 1;
						break;
					}
					if(params[17] == 2){
						spawned = GameScene.createSprite(params[15], params[16], 5, MathUtil.randomRange(1, 7));
						if(spawned != null && params[1] << 8 < posX)
							spawned.flags2 |= 1;
					}
					
				break;

				case 16:
					GameScene.createSprite(posX, posY, 5, 26);
					break;

				case 17:
					spawned = GameScene.createSprite(posX, posY, 3, 35);
					if(params[1] < posX)
						spawned.setFacing(true);
					else
						spawned.setFacing(false);
					break;

				default:
					break;
					
				case 10:
					spawned = GameScene.createSprite(posX, posY, 3, 12);
					if(spawned != null){
						spawned.flags2 = GameScene.player.flags2 & 3;
						GameScene.startShake(2, 4, 8);
					}
					break;
					
				case 15:
					GameScene.setEvent(posX, posY, -1, false, false, false, 15);
					break;
			}
		}
	}


	private void update()
	{
		switch(state){
			default:
				break;

			// The first frame records the launch point as the anchor and pre-advances the far end
			// of the segment in params[10]/params[11] by one step, using the same override rules
			// as updateWalk.
			case 0:
				params[5] = posX;
				params[6] = posY;
				state = 1;
				int stepX = params[3];
				if(GameScene.currentDialog != null && GameScene.currentDialog.trackDelta)
					stepX = params[3] + (GameScene.currentDialog.lastDelta << 8);
				if(GameScene.counterU != 0)
					stepX = params[3] + (GameScene.counterU << 8);
				params[10] += stepX / GameScene.scaleDivisor;
				params[11] += params[4] / GameScene.scaleDivisor;
				break;

			case 1:
				updateWalk();
				break;

			case 2:
				updateAction();
				break;

			case 4:
				anim.getMap().setModuleFlags(0, 1);
				// params[7] counts down by 20 per frame, e.g. 100 lasts six frames before the
				// actor moves on to state 2.
				if(params[7] <= 0)
					state = 2;
				else
					params[7] -= 20;
				break;
		}
	}

	private void paintSimple(Graphics g)
	{
		applyAnim(g);
	}

	private void drawBackground(Graphics g)
	{
		// Masks the letterbox bands above and below the 480x320 screen, then restores the full
		// clip so later drawing is not cut off.
		MathUtil.drawRect(g, 0, 0, 480, GameScene.player.letterboxTop);
		applyAnim(g);
		MathUtil.drawRect(g, 0, GameScene.player.letterboxBottom, 480, 320 - GameScene.player.letterboxBottom);
		applyAnim(g);
		g.setClip(0, 0, 480, 320);
	}

	private void drawAttached(Graphics g)
	{
		// Only carriers of kind 33 or 1 are drawn attached; they take this actor's screen
		// position, radius and height offset before rendering.
		if(carrier == null || carrier.kind != 33 && carrier.kind != 1)
			return;
		boolean flag = true;
		switch(kind){
			case 0:
				if(carrier.kind == 33 && !carrier.isAlive())
					carrier.getMap().setPaletteMode(0);
				if(carrier.kind == 1 && carrier.params[3] == 3 && state == 68)
						flag = false;
					else
						flag = true;
					break;

			case 27:
				carrier.getMap().setPaletteMode(0);
				flag = true;
				break;
		}
		if(flag){
			if(carrier.kind != 1 || carrier.params[3] == 3)
				carrier.setFacing(facingLeft());
			carrier.setAlpha(getRadius());
			carrier.getMap().setPalette(carrier.anchorX);
			carrier.screenX = screenX;
			carrier.screenY = screenY;
			carrier.heightOffset = heightOffset;
			carrier.posFromScreen();
		}
			carrier.anim.setPosition(carrier.screenX, carrier.screenY + carrier.heightOffset);
			carrier.attachEffect(g);
			carrier.anim.draw();
			carrier.resetFrame();
			if(carrier.kind == 1)
				carrier.drawProgressBar(g);
		
	}

	private boolean canStep(int targetX, int targetY, int speed)
	{
		boolean stepFinished;

		if(posX == targetX && posY == targetY)
			stepFinished = true;
		else{
			// Positions are 8-bit fixed point; the step length is speed along the angle to the
			// target, and velocity is cleared again so it only acts within this call.
			int angle = MathUtil.angleBetween(targetX - posX, targetY - posY);
			velX = (MathUtil.cosOf(angle) * speed) >> 8;
			velY = (MathUtil.sinOf(angle) * speed) >> 8;
			posX += velX;
			posY += velY;
			velX = 0;
			velY = 0;
			// Arrival tolerance is one step in whole pixels, e.g. speed 768 snaps once both axes
			// are within 3 px, so the actor never overshoots back and forth.
			int tolerance = speed >> 8;
			if(MathUtil.absValue(posX - targetX >> 8) <= tolerance && MathUtil.absValue(posY - targetY >> 8) <= tolerance){
				posX = targetX;
				posY = targetY;
				stepFinished = true;
			} else
				stepFinished = false;
		}
		return stepFinished;
	}  

	private void applyAnim(Graphics g)
	{
		drawAttached(g);
		GameScene.player.beginDraw();
		if(GameScene.player.specialTimer > 0 && frameCounter == 0){
			if(GameScene.currentDialog == null){
				if(GameScene.player.overlaySprite == null)
					GameScene.player.overlaySprite = new Sprite(GameScene.sprites[4], screenX, screenY);
				else
					if(GameScene.player.overlaySprite.getMap() != GameScene.sprites[4])
						GameScene.player.overlaySprite.setModel(GameScene.sprites[4]);
				GameScene.player.overlaySprite.setAnimation(86, -1);
				GameScene.player.overlaySprite.setPosition(GameScene.player.screenX, GameScene.player.screenY);
				GameScene.player.overlaySprite.draw();
			}
		} else {
			if(params[12] > 0 && params[12] != 100)
				anim.setTint(params[12]);
			anim.getMap().setPalette(anchorX);
			if(GameScene.player.carrier != null && GameScene.player.carrier.kind == 36){
				GameScene.player.carrier.updateScreenPos();
				screenX = GameScene.player.carrier.screenX;
				screenY = GameScene.player.carrier.screenY;
			}
			anim.setPosition(screenX, screenY + heightOffset);
			attachEffect(g);
			// blink while the player's hurt timer runs
			if(GameScene.player.stunTimer <= 0 || MathUtil.frameTick % 4 < 2 || GameScene.blinkDisabled)
				anim.draw();
			anim.setTint(-1);
		}
		GameScene.player.endDraw();
		if(!GameScene.player.isOnStack() && state == 26 && effectSprite != null && effectSprite.getMap() == GameScene.sprites[4]){
			int lastFrame = effectSprite.getFrameCount() - 1;
			int total = UiTables.levelParams[GameScene.player.getStatRow() * 6 + 3];
			// The bar frame shrinks with params[11], e.g. 10 frames last index, total 100,
			// params[11] 30 gives frame 7.
			int frame = lastFrame * (total - params[11]) / total;
			effectSprite.getMap().drawFrame(g, 147, 0, screenX, screenY, 0);
			effectSprite.getMap().drawFrame(g, 146, frame, screenX, screenY, 0);
		}
		if(GameScene.player.getState() == 1 || GameScene.player.getState() == 1)
			drawAttached(g);
		if(GameScene.player.attachedFx != null && (state == 22 || state == 23 || state == 1)){
			GameScene.player.attachedFx.setPosition(screenX, screenY);
			GameScene.player.attachedFx.draw();
		}
		GameScene.player.drawEffects(g);
		GameScene.player.drawOverlay(screenX, screenY, g);
		if(state == 79)
			PlayerCharacter.drawStateOverlay(g);
		if((state == 89 || state == 91) && GameScene.currentDialog == null && GameScene.player.inputEnabled)
			PlayerCharacter.drawPromptOverlay(g);
	}
	
	public void faceTarget(int targetX, int targetY)
	{
		// A target to the right faces the actor with setFacing(false); an equal position leaves
		// the facing unchanged.
		if(posX != targetX || posY != targetY){
			if(posX - targetX < 0)
				setFacing(false);
			else
				setFacing(true);
		}
	}

	/**
	 * Returns 0 while moving toward the current node, 1 while waiting at it, and 2 when no node
	 * remains.
	 */
	public int followPath(int speed, int waitTime)
	{
		if(childList == null)
			return 2;
		if(canStep(childList.x, childList.y, speed)){
			if(!childList.tickWait(waitTime))
				return 1;
			childList.resetHealth();
			// On arrival the node's wait is reset and the path continues with the node it names
			// next.
			childList = findEntity(childList.targetX);
		}
		return childList != null ? 0 : 2;
	}

	public void onDestroyed(int x, int y)
	{
		// Kind 31 adds 40 to the score, every other kind 50.
		if(this.kind == 31)
			GameScene.score = GameScene.score + 40;
		else
			GameScene.score = GameScene.score + 50;
		GameScene.cameraBounds[0]++;
		GameScene.playSound(35);
		spawnMinion(x, y, GameScene.indexOfFlagId(3), 67);
	}

	public void takeHit(int damage, int hitType)
	{
		if(hitType == 2)
			return;
		if(isBlocked() && params[5] == 0){
			setSolid(true);
			params[5] = 1;

		} else {
			if(isStunned()){
				params[3] -= damage;
				params[35] = 1;

			} else {
				// In state 16 only a fifth of the damage lands, e.g. 23 becomes 4 after integer
				// division.
				int dealt = state != 16 ? damage : damage / 5;
				params[1] -= dealt;
				params[5] = 1;
			
			}
			if(canBeGrabbed() && params[1] > 0 && !isStunned()){
				beginAttack();
				if(carrier == null && (hitType == 13 || isAttackReady())){
					setStateKind30(22);
					endAttack();
				} else {
					if(hitType == 15)
						spawnHitEffect(2);
					setStateKind30(19);
					if(carrier == null)
						velX = facingLeft() ? 768 : -768;
				}
			}
		}
	}

	public void takeMelee(int damage, int hitType)
	{
		if(hitType == 2)
			return;
		if(isFlying2() && hitType == 5){
			params[4] = 1;
			return;
		}
		params[1] -= damage;
		params[4] = 1;
		if(!canMelee() || params[1] <= 0)
			return;
		beginMelee();
		if(carrier == null && (hitType == 13 || isComboReady())){
			setStateKind31(15);
			endMelee();

		} else {
			if(hitType == 15)
				spawnHitEffect(2);
			if(!isFlying2()){
				setStateKind31(13);
				if(carrier == null)
					velX = !facingLeft() ? -768 : 768;
			}
		}
	}

	public void dash(int targetX, int targetY)
	{
		if(!canDash())
			return;
		faceTarget(targetX, targetY);
		setStateKind31(17);
		velX = (targetX - posX) / getSpeed();
		velY = (targetY - posY) / getSpeed();
	}

	public void takeBlast(int damage, int hitType)
	{
		// State 12 takes no damage, but the hit flag in params[4] is still set.
		int dealt = state != 12 ? damage : 0;
		params[1] -= dealt;
		params[4] = 1;
		if(canBlast()){
			// A blast releases the carrier: its link back to this actor is cleared and it is
			// thrown 10 px per frame in this actor's direction.
			carrier.blockingActor = null;
			carrier.velX = velX >= 0 ? 2560 : -2560;
			carrier.state = 2;
			carrier = null;
			setStateSoldier(26);
		} else {
			if(!canFlinch() || params[1] <= 0)
				return;
			beginBlast();
			if(hitType == 13 || isBlastReady()){
				setStateSoldier(17);
				endBlast();

			} else {
				setStateSoldier(15);
				velX = facingLeft() ? 768 : -768;
			}
		}
	}

	public void startJump(int targetX, int targetY)
	{
		if(!canIdle())
			return;
		faceTarget(targetX, targetY);
		setStateSoldier(18);
		velX = (targetX - posX) / getSpeed();
		velY = (targetY - posY) / getSpeed();
	}

	public Actor spawnCoin(int x, int y)
	{
		return createFromType(5, new short[]{5, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), 0, 0, 20});
	}

	public void takeStun(int damage, int hitType)
	{
		params[1] -= damage;
		if(params[1] > 0){
			setStateCreature(10);
			velX = facingLeft() ? 768 : -768;
		}
	}

	public void takeDamage(int damage, int hitType)
	{  
		// Only one hit is taken until damageLocked is cleared; it is locked only while health
		// stays above zero.
		if(damageLocked)
			return;
		params[2] -= damage;
		GameScene.playSound(9);
		if(params[2] > 0){
			damageLocked = true;
			resetMap(getMap());
		}
		if(GameScene.isMenuOpen()){
			// Thresholds are percentages of params[3], e.g. 200 max gives 140 in idle mode and 40
			// in alert mode.
			if(isIdleMode() && params[2] <= (params[3] * 70) / 100)
				setStateBoss(18);
			else
				if(isAlertMode() && params[2] <= (params[3] * 20) / 100)
					setStateBoss(18);
		}
	}

	public Actor spawnChild(int animId, int childType, int childState, int x, int y, int slot6, int slot7)
	{
		// Coordinates are converted from fixed point to pixels with >>8 before being packed into
		// the short parameter list.
		Actor child = createFromType(19, new short[]{19, -1, (short)(x >> 8), (short)(y >> 8), (short)childType, (short)animId, (short)slot6, (short)slot7, 0});
		if(child != null){
			if(childType == 12){
				child.state = childState;
				child.setAnimation(animId, 1);
			}
		} else {
			child = null;
		}
		return child;
	}

	public Actor spawnLinked(int x, int y, int spriteId, int subType, boolean link)
	{
		Actor linked = createFromType(33, new short[]{33, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), (short)subType, 0, 0, 20, 100, (short)spriteId, -1, 0});
		if(link)
			linked.blockingActor = this;
		return linked;
	}

	public static Actor createSpawn(int x, int y, int subType)
	{
		return createFromType(15, new short[]{15, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), (short)subType, 0, 20, 1, -1});
	}

	static boolean isCarrying(Actor actor)
	{
		// A missing actor counts as finished; kind 22 tracks health in params[2], the other listed
		// kinds in params[1], and any other kind never finishes here.
		if(actor == null)
			return true;
		if(actor.kind == 31){
			if(actor.params[1] <= 0)
				return true;
		} else
			if(actor.kind == 30){
				if(actor.params[1] <= 0)
					return true;
			} else
				if(actor.kind == 26){
					if(actor.params[1] <= 0)
						return true;
				} else
					if(actor.kind == 27){
						if(actor.params[1] <= 0)
							return true;
					} else
						if(actor.kind == 22 && actor.params[2] <= 0)
							return true;
		return false;
	}

	private boolean isTileBlocked(int mode, int tileX, int tileY)
	{
		switch(mode){
			case 1:
				if(GameScene.getTileLevel(tileX, tileY) == 2 || GameScene.getTileLevel(tileX, tileY) == 3 && height < 7680){
					params[13] = GameScene.getTileLevel(tileX, tileY);
					state = 2;
									
					if(params[3] == 0){
						// The shift binds looser than the addition, so the whole pixel sum (tile
						// origin plus a random 0..30 px) is turned into 8-bit fixed point, not
						// just the random part.
						posY = tileY * 30 + MathUtil.randomRange(0, 30) << 8;
						posY += params[12];
					} else
						if(params[4] == 0)
							posX = tileX * 30 + MathUtil.randomRange(0, 30) << 8;
					else
						if(params[3] != 0 && params[4] != 0){
							int landX = tileX * 30 + MathUtil.randomRange(0, 30);
							// Moves along the original heading: the Y offset is the X travel since
							// the start (params[5] in fixed point) times the params[4]/params[3]
							// slope, in pixels.
							int offsetY = (landX - (params[5] >> 8)) * params[4] / params[3];
							posX = landX << 8;
							posY = params[6] + (offsetY << 8);
						}
					return true;
				}
				break;

			case 0:
				if(GameScene.getTileLevel(tileX, tileY) == 2){
					if(kind == 2)
						params[13] = 2;
					return true;
				}
				break;
		}
		return false;
	}

	static void drawCameraTiles(Graphics g)
	{
		if(hasSelection){
			if(GameScene.debugDraw)
				MathUtil.drawOutline(g, MathUtil.toPixel(savedBounds[0] - GameScene.cameraBoundsMin[0]), MathUtil.toPixel(savedBounds[1] - GameScene.cameraBoundsMin[1]), MathUtil.toPixel(savedBounds[2] - savedBounds[0]), MathUtil.toPixel(savedBounds[3] - savedBounds[1]));
			// Bounds are fixed point; >>8 gives pixels and /30 the tile index, clamped to the
			// layer so only on-map tiles are visited.
			int left = (savedBounds[0] >> 8) / 30;
			int top = (savedBounds[1] >> 8) / 30;
			int right = (savedBounds[2] >> 8) / 30;
			int bottom = (savedBounds[3] >> 8) / 30;
			int cols = Sprite.tileCountX(1);
			int rows = Sprite.tileCountY(1);
			left = GameScene.clamp(left, 0, cols - 1);
			right = GameScene.clamp(right, 0, cols - 1);
			top = GameScene.clamp(top, 0, rows - 1);
			bottom = GameScene.clamp(bottom, 0, rows - 1);
			while(top <= bottom){
				for(int col = left; col <= right; col++){
					int tile = Sprite.tileIndexAt(1, col, top);
					// Tile index 255 marks an empty cell and is not drawn.
					if(tile == 255){
						continue;
					}
					int drawX = col * 30 - MathUtil.toPixel(GameScene.cameraBoundsMin[0]);
					int drawY = top * 30 - MathUtil.toPixel(GameScene.cameraBoundsMin[1]);
					int tileFlags = Sprite.tileFlagsAt(1, col, top);
					// Flipped tiles are drawn from the far corner, so a full tile width (30 px) is
					// added on the flipped axis.
					int flipX = (tileFlags & 1) == 0 ? 0 : 30;
					int flipY = (tileFlags & 2) == 0 ? 0 : 30;
					GameScene.commandSlots[1].drawFrame(g, tile, flipX + drawX, drawY + flipY, tileFlags);
				}
				top++;
			}
		}
	}

	public static void drawRange(int minLayer, int maxLayer, int target)
	{
		for(int index = 0; index < activeCount; index++){
			Actor actor = GameScene.bulletPool[activeIndices[index]];
			if(actor.layer < minLayer || actor.layer >= maxLayer || actor.anim == null)
				continue;
			SpriteSheet map = actor.anim.getMap();
			int animState = actor.anim.getAnimation();
			int offsetX = map.getOffsetX(animState, 0);
			int offsetY = map.getOffsetY(animState, 0);
			// Frame offsets are mirrored to match the sprite: horizontally when facing left,
			// vertically when flags2 bit 2 is set.
			if(actor.facingLeft())
				offsetX = -offsetX;
			if((actor.flags2 & 2) != 0)
				offsetY = -offsetY;
			map.setPalette(actor.anchorX);
			Sprite.drawFrame(target, actor.anim.getMap(), actor.anim.getFrameIndex(), offsetX + MathUtil.toPixel(actor.posX), offsetY + MathUtil.toPixel(actor.posY), actor.flags2);
		}

	}

	/**
	 * raceTime is in milliseconds and is shown as minutes:seconds:hundredths, e.g. 83450 becomes
	 * 01:23:45; zero or negative is clamped to 0 and nothing is drawn.
	 */
	public static void drawTimer(Graphics g)
	{
		if(raceTime <= 0)
			raceTime = 0;
		else{
			GameScene.sprites[7].setPalette(0);
			int seconds = raceTime / 1000;
			int part = seconds / 60;
			String s;
			if(part <= 0)
				s = (new StringBuffer()).append("00").append(':').toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append("0").append(Integer.toString(part)).append(':').toString();
				else
					s = (new StringBuffer()).append(Integer.toString(part)).append(':').toString();
			part = seconds % 60;
			if(part <= 0)
				s = (new StringBuffer()).append(s).append("00").append(':').toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append(s).append("0").append(Integer.toString(part)).append(':').toString();
				else
					s = (new StringBuffer()).append(s).append(Integer.toString(part)).append(':').toString();
			// Hundredths come from dropping the last millisecond digit and keeping two digits.
			part = raceTime / 10 % 100;
			if(part <= 0)
				s = (new StringBuffer()).append(s).append("00").toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append(s).append("0").append(Integer.toString(part)).toString();
				else
					s = (new StringBuffer()).append(s).append(Integer.toString(part)).toString();
			MathUtil.setColor(0x7f000000);
			MathUtil.drawBox(g, 278, 20, 70, 20);
			GameScene.sprites[6].setPalette(2);
			GameScene.sprites[6].drawString(g, s, 280, 23, 20);
		}
	}

/**
 * One placed object in a level. Kind-specific settings live in params, whose length and slot
 * meanings depend on kind.
 */

    /**
     * Shared by every Actor. Records of kind 102 append here, so the table fills across loads
     * until entityCount is reset elsewhere.
     */
    public static PathNode[] entities = new PathNode[1000];
    public static int entityCount = 0;

    /**
     * Loads the actor from a level data record.
     */
    public void load(int actorId, short[] d) {
      // The defaults matter after the switch: spriteId -1 means "use the per-kind table", animId 0
      // is the first animation, and animType -1 is passed on unchanged.
      int spriteId = -1;
      int animId = 0;
      int animType = -1;

      this.kind = actorId;
      this.groupId = d[1];

      if(GameScene.currentLevel != 3) {
        // Positions are fixed point with 8 fractional bits, e.g. 10 becomes 2560. Here a negative
        // short stays negative: -1 becomes -256.
        this.posX = d[2] << 8;
        this.posY = d[3] << 8;
      } else {
        // coordinates are stored as unsigned 16-bit values
        if(d[2] < 0) {
          // Adding 65536 reads the short as unsigned, so -1 becomes 65535 and then 16776960 after
          // the shift, allowing positions past 32767.
          this.posX = (65536 + d[2]) << 8;
        } else {
          this.posX = d[2] << 8;
        }
        if(d[3] < 0) {
          this.posY = (65536 + d[3]) << 8;
        } else {
          this.posY = d[3] << 8;
        }
      }

      // Runs after posX and posY are final and before the switch, because the branches below read
      // screenX and screenY when they build sprites.
      this.updateScreenPos();

      switch(this.kind) {
        case 8:

          this.params = new int[2];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.params[1] = d[8] << 8;

        break;

        case 24:

          this.params = new int[12];
          // Slots 8..11 hold the loaded position twice, so one pair can move while the other keeps
          // the start point.
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];
          this.params[8] = this.posX;
          this.params[9] = this.posY;
          this.params[10] = this.posX;
          this.params[11] = this.posY;

          this.flags2 = d[5];
          this.layer = d[6];
          this.state = 0;

        break;

        case 9:

          this.params = new int[10];
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = 0;
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];
          this.params[9] = d[14];
          this.flags2 = d[5];
          this.layer = d[6];

        break;

        case 11:

          this.params = new int[10];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[3] = d[8];
          this.params[5] = d[9];
          this.params[7] = d[10];
          this.params[9] = d[11];

        break;

        case 0:

          this.params = new int[17];
          animId =
            this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          int ax = d[7];
          if(GameScene.characterId == 0) {
            // The value depends on the character: character 0 doubles it (5 becomes 10) and
            // character 2 halves it. The shift rounds down, so 5 becomes 2 and -3 becomes -2.
            ax = d[7] * 2;
          } else {
            if(GameScene.characterId == 2) {
              ax = d[7] >> 1;
            }
          }
          // Slots 1 and 2 start equal, so one can change while the other keeps the loaded value.
          this.params[2] = this.params[1] = ax;
          this.params[5] = 100;
          this.params[6] = this.params[5];
          this.params[12] = d[8];
          this.params[16] = 1;
          this.height = 12800;
          this.state = 0;

        break;

        case 1:

          // 35 entries, though the kind's own code uses 0..8: the spawner (kind 10) reads
          // params[9], [14] and [34] of every kind 1 actor in the list.
          this.params = new int[35];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.anchorX = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];
          // Copied before the d[10] == 3 check below, so params[5] keeps the loaded d[11] even
          // when params[4] is overwritten with 50.
          this.params[5] = this.params[4];
          this.params[6] = 100;
          // Script sequence for this actor's group, looked up once at load.
          this.params[8] = ScriptRunner.findSequenceByKey(this.groupId);

          setStateSimple(0);

          // d[10] is the same value stored in params[3].
          if(d[10] == 3) {
            this.heightOffset = -60;
            this.params[4] = 50;
          }

        break;

        case 2:

          this.params = new int[23];
          // This kind reads d[0], d[2] and d[3] raw into params and never sets animId or spriteId.
          // Its sprite therefore comes from flagIdsA with animation 0.
          this.params[0] = d[0];
          this.params[1] = d[2];
          this.params[2] = d[3];
          this.params[3] = d[4] << 8;
          this.params[4] = d[5] << 8;
          this.params[7] = 178;
          this.params[14] = d[8];
          this.params[19] = d[9];
          this.params[20] = d[10];
          this.height = d[6];
          this.layer = d[7];
          // OR keeps any bits already in flags2 instead of replacing them.
          this.flags2 |= 0x10008;
          this.state = 0;

        break;

        case 4:

          this.params = new int[3];
          this.params[0] = d[4];
          animId = this.params[1] = d[5];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[2] = d[8];

          // params[0] must be a valid index into flagIdsB. An index outside it throws here, and
          // the try below does not catch it.
          spriteId = GameScene.flagIdsB[this.params[0]];
          switch(spriteId) {
            case 3:
              switch(animId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                  animType = 1;
                break;
              }
            break;
          }

        break;

        case 23:

          this.params = new int[6];
          animId = this.params[0] = d[4];
          this.params[1] = d[5];
          this.params[2] = d[6];
          this.params[3] = d[7];
          this.params[4] = 1;
          this.params[5] = 1;

        break;

        case 5:

          this.params = new int[3];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          randomizeDelay();

        break;

        case 7:

          this.params = new int[26];
          animId = this.params[1] = d[5];
          spriteId = this.params[0] = d[4];
          this.params[3] = -1;
          for(int i = 0; i < 15; i++) {
            this.params[i + 10] = 0;
          }
          this.layer = 100;
          this.flags2 = 12;
          animType = 1;

        break;

        case 10:

          this.params = new int[14];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[4] = d[8];
          this.params[5] = d[9];
          this.params[7] = d[10];
          this.params[10] = d[11];
          // Scaled by 1000, e.g. 3 becomes 3000.
          this.params[11] = d[12] * 1000;
          this.params[12] = 0;
          this.params[13] = d[13];
          this.flags2 = d[4];
          // Any params[5] other than 0 or 1 leaves state as it was.
          if(this.params[5] == 0) {
            this.state = 0;
          } else if(this.params[5] == 1) {
            this.state = 3;
          }
          this.layer = 100;
          spriteId = 4;

        break;

        case 15:

          this.params = new int[14];
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[13] = d[8];
          this.params[2] = 240;
          // ObjectTable.entries holds 6 ints per entry, so entry 2 supplies slots 12 and 13. When
          // no entry is found, both slots are set to -1.
          int entryIndex = toSlotIndex(animId);
          if(entryIndex >= 0) {
            this.params[11] = UiTables.levelParams[entryIndex * 6 + 0];
            this.params[12] = UiTables.levelParams[entryIndex * 6 + 1];
          } else {
            this.params[11] = -1;
            this.params[12] = -1;
          }
          this.flags2 = d[5];
          this.layer = d[6];
          this.state = 0;

        break;

        case 22:

          this.params = new int[22];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[2] = this.params[3] = d[7];
          this.params[4] = d[8];
          this.params[6] = d[9];
          this.params[9] = d[10];
          this.params[10] = d[11];
          this.params[11] = d[12];

          this.params[5] = 1;

        break;

        case 32:

          this.params = new int[8];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[5] = d[11];
          this.params[6] = d[12];
          this.params[7] = d[13];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];

        break;

        case 25:

          this.params = new int[3];
          // A chained assignment: params[0] and flags2 both get d[5].
          this.params[0] =
          this.flags2 = d[5];
          this.params[1] = d[7];
          this.layer = 100;

        break;

        case 27:

          this.params = new int[22];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.anchorX = d[5];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[1] = d[8];
          this.params[2] = this.params[1];
          this.params[3] = d[9];
          this.params[5] = 1;
          this.params[6] = d[10];
          this.params[7] = d[11];
          this.params[8] = d[12];
          this.params[9] = d[13];
          this.params[10] = d[14];
          this.params[12] = d[15];
          this.params[17] = d[16];

          // Attached actors always use 5. Otherwise the record's d[17] is used.
          // The test is isAttached's on params itself: tempValue is set only after this switch.
          if(this.params[9] == 2) {
            this.params[14] = 5;
          } else {
            this.params[14] = d[17];
          }

          setStateSoldier(0);

        break;

        case 30:

          this.params = new int[36];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[6] = 1;
          this.params[7] = d[10];
          this.params[8] = d[11];
          this.params[9] = d[12];
          this.params[10] = d[13];
          this.params[21] = d[14];
          this.anchorX = d[15];
          this.params[24] = d[16];
          this.params[25] = d[17];
          this.params[26] = d[18];
          this.params[12] = d[19];
          this.params[30] = d[20];

          updateMotionPhase(this.params[10]);
          setStateKind30(0);

        break;

        case 26:

          this.params = new int[19];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[9] = d[12];
          this.params[8] = d[13];
          this.params[18] = d[14];

          setStateCreature(0);

        break;

        case 34:

          this.params = new int[3];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          GameScene.targetMarker = this;

        break;

        case 29:
        break;

        case 28:

          this.params = new int[6];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          // Bit 0x20 in the loaded flags also turns on bit 0x10.
          if((flags2 & 0x20) != 0) {
            this.flags2 |= 0x10;
          }

          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];
          this.params[5] = d[11];

          // Modes 2 and 3 start in state 2; every other mode starts in state 0.
          if(this.params[1] == 2 || this.params[1] == 3) {
            this.state = 2;
          } else {
            this.state = 0;
          }

        break;

        case 35:

          this.params = new int[9];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.anchorX = d[8];

        break;

        case 33:

          animId = d[4];
          this.anchorX = d[5];
          this.flags2 = d[6];
          this.layer = d[7];

          this.params = new int[7];
          this.params[0] = d[8];
          this.params[1] = d[9];
          // params[1] must be a valid index into flagIdsD. It picks the sprite instead of the
          // per-kind table.
          spriteId = GameScene.flagIdsD[this.params[1]];
          this.params[2] = d[10];
          this.params[3] = 0;
          this.params[4] = d[11];

          this.state = 0;

          // Registered as the key only in key mode and only while it has not been collected, so a
          // collected key is not picked up again on reload.
          if(GameScene.hasFlag21() && !isAlive()) {
            GameScene.keySprite = this;
          }
        break;

        case 31:

          this.params = new int[28];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[5] = 1;
          this.params[6] = d[9];
          this.params[7] = d[10];
          this.params[8] = d[11];
          this.params[9] = d[12];
          this.params[10] = d[13];
          this.params[12] = d[14];
          this.anchorX = d[15];
          this.params[17] = d[16];
          this.params[14] = d[17];
          this.params[21] = d[18];
          this.params[23] = d[19];

          setMotionPhase(this.params[9]);
          setStateKind31(0);

        break;

        case 36:

          this.params = new int[11];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.params[1] = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];
          this.params[5] = d[12];
          this.params[6] = d[13];
          this.params[7] = d[14];

          this.params[8] = 0;
          this.params[10] = 100;

        break;

        case 20:

          this.params = new int[15];
          animId =
            this.params[1] = d[5];
          this.params[0] = d[14];
          this.params[2] = d[6];
          this.params[3] = d[15];

          this.layer = d[7];
          this.flags2 = d[4];
          this.params[4] = d[8];
          this.params[5] = d[9];
          this.params[6] = d[10];
          this.params[7] = d[11];
          this.params[8] = d[12];
          this.params[9] = d[13];
          this.params[10] = d[16];

        break;

        case 19:

          this.params = new int[6];
          animId = this.params[1] = d[5];
          this.params[4] = d[8];
          // Values below the table length are mapped through flagIdsC. Larger values are used
          // directly as the sprite id.
          if(d[4] < GameScene.flagIdsC.length) {
            spriteId =
              this.params[0] = GameScene.flagIdsC[d[4]];
          } else {
            spriteId =
              this.params[0] = d[4];
          }

          this.flags2 = d[6];
          this.layer = d[7];

          // Loading sprite 24 also resets the scene camera's Y.
          if(spriteId == 24) {
            this.state = 0;
            GameScene.cameraY = 0;
          }

        break;

        case 39:

          this.params = new int[5];
          animId = d[4];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[0] = d[5];
          this.params[1] = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];

        break;

        case 37:

          this.params = new int[1];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];

        break;

        case 103:

          this.params = new int[4];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[3] = d[8];
          this.params[2] = d[7];
          this.flags2 = d[4];

          // Integer math: 45 * 480 / 100 = 216 and 45 * 320 / 100 = 144. Either size at or above
          // its bound sets flag bit 4.
          int BOUND = (45 * 480 / 100);
          int BOUNDY = (45 * 320 / 100);
            if (this.params[2] >= BOUND || this.params[3] >= BOUNDY) {
              this.flags2 |= 4;
            }

        break;

        case 38:

          this.params = new int[13];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[3] = d[9];
          this.params[9] = d[8];
          this.params[1] = d[7];
          this.params[0] = d[10];
          this.params[4] = d[11];
          this.params[5] = d[12];
          this.params[6] = d[13];
          this.params[7] = d[14];
          this.params[8] = d[15];

        break;

        case 101:

          this.params = new int[2];
          this.params[0] = d[4];
          this.params[1] = d[6];
          this.flags2 = d[5];

        break;

        case 100:

          this.flags2 = d[6];
          this.params = new int[9];
          this.params[0] = d[7];
          this.params[1] = d[4];
          this.params[2] = d[5];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];

        break;

        case 102:

          // This kind creates no params and no sprite. It only adds a PathNode to the shared
          // table.
          PathNode p = new PathNode(this.posX, this.posY);

          p.id          = this.groupId;
          p.type        = d[4];
          p.targetX     = d[5];
          p.cellIndex   = d[6];
          p.maxHealth   = d[7];
          p.resetHealth();

          // The table holds 1000 nodes. A further one throws ArrayIndexOutOfBoundsException, which
          // the try below does not cover.
          entities[ entityCount++ ] = p;

        break;

        case 104:

          this.params = new int[15];
          this.params[0] =  d[4];
          this.params[1] =  d[5];
          this.params[2] =  d[7];
          this.params[3] =  d[8];
          this.params[5] =  d[9];
          this.params[6] =  d[10];
          this.params[7] =
            this.params[8] =  d[11];
          this.params[9] =  d[12];
          this.params[10] = d[13];
          this.params[13] = d[14];
          this.params[14] = d[15];
          this.flags2 = d[6];
        break;

        case 106:
          this.params = new int[1];
          this.params[0] = d[4];
          this.flags2 = d[5];
        break;

        case 105:

          this.params = new int[3];
          this.params[0] = d[4];
          this.params[1] = d[5];
          this.flags2 = d[6];
          this.params[2] = d[7];

        break;

        case 107:

          this.params = new int[5];
          this.params[0] = d[4];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.flags2 = d[5];
        break;

        case 108:

          this.params = new int[6];
          this.layer = d[4];
          this.flags2 = d[5];
          this.params[0] = d[6];
          this.params[1] = d[7];
          // Halved with a shift, e.g. 9 becomes 4.
          this.params[3] = d[8] >> 1;
          this.params[4] = d[9] >> 1;
          this.params[2] = d[11];
          this.params[5] = d[10];
          // Built from screenX and screenY as they are at this point. It always uses model 3 and
          // animation 62.
          effectSprite = new Sprite(GameScene.modelPool[3], this.screenX, this.screenY);
          effectSprite.setAnimation(62, 1);
          if(this.facingLeft()) {
            effectSprite.renderFlags |= 1;
          }
        break;

        case 109:
          this.params = new int[10];

          this.flags2 = d[4];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];
          this.params[9] = d[14];
        break;

        case 200:
        case 201:
        case 202:
        case 203:
          this.layer = d[4];
          // OR keeps existing bits and adds 0x28.
          this.flags2 |= 0x28;
        break;

        case 13:
          this.params = new int[4];
          this.params[0] = d[4];
          animId =
            this.params[1] = d[5];
          this.flags2 = d[6];
          this.flags2 |= 0x10000;
          this.layer = d[7];
          this.params[2] = d[8];
          this.params[3] = d[2];

          spriteId = GameScene.flagIdsB[this.params[0]];
        break;

        default:
          // Unknown kinds are marked -1, so the sprite step below skips them.
          this.kind = -1;
        break;
      }

      // The AI steps read the same array as tempValue.
      this.tempValue = this.params;

      try {
        // Only kinds 0..99 that isType2 rejects get a sprite. Kinds of 100 and above never set
        // anim here.
        if(this.kind >= 0 && this.kind < 100 && !isType2(this.kind)) {

          // -1 means no branch chose a sprite, so the per-kind table decides.
          if(spriteId < 0) {
            spriteId = GameScene.flagIdsA[this.kind];
          }
          // A negative table entry means the actor has no sprite, and anim stays null.
          if(spriteId >= 0) {
            this.anim = new Sprite(GameScene.modelPool[spriteId], this.screenX, this.screenY);
            this.setAnimation(animId, animType);

            // Facing is set in both cases, so the sprite never keeps a default orientation.
            if(this.facingLeft()) {
              this.setFacing(true);
            } else {
              this.setFacing(false);
            }
          }
        }
      } catch(Exception e) {
        MathUtil.log("SpriteID : " + spriteId);
        MathUtil.log("m_type : " + this.kind);
        MathUtil.log("AnimID : " + animId);
      }
    }

    // Rectangles filled by loadRects(), four values per rectangle
    static int[] rectBuffer;
    Actor linkedActor;
    Actor owner;
    int previousState;
    Actor target;
    // The box loadBoxes(4) fills, which updateTrigger and updateSequence read as bbox.
    int[] hitBox = bbox;
    int[] hitBoxFlipped = new int[4];

    public void receiveHitKind30(Actor attacker, int damage, int knockback, int extra) {
        // With armor, damage comes off params[3] instead of params[1].
        if (isStunned()) {
            params[3] -= damage;
        } else {
            params[1] -= damage;
        }
        // A linked actor only plays the hit reaction (state 19) and gets no knockback.
        if (linkedActor != null) {
            setStateKind30(19);
        } else {
            boolean flipped = attacker.facingLeft();
            // Push away from the attacker
            if (attacker.kind == 7 ? posX < attacker.posX : flipped) {
                setFacing(false);
                this.velX = -knockback;
            } else {
                setFacing(true);
                this.velX = knockback;
            }
            setStateKind30(26);
        }
    }

    void triggerActor(Actor victim, int damage, int force, int param3, int param4, int attackType) {
        // The player takes the hit through its own path, whatever the victim's kind.
        if (victim == GameScene.player) {
            GameScene.player.takeHit(this, damage, force);
        } else if (victim.kind == 30) {
            victim.faceActor(GameScene.player);
            if (attackType == 2) {
                // Attack type 2 is credited to the player as attacker. Type 12 uses 9999 damage,
                // which is meant to be lethal, with this actor as the attacker.
                victim.receiveHitKind30(GameScene.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.receiveHitKind30(this, 9999, 3584, 0);
            } else {
                victim.takeHit(damage, force);
            }
        } else if (victim.kind == 31) {
            // A mounted kind 31 unit keeps its current state and is not retargeted at the player.
            if (!victim.isPhaseFive()) {
                victim.faceActor(GameScene.player);
            }
            if (attackType == 2) {
                victim.receiveHitKind31(GameScene.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.receiveHitKind31(this, 9999, 3584, 0);
            } else {
                victim.takeMelee(damage, force);
            }
        } else if (victim.kind == 26) {
            victim.faceActor(GameScene.player);
            victim.takeStun(damage, force);
        } else if (victim.kind == 27) {
            victim.faceActor(GameScene.player);
            if (attackType == 2) {
                victim.bounce(GameScene.player, damage, 3584, 0);
            } else if (attackType == 12) {
                victim.bounce(this, 9999, 3584, 0);
            } else {
                victim.takeBlast(damage, force);
            }
        } else if (victim.kind == 22) {
            // Kinds not listed here take no damage from applyHit.
            victim.takeDamage(damage, force);
        }
    }

    public void placeSprite(Sprite sprite, int transform) {
        if (sprite != null) {
            sprite.renderFlags = transform;
            sprite.setPosition(screenX, screenY + height);
            sprite.draw();
        }
    }

    public void placeSpriteAt(Sprite sprite, int x, int y, int transform) {
        if (sprite != null) {
            sprite.renderFlags = transform;
            sprite.setPosition(x, y);
            sprite.draw();
        }
    }

    // Draws the overlap of two boxes; returns false when they do not overlap
    boolean drawBoxIntersection(Graphics target, int[] boxA, int[] boxB) {
        // Overlap is max of the left/top edges and min of the right/bottom edges, converted to
        // screen space. A zero or negative width or height means the boxes do not overlap.
        int left = GameScene.toScreenX(MathUtil.max(boxA[0], boxB[0]));
        int top = GameScene.toScreenY(MathUtil.max(boxA[1], boxB[1]));
        int right = GameScene.toScreenX(MathUtil.min(boxA[2], boxB[2]));
        int bottom = GameScene.toScreenY(MathUtil.min(boxA[3], boxB[3]));
        int width = right - left;
        int boxHeight = bottom - top;
        boolean drawn;
        if (width > 0 && boxHeight > 0) {
            MathUtil.drawRect(target, left, top, width, boxHeight);
            drawn = true;
        } else {
            drawn = false;
        }
        return drawn;
    }

    boolean overlapsHitBox(int[] box, Actor other) {
        // Which hit box is tested depends on params[3]: 0 uses the normal box, 1 uses the flipped
        // box, and any other value never overlaps.
        return params[3] == 0 && GameScene.rectsIntersect(box, other.hitBox) || params[3] == 1 && GameScene.rectsIntersect(box, other.hitBoxFlipped);
    }

    // Finds a point the given number of tiles beside the other actor, on this actor's side
    public int[] findApproachPoint(Actor other, int distance) {
        int[] point = new int[2];
        int pixelX = MathUtil.fromFixed(other.posX);
        int pixelY = MathUtil.fromFixed(other.posY);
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
        if (!GameScene.isOutOfMap(column, tileY)) {
            // Step back towards the other actor one tile at a time until a non-solid tile is
            // found. If the walk leaves the map first, the actor keeps its own position.
            for (; isBlockingType(GameScene.getTileLevel(column, tileY)); column += side * -1) {
                if (GameScene.isOutOfMap(column, tileY)) {
                    point[0] = posX;
                    point[1] = posY;
                    return point;
                }
            }
            // Keep the other actor's offset within its tile so the point lines up the same way.
            // For example, at pixel 95 the offset is 5, and with a target column of 5 the point is
            // pixel 155.
            point[0] = MathUtil.toFixedPoint(offsetX + column * 30);
            point[1] = MathUtil.toFixedPoint(tileY * 30 + offsetY);
            applyOffset(point);
            clampToCamera(point);
            return point;
        }
        point[0] = posX;
        point[1] = posY;
        return point;
    }

    void setFlag(int flag) {
        flags2 |= flag;
    }

    void clearFlag(int flag) {
        flags2 &= ~flag;
    }

    boolean hasFlag(int flag) {
        return (flags2 & flag) != 0;
    }

    void setAlpha(int alpha) {
        // An alpha of 0 or below, or exactly 100, leaves the sprite alpha untouched.
        if (anim != null && alpha > 0 && alpha != 100) {
            anim.setTint(alpha);
        }
    }

    public Actor spawnAt(int x, int y, int z, boolean owned) {
        // Position values are converted from fixed point to pixels and narrowed to short. Pixel
        // coordinates outside the short range would wrap.
        Actor actor = createFromType(1,
                new short[]{1, -1, (short) MathUtil.fromFixed(x), (short) MathUtil.fromFixed(y), (short) z, 0, 20, 100, 0, -1, 0,
                (short) (13 * 5)});
        if (owned) {
            actor.owner = this;
        }
        return actor;
    }

    public void receiveHitKind31(Actor attacker, int damage, int knockback, int extra) {
        setStateKind31(20);
        boolean flipped = attacker.facingLeft();
        // Same push rule as kind 30: kind 7 attackers push by relative position, others by their
        // facing.
        if (attacker.kind == 7 ? posX < attacker.posX : flipped) {
            setFacing(false);
            this.velX = -knockback;
        } else {
            setFacing(true);
            this.velX = knockback;
        }
        // Damage is applied after the state change, so setStateKind31(20) sees health before the
        // hit.
        params[1] -= damage;
    }

    public int[] findStandPoint(Actor other, int distance) {
        int[] point = new int[2];
        int pixelX = MathUtil.fromFixed(other.posX);
        int pixelY = MathUtil.fromFixed(other.posY);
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
        if (!GameScene.isOutOfMap(column, tileY)) {
            // The walk moves towards the other actor until the tile is not solid. Leaving the map
            // during the walk returns this actor's own position.
            for (; isBlockingType(GameScene.getTileLevel(column, tileY)); column += side * -1) {
                if (GameScene.isOutOfMap(column, tileY)) {
                    point[0] = posX;
                    point[1] = posY;
                    return point;
                }
            }
            // The result is in fixed point and keeps the other actor's pixel offset within its
            // tile before it is clamped.
            point[0] = MathUtil.toFixedPoint(offsetX + column * 30);
            point[1] = MathUtil.toFixedPoint(tileY * 30 + offsetY);
            applyOffset(point);
            clampToCamera(point);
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
                    int effect = MathUtil.random(13, 16);
                    GameScene.createSprite(posX, posY + MathUtil.toFixedPoint(height), 27, effect);
                    break;
                }
            case 1:
                GameScene.createSprite(posX, posY, 5, 32).setFacing(facingLeft());
                break;
            case 2:
                {
                    GameScene.createSprite(getBoxCenterX(4), getBoxSize(4), 5, 36);
                    break;
                }
            default:
                break;
        }
    }

    public void playEffectAnimation(int animation) {
        if (effectSprite == null) {
            effectSprite = new Sprite(GameScene.modelPool[27], screenX, screenY);
            effectSprite.setAnimation(animation, -1);
        } else {
            effectSprite.setAnimation(animation, -1);
        }
    }

    public void setMotionPhase(int phase) {
        SpriteSheet motion = getMap();
        if (motion != null) {
            motion.setPalette(phase);
        }
    }

    // Start, peak and end points of a jump arc towards the target
    public void setupArc(int mode) {
        // The target is the opponent updateBehavior sets each frame.
        Actor target = opponent;
        // params[13] restarts the arc progress. params[14..19] hold start x/y, peak x/y and end
        // x/y.
        params[13] = 0;
        // Mode 11 stores the arc in screen coordinates, and the end point includes the target's
        // height. Other modes store it in world pixels.
        if (mode == 11) {
            params[14] = GameScene.toScreenX(posX);
            params[15] = GameScene.toScreenY(posY);
            params[16] = GameScene.toScreenX((target.posX + posX) / 2);
            // The peak sits 90 pixels above the higher of the two actors, meaning the one with the
            // smaller y.
            params[17] = GameScene.toScreenY(posY <= target.posY ? posY : target.posY) - 90;
            // The landing point is 30 pixels short of the target on the approaching side.
            int offset = posX <= target.posX ? -30 : 30;
            params[18] = offset + GameScene.toScreenX(target.posX);
            params[19] = GameScene.toScreenY(target.posY) + target.height;
        } else {
            params[14] = MathUtil.fromFixed(posX);
            params[15] = MathUtil.fromFixed(posY);
            params[16] = MathUtil.fromFixed((target.posX + posX) / 2);
            params[17] = MathUtil.fromFixed(posY <= target.posY ? posY : target.posY) - 90;
            int offset = posX <= target.posX ? -30 : 30;
            params[18] = offset + MathUtil.fromFixed(target.posX);
            params[19] = MathUtil.fromFixed(target.posY);
        }
    }

    public void setStateKind30(int newState) {
        switch (newState) {
            case 1:
                // A linked leader drives its linked actor's animation too, so linkedActor must be
                // non-null there.
                if (isAttachThree()) {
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
                GameScene.playSound(34);
                break;
            case 6:
            case 7:
            case 28:
                // Linked pairs share one walk animation set. Others pick it by whether they wear
                // armor.
                if (!isAttachThree() && !isBlocked()) {
                    if (isStunned()) {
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
                GameScene.playSound(42);
                break;
            case 11:
                setAnimation(44, 1);
                setupArc(newState);
                GameScene.playSound(42);
                break;
            case 12:
                setAnimation(29, -1);
                break;
            case 13:
                setAnimation(58, 1);
                params[1] = 0;
                GameScene.playSound(35);
                unmarkHeld();
                break;
            case 14:
                setAnimation(3, 1);
                GameScene.playSound(42);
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
                setAnimation(MathUtil.random(9, 12), 1);
                GameScene.playSound(36);
                break;
            case 20:
                GameScene.score += 50;
                GameScene.cameraBounds[0]++;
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
                GameScene.playSound(35);
                unmarkHeld();
                break;
            case 21:
                setAnimation(12, 1);
                // faceTowards reads opponent, so opponent must be set before entering state 21.
                faceTarget(opponent.posX, opponent.posY);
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
                GameScene.playSound(36);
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
                    clearOverlay();
                    GameScene.createSprite(posX, bounds[1], 27, 21);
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
        SpriteSheet motion = getMap();
        if (motion != null) {
            motion.setPalette(phase);
        }
    }

    public void setStateKind31(int newState) {
        switch (newState) {
            case 1:
                if (isPhaseFive()) {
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
                GameScene.playSound(34);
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
                if (isPhaseFive()) {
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
                setAnimation(MathUtil.random(6, 8), 1);
                GameScene.playSound(36);
                break;
            case 14:
                GameScene.score += 40;
                GameScene.cameraBounds[0]++;
                if (isPhaseFive()) {
                    setAnimation(23, 1);
                } else {
                    setAnimation(13, 1);
                    GameScene.playSound(35);
                }
                unmarkHeld();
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
                GameScene.playSound(36);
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
        SpriteSheet motion = getMap();
        if (motion != null) {
            motion.setPalette(phase);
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
                GameScene.playSound(34);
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
                if (isAttached()) {
                    setAnimation(16, 1);
                    break;
                }
                setAnimation(2, 1);
                break;
            case 9:
                if (isAttached()) {
                    setAnimation(16, -1);
                    break;
                }
                setAnimation(3, -1);
                break;
            case 10:
                // params[10] picks between the standing attack (with low-stance variant) and
                // animation 13.
                if (params[10] == 0) {
                    if (isAttached()) {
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
                setAnimation(isAltForm() ? 48 : MathUtil.random(5, 7), 1);
                GameScene.playSound(31);
                break;
            case 16:
                GameScene.score += 30;
                GameScene.cameraBounds[0]++;
                setAnimation(isAltForm() ? 51 : MathUtil.random(11, 13), 1);
                GameScene.playSound(32);
                unmarkHeld();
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
                GameScene.playSound(31);
                break;
            case 23:
                setAnimation(15, -1);
                break;
            case 24:
                setAnimation(15, -1);
                GameScene.playSound(26);
                break;
            case 25:
                setAnimation(18, 1);
                GameScene.playSound(31);
                break;
            case 26:
                setAnimation(20, 1);
                GameScene.playSound(31);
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
            randomizeDelay();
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
                computeScreenRect();
                setAnimation(11, -1);
                GameScene.playSound(42);
                break;
            case 8:
                setAnimation(12, -1);
                break;
            case 9:
                computeScreenRect();
                setAnimation(11, -1);
                GameScene.playSound(42);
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
                    setAnimation(GameScene.randomRange(4, 6), 1);
                }
                GameScene.playSound(33);
                params[1] = 0;
                GameScene.score += 20;
                GameScene.cameraBounds[0]++;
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

    // Angle of the given rectangle's diagonal, or -1 when no rectangles are loaded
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
            length = MathUtil.angle(x2 - x1, y2 - y1);
        }
        return length;
    }

    public void setStateBoss(int newState) {
        switch (newState) {
            case 1:
                if (isAlertMode()) {
                    setAnimation(36, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
            case 3:
                if (isAlertMode()) {
                    setAnimation(37, -1);
                    break;
                }
                setAnimation(2, -1);
                break;
            case 4:
                // The bubble sprite is created only once and cleared again in state 18.
                if (bubbleSprite == null) {
                    bubbleSprite = new Sprite(GameScene.modelPool[21], screenX, screenY);
                    // The bubble uses looping animation 5 from model pool 21.
                    bubbleSprite.setAnimation(5, -1);
                }
                params[12] = 0;
                setAnimation(4, -1);
                GameScene.playSound(10);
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
                GameScene.playSound(11);
                break;
            case 10:
                setAnimation(7, 1);
                break;
            case 11:
                setAnimation(8, 1);
                GameScene.playSound(11);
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
                faceTarget(target2.posX, target2.posY);
                bubbleSprite = null;
                fillTrail();
                clearMove();
                stop();
                break;
            case 19:
                setAnimation(38, 1);
                params[12] = 0;
                break;
            case 20:
                setAnimation(39, -1);
                GameScene.playSound(10);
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
                    int minionKind = GameScene.indexOfFlagId(3);
                    // The minion starts on the boss's position and plays its current animation
                    // once, facing the same way as the boss.
                    Actor minion = spawnMinion(posX, posY, minionKind, 74);
                    minion.setAnimation(minion.getState(), 1);
                    minion.setFacing(hasFlipFlag());
                    GameScene.playSound(28);
                    break;
                }
            case 24:
                setAnimation(43, 1);
                break;
            case 25:
                setAnimation(44, 1);
                faceTarget(target2.posX, target2.posY);
                break;
            case 26:
                setAnimation(45, 1);
                planJump();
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
                velX = facingLeft() ? 768 : -768;
                break;
            case 31:
                setAnimation(51, 1);
                break;
            case 32:
                setAnimation(52, 1);
                faceTarget(target2.posX, target2.posY);
                break;
            case 33:
                setAnimation(53, 1);
                faceTarget(target2.posX, target2.posY);
                GameScene.playSound(19);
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
            if ((flags2 & 1) != 0) {
                anim.renderFlags |= 1;
            } else if ((flags2 & 1) == 0) {
                anim.renderFlags &= ~1;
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
                childList = findEntity(params[3]);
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
        return (flags2 & 1) != 0;
    }

    int getState() {
        int animation;
        if (anim != null && anim.getMap() != null) {
            // The player check has no effect. The animation is read the same way for every actor.
            if (GameScene.player == this) {}
            animation = anim.getAnimation();
        } else {
            animation = -1;
        }
        return animation;
    }

    public void setStateTrigger(int newState) {
        switch (newState) {
            case 2:
                loadBoxes(2);
                setAnimation(params[0], -1);
                break;
            case 3:
                if (!GameScene.isEmptyRect(hitBox)) {
                    // posX >> 8 drops the 8 fractional bits, then the result is divided by the
                    // 30-pixel tile size. For example, 7680 >> 8 = 30 gives tile 1.
                    GameScene.setCellValue(1, (posX >> 8) / 30, (posY >> 8) / 30);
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
        return anim != null && anim.getMap() != null ? anim.getFrameIndex() : -1;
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
        return anim != null && anim.getMap() != null ? anim.getFrameCount() : 0;
    }

    // Current frame, kept below the frame count
    int getClampedFrame() {
        int frame = getCurrentFrame();
        // If the frame count is 0, this returns -1.
        return frame >= getFrameCount() ? getFrameCount() - 1 : frame;
    }

   static boolean copyFlag;
   static int[] altPos = new int[4];
   static int[] iconParams = new int[4];
   ScriptRunner effect;
   int[] flags;
   int[] attackBox = new int[4];
   int animState = -1;

   /**
    * Sums the durations of every row in the current column of the model.
    */
   int getSpeed() {
      int tileX = this.getState();
      int rowCount = this.getFrameCount();
      SpriteSheet model = this.getMap();
      int total = 0;
      for (int row = 0; row < rowCount; row++) {
         total += model.getAnimFrameTime(tileX, row);
      }
      return total;
   }

   void resetFrame() {
      if (this.anim != null) {
         this.anim.setPalette(-1);
      }
   }

   /**
    * Falls back to the pooled model for this kind when there is no animation; returns null if the
    * kind maps to a negative index.
    */
   SpriteSheet getMap() {
      SpriteSheet model = null;
      if (this.anim != null) {
         model = this.anim.getMap();
      } else if (GameScene.flagIdsA[this.kind] >= 0) {
         model = GameScene.modelPool[GameScene.flagIdsA[this.kind]];
      }
      return model;
   }

   /**
    * Returns true on the frame the effect finishes, even though the effect is cleared in that
    * frame.
    */
   boolean updateEffect() {
      boolean active;
      if (this.effect != null) {
         this.effect.update();
         if (this.effect.isDone()) {
            this.effect = null;
         }
         active = true;
      } else {
         active = false;
      }
      return active;
   }

   /**
    * Requires the chosen box to contain the camera rectangle; an empty box gives false except in
    * case 4, where hitBox is tested as is.
    */
   boolean touchesAt(int boxType) {
      switch(boxType) {
      case 0:
         this.loadBoxes(0);
         if (!GameScene.isEmptyRect(this.bounds)) {
            return GameScene.contains(this.bounds, GameScene.cameraBoundsMin);
         }
         break;
      case 1:
         this.loadBoxes(1);
         if (!GameScene.isEmptyRect(this.areaBox)) {
            return GameScene.contains(this.areaBox, GameScene.cameraBoundsMin);
         }
         break;
      case 4:
         this.loadBoxes(4);
         return GameScene.contains(this.hitBox, GameScene.cameraBoundsMin);
      default:
         break;
      }

      return false;
   }

   /**
    * Same as touchesAt but only needs an overlap with the camera rectangle.
    */
   boolean touchesLoose(int boxType) {
      switch(boxType) {
      case 0:
         this.loadBoxes(0);
         if (!GameScene.isEmptyRect(this.bounds)) {
            return GameScene.rectsIntersect(this.bounds, GameScene.cameraBoundsMin);
         }
         break;
      case 1:
         this.loadBoxes(1);
         if (!GameScene.isEmptyRect(this.areaBox)) {
            return GameScene.rectsIntersect(this.areaBox, GameScene.cameraBoundsMin);
         }
         break;
      case 4:
         this.loadBoxes(4);
         return GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin);
      default:
         break;
      }

      return false;
   }

   /**
    * Returns the first pooled effect of targetKind in another group whose attack box overlaps this
    * actor's box, or null.
    */
   Actor findTarget(int targetKind) {
      int[] box;
      // While the player is in state 22, kinds 30 and 31 test their areaBox instead of bounds.
      if (targetKind == 0 && GameScene.player.state == 22 && (this.kind == 31 || this.kind == 30)) {
         this.loadBoxes(1);
         if (GameScene.isEmptyRect(this.areaBox)) {
            return null;
         }
         box = this.areaBox;
      } else {
         this.loadBoxes(0);
         if (GameScene.isEmptyRect(this.bounds)) {
            return null;
         }
         box = this.bounds;
      }

      int index = 0;

      Actor target;
      while(true) {
         if (index >= GameScene.countEA) {
            target = null;
            break;
         }

         target = GameScene.effectPool[index];
         if (this.groupId != target.groupId && targetKind == target.kind) {
            target.loadBoxes(2);
            if (!GameScene.isEmptyRect(target.attackBox) && GameScene.rectsIntersect(box, target.attackBox)) {
               break;
            }
         }

         ++index;
      }

      return target;
   }

   // Maps an angle to one of eight 45-degree sectors.
   int getDirection(int angle) {
      int direction;
      if (angle < 0) {
         // A negative angle means "use this actor's own heading" from getHeight() instead of the
         // argument.
         direction = ((MathUtil.toAngleUnits(this.getHeight()) << 8) + 5760) / 11520;
      } else {
         direction = ((MathUtil.toAngleUnits(angle) << 8) + 5760) / 11520;
      }

      // Adding 5760 (half of 11520) rounds to the nearest sector; a result of 8 wraps to sector 0,
      // so the output is always 0 to 7.
      return direction >= 8 ? 0 : direction;
   }

   boolean isType2(int value) {
      return value == 2;
   }

   void loadBoxes(int content) {
      // Kinds 9, 10, 32 and 38 have hand-built boxes even when an animation is present, so they
      // skip the frame-data path.
      if (this.anim != null && this.anim.getMap() != null && this.kind != 9 && this.kind != 10 && this.kind != 32 && this.kind != 38) {
         this.updateBox();
         int tileX = this.getState();
         int tileY = this.getCurrentFrame();
         int rowCount = this.getFrameCount();
         // The target box is cleared before the depth test, so a frame with too few box layers
         // leaves it empty rather than holding stale values.
         switch(content) {
         case 0:
            GameScene.clearScores(this.bounds);
            break;
         case 1:
            GameScene.clearScores(this.areaBox);
            break;
         case 2:
            GameScene.clearScores(this.attackBox);
            break;
         case 3:
            GameScene.clearScores(altPos);
            break;
         case 4:
            GameScene.clearScores(this.hitBox);
            break;
         default:
            // An unknown content code returns without touching any box.
            return;
         }

         // Out-of-range frame coordinates leave the cleared box empty.
         if (tileX >= 0 && tileY >= 0 && tileY <= rowCount - 1) {
            int tileIndex = this.anim.getMap().getAnimFrame(tileX, tileY);
            switch(content) {
            case 0:
               // Depth is the number of box layers the tile carries; layer n is read only when
               // depth exceeds n.
               if (this.anim.getMap().frameLength(tileIndex) > 0) {
                  this.fillBounds(tileX, tileY, 0, this.bounds, this.flags2 & 7);
               }
               break;
            case 1:
               if (this.anim.getMap().frameLength(tileIndex) > 1) {
                  this.fillBounds(tileX, tileY, 1, this.areaBox, this.flags2 & 7);
               }
               break;
            case 2:
               if (this.anim.getMap().frameLength(tileIndex) > 2) {
                  this.fillBounds(tileX, tileY, 2, this.attackBox, this.flags2 & 7);
               }
               break;
            case 3:
               if (this.anim.getMap().frameLength(tileIndex) > 3) {
                  this.fillBounds(tileX, tileY, 3, altPos, this.flags2 & 7);
               }
               break;
            case 4: {
               // computeBounds returns pixel offsets relative to the actor, mirrored when flags2
               // bit 0 is set.
               this.anim.getMap().computeBounds(this.hitBox, tileX, tileY, 0, 0, this.flags2 & 1);
               int radius = this.getRadius();
               // A radius of 0 or 100 means unscaled; otherwise the box is turned into x, y,
               // width, height before applyScale, so it is not offset by posX and posY here.
               if (radius > 0 && radius != 100) {
                  this.hitBox[2] = this.hitBox[2] - this.hitBox[0];
                  this.hitBox[3] = this.hitBox[3] - this.hitBox[1];
                  this.applyScale(radius, 4, this.hitBox);
               } else {
                  // posX and posY are 8.8, so they are shifted down to pixels before being added
                  // to the pixel offsets.
                  this.hitBox[0] += this.posX >> 8;
                  this.hitBox[1] += this.posY >> 8;
                  this.hitBox[2] += this.posX >> 8;
                  this.hitBox[3] += this.posY >> 8;
               }

               // convert to 8.8 fixed point
               this.hitBox[0] = this.hitBox[0] << 8;
               this.hitBox[1] = this.hitBox[1] << 8;
               this.hitBox[2] = this.hitBox[2] << 8;
               this.hitBox[3] = this.hitBox[3] << 8;
               // The height offset is in pixels and is shifted into 8.8 to lift both edges
               // equally.
               if (this.heightOffset != 0 && this.hasCollision()) {
                  this.hitBox[1] += this.heightOffset << 8;
                  this.hitBox[3] += this.heightOffset << 8;
               }
               break;
            }
            default:
               break;
            }
         }
      } else {
         switch(this.kind) {
         case 2:
            if (this.params[0] == 8) {
               GameScene.clearScores(this.hitBox);
               // A fixed 20 by 20 pixel box centred on the position.
               this.hitBox[0] = this.posX - 2560;
               this.hitBox[1] = this.posY - 2560;
               this.hitBox[2] = this.posX + 2560;
               this.hitBox[3] = this.posY + 2560;
            }
            break;
         case 9:
            GameScene.clearScores(this.hitBox);
            // params are in pixels: 8 and 9 give the offset, 1 and 2 give the width and height.
            this.hitBox[0] = this.posX + (this.params[8] << 8);
            this.hitBox[1] = this.posY + (this.params[9] << 8);
            this.hitBox[2] = this.hitBox[0] + (this.params[1] << 8);
            this.hitBox[3] = this.hitBox[1] + (this.params[2] << 8);
            break;
         case 10:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            break;
         case 32:
            this.areaBox[0] = this.posX + (this.params[1] << 8);
            this.areaBox[1] = this.posY + (this.params[2] << 8);
            this.areaBox[2] = this.areaBox[0] + (this.params[3] << 8);
            this.areaBox[3] = this.areaBox[1] + (this.params[4] << 8);
            this.anim.getMap().computeBounds(this.hitBox, this.getState(), this.getCurrentFrame(), 0, 0, this.flags2 & 1);
            this.hitBox[0] += this.posX >> 8;
            this.hitBox[1] += this.posY >> 8;
            this.hitBox[2] += this.posX >> 8;
            this.hitBox[3] += this.posY >> 8;
            this.hitBox[0] = this.hitBox[0] << 8;
            this.hitBox[1] = this.hitBox[1] << 8;
            this.hitBox[2] = this.hitBox[2] << 8;
            this.hitBox[3] = this.hitBox[3] << 8;
            // The frame box is clipped to the areaBox, so the hit area never extends past the
            // configured region.
            this.hitBox[0] = MathUtil.max(this.areaBox[0], this.hitBox[0]);
            this.hitBox[1] = MathUtil.max(this.areaBox[1], this.hitBox[1]);
            this.hitBox[2] = MathUtil.min(this.areaBox[2], this.hitBox[2]);
            this.hitBox[3] = MathUtil.min(this.areaBox[3], this.hitBox[3]);
            break;
         case 38:
            if (content == 1) {
               this.areaBox[0] = this.posX + (this.params[5] << 8);
               this.areaBox[1] = this.posY + (this.params[6] << 8);
               // The shift applies to the sum: the right edge is posX plus (params[5] + params[7])
               // pixels.
               this.areaBox[2] = this.posX + (this.params[5] + this.params[7] << 8);
               this.areaBox[3] = this.posY + (this.params[6] + this.params[8] << 8);
               break;
            }

            if (content == 4) {
               this.anim.getMap().computeBounds(this.hitBox, this.anim.getAnimation(), this.anim.getFrameIndex(), 0, 0, this.flags2 & 1);
               this.hitBox[0] += this.posX >> 8;
               this.hitBox[1] += this.posY >> 8;
               this.hitBox[2] += this.posX >> 8;
               this.hitBox[3] += this.posY >> 8;
               this.hitBox[0] = this.hitBox[0] << 8;
               this.hitBox[1] = this.hitBox[1] << 8;
               this.hitBox[2] = this.hitBox[2] << 8;
               this.hitBox[3] = this.hitBox[3] << 8;
            }
            break;
         case 100:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            // After this assignment bounds and hitBox are the same array, so later writes to
            // either change both.
            if (this.isPlatform()) {
               this.bounds = this.hitBox;
            }
            break;
         case 103:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[2] << 8);
            this.hitBox[3] = this.posY + (this.params[3] << 8);
            break;
         case 104:
         case 105:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            // Two 30-pixel corner squares: bounds at the start corner and areaBox at the opposite
            // corner; params[3] == 1 selects the bottom-left and top-right pair instead of
            // top-left and bottom-right.
            if (this.kind == 104 && this.params[2] == 2) {
               GameScene.clearScores(this.bounds);
               GameScene.clearScores(this.areaBox);
               if (this.params[3] == 1) {
                  this.bounds[0] = this.hitBox[0];
                  this.bounds[1] = this.hitBox[3] - 7680;
                  this.bounds[2] = this.hitBox[0] + 7680;
                  this.bounds[3] = this.hitBox[3];
                  this.areaBox[0] = this.hitBox[2] - 7680;
                  this.areaBox[1] = this.hitBox[1];
                  this.areaBox[2] = this.hitBox[2];
                  this.areaBox[3] = this.hitBox[1] + 7680;
                  break;
               }

               this.bounds[0] = this.hitBox[0];
               this.bounds[1] = this.hitBox[1];
               this.bounds[2] = this.hitBox[0] + 7680;
               this.bounds[3] = this.hitBox[1] + 7680;
               this.areaBox[0] = this.hitBox[2] - 7680;
               this.areaBox[1] = this.hitBox[3] - 7680;
               this.areaBox[2] = this.hitBox[2];
               this.areaBox[3] = this.hitBox[3];
            }
            break;
         case 106:
            GameScene.clearScores(this.hitBox);
            // A 40 by 320 pixel box centred on the position.
            this.hitBox[0] = this.posX - 5120;
            this.hitBox[1] = this.posY - 40960;
            this.hitBox[2] = this.posX + 5120;
            this.hitBox[3] = this.posY + 40960;
            break;
         case 107:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            break;
         case 108:
            // bounds is rebuilt only when the effect sprite does not use model 3; otherwise it
            // keeps its previous value.
            if (this.effectSprite.getMap() != GameScene.modelPool[3]) {
               this.bounds[0] = this.posX - (this.params[3] << 8);
               this.bounds[1] = this.posY - (this.params[4] << 8);
               this.bounds[2] = this.posX + (this.params[3] << 8);
               this.bounds[3] = this.posY + (this.params[4] << 8);
            }

            this.effectSprite.getMap().computeBounds(this.hitBox, this.effectSprite.getAnimation(), this.effectSprite.getFrameIndex(), 0, 0, this.flags2 & 1);
            this.hitBox[0] += this.posX >> 8;
            this.hitBox[1] += this.posY >> 8;
            this.hitBox[2] += this.posX >> 8;
            this.hitBox[3] += this.posY >> 8;
            this.hitBox[0] = this.hitBox[0] << 8;
            this.hitBox[1] = this.hitBox[1] << 8;
            this.hitBox[2] = this.hitBox[2] << 8;
            this.hitBox[3] = this.hitBox[3] << 8;
            break;
         case 109:
            // hitBox and areaBox are overwritten without clearing, so every corner must be set
            // here.
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            this.areaBox[0] = this.posX + (this.params[2] << 8);
            this.areaBox[1] = this.posY + (this.params[3] << 8);
            this.areaBox[2] = this.posX + (this.params[2] + this.params[4] << 8);
            this.areaBox[3] = this.posY + (this.params[3] + this.params[5] << 8);
            break;
         default:
            break;
         }
      }
   }

   int getBoxCenterX(int boxType) {
      int center;
      switch(boxType) {
      case 0:
         center = this.midpointX(this.bounds);
         break;
      case 1:
         center = this.midpointX(this.areaBox);
         break;
      case 2:
         center = this.midpointX(this.attackBox);
         break;
      case 4:
         center = this.midpointX(this.hitBox);
         break;
      default:
         center = this.midpointX(this.hitBox);
         break;
      }
      return center;
   }

   int getBoxSize(int boxType) {
      int size;
      switch(boxType) {
      case 0:
         size = this.midpointY(this.bounds);
         break;
      case 1:
         size = this.midpointY(this.areaBox);
         break;
      case 2:
         size = this.midpointY(this.attackBox);
         break;
      case 4:
         size = this.midpointY(this.hitBox);
         break;
      default:
         size = this.midpointY(this.hitBox);
         break;
      }
      return size;
   }

   /**
    * Directions are 0 left, 1 up, 2 right and 3 down; touching the map edge blocks movement before
    * the tile flag is checked.
    */
   boolean canMoveDir(int dir) {
      switch(dir) {
      case 0:
         if (this.areaBox[0] >> 8 <= 0) {
            return false;
         }
         break;
      case 1:
         if (this.hitBox[1] >> 8 <= 0) {
            return false;
         }
         break;
      case 2:
         // cameraOffsets[2] and [6] hold the map's right and bottom limits in pixels.
         if (this.areaBox[2] >> 8 >= GameScene.cameraOffsets[2]) {
            return false;
         }
         break;
      case 3:
         if (this.areaBox[3] >> 8 >= GameScene.cameraOffsets[6]) {
            return false;
         }
         break;
      default:
         break;
      }

      return this.isPassable(this.flags[dir]);
   }

   boolean isBlockingType(int tileType) {
      return !this.isPassable(tileType);
   }

   /**
    * Tile types 0, 2, 3, 12, 13, 14 and 15 block movement; every other value passes.
    */
   boolean isPassable(int tileType) {
      if (tileType == 3) {
         return false;
      } else if (tileType == 2) {
         return false;
      } else if (tileType == 0) {
         return false;
      } else if (tileType == 12) {
         return false;
      } else if (tileType == 13) {
         return false;
      } else if (tileType == 14) {
         return false;
      } else {
         return tileType != 15;
      }
   }

   /**
    * Moves to the next node only when canStep accepts the current one; returns true once the list
    * is empty.
    */
   public boolean advancePath(int mode) {
      boolean finished;
      if (this.childList == null) {
         finished = true;
      } else {
         if (this.canStep(this.childList.x, this.childList.y, mode)) {
            this.childList = this.childList.next;
         }

         finished = this.childList == null;
      }

      return finished;
   }

   void checkEdge(int mode) {
      if (this.assignTarget(mode, this.posX + this.velX, this.hitBox[1])) {
         this.markHeld();
      }
   }

   public void setSize(int item) {
      switch(item) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 10:
         this.applyRange(40, 48);
         break;
      case 7:
      case 9:
      case 13:
      case 15:
      case 16:
         this.applyRange(425, 60);
         break;
      default:
         break;
      }
   }

   /**
    * Only items that have a slot trigger an action, and each then fires event 41.
    */
   public void handleAction(int item) {
      if (this.toSlotIndex(item) >= 0) {
         switch(item) {
         case 7:
            GameScene.player.setAction(this, 2);
            GameScene.playSound(41);
            break;
         case 13:
            GameScene.player.setAction(this, 3);
            GameScene.playSound(41);
            break;
         case 15:
            GameScene.player.setAction(this, 5);
            GameScene.playSound(41);
            break;
         case 16:
            GameScene.player.setAction(this, 4);
            GameScene.playSound(41);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Must stay the inverse of toSlotIndex; slots 2 to 5 map to items 7, 13, 16 and 15.
    */
   public int toItemCode(int slot) {
      if (slot == 2) {
         return 7;
      } else if (slot == 3) {
         return 13;
      } else if (slot == 4) {
         return 16;
      } else if (slot == 5) {
         return 15;
      } else {
         return -1;
      }
   }

   public int toSlotIndex(int item) {
      if (item == 7) {
         return 2;
      } else if (item == 13) {
         return 3;
      } else if (item == 16) {
         return 4;
      } else {
         return item == 15 ? 5 : -1;
      }
   }

   /**
    * The state field is stored even for values that have no case.
    */
   public void changeState(int state) {
      switch(state) {
      case 1:
         this.setAnimation(this.params[2], -1);
         break;
      case 2:
         this.setAnimation(this.params[0], 1);
         this.stop();
         break;
      case 3:
         this.setAnimation(this.params[1], -1);
         this.stop();
         if (this.params[5] == 2) {
            // findActor's result is used without a null check, so params[9] must name an existing
            // actor.
            GameScene.findActor(this.params[9]).activate();
         }
         break;
      case 4:
         this.setAnimation(this.params[3], 1);
         break;
      default:
         break;
      }

      this.state = state;
   }

   /**
    * Later ranges overwrite earlier ones, so an angle on a shared boundary takes the later sector;
    * angles from 255 to 285 keep the base value.
    */
   public int getTileType(int base, int angle, boolean updateFacing) {
      int result = base;
      if (angle >= AngleConstants.angle285 && angle <= AngleConstants.angle345) {
         result = base + 1;
      }

      if (angle >= AngleConstants.angle345 && angle <= AngleConstants.angle360 || angle >= AngleConstants.angle0 && angle <= AngleConstants.angle15) {
         result = base + 2;
      }

      if (angle >= AngleConstants.angle15 && angle <= AngleConstants.angle75) {
         result = base + 3;
      }

      if (angle >= AngleConstants.angle75 && angle <= AngleConstants.angle105) {
         result = base + 4;
      }

      if (angle >= AngleConstants.angle105 && angle <= AngleConstants.angle165) {
         result = base + 5;
      }

      if (angle >= AngleConstants.angle165 && angle <= AngleConstants.angle195) {
         result = base + 6;
      }

      if (angle >= AngleConstants.angle195 && angle <= AngleConstants.angle255) {
         result = base + 7;
      }

      if (updateFacing) {
         // Angles from 90 to 270 inclusive face left.
         if (angle >= AngleConstants.angle90 && angle <= AngleConstants.angle270) {
            this.setFacing(true);
         } else {
            this.setFacing(false);
         }
      }

      return result;
   }

   int midpointX(int[] box) {
      // The shift applies to the sum, so this is the midpoint of the left and right edges.
      return box[0] + box[2] >> 1;
   }

   /**
    * Damage is taken from params[1] before any knock-back is applied.
    */
   public void bounce(Actor attacker, int damage, int pushSpeed, int extra) {
      this.params[1] -= damage;
      if (this.isAttached()) {
         this.carrier.blockingActor = null;
         // When the actor is attached, the carrier is released and pushed 10 pixels per frame away
         // from this actor's direction of travel.
         this.carrier.velX = this.velX < 0 ? -2560 : 2560;
         this.carrier.state = 2;
         this.carrier = null;
         this.setStateSoldier(26);
      } else {
         this.setStateSoldier(22);
         boolean attackerFacingLeft = attacker.facingLeft();
         // Kind 7 attackers push by relative position; other attackers push by the way they face.
         if (attacker.kind == 7 ? this.posX < attacker.posX : attackerFacingLeft) {
            this.setFacing(false);
            this.velX = -pushSpeed;
         } else {
            this.setFacing(true);
            this.velX = pushSpeed;
         }
      }
   }

   // Walks the tiles (30 pixels each) on the line between both points.
   public boolean hasClearPath(int x1, int y1, int x2, int y2, int mode) {
      x1 = (x1 >> 8) / 30;
      x2 = (x2 >> 8) / 30;
      y1 = (y1 >> 8) / 30;
      y2 = (y2 >> 8) / 30;
      int dx = x2 - x1;
      int dy = y2 - y1;
      int sx;
      if (dx < 0) {
         dx = -dx;
         sx = -1;
      } else {
         sx = 1;
      }

      int sy;
      if (dy < 0) {
         dy = -dy;
         sy = -1;
      } else {
         sy = 1;
      }

      int error;
      // Bresenham stepping along the longer axis; error starts at half the major delta so the
      // minor axis steps near the middle of each run.
      if (dx > dy) {
         error = dx >> 1;

         while(x1 != x2) {
            if (this.isTileBlocked(mode, x1, y1)) {
               return true;
            }

            // For mode 2 and above only the starting tile is tested before giving up.
            if (mode >= 2) {
               return false;
            }

            x1 += sx;
            error += dy;
            if (error > dx) {
               y1 += sy;
               error -= dx;
            }
         }
      } else {
         error = dy >> 1;

         // The end tile itself is never tested, because the loop stops when the current tile
         // reaches it.
         while(y1 != y2) {
            if (this.isTileBlocked(mode, x1, y1)) {
               return true;
            }

            if (mode >= 2) {
               return false;
            }

            y1 += sy;
            error += dx;
            if (error > dy) {
               x1 += sx;
               error -= dy;
            }
         }
      }

      return false;
   }

   void updateScreenPos() {
      // Screen position is the pixel position less layer 1's scroll; the posFromScreen methods
      // below undo this.
      this.screenX = (this.posX >> 8) - Sprite.getScrollX(1);
      this.screenY = (this.posY >> 8) - Sprite.getScrollY(1);
   }

   void posFromScreenX() {
      // The shift applies to the sum, turning pixels back into 8.8.
      this.posX = this.screenX + Sprite.getScrollX(1) << 8;
   }

   void posFromScreenY() {
      this.posY = this.screenY + Sprite.getScrollY(1) << 8;
   }

   void posFromScreen() {
      this.posX = this.screenX + Sprite.getScrollX(1) << 8;
      this.posY = this.screenY + Sprite.getScrollY(1) << 8;
   }

   int getLayer() {
      return this.layer;
   }

   /**
    * The flags array is created on first use with 17 entries, and slot 8 caches the tile level.
    */
   int updateTileCache() {
      if (this.flags == null) {
         this.flags = new int[17];
      }

      int tileX = (this.posX >> 8) / 30;
      // Tiles are 30 pixels, so a posY of 7680 (30 pixels) gives row 1.
      int tileY = (this.posY >> 8) / 30;
      this.flags[8] = GameScene.getTileLevel(tileX, tileY);
      return this.flags[8];
   }

   boolean hasCollision() {
      return true;
   }

   /**
    * A default of 100 means no scaling in loadBoxes.
    */
   public int getRadius() {
      int radius;
      switch(this.kind) {
      case 0:
         radius = this.params[12];
         break;
      case 1:
         radius = this.params[1];
         break;
      case 27:
         radius = this.params[3];
         break;
      case 30:
         radius = this.params[4];
         break;
      case 31:
         radius = this.params[3];
         break;
      case 33:
         radius = this.params[0];
         break;
      case 35:
         radius = this.params[0];
         break;
      case 36:
         radius = this.params[0];
         break;
      default:
         radius = 100;
         break;
      }

      return radius;
   }

   int getBodyCenterX() {
      return this.bounds[0] + this.bounds[2] >> 1;
   }

   int getBodyCenterY() {
      return this.bounds[1] + this.bounds[3] >> 1;
   }

   boolean isFlying() {
      // Kind 2 counts as flying whatever its flags.
      return (this.flags2 & 0x10000) != 0 || this.kind == 2;
   }

   boolean facingLeft() {
      return (this.flags2 & 1) != 0;
   }

   public int countPath() {
      int count = 0;
      if (this.childList == null) {
         count = 0;
      } else {
         // Counts links, not nodes: a one-node list gives 0 and a three-node list gives 2.
         for(PathNode node = this.childList; node.next != null; node = node.next) {
            ++count;
         }
      }

      return count;
   }

   /**
    * 20 counted links means a path of at least 21 nodes.
    */
   public boolean isPathLong() {
      return this.countPath() >= 20;
   }

   void resolveCollisions() {
      this.loadBoxes(4);
      int[] box = this.hitBox;
      // With copyFlag set the box is copied into iconParams, so the original hitBox is left
      // untouched.
      if (copyFlag) {
         iconParams = GameScene.mergeBounds(iconParams, this.hitBox);
         box = iconParams;
      }

      this.copyBox(box);

      for(int index = 0; index < activeCount; ++index) {
         Actor other = GameScene.bulletPool[activeIndices[index]];
         // Only actors with flags2 bit 0x40 set and without higher priority than this one are
         // tested.
         if ((other.flags2 & 0x40) != 0 && !isHigherPriority(this, other)) {
            other.loadBoxes(4);
            if (this.overlapsRect(MathUtil.tmpRect, box, other.hitBox)) {
               other.drawClipped(MathUtil.tmpRect);
               // The shared temporary rectangle is reset to the full 480 by 320 screen after each
               // use.
               MathUtil.setRect(MathUtil.tmpRect, 0, 0, 480, 320);
            }
         }
      }
   }

   public void updateState() {
      // Behaviour depends on the current animation column; 44 and 55 hand off to fixed follow-up
      // animations.
      switch(this.anim.getAnimation()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         this.moveToward(50, 3, true);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 5:
      case 6:
         this.moveToward(20, 1, true);
         break;
      case 8:
         this.loadBoxes(0);
         // An empty bounds box (left equal to right) never triggers the pickup.
         if (this.bounds[0] != this.bounds[2] && GameScene.rectsIntersect(this.bounds, GameScene.player.areaBox)) {
            GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 2);
            this.kill();
         }
         break;
      case 11:
         this.moveToward(50, 6, true);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 44:
         this.setAnimation(42, 1);
         break;
      case 53:
      case 54:
         // animState of -1 means no animation has been set yet, so the current one is started
         // once.
         if (this.animState == -1) {
            this.setAnimation(this.getState(), 1);
         }

         if (this.anim.isFinished()) {
            this.clearTarget(false);
            this.setAnimation(55, 1);
         }
         break;
      case 55:
         this.velX = 0;
         this.velY = 0;
         this.moveToward(50, 3, false);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 67:
         if (this.animState == -1) {
            this.setAnimation(this.getState(), 1);
         }

         if (this.anim.isFinished()) {
            this.setAnimation(68, 1);
         }
         break;
      case 68:
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 74:
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      default:
         break;
      }
   }

/**
 * Actor holds its position, velocity and boxes in fixed point with 8 fractional bits: a value
 * shifted right by 8 is in pixels. For example, posX 25600 is pixel 256.
 */
    DialogueBox animator;
    int[] edgeTiles;
    int offsetX;
    int offsetY;
    int delay;
    Actor target2;

    public void updateStateA() {
        switch(anim.getAnimation()) {
            default:
                break;
            case 0:
                // The checks run in order and stop at the first true one, so consumeFlag4000 only
                // clears the 0x4000 bit when neither overlap check matched. Reordering them
                // changes when that one-shot flag is spent.
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    GameScene.playSound(29);
                    setAnimation(1, 1);
                    clearTarget(false);
                }
                break;
            case 1:
            case 8:
            case 10:
                if(anim.isFinished()) {
                    kill();
                }
                break;
            case 2:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    setAnimation(3, 1);
                }
                break;
            case 3:
                if(anim.isFinished()) {
                    setAnimation(4, -1);
                }
                break;
            case 4:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    GameScene.setEvent(posX, posY, -1, true, true, false, 14);
                    spawnChild(1, 12, 0, posX, posY, 0, 0);
                    GameScene.createSprite(posX, posY, 27, 10);
                    kill();
                }
                break;
            case 5:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    clearTarget(false);
                    GameScene.setEvent(posX, posY, -1, true, true, false, 14);
                    spawnChild(1, 12, 0, posX, posY, 0, 0);
                    GameScene.createSprite(posX, posY, 27, 10);
                    kill();
                }
                break;
            case 6:
            case 9:
            case 11:
                if(!GameScene.hasFlag21()) {
                    // Velocity is forced back to -1792 on every frame with no dialog open, so any
                    // change made elsewhere lasts only one frame. While a dialog is open the actor
                    // keeps its current velocity.
                    velX = -1792;
                    resetWalk();
                }
                updateScreenPos();
                // The actor is removed only once it is more than 60 pixels past the left screen
                // edge and is also no longer touching type 4.
                if(screenX < -60 && !touchesAt(4)) {
                    kill();
                }
                // The contact check always runs in state 6. In states 9 and 11 it is skipped while
                // the player is in state 57.
                if(getState() == 6 || GameScene.player.state != 57) {
                    loadBoxes(0);
                    if(!GameScene.isEmptyRect(bounds) && GameScene.rectsIntersect(bounds, GameScene.player.areaBox)) {
                        triggerActor(GameScene.player, lookupCost(26), 13, 0, 0, 26);
                    }
                }
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    // States 9 and 11 play the state 10 exit animation, and only state 9 fires
                    // event 29. State 6 instead spawns the burst and is removed at once.
                    if(getState() == 9 || getState() == 11) {
                        if(getState() != 11) {
                            GameScene.playSound(29);
                        }
                        setAnimation(10, 1);
                    } else {
                        GameScene.setEvent(posX, posY, -1, true, true, false, 14);
                        spawnChild(1, 12, 0, posX, posY, 0, 0);
                        GameScene.createSprite(posX, posY, 27, 10);
                        kill();
                    }
                    // This runs on both branches, after setAnimation or kill.
                    clearTarget(true);
                }
                break;
            case 7:
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    GameScene.playSound(29);
                    setAnimation(8, 1);
                    clearTarget(false);
                }
                break;
        }
    }

    public void updateStateB() {
        switch(anim.getAnimation()) {
            default:
                break;
            case 0:
                if(touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                    clearTarget(false);
                }
                break;
        }
    }

    public void updateStateC() {
        int angle;
        switch(anim.getAnimation()) {
            default:
                break;
            case 5:
                if(GameScene.distanceBetween(this, GameScene.player) <= 90) {
                    setAnimation(12, -1);
                }
                break;
            case 12:
                if(velX == 0) {
                    // The direction is picked only while velX is 0, so an actor already moving
                    // keeps its heading. If the chosen cosine is 0, velX stays 0 and a new angle
                    // is picked next frame.
                    if(MathUtil.randomRange(0, 100) < 50) {
                        angle = GameConstants.escapeAngle;
                    } else {
                        angle = GameConstants.escapeAngleAlt;
                    }
                    velX = MathUtil.cosOf(angle) * 10;
                    velY = MathUtil.sinOf(angle) * 10;
                    if(velX < 0) {
                        setFacing(true);
                    }
                }
                resetWalk();
                // The actor is removed as soon as it stops touching type 4 while fleeing.
                if(!touchesAt(4)) {
                    kill();
                }
                break;
            case 26:
                loadBoxes(0);
                // The hit only applies while the player is in state 57. Damage 9999 is applied,
                // and the actor moves to state 43, which removes it once the animation finishes.
                if(!GameScene.isEmptyRect(bounds) && GameScene.player.state == 57) {
                    GameScene.player.loadBoxes(1);
                    if(GameScene.rectsIntersect(bounds, GameScene.player.areaBox)) {
                        GameScene.player.takeHit(this, 9999, 0);
                        setAnimation(43, 1);
                    }
                }
                break;
            case 37:
                loadBoxes(0);
                if(!GameScene.isEmptyRect(bounds)) {
                    for(int index = 0; index < GameScene.countEA; index++) {
                        Actor other = GameScene.effectPool[index];
                        // Only actors from another group, of kind 30 or 31, and with a carrier are
                        // pushed. The carried actor is turned to face away from this one before
                        // its reaction state is set.
                        if(groupId != other.groupId && (other.kind == 30 || other.kind == 31) && other.carrier != null) {
                            other.loadBoxes(0);
                            if(!GameScene.isEmptyRect(other.bounds) && GameScene.rectsIntersect(bounds, other.bounds)) {
                                if(posX > other.posX) {
                                    other.setFacing(false);
                                } else {
                                    other.setFacing(true);
                                }

                                if(other.kind == 30) {
                                    other.params[1] = 0;
                                    other.setStateKind30(20);
                                } else {
                                    other.params[1] = 0;
                                    other.setStateKind31(14);
                                }
                            }
                        }
                    }

                    if(GameScene.player.state == 60) {
                        GameScene.player.loadBoxes(0);
                        if(GameScene.rectsIntersect(bounds, GameScene.player.bounds)) {
                            GameScene.player.takeHit(this, 9999, 13);
                        }
                    }
                }
                break;
            case 43:
                if(anim.isFinished()) {
                    kill();
                }
                break;
            case 44:
            case 46:
            case 48:
                // States 44, 46 and 48 each move to the next odd state when hit. That odd state
                // then advances once more when its animation ends. For example, 44 goes to 45,
                // then to 46.
                if(touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    GameScene.playSound(29);
                    setAnimation(getState() + 1, 1);
                    clearTarget(false);
                }
                break;
            case 45:
            case 47:
            case 49:
                if(anim.isFinished()) {
                    setAnimation(getState() + 1, 1);
                }
                break;
        }
    }

    public void updateStateD() {
        switch(anim.getAnimation()) {
            default:
                break;
            case 0:
                // animState -1 means no animation has been set yet, so the current state is
                // started once, playing once.
                if(animState == -1) {
                    setAnimation(getState(), 1);
                }
                // This fires on every frame while the tile row is 13, not only once.
                if(getCurrentFrame() == 13) {
                    GameScene.startShake(0, 3, 10);
                    GameScene.vibrateIfEnabled(300);
                }
                // The contact check runs only on frames where the animation is still playing. The
                // frame it ends switches to state 1 instead.
                if(anim.isFinished()) {
                    setAnimation(1, 1);
                } else {
                    loadBoxes(0);
                    if(!GameScene.isEmptyRect(bounds) && GameScene.rectsIntersect(bounds, GameScene.player.areaBox)) {
                        triggerActor(GameScene.player, lookupCost(25), 13, 0, 0, 25);
                    }
                }
                break;
            case 1:
                if(anim.isFinished()) {
                    kill();
                }
                break;
            case 47:
                if(GameScene.rectsIntersect(hitBox, GameScene.player.areaBox)) {
                    setAnimation(49, 1);
                }
                break;
            case 48:
                if(GameScene.rectsIntersect(hitBox, GameScene.player.areaBox)) {
                    setAnimation(50, 1);
                }
                break;
            // States 49 and 50 are one-shot reactions that return to the looping 47 and 48 states.
            case 49:
                if(anim.isFinished()) {
                    setAnimation(47, -1);
                }
                break;
            case 50:
                if(anim.isFinished()) {
                    setAnimation(48, -1);
                }
                break;
            case 53:
            case 55:
            case 57:
            case 59:
                // The box is the 480x320 view starting at the camera origin, with the position
                // converted to pixels. Leaving the view clears the player's inArea flag, and that
                // blocks the advance branch below.
                if(!GameScene.overlapsBox(posX >> 8, posY >> 8, GameScene.cameraX2, GameScene.cameraY2, GameScene.cameraX2 + 480, GameScene.cameraY2 + 320) && GameScene.player.inArea) {
                    GameScene.player.inArea = false;
                }

                if(touchesLoose(4)) {
                    // The overlap check takes precedence. The nearby or flag branch only advances,
                    // to the next even state, while the player is still in the area.
                    if(hasOverlap()) {
                        if(GameScene.hasFlag21()) {
                            setAnimation(63, 1);
                        } else {
                            setAnimation(62, 1);
                        }
                        clearTarget(false);
                    } else if((hasNearbyFlag() || consumeFlag4000()) && GameScene.player.inArea) {
                        setAnimation(getState() + 1, 1);
                        setSolid(false);
                    }
                }
                break;
            case 54:
            case 56:
            case 58:
            case 60:
                // Even states 54 to 60 move on to the following odd state and loop there (repeat
                // count -1).
                if(anim.isFinished()) {
                    setAnimation(getState() + 1, -1);
                }
                break;
        }
    }

    public void updateGuard() {
        if(kind != 4) {
            return;
        }
        // params[0] is used as an index into flagIdsB, so it must be a valid index for every actor
        // of kind 4.
        if(GameScene.flagIdsB[params[0]] == 34) {
            switch(anim.getAnimation()) {
                default:
                    break;
                case 18:
                    GameScene.playSound(29);
                    setAnimation(19, 1);
                    clearTarget(false);
                    break;
                case 50:
                    kill();
                    break;
            }
        }
    }

    boolean isBusy() {
        int seq = -1;

        // seq stays -1 for other kinds, so they only match a dialog whose seqIndex is -1.
        switch(kind) {
            default:
                break;
            case 1:
                seq = params[8];
                break;
            case 22:
                seq = params[0];
                break;
            case 27:
                seq = params[0];
                break;
            case 30:
                seq = params[0];
                break;
            case 31:
                seq = params[0];
                break;
        }

        return GameScene.currentDialog != null && GameScene.currentDialog.isPlaying() && seq == GameScene.currentDialog.seqIndex;
    }

    Actor findOverlapActor() {
        loadBoxes(0);
        // An empty box means no collision frame this tick, and nothing can overlap.
        if(GameScene.isEmptyRect(bounds)) {
            return null;
        } else {
            for(int index = 0; index < GameScene.countEA; index++) {
                Actor other = GameScene.effectPool[index];
                if(groupId != other.groupId) {
                    other.loadBoxes(2);
                    // Only actors from another group are checked, using their attack box (box set
                    // 2) against this actor's box set 0.
                    if(!GameScene.isEmptyRect(other.attackBox) && GameScene.rectsIntersect(bounds, other.attackBox)) {
                        return other;
                    }
                }
            }
            return null;
        }
    }

    boolean hasOverlap() {
        return findOverlapActor() != null;
    }

    boolean hasNearbyFlag() {
        loadBoxes(0);
        if(GameScene.isEmptyRect(bounds)) {
            return false;
        } else {
            for(int index = 0; index < GameScene.fixedActorCount; index++) {
                Actor other = GameScene.fixedActors[index];
                if(other != null) {
                    if(other.kind == 2 && other.state == 1) {
                        // Markers with params[0] 2 are resolved by collidesWith alone and end the
                        // scan with its result, even when it is false.
                        if(other.params[0] == 2) {
                            return collidesWith(other);
                        }

                        if(GameScene.actorInBox(other, bounds)) {
                            // The marker is moved to state 2 as a side effect, so a later caller
                            // no longer sees it as state 1. This query is not read-only.
                            other.state = 2;
                            return true;
                        }
                    } else if(other.kind == 108 && GameScene.rectsIntersect(other.bounds, bounds)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    boolean isFlagKind() {
        return kind == 31 || kind == 27;
    }

    boolean isReadyKind() {
        if(kind == 31) {
            // For kind 31, ready also requires the row count to be greater than the current tile
            // row.
            if(state == 17 && getState() == 25 && getFrameCount() > getCurrentFrame()) {
                return true;
            }
        } else if(kind == 27 && state == 18 && getState() == 64) {
            return true;
        }
        return false;
    }

    boolean consumeFlag4000() {
        if((flags2 & 0x4000) != 0) {
            // Clears the same 0x4000 bit that was tested, so each raised flag is reported once.
            clearFlag(16384);
            return true;
        }
        return false;
    }

    void updateBox() {
        // A negative state or row means no frame is mapped; the offsets keep their old values.
        if(getState() < 0 || getCurrentFrame() < 0) {
            return;
        }
        // Offsets come from the per-state row table plus the row, and are scaled to fixed point.
        // Flag bits 1 and 2 mirror them horizontally and vertically.
        int index = anim.getMap().rowOffsets[getState()] + getCurrentFrame();
        offsetX = anim.getMap().tileOffsetX(index) << 8;
        if((flags2 & 1) != 0) {
            offsetX = -offsetX;
        }
        offsetY = anim.getMap().tileOffsetY(index) << 8;
        if((flags2 & 2) != 0) {
            offsetY = -offsetY;
        }
    }

    public void resetMotion() {
        velX = 0;
        velY = 0;
        animTick = 0;
        delay = 0;
    }

    // Adds the pending acceleration to the velocity and the velocity to the position, then clears the acceleration.
    void resetWalk() {
        if(GameScene.halfSpeed) {
            // In half-speed mode, both the added acceleration and the position step are divided by
            // scaleDivisor.
            velX += animTick / GameScene.scaleDivisor;
            velY += delay / GameScene.scaleDivisor;
            posX += velX / GameScene.scaleDivisor;
            posY += velY / GameScene.scaleDivisor;
        } else {
            velX += animTick;
            velY += delay;
            posX += velX;
            posY += velY;
        }
        // The acceleration only applies for one step; it must be added again each frame.
        animTick = 0;
        delay = 0;
    }

    boolean moveStep() {
        boolean stuck;
        // The position is saved so a blocked move can be undone. Velocity is not restored and
        // keeps the acceleration just added.
        int currX = posX;
        int currY = posY;
        resetWalk();
        returnToBase(true);

        boolean blocked;
        if(velX < 0) {
            // Only the edge tile on the side of travel is tested: index 12 when moving left, 13
            // when moving right. With velX 0 the move is never blocked.
            blocked = isBlockingType(flags[12]);
        } else {
            blocked = false;
        }

        stuck = blocked;
        if(velX > 0) {
            stuck = blocked | isBlockingType(flags[13]);
        }

        if(stuck) {
            posX = currX;
            posY = currY;
            return false;
        }

        return true;
    }

    public boolean canTrigger() {
        if(isType18(updateTileCache())) {
            return false;
        }

        switch(kind) {
            default:
                break;
            case 0:
                // A kind 0 actor with params[16] of 0 can never be triggered. It also cannot be
                // triggered while carried, in any of the listed states, or while the player is in
                // a listed state.
                if(params[16] == 0) {
                    return false;
                }

                int playerState = GameScene.player.getState();

                boolean triggerable = true;
                if(state == 20 || state == 21 || state == 45 || state == 34 || state == 46 || state == 47 || state == 48 || state == 49 || state == 86 || state == 87 || state == 88 || state == 44 || state == 43 || state == 50 || state == 51 || state == 52 || state == 53 || state == 54 || state == 27) {
                    triggerable = false;
                }

                if(triggerable && !(playerState >= 13 && playerState <= 17) && !(playerState >= 53 && playerState <= 55) && playerState != 113 && playerState != 67 && carrier == null) {
                    return true;
                }
                return false;
            case 4:
                // For kind 4, the result depends on the flag id at params[0]; ids not listed are
                // never triggerable.
                switch(GameScene.flagIdsB[params[0]]) {
                    default:
                        break;
                    case 35:
                        if(getState() == 0 || getState() == 3 || getState() == 4 || getState() == 10 || getState() == 11 || getState() == 12) {
                            return true;
                        }
                        return false;
                    case 20:
                    case 15:
                    case 36:
                        return true;
                    case 37:
                        if(isBlocking()) {
                            return true;
                        }
                        return false;
                }
                return false;
            case 22:
                return params[5] != 0 && state != 10 && state != 27;
            case 27:
                return params[5] != 0;
            case 33:
                return isAlive() || isBlocking();
            case 30:
                return params[6] != 0 && state != 10 && state != 11 && state != 12;
            case 31:
                if(params[5] != 0 && !isPhaseFive()) {
                    return true;
                }
                return false;
        }
        return true;
    }

    public void clearPath() {
        // Clears the nodes after the head, then drops the head reference itself.
        if(childList != null && childList.next != null) {
            childList.next.clear();
        }
        childList = null;
    }

    void markDone() {
        params[34] = 1;
        flags2 |= 4;
    }

    boolean hasFlag1000() {
        return (params[2] & 0x1000) != 0;
    }

    boolean hasFlag4000() {
        return (params[2] & 0x4000) != 0;
    }

    public int getHeight() {
        Actor target = target2 != null ? target2 : GameScene.player;
        // Masking the top two bits keeps the result in 0 to 0x3fffffff, so the sign bit is never
        // set.
        return compareDistance(target) & 0x3fffffff;
    }

    public int tryAttackTargets() {
        int result;
        // A pending 0x4000 flag is handled before any marker scan and ends the call.
        if(consumeFlag4000()) {
            triggerActor(this, lookupCost(4), 15, 0, 0, 4);
            return 1;
        }
        result = -1;

        loadBoxes(0);
        // Return codes: 1 is a hit or marker collision, 2 is a type 3 marker, 4 is a kind 108 zone
        // with params[5] 32, and -1 is nothing.
        for(int index = 0; index < GameScene.fixedActorCount; index++) {
            Actor other = GameScene.fixedActors[index];
            if(other != null) {
                if(other.kind == 2) {
                    if(other.state == 2 || other.params[0] == 7 || other.params[0] == 14 || other.params[0] == 15 || other.params[0] == 16 || other.params[0] == 17 || other.params[0] == 11 || other.params[0] == 21 || other.params[0] == 30 || other.params[0] == 22 || other.params[0] == 23 || other.params[0] == 24) {
                        continue;
                    }

                    if(other.params[0] == 8) {
                        other.loadBoxes(4);
                        if(GameScene.rectsIntersect(other.hitBox, bounds)) {
                            if(other.params[0] != 13) {
                                triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                                // The marker is set to state 2 so it is not applied again; markers
                                // in state 2 are skipped above.
                                other.state = 2;
                            }
                            return 1;
                        }
                        continue;
                    }
                    if(other.params[0] == 2) {
                        if(collidesWith(other)) {
                            return 1;
                        }
                        continue;
                    }
                    if(other.params[0] == 3) {
                        if(GameScene.actorInBox(other, bounds) && kind != 26) {
                            triggerActor(this, lookupCost(other.params[0]), 2, other.params[3], other.params[4], other.params[0]);
                            return 2;
                        }
                        continue;
                    }
                    int[] box = bounds;
                    // For type 34 markers, the test box is the carrier's, not this actor's: box
                    // set 0 for kind 31 and the hit box for other kinds. This only applies when
                    // the carrier is kind 1 with params[3] equal to 3.
                    if(other.params[0] == 34 && carrier != null && carrier.kind == 1 && carrier.params[3] == 3) {
                        if(kind == 31) {
                            carrier.loadBoxes(0);
                            box = carrier.bounds;
                        } else {
                            carrier.loadBoxes(4);
                            box = carrier.hitBox;
                        }
                    }

                    if(GameScene.actorInBox(other, box)) {
                        // An uncarried actor that reaches a type 34 marker ends the whole scan
                        // with -1.
                        if(other.params[0] == 34 && carrier == null) {
                            return -1;
                        }

                        other.params[15] = posX;
                        // The marker stores where and how it was hit, for its own later use.
                        other.params[16] = posY + MathUtil.toFixedPoint(heightOffset);
                        if(kind == 30) {
                            if(isStunned()) {
                                other.params[17] = 1;
                            } else {
                                other.params[17] = 2;
                            }
                        } else if(kind == 31) {
                            other.params[17] = 2;
                            if(isFlying2()) {
                                // A flying kind 31 actor bounces the marker back: half its
                                // horizontal speed, reversed, and a fixed upward speed. The
                                // marker's type is set to -1, so it matches no marker case
                                // afterwards.
                                other.params[3] = -other.params[3] / 2;
                                other.params[4] = -7168;
                                other.params[0] = -1;
                                params[4] = 1;
                                return 1;
                            }
                        }

                        triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                        other.state = 2;
                        return 1;
                    }
                } else if(other.kind == 108) {
                    if(other.params[5] == 32) {
                        loadBoxes(1);
                        if(GameScene.rectsIntersect(areaBox, other.bounds)) {
                            triggerActor(this, lookupCost(other.params[5]), other.params[5], 0, 0, other.params[5]);
                            return 4;
                        }
                    }
                } else if(other.kind == 20) {
                    if(other.canAttack(this)) {
                        triggerActor(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                } else if(other.kind == 39) {
                    if(other.state == 3 && other.overlapsHitBox(other.attackBox, this)) {
                        triggerActor(this, 27, 5, 0, 0, 31);
                    }
                } else if(other.kind == 8 && other.overlapsArea(this)) {
                    triggerActor(this, 27, 5, 0, 0, 31);
                    return 1;
                }
            }
        }

        return result;
    }

    public void drawPath() {
        PathNode current = childList;
        while(current != null) {
            PathNode next = current.next;
            if(next != null) {
                int x1 = GameScene.toScreenX(current.x);
                int y1 = GameScene.toScreenY(current.y);
                int x2 = GameScene.toScreenX(next.x);
                int y2 = GameScene.toScreenY(next.y);
                // 16711680 is 0xFF0000, a red RGB value. Each segment joins a node to the next,
                // converted from pixels to tiles.
                MathUtil.setColor(16711680);
                MathUtil.drawSegment(x1, y1, x2, y2);
            }
            current = next;
        }
    }

    void kill() {
        unmarkHeld();
        releaseTarget();
        // Killing only sets bit 0x8000 and the global actorKilled flag. References are kept until
        // release is called.
        flags2 |= 0x8000;
        GameScene.actorsRemoved = true;
        if(GameScene.bossSprite == this) {
            GameScene.bossSprite = null;
        }
    }

    boolean isKilled() {
        return (flags2 & 0x8000) != 0;
    }

    void release() {
        // Clears the HUD and camera hooks if they point at this actor, so nothing keeps it after
        // release.
        if(GameScene.hudRight != null && GameScene.hudRight == this) {
            GameScene.hudRight = null;
            GameScene.player.resetBoundsA();
        }

        if(GameScene.cursorObject != null && GameScene.cursorObject == this) {
            GameScene.cursorObject = null;
            GameScene.clearScores(GameScene.cameraLocks);
        }

        anim = null;
        effectSprite = null;
        effect = null;
        if(animator != null) {
            animator.free();
            animator = null;
        }
    }

    boolean isActive() {
        return (flags2 & 0x20) == 0;
    }

    boolean isPaused() {
        return (flags2 & 0x10) != 0;
    }

    void activate() {
        updateGuard();
        if(!isActive()) {
            // Reactivation clears both the inactive (0x20) and paused (0x10) bits, then reapplies
            // the kind-specific bits 4 and 8.
            flags2 &= ~0x20;
            flags2 &= ~0x10;
            if(kind == 101 || kind == 25 || (kind == 104 && params[2] == 11)) {
                flags2 |= 4;
            }
            if(kind == 25) {
                flags2 |= 8;
            }
            if(kind == 100 && params[0] == 6) {
                flags2 |= 4;
                // The race timer is only reset when it has run out, so a running race keeps its
                // remaining time.
                if(raceTime <= 0) {
                    raceTime = 90000;
                }
            }
        }
    }

    void deactivate() {
        flags2 |= 0x20;
        if(kind == 100 && params[0] == 6) {
            // This undoes the bit 4 that refreshFlags sets for this kind.
            flags2 &= ~4;
        }

        if(GameScene.cursorObject != null && GameScene.cursorObject == this) {
            GameScene.cursorObject = null;
            GameScene.clearScores(GameScene.cameraLocks);
        }

        if(GameScene.hudRight != null && GameScene.hudRight == this) {
            GameScene.hudRight = null;
            GameScene.player.resetBoundsA();
        }

        if(GameScene.bossSprite == this) {
            GameScene.bossSprite = null;
        }
    }

    int midpointY(int[] box) {
        // Addition binds tighter than the shift, so this is (top + bottom) / 2. For example, 100
        // and 300 give 200.
        return box[1] + box[3] >> 1;
    }

    void moveToward(int amount, int hitType, boolean oneWay) {
        if(getState() == 64) {
            return;
        }
        loadBoxes(0);
        // A zero-width box means no active frame, and no hits are dealt.
        if(bounds[0] != bounds[2]) {
            for(int index = 0; index < GameScene.countEA; index++) {
                // Kind 0 targets are hit only when oneWay is true, and kind 22 targets are never
                // hit. States 60 and 49 hit only kind 0, and carried actors are skipped.
                if(groupId != GameScene.effectPool[index].groupId && (oneWay || GameScene.effectPool[index].kind != 0) && GameScene.effectPool[index].kind != 22) {
                    if((getState() == 60 || getState() == 49) && GameScene.effectPool[index].kind != 0) {
                        continue;
                    }

                    if(isCarrying(GameScene.effectPool[index])) {
                        continue;
                    }

                    // hitType 1 tests against the target's box set 1; other types test against box
                    // set 0.
                    if(hitType == 1) {
                        GameScene.effectPool[index].loadBoxes(1);
                        if(GameScene.rectsIntersect(bounds, GameScene.effectPool[index].areaBox)) {
                            triggerActor(GameScene.effectPool[index], amount, hitType, 0, 0, 12);
                        }
                    } else {
                        GameScene.effectPool[index].loadBoxes(0);
                        if(GameScene.rectsIntersect(bounds, GameScene.effectPool[index].bounds)) {
                            triggerActor(GameScene.effectPool[index], amount, hitType, 0, 0, 12);
                        }
                    }
                }
            }
        }
    }

    void updateFocus() {
        // The actor takes the camera only while the player is inside its hit box and no other
        // actor holds it.
        if(GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, hitBox) && (GameScene.cursorObject == null || GameScene.cursorObject == this)) {
            GameScene.cursorObject = this;
            if((params[1] & 1) != 0) {
                GameScene.cameraLocks[0] = hitBox[0] >> 8;
            }
            if((params[1] & 2) != 0) {
                GameScene.cameraLocks[1] = hitBox[1] >> 8;
            }
            if((params[1] & 4) != 0) {
                // The right and bottom limits subtract the 480x320 view size, so they lock the
                // camera origin. For example, a right edge at pixel 2000 gives 1520.
                GameScene.cameraLocks[2] = (hitBox[2] >> 8) - 480;
            }
            if((params[1] & 8) != 0) {
                GameScene.cameraLocks[3] = (hitBox[3] >> 8) - 320;
            }
        } else if(GameScene.cursorObject == this) {
            GameScene.cursorObject = null;
            GameScene.clearScores(GameScene.cameraLocks);
        }
    }

    boolean isTriggered() {
        if(params[0] == 34) {
            int playerState = getState();
            if(playerState == 62 || playerState == 60) {
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialOpen() {
        return params[5] == 2 && state == 1;
    }

    // Stores the attack box relative to the position, in pixels.
    public void stop() {
        loadBoxes(0);
        loadBoxes(1);
        loadBoxes(2);
        // Subtraction binds tighter than the shift, so these are pixel offsets from the position.
        // For example, attackBox[0] 51200 with posX 25600 gives 100.
        params[11] = attackBox[0] - posX >> 8;
        params[12] = attackBox[1] - posY >> 8;
        params[13] = attackBox[2] - posX >> 8;
        params[14] = attackBox[3] - posY >> 8;
    }

    PathNode entryNode;
    // up to 10 path points (x, y); unused slots have x = -1
    int[][] gridCells;
    public static boolean alerted = false;
    static int[] cachedIds;
    int[] layout;

    void updateStateMachine() {
        switch (state) {
            case 0:
                if (params[5] == 0) {
                    changeState(3);
                } else if (params[5] == 1) {
                    // A non-positive timer is topped up by params[5] (1 here) and the actor starts
                    // idle in state 3 instead of state 1.
                    if (params[8] <= 0) {
                        params[8] += params[5];
                        changeState(3);
                    } else {
                        changeState(1);
                    }
                } else if (params[5] == 2) {
                    changeState(1);
                } else if (params[5] == 3) {
                    changeState(1);
                } else if (params[5] == 4) {
                    changeState(3);
                } else if (params[5] == 5) {
                    childList = findEntity(params[9]);
                    changeState(3);
                }

                break;
            case 1:
                if (params[5] == 1) {
                    // The timer in params[8] runs by frame time; the leftover is kept by adding
                    // the next period, so timing does not drift.
                    params[8] -= MathUtil.frameDelta;
                    if (params[8] <= 0) {
                        params[8] += params[7];
                        changeState(2);
                    }
                } else if (params[5] == 2) {
                    if (hasNearbyFlag() || consumeFlag4000()) {
                        changeState(2);
                    }
                }

                break;
            case 2:
                if (anim.isFinished()) {
                    changeState(3);
                }

                break;
            case 3:
                if (params[5] == 1) {
                    params[8] -= MathUtil.frameDelta;
                    if (params[8] <= 0) {
                        params[8] += params[6];
                        changeState(1);
                    }
                } else if (params[5] == 3) {
                    params[8] -= MathUtil.frameDelta;
                    if (params[8] <= 0) {
                        // This mode waits once and does not reload its timer.
                        params[8] = 0;
                        changeState(1);
                    }
                } else if (params[5] == 5) {
                    // Path mode moves by 384 times the speed factor in params[10] and then reloads
                    // its collision boxes to match the new position.
                    followPath(384 * params[10], MathUtil.frameDelta);
                    loadBoxes(2);
                }

                break;
            case 4:
                if (anim.isFinished()) {
                    changeState(1);
                }
        }
    }

    public void updateAliveAnim() {
        switch (kind) {
            case 33: 
                if (isAlive()) {
                    setAnimation(0, -1);
                } else if (getState() != 15) {
                    setAnimation(1, -1);
                }
        }
    }

    public boolean isBlocking() {
        // State 14 and states 0 to 7 block; every other state does not.
        return getState() == 14 ? true : (getState() >= 0 && getState() <= 7);
    }

    public boolean isAlive() {
        // A value of 0 in params[1] means alive.
        return this.params[1] == 0;
    }

    public boolean isSpawner() {
        return this.params[4] == 1;
    }

    public void chasePlayer() {
        if (GameScene.player.state != 57 && this.isAlive()) {
            loadBoxes(2);
            // The player is hit only when the attack box is not empty, so frames without an attack
            // box never deal damage.
            if (!GameScene.isEmptyRect(this.attackBox) && GameScene.rectsIntersect(this.attackBox, GameScene.player.bounds)) {
                triggerActor(GameScene.player, lookupCost(25), 13, 0, 0, 25);
            }

        }
    }

    public void updateWave() {
        if (this.isSpawner()) {
            if (touchesAt(1)) {
                this.shakeScreen();
            }

            if (!alerted) {
                alerted = isAnyFallingActive();
            }

            if (!alerted) {
                // Event 38 fires every 26 frames, and only for actors with anchorX 1.
                if (this.anchorX == 1 && MathUtil.frameCount % (13 * 2) == 0) {
                    GameScene.playSound(38);
                }
            } else if (this.screenX < -60 && !touchesAt(4)) {
                ++this.params[3];
                if (this.params[3] >= this.params[2]) {
                    GameScene.stopSfx(13);
                    this.shakeScreen();
                    // When the last life is used the actor is killed instead of being placed
                    // again.
                    --this.params[5];
                    if (this.params[5] <= 0) {
                        this.kill();
                    } else {
                        this.params[3] = 0;
                        this.initSpeed();
                        GameScene.playLoadingIcon(GameScene.scrollState, 0);
                        // A respawned wave actor is placed 960 to 1440 to the right, so it enters
                        // the screen again.
                        this.screenX = MathUtil.random(480, 960) + 480;
                        this.posFromScreenX();
                        this.anim.setFrame(MathUtil.random(0, this.anim.getFrameCount()));
                        if (this.anchorX == 1) {
                            GameScene.playSound(38);
                        }
                    }
                }
            } else if (this.anchorX == 1 && MathUtil.frameCount % (13 * 2) == 0) {
                GameScene.playSound(38);
            }

        }
    }

    public void initSpeed() {
        this.params[6] = GameScene.player.walkSpeed;
        // Speed is random between two thirds of the player's walk speed and the full walk speed;
        // the sign follows the facing.
        int speed = MathUtil.random(this.params[6] * 2 / 3, this.params[6]);
        this.velX = this.facingLeft() ? -speed : speed;
    }

    public void shakeScreen() {
        GameScene.startRandomShake(0, 1, 1, 1, 13);
    }

    public void updateHeld() {
        if (!this.isAlive()) {
            if (GameScene.player.isHolding() && GameScene.player.nearbyPickup == this && this.state == 3) {
                if (this.assignTarget(92, this.posX + this.velX, this.hitBox[1])) {
                    this.markHeld();
                }
            } else {
                this.unmarkHeld();
            }
        }

    }

    public void updateLogic() {
        switch (this.state) {
            case 0:
                if (this.isAlive()) {
                    alerted = false;
                    // An alive actor is put into the moving state; an active one also gets a fresh
                    // speed and params[5] = 2.
                    this.state = 2;
                    if (this.isSpawner()) {
                        GameScene.playLoadingIcon(GameScene.scrollState, 0);
                        this.initSpeed();
                        this.params[5] = 2;
                    }
                } else if (GameScene.keySprite == this) {
                    this.state = 3;
                    // The key sprite moves 1536 faster than the player until it reaches screenX
                    // 288, where state 3 slows it to the player's speed.
                    this.params[6] = GameScene.player.walkSpeed + 1536;
                    this.velX = this.params[6];
                } else {
                    this.state = 1;
                }
                break;
            case 1:
                if (GameScene.player.isHolding()) {
                    this.updateHeld();
                } else {
                    if (this.assignTarget(34, this.posX, this.posY)) {
                        this.markHeld();
                    }

                    if (GameScene.player.carrier == null && GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                        if (this.assignTarget(15, GameScene.player.posX, GameScene.player.posY)) {
                            this.markHeld();
                        }

                        // While the player overlaps and holds this key, the actor is handed to the
                        // player as a rider and its prompt is cleared.
                        if (GameScene.isKeyHeld(16416)) {
                            GameScene.player.acceptTarget(this);
                            this.unmarkHeld();
                        }
                    }
                }
                break;
            case 2:
                if (GameScene.keySprite == this) {
                    this.updateScreenPos();
                    if (this.screenX < -60 && !touchesAt(4)) {
                        this.state = 0;
                        this.clearFlag(32);
                        this.clearFlag(16);
                    }
                }

                this.resetWalk();
                if (!this.isSpawner() && this.screenX < -60 && !touchesAt(4)) {
                    ;
                }

                this.updateWave();
                this.chasePlayer();
                break;
            case 3:
                this.updateHeld();
                this.updateScreenPos();
                if (this.screenX >= 288) {
                    this.params[6] = GameScene.player.walkSpeed;
                    this.velX = this.params[6];
                }

                this.resetWalk();
                break;
            case 4:
                // A carried actor copies the position of its carrier; with no carrier it drops
                // back to state 1.
                if (GameScene.player.carrier == this) {
                    this.posX = GameScene.player.posX;
                    this.posY = GameScene.player.posY;
                } else if (this.blockingActor != null) {
                    this.posX = this.blockingActor.posX;
                    this.posY = this.blockingActor.posY;
                } else {
                    this.state = 1;
                }
        }

    }

    void clearMove() {
        this.layout = null;
    }

    boolean isMoveIdle() {
        // Idle means no layout, or both the move phase (slot 0) and the effect phase (slot 1) have
        // reached 1.
        return this.layout == null || this.layout[0] == 1 && this.layout[1] == 1;
    }

    void updateMove() {
        // The first test makes the second clause always true; together they require a non-null
        // layout of at least 7 slots, since indexes up to 6 are read below.
        if (this.layout != null && (this.layout == null || this.layout.length >= 7)) {
            if (this.layout[0] == 0) {
                // Slot 2 advances by slot 4 each update and slot 3 falls by slot 6; once slot 2
                // passes slot 5 the move phase ends.
                this.layout[2] += this.layout[4];
                this.layout[3] -= this.layout[6];
                if (this.layout[2] > this.layout[5]) {
                    this.layout[0] = 1;
                    this.layout[1] = 0;
                    // Without model 13 no effect can play, so the effect phase is marked finished
                    // at once and the move goes idle in the same update.
                    if (GameScene.modelPool[13] != null) {
                        if (this.effectSprite == null) {
                            // The effect sprite is created once and then reused with its model
                            // reset, so repeated moves do not allocate a new sprite each time.
                            this.effectSprite = new Sprite(GameScene.modelPool[13], this.screenX, this.screenY);
                        } else {
                            this.effectSprite.setModel(GameScene.modelPool[13]);
                        }

                        this.effectSprite.setAnimation(0, 1);
                    } else {
                        this.layout[1] = 1;
                    }
                }
            }

            // Dropping the effect sprite here means renderMove stops drawing it from the next
            // frame on.
            if (this.layout[1] == 0 && this.effectSprite != null && this.effectSprite.isFinished()) {
                this.layout[1] = 1;
                this.effectSprite = null;
            }

        }
    }

    void renderMove() {
        if (this.layout != null && (this.layout == null || this.layout.length >= 7)) {
            if (this.layout[1] != 1) {
                if (GameScene.modelPool[13] != null && this.effectSprite != null) {
                    this.effectSprite.setPosition(this.screenX, this.screenY);
                    this.effectSprite.draw();
                }

            }
        }
    }

    public void updateAnimEvent() {
        switch (this.anim.getAnimation()) {
            case 10: 
                if (this.anim.isFinished()) {
                    setAnimation(12, -1);
                }
                break;
            case 55: 
                if (touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    setAnimation(56, 1);
                    clearTarget(false);
                }
                break;
            case 56: 
            case 58: 
                if (this.anim.isFinished()) {
                    this.kill();
                }

                return;
            case 57: 
                if (touchesLoose(4) && (hasOverlap() || hasNearbyFlag() || consumeFlag4000())) {
                    setAnimation(58, 1);
                    clearTarget(false);
                }
        }

    }

    void buildPath() {
        if (this.entryNode != null) {
            if (this.gridCells == null) {
                this.gridCells = new int[10][2];
            }

            // Every x is reset to -1 first, so slots left from a longer earlier path read as
            // unused.
            for (int index = 0; index < 10; ++index) {
                this.gridCells[index][0] = -1;
            }

            this.childList = this.entryNode;
            int startId = this.childList.id;
            int count = 0;

            // Nodes are followed through targetX until the chain returns to the first id, ends, or
            // fills 10 slots; a loop longer than 10 is cut off.
            do {
                this.gridCells[count][0] = this.childList.x;
                this.gridCells[count][1] = this.childList.y;
                // A node whose targetX finds nothing ends the path after that node has been
                // stored.
                this.childList = findEntity(this.childList.targetX);
                if (this.childList == null) {
                    break;
                }
            } while (startId != this.childList.id && ++count < 10);

            // A non-null node here is the one where the walk stopped; it is cleared and the
            // reference dropped, so childList is null after a build.
            if (this.childList != null) {
                this.childList.clear();
                this.childList = null;
            }

        }
    }

    void clearPathPoints() {
        this.gridCells = (int[][])null;
    }

    void updateSpawner() {
        switch (this.state) {
            case 0:
                this.target = null;
                this.params[3] = 0;
                // Mode 3 is kept through a reset; any other mode starts again as mode 0.
                if (this.params[5] != 3) {
                    this.params[5] = 0;
                }

                if (this.params[5] == 3) {
                    PlayerCharacter.inputLocked = false;
                }

                this.state = 1;
                if (this.params[4] >= 0) {
                    this.target = GameScene.findActor(this.params[4]);
                }

                // A race timer target switches the spawner to timed mode 2 and stores the starting
                // race time for the threshold below.
                if (this.target != null && this.target.kind == 100 && this.target.params[0] == 6) {
                    if (this.params[5] != 3) {
                        this.params[5] = 2;
                    }

                    this.params[6] = raceTime;
                }

                if (this.params[10] == 1) {
                    // Slots 0 and 2 of the camera locks both take the left bound here, while the
                    // player limits take the left and right bounds.
                    GameScene.cameraLocks[0] = GameScene.cameraBoundsMin[0] >> 8;
                    GameScene.cameraLocks[2] = GameScene.cameraBoundsMin[0] >> 8;
                    PlayerCharacter.cameraLimits[0] = GameScene.cameraBoundsMin[0] >> 8;
                    PlayerCharacter.cameraLimits[2] = GameScene.cameraBoundsMin[2] >> 8;
                }

                if (this.params[13] > 0) {
                    this.entryNode = findEntity(this.params[13]);
                    this.buildPath();
                }
                break;
            case 1:
                if (GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    boolean foundMember = false;

                    for (int index = 0; index < GameScene.effectCount; ++index) {
                        Actor member = GameScene.bulletPool[index];
                        if ((member.kind == 30 || member.kind == 31) && !isCarrying(member)) {
                            if (member.kind == 30) {
                                // Kind 30 and kind 31 keep the group and wave index in different
                                // params slots.
                                if (member.params[8] != this.groupId || member.params[9] != this.params[3]) {
                                    continue;
                                }

                                retargetPath(member);
                            } else if (member.kind == 31) {
                                if (member.params[7] != this.groupId || member.params[8] != this.params[3]) {
                                    continue;
                                }

                                retargetPath(member);
                            }

                            if (this.params[5] == 3 && (this.target == null || raceTime <= 0 || PlayerCharacter.inputLocked)) {
                                if (this.target != null) {
                                    this.target.kill();
                                    this.target = null;
                                }
                            }

                            if ((member.flags2 & 16) == 0) {
                                foundMember = true;
                            } else {
                                // Clearing bit 16 (-17 is all bits but 16) shows the member again;
                                // either way it counts as found.
                                member.flags2 &= -17;
                                foundMember = true;
                            }
                        }
                    }

                    if (this.params[5] == 0) {
                        if (!foundMember) {
                            if (this.params[11] > 0) {
                                this.params[12] += MathUtil.frameDelta;
                                if (this.params[12] >= this.params[11]) {
                                    ++this.params[3];
                                    this.params[12] = 0;
                                    this.buildPath();
                                }
                            } else {
                                ++this.params[3];
                                this.buildPath();
                            }
                        }
                    } else if (this.params[5] == 2) {
                        if (this.target != null) {
                            // The threshold steps down evenly with each wave: with params[6] =
                            // 300, params[0] = 3 and params[3] = 0 it is 300 * 2 / 3 = 200, so the
                            // next wave starts once raceTime falls to 200; a params[0] of zero
                            // would divide by zero.
                            int threshold = this.params[6] * (this.params[0] - this.params[3] - 1) / this.params[0];
                            if (raceTime <= threshold) {
                                ++this.params[3];
                                this.buildPath();
                            }
                        }
                    } else if (this.params[5] == 3 && !foundMember) {
                        this.state = 2;
                    }

                    // Once the wave index reaches the wave count, the spawner moves to state 2,
                    // which kills it.
                    if (this.params[3] >= this.params[0]) {
                        this.state = 2;
                    }
                }
                break;
            case 2:
                if (this.params[10] == 1) {
                    GameScene.clearScores(GameScene.cameraLocks);
                    GameScene.player.resetBoundsA();
                }

                this.clearPathPoints();
                this.kill();
                break;
            case 3:
                this.state = 4;
                this.params[8] = 0;
                this.params[9] = 1;
                break;
            case 4:
                if (GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    this.params[9] = 1;
                    boolean allGone = true;
                    int respawned = 0;

                    for (int index = 0; index < GameScene.effectCount; ++index) {
                        Actor member = GameScene.bulletPool[index];
                        if (member.kind == 1) {
                            if (member.kind == 1) {
                                if (member.params[14] != this.groupId || member.params[9] <= 0) {
                                    continue;
                                }

                                retargetPath(member);
                            }

                            // params[7] picks the direction: 0 counts members behind the player to
                            // the left, 1 to the right.
                            if (this.params[7] == 0) {
                                if (member.posX < GameScene.player.posX) {
                                    allGone = false;
                                    continue;
                                }

                                member.flags2 |= 4;
                                if ((member.flags2 & 16) != 0) {
                                    // Members flagged 16 are parked 15360 past the right camera
                                    // bound (or left, for the other direction) until they can
                                    // respawn.
                                    member.posX = GameScene.cameraBoundsMin[2] + 15360;
                                }
                            } else if (this.params[7] == 1) {
                                if (member.posX > GameScene.player.posX) {
                                    allGone = false;
                                    continue;
                                }

                                member.flags2 |= 4;
                                if ((member.flags2 & 16) != 0) {
                                    member.posX = GameScene.cameraBoundsMin[0] - 15360;
                                }
                            }

                            if (this.params[8] == 0) {
                                this.params[6] = 120;
                            }

                            this.params[8] = 1;
                            if ((member.flags2 & 32) != 0) {
                                member.flags2 &= -33;
                            }

                            if ((!GameScene.rectsIntersect(member.hitBox, GameScene.cameraBoundsMin) || (member.flags2 & 16) != 0) && member.params[34] != 1) {
                                // At most 6 members respawn per update, and only once the timer
                                // has run out; the rest are flagged 16 to wait.
                                if (this.params[6] <= 0 && respawned < 6) {
                                    ++respawned;
                                    if ((member.flags2 & 16) != 0) {
                                        member.flags2 &= -17;
                                    }

                                    member.markDone();
                                    allGone = false;
                                } else {
                                    member.flags2 |= 16;
                                    allGone = false;
                                }
                            } else {
                                this.params[9] = 0;
                                allGone = false;
                            }
                        }
                    }

                    // The spawner ends only when no member stayed behind the player, was waiting,
                    // was respawned or was on screen this update.
                    if (allGone) {
                        this.state = 2;
                    } else {
                        if (this.params[9] == 1 && this.params[8] == 1 && this.params[6] <= 0) {
                            this.params[6] = 120;
                        }

                        if (this.params[6] > 0) {
                            // The timer runs down by 2 per update; player movement below can push
                            // it up or down again.
                            this.params[6] -= 2;
                        }

                        if (this.params[8] == 1) {
                            if (this.params[7] == 0) {
                                if (GameScene.player.velX < 0) {
                                    this.params[6] += 2;
                                } else if (GameScene.player.velX > 0) {
                                    this.params[6]--;
                                }
                            } else if (this.params[7] == 1 && GameScene.player.velX > 0) {
                                if (GameScene.player.velX > 0) {
                                    this.params[6] += 2;
                                } else if (GameScene.player.velX < 0) {
                                    this.params[6]--;
                                }
                            }
                        }

                        // The timer is clamped to 0..120 before the animation level is taken from
                        // it.
                        if (this.params[6] < 0) {
                            this.params[6] = 0;
                        } else if (this.params[6] > 120) {
                            this.params[6] = 120;
                        }

                        // one of three animations (79-81) by the remaining time
                        int level = this.params[6] / 40;
                        if (level > 2) {
                            level = 2;
                        }

                        level += 79;
                        this.setAnimation(level, -1);
                    }
                }
                break;
            default:
                break;
        }

    }

    public boolean isPlatform() {
        return this.params[0] == 10 || this.params[0] == 11;
    }

    public void applyLinks() {
        Actor[] sources = new Actor[3];
        Actor[] targets = new Actor[3];
        boolean anyLinked = false;

        for (int slot = 0; slot < 3; ++slot) {
            // Slots 3-5 hold source ids and 6-8 hold target ids; a negative id leaves that slot
            // empty.
            if (this.params[slot + 3] >= 0) {
                sources[slot] = GameScene.findActor(this.params[slot + 3]);
            }

            if (this.params[slot + 6] >= 0) {
                targets[slot] = GameScene.findActor(this.params[slot + 6]);
            }

            if (sources[slot] != null || targets[slot] != null) {
                anyLinked = true;
            }
        }

        // Mode 6 runs even with no links, since it also drives the race timer.
        if (anyLinked || this.params[0] == 6) {
            switch (this.params[0]) {
                case 0:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && sources[slot].isTriggered() && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 1:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && sources[slot].isTriggered() && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 2:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] == null) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        } else if (isCarrying(sources[slot]) && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 3:
                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] == null) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        } else if (isCarrying(sources[slot]) && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 4:
                    if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 5:
                    if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 6:
                    decayRaceTime();
                    if (raceTime <= 0) {
                        this.kill();

                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        return;
                    }
                    break;
                case 7:
                    boolean allTriggered = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !sources[slot].isTriggered()) {
                            allTriggered = false;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allTriggered && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                case 8:
                    boolean allCarried = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !isCarrying(sources[slot])) {
                            allCarried = false;
                            // This returns as soon as one source is not carried, so the targets
                            // are never activated that update.
                            return;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allCarried && targets[slot] != null) {
                            targets[slot].activate();
                        }
                    }
                    break;
                default:
                    break;
                case 9:
                    boolean allCleared = true;

                    for (int slot = 0; slot < 3; ++slot) {
                        if (sources[slot] != null && !isCarrying(sources[slot])) {
                            allCleared = false;
                            return;
                        }
                    }

                    for (int slot = 0; slot < 3; ++slot) {
                        if (allCleared && targets[slot] != null) {
                            targets[slot].deactivate();
                        }
                    }
                    break;
                case 10:
                    if (touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 11:
                    if (touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].deactivate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 15:
                    if (frameCounter != 0) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null) {
                                targets[slot].activate();
                            }
                        }

                        this.kill();
                    }
                    break;
                case 18:
                    if ((GameScene.player.state == 1 || GameScene.player.state == 2 || GameScene.player.state == 6) && GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
                        for (int slot = 0; slot < 3; ++slot) {
                            if (targets[slot] != null && targets[slot].kind == 28 && targets[slot].isTriggered()) {
                                // The player must stand on the side of the switch it is facing;
                                // otherwise the prompt is cleared and the next slot is checked.
                                if (this.posX >= targets[slot].posX || GameScene.player.facingLeft()) {
                                    if (this.posX <= targets[slot].posX || !GameScene.player.facingLeft()) {
                                        this.unmarkHeld();
                                        continue;
                                    }
                                }

                                if (GameScene.player.formId == 1 && this.assignTarget(10, GameScene.player.posX, GameScene.player.posY)) {
                                    this.markHeld();
                                } else {
                                    this.unmarkHeld();
                                }

                                GameScene.player.switchTarget = targets[slot];
                                if (GameScene.isKeyHeld(1) == true) {
                                    GameScene.player.handleFormAttack(GameScene.player.state);
                                }
                            }
                        }
                        return;
                    }

                    this.unmarkHeld();
            }

        }
    }

    void enterPortal() {
        if (GameScene.rectsIntersect(this.hitBox, GameScene.player.hitBox)) {
            if (this.params[2] >= 0) {
                // A negative id clears the focus point before the camera is reset.
                GameScene.g_spawnPoint = findEntity(this.params[2]);
            } else {
                GameScene.g_spawnPoint = null;
            }

            this.kill();
            GameScene.clearFadeColor();
        }
    }

    void releaseTarget() {
        if (this.target != null) {
            this.target.kill();
            this.target = null;
        }
    }

    void markHeld() {
        if (this.target != null) {
            if (this.target.getState() == 97) {
                GameScene.debugMode = true;
            }

            // Bit 16 is cleared and bits 8 and 4 set; unmarkHeld does the opposite, so the two
            // stay mirrored.
            this.target.flags2 &= -17;
            this.target.flags2 |= 8;
            this.target.flags2 |= 4;
        } else {
            GameScene.debugMode = false;
        }

    }

    void unmarkHeld() {
        if (this.target != null) {
            this.target.flags2 |= 16;
            this.target.flags2 &= -9;
            this.target.flags2 &= -5;
        }

    }

/**
 * Game actor whose per-tick behaviour is chosen by state and by the values stored in params; each
 * update method reads and writes those slots in place.
 */

    public void updateState3() {
        switch (this.state) {
            case 0:
                loadBoxes(0);
                int[] boxB = GameScene.player.areaBox;
                // Wide players are tested against their hit box when the actor has no group (-1);
                // otherwise the area box is used.
                if (GameScene.player.isFormState() && this.groupId == -1) {
                    boxB = GameScene.player.hitBox;
                }
                // Pickup happens only while the player is outside states 20 and 21.
                if (GameScene.rectsIntersect(this.bounds, boxB) && GameScene.player.state != 20 && GameScene.player.state != 21) {
                    // Positive slot items are held back while player.params[11] is positive and
                    // otherwise need flag 16416 or the player in state 85 to be collected; other
                    // items apply at once.
                    if (toSlotIndex(this.params[0]) > 0) {
                        if (GameScene.player.params[11] > 0) {
                            break;
                        }
                        if ((!GameScene.isKeyHeld(16416) && this.params[0] != 16) || GameScene.player.state == 85) {
                            // Action 28 is claimed only if no other action is pending, and below
                            // it is cleared only when it is still 28, so another pending action is
                            // never overwritten.
                            if (GameScene.player.pendingAction == -1) {
                                GameScene.player.pendingAction = 28;
                            }
                            if (assignTarget(161, GameScene.player.posX, GameScene.player.posY)) {
                                markHeld();
                            }
                        } else {
                            handleAction(this.params[0]);
                            setSize(this.params[0]);
                            this.state = 1;
                            this.layer = 100;
                            GameScene.clearFlags(16416);
                            GameScene.player.setState(85);
                            if (GameScene.player.pendingAction == 28) {
                                GameScene.player.pendingAction = -1;
                            }
                            unmarkHeld();
                        }
                    } else {
                        applyItem(this.params[0]);
                        setSize(this.params[0]);
                        this.state = 1;
                        this.layer = 100;
                    }
                } else {
                    if (GameScene.player.pendingAction == 28) {
                        GameScene.player.pendingAction = -1;
                    }
                    unmarkHeld();
                }
                // When params[1] is 1, params[2] counts down once per tick; at zero or below the
                // actor expires through state 3.
                if (this.params[1] == 1 && --this.params[2] <= 0) {
                    this.state = 3;
                    if (GameScene.player.pendingAction == 28) {
                        GameScene.player.pendingAction = -1;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (this.params[10] == 0) {
                    activateActor(this.params[13], false);
                }
                int[] stepParams = this.params;
                stepParams[10] = stepParams[10] + 1;
                // Moves along a three-point path from the current screen position; progress is
                // params[10]/8 of stepTotal, so with stepTotal 1024 tick 3 gives 384, and tick 8
                // reaches the end.
                MathUtil.interpolate(this.screenX, this.screenY, this.params[8] + 0, this.params[9] + 0, this.params[6], this.params[7], (this.params[10] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromScreen();
                // After eight ticks the move is finished and the actor is removed through state 3
                // on the next update.
                if (this.params[10] >= 8) {
                    this.state = 3;
                    return;
                }
                return;
            case 2:
                int[] slideParams = this.params;
                slideParams[10] = slideParams[10] + 1;
                // Same eight-step path as state 1, but it starts from params[4..5], so every tick
                // is recomputed from a fixed origin instead of from the last position.
                MathUtil.interpolate(this.params[4], this.params[5], this.params[8] + 0, this.params[9] + 0, this.params[6], this.params[7], (this.params[10] * MathUtil.stepTotal) / 8);
                // params[3] picks the coordinate space: 1 writes screen coordinates, anything else
                // shifts the result, in world pixels, into the fixed-point position.
                if (this.params[3] == 1) {
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    posFromScreen();
                } else {
                    this.posX = MathUtil.toFixedPoint(MathUtil.resultX);
                    this.posY = MathUtil.toFixedPoint(MathUtil.resultY);
                }
                // On arrival the actor returns to state 0 on layer 20 and the step counter is
                // reset, so the slide can run again.
                if (this.params[10] >= 8) {
                    this.state = 0;
                    this.layer = 20;
                    this.params[10] = 0;
                    return;
                }
                return;
            case 3:
                kill();
                return;
            default:
                return;
        }
    }

    public boolean isSpecial() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public boolean isFallingToTarget() {
        return isSpecial() && this.effectSprite.getAnimation() == 10;
    }

    /**
     * 更新动作状态
     */
    void updateAction2() {
        switch (this.params[1]) {
            case 5:
            case 9:
            case 10:
                setAnimation(this.params[1], -1);
                moveToward(20, 1, true);
                if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
                    kill();
                    return;
                }
                return;
            case 11:
                moveToward(50, 6, true);
                return;
            case 16:
            case 17:
            case 32:
            case 36:
                // Animation mode 1 is cleared and the same animation is set again, which restarts
                // it from its first frame.
                if (this.animState == 1) {
                    int curStateASId = getState();
                    setAnimation(-1, -1);
                    setAnimation(curStateASId, -1);
                }
                // Once the step counter passes 8 the flight ends and each kind switches to its
                // landing kind (16→18, 17→19, 32→33, 36→37) and plays it with mode 1.
                if (this.params[2] > 8) {
                    if (this.params[1] == 17) {
                        this.params[1] = 19;
                        setAnimation(19, 1);
                        return;
                    } else if (this.params[1] == 16) {
                        this.params[1] = 18;
                        setAnimation(18, 1);
                        return;
                    } else if (this.params[1] == 32) {
                        this.params[1] = 33;
                        setAnimation(33, 1);
                        return;
                    } else if (this.params[1] == 36) {
                        this.params[1] = 37;
                        setAnimation(37, 1);
                        return;
                    } else {
                        return;
                    }
                }
                // Tile coordinates are interpolated over eight steps; the counter is increased
                // after use, so step 0 is drawn at the start point.
                MathUtil.interpolate(GameScene.toScreenX(this.params[4]), GameScene.toScreenY(this.params[5]), GameScene.toScreenX(this.params[6]), GameScene.toScreenY(this.params[7]), GameScene.toScreenX(this.params[8]), GameScene.toScreenY(this.params[9]), (this.params[2] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromScreen();
                this.params[2] = this.params[2] + 1;
                return;
            case 18:
            case 19:
                if (this.anim.isFinished()) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 15);
                    kill();
                    unmarkHeld();
                    return;
                }
                if (GameScene.rectsIntersect(GameScene.player.areaBox, this.hitBox) && GameScene.player.carried == null && GameScene.player.carrier == null) {
                    if (assignTarget(84, GameScene.player.posX, GameScene.player.posY)) {
                        markHeld();
                    }
                    if (GameScene.isKeyHeld(524288)) {
                        GameScene.player.setState(42);
                        kill();
                        unmarkHeld();
                        return;
                    }
                    return;
                }
                return;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // shift the trail history by one slot
                for (int slot2 = 4; slot2 != 0; slot2--) {
                    this.params[(slot2 * 3) + 10 + 0] = this.params[((slot2 * 3) + 10) - 3 + 0];
                    int[] values = this.params;
                    int index = (slot2 * 3) + 10 + 0;
                    values[index] = values[index] + 1;
                    if (this.params[(slot2 * 3) + 10 + 0] >= 22) {
                        this.params[(slot2 * 3) + 10 + 0] = 22;
                    }
                    this.params[(slot2 * 3) + 10 + 1] = this.params[((slot2 * 3) + 10) - 3 + 1];
                    this.params[(slot2 * 3) + 10 + 2] = this.params[((slot2 * 3) + 10) - 3 + 2];
                }
                // The projectile ends after 20 progress units or on touching the player, leaving
                // event 14 at its position.
                if (this.params[2] > 20 || GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 14);
                    kill();
                    return;
                }
                // A negative params[2] is a wait: it grows by two per tick, and velocity is
                // cleared when it passes exactly through zero.
                if (this.params[2] < 0) {
                    resetWalk();
                    this.params[2] = this.params[2] + 1;
                    if (this.params[2] == 0) {
                        this.velX = 0;
                        this.velY = 0;
                    }
                    this.params[2] = this.params[2] + 1;
                    return;
                }
                // Progress is params[2]/20 of the path, and params[2] grows by velY each tick, so
                // steps get larger once velX passes 3.
                MathUtil.interpolate(GameScene.toScreenX(this.params[4]), GameScene.toScreenY(this.params[5]), GameScene.toScreenX(this.params[6]), GameScene.toScreenY(this.params[7]), GameScene.toScreenX(this.params[8]), GameScene.toScreenY(this.params[9]), (this.params[2] * MathUtil.stepTotal) / 20);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromScreen();
                this.params[10] = 20;
                this.params[11] = this.posX;
                this.params[12] = this.posY;
                this.velX++;
                if (this.velX > 3) {
                    this.velY++;
                    if (this.velY >= 4) {
                        this.velY = 4;
                    }
                }
                // velY is kept at least 1 so progress always advances and the path cannot stall.
                if (this.velY <= 0) {
                    this.velY = 1;
                }
                this.params[2] += this.velY;
                // During the first half the sprite faces along the first leg; after that it faces
                // the end point from its current position.
                if (this.params[2] <= 10) {
                    int dir = getDirection(MathUtil.angleOf(this.params[6] - this.params[4], this.params[7] - this.params[5]));
                    this.anim.setAnimation(dir + 23, -1);
                    return;
                }
                int dir2 = getDirection(MathUtil.angleOf(this.params[8] - this.posX, this.params[9] - this.posY));
                this.anim.setAnimation(dir2 + 23, -1);
                return;
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50:
                return;
            case 37:
                if (this.anim.isFinished()) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, true, false, 38);
                    kill();
                    return;
                }
                return;
            case 41:
            case 52:
                loadBoxes(0);
                // A box with equal left and right edges counts as empty for this frame, so no hits
                // are checked.
                if (this.bounds[0] != this.bounds[2]) {
                    for (int j = 0; j < GameScene.countEA; j++) {
                        GameScene.effectPool[j].loadBoxes(1);
                        if (GameScene.rectsIntersect(this.bounds, GameScene.effectPool[j].areaBox)) {
                            triggerActor(GameScene.effectPool[j], 50, 3, 0, 0, 3);
                        }
                    }
                    return;
                }
                return;
            case 43:
            case 59:
            case 61:
                if (this.animState == 1) {
                    int curStateASId2 = getState();
                    setAnimation(-1, -1);
                    setAnimation(curStateASId2, -1);
                }
                MathUtil.interpolate(this.params[4], this.params[5], this.params[6], this.params[7], this.params[8], this.params[9], (this.params[2] * MathUtil.stepTotal) / 8);
                this.screenX = MathUtil.resultX;
                this.screenY = MathUtil.resultY;
                posFromScreen();
                this.params[2] = this.params[2] + 1;
                // Kind 59 goes on to kind 60, while kinds 61 and 43 leave event 49 and are
                // removed.
                if (this.params[2] > 8) {
                    if (this.params[1] == 59) {
                        this.params[1] = 60;
                        setAnimation(60, 1);
                        return;
                    } else if (this.params[1] == 61) {
                        GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 49);
                        kill();
                        return;
                    } else if (this.params[1] == 43) {
                        GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 49);
                        kill();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 46:
                this.screenX = this.params[4];
                posFromScreen();
                resetWalk();
                // A non-negative counter runs eight ticks and then switches to kind 48; a negative
                // one moves the anchor 8 left each tick.
                if (this.params[2] >= 0) {
                    int[] values = this.params;
                    int count = this.params[2];
                    values[2] = count + 1;
                    if (count >= 8) {
                        this.params[1] = 48;
                        setAnimation(48, 1);
                    }
                } else {
                    int[] values = this.params;
                    values[4] = values[4] - 8;
                }
                if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
                    GameScene.setEvent(this.posX, this.posY, -1, false, true, false, 49);
                    kill();
                    return;
                } else if (this.posX >= GameScene.cameraBoundsMin[0] && this.posY <= GameScene.cameraBoundsMin[3]) {
                    return;
                } else {
                    kill();
                    return;
                }
            case 48:
                this.screenX = this.params[4];
                int[] offsets = this.params;
                offsets[4] = offsets[4] - 4;
                posFromScreen();
                // When kind 48 finishes it returns to kind 46 with a negative counter, takes the
                // player's layer and halves velY.
                if (this.anim.isFinished()) {
                    this.params[2] = -1;
                    this.params[1] = 46;
                    setAnimation(46, 1);
                    this.layer = GameScene.player.layer;
                    this.velY >>= 1;
                    return;
                }
                return;
            case 49:
                this.velX = 0;
                this.velY = 0;
                loadBoxes(0);
                if (this.bounds[0] != this.bounds[2]) {
                    if (!GameScene.rectsIntersect(this.bounds, GameScene.player.bounds)) {
                        return;
                    }
                    triggerActor(GameScene.player, 50, 3, 0, 0, 3);
                    return;
                }
                return;
            case 56:
                // Each tick adds 255 divided by twice the frame rate, so a frame rate of 5 gives
                // 25 per tick; the total is capped at 255.
                int frames = this.anim.getFrameCount() << 1;
                GameScene.lives += 255 / frames;
                if (GameScene.lives >= 255) {
                    GameScene.lives = 255;
                }
                if (this.anim.isFinished()) {
                    kill();
                    return;
                }
                return;
            default:
                moveToward(50, 3, true);
                return;
        }
    }

    void updateIdle() {
    }

    void updateAi() {
        switch (this.params[0]) {
            case 3:
                updateAction2();
                break;
            case 5:
                if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
                    kill();
                    break;
                }
                break;
            case 27:
                updateIdle();
                break;
        }
        // Whatever the kind, an actor without a sprite or with a finished animation is removed at
        // the end of each update.
        if (this.anim == null) {
            kill();
        } else if (this.anim.isFinished()) {
            kill();
        }
    }

    public void setPositionAndState(int posX, int posY, boolean isHuman) {
        this.posX = posX;
        this.posY = posY;
        if (isHuman) {
            if (GameScene.isKeyHeld(1028)) {
                setAnimation(32, -1);
            } else if (GameScene.isKeyHeld(2304)) {
                setAnimation(31, -1);
            } else if (GameScene.isKeyHeld(4242)) {
                setAnimation(30, -1);
                setFacing(true);
            } else if (GameScene.isKeyHeld(8776)) {
                setAnimation(29, -1);
                setFacing(false);
            }
        } else {
            // States 31 and 32 become 34 and states 29 and 30 become 33; any other state is played
            // again unchanged.
            int curStateId = getState();
            if (curStateId == 32 || curStateId == 31) {
                curStateId = 34;
            } else if (curStateId == 29 || curStateId == 30) {
                curStateId = 33;
            }
            setAnimation(curStateId, -1);
        }
    }

    /**
     * Scales the box by correction percent and moves its origin to the actor's pixel position
     * (posX >> 8). Mode 2 stops after the origin; otherwise width and height are scaled and turned
     * into corners. Example: correction 50, box {10,20,6,8} at pixel (100,40) gives
     * {105,50,108,54}.
     */
    public void applyScale(int correction, int mode, int[] box) {
        box[0] = (box[0] * correction) / 100;
        box[1] = (box[1] * correction) / 100;
        box[0] = box[0] + (this.posX >> 8);
        box[1] = box[1] + (this.posY >> 8);
        if (mode == 2) {
            return;
        }
        box[2] = (box[2] * correction) / 100;
        box[3] = (box[3] * correction) / 100;
        int[] corner = box;
        corner[2] = corner[2] + box[0];
        int[] corner2 = box;
        corner2[3] = corner2[3] + box[1];
    }

    void copyBox(int[] foot) {
        // Only actors on layers -100 to -61 add to the shared bounds; the first one sets them and
        // later ones are merged in.
        if (this.layer >= -100 && this.layer < -60) {
            if (!hasSelection) {
                savedBounds[0] = foot[0];
                savedBounds[1] = foot[1];
                savedBounds[2] = foot[2];
                savedBounds[3] = foot[3];
                hasSelection = true;
                return;
            }
            savedBounds = GameScene.mergeBounds(savedBounds, foot);
        }
    }

    /**
     * Resets the first actor of the given type; returns false when type is zero or below or no
     * such actor exists.
     */
    boolean activateActor(int type, boolean posSrc) {
        if (type > 0) {
            Actor actor = GameScene.findActor(type);
            if (actor != null) {
                actor.activate();
                if (posSrc) {
                    actor.posX = this.posX;
                    actor.posY = this.posY;
                }
                return true;
            }
            return false;
        }
        return false;
    }


    public boolean isBlocked() {
        return this.params[24] == 6;
    }

    public boolean isInAttackRange() {
        if (GameScene.player.state == 15) {
            return false;
        }
        int dist = GameScene.distanceBetween(this, this.opponent);
        int facing = getHeight();
        // Within 135 the front and back angle ranges count; the side ranges count only within 67.
        if (dist <= 135 && ((facing >= AngleConstants.angle135 && facing <= AngleConstants.angle225) || ((facing >= AngleConstants.angle315 && facing <= AngleConstants.angle360) || (facing >= AngleConstants.angle0 && facing <= AngleConstants.angle45)))) {
            return true;
        }
        if (dist > 67 || ((facing < AngleConstants.angle45 || facing > AngleConstants.angle135) && (facing < AngleConstants.angle225 || facing > AngleConstants.angle315))) {
            return false;
        }
        return true;
    }

    public void updateChase() {
        if (isAttachTwo()) {
            faceTarget(this.opponent.posX, this.opponent.posY);
            if (GameScene.isMenuOpen()) {
                updateScreenPos();
                if (this.state != 15) {
                    int curTargetX = 120;
                    // The target column switches every 100 ticks of a 200-tick cycle, so the actor
                    // moves back and forth.
                    if ((MathUtil.frameTick % 200) >= 100) {
                        curTargetX = 240;
                    }
                    if (this.screenX < curTargetX) {
                        this.animTick = 2;
                    } else if (this.screenX > curTargetX) {
                        this.animTick = -2;
                    } else {
                        this.animTick = 0;
                    }
                }
                this.screenX += this.animTick;
                posFromScreen();
                return;
            }
            this.params[32] = GameScene.player.walkSpeed;
            this.velX = this.params[32];
            if (this.state != 15) {
                int curTargetX2 = 360;
                if ((MathUtil.frameTick % 200) < 100) {
                    curTargetX2 = 120;
                }
                if (this.screenX < curTargetX2) {
                    this.animTick = 512;
                } else if (this.screenX > curTargetX2) {
                    this.animTick = -512;
                } else {
                    this.animTick = 0;
                }
            }
            resetWalk();
        }
    }

    public void updateKnockback() {
        if (isAttachTwo() || isAttachThree()) {
            this.heightOffset += 5;
            // After the step, offsets within 5 of zero are snapped to 0.
            if (Math.abs(this.heightOffset) <= 5) {
                this.heightOffset = 0;
            }
            if (this.carrier != null) {
                this.carrier.resetState();
                this.carrier = null;
                resetMotion();
            } else if (!touchesAt(4)) {
                kill();
            }
        }
    }

    public boolean isStunned() {
        return this.params[10] == 1 && this.params[3] > 0;
    }

    public boolean isReadyToStrike() {
        return isStunned() && this.carrier == null && isInterruptible();
    }

    public boolean shouldDodge() {
        if (!isKindTwo() && !isKindThree()) {
            return false;
        }
        if (this.params[10] == 2) {
            return false;
        }
        // Dodging needs params[26] positive, params[1] at or below 90% of params[2] (for example
        // 90 of 100), and a 30% roll.
        return this.params[26] > 0 && this.params[1] <= (this.params[2] * 9) / 10 && MathUtil.randomRange(0, 100) < 30;
    }

    public boolean shouldCounter() {
        if (!isKindOne() && !isKindThree()) {
            return false;
        }
        if (this.params[10] == 2) {
            return false;
        }
        int rnd = MathUtil.randomRange(0, 100);
        int dist = GameScene.distanceBetween(this, this.opponent);
        int yDiff = MathUtil.absValue(this.opponent.screenY - this.screenY);
        // Countering needs the target 120 to 180 away, no more than 60 apart vertically, and an 8%
        // roll.
        return dist <= 180 && dist >= 120 && yDiff <= 60 && rnd < 8;
    }

    public boolean canBeHit() {
        return true;
    }

    public boolean isInterruptible() {
        if (updateEffect()) {
            return false;
        }
        if (isKilled()) {
            return false;
        }
        if (isAttachFive()) {
            return false;
        }
        // Any of the listed states blocks interruption, as do dead, effect-active and attach-five
        // actors.
        return (this.state == 20 || this.state == 0 || this.state == 21 || this.state == 10 || this.state == 22 || this.state == 23 || this.state == 24 || this.state == 25 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 26 || this.state == 11 || this.state == 12 || this.state == 13) ? false : true;
    }

    public boolean canBeGrabbed() {
        return !isAttachThree() && !isBlocked() && this.state != 8 && this.state != 9 && this.state != 14 && this.state != 16 && this.state != 17 && this.state != 18 && this.state != 19;
    }

    public boolean isHurt() {
        return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
    }

    public void beginAttack() {
        // Attacks no more than 8 ticks apart build a combo in params[22]; a longer gap resets it.
        // The attack is ready when the count is exactly 4.
        if (MathUtil.frameTick - this.params[23] <= 8) {
            this.params[22] = this.params[22] + 1;
        } else {
            this.params[22] = 0;
        }
        this.params[23] = MathUtil.frameTick;
    }

    public void endAttack() {
        this.params[22] = 0;
    }

    public boolean isAttackReady() {
        return this.params[22] == 4;
    }

    public void updateAttack() {
        loadBoxes(2);
        // No attack is made while the attack box is empty this frame.
        if (GameScene.isEmptyRect(this.attackBox)) {
            return;
        }
        if (this.state == 27) {
            int tH = getHeight();
            GameScene.setGamePaused(true);
            GameScene.spawnAnimatedActor(21, tH, 0 + this.attackBox[0], 0 + this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
        } else if (this.params[10] == 2) {
            spawnProjectile(59, this.opponent.posX, this.opponent.posY + MathUtil.toFixedPoint(this.opponent.heightOffset));
        } else if (GameScene.rectsIntersect(this.attackBox, this.opponent.bounds)) {
            if (this.state == 10 || this.state == 17) {
                triggerActor(this.opponent, lookupCost(20), 13, 0, 0, 20);
            } else {
                triggerActor(this.opponent, lookupCost(20), 12, 0, 0, 20);
            }
        }
    }

    public void useAbility() {
        if (isStunned()) {
            GameScene.setScale(4);
            setStateKind30(21);
        }
    }

    /**
     * Distances are fixed-point: 2560 by default, 2048 when stunned; states 17 and 3 set 1024 and
     * 512 whether or not the actor is stunned.
     */
    public int getAttackDistance() {
        int dist = 2560;
        if (isStunned()) {
            dist = 2048;
        }
        if (this.state == 17) {
            dist = 1024;
        } else if (this.state == 3) {
            dist = 512;
        }
        return dist;
    }

/**
 * In-game entity driven by a per-kind state machine: enemies, obstacles,
 * platforms and other actors of a level.
 */
    Sprite bubbleSprite;
    Sprite effectSprite2;
    int screenVelX;
    Actor opponent;

    /**
     * Runs one frame of the per-state machine. Removed, hidden or frozen actors skip the frame
     * entirely, including the parent link and animation update at the end.
     */
    public void updateBehavior() {
        if (!isPaused() && !updateEffect() && !isFrozen()) {
            // While params[27] is 0 and the state has left 0, the actor waits until zone 4 is
            // entered, and only then does the behaviour below start to run. An actor still in
            // state 0 runs its setup at once.
            if (params[27] == 0 && state != 0) {
                if (touchesLoose(4)) {
                    params[27] = 1;
                }
            } else {
                updateMove();
                // The opponent is reassigned every frame, so every state below targets the current
                // GameScene.player.
                opponent = GameScene.player;
                if (wasHit()) {
                    fireAtTarget();
                    fireAtPlayer();
                    int hitType = tryAttackTargets();
                    // Hit types 1 and 4 only switch to state 20 when params[1] (hit points) has
                    // reached zero. Type 2 always switches to state 2, even with hit points left.
                    if (hitType != 1 && hitType != 4 || params[1] > 0) {
                        if (hitType == 2) {
                            setStateKind30(2);
                        }
                    } else {
                        // A type-4 hit with no carrier bursts the actor at its position and kills
                        // it on the spot. The return also skips the parent link and animation
                        // update for this frame.
                        if (hitType == 4 && carrier == null) {
                            onDestroyed(posX, posY);
                            kill();
                            return;
                        }
                        setStateKind30(20);
                    }
                }
                // Any state other than the death-related states 5, 13, 20 and 24 is forced to
                // state 20 once hit points reach zero. This catches damage that arrived without a
                // hit reaction.
                if (state != 20 && state != 5 && state != 24 && state != 13 && params[1] <= 0) {
                    setStateKind30(20);
                }
                switch (state) {
                    case 0:
                        // The effect script is only created for a positive script id; 0 or a
                        // negative id means no effect runs.
                        if (params[7] > 0) {
                            effect = new ScriptRunner();
                            effect.start(ScriptRunner.findSlot(params[7]));
                            effect.resume();
                        }
                        if (isAttachFive()) {
                            setStateKind30(29);
                            break;
                        }
                        // The cooldown counter params[11] starts full, so the first check in state
                        // 1 passes on the first frame.
                        params[11] = params[12];
                        if (params[24] == 0) {
                            setStateKind30(6);
                            break;
                        }
                        // Actors with no attach mode 2 or 3 and no fly-by go straight to idle
                        // without creating a carrier.
                        if (!isAttachTwo() && !isAttachThree() && !isBlocked()) {
                            setStateKind30(1);
                            break;
                        }
                        attachChain();
                        if (!isAttachThree() && !isAttachTwo()) {
                            if (isBlocked()) {
                                setStateKind30(28);
                                // A fly-by starts at screen x 0 and moves right 6 per frame in
                                // state 28. It is killed once it reaches 540, which takes 90
                                // frames.
                                this.screenX = 0;
                                posFromScreen();
                                break;
                            }
                        } else if (GameScene.player.state == 74) {
                            // If the player is in state 74, the cooldown starts at -26 instead of
                            // 0. The actor then waits 26 extra frames before state 1 acts.
                            params[11] = -13 * 2;
                        } else {
                            params[11] = 0;
                        }
                        setStateKind30(1);
                        break;
                    case 1:
                        // Counts up to params[12] before idle picks its next action. Every path
                        // that returns to state 1 after resetting params[11] to 0 waits the full
                        // params[12] frames.
                        if (++params[11] >= params[12]) {
                            if (params[24] == 0) {
                                if (canUseSpecial()) {
                                    setStateKind30(16);
                                    break;
                                }
                                setStateKind30(7);
                                break;
                            }
                            if (isAttachTwo()) {
                                // The attach-2 mode stays in idle until touchesAt(0) succeeds, so
                                // the counter keeps climbing past params[12] in the meantime.
                                if (touchesAt(0)) {
                                    setStateKind30(15);
                                }
                                break;
                            }
                            if (isAttachThree()) {
                                setStateKind30(7);
                                break;
                            }
                            if (!isBlocked() && isAttachFour()) {
                                // The distance result is discarded here, so only the grabbability
                                // check decides the switch to state 11.
                                GameScene.distanceBetween(this, opponent);
                                if (GameScene.player.isGrabbable()) {
                                    setStateKind30(11);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Shrinks params[4] by 5 per frame down to a floor of 40. For example,
                        // from 100 it takes 12 frames (100 → 40) before the actor moves on to
                        // state 3.
                        if (params[4] > 40) {
                            params[4] -= 5;
                            if (params[4] <= 40) {
                                params[4] = 40;
                            }
                            break;
                        }
                        setStateKind30(3);
                        break;
                    case 3:
                        if (assignTarget(129, posX, hitBox[1])) {
                            markHeld();
                        }
                        if (checkCaptured()) {
                            setStateKind30(5);
                            unmarkHeld();
                            break;
                        }
                        // State 3 lasts at most 150 frames unless a capture ends it sooner. Both
                        // exits release the held mark taken on entry.
                        if (++params[28] >= 150) {
                            setStateKind30(4);
                            unmarkHeld();
                            break;
                        }
                        // pick a new random direction every 16 frames
                        if (++params[29] >= 16) {
                            params[29] = 0;
                            // Each axis picks its sign on its own, so the roaming moves diagonally
                            // at getAttackDistance() in one of four directions.
                            velX = (GameScene.randomChance() ? 1 : -1) * getAttackDistance();
                            velY = (GameScene.randomChance() ? 1 : -1) * getAttackDistance();
                            setFacing(velX < 0);
                            break;
                        }
                        if (!moveStep()) {
                            // Forcing the counter to 16 makes the next frame pick a new direction
                            // right after a blocked move.
                            params[29] = 16;
                        }
                        break;
                    case 4:
                        // Mirrors state 2: params[4] grows by 5 per frame back to 100, then idle
                        // restarts with a full cooldown.
                        if (params[4] < 100) {
                            params[4] += 5;
                            if (params[4] >= 100) {
                                params[4] = 100;
                            }
                            break;
                        }
                        params[11] = params[12];
                        params[4] = 100;
                        setStateKind30(1);
                        break;
                    case 5:
                    case 13:
                    case 20:
                        // Ungrouped actors roll loot once, guarded by the params[25] flag. Grouped
                        // actors retry dropItem every frame until it succeeds, then set -1 to
                        // stop.
                        if (groupId == -1) {
                            if (params[25] == 1) {
                                params[25] = 0;
                                dropLoot();
                            }
                        } else if (activateActor(params[25], true)) {
                            params[25] = -1;
                        }
                        if (anim.isFinished()) {
                            // Once the death animation ends, the corpse is drawn one layer behind
                            // the player. It is removed 16 frames later, but only if it has no
                            // carrier.
                            layer = opponent.layer - 1;
                            if (carrier == null && ++params[31] >= 16) {
                                kill();
                            }
                        }
                        updateKnockback();
                        break;
                    case 6:
                        faceTarget(opponent.posX, opponent.posY);
                        if (!touchesAt(0)) {
                            tryMoveTo(opponent.posX, opponent.posY, getAttackDistance());
                            break;
                        }
                        clearPath();
                        setStateKind30(7);
                        break;
                    case 7:
                        {
                            faceTarget(opponent.posX, opponent.posY);
                            if (!touchesAt(0)) {
                                clearPath();
                                setStateKind30(6);
                                break;
                            }
                            // Mode 2 closes in on the target and switches to attack state 15
                            // within 180 distance units.
                            if (params[10] == 2) {
                                tryMoveTo(opponent.posX, opponent.posY, getAttackDistance());
                                if (GameScene.distanceBetween(this, opponent) <= 180) {
                                    setStateKind30(15);
                                }
                                break;
                            }
                            if (isAttachThree()) {
                                int[] point = findApproachPoint(opponent, 6);
                                // The attach-3 mode moves to offset point 6 at a fixed speed of
                                // 2560, not its own speed, and starts action 27 when it arrives.
                                if (tryMoveTo(point[0], point[1], 2560)) {
                                    setStateKind30(27);
                                }
                                break;
                            }
                            int[] point = findApproachPoint(opponent, 3);
                            boolean arrived = tryMoveTo(point[0], point[1], getAttackDistance());
                            // The jump check runs before the attack check, so a jump takes
                            // priority even when the actor has already arrived.
                            if (shouldCounter()) {
                                setStateKind30(8);
                                break;
                            }
                            if (arrived && canBeHit()) {
                                setStateKind30(14);
                            }
                            break;
                        }
                    case 8:
                        if (anim.isFinished()) {
                            params[20] = 0;
                            setStateKind30(9);
                        }
                        break;
                    case 9:
                        // params[20] is the number of frames waited in state 9. It was reset when
                        // state 8 ended, and it waits params[21] frames before the jump arc.
                        if (++params[20] >= params[21]) {
                            setStateKind30(10);
                        }
                        break;
                    case 10:
                        // follow the curve stored in params[14..19] over ten steps
                        if (++params[13] <= 10) {
                            // The Bezier parameter steps in tenths of MathUtil.fixedOne. Step 5
                            // gives fixedOne*5/10, which is the curve midpoint. Steps 1 through 10
                            // are used, so the last one lands exactly on the end point.
                            MathUtil.quadBezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.fixedOne / 10);
                            posX = MathUtil.toWorld(MathUtil.bezierX);
                            posY = MathUtil.toWorld(MathUtil.bezierY);
                            break;
                        }
                        showPanel(true);
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setStateKind30(1);
                        }
                        break;
                    case 11:
                        faceTarget(opponent.posX, opponent.posY);
                        if (++params[13] <= 10) {
                            // Unlike state 10, this arc is applied in screen coordinates and then
                            // mapped back to world coordinates. The grab succeeds early as soon as
                            // the bounds overlap the player's bounds.
                            MathUtil.quadBezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.fixedOne / 10);
                            this.screenX = MathUtil.bezierX;
                            screenY = MathUtil.bezierY;
                            posFromScreen();
                            opponent.loadBoxes(0);
                            loadBoxes(0);
                            if (GameScene.rectsIntersect(bounds, opponent.bounds)) {
                                setStateKind30(12);
                            }
                            break;
                        }
                        setStateKind30(12);
                        break;
                    case 12:
                        setFacing(GameScene.player.facingLeft());
                        // While the actor holds the player, the player's controls stay disabled
                        // every frame. They are only re-enabled here, when the escape succeeds.
                        GameScene.player.setControllable(false);
                        if (GameScene.isQteDone()) {
                            GameScene.showHint(2, GameScene.toScreenX(posX), GameScene.toScreenY(posY));
                        }
                        if (GameScene.updateQte() == 1) {
                            GameScene.resetQte();
                            GameScene.player.setControllable(true);
                            setStateKind30(13);
                            break;
                        }
                        // The holder is drawn in front of the player and pinned to the player's
                        // bottom edge, one velocity step ahead horizontally.
                        layer = opponent.layer + 1;
                        opponent.loadBoxes(0);
                        posX = opponent.posX + opponent.velX;
                        posY = opponent.bounds[3];
                        // Particles are spawned every 13th frame, roughly 4.6 times a second at 60
                        // fps.
                        if (MathUtil.frameCounter % 13 == 0) {
                            triggerActor(opponent, 15, 0, 0, 0, 20);
                        }
                        break;
                    case 14:
                    case 27:
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setStateKind30(1);
                        }
                        break;
                    case 15:
                        updateAttack();
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setStateKind30(1);
                        }
                        break;
                    case 16:
                        faceTarget(opponent.posX, opponent.posY);
                        if (anim.isFinished()) {
                            setStateKind30(17);
                            if (effectSprite2 == null) {
                                // The charge effect sprite is only created once; state 17 clears
                                // it when the charge ends.
                                effectSprite2 = new Sprite(GameScene.modelPool[13], this.screenX, screenY);
                                effectSprite2.setAnimation(1, -1);
                            }
                        }
                        break;
                    case 17:
                        {
                            // The charge sound repeats every 5th frame. params[26] counts down the
                            // remaining charge frames.
                            if (MathUtil.frameCounter % 5 == 0) {
                                GameScene.playSound(42);
                            }
                            tryMoveTo(opponent.posX, opponent.posY, getAttackDistance());
                            updateAttack();
                            if (--params[26] <= 0) {
                                setStateKind30(18);
                                effectSprite2 = null;
                            }
                            break;
                        }
                    case 18:
                        if (anim.isFinished()) {
                            params[11] = 0;
                            setStateKind30(1);
                        }
                        break;
                    case 19:
                        if (carrier == null) {
                            moveStep();
                        }
                        snapToParent();
                        if (anim.isFinished()) {
                            setStateKind30(1);
                            velX = 0;
                        }
                        break;
                    case 21:
                        if (getCurrentFrame() > 0) {
                            // While still alive in state 21, countDefeat is called on every frame
                            // until the animation ends.
                            GameScene.endBoost();
                        }
                        if (anim.isFinished()) {
                            params[3] = 0;
                            setStateKind30(1);
                        }
                        break;
                    case 22:
                        if (anim.isFinished()) {
                            setStateKind30(23);
                        }
                        break;
                    case 23:
                        if (GameScene.player.linkedActor == this) {
                            checkEdge(97);
                        } else {
                            // If the player no longer locks this actor, the grab is cancelled at
                            // once, but the state only changes when the animation ends.
                            GameScene.debugMode = false;
                            unmarkHeld();
                        }
                        if (anim.isFinished()) {
                            setStateKind30(25);
                            GameScene.debugMode = false;
                            unmarkHeld();
                            break;
                        }
                        // A successful bonus zeroes hit points, sets params[5] and moves to state
                        // 24. State 24 later counts the defeat and sets state 20 directly, without
                        // setStateKind30.
                        if (collectBonus() > 0) {
                            GameScene.playSound(4);
                            params[1] = 0;
                            params[5] = 1;
                            setStateKind30(24);
                            unmarkHeld();
                            GameScene.score += 50;
                            GameScene.cameraBounds[0]++;
                            GameScene.debugMode = false;
                            unmarkHeld();
                        }
                        break;
                    case 24:
                        if (anim.isFinished()) {
                            GameScene.endBoost();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (anim.isFinished()) {
                            setStateKind30(1);
                        }
                        break;
                    case 26:
                        {
                            moveStep();
                            // Friction of 512 per frame acts against the velocity. For example,
                            // velX 2048 becomes 1536, 1024 and then 512, where it is zeroed.
                            velX += velX > 0 ? -512 : 512;
                            snapToParent();
                            if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                                velX = 0;
                                // A stunned actor with no hit points left scores 50 and switches
                                // straight to dying state 20 without an animation change.
                                if (params[1] <= 0) {
                                    GameScene.score += 50;
                                    GameScene.cameraBounds[0]++;
                                    state = 20;
                                    break;
                                }
                                if (anim.isFinished()) {
                                    setStateKind30(23);
                                }
                            }
                            break;
                        }
                    case 28:
                        setFacing(false);
                        this.screenX += 6;
                        posFromScreen();
                        if (this.screenX >= 540) {
                            kill();
                        }
                        break;
                    case 29:
                        // Waits params[20] frames, then switches to armed-check state 30.
                        if (--params[20] <= 0) {
                            setStateKind30(30);
                        }
                        break;
                    case 30:
                        if (isInAttackRange()) {
                            setStateKind30(31);
                            break;
                        }
                        if (--params[11] <= 0) {
                            setStateKind30(29);
                        }
                        break;
                    case 31:
                        // The hazard window lasts 32 frames. After 13 armed frames, triggerHazard
                        // fires on every further armed frame until the reset.
                        if (++params[33] >= 32) {
                            setStateKind30(29);
                            params[33] = 0;
                            params[34] = 0;
                        }
                        if (isInAttackRange() && ++params[34] >= 13) {
                            GameScene.openChoiceScreen();
                        }
                        break;
                    default:
                        break;
                }
                // The parent link runs after the state logic, so platform motion is added on top
                // of this frame's own movement.
                linkToParent();
                steerItem();
                // Actors with no hit points and grabbed actors (state 23) do not try to attack the
                // player.
                if (state != 23 && params[1] > 0) {
                    tryAttackPlayer();
                }
            }
        }
    }

    /**
     * Attach an item
     */
    public void attachItem() {
        // Mode 3 uses a different spawn type (1 instead of 13) and a deeper offset of -80 instead
        // of -60.
        int realAttach = 13;
        int distY = -60;
        if (params[10] == 3) {
            realAttach = 1;
            distY = -20 * 4;
        }

        if (carrier == null) {
            // A non-negative params[21] takes the carrier from the spawn table. A negative value
            // spawns a fresh one at the actor's position.
            if (params[21] >= 0) {
                carrier = GameScene.findActor(params[21]);
                carrier.blockingActor = this;
            } else {
                carrier = spawnAt(posX, posY, realAttach, true);
            }

            if (params[10] == 4) {
                carrier.params[3] = 3;
            }
        }
        // The actor and its carrier share the same vertical offset, and the carrier is always
        // forced into state 3, even when it already existed.
        heightOffset = distY;
        carrier.heightOffset = distY;
        carrier.state = 3;
    }

    public void steerItem() {
        if (carrier != null && params[10] == 3) {
            faceTarget(opponent.posX, opponent.posY);
            if (!GameScene.isMenuOpen() && !GameScene.hasFlag11()) {
                params[25] = GameScene.player.walkSpeed;
                // In mode 3, params[25] and velX are overwritten with the player's move direction
                // on every frame that the scene is not busy or fading.
                velX = (params[25]);
                if (state != 11) {
                    int targetTileX = 0;
                    // alternate between two target positions every 100 frames
                    if ((MathUtil.frameCounter % 200) < 100) {
                        targetTileX = 24 * 5;
                    } else {
                        targetTileX = 24 * 15;
                    }

                    updateScreenPos();
                    if (screenX < targetTileX) {
                        screenVelX = (512);
                    } else if (screenX > targetTileX) {
                        screenVelX = (-512);
                    } else {
                        screenVelX = (0);
                    }
                }
                // This branch only sets screenVelX; it does not move screenX here.
                resetWalk();
            } else {
                updateScreenPos();
                if (state != 11) {
                    int targetTileX = 0;
                    if ((MathUtil.frameCounter % 200) < 100) {
                        targetTileX = 24 * 5;
                    } else {
                        targetTileX = 24 * 10;
                    }

                    if (screenX < targetTileX) {
                        // 512/256 is 2 units per frame, and the far target here is 240 instead of
                        // 360.
                        screenVelX = (512 / 256);
                    } else if (screenX > targetTileX) {
                        screenVelX = (-512 / 256);
                    } else {
                        screenVelX = (0);
                    }
                }
                screenX += screenVelX;
                posFromScreen();
            }
        }
    }

    public void releaseItem() {
        if (params[10] == 3 || params[10] == 4) {
            // The offset rises 5 per frame toward 0 and snaps to 0 once within 5. This assumes a
            // negative starting offset such as -60 or -80.
            heightOffset += 5;
            if (Math.abs(heightOffset) <= 5) {
                heightOffset = (0);
            }
            if (carrier != null) {
                carrier.resetState();
                carrier = null;
                resetMotion();
            } else if (params[10] == 3) {
                // A mode-3 actor without a carrier is killed unless it touches at probe 4.
                if (!touchesAt(4)) {
                    kill();
                }
            }
        }
    }

    public boolean isFlying2() {
        return anchorX == 1;
    }

    public boolean isPhaseFive() {
        return params[10] == 5;
    }

    public boolean isPhaseSix() {
        return params[10] == 6;
    }

    public boolean isInRangeOfPlayer() {
        boolean result = false;
        if (GameScene.player.state != 15) {
            int dist = GameScene.distanceBetween(this, opponent);
            if (state == 22) {
                int height = getHeight();
                // Grabbing from state 22 also requires a height between Config.grabMinHeight and
                // Config.grabMaxHeight. In all states the range is 120, and nothing counts as in
                // range while the player is in state 15.
                if (dist <= 120
                    && height >= AngleConstants.angle75
                    && height <= AngleConstants.angle105) {
                    result = true;
                }
            } else if (state == 21) {
                if (dist <= 120 && isSameSide(opponent)) {
                    result = true;
                }
            } else if (state == 23) {
                if (dist <= 120) {
                    result = true;
                }
            }
        }
        return result;
    }

    void createOverlay() {
        // The overlay needs a layout of at least 7 entries whose first value is not 1, and model
        // 13 must be loaded.
        if (layout != null && (layout == null || layout.length >= 6 + 1)
            && layout[0] != 1 && GameScene.modelPool[13] != null) {
            if (bubbleSprite == null) {
                bubbleSprite = new Sprite(GameScene.modelPool[13], screenX, screenY);
            } else {
                bubbleSprite.setModel(GameScene.modelPool[13]);
            }
            bubbleSprite.setTint(layout[2]);
            bubbleSprite.setPosition(screenX, screenY);
            bubbleSprite.setAnimation(2, -1);
            bubbleSprite.draw();
            // The tint is set to -1 after the draw, so the chosen tint is applied once and not
            // kept.
            bubbleSprite.setTint(-1);
            bubbleSprite.getMap().setModuleFlags(0, 1);
        }
    }

    public void updatePlacement() {
        switch (state) {
            case 0:
                setAnimation(5, -1);
                if (GameScene.player.focusTarget != null) {
                    if (GameScene.player.focusTarget == this) {
                        state = 1;
                    }
                }
                break;
            case 1:
                setAnimation(params[0], -1);
                // Focus on another actor or on nothing returns this actor to state 0.
                if (GameScene.player.focusTarget == null
                    || (GameScene.player.focusTarget != null
                    && GameScene.player.focusTarget != this)) {
                    state = 0;
                }
                break;
        }
    }

    /**
     * Move this actor's child nodes by {carried.params[10], carried.params[11]}
     */
    public void moveWithParent() {
        // Only kind 38 actors act as moving parents. params[10] and params[11] of the parent hold
        // its per-frame displacement.
        if (carried != null && carried.kind == 38) {
            PathNode node = childList;
            while (node != null) {
                node.x += carried.params[10];
                node.y += carried.params[11];
                node = node.next;
            }
        }
    }

    public void snapToParent() {
        if (carried != null && carried.kind == 38) {
            // Positions are clamped to the parent's area box, so a carried actor cannot leave the
            // platform.
            posX = GameScene.clamp(posX, carried.areaBox[0], carried.areaBox[2]);
            posY = GameScene.clamp(posY, carried.areaBox[1], carried.areaBox[3]);
        }
    }

    public void linkToParent() {
        if (carried == null) {
            loadBoxes(1);
            // Takes the first kind-38 actor from another group whose area box overlaps this
            // actor's box. Once linked, the actor is never unlinked here.
            for (int i = 0; i < GameScene.countEA; i++) {
                Actor actor = GameScene.effectPool[i];
                if (groupId != actor.groupId) {
                    if (actor.kind == 38) {
                        actor.loadBoxes(1);
                        if (GameScene.rectsIntersect(areaBox, actor.areaBox)) {
                            carried = actor;
                            break;
                        }
                    }
                }
            }
        } else {
            moveWithParent();
            posX += carried.params[10];
            posY += carried.params[11];
        }
    }

    public void tryAttackPlayer() {
        boolean condition = GameScene.player.carrier == null;
        if (condition) {
            // The player can only be attacked with no carrier and in control mode 1. Each kind
            // then excludes its own waiting states.
            condition &= GameScene.player.formId == 1;
        }
        if (condition) {
            if (kind == 31) {
                condition &= state != 3;
                condition &= state != 16;
            }
            else if (kind == 30) {
                condition &= state != 3;
                condition &= state != 23;
            } else if (kind == 27) {
                condition &= state != 3;
                condition &= state != 19;
            }
        }

        if (condition) {
            // Only a positive params[3] allows the player to be held, and never in state 21.
            // Failing the check releases the hold.
            if (GameScene.player.grabTarget == this
                && params[3] > 0
                && state != 21) {
                if (assignTarget(92, posX + velX, hitBox[1])) {
                    markHeld();
                }
            } else {
                unmarkHeld();
            }
        }
    }

    /**
     * Drop a prize
     */
    public void dropLoot() {
        int prize;
        if (groupId == -1) {
            // The roll is 0 to 100. A roll of 11–20 gives item 0–2, 6–10 gives item 3–5, and 5 or
            // less gives item code 2. About 79% of rolls drop nothing, though the exact share
            // depends on whether randomRange includes its upper bound.
            prize = GameScene.randomRange(0, 100);
            if (prize > 10 && prize <= 20) {
                prize = GameScene.randomRange(0, 2);
                createSpawn(posX, posY, prize);
            } else if (prize > 5 && prize <= 10) {
                prize = GameScene.randomRange(3, 5);
                createSpawn(posX, posY, prize);
            } else if (prize <= 5) {
                createSpawn(posX, posY, toItemCode(2));
            }
        }
    }

    public void fireAtTarget() {
        if (carrier == null) {
            Actor target = findTarget(33);
            if (target != null) {
                // The player-driven power is three times lookupCost(25). The push is doubled to
                // 9216 while the player is in state 57.
                int powerPlayer = lookupCost(25) * 3;
                switch (kind) {
                    case 27:
                        bounce(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 30:
                        receiveHitKind30(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 31:
                        receiveHitKind31(target, powerPlayer, GameScene.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                }
            }
        }
    }

    public void fireAtPlayer() {
        if (carrier == null) {
            if (GameScene.player.state == 28
                || GameScene.player.state == 22) {
                Actor target = findTarget(0);
                if (target != null) {
                    int powerHit = lookupCost(28);
                    // State 22 uses cost 27 and state 28 uses cost 28. Each kind also needs its
                    // own precondition before the hit is applied.
                    if (GameScene.player.state == 22) {
                        powerHit = lookupCost(27);
                    }
                    switch (kind) {
                        case 27:
                            if (canBlast()) {
                                bounce(target, powerHit, 4608, 0);
                            }
                            break;
                        case 30:
                            if (canBeGrabbed()) {
                                receiveHitKind30(target, powerHit, 4608, 0);
                            }
                            break;
                        case 31:
                            if (canMelee()) {
                                receiveHitKind31(target, powerHit, 4608, 0);
                            }
                            break;
                    }
                }
            }
        }
    }

    public int collectBonus() {
        int score = 0;
        if (GameScene.player.state == 29
            && GameScene.player.vehicle == this) {
            // The bonus requires the player to be in state 29 with this actor locked and a
            // non-zero counter 0. The returned 1000 is only tested for being positive.
            if (GameScene.player.getWeaponInSlot(0) != 0) {
                GameScene.startShake(4, 4, 5);
                score = 1000;
            }
        }
        return score;
    }

    public boolean checkCaptured() {
        if (GameScene.player.state == 30) {
            if (GameScene.player.vehicle == this) {
                loadBoxes(0);
                // An empty attack box never captures, even when it lies inside the bounds.
                if (!GameScene.isEmptyRect(GameScene.player.attackBox)) {
                    if (GameScene.rectsIntersect(bounds, GameScene.player.attackBox)) {
                        spawnHitEffect(1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void renderOverlay() {
        if (bubbleSprite != null) {
            boolean render = false;
            int drawX = 0;
            int drawY = 0;
            switch (kind) {
                case 30:
                    render = state == 31
                        || state == 29;
                    break;
                case 31:
                    render = state == 23;
                    break;
            }
            if (render) {
                drawX = screenX;
                drawY = GameScene.toScreenY(hitBox[1]);
                placeSpriteAt(bubbleSprite, drawX, drawY, 0);
            }
        }
    }

    public void clearOverlay() {
        bubbleSprite = null;
    }

    public boolean isPlayerNear() {
        Actor player = GameScene.player;
        // Positions are fixed-point with 256 per unit, so this is a window of 60 by 30 units
        // around the player.
        if (MathUtil.abs(player.posX - posX) < 60 * 256) {
            if (MathUtil.abs(player.posY - posY) < 30 * 256) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlayerInBox() {
        Actor player = GameScene.player;
        return GameScene.rectsIntersect(hitBox, player.areaBox);
    }

    public boolean isInWaitState() {
        if (kind == 31 && state == 16) {
            return true;
        }
        if (kind == 30 && state == 23) {
            return true;
        }
        if (kind == 27 && state == 19) {
            return true;
        }
        return false;
    }

    public boolean checkPlayerBox() {
        Actor player = GameScene.player;
        loadBoxes(0);
        return GameScene.rectsIntersect(bounds, player.areaBox);
    }

    /**
     * Return true when the actor is in a state where it can attack
     */
    public boolean isInAttackState() {
        if (kind == 31 && state == 3) {
            return true;
        }
        if (kind == 30 && state == 3) {
            return true;
        }
        if (kind == 27 && state == 3) {
            return true;
        }
        if (kind == 26) {
            if (state == 1
                || state == 3
                || state == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attach an item
     */
    public void attachChain() {
        int realAttach = 1;
        int distY = -20 * 3;
        // Carrier offset is -60, or -80 in attach mode 2. A non-negative params[30] selects a
        // table spawn.
        if (params[24] == 2) {
            distY = -20 * 4;
        }

        if (carrier == null) {
            if (params[30] >= 0) {
                carrier = GameScene.findActor(params[30]);
                carrier.blockingActor = this;
            } else {
                carrier = spawnAt(posX, posY, realAttach, true);
            }

            if (params[24] == 3) {
                carrier.params[3] = 3;
            }
        }
        heightOffset = distY;
        carrier.heightOffset = distY;
        carrier.state = 3;
    }

    public boolean isKindOne() {
        return anchorX == 1;
    }

    public boolean isKindTwo() {
        return anchorX == 2;
    }

    public boolean isKindThree() {
        return anchorX == 3;
    }

    public boolean isAttachFour() {
        return params[24] == 4;
    }

    public boolean isAttachFive() {
        return params[24] == 5;
    }

    public boolean isAttachTwo() {
        return params[24] == 2;
    }

    public boolean isAttachThree() {
        return params[24] == 3;
    }

    void moveBy(int dx, int dy, int offsetX, int offsetY) {
        if (GameScene.halfSpeed) {
            // In half-speed mode, the steps are divided by scaleDivisor and the offset is added
            // before a second division. For example, with divisor 2, dx 512 and offset 0, posX
            // grows by 128.
            int moveX = dx / GameScene.scaleDivisor + offsetX;
            int moveY = dy / GameScene.scaleDivisor + offsetY;
            posX += moveX / GameScene.scaleDivisor;
            posY += moveY / GameScene.scaleDivisor;
        } else {
            posX += offsetX + dx;
            posY += offsetY + dy;
        }
    }


    public void paint(Graphics g) {
        int flagId;
        SpriteSheet bg;

        // Kind 25 keeps the screen position it already holds; every other kind recomputes its tile
        // and screen coordinates from the world position before drawing.
        if (this.kind != 25) {
            this.updateScreenPos();
        }
        // Stat deltas are cleared on every paint, before any kind-specific drawing, so each frame
        // starts from zero.
        this.resetStatDeltas();

        switch (this.kind) {
            case 0:
                if (GameScene.player.unlocked) {
                    this.drawBackground(g);
                } else {
                    this.paintSimple(g);
                }
                break;

            case 1:
            	// A kind 1 actor that the player is holding is not drawn here, and neither is one
            	// that is blocked; both cases skip the whole block.
            	if( GameScene.player.carried == null || GameScene.player.carried != this )
            	{
            		if( this.blockingActor == null )
            		{
            			this.attachEffect(g);
            			this.anim.setPosition(this.screenX, this.screenY + this.heightOffset);
            			// The animation index must be chosen before the palette is set; anchorX is
            			// the palette this draw uses.
            			this.setAlpha(this.params[1]);
            			this.anim.setPalette(this.anchorX);
            			this.anim.draw();
            			// Parent state is cleared only after the draw, so the draw still sees the
            			// attachment set up by attachEffect.
            			this.resetFrame();
            			this.applySprite(this.effectSprite, this.anim.renderFlags);
            		}
            	}
                break;

            case 2:
                // Effect types 16 and 17 return here, which also skips the shared extras, the
                // dialogue flag and the debug overlay at the end of paint.
                if (this.params[0] == 16 || this.params[0] == 17) {
                    return;
                }

                if (this.effectSprite != null && (this.state == 1 || (this.state == 2 && this.isSpecial()))) {
                    int param = this.params[0];
                    if (param == 15 || param == 21 || param == 30 || this.isSpecial() || param == 24) {
                        // Mirror the effect by its direction in params[14]
                        if (this.params[14] > AngleConstants.angle90 && this.params[14] < AngleConstants.angle270) {
                            this.effectSprite.renderFlags |= 1;
                        } else {
                            this.effectSprite.renderFlags &= ~1;
                        }
                        this.effectSprite.setPosition(this.screenX, this.screenY);
                        this.effectSprite.draw();
                    } else {
                        this.applyFrame(g, this.params[0]);
                    }
                }

                if (this.anim != null) {
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 4:
            case 13:
                this.anim.getMap().setPalette(this.anchorX);
                flagId = GameScene.flagIdsB[this.params[0]];
                this.anim.setPosition(this.screenX, this.screenY);

                // Only these four flag ids get the attached effect, and it is attached before the
                // body is drawn.
                if (flagId == 15 || flagId == 37 || flagId == 20 || flagId == 35) {
                    this.attachEffect(g);
                }

                this.anim.draw();
                this.drawOverlay(g);
                break;

            case 5:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 7:
                switch (this.params[0]) {
                    case 3:
                        // For sub-types 23 to 30, params holds up to five triples starting at
                        // index 10: frame, world x and world y. For example, slot 2 reads
                        // params[16], params[17] and params[18]. A frame value of 0 marks an empty
                        // slot.
                        if (this.params[1] >= 23 && this.params[1] <= 30) {
                            for (int si = 0; si < 5; si++) {
                                int base = si * 3;
                                if (this.params[base + 10] != 0) {
                                    this.anim.getMap().drawFrame(g,
                                        this.params[base + 10],
                                        0,
                                        GameScene.toScreenX(this.params[base + 11]),
                                        GameScene.toScreenY(this.params[base + 12]),
                                        0);
                                }
                            }
                        } else if (this.params[1] == 39) {
                            this.resetWalk();
                            // Once the hit box leaves the visible view rectangle, the effect is
                            // killed, so effects that scroll off screen are not kept alive.
                            if (!GameScene.rectsIntersect(this.hitBox, GameScene.viewRect)) {
                                this.kill();
                            }
                        } else if (this.params[1] == 40) {
                            this.resetWalk();
                            boolean shouldKill = false;
                            // With no blocking actor left to follow, the kind 7 effect has nothing
                            // to stay attached to and is removed on this frame.
                            if (this.blockingActor == null) {
                                shouldKill = true;
                            } else if ((this.blockingActor.flags2 & 0x8000) != 0
                                    || (this.blockingActor.kind == 2 && this.blockingActor.state == 2)) {
                                shouldKill = true;
                            }
                            if (shouldKill) {
                                this.kill();
                            }
                        }
                        break;

                    default:
                        break;
                }

                // A layer of 0 or below, or exactly 100, leaves the animation on its own layer.
                // Any override is reset to -1 right after drawing so that it does not persist into
                // the next frame.
                if (this.params[3] > 0 && this.params[3] != 100) {
                    this.anim.setPalette(this.params[3]);
                }
                this.anim.getMap().setPalette(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                this.anim.setPalette(-1);
                break;

            case 8:
                bg = GameScene.modelPool[11];
                bg.drawFrame(g, 4, 0, this.screenX, this.screenY, 0);
                GameScene.paintLine(g, this.screenX, this.screenY + this.heightOffset, 
                    this.screenX, this.screenY, UiTables.highlightColors);
                this.placeSpriteAt(this.anim, this.screenX, this.screenY + this.heightOffset, this.anim.renderFlags);
                if (this.effectSprite == null) {
                    // The effect sprite is created lazily on the first paint and reused
                    // afterwards.
                    this.effectSprite = new Sprite(GameScene.modelPool[34], this.screenX, this.screenY);
                    this.effectSprite.setAnimation(51, -1);
                }
                this.placeSpriteAt(this.effectSprite, this.screenX, this.screenY, 0);
                break;

            case 9:
                // params[7] selects the anchor. Values 2 and 5 follow the player's feet or the top
                // of the player's hit box. Value 4 uses the actor's own position, clamped toward
                // the 480 pixel wide screen: an x below 0 becomes 30 and an x above 480 becomes
                // 450.
                if (this.params[7] == 2) {
                    this.screenX = GameScene.toScreenX(GameScene.player.posX);
                    this.screenY = GameScene.toScreenY(GameScene.player.posY);
                } else if (this.params[7] == 5) {
                    this.screenX = GameScene.toScreenX(GameScene.player.posX);
                    this.screenY = GameScene.toScreenY(GameScene.player.hitBox[1]);
                } else if (this.params[7] == 4) {
                    this.screenX = GameScene.toScreenX(this.posX);
                    if (this.screenX < 0) {
                        this.screenX = 30;
                    } else if (this.screenX > 480) {
                        this.screenX = 450;
                    }
                    this.screenY = GameScene.toScreenY(this.posY);
                } else {
                    this.updateScreenPos();
                    // Near the top edge (screenY under 40), the icon is pushed 55 pixels right and
                    // 100 pixels down so that it stays readable.
                    if (this.screenY < 40) {
                        this.screenX += 55;
                        this.screenY += 100;
                    }
                }

                this.anim.getMap().setPalette(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                // The body is hidden while the player carries something and the key sprite in
                // state 3 has a target whose x differs from its own. The effect sprite and the bar
                // are still drawn in this case.
                if (this.kind == 9 && GameScene.player.canTrigger()
                    && GameScene.keySprite != null
                    && GameScene.keySprite.state == 3
                    && GameScene.keySprite.target != null
                    && GameScene.keySprite.target.posX != GameScene.keySprite.posX) {
                    // Skip painting
                    MathUtil.debugPrint("1111111111111111");
                } else {
                    this.anim.draw();
                }

                if (this.effectSprite != null) {
                    this.effectSprite.draw();
                }

                if (this.getState() == 51 && GameScene.barLevel > 0) {
                    // The bar sits 65 pixels above the anchor, that is 60 plus a 5 pixel gap.
                    GameScene.paintBar(g, this.screenX, this.screenY - 60 - 5, GameScene.barColor, GameScene.barLevel);
                }
                break;

            case 10:
                // The indicator is drawn only when all three conditions hold: params[6] above 0,
                // params[5] equal to 1 and params[9] equal to 1.
                if (this.params[6] <= 0 || this.params[5] != 1 || this.params[9] != 1) {
                    break;
                }

                // Side 0 pins the indicator to x 450 and side 1 to x 30. Any other side keeps the
                // current x. The y is always fixed at 160.
                if (this.params[7] == 0) {
                    this.screenX = 450;
                } else if (this.params[7] == 1) {
                    this.screenX = 30;
                }
                this.screenY = 160;
                this.anim.getMap().setPalette(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 11:
                this.applySprite(this.anim, this.anim.renderFlags);
                this.applySprite(this.effectSprite, this.anim.renderFlags);
                if (this.bubbleSprite != null) {
                    // The clip drops the top 20 pixels while the bubble is drawn, then is restored
                    // to the full 480 by 320 screen.
                    MathUtil.setClip(0, 20, 480, 320);
                    // This dereferences the player's carried actor. It relies on a bubble being
                    // present only while the player is carrying something.
                    int topY = GameScene.player.carried.screenY - 80;
                    this.placeSpriteAt(this.bubbleSprite, this.screenX, topY, this.anim.renderFlags);
                    MathUtil.setClip(0, 0, 480, 320);
                    this.bubbleSprite.update(MathUtil.tickValue);
                }
                this.drawSelection2(g);
                break;

            case 15:
            case 23:
            case 28:
            case 29: {
                this.anim.getMap().setPalette(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);

                boolean visible = true;
                if (this.kind == 15) {
                    boolean blinkVisible;
                    // A blink happens only when params[1] is 1 and params[2] is 26 or less. The
                    // actor is then visible for 2 out of every 4 frames, and always visible when
                    // blinking is disabled.
                    if (this.params[1] != 1 || this.params[2] > 26) {
                        blinkVisible = true;
                    } else {
                        blinkVisible = (MathUtil.frameCount % 4) >= 2 && !GameScene.blinkDisabled;
                    }
                    visible = blinkVisible;
                }

                if (this.kind == 15) {
                    // The variant alternates every 2 frames and overrides the anchorX variant that
                    // was set above.
                    this.anim.getMap().setPalette(MathUtil.frameCount % 4 >= 2 ? 0 : 1);
                }

                if (visible) {
                    this.anim.draw();
                }
                break;
            }

            case 19:
                if (this.params[0] == 34 && this.getState() == 5) {
                    GameScene.paintLine(g, this.screenX, this.screenY, this.screenX, this.screenY - 90, UiTables.highlightColors);
                }
                this.anim.getMap().setPalette(this.anchorX);
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                if (this.params[0] == 24) {
                    this.createOverlay();
                }
                break;

            case 20:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                if (this.state == 3 && this.params[5] != 4) {
                    GameScene.paintLine(g,
                        this.screenX + this.params[11],
                        this.screenY + this.params[12],
                        this.screenX + this.params[13],
                        this.screenY + this.params[14],
                        UiTables.borderColors);
                }
                break;

            case 22:
                this.attachEffect(g);
                this.applySprite(this.anim, this.anim.renderFlags);
                this.applySprite(this.effectSprite, this.anim.renderFlags);
                if (damageLocked) {
                    refreshSheet(this.getMap());
                    damageLocked = false;
                }
                this.createOverlay();
                this.renderMove();
                break;

            case 25:
                if (this.state == 0) {
                    this.anim.getMap().setPalette(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 26:
            case 27:
            case 30:
            case 31: {
                this.anim.setPosition(this.screenX, this.screenY + this.heightOffset);

                if (this.kind == 30) {
                    // The pose must be chosen before attachments and variants are applied, because
                    // both depend on the current animation.
                    if (this.isStunned()) {
                        this.setMotionPhase(1);
                    } else if (this.params[10] == 2) {
                        this.setMotionPhase(2);
                    } else {
                        this.setMotionPhase(0);
                    }
                } else if (this.kind == 31) {
                    this.updateMotionPhase(this.params[9]);
                } else if (this.kind == 27) {
                    if (this.isKindFour()) {
                        this.applyMotionPhase(0);
                    } else {
                        this.applyMotionPhase(-1);
                    }
                }

                if (this.carried != null) {
                    this.drawAttached(g);
                } else {
                    this.attachEffect(g);
                }

                this.getMap().setPalette(this.anchorX);
                boolean visible;
                visible = true;
                // Blink while the finishing animation is done
                if (this.kind == 30) {
                    // The one-shot flags in params[5] and params[4] select the hit variant for a
                    // single frame and are then cleared. For kind 31, the flag stays set while the
                    // actor is flying, so that the drawEffect call further down still sees it.
                    if (this.params[5] == 1) {
                        this.getMap().setPalette(4);
                        this.params[5] = 0;
                    }
                    // Once the death or finish animation has ended, the actor blinks. It is hidden
                    // on frames where frameCount % 4 is 2 or 3, unless blinking is disabled.
                    if ((this.state == 5 || this.state == 20) && this.anim.isFinished()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                } else if (this.kind == 31) {
                    if (this.params[4] == 1 && !this.isFlying2()) {
                        this.getMap().setPalette(4);
                        this.params[4] = 0;
                    }
                    if ((this.state == 5 || this.state == 14) && this.anim.isFinished()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                } else if (this.kind == 27) {
                    if (this.params[4] == 1) {
                        this.getMap().setPalette(2);
                        this.params[4] = 0;
                    }
                    if (this.state == 16 && this.anim.isFinished()) {
                        visible = !(MathUtil.frameCount % 4 >= 2 && !GameScene.blinkDisabled);
                    }
                }
                if (visible) {
                    this.anim.draw();
                }

                if (this.kind == 30 && this.isStunned()) {
                    this.drawPendingIcon(g);
                }

                if (this.kind == 31 && this.isFlying2() && this.params[4] == 1) {
                    this.drawEffect(g);
                }

                this.resetFrame();
                this.createOverlay();
                this.renderMove();

                if (this.effectSprite2 != null) {
                    this.effectSprite2.update(MathUtil.tickValue);
                    // A finished secondary effect is dropped here, so it is ticked only until it
                    // completes.
                    if (this.effectSprite2.isFinished()) {
                        this.effectSprite2 = null;
                    } else {
                        this.effectSprite2.setPosition(this.screenX, this.screenY);
                        this.effectSprite2.draw();
                    }
                }

                this.loadBoxes(0);
                // The effect is drawn only while it is still running and box 0 is not empty. It is
                // placed at the box's x from bounds[2] and at the box size as y, and it mirrors
                // the body's flags.
                if (this.effectSprite != null && !this.effectSprite.isFinished() && !GameScene.isEmptyRect(this.bounds)) {
                    int dstX = this.bounds[2];
                    int dstY = this.getBoxSize(0);
                    this.effectSprite.renderFlags = this.anim.renderFlags;
                    this.effectSprite.setPosition(GameScene.toScreenX(dstX), GameScene.toScreenY(dstY));
                    this.effectSprite.draw();
                }

                this.drawOverlay(g);
                this.drawHealthBar(g);
                this.renderOverlay();
                break;
            }

            case 32:
                if (GameScene.player.state == 22 || GameScene.player.state == 23) {
                    return;
                }
                // The player is only switched to pending state 31 while the two area boxes
                // overlap, and only for params[0] equal to 160. Nothing is drawn outside the
                // overlap.
                if (GameScene.rectsIntersect(this.areaBox, GameScene.player.areaBox)) {
                    if (this.params[0] == 160) {
                        GameScene.player.pendingAction = 31;
                    }
                    this.anim.getMap().setPalette(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 33:
                if ((GameScene.player.carried == null || GameScene.player.carried != this) && this.blockingActor == null) {
                    this.setAlpha(this.params[0]);
                    // Kind 33 has only frames 0 and 1, so any larger anchor is reset to 0.
                    if (this.anchorX >= 2) {
                        this.anchorX = 0;
                    }
                    this.anim.setPalette(this.anchorX);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.attachEffect(g);
                    this.anim.draw();
                    this.resetFrame();
                }
                break;

            case 34:
                if (GameScene.player.canRetarget() || GameScene.player.state == 74) {
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                }
                break;

            case 35:
                this.attachEffect(g);
                this.anim.setPosition(this.screenX, this.screenY);
                this.setAlpha(this.params[0]);
                this.anim.setPalette(this.anchorX);
                this.anim.draw();
                this.resetFrame();
                break;

            case 36:
                this.anim.setPosition(this.screenX, this.screenY);
                this.setAlpha(this.params[0]);
                this.anim.setPalette(this.anchorX);
                this.anim.draw();
                if (GameScene.player.carried == this) {
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(GameScene.modelPool[0], this.screenX, this.screenY);
                        this.effectSprite.setAnimation(184, -1);
                    }
                    this.applySprite(this.effectSprite, this.anim.renderFlags);
                }
                this.resetFrame();
                break;

            case 37:
                // The marker follows the held kind 36 actor. That actor's screen position is
                // refreshed first, so the marker does not lag by one frame.
                if (GameScene.player.carried != null && GameScene.player.carried.kind == 36) {
                    GameScene.player.carried.updateScreenPos();
                    this.screenX = GameScene.player.carried.screenX;
                    this.screenY = GameScene.player.carried.screenY;
                }
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 38:
            case 39:
                this.anim.setPosition(this.screenX, this.screenY);
                this.anim.draw();
                break;

            case 100:
                this.layer = 100;
                if (this.params[0] == 6 && this.isActive()) {
                    drawTimer(g);
                }
                break;

            case 108:
                this.syncOverlay();
                break;

            case 200:
                // Without difficulty flag 4096, the sound is played on channel 1. With the flag
                // set, the same id triggers an action instead.
                if (!GameScene.hasDifficultyFlag(4096)) {
                    Sprite.drawLayer(MathUtil.currentGraphics, 1);
                    break;
                }
                this.drawCameraTiles(MathUtil.currentGraphics);
                break;

            case 201:
                Sprite.drawLayer(MathUtil.currentGraphics, 2);
                break;

            case 202:
                Sprite.drawLayer(MathUtil.currentGraphics, 4);
                break;

            case 203:
                Sprite.drawLayer(MathUtil.currentGraphics, 3);
                break;

            default:
                break;
        }

        if (this.kind == 0 || this.kind == 30 || this.kind == 31 || this.kind == 26 || this.kind == 1 || this.kind == 33) {
            this.resolveCollisions();
        }
        // While screen state 15 is active, any actor that owns a dialogue box marks dialogue as
        // active.
        if (this.animator != null && GameScene.currentState == 15) {
            GameScene.drawingActors = true;
        }
        if (GameScene.debugOverlay) {
            this.drawPath();
        }
    }  // paint


    public void applyOffset(int[] coords) {
        if (this.carrier != null && this.carrier.kind == 38) {
            // An actor riding a kind 38 carrier is clamped inside the carrier's area box on both
            // axes.
            coords[0] = GameScene.clamp(coords[0], this.carrier.areaBox[0], this.carrier.areaBox[2]);
            coords[1] = GameScene.clamp(coords[1], this.carrier.areaBox[1], this.carrier.areaBox[3]);
        }
    }

    public void updateAi2() {
    	
        if (this.isFrozen() || this.updateEffect()) return;
        if (this.isBusy()) return;
        
        // Until params[18] is set, a non-idle actor only waits to touch side 4. It latches the
        // flag on contact and runs no AI on that tick.
        if (this.params[18] == 0 && this.state != 0) {
        	if (this.touchesLoose(4)) {
        		this.params[18] = 1;
        	}
        	return;
        }

        // The AI always targets the player.
        this.target2 = GameScene.player;
        
        if (this.isEngaged()) {
        	if (!this.isAttached()) {
        		this.fireAtTarget();
        		this.fireAtPlayer();
        	}
        	int phase = this.tryAttackTargets();
        	if (phase == 1 && this.params[1] <= 0) {
        		this.setStateSoldier(16);
        	} else if (phase == 2) {
        		this.setStateSoldier(2);
        	}
        }
        // Any state other than 16, 20 or 5 with zero or less health forces the death action.
        // States 16, 20 and 5 are left alone because they are already ending.
        if (this.state != 16 && this.state != 20 && this.state != 5 && this.params[1] <= 0) {
        	this.setStateSoldier(16);
        }
        switch (this.state) {
        case 0: {
            if (this.params[6] > 0) {
                this.effect = new ScriptRunner();
                this.effect.start(ScriptRunner.findSlot(this.params[6]));
                this.effect.resume();
            }
            // params[13] counts up to params[14]. Starting it at the limit makes the first check
            // in state 1 pass right away.
            this.params[13] = this.params[14];
            if (this.isAttached()) {
                this.startDash();
                this.setStateSoldier(23);
            } else if (this.isKindFive()) {
                this.setStateSoldier(28);
            } else {
                this.setStateSoldier(1);
            }
            break;
        }
        case 1: {
            this.params[13]++;
            if (this.params[13] >= this.params[14]) {
                if (this.params[10] == 0) {
                    this.setStateSoldier(7);
                } else if (GameScene.distanceBetween(this, this.target2) <= 213 && this.params[9] == 0) {
                    this.setStateSoldier(10);
                }
            }
            break;
        }
        case 2: {
            // The value steps down by 5 toward a floor of 40, then state 3 begins. For example, 52
            // goes to 47, then 42, then 40.
            if (this.params[3] <= 40) {
                this.setStateSoldier(3);
            } else {
                this.params[3] -= 5;
                if (this.params[3] < 40) this.params[3] = 40;
            }
            break;
        }
        case 3: {
            if (this.assignTarget(129, this.posX, this.hitBox[1])) {
                this.markHeld();
            }
            if (this.checkCaptured()) {
                this.setStateSoldier(5);
                this.unmarkHeld();
                break;
            }
            this.params[19]++;
            // After 150 ticks without capture, the actor gives up and moves to state 4. A new
            // random diagonal direction of ±256 on each axis is picked every 16 ticks, or as soon
            // as turning fails.
            if (this.params[19] >= 150) {
                this.setStateSoldier(4);
                this.unmarkHeld();
                break;
            }
            this.params[20]++;
            if (this.params[20] >= 16) {
                this.params[20] = 0;
                this.velX = (GameScene.randomChance() ? 1 : -1) * 256;
                this.velY = (GameScene.randomChance() ? 1 : -1) * 256;
                this.setFacing(this.velX < 0);
            } else if (!this.moveStep()) {
                this.params[20] = 16;
            }
            break;
        }
        case 4: {
            // The value climbs back by 5 to a cap of 100, and the idle counter is preloaded so
            // that the next decision comes immediately.
            if (this.params[3] >= 100) {
                this.params[13] = this.params[14];
                this.params[3] = 100;
                this.setStateSoldier(1);
            } else {
                this.params[3] += 5;
                if (this.params[3] > 100) this.params[3] = 100;
            }
            break;
        }
        case 5:
        case 16: {
            if (this.activateActor(this.params[17], true)) {
                this.params[17] = -1;
            }
            if (this.anim.isFinished()) {
                // The body is drawn just behind the player after the end animation. The actor is
                // removed 16 ticks later, unless it is carrying something.
                if (this.layer == this.target2.layer) {
                    this.layer = this.target2.layer - 1;
                }
                if (this.carried == null) {
                    this.params[21]++;
                    if (this.params[21] >= 16) {
                        this.kill();
                    }
                }
            }
            break;
        }
        case 6: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.viewRect)) {
                // When the actor is off screen, it moves toward the side of the player away from
                // the nearer screen edge. The player's screen x is compared with 240, half of the
                // 480 pixel width.
                int dx = this.target2.screenX > 240 ? this.target2.posX - MathUtil.toFixedPoint(90) : this.target2.posX + MathUtil.toFixedPoint(90);
                this.tryMoveTo(dx, this.target2.posY, this.getMoveSpeed());
                this.snapToParent();
                break;
            }
            this.clearPath();
            this.setStateSoldier(7);
            break;
        }
        case 7: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.viewRect)) {
                this.setStateSoldier(6);
            } else if (this.isAltForm()) {
                int[] pos = this.findFreeTile(this.target2);
                if (this.tryMoveTo(pos[0], pos[1], this.getMoveSpeed())) {
                    this.setStateSoldier(11);
                } else if (this.shouldAttackTarget()) {
                    this.setStateSoldier(12);
                }
                this.snapToParent();
            } else if (this.target2.state != 45) {
                int dist = GameScene.distanceBetween(this, this.target2);
                int dy = MathUtil.absValue(this.target2.screenY - this.screenY);
                // Within 90 units, the actor steps to a free tile before attacking. Beyond 213
                // units, or more than 160 pixels apart vertically, it chases. Anything in between
                // attacks in place.
                if (dist <= 90) {
                    int[] pos = this.findFreeTile(this.target2);
                    if (this.tryMoveTo(pos[0], pos[1], this.getMoveSpeed())) {
                        this.setStateSoldier(8);
                    }
                } else if (dist > 213 || dy > 160) {
                    this.tryMoveTo(this.target2.posX, this.target2.posY, this.getMoveSpeed());
                } else {
                    this.setStateSoldier(8);
                }
            }
            break;
        }
        case 8: {
            if (this.isAttached()) {
                this.resetWalk();
            } else {
                this.faceTarget(this.target2.posX, this.target2.posY);
            }
            if (this.anim.isFinished()) {
                this.setStateSoldier(9);
                this.params[11] = 0;
            }
            break;
        }
        case 9: {
            if (this.isAttached()) {
                this.resetWalk();
            } else {
                this.faceTarget(this.target2.posX, this.target2.posY);
            }
            this.params[11]++;
            if (this.params[11] >= this.params[12]) {
                this.setStateSoldier(10);
            }
            break;
        }
        case 10: {
            if (this.isAttached()) {
                this.resetWalk();
            }
            if (this.anim.isFinished()) {
                this.params[13] = 0;
                if (this.isAttached()) {
                    this.setStateSoldier(23);
                } else {
                    this.setStateSoldier(1);
                }
            } else {
                this.fireAtTarget2();
            }
            break;
        }
        case 11: {
            this.fireAtTarget2();
            if (this.anim.isFinished()) {
                this.params[13] = 0;
                this.setStateSoldier(1);
            }
            break;
        }
        case 12: {
            this.faceTarget(this.target2.posX, this.target2.posY);
            if (this.anim.isFinished()) {
                this.setStateSoldier(13);
                // The dash starts at ±5120 and loses 512 per tick until it is within 512 of zero,
                // which takes about 9 ticks.
                this.velX = this.facingLeft() ? -5120 : 5120;
            }
            break;
        }
        case 13: {
            this.fireAtTarget2();
            this.moveStep();
            this.velX += this.velX > 0 ? -512 : 512;
            if (MathUtil.absValue(this.velX) <= MathUtil.absValue(512)) {
                this.setStateSoldier(14);
            }
            break;
        }
        case 14: {
            if (this.anim.isFinished()) {
                this.params[13] = 0;
                this.setStateSoldier(1);
            }
            break;
        }
        case 15: {
            this.moveStep();
            this.snapToParent();
            if (this.anim.isFinished()) {
                this.setStateSoldier(1);
                this.velX = 0;
            }
            break;
        }
        case 17: {
            if (this.anim.isFinished()) {
                this.setStateSoldier(19);
            }
            break;
        }
        case 18: {
            if (this.anim.isFinished()) {
                if (this.getState() == 64) {
                    this.setAnimation(65, 1);
                    this.resetMotion();
                    this.posX = GameScene.player.posX;
                    this.posY = GameScene.player.posY;
                } else {
                    this.setStateSoldier(19);
                }
            }
            if (this.getState() == 64) {
                this.resetWalk();
            }
            break;
        }
        case 19: {
            if (GameScene.player.vehicle == this) {
                this.checkEdge(97);
            } else {
                GameScene.debugMode = false;
                this.unmarkHeld();
            }

            if (this.anim.isFinished()) {
                this.setStateSoldier(21);
                GameScene.debugMode = false;
                this.unmarkHeld();
            } else if (this.collectBonus() > 0) {
                GameScene.setScale(4);
                this.params[1] = 0;
                this.params[4] = 1;
                this.setStateSoldier(20);
                // A successful bonus and the timeout path in state 22 both advance the same screen
                // id by 30 and the camera bound counter by 1.
                GameScene.score += 30;
                GameScene.cameraBounds[0]++;
                GameScene.debugMode = false;
                this.unmarkHeld();
            }
            break;
        }
        case 20: {
            if (this.anim.isFinished()) {
                GameScene.endBoost();
                // State 16 is assigned directly instead of through setStateSoldier, so the current
                // animation is kept.
                this.state = 16;
            }
            break;
        }
        case 21: {
            if (this.anim.isFinished()) {
                this.setStateSoldier(1);
            }
            break;
        }
        case 22: {
            this.moveStep();
            this.velX += this.velX > 0 ? -512 : 512;
            this.snapToParent();
            if (MathUtil.absValue(this.velX) <= MathUtil.absValue(512)) {
                this.velX = 0;
                if (this.params[1] <= 0) {
                    GameScene.score += 30;
                    GameScene.cameraBounds[0]++;
                    this.state = 16;
                } else if (this.anim.isFinished()) {
                    this.setStateSoldier(19);
                }
            }
            break;
        }
        case 23: {
            if (this.params[13] <= 0) {
                // An attached actor walks off at ±2560 and is killed once it is more than 60
                // pixels beyond either side of the 480 pixel screen without touching side 4.
                this.velX = this.velX < 0 ? -2560 : 2560;
                this.resetWalk();
                if (!this.touchesAt(4)) {
                    if (this.screenX < -60 || this.screenX > 540) {
                        this.kill();
                    }
                }
            } else {
                this.setStateSoldier(24);
            }
            break;
        }
        case 24: {
            this.resetWalk();
            if (this.touchesAt(1)) {
                this.setStateSoldier(8);
            }
            break;
        }
        case 25: {
            if (this.anim.isFinished()) {
                this.setStateSoldier(23);
            }
            break;
        }
        case 26: {
            if (this.anim.isFinished()) {
                this.setStateSoldier(27);
                this.velX = this.facingLeft() ? -1280 : 1280;
                this.params[9] = GameScene.randomRange(0, 1);
            }
            break;
        }
        case 27: {
            this.moveStep();
            if (this.anim.isFinished()) {
                this.setStateSoldier(21);
                this.velX = 0;
            }
            break;
        }
        case 28: {
            this.setStateSoldier(29);
            break;
        }
        case 29: {
            if (this.getState() == 54 && this.anim.isFinished()) {
                this.setAnimation(55, 1);
            } else if (this.getState() == 55 && this.anim.isFinished()) {
                this.params[9] = 4;
                this.setStateSoldier(1);
            }
            break;
        }
        default:
            break;
        } // end switch

        // Step and selection are reset after every tick that reaches this point. The early returns
        // above skip the reset.
        this.linkToParent();
        this.tryAttackPlayer();
    }  // updateAi2


    PathNode selectedEntry;
    public static int[] spawnTable = new int[20];

    public void tryActivate() {
        // States 22 and 23 of the player block every trigger.
        if (GameScene.player.state == 22 || GameScene.player.state == 23) {
            return;
        }
        boolean triggered = false;
        boolean button = GameScene.rectsIntersect(areaBox, GameScene.player.areaBox);
        if (button) {
            // params[6] selects how the key in params[5] has to be pressed
            switch (params[6]) {
                case 0:
                    triggered = GameScene.isKeyHeld(GameScene.expandKeyMask(1 << params[5]));
                    break;
                case 1:
                    triggered = GameScene.isKeyHeld(GameScene.expandKeyMask(1 << params[5]));
                    break;
                case 2:
                    triggered = GameScene.isKeyPressed(GameScene.expandKeyMask(1 << params[5]));
                    break;
                default:
                    triggered = false;
                    break;
            }
        }
        if (triggered) {
            // Only a positive script id in params[7] starts a dialog; in every case a triggered
            // actor is removed.
            if (params[7] > 0) {
                GameScene.currentDialog = new ScriptRunner();
                int index = ScriptRunner.findSlot(params[7]);
                GameScene.currentDialog.start(index);
                // The frame counter is reset and the ghost is cleared once the dialog is running.
                GameScene.currentDialog.resume();
                frameCounter = 0;
                GameScene.clearInputState();
            }
            kill();
        }
    }

    public void followPlayer() {
        int Y;
        if (GameScene.player.mountedOn != GameScene.player.vehicle) {
            setAnimation(0, 1);
        }
        if (anim.isFinished()) {
            if (GameScene.player.getStatRow() == 6 || GameScene.player.getStatRow() == 5) {
                setAnimation(3, -1);
            } else {
                setAnimation(1, -1);
            }
        }
        if (GameScene.player.isKilled()) {
            return;
        }
        if (GameScene.player.vehicle == null) {
            // The sideways offset grows with the player's speed level, one pixel per level in 8.8
            // units, and flips with the facing direction.
            Y = GameScene.player.getSpeedLevel() << 8;
            this.params[1] = GameScene.player.posX;
            // 18432 is 72 << 8, so in these 8.8 fixed-point units the follower hovers 72 pixels
            // above the player.
            this.params[2] = GameScene.player.posY - 18432;
            this.params[1] += GameScene.player.facingLeft() ? -Y : Y;
            setAnimation(-1, -1);
            this.velX = 0;
        } else {
            this.params[1] = GameScene.player.vehicle.getBoxCenterX(0);
            this.params[2] = GameScene.player.vehicle.getBoxSize(0);
            this.velX = GameScene.player.vehicle.velX;
        }
        this.posX = this.params[1] + this.velX;
        this.posY = this.params[2];
        // A result of 2 means the line from the player's head to the follower is blocked inside
        // the camera area, so the follower snaps to the first entry of MathUtil.snapTable instead.
        if (GameScene.checkTileCollision(GameScene.player.posX, GameScene.player.posY - 18432, this.posX, this.posY, GameScene.cameraX2 << 8, GameScene.cameraY2 << 8, 122880, 81920) == 2) {
            this.posX = MathUtil.snapTable[0][0];
            this.posY = MathUtil.snapTable[0][1];
        }
    }

    public void randomizeDelay() {
        this.params[1] = GameScene.randomRange(10, 30);
    }

    public void runSequence() {
        if (GameScene.rectsIntersect(this.hitBox, GameScene.player.areaBox)) {
            triggerActor(GameScene.player, lookupCost(20), 1, 0, 0, 20);
        }
        switch (this.anim.getAnimation()) {
            case 0:
                countDown(1);
                return;
            case 1:
                if (this.anim.isFinished()) {
                    setAnimation(2, -1);
                    return;
                }
                return;
            case 2:
                countDown(3);
                return;
            case 3:
                if (this.anim.isFinished()) {
                    setAnimation(4, -1);
                    return;
                }
                return;
            case 4:
                if (this.params[2] == 0) {
                    countDown(5);
                    return;
                }
                return;
            case 5:
                if (this.anim.isFinished()) {
                    kill();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void syncOverlay() {
        this.effectSprite.setPosition(this.screenX, this.screenY);
        this.effectSprite.draw();
    }

    public void throwItem() {
        int delta;
        if (this.effectSprite.getMap() == GameScene.modelPool[3]) {
            if (this.effectSprite.isFinished()) {
                delta = this.effectSprite.getMap().getOffsetX(this.effectSprite.getAnimation(), this.effectSprite.getFrameIndex());
                this.effectSprite.setModel(GameScene.modelPool[5]);
                this.effectSprite.setAnimation(34, 1);
                // The frame value read from the finished animation is a pixel offset, so it is
                // mirrored for facing and shifted into 8.8 units before it is applied.
                this.posX += (facingLeft() ? -delta : delta) << 8;
                loadBoxes(0);
            }
            // While the first model plays, the item dies as soon as it stops touching at box 4.
            if (!touchesAt(4)) {
                kill();
                return;
            }
            return;
        }
        loadBoxes(0);
        // params[2] is the horizontal speed per frame in whole pixels.
        this.posX += this.params[2] << 8;
        if (this.effectSprite.isFinished()) {
            kill();
        }
    }

    public void resetState() {
        this.blockingActor = null;
        if (this.params[3] == 0) {
            setStateSimple(5);
        } else if (this.params[3] == 3) {
            setStateSimple(5);
        } else {
            setStateSimple(2);
        }
        if (this.params[3] != 3) {
            this.params[7] = GameScene.player.timerValue;
            this.velX = this.params[7];
        }
    }

    public void trackPlayerHit() {
        if (GameScene.player.nearbyPickup == this) {
            if (assignTarget(92, this.posX + this.velX, this.hitBox[1])) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public void updateBehavior2() {
        if (isBusy()) {
            return;
        }
        switch (this.state) {
            case 0:
                if (this.params[3] == 3) {
                    setStateSimple(1);
                    return;
                }
                setStateSimple(2);
                this.params[7] = GameScene.player.timerValue;
                this.velX = this.params[7];
                return;
            case 1:
                if (this.params[3] != 3 && GameScene.player.carrier == null && GameScene.rectsIntersect(GameScene.player.bounds, this.hitBox)) {
                    if (assignTarget(92, this.posX, this.hitBox[1])) {
                        markHeld();
                    }
                    if (GameScene.isKeyHeld(1)) {
                        GameScene.player.acceptTarget(this);
                        unmarkHeld();
                    }
                    return;
                }
                if (this.params[3] != 3 && assignTarget(34, this.posX, this.hitBox[1])) {
                    markHeld();
                }
                return;
            case 2:
                trackPlayerHit();
                if (this.params[3] == 3) {
                    this.posX = GameScene.player.posX;
                    this.posY = GameScene.player.posY;
                    return;
                }
                this.params[7] = GameScene.player.timerValue;
                this.velX = this.params[7];
                // Between 210 and 270 the drift is zero; left of 208 it pushes right and right of
                // 212 it pushes left, so 210..212 counts as centred.
                if (this.screenX > 210 && this.screenX < 270) {
                    this.animTick = 0;
                } else if (this.screenX < 210 - 2) {
                    this.animTick = 512;
                } else if (this.screenX > 210 + 2) {
                    this.animTick = -512;
                } else {
                    this.animTick = 0;
                }
                resetWalk();
                return;
            case 3:
                break;
            case 4:
                if (this.anim.isFinished()) {
                    setAnimation(1, -1);
                    setStateSimple(3);
                }
                break;
            case 5:
                if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(GameScene.modelPool[3], this.screenX, this.screenY);
                    this.effectSprite.setAnimation(66, -1);
                }
                this.heightOffset += 5;
                if (GameScene.player.carrier == this) {
                    GameScene.player.heightOffset = this.heightOffset;
                }
                // heightOffset only rises by 5 per frame, so the first frame in state 5 (offset 0
                // to 5) falls through to the landing code, and later frames just keep walking.
                if (Math.abs(this.heightOffset) > 5) {
                    resetWalk();
                    return;
                }
                if (this.params[3] == 3) {
                    if (GameScene.player.carrier == this) {
                        GameScene.player.takeHit(this, 30, 13);
                        GameScene.player.carrier = null;
                        GameScene.player.heightOffset = 0;
                    }
                } else if (GameScene.player.carrier == this) {
                    // This branch reads blockingActor's position, so blockingActor must not be
                    // null whenever the player is riding this actor in state 5.
                    this.posX = this.blockingActor.posX;
                    this.posY = this.blockingActor.posY;
                    GameScene.player.takeHit(this, 9999, 13);
                    GameScene.player.carrier = null;
                    GameScene.player.heightOffset = 0;
                }
                GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 64);
                GameScene.createSprite(this.posX, this.posY, 27, 10);
                kill();
                resetWalk();
                return;
            default:
                return;
        }
        trackPlayerHit();
        if (GameScene.player.carrier == this) {
            if (GameScene.player.state != 68) {
                this.posX = GameScene.player.posX;
                this.posY = GameScene.player.posY;
            }
            if (this.params[3] == 2) {
                // The counter in params[4] runs down once per frame while the player is carried;
                // type 3 only counts down while the player's params[2] is at or below 0.
                if (--this.params[4] <= 0) {
                    setStateSimple(5);
                }
            } else if (this.params[3] == 3 && GameScene.player.params[2] <= 0 && --this.params[4] <= 0) {
                setStateSimple(5);
            }
        } else if (this.blockingActor != null) {
            this.posX = this.blockingActor.posX;
            this.posY = this.blockingActor.posY;
        } else if (this.params[3] == 3) {
            setStateSimple(5);
        } else {
            setStateSimple(1);
        }
    }

    public void keepInBounds() {
        if (!GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
            int thr;
            int targetX;
            if (this.screenX <= 0) {
                // 10240 is 40 << 8, so the return target is 40 pixels inside the edge of the
                // camera area on the side where the actor left.
                targetX = GameScene.cameraBoundsMin[0] + 10240;
                thr = 25;
            } else {
                targetX = GameScene.cameraBoundsMin[2] - 10240;
                thr = 26;
            }
            if (assignTarget(thr, targetX, midpointY(GameScene.cameraBoundsMin))) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public boolean isNearCarrier() {
        GameScene.player.updateScreenPos();
        GameScene.player.carrier.updateScreenPos();
        updateScreenPos();
        // Recomputes the screen positions of the player, the carrier and this actor before
        // comparing, and counts them as near within 15 screen units.
        return MathUtil.abs(GameScene.player.carrier.screenX - this.screenX) <= 15;
    }

    public void updateCutscene() {
        if (GameScene.hasFlag21()) {
            switch (this.state) {
                case 0:
                    this.screenY = 0;
                    posFromScreenY();
                    this.velX = 2112;
                    setFlag(4);
                    setStateWaiting(6);
                    break;
                case 3:
                    // 2112 is the cruising speed; a faster actor brakes by 1024 and a slower one
                    // speeds up by 1280 until it matches.
                    if (this.velX == 2112) {
                        this.animTick = 0;
                    } else {
                        this.animTick = this.velX > 2112 ? -1024 : 1280;
                    }
                    if (isNearCarrier()) {
                        setStateWaiting(7);
                        break;
                    }
                    break;
                case 5:
                    this.animTick = 1280;
                    this.params[2] = this.params[2] + MathUtil.frameStep;
                    if (this.params[2] >= this.params[3]) {
                        this.params[2] = 0;
                        setStateWaiting(3);
                        break;
                    }
                    break;
                case 6:
                    this.animTick = -1024;
                    this.params[4] = this.params[4] + MathUtil.frameStep;
                    if (this.params[4] >= this.params[5]) {
                        this.params[4] = 0;
                        setStateWaiting(3);
                        break;
                    }
                    break;
                case 7:
                    if (isNearCarrier()) {
                        if (this.effectSprite == null) {
                            this.effectSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                            this.effectSprite.setAnimation(3, -1);
                            GameScene.playSound(11);
                        }
                        if (this.bubbleSprite == null) {
                            this.bubbleSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                            this.bubbleSprite.setAnimation(17, -1);
                        }
                        // The fill meter in params[8] goes up by 20 every 16 frames and is capped
                        // at 60, so three rises finish it and activate the actor in params[9].
                        if (MathUtil.frameTick % 16 == 0) {
                            this.params[8] = this.params[8] + 20;
                            GameScene.playSound(11);
                        }
                        if (this.params[8] >= 60) {
                            this.params[8] = 60;
                            this.effectSprite = null;
                            this.bubbleSprite = null;
                            setStateWaiting(0);
                            activateActor(this.params[9], false);
                            return;
                        } else if (GameScene.player.carrier != null && GameScene.player.carrier.effectSprite != null) {
                            GameScene.player.carrier.effectSprite.setAnimation(185, -1);
                        }
                    } else {
                        this.effectSprite = null;
                        this.bubbleSprite = null;
                        if (GameScene.player.carrier != null && GameScene.player.carrier.effectSprite != null) {
                            GameScene.player.carrier.effectSprite.setAnimation(184, -1);
                        }
                    }
                    this.params[6] = this.params[6] + MathUtil.frameStep;
                    if (this.params[6] >= this.params[7]) {
                        this.params[6] = 0;
                        if (GameScene.randomChance()) {
                            setStateWaiting(5);
                        } else {
                            setStateWaiting(6);
                        }
                        this.effectSprite = null;
                        this.bubbleSprite = null;
                    }
                    this.velX = 2112;
                    break;
            }
            // Speed is held between 384 and 3840 whatever the state set above.
            this.velX = GameScene.clamp(this.velX, 384, 3840);
            resetWalk();
            updateScreenPos();
            // The screen x is clamped to -480..960 before the position is rebuilt from it.
            if (this.screenX <= -480) {
                this.screenX = -480;
            } else if (this.screenX >= 960) {
                this.screenX = 960;
            }
            posFromScreen();
            keepInBounds();
            return;
        }
        updateScreenPos();
        switch (this.state) {
            case 0:
                this.screenX = 240;
                this.screenY = -50;
                this.params[0] = this.params[1];
                setStateWaiting(1);
                break;
            case 1:
                this.screenX = 240;
                this.screenY += 2;
                if (this.screenY >= 0) {
                    setStateWaiting(3);
                    break;
                }
                break;
            case 2:
                this.screenX = 240;
                this.screenY -= 2;
                if (this.screenY <= -50) {
                    setStateWaiting(0);
                    setFlag(32);
                    break;
                }
                break;
            case 3:
                this.screenX = 240;
                this.screenY = 0;
                if (GameScene.hasFlag21()) {
                    this.effectSprite = null;
                    if (GameScene.player.state == 60) {
                        setStateWaiting(2);
                        break;
                    }
                    // After params[1] special rounds the actor switches to its attack state, and
                    // the counter restarts at 0.
                    if (++this.params[0] >= this.params[1]) {
                        setStateWaiting(4);
                        this.params[0] = 0;
                    }
                    break;
                }
                GameScene.setOrigin(GameScene.screenToWorldX(240), GameScene.bgSprite.posY);
                break;
            case 4:
                this.screenX = 240;
                this.screenY = 0;
                if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(GameScene.modelPool[24], this.screenX, this.screenY);
                    this.effectSprite.setAnimation(2, 1);
                    GameScene.playSound(11);
                }
                if (this.effectSprite != null && this.effectSprite.isFinished()) {
                    if (GameScene.player.state != 60) {
                        this.effectSprite.setAnimation(3, -1);
                        GameScene.setOrigin(GameScene.screenToWorldX(240), GameScene.screenToWorldY(260));
                        GameScene.triggerSpecial();
                        setStateWaiting(3);
                        break;
                    }
                    setStateWaiting(2);
                    break;
                }
        }
        posFromScreen();
    }

    public boolean isLocked() {
        return this.params[18] == 1;
    }

    public boolean isInteractive() {
        return this.state != 11 && this.state != 0 && this.state != 7 && this.state != 8;
    }

    public void startFollow() {
        triggerActor(this.target2, 5, 0, 0, 0, 20);
    }

    public void computeScreenRect() {
        this.params[11] = 0;
        // start, apex and end points of the arc toward the target
        if (isLocked()) {
            this.params[12] = GameScene.toScreenX(this.posX);
            this.params[13] = GameScene.toScreenY(this.posY);
            this.params[14] = GameScene.toScreenX((this.target2.posX + this.posX) / 2);
            // The apex sits 80 units above the higher of the two actors, which is the smaller y,
            // and halfway between them in x.
            this.params[15] = GameScene.toScreenY(this.posY <= this.target2.posY ? this.posY : this.target2.posY) - 80;
            // The end point overshoots the target by 30 units on the far side, in the direction of
            // travel.
            int delta = this.posX > this.target2.posX ? -30 : 30;
            this.params[16] = delta + GameScene.toScreenX(this.target2.posX);
            this.params[17] = GameScene.toScreenY(this.target2.posY);
            return;
        }
        this.params[12] = MathUtil.fromFixed(this.posX);
        this.params[13] = MathUtil.fromFixed(this.posY);
        this.params[14] = MathUtil.fromFixed((this.target2.posX + this.posX) / 2);
        this.params[15] = MathUtil.fromFixed(this.posY <= this.target2.posY ? this.posY : this.target2.posY) - 80;
        int delta2 = this.posX > this.target2.posX ? -30 : 30;
        this.params[16] = delta2 + MathUtil.fromFixed(this.target2.posX);
        this.params[17] = MathUtil.fromFixed(this.target2.posY);
    }

    public int getMaxSpeed() {
        return 1536;
    }

    public void updateMovement2() {
        if (isPaused() || updateEffect() || isBusy()) {
            return;
        }
        if (this.params[10] != 0 || this.state == 0) {
            this.target2 = GameScene.player;
            // An actor still able to interact is sent to state 11 when it is captured or when its
            // move mode is 1 and params[1] has run out.
            if (isInteractive() && ((tryAttackTargets() == 1 && this.params[1] <= 0) || checkCaptured())) {
                setStateCreature(11);
            }
            switch (this.state) {
                case 0:
                    if (this.params[4] > 0) {
                        this.effect = new ScriptRunner();
                        this.effect.start(ScriptRunner.findSlot(this.params[4]));
                        this.effect.resume();
                    }
                    // Setting the counter to its limit makes state 1 act on its first check
                    // instead of waiting a full cycle.
                    this.params[7] = this.params[8];
                    setStateCreature(1);
                    return;
                case 1:
                    if (++this.params[7] >= this.params[8]) {
                        if (!isLocked()) {
                            setStateCreature(3);
                            return;
                        } else if (touchesAt(0)) {
                            setStateCreature(7);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 2:
                    faceTarget(this.target2.posX, this.target2.posY);
                    if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
                        tryMoveTo(this.target2.posX, this.target2.posY, getMaxSpeed());
                        break;
                    }
                    clearPath();
                    setStateCreature(3);
                    break;
                case 3:
                    break;
                case 4:
                    if (this.anim.isFinished()) {
                        setStateCreature(5);
                        return;
                    }
                    return;
                case 5:
                    this.layer = this.target2.layer + 1;
                    this.target2.loadBoxes(1);
                    this.posX = this.target2.getBoxCenterX(1);
                    this.posY = this.target2.getBoxSize(1);
                    startFollow();
                    return;
                case 6:
                    if (this.anim.isFinished()) {
                        setStateCreature(7);
                        return;
                    }
                    return;
                case 7:
                    this.layer++;
                    if (++this.params[11] <= 12) {
                        // The step runs from 1 to 12 and is scaled to MathUtil.ringSteps, so step
                        // 12 lands on the end point of the three-point arc set up in
                        // computeScreenRect.
                        MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], (this.params[11] * MathUtil.ringSteps) / 12);
                        if (isLocked()) {
                            this.screenX = MathUtil.interpX;
                            this.screenY = MathUtil.interpY;
                            posFromScreen();
                        } else {
                            this.posX = MathUtil.toFixedPoint(MathUtil.interpX);
                            this.posY = MathUtil.toFixedPoint(MathUtil.interpY);
                        }
                        // Overlap is only tested from step 8 on, so the hit can register only in
                        // the last part of the arc.
                        if (this.params[11] < 8) {
                            return;
                        }
                        this.target2.loadBoxes(0);
                        loadBoxes(0);
                        // On contact the jump turns into riding the target (state 8) and the layer
                        // raise made at the top of this step is undone.
                        if (GameScene.rectsIntersect(this.bounds, this.target2.bounds)) {
                            setStateCreature(8);
                            this.layer--;
                            return;
                        }
                        return;
                    }
                    // After all 12 steps without contact the actor returns to waiting with the
                    // delay counter cleared, and this step's layer increment is undone.
                    setStateCreature(1);
                    this.params[7] = 0;
                    this.layer--;
                    return;
                case 8:
                    this.layer = this.target2.layer + 1;
                    this.target2.loadBoxes(0);
                    this.posX = this.target2.getBoxCenterX(0) + this.target2.velX;
                    this.posY = this.target2.getBoxSize(0);
                    startFollow();
                    setStateCreature(9);
                    return;
                case 9:
                    this.layer++;
                    if (++this.params[11] <= 12) {
                        // Same 12-step arc as state 7 but with no contact check, so this path
                        // always runs its full length before going back to state 1.
                        MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], (this.params[11] * MathUtil.ringSteps) / 12);
                        if (isLocked()) {
                            this.screenX = MathUtil.interpX;
                            this.screenY = MathUtil.interpY;
                            posFromScreen();
                            return;
                        }
                        this.posX = MathUtil.toFixedPoint(MathUtil.interpX);
                        this.posY = MathUtil.toFixedPoint(MathUtil.interpY);
                        return;
                    }
                    setStateCreature(1);
                    this.params[7] = 0;
                    this.layer--;
                    return;
                case 10:
                    moveStep();
                    if (this.anim.isFinished()) {
                        setStateCreature(1);
                        resetMotion();
                        return;
                    }
                    return;
                case 11:
                case 12:
                    if (activateActor(this.params[9], true)) {
                        this.params[9] = -1;
                    }
                    if (this.anim.isFinished()) {
                        this.layer = this.target2.layer - 1;
                        return;
                    }
                    return;
                default:
                    return;
            }
            faceTarget(this.target2.posX, this.target2.posY);
            if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
                setStateCreature(2);
            } else {
                int dist = GameScene.distanceBetween(this, this.target2);
                int dy = MathUtil.abs(this.target2.screenY - this.screenY);
                tryMoveTo(this.target2.posX, this.target2.posY, getMaxSpeed());
                // The jump starts only within 120 units in distance and 30 screen rows in height,
                // and only while the scene is idle.
                if (dist <= 120 && dy <= 30 && GameScene.isQteDone()) {
                    setStateCreature(6);
                }
            }
        } else if (touchesLoose(4)) {
            this.params[10] = 1;
        }
    }

    // shifts the trail one slot back and stores the current position and animation at the end
    public void pushTrail() {
        // Slots are 4 ints each (x, y, state, frame) in a 20-int table, so five entries; copying
        // slot i+1 into slot i for i = 0..3 drops the oldest at index 0 and frees slot 4 (indices
        // 16..19) for the newest.
        for (int i = 0; i < 4; i++) {
            spawnTable[i * 4] = spawnTable[(i + 1) * 4];
            spawnTable[(i * 4) + 1] = spawnTable[((i + 1) * 4) + 1];
            spawnTable[(i * 4) + 2] = spawnTable[((i + 1) * 4) + 2];
            spawnTable[(i * 4) + 3] = spawnTable[((i + 1) * 4) + 3];
        }
        // The newest sample always lands in the last slot, so index 0 holds the position from four
        // pushes earlier once the table is full.
        spawnTable[16] = this.posX;
        spawnTable[17] = this.posY;
        spawnTable[18] = getState();
        spawnTable[19] = getCurrentFrame();
    }

    // fills every trail slot with the current position and animation
    public void fillTrail() {
        // Seeding all five slots with the same sample keeps a later reader of the oldest slot from
        // seeing stale or zero positions before four pushes have happened.
        for (int i = 0; i < 5; i++) {
            spawnTable[i * 4] = this.posX;
            spawnTable[(i * 4) + 1] = this.posY;
            spawnTable[(i * 4) + 2] = getState();
            spawnTable[(i * 4) + 3] = getCurrentFrame();
        }
    }

    public void clampToBounds() {
        if (!(this.state == 10 || GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin))) {
            int thr;
            int targetX;
            if (this.screenX <= 0) {
                targetX = GameScene.cameraBoundsMin[0] + 10240;
                thr = 25;
            } else {
                targetX = GameScene.cameraBoundsMin[2] - 10240;
                thr = 26;
            }
            if (assignTarget(thr, targetX, midpointY(GameScene.cameraBoundsMin))) {
                markHeld();
                return;
            }
            return;
        }
        unmarkHeld();
    }

    public boolean isIdleMode() {
        return this.params[20] == 0;
    }

    public boolean isAlertMode() {
        return this.params[20] == 1;
    }

    public boolean isFleeMode() {
        return this.params[20] == 2;
    }

    public boolean isVehicleState() {
        return this.state == 26 || this.state == 27;
    }

    public void followWaypoint() {
        // A non-negative params[23] is the id of the next waypoint; it is looked up once and kept
        // until it is reached.
        if (this.params[23] >= 0 && this.selectedEntry == null) {
            this.selectedEntry = Actor.findEntity(this.params[23]);
            this.params[13] = this.selectedEntry.maxHealth;
        }
        if (this.selectedEntry != null) {
            faceTarget(this.selectedEntry.x, this.selectedEntry.y);
            if (tryMoveTo(this.selectedEntry.x, this.selectedEntry.y, 1536)) {
                // params[24] holds the walking direction along the waypoint chain
                if (this.params[24] == 0) {
                    if (this.selectedEntry.targetX >= 0) {
                        this.params[23] = this.selectedEntry.targetX;
                    } else if (this.selectedEntry.targetY >= 0) {
                        this.params[24] = 1;
                        this.params[23] = this.selectedEntry.targetY;
                    }
                } else if (this.selectedEntry.targetY >= 0) {
                    this.params[23] = this.selectedEntry.targetY;
                } else if (this.selectedEntry.targetX >= 0) {
                    this.params[24] = 0;
                    this.params[23] = this.selectedEntry.targetX;
                }
                this.selectedEntry = null;
                setStateKind31(22);
            }
        }
    }

    public boolean canBeHit2() {
        if (updateEffect()) {
            return false;
        }
        if (!isBusy()) {
            // Hits are refused while the actor is busy, in phase six, or in any of the listed
            // entry, grab or vehicle states.
            return isPhaseSix() ? false : (this.state == 14 || this.state == 0 || this.state == 15 || this.state == 16 || this.state == 19 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 20 || this.state == 18 || this.state == 17) ? false : true;
        } else {
            return false;
        }
    }

    public boolean canMelee() {
        return !isPhaseFive();
    }

    public boolean isHeld() {
        return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
    }

    public void beginMelee() {
        // Presses at most 8 frames apart count as one combo chain; a longer gap restarts the count
        // at 0, and isComboReady fires when the count reaches exactly 4.
        if (MathUtil.frameTick - this.params[16] <= 8) {
            this.params[15]++;
        } else {
            this.params[15] = 0;
        }
        // The time stamp is stored after the comparison so the next press is measured against this
        // one.
        this.params[16] = MathUtil.frameTick;
    }

    public void endMelee() {
        this.params[15] = 0;
    }

    public boolean isComboReady() {
        // Uses == rather than >=, so a fifth chained press moves past 4 and the combo no longer
        // reads as ready until the chain restarts.
        return this.params[15] == 4;
    }

    public boolean canDash() {
        // A dash needs no carrier and params[3] equal to exactly 100, in addition to being
        // hittable and outside phases five and six.
        return (isPhaseFive() || isPhaseSix() || !canBeHit2() || this.carrier != null || this.params[3] != 100) ? false : true;
    }

    public void showBubble() {
        loadBoxes(2);
        if (!GameScene.isEmptyRect(this.attackBox) && touchesAt(1)) {
            // Type 0 launches an animated actor at an angle set by facing, by getHeight when
            // params[10] is 2, or toward the target in phase five; other types fire a projectile
            // at the target's raised position.
            if (this.params[9] == 0) {
                int angle = facingLeft() ? AngleConstants.angle180 : AngleConstants.angle0;
                if (this.params[10] == 2) {
                    angle = getHeight();
                } else if (isPhaseFive()) {
                    angle = this.posX > this.target2.posX ? AngleConstants.angle180 : AngleConstants.angle0;
                }
                GameScene.setGamePaused(true);
                GameScene.spawnAnimatedActor(21, angle, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
                return;
            }
            spawnProjectile(61, this.target2.posX, this.target2.posY + MathUtil.fromFixed(this.target2.heightOffset));
        }
    }

   int eventId;
   Actor spawnedEffect;
   int returnState;
   int[] tempValue;

   /**
    * Per-frame AI step. It does nothing while frozen, stunned or busy. Until tempValue[18] is set,
    * an actor outside state 0 only waits to come within view range.
    */
   public void updateAI() {
     if (!isFrozen() && !isStunned() && !isBusy()) {
       // tempValue[18] is a one-way latch. Once it is set, this proximity check is never run
       // again.
       if (this.tempValue[18] == 0 && this.state != 0) {
         if (touchesLoose(4))
           this.tempValue[18] = 1; 
       } else {
         this.target2 = GameScene.player;
         if (canBeHit2()) {
           fireAtTarget();
           fireAtPlayer();
           int ikind = tryAttackTargets();
           // Modes 1 and 4 send the actor to state 14 only when tempValue[1] is already zero or
           // below. Mode 4 with nothing carried is removed at once instead.
           if ((ikind != 1 && ikind != 4) || this.tempValue[1] > 0) {
             if (ikind == 2)
               setStateKind31(2); 
           } else {
             if (ikind == 4 && this.carried == null) {
               onDestroyed(this.posX, this.posY);
               kill();
               return;
             } 
             setStateKind31(14);
           } 
         } 
         // Once tempValue[1] drops to zero or below, any state other than 14, 18 or 5 is forced to
         // 14. This runs before the switch, so the rest of this frame already uses the new state.
         if (this.state != 14 && this.state != 18 && this.state != 5 && this.tempValue[1] <= 0)
           setStateKind31(14); 
         // cases that leave the switch with a plain break fall through to the chase logic below it
         stateSwitch: {
           switch (this.state) {
             case 0:
               if (this.tempValue[6] > 0) {
                 this.effect = new ScriptRunner();
                 this.effect.start(ScriptRunner.findSlot(this.tempValue[6]));
                 this.effect.resume();
               } 
               if (isPhaseSix()) {
                 setStateKind31(21);
                 break stateSwitch;
               } 
               this.tempValue[13] = this.tempValue[14];
               if (this.tempValue[10] == 3 || this.tempValue[10] == 4) {
                 if (this.tempValue[10] == 3)
                   if (GameScene.player.state == 74) {
                     // The counter starts negative here, so the wait in state 1 lasts longer. The
                     // player is in state 74 and the counter must climb back up to tempValue[14].
                     this.tempValue[13] = -13 * 2;
                   } else {
                     this.tempValue[13] = 0;
                   }  
                 attachItem();
               } 
               setStateKind31(1);
               break stateSwitch;
             case 1:
               // tempValue[13] counts up to tempValue[14]. After that the branch for tempValue[10]
               // chooses the next action, and it is checked again every frame until one of them
               // fires.
               if (++this.tempValue[13] >= this.tempValue[14])
                 if (this.tempValue[10] == 0) {
                   setStateKind31(7);
                 } else if (this.tempValue[10] == 2) {
                   if (GameScene.distanceBetween(this, this.target2) <= 213)
                     if (this.tempValue[9] == 0) {
                       setStateKind31(10);
                     } else {
                       setStateKind31(11);
                     }  
                 } else if (this.tempValue[10] == 3) {
                   if (touchesAt(0))
                     setStateKind31(11); 
                 } else if (this.tempValue[10] == 4) {
                   setStateKind31(7);
                 } else if (isPhaseFive() && (this.target2.state == 47 || this.target2.state == 48 || this.target2.state == 49)) {
                   if (touchesAt(0))
                     setStateKind31(10); 
                 }  
               break stateSwitch;
             case 2:
               // Steps tempValue[3] down by 5 per frame toward a floor of 40. Case 4 raises it
               // back to 100 the same way.
               if (this.tempValue[3] > 40) {
                 this.tempValue[3] = this.tempValue[3] - 5;
                 if (this.tempValue[3] < 40)
                   this.tempValue[3] = 40; 
                 break stateSwitch;
               } 
               setStateKind31(3);
               break stateSwitch;
             case 3:
               if (assignTarget(129, this.posX, this.hitBox[1]))
                 markHeld(); 
               if (checkCaptured()) {
                 setStateKind31(5);
                 unmarkHeld();
                 break stateSwitch;
               } 
               // tempValue[19] caps this wandering phase at 150 frames. tempValue[20] picks a new
               // random diagonal every 16 frames, or right away when stepPath reports failure.
               if (++this.tempValue[19] >= 150) {
                 setStateKind31(4);
                 unmarkHeld();
                 break stateSwitch;
               } 
               if (++this.tempValue[20] >= 16) {
                 this.tempValue[20] = 0;
                 // Each axis is picked on its own with a coin flip, so the result is always one of
                 // the four diagonals at speed 512.
                 this.velX = 512 * (GameScene.randomChance() ? 1 : -1);
                 this.velY = 512 * (GameScene.randomChance() ? 1 : -1);
                 setFacing((this.velX < 0));
                 break stateSwitch;
               } 
               if (!moveStep())
                 this.tempValue[20] = 16; 
               break stateSwitch;
             case 4:
               if (this.tempValue[3] < 100) {
                 this.tempValue[3] = this.tempValue[3] + 5;
                 if (this.tempValue[3] > 100)
                   this.tempValue[3] = 100; 
                 break stateSwitch;
               } 
               this.tempValue[13] = this.tempValue[14];
               this.tempValue[3] = 100;
               setStateKind31(1);
               break stateSwitch;
             case 5:
             case 14:
               if (this.eventId == -1) {
                 if (this.tempValue[17] == 1) {
                   this.tempValue[17] = 0;
                   dropLoot();
                 } 
               } else if (activateActor(this.tempValue[17], true)) {
                 this.tempValue[17] = -1;
               } 
               if (this.anim.isFinished()) {
                 if (this.layer == this.target2.layer)
                   this.layer = this.target2.layer - 1; 
                 // tempValue[22] counts the frames after the animation finished. With nothing
                 // carried, the actor is removed after 16 of them.
                 if (this.carried == null && ++this.tempValue[22] >= 16)
                   kill(); 
                 if (isPhaseFive()) {
                   onDestroyed(this.posX, getBoxSize(0));
                   kill();
                 } 
               } 
               releaseItem();
               break stateSwitch;
             case 6:
               faceTarget(this.target2.posX, this.target2.posY);
               if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
                 tryMoveTo(this.target2.posX, this.target2.posY, 1536);
                 break;
               } 
               clearPath();
               setStateKind31(7);
               break;
             case 7:
               break;
             case 8:
               faceTarget(this.target2.posX, this.target2.posY);
               if (this.anim.isFinished()) {
                 setStateKind31(9);
                 this.tempValue[11] = 0;
               } 
               break stateSwitch;
             case 9:
               faceTarget(this.target2.posX, this.target2.posY);
               if (++this.tempValue[11] >= this.tempValue[12])
                 setStateKind31(10); 
               break stateSwitch;
             case 10:
             case 11:
               showBubble();
               if (this.anim.isFinished()) {
                 this.tempValue[13] = 0;
                 setStateKind31(1);
               } 
               break stateSwitch;
             case 12:
               faceTarget(this.target2.posX, this.target2.posY);
               if (this.spawnedEffect == null) {
                 this.spawnedEffect = GameScene.spawnEffect(this.posX, this.posY, 33, facingLeft());
                 break stateSwitch;
               } 
               if (this.spawnedEffect.isKilled()) {
                 this.spawnedEffect = null;
                 this.tempValue[13] = 0;
                 setStateKind31(1);
               } 
               break stateSwitch;
             case 13:
               if (this.carried == null)
                 moveStep(); 
               snapToParent();
               if (this.anim.isFinished()) {
                 setStateKind31(1);
                 this.velX = 0;
               } 
               break stateSwitch;
             case 15:
               if (this.anim.isFinished())
                 setStateKind31(16); 
               break stateSwitch;
             case 16:
               // While the player is not linked to this actor, the debug flag is cleared and the
               // hold is released every frame.
               if (GameScene.player.linkedActor == this) {
                 checkEdge(97);
               } else {
                 GameScene.debugMode = false;
                 unmarkHeld();
               } 
               if (this.anim.isFinished()) {
                 setStateKind31(19);
                 GameScene.debugMode = false;
                 unmarkHeld();
                 break stateSwitch;
               } 
               // Collecting a bonus also advances the score by 40 and bumps cameraBounds[0].
               // Case 20 does the same when tempValue[1] is zero or below.
               if (collectBonus() > 0) {
                 this.tempValue[4] = 1;
                 GameScene.setScale(4);
                 setStateKind31(18);
                 GameScene.score += 40;
                 GameScene.cameraBounds[0] = GameScene.cameraBounds[0] + 1;
                 GameScene.debugMode = false;
                 unmarkHeld();
               } 
               break stateSwitch;
             case 17:
               if (this.anim.isFinished())
                 if (getState() == 25) {
                   setAnimation(26, 1);
                   resetMotion();
                   this.posX = GameScene.player.posX;
                   this.posY = GameScene.player.posY;
                 } else {
                   setStateKind31(16);
                 }  
               if (getState() == 25)
                 resetWalk(); 
               break stateSwitch;
             case 18:
               if (this.anim.isFinished()) {
                 // State is written directly rather than through setStateKind31, so whatever
                 // setStateKind31 does on entry is skipped.
                 this.state = 14;
                 GameScene.endBoost();
               } 
               break stateSwitch;
             case 19:
               if (this.anim.isFinished())
                 setStateKind31(1); 
               break stateSwitch;
             case 20:
               moveStep();
               // Friction of 512 per frame pulls velX toward zero. Once its size is 512 or less it
               // is snapped to 0, so it cannot overshoot back and forth.
               this.velX += (this.velX > 0) ? -512 : 512;
               snapToParent();
               if (MathUtil.absValue(this.velX) <= MathUtil.absValue(512)) {
                 this.velX = 0;
                 if (this.tempValue[1] <= 0) {
                   GameScene.score += 40;
                   GameScene.cameraBounds[0] = GameScene.cameraBounds[0] + 1;
                   this.state = 14;
                 } else if (this.anim.isFinished()) {
                   setStateKind31(16);
                 } 
               } 
               break stateSwitch;
             case 21:
               if (isInRangeOfPlayer()) {
                 setStateKind31(23);
                 break stateSwitch;
               } 
               followWaypoint();
               break stateSwitch;
             case 22:
               if (isInRangeOfPlayer()) {
                 setStateKind31(23);
                 break stateSwitch;
               } 
               if (--this.tempValue[13] <= 0)
                 setStateKind31(21); 
               break stateSwitch;
             case 23:
               // The overlay lasts 32 frames and then goes back to returnState. If the player
               // stays in range for 13 of those frames, the options screen opens.
               if (++this.tempValue[26] >= 32) {
                 setStateKind31(this.returnState);
                 this.tempValue[26] = 0;
                 this.tempValue[27] = 0;
                 clearOverlay();
               } 
               if (isInRangeOfPlayer() && ++this.tempValue[27] >= 13)
                 GameScene.openChoiceScreen(); 
               break stateSwitch;
             default:
               break stateSwitch;
           } 
           // This point is reached only from states 6 and 7. If the hit box leaves the camera area
           // the actor goes to state 6. Otherwise it moves toward a box beside the target and
           // picks its next action on arrival.
           faceTarget(this.target2.posX, this.target2.posY);
           if (!GameScene.contains(this.hitBox, GameScene.cameraBoundsMin)) {
             setStateKind31(6);
           } else if (this.tempValue[10] == 4) {
             int[] ibox = findStandPoint(this.target2, 6);
             // Mode 4 closes in at 2560 per step, faster than the 1536 used in the other branch,
             // and fires effect 33 through state 12 when it arrives.
             if (tryMoveTo(ibox[0], ibox[1], 2560))
               setStateKind31(12); 
           } else {
             int[] box = findStandPoint(this.target2, 6);
             if (tryMoveTo(box[0], box[1], 1536))
               if (this.tempValue[9] == 0) {
                 setStateKind31(8);
               } else {
                 setStateKind31(11);
               }  
           } 
         } 
         linkToParent();
         steerItem();
         tryAttackPlayer();
       } 
     } 
   }

   public Actor createAtSelf() {
     return spawnLinked(this.posX, this.posY, 1, 1, true);
   }

   public void startDash() {
     if (this.carried == null)
       this.carried = createAtSelf(); 
     this.carried.state = 4;
     // The dash always heads toward the target at speed 1280. Facing is set afterwards from the
     // same target position.
     this.velX = (this.posX > this.target2.posX) ? -1280 : 1280;
     faceTarget(this.target2.posX, this.target2.posY);
   }

   public boolean isAttached() {
     return (this.tempValue[9] == 2);
   }

   public boolean isAltForm() {
     return (this.tempValue[9] == 3 || this.tempValue[9] == 4);
   }

   public boolean isKindFive() {
     return (this.tempValue[9] == 5);
   }

   public boolean isKindFour() {
     return (this.tempValue[9] == 4);
   }

   public boolean shouldAttackTarget() {
     if (!isKindFour())
       return false; 
     // The attack needs all of these: kind 4, a distance of at least 180, a vertical screen gap of
     // at most 30, and a 50% roll.
     int roll = MathUtil.randomInt(0, 100);
     int dist = GameScene.distanceBetween(this, this.target2);
     int dy = MathUtil.absValue(this.target2.screenY - this.screenY);
     return (dist >= 180 && dy <= 30 && roll < 50);
   }

   public boolean canAct() {
     if (isStunned())
       return false; 
     if (isBusy())
       return false; 
     if (this.state == 16 || this.state == 0 || this.state == 17 || this.state == 19 || this.state == 21 || this.state == 22 || this.state == 26 || this.state == 27 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 28 || this.state == 29 || this.state == 18)
       return false; 
     return true;
   }

   public boolean canBlast() {
     if (this.state == 12 || this.state == 13 || this.state == 14 || this.state == 15)
       return false; 
     return true;
   }

   public boolean isInStateRange2To5() {
     return (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5);
   }

   public void beginBlast() {
     // tempValue[15] counts presses that come no more than 8 frames apart. A longer gap resets it
     // to 0. isBlastReady needs exactly 4, so a fifth quick press moves the count past ready.
     if (MathUtil.frameTick - this.tempValue[16] <= 8) {
       this.tempValue[15] = this.tempValue[15] + 1;
     } else {
       this.tempValue[15] = 0;
     } 
     this.tempValue[16] = MathUtil.frameTick;
   }

   public void endBlast() {
     this.tempValue[15] = 0;
   }

   public boolean isBlastReady() {
     return (this.tempValue[15] == 4);
   }

   public void fireAtTarget2() {
     loadBoxes(2);
     if (!GameScene.isEmptyRect(this.attackBox))
       if (this.state == 11) {
         if (GameScene.rectsIntersect(this.attackBox, this.target2.bounds))
           triggerActor(this.target2, lookupCost(20), 12, 0, 0, 20); 
       } else if (this.state == 13) {
         if (GameScene.rectsIntersect(this.attackBox, this.target2.bounds))
           triggerActor(this.target2, lookupCost(20), 13, 0, 0, 20); 
       } else if (this.state == 10) {
         int idir = facingLeft() ? AngleConstants.angle180 : AngleConstants.angle0;
         if (this.tempValue[10] == 1)
           idir = getHeight(); 
         GameScene.setGamePaused(true);
         int seqId = 0;
         if (this.tempValue[9] == 0) {
           seqId = 22;
         } else if (this.tempValue[9] == 1) {
           seqId = 23;
         } else {
           idir = getHeight();
           seqId = 24;
         } 
         GameScene.spawnAnimatedActor(seqId, idir, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
       }  
   }

   public int getMoveSpeed() {
     int wspeed = 0;
     if (this.state == 6)
       wspeed = 1024; 
     if (this.state == 7)
       wspeed = 1024; 
     // This assignment always overrides the state checks above, so the base speed is 1024 in every
     // state. Only attached or kind 3 or 4 actors get 1280.
     wspeed = 1024;
     if (isAttached() || isAltForm())
       wspeed = 1280; 
     return wspeed;
   }

   public boolean canIdle() {
     return (!isAttached() && !isAltForm() && !isKindFive() && canAct());
   }

   public void setRect(int minx, int miny, int maxx, int maxy) {
     // flags is created lazily with 17 slots. Slots 0 to 16 each hold the tile level at one probe
     // point around the box.
     if (this.flags == null)
       this.flags = new int[17]; 
     // Box edges are shifted right by 8 into pixels and divided by 30 into tiles, then offset by
     // maxx and maxy. For example, an edge at 7680 becomes 30 pixels, which is tile 1.
     int miy = this.areaBox[1] >> 8;
     int mxy = this.areaBox[3] >> 8;
     int mix = this.areaBox[0] >> 8;
     int mxx = this.areaBox[2] >> 8;
     int rminy = miy / 30;
     int rmaxy = mxy / 30;
     int rminx = mix / 30;
     int rmaxx = mxx / 30;
     rminy += maxy;
     rmaxy += maxy;
     rminx += maxx;
     rmaxx += maxx;
     this.flags[4] = GameScene.getTileLevel(rminx, rminy);
     clearStat(4, mix, miy);
     this.flags[5] = GameScene.getTileLevel(rmaxx, rminy);
     clearStat(5, mxx, miy);
     this.flags[6] = GameScene.getTileLevel(rminx, rmaxy);
     clearStat(6, mix, mxy);
     this.flags[7] = GameScene.getTileLevel(rmaxx, rmaxy);
     clearStat(7, mxx, mxy);
     this.flags[1] = GameScene.getTileLevel(minx, rminy);
     this.flags[3] = GameScene.getTileLevel(minx, rmaxy);
     this.flags[0] = GameScene.getTileLevel(rminx, miny);
     this.flags[2] = GameScene.getTileLevel(rmaxx, miny);
     this.flags[8] = GameScene.getTileLevel(minx, miny);
     // Slots 12 and 13 probe the tiles left and right of (minx, miny). Slots 9 to 11 probe the row
     // above and slots 14 to 16 the row below.
     this.flags[12] = GameScene.getTileLevel(minx - 1, miny);
     this.flags[13] = GameScene.getTileLevel(minx + 1, miny);
     this.flags[9] = GameScene.getTileLevel(minx, miny - 1);
     this.flags[10] = GameScene.getTileLevel(rminx, miny - 1);
     this.flags[11] = GameScene.getTileLevel(rmaxx, miny - 1);
     this.flags[14] = GameScene.getTileLevel(minx, miny + 1);
     this.flags[15] = GameScene.getTileLevel(rminx, miny + 1);
     this.flags[16] = GameScene.getTileLevel(rmaxx, miny + 1);
   }

   public void clampToCamera(int[] point) {
     point[0] = GameScene.clamp(point[0], GameScene.cameraBoundsMin[0], GameScene.cameraBoundsMin[2]);
     point[1] = GameScene.clamp(point[1], GameScene.cameraBoundsMin[1], GameScene.cameraBoundsMin[3]);
   }

   public void planJump() {
     int edgeX = midpointX(GameScene.cameraBoundsMin);
     int targetY = this.target2.posY;
     this.tempValue[13] = 0;
     this.tempValue[14] = MathUtil.toPixels(this.posX);
     this.tempValue[15] = MathUtil.toPixels(this.posY);
     // The jump runs from the current position to the edge of the camera area. Its x midpoint is
     // the average of the two ends.
     this.tempValue[16] = MathUtil.toPixels((this.posX + edgeX) / 2);
     // apex sits above the higher of the two end points
     this.tempValue[17] = MathUtil.toPixels((this.posY <= targetY) ? this.posY : targetY) - 90;
     this.tempValue[18] = MathUtil.toPixels(edgeX);
     this.tempValue[19] = MathUtil.toPixels(targetY);
     faceTarget(this.target2.posX, this.target2.posY);
   }

   public boolean isInterruptibleState() {
     return (this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18);
   }

   public void loadFrames() {
     if (getMap().hasSequence(this.anim.getAnimation(), -1))
       cachedIds = getMap().getSequence(this.anim.getAnimation()); 
   }

   public boolean hasThreatNearby() {
     boolean hasThreat = false;
     for (int i = 0; i < GameScene.effectCount; i++) {
       Actor act = GameScene.bulletPool[i];
       if (act.kind == 31 || act.kind == 30)
         if (!isCarrying(act)) {
           hasThreat = true;
           break;
         }  
     } 
     return hasThreat;
   }

   public void scatterRandom() {
     // geo starts at 2 so the loop body runs at least once. It keeps picking random screen points,
     // 30 in from each edge of the 480 by 320 screen, until the tile there is not blocking.
     for (int geo = 2; isBlockingType(geo); geo = updateTileCache()) {
       this.screenX = GameScene.randomRange(30, 480 - 30);
       this.screenY = GameScene.randomRange(30, 320 - 30);
       posFromScreen();
     } 
   }

   public void spawnAroundPlayer() {
     // The spawn point is just off screen on the side the actor faces: 510 when facing left, -30
     // otherwise.
     int side = facingLeft() ? (480 + 30) : (0 - 30);
     GameScene.player.updateScreenPos();
     int y = GameScene.player.screenY;
     side = GameScene.screenToWorldX(side);
     y = GameScene.screenToWorldY(y);
     Actor a1 = createSentry(side, y, 0);
     a1.tempValue[18] = 1;
     Actor a2 = createBarrier(side, y, GameScene.randomRange(0, 1));
     a2.tempValue[27] = 1;
   }

   public void spawnGroup() {
     for (int i = 0; i < 4; i++) {
       Actor at = spawnChild(109, 34, -1, this.posX, this.posY, 0, 20);
       at.setAnimation(109, 1);
       at.setFlag(65536);
       for (int type = 2; isBlockingType(type); type = at.updateTileCache()) {
         at.screenX = GameScene.randomRange(30, 480 - 30);
         at.screenY = GameScene.randomRange(30, 320 - 30);
         at.posFromScreen();
       } 
     } 
   }

   public void fireProjectiles() {
     if (this.state == 4) {
       loadBoxes(2);
       if (!GameScene.isEmptyRect(this.attackBox))
         if (GameScene.rectsIntersect(this.attackBox, this.target2.bounds))
           triggerActor(this.target2, 25, 13, 0, 0, 20);  
     } else if (this.state == 13) {
       loadBoxes(2);
       loadBoxes(3);
       if (!GameScene.isEmptyRect(this.attackBox)) {
         int idir = measureRect(0);
         // A mirrored shot's angle is reflected as angle180 minus the angle. Both the main and the
         // alternate muzzle use the same reflection.
         if (facingLeft())
           idir = AngleConstants.angle180 - idir; 
         GameScene.spawnAnimatedActor(30, idir, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
       } 
       // altPos is static, so every actor shares it. It must be filled by loadBoxes(3) just before
       // it is read here.
       if (!GameScene.isEmptyRect(altPos)) {
         int jdir = measureRect(1);
         if (facingLeft())
           jdir = AngleConstants.angle180 - jdir; 
         GameScene.spawnAnimatedActor(30, jdir, altPos[0], altPos[1], this.layer, this.posX, this.posY, false, 0);
       } 
     } else if (this.state == 27) {
       if (GameScene.player.isAlive()) {
         triggerActor(this.target2, 50, 13, 0, 0, 20);
       }
     } else if (this.state == 32) {
       if (getClampedFrame() == 7) {
         int offset1 = MathUtil.toFixedPoint(60);
         int xoffset = this.posX;
         GameScene.spawnEffect(xoffset, this.posY - offset1, 33, facingLeft());
         GameScene.spawnEffect(xoffset, this.posY, 33, facingLeft());
         GameScene.spawnEffect(xoffset, offset1 + this.posY, 33, facingLeft());
       } 
     } else if (this.state == 33) {
       if (GameScene.player.state == 44 && getClampedFrame() == 4)
         GameScene.player.placeAt(GameScene.player.posX, GameScene.player.posY, GameScene.player.boundsW, GameScene.player.boundsH); 
     } else if (this.state == 25 && 
       getClampedFrame() == 4) {
       GameScene.playSound(29);
       showPanel(true);
       spawnGroup();
     } 
   }

   public int getAttackRange() {
     // Alert mode narrows the attack range from 1280 to 768.
     return isAlertMode() ? 768 : 1280;
   }

	/**
	 * Per-frame boss logic. Nothing runs while frozen, while the effect script is still running,
	 * or while busy. Until params[1] is set (and state is past 0) the boss waits for a loose
	 * touch, and it only moves or decides on a later frame.
	 */
	public void updateBoss() {
		if (!isFrozen() && !updateEffect() && !isBusy()) {
			if (params[1] == 0 && state != 0) {
				if (touchesLoose(4)) {
					params[1] = 1;
				}
			} else {
				updateMove();
				target2 = GameScene.player;
				// A hit from the player (move mode 1) sends the boss to state 18 only while
				// params[2] is zero or negative.
				if (isInteractable() && tryAttackTargets() == 1 && params[2] <= 0) {
					setStateBoss(18);
				}
				switch (state) {
					case 0:
						if (params[6] > 0) {
							effect = new ScriptRunner();
							effect.start(ScriptRunner.findSlot(params[6]));
							effect.resume();
						}
						if (params[2] > 0) {
							GameScene.stopSfx(0);
							GameScene.playSound(7, 0);
						}
						// Starting params[21] at 32 means the first alert-mode pass through state
						// 1 picks an attack at once instead of waiting out the counter.
						params[21] = 32;
						setFlag(4);
						setStateBoss(1);
						break;
					case 1: {
						// The boss leaves the view, then state 3 walks it back in and returns to
						// returnState.
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.cameraBounds)) {
							setStateBoss(3);
							break;
						}
						// The roll covers 0..100 inclusive. The bands use <= bounds, so 0..25 is
						// 26 values, each later band is 25 values, and the last band, 76..100, is
						// 25 values.
						int roll = GameScene.randomRange(0, 100);
						if (isAlertMode()) {
							// In alert mode the boss picks a new attack only when the counter
							// reaches 32. Attacks that finish set it back to 0, which gives 32
							// frames between attacks.
							if (++params[21] >= 32) {
								if (GameScene.player.state == 44) {
									setStateBoss(33);
									break;
								}
								if (roll <= 25) {
									// This keeps the boss from charging again straight after a
									// charge or grab sequence (23, 24, 30), so the same attack
									// does not repeat back to back.
									if (returnState != 23 && returnState != 24 && returnState != 30) {
										setStateBoss(19);
										break;
									}
									setStateBoss(31);
									break;
								}
								if (roll > 25 && roll <= 50) {
									if (returnState == 28) {
										setStateBoss(25);
										break;
									}
									setStateBoss(31);
									break;
								}
								if (roll > 50 && roll <= 75) {
									if (returnState == 32) {
										setStateBoss(19);
										break;
									}
									setStateBoss(32);
									break;
								}
								if (returnState == 25) {
									setStateBoss(32);
									break;
								}
								setStateBoss(25);
							}
							break;
						}
						// Normal (non-alert) mode uses three bands of about a third each. Again
						// returnState steers it away from the move it just did.
						if (roll <= 33) {
							if (returnState == 14) {
								setStateBoss(4);
								break;
							}
							setStateBoss(2);
							break;
						}
						if (roll > 33 && roll <= 66) {
							if (returnState == 7) {
								setStateBoss(8);
								break;
							}
							if (returnState == 11) {
								setStateBoss(2);
								break;
							}
							setStateBoss(4);
							break;
						}
						if (returnState == 11) {
							setStateBoss(2);
							break;
						}
						setStateBoss(8);
						break;
					}
					case 2: {
						faceTarget(target2.posX, target2.posY);
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.cameraBounds)) {
							setStateBoss(3);
							break;
						}
						// This approaches the target. Once within 150 units the boss switches to
						// the attack wind-up, or back to state 1 in alert mode.
						canStep(target2.posX, target2.posY, getAttackRange());
						if (GameScene.distanceBetween(this, target2) <= 150) {
							if (isAlertMode()) {
								setStateBoss(1);
								break;
							}
							setStateBoss(12);
						}
						break;
					}
					case 3:
						faceTarget(target2.posX, target2.posY);
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.cameraBounds)) {
							int targetX = target2.posX;
							int targetY = target2.posY;
							// walk back towards the visible area on the target's side of the screen
							canStep(target2.screenX > 240 ? targetX - MathUtil.toFixedPoint(60) : targetX + MathUtil.toFixedPoint(60), targetY, getAttackRange());
							break;
						}
						// returnState is expected to hold the state that was left when the boss
						// went off-screen.
						setStateBoss(returnState);
						break;
					case 4:
						pushTrail();
						fireProjectiles();
						if (velX == 0) {
							// 2560 is the dash speed in fixed point. A zero velX means the dash
							// has just started, so direction is fixed once toward the target.
							velX = this.posX < target2.posX ? 2560 : -2560;
							setFacing(velX < 0);
						}
						resetWalk();
						loadBoxes(1);
						// The dash ends after 16 frames or once the area box leaves the view,
						// whichever comes first. params[12] is expected to be zero on entry.
						if (++params[12] < 16 && GameScene.contains(areaBox, GameScene.cameraBounds)) {
							break;
						}
						effectSprite = null;
						fillTrail();
						resetMotion();
						setStateBoss(5);
						break;
					case 5:
						if (anim.isFinished()) {
							setStateBoss(6);
						}
						break;
					case 6:
						if (anim.isFinished()) {
							setStateBoss(7);
						}
						break;
					case 7:
						if (anim.isFinished()) {
							setStateBoss(1);
						}
						break;
					case 8:
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							spawnAroundPlayer();
							setStateBoss(9);
						}
						break;
					case 9:
						if (anim.isFinished()) {
							setStateBoss(10);
						}
						break;
					case 10:
						if (!hasThreatNearby()) {
							scatterRandom();
							setStateBoss(11);
						}
						break;
					case 11:
						if (anim.isFinished()) {
							setStateBoss(1);
						}
						break;
					case 12:
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							setStateBoss(13);
						}
						break;
					case 13:
						faceTarget(target2.posX, target2.posY);
						fireProjectiles();
						if (anim.isFinished()) {
							setStateBoss(14);
						}
						break;
					case 14:
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.cameraBounds)) {
							setStateBoss(3);
							break;
						}
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							// The fire cycle (12-13-14) runs twice, then the counter resets and
							// the boss returns to state 1.
							if (++params[7] >= 2) {
								params[7] = 0;
								setStateBoss(1);
								break;
							}
							setStateBoss(12);
						}
						break;
					case 15:
						if (anim.isFinished()) {
							setStateBoss(16);
						}
						break;
					case 16:
						if (anim.isFinished()) {
							setStateBoss(17);
						}
						break;
					case 17:
						// The grab lands on phase 3 of the animation. It is checked every frame,
						// so it keeps firing while that phase lasts.
						if (getClampedFrame() == 3) {
							GameScene.playSound(19);
							GameScene.player.setState(27);
						}
						if (anim.isFinished()) {
							setStateBoss(34);
						}
						break;
					case 18:
					case 36:
						// The three modes each wake a different linked actor once. The id is then
						// cleared to -1 so activation does not repeat.
						if (isIdleMode()) {
							if (activateActor(params[9], true)) {
								params[9] = -1;
							}
							setVariant(1);
							// 16 instead of 0 shortens the wait before the first attack after this
							// transition: 16 frames to reach 32.
							params[21] = 16;
							setStateBoss(1);
							break;
						}
						if (isAlertMode()) {
							if (activateActor(params[10], true)) {
								params[10] = -1;
							}
							setVariant(2);
							setStateBoss(34);
							// When entering alert mode the player is locked out: state 89, input
							// disabled, timer and controls reset.
							GameScene.player.setState(89);
							GameScene.player.setControllable(false);
							PlayerCharacter.actionTimer = 0;
							GameScene.clearInputState();
							break;
						}
						if (isFleeMode() && activateActor(params[11], true)) {
							params[11] = -1;
						}
						break;
					case 19:
						if (anim.isFinished()) {
							setStateBoss(20);
						}
						break;
					case 20:
						pushTrail();
						// velX/velY hold the charge destination here
						if (velX == 0) {
							velX = target2.posX;
							velY = target2.posY;
							setFacing(this.posX > target2.posX);
						}
						// 4608 is the charge step speed. canStep reports arrival, and then the
						// trail and link are dropped.
						if (canStep(velX, velY, 4608)) {
							setStateBoss(21);
							effectSprite = null;
							fillTrail();
							resetMotion();
						}
						break;
					case 21:
						loadBoxes(2);
						// The hit counts only when the attack box for this frame is non-empty, so
						// frames with no active hitbox cannot grab.
						if (GameScene.player.isVulnerable() && !GameScene.isEmptyRect(attackBox) && GameScene.rectsIntersect(attackBox, target2.bounds)) {
							updateScreenPos();
							setFacing(screenX > 240);
							GameScene.player.setState(86);
						}
						if (anim.isFinished()) {
							// The outcome depends on the player's reaction: 86 still held means a
							// struggle (22). 87 and 88 are the two ways out of that struggle.
							if (GameScene.player.state == 86) {
								setStateBoss(22);
								break;
							}
							setStateBoss(24);
						}
						break;
					case 22:
						if (GameScene.player.state == 87) {
							setStateBoss(24);
							break;
						}
						if (GameScene.player.state == 88) {
							setStateBoss(23);
						}
						break;
					case 23:
						if (anim.isFinished()) {
							setStateBoss(1);
							params[21] = 0;
						}
						break;
					case 24:
						if (anim.isFinished()) {
							// returnState 22 means this state was reached from the struggle, so
							// the hold sequence (30) follows.
							if (returnState == 22) {
								setStateBoss(30);
								break;
							}
							setStateBoss(1);
							params[21] = 0;
						}
						break;
					case 25:
					case 32:
					case 33:
						fireProjectiles();
						if (anim.isFinished()) {
							setStateBoss(1);
							params[21] = 0;
						}
						break;
					case 26:
						if (anim.isFinished()) {
							setStateBoss(27);
						}
						break;
					case 27:
						// follow a curve over 14 frames, then land
						if (++params[13] <= 14) {
							MathUtil.bezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.bezierScale / 14);
							this.posX = MathUtil.toFixedPoint(MathUtil.bezierX);
							this.posY = MathUtil.toFixedPoint(MathUtil.bezierY);
							if (params[13] == 14) {
								GameScene.playSound(29);
							}
							break;
						}
						// These run every frame after landing until the animation ends, so the
						// shake and panel are applied again each frame.
						GameScene.startShake(5, 5, 13);
						showPanel(true);
						setLayoutValues(25, 250, 10);
						fireProjectiles();
						if (anim.isFinished()) {
							setStateBoss(28);
						}
						break;
					case 28:
						if (anim.isFinished()) {
							setStateBoss(1);
							params[21] = 0;
						}
						break;
					case 29:
						if (anim.isFinished()) {
							setStateBoss(1);
						}
						break;
					case 30: {
						moveStep();
						if (anim.isFinished()) {
							resetMotion();
							setStateBoss(1);
							params[21] = 0;
						}
						break;
					}
					case 31:
						if (anim.isFinished()) {
							setStateBoss(26);
						}
						break;
					case 34:
						faceTarget(target2.posX, target2.posY);
						break;
					case 35:
						faceTarget(target2.posX, target2.posY);
						if (getClampedFrame() == 8) {
							GameScene.playSound(18);
							GameScene.player.setState(91);
						}
						// The default animation is set only when none is assigned, so an animation
						// that is already playing is not restarted.
						if (animState == -1) {
							setAnimation(-1, 1);
						}
						if (anim.isFinished()) {
							setStateBoss(34);
						}
						break;
					default:
						break;
				}
				// Position is clamped after every state handler, including the charge and curve
				// moves.
				clampToBounds();
			}
		}
	}

	/**
	 * Returns a vertical offset based on the cooldown stage. If params[8] has dropped to params[5]
	 * or below, it is pushed forward by a quarter of params[4].
	 */
	public int tickCooldown() {
		int offset;
		if (params[8] <= params[5]) {
			params[8] = params[5] + (params[4] / 4);
			offset = -6 * params[2];
		} else {
			if (params[8] <= params[5] + params[4]) {
				offset = 0;
			} else {
				offset = 6 * params[1];
			}
		}
		return offset;
	}

	public void resetCooldown() {
		// Ready time = params[5] + params[4] + params[3]. tickCooldown compares against these same
		// sums.
		params[8] = params[5] + params[4] + params[3];
	}

	public void syncToBlocker() {
		switch (this.state) {
			case 0:
				this.setStateStatic(1);
				break;
			case 2:
				if (GameScene.player.carrier == this) {
					// While the player is carried, params[8] drains by frame time and is clamped
					// at 0. This branch uses blockingActor without a null check.
					this.posX = blockingActor.posX + 0;
					this.posY = blockingActor.posY + 0;
					this.params[8] -= MathUtil.frameTime;
					if (this.params[8] < 0) this.params[8] = 0;
				} else if (blockingActor != null) {
					this.posX = blockingActor.posX;
					this.posY = blockingActor.posY;
				} else {
					setStateStatic(1);
				}
				break;
		}
	}

	public void snapToCarrier() {
		if (GameScene.player.carrier == null || GameScene.player.carrier.kind != 36) {
			return;
		}
		this.posX = GameScene.player.carrier.posX;
		this.posY = GameScene.player.carrier.posY;
		setFacing(false);
	}

	public void copyAreaToWalls() {
		// Bits 0..3 of params[4] choose which sides of the area box become wall limits. The >>8
		// turns fixed point into pixels.
		if ((params[4] & 1) != 0) {
			PlayerCharacter.cameraLimits[0] = this.areaBox[0] >> 8;
		}
		if ((params[4] & 2) != 0) {
			PlayerCharacter.cameraLimits[1] = this.areaBox[1] >> 8;
		}
		if ((params[4] & 4) != 0) {
			PlayerCharacter.cameraLimits[2] = this.areaBox[2] >> 8;
		}
		if ((params[4] & 8) != 0) {
			PlayerCharacter.cameraLimits[3] = this.areaBox[3] >> 8;
		}
	}

	public void updateMoveDelta() {
		// params[10]/[11] first store the old position, then the per-frame movement. Riders read
		// this as the carrier's delta.
		this.params[10] = this.posX;
		this.params[11] = this.posY;
		// followPath result: 2 sets state 2, 1 sets state 4, 0 sets state 3. The action is set
		// only when it changes, so animations are not restarted.
		int moveResult = followPath(this.params[9] * 384, MathUtil.frameTime);
		if (moveResult == 2 && state != 2) {
			setStateObject(2);
		} else if (moveResult == 1 && state != 4 && state != 5) {
			setStateObject(4);
		} else if (moveResult == 0 && state != 3) {
			setStateObject(3);
		}
		this.params[10] = this.posX - this.params[10];
		this.params[11] = this.posY - this.params[11];
	}

	public boolean isFull() {
		return this.params[0] == 100;
	}

	public void updatePlayerContact() {
		switch (state) {
			case 0:
				loadBoxes(1);
				params[12] = areaBox[3];
				if (params[1] == 0) {
					setStateObject(1);
				} else {
					setStateObject(3);
				}
				break;
			case 1:
				if (GameScene.contains(GameScene.player.areaBox, this.areaBox)) {
					GameScene.player.attachRider(this);
					setStateObject(3);
				}
				break;
			case 2:
				this.params[10] = 0;
				this.params[11] = 0;
				if (GameScene.player.carrier == this) {
					GameScene.player.onCarriedReleased(this);
					GameScene.player.resetBoundsB();
					GameScene.setMode(1);
					copyAreaToWalls();
				}
				break;
			case 3:
				params[12] = areaBox[3];
				updateMoveDelta();
				loadBoxes(1);
				if (GameScene.contains(GameScene.player.areaBox, this.areaBox) && GameScene.player.state == 33) {
					GameScene.player.attachRider(this);
				} else if (GameScene.rectsIntersect(GameScene.player.areaBox, this.areaBox) && GameScene.player.areaBox[0] < this.areaBox[0] && GameScene.player.state == 33) {
					GameScene.player.attachRider(this);
					GameScene.player.setState(53);
				}
				if (GameScene.player.carrier == this) {
					PlayerCharacter.wallBoundsB[0] = this.areaBox[0] >> 8;
					PlayerCharacter.wallBoundsB[1] = this.areaBox[1] >> 8;
					PlayerCharacter.wallBoundsB[2] = this.areaBox[2] >> 8;
					PlayerCharacter.wallBoundsB[3] = this.areaBox[3] >> 8;
				}
				break;
			case 4:
				updateMoveDelta();
				setStateObject(5);
				break;
			case 5:
				updateMoveDelta();
				if (GameScene.player.carrier == this) {
					GameScene.player.resetBoundsB();
					GameScene.setMode(1);
					copyAreaToWalls();
				}
				if (GameScene.contains(GameScene.player.areaBox, this.areaBox) && (GameScene.player.state == 33 || GameScene.player.state == 2 || GameScene.player.state == 3 || GameScene.player.state == 1)) {
					GameScene.player.attachRider(this);
					break;
				}
				// The player stays attached during states 50-52, 55 and 56. Otherwise leaving the
				// area box drops the rider.
				if (GameScene.player.carrier == this && GameScene.player.state != 50 && GameScene.player.state != 51 && GameScene.player.state != 52 && GameScene.player.state != 55
						&& GameScene.player.state != 56) {
					GameScene.player.carrier = null;
					GameScene.player.resetMotion();
					GameScene.player.resetBoundsB();
					GameScene.setMode(1);
				}
				break;
			default:
				break;
		}
		resetWalk();
	}

	public void updateSpawnState() {
		switch (this.state) {
			case 0:
				this.childList = findEntity(params[1]);
				loadBoxes(0);
				loadBoxes(1);
				if (!GameScene.isEmptyRect(areaBox)) {
					// Grid cells are 30 pixels. Position is shifted from fixed point before
					// dividing.
					GameScene.setCellValue(0, (this.posX >> 8) / 30, (this.posY >> 8) / 30);
				}
				setStateTrigger(1);
				break;
			case 1:
				int moveResult;
				moveResult = followPath(params[2] * 384, MathUtil.frameTime);
				if (moveResult == 0) {
					this.loadBoxes(0);
				}
				if (overlapsHitBox(this.bounds, GameScene.player)) {
					this.setStateTrigger(2);
				}
				break;
			case 2:
				// params[4] counts down in frame time. It must start positive, or the actor leaves
				// at once.
				this.params[4] -= MathUtil.frameTime;
				if (this.params[4] < 0) {
					this.setStateTrigger(3);
				}
				break;
			case 3:
				if (anim.isFinished()) {
					this.kill();
				}
				break;
		}
	}

	public void updateInit() {
		switch (state) {
			case 0:
				setStateProp(2);
				this.childList = findEntity(this.params[0]);
				heightOffset = -100;
				break;
			case 1:
			case 2:
				followPath(params[1], MathUtil.frameTime);
				break;
		}
	}

	public void updateInteraction() {
		if (GameScene.rectsIntersect(GameScene.player.areaBox, this.hitBox)) {
			// The door actor is used without a null check on this branch, unlike the else branch.
			Actor door = GameScene.findActor(params[6]);
			int doorState = door.getState();
			if (doorState == 17) {
				if (door.anim.isFinished()) {
					// Door animations move through 12 to 16 to 11 (opening) and 11 to 17 to 12
					// (closing). 16 and 17 wait for their animation to finish.
					door.setAnimation(16, 1);
				}
			} else if (doorState == 12) {
				door.setAnimation(16, 1);
			} else if (doorState == 16 && door.anim.isFinished()) {
				door.setAnimation(11, -1);
			}
			// The door can be passed only when fully open or opening, and no other door transition
			// is running.
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.areaBox) && (doorState == 16 || doorState == 11) && !GameScene.isFadingIn()) {
				if (GameScene.isFadeInDone()) {
					PathNode exitNode = findEntity(params[7]);
					GameScene.player.childList = exitNode;
					GameScene.player.posX = exitNode.x;
					GameScene.player.posY = exitNode.y;
					if (GameScene.cursorObject != null) {
						GameScene.cursorObject.kill();
						GameScene.clearScores(GameScene.cameraLocks);
					}
					GameScene.updateCameraOffset();
					GameScene.player.setState(82);
					GameScene.startReleasePhase();
					Actor linkedActor = GameScene.findActor(params[9]);
					if (linkedActor != null) {
						linkedActor.setAnimation(10, 1);
					}
				} else if (doorState == 11 || doorState == 16) {
					GameScene.startPressPhase();
					GameScene.player.setState(81);
				}
			}
		} else {
			Actor door = GameScene.findActor(params[6]);
			if (door != null) {
				int doorState = door.getState();
				if (doorState == 11) {
					door.setAnimation(17, 1);
				} else if (doorState == 16) {
					if (door.anim.isFinished()) {
						door.setAnimation(17, 1);
					}
				} else if (doorState == 17 && door.anim.isFinished()) {
					door.setAnimation(12, -1);
				}
			}
		}
	}

	void setFacing(boolean b) {
		if (b) {
			// Bit 0 holds facing, in both the actor's flags and the sprite flags, which must stay
			// in step.
			this.flags2 |= 1;
			this.anim.renderFlags |= 1;
		} else {
			this.flags2 &= ~1;
			this.anim.renderFlags &= ~1;
		}
	}


    static boolean scaleEnabled;
    static int[] tempRect = new int[4];
    Sprite sSpriteA;
    Sprite crossFade;
    Sprite colorFlash;
    Sprite sSpriteC;
    int y_offset;
    int[] rect_1 = new int[4];

    // Builds a path of nodes towards the goal: walks straight while possible, otherwise
    // searches sideways (up to 8 steps) for an opening and steps around the obstacle.
    public boolean findPath(int x, int y, int goalX, int goalY) {
        // Any previous path is dropped. childList always starts with a node at the start point, so
        // a path has real steps only when childList.next is not null.
        this.clearPath();
        GameScene.fixedDistance(x, y, goalX, goalY);
        this.childList = new PathNode(x, y);
        PathNode head = this.childList;
        boolean searchUp = true;
        boolean searchDown = true;
        boolean searchLeft = true;
        int stepY = 0;
        int stepX = 0;
        boolean searchRight = true;

        // All four search flags start true. The loop ends only when the sideways and vertical
        // searches both find no opening, which leaves all flags false.
        while (searchLeft || searchRight || searchUp || searchDown) {
            int distX = goalX - x;
            int distY = goalY - y;
            // X moves in whole 7680-unit columns and Y in 256-unit rows; a leftover smaller than
            // one step on an axis counts as arrived on that axis.
            if (MathUtil.abs(distX) < 7680) {
                stepX = 0;
            } else if (distX < 0) {
                stepX = -7680;
            } else if (distX > 0) {
                stepX = 7680;
            }

            if (MathUtil.abs(distY) < 256) {
                stepY = 0;
            } else if (distY < 0) {
                stepY = -256;
            } else if (distY > 0) {
                stepY = 256;
            }

            // Within one step on both axes: the path counts as found only if at least one node was
            // added after the start node.
            if (stepX == 0 && stepY == 0) {
                return this.childList.next != null;
            }

            boolean advanced = false;

            // Walk straight while the next cell is free. Stop as soon as either moving axis is
            // within one step, so the next pass can recompute the direction, for example switching
            // from diagonal to straight.
            while (canPassAt(x + stepX, y + stepY)) {
                x += stepX;
                y += stepY;
                GameScene.fixedDistance(x, y, goalX, goalY);
                distX = goalX - x;
                distY = goalY - y;
                // Only an axis that is actually moving can end the walk early; a 0 step on that
                // axis is ignored.
                if (stepX != 0 && MathUtil.abs(distX) < 7680) {
                    advanced = true;
                    break;
                }
                if (stepY != 0 && MathUtil.abs(distY) < 256) {
                    advanced = true;
                    break;
                }
                advanced = true;
            }

            if (advanced) {
                this.appendNode(head, x, y);
                // isPathLong caps the path length, and a capped path still counts as success
                // (true).
                if (this.isPathLong()) {
                    return true;
                }
                // This axis has just come within range, so the search restarts with new step
                // values instead of looking for a way around.
                if (stepX != 0 && MathUtil.abs(distX) < 7680) {
                    continue;
                }
                if (stepY != 0 && MathUtil.abs(distY) < 256) {
                    continue;
                }
            }

            // Blocked: look left and right along the row for a free cell in the step direction
            boolean sideFound = false;
            // Sideways search runs only when the cell one step along Y is blocked; the left search
            // starts with the same value, so a free Y cell skips straight to the vertical search.
            searchRight = !canPassAt(x, y + stepY);
            // Left wins only when the goal is not to the right (stepX <= 0). If the first opening
            // is on the non-preferred side, its distance is kept and the search goes on until step
            // 8 before that side is accepted.
            boolean preferLeft = searchRight && stepX <= 0;
            int sideStep = 0;
            searchLeft = searchRight;
            int rightHit = 0;
            int leftHit = 0;
            while (searchLeft || searchRight) {
                sideStep++;
                if (searchLeft && leftHit == 0) {
                    // A search direction stops once the cell beside the actor on the current row
                    // is blocked, so openings are looked for only along a free run of the row.
                    if (!canPassAt(x - 7680 * sideStep, y)) {
                        searchLeft = false;
                    }
                    if (searchLeft && canPassAt(x - 7680 * sideStep, y + stepY)) {
                        if (preferLeft) {
                            searchRight = false;
                            sideFound = true;
                            break;
                        }
                        leftHit = sideStep;
                    }
                } else if (sideStep >= 8 && leftHit != 0) {
                    searchRight = false;
                    sideFound = true;
                    break;
                }

                if (searchRight && rightHit == 0) {
                    if (!canPassAt(7680 * sideStep + x, y)) {
                        searchRight = false;
                    }
                    if (searchRight && canPassAt(7680 * sideStep + x, y + stepY)) {
                        if (!preferLeft) {
                            sideFound = true;
                            searchLeft = false;
                            break;
                        }
                        rightHit = sideStep;
                    }
                } else if (sideStep >= 8 && rightHit != 0) {
                    sideFound = true;
                    searchLeft = false;
                    break;
                }

                // Both directions are blocked before any opening is found; sideFound stays false
                // and the vertical search follows.
                if (!searchLeft && !searchRight) {
                    break;
                }
                if (searchLeft && !searchRight) {
                    GameScene.fixedDistance(x - 7680 * sideStep, y + stepY, goalX, goalY);
                    continue;
                }
                if (!searchLeft && searchRight) {
                    GameScene.fixedDistance(7680 * sideStep + x, y + stepY, goalX, goalY);
                }
            }

            // The vertical search mirrors the sideways one with 256-unit steps. It tests the cell
            // one X step ahead at each height and prefers up when the goal is not below (stepY <=
            // 0).
            if (!sideFound) {
                // No sideways opening: look up and down the column instead
                boolean vertFound = false;
                // Here stepY may be 0, because this branch is also reached when only the X move
                // was blocked.
                boolean preferUp = stepY <= 0;
                int upHit = 0;
                searchUp = true;
                searchDown = true;
                int vertStep = 0;
                int downHit = 0;
                while (searchUp || searchDown) {
                    vertStep++;
                    if (searchUp && upHit == 0) {
                        if (!canPassAt(x, y - 256 * vertStep)) {
                            searchUp = false;
                        }
                        if (searchUp && canPassAt(x + stepX, y - 256 * vertStep)) {
                            if (preferUp) {
                                vertFound = true;
                                searchDown = false;
                                break;
                            }
                            upHit = vertStep;
                        }
                    } else if (vertStep >= 8 && upHit != 0) {
                        vertFound = true;
                        searchDown = false;
                        break;
                    }

                    if (searchDown && downHit == 0) {
                        if (!canPassAt(x, 256 * vertStep + y)) {
                            searchDown = false;
                        }
                        if (searchDown && canPassAt(x + stepX, 256 * vertStep + y)) {
                            if (!preferUp) {
                                vertFound = true;
                                searchUp = false;
                                break;
                            }
                            downHit = vertStep;
                        }
                    } else if (vertStep >= 8 && downHit != 0) {
                        vertFound = true;
                        searchUp = false;
                        break;
                    }

                    if (searchUp && !searchDown) {
                        GameScene.fixedDistance(x + stepX, y - 256 * vertStep, goalX, goalY);
                    } else if (!searchUp && searchDown) {
                        GameScene.fixedDistance(x + stepX, 256 * vertStep + y, goalX, goalY);
                    }
                }

                // If no opening is found either way, both search flags stay false and the outer
                // loop ends, falling through to return true with whatever path was built.
                if (vertFound) {
                    boolean stepped = false;
                    // The flag left true after the break tells which side won; upHit is 0 when the
                    // break came from the preferred-side test, so vertStep is used as the
                    // distance.
                    if (searchUp) {
                        if (upHit == 0) {
                            upHit = vertStep;
                        }
                        // Walks to the row just before the opening (distance - 1 rows), adding a
                        // corner node only if it actually moved. Then one diagonal step of stepX
                        // plus one row enters the opening. Example: opening 3 rows up gives y -
                        // 512, then x + stepX and y - 768.
                        while (upHit > 1) {
                            y -= 256;
                            upHit--;
                            stepped = true;
                        }
                        if (stepped) {
                            this.appendNode(head, x, y);
                        }
                        x += stepX;
                        y -= 256;
                        this.appendNode(head, x, y);
                        if (this.isPathLong()) {
                            return true;
                        }
                    } else if (searchDown) {
                        if (downHit == 0) {
                            downHit = vertStep;
                        }
                        while (downHit > 1) {
                            y += 256;
                            downHit--;
                            stepped = true;
                        }
                        if (stepped) {
                            this.appendNode(head, x, y);
                        }
                        x += stepX;
                        y += 256;
                        this.appendNode(head, x, y);
                        if (this.isPathLong()) {
                            return true;
                        }
                    }
                }
            } else {
                boolean stepped = false;
                // Same detour sideways: move (distance - 1) columns, adding a node if any move
                // happened, then step diagonally by one 7680 column and stepY into the opening.
                if (searchLeft) {
                    if (leftHit == 0) {
                        leftHit = sideStep;
                    }
                    while (leftHit > 1) {
                        x -= 7680;
                        leftHit--;
                        stepped = true;
                    }
                    if (stepped) {
                        this.appendNode(head, x, y);
                    }
                    x -= 7680;
                    y += stepY;
                    this.appendNode(head, x, y);
                    if (this.isPathLong()) {
                        return true;
                    }
                } else if (searchRight) {
                    if (rightHit == 0) {
                        rightHit = sideStep;
                    }
                    while (rightHit > 1) {
                        x += 7680;
                        rightHit--;
                        stepped = true;
                    }
                    if (stepped) {
                        this.appendNode(head, x, y);
                    }
                    x += 7680;
                    y += stepY;
                    this.appendNode(head, x, y);
                    if (this.isPathLong()) {
                        return true;
                    }
                }
            }
        }

        return true;
    }

    public Actor createUnit(int posx, int posy, int pos_z, int angle) {
        short params[] = new short[9];
        params[0] = 4;
        params[1] = -1;
        // Position is turned into pixels, as load reads it, and cut to short, so only values that fit in
        // 16 bits keep their meaning after conversion.
        params[2] = (short) MathUtil.toPixels(posx);
        params[3] = (short) MathUtil.toPixels(posy);
        params[4] = (short) pos_z;
        params[5] = (short) angle;
        params[6] = 0;
        params[7] = 20;
        params[8] = -1;
        // Builds a kind-4 actor from a 9-entry short parameter block; the fixed values in slots 0,
        // 1, 6, 7 and 8 are passed to createFromType unchanged.
        return createFromType(4, params);
    }

    void update(boolean flag) {
        this.resetFrame();
        // In half-speed mode the animation step is divided by scaleDivisor, so sprites advance
        // more slowly while the behaviour logic below still runs once per call.
        int step = MathUtil.frameTime;
        if (GameScene.halfSpeed) {
            step /= GameScene.scaleDivisor;
        }

        // Flag bit 0x20000000 freezes sprite animation but not the behaviour update.
        if (!this.hasFlag(536870912)) {
            if (this.anim != null) {
                this.anim.update(step);
            }

            if (this.effectSprite != null) {
                this.effectSprite.update(step);
            }

            if (this.sSpriteC != null) {
                this.sSpriteC.update(step);
            }
        }

        // While an instant overlay is up, the animator and behaviour update only for kinds 103 and
        // 13 or actors without flags2 bit 4; other actors pause.
        if (GameScene.overlay == null || !GameScene.overlay.isInstant()
                || this.kind == 103
                || this.kind == 13
                || (this.flags2 & 4) == 0) {
            if (this.animator != null) {
                this.animator.update();
                if (!this.animator.isVisible()) {
                    // The animator is released once it reports itself not visible, so later frames
                    // skip it.
                    this.animator = null;
                }
            }

            // With flag set, only flying actors run their behaviour. Unlisted kinds do nothing,
            // and kind -1 removes the actor.
            if (!flag || this.isFlying()) {
                switch (this.kind) {
                    case -1:
                        this.kill();
                        break;
                    case 1:
                        this.updateBehavior2();
                        break;
                    case 2:
                        this.updateDefault();
                        break;
                    case 4:
                        this.dispatchAction();
                        break;
                    case 5:
                        this.runSequence();
                        break;
                    case 7:
                        this.updateAi();
                        break;
                    case 8:
                        this.updateInit();
                        break;
                    case 9:
                        this.updateSequence();
                        break;
                    case 10:
                        this.updateSpawner();
                        break;
                    case 11:
                        this.updateCutscene();
                        break;
                    case 13:
                        this.randomizeSpawnX();
                        break;
                    case 15:
                        this.updateState3();
                        break;
                    case 19:
                        this.updateState2();
                        break;
                    case 20:
                        this.updateStateMachine();
                        break;
                    case 22:
                        this.updateBoss();
                        break;
                    case 23:
                        this.updateLinkedState();
                        break;
                    case 25:
                        this.updateMovement();
                        break;
                    case 26:
                        this.updateMovement2();
                        break;
                    case 27:
                        this.updateAi2();
                        break;
                    case 28:
                        this.updatePlacement();
                        break;
                    case 30:
                        this.updateBehavior();
                        break;
                    case 31:
                        this.updateAI();
                        break;
                    case 32:
                        this.tryActivate();
                        break;
                    case 33:
                        this.updateLogic();
                        break;
                    case 34:
                        this.followPlayer();
                        break;
                    case 36:
                        this.syncToBlocker();
                        break;
                    case 37:
                        this.snapToCarrier();
                        break;
                    case 38:
                        this.updatePlayerContact();
                        break;
                    case 39:
                        this.updateSpawnState();
                        break;
                    case 100:
                        this.applyLinks();
                        break;
                    case 101:
                        this.loadLevel();
                        break;
                    case 103:
                        this.updateFocus();
                        break;
                    case 104:
                        this.updateTrigger();
                        break;
                    case 105:
                        this.enterPortal();
                        break;
                    case 106:
                        this.updateTargetLink();
                        break;
                    case 107:
                        this.tryTrigger();
                        break;
                    case 108:
                        this.throwItem();
                        break;
                    case 109:
                        this.updateInteraction();
                        break;
                }
            }
        }
    }

    public void drawHealthBar(Graphics g) {
        // The bar is drawn only for the player's current target, and not in the listed kind/state
        // pairs.
        if (GameScene.player.target == this && (this.kind != 31 || this.state != 16) && (this.kind != 30 || this.state != 23) && (this.kind != 27 || this.state != 19)) {
            int width = 40;
            int height = 5;
            int x = this.screenX - width / 2;
            int y = this.screenY;
            int curLife = 0;
            int maxLife = 0;
            int colorVar = 65280;
            // Kind 22, and any kind not listed, leaves maxLife at 0. The division below then
            // throws ArithmeticException, so the bar depends on a listed kind having a nonzero
            // params[2].
            switch (this.kind) {
                case 22:
                    break;
                case 26:
                    width = 25;
                    height = 5;
                    x = this.screenX - width / 2;
                    y += this.y_offset - 26;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    colorVar = 65280;
                    break;
                case 27:
                    if (this.isInStateRange2To5()) {
                        return;
                    }

                    y += this.y_offset - 93;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    break;
                case 30:
                    if (this.isHurt() || this.isBlocked()) {
                        return;
                    }

                    y += this.y_offset - 93;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    break;
                case 31:
                    if (this.isHeld()) {
                        return;
                    }

                    if (this.isPhaseFive()) {
                        y += this.y_offset - 19;
                        curLife = this.params[1];
                        maxLife = this.params[2];
                    } else {
                        y += this.y_offset - 106;
                        curLife = this.params[1];
                        maxLife = this.params[2];
                    }
            }

            g.setColor(0);
            MathUtil.fillRect(g, x, y, width, height);
            // At or below one third of max life the bar turns red (0xFF0000); otherwise it uses
            // colorVar, green (0x00FF00).
            if (curLife <= maxLife / 3) {
                g.setColor(16711680);
            } else {
                g.setColor(colorVar);
            }

            // Fill width scales to width - 1 and is kept at least 1 pixel. Example: 40 wide, life
            // 10 of 30 gives 39 * 10 / 30 = 13.
            int curLifeWidth = (width - 1) * curLife / maxLife;
            if (curLifeWidth == 0) {
                curLifeWidth = 1;
            }

            MathUtil.fillBar(g, x + 1, y + 1, curLifeWidth, height - 1);
        }
    }

    public void setToggle(boolean flag) {
        int a = 0;
        if (flag) {
            a = 1;
        }

        // The toggle slot in params differs by kind; other kinds ignore the call.
        switch (this.kind) {
            case 0:
                this.params[16] = a;
                break;
            case 22:
                this.params[5] = a;
                break;
            case 27:
                this.params[5] = a;
                break;
            case 30:
                this.params[6] = a;
                break;
            case 31:
                this.params[5] = a;
        }

    }

    public boolean tryMoveTo(int x, int y, int speed) {
        boolean arrived = false;
        // speed is in 1/256 units: speed 2560 gives an arrive radius of 10 in distanceTiles units.
        int diff = speed >> 8;
        int distance = GameScene.fixedDistance(this.posX, this.posY, x, y);
        if (distance <= diff) {
            arrived = true;
            this.clearPath();
        } else {
            // A path is built only once per trip and reused on later calls; clearPath on arrival
            // makes the next call plan again.
            if (this.childList == null) {
                this.findPath(this.posX, this.posY, x, y);
            }

            if (this.advancePath(speed)) {
                arrived = true;
                this.clearPath();
            }
        }

        return arrived;
    }

    public void drawOverlay(Graphics g) {
        if ((this.flags2 & 8192) != 0) {
            int screenX = GameScene.toScreenX(this.getBoxCenterX(0));
            int screenY = GameScene.toScreenY(this.getBoxSize(0));
            // Mode 4 changes to mode 5 once it finishes, and event 23 fires only on that change.
            if (this.sSpriteC.getAnimation() == 4 && this.sSpriteC.isFinished()) {
                this.sSpriteC.setMode(5);
                GameScene.playSound(23);
            }

            this.sSpriteC.setPosition(screenX, screenY);
            this.sSpriteC.draw();
        }

    }

    public void returnToBase(boolean flag) {
        if (flag) {
            this.loadBoxes(1);
        }

        // Position is taken from 8-bit fixed point, then divided into cells of 30: posX 7680 * 30
        // gives cell 30.
        this.setRect((this.posX >> 8) / 30, (this.posY >> 8) / 30, 0, 0);
    }

    void clearStat(int number, int val1, int val2) {
        // Each value's parity over 15-unit bands gives a 2-bit mask: bit 0 from val1, bit 1 from
        // val2. State 16 drops to 2 when val2 is in an odd band, and state 17 drops to 2 when it
        // is in an even band.
        int mask = val1 / 15 % 2 + val2 / 15 % 2 * 2;
        if (this.flags[number] == 16 && (mask == 2 || mask == 3)) {
            this.flags[number] = 2;
        } else if (this.flags[number] == 17 && (mask == 0 || mask == 1)) {
            this.flags[number] = 2;
        }

    }

    public void attachEffect(Graphics g) {
        if (this.canTrigger() && GameScene.modelPool[11] != null) {
            // The flash sprite is created once on first use and reused after that.
            if (this.colorFlash == null) {
                this.colorFlash = new Sprite(GameScene.modelPool[11], this.screenX, this.screenY);
            }

            int seq = 3;
            int layer = 0;
            int x = this.screenX;
            int y = this.screenY;
            if (this.kind == 31 && !this.isHeld()) {
                this.loadBoxes(1);
                x = GameScene.toScreenX(this.getBoxCenterX(1));
            }

            switch (this.kind) {
                case 0:
                    layer = this.params[12];
                    if (this.state != 77 && this.state != 78) {
                        seq = 0;
                    } else {
                        seq = 4;
                    }
                    break;
                case 1:
                    layer = this.params[1];
                    seq = 2;
                    break;
                case 4:
                    layer = this.params[0];
                    layer = GameScene.flagIdsB[layer];
                    if (layer != 15 && layer != 20 && layer != 35) {
                        if (layer == 36 || layer == 37) {
                            seq = 1;
                        } else {
                            seq = -1;
                        }
                    } else {
                        seq = 0;
                    }
                    break;
                case 22:
                    layer = this.params[4];
                    seq = 0;
                    break;
                case 26:
                    layer = this.params[3];
                    break;
                case 27:
                    layer = this.params[3];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }
                    break;
                case 30:
                    layer = this.params[4];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }

                    if (this.isAttachFive()) {
                        SpriteSheet model = GameScene.modelPool[32];
                        if (model != null && (this.state == 30 || this.state == 31)) {
                            model.drawFrame(g, 4, 0, x, y, 0);
                        }
                    }
                    break;
                case 31:
                    layer = this.params[3];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }

                    if (this.isPhaseSix()) {
                        SpriteSheet model = GameScene.modelPool[32];
                        if (model != null) {
                            if (this.state == 21) {
                                model.drawFrame(g, 2, 0, x, y, this.flags2 & 7);
                            } else if (this.state == 22) {
                                model.drawFrame(g, 3, 0, x, y, 0);
                            } else if (this.state == 23) {
                                model.drawFrame(g, 4, 0, x, y, 0);
                            }
                        }
                    }
                    break;
                case 33:
                    if (this.params[0] < 100) {
                        return;
                    }

                    seq = 1;
                    break;
                case 35:
                    if (this.params[0] < 100) {
                        return;
                    }

                    seq = 2;
                    break;
                default:
                    seq = -1;
                    break;
            }

            // seq -1 means no flash for this kind or state; scaleEnabled is set only when a flash
            // was laid out.
            if (seq >= 0) {
                this.colorFlash.setAnimation(seq, -1);
                this.colorFlash.setPosition(x, y);
                this.colorFlash.draw();
                this.colorFlash.setMode(-1);
                this.layoutSpriteFrame(this.colorFlash, seq, 0, 4, tempRect, 0);
                scaleEnabled = true;
            }

        }
    }

    public void clearTarget(boolean toggle) {
        if (this.activateActor(this.params[2], toggle)) {
            this.params[2] = -1;
        }

    }

    boolean collidesWith(Actor other) {
        int otherX = other.posX;
        int otherY = other.posY;
        boolean result;
        // An actor at (0,0) is treated as having no position and never collides.
        if (otherX == 0 && otherY == 0) {
            result = false;
        } else {
            // Shared scratch arrays in GameScene are overwritten here with the four corners of
            // rect_1.
            int[] xPoints = GameScene.cameraModes;
            int[] yPoints = GameScene.sliderLimits;
            xPoints[0] = this.rect_1[0];
            xPoints[1] = this.rect_1[0];
            xPoints[2] = this.rect_1[2];
            xPoints[3] = this.rect_1[2];
            yPoints[0] = this.rect_1[1];
            yPoints[1] = this.rect_1[3];
            yPoints[2] = this.rect_1[1];
            yPoints[3] = this.rect_1[3];
            // The view origin is set one 7680 step behind the other actor along the player's
            // facing.
            int cosWorld = MathUtil.cosOf(GameScene.player.angle) * 7680 >> 8;
            int sinWorld = MathUtil.sinOf(GameScene.player.angle) * 7680 >> 8;

            // Check whether any corner of the box lies inside the player's view cone and range
            for (int corner = 0; corner < 4; corner++) {
                int viewAngle = GameScene.player.angle;
                int dx = xPoints[corner] - (otherX - cosWorld);
                int dy = yPoints[corner] - (otherY - sinWorld);
                int cornerAngle = MathUtil.approxDistance(dx, dy);
                int minAngle = cornerAngle - LayoutConstants.viewConeAngle / 2;
                int maxAngle = cornerAngle + LayoutConstants.viewConeAngle / 2;
                // Widens the window across the 360 wrap by shifting the player angle up a full
                // turn.
                if (maxAngle > AngleConstants.angle360) {
                    viewAngle += AngleConstants.angle360;
                }

                if (viewAngle >= minAngle && viewAngle <= maxAngle) {
                    int range = GameScene.approxDistance(dx, dy) - 7680;
                    // A hit needs the range, minus one 7680 step, to be between 0 and 153600.
                    if (range >= 0 && range <= 153600) {
                        triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                        return true;
                    }
                }
            }

            // Otherwise test the two edges of the view cone against the box
            int boxWidth = this.rect_1[2] - this.rect_1[0];
            int boxHeight = this.rect_1[3] - this.rect_1[1];
            int leftAngle = GameScene.player.angle - LayoutConstants.viewConeAngle / 2;
            int rightAngle = GameScene.player.angle + LayoutConstants.viewConeAngle / 2;
            xPoints[0] = (MathUtil.cosOf(leftAngle) * 7680 >> 8) + otherX;
            yPoints[0] = (MathUtil.sinOf(leftAngle) * 7680 >> 8) + otherY;
            xPoints[1] = (MathUtil.cosOf(rightAngle) * 7680 >> 8) + otherX;
            yPoints[1] = (MathUtil.sinOf(rightAngle) * 7680 >> 8) + otherY;
            if (!GameScene.rectsOverlap(otherX, otherY, xPoints[0], yPoints[0], this.rect_1[0], this.rect_1[1], boxWidth, boxHeight)
                    && !GameScene.rectsOverlap(otherX, otherY, xPoints[1], yPoints[1], this.rect_1[0], this.rect_1[1], boxWidth, boxHeight)) {
                result = false;
            } else {
                triggerActor(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                result = true;
            }
        }

        return result;
    }

    public int compareDistance(Actor actor) {
        this.loadBoxes(2);
        actor.loadBoxes(0);
        // The top two bits of the result are flags: bit 31 for an empty attack box and bit 30 for
        // an empty target body. The low bits hold the distance, so callers mask them before
        // comparing.
        boolean flagOne = GameScene.isEmptyRect(this.attackBox);
        boolean flagTwo = GameScene.isEmptyRect(actor.rect_1);
        int result = 0;
        if (flagOne) {
            result |= Integer.MIN_VALUE;
        }

        if (flagTwo) {
            result |= 1073741824;
        }

        int left;
        int top;
        int targetLeft;
        int targetTop;
        // Box points are used only when both boxes exist; otherwise plain positions are compared.
        if (!flagOne && !flagTwo) {
            left = this.attackBox[0];
            top = this.attackBox[1];
            targetLeft = actor.getBodyCenterX();
            targetTop = actor.getBodyCenterY();
        } else {
            left = this.posX;
            top = this.posY;
            targetLeft = actor.posX;
            targetTop = actor.posY;
        }

        result |= MathUtil.approxDistance(targetLeft - left, targetTop - top);
        return result;
    }

    public void setSolid(boolean solid_flag) {
        // Spawn type is picked at random in the range 0..2 as given to randomRange.
        int number = GameScene.randomRange(0, 2);
        Actor solidActor = createSpawn(this.posX, this.posY, number);
        solidActor.state = 2;
        solidActor.layer = 100;
        solidActor.params[3] = solid_flag ? 1 : 0;
        // When solid, coordinates are converted to tile space; otherwise to world pixels.
        // The -70 offset is applied in both spaces.
        if (solid_flag) {
            solidActor.params[4] = GameScene.toScreenX(this.getBoxCenterX(0));
            solidActor.params[5] = GameScene.toScreenY(this.getBoxSize(0));
            solidActor.params[8] = GameScene.toScreenX((this.posX + GameScene.player.posX) / 2);
            // Slots 8 and 9 hold the midpoint X and the higher (smaller Y) of this actor and the
            // player, raised by 70.
            solidActor.params[9] = GameScene.toScreenY(this.posY < GameScene.player.posY ? this.posY : GameScene.player.posY) - 70;
            solidActor.params[6] = GameScene.toScreenX(GameScene.player.posX);
            solidActor.params[7] = GameScene.toScreenY(GameScene.player.posY);
        } else {
            solidActor.params[4] = MathUtil.fromFixed(this.getBoxCenterX(0));
            solidActor.params[5] = MathUtil.fromFixed(this.getBoxSize(0));
            solidActor.params[8] = MathUtil.fromFixed((this.posX + GameScene.player.posX) / 2);
            solidActor.params[9] = MathUtil.fromFixed(this.posY < GameScene.player.posY ? this.posY : GameScene.player.posY) - 70;
            solidActor.params[6] = MathUtil.fromFixed(GameScene.player.posX);
            solidActor.params[7] = MathUtil.fromFixed(GameScene.player.posY);
        }

    }

    public static int frameDelay = 4;


    public void spawnProjectile(int n, int targetX, final int targetY) {
        GameScene.playSound(42);
        final Actor projectile = GameScene.createSprite(this.posX, this.posY, 3, n);
        if (n == 36) {
            projectile.layer = 10;
        } else {
            projectile.layer = layer;
        }
        int attackBox0 = this.attackBox[0];
        int attackBox1 = this.attackBox[1];
        // Aim point halfway between the attack box origin and the target; for example, an x of
        // 1000 and a target x of 3000 give 2000.
        final int n2 = attackBox0 + targetX >> 1;
        // Uses the higher point on screen (the smaller y) of the attack origin and the target,
        // then lifts it by 12800 so the path arcs upward.
        final int n3 = (attackBox1 <= targetY) ? attackBox1 : targetY;
        // These three kinds store tile coordinates and pick a layer above or below the player by
        // vertical position; all other kinds store raw pixel positions.
        if (n == 59 || n == 43 || n == 61) {
            if (this.posY > GameScene.player.posY) {
                projectile.layer = 19;
            } else {
                projectile.layer = 21;
            }
            projectile.params[2] = 0;
            projectile.params[4] = GameScene.toScreenX(attackBox0);
            projectile.params[5] = GameScene.toScreenY(attackBox1);
            projectile.params[6] = GameScene.toScreenX(n2);
            projectile.params[7] = GameScene.toScreenY(n3 - 12800);
            projectile.params[8] = GameScene.toScreenX(targetX);
            projectile.params[9] = GameScene.toScreenY(targetY);
        } else {
            projectile.params[2] = 0;
            projectile.params[4] = attackBox0;
            projectile.params[5] = attackBox1;
            projectile.params[6] = n2;
            projectile.params[7] = n3 - 12800;
            projectile.params[8] = targetX;
            projectile.params[9] = targetY;
        }
    }

    void showPanel(final boolean b) {
        if (this.isMoveIdle()) {
            // Reallocates only when the array is missing or shorter than the seven slots written
            // below, so an existing longer array is reused.
            if (this.layout == null || (this.layout != null && this.layout.length < 7)) {
                this.layout = null;
                this.layout = new int[7];
            }
            this.layout[0] = 0;
            this.layout[1] = 1;
            this.layout[2] = 100;
            this.layout[3] = 100;
            this.layout[4] = 10;
            this.layout[5] = 160;
            this.layout[6] = 10;
            if (b && !GameScene.hasFlag11()) {
                this.spawnChild(1, 12, 0, this.posX, this.posY, 0, 0);
            }
            GameScene.startShake(5, 5, 10);
            GameScene.vibrateIfEnabled(300);
        }
    }

    boolean isSameSide(final Actor actor) {
        if (actor == null) {
            return false;
        }
        final boolean b = (this.flags2 & 0x1) != 0x0;
        // This actor is strictly right of the other one; equal x counts as left.
        final boolean b2 = this.posX - actor.posX > 0;
        // True when bit 0 of flags2 matches that side, so the flag selects which side counts as
        // the same.
        return (b && b2) || (!b && !b2);
    }

    void drawState(final Graphics graphics) {
        this.updateScreenPos();
        this.anim.getMap().setPalette(this.anchorX);
        this.anim.setPosition(this.screenX, this.screenY);
        this.anim.draw();
    }

    void faceActor(final Actor actor) {
        this.faceTarget(actor.posX, actor.posY);
    }

    boolean assignTarget(final int animation, final int n, final int n2) {
        if (animation < 0) {
            return false;
        }
        // With no target yet, a child is spawned in its place; otherwise the existing target is
        // reused and moved.
        if (this.target == null) {
            return this.spawnChild(animation, 0, 0, n, n2);
        }
        if (this.target != null) {
            this.target.setAnimation(animation, -1);
            this.target.posX = n;
            this.target.posY = n2;
            return true;
        }
        return false;
    }

    public void drawPendingIcon(final Graphics graphics) {
        // The icon is drawn once per request, because params[35] is cleared afterwards; states
        // other than 2 and 0 clear it without drawing.
        if (this.params[35] == 1) {
            this.getMap().setPalette(frameDelay);
            if (this.getState() == 2) {
                this.getMap().drawFrame(graphics, 196, this.screenX, this.screenY, this.flags2);
            } else if (this.getState() == 0) {
                this.getMap().drawFrame(graphics, 197, this.screenX, this.screenY, this.flags2);
            }
            this.params[35] = 0;
        }
    }

    void retargetPath(final Actor actor) {
        // Returns without moving the actor if this actor has no entry node or grid, the actor is
        // dead, or the actor has left its stored params[3]/params[4] position on both axes.
        if (this.entryNode == null || this.gridCells == null || actor.isKilled() || (actor.posX != actor.params[3] && actor.posY != actor.params[4])) {
            return;
        }
        boolean b = false;
        // Checks for at least one free cell first; without that check the random search below
        // would never end once every cell is marked -1.
        for (int i = 0; i < this.gridCells.length; ++i) {
            if (this.gridCells[i][0] >= 0) {
                b = true;
                break;
            }
        }
        // pick random cells until a free one is found
        while (b) {
            final int randomInt = MathUtil.randomInt(0, this.gridCells.length);
            if (this.gridCells[randomInt][0] >= 0) {
                actor.posX = this.gridCells[randomInt][0];
                actor.posY = this.gridCells[randomInt][1];
                // Marks the cell as taken so that later calls place other actors on different
                // cells.
                this.gridCells[randomInt][0] = -1;
                actor.faceTarget(GameScene.player.posX, GameScene.player.posY);
                return;
            }
        }
    }

    void setLayoutValues(final int n, final int n2, final int n3) {
        this.layout[4] = n;
        this.layout[5] = n2;
        this.layout[6] = n3;
    }

    public void drawEffect(final Graphics graphics) {
        if (this.bubbleSprite == null) {
            (this.bubbleSprite = new Sprite(GameScene.modelPool[8], this.screenX, this.screenY)).setAnimation(0, 1);
        }
        placeSpriteAt(this.bubbleSprite, this.screenX, this.screenY, this.anim.renderFlags);
        this.bubbleSprite.update(MathUtil.frameTime);
        // After the bubble animation finishes, params[4] is cleared and the sprite dropped, so the
        // next call builds a new one from frame 0.
        if (this.bubbleSprite.isFinished()) {
            this.params[4] = 0;
            this.bubbleSprite = null;
        }
    }

    void updateSpawnPoint(final Actor actor) {
        if ((actor.flags2 & 0x10) != 0x0) {
            actor.resetMotion();
            if (actor.facingLeft()) {
                // Facing left places the actor at cameraBoundsMin[2], otherwise at
                // cameraBoundsMin[0].
                actor.posX = GameScene.cameraBoundsMin[2];
            } else {
                actor.posX = GameScene.cameraBoundsMin[0];
            }
        }
    }

    public Actor createBarrier(final int n, final int n2, final int n3) {
        return createFromType(30, new short[]{30, -1, (short) MathUtil.toPixels(n), (short) MathUtil.toPixels(n2), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short) n3, 5, (short) GameScene.randomRange(0, 1), 0, 1, 48, 32, -1});
    }

    public void drawProgressBar(final Graphics graphics) {
        if (this.params[3] == 2 && GameScene.player.carrier == this && this.params[4] > 0) {
            final int n = this.screenX - 30;
            final int n2 = this.screenY + this.heightOffset + 15;
            // Fills up to 59 pixels inside the 60-wide frame; for example, params[4]=5 of
            // params[5]=10 gives 29. A params[5] of zero throws.
            final int n3 = 0x3B * this.params[4] / this.params[5];
            Graphics graphics2 = graphics;
            graphics2.setColor(0);
            final int n4 = n;
            final int n5 = n2;
            final int n6 = 60;
            final int n7 = 4;
            MathUtil.drawFrame(graphics2, n4, n5, n6, n7);
            final int n8 = n + 1;
            final int n9 = n2 + 1;
            int n10;
            // Alternates red and white each tick, so the bar flashes.
            if (MathUtil.tickCount % 2 == 0) {
                n10 = 16711680;
            } else {
                n10 = 16777215;
            }
            graphics2.setColor(n10);
            final int n11 = n8;
            final int n12 = n9;
            final int n13 = n3;
            final int n14 = 3;
            MathUtil.fillBar(graphics2, n11, n12, n13, n14);
        }
    }

    public boolean canAttack(final Actor actor) {
        if (this.state != 3) {
            return false;
        }
        if (actor == GameScene.player) {
            final boolean facingRight = GameScene.player.isFlying();
            // params[4] chooses the direction: 0 hits a player facing left, 1 a player facing
            // right, and 2 a player facing left tested against areaBox instead of bounds.
            if (this.params[4] == 0) {
                if (!facingRight) {
                    return GameScene.actorInBox(this, GameScene.player.bounds);
                }
            } else if (this.params[4] == 1) {
                if (facingRight) {
                    return GameScene.actorInBox(this, GameScene.player.bounds);
                }
            } else if (this.params[4] == 2 && !facingRight) {
                return GameScene.actorInBox(this, GameScene.player.areaBox);
            }
        } else if (actor.kind == 30 || actor.kind == 31 || actor.kind == 26 || actor.kind == 27) {
            return GameScene.actorInBox(this, actor.bounds);
        }
        return false;
    }

    public Actor createSentry(final int n, final int n2, final int n3) {
        return createFromType(31, new short[]{31, -1, (short) MathUtil.toPixels(n), (short) MathUtil.toPixels(n2), 0, 0, 20, 150, 100, -1, -1, 0, (short) n3, 0, 5, (short) GameScene.randomRange(0, 0), 1, 16, -1, 0, 0});
    }

    public void drawSelection2(final Graphics graphics) {
        if (GameScene.isMenuOpen() && GameScene.currentDialog == null) {
            if (this.isNearCarrier()) {
                final Actor carrier = GameScene.player.carrier;
                carrier.updateScreenPos();
                final int n = carrier.screenX - 20;
                final int n2 = carrier.screenY - 35;
                graphics.setColor(16777215);
                MathUtil.fillBar(graphics, n, n2, 40, 8);
                graphics.setColor(0);
                MathUtil.drawFrame(graphics, n, n2, 40, 8);
                graphics.setColor(65280);
                // Assumes params[8] runs from 0 to 60, which maps to 0 to 39 pixels inside the
                // 40-wide frame.
                MathUtil.fillBar(graphics, n + 1, n2 + 1, 0x27 * this.params[8] / 60, 7);
            }
        }
    }

    public int[] findFreeTile(final Actor actor) {
        final int[] array = new int[2];
        final int worldToCell = MathUtil.toPixels(actor.posX);
        final int worldToCell2 = MathUtil.toPixels(actor.posY);
        // Splits the cell value into a tile index and an offset within a 30-wide tile, so the same
        // offset can be kept after moving.
        int n = worldToCell / 30;
        final int n2 = worldToCell2 / 30;
        final int n3 = worldToCell % 30;
        final int n4 = worldToCell2 % 30;
        int n5;
        if (this.posX - actor.posX < 0) {
            n5 = -1;
        } else {
            n5 = 1;
        }
        // Starts three tiles past the actor, on the side away from this actor.
        int n6 = n + n5 * 3;
        if (!GameScene.isOutOfMap(n6, n2)) {
            // step back towards the actor until a non-blocking tile is reached
            while (this.isBlockingType(GameScene.getTileLevel(n6, n2))) {
                if (GameScene.isOutOfMap(n6, n2)) {
                    array[0] = this.posX;
                    array[1] = this.posY;
                    return array;
                }
                // Steps one tile back toward this actor's side for each blocking tile.
                n6 += n5 * -1;
            }
            // Rebuilds the world position from the new tile and the original in-tile offset.
            array[0] = MathUtil.cellToWorld(n3 + n6 * 30);
            array[1] = MathUtil.cellToWorld(n2 * 30 + n4);
            this.applyOffset(array);
            this.clampToCamera(array);
        } else {
            array[0] = this.posX;
            array[1] = this.posY;
        }
        return array;
    }

    void drawBuildBar(final Graphics graphics) {
        if (isActive() && !isFleeMode() && this.params[2] != 0 && GameScene.distanceBetween(this, GameScene.player) < 960) {
            final int n = this.params[2];
            final int n2 = this.params[3];
            int n3 = 2549248;
            graphics.setColor(5250847);
            MathUtil.drawFrame(graphics, 120, 309, 241, 6);
            graphics.setColor(16777215);
            MathUtil.fillBar(graphics, 121, 310, 240, 5);
            // Green above two thirds, orange from one third to two thirds, red at one third or
            // below; for example, with n2=90, 40 is orange and 30 is red.
            if (n > n2 / 3 && n <= n2 * 2 / 3) {
                n3 = 16412160;
            } else if (n <= n2 / 3) {
                n3 = 16713222;
            }
            graphics.setColor(n3);
            // Bar width scales to 240 pixels; the caller needs params[3] to be non-zero.
            MathUtil.fillBar(graphics, 121, 310, 240 * n / n2, 5);
        }
    }

    public boolean overlapsArea(final Actor actor) {
        // Refreshes both area boxes before testing them so the overlap uses current positions.
        actor.loadBoxes(1);
        this.loadBoxes(1);
        return GameScene.rectsIntersect(actor.areaBox, this.areaBox);
    }

    void setAnimation(final int n, final int animState) {
        // When leaving the -1 mode for the same animation, a reset to frame -1 comes first so the
        // animation restarts rather than continuing.
        if (this.animState == -1 && animState != -1 && n == this.getState()) {
            this.anim.setAnimation(-1, 1);
        }
        this.anim.setAnimation(n, animState);
        this.animState = animState;
    }

    /**
     * The player's throw lock: while it is above 0 the player's target search skips thrown
     * actors. GameScene counts it down once a frame.
     */
    static int globalTimer;

    /**
     * Builds an actor of the given kind from its data record and adds it to GameScene's actor
     * list, 1500 at most. Kind 0 is the player; no effect actor (kind 2) is made while 100 are
     * alive, and kind 102 only adds a path node, so it joins no list.
     */
    static Actor createFromType(int kind, short[] data) {
        Actor actor;
        if (kind == 0) {
            actor = new PlayerCharacter();
        } else if (kind == 2 && GameScene.effectCount >= 100) {
            return null;
        } else {
            actor = new Actor();
        }
        actor.load(kind, data);
        if (kind != 102 && GameScene.actorCount < 1500) {
            GameScene.actors[GameScene.actorCount++] = actor;
        }
        return actor;
    }

    /**
     * The path node with the given id, or null for a negative id. The scan stops at the first
     * empty slot.
     */
    static PathNode findEntity(int id) {
        if (id >= 0) {
            for (int i = 0; i < entities.length && entities[i] != null; i++) {
                if (entities[i].id == id) {
                    return entities[i];
                }
            }
        }
        return null;
    }

    /**
     * Back-links the path nodes: a node whose targetX names another node's id writes its own id
     * into that node's targetY.
     */
    static void linkEntityParents() {
        for (int i = 0; i < entities.length && entities[i] != null; i++) {
            if (entities[i].targetX >= 0) {
                PathNode parent = findEntity(entities[i].targetX);
                if (parent != null) {
                    parent.targetY = entities[i].id;
                }
            }
        }
    }

    /**
     * Damage a hit of the given attack type deals. Types 0 to 2 use the player's stat row, 4 and 5
     * scale it by the player's held count; type 8 is 40 or 80 at random.
     */
    static int lookupCost(int type) {
        // Drawn on every call, so each call uses up one random number.
        int multiplier = MathUtil.randomRange(0, 100) > 50 ? 2 : 1;
        switch (type) {
            case 0:
            case 1:
            case 2:
                return UiTables.levelParams[GameScene.player.getStatRow() * 6 + 2];
            case 4:
            case 5:
                return UiTables.levelParams[GameScene.player.getStatRow() * 6 + 2] * GameScene.player.attackScale;
            case 7:
            case 21:
            case 27:
            case 30:
                return 10;
            case 8:
                return multiplier * 40;
            case 9:
            case 20:
                return 15;
            case 11:
            case 28:
            case 34:
                return 20;
            case 12:
            case 17:
            case 18:
            case 32:
                return 50;
            case 14:
            case 33:
                return 5;
            case 16:
            case 26:
                return 30;
            case 22:
            case 23:
            case 29:
                return 25;
            case 25:
                return 35;
            default:
                return 0;
        }
    }

    /**
     * Whether the 30-pixel tile under the fixed-point point (x, y) can be walked by the path
     * search: only the listed tile types can.
     */
    boolean canPassAt(int x, int y) {
        return isWalkableType(GameScene.getTileLevel((x >> 8) / 30, (y >> 8) / 30));
    }

    /** The tile types a walker stands on. */
    static boolean isWalkableType(int type) {
        return type == 1 || type == 18 || type == 4 || type == 5 || type == 6 || type == 7 || type == 11 || type == 9
                || type == 10 || type == 8 || type == 16 || type == 17 || type == 19;
    }

    /** Puts each kind-20 actor of the chain that starts at id, linked by params[9], into state 3. */
    public static void refreshChain(int id) {
        for (Actor actor = GameScene.findActor(id); actor != null && actor.kind == 20; actor = GameScene.findActor(actor.params[9])) {
            actor.changeState(3);
        }
    }

    /**
     * Draw order: true when first is drawn after second (higher layer, then lower on screen, then
     * further right). Equal actors give false, which keeps the sort stable.
     */
    static boolean isHigherPriority(Actor first, Actor second) {
        return first.layer > second.layer || (first.layer == second.layer && first.posY > second.posY)
                || (first.layer == second.layer && first.posY == second.posY && first.posX > second.posX);
    }

    /**
     * Sorts the queued draw indices (into GameScene.bulletPool) by isHigherPriority before
     * drawRange draws them; a pass with no swap ends the sort.
     */
    static void prepareDraw() {
        for (int i = 0; i < activeCount - 1; i++) {
            boolean sorted = true;
            for (int j = 0; j < activeCount - 1 - i; j++) {
                short first = activeIndices[j];
                short second = activeIndices[j + 1];
                if (isHigherPriority(GameScene.bulletPool[first], GameScene.bulletPool[second])) {
                    activeIndices[j] = second;
                    activeIndices[j + 1] = first;
                    sorted = false;
                }
            }
            if (sorted) {
                break;
            }
        }
    }

    /**
     * Spawns the marker actor (kind 9) that assignTarget shows in place of a missing target: the
     * given animation variant at pixel (x, y), heading for (destX, destY). True when it was made.
     */
    boolean spawnChild(int variant, int destX, int destY, int x, int y) {
        Actor actor = createFromType(9, new short[]{9, -1, (short) x, (short) y, (short) variant, 0, 100, 50, 50, 0,
                (short) destX, (short) destY, 0, 0, 0});
        if (actor != null) {
            this.target = actor;
            this.target.params[7] = 3;
            return true;
        }
        return false;
    }

    /** Bit 0x1000 of params[2] holds the actor still: no animation step and no behaviour. */
    boolean isFrozen() {
        return (params[2] & 0x1000) != 0;
    }

    /** Queues the index of an actor (in GameScene.bulletPool) for this frame's drawRange. */
    static void freeSlot(int index) {
        activeIndices[activeCount++] = (short) index;
    }

    /** Empties the draw queue: before the lists are rebuilt and once the frame's actors are drawn. */
    static void resetFreeSlots() {
        activeCount = 0;
    }

    /** Deep copy of a sheet's palettes, kept by resetMap for refreshSheet. */
    static int[][] frameTable;

    /** Keeps a copy of every palette of the sheet, replacing the previous copy. */
    static void resetMap(SpriteSheet sheet) {
        int count = sheet.paletteCount;
        Actor.frameTable = new int[sheet.paletteCount][];
        for (int i = 0; i < count; ++i) {
            int[] copy = new int[sheet.palettes[i].length];
            Actor.frameTable[i] = copy;
            System.arraycopy(sheet.palettes[i], 0, copy, 0, copy.length);
        }
    }

    /** Puts the palettes resetMap kept back into the sheet, each as a fresh copy. */
    static void refreshSheet(SpriteSheet sheet) {
        int count = sheet.paletteCount;
        for (int i = 0; i < count; ++i) {
            int[] copy = new int[Actor.frameTable[i].length];
            sheet.palettes[i] = copy;
            System.arraycopy(Actor.frameTable[i], 0, copy, 0, copy.length);
        }
    }

    /** States 12 to 15 take no flinch. */
    boolean canFlinch() {
        return state != 12 && state != 13 && state != 14 && state != 15;
    }

    /** Tile type 18. */
    static boolean isType18(int type) {
        return type == 18;
    }

    /** Free to act: no effect script running, no dialog owning it and none of the busy states. */
    boolean isEngaged() {
        if (updateEffect()) {
            return false;
        }
        if (isBusy()) {
            return false;
        }
        return state != 16 && state != 0 && state != 17 && state != 19 && state != 21 && state != 22 && state != 26 && state != 27
                && state != 2 && state != 3 && state != 4 && state != 5 && state != 28 && state != 29 && state != 18;
    }

    /** A kind-4 actor of the given type at (x, y), pixel position narrowed to short. */
    Actor spawnMinion(int x, int y, int type, int extra) {
        short spawnX = (short) MathUtil.toPixels(x);
        short spawnY = (short) MathUtil.toPixels(y);
        return createFromType(4, new short[] { 4, -1, spawnX, spawnY, (short) type, (short) extra, 0, 20, -1 });
    }

    /**
     * An item's reward: codes 0 to 2 score 10, 50 or 100 and count a pickup,
     * 3 to 6 and 10 give back 20 to 100 percent of the player's health, 7, 13, 15 and 16 fill a slot,
     * 9 changes the form. The player's health never ends above its maximum.
     */
    public static void applyItem(int reward) {
        switch (reward) {
            case 0:
                GameScene.score += 10;
                GameScene.cameraBounds[2]++;
                GameScene.playSound(40);
                break;
            case 1:
                GameScene.score += 50;
                GameScene.cameraBounds[2]++;
                GameScene.playSound(40);
                break;
            case 2:
                GameScene.score += 100;
                GameScene.cameraBounds[2]++;
                GameScene.playSound(40);
                break;
            case 3:
                GameScene.player.params[2] += GameScene.player.params[1] * 20 / 100;
                GameScene.playSound(39);
                break;
            case 4:
                GameScene.player.params[2] += GameScene.player.params[1] * 30 / 100;
                GameScene.playSound(39);
                break;
            case 5:
                GameScene.player.params[2] += GameScene.player.params[1] * 40 / 100;
                GameScene.playSound(39);
                break;
            case 6:
                GameScene.player.params[2] += GameScene.player.params[1] * 80 / 100;
                GameScene.playSound(39);
                break;
            case 7:
                GameScene.player.setSlot(2);
                break;
            case 9:
                GameScene.player.setForm(1);
                GameScene.playSound(41);
                break;
            case 10:
                GameScene.player.params[2] += GameScene.player.params[1] * 100 / 100;
                GameScene.playSound(39);
                break;
            case 13:
                GameScene.player.setSlot(3);
                break;
            case 14:
                GameScene.playSound(41);
                break;
            case 15:
                GameScene.player.setSlot(5);
                break;
            case 16:
                GameScene.player.setSlot(4);
                break;
            default:
                break;
        }
        if (GameScene.player.params[2] > GameScene.player.params[1]) {
            GameScene.player.params[2] = GameScene.player.params[1];
        }
    }

    /** Appends a node at (x, y) to the end of the list that starts at head. */
    private void appendNode(PathNode head, int x, int y) {
        PathNode node = new PathNode(x, y);
        while (head.next != null) {
            head = head.next;
        }
        head.next = node;
    }

    /** The jump's end point and its two control points from the screen position. */
    private void applyRange(int x, int y) {
        params[6] = x;
        params[7] = y;
        params[8] = (params[6] + screenX) * 1 / 4;
        params[9] = (params[7] + screenY) * 3 / 4;
    }

    /** The overlap of two boxes on screen as x, y, width, height; true when it is not empty. */
    boolean overlapsRect(int[] out, int[] a, int[] b) {
        out[0] = GameScene.toScreenX(MathUtil.max(a[0], b[0]));
        out[1] = GameScene.toScreenY(MathUtil.max(a[1], b[1]));
        out[2] = GameScene.toScreenX(MathUtil.min(a[2], b[2])) - out[0];
        out[3] = GameScene.toScreenY(MathUtil.min(a[3], b[3])) - out[1];
        return out[2] > 0 && out[3] > 0;
    }

    /** Draws this actor clipped to the screen rectangle. */
    void drawClipped(int[] rect) {
        MathUtil.setClip(MathUtil.graphics, rect[0], rect[1], rect[2], rect[3]);
        updateScreenPos();
        this.anim.getMap().setPalette(this.anchorX);
        this.anim.setPosition(this.screenX, this.screenY);
        this.anim.draw();
        MathUtil.setClip(MathUtil.graphics, 0, 0, 480, 320);
    }

    /** One box of the current frame of anim. */
    private void fillBounds(int animation, int frame, int mode, int[] box, int flip) {
        layoutSpriteFrame(anim, animation, frame, mode, box, flip);
    }

    /**
     * A frame box of the sprite in world fixed point: mode 4 is the frame's
     * bounds, other modes the frame's collision rectangle; then the frame offset, the scale or the
     * position, and the height offset (not in mode 1, and only while alive).
     */
    private void layoutSpriteFrame(Sprite source, int frame, int module, int mode, int[] box, int flip) {
        if (mode == 4) {
            source.getMap().computeBounds(box, frame, module, 0, 0, flip & 0x7);
            box[2] -= box[0];
            box[3] -= box[1];
        } else {
            source.getMap().drawSpriteFrame(frame, module, mode, box, flip & 0x7);
        }
        box[0] += this.offsetX >> 8;
        box[1] += this.offsetY >> 8;
        int scale = getRadius();
        if (scale > 0 && scale != 100) {
            scaleBounds(scale, mode, box);
        } else {
            box[0] += this.posX >> 8;
            box[1] += this.posY >> 8;
            box[2] += box[0];
            box[3] += box[1];
        }
        box[0] <<= 8;
        box[1] <<= 8;
        box[2] <<= 8;
        box[3] <<= 8;
        if (this.heightOffset != 0 && mode != 1 && this.isAlive()) {
            box[1] += this.heightOffset << 8;
            box[3] += this.heightOffset << 8;
        }
    }

    /** Scales a box by percent around the position; mode 2 keeps its width and height. */
    private void scaleBounds(int percent, int mode, int[] box) {
        box[0] = box[0] * percent / 100 + (posX >> 8);
        box[1] = box[1] * percent / 100 + (posY >> 8);
        if (mode != 2) {
            box[2] = box[2] * percent / 100 + box[0];
            box[3] = box[3] * percent / 100 + box[1];
        }
    }

    /** Loads the current frame's rectangle table into rectBuffer when the sheet has one. */
    void loadRects() {
        if (getMap().hasSequence(this.anim.getCurrentFrame(), -1)) {
            rectBuffer = getMap().getSequence(this.anim.getCurrentFrame());
        }
    }

    /** Open to hits: no effect script, no dialog owning it, not variant 5 and none of the busy states. */
    boolean wasHit() {
        return updateEffect() ? false
                : isBusy() ? false
                : isAttachFive() ? false
                : state != 20 && state != 0 && state != 21 && state != 10 && state != 22 && state != 23 && state != 24 && state != 25 && state != 2
                && state != 3 && state != 4 && state != 5 && state != 26 && state != 11 && state != 12 && state != 13;
    }

    /** The idle's special move: variants 2 and 3, not mode 2, wounded to 90 percent or less, a 30 percent roll. */
    boolean canUseSpecial() {
        return (anchorX == 2 || anchorX == 3) && params[10] != 2 && params[26] > 0
                && params[1] <= params[2] * 9 / 10 && GameScene.randomRange(0, 100) < 30;
    }

    /** Clears the merged shadow box once per frame while it is in use. */
    static void resetStatDeltas() {
        if (copyFlag) {
            iconParams[0] = (iconParams[1] = iconParams[2] = iconParams[3] = 0);
            copyFlag = false;
        }
    }

    /** A hit cannot interrupt states 9, 10, 11, 18 or 27. */
    boolean isInteractable() {
        return (this.state == 9 || this.state == 10 || this.state == 11 || this.state == 27 || this.state == 18) ? false : true;
    }

    /** Draws a sprite at this actor's screen position, lowered by the height offset, with the given flags. */
    void applySprite(Sprite sprite, int flags) {
        if (sprite != null) {
            sprite.renderFlags = flags;
            sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
            sprite.draw();
        }
    }

    /**
     * A projectile is drawn only inside the camera box and once it has left its start point; with
     * debug drawing on, its flight segment params[8..11] is outlined in red.
     */
    private void applyFrame(Graphics g, int type) {
        if (GameScene.containsBox(this.posX, this.posY, GameScene.cameraBoundsMin) && (this.params[5] != this.posX || this.params[6] != this.posY)) {
            this.drawPart(g, this.posX, this.posY, type);
            if (GameScene.debugDraw) {
                int left = GameScene.toScreenX(this.params[8]);
                int top = GameScene.toScreenY(this.params[9]);
                int right = GameScene.toScreenX(this.params[10]);
                int bottom = GameScene.toScreenY(this.params[11]);
                g.setColor(16711680);
                MathUtil.drawRect(g, left, top, right, bottom);
            }
        }
    }

    /**
     * The listed types draw the effect sprite, mirrored while the angle in params[14] points left;
     * the others draw a fading trail of params[18] segments behind the head, frame 3.
     */
    private void drawPart(Graphics g, int x, int y, int type) {
        if (this.effectSprite != null) {
            SpriteSheet frames = this.effectSprite.getMap();
            if (type != 0 && type != 1 && type != 34 && type != 2 && type != 3 && type != 8 && type != 9 && type != -1) {
                int stepX = MathUtil.cos(this.params[14]) * -2;
                int stepY = MathUtil.sin(this.params[14]) * -2;
                if (this.params[14] > AngleConstants.angle225 && this.params[14] < AngleConstants.angle315) {
                    this.params[18] -= 2;
                }
                if (this.params[18] < 2) {
                    this.params[18] = 2;
                }
                int trailX = x;
                int trailY = y;
                for (int i = 0; i < this.params[18]; ++i) {
                    frames.setPaletteAlpha(0, (this.params[18] - i) * 128 / this.params[18]);
                    trailX += stepX;
                    trailY += stepY;
                    frames.drawFrame(g, 2, 0, GameScene.toScreenX(trailX), GameScene.toScreenY(trailY), 0);
                }
                frames.setPaletteAlpha(0, 255);
                frames.drawFrame(g, 3, 0, GameScene.toScreenX(x), GameScene.toScreenY(y), 0);
            } else {
                if (this.params[14] > AngleConstants.angle90 && this.params[14] < AngleConstants.angle270) {
                    this.effectSprite.renderFlags |= 1;
                } else {
                    this.effectSprite.renderFlags &= ~1;
                }
                this.effectSprite.setPosition(this.screenX, this.screenY);
                this.effectSprite.draw();
            }
        }
    }

    /**
     * Kind 106, a camera limit: while its box meets the camera box it
     * is the key sprite, and type 0 moves the player's left limit, type 1 the right one, to its x,
     * clamped to the map; when it leaves, the limits go back to the whole map.
     */
    private void updateTargetLink() {
        if (GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin)) {
            GameScene.keySprite = this;
            if (this.params[0] == 0 && GameScene.player.posX >= this.posX) {
                PlayerCharacter.cameraLimits[0] = this.posX >> 8;
                PlayerCharacter.cameraLimits[0] = GameScene.clamp(PlayerCharacter.cameraLimits[0], GameScene.mapInfo[7], GameScene.mapInfo[8]);
            } else if (this.params[0] == 1 && GameScene.player.posX <= this.posX) {
                PlayerCharacter.cameraLimits[2] = this.posX >> 8;
                PlayerCharacter.cameraLimits[2] = GameScene.clamp(PlayerCharacter.cameraLimits[2], GameScene.mapInfo[7], GameScene.mapInfo[2]);
            }
        } else if (GameScene.keySprite == this) {
            GameScene.keySprite = null;
            PlayerCharacter.cameraLimits[0] = 0;
            PlayerCharacter.cameraLimits[1] = 0;
            PlayerCharacter.cameraLimits[2] = GameScene.mapInfo[2];
            PlayerCharacter.cameraLimits[3] = GameScene.mapInfo[3];
        }
    }

    /** params[3] 1 and 3 need the player facing left, 0 and 2 facing right. */
    private boolean facesDoor() {
        return ((this.params[3] == 1 || this.params[3] == 3) && GameScene.player.facingLeft())
                || ((this.params[3] == 0 || this.params[3] == 2) && !GameScene.player.facingLeft());
    }

    /**
     * Kind 107, a door: types 0 and 3 react to a player in state 1 or
     * 2 standing in the box and facing it; type 0 sends the player through to the node params[4]
     * (state 31), centred on the door for the vertical ones.
     */
    private void tryTrigger() {
        switch (this.params[0]) {
            case 3:
            case 0:
                if (GameScene.player.state == 2 || GameScene.player.state == 1) {
                    if (GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.hitBox) && facesDoor()) {
                        GameScene.playSound(27);
                        if (this.params[0] == 0) {
                            GameScene.player.doorTarget = findEntity(this.params[4]);
                            GameScene.player.setState(31);
                            if (this.params[3] == 2 || this.params[3] == 3) {
                                GameScene.player.posX = this.hitBox[0] + this.hitBox[2] >> 1;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kind 23, a hold zone: it takes the player in (state 35, camera mode 3,
     * standing still) while the player stands in its bounds and holds it at its middle height; it
     * lets go once the player is outside. The zone then moves by its own velocity.
     */
    private void updateLinkedState() {
        loadBoxes(0);
        if (GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.bounds) && GameScene.player.carrier == null) {
            GameScene.player.carrier = this;
            GameScene.player.setState(35);
            GameScene.setMode(3);
            GameScene.player.velX = 0;
            GameScene.player.velY = 0;
        } else if (!GameScene.containsBox(GameScene.player.posX, GameScene.player.posY, this.bounds) && GameScene.player.carrier == this) {
            GameScene.player.carrier = null;
        }
        if (GameScene.player.carrier != null && GameScene.player.carrier == this) {
            GameScene.player.posY = this.bounds[1] + this.bounds[3] >> 1;
        }
        if (this.velX != 0 && this.velY != 0) {
            this.params[4] = 1;
            this.params[5] = 1;
        }
        resetWalk();
    }

    /**
     * Kind 19, the scripted effects chosen by params[0]: type 12 plays its
     * two animations and ends when it leaves the camera box; type 24 pulses the background fade and
     * hurts the player on contact; type 34 steps by its animation: warning, hit, the sweeps across
     * the 480-pixel screen, and the closing animations that end in event 15.
     */
    private void updateState2() {
        switch (this.params[0]) {
            case 12:
                switch (this.state) {
                    case 0:
                        if (this.anim.isFinished()) {
                            this.state = 1;
                            setAnimation(1, 1);
                        }
                        break;
                    case 1:
                        if (GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin) && !this.anim.isFinished()) {
                            break;
                        }
                        kill();
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (this.state) {
                    case 0:
                        setFlag(48);
                        setAnimation(0, 1);
                        break;
                    case 1:
                        if (this.anim.isFinished()) {
                            this.state = 2;
                            showPanel(true);
                            setAnimation(1, 1);
                            this.params[5] = 51;
                        }
                        break;
                    case 2:
                        if (MathUtil.frameCounter % 16 == 0) {
                            GameScene.playSound(11);
                        }
                        linkToParent();
                        GameScene.startShake(2, 4, 2);
                        GameScene.cameraY += this.params[5];
                        if (GameScene.cameraY >= 255) {
                            this.params[5] = -this.params[5];
                        } else if (GameScene.cameraY <= 0) {
                            GameScene.cameraY = 0;
                        }
                        if (this.anim.isFinished()) {
                            this.state = 3;
                        }
                        loadBoxes(0);
                        GameScene.player.loadBoxes(0);
                        if (GameScene.isEmptyRect(this.bounds) || !GameScene.rectsIntersect(this.bounds, GameScene.player.bounds)) {
                            break;
                        }
                        triggerActor(GameScene.player, lookupCost(29), 0, 0, 0, 29);
                        break;
                    case 3:
                        this.state = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                GameScene.player.loadBoxes(1);
                loadBoxes(1);
                switch (getState()) {
                    case 4:
                        if (GameScene.rectsIntersect(GameScene.player.areaBox, this.areaBox)) {
                            setAnimation(54, 1);
                        } else {
                            for (int i = 0; i < GameScene.effectCount; i++) {
                                Actor other = GameScene.bulletPool[i];
                                if (this.groupId == other.groupId || (other.kind != 30 && other.kind != 31 && other.kind != 27)) {
                                    continue;
                                }
                                other.loadBoxes(1);
                                if (!GameScene.rectsIntersect(this.areaBox, other.areaBox)) {
                                    continue;
                                }
                                setAnimation(54, 1);
                            }
                        }
                        break;
                    case 5:
                        if (GameScene.rectsIntersect(this.areaBox, GameScene.player.areaBox)) {
                            triggerActor(GameScene.player, 27, 1, 0, 0, 31);
                            GameScene.player.setCounter(16);
                        } else {
                            for (int i = 0; i < GameScene.effectCount; i++) {
                                Actor other = GameScene.bulletPool[i];
                                if (this.groupId == other.groupId || (other.kind != 30 && other.kind != 31 && other.kind != 27)) {
                                    continue;
                                }
                                other.loadBoxes(1);
                                if (!GameScene.rectsIntersect(this.areaBox, other.areaBox)) {
                                    continue;
                                }
                                other.triggerActor(other, 27, 5, 0, 0, 31);
                            }
                        }
                        break;
                    case 53:
                        if (this.anim.isFinished()) {
                            setAnimation(4, -1);
                        }
                        break;
                    case 54:
                        if (this.anim.isFinished()) {
                            setAnimation(5, -1);
                        }
                        break;
                    case 59:
                        this.screenX = 0;
                        setAnimation(60, -1);
                        posFromScreen();
                        break;
                    case 60:
                        this.screenX += 10;
                        posFromScreen();
                        if (touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                            setSolid(true);
                        }
                        if (this.screenX < 560) {
                            break;
                        }
                        kill();
                        break;
                    case 61:
                        this.screenX = 480;
                        setAnimation(62, -1);
                        posFromScreen();
                        break;
                    case 62:
                        this.screenX -= 10;
                        posFromScreen();
                        if (touchesLoose(4) && (hasNearbyFlag() || consumeFlag4000())) {
                            setSolid(true);
                        }
                        if (this.screenX > -80) {
                            break;
                        }
                        kill();
                        break;
                    case 109:
                    case 110:
                    case 111:
                        if (!this.anim.isFinished()) {
                            break;
                        }
                        if (getState() == 111) {
                            GameScene.setEvent(this.posX, this.posY, -1, true, true, false, 15);
                            kill();
                        } else {
                            setAnimation(getState() + 1, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
