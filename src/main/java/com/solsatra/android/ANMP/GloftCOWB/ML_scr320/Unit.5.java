package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
	public static int globalTimer;
	int state;
	int type;
	int posX;
	int posY;
	Unit attachedTo;
	private PathNode animation;

	int[] attrs;
	int screenX;
	int screenY;
	private int animFrame;
	private int animTick;

	int speedX;
	int speedY;
	int flags;

	int[] bounds;
	int layer;
	TileLayer sprite;
	TileLayer carriedSprite;

	int group;
	int[] zoneA = new int[4];
	int[] zoneB = new int[4];
	int lastCmd = -1;
	private int[][] frameTable = null;

	private void updateWave() {
		switch (this.state) {
		case 0:
			this.attachedTo = null;
			this.attrs[3] = 0;
			if (this.attrs[5] != 3) {
				this.attrs[5] = 0;
			}
			if (this.attrs[5] == 3) {
				Actor.waveActive = false;
			}
			// The state moves to 1 before any lookup, so this setup runs only once per wave.
			this.state = 1;
			// A negative attrs[4] means the wave has no attached object.
			if (this.attrs[4] >= 0) {
				this.attachedTo = GameScreen.findObjectSorted(this.attrs[4]);
			}
			if ((this.attachedTo != null) && (this.attachedTo.type == 100)
					&& (this.attachedTo.attrs[0] == 6)) {
				if (this.attrs[5] != 3) {
					this.attrs[5] = 2;
				}
				this.attrs[6] = globalTimer;
			}
			// Mode 1 locks the camera and scroll limits to the current view. State 2 restores them
			// when the wave ends.
			if (this.attrs[10] == 1) {
				GameScreen.cameraBounds[0] = GameScreen.viewRect[0] >> 8;
				GameScreen.cameraBounds[2] = GameScreen.viewRect[0] >> 8;
				Actor.scrollLimits[0] = GameScreen.viewRect[0] >> 8;
				Actor.scrollLimits[2] = GameScreen.viewRect[2] >> 8;
			}
			if (this.attrs[13] > 0) {
				this.animation = findItemById(this.attrs[13]);
				recordTrail();
			}
			break;
		case 1:
			if (!GameScreen.overlaps(GameScreen.gameCore.zoneB, this.bounds)) {
				break;
			}
			boolean foundShield = false;

			for (int i = 0; i < GameScreen.spriteCount; i++) {
				Unit a = GameScreen.particles[i];
				// Only types 30 and 31 that are not depleted count, and only if their group and
				// wave index match this wave.
				if (((a.type != 30) && (a.type != 31)) || (isDepleted(a))) {
					continue;
				}
				if (a.type == 30) {
					if ((a.attrs[8] != this.group)
							|| (a.attrs[9] != this.attrs[3])) {
						continue;
					}
					snapToAnchor(a);
				} else {
					if (a.type != 31) {
						continue;
					}
					if ((a.attrs[7] != this.group)
							|| (a.attrs[8] != this.attrs[3])) {
						continue;
					}
					snapToAnchor(a);
				}

				// Mode 3 removes its attached object once the timer has run out.
				if ((this.attrs[5] == 3)
						&& ((this.attachedTo == null) || (globalTimer <= 0))) {
					if (this.attachedTo != null) {
						this.attachedTo.markDead();
						this.attachedTo = null;
					}
				}
				if ((a.flags & 16) != 0) {
					// -17 clears only bit 0x10 and leaves the other flags intact.
					a.flags &= -17;
				}
				foundShield = true;
			}

			if (this.attrs[5] == 0) {
				if (!foundShield) {
					if (this.attrs[11] > 0) {
						this.attrs[12] += MathUtil.frameDelta;
						if (this.attrs[12] >= this.attrs[11]) {
							this.attrs[3] += 1;
							this.attrs[12] = 0;
							recordTrail();
						}
					} else {
						this.attrs[3] += 1;
						recordTrail();
					}
				}
			} else if ((this.attrs[5] == 2) && (this.attachedTo != null)) {
				// The wave advances in equal time slices as globalTimer counts down from attrs[6].
				// For example, with attrs[6]=300 and attrs[0]=3 waves, the next wave starts when
				// the timer reaches 200 (attrs[3]=0), then 100 (attrs[3]=1), then 0 (attrs[3]=2).
				int timeLimit = this.attrs[6] * (this.attrs[0] - this.attrs[3] - 1)
						/ this.attrs[0];
				if (globalTimer <= timeLimit) {
					this.attrs[3] += 1;
					recordTrail();
				}
			} else if ((this.attrs[5] == 3) && (!foundShield)) {
				this.state = 2;
			}
			// The wave finishes when the counter reaches the wave total, whatever the current
			// mode.
			if (this.attrs[3] >= this.attrs[0]) {
				this.state = 2;
			}
			break;
		case 2:
			if (this.attrs[10] == 1) {
				GameScreen.resetCamera(GameScreen.cameraBounds);
				Actor.applyScrollLimits();
			}

			// The table is dropped before markDead, so any pass still running sees no free slots.
			this.frameTable = null;
			markDead();
			break;
		case 3:
			this.state = 4;
			this.attrs[8] = 0;
			this.attrs[9] = 1;
			break;
		case 4:
			if (!GameScreen.overlaps(GameScreen.gameCore.zoneB, this.bounds)) {
				break;
			}
			this.attrs[9] = 1;
			boolean allOut = true;
			int speedBoost = 0;
			for (int idx = 0; idx < GameScreen.spriteCount; idx++) {
				Unit a = GameScreen.particles[idx];
				if (a.type == 1) {
					if (a.type == 1) {
						if (a.attrs[14] != this.group) {
							continue;
						}
						if (a.attrs[9] <= 0) {
							continue;
						}
						int freeSlot;
						int ft;
						if ((this.animation != null)
								&& (this.frameTable != null)
								&& (!a.isIdle())
								&& ((a.posX == a.attrs[3]) || (a.posY == a.attrs[4]))) {
							freeSlot = 0;
							for (int j = 0; j < this.frameTable.length; j++) {
								if (this.frameTable[j][0] >= 0) {
									freeSlot = 1;
									break;
								}
							}
							// move the unit to a random slot that is still free
							if (freeSlot != 0) {
								do {
									ft = MathUtil.randomInRange(0,
											this.frameTable.length);
								} while (this.frameTable[ft][0] < 0);
								a.posX = this.frameTable[ft][0];
								a.posY = this.frameTable[ft][1];
								this.frameTable[ft][0] = -1;
								a.turnToward(GameScreen.gameCore.posX,
										GameScreen.gameCore.posY);
							}
						}
					}

					sideCheck: {
						if (this.attrs[7] == 0) {
							if (a.posX < GameScreen.gameCore.posX) {
								break sideCheck;
							}
							a.flags |= 4;
							if ((a.flags & 0x10) != 0) {
								// viewRect is in 8-bit fixed point (camera bounds take it >> 8),
								// so 10240 places the unit 40 units beyond the right view edge.
								a.posX = (GameScreen.viewRect[2] + 10240);
							}
						} else if (this.attrs[7] == 1) {
							if (a.posX > GameScreen.gameCore.posX) {
								break sideCheck;
							}
							a.flags |= 4;
							if ((a.flags & 0x10) != 0) {
								a.posX = (GameScreen.viewRect[0] - 10240);
							}
						}

						if (this.attrs[8] == 0) {
							this.attrs[6] = 120;
						}
						this.attrs[8] = 1;
						if ((a.flags & 0x20) != 0) {
							// -33 clears only bit 0x20.
							a.flags &= -33;
						}
						if (((GameScreen.overlaps(a.bounds, GameScreen.viewRect))
								&& ((a.flags & 0x10) == 0))
								|| (a.attrs[34] == 1)) {
							this.attrs[9] = 0;
							allOut = false;
							continue;
						}
						// At most 6 units are pushed back in per update, because speedBoost counts
						// them within this pass.
						if ((this.attrs[6] <= 0) && (speedBoost < 6)) {
							speedBoost += 1;
							if ((a.flags & 0x10) != 0) {
								a.flags &= -17;
							}
							a.attrs[34] = 1;
							a.flags |= 4;
							allOut = false;
							continue;
						}
						a.flags |= 16;
					}
					allOut = false;
				}
			}
			if (allOut) {
				this.state = 2;
				break;
			}
			if ((this.attrs[9] == 1) && (this.attrs[8] == 1)
					&& (this.attrs[6] <= 0)) {
				this.attrs[6] = 120;
			}
			if (this.attrs[6] > 0) {
				this.attrs[6] -= 2;
			}
			if (this.attrs[8] == 1) {
				if (this.attrs[7] == 0) {
					if (GameScreen.gameCore.speedX < 0) {
						this.attrs[6] += 2;
					} else if (GameScreen.gameCore.speedX > 0) {
						this.attrs[6] -= 1;
					}
				} else if ((this.attrs[7] == 1) && (GameScreen.gameCore.speedX > 0)) {
					if (GameScreen.gameCore.speedX > 0) {
						this.attrs[6] += 2;
					} else if (GameScreen.gameCore.speedX < 0) {
						this.attrs[6] -= 1;
					}
				}
			}
			if (this.attrs[6] < 0) {
				this.attrs[6] = 0;
			} else if (this.attrs[6] > 120) {
				this.attrs[6] = 120;
			}

			// The countdown in attrs[6] (0..120) is split into three 40-tick bands that pick
			// sequence 79, 80 or 81. For example, 50/40=1 gives 80, and 120/40=3 is capped to 2,
			// giving 81.
			int seq = this.attrs[6] / (120 / 3);
			if (seq > 2) {
				seq = 2;
			}
			seq += 79;
			setCommand(seq, -1);
		}
	}

	private void updateTrigger() {
		switch (this.attrs[7]) {
		case 0:
			// attrs[3] records that the core has entered the zone. Leaving the zone acts only
			// after that has happened.
			if (GameScreen.overlaps(GameScreen.gameCore.zoneA, this.bounds)) {
				this.flags &= -17;
				this.attrs[3] = 1;
			} else {
				if (this.attrs[3] != 1) {
					break;
				}
				if (this.attrs[4] == 1) {
					markDead();
					this.carriedSprite = null;
				} else {
					this.flags |= 16;
					this.carriedSprite = null;
				}
			}
			break;
		case 1:
			if (GameScreen.overlaps(GameScreen.gameCore.zoneA, this.bounds)) {
				if ((this.flags & 0x20) == 0) {
					Unit a = GameScreen.gameCore.attachedTo;
					if ((a == null) || ((a.flags & 0x10) != 0)) {
						this.flags &= -17;
					} else {
						this.flags |= 16;
					}
				}
				this.attrs[3] = 1;
			} else if ((this.attrs[3] == 1)
					&& (this.attrs[4] == 1)) {
				markDead();
				this.carriedSprite = null;
			}
			break;
		case 2:
		case 5:
			if (GameScreen.overlaps(GameScreen.gameCore.zoneA, this.bounds)) {
				this.flags &= -17;
				this.attrs[3] = 1;
			} else if (this.attrs[3] == 1) {
				if (this.attrs[4] == 1) {
					markDead();
					this.carriedSprite = null;
				} else {
					this.flags |= 16;
					this.carriedSprite = null;
				}
			}
			break;
		case 4:
			// This kind is removed only once its bounds fit fully inside the view.
			if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
				break;
			}
			markDead();
		}
	}

	private void updateAttack() {
		switch (this.state) {
		case 0:
			updateBoxes(0);
			int[] rect = GameScreen.gameCore.zoneA;
			// A unit with group -1 tests against the core's full bounds while that flag is set,
			// instead of zone A.
			if ((GameScreen.gameCore.isFlagSet()) && (this.group == -1)) {
				rect = GameScreen.gameCore.bounds;
			}
			if ((GameScreen.overlaps(this.zoneB, rect))
					&& (GameScreen.gameCore.state != 20)
					&& (GameScreen.gameCore.state != 21)) {
				if (mapFromKind(this.attrs[0]) > 0) {
					if (GameScreen.gameCore.attrs[11] > 0) {
						break;
					}
					// && binds tighter, so the prompt branch runs when the key is not held and the
					// kind is not 16, or whenever the core is already in state 85.
					if ((!GameScreen.isPressed(16416)) && (this.attrs[0] != 16)
							|| (GameScreen.gameCore.state == 85)) {
						if (GameScreen.gameCore.promptIcon == -1) {
							GameScreen.gameCore.promptIcon = 28;
						}
						if (showPrompt(161, GameScreen.gameCore.posX,
								GameScreen.gameCore.posY)) {
							linkAttached();
						}
					} else {
						int itype = this.attrs[0];
						if (mapFromKind(itype) >= 0) {
							switch (itype) {
							case 7:
								GameScreen.gameCore.collectItem(this, 2);
								GameScreen.playSound(41);
								break;
							case 13:
								GameScreen.gameCore.collectItem(this, 3);
								GameScreen.playSound(41);
								break;
							case 15:
								GameScreen.gameCore.collectItem(this, 5);
								GameScreen.playSound(41);
								break;
							case 16:
								GameScreen.gameCore.collectItem(this, 4);
								GameScreen.playSound(41);
								break;
							}
						}
						playSoundFor(this.attrs[0]);
						this.state = 1;
						this.layer = 100;
						GameScreen.clearFlags(16416);
						GameScreen.gameCore.setState(85);
						if (GameScreen.gameCore.promptIcon == 28) {
							GameScreen.gameCore.promptIcon = -1;
						}
						unlinkAttached();
					}
				} else {
					applyReward(this.attrs[0]);

					playSoundFor(this.attrs[0]);
					this.state = 1;
					this.layer = 100;
				}
			} else {
				if (GameScreen.gameCore.promptIcon == 28) {
					GameScreen.gameCore.promptIcon = -1;
				}
				unlinkAttached();
			}
			// When attrs[1] is 1, attrs[2] counts down the item's lifetime, and at 0 the item is
			// removed through state 3.
			if (this.attrs[1] == 1) {
				this.attrs[2] -= 1;
				if (this.attrs[2] <= 0) {
					this.state = 3;
					if (GameScreen.gameCore.promptIcon == 28) {
						GameScreen.gameCore.promptIcon = -1;
					}
				}
			}
			break;
		case 1:
			if (this.attrs[10] == 0) {
				transferTo(this.attrs[13], false);
			}
			this.attrs[10] += 1;
			if (this.attrs[10] == 1) {
				// On the first tick only, the remaining distance is split into 8 equal integer
				// steps. Truncation can stop short of the target: a distance of 100 gives steps of
				// 12, covering 96 after 8 ticks.
				this.animFrame = (this.attrs[6] - this.screenX) / 8;
				this.animTick = (this.attrs[7] - this.screenY) / 8;
			}
			this.screenX += this.animFrame;
			this.screenY += this.animTick;
			restoreCell();
			// The flight takes 8 ticks to reach attrs[6], attrs[7], and then the item is removed.
			if (this.attrs[10] >= 8) {
				this.state = 3;
			}
			break;
		case 2:
			this.attrs[10] += 1;
			MathUtil.interpolate(this.attrs[4], this.attrs[5], this.attrs[8],
					this.attrs[9], this.attrs[6], this.attrs[7],
					this.attrs[10] * MathUtil.unitScale / 8);
			if (this.attrs[3] == 1) {
				this.screenX = MathUtil.curveX;
				this.screenY = MathUtil.curveY;
				restoreCell();
			} else {
				this.posX = MathUtil.fixedToInt(MathUtil.curveX);
				this.posY = MathUtil.fixedToInt(MathUtil.curveY);
			}
			// After 8 ticks of the curve, the item returns to state 0 on layer 20 with its counter
			// reset.
			if (this.attrs[10] >= 8) {
				this.state = 0;
				this.layer = 20;
				this.attrs[10] = 0;
			}
			break;
		case 3:
			markDead();
		}
	}

	private void updateAction2() {
		switch (this.attrs[1]) {
		case 16:
		case 17:
		case 32:
		case 36:
			if (this.lastCmd == 1) {
				int lastFrame = getCellIndex();
				// When the last command was 1, the current cell is re-issued with -1 after a
				// reset.
				setCommand(-1, -1);
				setCommand(lastFrame, -1);
			}
			// After 8 interpolation ticks, each kind switches to its follow-up sequence: 16 to 18,
			// 17 to 19, 32 to 33 and 36 to 37.
			if (this.attrs[2] > 8) {
				if (this.attrs[1] == 17) {
					this.attrs[1] = 19;
					setCommand(19, 1);
				} else if (this.attrs[1] == 16) {
					this.attrs[1] = 18;
					setCommand(18, 1);
				} else if (this.attrs[1] == 32) {
					this.attrs[1] = 33;
					setCommand(33, 1);
				} else if (this.attrs[1] == 36) {
					this.attrs[1] = 37;
					setCommand(37, 1);
				}
			} else {
				MathUtil.interpolate(GameScreen.toTileX(this.attrs[4]),
						GameScreen.toTileY(this.attrs[5]),
						GameScreen.toTileX(this.attrs[6]),
						GameScreen.toTileY(this.attrs[7]),
						GameScreen.toTileX(this.attrs[8]),
						GameScreen.toTileY(this.attrs[9]), this.attrs[2]
								* MathUtil.unitScale / 8);
				this.screenX = MathUtil.curveX;
				this.screenY = MathUtil.curveY;
				restoreCell();
				this.attrs[2] += 1;
			}
			break;
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			// shift the trail history back by one entry
			for (int i = 4; i != 0; i--) {
				this.attrs[10 + i * 3] = this.attrs[(10 + i * 3 - 3)];
				this.attrs[10 + i * 3] += 1;
				if (this.attrs[10 + i * 3] >= 22) {
					this.attrs[10 + i * 3] = 22;
				}
				this.attrs[(10 + i * 3 + 1)] = this.attrs[(10 + i * 3 - 3 + 1)];
				this.attrs[(10 + i * 3 + 2)] = this.attrs[(10 + i * 3 - 3 + 2)];
			}
			if ((this.attrs[2] > 20)
					|| (GameScreen.overlaps(GameScreen.gameCore.zoneB,
							this.bounds))) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 14);
				markDead();
			} else if (this.attrs[2] < 0) {
				// While attrs[2] is negative, it rises by 2 per tick, and speed is cleared only if
				// the middle check lands exactly on 0. Starting at -3, the values go -2, -1, then
				// 0, which stops the unit. An even start steps over 0 and the unit keeps its
				// speed.
				applyMotion();
				this.attrs[2] += 1;
				if (this.attrs[2] == 0) {
					this.speedX = 0;
					this.speedY = 0;
				}
				this.attrs[2] += 1;
			} else {
				MathUtil.interpolate(GameScreen.toTileX(this.attrs[4]),
						GameScreen.toTileY(this.attrs[5]),
						GameScreen.toTileX(this.attrs[6]),
						GameScreen.toTileY(this.attrs[7]),
						GameScreen.toTileX(this.attrs[8]),
						GameScreen.toTileY(this.attrs[9]), this.attrs[2]
								* MathUtil.unitScale / 20);
				this.screenX = MathUtil.curveX;
				this.screenY = MathUtil.curveY;
				restoreCell();
				this.attrs[10] = 20;
				this.attrs[11] = this.posX;
				this.attrs[12] = this.posY;
				this.speedX += 1;
				if (this.speedX > 3) {
					this.speedY += 1;
					if (this.speedY >= 4) {
						this.speedY = 4;
					}
				}
				if (this.speedY <= 0) {
					this.speedY = 1;
				}
				// speedY stays within 1..4 here, so attrs[2] always moves forward. The flight ends
				// once it passes 20 or the unit touches the core.
				this.attrs[2] += this.speedY;
				// For the first half of the flight, the facing follows the start-to-control-point
				// direction. After that it aims from the current position to the end point.
				if (this.attrs[2] <= 10) {
					int idx = MathUtil.buildArcTable(this.attrs[6]
							- this.attrs[4], this.attrs[7] - this.attrs[5]);
					idx = computeAngleBucket(idx);
					this.sprite.setSequence(idx + 23, -1);
				} else {
					int idx = MathUtil.buildArcTable(this.attrs[8] - this.posX,
							this.attrs[9] - this.posY);
					idx = computeAngleBucket(idx);
					this.sprite.setSequence(idx + 23, -1);
				}
			}
			break;
		case 33:
		case 35:
		case 39:
			break;
		case 37:
			if (this.sprite.isDone()) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, true,
						false, 38);
				markDead();
			}
			break;
		case 40:
			break;
		case 41:
		case 52:
			updateBoxes(0);
			// A zero-width zone means the current frame has no hit box, so no overlap test is
			// done.
			if (this.zoneB[0] != this.zoneB[2]) {
				for (int i = 0; i < GameScreen.activeEffects; i++) {
					GameScreen.spriteList[i].updateBoxes(1);
					if (GameScreen.overlaps(this.zoneB,
							GameScreen.spriteList[i].zoneA)) {
						applyEffect(GameScreen.spriteList[i], 50, 3, 3);
					}
				}
			}
			break;
		case 43:
		case 59:
		case 61:
			if (this.lastCmd == 1) {
				int lastFrame = getCellIndex();
				setCommand(-1, -1);
				setCommand(lastFrame, -1);
			}
			MathUtil.interpolate(this.attrs[4], this.attrs[5], this.attrs[6],
					this.attrs[7], this.attrs[8], this.attrs[9], this.attrs[2]
							* MathUtil.unitScale / 8);
			this.screenX = MathUtil.curveX;
			this.screenY = MathUtil.curveY;
			restoreCell();
			this.attrs[2] += 1;
			// This runs 9 ticks (attrs[2] 0..8) before 59 becomes 60, or 43 and 61 end with effect
			// 49.
			if (this.attrs[2] <= 8)
				break;
			if (this.attrs[1] == 59) {
				this.attrs[1] = 60;
				setCommand(60, 1);
			} else if (this.attrs[1] == 61) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 49);
				markDead();
			} else if (this.attrs[1] == 43) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 49);
				markDead();
			}
			break;
		case 46:
			this.screenX = this.attrs[4];
			restoreCell();
			applyMotion();
			if (this.attrs[2] >= 0) {
				this.attrs[2] += 1;
				if (this.attrs[2] > 8) {
					// Kinds 46 and 48 alternate. 48 hands back with attrs[2]=-1, so 46 then drifts
					// attrs[4] left by 8 per tick.
					this.attrs[1] = 48;
					setCommand(48, 1);
				}
			} else {
				this.attrs[4] -= 8;
			}
			if (GameScreen.overlaps(this.bounds, GameScreen.gameCore.zoneA)) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, true,
						false, 49);
				markDead();
			} else if ((this.posX < GameScreen.viewRect[0])
					|| (this.posY > GameScreen.viewRect[3])) {
				markDead();
			}
			break;
		case 48:
			this.screenX = this.attrs[4];
			this.attrs[4] -= 4;
			restoreCell();
			if (this.sprite.isDone()) {
				this.attrs[2] = -1;
				this.attrs[1] = 46;
				setCommand(46, 1);
				this.layer = GameScreen.gameCore.layer;
				// This halves the vertical speed for each return to 46.
				this.speedY >>= 1;
			}
			break;
		case 49:
			this.speedY = 0;
			this.speedX = 0;
			updateBoxes(0);
			if ((this.zoneB[0] != this.zoneB[2])
					&& (GameScreen.overlaps(this.zoneB,
							GameScreen.gameCore.zoneB))) {
				applyEffect(GameScreen.gameCore, 50, 3, 3);
				GameScreen.gameCore.addBonus(5);
			}
			break;
		case 47:
			break;
		case 45:
			break;
		case 50:
			break;
		case 56:
			int s = this.sprite.getFrameCount() << 1;
			// Alpha rises by 255 over twice the sequence length. For example, 10 frames gives
			// s=20, so the alpha rises by 12 per tick.
			GameScreen.backgroundAlpha += 255 / s;
			if (GameScreen.backgroundAlpha >= 255) {
				GameScreen.backgroundAlpha = 255;
			}

			if (this.sprite.isDone()) {
				markDead();
			}
			break;
		case 5:
		case 9:
		case 10:
			setCommand(this.attrs[1], -1);
			alertNearbyUnits(20, 1, true);
			if (!GameScreen.overlaps(this.bounds, GameScreen.viewRect)) {
				markDead();
			}
			break;
		case 11:
			alertNearbyUnits(50, 6, true);
			break;
		case 18:
		case 19:
			if (this.sprite.isDone()) {
				GameScreen.spawnEffect(this.posX, this.posY, -1, false, false,
						false, 15);
				markDead();
				unlinkAttached();
			} else if ((GameScreen.overlaps(GameScreen.gameCore.zoneA,
					this.bounds)) && (GameScreen.gameCore.carried == null)
					&& (GameScreen.gameCore.partner == null)) {
				if (showPrompt(84, GameScreen.gameCore.posX, GameScreen.gameCore.posY)) {
					linkAttached();
				}
				// Holding the key takes the item, but only while the core carries nothing and has
				// no partner.
				if (GameScreen.isKeyDown(524288)) {
					GameScreen.gameCore.setState(42);
					markDead();
					unlinkAttached();
				}
			}
			break;
		default:
			alertNearbyUnits(50, 3, true);
		}
	}

	private void checkInteract() {
		switch (this.attrs[0]) {
		case 0:
		case 3:
			if (((GameScreen.gameCore.state != 2) && (GameScreen.gameCore.state != 1))
					|| (!GameScreen.pointInRect(GameScreen.gameCore.posX,
							GameScreen.gameCore.posY, this.bounds))) {
				break;
			}
			boolean trigger = false;
			// Modes 1 and 3 fire only while the core is collidable, and modes 0 and 2 fire only
			// while it is not.
			if (((this.attrs[3] == 1) || (this.attrs[3] == 3))
					&& (GameScreen.gameCore.isCollidable())) {
				trigger = true;
			} else if (((this.attrs[3] == 0) || (this.attrs[3] == 2))
					&& (!GameScreen.gameCore.isCollidable())) {
				trigger = true;
			}
			if (!trigger) {
				break;
			}
			GameScreen.playSound(27);
			if (this.attrs[0] != 0) {
				break;
			}
			GameScreen.gameCore.targetPath = findItemById(this.attrs[4]);
			GameScreen.gameCore.setState(31);
			// This is true only for attrs[3] 2 or 3. Addition binds before the shift, so this
			// centers x at (bounds[0]+bounds[2])/2.
			if ((this.attrs[3] != 1) && (this.attrs[3] != 0)
					&& ((this.attrs[3] == 2) || (this.attrs[3] == 3))) {
				GameScreen.gameCore.posX = (this.bounds[0] + this.bounds[2] >> 1);
			}
			GameScreen.gameCore.stateTimer = 0;
		}
	}

	private void updateCutscene() {
		switch (this.attrs[0]) {
		case 10:
			switch (this.state) {
			case 0:
				if (this.sprite.isDone()) {
					this.state = 1;
					setCommand(1, 1);
				}
				break;
			case 1:
				if ((!GameScreen.overlaps(this.bounds, GameScreen.viewRect))
						|| (this.sprite.isDone())) {
					markDead();
				}
				break;
			}
			break;
		case 29:
			switch (this.state) {
			case 0:
				prepareEffect(48);
				setCommand(0, 1);
				break;
			case 1:
				if (this.sprite.isDone()) {
					this.state = 2;
					setCommand(1, 1);
					this.attrs[5] = 51;
				}
				break;
			case 2:
				if (MathUtil.frameCount % 13 == 0) {
					GameScreen.playSound(11);
				}
				GameScreen.applyFilter(2, 4, 2);

				// The step is negated once alpha reaches the top, so alpha then falls. At the
				// bottom, alpha is only clamped to 0 and the step keeps its sign.
				GameScreen.backgroundAlpha += this.attrs[5];
				if (GameScreen.backgroundAlpha >= 255) {
					this.attrs[5] = (-this.attrs[5]);
				} else if (GameScreen.backgroundAlpha <= 0) {
					GameScreen.backgroundAlpha = 0;
				}

				if (this.sprite.isDone()) {
					this.state = 3;
				}
				updateBoxes(0);
				GameScreen.gameCore.updateBoxes(0);
				if ((!GameScreen.isZeroRect(this.zoneB))
						&& (GameScreen.overlaps(this.zoneB,
								GameScreen.gameCore.zoneB))) {
					applyEffect(GameScreen.gameCore, damageFor(29), 0, 29);
				}
				break;
			case 3:
				// The cutscene loops back to state 0, which prepares effect 48 again.
				this.state = 0;
			}
			break;
		case 26:
			GameScreen.gameCore.updateBoxes(1);
			updateBoxes(1);
			switch (getCellIndex()) {
			case 4:
				if (GameScreen.overlaps(GameScreen.gameCore.zoneA, this.zoneA)) {
					setCommand(54, 1);
				} else {
					for (int i = 0; i < GameScreen.activeEffects; i++) {
						Unit a = GameScreen.spriteList[i];
						if ((this.group != a.group)
								&& ((a.type == 30) || (a.type == 31) || (a.type == 27))) {
							a.updateBoxes(1);
							if (GameScreen.overlaps(this.zoneA, a.zoneA)) {
								setCommand(54, 1);
							}
						}
					}
				}
				break;
			case 5:
				if (GameScreen.overlaps(this.zoneA, GameScreen.gameCore.zoneA)) {
					applyEffect(GameScreen.gameCore, 27, 1, 31);
					GameScreen.gameCore.addBonus(13);
				} else {
					for (int i = 0; i < GameScreen.activeEffects; i++) {
						Unit a = GameScreen.spriteList[i];
						if ((this.group != a.group)
								&& ((a.type == 30) || (a.type == 31) || (a.type == 27))) {
							a.updateBoxes(1);
							if (GameScreen.overlaps(this.zoneA, a.zoneA)) {
								a.applyEffect(a, 27, 5, 31);
							}
						}
					}
				}
				break;
			case 53:
				if (this.sprite.isDone()) {
					setCommand(4, -1);
				}
				break;
			case 54:
				if (this.sprite.isDone()) {
					setCommand(5, -1);
				}
				break;
			case 59:
				this.screenX = 0;
				setCommand(60, -1);
				restoreCell();
				break;
			case 60:
				this.screenX += 5;
				restoreCell();
				if (hasRouteMatch(4)) {
					if ((isCollidingItem()) || (consumeFlagBit())) {
						spawnChild(true);
					}
				}
				// The unit is removed once it scrolls past x=360, or past -40 for the leftward
				// case below.
				if (this.screenX >= 360) {
					markDead();
				}
				break;
			case 61:
				this.screenX = 320;
				setCommand(62, -1);
				restoreCell();
				break;
			case 62:
				this.screenX -= 5;
				restoreCell();
				if (hasRouteMatch(4)) {
					if ((isCollidingItem()) || (consumeFlagBit())) {
						spawnChild(true);
					}
				}

				if (this.screenX <= -40) {
					markDead();
				}
				break;
			case 109:
			case 110:
			case 111:
				if (this.sprite.isDone()) {
					// Cells 109, 110 and 111 play in order, and after 111 an effect spawns and the
					// unit is removed.
					if (getCellIndex() == 111) {
						GameScreen.spawnEffect(this.posX, this.posY, -1, true, true,
								false, 15);
						markDead();
					} else {
						setCommand(getCellIndex() + 1, 1);
					}
				}
				break;
			}
		}
	}
}
