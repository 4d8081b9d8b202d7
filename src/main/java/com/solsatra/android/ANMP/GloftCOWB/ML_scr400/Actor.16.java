package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor
{
	int type;
	int state;
	int posX;
	int posY;
	int depth;
	Actor child;
	int hitBox[];
	int[] cells;
	int bounds2[] = new int[4];
	int bodyBox[] = new int[4];
	int params[];

	public final void setFlag(final boolean bFlag)
	{
		final int value = bFlag ? 1 : 0;
		switch (this.type)
		{
		case 0:
			this.params[16] = value;
			break;

		case 31:
			this.params[5] = value;
			break;

		case 30:
			this.params[6] = value;
			break;

		case 22:
			this.params[5] = value;
			break;

		case 27:
			this.params[5] = value;
			break;
		}
	}

	public final void resetPosition(final boolean flag)
	{
		// The bounds are refreshed before sampling because applyKnockback reads bounds2; the
		// passed tile is the one holding the actor's fixed-point position.
		this.updateBounds(1);
		this.applyKnockback((this.posX >> 8) / GameConfig.tileHeight, (this.posY >> 8) / GameConfig.tileHeight, 0, 0);
	}

	public final boolean canInteract(final Actor actor)
	{
		// Only state 3 can interact. For the player, params[4] picks the rule: 0 needs the player
		// not held, 1 needs held, 2 needs not held and tests bounds2 rather than bodyBox.
		if (this.state != 3)
		{
			return false;
		}
		if (actor == Game.player)
		{
			final boolean held = Game.player.isHeld();
			if (this.params[4] == 0)
			{
				if (!held)
				{
					return Game.overlapsBox(this, Game.player.bodyBox);
				}
			}
			else if (this.params[4] == 1)
			{
				if (held)
				{
					return Game.overlapsBox(this, Game.player.bodyBox);
				}
			}
			else if (this.params[4] == 2 && !held)
			{
				return Game.overlapsBox(this, Game.player.bounds2);
			}
		}
		else if (actor.type == 30 || actor.type == 31 || actor.type == 26 || actor.type == 27)
		{
			return Game.overlapsBox(this, actor.bodyBox);
		}
		return false;
	}

	final void move(final int moveX, final int moveY, final int offsetX, final int offsetY)
	{
		if (Game.isScaled)
		{
			this.posX += (moveX / Game.limit + offsetX) / Game.limit;
			this.posY += (moveY / Game.limit + offsetY) / Game.limit;
			return;
		}
		this.posX += moveX + offsetX;
		this.posY += moveY + offsetY;
	}

	// Samples the tiles at the corners, edges and neighbours of the actor's box into cells.
	public final void applyKnockback(final int tileX, final int tileY, final int offsetX, final int offsetY)
	{
		// The array is made once with 17 slots and reused; slots 0 to 16 are all written below on
		// every call.
		if (this.cells == null)
		{
			this.cells = new int[17];
		}
		// The bounds hold fixed-point values with 8 fractional bits, so >> 8 gives whole pixels
		// before they are divided down into tile rows and columns.
		final int top = this.bounds2[1] >> 8;
		final int bottom = this.bounds2[3] >> 8;
		final int left = this.bounds2[0] >> 8;
		final int right = this.bounds2[2] >> 8;
		final int topRow = top / GameConfig.tileHeight + offsetY;
		final int bottomRow = bottom / GameConfig.tileHeight + offsetY;
		final int leftColumn = left / GameConfig.tileWidth + offsetX;
		final int rightColumn = right / GameConfig.tileWidth + offsetX;
		// Each corner's tile lookup is followed by updateFrameState with the same slot index and
		// the corner's pixel coordinates, so slots 4 to 7 and those calls must stay paired.
		this.cells[4] = Game.tileAt(leftColumn, topRow);
		this.updateFrameState(4, left, top);
		this.cells[5] = Game.tileAt(rightColumn, topRow);
		this.updateFrameState(5, right, top);
		this.cells[6] = Game.tileAt(leftColumn, bottomRow);
		this.updateFrameState(6, left, bottom);
		this.cells[7] = Game.tileAt(rightColumn, bottomRow);
		this.updateFrameState(7, right, bottom);
		this.cells[1] = Game.tileAt(tileX, topRow);
		this.cells[3] = Game.tileAt(tileX, bottomRow);
		this.cells[0] = Game.tileAt(leftColumn, tileY);
		this.cells[2] = Game.tileAt(rightColumn, tileY);
		this.cells[8] = Game.tileAt(tileX, tileY);
		this.cells[12] = Game.tileAt(tileX - 1, tileY);
		this.cells[13] = Game.tileAt(tileX + 1, tileY);
		this.cells[9] = Game.tileAt(tileX, tileY - 1);
		this.cells[10] = Game.tileAt(leftColumn, tileY - 1);
		this.cells[11] = Game.tileAt(rightColumn, tileY - 1);
		this.cells[14] = Game.tileAt(tileX, tileY + 1);
		this.cells[15] = Game.tileAt(leftColumn, tileY + 1);
		this.cells[16] = Game.tileAt(rightColumn, tileY + 1);
	}

	// Draws the health bar when the actor is near the player.
	final void collideWith(final ClipTarget graphicsObj)
	{
		if (!this.isActive2() || this.isPhaseTwo() || this.params[2] == 0 || Game.objectDistance(this, Game.player) >= GameConfig.viewRange << 1)
		{
			return;
		}
		final int health = this.params[2];
		final int maxHealth = this.params[3];
		graphicsObj.setColor(5250847);
		Game.fillRect(graphicsObj, Hud.barX, Hud.barY - 1, Hud.barWidth + 1, 6);
		graphicsObj.setColor(16777215);
		Game.drawRegion(graphicsObj, Hud.barX + 1, Hud.barY, Hud.barWidth, 5);
		int barColor;
		// Above two thirds of maxHealth the bar is one colour, above one third another, else a
		// third; e.g. with maxHealth 90, health 45 falls in the middle band.
		if (health > maxHealth / 3 && health <= (maxHealth << 1) / 3)
		{
			barColor = 16412160;
		}
		else if (health <= maxHealth / 3)
		{
			barColor = 16713222;
		}
		else
		{
			barColor = 2549248;
		}
		graphicsObj.setColor(barColor);
		// The filled width scales with health, e.g. health 30 of 60 with barWidth 40 draws 20
		// pixels; maxHealth must not be zero.
		Game.drawRegion(graphicsObj, Hud.barX + 1, Hud.barY, health * Hud.barWidth / maxHealth, 5);
	}

	public final boolean intersects(final Actor actor)
	{
		actor.updateBounds(1);
		this.updateBounds(1);
		return Game.isInside(actor.bounds2, this.bounds2);
	}

	public final void spawnProjectile(final int kind, final int targetX, final int targetY)
	{
		Game.selectCameraTarget(42);
		final Actor spawnActor = Game.spawnActor(this.posX, this.posY, 3, kind);
		if (kind == 36)
		{
			spawnActor.depth = 10;
		}
		else
		{
			spawnActor.depth = this.depth;
		}
		final int startX = this.hitBox[0];
		final int startY = this.hitBox[1];
		// The arc's middle point sits halfway across, and its peak is 12800 fixed-point units (50
		// pixels) above the higher of the two ends.
		final int middleX = startX + targetX >> 1;
		final int topY = (startY <= targetY) ? startY : targetY;
		// These kinds store the arc in screen coordinates and are layered in front of or behind
		// the player by vertical position; the rest keep world coordinates.
		if (kind == 59 || kind == 43 || kind == 61)
		{
			if (this.posY > Game.player.posY)
			{
				spawnActor.depth = 19;
			}
			else
			{
				spawnActor.depth = 21;
			}
			spawnActor.params[2] = 0;
			spawnActor.params[4] = Game.toScreenX(startX);
			spawnActor.params[5] = Game.toScreenY(startY);
			spawnActor.params[6] = Game.toScreenX(middleX);
			spawnActor.params[7] = Game.toScreenY(topY - 12800);
			spawnActor.params[8] = Game.toScreenX(targetX);
			spawnActor.params[9] = Game.toScreenY(targetY);
			return;
		}
		spawnActor.params[2] = 0;
		spawnActor.params[4] = startX;
		spawnActor.params[5] = startY;
		spawnActor.params[6] = middleX;
		spawnActor.params[7] = topY - 12800;
		spawnActor.params[8] = targetX;
		spawnActor.params[9] = targetY;
	}

	/**
	 * A missing child is created once and kept; later calls reuse it by re-initialising and moving
	 * it. A negative index places nothing.
	 */
	final boolean placeChild(final int index, final int x, final int y)
	{
		boolean placed;
		if (index < 0)
		{
			placed = false;
		}
		else if (this.child == null)
		{
			placed = false;
			final Actor actor = create(9, new short[]
			{
				9,
				-1,
				(short)x,
				(short)y,
				(short)index,
				0,
				100,
				50,
				50,
				0,
				0,
				0,
				0,
				0,
				0
			});
			if (actor != null)
			{
				this.child = actor;
				this.child.params[7] = 3;
				placed = true;
			}
		}
		else if (this.child != null)
		{
			this.child.init(index, -1);
			this.child.posX = x;
			this.child.posY = y;
			placed = true;
		}
		else
		{
			placed = false;
		}
		return placed;
	}
}
