/*
 * Drives the player each tick. update runs the shared checks (reload, contact damage, target,
 * pickup and ride searches), then the one handler picked by the state number, then resetWalk,
 * updateEffect and advanceAnimations. Most handlers only set velX and velY; applyPlayerVelocity
 * clips them against tiles, mount bounds and camera limits through moveWithCollision, which puts
 * the position back. setState runs each state's entry actions, mostly its animation, before
 * storing the number, and many handlers move on when anim.isFinished. Weapons live in slotData as
 * two (kind, clip, reserve) triples, and static fields hold the timers and slider that the timed
 * prompts share.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * The player: the game object of kind 0 that Actor.createFromType makes, with its input-driven state machine, its
 * weapon slots and its mounts. Tiles are 30 pixels (7680 in 8.8) on the 480 x 320 screen, as in Actor.
 */
class PlayerCharacter extends Actor {

   public static boolean inputLocked;
   /**
    * Countdown shared by the summon state 79, which takes one per tick, and the countdown state
    * 80, which takes MathUtil.frameTime per tick; configureSpawn and configureEffect set it.
    */
   static int stateTimer;
   /**
    * Starting value of stateTimer, kept as the full width of drawStateOverlay's bar.
    */
   static int lastStateTimer;
   /**
    * Screen x of the prompt slider; 0 means it has not been placed yet, and moveSlider then puts
    * it at the left end of the track.
    */
   static int sliderX;
   /**
    * 1 while the slider moves right, 0 while it moves left.
    */
   static int sliderDir;
   /**
    * Counts moveSlider calls since the last judgement; handleGuardC judges at 80 on its own, and
    * entering state 89 resets the count.
    */
   static int sliderTicks;
   /**
    * Miss count for the slider prompt, raised by advanceStep and used by handleGuardE as the
    * stepRewards index.
    */
   static int actionTimer;
   /**
    * Bit position of the key that spawns items in handleSummon, turned into a key mask as 1 <<
    * spawnKind.
    */
   static int spawnKind;
   /**
    * Node that summoned items fly to; each lands within 40 pixels of it on both axes.
    */
   static PathNode spawnPoint;
   /**
    * Id passed to Actor.refreshChain when the countdown prompt ends, whether it was answered or
    * not.
    */
   static int targetId;
   /**
    * Animation id that handleCountdown plays when the prompt is answered correctly.
    */
   public static int nextState;
   /**
    * Pixel limits [left, top, right, bottom] that isEdgeBlocked tests the area box against;
    * resetBoundsA widens them to the map.
    */
   public static int[] cameraLimits = new int[4];
   /**
    * Pixel box [left, top, right, bottom] the player stays inside while on a kind-38 carrier;
    * attachRider copies it from the carrier's area box and resetBoundsB widens it to the map.
    */
   public static int[] wallBoundsB = new int[4];
   /**
    * Each of these nine-entry tables is indexed by dirIndex = (degrees + 23) / 45, so 90 degrees
    * gives 113 / 45 = 2 and 359 gives 382 / 45 = 8; indexes 0 and 8 both cover angles near 0, the
    * right-facing angle setTarget uses, and hold the same frame.
    */
   public static final int[] idleFrames = new int[]{21, 22, 23, 22, 21, 20, 19, 20, 21};
   public static final int[] pushFrames = new int[]{44, 45, 46, 45, 44, 43, 42, 43, 44};
   public static final int[] runFrames = new int[]{125, 126, 127, 126, 125, 124, 123, 124, 125};
   public static final int[] jumpFrames = new int[]{158, 159, 160, 159, 158, 157, 156, 157, 158};
   public static final int[] jumpFramesAlt = new int[]{168, 168, 168, 168, 170, 169, 166, 167, 168};
   public static final int[] swimFrames = new int[]{26, 27, 28, 27, 26, 25, 24, 25, 26};
   public static final int[] glideFrames = new int[]{49, 50, 51, 50, 49, 48, 47, 48, 49};
   public static final int[] climbFrames = new int[]{130, 131, 132, 131, 130, 129, 128, 129, 130};
   public static final int[] hangFrames = new int[]{148, 149, 150, 149, 148, 147, 146, 147, 148};
   public static final int[] duckFrames = new int[]{153, 154, 155, 154, 153, 152, 151, 152, 153};
   public static final int[] duckFramesAlt = new int[]{163, 163, 163, 163, 165, 164, 161, 162, 163};
   /**
    * Values shown by handleGuardE, one for each miss count from 0 to 4.
    */
   static int[] stepRewards = new int[]{100, 103, 105, 107, 109};
   /**
    * Current aim target picked by findTargets; setTarget keeps the one before it in mountedOn.
    */
   Actor vehicle;
   /**
    * Number of filled entries at the front of heldEntities, from 0 to 10.
    */
   int heldCount;
   Actor mountedOn;
   /**
    * Set to 30 whenever a target exists and counted down in update, so getIdleAnim keeps an aimed
    * pose for 30 ticks after the target is lost.
    */
   int targetTimer;
   // The charge aura (sheet 7, animation 5) made on entering state 22; Actor draws it in states 22, 23 and 1.
   Sprite attachedFx;
   Sprite dashSprite;
   /**
    * Dash velocity on each axis, recorded when a dash starts and brought 1024 closer to zero per
    * tick by handleRecoil.
    */
   int dashX;
   int dashY;
   /**
    * Aim direction as a fixed angle made with MathUtil.toFixed; setTarget resets it to 0 when
    * facing right and 180 when facing left if there is no target.
    */
   int angle;
   /**
    * Direction passed to spawnAnimatedActor for shots; beginGrab copies angle into it.
    */
   int lastHeading;
   /**
    * Ticks the attack input has been held while charging, counted from the start of the charge.
    */
   int grabTicks;
   int attackScale;
   private int fallAnim;
   /**
    * Cursor speed in pixels per tick for the cursor state 74, built up by readDirectionInput.
    */
   public int inputDx;
   public int inputDy;
   /**
    * Which of the two slotData triples is active, 0 or 1.
    */
   int weaponSlot;
   /**
    * Form set by setForm; form 1 enables the grapple of handleFormAttack and handleThrow.
    */
   int formId;
   /**
    * Destination node of the flight in handleRise.
    */
   public PathNode doorTarget;
   /**
    * Where that flight started, recorded by handleCharging.
    */
   public int startX;
   public int startY;
   /**
    * Tick counter for the knockback in handleWait, reset when state 19 is entered.
    */
   public int idleTicks;
   /**
    * Tick counter of the handleRise flight.
    */
   public int flightStep;
   /**
    * Shared end point: placeAt stores the landing point here for handleCharging2, handleCartIdle
    * stores the jump target in screen pixels, and entering state 43 stores the camera centre x and
    * the current y.
    */
   public int boundsW;
   public int boundsH;
   /**
    * Tip end of the grapple line drawn by drawEffects; the orbit and swing motions move it along
    * with the player.
    */
   public int waypointX;
   public int waypointY;
   /**
    * Pivot of the orbit and swing motions in moveAlongPath and handleSwing.
    */
   public int originX;
   public int originY;
   /**
    * Other end of the grapple line drawn by drawEffects.
    */
   public int cameraOffsetX;
   public int cameraOffsetY;
   /**
    * Set to 1 when the grapple reaches its tip in handleThrow and to 2 when state 8 is entered.
    */
   public int grappleStage;
   /**
    * Heading to the last actor measured by distanceTo, kept to its low 30 bits.
    */
   int ownerTag;
   /**
    * Orbit motion: orbitAngle advances by orbitStep each tick in fixed point, orbitRadius is the
    * distance from the pivot, and orbitZ counts down by orbitShrink until it reaches zero pixels.
    */
   public int orbitStep;
   /**
    * Swing strength: swingLevel steps down once every 20 ticks through swingTimer and scales the
    * release jump in handleSwing; swingState drops to 0 when swingHoldTimer runs out.
    */
   public int swingState;
   public int swingTimer;
   public int swingHoldTimer;
   public int swingLevel;
   public int orbitAngle;
   public int orbitRadius;
   public int orbitZ;
   public int orbitShrink;
   /**
    * Tick counter along the current curved hop, compared with the animation length.
    */
   public int jumpFrames2;
   /**
    * Kind-28 actor the grapple heads for; findTargets clears it outside states 6 and 45.
    */
   Actor switchTarget;
   /**
    * Nearest strike target in front of the player, refreshed by findPickup every tick.
    */
   Actor grabTarget;
   /**
    * The grabTarget captured when the grapple is thrown, acted on when the hook lands.
    */
   Actor linkedActor;
   /**
    * Nearest rideable actor found by findNearestPeer.
    */
   Actor focusTarget;
   /**
    * The actor being mounted in the jump states 62 and 70 to 72; isHolding reports it.
    */
   Actor nearbyPickup;
   /**
    * Nodes that bound swings and slides: rightLimit.x is the slide's right end, and both give the
    * landing points of a swing release.
    */
   public PathNode rightLimit;
   public PathNode leftLimit;
   /**
    * Start of the hop that handleCharging2 flies, set by placeAt.
    */
   public int jumpStartX;
   public int jumpStartY;
   /**
    * Entities gathered by a charge, at most 10.
    */
   Actor[] heldEntities = new Actor[10];
   /**
    * When false, beginGrab, the form attack and the shooting in handleRailB do nothing.
    */
   boolean inputEnabled = true;
   boolean wasGrabbing = false;
   /**
    * When false, update clears the movement keys each tick before any state reads them.
    */
   boolean canAct = true;
   /**
    * Slide-assist bits set by trySlideX and trySlideY and obeyed by moveWithCollision: 1 nudges
    * up, 4 down, 8 left and 16 right.
    */
   int blockedDirs = 0;
   /**
    * Two weapon slots of three ints each: kind, clip and reserve.
    */
   public int[] slotData = new int[6];
   /**
    * Direction of the current dash: 1 up, 2 left, 3 down, 4 right and 0 for none.
    */
   public int dashMode = 0;
   /**
    * Post-hit invulnerability ticks; update counts it down to 0.
    */
   public int stunTimer = 0;
   /**
    * When positive, handleRecoil counts it down and ends the dash at zero instead of decaying
    * dashX and dashY.
    */
   public int recoilCount = 0;
   /**
    * Ticks that up or down has been held on climb tiles while walking; the climb starts at 6, and
    * setState(1) clears it.
    */
   public int comboCount = 0;
   /**
    * Rail and cart speeds in fixed point: walkSpeed is the cruising speed, timerValue the speed
    * while steering left, speedJump while steering right and speedVert the vertical speed. The
    * defaults match setSpeedPreset(1); for example 5376 is 21 pixels per tick.
    */
   public int walkSpeed = 5376;
   public int speedVert = 3584;
   public int timerValue = 3840;
   public int speedJump = 7168;
   /**
    * State requested on top of the normal flow, -1 for none; setForcedState returns it in place of
    * its fallback, and findTargets raises 26 when a target in its attack state overlaps the
    * player's box or a phase-five target is on the same row.
    */
   public int pendingAction = -1;
   public int defaultState = -1;
   public boolean inArea = false;
   /**
    * Angular acceleration of the swing, recomputed by resetSwing from the swing level.
    */
   public int swingAccel = MathUtil.toFixed(8);


   /**
    * Prepares the summon state: sets stateTimer and its full value, the key bit and the landing
    * node looked up by id.
    */
   public static void configureSpawn(int timer, int kind, int pointId) {
      stateTimer = timer;
      lastStateTimer = timer;
      spawnKind = kind;
      spawnPoint = Actor.findEntity(pointId);
   }

   /**
    * Prepares the countdown prompt: sets the time, the id to refresh when it ends and the
    * animation to play on success.
    */
   public static void configureEffect(int timer, int target, int next) {
      stateTimer = timer;
      lastStateTimer = timer;
      targetId = target;
      nextState = next;
   }

   /**
    * Shows the time left in stateTimer as a share of lastStateTimer above the player.
    */
   public static void drawStateOverlay(Graphics g) {
      drawProgressBar(g, stateTimer, lastStateTimer);
   }

   /**
    * Draws the slider prompt 130 pixels above the player, with slider frame 33 when it is centred
    * and frame 32 otherwise.
    */
   public static void drawPromptOverlay(Graphics g) {
      int centerX = GameScene.player.screenX;
      int y = GameScene.player.screenY - 130;
      GameScene.sprites[10].drawFrame(g, 31, centerX, y, 0);
      // Keeps the slider from being drawn left of its track, for example while sliderX is still 0
      // before moveSlider places it.
      if(sliderX < centerX - 44) {
         sliderX = centerX - 44;
      }

      if(isSliderCentered()) {
         GameScene.sprites[10].drawFrame(g, 33, sliderX, y, 0);
      } else {
         GameScene.sprites[10].drawFrame(g, 32, sliderX, y, 0);
      }

   }

   /**
    * Draws a 50 by 5 bar 5 pixels above the top of the player's hit box: a 1-pixel black frame, a
    * white background and a red fill of value * 50 / max pixels, so 30 of 60 fills 25 pixels.
    */
   public static void drawProgressBar(Graphics g, int value, int max) {
      int x = GameScene.player.screenX - 25;
      int y = GameScene.toScreenY(GameScene.player.hitBox[1]) - 5 + 0;
      g.setColor(0);
      MathUtil.fillRect(g, x - 1, y - 1, 52, 7);
      g.setColor(16777215);
      MathUtil.fillRect(g, x, y, 50, 5);
      g.setColor(16711680);
      MathUtil.fillRect(g, x, y, value * 50 / max, 5);
   }

   /**
    * There are five stepRewards entries. handleGuardE indexes them by actionTimer, so an actionTimer of
    * 5 or more would go past the end of the table.
    */
   public static boolean advanceStep() {
      return ++actionTimer >= 5;
   }

   /**
    * Moves the slider 11 pixels per call between 44 pixels left and 44 pixels right of the player,
    * turning at either end; crossing the 88-pixel track takes 8 calls.
    */
   public static void moveSlider() {
      int minX = GameScene.player.screenX - 44;
      int maxX = minX + 88;
      // 0 is the unplaced value, so the first call starts at the left end moving right.
      if(sliderX == 0) {
         sliderX = minX;
         sliderDir = 1;
      }

      if(sliderDir == 1) {
         sliderX += 11;
         if(sliderX >= maxX) {
            sliderX = maxX;
            sliderDir = 0;
         }
      } else {
         sliderX -= 11;
         if(sliderX <= minX) {
            sliderX = minX;
            sliderDir = 1;
         }
      }

      ++sliderTicks;
   }

   /**
    * True within 5 pixels of the player's x. Starting 44 pixels left and stepping 11, the slider
    * lands exactly on the centre after 4 steps and then every 8 steps while the player stays put.
    */
   public static boolean isSliderCentered() {
      int centerX = GameScene.player.screenX;
      return sliderX >= centerX - 5 && sliderX <= centerX + 5;
   }

   /**
    * Turns the held direction keys into a cursor speed that grows by 6 pixels per tick up to 16,
    * for example 6, 12, then 16, and drops straight to 0 when the keys are released.
    */
   private void readDirectionInput() {
      int dirX;
      if(GameScene.isKeyHeld(4242)) {
         dirX = -1;
      } else {
         dirX = 0;
      }

      // Right is tested after left, so holding both gives 1; down likewise wins over up below.
      if(GameScene.isKeyHeld(8776)) {
         dirX = 1;
      }

      int dirY;
      if(GameScene.isKeyHeld(1038)) {
         dirY = -1;
      } else {
         dirY = 0;
      }

      if(GameScene.isKeyHeld(2944)) {
         dirY = 1;
      }

      if(dirX != 0) {
         this.inputDx += dirX * 6;
         if(MathUtil.abs(this.inputDx) > 16) {
            this.inputDx = dirX * 16;
         }
      } else {
         this.inputDx = 0;
      }

      if(dirY != 0) {
         this.inputDy += dirY * 6;
         if(MathUtil.abs(this.inputDy) > 16) {
            this.inputDy = dirY * 16;
         }
      } else {
         this.inputDy = 0;
      }

   }

   /**
    * With a carrier that is neither a kind-1 platform nor a kind-38 pickup, every target is within
    * reach; otherwise reach is the weapon range from getSpeedLevel as measured by distanceTo,
    * which also updates ownerTag.
    */
   boolean canInteractWith(Actor target) {
      return this.carrier != null && !this.isOnPlatform() && !this.isHoldingPickup()?true:this.distanceTo(target, this.getSpeedLevel()) != -1;
   }

   /**
    * Adds the target to the held list, sets flag 8192 on it and gives it a label sprite that plays
    * animation 4 once; when 10 are already held nothing changes.
    */
   public void acceptTarget(Actor target) {
      if(this.heldCount < 10) {
         target.setFlag(8192);
         if(target.effectSprite2 == null) {
            target.effectSprite2 = new Sprite(GameScene.modelPool[1], this.screenX, this.screenY);
         }

         target.effectSprite2.setAnimation(4, 1);
         this.heldEntities[this.heldCount++] = target;
      }

   }

   /**
    * Shared walking step. With a movement key held and the tile under the player walkable, or on a
    * kind-38 carrier, it sets velocity from the first matching key, moves and picks the facing;
    * with no movement key it stops and switches to idleState.
    */
   public void handleMoveInput(int speedX, int speedY, int idleState) {
      if(GameScene.isKeyHeld(16350)) {
         this.updateTileCache();
         if(Actor.isWalkableType(this.flags[8]) || this.isHoldingPickup()) {
            this.velX = 0;
            this.velY = 0;
            int facing;
            // The first four keys move on one axis and keep the current slide assist; the four
            // after them set velY directly and move horizontally, which clears blockedDirs.
            if(GameScene.isKeyHeld(1028)) {
               this.moveVertical(true, true, speedY);
               facing = 1;
            } else if(GameScene.isKeyHeld(2304)) {
               this.moveVertical(false, true, speedY);
               facing = 1;
            } else if(GameScene.isKeyHeld(4112)) {
               this.moveHorizontal(true, true, speedX);
               facing = 0;
            } else if(GameScene.isKeyHeld(8256)) {
               this.moveHorizontal(false, true, speedX);
               facing = 2;
            } else if(GameScene.isKeyHeld(2)) {
               this.velY = -speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameScene.isKeyHeld(128)) {
               this.velY = speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameScene.isKeyHeld(8)) {
               this.velY = -speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else if(GameScene.isKeyHeld(512)) {
               this.velY = speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else {
               facing = 1;
            }

            // On a kind-38 carrier the mount's own box limits the move, so the tile slide assist
            // is dropped.
            if(this.isHoldingPickup()) {
               this.blockedDirs = 0;
            }

            this.applyPlayerVelocity();
            this.setAnimation(this.getMoveAnim(), -1);
            // Facing follows the key pressed while on a kind-38 carrier and the sign of the
            // horizontal velocity otherwise; in states 37 and 38 it stays as it is.
            if(!this.isAirborne()) {
               if(this.isHoldingPickup()) {
                  if(facing == 2) {
                     this.setFacing(false);
                  } else if(facing == 0) {
                     this.setFacing(true);
                  }
               } else if(this.velX >> 8 < 0) {
                  this.setFacing(true);
               } else if(this.velX >> 8 > 0) {
                  this.setFacing(false);
               }
            }
         }
      } else {
         this.velX = 0;
         this.velY = 0;
         // The switch to idleState is skipped while getState() returns 1.
         if(this.getState() != 1) {
            this.setState(idleState);
            this.returnToBase(true);
            GameScene.lookAhead = 0;
         }
      }

   }

   /**
    * Held entities only count while the active weapon is kind 5 or 6; with any other weapon this
    * is false even if the list still has entries.
    */
   public boolean isHeld(Actor target) {
      int slot = this.getStatRow();
      if(slot == 5 || slot == 6) {
         for(int i = 0; i < this.heldCount; ++i) {
            if(target == this.heldEntities[i]) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Kinds 1 and 4 (when targetable) count directly; kinds 30, 31 and 27 only while they are
    * neither waiting nor attacking.
    */
   boolean isThreat(Actor target) {
      return target.kind == 1 || target.kind == 30 && !target.isInWaitState() && !target.isInAttackState() || target.kind == 31 && !target.isInWaitState() && !target.isInAttackState() || target.kind == 27 && !target.isInWaitState() && !target.isInAttackState() || target.kind == 4 && GameScene.isTargetable(target);
   }

   /**
    * A null target resets angle to the facing direction so that shots without a target go straight
    * ahead.
    */
   void setTarget(Actor target) {
      this.mountedOn = this.vehicle;
      this.vehicle = target;
      if(this.vehicle == null) {
         this.angle = MathUtil.toFixed(0);
         if(this.facingLeft()) {
            this.angle = MathUtil.toFixed(180);
         }
      }

   }

   /**
    * Draws the grapple line from waypoint to cameraOffset as a white line with a coloured copy one
    * pixel down and right, in the grapple and slide states listed or while a dialog follows the
    * camera.
    */
   void drawEffects(Graphics g) {
      if(this.state == 45 || this.state == 46 || this.state == 71 || this.state == 7 || this.state == 43 || this.state == 44 || GameScene.currentDialog != null && ScriptRunner.cameraFollow) {
         if(GameScene.currentDialog != null && ScriptRunner.cameraFollow) {
            this.loadBoxes(2);
            // An attack box with all four values 0 means this frame has none, so the tip only
            // moves when one exists.
            if(this.attackBox[1] != 0 && this.attackBox[3] != 0 && this.attackBox[0] != 0 && this.attackBox[2] != 0) {
               this.waypointX = this.attackBox[0];
               this.waypointY = this.attackBox[1];
            }
         }

         int fromX = GameScene.toScreenX(this.waypointX);
         int fromY = GameScene.toScreenY(this.waypointY);
         int toX = GameScene.toScreenX(this.cameraOffsetX);
         int toY = GameScene.toScreenY(this.cameraOffsetY);
         g.setColor(16777215);
         MathUtil.drawLine(g, fromX + 0, fromY + 0, toX + 0, toY + 0);
         g.setColor(4915190);
         MathUtil.drawLine(g, fromX + 0 + 1, fromY + 0 + 1, toX + 0 + 1, toY + 0 + 1);
      }

   }

   /**
    * Sets the horizontal velocity, then lets trySlideY look for a vertical nudge around an
    * obstacle; the return value is the move animation to play.
    */
   int moveHorizontal(boolean left, boolean keepBlocked, int speed) {
      if(left) {
         this.velX = -speed;
      } else {
         this.velX = speed;
      }

      this.trySlideY(left);
      if(!keepBlocked) {
         this.blockedDirs = 0;
      }

      return this.getMoveAnim();
   }

   /**
    * This applies one axis of motion and then undoes the position change: posX and posY are
    * restored at the end, so only velX/velY and the carry-over (accel/accelY) are written. The
    * caller passes the position from before the move, and each axis is tested from that same start
    * point.
    */
   void moveWithCollision(int x, int y, int moveX, int moveY, int restX, int restY, boolean horizontal) {
      this.updateTileCache();
      // The area box is read before moveBy so that the clamps measure from the edges at the start
      // point.
      int top = this.areaBox[1];
      int bottom = this.areaBox[3];
      int left = this.areaBox[0];
      int right = this.areaBox[2];
      this.moveBy(restX, restY, moveX, moveY);
      this.returnToBase(true);
      // A blocked axis is cut to the distance left to the next 15-pixel grid line, or to the mount
      // box, and the carry-over on that axis is dropped.
      if(this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)) {
         moveX = this.clampMoveX(x, y, left, right, this.velX);
         restX = 0;
      }

      if(this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)) {
         this.canMoveDir(3);
         moveY = this.clampMoveY(x, y, top, bottom, this.velY);
         restY = 0;
      }

      // Positions are fixed point with 8 fraction bits, and tiles are 30 pixels, so (x >> 8) / 30
      // gives the tile index.
      int tileX = (x >> 8) / 30;
      int tileY = (y >> 8) / 30;
      boolean slid;
      // Each set nudge bit replaces the move with a push toward that side, but only when the tile
      // next to the player there is not blocking and the camera limit allows it. On kind-1 or
      // kind-33 carriers the push uses speedVert instead of the state's speed.
      if((this.blockedDirs & 1) != 0 && !this.isBlockingType(GameScene.getTileLevel(tileX, tileY - 1)) && !this.isEdgeBlocked(1)) {
         int speed = -this.moveAlongPathSpeed();
         moveY = this.carrier != null && (this.carrier.kind == 1 || this.carrier.kind == 33)?-this.speedVert:speed;
         slid = true;
      } else {
         slid = false;
      }

      if((this.blockedDirs & 4) != 0 && !this.isBlockingType(GameScene.getTileLevel(tileX, tileY + 1)) && !this.isEdgeBlocked(3)) {
         int speed = this.moveAlongPathSpeed();
         moveY = this.carrier != null && (this.carrier.kind == 1 || this.carrier.kind == 33)?this.speedVert:speed;
         slid = true;
      }

      if((this.blockedDirs & 8) != 0 && !this.isBlockingType(GameScene.getTileLevel(tileX - 1, tileY)) && !this.isEdgeBlocked(0)) {
         int speed = -this.moveHorizontalSpeed();
         moveX = this.carrier != null && (this.carrier.kind == 1 || this.carrier.kind == 33)?-this.speedVert:speed;
         slid = true;
      }

      // The right-hand test advances tileX itself, so it must stay the last test that reads tileX.
      if((this.blockedDirs & 16) != 0) {
         ++tileX;
         if(!this.isBlockingType(GameScene.getTileLevel(tileX, tileY)) && !this.isEdgeBlocked(2)) {
            int speed = this.moveHorizontalSpeed();
            moveX = this.carrier != null && (this.carrier.kind == 1 || this.carrier.kind == 33)?this.speedVert:speed;
            slid = true;
         }
      }

      // Each call writes only its own axis, because applyPlayerVelocity calls once per axis from
      // the same start.
      if(horizontal) {
         this.velX = moveX;
         this.animTick = restX;
      } else {
         this.velY = moveY;
         this.delay = restY;
      }

      // A vertical nudge (bits 1 or 4) rewrites both velocity pairs on the vertical pass, or on
      // the horizontal pass once a slide happened with no vertical speed, so both axes leave with
      // the nudge applied.
      if((this.blockedDirs & 5) != 0 && (!horizontal || slid && this.velY == 0)) {
         this.velX = moveX;
         this.animTick = restX;
         this.velY = moveY;
         this.delay = restY;
      }

      // Horizontal nudges (bits 8 or 16) likewise rewrite both pairs once a slide happened with no
      // horizontal speed.
      if((this.blockedDirs & 24) != 0 && slid && this.velX == 0) {
         this.velX = moveX;
         this.animTick = restX;
         this.velY = moveY;
         this.delay = restY;
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Draws the reload gauge above the head. While params[11] counts down the bar is clipped to the
    * part done, and after that animation 148 plays once before both sprites are dropped. Nothing
    * is drawn in states 6, 7, 8, 27 and 89 to 91.
    */
   void drawOverlay(int x, int y, Graphics g) {
      if(this.state != 89 && this.state != 90 && this.state != 91 && this.state != 27 && this.state != 6 && this.state != 8 && this.state != 7) {
         int reload = this.params[11];
         // Reload length is entry 3 of the weapon's six levelParams entries.
         int reloadMax = UiTables.levelParams[GameScene.player.getStatRow() * 6 + 3];
         if(reload > 0) {
            this.loadBoxes(4);
            if(this.effectSprite == null) {
               this.effectSprite = new Sprite(GameScene.modelPool[4], this.screenX, this.screenY);
               this.effectSprite.setAnimation(147, -1);
            }

            if(this.reloadSprite == null) {
               this.reloadSprite = new Sprite(GameScene.modelPool[4], this.screenX, this.screenY);
               this.reloadSprite.setAnimation(150, -1);
            }

            // The sprites are drawn only while they still use model 4.
            if(this.effectSprite != null && this.effectSprite.getMap() == GameScene.modelPool[4]) {
               int top = GameScene.toScreenY(this.hitBox[1]);
               // The clip width follows reload progress. For example, reload 30 of 60 gives 42 of
               // 84 pixels.
               int clipWidth = (reloadMax - reload) * 84 / reloadMax;
               MathUtil.setClip(g, this.screenX - 42, 0, clipWidth, 320);
               this.effectSprite.getMap().drawFrame(g, 146, 0, this.screenX, top, 0);
               MathUtil.setClip(g, 0, 0, 480, 320);
               this.effectSprite.setPosition(this.screenX, top);
               this.effectSprite.draw();
            }

            if(this.reloadSprite != null && this.reloadSprite.getMap() == GameScene.modelPool[4]) {
               int top = GameScene.toScreenY(this.hitBox[1]);
               this.reloadSprite.setPosition(this.screenX, top);
               this.reloadSprite.draw();
            }
         } else {
            if(this.reloadSprite != null && this.reloadSprite.getMap() == GameScene.modelPool[4]) {
               this.loadBoxes(4);
               int top = GameScene.toScreenY(this.hitBox[1]);
               this.reloadSprite.setPosition(this.screenX, top);
               this.reloadSprite.draw();
            }

            if(this.effectSprite != null && this.effectSprite.getMap() == GameScene.modelPool[4]) {
               this.loadBoxes(4);
               if(this.effectSprite.getAnimation() != 148) {
                  this.effectSprite.setAnimation(148, 1);
               }

               int top = GameScene.toScreenY(this.hitBox[1]);
               this.effectSprite.setPosition(this.screenX, top);
               this.effectSprite.draw();
               if(this.effectSprite.isFinished()) {
                  this.effectSprite = null;
                  this.reloadSprite = null;
               }
            }
         }
      }

   }

   public void playAnim(int anim, int loops) {
      this.setAnimation(anim, loops);
   }

   /**
    * Vertical counterpart of moveHorizontal: sets velY and lets trySlideX look for a sideways
    * nudge.
    */
   int moveVertical(boolean up, boolean keepBlocked, int speed) {
      if(up) {
         this.velY = -speed;
      } else {
         this.velY = speed;
      }

      this.trySlideX(up);
      if(!keepBlocked) {
         this.blockedDirs = 0;
      }

      return this.getMoveAnim();
   }

   /**
    * stunTimer provides post-hit invulnerability. Kind 7 kills outright even when the engine is
    * invincible. The hit reaction depends on the current vehicle or state, and most kinds only
    * react when canAttack allows it.
    */
   void takeHit(Actor source, int damage, int kind) {
      if(this.stunTimer <= 0 && this.isVulnerable()) {
         GameScene.playSound(25);
         GameScene.vibrateIfEnabled(2);
         // With debugDraw set, a hit still plays its sound and reaction but takes no health.
         if(!GameScene.debugDraw) {
            this.params[2] -= damage;
         }

         if(kind == 7) {
            this.params[2] = 0;
         }

         // At zero health the player dies in state 27 whatever state it was in.
         if(this.params[2] <= 0) {
            GameScene.playSound(25);
            this.params[2] = 0;
            this.setState(27);
            GameScene.vibrateIfEnabled(300);
         } else if(!this.isGrabbable()) {
            if(this.isFallState()) {
               this.setState(49);
            } else if(this.isRiding()) {
               this.setState(58);
            } else if(this.isOnPlatform()) {
               if(this.carrier.state == 5) {
                  this.handleHitFrom(source);
               } else {
                  this.setState(67);
               }
            } else if(this.isDriving()) {
               this.setState(61);
            } else if(this.state != 7 && this.state != 8) {
               // Kinds 0, 4, 5, 9 and 10 stagger into state 9; kind 1 starts 16 ticks of
               // invulnerability and then knocks back; kinds 3 and 13 knock back through
               // handleHitFrom; kind 12 knocks back; kind 14 shows a hint and starts the prompt
               // state 11 with 27 pending; other kinds do nothing more.
               if(this.state != 26 && (this.carrier == null || this.isHoldingPickup())) {
                  switch(kind) {
                  case 0:
                  case 4:
                  case 5:
                  case 9:
                  case 10:
                     if(this.canAttack()) {
                        this.setState(9);
                     }
                     return;
                  case 1:
                     this.setCounter(16);
                     break;
                  case 3:
                  case 13:
                     this.handleHitFrom(source);
                     return;
                  case 12:
                     break;
                  case 14:
                     if(this.canAttack()) {
                        GameScene.showHint(2, GameScene.toScreenX(this.posX), GameScene.toScreenY(this.posY));
                        this.pendingAction = 27;
                        this.setState(11);
                     }
                     return;
                  default:
                     return;
                  }

                  if(this.canAttack()) {
                     boolean facingLeft = source.facingLeft();
                     // Kinds 4, 7 and 5 push the player away from their position; other sources
                     // push along the way they face. The push is 768, 3 pixels per tick.
                     if(source.kind == 4 || source.kind == 7 || source.kind == 5?this.posX < source.posX:facingLeft) {
                        this.setFacing(false);
                        this.velX = -768;
                        this.velY = 0;
                     } else {
                        this.setFacing(true);
                        this.velX = 768;
                        this.velY = 0;
                     }

                     if(this.isHoldingPickup()) {
                        this.setState(9);
                        this.velX = 0;
                     } else {
                        this.setState(19);
                        this.applyPlayerVelocity();
                     }
                  }
               }
            } else {
               // In states 7 and 8 the grapple carries on; the hit only starts 16 ticks of
               // invulnerability.
               this.setCounter(16);
            }
         }
      }

   }

   /**
    * When riding, movement is limited to the mount's box, in pixel coordinates in wallBoundsB.
    * Otherwise the level edge limits and the tile neighbours apply. A cardinal direction needs the
    * side tile and both corner tiles passable; directions above 3 test a single neighbour tile.
    */
   @Override
   boolean canMoveDir(int dir) {
      boolean result;
      if(this.isHoldingPickup()) {
         switch(dir) {
         case 0:
            if(this.areaBox[0] >> 8 <= wallBoundsB[0]) {
               return false;
            }
            break;
         case 1:
            if(this.areaBox[1] >> 8 <= wallBoundsB[1]) {
               return false;
            }
            break;
         case 2:
            if(this.areaBox[2] >> 8 >= wallBoundsB[2]) {
               return false;
            }
            break;
         case 3:
            if(this.areaBox[3] >> 8 >= wallBoundsB[3]) {
               return false;
            }
            break;
         default:
            break;
         }

         result = true;
      } else {
         // Flags 0 to 3 are the left, top, right and bottom neighbours and 4 to 7 the top-left,
         // top-right, bottom-left and bottom-right corners, as the three-flag set for each
         // direction shows; flag 8, reached as dir 8 by the slide scans, is the tile the player
         // stands on.
         result = this.isEdgeBlocked(dir)?false:(dir == 1?this.isPassable(this.flags[1]) && this.isPassable(this.flags[4]) && this.isPassable(this.flags[5]):(dir == 3?this.isPassable(this.flags[3]) && this.isPassable(this.flags[6]) && this.isPassable(this.flags[7]):(dir == 0?this.isPassable(this.flags[0]) && this.isPassable(this.flags[4]) && this.isPassable(this.flags[6]):(dir == 2?this.isPassable(this.flags[2]) && this.isPassable(this.flags[5]) && this.isPassable(this.flags[7]):this.isPassable(this.flags[dir])))));
      }

      return result;
   }

   /**
    * Takes a weapon pickup: kinds 1 and 4 go into slot 0 and the rest into slot 1, with the
    * pickup's clip in params[11] and reserve in params[12]. A different, loaded weapon already in
    * slot 1 is dropped as a new pickup that carries its amounts.
    */
   public void setAction(Actor item, int kind) {
      if(kind != 1 && kind != 4) {
         // slotData[3] is slot 1's kind, so 0 means slot 1 is empty and nothing needs dropping.
         if(this.slotData[3] == 0) {
            this.weaponSlot = 1;
            this.setSlot(kind);
            this.setSlotAmountA(item.params[11]);
            this.setSlotAmountB(item.params[12]);
         } else {
            if(this.weaponSlot == 0) {
               this.weaponSlot = 1;
            }

            int current = this.getStatRow();
            int amount = this.getAmmo();
            int reserve = this.getMaxAmmo();
            if((amount != 0 || reserve != 0) && current != kind) {
               Actor drop = Actor.createSpawn(this.posX, this.posY, this.toItemCode(this.getStatRow()));
               drop.params[11] = amount;
               drop.params[12] = reserve;
               drop.params[1] = 0;
            }

            // For the same weapon, the clip is kept and the pickup's clip plus reserve is added to
            // the reserve, capped by the weapon's limit. For example, 5 + 12 + 40 under a cap of 30
            // gives 30.
            if(current == kind) {
               this.setSlot(kind);
               int total = reserve + item.params[12] + item.params[11];
               int capped = total > UiTables.levelParams[kind * 6 + 5]?UiTables.levelParams[kind * 6 + 5]:total;
               this.setSlotAmountA(amount);
               this.setSlotAmountB(capped);
            } else {
               this.setSlot(kind);
               this.setSlotAmountA(item.params[11]);
               this.setSlotAmountB(item.params[12]);
            }
         }
      } else {
         this.weaponSlot = 0;
         this.setSlot(kind);
         this.setSlotAmountA(item.params[11]);
         this.setSlotAmountB(item.params[12]);
      }

      GameScene.setSoftKeys(-1, -2, false);
   }

   /**
    * A kind-1 actor that canBeHit2 is never passable; other actors are passable within 20 distance
    * units.
    */
   boolean canPassHazard(Actor target, int distance) {
      return target.kind == 1 && target.canBeHit2()?false:distance <= 20;
   }

   /**
    * True when that side of wallBoundsB lies at the map edge: 0 for left and top, mapInfo[2] and
    * mapInfo[3] for right and bottom.
    */
   public boolean atLimit(int dir) {
      boolean result;
      switch(dir) {
      case 0:
         result = wallBoundsB[0] == 0;
         break;
      case 1:
         result = wallBoundsB[1] == 0;
         break;
      case 2:
         result = wallBoundsB[2] == GameScene.mapInfo[2];
         break;
      case 3:
         result = wallBoundsB[3] == GameScene.mapInfo[3];
         break;
      default:
         result = false;
         break;
      }

      return result;
   }

   /**
    * Starts the invulnerability timer only when it is not running, so repeated hits do not extend
    * it.
    */
   void setCounter(int ticks) {
      if(this.stunTimer <= 0 && ticks > 0) {
         this.stunTimer = ticks;
      }

   }

   /**
    * Speed profiles for rail and cart riding. Profile 4 stops cruising (walkSpeed 0) and makes
    * left steering move backwards at 4 pixels per tick; unknown profiles leave the speeds as they
    * are.
    */
   void setSpeedPreset(int profile) {
      switch(profile) {
      case 1:
         this.walkSpeed = 5376;
         this.speedVert = 3584;
         this.timerValue = 3840;
         this.speedJump = 7168;
         break;
      case 2:
         this.walkSpeed = 1024;
         this.speedVert = 3584;
         this.timerValue = 0;
         this.speedJump = 2048;
         break;
      case 3:
         this.walkSpeed = 1536;
         this.speedVert = 3584;
         this.timerValue = 512;
         this.speedJump = 2560;
         break;
      case 4:
         this.walkSpeed = 0;
         this.speedVert = 3584;
         this.timerValue = -1024;
         this.speedJump = 1024;
         break;
      default:
         break;
      }

   }

   /**
    * Remembers fallback as defaultState and returns the pending action instead when one is set.
    */
   public int setForcedState(int fallback) {
      this.defaultState = fallback;
      return this.pendingAction == -1?fallback:this.pendingAction;
   }

   public void playIdleAnim(int loops) {
      this.playAnim(this.getIdleAnim(), loops);
   }

   /**
    * Looks the animation up in duckFramesAlt when riding a kind-33 mount and in duckFrames
    * otherwise.
    */
   boolean isDuckFrame(int anim) {
      int[] frames;
      if(this.isRiding()) {
         frames = duckFramesAlt;
      } else {
         frames = duckFrames;
      }

      for(int i = 0; i < frames.length; ++i) {
         if(anim == frames[i]) {
            return true;
         }
      }

      return false;
   }

   boolean isJumpFrame(int anim) {
      int[] frames;
      if(this.isRiding()) {
         frames = jumpFramesAlt;
      } else {
         frames = jumpFrames;
      }

      for(int i = 0; i < frames.length; ++i) {
         if(anim == frames[i]) {
            return true;
         }
      }

      return false;
   }

   public void playMoveAnim(int loops) {
      this.playAnim(this.getMoveAnim(), loops);
   }

   /**
    * The vertical gap is halved before measuring, so 100 pixels across and 100 down measure as
    * (100, 50). Beyond range the result is -1, and the heading lands in ownerTag in either case.
    */
   int distanceTo(Actor target, int range) {
      int distance = GameScene.approxDistance(this.posX - target.posX >> 8, this.posY - target.posY >> 8 >> 1);
      this.ownerTag = this.compareDistance(target) & 1073741823;
      return distance > range?-1:distance;
   }

   /**
    * Actor.render brackets the player's own sprite draw with beginDraw and endDraw; both leave the drawing
    * state as it is.
    */
   void beginDraw() {
   }

   void endDraw() {
   }

   public void playSideAnim(int loops) {
      this.playAnim(this.getSideAnim(), loops);
   }

   public void playAltAnim(int loops) {
      this.playAnim(this.getSwingAnim(), loops);
   }

   /**
    * Kind 1 uses palette 0 and kinds 0 and 2 to 6 the default palette -1; any other kind keeps the
    * current palette.
    */
   public void setSlotFlag(int kind) {
      switch(kind) {
      case 0:
         this.getMap().setPalette(-1);
         break;
      case 1:
         this.getMap().setPalette(0);
         break;
      case 2:
         this.getMap().setPalette(-1);
         break;
      case 3:
         this.getMap().setPalette(-1);
         break;
      case 4:
      case 5:
      case 6:
         this.getMap().setPalette(-1);
         break;
      default:
         break;
      }

   }

   /**
    * This loads the weapon's default clip and reserve into the active slot, so callers that want
    * other amounts must set them afterwards, as setAction does.
    */
   public void setSlot(int kind) {
      this.setSlotFlag(kind);
      this.setSlotKind(kind);
      if(kind != 0) {
         // Each weapon has six levelParams entries, read by this class as 0 clip size, 1 starting
         // reserve, 3 reload ticks, 4 ammo per shot and 5 reserve cap; kind 0 keeps the slot's
         // amounts.
         this.setSlotAmountA(UiTables.levelParams[kind * 6 + 0]);
         this.setSlotAmountB(UiTables.levelParams[kind * 6 + 1]);
      }

   }

   /**
    * inventory stores three ints per slot (kind, clip, reserve), and there are two slots.
    */
   public void setSlotKind(int kind) {
      this.slotData[this.weaponSlot * 3 + 0] = kind;
   }

   /**
    * Clip of the active slot.
    */
   public void setSlotAmountA(int amount) {
      this.slotData[this.weaponSlot * 3 + 1] = amount;
   }

   /**
    * Reserve of the active slot.
    */
   public void setSlotAmountB(int amount) {
      this.slotData[this.weaponSlot * 3 + 2] = amount;
   }

   public int getWeaponInSlot(int slot) {
      return this.slotData[slot * 3 + 0];
   }

   /**
    * A real change starts the 5-tick switch cooldown in params[15]; choosing the active slot again
    * changes nothing.
    */
   public void setActiveSlot(int slot) {
      if(slot != this.weaponSlot) {
         this.weaponSlot = slot;
         this.params[15] = 5;
      }

   }

   /**
    * Needs no reload running (isDeadState), ammo in the clip and a weapon other than kind 0.
    */
   boolean canSpend(int kind) {
      return !this.isDeadState() && this.getAmmo() > 0 && kind != 0;
   }

   /**
    * Starts a shot or charge: weapon 6 enters state 5, weapon 5 the charge state 4 and other
    * weapons state 3, the last two only when canSpend allows. The pose and aim follow the current
    * target, and the shot cost comes off the clip unless ride mode (hasFlag21) or a menu is on.
    */
   void beginGrab(int nextKind) {
      if(this.inputEnabled) {
         this.inArea = true;
         int slot = this.getStatRow();
         boolean canFire = this.canSpend(slot);
         this.params[14] = 160;
         this.grabTicks = 0;
         if(slot == 6) {
            this.state = 5;
         } else if(slot == 5) {
            if(canFire) {
               this.state = 4;
            }
         } else if(canFire) {
            this.state = 3;
         }

         this.height = 12800;
         // States 3 and 4 are the firing states themselves, so they are not stored as the state to
         // return to.
         if(nextKind != 3 && nextKind != 4) {
            this.returnState = nextKind;
         }

         boolean spend;
         // With no target the shot goes straight ahead: angle 0, or 180 when bit 1 of flags2 is
         // set.
         if(this.vehicle == null) {
            if(!canFire) {
               return;
            }

            this.angle = MathUtil.toFixed(0);
            if(slot == 6) {
               if(nextKind == 74) {
                  this.playAnim(178, 1);
               } else {
                  this.playAnim(178, 1);
               }
            } else if(slot != 1 && slot != 4) {
               if(slot == 5) {
                  this.playAnim(153, -1);
               } else if(slot == 3) {
                  this.playAnim(125, 1);
               } else {
                  this.playAnim(44, 1);
               }
            } else {
               this.playAnim(21, 1);
            }

            if((this.flags2 & 1) != 0) {
               this.angle = MathUtil.toFixed(180);
               spend = true;
            } else {
               spend = true;
            }
         } else if(this.vehicle.isStunned() && this.isThreat(this.vehicle) && (this.returnState == 1 || this.returnState == 2)) {
            this.setState(28);
            spend = false;
         } else if(this.vehicle.isInAttackState() && this.vehicle.checkPlayerBox()) {
            this.setState(30);
            spend = false;
         } else if(this.vehicle.isInWaitState() && this.vehicle.isPlayerInBox()) {
            this.setState(29);
            spend = false;
         } else {
            if(!canFire) {
               return;
            }

            // Aimed pose from the tables by dirIndex; for example 45 degrees gives (45 + 23) / 45
            // = 1.
            int dirIndex = (MathUtil.toDegrees(this.angle) + 23) / 45;
            if(slot == 2) {
               this.playAnim(pushFrames[dirIndex], 1);
            } else if(slot == 3) {
               this.playAnim(runFrames[dirIndex], 1);
            } else if(slot == 5) {
               this.playSideAnim(-1);
            } else {
               this.playAnim(idleFrames[dirIndex], 1);
            }

            // Actor.freezeTimer makes findTargets skip type-28 actors for its duration.
            Actor.globalTimer = 2;
            spend = true;
         }

         this.lastHeading = this.angle;
         if(spend && !GameScene.hasFlag21() && !GameScene.isMenuOpen()) {
            this.setSlotAmountA(this.getAmmo() - UiTables.levelParams[slot * 6 + 4]);
         }

      }
   }

   /**
    * Form 1 also creates the dash sprite; every mode is stored as formId.
    */
   public void setForm(int mode) {
      switch(mode) {
      case 1:
         this.dashSprite = new Sprite(GameScene.modelPool[1], 0, 0);
         break;
      default:
         break;
      }

      this.formId = mode;
   }

   /**
    * In form 1, starts the grapple throw in state 6: animation 63 toward a grab target with health
    * left, which becomes linkedActor, 60 toward a switch target, and 63 into empty space.
    */
   void handleFormAttack(int unused) {
      if(this.inputEnabled) {
         switch(this.formId) {
         case 1:
            GameScene.playSound(14);
            this.state = 6;
            this.linkedActor = null;
            if(this.grabTarget != null && this.grabTarget.params[1] > 0) {
               this.playAnim(63, 1);
               this.linkedActor = this.grabTarget;
               break;
            }

            if(this.switchTarget != null) {
               this.playAnim(60, 1);
               break;
            }

            this.playAnim(63, 1);
            break;
         default:
            break;
         }
      }

   }

   /**
    * True for the three swing poses 53, 54 and 55 that handleSwing switches between.
    */
   public boolean isBlinkState(int anim) {
      return anim == 54 || anim == 53 || anim == 55;
   }

   /**
    * One step of a spiral around the origin: the angle advances, radius and orbitZ shrink by
    * orbitShrink, and endState follows once orbitZ reaches 0 pixels. Entering state 43 sets orbitZ
    * to 38400 (150 pixels) and the shrink to 38400 divided by the frame count, so the spiral ends
    * with the animation.
    */
   public void moveAlongPath(int endState) {
      this.orbitAngle += this.orbitStep;
      this.orbitRadius -= this.orbitShrink;
      this.orbitZ -= this.orbitShrink;
      this.posX = this.originX + (this.orbitRadius * MathUtil.cos(MathUtil.toPixels(this.orbitAngle)) >> 8);
      this.posY = this.originY + (this.orbitRadius * MathUtil.sin(MathUtil.toPixels(this.orbitAngle)) >> 8);
      this.waypointX = this.posX;
      this.waypointY = this.posY;
      if(MathUtil.toPixels(this.orbitZ) == 0) {
         this.setState(endState);
      }

   }

   /**
    * On a kind-33 carrier animations 78 to 85 count, and that case falls into the kind-1 case,
    * where getState() values 19 to 23 count; without a carrier the result is false.
    */
   public boolean isReachable(int anim) {
      boolean result;
      if(this.carrier == null) {
         result = false;
      } else {
         switch(this.carrier.kind) {
         case 33:
            if(anim >= 78 && anim <= 85) {
               return true;
            }
         case 1:
            if(this.getState() >= 19 && this.getState() <= 23) {
               return true;
            }
            break;
         default:
            break;
         }

         result = false;
      }

      return result;
   }

   /**
    * dirIndex 3 to 5 covers angles from 112 to 246 degrees, the left-pointing half, so the player
    * faces left; for example 180 degrees gives index 4.
    */
   public void faceDirection(int dirIndex) {
      if(dirIndex >= 3 && dirIndex <= 5) {
         this.setFacing(true);
      } else {
         this.setFacing(false);
      }

   }

   /**
    * For a horizontal delta, true unless wallBoundsB's side in that direction is at the map edge,
    * in which case the mount box does not limit the move.
    */
   boolean isVerticalBlocked(int delta) {
      return delta > 0?!this.atLimit(2):!this.atLimit(0);
   }

   /**
    * Vertical counterpart, using the bottom and top sides of wallBoundsB.
    */
   boolean isHorizontalBlocked(int delta) {
      return delta > 0?!this.atLimit(3):!this.atLimit(1);
   }

   /**
    * Bounds are fixed point, so >> 8 compares pixels against cameraLimits. The limits default to 0
    * and the mapInfo extents, set in resetBoundsA.
    */
   boolean isEdgeBlocked(int dir) {
      switch(dir) {
      case 0:
         if(this.areaBox[0] >> 8 <= cameraLimits[0]) {
            return true;
         }
         break;
      case 1:
         if(this.areaBox[1] >> 8 <= cameraLimits[1]) {
            return true;
         }
         break;
      case 2:
         if(this.areaBox[2] >> 8 >= cameraLimits[2]) {
            return true;
         }
         break;
      case 3:
         if(this.areaBox[3] >> 8 >= cameraLimits[3]) {
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * On a kind-38 carrier whose box side lies inside the map, the move stops at that side, less
    * the carrier's own x speed params[10]. Otherwise it snaps to the 15-pixel (3840) grid: moving
    * right with the right edge 5 pixels (1280) into a cell gives 3840 - 1280 - 256 = 2304, ending
    * on the cell's last pixel; moving left takes the left edge back to the cell start.
    */
   int clampMoveX(int x, int y, int left, int right, int delta) {
      return this.isHoldingPickup() && this.isVerticalBlocked(delta)?(delta > 0?(wallBoundsB[2] << 8) - right - this.carrier.params[10]:(wallBoundsB[0] << 8) - left - this.carrier.params[10]):(delta > 0 && (right + 256) % 3840 != 0?3840 - right % 3840 - 256:(delta < 0 && left % 3840 != 0?-(left % 3840):0));
   }

   @Override
   public void update(boolean paused) {
      this.syncFlipFlag();
      // The movement keys are cleared before anything below reads them, so a disabled player
      // cannot move this tick.
      if(!this.canAct) {
         GameScene.clearFlags(16350);
      }

      // stunTimer can drop below zero here and is clamped back to 0 just after.
      --this.stunTimer;
      if(this.targetTimer > 0) {
         --this.targetTimer;
      }

      if(this.stunTimer <= 0) {
         this.stunTimer = 0;
      }

      this.updateMove();
      if(this.overlayEffect != null) {
         this.overlayEffect.update();
         if(!this.overlayEffect.isVisible()) {
            this.overlayEffect = null;
         }
      }

      if(this.state != 22 && this.state != 23) {
         this.attachedFx = null;
      }

      // A paused tick that is not flying only advances animations.
      if(paused && !this.isFlying()) {
         this.advanceAnimations();
      } else {
         // Order matters: reload and switch cooldown run first, then contact damage, then the
         // target, pickup and ride searches whose results the state handlers read.
         this.updateRefill();
         this.tickCooldown2();
         this.checkPickups();
         this.findTargets();
         this.findPickup();
         this.findNearestPeer();
         this.resetMotion();
         // The slide-assist bits are cleared each tick except in states 2 and 11.
         if(this.state != 2 && this.state != 11) {
            this.blockedDirs = 0;
         }

         // A kind-23 carrier moves the player by its own velocity before the state runs.
         if(this.carrier != null && this.carrier.kind == 23) {
            this.posX += this.carrier.velX;
            this.posY += this.carrier.velY;
         }

         this.clearEffectIfDone();
         this.updateDirection();
         // In this mode, with a focus target and not already in states 43, 44 or 34, key mask 1
         // starts the slide entry state 43.
         if(GameScene.hasFlag11()) {
            if(GameScene.player != null && GameScene.player.focusTarget != null && this.state != 44 && this.state != 43 && this.state != 34) {
               this.checkEdge(92);
               if(GameScene.isKeyPressed(1)) {
                  this.setState(43);
               }
            }

            if(this.state == 44) {
               this.checkEdge(92);
            }
         }

         switch(this.state) {
         case 0:
            this.enterIdle();
            break;
         case 1:
            this.handleIdle();
            break;
         case 2:
            this.handleNormal();
            break;
         case 3:
            this.handleMoveState();
            break;
         case 4:
            this.handleGrabHold();
            break;
         case 5:
            this.handleGrabRelease();
            break;
         case 6:
            this.handleThrow();
            break;
         case 7:
            this.handleHook();
            break;
         case 8:
            this.handleNearbyUse();
            break;
         case 9:
            this.endThrowNormal();
            break;
         case 10:
            this.endThrowAlt();
            break;
         case 11:
            this.handleSpecialStart();
            break;
         case 12:
            this.handleSpecialStart2();
            break;
         case 13:
            this.handleFallEnd();
            break;
         case 14:
            this.handleSpecialGrab();
            break;
         case 15:
            this.handleCatch();
            break;
         case 16:
            this.handleJumpCharge();
            break;
         case 17:
            this.handleLanded();
            break;
         case 18:
            this.finishSpin();
            break;
         case 19:
            this.handleWait();
            break;
         case 20:
            this.handleJumpCharge2();
            break;
         case 21:
            this.handleJumpAir();
            break;
         case 22:
         case 24:
            this.handleRecoil();
            break;
         case 23:
         case 25:
            this.handleLandFinish();
            break;
         case 26:
            this.handleDelayedThrow();
            break;
         case 27:
            this.handleCatch2();
            break;
         case 28:
            this.handleThrowEnd();
            break;
         case 29:
            this.handleCatch3();
            break;
         case 30:
            this.handleCatch3();
            break;
         case 31:
            this.handleCharging();
            break;
         case 32:
            this.handleRise();
            break;
         case 33:
            this.handleFlyA();
            break;
         case 34:
            this.handleCharging2();
            break;
         case 35:
            this.handleCrouch();
            break;
         case 36:
            this.handleCrouchUp();
            break;
         case 37:
            this.handleClimbMove();
            break;
         case 38:
            this.handleFlyC3();
            break;
         case 39:
            this.handleFlyEnd();
            break;
         case 40:
            this.handleFlyB();
            break;
         case 41:
         case 42:
            this.handleAim();
            break;
         case 43:
            this.handleSlideStart();
            break;
         case 44:
            this.handleLeap();
            break;
         case 45:
            this.handleSwing();
            break;
         case 46:
            this.handleSwingB();
            break;
         case 47:
            this.handleSlide();
            break;
         case 48:
            this.handlePullB();
            break;
         case 49:
            this.handlePull();
            break;
         case 50:
            this.handleFlyC2();
            break;
         case 51:
            this.handleCharge2();
            break;
         case 52:
            this.handleLand2();
            break;
         case 53:
            this.handleBounce();
            break;
         case 54:
            this.handleHop();
            break;
         case 55:
            this.handleStun2();
            break;
         case 56:
            this.handleStop();
            break;
         case 57:
            this.handleRailB();
            break;
         case 58:
            this.handleRailStart();
            break;
         case 59:
            this.handleRail2();
            break;
         case 60:
            this.handleCartRide();
            break;
         case 61:
            this.handleCartLaunch();
            break;
         case 62:
            this.handleCartIdle();
            break;
         case 63:
            this.handleHold();
            break;
         case 64:
            this.handleCartMove();
            break;
         case 65:
            this.handleShoot();
            break;
         case 66:
            this.handleShootAfter();
            break;
         case 67:
            this.handleWalkOff();
            break;
         case 68:
            this.handleEnd();
            break;
         case 69:
            this.handleDismount();
            break;
         case 70:
            this.handleGrabTarget();
            break;
         case 71:
            this.handleGrabTarget2();
            break;
         case 72:
            this.handleAttach();
            break;
         case 73:
            this.handleRideCart();
            break;
         case 74:
            this.handleTraverse();
            break;
         case 75:
            this.handleSettle();
            break;
         case 76:
            this.handleDone();
            break;
         case 77:
            this.handleJumpA();
            break;
         case 78:
            this.handleJumpB();
            break;
         case 79:
            this.handleSummon();
            break;
         case 80:
            this.handleCountdown();
            break;
         case 81:
            this.handleGuardA();
            break;
         case 82:
            this.handleGuardB();
            break;
         case 83:
            this.handleSnapLeft();
            break;
         case 84:
            this.handleSnapRight();
            break;
         case 85:
            this.handleSpawn();
            break;
         case 86:
            this.handlePeerThrow();
            break;
         case 87:
            this.handleSnapLeft2();
            break;
         case 88:
            this.handleSnapRight2();
            break;
         case 89:
            this.handleGuardC();
            break;
         case 90:
            this.handleGuardD();
            break;
         case 91:
            this.handleGuardE();
            break;
         default:
            break;
         }

         // The states only set and clip the speeds (moveWithCollision puts the position back); the
         // move itself is made here, once a tick, as Actor's update does for the other actors.
         this.resetWalk();
         this.updateEffect();
         this.advanceAnimations();
      }

   }

   /**
    * Resets the camera limits and input, sets params[6] to 100 and stores the current position in
    * params[7] and params[8].
    */
   public void resetPose() {
      this.resetBoundsA();
      this.params[6] = 100;
      this.params[7] = this.posX;
      this.params[8] = this.posY;
      this.params[9] = 0;
      this.inputEnabled = true;
   }

   public void resetBoundsA() {
      cameraLimits[0] = 0;
      cameraLimits[1] = 0;
      cameraLimits[2] = GameScene.mapInfo[2];
      cameraLimits[3] = GameScene.mapInfo[3];
   }

   public void resetBoundsB() {
      wallBoundsB[0] = 0;
      wallBoundsB[1] = 0;
      wallBoundsB[2] = GameScene.mapInfo[2];
      wallBoundsB[3] = GameScene.mapInfo[3];
   }

   /**
    * Advances the player's animation and effect sprites by the frame time, divided by scaleDivisor
    * when halfSpeed is on; flag 536870912 freezes them all.
    */
   public void advanceAnimations() {
      if(!this.hasFlag(536870912)) {
         int delta = MathUtil.frameTime;
         if(GameScene.halfSpeed) {
            delta /= GameScene.scaleDivisor;
         }

         if(this.anim != null) {
            this.anim.update(delta);
         }

         if(this.effectSprite != null) {
            this.effectSprite.update(delta);
         }

         if(this.reloadSprite != null) {
            this.reloadSprite.update(delta);
         }

         if(this.attachedFx != null) {
            this.attachedFx.update(delta);
         }
      }

   }

   /**
    * Drops the charge aura once its closing animation 6, started on entering state 23 or 25, has
    * finished.
    */
   public void clearEffectIfDone() {
      if(this.attachedFx != null && this.attachedFx.getMap() == GameScene.modelPool[7] && this.attachedFx.getAnimation() == 6 && this.attachedFx.isFinished()) {
         this.attachedFx = null;
      }

   }

   /**
    * State 0 runs once: it resets the pose, loads the level's or saved weapons and form, and moves
    * to idle.
    */
   public void enterIdle() {
      this.resetPose();
      this.setEmptyMode();
      this.setState(1);
      this.canAct = true;
      this.inputEnabled = true;
   }

   /**
    * No weapon gives 1. With no target in the last 30 ticks, or while reloading, the standing pose
    * depends on the stack, form and weapon; with a target the aimed pose comes from the tables by
    * dirIndex, and while driving the player also turns toward it.
    */
   public int getIdleAnim() {
      int slot = this.getStatRow();
      int anim;
      if(slot == 0) {
         anim = 1;
      } else if(this.vehicle == null && this.targetTimer <= 0 || this.isDeadState()) {
         anim = this.isOnStack()?186:(this.isFormState()?94:(slot != 1 && slot != 4?(slot == 5?144:(slot == 3?135:30)):29));
      } else {
         int dirIndex = (MathUtil.toDegrees(this.angle) + 23) / 45;
         if(this.isDriving()) {
            this.faceDirection(dirIndex);
            anim = slot != 1 && slot != 4?glideFrames[dirIndex]:swimFrames[dirIndex];
         } else {
            anim = slot != 1 && slot != 4?(slot == 5?hangFrames[dirIndex]:(slot == 3?climbFrames[dirIndex]:glideFrames[dirIndex])):swimFrames[dirIndex];
         }
      }

      return anim;
   }

   /**
    * The ids tested are every entry of glideFrames, swimFrames, climbFrames and hangFrames plus
    * the standing poses 1, 29, 30, 135 and 144.
    */
   public boolean isGroundPose() {
      int anim = this.getState();
      return anim == 1 || anim == 24 || anim == 25 || anim == 26 || anim == 27 || anim == 28 || anim == 47 || anim == 48 || anim == 49 || anim == 50 || anim == 51 || anim == 30 || anim == 128 || anim == 129 || anim == 130 || anim == 131 || anim == 132 || anim == 146 || anim == 147 || anim == 148 || anim == 149 || anim == 150 || anim == 29 || anim == 135 || anim == 144;
   }

   /**
    * Replays the idle pose when the expected one has changed, for example when a target appears;
    * in the slider states 89 to 91 the target is dropped instead.
    */
   public void updateDirection() {
      if(this.state != 89 && this.state != 90 && this.state != 91) {
         if(this.isGroundPose() && this.getIdleAnim() != this.getState()) {
            this.playIdleAnim(-1);
         }
      } else {
         this.vehicle = null;
      }

   }

   /**
    * Idle state: up or down on climb tiles starts a climb (20 or 21), down next to a full kind-38
    * mount or on the isPattern tiles enters 55, movement keys start walking in state 2, attack
    * fires and a quick press starts a dash.
    */
   public void handleIdle() {
      if(GameScene.isKeyPressed(1028)) {
         this.returnToBase(true);
         // Flags 9 to 11 equal to 12 mark the tiles that allow climbing up; flags 14 to 16 equal
         // to 13 mark those for climbing down.
         if(this.flags[9] == 12 && this.flags[10] == 12 && this.flags[11] == 12) {
            this.setState(20);
            return;
         }
      } else if(GameScene.isKeyPressed(2304)) {
         this.returnToBase(true);
         if(this.flags[14] == 13 && this.flags[15] == 13 && this.flags[16] == 13) {
            this.setState(21);
            return;
         }

         if(this.isHoldingPickup() && this.isNearMount() && this.carrier.isFull() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.height = 12800;
      this.updateLinked2();
      if(GameScene.isKeyHeld(16350)) {
         this.updateTileCache();
         int moveAnim = this.getMoveAnim();
         if((this.flags2 & 1) != 0) {
            ;
         }

         // Walking starts on walkable ground, on a kind-104 carrier with params[2] equal to 2, or
         // on a kind-38 carrier.
         if(Actor.isWalkableType(this.flags[8]) || this.carrier != null && this.carrier.kind == 104 && this.carrier.params[2] == 2 || this.isHoldingPickup()) {
            if(GameScene.isKeyHeld(4112)) {
               GameScene.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(8256)) {
               GameScene.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScene.isKeyHeld(130)) {
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(520)) {
               this.setFacing(false);
            }

            this.setAnimation(moveAnim, -1);
            this.state = 2;
         }
      }

      if(this.isAttackPressed()) {
         this.velX = 0;
         this.velY = 0;
         this.updateLinked2();
         this.beginGrab(1);
      }

      this.checkSwitch();
      if(this.canOpen()) {
         this.handleFormAttack(1);
      }

      // Quick presses dash: left and right use the aura state 22 at 40 pixels per tick, up and
      // down state 24 at 24 pixels per tick, as set up in setState.
      if(GameScene.isKeyQuickPressed(15700) && !this.wasGrabbing && !this.isHoldingPickup()) {
         if(GameScene.isKeyQuickPressed(4112)) {
            this.setAnimation(5, -1);
            this.dashMode = 2;
            this.setFacing(true);
            this.setState(22);
         } else if(GameScene.isKeyQuickPressed(8256)) {
            this.setAnimation(5, -1);
            this.dashMode = 4;
            this.setFacing(false);
            this.setState(22);
         } else if(GameScene.isKeyQuickPressed(1028)) {
            this.setAnimation(171, -1);
            this.dashMode = 1;
            this.setState(24);
         } else if(GameScene.isKeyQuickPressed(2304)) {
            this.setAnimation(171, -1);
            this.dashMode = 3;
            this.setState(24);
         }
      }

   }

   /**
    * Move animation by priority: states 83 and 84, states 15 to 18, states 37 and 38, a kind-1
    * platform carrier, the form states 77 and 78, state 12, then the weapon's walk pose.
    */
   int getMoveAnim() {
      int anim;
      if(this.isOnStack()) {
         anim = 187;
      } else if(this.isAirborne2()) {
         anim = 190;
      } else if(this.isAirborne()) {
         anim = 193;
         this.fallAnim = 193;
      } else if(this.isOnPlatform()) {
         anim = 140;
      } else if(this.isFormState()) {
         anim = 95;
      } else if(this.state == 12) {
         anim = 71;
      } else {
         int slot = this.getStatRow();
         anim = slot != 1 && slot != 4?(slot == 5?145:(slot == 3?134:(slot == 0?2:4))):3;
      }

      return anim;
   }

   /**
    * True when getState() is one of the ids getMoveAnim returns, or 194.
    */
   public boolean isMoveAnim() {
      int anim = this.getState();
      return anim == 187 || anim == 190 || anim == 193 || anim == 194 || anim == 140 || anim == 95 || anim == 145 || anim == 134 || anim == 71 || anim == 4 || anim == 3 || anim == 2;
   }

   /**
    * Charge pose: aimed from the duck tables by dirIndex when there is a target, else 153, or 163
    * when riding.
    */
   int getSideAnim() {
      int anim;
      if(this.vehicle != null) {
         int dirIndex = (MathUtil.toDegrees(this.angle) + 23) / 45;
         anim = this.isRiding()?duckFramesAlt[dirIndex]:duckFrames[dirIndex];
      } else {
         anim = this.isRiding()?163:153;
      }

      return anim;
   }

   /**
    * Vertical counterpart of clampMoveX with the top and bottom edges and the carrier's y speed
    * params[11]; moving down with the bottom 10 pixels (2560) into a cell gives 3840 - 2560 - 256
    * = 1024.
    */
   int clampMoveY(int x, int y, int top, int bottom, int delta) {
      return this.isHoldingPickup() && this.isHorizontalBlocked(delta)?(delta > 0?(wallBoundsB[3] << 8) - bottom - this.carrier.params[11]:(wallBoundsB[1] << 8) - top - this.carrier.params[11]):(delta > 0 && (bottom + 256) % 3840 != 0?3840 - bottom % 3840 - 256:(delta < 0 && top % 3840 != 0?-(top % 3840):0));
   }

   /**
    * Applies contact damage from fixed actors while vulnerable: kind-2 hazards of the listed
    * sub-kinds at or below the player's height, kind 108 with params[5] equal to 33, kind 20 with
    * 32 ticks of invulnerability after, kind-39 attacks in state 3 and kind 8. The scan ends at
    * the first null entry.
    */
   void checkPickups() {
      if(this.stunTimer <= 0 && this.isVulnerable()) {
         for(int i = 0; i < GameScene.fixedActorCount; ++i) {
            Actor item = GameScene.fixedActors[i];
            if(item == null) {
               return;
            }

            if(item.kind == 2) {
               int kind = item.params[0];
               // A frozen hazard hurts only if it is also stunned.
               if((kind == 7 || kind == 21 || kind == 30 || kind == 22 || kind == 23 || kind == 24 || kind == 14 || kind == 15 || kind == 11 || kind == 16 || kind == 17) && item.height <= this.height && (!item.isFrozen() || item.isStunned())) {
                  if(kind == 21) {
                     if(GameScene.containsBox(item.posX, item.posY, this.bounds)) {
                        this.takeHit(item, Actor.lookupCost(kind), 0);
                        // The hazard moves to state 2 after it hits.
                        item.state = 2;
                     }
                  } else {
                     // Sub-kind 24 hits with kind 14, which takeHit turns into the prompt state
                     // 11.
                     int hitKind = kind == 24?14:0;
                     if(GameScene.actorInBox(item, this.bounds)) {
                        this.takeHit(item, Actor.lookupCost(kind), hitKind);
                        item.state = 2;
                     }
                  }
               }
            } else if(item.kind == 108) {
               if(item.params[5] == 33 && GameScene.rectsIntersect(item.bounds, this.areaBox)) {
                  this.takeHit(item, Actor.lookupCost(33), 12);
               }
            } else if(item.kind == 20) {
               if(item.overlapsArea(this)) {
                  if(item.params[5] == 4) {
                     item.params[5] = 0;
                  }

                  this.takeHit(item, 27, 0);
                  this.setCounter(16 * 2);
               }
            } else if(item.kind == 39) {
               if(item.state == 3 && item.overlapsHitBox(item.attackBox, this)) {
                  this.takeHit(item, 27, 31);
               }
            } else if(item.kind == 8 && item.overlapsArea(this)) {
               this.triggerActor(this, 27, 1, 0, 0, 31);
               this.setCounter(16);
            }
         }
      }

   }

   /**
    * States in this list take no damage, since takeHit and checkPickups test this first.
    */
   public boolean isVulnerable() {
      return this.state != 9 && this.state != 19 && this.state != 10 && this.state != 18 && this.state != 24 && this.state != 27 && this.state != 20 && this.state != 21 && this.state != 58 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 13 && this.state != 45 && this.state != 34 && this.state != 55 && this.state != 56 && this.state != 79 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44;
   }

   /**
    * In these states a hit takes health but does not change the state.
    */
   public boolean canAttack() {
      return this.state != 11 && this.state != 12 && this.state != 22 && this.state != 50 && this.state != 51 && this.state != 53 && this.state != 54 && this.state != 55 && this.state != 56;
   }

   /**
    * Stagger state 9: keeps applying the knockback until the animation ends, then idles.
    */
   public void endThrowNormal() {
      if(this.anim.isFinished()) {
         this.resetMotion();
         this.updateTileCache();
         this.setState(1);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * Same for state 10, which ends in state 18.
    */
   public void endThrowAlt() {
      if(this.anim.isFinished()) {
         this.resetMotion();
         this.updateTileCache();
         this.setState(18);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * State 18 ends in idle with 32 ticks of invulnerability.
    */
   public void finishSpin() {
      if(this.anim.isFinished()) {
         this.setState(1);
         this.setCounter(16 * 2);
      }

      this.updateLinked2();
   }

   /**
    * Knockback state 19: moves for 8 ticks after entry (idleTicks 0 to 7), for example 8 × 3 = 24
    * pixels at speed 768, then stops and idles.
    */
   public void handleWait() {
      if(this.idleTicks++ < 8) {
         this.applyPlayerVelocity();
      } else {
         this.velX = 0;
         this.velY = 0;
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * Prompt state 11: a movement key switches to state 12, which walks while the prompt runs; a
    * prompt result of 1 clears the pending action, resets the prompt and enters state 13.
    */
   public void handleSpecialStart() {
      if(GameScene.isKeyHeld(16350)) {
         this.setState(12);
      } else if(GameScene.updateQte() == 1) {
         this.pendingAction = -1;
         GameScene.resetQte();
         this.setState(13);
      }

   }

   /**
    * State 12 keeps the prompt running while walking at 5 and 2.5 pixels per tick; releasing the
    * keys returns to 11.
    */
   public void handleSpecialStart2() {
      GameScene.updateQte();
      this.handleMoveInput(1280, 640, 11);
   }

   public void handleFallEnd() {
      if(this.anim.isFinished()) {
         this.setState(1);
      }

   }

   public boolean isAirborne2() {
      return this.state == 15 || this.state == 16 || this.state == 17 || this.state == 18;
   }

   public void handleSpecialGrab() {
      if(this.anim.isFinished()) {
         this.setState(15);
      }

   }

   public void handleLanded() {
      if(this.anim.isFinished()) {
         this.setState(1);
      }

   }

   public void handleCatch() {
      if(GameScene.isKeyHeld(16350)) {
         this.setState(16);
      }

   }

   /**
    * State 16: the carried actor follows the player, who walks at 10 and 5 pixels per tick;
    * stopping returns to 15.
    */
   public void handleJumpCharge() {
      this.carried.setPositionAndState(this.posX, this.posY, true);
      this.handleMoveInput(2560, 1280, 15);
   }

   /**
    * Climb up (state 20) over three animations: after 13 the player is lifted 90 pixels (23040),
    * during 14 velY is set on its first frame, and after 15 the player idles.
    */
   public void handleJumpCharge2() {
      if(this.getState() == 14 && this.anim.getFrameIndex() == 0) {
         // The climb speed covers the measured distance in tiles, 30 pixels (7680) each, over the
         // animation's length.
         this.velY = GameScene.findEmptyCell((this.posX >> 8) / 30, (this.posY >> 8) / 30, -1) * 7680 / this.getFrameCount();
      }

      if(this.anim.isFinished()) {
         if(this.getState() == 13) {
            GameScene.clearFlags(1);
            this.playAnim(14, 1);
            this.posY -= 23040;
         } else if(this.getState() == 14) {
            this.playAnim(15, 1);
            this.velY = 0;
         } else if(this.getState() == 15) {
            this.updateTileCache();
            this.setState(1);
            this.returnToBase(true);
            this.velY = 0;
         }
      }

   }

   /**
    * Climb down (state 21): after animation 16, velY is spread over animation 17's length plus one
    * tick; when 17 ends, animation 18 plays in state 33, which idles at its end.
    */
   public void handleJumpAir() {
      if(this.getState() == 16) {
         if(this.anim.isFinished()) {
            this.playAnim(17, 1);
            GameScene.clearFlags(1);
            this.velY = GameScene.findEmptyCell((this.posX >> 8) / 30, (this.posY >> 8) / 30, 1) * 7680 / (this.getFrameCount() + 1);
         }
      } else if(this.anim.isFinished()) {
         this.updateTileCache();
         this.playAnim(18, 1);
         this.state = 33;
         this.returnToBase(true);
         this.velY = 0;
      }

   }

   /**
    * Dash state 22 or 24. With recoilCount set the dash ends after that many ticks; otherwise one
    * axis loses 1024 per tick, x first, so a 10240 dash stops after 10 ticks, and the dash ends
    * when its own axis reaches zero.
    */
   public void handleRecoil() {
      if(this.recoilCount > 0) {
         --this.recoilCount;
         if(this.recoilCount <= 0) {
            this.velX = 0;
            this.dashX = 0;
            this.velY = 0;
            this.dashX = 0;
            this.setState(23);
            this.recoilCount = 0;
         }

         this.applyPlayerVelocity();
      } else {
         if(this.dashX > 0) {
            this.dashX -= 1024;
            if(this.dashX <= 0) {
               this.dashX = 0;
            }
         } else if(this.dashX < 0) {
            this.dashX += 1024;
            if(this.dashX >= 0) {
               this.dashX = 0;
            }
         } else if(this.dashY > 0) {
            this.dashY -= 1024;
            if(this.dashY <= 0) {
               this.dashY = 0;
            }
         } else if(this.dashY < 0) {
            this.dashY += 1024;
            if(this.dashY >= 0) {
               this.dashY = 0;
            }
         }

         this.velX = this.dashX;
         this.velY = this.dashY;
         // The dash ends in 23 after 22 and in 25 after 24, the states that play the closing
         // animations.
         if(this.velY == 0 && (this.dashMode == 3 || this.dashMode == 1) || this.velX == 0 && (this.dashMode == 2 || this.dashMode == 4) || this.velX == 0 && this.velY == 0 && this.dashMode == 0) {
            this.dashMode = 0;
            if(this.state == 22) {
               this.setState(23);
            } else {
               this.setState(25);
            }
         } else {
            this.applyPlayerVelocity();
            this.updateLinked2();
         }
      }
   }

   /**
    * Dash end states 23 and 25: keep moving until the animation ends, then idle.
    */
   public void handleLandFinish() {
      if(this.anim.isFinished()) {
         this.resetMotion();
         this.setState(1);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * Fills the clip from the reserve: clip 4 of 12 with reserve 20 gives clip 12 and reserve 12,
    * and with reserve 5 gives clip 9 and reserve 0. A reserve of 50000 fills the clip without
    * being reduced.
    */
   void refillSlot() {
      if(this.getMaxAmmo() > 0) {
         int reserve = this.getMaxAmmo();
         int capacity = UiTables.levelParams[this.getStatRow() * 6 + 0];
         int amount = this.getAmmo();
         if(reserve > 0 && reserve != 50000) {
            if(reserve >= capacity - amount) {
               this.setSlotAmountB(reserve - capacity + amount);
               this.setSlotAmountA(capacity);
            } else {
               this.setSlotAmountB(0);
               this.setSlotAmountA(reserve + amount);
            }
         } else {
            this.setSlotAmountA(capacity);
         }
      }

   }

   boolean isIdleOrMove() {
      return this.state == 1 || this.state == 2;
   }

   /**
    * True when a reload could start: clip not full, reserve left, no reload counting (params[11]
    * below 0) and not in states 0, 26 or 27.
    */
   public boolean canRefill() {
      int capacity = UiTables.levelParams[this.getStatRow() * 6 + 0];
      return this.getAmmo() < capacity && this.getMaxAmmo() > 0 && this.state != 0 && this.state != 26 && this.state != 27 && this.params[11] < 0;
   }

   /**
    * Reload timer: params[11] rests at -1. An empty clip, or the reload key with the clip not
    * full, sets it to the weapon's reload ticks N; it loses 1 per tick from that same tick,
    * refills the clip on reaching 0 and rests at -1 one tick later, so with N = 30 the refill
    * comes on the 30th tick counting the first.
    */
   void updateRefill() {
      if(!GameScene.hasFlag21() && !GameScene.isMenuOpen()) {
         int capacity = UiTables.levelParams[this.getStatRow() * 6 + 0];
         int amount = this.getAmmo();
         // A reload cannot start in states 0, 3, 26 and 27, while one is counting, or while
         // carrying a kind-33 item.
         if((amount <= 0 || amount < capacity && GameScene.isKeyPressed(262144)) && this.getMaxAmmo() > 0 && this.state != 0 && this.state != 26 && this.state != 3 && this.state != 27 && this.params[11] < 0 && !this.isCarryingItem()) {
            int slot = this.getStatRow();
            if(slot != 1 && slot != 2) {
               GameScene.playSound(24);
            } else {
               GameScene.playSound(40);
            }

            this.resetMotion();
            // Idle and walking players drop back to the idle pose for the reload.
            if(this.isIdleOrMove()) {
               this.playIdleAnim(-1);
               this.returnState = 1;
               this.resetMotion();
               this.setState(1);
            }

            this.params[11] = UiTables.levelParams[slot * 6 + 3];
         }

         if(this.params[11] >= 0) {
            --this.params[11];
            if(this.params[11] == 0) {
               this.refillSlot();
               // After the refill, an idle or walking player resumes its saved return state.
               if(this.isIdleOrMove()) {
                  this.applyPendingAction();
               }
            }
         }
      }

   }

   /**
    * True while the reload countdown in params[11] is above zero.
    */
   public boolean isDeadState() {
      return this.params[11] > 0;
   }

   /**
    * State 26: counts params[11] down and, once it drops below 0, sets a full clip from the
    * reserve and resumes. Reserve 20 with clip size 12 gives clip 12 and reserve 8; a reserve of
    * 50000 gives a full clip and stays as it is.
    */
   public void handleDelayedThrow() {
      --this.params[11];
      if(this.params[11] < 0) {
         int reserve = this.getMaxAmmo();
         this.getStatRow();
         int capacity = UiTables.levelParams[this.getStatRow() * 6 + 0];
         if(reserve > 0 && reserve != 50000) {
            if(reserve >= capacity) {
               this.setSlotAmountB(reserve - capacity);
               this.setSlotAmountA(capacity);
            } else {
               this.setSlotAmountB(0);
               this.setSlotAmountA(reserve);
            }
         } else {
            this.setSlotAmountA(capacity);
         }

         this.applyPendingAction();
         this.effectSprite = null;
      }

   }

   /**
    * Death state 27: a dead kind-33 carrier is let go, either drifting with the player's speed or
    * playing its animation 3 at even odds, and the choice screen opens when the death animation
    * ends.
    */
   public void handleCatch2() {
      if(this.carrier != null && this.carrier.kind == 33 && !this.carrier.isAlive()) {
         this.carrier.blockingActor = null;
         if(GameScene.randomInt(0, 100) < 50) {
            this.carrier.velX = this.velX;
         } else {
            this.carrier.setAnimation(3, 1);
         }

         this.carrier.state = 2;
         this.carrier = null;
      }

      if(this.anim.isFinished()) {
         GameScene.openChoiceScreen();
      }

      this.resetMotion();
   }

   /**
    * Release pose after a charge: aimed from the jump tables by dirIndex when there is a target,
    * else 158, or 168 when riding.
    */
   int getSwingAnim() {
      int anim;
      if(this.vehicle != null) {
         int dirIndex = (MathUtil.toDegrees(this.angle) + 23) / 45;
         anim = this.isRiding()?jumpFramesAlt[dirIndex]:jumpFrames[dirIndex];
      } else {
         anim = this.isRiding()?168:158;
      }

      return anim;
   }

   /**
    * Walking state 2: lookAhead grows to at most 3, holding up or down on climb tiles for 6 ticks
    * starts a climb, and attack with no movement key held fires.
    */
   public void handleNormal() {
      if(GameScene.lookAhead < 3) {
         ++GameScene.lookAhead;
      }

      this.returnToBase(true);
      if(GameScene.isKeyHeld(1028)) {
         if(this.flags[9] == 12 && this.flags[10] == 12 && this.flags[11] == 12) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(20);
               return;
            }
         }
      } else if(GameScene.isKeyHeld(2304)) {
         if(this.flags[14] == 13 && this.flags[15] == 13 && this.flags[16] == 13) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(21);
               return;
            }
         } else if(this.isHoldingPickup() && this.isNearMount() && this.carrier.isFull() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.height = 12800;
      this.handleMoveInput(5120, 2560, 1);
      if(this.isAttackPressed() && !GameScene.isKeyHeld(16350)) {
         this.velX = 0;
         this.velY = 0;
         GameScene.lookAhead = 0;
         this.beginGrab(1);
      }

      this.updateLinked2();
   }

   /**
    * Loads weapons and form for the level: the saved slots when savedPlayerKind is 1 to 6, else
    * the level's default weapon; the saved form when savedPlayerForm is 0 or 1, else the level's
    * form.
    */
   public void setEmptyMode() {
      if(this.isSlotKey()) {
         int length = GameScene.player.slotData.length;
         System.arraycopy(GameScene.mapCoords, 0, GameScene.player.slotData, 0, length);
         this.weaponSlot = 0;
         this.setSlotFlag(this.getStatRow());
      } else {
         this.setSlot(GameScene.levelModes[GameScene.currentLevel]);
      }

      if(this.isMessageActive()) {
         this.setForm(GameScene.savedPlayerForm);
      } else {
         this.setForm(GameScene.levelIntroFlags[GameScene.currentLevel]);
      }

   }

   /**
    * Weapon kind in the active slot; 0 means no weapon.
    */
   public int getStatRow() {
      return this.getWeaponInSlot(this.weaponSlot);
   }

   public int getAmmo() {
      return this.slotData[this.weaponSlot * 3 + 1];
   }

   public int getMaxAmmo() {
      return this.slotData[this.weaponSlot * 3 + 2];
   }

   /**
    * Only the other slot is selected, and only if it holds a weapon. stats[15] is the switch
    * cooldown that checkSwitch waits on.
    */
   public void cycleSlot() {
      int previous = this.weaponSlot;

      for(int i = 0; i < 2; ++i) {
         this.weaponSlot = (this.weaponSlot + 1) % 2;
         if(this.getStatRow() != 0 && previous != this.weaponSlot) {
            this.setSlotFlag(this.getStatRow());
            this.params[15] = 5;
            GameScene.playSound(40);
            break;
         }
      }

   }

   public void tickCooldown2() {
      if(this.params[15] > 0) {
         --this.params[15];
      }

   }

   /**
    * Switches weapon on the switch key, or on attack with clip and reserve both empty, unless
    * firing in state 3, reloading or within the 5-tick cooldown.
    */
   public void checkSwitch() {
      if((GameScene.isKeyPressed(524288) || this.getAmmo() <= 0 && this.getMaxAmmo() <= 0 && this.isAttackPressed()) && this.state != 3 && !this.isDeadState() && this.params[15] <= 0) {
         this.cycleSlot();
      }

   }

   public boolean isAttackPressed() {
      return GameScene.isKeyHeld(16416);
   }

   public boolean isSlotKey() {
      return GameScene.savedPlayerKind >= 1 && GameScene.savedPlayerKind <= 6;
   }

   public boolean isSlotKindTwo() {
      return this.getStatRow() == 2;
   }

   /**
    * Projectile index per weapon kind: 1 gives 0, 4 gives 1, 2 gives 2, 3 gives 3, 5 gives 4, 6
    * gives 5, and no weapon gives -1.
    */
   public int kindIndex() {
      int index;
      switch(this.getStatRow()) {
      case 1:
         index = 0;
         break;
      case 2:
         index = 2;
         break;
      case 3:
         index = 3;
         break;
      case 4:
         index = 1;
         break;
      case 5:
         index = 4;
         break;
      case 6:
         index = 5;
         break;
      default:
         index = -1;
         break;
      }

      return index;
   }

   /**
    * Ends an action by entering returnState (1 when unset), resetting motion and replaying the
    * idle pose for 1 and only the pose for 35, then sets returnState back to -1.
    */
   void applyPendingAction() {
      if(this.returnState < 0) {
         this.returnState = 1;
      }

      switch(this.returnState) {
      case 1:
         this.resetMotion();
         this.playIdleAnim(-1);
         break;
      case 35:
         this.playIdleAnim(-1);
         break;
      default:
         break;
      }

      this.state = this.returnState;
      this.returnState = -1;
   }

   /**
    * Charge state 4 for weapon 5. While attack is held, grab number n needs grabTicks of at least
    * 4 × (n - 1) + 16 counted from the start, 16 for the first and 20 for the second. On release
    * every held entity swaps flag 8192 for 16384 and the release pose plays; its end returns
    * through applyPendingAction.
    */
   public void handleGrabHold() {
      if(this.isJumpFrame(this.anim.getAnimation())) {
         if(this.anim.isFinished()) {
            this.applyPendingAction();
         }
      } else if(this.isAttackPressed()) {
         ++this.grabTicks;
         if(this.grabTicks >= this.heldCount * 4 + 16 && this.vehicle != null) {
            this.playSideAnim(-1);
            this.acceptTarget(this.vehicle);
            this.vehicle = null;
         }
      } else {
         // attackScale is always at least 1, so the release animation fires even with nothing
         // held.
         this.attackScale = this.heldCount > 0?this.heldCount:1;

         for(int i = 0; i < this.heldCount; ++i) {
            this.heldEntities[i].clearFlag(8192);
            this.heldEntities[i].setFlag(16384);
         }

         // With nothing held, the current target gets the flag swap instead.
         if(this.heldCount == 0 && this.vehicle != null) {
            this.vehicle.clearFlag(8192);
            this.vehicle.setFlag(16384);
         }

         this.playAltAnim(1);
         this.clearHeld();
         GameScene.playSound(22);
      }

   }

   /**
    * State 5 for weapon 6: lets go of everything held on the first frame with an attack box, then
    * enters the cursor state 74 when the animation ends.
    */
   public void handleGrabRelease() {
      if(this.anim.isFinished()) {
         this.setState(74);
      } else {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox)) {
            this.attackScale = this.heldCount > 0?this.heldCount:1;

            for(int i = 0; i < this.heldCount; ++i) {
               this.heldEntities[i].clearFlag(8192);
               this.heldEntities[i].setFlag(16384);
            }

            this.clearHeld();
            GameScene.playSound(22);
         }
      }

   }

   /**
    * Firing state 3: falls back to idle or walking when the animation is a stand or walk pose,
    * fires again at the end while attack is held with ammo or else returns, and spawns the
    * projectile on frames with an attack box.
    */
   public void handleMoveState() {
      if(this.isGroundPose()) {
         this.state = 1;
         this.resetMotion();
      } else if(this.isMoveAnim()) {
         this.state = 2;
      } else {
         if(this.anim.isFinished()) {
            if(this.isAttackPressed() && this.getAmmo() > 0) {
               this.beginGrab(3);
            } else {
               this.applyPendingAction();
            }
         } else {
            this.loadBoxes(2);
            if(!GameScene.isEmptyRect(this.attackBox)) {
               // Weapon 2 also spawns effect sprite 27, mirrored with the player.
               if(this.getStatRow() == 2) {
                  int effectId = this.facingLeft()?23:12;
                  GameScene.createSprite(GameScene.player.posX, GameScene.player.posY, 27, effectId).setFacing(GameScene.player.facingLeft());
               }

               // With a target the shot aims at it.
               if(this.vehicle != null) {
                  this.lastHeading = this.compareDistance(this.vehicle) & 1073741823;
               }

               GameScene.spawnAnimatedActor(this.kindIndex(), this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
            }
         }

         this.updateLinked2();
      }
   }

   /**
    * True when savedPlayerForm is 0 or 1.
    */
   public boolean isMessageActive() {
      return GameScene.savedPlayerForm >= 0 && GameScene.savedPlayerForm <= 1;
   }

   /**
    * Grapple throw end (state 6, form 1): the tip goes to the attack box plus the velocity, then
    * the player slides from a kind-104 mount (43), pulls the linked actor (7), hops or swings on a
    * kind-28 switch target (45 or 46), or reaches 280 pixels ahead (7).
    */
   public void handleThrow() {
      if(this.getState() == -1) {
         this.setState(1);
      } else if(!this.anim.isFinished()) {
         this.updateLinked2();
      } else {
         switch(this.formId) {
         case 1:
            this.loadBoxes(2);
            this.grappleStage = 1;
            this.cameraOffsetX = this.waypointX = this.attackBox[0] + this.velX;
            this.cameraOffsetY = this.waypointY = this.attackBox[1] + this.velY;
            if(this.isOnMount()) {
               this.setState(43);
               break;
            }

            if(this.linkedActor != null) {
               this.cameraOffsetX = this.originX = this.linkedActor.bounds[0] + this.linkedActor.bounds[2] >> 1;
               this.cameraOffsetY = this.originY = this.linkedActor.bounds[1] + this.linkedActor.bounds[3] >> 1;
               this.orbitZ = this.originX - this.waypointX;
               this.setAnimation(64, 1);
               this.state = 7;
               break;
            }

            if(this.switchTarget != null) {
               if(this.switchTarget.kind == 28) {
                  this.carrier = null;
                  if(this.switchTarget.params[1] == 0) {
                     this.setState(45);
                     PathNode landing = Actor.findEntity(this.switchTarget.params[2]);
                     this.rightLimit = Actor.findEntity(this.switchTarget.params[3]);
                     this.leftLimit = Actor.findEntity(this.switchTarget.params[4]);
                     // Type-28 targets with stats[1] == 0 give a hop to a landing node, with
                     // velocity spread over the animation length (getFrameCount). 23040 (90 << 8)
                     // lifts the start above the ground.
                     this.orbitZ = this.orbitRadius = landing.y - this.switchTarget.posY;
                     this.cameraOffsetX = this.originX = this.switchTarget.posX;
                     this.cameraOffsetY = this.originY = this.switchTarget.posY;
                     this.velX = (landing.x - this.posX) / this.getFrameCount();
                     this.velY = (landing.y - this.posY + 23040) / this.getFrameCount();
                     this.posY -= 23040;
                     this.waypointX = this.posX + this.velX;
                     this.waypointY = this.posY + this.velY;
                     break;
                  }

                  if(this.switchTarget.params[1] == 1) {
                     this.setState(46);
                     this.posY -= 23040;
                     this.rightLimit = Actor.findEntity(this.switchTarget.params[3]);
                     this.leftLimit = Actor.findEntity(this.switchTarget.params[4]);
                     this.cameraOffsetX = this.originX = this.switchTarget.posX;
                     this.cameraOffsetY = this.originY = this.switchTarget.posY;
                     // For a kind-28 target with params[1] equal to 1, the swing starts at the
                     // player's angle around the target and turns toward 90 degrees over the
                     // animation, while the radius shrinks to zero by radius divided by the frame
                     // count per tick.
                     this.orbitAngle = MathUtil.angle(this.posX - this.switchTarget.posX, this.posY - this.switchTarget.posY);
                     this.orbitAngle = MathUtil.toFixedPoint(this.orbitAngle);
                     this.orbitStep = (MathUtil.toFixedPoint(AngleConstants.angle90) - this.orbitAngle) / this.getFrameCount();
                     this.orbitRadius = GameScene.fixedDistance(this.posX, this.posY, this.switchTarget.posX, this.switchTarget.posY);
                     this.orbitZ = this.orbitRadius <<= 8;
                     this.orbitShrink = this.orbitRadius / this.getFrameCount();
                     this.waypointX = this.posX;
                     this.waypointY = this.posY;
                  }
               }
               break;
            }

            // With nothing to hook, the pull point is 280 pixels ahead of the tip in the facing
            // direction.
            this.orbitZ = (this.facingLeft()?-280:280) << 8;
            this.cameraOffsetX = this.originX = this.waypointX + this.orbitZ;
            this.cameraOffsetY = this.originY = this.waypointY;
            this.setAnimation(64, 1);
            this.state = 7;
            break;
         default:
            break;
         }
      }

   }

   /**
    * Needs a form other than 0 and key mask 1.
    */
   public boolean canOpen() {
      return this.formId != 0 && GameScene.isKeyHeld(1);
   }

   /**
    * Hook return state 8: while the linked actor reports isAttachTwo, each animation end plays 205
    * if it reports isAttachThree, 206 after 205, or else idles; without it the player idles when
    * the animation ends.
    */
   public void handleNearbyUse() {
      if(this.linkedActor != null && this.linkedActor.isAttachTwo()) {
         if(this.anim.isFinished()) {
            int anim = this.getState();
            if(this.linkedActor.isAttachThree()) {
               this.playAnim(205, 1);
            } else if(anim == 205) {
               this.playAnim(206, 1);
            } else {
               this.velX = 0;
               this.velY = 0;
               this.setState(1);
            }
         }
      } else if(this.anim.isFinished()) {
         this.velX = 0;
         this.velY = 0;
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * On a kind-104 carrier with params[2] equal to 35.
    */
   public boolean isOnMount() {
      return this.carrier != null && this.carrier.kind == 104 && this.carrier.params[2] == 35;
   }

   public void handleSlideStart() {
      this.moveAlongPath(44);
   }

   /**
    * State 44: key mask 1 drops the carrier and hops to the point stored when state 43 began.
    */
   public void handleLeap() {
      if(GameScene.isKeyHeld(1)) {
         this.carrier = null;
         this.placeAt(this.posX, this.posY, this.boundsW, this.boundsH);
      }

   }

   /**
    * Hook flight state 7 in form 1: when the animation ends, a stunned kind-30 linked actor uses
    * its ability, kind 31 dashes and kind 27 jumps toward the player, then state 8 starts. Case 1
    * falls into the default, so the tip and line move by the velocity each tick.
    */
   public void handleHook() {
      switch(this.formId) {
      case 1:
         if(this.getState() == -1) {
            this.setState(1);
            break;
         }

         if(this.anim.isFinished()) {
            if(this.linkedActor != null) {
               if(this.linkedActor.kind == 30 && this.linkedActor.isStunned()) {
                  if(this.linkedActor != null) {
                     this.linkedActor.useAbility();
                  }
               } else if(this.linkedActor.kind == 31) {
                  if(this.facingLeft()) {
                     this.linkedActor.dash(this.posX - 0, this.posY);
                  } else {
                     this.linkedActor.dash(this.posX + 0, this.posY);
                  }
               } else if(this.linkedActor.kind == 27) {
                  if(this.facingLeft()) {
                     this.linkedActor.startJump(this.posX - 0, this.posY);
                  } else {
                     this.linkedActor.startJump(this.posX + 0, this.posY);
                  }
               }
            }

            this.setState(8);
         }
      default:
         this.updateLinked2();
         this.waypointX += this.velX;
         this.waypointY += this.velY;
         this.cameraOffsetX += this.velX;
         this.cameraOffsetY += this.velY;
         break;
      }

   }

   public void handleStop() {
      if(this.anim.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 55 ends in 50.
    */
   public void handleStun2() {
      if(this.anim.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * Shot state 51: at the end it fires again, spending ammo, while attack is held and canSpend
    * allows, or returns to 50; frames with an attack box spawn projectile 1 toward the target or
    * straight ahead.
    */
   public void handleCharge2() {
      if(this.anim.isFinished()) {
         int slot = this.getStatRow();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getAmmo() - UiTables.levelParams[slot * 6 + 4]);
            this.setState(51);
         } else {
            this.setState(50);
         }
      } else {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox)) {
            if(this.vehicle != null) {
               this.lastHeading = this.compareDistance(this.vehicle) & 1073741823;
            } else if(this.facingLeft()) {
               this.lastHeading = AngleConstants.angle180;
            } else {
               this.lastHeading = 0;
            }

            GameScene.spawnAnimatedActor(1, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

      this.updateLinked2();
   }

   /**
    * State 52 ends in 50.
    */
   public void handleLand2() {
      if(this.anim.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * State 50: up enters 56, and attack with ammo spends a shot and enters 51.
    */
   public void handleFlyC2() {
      if(GameScene.isKeyHeld(1028)) {
         this.setState(56);
      }

      int slot = this.getStatRow();
      boolean canFire = this.canSpend(slot);
      if(this.isAttackPressed() && canFire && canFire) {
         this.setSlotAmountA(this.getAmmo() - UiTables.levelParams[slot * 6 + 4]);
         this.setState(51);
      }

      this.updateLinked2();
   }

   /**
    * A kind-33 carrier with params[1] equal to 0; isRiding is the same carrier kind with params[1]
    * equal to 1.
    */
   public boolean isCarryingItem() {
      return this.carrier != null && this.carrier.kind == 33 && this.carrier.params[1] == 0;
   }

   public boolean isHoldingPickup() {
      return this.carrier != null && this.carrier.kind == 38;
   }

   public boolean canRetarget() {
      return this.state == 50 || this.state == 51 || this.state == 53 || this.state == 54;
   }

   /**
    * True when params[12] of the carrier lies from 0 up to just under 1 pixel past the bottom of
    * the area box.
    */
   public boolean isNearMount() {
      return this.carrier.params[12] - this.areaBox[3] >> 8 == 0;
   }

   public boolean isRiding() {
      return this.carrier != null && this.carrier.kind == 33 && this.carrier.params[1] == 1;
   }

   /**
    * State 58: cruises at walkSpeed and enters 57 when the animation ends.
    */
   public void handleRailStart() {
      if(this.velX == 0) {
         this.velX = this.walkSpeed;
      }

      if(this.anim.isFinished()) {
         this.setState(57);
      } else {
         this.applyPlayerVelocity();
      }

   }

   /**
    * Mount jump state 70: after animation 87, 88 loops until a frame has an attack box; then the
    * player launches from it toward nearbyPickup's box point, adding that actor's x speed, and
    * leaves a kind-33 ride, which rolls off at half walkSpeed.
    */
   public void handleGrabTarget() {
      if(this.getState() == 87 && this.anim.isFinished()) {
         this.playAnim(88, -1);
      } else if(this.getState() == 88) {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox) && this.nearbyPickup != null) {
            this.cameraOffsetX = this.originX = this.attackBox[0];
            this.cameraOffsetY = this.originY = this.attackBox[1];
            this.nearbyPickup.loadBoxes(0);
            this.waypointX = this.nearbyPickup.getBoxCenterX(0);
            this.waypointY = this.nearbyPickup.getBoxSize(0);
            this.setState(71);
            int angle = MathUtil.angle(this.waypointX - this.originX, this.waypointY - this.originY);
            int launchSpeed = MathUtil.toPixels(MathUtil.abs(5120));
            this.velX = MathUtil.cos(angle) * launchSpeed + this.nearbyPickup.velX;
            this.velY = MathUtil.sin(angle) * launchSpeed;
            if(this.isRiding()) {
               this.carrier.blockingActor = null;
               this.carrier.velX = this.walkSpeed / 2;
               this.carrier.state = 2;
               this.carrier = null;
            }
         }
      }

   }

   /**
    * State 71: keeps the line between the attack box and the target's box point and, once the
    * bounds overlap, snaps onto the target in state 72.
    */
   public void handleGrabTarget2() {
      this.loadBoxes(0);
      this.nearbyPickup.loadBoxes(0);
      this.layer = this.nearbyPickup.layer + 1;
      this.nearbyPickup.loadBoxes(0);
      this.waypointX = this.nearbyPickup.getBoxCenterX(0);
      this.waypointY = this.nearbyPickup.getBoxSize(0);
      this.loadBoxes(2);
      this.cameraOffsetX = this.attackBox[0];
      this.cameraOffsetY = this.attackBox[1];
      if(GameScene.rectsIntersect(this.bounds, this.nearbyPickup.bounds)) {
         this.setState(72);
         this.posX = this.nearbyPickup.posX;
         this.posY = this.nearbyPickup.posY;
         this.heightOffset = -80;
         this.resetMotion();
      }

   }

   /**
    * State 72: rides along with the target until the animation ends, then attaches to it.
    */
   public void handleAttach() {
      this.posX = this.nearbyPickup.posX;
      this.posY = this.nearbyPickup.posY;
      if(this.anim.isFinished()) {
         this.attachRider(this.nearbyPickup);
         this.nearbyPickup.resetMotion();
         this.nearbyPickup = null;
         this.layer = 20;
      }

   }

   /**
    * A missing or dead carrier can be replaced.
    */
   public boolean canAttach() {
      return this.carrier == null || !this.carrier.isAlive();
   }

   /**
    * In rail riding the camera band is kept at 5/16 to 6/16 of the 480-pixel screen (150 to 180).
    * Speed rises or falls to push the character back in. With steering held, the hard limits are
    * 213 and 640 (2/8 and 6/8 of the width).
    */
   public void handleRailB() {
      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.walkSpeed;
      }

      steering: {
         if(GameScene.isKeyHeld(16350)) {
            // Left steering uses timerValue and right uses speedJump; carrying a kind-33 item
            // blocks both.
            if(!this.isCarryingItem()) {
               if(GameScene.isKeyHeld(4242)) {
                  this.velX = this.timerValue;
               }

               if(GameScene.isKeyHeld(8776)) {
                  this.velX = this.speedJump;
               }
            }

            if(GameScene.isKeyHeld(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameScene.isKeyHeld(2944)) {
               this.velY = this.speedVert;
            }

            // Steering that would put the player at or beyond 120 or 360 screen pixels falls back
            // to cruising speed.
            int screenPos = GameScene.toScreenX(this.posX + this.velX);
            if(screenPos <= 480 * 2 / 8 || screenPos >= 480 * 6 / 8) {
               this.velX = this.walkSpeed;
            }
         } else {
            this.velY = 0;
            int screenPos = GameScene.toScreenX(this.posX + this.velX);
            // keep the character inside the middle band of the screen
            if(screenPos >= 5 * 480 / 16 && screenPos <= 480 * 6 / 16) {
               this.velX = this.walkSpeed;
               break steering;
            }

            if(screenPos < 5 * 480 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 480 * 6 / 16) {
               this.velX = this.timerValue;
            }
         }
      }

      this.trySlideY(this.facingLeft());
      this.applyPlayerVelocity();
      if(this.inputEnabled) {
         // Weapon 5 on the rail: the release pose ends into 75, a charge pose grabs and releases
         // as in handleGrabHold, and attack starts the charge pose.
         if(this.getStatRow() == 5) {
            if(this.isJumpFrame(this.getState())) {
               if(this.anim.isFinished()) {
                  this.playAnim(75, -1);
               }
            } else if(this.isDuckFrame(this.getState())) {
               if(this.isAttackPressed()) {
                  ++this.grabTicks;
                  if(this.grabTicks >= this.heldCount * 4 + 16 && this.vehicle != null) {
                     this.playSideAnim(-1);
                     this.acceptTarget(this.vehicle);
                     this.vehicle = null;
                  }
               } else {
                  this.attackScale = this.heldCount > 0?this.heldCount:1;

                  for(int i = 0; i < this.heldCount; ++i) {
                     this.heldEntities[i].clearFlag(8192);
                     this.heldEntities[i].setFlag(16384);
                  }

                  if(this.heldCount == 0 && this.vehicle != null) {
                     this.vehicle.clearFlag(8192);
                     this.vehicle.setFlag(16384);
                  }

                  this.playAltAnim(1);
                  this.clearHeld();
                  GameScene.playSound(22);
               }
            } else if(this.isAttackPressed()) {
               this.playSideAnim(-1);
            } else {
               this.playAnim(75, -1);
            }
         } else if(this.isReachable(this.getState())) {
            this.loadBoxes(2);
            if(!GameScene.isEmptyRect(this.attackBox)) {
               if(this.vehicle != null) {
                  this.angle = this.compareDistance(this.vehicle) & 1073741823;
               }

               GameScene.spawnAnimatedActor(this.kindIndex(), this.angle, this.attackBox[0] + this.velX, this.attackBox[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
            }

            if(this.anim.isFinished()) {
               this.playAnim(75, -1);
            }
         } else if(this.canAttach() && GameScene.isKeyPressed(1)) {
            if(this.focusTarget != null && this.focusTarget.kind == 1) {
               this.setState(70);
               this.nearbyPickup = this.focusTarget;
            }
         } else if(this.canAttach() && GameScene.isKeyHeld(16416) && (this.isReachable(this.getState()) && this.anim.isFinished() || !this.isReachable(this.getState()))) {
            this.playAnim(getTileType(78, this.angle, false), 1);
         }
      }

   }

   /**
    * State 59 ends in 60, keeping walkSpeed.
    */
   public void handleRail2() {
      if(this.velX == 0) {
         this.velX = this.walkSpeed;
      }

      if(this.anim.isFinished()) {
         this.setState(60);
      }

   }

   public void handleCartLaunch() {
      if(this.anim.isFinished()) {
         this.setState(60);
      } else {
         this.applyPlayerVelocity();
      }

   }

   /**
    * A kind-1 carrier whose params[3] is not 3; isOnPlatform covers params[3] equal to 3.
    */
   public boolean isDriving() {
      return this.carrier != null && this.carrier.kind == 1 && this.carrier.params[3] != 3;
   }

   /**
    * Jump between carts in state 62: after animation 31 the player leaves a driven cart and
    * records start and target in screen pixels; during animation 32 it follows a curve over the
    * animation's length; then a kind-33 target is mounted at once and others after animation 18.
    */
   public void handleCartIdle() {
      if(this.getState() == 31 && this.anim.isFinished()) {
         this.playAnim(32, 1);
         if(this.isDriving()) {
            this.carrier.blockingActor = null;
            this.carrier.setStateSimple(5);
            this.carrier.velX = this.walkSpeed;
            this.carrier = null;
         }

         this.loadBoxes(0);
         this.nearbyPickup.loadBoxes(0);
         this.waypointX = GameScene.toScreenX(this.getBoxCenterX(0));
         this.waypointY = GameScene.toScreenY(this.bounds[3]);
         this.boundsW = GameScene.toScreenX(this.nearbyPickup.getBoxCenterX(0));
         this.boundsH = GameScene.toScreenY(this.nearbyPickup.getBoxSize(0));
         this.jumpFrames2 = 0;
         this.layer = this.nearbyPickup.layer + 1;
         this.heightOffset = 0;
      }

      if(this.getState() == 32) {
         int length = this.getFrameCount();
         if(++this.jumpFrames2 <= length) {
            // The control point lies midway across and 20 pixels above the higher end, the one
            // with the smaller y.
            MathUtil.interpolate(this.waypointX, this.waypointY, (this.waypointX + this.boundsW) / 2, (this.waypointY < this.boundsH?this.waypointY:this.boundsH) - 20, this.boundsW, this.boundsH, this.jumpFrames2 * MathUtil.curveScale / length);
            this.screenX = MathUtil.resultX;
            this.screenY = MathUtil.resultY;
            this.posFromScreen();
         } else {
            this.posX = this.nearbyPickup.posX;
            this.posY = this.nearbyPickup.posY;
            if(this.nearbyPickup.kind == 33) {
               this.attachRider(this.nearbyPickup);
            } else {
               this.heightOffset = -80;
               this.playAnim(18, 1);
            }

            this.resetMotion();
         }
      }

      if(this.getState() == 18) {
         this.posX = this.nearbyPickup.posX;
         this.posY = this.nearbyPickup.posY;
         if(this.anim.isFinished()) {
            this.attachRider(this.nearbyPickup);
            this.nearbyPickup = null;
            this.layer = 20;
         }
      }

   }

   /**
    * Cart ride in state 60: the same steering as handleRailB, firing from the attack box on
    * shooting poses, key mask 1 jumps to a kind-1 focus target or a kind-33 one in state 3, and
    * attack plays the aimed pose.
    */
   public void handleCartRide() {
      if(this.vehicle == null) {
         this.setFacing(false);
      }

      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.walkSpeed;
      }

      steering: {
         if(GameScene.isKeyHeld(16350)) {
            if(GameScene.isKeyHeld(4242)) {
               this.velX = this.timerValue;
            }

            if(GameScene.isKeyHeld(8776)) {
               this.velX = this.speedJump;
            }

            if(GameScene.isKeyHeld(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameScene.isKeyHeld(2944)) {
               this.velY = this.speedVert;
            }

            int screenPos = GameScene.toScreenX(this.posX + this.velX);
            if(screenPos <= 480 * 2 / 8 || screenPos >= 480 * 6 / 8) {
               this.velX = this.walkSpeed;
            }
         } else {
            this.velY = 0;
            int screenPos = GameScene.toScreenX(this.posX + this.velX);
            if(screenPos >= 5 * 480 / 16 && screenPos <= 480 * 6 / 16) {
               this.velX = this.walkSpeed;
               break steering;
            }

            if(screenPos < 5 * 480 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 480 * 6 / 16) {
               this.velX = this.timerValue;
            }
         }
      }

      this.trySlideY(this.facingLeft());
      this.applyPlayerVelocity();
      if(this.isReachable(this.getState())) {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox)) {
            GameScene.spawnAnimatedActor(this.kindIndex(), this.angle, this.attackBox[0] + this.velX, this.attackBox[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
         }

         if(this.anim.isFinished()) {
            this.playIdleAnim(-1);
         }
      } else if(GameScene.isKeyPressed(1)) {
         if(this.focusTarget != null && (this.focusTarget.kind == 1 || this.focusTarget.kind == 33 && this.focusTarget.state == 3)) {
            this.setState(62);
            this.nearbyPickup = this.focusTarget;
         }
      } else if(GameScene.isKeyHeld(16416) && this.canAttach() && (this.isReachable(this.getState()) && this.anim.isFinished() || !this.isReachable(this.getState()))) {
         int dirIndex = (MathUtil.toDegrees(this.angle) + 23) / 45;
         this.faceDirection(dirIndex);
         this.playAnim(idleFrames[dirIndex], 1);
      }

   }

   public boolean isOnPlatform() {
      return this.carrier != null && this.carrier.kind == 1 && this.carrier.params[3] == 3;
   }

   /**
    * State 64 on a kind-1 platform: walks at 20 and 14 pixels per tick, returns to 63 when the
    * keys are released, and attack goes to 66.
    */
   public void handleCartMove() {
      this.layer = 20;
      this.handleMoveInput(5120, 3584, 63);
      this.applyPlayerVelocity();
      if(this.isAttackPressed()) {
         this.velX = 0;
         this.velY = 0;
         this.setState(66);
      }

   }

   /**
    * State 67 keeps moving and ends in 63.
    */
   public void handleWalkOff() {
      if(this.anim.isFinished()) {
         this.setState(63);
      } else {
         this.applyPlayerVelocity();
      }

   }

   public void handleEnd() {
      if(this.anim.isFinished()) {
         this.setState(63);
      }

   }

   public void handleThrowEnd() {
      this.loadBoxes(2);
      if(this.anim.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * States 29 and 30: on level 0 with weapon 2, the palette set on entering 29 is put back at the
    * end.
    */
   public void handleCatch3() {
      if(this.anim.isFinished()) {
         if(GameScene.currentLevel == 0 && this.getStatRow() == 2) {
            this.getMap().setPalette(-1);
         }

         this.setState(1);
      }

   }

   /**
    * State 31 records the flight start and hands over to 32.
    */
   public void handleCharging() {
      this.startX = this.posX;
      this.startY = this.posY;
      this.flightStep = 0;
      this.setState(32);
   }

   /**
    * This flies along a bezier to doorTarget over the animation length: flightStep counts from 0,
    * where handleCharging sets it, and the flight ends in state 33 when it reaches the length.
    */
   public void handleRise() {
      int length = this.getFrameCount();
      // With the control point midway between the ends, the three-point curve runs along the
      // straight line between them.
      int midX = (this.startX + this.doorTarget.x) / 2;
      int midY = (this.startY + this.doorTarget.y) / 2;
      ++this.flightStep;
      MathUtil.interpolate(this.startX >> 8, this.startY >> 8, midX >> 8, midY >> 8, this.doorTarget.x >> 8, this.doorTarget.y >> 8, this.flightStep * MathUtil.curveScale / length);
      this.posX = MathUtil.toFixedPoint(MathUtil.resultX);
      this.posY = MathUtil.toFixedPoint(MathUtil.resultY);
      if(this.flightStep == length) {
         this.velX = 0;
         this.velY = 0;
         this.setState(33);
      }

   }

   public boolean isJumpDone() {
      return this.jumpFrames2 >= this.getFrameCount();
   }

   /**
    * Hop state 34: flies from jumpStart to the stored end over the animation, with the midpoint as
    * control point; on arrival it plays 18 in state 33 and clears key mask 1.
    */
   public void handleCharging2() {
      ++this.jumpFrames2;
      MathUtil.interpolate(this.jumpStartX >> 8, this.jumpStartY >> 8, this.jumpStartX + this.boundsW >> 1 >> 8, this.jumpStartY + this.boundsH >> 1 >> 8, this.boundsW >> 8, this.boundsH >> 8, this.jumpFrames2 * MathUtil.curveScale / this.getFrameCount());
      this.posX = MathUtil.resultX << 8;
      this.posY = MathUtil.resultY << 8;
      if(this.isJumpDone()) {
         this.updateTileCache();
         this.playAnim(18, 1);
         this.state = 33;
         this.returnToBase(true);
         this.velY = 0;
         GameScene.clearFlags(1);
      }

   }

   public void handleFlyA() {
      this.returnToBase(true);
      if(this.anim.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 35: movement keys start 36, and attack fires, returning here afterwards.
    */
   public void handleCrouch() {
      if(GameScene.isKeyHeld(12368)) {
         this.state = 36;
         this.playMoveAnim(-1);
      }

      if(this.isAttackPressed()) {
         this.velX = 0;
         this.velY = 0;
         this.beginGrab(35);
      }

   }

   /**
    * State 36 on a kind-23 carrier: walks at 20 pixels per tick and stops at a carrier edge whose
    * params[4] (left) or params[5] (right) is 1; without that carrier it becomes walking state 2.
    */
   public void handleCrouchUp() {
      if(GameScene.isKeyHeld(12368)) {
         this.velX = 0;
         this.velY = 0;
         if(GameScene.isKeyHeld(4112)) {
            this.velX = -5120;
            this.setFacing(true);
         } else if(GameScene.isKeyHeld(8256)) {
            this.velX = 5120;
            this.setFacing(false);
         }

         this.playMoveAnim(-1);
         int nextX = this.posX + this.velX;
         if(this.carrier != null && this.carrier.kind == 23 && (nextX <= this.carrier.bounds[0] && this.carrier.params[4] == 1 || nextX >= this.carrier.bounds[2] && this.carrier.params[5] == 1)) {
            this.velX = 0;
         }

         if(this.carrier == null || this.carrier.kind != 23) {
            this.state = 2;
            GameScene.clearFlags(1);
         }
      } else {
         this.velX = 0;
         this.velY = 0;
         this.setState(35);
      }

      if(this.isAttackPressed()) {
         this.velX = 0;
         this.velY = 0;
         this.beginGrab(35);
      }

   }

   public boolean isAirborne() {
      return this.state == 37 || this.state == 38;
   }

   /**
    * State 39 ends in 38.
    */
   public void handleFlyEnd() {
      if(this.anim.isFinished()) {
         this.setState(38);
      }

   }

   public void handleFlyB() {
      if(this.anim.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 38: movement keys go to 37.
    */
   public void handleFlyC3() {
      if(GameScene.isKeyHeld(16350)) {
         this.setState(37);
      }

      this.checkSwitch();
   }

   /**
    * State 37 walks at 3 and 2 pixels per tick and returns to 38.
    */
   public void handleClimbMove() {
      this.handleMoveInput(768, 512, 38);
   }

   /**
    * States 41 and 42 fire shot kind 32 or 17 on frames with an attack box, at the target (kind 36
    * if the target isPathLong) or at a point 400 pixels ahead.
    */
   public void handleAim() {
      if(this.anim.isFinished()) {
         this.setState(1);
      } else {
         int shotKind = 17;
         if(this.state == 41) {
            shotKind = 32;
         }

         this.loadBoxes(2);
         if(this.attackBox[1] != 0 || this.attackBox[3] != 0 || this.attackBox[0] != 0 || this.attackBox[2] != 0) {
            if(this.vehicle != null) {
               this.spawnProjectile(this.vehicle.isPathLong()?36:shotKind, this.vehicle.posX, this.vehicle.posY);
            } else {
               this.spawnProjectile(shotKind, ((this.facingLeft()?-400:400) << 8) + this.posX, this.posY);
            }
         }
      }

   }

   /**
    * Restarts the pendulum at 90 degrees with a step of 5 × swingAccel, positive when facing left,
    * where swingAccel is xPositions[swingLevel] × 8 / 144.
    */
   public void resetSwing() {
      this.swingAccel = UiTables.xPositions[this.swingLevel] * 8 / 144;
      this.orbitAngle = MathUtil.toFixedPoint(AngleConstants.angle90);
      this.orbitStep = this.swingAccel * 6;
      if(this.facingLeft()) {
         this.orbitStep -= this.swingAccel;
         this.orbitAngle += this.orbitStep;
      } else {
         this.orbitStep = -this.orbitStep;
         this.orbitStep += this.swingAccel;
         this.orbitAngle += this.orbitStep;
      }

      this.velX = 0;
      this.velY = 0;
   }

   /**
    * Swing state 45: animation 59 carries the player to the hook point, then the pendulum runs
    * around originX and originY. The step shrinks past 90 degrees and grows before it, restarting
    * at each crossing; poses 53 to 55 show the side, and key mask 1 releases toward the limit
    * nodes.
    */
   public void handleSwing() {
      if(this.getState() == 59) {
         if(!this.anim.isFinished()) {
            this.waypointX = this.posX + this.velX;
            this.waypointY = this.posY + this.velY;
         }

         if(this.anim.isFinished()) {
            this.playAnim(54, -1);
            this.swingLevel = 0;
            this.assignTarget(10, this.waypointX, this.waypointY);
            this.markHeld();
            this.resetSwing();
         }
      } else if(this.isBlinkState(this.getState())) {
         this.markHeld();
         if(this.swingHoldTimer > 0) {
            --this.swingHoldTimer;
         } else {
            this.swingState = 0;
         }

         if(this.swingTimer > 0) {
            --this.swingTimer;
         } else if(this.swingLevel > 0) {
            --this.swingLevel;
            this.swingTimer = 20;
         }

         if(this.orbitAngle > MathUtil.toFixedPoint(AngleConstants.angle90)) {
            this.orbitStep -= this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle < MathUtil.toFixedPoint(AngleConstants.angle90)) {
               this.resetSwing();
            }
         } else if(this.orbitAngle < MathUtil.toFixedPoint(AngleConstants.angle90)) {
            this.orbitStep += this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle > MathUtil.toFixedPoint(AngleConstants.angle90)) {
               this.resetSwing();
            }
         } else {
            this.orbitAngle -= this.orbitStep;
            this.resetSwing();
         }

         if(this.orbitStep < 0) {
            this.setFacing(false);
            if(this.orbitAngle >= MathUtil.toFixedPoint(AngleConstants.angle105)) {
               this.playAnim(53, -1);
            } else if(this.orbitAngle <= MathUtil.toFixedPoint(AngleConstants.angle75)) {
               this.playAnim(55, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.assignTarget(123, this.originX, this.originY);
         } else {
            this.setFacing(true);
            if(this.orbitAngle >= MathUtil.toFixedPoint(AngleConstants.angle105)) {
               this.playAnim(55, -1);
            } else if(this.orbitAngle <= MathUtil.toFixedPoint(AngleConstants.angle75)) {
               this.playAnim(53, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.assignTarget(122, this.originX, this.originY);
         }

         // Position on the arc from orbitRadius and the angle, scaled back with toPixels.
         int offsetX = this.orbitRadius * MathUtil.cos(MathUtil.toPixels(this.orbitAngle));
         int offsetY = this.orbitRadius * MathUtil.sin(MathUtil.toPixels(this.orbitAngle));
         int dx = MathUtil.toPixels(offsetX);
         int dy = MathUtil.toPixels(offsetY);
         this.waypointX = dx + this.originX;
         this.waypointY = this.originY + dy;
         this.posX = this.waypointX;
         this.posY = this.waypointY;
         if(GameScene.isKeyPressed(1)) {
            --this.layer;
            if(this.facingLeft()) {
               // The jump distance grows with swingLevel. At level 19 the full 30720 (120 pixels)
               // is added.
               this.placeAt(this.waypointX, this.waypointY, this.rightLimit.x - 30720 * this.swingLevel / 19, this.rightLimit.y);
            } else {
               this.placeAt(this.waypointX, this.waypointY, this.leftLimit.x + 30720 * this.swingLevel / 19, this.leftLimit.y);
            }
         }
      }

      this.checkSwitch();
   }

   /**
    * State 46 spirals in and ends in the slide state 47.
    */
   public void handleSwingB() {
      this.moveAlongPath(47);
   }

   /**
    * True when a kind-31 actor facing left overlaps the player's hit box.
    */
   public boolean isBlockedAhead() {
      for(int i = 0; i < GameScene.actorCount; ++i) {
         Actor other = GameScene.actors[i];
         if(other != null && other.kind == 31 && other.facingLeft() && GameScene.rectsIntersect(this.hitBox, other.hitBox)) {
            return true;
         }
      }

      return false;
   }

   public boolean isFallState() {
      return this.state == 47 || this.state == 48 || this.state == 49;
   }

   /**
    * State 49 ends in 47.
    */
   public void handlePull() {
      if(this.anim.isFinished()) {
         this.setState(47);
      }

   }

   /**
    * State 48: like handleCharge2, repeating with attack and ammo or returning to 47.
    */
   public void handlePullB() {
      if(this.anim.isFinished()) {
         int slot = this.getStatRow();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getAmmo() - UiTables.levelParams[slot * 6 + 4]);
            this.setState(48);
         } else {
            this.setState(47);
         }
      } else {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox)) {
            if(this.vehicle != null) {
               this.lastHeading = this.compareDistance(this.vehicle) & 1073741823;
            } else if(this.facingLeft()) {
               this.lastHeading = AngleConstants.angle180;
            } else {
               this.lastHeading = 0;
            }

            GameScene.spawnAnimatedActor(1, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

   }

   /**
    * Slide state 47: left or right moves 10 pixels per tick between originX and rightLimit.x, a
    * left-facing kind 31 ahead blocks going right, attack fires into 48, and key mask 1 within 30
    * pixels of rightLimit hops to leftLimit.
    */
   public void handleSlide() {
      if(!GameScene.isKeyHeld(4112) && !GameScene.isKeyHeld(8256)) {
         this.playAnim(113, -1);
         this.velX = 0;
      } else if(GameScene.isKeyHeld(4112)) {
         if(this.posX - 2560 > this.originX) {
            this.velX = -2560;
            this.playAnim(117, -1);
         } else {
            this.velX = 0;
            this.playAnim(113, -1);
         }

         this.setFacing(true);
      } else if(GameScene.isKeyHeld(8256)) {
         if(this.posX + 2560 < this.rightLimit.x) {
            if(!this.isBlockedAhead()) {
               this.velX = 2560;
            } else {
               this.velX = 0;
            }

            this.playAnim(117, -1);
         } else {
            this.velX = 0;
            this.playAnim(113, -1);
         }

         this.setFacing(false);
      }

      if(this.isAttackPressed()) {
         int slot = this.getStatRow();
         if(this.canSpend(slot)) {
            this.setSlotAmountA(this.getAmmo() - UiTables.levelParams[slot * 6 + 4]);
            this.setState(48);
         }
      }

      if(GameScene.isKeyHeld(1) && this.rightLimit.x - this.posX <= 7680) {
         this.placeAt(this.posX, this.posY, this.leftLimit.x, this.leftLimit.y);
      }

   }

   /**
    * State 53: during animation 270 the player halves its distance to the carrier's left edge each
    * tick, for example 40, 20, then 10 pixels, then snaps onto it; in animation 35 a movement key
    * enters 54.
    */
   public void handleBounce() {
      int anim = this.getState();
      if(anim == 270) {
         this.posX += this.carrier.areaBox[0] - this.posX >> 1;
         if(this.anim.isFinished()) {
            this.posX = this.carrier.areaBox[0];
            this.setAnimation(35, -1);
         }
      } else if(anim == 35) {
         if(GameScene.isKeyPressed(12368)) {
            this.setState(54);
         }

         this.updateLinked2();
      }

   }

   /**
    * State 54 ends in idle 15 pixels (3840) further right.
    */
   public void handleHop() {
      if(this.anim.isFinished()) {
         this.setState(1);
         this.posX += 3840;
      }

      this.updateLinked2();
   }

   /**
    * On a kind-38 carrier the carrier's velocity (params[10], params[11]) is added in the walking
    * and dash states, replaces the player's own in idle, and is copied in the action states
    * listed.
    */
   public void updateLinked2() {
      if(this.isHoldingPickup()) {
         if(this.state != 2 && this.state != 22 && this.state != 23) {
            if(this.state == 1) {
               this.velX = 0;
               this.velY = 0;
               this.velX += this.carrier.params[10];
               this.velY += this.carrier.params[11];
            } else if(this.state == 3 || this.state == 56 || this.state == 55 || this.state == 52 || this.state == 50 || this.state == 51 || this.state == 6 || this.state == 8 || this.state == 28 || this.state == 53 || this.state == 54 || this.state == 9 || this.state == 10 || this.state == 19 || this.state == 18) {
               this.velX = this.carrier.params[10];
               this.velY = this.carrier.params[11];
            }
         } else {
            this.velX += this.carrier.params[10];
            this.velY += this.carrier.params[11];
         }
      }

   }

   /**
    * Targeting range: 800 for weapon 2 and 1200 for every other weapon.
    */
   int getSpeedLevel() {
      int slot = this.getStatRow();
      return slot != 1 && slot != 4 && slot != 5 && slot != 6?(slot == 2?800:1200):1200;
   }

   void handleGuardA() {
   }

   /**
    * State 82 follows its path at 5120 each frame until followPath returns 2, then drops the path
    * and idles.
    */
   void handleGuardB() {
      if(this.followPath(5120, MathUtil.frameTime) == 2) {
         this.childList = null;
         this.setState(1);
      }

   }

   boolean isOnStack() {
      return this.state == 83 || this.state == 84;
   }

   /**
    * State 83 moves to 84 on any movement key; 84 walks at 5 and 3 pixels per tick and returns to
    * 83.
    */
   void handleSnapLeft() {
      if(GameScene.isKeyHeld(16350)) {
         this.setState(84);
      }

   }

   void handleSnapRight() {
      this.handleMoveInput(1280, 768, 83);
   }

   /**
    * State 85: an unset animation is replaced first, and the player idles when it ends.
    */
   void handleSpawn() {
      if(this.getState() == -1) {
         this.setAnimation(-1, 1);
      }

      if(this.anim.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 86 follows the player: after animation 208, 209 loops during a prompt; success goes to
    * 87, and running out goes to 88 with 30 health lost.
    */
   void handlePeerThrow() {
      this.posX = GameScene.player.posX;
      this.posY = GameScene.player.posY;
      if(this.getState() == 208 && this.anim.isFinished()) {
         this.playAnim(209, -1);
         --this.layer;
      }

      if(this.getState() == 209) {
         if(GameScene.isQteDone()) {
            GameScene.showHint(2, GameScene.toScreenX(this.getBoxCenterX(4)), GameScene.toScreenY(this.getBoxSize(4)));
         }

         if(GameScene.updateQte() == 1) {
            ++this.layer;
            GameScene.resetQte();
            this.setState(87);
         } else if(GameScene.getQteProgress() <= 0) {
            ++this.layer;
            GameScene.resetQte();
            this.setState(88);
            this.params[2] -= 30;
         }
      }

   }

   /**
    * State 87 at animation end: moves 300 pixels ahead, turns round, is clamped inside the camera
    * bounds with a curveScale margin, then idles.
    */
   void handleSnapLeft2() {
      if(this.anim.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toFixedPoint(this.facingLeft()?-300:300) + x;
         this.setFacing(!this.facingLeft());
         this.posX = GameScene.clamp(this.posX, GameScene.cameraBoundsMin[0] + MathUtil.curveScale, GameScene.cameraBoundsMin[2] - MathUtil.curveScale);
         this.setState(1);
         GameScene.updateCameraOffset();
      }

   }

   /**
    * Same with 320 pixels, ending in state 18.
    */
   void handleSnapRight2() {
      if(this.anim.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toFixedPoint(this.facingLeft()?-320:320) + x;
         this.setFacing(!this.facingLeft());
         this.posX = GameScene.clamp(this.posX, GameScene.cameraBoundsMin[0] + MathUtil.curveScale, GameScene.cameraBoundsMin[2] - MathUtil.curveScale);
         this.setState(18);
         GameScene.updateCameraOffset();
      }

   }

   /**
    * Each press (or a timeout after 80 ticks) judges the slider. A centred hit goes to 90. A miss
    * advances actionTimer, and the fifth miss requests state 15 on the linked actor instead of 35.
    * inputEnabled is set again after the first tick so that the press which entered this state is
    * not counted.
    */
   void handleGuardC() {
      if(GameScene.player.state != 35 && GameScene.player.state != 15 && GameScene.player.state != 16 && GameScene.player.state != 17) {
         moveSlider();
         if(this.inputEnabled && GameScene.isKeyPressed(16416) || sliderTicks >= 80) {
            sliderTicks = 0;
            if(isSliderCentered()) {
               this.setState(90);
            } else if(advanceStep()) {
               GameScene.player.setState(15);
            } else {
               GameScene.player.setState(35);
            }
         }

         if(!this.inputEnabled) {
            this.inputEnabled = true;
         }
      }

   }

   /**
    * State 90: frame 2 puts the player in 36 with a sound, and the end returns to 89.
    */
   void handleGuardD() {
      if(this.getCurrentFrame() == 2) {
         GameScene.player.setState(36);
         GameScene.playSound(18);
      }

      if(this.anim.isFinished()) {
         this.setState(89);
      }

   }

   void handleGuardE() {
      if(this.anim.isFinished()) {
         this.setState(89);
         GameScene.showToast(stepRewards[actionTimer]);
      }

   }

   /**
    * State 69: lets go of the carrier and idles when the animation ends.
    */
   public void handleDismount() {
      if(this.anim.isFinished()) {
         this.heightOffset = 0;
         this.carrier.blockingActor = null;
         this.carrier = null;
         this.setState(1);
      }

   }

   /**
    * State 65: fires projectile 34 on attack-box frames, left when bit 1 of flags2 is set, and
    * repeats while attack is held, else returns to 63.
    */
   public void handleShoot() {
      if(this.anim.isFinished()) {
         if(this.isAttackPressed()) {
            this.setState(65);
         } else {
            this.setState(63);
         }
      } else {
         this.loadBoxes(2);
         if(!GameScene.isEmptyRect(this.attackBox)) {
            if((this.flags2 & 1) != 0) {
               this.lastHeading = AngleConstants.angle180;
            } else {
               this.lastHeading = AngleConstants.angle0;
            }

            GameScene.spawnAnimatedActor(34, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
         }
      }

   }

   /**
    * State 66: key mask 1 at the end repeats it, else 63.
    */
   public void handleShootAfter() {
      if(this.anim.isFinished()) {
         if(GameScene.isKeyPressed(1)) {
            this.setState(66);
         } else {
            this.setState(63);
         }
      }

   }

   /**
    * State 63 on a kind-1 platform: movement keys start 64, and attack goes to 66 while input is
    * enabled.
    */
   public void handleHold() {
      if(GameScene.isKeyHeld(16350)) {
         this.updateTileCache();
         int moveAnim = this.getMoveAnim();
         if(Actor.isWalkableType(this.flags[8]) || this.carrier != null && this.carrier.kind == 104 && this.carrier.params[2] == 2) {
            if(GameScene.isKeyHeld(4112)) {
               GameScene.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(8256)) {
               GameScene.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScene.isKeyHeld(130)) {
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(520)) {
               this.setFacing(false);
            }

            this.setAnimation(moveAnim, -1);
            this.setState(64);
         }
      }

      if(this.isAttackPressed() && this.inputEnabled) {
         this.velX = 0;
         this.velY = 0;
         this.setState(66);
      }

   }

   /**
    * Cart pumping in state 73: alternating left and right resets the carrier's cooldown, and its
    * tickCooldown value becomes the carry-over speed. velX plus that is kept between 512 and 5120
    * (2 to 20 pixels per tick), with mode 2 at the floor, and the camera moves by (velX >> 8) + 2.
    * The next animation follows speed: 1664 or less slow, 3968 or more fast.
    */
   public void handleRideCart() {
      if(this.getState() == 262) {
         if(GameScene.isKeyPressed(8256) || GameScene.isKeyPressed(4112)) {
            this.playAnim(175, 1);
            GameScene.player.anim.restartAnim(7, 1, true);
            this.carrier.anim.restartAnim(47, 1, true);
            this.carrier.resetCooldown();
         }
      } else if(GameScene.isKeyPressed(8256) && GameScene.isLastKeyPressed(4112) || GameScene.isKeyPressed(4112) && GameScene.isLastKeyPressed(8256)) {
         this.carrier.resetCooldown();
      }

      this.animTick = this.carrier.tickCooldown();
      if(this.velX + this.animTick > 5120) {
         this.velX = 5120 - this.animTick;
      }

      if(this.velX + this.animTick <= 512) {
         this.velX = 512 - this.animTick;
         GameScene.setMode(2);
      } else {
         GameScene.setMode(1);
      }

      GameScene.setCameraPos((this.velX >> 8) + 2);
      if(this.anim.isFinished()) {
         if(this.velX <= 1664) {
            this.playAnim(175, 1);
            GameScene.player.anim.restartAnim(7, 1, true);
            this.carrier.anim.restartAnim(47, 1, true);
         } else if(this.velX >= 3968) {
            this.playAnim(174, 1);
            GameScene.player.anim.restartAnim(6, 1, true);
            this.carrier.anim.restartAnim(46, 1, true);
         } else {
            this.playAnim(173, 1);
            GameScene.player.anim.restartAnim(5, 1, true);
            this.carrier.anim.restartAnim(45, 1, true);
         }
      }

      GameScene.player.velX = this.velX;
   }

   /**
    * Grabs every valid actor not yet held whose hit box meets the cursor actor's.
    */
   public void collectTargets() {
      Actor cursor = GameScene.switchActor;

      for(int i = 0; i < GameScene.actorCount; ++i) {
         Actor other = GameScene.actors[i];
         if(other != null && !this.isHeld(other) && this.isValidTarget(other) && GameScene.rectsIntersect(cursor.hitBox, other.hitBox)) {
            this.acceptTarget(other);
         }
      }

   }

   public boolean isGrabbable() {
      return this.state == 74 || this.state == 5;
   }

   /**
    * Cursor state 74: attack with something held fires, movement keys steer GameScene.switchActor,
    * which is clamped to the camera bounds, and actors under it are grabbed.
    */
   public void handleTraverse() {
      if(this.heldCount > 0 && this.isAttackPressed()) {
         this.beginGrab(74);
      }

      if(GameScene.isKeyHeld(16350)) {
         this.readDirectionInput();
      } else {
         this.inputDx = 0;
         this.inputDy = 0;
      }

      // inputDx is in pixels, so << 8 turns it into position units.
      GameScene.switchActor.posX += this.inputDx << 8;
      GameScene.switchActor.posY += this.inputDy << 8;
      if(GameScene.switchActor.posX < GameScene.cameraBoundsMin[0]) {
         GameScene.switchActor.posX = GameScene.cameraBoundsMin[0];
      }

      if(GameScene.switchActor.posX > GameScene.cameraBoundsMin[2]) {
         GameScene.switchActor.posX = GameScene.cameraBoundsMin[2];
      }

      if(GameScene.switchActor.posY < GameScene.cameraBoundsMin[1]) {
         GameScene.switchActor.posY = GameScene.cameraBoundsMin[1];
      }

      if(GameScene.switchActor.posY > GameScene.cameraBoundsMin[3]) {
         GameScene.switchActor.posY = GameScene.cameraBoundsMin[3];
      }

      this.collectTargets();
   }

   public void handleSettle() {
      if(this.anim.isFinished()) {
         this.setState(77);
      }

   }

   public void handleDone() {
      if(this.anim.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 77: movement on walkable ground starts 78.
    */
   public void handleJumpA() {
      if(GameScene.isKeyHeld(16350)) {
         this.updateTileCache();
         int moveAnim = this.getMoveAnim();
         if(Actor.isWalkableType(this.flags[8])) {
            if(GameScene.isKeyHeld(4112)) {
               GameScene.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(8256)) {
               GameScene.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScene.isKeyHeld(130)) {
               this.setFacing(true);
            }

            if(GameScene.isKeyHeld(520)) {
               this.setFacing(false);
            }

            this.setAnimation(moveAnim, -1);
            this.state = 78;
         }
      }

   }

   /**
    * State 78 walks at 20 and 10 pixels per tick and returns to 77.
    */
   public void handleJumpB() {
      this.handleMoveInput(5120, 2560, 77);
   }

   boolean isFormState() {
      return this.state == 77 || this.state == 78;
   }

   /**
    * Summon state 79: locks a marker above the head, spawns an item on each press of the spawnKind
    * key that flies from the player to near spawnPoint, and idles when stateTimer runs out.
    */
   public void handleSummon() {
      this.resetMotion();
      if(this.assignTarget(158, this.posX, this.hitBox[1] - MathUtil.toFixedPoint(5))) {
         this.markHeld();
         GameScene.player.pendingAction = 29;
      }

      if(GameScene.isKeyPressed(GameScene.expandKeyMask(1 << spawnKind))) {
         GameScene.playSound(43);
         int itemKind = GameScene.randomInt(0, 2);
         Actor item = Actor.createSpawn(this.posX, this.posY, itemKind);
         item.state = 2;
         item.layer = 100;
         int fromX = GameScene.player.getBoxCenterX(0);
         int fromY = GameScene.player.getBoxSize(0);
         int jitterX = GameScene.randomInt(-40, 40);
         int baseX = spawnPoint.x;
         int toX = MathUtil.toFixedPoint(jitterX) + baseX;
         int jitterY = GameScene.randomInt(-40, 40);
         int baseY = spawnPoint.y;
         int toY = MathUtil.toFixedPoint(jitterY) + baseY;
         // The item keeps its curve in screen pixels: start in params 4 and 5, end in 6 and 7, and
         // a control point in 8 and 9 midway across and 70 pixels above the higher end.
         item.params[4] = MathUtil.toPixels(fromX);
         item.params[5] = MathUtil.toPixels(fromY);
         item.params[8] = MathUtil.toPixels((fromX + toX) / 2);
         item.params[9] = MathUtil.toPixels(fromY >= toY?toY:fromY) - 70;
         item.params[6] = MathUtil.toPixels(toX);
         item.params[7] = MathUtil.toPixels(toY);
      }

      if(--stateTimer <= 0) {
         this.resetMotion();
         GameScene.player.pendingAction = -1;

         this.setState(1);
         GameScene.player.pendingAction = -1;
      }

   }

   /**
    * Countdown prompt state 80: an answer of 1 plays nextState as an animation, while an answer of
    * 2 or running out of time costs 27 health; either way targetId is refreshed, and once the
    * prompt is done the player idles when the animation ends.
    */
   public void handleCountdown() {
      if(GameScene.isQteDone()) {
         if(this.anim.isFinished()) {
            this.setState(1);
         }
      } else {
         stateTimer -= MathUtil.frameTime;
         int answer = GameScene.updateQte();
         if(answer == 1) {
            this.setAnimation(nextState, 1);
            GameScene.resetQte();
            Actor.refreshChain(targetId);
         } else if(answer == 2 || stateTimer < 0) {
            GameScene.resetQte();
            this.takeHit(null, 27, 0);
            Actor.refreshChain(targetId);
         }
      }

   }

   /**
    * Applies each axis separately from the same start; moveWithCollision restores posX and posY,
    * so the move itself happens later in update.
    */
   public void applyPlayerVelocity() {
      int x = this.posX;
      int y = this.posY;
      if(this.velX != 0 || this.animTick != 0) {
         this.moveWithCollision(x, y, this.velX, 0, this.animTick, 0, true);
      }

      if(this.velY != 0 || this.delay != 0) {
         this.moveWithCollision(x, y, 0, this.velY, 0, this.delay, false);
      }

   }

   /**
    * Horizontal nudge speed: 10 pixels per tick in state 16, 5 in state 12 and 20 otherwise;
    * moveAlongPathSpeed is the vertical one at half of each.
    */
   int moveHorizontalSpeed() {
      return this.state == 16?2560:(this.state == 12?1280:5120);
   }

   int moveAlongPathSpeed() {
      return this.state == 16?1280:(this.state == 12?640:2560);
   }

   /**
    * Flags 3, 6, 7 and 8 all equal 19 and the bottom edge on the last pixel row of a 30-pixel
    * tile, so a bottom at pixel 59 passes since (59 + 1) % 30 == 0.
    */
   boolean isPattern() {
      return this.flags[3] == 19 && this.flags[6] == 19 && this.flags[7] == 19 && this.flags[8] == 19 && ((this.areaBox[3] >> 8) + 1) % 30 == 0;
   }

   /**
    * Targeting is off during an unsuspended dialog, without a weapon, while reloading and in the
    * grapple, ride, climb and prompt states listed.
    */
   boolean canAim() {
      return GameScene.currentDialog != null && !GameScene.currentDialog.suspended?false:(this.getStatRow() == 0?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 77 && this.state != 78 && this.state != 46 && this.state != 47 && this.state != 45 && this.state != 63 && this.state != 64 && this.state != 65 && this.state != 66 && this.state != 67 && this.state != 68 && this.state != 69 && this.state != 74 && this.state != 14 && this.state != 15 && this.state != 16 && this.state != 17 && this.state != 5 && this.state != 83 && this.state != 84 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44 && this.state != 6 && this.state != 7 && this.params[11] <= 0);
   }

   /**
    * Both the held count and the array slots are cleared, along with the label sprite each held
    * entity got in pickUp.
    */
   public void clearHeld() {
      int i = 0;
      this.heldCount = 0;

      for(; i < 10; ++i) {
         if(this.heldEntities[i] != null) {
            this.heldEntities[i].effectSprite2 = null;
         }

         this.heldEntities[i] = null;
      }

   }

   /**
    * Picks the aim target among valid actors inside the camera bounds: a waiting or attacking
    * actor overlapping the player takes priority, a phase-five actor on the same row is locked at
    * once, and otherwise the nearest in range wins, with actors within 15 pixels of the player's
    * row preferred.
    */
   void findTargets() {
      if(this.canAim()) {
         int y = this.posY;
         int range = this.getSpeedLevel();
         // A 26 from the last tick is dropped so that it must be raised again this tick.
         if(this.pendingAction == 26) {
            this.pendingAction = -1;
         }

         boolean closeRow = false;
         Actor priority = null;
         Actor best = null;

         for(int i = 0; i < GameScene.actorCount; ++i) {
            if(GameScene.actors[i] != null && !this.isHeld(GameScene.actors[i])) {
               // 3840 is 15 pixels, the tolerance for "same row".
               boolean sameRow = MathUtil.abs(GameScene.actors[i].posY - y) < 3840;
               if(this.isValidTarget(GameScene.actors[i]) && GameScene.contains(GameScene.actors[i].bounds, GameScene.cameraBoundsMin)) {
                  if(GameScene.actors[i].isInWaitState() && GameScene.actors[i].isPlayerInBox()) {
                     priority = GameScene.actors[i];
                  } else if(GameScene.actors[i].isInAttackState() && GameScene.actors[i].checkPlayerBox()) {
                     if(this.pendingAction == -1) {
                        this.pendingAction = 26;
                     }

                     priority = GameScene.actors[i];
                  } else if(GameScene.actors[i].isPhaseFive() && GameScene.actors[i].kind != 28 && sameRow) {
                     Actor vehicle = GameScene.actors[i];
                     if(this.pendingAction == -1 && vehicle.kind != 22 && !this.isRiding() && this.state != 60 && this.state != 61) {
                        this.pendingAction = 26;
                     }

                     this.angle = this.compareDistance(vehicle) & 1073741823;
                     this.setTarget(vehicle);
                     return;
                  }

                  int distance = this.distanceTo(GameScene.actors[i], range);
                  // Kind-28 actors count as out of range while Actor.globalTimer is set.
                  if(GameScene.actors[i].kind == 28 && Actor.globalTimer != 0) {
                     distance = -1;
                  }

                  // range shrinks to each winner's distance, so later candidates must be nearer;
                  // once a same-row winner is held, only same-row candidates can replace it.
                  if((distance != -1 || sameRow && !closeRow) && GameScene.actors[i].kind != 28 && (!closeRow || sameRow)) {
                     best = GameScene.actors[i];
                     this.angle = this.ownerTag;
                     range = distance;
                     closeRow = sameRow;
                  }
               }
            }
         }

         this.setTarget(best);
         // A priority actor overrides the winner, with angle 0.
         if(priority != null) {
            this.vehicle = priority;
            this.angle = 0;
         }
      } else {
         this.setTarget((Actor)null);
      }

      if(this.state != 6 && this.state != 45) {
         this.switchTarget = null;
      }

      // Any target restarts the 30-tick aim hold.
      if(this.vehicle != null) {
         this.targetTimer = 30;
      }

   }

   /**
    * Nearest actor in front of the player at least 120 pixels away (or a stunned kind 30 at any
    * distance) that is a kind 30 ready to strike, a kind 31 reporting isReadyKind or a kind 27
    * that can idle.
    */
   void findPickup() {
      this.grabTarget = null;
      if(this.canAim()) {
         int x = this.posX;
         int bestDistance = Integer.MAX_VALUE;

         for(int i = 0; i < GameScene.actorCount; ++i) {
            Actor other = GameScene.actors[i];
            if(other != null) {
               int dx = other.posX - x >> 8;
               int distance = MathUtil.abs(dx);
               if((distance >= 120 || other.kind == 30 && other.isStunned()) && distance < bestDistance && (other.kind == 30 && other.isReadyToStrike() || other.kind == 31 && other.isReadyKind() || other.kind == 27 && other.canIdle()) && (dx > 0 && !this.facingLeft() || dx < 0 && this.facingLeft())) {
                  this.grabTarget = other;
                  bestDistance = distance;
               }
            }
         }
      }

   }

   /**
    * The ride search is off during an unsuspended dialog and in the mounting and grapple states
    * listed.
    */
   boolean canMount() {
      return GameScene.currentDialog != null && !GameScene.currentDialog.suspended?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 45;
   }

   /**
    * Only runs in ride mode. range shrinks to the nearest match within 800 pixels; focusTarget
    * keeps its previous value when nothing is found.
    */
   void findNearestPeer() {
      if(GameScene.hasFlag21()) {
         if(this.canMount()) {
            int range = 800;

            for(int i = 0; i < GameScene.actorCount; ++i) {
               Actor other = GameScene.actors[i];
               // Candidates are a kind-1 actor not in state 5 and not a platform (params[3] equal
               // to 3), or a kind-33 actor that is not alive and is in state 3, with nothing
               // blocking it.
               if(GameScene.actors[i] != null && (other.kind == 1 && other.state != 5 && other.params[3] != 3 || other.kind == 33 && !other.isAlive() && other.state == 3 && other.state != 2 && other.state != 0) && other.blockingActor == null) {
                  int distance = this.distanceTo(other, range);
                  if(distance != -1) {
                     this.focusTarget = other;
                     range = distance;
                  }
               }
            }
         } else {
            this.focusTarget = null;
         }
      }

   }

   /**
    * Runs the entry actions of newState, mostly the animation to play, and stores the number last,
    * so checks here that read state, such as isFallState in case 27, still see the state being
    * left.
    */
   public void setState(int newState) {
      switch(newState) {
      case 1:
         this.comboCount = 0;
         this.playIdleAnim(-1);
         break;
      case 2:
         this.playAnim(2, -1);
         break;
      case 8:
         this.grappleStage = 2;
         this.playAnim(65, 1);
         break;
      case 9:
         this.playAnim(MathUtil.randomInt(7, 9), 1);
         break;
      case 10:
         this.playAnim(10, 1);
         break;
      case 11:
         this.resetMotion();
         this.playAnim(72, -1);
         break;
      case 13:
         this.resetMotion();
         this.playAnim(73, 1);
         break;
      case 14:
         this.resetMotion();
         this.playAnim(188, 1);
         break;
      // State 15 puts the player on the carried actor and tells it so.
      case 15:
         this.posX = this.carried.posX;
         this.posY = this.carried.posY;
         this.carried.setPositionAndState(this.posX, this.posY, false);
         this.playAnim(190, -1);
         break;
      case 16:
         this.playAnim(190, -1);
         break;
      case 17:
         this.resetMotion();
         this.playAnim(189, 1);
         break;
      case 18:
         this.playAnim(12, 1);
         break;
      case 19:
         this.idleTicks = 0;
         this.playAnim(MathUtil.randomInt(7, 9), 1);
         break;
      case 20:
         this.setAnimation(13, 1);
         GameScene.playSound(27);
         break;
      case 21:
         this.setAnimation(16, 1);
         GameScene.playSound(27);
         break;
      // Dashes play sound 16; state 22 sets up the aura sprite on model 7, mirrored with the
      // player, and plays 5, while 24 plays 171.
      case 22:
      case 24:
         GameScene.playSound(16);
         if(newState == 22) {
            if(this.attachedFx == null || this.attachedFx != null && this.attachedFx.getMap() != GameScene.modelPool[7]) {
               if(this.attachedFx != null) {
                  this.attachedFx.setModel(GameScene.modelPool[7]);
               } else if(this.attachedFx == null) {
                  this.attachedFx = new Sprite(GameScene.modelPool[7], this.screenX, this.screenY);
               }
            }

            if(this.facingLeft()) {
               this.attachedFx.renderFlags |= 1;
            } else {
               this.attachedFx.renderFlags &= -2;
            }

            this.attachedFx.setAnimation(5, -1);
            this.playAnim(5, 1);
         } else {
            this.playAnim(171, 1);
         }

         // Dash speeds: up -6144, left -10240, down 6144 and right 10240, that is 24 and 40 pixels
         // per tick, with a trySlide call looking for a nudge first.
         switch(this.dashMode) {
         case 1:
            this.velY = -6144;
            this.trySlideX(true);
            break;
         case 2:
            this.velX = -10240;
            this.trySlideY(true);
            break;
         case 3:
            this.velY = 6144;
            this.trySlideX(false);
            break;
         case 4:
            this.velX = 10240;
            this.trySlideY(false);
            break;
         default:
            break;
         }

         // The first step is applied on entry, then dashX and dashY record the speeds that
         // handleRecoil decays.
         this.applyPlayerVelocity();
         this.dashX = this.velX;
         this.dashY = this.velY;
         break;
      // The aura switches to its closing animation 6, which clearEffectIfDone drops when it ends.
      case 23:
      case 25:
         if(this.attachedFx != null) {
            this.attachedFx.setAnimation(6, 1);
         }

         if(newState == 23) {
            this.playAnim(6, 1);
         } else {
            this.playAnim(172, 1);
         }

         this.applyPlayerVelocity();
         break;
      case 26:
         this.resetMotion();
         this.updateTileCache();
         this.playAnim(1, 1);
         break;
      case 27:
         if(this.isFallState()) {
            this.playAnim(115, 1);
            break;
         }

         this.playAnim(11, 1);
         break;
      case 28:
         this.playAnim(66, 1);
         GameScene.playSound(17);
         break;
      case 29:
         if(this.getStatRow() == 1) {
            GameScene.playSound(18);
         } else {
            GameScene.playSound(19);
            if(GameScene.currentLevel == 0) {
               this.getMap().setPalette(0);
            }
         }

         this.playAnim(68, 1);
         break;
      case 30:
         this.playAnim(102, 1);
         break;
      case 31:
         this.resetMotion();
         this.playAnim(31, 1);
         break;
      case 32:
         this.resetMotion();
         this.playAnim(34, 1);
         GameScene.playSound(27);
         break;
      case 34:
         this.playAnim(56, 1);
         GameScene.playSound(27);
         break;
      case 35:
         this.playIdleAnim(-1);
         break;
      case 37:
         this.fallAnim = 193;
         this.setAnimation(this.fallAnim, -1);
         break;
      case 38:
         this.setAnimation(195, -1);
         break;
      case 39:
         this.resetMotion();
         this.setAnimation(196, 1);
         break;
      case 40:
         this.resetMotion();
         this.setAnimation(197, 1);
         break;
      case 41:
      case 42:
         this.resetMotion();
         // Entering 41 uses one charge from params[10], without going below 0.
         if(newState == 41) {
            --this.params[10];
            if(this.params[10] <= 0) {
               this.params[10] = 0;
            }
         }

         this.playAnim(1, 1);
         break;
      case 43:
         this.playAnim(267, 1);
         // Slide entry: the pivot is the camera centre x at the top of the camera bounds, the
         // radius 53760 (210 pixels) and orbitZ 38400 (150 pixels), and the player turns to face
         // the pivot.
         this.cameraOffsetX = this.originX = (GameScene.cameraBoundsMin[0] + GameScene.cameraBoundsMin[2]) / 2;
         this.cameraOffsetY = this.originY = GameScene.cameraBoundsMin[1];
         this.orbitAngle = MathUtil.angle(this.posX - this.originX, this.posY - this.originY);
         this.orbitAngle = MathUtil.toFixedPoint(this.orbitAngle);
         this.orbitStep = (MathUtil.toFixedPoint(AngleConstants.angle90) - this.orbitAngle) / this.getFrameCount();
         this.orbitRadius = 53760;
         this.orbitZ = 38400;
         this.orbitShrink = this.orbitZ / this.getFrameCount();
         this.waypointX = this.posX;
         this.waypointY = this.posY;
         this.boundsW = this.cameraOffsetX;
         this.boundsH = this.posY;
         if(this.cameraOffsetX - this.posX >> 8 > 0) {
            this.setFacing(false);
            break;
         }

         if(this.cameraOffsetX - this.posX >> 8 < 0) {
            this.setFacing(true);
         }
         break;
      case 44:
         this.resetMotion();
         this.playAnim(268, -1);
         break;
      case 45:
         // Entering 45 draws the player one layer higher; handleSwing lowers it again on release.
         ++this.layer;
         this.setAnimation(59, 1);
         break;
      case 46:
         this.setAnimation(59, 1);
         break;
      case 47:
         this.resetMotion();
         this.setActiveSlot(0);
         this.playAnim(113, -1);
         break;
      case 48:
         this.velX = 0;
         this.playAnim(116, 1);
         break;
      case 49:
         this.resetMotion();
         this.playAnim(114, 1);
         break;
      case 50:
         this.setActiveSlot(0);
         this.setAnimation(113, -1);
         break;
      case 51:
         this.setAnimation(116, 1);
         break;
      case 52:
         this.setAnimation(114, 1);
         break;
      case 53:
         this.setAnimation(270, 1);
         break;
      case 54:
         this.setAnimation(37, 1);
         break;
      case 55:
         this.resetMotion();
         this.updateLinked2();
         this.setAnimation(192, 1);
         break;
      case 56:
         this.setAnimation(15, 1);
         break;
      // The rail ride picks the pose for a living or dead carrier and clears the carrier's held
      // mark.
      case 57:
         this.resetMotion();
         if(this.carrier.isAlive()) {
            this.playAnim(40, -1);
         } else {
            this.playAnim(75, -1);
         }

         this.carrier.unmarkHeld();
         break;
      case 58:
         this.playAnim(76, 1);
         break;
      case 59:
         this.playAnim(133, 1);
         break;
      case 60:
         this.resetMotion();
         this.playAnim(1, -1);
         break;
      case 61:
         this.playAnim(MathUtil.randomInt(7, 9), 1);
         break;
      case 62:
         this.playAnim(31, 1);
         GameScene.playSound(27);
         break;
      // The platform states 63 to 66 also set the carrier's animation to match the player's pose.
      case 63:
         this.resetMotion();
         this.setAnimation(139, -1);
         this.carrier.setAnimation(7, -1);
         break;
      case 64:
         this.setAnimation(140, -1);
         this.carrier.setAnimation(8, -1);
         break;
      case 65:
         this.setAnimation(141, 1);
         this.carrier.setAnimation(9, 1);
         break;
      case 66:
         GameScene.spawnEffect(this.posX, this.posY, 32, this.facingLeft());
         this.setAnimation(142, 1);
         this.carrier.setAnimation(9, 1);
         break;
      case 67:
         this.setAnimation(143, 1);
         break;
      case 68:
         this.setAnimation(137, 1);
         this.carrier.loadBoxes(0);
         int anchorX = this.carrier.getBoxCenterX(0);
         int anchorY = this.carrier.getBoxSize(0) - -15360;
         // Spreading over getFrameCount()+2 ticks brings the player to 60 pixels below the mount
         // anchor as the animation ends.
         this.velX = (anchorX - this.posX) / (this.getFrameCount() + 2);
         this.velY = (anchorY - this.posY) / (this.getFrameCount() + 2);
         GameScene.playSound(27);
         break;
      case 69:
         this.resetMotion();
         this.setAnimation(138, 1);
         GameScene.playSound(27);
         break;
      case 70:
         this.playAnim(87, 1);
         break;
      case 71:
         if(this.cameraOffsetY >= this.waypointY) {
            this.playAnim(89, 1);
            break;
         }

         this.playAnim(90, 1);
         break;
      case 72:
         this.playAnim(15, 1);
         GameScene.playSound(27);
         break;
      case 73:
         this.resetMotion();
         this.velX = 512;
         this.playAnim(262, -1);
         GameScene.player.anim.restartAnim(17, -1, true);
         break;
      // Entering the cursor state clears key mask 4 and switches to weapon 6.
      case 74:
         GameScene.clearFlags(4);
         this.setSlot(6);
         this.playAnim(176, -1);
         break;
      case 75:
         this.playAnim(100, 1);
         break;
      case 76:
         this.playAnim(101, 1);
         break;
      case 77:
         this.playAnim(94, -1);
         break;
      case 78:
         this.playAnim(95, -1);
         break;
      case 79:
         this.playIdleAnim(-1);
         break;
      case 80:
         this.resetMotion();
         this.playIdleAnim(-1);
         break;
      case 81:
         this.resetMotion();
         this.playIdleAnim(-1);
         break;
      case 82:
         this.playMoveAnim(-1);
         break;
      case 83:
         this.resetMotion();
         this.playIdleAnim(-1);
         break;
      case 84:
         this.playMoveAnim(-1);
         break;
      case 85:
         this.resetMotion();
         this.playAnim(188, 1);
         break;
      case 86:
         this.setFacing(GameScene.player.facingLeft());
         this.playAnim(208, 1);
         break;
      case 87:
         this.resetMotion();
         this.playAnim(210, 1);
         break;
      case 88:
         this.resetMotion();
         this.playAnim(211, 1);
         break;
      case 89:
         this.playAnim(1, -1);
         // Entering 89 restarts the slider's timeout count.
         sliderTicks = 0;
         break;
      case 90:
         this.playAnim(212, 1);
         break;
      case 91:
         this.playAnim(214, 1);
         break;
      default:
         break;
      }

      this.state = newState;
   }

   /**
    * Landing uses handleCharging2's bezier from start to end. The +23040 offsets the -23040 lift
    * applied when the swing or hop began.
    */
   void placeAt(int fromX, int fromY, int toX, int toY) {
      this.posY += 23040;
      this.jumpFrames2 = 0;
      this.jumpStartX = fromX;
      this.jumpStartY = fromY;
      this.boundsW = toX;
      this.boundsH = toY;
      this.setState(34);
   }

   /**
    * A released kind-38 carrier frees the player and widens wallBoundsB back to the map.
    */
   public void onCarriedReleased(Actor vehicle) {
      if(vehicle.kind == 38) {
         this.carrier = null;
         this.resetMotion();
         this.resetBoundsB();
      }

   }

   /**
    * Takes mount as carrier and marks it as blocked by the player. A kind-38 mount gives its area
    * box as wallBoundsB; kind 36 starts cart pumping (73), kind 33 the rail ride (57), and kind 1
    * the platform (68) or driving (59), each with its own height offsets and mount state.
    */
   public void attachRider(Actor mount) {
      this.carrier = mount;
      this.carrier.blockingActor = this;
      if(mount.kind == 38) {
         this.carrier.loadBoxes(1);
         wallBoundsB[0] = this.carrier.areaBox[0] >> 8;
         wallBoundsB[1] = this.carrier.areaBox[1] >> 8;
         wallBoundsB[2] = this.carrier.areaBox[2] >> 8;
         wallBoundsB[3] = this.carrier.areaBox[3] >> 8;
      } else {
         if(mount.kind == 36) {
            this.setState(73);
            mount.setStateStatic(2);
            this.heightOffset = 0;
            mount.resetMotion();
            GameScene.clearFlags(8);
            return;
         }

         if(mount.kind == 33) {
            this.setState(57);
            mount.state = 4;
            this.heightOffset = 0;
            if(this.isRiding()) {
               if(GameScene.currentLevel != 3) {
                  GameScene.playSound(26);
               }
            }

            this.carrier.posX = this.posX;
            this.carrier.posY = this.posY;
            GameScene.clearFlags(7);
         } else if(mount.kind == 1) {
            if(mount.params[3] == 3) {
               this.setState(68);
               mount.setStateSimple(3);
               this.heightOffset = -60;
               this.carrier.heightOffset = -60;
            } else {
               this.setState(59);
               mount.setStateSimple(4);
               mount.setAnimation(6, 1);
               this.heightOffset = -80;
               this.carrier.heightOffset = -80;
               GameScene.clearFlags(7);
            }
         }
      }

      mount.resetMotion();
   }

   /**
    * Knockback as in takeHit: away from kinds 4, 7 and 5 by position, or along the way other
    * sources face, at 3 pixels per tick, then stagger state 10.
    */
   void handleHitFrom(Actor source) {
      boolean facingLeft = source.facingLeft();
      if(source.kind == 4 || source.kind == 7 || source.kind == 5?this.posX < source.posX:facingLeft) {
         this.setFacing(false);
         this.velX = -768;
         this.velY = 0;
      } else {
         this.setFacing(true);
         this.velX = 768;
         this.velY = 0;
      }

      this.applyPlayerVelocity();
      this.setState(10);
   }

   void setControllable(boolean ready) {
      this.inputEnabled = ready;
   }

   /**
    * Called for a horizontal move: tests it from the current position and, if it would be blocked
    * with no nudge set, scans up to 3 tiles above and below in the column ahead for an open tile,
    * then sets the nudge bit of the nearer side.
    */
   void trySlideY(boolean left) {
      this.loadBoxes(1);
      int tileX = (this.posX >> 8) / 30;
      int tileY = (this.posY >> 8) / 30;
      int stepX;
      if(left) {
         stepX = -1;
      } else {
         stepX = 1;
      }

      int side;
      if(left) {
         side = 0;
      } else {
         side = 2;
      }

      int restX = this.animTick;
      int moveX = this.velX;
      int x = this.posX;
      int y = this.posY;
      int leftEdge = this.areaBox[0];
      int rightEdge = this.areaBox[2];
      this.moveBy(restX, 0, moveX, 0);
      this.returnToBase(true);
      int clamped = this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)?this.clampMoveX(x, y, leftEdge, rightEdge, this.velX):moveX;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.loadBoxes(1);
      // For example, open 2 tiles up and 1 down gives upSteps 2 and downSteps 1, so bit 4 nudges
      // down; no opening either way leaves both at 4 and the side is picked at random.
      if(this.blockedDirs == 0 && !moving) {
         int upSteps = 4;
         int downSteps = 4;

         for(int step = 1; step < 4; ++step) {
            this.setRect(tileX + stepX, tileY - step, stepX, -step);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               upSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.setRect(tileX + stepX, tileY + step, stepX, step);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               downSteps = step;
               break;
            }
         }

         if(upSteps == downSteps) {
            if(MathUtil.randomInt(0, 2) == 0) {
               this.blockedDirs |= 4;
               return;
            }

            this.blockedDirs |= 1;
            return;
         }

         if(upSteps > downSteps) {
            this.blockedDirs |= 4;
            return;
         }

         if(upSteps < downSteps) {
            this.blockedDirs |= 1;
         }

         return;
      }

      // When moving or already nudged, an open side clears the nudge.
      if(this.canMoveDir(side)) {
         this.blockedDirs = 0;
      }

   }

   /**
    * No target is ignored here, so this test in isValidTarget passes for every target.
    */
   boolean isIgnoredTarget(Actor target) {
      return false;
   }

   /**
    * Vertical counterpart of trySlideY: scans left and right in the row ahead and sets bit 8 or 16
    * for the nearer opening; equal distances set neither.
    */
   void trySlideX(boolean up) {
      this.loadBoxes(1);
      int tileX = (this.posX >> 8) / 30;
      int tileY = (this.posY >> 8) / 30;
      int stepY;
      if(up) {
         stepY = -1;
      } else {
         stepY = 1;
      }

      int side;
      if(up) {
         side = 1;
      } else {
         side = 3;
      }

      int restY = this.delay;
      int moveY = this.velY;
      int x = this.posX;
      int y = this.posY;
      int topEdge = this.areaBox[1];
      int bottomEdge = this.areaBox[3];
      this.moveBy(0, restY, 0, moveY);
      this.returnToBase(true);
      int clamped = this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)?this.clampMoveY(x, y, topEdge, bottomEdge, this.velY):moveY;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.loadBoxes(1);
      if(this.blockedDirs == 0 && !moving) {
         int leftSteps = 4;
         int rightSteps = 4;

         for(int step = 1; step < 4; ++step) {
            this.setRect(tileX - step, tileY + stepY, -step, stepY);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               leftSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.setRect(tileX + step, tileY + stepY, step, stepY);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               rightSteps = step;
               break;
            }
         }

         if(leftSteps > rightSteps) {
            this.blockedDirs |= 16;
            return;
         }

         if(leftSteps < rightSteps) {
            this.blockedDirs |= 8;
         }

         return;
      }

      if(this.canMoveDir(side)) {
         this.blockedDirs = 0;
      }

   }

   /**
    * The result is true outright unless one of three things holds: every kind-specific test
    * passes, the target is carried, or it is beyond both interaction reach and hazard reach. In
    * those cases it is true only for a waiting target with the player in its box or an attacking
    * one whose checkPlayerBox is true.
    */
   boolean isValidTarget(Actor target) {
      int distance = GameScene.distanceBetween(target, this);
      return !this.isIgnoredTarget(target) && (target.kind != 30 || !target.isInterruptible()) && (target.kind != 31 || !target.isVehicleState()) && (target.kind != 26 || !target.isInteractive() || this.getStatRow() == 3) && (target.kind != 27 || !target.isEngaged()) && (target.kind != 22 || !target.isInteractable()) && target.kind != 28 && (target.kind != 4 || !GameScene.isTargetable(target)) && (target.kind != 100 || !target.isActive()) && (target.kind != 20 || !target.isSpecial()) && (target.kind != 19 || !target.isTriggered()) || Actor.isCarrying(target) || !this.canInteractWith(target) && !this.canPassHazard(target, distance)?(target.isInWaitState() && target.isPlayerInBox()?true:target.isInAttackState() && target.checkPlayerBox()):true;
   }

   // Values Actor sets on the player that nothing reads back: a ladder contact (Actor puts the player in state 34 with the
   // ladder's top and bottom tile rows), a slide contact and the alternate draw path of
   // Actor.paint.
   boolean wasActive;
   int oldVelX;
   int oldVelY;
   boolean wasFollowing;
   boolean unlocked;

   // The player is holding an actor while nearbyPickup is set (Actor tests
   // `player.isHolding() && player.nearbyPickup == this`).
   boolean isHolding() {
      return this.nearbyPickup != null;
   }

   // The player's own reload gauge sprite (drawn by drawOverlay beside effectSprite) and speech bubble (updated
   // each tick and dropped when done).
   Sprite reloadSprite;
   DialogueBox overlayEffect;

   // Player state that Actor's player drawing (render, paintTo) reads and that nothing sets: the split-view
   // bands and the ghost-trail count. The blink reads stunTimer and the prompt reads inputEnabled.
   int letterboxTop;
   int letterboxBottom;
   int specialTimer;
}
