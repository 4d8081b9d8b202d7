package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
  int posX;
  int posY;
  int screenX;
  int screenY;
  int[] attrs;
  int type;
  Unit partner;
  public PathNode attachedItem;
  public static PathNode[] itemTable = new PathNode[1000];
  private static int cursor = 0;
  private static short[] pendingCodes = new short[500];
  int state;
  int prevState;
  int heightOffset;
  int hasCarry;
  int[] bounds;
  int[] bounds3;
  int layer;
  int group;
  private int drawOffsetX;
  private int drawOffsetY;
  private Unit target;
  TileLayer sprite;
  TileLayer effectSprite;
  TileLayer sprite2;
  int[] bounds2 = new int[4];
  int[] areaRect = new int[4];

  private static int[] frameTimes;

  private void renderShape(Graphics graphics, int x, int y, int mode)
  {
    if (this.effectSprite == null) {
      return;
    }

    SpriteSheet sheet = this.effectSprite.getTileSet();
    // Every mode outside this list draws a trail plus a head sprite; the listed modes render the
    // effect sprite directly.
    if (mode != 0 && mode != 1 && mode != 34 && mode != 2 && mode != 3 && mode != 8 && mode != 9 && mode != -1) {
      // fading trail drawn backwards along the heading in attrs[14]
      int stepX = MathUtils.cosAngle(this.attrs[14]) * -2;
      int stepY = MathUtils.sinAngle(this.attrs[14]) * -2;
      // Headings strictly between 225 and 315 shrink the trail by 2 each frame, and it is clamped
      // to at least 2 steps so the alpha division below never divides by zero.
      if ((this.attrs[14] > GameConfig.ANGLE_225) && (this.attrs[14] < GameConfig.ANGLE_315)) {
        this.attrs[18] -= 2;
      }
      if (this.attrs[18] < 2) {
        this.attrs[18] = 2;
      }

      int trailX = x;
      int trailY = y;
      for (int step = 0; step < this.attrs[18]; step++) {
        // Alpha falls linearly from 128 toward 0 along the trail. For example, with 4 steps the
        // levels are 128, 96, 64, 32. It is reset to 255 before the head is drawn so the head is
        // fully opaque.
        sheet.applyAlphaLevel(0, (this.attrs[18] - step) * 128 / this.attrs[18]);
        trailX += stepX;
        trailY += stepY;
        sheet.drawSpriteScaled(graphics, 2, 0, GameScreen.toTileX(trailX), GameScreen.toTileY(trailY), 0);
      }
      sheet.applyAlphaLevel(0, 255);
      sheet.drawSpriteScaled(graphics, 3, 0, GameScreen.toTileX(x), GameScreen.toTileY(y), 0);
    } else {
      // Headings pointing left (between 90 and 270) set flip bit 1; any other heading clears it so
      // the sprite never keeps a stale flip.
      if ((this.attrs[14] > GameConfig.ANGLE_90) && (this.attrs[14] < GameConfig.ANGLE_270))
        this.effectSprite.flags |= 1;
      else {
        this.effectSprite.flags &= ~1;
      }
      this.effectSprite.setOrigin(this.screenX, this.screenY);
      this.effectSprite.render();
    }
  }

  /**
   * Walks the parent links to the tail and appends a new node there, so the cost is linear in the
   * chain length and head must not be null.
   */
  private static void appendItem(PathNode head, int first, int second)
  {
    PathNode node = new PathNode(first, second);
    PathNode last = head;
    while (last.parent != null) {
      last = last.parent;
    }

    last.parent = node;
  }

  private void placeSprite(TileLayer tileLayer, int flags)
  {
    if (tileLayer != null) {
      tileLayer.flags = flags;
      tileLayer.setOrigin(this.screenX, this.screenY + this.heightOffset);
      tileLayer.render();
    }
  }

  private static void placeSpriteAt(TileLayer tileLayer, int x, int y, int flags)
  {
    if (tileLayer != null) {
      tileLayer.flags = flags;
      tileLayer.setOrigin(x, y);
      tileLayer.render();
    }
  }

  private void computeBounds(TileLayer tileLayer, int x, int y, int mode, int[] out, int flags) {
    SpriteSheet sheet = tileLayer.getTileSet();
    if (mode == 4) {
      sheet.measureSpriteRotated(out, x, y, 0, 0, flags & 0x7);
      // measureSpriteRotated yields corner coordinates, so the origin is subtracted here to turn
      // them into width and height; the shared code below expects an extent, as drawSequenceEntry
      // provides.
      out[2] -= out[0];
      out[3] -= out[1];
    } else {
      sheet.drawSequenceEntry(x, y, mode, out, flags & 0x7);
    }

    // The draw offsets and positions are fixed-point with 8 fractional bits; shifting right by 8
    // turns them into whole pixels before they are added to the sprite-relative box.
    out[0] += (this.drawOffsetX >> 8);
    out[1] += (this.drawOffsetY >> 8);
    // scale is a percentage; 100 or less than 1 means unscaled
    int scale = getProgress();
    // When scaled, the origin is scaled before the world position is added, and the width and
    // height in out[2] and out[3] are scaled and then turned into far corners. For example, with
    // scale 50, out[0] of 20 and posX of 25600, the left edge becomes 20*50/100 + 100 = 110. Mode
    // 2 keeps its raw extent in out[2] and out[3].
    if ((scale > 0) && (scale != 100)) {
      out[0] = (out[0] * scale / 100 + (this.posX >> 8));
      out[1] = (out[1] * scale / 100 + (this.posY >> 8));
      // In mode 2 the far corner is not rebuilt from the scaled origin, so out[2] and out[3] keep
      // whatever drawSequenceEntry wrote.
      if (mode != 2) {
        out[2] = (out[2] * scale / 100 + out[0]);
        out[3] = (scale * out[3] / 100 + out[1]);
      }
    } else {
      out[0] += (this.posX >> 8);
      out[1] += (this.posY >> 8);
      out[2] += out[0];
      out[3] += out[1];
    }

    // Boxes are returned in the same 8-bit fixed-point units as posX and posY, so every corner is
    // shifted back up after the pixel-space arithmetic above.
    out[0] <<= 8;
    out[1] <<= 8;
    out[2] <<= 8;
    out[3] <<= 8;

    // Mode 1 measures without the height offset, so its box stays at ground level while other
    // modes are lowered by heightOffset.
    if ((this.heightOffset != 0) && (mode != 1)) {
      out[1] += (this.heightOffset << 8);
      out[3] += (this.heightOffset << 8);
    }
  }

  private static Unit spawnUnit(int action, int subtype, int initialState, int x, int y, int reserved, int extra)
  {
    // Builds a kind-19 spawn record. The x and y values are stored in whole pixels, and a position
    // whose pixel value does not fit in a short is truncated.
    short[] data = new short[9];
    data[0] = 19;
    data[1] = -1;
    data[2] = ((short)(x >> 8));
    data[3] = ((short)(y >> 8));
    data[5] = ((short)action);
    data[4] = ((short)subtype);
    data[6] = 0;
    data[7] = ((short)extra);
    Unit unit = createUnit(19, data);
    if (unit != null) {
      // Only subtype 10 overrides the state and the starting action after creation; other subtypes
      // keep what setupFromData set.
      switch (subtype) {
      case 10:
        unit.state = initialState;
        unit.setAction(action, 1);
        break;
      default:
        break;
      }
    }
    else unit = null;

    return unit;
  }

  public static Unit createUnit(int kind, short[] data)
  {
    Unit unit;
    if (kind == 0) {
      unit = new Actor();
      unit.setupFromData(kind, data);
      GameScreen.registerUnit(unit);
    }
    else if ((kind == 2) && (GameScreen.itemTotal >= 100)) {
      unit = null;
    }
    else {
      unit = new Unit();
      unit.setupFromData(kind, data);
      // A type-19 unit whose first attribute is 29 becomes the screen cursor. Kind 102 is built
      // but never registered with the screen.
      if ((unit.type == 19) && (unit.attrs[0] == 29)) {
        GameScreen.cursor = unit;
      }
      if (kind != 102)
        GameScreen.registerUnit(unit);
    }
    return unit;
  }

  private void renderSprite(int x, int y, int mode, int[] out, int flags) {
    computeBounds(this.sprite, x, y, mode, out, flags);
  }

  private void applyDamage(Unit attacker, int damage, int push) {
    if (hasGuard())
      this.attrs[3] -= damage;
    else {
      this.attrs[1] -= damage;
    }

    // A unit that has a partner only plays the hit reaction; otherwise it is knocked back. The
    // sign of hasCarry follows the push direction. Against attacker type 7 the direction comes
    // from relative x position; for other attackers it comes from the attacker's collidable flag.
    if (this.partner != null) {
      transitionStateA(19);
    }
    else {
      boolean collidable = attacker.isCollidable();
      if (attacker.type == 7 ? this.posX < attacker.posX : collidable) {
        setFacing(false);
        this.hasCarry = (-push);
      } else {
        setFacing(true);
        this.hasCarry = push;
      }
      transitionStateA(26);
    }
  }

  private static boolean isHigherPriority(Unit first, Unit second)
  {
    // Draw order compares layer first, then y, then x. Two units at equal layer and position are
    // not higher than each other.
    return (first.layer > second.layer) || ((first.layer == second.layer) && (first.posY > second.posY)) || ((first.layer == second.layer) && (first.posY == second.posY) && (first.posX > second.posX));
  }

  public static void pushCode(int code)
  {
    // Codes go into a fixed buffer of 500; the cursor advances without bound, so a 501st push
    // without a reset throws.
    pendingCodes[(cursor++)] = ((short)code);
  }

  private void playSoundFor(int kind)
  {
    switch (kind) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 10:
      setBounds(40, 48);
      break;
    case 7:
    case 9:
    case 13:
    case 15:
    case 16:
      setBounds(265, 60);
      break;
    default:
      break;
    }
  }

  public static void applyReward(int kind)
  {
    switch (kind)
    {
    case 0:
      GameScreen.baseScore += 10;
      GameScreen.pointerDeltas[2] += 1;
      GameScreen.playSound(40);
      break;
    case 1:
      GameScreen.baseScore += 50;
      GameScreen.pointerDeltas[2] += 1;
      GameScreen.playSound(40);
      break;
    case 2:
      GameScreen.baseScore += 100;
      GameScreen.pointerDeltas[2] += 1;
      GameScreen.playSound(40);
      break;
    case 3:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 20 / 100;
      GameScreen.playSound(39);
      break;
    case 4:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 30 / 100;
      GameScreen.playSound(39);
      break;
    case 5:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 40 / 100;
      GameScreen.playSound(39);
      break;
    case 6:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 80 / 100;
      GameScreen.playSound(39);
      break;
    case 7:
      GameScreen.gameCore.grantBonus(2);
      break;
    case 9:
      GameScreen.gameCore.triggerSkill(1);
      GameScreen.playSound(41);
      break;
    case 10:
      GameScreen.gameCore.attrs[2] += GameScreen.gameCore.attrs[1] * 100 / 100;
      GameScreen.playSound(39);
      break;
    case 13:
      GameScreen.gameCore.grantBonus(3);
      break;
    case 14:
      GameScreen.playSound(41);
      break;
    case 15:
      GameScreen.gameCore.grantBonus(5);
      break;
    case 16:
      GameScreen.gameCore.grantBonus(4);
      break;
    default:
      break;
    }

    // health never exceeds its maximum
    if (GameScreen.gameCore.attrs[2] > GameScreen.gameCore.attrs[1])
      GameScreen.gameCore.attrs[2] = GameScreen.gameCore.attrs[1];
  }

  public static int mapToKind(int value)
  {
    // mapToKind and mapFromKind are inverses over values 2..5 and kinds 7, 13, 15, 16; anything
    // else maps to -1.
    return value == 2 ? 7 : value == 3 ? 13 : value == 4 ? 16 : value == 5 ? 15 : -1;
  }

  public static int mapFromKind(int kind)
  {
    return kind == 7 ? 2 : kind == 13 ? 3 : kind == 16 ? 4 : kind == 15 ? 5 : -1;
  }

  public static void refreshChain(int id) {
    // Follows the chain through attrs[9] while the linked object is type 20. A chain that points
    // back into itself never ends.
    for (Unit link = GameScreen.findObjectSorted(id); (link != null) && (link.type == 20); link = GameScreen.findObjectSorted(link.attrs[9]))
      link.setMoveState(3);
  }

  private void setMoveState(int newState)
  {
    switch (newState) {
    case 1:
      setAction(this.attrs[2], -1);
      break;
    case 2:
      setAction(this.attrs[0], 1);
      updateGuardOffsets();
      break;
    case 3:
      setAction(this.attrs[1], -1);
      updateGuardOffsets();
      // Kind 2 links require the object named by attrs[9] to exist; findObjectSorted returning
      // null here throws.
      if (this.attrs[5] == 2) {
        GameScreen.findObjectSorted(this.attrs[9]).updateFlags();
      }
      break;
    case 4:
      setAction(this.attrs[3], 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void spawnEffect(int kind) {
    switch (kind) {
    case 0: {
      int effect = MathUtils.randomInRange(13, 16);
      GameScreen.createCommand(this.posX, this.posY + MathUtils.scaleOffset(this.heightOffset), 21, effect);
      break;
    }
    case 1:
      GameScreen.createCommand(this.posX, this.posY, 5, 32).setFacing(isCollidable());
      break;
    case 2:
      GameScreen.createCommand(boxSum(4), boxSpan(4), 5, 36);
      break;
    default:
      break;
    }
  }

  private void ensureOverlay(int sequence)
  {
    if (this.sprite2 == null) {
      this.sprite2 = new TileLayer(GameScreen.animSheets[21], this.screenX, this.screenY);
    }
    this.sprite2.setSequence(sequence, -1);
  }

  private void playAnimation(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setPalette(palette);
    }
  }

  private void computeLinkCoords(int mode) {
    this.attrs[13] = 0;
    int side;
    if (mode == 11)
    {
      this.attrs[14] = GameScreen.toTileX(this.posX);
      this.attrs[15] = GameScreen.toTileY(this.posY);
      this.attrs[16] = GameScreen.toTileX((this.target.posX + this.posX) / 2);
      // The control point rises 90 above the higher of the two units, and the end point is shifted
      // 20 toward this unit's side of the target. Mode 11 works in tile coordinates and adds the
      // target's height offset; other modes use fixed-point positions.
      this.attrs[17] = (GameScreen.toTileY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 90);
      side = this.posX <= this.target.posX ? -20 : 20;
      this.attrs[18] = (side + GameScreen.toTileX(this.target.posX));
      this.attrs[19] = (GameScreen.toTileY(this.target.posY) + this.target.heightOffset);
    }
    else {
      this.attrs[14] = MathUtils.toFixed(this.posX);
      this.attrs[15] = MathUtils.toFixed(this.posY);
      this.attrs[16] = MathUtils.toFixed((this.target.posX + this.posX) / 2);
      this.attrs[17] = (MathUtils.toFixed(this.posY <= this.target.posY ? this.posY : this.target.posY) - 90);
      side = this.posX <= this.target.posX ? -20 : 20;
      this.attrs[18] = (side + MathUtils.toFixed(this.target.posX));
      this.attrs[19] = MathUtils.toFixed(this.target.posY);
    }
  }

  private void transitionStateA(int newState) {
    switch (newState) {
    case 1:
      if (isTypeThree()) {
        setAction(27, -1);
        this.partner.setAction(7, -1);
      } else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[4] = 100;
      this.attrs[28] = 0;
      this.attrs[29] = 16;
      setAction(25, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[4] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(26, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
    case 28:
      if ((isTypeThree()) || (isTypeSix())) {
        setAction(28, -1);
        this.partner.setAction(8, -1);
      } else {
        if (hasGuard())
          setAction(2, -1);
        else
          setAction(1, -1);
      }
      break;
    case 8:
      setAction(20, 1);
      break;
    case 9:
      setAction(21, 1);
      computeLinkCoords(newState);
      break;
    case 10:
      setAction(22, 1);
      GameScreen.playSound(42);
      break;
    case 11:
      setAction(44, 1);
      computeLinkCoords(newState);
      GameScreen.playSound(42);
      break;
    case 12:
      setAction(29, -1);
      break;
    case 29:
      setAction(31, -1);
      this.attrs[20] = this.attrs[21];
      ensureOverlay(20);
      break;
    case 30:
      setAction(32, -1);
      this.attrs[11] = this.attrs[12];
      this.sprite2 = null;
      GameScreen.createCommand(this.posX, this.bounds[1], 21, 21);
      break;
    case 31:
      setAction(32, -1);
      ensureOverlay(22);
      break;
    case 13:
      setAction(58, 1);
      this.attrs[1] = 0;
      GameScreen.playSound(35);
      unlinkAttached();
      break;
    case 14:
      setAction(3, 1);
      GameScreen.playSound(42);
      break;
    case 15:
      setAction(4, 1);
      break;
    case 16:
      setAction(5, 1);
      clearPath();
      break;
    case 17:
      setAction(6, -1);
      break;
    case 18:
      setAction(7, 1);
      break;
    case 19:
      spawnEffect(0);
      setAction(MathUtils.randomInRange(9, 12), 1);
      GameScreen.playSound(36);
      break;
    case 20:
      GameScreen.baseScore += 50;
      GameScreen.pointerDeltas[0] += 1;
      if (this.partner == null) {
        if (this.state == 17)
          setAction(17, 1);
        else {
          setAction(16, 1);
        }
      }
      else setAction(18, 1);

      this.attrs[1] = 0;
      GameScreen.playSound(35);
      unlinkAttached();
      break;
    case 21:
      setAction(12, 1);
      turnToward(this.target.posX, this.target.posY);
      break;
    case 22:
      setAction(13, 1);
      break;
    case 23:
      setAction(14, 1);
      clearPath();
      break;
    case 24:
      setAction(24, 1);
      break;
    case 25:
      setAction(15, 1);
      break;
    case 26:
      setAction(13, 1);
      GameScreen.playSound(36);
      break;
    case 27:
      setAction(29, 1);
      this.partner.setAction(9, 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void queueSound(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setPalette(palette);
    }
  }

  private void transitionStateB(int newState) {
    switch (newState) {
    case 1:
      if (isSpecialMode())
        setAction(21, -1);
      else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[3] = 100;
      this.attrs[19] = 0;
      setAction(17, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[3] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(18, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
    case 21:
      if (this.partner == null)
        setAction(1, -1);
      break;
    case 8:
      setAction(2, 1);
      break;
    case 9:
      setAction(3, -1);
      break;
    case 10:
      if (this.attrs[10] == 0) {
        setAction(4, 1);
      }
      else if (isSpecialMode()) {
        setAction(22, 1);
      }
      else {
        setAction(14, 1);
      }
      break;
    case 11:
      setAction(5, 1);
      break;
    case 12:
      setAction(0, -1);
      break;
    case 14:
      GameScreen.baseScore += 40;
      GameScreen.pointerDeltas[0] += 1;
      if (isSpecialMode())
        setAction(23, 1);
      else {
        setAction(13, 1);
        GameScreen.playSound(35);
      }
      unlinkAttached();
      break;
    case 15:
      setAction(9, 1);
      break;
    case 16:
      setAction(10, 1);
      clearPath();
      break;
    case 17:
      setAction(25, 1);
      break;
    case 18:
      setAction(16, 1);
      break;
    case 19:
      setAction(11, 1);
      break;
    case 20:
      setAction(9, 1);
      GameScreen.playSound(36);
      break;
    case 13:
      spawnEffect(0);
      setAction(MathUtils.randomInRange(6, 8), 1);
      GameScreen.playSound(36);
      break;
    case 22:
      setAction(19, -1);
      break;
    case 23:
      setAction(20, -1);
      ensureOverlay(22);
      break;
    default:
      break;
    }

    // Only this variant records prevState, and it does so after the switch, so the action code
    // above still sees the old state.
    this.prevState = this.state;
    this.state = newState;
  }

  private void queueEffect(int palette) {
    SpriteSheet sheet = getMap();
    if (sheet != null) {
      sheet.setPalette(palette);
    }
  }

  private void transitionStateC(int newState) {
    switch (newState) {
    case 1:
      if (isSubtypeTwo())
        setAction(42, -1);
      else {
        setAction(0, -1);
      }
      break;
    case 2:
      resetAccum();
      setAction(0, -1);
      break;
    case 3:
      this.attrs[3] = 100;
      this.attrs[19] = 0;
      this.attrs[20] = 16;
      setAction(60, -1);
      break;
    case 4:
      resetAccum();
      this.attrs[3] = 40;
      setAction(0, -1);
      break;
    case 5:
      this.attrs[1] = 0;
      setAction(61, 1);
      GameScreen.playSound(34);
      break;
    case 6:
    case 7:
      if (isSubtypeTwo())
        setAction(43, -1);
      else {
        setAction(1, -1);
      }
      break;
    case 8:
      if (isSubtypeThreeOrFour())
        setAction(16, 1);
      else {
        setAction(2, 1);
      }
      break;
    case 9:
      if (isSubtypeThreeOrFour())
        setAction(16, -1);
      else {
        setAction(3, -1);
      }
      break;
    case 10:
      if (this.attrs[10] == 0) {
        if (isSubtypeThreeOrFour())
          setAction(17, 1);
        else
          setAction(4, 1);
      }
      else {
        setAction(13, 1);
      }
      break;
    case 11:
      setAction(44, 1);
      break;
    case 12:
      setAction(45, 1);
      break;
    case 13:
      setAction(46, 1);
      break;
    case 14:
      setAction(47, 1);
      break;
    case 15:
      spawnEffect(0);
      setAction(isSubtypeTwo() ? 48 : MathUtils.randomInRange(5, 7), 1);
      GameScreen.playSound(31);
      break;
    case 16:
      GameScreen.baseScore += 30;
      GameScreen.pointerDeltas[0] += 1;
      setAction(isSubtypeTwo() ? 51 : MathUtils.randomInRange(11, 13), 1);
      GameScreen.playSound(32);
      unlinkAttached();
      break;
    case 17:
      if (isSubtypeTwo())
        setAction(49, 1);
      else {
        setAction(7, 1);
      }
      break;
    case 18:
      setAction(64, 1);
      break;
    case 19:
      if (isSubtypeTwo())
        setAction(50, 1);
      else {
        setAction(8, 1);
      }
      clearPath();
      break;
    case 20:
      setAction(9, 1);
      break;
    case 21:
      if (isSubtypeTwo())
        setAction(52, 1);
      else {
        setAction(10, 1);
      }
      break;
    case 22:
      if (isSubtypeTwo())
        setAction(49, 1);
      else {
        setAction(7, 1);
      }
      GameScreen.playSound(31);
      break;
    case 23:
      setAction(15, -1);
      break;
    case 24:
      setAction(15, -1);
      GameScreen.playSound(26);
      break;
    case 25:
      setAction(18, 1);
      GameScreen.playSound(31);
      break;
    case 26:
      setAction(20, 1);
      GameScreen.playSound(31);
      break;
    case 27:
      setAction(21, 1);
      break;
    case 28:
      setAction(53, -1);
      break;
    case 29:
      setAction(54, 1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void tickTimer(int sequence) {
    this.attrs[1] -= 1;
    // The action restarts only after the counter drops below zero. A starting value of 0 fires on
    // the first tick.
    if (this.attrs[1] < 0) {
      setAction(sequence, 1);
      randomizeOffset();
    }
  }

  private void transitionStateD(int newState) {
    switch (newState) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      setAction(4, -1);
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void transitionStateE(int newState) {
    switch (newState) {
    case 1:
      setAction(1, -1);
      break;
    case 2:
    case 3:
      setAction(1, -1);
      break;
    case 4:
      setAction(8, 1);
      break;
    case 5:
      setAction(9, -1);
      break;
    case 6:
      setAction(10, 1);
      break;
    case 7:
      computePathPoints();
      setAction(11, -1);
      GameScreen.playSound(42);
      break;
    case 8:
      setAction(12, -1);
      break;
    case 9:
      computePathPoints();
      setAction(11, -1);
      GameScreen.playSound(42);
      break;
    case 10:
      spawnEffect(0);
      setAction(2, 1);
      break;
    case 11:
    case 12:
      if (newState == 11)
        setAction(3, 1);
      else {
        setAction(GameScreen.randomRange(4, 6), 1);
      }
      GameScreen.playSound(33);
      this.attrs[1] = 0;
      GameScreen.baseScore += 20;
      GameScreen.pointerDeltas[0] += 1;
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void setCurrentSlot(int slot) {
    // Slots outside 0..2 are ignored, leaving the current slot unchanged.
    if ((slot >= 0) && (slot < 3))
      this.attrs[20] = slot;
  }

  private int getPathDirection(int index)
  {
    if (getMap().hasMatchingPieces(this.sprite.getCurrentTile(), -1)) {
      frameTimes = getMap().collectPieceCoords(this.sprite.getCurrentTile());
    }
    int direction;
    // Returns -1 when the current tile has no matching pieces.
    if (frameTimes == null) {
      direction = -1;
    }
    else
    {
      // four coordinates per entry: start x, start y, end x, end y
      int base = index << 2;
      int startX = frameTimes[base];
      int startY = frameTimes[(base + 1)];
      int endX = frameTimes[(base + 2)];
      int endY = frameTimes[(base + 3)];
      frameTimes = null;

      direction = MathUtils.angleOf(endX - startX, endY - startY);
    }
    return direction;
  }

  private void transitionStateF(int newState) {
    switch (newState) {
    case 1:
      resetAccum();
      break;
    case 3:
      // The attached item is looked up only when entering state 3 from state 0 or 1.
      if ((this.state == 1) || (this.state == 0))
        this.attachedItem = findItemById(this.attrs[3]);
      break;
    case 4:
    case 5:
      this.attrs[4] = 0;
      break;
    default:
      break;
    }

    this.state = newState;
  }

  private void applyLevel(int level) {
    // Levels of 100 or less than 1 mean unscaled, matching computeBounds, so no effect is applied.
    if ((this.sprite != null) && (level > 0) && (level != 100))
      this.sprite.setEffect(level);
  }

  private boolean checkBufferAvailable(int kind) {
    switch (kind) {
    case 0:
      updateBoxes(0);
      // An all-zero box means nothing to test, so the function falls through to false instead of
      // checking fit.
      if (GameScreen.isZeroRect(this.areaRect))
        break;
      return GameScreen.fitsWithin(this.areaRect, GameScreen.viewRect);
    case 1:
      updateBoxes(1);
      if (GameScreen.isZeroRect(this.bounds2))
        break;
      return GameScreen.fitsWithin(this.bounds2, GameScreen.viewRect);
    case 4:
      updateBoxes(4);
      return GameScreen.fitsWithin(this.bounds, GameScreen.viewRect);
    default:
      break;
    }

    return false;
  }

  private boolean hasRouteMatch(int kind) {
    updateBoxes(4);
    return GameScreen.intersects(this.bounds, GameScreen.viewRect);
  }

  private Unit findMatchingUnit(int kind)
  {
    int[] box;
    // During core state 22, types 30 and 31 test with their secondary box when searching for kind
    // 0; every other case uses areaRect. A zero box means no match.
    if ((kind == 0) && (GameScreen.gameCore.state == 22) && ((this.type == 31) || (this.type == 30))) {
      updateBoxes(1);
      if (GameScreen.isZeroRect(this.bounds2))
        return null;
      box = this.bounds2;
    }
    else {
      updateBoxes(0);
      if (GameScreen.isZeroRect(this.areaRect))
        return null;
      box = this.areaRect;
    }
    for (int index = 0; index < GameScreen.activeEffects; index++) {
      Unit other = GameScreen.spriteList[index];
      // Units in the same group are never matched. The first hit in spriteList order is returned.
      if ((this.group != other.group) && (kind == other.type)) {
        other.updateBoxes(2);
        if (!GameScreen.isZeroRect(other.bounds3) && GameScreen.intersects(box, other.bounds3)) {
          return other;
        }
      }
    }
    return null;
  }

  // rounds an angle to the nearest of eight 45-degree directions
  private int computeAngleBucket(int angle)
  {
    int bucket;
    // A negative angle means "no explicit heading", so the owner key is bucketed instead of the
    // argument.
    if (angle < 0) {
      bucket = ((MathUtils.cycleAngle(getOwnerKey()) << 8) + 5760) / 11520;
    }
    else {
      bucket = ((MathUtils.cycleAngle(angle) << 8) + 5760) / 11520;
    }
    if (bucket >= 8)
      bucket = 0;
    return bucket;
  }

  public static PathNode findItemById(int id)
  {
    if (id >= 0) {
      // The scan stops at the first null entry, so the table must be filled contiguously from
      // index 0. Negative ids always yield null.
      for (int index = 0; (index < itemTable.length) && (itemTable[index] != null); index++) {
        if (itemTable[index].id == id) {
          return itemTable[index];
        }
      }
    }
    return null;
  }

  /**
   * Odd values map to 0 and even values map to 4.
   */
  public static int getDirectionMask(int value) { return (value & 0x1) != 0 ? 0 : 4; }

  static boolean isTypeTwo(int kind)
  {
    return kind == 2;
  }

  static boolean isMobileType(int kind) {
    return (kind == 1) || (kind == 18) || (kind == 4) || (kind == 5) || (kind == 6) || (kind == 7) || (kind == 11) || (kind == 9) || (kind == 10) || (kind == 8) || (kind == 16) || (kind == 17) || (kind == 19);
  }

  static boolean isNotBlockingType(int kind)
  {
    return (kind != 3) && (kind != 2) && (kind != 0) && (kind != 12) && (kind != 13) && (kind != 14) && (kind != 15);
  }
}
