package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
  int type;
  int state;
  int layer;
  int heightOffset;
  int bitfield;
  int[] attrs;
  int[] areaRect = new int[4];
  int[] bounds;
  int[] bounds2 = new int[4];
  int[] bounds3;
  TileLayer sprite;
  Unit attachedTo;
  Unit partner;
  Drawable drawable;
  ScriptRunner effect2;
  int[] cellCache;
  TileLayer attackTarget;

  int posX;
  int posY;
  int speedX;
  int speedY;
  int turnRate;
  int boundsBottom;
  int screenX;
  int screenY;

  private static int[] altPos;

  private int offsetX;
  private int offsetY;

  /**
   * Rebuilds one box, picked by what: 0 areaRect, 1 bounds2, 2 bounds3, 3 the shared static
   * altPos, 4 bounds. All coordinates are fixed point with 8 fractional bits, so 1 pixel is 256.
   * Types 9, 10, 32 and 38, and units without a sprite map, take the else branch, which is keyed
   * by type instead.
   */
  final void updateBoxes(int what) {
      if (sprite != null && sprite.getMap() != null && type != 9 && type != 10 && type != 32 && type != 38)
      {
	  int mask;
	  int idx;
	  // The sequence offset is taken from the clamped frame, so a frame past the end still reads
	  // the last entry. It is negated per axis when bit 1 (horizontal) or bit 2 (vertical) of
	  // bitfield is set.
	  if (getCellIndex() >= 0 && clampCell() >= 0) {
	      idx = sprite.getMap().sequenceStarts[getCellIndex()] +
		  clampCell();
	      offsetX = sprite.getMap().getSeqDX(idx) << 8;
	      if ((bitfield & 1) != 0) offsetX = -offsetX;
	      offsetY = sprite.getMap().getSeqDY(idx) << 8;
	      if ((bitfield & 2) != 0) offsetY = -offsetY;
	  }

	  idx = getCellIndex();
	  int frame = getFrame();
	  int maxFrame = getLength();

	  // Boxes 2, 3 and 4 are allocated on first use. Any other value of what returns before
	  // anything is touched.
	  switch (what) {
	  case 0:
	    GameScreen.resetBounds(areaRect);
	    break;
	  case 1:
	    GameScreen.resetBounds(bounds2);
	    break;
	  case 2:
	    if (bounds3 == null) bounds3 = new int[4];
	    GameScreen.resetBounds(bounds3);
	    break;
	  case 3:
	    // altPos is static, so every unit writes the same array for box 3.
	    if (altPos == null) altPos = new int[4];
	    GameScreen.resetBounds(altPos);
	    break;
	  case 4:
	    if (null == bounds) bounds = new int[4];
	    GameScreen.resetBounds(bounds);
	    break;
	  default:
	    return;
	  }

	  // The box was already reset above, so an out-of-range frame leaves it reset rather than
	  // stale.
	  if (idx < 0 || frame < 0 || frame > maxFrame-1) {
	    return;
	  }

	  mask = sprite.getMap().getSeqFlags(idx, frame);

	  switch (what) {
	  case 0:
	    // A box is filled only when the frame has more sub-areas than its index. For example, box
	    // 2 needs at least 3.
	    if (sprite.getMap().countFrameSubs(mask) > 0)
	      this.renderSprite(idx, frame, 0, areaRect, bitfield & 0x7);
	    break;
	  case 1:
	    if (sprite.getMap().countFrameSubs(mask) > 1)
	      this.renderSprite(idx, frame, 1, bounds2, bitfield & 0x7);
	    break;
	  case 2:
	    if (sprite.getMap().countFrameSubs(mask) > 2)
	      this.renderSprite(idx, frame, 2, bounds3, bitfield & 0x7);
	    break;
	  case 3:
	    if (sprite.getMap().countFrameSubs(mask) > 3)
	      this.renderSprite(idx, frame, 3, altPos, bitfield & 0x7);
	    break;
	  case 4:
	    {
		boolean mirror = (bitfield & 1)!=0;
		sprite.getMap().measureSpriteRotated(bounds, idx, frame, 0, 0,
						   mirror?1:0);
		// The sprite box is in whole pixels. The position's fraction is dropped before shifting
		// back, so posX 0x1280 (18.5 px) adds 18, not 18.5.
		bounds[0] += posX >> 8; bounds[1] += posY >> 8;
		bounds[2] += posX >> 8; bounds[3] += posY >> 8;
		bounds[0] <<= 8; bounds[1] <<= 8;
		bounds[2] <<= 8; bounds[3] <<= 8;
	    }
	    if (this.heightOffset != 0) {
	      bounds[1] += this.heightOffset<<8; bounds[3] += this.heightOffset<<8;
	    }
	    break;
	  default:
	    break;
	  }
	}
	else {

	  // From here on only the boxes named in each case are rebuilt, and what is ignored except by
	  // type 38.
	  if (null == bounds) bounds = new int[4];

	  switch (type) {
	  case 2:
	    if (attrs[0] == 8)
	      {
		GameScreen.resetBounds(bounds);
		// A 20 by 20 pixel box centred on the position.
		bounds[0] = posX-(10<<8); bounds[1] = posY-(10<<8);
		bounds[2] = posX+(10<<8); bounds[3] = posY+(10<<8);
	      }
	    break;
	  case 9:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX+(this.attrs[8]<<8); bounds[1] = posY+(this.attrs[9]<<8);
	    bounds[2] = bounds[0]+(this.attrs[1]<<8); bounds[3] = bounds[1]+(this.attrs[2]<<8);
	    break;
	  case 10:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[1]<<8);
	    bounds[3] = posY+(this.attrs[2]<<8);
	    break;
	  case 32:
	    // bounds2 is an offset rectangle from attrs. bounds becomes the union of that rectangle
	    // with the sprite box.
	    bounds2[0] = posX+(this.attrs[1]<<8); bounds2[1] = posY+(this.attrs[2]<<8);
	    bounds2[2] = bounds2[0]+(this.attrs[3]<<8);
	    bounds2[3] = bounds2[1]+(this.attrs[4]<<8);
	    sprite.getMap().measureSpriteRotated(bounds, getCellIndex(), getFrame(), 0, 0, bitfield & 1);
	    bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	    bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	    bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    // union of both boxes
	    bounds[0] = MathUtil.minOf(bounds2[0], bounds[0]);
	    bounds[1] = MathUtil.minOf(bounds2[1], bounds[1]);
	    bounds[2] = MathUtil.maxOf(bounds2[2], bounds[2]);
	    bounds[3] = MathUtil.maxOf(bounds2[3], bounds[3]);
	    break;
	  case 38:
	    // Only what 1 or 4 changes anything for type 38. Other values leave both boxes as they
	    // were.
	    if (what == 1) {
	      bounds2[0] = posX + (this.attrs[5] << 8);
	      bounds2[1] = posY + (this.attrs[6] << 8);
	      bounds2[2] = posX + ((this.attrs[5]+this.attrs[7]) << 8);
	      bounds2[3] = posY + ((this.attrs[6]+this.attrs[8]) << 8);
	    } else if (what == 4) {
	      sprite.getMap().measureSpriteRotated(bounds, sprite.getSequence(), sprite.getFrame(), 0, 0, bitfield & 1);
	      bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	      bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	      bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    }
	    break;
	  case 100:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[1]<<8);
	    bounds[3] = posY+(this.attrs[2]<<8);
	    if (isHazard()) {
	      // For hazards areaRect becomes the same array as bounds, so a later reset or write of
	      // one changes the other.
	      areaRect = bounds;
	    }
	    break;
	  case 103:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[2]<<8);
	    bounds[3] = posY+(this.attrs[3]<<8);
	    break;
	  case 104:
	  case 105:
	    GameScreen.resetBounds(bounds);
	    bounds[0] = posX; bounds[1] = posY;
	    bounds[2] = posX+(this.attrs[0]<<8);
	    bounds[3] = posY+(this.attrs[1]<<8);

            // 5120 is 20 px. Two 20 px squares are set in opposite corners of the box: bottom-left
            // and top-right when attrs[3] is 1, otherwise top-left and bottom-right.
            if (type == 104 && attrs[2]==2) {
              GameScreen.resetBounds(areaRect);
              GameScreen.resetBounds(bounds2);
              if (attrs[3]==1) {
                areaRect[0] = bounds[0]; areaRect[1] = bounds[3] - 5120;
                areaRect[2] = bounds[0] + 5120; areaRect[3] = bounds[3];
                bounds2[0] = bounds[2] - 5120; bounds2[1] = bounds[1];
                bounds2[2] = bounds[2]; bounds2[3] = bounds[1] + 5120;
              }
              else {
                areaRect[0] = bounds[0]; areaRect[1] = bounds[1];
                areaRect[2] = bounds[0] + 5120; areaRect[3] = bounds[1] + 5120;
                bounds2[0] = bounds[2] - 5120; bounds2[1] = bounds[3] - 5120;
                bounds2[2] = bounds[2]; bounds2[3] = bounds[3];
              }
            }

	    break;
	  case 106:
	    GameScreen.resetBounds(bounds);
	    // 40 px wide and 240 px tall, centred on the position.
	    bounds[0] = posX-5120; bounds[1] = posY-30720;
	    bounds[2] = posX+5120; bounds[3] = posY+30720;
	    break;
	  case 107:
		  GameScreen.resetBounds(bounds);
		  bounds[0] = posX; bounds[1] = posY;
		  bounds[2] = posX+(this.attrs[1]<<8);
		  bounds[3] = posY+(this.attrs[2]<<8);
	    break;
	  case 108:
	    // The area box is kept as it was when the target uses animSheets[3].
	    if (attackTarget.getMap() != GameScreen.animSheets[3]) {
	      areaRect[0] = posX-(attrs[3]<<8);
	      areaRect[1] = posY-(attrs[4]<<8);
	      areaRect[2] = posX+(attrs[3]<<8);
	      areaRect[3] = posY+(attrs[4]<<8);
	    }

	    attackTarget.getMap().measureSpriteRotated(bounds, attackTarget.getSequence(),
								    attackTarget.getFrame(), 0, 0,
								    bitfield & 1);
	    bounds[0] += posX >> 8; bounds[1] += posY >> 8;
	    bounds[2] += posX >> 8; bounds[3] += posY >> 8;
	    bounds[0] <<= 8; bounds[1] <<= 8; bounds[2] <<= 8; bounds[3] <<= 8;
	    break;
          // No reset here; every corner of both boxes is overwritten.
          case 109:
            bounds[0] = posX; bounds[1] = posY;
            bounds[2] = posX+(this.attrs[0]<<8);
            bounds[3] = posY+(this.attrs[1]<<8);
            bounds2[0] = posX+(this.attrs[2]<<8);
            bounds2[1] = posY+(this.attrs[3]<<8);
            bounds2[2] = posX+((this.attrs[2]+this.attrs[4])<<8);
            bounds2[3] = posY+((this.attrs[3]+this.attrs[5])<<8);
            break;
	  default:
	    break;
	  }
	}
      }

    /**
     * Area 3 and any unknown value fall through to bounds, not altPos.
     */
    final int boxSum(int area) {
	    int sum;
    	switch(area)
	    {
	      case 0:
	    	sum = centerX(areaRect);
	        break;
	      case 1:
	    	sum = centerX(bounds2);
	        break;
	      case 2:
	      	sum = centerX(bounds3);
		    break;
	      case 4:
	      default:
	    	sum = centerX(bounds);
    	}

        return sum;
    }

    final int boxSpan(int area) {
	int span;
    	switch(area)
	    {
	      case 0:
	    	span = midpoint(areaRect);
	        break;
	      case 1:
	    	span = midpoint(bounds2);
	        break;
	      case 2:
	      	span = midpoint(bounds3);
		    break;
	      case 4:
	      default:
		span = midpoint(bounds);
    	}

        return span;
    }
  final boolean isNotFlagged(int param) {
    return !isNotBlockingType(param);
  }

  public final int mapFrame(int frameId, int angleValue, boolean singleFrame) {
    // later ranges win on shared boundaries; anything else maps to 78
    return angleValue >= AngleConstants.ANGLE_195 && angleValue <= AngleConstants.ANGLE_255 ? 85 :
	    (angleValue >= AngleConstants.ANGLE_165 && angleValue <= AngleConstants.ANGLE_195 ? 84 :
	    (angleValue >= AngleConstants.ANGLE_105 && angleValue <= AngleConstants.ANGLE_165 ? 83 :
	    (angleValue >= AngleConstants.ANGLE_75 && angleValue <= AngleConstants.ANGLE_105 ? 82 :
	    (angleValue >= AngleConstants.ANGLE_15 && angleValue <= AngleConstants.ANGLE_75 ? 81 :
	    ((angleValue >= AngleConstants.ANGLE_345 && angleValue <= AngleConstants.ANGLE_360)||(angleValue >= AngleConstants.ANGLE_0 && angleValue <= AngleConstants.ANGLE_15)? 80 :
	    (angleValue >= AngleConstants.ANGLE_285 && angleValue <= AngleConstants.ANGLE_345 ? 79 : 78))))));
  }

  /**
   * Returns false for a non-positive id or an id that is not found. Position is copied only when
   * copy is set, after the target's flags are updated.
   */
  final boolean transferTo(int defId, boolean copy) {
    boolean result = false;
    if (defId > 0) {
      Unit unit = GameScreen.findObjectSorted(defId);
      if (unit != null) {
        result = true;
        unit.updateFlags();
        if (copy) {
          unit.posX = this.posX;
          unit.posY = this.posY;
        }
      }
    }
    return result;
  }

  final boolean hasFlag1000() { return (attrs[2] & 0x1000) != 0; }

  final boolean hasFlag4000() { return (attrs[2] & 0x4000) != 0; }

  /**
   * The attached unit's flags are reverted first, then the whole attached chain is marked dead
   * recursively. Bit 0x8000 marks this unit as dead.
   */
  final void markDead() {
    unlinkAttached();
    if (attachedTo != null) {
      attachedTo.markDead();
      attachedTo = null;
    }
    bitfield |= 0x8000;
    GameScreen.pendingRedraw = true;
    if (GameScreen.cameraTarget == this) {
      GameScreen.cameraTarget = null;
    }
  }

  /**
   * Global cursor and focus references are cleared before the sprite and drawable are dropped, so
   * nothing global keeps pointing at a released unit.
   */
  final void release() {
    if (GameScreen.cursorTarget != null && GameScreen.cursorTarget == this) {
      GameScreen.cursorTarget = null;
      Actor.clearSelection();
    }

    if (GameScreen.focusItem != null && GameScreen.focusItem == this) {
      GameScreen.focusItem = null;
      GameScreen.resetBounds(GameScreen.cameraBounds);
    }

    sprite = null;
    attackTarget = null;
    effect2 = null;
    if (drawable != null) {
      drawable.free();
      drawable = null;
    }
  }

  final boolean isActive() { return (bitfield & 0x20) == 0; }

  /**
   * Bit 0x20 set means inactive, as read by isActive. Type 100 with attrs[0] 6 also loses bit 4.
   */
  final void deactivate() {
    bitfield |= 0x20;
    if (type == 100) {
      if (attrs[0] == 6) {
        bitfield &= ~4;
      }
    }

    if (GameScreen.focusItem != null && GameScreen.focusItem == this) {
      GameScreen.focusItem = null;
      GameScreen.resetBounds(GameScreen.cameraBounds);
    }
    if (GameScreen.cursorTarget != null && GameScreen.cursorTarget == this) {
      GameScreen.cursorTarget = null;
      Actor.clearSelection();
    }
    if (GameScreen.cameraTarget == this) {
      GameScreen.cameraTarget = null;
    }
  }

  final void saveCell() {
    // Converts to whole screen pixels relative to layer 1's offset. restoreCell reverses it, but
    // the sub-pixel fraction is lost on the round trip.
    screenX = (posX >> 8) - TileLayer.getOffsetX(1);
    screenY = (posY >> 8) - TileLayer.getOffsetY(1);
  }

  final void restoreCell() {
    posX = (screenX + TileLayer.getOffsetX(1)) << 8;
    posY = (screenY + TileLayer.getOffsetY(1)) << 8;
  }

  final int getState() {
    return layer;
  }

  /**
   * Tiles are 20 px. Pixel 45 maps to tile 2. The result is cached in slot 8 of a 17-slot array.
   */
  final int computeCell() {
    if (this.cellCache == null) {
      this.cellCache = new int[17];
    }
    int tx = (posX >> 8) / 20;
    int ty = (posY >> 8) / 20;
    this.cellCache[8] = GameScreen.getTileValue(tx, ty);
    return this.cellCache[8];
  }

  final boolean isFlying() { return ((bitfield & 0x10000) != 0) || type == 2; }

  final boolean isCollidable() {
    return ((bitfield & 0x0000001) != 0);
  }

  /**
   * Copies bit 1 of bitfield into bit 1 of the sprite's flags.
   */
  final void updateSolidFlag() {
    if (sprite != null) {
      if ((bitfield & 0x0000001) != 0) {
	sprite.flags |= 1;
      } else if ((bitfield & 0x0000001) == 0) {
	sprite.flags &= ~1;
      }
    }
  }

  final boolean isSolid() { return (bitfield & 1) != 0; }

  final int getCellIndex() {
    return (this.sprite == null || this.sprite.getMap() == null)?-1:this.sprite.getSequence();
  }

  final int getLength() {
    return (this.sprite == null || this.sprite.getMap() == null)?0:this.sprite.getFrameCount();
  }

  /**
   * Frames at or past the end clamp to the last one. With no sprite the length is 0, so this
   * returns -1 whenever the frame is not negative.
   */
  final int clampCell() {
    int frame = this.getFrame();
    return frame >= this.getLength()?this.getLength() - 1:frame;
  }

  final SpriteSheet getMap()
	{
		SpriteSheet sheet = null;
		if(sprite != null)
		{
			//return conventional sprite map
			sheet = sprite.getMap();
		}
		else if(GameScreen.tileMapCommon[type] >= 0)
		{
			//return common sprite map
			sheet = GameScreen.animSheets[GameScreen.tileMapCommon[type]];
		}
		return sheet;
	}

  final boolean isSpecial() { return this.type == 31 || this.type == 27; }

  final boolean isTrigger() {
    if(this.type == 31) {
      if(this.state == 17 && this.getCellIndex() == 25 && this.getLength() > getFrame())
	return true;
    } else if(this.type == 27 && this.state == 18 && this.getCellIndex() == 64) {
      return true;
    }
    return false;
  }

  public final void resetAccum() {
      this.speedX = this.speedY = 0;
      this.turnRate = this.boundsBottom = 0;
  }

  final void applyMotion() {
      if(GameScreen.speedScaled) {
	  // Integer division truncates toward zero, so per-tick amounts smaller than the divisor are
	  // lost.
	  speedX += turnRate / GameScreen.saveVersion; speedY += boundsBottom / GameScreen.saveVersion;
	  posX += speedX / GameScreen.saveVersion; posY += speedY / GameScreen.saveVersion;
      } else {
	  speedX += turnRate; speedY += boundsBottom; posX += speedX; posY += speedY;
      }

      // Accelerations are one-shot and must be added again before every call.
      turnRate = boundsBottom = 0;
  }

  public final void setPosition(int col, int row, boolean playerControl) {
      this.posX = col; this.posY = row;
      if(playerControl) {
          if(GameScreen.isPressed(1028)) {
              setCommand(32, -1);
          } else if(GameScreen.isPressed(2304)) {
              setCommand(31, -1);
          } else if(GameScreen.isPressed(4242)) {
              setCommand(30, -1);
              setMirrored(true);
          } else if(GameScreen.isPressed(8776)) {
              setCommand(29, -1);
              setMirrored(false);
          }
      } else {
          // Without player control the current sequence is remapped: 31 or 32 becomes 34, 29 or 30
          // becomes 33, and any other value is reissued as it is.
          col = this.getCellIndex();
          if(col != 32 && col != 31) {
              if(col == 29 || col == 30) {
                  col = 33;
              }
          } else {
              col = 34;
          }

          setCommand(col, -1);
      }
  }

  public final boolean nearPlayer() {
      Unit playerUnit = GameScreen.gameCore;
      // Within 40 px horizontally and 20 px vertically.
      return MathUtil.abs(playerUnit.posX - this.posX) < 10240 && MathUtil.abs(playerUnit.posY - this.posY) < 5120;
  }

  public final boolean hitsPlayerBox() {
      Unit playerUnit = GameScreen.gameCore;
      return GameScreen.rectsIntersect(this.bounds, playerUnit.bounds2);
  }

  public final boolean isPickup() {
      return this.type == 31 && this.state == 16 || this.type == 30 && this.state == 23 || this.type == 27 && this.state == 19;
  }

  public final boolean hitsPlayerBody() {
      Unit playerUnit = GameScreen.gameCore;
      // areaRect is refreshed first, but the player's bounds2 is used as it currently stands.
      updateBoxes(0);
      return GameScreen.rectsIntersect(this.areaRect, playerUnit.bounds2);
  }

  public final boolean isEnemyType() {
      return this.type == 31 && this.state == 3 || this.type == 30 && this.state == 3 || this.type == 27 && this.state == 3 || this.type == 26 && (this.state == 1 || this.state == 3 || this.state == 2);
  }

  public final boolean hasGuard() {
      return this.attrs[10] == 1 && this.attrs[3] > 0;
  }

  public final boolean canGuard() {
      return this.hasGuard() && this.partner == null && this.isFreeActor();
  }

  public final boolean isFreeActor() {
    return tickEffect()?false
      :(isSelectedTarget()?false
        :(isTypeFive()?false
          :(this.state != 20 && this.state != 0 && this.state != 21 && this.state != 10 && this.state != 22 && this.state != 23 && this.state != 24 && this.state != 25 && this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 26 && this.state != 11 && this.state != 12 && this.state != 13)));
  }

  public final void activateGuard() {
      if(this.hasGuard()) {
          GameScreen.playEffect(4);
          this.transitionStateA(21);
      }
  }

  public final boolean isHazard() {
      return this.attrs[0] == 10 || this.attrs[0] == 11;
  }

  final void linkAttached() {
      if(this.attachedTo != null) {
          // GameState is true only while the attached unit shows sequence 97, and is cleared when
          // nothing is attached.
          if(this.attachedTo.getCellIndex() == 97) {
              GameScreen.GameState = true;
          }

          Unit placedItem = this.attachedTo;
          // -17 clears bit 0x10 while bits 8 and 4 are set. unlinkAttached undoes exactly these
          // three bits.
          placedItem.bitfield &= -17;
          placedItem.bitfield |= 8;
          placedItem.bitfield |= 4;
      } else {
        GameScreen.GameState = false;
      }

  }

  final void unlinkAttached() {
    if(this.attachedTo != null) {
      Unit placedItem = this.attachedTo;
      placedItem.bitfield |= 16;
      placedItem.bitfield &= -9;
      placedItem.bitfield &= -5;
    }

  }

  public final boolean isBoss() {
      return this.attrs[0] == 22 || this.attrs[0] == 23;
  }

  public final boolean isBossTarget() {
      return this.isBoss() && this.attackTarget.getSequence() == 10;
  }

  final boolean isTrapped() {
      if(this.attrs[0] == 26) {
          int cell = this.getCellIndex();
          if(cell == 62 || cell == 60) {
              return true;
          }
      }

      return false;
  }

  public final boolean isMover() {
      return this.attrs[5] == 2 && this.state == 1;
  }

  public final void updateGuardOffsets() {
      updateBoxes(0);
      updateBoxes(1);
      updateBoxes(2);
      // Subtraction binds tighter than the shift, so each value is (corner - pos) >> 8, a
      // whole-pixel offset from the position.
      this.attrs[11] = this.bounds3[0] - this.posX >> 8;
      this.attrs[12] = this.bounds3[1] - this.posY >> 8;
      this.attrs[13] = this.bounds3[2] - this.posX >> 8;
      this.attrs[14] = this.bounds3[3] - this.posY >> 8;
  }

  public final void updateState() {
      switch(this.type) {
      case 33:
          if(this.isIdle2()) {
              setCommand(0, -1);
          } else if(this.getCellIndex() != 15) {
              setCommand(1, -1);
          }
      }

  }

  public final boolean isIdle2() {
      return this.getCellIndex() == 5?false:this.attrs[1] == 0;
  }
}
