package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
   static boolean copyFlag;
   static int[] altPos = new int[4];
   static int activeCount = 0;
   static short[] activeIndices = new short[500];
   static int[] iconParams = new int[4];
   int layer;
   Sprite anim;
   Sprite effectSprite;
   int groupId;
   ScriptRunner effect;
   Actor carrier;
   Actor blockingActor;
   int[] flags;
   int state;
   int kind;
   int posX;
   int posY;
   int velX;
   int velY;
   int screenX;
   int screenY;
   int heightOffset;
   int flags2;
   int[] params;
   public PathNode childList;
   int[] hitBox = new int[4];
   int[] areaBox = new int[4];
   int[] bounds = new int[4];
   int[] attackBox = new int[4];
   int animState = -1;

   /**
    * Sums the durations of every row in the current column of the model.
    */
   int getTotalDuration() {
      int tileX = this.getTileX();
      int rowCount = this.getRowCount();
      Model model = this.getMap();
      int total = 0;
      for (int row = 0; row < rowCount; row++) {
         total += model.getDuration(tileX, row);
      }
      return total;
   }

   void resetFrame() {
      if (this.anim != null) {
         this.anim.setFrame(-1);
      }
   }

   /**
    * Falls back to the pooled model for this kind when there is no animation; returns null if the
    * kind maps to a negative index.
    */
   Model getMap() {
      Model model = null;
      if (this.anim != null) {
         model = this.anim.getMap();
      } else if (GameScene.kindModelIndex[this.kind] >= 0) {
         model = GameScene.modelPool[GameScene.kindModelIndex[this.kind]];
      }
      return model;
   }

   /**
    * Returns true on the frame the effect finishes, even though the effect is cleared in that
    * frame.
    */
   boolean updateEffect() {
      boolean active;
      if (this.effect != null) {
         this.effect.update();
         if (this.effect.isDone()) {
            this.effect = null;
         }
         active = true;
      } else {
         active = false;
      }
      return active;
   }

   /**
    * Requires the chosen box to contain the camera rectangle; an empty box gives false except in
    * case 4, where hitBox is tested as is.
    */
   boolean touchesAt(int boxType) {
      switch(boxType) {
      case 0:
         this.loadBoxes(0);
         if (!GameScene.isEmptyRect(this.bounds)) {
            return GameScene.contains(this.bounds, GameScene.cameraBoundsMin);
         }
         break;
      case 1:
         this.loadBoxes(1);
         if (!GameScene.isEmptyRect(this.areaBox)) {
            return GameScene.contains(this.areaBox, GameScene.cameraBoundsMin);
         }
         break;
      case 4:
         this.loadBoxes(4);
         return GameScene.contains(this.hitBox, GameScene.cameraBoundsMin);
      default:
         break;
      }

      return false;
   }

   /**
    * Same as touchesAt but only needs an overlap with the camera rectangle.
    */
   boolean touchesLoose(int boxType) {
      switch(boxType) {
      case 0:
         this.loadBoxes(0);
         if (!GameScene.isEmptyRect(this.bounds)) {
            return GameScene.rectsIntersect(this.bounds, GameScene.cameraBoundsMin);
         }
         break;
      case 1:
         this.loadBoxes(1);
         if (!GameScene.isEmptyRect(this.areaBox)) {
            return GameScene.rectsIntersect(this.areaBox, GameScene.cameraBoundsMin);
         }
         break;
      case 4:
         this.loadBoxes(4);
         return GameScene.rectsIntersect(this.hitBox, GameScene.cameraBoundsMin);
      default:
         break;
      }

      return false;
   }

   /**
    * Returns the first pooled effect of targetKind in another group whose attack box overlaps this
    * actor's box, or null.
    */
   Actor findTarget(int targetKind) {
      int[] box;
      // While the player is in state 22, kinds 30 and 31 test their areaBox instead of bounds.
      if (targetKind == 0 && GameScene.player.state == 22 && (this.kind == 31 || this.kind == 30)) {
         this.loadBoxes(1);
         if (GameScene.isEmptyRect(this.areaBox)) {
            return null;
         }
         box = this.areaBox;
      } else {
         this.loadBoxes(0);
         if (GameScene.isEmptyRect(this.bounds)) {
            return null;
         }
         box = this.bounds;
      }

      int index = 0;

      Actor target;
      while(true) {
         if (index >= GameScene.effectCount) {
            target = null;
            break;
         }

         target = GameScene.effectPool[index];
         if (this.groupId != target.groupId && targetKind == target.kind) {
            target.loadBoxes(2);
            if (!GameScene.isEmptyRect(target.attackBox) && GameScene.rectsIntersect(box, target.attackBox)) {
               break;
            }
         }

         ++index;
      }

      return target;
   }

   // Maps an angle to one of eight 45-degree sectors.
   int getDirection(int angle) {
      int direction;
      if (angle < 0) {
         // A negative angle means "use this actor's own heading" from getHeight() instead of the
         // argument.
         direction = ((MathUtil.toAngleUnits(this.getHeight()) << 8) + 5760) / 11520;
      } else {
         direction = ((MathUtil.toAngleUnits(angle) << 8) + 5760) / 11520;
      }

      // Adding 5760 (half of 11520) rounds to the nearest sector; a result of 8 wraps to sector 0,
      // so the output is always 0 to 7.
      return direction >= 8 ? 0 : direction;
   }

   boolean isType2(int value) {
      return value == 2;
   }

   void loadBoxes(int content) {
      // Kinds 9, 10, 32 and 38 have hand-built boxes even when an animation is present, so they
      // skip the frame-data path.
      if (this.anim != null && this.anim.getMap() != null && this.kind != 9 && this.kind != 10 && this.kind != 32 && this.kind != 38) {
         this.updateBox();
         int tileX = this.getTileX();
         int tileY = this.getTileY();
         int rowCount = this.getRowCount();
         // The target box is cleared before the depth test, so a frame with too few box layers
         // leaves it empty rather than holding stale values.
         switch(content) {
         case 0:
            GameScene.clearScores(this.bounds);
            break;
         case 1:
            GameScene.clearScores(this.areaBox);
            break;
         case 2:
            GameScene.clearScores(this.attackBox);
            break;
         case 3:
            GameScene.clearScores(altPos);
            break;
         case 4:
            GameScene.clearScores(this.hitBox);
            break;
         default:
            // An unknown content code returns without touching any box.
            return;
         }

         // Out-of-range frame coordinates leave the cleared box empty.
         if (tileX >= 0 && tileY >= 0 && tileY <= rowCount - 1) {
            int tileIndex = this.anim.getMap().getTileIndex(tileX, tileY);
            switch(content) {
            case 0:
               // Depth is the number of box layers the tile carries; layer n is read only when
               // depth exceeds n.
               if (this.anim.getMap().getTileDepth(tileIndex) > 0) {
                  this.fillBounds(tileX, tileY, 0, this.bounds, this.flags2 & 7);
               }
               break;
            case 1:
               if (this.anim.getMap().getTileDepth(tileIndex) > 1) {
                  this.fillBounds(tileX, tileY, 1, this.areaBox, this.flags2 & 7);
               }
               break;
            case 2:
               if (this.anim.getMap().getTileDepth(tileIndex) > 2) {
                  this.fillBounds(tileX, tileY, 2, this.attackBox, this.flags2 & 7);
               }
               break;
            case 3:
               if (this.anim.getMap().getTileDepth(tileIndex) > 3) {
                  this.fillBounds(tileX, tileY, 3, altPos, this.flags2 & 7);
               }
               break;
            case 4: {
               // computeBounds returns pixel offsets relative to the actor, mirrored when flags2
               // bit 0 is set.
               this.anim.getMap().computeBounds(this.hitBox, tileX, tileY, 0, 0, this.flags2 & 1);
               int radius = this.getRadius();
               // A radius of 0 or 100 means unscaled; otherwise the box is turned into x, y,
               // width, height before applyScale, so it is not offset by posX and posY here.
               if (radius > 0 && radius != 100) {
                  this.hitBox[2] = this.hitBox[2] - this.hitBox[0];
                  this.hitBox[3] = this.hitBox[3] - this.hitBox[1];
                  this.applyScale(radius, 4, this.hitBox);
               } else {
                  // posX and posY are 8.8, so they are shifted down to pixels before being added
                  // to the pixel offsets.
                  this.hitBox[0] += this.posX >> 8;
                  this.hitBox[1] += this.posY >> 8;
                  this.hitBox[2] += this.posX >> 8;
                  this.hitBox[3] += this.posY >> 8;
               }

               // convert to 8.8 fixed point
               this.hitBox[0] = this.hitBox[0] << 8;
               this.hitBox[1] = this.hitBox[1] << 8;
               this.hitBox[2] = this.hitBox[2] << 8;
               this.hitBox[3] = this.hitBox[3] << 8;
               // The height offset is in pixels and is shifted into 8.8 to lift both edges
               // equally.
               if (this.heightOffset != 0 && this.hasCollision()) {
                  this.hitBox[1] += this.heightOffset << 8;
                  this.hitBox[3] += this.heightOffset << 8;
               }
               break;
            }
            default:
               break;
            }
         }
      } else {
         switch(this.kind) {
         case 2:
            if (this.params[0] == 8) {
               GameScene.clearScores(this.hitBox);
               // A fixed 20 by 20 pixel box centred on the position.
               this.hitBox[0] = this.posX - 2560;
               this.hitBox[1] = this.posY - 2560;
               this.hitBox[2] = this.posX + 2560;
               this.hitBox[3] = this.posY + 2560;
            }
            break;
         case 9:
            GameScene.clearScores(this.hitBox);
            // params are in pixels: 8 and 9 give the offset, 1 and 2 give the width and height.
            this.hitBox[0] = this.posX + (this.params[8] << 8);
            this.hitBox[1] = this.posY + (this.params[9] << 8);
            this.hitBox[2] = this.hitBox[0] + (this.params[1] << 8);
            this.hitBox[3] = this.hitBox[1] + (this.params[2] << 8);
            break;
         case 10:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            break;
         case 32:
            this.areaBox[0] = this.posX + (this.params[1] << 8);
            this.areaBox[1] = this.posY + (this.params[2] << 8);
            this.areaBox[2] = this.areaBox[0] + (this.params[3] << 8);
            this.areaBox[3] = this.areaBox[1] + (this.params[4] << 8);
            this.anim.getMap().computeBounds(this.hitBox, this.getTileX(), this.getTileY(), 0, 0, this.flags2 & 1);
            this.hitBox[0] += this.posX >> 8;
            this.hitBox[1] += this.posY >> 8;
            this.hitBox[2] += this.posX >> 8;
            this.hitBox[3] += this.posY >> 8;
            this.hitBox[0] = this.hitBox[0] << 8;
            this.hitBox[1] = this.hitBox[1] << 8;
            this.hitBox[2] = this.hitBox[2] << 8;
            this.hitBox[3] = this.hitBox[3] << 8;
            // The frame box is clipped to the areaBox, so the hit area never extends past the
            // configured region.
            this.hitBox[0] = MathUtil.max(this.areaBox[0], this.hitBox[0]);
            this.hitBox[1] = MathUtil.max(this.areaBox[1], this.hitBox[1]);
            this.hitBox[2] = MathUtil.min(this.areaBox[2], this.hitBox[2]);
            this.hitBox[3] = MathUtil.min(this.areaBox[3], this.hitBox[3]);
            break;
         case 38:
            if (content == 1) {
               this.areaBox[0] = this.posX + (this.params[5] << 8);
               this.areaBox[1] = this.posY + (this.params[6] << 8);
               // The shift applies to the sum: the right edge is posX plus (params[5] + params[7])
               // pixels.
               this.areaBox[2] = this.posX + (this.params[5] + this.params[7] << 8);
               this.areaBox[3] = this.posY + (this.params[6] + this.params[8] << 8);
               break;
            }

            if (content == 4) {
               this.anim.getMap().computeBounds(this.hitBox, this.anim.getTileX(), this.anim.getTileY(), 0, 0, this.flags2 & 1);
               this.hitBox[0] += this.posX >> 8;
               this.hitBox[1] += this.posY >> 8;
               this.hitBox[2] += this.posX >> 8;
               this.hitBox[3] += this.posY >> 8;
               this.hitBox[0] = this.hitBox[0] << 8;
               this.hitBox[1] = this.hitBox[1] << 8;
               this.hitBox[2] = this.hitBox[2] << 8;
               this.hitBox[3] = this.hitBox[3] << 8;
            }
            break;
         case 100:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            // After this assignment bounds and hitBox are the same array, so later writes to
            // either change both.
            if (this.isBoundsLinked()) {
               this.bounds = this.hitBox;
            }
            break;
         case 103:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[2] << 8);
            this.hitBox[3] = this.posY + (this.params[3] << 8);
            break;
         case 104:
         case 105:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            // Two 30-pixel corner squares: bounds at the start corner and areaBox at the opposite
            // corner; params[3] == 1 selects the bottom-left and top-right pair instead of
            // top-left and bottom-right.
            if (this.kind == 104 && this.params[2] == 2) {
               GameScene.clearScores(this.bounds);
               GameScene.clearScores(this.areaBox);
               if (this.params[3] == 1) {
                  this.bounds[0] = this.hitBox[0];
                  this.bounds[1] = this.hitBox[3] - 7680;
                  this.bounds[2] = this.hitBox[0] + 7680;
                  this.bounds[3] = this.hitBox[3];
                  this.areaBox[0] = this.hitBox[2] - 7680;
                  this.areaBox[1] = this.hitBox[1];
                  this.areaBox[2] = this.hitBox[2];
                  this.areaBox[3] = this.hitBox[1] + 7680;
                  break;
               }

               this.bounds[0] = this.hitBox[0];
               this.bounds[1] = this.hitBox[1];
               this.bounds[2] = this.hitBox[0] + 7680;
               this.bounds[3] = this.hitBox[1] + 7680;
               this.areaBox[0] = this.hitBox[2] - 7680;
               this.areaBox[1] = this.hitBox[3] - 7680;
               this.areaBox[2] = this.hitBox[2];
               this.areaBox[3] = this.hitBox[3];
            }
            break;
         case 106:
            GameScene.clearScores(this.hitBox);
            // A 40 by 320 pixel box centred on the position.
            this.hitBox[0] = this.posX - 5120;
            this.hitBox[1] = this.posY - 40960;
            this.hitBox[2] = this.posX + 5120;
            this.hitBox[3] = this.posY + 40960;
            break;
         case 107:
            GameScene.clearScores(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[1] << 8);
            this.hitBox[3] = this.posY + (this.params[2] << 8);
            break;
         case 108:
            // bounds is rebuilt only when the effect sprite does not use model 3; otherwise it
            // keeps its previous value.
            if (this.effectSprite.getMap() != GameScene.modelPool[3]) {
               this.bounds[0] = this.posX - (this.params[3] << 8);
               this.bounds[1] = this.posY - (this.params[4] << 8);
               this.bounds[2] = this.posX + (this.params[3] << 8);
               this.bounds[3] = this.posY + (this.params[4] << 8);
            }

            this.effectSprite.getMap().computeBounds(this.hitBox, this.effectSprite.getTileX(), this.effectSprite.getTileY(), 0, 0, this.flags2 & 1);
            this.hitBox[0] += this.posX >> 8;
            this.hitBox[1] += this.posY >> 8;
            this.hitBox[2] += this.posX >> 8;
            this.hitBox[3] += this.posY >> 8;
            this.hitBox[0] = this.hitBox[0] << 8;
            this.hitBox[1] = this.hitBox[1] << 8;
            this.hitBox[2] = this.hitBox[2] << 8;
            this.hitBox[3] = this.hitBox[3] << 8;
            break;
         case 109:
            // hitBox and areaBox are overwritten without clearing, so every corner must be set
            // here.
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            this.areaBox[0] = this.posX + (this.params[2] << 8);
            this.areaBox[1] = this.posY + (this.params[3] << 8);
            this.areaBox[2] = this.posX + (this.params[2] + this.params[4] << 8);
            this.areaBox[3] = this.posY + (this.params[3] + this.params[5] << 8);
            break;
         default:
            break;
         }
      }
   }

   int getBoxCenterX(int boxType) {
      int center;
      switch(boxType) {
      case 0:
         center = this.indexOfStat(this.bounds);
         break;
      case 1:
         center = this.indexOfStat(this.areaBox);
         break;
      case 2:
         center = this.indexOfStat(this.attackBox);
         break;
      case 4:
         center = this.indexOfStat(this.hitBox);
         break;
      default:
         center = this.indexOfStat(this.hitBox);
         break;
      }
      return center;
   }

   int getBoxSize(int boxType) {
      int size;
      switch(boxType) {
      case 0:
         size = this.midpointY(this.bounds);
         break;
      case 1:
         size = this.midpointY(this.areaBox);
         break;
      case 2:
         size = this.midpointY(this.attackBox);
         break;
      case 4:
         size = this.midpointY(this.hitBox);
         break;
      default:
         size = this.midpointY(this.hitBox);
         break;
      }
      return size;
   }

   /**
    * Directions are 0 left, 1 up, 2 right and 3 down; touching the map edge blocks movement before
    * the tile flag is checked.
    */
   boolean canMoveDir(int dir) {
      switch(dir) {
      case 0:
         if (this.areaBox[0] >> 8 <= 0) {
            return false;
         }
         break;
      case 1:
         if (this.hitBox[1] >> 8 <= 0) {
            return false;
         }
         break;
      case 2:
         // cameraOffsets[2] and [6] hold the map's right and bottom limits in pixels.
         if (this.areaBox[2] >> 8 >= GameScene.cameraOffsets[2]) {
            return false;
         }
         break;
      case 3:
         if (this.areaBox[3] >> 8 >= GameScene.cameraOffsets[6]) {
            return false;
         }
         break;
      default:
         break;
      }

      return this.isPassable(this.flags[dir]);
   }

   boolean isBlockingType(int tileType) {
      return !this.isPassable(tileType);
   }

   /**
    * Tile types 0, 2, 3, 12, 13, 14 and 15 block movement; every other value passes.
    */
   boolean isPassable(int tileType) {
      if (tileType == 3) {
         return false;
      } else if (tileType == 2) {
         return false;
      } else if (tileType == 0) {
         return false;
      } else if (tileType == 12) {
         return false;
      } else if (tileType == 13) {
         return false;
      } else if (tileType == 14) {
         return false;
      } else {
         return tileType != 15;
      }
   }

   /**
    * Moves to the next node only when canStep accepts the current one; returns true once the list
    * is empty.
    */
   public boolean advancePath(int mode) {
      boolean finished;
      if (this.childList == null) {
         finished = true;
      } else {
         if (this.canStep(this.childList.x, this.childList.y, mode)) {
            this.childList = this.childList.next;
         }

         finished = this.childList == null;
      }

      return finished;
   }

   void checkEdge(int mode) {
      if (this.assignTarget(mode, this.posX + this.velX, this.hitBox[1])) {
         this.markHeld();
      }
   }

   public void setSize(int item) {
      switch(item) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 10:
         this.applyRange(40, 48);
         break;
      case 7:
      case 9:
      case 13:
      case 15:
      case 16:
         this.applyRange(425, 60);
         break;
      default:
         break;
      }
   }

   /**
    * Only items that have a slot trigger an action, and each then fires event 41.
    */
   public void handleAction(int item) {
      if (this.toSlotIndex(item) >= 0) {
         switch(item) {
         case 7:
            GameScene.player.setAction(this, 2);
            GameScene.triggerEvent(41);
            break;
         case 13:
            GameScene.player.setAction(this, 3);
            GameScene.triggerEvent(41);
            break;
         case 15:
            GameScene.player.setAction(this, 5);
            GameScene.triggerEvent(41);
            break;
         case 16:
            GameScene.player.setAction(this, 4);
            GameScene.triggerEvent(41);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Must stay the inverse of toSlotIndex; slots 2 to 5 map to items 7, 13, 16 and 15.
    */
   public int toItemCode(int slot) {
      if (slot == 2) {
         return 7;
      } else if (slot == 3) {
         return 13;
      } else if (slot == 4) {
         return 16;
      } else if (slot == 5) {
         return 15;
      } else {
         return -1;
      }
   }

   public int toSlotIndex(int item) {
      if (item == 7) {
         return 2;
      } else if (item == 13) {
         return 3;
      } else if (item == 16) {
         return 4;
      } else {
         return item == 15 ? 5 : -1;
      }
   }

   /**
    * The state field is stored even for values that have no case.
    */
   public void changeState(int state) {
      switch(state) {
      case 1:
         this.setAnimation(this.params[2], -1);
         break;
      case 2:
         this.setAnimation(this.params[0], 1);
         this.stop();
         break;
      case 3:
         this.setAnimation(this.params[1], -1);
         this.stop();
         if (this.params[5] == 2) {
            // findActor's result is used without a null check, so params[9] must name an existing
            // actor.
            GameScene.findActor(this.params[9]).activate();
         }
         break;
      case 4:
         this.setAnimation(this.params[3], 1);
         break;
      default:
         break;
      }

      this.state = state;
   }

   /**
    * Later ranges overwrite earlier ones, so an angle on a shared boundary takes the later sector;
    * angles from 255 to 285 keep the base value.
    */
   public int getTileType(int base, int angle, boolean updateFacing) {
      int result = base;
      if (angle >= AngleConstants.angle285 && angle <= AngleConstants.angle345) {
         result = base + 1;
      }

      if (angle >= AngleConstants.angle345 && angle <= AngleConstants.angle360 || angle >= AngleConstants.angle0 && angle <= AngleConstants.angle15) {
         result = base + 2;
      }

      if (angle >= AngleConstants.angle15 && angle <= AngleConstants.angle75) {
         result = base + 3;
      }

      if (angle >= AngleConstants.angle75 && angle <= AngleConstants.angle105) {
         result = base + 4;
      }

      if (angle >= AngleConstants.angle105 && angle <= AngleConstants.angle165) {
         result = base + 5;
      }

      if (angle >= AngleConstants.angle165 && angle <= AngleConstants.angle195) {
         result = base + 6;
      }

      if (angle >= AngleConstants.angle195 && angle <= AngleConstants.angle255) {
         result = base + 7;
      }

      if (updateFacing) {
         // Angles from 90 to 270 inclusive face left.
         if (angle >= AngleConstants.angle90 && angle <= AngleConstants.angle270) {
            this.setFacing(true);
         } else {
            this.setFacing(false);
         }
      }

      return result;
   }

   int indexOfStat(int[] box) {
      // The shift applies to the sum, so this is the midpoint of the left and right edges.
      return box[0] + box[2] >> 1;
   }

   /**
    * Damage is taken from params[1] before any knock-back is applied.
    */
   public void bounce(Actor attacker, int damage, int pushSpeed, int extra) {
      this.params[1] -= damage;
      if (this.isAttached()) {
         this.carrier.blockingActor = null;
         // When the actor is attached, the carrier is released and pushed 10 pixels per frame away
         // from this actor's direction of travel.
         this.carrier.velX = this.velX < 0 ? -2560 : 2560;
         this.carrier.state = 2;
         this.carrier = null;
         this.setActionI(26);
      } else {
         this.setActionI(22);
         boolean attackerFacingLeft = attacker.facingLeft();
         // Kind 7 attackers push by relative position; other attackers push by the way they face.
         if (attacker.kind == 7 ? this.posX < attacker.posX : attackerFacingLeft) {
            this.setFacing(false);
            this.velX = -pushSpeed;
         } else {
            this.setFacing(true);
            this.velX = pushSpeed;
         }
      }
   }

   // Walks the tiles (30 pixels each) on the line between both points.
   public boolean hasClearPath(int x1, int y1, int x2, int y2, int mode) {
      x1 = (x1 >> 8) / 30;
      x2 = (x2 >> 8) / 30;
      y1 = (y1 >> 8) / 30;
      y2 = (y2 >> 8) / 30;
      int dx = x2 - x1;
      int dy = y2 - y1;
      int sx;
      if (dx < 0) {
         dx = -dx;
         sx = -1;
      } else {
         sx = 1;
      }

      int sy;
      if (dy < 0) {
         dy = -dy;
         sy = -1;
      } else {
         sy = 1;
      }

      int error;
      // Bresenham stepping along the longer axis; error starts at half the major delta so the
      // minor axis steps near the middle of each run.
      if (dx > dy) {
         error = dx >> 1;

         while(x1 != x2) {
            if (this.isTileBlocked(mode, x1, y1)) {
               return true;
            }

            // For mode 2 and above only the starting tile is tested before giving up.
            if (mode >= 2) {
               return false;
            }

            x1 += sx;
            error += dy;
            if (error > dx) {
               y1 += sy;
               error -= dx;
            }
         }
      } else {
         error = dy >> 1;

         // The end tile itself is never tested, because the loop stops when the current tile
         // reaches it.
         while(y1 != y2) {
            if (this.isTileBlocked(mode, x1, y1)) {
               return true;
            }

            if (mode >= 2) {
               return false;
            }

            y1 += sy;
            error += dx;
            if (error > dy) {
               x1 += sx;
               error -= dy;
            }
         }
      }

      return false;
   }

   void syncTileFromPos() {
      // Screen position is the pixel position minus the frame size for sprite 1; the posFromTile
      // methods below undo this.
      this.screenX = (this.posX >> 8) - Sprite.getFrameWidth(1);
      this.screenY = (this.posY >> 8) - Sprite.getFrameHeight(1);
   }

   void posFromTileX() {
      // The shift applies to the sum, turning pixels back into 8.8.
      this.posX = this.screenX + Sprite.getFrameWidth(1) << 8;
   }

   void posFromTileY() {
      this.posY = this.screenY + Sprite.getFrameHeight(1) << 8;
   }

   void posFromTile() {
      this.posX = this.screenX + Sprite.getFrameWidth(1) << 8;
      this.posY = this.screenY + Sprite.getFrameHeight(1) << 8;
   }

   int getLayer() {
      return this.layer;
   }

   /**
    * The flags array is created on first use with 17 entries, and slot 8 caches the tile level.
    */
   int updateTileCache() {
      if (this.flags == null) {
         this.flags = new int[17];
      }

      int tileX = (this.posX >> 8) / 30;
      // Tiles are 30 pixels, so a posY of 7680 (30 pixels) gives row 1.
      int tileY = (this.posY >> 8) / 30;
      this.flags[8] = GameScene.getTileLevel(tileX, tileY);
      return this.flags[8];
   }

   boolean hasCollision() {
      return true;
   }

   /**
    * A default of 100 means no scaling in loadBoxes.
    */
   public int getRadius() {
      int radius;
      switch(this.kind) {
      case 0:
         radius = this.params[12];
         break;
      case 1:
         radius = this.params[1];
         break;
      case 27:
         radius = this.params[3];
         break;
      case 30:
         radius = this.params[4];
         break;
      case 31:
         radius = this.params[3];
         break;
      case 33:
         radius = this.params[0];
         break;
      case 35:
         radius = this.params[0];
         break;
      case 36:
         radius = this.params[0];
         break;
      default:
         radius = 100;
         break;
      }

      return radius;
   }

   int getBodyCenterX() {
      return this.bounds[0] + this.bounds[2] >> 1;
   }

   int getBodyCenterY() {
      return this.bounds[1] + this.bounds[3] >> 1;
   }

   boolean isFlying() {
      // Kind 2 counts as flying whatever its flags.
      return (this.flags2 & 0x10000) != 0 || this.kind == 2;
   }

   boolean facingLeft() {
      return (this.flags2 & 1) != 0;
   }

   public int countPath() {
      int count = 0;
      if (this.childList == null) {
         count = 0;
      } else {
         // Counts links, not nodes: a one-node list gives 0 and a three-node list gives 2.
         for(PathNode node = this.childList; node.next != null; node = node.next) {
            ++count;
         }
      }

      return count;
   }

   /**
    * 20 counted links means a path of at least 21 nodes.
    */
   public boolean isPathLong() {
      return this.countPath() >= 20;
   }

   void resolveCollisions() {
      this.loadBoxes(4);
      int[] box = this.hitBox;
      // With copyFlag set the box is copied into iconParams, so the original hitBox is left
      // untouched.
      if (copyFlag) {
         iconParams = GameScene.copyRects(iconParams, this.hitBox);
         box = iconParams;
      }

      this.copyBox(box);

      for(int index = 0; index < activeCount; ++index) {
         Actor other = GameScene.bulletPool[activeIndices[index]];
         // Only actors with flags2 bit 0x40 set and without higher priority than this one are
         // tested.
         if ((other.flags2 & 0x40) != 0 && !isHigherPriority(this, other)) {
            other.loadBoxes(4);
            if (this.overlapsRect(MathUtil.tmpRect, box, other.hitBox)) {
               other.copyTo(MathUtil.tmpRect);
               // The shared temporary rectangle is reset to the full 480 by 320 screen after each
               // use.
               MathUtil.setRect(MathUtil.tmpRect, 0, 0, 480, 320);
            }
         }
      }
   }

   public void updateState() {
      // Behaviour depends on the current animation column; 44 and 55 hand off to fixed follow-up
      // animations.
      switch(this.anim.getTileX()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         this.moveToward(50, 3, true);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 5:
      case 6:
         this.moveToward(20, 1, true);
         break;
      case 8:
         this.loadBoxes(0);
         // An empty bounds box (left equal to right) never triggers the pickup.
         if (this.bounds[0] != this.bounds[2] && GameScene.rectsIntersect(this.bounds, GameScene.player.areaBox)) {
            GameScene.setEvent(this.posX, this.posY, -1, false, false, false, 2);
            this.kill();
         }
         break;
      case 11:
         this.moveToward(50, 6, true);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 44:
         this.setAnimation(42, 1);
         break;
      case 53:
      case 54:
         // animState of -1 means no animation has been set yet, so the current one is started
         // once.
         if (this.animState == -1) {
            this.setAnimation(this.getTileX(), 1);
         }

         if (this.anim.isFinished()) {
            this.clearTarget(false);
            this.setAnimation(55, 1);
         }
         break;
      case 55:
         this.velX = 0;
         this.velY = 0;
         this.moveToward(50, 3, false);
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 67:
         if (this.animState == -1) {
            this.setAnimation(this.getTileX(), 1);
         }

         if (this.anim.isFinished()) {
            this.setAnimation(68, 1);
         }
         break;
      case 68:
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      case 74:
         if (this.anim.isFinished()) {
            this.kill();
         }
         break;
      default:
         break;
      }
   }
}
