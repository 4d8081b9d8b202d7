/*
 * Keeps one actor's fixed-point position, boxes, sprite and an int parameter array. It also builds
 * soldiers and archers from short tables, tests whether the actor can reach the player or another
 * actor, finds a free tile beside a target, and draws effects and bars. Positions are converted
 * with MathUtil, while drawing uses pixelX and pixelY. Many methods share GameScreen statics such
 * as sourceActor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
	int state;
	int posX;
	int posY;
	int hitBox2[] = new int[4];
	int bounds[] = new int[4];
	int kind;
	int swayOffset;
	int frame;
	int flags;
	int params[];
	// Palette used to flash the actor when hit
	public static int animHit = 4;
	Sprite2 sprite2;
	int pixelX;
	int pixelY;
	Sprite2 bubble;
	int effectParams[];
	int aimIndex = -1;

	void setBonus(int first, int second, int third)
	{
		// effectParams needs at least seven slots; only slots 4 to 6 are written.
		effectParams[4] = first;
		effectParams[5] = second;
		effectParams[6] = third;
	}

	void applyCooldown(Actor other)
	{
		// Acts only when bit 0x10 of the other actor's flags is set, then snaps its posX to
		// blockMask[2] if mirrored, else blockMask[0].
		if ( (other.flags & 0x10) != 0)
		{
			other.refreshState();

			boolean mirrored = other.isMirrored();
			if (mirrored)
			{
				other.posX = GameScreen.blockMask[2];
			}
			else
			{
				other.posX = GameScreen.blockMask[0];
			}

		}
	}

	public Actor createSoldier(int x, int y, int flags)
	{
		// The kind leads the table and is passed again to createFromTable; coordinates leave fixed
		// point as shorts, and slot 15 is randomised.
		short table[] =
		{
			30,
			-1,
			(short) MathUtil.fromFixed(x),
			(short) MathUtil.fromFixed(y),
			0,
			0,
			20,
			150,
			300,
			100,
			-1,
			-1,
			0,
			(short) flags,
			5,
			(short) GameScreen.randomRange(0, 3),
			0,
			1,
			48,
			32,
			-1
		};

		return createFromTable(30, table);
	}

	void focusCamera(Graphics g)
	{
		saveHome();

		sprite2.getSprite().setPalette(frame);

		sprite2.setPosition(pixelX, pixelY);
		sprite2.render();
	}

	public boolean canAttackTarget(Actor other)
	{
		// Only state 3 allows an attack.
		if (state != 3)
		{
			return false;
		}

		if (other == GameScreen.sourceActor)
		{
			boolean jumping = GameScreen.sourceActor.isJumping();

			// params[4] picks the mode: 0 needs a grounded player's bounds, 1 a jumping player's
			// bounds, 2 a grounded player's hitBox2; any other value or mismatch ends in false.
			if (params[4] == 0)
			{
				if ( (!jumping) )
				{
					return (GameScreen.overlapsObject(this, GameScreen.sourceActor.bounds));
				}
			} else if (params[4] == 1)
			{
				if ( (jumping))
				{
					return (GameScreen.overlapsObject(this, GameScreen.sourceActor.bounds));
				}
			} else if (params[4] == 2)
			{
				if ( (!jumping) )
				{
					return GameScreen.overlapsObject(this, GameScreen.sourceActor.hitBox2);
				}
			}
		} else
		{
			// Other targets count only for kinds 30, 31, 26 and 27; createSoldier and createArcher
			// make 30 and 31.
			if (other.kind == 30 || other.kind == 31 || other.kind == 26 || other.kind == 27)
			{
				return GameScreen.overlapsObject(this, other.bounds);
			}

		}
		return false;
	}

	public Actor createArcher(int x, int y, int flags)
	{
		short table[] =
		{
			31,
			-1,
			(short) MathUtil.fromFixed(x),
			(short) MathUtil.fromFixed(y),
			0,
			0,
			20,
			150,
			100,
			-1,
			-1,
			0,
			(short) flags,
			0,
			5,
			(short) GameScreen.randomRange(0, 2),
			1,
			16,
			-1,
			0,
			0
		};

		return createFromTable(31, table);
	}

	public int[] findPathTo(Actor target)
	{
		int tile = 0;
		int dir = 0;
		int offset = 0;
		int tlx = 0;
		int tly = 0;
		int result[] =
		{
			0,
			0
		};
		int bx = MathUtil.fromFixed(target.posX);
		int by = MathUtil.fromFixed(target.posY);
		// Tiles are 40 pixels, so bx 130 gives tile 3 with remainder 10; the remainder is kept so
		// the result sits at the same offset inside its tile.
		int dx = bx / 40;
		int dy = by / 40;
		int fx = bx % 40;
		int fy = by % 40;
		// Side of the target this actor stands on
		if (posX - target.posX >= 0)
		{
			dir = 1;
		} else {
			dir = -1;
		}

		// Aims three tiles out on this actor's side; equal x counts as the right side.
		offset = dir * 3;
		tlx = dx + offset;
		tly = dy;

		if ( (GameScreen.isOutOfBounds(tlx, tly)) )
		{
			result[0] = posX;
			result[1] = posY;
			return result;
		}
		// Step back toward the target while the tile blocks
		while (true)
		{
			tile = GameScreen.getTileValue(tlx, tly);

			if ( (isBlocking(tile)) )
			{
				if ( (GameScreen.isOutOfBounds(tlx, tly)) )
				{
					result[0] = posX;
					result[1] = posY;
					return result;
				}
				// Moves one tile toward the target per pass, e.g. from tile 6 to 5 when the target
				// is at tile 3 and dir is 1, until a tile is free or out of bounds.
				tlx = tlx + (dir * -1);
				continue;
			} else
			{
				break;
			}
		}
		// Rebuilds fixed-point coordinates, then applies anchor offset and clamping.
		result[0] = MathUtil.toFixed(fx + (40 * tlx));
		result[1] = MathUtil.toFixed(fy + (40 * tly));

		applyAnchorOffset(result);
		clampOffsets(result);
		return result;
	}

	public void playEffect(Graphics g)
	{
		// A one-shot flag: it is cleared even when the frame is neither 0 nor 2 and nothing is
		// drawn.
		if (params[35] == 1)
		{
			getCellUnderneath().setPalette(animHit);

			if (getCurrentFrame() == 2)
			{
				getCellUnderneath().drawFrame(g, 196, pixelX, pixelY, flags);
			} else if (getCurrentFrame() == 0)
			{
				getCellUnderneath().drawFrame(g, 197, pixelX, pixelY, flags);
			}
			params[35] = 0;
		}
	}

	public boolean hasSameRoute(Actor other)
	{
		other.updateBounds(1);
		updateBounds(1);

		return (GameScreen.rectsOverlap(other.hitBox2, hitBox2));
	}

	public void drawOverlay(Graphics g)
	{
		// Created lazily and moved with the actor each call; once finished, params[4] resets and
		// the next call makes a fresh bubble.
		if (bubble == null)
		{
			bubble = new Sprite2 (GameScreen.actorPool[8], pixelX, pixelY);
			bubble.setAnim(0, 1);
		}
		attachSpriteAt(bubble, pixelX, pixelY, sprite2.transform);

		bubble.update(MathUtil.frameTime);

		if (bubble.isFinished())
		{
			params[4] = 0;
			bubble = null;
		}
	}

	public void drawProgressBar(Graphics g)
	{
		int baseX = 40;
		int sizeX = 80;

		if (params[3] == 2)
		{
			Actor player = GameScreen.sourceActor;

			if (player.partner == this)
			{

				if (params[4] > 0)
				{
					int barX = pixelX - baseX;
					int barY = pixelY + swayOffset + 15;
					int current = params[4];
					int max = params[5];

					g.setColor(0);

					MathUtil.drawRect(g, barX, barY + 1, sizeX, 6);

					// Blink between red and white
					if ( (MathUtil.frameCounter % 2 == 0))
					{
						g.setColor(0xff0000);
					} else
					{
						g.setColor( (0xffffff));
					}

					barX = barX + 1;
					barY = barY + 1;

					// Scales current over max to 79 pixels, so 5 of 10 fills 39; params[5] must be
					// non-zero.
					int fillWidth = current * (sizeX - 1) / max;
					MathUtil.fillRect(g, barX, barY, fillWidth, 5);
				}

			}

		}
	}

	public void drawTimerBar(Graphics g)
	{
		if (GameScreen.isMapFlagB())
		{
			if (GameScreen.activeCutscene == null)
			{
				if (isNearTarget())
				{
					GameScreen.sourceActor.partner.saveHome();

					int barX = GameScreen.sourceActor.partner.pixelX;
					int barY = GameScreen.sourceActor.partner.pixelY;

					barX = barX - 20;
					barY = barY - 55;

					g.setColor( (0xffffff));
					MathUtil.fillRect(g, barX, barY, 40, 8);
					g.setColor(0);
					MathUtil.drawRect(g, barX, barY + 1, 40, 8);
					g.setColor(0xff00);
					int width = 39;
					// params[8] out of 60 maps to 39 pixels, so 30 fills 19.
					width = params[8] * width / 60;
					MathUtil.fillRect(g, barX + 1, barY + 1, width, 7);
				}

			}
		}
	}

	void playAnimation(int anim, int aim)
	{
		// Going from no aim to an aim on the current animation first sets anim -1 so it restarts.
		if (aimIndex == -1 && aim != -1)
		{
			if (anim == getCurrentFrame())
			{
				sprite2.setAnim(-1, 1);
			}
		}

		sprite2.setAnim(anim, aim);
		aimIndex = aim;
	}

	void drawHealthBar2(Graphics g)
	{
		if (isActive() && !isPhaseDone() && params[2] != 0)
		{
			int dist = GameScreen.distanceTo(this, GameScreen.sourceActor);

			// Drawn only within 1708 units of the player.
			if (dist < 1708)
			{
				int current = params[2];
				int max = params[3];
				int barX = 213;
				int barY = 470;

				int fillWidth = 430;
				fillWidth = fillWidth - 3;
				// With 50 of 100 health, 427 times 50 over 100 gives 213 pixels.
				fillWidth = fillWidth * current / max;

				int col1 = 0xff0606;

				int col2 = 0xfa6e00;
				int col3 = 0x26e600;

				// Bar colour follows the remaining third of health
				if (current > max / 3 && current <= max * 2 / 3)
				{
					col3 = col2;
				} else if (current <= max / 3)
				{
					col3 = col1;
				}

				g.setColor(0x501f1f);
				MathUtil.drawRect(g, barX, barY, 430 - 2, 6);

				g.setColor( (0xffffff));
				MathUtil.fillRect(g, barX + 1, barY, 430 - 3, 5);

				g.setColor(col3);
				MathUtil.fillRect(g, barX + 1, barY, fillWidth, 5);
			}
		}
	}

	public void moveTo(int targetX, int targetY)
	{
		// Only turns the actor: facing false when the target lies to the right, true otherwise;
		// position is unchanged.
		if (posX != targetX || posY != targetY)
		{
			int dx = posX - targetX;

			if (dx < 0)
			{
				setFacing(false);
			} else
			{
				setFacing(true);
			}

		}
	}

}
