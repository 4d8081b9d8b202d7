/*
 * Runs a player-controlled actor as a state machine. Each frame runAction ticks cooldowns and
 * reloads and scans for hazards, aim targets, hook partners and mounts. It then dispatches on
 * state to a handler that reads keys and sets speed and animation, and that mostly waits for
 * animator.isFinished() before changing state; motion is applied last. setState holds the entry
 * setup for most states, though several handlers assign state directly. Moves pass through
 * applyVelocity and moveWithCollision, which check tiles, edgeLimits and, while riding,
 * rideLimits, and which slide around corners using blockedDirs. Weapons sit in slotStats as two
 * triples of kind, clip and reserve, sized by Tables.weaponStats rows of six.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class PlayerCharacter extends Actor {

   public static boolean musicEnabled;
   /**
    * Countdown for the summon and prompt states. initSpawn and initTimed set it together with
    * lastStateTimer, so drawTimerBar starts full. handleSummon takes one from it per frame, while
    * handleCountdown subtracts MathUtil.frameTime.
    */
   static int stateTimer;
   static int lastStateTimer;
   /**
    * Slider mini-game state. sliderX is the marker's screen x, with 0 meaning not yet placed.
    * sliderDir is 1 while moving toward the right end and 0 toward the left. sliderTicks counts
    * frames since setState(89) or the last resolved attempt.
    */
   static int sliderX;
   static int sliderDir;
   static int sliderTicks;
   /**
    * Attempts that missed the centre in the slider mini-game. advanceStep raises it, and
    * handleGuardE uses it as the index into stepRewards.
    */
   static int stepCount;
   /**
    * Summon setup from initSpawn. spawnKind picks the key bit (1 << spawnKind) that handleSummon
    * waits for, and spawnPoint is the node its items fly to.
    */
   static int spawnKind;
   static PathNode spawnPoint;
   /**
    * Timed prompt setup from initTimed. targetId is the event fired when the prompt resolves
    * either way, and nextState is the animation played on answer 1.
    */
   static int targetId;
   public static int nextState;
   /**
    * Pixel bounds, in the order left, top, right, bottom, that isEdgeBlocked tests the player's
    * bounds against. resetEdgeLimits opens them to 0, 0 and the extents in
    * GameEngine.cameraOffsets.
    */
   public static int[] edgeLimits = new int[4];
   /**
    * Pixel bounds of the vehicle being ridden, copied from its bounds when mount gets a type 38
    * actor and reopened by resetRideLimits. canMoveDir, atLimit and the clamp helpers use them in
    * place of tiles while riding.
    */
   public static int[] rideLimits = new int[4];
   public static int[] auxLimits = new int[8];
   /**
    * Each direction table holds nine animation ids indexed by dirIndex = (degrees of heading + 23)
    * / 45, so entries 0 and 8 both serve a heading near 0. For example a heading of 100 degrees
    * gives (100 + 23) / 45 = 2, so idleFrames picks 23. The Alt tables replace their partners
    * while isLeftRail holds.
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
    * Status text ids that handleGuardE hands to GameEngine.setStatusText, indexed by stepCount;
    * the five entries cover stepCount 0 to 4.
    */
   static int[] stepRewards = new int[]{100, 103, 105, 107, 109};
   /**
    * Aim target chosen each frame by findTargets through setTarget, which keeps the previous one
    * in prevTarget.
    */
   Actor grabTarget;
   /**
    * Number of heldEntities entries in use. addHeld fills entries from 0 up to 10, and clearHeld
    * empties all of them.
    */
   int heldCount;
   Actor prevTarget;
   /**
    * Frames the aiming pose survives after the target is lost. findTargets sets it to 30 whenever
    * grabTarget is set, runAction counts it down, and getIdleAnim keeps the directional pose while
    * it is positive.
    */
   int targetTimer;
   /**
    * Dash trail sprite created in setState for state 22. runAction drops it in any state other
    * than 22 and 23, and clearEffectIfDone drops it once its closing track 6 ends.
    */
   SoundManager effectSprite;
   SoundManager dashSprite;
   /**
    * Dash velocity captured at the end of setState for states 22 and 24. Each frame handleRecoil
    * moves one axis of it 1024 toward zero.
    */
   int dashX;
   int dashY;
   /**
    * heading is the aim angle used for directional poses and projectiles. lastHeading is the angle
    * used when a shot is spawned, refreshed from the target at that moment.
    */
   int heading;
   int lastHeading;
   /**
    * Frames the attack key has been held during a multi-grab. A new actor is taken each time it
    * reaches 16 plus 4 per actor already held.
    */
   int grabTicks;
   /**
    * How many actors the last release let go, or 1 when the release held none.
    */
   int releaseCount;
   private int fallAnim;
   /**
    * Speed of the cursor actor in handleTraverse, in pixels per frame, built up by
    * readDirectionInput.
    */
   public int inputDx;
   public int inputDy;
   /**
    * Which of the two slotStats triples is in use, 0 or 1.
    */
   int activeSlot;
   /**
    * Special move set by setMode. Only mode 1 does anything in updateMode and handleThrow, and
    * canStartMode needs it to be nonzero.
    */
   int mode;
   /**
    * Destination node of the flight in handleRise.
    */
   public PathNode aimPoint;
   /**
    * Start of that flight, saved by handleCharging; flightStep counts its frames.
    */
   public int startX;
   public int startY;
   public int idleTicks;
   public int flightStep;
   /**
    * End of a path. jumpTo and setState(43) write fixed-point positions here for the curve in
    * handleCharging2, while handleCartIdle stores screen coordinates here instead.
    */
   public int jumpEndX;
   public int jumpEndY;
   /**
    * waypoint and dest are the two ends of the line that drawCursor draws. origin is the centre
    * that the spiral and swing states move around.
    */
   public int waypointX;
   public int waypointY;
   public int originX;
   public int originY;
   public int destX;
   public int destY;
   public int targetX;
   /**
    * Angle from the last distanceTo call, masked to its low 30 bits. findTargets copies it into
    * heading for the target it keeps.
    */
   int ownerTag;
   /**
    * Spiral and pendulum state. orbitAngle and orbitStep are fixed-point angles, and orbitRadius
    * is the distance from origin. orbitZ is the remaining length, which moveAlongPath counts down
    * by orbitShrink each frame.
    */
   public int orbitStep;
   /**
    * Swing charge. swingLevel drops by one each time the 20-frame swingTimer runs out in
    * handleSwing. It sets both the pendulum strength in resetSwing and how far the release jump is
    * pulled in.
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
    * Frame counter for the curves in handleCharging2 and handleCartIdle; each curve ends once the
    * counter reaches getTileRows().
    */
   public int jumpFrames2;
   /**
    * Actors used by the hook and mount moves. hitTarget is read by updateMode and handleThrow and
    * cleared by findTargets outside states 6 and 45. pendingTarget is what updateMode aims the
    * hook at, pairedPeer comes from findPickup, nearestPeer from findNearestPeer, and mountTarget
    * is the actor being jumped to.
    */
   Actor hitTarget;
   Actor pairedPeer;
   Actor pendingTarget;
   Actor nearestPeer;
   Actor mountTarget;
   /**
    * Nodes that the swing and slide states jump toward. handleThrow looks them up from the hit
    * actor's stats[3] and stats[4].
    */
   public PathNode rightLimit;
   public PathNode leftLimit;
   public int jumpStartX;
   public int jumpStartY;
   /**
    * Actors caught by the multi-grab, at most 10, marked with flag 8192 until released.
    */
   Actor[] heldEntities = new Actor[10];
   int lastSlot = -1;
   /**
    * inputReady gates beginGrab, updateMode and the riding actions. When canAct is false,
    * runAction wipes the movement keys (mask 16350) each frame.
    */
   boolean inputReady = true;
   boolean frozen = false;
   boolean canAct = true;
   int zeroCount = 0;
   /**
    * Corner-slide bits set by trySlideY and trySlideX and read by moveWithCollision. Bit 1 slides
    * toward the tile above, 4 toward the tile below, 8 toward the left column and 16 toward the
    * right column. runAction clears them every frame outside states 2 and 11.
    */
   int blockedDirs = 0;
   int spareCounter = 0;
   /**
    * Two triples of slot kind, clip and reserve, at indexes activeSlot * 3 + 0, + 1 and + 2.
    */
   public int[] slotStats = new int[6];
   /**
    * Dash direction for states 22 and 24: 1 is negative y, 2 negative x, 3 positive y and 4
    * positive x, with 0 once the dash is done.
    */
   public int dashMode = 0;
   public int sideMode = 0;
   public boolean slopeActive = false;
   public boolean railMode = false;
   public int set1 = 0;
   public int set2 = 0;
   public int set3 = 0;
   /**
    * Frames of protection left after a hit. takeHit and checkPickups do nothing while it is
    * positive.
    */
   public int cooldown2 = 0;
   /**
    * While this is positive, handleRecoil counts it down instead of decaying the dash.
    */
   public int recoilCount = 0;
   /**
    * Frames spent pressing onto a run of special tiles in handleNormal. Six of them trigger state
    * 20 or 21, and entering state 1 resets the count.
    */
   public int comboCount = 0;
   /**
    * Fixed-point speeds for the vehicle states, set per profile by setSpeedProfile; these start
    * values match profile 1. speedNormal is the cruise speed, and speedReverse and speedJump
    * replace it for keys 4242 and 8776. speedVert is the vertical speed, and also the corner-slide
    * speed on type 1 and 33 partners.
    */
   public int speedNormal = 5376;
   public int speedVert = 3584;
   public int speedReverse = 3840;
   public int speedJump = 7168;
   /**
    * State queued for later, -1 for none. resolveState prefers it, findTargets rebuilds the value
    * 26 each scan while a threat is near, and handleSummon sets 29 on the player.
    */
   public int pendingState = -1;
   public int defaultState = -1;
   public boolean grabStarted = false;
   /**
    * Pendulum acceleration; resetSwing recomputes it from Tables.swingStrength before each swing.
    */
   public int swingAccel = MathUtil.toAngle(8);
   public int maxEnergy = 100;
   public int blinkTimer = 0;
   public int hintTimer = 0;
   public int lockTimer = 0;


   /**
    * Prepares the summon state. Both timers get the same start so the bar in drawTimerBar is full,
    * and the spawn node is looked up once here rather than each frame.
    */
   public static void initSpawn(int timer, int kind, int pointId) {
      stateTimer = timer;
      lastStateTimer = timer;
      spawnKind = kind;
      spawnPoint = Actor.findEntryById(pointId);
   }

   /**
    * Prepares the timed prompt run by handleCountdown. Like initSpawn, it sets both timers so the
    * bar starts full.
    */
   public static void initTimed(int timer, int target, int next) {
      stateTimer = timer;
      lastStateTimer = timer;
      targetId = target;
      nextState = next;
   }

   /**
    * Shows the remaining share of stateTimer against its starting value.
    */
   public static void drawTimerBar(Graphics g) {
      drawProgressBar(g, stateTimer, lastStateTimer);
   }

   /**
    * Draws the slider track (frame 31) 130 pixels above the player and the marker over it. The
    * marker uses frame 33 while isSliderCentered holds and frame 32 otherwise.
    */
   public static void drawSlider(Graphics g) {
      int centerX = GameEngine.player.screenX;
      int y = GameEngine.player.screenY - 130;
      GameEngine.fontLayers[10].paintFrame(g, 31, centerX, y, 0);
      // A marker left of the track, such as the unset value 0 before moveSlider first runs, is
      // moved to the track's left end; sliderX itself is updated here, not only the drawing.
      if(sliderX < centerX - 44) {
         sliderX = centerX - 44;
      }

      if(isSliderCentered()) {
         GameEngine.fontLayers[10].paintFrame(g, 33, sliderX, y, 0);
      } else {
         GameEngine.fontLayers[10].paintFrame(g, 32, sliderX, y, 0);
      }

   }

   /**
    * Draws a 50 by 5 bar above the player's hit box, with a one-pixel black frame around it and a
    * fill of value * 50 / max pixels. For example value 30 of max 120 fills 12 pixels. max must
    * not be zero.
    */
   public static void drawProgressBar(Graphics g, int value, int max) {
      int x = GameEngine.player.screenX - 25;
      int y = GameEngine.toScreenY(GameEngine.player.hitBox[1]) - 5 + 0;
      g.setColor(0);
      MathUtil.fillRect(g, x - 1, y - 1, 52, 7);
      g.setColor(16777215);
      MathUtil.fillRect(g, x, y, 50, 5);
      g.setColor(16711680);
      MathUtil.fillRect(g, x, y, value * 50 / max, 5);
   }

   /**
    * Counts one missed attempt; the fifth call from zero returns true.
    */
   public static boolean advanceStep() {
      return ++stepCount >= 5;
   }

   /**
    * Moves the marker 11 pixels per frame across an 88-pixel track centred on the player, turning
    * at each end, so it takes 8 frames to cross from one end to the other. For example, with the
    * player at x 400 the track runs from 356 to 444.
    */
   public static void moveSlider() {
      int minX = GameEngine.player.screenX - 44;
      int maxX = minX + 88;
      // A value of 0 means the marker is not yet placed, so it starts at the left end heading
      // right.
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

      // handleGuardC ends an attempt after 80 of these ticks.
      ++sliderTicks;
   }

   /**
    * True within 5 pixels either side of the player's x. From the left end the 11-pixel steps land
    * on centre - 44, - 33, - 22 and - 11, then exactly on the centre. The return pass from + 44
    * hits the centre the same way, so each pass is centred for one frame while the player stays
    * put.
    */
   public static boolean isSliderCentered() {
      int centerX = GameEngine.player.screenX;
      return sliderX >= centerX - 5 && sliderX <= centerX + 5;
   }

   /**
    * Turns the held keys into a cursor speed. Each held axis gains 6 pixels a frame up to 16,
    * going 6, 12, then 16, and a released axis stops at once. Reversing from 16 passes through 10
    * and 4 before the new direction builds up.
    */
   private void readDirectionInput() {
      int dirX;
      if(GameEngine.isKeyDown(4242)) {
         dirX = -1;
      } else {
         dirX = 0;
      }

      // This check comes second, so when keys 4242 and 8776 are both down the positive direction
      // wins. The same holds for 1038 and 2944 below.
      if(GameEngine.isKeyDown(8776)) {
         dirX = 1;
      }

      int dirY;
      if(GameEngine.isKeyDown(1038)) {
         dirY = -1;
      } else {
         dirY = 0;
      }

      if(GameEngine.isKeyDown(2944)) {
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
    * With a partner, not on a locked cart and not riding, any target counts; otherwise the target
    * must lie within aim range.
    */
   boolean canInteractWith(Actor target) {
      return this.partner != null && !this.isOnCartLocked() && !this.isRiding()?true:this.checkTarget(target);
   }

   /**
    * Adds a target to the multi-grab; once the list holds 10, further targets are ignored. The
    * label sprite is made once per target and restarted on track 4 each time the target is added.
    */
   public void addHeld(Actor target) {
      if(this.heldCount < 10) {
         target.setFlag(8192);
         if(target.labelSprite == null) {
            target.labelSprite = new SoundManager(GameEngine.spritePool[1], this.screenX, this.screenY);
         }

         target.labelSprite.switchTrack(4, 1);
         this.heldEntities[this.heldCount++] = target;
      }

   }

   /**
    * Shared walk handler for the movement states. While any key in mask 16350 is held and the
    * player stands on a solid tile or rides, one key is acted on in a fixed order, straight moves
    * first and combined ones after. When none is held the player stops and may go to idleState.
    */
   public void handleMoveInput(int speedX, int speedY, int idleState) {
      if(GameEngine.isKeyDown(16350)) {
         this.updateTileIndex();
         if(Actor.isSolidTile(this.neighborTiles[8]) || this.isRiding()) {
            // Velocity is rebuilt from zero each frame, so releasing a key stops the player at
            // once.
            this.velX = 0;
            this.velY = 0;
            int facing;
            if(GameEngine.isKeyDown(1028)) {
               this.moveVertical(true, true, speedY);
               facing = 1;
            } else if(GameEngine.isKeyDown(2304)) {
               this.moveVertical(false, true, speedY);
               facing = 1;
            } else if(GameEngine.isKeyDown(4112)) {
               this.moveHorizontal(true, true, speedX);
               facing = 0;
            } else if(GameEngine.isKeyDown(8256)) {
               this.moveHorizontal(false, true, speedX);
               facing = 2;
            } else if(GameEngine.isKeyDown(2)) {
               this.velY = -speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameEngine.isKeyDown(128)) {
               this.velY = speedY;
               this.moveHorizontal(true, false, speedX);
               facing = 0;
            } else if(GameEngine.isKeyDown(8)) {
               this.velY = -speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else if(GameEngine.isKeyDown(512)) {
               this.velY = speedY;
               this.moveHorizontal(false, false, speedX);
               facing = 2;
            } else {
               facing = 1;
            }

            // On a vehicle the corner-slide bits are dropped before the move is applied.
            if(this.isRiding()) {
               this.blockedDirs = 0;
            }

            this.applyVelocity();
            this.setAnimation(this.getMoveAnim(), -1);
            // Facing follows movement: on a vehicle it follows the chosen key, otherwise the sign
            // of velX >> 8. Because the shift rounds down, any negative velX turns the facing,
            // while a positive velX under 256 leaves it as it was. setPaused(true) goes with
            // negative x, as in handleHitFrom.
            if(!this.isAirborne()) {
               if(this.isRiding()) {
                  if(facing == 2) {
                     this.setPaused(false);
                  } else if(facing == 0) {
                     this.setPaused(true);
                  }
               } else if(this.velX >> 8 < 0) {
                  this.setPaused(true);
               } else if(this.velX >> 8 > 0) {
                  this.setPaused(false);
               }
            }
         }
      } else {
         this.velX = 0;
         this.velY = 0;
         // getTileX() is compared with animation ids throughout this class. Stopping only switches
         // to idleState when it is not 1, and then resets the zoom that handleNormal builds up.
         if(this.getTileX() != 1) {
            this.setState(idleState);
            this.updateBounds(true);
            GameEngine.zoomFactor = 0;
         }
      }

   }

   /**
    * Only slot kinds 5 and 6 keep a held list; with any other slot this returns false, even for an
    * actor still listed.
    */
   public boolean isHeld(Actor target) {
      int slot = this.getSlotType();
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
    * Type 1 always counts. Types 30, 31 and 27 count only while neither attacking nor charging,
    * and type 4 counts when GameEngine.isMatchingType accepts it.
    */
   boolean isThreat(Actor target) {
      return target.type == 1 || target.type == 30 && !target.isAttacking() && !target.isCharging() || target.type == 31 && !target.isAttacking() && !target.isCharging() || target.type == 27 && !target.isAttacking() && !target.isCharging() || target.type == 4 && GameEngine.isMatchingType(target);
   }

   /**
    * Clearing the target resets heading to 0 degrees, or 180 when the player faces left, so shots
    * without a target go straight ahead.
    */
   void setTarget(Actor target) {
      this.prevTarget = this.grabTarget;
      this.grabTarget = target;
      if(this.grabTarget == null) {
         this.heading = MathUtil.toAngle(0);
         if(this.isFacingLeft()) {
            this.heading = MathUtil.toAngle(180);
         }
      }

   }

   /**
    * Draws the hook line from waypoint to dest in the hook and swing states, and during a scripted
    * screen with ScriptRunner.playerFlag. Each end is converted to screen space here.
    */
   void drawCursor(Graphics g) {
      if(this.state == 45 || this.state == 46 || this.state == 71 || this.state == 7 || this.state == 43 || this.state == 44 || GameEngine.currentScreen != null && ScriptRunner.playerFlag) {
         if(GameEngine.currentScreen != null && ScriptRunner.playerFlag) {
            this.loadBounds(2);
            // In the scripted case the line starts at the attack box point when all four of its
            // values are nonzero; otherwise the last waypoint is kept.
            if(this.attackBox[1] != 0 && this.attackBox[3] != 0 && this.attackBox[0] != 0 && this.attackBox[2] != 0) {
               this.waypointX = this.attackBox[0];
               this.waypointY = this.attackBox[1];
            }
         }

         int fromX = GameEngine.toScreenX(this.waypointX);
         int fromY = GameEngine.toScreenY(this.waypointY);
         int toX = GameEngine.toScreenX(this.destX);
         int toY = GameEngine.toScreenY(this.destY);
         g.setColor(16777215);
         // The line is drawn twice, the second copy one pixel down and right in another colour.
         MathUtil.drawLine(g, fromX + 0, fromY + 0, toX + 0, toY + 0);
         g.setColor(4915190);
         MathUtil.drawLine(g, fromX + 0 + 1, fromY + 0 + 1, toX + 0 + 1, toY + 0 + 1);
      }

   }

   /**
    * Sets the x speed for a move, lets trySlideY mark a way around a blocking corner, and returns
    * the move animation for the caller to play. keepBlocked false discards the corner bits.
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
    * Tries one axis of motion and turns it into a corrected velocity. The move is applied with
    * moveBy and checked with canMoveDir. If blocked, it is cut short to the grid or ride limit,
    * then the position is put back to x and y. Only the axis named by horizontal is written,
    * except when a corner slide needs both.
    */
   void moveWithCollision(int x, int y, int moveX, int moveY, int restX, int restY, boolean horizontal) {
      this.updateTileIndex();
      // The old edges are kept so clampMoveX and clampMoveY can measure the allowed distance from
      // where the move began.
      int top = this.bounds[1];
      int bottom = this.bounds[3];
      int left = this.bounds[0];
      int right = this.bounds[2];
      this.moveBy(restX, restY, moveX, moveY);
      this.updateBounds(true);
      // A blocked move keeps only the distance to the edge, and restX is zeroed.
      if(this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)) {
         moveX = this.clampMoveX(x, y, left, right, this.velX);
         restX = 0;
      }

      if(this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)) {
         this.canMoveDir(3);
         moveY = this.clampMoveY(x, y, top, bottom, this.velY);
         restY = 0;
      }

      // Tiles are 40 pixels, and positions are fixed point with 8 fractional bits, hence >> 8
      // before dividing. A corner bit only acts while the tile on that side is open and the edge
      // limit allows movement there.
      int tileX = (x >> 8) / 40;
      int tileY = (y >> 8) / 40;
      boolean slid;
      if((this.blockedDirs & 1) != 0 && !this.isBlocked(GameEngine.getTile(tileX, tileY - 1)) && !this.isEdgeBlocked(1)) {
         int speed = -this.moveAlongPathSpeed();
         // On a type 1 or 33 partner the slide uses speedVert. Otherwise it uses
         // moveAlongPathSpeed, which depends on the state; in state 2, for example, this gives
         // -2560.
         moveY = this.partner != null && (this.partner.type == 1 || this.partner.type == 33)?-this.speedVert:speed;
         slid = true;
      } else {
         slid = false;
      }

      if((this.blockedDirs & 4) != 0 && !this.isBlocked(GameEngine.getTile(tileX, tileY + 1)) && !this.isEdgeBlocked(3)) {
         int speed = this.moveAlongPathSpeed();
         moveY = this.partner != null && (this.partner.type == 1 || this.partner.type == 33)?this.speedVert:speed;
         slid = true;
      }

      if((this.blockedDirs & 8) != 0 && !this.isBlocked(GameEngine.getTile(tileX - 1, tileY)) && !this.isEdgeBlocked(0)) {
         int speed = -this.moveHorizontalSpeed();
         moveX = this.partner != null && (this.partner.type == 1 || this.partner.type == 33)?-this.speedVert:speed;
         slid = true;
      }

      if((this.blockedDirs & 16) != 0) {
         ++tileX;
         if(!this.isBlocked(GameEngine.getTile(tileX, tileY)) && !this.isEdgeBlocked(2)) {
            int speed = this.moveHorizontalSpeed();
            moveX = this.partner != null && (this.partner.type == 1 || this.partner.type == 33)?this.speedVert:speed;
            slid = true;
         }
      }

      // Only the axis being tested is written back, so the horizontal pass does not overwrite the
      // vertical speed, nor the vertical pass the horizontal one.
      if(horizontal) {
         this.velX = moveX;
         this.accel = restX;
      } else {
         this.velY = moveY;
         this.stunTimer = restY;
      }

      // An up or down slide writes both axes: on the vertical pass, or on the horizontal pass once
      // it slid with no vertical speed yet. For example, in state 2 with bit 1 set and the tile
      // above open, a blocked horizontal push sets velY to -2560, so the player moves up along the
      // wall.
      if((this.blockedDirs & 5) != 0 && (!horizontal || slid && this.velY == 0)) {
         this.velX = moveX;
         this.accel = restX;
         this.velY = moveY;
         this.stunTimer = restY;
      }

      // Left and right slides do the same for blocked vertical moves, once velX is zero.
      if((this.blockedDirs & 24) != 0 && slid && this.velX == 0) {
         this.velX = moveX;
         this.accel = restX;
         this.velY = moveY;
         this.stunTimer = restY;
      }

      // Restores the starting position, so the trial move leaves only the corrected velocity
      // behind.
      this.posX = x;
      this.posY = y;
   }

   /**
    * Draws the reload gauge over the player while stats[11] counts a reload, then plays its
    * closing track once the count is done. The listed states show no gauge.
    */
   void drawFlash(int x, int y, Graphics g) {
      if(this.state != 89 && this.state != 90 && this.state != 91 && this.state != 27 && this.state != 6 && this.state != 8 && this.state != 7) {
         int reload = this.stats[11];
         int reloadMax = Tables.weaponStats[GameEngine.player.getSlotType() * 6 + 3];
         // While reloading, two sprites from pool 4 are made once and kept: effect, whose frame
         // 146 is drawn clipped, and effect2, drawn after it.
         if(reload > 0) {
            GameEngine.bgLayer = true;
            this.loadBounds(4);
            if(this.effect == null) {
               this.effect = new SoundManager(GameEngine.spritePool[4], this.screenX, this.screenY);
               this.effect.switchTrack(147, -1);
            }

            if(this.effect2 == null) {
               this.effect2 = new SoundManager(GameEngine.spritePool[4], this.screenX, this.screenY);
               this.effect2.switchTrack(150, -1);
            }

            if(this.effect != null && this.effect.currentFrame() == GameEngine.spritePool[4]) {
               int top = GameEngine.toScreenY(this.hitBox[1]);
               // The clip width follows reload progress. For example, reload 30 of 60 gives 42 of
               // 84 pixels.
               int clipWidth = (reloadMax - reload) * 84 / reloadMax;
               // The clip keeps only the filled share of frame 146 and is reset to the full 800 by
               // 480 screen straight after.
               MathUtil.setClip(g, this.screenX - 42, 0, clipWidth, 480);
               this.effect.currentFrame().drawAnimFrame(g, 146, 0, this.screenX, top, 0);
               MathUtil.setClip(g, 0, 0, 800, 480);
               this.effect.setPosition(this.screenX, top);
               this.effect.draw();
            }

            if(this.effect2 != null && this.effect2.currentFrame() == GameEngine.spritePool[4]) {
               int top = GameEngine.toScreenY(this.hitBox[1]);
               this.effect2.setPosition(this.screenX, top);
               this.effect2.draw();
            }
         } else {
            // Once stats[11] is no longer positive, effect switches to track 148 and plays it
            // once. When it ends, both sprites and the background flag are dropped, and the next
            // reload makes them again.
            if(this.effect2 != null && this.effect2.currentFrame() == GameEngine.spritePool[4]) {
               this.loadBounds(4);
               int top = GameEngine.toScreenY(this.hitBox[1]);
               this.effect2.setPosition(this.screenX, top);
               this.effect2.draw();
            }

            if(this.effect != null && this.effect.currentFrame() == GameEngine.spritePool[4]) {
               this.loadBounds(4);
               if(this.effect.getTrackIndex() != 148) {
                  this.effect.switchTrack(148, 1);
               }

               int top = GameEngine.toScreenY(this.hitBox[1]);
               this.effect.setPosition(this.screenX, top);
               this.effect.draw();
               if(this.effect.isFinished()) {
                  GameEngine.bgLayer = false;
                  this.effect = null;
                  this.effect2 = null;
               }
            }
         }
      }

   }

   public void playAnim(int anim, int loops) {
      this.setAnimation(anim, loops);
   }

   /**
    * Vertical counterpart of moveHorizontal: sets velY and lets trySlideX mark a way around a
    * blocking corner.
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
    * Applies a hit unless cooldown2 protects the player or canInteract2 is false. Sound, scene
    * timer and flash play even when GameEngine.playerInvincible skips the damage. The reaction
    * then depends on what the player stands on or rides and, on foot, on kind.
    */
   void takeHit(Actor source, int damage, int kind) {
      if(this.cooldown2 <= 0 && this.canInteract2()) {
         GameEngine.playSound(25);
         GameEngine.setSceneTimer(2);
         GameEngine.flashScreen();
         if(!GameEngine.playerInvincible) {
            this.stats[2] -= damage;
         }

         // Kind 7 drops health to zero after the damage step, so it kills even with invincibility
         // on.
         if(kind == 7) {
            this.stats[2] = 0;
         }

         // Health at or below zero ends in state 27 with a 300-frame scene timer. A busy player
         // (states 74 and 5) takes the damage but keeps its state.
         if(this.stats[2] <= 0) {
            GameEngine.playSound(25);
            this.stats[2] = 0;
            this.setState(27);
            GameEngine.setSceneTimer(300);
         } else if(!this.isBusy()) {
            if(this.isFalling()) {
               this.setState(49);
            } else if(this.isLeftRail()) {
               this.setState(58);
            } else if(this.isOnCartLocked()) {
               if(this.partner.state == 5) {
                  this.handleHitFrom(source);
               } else {
                  this.setState(67);
               }
            } else if(this.isOnCart()) {
               this.setState(61);
            } else if(this.state != 7 && this.state != 8) {
               if(this.state != 26 && (this.partner == null || this.isRiding())) {
                  // Kinds 0, 4, 5, 9 and 10 play a stagger in state 9, and kind 1 starts a
                  // 16-frame cooldown and then knocks back. Kind 12 knocks back with no cooldown,
                  // and kinds 3 and 13 go through handleHitFrom. Kind 14 starts a spawn batch and
                  // state 11 with state 27 queued. Other kinds change nothing after the damage.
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
                     this.setCooldown(16);
                     break;
                  case 3:
                  case 13:
                     this.handleHitFrom(source);
                     return;
                  case 12:
                     break;
                  case 14:
                     if(this.canAttack()) {
                        GameEngine.startSpawnBatch(2, GameEngine.toScreenX(this.posX), GameEngine.toScreenY(this.posY));
                        this.pendingState = 27;
                        this.setState(11);
                     }
                     return;
                  default:
                     return;
                  }

                  // Knockback is 768 (3 pixels a frame) away from the source: types 4, 7 and 5 are
                  // judged by position, others by which way the source faces. A rider only
                  // staggers in place (state 9 with velX 0). On foot, state 19 carries the push
                  // for 8 frames.
                  if(this.canAttack()) {
                     boolean facingLeft = source.isFacingLeft();
                     if(source.type == 4 || source.type == 7 || source.type == 5?this.posX < source.posX:facingLeft) {
                        this.setPaused(false);
                        this.velX = -768;
                        this.velY = 0;
                     } else {
                        this.setPaused(true);
                        this.velX = 768;
                        this.velY = 0;
                     }

                     if(this.isRiding()) {
                        this.setState(9);
                        this.velX = 0;
                     } else {
                        this.setState(19);
                        this.applyVelocity();
                     }
                  }
               }
            } else {
               // In states 7 and 8 a hit only starts the 16-frame cooldown.
               this.setCooldown(16);
            }
         }
      }

   }

   /**
    * While riding, moves are checked only against rideLimits in pixels, and directions beyond 0 to
    * 3 pass. On foot edgeLimits come first; then directions 0 to 3 each need three neighbour tiles
    * open, corner tiles 4 to 7 each serving two directions. Other directions, such as 8, test the
    * single tile neighborTiles[dir].
    */
   @Override
   boolean canMoveDir(int dir) {
      boolean result;
      if(this.isRiding()) {
         switch(dir) {
         case 0:
            if(this.bounds[0] >> 8 <= rideLimits[0]) {
               return false;
            }
            break;
         case 1:
            if(this.bounds[1] >> 8 <= rideLimits[1]) {
               return false;
            }
            break;
         case 2:
            if(this.bounds[2] >> 8 >= rideLimits[2]) {
               return false;
            }
            break;
         case 3:
            if(this.bounds[3] >> 8 >= rideLimits[3]) {
               return false;
            }
            break;
         default:
            break;
         }

         result = true;
      } else {
         result = this.isEdgeBlocked(dir)?false:(dir == 1?this.isPassable(this.neighborTiles[1]) && this.isPassable(this.neighborTiles[4]) && this.isPassable(this.neighborTiles[5]):(dir == 3?this.isPassable(this.neighborTiles[3]) && this.isPassable(this.neighborTiles[6]) && this.isPassable(this.neighborTiles[7]):(dir == 0?this.isPassable(this.neighborTiles[0]) && this.isPassable(this.neighborTiles[4]) && this.isPassable(this.neighborTiles[6]):(dir == 2?this.isPassable(this.neighborTiles[2]) && this.isPassable(this.neighborTiles[5]) && this.isPassable(this.neighborTiles[7]):this.isPassable(this.neighborTiles[dir])))));
      }

      return result;
   }

   /**
    * Picks up a weapon actor. Kinds 1 and 4 go to slot 0, and any other kind goes to slot 1, which
    * becomes active. If slot 1 is empty, the item's clip and reserve are taken as they are. A
    * different kind with ammo left is first dropped as a new item carrying that ammo, and the same
    * kind merges into the reserve.
    */
   public void equipItem(Actor item, int kind) {
      if(kind != 1 && kind != 4) {
         if(this.slotStats[3] == 0) {
            this.activeSlot = 1;
            this.setSlot(kind);
            this.setSlotAmountA(item.stats[11]);
            this.setSlotAmountB(item.stats[12]);
         } else {
            if(this.activeSlot == 0) {
               this.activeSlot = 1;
            }

            int current = this.getSlotType();
            int amount = this.getSlotAmount();
            int reserve = this.getSlotReserve();
            // Nothing is dropped when the old weapon is out of ammo or is the same kind.
            if((amount != 0 || reserve != 0) && current != kind) {
               Actor drop = Actor.spawnAtPixel(this.posX, this.posY, typeToItem(this.getSlotType()));
               drop.stats[11] = amount;
               drop.stats[12] = reserve;
               drop.stats[1] = 0;
            }

            // For the same weapon, the clip is kept and the pickup's clip plus reserve is added to
            // the reserve, capped by the weapon's limit. For example, 5 + 12 + 40 under a cap of 30
            // gives 30.
            if(current == kind) {
               // setSlot here only sets the palette and kind; the default clip and reserve it
               // writes are replaced on the lines that follow.
               this.setSlot(kind);
               int total = reserve + item.stats[12] + item.stats[11];
               int capped = total > Tables.weaponStats[kind * 6 + 5]?Tables.weaponStats[kind * 6 + 5]:total;
               this.setSlotAmountA(amount);
               this.setSlotAmountB(capped);
            } else {
               this.setSlot(kind);
               this.setSlotAmountA(item.stats[11]);
               this.setSlotAmountB(item.stats[12]);
            }
         }
      } else {
         this.activeSlot = 0;
         this.setSlot(kind);
         this.setSlotAmountA(item.stats[11]);
         this.setSlotAmountB(item.stats[12]);
      }

      // Resets the target index after any pickup.
      GameEngine.setTargetIndex(-1, -2, false);
   }

   /**
    * A type 1 target whose canAct() holds never passes; anything else passes within 20 pixels.
    */
   boolean canPassHazard(Actor target, int distance) {
      return target.type == 1 && target.canAct()?false:distance <= 20;
   }

   /**
    * True while the ride limit on that side still holds the value resetRideLimits gives it: 0 for
    * left and top, and the extent in cameraOffsets for right and bottom.
    */
   public boolean atLimit(int dir) {
      boolean result;
      switch(dir) {
      case 0:
         result = rideLimits[0] == 0;
         break;
      case 1:
         result = rideLimits[1] == 0;
         break;
      case 2:
         result = rideLimits[2] == GameEngine.cameraOffsets[2];
         break;
      case 3:
         result = rideLimits[3] == GameEngine.cameraOffsets[3];
         break;
      default:
         result = false;
         break;
      }

      return result;
   }

   /**
    * Starts a cooldown only when none is running, so a second hit cannot extend or restart one;
    * zero or negative ticks do nothing.
    */
   void setCooldown(int ticks) {
      if(this.cooldown2 <= 0 && ticks > 0) {
         this.cooldown2 = ticks;
      }

   }

   /**
    * Speeds are fixed point with 8 fractional bits, so 5376 is 21 pixels a frame. In profile 2
    * speedReverse is 0, so key 4242 stops the vehicle; in profile 4 it is negative, so the same
    * key moves it backwards. Unknown profiles keep the current values.
    */
   void setSpeedProfile(int profile) {
      switch(profile) {
      case 1:
         this.speedNormal = 5376;
         this.speedVert = 3584;
         this.speedReverse = 3840;
         this.speedJump = 7168;
         break;
      case 2:
         this.speedNormal = 1024;
         this.speedVert = 3584;
         this.speedReverse = 0;
         this.speedJump = 2048;
         break;
      case 3:
         this.speedNormal = 1536;
         this.speedVert = 3584;
         this.speedReverse = 512;
         this.speedJump = 2560;
         break;
      case 4:
         this.speedNormal = 0;
         this.speedVert = 3584;
         this.speedReverse = -1024;
         this.speedJump = 1024;
         break;
      default:
         break;
      }

   }

   /**
    * Records fallback as defaultState and returns the queued state when there is one.
    */
   public int resolveState(int fallback) {
      this.defaultState = fallback;
      return this.pendingState == -1?fallback:this.pendingState;
   }

   public void playIdleAnim(int loops) {
      this.playAnim(this.getIdleAnim(), loops);
   }

   /**
    * Linear search of the nine-entry table for the current rail side.
    */
   boolean isDuckFrame(int anim) {
      int[] frames;
      if(this.isLeftRail()) {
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
      if(this.isLeftRail()) {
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
    * Approximate pixel distance with the vertical gap halved, so targets may be twice as far above
    * or below as to the side; dx 300 and dy 200 are measured as 300 and 100. Returns -1 beyond
    * range, while a distance equal to range is kept. As a side effect, stores the angle to the
    * target in ownerTag.
    */
   int distanceTo(Actor target, int range) {
      int distance = GameEngine.approxDistance(this.posX - target.posX >> 8, this.posY - target.posY >> 8 >> 1);
      this.ownerTag = this.angleTo(target) & 1073741823;
      return distance > range?-1:distance;
   }

   /**
    * True when target lies within the current slot's aim range.
    */
   boolean checkTarget(Actor target) {
      return this.distanceTo(target, this.getAimRange()) != -1;
   }

   /**
    * Actor.drawFull brackets the player's own sprite draw with preDraw and postDraw; both leave the
    * drawing state as it is.
    */
   void preDraw() {
   }

   void postDraw() {
   }

   public void playSideAnim(int loops) {
      this.playAnim(this.getSideAnim(), loops);
   }

   public void playAltAnim(int loops) {
      this.playAnim(this.getSwingAnim(), loops);
   }

   /**
    * Slot kind 1 switches the current frame to palette 0, kinds 0 and 2 to 6 set -1, and other
    * values leave the palette alone.
    */
   public void setSlotFlag(int kind) {
      switch(kind) {
      case 0:
         this.currentFrame().setPalette(-1);
         break;
      case 1:
         this.currentFrame().setPalette(0);
         break;
      case 2:
         this.currentFrame().setPalette(-1);
         break;
      case 3:
         this.currentFrame().setPalette(-1);
         break;
      case 4:
      case 5:
      case 6:
         this.currentFrame().setPalette(-1);
         break;
      default:
         break;
      }

   }

   /**
    * Stores the kind in the active slot. For a nonzero kind it also loads the default clip and
    * reserve from Tables.weaponStats offsets 0 and 1; kind 0 leaves the counts as they were.
    */
   public void setSlot(int kind) {
      this.setSlotFlag(kind);
      this.setSlotKind(kind);
      if(kind != 0) {
         this.setSlotAmountA(Tables.weaponStats[kind * 6 + 0]);
         this.setSlotAmountB(Tables.weaponStats[kind * 6 + 1]);
      }

   }

   /**
    * These accessors address the active triple in slotStats: kind at + 0, clip at + 1, reserve at
    * + 2.
    */
   public void setSlotKind(int kind) {
      this.slotStats[this.activeSlot * 3 + 0] = kind;
   }

   public void setSlotAmountA(int amount) {
      this.slotStats[this.activeSlot * 3 + 1] = amount;
   }

   public void setSlotAmountB(int amount) {
      this.slotStats[this.activeSlot * 3 + 2] = amount;
   }

   public int getSlotKind(int slot) {
      return this.slotStats[slot * 3 + 0];
   }

   /**
    * Changing slot starts a 5-frame switch delay in stats[15], counted down by tickCooldown2;
    * checkSwitch and canSwitch wait for it.
    */
   public void setActiveSlot(int slot) {
      if(slot != this.activeSlot) {
         this.activeSlot = slot;
         this.stats[15] = 5;
      }

   }

   /**
    * Firing needs a nonzero slot kind, a clip above zero, and no reload in progress.
    */
   boolean canSpend(int kind) {
      return !this.isCoolingDown() && this.getSlotAmount() > 0 && kind != 0;
   }

   /**
    * Starts a shot or grab from the current slot, only while inputReady. The state is assigned
    * directly, without setState: slot 6 goes to 5, while slot 5 goes to 4 and other slots to 3
    * only when canSpend allows. nextKind becomes the state applyPendingAction returns to, except 3
    * and 4, which keep the earlier follow-up.
    */
   void beginGrab(int nextKind) {
      if(this.inputReady) {
         this.grabStarted = true;
         int slot = this.getSlotType();
         boolean canFire = this.canSpend(slot);
         this.stats[14] = 160;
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

         this.speed = 12800;
         if(nextKind != 3 && nextKind != 4) {
            this.kind = nextKind;
         }

         boolean spend;
         // With no target, an empty clip returns here. Otherwise the slot's plain firing animation
         // plays and the heading points straight ahead, or 180 degrees when the lowest bit of
         // flags is set.
         if(this.grabTarget == null) {
            if(!canFire) {
               return;
            }

            this.heading = MathUtil.toAngle(0);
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
               this.heading = MathUtil.toAngle(180);
               spend = true;
            } else {
               spend = true;
            }
         } else if(this.grabTarget.isCarrying() && this.isThreat(this.grabTarget) && (this.kind == 1 || this.kind == 2)) {
            this.setState(28);
            spend = false;
         } else if(this.grabTarget.isCharging() && this.grabTarget.reachesPlayer()) {
            this.setState(30);
            spend = false;
         } else if(this.grabTarget.isAttacking() && this.grabTarget.overlapsPlayer()) {
            this.setState(29);
            spend = false;
         } else {
            if(!canFire) {
               return;
            }

            // Otherwise the animation follows the aim direction; for example slot 2 with heading
            // 90 gives (90 + 23) / 45 = 2 and pushFrames[2], 46. findTargets ignores type 28
            // actors while throwLock is nonzero.
            int dirIndex = (MathUtil.toDegrees(this.heading) + 23) / 45;
            if(slot == 2) {
               this.playAnim(pushFrames[dirIndex], 1);
            } else if(slot == 3) {
               this.playAnim(runFrames[dirIndex], 1);
            } else if(slot == 5) {
               this.playSideAnim(-1);
            } else {
               this.playAnim(idleFrames[dirIndex], 1);
            }

            Actor.throwLock = 2;
            spend = true;
         }

         this.lastHeading = this.heading;
         // Ammo per shot is offset 4 of the weapon's row; the bonus and timer flags make shots
         // free.
         if(spend && !GameEngine.hasBonusFlag() && !GameEngine.hasTimerFlag()) {
            this.setSlotAmountA(this.getSlotAmount() - Tables.weaponStats[slot * 6 + 4]);
         }

      }
   }

   /**
    * Mode 1 also gets its own sprite from pool 1.
    */
   public void setMode(int mode) {
      switch(mode) {
      case 1:
         this.dashSprite = new SoundManager(GameEngine.spritePool[1], 0, 0);
         break;
      default:
         break;
      }

      this.mode = mode;
   }

   /**
    * Starts the mode 1 hook, assigning state 6 directly. pendingTarget takes pairedPeer when that
    * peer's stats[1] is positive, with animation 63. Animation 60 plays when only hitTarget is
    * set, and 63 otherwise.
    */
   void updateMode(int unused) {
      if(this.inputReady) {
         switch(this.mode) {
         case 1:
            GameEngine.playSound(14);
            this.state = 6;
            this.pendingTarget = null;
            if(this.pairedPeer != null && this.pairedPeer.stats[1] > 0) {
               this.playAnim(63, 1);
               this.pendingTarget = this.pairedPeer;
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

   /**
    * Animations 53, 54 and 55 are the pendulum poses that handleSwing picks.
    */
   public boolean isBlinkState(int anim) {
      return anim == 54 || anim == 53 || anim == 55;
   }

   /**
    * Spiral step for states 43 and 46. The angle advances by orbitStep, and both radius and
    * remaining length shrink by orbitShrink, placing the position on the circle around origin. The
    * move ends in endState once fromFixed(orbitZ) reaches 0. For example setState(43) starts
    * orbitZ at 51200; with getTileRows() of 20 it shrinks by 2560 a frame and reaches 0 on the
    * twentieth.
    */
   public void moveAlongPath(int endState) {
      this.orbitAngle += this.orbitStep;
      this.orbitRadius -= this.orbitShrink;
      this.orbitZ -= this.orbitShrink;
      this.posX = this.originX + (this.orbitRadius * MathUtil.cos(MathUtil.fromFixed(this.orbitAngle)) >> 8);
      this.posY = this.originY + (this.orbitRadius * MathUtil.sin(MathUtil.fromFixed(this.orbitAngle)) >> 8);
      this.waypointX = this.posX;
      this.waypointY = this.posY;
      if(MathUtil.fromFixed(this.orbitZ) == 0) {
         this.setState(endState);
      }

   }

   /**
    * Case 33 falls through into case 1. With a type 33 partner, animations 78 to 85 count, and
    * then, as for a type 1 partner, any getTileX() from 19 to 23 counts. No partner, or any other
    * type, gives false.
    */
   public boolean isReachable(int anim) {
      boolean result;
      if(this.partner == null) {
         result = false;
      } else {
         switch(this.partner.type) {
         case 33:
            if(anim >= 78 && anim <= 85) {
               return true;
            }
         case 1:
            if(this.getTileX() >= 19 && this.getTileX() <= 23) {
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
    * dirIndex 3 to 5 covers headings from about 112 to 246 degrees, the side heading 180 lies on,
    * so the sprite gets setPaused(true).
    */
   public void setFacing(int dirIndex) {
      if(dirIndex >= 3 && dirIndex <= 5) {
         this.setPaused(true);
      } else {
         this.setPaused(false);
      }

   }

   /**
    * Looks at the right ride limit for positive delta and the left one otherwise. It is true when
    * that limit differs from its reset value.
    */
   boolean isVerticalBlocked(int delta) {
      return delta > 0?!this.atLimit(2):!this.atLimit(0);
   }

   /**
    * Same test on the bottom and top ride limits.
    */
   boolean isHorizontalBlocked(int delta) {
      return delta > 0?!this.atLimit(3):!this.atLimit(1);
   }

   /**
    * A side counts as blocked when the player's edge in pixels is at or beyond the limit, so
    * standing exactly on it already blocks.
    */
   boolean isEdgeBlocked(int dir) {
      switch(dir) {
      case 0:
         if(this.bounds[0] >> 8 <= edgeLimits[0]) {
            return true;
         }
         break;
      case 1:
         if(this.bounds[1] >> 8 <= edgeLimits[1]) {
            return true;
         }
         break;
      case 2:
         if(this.bounds[2] >> 8 >= edgeLimits[2]) {
            return true;
         }
         break;
      case 3:
         if(this.bounds[3] >> 8 >= edgeLimits[3]) {
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Distance allowed along x once a move is blocked. When riding with a set limit on that side,
    * it is the distance to the ride limit less partner.stats[10], the amount updateLinked2 adds to
    * velX. Otherwise it snaps to a 5120 (20 pixel) grid. Moving right from an edge of 7680 gives
    * 5120 - 2560 - 256 = 2304, leaving the edge at 9984, one pixel short of the next line. Moving
    * left from 7680 gives -2560, and an edge already on the grid gives 0.
    */
   int clampMoveX(int x, int y, int left, int right, int delta) {
      return this.isRiding() && this.isVerticalBlocked(delta)?(delta > 0?(rideLimits[2] << 8) - right - this.partner.stats[10]:(rideLimits[0] << 8) - left - this.partner.stats[10]):(delta > 0 && (right + 256) % 5120 != 0?5120 - right % 5120 - 256:(delta < 0 && left % 5120 != 0?-(left % 5120):0));
   }

   /**
    * Per-frame update. Shared timers run first; a paused, non-hostile player only advances
    * animations. Otherwise the scans run before the state handler, so handlers see this frame's
    * target, pickup peer and mount candidate, and motion is applied after the handler.
    */
   @Override
   public void runAction(boolean paused) {
      this.syncFlag();
      // Without canAct, the movement keys are cleared before any handler reads them.
      if(!this.canAct) {
         GameEngine.clearKeys(16350);
      }

      // The cooldown is decremented first and floored at zero after, so it is never negative past
      // this point.
      --this.cooldown2;
      if(this.targetTimer > 0) {
         --this.targetTimer;
      }

      if(this.cooldown2 <= 0) {
         this.cooldown2 = 0;
      }

      this.updateTween();
      if(this.overlayEffect != null) {
         this.overlayEffect.update();
         if(!this.overlayEffect.isActive()) {
            this.overlayEffect = null;
         }
      }

      // The dash trail only lives through the dash and its landing states.
      if(this.state != 22 && this.state != 23) {
         this.effectSprite = null;
      }

      if(paused && !this.isHostile()) {
         this.updateEffects();
      } else {
         this.updateRefill();
         this.tickCooldown2();
         this.checkPickups();
         this.findTargets();
         this.findPickup();
         this.findNearestPeer();
         this.resetMotion();
         // Corner-slide bits survive between frames only in states 2 and 11; other states start
         // each frame without them.
         if(this.state != 2 && this.state != 11) {
            this.blockedDirs = 0;
         }

         // Standing on a type 23 partner moves the player by that partner's velocity each frame.
         if(this.partner != null && this.partner.type == 23) {
            this.posX += this.partner.velX;
            this.posY += this.partner.velY;
         }

         this.clearEffectIfDone();
         this.updateDirection();
         // With GameEngine flag 2048, while GameEngine.player.isSpecialState() holds outside
         // states 43, 44 and 34, stopIfBlocked(92) runs and key 1 starts state 43. In state 44,
         // stopIfBlocked(92) also runs.
         if(GameEngine.hasFlag(2048)) {
            if(GameEngine.player != null && GameEngine.player.isSpecialState() && this.state != 44 && this.state != 43 && this.state != 34) {
               this.stopIfBlocked(92);
               if(GameEngine.isPressed(1)) {
                  this.setState(43);
               }
            }

            if(this.state == 44) {
               this.stopIfBlocked(92);
            }
         }

         // Dispatch to the state handler. States 29 and 30, 22 and 24, 23 and 25, and 41 and 42
         // share handlers, and states without a case do nothing here. Handlers 86 and 89 to 91
         // read or change GameEngine.player, which can be another instance.
         switch(this.state) {
         case 0:
            this.resetToIdle();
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

         this.applyMotion();
         this.updateEffects();
      }

   }

   /**
    * Restores the full edge limits and the starting stats: stats[6] to 100, stats[7] and stats[8]
    * to the current position, and stats[9] to 0.
    */
   public void resetState() {
      this.resetEdgeLimits();
      this.stats[6] = 100;
      this.stats[7] = this.posX;
      this.stats[8] = this.posY;
      this.stats[9] = 0;
      this.inputReady = true;
   }

   public void resetEdgeLimits() {
      edgeLimits[0] = 0;
      edgeLimits[1] = 0;
      edgeLimits[2] = GameEngine.cameraOffsets[2];
      edgeLimits[3] = GameEngine.cameraOffsets[3];
   }

   public void resetRideLimits() {
      rideLimits[0] = 0;
      rideLimits[1] = 0;
      rideLimits[2] = GameEngine.cameraOffsets[2];
      rideLimits[3] = GameEngine.cameraOffsets[3];
   }

   /**
    * Needs savedStats with at least seven entries, which is all the two null tests amount to; then
    * true when its entry 1 is anything but 1.
    */
   boolean hasSpriteFrame() {
      return this.savedStats != null && (this.savedStats == null || this.savedStats.length >= 7)?this.savedStats[1] != 1:false;
   }

   /**
    * Advances every attached sprite by the frame time unless flag 536870912 is set. On the first
    * run the time is divided by levelRank, slowing the animations by that factor.
    */
   public void updateEffects() {
      if(!this.hasFlag(536870912)) {
         int delta = MathUtil.frameTime;
         if(GameEngine.isFirstRun) {
            delta /= GameEngine.levelRank;
         }

         if(this.animator != null) {
            this.animator.advance(delta);
         }

         if(this.effect != null) {
            this.effect.advance(delta);
         }

         if(this.effect2 != null) {
            this.effect2.advance(delta);
         }

         if(this.effectSprite != null) {
            this.effectSprite.advance(delta);
         }
      }

   }

   /**
    * Drops the dash trail once its closing track 6 on the pool 7 sprite has finished.
    */
   public void clearEffectIfDone() {
      if(this.effectSprite != null && this.effectSprite.currentFrame() == GameEngine.spritePool[7] && this.effectSprite.getTrackIndex() == 6 && this.effectSprite.isFinished()) {
         this.effectSprite = null;
      }

   }

   /**
    * State 0: restores stats and limits, reloads the level's slots and mode, and enters idle with
    * input allowed.
    */
   public void resetToIdle() {
      this.resetState();
      this.setEmptyMode();
      this.setState(1);
      this.canAct = true;
      this.inputReady = true;
   }

   /**
    * Standing pose. Slot 0 uses animation 1. With no target and targetTimer run out, or during a
    * reload, a resting pose is chosen: 186 in states 83 and 84, 94 in the jump states, else by
    * slot (29 for 1 and 4, 144 for 5, 135 for 3, 30 otherwise). With a target the direction tables
    * apply; slot 3 at heading 45 gives climbFrames[1], 131.
    */
   public int getIdleAnim() {
      int slot = this.getSlotType();
      int anim;
      if(slot == 0) {
         anim = 1;
      } else if(this.grabTarget == null && this.targetTimer <= 0 || this.isCoolingDown()) {
         anim = this.isBlockedByMount2()?186:(this.isJumpState()?94:(slot != 1 && slot != 4?(slot == 5?144:(slot == 3?135:30)):29));
      } else {
         int dirIndex = (MathUtil.toDegrees(this.heading) + 23) / 45;
         // On a cart the facing also turns toward the aim, and only the swim and glide tables
         // apply.
         if(this.isOnCart()) {
            this.setFacing(dirIndex);
            anim = slot != 1 && slot != 4?glideFrames[dirIndex]:swimFrames[dirIndex];
         } else {
            anim = slot != 1 && slot != 4?(slot == 5?hangFrames[dirIndex]:(slot == 3?climbFrames[dirIndex]:glideFrames[dirIndex])):swimFrames[dirIndex];
         }
      }

      return anim;
   }

   /**
    * True for every pose getIdleAnim can return except 186 and 94: all values in the swim, glide,
    * climb and hang tables, and the resting poses 1, 29, 30, 135 and 144.
    */
   public boolean isGroundPose() {
      int anim = this.getTileX();
      return anim == 1 || anim == 24 || anim == 25 || anim == 26 || anim == 27 || anim == 28 || anim == 47 || anim == 48 || anim == 49 || anim == 50 || anim == 51 || anim == 30 || anim == 128 || anim == 129 || anim == 130 || anim == 131 || anim == 132 || anim == 146 || anim == 147 || anim == 148 || anim == 149 || anim == 150 || anim == 29 || anim == 135 || anim == 144;
   }

   /**
    * Keeps the standing pose aimed: if the player is in any ground pose but not the one the
    * current heading asks for, that pose is restarted, looping. States 89 to 91 drop the target
    * instead.
    */
   public void updateDirection() {
      if(this.state != 89 && this.state != 90 && this.state != 91) {
         if(this.isGroundPose() && this.getIdleAnim() != this.getTileX()) {
            this.playIdleAnim(-1);
         }
      } else {
         this.grabTarget = null;
      }

   }

   /**
    * State 1. Key 1028 on three type 12 tiles in neighbours 9 to 11 starts state 20, and key 2304
    * on three type 13 tiles in 14 to 16 starts state 21. Key 2304 while riding next to a partner
    * whose isDead3 holds, or over the isPattern tiles, starts state 55. After that, movement,
    * attack, slot switch, mode and dash are checked in that order.
    */
   public void handleIdle() {
      if(GameEngine.isPressed(1028)) {
         this.updateBounds(true);
         if(this.neighborTiles[9] == 12 && this.neighborTiles[10] == 12 && this.neighborTiles[11] == 12) {
            this.setState(20);
            return;
         }
      } else if(GameEngine.isPressed(2304)) {
         this.updateBounds(true);
         if(this.neighborTiles[14] == 13 && this.neighborTiles[15] == 13 && this.neighborTiles[16] == 13) {
            this.setState(21);
            return;
         }

         if(this.isRiding() && this.isNearMount() && this.partner.isDead3() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.speed = 12800;
      this.updateLinked2();
      if(GameEngine.isKeyDown(16350)) {
         this.updateTileIndex();
         int moveAnim = this.getMoveAnim();
         if((this.flags & 1) != 0) {
            ;
         }

         // Walking needs solid ground under the player, a type 104 partner with stats[2] of 2, or
         // a ride. State 2 is assigned directly, so the move animation set here is kept rather
         // than replaced by setState(2)'s animation 2.
         if(Actor.isSolidTile(this.neighborTiles[8]) || this.partner != null && this.partner.type == 104 && this.partner.stats[2] == 2 || this.isRiding()) {
            // Keys 4112 and 8256 also clear key 1.
            if(GameEngine.isKeyDown(4112)) {
               GameEngine.clearKeys(1);
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(8256)) {
               GameEngine.clearKeys(1);
               this.setPaused(false);
            }

            if(GameEngine.isKeyDown(130)) {
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(520)) {
               this.setPaused(false);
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
      if(this.canStartMode()) {
         this.updateMode(1);
      }

      // Dash key 15700 with a direction key pressed sets dashMode and enters state 22 for an x
      // dash or 24 for a y dash. Frozen or riding players cannot dash.
      if(GameEngine.isPressed(15700) && !this.frozen && !this.isRiding()) {
         if(GameEngine.isPressed(4112)) {
            this.setAnimation(5, -1);
            this.dashMode = 2;
            this.setPaused(true);
            this.setState(22);
         } else if(GameEngine.isPressed(8256)) {
            this.setAnimation(5, -1);
            this.dashMode = 4;
            this.setPaused(false);
            this.setState(22);
         } else if(GameEngine.isPressed(1028)) {
            this.setAnimation(171, -1);
            this.dashMode = 1;
            this.setState(24);
         } else if(GameEngine.isPressed(2304)) {
            this.setAnimation(171, -1);
            this.dashMode = 3;
            this.setState(24);
         }
      }

   }

   /**
    * Move animation by priority: states 83 and 84, then states 15 to 18, then the airborne states
    * 37 and 38 (also remembered in fallAnim). After those come a locked cart, the jump states,
    * state 12, and last the slot's walk.
    */
   int getMoveAnim() {
      int anim;
      if(this.isBlockedByMount2()) {
         anim = 187;
      } else if(this.isAirborne2()) {
         anim = 190;
      } else if(this.isAirborne()) {
         anim = 193;
         this.fallAnim = 193;
      } else if(this.isOnCartLocked()) {
         anim = 140;
      } else if(this.isJumpState()) {
         anim = 95;
      } else if(this.state == 12) {
         anim = 71;
      } else {
         int slot = this.getSlotType();
         anim = slot != 1 && slot != 4?(slot == 5?145:(slot == 3?134:(slot == 0?2:4))):3;
      }

      return anim;
   }

   /**
    * Every id getMoveAnim returns, plus 194.
    */
   public boolean isMoveAnim() {
      int anim = this.getTileX();
      return anim == 187 || anim == 190 || anim == 193 || anim == 194 || anim == 140 || anim == 95 || anim == 145 || anim == 134 || anim == 71 || anim == 4 || anim == 3 || anim == 2;
   }

   /**
    * Side grab pose: directional while there is a target, else the table's resting entry, 153, or
    * 163 on the alternate rail side.
    */
   int getSideAnim() {
      int anim;
      if(this.grabTarget != null) {
         int dirIndex = (MathUtil.toDegrees(this.heading) + 23) / 45;
         anim = this.isLeftRail()?duckFramesAlt[dirIndex]:duckFrames[dirIndex];
      } else {
         anim = this.isLeftRail()?163:153;
      }

      return anim;
   }

   /**
    * Vertical counterpart of clampMoveX, using the top and bottom edges, rideLimits 1 and 3 and
    * partner.stats[11]. For example, moving up with a top edge of 7680 returns -2560.
    */
   int clampMoveY(int x, int y, int top, int bottom, int delta) {
      return this.isRiding() && this.isHorizontalBlocked(delta)?(delta > 0?(rideLimits[3] << 8) - bottom - this.partner.stats[11]:(rideLimits[1] << 8) - top - this.partner.stats[11]):(delta > 0 && (bottom + 256) % 5120 != 0?5120 - bottom % 5120 - 256:(delta < 0 && top % 5120 != 0?-(top % 5120):0));
   }

   /**
    * Checks hazards against the player once per frame, walking spriteList and stopping at its
    * first null entry. Each hazard type hits in its own way, and the kind passed to takeHit picks
    * the reaction there.
    */
   void checkPickups() {
      if(this.cooldown2 <= 0 && this.canInteract2()) {
         for(int i = 0; i < GameEngine.spriteCount; ++i) {
            Actor item = GameEngine.spriteList[i];
            if(item == null) {
               return;
            }

            if(item.type == 2) {
               int kind = item.stats[0];
               // Type 2 items of the listed kinds hurt only if they are no faster than the
               // player's own speed and are visible or locked; the item then goes to state 2.
               if((kind == 7 || kind == 21 || kind == 30 || kind == 22 || kind == 23 || kind == 24 || kind == 14 || kind == 15 || kind == 11 || kind == 16 || kind == 17) && item.speed <= this.speed && (!item.isHidden() || item.isLocked())) {
                  // Kind 21 tests the item's position as a point against the body box, while other
                  // kinds use boxHit. Kind 24 hits with kind 14.
                  if(kind == 21) {
                     if(GameEngine.boxOverlaps(item.posX, item.posY, this.bodyBox)) {
                        this.takeHit(item, Actor.getSkillValue(kind), 0);
                        item.state = 2;
                     }
                  } else {
                     int hitKind = kind == 24?14:0;
                     if(GameEngine.boxHit(item, this.bodyBox)) {
                        this.takeHit(item, Actor.getSkillValue(kind), hitKind);
                        item.state = 2;
                     }
                  }
               }
            } else if(item.type == 108) {
               if(item.stats[5] == 33 && GameEngine.boxesOverlap(item.bodyBox, this.bounds)) {
                  this.takeHit(item, Actor.getSkillValue(33), 12);
               }
            } else if(item.type == 20) {
               if(item.matchesRoute(this)) {
                  if(item.stats[5] == 4) {
                     item.stats[5] = 0;
                  }

                  // A type 20 hit also sets a 32-frame cooldown, so takeHit ignores later hazards
                  // in the same loop.
                  this.takeHit(item, 27, 0);
                  this.setCooldown(16 * 2);
               }
            } else if(item.type == 39) {
               if(item.state == 3 && item.pathMatches(item.attackBox, this)) {
                  this.takeHit(item, 27, 31);
               }
            } else if(item.type == 8 && item.matchesRoute(this)) {
               this.interact(this, 27, 1, 0, 0, 31);
               this.setCooldown(16);
            }
         }
      }

   }

   /**
    * States listed here ignore hits and hazard checks.
    */
   public boolean canInteract2() {
      return this.state != 9 && this.state != 19 && this.state != 10 && this.state != 18 && this.state != 24 && this.state != 27 && this.state != 20 && this.state != 21 && this.state != 58 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 13 && this.state != 45 && this.state != 34 && this.state != 55 && this.state != 56 && this.state != 79 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44;
   }

   /**
    * In these states takeHit skips its stagger and knockback reactions, though the damage still
    * applies.
    */
   public boolean canAttack() {
      return this.state != 11 && this.state != 12 && this.state != 22 && this.state != 50 && this.state != 51 && this.state != 53 && this.state != 54 && this.state != 55 && this.state != 56;
   }

   /**
    * States 9 and 10 keep moving with the knockback speed until the stagger ends. Then state 9
    * returns to idle and state 10 goes to 18.
    */
   public void endThrowNormal() {
      if(this.animator.isFinished()) {
         this.resetMotion();
         this.updateTileIndex();
         this.setState(1);
      } else {
         this.applyVelocity();
      }

      this.updateLinked2();
   }

   public void endThrowAlt() {
      if(this.animator.isFinished()) {
         this.resetMotion();
         this.updateTileIndex();
         this.setState(18);
      } else {
         this.applyVelocity();
      }

      this.updateLinked2();
   }

   /**
    * State 18 ends in idle with a 32-frame cooldown.
    */
   public void finishSpin() {
      if(this.animator.isFinished()) {
         this.setState(1);
         this.setCooldown(16 * 2);
      }

      this.updateLinked2();
   }

   /**
    * State 19: the knockback runs for 8 frames, counted in idleTicks from the 0 that setState(19)
    * sets, then stops.
    */
   public void handleWait() {
      if(this.idleTicks++ < 8) {
         this.applyVelocity();
      } else {
         this.velX = 0;
         this.velY = 0;
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 11 waits: a movement key enters state 12, and a prompt answer of 1 clears the queued
    * state and ends in state 13.
    */
   public void handleSpecialStart() {
      if(GameEngine.isKeyDown(16350)) {
         this.setState(12);
      } else if(GameEngine.updatePrompt() == 1) {
         this.pendingState = -1;
         GameEngine.clearPrompt();
         this.setState(13);
      }

   }

   /**
    * State 12 moves slowly (1280 by 640) and returns to 11 when the keys are released.
    */
   public void handleSpecialStart2() {
      GameEngine.updatePrompt();
      this.handleMoveInput(1280, 640, 11);
   }

   public void handleFallEnd() {
      if(this.animator.isFinished()) {
         this.setState(1);
      }

   }

   public boolean isAirborne2() {
      return this.state == 15 || this.state == 16 || this.state == 17 || this.state == 18;
   }

   public void handleSpecialGrab() {
      if(this.animator.isFinished()) {
         this.setState(15);
      }

   }

   public void handleLanded() {
      if(this.animator.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 15 waits for movement, which enters 16.
    */
   public void handleCatch() {
      if(GameEngine.isKeyDown(16350)) {
         this.setState(16);
      }

   }

   /**
    * State 16 keeps the carried actor at the player's position and moves at 2560 by 1280,
    * returning to 15 when the keys are released.
    */
   public void handleJumpCharge() {
      this.carried.place(this.posX, this.posY, true);
      this.handleMoveInput(2560, 1280, 15);
   }

   /**
    * State 20 plays animations 13, 14 and 15 in turn. At the first frame of 14, velY spreads the
    * result of GameEngine.findGapDistance over the animation: the result is multiplied by 10240
    * (40 pixels) and divided by getTileRows(). For example, 2 over 16 rows gives 1280 a frame, 80
    * pixels in all.
    */
   public void handleJumpCharge2() {
      if(this.getTileX() == 14 && this.animator.getPosition() == 0) {
         this.velY = GameEngine.findGapDistance((this.posX >> 8) / 40, (this.posY >> 8) / 40, -1) * 10240 / this.getTileRows();
      }

      if(this.animator.isFinished()) {
         if(this.getTileX() == 13) {
            GameEngine.clearKeys(1);
            this.playAnim(14, 1);
            // Animation 13 ends with posY reduced by 30720, 120 pixels.
            this.posY -= 30720;
         } else if(this.getTileX() == 14) {
            this.playAnim(15, 1);
            this.velY = 0;
         } else if(this.getTileX() == 15) {
            this.updateTileIndex();
            this.setState(1);
            this.updateBounds(true);
            this.velY = 0;
         }
      }

   }

   /**
    * State 21 works the other way: at the end of 16 the gap is spread over getTileRows() + 1
    * frames, then animation 18 plays and state 33 is assigned directly.
    */
   public void handleJumpAir() {
      if(this.getTileX() == 16) {
         if(this.animator.isFinished()) {
            this.playAnim(17, 1);
            GameEngine.clearKeys(1);
            this.velY = GameEngine.findGapDistance((this.posX >> 8) / 40, (this.posY >> 8) / 40, 1) * 10240 / (this.getTileRows() + 1);
         }
      } else if(this.animator.isFinished()) {
         this.updateTileIndex();
         this.playAnim(18, 1);
         this.state = 33;
         this.updateBounds(true);
         this.velY = 0;
      }

   }

   /**
    * States 22 and 24. When recoilCount is set, that count runs out first. Otherwise the dash
    * slows by 1024 a frame on x while x is nonzero, then on y, so a 10240 dash stops after ten
    * frames. The end is judged on the dash's own axis, x for modes 2 and 4 and y for 1 and 3, with
    * both needed for 0; it leads to 23 or 25.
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

         this.applyVelocity();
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
            this.applyVelocity();
            this.updateLinked2();
         }
      }
   }

   public void handleLandFinish() {
      if(this.animator.isFinished()) {
         this.resetMotion();
         this.setState(1);
      } else {
         this.applyVelocity();
      }

      this.updateLinked2();
   }

   /**
    * Moves rounds from the reserve into the clip, up to capacity. A reserve of 50000 fills the
    * clip without being spent. For example capacity 12, clip 4 and reserve 20 leave clip 12 and
    * reserve 12, while a reserve of 5 leaves clip 9 and reserve 0.
    */
   void refillSlot() {
      if(this.getSlotReserve() > 0) {
         int reserve = this.getSlotReserve();
         int capacity = Tables.weaponStats[this.getSlotType() * 6 + 0];
         int amount = this.getSlotAmount();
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
    * Same conditions updateRefill checks, without the reload key, the state 3 test and the held-up
    * test.
    */
   public boolean needsRefill() {
      int capacity = Tables.weaponStats[this.getSlotType() * 6 + 0];
      return this.getSlotAmount() < capacity && this.getSlotReserve() > 0 && this.state != 0 && this.state != 26 && this.state != 27 && this.stats[11] < 0;
   }

   /**
    * Reload clock in stats[11]. A reload sets it to the weapon's reload time (offset 3), and it is
    * counted down each frame. The clip refills on the frame it hits 0, and the next frame takes it
    * to -1. For example, a reload time of 30 refills on the thirtieth frame, counting the starting
    * one. The bonus and timer flags stop this entirely.
    */
   void updateRefill() {
      if(!GameEngine.hasBonusFlag() && !GameEngine.hasTimerFlag()) {
         int capacity = Tables.weaponStats[this.getSlotType() * 6 + 0];
         int amount = this.getSlotAmount();
         // A reload starts on an empty clip, or on a partial one when key 262144 is pressed. It
         // also needs reserve, a state other than 0, 3, 26 or 27, no reload already running, and a
         // player who is not held up.
         if((amount <= 0 || amount < capacity && GameEngine.isPressed(262144)) && this.getSlotReserve() > 0 && this.state != 0 && this.state != 26 && this.state != 3 && this.state != 27 && this.stats[11] < 0 && !this.isHeldUp()) {
            int slot = this.getSlotType();
            if(slot != 1 && slot != 2) {
               GameEngine.playSound(24);
            } else {
               GameEngine.playSound(40);
            }

            this.resetMotion();
            // A standing or walking player drops back to idle, with follow-up state 1 after the
            // reload.
            if(this.isIdleOrMove()) {
               this.playIdleAnim(-1);
               this.kind = 1;
               this.resetMotion();
               this.setState(1);
            }

            this.stats[11] = Tables.weaponStats[slot * 6 + 3];
         }

         if(this.stats[11] >= 0) {
            --this.stats[11];
            if(this.stats[11] == 0) {
               this.refillSlot();
               if(this.isIdleOrMove()) {
                  // After a reload, a standing or walking player resumes its queued follow-up
                  // state.
                  this.applyPendingAction();
               }
            }
         }
      }

   }

   /**
    * The frame on which stats[11] reaches 0 already counts as ready.
    */
   public boolean isCoolingDown() {
      return this.stats[11] > 0;
   }

   /**
    * State 26 counts stats[11] down. Once it is negative, the clip is set outright from the
    * reserve, so rounds left in it are replaced rather than topped up; for example capacity 12 and
    * reserve 5 leave clip 5.
    */
   public void handleDelayedThrow() {
      --this.stats[11];
      if(this.stats[11] < 0) {
         int reserve = this.getSlotReserve();
         this.getSlotType();
         int capacity = Tables.weaponStats[this.getSlotType() * 6 + 0];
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
         this.effect = null;
      }

   }

   /**
    * Death state 27. A type 33 partner that is still alive is let go, half the time keeping the
    * player's x speed and otherwise playing its animation 3. Once the death animation ends, the
    * mode select starts.
    */
   public void handleCatch2() {
      if(this.partner != null && this.partner.type == 33 && !this.partner.isDead2()) {
         this.partner.owner = null;
         if(GameEngine.randomRange(0, 100) < 50) {
            this.partner.velX = this.velX;
         } else {
            this.partner.setAnimation(3, 1);
         }

         this.partner.state = 2;
         this.partner = null;
      }

      if(this.animator.isFinished()) {
         GameEngine.startModeSelect();
      }

      this.resetMotion();
   }

   /**
    * Release pose from the jump tables, chosen the way getSideAnim chooses.
    */
   int getSwingAnim() {
      int anim;
      if(this.grabTarget != null) {
         int dirIndex = (MathUtil.toDegrees(this.heading) + 23) / 45;
         anim = this.isLeftRail()?jumpFramesAlt[dirIndex]:jumpFrames[dirIndex];
      } else {
         anim = this.isLeftRail()?168:158;
      }

      return anim;
   }

   /**
    * State 2. The zoom steps up to 3 while moving. Six frames pressing onto the special tiles,
    * counted across frames in comboCount, start state 20 or 21. Movement uses 5120 by 2560 and
    * returns to 1 on release, and an attack only starts when no movement key is held.
    */
   public void handleNormal() {
      GameEngine.isMoving = true;
      if(GameEngine.zoomFactor < 3) {
         ++GameEngine.zoomFactor;
      }

      this.updateBounds(true);
      if(GameEngine.isKeyDown(1028)) {
         if(this.neighborTiles[9] == 12 && this.neighborTiles[10] == 12 && this.neighborTiles[11] == 12) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(20);
               return;
            }
         }
      } else if(GameEngine.isKeyDown(2304)) {
         if(this.neighborTiles[14] == 13 && this.neighborTiles[15] == 13 && this.neighborTiles[16] == 13) {
            ++this.comboCount;
            if(this.comboCount >= 6) {
               this.velX = 0;
               this.velY = 0;
               this.setState(21);
               return;
            }
         } else if(this.isRiding() && this.isNearMount() && this.partner.isDead3() || this.isPattern()) {
            this.setState(55);
            return;
         }
      }

      this.speed = 12800;
      this.handleMoveInput(5120, 2560, 1);
      if(this.isAttackPressed() && !GameEngine.isKeyDown(16350)) {
         this.velX = 0;
         this.velY = 0;
         GameEngine.zoomFactor = 0;
         this.beginGrab(1);
      }

      this.updateLinked2();
   }

   /**
    * Loads the level's starting equipment. When levelTimeLimit is 1 to 6, the player's slotStats
    * are copied from GameEngine.savedUnitFlags and slot 0 is made active; otherwise the level's
    * kind from levelIds is set. The mode comes from levelScoreLimit when isMessageActive holds,
    * else from levelModes.
    */
   public void setEmptyMode() {
      if(this.isSlotKey()) {
         int length = GameEngine.player.slotStats.length;
         System.arraycopy(GameEngine.savedUnitFlags, 0, GameEngine.player.slotStats, 0, length);
         this.activeSlot = 0;
         this.setSlotFlag(this.getSlotType());
      } else {
         this.setSlot(GameEngine.levelIds[GameEngine.level]);
      }

      if(this.isMessageActive()) {
         this.setMode(GameEngine.levelScoreLimit);
      } else {
         this.setMode(GameEngine.levelModes[GameEngine.level]);
      }

   }

   public int getSlotType() {
      return this.getSlotKind(this.activeSlot);
   }

   public int getSlotAmount() {
      return this.slotStats[this.activeSlot * 3 + 1];
   }

   public int getSlotReserve() {
      return this.slotStats[this.activeSlot * 3 + 2];
   }

   /**
    * Tries the other slot and switches only if it holds a weapon. The loop's second pass lands
    * back on the previous slot, which the test rejects. From slot 0 with slot 1 empty, pass one
    * tries 1 and fails, pass two returns to 0, and activeSlot ends unchanged.
    */
   public void cycleSlot() {
      int previous = this.activeSlot;

      for(int i = 0; i < 2; ++i) {
         this.activeSlot = (this.activeSlot + 1) % 2;
         if(this.getSlotType() != 0 && previous != this.activeSlot) {
            this.setSlotFlag(this.getSlotType());
            this.stats[15] = 5;
            GameEngine.playSound(40);
            break;
         }
      }

   }

   public void tickCooldown2() {
      if(this.stats[15] > 0) {
         --this.stats[15];
      }

   }

   /**
    * Switching is allowed outside the jump, fall and rail states and state 79, when not reloading,
    * not held up, and with no switch delay left.
    */
   public boolean canSwitch() {
      return !this.isJumpState() && !this.isFalling() && !this.isCoolingDown() && !this.isOnRailFlag() && this.stats[15] <= 0 && !this.isHeldUp() && this.state != 79;
   }

   /**
    * Switches on key 524288, or automatically when the attack is held with clip and reserve both
    * empty. It does not switch in state 3, during a reload or during the switch delay.
    */
   public void checkSwitch() {
      if((GameEngine.isPressed(524288) || this.getSlotAmount() <= 0 && this.getSlotReserve() <= 0 && this.isAttackPressed()) && this.state != 3 && !this.isCoolingDown() && this.stats[15] <= 0) {
         this.cycleSlot();
      }

   }

   public boolean isAttackPressed() {
      return GameEngine.isKeyDown(16416);
   }

   public boolean isSlotKey() {
      return GameEngine.levelTimeLimit >= 1 && GameEngine.levelTimeLimit <= 6;
   }

   public boolean isSlotKindTwo() {
      return this.getSlotType() == 2;
   }

   /**
    * Projectile index passed to GameEngine.spawnActor for the slot kind: kind 1 gives 0, 4 gives
    * 1, 2 gives 2, 3 gives 3, 5 gives 4, 6 gives 5, and anything else -1.
    */
   public int getSlotIndex() {
      int index;
      switch(this.getSlotType()) {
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
    * Enters the queued follow-up state held in kind, treating a negative kind as 1, and marks it
    * used with -1. The state is assigned directly, so only states 1 and 35 get their pose set
    * here; others keep the current animation.
    */
   void applyPendingAction() {
      if(this.kind < 0) {
         this.kind = 1;
      }

      switch(this.kind) {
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

      this.state = this.kind;
      this.kind = -1;
   }

   /**
    * State 4, the multi-grab. While a release pose plays, it waits, then resumes the follow-up
    * state. While attack is held, grabTicks accumulates and takes the target at 16 ticks, then 20
    * and 24, as the count carries over; findTargets skips held actors, supplying the next one.
    * Letting go releases everything, or the current target alone when nothing was caught.
    */
   public void handleGrabHold() {
      if(this.isJumpFrame(this.animator.getTrackIndex())) {
         if(this.animator.isFinished()) {
            this.applyPendingAction();
         }
      } else if(this.isAttackPressed()) {
         ++this.grabTicks;
         if(this.grabTicks >= this.heldCount * 4 + 16 && this.grabTarget != null) {
            this.playSideAnim(-1);
            this.addHeld(this.grabTarget);
            this.grabTarget = null;
         }
      } else {
         this.releaseCount = this.heldCount > 0?this.heldCount:1;

         for(int i = 0; i < this.heldCount; ++i) {
            // Released actors swap flag 8192 for 16384.
            this.heldEntities[i].clearFlag(8192);
            this.heldEntities[i].setFlag(16384);
         }

         if(this.heldCount == 0 && this.grabTarget != null) {
            this.grabTarget.clearFlag(8192);
            this.grabTarget.setFlag(16384);
         }

         this.playAltAnim(1);
         this.clearHeld();
         GameEngine.playSound(22);
      }

   }

   /**
    * State 5 releases the held actors on frames with a non-empty attack box, then goes to state 74
    * when the animation ends.
    */
   public void handleGrabRelease() {
      if(this.animator.isFinished()) {
         this.setState(74);
      } else {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox)) {
            this.releaseCount = this.heldCount > 0?this.heldCount:1;

            for(int i = 0; i < this.heldCount; ++i) {
               this.heldEntities[i].clearFlag(8192);
               this.heldEntities[i].setFlag(16384);
            }

            this.clearHeld();
            GameEngine.playSound(22);
         }
      }

   }

   /**
    * State 3, a shot. If the animation already shows a ground or move pose, the state follows it.
    * When the firing animation ends, a held attack with ammo fires again; otherwise the follow-up
    * state resumes. While it plays, each frame with a non-empty attack box spawns the slot's
    * projectile toward lastHeading, re-aimed at any target, and slot 2 also makes a pickup effect.
    */
   public void handleMoveState() {
      if(this.isGroundPose()) {
         this.state = 1;
         this.resetMotion();
      } else if(this.isMoveAnim()) {
         this.state = 2;
      } else {
         if(this.animator.isFinished()) {
            if(this.isAttackPressed() && this.getSlotAmount() > 0) {
               this.beginGrab(3);
            } else {
               this.applyPendingAction();
            }
         } else {
            this.loadBounds(2);
            if(!GameEngine.isEmptyBox(this.attackBox)) {
               if(this.getSlotType() == 2) {
                  int effectId = this.isFacingLeft()?23:12;
                  GameEngine.createPickup(GameEngine.player.posX, GameEngine.player.posY, 27, effectId).setPaused(GameEngine.player.isFacingLeft());
               }

               if(this.grabTarget != null) {
                  this.lastHeading = this.angleTo(this.grabTarget) & 1073741823;
               }

               GameEngine.spawnActor(this.getSlotIndex(), this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
            }
         }

         this.updateLinked2();
      }
   }

   public boolean isMessageActive() {
      return GameEngine.levelScoreLimit >= 0 && GameEngine.levelScoreLimit <= 1;
   }

   /**
    * State 6, the hook throw, acts when its animation ends, starting the hook at the attack box
    * plus the current speed. A type 104 mount with stats[2] of 35 leads to state 43, and a
    * pendingTarget aims the line at its body centre. A type 28 hitTarget starts a swing (stats[1]
    * 0, state 45) or a spiral (stats[1] 1, state 46); otherwise the line goes 280 pixels ahead in
    * state 7.
    */
   public void handleThrow() {
      if(this.getTileX() == -1) {
         this.setState(1);
      } else if(!this.animator.isFinished()) {
         this.updateLinked2();
      } else {
         switch(this.mode) {
         case 1:
            this.loadBounds(2);
            this.targetX = 1;
            this.destX = this.waypointX = this.attackBox[0] + this.velX;
            this.destY = this.waypointY = this.attackBox[1] + this.velY;
            if(this.isOnMount()) {
               this.setState(43);
               break;
            }

            if(this.pendingTarget != null) {
               this.destX = this.originX = this.pendingTarget.bodyBox[0] + this.pendingTarget.bodyBox[2] >> 1;
               this.destY = this.originY = this.pendingTarget.bodyBox[1] + this.pendingTarget.bodyBox[3] >> 1;
               this.orbitZ = this.originX - this.waypointX;
               this.setAnimation(64, 1);
               this.state = 7;
               break;
            }

            if(this.hitTarget != null) {
               if(this.hitTarget.type == 28) {
                  this.partner = null;
                  if(this.hitTarget.stats[1] == 0) {
                     this.setState(45);
                     // State 45 launch: the velocities reach the landing node in getTileRows()
                     // frames, with 30720 added to the y distance because posY is raised by that
                     // much here. For example, 200 pixels across in 20 rows gives 2560 a frame.
                     // The radius is the landing node's y distance from the anchor.
                     PathNode landing = Actor.findEntryById(this.hitTarget.stats[2]);
                     this.rightLimit = Actor.findEntryById(this.hitTarget.stats[3]);
                     this.leftLimit = Actor.findEntryById(this.hitTarget.stats[4]);
                     this.orbitZ = this.orbitRadius = landing.y - this.hitTarget.posY;
                     this.destX = this.originX = this.hitTarget.posX;
                     this.destY = this.originY = this.hitTarget.posY;
                     this.velX = (landing.x - this.posX) / this.getTileRows();
                     this.velY = (landing.y - this.posY + 30720) / this.getTileRows();
                     this.posY -= 30720;
                     this.waypointX = this.posX + this.velX;
                     this.waypointY = this.posY + this.velY;
                     break;
                  }

                  if(this.hitTarget.stats[1] == 1) {
                     this.setState(46);
                     this.posY -= 30720;
                     this.rightLimit = Actor.findEntryById(this.hitTarget.stats[3]);
                     this.leftLimit = Actor.findEntryById(this.hitTarget.stats[4]);
                     this.destX = this.originX = this.hitTarget.posX;
                     this.destY = this.originY = this.hitTarget.posY;
                     // State 46 setup: the start angle is measured from the anchor, and orbitStep
                     // spreads the turn to Constants.restAngle over getTileRows() frames. The
                     // pixel distance from tileDistance is shifted into fixed point and shrinks to
                     // zero over the same frames.
                     this.orbitAngle = MathUtil.atan2(this.posX - this.hitTarget.posX, this.posY - this.hitTarget.posY);
                     this.orbitAngle = MathUtil.toFixed(this.orbitAngle);
                     this.orbitStep = (MathUtil.toFixed(Constants.restAngle) - this.orbitAngle) / this.getTileRows();
                     this.orbitRadius = GameEngine.tileDistance(this.posX, this.posY, this.hitTarget.posX, this.hitTarget.posY);
                     this.orbitZ = this.orbitRadius <<= 8;
                     this.orbitShrink = this.orbitRadius / this.getTileRows();
                     this.waypointX = this.posX;
                     this.waypointY = this.posY;
                  }
               }
               break;
            }

            this.orbitZ = (this.isFacingLeft()?-280:280) << 8;
            this.destX = this.originX = this.waypointX + this.orbitZ;
            this.destY = this.originY = this.waypointY;
            this.setAnimation(64, 1);
            this.state = 7;
            break;
         default:
            break;
         }
      }

   }

   /**
    * True when key 1 is down with any mode set.
    */
   public boolean canStartMode() {
      return this.mode != 0 && GameEngine.isKeyDown(1);
   }

   /**
    * State 8 after the hook. A pendingTarget in isMode2 chains 205 into 206, with 205 repeating
    * while the target is in isMode3; otherwise the player returns to idle once the animation ends.
    */
   public void handleNearbyUse() {
      if(this.pendingTarget != null && this.pendingTarget.isMode2()) {
         if(this.animator.isFinished()) {
            int anim = this.getTileX();
            if(this.pendingTarget.isMode3()) {
               this.playAnim(205, 1);
            } else if(anim == 205) {
               this.playAnim(206, 1);
            } else {
               this.velX = 0;
               this.velY = 0;
               this.setState(1);
            }
         }
      } else if(this.animator.isFinished()) {
         this.velX = 0;
         this.velY = 0;
         this.setState(1);
      }

      this.updateLinked2();
   }

   public boolean isOnMount() {
      return this.partner != null && this.partner.type == 104 && this.partner.stats[2] == 35;
   }

   /**
    * State 43 spirals toward the point set in setState(43), then enters 44.
    */
   public void handleSlideStart() {
      this.moveAlongPath(44);
   }

   /**
    * State 44 holds until key 1, then lets go of the partner and jumps to the end point stored by
    * setState(43).
    */
   public void handleLeap() {
      if(GameEngine.isKeyDown(1)) {
         this.partner = null;
         this.jumpTo(this.posX, this.posY, this.jumpEndX, this.jumpEndY);
      }

   }

   /**
    * State 7, the hook in flight. Case 1 falls through into default, so the line's ends and the
    * linked motion update every frame, including the frame state 8 begins. At the end the target
    * is moved by type: a carrying type 30 retreats, a type 31 is pulled and a type 27 dragged to
    * the player's position.
    */
   public void handleHook() {
      switch(this.mode) {
      case 1:
         if(this.getTileX() == -1) {
            this.setState(1);
            break;
         }

         if(this.animator.isFinished()) {
            if(this.pendingTarget != null) {
               if(this.pendingTarget.type == 30 && this.pendingTarget.isCarrying()) {
                  if(this.pendingTarget != null) {
                     this.pendingTarget.tryRetreat();
                  }
               } else if(this.pendingTarget.type == 31) {
                  if(this.isFacingLeft()) {
                     this.pendingTarget.pullTo(this.posX - 0, this.posY);
                  } else {
                     this.pendingTarget.pullTo(this.posX + 0, this.posY);
                  }
               } else if(this.pendingTarget.type == 27) {
                  if(this.isFacingLeft()) {
                     this.pendingTarget.dragTo(this.posX - 0, this.posY);
                  } else {
                     this.pendingTarget.dragTo(this.posX + 0, this.posY);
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
      if(this.animator.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 55 leads to 50 when its animation ends.
    */
   public void handleStun2() {
      if(this.animator.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * State 51 spawns projectile index 1 on attack-box frames, aimed at the target or straight
    * ahead. When the animation ends, a held attack with ammo spends a round and repeats; otherwise
    * it enters state 50.
    */
   public void handleCharge2() {
      if(this.animator.isFinished()) {
         int slot = this.getSlotType();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getSlotAmount() - Tables.weaponStats[slot * 6 + 4]);
            this.setState(51);
         } else {
            this.setState(50);
         }
      } else {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox)) {
            if(this.grabTarget != null) {
               this.lastHeading = this.angleTo(this.grabTarget) & 1073741823;
            } else if(this.isFacingLeft()) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = 0;
            }

            GameEngine.spawnActor(1, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

      this.updateLinked2();
   }

   public void handleLand2() {
      if(this.animator.isFinished()) {
         this.setState(50);
      }

      this.updateLinked2();
   }

   /**
    * State 50: key 1028 goes to 56, and an attack with ammo spends a round and enters 51.
    */
   public void handleFlyC2() {
      if(GameEngine.isKeyDown(1028)) {
         this.setState(56);
      }

      int slot = this.getSlotType();
      boolean canFire = this.canSpend(slot);
      if(this.isAttackPressed() && canFire && canFire) {
         this.setSlotAmountA(this.getSlotAmount() - Tables.weaponStats[slot * 6 + 4]);
         this.setState(51);
      }

      this.updateLinked2();
   }

   public boolean isHeldUp() {
      return this.partner != null && this.partner.type == 33 && this.partner.stats[1] == 0;
   }

   public boolean isRiding() {
      return this.partner != null && this.partner.type == 38;
   }

   public boolean isThrowState() {
      return this.state == 50 || this.state == 51 || this.state == 53 || this.state == 54;
   }

   /**
    * True when the partner's stats[12] lies 0 to 255 fixed units past the player's bottom edge,
    * that is, less than one pixel below it.
    */
   public boolean isNearMount() {
      return this.partner.stats[12] - this.bounds[3] >> 8 == 0;
   }

   public boolean isLeftRail() {
      return this.partner != null && this.partner.type == 33 && this.partner.stats[1] == 1;
   }

   /**
    * State 58 keeps a nonzero speed, starting from cruise, and moves until its animation ends,
    * then enters 57.
    */
   public void handleRailStart() {
      if(this.velX == 0) {
         this.velX = this.speedNormal;
      }

      if(this.animator.isFinished()) {
         this.setState(57);
      } else {
         this.applyVelocity();
      }

   }

   /**
    * State 70: animation 87 leads to looping 88. On a frame of 88 with a non-empty attack box, the
    * player leaves from that point toward mountTarget's centre, with the target's x speed added. A
    * type 33 partner on the alternate side is let go at half cruise speed.
    */
   public void handleGrabTarget() {
      if(this.getTileX() == 87 && this.animator.isFinished()) {
         this.playAnim(88, -1);
      } else if(this.getTileX() == 88) {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox) && this.mountTarget != null) {
            this.destX = this.originX = this.attackBox[0];
            this.destY = this.originY = this.attackBox[1];
            this.mountTarget.loadBounds(0);
            this.waypointX = this.mountTarget.getCenterX(0);
            this.waypointY = this.mountTarget.getCenterY(0);
            this.setState(71);
            int angle = MathUtil.atan2(this.waypointX - this.originX, this.waypointY - this.originY);
            int launchSpeed = MathUtil.fromFixed(MathUtil.abs(5120));
            this.velX = MathUtil.cos(angle) * launchSpeed + this.mountTarget.velX;
            this.velY = MathUtil.sin(angle) * launchSpeed;
            if(this.isLeftRail()) {
               this.partner.owner = null;
               this.partner.velX = this.speedNormal / 2;
               this.partner.state = 2;
               this.partner = null;
            }
         }
      }

   }

   /**
    * State 71 flies one layer above mountTarget with the line tracking both ends. On contact it
    * snaps onto the target in state 72 with yOffset -80.
    */
   public void handleGrabTarget2() {
      this.loadBounds(0);
      this.mountTarget.loadBounds(0);
      this.layer = this.mountTarget.layer + 1;
      this.mountTarget.loadBounds(0);
      this.waypointX = this.mountTarget.getCenterX(0);
      this.waypointY = this.mountTarget.getCenterY(0);
      this.loadBounds(2);
      this.destX = this.attackBox[0];
      this.destY = this.attackBox[1];
      if(GameEngine.boxesOverlap(this.bodyBox, this.mountTarget.bodyBox)) {
         this.setState(72);
         this.posX = this.mountTarget.posX;
         this.posY = this.mountTarget.posY;
         this.yOffset = -80;
         this.resetMotion();
      }

   }

   /**
    * State 72 stays on mountTarget until the animation ends, then mounts it and returns to layer
    * 20.
    */
   public void handleAttach() {
      this.posX = this.mountTarget.posX;
      this.posY = this.mountTarget.posY;
      if(this.animator.isFinished()) {
         this.mount(this.mountTarget);
         this.mountTarget.resetMotion();
         this.mountTarget = null;
         this.layer = 20;
      }

   }

   public boolean canAttach() {
      return this.partner == null || !this.partner.isDead2();
   }

   /**
    * State 57, an auto-scrolling ride at speedNormal by default. With movement keys held, the
    * speed changes to speedReverse, speedJump or speedVert, reverting to cruise when the next
    * screen x is at most 200 or at least 600. Without keys, velY is zeroed and the player is
    * steered toward the screen band from 250 to 300.
    */
   public void handleRailB() {
      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.speedNormal;
      }

      steering: {
         if(GameEngine.isKeyDown(16350)) {
            if(!this.isHeldUp()) {
               if(GameEngine.isKeyDown(4242)) {
                  this.velX = this.speedReverse;
               }

               if(GameEngine.isKeyDown(8776)) {
                  this.velX = this.speedJump;
               }
            }

            if(GameEngine.isKeyDown(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameEngine.isKeyDown(2944)) {
               this.velY = this.speedVert;
            }

            int screenPos = GameEngine.toScreenX(this.posX + this.velX);
            if(screenPos <= 200 || screenPos >= 600) {
               this.velX = this.speedNormal;
            }
         } else {
            this.velY = 0;
            int screenPos = GameEngine.toScreenX(this.posX + this.velX);
            // keep the character inside the middle band of the screen
            if(screenPos >= 5 * 800 / 16 && screenPos <= 800 * 6 / 16) {
               this.velX = this.speedNormal;
               break steering;
            }

            // Left of the band the speed is speedJump, and right of it speedReverse. With profile
            // 1 these are 7168 and 3840 against a cruise of 5376.
            if(screenPos < 5 * 800 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 800 * 6 / 16) {
               this.velX = this.speedReverse;
            }
         }
      }

      this.trySlideY(this.isFacingLeft());
      this.applyVelocity();
      // Actions while riding. Slot 5 runs the same hold-to-grab logic as state 4, and other slots
      // fire from the attack box while a reachable pose plays. Key 1 starts a jump to a nearby
      // type 1 peer, and a held attack starts the aim animation from adjustFrame.
      if(this.inputReady) {
         if(this.getSlotType() == 5) {
            if(this.isJumpFrame(this.getTileX())) {
               if(this.animator.isFinished()) {
                  this.playAnim(75, -1);
               }
            } else if(this.isDuckFrame(this.getTileX())) {
               if(this.isAttackPressed()) {
                  ++this.grabTicks;
                  if(this.grabTicks >= this.heldCount * 4 + 16 && this.grabTarget != null) {
                     this.playSideAnim(-1);
                     this.addHeld(this.grabTarget);
                     this.grabTarget = null;
                  }
               } else {
                  this.releaseCount = this.heldCount > 0?this.heldCount:1;

                  for(int i = 0; i < this.heldCount; ++i) {
                     this.heldEntities[i].clearFlag(8192);
                     this.heldEntities[i].setFlag(16384);
                  }

                  if(this.heldCount == 0 && this.grabTarget != null) {
                     this.grabTarget.clearFlag(8192);
                     this.grabTarget.setFlag(16384);
                  }

                  this.playAltAnim(1);
                  this.clearHeld();
                  GameEngine.playSound(22);
               }
            } else if(this.isAttackPressed()) {
               this.playSideAnim(-1);
            } else {
               this.playAnim(75, -1);
            }
         } else if(this.isReachable(this.getTileX())) {
            this.loadBounds(2);
            if(!GameEngine.isEmptyBox(this.attackBox)) {
               if(this.grabTarget != null) {
                  this.heading = this.angleTo(this.grabTarget) & 1073741823;
               }

               // The spawn point and origin are shifted by velX, one frame of the ride, and velX
               // is passed on to the projectile.
               GameEngine.spawnActor(this.getSlotIndex(), this.heading, this.attackBox[0] + this.velX, this.attackBox[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
            }

            if(this.animator.isFinished()) {
               this.playAnim(75, -1);
            }
         } else if(this.canAttach() && GameEngine.isPressed(1)) {
            if(this.nearestPeer != null && this.nearestPeer.type == 1) {
               this.setState(70);
               this.mountTarget = this.nearestPeer;
            }
         } else if(this.canAttach() && GameEngine.isKeyDown(16416) && (this.isReachable(this.getTileX()) && this.animator.isFinished() || !this.isReachable(this.getTileX()))) {
            this.playAnim(adjustFrame(78, this.heading, false), 1);
         }
      }

   }

   /**
    * State 59 waits for its animation, then enters 60.
    */
   public void handleRail2() {
      if(this.velX == 0) {
         this.velX = this.speedNormal;
      }

      if(this.animator.isFinished()) {
         this.setState(60);
      }

   }

   public void handleCartLaunch() {
      if(this.animator.isFinished()) {
         this.setState(60);
      } else {
         this.applyVelocity();
      }

   }

   public boolean isOnCart() {
      return this.partner != null && this.partner.type == 1 && this.partner.stats[3] != 3;
   }

   /**
    * State 62 jumps from one vehicle to mountTarget in three phases. At the end of 31, a type 1
    * partner is let go at cruise speed and the screen start and end points are stored. Animation
    * 32 moves along a curve whose middle point is halfway across and 20 pixels above the higher
    * end, so ends at y 300 and 280 give a middle of 260. On arrival a type 33 target is mounted at
    * once, others after animation 18.
    */
   public void handleCartIdle() {
      if(this.getTileX() == 31 && this.animator.isFinished()) {
         this.playAnim(32, 1);
         if(this.isOnCart()) {
            this.partner.owner = null;
            this.partner.setStateOnly(5);
            this.partner.velX = this.speedNormal;
            this.partner = null;
         }

         this.loadBounds(0);
         this.mountTarget.loadBounds(0);
         this.waypointX = GameEngine.toScreenX(this.getCenterX(0));
         this.waypointY = GameEngine.toScreenY(this.bodyBox[3]);
         this.jumpEndX = GameEngine.toScreenX(this.mountTarget.getCenterX(0));
         this.jumpEndY = GameEngine.toScreenY(this.mountTarget.getCenterY(0));
         this.jumpFrames2 = 0;
         this.layer = this.mountTarget.layer + 1;
         this.yOffset = 0;
      }

      if(this.getTileX() == 32) {
         int length = this.getTileRows();
         if(++this.jumpFrames2 <= length) {
            MathUtil.moveStep(this.waypointX, this.waypointY, (this.waypointX + this.jumpEndX) / 2, (this.waypointY < this.jumpEndY?this.waypointY:this.jumpEndY) - 20, this.jumpEndX, this.jumpEndY, this.jumpFrames2 * MathUtil.unit / length);
            this.screenX = MathUtil.resultX;
            this.screenY = MathUtil.resultY;
            this.restorePos();
         } else {
            this.posX = this.mountTarget.posX;
            this.posY = this.mountTarget.posY;
            if(this.mountTarget.type == 33) {
               this.mount(this.mountTarget);
            } else {
               this.yOffset = -80;
               this.playAnim(18, 1);
            }

            this.resetMotion();
         }
      }

      if(this.getTileX() == 18) {
         this.posX = this.mountTarget.posX;
         this.posY = this.mountTarget.posY;
         if(this.animator.isFinished()) {
            this.mount(this.mountTarget);
            this.mountTarget = null;
            this.layer = 20;
         }
      }

   }

   /**
    * State 60, the cart ride, steered as in state 57. Reachable poses fire along the ride. Key 1
    * moves on through state 62 to a nearby type 1 peer or a type 33 in state 3, and a held attack
    * aims with idleFrames and turns the facing.
    */
   public void handleCartRide() {
      if(this.grabTarget == null) {
         this.setPaused(false);
      }

      this.layer = 20;
      if(this.velX == 0) {
         this.velX = this.speedNormal;
      }

      steering: {
         if(GameEngine.isKeyDown(16350)) {
            if(GameEngine.isKeyDown(4242)) {
               this.velX = this.speedReverse;
            }

            if(GameEngine.isKeyDown(8776)) {
               this.velX = this.speedJump;
            }

            if(GameEngine.isKeyDown(1038)) {
               this.velY = -this.speedVert;
            }

            if(GameEngine.isKeyDown(2944)) {
               this.velY = this.speedVert;
            }

            int screenPos = GameEngine.toScreenX(this.posX + this.velX);
            if(screenPos <= 200 || screenPos >= 600) {
               this.velX = this.speedNormal;
            }
         } else {
            this.velY = 0;
            int screenPos = GameEngine.toScreenX(this.posX + this.velX);
            if(screenPos >= 5 * 800 / 16 && screenPos <= 800 * 6 / 16) {
               this.velX = this.speedNormal;
               break steering;
            }

            if(screenPos < 5 * 800 / 16) {
               this.velX = this.speedJump;
            } else if(screenPos > 800 * 6 / 16) {
               this.velX = this.speedReverse;
            }
         }
      }

      this.trySlideY(this.isFacingLeft());
      this.applyVelocity();
      if(this.isReachable(this.getTileX())) {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox)) {
            GameEngine.spawnActor(this.getSlotIndex(), this.heading, this.attackBox[0] + this.velX, this.attackBox[1], this.layer, this.posX + this.velX, this.posY, false, this.velX);
         }

         if(this.animator.isFinished()) {
            this.playIdleAnim(-1);
         }
      } else if(GameEngine.isPressed(1)) {
         if(this.nearestPeer != null && (this.nearestPeer.type == 1 || this.nearestPeer.type == 33 && this.nearestPeer.state == 3)) {
            this.setState(62);
            this.mountTarget = this.nearestPeer;
         }
      } else if(GameEngine.isKeyDown(16416) && this.canAttach() && (this.isReachable(this.getTileX()) && this.animator.isFinished() || !this.isReachable(this.getTileX()))) {
         int dirIndex = (MathUtil.toDegrees(this.heading) + 23) / 45;
         this.setFacing(dirIndex);
         this.playAnim(idleFrames[dirIndex], 1);
      }

   }

   public boolean isOnCartLocked() {
      return this.partner != null && this.partner.type == 1 && this.partner.stats[3] == 3;
   }

   /**
    * State 64 moves the locked cart at 5120 by 3584 and returns to 63 on release; an attack enters
    * 66.
    */
   public void handleCartMove() {
      this.layer = 20;
      this.handleMoveInput(5120, 3584, 63);
      this.applyVelocity();
      if(this.isAttackPressed()) {
         this.velX = 0;
         this.velY = 0;
         this.setState(66);
      }

   }

   /**
    * States 67 and 68 go back to 63 when their animations end; 67 also keeps moving meanwhile.
    */
   public void handleWalkOff() {
      if(this.animator.isFinished()) {
         this.setState(63);
      } else {
         this.applyVelocity();
      }

   }

   public void handleEnd() {
      if(this.animator.isFinished()) {
         this.setState(63);
      }

   }

   public void handleThrowEnd() {
      this.loadBounds(2);
      if(this.animator.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * States 29 and 30 end in idle. On level 0 with slot 2, the palette that setState(29) changed
    * is restored.
    */
   public void handleCatch3() {
      if(this.animator.isFinished()) {
         if(GameEngine.levelIndex == 0 && this.getSlotType() == 2) {
            this.currentFrame().setPalette(-1);
         }

         this.setState(1);
      }

   }

   /**
    * State 31 records the flight start and enters 32 on the same frame.
    */
   public void handleCharging() {
      this.startX = this.posX;
      this.startY = this.posY;
      this.flightStep = 0;
      this.setState(32);
   }

   /**
    * This flies along a bezier to aimPoint over the animation length: flightStep counts from 0,
    * where handleCharging sets it, and the flight ends in state 33 when it reaches the length.
    */
   public void handleRise() {
      int length = this.getTileRows();
      int midX = (this.startX + this.aimPoint.x) / 2;
      int midY = (this.startY + this.aimPoint.y) / 2;
      ++this.flightStep;
      MathUtil.moveStep(this.startX >> 8, this.startY >> 8, midX >> 8, midY >> 8, this.aimPoint.x >> 8, this.aimPoint.y >> 8, this.flightStep * MathUtil.unit / length);
      this.posX = MathUtil.toFixed(MathUtil.resultX);
      this.posY = MathUtil.toFixed(MathUtil.resultY);
      if(this.flightStep == length) {
         this.velX = 0;
         this.velY = 0;
         this.setState(33);
      }

   }

   public boolean isJumpDone() {
      return this.jumpFrames2 >= this.getTileRows();
   }

   /**
    * State 34, the jump from jumpTo. The curve runs in pixels from jumpStart to jumpEnd with its
    * middle point halfway between, one step per frame over getTileRows() frames. At the end the
    * landing pose plays and state 33 is assigned directly.
    */
   public void handleCharging2() {
      ++this.jumpFrames2;
      MathUtil.moveStep(this.jumpStartX >> 8, this.jumpStartY >> 8, this.jumpStartX + this.jumpEndX >> 1 >> 8, this.jumpStartY + this.jumpEndY >> 1 >> 8, this.jumpEndX >> 8, this.jumpEndY >> 8, this.jumpFrames2 * MathUtil.unit / this.getTileRows());
      this.posX = MathUtil.resultX << 8;
      this.posY = MathUtil.resultY << 8;
      if(this.isJumpDone()) {
         this.updateTileIndex();
         this.playAnim(18, 1);
         this.state = 33;
         this.updateBounds(true);
         this.velY = 0;
         GameEngine.clearKeys(1);
      }

   }

   public void handleFlyA() {
      this.updateBounds(true);
      if(this.animator.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 35 enters 36 on movement keys 12368, and an attack fires with follow-up 35.
    */
   public void handleCrouch() {
      if(GameEngine.isKeyDown(12368)) {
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
    * State 36 moves at 5120 on a type 23 platform, but not past an edge the platform marks closed:
    * stats[4] on the low side, stats[5] on the high side. Off such a platform it switches to state
    * 2.
    */
   public void handleCrouchUp() {
      if(GameEngine.isKeyDown(12368)) {
         this.velX = 0;
         this.velY = 0;
         if(GameEngine.isKeyDown(4112)) {
            this.velX = -5120;
            this.setPaused(true);
         } else if(GameEngine.isKeyDown(8256)) {
            this.velX = 5120;
            this.setPaused(false);
         }

         this.playMoveAnim(-1);
         int nextX = this.posX + this.velX;
         if(this.partner != null && this.partner.type == 23 && (nextX <= this.partner.bodyBox[0] && this.partner.stats[4] == 1 || nextX >= this.partner.bodyBox[2] && this.partner.stats[5] == 1)) {
            this.velX = 0;
         }

         if(this.partner == null || this.partner.type != 23) {
            this.state = 2;
            GameEngine.clearKeys(1);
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
      if(this.animator.isFinished()) {
         this.setState(38);
      }

   }

   public void handleFlyB() {
      if(this.animator.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 38 enters 37 on movement and allows slot switching. State 37 moves at 768 by 512 and
    * returns to 38.
    */
   public void handleFlyC3() {
      if(GameEngine.isKeyDown(16350)) {
         this.setState(37);
      }

      this.checkSwitch();
   }

   public void handleClimbMove() {
      this.handleMoveInput(768, 512, 38);
   }

   /**
    * States 41 and 42 fire on attack-box frames: kind 32 in 41 and 17 in 42, or kind 36 against a
    * large target. Without a target, they fire at a point 400 pixels ahead.
    */
   public void handleAim() {
      if(this.animator.isFinished()) {
         this.setState(1);
      } else {
         int shotKind = 17;
         if(this.state == 41) {
            shotKind = 32;
         }

         this.loadBounds(2);
         if(this.attackBox[1] != 0 || this.attackBox[3] != 0 || this.attackBox[0] != 0 || this.attackBox[2] != 0) {
            if(this.grabTarget != null) {
               this.spawnProjectile(this.grabTarget.isLarge()?36:shotKind, this.grabTarget.posX, this.grabTarget.posY);
            } else {
               this.spawnProjectile(shotKind, ((this.isFacingLeft()?-400:400) << 8) + this.posX, this.posY);
            }
         }
      }

   }

   /**
    * Starts one pendulum swing. swingAccel is Tables.swingStrength at swingLevel times 8 / 144.
    * The step is six accelerations less one, signed by facing, and the angle starts one step past
    * Constants.restAngle. For example, a strength of 288 gives accel 16 and a step of 80, positive
    * facing left and negative facing right.
    */
   public void resetSwing() {
      this.swingAccel = Tables.swingStrength[this.swingLevel] * 8 / 144;
      this.orbitAngle = MathUtil.toFixed(Constants.restAngle);
      this.orbitStep = this.swingAccel * 6;
      if(this.isFacingLeft()) {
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
    * State 45. While the launch animation 59 plays, waypoint tracks the move; when it ends, the
    * swing begins at level 0. In the swing poses the pendulum accelerates back toward the rest
    * angle. Each time it crosses rest, resetSwing restarts it, so every crossing starts from the
    * same step for the current level.
    */
   public void handleSwing() {
      if(this.getTileX() == 59) {
         if(!this.animator.isFinished()) {
            this.waypointX = this.posX + this.velX;
            this.waypointY = this.posY + this.velY;
         }

         if(this.animator.isFinished()) {
            this.playAnim(54, -1);
            this.swingLevel = 0;
            this.moveTo(10, this.waypointX, this.waypointY);
            this.markTarget();
            this.resetSwing();
         }
      } else if(this.isBlinkState(this.getTileX())) {
         this.markTarget();
         if(this.swingHoldTimer > 0) {
            --this.swingHoldTimer;
         } else {
            this.swingState = 0;
         }

         // swingLevel drops by one and swingTimer restarts at 20 each time the timer runs out.
         if(this.swingTimer > 0) {
            --this.swingTimer;
         } else if(this.swingLevel > 0) {
            --this.swingLevel;
            this.swingTimer = 20;
         }

         if(this.orbitAngle > MathUtil.toFixed(Constants.restAngle)) {
            this.orbitStep -= this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle < MathUtil.toFixed(Constants.restAngle)) {
               this.resetSwing();
            }
         } else if(this.orbitAngle < MathUtil.toFixed(Constants.restAngle)) {
            this.orbitStep += this.swingAccel;
            this.orbitAngle += this.orbitStep;
            if(this.orbitAngle > MathUtil.toFixed(Constants.restAngle)) {
               this.resetSwing();
            }
         } else {
            this.orbitAngle -= this.orbitStep;
            this.resetSwing();
         }

         // The sign of orbitStep sets the facing, and together with the upper and lower angle
         // limits picks which of the three poses plays.
         if(this.orbitStep < 0) {
            this.setPaused(false);
            if(this.orbitAngle >= MathUtil.toFixed(Constants.upperAngle)) {
               this.playAnim(53, -1);
            } else if(this.orbitAngle <= MathUtil.toFixed(Constants.lowerAngle)) {
               this.playAnim(55, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.moveTo(123, this.originX, this.originY);
         } else {
            this.setPaused(true);
            if(this.orbitAngle >= MathUtil.toFixed(Constants.upperAngle)) {
               this.playAnim(55, -1);
            } else if(this.orbitAngle <= MathUtil.toFixed(Constants.lowerAngle)) {
               this.playAnim(53, -1);
            } else {
               this.playAnim(54, -1);
            }

            this.moveTo(122, this.originX, this.originY);
         }

         // Position on the circle of orbitRadius around origin, scaled back from fixed point.
         int offsetX = this.orbitRadius * MathUtil.cos(MathUtil.fromFixed(this.orbitAngle));
         int offsetY = this.orbitRadius * MathUtil.sin(MathUtil.fromFixed(this.orbitAngle));
         int dx = MathUtil.fromFixed(offsetX);
         int dy = MathUtil.fromFixed(offsetY);
         this.waypointX = dx + this.originX;
         this.waypointY = this.originY + dy;
         this.posX = this.waypointX;
         this.posY = this.waypointY;
         // Key 1 jumps off toward the landing node, drawn in by 40960 * swingLevel / 19, which is
         // 160 pixels at level 19. Level 0 lands on the node itself.
         if(GameEngine.isPressed(1)) {
            --this.layer;
            if(this.isFacingLeft()) {
               this.jumpTo(this.waypointX, this.waypointY, this.rightLimit.x - 40960 * this.swingLevel / 19, this.rightLimit.y);
            } else {
               this.jumpTo(this.waypointX, this.waypointY, this.leftLimit.x + 40960 * this.swingLevel / 19, this.leftLimit.y);
            }
         }
      }

      this.checkSwitch();
   }

   public void handleSwingB() {
      this.moveAlongPath(47);
   }

   /**
    * True when a type 31 actor facing left overlaps the player's hit box.
    */
   public boolean isBlockedAhead() {
      for(int i = 0; i < GameEngine.objectCount; ++i) {
         Actor other = GameEngine.objects[i];
         if(other != null && other.type == 31 && other.isFacingLeft() && GameEngine.boxesOverlap(this.hitBox, other.hitBox)) {
            return true;
         }
      }

      return false;
   }

   public boolean isFalling() {
      return this.state == 47 || this.state == 48 || this.state == 49;
   }

   /**
    * State 49 ends in 47.
    */
   public void handlePull() {
      if(this.animator.isFinished()) {
         this.setState(47);
      }

   }

   /**
    * State 48 works like state 51, returning to 47.
    */
   public void handlePullB() {
      if(this.animator.isFinished()) {
         int slot = this.getSlotType();
         boolean canFire = this.canSpend(slot);
         if(this.isAttackPressed() && canFire) {
            this.setSlotAmountA(this.getSlotAmount() - Tables.weaponStats[slot * 6 + 4]);
            this.setState(48);
         } else {
            this.setState(47);
         }
      } else {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox)) {
            if(this.grabTarget != null) {
               this.lastHeading = this.angleTo(this.grabTarget) & 1073741823;
            } else if(this.isFacingLeft()) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = 0;
            }

            GameEngine.spawnActor(1, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, this.isSlotKindTwo(), 0);
         }
      }

   }

   /**
    * State 47 moves along a span. Keys 4112 and 8256 move at 2560 (10 pixels a frame), stopping
    * before passing originX or rightLimit, and a type 31 actor ahead blocks the positive move. An
    * attack with ammo fires in state 48, and key 1 within 40 pixels of rightLimit jumps to
    * leftLimit.
    */
   public void handleSlide() {
      if(!GameEngine.isKeyDown(4112) && !GameEngine.isKeyDown(8256)) {
         this.playAnim(113, -1);
         this.velX = 0;
      } else if(GameEngine.isKeyDown(4112)) {
         if(this.posX - 2560 > this.originX) {
            this.velX = -2560;
            this.playAnim(117, -1);
         } else {
            this.velX = 0;
            this.playAnim(113, -1);
         }

         this.setPaused(true);
      } else if(GameEngine.isKeyDown(8256)) {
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

         this.setPaused(false);
      }

      if(this.isAttackPressed()) {
         int slot = this.getSlotType();
         if(this.canSpend(slot)) {
            this.setSlotAmountA(this.getSlotAmount() - Tables.weaponStats[slot * 6 + 4]);
            this.setState(48);
         }
      }

      if(GameEngine.isKeyDown(1) && this.rightLimit.x - this.posX <= 10240) {
         this.jumpTo(this.posX, this.posY, this.leftLimit.x, this.leftLimit.y);
      }

   }

   /**
    * State 53: animation 270 halves the gap to the partner's left bound each frame and snaps onto
    * it when done. Animation 35 then waits for key 12368 to enter state 54.
    */
   public void handleBounce() {
      int anim = this.getTileX();
      if(anim == 270) {
         this.posX += this.partner.bounds[0] - this.posX >> 1;
         if(this.animator.isFinished()) {
            this.posX = this.partner.bounds[0];
            this.setAnimation(35, -1);
         }
      } else if(anim == 35) {
         if(GameEngine.isPressed(12368)) {
            this.setState(54);
         }

         this.updateLinked2();
      }

   }

   /**
    * State 54 ends in idle with a 15-pixel shift along x.
    */
   public void handleHop() {
      if(this.animator.isFinished()) {
         this.setState(1);
         this.posX += 3840;
      }

      this.updateLinked2();
   }

   /**
    * Adds the ridden vehicle's motion, partner.stats[10] and stats[11], while riding. States 2, 22
    * and 23 add it to their own speed, and idle replaces its speed with it. The listed action
    * states take exactly the vehicle's speed, and other states are left alone.
    */
   public void updateLinked2() {
      if(this.isRiding()) {
         if(this.state != 2 && this.state != 22 && this.state != 23) {
            if(this.state == 1) {
               this.velX = 0;
               this.velY = 0;
               this.velX += this.partner.stats[10];
               this.velY += this.partner.stats[11];
            } else if(this.state == 3 || this.state == 56 || this.state == 55 || this.state == 52 || this.state == 50 || this.state == 51 || this.state == 6 || this.state == 8 || this.state == 28 || this.state == 53 || this.state == 54 || this.state == 9 || this.state == 10 || this.state == 19 || this.state == 18) {
               this.velX = this.partner.stats[10];
               this.velY = this.partner.stats[11];
            }
         } else {
            this.velX += this.partner.stats[10];
            this.velY += this.partner.stats[11];
         }
      }

   }

   /**
    * Targeting range in pixels: 800 for slot 2, 1200 for every other slot.
    */
   int getAimRange() {
      int slot = this.getSlotType();
      return slot != 1 && slot != 4 && slot != 5 && slot != 6?(slot == 2?800:1200):1200;
   }

   void handleGuardA() {
   }

   /**
    * State 82 follows the route at 5120, and when followRoute reports 2 it clears the path and
    * returns to idle.
    */
   void handleGuardB() {
      if(this.followRoute(5120, MathUtil.frameTime) == 2) {
         this.path = null;
         this.setState(1);
      }

   }

   boolean isBlockedByMount2() {
      return this.state == 83 || this.state == 84;
   }

   /**
    * State 83 enters 84 on movement; 84 moves at 1280 by 768 and returns to 83.
    */
   void handleSnapLeft() {
      if(GameEngine.isKeyDown(16350)) {
         this.setState(84);
      }

   }

   void handleSnapRight() {
      this.handleMoveInput(1280, 768, 83);
   }

   /**
    * State 85 returns to idle when its animation ends.
    */
   void handleSpawn() {
      if(this.getTileX() == -1) {
         this.setAnimation(-1, 1);
      }

      if(this.animator.isFinished()) {
         this.setState(1);
      }

      this.updateLinked2();
   }

   /**
    * State 86 copies GameEngine.player's position each frame. After animation 208 it drops one
    * layer and runs the prompt. Answer 1 leads to 87, and an expired prompt leads to 88 with 30
    * health lost; both restore the layer.
    */
   void handlePeerThrow() {
      this.posX = GameEngine.player.posX;
      this.posY = GameEngine.player.posY;
      if(this.getTileX() == 208 && this.animator.isFinished()) {
         this.playAnim(209, -1);
         --this.layer;
      }

      if(this.getTileX() == 209) {
         if(GameEngine.isPromptDone()) {
            GameEngine.startSpawnBatch(2, GameEngine.toScreenX(this.getCenterX(4)), GameEngine.toScreenY(this.getCenterY(4)));
         }

         if(GameEngine.updatePrompt() == 1) {
            ++this.layer;
            GameEngine.clearPrompt();
            this.setState(87);
         } else if(GameEngine.getPromptProgress() <= 0) {
            ++this.layer;
            GameEngine.clearPrompt();
            this.setState(88);
            this.stats[2] -= 30;
         }
      }

   }

   /**
    * States 87 and 88 move the actor 300 or 320 pixels toward its facing, turn it round, clamp it
    * one unit inside the camera bounds and snap the camera. State 87 ends in idle and 88 in 18.
    */
   void handleSnapLeft2() {
      if(this.animator.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toFixed(this.isFacingLeft()?-300:300) + x;
         this.setPaused(!this.isFacingLeft());
         this.posX = GameEngine.clampValue(this.posX, GameEngine.cameraBounds[0] + MathUtil.unit, GameEngine.cameraBounds[2] - MathUtil.unit);
         this.setState(1);
         GameEngine.snapCameraToPlayer();
      }

   }

   void handleSnapRight2() {
      if(this.animator.isFinished()) {
         int x = this.posX;
         this.posX = MathUtil.toFixed(this.isFacingLeft()?-320:320) + x;
         this.setPaused(!this.isFacingLeft());
         this.posX = GameEngine.clampValue(this.posX, GameEngine.cameraBounds[0] + MathUtil.unit, GameEngine.cameraBounds[2] - MathUtil.unit);
         this.setState(18);
         GameEngine.snapCameraToPlayer();
      }

   }

   /**
    * State 89, the slider mini-game, runs while GameEngine.player is outside states 35 and 15 to
    * 17. An attempt resolves on the attack key or after 80 ticks. Centred leads to 90, the fifth
    * miss sends the player to 15, and earlier misses send it to 35.
    */
   void handleGuardC() {
      if(GameEngine.player.state != 35 && GameEngine.player.state != 15 && GameEngine.player.state != 16 && GameEngine.player.state != 17) {
         moveSlider();
         if(this.inputReady && GameEngine.isPressed(16416) || sliderTicks >= 80) {
            sliderTicks = 0;
            if(isSliderCentered()) {
               this.setState(90);
            } else if(advanceStep()) {
               GameEngine.player.setState(15);
            } else {
               GameEngine.player.setState(35);
            }
         }

         // A false inputReady skips the key for one frame only.
         if(!this.inputReady) {
            this.inputReady = true;
         }
      }

   }

   /**
    * State 90 moves the player into state 36 on frames where getTileY() is 2, then returns to 89
    * when the animation ends.
    */
   void handleGuardD() {
      if(this.getTileY() == 2) {
         GameEngine.player.setState(36);
         GameEngine.playSound(18);
      }

      if(this.animator.isFinished()) {
         this.setState(89);
      }

   }

   /**
    * State 91 shows the reward for the current miss count and returns to 89.
    */
   void handleGuardE() {
      if(this.animator.isFinished()) {
         this.setState(89);
         GameEngine.setStatusText(stepRewards[stepCount]);
      }

   }

   /**
    * State 69 detaches from the partner when its animation ends.
    */
   public void handleDismount() {
      if(this.animator.isFinished()) {
         this.yOffset = 0;
         this.partner.owner = null;
         this.partner = null;
         this.setState(1);
      }

   }

   /**
    * State 65 spawns kind 34 shots left or right on attack-box frames. It repeats while the attack
    * is held, otherwise it enters 63.
    */
   public void handleShoot() {
      if(this.animator.isFinished()) {
         if(this.isAttackPressed()) {
            this.setState(65);
         } else {
            this.setState(63);
         }
      } else {
         this.loadBounds(2);
         if(!GameEngine.isEmptyBox(this.attackBox)) {
            if((this.flags & 1) != 0) {
               this.lastHeading = Constants.leftAngle;
            } else {
               this.lastHeading = Constants.rightAngle;
            }

            GameEngine.spawnActor(34, this.lastHeading, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
         }
      }

   }

   public void handleShootAfter() {
      if(this.animator.isFinished()) {
         if(GameEngine.isPressed(1)) {
            this.setState(66);
         } else {
            this.setState(63);
         }
      }

   }

   /**
    * State 63, on the locked cart: movement leads to 64 as in handleIdle, and attack leads to 66
    * when input is ready.
    */
   public void handleHold() {
      if(GameEngine.isKeyDown(16350)) {
         this.updateTileIndex();
         int moveAnim = this.getMoveAnim();
         if(Actor.isSolidTile(this.neighborTiles[8]) || this.partner != null && this.partner.type == 104 && this.partner.stats[2] == 2) {
            if(GameEngine.isKeyDown(4112)) {
               GameEngine.clearKeys(1);
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(8256)) {
               GameEngine.clearKeys(1);
               this.setPaused(false);
            }

            if(GameEngine.isKeyDown(130)) {
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(520)) {
               this.setPaused(false);
            }

            this.setAnimation(moveAnim, -1);
            this.setState(64);
         }
      }

      if(this.isAttackPressed() && this.inputReady) {
         this.velX = 0;
         this.velY = 0;
         this.setState(66);
      }

   }

   /**
    * State 73, a ride pushed by the partner's sway. velX plus accel stays within 512 to 5120, and
    * sitting at the low bound sets phase 2. Each finished cycle picks slow, fast or middle
    * animations for this actor, GameEngine.player and the partner. For example accel 1024 and velX
    * 4800 sum to 5824, so velX becomes 4096, at least 3968, and the fast set 174, 6 and 46 plays.
    */
   public void handleRideCart() {
      if(this.getTileX() == 262) {
         // From animation 262, either direction key begins the slow cycle and resets the partner's
         // timer; later, a frame with both keys pressed resets it again.
         if(GameEngine.isPressed(8256) || GameEngine.isPressed(4112)) {
            this.playAnim(175, 1);
            GameEngine.player.animator.playAnim(7, 1, true);
            this.partner.animator.playAnim(47, 1, true);
            this.partner.resetTimer2();
         }
      } else if(GameEngine.isPressed(8256) && GameEngine.isPressed(4112) || GameEngine.isPressed(4112) && GameEngine.isPressed(8256)) {
         this.partner.resetTimer2();
      }

      this.accel = this.partner.computeSway();
      if(this.velX + this.accel > 5120) {
         this.velX = 5120 - this.accel;
      }

      if(this.velX + this.accel <= 512) {
         this.velX = 512 - this.accel;
         GameEngine.setPhase(2);
      } else {
         GameEngine.setPhase(1);
      }

      // The camera shift is the speed in pixels plus 2.
      GameEngine.setCameraShift((this.velX >> 8) + 2);
      if(this.animator.isFinished()) {
         if(this.velX <= 1664) {
            this.playAnim(175, 1);
            GameEngine.player.animator.playAnim(7, 1, true);
            this.partner.animator.playAnim(47, 1, true);
         } else if(this.velX >= 3968) {
            this.playAnim(174, 1);
            GameEngine.player.animator.playAnim(6, 1, true);
            this.partner.animator.playAnim(46, 1, true);
         } else {
            this.playAnim(173, 1);
            GameEngine.player.animator.playAnim(5, 1, true);
            this.partner.animator.playAnim(45, 1, true);
         }
      }

      GameEngine.player.velX = this.velX;
   }

   /**
    * Adds every valid, not yet held actor under the cursor actor's hit box, up to the 10 that
    * addHeld allows.
    */
   public void collectTargets() {
      Actor cursor = GameEngine.eventActor;

      for(int i = 0; i < GameEngine.objectCount; ++i) {
         Actor other = GameEngine.objects[i];
         if(other != null && !this.isHeld(other) && this.isValidTarget(other) && GameEngine.boxesOverlap(cursor.hitBox, other.hitBox)) {
            this.addHeld(other);
         }
      }

   }

   public boolean isBusy() {
      return this.state == 74 || this.state == 5;
   }

   /**
    * State 74 moves the cursor actor with the direction keys, clamps it to the camera bounds and
    * collects what it touches. An attack with something held fires with follow-up 74.
    */
   public void handleTraverse() {
      if(this.heldCount > 0 && this.isAttackPressed()) {
         this.beginGrab(74);
      }

      if(GameEngine.isKeyDown(16350)) {
         this.readDirectionInput();
      } else {
         this.inputDx = 0;
         this.inputDy = 0;
      }

      GameEngine.eventActor.posX += this.inputDx << 8;
      GameEngine.eventActor.posY += this.inputDy << 8;
      if(GameEngine.eventActor.posX < GameEngine.cameraBounds[0]) {
         GameEngine.eventActor.posX = GameEngine.cameraBounds[0];
      }

      if(GameEngine.eventActor.posX > GameEngine.cameraBounds[2]) {
         GameEngine.eventActor.posX = GameEngine.cameraBounds[2];
      }

      if(GameEngine.eventActor.posY < GameEngine.cameraBounds[1]) {
         GameEngine.eventActor.posY = GameEngine.cameraBounds[1];
      }

      if(GameEngine.eventActor.posY > GameEngine.cameraBounds[3]) {
         GameEngine.eventActor.posY = GameEngine.cameraBounds[3];
      }

      this.collectTargets();
   }

   /**
    * State 75 ends in 77, and state 76 ends in idle.
    */
   public void handleSettle() {
      if(this.animator.isFinished()) {
         this.setState(77);
      }

   }

   public void handleDone() {
      if(this.animator.isFinished()) {
         this.setState(1);
      }

   }

   /**
    * State 77 starts walking as in handleIdle, but only on solid ground, assigning 78 directly.
    * State 78 moves at 5120 by 2560 and returns to 77.
    */
   public void handleJumpA() {
      if(GameEngine.isKeyDown(16350)) {
         this.updateTileIndex();
         int moveAnim = this.getMoveAnim();
         if(Actor.isSolidTile(this.neighborTiles[8])) {
            if(GameEngine.isKeyDown(4112)) {
               GameEngine.clearKeys(1);
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(8256)) {
               GameEngine.clearKeys(1);
               this.setPaused(false);
            }

            if(GameEngine.isKeyDown(130)) {
               this.setPaused(true);
            }

            if(GameEngine.isKeyDown(520)) {
               this.setPaused(false);
            }

            this.setAnimation(moveAnim, -1);
            this.state = 78;
         }
      }

   }

   public void handleJumpB() {
      this.handleMoveInput(5120, 2560, 77);
   }

   boolean isJumpState() {
      return this.state == 77 || this.state == 78;
   }

   /**
    * State 79, timed by stateTimer from initSpawn. Each press of the key for spawnKind throws an
    * item from the player's centre to spawnPoint, offset by a random -40 to 40 pixels on each
    * axis. The item's stats hold start, middle and end points in pixels, the middle 70 pixels
    * above the higher end. When the timer runs out, the player's queued state is cleared and this
    * returns to idle.
    */
   public void handleSummon() {
      this.resetMotion();
      // When moveTo returns true, state 29 is queued on the player.
      if(this.moveTo(158, this.posX, this.hitBox[1] - MathUtil.toFixed(5))) {
         this.markTarget();
         GameEngine.player.pendingState = 29;
      }

      if(GameEngine.isPressed(GameEngine.expandKeyMask(1 << spawnKind))) {
         GameEngine.playSound(43);
         int itemKind = GameEngine.randomRange(0, 2);
         Actor item = Actor.spawnAtPixel(this.posX, this.posY, itemKind);
         item.state = 2;
         item.layer = 100;
         int fromX = GameEngine.player.getCenterX(0);
         int fromY = GameEngine.player.getCenterY(0);
         int jitterX = GameEngine.randomRange(-40, 40);
         int baseX = spawnPoint.x;
         int toX = MathUtil.toFixed(jitterX) + baseX;
         int jitterY = GameEngine.randomRange(-40, 40);
         int baseY = spawnPoint.y;
         int toY = MathUtil.toFixed(jitterY) + baseY;
         item.stats[4] = MathUtil.fromFixed(fromX);
         item.stats[5] = MathUtil.fromFixed(fromY);
         item.stats[8] = MathUtil.fromFixed((fromX + toX) / 2);
         item.stats[9] = MathUtil.fromFixed(fromY >= toY?toY:fromY) - 70;
         item.stats[6] = MathUtil.fromFixed(toX);
         item.stats[7] = MathUtil.fromFixed(toY);
      }

      if(--stateTimer <= 0) {
         this.resetMotion();
         GameEngine.player.pendingState = -1;
         if(ScriptRunner.scriptActive) {
            GameEngine.restorePalette();
         }

         this.setState(1);
         GameEngine.player.pendingState = -1;
      }

   }

   /**
    * State 80, a timed prompt, with stateTimer dropping by the frame time. Answer 1 plays
    * nextState's animation, while answer 2 or a timeout costs a 27-damage hit; either outcome
    * fires targetId. Once the prompt is done, the state returns to idle after the animation.
    */
   public void handleCountdown() {
      if(GameEngine.isPromptDone()) {
         if(this.animator.isFinished()) {
            this.setState(1);
         }
      } else {
         stateTimer -= MathUtil.frameTime;
         int answer = GameEngine.updatePrompt();
         if(answer == 1) {
            this.setAnimation(nextState, 1);
            GameEngine.clearPrompt();
            Actor.triggerEvent(targetId);
         } else if(answer == 2 || stateTimer < 0) {
            GameEngine.clearPrompt();
            this.takeHit(null, 27, 0);
            Actor.triggerEvent(targetId);
         }
      }

   }

   /**
    * Runs the x pass and then the y pass of moveWithCollision, both from the position at entry,
    * since each pass restores it.
    */
   public void applyVelocity() {
      int x = this.posX;
      int y = this.posY;
      if(this.velX != 0 || this.accel != 0) {
         this.moveWithCollision(x, y, this.velX, 0, this.accel, 0, true);
      }

      if(this.velY != 0 || this.stunTimer != 0) {
         this.moveWithCollision(x, y, 0, this.velY, 0, this.stunTimer, false);
      }

   }

   /**
    * Slide speeds for moveWithCollision: x slides run at 5120 and y slides at 2560, halved in
    * state 16 and quartered in state 12.
    */
   int moveHorizontalSpeed() {
      return this.state == 16?2560:(this.state == 12?1280:5120);
   }

   int moveAlongPathSpeed() {
      return this.state == 16?1280:(this.state == 12?640:2560);
   }

   /**
    * True for type 19 tiles in neighbours 3, 6, 7 and 8 with the bottom edge on the last pixel row
    * of a 40-pixel tile; a bottom at pixel 79 passes because (79 + 1) % 40 is 0.
    */
   boolean isPattern() {
      return this.neighborTiles[3] == 19 && this.neighborTiles[6] == 19 && this.neighborTiles[7] == 19 && this.neighborTiles[8] == 19 && ((this.bounds[3] >> 8) + 1) % 40 == 0;
   }

   /**
    * Aiming is off on an unforced script screen, with slot 0, in the listed states and during a
    * reload.
    */
   boolean canAim() {
      return GameEngine.currentScreen != null && !GameEngine.currentScreen.forced?false:(this.getSlotType() == 0?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 77 && this.state != 78 && this.state != 46 && this.state != 47 && this.state != 45 && this.state != 63 && this.state != 64 && this.state != 65 && this.state != 66 && this.state != 67 && this.state != 68 && this.state != 69 && this.state != 74 && this.state != 14 && this.state != 15 && this.state != 16 && this.state != 17 && this.state != 5 && this.state != 83 && this.state != 84 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 43 && this.state != 44 && this.state != 6 && this.state != 7 && this.stats[11] <= 0);
   }

   /**
    * Empties all 10 entries and removes their label sprites.
    */
   public void clearHeld() {
      int i = 0;
      this.heldCount = 0;

      for(; i < 10; ++i) {
         if(this.heldEntities[i] != null) {
            this.heldEntities[i].labelSprite = null;
         }

         this.heldEntities[i] = null;
      }

   }

   /**
    * Chooses the aim target among unheld, valid actors overlapping the camera. An attacker
    * overlapping the player, or a charger reaching it, becomes the priority target. A carrier
    * within 20 pixels vertically is taken at once and ends the scan. Otherwise the nearest in
    * range wins, preferring same-row actors: once one is kept, only other same-row actors replace
    * it.
    */
   void findTargets() {
      if(this.canAim()) {
         int y = this.posY;
         int range = this.getAimRange();
         // The threat value 26 is cleared here and set again below while a threat remains.
         if(this.pendingState == 26) {
            this.pendingState = -1;
         }

         boolean closeRow = false;
         Actor priority = null;
         Actor best = null;

         for(int i = 0; i < GameEngine.objectCount; ++i) {
            if(GameEngine.objects[i] != null && !this.isHeld(GameEngine.objects[i])) {
               boolean sameRow = MathUtil.abs(GameEngine.objects[i].posY - y) < 5120;
               if(this.isValidTarget(GameEngine.objects[i]) && GameEngine.boxesOverlap(GameEngine.objects[i].bodyBox, GameEngine.cameraBounds)) {
                  if(GameEngine.objects[i].isAttacking() && GameEngine.objects[i].overlapsPlayer()) {
                     priority = GameEngine.objects[i];
                  } else if(GameEngine.objects[i].isCharging() && GameEngine.objects[i].reachesPlayer()) {
                     if(this.pendingState == -1) {
                        this.pendingState = 26;
                     }

                     priority = GameEngine.objects[i];
                  } else if(GameEngine.objects[i].isCarrying() && GameEngine.objects[i].type != 28 && sameRow) {
                     Actor carrier = GameEngine.objects[i];
                     if(this.pendingState == -1 && carrier.type != 22 && !this.isLeftRail() && this.state != 60 && this.state != 61) {
                        this.pendingState = 26;
                     }

                     this.heading = this.angleTo(carrier) & 1073741823;
                     this.setTarget(carrier);
                     return;
                  }

                  int distance = this.distanceTo(GameEngine.objects[i], range);
                  if(GameEngine.objects[i].type == 28 && Actor.throwLock != 0) {
                     distance = -1;
                  }

                  // range shrinks to each kept distance, so later actors must be nearer. An
                  // out-of-range same-row pick sets range to -1, after which distanceTo returns -1
                  // for every object and that pick remains.
                  if((distance != -1 || sameRow && !closeRow) && GameEngine.objects[i].type != 28 && (!closeRow || sameRow)) {
                     best = GameEngine.objects[i];
                     this.heading = this.ownerTag;
                     range = distance;
                     closeRow = sameRow;
                  }
               }
            }
         }

         this.setTarget(best);
         // A priority threat overrides the choice with heading 0, without passing through
         // setTarget.
         if(priority != null) {
            this.grabTarget = priority;
            this.heading = 0;
         }
      } else {
         this.setTarget((Actor)null);
      }

      // hitTarget survives only in states 6 and 45.
      if(this.state != 6 && this.state != 45) {
         this.hitTarget = null;
      }

      if(this.grabTarget != null) {
         this.targetTimer = 30;
      }

   }

   /**
    * Picks pairedPeer for the hook: the nearest actor horizontally on the side the player faces,
    * at least 120 pixels away unless it is a carrying type 30. It must be a type 30 that can carry
    * now, a type 31 in an attack frame, or an idle type 27.
    */
   void findPickup() {
      this.pairedPeer = null;
      if(this.canAim()) {
         int x = this.posX;
         int bestDistance = Integer.MAX_VALUE;

         for(int i = 0; i < GameEngine.objectCount; ++i) {
            Actor other = GameEngine.objects[i];
            if(other != null) {
               int dx = other.posX - x >> 8;
               int distance = MathUtil.abs(dx);
               if((distance >= 120 || other.type == 30 && other.isCarrying()) && distance < bestDistance && (other.type == 30 && other.canCarryNow() || other.type == 31 && other.isAttackFrame() || other.type == 27 && other.isIdleFree()) && (dx > 0 && !this.isFacingLeft() || dx < 0 && this.isFacingLeft())) {
                  this.pairedPeer = other;
                  bestDistance = distance;
               }
            }
         }
      }

   }

   boolean canMount() {
      return GameEngine.currentScreen != null && !GameEngine.currentScreen.forced?false:this.state != 0 && this.state != 20 && this.state != 21 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 62 && this.state != 70 && this.state != 71 && this.state != 72 && this.state != 45;
   }

   /**
    * Picks nearestPeer, only with the bonus flag. It is the closest unowned type 1 that is not in
    * state 5 or locked, or a living type 33 in state 3, within 800 pixels. If none is in range,
    * the previous value is kept.
    */
   void findNearestPeer() {
      if(GameEngine.hasBonusFlag()) {
         if(this.canMount()) {
            int range = 800;

            for(int i = 0; i < GameEngine.objectCount; ++i) {
               Actor other = GameEngine.objects[i];
               if(GameEngine.objects[i] != null && (other.type == 1 && other.state != 5 && other.stats[3] != 3 || other.type == 33 && !other.isDead2() && other.state == 3 && other.state != 2 && other.state != 0) && other.owner == null) {
                  int distance = this.distanceTo(other, range);
                  if(distance != -1) {
                     this.nearestPeer = other;
                     range = distance;
                  }
               }
            }
         } else {
            this.nearestPeer = null;
         }
      }

   }

   /**
    * Entry setup for each state, run before state is assigned. Most cases pick the state's
    * animation; some play a sound, reset motion or set starting speeds. States without a case only
    * change state.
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
         this.targetX = 2;
         this.playAnim(65, 1);
         break;
      case 9:
         this.playAnim(MathUtil.randomRange(7, 9), 1);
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
      // State 15 snaps to the carried actor and places it.
      case 15:
         this.posX = this.carried.posX;
         this.posY = this.carried.posY;
         this.carried.place(this.posX, this.posY, false);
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
         this.playAnim(MathUtil.randomRange(7, 9), 1);
         break;
      case 20:
         this.setAnimation(13, 1);
         GameEngine.playSound(27);
         break;
      case 21:
         this.setAnimation(16, 1);
         GameEngine.playSound(27);
         break;
      // Dash start. The trail sprite from pool 7 is made or reused and flipped with the facing.
      // The dash speed is set, 10240 on x or 6144 on y, a corner slide is probed, and the checked
      // speed is kept in dashX and dashY for handleRecoil to decay.
      case 22:
      case 24:
         GameEngine.playSound(16);
         if(newState == 22) {
            if(this.effectSprite == null || this.effectSprite != null && this.effectSprite.currentFrame() != GameEngine.spritePool[7]) {
               if(this.effectSprite != null) {
                  this.effectSprite.setSprite(GameEngine.spritePool[7]);
               } else if(this.effectSprite == null) {
                  this.effectSprite = new SoundManager(GameEngine.spritePool[7], this.screenX, this.screenY);
               }
            }

            if(this.isFacingLeft()) {
               this.effectSprite.flags |= 1;
            } else {
               this.effectSprite.flags &= -2;
            }

            this.effectSprite.switchTrack(5, -1);
            this.playAnim(5, 1);
         } else {
            this.playAnim(171, 1);
         }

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

         this.applyVelocity();
         this.dashX = this.velX;
         this.dashY = this.velY;
         break;
      // Landing from a dash plays the trail's closing track 6, which clearEffectIfDone watches
      // for.
      case 23:
      case 25:
         if(this.effectSprite != null) {
            this.effectSprite.switchTrack(6, 1);
         }

         if(newState == 23) {
            this.playAnim(6, 1);
         } else {
            this.playAnim(172, 1);
         }

         this.applyVelocity();
         break;
      case 26:
         this.resetMotion();
         this.updateTileIndex();
         this.playAnim(1, 1);
         break;
      case 27:
         if(this.isFalling()) {
            this.playAnim(115, 1);
            break;
         }

         this.playAnim(11, 1);
         break;
      case 28:
         this.playAnim(66, 1);
         GameEngine.playSound(17);
         break;
      case 29:
         if(this.getSlotType() == 1) {
            GameEngine.playSound(18);
         } else {
            GameEngine.playSound(19);
            if(GameEngine.levelIndex == 0) {
               this.currentFrame().setPalette(0);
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
         GameEngine.playSound(27);
         break;
      case 34:
         this.playAnim(56, 1);
         GameEngine.playSound(27);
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
      // State 41 also uses up one of stats[10], never going below 0.
      case 41:
      case 42:
         this.resetMotion();
         if(newState == 41) {
            --this.stats[10];
            if(this.stats[10] <= 0) {
               this.stats[10] = 0;
            }
         }

         this.playAnim(1, 1);
         break;
      // State 43 sets up the spiral around the top centre of the camera bounds. orbitStep turns to
      // the rest angle over getTileRows() frames, and orbitRadius starts at 71680 with orbitZ at
      // 51200, shrinking to zero over the same frames. The facing turns toward the centre.
      case 43:
         this.playAnim(267, 1);
         this.destX = this.originX = (GameEngine.cameraBounds[0] + GameEngine.cameraBounds[2]) / 2;
         this.destY = this.originY = GameEngine.cameraBounds[1];
         this.orbitAngle = MathUtil.atan2(this.posX - this.originX, this.posY - this.originY);
         this.orbitAngle = MathUtil.toFixed(this.orbitAngle);
         this.orbitStep = (MathUtil.toFixed(Constants.restAngle) - this.orbitAngle) / this.getTileRows();
         this.orbitRadius = 71680;
         this.orbitZ = 51200;
         this.orbitShrink = this.orbitZ / this.getTileRows();
         this.waypointX = this.posX;
         this.waypointY = this.posY;
         this.jumpEndX = this.destX;
         this.jumpEndY = this.posY;
         if(this.destX - this.posX >> 8 > 0) {
            this.setPaused(false);
            break;
         }

         if(this.destX - this.posX >> 8 < 0) {
            this.setPaused(true);
         }
         break;
      case 44:
         this.resetMotion();
         this.playAnim(268, -1);
         break;
      case 45:
         ++this.layer;
         this.setAnimation(59, 1);
         break;
      case 46:
         this.setAnimation(59, 1);
         break;
      // State 47 switches to slot 0.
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
      // State 57 picks the riding pose by partner.isDead2() and lets the partner choose its idle
      // action.
      case 57:
         this.resetMotion();
         if(this.partner.isDead2()) {
            this.playAnim(40, -1);
         } else {
            this.playAnim(75, -1);
         }

         this.partner.chooseIdleAction();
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
         this.playAnim(MathUtil.randomRange(7, 9), 1);
         break;
      case 62:
         this.playAnim(31, 1);
         GameEngine.playSound(27);
         break;
      case 63:
         this.resetMotion();
         this.setAnimation(139, -1);
         this.partner.setAnimation(7, -1);
         break;
      case 64:
         this.setAnimation(140, -1);
         this.partner.setAnimation(8, -1);
         break;
      case 65:
         this.setAnimation(141, 1);
         this.partner.setAnimation(9, 1);
         break;
      case 66:
         GameEngine.createPanelSprite(this.posX, this.posY, 32, this.isFacingLeft());
         this.setAnimation(142, 1);
         this.partner.setAnimation(9, 1);
         break;
      case 67:
         this.setAnimation(143, 1);
         break;
      // State 68 heads for a point 60 pixels past the partner's centre on y, covering the distance
      // over getTileRows() + 2 frames.
      case 68:
         this.setAnimation(137, 1);
         this.partner.loadBounds(0);
         int anchorX = this.partner.getCenterX(0);
         int anchorY = this.partner.getCenterY(0) - -15360;
         this.velX = (anchorX - this.posX) / (this.getTileRows() + 2);
         this.velY = (anchorY - this.posY) / (this.getTileRows() + 2);
         GameEngine.playSound(27);
         break;
      case 69:
         this.resetMotion();
         this.setAnimation(138, 1);
         GameEngine.playSound(27);
         break;
      case 70:
         this.playAnim(87, 1);
         break;
      // State 71 picks its animation by whether destY is at or past the start waypoint's y.
      case 71:
         if(this.destY >= this.waypointY) {
            this.playAnim(89, 1);
            break;
         }

         this.playAnim(90, 1);
         break;
      case 72:
         this.playAnim(15, 1);
         GameEngine.playSound(27);
         break;
      case 73:
         this.resetMotion();
         this.velX = 512;
         this.playAnim(262, -1);
         GameEngine.player.animator.playAnim(17, -1, true);
         break;
      // State 74 clears key 4 and switches to slot 6.
      case 74:
         GameEngine.clearKeys(4);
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
         this.setPaused(GameEngine.player.isFacingLeft());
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
      // State 89 restarts the slider's tick count.
      case 89:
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
    * Stores a jump path for handleCharging2 and enters state 34; posY is first moved by + 30720,
    * 120 pixels.
    */
   void jumpTo(int fromX, int fromY, int toX, int toY) {
      this.posY += 30720;
      this.jumpFrames2 = 0;
      this.jumpStartX = fromX;
      this.jumpStartY = fromY;
      this.jumpEndX = toX;
      this.jumpEndY = toY;
      this.setState(34);
   }

   /**
    * Only a type 38 vehicle is let go here, which reopens the ride limits.
    */
   public void dismount(Actor vehicle) {
      if(vehicle.type == 38) {
         this.partner = null;
         this.resetMotion();
         this.resetRideLimits();
      }

   }

   /**
    * Links both ways and sets up the ride by vehicle type. Type 38 copies its bounds into
    * rideLimits, and type 36 enters state 73 and returns early. Type 33 enters 57 with the partner
    * placed on the player. Type 1 enters 68 when locked (stats[3] 3), otherwise 59, both raising
    * the sprites. The mount's motion is reset in every case.
    */
   public void mount(Actor mount) {
      this.partner = mount;
      this.partner.owner = this;
      if(mount.type == 38) {
         this.partner.loadBounds(1);
         rideLimits[0] = this.partner.bounds[0] >> 8;
         rideLimits[1] = this.partner.bounds[1] >> 8;
         rideLimits[2] = this.partner.bounds[2] >> 8;
         rideLimits[3] = this.partner.bounds[3] >> 8;
      } else {
         if(mount.type == 36) {
            this.setState(73);
            mount.applyHoldState(2);
            this.yOffset = 0;
            mount.resetMotion();
            GameEngine.clearKeys(8);
            return;
         }

         if(mount.type == 33) {
            this.setState(57);
            mount.state = 4;
            this.yOffset = 0;
            if(this.isLeftRail()) {
               GameEngine.mountedActor = this.partner;
               if(GameEngine.levelIndex != 3) {
                  GameEngine.playSound(26);
               }
            }

            this.partner.posX = this.posX;
            this.partner.posY = this.posY;
            GameEngine.clearKeys(7);
         } else if(mount.type == 1) {
            if(mount.stats[3] == 3) {
               this.setState(68);
               mount.setStateOnly(3);
               this.yOffset = -60;
               this.partner.yOffset = -60;
            } else {
               this.setState(59);
               mount.setStateOnly(4);
               mount.setAnimation(6, 1);
               this.yOffset = -80;
               this.partner.yOffset = -80;
               GameEngine.clearKeys(7);
            }
         }
      }

      mount.resetMotion();
   }

   /**
    * Knockback of 768 away from the source, judged as in takeHit, then the hit state 10.
    */
   void handleHitFrom(Actor source) {
      boolean facingLeft = source.isFacingLeft();
      if(source.type == 4 || source.type == 7 || source.type == 5?this.posX < source.posX:facingLeft) {
         this.setPaused(false);
         this.velX = -768;
         this.velY = 0;
      } else {
         this.setPaused(true);
         this.velX = 768;
         this.velY = 0;
      }

      this.applyVelocity();
      this.setState(10);
   }

   void setInputReady(boolean ready) {
      this.inputReady = ready;
   }

   /**
    * Looks for a way around a block in the move's x direction. The move is tried on the real
    * position and undone. If it would stop and no slide bit is set, up to three rows up and down
    * the next column are probed; the nearer open row sets bit 1 (up) or 4 (down). Rows open at 2
    * above and none below give 2 against 4, hence bit 1. A tie picks at random, and a clear way
    * drops the bits.
    */
   void trySlideY(boolean left) {
      this.loadBounds(1);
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
      int leftEdge = this.bounds[0];
      int rightEdge = this.bounds[2];
      this.moveBy(restX, 0, moveX, 0);
      this.updateBounds(true);
      int clamped = this.velX > 0 && !this.canMoveDir(2) || this.velX < 0 && !this.canMoveDir(0)?this.clampMoveX(x, y, leftEdge, rightEdge, this.velX):moveX;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.loadBounds(1);
      if(this.blockedDirs == 0 && !moving) {
         int upSteps = 4;
         int downSteps = 4;

         for(int step = 1; step < 4; ++step) {
            this.probeTile(tileX + stepX, tileY - step, stepX, -step);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               upSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.probeTile(tileX + stepX, tileY + step, stepX, step);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               downSteps = step;
               break;
            }
         }

         if(upSteps == downSteps) {
            if(MathUtil.randomRange(0, 2) == 0) {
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
    * Returns false, so this test in isValidTarget excludes nothing by itself.
    */
   boolean isIgnoredTarget(Actor target) {
      return false;
   }

   /**
    * Vertical counterpart of trySlideY. It probes up to three columns left and right in the next
    * row, and the nearer open column sets bit 8 (left) or 16 (right); unlike trySlideY, a tie sets
    * nothing.
    */
   void trySlideX(boolean up) {
      this.loadBounds(1);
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

      int restY = this.stunTimer;
      int moveY = this.velY;
      int x = this.posX;
      int y = this.posY;
      int topEdge = this.bounds[1];
      int bottomEdge = this.bounds[3];
      this.moveBy(0, restY, 0, moveY);
      this.updateBounds(true);
      int clamped = this.velY > 0 && !this.canMoveDir(3) || this.velY < 0 && !this.canMoveDir(1)?this.clampMoveY(x, y, topEdge, bottomEdge, this.velY):moveY;
      this.posX = x;
      this.posY = y;
      boolean moving = clamped != 0;
      this.loadBounds(1);
      if(this.blockedDirs == 0 && !moving) {
         int leftSteps = 4;
         int rightSteps = 4;

         for(int step = 1; step < 4; ++step) {
            this.probeTile(tileX - step, tileY + stepY, -step, stepY);
            if(this.canMoveDir(8) && this.canMoveDir(side)) {
               leftSteps = step;
               break;
            }
         }

         for(int step = 1; step < 4; ++step) {
            this.probeTile(tileX + step, tileY + stepY, step, stepY);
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
    * One conditional decides. If the target passes all the per-type rules, or Actor.isDefeated
    * holds, or it fails both canInteractWith and canPassHazard, it counts only when attacking and
    * overlapping the player or charging and reaching it. When none of those three holds, it
    * counts.
    */
   boolean isValidTarget(Actor target) {
      int distance = GameEngine.spriteDistance(target, this);
      return !this.isIgnoredTarget(target) && (target.type != 30 || !target.canMove()) && (target.type != 31 || !target.isChaserType()) && (target.type != 26 || !target.isArmored() || this.getSlotType() == 3) && (target.type != 27 || !target.canSwing()) && (target.type != 22 || !target.isBurrowed()) && target.type != 28 && (target.type != 4 || !GameEngine.isMatchingType(target)) && (target.type != 100 || !target.isActive()) && (target.type != 20 || !target.isChargeType()) && (target.type != 19 || !target.isAtExit()) || Actor.isDefeated(target) || !this.canInteractWith(target) && !this.canPassHazard(target, distance)?(target.isAttacking() && target.overlapsPlayer()?true:target.isCharging() && target.reachesPlayer()):true;
   }

   // Values Actor keeps on the player: a ladder contact (Actor puts the player in state 34 with the
   // ladder's top and bottom tile rows), a slide contact, the pulse counter, and the alternate draw path of
   // Actor.paint.
   boolean onHold;
   int bounceCount;
   int trailCount;
   boolean onSlide;
   int pulseTicks;
   boolean useAltDraw;

   // The player is holding an actor while grabTarget is set.
   boolean isGrabbing() {
      return this.grabTarget != null;
   }

   // The player's own reload gauge sprite and speech bubble. Actor's effect2 is a dialogue box (Timer) and its
   // overlayEffect an animation player; on the player the same names hold the other kind (drawn and advanced as a
   // sprite, updated and dropped as a bubble), so PlayerCharacter declares its own, as it does effectSprite.
   SoundManager effect2;
   Timer overlayEffect;

   // Player state that Actor's player drawing (drawFull/drawFullScreen) reads and that nothing sets: the
   // split-view bands, the fade and invulnerability counters, the hint flag, and the indicator and aura
   // sprites (Actor creates the indicator).
   int topBandHeight;
   int bottomBandY;
   int fadeTimer;
   int invulnerableTimer;
   boolean hintVisible;
   SoundManager indicator;
   SoundManager auraAnim;
}
