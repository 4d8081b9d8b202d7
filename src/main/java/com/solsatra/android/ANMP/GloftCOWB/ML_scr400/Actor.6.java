package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor
{
	public static int cooldown;
	private static int maxRange = Dimensions.tileSize * 3;
	int moveX;
	int moveY;
	int screenX;
	int flags;
	int[] params;
	int[] bounds;
	Sprite sprite;
	Sprite animBody;
	int dataId;
	int state;
	int type;
	int posX;
	int posY;
	Actor child;
	Actor child2;

	private PathNode pathHead;

	public PathNode anchorPoint;

	int[] bounds2 = new int[4];

	int[] bodyBox = new int[4];

	int animId = -1;

	private int[][] gridCache = null;

	private void updateByType()
	{
		switch (GameScreen.typeMapB[this.params[0]])
		{
			case 29:
			{
				switch (this.getTileCol())
				{
					case 36:
					{
						this.updateBounds(0);
						GameScreen.player.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bodyBox))
						{
							this.onAttacked(GameScreen.player, getAttackPower(29), 1, 29);
						}
						break;
					}
				}
				// type 29 also runs the frame checks shared with type 26
			}
			case 26:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 10:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(12, -1);
							return;
						}
						break;
					}
					case 57:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(58, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 58:
					case 56:
					{
						if (this.sprite.isAnimDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 55:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(56, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
				}
				break;
			}
			case 34:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 5:
					{
						if (GameScreen.objectDistance(this, GameScreen.player) <= Actor.maxRange)
						{
							this.setAnim(12, -1);
							return;
						}
						break;
					}
					case 12:
					{
						if (this.moveX == 0)
						{
							// Picks left or right with even odds the first time, then keeps that
							// velocity until the actor is destroyed.
							int angle = (GameScreen.randomRange(0, 100) < 50) ? AngleConstants.angleLeft : AngleConstants.angleRight;
							this.moveX = 10 * GameScreen.cosFixed(angle);
							this.moveY = 10 * GameScreen.sinFixed(angle);
							if (this.moveX < 0)
							{
								this.setFacing(true);
							}
						}
						this.applySpeed();
						// Destroyed as soon as the collision check with argument 4 fails.
						if (!this.checkCollision(4))
						{
							this.destroy();
							return;
						}
						break;
					}
					case 43:
					{
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 44:
					case 46:
					case 48:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							// Frames 44/46/48 advance to the following frame's animation; frames
							// 45/47/49 do the same once it finishes.
							this.setAnim(this.getTileCol() + 1, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 45:
					case 47:
					case 49:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(this.getTileCol() + 1, 1);
							return;
						}
						break;
					}
					case 26:
					{
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.player.state == 57)
						{
							GameScreen.player.updateBounds(1);
							if (GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bounds2))
							{
								GameScreen.player.sendCommand(this, 9999, 0);
								this.setAnim(43, 1);
								return;
							}
						}
						break;
					}
					case 37:
					{
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox))
						{
							for (int i = 0; i < GameScreen.actorCount2; ++i)
							{
								final Actor actor = GameScreen.actors[i];
								if (this.dataId != actor.dataId && (actor.type == 30 || actor.type == 31) && actor.child2 != null)
								{
									actor.updateBounds(0);
									if (!GameScreen.isZeroRect(actor.bodyBox) && GameScreen.rectsOverlap(this.bodyBox, actor.bodyBox))
									{
										if (this.posX > actor.posX)
										{
											actor.setFacing(false);
										}
										else
										{
											actor.setFacing(true);
										}
										if (actor.type == 30)
										{
											actor.params[1] = 0;
											actor.startAnim(20);
										}
										else
										{
											actor.params[1] = 0;
											actor.startAnimAlt(14);
										}
									}
								}
							}
							if (GameScreen.player.state == 60)
							{
								GameScreen.player.updateBounds(0);
								if (GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bodyBox))
								{
									GameScreen.player.sendCommand(this, 9999, 13);
									return;
								}
							}
						}
						break;
					}
				}
				break;
			}
			case 3:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 8:
					{
						this.updateBounds(0);
						// A box with equal left and right edges is treated as having no active
						// hitbox this frame.
						if (this.bodyBox[0] != this.bodyBox[2])
						{
							if (GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bounds2))
							{
								GameScreen.setPendingDialog(this.posX, this.posY, -1, false, false, false, 2);
								destroy();
							}
							return;
						}
						break;
					}
					case 67:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}
						if (this.sprite.isAnimDone())
						{
							this.setAnim(68, 1);
							return;
						}
						break;
					}
					case 68:
					{
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 74:
					{
						if (this.sprite.isAnimDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 44:
					{
						this.setAnim(42, 1);
						return;
					}
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					{
						this.alertNearby(50, 3, true);
						if (this.sprite.isAnimDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 11:
					{
						this.alertNearby(50, 6, true);
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 5:
					case 6:
					{
						this.alertNearby(20, 1, true);
						return;
					}
					case 53:
					case 54:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}
						if (this.sprite.isAnimDone())
						{
							this.resetWaitFlag(false);
							this.setAnim(55, 1);
							return;
						}
						break;
					}
					case 55:
					{
						this.moveX = 0;
						this.moveY = 0;
						this.alertNearby(50, 3, false);
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
				}
				break;
			}
			case 38:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 59:
					case 57:
					case 55:
					{
						if (this.checkAttackHit(4))
						{
							if (hasNearbyEntity())
							{
								if (GameScreen.isBusy())
								{
									this.setAnim(63, 1);
								}
								else
								{
									this.setAnim(62, 1);
								}
								this.resetWaitFlag(false);
								return;
							}
							if (checkEnemyContact() || consumeFlagA())
							{
								this.setAnim(this.getTileCol() + 1, 1);
								this.setBlocking(false);
								return;
							}
						}
						break;
					}
					case 47:
					{
						if (GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds2))
						{
							this.setAnim(49, 1);
							return;
						}
						break;
					}
					case 53:
					{
						if (this.checkAttackHit(4))
						{
							if (hasNearbyEntity())
							{
								if (GameScreen.isBusy())
								{
									this.setAnim(63, 1);
								}
								else
								{
									this.setAnim(62, 1);
								}
								this.resetWaitFlag(false);
								return;
							}
							if (checkEnemyContact() || consumeFlagA())
							{
								this.setAnim(this.getTileCol() + 1, 1);
								this.setBlocking(false);
								return;
							}
						}
						break;
					}
					case 58:
					case 54:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 56:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 60:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 48:
					{
						if (GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds2))
						{
							this.setAnim(50, 1);
							return;
						}
						break;
					}
					case 49:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(47, -1);
							return;
						}
						break;
					}
					case 1:
					{
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 0:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}

						if (this.getParentIndex() == 13)
						{
							GameScreen.triggerAlert(0, 3, 10);
							GameScreen.showTip(300);
						}

						if (this.sprite.isAnimDone())
						{
							this.setAnim(1, 1);
							return;
						}
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bounds2))
						{
							this.onAttacked(GameScreen.player, getAttackPower(25), 13, 25);
							return;
						}
						break;
					}
					case 50:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(48, -1);
							return;
						}
						break;
					}
				}
				break;
			}
			case 33:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 6:
					case 9:
					case 11:
					{
						if (!GameScreen.isBusy())
						{
							this.moveX = -Dimensions.gravityStep;
							this.applySpeed();
						}
						this.saveTile();
						// '-' binds before '<<', so the limit is -(tileSize*2). With tileSize 16
						// that is -32 pixels.
						if (this.screenX < -Dimensions.tileSize << 1 && !this.checkCollision(4))
						{
							this.destroy();
						}
						if (this.getTileCol() == 6 || GameScreen.player.state != 57)
						{
							this.updateBounds(0);
							if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectsOverlap(this.bodyBox, GameScreen.player.bounds2))
							{
								this.onAttacked(GameScreen.player, getAttackPower(26), 13, 26);
							}
						}
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							if (this.getTileCol() == 9 || this.getTileCol() == 11)
							{
								if (this.getTileCol() != 11)
								{
									GameScreen.selectCameraTarget(29);
								}
								this.setAnim(10, 1);
							}
							else
							{
								GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
								createAt(1, 10, 0, this.posX, this.posY, 0, 0);
								GameScreen.spawnEffect(this.posX, this.posY, 21, 10);
								this.destroy();
							}
							this.resetWaitFlag(true);
							return;
						}
						break;
					}
					case 1:
					case 8:
					case 10:
					{
						if (this.sprite.isAnimDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 7:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							this.setAnim(8, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 0:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							this.setAnim(1, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 2:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(3, 1);
							return;
						}
						break;
					}
					case 3:
					{
						if (this.sprite.isAnimDone())
						{
							this.setAnim(4, -1);
							return;
						}
						break;
					}
					case 5:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.resetWaitFlag(false);
							GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
							createAt(1, 10, 0, this.posX, this.posY, 0, 0);
							GameScreen.spawnEffect(this.posX, this.posY, 21, 10);
							this.destroy();
							return;
						}
						break;
					}
					case 4:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
							createAt(1, 10, 0, this.posX, this.posY, 0, 0);
							GameScreen.spawnEffect(this.posX, this.posY, 21, 10);
							this.destroy();
							return;
						}
						break;
					}
				}
				break;
			}
			case 18:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 0:
					{
						if (this.checkAttackHit(4) && (checkEnemyContact() || consumeFlagA()))
						{
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
				}
				break;
			}
		}
	}

	// Places the actor on its lane relative to the current animation cycle, in 8.8 fixed point.
	private void snapToLane()
	{
		final int cycleLength = Sprite.getCycleLength(4);
		// Reducing the tick modulo the cycle keeps the later subtraction within one cycle length.
		final int cycleTick = Sprite.getCycleTick(4) % cycleLength;
		final int cameraX = GameScreen.cameraX;
		// Shift binds last, so the whole lane position is scaled to 8.8. With cycleLength 100,
		// tick 30, params[3] 10 and cameraX 0, this gives (10-30+100)%100 = 80, stored as 80<<8.
		// Adding cycleLength keeps the dividend non-negative, so the remainder never goes
		// negative.
		this.posX = (this.params[3] - cycleTick + cycleLength) % cycleLength + cameraX << 8;
	}

	// Collects up to ten path points, following the chain from pathHead until it loops or ends.
	private void rebuildPath()
	{
		if (this.pathHead != null)
		{
			if (this.gridCache == null)
			{
				this.gridCache = new int[10][2];
			}
			// Slots not reached by the chain keep -1 in column 0, which later code reads as "no
			// point here".
			for (int i = 0; i < 10; ++i)
			{
				this.gridCache[i][0] = -1;
			}
			this.anchorPoint = this.pathHead;
			final int pathId = this.anchorPoint.id;
			int index = 0;
			do
			{
				this.gridCache[index][0] = this.anchorPoint.x;
				this.gridCache[index][1] = this.anchorPoint.y;
				this.anchorPoint = findItemById(this.anchorPoint.costFrom);
			}
			while (this.anchorPoint != null && pathId != this.anchorPoint.id && ++index < 10);
			// A non-null anchor here means the loop stopped on a revisit or at the ten-point cap.
			// That node is cleared and the reference dropped.
			if (this.anchorPoint != null)
			{
				this.anchorPoint.clear();
				this.anchorPoint = null;
			}
		}
	}

	private void updatePhase()
	{
		switch (this.state)
		{
			case 0:
			{
				this.child = null;
				this.params[3] = 0;
				// Mode 3 is preserved; every other mode is reset to 0 and may be upgraded to 2
				// below.
				if (this.params[5] != 3)
				{
					this.params[5] = 0;
				}
				if (this.params[5] == 3)
				{
					Effects.stateLocked = false;
				}
				this.state = 1;
				if (this.params[4] >= 0)
				{
					this.child = GameScreen.findActor(this.params[4]);
				}
				// A type-100 child with params[0]==6 switches to timed mode (2) and records the
				// current cooldown as the starting budget.
				if (this.child != null && this.child.type == 100 && this.child.params[0] == 6)
				{
					if (this.params[5] != 3)
					{
						this.params[5] = 2;
					}
					this.params[6] = Actor.cooldown;
				}
				if (this.params[10] == 1)
				{
					GameScreen.boundFlags[0] = GameScreen.blockedIds[0] >> 8;
					GameScreen.boundFlags[2] = GameScreen.blockedIds[0] >> 8;
					Effects.pathMarks[0] = GameScreen.blockedIds[0] >> 8;
					Effects.pathMarks[2] = GameScreen.blockedIds[2] >> 8;
				}
				// Path points are built once here; each later advance of params[3] rebuilds them
				// from pathHead.
				if (this.params[13] > 0)
				{
					this.pathHead = findItemById(this.params[13]);
					this.rebuildPath();
				}
				break;
			}
			case 1:
			{
				if (GameScreen.rectsOverlap(GameScreen.player.bodyBox, this.bounds))
				{
					boolean anyMatched = false;
					// A linked actor matches when its stored owner id and wave index equal this
					// actor's dataId and params[3]. Type 30 keeps these in params[8]/[9], type 31
					// in params[7]/[8].
					for (int i = 0; i < GameScreen.drawCountC; ++i)
					{
						final Actor actor = GameScreen.drawListC[i];
						if ((actor.type == 30 || actor.type == 31) && !isIdle(actor))
						{
							if (actor.type == 30)
							{
								if (actor.params[8] != this.dataId || actor.params[9] != this.params[3])
								{
									continue;
								}
								snapToEdge(actor);
							}
							else if (actor.type == 31)
							{
								if (actor.params[7] != this.dataId || actor.params[8] != this.params[3])
								{
									continue;
								}
								snapToEdge(actor);
							}
							if (this.params[5] == 3)
							{
								if ((this.child == null || Actor.cooldown <= 0) && this.child != null)
								{
									this.child.destroy();
									this.child = null;
								}
							}
							if ((actor.flags & 0x10) != 0x0)
							{
								actor.flags &= 0xFFFFFFEF;
							}
							anyMatched = true;
						}
					}
					// Mode 0 advances the wave only once no linked actor is still active. A
					// positive params[11] adds a delay accumulated in params[12].
					if (this.params[5] == 0)
					{
						if (!anyMatched)
						{
							if (this.params[11] > 0)
							{
								this.params[12] += GameScreen.fadeStep2;
								if (this.params[12] >= this.params[11])
								{
									++this.params[3];
									this.params[12] = 0;
									this.rebuildPath();
								}
							}
							else
							{
								++this.params[3];
								this.rebuildPath();
							}
						}
					}
					else if (this.params[5] == 2 && this.child != null)
					{
						// Each step lowers the cooldown threshold by an equal share. With
						// params[6]=300, params[0]=3 and params[3]=0, it advances once cooldown <=
						// 200, then <= 100, then <= 0. params[0] must not be zero.
						final int threshold = this.params[6] * (this.params[0] - this.params[3] - 1) / this.params[0];
						if (Actor.cooldown <= threshold)
						{
							++this.params[3];
							this.rebuildPath();
						}
					}
					else if (this.params[5] == 3)
					{
						if (!anyMatched)
						{
							this.state = 2;
						}
					}
					// Once the wave index reaches the wave count in params[0], the next frame runs
					// state 2, which tears down and destroys the actor.
					if (this.params[3] >= this.params[0])
					{
						this.state = 2;
						return;
					}
				}
				break;
			}
			case 2:
			{
				if (this.params[10] == 1)
				{
					// Undoes the bound and path-mark changes that state 0 made when params[10] was
					// 1.
					GameScreen.resetBounds(GameScreen.boundFlags);
					Effects.flushEffects();
				}
				this.gridCache = null;
				this.destroy();
				break;
			}
			case 3:
			{
				this.state = 4;
				this.params[8] = 0;
				this.params[9] = 1;
				break;
			}
			case 4:
			{
				if (GameScreen.rectsOverlap(GameScreen.player.bodyBox, this.bounds))
				{
					this.params[9] = 1;
					boolean allClear = true;
					int releasedCount = 0;
					for (int j = 0; j < GameScreen.drawCountC; ++j)
					{
						final Actor enemy = GameScreen.drawListC[j];
						if (enemy.type == 1)
						{
							if (enemy.type == 1)
							{
								if (enemy.params[14] != this.dataId || enemy.params[9] <= 0)
								{
									continue;
								}
								if (this.pathHead != null && this.gridCache != null)
								{
									if (!enemy.isFlagged())
									{
										// Only enemies still sitting on their recorded start
										// coordinate are moved to a path point.
										if (enemy.posX == enemy.params[3] || enemy.posY == enemy.params[4])
										{
											boolean hasFreeSlot = false;
											// Despite its name, this is true when at least one
											// point is still unused (column 0 >= 0). The retry
											// loop below terminates only because of this check.
											for (int k = 0; k < this.gridCache.length; ++k)
											{
												if (this.gridCache[k][0] >= 0)
												{
													hasFreeSlot = true;
													break;
												}
											}
											// pick a random unused path point for this enemy
											while (hasFreeSlot)
											{
												// Keeps drawing until it hits an unused slot. The
												// slot is marked -1 so no two enemies get the same
												// point.
												final int randomRange = GameScreen.randomRange(0, this.gridCache.length);
												if (this.gridCache[randomRange][0] >= 0)
												{
													enemy.posX = this.gridCache[randomRange][0];
													enemy.posY = this.gridCache[randomRange][1];
													this.gridCache[randomRange][0] = -1;
													enemy.lookAt(GameScreen.player.posX, GameScreen.player.posY);
													break;
												}
											}
										}
									}
								}
							}
							if (this.params[7] == 0)
							{
								if (enemy.posX < GameScreen.player.posX)
								{
									allClear = false;
									continue;
								}
								enemy.flags |= 0x4;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.posX = GameScreen.blockedIds[2] + (Dimensions.tileSize << 8 << 1);
								}
							}
							else if (this.params[7] == 1)
							{
								if (enemy.posX > GameScreen.player.posX)
								{
									allClear = false;
									continue;
								}
								enemy.flags |= 0x4;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.posX = GameScreen.blockedIds[0] - (Dimensions.tileSize << 8 << 1);
								}
							}
							if (this.params[8] == 0)
							{
								this.params[6] = 120;
							}
							this.params[8] = 1;
							if ((enemy.flags & 0x20) != 0x0)
							{
								enemy.flags &= 0xFFFFFFDF;
							}
							// An enemy still inside the blocked rectangle and not hidden, or one
							// already released, keeps the zone from finishing and clears the
							// params[9] flag.
							if (GameScreen.rectsOverlap(enemy.bounds, GameScreen.blockedIds) && (enemy.flags & 0x10) == 0x0 || enemy.params[34] == 1)
							{
								this.params[9] = 0;
								allClear = false;
							}
							else if (this.params[6] > 0 || releasedCount >= 6)
							{
								enemy.flags |= 0x10;
								allClear = false;
							}
							else
							{
								++releasedCount;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.flags &= 0xFFFFFFEF;
								}
								enemy.params[34] = 1;
								enemy.flags |= 0x4;
								allClear = false;
							}
						}
					}
					if (!allClear)
					{
						// Restarts the 120-tick timer only when nothing blocked this frame and a
						// release has already begun.
						if (this.params[9] == 1 && this.params[8] == 1 && this.params[6] <= 0)
						{
							this.params[6] = 120;
						}
						if (this.params[6] > 0)
						{
							// Counts down by two per frame. Player movement below adjusts this,
							// and the result is clamped to 0..120.
							--this.params[6];
							--this.params[6];
						}
						if (this.params[8] == 1)
						{
							if (this.params[7] == 0)
							{
								if (GameScreen.player.moveX < 0)
								{
									this.params[6] += 2;
								}
								else if (GameScreen.player.moveX > 0)
								{
									--this.params[6];
								}
							}
							else if (this.params[7] == 1)
							{
								if (GameScreen.player.moveX > 0)
								{
									if (GameScreen.player.moveX > 0)
									{
										this.params[6] += 2;
									}
									else if (GameScreen.player.moveX < 0)
									{
										--this.params[6];
									}
								}
							}
						}
						if (this.params[6] < 0)
						{
							this.params[6] = 0;
						}
						else if (this.params[6] > 120)
						{
							this.params[6] = 120;
						}
						// Maps the timer onto three animations: 0..39 -> 79, 40..79 -> 80, and
						// 80..120 -> 81, with 120 capped to level 2.
						int level = this.params[6] / 40;
						if (level > 2)
						{
							level = 2;
						}
						int anim = 79;
						anim += level;
						this.setAnim(anim, -1);
					}
					else
					{
						this.state = 2;
						return;
					}
				}
			}
			default:
			{
			}
		}
	}

	// Shows or hides the actor depending on whether the player is inside its trigger area.
	private void updateZone()
	{
		switch (this.params[7])
		{
			case 0:
			{
				if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds))
				{
					this.flags &= ~0x10;
					this.params[3] = 1;
					break;
				}
				if (this.params[3] == 1)
				{
					if (this.params[4] == 1)
					{
						this.destroy();
						this.animBody = null;
						break;
					}
					this.flags |= 0x10;
					this.animBody = null;
				}
				break;
			}
			case 1:
			{
				if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds))
				{
					if ((this.flags & 0x20) == 0)
					{
						if (GameScreen.player.child != null && (GameScreen.player.child.flags & 0x10) == 0)
						{
							this.flags |= 0x10;
						}
						else
						{
							this.flags &= ~0x10;
						}
					}
					this.params[3] = 1;
					return;
				}
				if (this.params[3] == 1 && this.params[4] == 1)
				{
					this.destroy();
					this.animBody = null;
				}
				return;
			}
			case 2:
			case 5:
			{
				break;
			}
			case 4:
			{
				if (GameScreen.isRectOutside(this.bounds, GameScreen.blockedIds))
				{
					this.destroy();
				}
				return;
			}
			default:
			{
				return;
			}
		}
		if (GameScreen.rectsOverlap(GameScreen.player.bounds2, this.bounds))
		{
			this.flags &= ~0x10;
			this.params[3] = 1;
		}
		else if (this.params[3] == 1)
		{
			if (this.params[4] == 1)
			{
				this.destroy();
				this.animBody = null;
			}
			else
			{
				this.flags |= 0x10;
				this.animBody = null;
			}
		}
	}

	/**
	 * Despite the name, returns the midpoint of box[1] and box[3]; '+' binds tighter than '>>', so
	 * e.g. 10 and 30 give 20.
	 */
	private static int boxMax(final int[] box)
	{
		return box[1] + box[3] >> 1;
	}

	private void alertNearby(final int power, final int mode, final boolean hitAll)
	{
		// Actors on tile column 64 never damage others.
		if (this.getTileCol() == 64)
		{
			return;
		}
		this.updateBounds(0);
		if (this.bodyBox[0] == this.bodyBox[2])
		{
			return;
		}
		for (int i = 0; i < GameScreen.actorCount2; ++i)
		{
			// Skips itself and type 22 on every call, and type 0 unless hitAll. Columns 60 and 49
			// may only hit type 0, and idle actors are never hit.
			if (this.dataId != GameScreen.actors[i].dataId && (hitAll || GameScreen.actors[i].type != 0) && GameScreen.actors[i].type != 22 && (this.getTileCol() != 60 && this.getTileCol() != 49 || GameScreen.actors[i].type == 0) && !isIdle(GameScreen.actors[i]))
			{
				// Mode 1 tests against the target's secondary box (bounds2); every other mode uses
				// its body box.
				if (mode == 1)
				{
					GameScreen.actors[i].updateBounds(1);
					if (GameScreen.rectsOverlap(this.bodyBox, GameScreen.actors[i].bounds2))
					{
						this.onAttacked(GameScreen.actors[i], power, mode, 12);
					}
				}
				else
				{
					GameScreen.actors[i].updateBounds(0);
					if (GameScreen.rectsOverlap(this.bodyBox, GameScreen.actors[i].bodyBox))
					{
						this.onAttacked(GameScreen.actors[i], power, mode, 12);
					}
				}
			}
		}
	}

	private boolean canHit(final Actor actor)
	{
		final int posX = actor.posX;
		final int posY = actor.posY;
		// A source at the origin is treated as unplaced and never hits.
		if (posX == 0 && posY == 0)
		{
			return false;
		}
		final int[] tableOffsets = GameScreen.tableOffsets;
		final int[] heroSpawn = GameScreen.heroSpawn;
		// Fills the four corners of this body box, in x/y order, into shared scratch arrays. These
		// arrays are overwritten on every call.
		tableOffsets[0] = (tableOffsets[1] = this.bodyBox[0]);
		tableOffsets[2] = (tableOffsets[3] = this.bodyBox[2]);
		heroSpawn[0] = (heroSpawn[2] = this.bodyBox[1]);
		heroSpawn[1] = (heroSpawn[3] = this.bodyBox[3]);
		// The cone apex is moved back 7680, which is 30 in 8.8 fixed point, from the attacker
		// along its facing. The distance test below subtracts the same amount.
		final int offsetX = GameScreen.cosFixed(GameScreen.player.reach) * 7680 >> 8;
		final int offsetY = GameScreen.sinFixed(GameScreen.player.reach) * 7680 >> 8;
		// test each corner of the body box against the attack cone
		for (int i = 0; i < 4; ++i)
		{
			int reach = GameScreen.player.reach;
			final int dx = tableOffsets[i] - (posX - offsetX);
			final int dy = heroSpawn[i] - (posY - offsetY);
			final int angle = GameScreen.scaleColor(dx, dy);
			final int minAngle = angle - TimingConstants.hitSpan / 2;
			final int maxAngle = angle + TimingConstants.hitSpan / 2;
			// When the window passes the wrap angle, the facing angle is lifted by one full turn
			// so the comparison still works across the seam.
			if (maxAngle > AngleConstants.angleWrap)
			{
				reach += AngleConstants.angleWrap;
			}
			if (reach >= minAngle && reach <= maxAngle)
			{
				final int distance = GameScreen.heightAt(dx, dy) - 7680;
				if (distance >= 0 && distance <= CombatConfig.attackSpan << 8)
				{
					this.onAttacked(this, getAttackPower(actor.params[0]), 1, actor.params[0]);
					return true;
				}
			}
		}
		// A fallback when no corner is inside the cone: the two cone edges are tested as segments
		// against the body box.
		final int width = this.bodyBox[2] - this.bodyBox[0];
		final int height = this.bodyBox[3] - this.bodyBox[1];
		final int leftAngle = GameScreen.player.reach - TimingConstants.hitSpan / 2;
		final int rightAngle = GameScreen.player.reach + TimingConstants.hitSpan / 2;
		tableOffsets[0] = posX + GameScreen.cosFixed(leftAngle) * 7680;
		heroSpawn[0] = posY + GameScreen.sinFixed(leftAngle) * 7680;
		tableOffsets[1] = posX + GameScreen.cosFixed(rightAngle) * 7680;
		heroSpawn[1] = posY + GameScreen.sinFixed(rightAngle) * 7680;
		if (GameScreen.segmentHits(posX, posY, tableOffsets[0], tableOffsets[0], this.bodyBox[0], this.bodyBox[1], width, height) || GameScreen.segmentHits(posX, posY, tableOffsets[1], tableOffsets[1], this.bodyBox[0], this.bodyBox[1], width, height))
		{
			this.onAttacked(this, getAttackPower(actor.params[0]), 1, actor.params[0]);
			return true;
		}
		return false;
	}

	private boolean canSlide()
	{
		return !this.isAirborne();
	}

	private boolean isInEndPhase()
	{
		return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
	}
}
