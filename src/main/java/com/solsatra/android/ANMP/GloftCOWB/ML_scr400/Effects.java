/*
 * Runs the hero as a numbered state machine. update() ticks the timers and the slot refill
 * countdown in params[11], tests hazards for hits, and picks target, closeTarget and hoverTarget.
 * It then switches on state to a handler that sets moveX/moveY and changes state through setState;
 * applySpeed, updateAnimation and tickSprites finish the frame. Handlers clip their speeds through
 * applyMove and moveWithCollision against the tile cells and the boundsA limit, or against the
 * boundsB rectangle while on a platform mount. slotData holds two slots of three ints (type,
 * count, power), selected by slot, with per-type numbers read from Constants.slotCost. The static
 * fields carry the aim-bar round and the timed countdown, which the static draw methods render.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

final class Effects extends Actor implements StateConstants {

    /**
     * Countdown shared by the finale (minus one per frame in updateFinale) and the timed scene
     * (minus GameScreen.fadeStep2 per frame); startFinale and startTimedScene set it, and
     * drawTimer draws it against timeTotal.
     */
    private static int timeLeft;
    /**
     * Length the countdown started with; drawTimer divides by it, so it must be nonzero whenever
     * the timer bar is drawn.
     */
    private static int timeTotal;
    /**
     * Bit position of the key that spawns a unit in updateFinale; the mask 1 << keyBit goes
     * through GameScreen.remapKeyBit before the key test.
     */
    private static int keyBit;
    /**
     * Node looked up by id in startFinale; each unit spawned by updateFinale is sent to a point
     * within one tile width of it.
     */
    private static PathNode targetPoint;
    /**
     * Chain action fired when the timed scene ends, whether the effect succeeds or the time runs
     * out.
     */
    private static int endSound;
    /**
     * Animation the hero plays when the timed scene's effect reports success (result 1).
     */
    private static int endAnim;
    public static boolean debugFlag;
    /**
     * Number of missed bar rounds; updateBar sends the player to state 15 once it reaches 5, and
     * updateBarLoop uses it to index roundDelays.
     */
    static int roundIndex;
    /**
     * Screen x of the moving bar marker; 0 means not yet placed, and updateBar then starts it at
     * the left end of the bar.
     */
    private static int barX;
    /**
     * Direction of the marker: 1 moves it toward higher x, 0 toward lower x; updateBar flips it at
     * each end.
     */
    private static int barDir;
    /**
     * Frames since the bar was last judged; the round is judged without a key press when it
     * reaches barPeriod, and setState(89) clears it.
     */
    private static int barTimer;
    /**
     * Pixel rectangle (left, top, right, bottom) the hero may not cross when not on a platform;
     * isOutsideFixed compares the hero's fixed-point bounds shifted right by 8 against it, and
     * resetBoundsA makes it the whole map.
     */
    public static int[] boundsA = new int[4];
    /**
     * Pixel rectangle of the platform the hero stands on, copied from the platform in attachTo and
     * reset to the map in detach; canMoveDir and clampX/clampY use it in place of tile cells while
     * isOnPlatform is true.
     */
    public static int[] boundsB = new int[4];
    /**
     * Nine-entry direction tables indexed by (angle + 23) / 45, so angles 0 to 360 map to 0 to 8
     * in 45-degree sectors centred on the compass directions; entries 0 and 8 are equal so both
     * ends of the circle pick the same animation. Example: an angle of 100 gives 123 / 45 = 2, so
     * attackAnims yields 23.
     */
    private static int[] attackAnims = {21, 22, 23, 22, 21, 20, 19, 20, 21};
    private static int[] walkAnims = {44, 45, 46, 45, 44, 43, 42, 43, 44};
    private static int[] jumpAnims = {125, 126, 127, 126, 125, 124, 123, 124, 125};
    private static int[] dodgeAnims = {158, 159, 160, 159, 158, 157, 156, 157, 158};
    /**
     * The tables ending in 2 replace dodgeAnims and hitAnims while isMountedRide is true.
     */
    private static int[] dodgeAnims2 = {168, 168, 168, 168, 170, 169, 166, 167, 168};
    private static int[] idleAnims = {26, 27, 28, 27, 26, 25, 24, 25, 26};
    private static int[] moveAnims = {49, 50, 51, 50, 49, 48, 47, 48, 49};
    private static int[] swimAnims = {130, 131, 132, 131, 130, 129, 128, 129, 130};
    private static int[] fallAnims = {148, 149, 150, 149, 148, 147, 146, 147, 148};
    private static int[] hitAnims = {153, 154, 155, 154, 153, 152, 151, 152, 153};
    private static int[] hitAnims2 = {163, 163, 163, 163, 165, 164, 161, 162, 163};
    /**
     * Bar layout read from Constants: the vertical offset of the bar under the player and the full
     * travel width of the marker.
     */
    private static int barOffsetY = Constants.barOffsetY;
    private static int barWidth = Constants.barWidth;
    private static int barSpan = Constants.barSpan;
    /**
     * Pixels the marker moves per frame, chosen so it crosses barWidth in frameRate / 2 frames;
     * example: width 60 and frameRate 20 give 6 pixels a frame and 10 frames a sweep. barWidth
     * must be at least frameRate / 2, or the step rounds down to 0 and the marker stands still.
     */
    private static int barStep = Effects.barWidth / (Constants.frameRate / 2);
    /**
     * Frames after which updateBar judges the round without a key press: five times frameRate.
     */
    private static int barPeriod = Constants.frameRate * 5;
    /**
     * Text ids shown by updateBarLoop, indexed by roundIndex; five entries, matching the five
     * misses updateBar allows.
     */
    private static int[] roundDelays = {100, 103, 105, 107, 109};

    /**
     * Target chosen by the targeting pass of update; attacks aim at it through targetAngle2, and
     * setTarget keeps the previous one in prevTarget.
     */
    Actor target;
    /**
     * Number of filled entries at the front of grabbed; never above 10, because addGrabbed ignores
     * further actors.
     */
    private int grabCount;
    Actor prevTarget;
    /**
     * Frames left before idleAnimId falls back to non-directional standing animations; update sets
     * it to 30 whenever a target exists and counts it down each frame.
     */
    private int targetTimer;
    /**
     * Cleared at the start of every frame unless the state is 22 or 23.
     */
    Sprite chargeSprite;
    /**
     * Active slot, 0 or 1; slotData[slot * 3] is its type, slotData[slot * 3 + 1] its count and
     * slotData[slot * 3 + 2] its power.
     */
    int slot;
    /**
     * Selects what handlePressed does; only 1 has an action, and isTriggered is false while it is
     * 0.
     */
    int abilityType;
    /**
     * Fixed-point end point of the curve the hero follows in state 32; it must be set before state
     * 31 is entered.
     */
    public PathNode dashTarget;
    private int airAnim;
    /**
     * Cursor speeds in pixels per frame used by updateDrag, ramped by 6 a frame up to 16 and reset
     * to 0 when no key on that axis is held.
     */
    private int cameraStepX;
    private int cameraStepY;
    /**
     * Angle from the last distanceTo call, masked to its low 30 bits; the targeting pass copies it
     * to targetAngle2 for the chosen candidate.
     */
    private int targetAngle;
    /**
     * Fixed-point angle change per frame for rope and spiral swings; resetSwing restarts it from
     * six times stepSize.
     */
    private int swingSpeed;
    /**
     * Frames to wait in updateRope before pathIndex drops by one.
     */
    private int idleCount;
    private int cooldown;
    /**
     * Index into Constants.curve that sets stepSize in resetSwing and moves the rope jump-off
     * point outward by orbitRadius * pathIndex / 19.
     */
    private int pathIndex;
    /**
     * swingAngle is the fixed-point angle around homeX/homeY, swingRadius the distance from it,
     * swingEnd the amount updateSwing counts down to end a spiral, and swingStep what radius and
     * swingEnd both lose each frame.
     */
    private int swingAngle;
    private int swingRadius;
    private int swingEnd;
    private int swingStep;
    /**
     * Start of the curve flown in state 32, captured in state 31.
     */
    private int startX;
    private int startY;
    /**
     * Frames of knockback movement so far in state 19; setState(19) clears it.
     */
    private int knockTicks;
    /**
     * Progress of the state 32 curve; the flight ends when it equals frameCount().
     */
    public int stepCount;
    /**
     * Roll speeds captured on entering state 22 or 24 and reduced toward zero each frame.
     */
    private int dashSpeedX;
    private int dashSpeedY;
    /**
     * Direction toward the target as an index that GameScreen.indexToAngle turns into degrees; it
     * picks the direction-table entry for attack and standing animations.
     */
    int targetAngle2;
    /**
     * Direction value passed to GameScreen.createSprite for spawned hit sprites.
     */
    private int spriteSet;
    /**
     * Frames the attack key has been held in the grab states 4 and 57; it keeps counting across
     * grabs, so each further grab needs holdStep more frames.
     */
    private int holdTicks;
    /**
     * Number of actors let go by the last grab release, at least 1.
     */
    int comboHits;
    /**
     * Frame counter for curve flights: state 34 and animation 32 of state 62.
     */
    private int flightTicks;
    /**
     * Swing anchor used by the state 6 grapple; update clears it each frame except in states 6 and
     * 45.
     */
    Actor nearTarget;
    /**
     * Nearest chargeable, bonus-platform or free-moving actor in front of the hero, refreshed each
     * frame; handlePressed turns it into pickTarget when its params[1] is positive.
     */
    Actor closeTarget;
    /**
     * Actor the state 6 grapple acts on when its line lands in state 7.
     */
    Actor pickTarget;
    /**
     * Nearest free mount within walkRange, searched only while GameScreen flag bit 21 is set.
     */
    Actor hoverTarget;
    /**
     * Actor the hero jumps onto in states 62 and 70 to 72.
     */
    Actor carryTarget;
    /**
     * Nodes looked up from the anchor's params[3] and params[4]; updateRope and updateAirDash use
     * their positions as jump-off points and travel limits.
     */
    private PathNode leftPoint;
    private PathNode rightPoint;
    /**
     * Start of the flight flown in state 34, set by startFlight.
     */
    private int flightStartX;
    private int flightStartY;
    /**
     * End of that flight; setState(43) also sets it so state 44 can jump toward it.
     */
    public int endX;
    public int endY;
    /**
     * Start of the line drawn by drawAimLine, and the hero's position during swings.
     */
    private int curX;
    private int curY;
    /**
     * Pivot of swings and end point of grapple throws.
     */
    public int homeX;
    public int homeY;
    /**
     * End of the line drawn by drawAimLine.
     */
    int aimX;
    int aimY;
    /**
     * Actors held by the grab states; addGrabbed fills it from the front and clearGrabbed empties
     * all ten entries.
     */
    private Actor[] grabbed = new Actor[10];
    /**
     * When false, attacks, ride actions, ability presses and bar key judging are ignored;
     * updateBar turns it back on.
     */
    boolean inputEnabled = true;
    /**
     * When true, the roll start from state 1 is blocked.
     */
    boolean locked = false;
    /**
     * While false, update clears the held-key flags of mask 16350 at the start of each frame;
     * initState sets it true.
     */
    private boolean pendingReset = true;
    int pendingCount = 0;
    /**
     * Slide bits chosen by probeHorizontal and probeVertical: 0x1 toward lower y, 0x4 toward
     * higher y, 0x8 toward lower x, 0x10 toward higher x. moveWithCollision replaces the blocked
     * move with a push that way while the tile on that side is open.
     */
    private int wallFlags = 0;
    /**
     * Two slots of three ints each.
     */
    public int[] slotData = new int[6];
    /**
     * Roll direction set in state 1: 1 and 3 roll on y (negative, positive), 2 and 4 on x
     * (negative, positive), 0 none.
     */
    private int pressDir = 0;
    public boolean extraFlag = false;
    public int slotAlpha = 0;
    public int slotBeta = 0;
    /**
     * Frames of immunity to takeHit and to the hazard scan; update lowers it by one each frame and
     * floors it at 0.
     */
    public int invulnTimer = 0;
    /**
     * While positive, states 22 and 24 only count it down and move; reaching zero ends the roll in
     * state 23.
     */
    private int dashTimer = 0;
    /**
     * Frames in state 2 spent pushing toward ladder cells; six frames start the climb, and
     * setState(1) clears it.
     */
    private int climbTicks = 0;
    /**
     * Fixed-point horizontal speeds for the scrolling states 57 and 60: centerDir with no key,
     * leftDir and rightDir with the keys; jumpSpeed is the vertical speed there and also the slide
     * speed while mounted. setSpeeds changes them together.
     */
    public int centerDir;
    private int jumpSpeed;
    public int leftDir;
    int rightDir;
    /**
     * Animation id forced while not -1; overrideOr returns it instead of the given value. The
     * targeting pass sets 26 when something attackable is close and clears that value again at the
     * next pass.
     */
    public int overrideAnim;
    /**
     * Fixed-point angle acceleration of the rope pendulum, recomputed from Constants.curve by
     * resetSwing.
     */
    private int stepSize;
    // The state applyPendingState switches to; below 0 = none (it then falls back to state 1).
    int pendingState = -1;
    // Set while the hero is on a ladder actor (kind 7); the ladder's top and bottom go to slotAlpha/slotBeta.
    boolean linkActive;
    // Split-view clipping read by Actor.render (top band height, bottom band start, in pixels).
    boolean splitView;
    int splitTopHeight;
    int splitBottomY;

    /**
     * Starts with the speeds of setSpeeds(1) and no forced animation.
     */
    Effects() {
        centerDir = Constants.runSpeed;
        jumpSpeed = Constants.jumpVelocity;
        leftDir = Constants.leftSpeed;
        rightDir = Constants.rightSpeed;
        overrideAnim = -1;
        stepSize = GameScreen.angleToIndex(8);
    }

    /**
     * Sets moveX to step in the chosen direction and probes the wall on that side; with keepSpeed
     * false the slide bits are cleared again, so diagonal moves from updateMove never slide around
     * a wall. Returns chooseAnim's id.
     */
    private int stepHorizontal(boolean left, boolean keepSpeed, int step) {
        if (left) {
            moveX = -step;
        } else {
            this.moveX = step;
        }
        probeHorizontal(left);
        if (!keepSpeed) {
            this.wallFlags = 0;
        }
        return chooseAnim();
    }

    /**
     * Tests one axis of a move from (newX, newY) and writes the allowed speed back. It sets trial
     * bounds with setBounds and updateBounds(true), shortens a blocked move with clampX or clampY
     * so the hero stops flush at the obstacle, and lets the slide bits in wallFlags replace it
     * with a push around the wall. isHorizontal picks the axis written; the position is restored
     * at the end, so only the speeds carry the result.
     */
    private void moveWithCollision(int newX, int newY, int newMoveX, int newMoveY,
            int newForceX, int newForceY, boolean isHorizontal) {
        // Refreshes the surrounding cells before the old edges in bounds2 are saved; clampX and
        // clampY measure from these pre-move edges.
        updateCell();
        int oldTop = bounds2[1];
        int oldBot = bounds2[3];
        int oldLeft = bounds2[0];
        int oldRight = bounds2[2];

        setBounds(newForceX, newForceY, newMoveX, newMoveY);
        updateBounds(true);

        // A blocked side only matters in the direction of travel; the force on that axis is
        // dropped and the speed becomes the distance left to the edge rather than zero.
        if ((moveX > 0 && !canMoveDir(2)) || (moveX < 0 && !canMoveDir(0))) {
            newMoveX = clampX(oldLeft, oldRight, moveX);
            newForceX = 0;
        }
        if ((moveY > 0 && !canMoveDir(3)) || (moveY < 0 && !canMoveDir(1))) {
            newMoveY = clampY(oldTop, oldBot, moveY);
            newForceY = 0;
        }

        // Tile of the start position: fixed point shifted right by 8 gives pixels, and dividing by
        // the tile size gives the tile index.
        int tileX = (newX >> 8) / Constants.tileWidth;
        int tileY = (newY >> 8) / Constants.tileHeight;
        int blocked = 0;

        // a pending wall slide pushes the hero sideways around the obstacle
        if ((wallFlags & 0x1) != 0 && !isBlockedAt(GameScreen.tileAt(tileX, tileY - 1))
                && !isOutsideFixed(1)) {
            // Slide speed comes from the state through attackOffsetY, or jumpSpeed on a type 1 or
            // 33 mount. Each slide runs only while the next tile that way is not blocked and the
            // hero is still inside boundsA on that side.
            int dy = -attackOffsetY();
            if (child2 != null && (child2.type == 1 || child2.type == 33)) {
                dy = -jumpSpeed;
            }
            newMoveY = dy;
            blocked = 1;
        }
        if ((wallFlags & 0x4) != 0 && !isBlockedAt(GameScreen.tileAt(tileX, tileY + 1))
                && !isOutsideFixed(3)) {
            int dy = attackOffsetY();
            if (child2 != null && (child2.type == 1 || child2.type == 33)) {
                dy = jumpSpeed;
            }
            newMoveY = dy;
            blocked = 1;
        }
        if ((wallFlags & 0x8) != 0 && !isBlockedAt(GameScreen.tileAt(tileX - 1, tileY))
                && !isOutsideFixed(0)) {
            int dx = -attackOffsetX();
            if (child2 != null && (child2.type == 1 || child2.type == 33)) {
                dx = -jumpSpeed;
            }
            newMoveX = dx;
            blocked = 1;
        }
        if ((wallFlags & 0x10) != 0 && !isBlockedAt(GameScreen.tileAt(tileX + 1, tileY))
                && !isOutsideFixed(2)) {
            int dx = attackOffsetX();
            if (child2 != null && (child2.type == 1 || child2.type == 33)) {
                dx = jumpSpeed;
            }
            newMoveX = dx;
            blocked = 1;
        }

        // Only the axis under test is written here; the other keeps whatever the earlier pass or
        // the state handler set.
        if (isHorizontal) {
            moveX = newMoveX;
            forceX = newForceX;
        } else {
            moveY = newMoveY;
            forceY = newForceY;
        }

        // A y slide writes both axes on the y pass, and on the x pass once a slide fired while
        // moveY is still 0. Example: walking into a wall with 0x1 set, the x pass clamps newMoveX
        // to 0 and sets newMoveY to minus the slide speed; moveY is 0, so both are written and the
        // hero starts moving along the wall.
        if ((wallFlags & 0x5) != 0 && (!isHorizontal || blocked != 0 && moveY == 0)) {
            moveX = newMoveX;
            forceX = newForceX;
            moveY = newMoveY;
            forceY = newForceY;
        }
        // The same rule for x slides (0x8 or 0x10), taken once a slide fired and moveX is 0.
        if ((wallFlags & 0x18) != 0 && blocked != 0 && moveX == 0) {
            moveX = newMoveX;
            forceX = newForceX;
            moveY = newMoveY;
            forceY = newForceY;
        }
        // Puts the position back to where the test started.
        posX = newX;
        posY = newY;
    }

    private void animateTo(int targetAnim, int mode) {
        setAnim(targetAnim, mode);
    }

    /**
     * Counterpart of stepHorizontal on y; it keeps the slide bits whatever keepSpeed is.
     */
    private int stepVertical(boolean up, boolean keepSpeed, int step) {
        if (up) {
            moveY = -step;
        } else {
            this.moveY = step;
        }
        probeVertical(up);
        return chooseAnim();
    }

    /**
     * Count is the second int of the active slot's triple, power the third.
     */
    private void setSlotCount(int cnt) {
        slotData[slot * 3 + 1] = cnt;
    }

    private void setSlotPower(int pow) {
        slotData[slot * 3 + 2] = pow;
    }

    /**
     * Switches back to slot 0 and blocks cycleSlot and canPause for 5 frames through params[15],
     * which update counts down.
     */
    private void resetSlot(int dummy) {
        if (slot != 0) {
            slot = 0;
            params[15] = 5;
        }
    }

    /**
     * An attack needs no refill countdown running (isYielding false), a positive count and a
     * non-empty slot type.
     */
    private boolean canUseSlot(int type) {
        boolean notYielding = !isYielding();
        boolean hasCount = currentCount() > 0;
        boolean notZero = type != 0;
        return notYielding && hasCount && notZero;
    }

    /**
     * Starts an attack with the active slot; comboType is the state to return to and goes into
     * pendingState unless it is 3 or 4, so a chained attack keeps the first return state. The
     * state becomes 5 for type 6, and for a usable slot 4 for type 5 or 3 for the rest. Close
     * targets may turn the press into melee (28), pickup (29) or hazard (30) states at no cost;
     * otherwise the aimed animation plays and one attack's cost leaves the count unless flag bit
     * 21 or 22 is set.
     */
    private void startAttack(int comboType) {
        if (inputEnabled) {
            int type = currentType();
            boolean canUse = canUseSlot(type);
            params[14] = StateConstants.trackRange;
            holdTicks = 0;
            // Type 6 changes state even when the slot cannot be used; for the other types an
            // unusable slot leaves the state as it was.
            if (type == 6) {
                state = 5;
            } else if (type == 5) {
                if (canUse) {
                    state = 4;
                }
            } else if (canUse) {
                state = 3;
            }

            this.extra = Constants.baseLayer;
            // An attack started from an attack state (3 or 4) keeps the pending state it had.
            if (comboType != 3 && comboType != 4) {
                this.pendingState = comboType;
            }

            boolean doAttack = false;
            // With no target the attack aims along angle 0, or 180 when flags bit 0 is set.
            if (this.target == null) {
                if (!canUse) {
                    return;
                }
                this.targetAngle2 = GameScreen.angleToIndex(0);
                if (type == 6) {
                    if (comboType == 74) {
                        setAnim(178, 1);
                    } else {
                        setAnim(178, 1);
                    }
                } else if ((type == 1) || (type == 4)) {
                    setAnim(Effects.attackAnims[0], 1);
                } else if (type == 5) {
                    setAnim(153, -1);
                } else {
                    if (type == 3) {
                        setAnim(Effects.jumpAnims[0], 1);
                    } else {
                        setAnim(Effects.walkAnims[0], 1);
                    }
                }
                doAttack = true;
                if ((this.flags & 1) != 0) {
                    this.targetAngle2 = GameScreen.angleToIndex(180);
                }
            } else {
                // A close, hittable target while the return state is 1 or 2 turns the press into
                // the melee state 28, which takes nothing from the slot.
                if (this.target.isNearHero()) {
                    Actor savedTarget = this.target;
                    boolean canHit = savedTarget.type == 1
                            || savedTarget.type == 30 && !savedTarget.isPickup() && !savedTarget.isHazard()
                            || savedTarget.type == 31 && !savedTarget.isPickup() && !savedTarget.isHazard()
                            || savedTarget.type == 27 && !savedTarget.isPickup() && !savedTarget.isHazard()
                            || savedTarget.type == 4 && GameScreen.isInteractive(savedTarget);
                    if (canHit && (this.pendingState == 1 || this.pendingState == 2)) {
                        setState(28);
                        this.spriteSet = this.targetAngle2;
                        return;
                    }
                }
                // A touching hazard or an overlapping pickup takes priority over a normal attack
                // and also costs nothing.
                if (this.target.isHazard() && this.target.touchesHero()) {
                    setState(30);
                    doAttack = false;
                } else if (this.target.isPickup() && this.target.overlapsHero()) {
                    setState(29);
                    doAttack = false;
                } else {
                    if (!canUse) {
                        return;
                    }
                    // Direction-table index from the target angle: 200 degrees gives 223 / 45 = 4,
                    // so attackAnims yields 21.
                    int dirIdx = (GameScreen.indexToAngle(this.targetAngle2) + 23) / 45;
                    if (type == 2) {
                        setAnim(Effects.walkAnims[dirIdx], 1);
                    } else if (type == 3) {
                        setAnim(Effects.jumpAnims[dirIdx], 1);
                    } else if (type == 5) {
                        playAttack(-1);
                    } else {
                        setAnim(Effects.attackAnims[dirIdx], 1);
                    }
                    // Actor.jump is set to 2 after an aimed attack; the targeting pass ignores
                    // type 28 candidates while it is not 0.
                    Actor.jump = 2;
                    doAttack = true;
                }
            }

            // Spawned hit sprites are given the current target direction.
            this.spriteSet = this.targetAngle2;
            if (!doAttack) {
                return;
            }
            if (GameScreen.hasFlagBit21()) {
                return;
            }
            if (GameScreen.hasFlagBit22()) {
                return;
            }
            // slotCost holds six ints per type, as their uses in this class show: 0 the full
            // count, 1 the starting power, 3 the refill delay, 4 the cost of one attack and 5 the
            // power cap.
            int costIdx = type * 6 + 4;
            setSlotCount(currentCount() - Constants.slotCost[costIdx]);
        }
    }

    /**
     * Moves the hero along an inward spiral around homeX/homeY: each frame the angle advances by
     * swingSpeed while swingRadius and swingEnd both shrink by swingStep, and the position is the
     * pivot plus radius times cosine and sine, shifted right by 8. When GameScreen.fromFixed of
     * swingEnd reaches 0 the swing ends in nextState.
     */
    private void updateSwing(int nextState) {
        this.swingAngle += this.swingSpeed;
        this.swingRadius -= this.swingStep;
        this.swingEnd -= this.swingStep;
        this.posX = this.homeX + (this.swingRadius
                * GameScreen.cosFixed(GameScreen.fromFixed(this.swingAngle)) >> 8);
        this.posY = this.homeY + (this.swingRadius
                * GameScreen.sinFixed(GameScreen.fromFixed(this.swingAngle)) >> 8);
        this.curX = this.posX;
        this.curY = this.posY;
        if (GameScreen.fromFixed(this.swingEnd) == 0) {
            setState(nextState);
        }
    }

    /**
     * True while a mount attack may fire: on a type 33 mount when tileType is 78 to 85, and on
     * type 33 or type 1 mounts when the current animation id is 19 to 23. Any other mount, or
     * none, gives false.
     */
    private boolean checkMountAction(int tileType) {
        if (child2 != null) {
            switch (child2.type) {
                case 33:
                    if (tileType >= 78 && tileType <= 85) {
                        return true;
                    }
                    // falls through to the ground-mount range check
                case 1:
                    if (getTileCol() >= 19 && getTileCol() <= 23) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Direction indices 3 to 5 cover about 112 to 246 degrees, the side of negative x, so the hero
     * faces that way; setFacing(true) is used for moves toward lower x throughout.
     */
    private void setFacingByIndex(int i) {
        if (i >= 3 && i <= 5) {
            setFacing(true);
        } else {
            setFacing(false);
        }
    }

    /**
     * True when the hero's edge on side d (0 left, 1 top, 2 right, 3 bottom) has reached or passed
     * boundsA on that side; any other d gives false.
     */
    private boolean isOutsideFixed(int d) {
        boolean res = false;
        switch (d) {
            case 0: {
                int a = bounds2[0] >> 8;
                int b = boundsA[0];
                if (a <= b) res = true;
                break;
            }
            case 1: {
                int a = bounds2[1] >> 8;
                int b = boundsA[1];
                if (a <= b) res = true;
                break;
            }
            case 2: {
                int a = bounds2[2] >> 8;
                int b = boundsA[2];
                if (a >= b) res = true;
                break;
            }
            case 3: {
                int a = bounds2[3] >> 8;
                int b = boundsA[3];
                if (a >= b) res = true;
                break;
            }
        }
        return res;
    }

    /**
     * True when side d of boundsB lies on the map edge; clampX and clampY then use tile-grid
     * clamping instead of the platform edge.
     */
    private static boolean isFixedAt(int d) {
        boolean res = false;
        switch (d) {
            case 0: {
                int a = boundsB[0];
                int b = 0;
                if (a == b) res = true;
                break;
            }
            case 1: {
                int a = boundsB[1];
                int b = 0;
                if (a == b) res = true;
                break;
            }
            case 2: {
                int a = boundsB[2];
                int b = GameScreen.mapSize[2];
                if (a == b) res = true;
                break;
            }
            case 3: {
                int a = boundsB[3];
                int b = GameScreen.mapSize[3];
                if (a == b) res = true;
                break;
            }
        }
        return res;
    }

    private void playIdleAnim(int dummy) {
        int a = idleAnimId();
        setAnim(a, -1);
    }

    /**
     * True when val is one of the release animations played by playAttack2, taken from the mount
     * table while riding.
     */
    private boolean isInTable(int val) {
        int[] table;
        boolean rideCheck2 = isMountedRide();
        if (rideCheck2) {
            table = Effects.dodgeAnims2;
        } else {
            table = Effects.dodgeAnims;
        }
        boolean found = false;
        for (int i = 0; i < table.length; ++i) {
            if (val == table[i]) { found = true; break; }
        }
        return found;
    }

    private void playAirAnim(int unused) {
        int a = chooseAnim();
        setAnim(a, -1);
    }

    /**
     * Plays the looping grab animation aimed at the target, or its first entry (153, or 163 on a
     * ride) when there is no target; animId is not read.
     */
    private void playAttack(int animId) {
        int idx;
        int angle;
        boolean rideCheck = isMountedRide();
        if (target != null) {
            angle = GameScreen.indexToAngle(targetAngle2);
            idx = (angle + 23) / 45;
            if (rideCheck) {
                idx = Effects.hitAnims2[idx];
            } else {
                idx = Effects.hitAnims[idx];
            }
        } else {
            if (rideCheck) {
                idx = 163;
            } else {
                idx = 153;
            }
        }
        setAnim(idx, -1);
    }

    /**
     * Plays the one-shot release animation the same way; states 4 and 57 check for it with
     * isInTable to know a release is running.
     */
    private void playAttack2(int unused) {
        int idx;
        int angle;
        boolean rideCheck = isMountedRide();
        if (target != null) {
            angle = GameScreen.indexToAngle(targetAngle2);
            idx = (angle + 23) / 45;
            if (rideCheck) {
                idx = Effects.dodgeAnims2[idx];
            } else {
                idx = Effects.dodgeAnims[idx];
            }
        } else {
            if (rideCheck) {
                idx = 168;
            } else {
                idx = 158;
            }
        }
        setAnim(idx, 1);
    }

    /**
     * Type 1 uses palette 0 and the other listed types palette -1; unlisted types leave the
     * palette as it is.
     */
    private void setLevelTier(int slotType) {
        switch (slotType) {
            case 3: getSheet().setPalette(-1); break;
            case 4: getSheet().setPalette(-1); break;
            case 1: getSheet().setPalette(0); break;
            case 6: getSheet().setPalette(-1); break;
            case 5: getSheet().setPalette(-1); break;
            case 2: getSheet().setPalette(-1); break;
            case 0: getSheet().setPalette(-1); break;
        }
    }

    /**
     * Returns the distance in pixels to target, or -1 when it exceeds maxDist; the vertical part
     * is halved first, so a target 40 pixels above counts as 20. The angle is stored in
     * targetAngle in both cases, so callers can read it even when the result is -1.
     */
    private int distanceTo(final Actor target, int maxDist) {
        int dx = (posX - target.posX) >> 8;
        int dy = (posY - target.posY) >> 8;
        int d = GameScreen.approxDistance(dx, dy >> 1);
        targetAngle = (objectDistance(target) & 0x3fffffff);
        if (d > maxDist) {
            return -1;
        }
        return d;
    }

    /**
     * Sets the hero's limit to the whole map; resetState calls it.
     */
    public static void resetBoundsA() {
        boundsA[0] = 0;
        boundsA[1] = 0;
        boundsA[2] = GameScreen.mapSize[2];
        boundsA[3] = GameScreen.mapSize[3];
    }

    public static void resetBoundsB() {
        boundsB[0] = 0;
        boundsB[1] = 0;
        boundsB[2] = GameScreen.mapSize[2];
        boundsB[3] = GameScreen.mapSize[3];
    }

    /**
     * Advances the three attached sprites by GameScreen.fadeStep2, divided by GameScreen.limit
     * when scaled; flag 536870912 (bit 29) holds them still.
     */
    private void tickSprites() {
        if (!hasFlag(536870912)) {
            int delta = GameScreen.fadeStep2;
            if (GameScreen.isScaled) {
                delta /= GameScreen.limit;
            }
            if (sprite != null) {
                sprite.tick(delta);
            }
            if (effect != null) {
                effect.tick(delta);
            }
            if (animBody != null) {
                animBody.tick(delta);
            }
        }
    }

    /**
     * Picks the standing animation: type 0 gives 1; with no target and targetTimer run out, or
     * during a refill, a fixed id per state and type; otherwise the entry of the type's direction
     * table at the target angle. On a monster mount the facing follows the direction index as
     * well.
     */
    private int idleAnimId() {
        int type = currentType();
        if (type == 0) {
            return 1;
        }
        if (target == null && targetTimer <= 0 || isYielding()) {
            if (isHitAnim()) {
                return 186;
            }
            if (isSpecial()) {
                return 94;
            }
            if (type == 1 || type == 4) {
                return 29;
            }
            if (type == 5) {
                return 144;
            }
            if (type == 3) {
                return 135;
            }
            return 30;
        }
        int dirIdx = (GameScreen.indexToAngle(targetAngle2) + 23) / 45;
        if (isMountedOnMonster()) {
            setFacingByIndex(dirIdx);
            return type != 1 && type != 4
                    ? moveAnims[dirIdx]
                    : idleAnims[dirIdx];
        }
        if (type == 1 || type == 4) {
            return idleAnims[dirIdx];
        }
        if (type == 5) {
            return fallAnims[dirIdx];
        }
        if (type == 3) {
            return swimAnims[dirIdx];
        }
        return moveAnims[dirIdx];
    }

    /**
     * True for every id idleAnimId can return except 186 and 94; update uses it to swap in a fresh
     * standing animation when the target direction changes.
     */
    private boolean isGroundAnim() {
        int tile = getTileCol();
        return tile == 1 || tile == 24 || tile == 25 || tile == 26 || tile == 27 || tile == 28 || tile == 47
                || tile == 48 || tile == 49 || tile == 50 || tile == 51 || tile == 30 || tile == 128 || tile == 129
                || tile == 130 || tile == 131 || tile == 132 || tile == 146 || tile == 147 || tile == 148
                || tile == 149 || tile == 150 || tile == 29 || tile == 135 || tile == 144;
    }

    /**
     * Chooses the moving animation, first by state (83 or 84, 15 to 18, 37 or 38, boss mount, 77
     * or 78, 12) and then by slot type.
     */
    private int chooseAnim() {
        int animId;
        if (isHitAnim()) {
            animId = 187;
        } else if (state == 15 || state == 16 || state == 17 || state == 18) {
            animId = 190;
        } else if (isFlyingAnim()) {
            airAnim = 193;
            animId = airAnim;
        } else if (isMountBoss()) {
            animId = 140;
        } else if (isSpecial()) {
            animId = 95;
        } else if (state == 12) {
            animId = 71;
        } else {
            int type = currentType();
            if (type == 1 || type == 4) {
                animId = 3;
            } else if (type == 5) {
                animId = 145;
            } else if (type == 3) {
                animId = 134;
            } else if (type == 0) {
                animId = 2;
            } else {
                animId = 4;
            }
        }
        return animId;
    }

    /**
     * Switches to the other slot on key 524288, or by itself when the active slot has no count or
     * power left and attack is held; never in state 3, during a refill or during the params[15]
     * cool-down. The loop tries the other slot first; if its type is 0 the second pass lands on
     * the old slot, which is skipped, so nothing changes.
     */
    private void cycleSlot() {
        boolean wantSwitch = GameScreen.isKeyDown(524288)
                || currentCount() <= 0 && currentPower() <= 0 && isAttackPressed();
        if (wantSwitch && state != 3 && !isYielding() && params[15] <= 0) {
            int oldSlot = slot;
            for (int i = 0; i < 2; ++i) {
                slot = (slot + 1) % 2;
                if (currentType() == 0 || oldSlot == slot) continue;
                setLevelTier(currentType());
                params[15] = 5;
                GameScreen.selectCameraTarget(41);
                return;
            }
        }
    }

    /**
     * The held-key mask 16416 is the attack test used throughout.
     */
    private static boolean isAttackPressed() {
        return GameScreen.isKeyHeld(16416);
    }

    private boolean isSpecialSlot() {
        return currentType() == 2;
    }

    /**
     * Enters the saved return state directly, without setState's entry actions, and clears
     * pendingState to -1. State 1 resets play and then falls into the standing-animation step
     * shared with 35; other states keep their current animation.
     */
    private void applyPendingState() {
        if (pendingState < 0) {
            pendingState = 1;
        }
        switch (pendingState) {
            case 1: {
                resetPlayState();
            }
            case 35: {
                playIdleAnim(-1);
                break;
            }
            default:
                break;
        }
        state = pendingState;
        pendingState = -1;
    }

    /**
     * States in which a hit may not start a new hit reaction.
     */
    private boolean canTransition() {
        return state != 11 && state != 12 && state != 22 && state != 50 && state != 51 && state != 53 && state != 54 && state != 55 && state != 56;
    }

    private boolean isIdleState() {
        return state == 1 || state == 2;
    }

    /**
     * Returns to state 1 after the pickup or hazard animation; with GameScreen.coins 0 and a type
     * 2 slot, the palette that setState(29) changed goes back to -1.
     */
    private void handleHitEnd() {
        if (sprite.isDone()) {
            if (GameScreen.coins == 0 && currentType() == 2) {
                getSheet().setPalette(-1);
            }
            setState(1);
        }
    }

    /**
     * State 62, jumping onto carryTarget: animation 31 prepares, 32 flies and 18 settles. When 31
     * ends, a monster mount is let go at centerDir speed, and the flight start and end are taken
     * in screen coordinates from the hero's and carryTarget's boxes.
     */
    private void updateRideExit() {
        if (getTileCol() == 31 && sprite.isDone()) {
            setAnim(32, 1);
            if (isMountedOnMonster()) {
                child2.parent = null;
                child2.setState3(5);
                child2.moveX = centerDir;
                child2 = null;
            }
            updateBounds(0);
            carryTarget.updateBounds(0);
            curX = GameScreen.toScreenX(boxMinAt(0));
            curY = GameScreen.toScreenY(bodyBox[3]);
            endX = GameScreen.toScreenX(carryTarget.boxMinAt(0));
            endY = GameScreen.toScreenY(carryTarget.boxMaxAt(0));
            flightTicks = 0;
            depth = carryTarget.depth + 1;
            heightOffset = 0;
        }
        if (getTileCol() == 32) {
            int numDivides = frameCount();
            if (++flightTicks <= numDivides) {
                // Curve from the start to the target with its control point halfway across and 20
                // less than the smaller y; the parameter runs from unitScale / n to unitScale over
                // n = frameCount() frames. Example: n = 8 gives eighths of unitScale, ending on
                // the target.
                GameScreen.computeBezierPoint(
                        curX, curY, (curX + endX) / 2,
                        (curY < endY ? curY : endY) - 20, endX, endY,
                        flightTicks * GameScreen.unitScale / numDivides);
                screenX = GameScreen.offsetX2;
                screenY = GameScreen.offsetY2;
                restoreTile();
            } else {
                // Flight over: the hero snaps onto carryTarget; a type 33 mount is joined at once,
                // others after the settle animation 18.
                posX = carryTarget.posX;
                posY = carryTarget.posY;
                if (carryTarget.type == 33) {
                    attachTo(carryTarget);
                } else {
                    heightOffset = Constants.walkDelay;
                    setAnim(18, 1);
                }
                resetPlayState();
            }
        }
        // Animation 18 keeps the hero on carryTarget and joins it when done; depth 20 is the layer
        // used for the hero in the riding states.
        if (getTileCol() == 18) {
            posX = carryTarget.posX;
            posY = carryTarget.posY;
            if (sprite.isDone()) {
                attachTo(carryTarget);
                carryTarget = null;
                depth = 20;
            }
        }
    }

    /**
     * State 60, scrolling on a monster mount: moveX is centerDir unless a key picks leftDir or
     * rightDir, and a move that would reach the outer quarter of the screen falls back to
     * centerDir. Without keys the hero drifts into the band from 5/16 to 6/16 of the screen width;
     * example: width 240 gives 75 to 90 pixels.
     */
    private void updateMoveAim() {
        if (target == null) {
            setFacing(false);
        }
        depth = 20;
        if (moveX == 0) {
            moveX = centerDir;
        }
        if (GameScreen.isKeyHeld(16350)) {
            if (GameScreen.isKeyHeld(4242)) {
                moveX = leftDir;
            }
            if (GameScreen.isKeyHeld(8776)) {
                moveX = rightDir;
            }
            if (GameScreen.isKeyHeld(1038)) {
                moveY = -jumpSpeed;
            }
            if (GameScreen.isKeyHeld(2944)) {
                moveY = jumpSpeed;
            }
            int sx = GameScreen.toScreenX(posX + moveX);
            if (sx <= (Constants.screenWidth << 1) / 8 || sx >= Constants.screenWidth * 6 / 8) {
                moveX = centerDir;
            }
        } else {
            moveY = 0;
            int sx = GameScreen.toScreenX(posX + moveX);
            if (sx >= Constants.screenWidth * 5 / 16 && sx <= Constants.screenWidth * 6 / 16) {
                moveX = centerDir;
            } else if (sx < Constants.screenWidth * 5 / 16) {
                moveX = rightDir;
            } else if (sx > Constants.screenWidth * 6 / 16) {
                moveX = leftDir;
            }
        }
        probeHorizontal(isFacingLeft());
        applyMove();
        // While the mount attack animation plays, hit sprites spawn at the hit box shifted by
        // moveX so they keep pace with the scroll.
        if (checkMountAction(getTileCol())) {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox)) {
                GameScreen.createSprite(mapSlotToIndex(), targetAngle2, hitBox[0] + moveX, hitBox[1], depth, posX + moveX, posY, false, moveX);
            }
            if (sprite.isDone()) {
                playIdleAnim(-1);
            }
        } else if (GameScreen.isKeyDown(1)) {
            if (hoverTarget != null && (hoverTarget.type == 1 || hoverTarget.type == 33 && hoverTarget.state == 3)) {
                setState(62);
                carryTarget = hoverTarget;
            }
        } else if (GameScreen.isKeyHeld(16416) && isFreeToLink()
                && (checkMountAction(getTileCol()) && sprite.isDone()
                || !checkMountAction(getTileCol()))) {
            // Attack held turns the hero toward the target and plays the aimed attack.
            int dirIdx = (GameScreen.indexToAngle(targetAngle2) + 23) / 45;
            setFacingByIndex(dirIdx);
            setAnim(attackAnims[dirIdx], 1);
        }
    }

    /**
     * State 64, moving on the boss mount at mount speed; releasing the keys returns to 63, and
     * attack goes to 66 with the speed cleared.
     */
    private void updateDashRest() {
        depth = 20;
        updateMove(Constants.mountSpeedX, Constants.mountSpeedY, 63);
        applyMove();
        if (isAttackPressed()) {
            moveX = 0;
            moveY = 0;
            setState(66);
        }
    }

    /**
     * State 67 hit reaction on the boss mount: keeps moving until the animation ends, then 63.
     */
    private void updateWait() {
        if (sprite.isDone()) {
            setState(63);
        } else {
            applyMove();
        }
    }

    private void updateWaitHit() {
        if (sprite.isDone()) {
            setState(63);
        }
    }

    /**
     * State 69 dismount: when the animation ends the mount link is cleared both ways.
     */
    private void updateMountDrop() {
        if (sprite.isDone()) {
            heightOffset = 0;
            child2.parent = null;
            child2 = null;
            setState(1);
        }
    }

    /**
     * State 65 mount throw: spawns sprite 34 while the hit box is set; at the end it repeats
     * through 65 if attack is still held, else returns to 63.
     */
    private void updateThrow() {
        if (sprite.isDone()) {
            if (isAttackPressed()) {
                setState(65);
            } else {
                setState(63);
            }
        } else {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox)) {
                if ((flags & 1) != 0) {
                    spriteSet = AngleConstants.spriteSetA;
                } else {
                    spriteSet = AngleConstants.spriteSetB;
                }
                GameScreen.createSprite(34, spriteSet, hitBox[0], hitBox[1], depth, posX, posY, false, 0);
            }
        }
    }

    /**
     * State 66 enters 66 again on a key 1 press, otherwise returns to 63.
     */
    private void updateGuard() {
        if (sprite.isDone()) {
            if (GameScreen.isKeyDown(1)) {
                setState(66);
            } else {
                setState(63);
            }
        }
    }

    /**
     * State 63, boss mount at rest: moving keys on solid ground (or on a type 104 child with
     * params[2] 2) set the facing and start 64; attack goes to 66.
     */
    private void updateSwap() {
        if (GameScreen.isKeyHeld(16350)) {
            updateCell();
            int nextAnim = chooseAnim();
            if (Actor.isSolidKind(cells[8]) || child2 != null && child2.type == 104 && child2.params[2] == 2) {
                if (GameScreen.isKeyHeld(4112)) {
                    GameScreen.clearFlags(1);
                    setFacing(true);
                }
                if (GameScreen.isKeyHeld(8256)) {
                    GameScreen.clearFlags(1);
                    setFacing(false);
                }
                if (GameScreen.isKeyHeld(130)) {
                    setFacing(true);
                }
                if (GameScreen.isKeyHeld(520)) {
                    setFacing(false);
                }
                setAnim(nextAnim, -1);
                setState(64);
            }
        }
        if (isAttackPressed() && inputEnabled) {
            moveX = 0;
            moveY = 0;
            setState(66);
        }
    }

    /**
     * State 73 on a type 36 mount: moveX is held so moveX plus the mount's speed stays between
     * Config.camMin and camMax; mode 2 is set at camMin, and the camera follows moveX. Pressing a
     * side during animation 262 starts the ride animations; later, pressing one side while
     * releasing the other resets the mount timer. Each finished animation picks the lean from
     * moveX against edgeLeft and edgeRight and plays matching player and mount animations.
     */
    private void updateHook() {
        if (getTileCol() == 262) {
            if (GameScreen.isKeyDown(8256) || GameScreen.isKeyDown(4112)) {
                setAnim(175, 1);
                GameScreen.player.sprite.play(7, 1, true);
                child2.sprite.play(47, 1, true);
                child2.resetTimer();
            }
        } else if (GameScreen.isKeyDown(8256) && GameScreen.isKeyReleased(4112)
                || GameScreen.isKeyDown(4112) && GameScreen.isKeyReleased(8256)) {
            child2.resetTimer();
        }
        forceX = child2.getJumpSpeed();
        if (moveX + forceX > Config.camMax) {
            moveX = Config.camMax - forceX;
        }
        if (moveX + forceX <= Config.camMin) {
            moveX = Config.camMin - forceX;
            GameScreen.setMode(2);
        } else {
            GameScreen.setMode(1);
        }
        GameScreen.setCameraPos(Config.camOffset + (moveX >> 8));
        if (sprite.isDone()) {
            if (moveX <= Config.edgeLeft) {
                setAnim(175, 1);
                GameScreen.player.sprite.play(7, 1, true);
                child2.sprite.play(47, 1, true);
            } else if (moveX >= Config.edgeRight) {
                setAnim(174, 1);
                GameScreen.player.sprite.play(6, 1, true);
                child2.sprite.play(46, 1, true);
            } else {
                setAnim(173, 1);
                GameScreen.player.sprite.play(5, 1, true);
                child2.sprite.play(45, 1, true);
            }
        }
        GameScreen.player.moveX = moveX;
    }

    /**
     * State 74: moves the grab cursor with the direction keys, keeps it inside the blockedIds
     * rectangle and grabs every targetable actor it touches; attack with something grabbed starts
     * the release through startAttack(74).
     */
    private void updateDrag() {
        if (grabCount > 0 && isAttackPressed()) {
            startAttack(74);
        }
        if (GameScreen.isKeyHeld(16350)) {
            int dirX;
            if (GameScreen.isKeyHeld(4242)) {
                dirX = -1;
            } else {
                dirX = 0;
            }
            if (GameScreen.isKeyHeld(8776)) {
                dirX = 1;
            }
            int dirY;
            if (GameScreen.isKeyHeld(1038)) {
                dirY = -1;
            } else {
                dirY = 0;
            }
            if (GameScreen.isKeyHeld(2944)) {
                dirY = 1;
            }
            if (dirX != 0) {
                // Speed ramps by 6 a frame and is capped at 16: 6, 12, then 16 instead of 18.
                cameraStepX += dirX * 6;
                if (GameScreen.absValue(cameraStepX) > 16) {
                    cameraStepX = dirX << 4;
                }
            } else {
                cameraStepX = 0;
            }
            if (dirY != 0) {
                cameraStepY += dirY * 6;
                if (GameScreen.absValue(cameraStepY) > 16) {
                    cameraStepY = dirY << 4;
                }
            } else {
                cameraStepY = 0;
            }
        } else {
            cameraStepX = 0;
            cameraStepY = 0;
        }
        // Cursor speeds are in pixels and the cursor position is fixed point, hence the shift by
        // 8.
        GameScreen.cursorSprite2.posX += cameraStepX << 8;
        GameScreen.cursorSprite2.posY += cameraStepY << 8;
        if (GameScreen.cursorSprite2.posX < GameScreen.blockedIds[0]) {
            GameScreen.cursorSprite2.posX = GameScreen.blockedIds[0];
        }
        if (GameScreen.cursorSprite2.posX > GameScreen.blockedIds[2]) {
            GameScreen.cursorSprite2.posX = GameScreen.blockedIds[2];
        }
        if (GameScreen.cursorSprite2.posY < GameScreen.blockedIds[1]) {
            GameScreen.cursorSprite2.posY = GameScreen.blockedIds[1];
        }
        if (GameScreen.cursorSprite2.posY > GameScreen.blockedIds[3]) {
            GameScreen.cursorSprite2.posY = GameScreen.blockedIds[3];
        }
        Actor cursor = GameScreen.cursorSprite2;
        for (int i = 0; i < GameScreen.actorCount2; i++) {
            Actor candidate = GameScreen.actors[i];
            if (candidate != null && !isGrabbed(candidate) && isTargetable(candidate)
                    && GameScreen.rectIntersects(cursor.bounds, candidate.bounds)) {
                addGrabbed(candidate);
            }
        }
    }

    private void updateEnd77() {
        if (sprite.isDone()) {
            setState(77);
        }
    }

    private void updateEnd() {
        if (sprite.isDone()) {
            setState(1);
        }
    }

    /**
     * State 77: moving keys on solid ground set the facing and the moving animation and enter
     * state 78 directly, so setState's animation is skipped.
     */
    private void updateSpecial() {
        if (GameScreen.isKeyHeld(16350)) {
            updateCell();
            int nextAnim = chooseAnim();
            if (Actor.isSolidKind(cells[8])) {
                if (GameScreen.isKeyHeld(4112)) {
                    GameScreen.clearFlags(1);
                    setFacing(true);
                }
                if (GameScreen.isKeyHeld(8256)) {
                    GameScreen.clearFlags(1);
                    setFacing(false);
                }
                if (GameScreen.isKeyHeld(130)) {
                    setFacing(true);
                }
                if (GameScreen.isKeyHeld(520)) {
                    setFacing(false);
                }
                setAnim(nextAnim, -1);
                state = 78;
            }
        }
    }

    private void updateUp() {
        updateMove(Constants.walkSpeedX, Constants.walkSpeedY, 77);
    }

    /**
     * State 79, timed finale: each frame it places child sprite 158 above the hero's top and
     * forces the player's animation 29. Each press of the finale key spawns a random unit that
     * flies from the player's box to a point near targetPoint. When timeLeft runs out the forced
     * animation is dropped, a scrolling view is released and the hero returns to state 1.
     */
    private void updateFinale() {
        resetPlayState();
        if (placeChild(158, posX, bounds[1] - GameScreen.toFixed(5))) {
            linkParent();
            GameScreen.player.overrideAnim = 29;
        }
        if (GameScreen.isKeyDown(GameScreen.remapKeyBit(1 << keyBit))) {
            GameScreen.selectCameraTarget(44);
            int unitType = GameScreen.randomRange(0, 2);
            Actor unit = Actor.createUnit(posX, posY, unitType);
            unit.state = 2;
            unit.depth = 100;
            int heroX = GameScreen.player.boxMinAt(0);
            int heroY = GameScreen.player.boxMaxAt(0);
            int spread = Constants.tileWidth;
            int offsetX = GameScreen.randomRange(-spread, spread);
            // Offsets are random pixels within one tile width either way, turned to fixed point
            // before being added to the node.
            int goalX = GameScreen.toFixed(offsetX) + targetPoint.x;
            int offsetY = GameScreen.randomRange(-spread, spread);
            int goalY = GameScreen.toFixed(offsetY) + targetPoint.y;
            // params 4 and 5 hold the start, 8 and 9 the control point (halfway across, 70 less
            // than the smaller y) and 6 and 7 the end of the unit's curve, all converted with
            // GameScreen.fromFixed.
            unit.params[4] = GameScreen.fromFixed(heroX);
            unit.params[5] = GameScreen.fromFixed(heroY);
            unit.params[8] = GameScreen.fromFixed((heroX + goalX) / 2);
            unit.params[9] = GameScreen.fromFixed(heroY >= goalY ? goalY : heroY) - 70;
            unit.params[6] = GameScreen.fromFixed(goalX);
            unit.params[7] = GameScreen.fromFixed(goalY);
        }
        if (--timeLeft <= 0) {
            resetPlayState();
            GameScreen.player.overrideAnim = -1;
            if (ScriptRunner.scrolling) {
                GameScreen.releaseView();
            }
            setState(1);
            GameScreen.player.overrideAnim = -1;
        }
    }

    /**
     * State 80, timed scene: while the screen effect runs, timeLeft drops by fadeStep2 a frame;
     * result 1 plays endAnim, result 2 or a timeout costs 27 through takeHit, and both fire
     * endSound. Once the effect is done the hero returns to state 1 when its animation ends.
     */
    private void updateTimedScene() {
        if (GameScreen.isEffectDone()) {
            if (sprite.isDone()) {
                setState(1);
            }
        } else {
            timeLeft -= GameScreen.fadeStep2;
            int result = GameScreen.updateEffect();
            if (result == 1) {
                setAnim(endAnim, 1);
                GameScreen.clearEffect();
                Actor.triggerChainAction(endSound);
            } else if (result == 2 || timeLeft < 0) {
                GameScreen.clearEffect();
                takeHit(null, 27, 0);
                Actor.triggerChainAction(endSound);
            }
        }
    }

    /**
     * Tests the x speed, then the y speed, from the same start position; each pass leaves the
     * position unchanged, and a slide started on the x pass can set moveY so the y pass runs.
     */
    private void applyMove() {
        int startPosX = this.posX;
        int startPosY = this.posY;
        if (moveX != 0 || forceX != 0) {
            moveWithCollision(startPosX, startPosY, moveX, 0, forceX, 0, true);
        }
        if (moveY != 0 || forceY != 0) {
            moveWithCollision(startPosX, startPosY, 0, moveY, 0, forceY, false);
        }
    }

    /**
     * Slide speed along a wall: hit speed in state 16, crawl speed in state 12, walking speed
     * otherwise.
     */
    private int attackOffsetX() {
        if (state == 16) {
            return StateConstants.hitX;
        }
        if (state == 12) {
            return Constants.crawlSpeedX;
        }
        return Constants.walkSpeedX;
    }

    private int attackOffsetY() {
        if (state == 16) {
            return StateConstants.hitY;
        }
        if (state == 12) {
            return Constants.crawlSpeedY;
        }
        return Constants.walkSpeedY;
    }

    /**
     * True when cells 3, 6 and 7 (the bottom side in canMoveDir) and cell 8 are all kind 19 and
     * the hero's bottom pixel is the last row of a tile. Example: tileHeight 16 and bottom pixel
     * 47 give (47 + 1) % 16 = 0. States 1 and 2 then enter 55 on a down press.
     */
    private boolean isAllTrapped() {
        return cells[3] == 19 && cells[6] == 19 && cells[7] == 19
                && cells[8] == 19 && ((bounds2[3] >> 8) + 1) % Constants.tileHeight == 0;
    }

    /**
     * Empties all ten entries and removes the overlay from each held actor.
     */
    private void clearGrabbed() {
        grabCount = 0;
        for (int i = 0; i < 10; i++) {
            if (grabbed[i] != null) {
                grabbed[i].animOverlay = null;
            }
            grabbed[i] = null;
        }
    }

    private boolean isFlyingAnim() {
        return state == 37 || state == 38;
    }

    /**
     * Restarts the pendulum at the rest angle: stepSize = curve[pathIndex] * 8 / 144 (a curve
     * value of 72 gives 4), the speed starts at six steps, and one step of pull is applied at
     * once. Example with stepSize 4: facing left the speed is 20 and the angle rest + 20; facing
     * right, -20 and rest - 20.
     */
    private void resetSwing() {
        stepSize = Constants.curve[pathIndex] * 8 / 144;
        swingAngle = GameScreen.toFixed(AngleConstants.startAngle);
        swingSpeed = stepSize * 6;
        if (isFacingLeft()) {
            swingSpeed -= stepSize;
            swingAngle += swingSpeed;
        } else {
            swingSpeed = -swingSpeed;
            swingSpeed += stepSize;
            swingAngle += swingSpeed;
        }
        moveX = 0;
        moveY = 0;
    }

    /**
     * State 45, rope swing: animation 59 approaches the anchor, then 53 to 55 show the swing. Each
     * frame the angle is pulled back toward rest by stepSize, and resetSwing kicks it off again
     * whenever it crosses rest. Animation, facing and the rope child (123 or 122) follow the swing
     * direction, and key 1 jumps off toward leftPoint or rightPoint.
     */
    private void updateRope() {
        if (getTileCol() == 59) {
            curX = posX + moveX;
            curY = posY + moveY;
            if (sprite.isDone()) {
                setAnim(54, -1);
                pathIndex = 0;
                placeChild(10, curX, curY);
                linkParent();
                resetSwing();
            }
        } else {
            int tc = getTileCol();
            if (tc == 54 || tc == 53 || tc == 55) {
                linkParent();
                if (cooldown > 0) --cooldown;

                // After 20 frames pathIndex drops by one, down to 0.
                if (idleCount > 0) {
                    --idleCount;
                } else if (pathIndex > 0) {
                    --pathIndex;
                    idleCount = 20;
                }

                int rest = GameScreen.toFixed(AngleConstants.startAngle);
                if (swingAngle > rest) {
                    swingSpeed -= stepSize;
                    swingAngle += swingSpeed;
                    if (swingAngle < GameScreen.toFixed(AngleConstants.startAngle)) {
                        resetSwing();
                    }
                } else if (swingAngle < GameScreen.toFixed(AngleConstants.startAngle)) {
                    swingSpeed += stepSize;
                    swingAngle += swingSpeed;
                    if (swingAngle > GameScreen.toFixed(AngleConstants.startAngle)) {
                        resetSwing();
                    }
                } else {
                    // Exactly at rest, the last step is undone before restarting.
                    swingAngle -= swingSpeed;
                    resetSwing();
                }

                if (swingSpeed < 0) {
                    setFacing(false);
                    if (swingAngle >= GameScreen.toFixed(BattleConstants.leftThreshold)) {
                        setAnim(53, -1);
                    } else if (swingAngle <= GameScreen.toFixed(BattleConstants.rightThreshold)) {
                        setAnim(55, -1);
                    } else {
                        setAnim(54, -1);
                    }
                    placeChild(123, homeX, homeY);
                } else {
                    setFacing(true);
                    if (swingAngle >= GameScreen.toFixed(BattleConstants.leftThreshold)) {
                        setAnim(55, -1);
                    } else if (swingAngle <= GameScreen.toFixed(BattleConstants.rightThreshold)) {
                        setAnim(53, -1);
                    } else {
                        setAnim(54, -1);
                    }
                    placeChild(122, homeX, homeY);
                }

                // Position from the angle: radius times cosine and sine, brought back from fixed
                // point and added to the pivot.
                int cosVal = swingRadius * GameScreen.cosFixed(GameScreen.fromFixed(swingAngle));
                int sinVal = swingRadius * GameScreen.sinFixed(GameScreen.fromFixed(swingAngle));
                int offX = GameScreen.fromFixed(cosVal);
                int offY = GameScreen.fromFixed(sinVal);

                curX = offX + homeX;
                curY = homeY + offY;
                posX = curX;
                posY = curY;

                if (GameScreen.isKeyDown(1)) {
                    --depth;
                    if (isFacingLeft()) {
                        // The landing point moves outward from the node by orbitRadius * pathIndex
                        // / 19; with pathIndex 0 it is the node itself.
                        startFlight(curX, curY,
                                leftPoint.x - BattleConstants.orbitRadius * pathIndex / 19,
                                leftPoint.y);
                    } else {
                        startFlight(curX, curY,
                                rightPoint.x + BattleConstants.orbitRadius * pathIndex / 19,
                                rightPoint.y);
                    }
                }
            }
        }
        cycleSlot();
    }

    private boolean isSwingAnim() {
        return state == 47 || state == 48 || state == 49;
    }

    /**
     * State 47: left moves by guardDistance while the hero stays more than that to the right of
     * homeX; right moves while posX + guardDistance stays below leftPoint.x and no hitting type 31
     * actor overlaps the hero. Attack pays one slot cost and enters 48; key 1 within one tile
     * width of leftPoint.x jumps to rightPoint.
     */
    private void updateAirDash() {
        if (!GameScreen.isKeyHeld(4112) && !GameScreen.isKeyHeld(8256)) {
            setAnim(113, -1);
            moveX = 0;
        } else if (GameScreen.isKeyHeld(4112)) {
            if (posX - Constants.guardDistance > homeX) {
                moveX = -Constants.guardDistance;
                setAnim(117, -1);
            } else {
                moveX = 0;
                setAnim(113, -1);
            }
            setFacing(true);
        } else if (GameScreen.isKeyHeld(8256)) {
            if (posX + Constants.guardDistance < leftPoint.x) {
                boolean xObstacle = false;
                for (int i = 0; i < GameScreen.actorCount2; ++i) {
                    Actor m = GameScreen.actors[i];
                    if (m != null && m.type == 31 && m.isHitting() && GameScreen.rectIntersects(bounds, m.bounds)) {
                        xObstacle = true;
                        break;
                    }
                }
                if (!xObstacle) {
                    moveX = Constants.guardDistance;
                } else {
                    moveX = 0;
                }
                setAnim(117, -1);
            } else {
                moveX = 0;
                setAnim(113, -1);
            }
            setFacing(false);
        }

        if (isAttackPressed()) {
            int type = currentType();
            if (canUseSlot(type)) {
                setSlotCount(currentCount() - Constants.slotCost[type * 6 + 4]);
                setState(48);
            }
        }
        if (GameScreen.isKeyHeld(1)
                && leftPoint.x - posX <= Constants.tileWidth << 8) {
            startFlight(posX, posY, rightPoint.x, rightPoint.y);
        }
    }

    /**
     * State 53: during animation 270 the hero closes half the x gap to the mount's left edge each
     * frame (1024, then 512, then 256) and snaps onto it when the animation ends; during animation
     * 35 a press of keys 12368 enters state 54.
     */
    private void updateTimedJump() {
        int tileType = getTileCol();
        if (tileType == 270) {
            posX += child2.bounds2[0] - posX >> 1;
            if (sprite.isDone()) {
                posX = child2.bounds2[0];
                setAnim(35, -1);
            }
        } else if (tileType == 35) {
            if (GameScreen.isKeyDown(12368))
                setState(54);
            updateCarryOffset();
        }
    }

    private void updateRise() {
        if (sprite.isDone()) {
            setState(1);
            // 3840 in fixed point is 15 pixels.
            posX += 3840;
        }
        updateCarryOffset();
    }

    /**
     * Adds the platform's velocity (params[10], params[11]) while on a type 38 platform: states 2,
     * 22 and 23 add it to their own speed, state 1 moves with it alone, and the listed action
     * states have their speed replaced by it. Other states ignore the platform.
     */
    private void updateCarryOffset() {
        if (isOnPlatform()) {
            if (state == 2 || state == 22 || state == 23) {
                moveX += child2.params[10];
                moveY += child2.params[11];
            } else if (state == 1) {
                moveX = 0;
                moveY = 0;
                moveX += child2.params[10];
                moveY += child2.params[11];
            } else if (state == 3 || state == 56 || state == 55 || state == 52 || state == 50
                    || state == 51 || state == 6 || state == 8 || state == 28 || state == 53
                    || state == 54 || state == 9 || state == 10 || state == 19 || state == 18) {
                moveX = child2.params[10];
                moveY = child2.params[11];
            }
        }
    }

    private void updateLand() {
        if (sprite.isDone()) {
            setState(1);
        }
        updateCarryOffset();
    }

    private void updateFloat() {
        if (sprite.isDone()) {
            setState(50);
        }
        updateCarryOffset();
    }

    /**
     * State 51: while the animation plays, sprite 1 spawns at the hit box aimed at the target or
     * along the facing; at the end, another paid shot repeats 51 if attack is held, else state 50.
     */
    private void updateJump() {
        if (sprite.isDone()) {
            int type = currentType();
            boolean canUse = canUseSlot(type);
            if (isAttackPressed() && canUse) {
                setSlotCount(currentCount() - Constants.slotCost[type * 6 + 4]);
                setState(51);
            } else {
                setState(50);
            }
        } else {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox)) {
                if (target != null) {
                    spriteSet = objectDistance(target) & 0x3fffffff;
                } else if (isFacingLeft()) {
                    spriteSet = AngleConstants.spriteSetA;
                } else {
                    spriteSet = 0;
                }
                GameScreen.createSprite(1, spriteSet, hitBox[0], hitBox[1], depth, posX, posY, isSpecialSlot(), 0);
            }
        }
        updateCarryOffset();
    }

    private void updateLand2() {
        if (sprite.isDone()) {
            setState(50);
        }
        updateCarryOffset();
    }

    /**
     * True when the platform's params[12] is greater than the hero's bottom by 0 to 255
     * fixed-point units; a negative difference shifts to -1 and fails.
     */
    private boolean isAlignedMount() {
        int y1 = child2.params[12];
        int y2 = bounds2[3];
        return y1 - y2 >> 8 == 0;
    }

    /**
     * State 58 on a ride: keeps moving until the animation ends, then 57.
     */
    private void updateMountAim() {
        if (moveX == 0) {
            moveX = centerDir;
        }
        if (sprite.isDone()) {
            setState(57);
        } else {
            applyMove();
        }
    }

    /**
     * State 70, launch at carryTarget: animation 87 leads into 88. When 88's hit box appears, the
     * pivot and aim are set there, carryTarget's box becomes the line start, and the hero enters
     * 71 moving along the direction from the hit box to that box, plus carryTarget's own x speed.
     * A ride mount is dropped.
     */
    private void updateLaunch() {
        if (getTileCol() == 87 && sprite.isDone()) {
            setAnim(88, -1);
        } else if (getTileCol() == 88) {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox) && carryTarget != null) {
                aimX = homeX = hitBox[0];
                aimY = homeY = hitBox[1];
                carryTarget.updateBounds(0);
                curX = carryTarget.boxMinAt(0);
                curY = carryTarget.boxMaxAt(0);
                setState(71);
                int angle = GameScreen.scaleColor(curX - homeX, curY - homeY);
                int speed = GameScreen.fromFixed(GameScreen.absValue(2560));
                moveX = GameScreen.cosFixed(angle) * speed + carryTarget.moveX;
                moveY = GameScreen.sinFixed(angle) * speed;
                if (isMountedRide()) {
                    child2.parent = null;
                    child2.moveX = centerDir / 2;
                    child2.state = 2;
                    child2 = null;
                }
            }
        }
    }

    /**
     * State 71: keeps the line from the hit box to carryTarget's box and draws the hero one layer
     * above it; when the bodies overlap the hero snaps onto it and enters 72.
     */
    private void updateHoverFollow() {
        updateBounds(0);
        carryTarget.updateBounds(0);
        depth = carryTarget.depth + 1;
        carryTarget.updateBounds(0);
        curX = carryTarget.boxMinAt(0);
        curY = carryTarget.boxMaxAt(0);
        updateBounds(2);
        aimX = hitBox[0];
        aimY = hitBox[1];
        if (GameScreen.rectIntersects(bodyBox, carryTarget.bodyBox)) {
            setState(72);
            posX = carryTarget.posX;
            posY = carryTarget.posY;
            heightOffset = Constants.walkDelay;
            resetPlayState();
        }
    }

    /**
     * State 72: rides on carryTarget until the animation ends, then joins it as the mount.
     */
    private void updateCarry() {
        posX = carryTarget.posX;
        posY = carryTarget.posY;
        if (sprite.isDone()) {
            attachTo(carryTarget);
            carryTarget.resetPlayState();
            carryTarget = null;
            depth = 20;
        }
    }

    /**
     * True with no mount, or with a mount that is not idle.
     */
    private boolean isFreeToLink() {
        return child2 == null || !child2.isIdle();
    }

    /**
     * State 57, riding: scrolls like state 60 (horizontal keys ignored on a boss link), then
     * handles the slot. Type 5 runs the grab-and-release cycle of state 4, a mount attack spawns
     * hit sprites, key 1 jumps to a nearby type 1 mount, and attack held plays the aimed ride
     * attack.
     */
    private void updateWalk() {
        depth = 20;
        if (moveX == 0) {
            moveX = centerDir;
        }
        if (GameScreen.isKeyHeld(16350)) {
            if (!isBossLink()) {
                if (GameScreen.isKeyHeld(4242)) {
                    moveX = leftDir;
                }
                if (GameScreen.isKeyHeld(8776)) {
                    moveX = rightDir;
                }
            }
            if (GameScreen.isKeyHeld(1038)) {
                moveY = -jumpSpeed;
            }
            if (GameScreen.isKeyHeld(2944)) {
                moveY = jumpSpeed;
            }
            int sx = GameScreen.toScreenX(posX + moveX);
            if (sx <= (Constants.screenWidth << 1) / 8 || sx >= Constants.screenWidth * 6 / 8) {
                moveX = centerDir;
            }
        } else {
            moveY = 0;
            int sx = GameScreen.toScreenX(posX + moveX);
            if (sx >= Constants.screenWidth * 5 / 16 && sx <= Constants.screenWidth * 6 / 16) {
                moveX = centerDir;
            } else if (sx < Constants.screenWidth * 5 / 16) {
                moveX = rightDir;
            } else if (sx > Constants.screenWidth * 6 / 16) {
                moveX = leftDir;
            }
        }
        probeHorizontal(isFacingLeft());
        applyMove();
        if (inputEnabled) {
            if (currentType() == 5) {
                if (!isInTable(getTileCol())) {
                    int tc = getTileCol();
                    int[] table;
                    if (isMountedRide()) {
                        table = Effects.hitAnims2;
                    } else {
                        table = Effects.hitAnims;
                    }
                    boolean isHit = false;
                    for (int i = 0; i < table.length; ++i) {
                        if (tc == table[i]) {
                            isHit = true;
                            break;
                        }
                    }
                    if (isHit) {
                        if (isAttackPressed()) {
                            ++holdTicks;
                            // Each further grab needs holdStep more frames; example: holdBase 10
                            // and holdStep 5 give the first grab at 10 frames and the second at
                            // 15.
                            if (holdTicks >= TimingConstants.holdBase + grabCount * TimingConstants.holdStep
                                    && target != null) {
                                playAttack(-1);
                                addGrabbed(target);
                                target = null;
                            }
                            return;
                        }
                        // Release: grabbed actors swap flag 8192 for 16384; with nothing grabbed
                        // the current target is released alone.
                        comboHits = (grabCount > 0) ? grabCount : 1;
                        for (int i = 0; i < grabCount; ++i) {
                            grabbed[i].clearFlag(8192);
                            grabbed[i].addFlag(16384);
                        }
                        if (grabCount == 0 && target != null) {
                            target.clearFlag(8192);
                            target.addFlag(16384);
                        }
                        playAttack2(1);
                        clearGrabbed();
                        GameScreen.selectCameraTarget(22);
                        return;
                    }
                    if (isAttackPressed()) {
                        playAttack(-1);
                        return;
                    }
                    setAnim(75, -1);
                    return;
                }
                if (sprite.isDone()) {
                    setAnim(75, -1);
                }
            } else if (checkMountAction(getTileCol())) {
                updateBounds(2);
                if (!GameScreen.isZeroRect(hitBox)) {
                    if (target != null) {
                        targetAngle2 = objectDistance(target) & 0x3fffffff;
                    }
                    GameScreen.createSprite(mapSlotToIndex(), targetAngle2, hitBox[0] + moveX, hitBox[1], depth, posX + moveX, posY, false, moveX);
                }
                if (sprite.isDone()) {
                    setAnim(75, -1);
                }
            } else if (isFreeToLink() && GameScreen.isKeyDown(1)) {
                if (hoverTarget != null && hoverTarget.type == 1) {
                    setState(70);
                    carryTarget = hoverTarget;
                }
            } else if (isFreeToLink() && GameScreen.isKeyHeld(16416)
                    && (checkMountAction(getTileCol()) && sprite.isDone() || !checkMountAction(getTileCol()))) {
                setAnim(tileTypeAt(78, targetAngle2, false), 1);
            }
        }
    }

    /**
     * State 59: sets the scroll speed and enters 60 when the animation ends.
     */
    private void updateSlide() {
        if (moveX == 0)
            moveX = centerDir;
        if (sprite.isDone())
            setState(60);
    }

    private void updateStop() {
        if (sprite.isDone())
            setState(60);
        else
            applyMove();
    }

    /**
     * State 82 follows the path at walking speed; advancePath returning 2 ends it.
     */
    private void updateBlock() {
        if (advancePath(Constants.walkSpeedX, GameScreen.fadeStep2) == 2) {
            anchorPoint = null;
            setState(1);
        }
    }

    private boolean isHitAnim() {
        return state == 83 || state == 84;
    }

    /**
     * State 83 waits for a moving key, then enters 84.
     */
    private void updateSpawn() {
        if (GameScreen.isKeyHeld(16350))
            setState(84);
    }

    private void updateSpin() {
        // 1280 and 768 in fixed point are 5 and 3 pixels a frame; releasing the keys returns to
        // 83.
        updateMove(1280, 768, 83);
    }

    /**
     * State 85: an animation id of -1 is replaced through setAnim(-1, 1); the end of the animation
     * returns to state 1.
     */
    private void updateReturn() {
        if (getTileCol() == -1)
            setAnim(-1, 1);
        if (sprite.isDone())
            setState(1);
        updateCarryOffset();
    }

    /**
     * State 86 follows the player: animation 208 leads into 209, which starts screen effect 2 at
     * the hero's box; success enters 87, running out of effect time enters 88 with 30 taken from
     * params[2].
     */
    private void updateRespawn() {
        posX = GameScreen.player.posX;
        posY = GameScreen.player.posY;
        if (getTileCol() == 208 && sprite.isDone()) {
            setAnim(209, -1);
            --depth;
        }
        if (getTileCol() == 209) {
            if (GameScreen.isEffectDone()) {
                GameScreen.setEffect(2, GameScreen.toScreenX(boxMinAt(4)), GameScreen.toScreenY(boxMaxAt(4)));
            }
            if (GameScreen.updateEffect() == 1) {
                ++depth;
                GameScreen.clearEffect();
                setState(87);
            } else if (GameScreen.getEffectTimer() <= 0) {
                ++depth;
                GameScreen.clearEffect();
                setState(88);
                params[2] -= 30;
            }
        }
    }

    /**
     * State 87: when the animation ends, the hero moves Constants.shiftShort pixels the way it
     * faces, turns round, stays inside blockedIds with a margin of unitScale and returns to state
     * 1; updateShiftRight does the same with shiftLong and ends in 18.
     */
    private void updateShiftLeft() {
        if (sprite.isDone()) {
            int delta = Constants.shiftShort;
            int startPosX = posX;
            posX = GameScreen.toFixed(isFacingLeft() ? -delta : delta) + startPosX;
            setFacing(!isFacingLeft());
            posX = GameScreen.clamp(posX, GameScreen.blockedIds[0] + GameScreen.unitScale,
                    GameScreen.blockedIds[2] - GameScreen.unitScale);
            setState(1);
            GameScreen.snapToPlayer();
        }
    }

    private void updateShiftRight() {
        if (sprite.isDone()) {
            int delta = Constants.shiftLong;
            int startPosX = posX;
            posX = GameScreen.toFixed(isFacingLeft() ? -delta : delta) + startPosX;
            setFacing(!isFacingLeft());
            posX = GameScreen.clamp(posX, GameScreen.blockedIds[0] + GameScreen.unitScale,
                    GameScreen.blockedIds[2] - GameScreen.unitScale);
            setState(18);
            GameScreen.snapToPlayer();
        }
    }

    /**
     * Aligned when the marker is within 5 pixels either side of the player's screen x.
     */
    private static boolean isBarAligned() {
        int heroX = GameScreen.player.screenX;
        return Effects.barX >= heroX - 5 && Effects.barX <= heroX + 5;
    }

    /**
     * State 89, aim bar round, paused while the player is in 35 or 15 to 17: the marker bounces
     * between the player's x minus and plus barWidth / 2. Attack pressed with input on, or
     * barPeriod frames, end the round: aligned enters 90; a miss raises roundIndex and puts the
     * player in 35, or in 15 once five are missed. Example: player x 120 and width 60 give ends at
     * 90 and 150.
     */
    private void updateBar() {
        if (GameScreen.player.state != 35 && GameScreen.player.state != 15
                && GameScreen.player.state != 16 && GameScreen.player.state != 17) {
            int barLeft = GameScreen.player.screenX - Effects.barWidth / 2;
            int barRight = Effects.barWidth + barLeft;
            if (barX == 0) {
                barX = barLeft;
                barDir = 1;
            }
            if (barDir == 1) {
                if ((barX += Effects.barStep) >= barRight) {
                    barX = barRight;
                    barDir = 0;
                }
            } else if ((barX -= Effects.barStep) <= barLeft) {
                barX = barLeft;
                barDir = 1;
            }
            ++barTimer;
            if (inputEnabled && GameScreen.isKeyDown(16416) || barTimer >= Effects.barPeriod) {
                barTimer = 0;
                if (isBarAligned()) {
                    setState(90);
                } else if (++roundIndex >= 5) {
                    GameScreen.player.setState(15);
                } else {
                    GameScreen.player.setState(35);
                }
            }
            if (!inputEnabled) inputEnabled = true;
        }
    }

    /**
     * State 90: when getParentIndex is 2 the player enters 36; the round restarts in 89 after the
     * animation.
     */
    private void updateBarEnd() {
        if (getParentIndex() == 2) {
            GameScreen.player.setState(36);
            GameScreen.selectCameraTarget(18);
        }
        if (sprite.isDone())
            setState(89);
    }

    /**
     * State 91 returns to the bar and shows the text for the current round.
     */
    private void updateBarLoop() {
        if (sprite.isDone()) {
            setState(89);
            GameScreen.showText(Effects.roundDelays[roundIndex]);
        }
    }

    /**
     * Pushes the hero 3 pixels (768) a frame: for type 4, 5 and 7 sources it faces the source and
     * moves away from it; for others it moves the way the source faces while facing the opposite
     * way. Then state 10.
     */
    private void turnAwayFrom(final Actor source) {
        boolean facing = source.isFacingLeft();
        if (source.type == 4 || source.type == 7 || source.type == 5 ? posX < source.posX : facing) {
            setFacing(false);
            moveX = -768;
            moveY = 0;
        } else {
            setFacing(true);
            moveX = 768;
            moveY = 0;
        }
        applyMove();
        setState(10);
    }

    /**
     * Per-type readiness tests; a candidate must also not be depleted, and be reachable (always
     * when riding a non-boss, non-platform mount, else canReach) or, failing that, within halfUnit
     * and not a frozen type 1. An overlapping pickup or touching hazard qualifies on its own.
     */
    private boolean isTargetable(Actor other) {
        int dist = GameScreen.objectDistance(other, this);
        if ((other.type == 30 && other.isAttackReady() || other.type == 31 && other.isVehicle()
                || other.type == 26 && other.canRespond() && currentType() != 3
                || other.type == 27 && other.canMove() || other.type == 22 && other.isNotDisabled()
                || other.type == 28 || other.type == 4 && GameScreen.isInteractive(other)
                || other.type == 100 && other.isActive2() || other.type == 20 && other.isAttacking()
                || other.type == 19 && other.isSpecialPose())
                && !Actor.isDepleted(other)
                && ((child2 != null && !isMountBoss() && !isOnPlatform() ? true : canReach(other))
                || !(other.type == 1 && other.isFrozen() || dist > StateConstants.halfUnit))) {
            return true;
        }
        return other.isPickup() && other.overlapsHero() ? true : other.isHazard() && other.touchesHero();
    }

    /**
     * Draws the countdown above the player: a 52 by 7 black frame, a 50 by 5 white bar and a red
     * part remaining * 50 / total pixels wide; example: 30 left of 120 gives 12 pixels.
     */
    public static void drawTimer(ClipTarget g) {
        int remaining = Effects.timeLeft;
        int total = Effects.timeTotal;
        int left = GameScreen.player.screenX - 25;
        int top = GameScreen.toScreenY(GameScreen.player.bounds[1]) - 5;
        g.setColor(0);
        GameScreen.fillRect(g, left - 1, top - 1, 52, 7);
        g.setColor(16777215);
        GameScreen.fillRect(g, left, top, 50, 5);
        g.setColor(16711680);
        GameScreen.fillRect(g, left, top, remaining * 50 / total, 5);
    }

    /**
     * Marks the actor with flag 8192 and plays overlay animation 4 on it, creating the overlay
     * once and reusing it; a full list of 10 ignores the actor.
     */
    void addGrabbed(final Actor other) {
        if (grabCount < 10) {
            other.addFlag(8192);
            if (other.animOverlay == null) {
                other.animOverlay = new Sprite(GameScreen.images[1], screenX, screenY);
            }
            other.animOverlay.setAnim(4, 1);
            grabbed[grabCount++] = other;
        }
    }

    /**
     * Chooses a wall slide before an x move: a trial bounds test finds how much of moveX fits. If
     * some fits, or a slide is already set, the bits are only cleared once the wall side is open.
     * If nothing fits, rows up to three tiles above and below are probed for an opening, and the
     * nearer side sets 0x1 or 0x4; a tie, including finding nothing either way, picks one at
     * random.
     */
    private void probeHorizontal(boolean left) {
        updateBounds(1);
        int col = (posX >> 8) / Constants.tileWidth;
        int row = (posY >> 8) / Constants.tileHeight;
        int step = 4;
        int dx = left ? -1 : 1;
        int wallDir = left ? 0 : 2;

        int savedForceX = forceX;
        int savedMoveX = moveX;
        int savedX = posX;
        int savedY = posY;
        int oldLeft = bounds2[0];
        int oldRight = bounds2[2];

        setBounds(savedForceX, 0, savedMoveX, 0);
        updateBounds(true);

        int effectiveX = savedMoveX;
        if ((moveX > 0 && !canMoveDir(2)) || (moveX < 0 && !canMoveDir(0)))
            effectiveX = clampX(oldLeft, oldRight, moveX);

        // Restores the position moved by the trial test.
        posX = savedX;
        posY = savedY;
        boolean hitsWall = effectiveX != 0;
        updateBounds(1);

        if (wallFlags != 0 || hitsWall) {
            if (canMoveDir(wallDir))
                wallFlags = 0;
        } else {
            // look up and down for the nearest free row to slide around the wall
            int upDist = step;
            for (int i = 1; i < step; ++i) {
                probeAt(col + dx, row - i, dx, -i);
                if (canMoveDir(8) && canMoveDir(wallDir)) { upDist = i; break; }
            }
            int downDist = step;
            for (int i = 1; i < step; ++i) {
                probeAt(col + dx, row + i, dx, i);
                if (canMoveDir(8) && canMoveDir(wallDir)) { downDist = i; break; }
            }
            if (upDist == downDist) {
                if (GameScreen.randomRange(0, 2) == 0)
                    wallFlags |= 0x4;
                else
                    wallFlags |= 0x1;
            } else if (upDist > downDist)
                wallFlags |= 0x4;
            else if (upDist < downDist)
                wallFlags |= 0x1;
        }
    }

    /**
     * Counterpart on y: probes columns on both sides and sets 0x8 or 0x10; unlike probeHorizontal,
     * a tie, including finding nothing, sets no bit.
     */
    private void probeVertical(boolean up) {
        updateBounds(1);
        int col = (posX >> 8) / Constants.tileWidth;
        int row = (posY >> 8) / Constants.tileHeight;
        int step = 4;
        int dy = up ? -1 : 1;
        int wallDir = up ? 1 : 3;

        int savedForceY = forceY;
        int savedMoveY = moveY;
        int savedX = posX;
        int savedY = posY;
        int oldTop = bounds2[1];
        int oldBot = bounds2[3];

        setBounds(0, savedForceY, 0, savedMoveY);
        updateBounds(true);

        int effectiveY = savedMoveY;
        if ((moveY > 0 && !canMoveDir(3)) || (moveY < 0 && !canMoveDir(1)))
            effectiveY = clampY(oldTop, oldBot, moveY);

        posX = savedX;
        posY = savedY;
        boolean hitsWall = effectiveY != 0;
        updateBounds(1);

        if (wallFlags != 0 || hitsWall) {
            if (canMoveDir(wallDir))
                wallFlags = 0;
        } else {
            int leftDist = step;
            for (int i = 1; i < step; ++i) {
                probeAt(col - i, row + dy, -i, dy);
                if (canMoveDir(8) && canMoveDir(wallDir)) { leftDist = i; break; }
            }
            int rightDist = step;
            for (int i = 1; i < step; ++i) {
                probeAt(col + i, row + dy, i, dy);
                if (canMoveDir(8) && canMoveDir(wallDir)) { rightDist = i; break; }
            }
            if (leftDist > rightDist)
                wallFlags |= 0x10;
            else if (leftDist < rightDist)
                wallFlags |= 0x8;
        }
    }

    /**
     * Only slot types 5 and 6 hold grabs, so for other types every actor counts as not grabbed.
     */
    private boolean isGrabbed(Actor other) {
        int type = currentType();
        if (type == 5 || type == 6) {
            for (int i = 0; i < grabCount; i++) {
                if (other == grabbed[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the bar at the player with module 32 and the marker with module 34 when aligned, 33
     * otherwise; a marker left of the bar is moved to its left end.
     */
    public static void drawAimBar(ClipTarget g) {
        int heroX = GameScreen.player.screenX;
        int barY = GameScreen.player.screenY + barOffsetY;
        GameScreen.images[10].drawModule(g, 32, heroX, barY, 0);
        if (barX < heroX - barWidth / 2) {
            barX = heroX - barWidth / 2;
        }
        if (isBarAligned()) {
            GameScreen.images[10].drawModule(g, 34, barX, barY, 0);
        } else {
            GameScreen.images[10].drawModule(g, 33, barX, barY, 0);
        }
    }

    /**
     * Keeps the previous target; with no new target the aim resets to 0 degrees, or 180 when
     * facing left.
     */
    void setTarget(Actor newTarget) {
        prevTarget = this.target;
        this.target = newTarget;
        if (this.target == null) {
            targetAngle2 = GameScreen.angleToIndex(0);
            if (isFacingLeft()) {
                targetAngle2 = GameScreen.angleToIndex(180);
            }
        }
    }

    /**
     * Shared moving step for states 2, 12, 16, 37, 64, 78 and 84. With moving keys held on solid
     * ground or a platform it sets the speed per axis from the keys (diagonals set y first and
     * drop slides), tests the move, and sets the moving animation and facing. With no keys it
     * stops and enters nextState, unless the animation is 1.
     */
    private void updateMove(int speedX, int speedY, int nextState) {
        if (GameScreen.isKeyHeld(16350)) {
            updateCell();
            if (Actor.isSolidKind(cells[8]) || isOnPlatform()) {
                moveX = 0;
                this.moveY = 0;
                int facingDir;
                if (GameScreen.isKeyHeld(1028)) {
                    stepVertical(true, true, speedY);
                    facingDir = 1;
                } else if (GameScreen.isKeyHeld(2304)) {
                    stepVertical(false, true, speedY);
                    facingDir = 1;
                } else if (GameScreen.isKeyHeld(4112)) {
                    stepHorizontal(true, true, speedX);
                    facingDir = 0;
                } else if (GameScreen.isKeyHeld(8256)) {
                    stepHorizontal(false, true, speedX);
                    facingDir = 2;
                } else if (GameScreen.isKeyHeld(2)) {
                    this.moveY = -speedY;
                    stepHorizontal(true, false, speedX);
                    facingDir = 0;
                } else if (GameScreen.isKeyHeld(128)) {
                    this.moveY = speedY;
                    stepHorizontal(true, false, speedX);
                    facingDir = 0;
                } else if (GameScreen.isKeyHeld(8)) {
                    this.moveY = -speedY;
                    stepHorizontal(false, false, speedX);
                    facingDir = 2;
                } else if (GameScreen.isKeyHeld(512)) {
                    this.moveY = speedY;
                    stepHorizontal(false, false, speedX);
                    facingDir = 2;
                } else {
                    facingDir = 1;
                }
                // Slides are not used on a platform.
                if (isOnPlatform()) {
                    wallFlags = 0;
                }
                applyMove();
                setAnim(chooseAnim(), -1);
                if (!isFlyingAnim()) {
                    // On a platform the facing follows the key; elsewhere the tested speed
                    // decides, so a fully blocked move keeps the old facing.
                    if (isOnPlatform()) {
                        if (facingDir == 2) {
                            setFacing(false);
                        } else if (facingDir == 0) {
                            setFacing(true);
                        }
                    } else if (moveX >> 8 < 0) {
                        setFacing(true);
                    } else if (moveX >> 8 > 0) {
                        setFacing(false);
                    }
                }
            }
        } else {
            moveX = 0;
            this.moveY = 0;
            if (getTileCol() != 1) {
                setState(nextState);
                updateBounds(true);
                GameScreen.zoomFactor = 0;
            }
        }
    }

    /**
     * Starts the finale countdown and looks up its node; the caller still has to enter state 79.
     */
    public static void startFinale(int duration, int keyBit, int nodeId) {
        Effects.timeLeft = duration;
        timeTotal = duration;
        Effects.keyBit = keyBit;
        targetPoint = Actor.findItemById(nodeId);
    }

    /**
     * Sets up the timed scene that state 80 plays.
     */
    public static void startTimedScene(int duration, int endSound, int endAnim) {
        Effects.timeLeft = duration;
        timeTotal = duration;
        Effects.endSound = endSound;
        Effects.endAnim = endAnim;
    }

    /**
     * Allowed x move when the way ahead is blocked. On a platform whose side is not the map edge
     * it is the gap to boundsB minus the platform's speed, which updateCarryOffset adds back.
     * Otherwise the hero stops at the stepX-pixel grid: with step 16 pixels (4096) and oldRight
     * 5000, (5256) % 4096 = 1160, so 4096 - 904 - 256 = 2936 and the right edge ends at 7936,
     * pixel 31. Aligned edges give 0.
     */
    private int clampX(int oldLeft, int oldRight, int moveX) {
        if (isOnPlatform() && (moveX > 0 ? !isFixedAt(2) : !isFixedAt(0))) {
            if (moveX > 0)
                return (boundsB[2] << 8) - oldRight - child2.params[10];
            return (boundsB[0] << 8) - oldLeft - child2.params[10];
        }
        int step = ScreenConstants.stepX << 8;
        if (moveX > 0 && (oldRight + 256) % step != 0)
            return step - oldRight % step - 256;
        if (moveX < 0 && oldLeft % step != 0)
            return -(oldLeft % step);
        return 0;
    }

    /**
     * Same rule on y, with params[11] and stepY.
     */
    private int clampY(int oldTop, int oldBot, int moveY) {
        if (isOnPlatform() && (moveY > 0 ? !isFixedAt(3) : !isFixedAt(1))) {
            if (moveY > 0)
                return (boundsB[3] << 8) - oldBot - child2.params[11];
            return (boundsB[1] << 8) - oldTop - child2.params[11];
        }
        int step = ScreenConstants.stepY << 8;
        if (moveY > 0 && (oldBot + 256) % step != 0)
            return step - oldBot % step - 256;
        if (moveY < 0 && oldTop % step != 0)
            return -(oldTop % step);
        return 0;
    }

    /**
     * On a platform only boundsB limits the hero. Otherwise boundsA, then the cells: each side
     * checks its own cell and two shared ones (4 top and left, 5 top and right, 6 bottom and left,
     * 7 bottom and right); any other direction checks one cell.
     */
    @Override
    final boolean canMoveDir(int dir) {
        if (isOnPlatform()) {
            switch (dir) {
                case 0: if (bounds2[0] >> 8 <= boundsB[0]) return false; break;
                case 1: if (bounds2[1] >> 8 <= boundsB[1]) return false; break;
                case 2: if (bounds2[2] >> 8 >= boundsB[2]) return false; break;
                case 3: if (bounds2[3] >> 8 >= boundsB[3]) return false; break;
                default: break;
            }
            return true;
        }
        if (isOutsideFixed(dir)) return false;
        if (dir == 1) return Actor.isPassable(cells[1]) && Actor.isPassable(cells[4]) && Actor.isPassable(cells[5]);
        if (dir == 3) return Actor.isPassable(cells[3]) && Actor.isPassable(cells[6]) && Actor.isPassable(cells[7]);
        if (dir == 0) return Actor.isPassable(cells[0]) && Actor.isPassable(cells[4]) && Actor.isPassable(cells[6]);
        if (dir == 2) return Actor.isPassable(cells[2]) && Actor.isPassable(cells[5]) && Actor.isPassable(cells[7]);
        return Actor.isPassable(cells[dir]);
    }

    /**
     * Types 1 and 4 always go into slot 0 with the pickup's count (params[11]) and power
     * (params[12]). Other types go into slot 1, which becomes active: an empty slot 1 is filled;
     * the same type keeps its count and adds the pickup's count and power to its power, capped by
     * slotCost[type * 6 + 5]; a different type replaces it after dropping a unit that carries any
     * count or power left. Example: power 10, pickup 5 and 3, cap 15 give 15.
     */
    public final void useSlot(Actor pickup, int slotType) {
        if (slotType != 1 && slotType != 4) {
            if (slotData[3] == 0) {
                slot = 1;
                setSlotType(slotType);
                setSlotCount(pickup.params[11]);
                setSlotPower(pickup.params[12]);
            } else {
                if (slot == 0) slot = 1;
                int oldType = currentType();
                int oldCount = currentCount();
                int oldPower = currentPower();
                if ((oldCount != 0 || oldPower != 0) && oldType != slotType) {
                    Actor dropped = Actor.createUnit(posX, posY, Actor.mapKindToIcon(currentType()));
                    dropped.params[11] = oldCount;
                    dropped.params[12] = oldPower;
                    dropped.params[1] = 0;
                }
                if (oldType == slotType) {
                    setSlotType(slotType);
                    int limit = oldPower + pickup.params[12] + pickup.params[11];
                    if (limit > Constants.slotCost[slotType * 6 + 5])
                        limit = Constants.slotCost[slotType * 6 + 5];
                    setSlotCount(oldCount);
                    setSlotPower(limit);
                } else {
                    setSlotType(slotType);
                    setSlotCount(pickup.params[11]);
                    setSlotPower(pickup.params[12]);
                }
            }
        } else {
            slot = 0;
            setSlotType(slotType);
            setSlotCount(pickup.params[11]);
            setSlotPower(pickup.params[12]);
        }
        GameScreen.setSoftKeyLabels(-1, -2, false);
    }

    /**
     * Sets the palette for the type and stores it; a nonzero type also resets count and power to
     * the type's starting values, so callers set their own values after this call.
     */
    public final void setSlotType(int type) {
        setLevelTier(type);
        slotData[slot * 3] = type;
        if (type != 0) {
            setSlotCount(Constants.slotCost[type * 6]);
            setSlotPower(Constants.slotCost[type * 6 + 1]);
        }
    }

    public final int getSlotType(int idx) {
        return slotData[idx * 3];
    }

    public final void setAbilityType(int type) {
        switch (type) {
            case 1: new Sprite(GameScreen.images[1], 0, 0); break;
            default: break;
        }
        this.abilityType = type;
    }

    /**
     * Starts immunity only when none is running; a longer value does not extend a running one.
     */
    final void setInvuln(int v) {
        if (this.invulnTimer <= 0 && v > 0) {
            this.invulnTimer = v;
        }
    }

    /**
     * Speed sets: 1 restores the Constants values; 2 to 4 give fixed sets with leftDir and
     * rightDir 1024 either side of centerDir, and 4 has no scroll at rest. Other modes leave the
     * speeds unchanged.
     */
    final void setSpeeds(int mode) {
        switch (mode) {
        case 1:
            centerDir = Constants.runSpeed;
            jumpSpeed = Constants.jumpVelocity;
            leftDir = Constants.leftSpeed;
            rightDir = Constants.rightSpeed;
            break;
        case 2:
            centerDir = 1024;
            jumpSpeed = Constants.jumpVelocity;
            leftDir = 0;
            rightDir = 2048;
            break;
        case 3:
            centerDir = 1536;
            jumpSpeed = Constants.jumpVelocity;
            leftDir = 512;
            rightDir = 2560;
            break;
        case 4:
            centerDir = 0;
            jumpSpeed = Constants.jumpVelocity;
            leftDir = -1024;
            rightDir = 1024;
            break;
        default:
            break;
        }
    }

    public final int overrideOr(int value) {
        return (overrideAnim == -1) ? value : overrideAnim;
    }

    /**
     * Applies damage when not immune and the state allows hits. Zero health enters 27; otherwise
     * the reaction is checked in order: states 74 and 5 ignore it, swings enter 49, a ride 58, a
     * boss mount pushes back or enters 67, a monster mount 61, states 7 and 8 only get 13 frames
     * of immunity, and on foot hitState picks the reaction.
     */
    final void takeHit(final Actor source, int damage, int hitState) {
        if (invulnTimer <= 0 && canBeHit()) {
            GameScreen.selectCameraTarget(25);
            GameScreen.setFlag(2);
            // GameScreen.debugDraw skips the damage but not the reaction; hitState 7 still empties
            // health.
            if (!GameScreen.debugDraw) {
                params[2] -= damage;
            }
            if (hitState == 7) {
                params[2] = 0;
            }
            if (params[2] <= 0) {
                GameScreen.selectCameraTarget(25);
                params[2] = 0;
                setState(27);
                GameScreen.showTip(300);
                return;
            }
            if (isHitting2()) {
                return;
            }
            if (isSwingAnim()) {
                setState(49);
                return;
            }
            if (isMountedRide()) {
                setState(58);
                return;
            }
            if (isMountBoss()) {
                if (child2.state == 5) {
                    turnAwayFrom(source);
                } else {
                    setState(67);
                }
                return;
            }
            if (isMountedOnMonster()) {
                setState(61);
                return;
            }
            if (state == 7 || state == 8) {
                setInvuln(13);
            } else if (state != 26 && (child2 == null || isOnPlatform())) {
                // 0, 4, 5, 9 and 10 stagger in place (state 9); 3 and 13 push away into state 10;
                // 1 adds 13 frames of immunity and 12 nothing before the knockback below; 14
                // starts effect 2 with forced animation 27 in state 11; other values do nothing.
                switch (hitState) {
                    case 0:
                    case 4:
                    case 5:
                    case 9:
                    case 10:
                        if (canTransition()) setState(9);
                        return;
                    case 1:
                        setInvuln(13);
                        break;
                    case 3:
                    case 13:
                        turnAwayFrom(source);
                        return;
                    case 12:
                        break;
                    case 14:
                        if (canTransition()) {
                            GameScreen.setEffect(2, GameScreen.toScreenX(posX), GameScreen.toScreenY(posY));
                            overrideAnim = 27;
                            setState(11);
                        }
                        return;
                    default:
                        return;
                }
                if (!canTransition()) return;
                boolean facing = source.isFacingLeft();
                // Knockback of 3 pixels a frame chosen as in turnAwayFrom; on a platform the hero
                // staggers in place instead.
                if (source.type == 4 || source.type == 7 || source.type == 5 ? posX < source.posX : facing) {
                    setFacing(false);
                    moveX = -768;
                    moveY = 0;
                } else {
                    setFacing(true);
                    moveX = 768;
                    moveY = 0;
                }
                if (isOnPlatform()) {
                    setState(9);
                    moveX = 0;
                } else {
                    setState(19);
                    applyMove();
                }
            }
        }
    }

    /**
     * Resets the limit to the map, stores Constants.spawnParam in params[6] and the current
     * position in params[7] and params[8], clears params[9] and enables input.
     */
    public final void resetState() {
        resetBoundsA();
        params[6] = Constants.spawnParam;
        params[7] = posX;
        params[8] = posY;
        params[9] = 0;
        inputEnabled = true;
    }

    /**
     * When GameScreen.pageNumber is 1 to 6, both slots are restored from GameScreen.savedStates;
     * otherwise the slot starts as type layerTypes[coins] with default amounts. The ability type
     * comes from GameScreen.count when it is 0 or 1, else from layerVisible[coins].
     */
    public final void initState() {
        resetState();
        if (GameScreen.pageNumber >= 1 && GameScreen.pageNumber <= 6) {
            int length = GameScreen.player.slotData.length;
            System.arraycopy(GameScreen.savedStates, 0, GameScreen.player.slotData, 0, length);
            slot = 0;
            setLevelTier(currentType());
        } else {
            setSlotType(GameScreen.layerTypes[GameScreen.coins]);
        }
        if (GameScreen.count >= 0 && GameScreen.count <= 1) {
            setAbilityType(GameScreen.count);
        } else {
            setAbilityType(GameScreen.layerVisible[GameScreen.coins]);
        }
        setState(1);
        pendingReset = true;
        inputEnabled = true;
    }

    public final int currentType() {
        return getSlotType(slot);
    }

    public final int currentCount() {
        return slotData[slot * 3 + 1];
    }

    public final int currentPower() {
        return slotData[slot * 3 + 2];
    }

    /**
     * Pausing is refused during special, swing and jump states (50 to 56), a refill, the slot
     * cool-down, a boss link and state 79.
     */
    public final boolean canPause() {
        boolean inJump = false;
        int[] states1 = { 50, 51, 52, 55, 56, 53, 54 };
        for (int i = 0; i < states1.length; ++i) {
            if (this.state == states1[i]) { inJump = true; break; }
        }
        return !isSpecial() && !isSwingAnim() && !isYielding()
                && !inJump && params[15] <= 0 && !isBossLink()
                && this.state != 79;
    }

    /**
     * Maps the slot type to the hit sprite index passed to createSprite; type 0 and unknown types
     * give -1.
     */
    public final int mapSlotToIndex() {
        switch (currentType()) {
            case 1: return 0;
            case 2: return 2;
            case 3: return 3;
            case 4: return 1;
            case 5: return 4;
            case 6: return 5;
            default: return -1;
        }
    }

    public final boolean isTriggered() {
        return abilityType != 0 && GameScreen.isKeyHeld(1);
    }

    /**
     * Ability 1 enters state 6 directly, without entry actions: animation 63 with closeTarget as
     * pickTarget when its params[1] is positive, 60 when an anchor is near, 63 otherwise.
     */
    final void handlePressed() {
        if (!inputEnabled) return;
        switch (abilityType) {
            case 1: {
                GameScreen.selectCameraTarget(14);
                state = 6;
                pickTarget = null;
                if (closeTarget != null && closeTarget.params[1] > 0) {
                    setAnim(63, 1);
                    pickTarget = closeTarget;
                } else if (nearTarget != null) {
                    setAnim(60, 1);
                } else {
                    setAnim(63, 1);
                }
                break;
            }
            default: break;
        }
    }

    /**
     * States in which takeHit and the hazard scan leave the hero alone.
     */
    public final boolean canBeHit() {
        int[] states = {
                9, 19, 10, 18, 24, 27, 20, 21, 58, 62,
                70, 71, 72, 13, 45, 34, 55, 56, 79, 86,
                87, 88, 43, 44
        };
        for (int i = 0; i < states.length; ++i) {
            if (this.state == states[i]) return false;
        }
        return true;
    }

    /**
     * True when the active slot is below full count with power left, outside states 0, 26 and 27,
     * and no refill is pending (params[11] negative).
     */
    public final boolean isLowHealth() {
        int type = currentType();
        int maxCount = Constants.slotCost[type * 6];
        return currentCount() < maxCount
                && currentPower() > 0
                && this.state != 0
                && this.state != 26
                && this.state != 27
                && params[11] < 0;
    }

    /**
     * params[11] is the refill countdown: update sets it to slotCost[type * 6 + 3], counts it down
     * to 0 where the refill happens, and leaves it at -1 afterwards; positive means a refill is
     * running.
     */
    public final boolean isYielding() {
        return params[11] > 0;
    }

    /**
     * Mount kinds by child2: type 1 with params[3] 3 is the boss mount, other type 1 the monster
     * mount, type 33 with params[1] 1 the ride and with 0 the boss link, type 38 the platform.
     */
    public final boolean isMountBoss() {
        return child2 != null && child2.type == 1 && child2.params[3] == 3;
    }

    public final boolean isHitting2() {
        return this.state == 74 || this.state == 5;
    }

    final boolean isSpecial() {
        return this.state == 77 || this.state == 78;
    }

    /**
     * Targeting stops during an open dialog, with an empty slot, in the listed states and during a
     * refill.
     */
    final boolean canTarget() {
        if (GameScreen.activeDialog != null && !GameScreen.activeDialog.finished) return false;
        if (currentType() == 0) return false;
        int[] states = {
                0, 20, 21, 11, 12, 13, 77, 78, 46, 47,
                45, 63, 64, 65, 66, 67, 68, 69, 74, 14,
                15, 16, 17, 5, 83, 84, 86, 87, 88, 43,
                44, 6, 7
        };
        for (int i = 0; i < states.length; ++i) {
            if (this.state == states[i]) return false;
        }
        return params[11] <= 0;
    }

    public final boolean isBossLink() {
        return child2 != null && child2.type == 33 && child2.params[1] == 0;
    }

    public final boolean isOnPlatform() {
        return child2 != null && child2.type == 38;
    }

    /**
     * True while the hero is on the way to carryTarget (states 62 and 70 set it, updateCarry clears
     * it on landing); Actor's ride and chase checks compare carryTarget with themselves.
     */
    /**
     * A rope swing (state 43) can start while a swing anchor is near: the type-28 actor that the
     * anchor zone (Actor type 100, kind 18) hands over as nearTarget.
     */
    final boolean canSwing() {
        return nearTarget != null;
    }

    final boolean isChasing() {
        return carryTarget != null;
    }

    /**
     * True in states 50, 51, 53 and 54.
     */
    public final boolean isAnimDelayed() {
        int[] blocked = { 50, 51, 53, 54 };
        for (int i = 0; i < blocked.length; ++i) {
            if (this.state == blocked[i]) return true;
        }
        return false;
    }

    public final boolean isMountedRide() {
        return child2 != null && child2.type == 33 && child2.params[1] == 1;
    }

    public final boolean isMountedOnMonster() {
        return child2 != null && child2.type == 1 && child2.params[3] != 3;
    }

    /**
     * Frame order: timers, refill, hazards, targeting, the close and hover searches, the state
     * handler, then movement and animation. A frozen frame for a hero that is not solid only
     * advances the sprites.
     */
    @Override
    public final void update(boolean frozen) {
        syncMirror();
        if (!pendingReset) {
            GameScreen.clearFlags(16350);
        }
        // Immunity counts down every frame and is floored at 0 just after.
        --invulnTimer;
        if (targetTimer > 0) --targetTimer;
        if (invulnTimer <= 0) invulnTimer = 0;
        if (effect2 != null) {
            effect2.update();
            if (!effect2.isActive()) effect2 = null;
        }
        if (this.state != 22 && this.state != 23) chargeSprite = null;

        if (frozen && !isSolid()) {
            tickSprites();
            return;
        }

        // Refill start, skipped while flag bit 21 or 22 is set: an empty slot, or a partly used
        // one with key 262144 pressed, with power left starts the countdown, unless the state is
        // 0, 3, 26 or 27, a countdown already runs or the hero is boss-linked. A standing or
        // walking hero is put back into state 1.
        if (!GameScreen.hasFlagBit21() && !GameScreen.hasFlagBit22()) {
            int maxCount = Constants.slotCost[currentType() * 6];
            int count = currentCount();
            if ((count <= 0 || (count < maxCount
                            && GameScreen.isKeyDown(262144)))
                    && currentPower() > 0) {
                boolean blocked = this.state == 0 || this.state == 26
                        || this.state == 3 || this.state == 27;
                if (!blocked && params[11] < 0 && !isBossLink()) {
                    int type = currentType();
                    if (type != 1 && type != 2) {
                        GameScreen.selectCameraTarget(24);
                    } else {
                        GameScreen.selectCameraTarget(41);
                    }
                    resetPlayState();
                    if (isIdleState()) {
                        playIdleAnim(-1);
                        pendingState = 1;
                        resetPlayState();
                        setState(1);
                    }
                    params[11] = Constants.slotCost[type * 6 + 3];
                }
            }
            // At the end of the countdown power moves into count: with full 30, count 10 and power
            // 15, 15 < 20 gives count 25 and power 0; power 40 instead gives count 30 and power
            // 20. Power 50000 refills to full without being spent.
            if (params[11] >= 0) {
                --params[11];
                if (params[11] == 0) {
                    if (currentPower() > 0) {
                        int power = currentPower();
                        int maxPow = Constants.slotCost[currentType() * 6];
                        int cnt = currentCount();
                        if (power > 0 && power != 50000) {
                            if (power < maxPow - cnt) {
                                setSlotPower(0);
                                setSlotCount(power + cnt);
                            } else {
                                setSlotPower(power - maxPow + cnt);
                                setSlotCount(maxPow);
                            }
                        } else {
                            setSlotCount(maxPow);
                        }
                    }
                    if (isIdleState()) applyPendingState();
                }
            }
        }

        if (params[15] > 0) --params[15];

        // Hazard scan over GameScreen.actorList, stopping at the first null: type 2 shots of the
        // listed kinds on the hero's layer or below (extra), visible or frozen, hit on contact and
        // are spent (state 2); kind 24 uses hitState 14. Types 108, 20, 39 and 8 have their own
        // contact tests, and type 20 adds 26 frames of immunity.
        if (invulnTimer <= 0 && canBeHit()) {
            for (int i = 0; i < GameScreen.actorCount; ++i) {
                Actor hazard = GameScreen.actorList[i];
                if (hazard == null) break;
                if (hazard.type == 2) {
                    int hitType = hazard.params[0];
                    boolean valid = hitType == 7 || hitType == 21
                            || hitType == 30 || hitType == 22
                            || hitType == 23 || hitType == 24
                            || hitType == 14 || hitType == 15
                            || hitType == 11 || hitType == 16
                            || hitType == 17;
                    if (valid && hazard.extra <= extra && (!hazard.isInvisible() || hazard.isFrozen())) {
                        if (hitType == 21) {
                            if (GameScreen.containsPoint(hazard.posX, hazard.posY, bodyBox)) {
                                takeHit(hazard, Actor.getAttackPower(hitType), 0);
                                hazard.state = 2;
                            }
                        } else {
                            int dmgType = (hitType == 24) ? 14 : 0;
                            if (GameScreen.actorOverlapsRect(hazard, bodyBox)) {
                                takeHit(hazard, Actor.getAttackPower(hitType), dmgType);
                                hazard.state = 2;
                            }
                        }
                    }
                } else if (hazard.type == 108) {
                    if (hazard.params[5] == 33
                            && GameScreen.rectIntersects(hazard.bodyBox, bounds2)) {
                        takeHit(hazard, Actor.getAttackPower(33), 12);
                    }
                } else if (hazard.type == 20) {
                    if (hazard.intersects(this)) {
                        if (hazard.params[5] == 4) hazard.params[5] = 0;
                        takeHit(hazard, 27, 0);
                        setInvuln(26);
                    }
                } else if (hazard.type == 39) {
                    if (hazard.state == 3
                            && hazard.matchesHitBox(hazard.hitBox, this)) {
                        takeHit(hazard, 27, 31);
                    }
                } else if (hazard.type == 8
                        && hazard.intersects(this)) {
                    onAttacked(this, 27, 1, 31);
                    setInvuln(13);
                }
            }
        }

        targeting:
        {
            // Touching pickups or hazards win outright; a close actor on the same level (within
            // stepX pixels of y) locks at once; otherwise the nearest in range wins, preferring
            // the same level, and after a same-level pick only same-level ones can replace it. An
            // out-of-range same-level actor is taken when none was yet; bestDist then becomes -1
            // and no later candidate replaces it.
            if (canTarget()) {
                int originY = posY;
                int bestDist = targetRange();
                if (overrideAnim == 26)
                    overrideAnim = -1;
                Actor bestTarget = null;
                boolean sameLevelFound = false;
                Actor specialTarget = null;
                for (int ai = 0; ai < GameScreen.actorCount2; ++ai) {
                    Actor candidate = GameScreen.actors[ai];
                    if (candidate != null && !isGrabbed(candidate)) {
                        boolean sameLevel = GameScreen.absValue(candidate.posY - originY) < ScreenConstants.stepX << 8;
                        if (isTargetable(candidate)
                                && GameScreen.isInside(candidate.bodyBox, GameScreen.blockedIds)) {
                            if (candidate.isPickup() && candidate.overlapsHero()) {
                                specialTarget = candidate;
                            } else if (candidate.isHazard() && candidate.touchesHero()) {
                                if (overrideAnim == -1) overrideAnim = 26;
                                specialTarget = candidate;
                            } else if (candidate.isNearHero() && candidate.type != 28 && sameLevel) {
                                if (overrideAnim == -1
                                        && candidate.type != 22
                                        && !isMountedRide()
                                        && this.state != 60
                                        && this.state != 61) {
                                    overrideAnim = 26;
                                }
                                targetAngle2 = objectDistance(candidate) & 0x3fffffff;
                                setTarget(candidate);
                                // a locked target ends the search and keeps the current timers
                                break targeting;
                            }
                            int d = distanceTo(candidate, bestDist);
                            if (candidate.type == 28 && Actor.jump != 0) {
                                d = -1;
                            }
                            if ((d != -1 || sameLevel && !sameLevelFound) && candidate.type != 28
                                    && (!sameLevelFound || sameLevel)) {
                                bestTarget = candidate;
                                targetAngle2 = targetAngle;
                                bestDist = d;
                                sameLevelFound = sameLevel;
                            }
                        }
                    }
                }
                setTarget(bestTarget);
                // Sets target directly, so prevTarget is not updated, and aims at angle 0.
                if (specialTarget != null) {
                    target = specialTarget;
                    targetAngle2 = 0;
                }
            } else {
                setTarget(null);
            }

            if (this.state != 6 && this.state != 45) {
                nearTarget = null;
            }
            if (target != null) {
                targetTimer = 30;
            }
        }
        // Nearest actor ahead in the facing direction that the grapple can act on: a type 30 ready
        // to charge at any distance, or the listed type 30, 31 and 27 kinds from hurtRange pixels
        // away.
        closeTarget = null;
        if (canTarget()) {
            int originX = posX;
            int minDist = Integer.MAX_VALUE;
            for (int i = 0; i < GameScreen.actorCount2; ++i) {
                Actor m = GameScreen.actors[i];
                if (m != null) {
                    int dx = m.posX - originX >> 8;
                    int dist = GameScreen.absValue(dx);
                    if ((dist >= StateConstants.hurtRange || m.type == 30 && m.isChargeReady()) && dist < minDist
                            && (m.type == 30 && m.canCharge() || m.type == 31 && m.isBonusPlatform() || m.type == 27 && m.canMoveFree())
                            && (dx > 0 && !isFacingLeft() || dx < 0 && isFacingLeft())) {
                        closeTarget = m;
                        minDist = dist;
                    }
                }
            }
        }
        // While flag bit 21 is set, hoverTarget becomes the nearest free mount within walkRange
        // (an unmounted type 1 not in state 5 and not a boss, or a non-idle type 33 in state 3);
        // with an open dialog or in the listed states it is cleared.
        if (GameScreen.hasFlagBit21()) {
            boolean dialogBlock;
            if (GameScreen.activeDialog != null && !GameScreen.activeDialog.finished) {
                dialogBlock = false;
            } else {
                int[] blockStates = { 0, 20, 21, 11, 12, 13, 62, 70, 71, 72, 45 };
                dialogBlock = true;
                for (int i = 0; i < blockStates.length; ++i) {
                    if (this.state == blockStates[i]) { dialogBlock = false; break; }
                }
            }
            if (dialogBlock) {
                int maxDist = StateConstants.walkRange;
                for (int i = 0; i < GameScreen.actorCount2; ++i) {
                    Actor m = GameScreen.actors[i];
                    if (GameScreen.actors[i] != null) {
                        boolean valid = (m.type == 1
                                && m.state != 5
                                && m.params[3] != 3)
                                || (m.type == 33
                                && !m.isIdle()
                                && m.state == 3
                                && m.state != 2
                                && m.state != 0);
                        if (valid && m.parent == null) {
                            int d = distanceTo(m, maxDist);
                            if (d != -1) {
                                hoverTarget = m;
                                maxDist = d;
                            }
                        }
                    }
                }
            } else {
                hoverTarget = null;
            }
        }
        resetPlayState();
        // A slide chosen while walking (states 2 and 11) is kept until the wall side opens.
        if (this.state != 2 && this.state != 11) {
            wallFlags = 0;
        }
        // A type 23 child carries the hero by moving the position directly.
        if (child2 != null && child2.type == 23) {
            posX += child2.moveX;
            posY += child2.moveY;
        }
        // In states 89 to 91 the target is dropped; elsewhere a standing hero gets the standing
        // animation that matches the current target direction.
        if (this.state != 89 && this.state != 90
                && this.state != 91) {
            if (isGroundAnim() && idleAnimId() != getTileCol()) {
                playIdleAnim(-1);
            }
        } else {
            target = null;
        }
        // With flag bit 11 set and the player next to a swing anchor, animation 92 plays and key 1
        // starts the swing state 43.
        if (GameScreen.hasFlagBit11()) {
            if (GameScreen.player != null && GameScreen.player.canSwing()
                    && this.state != 44 && this.state != 43
                    && this.state != 34) {
                playAnim(92);
                if (GameScreen.isKeyDown(1)) {
                    setState(43);
                }
            }
            if (this.state == 44) playAnim(92);
        }
        stateSwitch:
        switch (this.state) {
        case 0:
            initState();
            break;
        case 1:
            // A press up with cells 9 to 11 all kind 12 starts the climb (20); down with cells 14
            // to 16 all kind 13 starts the descent (21), and down on a dismountable platform at
            // the right height, or when trapped, enters 55.
            if (GameScreen.isKeyDown(1028)) {
                updateBounds(true);
                if (cells[9] == 12 && cells[10] == 12
                        && cells[11] == 12) {
                    setState(20);
                    break;
                }
            } else if (GameScreen.isKeyDown(2304)) {
                updateBounds(true);
                if (cells[14] == 13 && cells[15] == 13
                        && cells[16] == 13) {
                    setState(21);
                    break;
                }
                if ((isOnPlatform() && isAlignedMount()
                        && child2.canDismount()) || isAllTrapped()) {
                    setState(55);
                    break;
                }
            }
            // extra is the layer the hazard scan compares shots against.
            extra = Constants.baseLayer;
            updateCarryOffset();
            if (GameScreen.isKeyHeld(16350)) {
                updateCell();
                int nextAnim = chooseAnim();
                if (Actor.isSolidKind(cells[8])
                        || (child2 != null && child2.type == 104
                        && child2.params[2] == 2)
                        || isOnPlatform()) {
                    if (GameScreen.isKeyHeld(4112)) {
                        GameScreen.clearFlags(1);
                        setFacing(true);
                    }
                    if (GameScreen.isKeyHeld(8256)) {
                        GameScreen.clearFlags(1);
                        setFacing(false);
                    }
                    if (GameScreen.isKeyHeld(130)) setFacing(true);
                    if (GameScreen.isKeyHeld(520)) setFacing(false);
                    setAnim(nextAnim, -1);
                    // State is set directly so setState(2)'s animation 2 does not replace the one
                    // just chosen.
                    state = 2;
                }
            }
            if (isAttackPressed()) {
                moveX = 0;
                moveY = 0;
                updateCarryOffset();
                startAttack(1);
            }
            cycleSlot();
            if (isTriggered()) handlePressed();
            // Roll: key mask 15700 with a direction starts a roll, left or right in 22 and up or
            // down in 24, with pressDir recording which.
            if (GameScreen.isKeyDown(15700)
                    && !locked && !isOnPlatform()) {
                if (GameScreen.isKeyDown(4112)) {
                    setAnim(5, -1);
                    pressDir = 2;
                    setFacing(true);
                    setState(22);
                    break;
                }
                if (GameScreen.isKeyDown(8256)) {
                    setAnim(5, -1);
                    pressDir = 4;
                    setFacing(false);
                    setState(22);
                    break;
                }
                if (GameScreen.isKeyDown(1028)) {
                    setAnim(171, -1);
                    pressDir = 1;
                    setState(24);
                    break;
                }
                if (GameScreen.isKeyDown(2304)) {
                    setAnim(171, -1);
                    pressDir = 3;
                    setState(24);
                }
            }
            break;
        case 2:
            // Zoom grows by one per walking frame up to 3; it is reset when walking stops.
            if (GameScreen.zoomFactor < 3) ++GameScreen.zoomFactor;
            updateBounds(true);
            if (GameScreen.isKeyHeld(1028)) {
                if (cells[9] == 12 && cells[10] == 12
                        && cells[11] == 12) {
                    // Six frames of holding toward ladder cells start the climb.
                    ++climbTicks;
                    if (climbTicks >= 6) {
                        moveX = 0;
                        moveY = 0;
                        setState(20);
                        break;
                    }
                }
            } else if (GameScreen.isKeyHeld(2304)) {
                if (cells[14] == 13 && cells[15] == 13
                        && cells[16] == 13) {
                    ++climbTicks;
                    if (climbTicks >= 6) {
                        moveX = 0;
                        moveY = 0;
                        setState(21);
                        break;
                    }
                } else if ((isOnPlatform() && isAlignedMount()
                        && child2.canDismount()) || isAllTrapped()) {
                    setState(55);
                    break;
                }
            }
            extra = Constants.baseLayer;
            updateMove(Constants.walkSpeedX, Constants.walkSpeedY, 1);
            if (isAttackPressed() && !GameScreen.isKeyHeld(16350)) {
                moveX = 0;
                moveY = 0;
                GameScreen.zoomFactor = 0;
                startAttack(1);
            }
            updateCarryOffset();
            break;
        case 3: {
            // The attack ended on a standing or moving animation set elsewhere: a standing one
            // returns to 1 at once, a moving one to 2.
            if (isGroundAnim()) {
                state = 1;
                resetPlayState();
                break;
            }
            int animType = getTileCol();
            boolean endCheck = false;
            int[] endAnims = { 187, 190, 193, 194, 140, 95, 145, 134, 71, 4, 3, 2 };
            for (int i = 0; i < endAnims.length; ++i) {
                if (animType == endAnims[i]) { endCheck = true; break; }
            }
            if (endCheck) { state = 2; break; }
            // At the end, another press with count left continues the combo through
            // startAttack(3), which keeps the return state; otherwise applyPendingState returns to
            // it.
            if (sprite.isDone()) {
                if (isAttackPressed() && currentCount() > 0) {
                    startAttack(3);
                } else {
                    applyPendingState();
                }
            } else {
                updateBounds(2);
                if (!GameScreen.isZeroRect(hitBox)) {
                    if (currentType() == 2) {
                        // A type 2 shot also creates actor 21 at the player with direction 23 when
                        // facing left or 12 otherwise.
                        int iconAngle = isFacingLeft() ? 23 : 12;
                        GameScreen.createActor(
                                GameScreen.player.posX,
                                GameScreen.player.posY, 21,
                                iconAngle).setFacing(GameScreen.player.isFacingLeft());
                    }
                    if (target != null) {
                        spriteSet = objectDistance(target) & 0x3fffffff;
                    }
                    GameScreen.createSprite(mapSlotToIndex(), spriteSet,
                            hitBox[0], hitBox[1], depth, posX, posY,
                            isSpecialSlot(), 0);
                }
            }
            updateCarryOffset();
            break;
        }
        case 4:
            // While the release animation plays, state 4 only waits for it and then returns.
            if (isInTable(sprite.getAnimId())) {
                if (sprite.isDone())
                    applyPendingState();
                break;
            }
            // Holding attack charges grabs, each needing a longer hold; letting go releases them.
            if (isAttackPressed()) {
                ++holdTicks;
                if (holdTicks >= TimingConstants.holdBase
                        + grabCount * TimingConstants.holdStep
                        && this.target != null) {
                    playAttack(-1);
                    addGrabbed(this.target);
                    this.target = null;
                }
                break;
            }
            comboHits = (grabCount > 0) ? grabCount : 1;
            for (int i = 0; i < grabCount; ++i) {
                grabbed[i].clearFlag(8192);
                grabbed[i].addFlag(16384);
            }
            if (grabCount == 0 && this.target != null) {
                this.target.clearFlag(8192);
                this.target.addFlag(16384);
            }
            playAttack2(1);
            clearGrabbed();
            GameScreen.selectCameraTarget(22);
            break;
        // State 5 releases all grabs on the first frame with a hit box; the animation end enters
        // 74, which sets the slot to type 6.
        case 5:
            if (sprite.isDone()) {
                setState(74);
                break;
            }
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox)) {
                comboHits = (grabCount > 0) ? grabCount : 1;
                for (int i = 0; i < grabCount; ++i) {
                    grabbed[i].clearFlag(8192);
                    grabbed[i].addFlag(16384);
                }
                clearGrabbed();
                GameScreen.selectCameraTarget(22);
            }
            break;
        // State 6 grapple throw: when the animation ends, a hook-point child starts the swing 43,
        // pickTarget is aimed at its body centre (state 7), a swing anchor starts the rope (45) or
        // spiral swing (46) by its params[1], and otherwise the line flies spawnOffsetX pixels
        // ahead.
        case 6:
            if (getTileCol() == -1) {
                setState(1);
                break;
            }
            if (!sprite.isDone()) {
                updateCarryOffset();
                break;
            }
            switch (abilityType) {
            case 1:
                updateBounds(2);
                aimX = curX = hitBox[0] + moveX;
                aimY = curY = hitBox[1] + moveY;
                boolean onHookPoint = child2 != null
                        && child2.type == 104
                        && child2.params[2] == 35;
                if (onHookPoint) {
                    setState(43);
                    break;
                }
                if (pickTarget != null) {
                    // + binds tighter than >>, so this is (left + right) / 2, the body centre.
                    aimX = homeX = pickTarget.bodyBox[0] + pickTarget.bodyBox[2] >> 1;
                    aimY = homeY = pickTarget.bodyBox[1] + pickTarget.bodyBox[3] >> 1;
                    swingEnd = homeX - curX;
                    setAnim(64, 1);
                    state = 7;
                    break;
                }
                if (nearTarget != null) {
                    if (nearTarget.type == 28) {
                        child2 = null;
                        if (nearTarget.params[1] == 0) {
                            setState(45);
                            PathNode node = Actor.findItemById(nearTarget.params[2]);
                            leftPoint = Actor.findItemById(nearTarget.params[3]);
                            rightPoint = Actor.findItemById(nearTarget.params[4]);
                            swingEnd = swingRadius = node.y - nearTarget.posY;
                            aimX = homeX = nearTarget.posX;
                            aimY = homeY = nearTarget.posY;
                            // The trip to the rope node is split over the animation's frames; the
                            // height offset is added to the y speed because posY is raised by it
                            // just below.
                            moveX = (node.x - posX) / frameCount();
                            moveY = (node.y - posY + BattleConstants.heightOffset) / frameCount();
                            posY -= BattleConstants.heightOffset;
                            curX = posX + moveX;
                            curY = posY + moveY;
                        } else if (nearTarget.params[1] == 1) {
                            setState(46);
                            posY -= BattleConstants.heightOffset;
                            leftPoint = Actor.findItemById(nearTarget.params[3]);
                            rightPoint = Actor.findItemById(nearTarget.params[4]);
                            aimX = homeX = nearTarget.posX;
                            aimY = homeY = nearTarget.posY;
                            // Spiral start: angle from the anchor to the hero, speed set to reach
                            // the rest angle in frameCount frames, and the radius from
                            // tileDistance in fixed point, shrunk evenly over the same frames.
                            swingAngle = GameScreen.scaleColor(posX - nearTarget.posX,
                                    posY - nearTarget.posY);
                            swingAngle = GameScreen.toFixed(swingAngle);
                            swingSpeed = (GameScreen.toFixed(AngleConstants.startAngle) - swingAngle)
                                    / frameCount();
                            swingRadius = GameScreen.tileDistance(posX, posY,
                                    nearTarget.posX, nearTarget.posY);
                            swingRadius <<= 8;
                            swingEnd = swingRadius;
                            swingStep = swingRadius / frameCount();
                            curX = posX;
                            curY = posY;
                        }
                    }
                    break;
                }
                int hitOffset = isFacingLeft()
                        ? -BattleConstants.spawnOffsetX
                        : BattleConstants.spawnOffsetX;
                swingEnd = hitOffset << 8;
                aimX = homeX = curX + swingEnd;
                aimY = homeY = curY;
                setAnim(64, 1);
                state = 7;
                break;
            default:
                break;
            }
            break;
        // State 7: the line travels with the hero; when it lands, a ready type 30 charges, a type
        // 31 walks and a type 27 runs to the hero, then state 8 follows.
        case 7:
            switch (abilityType) {
            case 1:
                if (getTileCol() == -1) {
                    setState(1);
                    break stateSwitch;
                }
                if (sprite.isDone()) {
                    if (pickTarget != null) {
                        if (pickTarget.type == 30
                                && pickTarget.isChargeReady()) {
                            if (pickTarget != null) {
                                pickTarget.charge();
                            }
                        } else if (pickTarget.type == 31) {
                            if (isFacingLeft()) {
                                pickTarget.orderWalk(posX, posY);
                            } else {
                                pickTarget.orderWalk(posX, posY);
                            }
                        } else if (pickTarget.type == 27) {
                            if (isFacingLeft()) {
                                pickTarget.orderRun(posX, posY);
                            } else {
                                pickTarget.orderRun(posX, posY);
                            }
                        }
                    }
                    setState(8);
                }
                break;
            default:
                break;
            }
            updateCarryOffset();
            curX += moveX;
            curY += moveY;
            aimX += moveX;
            aimY += moveY;
            break;
        case 8:
            // A vehicle keeps the hero in 205 while it is dying, then 206, then state 1.
            if (pickTarget != null && pickTarget.isVehicle()) {
                if (sprite.isDone()) {
                    int animTile = getTileCol();
                    if (pickTarget.isDying()) {
                        animateTo(205, 1);
                    } else if (animTile == 205) {
                        animateTo(206, 1);
                    } else {
                        moveX = 0;
                        moveY = 0;
                        setState(1);
                    }
                }
            } else if (sprite.isDone()) {
                moveX = 0;
                moveY = 0;
                setState(1);
            }
            updateCarryOffset();
            break;
        // States 9 and 10 play a hit animation while moving; 9 returns to 1, 10 enters 18.
        case 9:
            if (sprite.isDone()) {
                resetPlayState();
                updateCell();
                setState(1);
            } else {
                applyMove();
            }
            updateCarryOffset();
            break;
        case 10:
            if (sprite.isDone()) {
                resetPlayState();
                updateCell();
                setState(18);
            } else {
                applyMove();
            }
            updateCarryOffset();
            break;
        // State 11 waits for the effect; moving keys switch to 12, which returns to 11 when
        // released, and effect result 1 ends it in 13.
        case 11:
            if (GameScreen.isKeyHeld(16350)) {
                setState(12);
                break;
            }
            if (GameScreen.updateEffect() == 1) {
                overrideAnim = -1;
                GameScreen.clearEffect();
                setState(13);
            }
            break;
        case 12: {
            GameScreen.updateEffect();
            updateMove(Constants.crawlSpeedX, Constants.crawlSpeedY, 11);
            break;
        }
        case 13:
            if (sprite.isDone())
                setState(1);
            break;
        case 14:
            if (sprite.isDone())
                setState(15);
            break;
        case 15:
            if (GameScreen.isKeyHeld(16350))
                setState(16);
            break;
        case 16:
            // carriedTarget is moved to the hero each frame while carried.
            carriedTarget.moveBy(posX, posY, true);
            updateMove(StateConstants.hitX, StateConstants.hitY, 15);
            break;
        case 17:
            if (sprite.isDone())
                setState(1);
            break;
        case 18:
            if (sprite.isDone()) {
                setState(1);
                setInvuln(26);
            }
            updateCarryOffset();
            break;
        case 19:
            // knockTicks runs 0 to 7 while moving, so the knockback lasts 8 frames before state 1.
            if (knockTicks++ < 8) {
                applyMove();
            } else {
                moveX = 0;
                moveY = 0;
                setState(1);
            }
            updateCarryOffset();
            break;
        case 20:
            // At frame 0 of animation 14, moveY spreads the scanned climb height over the
            // animation's frames.
            if (getTileCol() == 14 && sprite.getFrameIndex() == 0) {
                int tx = (posX >> 8) / Constants.tileWidth;
                int ty = (posY >> 8) / Constants.tileHeight;
                new StringBuffer()
                        .append("------------Minh Le").append(posY)
                        .toString();
                // Fixed-point speed: tiles times tile height shifted left by 8, divided by the
                // frame count.
                moveY = GameScreen.scanDistance(tx, ty, -1)
                        * (Constants.tileHeight << 8) / frameCount();
            }
            if (sprite.isDone()) {
                // Animations 13, 14 and 15 follow in turn; entering 14 raises the hero by 15360,
                // 60 pixels.
                if (getTileCol() == 13) {
                    GameScreen.clearFlags(1);
                    animateTo(14, 1);
                    posY -= 15360;
                } else if (getTileCol() == 14) {
                    animateTo(15, 1);
                    moveY = 0;
                } else if (getTileCol() == 15) {
                    updateCell();
                    setState(1);
                    updateBounds(true);
                    moveY = 0;
                }
            }
            break;
        case 21:
            // Descent: 16, then 17 moving down the scanned distance over frameCount + 1 frames,
            // then the landing animation 18 with state 33 set directly.
            if (getTileCol() == 16) {
                if (sprite.isDone()) {
                    animateTo(17, 1);
                    GameScreen.clearFlags(1);
                    moveY = GameScreen.scanDistance(
                            (posX >> 8) / Constants.tileWidth,
                            (posY >> 8) / Constants.tileHeight, 1)
                            * (Constants.tileHeight << 8) / (frameCount() + 1);
                }
            } else if (sprite.isDone()) {
                updateCell();
                animateTo(18, 1);
                state = 33;
                updateBounds(true);
                moveY = 0;
            }
            break;
        case 22:
        case 24:
            // With dashTimer set, the roll moves unchanged until the timer ends it in 23.
            if (dashTimer > 0) {
                --dashTimer;
                if (dashTimer <= 0) {
                    moveX = 0;
                    dashSpeedX = 0;
                    moveY = 0;
                    dashSpeedX = 0;
                    setState(23);
                    dashTimer = 0;
                }
                applyMove();
                break;
            }
            // Deceleration works on one axis per frame, x first; example: rollSpeedX 2048 and
            // rollDecelX 256 stop in 8 frames.
            if (dashSpeedX > 0) {
                dashSpeedX -= Constants.rollDecelX;
                if (dashSpeedX <= 0) dashSpeedX = 0;
            } else if (dashSpeedX < 0) {
                dashSpeedX += Constants.rollDecelX;
                if (dashSpeedX >= 0) dashSpeedX = 0;
            } else if (dashSpeedY > 0) {
                dashSpeedY -= Constants.rollDecelY;
                if (dashSpeedY <= 0) dashSpeedY = 0;
            } else if (dashSpeedY < 0) {
                dashSpeedY += Constants.rollDecelY;
                if (dashSpeedY >= 0) dashSpeedY = 0;
            }
            moveX = dashSpeedX;
            moveY = dashSpeedY;
            // The roll stops once the speed on its own axis reaches 0; 22 ends in 23 and 24 in 25.
            boolean stopDash = (moveY == 0
                    && (pressDir == 3 || pressDir == 1))
                    || (moveX == 0 && (pressDir == 2 || pressDir == 4))
                    || (moveX == 0 && moveY == 0 && pressDir == 0);
            if (stopDash) {
                pressDir = 0;
                if (this.state == 22) {
                    setState(23);
                } else {
                    setState(25);
                }
                break;
            }
            applyMove();
            updateCarryOffset();
            break;
        case 23:
        case 25:
            if (sprite.isDone()) {
                resetPlayState();
                setState(1);
            } else {
                applyMove();
            }
            updateCarryOffset();
            break;
        case 26:
            // State 26 counts params[11] down and refills below 0 without adding the old count:
            // full 30 and power 20 give count 20 and power 0; power 50 gives count 30 and power
            // 20.
            --params[11];
            if (params[11] < 0) {
                int power = currentPower();
                int maxCnt = Constants.slotCost[currentType() * 6];
                if (power > 0 && power != 50000) {
                    if (power < maxCnt) {
                        setSlotPower(0);
                        setSlotCount(power);
                    } else {
                        setSlotPower(power - maxCnt);
                        setSlotCount(maxCnt);
                    }
                } else {
                    setSlotCount(maxCnt);
                }
                applyPendingState();
                effect = null;
            }
            break;
        case 27:
            // Death drops a type 33 mount that is not idle: half the time it keeps the hero's
            // speed, else it plays animation 3.
            if (child2 != null && child2.type == 33
                    && !child2.isIdle()) {
                child2.parent = null;
                if (GameScreen.randomRange(0, 100) < 50) {
                    child2.moveX = moveX;
                } else {
                    child2.setAnim(3, 1);
                }
                child2.state = 2;
                child2 = null;
            }
            // GameScreen.enterState20 runs each frame once the death animation has ended.
            if (sprite.isDone())
                GameScreen.enterState20();
            resetPlayState();
            break;
        case 28:
            updateBounds(2);
            if (sprite.isDone())
                setState(1);
            updateCarryOffset();
            break;
        case 29:
            handleHitEnd();
            break;
        case 30:
            handleHitEnd();
            break;
        case 31:
            startX = posX;
            startY = posY;
            setState(32);
            break;
        case 32: {
            // Curve parameter stepCount * unitScale / frameCount; the points go to pixels for the
            // curve and back to fixed point, so sub-pixel parts are lost.
            int iter = frameCount();
            int midX = (startX + dashTarget.x) / 2;
            int midY = (startY + dashTarget.y) / 2;
            ++stepCount;
            GameScreen.computeBezierPoint(startX >> 8, startY >> 8, midX >> 8,
                    midY >> 8, dashTarget.x >> 8, dashTarget.y >> 8,
                    stepCount * GameScreen.unitScale / iter);
            posX = GameScreen.toFixed(GameScreen.offsetX2);
            posY = GameScreen.toFixed(GameScreen.offsetY2);
            if (stepCount == iter) {
                moveX = 0;
                moveY = 0;
                setState(33);
            }
            break;
        }
        case 33:
            updateBounds(true);
            if (sprite.isDone())
                setState(1);
            break;
        case 34:
            // Flight to endX/endY with the control point midway; when flightTicks reaches
            // frameCount the landing animation 18 runs in state 33.
            ++flightTicks;
            GameScreen.computeBezierPoint(flightStartX >> 8, flightStartY >> 8,
                    flightStartX + endX >> 1 >> 8,
                    flightStartY + endY >> 1 >> 8, endX >> 8, endY >> 8,
                    flightTicks * GameScreen.unitScale / frameCount());
            posX = GameScreen.offsetX2 << 8;
            posY = GameScreen.offsetY2 << 8;
            if (flightTicks >= frameCount()) {
                updateCell();
                animateTo(18, 1);
                state = 33;
                updateBounds(true);
                moveY = 0;
                GameScreen.clearFlags(1);
            }
            break;
        case 35:
            // States 35 and 36 stand on a type 23 child: keys 12368 walk at walkSpeedX, stopping
            // at the child's edges where params[4] or params[5] is 1; without the child the hero
            // walks in state 2, and attack starts an attack that returns to 35.
            if (GameScreen.isKeyHeld(12368)) {
                state = 36;
                playAirAnim(-1);
            }
            if (isAttackPressed()) {
                moveX = 0;
                moveY = 0;
                startAttack(35);
            }
            break;
        case 36:
            if (GameScreen.isKeyHeld(12368)) {
                moveX = 0;
                moveY = 0;
                if (GameScreen.isKeyHeld(4112)) {
                    moveX = -Constants.walkSpeedX;
                    setFacing(true);
                } else if (GameScreen.isKeyHeld(8256)) {
                    moveX = Constants.walkSpeedX;
                    setFacing(false);
                }
                playAirAnim(-1);
                int nextX = posX + moveX;
                if (child2 != null && child2.type == 23
                        && (nextX <= child2.bodyBox[0] && child2.params[4] == 1
                        || nextX >= child2.bodyBox[2] && child2.params[5] == 1)) {
                    moveX = 0;
                }
                if (child2 == null || child2.type != 23) {
                    state = 2;
                    GameScreen.clearFlags(1);
                }
            } else {
                moveX = 0;
                moveY = 0;
                setState(35);
            }
            if (isAttackPressed()) {
                moveX = 0;
                moveY = 0;
                startAttack(35);
            }
            break;
        case 37:
            // States 37 and 38 fly at flySpeed and hover; hovering may switch slots.
            updateMove(Constants.flySpeedX, Constants.flySpeedY, 38);
            break;
        case 38:
            if (GameScreen.isKeyHeld(16350))
                setState(37);
            cycleSlot();
            break;
        case 39:
            if (sprite.isDone())
                setState(38);
            break;
        case 40:
            if (sprite.isDone())
                setState(1);
            break;
        case 41:
        // States 41 and 42 fire one projectile per frame with a hit box: 32 for 41, 17 for 42, 36
        // against a vehicle target; with no target it aims dashDist pixels ahead.
        case 42: {
            if (sprite.isDone()) {
                setState(1);
                break;
            }
            int projId = 17;
            if (state == 41) {
                projId = 32;
            }
            updateBounds(2);
            if (hitBox[1] == 0 && hitBox[3] == 0 && hitBox[0] == 0 && hitBox[2] == 0) {
                break;
            }
            if (target != null) {
                spawnProjectile(target.isVehicle() ? 36 : projId, target.posX, target.posY);
                break;
            }
            int dist = Constants.dashDist;
            spawnProjectile(projId, ((isFacingLeft() ? -Constants.dashDist : dist) << 8) + posX, posY);
            break;
        }
        case 43:
            updateSwing(44);
            break;
        case 44:
            // Key 1 in state 44 jumps toward endX/endY, set by setState(43).
            if (GameScreen.isKeyHeld(1)) {
                child2 = null;
                startFlight(posX, posY, endX, endY);
            }
            break;
        case 45:
            updateRope();
            break;
        case 46:
            updateSwing(47);
            break;
        case 47:
            updateAirDash();
            break;
        case 48:
            // State 48 repeats while attack is held and the slot pays for it; otherwise it returns
            // to 47.
            if (sprite.isDone()) {
                int costType = currentType();
                boolean canHold = canUseSlot(costType);
                if (isAttackPressed() && canHold) {
                    int costIdx = costType * 6 + 4;
                    setSlotCount(currentCount() - Constants.slotCost[costIdx]);
                    setState(48);
                    break;
                }
                setState(47);
                break;
            }
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox)) {
                if (target != null) {
                    spriteSet = objectDistance(target) & 0x3fffffff;
                } else {
                    spriteSet = 0;
                    if (isFacingLeft())
                        spriteSet = AngleConstants.spriteSetA;
                }
                GameScreen.createSprite(1, spriteSet, hitBox[0], hitBox[1],
                        depth, posX, posY, isSpecialSlot(), 0);
            }
            break;
        case 49:
            if (sprite.isDone())
                setState(47);
            break;
        case 50: {
            // State 50 stands ready: key mask 1028 enters 56, and a paid attack enters 51.
            if (GameScreen.isKeyHeld(1028))
                setState(56);
            int type = currentType();
            boolean ok = canUseSlot(type);
            if (isAttackPressed() && ok && ok) {
                int ci = type * 6 + 4;
                setSlotCount(currentCount() - Constants.slotCost[ci]);
                setState(51);
            }
            updateCarryOffset();
            break;
        }
        case 51:
            updateJump();
            break;
        case 52:
            updateLand2();
            break;
        case 53:
            updateTimedJump();
            break;
        case 54:
            updateRise();
            break;
        case 55:
            updateFloat();
            break;
        case 56:
            updateLand();
            break;
        case 57:
            updateWalk();
            break;
        case 58:
            updateMountAim();
            break;
        case 59:
            updateSlide();
            break;
        case 60:
            updateMoveAim();
            break;
        case 61:
            updateStop();
            break;
        case 62:
            updateRideExit();
            break;
        case 63:
            updateSwap();
            break;
        case 64:
            updateDashRest();
            break;
        case 65:
            updateThrow();
            break;
        case 66:
            updateGuard();
            break;
        case 67:
            updateWait();
            break;
        case 68:
            updateWaitHit();
            break;
        case 69:
            updateMountDrop();
            break;
        case 70:
            updateLaunch();
            break;
        case 71:
            updateHoverFollow();
            break;
        case 72:
            updateCarry();
            break;
        case 73:
            updateHook();
            break;
        case 74:
            updateDrag();
            break;
        case 75:
            updateEnd77();
            break;
        case 76:
            updateEnd();
            break;
        case 77:
            updateSpecial();
            break;
        case 78:
            updateUp();
            break;
        case 79:
            updateFinale();
            break;
        case 80:
            updateTimedScene();
            break;
        case 82:
            updateBlock();
            break;
        case 83:
            updateSpawn();
            break;
        case 84:
            updateSpin();
            break;
        case 85:
            updateReturn();
            break;
        case 86:
            updateRespawn();
            break;
        case 87:
            updateShiftLeft();
            break;
        case 88:
            updateShiftRight();
            break;
        case 89:
            updateBar();
            break;
        case 90:
            updateBarEnd();
            break;
        case 91:
            updateBarLoop();
            break;
        default:
            break;
        }

        // The states only set and clip the speeds (moveWithCollision puts the position back); the
        // move itself is made here, once a frame, as for the other actors.
        applySpeed();
        updateAnimation();
        tickSprites();
    }

    /**
     * On foot (no mount, or a boss or platform mount) a target counts as reachable when it lies
     * within the current weapon's range in front of the hero, as distanceTo measures it.
     */
    private boolean canReach(Actor other) {
        return distanceTo(other, targetRange()) != -1;
    }

    /**
     * Only type 2 uses attackRange; every other type, including 0, uses jumpRange.
     */
    final int targetRange() {
        int t = currentType();
        return t != 1 && t != 4 && t != 5 && t != 6
                ? (t == 2 ? StateConstants.attackRange : StateConstants.jumpRange)
                : StateConstants.jumpRange;
    }

    /**
     * Only platforms (type 38) are let go here; the hero's limit returns to the whole map.
     */
    public final void detach(Actor other) {
        if (other.type == 38) {
            child2 = null;
            resetPlayState();
            resetBoundsB();
        }
    }

    /**
     * Links the mount both ways and enters its ride state: a platform copies its bounds into
     * boundsB in pixels; type 36 starts 73; type 33 starts 57 and is recorded as lastMount when it
     * is a ride; a type 1 boss starts 68, and any other type 1 starts 59 with both actors raised
     * by an offset.
     */
    public final void attachTo(Actor newMount) {
        this.child2 = newMount;
        this.child2.parent = this;
        if (newMount.type == 38) {
            this.child2.updateBounds(1);
            boundsB[0] = this.child2.bounds2[0] >> 8;
            boundsB[1] = this.child2.bounds2[1] >> 8;
            boundsB[2] = this.child2.bounds2[2] >> 8;
            boundsB[3] = this.child2.bounds2[3] >> 8;
        } else {
            if (newMount.type == 36) {
                setState(73);
                newMount.setDamageState(2);
                heightOffset = 0;
                newMount.resetPlayState();
                GameScreen.clearFlags(8);
                return;
            }
            if (newMount.type == 33) {
                setState(57);
                newMount.state = 4;
                heightOffset = 0;
                if (isMountedRide()) {
                    GameScreen.lastMount = this.child2;
                    GameScreen.selectCameraTarget(26);
                }
                this.child2.posX = posX;
                this.child2.posY = posY;
                GameScreen.clearFlags(7);
            } else if (newMount.type == 1) {
                if (newMount.params[3] == 3) {
                    setState(68);
                    newMount.setState3(3);
                    heightOffset = Constants.dropOffset;
                    this.child2.heightOffset = Constants.dropOffset;
                } else {
                    setState(59);
                    newMount.setState3(4);
                    newMount.setAnim(6, 1);
                    heightOffset = Constants.walkDelay;
                    this.child2.heightOffset = Constants.walkDelay;
                    GameScreen.clearFlags(7);
                }
            }
        }
        newMount.resetPlayState();
    }

    /**
     * Refill gauge above the hero, hidden in states 6 to 8, 27 and 89 to 91. While the countdown
     * runs, frame 146 is clipped to (max - left) * 42 / max pixels, so it fills as the countdown
     * runs; example: max 60 and 15 left give 31 pixels. Afterwards animation 148 plays once and
     * both sprites are dropped.
     */
    final void drawCharge(ClipTarget g) {
        if (this.state != 89 && this.state != 90 && this.state != 91
                && this.state != 27 && this.state != 6 && this.state != 8 && this.state != 7) {
            int charge = params[11];
            int maxCharge = Constants.slotCost[GameScreen.player.currentType() * 6 + 3];
            if (charge > 0) {
                updateBounds(4);
                if (effect == null) {
                    effect = new Sprite(GameScreen.images[4], screenX, screenY);
                    effect.setAnim(147, -1);
                }
                if (animBody == null) {
                    animBody = new Sprite(GameScreen.images[4], screenX, screenY);
                    animBody.setAnim(150, -1);
                }
                if (effect != null && effect.getSheet() == GameScreen.images[4]) {
                    int barY = GameScreen.toScreenY(bounds[1]);
                    int barFill = (maxCharge - charge) * 42 / maxCharge;
                    GameScreen.setClip(g, screenX - 21, 0, barFill, Constants.screenHeight);
                    effect.getSheet().drawFrame(g, 146, 0, screenX, barY, 0);
                    GameScreen.setClip(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
                    effect.setPosition(screenX, barY);
                    effect.draw();
                }
                if (animBody != null && animBody.getSheet() == GameScreen.images[4]) {
                    int barY = GameScreen.toScreenY(bounds[1]);
                    animBody.setPosition(screenX, barY);
                    animBody.draw();
                }
            } else {
                if (animBody != null && animBody.getSheet() == GameScreen.images[4]) {
                    updateBounds(4);
                    int barY = GameScreen.toScreenY(bounds[1]);
                    animBody.setPosition(screenX, barY);
                    animBody.draw();
                }
                if (effect != null && effect.getSheet() == GameScreen.images[4]) {
                    updateBounds(4);
                    if (effect.getAnimId() != 148) {
                        effect.setAnim(148, 1);
                    }
                    int barY = GameScreen.toScreenY(bounds[1]);
                    effect.setPosition(screenX, barY);
                    effect.draw();
                    if (effect.isDone()) {
                        effect = null;
                        animBody = null;
                    }
                }
            }
        }
    }

    final void setInputEnabled(boolean v) {
        inputEnabled = v;
    }

    /**
     * Lowers the hero by spawnDrop and starts the state 34 flight from (sx, sy) to (tx, ty).
     */
    final void startFlight(int sx, int sy, int tx, int ty) {
        posY += BattleConstants.spawnDrop;
        flightTicks = 0;
        flightStartX = sx;
        flightStartY = sy;
        endX = tx;
        endY = ty;
        setState(34);
    }

    /**
     * Draws the rope or grapple line in white with a second coloured line one pixel lower and to
     * the right; during a dialog with ScriptRunner.targetFound the start moves to the hit box when
     * all four of its values are nonzero.
     */
    final void drawAimLine(ClipTarget g) {
        if (this.state == 45 || this.state == 46 || this.state == 71
                || this.state == 7 || this.state == 43 || this.state == 44
                || (GameScreen.activeDialog != null && ScriptRunner.targetFound)) {
            if (GameScreen.activeDialog != null && ScriptRunner.targetFound) {
                updateBounds(2);
                if (hitBox[1] != 0 && hitBox[3] != 0
                        && hitBox[0] != 0 && hitBox[2] != 0) {
                    curX = hitBox[0];
                    curY = hitBox[1];
                }
            }
            int sx0 = GameScreen.toScreenX(curX);
            int sy0 = GameScreen.toScreenY(curY);
            int sx1 = GameScreen.toScreenX(aimX);
            int sy1 = GameScreen.toScreenY(aimY);
            g.setColor(16777215);
            GameScreen.drawLine(g, sx0, sy0, sx1, sy1);
            g.setColor(4915190);
            GameScreen.drawLine(g, sx0 + 1, sy0 + 1, sx1 + 1, sy1 + 1);
        }
    }

    /**
     * Runs the entry action for newState and stores it last, so entry code still sees the old
     * state: setState(27) picks animation 115 when the hero was swinging. Names are logged only
     * for states within stateNames.
     */
    public final void setState(int newState) {
        if (newState < StateConstants.stateNames.length) {
            GameScreen.logDebug(new StringBuffer()
                    .append("Set Hero State: ")
                    .append(StateConstants.stateNames[newState])
                    .toString());
        }

        switch (newState) {
        case 1:
            climbTicks = 0;
            playIdleAnim(-1);
            break;
        case 2:
            setAnim(2, -1);
            break;
        case 8:
            setAnim(65, 1);
            break;
        case 9:
            setAnim(GameScreen.randomRange(7, 9), 1);
            break;
        case 10:
            setAnim(10, 1);
            break;
        case 11:
            resetPlayState();
            setAnim(72, -1);
            break;
        case 13:
            resetPlayState();
            setAnim(73, 1);
            break;
        case 14:
            resetPlayState();
            setAnim(188, 1);
            break;
        case 15:
            // The hero's position is taken from the carried actor before that actor is told about
            // the move.
            posX = carriedTarget.posX;
            posY = carriedTarget.posY;
            carriedTarget.moveBy(posX, posY, false);
            setAnim(190, -1);
            break;
        case 16:
            setAnim(190, -1);
            break;
        case 17:
            resetPlayState();
            setAnim(189, 1);
            break;
        case 18:
            setAnim(12, 1);
            break;
        case 19:
            knockTicks = 0;
            setAnim(GameScreen.randomRange(7, 9), 1);
            break;
        case 20:
            setAnim(13, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 21:
            setAnim(16, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 22:
        case 24:
            // Initial roll speed per pressDir, a slide probe and a trial move; the resulting
            // speeds are kept for deceleration. State 22 keeps the animation 5 that state 1 set.
            GameScreen.selectCameraTarget(16);
            if (newState != 22)
                setAnim(171, 1);
            switch (pressDir) {
            case 1:
                moveY = -Constants.rollSpeedY;
                probeVertical(true);
                break;
            case 2:
                moveX = -Constants.rollSpeedX;
                probeHorizontal(true);
                break;
            case 3:
                moveY = Constants.rollSpeedY;
                probeVertical(false);
                break;
            case 4:
                moveX = Constants.rollSpeedX;
                probeHorizontal(false);
                break;
            default:
                break;
            }
            applyMove();
            dashSpeedX = moveX;
            dashSpeedY = moveY;
            break;
        case 23:
        case 25:
            if (newState == 23)
                setAnim(6, 1);
            else
                setAnim(172, 1);
            applyMove();
            break;
        case 26: {
            resetPlayState();
            updateCell();
            setAnim(1, 1);
            break;
        }
        case 27:
            if (isSwingAnim()) {
                setAnim(115, 1);
                break;
            }
            setAnim(11, 1);
            break;
        case 28:
            setAnim(66, 1);
            GameScreen.selectCameraTarget(17);
            break;
        case 29:
            if (currentType() == 1) {
                GameScreen.selectCameraTarget(18);
            } else {
                GameScreen.selectCameraTarget(19);
                if (GameScreen.coins == 0)
                    getSheet().setPalette(0);
            }
            setAnim(68, 1);
            break;
        case 30:
            setAnim(102, 1);
            break;
        case 31:
            resetPlayState();
            setAnim(31, 1);
            break;
        case 32:
            resetPlayState();
            setAnim(34, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 34:
            setAnim(56, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 35:
            playIdleAnim(-1);
            break;
        case 37:
            airAnim = 193;
            setAnim(airAnim, -1);
            break;
        case 38:
            setAnim(195, -1);
            break;
        case 39:
            resetPlayState();
            setAnim(196, 1);
            break;
        case 40:
            resetPlayState();
            setAnim(197, 1);
            break;
        case 41:
        case 42:
            resetPlayState();
            if (newState == 41) {
                // Each entry into state 41 spends one of params[10], never going below 0.
                --params[10];
                if (params[10] <= 0)
                    params[10] = 0;
            }
            setAnim(1, 1);
            break;
        case 43:
            setAnim(267, 1);
            // Swing pivot at the top centre of the blockedIds rectangle; the angle from it to the
            // hero reaches the rest angle over frameCount frames while the spiral closes by
            // noosePush.
            aimX = homeX = (GameScreen.blockedIds[0] + GameScreen.blockedIds[2]) / 2;
            aimY = homeY = GameScreen.blockedIds[1];
            swingAngle = GameScreen.scaleColor(posX - homeX, posY - homeY);
            swingAngle = GameScreen.toFixed(swingAngle);
            swingSpeed = (GameScreen.toFixed(AngleConstants.startAngle) - swingAngle) / frameCount();
            swingRadius = Constants.ropeLength;
            swingEnd = StateConstants.noosePush;
            swingStep = swingEnd / frameCount();
            curX = posX;
            curY = posY;
            endX = aimX;
            endY = posY;
            // Faces the pivot; an equal x keeps the facing.
            if (aimX - posX >> 8 > 0) {
                setFacing(false);
                break;
            }
            if (aimX - posX >> 8 < 0)
                setFacing(true);
            break;
        case 44:
            resetPlayState();
            setAnim(268, -1);
            break;
        case 45:
            ++depth;
            setAnim(59, 1);
            break;
        case 46:
            setAnim(59, 1);
            break;
        case 47:
            resetPlayState();
            resetSlot(0);
            setAnim(113, -1);
            break;
        case 48:
            moveX = 0;
            setAnim(116, 1);
            break;
        case 49:
            resetPlayState();
            setAnim(114, 1);
            break;
        case 50:
            resetSlot(0);
            setAnim(113, -1);
            break;
        case 51:
            setAnim(116, 1);
            break;
        case 52:
            setAnim(114, 1);
            break;
        case 53:
            setAnim(270, 1);
            break;
        case 54:
            setAnim(37, 1);
            break;
        case 55:
            resetPlayState();
            updateCarryOffset();
            setAnim(192, 1);
            break;
        case 56:
            setAnim(15, 1);
            break;
        case 57:
            resetPlayState();
            // child2 must be set when state 57 starts.
            if (child2.isIdle())
                setAnim(40, -1);
            else
                setAnim(75, -1);
            child2.detachMount();
            break;
        case 58:
            setAnim(76, 1);
            break;
        case 59:
            setAnim(133, 1);
            break;
        case 60:
            resetPlayState();
            setAnim(1, -1);
            break;
        case 61:
            setAnim(GameScreen.randomRange(7, 9), 1);
            break;
        case 62:
            setAnim(31, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 63:
            resetPlayState();
            setAnim(139, -1);
            // States 63 to 66 pair a hero animation with a mount animation.
            child2.setAnim(7, -1);
            break;
        case 64:
            setAnim(140, -1);
            child2.setAnim(8, -1);
            break;
        case 65:
            setAnim(141, 1);
            child2.setAnim(9, 1);
            break;
        case 66: {
            GameScreen.createIconSprite(posX, posY, 32, isFacingLeft());
            setAnim(142, 1);
            child2.setAnim(9, 1);
            break;
        }
        case 67:
            setAnim(143, 1);
            break;
        case 68: {
            setAnim(137, 1);
            child2.updateBounds(0);
            int targetX = child2.boxMinAt(0);
            // Approach to the boss mount over frameCount + 2 frames, ending dropOffset pixels
            // above the bottom of its box.
            int targetY = child2.boxMaxAt(0) - (Constants.dropOffset << 8);
            moveX = (targetX - posX) / (frameCount() + 2);
            moveY = (targetY - posY) / (frameCount() + 2);
            GameScreen.selectCameraTarget(27);
            break;
        }
        case 69:
            resetPlayState();
            setAnim(138, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 70:
            setAnim(87, 1);
            break;
        case 71:
            // Animation 89 when the aim point's y is at or beyond the line start's, 90 otherwise.
            if (aimY >= curY) {
                setAnim(89, 1);
                break;
            }
            setAnim(90, 1);
            break;
        case 72:
            setAnim(15, 1);
            GameScreen.selectCameraTarget(27);
            break;
        case 73:
            resetPlayState();
            moveX = Config.camMin;
            setAnim(262, -1);
            GameScreen.player.sprite.play(17, -1, true);
            break;
        case 74:
            GameScreen.clearFlags(4);
            // setSlotType also resets the slot to type 6's default amounts.
            setSlotType(6);
            setAnim(176, -1);
            break;
        case 75:
            setAnim(100, 1);
            break;
        case 76:
            setAnim(101, 1);
            break;
        case 77:
            setAnim(94, -1);
            break;
        case 78:
            setAnim(95, -1);
            break;
        case 79:
            playIdleAnim(-1);
            break;
        case 80:
            resetPlayState();
            playIdleAnim(-1);
            break;
        case 81:
            resetPlayState();
            playIdleAnim(-1);
            break;
        case 82:
            playAirAnim(-1);
            break;
        case 83:
            resetPlayState();
            playIdleAnim(-1);
            break;
        case 84:
            playAirAnim(-1);
            break;
        case 85:
            resetPlayState();
            setAnim(188, 1);
            break;
        case 86:
            setFacing(GameScreen.player.isFacingLeft());
            setAnim(208, 1);
            break;
        case 87:
            resetPlayState();
            setAnim(210, 1);
            break;
        case 88:
            resetPlayState();
            setAnim(211, 1);
            break;
        case 89:
            setAnim(1, -1);
            // A new bar round starts with a fresh barTimer.
            barTimer = 0;
            break;
        case 90:
            setAnim(212, 1);
            break;
        case 91:
            setAnim(214, 1);
            break;
        default:
            break;
        }

        this.state = newState;
    }
}
