/*
 * Holds one game actor's position, its three collision rectangles, a packed stats array, its
 * attached sprites and its links to an owner, a target and a linked actor. dispatchHit sends
 * incoming hits to a reaction chosen by the struck actor's typeA. The apply…State methods each run
 * one actor kind's state machine: they pick an animation, sometimes a sound, score or side effect,
 * and then record the new state. The remaining helpers spawn effect and linked actors, search the
 * tile grid for a free cell next to another actor, build arc coordinates toward targetActor, and
 * test rectangles against Game.dataBuffer. The static pathCache is shared by every actor:
 * fillHistory fills it and takePathStep reads it once and clears it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {

    /* ── Global tables ─────────────────────────────────────────────────────── */
    static int[] pathCache;

    /* ── Per-instance fields ───────────────────────────────────────────────── */
    int state;
    /**
     * effectSprite, overlaySprite and auxSprite start as null; applyPlayerState and showOverlay
     * create the first two on first use, and some state changes set them back to null.
     */
    SoundManager effectSprite;
    SoundManager overlaySprite;
    SoundManager auxSprite;
    Actor    linkedActor;
    Actor    owner;
    Actor    targetActor;
    public PathNode pathNode;
    int    previousState;
    /**
     * dispatchHit reads typeA to pick a hit reaction (30, 31, 26, 27, 22), and knockBack treats a
     * source with typeA 7 differently from every other source.
     */
    int    typeA;
    int    baseScreenX;
    int    baseScreenY;
    int    speed;
    int    drawX;
    int    drawY;
    int    boxYOffset;
    int    spawnFrame;                      /* flag bits      */
    /**
     * The same slot can hold different values under different state methods: applyWalkState writes
     * 100 or 40 into stats[3], while pathMatches reads stats[3] as a 0/1 selector. Each slot's
     * meaning therefore depends on which state machine drives the actor.
     */
    int[] stats;                            /* packed params  */
    SoundManager attachedSprite;
    /**
     * drawIntersect reads each of these as {minX, minY, maxX, maxY}, taking the larger of the
     * minimum edges and the smaller of the maximum edges.
     */
    int[] hitRect   = new int[4];
    int[] worldRect = new int[4];
    int[] bodyRect  = new int[4];

    /* ── Route a hit to the reaction of the struck actor ───────────────────── */
    void dispatchHit(Actor target, int damage, int force, int unusedA, int unusedB, int mode) {
        // Hits on the player go straight to takeHitFrom with damage and force. For typeA 30, 31
        // and 27, mode 2 knocks the target back from the player by damage, mode 12 knocks it back
        // from this actor with 9999, and any other mode runs that type's light reaction. Type 26
        // always gets a stun, type 22 gets an impact without retargeting, and any other type is
        // ignored. unusedA and unusedB are never read.
        if (target == Game.player) {
            Game.player.takeHitFrom(this, damage, force);
        } else if (target.typeA == 30) {
            target.setTarget(Game.player);
            if (mode == 2) {
                target.knockBackFrom(Game.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.knockBackFrom(this, 9999, 3584, 0);
            } else {
                target.hitStagger(damage, force);
            }
        } else if (target.typeA == 31) {
            // A guarding type-31 target keeps its current target, but it still takes the knockback
            // or flinch below.
            if (!target.isGuarding()) {
                target.setTarget(Game.player);
            }
            if (mode == 2) {
                target.knockBack(Game.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.knockBack(this, 9999, 3584, 0);
            } else {
                target.hitFlinch(damage, force);
            }
        } else if (target.typeA == 26) {
            target.setTarget(Game.player);
            target.hitStun(damage, force);
        } else if (target.typeA == 27) {
            target.setTarget(Game.player);
            if (mode == 2) {
                target.knockBackAway(Game.player, damage, 3584, 0);
            } else if (mode == 12) {
                target.knockBackAway(this, 9999, 3584, 0);
            } else {
                target.hitRecoil(damage, force);
            }
        } else if (target.typeA == 22) {
            target.hitImpact(damage, force);
        }
    }

    /* ── Sprite layout ─────────────────────────────────────────────────────── */
    public void placeSprite(SoundManager sprite, int layer) {
        // A null sprite is skipped. Otherwise the sprite is placed at the actor's draw position,
        // lowered by boxYOffset, and refreshed so the new layer and position take effect together.
        if (sprite != null) {
            sprite.layer = layer;
            sprite.moveTo(drawX, drawY + boxYOffset);
            sprite.refresh();
        }
    }

    /**
     * Does the same as placeSprite but at caller-given coordinates, with no boxYOffset applied.
     */
    public void placeSpriteAt(SoundManager sprite, int x, int y, int layer) {
        if (sprite != null) {
            sprite.layer = layer;
            sprite.moveTo(x, y);
            sprite.refresh();
        }
    }

    /* ── Overlap drawing ───────────────────────────────────────────────────── */
    boolean drawIntersect(Graphics g, int[] rectA, int[] rectB) {
        // Intersects the two rectangles in world terms first and converts the corners to screen
        // space afterwards. For example, A = {0,0,100,50} and B = {60,20,200,80} give
        // {60,20,100,50}. A box is filled, and true returned, only when the converted width and
        // height are both positive, so rectangles that only touch or do not overlap draw nothing.
        int ix0 = Util.larger(rectA[0], rectB[0]);
        int iy0 = Util.larger(rectA[1], rectB[1]);
        int ix1 = Util.smaller(rectA[2], rectB[2]);
        int iy1 = Util.smaller(rectA[3], rectB[3]);
        ix0 = Game.toScreenX(ix0);
        iy0 = Game.toScreenY(iy0);
        ix1 = Game.toScreenX(ix1);
        iy1 = Game.toScreenY(iy1);
        int iw = ix1 - ix0, ih = iy1 - iy0;
        if (iw > 0 && ih > 0) {
            Util.fillBox(g, ix0, iy0, iw, ih);
            return true;
        }
        return false;
    }

    /* ── Rectangle check against another actor ─────────────────────────────── */
    boolean pathMatches(int[] probe, Actor other) {
        // stats[3] chooses which rectangle of the other actor is tested: 0 uses worldRect and 1
        // uses bodyRect. Any other value returns false without a test.
        if ((stats[3] == 0 && Game.overlaps(probe, other.worldRect)) ||
            (stats[3] == 1 && Game.overlaps(probe, other.bodyRect))) {
            return true;
        }
        return false;
    }

    /* ── Free neighbour grid cell ──────────────────────────────────────────── */
    /* Steps back toward the other actor while the tile is blocked. */
    public int[] findFreeTile(Actor other, int distance) {
        // Starts `distance` cells from the other actor, on this actor's side of it. It then walks
        // back one cell at a time toward the other actor while the tile is blocked. Example: the
        // other actor at tile units 130 gives column 3 with an offset of 10. With this actor to
        // the right (dir 1) and distance 2, the search starts at column 5. If column 5 is blocked
        // and unoccupied, column 4 is tried next. The result keeps the other actor's offset within
        // its cell, e.g. 10 + 4 * 40.
        final int[] outPos = new int[2];
        int scrX = Util.toTileUnits(other.baseScreenX);
        int scrY = Util.toTileUnits(other.baseScreenY);
        int tileCol = scrX / 40;
        int tileRow = scrY / 40;
        int offX = scrX % 40, offY = scrY % 40;
        // A tie (equal X) counts as "to the right", so dir is never 0 and the loop always moves.
        int dir = baseScreenX - other.baseScreenX < 0 ? -1 : 1;
        int col = tileCol + distance * dir;
        // An occupied starting cell, or meeting an occupied cell while stepping back, returns this
        // actor's current position unchanged. Callers therefore always get a usable point.
        if (!Game.isOccupied(col, tileRow)) {
            while (isBlocked(Game.tileAt(col, tileRow))) {
                if (Game.isOccupied(col, tileRow)) {
                    outPos[0] = baseScreenX;
                    outPos[1] = baseScreenY;
                    return outPos;
                }
                col -= dir;
            }
            outPos[0] = Util.fromTileUnits(offX + col * 40);
            outPos[1] = Util.fromTileUnits(tileRow * 40 + offY);
            // The grid result is clamped twice, first by clampBox and then by clampToScreen.
            clampBox(outPos);
            clampToScreen(outPos);
            return outPos;
        }
        outPos[0] = baseScreenX;
        outPos[1] = baseScreenY;
        return outPos;
    }

    /* ── Flag helpers ──────────────────────────────────────────────────────── */
    void setFlag(int v)   { spawnFrame |= v; }

    /**
     * setFlag ORs bits in and clearFlag masks out only the given bits, so several flags can be set
     * at once in spawnFrame.
     */
    void clearFlag(int v) { spawnFrame &= ~v; }

    /**
     * Returns true if any bit of v is set, not only when all of them are.
     */
    boolean hasFlag(int v) { return (spawnFrame & v) != 0; }

    /* ── Spawn effect actor ────────────────────────────────────────────────── */
    public Actor spawnEffect(int anim, int kind, int newState, int x, int y, int data6, int data7) {
        // Builds a nine-slot parameter block for a kind-19 spawn. The position is shifted right by
        // 8 (e.g. 2560 becomes 10), which must fit in a short. Slot 8 stays 0.
        final short[] params = new short[9];
        params[0] = 19;
        params[1] = -1;
        params[2] = (short)(x >> 8);
        params[3] = (short)(y >> 8);
        params[5] = (short)anim;
        params[4] = (short)kind;
        params[6] = (short)data6;
        params[7] = (short)data7;
        Actor spawned = spawn(19, params);
        // The state and animation are forced right away only for kind 12; other kinds keep
        // whatever spawn gave them. A null from spawn is passed back to the caller.
        if (spawned != null) {
            if (kind == 12) {
                spawned.state = newState;
                spawned.setAnimation(anim, 1);
            }
        } else {
            spawned = null;
        }
        return spawned;
    }

    /* ── Spawn actor, optionally owned by this actor ───────────────────────── */
    public Actor spawnLinked(int x, int y, int value, boolean keepOwner) {
        // Spawns a kind-1 actor from a fixed twelve-slot block, with the position converted by
        // toTileUnits and value in slot 4. keepOwner links it back to this actor through owner.
        Actor spawned = spawn(1, new short[]{
            1, -1,
            (short)Util.toTileUnits(x),
            (short)Util.toTileUnits(y),
            (short)value, 0, 20, 100, 0, -1, 0, (short)(16*5)
        });
        if (keepOwner) spawned.owner = this;
        return spawned;
    }

    /* ── Apply knockback ───────────────────────────────────────────────────── */
    public void knockBack(Actor source, int amount, int speed, int timer) {
        // Goes through applyWalkState(20) first, which records previousState, sets animation 9 and
        // plays sound 36, before the push is set up.
        applyWalkState(20);
        boolean sourceFlag = source.hasCollision();
        boolean pushLeft;
        // A typeA-7 source decides the direction from relative position; any other source decides
        // it from its own hasCollision flag.
        if (source.typeA == 7) pushLeft = baseScreenX < source.baseScreenX;
        else                   pushLeft = sourceFlag;
        if (pushLeft) {
            setPaused(false);
            // The speed sign and the paused flag always change together: paused false pairs with
            // negative speed, paused true with positive speed.
            this.speed = -speed;
        } else {
            setPaused(true);
            this.speed = speed;
        }
        // amount is taken from stats[1] with no floor, so the 9999 passed by dispatchHit in mode
        // 12 drives it far below zero.
        stats[1] -= amount;
    }

    /* ── Free neighbour grid cell (second variant) ─────────────────────────── */
    public int[] findFreeTileAway(Actor other, int distance) {
        // Runs the same cell search as findFreeTile, with the same direction rule, stepping back
        // and fallbacks.
        final int[] outPos = new int[2];
        int scrX = Util.toTileUnits(other.baseScreenX);
        int scrY = Util.toTileUnits(other.baseScreenY);
        int tileCol = scrX / 40;
        int tileRow = scrY / 40;
        int offX = scrX % 40, offY = scrY % 40;
        int dir = baseScreenX - other.baseScreenX < 0 ? -1 : 1;
        int col = tileCol + distance * dir;
        if (!Game.isOccupied(col, tileRow)) {
            while (isBlocked(Game.tileAt(col, tileRow))) {
                if (Game.isOccupied(col, tileRow)) {
                    outPos[0] = baseScreenX;
                    outPos[1] = baseScreenY;
                    return outPos;
                }
                col -= dir;
            }
            outPos[0] = Util.fromTileUnits(offX + col * 40);
            outPos[1] = Util.fromTileUnits(tileRow * 40 + offY);
            clampBox(outPos);
            clampToScreen(outPos);
            return outPos;
        }
        outPos[0] = baseScreenX;
        outPos[1] = baseScreenY;
        return outPos;
    }

    /* ── Animation on state change ─────────────────────────────────────────── */
    public void applyMoveState(int newState) {
        // Unlike the other state methods, the animation ids come from the actor's own stats slots
        // (0 to 3), so each spawned instance can use different clips.
        switch (newState) {
            case 1: setAnimation(stats[2], -1); break;
            case 2: setAnimation(stats[0],  1); updateTargets(); break;
            case 3: {
                setAnimation(stats[1], -1);
                updateTargets();
                // Only when stats[5] is 2, the entity whose id is in stats[9] is activated.
                // findEntityById must find it, because its result is used without a null check.
                if (stats[5] == 2)
                    Game.findEntityById(stats[9]).activate();
                break;
            }
            case 4: setAnimation(stats[3], 1); break;
            default: break;
        }
        // state is assigned after the switch, so every case still sees the old state.
        state = newState;
    }

    /* ── Spawn hit effects ─────────────────────────────────────────────────── */
    public void playEffect(int kind) {
        // Kind 0 drops a type-27 pickup with a random animation from 13 to 16 at the actor's feet,
        // lowered by boxYOffset converted back from tile units, and then calls updateEffect. Kind
        // 1 drops pickup 5/32 paused to match this actor's hasCollision. Kind 2 centres pickup
        // 5/36 on getCenterX(4) and getCenterY(4). Other kinds do nothing.
        switch (kind) {
            case 0: {
                int animId = Util.randomInt(13, 16);
                Game.createPickup(baseScreenX, baseScreenY + Util.fromTileUnits(boxYOffset), 27, animId);
                updateEffect(this);
                break;
            }
            case 1:
                Game.createPickup(baseScreenX, baseScreenY, 5, 32).setPaused(hasCollision());
                break;
            case 2:
                Game.createPickup(getCenterX(4), getCenterY(4), 5, 36);
                break;
            default: break;
        }
    }

    /* ── Overlay sprite ────────────────────────────────────────────────────── */
    public void showOverlay(int anim) {
        // Creates the overlay sprite only once, from Game.hud2[27] at the current draw position.
        // Later calls only switch its track, so the first creation position is kept until it is
        // moved elsewhere.
        if (overlaySprite == null) {
            overlaySprite = new SoundManager(Game.hud2[27], drawX, drawY);
            overlaySprite.switchTrack(anim, -1);
        } else {
            overlaySprite.switchTrack(anim, -1);
        }
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void sendCommandD(int event) {
        // Does nothing when currentFrame returns null. sendCommandG and sendCommandI forward
        // events in exactly the same way.
        EventHandler2 handler = currentFrame();
        if (handler != null) handler.handleEvent(event);
    }

    /* ── Start, peak and end points of an arc toward the target ────────────── */
    public void computeTargetCoords(int newState) {
        // stats[13] is reset to 0, and stats[14..19] receive the start, peak and end points of an
        // arc toward targetActor, which must be non-null. State 11 stores screen coordinates and
        // adds the target's boxYOffset to the end Y; every other state stores tile units.
        stats[13] = 0;
        if (newState == 11) {
            stats[14] = Game.toScreenX(baseScreenX);
            stats[15] = Game.toScreenY(baseScreenY);
            stats[16] = Game.toScreenX((targetActor.baseScreenX + baseScreenX) / 2);
            // The peak sits 90 above whichever of the two actors has the smaller Y.
            stats[17] = Game.toScreenY(baseScreenY <= targetActor.baseScreenY ? baseScreenY : targetActor.baseScreenY) - 90;
            // The end point stops 40 short of the target on this actor's side. For example, with
            // this actor at 100 and the target at 300 after conversion, the end X is 260, and the
            // midpoint for the peak is 200.
            stats[18] = (baseScreenX <= targetActor.baseScreenX ? -40 : 40) +
                         Game.toScreenX(targetActor.baseScreenX);
            stats[19] = Game.toScreenY(targetActor.baseScreenY) + targetActor.boxYOffset;
        } else {
            stats[14] = Util.toTileUnits(baseScreenX);
            stats[15] = Util.toTileUnits(baseScreenY);
            stats[16] = Util.toTileUnits((targetActor.baseScreenX + baseScreenX) / 2);
            stats[17] = Util.toTileUnits(baseScreenY <= targetActor.baseScreenY ? baseScreenY : targetActor.baseScreenY) - 90;
            stats[18] = (baseScreenX <= targetActor.baseScreenX ? -40 : 40) +
                         Util.toTileUnits(targetActor.baseScreenX);
            stats[19] = Util.toTileUnits(targetActor.baseScreenY);
        }
    }

    /* ── Animation on action state change ─────────────────────────────────── */
    public void applyActionState(int newState) {
        // Cases that read state (for example 20) still see the previous state, because the
        // assignment comes after the switch. Cases 1, 6, 7, 28 and 27 also animate linkedActor,
        // which must then be non-null.
        switch (newState) {
            case 1:
                if (isMode3()) {
                    setAnimation(27, -1);
                    linkedActor.setAnimation(7, -1);
                    break;
                }
                setAnimation(0, -1);
                break;
            case 2:
                resetMotion();
                setAnimation(0, -1);
                break;
            case 3:
                stats[4] = 100;
                stats[28] = 0;
                stats[29] = 16;
                setAnimation(25, -1);
                break;
            case 4:
                resetMotion();
                stats[4] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                stats[1] = 0;
                setAnimation(26, 1);
                Game.playSfx(34);
                break;
            case 6:
            case 7:
            case 28:
                if (isMode3() || isMode6()) {
                    setAnimation(28, -1);
                    linkedActor.setAnimation(8, -1);
                } else if (isCarrying()) {
                    setAnimation(2, -1);
                } else {
                    setAnimation(1, -1);
                }
                break;
            case 8:
                setAnimation(20, 1);
                break;
            case 9:
                setAnimation(21, 1);
                computeTargetCoords(newState);
                break;
            case 10:
                setAnimation(22, 1);
                Game.playSfx(41);
                break;
            case 11:
                setAnimation(44, 1);
                computeTargetCoords(newState);
                Game.playSfx(41);
                break;
            case 12:
                setAnimation(29, -1);
                break;
            case 13:
                setAnimation(58, 1);
                stats[1] = 0;
                Game.playSfx(35);
                clearLinkedFlags();
                break;
            case 14:
                setAnimation(3, 1);
                Game.playSfx(41);
                break;
            case 15:
                setAnimation(4, 1);
                break;
            case 16:
                setAnimation(5, 1);
                clearPath();
                break;
            case 17:
                setAnimation(6, -1);
                break;
            case 18:
                setAnimation(7, 1);
                break;
            case 19:
                playEffect(0);
                setAnimation(Util.randomInt(9, 12), 1);
                Game.playSfx(36);
                break;
            case 20:
                // Defeat awards 50 points and bumps Game.sprites[0]. The clip depends on whether
                // this actor has a linked actor and, if not, whether it was in state 17.
                Game.scoreValue += 50;
                Game.sprites[0]++;
                auxSprite = null;
                if (linkedActor == null) {
                    if (state == 17)
                        setAnimation(17, 1);
                    else
                        setAnimation(16, 1);
                } else {
                    setAnimation(18, 1);
                }
                stats[1] = 0;
                Game.playSfx(35);
                clearLinkedFlags();
                break;
            case 21:
                setAnimation(12, 1);
                // Snaps this actor onto targetActor's position before the animation plays.
                setPosition(targetActor.baseScreenX, targetActor.baseScreenY);
                break;
            case 22:
                setAnimation(13, 1);
                break;
            case 23:
                setAnimation(14, 1);
                clearPath();
                break;
            case 24:
                setAnimation(24, 1);
                break;
            case 25:
                setAnimation(15, 1);
                break;
            case 26:
                setAnimation(13, 1);
                Game.playSfx(36);
                break;
            case 27:
                setAnimation(29, 1);
                linkedActor.setAnimation(9, 1);
                break;
            case 29:
                setAnimation(31, -1);
                // stats[21] is copied into stats[20], so slot 21 holds the value that entering
                // state 29 restores.
                stats[20] = stats[21];
                showOverlay(20);
            break;
            case 30:
                setAnimation(32, -1);
                stats[11] = stats[12];
                clearShadow();
                // The pickup spawns at this actor's X and at the top of hitRect (index 1) rather
                // than at baseScreenY.
                Game.createPickup(baseScreenX, hitRect[1], 27, 21);
            break;
            case 31:
                setAnimation(32, -1);
                showOverlay(22);
            break;
        }
        state = newState;
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void sendCommandG(int event) {
        EventHandler2 handler = currentFrame();
        if (handler != null) handler.handleEvent(event);
    }

    /* ── Apply walk state ──────────────────────────────────────────────────── */
    public void applyWalkState(int newState) {
        // This is the only state method here, besides applyPlayerState, that saves the outgoing
        // state in previousState before switching.
        switch (newState) {
            case 1:
                if (isGuarding()) {
                    setAnimation(21, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2: resetMotion();
                    setAnimation(0, -1);
                    break;
            case 3: stats[3] = 100;
                    stats[19] = 0;
                    setAnimation(17, -1);
                    break;
            case 4: resetMotion();
                    stats[3] = 40;
                    setAnimation(0, -1);
                    break;
            case 5: stats[1] = 0;
                    setAnimation(18, 1);
                    Game.playSfx(34);
                    break;
            case 6: case 7: case 21:
                    // Walking states play clip 1 only when no actor is linked; with a linked actor
                    // the current animation is left as it is.
                    if (linkedActor == null) setAnimation(1, -1);
                    break;
            case 8: setAnimation(2, 1);
                    break;
            case 9: setAnimation(3, -1);
                    break;
            case 10:
                    // stats[10] == 0 selects clip 4; any nonzero value selects the guarding or
                    // plain variant.
                    if (stats[10] == 0) {
                        setAnimation(4, 1);
                    } else {
                        if (isGuarding())
                            setAnimation(22, 1);
                        else
                            setAnimation(14, 1);
                    }
                    break;
            case 11: setAnimation(5, 1);
                     break;
            case 12: setAnimation(0, -1);
                     break;
            case 13: playEffect(0);
                     setAnimation(Util.randomInt(6, 8), 1);
                     Game.playSfx(36);
                     break;
            case 14:
                     // Defeat awards 40 points and bumps Game.sprites[0]. Sound 35 plays only when
                     // the actor is not guarding.
                     Game.scoreValue += 40;
                     Game.sprites[0]++;
                     if (isGuarding()) {
                         setAnimation(23, 1);
                     } else {
                         setAnimation(13, 1);
                         Game.playSfx(35);
                     }
                     clearLinkedFlags();
                     break;
            case 15: setAnimation(9, 1);
                     break;
            case 16: setAnimation(10, 1);
                     clearPath();
                     break;
            case 17: setAnimation(25, 1);
                     break;
            case 18: setAnimation(16, 1);
                     break;
            case 19: setAnimation(11, 1);
                     break;
            case 20: setAnimation(9, 1);
                     Game.playSfx(36);
                     break;
            case 22: setAnimation(19, -1);
                     break;
            case 23: setAnimation(20, -1);
                     showOverlay(22);
            break;
        }
        previousState = state;
        state = newState;
    }

    /* ── Forward an event to the current handler ───────────────────────────── */
    public void sendCommandI(int event) {
        EventHandler2 handler = currentFrame();
        if (handler != null) handler.handleEvent(event);
    }

    /* ── Apply attack state ────────────────────────────────────────────────── */
    public void applyAttackState(int newState) {
        // Many states choose between a skill-three-or-four clip, a skill-two clip and the default
        // clip, so the same state number plays different animations depending on the actor's
        // skill.
        switch (newState) {
            case 1:
                if (isSkillThreeOrFour()) {
                    setAnimation(42, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2:
                resetMotion();
                setAnimation(0, -1);
                break;
            case 3:
                stats[3] = 100;
                stats[19] = 0;
                stats[20] = 16;
                setAnimation(60, -1);
                break;
            case 4:
                resetMotion();
                stats[3] = 40;
                setAnimation(0, -1);
                break;
            case 5:
                stats[1] = 0;
                setAnimation(61, 1);
                Game.playSfx(34);
                break;
            case 6:
            case 7:
                if (isSkillThreeOrFour()) {
                    setAnimation(43, -1);
                } else {
                    setAnimation(1, -1);
                }
                break;
            case 8:
                if (isSkillTwo()) {
                    setAnimation(16, 1);
                } else {
                    setAnimation(2, 1);
                }
                break;
            case 9:
                if (isSkillTwo()) {
                    setAnimation(16, -1);
                } else {
                    setAnimation(3, -1);
                }
                break;
            case 10:
                if (stats[10] == 0) {
                    if (isSkillTwo()) {
                        setAnimation(17, 1);
                    } else {
                        setAnimation(4, 1);
                    }
                } else {
                    setAnimation(13, 1);
                }
                break;
            case 11:
                setAnimation(44, 1);
                break;
            case 12:
                setAnimation(45, 1);
                break;
            case 13:
                setAnimation(46, 1);
                break;
            case 14:
                setAnimation(47, 1);
                break;
            case 15:
                playEffect(0);
                setAnimation(isSkillThreeOrFour() ? 48 : Util.randomInt(5, 7), 1);
                Game.playSfx(31);
                break;
            case 16:
                // Defeat awards 30 points and bumps Game.sprites[0], with a random clip from 11 to
                // 13 unless skill three or four fixes it at 51.
                Game.scoreValue += 30;
                Game.sprites[0]++;
                setAnimation(isSkillThreeOrFour() ? 51 : Util.randomInt(11, 13), 1);
                Game.playSfx(32);
                clearLinkedFlags();
                break;
            case 17:
                if (isSkillThreeOrFour()) {
                    setAnimation(49, 1);
                } else {
                    setAnimation(7, 1);
                }
                break;
            case 18:
                setAnimation(64, 1);
                break;
            case 19:
                if (isSkillThreeOrFour()) {
                    setAnimation(50, 1);
                } else {
                    setAnimation(8, 1);
                }
                clearPath();
                break;
            case 20:
                setAnimation(9, 1);
                break;
            case 21:
                if (isSkillThreeOrFour()) {
                    setAnimation(52, 1);
                } else {
                    setAnimation(10, 1);
                }
                break;
            case 22:
                if (isSkillThreeOrFour()) {
                    setAnimation(49, 1);
                } else {
                    setAnimation(7, 1);
                }
                Game.playSfx(31);
                break;
            case 23:
                setAnimation(15, -1);
                break;
            case 24:
                setAnimation(15, -1);
                Game.playSfx(26);
                break;
            case 25:
                setAnimation(18, 1);
                Game.playSfx(31);
                break;
            case 26:
                setAnimation(20, 1);
                Game.playSfx(31);
                break;
            case 27:
                setAnimation(21, 1);
                break;
            case 28:
                setAnimation(53, -1);
                break;
            case 29:
                setAnimation(54, 1);
                break;
        }
        state = newState;
    }

    /* ── Delay timer tick ──────────────────────────────────────────────────── */
    public void tickDelay(int anim) {
        // Decrements first and fires only once the counter goes below zero. A counter of 2
        // therefore fires on the third call, and 0 fires on the first.
        stats[1]--;
        if (stats[1] < 0) {
            setAnimation(anim, 1);
            resetTimer();
        }
    }

    /* ── State variable set (simple) ───────────────────────────────────────── */
    public void setStateOnly(int newState) {
        // Stores any value, with no animation or side effect.
        switch (newState) {
            default: state = newState; break;
        }
    }

    /* ── Apply idle state ──────────────────────────────────────────────────── */
    public void applyIdleState(int newState) {
        // States 1 to 7 all loop animation 4; any other value only changes state.
        switch (newState) {
            case 1: case 2: case 3: case 4:
            case 5: case 6: case 7:
                setAnimation(4, -1);
                break;
        }
        state = newState;
    }

    /* ── Apply special state ───────────────────────────────────────────────── */
    public void applySpecialState(int newState) {
        switch (newState) {
            case 1:
                setAnimation(1, -1);
                break;
            case 2: case 3:
                setAnimation(1, -1);
                break;
            case 4:
                setAnimation(8, 1);
                break;
            case 5:
                setAnimation(9, -1);
                break;
            case 6:
                setAnimation(10, 1);
                break;
            case 7:
                computeScreenCoords();
                setAnimation(11, -1);
                Game.playSfx(41);
                break;
            case 8:
                setAnimation(12, -1);
                break;
            case 9:
                computeScreenCoords();
                setAnimation(11, -1);
                Game.playSfx(41);
                break;
            case 10:
                playEffect(0);
                setAnimation(2, 1);
                break;
            case 11: case 12:
                // Both terminal states award 20 points, bump Game.sprites[0] and zero stats[1].
                // State 12 picks a random clip from 4 to 6.
                if (newState == 11) {
                    setAnimation(3, 1);
                } else {
                    setAnimation(Game.randomRange(4, 6), 1);
                }
                Game.playSfx(33);
                stats[1] = 0;
                Game.scoreValue += 20;
                Game.sprites[0]++;
            default: break;
        }
        state = newState;
    }

    /* ── Sub-state setter ──────────────────────────────────────────────────── */
    public void setSubState(int val) {
        // Only 0, 1 and 2 are stored; any other value is ignored and stats[20] keeps its old
        // value.
        if (val >= 0 && val < 3) stats[20] = val;
    }

    /* ── Angle of a cached path segment ────────────────────────────────────── */
    public int takePathStep(int offset) {
        // fillHistory is expected to fill the shared pathCache, four ints per segment: start x,
        // start y, end x, end y. Offset 2 reads indices 8 to 11. The cache is cleared after one
        // read, so each fill serves a single step. -1 is returned when no cache was produced.
        fillHistory();
        if (pathCache == null) return -1;
        int basePos = offset * 4;
        int startX = pathCache[basePos];
        int startY = pathCache[basePos + 1];
        int endX   = pathCache[basePos + 2];
        int endY   = pathCache[basePos + 3];
        pathCache = null;
        return Util.angleOf(endX - startX, endY - startY);
    }

    /* ── Player state change ───────────────────────────────────────────────── */
    public void applyPlayerState(int newState) {
        // Records previousState like applyWalkState. Cases 18, 25, 32 and 33 move onto
        // targetActor, which must be non-null.
        switch (newState) {
            case 1:
                if (isPhaseOne()) {
                    setAnimation(36, -1);
                } else {
                    setAnimation(0, -1);
                }
                break;
            case 2: case 3:
                if (isPhaseOne()) {
                    setAnimation(37, -1);
                } else {
                    setAnimation(2, -1);
                }
                break;
            case 4:
                // The effect sprite is built only if absent. Case 18 sets it back to null, so the
                // next entry into state 4 builds a new one from Game.hud2[21].
                if (effectSprite == null) {
                    effectSprite = new SoundManager(Game.hud2[21], drawX, drawY);
                    effectSprite.switchTrack(5, -1);
                }
                stats[12] = 0;
                setAnimation(4, -1);
                Game.playSfx(10);
                break;
            case 5: setAnimation(9, 1); break;
            case 6: setAnimation(10, 1); break;
            case 7: setAnimation(11, 1); break;
            case 8: setAnimation(12, 1); break;
            case 9: setAnimation(6, 1); Game.playSfx(11); break;
            case 10: setAnimation(7, 1); break;
            case 11: setAnimation(8, 1); Game.playSfx(11); break;
            case 12: setAnimation(15, 1); break;
            case 13: setAnimation(16, 1); break;
            case 14: setAnimation(17, 1); break;
            case 15: setAnimation(18, 1); break;
            case 16: setAnimation(19, 1); break;
            case 17: setAnimation(20, 1); break;
            case 18:
                setPosition(targetActor.baseScreenX, targetActor.baseScreenY);
                effectSprite = null;
                resetTimer2();
                clearTween();
                resetMotion();
                break;
            case 19: setAnimation(38, 1); stats[12] = 0; break;
            case 20: setAnimation(39, -1); Game.playSfx(10); break;
            case 21: setAnimation(40, 1); break;
            case 22: setAnimation(41, -1); break;
            case 23: {
                setAnimation(42, 1);
                int typeId = Game.typeIdOf(3);
                // The spawned actor's getTileX() result is used as its own animation id, and its
                // paused flag follows this actor's isSolid().
                Actor spawned = createSpawn(baseScreenX, baseScreenY, typeId, 74);
                spawned.setAnimation(spawned.getTileX(), 1);
                spawned.setPaused(isSolid());
                Game.playSfx(28);
                break;
            }
            case 24: setAnimation(43, 1); break;
            case 25:
                setAnimation(44, 1);
                setPosition(targetActor.baseScreenX, targetActor.baseScreenY);
                break;
            case 26: setAnimation(45, 1); computeArcParams(); break;
            case 27: setAnimation(46, 1); break;
            case 28: setAnimation(47, 1); break;
            case 29: setAnimation(48, 1); break;
            case 30: setAnimation(49, 1);
                     // The speed magnitude is fixed at 768, and the sign follows hasCollision().
                     speed = hasCollision() ? 768 : -768;
                     break;
            case 31: setAnimation(51, 1); break;
            case 32:
                setAnimation(52, 1);
                setPosition(targetActor.baseScreenX, targetActor.baseScreenY);
                break;
            case 33:
                setAnimation(53, 1);
                setPosition(targetActor.baseScreenX, targetActor.baseScreenY);
                Game.playSfx(19);
                break;
            case 34: setAnimation(0, -1); break;
            case 35: setAnimation(56, 1); break;
            case 36: setAnimation(57, 1); break;
        }
        previousState = state;
        state = newState;
    }

    /* ── Apply hold state ──────────────────────────────────────────────────── */
    public void applyHoldState(int newState) {
        switch (newState) {
            case 1: setAnimation(48, -1); break;
            case 2: setAnimation(48, -1); break;
        }
        state = newState;
    }

    /* ── Apply equip state ─────────────────────────────────────────────────── */
    public void applyEquipState(int newState) {
        // Case 3 resolves pathNode from the id in stats[3] only when the actor comes from state 0
        // or 1. From any other state the existing pathNode is kept.
        switch (newState) {
            case 1: resetMotion(); break;
            case 3:
                if (state == 1 || state == 0) {
                    pathNode = findEntryById(stats[3]);
                }
                break;
            case 4: case 5: stats[4] = 0; break;
        }
        state = newState;
    }

    /* ── Apply return state ────────────────────────────────────────────────── */
    public void applyReturnState(int newState) {
        switch (newState) {
            // Case 3 marks the grid cell under the actor only when its worldRect is not free. The
            // cell index is the position shifted right by 8 and divided by 40.
            case 2: loadBounds(2);
                    setAnimation(stats[0], -1);
                    break;
            case 3: if (!Game.isFree(worldRect))
                        Game.markCell(1, (baseScreenX >> 8) / 40, (baseScreenY >> 8) / 40);
                    setAnimation(70, 1);
                    break;
        }
        state = newState;
    }

    /* ── Apply wait state ──────────────────────────────────────────────────── */
    public void applyWaitState(int newState) {
        switch (newState) {
            case 1: case 2:
                setAnimation(3, -1);
                break;
        }
        state = newState;
    }

    /* ── Forward a value to the attached sprite ────────────────────────────── */
    void propagateAttached(int value) {
        // Non-positive values and exactly 100 are not forwarded; neither is anything when no
        // sprite is attached.
        if (attachedSprite != null && value > 0 && value != 100) {
            attachedSprite.setExpression(value);
        }
    }

    /* ── Bounds checks against the shared data buffer ──────────────────────── */
    boolean tryRouteFree(int group) {
        // Group 0 tests bodyRect, group 1 tests worldRect and group 4 tests hitRect, each after
        // loadBounds for that group. For groups 0 and 1, a rectangle that Game.isFree already
        // reports free returns false without a buffer test. Group 4 always tests. Other groups
        // return false.
        switch (group) {
            case 0:
                loadBounds(0);
                if (!Game.isFree(bodyRect))
                    return Game.isFreeIn(bodyRect, Game.dataBuffer);
                return false;
            case 1:
                loadBounds(1);
                if (!Game.isFree(worldRect))
                    return Game.isFreeIn(worldRect, Game.dataBuffer);
                return false;
            case 4:
                loadBounds(4);
                return Game.isFreeIn(hitRect, Game.dataBuffer);
        }
        return false;
    }

    /**
     * Uses the same group-to-rectangle mapping and early false as tryRouteFree, but tests the
     * rectangle for overlap with Game.dataBuffer instead of freedom within it.
     */
    boolean tryRouteClear(int group) {
        switch (group) {
            case 0:
                loadBounds(0);
                if (!Game.isFree(bodyRect))
                    return Game.overlaps(bodyRect, Game.dataBuffer);
                return false;
            case 1:
                loadBounds(1);
                if (!Game.isFree(worldRect))
                    return Game.overlaps(worldRect, Game.dataBuffer);
                return false;
            case 4:
                loadBounds(4);
                return Game.overlaps(hitRect, Game.dataBuffer);
        }
        return false;
    }
}
