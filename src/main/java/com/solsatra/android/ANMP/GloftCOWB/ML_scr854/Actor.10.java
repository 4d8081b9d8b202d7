/*
 * Runs the per-frame behaviour of one game object, driven by an integer state and a scratch params
 * array whose slots hold counters, timers, frame stamps and a mode value in slot 9. updateAi runs
 * a chase, charge and attack state machine against Game.player, and updateByState runs a separate
 * machine for an object the player can link to and ride. The smaller handlers cover pickups, timed
 * hazards and sprites that travel with the object. Slot meanings differ between handlers:
 * params[6] is a script id in updateAi but an input mode in checkPickup. The counter methods index
 * params up to slot 23, so params needs at least 24 entries.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {

	/**
	 * Static, so every instance shares it; within this class it is only ever reset to 0, when
	 * checkPickup starts a cutscene.
	 */
	static int effectTimer = 0;
	int state;
	Sprite2 bubble;
	ScriptTask effect2;
	Actor partner;
	Actor anchor;
	Actor anchor2;
	Actor target;
	int kind;
	int posX;
	int posY;
	int velX;
	int velY;
	int accel;
	int pixelX;
	int pixelY;
	int swayOffset;
	int[] params;
	int layer;
	Sprite2 sprite2;
	Sprite2 effectSprite;
	/**
	 * The four-entry rects are indexed 0 to 3, and applyAnchorOffset clamps x between entries 0
	 * and 2 and y between entries 1 and 3.
	 */
	int[] hitBox = new int[4];
	int[] hitBox2 = new int[4];
	int[] bounds = new int[4];
	int[] aimPoint = new int[4];

	/**
	 * Pays 1000 only when the player is in state 29, is carried by this object and holds a nonzero
	 * count of item 0; any failed check returns 0. updateAi state 19 tests only for a positive
	 * result.
	 */
	public int claimReward() {
		if (Game.player.state != 29 || Game.player.carrier != this || Game.player.countItem(0) == 0) {
			return 0;
		}
		Game.queueDelayedAction(4, 4, 5);
		return 1000;
	}

	/**
	 * Bounds are refreshed with updateBounds(0) before the test so they match the current
	 * position. An empty player aimPoint is rejected before the overlap check, so an empty rect
	 * never counts as a hit.
	 */
	public boolean tryCapture() {
		if (Game.player.state != 30 || Game.player.carrier != this) {
			return false;
		}
		updateBounds(0);
		if (!Game.isEmptyRect(Game.player.aimPoint) && Game.rectsOverlap(bounds, Game.player.aimPoint)) {
			playEffectForState(1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only kind 30 in state 31 or 29, and kind 31 in state 23, place the bubble. Every other kind
	 * returns without drawing it, as does a null bubble.
	 */
	public void applyMover() {
		if (bubble != null) {
			switch (kind) {
			case 30:
				if (state != 31 && state != 29) {
					return;
				}
				break;
			case 31:
				if (state != 23) {
					return;
				}
				break;
			default:
				return;
			}
			attachSpriteAt(bubble, pixelX, Game.toTileY(hitBox[1]), 0);
		}
	}

	/**
	 * Writes into the caller's array in place, and only when the anchor has kind 38. For example,
	 * if clampInt keeps a value between the second and third arguments, offset[0]=50 with
	 * hitBox2[0]=10 and hitBox2[2]=40 becomes 40.
	 */
	public void applyAnchorOffset(int[] offset) {
		if (anchor != null && anchor.kind == 38) {
			offset[0] = Game.clampInt(offset[0], anchor.hitBox2[0], anchor.hitBox2[2]);
			offset[1] = Game.clampInt(offset[1], anchor.hitBox2[1], anchor.hitBox2[3]);
		}
	}

	public boolean hasSpecialA() {
		return params[9] == 2;
	}

	/**
	 * Mode 4 satisfies both this check and isModeFour, so mode-4 actors take the hasSpecialB
	 * branches as well.
	 */
	public boolean hasSpecialB() {
		return params[9] == 3 || params[9] == 4;
	}

	public boolean isModeFive() {
		return params[9] == 5;
	}

	public boolean isModeFour() {
		return params[9] == 4;
	}

	/**
	 * A new random roll is drawn on every call, so repeated calls can disagree. For example,
	 * distance 300, vertical gap 20 and roll 30 give true, while the same spacing with roll 70
	 * gives false.
	 */
	public boolean canAmbush() {
		if (!isModeFour()) {
			return false;
		}
		int chance = MathUtil.randomInt(0, 100);
		int distance = Game.distanceBetween(this, target);
		int deltaY = MathUtil.absInt(target.pixelY - pixelY);
		return distance >= 240 && deltaY <= 40 && chance < 50;
	}

	/**
	 * updateMove and isWarpReady are run on every call, before the state list is checked. updateAi
	 * calls both itself first, so they run again here within the same frame.
	 */
	public boolean isFreeToAct() {
		if (updateMove()) {
			return false;
		}
		if (isWarpReady()) {
			return false;
		}
		return state != 16 && state != 0 && state != 17 && state != 19 && state != 21 && state != 22 && state != 26 && state != 27
				&& state != 2 && state != 3 && state != 4 && state != 5 && state != 28 && state != 29 && state != 18;
	}

	public boolean isNotInCombat() {
		return state != 12 && state != 13 && state != 14 && state != 15;
	}

	public boolean isCarryState() {
		return state == 2 || state == 3 || state == 4 || state == 5;
	}

	/**
	 * Counts calls that arrive within 8 frames of the previous one and stamps the frame in
	 * params[16]. Calls at frames 100, 105, 110, 115 and 120 leave params[15] at 4, which isStuck
	 * accepts. A sixth quick call makes it 5, and isStuck is false again.
	 */
	public void updateStuckCounter() {
		if (MathUtil.frameCount - params[16] <= 8) {
			params[15]++;
		} else {
			params[15] = 0;
		}
		params[16] = MathUtil.frameCount;
	}

	public void resetStuckCounter() {
		params[15] = 0;
	}

	public boolean isStuck() {
		return params[15] == 4;
	}

	/**
	 * updateBounds(2) fills aimPoint for the current frame. An empty aimPoint means no attack
	 * frame is active, so nothing happens.
	 */
	public void shootAtTarget() {
		updateBounds(2);
		if (Game.isEmptyRect(aimPoint)) {
			return;
		}
		if (state == 11) {
			if (Game.rectsOverlap(aimPoint, target.bounds)) {
				interact(target, getPrice(20), 12, 0, 0, 20);
			}
		} else if (state == 13) {
			if (Game.rectsOverlap(aimPoint, target.bounds)) {
				interact(target, getPrice(20), 13, 0, 0, 20);
			}
		} else if (state == 10) {
			// In state 10 a projectile is spawned instead of a direct hit. Mode 0 spawns kind 22
			// and mode 1 spawns kind 23, both using the facing angle unless params[10] is 1. Any
			// other mode spawns kind 24, which always takes its angle from getTargetDist.
			int angle = isFlipped() ? Angles.flippedAngle : Angles.normalAngle;
			if (params[10] == 1) {
				angle = getTargetDist();
			}
			Game.setDebugEnabled(true);
			int effectKind;
			if (params[9] == 0) {
				effectKind = 22;
			} else if (params[9] == 1) {
				effectKind = 23;
			} else {
				angle = getTargetDist();
				effectKind = 24;
			}
			Game.spawnEffect(effectKind, angle, aimPoint[0], aimPoint[1], layer, posX, posY, false, 0);
		}
	}

	public int getSearchRadius() {
		// Every branch yields 1024, so state has no effect on the radius. Only modes 2, 3 and 4
		// widen it, to 1280.
		int radius = state == 6 ? 1024 : state == 7 ? 1024 : 1024;
		return hasSpecialA() || hasSpecialB() ? 1280 : radius;
	}

	public boolean canMoveFree() {
		return !hasSpecialA() && !hasSpecialB() && !isModeFive() && isFreeToAct();
	}

	public void updateAi() {
		if (isPaused() || updateMove() || isWarpReady()) {
			return;
		}
		if (params[18] == 0 && state != 0) {
			// wait until the actor has entered the area before activating
			if (containsTile(4)) {
				params[18] = 1;
			}
			return;
		}
		// The target is reset to the player every frame, so every target read below refers to
		// Game.player.
		target = Game.player;
		if (isFreeToAct()) {
			if (!hasSpecialA()) {
				updateCatch();
				shootAtPlayer();
			}
			// tryInteract result 1 sends the actor to state 16 only when params[1] is already at
			// or below zero. Result 2 always sends it to state 2.
			int result = tryInteract();
			if (result == 1 && params[1] <= 0) {
				transitionExtended(16);
			} else if (result == 2) {
				transitionExtended(2);
			}
		}
		// Any state other than 16, 20 or 5 is forced into 16 once params[1] drops to zero or
		// below.
		if (state != 16 && state != 20 && state != 5 && params[1] <= 0) {
			transitionExtended(16);
		}
		switch (state) {
		case 0:
			if (params[6] > 0) {
				effect2 = new ScriptTask();
				effect2.loadScript(ScriptTask.indexOfId(params[6]));
				effect2.activate();
			}
			// Setting params[13] equal to params[14] lets the state 1 cooldown pass on its first
			// frame.
			params[13] = params[14];
			if (hasSpecialA()) {
				startFling();
				transitionExtended(23);
			} else if (isModeFive()) {
				transitionExtended(28);
			} else {
				transitionExtended(1);
			}
			break;
		case 1:
			params[13]++;
			if (params[13] >= params[14]) {
				if (params[10] == 0) {
					transitionExtended(7);
				} else if (Game.distanceBetween(this, target) <= 320 && params[9] == 0) {
					transitionExtended(10);
				}
			}
			break;
		case 2:
			// Lowers params[3] by 5 per frame down to a floor of 40, then moves to state 3.
			// Starting from 100, this takes 12 frames.
			if (params[3] > 40) {
				params[3] -= 5;
				if (params[3] < 40) {
					params[3] = 40;
				}
			} else {
				transitionExtended(3);
			}
			break;
		case 3:
			if (setTargetPos(129, posX, hitBox[1])) {
				updateChildFlags();
			}
			if (tryCapture()) {
				transitionExtended(5);
				clearLinkedFlags();
				break;
			}
			// params[19] limits the time spent in state 3 to 150 frames, after which the actor
			// moves to state 4.
			params[19]++;
			if (params[19] >= 150) {
				transitionExtended(4);
				clearLinkedFlags();
				break;
			}
			// A new random diagonal velocity of ±256 on each axis is picked every 16 frames. When
			// moveAndRevert returns false, params[20] is set to 16 so that the next frame picks a
			// new direction at once.
			params[20]++;
			if (params[20] >= 16) {
				params[20] = 0;
				velX = (Game.rollChance() ? 1 : -1) * 256;
				velY = (Game.rollChance() ? 1 : -1) * 256;
				setFacing(velX < 0);
			} else if (!moveAndRevert()) {
				params[20] = 16;
			}
			break;
		case 4:
			if (params[3] < 100) {
				params[3] += 5;
				if (params[3] > 100) {
					params[3] = 100;
				}
			} else {
				params[13] = params[14];
				params[3] = 100;
				transitionExtended(1);
			}
			break;
		case 5:
		case 16:
			// params[17] is set to -1 after triggerLinked succeeds, so the linked trigger fires
			// once.
			if (triggerLinked(params[17], true)) {
				params[17] = -1;
			}
			if (sprite2.isFinished()) {
				// Once the animation ends, the actor drops one layer below the target if they
				// share a layer. Without a partner, it is removed 16 frames later, counted in
				// params[21].
				if (layer == target.layer) {
					layer = target.layer - 1;
				}
				if (partner == null) {
					params[21]++;
					if (params[21] >= 16) {
						markDead();
					}
				}
			}
			break;
		case 6:
			moveTo(target.posX, target.posY);
			if (!Game.rectContains(hitBox, Game.blockMask)) {
				int targetX = target.posX;
				int targetY = target.posY;
				// The approach point is offset 120 sideways, subtracted when the target is right
				// of pixel 427 and added otherwise.
				if (target.pixelX > 427) {
					targetX -= MathUtil.trigOffset(120);
				} else {
					targetX += MathUtil.trigOffset(120);
				}
				hitTest(targetX, targetY, getSearchRadius());
				clampToAnchor();
			} else {
				clearPath();
				transitionExtended(7);
			}
			break;
		case 7:
			moveTo(target.posX, target.posY);
			if (!Game.rectContains(hitBox, Game.blockMask)) {
				transitionExtended(6);
			} else if (hasSpecialB()) {
				int[] path = findPathTo(target);
				if (hitTest(path[0], path[1], getSearchRadius())) {
					transitionExtended(11);
				} else if (canAmbush()) {
					transitionExtended(12);
				}
				clampToAnchor();
			} else if (target.state != 45) {
				int distance = Game.distanceBetween(this, target);
				int deltaY = MathUtil.absInt(target.pixelY - pixelY);
				if (distance <= 120) {
					int[] path = findPathTo(target);
					if (hitTest(path[0], path[1], getSearchRadius())) {
						transitionExtended(8);
					}
				} else if (distance <= 320 && deltaY <= 240) {
					transitionExtended(8);
				} else {
					hitTest(target.posX, target.posY, getSearchRadius());
				}
			}
			break;
		case 8:
			if (hasSpecialA()) {
				applyVelocity();
			} else {
				moveTo(target.posX, target.posY);
			}
			if (sprite2.isFinished()) {
				transitionExtended(9);
				// params[11] restarts here and counts frames in state 9 until it reaches
				// params[12].
				params[11] = 0;
			}
			break;
		case 9:
			if (hasSpecialA()) {
				applyVelocity();
			} else {
				moveTo(target.posX, target.posY);
			}
			params[11]++;
			if (params[11] >= params[12]) {
				transitionExtended(10);
			}
			break;
		case 10:
			if (hasSpecialA()) {
				applyVelocity();
			}
			if (sprite2.isFinished()) {
				// Clearing params[13] makes state 1 wait the full params[14] frames before acting
				// again.
				params[13] = 0;
				if (hasSpecialA()) {
					transitionExtended(23);
				} else {
					transitionExtended(1);
				}
			} else {
				shootAtTarget();
			}
			break;
		case 11:
			shootAtTarget();
			if (sprite2.isFinished()) {
				params[13] = 0;
				transitionExtended(1);
			}
			break;
		case 12:
			moveTo(target.posX, target.posY);
			if (sprite2.isFinished()) {
				transitionExtended(13);
				// Starts a dash at ±5120, depending on facing. State 13 then subtracts 512 per
				// frame and stops once |velX| is at most 512, which happens after 9 frames: 5120,
				// 4608, and so on down to 512.
				velX = isFlipped() ? -5120 : 5120;
			}
			break;
		case 13: {
			shootAtTarget();
			moveAndRevert();
			int offset = 512;
			velX += velX > 0 ? -offset : offset;
			if (MathUtil.absInt(velX) <= MathUtil.absInt(offset)) {
				transitionExtended(14);
			}
			break;
		}
		case 14:
			if (sprite2.isFinished()) {
				params[13] = 0;
				transitionExtended(1);
			}
			break;
		case 15:
			moveAndRevert();
			clampToAnchor();
			if (sprite2.isFinished()) {
				transitionExtended(1);
				velX = 0;
			}
			break;
		case 17:
			if (sprite2.isFinished()) {
				transitionExtended(19);
			}
			break;
		case 18:
			if (sprite2.isFinished()) {
				// Frame 64 is a two-step sequence: when it finishes, the object plays animation 65
				// and snaps to the player's position. Any other finished frame moves it to state
				// 19.
				if (getCurrentFrame() == 64) {
					playAnimation(65, 1);
					resetMovement();
					posX = Game.player.posX;
					posY = Game.player.posY;
				} else {
					transitionExtended(19);
				}
			}
			if (getCurrentFrame() == 64) {
				applyVelocity();
			}
			break;
		case 19:
			if (Game.player.carrier == this) {
				handleEdgeHit(97);
			} else {
				Game.gameOverFlag = false;
				clearLinkedFlags();
			}
			if (sprite2.isFinished()) {
				transitionExtended(21);
				Game.gameOverFlag = false;
				clearLinkedFlags();
			} else if (claimReward() > 0) {
				Game.setScaleFactor(4);
				params[1] = 0;
				params[4] = 1;
				initSprite(this);
				transitionExtended(20);
				Game.baseScore += 30;
				Game.counters2[0]++;
				Game.gameOverFlag = false;
				clearLinkedFlags();
			}
			break;
		case 20:
			if (sprite2.isFinished()) {
				Game.resetTimer();
				// The state is assigned directly rather than through transitionExtended.
				state = 16;
			}
			break;
		case 21:
			if (sprite2.isFinished()) {
				transitionExtended(1);
			}
			break;
		case 22: {
			moveAndRevert();
			int offset = 512;
			velX += velX > 0 ? -offset : offset;
			clampToAnchor();
			if (MathUtil.absInt(velX) <= MathUtil.absInt(offset)) {
				velX = 0;
				// Once deceleration ends, a non-positive params[1] scores and switches straight to
				// 16. Otherwise the object waits for its animation to finish and then moves to
				// state 19.
				if (params[1] <= 0) {
					Game.baseScore += 30;
					Game.counters2[0]++;
					state = 16;
				} else if (sprite2.isFinished()) {
					transitionExtended(19);
				}
			}
			break;
		}
		case 23:
			if (params[13] <= 0) {
				// Keeps the current direction at a fixed speed of ±2560. The object is removed
				// only when it no longer overlaps tile 4 and its pixelX is outside -80 to 934.
				velX = velX < 0 ? -2560 : 2560;
				applyVelocity();
				if (!overlapsTile(4)) {
					if (pixelX < -80 || pixelX > 934) {
						markDead();
					}
				}
			} else {
				transitionExtended(24);
			}
			break;
		case 24:
			applyVelocity();
			if (overlapsTile(1)) {
				transitionExtended(8);
			}
			break;
		case 25:
			if (sprite2.isFinished()) {
				transitionExtended(23);
			}
			break;
		case 26:
			if (sprite2.isFinished()) {
				transitionExtended(27);
				velX = isFlipped() ? -1280 : 1280;
				// The mode is rerolled with Game.randomRange(0, 1), which changes which projectile
				// a later state 10 fires.
				params[9] = Game.randomRange(0, 1);
			}
			break;
		case 27:
			moveAndRevert();
			if (sprite2.isFinished()) {
				transitionExtended(21);
				velX = 0;
			}
			break;
		case 28:
			transitionExtended(29);
			break;
		case 29:
			// Animation 54 chains into 55. The end of 55 sets mode 4 and returns the object to
			// state 1.
			if (getCurrentFrame() == 54 && sprite2.isFinished()) {
				playAnimation(55, 1);
			} else if (getCurrentFrame() == 55 && sprite2.isFinished()) {
				params[9] = 4;
				transitionExtended(1);
			}
			break;
		}
		// Motion and sprite advance after every branch. Only the early returns near the top skip
		// them.
		updateMotion();
		updateSprite();
	}

	public void checkPickup() {
		int shouldCollect = 0;
		int mappedKey;

		if (Game.player.state == 22 || Game.player.state == 23) {
			return;
		}
		if (Game.rectsOverlap(hitBox2, Game.player.hitBox2)) {
			// params[6] selects the input test: 0 for a press, 1 for a held flag and 2 for a
			// repeat press. The key is bit params[5], mapped by Game.mapKeyCode. Any other value
			// never collects.
			switch (params[6]) {
			case 0:
				mappedKey = Game.mapKeyCode(1 << params[5]);
				shouldCollect = Game.isPressed(mappedKey) ? 1 : 0;
				break;
			case 1:
				mappedKey = Game.mapKeyCode(1 << params[5]);
				shouldCollect = Game.hasFlag(mappedKey) ? 1 : 0;
				break;
			case 2:
				mappedKey = Game.mapKeyCode(1 << params[5]);
				shouldCollect = Game.isRepeatPress(mappedKey) ? 1 : 0;
				break;
			default:
				shouldCollect = 0;
				break;
			}
		}
		if (shouldCollect != 0) {
			// A positive params[7] starts a cutscene and clears key state so that the same press
			// is not read again. The pickup is removed whether or not a script runs.
			if (params[7] > 0) {
				Game.activeCutscene = new ScriptTask();
				int scriptIndex = ScriptTask.indexOfId(params[7]);
				Game.activeCutscene.loadScript(scriptIndex);
				Game.activeCutscene.activate();
				effectTimer = 0;
				Game.clearKeyState();
			}
			markDead();
		}
	}

	public void followPlayer() {
		if (Game.player.previousCarrier != Game.player.carrier) {
			playAnimation(0, 1);
		}
		if (sprite2.isFinished()) {
			if (Game.player.getMoveMode() != 6 && Game.player.getMoveMode() != 5) {
				playAnimation(1, -1);
			} else {
				playAnimation(3, -1);
			}
		}
		// Position is updated only while the player is airborne. With no carrier, the object is
		// placed 24576 above the player and shifted by height << 8 in the facing direction.
		if (!Game.player.isGrounded()) {
			if (Game.player.carrier == null) {
				int direction = 1;
				int heightOffset = Game.player.getHeight() << 8;
				params[1] = Game.player.posX;
				params[2] = Game.player.posY - 24576;
				if (Game.player.isFlipped()) {
					direction = -1;
				}
				params[1] += direction * heightOffset;
				playAnimation(-1, -1);
				velX = 0;
			} else {
				params[1] = Game.player.carrier.getMidX(0);
				params[2] = Game.player.carrier.getMidY(0);
				velX = Game.player.carrier.velX;
			}
			posX = params[1] + velX;
			posY = params[2];
			// Camera values are shifted left by 8 to match the fixed-point units of posX and posY.
			// A result of 2 snaps the object to spawnPoints[0].
			int hit = Game.clipToCamera(Game.player.posX, Game.player.posY - 24576, posX, posY, Game.cameraX2 << 8, Game.cameraY << 8, 218624, 122880);
			if (hit == 2) {
				posX = MathUtil.spawnPoints[0][0];
				posY = MathUtil.spawnPoints[0][1];
			}
		}
	}

	public void randomizeSpeed() {
		params[1] = Game.randomRange(10, 30);
	}

	public void handleInteraction() {
		// The player is damaged on every frame the hit boxes overlap, independent of the animation
		// step below.
		if (Game.rectsOverlap(hitBox, Game.player.hitBox2)) {
			interact(Game.player, getPrice(20), 1, 0, 0, 20);
		}
		// Steps through frames 0 to 5 in order. The countdown steps call countdownAndTransition,
		// and frame 4 waits until params[2] reaches zero. The object is removed when frame 5
		// finishes.
		switch (sprite2.getFrame()) {
		case 0:
			countdownAndTransition(1);
			break;
		case 1:
			if (sprite2.isFinished()) {
				playAnimation(2, -1);
			}
			break;
		case 2:
			countdownAndTransition(3);
			break;
		case 3:
			if (sprite2.isFinished()) {
				playAnimation(4, -1);
			}
			break;
		case 4:
			if (params[2] == 0) {
				countdownAndTransition(5);
			}
			break;
		case 5:
			if (sprite2.isFinished()) {
				markDead();
			}
			break;
		}
	}

	public void updateWalker() {
		effectSprite.setPosition(pixelX, pixelY);
		effectSprite.advanceFrame();
	}

	public void handleCarry() {
		// While owned by actorPool[3], a finished sprite is relinked to actorPool[5] and the
		// position jumps by the link offset, mirrored when isMirrored. Otherwise the object drifts
		// by params[2] pixels per frame and is removed when its sprite ends.
		if (effectSprite.getOwner() == Game.actorPool[3]) {
			if (effectSprite.isFinished()) {
				int dir = 1;
				int linkOff = effectSprite.getOwner().getLinkOffset(effectSprite.getFrame(), effectSprite.getFrameIndex());
				effectSprite.linkActor(Game.actorPool[5]);
				effectSprite.playAnimation(34, 1);
				if (isMirrored()) {
					dir = -1;
				}
				posX += (dir * linkOff) << 8;
				updateBounds(0);
			}
			if (!overlapsTile(4)) {
				markDead();
			}
		} else {
			updateBounds(0);
			posX += params[2] << 8;
			if (effectSprite.isFinished()) {
				markDead();
			}
		}
	}

	public void resetTarget() {
		anchor2 = null;
		// Modes 0 and 3 go to state 5 and every other mode goes to state 2. Every mode except 3
		// also copies the player's moveSpeed into velX.
		if (params[3] == 0) {
			storeState(5);
		} else if (params[3] == 3) {
			storeState(5);
		} else {
			storeState(2);
		}
		if (params[3] != 3) {
			params[7] = Game.player.moveSpeed;
			velX = params[7];
		}
	}

	public void trackPlayer() {
		if (Game.player.holder == this) {
			if (setTargetPos(92, posX + velX, hitBox[1])) {
				updateChildFlags();
			}
		} else {
			clearLinkedFlags();
		}
	}

	public void updateByState() {
		if (isWarpReady()) {
			return;
		}
		switch (state) {
		case 0:
			if (params[3] == 3) {
				storeState(1);
			} else {
				storeState(2);
				params[7] = Game.player.moveSpeed;
				velX = params[7];
			}
			return;
		case 1:
			// Linking requires the player to have no partner and to overlap the hit box. Mode 3
			// never shows either prompt and never links here.
			if (params[3] != 3 && Game.player.partner == null && Game.rectsOverlap(Game.player.bounds, hitBox)) {
				if (setTargetPos(92, posX, hitBox[1])) {
					updateChildFlags();
				}
				if (Game.isPressed(1)) {
					Game.player.linkTo(this);
					clearLinkedFlags();
				}
			} else if (params[3] != 3 && setTargetPos(34, posX, hitBox[1])) {
				updateChildFlags();
			}
			return;
		case 2:
			trackPlayer();
			if (params[3] == 3) {
				posX = Game.player.posX;
				posY = Game.player.posY;
				return;
			}
			params[7] = Game.player.moveSpeed;
			velX = params[7];
			// Steers pixelX toward the 385 to 389 band. A value of 300 gives an acceleration of
			// +512 and a value of 480 gives -512. From 388 to 466, or from 385 to 387, the
			// acceleration is 0.
			if (pixelX > 387 && pixelX < 467) {
				accel = 0;
			} else if (pixelX < 385) {
				accel = 512;
			} else if (pixelX > 389) {
				accel = -512;
			} else {
				accel = 0;
			}
			applyVelocity();
			return;
		case 3:
			break;
		case 4:
			if (sprite2.isFinished()) {
				playAnimation(1, -1);
				storeState(3);
			}
			break;
		case 5:
			if (effectSprite == null) {
				effectSprite = new Sprite2(Game.actorPool[3], pixelX, pixelY);
				effectSprite.playAnimation(66, -1);
			}
			// swayOffset rises by 5 each frame, and the object ends once its absolute value is at
			// most 5. Starting at -20, it ends on the third frame, at -5.
			swayOffset += 5;
			if (Game.player.partner == this) {
				Game.player.swayOffset = swayOffset;
			}
			if (Math.abs(swayOffset) <= 5) {
				if (params[3] == 3) {
					if (Game.player.partner == this) {
						Game.player.pushBack(this, 30, 13);
						Game.player.partner = null;
						Game.player.swayOffset = 0;
					}
				} else {
					if (Game.player.partner == this) {
						// In modes other than 3 the object needs anchor2 to be set, because it
						// copies anchor2's position before pushing the player away.
						posX = anchor2.posX;
						posY = anchor2.posY;
						Game.player.pushBack(this, 9999, 13);
						Game.player.partner = null;
						Game.player.swayOffset = 0;
					}
				}
				Game.spawnFx(posX, posY, -1, false, false, false, 64);
				Game.spawnParticles(posX, posY, 27, 10);
				markDead();
			}
			applyVelocity();
			return;
		default:
			return;
		}
		// states 3 and 4: ride along with the player or the anchor
		trackPlayer();
		if (Game.player.partner == this) {
			if (Game.player.state != 68) {
				posX = Game.player.posX;
				posY = Game.player.posY;
			}
			// Mode 2 counts params[4] down every frame. Mode 3 counts it down only while the
			// player's params[2] is at or below zero. Either mode moves to state 5 when the count
			// reaches zero.
			if (params[3] == 2) {
				params[4]--;
				if (params[4] <= 0) {
					storeState(5);
				}
			} else if (params[3] == 3 && Game.player.params[2] <= 0) {
				params[4]--;
				if (params[4] <= 0) {
					storeState(5);
				}
			}
		} else if (anchor2 != null) {
			posX = anchor2.posX;
			posY = anchor2.posY;
		} else if (params[3] == 3) {
			storeState(5);
		} else {
			storeState(1);
		}
	}

	public void seekRoute() {
		// The target point sits 70 pixels inside the left or right edge of blockMask, chosen by
		// whether pixelX is at or below zero.
		if (!Game.rectsOverlap(hitBox, Game.blockMask)) {
			int targetX;
			int targetKind;
			if (pixelX <= 0) {
				targetX = Game.blockMask[0] + (70 << 8);
				targetKind = 25;
			} else {
				targetX = Game.blockMask[2] - (70 << 8);
				targetKind = 26;
			}
			int targetY = midX(Game.blockMask) - 0;
			if (setTargetPos(targetKind, targetX, targetY)) {
				updateChildFlags();
			}
		} else {
			clearLinkedFlags();
		}
	}

	public boolean isNearTarget() {
		// Game.player.partner must be non-null here. The test passes when the two objects are
		// within 20 pixels horizontally.
		Game.player.saveHome();
		Game.player.partner.saveHome();
		saveHome();
		return MathUtil.absInt(Game.player.partner.pixelX - pixelX) <= 20;
	}

	public void updateAttackCounter() {
		// Works like updateStuckCounter but uses params[22] and params[23]. isAttackReady is true
		// only when exactly 4 rapid calls have been counted.
		if (MathUtil.frameCount - params[23] <= 8) {
			params[22]++;
		} else {
			params[22] = 0;
		}
		params[23] = MathUtil.frameCount;
	}

	public void resetAttackCounter() {
		params[22] = 0;
	}

	public boolean isAttackReady() {
		return params[22] == 4;
	}

	public void attackTarget() {
		updateBounds(2);
		if (Game.isEmptyRect(aimPoint)) {
			return;
		}
		// State 27 always spawns effect 21. params[10] equal to 2 fires a missile at the target,
		// raised by its sway. Otherwise a hit needs aimPoint to overlap the target: states 10 and
		// 17 use kind 13 and every other state uses kind 12.
		if (state == 27) {
			int angle = getTargetDist();
			Game.setDebugEnabled(true);
			Game.spawnEffect(21, angle, aimPoint[0], aimPoint[1], layer, posX, posY, false, 0);
		} else if (params[10] == 2) {
			spawnMissile(59, target.posX, target.posY + MathUtil.trigOffset(target.swayOffset));
		} else if (Game.rectsOverlap(aimPoint, target.bounds)) {
			if (state == 10 || state == 17) {
				interact(target, getPrice(20), 13, 0, 0, 20);
			} else {
				interact(target, getPrice(20), 12, 0, 0, 20);
			}
		}
	}

	public void tryEscape() {
		if (isHorizontal()) {
			Game.setScaleFactor(4);
			transitionBasic(21);
		}
	}

	public int getSightRange() {
		// The state overrides take priority over the horizontal check. State 17 gives 1024 and
		// state 3 gives 512 even when isHorizontal is true.
		int range = 2560;
		if (isHorizontal()) {
			range = 2048;
		}
		if (state == 17) {
			range = 1024;
		} else if (state == 3) {
			range = 512;
		}
		return range;
	}
}
