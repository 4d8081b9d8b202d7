package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

// Game unit: per-type update rules, collision and target checks, and path trail handling.
class Unit
{
  int state;
  int type;
  int posX;
  int posY;
  Unit partner;
  Unit carried;
  int[] cellCache;
  private PathNode animation;
  private Unit target;
  public PathNode attachedItem;
  int speedX;
  int speedY;
  int screenX;
  int flags;
  int[] attrs;
  int[] bounds;
  int[] bounds3;
  private int frameIndex;
  int layer;
  TileLayer sprite;
  TileLayer cursor2;
  int group;
  ScriptRunner effect2;
  int[] bounds2 = new int[4];
  int[] areaRect = new int[4];
  int lastCmd = -1;
  private int[][] frameTable = null;

  private void updateAction()
  {
    switch (GameScreen.levelIds[this.attrs[0]])
    {
    case 3:
      switch (this.sprite.getSequence())
      {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        alertNearbyUnits(50, 3, true);
        if (this.sprite.isDone())
          markDead();
        return;
      case 5:
      case 6:
        alertNearbyUnits(20, 1, true);
        return;
      case 8:
        updateBoxes(0);
        if ((this.areaRect[0] != this.areaRect[2]) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
        {
          GameScreen.spawnTileEffect(this.posX, this.posY, -1, false, false, false, 2);
          markDead();
        }
        return;
      case 11:
        alertNearbyUnits(50, 6, true);
        if (this.sprite.isDone())
          markDead();
        return;
      case 44:
        setAction(42, 1);
        return;
      case 53:
      case 54:
        // When no command has been recorded yet, the current sequence is restarted once so that
        // lastCmd gets set.
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }
        if (this.sprite.isDone()) {
          clearTimer(false);
          setAction(55, 1);
        }
        return;
      case 55:
        this.speedX = 0;
        this.speedY = 0;
        alertNearbyUnits(50, 3, false);
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 67:
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }
        if (this.sprite.isDone()) {
          setAction(68, 1);
        }
        return;
      case 68:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 74:
        if (this.sprite.isDone())
          markDead();
        return;
      default:
        return;
      }
    case 18:
      switch (this.sprite.getSequence())
      {
      case 0:
        if ((hasRouteMatch(4)) && ((isCollidingItem()) || (consumeFlagBit())))
          clearTimer(false);
        return;
      default:
        return;
      }
    case 26:
      break;
    case 29:
      // Damages the core only while sequence 36 is playing.
      if (getCellIndex() == 36) {
        updateBoxes(0);
        GameScreen.gameCore.updateBoxes(0);
        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.areaRect)))
          triggerAction(GameScreen.gameCore, calcSkillValue(29), 1, 29);
      }
      break;
    case 33:
      switch (this.sprite.getSequence()) {
      case 0:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          setAction(1, 1);
          clearTimer(false);
        }
        return;
      case 1:
      case 8:
      case 10:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 2:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
          setAction(3, 1);
        return;
      case 3:
        if (this.sprite.isDone()) {
          setAction(4, -1);
        }
        return;
      case 4:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.spawnTileEffect(this.posX, this.posY, -1, true, true, false, 14);

          spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
          GameScreen.createCommand(this.posX, this.posY, 21, 10);

          markDead();
        }
        return;
      case 5:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          clearTimer(false);
          GameScreen.spawnTileEffect(this.posX, this.posY, -1, true, true, false, 14);

          spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
          GameScreen.createCommand(this.posX, this.posY, 21, 10);

          markDead();
        }
        return;
      case 6:
      case 9:
      case 11:
        if (!GameScreen.hasAnimFlag()) {
          this.speedX = -1280;
          applyMotion();
        }
        saveCell();
        // Removed after it leaves the screen on the left by more than 40 pixels, unless buffer 4
        // still has room.
        if ((this.screenX < -40) && 
          (!checkBufferAvailable(4)))
          markDead();
        // The hit test runs in sequence 6, or in any of these sequences while the core is outside
        // state 57.
        if ((getCellIndex() == 6) || (GameScreen.gameCore.state != 57)) {
          updateBoxes(0);
          if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
            triggerAction(GameScreen.gameCore, calcSkillValue(26), 13, 26);
        }
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          if ((getCellIndex() != 9) && (getCellIndex() != 11)) {
            GameScreen.spawnTileEffect(this.posX, this.posY, -1, true, true, false, 14);

            spawnUnit(1, 10, 0, this.posX, this.posY, 0, 0);
            GameScreen.createCommand(this.posX, this.posY, 21, 10);

            markDead();
          } else {
            if (getCellIndex() != 11) {
              GameScreen.playSound(29);
            }
            setAction(10, 1);
          }
          clearTimer(true);
        }
        return;
      case 7:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          setAction(8, 1);
          clearTimer(false);
        }
        return;
      default:
        return;
      }
    case 34:
      switch (this.sprite.getSequence()) {
      case 5:
        if (GameScreen.distanceBetweenSprites(this, GameScreen.gameCore) <= 60)
          setAction(12, -1);
        return;
      case 12:
        // The random heading is chosen only once, while speed is still zero. Later ticks keep that
        // heading.
        if (this.speedX == 0) {
          // pick one of two diagonal headings at random
          int angle;
          if (MathUtil.random(0, 100) < 50) {
            angle = Angles.DEG_315;
          } else {
            angle = Angles.DEG_225;
          }
          // Speed is scaled by 10 from the cos and sin of 315 or 225 degrees. Facing is flipped
          // only when moving left.
          this.speedX = MathUtil.cos(angle) * 10;
          this.speedY = MathUtil.sin(angle) * 10;
          if (this.speedX < 0) {
            setFacing(true);
          }
        }
        applyMotion();
        if (!checkBufferAvailable(4)) {
          markDead();
        }
        return;
      case 26:
        updateBoxes(0);
        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.gameCore.state == 57)) {
          GameScreen.gameCore.updateBoxes(1);
          if (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)) {
            // A value of 9999 is passed only while the core is in state 57. Overlap in other
            // states is ignored.
            GameScreen.gameCore.receiveAttack(this, 9999, 0);
            setAction(43, 1);
            return;
          }
        }
        return;
      case 37:
        updateBoxes(0);
        if (!GameScreen.isZeroRect(this.areaRect)) {
          for (int i = 0; i < GameScreen.activeEffects; i++) {
            Unit other = GameScreen.spriteList[i];
            // Only armed type 30 and type 31 units from another group are hit. Each one is turned
            // to face away from this unit, has attrs[1] reset, and is sent to its type's own
            // state.
            if ((this.group != other.group) && ((other.type == 30) || (other.type == 31)) && (other.partner != null)) {
              other.updateBoxes(0);
              if ((!GameScreen.isZeroRect(other.areaRect)) && (GameScreen.intersects(this.areaRect, other.areaRect))) {
                if (this.posX > other.posX) {
                  other.setFacing(false);
                } else {
                  other.setFacing(true);
                }
                if (other.type == 30) {
                  other.attrs[1] = 0;
                  other.transitionStateA(20);
                } else {
                  other.attrs[1] = 0;
                  other.transitionStateB(14);
                }
              }
            }
          }
          if (GameScreen.gameCore.state == 60) {
            GameScreen.gameCore.updateBoxes(0);
            if (GameScreen.intersects(this.areaRect, GameScreen.gameCore.areaRect)) {
              GameScreen.gameCore.receiveAttack(this, 9999, 13);
            }
            return;
          }
        }
        return;
      case 43:
        if (this.sprite.isDone()) {
          markDead();
        }
        return;
      case 44:
      case 46:
      case 48:
        if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
        {
          GameScreen.playSound(29);
          // Steps to the following sequence, relying on each trigger sequence being followed
          // directly by its reaction.
          setAction(getCellIndex() + 1, 1);
          clearTimer(false);
        }
        return;
      case 45:
      case 47:
      case 49:
        if (this.sprite.isDone()) {
          setAction(getCellIndex() + 1, 1);
        }
        return;
      default:
        return;
      }
    case 38:
      switch (this.sprite.getSequence())
      {
      case 0:
        if (this.lastCmd == -1) {
          setAction(getCellIndex(), 1);
        }

        // Frame 13 schedules the event and timer. Because getFrame can return -1, there is no
        // match without a tile set.
        if (getFrame() == 13) {
          GameScreen.scheduleEvent(0, 3, 10);
          GameScreen.setTimer(300);
        }
        if (this.sprite.isDone()) {
          setAction(1, 1);
          return;
        }
        updateBoxes(0);

        if ((!GameScreen.isZeroRect(this.areaRect)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds2)))
        {
          triggerAction(GameScreen.gameCore, calcSkillValue(25), 13, 25);
        }
        return;
      case 1:
        if (this.sprite.isDone())
          markDead();
        return;
      case 47:
        if (GameScreen.intersects(this.bounds, GameScreen.gameCore.bounds2)) {
          setAction(49, 1);
        }
        return;
      case 48:
        if (GameScreen.intersects(this.bounds, GameScreen.gameCore.bounds2)) {
          setAction(50, 1);
        }
        return;
      case 49:
        if (this.sprite.isDone()) {
          setAction(47, -1);
        }
        return;
      case 50:
        if (this.sprite.isDone()) {
          setAction(48, -1);
        }
        return;
      case 53:
      case 55:
      case 57:
      case 59:
        if (hasRouteMatch(4)) {
          // Touching an enemy takes priority over the item or flag triggers and ends the unit
          // without spawning a child.
          if (isTouchingEnemy()) {
            if (GameScreen.hasAnimFlag()) {
              setAction(63, 1);
            } else {
              setAction(62, 1);
            }
            clearTimer(false);
            return;
          }
          if ((!isCollidingItem()) && (!consumeFlagBit())) {
            return;
          }
          setAction(getCellIndex() + 1, 1);
          spawnChild(false);
        }
        return;
      case 54:
      case 56:
      case 58:
      case 60:
        if (this.sprite.isDone())
          setAction(getCellIndex() + 1, -1);
        return;
      default:
        return;
      }
    default:
      return;
    }
    // shared by level types 26 and 29
    switch (this.sprite.getSequence())
    {
    case 10:
      if (this.sprite.isDone())
        setAction(12, -1);
      break;
    case 55:
      if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
      {
        setAction(56, 1);
        clearTimer(false);
      }
      break;
    case 56:
    case 58:
      if (this.sprite.isDone())
        markDead();
      break;
    case 57:
      if ((hasRouteMatch(4)) && ((isTouchingEnemy()) || (isCollidingItem()) || (consumeFlagBit())))
      {
        setAction(58, 1);
        clearTimer(false);
      }
      break;
    default:
      break;
    }
  }

  private int getFrame()
  {
    // Returns -1 when there is no sprite or tile set, so frame checks such as == 13 cannot match.
    if ((this.sprite == null) || (this.sprite.getTileSet() == null)) return -1;
    return this.sprite.getFrame();
  }

  private int sumFrameValues()
  {
    int frame = getCellIndex();
    int size = getLength();
    FrameData animIns = getMap();
    int c = 0;
    for (int i = 0; i < size; i++) c += animIns.readRecord(frame, i);
    return c;
  }

  private void resetController()
  {
    if (this.sprite == null) return;
    this.sprite.setEffect(-1);
  }

  private boolean tickEffect()
  {
    if (this.effect2 == null) return false;
    this.effect2.update();
    // Returns true on the tick the script finishes, even though effect2 is dropped on that same
    // tick.
    if (this.effect2.isFinished()) this.effect2 = null;
    return true;
  }

  private boolean isSelectedTarget()
  {
    int scriptId = -1;
    switch (this.type) {
    case 1:
      scriptId = this.attrs[8];
      break;
    case 22:
      scriptId = this.attrs[0];
      break;
    case 27:
      scriptId = this.attrs[0];
      break;
    case 30:
      scriptId = this.attrs[0];
      break;
    case 31:
      scriptId = this.attrs[0];
      break;
    }
    // This returns true only when the running dialog script matches the script id for this unit
    // type. Type 1 reads attrs[8], and types 22, 27, 30 and 31 read attrs[0]. Any other type keeps
    // -1.
    return (GameScreen.dialog2 != null) && (GameScreen.dialog2.isRunning()) && (scriptId == GameScreen.dialog2.scriptIndex);
  }

  private boolean isTouchingEnemy()
  {
    updateBoxes(0);
    if (GameScreen.isZeroRect(this.areaRect)) return false;
    for (int i = 0; i < GameScreen.activeEffects; i++) {
      Unit enemy = GameScreen.spriteList[i];
      if (this.group != enemy.group) {
        // The enemy's third box is created on first use because updateBoxes(2) writes into
        // bounds3.
        if (enemy.bounds3 == null) enemy.bounds3 = new int[4];
        enemy.updateBoxes(2);
        // Units in the same group are skipped, and an empty box never counts as a hit.
        if ((!GameScreen.isZeroRect(enemy.bounds3)) && (GameScreen.intersects(this.areaRect, enemy.bounds3))) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isCollidingItem()
  {
    updateBoxes(0);
    if (GameScreen.isZeroRect(this.areaRect)) return false;
    for (int i = 0; i < GameScreen.itemTotal; i++) {
      Unit item = GameScreen.menuItems[i];
      if (item == null) continue;
      if ((item.type == 2) && (item.state == 1)) {
        // Items whose attrs[0] is 2 end the scan with checkHitBy's result. Items after them in the
        // list are never tested.
        if (item.attrs[0] == 2)
          return checkHitBy(item);
        if (GameScreen.touches(item, this.areaRect)) {
          // Moves the item to state 2 so that later scans, which only accept state 1, cannot match
          // it again.
          item.state = 2;
          return true;
        }

      }
      else if ((item.type == 108) && (GameScreen.intersects(item.areaRect, this.areaRect))) {
        return true;
      }
    }

    return false;
  }

  private boolean consumeFlagBit()
  {
    // Bit 0x4000 is the same value as 16384, so the flag fires once and is cleared on the first
    // read. A second call returns false until the flag is set again.
    if ((this.flags & 0x4000) != 0) {
      clearFlag(16384);
      return true;
    }
    return false;
  }

  private boolean tryMoveWithinBounds()
  {
    int oldX = this.posX;
    int oldY = this.posY;
    applyMotion();
    updatePosition(true);
    // Both tests use the cell cache that updatePosition just refreshed. Index 12 is checked when
    // moving left and 13 when moving right. A vertical-only move never rolls back.
    boolean hasCollided1 = (this.speedX < 0) && (isNotFlagged(this.cellCache[12]));
    boolean hasCollided2 = (this.speedX > 0) && (isNotFlagged(this.cellCache[13]));
    if ((hasCollided1) || (hasCollided2)) {
      // Position is restored on a blocked move, but speed is left unchanged, so the caller decides
      // how to react.
      this.posX = oldX;
      this.posY = oldY;
      return false;
    }
    return true;
  }

  private void updateCursorPosition()
  {
    if ((this.flags & 0x2000) != 0) {
      int new_tx = GameScreen.toTileX(boxSum(0));
      int new_ty = GameScreen.toTileY(boxSpan(0));
      if ((this.cursor2.getSequence() == 4) && (this.cursor2.isDone())) {
        this.cursor2.setSequenceIndex(5);
        GameScreen.playSound(23);
      }
      this.cursor2.setOrigin(new_tx, new_ty);
      this.cursor2.render();
    }
  }

  private static int midpoint(int[] box)
  {
    // The >> binds looser than +, so this is (box[1] + box[3]) / 2. For example, a box from y 10
    // to 30 gives 20.
    return box[1] + box[3] >> 1;
  }

  private void updateFollowState()
  {
    switch (this.state) {
    case 0:
      setAction(5, -1);
      // Leaves state 0 only once this unit has become the core's leader. Until then it keeps
      // playing sequence 5.
      if ((GameScreen.gameCore.leader == null) || (GameScreen.gameCore.leader != this)) break;
      this.state = 1; break;
    case 1:
      setAction(this.attrs[0], -1);
      // This leaves state 1 only when there is no leader or the leader is another unit. That
      // mirrors the entry test in case 0.
      if ((GameScreen.gameCore.leader != null) && ((GameScreen.gameCore.leader == null) || (GameScreen.gameCore.leader == this))) break;
      this.state = 0;
    }
  }

  private void applyPartnerOffset()
  {
    if ((this.carried == null) || (this.carried.type != 38)) return;
    // Keeps the unit inside the carrier's box, from bounds2[0] to [2] on x and from [1] to [3] on
    // y.
    this.posX = GameScreen.clamp2(this.posX, this.carried.bounds2[0], this.carried.bounds2[2]);
    this.posY = GameScreen.clamp2(this.posY, this.carried.bounds2[1], this.carried.bounds2[3]);
  }

  private void attachToPartner()
  {
    if (this.carried == null)
    {
      updateBoxes(1);
      for (int i = 0; i < GameScreen.activeEffects; i++) {
        Unit spr = GameScreen.spriteList[i];
        if ((this.group != spr.group) && (spr.type == 38)) {
          spr.updateBoxes(1);
          // Attaches to the first type 38 unit from another group whose box overlaps this one.
          // Later candidates are ignored.
          if (GameScreen.intersects(this.bounds2, spr.bounds2)) {
            this.carried = spr;
            return;
          }
        }
      }
    } else {
      if ((this.carried != null) && (this.carried.type == 38)) {
        PathNode path = this.attachedItem;
        while (path != null) {
          path.x += this.carried.attrs[10];
          path.y += this.carried.attrs[11];
          path = path.parent;
        }
      }
      // Each tick the unit is shifted by the carrier's movement (attrs 10 and 11), along with
      // every node of its path, so the trail stays aligned with it.
      this.posX += this.carried.attrs[10];
      this.posY += this.carried.attrs[11];
    }
  }

  private void checkSpawnTrigger()
  {
    // No linking happens while the core has a partner, while the core is not in mode 1, or while
    // this unit is in one of its per-type excluded states.
    if ((GameScreen.gameCore.partner != null) || (GameScreen.gameCore.mode != 1) || ((this.type == 31) && ((this.state == 3) || (this.state == 16))) || ((this.type == 30) && ((this.state == 3) || (this.state == 23))) || ((this.type == 27) && ((this.state == 3) || (this.state == 19))))
    {
      return;
    }

    if ((GameScreen.gameCore.linkOwner == this) && (this.attrs[3] > 0) && (this.state != 21))
    {
      // Links only when the spot ahead at the next x step is clear. When it is not, the link is
      // left as it was.
      if (isClearAt(92, this.posX + this.speedX, this.bounds[1])) {
        linkAttached();
      }
    }
    else
      unlinkAttached();
  }

  private void randomizeSpawn() {
    if (this.group != -1) return;
    int r = GameScreen.randomRange(0, 100);
    // Ranges from one roll: 11 to 20 spawns kind 0 to 2, 6 to 10 spawns kind 3 to 5, and 0 to 5
    // spawns mapToKind(2). Rolls above 20 spawn nothing. This only applies to units in group -1.
    if ((r > 10) && (r <= 20)) {
      r = GameScreen.randomRange(0, 2);
      createUnitAt(this.posX, this.posY, r);
    } else if ((r > 5) && (r <= 10)) {
      r = GameScreen.randomRange(3, 5);
      createUnitAt(this.posX, this.posY, r);
    } else if (r <= 5) {
      r = 2;
      createUnitAt(this.posX, this.posY, mapToKind(r));
    }
  }

  private void launchAttack() {
    if (this.partner != null) return;
    Unit u = findMatchingUnit(33);
    if (u != null) {
      int s = calcSkillValue(25);
      // The skill 25 value is tripled. For example, 4 gives 12. The force is 9216 while the core
      // is in state 57 and 4608 otherwise.
      int delay = s * 3;
      switch (this.type)
      {
      case 27:
        disengageTarget(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      case 30:
        applyDamage(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      case 31:
        applyKnockback(u, delay, GameScreen.gameCore.state == 57 ? 9216 : 4608);
        break;
      }
    }
  }

  /**
   * This runs only for an unpartnered unit while the core is in state 28 or 22. State 22 uses
   * skill 27 in place of 28.
   */
  private void launchSecondaryAttack() { if (this.partner != null) return; if ((GameScreen.gameCore.state != 28) && (GameScreen.gameCore.state != 22)) return;
    Unit u = findMatchingUnit(0);
    if (u != null) {
      int s = calcSkillValue(28);
      if (GameScreen.gameCore.state == 22)
        s = calcSkillValue(27);
      switch (this.type) {
      case 27:
        if (isActiveState())
          disengageTarget(u, s, 4608);
        break;
      case 30:
        if (canUseAttack()) {
          applyDamage(u, s, 4608);
        }
        break;
      case 31:
        if (isNotBusy())
          applyKnockback(u, s, 4608);
        break;
      }
    }
  }

  private int getBonusScore()
  {
    if ((GameScreen.gameCore.state == 29) && (GameScreen.gameCore.linkedUnit == this) && (GameScreen.gameCore.getStat(0) != 0))
    {
      GameScreen.scheduleEvent(4, 4, 5);
      // Pays 1000 once for each call while the conditions hold, and schedules an event at the same
      // time.
      return 1000;
    }
    return 0;
  }

  private boolean tryLinkToOwner()
  {
    if ((GameScreen.gameCore.state == 30) && (GameScreen.gameCore.linkedUnit == this)) {
      updateBoxes(0);
      if ((!GameScreen.isZeroRect(GameScreen.gameCore.bounds3)) && (GameScreen.intersects(this.areaRect, GameScreen.gameCore.bounds3))) {
        spawnEffect(1);
        return true;
      }
    }
    return false;
  }

  private boolean isStopped() {
    return this.frameIndex == 3;
  }

  private boolean isTypeFive() {
    return this.attrs[24] == 5;
  }

  private boolean isTypeTwo() {
    return this.attrs[24] == 2;
  }

  private boolean isTypeThree() {
    return this.attrs[24] == 3;
  }

  private boolean isTypeSix() {
    return this.attrs[24] == 6;
  }

  private boolean isNearTarget() {
    // Core state 15 always counts as out of range.
    if (GameScreen.gameCore.state == 15) return false;
    int dst = GameScreen.distanceBetweenSprites(this, this.target);
    int theta = getOwnerKey();

    // The reach depends on direction. Angles near horizontal (135 to 225, and 315 through 0 to 45)
    // allow a distance of up to 90. Angles near vertical allow only 45.
    boolean isRight = (dst <= 90) && (((theta >= Angles.DEG_135) && (theta <= Angles.DEG_225)) || ((theta >= Angles.DEG_315) && (theta <= Angles.DEG_360)) || ((theta >= Angles.DEG_0) && (theta <= Angles.DEG_45)));
    boolean isLeft = (dst <= 45) && (((theta >= Angles.DEG_45) && (theta <= Angles.DEG_135)) || ((theta >= Angles.DEG_225) && (theta <= Angles.DEG_315)));

    return (isRight) || (isLeft);
  }

  /**
   * Blocked for attrs[24] values 3 and 6 and for the listed busy states.
   */
  private boolean canUseAttack() {
    return (!isTypeThree()) && 
      (!isTypeSix()) && 
      (this.state != 8) && 
      (this.state != 9) && 
      (this.state != 14) && 
      (this.state != 16) && 
      (this.state != 17) && 
      (this.state != 18) && 
      (this.state != 19);
  }

  private void updateAimedAttack()
  {
    updateBoxes(2);
    // An empty attack box means this frame has no active hit, so nothing is spawned or dealt.
    if (GameScreen.isZeroRect(this.bounds3)) return;
    if (this.state == 27) {
      int angle = getOwnerKey();
      GameScreen.setVibration(true);
      GameScreen.spawnEnemy(21, angle, this.bounds3[0], this.bounds3[1], this.layer, this.posX, this.posY, false, 0);
    }
    else if (this.attrs[10] == 2) {
      spawnAt(59, this.target.posX, this.target.posY + MathUtil.toFixed(this.target.heightOffset));
    }
    else if (GameScreen.intersects(this.bounds3, this.target.areaRect)) {
      int dmg = calcSkillValue(20);
      // States 10 and 17 hit with action 13, and every other state hits with 12.
      if ((this.state == 10) || (this.state == 17))
        triggerAction(this.target, dmg, 13, 20);
      else
        triggerAction(this.target, dmg, 12, 20);
    }
  }

  private void recordTrail()
  {
    if (this.animation == null) return;
    if (this.frameTable == null) {
      // The table is created once and reused, so repeated calls do not allocate. It holds at most
      // 10 points of x and y.
      this.frameTable = new int[10][2];
    }
    // Unused slots keep -1 in column 0, so a reader can stop at the first -1. For example, a
    // 3-node trail fills slots 0 to 2 and leaves 3 to 9 at -1.
    for (int i = 0; i < 10; i++)
      this.frameTable[i][0] = -1;
    int rem = 0;
    this.attachedItem = this.animation;
    int id = this.attachedItem.id;
    do {
      this.frameTable[rem][0] = this.attachedItem.x;
      this.frameTable[rem][1] = this.attachedItem.y;
      // Walks the trail from the start node by following each node's hCost as the id of the next
      // node, recording up to 10 (x, y) points. The walk stops early when the chain ends (null) or
      // loops back to the start id.
      this.attachedItem = findItemById(this.attachedItem.hCost); } while ((this.attachedItem != null) && (id != this.attachedItem.id) && (++rem < 10));

    // The loop only leaves a non-null node behind when the trail came back to the start or hit the
    // 10-node limit. That node is cleared, and attachedItem always ends as null here.
    if (this.attachedItem != null) {
      this.attachedItem.clear();
      this.attachedItem = null;
    }
  }
}
