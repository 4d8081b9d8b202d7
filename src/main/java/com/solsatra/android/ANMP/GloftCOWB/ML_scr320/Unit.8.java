package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {

	int state;
	int posX;
	int posY;
	int velX;
	int velY;
	int localVelX;
	int localX;
	int localY;
	int hoverOffset;
	Unit partner;
	private Unit target;
	int[] stats;
	int[] origin;
	int bounds[] = new int[4];  // collision box: [3] = bottom
	private int aiMode;
	int depth;
	int linkedId;

	ScriptRunner script;
	AnimSequence anim;

	private void updateAi() {
		if (isDisabled() || isFrozen() || isOutOfView())
			return;

		// stay dormant until activated
		if (stats[27] == 0 && state != 0) {
			if (canActivate(4)) {
				stats[27] = 1;
			}
			return;
		}

		target = Game.player;
		if (isFreeActor()) {
			launchAttack();
			launchSecondaryAttack();
			int meleeResult = reactToPlayer();
			// Melee results 1 and 4 only matter once health is gone. Result 4 with no partner
			// makes the unit shoot at its own position and be removed at once, so the rest of the
			// tick is skipped.
			if ((meleeResult == 1 || meleeResult == 4) && stats[1] <= 0) {
				if (meleeResult == 4 && partner == null) {
					shootAt(posX, posY);
					markDead();
					return;
				}
				setState(20);
			} else if (meleeResult == 2) {
				setState(2);
			}
		}

		// out of health: enter the dying state unless already in one
		if (state != 20 && state != 5 && state != 24 && state != 13 && stats[1] <= 0) {
			setState(20);
		}

		switch (state) {
			case 0 -> {
				if (stats[7] > 0) {
					script = new ScriptRunner();
					script.start(ScriptRunner.findScriptIndex(stats[7]));
					script.begin();
				}
				if (isTypeFive()) {
					setState(29);
				} else {
					stats[11] = stats[12];
					if (stats[24] == 0) {
						setState(6);
					} else if (isTypeTwo() || isTypeThree() || isTypeSix()) {
						// A spawn type of 2 hovers at -80, and any other type at -60. The same
						// offset is copied to the partner.
						int spawnOffY = stats[24] == 2 ? -80 : -60;
						if (partner == null) {
							if (stats[30] >= 0) {
								// link to a pre-placed unit
								partner = Game.getObjectById(stats[30]);
								// A pre-placed unit is linked back to this one through its host
								// field.
								partner.host = this;
							} else {
								partner = createPartner(posX, posY, 1, true);
							}
							if (stats[24] == 3) {
								partner.stats[3] = 3;
							}
						}
						hoverOffset = spawnOffY;
						partner.hoverOffset = spawnOffY;
						partner.state = 3;
						if (isTypeThree() || isTypeTwo()) {
							if (Game.player.state == 74) {
								stats[11] = -26;
							} else {
								stats[11] = 0;
							}
							setState(1);
						} else if (isTypeSix()) {
							setState(28);
							localX = 0;
							restoreCell();
						} else {
							setState(1);
						}
					} else {
						setState(1);
					}
				}
			}

			// decisions are made once per cycle of stats[12] ticks
			case 1 -> {
				// stats[11] counts up to stats[12]. Setting it to stats[12] (as in states 0 and 4)
				// makes the next tick decide at once, and 0 waits a full cycle. The value -26 from
				// state 0 adds 26 extra ticks.
				if (++stats[11] >= stats[12]) {
					if (stats[24] == 0) {
						// The charge (state 16) needs every condition at once: aiMode 2 or
						// stopped, stats[10] not 2, charges left in stats[26], health at most 90%
						// of stats[2] (for example 90 or less when stats[2] is 100), and a roll
						// under 30. Otherwise the unit approaches (state 7).
						if (!((aiMode != 2 && !isStopped())
								|| stats[10] == 2
								|| stats[26] <= 0
								|| stats[1] > stats[2] * 9 / 10
								|| GameMath.randomRange(0, 100) >= 30))
							setState(16);
						else
							setState(7);
					} else if (isTypeTwo()) {
						if (checkBufferAvailable(0))
							setState(15);
					} else if (isTypeThree()) {
						setState(7);
					} else if (isTypeSix()) {
						; // nothing to do
					} else if (stats[24] == 4 && Game.player.isReady()) {
						setState(11);
					}
				}
			}

			case 2 -> {
				// The value in stats[4] drops by 5 per tick and stops at 40, then the unit starts
				// wandering. State 4 raises it back to 100.
				if (stats[4] > 40) {
					stats[4] -= 5;
					if (stats[4] <= 40)
						stats[4] = 40;
				} else {
					setState(3);
				}
			}

			case 3 -> {
				if (checkTile(129, posX, origin[1]))
					linkAttached();
				if (tryLinkToOwner()) {
					setState(5);
					unlinkAttached();
				} else if (++stats[28] >= 150) {
					setState(4);
					unlinkAttached();
				} else if (++stats[29] >= 16) {
					// pick a new random direction
					stats[29] = 0;
					velX = (Game.randomChance() ? 1 : -1) * getMoveSpeed();
					velY = (Game.randomChance() ? 1 : -1) * getMoveSpeed();
					setFacing(velX < 0);
				} else if (!tryMoveWithinBounds()) {
					// Setting stats[29] to 16 forces a new random direction on the next tick after
					// a blocked move.
					stats[29] = 16;
				}
			}

			case 4 -> {
				if (stats[4] < 100) {
					stats[4] += 5;
					if (stats[4] >= 100)
						stats[4] = 100;
				} else {
					stats[11] = stats[12];
					stats[4] = 100;
					setState(1);
				}
			}

			case 5, 13, 20 -> {
				// shared dying handler
				if (linkedId == -1) {
					if (stats[25] == 1) {
						stats[25] = 0;
						randomizeSpawn();
					}
				} else if (transferTo(stats[25], true)) {
					stats[25] = -1;
				}

				if (anim.isDone()) {
					// Once the animation ends, the dying unit is drawn one layer behind the
					// target. Without a partner, it is removed 16 ticks later.
					depth = target.depth - 1;
					if (partner == null && ++stats[31] >= 16) {
						markDead();
					}
				}
				if (isTypeTwo() || isTypeThree()) {
					hoverOffset += 5;
					// The offset rises by 5 per tick and snaps to 0 when it comes within 5 of it,
					// so an offset of -60 settles after 12 ticks.
					if (Math.abs(hoverOffset) <= 5)
						hoverOffset = 0;
					if (partner != null) {
						// The partner is released only once, and the partner field is cleared.
						partner.resetToIdle();
						partner = null;
						resetAccum();
					} else if (!checkBufferAvailable(4)) {
						markDead();
					}
				}
			}

			case 6 -> {
				turnToward(target.posX, target.posY);
				if (checkBufferAvailable(0)) {
					clearPath();
					setState(7);
				} else {
					stepToward(target.posX, target.posY, getMoveSpeed());
				}
			}

			case 7 -> {
				turnToward(target.posX, target.posY);
				if (!checkBufferAvailable(0)) {
					clearPath();
					setState(6);
				} else {
					if (stats[10] == 2) {
						stepToward(target.posX, target.posY, getMoveSpeed());
						if (Game.distanceBetweenSprites(this, target) <= 120) {
							setState(15);
						}
					} else if (isTypeThree()) {
						int[] cell = findClearPosition(target, 6);
						if (stepToward(cell[0], cell[1], 2560)) {
							setState(27);
						}
					} else {
						int[] cell = findClearPosition(target, 3);
						boolean done = stepToward(cell[0], cell[1], getMoveSpeed());
						boolean shouldPatrol = false;
						if ((aiMode == 1 || isStopped()) && stats[10] != 2) {
							int roll = GameMath.randomRange(0, 100);
							int dist = Game.distanceBetweenSprites(this, target);
							int yDist = GameMath.abs(target.localY - localY);
							if (dist <= 120 && dist >= 80 && yDist <= 40 && roll < 8) {
								shouldPatrol = true;
							}
						}
						if (shouldPatrol) {
							setState(8);
						} else if (done) {
							setState(14);
						}
					}
				}
			}

			case 8 -> {
				if (anim.isDone()) {
					stats[20] = 0;
					setState(9);
				}
			}

			case 9 -> {
				if (++stats[20] >= stats[21])
					setState(10);
			}

			case 10 -> {
				// stats[13] runs from 1 to 10, so the blend factor goes in tenths of fixedOne.
				// Step 5 gives half of fixedOne, the midpoint.
				if (++stats[13] <= 10) {  // 10-step interpolation
					GameMath.interpolate(
							stats[14], stats[15],
							stats[16], stats[17],
							stats[18], stats[19],
							stats[13] * GameMath.fixedOne / 10);
					posX = GameMath.fromFixed(GameMath.resultX);
					posY = GameMath.fromFixed(GameMath.resultY);
				} else {
					updateAttack();
					if (anim.isDone()) {
						stats[11] = 0;
						setState(1);
					}
				}
			}

			case 11 -> {
				turnToward(target.posX, target.posY);
				if (++stats[13] <= 10) {
					GameMath.interpolate(
							stats[14], stats[15],
							stats[16], stats[17],
							stats[18], stats[19],
							stats[13] * GameMath.fixedOne / 10);
					// State 11 writes the result to the local position and rebuilds the cell,
					// while state 10 converts it into posX/posY.
					localX = GameMath.resultX;
					localY = GameMath.resultY;
					restoreCell();
					target.updateBoxes(0);
					updateBoxes(0);
					// The approach ends early as soon as this unit's box lies within the target's
					// box, and at the latest after 10 steps.
					if (Game.fitsWithin(bounds, target.bounds)) {
						setState(12);
					}
				} else {
					setState(12);
				}
			}

			case 12 -> {
				setFacing(Game.player.isFacingLeft());
				Game.player.setActive(false);
				if (Game.isHudReady())
					Game.loadEffects(2, Game.toTileX(posX), Game.toTileY(posY));
				if (Game.getHudState() == 1) {
					Game.resetHud();
					Game.player.setActive(true);
					setState(13);
				} else {
					// While attached, the unit follows the target's next position and sits on the
					// target's bottom edge. Sparks appear every 13 frames.
					depth = target.depth + 1;  // draw in front of the target
					target.updateBoxes(0);
					posX = target.posX + target.velX;
					posY = target.bounds[3];
					if (GameMath.frameCount % 13 == 0) {
						spawnSpark(target, 15, 0, 20);
					}
				}
			}

			case 14, 27 -> {
				updateAttack();
				if (anim.isDone()) {
					stats[11] = 0;
					setState(1);
				}
			}

			case 15 -> {
				updateAttack();
				if (anim.isDone()) {
					stats[11] = 0;
					setState(1);
				}
			}

			case 16 -> {
				turnToward(target.posX, target.posY);
				if (anim.isDone()) setState(17);
			}

			case 17 -> {
				if (GameMath.frameCount % 5 == 0) Game.playSound(42);
				stepToward(target.posX, target.posY, getMoveSpeed());
				updateAttack();
				if (--stats[26] <= 0) setState(18);
			}

			case 18 -> {
				if (anim.isDone()) {
					stats[11] = 0;
					setState(1);
				}
			}

			case 19 -> {
				if (partner == null) {
					tryMoveWithinBounds();
				}
				applyPartnerOffset();
				if (anim.isDone()) {
					setState(1);
					velX = 0;
				}
			}

			case 21 -> {
				if (getFrame() > 0) {
					Game.resetFlags();
				}
				if (anim.isDone()) {
					stats[3] = 0;
					setState(1);
				}
			}

			case 22 -> {
				if (anim.isDone()) {
					setState(23);
				}
			}

			case 23 -> {
				if (Game.player.heldOwner == this) {
					changeAnimation(97);
				} else {
					Game.GameState = false;
					unlinkAttached();
				}
				if (anim.isDone()) {
					setState(25);
					Game.GameState = false;
					unlinkAttached();
				} else if (getBonusScore() > 0) {
					Game.showEffect(4);
					stats[1] = 0;
					stats[5] = 1;
					setState(24);
					unlinkAttached();
					Game.baseScore += 50;
					Game.pointerDeltas[0]++;
					Game.GameState = false;
					unlinkAttached();
				}
			}

			case 24 -> {
				if (anim.isDone()) {
					Game.resetFlags();
					// The state is set directly here, not through setState.
					state = 20;
				}
			}

			case 25 -> {
				if (anim.isDone()) {
					setState(1);
				}
			}

			// slow down the horizontal velocity until it stops
			case 26 -> {
				tryMoveWithinBounds();
				// The velocity shrinks by 512 per tick toward zero and is zeroed once it is within
				// 512. For example, 2048 becomes 1536, then 1024, then 512, and stops on the third
				// tick.
				velX += (velX > 0) ? -512 : 512;
				applyPartnerOffset();
				if (GameMath.abs(velX) <= GameMath.abs(512)) {
					velX = 0;
					// A unit with no health left scores 50 and goes straight to dying. Otherwise
					// it waits for its animation before state 23.
					if (stats[1] <= 0) {
						Game.baseScore += 50;
						Game.pointerDeltas[0]++;
						state = 20;
					} else if (anim.isDone()) {
						setState(23);
					}
				}
			}

			case 28 -> {
				setFacing(false);
				localX += 4;
				restoreCell();
				// At 4 per tick, starting from localX 0, the unit is removed after 90 ticks.
				if (localX >= 360) markDead();
			}

			case 29 -> {
				if (--stats[20] <= 0) {
					setState(30);
				}
			}

			case 30 -> {
				if (isNearTarget()) {
					setState(31);
				} else if (--stats[11] <= 0) {
					setState(29);
				}
			}

			case 31 -> {
				// Each attempt lasts 32 ticks. Once the unit has been near the target for 13 of
				// them, the timer advances on every further near tick.
				if (++stats[33] >= 32) {
					setState(29);
					stats[33] = 0;
					stats[34] = 0;
				}
				if (isNearTarget()) {
					if (++stats[34] >= 13) {
						Game.advanceTimer();
					}
				}
			}

			default -> {
			}
		}

		updateCommon();

		// type two follows the target and sways between two offsets
		if (isTypeTwo()) {
			turnToward(target.posX, target.posY);
			if (Game.hasShieldFlag()) {
				saveCell();
				if (state != 15) {
					// The sway target switches every 100 frames within a 200-frame period. With
					// the shield flag it uses small steps of 2, and without it steps of 512 with
					// the player's carry velocity.
					int aimX = ((GameMath.frameCount % 200) < 100) ? 80 : 160;
					if (localX < aimX)
						localVelX = 2;
					else if (localX > aimX)
						localVelX = -2;
					else
						localVelX = 0;
				}
				localX += localVelX;
				restoreCell();
			} else {
				stats[32] = Game.player.carryVelX;
				velX = stats[32];
				if (state != 15) {
					int aimX = ((GameMath.frameCount % 200) < 100) ? 80 : 240;
					if (localX < aimX)
						localVelX = 512;
					else if (localX > aimX)
						localVelX = -512;
					else
						localVelX = 0;
				}
				applyMotion();
			}
		}

		// No spawn trigger is checked in state 23 or once health is gone.
		if (state != 23 && stats[1] > 0) {
			checkSpawnTrigger();
		}
	}

	private boolean isAttackMode() {
		return aiMode == 1;
	}

	private boolean isMoveTypeSix() {
		return stats[10] == 6;
	}

	/**
	 * Returns true if the target is within 80 units and, depending on the state,
	 * at the right angle (state 22) or within reach (state 21); always false while
	 * the player is in state 15.
	 */
	private boolean isInGrabRange() {
		if (Game.player.state == 15)
			return false;

		int ex = Game.distanceBetweenSprites(this, target);
		if (state == 22) {
			int ty = angleToTarget();
			if (ex <= 80 && ty >= AngleConstants.GRAB_ANGLE_MIN && ty <= AngleConstants.GRAB_ANGLE_MAX) {
				return true;
			}
		} else if (state == 21) {
			if (ex <= 80 && isWithinReach(target)) {
				return true;
			}
		} else if (state == 23 && ex <= 80) {
			return true;
		}
		return false;
	}

	private boolean isNormalMode() {
		return !isSpecialMode();
	}

	/** Returns true in states 2 to 5. */
	private boolean isFlyingState() {
		return state == 2
				|| state == 3
				|| state == 4
				|| state == 5;
	}

}
