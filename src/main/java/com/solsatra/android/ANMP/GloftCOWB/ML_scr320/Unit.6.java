package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit
{
  int type;
  int state;
  int screenX;
  int posX;
  int screenY;
  int posY;
  int layer;
  Unit carried;
  Unit downNeighbor;
  Unit partner;
  private Unit target;
  int speedX;
  int speedY;
  int turnRate;
  int heightOffset;
  int[] attrs;
  int[] bounds;
  int[] bounds3;
  private int frameIndex;
  TileLayer sprite;
  TileLayer carriedSprite;
  TileLayer effect;
  ScriptRunner effect2;
  int[] areaRect = new int[4];
  public PathNode attachedItem;
  private static boolean alerted = false;
  // Five samples of (posX, posY, cell index, frame), oldest first
  private static int[] history = new int[20];

  private void updateIdleState()
  {
    switch (this.state) {
    case 0:
      if (this.attrs[5] == 0) {
        setMoveState(3);
      } else if (this.attrs[5] == 1) {
        if (this.attrs[8] <= 0) {
          this.attrs[8] += this.attrs[5];
          setMoveState(3);
        } else {
          setMoveState(1);
        }
      } else if (this.attrs[5] == 2) {
        setMoveState(1);
      } else if (this.attrs[5] == 3) {
        setMoveState(1);
      } else if (this.attrs[5] == 4) {
        setMoveState(3);
      } else if (this.attrs[5] == 5) {
        this.attachedItem = findItemById(this.attrs[9]);
        setMoveState(3);
      }

      break;
    case 1:
      if (this.attrs[5] == 1) {
        // In mode 1, attrs[8] counts down by frame time; leftover time is carried into the reload
        // from attrs[7] so the period does not drift.
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          this.attrs[8] += this.attrs[7];
          setMoveState(2);
        }
      } else if ((this.attrs[5] == 2) && (
        (isCollidingItem()) || (consumeFlagBit())))
      {
        setMoveState(2);
      }

      break;
    case 2:
      if (this.sprite.isDone())
        setMoveState(3);
      break;
    case 3:
      if (this.attrs[5] == 1) {
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          // Leaving state 3 reloads the timer from attrs[6], so attrs[6] and attrs[7] set how long
          // states 3 and 1 last.
          this.attrs[8] += this.attrs[6];
          setMoveState(1);
        }
      } else if (this.attrs[5] == 3) {
        this.attrs[8] -= MathUtil.frameDelta;
        if (this.attrs[8] <= 0) {
          // Mode 3 waits only once: the timer is pinned at 0 and not reloaded.
          this.attrs[8] = 0;
          setMoveState(1);
        }
      }
      else if (this.attrs[5] == 5) {
        // attrs[10] is moved 8 bits left into fixed point before it is used as a per-frame step.
        moveBy(this.attrs[10] << 8, MathUtil.frameDelta);
        updateBoxes(2);
      }
      break;
    case 4:
      if (this.sprite.isDone())
        setMoveState(1);
      break;
    }
  }

  private void updateSelection()
  {
    updateBoxes(0);

    // Only one unit at a time can hold the player as its partner; it is released once the player
    // leaves this unit's area.
    if ((GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, this.areaRect)) && (GameScreen.gameCore.partner == null))
    {
      GameScreen.gameCore.partner = this;
      GameScreen.gameCore.setState(35);
      GameScreen.setViewMode(3);
      GameScreen.gameCore.speedX = 0;
      GameScreen.gameCore.speedY = 0;
    } else if ((!GameScreen.containsPoint(GameScreen.gameCore.posX, GameScreen.gameCore.posY, this.areaRect)) && 
      (GameScreen.gameCore.partner == this))
    {
      GameScreen.gameCore.partner = null;
    }

    if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner == this))
    {
      // While paired, the player is held at the vertical middle of this unit's area.
      GameScreen.gameCore.posY = ((this.areaRect[1] + this.areaRect[3]) >> 1);
    }

    if ((this.speedX != 0) && (this.speedY != 0))
    {
      this.attrs[4] = 1;
      this.attrs[5] = 1;
    }

    applyMotion();
  }

  private void updateSpawnState()
  {
    switch (this.state) {
    case 0:
      if (this.attrs[1] > 0) {
        if (GameScreen.helpPanel == null) {
          GameScreen.helpPanel = GameScreen.findObjectSorted(this.attrs[1]);
        }
        if (GameScreen.helpPanel == null) {
          // The followed object no longer exists, so state 1 removes this marker on the next
          // update.
          this.state = 1;
          break;
        }
        this.posX = GameScreen.helpPanel.posX;
        this.posY = GameScreen.helpPanel.posY;
        if (GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect)) {
          // Once the followed object is inside the view, state 2 just tracks it and shows no edge
          // marker.
          this.state = 2;
          break;
        }
      }
      else if (GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect)) {
        this.state = 1;
        break;
      }

      // The view centre is the player's tile position plus (160, 120), shifted left 8 bits into
      // the same fixed-point units as posX and posY.
      int pointX = GameScreen.playerX + 160 << 8;
      int pointY = GameScreen.playerY + 120 << 8;
      // Adding half of a 45-degree step before dividing rounds the angle to the nearest of eight
      // directions; the result is then folded into 0..8 by the modulo below.
      int direction = (MathUtil.buildArcTable(this.posX - pointX, this.posY - pointY) + AngleConstants.ANGLE_23) / AngleConstants.ANGLE_45;
      int distance = GameScreen.distanceBetweenCells(pointX, pointY, this.posX, this.posY) / 320;
      // Range buckets: farther than 2 units maps to 0, 1 to 2 maps to 1, and under 1 maps to 2.
      // The sequence index is 52 + direction + 9 * range, so for direction 3 at range 1 it is 52 +
      // 3 + 9 = 64.
      int range = distance > 2 ? 0 : (distance >= 1) && (distance <= 2) ? 1 : 2;

      this.attrs[2] = (52 + direction % 9 + range * 9);

      // The marker rectangle is the view inset by 7680 on each side, which is 30 pixels once the
      // 8-bit fixed point is removed, so 15360 comes off each width and height.
      int rectX = GameScreen.viewRect[0] + 7680;
      int rectY = GameScreen.viewRect[1] + 7680;
      int rectW = GameScreen.viewRect[2] - GameScreen.viewRect[0] - 15360;
      int rectH = GameScreen.viewRect[3] - GameScreen.viewRect[1] - 15360;

      // Clip the line from the view centre to the unit against the inner view rect;
      // the crossing point becomes the marker position
      int hit = MathUtil.segmentHitsRect(pointX, pointY, this.posX, this.posY, rectX, rectY, rectW, rectH);
      if (hit != 0)
      {
        // Of the two crossings, pick the one lying between the centre and the unit on this axis;
        // if neither does, the coordinate drops to 0.
        if (pointX > this.posX) {
          if (MathUtil.scratchPoints[0][0] < pointX) pointX = MathUtil.scratchPoints[0][0];
          else if (MathUtil.scratchPoints[1][0] < pointX) pointX = MathUtil.scratchPoints[1][0]; else
            pointX = 0;
        }
        else if (pointX < this.posX) {
          if (MathUtil.scratchPoints[0][0] > pointX) pointX = MathUtil.scratchPoints[0][0];
          else if (MathUtil.scratchPoints[1][0] > pointX) pointX = MathUtil.scratchPoints[1][0]; else {
            pointX = 0;
          }

        }

        if (pointY > this.posY) {
          if (MathUtil.scratchPoints[0][1] < pointY) pointY = MathUtil.scratchPoints[0][1];
          else if (MathUtil.scratchPoints[1][1] < pointY) pointY = MathUtil.scratchPoints[1][1]; else
            pointY = 0;
        }
        else if (pointY < this.posY) {
          if (MathUtil.scratchPoints[0][1] > pointY) pointY = MathUtil.scratchPoints[0][1];
          else if (MathUtil.scratchPoints[1][1] > pointY) pointY = MathUtil.scratchPoints[1][1];
          else
            pointY = 0; }
      } else {
        // With no crossing the marker goes to the origin rather than keeping a stale point.
        pointY = pointX = 0;
      }
      this.screenX = GameScreen.toTileX(pointX);
      this.screenY = GameScreen.toTileY(pointY);

      setAnimation(this.attrs[2], -1);

      break;
    case 1:
      markDead();
      break;
    case 2:
      if (this.attrs[1] > 0) {
        if (GameScreen.helpPanel == null) {
          GameScreen.helpPanel = GameScreen.findObjectSorted(this.attrs[1]);
        }
        if (GameScreen.helpPanel == null) {
          this.state = 1;
        }
        else {
          this.posX = GameScreen.helpPanel.posX;
          this.posY = GameScreen.helpPanel.posY;
          // It has left the view again, so state 0 rebuilds the edge marker.
          if (!GameScreen.containsPoint(this.posX, this.posY, GameScreen.viewRect))
            this.state = 0;
        }
      }
      break;
    }
  }

  private boolean isWalkable()
  {
    // Cell 14 counts as walkable and cell 5 does not; otherwise only cells 0 to 7 do. The first
    // two checks must come before the range check, because 5 lies inside it.
    return getCellIndex() == 14 ? true : getCellIndex() == 5 ? false : (getCellIndex() >= 0) && (getCellIndex() <= 7);
  }

  private boolean isActive2() {
    return this.attrs[4] == 1;
  }

  private void computeSpeed()
  {
    this.attrs[6] = GameScreen.gameCore.baseSpeed;
    // The speed is drawn from two thirds of the base speed up to the full base speed; collidable
    // units move in the negative x direction.
    int speed = MathUtil.randomInRange(this.attrs[6] * 2 / 3, this.attrs[6]);
    this.speedX = (isCollidable() ? -speed : speed);
  }

  private static void sendAlert() {
    GameScreen.showEffect(0, 1, 1, 1, 13);
  }

  private void moveToSelected() {
    if (!isIdle2()) {
      if ((GameScreen.gameCore.isHeld()) && (GameScreen.gameCore.lockedBy == this) && (this.state == 3)) {
        if (tryInteract(92, this.posX + this.speedX, this.bounds[1]))
          linkAttached();
      } else {
        unlinkAttached();
      }
    }
  }

  private void updateState2()
  {
    switch (this.state) {
    case 0:
      if (isIdle2()) {
        alerted = false;
        this.state = 2;
        if (isActive2()) {
          GameScreen.showHint(GameScreen.hintId, 0);
          computeSpeed();
          this.attrs[5] = 2;
        }
      }
      else if (GameScreen.infoPanel == this) {
        this.state = 3;
        this.attrs[6] = (GameScreen.gameCore.baseSpeed + 1536);
        this.speedX = this.attrs[6];
      } else {
        this.state = 1;
      }
      break;
    case 1:
      if (GameScreen.gameCore.isHeld()) {
        moveToSelected();
      } else {
        if (tryInteract(34, this.posX, this.posY))
          linkAttached();
        if ((GameScreen.gameCore.partner == null) && (GameScreen.rectOverlaps(GameScreen.gameCore.areaRect, this.bounds))) {
          if (tryInteract(15, GameScreen.gameCore.posX, GameScreen.gameCore.posY))
            linkAttached();
          if (GameScreen.isKeyDown(16416)) {
            GameScreen.gameCore.setGrabbed(this);
            unlinkAttached();
          }
        }
      }

      break;
    case 2:
      if (GameScreen.infoPanel == this) {
        saveCell();
        // Past 40 pixels off the left edge, the unit returns to state 0 and sets flags 32 and 16,
        // but only if buffer 4 is not available.
        if ((this.screenX < -40) && (!checkBufferAvailable(4))) {
          this.state = 0;
          setFlagBit(32);
          setFlagBit(16);
        }
      }

      applyMotion();

      if ((!isActive2()) && (this.screenX < -40)) {
        checkBufferAvailable(4);
      }
      if (isActive2()) {
        if (checkBufferAvailable(1)) {
          sendAlert();
        }
        if (!alerted) {
          boolean flag = false;
          // alerted becomes true only when every active type-33 unit is past the left edge with
          // buffer 4 unavailable; one unit that is not stops the scan.
          for (int i = 0; i < GameScreen.spriteCount; i++) {
            Unit unit = GameScreen.particles[i];
            if ((unit.type != 33) || (!unit.isActive2()))
              continue;
            if ((unit.screenX < -40) && (!unit.checkBufferAvailable(4))) {
              flag = true;
            }
            else {
              flag = false;
              break;
            }
          }
          alerted = flag;
        }

        if (!alerted)
        {
          if ((this.frameIndex == 1) && (MathUtil.frameCount % 26 == 0)) {
            GameScreen.playSound(38);
          }
        }
        else if ((this.screenX < -40) && (!checkBufferAvailable(4)))
        {
          this.attrs[3] += 1;
          if (this.attrs[3] >= this.attrs[2]) {
            GameScreen.setJumpTimer(13);
            sendAlert();
            // attrs[5] counts the remaining passes. When it reaches 0 the unit is removed;
            // otherwise it respawns 640 to 960 pixels from the left edge at a new speed and a
            // random frame.
            this.attrs[5] -= 1;
            if (this.attrs[5] <= 0) {
              markDead();
            } else {
              this.attrs[3] = 0;
              computeSpeed();
              GameScreen.showHint(GameScreen.hintId, 0);
              this.screenX = (320 + MathUtil.randomInRange(320, 640));
              // The screen position plus the layer offset is turned back into fixed point, so posX
              // matches the new screenX.
              this.posX = (this.screenX + TileLayer.getOffsetX(1) << 8);

              this.sprite.resetFrame(MathUtil.randomInRange(0, this.sprite.getFrameCount()));
              if (this.frameIndex == 1) {
                GameScreen.playSound(38);
              }
            }
          }
        }
        else if ((this.frameIndex == 1) && (MathUtil.frameCount % 26 == 0)) {
          GameScreen.playSound(38);
        }
      }

      if ((GameScreen.gameCore.state != 57) && (isIdle2())) {
        updateBoxes(2);
        if ((!GameScreen.isZeroRect(this.bounds3)) && (GameScreen.rectOverlaps(this.bounds3, GameScreen.gameCore.areaRect))) {
          triggerEvent(GameScreen.gameCore, calcSkillValue(25), 13, 25);
        }
      }

      break;
    case 3:
      moveToSelected();
      saveCell();
      // From 192 pixels on, the unit drops the boosted speed (base + 1536) it was given on
      // entering state 3 and uses the base speed.
      if (this.screenX >= 192) {
        this.attrs[6] = GameScreen.gameCore.baseSpeed;
        this.speedX = this.attrs[6];
      }
      applyMotion();
      break;
    case 4:
      if (GameScreen.gameCore.partner == this) {
        this.posX = GameScreen.gameCore.posX;
        this.posY = GameScreen.gameCore.posY;
      } else if (this.downNeighbor != null) {
        this.posX = this.downNeighbor.posX;
        this.posY = this.downNeighbor.posY;
      } else {
        this.state = 1;
      }
      break;
    }
  }

  private void adjustForParent(int[] point) {
    if ((this.carried != null) && (this.carried.type == 38)) {
      point[0] = GameScreen.clamp2(point[0], this.carried.bounds2[0], this.carried.bounds2[2]);
      point[1] = GameScreen.clamp2(point[1], this.carried.bounds2[1], this.carried.bounds2[3]);
    }
  }

  private void resetToIdle() {
    this.downNeighbor = null;
    if (this.attrs[3] == 0)
      this.state = 5;
    else if (this.attrs[3] == 3)
      this.state = 5;
    else this.state = 2;

    if (this.attrs[3] != 3) {
      this.attrs[7] = GameScreen.gameCore.baseSpeed;
      this.speedX = this.attrs[7];
    }
  }

  private void moveTowardTarget() {
    if (GameScreen.gameCore.lockedBy == this) {
      if (tryInteract(92, this.posX + this.speedX, this.bounds[1]))
        linkAttached();
    } else {
      unlinkAttached();
    }
  }

  private void updateLogic() {
    if (!isSelectedTarget()) {
      switch (this.state) {
      case 0:
        if (this.attrs[3] == 3) {
          this.state = 1;
        } else {
          this.state = 2;
          this.attrs[7] = GameScreen.gameCore.baseSpeed;
          this.speedX = this.attrs[7];
        }
        return;
      case 1:
        if ((this.attrs[3] != 3) && (GameScreen.gameCore.partner == null) && (GameScreen.rectOverlaps(GameScreen.gameCore.areaRect, this.bounds))) {
          if (tryInteract(92, this.posX, this.bounds[1])) {
            linkAttached();
          }

          if (GameScreen.isKeyDown(1)) {
            GameScreen.gameCore.setGrabbed(this);
            unlinkAttached();
          }
        } else if ((this.attrs[3] != 3) && 
          (tryInteract(34, this.posX, this.bounds[1])))
        {
          linkAttached();
        }

        return;
      case 2:
        moveTowardTarget();
        if (this.attrs[3] == 3) {
          this.posX = GameScreen.gameCore.posX;
          this.posY = GameScreen.gameCore.posY;
        } else {
          this.attrs[7] = GameScreen.gameCore.baseSpeed;
          this.speedX = this.attrs[7];
          // Steering band: inside 140..180 the unit goes straight, left of 138 it turns positive,
          // and right of 180 it turns negative. The 138..140 gap also gives 0 through the final
          // else.
          if ((this.screenX > 140) && (this.screenX < 180)) {
            this.turnRate = 0;
          } else if (this.screenX < 138) {
            this.turnRate = 512;
          } else if (this.screenX > 142) {
            this.turnRate = -512;
          } else {
            this.turnRate = 0;
          }
          applyMotion();
        }

        return;
      case 3:
        break;
      case 4:
        if (this.sprite.isDone()) {
          setAnimation(1, -1);
          this.state = 3;
        }

        break;
      case 5:
        if (this.carriedSprite == null) {
          this.carriedSprite = new TileLayer(GameScreen.animSheets[3], this.screenX, this.screenY);

          this.carriedSprite.setSequence(66, -1);
        }

        // The offset rises by 5 each frame, so the abs <= 5 check passes only while it is between
        // -5 and 5, meaning the drop ends on the frame the offset crosses zero.
        this.heightOffset += 5;
        if (GameScreen.gameCore.partner == this) {
          GameScreen.gameCore.heightOffset = this.heightOffset;
        }
        if (Math.abs(this.heightOffset) <= 5) {
          if (this.attrs[3] == 3)
          {
            if (GameScreen.gameCore.partner == this) {
              GameScreen.gameCore.sendEvent(this, 30, 13);
              GameScreen.gameCore.partner = null;
              GameScreen.gameCore.heightOffset = 0;
            }
          }
          else if (GameScreen.gameCore.partner == this) {
            // downNeighbor is read without a null check here, so this path assumes a unit that is
            // not type 3 always has one while paired.
            this.posX = this.downNeighbor.posX;
            this.posY = this.downNeighbor.posY;
            GameScreen.gameCore.sendEvent(this, 9999, 13);
            GameScreen.gameCore.partner = null;
            GameScreen.gameCore.heightOffset = 0;
          }

          GameScreen.createParticle(this.posX, this.posY, -1, false, false, false, 64);
          GameScreen.createCommand(this.posX, this.posY, 21, 10);
          markDead();
        }

        applyMotion();
        return;
      default:
        return;
      }

      // States 3 and 4: ride along with the player or the node below
      moveTowardTarget();
      if (GameScreen.gameCore.partner == this) {
        if (GameScreen.gameCore.state != 68) {
          this.posX = GameScreen.gameCore.posX;
          this.posY = GameScreen.gameCore.posY;
        }
        if (this.attrs[3] == 2) {
          // attrs[4] is a countdown: type 2 empties it every frame, and type 3 empties it only
          // while the player's attrs[2] is at or below 0.
          if (--this.attrs[4] <= 0) {
            this.state = 5;
          }
        } else if ((this.attrs[3] == 3) && (GameScreen.gameCore.attrs[2] <= 0) && (--this.attrs[4] <= 0)) {
          this.state = 5;
        }
      } else if (this.downNeighbor != null) {
        this.posX = this.downNeighbor.posX;
        this.posY = this.downNeighbor.posY;
      } else if (this.attrs[3] == 3) {
        this.state = 5;
      } else {
        this.state = 1;
      }
    }
  }

  private boolean isNearTarget2()
  {
    GameScreen.gameCore.saveCell();
    GameScreen.gameCore.partner.saveCell();
    saveCell();
    // All three units save their cell first so that the screenX values compare in current screen
    // pixels; within 10 pixels counts as near.
    return MathUtil.absValue(GameScreen.gameCore.partner.screenX - this.screenX) <= 10;
  }

  private void updateCycle()
  {
    if (GameScreen.hasShieldFlag()) {
      switch (this.state) {
      case 0:
        this.screenY = 0;
        this.posY = (this.screenY + TileLayer.getOffsetY(1) << 8);
        this.speedX = 908;
        setFlagBit(4);
        transitionStateD(6);
        break;
      case 3:
        // 908 is the cruise speed; the turn rate pulls speedX back toward it, and the clamp below
        // keeps the result between 256 and 1560.
        this.turnRate = (this.speedX == 908 ? 0 : this.speedX > 908 ? -1024 : 1280);
        if (isNearTarget2())
          transitionStateD(7);
        break;
      case 5:
        this.turnRate = 1280;
        this.attrs[2] += MathUtil.frameDelta;
        if (this.attrs[2] >= this.attrs[3]) {
          this.attrs[2] = 0;
          transitionStateD(3);
        }
        break;
      case 6:
        this.turnRate = -1024;
        this.attrs[4] += MathUtil.frameDelta;
        if (this.attrs[4] >= this.attrs[5]) {
          this.attrs[4] = 0;
          transitionStateD(3);
        }
        break;
      case 7:
        if (isNearTarget2()) {
          if (this.carriedSprite == null) {
            this.carriedSprite = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

            this.carriedSprite.setSequence(3, -1);
            GameScreen.playSound(11);
          }

          if (this.effect == null) {
            this.effect = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

            this.effect.setSequence(17, -1);
          }

          if (MathUtil.frameCount % 16 == 0) {
            // The meter rises by 40 every 16 frames, so three steps (40, 80, 120) fill it. It is
            // capped at 100 before the transfer.
            this.attrs[8] += 40;
            GameScreen.playSound(11);
          }

          if (this.attrs[8] >= 100) {
            this.attrs[8] = 100;
            this.carriedSprite = null;
            this.effect = null;
            transitionStateD(0);
            transferTo(this.attrs[9], false);
            return;
          }

          if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.carriedSprite != null)) {
            GameScreen.gameCore.partner.carriedSprite.setSequence(185, -1);
          }
        }
        else
        {
          this.carriedSprite = null;
          this.effect = null;

          if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.carriedSprite != null)) {
            GameScreen.gameCore.partner.carriedSprite.setSequence(184, -1);
          }
        }

        this.attrs[6] += MathUtil.frameDelta;
        if (this.attrs[6] >= this.attrs[7]) {
          this.attrs[6] = 0;
          if (GameScreen.randomChance())
            transitionStateD(5);
          else {
            transitionStateD(6);
          }
          this.carriedSprite = null;
          this.effect = null;
        }

        this.speedX = 908;

        break;
      }

      this.speedX = GameScreen.clamp2(this.speedX, 256, 1560);
      applyMotion();
      saveCell();
      // Screen x is held within -320..640, and restoreCell then writes the clamped value back into
      // posX.
      if (this.screenX <= -320)
        this.screenX = -320;
      else if (this.screenX >= 640) {
        this.screenX = 640;
      }
      restoreCell();

      if (!GameScreen.rectOverlaps(this.bounds, GameScreen.viewRect)) {
        int edgeX;
        int actionType;
        if (this.screenX <= 0) {
          // When offscreen, the edge indicator sits 12800 (50 pixels) inside the nearer view edge,
          // raised by 10240 from the vertical middle.
          edgeX = GameScreen.viewRect[0] + 12800;
          actionType = 25;
        } else {
          edgeX = GameScreen.viewRect[2] - 12800;
          actionType = 26;
        }

        if (tryInteract(actionType, edgeX, midpoint(GameScreen.viewRect) - 10240))
          linkAttached();
      }
      else
        unlinkAttached();
    }
    else {
      saveCell();
      switch (this.state) {
      case 0:
        this.screenX = 160;
        this.screenY = -50;
        this.attrs[0] = this.attrs[1];
        transitionStateD(1);
        break;
      case 1:
        this.screenX = 160;
        // The unit slides in from -50 at 2 pixels per frame, taking 25 frames to reach 0.
        this.screenY += 2;
        if (this.screenY >= 0)
          transitionStateD(3);
        break;
      case 2:
        this.screenX = 160;
        this.screenY -= 2;
        if (this.screenY <= -50) {
          transitionStateD(0);
          setFlagBit(32);
        }
        break;
      case 3:
        this.screenX = 160;
        this.screenY = 0;
        if (GameScreen.isScrolling()) {
          this.carriedSprite = null;
          if (GameScreen.gameCore.state == 60) {
            transitionStateD(2);
            break;
          }
          // attrs[0] counts scroll frames; after attrs[1] of them the next animation plays. Reset
          // in state 0 makes the first cycle fire at once.
          this.attrs[0] += 1;
          if (this.attrs[0] >= this.attrs[1]) {
            transitionStateD(4);
            this.attrs[0] = 0;
          }
        } else {
          GameScreen.setPosition(GameScreen.toPixelX(160), GameScreen.cursor.posY);
        }
        break;
      case 4:
        this.screenX = 160;
        this.screenY = 0;

        if (this.carriedSprite == null) {
          this.carriedSprite = new TileLayer(GameScreen.animSheets[29], this.screenX, this.screenY);

          this.carriedSprite.setSequence(2, 1);
          GameScreen.playSound(11);
        }

        if ((this.carriedSprite != null) && (this.carriedSprite.isDone())) {
          if (GameScreen.gameCore.state == 60) {
            transitionStateD(2);
            break;
          }
          this.carriedSprite.setSequence(3, -1);
          GameScreen.setPosition(GameScreen.toPixelX(160), GameScreen.toPixelY(260));

          GameScreen.resetActionDelay();
          transitionStateD(3);
        }

        break;
      }

      restoreCell();
    }
  }

  private boolean hasPathFlag() {
    return this.attrs[18] == 1;
  }

  private void startPath() {
    triggerEvent(this.target, 5, 0, 20);
  }

  // Start, apex and end points of the jump arc toward the target
  private void computePathPoints() {
    this.attrs[11] = 0;
    if (hasPathFlag()) {
      this.attrs[12] = GameScreen.toTileX(this.posX);
      this.attrs[13] = GameScreen.toTileY(this.posY);
      this.attrs[14] = GameScreen.toTileX((this.target.posX + this.posX) / 2);
      // The apex is 80 pixels above the higher of the two endpoints, halfway across in x.
      this.attrs[15] = (GameScreen.toTileY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80);

      // The landing point is pushed 20 pixels past the target in the direction of travel.
      int offset = this.posX <= this.target.posX ? 20 : -20;
      this.attrs[16] = (offset + GameScreen.toTileX(this.target.posX));
      this.attrs[17] = GameScreen.toTileY(this.target.posY);
    } else {
      this.attrs[12] = MathUtil.toScreenUnit(this.posX);
      this.attrs[13] = MathUtil.toScreenUnit(this.posY);
      this.attrs[14] = MathUtil.toScreenUnit((this.target.posX + this.posX) / 2);
      this.attrs[15] = (MathUtil.toScreenUnit(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80);

      int offset = this.posX <= this.target.posX ? 20 : -20;
      this.attrs[16] = (offset + MathUtil.toScreenUnit(this.target.posX));
      this.attrs[17] = MathUtil.toScreenUnit(this.target.posY);
    }
  }

  private void updateAI() {
    if (isIdle()) {
      return;
    }
    if (tickEffect()) {
      return;
    }
    if (isSelectedTarget())
      return;
    // Until route 4 matches, units that have left state 0 stay frozen.
    if ((this.attrs[10] == 0) && (this.state != 0))
    {
      if (hasRouteMatch(4)) {
        this.attrs[10] = 1;
      }
      return;
    }

    this.target = GameScreen.gameCore;

    if ((isActiveSubState()) && 
      (((performAttack() == 1) && (this.attrs[1] <= 0)) || (tryLinkToOwner()))) {
      transitionStateE(11);
    }

    switch (this.state) {
    case 0:
      if (this.attrs[4] > 0) {
        this.effect2 = new ScriptRunner();
        this.effect2.start(ScriptRunner.findScriptIndex(this.attrs[4]));
        this.effect2.begin();
      }

      this.attrs[7] = this.attrs[8];
      transitionStateE(1);
      return;
    case 1:
      this.attrs[7] += 1;
      if (this.attrs[7] >= this.attrs[8]) {
        if (hasPathFlag()) {
          if (checkBufferAvailable(0)) {
            transitionStateE(7);
          }
          return;
        }
        transitionStateE(3);
      }
      return;
    case 5:
      this.layer = (this.target.layer + 1);
      this.target.updateBoxes(1);
      this.posX = this.target.boxSum(1);
      this.posY = this.target.boxSpan(1);
      startPath();
      return;
    case 8:
      this.layer = (this.target.layer + 1);
      this.target.updateBoxes(0);
      this.posX = (this.target.boxSum(0) + this.target.speedX);
      this.posY = this.target.boxSpan(0);
      startPath();
      transitionStateE(9);
      return;
    case 2:
      turnToward(this.target.posX, this.target.posY);
      if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
        steerToward(this.target.posX, this.target.posY, 1536);
      }
      else {
        clearPath();
        transitionStateE(3);
      }

      break;
    case 3:
      break;
    case 6:
      if (this.sprite.isDone())
        transitionStateE(7);
      return;
    case 4:
      if (this.sprite.isDone())
        transitionStateE(5);
      return;
    case 7:
      this.layer += 1;
      this.attrs[11] += 1;
      // The arc is sampled in 12 steps; from step 8 on, touching the target ends the jump early in
      // state 8.
      if (this.attrs[11] <= 12) {
        MathUtil.arcPoint(this.attrs[12], this.attrs[13], this.attrs[14], this.attrs[15], this.attrs[16], this.attrs[17], this.attrs[11] * MathUtil.unitScale / 12);

        if (hasPathFlag())
        {
          this.screenX = MathUtil.curveX;
          this.screenY = MathUtil.curveY;
          restoreCell();
        }
        else {
          this.posX = MathUtil.fixedToInt(MathUtil.curveX);
          this.posY = MathUtil.fixedToInt(MathUtil.curveY);
        }
        // The overlap is checked only late in the arc, so early contact near the start point does
        // not count as a hit.
        if (this.attrs[11] >= 8) {
          this.target.updateBoxes(0);
          updateBoxes(0);
          if (GameScreen.rectOverlaps(this.areaRect, this.target.areaRect)) {
            transitionStateE(8);
            this.layer -= 1;
          }
        }
      }
      else {
        transitionStateE(1);
        this.attrs[7] = 0;
        this.layer -= 1;
      }
      return;
    case 9:
      this.layer += 1;
      this.attrs[11] += 1;
      if (this.attrs[11] <= 12) {
        MathUtil.arcPoint(this.attrs[12], this.attrs[13], this.attrs[14], this.attrs[15], this.attrs[16], this.attrs[17], this.attrs[11] * MathUtil.unitScale / 12);

        if (hasPathFlag())
        {
          this.screenX = MathUtil.curveX;
          this.screenY = MathUtil.curveY;
          restoreCell();
        }
        else {
          this.posX = MathUtil.fixedToInt(MathUtil.curveX);
          this.posY = MathUtil.fixedToInt(MathUtil.curveY);
        }
      } else {
        transitionStateE(1);
        this.attrs[7] = 0;
        this.layer -= 1;
      }
      return;
    case 10:
      tryMoveWithinBounds();
      if (this.sprite.isDone()) {
        transitionStateE(1);
        resetAccum();
      }
      return;
    case 11:
    case 12:
      if (transferTo(this.attrs[9], true)) {
        this.attrs[9] = -1;
      }
      if (this.sprite.isDone())
        this.layer = (this.target.layer - 1);
      return;
    default:
      return;
    }

    // States 2 and 3: chase the target while it is in view
    turnToward(this.target.posX, this.target.posY);
    if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect))
    {
      transitionStateE(2);
    }
    else
    {
      int distance = GameScreen.distanceBetweenSprites(this, this.target);
      int verticalGap = MathUtil.absValue(this.target.screenY - this.screenY);
      steerToward(this.target.posX, this.target.posY, 1536);

      // An attack starts only within 80 pixels overall and 20 pixels vertically, and only when the
      // global attack timer is ready.
      if ((distance <= 80) && (verticalGap <= 20) && (GameScreen.isAttackReady())) {
        transitionStateE(6);
      }
    }
  }

  // Drops the oldest sample and appends the current one
  private void pushHistory() {
    // Samples are four ints each; shifting them down one slot frees slot 16..19 for the newest
    // sample.
    for (int i = 0; i < 4; i++) {
      history[(i * 4)] = history[((i + 1) * 4)];
      history[(i * 4 + 1)] = history[((i + 1) * 4 + 1)];
      history[(i * 4 + 2)] = history[((i + 1) * 4 + 2)];
      history[(i * 4 + 3)] = history[((i + 1) * 4 + 3)];
    }
    history[16] = this.posX;
    history[17] = this.posY;
    history[18] = getCellIndex();
    history[19] = getFrame();
  }

  private void fillHistory() {
    // Seeds all five samples with the current state, so later reads of old samples never see stale
    // data.
    for (int i = 0; i < 5; i++) {
      history[(i * 4)] = this.posX;
      history[(i * 4 + 1)] = this.posY;
      history[(i * 4 + 2)] = getCellIndex();
      history[(i * 4 + 3)] = getFrame();
    }
  }

  private boolean isMode0() {
    return this.attrs[20] == 0;
  }

  private boolean isMode1() {
    return this.attrs[20] == 1;
  }

  private boolean isMode2() {
    return this.attrs[20] == 2;
  }
}
