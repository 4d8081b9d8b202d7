package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {
   static int[] cachedIds;
   static int[] altPos = new int[4];
   int layer;
   Sprite anim;
   int eventId;
   ScriptRunner effect;
   Actor carried;
   Actor spawnedEffect;
   int[] flags;
   int state;
   int returnState;
   int kind;
   int posX;
   int posY;
   int velX;
   int velY;
   int screenX;
   int screenY;
   int[] tempValue;
   Actor target2;
   int[] hitBox = new int[4];
   int[] areaBox = new int[4];
   int[] attackBox = new int[4];

   /**
    * Per-frame AI step. It does nothing while frozen, stunned or busy. Until tempValue[18] is set,
    * an actor outside state 0 only waits to come within view range.
    */
   public void updateAI() {
     if (!isFrozen() && !isStunned() && !isBusy()) {
       // tempValue[18] is a one-way latch. Once it is set, this proximity check is never run
       // again.
       if (this.tempValue[18] == 0 && this.state != 0) {
         if (isNearView(4))
           this.tempValue[18] = 1; 
       } else {
         this.target2 = Game.player;
         if (canBeHit2()) {
           fireAtTarget();
           fireAtPlayer();
           int ikind = getMode();
           // Modes 1 and 4 send the actor to state 14 only when tempValue[1] is already zero or
           // below. Mode 4 with nothing carried is removed at once instead.
           if ((ikind != 1 && ikind != 4) || this.tempValue[1] > 0) {
             if (ikind == 2)
               setActionG(2); 
           } else {
             if (ikind == 4 && this.carried == null) {
               onDestroyed(this.posX, this.posY);
               kill();
               return;
             } 
             setActionG(14);
           } 
         } 
         // Once tempValue[1] drops to zero or below, any state other than 14, 18 or 5 is forced to
         // 14. This runs before the switch, so the rest of this frame already uses the new state.
         if (this.state != 14 && this.state != 18 && this.state != 5 && this.tempValue[1] <= 0)
           setActionG(14); 
         // cases that leave the switch with a plain break fall through to the chase logic below it
         stateSwitch: {
           switch (this.state) {
             case 0:
               if (this.tempValue[6] > 0) {
                 this.effect = new ScriptRunner();
                 this.effect.start(ScriptRunner.findSlot(this.tempValue[6]));
                 this.effect.resume();
               } 
               if (isPhaseSix()) {
                 setActionG(21);
                 break stateSwitch;
               } 
               this.tempValue[13] = this.tempValue[14];
               if (this.tempValue[10] == 3 || this.tempValue[10] == 4) {
                 if (this.tempValue[10] == 3)
                   if (Game.player.state == 74) {
                     // The counter starts negative here, so the wait in state 1 lasts longer. The
                     // player is in state 74 and the counter must climb back up to tempValue[14].
                     this.tempValue[13] = -13 * 2;
                   } else {
                     this.tempValue[13] = 0;
                   }  
                 attachItem();
               } 
               setActionG(1);
               break stateSwitch;
             case 1:
               // tempValue[13] counts up to tempValue[14]. After that the branch for tempValue[10]
               // chooses the next action, and it is checked again every frame until one of them
               // fires.
               if (++this.tempValue[13] >= this.tempValue[14])
                 if (this.tempValue[10] == 0) {
                   setActionG(7);
                 } else if (this.tempValue[10] == 2) {
                   if (Game.distanceBetween(this, this.target2) <= 213)
                     if (this.tempValue[9] == 0) {
                       setActionG(10);
                     } else {
                       setActionG(11);
                     }  
                 } else if (this.tempValue[10] == 3) {
                   if (touchesAt(0))
                     setActionG(11); 
                 } else if (this.tempValue[10] == 4) {
                   setActionG(7);
                 } else if (isPhaseFive() && (this.target2.state == 47 || this.target2.state == 48 || this.target2.state == 49)) {
                   if (touchesAt(0))
                     setActionG(10); 
                 }  
               break stateSwitch;
             case 2:
               // Steps tempValue[3] down by 5 per frame toward a floor of 40. Case 4 raises it
               // back to 100 the same way.
               if (this.tempValue[3] > 40) {
                 this.tempValue[3] = this.tempValue[3] - 5;
                 if (this.tempValue[3] < 40)
                   this.tempValue[3] = 40; 
                 break stateSwitch;
               } 
               setActionG(3);
               break stateSwitch;
             case 3:
               if (assignTarget(129, this.posX, this.hitBox[1]))
                 markHeld(); 
               if (checkCaptured()) {
                 setActionG(5);
                 unmarkHeld();
                 break stateSwitch;
               } 
               // tempValue[19] caps this wandering phase at 150 frames. tempValue[20] picks a new
               // random diagonal every 16 frames, or right away when stepPath reports failure.
               if (++this.tempValue[19] >= 150) {
                 setActionG(4);
                 unmarkHeld();
                 break stateSwitch;
               } 
               if (++this.tempValue[20] >= 16) {
                 this.tempValue[20] = 0;
                 // Each axis is picked on its own with a coin flip, so the result is always one of
                 // the four diagonals at speed 512.
                 this.velX = 512 * (Game.rollCoinFlip() ? 1 : -1);
                 this.velY = 512 * (Game.rollCoinFlip() ? 1 : -1);
                 setFacing((this.velX < 0));
                 break stateSwitch;
               } 
               if (!stepPath())
                 this.tempValue[20] = 16; 
               break stateSwitch;
             case 4:
               if (this.tempValue[3] < 100) {
                 this.tempValue[3] = this.tempValue[3] + 5;
                 if (this.tempValue[3] > 100)
                   this.tempValue[3] = 100; 
                 break stateSwitch;
               } 
               this.tempValue[13] = this.tempValue[14];
               this.tempValue[3] = 100;
               setActionG(1);
               break stateSwitch;
             case 5:
             case 14:
               if (this.eventId == -1) {
                 if (this.tempValue[17] == 1) {
                   this.tempValue[17] = 0;
                   triggerLinkedEvent();
                 } 
               } else if (activateActor(this.tempValue[17], true)) {
                 this.tempValue[17] = -1;
               } 
               if (this.anim.isFinished()) {
                 if (this.layer == this.target2.layer)
                   this.layer = this.target2.layer - 1; 
                 // tempValue[22] counts the frames after the animation finished. With nothing
                 // carried, the actor is removed after 16 of them.
                 if (this.carried == null && ++this.tempValue[22] >= 16)
                   kill(); 
                 if (isPhaseFive()) {
                   onDestroyed(this.posX, getBoxSize(0));
                   kill();
                 } 
               } 
               releaseItem();
               break stateSwitch;
             case 6:
               faceTarget(this.target2.posX, this.target2.posY);
               if (!Game.contains(this.hitBox, Game.cameraBoundsMin)) {
                 tryMoveTo(this.target2.posX, this.target2.posY, 1536);
                 break;
               } 
               clearPath();
               setActionG(7);
               break;
             case 7:
               break;
             case 8:
               faceTarget(this.target2.posX, this.target2.posY);
               if (this.anim.isFinished()) {
                 setActionG(9);
                 this.tempValue[11] = 0;
               } 
               break stateSwitch;
             case 9:
               faceTarget(this.target2.posX, this.target2.posY);
               if (++this.tempValue[11] >= this.tempValue[12])
                 setActionG(10); 
               break stateSwitch;
             case 10:
             case 11:
               showBubble();
               if (this.anim.isFinished()) {
                 this.tempValue[13] = 0;
                 setActionG(1);
               } 
               break stateSwitch;
             case 12:
               faceTarget(this.target2.posX, this.target2.posY);
               if (this.spawnedEffect == null) {
                 this.spawnedEffect = Game.spawnEffect(this.posX, this.posY, 33, getSpawnFlag());
                 break stateSwitch;
               } 
               if (this.spawnedEffect.isExpired()) {
                 this.spawnedEffect = null;
                 this.tempValue[13] = 0;
                 setActionG(1);
               } 
               break stateSwitch;
             case 13:
               if (this.carried == null)
                 stepPath(); 
               snapToParent();
               if (this.anim.isFinished()) {
                 setActionG(1);
                 this.velX = 0;
               } 
               break stateSwitch;
             case 15:
               if (this.anim.isFinished())
                 setActionG(16); 
               break stateSwitch;
             case 16:
               // While the player is not linked to this actor, the debug flag is cleared and the
               // hold is released every frame.
               if (Game.player.linkedActor == this) {
                 checkEdge(97);
               } else {
                 Game.debugMode = false;
                 unmarkHeld();
               } 
               if (this.anim.isFinished()) {
                 setActionG(19);
                 Game.debugMode = false;
                 unmarkHeld();
                 break stateSwitch;
               } 
               // Collecting a bonus also advances lastScreenId by 40 and bumps cameraBounds[0].
               // Case 20 does the same when tempValue[1] is zero or below.
               if (collectBonus() > 0) {
                 this.tempValue[4] = 1;
                 Game.setScale(4);
                 setActionG(18);
                 Game.lastScreenId += 40;
                 Game.cameraBounds[0] = Game.cameraBounds[0] + 1;
                 Game.debugMode = false;
                 unmarkHeld();
               } 
               break stateSwitch;
             case 17:
               if (this.anim.isFinished())
                 if (getState() == 25) {
                   setAnimation(26, 1);
                   resetPosition();
                   this.posX = Game.player.posX;
                   this.posY = Game.player.posY;
                 } else {
                   setActionG(16);
                 }  
               if (getState() == 25)
                 resetWalk(); 
               break stateSwitch;
             case 18:
               if (this.anim.isFinished()) {
                 // State is written directly rather than through setActionG, so whatever
                 // setActionG does on entry is skipped.
                 this.state = 14;
                 Game.resetCooldown();
               } 
               break stateSwitch;
             case 19:
               if (this.anim.isFinished())
                 setActionG(1); 
               break stateSwitch;
             case 20:
               stepPath();
               // Friction of 512 per frame pulls velX toward zero. Once its size is 512 or less it
               // is snapped to 0, so it cannot overshoot back and forth.
               this.velX += (this.velX > 0) ? -512 : 512;
               snapToParent();
               if (Engine.absValue(this.velX) <= Engine.absValue(512)) {
                 this.velX = 0;
                 if (this.tempValue[1] <= 0) {
                   Game.lastScreenId += 40;
                   Game.cameraBounds[0] = Game.cameraBounds[0] + 1;
                   this.state = 14;
                 } else if (this.anim.isFinished()) {
                   setActionG(16);
                 } 
               } 
               break stateSwitch;
             case 21:
               if (isInRangeOfPlayer()) {
                 setActionG(23);
                 break stateSwitch;
               } 
               followWaypoint();
               break stateSwitch;
             case 22:
               if (isInRangeOfPlayer()) {
                 setActionG(23);
                 break stateSwitch;
               } 
               if (--this.tempValue[13] <= 0)
                 setActionG(21); 
               break stateSwitch;
             case 23:
               // The overlay lasts 32 frames and then goes back to returnState. If the player
               // stays in range for 13 of those frames, the options screen opens.
               if (++this.tempValue[26] >= 32) {
                 setActionG(this.returnState);
                 this.tempValue[26] = 0;
                 this.tempValue[27] = 0;
                 clearOverlay();
               } 
               if (isInRangeOfPlayer() && ++this.tempValue[27] >= 13)
                 Game.openOptions(); 
               break stateSwitch;
             default:
               break stateSwitch;
           } 
           // This point is reached only from states 6 and 7. If the hit box leaves the camera area
           // the actor goes to state 6. Otherwise it moves toward a box beside the target and
           // picks its next action on arrival.
           faceTarget(this.target2.posX, this.target2.posY);
           if (!Game.contains(this.hitBox, Game.cameraBoundsMin)) {
             setActionG(6);
           } else if (this.tempValue[10] == 4) {
             int[] ibox = targetBox(this.target2, 6);
             // Mode 4 closes in at 2560 per step, faster than the 1536 used in the other branch,
             // and fires effect 33 through state 12 when it arrives.
             if (tryMoveTo(ibox[0], ibox[1], 2560))
               setActionG(12); 
           } else {
             int[] box = targetBox(this.target2, 6);
             if (tryMoveTo(box[0], box[1], 1536))
               if (this.tempValue[9] == 0) {
                 setActionG(8);
               } else {
                 setActionG(11);
               }  
           } 
         } 
         linkToParent();
         steerItem();
         tryAttackPlayer();
       } 
     } 
   }

   public Actor createAtSelf() {
     return spawnLinked(this.posX, this.posY, 1, 1, true);
   }

   public void startDash() {
     if (this.carried == null)
       this.carried = createAtSelf(); 
     this.carried.state = 4;
     // The dash always heads toward the target at speed 1280. Facing is set afterwards from the
     // same target position.
     this.velX = (this.posX > this.target2.posX) ? -1280 : 1280;
     faceTarget(this.target2.posX, this.target2.posY);
   }

   public boolean isAttached() {
     return (this.tempValue[9] == 2);
   }

   public boolean isKindThreeOrFour() {
     return (this.tempValue[9] == 3 || this.tempValue[9] == 4);
   }

   public boolean isKindFive() {
     return (this.tempValue[9] == 5);
   }

   public boolean isKindFour() {
     return (this.tempValue[9] == 4);
   }

   public boolean shouldAttackTarget() {
     if (!isKindFour())
       return false; 
     // The attack needs all of these: kind 4, a distance of at least 180, a vertical screen gap of
     // at most 30, and a 50% roll.
     int roll = Engine.randomInt(0, 100);
     int dist = Game.distanceBetween(this, this.target2);
     int dy = Engine.absValue(this.target2.screenY - this.screenY);
     return (dist >= 180 && dy <= 30 && roll < 50);
   }

   public boolean canAct() {
     if (isStunned())
       return false; 
     if (isBusy())
       return false; 
     if (this.state == 16 || this.state == 0 || this.state == 17 || this.state == 19 || this.state == 21 || this.state == 22 || this.state == 26 || this.state == 27 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 28 || this.state == 29 || this.state == 18)
       return false; 
     return true;
   }

   public boolean canBlast() {
     if (this.state == 12 || this.state == 13 || this.state == 14 || this.state == 15)
       return false; 
     return true;
   }

   public boolean isInStateRange2To5() {
     return (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5);
   }

   public void beginBlast() {
     // tempValue[15] counts presses that come no more than 8 frames apart. A longer gap resets it
     // to 0. isBlastReady needs exactly 4, so a fifth quick press moves the count past ready.
     if (Engine.frameTick - this.tempValue[16] <= 8) {
       this.tempValue[15] = this.tempValue[15] + 1;
     } else {
       this.tempValue[15] = 0;
     } 
     this.tempValue[16] = Engine.frameTick;
   }

   public void endBlast() {
     this.tempValue[15] = 0;
   }

   public boolean isBlastReady() {
     return (this.tempValue[15] == 4);
   }

   public void fireAtTarget2() {
     loadBoxes(2);
     if (!Game.isEmptyRect(this.attackBox))
       if (this.state == 11) {
         if (Game.rectsIntersect(this.attackBox, this.target2.hurtBox))
           spawnFromTarget(this.target2, lookupCost(20), 12, 0, 0, 20); 
       } else if (this.state == 13) {
         if (Game.rectsIntersect(this.attackBox, this.target2.hurtBox))
           spawnFromTarget(this.target2, lookupCost(20), 13, 0, 0, 20); 
       } else if (this.state == 10) {
         int idir = facingLeft() ? AngleConstants.angle180 : AngleConstants.angle0;
         if (this.tempValue[10] == 1)
           idir = getHeight(); 
         Game.setPaused(true);
         int seqId = 0;
         if (this.tempValue[9] == 0) {
           seqId = 22;
         } else if (this.tempValue[9] == 1) {
           seqId = 23;
         } else {
           idir = getHeight();
           seqId = 24;
         } 
         Game.spawnAnimatedActor(seqId, idir, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
       }  
   }

   public int getMoveSpeed() {
     int wspeed = 0;
     if (this.state == 6)
       wspeed = 1024; 
     if (this.state == 7)
       wspeed = 1024; 
     // This assignment always overrides the state checks above, so the base speed is 1024 in every
     // state. Only attached or kind 3 or 4 actors get 1280.
     wspeed = 1024;
     if (isAttached() || isKindThreeOrFour())
       wspeed = 1280; 
     return wspeed;
   }

   public boolean canIdle() {
     return (!isAttached() && !isKindThreeOrFour() && !isKindFive() && canAct());
   }

   public void setRect(int minx, int miny, int maxx, int maxy) {
     // flags is created lazily with 17 slots. Slots 0 to 16 each hold the tile level at one probe
     // point around the box.
     if (this.flags == null)
       this.flags = new int[17]; 
     // Box edges are shifted right by 8 into pixels and divided by 30 into tiles, then offset by
     // maxx and maxy. For example, an edge at 7680 becomes 30 pixels, which is tile 1.
     int miy = this.areaBox[1] >> 8;
     int mxy = this.areaBox[3] >> 8;
     int mix = this.areaBox[0] >> 8;
     int mxx = this.areaBox[2] >> 8;
     int rminy = miy / 30;
     int rmaxy = mxy / 30;
     int rminx = mix / 30;
     int rmaxx = mxx / 30;
     rminy += maxy;
     rmaxy += maxy;
     rminx += maxx;
     rmaxx += maxx;
     this.flags[4] = Game.getTileLevel(rminx, rminy);
     clearStat(4, mix, miy);
     this.flags[5] = Game.getTileLevel(rmaxx, rminy);
     clearStat(5, mxx, miy);
     this.flags[6] = Game.getTileLevel(rminx, rmaxy);
     clearStat(6, mix, mxy);
     this.flags[7] = Game.getTileLevel(rmaxx, rmaxy);
     clearStat(7, mxx, mxy);
     this.flags[1] = Game.getTileLevel(minx, rminy);
     this.flags[3] = Game.getTileLevel(minx, rmaxy);
     this.flags[0] = Game.getTileLevel(rminx, miny);
     this.flags[2] = Game.getTileLevel(rmaxx, miny);
     this.flags[8] = Game.getTileLevel(minx, miny);
     // Slots 12 and 13 probe the tiles left and right of (minx, miny). Slots 9 to 11 probe the row
     // above and slots 14 to 16 the row below.
     this.flags[12] = Game.getTileLevel(minx - 1, miny);
     this.flags[13] = Game.getTileLevel(minx + 1, miny);
     this.flags[9] = Game.getTileLevel(minx, miny - 1);
     this.flags[10] = Game.getTileLevel(rminx, miny - 1);
     this.flags[11] = Game.getTileLevel(rmaxx, miny - 1);
     this.flags[14] = Game.getTileLevel(minx, miny + 1);
     this.flags[15] = Game.getTileLevel(rminx, miny + 1);
     this.flags[16] = Game.getTileLevel(rmaxx, miny + 1);
   }

   public void clampToCamera(int[] point) {
     point[0] = Game.clamp(point[0], Game.cameraBoundsMin[0], Game.cameraBoundsMin[2]);
     point[1] = Game.clamp(point[1], Game.cameraBoundsMin[1], Game.cameraBoundsMin[3]);
   }

   public void planJump() {
     int edgeX = boundaryX(Game.cameraBoundsMin);
     int targetY = this.target2.posY;
     this.tempValue[13] = 0;
     this.tempValue[14] = Engine.toPixels(this.posX);
     this.tempValue[15] = Engine.toPixels(this.posY);
     // The jump runs from the current position to the edge of the camera area. Its x midpoint is
     // the average of the two ends.
     this.tempValue[16] = Engine.toPixels((this.posX + edgeX) / 2);
     // apex sits above the higher of the two end points
     this.tempValue[17] = Engine.toPixels((this.posY <= targetY) ? this.posY : targetY) - 90;
     this.tempValue[18] = Engine.toPixels(edgeX);
     this.tempValue[19] = Engine.toPixels(targetY);
     faceTarget(this.target2.posX, this.target2.posY);
   }

   public boolean isInterruptible() {
     return (this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18);
   }

   public void loadFrames() {
     if (getMap().hasSequence(this.anim.getSequenceId(), -1))
       cachedIds = getMap().getSequence(this.anim.getSequenceId()); 
   }

   public boolean hasThreatNearby() {
     boolean hasThreat = false;
     for (int i = 0; i < Game.effectCount; i++) {
       Actor act = Game.bulletPool[i];
       if (act.kind == 31 || act.kind == 30)
         if (!isCarrying(act)) {
           hasThreat = true;
           break;
         }  
     } 
     return hasThreat;
   }

   public void scatterRandom() {
     // geo starts at 2 so the loop body runs at least once. It keeps picking random screen points,
     // 30 in from each edge of the 480 by 320 screen, until the tile there is not blocking.
     for (int geo = 2; isBlockingType(geo); geo = updateTileCache()) {
       this.screenX = Game.randomRange(30, 480 - 30);
       this.screenY = Game.randomRange(30, 320 - 30);
       posFromTile();
     } 
   }

   public void spawnAroundPlayer() {
     // The spawn point is just off screen on the side the actor faces: 510 when facing left, -30
     // otherwise.
     int side = facingLeft() ? (480 + 30) : (0 - 30);
     Game.player.syncTileFromPos();
     int y = Game.player.screenY;
     side = Game.tileToPixelX(side);
     y = Game.tileToPixelY(y);
     Actor a1 = createSentry(side, y, 0);
     a1.tempValue[18] = 1;
     Actor a2 = createBarrier(side, y, Game.randomRange(0, 1));
     a2.tempValue[27] = 1;
   }

   public void spawnGroup() {
     for (int i = 0; i < 4; i++) {
       Actor at = spawnChild(109, 34, -1, this.posX, this.posY, 0, 20);
       at.setAnimation(109, 1);
       at.setBaseSpeed(65536);
       for (int type = 2; isBlockingType(type); type = at.updateTileCache()) {
         at.screenX = Game.randomRange(30, 480 - 30);
         at.screenY = Game.randomRange(30, 320 - 30);
         at.posFromTile();
       } 
     } 
   }

   public void fireProjectiles() {
     if (this.state == 4) {
       loadBoxes(2);
       if (!Game.isEmptyRect(this.attackBox))
         if (Game.rectsIntersect(this.attackBox, this.target2.hurtBox))
           spawnFromTarget(this.target2, 25, 13, 0, 0, 20);  
     } else if (this.state == 13) {
       loadBoxes(2);
       loadBoxes(3);
       if (!Game.isEmptyRect(this.attackBox)) {
         int idir = getOffset(0);
         // A mirrored shot's angle is reflected as angle180 minus the angle. Both the main and the
         // alternate muzzle use the same reflection.
         if (facingLeft())
           idir = AngleConstants.angle180 - idir; 
         Game.spawnAnimatedActor(30, idir, this.attackBox[0], this.attackBox[1], this.layer, this.posX, this.posY, false, 0);
       } 
       // altPos is static, so every actor shares it. It must be filled by loadBoxes(3) just before
       // it is read here.
       if (!Game.isEmptyRect(altPos)) {
         int jdir = getOffset(1);
         if (facingLeft())
           jdir = AngleConstants.angle180 - jdir; 
         Game.spawnAnimatedActor(30, jdir, altPos[0], altPos[1], this.layer, this.posX, this.posY, false, 0);
       } 
     } else if (this.state == 27) {
       if (Game.player.isAlive()) {
         spawnFromTarget(this.target2, 50, 13, 0, 0, 20);
       }
     } else if (this.state == 32) {
       if (getPhase() == 7) {
         int offset1 = Engine.scaleBy(60);
         int xoffset = this.posX;
         Game.spawnEffect(xoffset, this.posY - offset1, 33, getSpawnFlag());
         Game.spawnEffect(xoffset, this.posY, 33, getSpawnFlag());
         Game.spawnEffect(xoffset, offset1 + this.posY, 33, getSpawnFlag());
       } 
     } else if (this.state == 33) {
       if (Game.player.state == 44 && getPhase() == 4)
         Game.player.placeAt(Game.player.posX, Game.player.posY, Game.player.boundsW, Game.player.boundsH); 
     } else if (this.state == 25 && 
       getPhase() == 4) {
       Game.triggerEvent(29);
       showPanel(true);
       spawnGroup();
     } 
   }

   public int getAttackRange() {
     // Alert mode narrows the attack range from 1280 to 768.
     return isAlertMode() ? 768 : 1280;
   }
}
