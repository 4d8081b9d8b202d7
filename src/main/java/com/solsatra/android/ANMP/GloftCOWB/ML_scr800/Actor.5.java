/*
 * Holds one game object's position, fixed-point boxes and state, and answers collision, targeting,
 * path and activation questions about it against the shared lists in GameEngine. loadBounds is the
 * hub: it fills bodyBox, bounds, attackBox, hitBox or the shared sBox, and most checks
 * (findTarget, canMoveDir, attackNearby, the center getters) read whatever box it last wrote, so
 * it must be called with the right flag first. Coordinates are pixels shifted left by 8, with
 * boxes stored as left, top, right, bottom. Bits of activeFlag carry facing, sleeping, inactive,
 * dead and hostile status. activate, deactivate, die and releaseRefs also clear GameEngine's
 * global references to this actor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

// Game object: target search, bounding boxes, path handling, attack and
// interaction checks, and small state accessors.
class Actor {
    /**
     * Static, so one countdown is shared by every actor; activate only reloads it when it has
     * reached zero or below.
     */
    public static int cooldown;
    /**
     * Static scratch box written by loadBounds(3), so each actor's call overwrites the previous
     * actor's result.
     */
    static int[] sBox = new int[4];
    int state;
    SoundManager auxAnimator;
    Effect effect2;
    int id;
    Controller controller;
    Actor partner;
    Actor holder;
    /**
     * Allocated lazily by updateTileIndex with 17 entries; index 8 holds the tile under the
     * center, and canMoveDir reads indexes 0 to 3 by direction.
     */
    int[] neighborIds;
    Actor target;
    /**
     * Head of a singly linked list of waypoints, consumed from the front by advancePath.
     */
    public PathNode path;
    int type;
    /**
     * Fixed-point position: pixel value shifted left by 8, so 25600 is pixel 100.
     */
    int centerX;
    int centerY;
    int speed;
    int anchorX;
    int anchorY;
    int offsetY2;
    /**
     * Bit set: 1 facing/flip, 16 sleeping, 32 inactive, 32768 dead, 65536 hostile; bits 4 and 8
     * are set or cleared in activate and deactivate.
     */
    int activeFlag;
    /**
     * Per-type parameter array; its slots mean different things depending on type, as the type
     * switches in loadBounds and getRange show.
     */
    int[] stats;
    int kind;
    SoundManager animator;

    /**
     * The four boxes are left, top, right, bottom in the same fixed-point units as centerX.
     */
    int hitBox[] = new int[4];
    int bounds[] = new int[4];
    int bodyBox[] = new int[4];
    int attackBox[] = new int[4];

    /**
     * Returns the first other playfield actor whose type equals x and whose attackBox overlaps
     * this actor's box, or null. An empty own box, or an empty attackBox on a candidate, counts as
     * no hit.
     */
    Actor findTarget(int x) {
        int box[];
        // With x of 0 while the player is in state 22, types 30 and 31 test with bounds (flag 1);
        // every other case tests with bodyBox (flag 0).
        if(x==0 && GameEngine.player.state == 22 && (type==31||type==30)){
        	loadBounds(1);
        	if(GameEngine.isEmptyBox(bounds))
        		return null;
        	box = bounds;
        }else{
        	loadBounds(0);
        	if(GameEngine.isEmptyBox(bodyBox))
        		return null;
        	box = bodyBox;
        }

        Actor a1 = null;
        int i = 0;
        // Each candidate reloads its own attackBox here, so the test uses that actor's current
        // animation frame.
        for(i=0;i<GameEngine.playfieldSprites;i++){
        	a1 = GameEngine.playfield[i];
        	if(id!=a1.id && x==a1.type){
        		a1.loadBounds(2);
        		if(!GameEngine.isEmptyBox(a1.attackBox) && GameEngine.rectsIntersect(box,a1.attackBox)){
        			break;
        		}
        	}
        }
        // The loop index, not a1, decides the result, because a1 still holds the last actor
        // scanned when nothing matched.
        if(i>=GameEngine.playfieldSprites)
        	return null;
        else
        	return a1;
    }

    /**
     * Turns an arctan value into one of eight sectors, 0 to 7; a negative x means use the distance
     * to the target or the player instead.
     */
    public int getPathAngle(int x) {
        int angle;
        if (x < 0) {
            // Adding 0x1680, half of 11520, makes the division round to nearest: a shifted value
            // of 5760 gives (5760+5760)/11520 = 1.
            angle = ((MathUtil.arctan(getTargetDistance()) << 8) + 0x1680) / 11520;
        } else {
            angle = ((MathUtil.arctan(x) << 8) + 0x1680) / 11520;
        }
        // A result of 8 wraps around to sector 0.
        return angle >= 8 ? 0 : angle;
    }

    boolean isStateTwo(int x) {
        return x == 2;
    }

    /**
     * Fills one box selected by flags: 0 bodyBox, 1 bounds, 2 attackBox, 3 sBox, 4 hitBox.
     * Frame-driven data is used when an animator frame exists and the type is not 9, 10, 32 or 38;
     * otherwise a type-specific formula is used.
     */
    void loadBounds(int flags) {
        boolean normal = true;
        if (animator == null || animator.currentFrame() == null) {
            normal = false;
        }
        // These four types always take the formula branch, even when they have an animator.
        if (type == 9 || type == 10 || type == 32 || type == 38) {
            normal = false;
        }
        if (normal) {
            // standard box adjustment
            updateOffsets();
            int x = getTileX();
            int y = getTileY();
            int lineLen = getTileRows();

            // The target box is cleared first, so every early return below leaves it empty, which
            // isEmptyBox callers treat as no box.
            switch (flags) {
            case 0:
                GameEngine.clearStats(bodyBox);
                break;
            case 1:
                GameEngine.clearStats(bounds);
                break;
            case 2:
                GameEngine.clearStats(attackBox);
                break;
            case 3:
                GameEngine.clearStats(sBox);
                break;
            case 4:
                GameEngine.clearStats(hitBox);
                break;
            // An unknown flag returns before anything is cleared, leaving all boxes as they were.
            default:
                return;
            }

            // A row past getTileRows()-1 or a negative coordinate leaves the cleared, empty box.
            if (x < 0 || y < 0 || y > lineLen - 1) {
                return;
            }

            // For flags 0 to 3 the tile's flag level must exceed the flag number, so a level-2
            // tile provides bodyBox and bounds but no attackBox or sBox.
            int z = animator.currentFrame().tileId(x, y);
            switch (flags) {
            case 0:
                if (animator.currentFrame().tileFlags(z) > 0) {
                    drawAt(x, y, 0, bodyBox, 7 & activeFlag);
                }
                break;
            case 1:
                if (animator.currentFrame().tileFlags(z) > 1) {
                    drawAt(x, y, 1, bounds, 7 & activeFlag);
                }
                break;
            case 2:
                if (animator.currentFrame().tileFlags(z) > 2) {
                    drawAt(x, y, 2, attackBox, 7 & activeFlag);
                }
                break;
            case 3:
                if (animator.currentFrame().tileFlags(z) > 3) {
                    drawAt(x, y, 3, sBox, 7 & activeFlag);
                }
                break;
            case 4:
                // fillBox gives a pixel box relative to the actor; the center's pixel part is
                // added and the result shifted back to fixed point. Example: 0..16 with centerX
                // 25600 gives 100..116 pixels, which is 25600..29696.
                animator.currentFrame().fillBox(hitBox, x, y, 0, 0, 1 & activeFlag);
                hitBox[0] += centerX >> 8;
                hitBox[1] += centerY >> 8;
                hitBox[2] += centerX >> 8;
                hitBox[3] += centerY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;

                // canCollide is always true here, so any nonzero offsetY2 moves the whole box down
                // by offsetY2 pixels.
                if (offsetY2 != 0 && canCollide()) {
                    hitBox[1] += offsetY2 << 8;
                    hitBox[3] += offsetY2 << 8;
                }
                break;
            }
        } else {
            // custom box logic per actor type
            switch (type) {
            // Only stats[0] of 8 gets a box: 2560 is 10 pixels, so the box is 20 by 20 around the
            // center; otherwise hitBox keeps its old contents.
            case 2:
                if (stats[0] == 8) {
                    GameEngine.clearStats(hitBox);
                    hitBox[0] = centerX - 2560;
                    hitBox[1] = centerY - 2560;
                    hitBox[2] = centerX + 2560;
                    hitBox[3] = centerY + 2560;
                }
                break;

            // The offset comes from stats[8] and stats[9] and the size from stats[1] and stats[2],
            // all in pixels.
            case 9:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX + (stats[8] << 8);
                hitBox[1] = centerY + (stats[9] << 8);
                hitBox[2] = hitBox[0] + (stats[1] << 8);
                hitBox[3] = hitBox[1] + (stats[2] << 8);
                break;

            case 10:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[1] << 8);
                hitBox[3] = centerY + (stats[2] << 8);
                break;

            // bounds is computed from stats whatever flags was requested, and hitBox is then
            // clipped to it.
            case 32:
                bounds[0] = centerX + (stats[1] << 8);
                bounds[1] = centerY + (stats[2] << 8);
                bounds[2] = bounds[0] + (stats[3] << 8);
                bounds[3] = bounds[1] + (stats[4] << 8);
                
                // This branch reads animator.currentFrame() directly.
                animator.currentFrame().fillBox(hitBox, getTileX(), getTileY(), 0, 0, 1 & activeFlag);
                hitBox[0] += centerX >> 8;
                hitBox[1] += centerY >> 8;
                hitBox[2] += centerX >> 8;
                hitBox[3] += centerY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;

                // Max of the left and top edges and min of the right and bottom edges make hitBox
                // the intersection of the frame box and bounds.
                hitBox[0] = MathUtil.maxOf(bounds[0], hitBox[0]);
                hitBox[1] = MathUtil.maxOf(bounds[1], hitBox[1]);
                hitBox[2] = MathUtil.minOf(bounds[2], hitBox[2]);
                hitBox[3] = MathUtil.minOf(bounds[3], hitBox[3]);

                break;

            // Only flags 1 and 4 are served; other flags leave every box untouched for type 38.
            case 38:
                if (flags == 1) {
                    bounds[0] = centerX + (stats[5] << 8);
                    bounds[1] = centerY + (stats[6] << 8);
                    bounds[2] = centerX + ((stats[5] + stats[7]) << 8);
                    bounds[3] = centerY + ((stats[6] + stats[8]) << 8);
                } else if (flags == 4) {
                    animator.currentFrame().fillBox(hitBox, animator.getTrackIndex(), animator.getPosition(),
                        0, 0, 1 & activeFlag);
                    hitBox[0] += centerX >> 8;
                    hitBox[1] += centerY >> 8;
                    hitBox[2] += centerX >> 8;
                    hitBox[3] += centerY >> 8;
                    hitBox[0] = hitBox[0] << 8;
                    hitBox[1] = hitBox[1] << 8;
                    hitBox[2] = hitBox[2] << 8;
                    hitBox[3] = hitBox[3] << 8;
                }
                break;

            // The box spans stats[1] by stats[2] pixels from the center corner.
            case 100:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[1] << 8);
                hitBox[3] = centerY + (stats[2] << 8);

                // After this assignment bodyBox is the same array as hitBox, so later writes
                // through either field change both.
                if (isSpecialType()) {
                    bodyBox = hitBox;
                }
                break;

            case 103:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[2] << 8);
                hitBox[3] = centerY + (stats[3] << 8);
                break;

            // Size comes from stats[0] and stats[1]; for type 104 with stats[2] of 2, two corner
            // squares are also derived.
            case 104:
            case 105:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[0] << 8);
                hitBox[3] = centerY + (stats[1] << 8);

                // 10240 is 40 pixels, so bodyBox and bounds become 40 by 40 squares in opposite
                // corners of hitBox.
                if (type == 104 && stats[2] == 2) {
                    GameEngine.clearStats(bodyBox);
                    GameEngine.clearStats(bounds);
                    // stats[3] of 1 picks bottom-left for bodyBox and top-right for bounds; any
                    // other value picks top-left and bottom-right.
                    if (stats[3] == 1) {
                        bodyBox[0] = hitBox[0];
                        bodyBox[1] = hitBox[3] - 10240;
                        bodyBox[2] = hitBox[0] + 10240;
                        bodyBox[3] = hitBox[3];

                        bounds[0] = hitBox[2] - 10240;
                        bounds[1] = hitBox[1];
                        bounds[2] = hitBox[2];
                        bounds[3] = hitBox[1] + 10240;
                    } else {
                        bodyBox[0] = hitBox[0];
                        bodyBox[1] = hitBox[1];
                        bodyBox[2] = hitBox[0] + 10240;
                        bodyBox[3] = hitBox[1] + 10240;

                        bounds[0] = hitBox[2] - 10240;
                        bounds[1] = hitBox[3] - 10240;
                        bounds[2] = hitBox[2];
                        bounds[3] = hitBox[3];
                    }
                }

                break;

            // A fixed box 40 pixels wide (5120 is 20 pixels each side) and 480 pixels tall (61440
            // is 240 pixels each side).
            case 106:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX - 5120;
                hitBox[1] = centerY - 61440;
                hitBox[2] = centerX + 5120;
                hitBox[3] = centerY + 61440;
                break;

            case 107:
                GameEngine.clearStats(hitBox);
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[1] << 8);
                hitBox[3] = centerY + (stats[2] << 8);
                break;

            // Uses auxAnimator rather than animator; bodyBox is skipped while auxAnimator shows
            // spritePool[3], so it keeps its earlier value then.
            case 108:
                if (auxAnimator.currentFrame() != GameEngine.spritePool[3]) {
                    bodyBox[0] = centerX - (stats[3] << 8);
                    bodyBox[1] = centerY - (stats[4] << 8);
                    bodyBox[2] = centerX + (stats[3] << 8);
                    bodyBox[3] = centerY + (stats[4] << 8);
                }

                auxAnimator.currentFrame().fillBox(hitBox, auxAnimator.getTrackIndex(), auxAnimator.getPosition(), 0, 0,
                    1 & activeFlag);
                hitBox[0] += centerX >> 8;
                hitBox[1] += centerY >> 8;
                hitBox[2] += centerX >> 8;
                hitBox[3] += centerY >> 8;
                hitBox[0] = hitBox[0] << 8;
                hitBox[1] = hitBox[1] << 8;
                hitBox[2] = hitBox[2] << 8;
                hitBox[3] = hitBox[3] << 8;
                break;

            // Writes hitBox and bounds without clearing them first; all edges are set anyway.
            case 109:
                hitBox[0] = centerX;
                hitBox[1] = centerY;
                hitBox[2] = centerX + (stats[0] << 8);
                hitBox[3] = centerY + (stats[1] << 8);

                bounds[0] = centerX + (stats[2] << 8);
                bounds[1] = centerY + (stats[3] << 8);
                bounds[2] = centerX + ((stats[2] + stats[4]) << 8);
                bounds[3] = centerY + ((stats[3] + stats[5]) << 8);
                break;
            }
        }
    }

    /**
     * Index 3 (sBox) and any other unlisted index fall through to hitBox.
     */
    int getCenterX(int i) {
        switch (i) {
        case 0:
            return centerX(bodyBox);
        case 1:
            return centerX(bounds);
        case 2:
            return centerX(attackBox);
        case 4:
            return centerX(hitBox);
        }
        return centerX(hitBox);
    }

    int getCenterY(int i) {
        switch (i) {
        case 0:
            return centerY(bodyBox);
        case 1:
            return centerY(bounds);
        case 2:
            return centerY(attackBox);
        case 4:
            return centerY(hitBox);
        }
        return centerY(hitBox);
    }

    /**
     * Directions 0 to 3 check the left edge of bounds, the top of hitBox, the right edge of bounds
     * against cameraOffsets[2] and the bottom against cameraOffsets[6]; those boxes must already
     * be loaded.
     */
    boolean canMoveDir(int dir) {
        switch (dir) {
        case 0:
            if (bounds[0] >> 8 <= 0) {
                return false;
            }
            break;
        case 1:
            if (hitBox[1] >> 8 <= 0) {
                return false;
            }
            break;
        case 2:
            if (bounds[2] >> 8 >= GameEngine.cameraOffsets[2]) {
                return false;
            }
            break;
        case 3:
            if (bounds[3] >> 8 >= GameEngine.cameraOffsets[6]) {
                return false;
            }
            break;
        }

        // Past the edge checks, the neighbor tile id stored for that direction decides.
        return isPassable(neighborIds[dir]);
    }

    boolean isBlocked(int val) {
        return !isPassable(val);
    }

    /**
     * Tile ids 0, 2, 3 and 12 to 15 block; every other id passes.
     */
    boolean isPassable(int val) {
        return val != 3 && val != 2 && val != 0 && val != 12 && val != 13 && val != 14 && val != 15;
    }

    /**
     * Returns true when there is no path left; the head node is dropped only when moveToward2
     * reports arrival, so one node may take many calls.
     */
    public boolean advancePath(int y) {
        if (this.path != null) {
            if (moveToward2(path.x, path.y, y)) {
                this.path = path.next;
            }

            return this.path == null;
        }
        return true;
    }

    /**
     * Uses the next horizontal position, centerX plus speed, at the top of hitBox.
     */
    void stopIfBlocked(int val) {
        if (moveTo2(val, centerX + speed, hitBox[1])) {
            markTarget();
        }
    }

    /**
     * Indexes 0 to 6 and 10 get 40 by 48; 7, 9, 13, 15 and 16 get 745 by 60; other indexes change
     * nothing.
     */
    public void setHitSize(int i) {
        switch (i) {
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
            setBounds(745, 60);
            break;
        case 9:
            setBounds(745, 60);
            break;
        case 13:
            setBounds(745, 60);
            break;
        case 15:
            setBounds(745, 60);
            break;
        case 16:
            setBounds(745, 60);
            break;
        }
    }

    /**
     * Only ids that itemToType maps (7, 13, 15, 16) do anything; each grants the mapped value to
     * the player and marks flag 40.
     */
    public void collectItem(int id) {
        int slot = itemToType(id);
        if (slot >= 0) {
            switch (id) {
            case 7:
                GameEngine.player.grant(this, 2);
                GameEngine.markFlag(40);
                break;
            case 13:
                GameEngine.player.grant(this, 3);
                GameEngine.markFlag(40);
                break;
            case 15:
                GameEngine.player.grant(this, 5);
                GameEngine.markFlag(40);
                break;
            case 16:
                GameEngine.player.grant(this, 4);
                GameEngine.markFlag(40);
                break;
            }
        }
    }

    /**
     * Inverse of itemToType: 2 to 7, 3 to 13, 4 to 16, 5 to 15, anything else -1.
     */
    public int typeToItem(int id) {
        return (id == 2) ? 7 : (id == 3) ? 13 : (id == 4) ? 16 : (id == 5) ? 15 : -1;
    }

    public int itemToType(int id) {
        return (id == 7) ? 2 : (id == 13) ? 3 : (id == 16) ? 4 : (id == 15) ? 5 : -1;
    }

    /**
     * Maps direction j to frame offsets 0 to 7 added to i. The range checks run in sequence, so at
     * a shared boundary the later one wins: j equal to DIR_A1 gives i+1, not i.
     */
    public int adjustFrame(int i, int j, boolean flag) {
        int k = i;
        if (j >= Constants.DIR_A0 && j <= Constants.DIR_A1) {
            k = i;
        }
        if (j >= Constants.DIR_A1 && j <= Constants.DIR_A2) {
            k = i + 1;
        }
        if ((j >= Constants.DIR_A2 && j <= Constants.DIR_A3) || (j >= Constants.DIR_B0 && j <= Constants.DIR_B1)) {
            k = i + 2;
        }
        if (j >= Constants.DIR_B1 && j <= Constants.DIR_B2) {
            k = i + 3;
        }

        if (j >= Constants.DIR_B2 && j <= Constants.DIR_B3) {
            k = i + 4;
        }
        if (j >= Constants.DIR_B3 && j <= Constants.DIR_B4) {
            k = i + 5;
        }
        if (j >= Constants.DIR_B4 && j <= Constants.DIR_B5) {
            k = i + 6;
        }
        if (j >= Constants.DIR_B5 && j <= Constants.DIR_A0) {
            k = i + 7;
        }
        // With flag set, the facing-left range pauses the animation and every other direction
        // unpauses it.
        if (flag) {
            if (j >= Constants.FACING_LEFT_MIN && j <= Constants.FACING_LEFT_MAX) {
                setPaused(true);
            }
            else {
                setPaused(false);
            }
        }
        return k;
    }

    /**
     * Addition binds before the shift, so this is the midpoint: 10 and 30 give 20.
     */
    int centerX(int v[]) {
        return v[0] + v[2] >> 1;
    }

    /**
     * Subtracts the hit amount from stats[1]. When isSkillTwo holds, a carried partner is released
     * and pushed away; otherwise this actor enters state 22 and is sent away from the attacker.
     */
    public void bounceOff(Actor actor, int hitByNormalShot, int dir, int dm) {
        stats[1]-=hitByNormalShot;
        if (isSkillTwo()) {
            partner.holder = null;
            // The partner's speed takes the sign of this actor's speed, at a magnitude of 2560 (10
            // pixels).
            partner.speed = speed < 0 ? -2560 : 2560;
            partner.state = 2;
            partner = null;
            applyAttackState(26);
        }
        else {
            applyAttackState(22);

            // Facing follows the attacker's flip bit, except against type 7, where it depends on
            // which side of the attacker this actor stands.
            boolean facingRight = actor.hasCollision();
            if(actor.type == 7){
            	if(this.centerX < actor.centerX)
            		facingRight = true;
            	else
            		facingRight = false;
            }
            // The pause flag and the sign of speed are set together so the animation matches the
            // direction of motion.
            if (facingRight) {
                setPaused(false);
                speed = -dir;
            }
            else {
                setPaused(true);
                speed = dir;
            }
        }
    }

    /**
     * Status bits live in stats[2]: 0x1000 for hidden and 0x4000 for locked.
     */
    boolean isHidden() {
        return (stats[2] & 0x1000) != 0;
    }

    boolean isLocked() {
        return (stats[2] & 0x4000) != 0;
    }

    /**
     * Measures against target when set, otherwise against the player.
     */
    public int getTargetDistance() {
        Actor a;
        if (target != null) {
            a = target;
        }
        else {
            a = GameEngine.player;
        }

        // The mask clears the top two bits, so the result is never negative.
        return 0x3fffffff & distanceTo(a);
    }

    /**
     * Returns -1 when nothing was hit, 1 for a normal hit, 2 for a stats[0] of 3 hit, and 4 for a
     * type-108 hit. When clearFlagIfSet succeeds, the scan is skipped and 1 is returned at once.
     */
    public int attackNearby() {
        int ret = -1;

        if (clearFlagIfSet()) {
            interact(this, getSkillValue(4), 15, 0, 0, 4);
            ret = 1;
        }
        else {
            // All sprite tests below use this actor's bodyBox as loaded here, unless a partner's
            // box replaces it.
            loadBounds(0);
            for (int i = 0; i < GameEngine.spriteCount; i++) {
                Actor a1 = GameEngine.spriteList[i];
                if (a1 == null) {
                    continue;
                }

                if (a1.type == 2) {
                    // State 2 marks a sprite already consumed, and the listed stats[0] codes are
                    // never hit here.
                    if (a1.state == 2) {
                        continue;
                    }
                    if (a1.stats[0] == 7 || a1.stats[0] == 14 || a1.stats[0] == 15 || a1.stats[0] == 16
                            || a1.stats[0] == 17 || a1.stats[0] == 11 || a1.stats[0] == 21 || a1.stats[0] == 30
                            || a1.stats[0] == 22 || a1.stats[0] == 23 || a1.stats[0] == 24) {
                        continue;
                    }

                    // This case returns immediately instead of breaking, so the final return is
                    // not reached.
                    if (a1.stats[0] == 8) {
                        a1.loadBounds(4);
                        if (GameEngine.rectsIntersect(a1.hitBox, this.bodyBox)) {
                            if (a1.stats[0] != 13) {
                            	interact(this, getSkillValue(a1.stats[0]), 1, a1.stats[3], a1.stats[4], a1.stats[0]);
                            	a1.state = 2;
                            }
                            return 1;
                        }
                    }
                    else if (a1.stats[0] == 2) {
                    	if (checkHit(a1)) {
                            ret = 1;
                            break;
                        }
                    }
                    else if (a1.stats[0] == 3) {
                        // Type 26 actors are excluded from this hit.
                        if (GameEngine.hitsRect(a1, this.bodyBox) && this.type != 26) {
                            interact(this, getSkillValue(a1.stats[0]), 2, a1.stats[3], a1.stats[4], a1.stats[0]);
                            ret = 2;
                            break;
                        }
                    }
                    else {
                        // a carried partner supplies the hit box for type 34
                        int[] rect = this.bodyBox;
                        // For code 34 with a partner of type 1 whose stats[3] is 3, the partner's
                        // box is used: bodyBox for type 31 and hitBox otherwise.
                        if (a1.stats[0] == 34 && this.partner != null && this.partner.type == 1 && this.partner.stats[3] == 3) {
                            if (this.type == 31) {
                                this.partner.loadBounds(0);
                                rect = this.partner.bodyBox;
                            }
                            else {
                                this.partner.loadBounds(4);
                                rect = this.partner.hitBox;
                            }
                        }

                        if (GameEngine.hitsRect(a1, rect)) {
                            // Code 34 without a partner stops the whole scan with -1.
                            if (a1.stats[0] == 34 && this.partner == null) {
                                return -1;
                            }

                            // The hit sprite records this actor's center, with Y adjusted by the
                            // scaled offsetY2, in its stats 15 and 16.
                            a1.stats[15] = this.centerX;
                            a1.stats[16] = this.centerY + MathUtil.scaleByLevel(this.offsetY2);
                            if (this.type == 30) {
                                if (isCarrying()) {
                                    a1.stats[17] = 1;
                                }
                                else {
                                    a1.stats[17] = 2;
                                }
                            }
                            else if (this.type == 31) {
                                a1.stats[17] = 2;

                                // The special case reflects the sprite: its stats[3] is halved and
                                // negated, stats[4] becomes -7168, and stats[0] becomes -1. It
                                // then returns 1 without calling interact or setting state 2.
                                if (isSpecial()) {
                                    a1.stats[3] = -(a1.stats[3] / 2);
                                    a1.stats[4] = -7168;
                                    a1.stats[0] = -1;

                                    stats[4] = 1;

                                    return 1;
                                }
                            }

                            interact(this, getSkillValue(a1.stats[0]), 1, a1.stats[3], a1.stats[4], a1.stats[0]);
                            a1.state = 2;

                            ret = 1;
                            break;
                        }
                    }
                }
                else if (a1.type == 108) {
                    // Compares freshly loaded bounds with the other sprite's bodyBox as that
                    // sprite last loaded it.
                    if (a1.stats[5] == 32) {
                        loadBounds(1);
                        if (GameEngine.rectsIntersect(bounds, a1.bodyBox)) {
                            interact(this, getSkillValue(a1.stats[5]), a1.stats[5], 0, 0, a1.stats[5]);
                            ret = 4;
                            break;
                        }
                    }
                }
                else if (a1.type == 20) {
                    if (a1.canTarget(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        ret = 1;
                        break;
                    }
                }
                else if (a1.type == 39) {
                    // This branch interacts but neither sets ret nor breaks, so the scan goes on
                    // to later sprites.
                    if (a1.state == 3 && a1.pathMatches(a1.attackBox, this)) {
                        interact(this, 27, 5, 0, 0, 31);
                    }
                }
                else if (a1.type == 8) {
                    if (a1.matchesRoute(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        ret = 1;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Draws each segment between consecutive path nodes as a red line in screen coordinates; a
     * path with fewer than two nodes draws nothing.
     */
    public void drawPath() {
        for (PathNode p1 = this.path; p1 != null; p1 = p1.next) {
            PathNode p2 = p1.next;
            if (p2 != null) {
                int x1 = GameEngine.toScreenX(p1.x);
                int y1 = GameEngine.toScreenY(p1.y);
                int x2 = GameEngine.toScreenX(p2.x);
                int y2 = GameEngine.toScreenY(p2.y);
                MathUtil.setColor(0xff0000);
                MathUtil.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Bit 32768 is what isDead tests, and entitiesDirty is raised so the engine notices the
     * change.
     */
    void die() {
        clearLinkedFlags();
        releaseTarget();
        activeFlag |= 32768;
        GameEngine.entitiesDirty = true;
        if (GameEngine.bossSprite == this) {
            GameEngine.bossSprite = null;
        }
    }

    boolean isDead() {
        return (activeFlag & 32768) != 0;
    }

    /**
     * Clears global references that point to this actor before dropping its animators, controller
     * and effect; effect2 is freed before it is nulled.
     */
    void releaseRefs() {
        if (GameEngine.containerSprite != null && GameEngine.containerSprite == this) {
            GameEngine.containerSprite = null;
            GameEngine.player.resetLastHit();
        }

        if (GameEngine.lastAction != null && GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.restartGame(GameEngine.cameraTargetSet);
        }

        animator = null;
        auxAnimator = null;
        controller = null;

        if (effect2 != null) {
            effect2.free();
            effect2 = null;
        }
    }

    /**
     * Active means bit 32 is clear.
     */
    boolean isActive() {
        return (activeFlag & 32) == 0;
    }

    boolean isSleeping() {
        return (activeFlag & 16) != 0;
    }

    /**
     * updateSpecial runs on every call; the flag changes below apply only when the actor is
     * inactive.
     */
    void activate() {
        updateSpecial();
        // Clears both the inactive and sleeping bits.
        if (!isActive()) {
            activeFlag &= ~32;
            activeFlag &= ~16;

            if (type == 101 || type == 25 || (type == 104 && stats[2] == 11)) {
                activeFlag |= 4;
            }

            if (type == 25) {
                activeFlag |= 8;
            }

            if (type == 100 && stats[0] == 6) {
                activeFlag |= 4;

                // The shared cooldown is reloaded to 90000 only when it has run out, so activating
                // several such actors does not restart it.
                if (cooldown <= 0) {
                    cooldown = 90000;
                }
            }
        }
    }

    /**
     * Sets the inactive bit and clears any global references to this actor, like releaseRefs, but
     * keeps the animators.
     */
    void deactivate() {
        activeFlag |= 32;
        if (type == 100 && stats[0] == 6) {
            activeFlag &= ~4;
        }

        if (GameEngine.lastAction != null && GameEngine.lastAction == this) {
            GameEngine.lastAction = null;
            GameEngine.restartGame(GameEngine.cameraTargetSet);
        }

        if (GameEngine.containerSprite != null && GameEngine.containerSprite == this) {
            GameEngine.containerSprite = null;
            GameEngine.player.resetLastHit();
        }

        if (GameEngine.bossSprite == this) {
            GameEngine.bossSprite = null;
        }
    }

    /**
     * Stores the position relative to the current scroll, in whole pixels; restorePos* reverse it.
     */
    void saveTilePosX() {
        anchorX = (centerX >> 8) - SoundManager.getScrollX(1) + 0;
        anchorY = (centerY >> 8) - SoundManager.getScrollY(1) + 0;
    }

    void restorePosX() {
        // The shift binds last, so the whole sum is converted back: anchor 70 with scroll 50 gives
        // (70+50)<<8 = 30720.
        centerX = anchorX - 0 + SoundManager.getScrollX(1) << 8;
    }

    void restorePosY() {
        centerY = anchorY - 0 + SoundManager.getScrollY(1) << 8;
    }

    void restorePos() {
        centerX = anchorX - 0 + SoundManager.getScrollX(1) << 8;
        centerY = anchorY - 0 + SoundManager.getScrollY(1) << 8;
    }

    int getKind() {
        return kind;
    }

    /**
     * Tiles are 40 pixels square: centerX 25600 is pixel 100, which is tile 2.
     */
    int updateTileIndex() {
        if (neighborIds == null) {
            neighborIds = new int[17];
        }

        int x = (centerX >> 8) / 40;
        int y = (centerY >> 8) / 40;

        neighborIds[8] = GameEngine.tileAt(x, y);
        return neighborIds[8];
    }

    boolean canCollide() {
        return true;
    }

    /**
     * Reads the range from a type-specific stats slot; unlisted types get 100.
     */
    public int getRange() {
        int x = 0;
        switch (type) {
        case 0:
            x = stats[12];
            break;
        case 1:
            x = stats[1];
            break;
        case 27:
            x = stats[3];
            break;
        case 30:
            x = stats[4];
            break;
        case 31:
            x = stats[3];
            break;
        case 33:
            x = stats[0];
            break;
        case 35:
            x = stats[0];
            break;
        case 36:
            x = stats[0];
            break;
        default:
        	x = 100;
            break;
        }

        return x;
    }

    /**
     * Midpoint of bodyBox as last loaded, in fixed point.
     */
    int getBoxCenterX() {
        return bodyBox[0] + bodyBox[2] >> 1;
    }

    int getBoxCenterY() {
        return bodyBox[1] + bodyBox[3] >> 1;
    }

    /**
     * Type 2 counts as hostile whatever its flags.
     */
    boolean isHostile() {
        return (activeFlag & 65536) != 0 || this.type == 2;
    }

    boolean hasCollision() {
        return (activeFlag & 0x0001) != 0;
    }

    /**
     * Counts the nodes after the head, so a single-node path returns 0, the same as a null path.
     */
    public int countPathNodes() {
        if (this.path == null) {
            return 0;
        }
        else {
            PathNode p = this.path;
            int c = 0;
            while (p.next != null) {
                p = p.next;
                ++c;
            }

            return c;
        }
    }

    /**
     * Copies bit 1 of activeFlag into the animator's flags; -2 clears only bit 1.
     */
    void syncFlag() {
        if (this.animator != null) {
            if ((this.activeFlag & 0x0001) != 0) {
                this.animator.flags |= 1;
            }
            else if ((this.activeFlag & 0x0001) == 0) {
                this.animator.flags &= -2;
            }
        }
    }

    boolean isFlipped() {
        return (activeFlag & 0x0001) != 0;
    }

    /**
     * Returns -1 without an animator frame, which makes loadBounds leave its box empty.
     */
    int getTileX() {
        if (animator == null || animator.currentFrame() == null) {
            return -1;
        }

        if (GameEngine.player == this) {
        }
        int s = animator.getTrackIndex();

        return s;
    }

    int getTileY() {
        if (animator == null || animator.currentFrame() == null) {
            return -1;
        }

        return animator.getPosition();
    }

    /**
     * Returns 0 without an animator frame.
     */
    int getTileRows() {
        if (animator == null || animator.currentFrame() == null) {
            return 0;
        }

        return animator.getTrackLength();
    }

    /**
     * Clamps only the upper end; without an animator, y is -1 and rows is 0, so -1 is returned.
     */
    int getClampedTileY() {
        int y = getTileY();
        if (y >= getTileRows())
            return getTileRows() - 1;
        else
            return y;
    }

    /**
     * Sums the cell costs of column getTileX over every row of the track; zero rows give 0.
     */
    int getTotalCost() {
        int x = getTileX();

        int y = getTileRows();
        EventHandler2 fr = currentFrame();

        int total = 0;
        int y0 = 0;
        
        for(y0=0;y0<y;y0++){
        	total += fr.getCellCost(x,y0);
        }
        return total;
    }

    /**
     * Passes -1 to the animator; without an animator nothing happens.
     */
    void clearTarget() {
        if (this.animator != null) {
            this.animator.setExpression(-1);
        }
    }
}
