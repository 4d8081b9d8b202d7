package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
	Actor carrier;
	Actor blockingActor;
	int kind;  // entity type
	int state;    // current state
	int returnState;

	int posX, posY;

	int velX, velY;

	int screenX;
	int heightOffset;

	int flags2;
	int[] params;

	int[] hitBox = new int[4];

	int[] areaBox = new int[4];

	int[] bounds = new int[4];

	int[] attackBox = new int[4];

	Actor target2;
	Sprite anim;
	Sprite effectSprite;
	ScriptRunner effect;

	public PathNode childList;

    int animState = -1;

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
				if (isInteractable() && getMoveMode() == 1 && params[2] <= 0) {
					setActionP(18);
				}
				switch (state) {
					case 0:
						if (params[6] > 0) {
							effect = new ScriptRunner();
							effect.setData(ScriptRunner.load(params[6]));
							effect.play();
						}
						if (params[2] > 0) {
							GameScene.stopSound(0);
							GameScene.playSound(7, 0);
						}
						// Starting params[21] at 32 means the first alert-mode pass through state
						// 1 picks an attack at once instead of waiting out the counter.
						params[21] = 32;
						setPauseFrames(4);
						setActionP(1);
						break;
					case 1: {
						// The boss leaves the view, then state 3 walks it back in and returns to
						// returnState.
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.viewBounds)) {
							setActionP(3);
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
									setActionP(33);
									break;
								}
								if (roll <= 25) {
									// This keeps the boss from charging again straight after a
									// charge or grab sequence (23, 24, 30), so the same attack
									// does not repeat back to back.
									if (returnState != 23 && returnState != 24 && returnState != 30) {
										setActionP(19);
										break;
									}
									setActionP(31);
									break;
								}
								if (roll > 25 && roll <= 50) {
									if (returnState == 28) {
										setActionP(25);
										break;
									}
									setActionP(31);
									break;
								}
								if (roll > 50 && roll <= 75) {
									if (returnState == 32) {
										setActionP(19);
										break;
									}
									setActionP(32);
									break;
								}
								if (returnState == 25) {
									setActionP(32);
									break;
								}
								setActionP(25);
							}
							break;
						}
						// Normal (non-alert) mode uses three bands of about a third each. Again
						// returnState steers it away from the move it just did.
						if (roll <= 33) {
							if (returnState == 14) {
								setActionP(4);
								break;
							}
							setActionP(2);
							break;
						}
						if (roll > 33 && roll <= 66) {
							if (returnState == 7) {
								setActionP(8);
								break;
							}
							if (returnState == 11) {
								setActionP(2);
								break;
							}
							setActionP(4);
							break;
						}
						if (returnState == 11) {
							setActionP(2);
							break;
						}
						setActionP(8);
						break;
					}
					case 2: {
						faceTarget(target2.posX, target2.posY);
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.viewBounds)) {
							setActionP(3);
							break;
						}
						// This approaches the target. Once within 150 units the boss switches to
						// the attack wind-up, or back to state 1 in alert mode.
						canStep(target2.posX, target2.posY, getAttackRange());
						if (GameScene.distance(this, target2) <= 150) {
							if (isAlertMode()) {
								setActionP(1);
								break;
							}
							setActionP(12);
						}
						break;
					}
					case 3:
						faceTarget(target2.posX, target2.posY);
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.viewBounds)) {
							int targetX = target2.posX;
							int targetY = target2.posY;
							// walk back towards the visible area on the target's side of the screen
							canStep(target2.screenX > 240 ? targetX - MathUtil.toFixed(60) : targetX + MathUtil.toFixed(60), targetY, getAttackRange());
							break;
						}
						// returnState is expected to hold the state that was left when the boss
						// went off-screen.
						setActionP(returnState);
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
						if (++params[12] < 16 && GameScene.contains(areaBox, GameScene.viewBounds)) {
							break;
						}
						effectSprite = null;
						fillTrail();
						clearLink();
						setActionP(5);
						break;
					case 5:
						if (anim.isFinished()) {
							setActionP(6);
						}
						break;
					case 6:
						if (anim.isFinished()) {
							setActionP(7);
						}
						break;
					case 7:
						if (anim.isFinished()) {
							setActionP(1);
						}
						break;
					case 8:
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							spawnAroundPlayer();
							setActionP(9);
						}
						break;
					case 9:
						if (anim.isFinished()) {
							setActionP(10);
						}
						break;
					case 10:
						if (!hasThreatNearby()) {
							scatterRandom();
							setActionP(11);
						}
						break;
					case 11:
						if (anim.isFinished()) {
							setActionP(1);
						}
						break;
					case 12:
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							setActionP(13);
						}
						break;
					case 13:
						faceTarget(target2.posX, target2.posY);
						fireProjectiles();
						if (anim.isFinished()) {
							setActionP(14);
						}
						break;
					case 14:
						loadBoxes(0);
						if (!GameScene.contains(bounds, GameScene.viewBounds)) {
							setActionP(3);
							break;
						}
						faceTarget(target2.posX, target2.posY);
						if (anim.isFinished()) {
							// The fire cycle (12-13-14) runs twice, then the counter resets and
							// the boss returns to state 1.
							if (++params[7] >= 2) {
								params[7] = 0;
								setActionP(1);
								break;
							}
							setActionP(12);
						}
						break;
					case 15:
						if (anim.isFinished()) {
							setActionP(16);
						}
						break;
					case 16:
						if (anim.isFinished()) {
							setActionP(17);
						}
						break;
					case 17:
						// The grab lands on phase 3 of the animation. It is checked every frame,
						// so it keeps firing while that phase lasts.
						if (getPhaseIndex() == 3) {
							GameScene.playEffect(19);
							GameScene.player.setState(27);
						}
						if (anim.isFinished()) {
							setActionP(34);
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
							setActionN(1);
							// 16 instead of 0 shortens the wait before the first attack after this
							// transition: 16 frames to reach 32.
							params[21] = 16;
							setActionP(1);
							break;
						}
						if (isAlertMode()) {
							if (activateActor(params[10], true)) {
								params[10] = -1;
							}
							setActionN(2);
							setActionP(34);
							// When entering alert mode the player is locked out: state 89, input
							// disabled, timer and controls reset.
							GameScene.player.setState(89);
							GameScene.player.setInputEnabled(false);
							PlayerCharacter.actionTimer = 0;
							GameScene.resetControls();
							break;
						}
						if (isFleeMode() && activateActor(params[11], true)) {
							params[11] = -1;
						}
						break;
					case 19:
						if (anim.isFinished()) {
							setActionP(20);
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
							setActionP(21);
							effectSprite = null;
							fillTrail();
							clearLink();
						}
						break;
					case 21:
						loadBoxes(2);
						// The hit counts only when the attack box for this frame is non-empty, so
						// frames with no active hitbox cannot grab.
						if (GameScene.player.isVulnerable() && !GameScene.isEmptyRect(attackBox) && GameScene.rectsIntersect(attackBox, target2.bounds)) {
							syncTileFromPos();
							setFacing(screenX > 240);
							GameScene.player.setState(86);
						}
						if (anim.isFinished()) {
							// The outcome depends on the player's reaction: 86 still held means a
							// struggle (22). 87 and 88 are the two ways out of that struggle.
							if (GameScene.player.state == 86) {
								setActionP(22);
								break;
							}
							setActionP(24);
						}
						break;
					case 22:
						if (GameScene.player.state == 87) {
							setActionP(24);
							break;
						}
						if (GameScene.player.state == 88) {
							setActionP(23);
						}
						break;
					case 23:
						if (anim.isFinished()) {
							setActionP(1);
							params[21] = 0;
						}
						break;
					case 24:
						if (anim.isFinished()) {
							// returnState 22 means this state was reached from the struggle, so
							// the hold sequence (30) follows.
							if (returnState == 22) {
								setActionP(30);
								break;
							}
							setActionP(1);
							params[21] = 0;
						}
						break;
					case 25:
					case 32:
					case 33:
						fireProjectiles();
						if (anim.isFinished()) {
							setActionP(1);
							params[21] = 0;
						}
						break;
					case 26:
						if (anim.isFinished()) {
							setActionP(27);
						}
						break;
					case 27:
						// follow a curve over 14 frames, then land
						if (++params[13] <= 14) {
							MathUtil.bezier(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.bezierScale / 14);
							this.posX = MathUtil.toFixed(MathUtil.bezierX);
							this.posY = MathUtil.toFixed(MathUtil.bezierY);
							if (params[13] == 14) {
								GameScene.playEffect(29);
							}
							break;
						}
						// These run every frame after landing until the animation ends, so the
						// shake and panel are applied again each frame.
						GameScene.shakeScreen(5, 5, 13);
						showPanel(true);
						setLayoutValues(25, 250, 10);
						fireProjectiles();
						if (anim.isFinished()) {
							setActionP(28);
						}
						break;
					case 28:
						if (anim.isFinished()) {
							setActionP(1);
							params[21] = 0;
						}
						break;
					case 29:
						if (anim.isFinished()) {
							setActionP(1);
						}
						break;
					case 30: {
						tickHold();
						if (anim.isFinished()) {
							clearLink();
							setActionP(1);
							params[21] = 0;
						}
						break;
					}
					case 31:
						if (anim.isFinished()) {
							setActionP(26);
						}
						break;
					case 34:
						faceTarget(target2.posX, target2.posY);
						break;
					case 35:
						faceTarget(target2.posX, target2.posY);
						if (getPhaseIndex() == 8) {
							GameScene.playEffect(18);
							GameScene.player.setState(91);
						}
						// The default animation is set only when none is assigned, so an animation
						// that is already playing is not restarted.
						if (animState == -1) {
							setAnimation(-1, 1);
						}
						if (anim.isFinished()) {
							setActionP(34);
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
				this.setActionQ(1);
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
					setActionQ(1);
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
			PlayerCharacter.wallBoundsA[0] = this.areaBox[0] >> 8;
		}
		if ((params[4] & 2) != 0) {
			PlayerCharacter.wallBoundsA[1] = this.areaBox[1] >> 8;
		}
		if ((params[4] & 4) != 0) {
			PlayerCharacter.wallBoundsA[2] = this.areaBox[2] >> 8;
		}
		if ((params[4] & 8) != 0) {
			PlayerCharacter.wallBoundsA[3] = this.areaBox[3] >> 8;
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
			setActionR(2);
		} else if (moveResult == 1 && state != 4 && state != 5) {
			setActionR(4);
		} else if (moveResult == 0 && state != 3) {
			setActionR(3);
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
					setActionR(1);
				} else {
					setActionR(3);
				}
				break;
			case 1:
				if (GameScene.contains(GameScene.player.areaBox, this.areaBox)) {
					GameScene.player.attachRider(this);
					setActionR(3);
				}
				break;
			case 2:
				this.params[10] = 0;
				this.params[11] = 0;
				if (GameScene.player.carrier == this) {
					GameScene.player.onCarriedReleased(this);
					GameScene.player.resetBoundsB();
					GameScene.refreshCamera(1);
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
				setActionR(5);
				break;
			case 5:
				updateMoveDelta();
				if (GameScene.player.carrier == this) {
					GameScene.player.resetBoundsB();
					GameScene.refreshCamera(1);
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
					GameScene.player.clearLink();
					GameScene.player.resetBoundsB();
					GameScene.refreshCamera(1);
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
				setStateS(1);
				break;
			case 1:
				int moveResult;
				moveResult = followPath(params[2] * 384, MathUtil.frameTime);
				if (moveResult == 0) {
					this.loadBoxes(0);
				}
				if (overlaps(this.bounds, GameScene.player)) {
					this.setStateS(2);
				}
				break;
			case 2:
				// params[4] counts down in frame time. It must start positive, or the actor leaves
				// at once.
				this.params[4] -= MathUtil.frameTime;
				if (this.params[4] < 0) {
					this.setStateS(3);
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
				setTileY(2);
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
			if (GameScene.rectsIntersect(GameScene.player.areaBox, this.areaBox) && (doorState == 16 || doorState == 11) && !GameScene.isDoorBusy()) {
				if (GameScene.canUseDoor()) {
					PathNode exitNode = findEntity(params[7]);
					GameScene.player.childList = exitNode;
					GameScene.player.posX = exitNode.x;
					GameScene.player.posY = exitNode.y;
					if (GameScene.cursorObject != null) {
						GameScene.cursorObject.kill();
						GameScene.releaseLocks(GameScene.cameraLocks);
					}
					GameScene.clearEffects();
					GameScene.player.setState(82);
					GameScene.startDoorTransition();
					Actor linkedActor = GameScene.findActor(params[9]);
					if (linkedActor != null) {
						linkedActor.setAnimation(10, 1);
					}
				} else if (doorState == 11 || doorState == 16) {
					GameScene.showLockedMessage();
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
			this.anim.flags |= 1;
		} else {
			this.flags2 &= ~1;
			this.anim.flags &= ~1;
		}
	}

}
