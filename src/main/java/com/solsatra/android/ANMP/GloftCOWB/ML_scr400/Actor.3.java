package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor {
	public static PathNode[] itemPool = new PathNode[1000];
	private static int shortStackSize = 0;
	private static short[] shortStack = new short[500];
	int moveX;
	int child4;
	int child5;
	int heightOffset;
	int flags;
	int[] params;
	int[] bounds;
	int[] hitBox;
	int depth;
	Sprite sprite;
	Sprite child3;
	Sprite animOverlay;
	int dataId;
	Animation animation;
	int state;
	int type;
	int posX;
	int posY;
	private int offsetX;
	private int offsetY;
	Actor child2;
	int[] cells;
	private Actor target;
	public PathNode cBox;
	int[] bounds2 = new int[4];
	int[] coll2 = new int[4];

	private void collideBox(ClipTarget clip, int x, int y, int eff) {
		if (child3 == null) {
			return;
		}
		Graphics3 gfx = child3.getGraphics();
		// These effect ids draw the attached sprite, mirrored when the angle lies in the
		// right-facing range, instead of the trail.
		if ((eff == 0) || (eff == 1) || (eff == 34) || (eff == 2) || (eff == 3) || (eff == 8) || (eff == 9) || (eff == -1)) {
			int tilt;
			if ((this.params[14] > AngleConstants.rightMin) && (this.params[14] < AngleConstants.rightMax)) {
				tilt = this.child3.drawFlags | 1;
				this.child3.drawFlags = tilt;
			}else {
				tilt = this.child3.drawFlags;
				tilt = tilt & ~1;
				this.child3.drawFlags = tilt;
			}
			this.child3.setPosition(this.child4, this.child5);
			this.child3.draw();
			return;
		}
		int deltaX = Game.cosFixed(this.params[14]) * -2;
		int deltaY = Game.sinFixed(this.params[14]) * -2;
		if ((this.params[14] > AngleConstants.leftMin) && (this.params[14] < AngleConstants.leftMax)) {
			int[] values = this.params;
			values[18] -= 2;
		}
		// At least two trail steps are always drawn, and the floor also keeps the alpha division
		// below from dividing by zero.
		if (this.params[18] < 2) {
			this.params[18] = 2;
		}
		int iX = x;
		int iY = y;
		// draws a fading trail behind the effect
		for (int i = 0; i < this.params[18]; i += 1) {
			int sx;
			int sy;
			// Alpha fades linearly from 128 for the first step towards 128/n for the last, e.g.
			// with 4 steps: 128, 96, 64, 32.
			gfx.setAlpha(0, ((this.params[18] - i) * 128) / this.params[18]);
			iX += deltaX;
			iY += deltaY;
			sx = Game.toScreenX(iX);
			sy = Game.toScreenY(iY);
			gfx.drawPart(clip, 2, 0, sx, sy, 0);
		}
		// Alpha must be restored to opaque before the head is drawn, or it and later draws inherit
		// the last trail alpha.
		gfx.setAlpha(0, 255);
		gfx.drawPart(clip, 3, 0, Game.toScreenX(x), Game.toScreenY(y), 0);
	}

	private void attachTo(Sprite overlay, int drawFlags) {
		if(overlay == null)
			return;
		overlay.drawFlags = drawFlags;
		overlay.setPosition(this.child4, this.child5+this.heightOffset);
		overlay.draw();
	}

	private static void attachAt(Sprite overlay, int x, int y, int drawFlags) {
		if(overlay == null)
			return;
		overlay.drawFlags = drawFlags;
		overlay.setPosition(x, y);
		overlay.draw();
	}

	private void computeVertices(Sprite spr, int anim, int frame, int kind, int[] rect, int transform) {
		if(kind == 4) {
			spr.getGraphics().computeRect(rect, anim, frame, 0, 0, transform & 0x7);
			// For kind 4 the rect comes back as two corners; converting to width/height lets the
			// shared code below treat every kind as origin plus size.
			rect[2] = rect[2] - rect[0];
			rect[3] = rect[3] - rect[1];
		} else {
			spr.getGraphics().transformPoint(anim, frame, kind, rect, transform & 0x7);
		}

		// Results are built in whole pixels: fixed-point offsets and positions are shifted right
		// by 8 here and the rect is shifted back left by 8 at the end.
		rect[0] = rect[0]+(this.offsetX>>8);
		rect[1] = rect[1]+(this.offsetY>>8);
		int scale = this.getStateValue();
		// Scale is a percentage; 0, negative or 100 all mean unscaled. For example a width of 40
		// at scale 150 becomes 60 before being added to the origin.
		if(scale > 0 && scale != 100) {
			rect[0] = (rect[0] * scale / 100) + (this.posX>>8);
			rect[1] = (rect[1] * scale / 100) + (this.posY>>8);
			// Kind 2 yields a single point, so only the first two entries are scaled and
			// positioned.
			if(kind != 2) {
				rect[2] = (rect[2] * scale / 100) + rect[0];
				rect[3] = (rect[3] * scale / 100) + rect[1];
			}
		} else {
			rect[0] = rect[0]+(this.posX>>8);
			rect[1] = rect[1]+(this.posY>>8);
			rect[2] = rect[2]+rect[0];
			rect[3] = rect[3]+rect[1];
		}

		rect[0] = rect[0] << 8;
		rect[1] = rect[1] << 8;
		rect[2] = rect[2] << 8;
		rect[3] = rect[3] << 8;
		// Kind 1 boxes are not shifted by the height offset.
		if(this.heightOffset != 0 && kind != 1) {
			rect[1] = rect[1]+(this.heightOffset << 8);
			rect[3] = rect[3]+(this.heightOffset << 8);
		}

	}

	public static void pushShort(int value) {
		// No bounds check: more than 500 pushes without the count being reset throws
		// ArrayIndexOutOfBoundsException; values outside the short range are truncated by the
		// cast.
		shortStack[shortStackSize++] = (short)value;
	}

	private static void appendLine(PathNode head, int x, int y) {
		PathNode node = new PathNode(x, y);
		PathNode last = head;

		while(last.next != null) {
			last = last.next;
		}

		last.next = node;
	}

	private void hitNeighbour(Actor attacker, int damage, int speed) {
		// Damage goes to params[3] while charge is ready, otherwise to params[1].
		if(this.isChargeReady()) {
			this.params[3] -= damage;
		} else {
			this.params[1] -= damage;
		}

		if(this.child2 != null) {
			this.startAnim(19);
		} else {
			boolean pushLeft = attacker.isFacingLeft();
			// For type 7 attackers the push direction comes from relative position instead of the
			// attacker's facing.
			if(attacker.type == 7) {
				pushLeft = this.posX < attacker.posX;
			}

			if(pushLeft) {
				this.setFacing(false);
				this.moveX = -speed;
			} else {
				this.setFacing(true);
				this.moveX = speed;
			}

			this.startAnim(26);
		}
	}

	private int[] findClearPosition(Actor other, int distance) {
		int[] result = new int[2];
		int px = Game.fromFixed(other.posX);
		int py = Game.fromFixed(other.posY);
		int col = px/Dimensions.tileWidth;
		int row = py/Dimensions.tileHeight;
		int offX = px%Dimensions.tileWidth;
		int offY = py%Dimensions.tileHeight;
		// The search starts distance tiles away on this actor's side of the other actor, then
		// walks back towards it.
		int dir = this.posX - other.posX < 0?-1:1;

		int checkCol = col+dir*distance;
		if(Game.isOutOfBounds(checkCol, row)) {
			result[0] = this.posX;
			result[1] = this.posY;
			return result;
		} else {
			// step back towards the other actor until a free tile is found
			while(this.isBlockedAt(Game.tileAt(checkCol, row))) {
				if(Game.isOutOfBounds(checkCol, row)) {
					result[0] = this.posX;
					result[1] = this.posY;
					return result;
				}

				checkCol += -1*dir;
			}

			// The original sub-tile offset is kept, so the result lands at the same spot within
			// the free tile.
			result[0] = Game.toFixed(offX+checkCol*Dimensions.tileWidth);
			result[1] = Game.toFixed(offY+row*Dimensions.tileHeight);
			this.applyParentOffset(result);
			clampToBounds(result);
			return result;
		}
	}

	private void setSpriteState(int value) {
		if(this.sprite != null && value > 0 && value != 100) {
			this.sprite.setState(value);
		}
	}

	private boolean checkCollision(int kind) {
		switch(kind) {
		case 0:
			this.updateBounds(0);
			if(Game.isZeroRect(this.coll2)) {
				return false;
			}

			return Game.isInside(this.coll2, Game.blockedIds);
		case 1:
			this.updateBounds(1);
			if(Game.isZeroRect(this.bounds2)) {
				return false;
			}

			return Game.isInside(this.bounds2, Game.blockedIds);
		case 4:
			this.updateBounds(4);
			return Game.isInside(this.bounds, Game.blockedIds);
		default:
			return false;
		}
	}

	private boolean checkAttackHit(int kind) {
		this.updateBounds(4);
		return Game.overlaps(this.bounds, Game.blockedIds);
	}

	private Actor findTargetEntity(int kind) {
		Actor found = null;
		int[] box;
		// While the player is in state 22, types 30 and 31 use their kind-1 box instead of the
		// collision box when searching for kind 0.
		if(kind == 0 && Game.player.state == 22 && (this.type == 31 || this.type == 30)) {
			this.updateBounds(1);
			if(Game.isZeroRect(this.bounds2)) {
				return null;
			}

			box = this.bounds2;
		} else {
			this.updateBounds(0);
			if(Game.isZeroRect(this.coll2)) {
				return null;
			}

			box = this.coll2;
		}

		int index = 0;

		// Only the first overlapping actor of the requested type is returned; the actor itself is
		// skipped by matching dataId.
		while(true) {
			if(index >= Game.actorCount2) {
				found = null;
				break;
			}

			found = Game.actors[index];
			if(this.dataId != found.dataId && kind == found.type) {
				found.updateBounds(2);
				if(!Game.isZeroRect(found.hitBox) && Game.overlaps(box, found.hitBox)) {
					break;
				}
			}

			++index;
		}

		return found;
	}

	private int getDirectionIndex(int angle) {
		int scaled;
		// A negative angle means "use the direction to the current focus" instead of a given
		// angle.
		if(angle < 0) {
			scaled = (Game.indexToAngle(this.getAngleToFocus()) << 8) + 5760;
		} else {
			scaled = (Game.indexToAngle(angle) << 8) + 5760;
		}

		// Adds half a sector before dividing into 11520-wide sectors, so each of the 8 directions
		// is centred on its angle; a result of 8 wraps back to sector 0.
		int index = scaled / 11520;
		return index >= 8?0:index;
	}

	public static PathNode findItemById(int id) {
		int index = 0;
		// Negative ids never match and return null without scanning.
		if(id >= 0) {
			// The pool is scanned only up to the first null slot, so entries must be packed from
			// index 0; anything stored after a gap is never found.
			while(index < Actor.itemPool.length && Actor.itemPool[index] != null) {
				if(Actor.itemPool[index].id == id) {
					return Actor.itemPool[index];
				}
				++index;
			}
		}

		return null;
	}

	public static int getDirectionOffset(int value) {
		// Odd values give offset 0, even values give 4.
		return (value & 1) != 0 ? 0:4;
	}

	static boolean isWeaponKind(int kind) {
		return kind == 2;
	}

	static boolean isSolidKind(int kind) {
		return kind == 1 || kind == 18 || kind == 4 || kind == 5 || kind == 6 || kind == 7 || kind == 11 || kind == 9 || kind == 10 || kind == 8 || kind == 16 || kind == 17 || kind == 19;
	}

	static boolean isNonPassiveKind(int kind) {
		return kind != 3 && kind != 2 && kind != 0 && kind != 12 && kind != 13 && kind != 14 && kind != 15;
	}
	static int getAttackPower(int kind) {
		// Roughly even chance of a 2x multiplier; only kind 8 uses it.
		int multiplier = Game.randomRange(0, 100) > 50 ? 2:1;
		int power;
		switch(kind) {
		case 0:
		case 1:
		case 2:
			// The damage table has 6 entries per level; entry 2 of the player's level row is used.
			power = PaletteConstants.damageTable[Game.player.getLevelIndex() * 6 + 2];
			break;
		case 3:
			power = 0;
			break;
		case 4:
		case 5:
			power = PaletteConstants.damageTable[Game.player.getLevelIndex() * 6 + 2]*Game.player.powerMultiplier;
			break;
		case 7:
			power = 10;
			break;
		case 8:
			power = multiplier * 40;
			break;
		case 9:
			power = 15;
			break;
		case 11:
			power = 20;
			break;
		case 12:
			power = 50;
			break;
		case 14:
			power = 5;
			break;
		case 15:
			power = 0;
			break;
		case 16:
			power = 30;
			break;
		case 17:
			power = 50;
			break;
		case 18:
			power = 50;
			break;
		case 20:
			power = 15;
			break;
		case 21:
			power = 10;
			break;
		case 22:
		case 23:
			power = 25;
			break;
		case 25:
			power = 35;
			break;
		case 26:
			power = 30;
			break;
		case 27:
			power = 10;
			break;
		case 28:
			power = 20;
			break;
		case 29:
			power = 25;
			break;
		case 30:
			power = 10;
			break;
		case 32:
			power = 50;
			break;
		case 33:
			power = 5;
			break;
		case 34:
			power = 20;
			break;
		default:
			power = 0;
			break;
		}
		return power;
	}

	private void setHitboxForKind(int kind){
		switch(kind){
			case 0: 
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: 
			case 6:
			case 10: {
				this.setBounds(40, 48);
				break;
			}
			case 7: 
			case 9:
			case 13:
			case 15:
			case 16:{
				this.setBounds(SpriteIds.effectSprite, 60);
				break;
			}
		}
	}

	public static Actor create(int kind, short[] data) {
		Actor actor = null;
		if(kind == 0) {
			actor = new ActorState();
			actor.initTypeData(kind, data);
			Game.addSprite(actor);
		} else if(kind != 2 || Game.actorCount < 50) {
			actor = new Actor();
			actor.initTypeData(kind, data);
			if(actor.type == 19 && actor.params[0] == 29) {
				Game.cursorSprite2 = actor;
			}

			if(kind != 102) {
				Game.addSprite(actor);
			}
		}

		return actor;
	}

	private void applyHitTo(Actor attacker, int damage, int speed) {
		this.startAnimAlt(20);
		boolean pushLeft = attacker.isFacingLeft();
		if(attacker.type == 7) {
			pushLeft = this.posX < attacker.posX;
		}

		if(pushLeft) {
			this.setFacing(false);
			this.moveX = -speed;
		} else {
			this.setFacing(true);
			this.moveX = speed;
		}

		int[] values = this.params;
		values[1] -= damage;
	}

	private static boolean isDrawnBefore(Actor first, Actor second) {
		// Orders by depth, then posY, then posX; an actor equal in all three is not drawn before
		// the other.
		return first.depth > second.depth || first.depth == second.depth && first.posY > second.posY || first.depth == second.depth && first.posY == second.posY && first.posX > second.posX;
	}

	private int[] boxFor(Actor other, int distance) {
		int[] result = new int[2];
		int px = Game.fromFixed(other.posX);
		int py = Game.fromFixed(other.posY);
		int col = px/Dimensions.tileWidth;
		int row = py/Dimensions.tileHeight;
		int offX = px%Dimensions.tileWidth;
		int offY = py%Dimensions.tileHeight;
		int dir = (this.posX - other.posX) < 0?-1:1;
		// Same search as findClearPosition with the distance fixed at 6 tiles.
		int checkCol = col+dir*6;
		if(Game.isOutOfBounds(checkCol, row)) {
			result[0] = this.posX;
			result[1] = this.posY;
			return result;
		} else {
			// step back towards the other actor until a free tile is found
			while(this.isBlockedAt(Game.tileAt(checkCol, row))) {
				if(Game.isOutOfBounds(checkCol, row)) {
					result[0] = this.posX;
					result[1] = this.posY;
					return result;
				}

				checkCol += -1*dir;
			}

			result[0] = Game.toFixed(offX+checkCol*Dimensions.tileWidth);
			result[1] = Game.toFixed(offY+row*Dimensions.tileHeight);
			this.applyParentOffset(result);
			clampToBounds(result);
			return result;
		}
	}

	private int  getParentIndex() {
		return this.sprite != null && this.sprite.getGraphics() != null?this.sprite.getSpriteIndex():-1;
	}

	private int getFrameTotal() {
		int anim = this.getTileCol();
		int frameCount = this.getTileLimit();
		Graphics3 gfx = this.getLevel();
		int total = 0;

		for(int i = 0; i < frameCount; ++i) {
			total += gfx.frameLength(anim, i);
		}

		return total;
	}

	private void clearParentState() {
		if(this.sprite != null) {
			this.sprite.setState(-1);
		}

	}

	private boolean updateAnimation() {
		boolean active = false;
		if(this.animation != null) {
			this.animation.update();
			active = true;
			if(this.animation.isFinished()) {
				// Returns true for the frame in which the animation finishes, even though it is
				// cleared then.
				this.animation = null;
			}
		}

		return active;
	}

	private boolean isActiveTrigger() {
		int scriptId = -1;
		switch(this.type) {
		case 1:
			scriptId = this.params[8];
			break;
		case 22:
			scriptId = this.params[0];
			break;
		case 27:
			scriptId = this.params[0];
			break;
		case 30:
			scriptId = this.params[0];
			break;
		case 31:
			scriptId = this.params[0];
			break;
		default:
			scriptId = -1;
		}

		return Game.activeScript != null && Game.activeScript.isRunning() && scriptId == Game.activeScript.scriptId;
	}

	private boolean hasNearbyEntity() {
		Actor other = null;
		this.updateBounds(0);
		if(Game.isZeroRect(this.coll2)) {
			return false;
		} else {
			for(int i = 0; i < Game.actorCount2; ++i) {
				other = Game.actors[i];
				if(this.dataId != other.dataId) {
					// Allocates a hit box lazily so that updateBounds(2) has an array to fill.
					if(other.hitBox == null) {
						other.hitBox = new int[4];
					}

					other.updateBounds(2);
					if(!Game.isZeroRect(other.hitBox) && Game.overlaps(this.coll2, other.hitBox)) {
						// Always true here, since other was just dereferenced.
						return other != null;
					}
				}
			}

			other = null;
			return other != null;
		}
	}

	private boolean checkEnemyContact() {
		this.updateBounds(0);
		if(Game.isZeroRect(this.coll2)) {
			return false;
		} else {
			for(int i = 0; i < Game.actorCount; ++i) {
				Actor other = Game.actorList[i];
				if(other != null) {
					if(other.type == 2 && other.state == 1) {
						if(other.params[0] == 2) {
							return this.canHit(other);
						}

						if(Game.overlapsBox(other, this.coll2)) {
							other.state = 2;
							return true;
						}
					} else if(other.type == 108 && Game.overlaps(other.coll2, this.coll2)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	private boolean consumeFlagA() {
		boolean set = (this.flags & 16384) != 0;
		if(set) {
			this.clearFlag(16384);
		}

		return set;
	}

	private boolean tryMoveStep() {
		int oldX = this.posX;
		int oldY = this.posY;
		this.applySpeed();
		this.resetPosition(true);
		// Only horizontal blocking is checked; a blocked step restores both coordinates and
		// returns false.
		boolean blockedLeft = this.moveX < 0 && this.isBlockedAt(this.cells[12]);
		boolean blockedRight = this.moveX > 0 && this.isBlockedAt(this.cells[13]);
		if(blockedLeft || blockedRight) {
			this.posX = oldX;
			this.posY = oldY;
			return false;
		}else {
			return true;
		}
	}

	private void updateEffectSprite() {
		// Overlay drawn only while flag 0x2000 is set; it holds on frame 5 once animation 4 ends.
		if((this.flags & '\u2000') != 0) {
			int sx = Game.toScreenX(this.boxMinAt(0));
			int sy = Game.toScreenY(this.boxMaxAt(0));
			if(this.animOverlay.getAnim() == 4 && this.animOverlay.isAnimDone()) {
				this.animOverlay.setFrame(5);
				Game.selectCameraTarget(23);
			}

			this.animOverlay.setPosition(sx, sy);
			this.animOverlay.draw();
		}

	}

	private int getAngleToFocus() {
		// Falls back to the player when no explicit target is set.
		Actor focus = this.target != null?this.target:Game.player;
		int dir = this.dirTo(focus);
		// Masks the result to 30 bits, clearing the sign bit and the bit below it.
		return dir & 1073741823;
	}

	private int tryInteract() {
		int result = -1;
		if (this.consumeFlagA()) {
			// A pending flag hit is consumed first and takes priority over contact checks this
			// frame.
			this.onAttacked(this, getAttackPower(4), 15, 4);
			result = 1;
		} else {
			this.updateBounds(0);

			for(int i = 0; i < Game.actorCount; ++i) {
				Actor other = Game.actorList[i];
				if (other != null) {
					if (other.type == 2) {
						// These projectile ids are never treated as hitting this actor here.
						if (other.state != 2 && other.params[0] != 7 && other.params[0] != 14 && other.params[0] != 15 && other.params[0] != 16 && other.params[0] != 17 && other.params[0] != 11 && other.params[0] != 21 && other.params[0] != 30 && other.params[0] != 22 && other.params[0] != 23 && other.params[0] != 24) {
							if (other.params[0] == 8) {
								other.updateBounds(4);
								if (Game.overlaps(other.bounds, this.coll2)) {
									// Always true inside the id-8 branch.
									if (other.params[0] != 13) {
										this.onAttacked(this, getAttackPower(other.params[0]), 1, other.params[0]);
										other.state = 2;
									}

									result = 1;
									break;
								}
							} else {
								if (other.params[0] == 2) {
									if (this.canHit(other)) {
										result = 1;
										break;
									}
									continue;
								} else if (other.params[0] == 3) {
									if (!Game.overlapsBox(other, this.coll2) || this.type == 26) {
										continue;
									}

									this.onAttacked(this, getAttackPower(other.params[0]), 2, other.params[0]);
									result = 2;
									break;
								}

								int[] box = this.coll2;
								// Id 34 is tested against the attached child's box when that child
								// is type 1 with params[3] 3.
								if (other.params[0] == 34 && this.child2 != null && this.child2.type == 1 && this.child2.params[3] == 3) {
									if (this.type == 31) {
										this.child2.updateBounds(0);
										box = this.child2.coll2;
									} else {
										this.child2.updateBounds(4);
										box = this.child2.bounds;
									}
								}

								if (!Game.overlapsBox(other, box)) {
									continue;
								}

								// Id 34 with no attached child ends the scan and reports no hit.
								if (other.params[0] == 34 && this.child2 == null) {
									result = -1;
									break;
								}

								// Records the impact point, raised by the height offset, on the
								// projectile.
								other.params[15] = this.posX;
								other.params[16] = this.posY + Game.toFixed(this.heightOffset);
								if (this.type == 30) {
									if (this.isChargeReady()) {
										other.params[17] = 1;
									} else {
										other.params[17] = 2;
									}
								} else if (this.type == 31) {
									other.params[17] = 2;
									// A ducking type 31 reflects the projectile: horizontal speed
									// reversed and halved, a fixed upward speed set, its id
									// cleared, and no damage taken.
									if (this.isDucking()) {
										other.params[3] = -other.params[3] / 2;
										other.params[4] = -7168;
										other.params[0] = -1;
										this.params[4] = 1;
										result = 1;
										break;
									}
								}

								this.onAttacked(this, getAttackPower(other.params[0]), 1, other.params[0]);
								other.state = 2;
								result = 1;
								break;
							}
						}
					} else if (other.type == 108) {
						if (other.params[5] == 32) {
							this.updateBounds(1);
							if (Game.overlaps(this.bounds2, other.coll2)) {
								this.onAttacked(this, getAttackPower(other.params[5]), other.params[5], other.params[5]);
								result = 4;
								break;
							}
						}
					} else if (other.type == 20) {
						if (other.canInteract(this)) {
							this.onAttacked(this, 27, 5, 31);
							result = 1;
							break;
						}
					} else if (other.type == 39) {
						if (other.state == 3 && other.matchesHitBox(other.hitBox, this)) {
							this.onAttacked(this, 27, 5, 31);
						}
					} else if (other.type == 8 && other.intersects(this)) {
						this.onAttacked(this, 27, 5, 31);
						result = 1;
						break;
					}
				}
			}
		}

		return result;
	}




	public static void linkItems(){
		// Same packing rule as findItemById: linking stops at the first empty slot. Each node with
		// a costFrom id gets its own id written into that node's costTo, so the link runs both
		// ways.
		for(int i = 0; i < Actor.itemPool.length && Actor.itemPool[i] != null; ++i) {
			if(Actor.itemPool[i].costFrom >= 0) {
				PathNode linked = findItemById(Actor.itemPool[i].costFrom);
				if(linked != null) {
					linked.costTo = Actor.itemPool[i].id;
				}
			}
		}

	}
	private void drawLines(){
		PathNode node = this.cBox;

		while(node != null) {
			PathNode next = node.next;
			if(next != null) {
				int x1 = Game.toScreenX(node.x);
				int y1 = Game.toScreenY(node.y);
				int x2 = Game.toScreenX(next.x);
				int y2 = Game.toScreenY(next.y);
				Game.setColor(16711680);
				Game.drawRect(x1, y1, x2, y2);
				node = next;
			} else {
				node = next;
			}
		}

	}

	public static void addReward(int reward) {
		switch(reward) {
			case 0:	Game.level += 10;
				++Game.counters[2];
				Game.selectCameraTarget(40);
				break;
			case 1:	Game.level += 50;
				++Game.counters[2];
				Game.selectCameraTarget(40);
				break;
			case 2:	Game.level += 100;
				++Game.counters[2];
				Game.selectCameraTarget(40);
				break;
			case 3: Game.player.params[2] += Game.player.params[1]*20/100;
				Game.selectCameraTarget(39);
				break;
			case 4: Game.player.params[2] += Game.player.params[1]*30/100;
				Game.selectCameraTarget(39);
				break;
			case 5:	Game.player.params[2] += Game.player.params[1]*40/100;
				Game.selectCameraTarget(39);
				break;
			case 6: Game.player.params[2] += Game.player.params[1]*80/100;
				Game.selectCameraTarget(39);
				break;
			case 7: Game.player.applyBonus(2);
				break;
			case 9: Game.player.setMode(1);
				Game.selectCameraTarget(41);
				break;
			case 10:Game.player.params[2] += Game.player.params[1]*100/100;
				Game.selectCameraTarget(39);
				break;
			case 13:Game.player.applyBonus(3);
				break;
			case 14:Game.selectCameraTarget(41);
				break;
			case 15:Game.player.applyBonus(5);
				break;
			case 16:Game.player.applyBonus(4);
				break;
		}

		// Every reward ends by capping params[2] at params[1], so the percentage bonuses can never
		// overfill it.
		if(Game.player.params[2] > Game.player.params[1]) {
			Game.player.params[2] = Game.player.params[1];
		}

	}

	public static int mapKindToIcon(int kind) {
		return kind == 2?7:(kind == 3?13:(kind == 4?16:(kind == 5?15:-1)));
	}

	public static int mapIconToKind(int icon) {
		return icon == 7?2:(icon == 13?3:(icon == 16?4:(icon == 15?5:-1)));
	}

	public static void triggerChainAction(int id) {
		Actor actor;
		// Follows the chain through params[9] while the linked actors are type 20; it stops at the
		// first missing or other-typed id. A chain that loops back on itself never ends.
		for(actor = Game.findActorById(id); actor != null && actor.type == 20; actor = Game.findActorById(actor.params[9])) {
			actor.enterState(3);
		}

	}

	private void enterState(int newState){
		switch (newState) {
			case 1:
				this.setAnim(this.params[2], -1);
				break;
			case 2:
				this.setAnim(this.params[0], 1);
				this.refreshState();
				break;
			case 3:
				this.setAnim(this.params[1], -1);
				this.refreshState();
				if(this.params[5] == 2) {
					Game.findActorById(this.params[9]).updateFlags();
				}
				break;
			case 4:
				this.setAnim(this.params[3], 1);
				break;
		}
		// The state is stored after the animation is set, in every case including unknown values.
		this.state = newState;
	}

	private void setPhase(int phase){
		switch (phase) {
			case 0:
				int variant = Game.randomRange(13,16);
				Game.spawnActor(this.posX, this.posY + Game.toFixed(this.heightOffset), 21, variant);
				break;
			case 1: Game.spawnActor(this.posX, this.posY, 5, 32).setFacing(this.isFacingLeft());
				break;
			case 2: Game.spawnActor(this.boxMinAt(4), this.boxMaxAt(4), 5, 36);
		}

	}




	
}
