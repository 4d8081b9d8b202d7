/*
 * Runs the player character one tick at a time: setVisible updates timers, reload, pickups and
 * target searches, then dispatches on state to one handler, and finally applies the velocity, move
 * and animation steps. Handlers read GameScreen input flags, set velX/velY and call
 * applyPlayerVelocity, whose moveWithCollision clips each axis against tiles, the heroBounds level
 * limits and, while riding a type-38 mount, the wagonSlots box. setState plays each state's entry
 * animation and does its setup, and most handlers wait for sprite2.isFinished() before moving on.
 * The two weapon slots live in inventory behind the slot accessors, while the static fields hold
 * the timer and slider of the prompt states and the shared limit boxes.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * The player: the game object of kind 0 that Actor.create makes, with its input-driven state machine (setVisible
 * runs one tick, drawEffects/drawAttachments draw the aim line and reload gauge, the statics drawStateOverlay and
 * drawPromptOverlay the timer bar and prompt slider), its two weapon slots and its mounts.
 */
class Hero extends Actor {

   public static boolean waveCleared;
   /**
    * Countdown shared by the summon and warp states: handleSummon takes one off per tick,
    * handleCountdown subtracts MathUtil.frameTime, and drawStateOverlay draws it against
    * lastStateTimer.
    */
   static int stateTimer;
   /**
    * Starting value of stateTimer, kept as the progress bar's full width.
    */
   static int lastStateTimer;
   /**
    * Screen x of the prompt slider; 0 means not yet placed, and moveSlider then starts it at the
    * left end.
    */
   static int sliderX;
   /**
    * Slider direction: 1 moves right, 0 moves left.
    */
   static int sliderDir;
   /**
    * moveSlider calls since the last judgement; handleGuardC judges the slider at 80, and
    * setState(89) clears it.
    */
   static int sliderTicks;
   /**
    * Miss count of the slider prompt, raised by advanceStep.
    */
   static int idleTimer;
   /**
    * Bit position passed to GameScreen.mapKeyCode(1 << spawnKind) to get the key that spawns an
    * item in handleSummon.
    */
   static int spawnKind;
   /**
    * Node around which summoned items land, up to 40 pixels off in each axis.
    */
   static PathNode spawnPoint;
   /**
    * Chain id handed to Actor.refreshChain when the countdown of state 80 ends either way.
    */
   static int targetId;
   /**
    * handleCountdown passes this to playAnimation when updateState answers 1, so it holds an
    * animation id.
    */
   public static int nextState;
   /**
    * Pixel limits (left, top, right, bottom) that isEdgeBlocked tests the hitbox against.
    */
   public static int[] heroBounds = new int[4];
   /**
    * Pixel box (left, top, right, bottom) of the type-38 mount, set by setLockTarget; refreshLinks
    * widens it to the whole map, and atLimit reports a side that sits on the map edge.
    */
   public static int[] wagonSlots = new int[4];
   public static int[] auxLimits = new int[8];
   /**
    * Aim-pose tables of nine entries, indexed by (normalizeAngle(angle) + 23) / 45, which rounds
    * the heading to the nearest 45-degree step when normalizeAngle yields 0 to 359: 100 gives 123
    * / 45 = 2 and 350 gives 8. Entries 0 and 8 match because both stand for the same heading.
    */
   public static final int[] idleFrames = new int[]{21, 22, 23, 22, 21, 20, 19, 20, 21};
   public static final int[] pushFrames = new int[]{44, 45, 46, 45, 44, 43, 42, 43, 44};
   public static final int[] runFrames = new int[]{125, 126, 127, 126, 125, 124, 123, 124, 125};
   public static final int[] jumpFrames = new int[]{158, 159, 160, 159, 158, 157, 156, 157, 158};
   /**
    * Used instead of jumpFrames while isGuarding, as duckFramesAlt replaces duckFrames whenever a
    * partner is set.
    */
   public static final int[] jumpFramesAlt = new int[]{168, 168, 168, 168, 170, 169, 166, 167, 168};
   public static final int[] swimFrames = new int[]{26, 27, 28, 27, 26, 25, 24, 25, 26};
   public static final int[] glideFrames = new int[]{49, 50, 51, 50, 49, 48, 47, 48, 49};
   public static final int[] climbFrames = new int[]{130, 131, 132, 131, 130, 129, 128, 129, 130};
   public static final int[] hangFrames = new int[]{148, 149, 150, 149, 148, 147, 146, 147, 148};
   public static final int[] duckFrames = new int[]{153, 154, 155, 154, 153, 152, 151, 152, 153};
   public static final int[] duckFramesAlt = new int[]{163, 163, 163, 163, 165, 164, 161, 162, 163};
   /**
    * Message ids shown by handleGuardE, one per miss count from 0 to 4.
    */
   static int[] stepRewards = new int[]{100, 103, 105, 107, 109};
   /**
    * Current aim target chosen by findTargets through setTarget; null when nothing is targeted.
    */
   Actor carrier;
   /**
    * Number of filled entries at the front of heldEntities, at most 10.
    */
   int heldCount;
   Actor previousCarrier;
   /**
    * Set to 30 on each tick a target exists and counted down in setVisible, so getIdleAnim keeps
    * the aim pose for 30 ticks after the target is lost.
    */
   int targetTimer;
   // The charge aura (sheet 7, animation 5) made on entering state 22; Actor draws it in states 22, 23 and 1.
   Sprite haloSprite;
   Sprite dashSprite;
   /**
    * Dash velocity in fixed point (256 per pixel), copied from velX/velY when a dash starts and
    * reduced by 1024 a tick in handleRecoil.
    */
   int dashX;
   int dashY;
   /**
    * Aim heading in the units MathUtil.toFixed and normalizeAngle work in; 0 is used facing right
    * and toFixed(180) when flipped.
    */
   int angle;
   /**
    * Heading handed to spawnWithOffset for the shot fired on the current frame.
    */
   int lastHeading;
   /**
    * Ticks the attack input has been held in the charge pose; reaching heldCount * 4 + 16 picks up
    * the target.
    */
   int grabTicks;
   /**
    * Number of entities let go in the last release, at least 1.
    */
   int attackScale;
   private int fallAnim;
   /**
    * Cursor speed in pixels per tick for state 74, ramped by readDirectionInput.
    */
   public int inputDx;
   public int inputDy;
   /**
    * Active weapon slot, 0 or 1; selects which three-int group of inventory the slot accessors
    * use.
    */
   int weaponSlot;
   /**
    * Set by unlockMap; 1 enables the hook action of setAction and handleThrow.
    */
   int moveMode;
   /**
    * End node of the flight in state 32.
    */
   public PathNode doorTarget;
   public int startX;
   public int startY;
   public int idleTicks;
   /**
    * Step count along that flight; handleCharging starts it at 0.
    */
   public int flightStep;
   /**
    * End point of the jump arc that placeAt sets and state 34 follows; state 62 reuses it in
    * screen coordinates.
    */
   public int targetX;
   public int targetY;
   /**
    * Near end of the rope that drawEffects draws, and the current point of the spiral and swing
    * paths.
    */
   public int waypointX;
   public int waypointY;
   /**
    * Centre of the spiral and swing paths, or the hook end point.
    */
   public int targetPixelX;
   public int targetPixelY;
   /**
    * Far end of the rope drawn by drawEffects.
    */
   public int destX;
   public int destY;
   public int grappleStage;
   /**
    * Heading from the last distanceTo(target, range) call, masked to 30 bits; findTargets copies
    * it into angle for the chosen target.
    */
   int ownerTag;
   /**
    * Change of orbitAngle per tick on the spiral and swing paths.
    */
   public int orbitStep;
   public int swingState;
   public int swingTimer;
   public int swingHoldTimer;
   /**
    * Swing strength used as the index into Tables.gridXs; handleSwing lowers it by one every 20
    * ticks, and it scales the jump-off distance.
    */
   public int swingLevel;
   /**
    * Spiral and swing state: angle, radius and remaining height, with orbitShrink taken from both
    * radius and orbitZ on each spiral tick.
    */
   public int orbitAngle;
   public int orbitRadius;
   public int orbitZ;
   public int orbitShrink;
   /**
    * Tick count along the jump arcs of states 34 and 62.
    */
   public int jumpFrames2;
   Actor hitTarget;
   /**
    * Nearest grabbable actor ahead of the player, chosen by findPickup each tick.
    */
   Actor grabTarget;
   /**
    * Actor the hook attached to; handleHook acts on it when the pull animation ends.
    */
   Actor linkedActor;
   /**
    * Nearest mountable actor found by findNearestPeer.
    */
   Actor interactTarget;
   /**
    * Actor being boarded during states 62 and 70 to 72; cleared once setLockTarget mounts it.
    */
   Actor ridingTarget;
   /**
    * Nodes taken from the hooked type-28 target that bound the slide and give the jump-off points.
    */
   public PathNode rightLimit;
   public PathNode leftLimit;
   public int jumpStartX;
   public int jumpStartY;
   /**
    * Entities picked up in the charge pose; filled by pickUp and emptied by clearHeld.
    */
   Actor[] heldEntities = new Actor[10];
   int lastSlot = -1;
   /**
    * Input gate: while false, beginGrab, setAction, the weapon code of handleRailB and the attack
    * of handleHold do nothing; setInputReady sets it.
    */
   boolean gotFlag = true;
   /**
    * While true, the dash inputs of handleIdle are ignored.
    */
   boolean scriptControlled = false;
   /**
    * While false, setVisible clears the eight movement flags each tick, so no handler sees
    * direction input.
    */
   boolean canAct = true;
   int zeroCount = 0;
   /**
    * Wall-slide bits from trySlideY and trySlideX that moveWithCollision acts on: 1 slides up, 4
    * down, 8 left and 16 right.
    */
   int blockedDirs = 0;
   int spareCounter = 0;
   /**
    * Two weapon slots of three ints each: kind, clip and reserve.
    */
   public int[] inventory = new int[6];
   /**
    * Dash direction: 1 up, 2 left, 3 down, 4 right, 0 none.
    */
   public int dashMode = 0;
   public int doorDirection = 0;
   public boolean slopeActive = false;
   public boolean railMode = false;
   public int set1 = 0;
   public int set2 = 0;
   public int set3 = 0;
   /**
    * Ticks of invulnerability left; receiveHit and checkPickups ignore hits while it is above 0.
    */
   public int hurtTimer = 0;
   /**
    * Ticks left of a timed dash; while above 0 handleRecoil skips the gradual slowdown.
    */
   public int recoilCount = 0;
   /**
    * Consecutive walking ticks on ladder cells; six start the climb. setState(1) clears it.
    */
   public int comboCount = 0;
   /**
    * Rail speeds in fixed point, 256 per pixel: runSpeed 5376 is 21 pixels a tick when cruising,
    * moveSpeed is used while steering back and speedJump while steering forward, speedVert for up
    * and down. setChaseTarget swaps in other profiles.
    */
   public int runSpeed = 5376;
   public int speedVert = 3584;
   public int moveSpeed = 3840;
   public int speedJump = 7168;
   /**
    * Animation override returned by getFrameForLevel; -1 means none.
    */
   public int hintId = -1;
   public int defaultState = -1;
   public boolean canTrigger = false;
   /**
    * Per-tick change of orbitStep while swinging, recomputed by resetSwing.
    */
   public int swingAccel = MathUtil.toFixed(8);
   public int maxEnergy = 100;
   public int blinkTimer = 0;
   public int hintTimer = 0;
   public int lockTimer = 0;


   /**
    * Arms the summon window of state 79; the item spawn point is looked up once here.
    */
   public static void startTransition(int timer, int kind, int pointId) {
      stateTimer = timer;
      lastStateTimer = timer;
      spawnKind = kind;
      spawnPoint = Actor.findEntityById(pointId);
   }

   /**
    * Arms the countdown of state 80 and records what happens when it ends.
    */
   public static void startWarp(int timer, int target, int next) {
      stateTimer = timer;
      lastStateTimer = timer;
      targetId = target;
      nextState = next;
   }

   public static void drawStateOverlay(Graphics g) {
      drawProgressBar(g, stateTimer, lastStateTimer);
   }

   /**
    * Draws the track 130 pixels above the player and the slider on it, frame 33 while the slider
    * is centred and 32 otherwise. A slider left of the track's left end, such as the unset 0 when
    * the player is more than 44 pixels in, is moved onto it here.
    */
   public static void drawPromptOverlay(Graphics g) {
      int centerX = GameScreen.player.pixelX;
      int y = GameScreen.player.pixelY - 130;
      GameScreen.mapLayers[10].drawFrame(g, 31, centerX, y, 0);
      if(sliderX < centerX - 44) {
         sliderX = centerX - 44;
      }

      if(isSliderCentered()) {
         GameScreen.mapLayers[10].drawFrame(g, 33, sliderX, y, 0);
      } else {
         GameScreen.mapLayers[10].drawFrame(g, 32, sliderX, y, 0);
      }

   }

   /**
    * A 50x5 bar with a one-pixel black border, white background and red fill of value * 50 / max
    * pixels: value 30 of max 60 fills 25. It sits 5 pixels above the top of the player's hitbox.
    */
   public static void drawProgressBar(Graphics g, int value, int max) {
      int x = GameScreen.player.pixelX - 25;
      int y = GameScreen.toTileY(GameScreen.player.hitBox[1]) - 5 + 0;
      g.setColor(0);
      MathUtil.fillRect(g, x - 1, y - 1, 52, 7);
      g.setColor(16777215);
      MathUtil.fillRect(g, x, y, 50, 5);
      g.setColor(16711680);
      MathUtil.fillRect(g, x, y, value * 50 / max, 5);
   }

   /**
    * There are five stepRewards entries. handleGuardE indexes them by idleTimer, so an idleTimer of
    * 5 or more would go past the end of the table.
    */
   public static boolean advanceStep() {
      return ++idleTimer >= 5;
   }

   /**
    * Moves the slider 11 pixels a tick back and forth over the 88 pixels centred on the player,
    * reversing at each end, so one sweep takes 8 ticks. For a player at 400 it runs 356, 367 and
    * so on to 444, then turns back.
    */
   public static void moveSlider() {
      int minX = GameScreen.player.pixelX - 44;
      int maxX = minX + 88;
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
    * Centred means within 5 pixels of the player. Starting from the left end, the 11-pixel steps
    * land exactly on the centre at the fourth step, and no other stop falls inside the window
    * while the player stands still.
    */
   public static boolean isSliderCentered() {
      int centerX = GameScreen.player.pixelX;
      return sliderX >= centerX - 5 && sliderX <= centerX + 5;
   }

   /**
    * Flags 4242 and 8776 are the three left-hand and three right-hand masks of handleMoveInput
    * (4112|2|128 and 8256|8|512), and 1038 and 2944 the upper and lower three; right and down win
    * when both sides are held. Speed grows by 6 a tick up to 16 and drops to 0 on release: holding
    * right gives 6, 12, then 16.
    */
   private void readDirectionInput() {
      int dirX;
      if(GameScreen.hasFlag(4242)) {
         dirX = -1;
      } else {
         dirX = 0;
      }

      if(GameScreen.hasFlag(8776)) {
         dirX = 1;
      }

      int dirY;
      if(GameScreen.hasFlag(1038)) {
         dirY = -1;
      } else {
         dirY = 0;
      }

      if(GameScreen.hasFlag(2944)) {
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
    * True when a partner is set that is neither a type-38 mount (isWithPartner) nor an isInAttack
    * partner; otherwise true only when the target is within getHeight() by distanceTo.
    */
   boolean canInteractWith(Actor target) {
      return this.partner != null && !this.isInAttack() && !this.isWithPartner()?true:this.distanceTo(target, this.getHeight()) != -1;
   }

   /**
    * Marks the target with flag 8192 and gives it a label sprite playing animation 4 once; with 10
    * already held the call does nothing.
    */
   public void pickUp(Actor target) {
      if(this.heldCount < 10) {
         target.setFlag(8192);
         if(target.overlay == null) {
            target.overlay = new Sprite(GameScreen.actorPool[1], this.pixelX, this.pixelY);
         }

         target.overlay.setAnimation(4, 1);
         this.heldEntities[this.heldCount++] = target;
      }

   }

   /**
    * Picks one direction per tick, in the order up (1028), down (2304), left (4112), right (8256),
    * then the diagonals 2, 128, 8 and 512, which set the vertical speed and move horizontally.
    * Nothing moves unless cellStates[8] is a walkable type or a type-38 mount is ridden. With no
    * direction held the player stops and switches to idleState, unless animation 1 is playing.
    */
   public void handleMoveInput(int speedX, int speedY, int idleState) {
      if(GameScreen.hasFlag(16350)) {
         this.computeTileIndex();
         if(Actor.isWalkableType(this.cellStates[8]) || this.isWithPartner()) {
            this.velX = 0;
            this.velY = 0;
            int facing;
            if(GameScreen.hasFlag(1028)) {
               this.moveVertical(true, true, speedY);
               facing = 1;
            } else if(GameScreen.hasFlag(2304)) {
               this.moveVertical(false, true, speedY);
               facing = 1;
            } else if(GameScreen.hasFlag(4112)) {
               this.moveHorizontal(true, true, speedX);
               facing = 0;
            } else if(GameScreen.hasFlag(8256)) {
               this.moveHorizontal(false, true, speedX);
               facing = 2;
            } else if(GameScreen.hasFlag(2)) {
               this.velY = -speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameScreen.hasFlag(128)) {
               this.velY = speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameScreen.hasFlag(8)) {
               this.velY = -speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else if(GameScreen.hasFlag(512)) {
               this.velY = speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else {
               facing = 1;
            }

            if(this.isWithPartner()) {
               this.blockedDirs = 0;
            }

            this.applyPlayerVelocity();
            this.playAnimation(this.getMoveAnim(), -1);
            // Facing follows the pressed key on a type-38 mount and the resulting horizontal speed
            // otherwise, so a move clipped to zero keeps the old facing.
            if(!this.isAirborne()) {
               if(this.isWithPartner()) {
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
         if(this.getCurrentFrame() != 1) {
            this.setState(idleState);
            // snapToGrid and the reset of GameScreen.smoothFactor, which handleNormal raises to 3
            // while walking, happen only on that change of state.
            this.snapToGrid(true);
            GameScreen.smoothFactor = 0;
         }
      }

   }

   /**
    * Held entities count only while the active weapon kind is 5 or 6; with any other weapon this
    * returns false even for entries still in heldEntities.
    */
   public boolean isHeld(Actor target) {
      int slot = this.getLevelIndex();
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
    * Kind 1 always counts, kinds 30, 31 and 27 unless isSpecialType2 or isSpecialAttack, and kind
    * 4 while GameScreen.isTargetable.
    */
   boolean isThreat(Actor target) {
      return target.kind == 1 || target.kind == 30 && !target.isSpecialType2() && !target.isSpecialAttack() || target.kind == 31 && !target.isSpecialType2() && !target.isSpecialAttack() || target.kind == 27 && !target.isSpecialType2() && !target.isSpecialAttack() || target.kind == 4 && GameScreen.isTargetable(target);
   }

   /**
    * Keeps the old target in previousCarrier. Losing the target resets angle to straight ahead: 0,
    * or toFixed(180) when flipped.
    */
   void setTarget(Actor target) {
      this.previousCarrier = this.carrier;
      this.carrier = target;
      if(this.carrier == null) {
         this.angle = MathUtil.toFixed(0);
         if(this.isFlipped()) {
            this.angle = MathUtil.toFixed(180);
         }
      }

   }

   /**
    * Draws the rope of the hook and swing states (7, 43 to 46, 71) or of a forced cutscene, from
    * waypoint to dest, as a white line with a coloured line one pixel down and right.
    */
   void drawEffects(Graphics g) {
      if(this.state == 45 || this.state == 46 || this.state == 71 || this.state == 7 || this.state == 43 || this.state == 44 || GameScreen.activeCutscene != null && ScriptTask.forceActive) {
         // During the cutscene the rope start follows the animation's aim point, but only when all
         // four of its values are non-zero.
         if(GameScreen.activeCutscene != null && ScriptTask.forceActive) {
            this.updateBounds(2);
            if(this.aimPoint[1] != 0 && this.aimPoint[3] != 0 && this.aimPoint[0] != 0 && this.aimPoint[2] != 0) {
               this.waypointX = this.aimPoint[0];
               this.waypointY = this.aimPoint[1];
            }
         }

         int fromX = GameScreen.toTileX(this.waypointX);
         int fromY = GameScreen.toTileY(this.waypointY);
         int toX = GameScreen.toTileX(this.destX);
         int toY = GameScreen.toTileY(this.destY);
         g.setColor(16777215);
         MathUtil.drawLine(g, fromX + 0, fromY + 0, toX + 0, toY + 0);
         g.setColor(4915190);
         MathUtil.drawLine(g, fromX + 0 + 1, fromY + 0 + 1, toX + 0 + 1, toY + 0 + 1);
      }

   }

   /**
    * Returns the walk animation id. trySlideY may set a slide bit; keepBlocked false drops it
    * again, as the diagonal moves of handleMoveInput do.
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
      // Edges are read before the trial move so the clamps measure from the starting hitbox.
      this.computeTileIndex();
      int top = this.hitBox2[1];
      int bottom = this.hitBox2[3];
      int left = this.hitBox2[0];
      int right = this.hitBox2[2];
      // The trial move plus snapToGrid refreshes cellStates at the new place for the canMoveDir
      // tests.
      this.shiftPosition(restX, restY, moveX, moveY);
      this.snapToGrid(true);
      // A blocked axis is cut to the distance that reaches the obstacle and loses its carry-over.
      if(this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)) {
         moveX = this.clampMoveX(x, y, left, right, this.velX);
         restX = 0;
      }

      if(this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)) {
         this.canMoveDir(3);
         moveY = this.clampMoveY(x, y, top, bottom, this.velY);
         restY = 0;
      }

      // Tile of the starting position in 40-pixel tiles: x at 100 pixels is 25600 fixed, tile 2.
      int tileX = (x >> 8) / 40;
      int tileY = (y >> 8) / 40;
      boolean slid;
      // A slide bit turns the move into a slide when the tile on that side is open and the level
      // edge allows it; the slide speed is moveAlongPathSpeed or moveHorizontalSpeed, or speedVert
      // with a kind-1 or kind-33 partner.
      if((this.blockedDirs & 1) != 0 && !this.isBlocking(GameScreen.getTileValue(tileX, tileY - 1)) && !this.isEdgeBlocked(1)) {
         int speed = -this.moveAlongPathSpeed();
         moveY = this.partner != null && (this.partner.kind == 1 || this.partner.kind == 33)?-this.speedVert:speed;
         slid = true;
      } else {
         slid = false;
      }

      if((this.blockedDirs & 4) != 0 && !this.isBlocking(GameScreen.getTileValue(tileX, tileY + 1)) && !this.isEdgeBlocked(3)) {
         int speed = this.moveAlongPathSpeed();
         moveY = this.partner != null && (this.partner.kind == 1 || this.partner.kind == 33)?this.speedVert:speed;
         slid = true;
      }

      if((this.blockedDirs & 8) != 0 && !this.isBlocking(GameScreen.getTileValue(tileX - 1, tileY)) && !this.isEdgeBlocked(0)) {
         int speed = -this.moveHorizontalSpeed();
         moveX = this.partner != null && (this.partner.kind == 1 || this.partner.kind == 33)?-this.speedVert:speed;
         slid = true;
      }

      if((this.blockedDirs & 16) != 0) {
         ++tileX;
         if(!this.isBlocking(GameScreen.getTileValue(tileX, tileY)) && !this.isEdgeBlocked(2)) {
            int speed = this.moveHorizontalSpeed();
            moveX = this.partner != null && (this.partner.kind == 1 || this.partner.kind == 33)?this.speedVert:speed;
            slid = true;
         }
      }

      // Normally only the axis of this pass is written.
      if(horizontal) {
         this.velX = moveX;
         this.accel = restX;
      } else {
         this.velY = moveY;
         this.accelY = restY;
      }

      // With a vertical slide bit (1 or 4), a vertical pass, or a horizontal pass that slid while
      // velY is 0, writes both axes, so a push into a wall can become motion along it.
      if((this.blockedDirs & 5) != 0 && (!horizontal || slid && this.velY == 0)) {
         this.velX = moveX;
         this.accel = restX;
         this.velY = moveY;
         this.accelY = restY;
      }

      // The same for the horizontal slide bits (8 or 16) when a slide happened and velX is 0.
      if((this.blockedDirs & 24) != 0 && slid && this.velX == 0) {
         this.velX = moveX;
         this.accel = restX;
         this.velY = moveY;
         this.accelY = restY;
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Draws the reload gauge above the hitbox, except in states 6 to 8, 27 and 89 to 91. params[11]
    * is the reload countdown and levelParams[kind * 6 + 3] its full length.
    */
   void drawAttachments(int x, int y, Graphics g) {
      if(this.state != 89 && this.state != 90 && this.state != 91 && this.state != 27 && this.state != 6 && this.state != 8 && this.state != 7) {
         int reload = this.params[11];
         int reloadMax = Tables.levelParams[GameScreen.player.getLevelIndex() * 6 + 3];
         if(reload > 0) {
            this.updateBounds(4);
            // Both sprites are created on the first reloading tick, looping animations 147 and
            // 150.
            if(this.effectSprite == null) {
               this.effectSprite = new Sprite(GameScreen.actorPool[4], this.pixelX, this.pixelY);
               this.effectSprite.setAnimation(147, -1);
            }

            if(this.reloadSprite == null) {
               this.reloadSprite = new Sprite(GameScreen.actorPool[4], this.pixelX, this.pixelY);
               this.reloadSprite.setAnimation(150, -1);
            }

            if(this.effectSprite != null && this.effectSprite.getSprite() == GameScreen.actorPool[4]) {
               int top = GameScreen.toTileY(this.hitBox[1]);
               // The fill frame 146 is drawn through a clip that grows with progress: with a full
               // length of 40 and 10 ticks left the value is 30 * 84 / 40 = 63 of 84. The clip is
               // then set back to the whole 854x480 screen.
               int clipY = (reloadMax - reload) * 84 / reloadMax;
               MathUtil.setClip(g, this.pixelX - 42, clipY, clipY, 480);
               this.effectSprite.getSprite().drawFrame(g, 146, 0, this.pixelX, top, 0);
               MathUtil.setClip(g, 0, 0, 854, 480);
               this.effectSprite.setPosition(this.pixelX, top);
               this.effectSprite.draw();
            }

            if(this.reloadSprite != null && this.reloadSprite.getSprite() == GameScreen.actorPool[4]) {
               int top = GameScreen.toTileY(this.hitBox[1]);
               this.reloadSprite.setPosition(this.pixelX, top);
               this.reloadSprite.draw();
            }
         } else {
            // After the reload the fill plays closing animation 148 once; both sprites are dropped
            // when it finishes.
            if(this.reloadSprite != null && this.reloadSprite.getSprite() == GameScreen.actorPool[4]) {
               this.updateBounds(4);
               int top = GameScreen.toTileY(this.hitBox[1]);
               this.reloadSprite.setPosition(this.pixelX, top);
               this.reloadSprite.draw();
            }

            if(this.effectSprite != null && this.effectSprite.getSprite() == GameScreen.actorPool[4]) {
               this.updateBounds(4);
               if(this.effectSprite.getAnimation() != 148) {
                  this.effectSprite.setAnimation(148, 1);
               }

               int top = GameScreen.toTileY(this.hitBox[1]);
               this.effectSprite.setPosition(this.pixelX, top);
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
      this.playAnimation(anim, loops);
   }

   /**
    * Vertical twin of moveHorizontal, using trySlideX to look for a gap to the left or right.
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
    * hurtTimer provides post-hit invulnerability. Kind 7 kills outright even when the engine is
    * invincible. The hit reaction depends on the current vehicle or state, and most kinds only
    * react when canAttack allows it.
    */
   void receiveHit(Actor source, int damage, int kind) {
      if(this.hurtTimer <= 0 && this.isReady()) {
         GameScreen.startScroll(25);
         MathUtil.beginEffect(2);
         // Damage is skipped while GameScreen.isDebugDraw, but kind 7 still empties params[2], the
         // health.
         if(!GameScreen.isDebugDraw) {
            this.params[2] -= damage;
         }

         if(kind == 7) {
            this.params[2] = 0;
         }

         if(this.params[2] <= 0) {
            GameScreen.startScroll(25);
            this.params[2] = 0;
            this.setState(27);
            GameScreen.vibrateIfEnabled(300);
         } else if(!this.isLocked()) {
            // Falling, guarding and riding players get their own reaction states before the hit
            // kind is considered.
            if(this.isFallState()) {
               this.setState(49);
            } else if(this.isGuarding()) {
               this.setState(58);
            } else if(this.isInAttack()) {
               if(this.partner.state == 5) {
                  this.handleHitFrom(source);
               } else {
                  this.setState(67);
               }
            } else if(this.isDriving()) {
               this.setState(61);
            } else if(this.state != 7 && this.state != 8) {
               // No reaction in state 26 or with a partner other than a type-38 mount.
               if(this.state != 26 && (this.partner == null || this.isWithPartner())) {
                  // Kinds 0, 4, 5, 9 and 10 stagger in place (state 9), 3 and 13 knock back
                  // through handleHitFrom, and 14 opens layout 2 with hint 27 in state 11. Kind 1
                  // grants 16 ticks of invulnerability and, like 12, goes on to the knock-back
                  // below; other kinds return without reacting.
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
                        GameScreen.setLayout(2, GameScreen.toTileX(this.posX), GameScreen.toTileY(this.posY));
                        this.hintId = 27;
                        this.setState(11);
                     }
                     return;
                  default:
                     return;
                  }

                  if(this.canAttack()) {
                     boolean facingLeft = source.isFlipped();
                     // Kinds 4, 7 and 5 push the player away from their position; other sources
                     // push along their own facing. The push is 768, 3 pixels a tick.
                     if(source.kind == 4 || source.kind == 7 || source.kind == 5?this.posX < source.posX:facingLeft) {
                        this.setFacing(false);
                        this.velX = -768;
                        this.velY = 0;
                     } else {
                        this.setFacing(true);
                        this.velX = 768;
                        this.velY = 0;
                     }

                     // On a type-38 mount the knock-back is a stagger without speed.
                     if(this.isWithPartner()) {
                        this.setState(9);
                        this.velX = 0;
                     } else {
                        this.setState(19);
                        this.applyPlayerVelocity();
                     }
                  }
               }
            } else {
               this.setCounter(16);
            }
         }
      }

   }

   /**
    * When riding, movement is limited to the mount's box, in pixel coordinates in wagonSlots.
    * Otherwise the level edge limits and the tile neighbours apply. A cardinal direction needs the
    * side tile and both corner tiles passable; directions above 3 test a single neighbour tile.
    */
   @Override
   boolean canMoveDir(int dir) {
      boolean result;
      if(this.isWithPartner()) {
         switch(dir) {
         case 0:
            if(this.hitBox2[0] >> 8 <= wagonSlots[0]) {
               return false;
            }
            break;
         case 1:
            if(this.hitBox2[1] >> 8 <= wagonSlots[1]) {
               return false;
            }
            break;
         case 2:
            if(this.hitBox2[2] >> 8 >= wagonSlots[2]) {
               return false;
            }
            break;
         case 3:
            if(this.hitBox2[3] >> 8 >= wagonSlots[3]) {
               return false;
            }
            break;
         default:
            break;
         }

         result = true;
      } else {
         // cellStates around the hitbox: 0 left, 1 up, 2 right, 3 down, 4 up-left, 5 up-right, 6
         // down-left, 7 down-right, so each side checks its own cell and the two corners next to
         // it.
         result = this.isEdgeBlocked(dir)?false:(dir == 1?this.isWall(this.cellStates[1]) && this.isWall(this.cellStates[4]) && this.isWall(this.cellStates[5]):(dir == 3?this.isWall(this.cellStates[3]) && this.isWall(this.cellStates[6]) && this.isWall(this.cellStates[7]):(dir == 0?this.isWall(this.cellStates[0]) && this.isWall(this.cellStates[4]) && this.isWall(this.cellStates[6]):(dir == 2?this.isWall(this.cellStates[2]) && this.isWall(this.cellStates[5]) && this.isWall(this.cellStates[7]):this.isWall(this.cellStates[dir])))));
      }

      return result;
   }

   /**
    * Weapon kinds 1 and 4 go into slot 0, any other kind into slot 1, which counts as empty while
    * its kind (inventory[3]) is 0.
    */
   public void collectItem(Actor item, int kind) {
      if(kind != 1 && kind != 4) {
         if(this.inventory[3] == 0) {
            this.weaponSlot = 1;
            this.applyPowerup(kind);
            this.setSlotAmountA(item.params[11]);
            this.setSlotAmountB(item.params[12]);
         } else {
            if(this.weaponSlot == 0) {
               this.weaponSlot = 1;
            }

            int current = this.getLevelIndex();
            int amount = this.getAmmo();
            int reserve = this.getAmmoCapacity();
            // A different weapon with ammo left in slot 1 is dropped as a new unit carrying its
            // clip and reserve.
            if((amount != 0 || reserve != 0) && current != kind) {
               Actor drop = Actor.createUnit(this.posX, this.posY, this.toAwardType(this.getLevelIndex()));
               drop.params[11] = amount;
               drop.params[12] = reserve;
               drop.params[1] = 0;
            }

            // For the same weapon, the clip is kept and the pickup's clip and reserve are added to
            // the reserve, capped by the weapon's limit. For example, 5 + 12 + 40 under a cap of 30
            // gives 30.
            if(current == kind) {
               this.applyPowerup(kind);
               int total = reserve + item.params[12] + item.params[11];
               int capped = total > Tables.levelParams[kind * 6 + 5]?Tables.levelParams[kind * 6 + 5]:total;
               this.setSlotAmountA(amount);
               this.setSlotAmountB(capped);
            } else {
               this.applyPowerup(kind);
               this.setSlotAmountA(item.params[11]);
               this.setSlotAmountB(item.params[12]);
            }
         }
      } else {
         this.weaponSlot = 0;
         this.applyPowerup(kind);
         this.setSlotAmountA(item.params[11]);
         this.setSlotAmountB(item.params[12]);
      }

      GameScreen.setSoftKeys(-1, -2, false);
   }

   /**
    * Kind-1 targets that canAct2 never pass; others pass within 20.
    */
   boolean canPassHazard(Actor target, int distance) {
      return target.kind == 1 && target.canAct2()?false:distance <= 20;
   }

   /**
    * True when side dir of the mount box (0 left, 1 top, 2 right, 3 bottom) lies on the map edge,
    * as after refreshLinks.
    */
   public boolean atLimit(int dir) {
      boolean result;
      switch(dir) {
      case 0:
         result = wagonSlots[0] == 0;
         break;
      case 1:
         result = wagonSlots[1] == 0;
         break;
      case 2:
         result = wagonSlots[2] == GameScreen.mapSize[2];
         break;
      case 3:
         result = wagonSlots[3] == GameScreen.mapSize[3];
         break;
      default:
         result = false;
         break;
      }

      return result;
   }

   /**
    * Starts invulnerability only when none is running; a running one is not extended, and ticks of
    * 0 or less are ignored.
    */
   void setCounter(int ticks) {
      if(this.hurtTimer <= 0 && ticks > 0) {
         this.hurtTimer = ticks;
      }

   }

   /**
    * Profile 1 restores the field defaults; 2 to 4 are slower, and profile 4's negative moveSpeed
    * makes steering back move backwards. Other values keep the current speeds.
    */
   void setChaseTarget(int profile) {
      switch(profile) {
      case 1:
         this.runSpeed = 5376;
         this.speedVert = 3584;
         this.moveSpeed = 3840;
         this.speedJump = 7168;
         break;
      case 2:
         this.runSpeed = 1024;
         this.speedVert = 3584;
         this.moveSpeed = 0;
         this.speedJump = 2048;
         break;
      case 3:
         this.runSpeed = 1536;
         this.speedVert = 3584;
         this.moveSpeed = 512;
         this.speedJump = 2560;
         break;
      case 4:
         this.runSpeed = 0;
         this.speedVert = 3584;
         this.moveSpeed = -1024;
         this.speedJump = 1024;
         break;
      default:
         break;
      }

   }

   /**
    * Remembers fallback in defaultState and returns hintId instead when one is set.
    */
   public int getFrameForLevel(int fallback) {
      this.defaultState = fallback;
      return this.hintId == -1?fallback:this.hintId;
   }

   public void playIdleAnim(int loops) {
      this.playAnim(this.getIdleAnim(), loops);
   }

   boolean isDuckFrame(int anim) {
      int[] frames;
      if(this.partner != null) {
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
      if(this.isGuarding()) {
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
    * Distance in pixels with the vertical offset halved, so a target 300 across and 200 down
    * measures as hypot(300, 100), about 316. Returns -1 beyond range, and stores the heading to
    * the target in ownerTag as a side effect.
    */
   int distanceTo(Actor target, int range) {
      int distance = GameScreen.approxHypot(this.posX - target.posX >> 8, this.posY - target.posY >> 8 >> 1);
      this.ownerTag = this.distanceTo(target) & 1073741823;
      return distance > range?-1:distance;
   }

   /**
    * Actor.render brackets the player's own sprite draw with beginOverlay and endOverlay; both leave the drawing
    * state as it is.
    */
   void beginOverlay() {
   }

   void endOverlay() {
   }

   public void playSideAnim(int loops) {
      this.playAnim(this.getSideAnim(), loops);
   }

   public void playAltAnim(int loops) {
      this.playAnim(this.getSwingAnim(), loops);
   }

   /**
    * Sets the palette of the cell under the player: 0 for weapon kind 1, -1 for kinds 0 and 2 to
    * 6, unchanged for other values.
    */
   public void setSlotFlag(int kind) {
      switch(kind) {
      case 0:
         this.getCellUnderneath().setPalette(-1);
         break;
      case 1:
         this.getCellUnderneath().setPalette(0);
         break;
      case 2:
         this.getCellUnderneath().setPalette(-1);
         break;
      case 3:
         this.getCellUnderneath().setPalette(-1);
         break;
      case 4:
      case 5:
      case 6:
         this.getCellUnderneath().setPalette(-1);
         break;
      default:
         break;
      }

   }

   /**
    * This loads the weapon's default clip and reserve into the active slot, so callers that want
    * other amounts must set them afterwards, as collectItem does.
    */
   public void applyPowerup(int kind) {
      this.setSlotFlag(kind);
      this.setSlotKind(kind);
      if(kind != 0) {
         this.setSlotAmountA(Tables.levelParams[kind * 6 + 0]);
         this.setSlotAmountB(Tables.levelParams[kind * 6 + 1]);
      }

   }

   /**
    * inventory stores three ints per slot (kind, clip, reserve), and there are two slots.
    */
   public void setSlotKind(int kind) {
      this.inventory[this.weaponSlot * 3 + 0] = kind;
   }

   public void setSlotAmountA(int amount) {
      this.inventory[this.weaponSlot * 3 + 1] = amount;
   }

   public void setSlotAmountB(int amount) {
      this.inventory[this.weaponSlot * 3 + 2] = amount;
   }

   public int getSlotIcon(int slot) {
      return this.inventory[slot * 3 + 0];
   }

   /**
    * Switching slots starts a 5-tick cooldown in params[15], which tickCooldown2 counts down and
    * canSwitch and checkSwitch wait for.
    */
   public void setActiveSlot(int slot) {
      if(slot != this.weaponSlot) {
         this.weaponSlot = slot;
         this.params[15] = 5;
      }

   }

   /**
    * True with ammo in the clip, no reload running (isDeadState tests params[11] above 0) and a
    * weapon kind other than 0.
    */
   boolean canSpend(int kind) {
      return !this.isDeadState() && this.getAmmo() > 0 && kind != 0;
   }

   /**
    * Starts an attack with the active weapon and keeps nextKind as the state to return to. Weapon
    * 6 enters state 5 even when it cannot fire; weapon 5 enters state 4 and the others state 3
    * only when canSpend allows. Touching special targets swap in states 28 to 30 at no cost;
    * otherwise, without ammo, it returns before animating, and each shot costs levelParams[kind *
    * 6 + 4] unless map flag A or B is set.
    */
   void beginGrab(int nextKind) {
      if(this.gotFlag) {
         this.canTrigger = true;
         int slot = this.getLevelIndex();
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

         this.moveLimit = 12800;
         // 3 and 4 are the firing states themselves, so refiring from them keeps the state saved
         // before the first shot.
         if(nextKind != 3 && nextKind != 4) {
            this.prevState = nextKind;
         }

         boolean spend;
         if(this.carrier == null) {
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

            if((this.flags & 1) != 0) {
               this.angle = MathUtil.toFixed(180);
               spend = true;
            } else {
               spend = true;
            }
         } else if(this.carrier.isHorizontal() && this.isThreat(this.carrier) && (this.prevState == 1 || this.prevState == 2)) {
            this.setState(28);
            spend = false;
         } else if(this.carrier.isSpecialAttack() && this.carrier.touchesPlayerRect()) {
            this.setState(30);
            spend = false;
         } else if(this.carrier.isSpecialType2() && this.carrier.overlapsPlayer()) {
            this.setState(29);
            spend = false;
         } else {
            if(!canFire) {
               return;
            }

            // Aims the attack pose at the target through the nine-entry tables.
            int dirIndex = (MathUtil.normalizeAngle(this.angle) + 23) / 45;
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
            Actor.freezeTimer = 2;
            spend = true;
         }

         this.lastHeading = this.angle;
         if(spend && !GameScreen.isMapFlagA() && !GameScreen.isMapFlagB()) {
            this.setSlotAmountA(this.getAmmo() - Tables.levelParams[slot * 6 + 4]);
         }

      }
   }

   public void unlockMap(int mode) {
      switch(mode) {
      case 1:
         this.dashSprite = new Sprite(GameScreen.actorPool[1], 0, 0);
         break;
      default:
         break;
      }

      this.moveMode = mode;
   }

   /**
    * Starts the hook throw (state 6) when moveMode is 1: animation 63 with a live grabTarget,
    * which becomes linkedActor, 60 when a hitTarget exists, otherwise 63 with no link. The
    * argument is not read.
    */
   void setAction(int unused) {
      if(this.gotFlag) {
         switch(this.moveMode) {
         case 1:
            GameScreen.startScroll(14);
            this.state = 6;
            this.linkedActor = null;
            if(this.grabTarget != null && this.grabTarget.params[1] > 0) {
               this.playAnim(63, 1);
               this.linkedActor = this.grabTarget;
               break;
            }

            if(this.hitTarget != null) {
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

   public boolean isBlinkState(int anim) {
      return anim == 54 || anim == 53 || anim == 55;
   }

   /**
    * Spiral step: the angle advances by orbitStep while radius and orbitZ each lose orbitShrink,
    * and the position is set on the circle around targetPixelX/Y. The path ends, switching to
    * endState, once orbitZ rounds to 0 pixels.
    */
   public void moveAlongPath(int endState) {
      this.orbitAngle += this.orbitStep;
      this.orbitRadius -= this.orbitShrink;
      this.orbitZ -= this.orbitShrink;
      this.posX = this.targetPixelX + (this.orbitRadius * MathUtil.cos(MathUtil.toPixels(this.orbitAngle)) >> 8);
      this.posY = this.targetPixelY + (this.orbitRadius * MathUtil.sin(MathUtil.toPixels(this.orbitAngle)) >> 8);
      this.waypointX = this.posX;
      this.waypointY = this.posY;
      if(MathUtil.toPixels(this.orbitZ) == 0) {
         this.setState(endState);
      }

   }

   /**
    * For a kind-33 partner animations 78 to 85 count, and the case falls through so frames 19 to
    * 23 count too; a kind-1 partner checks only the frames.
    */
   public boolean isReachable(int anim) {
      boolean result;
      if(this.partner == null) {
         result = false;
      } else {
         switch(this.partner.kind) {
         case 33:
            if(anim >= 78 && anim <= 85) {
               return true;
            }
         case 1:
            if(this.getCurrentFrame() >= 19 && this.getCurrentFrame() <= 23) {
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
    * Direction indices 3 to 5 face left (setFacing(true)); the others face right.
    */
   public void faceDirection(int dirIndex) {
      if(dirIndex >= 3 && dirIndex <= 5) {
         this.setFacing(true);
      } else {
         this.setFacing(false);
      }

   }

   /**
    * True when the mount box side ahead in x (right for positive delta, left otherwise) is not on
    * the map edge; clampMoveX then clamps to the box.
    */
   boolean isVerticalBlocked(int delta) {
      return delta > 0?!this.atLimit(2):!this.atLimit(0);
   }

   /**
    * The same along y, checking the bottom or top side.
    */
   boolean isHorizontalBlocked(int delta) {
      return delta > 0?!this.atLimit(3):!this.atLimit(1);
   }

   /**
    * Bounds are fixed point, so >> 8 compares pixels against heroBounds. The limits default to 0
    * and the mapSize extents, set in clearBanner.
    */
   boolean isEdgeBlocked(int dir) {
      switch(dir) {
      case 0:
         if(this.hitBox2[0] >> 8 <= heroBounds[0]) {
            return true;
         }
         break;
      case 1:
         if(this.hitBox2[1] >> 8 <= heroBounds[1]) {
            return true;
         }
         break;
      case 2:
         if(this.hitBox2[2] >> 8 >= heroBounds[2]) {
            return true;
         }
         break;
      case 3:
         if(this.hitBox2[3] >> 8 >= heroBounds[3]) {
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Returns the x move that stops at the obstacle. On a type-38 mount whose side is not at the
    * map edge, the hitbox stops at the box side, less the mount's params[10]. Otherwise the edge
    * stops at the 20-pixel (5120) grid: moving right with right edge 12000, (12000 + 256) % 5120
    * is 2016, so the move is 5120 - 1760 - 256 = 3104 and the edge ends at 15104, one pixel short
    * of the 60-pixel line. Moving left from 12000 gives -1760; aligned edges give 0.
    */
   int clampMoveX(int x, int y, int left, int right, int delta) {
      return this.isWithPartner() && this.isVerticalBlocked(delta)?(delta > 0?(wagonSlots[2] << 8) - right - this.partner.params[10]:(wagonSlots[0] << 8) - left - this.partner.params[10]):(delta > 0 && (right + 256) % 5120 != 0?5120 - right % 5120 - 256:(delta < 0 && left % 5120 != 0?-(left % 5120):0));
   }

   @Override
   public void setVisible(boolean paused) {
      this.updateSpriteFlip();
      if(!this.canAct) {
         GameScreen.clearFlags(16350);
      }

      // hurtTimer can drop below zero here and is clamped back to 0 just after.
      --this.hurtTimer;
      if(this.targetTimer > 0) {
         --this.targetTimer;
      }

      if(this.hurtTimer <= 0) {
         this.hurtTimer = 0;
      }

      this.updateFade();
      if(this.overlayEffect != null) {
         this.overlayEffect.update();
         if(!this.overlayEffect.isReady()) {
            this.overlayEffect = null;
         }
      }

      if(this.state != 22 && this.state != 23) {
         this.haloSprite = null;
      }

      // A paused tick that is not a jump only advances the sprites; no handler, movement or search
      // runs.
      if(paused && !this.isJumping()) {
         this.advanceAnimations();
      } else {
         // The per-tick services run before the state handler, so it sees this tick's reload,
         // hits, targets and pickup candidate.
         this.updateRefill();
         this.tickCooldown2();
         this.checkPickups();
         this.findTargets();
         this.findPickup();
         this.findNearestPeer();
         this.resetMovement();
         // States 2 and 11 keep their slide bits from tick to tick; every other state starts each
         // tick without them.
         if(this.state != 2 && this.state != 11) {
            this.blockedDirs = 0;
         }

         // A kind-23 partner carries the player by its own velocity.
         if(this.partner != null && this.partner.kind == 23) {
            this.posX += this.partner.velX;
            this.posY += this.partner.velY;
         }

         this.clearEffectIfDone();
         this.updateDirection();
         // With map flag D and an interactTarget, edge hit 92 is handled each tick and key 1
         // starts state 43.
         if(GameScreen.isMapFlagD()) {
            if(GameScreen.player != null && GameScreen.player.interactTarget != null && this.state != 44 && this.state != 43 && this.state != 34) {
               this.handleEdgeHit(92);
               if(GameScreen.isKeyPressed(1)) {
                  this.setState(43);
               }
            }

            if(this.state == 44) {
               this.handleEdgeHit(92);
            }
         }

         // One handler per state; 22 and 24, 23 and 25, 29 and 30, and 41 and 42 share handlers.
         switch(this.state) {
         case 0:
            this.initState();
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
         this.applyVelocity();
         this.updateMove();
         this.advanceAnimations();
      }

   }

   /**
    * Resets the level limits, sets params[6] to 100, records the current position in params[7] and
    * params[8], clears params[9] and reopens input.
    */
   public void clearAim() {
      this.clearBanner();
      this.params[6] = 100;
      this.params[7] = this.posX;
      this.params[8] = this.posY;
      this.params[9] = 0;
      this.gotFlag = true;
   }

   public void clearBanner() {
      heroBounds[0] = 0;
      heroBounds[1] = 0;
      heroBounds[2] = GameScreen.mapSize[2];
      heroBounds[3] = GameScreen.mapSize[3];
   }

   /**
    * Widens the mount box to the map so that no side limits movement.
    */
   public void refreshLinks() {
      wagonSlots[0] = 0;
      wagonSlots[1] = 0;
      wagonSlots[2] = GameScreen.mapSize[2];
      wagonSlots[3] = GameScreen.mapSize[3];
   }

   /**
    * True when fadeState has at least 7 entries and entry 1 is not 1; the second null test is
    * always false there, so only the length counts.
    */
   boolean hasSpriteFrame() {
      return this.fadeState != null && (this.fadeState == null || this.fadeState.length >= 7)?this.fadeState[1] != 1:false;
   }

   /**
    * Flag 1 << 29 freezes the sprites. The step is MathUtil.frameTime, divided by
    * GameScreen.scaleDivisor while isScaled.
    */
   public void advanceAnimations() {
      if(!this.hasFlag(536870912)) {
         int delta = MathUtil.frameTime;
         if(GameScreen.isScaled) {
            delta /= GameScreen.scaleDivisor;
         }

         if(this.sprite2 != null) {
            this.sprite2.update(delta);
         }

         if(this.effectSprite != null) {
            this.effectSprite.update(delta);
         }

         if(this.reloadSprite != null) {
            this.reloadSprite.update(delta);
         }

         if(this.haloSprite != null) {
            this.haloSprite.update(delta);
         }
      }

   }

   /**
    * The halo's ending animation 6, started by setState 23 or 25, is dropped once it finishes.
    */
   public void clearEffectIfDone() {
      if(this.haloSprite != null && this.haloSprite.getSprite() == GameScreen.actorPool[7] && this.haloSprite.getAnimation() == 6 && this.haloSprite.isFinished()) {
         this.haloSprite = null;
      }

   }

   /**
    * Entry state 0: reset, load the weapons and move mode, then go idle with input enabled.
    */
   public void initState() {
      this.clearAim();
      this.setEmptyMode();
      this.setState(1);
      this.canAct = true;
      this.gotFlag = true;
   }

   /**
    * Weapon kind 0 stands with animation 1. With no target and no recent target, or during a
    * reload, the plain pose depends on state and weapon: 186 hidden, 94 busy, 29 for kinds 1 and
    * 4, 144 for 5, 135 for 3, 30 otherwise. Else the aim pose comes from the direction tables, and
    * a driving player also turns toward it.
    */
   public int getIdleAnim() {
      int slot = this.getLevelIndex();
      int anim;
      if(slot == 0) {
         anim = 1;
      } else if(this.carrier == null && this.targetTimer <= 0 || this.isDeadState()) {
         anim = this.isHidden()?186:(this.isBusy()?94:(slot != 1 && slot != 4?(slot == 5?144:(slot == 3?135:30)):29));
      } else {
         int dirIndex = (MathUtil.normalizeAngle(this.angle) + 23) / 45;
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
    * Every pose getIdleAnim can return except 186 and 94.
    */
   public boolean isGroundPose() {
      int anim = this.getCurrentFrame();
      return anim == 1 || anim == 24 || anim == 25 || anim == 26 || anim == 27 || anim == 28 || anim == 47 || anim == 48 || anim == 49 || anim == 50 || anim == 51 || anim == 30 || anim == 128 || anim == 129 || anim == 130 || anim == 131 || anim == 132 || anim == 146 || anim == 147 || anim == 148 || anim == 149 || anim == 150 || anim == 29 || anim == 135 || anim == 144;
   }

   /**
    * While a ground pose shows, it is swapped for the current idle pose, so the aim pose tracks
    * angle every tick. States 89 to 91 drop the target instead.
    */
   public void updateDirection() {
      if(this.state != 89 && this.state != 90 && this.state != 91) {
         if(this.isGroundPose() && this.getIdleAnim() != this.getCurrentFrame()) {
            this.playIdleAnim(-1);
         }
      } else {
         this.carrier = null;
      }

   }

   /**
    * Idle (state 1). Up on ladder cells 9 to 11 of type 12 climbs (state 20), down on cells 14 to
    * 16 of type 13 descends (21), and down near a full type-38 mount or on the isPattern floor
    * starts state 55. Direction keys on walkable ground switch to walking by direct assignment, so
    * getMoveAnim plays instead of setState's animation 2. Attack, weapon switch, hook and dash are
    * checked afterwards.
    */
   public void handleIdle() {
      if(GameScreen.isKeyPressed(1028)) {
         this.snapToGrid(true);
         if(this.cellStates[9] == 12 && this.cellStates[10] == 12 && this.cellStates[11] == 12) {
            this.setState(20);
            return;
         }
      } else if(GameScreen.isKeyPressed(2304)) {
         this.snapToGrid(true);
         if(this.cellStates[14] == 13 && this.cellStates[15] == 13 && this.cellStates[16] == 13) {
            this.setState(21);
            return;
         }

         if(this.isWithPartner() && this.isNearMount() && this.partner.isFull() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.moveLimit = 12800;
      this.updateLinked2();
      if(GameScreen.hasFlag(16350)) {
         this.computeTileIndex();
         int moveAnim = this.getMoveAnim();
         if((this.flags & 1) != 0) {
            ;
         }

         if(Actor.isWalkableType(this.cellStates[8]) || this.partner != null && this.partner.kind == 104 && this.partner.params[2] == 2 || this.isWithPartner()) {
            if(GameScreen.hasFlag(4112)) {
               GameScreen.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(8256)) {
               GameScreen.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScreen.hasFlag(130)) {
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(520)) {
               this.setFacing(false);
            }

            this.playAnimation(moveAnim, -1);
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
      if(this.isActionPressed()) {
         this.setAction(1);
      }

      // 15700 is the sum of the four straight direction masks; a GameScreen.isRepeatPress of one
      // starts a dash: state 22 left or right with animation 5, state 24 up or down with animation
      // 171.
      if(GameScreen.isRepeatPress(15700) && !this.scriptControlled && !this.isWithPartner()) {
         if(GameScreen.isRepeatPress(4112)) {
            this.playAnimation(5, -1);
            this.dashMode = 2;
            this.setFacing(true);
            this.setState(22);
         } else if(GameScreen.isRepeatPress(8256)) {
            this.playAnimation(5, -1);
            this.dashMode = 4;
            this.setFacing(false);
            this.setState(22);
         } else if(GameScreen.isRepeatPress(1028)) {
            this.playAnimation(171, -1);
            this.dashMode = 1;
            this.setState(24);
         } else if(GameScreen.isRepeatPress(2304)) {
            this.playAnimation(171, -1);
            this.dashMode = 3;
            this.setState(24);
         }
      }

   }

   /**
    * Chooses by priority: hidden 187, states 15 to 18 190, states 37 and 38 193, isInAttack 140,
    * busy 95, state 12 71, then by weapon: 3 for kinds 1 and 4, 145 for 5, 134 for 3, 2 for 0, 4
    * otherwise.
    */
   int getMoveAnim() {
      int anim;
      if(this.isHidden()) {
         anim = 187;
      } else if(this.isAirborne2()) {
         anim = 190;
      } else if(this.isAirborne()) {
         anim = 193;
         this.fallAnim = 193;
      } else if(this.isInAttack()) {
         anim = 140;
      } else if(this.isBusy()) {
         anim = 95;
      } else if(this.state == 12) {
         anim = 71;
      } else {
         int slot = this.getLevelIndex();
         anim = slot != 1 && slot != 4?(slot == 5?145:(slot == 3?134:(slot == 0?2:4))):3;
      }

      return anim;
   }

   /**
    * All getMoveAnim results plus 194.
    */
   public boolean isMoveAnim() {
      int anim = this.getCurrentFrame();
      return anim == 187 || anim == 190 || anim == 193 || anim == 194 || anim == 140 || anim == 95 || anim == 145 || anim == 134 || anim == 71 || anim == 4 || anim == 3 || anim == 2;
   }

   /**
    * The charge pose: by direction while a target exists, else 163 when guarding and 153
    * otherwise.
    */
   int getSideAnim() {
      int anim;
      if(this.carrier != null) {
         int dirIndex = (MathUtil.normalizeAngle(this.angle) + 23) / 45;
         anim = this.isGuarding()?duckFramesAlt[dirIndex]:duckFrames[dirIndex];
      } else {
         anim = this.isGuarding()?163:153;
      }

      return anim;
   }

   /**
    * Vertical twin of clampMoveX, using the box top and bottom with the mount's params[11] and the
    * same 20-pixel grid.
    */
   int clampMoveY(int x, int y, int top, int bottom, int delta) {
      return this.isWithPartner() && this.isHorizontalBlocked(delta)?(delta > 0?(wagonSlots[3] << 8) - bottom - this.partner.params[11]:(wagonSlots[1] << 8) - top - this.partner.params[11]):(delta > 0 && (bottom + 256) % 5120 != 0?5120 - bottom % 5120 - 256:(delta < 0 && top % 5120 != 0?-(top % 5120):0));
   }

   /**
    * Applies contact damage from GameScreen.effectSprites2 while the player can be hit; the scan
    * stops at the first empty entry. Kind-2 effects with the listed subkinds hurt by
    * Actor.getPrice of the subkind and are then set to state 2, subkind 21 testing its point and
    * the others their overlap, with 24 hitting as kind 14. Kinds 108, 20, 39 and 8 have their own
    * contact tests.
    */
   void checkPickups() {
      if(this.hurtTimer <= 0 && this.isReady()) {
         for(int i = 0; i < GameScreen.effectCount; ++i) {
            Actor item = GameScreen.effectSprites2[i];
            if(item == null) {
               return;
            }

            if(item.kind == 2) {
               int kind = item.params[0];
               // An effect only hits when its moveLimit is not above the player's, and only while
               // not frozen unless stunned.
               if((kind == 7 || kind == 21 || kind == 30 || kind == 22 || kind == 23 || kind == 24 || kind == 14 || kind == 15 || kind == 11 || kind == 16 || kind == 17) && item.moveLimit <= this.moveLimit && (!item.isFrozen() || item.isStunned())) {
                  if(kind == 21) {
                     if(GameScreen.isInBounds(item.posX, item.posY, this.bounds)) {
                        this.receiveHit(item, Actor.getPrice(kind), 0);
                        item.state = 2;
                     }
                  } else {
                     int hitKind = kind == 24?14:0;
                     if(GameScreen.overlapsObject(item, this.bounds)) {
                        this.receiveHit(item, Actor.getPrice(kind), hitKind);
                        item.state = 2;
                     }
                  }
               }
            } else if(item.kind == 108) {
               if(item.params[5] == 33 && GameScreen.rectsOverlap(item.bounds, this.hitBox2)) {
                  this.receiveHit(item, Actor.getPrice(33), 12);
               }
            } else if(item.kind == 20) {
               if(item.hasSameRoute(this)) {
                  if(item.params[5] == 4) {
                     item.params[5] = 0;
                  }

                  this.receiveHit(item, 27, 0);
                  this.setCounter(16 * 2);
               }
            } else if(item.kind == 39) {
               if(item.state == 3 && item.inRangeOf(item.aimPoint, this)) {
                  this.receiveHit(item, 27, 31);
               }
            } else if(item.kind == 8 && item.hasSameRoute(this)) {
               this.interact(this, 27, 1, 0, 0, 31);
               this.setCounter(16);
            }
         }
      }

   }

   /**
    * States in which hits are ignored altogether.
    */
   public boolean isReady() {
      return this.state != 9 && this.state != 19 && this.state != 10 && this.state != 18 && this.state != 24 && this.state != 27 && this.state != 20 && this.state != 21 && this.state != 58 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 13 && this.state != 45 && this.state != 34 && this.state != 55 && this.state != 56 && this.state != 79 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44;
   }

   /**
    * States in which a hit causes no stagger or knock-back.
    */
   public boolean canAttack() {
      return this.state != 11 && this.state != 12 && this.state != 22 && this.state != 50 && this.state != 51 && this.state != 53 && this.state != 54 && this.state != 55 && this.state != 56;
   }

   /**
    * State 9: slides on until the stagger animation ends, then idles.
    */
   public void endThrowNormal() {
      if(this.sprite2.isFinished()) {
         this.resetMovement();
         this.computeTileIndex();
         this.setState(1);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * State 10: as state 9, but ends in state 18.
    */
   public void endThrowAlt() {
      if(this.sprite2.isFinished()) {
         this.resetMovement();
         this.computeTileIndex();
         this.setState(18);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * State 18: when finished, idles with 32 ticks of invulnerability.
    */
   public void finishSpin() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
         this.setCounter(16 * 2);
      }

      this.updateLinked2();
   }

   /**
    * State 19: slides for 8 ticks (setState 19 resets idleTicks), then stops and idles.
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
    * State 11: a direction moves to state 12; otherwise the player waits until
    * GameScreen.updateState answers 1, then clears the hint and actors and goes to 13.
    */
   public void handleSpecialStart() {
      if(GameScreen.hasFlag(16350)) {
         this.setState(12);
      } else if(GameScreen.updateState() == 1) {
         this.hintId = -1;
         GameScreen.clearActors2();
         this.setState(13);
      }

   }

   /**
    * State 12: moves slowly (5 pixels across, 2.5 vertically) and returns to 11 when released,
    * updating the state query each tick.
    */
   public void handleSpecialStart2() {
      GameScreen.updateState();
      this.handleMoveInput(1280, 640, 11);
   }

   public void handleFallEnd() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

   }

   public boolean isAirborne2() {
      return this.state == 15 || this.state == 16 || this.state == 17 || this.state == 18;
   }

   public void handleSpecialGrab() {
      if(this.sprite2.isFinished()) {
         this.setState(15);
      }

   }

   public void handleLanded() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

   }

   public void handleCatch() {
      if(GameScreen.hasFlag(16350)) {
         this.setState(16);
      }

   }

   /**
    * State 16 keeps the anchor on the player while moving; 15 is the fallback state, and entering
    * 15 puts the player back on the anchor.
    */
   public void handleJumpCharge() {
      this.anchor.setPosition(this.posX, this.posY, true);
      this.handleMoveInput(2560, 1280, 15);
   }

   /**
    * State 20, climbing up: animation 13 ends by lifting the player 120 pixels and starting 14. On
    * the first frame of 14 the speed is set to cover the scanned number of 40-pixel tiles over the
    * animation: a scan of 3 over 12 frames gives 30720 / 12 = 2560, 10 pixels a tick. Animation 15
    * ends the climb.
    */
   public void handleJumpCharge2() {
      if(this.getCurrentFrame() == 14 && this.sprite2.getFrame() == 0) {
         this.velY = GameScreen.scanDistance((this.posX >> 8) / 40, (this.posY >> 8) / 40, -1) * 10240 / this.getSequenceLength();
      }

      if(this.sprite2.isFinished()) {
         if(this.getCurrentFrame() == 13) {
            GameScreen.clearFlags(1);
            this.playAnim(14, 1);
            this.posY -= 30720;
         } else if(this.getCurrentFrame() == 14) {
            this.playAnim(15, 1);
            this.velY = 0;
         } else if(this.getCurrentFrame() == 15) {
            this.computeTileIndex();
            this.setState(1);
            this.snapToGrid(true);
            this.velY = 0;
         }
      }

   }

   /**
    * State 21, climbing down: like state 20, but the speed spreads over one frame more and the end
    * goes to state 33 through animation 18.
    */
   public void handleJumpAir() {
      if(this.getCurrentFrame() == 16) {
         if(this.sprite2.isFinished()) {
            this.playAnim(17, 1);
            GameScreen.clearFlags(1);
            this.velY = GameScreen.scanDistance((this.posX >> 8) / 40, (this.posY >> 8) / 40, 1) * 10240 / (this.getSequenceLength() + 1);
         }
      } else if(this.sprite2.isFinished()) {
         this.computeTileIndex();
         this.playAnim(18, 1);
         this.state = 33;
         this.snapToGrid(true);
         this.velY = 0;
      }

   }

   /**
    * Dash states 22 and 24. A timed dash (recoilCount) keeps its speed, then ends in 23. Otherwise
    * the dash slows by 1024 a tick, x first and y only once x is 0: a left dash of -10240 stops
    * after 10 ticks. It ends when the speed along dashMode's axis is 0, going to 23 from 22 and to
    * 25 from 24.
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
    * States 23 and 25: slide on until the landing animation ends.
    */
   public void handleLandFinish() {
      if(this.sprite2.isFinished()) {
         this.resetMovement();
         this.setState(1);
      } else {
         this.applyPlayerVelocity();
      }

      this.updateLinked2();
   }

   /**
    * Moves ammo from the reserve into the clip up to capacity (levelParams[kind * 6]). Capacity
    * 12, clip 5 and reserve 20 leave reserve 13 and clip 12; with reserve 4 the clip gets 9 and
    * the reserve 0. A reserve of 50000 fills the clip without being drawn down.
    */
   void refillSlot() {
      if(this.getAmmoCapacity() > 0) {
         int reserve = this.getAmmoCapacity();
         int capacity = Tables.levelParams[this.getLevelIndex() * 6 + 0];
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
    * True when a reload could start: clip below capacity, reserve left, not in states 0, 26 or 27,
    * and no reload counting.
    */
   public boolean hasPower() {
      int capacity = Tables.levelParams[this.getLevelIndex() * 6 + 0];
      return this.getAmmo() < capacity && this.getAmmoCapacity() > 0 && this.state != 0 && this.state != 26 && this.state != 27 && this.params[11] < 0;
   }

   /**
    * params[11] is the reload timer: negative when idle, set to levelParams[kind * 6 + 3] when a
    * reload starts and counted down each tick; at 0 the clip is refilled and the pending state
    * resumed, and the next tick takes it to -1. A reload starts, outside map flags A and B, when
    * the clip is empty, or not full with key 262144 pressed, there is reserve, the player is not
    * sliding and not in states 0, 3, 26 or 27.
    */
   void updateRefill() {
      if(!GameScreen.isMapFlagA() && !GameScreen.isMapFlagB()) {
         int capacity = Tables.levelParams[this.getLevelIndex() * 6 + 0];
         int amount = this.getAmmo();
         if((amount <= 0 || amount < capacity && GameScreen.isKeyPressed(262144)) && this.getAmmoCapacity() > 0 && this.state != 0 && this.state != 26 && this.state != 3 && this.state != 27 && this.params[11] < 0 && !this.isSliding()) {
            int slot = this.getLevelIndex();
            if(slot != 1 && slot != 2) {
               GameScreen.startScroll(24);
            } else {
               GameScreen.startScroll(40);
            }

            this.resetMovement();
            // Walking or idle players are put back into idle for the reload.
            if(this.isIdleOrMove()) {
               this.playIdleAnim(-1);
               this.prevState = 1;
               this.resetMovement();
               this.setState(1);
            }

            this.params[11] = Tables.levelParams[slot * 6 + 3];
         }

         if(this.params[11] >= 0) {
            --this.params[11];
            if(this.params[11] == 0) {
               this.refillSlot();
               if(this.isIdleOrMove()) {
                  this.applyPendingAction();
               }
            }
         }
      }

   }

   /**
    * True while a reload is counting (params[11] above 0).
    */
   public boolean isDeadState() {
      return this.params[11] > 0;
   }

   /**
    * State 26: counts params[11] down and, once it passes below 0, loads a full clip from the
    * reserve, ignoring the old clip, then resumes the pending state.
    */
   public void handleDelayedThrow() {
      --this.params[11];
      if(this.params[11] < 0) {
         int reserve = this.getAmmoCapacity();
         this.getLevelIndex();
         int capacity = Tables.levelParams[this.getLevelIndex() * 6 + 0];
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
    * State 27, death: a kind-33 partner is released, half the time keeping the player's speed and
    * otherwise playing its animation 3; the normal game restarts when the death animation ends.
    */
   public void handleCatch2() {
      if(this.partner != null && this.partner.kind == 33 && !this.partner.isDepleted()) {
         this.partner.anchor2 = null;
         if(GameScreen.randomInt(0, 100) < 50) {
            this.partner.velX = this.velX;
         } else {
            this.partner.playAnimation(3, 1);
         }

         this.partner.state = 2;
         this.partner = null;
      }

      if(this.sprite2.isFinished()) {
         GameScreen.startNormalGame();
      }

      this.resetMovement();
   }

   /**
    * Release pose: by direction with a target, else 168 when guarding and 158 otherwise.
    */
   int getSwingAnim() {
      int anim;
      if(this.carrier != null) {
         int dirIndex = (MathUtil.normalizeAngle(this.angle) + 23) / 45;
         anim = this.isGuarding()?jumpFramesAlt[dirIndex]:jumpFrames[dirIndex];
      } else {
         anim = this.isGuarding()?168:158;
      }

      return anim;
   }

   /**
    * State 2, walking. Like handleIdle, but climbing needs six ticks in a row on the ladder cells
    * (comboCount). Speed is 20 pixels a tick across and 10 vertically, falling back to idle, and
    * attack only fires when no direction is held.
    */
   public void handleNormal() {
      if(GameScreen.smoothFactor < 3) {
         ++GameScreen.smoothFactor;
      }

      this.snapToGrid(true);
      if(GameScreen.hasFlag(1028)) {
         if(this.cellStates[9] == 12 && this.cellStates[10] == 12 && this.cellStates[11] == 12) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(20);
               return;
            }
         }
      } else if(GameScreen.hasFlag(2304)) {
         if(this.cellStates[14] == 13 && this.cellStates[15] == 13 && this.cellStates[16] == 13) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(21);
               return;
            }
         } else if(this.isWithPartner() && this.isNearMount() && this.partner.isFull() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.moveLimit = 12800;
      this.handleMoveInput(5120, 2560, 1);
      if(this.isAttackPressed() && !GameScreen.hasFlag(16350)) {
         this.velX = 0;
         this.velY = 0;
         GameScreen.smoothFactor = 0;
         this.beginGrab(1);
      }

      this.updateLinked2();
   }

   /**
    * With GameScreen.lastLevelIndex in 1 to 6, the saved inventory in GameScreen.playerData is
    * copied in and slot 0 made active; otherwise the level's default weapon is loaded. The move
    * mode comes from lastHighlight when it is 0 or 1, else from the level's buttonMap entry.
    */
   public void setEmptyMode() {
      if(this.isSlotKey()) {
         int length = GameScreen.player.inventory.length;
         System.arraycopy(GameScreen.playerData, 0, GameScreen.player.inventory, 0, length);
         this.weaponSlot = 0;
         this.setSlotFlag(this.getLevelIndex());
      } else {
         this.applyPowerup(GameScreen.levelMusicIds[GameScreen.currentLevel]);
      }

      if(this.isMessageActive()) {
         this.unlockMap(GameScreen.lastHighlight);
      } else {
         this.unlockMap(GameScreen.buttonMap[GameScreen.currentLevel]);
      }

   }

   /**
    * Weapon kind in the active slot.
    */
   public int getLevelIndex() {
      return this.getSlotIcon(this.weaponSlot);
   }

   public int getAmmo() {
      return this.inventory[this.weaponSlot * 3 + 1];
   }

   public int getAmmoCapacity() {
      return this.inventory[this.weaponSlot * 3 + 2];
   }

   /**
    * Tries the other slot; when its kind is 0 the second pass returns to the original slot and
    * nothing happens, so only a filled other slot switches, starting the 5-tick cooldown.
    */
   public void cycleSlot() {
      int previous = this.weaponSlot;

      for(int i = 0; i < 2; ++i) {
         this.weaponSlot = (this.weaponSlot + 1) % 2;
         if(this.getLevelIndex() != 0 && previous != this.weaponSlot) {
            this.setSlotFlag(this.getLevelIndex());
            this.params[15] = 5;
            GameScreen.startScroll(40);
            break;
         }
      }

   }

   public void tickCooldown2() {
      if(this.params[15] > 0) {
         --this.params[15];
      }

   }

   public boolean canSwitch() {
      return !this.isBusy() && !this.isFallState() && !this.isDeadState() && !this.isOnRailFlag() && this.params[15] <= 0 && !this.isSliding() && this.state != 79;
   }

   /**
    * Switches on key 524288, or on attack with clip and reserve both empty, unless firing (state
    * 3), reloading or cooling down.
    */
   public void checkSwitch() {
      if((GameScreen.isKeyPressed(524288) || this.getAmmo() <= 0 && this.getAmmoCapacity() <= 0 && this.isAttackPressed()) && this.state != 3 && !this.isDeadState() && this.params[15] <= 0) {
         this.cycleSlot();
      }

   }

   public boolean isAttackPressed() {
      return GameScreen.hasFlag(16416);
   }

   public boolean isSlotKey() {
      return GameScreen.lastLevelIndex >= 1 && GameScreen.lastLevelIndex <= 6;
   }

   public boolean isSlotKindTwo() {
      return this.getLevelIndex() == 2;
   }

   /**
    * Maps the weapon kind to the projectile index for spawnWithOffset: 1 to 0, 4 to 1, 2 to 2, 3
    * to 3, 5 to 4, 6 to 5, anything else to -1.
    */
   public int getDamageLocked() {
      int index;
      switch(this.getLevelIndex()) {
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
    * Returns to prevState (1 when unset) by direct assignment, so no setState entry runs; states 1
    * and 35 get their idle pose played here. prevState is then cleared to -1.
    */
   void applyPendingAction() {
      if(this.prevState < 0) {
         this.prevState = 1;
      }

      switch(this.prevState) {
      case 1:
         this.resetMovement();
         this.playIdleAnim(-1);
         break;
      case 35:
         this.playIdleAnim(-1);
         break;
      default:
         break;
      }

      this.state = this.prevState;
      this.prevState = -1;
   }

   /**
    * State 4, the weapon-5 charge. After a release animation it resumes the pending state. While
    * attack is held, grabTicks counts up and the target is picked up after heldCount * 4 + 16
    * ticks: 16 with nothing held, 24 with two. Letting go swaps flag 8192 for 16384 on all held
    * entities, or on the target when none are held, plays the release and empties the list.
    */
   public void handleGrabHold() {
      if(this.isJumpFrame(this.sprite2.getAnimation())) {
         if(this.sprite2.isFinished()) {
            this.applyPendingAction();
         }
      } else if(this.isAttackPressed()) {
         ++this.grabTicks;
         if(this.grabTicks >= this.heldCount * 4 + 16 && this.carrier != null) {
            this.playSideAnim(-1);
            this.pickUp(this.carrier);
            this.carrier = null;
         }
      } else {
         // attackScale is always at least 1, so the release animation fires even with nothing
         // held.
         this.attackScale = this.heldCount > 0?this.heldCount:1;

         for(int i = 0; i < this.heldCount; ++i) {
            this.heldEntities[i].clearFlag(8192);
            this.heldEntities[i].setFlag(16384);
         }

         if(this.heldCount == 0 && this.carrier != null) {
            this.carrier.clearFlag(8192);
            this.carrier.setFlag(16384);
         }

         this.playAltAnim(1);
         this.clearHeld();
         GameScreen.startScroll(22);
      }

   }

   /**
    * State 5: while the animation runs, a frame with an aim point releases everything held; at the
    * end the cursor state 74 starts.
    */
   public void handleGrabRelease() {
      if(this.sprite2.isFinished()) {
         this.setState(74);
      } else {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint)) {
            this.attackScale = this.heldCount > 0?this.heldCount:1;

            for(int i = 0; i < this.heldCount; ++i) {
               this.heldEntities[i].clearFlag(8192);
               this.heldEntities[i].setFlag(16384);
            }

            this.clearHeld();
            GameScreen.startScroll(22);
         }
      }

   }

   /**
    * State 3, firing. A ground pose or walk animation means the attack is over, so state is set
    * back to 1 or 2 directly. At the end of the attack animation a held attack with ammo fires
    * again, keeping prevState, or else the pending state resumes. While it runs, each frame with
    * an aim point spawns the shot there along lastHeading, aimed at the target when there is one.
    */
   public void handleMoveState() {
      if(this.isGroundPose()) {
         this.state = 1;
         this.resetMovement();
      } else if(this.isMoveAnim()) {
         this.state = 2;
      } else {
         if(this.sprite2.isFinished()) {
            if(this.isAttackPressed() && this.getAmmo() > 0) {
               this.beginGrab(3);
            } else {
               this.applyPendingAction();
            }
         } else {
            this.updateBounds(2);
            if(!GameScreen.isZeroRect(this.aimPoint)) {
               // Weapon 2 also spawns effect 27 at the player, 23 when flipped and 12 otherwise.
               if(this.getLevelIndex() == 2) {
                  int effectId = this.isFlipped()?23:12;
                  GameScreen.spawnActorAt(GameScreen.player.posX, GameScreen.player.posY, 27, effectId).setFacing(GameScreen.player.isFlipped());
               }

               if(this.carrier != null) {
                  this.lastHeading = this.distanceTo(this.carrier) & 1073741823;
               }

               GameScreen.spawnWithOffset(this.getDamageLocked(), this.lastHeading, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
            }
         }

         this.updateLinked2();
      }
   }

   public boolean isMessageActive() {
      return GameScreen.lastHighlight >= 0 && GameScreen.lastHighlight <= 1;
   }

   /**
    * State 6: when the throw animation ends with moveMode 1, the rope starts at the aim point
    * moved by this tick's speed. On a kind-104 mount with params[2] 35 it goes to state 43. A
    * linked actor gets the rope to the centre of its bounds (state 7). A type-28 hit target enters
    * state 45 when its params[1] is 0 and 46 when it is 1; with nothing hit, the rope runs 280
    * pixels ahead (state 7).
    */
   public void handleThrow() {
      if(this.getCurrentFrame() == -1) {
         this.setState(1);
      } else if(!this.sprite2.isFinished()) {
         this.updateLinked2();
      } else {
         switch(this.moveMode) {
         case 1:
            this.updateBounds(2);
            this.grappleStage = 1;
            this.destX = this.waypointX = this.aimPoint[0] + this.velX;
            this.destY = this.waypointY = this.aimPoint[1] + this.velY;
            if(this.isOnMount()) {
               this.setState(43);
               break;
            }

            if(this.linkedActor != null) {
               // Operator precedence makes this (left + right) >> 1, the centre of the bounds.
               this.destX = this.targetPixelX = this.linkedActor.bounds[0] + this.linkedActor.bounds[2] >> 1;
               this.destY = this.targetPixelY = this.linkedActor.bounds[1] + this.linkedActor.bounds[3] >> 1;
               this.orbitZ = this.targetPixelX - this.waypointX;
               this.playAnimation(64, 1);
               this.state = 7;
               break;
            }

            if(this.hitTarget != null) {
               if(this.hitTarget.kind == 28) {
                  this.partner = null;
                  if(this.hitTarget.params[1] == 0) {
                     this.setState(45);
                     PathNode landing = Actor.findEntityById(this.hitTarget.params[2]);
                     this.rightLimit = Actor.findEntityById(this.hitTarget.params[3]);
                     this.leftLimit = Actor.findEntityById(this.hitTarget.params[4]);
                     // Type-28 targets with stats[1] == 0 give a hop to a landing node, with
                     // velocity spread over the animation length (getSequenceLength). 30720 (120 << 8)
                     // lifts the start above the ground.
                     this.orbitZ = this.orbitRadius = landing.y - this.hitTarget.posY;
                     this.destX = this.targetPixelX = this.hitTarget.posX;
                     this.destY = this.targetPixelY = this.hitTarget.posY;
                     this.velX = (landing.x - this.posX) / this.getSequenceLength();
                     this.velY = (landing.y - this.posY + 30720) / this.getSequenceLength();
                     this.posY -= 30720;
                     this.waypointX = this.posX + this.velX;
                     this.waypointY = this.posY + this.velY;
                     break;
                  }

                  if(this.hitTarget.params[1] == 1) {
                     this.setState(46);
                     this.posY -= 30720;
                     this.rightLimit = Actor.findEntityById(this.hitTarget.params[3]);
                     this.leftLimit = Actor.findEntityById(this.hitTarget.params[4]);
                     this.destX = this.targetPixelX = this.hitTarget.posX;
                     this.destY = this.targetPixelY = this.hitTarget.posY;
                     // The angle from the target to the player is spread toward
                     // Constants.restAngle over the animation, and the radius, shifted into fixed
                     // point, shrinks to 0 over the same number of ticks.
                     this.orbitAngle = MathUtil.angle(this.posX - this.hitTarget.posX, this.posY - this.hitTarget.posY);
                     this.orbitAngle = MathUtil.toInt(this.orbitAngle);
                     this.orbitStep = (MathUtil.toInt(Constants.restAngle) - this.orbitAngle) / this.getSequenceLength();
                     this.orbitRadius = GameScreen.tileDistance(this.posX, this.posY, this.hitTarget.posX, this.hitTarget.posY);
                     this.orbitZ = this.orbitRadius <<= 8;
                     this.orbitShrink = this.orbitRadius / this.getSequenceLength();
                     this.waypointX = this.posX;
                     this.waypointY = this.posY;
                  }
               }
               break;
            }

            // 280 pixels in fixed point, forward by facing.
            this.orbitZ = (this.isFlipped()?-280:280) << 8;
            this.destX = this.targetPixelX = this.waypointX + this.orbitZ;
            this.destY = this.targetPixelY = this.waypointY;
            this.playAnimation(64, 1);
            this.state = 7;
            break;
         default:
            break;
         }
      }

   }

   public boolean isActionPressed() {
      return this.moveMode != 0 && GameScreen.hasFlag(1);
   }

   /**
    * State 8: when linkedActor.isKind2(), animation 205 repeats while it is in combat and 206
    * follows; the state ends with the last animation.
    */
   public void handleNearbyUse() {
      if(this.linkedActor != null && this.linkedActor.isKind2()) {
         if(this.sprite2.isFinished()) {
            int anim = this.getCurrentFrame();
            if(this.linkedActor.isInCombat()) {
               this.playAnim(205, 1);
            } else if(anim == 205) {
               this.playAnim(206, 1);
            } else {
               this.velX = 0;
               this.velY = 0;
               this.setState(1);
            }
         }
      } else if(this.sprite2.isFinished()) {
         this.velX = 0;
         this.velY = 0;
         this.setState(1);
      }

      this.updateLinked2();
   }

   public boolean isOnMount() {
      return this.partner != null && this.partner.kind == 104 && this.partner.params[2] == 35;
   }

   public void handleSlideStart() {
      this.moveAlongPath(44);
   }

   /**
    * State 44: key 1 leaves the mount and jumps to targetX/targetY, set when state 43 began.
    */
   public void handleLeap() {
      if(GameScreen.hasFlag(1)) {
         this.partner = null;
         this.placeAt(this.posX, this.posY, this.targetX, this.targetY);
      }

   }

   /**
    * State 7: when the pull animation ends, the linked actor reacts by kind (30 escapes if
    * horizontal, 31 and 27 get startDragMove or continueDragMove toward the player) and state 8
    * follows. The case falls through into default, so the rope ends keep moving with the player's
    * speed on every tick, including that last one.
    */
   public void handleHook() {
      switch(this.moveMode) {
      case 1:
         if(this.getCurrentFrame() == -1) {
            this.setState(1);
            break;
         }

         if(this.sprite2.isFinished()) {
            if(this.linkedActor != null) {
               if(this.linkedActor.kind == 30 && this.linkedActor.isHorizontal()) {
                  if(this.linkedActor != null) {
                     this.linkedActor.tryEscape();
                  }
               } else if(this.linkedActor.kind == 31) {
                  if(this.isFlipped()) {
                     this.linkedActor.startDragMove(this.posX - 0, this.posY);
                  } else {
                     this.linkedActor.startDragMove(this.posX + 0, this.posY);
                  }
               } else if(this.linkedActor.kind == 27) {
                  if(this.isFlipped()) {
                     this.linkedActor.continueDragMove(this.posX - 0, this.posY);
                  } else {
                     this.linkedActor.continueDragMove(this.posX + 0, this.posY);
                  }
               }
            }

            this.setState(8);
         }
      default:
         this.updateLinked2();
         this.waypointX += this.velX;
         this.waypointY += this.velY;
         this.destX += this.velX;
         this.destY += this.velY;
         break;
      }

   }

   public boolean isOnRailFlag() {
      return this.state == 50 || this.state == 51 || this.state == 52 || this.state == 55 || this.state == 56 || this.state == 53 || this.state == 54;
   }

   public void handleStop() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 55 leads into the rail pose 50 when its animation ends.
    */
   public void handleStun2() {
      if(this.sprite2.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * State 51, firing on the rail: each frame with an aim point fires projectile 1 toward the
    * target, or straight ahead by facing; at the end a held attack with ammo pays for another shot
    * and repeats, else state 50.
    */
   public void handleCharge2() {
      if(this.sprite2.isFinished()) {
         int slot = this.getLevelIndex();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getAmmo() - Tables.levelParams[slot * 6 + 4]);
            this.setState(51);
         } else {
            this.setState(50);
         }
      } else {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint)) {
            if(this.carrier != null) {
               this.lastHeading = this.distanceTo(this.carrier) & 1073741823;
            } else if(this.isFlipped()) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = 0;
            }

            GameScreen.spawnWithOffset(1, this.lastHeading, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

      this.updateLinked2();
   }

   public void handleLand2() {
      if(this.sprite2.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * State 50, the rail pose: up goes to 56, and attack with ammo pays for a shot and enters 51.
    */
   public void handleFlyC2() {
      if(GameScreen.hasFlag(1028)) {
         this.setState(56);
      }

      int slot = this.getLevelIndex();
      boolean canFire = this.canSpend(slot);
      if(this.isAttackPressed() && canFire && canFire) {
         this.setSlotAmountA(this.getAmmo() - Tables.levelParams[slot * 6 + 4]);
         this.setState(51);
      }

      this.updateLinked2();
   }

   /**
    * A kind-33 partner with params[1] 0 means sliding; with 1 it means guarding (isGuarding).
    */
   public boolean isSliding() {
      return this.partner != null && this.partner.kind == 33 && this.partner.params[1] == 0;
   }

   public boolean isWithPartner() {
      return this.partner != null && this.partner.kind == 38;
   }

   public boolean isThrowState() {
      return this.state == 50 || this.state == 51 || this.state == 53 || this.state == 54;
   }

   /**
    * True when the mount's params[12] is at the hitbox bottom or less than one pixel below it.
    */
   public boolean isNearMount() {
      return this.partner.params[12] - this.hitBox2[3] >> 8 == 0;
   }

   public boolean isGuarding() {
      return this.partner != null && this.partner.kind == 33 && this.partner.params[1] == 1;
   }

   /**
    * State 58: starts the rail ride at runSpeed and enters 57 when the animation ends.
    */
   public void handleRailStart() {
      if(this.velX == 0) {
         this.velX = this.runSpeed;
      }

      if(this.sprite2.isFinished()) {
         this.setState(57);
      } else {
         this.applyPlayerVelocity();
      }

   }

   /**
    * State 70: after animation 87, the first frame of 88 with an aim point launches the player
    * from the hand toward ridingTarget's centre at toPixels(5120) per unit of direction, plus the
    * target's own x speed, and enters 71. A guarding partner is let go at half runSpeed.
    */
   public void handleGrabTarget() {
      if(this.getCurrentFrame() == 87 && this.sprite2.isFinished()) {
         this.playAnim(88, -1);
      } else if(this.getCurrentFrame() == 88) {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint) && this.ridingTarget != null) {
            this.destX = this.targetPixelX = this.aimPoint[0];
            this.destY = this.targetPixelY = this.aimPoint[1];
            this.ridingTarget.updateBounds(0);
            this.waypointX = this.ridingTarget.getMidX(0);
            this.waypointY = this.ridingTarget.getMidY(0);
            this.setState(71);
            int angle = MathUtil.angle(this.waypointX - this.targetPixelX, this.waypointY - this.targetPixelY);
            int launchSpeed = MathUtil.toPixels(MathUtil.abs(5120));
            this.velX = MathUtil.cos(angle) * launchSpeed + this.ridingTarget.velX;
            this.velY = MathUtil.sin(angle) * launchSpeed;
            if(this.isGuarding()) {
               this.partner.anchor2 = null;
               this.partner.velX = this.runSpeed / 2;
               this.partner.state = 2;
               this.partner = null;
            }
         }
      }

   }

   /**
    * State 71: flies on, tracking the target's centre for the rope; touching its bounds snaps onto
    * it and enters 72.
    */
   public void handleGrabTarget2() {
      this.updateBounds(0);
      this.ridingTarget.updateBounds(0);
      // Drawn just above the target while flying to it.
      this.layer = this.ridingTarget.layer + 1;
      this.ridingTarget.updateBounds(0);
      this.waypointX = this.ridingTarget.getMidX(0);
      this.waypointY = this.ridingTarget.getMidY(0);
      this.updateBounds(2);
      this.destX = this.aimPoint[0];
      this.destY = this.aimPoint[1];
      if(GameScreen.rectsOverlap(this.bounds, this.ridingTarget.bounds)) {
         this.setState(72);
         this.posX = this.ridingTarget.posX;
         this.posY = this.ridingTarget.posY;
         this.swayOffset = -80;
         this.resetMovement();
      }

   }

   /**
    * State 72: rides the target's position until the animation ends, then mounts it.
    */
   public void handleAttach() {
      this.posX = this.ridingTarget.posX;
      this.posY = this.ridingTarget.posY;
      if(this.sprite2.isFinished()) {
         this.setLockTarget(this.ridingTarget);
         this.ridingTarget.resetMovement();
         this.ridingTarget = null;
         this.layer = 20;
      }

   }

   public boolean canAttach() {
      return this.partner == null || !this.partner.isDepleted();
   }

   /**
    * In rail riding the camera band is kept at 5/16 to 6/16 of the 854-pixel screen (266 to 320).
    * Speed rises or falls to push the character back in. With steering held, the hard limits are
    * 213 and 640 (2/8 and 6/8 of the width).
    */
   public void handleRailB() {
      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.runSpeed;
      }

      steering: {
         if(GameScreen.hasFlag(16350)) {
            // Sliding on a kind-33 partner disables the horizontal steering.
            if(!this.isSliding()) {
               if(GameScreen.hasFlag(4242)) {
                  this.velX = this.moveSpeed;
               }

               if(GameScreen.hasFlag(8776)) {
                  this.velX = this.speedJump;
               }
            }

            if(GameScreen.hasFlag(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameScreen.hasFlag(2944)) {
               this.velY = this.speedVert;
            }

            int screenPos = GameScreen.toTileX(this.posX + this.velX);
            if(screenPos <= 854 * 2 / 8 || screenPos >= 854 * 6 / 8) {
               this.velX = this.runSpeed;
            }
         } else {
            this.velY = 0;
            int screenPos = GameScreen.toTileX(this.posX + this.velX);
            // keep the character inside the middle band of the screen
            if(screenPos >= 5 * 854 / 16 && screenPos <= 854 * 6 / 16) {
               this.velX = this.runSpeed;
               break steering;
            }

            // At 250, left of the band, the player gets speedJump until back inside; right of it,
            // moveSpeed slows it.
            if(screenPos < 5 * 854 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 854 * 6 / 16) {
               this.velX = this.moveSpeed;
            }
         }
      }

      // Slides along walls in the facing direction, then moves.
      this.trySlideY(this.isFlipped());
      this.applyPlayerVelocity();
      if(this.gotFlag) {
         // Weapon 5 repeats the charge and release logic of handleGrabHold, with animation 75 as
         // the rest pose.
         if(this.getLevelIndex() == 5) {
            if(this.isJumpFrame(this.getCurrentFrame())) {
               if(this.sprite2.isFinished()) {
                  this.playAnim(75, -1);
               }
            } else if(this.isDuckFrame(this.getCurrentFrame())) {
               if(this.isAttackPressed()) {
                  ++this.grabTicks;
                  if(this.grabTicks >= this.heldCount * 4 + 16 && this.carrier != null) {
                     this.playSideAnim(-1);
                     this.pickUp(this.carrier);
                     this.carrier = null;
                  }
               } else {
                  this.attackScale = this.heldCount > 0?this.heldCount:1;

                  for(int i = 0; i < this.heldCount; ++i) {
                     this.heldEntities[i].clearFlag(8192);
                     this.heldEntities[i].setFlag(16384);
                  }

                  if(this.heldCount == 0 && this.carrier != null) {
                     this.carrier.clearFlag(8192);
                     this.carrier.setFlag(16384);
                  }

                  this.playAltAnim(1);
                  this.clearHeld();
                  GameScreen.startScroll(22);
               }
            } else if(this.isAttackPressed()) {
               this.playSideAnim(-1);
            } else {
               this.playAnim(75, -1);
            }
         } else if(this.isReachable(this.getCurrentFrame())) {
            this.updateBounds(2);
            if(!GameScreen.isZeroRect(this.aimPoint)) {
               if(this.carrier != null) {
                  this.angle = this.distanceTo(this.carrier) & 1073741823;
               }

               GameScreen.spawnWithOffset(this.getDamageLocked(), this.angle, this.aimPoint[0] + this.velX, this.aimPoint[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
            }

            if(this.sprite2.isFinished()) {
               this.playAnim(75, -1);
            }
         } else if(this.canAttach() && GameScreen.isKeyPressed(1)) {
            if(this.interactTarget != null && this.interactTarget.kind == 1) {
               this.setState(70);
               this.ridingTarget = this.interactTarget;
            }
         } else if(this.canAttach() && GameScreen.hasFlag(16416) && (this.isReachable(this.getCurrentFrame()) && this.sprite2.isFinished() || !this.isReachable(this.getCurrentFrame()))) {
            this.playAnim(measureDistance(78, this.angle, false), 1);
         }
      }

   }

   /**
    * State 59 leads into riding state 60, keeping a cruise speed.
    */
   public void handleRail2() {
      if(this.velX == 0) {
         this.velX = this.runSpeed;
      }

      if(this.sprite2.isFinished()) {
         this.setState(60);
      }

   }

   public void handleCartLaunch() {
      if(this.sprite2.isFinished()) {
         this.setState(60);
      } else {
         this.applyPlayerVelocity();
      }

   }

   /**
    * A kind-1 partner is driven unless its params[3] is 3, which isInAttack reports instead.
    */
   public boolean isDriving() {
      return this.partner != null && this.partner.kind == 1 && this.partner.params[3] != 3;
   }

   /**
    * State 62, jumping from the ridden mount to ridingTarget. When animation 31 ends, the driven
    * mount is let go at runSpeed and the arc is set in screen coordinates, from the player's
    * bottom centre to the target's centre, with the control point midway across and 20 pixels
    * above the higher end.
    */
   public void handleCartIdle() {
      if(this.getCurrentFrame() == 31 && this.sprite2.isFinished()) {
         this.playAnim(32, 1);
         if(this.isDriving()) {
            this.partner.anchor2 = null;
            this.partner.storeState(5);
            this.partner.velX = this.runSpeed;
            this.partner = null;
         }

         this.updateBounds(0);
         this.ridingTarget.updateBounds(0);
         this.waypointX = GameScreen.toTileX(this.getMidX(0));
         this.waypointY = GameScreen.toTileY(this.bounds[3]);
         this.targetX = GameScreen.toTileX(this.ridingTarget.getMidX(0));
         this.targetY = GameScreen.toTileY(this.ridingTarget.getMidY(0));
         this.jumpFrames2 = 0;
         this.layer = this.ridingTarget.layer + 1;
         this.swayOffset = 0;
      }

      // Animation 32 follows the arc one step a tick over its length through
      // MathUtil.interpolate's results; past the end the player sits on the target, mounting a
      // kind-33 target at once and others after landing animation 18.
      if(this.getCurrentFrame() == 32) {
         int length = this.getSequenceLength();
         if(++this.jumpFrames2 <= length) {
            MathUtil.interpolate(this.waypointX, this.waypointY, (this.waypointX + this.targetX) / 2, (this.waypointY < this.targetY?this.waypointY:this.targetY) - 20, this.targetX, this.targetY, this.jumpFrames2 * MathUtil.curveScale / length);
            this.pixelX = MathUtil.resultX;
            this.pixelY = MathUtil.resultY;
            this.syncPositionFromGrid();
         } else {
            this.posX = this.ridingTarget.posX;
            this.posY = this.ridingTarget.posY;
            if(this.ridingTarget.kind == 33) {
               this.setLockTarget(this.ridingTarget);
            } else {
               this.swayOffset = -80;
               this.playAnim(18, 1);
            }

            this.resetMovement();
         }
      }

      if(this.getCurrentFrame() == 18) {
         this.posX = this.ridingTarget.posX;
         this.posY = this.ridingTarget.posY;
         if(this.sprite2.isFinished()) {
            this.setLockTarget(this.ridingTarget);
            this.ridingTarget = null;
            this.layer = 20;
         }
      }

   }

   /**
    * State 60, riding a mount: steering and the screen band work as in handleRailB, and the player
    * faces right while nothing is targeted.
    */
   public void handleCartRide() {
      if(this.carrier == null) {
         this.setFacing(false);
      }

      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.runSpeed;
      }

      steering: {
         if(GameScreen.hasFlag(16350)) {
            if(GameScreen.hasFlag(4242)) {
               this.velX = this.moveSpeed;
            }

            if(GameScreen.hasFlag(8776)) {
               this.velX = this.speedJump;
            }

            if(GameScreen.hasFlag(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameScreen.hasFlag(2944)) {
               this.velY = this.speedVert;
            }

            int screenPos = GameScreen.toTileX(this.posX + this.velX);
            if(screenPos <= 854 * 2 / 8 || screenPos >= 854 * 6 / 8) {
               this.velX = this.runSpeed;
            }
         } else {
            this.velY = 0;
            int screenPos = GameScreen.toTileX(this.posX + this.velX);
            if(screenPos >= 5 * 854 / 16 && screenPos <= 854 * 6 / 16) {
               this.velX = this.runSpeed;
               break steering;
            }

            if(screenPos < 5 * 854 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 854 * 6 / 16) {
               this.velX = this.moveSpeed;
            }
         }
      }

      this.trySlideY(this.isFlipped());
      this.applyPlayerVelocity();
      if(this.isReachable(this.getCurrentFrame())) {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint)) {
            GameScreen.spawnWithOffset(this.getDamageLocked(), this.angle, this.aimPoint[0] + this.velX, this.aimPoint[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
         }

         if(this.sprite2.isFinished()) {
            this.playIdleAnim(-1);
         }
      } else if(GameScreen.isKeyPressed(1)) {
         if(this.interactTarget != null && (this.interactTarget.kind == 1 || this.interactTarget.kind == 33 && this.interactTarget.state == 3)) {
            this.setState(62);
            this.ridingTarget = this.interactTarget;
         }
      } else if(GameScreen.hasFlag(16416) && this.canAttach() && (this.isReachable(this.getCurrentFrame()) && this.sprite2.isFinished() || !this.isReachable(this.getCurrentFrame()))) {
         int dirIndex = (MathUtil.normalizeAngle(this.angle) + 23) / 45;
         this.faceDirection(dirIndex);
         this.playAnim(idleFrames[dirIndex], 1);
      }

   }

   public boolean isInAttack() {
      return this.partner != null && this.partner.kind == 1 && this.partner.params[3] == 3;
   }

   /**
    * State 64: moves with the mount at 20 pixels across and 14 vertically, falling back to 63;
    * attack enters 66.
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
    * State 67 ends in 63.
    */
   public void handleWalkOff() {
      if(this.sprite2.isFinished()) {
         this.setState(63);
      } else {
         this.applyPlayerVelocity();
      }

   }

   public void handleEnd() {
      if(this.sprite2.isFinished()) {
         this.setState(63);
      }

   }

   public void handleThrowEnd() {
      this.updateBounds(2);
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * States 29 and 30: on level 0 with weapon 2, the palette under the player is set back to -1 at
    * the end.
    */
   public void handleCatch3() {
      if(this.sprite2.isFinished()) {
         if(GameScreen.currentLevel == 0 && this.getLevelIndex() == 2) {
            this.getCellUnderneath().setPalette(-1);
         }

         this.setState(1);
      }

   }

   /**
    * State 31: records the start point and begins the flight of state 32 at step 0.
    */
   public void handleCharging() {
      this.startX = this.posX;
      this.startY = this.posY;
      this.flightStep = 0;
      this.setState(32);
   }

   /**
    * This flies along a bezier to aimPoint over the animation length, one step a tick from the step 0
    * that handleCharging sets, and ends when flightStep reaches length.
    */
   public void handleRise() {
      // The control point is the midpoint of start and end, so the curve is a straight line
      // covered at even speed; the state ends only when flightStep equals the animation length.
      int length = this.getSequenceLength();
      int midX = (this.startX + this.doorTarget.x) / 2;
      int midY = (this.startY + this.doorTarget.y) / 2;
      ++this.flightStep;
      MathUtil.interpolate(this.startX >> 8, this.startY >> 8, midX >> 8, midY >> 8, this.doorTarget.x >> 8, this.doorTarget.y >> 8, this.flightStep * MathUtil.curveScale / length);
      this.posX = MathUtil.toInt(MathUtil.resultX);
      this.posY = MathUtil.toInt(MathUtil.resultY);
      if(this.flightStep == length) {
         this.velX = 0;
         this.velY = 0;
         this.setState(33);
      }

   }

   public boolean isJumpDone() {
      return this.jumpFrames2 >= this.getSequenceLength();
   }

   /**
    * State 34: jump from jumpStart to target over the animation, one step a tick, again with a
    * midpoint control that makes the path straight; at the end the player lands in state 33 with
    * animation 18.
    */
   public void handleCharging2() {
      ++this.jumpFrames2;
      MathUtil.interpolate(this.jumpStartX >> 8, this.jumpStartY >> 8, this.jumpStartX + this.targetX >> 1 >> 8, this.jumpStartY + this.targetY >> 1 >> 8, this.targetX >> 8, this.targetY >> 8, this.jumpFrames2 * MathUtil.curveScale / this.getSequenceLength());
      this.posX = MathUtil.resultX << 8;
      this.posY = MathUtil.resultY << 8;
      if(this.isJumpDone()) {
         this.computeTileIndex();
         this.playAnim(18, 1);
         this.state = 33;
         this.snapToGrid(true);
         this.velY = 0;
         GameScreen.clearFlags(1);
      }

   }

   public void handleFlyA() {
      this.snapToGrid(true);
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 35: left or right (12368, the sum of the two horizontal masks) enters 36; attack fires
    * with 35 as the return state.
    */
   public void handleCrouch() {
      if(GameScreen.hasFlag(12368)) {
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
    * State 36: moves 20 pixels a tick left or right. On a kind-23 partner the move stops at its
    * left edge when its params[4] is 1 and at its right edge when params[5] is 1, and the state
    * stays; without one the player changes to walking (state 2).
    */
   public void handleCrouchUp() {
      if(GameScreen.hasFlag(12368)) {
         this.velX = 0;
         this.velY = 0;
         if(GameScreen.hasFlag(4112)) {
            this.velX = -5120;
            this.setFacing(true);
         } else if(GameScreen.hasFlag(8256)) {
            this.velX = 5120;
            this.setFacing(false);
         }

         this.playMoveAnim(-1);
         int nextX = this.posX + this.velX;
         if(this.partner != null && this.partner.kind == 23 && (nextX <= this.partner.bounds[0] && this.partner.params[4] == 1 || nextX >= this.partner.bounds[2] && this.partner.params[5] == 1)) {
            this.velX = 0;
         }

         if(this.partner == null || this.partner.kind != 23) {
            this.state = 2;
            GameScreen.clearFlags(1);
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

   public void handleFlyEnd() {
      if(this.sprite2.isFinished()) {
         this.setState(38);
      }

   }

   public void handleFlyB() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 38: any direction resumes climbing (37).
    */
   public void handleFlyC3() {
      if(GameScreen.hasFlag(16350)) {
         this.setState(37);
      }

      this.checkSwitch();
   }

   /**
    * State 37: moves at 3 pixels across and 2 vertically, back to 38 when released.
    */
   public void handleClimbMove() {
      this.handleMoveInput(768, 512, 38);
   }

   /**
    * States 41 and 42: each aim-point frame fires missile 32 in state 41 or 17 in 42 at the
    * target, 36 when the target isInRange, or 400 pixels ahead without a target.
    */
   public void handleAim() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      } else {
         int shotKind = 17;
         if(this.state == 41) {
            shotKind = 32;
         }

         this.updateBounds(2);
         if(this.aimPoint[1] != 0 || this.aimPoint[3] != 0 || this.aimPoint[0] != 0 || this.aimPoint[2] != 0) {
            if(this.carrier != null) {
               this.spawnMissile(this.carrier.isInRange()?36:shotKind, this.carrier.posX, this.carrier.posY);
            } else {
               this.spawnMissile(shotKind, ((this.isFlipped()?-400:400) << 8) + this.posX, this.posY);
            }
         }
      }

   }

   /**
    * Restarts the pendulum at Constants.restAngle, with swingAccel from Tables.gridXs[swingLevel]
    * * 8 / 144, and takes one step: +5 times swingAccel when flipped, -5 times otherwise.
    */
   public void resetSwing() {
      this.swingAccel = Tables.gridXs[this.swingLevel] * 8 / 144;
      this.orbitAngle = MathUtil.toInt(Constants.restAngle);
      this.orbitStep = this.swingAccel * 6;
      if(this.isFlipped()) {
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
    * State 45. While animation 59 plays the rope follows the player; when it ends the pendulum
    * starts at swing level 0.
    */
   public void handleSwing() {
      if(this.getCurrentFrame() == 59) {
         if(!this.sprite2.isFinished()) {
            this.waypointX = this.posX + this.velX;
            this.waypointY = this.posY + this.velY;
         }

         if(this.sprite2.isFinished()) {
            this.playAnim(54, -1);
            this.swingLevel = 0;
            this.setTargetPos(10, this.waypointX, this.waypointY);
            this.updateChildFlags();
            this.resetSwing();
         }
      } else if(this.isBlinkState(this.getCurrentFrame())) {
         // Pendulum: the step is pulled toward the rest angle by swingAccel each tick, and when
         // the angle crosses the rest angle resetSwing restarts it from there. The pose (53 to 55)
         // depends on the angle against Tuning.offset105 and offset75 and on the swing direction.
         this.updateChildFlags();
         if(this.swingHoldTimer > 0) {
            --this.swingHoldTimer;
         } else {
            this.swingState = 0;
         }

         if(this.swingTimer > 0) {
            --this.swingTimer;
         } else if(this.swingLevel > 0) {
            --this.swingLevel;
            // The swing level falls by one every 20 ticks.
            this.swingTimer = 20;
         }

         if(this.orbitAngle > MathUtil.toInt(Constants.restAngle)) {
            this.orbitStep -= this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle < MathUtil.toInt(Constants.restAngle)) {
               this.resetSwing();
            }
         } else if(this.orbitAngle < MathUtil.toInt(Constants.restAngle)) {
            this.orbitStep += this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle > MathUtil.toInt(Constants.restAngle)) {
               this.resetSwing();
            }
         } else {
            this.orbitAngle -= this.orbitStep;
            this.resetSwing();
         }

         if(this.orbitStep < 0) {
            this.setFacing(false);
            if(this.orbitAngle >= MathUtil.toInt(Tuning.offset105)) {
               this.playAnim(53, -1);
            } else if(this.orbitAngle <= MathUtil.toInt(Tuning.offset75)) {
               this.playAnim(55, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.setTargetPos(123, this.targetPixelX, this.targetPixelY);
         } else {
            this.setFacing(true);
            if(this.orbitAngle >= MathUtil.toInt(Tuning.offset105)) {
               this.playAnim(55, -1);
            } else if(this.orbitAngle <= MathUtil.toInt(Tuning.offset75)) {
               this.playAnim(53, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.setTargetPos(122, this.targetPixelX, this.targetPixelY);
         }

         int offsetX = this.orbitRadius * MathUtil.cos(MathUtil.toPixels(this.orbitAngle));
         int offsetY = this.orbitRadius * MathUtil.sin(MathUtil.toPixels(this.orbitAngle));
         int dx = MathUtil.toPixels(offsetX);
         int dy = MathUtil.toPixels(offsetY);
         this.waypointX = dx + this.targetPixelX;
         this.waypointY = this.targetPixelY + dy;
         this.posX = this.waypointX;
         this.posY = this.waypointY;
         // Key 1 jumps off toward rightLimit when flipped and leftLimit otherwise, moved inward by
         // 40960 * swingLevel / 19: 160 pixels at level 19, 0 at level 0.
         if(GameScreen.isKeyPressed(1)) {
            --this.layer;
            if(this.isFlipped()) {
               this.placeAt(this.waypointX, this.waypointY, this.rightLimit.x - 40960 * this.swingLevel / 19, this.rightLimit.y);
            } else {
               this.placeAt(this.waypointX, this.waypointY, this.leftLimit.x + 40960 * this.swingLevel / 19, this.leftLimit.y);
            }
         }
      }

      this.checkSwitch();
   }

   public void handleSwingB() {
      this.moveAlongPath(47);
   }

   /**
    * True when a flipped kind-31 actor overlaps the hitbox; handleSlide then stops moving right.
    */
   public boolean isBlockedAhead() {
      for(int i = 0; i < GameScreen.entityCount; ++i) {
         Actor other = GameScreen.actors[i];
         if(other != null && other.kind == 31 && other.isFlipped() && GameScreen.rectsOverlap(this.hitBox, other.hitBox)) {
            return true;
         }
      }

      return false;
   }

   public boolean isFallState() {
      return this.state == 47 || this.state == 48 || this.state == 49;
   }

   public void handlePull() {
      if(this.sprite2.isFinished()) {
         this.setState(47);
      }

   }

   /**
    * State 48: like handleCharge2 on the slide, returning to 47.
    */
   public void handlePullB() {
      if(this.sprite2.isFinished()) {
         int slot = this.getLevelIndex();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getAmmo() - Tables.levelParams[slot * 6 + 4]);
            this.setState(48);
         } else {
            this.setState(47);
         }
      } else {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint)) {
            if(this.carrier != null) {
               this.lastHeading = this.distanceTo(this.carrier) & 1073741823;
            } else if(this.isFlipped()) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = 0;
            }

            GameScreen.spawnWithOffset(1, this.lastHeading, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

   }

   /**
    * State 47: walks 10 pixels a tick between targetPixelX and rightLimit, stopping 10 pixels
    * short of either and blocked on the right by isBlockedAhead. Attack with ammo pays for a shot
    * (48), and key 1 within 40 pixels of rightLimit jumps to leftLimit.
    */
   public void handleSlide() {
      if(!GameScreen.hasFlag(4112) && !GameScreen.hasFlag(8256)) {
         this.playAnim(113, -1);
         this.velX = 0;
      } else if(GameScreen.hasFlag(4112)) {
         if(this.posX - 2560 > this.targetPixelX) {
            this.velX = -2560;
            this.playAnim(117, -1);
         } else {
            this.velX = 0;
            this.playAnim(113, -1);
         }

         this.setFacing(true);
      } else if(GameScreen.hasFlag(8256)) {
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
         int slot = this.getLevelIndex();
         if(this.canSpend(slot)) {
            this.setSlotAmountA(this.getAmmo() - Tables.levelParams[slot * 6 + 4]);
            this.setState(48);
         }
      }

      if(GameScreen.hasFlag(1) && this.rightLimit.x - this.posX <= 10240) {
         this.placeAt(this.posX, this.posY, this.leftLimit.x, this.leftLimit.y);
      }

   }

   /**
    * State 53: animation 270 closes half the remaining distance to the partner's left hitbox edge
    * each tick (80, 40, 20 pixels away), snaps onto it at the end and loops animation 35 until
    * left or right is pressed (54).
    */
   public void handleBounce() {
      int anim = this.getCurrentFrame();
      if(anim == 270) {
         this.posX += this.partner.hitBox2[0] - this.posX >> 1;
         if(this.sprite2.isFinished()) {
            this.posX = this.partner.hitBox2[0];
            this.playAnimation(35, -1);
         }
      } else if(anim == 35) {
         if(GameScreen.isKeyPressed(12368)) {
            this.setState(54);
         }

         this.updateLinked2();
      }

   }

   /**
    * State 54: at the end the player idles and is moved 15 pixels right.
    */
   public void handleHop() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
         this.posX += 3840;
      }

      this.updateLinked2();
   }

   /**
    * Carries the player on a type-38 mount by the mount's params[10] and params[11] speeds: added
    * to the player's own speed while walking or dashing (2, 22, 23), replacing it when idle and in
    * the listed action states, and left alone elsewhere.
    */
   public void updateLinked2() {
      if(this.isWithPartner()) {
         if(this.state != 2 && this.state != 22 && this.state != 23) {
            if(this.state == 1) {
               this.velX = 0;
               this.velY = 0;
               this.velX += this.partner.params[10];
               this.velY += this.partner.params[11];
            } else if(this.state == 3 || this.state == 56 || this.state == 55 || this.state == 52 || this.state == 50 || this.state == 51 || this.state == 6 || this.state == 8 || this.state == 28 || this.state == 53 || this.state == 54 || this.state == 9 || this.state == 10 || this.state == 19 || this.state == 18) {
               this.velX = this.partner.params[10];
               this.velY = this.partner.params[11];
            }
         } else {
            this.velX += this.partner.params[10];
            this.velY += this.partner.params[11];
         }
      }

   }

   /**
    * Aim range for findTargets: 800 with weapon 2, 1200 otherwise.
    */
   int getHeight() {
      int slot = this.getLevelIndex();
      return slot != 1 && slot != 4 && slot != 5 && slot != 6?(slot == 2?800:1200):1200;
   }

   void handleGuardA() {
   }

   /**
    * State 82: follows path at 5120; advancePath answering 2 ends it.
    */
   void handleGuardB() {
      if(this.advancePath(5120, MathUtil.frameTime) == 2) {
         this.path = null;
         this.setState(1);
      }

   }

   boolean isHidden() {
      return this.state == 83 || this.state == 84;
   }

   /**
    * State 83: any direction enters 84.
    */
   void handleSnapLeft() {
      if(GameScreen.hasFlag(16350)) {
         this.setState(84);
      }

   }

   /**
    * State 84: moves at 5 pixels across and 3 vertically, returning to 83.
    */
   void handleSnapRight() {
      this.handleMoveInput(1280, 768, 83);
   }

   void handleSpawn() {
      if(this.getCurrentFrame() == -1) {
         this.playAnimation(-1, 1);
      }

      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 86: sticks to GameScreen.player. After animation 208 it loops 209 one layer lower and
    * updates GameScreen's state: answer 1 goes to 87, a progress of 0 or less to 88 with 30 health
    * lost, and either way the layer is restored.
    */
   void handlePeerThrow() {
      this.posX = GameScreen.player.posX;
      this.posY = GameScreen.player.posY;
      if(this.getCurrentFrame() == 208 && this.sprite2.isFinished()) {
         this.playAnim(209, -1);
         --this.layer;
      }

      if(this.getCurrentFrame() == 209) {
         if(GameScreen.isRunning()) {
            GameScreen.setLayout(2, GameScreen.toTileX(this.getMidX(4)), GameScreen.toTileY(this.getMidY(4)));
         }

         if(GameScreen.updateState() == 1) {
            ++this.layer;
            GameScreen.clearActors2();
            this.setState(87);
         } else if(GameScreen.getProgress() <= 0) {
            ++this.layer;
            GameScreen.clearActors2();
            this.setState(88);
            this.params[2] -= 30;
         }
      }

   }

   /**
    * State 87: after the animation, steps 300 pixels forward, turns round, is kept inside
    * blockMask by a margin of MathUtil.curveScale and idles. State 88 does the same over 320
    * pixels and goes to 18.
    */
   void handleSnapLeft2() {
      if(this.sprite2.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toInt(this.isFlipped()?-300:300) + x;
         this.setFacing(!this.isFlipped());
         this.posX = GameScreen.clamp(this.posX, GameScreen.blockMask[0] + MathUtil.curveScale, GameScreen.blockMask[2] - MathUtil.curveScale);
         this.setState(1);
         GameScreen.updateViewCenter();
      }

   }

   void handleSnapRight2() {
      if(this.sprite2.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toInt(this.isFlipped()?-320:320) + x;
         this.setFacing(!this.isFlipped());
         this.posX = GameScreen.clamp(this.posX, GameScreen.blockMask[0] + MathUtil.curveScale, GameScreen.blockMask[2] - MathUtil.curveScale);
         this.setState(18);
         GameScreen.updateViewCenter();
      }

   }

   /**
    * Each press (or a timeout after 80 ticks) judges the slider. A centred hit goes to 90. A miss
    * advances idleTimer, and the fifth miss requests state 15 on the linked actor instead of 35.
    * gotFlag is set again after the first tick so that the press which entered this state is
    * not counted.
    */
   void handleGuardC() {
      // Waits while GameScreen.player is in state 35, 15, 16 or 17.
      if(GameScreen.player.state != 35 && GameScreen.player.state != 15 && GameScreen.player.state != 16 && GameScreen.player.state != 17) {
         moveSlider();
         if(this.gotFlag && GameScreen.isKeyPressed(16416) || sliderTicks >= 80) {
            sliderTicks = 0;
            if(isSliderCentered()) {
               this.setState(90);
            } else if(advanceStep()) {
               GameScreen.player.setState(15);
            } else {
               GameScreen.player.setState(35);
            }
         }

         if(!this.gotFlag) {
            this.gotFlag = true;
         }
      }

   }

   /**
    * State 90: frame 2 of the animation puts GameScreen.player into state 36; the prompt returns
    * to 89 at the end.
    */
   void handleGuardD() {
      if(this.getFrameIndex() == 2) {
         GameScreen.player.setState(36);
         GameScreen.startScroll(18);
      }

      if(this.sprite2.isFinished()) {
         this.setState(89);
      }

   }

   /**
    * State 91: shows the reward message for the miss count and returns to 89.
    */
   void handleGuardE() {
      if(this.sprite2.isFinished()) {
         this.setState(89);
         GameScreen.startMessage(stepRewards[idleTimer]);
      }

   }

   /**
    * State 69: dismounts when the animation ends.
    */
   public void handleDismount() {
      if(this.sprite2.isFinished()) {
         this.swayOffset = 0;
         this.partner.anchor2 = null;
         this.partner = null;
         this.setState(1);
      }

   }

   /**
    * State 65: each aim-point frame fires projectile 34 straight left or right; the end repeats
    * while attack is held, else 63.
    */
   public void handleShoot() {
      if(this.sprite2.isFinished()) {
         if(this.isAttackPressed()) {
            this.setState(65);
         } else {
            this.setState(63);
         }
      } else {
         this.updateBounds(2);
         if(!GameScreen.isZeroRect(this.aimPoint)) {
            if((this.flags & 1) != 0) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = Constants.rightAngle;
            }

            GameScreen.spawnWithOffset(34, this.lastHeading, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, false, 0);
         }
      }

   }

   /**
    * State 66: re-enters 66 on key 1, else 63.
    */
   public void handleShootAfter() {
      if(this.sprite2.isFinished()) {
         if(GameScreen.isKeyPressed(1)) {
            this.setState(66);
         } else {
            this.setState(63);
         }
      }

   }

   /**
    * State 63: as in idle, direction keys on walkable ground start 64; attack enters 66 while
    * input is ready.
    */
   public void handleHold() {
      if(GameScreen.hasFlag(16350)) {
         this.computeTileIndex();
         int moveAnim = this.getMoveAnim();
         if(Actor.isWalkableType(this.cellStates[8]) || this.partner != null && this.partner.kind == 104 && this.partner.params[2] == 2) {
            if(GameScreen.hasFlag(4112)) {
               GameScreen.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(8256)) {
               GameScreen.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScreen.hasFlag(130)) {
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(520)) {
               this.setFacing(false);
            }

            this.playAnimation(moveAnim, -1);
            this.setState(64);
         }
      }

      if(this.isAttackPressed() && this.gotFlag) {
         this.velX = 0;
         this.velY = 0;
         this.setState(66);
      }

   }

   /**
    * State 73, pumping a ride. In the start pose (animation 262) a left or right press begins the
    * slow pump on the player, GameScreen.player and the partner; pressing one side while the other
    * was held resets the partner's timer. velX plus the partner's step offset is kept between 512
    * and 5120 (2 and 20 pixels), with camera state 2 at the minimum. Each time the pump ends, the
    * next is chosen by speed: up to 1664 slow, from 3968 fast, medium between.
    */
   public void handleRideCart() {
      if(this.getCurrentFrame() == 262) {
         if(GameScreen.isKeyPressed(8256) || GameScreen.isKeyPressed(4112)) {
            this.playAnim(175, 1);
            GameScreen.player.sprite2.play(7, 1, true);
            this.partner.sprite2.play(47, 1, true);
            this.partner.resetTimer();
         }
      } else if(GameScreen.isKeyPressed(8256) && GameScreen.wasPressed(4112) || GameScreen.isKeyPressed(4112) && GameScreen.wasPressed(8256)) {
         this.partner.resetTimer();
      }

      this.accel = this.partner.getStepOffset();
      if(this.velX + this.accel > 5120) {
         this.velX = 5120 - this.accel;
      }

      if(this.velX + this.accel <= 512) {
         this.velX = 512 - this.accel;
         GameScreen.setCameraState(2);
      } else {
         GameScreen.setCameraState(1);
      }

      GameScreen.setCameraPos((this.velX >> 8) + 2);
      if(this.sprite2.isFinished()) {
         if(this.velX <= 1664) {
            this.playAnim(175, 1);
            GameScreen.player.sprite2.play(7, 1, true);
            this.partner.sprite2.play(47, 1, true);
         } else if(this.velX >= 3968) {
            this.playAnim(174, 1);
            GameScreen.player.sprite2.play(6, 1, true);
            this.partner.sprite2.play(46, 1, true);
         } else {
            this.playAnim(173, 1);
            GameScreen.player.sprite2.play(5, 1, true);
            this.partner.sprite2.play(45, 1, true);
         }
      }

      GameScreen.player.velX = this.velX;
   }

   /**
    * Picks up each valid, not yet held actor whose hitbox touches the hover cursor.
    */
   public void collectTargets() {
      Actor cursor = GameScreen.hoverUnit;

      for(int i = 0; i < GameScreen.entityCount; ++i) {
         Actor other = GameScreen.actors[i];
         if(other != null && !this.isHeld(other) && this.isValidTarget(other) && GameScreen.rectsOverlap(cursor.hitBox, other.hitBox)) {
            this.pickUp(other);
         }
      }

   }

   public boolean isLocked() {
      return this.state == 74 || this.state == 5;
   }

   /**
    * State 74, cursor mode: moves GameScreen.hoverUnit by the input speed, keeps it inside
    * blockMask and collects what it touches. Attack with something held fires through beginGrab,
    * keeping 74 as the return state.
    */
   public void handleTraverse() {
      if(this.heldCount > 0 && this.isAttackPressed()) {
         this.beginGrab(74);
      }

      if(GameScreen.hasFlag(16350)) {
         this.readDirectionInput();
      } else {
         this.inputDx = 0;
         this.inputDy = 0;
      }

      GameScreen.hoverUnit.posX += this.inputDx << 8;
      GameScreen.hoverUnit.posY += this.inputDy << 8;
      if(GameScreen.hoverUnit.posX < GameScreen.blockMask[0]) {
         GameScreen.hoverUnit.posX = GameScreen.blockMask[0];
      }

      if(GameScreen.hoverUnit.posX > GameScreen.blockMask[2]) {
         GameScreen.hoverUnit.posX = GameScreen.blockMask[2];
      }

      if(GameScreen.hoverUnit.posY < GameScreen.blockMask[1]) {
         GameScreen.hoverUnit.posY = GameScreen.blockMask[1];
      }

      if(GameScreen.hoverUnit.posY > GameScreen.blockMask[3]) {
         GameScreen.hoverUnit.posY = GameScreen.blockMask[3];
      }

      this.collectTargets();
   }

   public void handleSettle() {
      if(this.sprite2.isFinished()) {
         this.setState(77);
      }

   }

   public void handleDone() {
      if(this.sprite2.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 77: like idle; direction keys on walkable ground switch to 78 by direct assignment.
    */
   public void handleJumpA() {
      if(GameScreen.hasFlag(16350)) {
         this.computeTileIndex();
         int moveAnim = this.getMoveAnim();
         if(Actor.isWalkableType(this.cellStates[8])) {
            if(GameScreen.hasFlag(4112)) {
               GameScreen.clearFlags(1);
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(8256)) {
               GameScreen.clearFlags(1);
               this.setFacing(false);
            }

            if(GameScreen.hasFlag(130)) {
               this.setFacing(true);
            }

            if(GameScreen.hasFlag(520)) {
               this.setFacing(false);
            }

            this.playAnimation(moveAnim, -1);
            this.state = 78;
         }
      }

   }

   /**
    * State 78: moves, returning to 77.
    */
   public void handleJumpB() {
      this.handleMoveInput(5120, 2560, 77);
   }

   boolean isBusy() {
      return this.state == 77 || this.state == 78;
   }

   /**
    * State 79. The key mapped from spawnKind spawns a random item that flies on an arc stored in
    * its params: start in 4 and 5 at the player's centre, control in 8 and 9 midway across and 70
    * pixels above the higher end, end in 6 and 7 within 40 pixels of spawnPoint. When stateTimer
    * runs out the player idles.
    */
   public void handleSummon() {
      this.resetMovement();
      if(this.setTargetPos(158, this.posX, this.hitBox[1] - MathUtil.toInt(5))) {
         this.updateChildFlags();
         GameScreen.player.hintId = 29;
      }

      if(GameScreen.isKeyPressed(GameScreen.mapKeyCode(1 << spawnKind))) {
         GameScreen.startScroll(43);
         int itemKind = GameScreen.randomInt(0, 2);
         Actor item = Actor.createUnit(this.posX, this.posY, itemKind);
         item.state = 2;
         item.layer = 100;
         int fromX = GameScreen.player.getMidX(0);
         int fromY = GameScreen.player.getMidY(0);
         int jitterX = GameScreen.randomInt(-40, 40);
         int baseX = spawnPoint.x;
         int toX = MathUtil.toInt(jitterX) + baseX;
         int jitterY = GameScreen.randomInt(-40, 40);
         int baseY = spawnPoint.y;
         int toY = MathUtil.toInt(jitterY) + baseY;
         item.params[4] = MathUtil.toPixels(fromX);
         item.params[5] = MathUtil.toPixels(fromY);
         item.params[8] = MathUtil.toPixels((fromX + toX) / 2);
         item.params[9] = MathUtil.toPixels(fromY >= toY?toY:fromY) - 70;
         item.params[6] = MathUtil.toPixels(toX);
         item.params[7] = MathUtil.toPixels(toY);
      }

      if(--stateTimer <= 0) {
         this.resetMovement();
         GameScreen.player.hintId = -1;
         if(ScriptTask.fadeActive) {
            GameScreen.restoreSprite();
         }

         this.setState(1);
         GameScreen.player.hintId = -1;
      }

   }

   /**
    * State 80. While GameScreen.isRunning it waits for the animation; otherwise the timer counts
    * down by frameTime, updateState's answer 1 plays the nextState animation, and answer 2 or the
    * timeout hits the player for 27.
    */
   public void handleCountdown() {
      if(GameScreen.isRunning()) {
         if(this.sprite2.isFinished()) {
            this.setState(1);
         }
      } else {
         stateTimer -= MathUtil.frameTime;
         int answer = GameScreen.updateState();
         if(answer == 1) {
            this.playAnimation(nextState, 1);
            GameScreen.clearActors2();
            Actor.refreshChain(targetId);
         } else if(answer == 2 || stateTimer < 0) {
            GameScreen.clearActors2();
            this.receiveHit(null, 27, 0);
            Actor.refreshChain(targetId);
         }
      }

   }

   /**
    * Runs the horizontal and vertical passes from the same start position; an axis with neither
    * speed nor carry-over is skipped.
    */
   public void applyPlayerVelocity() {
      int x = this.posX;
      int y = this.posY;
      if(this.velX != 0 || this.accel != 0) {
         this.moveWithCollision(x, y, this.velX, 0, this.accel, 0, true);
      }

      if(this.velY != 0 || this.accelY != 0) {
         this.moveWithCollision(x, y, 0, this.velY, 0, this.accelY, false);
      }

   }

   /**
    * Slide speeds for moveWithCollision: 20 pixels a tick across and 10 along paths normally,
    * halved in state 16 and quartered in state 12.
    */
   int moveHorizontalSpeed() {
      return this.state == 16?2560:(this.state == 12?1280:5120);
   }

   int moveAlongPathSpeed() {
      return this.state == 16?1280:(this.state == 12?640:2560);
   }

   /**
    * Cells 3, 6, 7 and 8 all of type 19, with the hitbox bottom on the last pixel row of a
    * 40-pixel tile, such as row 79.
    */
   boolean isPattern() {
      return this.cellStates[3] == 19 && this.cellStates[6] == 19 && this.cellStates[7] == 19 && this.cellStates[8] == 19 && ((this.hitBox2[3] >> 8) + 1) % 40 == 0;
   }

   /**
    * No aiming during an unsuppressed cutscene, with weapon 0, in the listed states, or while a
    * reload counts.
    */
   boolean canAim() {
      return GameScreen.activeCutscene != null && !GameScreen.activeCutscene.suppressed?false:(this.getLevelIndex() == 0?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 77 && this.state != 78 && this.state != 46 && this.state != 47 && this.state != 45 && this.state != 63 && this.state != 64 && this.state != 65 && this.state != 66 && this.state != 67 && this.state != 68 && this.state != 69 && this.state != 74 && this.state != 14 && this.state != 15 && this.state != 16 && this.state != 17 && this.state != 5 && this.state != 83 && this.state != 84 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44 && this.state != 6 && this.state != 7 && this.params[11] <= 0);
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
            this.heldEntities[i].overlay = null;
         }

         this.heldEntities[i] = null;
      }

   }

   /**
    * Picks the aim target among valid actors inside blockMask. One in contact that isSpecialType2
    * or isSpecialAttack becomes the priority target, and one isCarrying within 20 pixels
    * vertically (not kind 28) is taken at once. Otherwise the nearest within range wins,
    * preferring targets within 20 pixels vertically: once one of these is chosen only such targets
    * can replace it, and the range shrinks to each chosen distance.
    */
   void findTargets() {
      if(this.canAim()) {
         int y = this.posY;
         int range = this.getHeight();
         if(this.hintId == 26) {
            this.hintId = -1;
         }

         boolean closeRow = false;
         Actor priority = null;
         Actor best = null;

         for(int i = 0; i < GameScreen.entityCount; ++i) {
            if(GameScreen.actors[i] != null && !this.isHeld(GameScreen.actors[i])) {
               boolean sameRow = MathUtil.abs(GameScreen.actors[i].posY - y) < 5120;
               if(this.isValidTarget(GameScreen.actors[i]) && GameScreen.rectContains(GameScreen.actors[i].bounds, GameScreen.blockMask)) {
                  if(GameScreen.actors[i].isSpecialType2() && GameScreen.actors[i].overlapsPlayer()) {
                     priority = GameScreen.actors[i];
                  } else if(GameScreen.actors[i].isSpecialAttack() && GameScreen.actors[i].touchesPlayerRect()) {
                     if(this.hintId == -1) {
                        this.hintId = 26;
                     }

                     priority = GameScreen.actors[i];
                  } else if(GameScreen.actors[i].isCarrying() && GameScreen.actors[i].kind != 28 && sameRow) {
                     Actor carrier = GameScreen.actors[i];
                     if(this.hintId == -1 && carrier.kind != 22 && !this.isGuarding() && this.state != 60 && this.state != 61) {
                        this.hintId = 26;
                     }

                     this.angle = this.distanceTo(carrier) & 1073741823;
                     this.setTarget(carrier);
                     // Returning here also skips clearing hitTarget and refreshing targetTimer
                     // below.
                     return;
                  }

                  int distance = this.distanceTo(GameScreen.actors[i], range);
                  if(GameScreen.actors[i].kind == 28 && Actor.freezeTimer != 0) {
                     distance = -1;
                  }

                  // A same-row target is taken even out of range while no same-row target has been
                  // taken yet.
                  if((distance != -1 || sameRow && !closeRow) && GameScreen.actors[i].kind != 28 && (!closeRow || sameRow)) {
                     best = GameScreen.actors[i];
                     this.angle = this.ownerTag;
                     range = distance;
                     closeRow = sameRow;
                  }
               }
            }
         }

         this.setTarget(best);
         // A priority target overrides the nearest one, with angle 0.
         if(priority != null) {
            this.carrier = priority;
            this.angle = 0;
         }
      } else {
         this.setTarget((Actor)null);
      }

      // hitTarget survives only in states 6 and 45.
      if(this.state != 6 && this.state != 45) {
         this.hitTarget = null;
      }

      if(this.carrier != null) {
         this.targetTimer = 30;
      }

   }

   /**
    * Nearest actor ahead in x, by facing, that can be collected (30), carried (31) or moved (27),
    * at least 120 pixels away unless it is a horizontal kind 30.
    */
   void findPickup() {
      this.grabTarget = null;
      if(this.canAim()) {
         int x = this.posX;
         int bestDistance = Integer.MAX_VALUE;

         for(int i = 0; i < GameScreen.entityCount; ++i) {
            Actor other = GameScreen.actors[i];
            if(other != null) {
               int dx = other.posX - x >> 8;
               int distance = MathUtil.abs(dx);
               if((distance >= 120 || other.kind == 30 && other.isHorizontal()) && distance < bestDistance && (other.kind == 30 && other.canCollect() || other.kind == 31 && other.canCarry() || other.kind == 27 && other.canMoveFree()) && (dx > 0 && !this.isFlipped() || dx < 0 && this.isFlipped())) {
                  this.grabTarget = other;
                  bestDistance = distance;
               }
            }
         }
      }

   }

   boolean canMount() {
      return GameScreen.activeCutscene != null && !GameScreen.activeCutscene.suppressed?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 45;
   }

   /**
    * Only runs in ride mode. range shrinks to the nearest match within 800 pixels; interactTarget
    * keeps its previous value when nothing is found.
    */
   void findNearestPeer() {
      if(GameScreen.isMapFlagA()) {
         if(this.canMount()) {
            int range = 800;

            for(int i = 0; i < GameScreen.entityCount; ++i) {
               Actor other = GameScreen.actors[i];
               if(GameScreen.actors[i] != null && (other.kind == 1 && other.state != 5 && other.params[3] != 3 || other.kind == 33 && !other.isDepleted() && other.state == 3 && other.state != 2 && other.state != 0) && other.anchor2 == null) {
                  int distance = this.distanceTo(other, range);
                  if(distance != -1) {
                     this.interactTarget = other;
                     range = distance;
                  }
               }
            }
         } else {
            this.interactTarget = null;
         }
      }

   }

   /**
    * Entry work for each state, mostly the first animation. this.state is written only at the end,
    * so the cases still see the previous state; case 27 uses that to choose the falling death.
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
         this.resetMovement();
         this.playAnim(72, -1);
         break;
      case 13:
         this.resetMovement();
         this.playAnim(73, 1);
         break;
      case 14:
         this.resetMovement();
         this.playAnim(188, 1);
         break;
      case 15:
         // Entering 15 puts the player on the anchor kept during state 16.
         this.posX = this.anchor.posX;
         this.posY = this.anchor.posY;
         this.anchor.setPosition(this.posX, this.posY, false);
         this.playAnim(190, -1);
         break;
      case 16:
         this.playAnim(190, -1);
         break;
      case 17:
         this.resetMovement();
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
         this.playAnimation(13, 1);
         GameScreen.startScroll(27);
         break;
      case 21:
         this.playAnimation(16, 1);
         GameScreen.startScroll(27);
         break;
      case 22:
      case 24:
         GameScreen.startScroll(16);
         // Dash 22 gets the halo: the sprite is reused or made from sheet 7, flipped with the
         // player and playing animation 5.
         if(newState == 22) {
            if(this.haloSprite == null || this.haloSprite != null && this.haloSprite.getSprite() != GameScreen.actorPool[7]) {
               if(this.haloSprite != null) {
                  this.haloSprite.setSprite(GameScreen.actorPool[7]);
               } else if(this.haloSprite == null) {
                  this.haloSprite = new Sprite(GameScreen.actorPool[7], this.pixelX, this.pixelY);
               }
            }

            if(this.isFlipped()) {
               this.haloSprite.drawFlags |= 1;
            } else {
               this.haloSprite.drawFlags &= -2;
            }

            this.haloSprite.setAnimation(5, -1);
            this.playAnim(5, 1);
         } else {
            this.playAnim(171, 1);
         }

         // Dash speeds are 10240 (40 pixels a tick) across and 6144 (24) vertically, each with a
         // wall-slide probe. The dash speed is copied after the first move, so a dash into a wall
         // starts from the clipped speed.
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

         this.applyPlayerVelocity();
         this.dashX = this.velX;
         this.dashY = this.velY;
         break;
      case 23:
      case 25:
         // Landing ends the halo with animation 6, which clearEffectIfDone drops when done.
         if(this.haloSprite != null) {
            this.haloSprite.setAnimation(6, 1);
         }

         if(newState == 23) {
            this.playAnim(6, 1);
         } else {
            this.playAnim(172, 1);
         }

         this.applyPlayerVelocity();
         break;
      case 26:
         this.resetMovement();
         this.computeTileIndex();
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
         GameScreen.startScroll(17);
         break;
      case 29:
         if(this.getLevelIndex() == 1) {
            GameScreen.startScroll(18);
         } else {
            GameScreen.startScroll(19);
            if(GameScreen.currentLevel == 0) {
               this.getCellUnderneath().setPalette(0);
            }
         }

         this.playAnim(68, 1);
         break;
      case 30:
         this.playAnim(102, 1);
         break;
      case 31:
         this.resetMovement();
         this.playAnim(31, 1);
         break;
      case 32:
         this.resetMovement();
         this.playAnim(34, 1);
         GameScreen.startScroll(27);
         break;
      case 34:
         this.playAnim(56, 1);
         GameScreen.startScroll(27);
         break;
      case 35:
         this.playIdleAnim(-1);
         break;
      case 37:
         this.fallAnim = 193;
         this.playAnimation(this.fallAnim, -1);
         break;
      case 38:
         this.playAnimation(195, -1);
         break;
      case 39:
         this.resetMovement();
         this.playAnimation(196, 1);
         break;
      case 40:
         this.resetMovement();
         this.playAnimation(197, 1);
         break;
      case 41:
      case 42:
         this.resetMovement();
         // State 41 uses one charge from params[10], not going below 0.
         if(newState == 41) {
            --this.params[10];
            if(this.params[10] <= 0) {
               this.params[10] = 0;
            }
         }

         this.playAnim(1, 1);
         break;
      // State 43: a spiral toward the top middle of blockMask, radius 280 pixels, with 200 pixels
      // of height lost evenly over the animation; the leap target is the centre's x at the
      // player's height, and the player turns to face it.
      case 43:
         this.playAnim(267, 1);
         this.destX = this.targetPixelX = (GameScreen.blockMask[0] + GameScreen.blockMask[2]) / 2;
         this.destY = this.targetPixelY = GameScreen.blockMask[1];
         this.orbitAngle = MathUtil.angle(this.posX - this.targetPixelX, this.posY - this.targetPixelY);
         this.orbitAngle = MathUtil.toInt(this.orbitAngle);
         this.orbitStep = (MathUtil.toInt(Constants.restAngle) - this.orbitAngle) / this.getSequenceLength();
         this.orbitRadius = 71680;
         this.orbitZ = 51200;
         this.orbitShrink = this.orbitZ / this.getSequenceLength();
         this.waypointX = this.posX;
         this.waypointY = this.posY;
         this.targetX = this.destX;
         this.targetY = this.posY;
         if(this.destX - this.posX >> 8 > 0) {
            this.setFacing(false);
            break;
         }

         if(this.destX - this.posX >> 8 < 0) {
            this.setFacing(true);
         }
         break;
      case 44:
         this.resetMovement();
         this.playAnim(268, -1);
         break;
      case 45:
         ++this.layer;
         this.playAnimation(59, 1);
         break;
      case 46:
         this.playAnimation(59, 1);
         break;
      case 47:
         this.resetMovement();
         // Slide states 47 and 50 switch to weapon slot 0.
         this.setActiveSlot(0);
         this.playAnim(113, -1);
         break;
      case 48:
         this.velX = 0;
         this.playAnim(116, 1);
         break;
      case 49:
         this.resetMovement();
         this.playAnim(114, 1);
         break;
      case 50:
         this.setActiveSlot(0);
         this.playAnimation(113, -1);
         break;
      case 51:
         this.playAnimation(116, 1);
         break;
      case 52:
         this.playAnimation(114, 1);
         break;
      case 53:
         this.playAnimation(270, 1);
         break;
      case 54:
         this.playAnimation(37, 1);
         break;
      case 55:
         this.resetMovement();
         this.updateLinked2();
         this.playAnimation(192, 1);
         break;
      case 56:
         this.playAnimation(15, 1);
         break;
      case 57:
         this.resetMovement();
         // A depleted partner rests with animation 40, otherwise 75.
         if(this.partner.isDepleted()) {
            this.playAnim(40, -1);
         } else {
            this.playAnim(75, -1);
         }

         this.partner.clearLinkedFlags();
         break;
      case 58:
         this.playAnim(76, 1);
         break;
      case 59:
         this.playAnim(133, 1);
         break;
      case 60:
         this.resetMovement();
         this.playAnim(1, -1);
         break;
      case 61:
         this.playAnim(MathUtil.randomInt(7, 9), 1);
         break;
      case 62:
         this.playAnim(31, 1);
         GameScreen.startScroll(27);
         break;
      case 63:
         this.resetMovement();
         this.playAnimation(139, -1);
         this.partner.playAnimation(7, -1);
         break;
      case 64:
         this.playAnimation(140, -1);
         this.partner.playAnimation(8, -1);
         break;
      case 65:
         this.playAnimation(141, 1);
         this.partner.playAnimation(9, 1);
         break;
      case 66:
         // Firing state 66 spawns shot 32 on entry.
         GameScreen.spawnSimple(this.posX, this.posY, 32, this.isFlipped());
         this.playAnimation(142, 1);
         this.partner.playAnimation(9, 1);
         break;
      case 67:
         this.playAnimation(143, 1);
         break;
      case 68:
         this.playAnimation(137, 1);
         this.partner.updateBounds(0);
         int anchorX = this.partner.getMidX(0);
         int anchorY = this.partner.getMidY(0) - -15360;
         // Spreading over getSequenceLength()+2 ticks brings the player to 60 pixels below the mount
         // anchor as the animation ends.
         this.velX = (anchorX - this.posX) / (this.getSequenceLength() + 2);
         this.velY = (anchorY - this.posY) / (this.getSequenceLength() + 2);
         GameScreen.startScroll(27);
         break;
      case 69:
         this.resetMovement();
         this.playAnimation(138, 1);
         GameScreen.startScroll(27);
         break;
      case 70:
         this.playAnim(87, 1);
         break;
      case 71:
         if(this.destY >= this.waypointY) {
            this.playAnim(89, 1);
            break;
         }

         this.playAnim(90, 1);
         break;
      case 72:
         this.playAnim(15, 1);
         GameScreen.startScroll(27);
         break;
      case 73:
         this.resetMovement();
         this.velX = 512;
         this.playAnim(262, -1);
         GameScreen.player.sprite2.play(17, -1, true);
         break;
      case 74:
         // Cursor state 74 loads weapon 6 into the active slot.
         GameScreen.clearFlags(4);
         this.applyPowerup(6);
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
         this.resetMovement();
         this.playIdleAnim(-1);
         break;
      case 81:
         this.resetMovement();
         this.playIdleAnim(-1);
         break;
      case 82:
         this.playMoveAnim(-1);
         break;
      case 83:
         this.resetMovement();
         this.playIdleAnim(-1);
         break;
      case 84:
         this.playMoveAnim(-1);
         break;
      case 85:
         this.resetMovement();
         this.playAnim(188, 1);
         break;
      case 86:
         this.setFacing(GameScreen.player.isFlipped());
         this.playAnim(208, 1);
         break;
      case 87:
         this.resetMovement();
         this.playAnim(210, 1);
         break;
      case 88:
         this.resetMovement();
         this.playAnim(211, 1);
         break;
      case 89:
         // Resets the slider tick count for the next judgement.
         this.playAnim(1, -1);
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
    * Lowers the player 120 pixels, then starts the straight jump of state 34 from (fromX, fromY)
    * to (toX, toY).
    */
   void placeAt(int fromX, int fromY, int toX, int toY) {
      this.posY += 30720;
      this.jumpFrames2 = 0;
      this.jumpStartX = fromX;
      this.jumpStartY = fromY;
      this.targetX = toX;
      this.targetY = toY;
      this.setState(34);
   }

   /**
    * Leaving a type-38 mount drops the partner and frees the mount box.
    */
   public void setHoverTarget(Actor vehicle) {
      if(vehicle.kind == 38) {
         this.partner = null;
         this.resetMovement();
         this.refreshLinks();
      }

   }

   /**
    * For type 38 the mount's box (from computeBox(1)) becomes the ride limits, in pixels. Other
    * mount types switch straight into their ride state; type 36 returns early and skips the final
    * resetMovement.
    */
   public void setLockTarget(Actor mount) {
      this.partner = mount;
      this.partner.anchor2 = this;
      if(mount.kind == 38) {
         this.partner.updateBounds(1);
         wagonSlots[0] = this.partner.hitBox2[0] >> 8;
         wagonSlots[1] = this.partner.hitBox2[1] >> 8;
         wagonSlots[2] = this.partner.hitBox2[2] >> 8;
         wagonSlots[3] = this.partner.hitBox2[3] >> 8;
      } else {
         if(mount.kind == 36) {
            this.setState(73);
            mount.transitionLocked(2);
            this.swayOffset = 0;
            mount.resetMovement();
            GameScreen.clearFlags(8);
            return;
         }

         if(mount.kind == 33) {
            this.setState(57);
            mount.state = 4;
            this.swayOffset = 0;
            if(this.isGuarding()) {
               if(GameScreen.currentLevel != 3) {
                  GameScreen.startScroll(26);
               }
            }

            this.partner.posX = this.posX;
            this.partner.posY = this.posY;
            GameScreen.clearFlags(7);
         } else if(mount.kind == 1) {
            // A kind-1 mount with params[3] 3 starts the walk-on of state 68 at sway -60; other
            // kind-1 mounts start state 59 at sway -80.
            if(mount.params[3] == 3) {
               this.setState(68);
               mount.storeState(3);
               this.swayOffset = -60;
               this.partner.swayOffset = -60;
            } else {
               this.setState(59);
               mount.storeState(4);
               mount.playAnimation(6, 1);
               this.swayOffset = -80;
               this.partner.swayOffset = -80;
               GameScreen.clearFlags(7);
            }
         }
      }

      mount.resetMovement();
   }

   /**
    * Knock-back of 3 pixels a tick, away from kinds 4, 7 and 5 and along the facing of other
    * sources, then stagger state 10.
    */
   void handleHitFrom(Actor source) {
      boolean facingLeft = source.isFlipped();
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

   void setInputReady(boolean ready) {
      this.gotFlag = ready;
   }

   /**
    * Looks for a way round when a horizontal move would be fully blocked: up to 3 tiles above and
    * below in the neighbouring column, taking the first row whose cell and side pass canMoveDir.
    * The nearer gap sets bit 1 (up) or 4 (down); equal distances, including none found either way,
    * pick one at random. Otherwise the bits are cleared once the side is open.
    */
   void trySlideY(boolean left) {
      this.updateBounds(1);
      int tileX = (this.posX >> 8) / 40;
      int tileY = (this.posY >> 8) / 40;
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

      int restX = this.accel;
      int moveX = this.velX;
      int x = this.posX;
      int y = this.posY;
      int leftEdge = this.hitBox2[0];
      int rightEdge = this.hitBox2[2];
      // Trial move to see whether any part of the move survives clamping; the position is put back
      // at once.
      this.shiftPosition(restX, 0, moveX, 0);
      this.snapToGrid(true);
      int clamped = this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)?this.clampMoveX(x, y, leftEdge, rightEdge, this.velX):moveX;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.updateBounds(1);
      if(this.blockedDirs == 0 && !moving) {
         int upSteps = 4;
         int downSteps = 4;

         // A gap 1 row up and 3 rows down gives upSteps 1 and downSteps 3, so bit 1 slides up.
         for(int step = 1; step < 4; ++step) {
            this.computeTileIds(tileX + stepX, tileY - step, stepX, -step);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               upSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.computeTileIds(tileX + stepX, tileY + step, stepX, step);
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

      if(this.canMoveDir(side)) {
         this.blockedDirs = 0;
      }

   }

   /**
    * Never excludes a target in this class.
    */
   boolean isIgnoredTarget(Actor target) {
      return false;
   }

   /**
    * Vertical twin of trySlideY, probing 3 tiles left and right in the row ahead and setting 8 or
    * 16; equal distances set no bit.
    */
   void trySlideX(boolean up) {
      this.updateBounds(1);
      int tileX = (this.posX >> 8) / 40;
      int tileY = (this.posY >> 8) / 40;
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

      int restY = this.accelY;
      int moveY = this.velY;
      int x = this.posX;
      int y = this.posY;
      int topEdge = this.hitBox2[1];
      int bottomEdge = this.hitBox2[3];
      this.shiftPosition(0, restY, 0, moveY);
      this.snapToGrid(true);
      int clamped = this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)?this.clampMoveY(x, y, topEdge, bottomEdge, this.velY):moveY;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.updateBounds(1);
      if(this.blockedDirs == 0 && !moving) {
         int leftSteps = 4;
         int rightSteps = 4;

         for(int step = 1; step < 4; ++step) {
            this.computeTileIds(tileX - step, tileY + stepY, -step, stepY);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               leftSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.computeTileIds(tileX + step, tileY + stepY, step, stepY);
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
    * When the target is not one of the listed excluded cases, or Actor.isDefeated, or neither
    * canInteractWith nor canPassHazard holds, it is valid only if it isSpecialType2 overlapping
    * the player or isSpecialAttack touching the player's rectangle; in every other case it is
    * valid.
    */
   boolean isValidTarget(Actor target) {
      int distance = GameScreen.distanceBetween(target, this);
      return !this.isIgnoredTarget(target) && (target.kind != 30 || !target.isAttachable()) && (target.kind != 31 || !target.isMover()) && (target.kind != 26 || !target.isInteractive() || this.getLevelIndex() == 3) && (target.kind != 27 || !target.isFreeToAct()) && (target.kind != 22 || !target.isActionable()) && target.kind != 28 && (target.kind != 4 || !GameScreen.isTargetable(target)) && (target.kind != 100 || !target.isActive()) && (target.kind != 20 || !target.isCarryItem()) && (target.kind != 19 || !target.isTriggered()) || Actor.isDefeated(target) || !this.canInteractWith(target) && !this.canPassHazard(target, distance)?(target.isSpecialType2() && target.overlapsPlayer()?true:target.isSpecialAttack() && target.touchesPlayerRect()):true;
   }

   // Values Actor sets on the player that the player's own code does not read: a ladder contact (Actor puts
   // the player in state 34 with the ladder's top and bottom tile rows), a slide contact, the pulse counter,
   // and the alternate draw path of Actor.paint.
   boolean climbing;
   int climbTop;
   int climbBottom;
   boolean inClimbZone;
   int doorTimer;
   boolean unlocked;

   // The player is holding an actor while ridingTarget is set (Actor tests
   // `player.isRiding() && player.ridingTarget == this`).
   boolean isRiding() {
      return this.ridingTarget != null;
   }

   // The player's own reload gauge sprite (drawn by drawAttachments beside effectSprite) and speech bubble (updated
   // each tick and dropped when done).
   Sprite reloadSprite;
   TextBubble overlayEffect;

   // Player state that Actor's player drawing (render, paintTo) reads and that nothing sets: the split-view
   // bands and the ghost-trail count. The blink reads hurtTimer and the prompt reads gotFlag.
   int viewTop;
   int viewBottom;
   int ghostCount;
}
