/*
 * Runs the player unit one tick at a time. update first advances the reload and slot-switch timers
 * and tests the hazards in GameScreen.menuItems through applyHit. It then picks a target, a hook
 * point and a mount from GameScreen.npcs, and dispatches on state to a handler that sets speeds,
 * frames or positions; finishUpdate applies the speeds. setState runs a state's entry action,
 * mostly a frame through setAction, and stores the number last; many handlers move on when
 * sprite.isDone(). Movement is a trial move: applyStep and the probes move, read the tile cache
 * and put the position back, leaving clipped speeds and slide bits in contactMask. Weapons live in
 * slotData, three ints per slot read against six UiConfig.weaponStats entries per kind, and the
 * static limit arrays, cursor fields and timed-event fields are shared with the static setup and
 * draw methods.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * The player character: state machine, movement, weapon slots, target selection,
 * lasso and follower handling.
 */
final class Actor extends Unit {
    /**
     * Countdown for the two timed events: updateHeal (state 79) takes one off per tick, and
     * updateTimedSwap (state 80) takes MathUtil.frameDelta. setPendingA and setPendingB load it
     * together with flashMax. drawProgressBar fills timer * 50 / max pixels in red, so the bar
     * shrinks from full to empty.
     */
    private static int flashTimer;
    private static int flashMax;
    /**
     * Bit number of the key the timed event waits for: updateHeal tests GameScreen.mapKeyCode(1 <<
     * flashSprite), so a value of 3 asks for the mask 8 before mapping.
     */
    private static int flashSprite;
    /**
     * Node that the arc shots of updateHeal land near: each end point is its x and y plus a random
     * offset of -20 to 20 pixels, converted to fixed point.
     */
    private static PathNode flashTarget;
    /**
     * Chain id handed to Unit.refreshChain when the dialog of state 80 ends, whether it is
     * answered with 1, answered with 2 or timed out.
     */
    private static int pendingA;
    /**
     * Animation played when that dialog is answered with 1.
     */
    private static int pendingB;
    public static boolean debugFlag;
    /**
     * Misses in the cursor minigame, counted by updateCursor: the fifth sends gameCore to state
     * 15, and earlier ones send it to state 35. updateCursorPick uses the count to pick a text id
     * from fadeDelays.
     */
    static int attemptCount;
    /**
     * Screen x of the moving cursor. A value of 0 means it has not started, so updateCursor puts
     * it at the left end of its 44-pixel track.
     */
    private static int cursorX;
    /**
     * 1 while the cursor moves towards positive x, 0 while it moves back.
     */
    private static int cursorDir;
    /**
     * Ticks since the last judgement; at 80 the minigame judges the cursor as if the key had been
     * pressed.
     */
    private static int cursorTick;
    /** Screen bounds in pixels: left, top, right, bottom. */
    public static int[] limitMin = new int[4];
    /** Bounds of the platform partner in pixels: left, top, right, bottom. */
    public static int[] limitMax = new int[4];
    /** Directional animation tables, indexed by 45-degree sector (0-8). */
    private static int[] frameSetA = {21, 22, 23, 22, 21, 20, 19, 20, 21};
    /**
     * Each table maps a sector index s = (degrees + 23) / 45 to a frame: 90 degrees gives 113 / 45
     * = 2, and 359 degrees gives 382 / 45 = 8. Entries 1 and 3 are equal, and so are entries 5 and
     * 7, so sectors mirrored across the vertical share a frame; setSlotIndex flips the sprite for
     * sectors 3 to 5.
     */
    private static int[] frameSetB = {44, 45, 46, 45, 44, 43, 42, 43, 44};
    private static int[] frameSetC = {125, 126, 127, 126, 125, 124, 123, 124, 125};
    private static int[] frameSetD = {158, 159, 160, 159, 158, 157, 156, 157, 158};
    /**
     * E and K break that pattern: their entries 0 to 3 repeat one frame while entries 4 to 7
     * differ, so these two sets are not mirrored.
     */
    private static int[] frameSetE = {168, 168, 168, 168, 170, 169, 166, 167, 168};
    private static int[] frameSetF = {26, 27, 28, 27, 26, 25, 24, 25, 26};
    private static int[] frameSetG = {49, 50, 51, 50, 49, 48, 47, 48, 49};
    private static int[] frameSetH = {130, 131, 132, 131, 130, 129, 128, 129, 130};
    private static int[] frameSetI = {148, 149, 150, 149, 148, 147, 146, 147, 148};
    private static int[] frameSetJ = {153, 154, 155, 154, 153, 152, 151, 152, 153};
    private static int[] frameSetK = {163, 163, 163, 163, 165, 164, 161, 162, 163};
    /** Text ids shown after each attempt of the cursor minigame. */
    private static int[] fadeDelays = {100, 103, 105, 107, 109};
    /**
     * Unit aimed at, from the selection in update, or a lock-on unit written straight over it.
     * Attacks take facing from it, and the lasso (weapon kind 5) turns it into a follower after a
     * long enough hold.
     */
    Unit target;
    /**
     * Number of used entries in followers; addFollower stops at 10 and clearFollowers sets it back
     * to 0.
     */
    private int followerCount;
    /**
     * Target of the previous selection, kept by setTargetUnit before it overwrites target.
     */
    Unit previousTarget;
    /**
     * Set to 30 whenever a target exists after selection and counted down once per update. While
     * it is above 0, pickAnimCode keeps the aimed frames, so losing the target for fewer than 30
     * ticks does not drop the aim pose.
     */
    private int targetTimer;
    /**
     * Cleared on every update outside states 22 and 23.
     */
    TileLayer hitLayer;
    /** Active weapon slot index (0 or 1). */
    int slot;
    /**
     * Number of units let go by the last lasso release: followerCount, or 1 when only the target
     * was released.
     */
    int dropCount;
    private int sleepFrame;
    /**
     * Cursor speed in pixels per tick for state 74. It grows by 6 for each tick a direction is
     * held and is capped at 16, so holding gives 6, 12, then 16 once 18 is capped; it drops to 0
     * on release.
     */
    private int nudgeX;
    private int nudgeY;
    /**
     * Direction to the unit last passed to distanceTo, masked with 0x3fffffff; target selection
     * copies it into facing for the best candidate.
     */
    private int targetDist;
    /**
     * Per-tick angle change of the arc and swing states, in the fixed point of angleAcc.
     */
    private int angleStep;
    /**
     * Ticks until swingPower next drops by one during a swing; it is reloaded with 20 after each
     * drop.
     */
    private int chargeTimer;
    private int chargeDelay;
    /**
     * Secondary item. Only kind 1 has behaviour here: the throw of states 6 and 7, started by
     * updateItemKind.
     */
    int itemKind;
    /**
     * End point of the curve of states 31 and 32. It must be set before state 31 starts, because
     * state 32 reads its x and y on every tick.
     */
    public PathNode targetPoint;
    /**
     * Start of that curve, taken in state 31.
     */
    private int startX;
    private int startY;
    /**
     * Ticks spent in the recoil of state 19; setState(19) zeroes it, and the state moves for 8
     * ticks.
     */
    private int recoilTicks;
    /**
     * Ticks of the state 32 curve; the state ends when the count equals getLength().
     */
    public int moveCounter;
    /**
     * Remaining dash speed, with x in dashTicks and y in slideTick. Each tick of state 22 or 24
     * takes 512 off whichever is nonzero, so a 5120 dash fades out in 10 ticks.
     */
    private int dashTicks;
    private int slideTick;
    /**
     * Aim direction in the angle units of MathUtil. The sector index, the shot direction and the
     * target-less defaults of 0 and 180 degrees all come from it.
     */
    int facing;
    /**
     * Direction of the shots spawned by the firing states. startAttack copies facing into it, and
     * the hold and shoot states aim it at the target on each frame.
     */
    private int targetLast;
    /**
     * Ticks the fire key has been held during the lasso pull; startAttack resets it.
     */
    private int pullTicks;
    /**
     * Index into UiConfig.swingSpeeds while swinging. It also moves the jump-off point of
     * updatePath outward by swingPower * 20480 / 19.
     */
    private int swingPower;
    /**
     * Current swing or arc angle in fixed point. At 90 degrees the player hangs directly below
     * originY, since posY = originY + radius * sin.
     */
    private int angleAcc;
    /**
     * Distance from the pivot; the products with MathUtil.cosFixed and sinFixed are scaled back
     * with >> 8.
     */
    private int radius;
    /**
     * Arc countdown: updateArc takes radiusStep off it each tick and switches state when
     * MathUtil.fromFixed of it is 0. In the rope throw it holds the throw length instead.
     */
    private int phaseTick;
    private int radiusStep;
    /**
     * Tick counter of the jump curve in state 34 and of the mount-to-mount jump in updateGrab.
     */
    private int waitCounter;
    /**
     * Rope anchor that the item-1 throw swings or spirals on; update clears it outside states 6
     * and 45.
     */
    Unit carryTarget;
    /**
     * Nearest hook candidate ahead on the facing side, searched on each update. updateItemKind
     * copies it into hookTarget when its attrs[1] is above 0.
     */
    Unit highTarget;
    /**
     * Unit the thrown hook was aimed at; state 7 acts on it when the throw animation ends.
     */
    Unit hookTarget;
    /**
     * Nearest free mount within 400, found while GameScreen.hasAnimFlag() is set. Pressing key 1
     * in the riding states boards it.
     */
    Unit activeTarget;
    /**
     * Mount being boarded. The jump and port states follow its position until attachPartner takes
     * over, and then clear it.
     */
    Unit followTarget;
    /**
     * Nodes taken from the rope anchor's attrs[3] and attrs[4]. The beam walk of state 47 stops
     * short of routeA.x, and the jumps off a swing land at routeA or routeB.
     */
    private PathNode routeA;
    private PathNode routeB;
    /**
     * Start of the state 34 jump curve in fixed point, set by startJump.
     */
    private int jumpFromX;
    private int jumpFromY;
    /**
     * End of a jump curve: fixed-point world coordinates when startJump sets it for state 34,
     * screen pixels when updateGrab sets it.
     */
    public int targetW;
    public int targetH;
    /**
     * Rope start drawn by drawTrail; the arc and swing states also keep it at the player's
     * position.
     */
    private int aimX;
    private int aimY;
    /**
     * Pivot of the arc and swing states, and start of the hook rope.
     */
    public int originX;
    public int originY;
    /**
     * Rope end drawn by drawTrail.
     */
    int targetX;
    int targetY;
    /**
     * Units caught by the lasso, in catch order; only the first followerCount entries are valid.
     */
    private Unit[] followers = new Unit[10];
    /** Whether the player can act. */
    boolean active = true;
    /**
     * While true, the double-tap dash of state 1 does not start.
     */
    boolean blocked = false;
    /**
     * While false, update clears the input flags 16350 on each tick; initSlots sets it back to
     * true.
     */
    private boolean initialized = true;
    int spare = 0;
    /** Slide directions found by the wall probes: 1 up, 4 down, 8 left, 0x10 right. */
    private int contactMask = 0;
    /** Two slots of three values each: weapon kind, ammo, reserve ammo. */
    public int[] slotData = new int[6];
    /**
     * Direction of the running dash: 1 and 3 move along y (negative, positive), 2 and 4 move along
     * x (negative, positive), and 0 means none. The dash ends once the speed on its own axis has
     * decayed to 0.
     */
    private int dashDir = 0;
    public boolean flagSet = false;
    public int lockA = 0;
    public int lockB = 0;
    /**
     * Ticks left during which applyHit ignores hits. update counts it down and floors it at 0, and
     * setStunTimer never lengthens a running window.
     */
    public int stunTimer = 0;
    /**
     * While above 0, state 22 or 24 counts it down instead of decaying the dash, and moves to
     * state 23 when it reaches 0.
     */
    private int dashDelay = 0;
    /**
     * Ticks state 2 has spent with the ladder pattern under or above the player; six are needed
     * before state 20 or 21 starts. setState(1) resets it.
     */
    private int repeatCount = 0;
    /**
     * Riding speeds in 8.8 fixed point, where 3072 is 12 pixels per tick. walkSpeed holds the
     * screen position, backSpeed and runSpeed let the player fall back or move forward, and
     * jumpSpeed is the vertical speed and also the slide speed on mounts of type 1 or 33.
     * setSpeedPreset replaces all four.
     */
    public int walkSpeed = 3072;
    private int jumpSpeed = 1792;
    public int backSpeed = 2048;
    private int runSpeed = 4096;
    /** The speed below which the camera follows the player's own speedX. */
    final int maxSpeed = 6;
    /**
     * Frame forced in place of the normal one through resolveFrame; -1 means none. Target
     * selection sets 26 for a touching enemy or a near unit and clears its own 26 on each tick, a
     * hit of cause 14 sets 27, and updateHeal sets 29 on gameCore.
     */
    public int overrideFrame = -1;
    /**
     * Swing acceleration per tick, recomputed by resetSwing from UiConfig.swingSpeeds.
     */
    private int angleStepBase = MathUtil.angleFromIndex(8);

    private void queueAnim(int anim, int mode) {
        setAction(anim, mode);
    }

    /**
     * Starts a straight or diagonal move along x: sets the signed speed, then probeHorizontal
     * tests it and may set a slide bit in contactMask. moveRange does not use the returned idle
     * code.
     */
    private int stepHorizontalAnim(boolean toLeft, boolean keepContact, int speed) {
        if (toLeft) {
            this.speedX = -speed;
        } else {
            this.speedX = speed;
        }
        probeHorizontal(toLeft);
        // Diagonal moves pass keepContact as false and drop any slide bit, so only a straight move
        // slides around a corner.
        if (!keepContact) {
            contactMask = 0;
        }
        return pickIdleCode();
    }

    /** Moves along one axis with tile collision, sliding around corners found by the probes. */
    private void moveWithContact(int posX, int posY, int speedX, int speedY, int turnRate, int driftY,
            boolean horizontal) {
        // Works out clipped speeds rather than making a move. posX and posY are the position
        // before the step; the unit is moved by the speeds to read the cells it lands in, and the
        // position is put back at the end. Only the speed fields stay changed, for finishUpdate to
        // apply.
        computeCell();
        // Edges before the move, from which moveStepX and moveStepY measure the gap to the next
        // boundary.
        int top = bounds2[1];
        int bottom = bounds2[3];
        int left = bounds2[0];
        int right = bounds2[2];
        // Trial move by the given speeds plus the extra offsets, followed by a fresh cell cache
        // for the new place.
        moveBy(turnRate, driftY, speedX, speedY);
        refreshCell(true);
        // When the moving side is blocked, the speed becomes the distance to the tile edge (or to
        // the partner's limit) and the extra offset is dropped.
        if (this.speedX > 0 && !isPassable(2) || this.speedX < 0 && !isPassable(0)) {
            speedX = moveStepX(left, right, this.speedX);
            turnRate = 0;
        }
        if (this.speedY > 0 && !isPassable(3) || this.speedY < 0 && !isPassable(1)) {
            speedY = moveStepY(top, bottom, this.speedY);
            driftY = 0;
        }
        // Cell of the start position. A cell is 20 pixels, so posX 25600 (100 pixels) is in cell
        // 5.
        int cellX = (posX >> 8) / 20;
        int cellY = (posY >> 8) / 20;
        boolean slid = false;
        // A slide bit from the probes takes effect only when isNotFlagged is false for the tile
        // next to the start cell on that side and the screen bound on that side has not been
        // reached. The slide then replaces the speed on the other axis.
        if ((contactMask & 1) != 0 && !isNotFlagged(GameScreen.getTileValue(cellX, cellY - 1)) && !isBlockedRange(1)) {
            int slideUp = -slideSpeedY();
            // Mounts of type 1 or 33 slide at jumpSpeed; on foot the slide speed depends on the
            // state.
            speedY = partner != null && (partner.type == 1 || partner.type == 33) ? -jumpSpeed : slideUp;
            slid = true;
        }
        if ((contactMask & 4) != 0 && !isNotFlagged(GameScreen.getTileValue(cellX, cellY + 1)) && !isBlockedRange(3)) {
            int slideDown = slideSpeedY();
            speedY = partner != null && (partner.type == 1 || partner.type == 33) ? jumpSpeed : slideDown;
            slid = true;
        }
        if ((contactMask & 8) != 0 && !isNotFlagged(GameScreen.getTileValue(cellX - 1, cellY)) && !isBlockedRange(0)) {
            int slideLeft = -slideSpeedX();
            speedX = partner != null && (partner.type == 1 || partner.type == 33) ? -jumpSpeed : slideLeft;
            slid = true;
        }
        if ((contactMask & 0x10) != 0) {
            cellX++;
            if (!isNotFlagged(GameScreen.getTileValue(cellX, cellY)) && !isBlockedRange(2)) {
                int slideRight = slideSpeedX();
                speedX = partner != null && (partner.type == 1 || partner.type == 33) ? jumpSpeed : slideRight;
                slid = true;
            }
        }
        // The horizontal pass writes back only the x speed and offset, and the vertical pass only
        // the y ones.
        if (horizontal) {
            this.speedX = speedX;
            this.turnRate = turnRate;
        } else {
            this.speedY = speedY;
            this.boundsBottom = driftY;
        }
        // An up or down slide found during the horizontal pass changes speedY, so all four values
        // are written. On that pass this needs speedY to still be 0, because a nonzero speedY gets
        // its own vertical pass next.
        if ((contactMask & 5) != 0 && (!horizontal || slid && this.speedY == 0)) {
            this.speedX = speedX;
            this.turnRate = turnRate;
            this.speedY = speedY;
            this.boundsBottom = driftY;
        }
        // In the same way, a left or right slide found on a pass that leaves speedX at 0 is
        // written out with both axes.
        if ((contactMask & 0x18) != 0 && slid && this.speedX == 0) {
            this.speedX = speedX;
            this.turnRate = turnRate;
            this.speedY = speedY;
            this.boundsBottom = driftY;
        }
        // Undoes the trial move.
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * True while limitMax on that side still holds the value resetLimitB writes (0 for left and
     * top, the HUD size for right and bottom), meaning no partner bound applies there. moveStepX
     * and moveStepY then fall back to tile steps.
     */
    private static boolean atPartnerLimit(int side) {
        boolean atLimit;
        switch (side) {
            case 0:
                atLimit = limitMax[0] == 0;
                break;
            case 1:
                atLimit = limitMax[1] == 0;
                break;
            case 2:
                atLimit = limitMax[2] == GameScreen.hudValues[2];
                break;
            case 3:
                atLimit = limitMax[3] == GameScreen.hudValues[3];
                break;
            default:
                atLimit = false;
                break;
        }
        return atLimit;
    }

    private void setIdleAnim(int unused) {
        setAction(pickAnimCode(), -1);
    }

    /**
     * True for a lasso release frame: table E is used while isUnderwater() is true, table D
     * otherwise.
     */
    private boolean isWeaponFrame(int anim) {
        int[] frames;
        if (isUnderwater()) {
            frames = frameSetE;
        } else {
            frames = frameSetD;
        }
        for (int i = 0; i < frames.length; i++) {
            if (anim == frames[i]) {
                return true;
            }
        }
        return false;
    }

    private void setIdleAnimAltB(int unused) {
        setAction(pickIdleCode(), -1);
    }

    /**
     * Lasso pull frame for the facing sector; without a target it uses 153 or 163, the sector 0
     * entries of the same tables.
     */
    private void setPullAnim(int unused) {
        int anim;
        if (target != null) {
            int dir = (MathUtil.angleToDegrees(facing) + 23) / 45;
            anim = isUnderwater() ? frameSetK[dir] : frameSetJ[dir];
        } else {
            anim = isUnderwater() ? 163 : 153;
        }
        setAction(anim, -1);
    }

    /**
     * Release frame for the facing sector, with 158 or 168 (sector 0 of D and E) when there is no
     * target.
     */
    private void setReleaseAnim(int unused) {
        int anim;
        if (target != null) {
            int dir = (MathUtil.angleToDegrees(facing) + 23) / 45;
            anim = isUnderwater() ? frameSetE[dir] : frameSetD[dir];
        } else {
            anim = isUnderwater() ? 168 : 158;
        }
        setAction(anim, 1);
    }

    /**
     * Only kind 1 sets remap index 0 on the map. Kinds 0 and 2 to 6 set -1, and any other value
     * leaves the map as it is.
     */
    private void updateSlot(int kind) {
        switch (kind) {
            case 0:
                getMap().setRemapIndex(-1);
                break;
            case 1:
                getMap().setRemapIndex(0);
                break;
            case 2:
                getMap().setRemapIndex(-1);
                break;
            case 3:
                getMap().setRemapIndex(-1);
                break;
            case 4:
            case 5:
            case 6:
                getMap().setRemapIndex(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Slot data is three ints per slot: kind, ammo and reserve. For slot 1 the ammo is
     * slotData[4].
     */
    private void setSlotAmmo(int ammo) {
        slotData[slot * 3 + 1] = ammo;
    }

    /**
     * Screen bounds in pixels, taken from the HUD size; isBlockedRange tests the player box
     * against them.
     */
    public static void resetLimitA() {
        limitMin[0] = 0;
        limitMin[1] = 0;
        limitMin[2] = GameScreen.hudValues[2];
        limitMin[3] = GameScreen.hudValues[3];
    }

    private void setSlotReserve(int reserve) {
        slotData[slot * 3 + 2] = reserve;
    }

    /**
     * Puts limitMax back to the same screen bounds, which atPartnerLimit reads as no partner
     * limit.
     */
    public static void resetLimitB() {
        limitMax[0] = 0;
        limitMax[1] = 0;
        limitMax[2] = GameScreen.hudValues[2];
        limitMax[3] = GameScreen.hudValues[3];
    }

    /**
     * Advances the three sprites by one frame time unless flag 536870912 is set. In slow motion
     * the time is divided, so a delta of 40 with a factor of 4 advances 10.
     */
    private void animateSprites() {
        if (!hasFlag(536870912)) {
            int delta = MathUtil.frameDelta;
            if (GameScreen.slowMotion) {
                delta /= GameScreen.slowMotionFactor;
            }
            if (sprite != null) {
                sprite.advance(delta);
            }
            if (effect != null) {
                effect.advance(delta);
            }
            if (carriedSprite != null) {
                carriedSprite.advance(delta);
            }
        }
    }

    /**
     * Returns to slot 0 and starts the five-tick switch cooldown in attrs[15], which blocks
     * updateSlotCycle and canAct until update has counted it down.
     */
    private void resetSlotTimer(int unused) {
        if (slot != 0) {
            slot = 0;
            attrs[15] = 5;
        }
    }

    /**
     * No attack while the reload timer attrs[11] runs, with an empty magazine, or with no weapon.
     */
    private boolean canAttack(int kind) {
        return !isStunned() && currentSlotAmmo() > 0 && kind != 0;
    }

    /** Animation for the current weapon, aimed at the target when there is one. */
    private int pickAnimCode() {
        // Kind 0 shows frame 1. Without a target (once targetTimer has run out) or during a
        // reload, a lowered-weapon frame chosen by mount and kind is used; otherwise the frame
        // comes from the kind's table at the facing sector. Example: kind 3 facing 180 degrees
        // gives sector 203 / 45 = 4 and frameSetH[4] = 130.
        int kind = currentSlotKind();
        int code;
        if (kind == 0) {
            code = 1;
        } else if (target == null && targetTimer <= 0 || isStunned()) {
            code = isFlying() ? 186 : isSpecialCell() ? 94
                    : kind != 1 && kind != 4 ? kind == 5 ? 144 : kind == 3 ? 135 : 30 : 29;
        } else {
            int dir = (MathUtil.angleToDegrees(facing) + 23) / 45;
            // On a type 1 mount whose attrs[3] is not 3, only two tables are used, and the sprite
            // is flipped to the sector's side.
            if (isBouncingType()) {
                setSlotIndex(dir);
                code = kind != 1 && kind != 4 ? frameSetG[dir] : frameSetF[dir];
            } else {
                code = kind != 1 && kind != 4 ? kind == 5 ? frameSetI[dir] : kind == 3 ? frameSetH[dir] : frameSetG[dir]
                        : frameSetF[dir];
            }
        }
        return code;
    }

    /**
     * nextState, unless it is attack state 3 or 4, is kept as prevState, so setStateSafe can return to it
     * when the attack ends.
     * Weapon kind 6 always enters state 5. Kinds 5 and others need canAttack to enter states 4 and
     * 3.
     */
    private void startAttack(int nextState) {
        // An inactive player ignores the attack.
        if (active) {
            int kind = currentSlotKind();
            boolean canAttack = canAttack(kind);
            attrs[14] = 160;
            pullTicks = 0;
            // Kind 6 enters its throw state 5 even with an empty magazine; the other kinds keep
            // their current state when canAttack is false.
            if (kind == 6) {
                state = 5;
            } else if (kind == 5) {
                if (canAttack) {
                    state = 4;
                }
            } else if (canAttack) {
                state = 3;
            }
            // Height compared against each hazard's altitude in the hit loop of update.
            altitude = 12800;
            // Attack states are not stored, so a chained attack still returns to the state it
            // started from.
            if (nextState != 3 && nextState != 4) {
                this.prevState = nextState;
            }
            int fired;
            aim: {
                // No target: the attack fires straight along 0 degrees, or 180 when flag bit 1 is
                // set, using the kind's sector 0 frame.
                if (this.target == null) {
                    if (!canAttack) {
                        return;
                    }
                    facing = MathUtil.angleFromIndex(0);
                    if (kind == 6) {
                        if (nextState == 74) {
                            setAction(178, 1);
                        } else {
                            setAction(178, 1);
                        }
                    } else if (kind != 1 && kind != 4) {
                        if (kind == 5) {
                            setAction(153, -1);
                        } else if (kind == 3) {
                            setAction(125, 1);
                        } else {
                            setAction(44, 1);
                        }
                    } else {
                        setAction(21, 1);
                    }
                    if ((flags & 1) != 0) {
                        facing = MathUtil.angleFromIndex(180);
                        fired = 1;
                    } else {
                        fired = 1;
                    }
                } else {
                    // A near target turns the attack into state 28 when the attack started from
                    // state 1 or 2 and the target is one of these: a type 1 unit, a type 30, 31 or
                    // 27 that is neither pickup nor enemy, or a type 4 hazard.
                    if (this.target.nearPlayer()) {
                        Unit target = this.target;
                        if (!(target.type != 1 && (target.type != 30 || target.isPickup() || target.isEnemyType())
                                && (target.type != 31 || target.isPickup() || target.isEnemyType())
                                && (target.type != 27 || target.isPickup() || target.isEnemyType())
                                && (target.type != 4 || !GameScreen.isHazard(target)))
                                && (this.prevState == 1 || this.prevState == 2)) {
                            setState(28);
                            fired = 0;
                            break aim;
                        }
                    }
                    // A touching enemy or pickup leads to state 30 or 29 instead of a shot, and no
                    // ammo is spent.
                    if (this.target.isEnemyType() && this.target.hitsPlayerBody()) {
                        setState(30);
                        fired = 0;
                    } else if (this.target.isPickup() && this.target.hitsPlayerBox()) {
                        setState(29);
                        fired = 0;
                    } else {
                        if (!canAttack) {
                            return;
                        }
                        // Frame chosen by sector and kind; kind 5 starts the lasso pull instead.
                        int dir = (MathUtil.angleToDegrees(facing) + 23) / 45;
                        if (kind == 2) {
                            setAction(frameSetB[dir], 1);
                        } else if (kind == 3) {
                            setAction(frameSetC[dir], 1);
                        } else if (kind == 5) {
                            setPullAnim(-1);
                        } else {
                            setAction(frameSetA[dir], 1);
                        }
                        // A nonzero Unit.aimLock keeps type 28 units out of the distance choice in
                        // target selection.
                        Unit.aimLock = 2;
                        fired = 1;
                    }
                }
            }
            targetLast = facing;
            // Ammo is charged once per attack start, weaponStats[kind * 6 + 4] per shot, unless
            // either GameScreen flag is set.
            if (fired != 0 && !GameScreen.hasAnimFlag() && !GameScreen.hasShieldFlag()) {
                setSlotAmmo(currentSlotAmmo() - UiConfig.weaponStats[kind * 6 + 4]);
            }
        }
    }

    private boolean isAnimBusy() {
        // True for frame 1 and for the aim and lowered-weapon frames of pickAnimCode (tables F to
        // I, plus 29, 30, 135 and 144; not 186 or 94). update swaps such a frame out when the aim
        // frame would differ, and state 3 gives up its attack when it finds one.
        int code = getCellIndex();
        return code == 1 || code == 24 || code == 25 || code == 26 || code == 27 || code == 28 || code == 47
                || code == 48 || code == 49 || code == 50 || code == 51 || code == 30 || code == 128 || code == 129
                || code == 130 || code == 131 || code == 132 || code == 146 || code == 147 || code == 148
                || code == 149 || code == 150 || code == 29 || code == 135 || code == 144;
    }

    /** Idle animation for the current state and weapon. */
    private int pickIdleCode() {
        // Idle frame, checked in order: flying, carried states 15 to 18, states 37 and 38 (also
        // stored in sleepFrame), a type 1 mount with attrs[3] 3, states 77 and 78, state 12, and
        // then weapon kind.
        int code;
        if (isFlying()) {
            code = 187;
        } else if (state == 15 || state == 16 || state == 17 || state == 18) {
            code = 190;
        } else if (isSpecialAttack()) {
            code = 193;
            sleepFrame = 193;
        } else if (isWeaponPickup()) {
            code = 140;
        } else if (isSpecialCell()) {
            code = 95;
        } else if (state == 12) {
            code = 71;
        } else {
            int kind = currentSlotKind();
            code = kind != 1 && kind != 4 ? kind == 5 ? 145 : kind == 3 ? 134 : kind == 0 ? 2 : 4 : 3;
        }
        return code;
    }

    /** Moves along an arc around the origin; switches state once the phase runs out. */
    private void updateArc(int nextState) {
        // Turns by angleStep and pulls in by radiusStep on each tick. From setState(43), radius
        // 38400 and phaseTick 25600 fall together, so when phaseTick runs out the radius is 12800
        // (50 pixels). angleStep was chosen to reach 90 degrees at that moment, which leaves the
        // player 50 pixels below originY.
        angleAcc += angleStep;
        radius -= radiusStep;
        phaseTick -= radiusStep;
        // The products with cosFixed and sinFixed are scaled back by >> 8, keeping posX in the
        // same fixed point as originX.
        posX = originX + (radius * MathUtil.cosFixed(MathUtil.fromFixed(angleAcc)) >> 8);
        posY = originY + (radius * MathUtil.sinFixed(MathUtil.fromFixed(angleAcc)) >> 8);
        aimX = posX;
        aimY = posY;
        if (MathUtil.fromFixed(phaseTick) == 0) {
            setState(nextState);
        }
    }

    private boolean shouldFollow(int anim) {
        boolean result;
        // Without a partner, nothing fires from a mount.
        if (partner == null) {
            result = false;
        } else {
            switch (partner.type) {
                // Type 33 fires on frames 78 to 85; otherwise it falls through into the type 1
                // test, which fires on cell indexes 19 to 23.
                case 33:
                    if (anim >= 78 && anim <= 85) {
                        return true;
                    }
                case 1:
                    if (getCellIndex() >= 19 && getCellIndex() <= 23) {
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

    private int distanceTo(Unit other, int maxDist) {
        // Approximate distance in pixels with the vertical gap halved, so units on the same row
        // count as nearer: dx 100 and dy 40 are measured as 100 and 20. Beyond maxDist the result
        // is -1, which callers treat as out of range; targetDist is set either way.
        int dist = GameScreen.approxDistance(posX - other.posX >> 8, posY - other.posY >> 8 >> 1);
        targetDist = directionTo(other) & 0x3fffffff;
        return dist > maxDist ? -1 : dist;
    }

    private int stepVerticalAnim(boolean up, boolean keepContact, int speed) {
        if (up) {
            this.speedY = -speed;
        } else {
            this.speedY = speed;
        }
        probeVertical(up);
        return pickIdleCode();
    }

    /** Adds the movement of the platform partner. */
    private void applyStartMove() {
        // Only the flying-boost partner (type 38) carries the player, through its speeds in
        // attrs[10] and attrs[11].
        if (isFlyingBoost()) {
            // In states 2, 22 and 23 the partner's speed is added to the player's own movement.
            if (state != 2 && state != 22 && state != 23) {
                // Standing still in state 1, the player moves exactly with the partner.
                if (state == 1) {
                    speedX = 0;
                    speedY = 0;
                    speedX += partner.attrs[10];
                    speedY += partner.attrs[11];
                } else if (state == 3 || state == 56 || state == 55 || state == 52 || state == 50 || state == 51
                        || state == 6 || state == 8 || state == 28 || state == 53 || state == 54 || state == 9
                        || state == 10 || state == 19 || state == 18) {
                    // These action states replace the player's speed with the partner's outright.
                    speedX = partner.attrs[10];
                    speedY = partner.attrs[11];
                }
            } else {
                speedX += partner.attrs[10];
                speedY += partner.attrs[11];
            }
        }
    }

    private void updateIdleA() {
        if (sprite.isDone()) {
            setState(1);
        }
        applyStartMove();
    }

    private void updateIdleB() {
        if (sprite.isDone()) {
            setState(50);
        }
        applyStartMove();
    }

    private void updateShoot() {
        // When the shot animation ends, holding fire with ammo charges one more shot and repeats
        // state 51; otherwise the player returns to state 50.
        if (sprite.isDone()) {
            int kind = currentSlotKind();
            boolean canAttack = canAttack(kind);
            if (isFirePressed() && canAttack) {
                setSlotAmmo(currentSlotAmmo() - UiConfig.weaponStats[kind * 6 + 4]);
                setState(51);
            } else {
                setState(50);
            }
        } else {
            // bounds3 holds the frame's spawn box from updateBoxes(2). A zero rectangle means this
            // frame shoots nothing; any other frame spawns a shot there.
            updateBoxes(2);
            if (!GameScreen.isZeroRect(bounds3)) {
                // Shots go towards the target, or else along 180 or 0 degrees depending on
                // isSolid.
                if (target != null) {
                    targetLast = directionTo(target) & 0x3fffffff;
                } else if (isSolid()) {
                    targetLast = AngleConstants.ANGLE_180;
                } else {
                    targetLast = 0;
                }
                GameScreen.spawnShot(1, targetLast, bounds3[0], bounds3[1], layer, posX, posY, usesShotgun(), 0);
            }
        }
        applyStartMove();
    }

    private void updateIdleC() {
        if (sprite.isDone()) {
            setState(50);
        }
        applyStartMove();
    }

    private void updateUse() {
        // The mask 1028 leaves this stance through state 56.
        if (GameScreen.isPressed(1028)) {
            setState(56);
        }
        int kind = currentSlotKind();
        boolean canAttack = canAttack(kind);
        if (isFirePressed() && canAttack && canAttack) {
            setSlotAmmo(currentSlotAmmo() - UiConfig.weaponStats[kind * 6 + 4]);
            setState(51);
        }
        applyStartMove();
    }

    private boolean isBoxReady() {
        // True when partner.attrs[12] minus the bottom edge lies in 0 to 255: a gap of 200 shifts
        // to 0, but 256 gives 1 and -200 gives -1.
        return partner.attrs[12] - bounds2[3] >> 8 == 0;
    }

    private void updateRun() {
        // Riding keeps at least walking speed; state 58 lasts one animation and then returns to
        // the riding state 57.
        if (speedX == 0) {
            speedX = walkSpeed;
        }
        if (sprite.isDone()) {
            setState(57);
        } else {
            applyStep();
        }
    }

    private void updateEnterDoor() {
        // Frame 87 runs once, then 88 loops until the hand box shows. The rope is then shot from
        // the hand point towards the box of followTarget.
        if (getCellIndex() == 87 && sprite.isDone()) {
            setAction(88, -1);
        } else if (getCellIndex() == 88) {
            updateBoxes(2);
            if (!GameScreen.isZeroRect(bounds3) && followTarget != null) {
                targetX = originX = bounds3[0];
                targetY = originY = bounds3[1];
                followTarget.updateBoxes(0);
                aimX = followTarget.boxSum(0);
                aimY = followTarget.boxSpan(0);
                setState(71);
                // Launch speed: the direction to the aim point, with magnitude fromFixed(5120),
                // plus the mount's own x speed so the throw keeps pace with it.
                int angle = MathUtil.angleOf(aimX - originX, aimY - originY);
                int speed = MathUtil.fromFixed(MathUtil.abs(5120));
                speedX = MathUtil.cosFixed(angle) * speed + followTarget.speedX;
                speedY = MathUtil.sinFixed(angle) * speed;
                // When isUnderwater() is true the player leaves the mount, which runs on at half
                // walking speed in state 2.
                if (isUnderwater()) {
                    partner.downNeighbor = null;
                    partner.speedX = walkSpeed / 2;
                    partner.state = 2;
                    partner = null;
                }
            }
        }
    }

    private void updateEnterPort() {
        // On each tick the rope end follows the hand and the aim follows followTarget. Once the
        // two area rectangles meet, the player snaps onto the mount 80 pixels up and state 72
        // plays the landing.
        updateBoxes(0);
        followTarget.updateBoxes(0);
        // Drawn one layer above the mount it flies to.
        layer = followTarget.layer + 1;
        followTarget.updateBoxes(0);
        aimX = followTarget.boxSum(0);
        aimY = followTarget.boxSpan(0);
        updateBoxes(2);
        targetX = bounds3[0];
        targetY = bounds3[1];
        if (GameScreen.intersects(areaRect, followTarget.areaRect)) {
            setState(72);
            posX = followTarget.posX;
            posY = followTarget.posY;
            heightOffset = -80;
            resetAccum();
        }
    }

    private void updateExitPort() {
        // Stays on the mount until the landing ends; then attachPartner links the two and layer 20
        // returns.
        posX = followTarget.posX;
        posY = followTarget.posY;
        if (sprite.isDone()) {
            attachPartner(followTarget);
            followTarget.resetAccum();
            followTarget = null;
            layer = 20;
        }
    }

    private boolean isPartnerIdle() {
        return partner == null || !partner.isIdle2();
    }

    /** Riding: steering, lasso pulls and shots from the mount. */
    private void updateWalk() {
        // Riding: the speed is set by where the player sits on screen, not by acceleration.
        layer = 20;
        if (speedX == 0) {
            speedX = walkSpeed;
        }
        // With input, key masks choose backSpeed, runSpeed and the vertical jumpSpeed, but the x
        // keys are ignored while isHasTarget() is true. Near the screen sides (the next position
        // at or left of 80, or at or right of 240 pixels) walking speed is forced.
        if (GameScreen.isPressed(16350)) {
            if (!isHasTarget()) {
                if (GameScreen.isPressed(4242)) {
                    speedX = backSpeed;
                }
                if (GameScreen.isPressed(8776)) {
                    speedX = runSpeed;
                }
            }
            if (GameScreen.isPressed(1038)) {
                speedY = -jumpSpeed;
            }
            if (GameScreen.isPressed(2944)) {
                speedY = jumpSpeed;
            }
            int tileX = GameScreen.toScreenX(posX + speedX);
            if (tileX <= 80 || tileX >= 240) {
                speedX = walkSpeed;
            }
        } else {
            // Without input the player drifts back into the band from 100 to 120 pixels: at 90,
            // runSpeed pulls forward; at 130, backSpeed lets the player fall back.
            speedY = 0;
            int tileX = GameScreen.toScreenX(posX + speedX);
            if (tileX >= 100 && tileX <= 120) {
                speedX = walkSpeed;
            } else if (tileX < 100) {
                speedX = runSpeed;
            } else if (tileX > 120) {
                speedX = backSpeed;
            }
        }
        // Probes towards the side isSolid selects, so a slide bit is ready for applyStep.
        probeHorizontal(isSolid());
        applyStep();
        if (active) {
            // Weapon kind 5 on a mount: holding fire in a pull frame adds the target as a follower
            // after followerCount * 4 + 16 ticks (24 with two caught), and letting go releases all
            // of them.
            if (currentSlotKind() == 5) {
                if (!isWeaponFrame(getCellIndex())) {
                    int anim = getCellIndex();
                    int[] frames;
                    if (isUnderwater()) {
                        frames = frameSetK;
                    } else {
                        frames = frameSetJ;
                    }
                    boolean pulling = false;
                    for (int i = 0; i < frames.length; i++) {
                        if (anim == frames[i]) {
                            pulling = true;
                            break;
                        }
                    }
                    if (pulling) {
                        if (isFirePressed()) {
                            pullTicks++;
                            if (pullTicks >= (followerCount << 2) + 16 && target != null) {
                                setPullAnim(-1);
                                addFollower(target);
                                target = null;
                            }
                            return;
                        }
                        // Released units lose the catch flag 8192 that addFollower set and gain
                        // 16384; with no followers, the target alone is released.
                        dropCount = followerCount > 0 ? followerCount : 1;
                        for (int i = 0; i < followerCount; i++) {
                            followers[i].clearFlag(8192);
                            followers[i].addFlag(16384);
                        }
                        if (followerCount == 0 && target != null) {
                            target.clearFlag(8192);
                            target.addFlag(16384);
                        }
                        setReleaseAnim(1);
                        clearFollowers();
                        GameScreen.playSound(22);
                        return;
                    }
                    // Outside a pull frame, fire starts one; otherwise the riding frame 75
                    // returns.
                    if (isFirePressed()) {
                        setPullAnim(-1);
                        return;
                    }
                    setAction(75, -1);
                    return;
                }
                // A release frame plays to its end before the riding frame returns.
                if (sprite.isDone()) {
                    setAction(75, -1);
                }
            } else if (shouldFollow(getCellIndex())) {
                updateBoxes(2);
                if (!GameScreen.isZeroRect(bounds3)) {
                    if (target != null) {
                        facing = directionTo(target) & 0x3fffffff;
                    }
                    GameScreen.spawnShot(getSpawnKind(), facing, bounds3[0] + speedX, bounds3[1], layer,
                            posX + speedX, posY, false, speedX);
                }
                if (sprite.isDone()) {
                    setAction(75, -1);
                }
            } else if (isPartnerIdle() && GameScreen.isKeyDown(1)) {
                if (activeTarget != null && activeTarget.type == 1) {
                    setState(70);
                    followTarget = activeTarget;
                }
            } else if (isPartnerIdle() && GameScreen.isPressed(16416)
                    && (shouldFollow(getCellIndex()) && sprite.isDone() || !shouldFollow(getCellIndex()))) {
                // Fire starts a firing frame once any previous one has ended.
                setAction(mapFrame(78, facing, false), 1);
            }
        }
    }

    private void updateRunB() {
        if (speedX == 0) {
            speedX = walkSpeed;
        }
        if (sprite.isDone()) {
            setState(60);
        }
    }

    private void updateRunC() {
        if (sprite.isDone()) {
            setState(60);
        } else {
            applyStep();
        }
    }

    /** Lasso jump from one mount onto another. */
    private void updateGrab() {
        // Frame 31 is the take-off. When it ends, frame 32 flies a curve in screen pixels from the
        // player's box to followTarget's box, and if isBouncingType() is true the old mount is
        // left running in its state 5.
        if (getCellIndex() == 31 && sprite.isDone()) {
            setAction(32, 1);
            if (isBouncingType()) {
                partner.downNeighbor = null;
                partner.setState(5);
                partner.speedX = walkSpeed;
                partner = null;
            }
            updateBoxes(0);
            followTarget.updateBoxes(0);
            aimX = GameScreen.toScreenX(boxSum(0));
            aimY = GameScreen.toScreenY(areaRect[3]);
            targetW = GameScreen.toScreenX(followTarget.boxSum(0));
            targetH = GameScreen.toScreenY(followTarget.boxSpan(0));
            waitCounter = 0;
            layer = followTarget.layer + 1;
            heightOffset = 0;
        }
        // Quadratic curve over getLength() ticks. Its control point is midway in x and 20 pixels
        // above the higher end, so going from y 150 to y 120 uses a control y of 100.
        if (getCellIndex() == 32) {
            int duration = getLength();
            if (++waitCounter <= duration) {
                MathUtil.bezier(aimX, aimY, (aimX + targetW) / 2, (aimY < targetH ? aimY : targetH) - 20, targetW,
                        targetH, waitCounter * MathUtil.unitScale / duration);
                screenX = MathUtil.bezierX;
                screenY = MathUtil.bezierY;
                restoreCell();
            } else {
                // At the end, a type 33 mount is boarded at once; other mounts first play the
                // landing frame 18, 80 pixels up.
                posX = followTarget.posX;
                posY = followTarget.posY;
                if (followTarget.type == 33) {
                    attachPartner(followTarget);
                } else {
                    heightOffset = -80;
                    setAction(18, 1);
                }
                resetAccum();
            }
        }
        // During the landing frame the player stays on the mount, and then attachPartner takes
        // over.
        if (getCellIndex() == 18) {
            posX = followTarget.posX;
            posY = followTarget.posY;
            if (sprite.isDone()) {
                attachPartner(followTarget);
                followTarget = null;
                layer = 20;
            }
        }
    }

    private void updateWalkB() {
        // Riding state 60 follows the same band and key rules as updateWalk; without a target the
        // player faces positive x.
        if (target == null) {
            setFacing(false);
        }
        layer = 20;
        if (speedX == 0) {
            speedX = walkSpeed;
        }
        if (GameScreen.isPressed(16350)) {
            if (GameScreen.isPressed(4242)) {
                speedX = backSpeed;
            }
            if (GameScreen.isPressed(8776)) {
                speedX = runSpeed;
            }
            if (GameScreen.isPressed(1038)) {
                speedY = -jumpSpeed;
            }
            if (GameScreen.isPressed(2944)) {
                speedY = jumpSpeed;
            }
            int tileX = GameScreen.toScreenX(posX + speedX);
            if (tileX <= 80 || tileX >= 240) {
                speedX = walkSpeed;
            }
        } else {
            speedY = 0;
            int tileX = GameScreen.toScreenX(posX + speedX);
            if (tileX >= 100 && tileX <= 120) {
                speedX = walkSpeed;
            } else if (tileX < 100) {
                speedX = runSpeed;
            } else if (tileX > 120) {
                speedX = backSpeed;
            }
        }
        probeHorizontal(isSolid());
        applyStep();
        if (shouldFollow(getCellIndex())) {
            updateBoxes(2);
            if (!GameScreen.isZeroRect(bounds3)) {
                GameScreen.spawnShot(getSpawnKind(), facing, bounds3[0] + speedX, bounds3[1], layer, posX + speedX,
                        posY, false, speedX);
            }
            if (sprite.isDone()) {
                setIdleAnim(-1);
            }
        } else if (GameScreen.isKeyDown(1)) {
            // Key 1 boards a type 1 mount, or a type 33 mount in state 3, through state 62.
            if (activeTarget != null && (activeTarget.type == 1 || activeTarget.type == 33 && activeTarget.state == 3)) {
                setState(62);
                followTarget = activeTarget;
            }
        } else if (GameScreen.isPressed(16416) && isPartnerIdle()
                && (shouldFollow(getCellIndex()) && sprite.isDone() || !shouldFollow(getCellIndex()))) {
            // Fire shows the firing frame for the facing sector and flips the sprite to match.
            int dir = (MathUtil.angleToDegrees(facing) + 23) / 45;
            setSlotIndex(dir);
            setAction(frameSetA[dir], 1);
        }
    }

    private void updateSpecialA() {
        layer = 20;
        // Walks at 10 pixels per tick along x and 7 along y, and returns to state 63 when input
        // stops; fire stops the player and moves to state 66.
        moveRange(2560, 1792, 63);
        applyStep();
        if (isFirePressed()) {
            speedX = 0;
            speedY = 0;
            setState(66);
        }
    }

    private void updateSpecialB() {
        if (sprite.isDone()) {
            setState(63);
        } else {
            applyStep();
        }
    }

    private void updateSpecialC() {
        if (sprite.isDone()) {
            setState(63);
        }
    }

    /** Faces left for the sectors 3-5, right otherwise. */
    private void setSlotIndex(int dir) {
        if (dir >= 3 && dir <= 5) {
            setFacing(true);
        } else {
            setFacing(false);
        }
    }

    /** True when the given side has reached the screen bounds. */
    private boolean isBlockedRange(int side) {
        switch (side) {
            case 0:
                // Edges are in fixed point and limitMin is in pixels, hence the >> 8: a right edge
                // of 81920 is pixel 320.
                if (bounds2[0] >> 8 <= limitMin[0]) {
                    return true;
                }
                break;
            case 1:
                if (bounds2[1] >> 8 <= limitMin[1]) {
                    return true;
                }
                break;
            case 2:
                if (bounds2[2] >> 8 >= limitMin[2]) {
                    return true;
                }
                break;
            case 3:
                if (bounds2[3] >> 8 >= limitMin[3]) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Switches to the other weapon slot on request or when the current one is empty. */
    private void updateSlotCycle() {
        // A switch needs either the switch key, or fire held with an empty magazine and no
        // reserve. It is blocked in state 3, during a reload and during the attrs[15] cooldown.
        if ((GameScreen.isKeyDown(524288) || currentSlotAmmo() <= 0 && currentSlotReserve() <= 0 && isFirePressed())
                && state != 3 && !isStunned() && attrs[15] <= 0) {
            int prevSlot = this.slot;
            // Two tries over two slots. The first try visits the other slot; if that slot has no
            // weapon, the second try lands back on prevSlot, which fails the test, so the slot
            // stays as it was.
            for (int i = 0; i < 2; i++) {
                this.slot = (this.slot + 1) % 2;
                if (currentSlotKind() != 0 && prevSlot != this.slot) {
                    // A switch sets the remap, restarts the five-tick cooldown and plays a sound.
                    updateSlot(currentSlotKind());
                    attrs[15] = 5;
                    GameScreen.playSound(41);
                    return;
                }
            }
            return;
        }
    }

    private static boolean isFirePressed() {
        return GameScreen.isPressed(16416);
    }

    private boolean usesShotgun() {
        return currentSlotKind() == 2;
    }

    private void setStateSafe() {
        // Returns to the state startAttack stored, or to state 1 when none was stored.
        if (prevState < 0) {
            prevState = 1;
        }
        switch (prevState) {
            // State 1 clears accumulated movement and falls through to 35, and both set the idle
            // frame. The state is then assigned directly, so setState's entry actions do not run,
            // and for other states the frame stays as the attack left it.
            case 1:
                resetAccum();
            case 35:
                setIdleAnim(-1);
                break;
            default:
                break;
        }
        state = prevState;
        prevState = -1;
    }

    private void updateInputSkip() {
        // Key 1 leaves the partner and jumps to targetW and targetH, which setState(43) set to the
        // pivot x and the starting height.
        if (GameScreen.isPressed(1)) {
            partner = null;
            startJump(posX, posY, targetW, targetH);
        }
    }

    private boolean isNotStuckState() {
        return state != 11 && state != 12 && state != 22 && state != 50 && state != 51 && state != 53 && state != 54
                && state != 55 && state != 56;
    }

    private boolean isBouncingStateB() {
        return state == 1 || state == 2;
    }

    private void updateDialogWait() {
        if (sprite.isDone()) {
            // On level 0 with weapon kind 2, this undoes the remap that entering state 29 set.
            if (GameScreen.levelIndex == 0 && currentSlotKind() == 2) {
                getMap().setRemapIndex(-1);
            }
            setState(1);
        }
    }

    private boolean isSpecialAttack() {
        return state == 37 || state == 38;
    }

    private void resetSwing() {
        // Swing acceleration from the swing power: a table value of 288 gives 288 * 8 / 144 = 16
        // per tick.
        angleStepBase = UiConfig.swingSpeeds[swingPower] * 8 / 144;
        // Each half swing restarts at 90 degrees, straight below the pivot, with a speed of six
        // steps. The first step is taken here: with isSolid the angle grows, otherwise it shrinks.
        // A step of 6 * 16 - 16 = 80 moves the angle by 80.
        angleAcc = MathUtil.toFixed(AngleConstants.ANGLE_90);
        angleStep = angleStepBase * 6;
        if (isSolid()) {
            angleStep -= angleStepBase;
            angleAcc += angleStep;
        } else {
            angleStep = -angleStep;
            angleStep += angleStepBase;
            angleAcc += angleStep;
        }
        speedX = 0;
        speedY = 0;
    }

    /** Swinging on a rope around the origin point. */
    private void updatePath() {
        // Frame 59 throws the rope: the player keeps moving for its length, then hangs with
        // swingPower 0 and the rope sprite attached.
        if (getCellIndex() == 59) {
            aimX = posX + speedX;
            aimY = posY + speedY;
            if (sprite.isDone()) {
                setAction(54, -1);
                swingPower = 0;
                ensureAttached(10, aimX, aimY);
                linkAttached();
                resetSwing();
            }
        } else {
            int anim = getCellIndex();
            if (anim == 54 || anim == 53 || anim == 55) {
                linkAttached();
                // swingPower falls by one every 20 ticks of swinging.
                if (chargeDelay > 0) {
                    chargeDelay--;
                }
                if (chargeTimer > 0) {
                    chargeTimer--;
                } else if (swingPower > 0) {
                    swingPower--;
                    chargeTimer = 20;
                }
                // Pendulum: above 90 degrees the step shrinks and reverses, and below it the step
                // grows. Crossing 90 degrees starts the next half swing through resetSwing, and an
                // angle of exactly 90 backs out the step and restarts.
                if (angleAcc > MathUtil.toFixed(AngleConstants.ANGLE_90)) {
                    angleStep -= angleStepBase;
                    angleAcc += angleStep;
                    if (angleAcc < MathUtil.toFixed(AngleConstants.ANGLE_90)) {
                        resetSwing();
                    }
                } else if (angleAcc < MathUtil.toFixed(AngleConstants.ANGLE_90)) {
                    angleStep += angleStepBase;
                    angleAcc += angleStep;
                    if (angleAcc > MathUtil.toFixed(AngleConstants.ANGLE_90)) {
                        resetSwing();
                    }
                } else {
                    angleAcc -= angleStep;
                    resetSwing();
                }
                // Frames by direction and height: angles beyond the DialArcConstants bounds get
                // the end frames 53 or 55, swapped between the two directions, plus a rope sprite
                // for that side.
                if (angleStep < 0) {
                    setFacing(false);
                    if (angleAcc >= MathUtil.toFixed(DialArcConstants.upperAngle)) {
                        setAction(53, -1);
                    } else if (angleAcc <= MathUtil.toFixed(DialArcConstants.lowerAngle)) {
                        setAction(55, -1);
                    } else {
                        setAction(54, -1);
                    }
                    ensureAttached(123, originX, originY);
                } else {
                    setFacing(true);
                    if (angleAcc >= MathUtil.toFixed(DialArcConstants.upperAngle)) {
                        setAction(55, -1);
                    } else if (angleAcc <= MathUtil.toFixed(DialArcConstants.lowerAngle)) {
                        setAction(53, -1);
                    } else {
                        setAction(54, -1);
                    }
                    ensureAttached(122, originX, originY);
                }
                // Position on the circle around the pivot, scaled back from fixed point.
                int offX = radius * MathUtil.cosFixed(MathUtil.fromFixed(angleAcc));
                int offY = radius * MathUtil.sinFixed(MathUtil.fromFixed(angleAcc));
                int dx = MathUtil.fromFixed(offX);
                int dy = MathUtil.fromFixed(offY);
                aimX = dx + originX;
                aimY = originY + dy;
                posX = aimX;
                posY = aimY;
                // Key 1 lets go one layer down and jumps to routeA or routeB depending on isSolid,
                // moved outward by swingPower * 20480 / 19: power 3 gives 3233, about 12 pixels.
                if (GameScreen.isKeyDown(1)) {
                    layer--;
                    if (isSolid()) {
                        startJump(aimX, aimY, routeA.x - swingPower * 20480 / 19, routeA.y);
                    } else {
                        startJump(aimX, aimY, routeB.x + swingPower * 20480 / 19, routeB.y);
                    }
                }
            }
        }
        // The weapon can be switched while swinging.
        updateSlotCycle();
    }

    private boolean isBlockingState() {
        return state == 47 || state == 48 || state == 49;
    }

    private void updateHoldA() {
        if (sprite.isDone()) {
            setState(47);
        }
    }

    private void updateHoldB() {
        // Same firing loop as updateShoot, for the beam states: fire with ammo repeats state 48,
        // otherwise the player goes back to 47.
        if (sprite.isDone()) {
            int kind = currentSlotKind();
            boolean canAttack = canAttack(kind);
            if (isFirePressed() && canAttack) {
                setSlotAmmo(currentSlotAmmo() - UiConfig.weaponStats[kind * 6 + 4]);
                setState(48);
            } else {
                setState(47);
            }
        } else {
            updateBoxes(2);
            if (!GameScreen.isZeroRect(bounds3)) {
                if (target != null) {
                    targetLast = directionTo(target) & 0x3fffffff;
                } else if (isSolid()) {
                    targetLast = AngleConstants.ANGLE_180;
                } else {
                    targetLast = 0;
                }
                GameScreen.spawnShot(1, targetLast, bounds3[0], bounds3[1], layer, posX, posY, usesShotgun(), 0);
            }
        }
    }

    private void updateDash() {
        // On the beam, the mask 4112 walks towards originX and 8256 walks towards routeA.x, at
        // 1280 (5 pixels) per tick and never past those ends. With neither key the standing frame
        // 113 shows.
        if (!GameScreen.isPressed(4112) && !GameScreen.isPressed(8256)) {
            setAction(113, -1);
            speedX = 0;
        } else if (GameScreen.isPressed(4112)) {
            if (posX - 1280 > originX) {
                speedX = -1280;
                setAction(117, -1);
            } else {
                speedX = 0;
                setAction(113, -1);
            }
            setFacing(true);
        } else if (GameScreen.isPressed(8256)) {
            if (posX + 1280 < routeA.x) {
                boolean blockedAhead = false;
                // A solid type 31 unit overlapping the player stops the forward walk but not the
                // walking frame.
                for (int i = 0; i < GameScreen.activeEffects; i++) {
                    Unit other = GameScreen.npcs[i];
                    if (other != null && other.type == 31 && other.isSolid()
                            && GameScreen.intersects(bounds, other.bounds)) {
                        blockedAhead = true;
                        break;
                    }
                }
                if (!blockedAhead) {
                    speedX = 1280;
                } else {
                    speedX = 0;
                }
                setAction(117, -1);
            } else {
                speedX = 0;
                setAction(113, -1);
            }
            setFacing(false);
        }
        // Fire with ammo charges one shot and fires from state 48.
        if (isFirePressed()) {
            int kind = currentSlotKind();
            if (canAttack(kind)) {
                setSlotAmmo(currentSlotAmmo() - UiConfig.weaponStats[kind * 6 + 4]);
                setState(48);
            }
        }
        // Key 1 within 5120 (20 pixels) of routeA.x jumps to routeB.
        if (GameScreen.isPressed(1) && routeA.x - posX <= 5120) {
            startJump(posX, posY, routeB.x, routeB.y);
        }
    }

    private void updateGrabB() {
        int anim = getCellIndex();
        if (anim == 270) {
            // Each tick halves the gap to the partner's left edge, so 1000 off becomes 500 and
            // then 250; the edge is taken exactly when frame 270 ends.
            posX += partner.bounds2[0] - posX >> 1;
            if (sprite.isDone()) {
                posX = partner.bounds2[0];
                setAction(35, -1);
            }
        } else if (anim == 35) {
            // The mask 12368 leaves through state 54.
            if (GameScreen.isKeyDown(12368)) {
                setState(54);
            }
            applyStartMove();
        }
    }

    private void updateSlide() {
        if (sprite.isDone()) {
            setState(1);
            // Ends 3840 (15 pixels) further along x.
            posX += 3840;
        }
        applyStartMove();
    }

    public static void drawProgressBar(Graphics g) {
        int timer = flashTimer;
        int max = flashMax;
        // Bar 50 pixels wide and 5 high, centred on gameCore 5 pixels above its top, with a
        // one-pixel black border and a white back. The red part is timer * 50 / max pixels wide,
        // so 30 of 120 draws 12 pixels.
        int x = GameScreen.gameCore.screenX - 25;
        int y = GameScreen.toScreenY(GameScreen.gameCore.bounds[1]) - 5;
        g.setColor(0);
        MathUtil.fillRect(g, x - 1, y - 1, 52, 7);
        g.setColor(16777215);
        MathUtil.fillRect(g, x, y, 50, 5);
        g.setColor(16711680);
        MathUtil.fillRect(g, x, y, timer * 50 / max, 5);
    }

    private void updateCameraLeft() {
        // After the animation the player moves 150 pixels away from the side isSolid faces, turns
        // round and is kept one unit inside the view, and GameScreen is told the delivery is done.
        // updateCameraRight does the same with 180 pixels and ends in state 18.
        if (sprite.isDone()) {
            posX += MathUtil.toFixed(isSolid() ? -150 : 150);
            setFacing(!isSolid());
            posX = GameScreen.clamp(posX, GameScreen.viewRect[0] + MathUtil.unitScale,
                    GameScreen.viewRect[2] - MathUtil.unitScale);
            setState(1);
            GameScreen.onDeliveryDone();
        }
    }

    private void updateCameraRight() {
        if (sprite.isDone()) {
            posX += MathUtil.toFixed(isSolid() ? -180 : 180);
            setFacing(!isSolid());
            posX = GameScreen.clamp(posX, GameScreen.viewRect[0] + MathUtil.unitScale,
                    GameScreen.viewRect[2] - MathUtil.unitScale);
            setState(18);
            GameScreen.onDeliveryDone();
        }
    }

    /** True when the moving cursor is within 5 pixels of the player. */
    private static boolean isCameraAtEdge() {
        int center = GameScreen.gameCore.screenX;
        if (cursorX >= center - 5 && cursorX <= center + 5) {
            return true;
        }
        return false;
    }

    /** Moves the cursor back and forth; a press or timeout checks whether it hit. */
    private void updateCursor() {
        // The minigame pauses while gameCore is in state 35, 15, 16 or 17.
        if (GameScreen.gameCore.state != 35 && GameScreen.gameCore.state != 15
                && GameScreen.gameCore.state != 16 && GameScreen.gameCore.state != 17) {
            // The cursor runs over 44 pixels centred on gameCore at 5 pixels per tick, so one pass
            // takes 9 ticks and the end value is clamped.
            int left = GameScreen.gameCore.screenX - 22;
            int right = left + 44;
            if (cursorX == 0) {
                cursorX = left;
                cursorDir = 1;
            }
            if (cursorDir == 1) {
                if ((cursorX += 5) >= right) {
                    cursorX = right;
                    cursorDir = 0;
                }
            } else if ((cursorX -= 5) <= left) {
                cursorX = left;
                cursorDir = 1;
            }
            cursorTick++;
            // A press while active, or 80 ticks, judges the cursor: within 5 pixels of gameCore
            // the player goes to state 90; otherwise a miss is counted.
            if (active && GameScreen.isKeyDown(16416) || cursorTick >= 80) {
                cursorTick = 0;
                if (isCameraAtEdge()) {
                    setState(90);
                } else if (++attemptCount >= 5) {
                    GameScreen.gameCore.setState(15);
                } else {
                    GameScreen.gameCore.setState(35);
                }
            }
            // A false active blocks the press for this one tick only.
            if (!active) {
                active = true;
            }
        }
    }

    private void updateCursorWait2() {
        // The sound and gameCore's state 36 come on frame 2 of the animation.
        if (getFrame() == 2) {
            GameScreen.gameCore.setState(36);
            GameScreen.playSound(18);
        }
        if (sprite.isDone()) {
            setState(89);
        }
    }

    private void updateCursorPick() {
        if (sprite.isDone()) {
            setState(89);
            // fadeDelays[attemptCount] selects the label for the current miss count.
            GameScreen.setLabel(fadeDelays[attemptCount]);
        }
    }

    private void updateDropItem() {
        // Getting off: the player drops back to its own height and the link is cut both ways.
        if (sprite.isDone()) {
            heightOffset = 0;
            partner.downNeighbor = null;
            partner = null;
            setState(1);
        }
    }

    private void updateFire() {
        if (sprite.isDone()) {
            if (isFirePressed()) {
                setState(65);
            } else {
                setState(63);
            }
        } else {
            updateBoxes(2);
            if (!GameScreen.isZeroRect(bounds3)) {
                // Mounted shots go straight along 180 or 0 degrees depending on flag bit 1, as
                // spawn kind 34.
                if ((flags & 1) != 0) {
                    targetLast = AngleConstants.ANGLE_180;
                } else {
                    targetLast = AngleConstants.ANGLE_0;
                }
                GameScreen.spawnShot(34, targetLast, bounds3[0], bounds3[1], layer, posX, posY, false, 0);
            }
        }
    }

    private void updateFireB() {
        if (sprite.isDone()) {
            if (GameScreen.isKeyDown(1)) {
                setState(66);
            } else {
                setState(63);
            }
        }
    }

    private void updateMountIdle() {
        // Moving starts only when cellCache[8] passes Unit.isMobileType or a type 104 partner has
        // attrs[2] 2; the frame then changes and state 64 walks.
        if (GameScreen.isPressed(16350)) {
            computeCell();
            int anim = pickIdleCode();
            if (Unit.isMobileType(cellCache[8]) || partner != null && partner.type == 104 && partner.attrs[2] == 2) {
                if (GameScreen.isPressed(4112)) {
                    GameScreen.clearFlags(1);
                    setFacing(true);
                }
                if (GameScreen.isPressed(8256)) {
                    GameScreen.clearFlags(1);
                    setFacing(false);
                }
                if (GameScreen.isPressed(130)) {
                    setFacing(true);
                }
                if (GameScreen.isPressed(520)) {
                    setFacing(false);
                }
                setAction(anim, -1);
                setState(64);
            }
        }
        if (isFirePressed() && active) {
            speedX = 0;
            speedY = 0;
            setState(66);
        }
    }

    /** Tug of war with the partner; alternating left and right pulls. */
    private void updateScrollDuel() {
        // Frame 262 waits for the first pull in either direction. After that, the partner's delay
        // ends each time the key changes side.
        if (getCellIndex() == 262) {
            if (GameScreen.isKeyDown(8256) || GameScreen.isKeyDown(4112)) {
                setAction(175, 1);
                GameScreen.gameCore.sprite.restart(7, 1, true);
                partner.sprite.restart(47, 1, true);
                partner.setDelayEnd();
            }
        } else if (GameScreen.isKeyDown(8256) && GameScreen.isKeyReleased(4112)
                || GameScreen.isKeyDown(4112) && GameScreen.isKeyReleased(8256)) {
            partner.setDelayEnd();
        }
        // The partner's slide offset counts against the player: the sum of the two is kept between
        // 256 and 1560, and at the floor the view switches to mode 2.
        turnRate = partner.getSlideOffset();
        if (speedX + turnRate > 1560) {
            speedX = 1560 - turnRate;
        }
        if (speedX + turnRate <= 256) {
            speedX = 256 - turnRate;
            GameScreen.setViewMode(2);
        } else {
            GameScreen.setViewMode(1);
        }
        // Pull power for the HUD: a speedX of 1024 shows 5.
        GameScreen.setPullPower((speedX >> 8) + 1);
        // When a pull animation ends, the next one is picked by speedX: up to 582 gives frame 175,
        // from 1234 gives 174, and values in between give 173. gameCore and the partner restart
        // the matching sequences.
        if (sprite.isDone()) {
            if (speedX <= 582) {
                setAction(175, 1);
                GameScreen.gameCore.sprite.restart(7, 1, true);
                partner.sprite.restart(47, 1, true);
            } else if (speedX >= 1234) {
                setAction(174, 1);
                GameScreen.gameCore.sprite.restart(6, 1, true);
                partner.sprite.restart(46, 1, true);
            } else {
                setAction(173, 1);
                GameScreen.gameCore.sprite.restart(5, 1, true);
                partner.sprite.restart(45, 1, true);
            }
        }
        GameScreen.gameCore.speedX = speedX;
    }

    /** Moves the aiming cursor and collects every target under it. */
    private void updateDrift() {
        // Fire with at least one unit collected throws them through startAttack(74), with the
        // weapon kind 6 that state 74 set.
        if (followerCount > 0 && isFirePressed()) {
            startAttack(74);
        }
        if (GameScreen.isPressed(16350)) {
            int dirX;
            if (GameScreen.isPressed(4242)) {
                dirX = -1;
            } else {
                dirX = 0;
            }
            if (GameScreen.isPressed(8776)) {
                dirX = 1;
            }
            int dirY;
            if (GameScreen.isPressed(1038)) {
                dirY = -1;
            } else {
                dirY = 0;
            }
            if (GameScreen.isPressed(2944)) {
                dirY = 1;
            }
            // The nudge accelerates by 6 per tick up to 16 pixels and stops at once when the key
            // is released.
            if (dirX != 0) {
                nudgeX += dirX * 6;
                if (MathUtil.abs(nudgeX) > 16) {
                    nudgeX = dirX << 4;
                }
            } else {
                nudgeX = 0;
            }
            if (dirY != 0) {
                nudgeY += dirY * 6;
                if (MathUtil.abs(nudgeY) > 16) {
                    nudgeY = dirY << 4;
                }
            } else {
                nudgeY = 0;
            }
        } else {
            nudgeX = 0;
            nudgeY = 0;
        }
        // Moved in fixed point and kept inside the view.
        GameScreen.cursor.posX += nudgeX << 8;
        GameScreen.cursor.posY += nudgeY << 8;
        if (GameScreen.cursor.posX < GameScreen.viewRect[0]) {
            GameScreen.cursor.posX = GameScreen.viewRect[0];
        }
        if (GameScreen.cursor.posX > GameScreen.viewRect[2]) {
            GameScreen.cursor.posX = GameScreen.viewRect[2];
        }
        if (GameScreen.cursor.posY < GameScreen.viewRect[1]) {
            GameScreen.cursor.posY = GameScreen.viewRect[1];
        }
        if (GameScreen.cursor.posY > GameScreen.viewRect[3]) {
            GameScreen.cursor.posY = GameScreen.viewRect[3];
        }
        Unit cursor = GameScreen.cursor;
        // Every valid unit under the cursor that is not already caught is added, up to 10.
        for (int i = 0; i < GameScreen.activeEffects; i++) {
            Unit other = GameScreen.npcs[i];
            if (other != null && !isFollowerOf(other) && isValidTarget(other)
                    && GameScreen.intersects(cursor.bounds, other.bounds)) {
                addFollower(other);
            }
        }
    }

    private void updateCursorWait() {
        if (sprite.isDone()) {
            setState(77);
        }
    }

    private void updateDialogSwap() {
        if (sprite.isDone()) {
            setState(1);
        }
    }

    private void updateAimMove() {
        if (GameScreen.isPressed(16350)) {
            computeCell();
            int anim = pickIdleCode();
            // Starting to move sets state 78 directly, skipping setState's frame 95, since this
            // method has just set pickIdleCode's frame itself.
            if (Unit.isMobileType(cellCache[8])) {
                if (GameScreen.isPressed(4112)) {
                    GameScreen.clearFlags(1);
                    setFacing(true);
                }
                if (GameScreen.isPressed(8256)) {
                    GameScreen.clearFlags(1);
                    setFacing(false);
                }
                if (GameScreen.isPressed(130)) {
                    setFacing(true);
                }
                if (GameScreen.isPressed(520)) {
                    setFacing(false);
                }
                setAction(anim, -1);
                state = 78;
            }
        }
    }

    private void updateFixedMove() {
        moveRange(2560, 1280, 77);
    }

    /** Timed key event: each correct key throws a shot towards the flash target. */
    private void updateHeal() {
        resetAccum();
        // When ensureAttached returns true, sprite 158 is linked five pixels above the player's
        // top and gameCore's frame is forced to 29.
        if (ensureAttached(158, posX, bounds[1] - MathUtil.toFixed(5))) {
            linkAttached();
            GameScreen.gameCore.overrideFrame = 29;
        }
        // Each press of the requested key throws one player unit of a random kind in an arc. The
        // arc starts at gameCore's box, its control point is midway in x and 70 pixels above the
        // higher end, and it ends within 20 pixels of flashTarget; the points are stored in pixels
        // in attrs[4] to attrs[9].
        if (GameScreen.isKeyDown(GameScreen.mapKeyCode(1 << flashSprite))) {
            GameScreen.playSound(44);
            int kind = MathUtil.randomRange(0, 2);
            Unit shot = Unit.createPlayerUnit(posX, posY, kind);
            shot.state = 2;
            shot.layer = 100;
            int fromX = GameScreen.gameCore.boxSum(0);
            int fromY = GameScreen.gameCore.boxSpan(0);
            int offX = MathUtil.randomRange(-20, 20);
            int baseX = flashTarget.x;
            int toX = MathUtil.toFixed(offX) + baseX;
            int offY = MathUtil.randomRange(-20, 20);
            int baseY = flashTarget.y;
            int toY = MathUtil.toFixed(offY) + baseY;
            shot.attrs[4] = MathUtil.fromFixed(fromX);
            shot.attrs[5] = MathUtil.fromFixed(fromY);
            shot.attrs[8] = MathUtil.fromFixed((fromX + toX) / 2);
            shot.attrs[9] = MathUtil.fromFixed(fromY >= toY ? toY : fromY) - 70;
            shot.attrs[6] = MathUtil.fromFixed(toX);
            shot.attrs[7] = MathUtil.fromFixed(toY);
        }
        // When the countdown ends, the ScriptRunner sequence finishes if a ramp is active, the
        // forced frame is cleared and the player is back in state 1.
        if (--flashTimer <= 0) {
            resetAccum();
            GameScreen.gameCore.overrideFrame = -1;
            if (ScriptRunner.rampActive) {
                GameScreen.endSequence();
            }
            setState(1);
            GameScreen.gameCore.overrideFrame = -1;
        }
    }

    private void updateTimedSwap() {
        // Until GameScreen.isHudReady(), the dialog runs and the timer falls by frame time. Answer
        // 1 plays pendingB; answer 2 or a run-out timer costs 27 through applyHit.
        if (GameScreen.isHudReady()) {
            if (sprite.isDone()) {
                setState(1);
            }
        } else {
            flashTimer -= MathUtil.frameDelta;
            int answer = GameScreen.dialogStatus();
            if (answer == 1) {
                setAction(pendingB, 1);
                GameScreen.clearDialogState();
                Unit.refreshChain(pendingA);
            } else if (answer == 2 || flashTimer < 0) {
                GameScreen.clearDialogState();
                applyHit(null, 27, 0);
                Unit.refreshChain(pendingA);
            }
        }
    }

    /**
     * The end of the tick: the states only set the speeds, the move is made here, then the unit's running script steps.
     */
    private void finishUpdate() {
        applyMotion();
        tickScript();
    }

    /** Moves by the current speed, one axis at a time. */
    private void applyStep() {
        // Both passes start from the unmoved position, as moveWithContact restores it. The x pass
        // runs first, so the y pass sees the x speed it left.
        int posX = this.posX;
        int posY = this.posY;
        if (speedX != 0 || turnRate != 0) {
            moveWithContact(posX, posY, speedX, 0, turnRate, 0, true);
        }
        if (speedY != 0 || boundsBottom != 0) {
            moveWithContact(posX, posY, 0, speedY, 0, boundsBottom, false);
        }
    }

    private int slideSpeedX() {
        // These match the walking speeds of the states: moveRange(853, 640) in state 16, (640,
        // 320) in state 12 and (2560, 1280) in state 2, so a slide moves as fast as walking.
        return state == 16 ? 853 : state == 12 ? 640 : 2560;
    }

    private int slideSpeedY() {
        return state == 16 ? 640 : state == 12 ? 320 : 1280;
    }

    private boolean isPowerUpOn() {
        // True when cellCache entries 3, 6, 7 and 8 are all 19 and the bottom edge is on the last
        // pixel row of a 20-pixel cell: a bottom at pixel 39 gives 40 % 20 = 0.
        return cellCache[3] == 19 && cellCache[6] == 19 && cellCache[7] == 19 && cellCache[8] == 19
                && ((bounds2[3] >> 8) + 1) % 20 == 0;
    }

    private void clearFollowers() {
        // Drops every marker sprite and reference; the units keep whatever flags the release set.
        followerCount = 0;
        for (int i = 0; i < 10; i++) {
            if (followers[i] != null) {
                followers[i].cursor2 = null;
            }
            followers[i] = null;
        }
    }

    private void updatePathReset() {
        // advancePath returns 2 when the path is finished.
        if (advancePath(2560, MathUtil.frameDelta) == 2) {
            path = null;
            setState(1);
        }
    }

    boolean isFlying() {
        return state == 83 || state == 84;
    }

    /** Riding: the player is carried by the target it boarded. */
    final boolean isRiding() {
        return followTarget != null;
    }

    /** A mount is in reach for the action key. */
    final boolean needsInput() {
        return activeTarget != null;
    }

    private void updateStop() {
        if (GameScreen.isPressed(16350)) {
            setState(84);
        }
    }

    private void updateCameraStop() {
        moveRange(1280, 768, 83);
    }

    private void updateSelect() {
        if (getCellIndex() == -1) {
            setAction(-1, 1);
        }
        if (sprite.isDone()) {
            setState(1);
        }
        applyStartMove();
    }

    private void updateCorrect() {
        // Rides along with gameCore: frame 208 leads into 209, which is drawn one layer lower
        // while the dialog runs.
        posX = GameScreen.gameCore.posX;
        posY = GameScreen.gameCore.posY;
        if (getCellIndex() == 208 && sprite.isDone()) {
            setAction(209, -1);
            layer--;
        }
        if (getCellIndex() == 209) {
            if (GameScreen.isHudReady()) {
                GameScreen.loadEffects(2, GameScreen.toScreenX(boxSum(4)), GameScreen.toScreenY(boxSpan(4)));
            }
            // Answer 1 leads to state 87. Running out of dialog leads to state 88 and takes 30 off
            // attrs[2], the value applyHit reduces.
            if (GameScreen.dialogStatus() == 1) {
                layer++;
                GameScreen.clearDialogState();
                setState(87);
            } else if (GameScreen.dialogCount() <= 0) {
                layer++;
                GameScreen.clearDialogState();
                setState(88);
                attrs[2] -= 30;
            }
        }
    }

    public static void drawCursor(Graphics g) {
        int x = GameScreen.gameCore.screenX;
        int y = GameScreen.gameCore.screenY - 65;
        // Draws the bar, then the cursor: frame 34 when it is within 5 pixels of gameCore, 33
        // otherwise. A cursor left of the bar, after gameCore has moved, is brought to the bar's
        // left end.
        GameScreen.sprites[10].drawSprite(g, 32, x, y, 0);
        if (cursorX < x - 22) {
            cursorX = x - 22;
        }
        if (isCameraAtEdge()) {
            GameScreen.sprites[10].drawSprite(g, 34, cursorX, y, 0);
        } else {
            GameScreen.sprites[10].drawSprite(g, 33, cursorX, y, 0);
        }
    }

    private void pushAway(Unit attacker) {
        boolean facingLeft = attacker.isSolid();
        // For attacker types 4, 7 and 5 the push is away from the attacker's side. For other
        // attackers the player is pushed to negative x when the attacker's isSolid is true.
        if (attacker.type == 4 || attacker.type == 7 || attacker.type == 5 ? posX < attacker.posX : facingLeft) {
            setFacing(false);
            // 768 is 3 pixels per tick, clipped at once through applyStep before state 10 plays.
            speedX = -768;
            speedY = 0;
        } else {
            setFacing(true);
            speedX = 768;
            speedY = 0;
        }
        applyStep();
        setState(10);
    }

    private boolean isValidTarget(Unit other) {
        int dist = GameScreen.distanceBetweenSprites(other, this);
        // A unit is valid when its type passes its own test, it is not depleted, and it is in
        // reach. Reach holds with any partner except the two excluded mounts, otherwise within
        // canReach's 400; failing that, within 10 if it is not a type 1 with flag 4000. Pickups
        // touching the box and enemies touching the body are valid regardless.
        return (other.type == 30 && other.isFreeActor() || other.type == 31 && other.isSpecial()
                || other.type == 26 && other.isActiveSubState() && currentSlotKind() != 3
                || other.type == 27 && other.canJump() || other.type == 22 && other.isCollidable2()
                || other.type == 28 || other.type == 4 && GameScreen.isHazard(other)
                || other.type == 100 && other.isHazard() || other.type == 20 && other.isMover()
                || other.type == 19 && other.isTrapped()) && !Unit.isDepleted(other)
                && ((partner != null && !isWeaponPickup() && !isFlyingBoost() ? true : canReach(other))
                        || !(other.type == 1 && other.hasFlag4000() || dist > 10))
                ? true
                : other.isPickup() && other.hitsPlayerBox() ? true : other.isEnemyType() && other.hitsPlayerBody();
    }

    /**
     * The distance half of the interaction test (the partner test stands inline at the caller): the unit lies
     * within the target search range, 400.
     */
    private boolean canReach(Unit other) {
        return distanceTo(other, 400) != -1;
    }

    void addFollower(Unit other) {
        // A full list ignores further units. Each caught unit gets flag 8192 and marker sequence 4
        // on its cursor2 sprite, which is created once per unit.
        if (followerCount < 10) {
            other.addFlag(8192);
            if (other.cursor2 == null) {
                other.cursor2 = new TileLayer(GameScreen.animSheets[1], screenX, screenY);
            }
            other.cursor2.setSequence(4, 1);
            followers[followerCount++] = other;
        }
    }

    private boolean isFollowerOf(Unit other) {
        int kind = currentSlotKind();
        // Followers count as caught only while weapon kind 5 or 6 is held; with other kinds they
        // can be selected again.
        if (kind == 5 || kind == 6) {
            for (int i = 0; i < followerCount; i++) {
                if (other == followers[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setTargetUnit(Unit newTarget) {
        // Losing the target turns the aim back to 0 degrees, or to 180 when isSolid is true.
        previousTarget = this.target;
        this.target = newTarget;
        if (this.target == null) {
            facing = MathUtil.angleFromIndex(0);
            if (isSolid()) {
                facing = MathUtil.angleFromIndex(180);
            }
        }
    }

    /** When blocked sideways, looks for the nearest free row above or below to slide towards. */
    private void probeHorizontal(boolean toLeft) {
        // Trial move along x as in moveWithContact, measured and then undone. If the unit cannot
        // move at all and no slide is active, the next column is searched up to three cells up and
        // down for a cell where entry 8 and the moving side are passable.
        updateBoxes(1);
        int cellX = (this.posX >> 8) / 20;
        int cellY = (this.posY >> 8) / 20;
        int dirX;
        if (toLeft) {
            dirX = -1;
        } else {
            dirX = 1;
        }
        int side;
        if (toLeft) {
            side = 0;
        } else {
            side = 2;
        }
        int turnRate = this.turnRate;
        int speedX = this.speedX;
        int posX = this.posX;
        int posY = this.posY;
        int left = bounds2[0];
        int right = bounds2[2];
        moveBy(turnRate, 0, speedX, 0);
        refreshCell(true);
        int step = this.speedX > 0 && !isPassable(2) || this.speedX < 0 && !isPassable(0)
                ? moveStepX(left, right, this.speedX)
                : speedX;
        this.posX = posX;
        this.posY = posY;
        boolean moved = step != 0;
        updateBoxes(1);
        // The nearer free cell wins: free above at 2 and below at 1 gives up 2 > down 1, so bit 4
        // (down) is set. Equal counts, including 4 and 4 when nothing is free, pick up or down at
        // random; moveWithContact still checks the tile before sliding.
        if (contactMask == 0 && !moved) {
            int up = 4;
            for (int k = 1; k < 4; k++) {
                updateCellCache(cellX + dirX, cellY - k, dirX, -k);
                if (isPassable(8) && isPassable(side)) {
                    up = k;
                    break;
                }
            }
            int down = 1;
            while (true) {
                if (down >= 4) {
                    down = 4;
                    break;
                }
                updateCellCache(cellX + dirX, cellY + down, dirX, down);
                if (isPassable(8) && isPassable(side)) {
                    break;
                }
                down++;
            }
            if (up == down) {
                if (MathUtil.randomInRange(0, 2) == 0) {
                    contactMask |= 4;
                    return;
                }
                contactMask |= 1;
                return;
            }
            if (up > down) {
                contactMask |= 4;
                return;
            }
            if (up < down) {
                contactMask |= 1;
            }
            return;
        }
        // Once the moving side is open again, the slide is over.
        if (isPassable(side)) {
            contactMask = 0;
        }
    }

    /** Walks with the given speeds while a direction is held, else returns to the idle state. */
    private void moveRange(int speedX, int speedY, int idleState) {
        // Input acts only on a cell passing Unit.isMobileType or with the flying-boost partner.
        // Each tick starts from zero speed, so releasing the keys stops the player at once.
        if (GameScreen.isPressed(16350)) {
            computeCell();
            if (Unit.isMobileType(cellCache[8]) || isFlyingBoost()) {
                this.speedX = 0;
                this.speedY = 0;
                int side;
                // One direction per tick, in this order: masks 1028 and 2304 move along y, 4112
                // and 8256 along x, and 2, 128, 8 and 512 combine both axes; the combined ones
                // drop the slide bit.
                if (GameScreen.isPressed(1028)) {
                    stepVerticalAnim(true, true, speedY);
                    side = 1;
                } else if (GameScreen.isPressed(2304)) {
                    stepVerticalAnim(false, true, speedY);
                    side = 1;
                } else if (GameScreen.isPressed(4112)) {
                    stepHorizontalAnim(true, true, speedX);
                    side = 0;
                } else if (GameScreen.isPressed(8256)) {
                    stepHorizontalAnim(false, true, speedX);
                    side = 2;
                } else if (GameScreen.isPressed(2)) {
                    this.speedY = -speedY;
                    stepHorizontalAnim(true, false, speedX);
                    side = 0;
                } else if (GameScreen.isPressed(128)) {
                    this.speedY = speedY;
                    stepHorizontalAnim(true, false, speedX);
                    side = 0;
                } else if (GameScreen.isPressed(8)) {
                    this.speedY = -speedY;
                    stepHorizontalAnim(false, false, speedX);
                    side = 2;
                } else if (GameScreen.isPressed(512)) {
                    this.speedY = speedY;
                    stepHorizontalAnim(false, false, speedX);
                    side = 2;
                } else {
                    side = 1;
                }
                // With the boost partner the limits come from limitMax, so tile slides are
                // cleared.
                if (isFlyingBoost()) {
                    contactMask = 0;
                }
                applyStep();
                setAction(pickIdleCode(), -1);
                // Facing follows the speed, not the key: a speedX of -1 shifts to -1 and turns the
                // player, but 100 shifts to 0 and leaves the facing as it is.
                if (!isSpecialAttack()) {
                    if (isFlyingBoost()) {
                        if (side == 2) {
                            setFacing(false);
                        } else if (side == 0) {
                            setFacing(true);
                        }
                    } else if (this.speedX >> 8 < 0) {
                        setFacing(true);
                    } else if (this.speedX >> 8 > 0) {
                        setFacing(false);
                    }
                }
            }
        } else {
            // No input: the player stops and, unless frame 1 shows, returns to the caller's idle
            // state and resets the walk ramp.
            this.speedX = 0;
            this.speedY = 0;
            if (getCellIndex() != 1) {
                setState(idleState);
                refreshCell(true);
                GameScreen.walkRamp = 0;
            }
        }
    }

    /** When blocked vertically, looks for the nearest free column left or right to slide towards. */
    private void probeVertical(boolean up) {
        // Same search as probeHorizontal, along the next row to the left and right. On a tie,
        // including both searches failing, no bit is set.
        updateBoxes(1);
        int cellX = (this.posX >> 8) / 20;
        int cellY = (this.posY >> 8) / 20;
        int dirY;
        if (up) {
            dirY = -1;
        } else {
            dirY = 1;
        }
        int side;
        if (up) {
            side = 1;
        } else {
            side = 3;
        }
        int driftY = this.boundsBottom;
        int speedY = this.speedY;
        int posX = this.posX;
        int posY = this.posY;
        int top = bounds2[1];
        int bottom = bounds2[3];
        moveBy(0, driftY, 0, speedY);
        refreshCell(true);
        int step = this.speedY > 0 && !isPassable(3) || this.speedY < 0 && !isPassable(1)
                ? moveStepY(top, bottom, this.speedY)
                : speedY;
        this.posX = posX;
        this.posY = posY;
        boolean moved = step != 0;
        updateBoxes(1);
        if (contactMask == 0 && !moved) {
            int left = 4;
            for (int k = 1; k < 4; k++) {
                updateCellCache(cellX - k, cellY + dirY, -k, dirY);
                if (isPassable(8) && isPassable(side)) {
                    left = k;
                    break;
                }
            }
            int right = 1;
            while (true) {
                if (right >= 4) {
                    right = 4;
                    break;
                }
                updateCellCache(cellX + right, cellY + dirY, right, dirY);
                if (isPassable(8) && isPassable(side)) {
                    break;
                }
                right++;
            }
            if (left > right) {
                contactMask |= 0x10;
                return;
            }
            if (left < right) {
                contactMask |= 8;
            }
            return;
        }
        if (isPassable(side)) {
            contactMask = 0;
        }
    }

    public static void setPendingA(int timer, int keyIndex, int nodeId) {
        // Set up before state 79; the key index is a bit number, and the node id is looked up once
        // here.
        flashTimer = timer;
        flashMax = timer;
        flashSprite = keyIndex;
        flashTarget = Unit.findItemById(nodeId);
    }

    public static void setPendingB(int timer, int eventId, int anim) {
        // Set up before state 80.
        flashTimer = timer;
        flashMax = timer;
        pendingA = eventId;
        pendingB = anim;
    }

    /** Horizontal distance left before the next tile edge or partner edge. */
    private int moveStepX(int lo, int hi, int dist) {
        // Example without the boost: moving right with the right edge at 4600 leaves 2560 - 2040 -
        // 256 = 264. At 4864 the edge plus one pixel lies on a 2560 boundary, so the step is 0.
        // Moving left from 3000 gives -440.
        return isFlyingBoost() && (dist > 0 ? !atPartnerLimit(2) : !atPartnerLimit(0))
                ? dist > 0 ? (limitMax[2] << 8) - hi - partner.attrs[10] : (limitMax[0] << 8) - lo - partner.attrs[10]
                : dist > 0 && (hi + 256) % 2560 != 0 ? 2560 - hi % 2560 - 256
                : dist < 0 && lo % 2560 != 0 ? -(lo % 2560) : 0;
    }

    /** Vertical distance left before the next tile edge or partner edge. */
    private int moveStepY(int lo, int hi, int dist) {
        return isFlyingBoost() && (dist > 0 ? !atPartnerLimit(3) : !atPartnerLimit(1))
                ? dist > 0 ? (limitMax[3] << 8) - hi - partner.attrs[11] : (limitMax[1] << 8) - lo - partner.attrs[11]
                : dist > 0 && (hi + 256) % 2560 != 0 ? 2560 - hi % 2560 - 256
                : dist < 0 && lo % 2560 != 0 ? -(lo % 2560) : 0;
    }

    /** Takes a weapon pickup; a different weapon in the slot is dropped with its ammo. */
    public final void pickUpWeapon(Unit pickup, int kind) {
        // Kinds 1 and 4 go into slot 0 and replace it outright; every other kind goes into slot 1.
        if (kind != 1 && kind != 4) {
            // slotData[3] is slot 1's kind; when it is empty, the slot is filled with the pickup's
            // ammo and reserve.
            if (slotData[3] == 0) {
                slot = 1;
                setSlotKind(kind);
                setSlotAmmo(pickup.attrs[11]);
                setSlotReserve(pickup.attrs[12]);
            } else {
                if (slot == 0) {
                    slot = 1;
                }
                int current = currentSlotKind();
                int ammo = currentSlotAmmo();
                int reserve = currentSlotReserve();
                // A different weapon with any ammo left is dropped as a unit carrying its magazine
                // and reserve.
                if ((ammo != 0 || reserve != 0) && current != kind) {
                    Unit dropped = Unit.createPlayerUnit(posX, posY, Unit.mapToKind(currentSlotKind()));
                    dropped.attrs[11] = ammo;
                    dropped.attrs[12] = reserve;
                    dropped.attrs[1] = 0;
                }
                // Picking up the same weapon keeps the current magazine. The pickup's ammo and
                // reserve are added to the reserve, capped by weapon stat slot 5. Example with cap
                // 30: a reserve of 5 and a pickup with 12 + 20 set the reserve to 30.
                if (current == kind) {
                    setSlotKind(kind);
                    int total = reserve + pickup.attrs[12] + pickup.attrs[11];
                    int capped = total > UiConfig.weaponStats[kind * 6 + 5]
                            ? UiConfig.weaponStats[kind * 6 + 5]
                            : total;
                    setSlotAmmo(ammo);
                    setSlotReserve(capped);
                } else {
                    setSlotKind(kind);
                    setSlotAmmo(pickup.attrs[11]);
                    setSlotReserve(pickup.attrs[12]);
                }
            }
        } else {
            slot = 0;
            setSlotKind(kind);
            setSlotAmmo(pickup.attrs[11]);
            setSlotReserve(pickup.attrs[12]);
        }
        GameScreen.setSoftKeys(-1, -2, false);
    }

    final void applyHit(Unit attacker, int damage, int cause) {
        // Hits land only when stunTimer is 0 and isStunnedState() is true.
        if (stunTimer <= 0 && isStunnedState()) {
            GameScreen.playSound(25);
            GameScreen.vibrate(2);
            if (!GameScreen.godMode) {
                attrs[2] -= damage;
            }
            // Cause 7 is fatal whatever the damage.
            if (cause == 7) {
                attrs[2] = 0;
            }
            if (attrs[2] <= 0) {
                GameScreen.playSound(25);
                attrs[2] = 0;
                setState(27);
                GameScreen.vibrateIfOn(300);
            } else if (!isHittable()) {
                if (isBlockingState()) {
                    setState(49);
                } else if (isUnderwater()) {
                    setState(58);
                } else if (isWeaponPickup()) {
                    // On a type 1 mount with attrs[3] 3, the player is pushed away if that mount
                    // is in state 5 and goes to state 67 otherwise.
                    if (partner.state == 5) {
                        pushAway(attacker);
                    } else {
                        setState(67);
                    }
                } else if (isBouncingType()) {
                    setState(61);
                } else if (state != 7 && state != 8) {
                    // On foot (or with the boost) outside state 26, the cause decides. Causes 0,
                    // 4, 5, 9 and 10 flinch in state 9; 1 adds a 13-tick window and knocks back; 3
                    // and 13 push away; 12 knocks back; 14 shows an effect and enters state 11;
                    // others only take damage.
                    if (state != 26 && (partner == null || isFlyingBoost())) {
                        switch (cause) {
                            case 0:
                            case 4:
                            case 5:
                            case 9:
                            case 10:
                                if (isNotStuckState()) {
                                    setState(9);
                                }
                                return;
                            case 1:
                                setStunTimer(13);
                                break;
                            case 3:
                            case 13:
                                pushAway(attacker);
                                return;
                            case 12:
                                break;
                            case 14:
                                if (isNotStuckState()) {
                                    GameScreen.loadEffects(2, GameScreen.toScreenX(posX), GameScreen.toScreenY(posY));
                                    overrideFrame = 27;
                                    setState(11);
                                }
                                return;
                            default:
                                return;
                        }
                        // Knock-back moves the player 3 pixels per tick away from the attacker, as
                        // in pushAway; with the boost the player only flinches in place.
                        if (isNotStuckState()) {
                            boolean facingLeft = attacker.isSolid();
                            if (attacker.type == 4 || attacker.type == 7 || attacker.type == 5
                                    ? posX < attacker.posX
                                    : facingLeft) {
                                setFacing(false);
                                speedX = -768;
                                speedY = 0;
                            } else {
                                setFacing(true);
                                speedX = 768;
                                speedY = 0;
                            }
                            if (isFlyingBoost()) {
                                setState(9);
                                speedX = 0;
                            } else {
                                setState(19);
                                applyStep();
                            }
                        }
                    }
                } else {
                    // In the hook states 7 and 8, a hit only starts the stun window.
                    setStunTimer(13);
                }
            }
        }
    }

    final void setStunTimer(int ticks) {
        if (this.stunTimer <= 0 && ticks > 0) {
            this.stunTimer = ticks;
        }
    }

    final void setSpeedPreset(int preset) {
        // Preset 1 restores the field defaults. Preset 4 has no walking speed, so the player holds
        // position only by running and falls back at -1024.
        switch (preset) {
            case 1:
                walkSpeed = 3072;
                jumpSpeed = 1792;
                backSpeed = 2048;
                runSpeed = 4096;
                break;
            case 2:
                walkSpeed = 1024;
                jumpSpeed = 1792;
                backSpeed = 0;
                runSpeed = 2048;
                break;
            case 3:
                walkSpeed = 1536;
                jumpSpeed = 1792;
                backSpeed = 512;
                runSpeed = 2560;
                break;
            case 4:
                walkSpeed = 0;
                jumpSpeed = 1792;
                backSpeed = -1024;
                runSpeed = 1024;
                break;
            default:
                break;
        }
    }

    /** Returns the override frame, or the argument when none is set. */
    public final int resolveFrame(int frame) {
        return overrideFrame == -1 ? frame : overrideFrame;
    }

    public final void setSlotKind(int kind) {
        // The remap is set before the kind is stored. A new kind starts with a full magazine of
        // weaponStats[kind * 6] and a reserve of weaponStats[kind * 6 + 1]; kind 0 keeps the old
        // numbers.
        updateSlot(kind);
        slotData[slot * 3 + 0] = kind;
        if (kind != 0) {
            setSlotAmmo(UiConfig.weaponStats[kind * 6]);
            setSlotReserve(UiConfig.weaponStats[kind * 6 + 1]);
        }
    }

    public final void resetState() {
        resetLimitA();
        attrs[6] = 100;
        // attrs[7] and attrs[8] keep the position at the time of the reset.
        attrs[7] = posX;
        attrs[8] = posY;
        attrs[9] = 0;
        active = true;
    }

    public final int slotAt(int index) {
        return slotData[index * 3 + 0];
    }

    public final void initSlots() {
        resetState();
        // A saved weapon from 1 to 6 restores all six slot values from GameScreen.savedSlotData
        // into gameCore's slots; otherwise the level's start weapon fills the current slot.
        if (GameScreen.savedWeapon >= 1 && GameScreen.savedWeapon <= 6) {
            int length = GameScreen.gameCore.slotData.length;
            System.arraycopy(GameScreen.savedSlotData, 0, GameScreen.gameCore.slotData, 0, length);
            slot = 0;
            updateSlot(currentSlotKind());
        } else {
            setSlotKind(GameScreen.startWeapons[GameScreen.levelIndex]);
        }
        // A saved item of 0 or 1 is kept; otherwise the level's start item is used.
        if (GameScreen.savedItem >= 0 && GameScreen.savedItem <= 1) {
            setItemKind(GameScreen.savedItem);
        } else {
            setItemKind(GameScreen.startItems[GameScreen.levelIndex]);
        }
        setState(1);
        initialized = true;
        active = true;
    }

    public final void setItemKind(int kind) {
        switch (kind) {
            case 1:
                new TileLayer(GameScreen.animSheets[1], 0, 0);
                break;
            default:
                break;
        }
        this.itemKind = kind;
    }

    public final int currentSlotKind() {
        return slotAt(slot);
    }

    /** Draws the reload indicator above the player. */
    final void renderBars(Graphics g) {
        // No bar is drawn in the minigame states 89 to 91, in state 27, or in the hook states 6 to
        // 8.
        if (state != 89 && state != 90 && state != 91 && state != 27 && state != 6 && state != 8 && state != 7) {
            int timer = attrs[11];
            // Reload progress: attrs[11] counts down from weaponStats[kind * 6 + 3], and the clip
            // shows (max - timer) * 84 / max pixels of an 84-pixel frame centred on the player.
            // With 10 of 40 ticks left, 63 pixels show.
            int max = UiConfig.weaponStats[GameScreen.gameCore.currentSlotKind() * 6 + 3];
            if (timer > 0) {
                updateBoxes(4);
                if (effect == null) {
                    effect = new TileLayer(GameScreen.animSheets[4], screenX, screenY);
                    effect.setSequence(147, -1);
                }
                if (carriedSprite == null) {
                    carriedSprite = new TileLayer(GameScreen.animSheets[4], screenX, screenY);
                    carriedSprite.setSequence(150, -1);
                }
                if (effect != null && effect.getSheet() == GameScreen.animSheets[4]) {
                    int y = GameScreen.toScreenY(bounds[1]);
                    int clip = (max - timer) * 84 / max;
                    MathUtil.setClip(g, screenX - 42, 0, clip, 240);
                    effect.getSheet().drawSpriteScaled(g, 146, 0, screenX, y, 0);
                    // Puts the clip back to the full 320 by 240 screen.
                    MathUtil.setClip(g, 0, 0, 320, 240);
                    effect.setOrigin(screenX, y);
                    effect.render();
                }
                if (carriedSprite != null && carriedSprite.getSheet() == GameScreen.animSheets[4]) {
                    int y = GameScreen.toScreenY(bounds[1]);
                    carriedSprite.setOrigin(screenX, y);
                    carriedSprite.render();
                }
            } else {
                // After the reload, the finish sequence 148 plays once, and both sprites are
                // dropped when it ends, so the next reload creates them anew.
                if (carriedSprite != null && carriedSprite.getSheet() == GameScreen.animSheets[4]) {
                    updateBoxes(4);
                    int y = GameScreen.toScreenY(bounds[1]);
                    carriedSprite.setOrigin(screenX, y);
                    carriedSprite.render();
                }
                if (effect != null && effect.getSheet() == GameScreen.animSheets[4]) {
                    updateBoxes(4);
                    if (effect.getSequence() != 148) {
                        effect.setSequence(148, 1);
                    }
                    int y = GameScreen.toScreenY(bounds[1]);
                    effect.setOrigin(screenX, y);
                    effect.render();
                    if (effect.isDone()) {
                        effect = null;
                        carriedSprite = null;
                    }
                }
            }
        }
    }

    /**
     * The mount tests all read partner: type 33 with attrs[1] 0 or 1, type 1 with attrs[3] 3 or
     * not, and type 38.
     */
    public final boolean isHasTarget() {
        return partner != null && partner.type == 33 && partner.attrs[1] == 0;
    }

    public final boolean isFlyingBoost() {
        return partner != null && partner.type == 38;
    }

    public final boolean isCarryingFlag() {
        return state == 50 || state == 51 || state == 53 || state == 54;
    }

    public final boolean isUnderwater() {
        return partner != null && partner.type == 33 && partner.attrs[1] == 1;
    }

    public final boolean isBouncingType() {
        return partner != null && partner.type == 1 && partner.attrs[3] != 3;
    }

    public final boolean isWeaponPickup() {
        return partner != null && partner.type == 1 && partner.attrs[3] == 3;
    }

    public final int currentSlotAmmo() {
        return slotData[slot * 3 + 1];
    }

    public final int currentSlotReserve() {
        return slotData[slot * 3 + 2];
    }

    public final boolean canAct() {
        // Actions need a normal state: not in the aiming states 77 or 78, not in the beam states
        // 47 to 49, not reloading or in the switch cooldown, not in states 50 to 56 or 79, and not
        // with isHasTarget() true.
        return !isSpecialCell() && !isBlockingState() && !isStunned()
                && !(state == 50 || state == 51 || state == 52 || state == 55 || state == 56 || state == 53
                        || state == 54)
                && attrs[15] <= 0 && !isHasTarget() && state != 79;
    }

    @Override
    final boolean isPassable(int side) {
        boolean passable;
        // With the boost partner, the player is held inside the partner's bounds in limitMax
        // rather than by tiles.
        if (isFlyingBoost()) {
            switch (side) {
                case 0:
                    if (bounds2[0] >> 8 <= limitMax[0]) {
                        return false;
                    }
                    break;
                case 1:
                    if (bounds2[1] >> 8 <= limitMax[1]) {
                        return false;
                    }
                    break;
                case 2:
                    if (bounds2[2] >> 8 >= limitMax[2]) {
                        return false;
                    }
                    break;
                case 3:
                    if (bounds2[3] >> 8 >= limitMax[3]) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            passable = true;
        } else {
            // Otherwise the screen bounds apply first, then three cache entries per side: 1, 4 and
            // 5 up; 3, 6 and 7 down; 0, 4 and 6 left; 2, 5 and 7 right. Entries 4 to 7 are each
            // shared by two sides, and any other side value reads cellCache[side] alone.
            passable = isBlockedRange(side) ? false
                    : side == 1 ? Unit.isNotBlockingType(cellCache[1]) && Unit.isNotBlockingType(cellCache[4])
                            && Unit.isNotBlockingType(cellCache[5])
                    : side == 3 ? Unit.isNotBlockingType(cellCache[3]) && Unit.isNotBlockingType(cellCache[6])
                            && Unit.isNotBlockingType(cellCache[7])
                    : side == 0 ? Unit.isNotBlockingType(cellCache[0]) && Unit.isNotBlockingType(cellCache[4])
                            && Unit.isNotBlockingType(cellCache[6])
                    : side == 2 ? Unit.isNotBlockingType(cellCache[2]) && Unit.isNotBlockingType(cellCache[5])
                            && Unit.isNotBlockingType(cellCache[7])
                    : Unit.isNotBlockingType(cellCache[side]);
        }
        return passable;
    }

    public final int getSpawnKind() {
        int kind;
        switch (currentSlotKind()) {
            case 1:
                kind = 0;
                break;
            case 2:
                kind = 2;
                break;
            case 3:
                kind = 3;
                break;
            case 4:
                kind = 1;
                break;
            case 5:
                kind = 4;
                break;
            case 6:
                kind = 5;
                break;
            default:
                kind = -1;
                break;
        }
        return kind;
    }

    public final boolean hasItemKind() {
        return itemKind != 0 && GameScreen.isPressed(1);
    }

    final void updateItemKind() {
        if (active) {
            // Item 1 throws at a hook target when highTarget has attrs[1] above 0, otherwise at a
            // rope anchor with frame 60, otherwise into the air. The state is set directly, so
            // setState's entry frame does not override these frames.
            switch (itemKind) {
                case 1:
                    GameScreen.playSound(14);
                    state = 6;
                    hookTarget = null;
                    if (highTarget != null && highTarget.attrs[1] > 0) {
                        setAction(63, 1);
                        hookTarget = highTarget;
                        break;
                    }
                    if (carryTarget != null) {
                        setAction(60, 1);
                        break;
                    }
                    setAction(63, 1);
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isStunnedState() {
        return state != 9 && state != 19 && state != 10 && state != 18 && state != 24 && state != 27 && state != 20
                && state != 21 && state != 58 && state != 62 && state != 70 && state != 71 && state != 72
                && state != 13 && state != 45 && state != 34 && state != 55 && state != 56 && state != 79
                && state != 86 && state != 87 && state != 88 && state != 43 && state != 44;
    }

    public final boolean isDepletedAmmo() {
        int maxAmmo = UiConfig.weaponStats[currentSlotKind() * 6];
        return currentSlotAmmo() < maxAmmo && currentSlotReserve() > 0 && state != 0 && state != 26 && state != 27
                && attrs[11] < 0;
    }

    public final boolean isStunned() {
        return attrs[11] > 0;
    }

    public final boolean isHittable() {
        return state == 74 || state == 5;
    }

    final boolean isSpecialCell() {
        return state == 77 || state == 78;
    }

    /** Whether target selection runs in the current state. */
    final boolean isLockedSpecial() {
        // False while a script runs without a skip request, and while no weapon is held. Otherwise
        // it is true unless the player is in one of the listed states or reloading.
        return GameScreen.currentScript != null && !GameScreen.currentScript.skipRequested ? false
                : currentSlotKind() == 0 ? false
                : state != 0 && state != 20 && state != 21 && state != 11 && state != 12 && state != 13
                        && state != 77 && state != 78 && state != 46 && state != 47 && state != 45 && state != 63
                        && state != 64 && state != 65 && state != 66 && state != 67 && state != 68 && state != 69
                        && state != 74 && state != 14 && state != 15 && state != 16 && state != 17 && state != 5
                        && state != 83 && state != 84 && state != 86 && state != 87 && state != 88 && state != 43
                        && state != 44 && state != 6 && state != 7 && attrs[11] <= 0;
    }

    /** Draws the rope line while swinging or throwing the lasso. */
    final void drawTrail(Graphics g) {
        // Drawn in the rope states, or while a script's hit flag is up; in the script case the
        // line starts at the frame's spawn box when the frame has one.
        if (state == 45 || state == 46 || state == 71 || state == 7 || state == 43 || state == 44
                || GameScreen.currentScript != null && ScriptRunner.hitFlag) {
            if (GameScreen.currentScript != null && ScriptRunner.hitFlag) {
                updateBoxes(2);
                if (bounds3[1] != 0 && bounds3[3] != 0 && bounds3[0] != 0 && bounds3[2] != 0) {
                    aimX = bounds3[0];
                    aimY = bounds3[1];
                }
            }
            int startX = GameScreen.toScreenX(aimX);
            int startY = GameScreen.toScreenY(aimY);
            int endX = GameScreen.toScreenX(targetX);
            int endY = GameScreen.toScreenY(targetY);
            // A white line, plus a second colour one pixel down and to the right.
            g.setColor(16777215);
            MathUtil.drawLineAt(g, startX, startY, endX, endY);
            g.setColor(4915190);
            MathUtil.drawLineAt(g, startX + 1, startY + 1, endX + 1, endY + 1);
        }
    }

    public final void releasePartner(Unit other) {
        // Only the boost partner (type 38) is let go here; resetting limitMax hands movement back
        // to the tiles.
        if (other.type == 38) {
            partner = null;
            resetAccum();
            resetLimitB();
        }
    }

    public final void attachPartner(Unit newPartner) {
        // partner is set first because the setState calls below read it (states 57 and 68).
        this.partner = newPartner;
        this.partner.downNeighbor = this;
        // The boost partner's box becomes the player's movement limit, in pixels.
        if (newPartner.type == 38) {
            this.partner.updateBoxes(1);
            limitMax[0] = this.partner.bounds2[0] >> 8;
            limitMax[1] = this.partner.bounds2[1] >> 8;
            limitMax[2] = this.partner.bounds2[2] >> 8;
            limitMax[3] = this.partner.bounds2[3] >> 8;
        } else {
            // A type 36 partner starts the tug of war of state 73 and returns early.
            if (newPartner.type == 36) {
                setState(73);
                newPartner.setStateForced(2);
                heightOffset = 0;
                newPartner.resetAccum();
                GameScreen.clearFlags(8);
                return;
            }
            // A type 33 partner is ridden in state 57. When isUnderwater() is true it also becomes
            // GameScreen.activeMount, and the sound plays on every level except 3.
            if (newPartner.type == 33) {
                setState(57);
                newPartner.state = 4;
                heightOffset = 0;
                if (isUnderwater()) {
                    GameScreen.activeMount = this.partner;
                    if (GameScreen.levelIndex != 3) {
                        GameScreen.playSound(26);
                    }
                }
                this.partner.posX = posX;
                this.partner.posY = posY;
                GameScreen.clearFlags(7);
            } else if (newPartner.type == 1) {
                // A type 1 partner with attrs[3] 3 leads to state 68 at 60 pixels up; any other
                // type 1 leads to state 59 at 80 pixels up. Both units are raised alike.
                if (newPartner.attrs[3] == 3) {
                    setState(68);
                    newPartner.setState(3);
                    heightOffset = -60;
                    this.partner.heightOffset = -60;
                } else {
                    setState(59);
                    newPartner.setState(4);
                    newPartner.setAction(6, 1);
                    heightOffset = -80;
                    this.partner.heightOffset = -80;
                    GameScreen.clearFlags(7);
                }
            }
        }
        newPartner.resetAccum();
    }

    final void startJump(int jumpX, int jumpY, int jumpW, int jumpH) {
        // Moves the player 15360 (60 pixels) down until state 34 starts placing the player on the
        // curve.
        posY += 15360;
        waitCounter = 0;
        this.jumpFromX = jumpX;
        this.jumpFromY = jumpY;
        this.targetW = jumpW;
        this.targetH = jumpH;
        setState(34);
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final void update(boolean frozen) {
        updateSolidFlag();
        // An uninitialised player ignores all input.
        if (!initialized) {
            GameScreen.clearFlags(16350);
        }
        // The timers run before anything reads them this tick.
        stunTimer--;
        if (targetTimer > 0) {
            targetTimer--;
        }
        if (stunTimer <= 0) {
            stunTimer = 0;
        }
        if (drawable != null) {
            drawable.update();
            if (!drawable.isShowing()) {
                drawable = null;
            }
        }
        if (state != 22 && state != 23) {
            hitLayer = null;
        }
        // While frozen, the player only animates, unless isJumping() is true, in which case it
        // keeps updating.
        if (frozen && !isJumping()) {
            animateSprites();
        } else {
            // reload when the magazine is empty or a reload is requested
            if (!GameScreen.hasAnimFlag() && !GameScreen.hasShieldFlag()) {
                // attrs[11] is the reload timer and rests at -1. A reload starts with an empty
                // magazine, or on the mask 262144 with a part-empty one, as long as reserve is
                // left and the state allows it.
                int maxAmmo = UiConfig.weaponStats[currentSlotKind() * 6];
                int ammo = currentSlotAmmo();
                if ((ammo <= 0 || ammo < maxAmmo && GameScreen.isKeyDown(262144)) && currentSlotReserve() > 0
                        && state != 0 && state != 26 && state != 3 && state != 27 && attrs[11] < 0
                        && !isHasTarget()) {
                    int kind = currentSlotKind();
                    if (kind != 1 && kind != 2) {
                        GameScreen.playSound(24);
                    } else {
                        GameScreen.playSound(41);
                    }
                    resetAccum();
                    // Reloading while standing or walking returns the player to state 1 first.
                    if (isBouncingStateB()) {
                        setIdleAnim(-1);
                        prevState = 1;
                        resetAccum();
                        setState(1);
                    }
                    attrs[11] = UiConfig.weaponStats[kind * 6 + 3];
                }
                // Counted down each tick: at 0 the magazine is refilled, and at -1 the timer rests
                // until the next reload.
                if (attrs[11] >= 0) {
                    attrs[11]--;
                    if (attrs[11] == 0) {
                        if (currentSlotReserve() > 0) {
                            int reserve = currentSlotReserve();
                            int max = UiConfig.weaponStats[currentSlotKind() * 6];
                            int ammoNow = currentSlotAmmo();
                            // A reserve of 50000 counts as unlimited and fills the magazine
                            // without being spent. A magazine of 6 holding 2 with reserve 10 ends
                            // with ammo 6 and reserve 6; with reserve 3 it ends with ammo 5 and
                            // reserve 0.
                            if (reserve > 0 && reserve != 50000) {
                                if (reserve < max - ammoNow) {
                                    setSlotReserve(0);
                                    setSlotAmmo(reserve + ammoNow);
                                } else {
                                    setSlotReserve(reserve - max + ammoNow);
                                    setSlotAmmo(max);
                                }
                            } else {
                                setSlotAmmo(max);
                            }
                        }
                        // When standing or walking, the state saved by startAttack comes back.
                        if (isBouncingStateB()) {
                            setStateSafe();
                        }
                    }
                }
            }
            // Slot-switch cooldown.
            if (attrs[15] > 0) {
                attrs[15]--;
            }
            // hits from projectiles and hazards
            if (stunTimer <= 0 && isStunnedState()) {
                // Scans the hazard list up to its first empty entry; an item that hits is set to
                // state 2.
                for (int i = 0; i < GameScreen.dropCount; i++) {
                    Unit item = GameScreen.menuItems[i];
                    if (item == null) {
                        break;
                    }
                    if (item.type == 2) {
                        int kind = item.attrs[0];
                        // Type 2 items hurt when their kind is in this list and they are not above
                        // the player's altitude. An item with flag 1000 hurts only if it also has
                        // flag 4000.
                        if ((kind == 7 || kind == 21 || kind == 30 || kind == 22 || kind == 23 || kind == 24
                                || kind == 14 || kind == 15 || kind == 11 || kind == 16 || kind == 17)
                                && item.altitude <= altitude) {
                            int cause = 0;
                            if (!item.hasFlag1000() || item.hasFlag4000()) {
                                // Kind 21 hits only when its position lies in areaRect; the other
                                // kinds hit on overlap, kind 24 with cause 14.
                                if (kind == 21) {
                                    if (GameScreen.containsPoint(item.posX, item.posY, areaRect)) {
                                        applyHit(item, Unit.calcSkillValue(kind), 0);
                                        item.state = 2;
                                    }
                                } else {
                                    if (kind == 24) {
                                        cause = 14;
                                    }
                                    if (GameScreen.overlaps(item, areaRect)) {
                                        applyHit(item, Unit.calcSkillValue(kind), cause);
                                        item.state = 2;
                                    }
                                }
                            }
                        }
                    } else if (item.type == 108) {
                        // Type 108 with attrs[5] 33 hits with cause 12 when its area meets the
                        // player box.
                        if (item.attrs[5] == 33 && GameScreen.intersects(item.areaRect, bounds2)) {
                            applyHit(item, Unit.calcSkillValue(33), 12);
                        }
                    } else if (item.type == 20) {
                        // Type 20 with the same bounds hits for 27 and starts a 26-tick window; an
                        // attrs[5] of 4 on it is cleared to 0.
                        if (item.boundsEqual(this)) {
                            if (item.attrs[5] == 4) {
                                item.attrs[5] = 0;
                            }
                            applyHit(item, 27, 0);
                            setStunTimer(26);
                        }
                    } else if (item.type == 39) {
                        if (item.state == 3 && item.fitsZone(item.bounds3, this)) {
                            applyHit(item, 27, 31);
                        }
                    } else if (item.type == 8 && item.boundsEqual(this)) {
                        applyHit(this, 27, 1, 31);
                        setStunTimer(13);
                    }
                }
            }
            // target selection
            search: {
                // Nearest-target search over GameScreen.npcs; units on the same row (within 2560,
                // or 10 pixels) are preferred.
                if (isLockedSpecial()) {
                    int posY = this.posY;
                    int bestDist = 400;
                    if (overrideFrame == 26) {
                        overrideFrame = -1;
                    }
                    Unit best = null;
                    int bestInLine = 0;
                    Unit lockOn = null;
                    for (int i = 0; i < GameScreen.activeEffects; i++) {
                        if (GameScreen.npcs[i] != null && !isFollowerOf(GameScreen.npcs[i])) {
                            int inLine;
                            if (MathUtil.abs(GameScreen.npcs[i].posY - posY) < 2560) {
                                inLine = 1;
                            } else {
                                inLine = 0;
                            }
                            if (isValidTarget(GameScreen.npcs[i])
                                    && GameScreen.fitsWithin(GameScreen.npcs[i].areaRect, GameScreen.viewRect)) {
                                // A pickup touching the box, or an enemy touching the body,
                                // becomes the lock-on unit; the last such unit wins.
                                if (GameScreen.npcs[i].isPickup() && GameScreen.npcs[i].hitsPlayerBox()) {
                                    lockOn = GameScreen.npcs[i];
                                } else if (GameScreen.npcs[i].isEnemyType() && GameScreen.npcs[i].hitsPlayerBody()) {
                                    if (overrideFrame == -1) {
                                        overrideFrame = 26;
                                    }
                                    lockOn = GameScreen.npcs[i];
                                } else if (GameScreen.npcs[i].nearPlayer() && GameScreen.npcs[i].type != 28
                                        && inLine != 0) {
                                    Unit near = GameScreen.npcs[i];
                                    if (overrideFrame == -1 && near.type != 22 && !isUnderwater() && state != 60
                                            && state != 61) {
                                        overrideFrame = 26;
                                    }
                                    facing = directionTo(near) & 0x3fffffff;
                                    setTargetUnit(near);
                                    break search;
                                }
                                // With the current best distance as the limit, distanceTo only
                                // returns closer units. A same-row unit replaces an off-row best
                                // even when it is farther, and once the best is on the row only
                                // same-row units can replace it.
                                int dist = distanceTo(GameScreen.npcs[i], bestDist);
                                if (GameScreen.npcs[i].type == 28 && Unit.aimLock != 0) {
                                    dist = -1;
                                }
                                if ((dist != -1 || inLine != 0 && bestInLine == 0) && GameScreen.npcs[i].type != 28
                                        && (bestInLine == 0 || inLine != 0)) {
                                    best = GameScreen.npcs[i];
                                    facing = targetDist;
                                    bestDist = dist;
                                    bestInLine = inLine;
                                }
                            }
                        }
                    }
                    setTargetUnit(best);
                    // The lock-on unit wins over the nearest one and sets the aim to 0.
                    if (lockOn != null) {
                        target = lockOn;
                        facing = 0;
                    }
                } else {
                    setTargetUnit((Unit) null);
                }
                if (state != 6 && state != 45) {
                    carryTarget = null;
                }
                if (target != null) {
                    targetTimer = 30;
                }
            }
            highTarget = null;
            // Hook point: the nearest unit along x on the facing side (positive x unless isSolid).
            // It must be at least 60 pixels away, unless it is a type 30 with a guard, and be a
            // type 30 able to guard, a type 31 trigger or a type 27 that is stationary.
            if (isLockedSpecial()) {
                int posX = this.posX;
                int bestDist = Integer.MAX_VALUE;
                for (int i = 0; i < GameScreen.activeEffects; i++) {
                    Unit other = GameScreen.npcs[i];
                    if (other != null) {
                        int dx = other.posX - posX >> 8;
                        int absDx = MathUtil.abs(dx);
                        if ((absDx >= 60 || other.type == 30 && other.hasGuard()) && absDx < bestDist
                                && (other.type == 30 && other.canGuard() || other.type == 31 && other.isTrigger()
                                        || other.type == 27 && other.isStationary())
                                && (dx > 0 && !isSolid() || dx < 0 && isSolid())) {
                            highTarget = other;
                            bestDist = absDx;
                        }
                    }
                }
            }
            // Mount search: free type 1 units not in state 5 and without attrs[3] 3, or non-idle
            // type 33 units in state 3, within 400; each closer one replaces activeTarget. A
            // running script or an excluded state clears it.
            if (GameScreen.hasAnimFlag()) {
                if (!(GameScreen.currentScript != null && !GameScreen.currentScript.skipRequested) && state != 0 && state != 20
                        && state != 21 && state != 11 && state != 12 && state != 13 && state != 62 && state != 70
                        && state != 71 && state != 72 && state != 45) {
                    int bestDist = 400;
                    for (int i = 0; i < GameScreen.activeEffects; i++) {
                        Unit other = GameScreen.npcs[i];
                        if (GameScreen.npcs[i] != null
                                && (other.type == 1 && other.state != 5 && other.attrs[3] != 3
                                        || other.type == 33 && !other.isIdle2() && other.state == 3
                                                && other.state != 2 && other.state != 0)
                                && other.downNeighbor == null) {
                            int dist = distanceTo(other, bestDist);
                            if (dist != -1) {
                                activeTarget = other;
                                bestDist = dist;
                            }
                        }
                    }
                } else {
                    activeTarget = null;
                }
            }
            resetAccum();
            // contactMask is cleared every frame before the state runs, except in states 2 and 11,
            // where a slide found by the probes is kept.
            if (state != 2 && state != 11) {
                contactMask = 0;
            }
            // A type 23 partner carries the player with its own speed.
            if (partner != null && partner.type == 23) {
                this.posX += partner.speedX;
                this.posY += partner.speedY;
            }
            if (state != 89 && state != 90 && state != 91) {
                // Aim frames are kept in step with pickAnimCode; the minigame states 89 to 91 drop
                // the target instead.
                if (isAnimBusy() && pickAnimCode() != getCellIndex()) {
                    setIdleAnim(-1);
                }
            } else {
                target = null;
            }
            // With a mount in reach, tryMove(92) runs and key 1 starts the arc of state 43.
            if (GameScreen.isCharacterState()) {
                if (GameScreen.gameCore != null && GameScreen.gameCore.needsInput() && state != 44
                        && state != 43 && state != 34) {
                    tryMove(92);
                    if (GameScreen.isKeyDown(1)) {
                        setState(43);
                    }
                }
                if (state == 44) {
                    tryMove(92);
                }
            }
            // Each handler sets speeds, frames and the next state; finishUpdate then makes the
            // move.
            states: switch (state) {
                case 0:
                    initSlots();
                    break;
                case 1:
                    // Moving one way with the pattern 12 in cellCache 9 to 11 starts state 20. The
                    // other way, the pattern 13 in cellCache 14 to 16 starts state 21, and
                    // otherwise a ready boost partner or isPowerUpOn() starts state 55.
                    if (GameScreen.isKeyDown(1028)) {
                        refreshCell(true);
                        if (cellCache[9] == 12 && cellCache[10] == 12 && cellCache[11] == 12) {
                            setState(20);
                            break;
                        }
                    } else if (GameScreen.isKeyDown(2304)) {
                        refreshCell(true);
                        if (cellCache[14] == 13 && cellCache[15] == 13 && cellCache[16] == 13) {
                            setState(21);
                            break;
                        }
                        if (isFlyingBoost() && isBoxReady() && partner.isTimed() || isPowerUpOn()) {
                            setState(55);
                            break;
                        }
                    }
                    altitude = 12800;
                    applyStartMove();
                    // Direction input on a usable cell turns the player and sets state 2 directly,
                    // without setState's frame 2.
                    if (GameScreen.isPressed(16350)) {
                        computeCell();
                        int anim = pickIdleCode();
                        if (Unit.isMobileType(cellCache[8])
                                || partner != null && partner.type == 104 && partner.attrs[2] == 2
                                || isFlyingBoost()) {
                            if (GameScreen.isPressed(4112)) {
                                GameScreen.clearFlags(1);
                                setFacing(true);
                            }
                            if (GameScreen.isPressed(8256)) {
                                GameScreen.clearFlags(1);
                                setFacing(false);
                            }
                            if (GameScreen.isPressed(130)) {
                                setFacing(true);
                            }
                            if (GameScreen.isPressed(520)) {
                                setFacing(false);
                            }
                            setAction(anim, -1);
                            state = 2;
                        }
                    }
                    // Fire stops the player and attacks, returning to state 1 afterwards.
                    if (isFirePressed()) {
                        speedX = 0;
                        speedY = 0;
                        applyStartMove();
                        startAttack(1);
                    }
                    updateSlotCycle();
                    if (hasItemKind()) {
                        updateItemKind();
                    }
                    // A double tap starts a dash: along x with frame 5 into state 22, or along y
                    // with frame 171 into state 24.
                    if (GameScreen.isDoubleTap(15700) && !blocked && !isFlyingBoost()) {
                        if (GameScreen.isDoubleTap(4112)) {
                            setAction(5, -1);
                            dashDir = 2;
                            setFacing(true);
                            setState(22);
                            break;
                        }
                        if (GameScreen.isDoubleTap(8256)) {
                            setAction(5, -1);
                            dashDir = 4;
                            setFacing(false);
                            setState(22);
                            break;
                        }
                        if (GameScreen.isDoubleTap(1028)) {
                            setAction(171, -1);
                            dashDir = 1;
                            setState(24);
                            break;
                        }
                        if (GameScreen.isDoubleTap(2304)) {
                            setAction(171, -1);
                            dashDir = 3;
                            setState(24);
                        }
                    }
                    break;
                case 2:
                    // The walk ramp counts up to 3 while walking; moveRange resets it when walking
                    // stops.
                    if (GameScreen.walkRamp < 3) {
                        GameScreen.walkRamp++;
                    }
                    refreshCell(true);
                    // The ladder pattern must hold for six ticks of walking before the climb
                    // starts.
                    if (GameScreen.isPressed(1028)) {
                        if (cellCache[9] == 12 && cellCache[10] == 12 && cellCache[11] == 12) {
                            repeatCount++;
                            if (repeatCount >= 6) {
                                speedX = 0;
                                speedY = 0;
                                setState(20);
                                break;
                            }
                        }
                    } else if (GameScreen.isPressed(2304)) {
                        if (cellCache[14] == 13 && cellCache[15] == 13 && cellCache[16] == 13) {
                            repeatCount++;
                            if (repeatCount >= 6) {
                                speedX = 0;
                                speedY = 0;
                                setState(21);
                                break;
                            }
                        } else if (isFlyingBoost() && isBoxReady() && partner.isTimed() || isPowerUpOn()) {
                            setState(55);
                            break;
                        }
                    }
                    altitude = 12800;
                    moveRange(2560, 1280, 1);
                    // Fire attacks only when no direction is held.
                    if (isFirePressed() && !GameScreen.isPressed(16350)) {
                        speedX = 0;
                        speedY = 0;
                        GameScreen.walkRamp = 0;
                        startAttack(1);
                    }
                    applyStartMove();
                    break;
                case 3: {
                    // A frame left over from idling ends the attack at once; a walking or idle
                    // frame hands control back to state 2.
                    if (isAnimBusy()) {
                        state = 1;
                        resetAccum();
                        break;
                    }
                    int anim = getCellIndex();
                    if (anim == 187 || anim == 190 || anim == 193 || anim == 194 || anim == 140 || anim == 95
                            || anim == 145 || anim == 134 || anim == 71 || anim == 4 || anim == 3 || anim == 2) {
                        state = 2;
                        break;
                    }
                    // At the end of the animation, fire with ammo chains the next attack;
                    // otherwise the saved state returns.
                    if (sprite.isDone()) {
                        if (isFirePressed() && currentSlotAmmo() > 0) {
                            startAttack(3);
                        } else {
                            setStateSafe();
                        }
                    } else {
                        updateBoxes(2);
                        if (!GameScreen.isZeroRect(bounds3)) {
                            // Weapon kind 2 also spawns sprite 21 at gameCore, facing the same
                            // way, on every shot frame.
                            if (currentSlotKind() == 2) {
                                int commandId = isSolid() ? 23 : 12;
                                GameScreen.spawnSprite(GameScreen.gameCore.posX, GameScreen.gameCore.posY, 21,
                                        commandId).setFacing(GameScreen.gameCore.isSolid());
                            }
                            if (target != null) {
                                targetLast = directionTo(target) & 0x3fffffff;
                            }
                            GameScreen.spawnShot(getSpawnKind(), targetLast, bounds3[0], bounds3[1], layer,
                                    this.posX, this.posY, usesShotgun(), 0);
                        }
                    }
                    applyStartMove();
                    break;
                }
                case 4:
                    // Lasso (kind 5): while a release frame plays, the state waits for it. Holding
                    // fire pulls; letting go releases all caught units.
                    if (isWeaponFrame(sprite.getSequence())) {
                        if (sprite.isDone()) {
                            setStateSafe();
                        }
                        break;
                    }
                    if (isFirePressed()) {
                        pullTicks++;
                        if (pullTicks >= (followerCount << 2) + 16 && target != null) {
                            setPullAnim(-1);
                            addFollower(target);
                            target = null;
                        }
                        break;
                    }
                    dropCount = followerCount > 0 ? followerCount : 1;
                    for (int i = 0; i < followerCount; i++) {
                        followers[i].clearFlag(8192);
                        followers[i].addFlag(16384);
                    }
                    if (followerCount == 0 && target != null) {
                        target.clearFlag(8192);
                        target.addFlag(16384);
                    }
                    setReleaseAnim(1);
                    clearFollowers();
                    GameScreen.playSound(22);
                    break;
                case 5:
                    // Kind 6 throw: when the spawn box appears, all caught units are released, and
                    // the state then becomes 74.
                    if (sprite.isDone()) {
                        setState(74);
                        break;
                    }
                    updateBoxes(2);
                    if (!GameScreen.isZeroRect(bounds3)) {
                        dropCount = followerCount > 0 ? followerCount : 1;
                        for (int i = 0; i < followerCount; i++) {
                            followers[i].clearFlag(8192);
                            followers[i].addFlag(16384);
                        }
                        clearFollowers();
                        GameScreen.playSound(22);
                    }
                    break;
                case 6:
                    if (getCellIndex() == -1) {
                        setState(1);
                        break;
                    }
                    // The throw frame plays out first.
                    if (!sprite.isDone()) {
                        applyStartMove();
                        break;
                    }
                    switch (itemKind) {
                        case 1:
                            updateBoxes(2);
                            // Rope start and end both begin at the hand, shifted by the current
                            // speed.
                            targetX = aimX = bounds3[0] + speedX;
                            targetY = aimY = bounds3[1] + speedY;
                            // A type 104 partner with attrs[2] 35 turns the throw into the arc of
                            // state 43.
                            if (partner != null && partner.type == 104 && partner.attrs[2] == 35) {
                                setState(43);
                                break;
                            }
                            // With a hook target, the rope reaches for the centre of its area and
                            // state 7 plays frame 64.
                            if (hookTarget != null) {
                                targetX = originX = hookTarget.areaRect[0] + hookTarget.areaRect[2] >> 1;
                                targetY = originY = hookTarget.areaRect[1] + hookTarget.areaRect[3] >> 1;
                                phaseTick = originX - aimX;
                                setAction(64, 1);
                                state = 7;
                                break;
                            }
                            if (carryTarget != null) {
                                // A rope anchor of type 28 takes the player off the partner:
                                // attrs[1] 0 swings in state 45, and attrs[1] 1 spirals in through
                                // state 46.
                                if (carryTarget.type == 28) {
                                    partner = null;
                                    if (carryTarget.attrs[1] == 0) {
                                        setState(45);
                                        PathNode entry = Unit.findItemById(carryTarget.attrs[2]);
                                        routeA = Unit.findItemById(carryTarget.attrs[3]);
                                        routeB = Unit.findItemById(carryTarget.attrs[4]);
                                        // The swing radius is the entry node's depth below the
                                        // anchor. The speeds cover the gap to the entry node in
                                        // getLength() ticks, with the player lifted 60 pixels for
                                        // the throw.
                                        phaseTick = radius = entry.y - carryTarget.posY;
                                        targetX = originX = carryTarget.posX;
                                        targetY = originY = carryTarget.posY;
                                        speedX = (entry.x - this.posX) / getLength();
                                        speedY = (entry.y - this.posY + 15360) / getLength();
                                        this.posY -= 15360;
                                        aimX = this.posX + speedX;
                                        aimY = this.posY + speedY;
                                    } else if (carryTarget.attrs[1] == 1) {
                                        setState(46);
                                        this.posY -= 15360;
                                        routeA = Unit.findItemById(carryTarget.attrs[3]);
                                        routeB = Unit.findItemById(carryTarget.attrs[4]);
                                        targetX = originX = carryTarget.posX;
                                        targetY = originY = carryTarget.posY;
                                        // The spiral turns from the current angle to 90 degrees in
                                        // getLength() ticks while the radius, converted to fixed
                                        // point, shrinks by an equal share each tick, ending the
                                        // player close to the anchor.
                                        angleAcc = MathUtil.angleOf(this.posX - carryTarget.posX,
                                                this.posY - carryTarget.posY);
                                        angleAcc = MathUtil.toFixed(angleAcc);
                                        angleStep = (MathUtil.toFixed(AngleConstants.ANGLE_90) - angleAcc)
                                                / getLength();
                                        radius = GameScreen.distanceBetweenCells(this.posX, this.posY, carryTarget.posX,
                                                carryTarget.posY);
                                        phaseTick = radius <<= 8;
                                        radiusStep = radius / getLength();
                                        aimX = this.posX;
                                        aimY = this.posY;
                                    }
                                }
                                break;
                            }
                            // With nothing to catch, the rope flies 140 pixels ahead on the facing
                            // side.
                            phaseTick = (isSolid() ? -140 : 140) << 8;
                            targetX = originX = aimX + phaseTick;
                            targetY = originY = aimY;
                            setAction(64, 1);
                            state = 7;
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    switch (itemKind) {
                        case 1:
                            if (getCellIndex() == -1) {
                                setState(1);
                                break states;
                            }
                            // When the throw ends, the hook acts: a type 30 with a guard activates
                            // it, and types 31 and 27 are pulled to 60 pixels in front of the
                            // player.
                            if (sprite.isDone()) {
                                if (hookTarget != null) {
                                    if (hookTarget.type == 30 && hookTarget.hasGuard()) {
                                        if (hookTarget != null) {
                                            hookTarget.activateGuard();
                                        }
                                    } else if (hookTarget.type == 31) {
                                        if (isSolid()) {
                                            hookTarget.startDragTo(this.posX - 60, this.posY);
                                        } else {
                                            hookTarget.startDragTo(this.posX + 60, this.posY);
                                        }
                                    } else if (hookTarget.type == 27) {
                                        if (isSolid()) {
                                            hookTarget.startFlyTo(this.posX - 60, this.posY);
                                        } else {
                                            hookTarget.startFlyTo(this.posX + 60, this.posY);
                                        }
                                    }
                                }
                                setState(8);
                            }
                            break;
                        default:
                            break;
                    }
                    // The rope ends move with the player.
                    applyStartMove();
                    aimX += speedX;
                    aimY += speedY;
                    targetX += speedX;
                    targetY += speedY;
                    break;
                case 8:
                    // With a special hook target, frame 205 repeats while the target is a trigger;
                    // after that, 206 follows and then state 1.
                    if (hookTarget != null && hookTarget.isSpecial()) {
                        if (sprite.isDone()) {
                            int anim = getCellIndex();
                            if (hookTarget.isTrigger()) {
                                queueAnim(205, 1);
                            } else if (anim == 205) {
                                queueAnim(206, 1);
                            } else {
                                speedX = 0;
                                speedY = 0;
                                setState(1);
                            }
                        }
                    } else if (sprite.isDone()) {
                        speedX = 0;
                        speedY = 0;
                        setState(1);
                    }
                    applyStartMove();
                    break;
                case 9:
                    if (sprite.isDone()) {
                        resetAccum();
                        computeCell();
                        setState(1);
                    } else {
                        applyStep();
                    }
                    applyStartMove();
                    break;
                case 10:
                    if (sprite.isDone()) {
                        resetAccum();
                        computeCell();
                        setState(18);
                    } else {
                        applyStep();
                    }
                    applyStartMove();
                    break;
                case 11:
                    // Input in the waiting state 11 starts state 12. Answer 1 to the dialog clears
                    // the forced frame and moves to state 13.
                    if (GameScreen.isPressed(16350)) {
                        setState(12);
                        break;
                    }
                    if (GameScreen.dialogStatus() == 1) {
                        overrideFrame = -1;
                        GameScreen.clearDialogState();
                        setState(13);
                    }
                    break;
                case 12: {
                    GameScreen.dialogStatus();
                    moveRange(640, 320, 11);
                    break;
                }
                case 13:
                    if (sprite.isDone()) {
                        setState(1);
                    }
                    break;
                case 14:
                    if (sprite.isDone()) {
                        setState(15);
                    }
                    break;
                case 15:
                    if (GameScreen.isPressed(16350)) {
                        setState(16);
                    }
                    break;
                case 16:
                    // The carried unit follows the player while moving.
                    carried.setPosition(this.posX, this.posY, true);
                    moveRange(853, 640, 15);
                    break;
                case 17:
                    if (sprite.isDone()) {
                        setState(1);
                    }
                    break;
                case 18:
                    // Getting up ends with a 26-tick window without hits.
                    if (sprite.isDone()) {
                        setState(1);
                        setStunTimer(26);
                    }
                    applyStartMove();
                    break;
                case 19:
                    // Eight ticks of recoil movement, then a stop.
                    if (recoilTicks++ < 8) {
                        applyStep();
                    } else {
                        speedX = 0;
                        speedY = 0;
                        setState(1);
                    }
                    applyStartMove();
                    break;
                case 20:
                    // When frame 14 starts, some heights are replaced by fixed values from a
                    // table. speedY is then set to GameScreen.distanceBetweenCells(cellX, cellY,
                    // -1) * 5120 spread over the animation's length.
                    if (getCellIndex() == 14 && sprite.getFrame() == 0) {
                        new StringBuffer().append("---------JUMP-------------MY-OLD").append(this.posY).toString();
                        if (this.posY != 71680 && this.posY != 73216) {
                            if (this.posY != 71936 && this.posY != 66560) {
                                if (this.posY != 56320 && this.posY != 57856) {
                                    if (this.posY == 61440) {
                                        this.posY = 58880;
                                    } else if (this.posY == 76800) {
                                        this.posY = 74240;
                                    } else if (this.posY == 46080) {
                                        this.posY = 43520;
                                    } else if (this.posY == 40960) {
                                        this.posY = 38400;
                                    } else if (this.posY == 51200) {
                                        this.posY = 48640;
                                    }
                                } else {
                                    this.posY = 53760;
                                }
                            } else {
                                this.posY = 69376;
                            }
                        } else {
                            this.posY = 69120;
                        }
                        int cellX = (this.posX >> 8) / 20;
                        int cellY = (this.posY >> 8) / 20;
                        new StringBuffer().append("---------JUMP-------------MY-NEW").append(this.posY).toString();
                        new StringBuffer().append("---------JUMP-------------X").append(cellX).toString();
                        new StringBuffer().append("---------JUMP-------------Y").append(cellY).toString();
                        speedY = GameScreen.distanceBetweenCells(cellX, cellY, -1) * 5120 / getLength();
                        new StringBuffer().append("---------JUMP-------------m_vy").append(speedY).toString();
                    }
                    // Frames 13, 14 and 15 follow each other: 13 lifts the player 23040 (90
                    // pixels), 14 stops the climb, and 15 ends in state 1.
                    if (sprite.isDone()) {
                        if (getCellIndex() == 13) {
                            GameScreen.clearFlags(1);
                            queueAnim(14, 1);
                            this.posY -= 23040;
                            break;
                        }
                        if (getCellIndex() == 14) {
                            queueAnim(15, 1);
                            speedY = 0;
                            break;
                        }
                        if (getCellIndex() == 15) {
                            computeCell();
                            setState(1);
                            refreshCell(true);
                            speedY = 0;
                        }
                    }
                    break;
                case 21:
                    // Going down plays frame 16, then 17 with a speed spread over getLength() + 1
                    // ticks, then the landing frame 18 in state 33.
                    if (getCellIndex() == 16) {
                        if (sprite.isDone()) {
                            queueAnim(17, 1);
                            GameScreen.clearFlags(1);
                            speedY = GameScreen.distanceBetweenCells((this.posX >> 8) / 20, (this.posY >> 8) / 20, 1)
                                    * 5120 / (getLength() + 1);
                        }
                        break;
                    }
                    if (sprite.isDone()) {
                        computeCell();
                        queueAnim(18, 1);
                        state = 33;
                        refreshCell(true);
                        speedY = 0;
                    }
                    break;
                case 22:
                case 24:
                    // A set delay ends the dash after its count instead of through the speed
                    // decay.
                    if (dashDelay > 0) {
                        dashDelay--;
                        if (dashDelay <= 0) {
                            speedX = 0;
                            dashTicks = 0;
                            speedY = 0;
                            dashTicks = 0;
                            setState(23);
                            dashDelay = 0;
                        }
                        applyStep();
                        break;
                    }
                    // Decay of 512 per tick, taken from the x speed first and then from y, so a
                    // 5120 dash lasts 10 ticks.
                    if (dashTicks > 0) {
                        dashTicks -= 512;
                        if (dashTicks <= 0) {
                            dashTicks = 0;
                        }
                    } else if (dashTicks < 0) {
                        dashTicks += 512;
                        if (dashTicks >= 0) {
                            dashTicks = 0;
                        }
                    } else if (slideTick > 0) {
                        slideTick -= 512;
                        if (slideTick <= 0) {
                            slideTick = 0;
                        }
                    } else if (slideTick < 0) {
                        slideTick += 512;
                        if (slideTick >= 0) {
                            slideTick = 0;
                        }
                    }
                    speedX = dashTicks;
                    speedY = slideTick;
                    // The dash ends when its own axis has run out of speed: state 22 recovers in
                    // 23, and state 24 in 25.
                    if (speedY == 0 && (dashDir == 3 || dashDir == 1) || speedX == 0 && (dashDir == 2 || dashDir == 4)
                            || speedX == 0 && speedY == 0 && dashDir == 0) {
                        dashDir = 0;
                        if (state == 22) {
                            setState(23);
                            break;
                        }
                        setState(25);
                        break;
                    }
                    applyStep();
                    applyStartMove();
                    break;
                case 23:
                case 25:
                    if (sprite.isDone()) {
                        resetAccum();
                        setState(1);
                    } else {
                        applyStep();
                    }
                    applyStartMove();
                    break;
                case 26:
                    attrs[11]--;
                    if (attrs[11] < 0) {
                        // This refill moves what the reserve holds into the magazine, up to the
                        // magazine size. 50000 counts as unlimited, as in the main reload.
                        int reserve = currentSlotReserve();
                        int maxAmmo = UiConfig.weaponStats[currentSlotKind() * 6];
                        // Reserve 10 with a magazine of 6 gives ammo 6 and reserve 4; reserve 4
                        // gives ammo 4 and reserve 0.
                        if (reserve > 0 && reserve != 50000) {
                            if (reserve < maxAmmo) {
                                setSlotReserve(0);
                                setSlotAmmo(reserve);
                            } else {
                                setSlotReserve(reserve - maxAmmo);
                                setSlotAmmo(maxAmmo);
                            }
                        } else {
                            setSlotAmmo(maxAmmo);
                        }
                        setStateSafe();
                        effect = null;
                    }
                    break;
                case 27:
                    // Dying throws the player off a non-idle type 33 mount, which either keeps the
                    // player's speed or plays frame 3, half the time each. The round ends when the
                    // animation does.
                    if (partner != null && partner.type == 33 && !partner.isIdle2()) {
                        partner.downNeighbor = null;
                        if (MathUtil.randomRange(0, 100) < 50) {
                            partner.speedX = speedX;
                        } else {
                            partner.setAction(3, 1);
                        }
                        partner.state = 2;
                        partner = null;
                    }
                    if (sprite.isDone()) {
                        GameScreen.endRound();
                    }
                    resetAccum();
                    break;
                case 28:
                    updateBoxes(2);
                    if (sprite.isDone()) {
                        setState(1);
                    }
                    applyStartMove();
                    break;
                case 29:
                    updateDialogWait();
                    break;
                case 30:
                    updateDialogWait();
                    break;
                case 31:
                    // State 31 takes the start point for the curve of state 32.
                    startX = this.posX;
                    startY = this.posY;
                    moveCounter = 0;
                    setState(32);
                    break;
                case 32: {
                    int duration = getLength();
                    // With the control point at the midpoint, the quadratic curve is a straight
                    // line walked at even speed, in pixels, reaching targetPoint after getLength()
                    // ticks.
                    int midX = (startX + targetPoint.x) / 2;
                    int midY = (startY + targetPoint.y) / 2;
                    moveCounter++;
                    MathUtil.bezier(startX >> 8, startY >> 8, midX >> 8, midY >> 8, targetPoint.x >> 8,
                            targetPoint.y >> 8, moveCounter * MathUtil.unitScale / duration);
                    this.posX = MathUtil.toFixed(MathUtil.bezierX);
                    this.posY = MathUtil.toFixed(MathUtil.bezierY);
                    if (moveCounter == duration) {
                        speedX = 0;
                        speedY = 0;
                        setState(33);
                    }
                    break;
                }
                case 33:
                    refreshCell(true);
                    if (sprite.isDone()) {
                        setState(1);
                    }
                    break;
                case 34:
                    // The control point here is the midpoint too, so the path runs straight from
                    // jumpFrom to targetW, targetH. It ends with the landing frame 18 in state 33.
                    waitCounter++;
                    MathUtil.bezier(jumpFromX >> 8, jumpFromY >> 8, jumpFromX + targetW >> 1 >> 8,
                            jumpFromY + targetH >> 1 >> 8, targetW >> 8, targetH >> 8,
                            waitCounter * MathUtil.unitScale / getLength());
                    this.posX = MathUtil.bezierX << 8;
                    this.posY = MathUtil.bezierY << 8;
                    if (waitCounter >= getLength()) {
                        computeCell();
                        queueAnim(18, 1);
                        state = 33;
                        refreshCell(true);
                        speedY = 0;
                        GameScreen.clearFlags(1);
                    }
                    break;
                case 35:
                    // State 35 stands on a platform: the mask 12368 walks in state 36, and fire
                    // attacks and returns to 35.
                    if (GameScreen.isPressed(12368)) {
                        state = 36;
                        setIdleAnimAltB(-1);
                    }
                    if (isFirePressed()) {
                        speedX = 0;
                        speedY = 0;
                        startAttack(35);
                    }
                    break;
                case 36:
                    if (GameScreen.isPressed(12368)) {
                        speedX = 0;
                        speedY = 0;
                        // On a type 23 platform the player walks 10 pixels per tick but stops at
                        // an end flagged in the platform's attrs[4] (at areaRect[0]) or attrs[5]
                        // (at areaRect[2]).
                        if (GameScreen.isPressed(4112)) {
                            speedX = -2560;
                            setFacing(true);
                        } else if (GameScreen.isPressed(8256)) {
                            speedX = 2560;
                            setFacing(false);
                        }
                        setIdleAnimAltB(-1);
                        int nextX = this.posX + speedX;
                        if (partner != null && partner.type == 23
                                && (nextX <= partner.areaRect[0] && partner.attrs[4] == 1
                                        || nextX >= partner.areaRect[2] && partner.attrs[5] == 1)) {
                            speedX = 0;
                        }
                        // Off a type 23 platform, the state turns into ordinary walking.
                        if (partner == null || partner.type != 23) {
                            state = 2;
                            GameScreen.clearFlags(1);
                        }
                    } else {
                        speedX = 0;
                        speedY = 0;
                        setState(35);
                    }
                    if (isFirePressed()) {
                        speedX = 0;
                        speedY = 0;
                        startAttack(35);
                    }
                    break;
                case 37:
                    moveRange(768, 512, 38);
                    break;
                case 38:
                    if (GameScreen.isPressed(16350)) {
                        setState(37);
                    }
                    updateSlotCycle();
                    break;
                case 39:
                    if (sprite.isDone()) {
                        setState(38);
                    }
                    break;
                case 40:
                    if (sprite.isDone()) {
                        setState(1);
                    }
                    break;
                case 41:
                case 42: {
                    if (sprite.isDone()) {
                        setState(1);
                        break;
                    }
                    // States 41 and 42 spawn effect 32 or 17 on the target (36 for a target with a
                    // long path), or 160 pixels ahead, on every frame that has a spawn box.
                    int effectId = 17;
                    if (state == 41) {
                        effectId = 32;
                    }
                    updateBoxes(2);
                    if (bounds3[1] == 0 && bounds3[3] == 0 && bounds3[0] == 0 && bounds3[2] == 0) {
                        break;
                    }
                    if (target != null) {
                        spawnAt(target.hasLongPath() ? 36 : effectId, target.posX, target.posY);
                        break;
                    }
                    spawnAt(effectId, ((isSolid() ? -160 : 160) << 8) + this.posX, this.posY);
                    break;
                }
                case 43:
                    updateArc(44);
                    break;
                case 44:
                    updateInputSkip();
                    break;
                case 45:
                    updatePath();
                    break;
                case 46:
                    updateArc(47);
                    break;
                case 47:
                    updateDash();
                    break;
                case 48:
                    updateHoldB();
                    break;
                case 49:
                    updateHoldA();
                    break;
                case 50:
                    updateUse();
                    break;
                case 51:
                    updateShoot();
                    break;
                case 52:
                    updateIdleC();
                    break;
                case 53:
                    updateGrabB();
                    break;
                case 54:
                    updateSlide();
                    break;
                case 55:
                    updateIdleB();
                    break;
                case 56:
                    updateIdleA();
                    break;
                case 57:
                    updateWalk();
                    break;
                case 58:
                    updateRun();
                    break;
                case 59:
                    updateRunB();
                    break;
                case 60:
                    updateWalkB();
                    break;
                case 61:
                    updateRunC();
                    break;
                case 62:
                    updateGrab();
                    break;
                case 63:
                    updateMountIdle();
                    break;
                case 64:
                    updateSpecialA();
                    break;
                case 65:
                    updateFire();
                    break;
                case 66:
                    updateFireB();
                    break;
                case 67:
                    updateSpecialB();
                    break;
                case 68:
                    updateSpecialC();
                    break;
                case 69:
                    updateDropItem();
                    break;
                case 70:
                    updateEnterDoor();
                    break;
                case 71:
                    updateEnterPort();
                    break;
                case 72:
                    updateExitPort();
                    break;
                case 73:
                    updateScrollDuel();
                    break;
                case 74:
                    updateDrift();
                    break;
                case 75:
                    updateCursorWait();
                    break;
                case 76:
                    updateDialogSwap();
                    break;
                case 77:
                    updateAimMove();
                    break;
                case 78:
                    updateFixedMove();
                    break;
                case 79:
                    updateHeal();
                    break;
                case 80:
                    updateTimedSwap();
                    break;
                case 82:
                    updatePathReset();
                    break;
                case 83:
                    updateStop();
                    break;
                case 84:
                    updateCameraStop();
                    break;
                case 85:
                    updateSelect();
                    break;
                case 86:
                    updateCorrect();
                    break;
                case 87:
                    updateCameraLeft();
                    break;
                case 88:
                    updateCameraRight();
                    break;
                case 89:
                    updateCursor();
                    break;
                case 90:
                    updateCursorWait2();
                    break;
                case 91:
                    updateCursorPick();
                    break;
                default:
                    break;
            }
            finishUpdate();
            animateSprites();
        }
    }

    public final void setState(int newState) {
        // Entry actions run before the number is stored, so anything called here still sees the
        // old state.
        switch (newState) {
            case 1:
                repeatCount = 0;
                setIdleAnim(-1);
                break;
            case 2:
                setAction(2, -1);
                break;
            case 8:
                setAction(65, 1);
                break;
            case 9:
                setAction(MathUtil.randomInRange(7, 9), 1);
                break;
            case 10:
                setAction(10, 1);
                break;
            case 11:
                resetAccum();
                setAction(72, -1);
                break;
            case 13:
                resetAccum();
                setAction(73, 1);
                break;
            case 14:
                resetAccum();
                setAction(188, 1);
                break;
            case 15:
                // The carried unit and the player are put on the same spot.
                posX = carried.posX;
                posY = carried.posY;
                carried.setPosition(posX, posY, false);
                setAction(190, -1);
                break;
            case 16:
                setAction(190, -1);
                break;
            case 17:
                resetAccum();
                setAction(189, 1);
                break;
            case 18:
                setAction(12, 1);
                break;
            case 19:
                recoilTicks = 0;
                setAction(MathUtil.randomInRange(7, 9), 1);
                break;
            case 20:
                setAction(13, 1);
                GameScreen.playSound(27);
                break;
            case 21:
                setAction(16, 1);
                GameScreen.playSound(27);
                break;
            case 22:
            // A dash starts with an impulse of 5120 along x or 3072 along y, probed and clipped at
            // once. The clipped speeds seed dashTicks and slideTick, so a dash into a wall starts
            // short.
            case 24:
                GameScreen.playSound(16);
                if (newState != 22) {
                    setAction(171, 1);
                }
                switch (dashDir) {
                    case 1:
                        speedY = -3072;
                        probeVertical(true);
                        break;
                    case 2:
                        speedX = -5120;
                        probeHorizontal(true);
                        break;
                    case 3:
                        speedY = 3072;
                        probeVertical(false);
                        break;
                    case 4:
                        speedX = 5120;
                        probeHorizontal(false);
                        break;
                    default:
                        break;
                }
                applyStep();
                dashTicks = speedX;
                slideTick = speedY;
                break;
            case 23:
            case 25:
                if (newState == 23) {
                    setAction(6, 1);
                } else {
                    setAction(172, 1);
                }
                applyStep();
                break;
            case 26: {
                resetAccum();
                computeCell();
                setAction(1, 1);
                break;
            }
            case 27:
                // Dying in the beam states plays frame 115 instead of 11.
                if (isBlockingState()) {
                    setAction(115, 1);
                    break;
                }
                setAction(11, 1);
                break;
            case 28:
                setAction(66, 1);
                GameScreen.playSound(17);
                break;
            case 29:
                // Kind 1 plays its own sound; other kinds play another sound and, on level 0, also
                // set remap 0.
                if (currentSlotKind() == 1) {
                    GameScreen.playSound(18);
                } else {
                    GameScreen.playSound(19);
                    if (GameScreen.levelIndex == 0) {
                        getMap().setRemapIndex(0);
                    }
                }
                setAction(68, 1);
                break;
            case 30:
                setAction(102, 1);
                break;
            case 31:
                resetAccum();
                setAction(31, 1);
                break;
            case 32:
                resetAccum();
                setAction(34, 1);
                GameScreen.playSound(27);
                break;
            case 34:
                setAction(56, 1);
                GameScreen.playSound(27);
                break;
            case 35:
                setIdleAnim(-1);
                break;
            case 37:
                sleepFrame = 193;
                setAction(sleepFrame, -1);
                break;
            case 38:
                setAction(195, -1);
                break;
            case 39:
                resetAccum();
                setAction(196, 1);
                break;
            case 40:
                resetAccum();
                setAction(197, 1);
                break;
            case 41:
            case 42:
                resetAccum();
                if (newState == 41) {
                    // State 41 uses up one of attrs[10], without going below 0.
                    attrs[10]--;
                    if (attrs[10] <= 0) {
                        attrs[10] = 0;
                    }
                }
                setAction(1, 1);
                break;
            case 43:
                setAction(267, 1);
                targetX = originX = (GameScreen.viewRect[0] + GameScreen.viewRect[2]) / 2;
                targetY = originY = GameScreen.viewRect[1];
                angleAcc = MathUtil.angleOf(posX - originX, posY - originY);
                angleAcc = MathUtil.toFixed(angleAcc);
                angleStep = (MathUtil.toFixed(AngleConstants.ANGLE_90) - angleAcc) / getLength();
                radius = 38400;
                phaseTick = 25600;
                radiusStep = phaseTick / getLength();
                aimX = posX;
                aimY = posY;
                // targetW and targetH keep the pivot x and the starting height for the jump of
                // updateInputSkip.
                targetW = targetX;
                targetH = posY;
                // The player turns towards the pivot.
                if (targetX - posX >> 8 > 0) {
                    setFacing(false);
                    break;
                }
                if (targetX - posX >> 8 < 0) {
                    setFacing(true);
                }
                break;
            case 44:
                resetAccum();
                setAction(268, -1);
                break;
            case 45:
                layer++;
                setAction(59, 1);
                break;
            case 46:
                setAction(59, 1);
                break;
            case 47:
                resetAccum();
                resetSlotTimer(0);
                setAction(113, -1);
                break;
            case 48:
                speedX = 0;
                setAction(116, 1);
                break;
            case 49:
                resetAccum();
                setAction(114, 1);
                break;
            case 50:
                resetSlotTimer(0);
                setAction(113, -1);
                break;
            case 51:
                setAction(116, 1);
                break;
            case 52:
                setAction(114, 1);
                break;
            case 53:
                setAction(270, 1);
                break;
            case 54:
                setAction(37, 1);
                break;
            case 55:
                resetAccum();
                applyStartMove();
                setAction(192, 1);
                break;
            case 56:
                setAction(15, 1);
                break;
            case 57:
                resetAccum();
                // Reads partner, which is why attachPartner sets it before entering state 57.
                if (partner.isIdle2()) {
                    setAction(40, -1);
                } else {
                    setAction(75, -1);
                }
                partner.unlinkAttached();
                break;
            case 58:
                setAction(76, 1);
                break;
            case 59:
                setAction(133, 1);
                break;
            case 60:
                resetAccum();
                setAction(1, -1);
                break;
            case 61:
                setAction(MathUtil.randomInRange(7, 9), 1);
                break;
            case 62:
                setAction(31, 1);
                GameScreen.playSound(27);
                break;
            case 63:
                resetAccum();
                setAction(139, -1);
                partner.setAction(7, -1);
                break;
            case 64:
                setAction(140, -1);
                partner.setAction(8, -1);
                break;
            case 65:
                setAction(141, 1);
                partner.setAction(9, 1);
                break;
            case 66: {
                GameScreen.createBubble(posX, posY, 32, isSolid());
                setAction(142, 1);
                partner.setAction(9, 1);
                break;
            }
            case 67:
                setAction(143, 1);
                break;
            case 68: {
                setAction(137, 1);
                partner.updateBoxes(0);
                int partnerX = partner.boxSum(0);
                // Speeds to reach a point 15360 (60 pixels) below the partner's box point in
                // getLength() + 2 ticks.
                int partnerY = partner.boxSpan(0) - -15360;
                speedX = (partnerX - posX) / (getLength() + 2);
                speedY = (partnerY - posY) / (getLength() + 2);
                GameScreen.playSound(27);
                break;
            }
            case 69:
                resetAccum();
                setAction(138, 1);
                GameScreen.playSound(27);
                break;
            case 70:
                setAction(87, 1);
                break;
            case 71:
                // Frame 89 when the rope end is not above the aim point, 90 otherwise.
                if (targetY >= aimY) {
                    setAction(89, 1);
                    break;
                }
                setAction(90, 1);
                break;
            case 72:
                setAction(15, 1);
                GameScreen.playSound(27);
                break;
            case 73:
                resetAccum();
                // The pull starts at 256, the floor that updateScrollDuel keeps.
                speedX = 256;
                setAction(262, -1);
                GameScreen.gameCore.sprite.restart(17, -1, true);
                break;
            case 74:
                GameScreen.clearFlags(4);
                // The current slot becomes weapon kind 6 with a full magazine.
                setSlotKind(6);
                setAction(176, -1);
                break;
            case 75:
                setAction(100, 1);
                break;
            case 76:
                setAction(101, 1);
                break;
            case 77:
                setAction(94, -1);
                break;
            case 78:
                setAction(95, -1);
                break;
            case 79:
                setIdleAnim(-1);
                break;
            case 80:
                resetAccum();
                setIdleAnim(-1);
                break;
            case 81:
                resetAccum();
                setIdleAnim(-1);
                break;
            case 82:
                setIdleAnimAltB(-1);
                break;
            case 83:
                resetAccum();
                setIdleAnim(-1);
                break;
            case 84:
                setIdleAnimAltB(-1);
                break;
            case 85:
                resetAccum();
                setAction(188, 1);
                break;
            case 86:
                setFacing(GameScreen.gameCore.isSolid());
                setAction(208, 1);
                break;
            case 87:
                resetAccum();
                setAction(210, 1);
                break;
            case 88:
                resetAccum();
                setAction(211, 1);
                break;
            case 89:
                setAction(1, -1);
                // A new round of the cursor minigame starts its 80-tick count from 0.
                cursorTick = 0;
                break;
            case 90:
                setAction(212, 1);
                break;
            case 91:
                setAction(214, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    // Values Unit sets on the player and nothing reads: a ladder contact (Unit's kind-104 trigger puts the player
    // in state 34 with the ladder's top and bottom tile rows) and the door timer that Unit's door check restarts.
    boolean climbing;
    int climbTop;
    int climbBottom;
    int stateTimer;

    // The split-view bands of Unit.paint's player drawing; nothing sets them.
    boolean splitView;
    int splitTop;
    int splitBottom;
}
