package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

// Per-frame state handlers and helper routines that drive an actor's behaviour,
// movement, collisions and drawing.
class Actor {
    private static final int TYPE_HOOKER = 0;
    private static final int TYPE_HANDLE = 27;
    private static final int TYPE_AI_DOOR = 29;
    private static final int TYPE_AI_END = 30;
    private static final int TYPE_PLAYER = 31;
    private static final int TYPE_AI_KEY = 33;
    private static final int TYPE_ENDING_EVENT = 35;
    private static final int TYPE_AI_GO2 = 36;
    private static final int TYPE_MONEY = 38;
    private static final int TYPE_MOVETRIGGER = 100;
    private static final int collReadyId = 25;

    private static boolean cacheDirty;
    private static boolean dragActive;
    public static int cooldown;
    private static int activeCount = 0;
    private static short[] activeIndices = new short[500];
    private static int[] cachedBounds = new int[] {0,0,0,0};
    private static int[] cornerY = new int[4];
    private static boolean isDead = false;

    int moveX;
    int moveY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] bounds;
    int[] hitBox;
    private int frame;
    int depth;
    Sprite sprite;
    int dataId;
    int state;
    int type;
    int posX;
    int posY;
    Actor child2;
    Actor carriedTarget;
    Actor parent;
    public PathNode anchorPoint;
    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];

    private void attackPlayer() {
        switch(params[0]) {
        case TYPE_HOOKER:
        case 3:
            // params[3] values 1 and 3 need the player to face left, and 0 and 2 need the
            // opposite. Values 2 and 3 also snap the player to the horizontal centre of the hook
            // area.
            if((GameScreen.player.state==2||GameScreen.player.state==1)&&GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, bounds)&&(((params[3]==0x1||params[3]==0x3)&&GameScreen.player.isFacingLeft())||((params[3]==0||params[3]==0x2)&&!GameScreen.player.isFacingLeft()))) {
                GameScreen.selectCameraTarget(27);
                if(params[0]==TYPE_HOOKER) {
                    // Hooking also needs the player in state 1 or 2 and standing inside bounds.
                    GameScreen.player.hookPoint = Actor.findItemById(params[4]);
                    GameScreen.player.setState(31);
                    if(params[3]==0x2||params[3]==0x3) {
                        // Shift binds looser than addition, so this is the midpoint
                        // (bounds[0]+bounds[2])/2.
                        GameScreen.player.posX = bounds[0]+bounds[2]>>1;
                    }
                    GameScreen.player.hookStep = 0;
                }
            }
            break;
        }

    }

    private void updateEvent() {
        switch(params[0]) {
        case 10:
           switch(state){
           case 0:
              if(sprite.isAnimFinished()) {
                 state = 1;
                 setAnim(1,1);
              }
              break;
           case 1:
              if(!GameScreen.intersects(this.bounds,GameScreen.blockedIds)||sprite.isAnimFinished())
                 destroy();
              break;
           default:
              break;
           }
           break;
        case 26:
           GameScreen.player.updateBounds(1);
           this.updateBounds(1);
           Actor my;
           // getTileCol here is the current animation id, and each case moves the event through
           // its own animation sequence.
           switch(getTileCol()) {
           case 4:
              if(GameScreen.intersects(GameScreen.player.bounds2, this.bounds2)) {
                       this.setAnim(54, 1);
              } else {
              for(int i=0; i<GameScreen.actorCount2; i++) {
                 my = GameScreen.actors[i];
                 if(dataId != my.dataId && (my.type == TYPE_AI_END || my.type == TYPE_PLAYER || my.type == TYPE_HANDLE)) {
                    my.updateBounds(1);
                    if(GameScreen.intersects(this.bounds2, my.bounds2))
                       this.setAnim(54, 1);
                 }
              }
              }
              break;
           case 5:
              if(GameScreen.intersects(this.bounds2, GameScreen.player.bounds2)){
                 this.onAttacked(GameScreen.player, 27, 1, 31);
         GameScreen.player.playReaction(0x0D);
              } else {
              for(int i=0; i<GameScreen.actorCount2; i++) {
                 my = GameScreen.actors[i];
                 if(dataId != my.dataId && (my.type == TYPE_AI_END || my.type == TYPE_PLAYER || my.type == TYPE_HANDLE)) {
                    my.updateBounds(1);
                    if(GameScreen.intersects(this.bounds2, my.bounds2))
                       my.onAttacked(my, 27, 5, 31);
                 }
              }
              }
              break;
           case 53:
              if(sprite.isAnimFinished())
                this.setAnim(4, -1);
             break;
           case 54:
              if(sprite.isAnimFinished())
                this.setAnim(5, -1);
             break;
           case 0x3B:
              screenX = 0;
              this.setAnim(0x3C, -1);
              this.restoreTile();
              break;
           case 0x3C:
              // The sweep moves a quarter cell per frame and is removed once it is two cells past
              // the right edge. The leftward copy below is removed two cells past the left edge.
              screenX += Dimensions.cellSize/4;
              this.restoreTile();
              if(checkAttackHit(4)&&(checkEnemyContact()||consumeFlagA())){
                 this.setBlocking(true);
              }
              if(this.screenX>=Dimensions.screenWidth + (Dimensions.cellSize<<1))
                 this.destroy();
              break;
           case 0x3D:
              screenX = Dimensions.screenWidth;
              this.setAnim(0x3E, -1);
              this.restoreTile();
              break;
           case 0x3E:
              screenX -= Dimensions.cellSize/4;
              this.restoreTile();
              if(checkAttackHit(4)&&(checkEnemyContact()||consumeFlagA())){
                 this.setBlocking(true);
              }
              if(this.screenX<=-Dimensions.cellSize<<1)
                 this.destroy();
              break;
           case 0x6D:
           case 0x6E:
           case 0x6F:
              if(sprite.isAnimFinished()) {
                 // Animations 0x6D to 0x6F play in sequence, and the last one spawns an effect and
                 // removes this actor.
                 if(getTileCol()==0x6F){
                         GameScreen.spawnEffect(posX, posY, -1, true, true, false, 15);
                         this.destroy();
                 } else
                    this.setAnim(getTileCol()+1, 1);
              }

              break;
           }
           break;
        case 29:
           switch(state){
           case 0:
              this.addFlag(48);
              this.setAnim(0,1);
              break;
           case 1:
              if(sprite.isAnimFinished()) {
                 state = 2;
                 this.setAnim(1,1);
                 params[5] = 51;
              }
              break;
           case 2:
              if(GameScreen.frameCount % 13 == 0)
                 GameScreen.selectCameraTarget(11);
              GameScreen.applyScreenEffect(2, 4, 2);
              // fadeLevel rises by params[5], which is 51, each frame and the step flips sign once
              // it reaches 255. Starting from 0 that takes exactly 5 frames, since 51*5 = 255.
              if((GameScreen.fadeLevel += params[5]) >= 255)
                 params[5] = -params[5];
              else if(GameScreen.fadeLevel<=0)
                 GameScreen.fadeLevel = 0;
              if(sprite.isAnimFinished()) {
                 state = 3;
              }
              this.updateBounds(0);
              GameScreen.player.updateBounds(0);
              // A zero bodyBox means there is no active body, so no hit is checked.
              if(!GameScreen.isZeroRect(bodyBox)&&GameScreen.intersects(this.bodyBox, GameScreen.player.bodyBox)) {
                 this.onAttacked(GameScreen.player, getAttackPower(29), 0, TYPE_AI_DOOR);
              }
              break;
           case 3:
              state = 0;
              break;
           }
           break;
        }
     }

    private void updateCycle() {
        switch(state) {
        case 0:
           if(params[5]==0)
              this.enterState(3);
           else if(params[5]==1) {
              // params[8] is a countdown lowered by fadeStep2 each frame. Adding the period,
              // params[7] or params[6], instead of resetting keeps any overshoot. For example, -3
              // plus 60 gives 57.
              if(params[8]<=0) {
                 params[8] +=params[5];
                 this.enterState(3);
              } else
                 this.enterState(1);
           } else if(params[5]==2) {
              this.enterState(1);
           } else if(params[5]==3) {
              this.enterState(1);
           } else if(params[5]==4) {
              this.enterState(3);
           } else if(params[5]==5) {
              // Mode 5 follows the path whose head is found by id params[9]. advancePath then
              // moves along it at params[10] times baseScale.
              this.anchorPoint = Actor.findItemById(params[9]);
              this.enterState(3);
           }
           break;
        case 1:
           if(params[5]==1) {
              params[8] -= GameScreen.fadeStep2;
              if(params[8]<=0) {
                 params[8] +=params[7];
                 this.enterState(2);
              }
           } else if(params[5]==2 && (checkEnemyContact()||consumeFlagA()))
              this.enterState(2);
           break;
        case 2:
           if(sprite.isAnimFinished())
              this.enterState(3);
           break;
        case 3:
           if(params[5]==1) {
              params[8] -= GameScreen.fadeStep2;
              if(params[8]<=0) {
                 params[8] +=params[6];
                 this.enterState(1);
              }
           } else if(params[5]==3) {
              params[8] -= GameScreen.fadeStep2;
              // Mode 3 runs its delay only once: the timer is pinned to 0, not reloaded.
              if(params[8]<=0) {
                 params[8] = 0;
                 this.enterState(1);
              }
           } else if(params[5]==5) {
              this.advancePath(params[10]*LayoutConstants.baseScale,GameScreen.fadeStep2);
              this.updateBounds(2);
           }
           break;
        case 4:
           if(sprite.isAnimFinished())
              this.enterState(1);
           break;
        }
     }

    private void checkGrab() {
        this.updateBounds(0);
        if(GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, this.bodyBox)&&(GameScreen.player.child2 == null)){
           GameScreen.player.child2 = this;
           GameScreen.player.setState(35);
           GameScreen.notifyEvent(3);
           GameScreen.player.moveX = 0;
           GameScreen.player.moveY = 0;
        }  else if(!GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, this.bodyBox)&&(GameScreen.player.child2 == this)) {
              // The link is cleared only when this actor was the one grabbed, so another grab is
              // left alone.
              GameScreen.player.child2 = null;
        }
        // keep the grabbing player vertically centred on this actor
        if(GameScreen.player.child2 != null&&GameScreen.player.child2 == this) {
           GameScreen.player.posY = bodyBox[1]+bodyBox[3]>>1;
        }

        // Movement on both axes at once marks the actor active with params[5] set to 1.
        if(this.moveX != 0&&this.moveY != 0) {
           params[4] = 1;
           params[5] = 1;
        }
        applySpeed();
    }

    private void updateMoveToTarget() {
        switch(state) {
        case 0:
           if(params[1]>0) {
              // targetActor is shared through GameScreen and looked up by params[1] only while it
              // is null. If it is still not found, this actor is removed through state 1.
              if(GameScreen.targetActor == null)
                 GameScreen.targetActor = GameScreen.findActor(params[1]);
              if(GameScreen.targetActor == null) {
                 state = 1;
                 break;
              }
              posX = GameScreen.targetActor.posX;
              posY = GameScreen.targetActor.posY;
              if(GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 2;
                 break;
              }
           } else {
              if(GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 1;
                 break;
              }
           }
           // The camera centre is shifted left by 8 to match the fixed-point scale of posX and
           // posY, which keep 8 fractional bits.
           int px = (ScreenConstants.centerX+GameScreen.cameraX)<<8;
           int py = (ScreenConstants.centerY+GameScreen.cameraY)<<8;
           int angle = (GameScreen.scaleColor(posX-px,posY-py)+AngleConstants.angleOffset)/AngleConstants.angleStep;
           int dis = GameScreen.tileDistance(px, py, posX, posY)/(Dimensions.screenWidth);
           // Distance bands are reversed: more than 2 screen widths gives 0, 1 to 2 gives 1, and
           // below 1 gives 2.
           int dis2 = dis>2?0:(dis>=1&&dis<=2?1:2);
           // pointer anim: 9 directions per distance band
           params[2] = 52+9*dis2+(angle%9);
              // 7680 is 30<<8, so the blockedIds rectangle is shrunk by 30 whole units on every
              // side. That is why 15360, twice the inset, comes off the width and the height.
              int x = (GameScreen.blockedIds[0]+7680);
              int y = (GameScreen.blockedIds[1]+7680);
              int w = (GameScreen.blockedIds[2]-GameScreen.blockedIds[0]-15360);
              int h = (GameScreen.blockedIds[3]-GameScreen.blockedIds[1]-15360);
              int r = GameScreen.clipLine(px, py, posX, posY,x, y,w, h);
              if(r!=0) {
              // Of the two clip intersections, the one that lies between the camera centre and the
              // target on each axis is used. If neither does, that coordinate falls back to 0.
              if(px>posX) {
                 if(GameScreen.intersectionPoints[0][0]<px)
                    px = GameScreen.intersectionPoints[0][0];
                 else if(GameScreen.intersectionPoints[1][0]<px)
                    px = GameScreen.intersectionPoints[1][0];
                 else
                    px = 0;
              } else if(px<posX) {
                 if(GameScreen.intersectionPoints[0][0]>px)
                    px = GameScreen.intersectionPoints[0][0];
                 else if(GameScreen.intersectionPoints[1][0]>px)
                    px = GameScreen.intersectionPoints[1][0];
                 else
                    px = 0;
              }
              if(py>posY) {
                 if(GameScreen.intersectionPoints[0][1]<py)
                    py = GameScreen.intersectionPoints[0][1];
                 else if(GameScreen.intersectionPoints[1][1]<py)
                    py = GameScreen.intersectionPoints[1][1];
                 else
                    py = 0;
              } else if(py<posY) {
                 if(GameScreen.intersectionPoints[0][1]>py)
                    py = GameScreen.intersectionPoints[0][1];
                 else if(GameScreen.intersectionPoints[1][1]>py)
                    py = GameScreen.intersectionPoints[1][1];
                 else
                    py = 0;
              }
           } else {
           // With no intersection the pointer is placed at the origin.
           px = py =0;
           }
           screenX = GameScreen.toScreenX(px);
           screenY = GameScreen.toScreenY(py);
           this.setAnim(params[2], -1);
           break;
        case 1:
           this.destroy();
           break;
        case 2:
           if(params[1]>0) {
              if(GameScreen.targetActor == null)
                 GameScreen.targetActor = GameScreen.findActor(params[1]);
              if(GameScreen.targetActor == null) {
                 state = 1;
                 break;
              }
              posX = GameScreen.targetActor.posX;
              posY = GameScreen.targetActor.posY;
              // State 2 waits while the target is inside the blocked rectangle and returns to
              // state 0 once it leaves.
              if(!GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 0;
              }
           }
           break;
      }
    }

    private boolean isWalkAnim() {
        // Animation 14 counts as walking and 5 does not. Otherwise only ids 0 to 7 do.
        return getTileCol()==14?true:(getTileCol()==5?false:getTileCol()>=0&&getTileCol()<=7);
    }

    private boolean isActive() {
        return params[4]==1;
    }

    private void computeSpeed() {
        params[6] = GameScreen.player.runSpeed;
        // The speed is picked between two thirds of and the full run speed. For example, with a
        // run speed of 1536 it lies between 1024 and 1536.
        int vx = GameScreen.randomRange((params[6]<<1)/3,params[6]);
        moveX = isFacingLeft()?-vx:vx;
    }

    private static void playSound() {
        GameScreen.flashScreen(0x0, 1, 1, 1, 13);
    }

    private void updateChase() {
        if(!this.isIdle()) {
            if(GameScreen.player.isChasing()&&GameScreen.player.chaseTarget == this&&state == 3) {
               if(this.placeChild(92,this.posX+this.moveX,this.bounds[1])) {
                  this.linkParent();
               }
            } else {
               this.detachMount();
            }
        }
     }

    private void updateBehavior2() {
        switch(state) {
        case 0:

           if(isIdle()) {
              // isDead is static, so every actor using this handler shares it. The scan below sets
              // it only when every active key actor is off screen and not colliding.
              isDead = false;
              state = 2;
              if(isActive()) {
                 GameScreen.playEffect(GameScreen.effectId,0);
                 computeSpeed();
                 params[5] = 2;
              }
           } else if(GameScreen.leadActor == this) {
              state = 3;
              params[6] = GameScreen.player.runSpeed+1536;
              moveX = params[6];
           }  else {
              state = 1;
           }
           break;
        case 1:
           if(GameScreen.player.isChasing())
              updateChase();
           else {
           if(this.placeChild(34,this.posX,this.posY)) {
              this.linkParent();
           }
           if(GameScreen.player.child2 == null&&GameScreen.intersects(GameScreen.player.bodyBox,this.bounds)) {
              if(this.placeChild(15,GameScreen.player.posX,GameScreen.player.posY)) {
                 this.linkParent();
              }
              if(GameScreen.isKeyDown(16416)){
                 GameScreen.player.pickUp(this);
                 this.detachMount();
              }
           }
           }
           break;
        case 2:
           if(GameScreen.leadActor == this) {
              this.saveTile();
              if(screenX<-Dimensions.cellSize<<1&&!this.checkCollision(4)) {
                 state = 0;
                 this.addFlag(32);
                 this.addFlag(16);
              }
           }
           this.applySpeed();

           if(!this.isActive()&&screenX<-Dimensions.cellSize<<1) {
              this.checkCollision(0x4);
           }
           if(this.isActive()) {
              if(this.checkCollision(0x1))
                 playSound();
              if(!isDead) {
                 boolean f = false;
                 Actor t;
                 for(int i = 0;i<GameScreen.drawCountC;i++) {
                    t = GameScreen.drawListC[i];
                    if(t.type == TYPE_AI_KEY&&t.isActive()) {
                       if(t.screenX>=-Dimensions.cellSize<<1||t.checkCollision(0x4)) {
                          f = false;
                          break;
                       }
                       f = true;
                    }
                 }
                 isDead = f;
              }
              if(!isDead) {
                 if(frame==0x1&&GameScreen.frameCount%26==0)
                    GameScreen.selectCameraTarget(0x26);
              } else {
                 if(screenX<-Dimensions.cellSize<<1&&!this.checkCollision(0x4)) {
                    // params[3] counts passes off the left edge up to params[2]. Each completed
                    // cycle takes one from params[5] and removes the actor at zero.
                    params[3]++;
                    if(params[3]>=params[2]) {
                 GameScreen.triggerFeedback(0x0D);
                 playSound();
                       params[5]--;
                       if(params[5]<=0) {
                          this.destroy();
                       } else {
                          params[3] = 0;
                          this.computeSpeed();
                          GameScreen.playEffect(GameScreen.effectId, 0);
                          // The respawn point is at least one screen width beyond the right edge,
                          // and posX is rebuilt in fixed point from it.
                          screenX = GameScreen.randomRange(Dimensions.screenWidth,(Dimensions.screenWidth<<1))+Dimensions.screenWidth;
                          posX = (screenX+Sprite.getMarginX(1))<<8;
                          sprite.setFrame(GameScreen.randomRange(0,sprite.getFrameCount()));
                          if(frame==0x1)
                             GameScreen.selectCameraTarget(0x26);
                       }
                    }
                 } else if(frame==0x1&&GameScreen.frameCount%26==0)
                    GameScreen.selectCameraTarget(0x26);
              }
           }
           // Contact damage applies only while idle and never while the player is in state 57.
           if(GameScreen.player.state!=57&&this.isIdle()) {
           this.updateBounds(2);
           if(!GameScreen.isZeroRect(this.hitBox)) {
              if(GameScreen.intersects(this.hitBox, GameScreen.player.bodyBox)) {
                 this.onAttacked(GameScreen.player, getAttackPower(0x19), 0x0D, 0x19);
              }
           }
           }
           break;
        case 3:
           updateChase();
           this.saveTile();
           // Once past 60% of the screen width, the lead actor drops back from run speed plus 1536
           // to plain run speed.
           if(this.screenX>=Dimensions.screenWidth*6/10) {
                 params[6] = GameScreen.player.runSpeed;
                 moveX = params[6];
           }
           this.applySpeed();
           break;
        case 4:
           if(GameScreen.player.child2 == this) {
              posX = GameScreen.player.posX;
              posY = GameScreen.player.posY;
           } else if(this.parent != null) {
              posX = this.parent.posX;
              posY = this.parent.posY;
           } else
              state = 1;
           break;
        }
     }

    private void updateHeld() {
        switch(state) {
        case 0:
           this.setAnim(5,-1);
           if(GameScreen.player.heldItem != null&&GameScreen.player.heldItem == this) {
              state = 1;
           }
           break;
        case 1:
           this.setAnim(params[0],-1);
         // State 1 is kept only while the player holds exactly this actor, and any other case
         // returns to state 0.
         if(GameScreen.player.heldItem != null&&(GameScreen.player.heldItem == null||GameScreen.player.heldItem == this)) {
              break;
           }
           state = 0;
           break;
        }
   }

   private void followCarrier() {
      if(carriedTarget!=null&&carriedTarget.type == TYPE_MONEY) {
         // The position is kept inside the carrier's bounds2 on both axes.
         posX = GameScreen.clamp(this.posX,carriedTarget.bounds2[0],carriedTarget.bounds2[2]);
         posY = GameScreen.clamp(this.posY,carriedTarget.bounds2[1],carriedTarget.bounds2[3]);
      }
   }

    private void findCarrier() {
       if(carriedTarget == null) {
          updateBounds(1);
          for(int i=0; i<GameScreen.actorCount2; i++) {
             Actor t = GameScreen.actors[i];
             // An actor never picks itself, because matching dataId is skipped. The first
             // overlapping carrier found wins.
             if(dataId != t.dataId && t.type == TYPE_MONEY) {
                t.updateBounds(1);
                if(GameScreen.intersects(bounds2, t.bounds2)) {
                   carriedTarget = t;
                   return;
                }
             }
          }
       } else  {
          if(carriedTarget!=null&&carriedTarget.type == TYPE_MONEY) {
             // The whole path is shifted by the carrier's per-frame offset in params[10] and
             // params[11], so the route and the actor ride along with it.
             PathNode p = anchorPoint;
             while(p != null) {
                p.x += carriedTarget.params[10];
                p.y += carriedTarget.params[11];
                p = p.next;
             }
          }
          posX += carriedTarget.params[10];
          posY += carriedTarget.params[11];
       }
    }

    private void updateTrigger() {
       if(GameScreen.player.child2 == null&& GameScreen.player.controlMode==1&&((type!=TYPE_PLAYER||(state!=3&&state!=16))&&(type!=TYPE_AI_END||(state!=3&&state!=23))&&(type!=TYPE_HANDLE||(state!=3&&state!=19)))) {
          if(GameScreen.player.pushTarget==this&&params[3]>0&&state!=21) {
             if(this.placeChild(92,this.posX+this.moveX,this.bounds[1])) {
                this.linkParent();
             }
          } else {
             this.detachMount();
          }
       }
    }

    private void randomizeState() {
        // Drops happen only for actors with dataId -1. Rolls of 5 or less, of 6 to 10, and of 11
        // to 20 each pick a different unit group, and higher rolls create nothing.
        if(dataId==-1) {
           int s = GameScreen.randomInt(0, 100);
           int c;
           if(s>10&&s<=20) {
              c =GameScreen.randomInt(0, 2);
              Actor.createUnit(posX, posY, c);
           } else if(s>5&&s<=10) {
              c =GameScreen.randomInt(3, 5);
              Actor.createUnit(posX, posY, c);
           } else if(s<=5) {
              Actor.createUnit(posX, posY, Actor.mapKindToIcon(2));
           }
        }
     }

   private void updateShooter() {
         if(child2 == null) {
            Actor my = findTargetEntity(TYPE_AI_KEY);
            if(my!=null) {
               int dis = getAttackPower(collReadyId)*3;
               switch(type) {
               case TYPE_HANDLE:
                  // Reach is three times attack power 25. The push strength doubles from 4608 to
                  // 9216 while the player is in state 57.
                  engageTarget(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
               case TYPE_AI_END:
                  hitNeighbour(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
               case TYPE_PLAYER:
            applyHitTo(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
            }
         }
         }
    }

   private boolean isFlagged() {
      return (flags&0x10)!=0;
   }

   private void updateFlags() {
      if(type == 4 && GameScreen.typeMapB[params[0]] == 26) {
      switch(sprite.getAnimId()) {
      case 18:
         GameScreen.selectCameraTarget(0x1D);
         this.setAnim(0x13, 1);
         resetWaitFlag(false);
         break;
      case 50:
         this.destroy();
         break;
      }
      }

      if(!isActive2()) {
         flags &= ~0x20;
         flags &= ~0x10;
         // Flag 0x4 is set for types 101 and 25, and for type 104 only when params[2] is 11,
         // because && binds tighter than ||.
         if(type == 101 || type == 25 || type == 104 && params[2]==11) {
            flags |= 0x4;
         }
         if(type == 25) {
            flags |= 0x8;
         }
         if(type == TYPE_MOVETRIGGER && params[0] == 6) {
            flags |= 0x4;
            // The shared cooldown is restarted only once it has run out, so several triggers do
            // not stack it.
            if(cooldown<=0)
               cooldown = 90000;
         }
      }
   }

   private int getStateValue() {
      switch(type) {
      case TYPE_HOOKER:
         return params[12];
      case 1:
         return params[1];
      case TYPE_HANDLE:
         return params[3];
      case TYPE_AI_END:
         return params[4];
      case TYPE_PLAYER:
         return params[3];
      case TYPE_AI_KEY:
         return params[0];
      case TYPE_ENDING_EVENT:
         return params[0];
      case TYPE_AI_GO2:
         return params[0];
      }
      // Types without a mapped parameter report 100.
      return 100;
   }

private void clearPath() {
   if(anchorPoint != null&&anchorPoint.next != null)
      anchorPoint.next.clear();
   anchorPoint = null;
}

private boolean isPathLong() {
   PathNode p = anchorPoint;
   int i =0;
   if(p==null)
      return false;
   while(p.next!=null) {
      i++;
      p = p.next;
   }
   // The count covers links after the head, so this is true from 21 nodes.
   return i>=20;
}

static void resetSavedBox() {
   // cornerY is reset only if a box was being collected.
   if(dragActive) {
      cornerY[0] = 0;
      cornerY[1] = 0;
      cornerY[2] = 0;
      cornerY[3] = 0;
      dragActive = false;
   }
}

static void clearPending() {
   // This zeroes the whole index buffer, while resetPending only forgets the count.
   for(int i = 0;i<activeIndices.length;i++)
      activeIndices[i] = 0;
   activeCount = 0;
}
static void resetPending() {
   activeCount = 0;
}
// bubble sort of the pending draw indices by draw order
static void sortPending() {
   // A pass that exchanges nothing leaves swapped true and ends the sort early, since the pending
   // indices are then already in draw order.
   final short[] arr = Actor.activeIndices;
   final int n = activeCount;
   boolean swapped;
   for(int i = 0;i<n-1;i++) {
      swapped = true;
      for(int j = 0;j<n-1-i;j++) {
         short a = arr[j];
         short b = arr[j+1];
         // Two neighbours are exchanged when isDrawnBefore holds for the left one against the
         // right, so only indices below activeCount are ever reordered.
         if(isDrawnBefore(GameScreen.drawListC[a], GameScreen.drawListC[b])) {
            arr[j] = b;
            arr[j+1] = a;
            swapped = false;
         }
      }
      if(swapped)
         break;
   }
}

// redraws pending actors that overlap this one, clipped to the overlap
private void drawCollisions() {
    int i,xL,yT,xR,yB,w,h;
    ClipTarget g;
    updateBounds(4);
    int[] k = bounds;
    // While cacheDirty is set, the redraw area grows to the union of every bounds seen so far, and
    // the union also becomes the new cachedBounds.
    if(cacheDirty) {
       k = GameScreen.unionRect(cachedBounds, bounds);
       cachedBounds = k;
    }
// Only actors with depth from -100 up to but not including -60 feed the shared cornerY box. The
// first one copies its rectangle in and later ones are unioned until resetSavedBox clears it.
if (this.depth>=-100&&this.depth<-60) {
   if (!dragActive) {
      cornerY[0] = k[0];
      cornerY[1] = k[1];
      cornerY[2] = k[2];
      cornerY[3] = k[3];
      dragActive = true;
   } else {
      cornerY = GameScreen.unionRect(cornerY,k);
   }
}
   for(i = 0; i < activeCount; i++) {
      Actor my = GameScreen.drawListC[activeIndices[i]];
      // Pending actors without flag 0x40 are never redrawn here.
      if((my.flags&0x40)==0) continue;
       if(!(isDrawnBefore(this, my))) {
         my.updateBounds(4);
         g = GameScreen.graphics;
         int[] d = my.bounds;
         // The overlap is worked out in world coordinates, as the max of the left and top edges
         // and the min of the right and bottom edges, then turned into screen coordinates. If the
         // width or height is not positive, nothing is drawn.
         xL = GameScreen.toScreenX(GameScreen.max(k[0],d[0]));
         yT = GameScreen.toScreenY(GameScreen.max(k[1],d[1]));
         xR = GameScreen.toScreenX(GameScreen.min(k[2],d[2]));
         yB = GameScreen.toScreenY(GameScreen.min(k[3],d[3]));
         w = xR-xL;
         h =  yB- yT;
         boolean isC = false;
         if (w > 0){
            if (h > 0){
               GameScreen.drawRegion(g,xL, yT, w, h);
               isC = true;
          }
       }
         if(isC) {
            my.saveTile();
            my.sprite.getModel().selectFrame(my.frame);
         my.sprite.setPosition(my.screenX, my.screenY);
         my.sprite.draw();
             // The clip is put back to the whole screen after each redraw, so later drawing is not
             // confined to the overlap.
             GameScreen.drawRegion(GameScreen.graphics,0,0,Dimensions.screenWidth,Dimensions.screenHeight);
         }
     }
   }
}
}
