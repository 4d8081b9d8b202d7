package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

// A single game object in the level - the player, an enemy, a door, a trigger etc.
class Unit {

	public static int globalTimer;
	static int dialogPending = 0;

	int state;
	int kind;
	int posX;
	int posY;
	int elapsed;
	Unit partner;
	Unit carried;
	int speedX;
	int speedY;
	int turnRate;
	int flags;
	int[] attrs;
	int[] bounds;
	int layer;
	Sprite sprite;
	Sprite carriedSprite;
	Sprite cursor2;
	Effect drawable;
	int group;
	int[] bounds2 = new int[4];
	int[] areaRect = new int[4];

	// per-frame update; when restricted is set, only units for which isFlying() holds run their logic
	void reset(boolean restricted) {
		preUpdate();
		// Every per-frame step and fixed-point speed below is divided by screen.saveVersion when a
		// save is loaded. For example, a frameDelta of 2 with saveVersion 2 advances sprites by 1.
		// A saveVersion of zero would throw on every such division.
		final int speedFactor = MathUtil.frameDelta / ((screen.saveLoaded) ? screen.saveVersion : 1 );

		// Flag 0x20000000 freezes all three sprite animations, but the unit's logic below still
		// runs.
		if (!hasFlag(0x20000000)) {
			if (sprite != null) {
				sprite.advance(speedFactor);
			}
			if (carriedSprite != null) {
				carriedSprite.advance(speedFactor);
			}
			if (cursor2 != null) {
				cursor2.advance(speedFactor);
			}
		}

		// When the HUD sprite reports no wait, units with flag 0x4 are skipped entirely, including
		// their effect and kind logic. Kinds 103 and 13 are exempt, so camera zones and wrapped
		// layers keep updating.
		if (!(screen.hudSprite != null && screen.hudSprite.hasNoWait() && kind != 103 && kind != 13 && (flags & 0x4) != 0)) {
			if (drawable != null) {
				drawable.update();
				// The effect is dropped as soon as it stops showing, so later frames never update
				// a finished effect.
				if (!drawable.isShowing()) {
					drawable = null;
				}
			}

			// The labelled switch lets kind 100's inner loops leave the whole kind dispatch with
			// one break.
			if ((!restricted) || (isFlying())) {
				kindSwitch:
				switch (kind) {
				case -1:
					markDead();
					break;
				case 1:
					updateLogic();
					break;
				case 2:
					switch (attrs[0]) {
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
						switch (state) {

						// Saves the spawn point in attrs[5]/attrs[6] and moves attrs[10]/attrs[11]
						// one step. This gives the tile walk in state 1 a segment from
						// attrs[8]/attrs[9] to attrs[10]/attrs[11] from the first frame.
						case 0: {
							attrs[5] = posX;
							attrs[6] = posY;
							state = 1;
							int tempVal = attrs[3];
							// The frameTicks check comes second, so it overrides the push speed
							// when both apply. Either one adds a whole-pixel value shifted into
							// 8.8 fixed point; for example, 3 becomes 768.
							if ((screen.dialog2 != null) && screen.dialog2.pushActive) {
								tempVal = attrs[3] + (screen.dialog2.pushSpeed << 8);
							}
							if (screen.frameTicks != 0) {
								tempVal = attrs[3] + (screen.frameTicks << 8);
							}
							attrs[10] += tempVal / screen.saveVersion;
							attrs[11] += attrs[4] / screen.saveVersion;
							break;
						}

						case 1: {
							if (attrs[0] == 19) {
								speedX = screen.gameCore.runSpeed;
								applySpeed();
							}

							// Type 2 just waits for its carried animation to finish. Everything
							// below is skipped for it, including movement and the blocking walk.
							if (attrs[0] == 2) {
								if (carriedSprite.isDone()) {
									state = 2;
								}
								break;
							}

							// Units that leave the view end with attrs[17] = 0, which spawns
							// nothing on death. The exceptions are bosses and type 17, whose
							// attrs[17] = 1 makes state 2 spawn a drop. Type 17 is snapped to
							// whichever view edge lies toward attrs[1].
							if (!(isBoss() || screen.containsPoint(posX, posY, screen.viewRect))) {
								attrs[17] = 0;
								if (attrs[0] == 17) {
									if (attrs[1] < (posX >> 8)) {
										posX = screen.viewRect[2];
									} else {
										posX = screen.viewRect[0];
									}
									attrs[17] = 1;
								}
								state = 2;
								break;
							}

							if (isBoss()) {
								// The boss arc runs for exactly 16 frames. Step n passes
								// n*unitScale/16 as the curve parameter, so frame 8 is halfway.
								// The control point is midway in X and 50 above the higher
								// endpoint.
								if (++attrs[21] <= 16) {
									int arcArg1 = (attrs[1] + attrs[19]) / 2;
									int arcArg2 = (attrs[2] < attrs[20] ? attrs[2] : attrs[20]) - 50;
									MathUtil.buildArcTable(attrs[1],
											attrs[2],
											arcArg1,
											arcArg2,
											attrs[19],
											attrs[20],
											(attrs[21] * MathUtil.unitScale) / 16);
									posX = MathUtil.toFixed(MathUtil.curveX);
									posY = MathUtil.toFixed(MathUtil.curveY);
									// Sequence 9 plays on frames 5 to 11 and sequence 10 from
									// frame 12. Frames 1 to 4 keep the current sequence.
									if (attrs[21] > 4 && attrs[21] < 12) {
										carriedSprite.setSequence(9, -1);
									} else if (attrs[21] >= 12) {
										carriedSprite.setSequence(10, -1);
									}
								} else {
									// Sequence 11 must stay set. State 2 kills the boss unit early
									// if the carried sprite shows any other sequence.
									carriedSprite.setSequence(11, -1);
									if (attrs[0] == 23) {
										int spawnX = posX;
										int spawnY = posY;
										spawnObject(5, new short[]{5, -1, (short) MathUtil.fromFixed(spawnX),
												(short) MathUtil.fromFixed(spawnY), 0, 0, 20});
									}
									attrs[22] = 0xA0; // projectile duration
									state = 2;
								}
							} else {
								// Uses the same speed rule as state 0. attrs[5]/attrs[6] trail the
								// unit and only follow once they are more than 70 away.
								int spTemp = attrs[3];
								if (screen.dialog2 != null && screen.dialog2.pushActive) {
									spTemp = attrs[3] + (screen.dialog2.pushSpeed << 8);
								}
								if (screen.frameTicks != 0) {
									spTemp = attrs[3] + (screen.frameTicks << 8);
								}
								posX += spTemp / screen.saveVersion;
								posY += attrs[4] / screen.saveVersion;
								attrs[10] += spTemp / screen.saveVersion;
								attrs[11] += attrs[4] / screen.saveVersion;
								attrs[8] += spTemp / screen.saveVersion;
								attrs[9] += attrs[4] / screen.saveVersion;
								elapsed -= 256 / screen.saveVersion;
								layer = 21;
								if (screen.distanceBetweenCells(posX, posY, attrs[5], attrs[6]) > 70) {
									attrs[5] += spTemp / screen.saveVersion;
									attrs[6] += attrs[4] / screen.saveVersion;
								}
								if (screen.isSpecialKey(attrs[0])) {}
							}

							// Types 10 and 19 stop at a target Y and snap to it. Type 10 falls
							// down to it and type 19 rises up to it. Both skip the tile walk.
							if (attrs[0] == 10) {
								if (posY >= attrs[16]) {
									state = 2;
									posX = attrs[15];
									posY = attrs[16];
								}
								break;
							}
							if (attrs[0] == 16) {
								// Type 16 ends silently once it is more than 80 from its origin in
								// attrs[1]/attrs[2].
								if (screen.distanceBetweenCells(attrs[1] << 8, attrs[2] << 8, posX, posY) > 80) {
									attrs[17] = 0;
									state = 2;
									break;
								}
							} else if (attrs[0] == 19) {
								if (posY <= attrs[16]) {
									state = 2;
									posY = attrs[16];
								}
								break;
							}

							// Bresenham-like line walk over the tiles between the two tracked points
							int sStartTilePosX = (attrs[8] >> 8) / 20;
							int sEndTilePosX = (attrs[10] >> 8) / 20;
							int sStartTilePosY = (attrs[9] >> 8) / 20;
							int sEndTilePosY = (attrs[11] >> 8) / 20;
							int sDeltaX = sEndTilePosX - sStartTilePosX;
							int sDeltaY = sEndTilePosY - sStartTilePosY;
							int sX = 1;
							int sY = 1;
							if (sDeltaX < 0) {
								sX = -1;
								sDeltaX = -sDeltaX;
							}
							if (sDeltaY < 0) {
								sY = -1;
								sDeltaY = -sDeltaY;
							}
							boolean blocked = false;
							if (sDeltaX > sDeltaY) {
								// Starting the error term at half the major delta centres the
								// minor-axis steps along the line.
								int lastE = sDeltaX >> 1;
								while (true) {
									if (sStartTilePosX == sEndTilePosX) {
										break;
									}
									if (isBlockedAt(1, sStartTilePosX, sStartTilePosY)) {
										blocked = true;
										break;
									}
									sStartTilePosX += sX;
									lastE += sDeltaY;
									if (lastE > sDeltaX) {
										sStartTilePosY += sY;
										lastE -= sDeltaX;
									}
								}
							} else {
								int lastE = sDeltaY >> 1;
								while (true) {
									if (sStartTilePosY == sEndTilePosY) {
										break;
									}
									if (isBlockedAt(1, sStartTilePosX, sStartTilePosY)) {
										blocked = true;
										break;
									}
									sStartTilePosY += sY;
									lastE += sDeltaX;
									if (lastE > sDeltaY) {
										sStartTilePosX += sX;
										lastE -= sDeltaY;
									}
								}
							}
							// Hitting a wall ends the unit with attrs[17] = 0, so nothing is
							// spawned on impact.
							if (blocked) {
								state = 2;
								attrs[17] = 0;
							}
							break;
						}

						case 2:
							// Flag 0x8000 holds the unit in state 2 without dying or spawning.
							if ((flags & 0x8000) == 0) {
								if (isBoss()) {
									layer = 20;
									sprite = null;
									// The boss lingers on layer 20 without its main sprite until
									// the duration in attrs[22] runs out.
									if (--attrs[22] < 0 || carriedSprite.getSequence() != 11) {
										markDead();
									}
								} else {
									markDead();
								}

								Unit passenger = null;
								switch (attrs[0]) {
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
									// attrs[17] chooses the death spawn. With 0, attrs[13] of 2 or
									// 3 spawns an enemy at attrs[15]/attrs[16]. With 1, it spawns
									// a fixed item, and with 2 a random item from 1 to 7. Items
									// get flag 0x1 when the origin in attrs[1] lies left of the
									// unit.
									if (attrs[17] == 0) {
										if (attrs[13] == 2) {
											passenger = screen.createCommand(attrs[15], attrs[16], 5, 21);
										} else if (attrs[13] == 3) {
											passenger = screen.createCommand(attrs[15], attrs[16], 5,
												MathUtil.randomBetween(0, 1) + 19);
										}
										if (passenger != null) {
											// The spawned unit copies the player's low two flag
											// bits.
											passenger.flags = screen.gameCore.flags & 0x3;
										}
										break;
									}
									if (attrs[17] == 1) {
										Unit drop = screen.createCommand(attrs[15], attrs[16], 5, 0);
										if ((drop != null) && ((attrs[1] << 8) < posX)) {
											drop.flags |= 0x1;
										}
										break;
									}
									if (attrs[17] == 2) {
										Unit drop = screen.createCommand(attrs[15], attrs[16], 5,
											MathUtil.randomBetween(1, 7));
										if ((drop != null) && ((attrs[1] << 8) < posX)) {
											drop.flags |= 0x1;
										}
									}
									break;

								case 10: {
									Unit drop = screen.createCommand(posX, posY, 3, 12);
									if (drop != null) {
										drop.flags = screen.gameCore.flags & 0x3;
										screen.scheduleEvent(2, 4, 8);
									}
									break;
								}

								case 15:
									screen.spawnSprite(posX, posY, -1, false, false, false, 15);
									break;

								case 16:
									screen.createCommand(posX, posY, 5, 26);
									break;

								case 17: {
									Unit drop = screen.createCommand(posX, posY, 3, 35);
									// drop is used without a null check, unlike the other spawns.
									if (attrs[1] < posX) {
										drop.setHidden(true);
										break;
									}
									drop.setHidden(false);
									break;
								}

								default:
									break;
								}
							}
							break;

						case 4:
							sprite.currentFrame().setDrawMode(0, 1);
							// attrs[7] loses 20 per frame. For example, a start of 100 draws five
							// frames (100, 80, 60, 40, 20) and then ends.
							if (attrs[7] <= 0) {
								state = 2;
								break;
							}
							// shrinks the sprite each frame to the size given by attrs[7]
							screen.drawTileSet(sprite.currentFrame(), 0, attrs[7]);
							attrs[7] -= 20;
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
					break;

				case 4:
					updateKind4();
					break;

				case 5:
					updateKind5();
					break;

				case 7:
					switch (attrs[0]) {
					case 3:
						updateKind7Special();
						break;
					case 5:
						if (!screen.fitsWithin(bounds, screen.viewRect)) {
							markDead();
						}
						break;
					default:
						break;
					}
					// Kind 7 dies as soon as its sprite is missing or its animation has finished,
					// whatever the branch above did.
					if ((sprite != null) && (!sprite.isDone())) {
						break;
					}
					markDead();
					break;

				case 8:
					updateKind8();
					break;

				case 9:
					updateKind9();
					break;

				case 10:
					updateKind10();
					break;

				case 11:
					updateKind11();
					break;

				case 13: {
					// wraps the position around the scrolling width of layer 4
					int width = Sprite.layerWidth(4);
					int scroll = Sprite.layerScroll(4) % width;
					int playerX = screen.playerX;
					posX = ((attrs[3] - scroll + width) % width + playerX) << 8;
					break;
				}

				case 15:
					updateKind15();
					break;

				case 19:
					updateKind19();
					break;

				case 20:
					updateKind20();
					break;

				case 22:
					updateKind22();
					break;

				case 23:
					updateKind23();
					break;

				case 25:
					updateKind25();
					break;

				case 26:
					updateKind26();
					break;

				case 27:
					updateKind27();
					break;

				case 28:
					updateKind28();
					break;

				case 30:
					updateKind30();
					break;

				case 31:
					updateKind31();
					break;

				case 32:
					updateKind32();
					break;

				case 33:
					updateKind33();
					break;

				case 34:
					updateKind34();
					break;

				case 36:
					updateKind36();
					break;

				case 37:
					updateKind37();
					break;

				case 38:
					updateKind38();
					break;

				case 39:
					updateKind39();
					break;

				case 100: {
					// Slots 3 to 5 hold the ids of objects that act as conditions, and slots 6 to
					// 8 hold the ids of objects to affect. A negative id leaves that slot empty.
					// When no slot resolves, the kind stops, except for type 6, which runs on the
					// timer alone.
					Unit actObj[] = new Unit[3];
					Unit viewObj[] = new Unit[3];
					boolean viewExists = false;
					int i;
					for (i = 0; i < 3; ++i) {
						if (attrs[3 + i] >= 0) {
							actObj[i] = screen.findObjectSorted(attrs[3 + i]);
						}
						if (attrs[6 + i] >= 0) {
							viewObj[i] = screen.findObjectSorted(attrs[6 + i]);
						}
						if ((actObj[i] != null) || (viewObj[i] != null)) {
							viewExists = true;
						}
					}
					if ((!viewExists) && (attrs[0] != 6)) {
						break;
					}
					switch (attrs[0]) {
						case 2:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								} else if (isDepleted(actObj[i])) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
							}

							break;
						case 5:
							if (screen.fitsWithin(bounds, screen.gameCore.bounds2)) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								}
								markDead();
							}
							break;
						case 7:
							// Type 7 fires only if every present condition object is active. With
							// none present, it fires whenever any view object exists.
							boolean v10 = true;
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									continue;
								}
								if (actObj[i].isActive()) {
									continue;
								}
								v10 = false;
							}
							for (i = 0; i < 3; ++i) {
								if ((v10) && (viewObj[i] != null)) {
									viewObj[i].updateFlags();
								}
							}
							break;
						case 8:
							// Types 8 and 9 wait until every present condition object is depleted.
							for (i = 0; i < 3; ++i) {
								if ((actObj[i] != null) && (!isDepleted(actObj[i]))) {
									break kindSwitch;
								}
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].updateFlags();
								}
							}
							break;
						case 9:
							for (i = 0; i < 3; ++i) {
								if ((actObj[i] != null) && (!isDepleted(actObj[i]))) {
									break kindSwitch;
								}
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].deactivate();
								}
							}
							break;
						case 15:
							if (dialogPending != 0) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
								markDead();
							}
							break;
						case 0:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] != null) {
									if (actObj[i].isActive()) {
										if (viewObj[i] != null) {
											viewObj[i].updateFlags();
										}
									}
								}
							}
							break;

						case 1:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] != null) {
									if (actObj[i].isActive()) {
										if (viewObj[i] != null) {
											viewObj[i].deactivate();
										}
									}
								}
							}
							break;
						case 3:
							for (i = 0; i < 3; ++i) {
								if (actObj[i] == null) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								} else if (isDepleted(actObj[i])) {
									if (viewObj[i] != null) {
										viewObj[i].deactivate();
									}
								}
							}

							break;
						case 6:
							// The global timer is shared by all type-6 units and is clamped at
							// zero. Each unit counts it down by frameDelta, so several units drain
							// it faster.
							if ((globalTimer -= MathUtil.frameDelta) < 0) {
								globalTimer = 0;
							}
							if (globalTimer <= 0) {
								markDead();
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
							}
							break;
						case 4:
							if (screen.fitsWithin(bounds, screen.gameCore.bounds2)) {
								for (i = 0; i < 3; ++i) {
									if (viewObj[i] != null) {
										viewObj[i].updateFlags();
									}
								}
								markDead();
							}
							break;

						case 10:
							if ((!hasRouteMatch(4)) || (
									!isCollidable() && !isTypeTwo())) {
								break;
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].updateFlags();
								}
							}
							markDead();
							break;
						case 11:
							if ((!hasRouteMatch(4)) || (
									!isCollidable() && !isTypeTwo())) {
								break;
							}
							for (i = 0; i < 3; ++i) {
								if (viewObj[i] != null) {
									viewObj[i].deactivate();
								}
							}
							markDead();
							break;
						case 18:
							if (
								(screen.gameCore.state == 1 || screen.gameCore.state == 2 || screen.gameCore.state == 6)
								&& screen.fitsWithin(bounds, screen.gameCore.bounds2)
							) {
								for (i = 0; i < 3; ++i) {
									// Only active kind-28 handles on the player's facing side get
									// grabbed. Every other slot unlinks.
									if ((viewObj[i] == null) || (viewObj[i].kind != 28) || (!viewObj[i].isActive())) {
										continue;
									}
									if ((posX < viewObj[i].posX) && (!screen.gameCore.isFacingLeft())
											|| (posX > viewObj[i].posX) && (screen.gameCore.isFacingLeft())) {
										if ((screen.gameCore.moveMode == 1)
												&& checkCollision(10, screen.gameCore.posX, screen.gameCore.posY)) {
											linkAttached();
										} else {
											unlinkAttached();
										}
										screen.gameCore.heldHandle = viewObj[i];
										if (screen.isKeyDown(1)) {
											screen.gameCore.grabHandle();
										}
									} else {
										unlinkAttached();
									}
								}
							} else {
								unlinkAttached();
							}
							break;
						default:
							break;
					}
					break;
				}

				case 101:
					switch (attrs[0]) {
						case 0:
							screen.dialog2 = null;
							// dialog2 is cleared first, so a fresh runner is always created when a
							// script id is given. The unit survives until its script index
							// resolves.
							int script2 = attrs[1];
							if (script2 > 0) {
								if (screen.dialog2 == null) {
									screen.dialog2 = new ScriptRunner();
								}
								if (!screen.dialog2.isRunning()) {
									int idx = ScriptRunner.findScriptIndex(script2);
									if (idx >= 0) {
										screen.dialog2.start(idx);
										screen.dialog2.begin();
										if ((screen.skipArmed) && (screen.skipPressed)) {
											screen.skipPressed = false;
											screen.skipArmed = false;
											screen.dialog2.skipRequested = true;
										}
										dialogPending = 0;
										markDead();
									}
								}
							}
							break;
						default:
							break;
					}
					break;

				case 103:
					if (screen.containsPoint(screen.gameCore.posX, screen.gameCore.posY, bounds)
							&& ((screen.cameraZone == null) || (screen.cameraZone == this))) {
						screen.cameraZone = this;
						if ((attrs[1] & 0x1) != 0) {
							screen.cameraLimits[0] = bounds[0] >> 8;
						}
						if ((attrs[1] & 0x2) != 0) {
							screen.cameraLimits[1] = bounds[1] >> 8;
						}
						if ((attrs[1] & 0x4) != 0) {
							screen.cameraLimits[2] = (bounds[2] >> 8) - 320;
						}
						if ((attrs[1] & 0x8) != 0) {
							screen.cameraLimits[3] = (bounds[3] >> 8) - 240;
						}
					} else if (screen.cameraZone == this) {
						screen.cameraZone = null;
						screen.applyCameraBounds(screen.cameraLimits);
					}
					break;

				case 104:
					switch (attrs[2]) {
					case 0:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds)) {
							screen.gameCore.setState(79);
							Actor.beginTransition(attrs[8], attrs[9], attrs[14]);
							markDead();
						}
						break;

					case 2:
						if ((screen.gameCore.partner == null)
								&& (screen.containsPoint(screen.gameCore.posX, screen.gameCore.posY, areaRect)
									|| screen.containsPoint(screen.gameCore.posX, screen.gameCore.posY, bounds2))) {
							screen.gameCore.partner = this;
							// The slope runs along the bounds diagonal, with attrs[3] == 1 meaning
							// it descends. The player's Y is set by linear interpolation along it.
							// A lenX of zero would throw.
							int dx = bounds[2] - bounds[0];
							int dy = bounds[3] - bounds[1];
							if ((attrs[3] == 0)) {
								attrs[4] = MathUtil.angleOf(dx, dy);
							} else {
								dy = bounds[1] - bounds[3];
								attrs[4] = MathUtil.angleOf(dx, dy);
							}
							int lenX = MathUtil.scaleLength(dx >> 8);
							int lenY = MathUtil.scaleLength(dy >> 8);

							if (attrs[3] == 1) {
								screen.gameCore.posY = bounds[3] - lenY
										* (screen.gameCore.posX - bounds[0]) / (lenX);

							} else {
								screen.gameCore.posY = bounds[1] + lenY
										* (screen.gameCore.posX - bounds[0]) / (lenX);
							}
							// A layer of 20 means keep the player's current layer. Leaving the
							// slope restores layer 20.
							if (attrs[13] != (20)) {
								screen.gameCore.layer = attrs[13];
							}
						} else if ((screen.gameCore.partner == this)
								&& (!screen.containsPoint(screen.gameCore.posX, screen.gameCore.posY, bounds))) {
							screen.gameCore.partner = null;
							screen.gameCore.layer = 20;
						}
						break;

					case 3:
						if ((screen.fitsWithin(screen.gameCore.bounds, bounds))
								&& (screen.gameCore.partner != null)) {
							screen.frameTicks = attrs[5];
							screen.gameCore.partner.speedX = attrs[5] << 8;
							screen.gameCore.partner.speedY = attrs[6] << 8;
						}
						break;
					case 4:
						// Counts attrs[8] down to zero, then advances the frame. The count only
						// starts after dialogPending lets attrs[7] grow away from attrs[8].
						if (attrs[8] != attrs[7]) {
							--attrs[8];
							if (attrs[8] <= 0) {
								screen.nextFrame();
								markDead();
							}
						} else if (dialogPending != 0) {
							++attrs[7];
						}
						break;
					case 5:
						if (screen.fitsWithin(screen.gameCore.bounds, bounds)) {
							screen.gameCore.checkpointReached = true;
							// Bit attrs[9] is set in both masks, so attrs[9] must be within 0 to
							// 31.
							screen.clearMaskSecondary |= 1 << attrs[9];
							screen.clearMaskPrimary |= 1 << attrs[9];
							markDead();
						}
						break;

					case 6:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))
								&& (screen.gameCore.partner != null)
								&& (screen.gameCore.partner.kind == 23)) {
							screen.gameCore.partner.speedX = attrs[5] << 8;
							screen.gameCore.partner.speedY = attrs[6] << 8;
							if ((screen.gameCore.partner.speedX == 0)
									&& (screen.gameCore.partner.speedY == 0)) {
								if (attrs[10] == 1) {
									screen.gameCore.partner.attrs[4] = 0;
								} else if (attrs[10] == 3) {
									screen.gameCore.partner.attrs[5] = 0;
								}
							}
						}
						break;

					case 7:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds) && screen.gameCore.partner == null) {
							screen.gameCore.partner = this;
						}
						if (screen.fitsWithin(screen.gameCore.bounds, bounds) && screen.gameCore.partner == this) {
							// The player is centred on the ladder. Shift binds looser than +, so
							// this is (bounds[2] + bounds[0]) / 2.
							screen.gameCore.posX = bounds[2] + bounds[0] >> 1;
							screen.gameCore.setState(34);
							screen.setInputMode(5);
							screen.gameCore.climbing = true;
							screen.gameCore.climbTop = screen.toTileY(bounds[1]);
							screen.gameCore.climbBottom = screen.toTileY(bounds[3]);
							screen.gameCore.speedX = 0;
							screen.gameCore.turnRate = 0;
							break;
						}
						if (screen.gameCore.partner != null && screen.gameCore.partner == this
								&& !screen.fitsWithin(screen.gameCore.bounds, bounds)) {
							screen.gameCore.climbing = false;
							screen.gameCore.climbTop = 0;
							screen.gameCore.climbBottom = 0;
							screen.gameCore.partner = null;
						}
						break;

					case 8:
						if (screen.gameCore.speedX != 0) {
							int mn = bounds[0] >> 8;
							int mx = (bounds[2] >> 8) - 320;
							attrs[11] += (speedX >> 8) >> 1;
							attrs[11] = screen.clamp(attrs[11], mn, mx);
						}
						break;

					case 9:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds) && screen.gameCore.partner == null) {
							screen.gameCore.partner = this;
							break;
						}
						if (screen.gameCore.partner == this && !screen.fitsWithin(screen.gameCore.bounds2, bounds)) {
							screen.gameCore.partner = null;
						}
						break;

					case 10:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))
								&& (screen.gameCore.partner == null)) {
							screen.gameCore.partner = this;
							screen.gameCore.setState(39);
						} else if ((screen.gameCore.partner == this)
								&& (!screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							screen.gameCore.partner = null;
							screen.gameCore.setState(40);
						}
						break;

					case 14:
						if ((screen.fitsWithin(bounds, screen.gameCore.bounds2))) {
							attachTo(screen.gameCore, 40, 0, -1);
							if (screen.gameCore.hideTimer <= 0) {
								screen.gameCore.hideTimer = (16);
							}
							screen.showPanel(8, 85, 90, 0, 0, 320, 240);
						}
						break;

					case 16:
						if (screen.cameraTarget == null && ((flags & 0x8000) == 0) && ((flags & 0x20) == 0)
								&& (screen.fitsWithin(bounds, screen.gameCore.bounds))) {
							screen.cameraTarget = this;
						}
						break;

					case 17:
						if (screen.cameraTarget != null
								&& screen.cameraTarget.attrs[14] == group) {
							int v11 = screen.cameraTarget.bounds[0];
							int v12 = bounds[0];
							if (screen.fitsWithin(bounds, screen.gameCore.bounds)
									&& screen.playerX >= MathUtil.fromFixed(screen.gameCore.speedX + v12)) {
								// Teleports the player, the camera and the listed unit kinds by
								// the same offset between this unit's and the camera target's left
								// edges, so their relative positions are kept.
								screen.cameraX = screen.playerX = screen.playerX
										- MathUtil.fromFixed(screen.gameCore.speedX + v12) + MathUtil.fromFixed(v11);
								int shifted = screen.gameCore.posX - v12;
								screen.gameCore.posX = shifted + v11;
								int i;
								for (i = 0; i < screen.spriteCount; i++) {
									Unit unit = screen.particles[i];

									if (unit != null
											&& (unit.kind == 4 && screen.levelIds[unit.attrs[0]] == 3
													|| unit.kind == 7
													|| unit.kind == 27
													|| unit.kind == 30
													|| unit.kind == 31
													|| unit.kind == 33
													|| unit.kind == 1
													|| unit.kind == 11
													|| unit.kind == 19
													|| unit.kind == 2)) {
										unit.posX = unit.posX - v12 + v11;
									}
								}
								screen.updateCamera();
							}
						}
						break;

					case 18:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))
								&& ((attrs[3] == 0
										|| (attrs[3] == 1 && screen.gameCore.partner == null)
										|| (attrs[3] == 2 && screen.gameCore.inTriggerState2())
										|| (attrs[3] == 5 && screen.gameCore.inTriggerState5())
										|| (attrs[3] == 3 && screen.gameCore.inTriggerState3()) || ((attrs[3] == 4) && screen.gameCore.inTriggerState4())))) {
							Unit object = screen.findObjectSorted(attrs[14]);
							if (object != null) {
								object.updateFlags();
								markDead();
							}
						}
						break;
					case 19:
						if ((screen.gameCore.state != 27)
								&& (screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							if ((attrs[3] == 5
									&& !screen.gameCore.inTriggerState5()
									&& screen.gameCore.state != 46
									&& screen.gameCore.state != 45
									&& screen.gameCore.state != 34
									&& screen.gameCore.state != 33
									&& screen.gameCore.state != 53
									&& screen.gameCore.state != 54)) {
								screen.gameCore.setState(27);
								markDead();
							} else if ((attrs[3] == 0)
									|| (attrs[3] == 1 && screen.gameCore.partner == null)
									|| (attrs[3] == 2 && screen.gameCore.inTriggerState2())
									|| (attrs[3] == 3 && screen.gameCore.inTriggerState3()) || (attrs[3] == 4 && screen.gameCore.inTriggerState4())) {
								screen.gameCore.setState(27);
								markDead();
							}
						}
						break;

					case 22:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds)) {
							screen.setPendingRedraw(attrs[3] == 1);
							markDead();
						}
						break;

					case 23:
						// attrs[8] counts down and is reloaded from attrs[7], so a spawn happens
						// every attrs[7] frames while the player stays inside. The spawn lands a
						// random 0 to 5 tiles of 20 px ahead of the player's facing.
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds) && --attrs[8] <= 0) {
							attrs[8] = attrs[7];
							int offset = screen.gameCore.isFacingLeft() ? screen.randomRange(-5,
								0) : screen.randomRange(0, 5);
							int playerPosX = screen.gameCore.posX;
							createUnit(MathUtil.toFixed(offset * 20) + playerPosX, screen.gameCore.posY
									+ MathUtil.toFixed(0), screen.indexOfLevelId(38), 0);
						}
						break;
					case 24:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds)) {
							if (screen.infoPanel != null) {
								screen.infoPanel.state = (0);
								screen.infoPanel.startAction(0x30);
								screen.infoPanel.posX = screen.toPixelX(-40);
								screen.infoPanel.posY = screen.gameCore.posY;
							}
							markDead();
						}
						break;
					case 25:
						if ((screen.gameCore.state == 72 || screen.gameCore.state == 62)
								&& (screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							Unit target = screen.findObjectSorted(attrs[14]);
							if (target != null) {
								target.updateFlags();
							}
							markDead();
						}
						break;
					case 26:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds)) {
							if (attrs[3] == 1) {
								screen.setTint(attrs[5]);
								screen.setFade(attrs[7]);
							} else {
								screen.resetFlags();
							}
							markDead();
						}
						break;

					case 28:
					case 30:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							Unit target = screen.findObjectSorted(attrs[14]);
							screen.gameCore.attachTarget(target);
							markDead();
						}
						break;

					case 29:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							screen.gameCore.setState(69);
							markDead();
						}
						break;
					case 31:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							// target is used without a null check. attrs[10] values 1 to 4 set
							// bits 0 to 3 of the target's attrs[4].
							Unit target = screen.findObjectSorted(attrs[14]);
							if (attrs[10] == 1) {
								target.attrs[4] |= 0x1;
							} else if (attrs[10] == 2) {
								target.attrs[4] |= 0x2;
							} else if (attrs[10] == 3) {
								target.attrs[4] |= 0x4;
							} else if (attrs[10] == 4) {
								target.attrs[4] |= 0x8;
							}
						}
						break;

					case 32:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))) {
							screen.gameCore.setState(80);
							screen.loadEffects(3, screen.toTileX(screen.gameCore.posX),
								screen.toTileY(screen.gameCore.posY));
							Actor.beginTeleport(attrs[8], attrs[14], attrs[5]);
							markDead();
						}
						break;

					case 33:
						if (
								(
										(screen.overlaps(screen.gameCore.bounds2, bounds))
										&& (screen.gameCore.partner == null)
								)
							) {
							Unit target = screen.findObjectSorted(attrs[14]);
							if (target != null) {
								// 2560 is 10 pixels in 8.8 fixed point, applied in the direction
								// the player faces.
								target.posX = (screen.gameCore.isFacingLeft() ? -2560 : 2560) + target.posX;
								screen.gameCore.carried = (target);
								screen.gameCore.partner = this;
								screen.gameCore.setState(14);
							}
						} else if (screen.gameCore.partner == this
								&& !screen.overlaps(screen.gameCore.bounds, bounds)) {
							screen.gameCore.carried.placeAt(screen.gameCore.posX, screen.gameCore.posY, false);

							screen.gameCore.partner = null;
							screen.gameCore.carried = null;
							screen.gameCore.setState(17);
						}
						break;

					case 34:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))
								&& (screen.gameCore.partner == null)) {
							screen.gameCore.partner = this;
							screen.gameCore.setState(83);
						} else if ((screen.gameCore.partner == this)
								&& (!screen.fitsWithin(screen.gameCore.bounds, bounds))) {
							screen.gameCore.partner = null;
							screen.gameCore.setState(1);
						}
						break;
					case 35:
						if (screen.fitsWithin(screen.gameCore.bounds2, bounds)
								&& (screen.gameCore.partner == null)) {
							screen.gameCore.partner = this;
						}
						break;

					case 36:
						if ((screen.fitsWithin(screen.gameCore.bounds2, bounds))
								&& (screen.gameCore.canDestroyTarget())) {
							Unit target = screen.findObjectById(attrs[14]);
							if (target != null) {
								target.markDead();
							}
						}
						break;
					default:
						break;
					}
					break;

				case 105:
					if (screen.fitsWithin(bounds, screen.gameCore.bounds)) {
						if (attrs[2] >= 0) {
							screen.levelData = findItemById(attrs[2]);
						} else {
							screen.levelData = null;
						}
						markDead();
						screen.refreshScreen();
					}
					break;

				case 106:
					if (screen.fitsWithin(bounds, screen.viewRect)) {
						screen.cursorTarget = this;
						if ((attrs[0] == 0) && (screen.gameCore.posX >= posX)) {
							Actor.scrollLimits[0] = posX >> 8;
							// Scroll limits are clamped to HUD values 7..8 for the left edge and
							// 7..2 for the right. Leaving the view resets all four limits.
							Actor.scrollLimits[0] = screen.clamp(Actor.scrollLimits[0], screen.hudValues[7],
								screen.hudValues[8]);

						} else if ((attrs[0] == 1) && (screen.gameCore.posX <= posX)) {
							Actor.scrollLimits[2] = posX >> 8;
							Actor.scrollLimits[2] = screen.clamp(Actor.scrollLimits[2], screen.hudValues[7],
								screen.hudValues[2]);
						}
					} else if (screen.cursorTarget == this) {
						screen.cursorTarget = null;
						Actor.scrollLimits[0] = 0;
						Actor.scrollLimits[1] = 0;
						Actor.scrollLimits[2] = screen.hudValues[2];
						Actor.scrollLimits[3] = screen.hudValues[3];
					}
					break;

				case 107:
					updateKind107();
					break;

				case 108:
					updateKind108();
					break;

				case 109:
					updateKind109();
					break;

				default:
					break;
				}
			}
		}
	}
}
