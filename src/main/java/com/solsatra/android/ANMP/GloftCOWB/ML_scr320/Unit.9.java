package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
    static int dialogPending = 0;
    int state;
    int savedState;          // state resumed after an alert ends
    int worldX;              // base X in world space
    int worldY;              // base Y in world space
    Unit partner;
    Unit summon;
    private Unit target;
    private Waypoint waypoint;
    int speedX;              // forward speed
    int speedY;
    int screenSpeed;
    int x;                   // screen X
    int y;                   // screen Y
    int height;              // height offset
    int[] attrs;
    int[] bounds;            // physics box
    int[] attackBox;
    int layer;
    TileLayer tile;          // sprite
    TileLayer overlay;
    int ownerIndex;
    ScriptRunner effect2;
    int[] touchBox = new int[4];   // box tested against the player's for item pickup

    /**
     * Per-frame update for the guard-type unit: skipped entirely while idle, while a running
     * effect consumes the frame, or while paused. Until attrs[18] is set, a non-initial unit only
     * waits for hasRouteMatch(4) and does nothing else.
     */
    private void updateGuardBehavior() {
        if (!this.isIdle() && !this.tickEffect() && !this.isPaused()) {
            if (this.attrs[18] == 0 && this.state != 0) {
                if (this.hasRouteMatch(4)) {
                    this.attrs[18] = 1;
                }

            } else {
                // The target is re-read from the player every frame, so every branch below aims at
                // the current player object.
                target = GameScreen.gameCore;
                if (this.canAct()) {
                    this.launchAttack();
                    this.launchSecondaryAttack();

                    int attacktype = this.performAttack();
                    // Attack results 1 and 4 only count as a kill when health (attrs[1]) is at or
                    // below zero; result 2 always sends the unit to state 2 whatever its health.
                    if (attacktype != 1 && attacktype != 4 || this.attrs[1] > 0) {
                        if (attacktype == 2) {
                            this.transitionStateB(2);
                        }
                    } else {
                        // Result 4 on a unit with no partner drops an item and removes the unit at
                        // once, skipping the rest of the frame including attachToPartner and
                        // checkSpawnTrigger.
                        if (attacktype == 4 && this.partner == null) {
                            this.dropItemAt(this.worldX, this.worldY);
                            this.markDead();
                            return;
                        }
                        this.transitionStateB(14);
                    }
                }

                // States 14, 18 and 5 are the dying paths; any other state with no health left is
                // forced into 14 so a unit never keeps acting at zero health.
                if (state != 14 && state != 18 && state != 5 && attrs[1] <= 0) {
                    transitionStateB(14);
                }

                // Cases that end with "break handled" skip the chase step after the switch; only
                // case 6, case 7 and the plain breaks fall through to it.
                handled:
                {
                    switch (this.state) {
                        case 0:
                            if (this.attrs[6] > 0) {
                                this.effect2 = new ScriptRunner();
                                this.effect2.start(ScriptRunner.findScriptIndex(this.attrs[6]));
                                this.effect2.begin();
                            }

                            if (this.hasPatrolRoute()) {
                                this.transitionStateB(21);
                                break handled;
                            }

                            // attrs[13] starts equal to attrs[14], so the state 1 counter is
                            // already at its limit and the first decision happens on the next
                            // frame.
                            this.attrs[13] = this.attrs[14];
                            // Variants 3 and 4 ride on a partner unit. Variant 3 overrides the
                            // delay: -26 when the player is in state 74, giving 26 extra frames
                            // before it acts, otherwise 0.
                            if (this.attrs[10] == 3 || this.attrs[10] == 4) {
                                if (this.attrs[10] == 3) {
                                    if (GameScreen.gameCore.state == 74) {
                                        this.attrs[13] = -26;
                                    } else {
                                        this.attrs[13] = 0;
                                    }
                                }

                                int riderHeight;
                                int companionType;
                                if (this.attrs[10] == 3) {
                                    riderHeight = -80;
                                    companionType = 1;
                                } else {
                                    riderHeight = -60;
                                    companionType = 13;
                                }

                                // A partner index in attrs[21] at zero or above reuses an existing
                                // unit, otherwise a fresh companion is created; the reused unit's
                                // carrier is pointed back at this one.
                                if (this.partner == null) {
                                    if (this.attrs[21] >= 0) {
                                        this.partner = GameScreen.findUnit(this.attrs[21]);
                                        this.partner.carrier = this;
                                    } else {
                                        this.partner = this.createCompanion(this.worldX, this.worldY, companionType, true);
                                    }

                                    if (this.attrs[10] == 4) {
                                        this.partner.attrs[3] = 3;
                                    }
                                }

                                // Rider and mount share the same height offset so they draw at one
                                // level; the mount is put into state 3.
                                this.height = riderHeight;
                                this.partner.height = riderHeight;
                                this.partner.state = 3;
                            }

                            this.transitionStateB(1);
                            break handled;
                        case 1:
                            // Pre-increment: the delay counter advances every frame in state 1,
                            // then the attack type in attrs[10] picks the next state. Variant 2
                            // only attacks within 160 of the target, and variant 3 only when
                            // checkBufferAvailable(0) allows.
                            if (++this.attrs[13] >= this.attrs[14]) {
                                if (this.attrs[10] == 0) {
                                    this.transitionStateB(7);
                                } else if (this.attrs[10] == 2) {
                                    if (GameScreen.distanceBetweenSprites(this, target) <= 160) {
                                        if (this.attrs[9] == 0) {
                                            this.transitionStateB(10);
                                        } else {
                                            this.transitionStateB(11);
                                        }
                                    }
                                } else if (this.attrs[10] == 3) {
                                    if (this.checkBufferAvailable(0)) {
                                        this.transitionStateB(11);
                                    }
                                } else if (this.attrs[10] == 4) {
                                    this.transitionStateB(7);
                                } else if (this.isSpecialVariant() && (target.state == 47 || target.state == 48 || target.state == 49)
                                        && this.checkBufferAvailable(0)) {
                                    this.transitionStateB(10);
                                }
                            }
                            break handled;
                        case 2:
                            // Shrinks attrs[3] by 5 per frame to a floor of 40, then moves to
                            // state 3; for example 52 goes 47, 42, 40.
                            if (this.attrs[3] > 40) {
                                attrs[3] -= 5;
                                if (attrs[3] < 40) {
                                    attrs[3] = 40;
                                }
                                break handled;
                            }
                            transitionStateB(3);
                            break handled;
                        case 3:
                            // Wandering phase. It ends in state 5 once linked to the owner, or in
                            // state 4 after 150 frames counted by attrs[19].
                            if (this.hitsTerrain(129, this.worldX, this.bounds[1])) {
                                this.linkAttached();
                            }

                            if (this.tryLinkToOwner()) {
                                this.transitionStateB(5);
                                this.unlinkAttached();
                            } else if (++this.attrs[19] >= 150) {
                                this.transitionStateB(4);
                                this.unlinkAttached();
                            } else if (++this.attrs[20] >= 16) {
                                this.attrs[20] = 0;
                                this.speedX = (GameScreen.randomChance() ? 1 : -1) << 9;
                                this.speedY = (GameScreen.randomChance() ? 1 : -1) << 9;
                                this.setFacingLeft(this.speedX < 0);
                            } else if (!this.tryMoveWithinBounds()) {
                                this.attrs[20] = 16;
                            }
                            break handled;
                        case 4:
                            // Mirror of state 2: attrs[3] grows by 5 up to 100, then the delay
                            // counter is refilled and the unit goes back to state 1.
                            if (this.attrs[3] < 100) {
                                attrs[3] += 5;
                                if (attrs[3] > 100) {
                                    attrs[3] = 100;
                                }
                            } else {
                                this.attrs[13] = this.attrs[14];
                                this.attrs[3] = 100;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 5:
                        case 14:
                            // A unit without an owner (ownerIndex -1) only releases what it holds
                            // when attrs[17] is 1; an owned unit hands attrs[17] over and marks it
                            // -1 once the transfer succeeds.
                            if (this.ownerIndex == -1) {
                                if (this.attrs[17] == 1) {
                                    this.attrs[17] = 0;
                                    this.releaseHeld();
                                }
                            } else if (this.transferTo(this.attrs[17], true)) {
                                this.attrs[17] = -1;
                            }

                            // After the death animation, the unit is drawn one layer behind the
                            // target if they shared a layer. A unit with no partner is removed 16
                            // frames later, counted in attrs[22].
                            if (this.tile.isDone()) {
                                if (this.layer == target.layer) {
                                    this.layer = target.layer - 1;
                                }

                                if (this.partner == null && ++this.attrs[22] >= 16) {
                                    this.markDead();
                                }

                                // The special variant drops its item at ground level rather than
                                // at its current position, then is removed.
                                if (this.isSpecialVariant()) {
                                    this.dropItemAt(this.worldX, this.getGroundY(0));
                                    this.markDead();
                                }
                            }

                            if (this.attrs[10] != 3 && this.attrs[10] != 4) {
                                break handled;
                            }

                            // The rider's negative height rises 5 per frame and snaps to 0 within
                            // 5 of the ground, so for example -80 reaches 0 in 16 frames.
                            this.height += 5;
                            if (Math.abs(this.height) <= 5) {
                                this.height = 0;
                            }

                            // The mount is released only once and its reference cleared, so the
                            // dismount runs a single time.
                            if (this.partner != null) {
                                this.partner.release();
                                this.partner = null;
                                this.resetAccum();
                                break handled;
                            }

                            if (this.attrs[10] == 3 && !this.checkBufferAvailable(4)) {
                                this.markDead();
                            }
                            break handled;
                        case 6:
                            // Walks toward the target at speed 1536 until its bounds fit inside
                            // the view rectangle, then waits in state 7.
                            this.turnToward(target.worldX, target.worldY);
                            if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                                this.moveTowards(target.worldX, target.worldY, 1536);
                                break;
                            }
                            this.clearPath();
                            this.transitionStateB(7);
                            break;
                        case 7:
                            break;
                        case 8:
                            this.turnToward(target.worldX, target.worldY);
                            // Wind-up: once the animation ends, the aim counter attrs[11] is reset
                            // and counts up to attrs[12] in state 9 before the attack fires.
                            if (this.tile.isDone()) {
                                this.transitionStateB(9);
                                this.attrs[11] = 0;
                            }
                            break handled;
                        case 9:
                            this.turnToward(target.worldX, target.worldY);
                            if (++this.attrs[11] >= this.attrs[12]) {
                                this.transitionStateB(10);
                            }
                            break handled;
                        case 10:
                        case 11:
                            this.updateAttackBox(2);
                            // A shot spawns only on frames where the attack box is not empty and
                            // checkBufferAvailable(1) allows it. Attack style 0 fires a projectile
                            // whose direction depends on the variant, and any other style places
                            // effect 61 on the target, raised by its height.
                            if (!GameScreen.isZeroRect(this.attackBox) && this.checkBufferAvailable(1)) {
                                if (this.attrs[9] == 0) {
                                    int facing = this.isFacingLeft() ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0;
                                    // Variant 2 aims by its owner key; the special variant aims at
                                    // whichever side the target is on; everything else fires the
                                    // way it faces.
                                    int direction = this.attrs[10] == 2 ? this.getOwnerKey()
                                            : this.isSpecialVariant()
                                                    ? (this.worldX > target.worldX ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0)
                                                    : facing;
                                    GameScreen.setVibration(true);
                                    GameScreen.spawnEnemy(21, direction, this.attackBox[0], this.attackBox[1], this.layer, this.worldX, this.worldY, false, 0);
                                } else {
                                    this.spawnEffect(61, target.worldX, target.worldY + Draw.toFixed(target.height));
                                }
                            }

                            if (this.tile.isDone()) {
                                this.attrs[13] = 0;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 12:
                            this.turnToward(target.worldX, target.worldY);
                            // Spawns one unit of type 33 and waits; once that unit's 0x8000 flag
                            // is set, the summon reference is cleared and the unit goes back to
                            // state 1.
                            if (this.summon == null) {
                                this.summon = GameScreen.spawnUnit(this.worldX, this.worldY, 33, this.getSpawnParam());
                                break handled;
                            }

                            if ((this.summon.flags & 0x8000) != 0) {
                                this.summon = null;
                                this.attrs[13] = 0;
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 13:
                            if (this.partner == null) {
                                this.tryMoveWithinBounds();
                            }

                            this.applyPartnerOffset();
                            if (this.tile.isDone()) {
                                this.transitionStateB(1);
                                this.speedX = 0;
                            }
                            break handled;
                        case 15:
                            if (this.tile.isDone()) {
                                this.transitionStateB(16);
                            }
                            break handled;
                        case 16:
                            // Held state: the grab is applied only while the player still holds
                            // this unit. Losing the grab clears the global grab flag and the link,
                            // and the state is then checked again below.
                            if (GameScreen.gameCore.grabbed == this) {
                                this.applyGrab(97);
                            } else {
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            }

                            if (this.tile.isDone()) {
                                this.transitionStateB(19);
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            } else if (this.getBonusScore() > 0) {
                                this.attrs[4] = 1;
                                GameScreen.notifyEvent(4);
                                this.transitionStateB(18);
                                GameScreen.baseScore += 40;
                                GameScreen.pointerDeltas[0]++;
                                GameScreen.grabActive = false;
                                this.unlinkAttached();
                            }
                            break handled;
                        case 17:
                            if (this.tile.isDone()) {
                                // Cell 25 is followed by cell 26, which moves the unit onto the
                                // player's position; any other cell ends in state 16.
                                if (this.getCellIndex() == 25) {
                                    this.setAnimation(26, 1);
                                    this.resetAccum();
                                    this.worldX = GameScreen.gameCore.worldX;
                                    this.worldY = GameScreen.gameCore.worldY;
                                } else {
                                    this.transitionStateB(16);
                                }
                            }

                            if (this.getCellIndex() == 25) {
                                this.applyMotion();
                            }
                            break handled;
                        case 18:
                            if (this.tile.isDone()) {
                                // state is set directly instead of through transitionStateB, so
                                // the state-entry work for 14 is skipped.
                                this.state = 14;
                                GameScreen.resetFlags();
                            }
                            break handled;
                        case 19:
                            if (this.tile.isDone()) {
                                this.transitionStateB(1);
                            }
                            break handled;
                        case 20:
                            this.tryMoveWithinBounds();
                            // Slide: speed falls by 512 toward zero each frame, and a remaining
                            // speed within 512 is treated as stopped; for example 2048 stops after
                            // 3 frames.
                            this.speedX = this.speedX + (this.speedX > 0 ? -512 : 512);
                            this.applyPartnerOffset();
                            if (Draw.absValue(this.speedX) <= Draw.absValue(512)) {
                                this.speedX = 0;
                                // When it stops with no health left, the kill is scored directly
                                // (+40) and the death state is set without a transition.
                                if (this.attrs[1] <= 0) {
                                    GameScreen.baseScore += 40;
                                    GameScreen.pointerDeltas[0]++;
                                    this.state = 14;
                                } else if (this.tile.isDone()) {
                                    this.transitionStateB(16);
                                }
                            }
                            break handled;
                        case 21:
                            if (this.isPlayerSpotted()) {
                                this.transitionStateB(23);
                                break handled;
                            }

                            // Patrol: the waypoint in attrs[23] is loaded once, and its wait time
                            // becomes the pause used in state 22.
                            if (this.attrs[23] >= 0 && this.waypoint == null) {
                                this.waypoint = this.getWaypoint(this.attrs[23]);
                                this.attrs[13] = this.waypoint.waitTime;
                            }

                            if (this.waypoint != null) {
                                this.turnToward(this.waypoint.x, this.waypoint.y);
                                if (this.moveTowards(this.waypoint.x, this.waypoint.y, 1536)) {
                                    // Walk the route in the current direction, turning back at its ends.
                                    if (this.attrs[24] == 0) {
                                        if (this.waypoint.nextIndex >= 0) {
                                            this.attrs[23] = this.waypoint.nextIndex;
                                        } else if (this.waypoint.prevIndex >= 0) {
                                            this.attrs[24] = 1;
                                            this.attrs[23] = this.waypoint.prevIndex;
                                        }
                                    } else if (this.waypoint.prevIndex >= 0) {
                                        this.attrs[23] = this.waypoint.prevIndex;
                                    } else if (this.waypoint.nextIndex >= 0) {
                                        this.attrs[24] = 0;
                                        this.attrs[23] = this.waypoint.nextIndex;
                                    }

                                    this.waypoint = null;
                                    this.transitionStateB(22);
                                }
                            }
                            break handled;
                        case 22:
                            if (this.isPlayerSpotted()) {
                                this.transitionStateB(23);
                                break handled;
                            }

                            // Pauses at the waypoint, then walks on; spotting the player during
                            // the pause raises the alert.
                            if (--this.attrs[13] <= 0) {
                                this.transitionStateB(21);
                            }
                            break handled;
                        case 23:
                            // The alert lasts 32 frames, then the saved state is resumed and the
                            // overlay cleared. Keeping the player in sight for 13 frames of the
                            // alert sounds the alarm.
                            if (++this.attrs[26] >= 32) {
                                this.transitionStateB(this.savedState);
                                this.attrs[26] = 0;
                                this.attrs[27] = 0;
                                this.overlay = null;
                            }

                            if (this.isPlayerSpotted() && ++this.attrs[27] >= 13) {
                                GameScreen.onAlarm();
                            }
                            break handled;
                        default:
                            break handled;
                    }

                    // Shared chase step: while outside the view go to state 6, otherwise move to
                    // an attack spot. Variant 4 moves faster, at 2560, and then summons (state
                    // 12).
                    this.turnToward(target.worldX, target.worldY);
                    if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                        this.transitionStateB(6);
                    } else if (this.attrs[10] == 4) {
                        int[] spot = this.getAttackPosition(target, 6);
                        if (this.moveTowards(spot[0], spot[1], 2560)) {
                            this.transitionStateB(12);
                        }
                    } else {
                        int[] spot = this.getAttackPosition(target, 6);
                        if (this.moveTowards(spot[0], spot[1], 1536)) {
                            if (this.attrs[9] == 0) {
                                this.transitionStateB(8);
                            } else {
                                this.transitionStateB(11);
                            }
                        }
                    }
                }

                this.attachToPartner();
                // A mounted variant 3 follows the player's speed and swings between screen x 80
                // and 240, switching every 100 frames. While the shield flag or flag 2048 is set,
                // it uses only screen steps of 2 toward 80 and 160.
                if (this.partner != null && this.attrs[10] == 3) {
                    // Sway the mounted unit back and forth on screen.
                    this.turnToward(target.worldX, target.worldY);
                    if (!GameScreen.hasShieldFlag() && !GameScreen.hasFlag2048()) {
                        this.attrs[25] = GameScreen.gameCore.moveSpeed;
                        this.speedX = this.attrs[25];
                        if (this.state != 11) {
                            int targetX;
                            if (Draw.frameCount % 200 < 100) {
                                targetX = 80;
                            } else {
                                targetX = 240;
                            }

                            // The cell is saved before the screen position changes and restored
                            // after the direct x step, so the drawn cell stays the same.
                            this.saveCell();
                            if (this.x < targetX) {
                                this.screenSpeed = 512;
                            } else if (this.x > targetX) {
                                this.screenSpeed = -512;
                            } else {
                                this.screenSpeed = 0;
                            }
                        }

                        this.applyMotion();
                    } else {
                        this.saveCell();
                        if (this.state != 11) {
                            int targetX;
                            if (Draw.frameCount % 200 < 100) {
                                targetX = 80;
                            } else {
                                targetX = 160;
                            }

                            if (this.x < targetX) {
                                this.screenSpeed = 2;
                            } else if (this.x > targetX) {
                                this.screenSpeed = -2;
                            } else {
                                this.screenSpeed = 0;
                            }
                        }

                        this.x += this.screenSpeed;
                        this.restoreCell();
                    }
                }

                this.checkSpawnTrigger();
            }
        }
    }

    /**
     * Attack style numbers in attrs[9]: 2 is a charger, 3 and 4 are ranged, 4 also dashes, and 5
     * transforms into 4.
     */
    private boolean isCharger() {
        return this.attrs[9] == 2;
    }

    private boolean isRanged() {
        return this.attrs[9] == 3 || this.attrs[9] == 4;
    }

    private boolean isTransforming() {
        return this.attrs[9] == 5;
    }

    private boolean isDualShooter() {
        return this.attrs[9] == 4;
    }

    /**
     * States 12 to 15 cannot be interrupted.
     */
    private boolean canBeInterrupted() {
        return this.state != 12 && this.state != 13 && this.state != 14 && this.state != 15;
    }

    /**
     * Fires the hit for the current state on frames where the attack box is not empty: states 11
     * and 13 deal melee damage of calcSkillValue(20) when the box hits the target, and state 10
     * spawns a projectile whose type depends on the attack style.
     */
    private void fireAttack() {
        this.updateAttackBox(2);
        if (!GameScreen.isZeroRect(this.attackBox)) {
            if (this.state == 11) {
                if (GameScreen.intersects(this.attackBox, target.bounds2)) {
                    this.dealDamage(target, this.calcSkillValue(20), 12, 20);
                }
            } else if (this.state == 13) {
                if (GameScreen.intersects(this.attackBox, target.bounds2)) {
                    this.dealDamage(target, this.calcSkillValue(20), 13, 20);
                }
            } else if (this.state == 10) {
                boolean flipped = this.isFacingLeft();
                int direction = flipped ? AngleConstants.ANGLE_180 : AngleConstants.ANGLE_0;
                // Variant 1 aims by its owner key instead of by facing; styles other than 0 and 1
                // always aim by owner key.
                if (this.attrs[10] == 1) {
                    direction = this.getOwnerKey();
                }

                GameScreen.setVibration(true);
                if (this.attrs[9] == 0) {
                    GameScreen.spawnEnemy(22, direction, this.attackBox[0], this.attackBox[1], this.layer, this.worldX, this.worldY, false, 0);
                } else if (this.attrs[9] == 1) {
                    GameScreen.spawnEnemy(23, direction, this.attackBox[0], this.attackBox[1], this.layer, this.worldX, this.worldY, false, 0);
                } else {
                    GameScreen.spawnEnemy(24, this.getOwnerKey(), this.attackBox[0], this.attackBox[1], this.layer, this.worldX, this.worldY, false, 0);
                }
            }

        }
    }

    /**
     * The range is 1024 in every state except for chargers and ranged units, which get 1280; the
     * state checks do not change the result.
     */
    private int getSearchRange() {
        int searchRange = 1024;
        if (this.state == 6) {
            searchRange = 1024;
        } else if (this.state == 7) {
            searchRange = 1024;
        }

        if (this.isCharger() || this.isRanged()) {
            searchRange = 1280;
        }

        return searchRange;
    }

    /**
     * Per-frame update for the chasing unit; it has the same gating as the guard update but uses
     * transitionStateC and its own state numbers, where 16 is death and 20 is the bonus-kill
     * state.
     */
    private void updateChaseBehavior() {
        if (!this.isIdle() && !this.tickEffect() && !this.isPaused()) {
            if (this.attrs[18] == 0 && this.state != 0) {
                if (this.hasRouteMatch(4)) {
                    this.attrs[18] = 1;
                }

            } else {
                target = GameScreen.gameCore;
                if (this.canJump()) {
                    // Chargers never start the attack or secondary attack here; they hit only by
                    // running into the target.
                    if (!this.isCharger()) {
                        this.launchAttack();
                        this.launchSecondaryAttack();
                    }

                    int attacktype = this.performAttack();
                    if (attacktype == 1 && this.attrs[1] <= 0) {
                        this.transitionStateC(16);
                    } else if (attacktype == 2) {
                        this.transitionStateC(2);
                    }
                }


                if (state != 16 && state != 20 && state != 5 && attrs[1] <= 0) {
                    transitionStateC(16);
                }

                switch (this.state) {
                    case 0:
                        if (this.attrs[6] > 0) {
                            this.effect2 = new ScriptRunner();
                            this.effect2.start(ScriptRunner.findScriptIndex(this.attrs[6]));
                            this.effect2.begin();
                        }

                        this.attrs[13] = this.attrs[14];
                        if (this.isCharger()) {
                            // A charger gets a partner if it has none (the partner is put into
                            // state 4), starts running at 1280 toward the target, then goes to
                            // state 23.
                            if (this.partner == null) {
                                this.partner = this.createUnit(this.worldX, this.worldY, 1, 1, true);
                            }

                            this.partner.state = 4;
                            this.speedX = this.worldX > target.worldX ? -1280 : 1280;
                            this.turnToward(target.worldX, target.worldY);
                            this.transitionStateC(23);
                        } else if (this.isTransforming()) {
                            this.transitionStateC(28);
                        } else {
                            this.transitionStateC(1);
                        }
                        break;
                    case 1:
                        ++this.attrs[13];
                        if (this.attrs[13] >= this.attrs[14]) {
                            if (this.attrs[10] == 0) {
                                this.transitionStateC(7);
                            } else if (GameScreen.distanceBetweenSprites(this, target) <= 160 && this.attrs[9] == 0) {
                                this.transitionStateC(10);
                            }
                        }
                        break;
                    case 2:
                        if (this.attrs[3] > 40) {
                            attrs[3] -= 5;
                            if (attrs[3] < 40) {
                                attrs[3] = 40;
                            }
                        } else {
                            transitionStateC(3);
                        }
                        break;
                    case 3:
                        if (this.hitsTerrain(129, this.worldX, this.bounds[1])) {
                            this.linkAttached();
                        }

                        if (this.tryLinkToOwner()) {
                            this.transitionStateC(5);
                            this.unlinkAttached();
                        } else if (++this.attrs[19] >= 150) {
                            this.transitionStateC(4);
                            this.unlinkAttached();
                        } else if (++this.attrs[20] >= 16) {
                            this.attrs[20] = 0;
                            // Same wander as the guard, but the steps are half as large: plus or
                            // minus 256.
                            this.speedX = (GameScreen.randomChance() ? 1 : -1) << 8;
                            this.speedY = (GameScreen.randomChance() ? 1 : -1) << 8;
                            this.setFacingLeft(this.speedX < 0);
                        } else if (!this.tryMoveWithinBounds()) {
                            this.attrs[20] = 16;
                        }
                        break;
                    case 4:
                        if (this.attrs[3] < 100) {
                            attrs[3] += 5;
                            if (attrs[3] > 100) {
                                attrs[3] = 100;
                            }
                        } else {
                            this.attrs[13] = this.attrs[14];
                            this.attrs[3] = 100;
                            this.transitionStateC(1);
                        }
                        break;
                    case 5:
                    case 16:
                        if (this.transferTo(this.attrs[17], true)) {
                            this.attrs[17] = -1;
                        }

                        if (this.tile.isDone()) {
                            if (this.layer == target.layer) {
                                this.layer = target.layer - 1;
                            }

                            if (this.partner == null && ++this.attrs[21] >= 16) {
                                this.markDead();
                            }
                        }
                        break;
                    case 6:
                        this.turnToward(target.worldX, target.worldY);
                        if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                            int tx = target.worldX;
                            int ty = target.worldY;
                            // Aims 60 units to the side of the target away from the screen centre
                            // (x 160), so the unit comes in from the nearer edge.
                            if (target.x > 160) {
                                tx -= Draw.toFixed(60);
                            } else {
                                tx += Draw.toFixed(60);
                            }

                            this.moveTowards(tx, ty, this.getSearchRange());
                            this.applyPartnerOffset();
                        } else {
                            this.clearPath();
                            this.transitionStateC(7);
                        }
                        break;
                    case 7:
                        this.turnToward(target.worldX, target.worldY);
                        if (!GameScreen.fitsWithin(this.bounds, GameScreen.viewRect)) {
                            this.transitionStateC(6);
                        } else {
                            boolean shouldDualShoot = false;
                            // A ranged unit shoots when it reaches its approach point. The dual
                            // shooter may instead dash (state 12), but only at a distance of at
                            // least 120, a height difference of at most 20, and a roll below 50.
                            if (this.isRanged()) {
                                int[] point = this.approachPoint(target);
                                if (this.moveTowards(point[0], point[1], this.getSearchRange())) {
                                    this.transitionStateC(11);
                                } else if (this.isDualShooter()) {
                                    // 基础射击概率50%
                                    int shootChance = Draw.randomInRange(0, 100);

                                    int distToPlayer = GameScreen.distanceBetweenSprites(this, target);
                                    int heightDiff = Draw.absValue(target.y - this.y);
                                    int MID_DISTANCE = 120;
                                    shouldDualShoot = distToPlayer >= MID_DISTANCE && heightDiff <= 20 && shootChance < 50;
                                }

                                if (shouldDualShoot) {
                                    this.transitionStateC(12);
                                }

                                this.applyPartnerOffset();
                            } else if (target.state == 45) {
                            } else {
                                int distToPlayer = GameScreen.distanceBetweenSprites(this, target);
                                int heightDiff = Draw.absValue(target.y - this.y);
                                // Within 60 the unit closes in to the approach point before the
                                // wind-up; within 160 with a height difference of at most 120 it
                                // winds up at once; otherwise it walks to the target.
                                if (distToPlayer <= 60) {
                                    // 非常近
                                    int[] closeInTarget = this.approachPoint(target);
                                    if (this.moveTowards(closeInTarget[0], closeInTarget[1], this.getSearchRange())) {
                                        this.transitionStateC(8);
                                    }
                                } else if (distToPlayer <= 160 && heightDiff <= 120) {
                                    // 较远
                                    this.transitionStateC(8);
                                } else {
                                    this.moveTowards(target.worldX, target.worldY, this.getSearchRange());
                                }

                            }
                        }
                        break;
                    case 8:
                        // Chargers keep moving through the wind-up and the attack; the others only
                        // turn to face the target.
                        if (this.isCharger()) {
                            this.applyMotion();
                        } else {
                            this.turnToward(target.worldX, target.worldY);
                        }

                        if (this.tile.isDone()) {
                            this.transitionStateC(9);
                            this.attrs[11] = 0;
                        }
                        break;
                    case 9:
                        if (this.isCharger()) {
                            this.applyMotion();
                        } else {
                            this.turnToward(target.worldX, target.worldY);
                        }

                        ++this.attrs[11];
                        if (this.attrs[11] >= this.attrs[12]) {
                            this.transitionStateC(10);
                        }
                        break;
                    case 10:
                        if (this.isCharger()) {
                            this.applyMotion();
                        }

                        if (this.tile.isDone()) {
                            this.attrs[13] = 0;
                            if (!this.isCharger()) {
                                this.transitionStateC(1);
                            } else {
                                // After attacking, a charger runs on (state 23) instead of going
                                // back to state 1.
                                this.transitionStateC(23);
                            }
                        } else {
                            this.fireAttack();
                        }
                        break;
                    case 11:
                        this.fireAttack();
                        if (this.tile.isDone()) {
                            this.attrs[13] = 0;
                            this.transitionStateC(1);
                        }
                        break;
                    case 12:
                        this.turnToward(target.worldX, target.worldY);
                        if (this.tile.isDone()) {
                            this.transitionStateC(13);
                            // Dash start: 5120 in the facing direction, slowed by 512 per frame in
                            // state 13 until within 512, which takes about 9 frames.
                            this.speedX = this.isFacingLeft() ? -5120 : 5120;
                        }
                        break;
                    case 13:
                        this.fireAttack();
                        this.tryMoveWithinBounds();
                        this.speedX += this.speedX > 0 ? -512 : 512;
                        if (Draw.absValue(this.speedX) <= Draw.absValue(512)) {
                            this.transitionStateC(14);
                        }
                        break;
                    case 14:
                        if (this.tile.isDone()) {
                            this.attrs[13] = 0;
                            this.transitionStateC(1);
                        }
                        break;
                    case 15:
                        this.tryMoveWithinBounds();
                        this.applyPartnerOffset();
                        if (this.tile.isDone()) {
                            this.transitionStateC(1);
                            this.speedX = 0;
                        }
                        break;
                    case 17:
                        if (this.tile.isDone()) {
                            this.transitionStateC(19);
                        }
                        break;
                    case 18:
                        if (this.tile.isDone()) {
                            if (this.getCellIndex() == 64) {
                                this.setAnimation(65, 1);
                                this.resetAccum();
                                this.worldX = GameScreen.gameCore.worldX;
                                this.worldY = GameScreen.gameCore.worldY;
                            } else {
                                this.transitionStateC(19);
                            }
                        }

                        if (this.getCellIndex() == 64) {
                            this.applyMotion();
                        }
                        break;
                    case 19:
                        if (GameScreen.gameCore.grabbed == this) {
                            this.applyGrab(97);
                        } else {
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        }

                        if (this.tile.isDone()) {
                            this.transitionStateC(21);
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        } else if (this.getBonusScore() > 0) {
                            GameScreen.notifyEvent(4);
                            // Here health is zeroed explicitly and the bonus is 30, not the
                            // guard's 40.
                            this.attrs[1] = 0;
                            this.attrs[4] = 1;
                            this.transitionStateC(20);
                            GameScreen.baseScore += 30;
                            int[] baset = GameScreen.pointerDeltas;
                            ++baset[0];
                            GameScreen.grabActive = false;
                            this.unlinkAttached();
                        }
                        break;
                    case 20:
                        if (this.tile.isDone()) {
                            GameScreen.resetFlags();
                            this.state = 16;
                        }
                        break;
                    case 21:
                        if (this.tile.isDone()) {
                            this.transitionStateC(1);
                        }
                        break;
                    case 22:
                        this.tryMoveWithinBounds();
                        this.speedX = this.speedX + (this.speedX > 0 ? -512 : 512);
                        this.applyPartnerOffset();
                        if (Draw.absValue(this.speedX) <= Draw.absValue(512)) {
                            this.speedX = 0;
                            if (this.attrs[1] <= 0) {
                                GameScreen.baseScore += 30;
                                int[] counters = GameScreen.pointerDeltas;
                                counters[0]++;
                                this.state = 16;
                            } else if (this.tile.isDone()) {
                                this.transitionStateC(19);
                            }
                        }
                        break;
                    case 23:
                        // The charger's run lasts while attrs[13] is at or below zero. It is
                        // removed once off-screen (x below -40 or above 360) when
                        // checkBufferAvailable(4) fails; a positive attrs[13] stops the run in
                        // state 24.
                        if (this.attrs[13] <= 0) {
                            this.speedX = this.speedX < 0 ? -2560 : 2560;
                            this.applyMotion();
                            if (!this.checkBufferAvailable(4) && (this.x < -40 || this.x > 360)) {
                                this.markDead();
                            }
                        } else {
                            this.transitionStateC(24);
                        }
                        break;
                    case 24:
                        this.applyMotion();
                        if (this.checkBufferAvailable(1)) {
                            this.transitionStateC(8);
                        }
                        break;
                    case 25:
                        if (this.tile.isDone()) {
                            this.transitionStateC(23);
                        }
                        break;
                    case 26:
                        if (this.tile.isDone()) {
                            this.transitionStateC(27);
                            this.speedX = this.isFacingLeft() ? -1280 : 1280;
                            // A new attack style, 0 or 1, is picked at random for the next attack.
                            this.attrs[9] = GameScreen.randomRange(0, 1);
                        }
                        break;
                    case 27:
                        this.tryMoveWithinBounds();
                        if (this.tile.isDone()) {
                            this.transitionStateC(21);
                            this.speedX = 0;
                        }
                        break;
                    case 28:
                        this.transitionStateC(29);
                        break;
                    case 29:
                        // Transformation plays cell 54, then 55, then sets the style to 4 (dual
                        // shooter).
                        if(this.getCellIndex() == 54 && this.tile.isDone()){
                            this.setAnimation(55, 1);
                        }else if(this.getCellIndex() == 55 && this.tile.isDone()){
                            this.attrs[9]=4;
                            this.transitionStateC(1);
                        }
                        break;
                }

                this.attachToPartner();
                this.checkSpawnTrigger();
            }
        }
    }

    /**
     * Pickup or trigger item: while the player is not in state 22 or 23 and the touch boxes
     * overlap, attrs[6] picks the key test (0 held, 1 pressed, 2 repeat) for the key bit attrs[5].
     */
    private void applyItemEffect() {
        if (GameScreen.gameCore.state != 22 && GameScreen.gameCore.state != 23) {
            boolean triggered = false;
            if (GameScreen.intersects(this.touchBox, GameScreen.gameCore.touchBox)) {
                switch (this.attrs[6]) {
                    case 0:
                        if (GameScreen.isKeyDown(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                        break;
                    case 1:
                        if (GameScreen.isPressed(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                        break;
                    case 2:
                        if (GameScreen.isRepeatKey(GameScreen.mapKeyCode(1 << this.attrs[5]))) {
                            triggered = true;
                        }
                }
            }

            if (triggered) {
                // A positive attrs[7] starts its script as the global dialog; the item is removed
                // whether or not a script runs.
                if (this.attrs[7] > 0) {
                    GameScreen.dialog2 = new ScriptRunner();
                    int scriptIndex = ScriptRunner.findScriptIndex(this.attrs[7]);
                    GameScreen.dialog2.start(scriptIndex);
                    GameScreen.dialog2.begin();
                    dialogPending = 0;
                    GameScreen.resetCounters();
                }

                this.markDead();
            }

        }
    }

}
