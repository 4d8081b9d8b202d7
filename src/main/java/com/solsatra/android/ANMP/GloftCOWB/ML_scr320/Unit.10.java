package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {

    int type; // object type
    int state;
    int posX, posY;  // world position
    int speedX;
    int screenX, screenY;
    int heightOffset;
    int flags;
    int[] bounds;
    int[] attrs;  // attribute values
    Unit partner; // linked object
    public PathNode attachedItem;
    int layer;
    TileLayer sprite;  // main sprite
    TileLayer carriedSprite;
    private TileLayer healthBar;
    int[] bounds2 = new int[4];
    int[] areaRect = new int[4];
    private int frameIndex;

    private void computeDestination() {
        // A change of leader restarts command 0 once, before the end-of-sequence check below can
        // pick a follow-up command.
        if (GameScreen.gameCore.previousLeader != GameScreen.gameCore.leader) {
            sendCommand(0, 1);
        }
        if (sprite.isDone()) {
            // Stages 5 and 6 go on to command 3 when the current sequence ends; every other stage
            // goes on to command 1.
            if (GameScreen.gameCore.currentStage() == 6 || GameScreen.gameCore.currentStage() == 5) {
                sendCommand(3, -1);
            } else {
                sendCommand(1, -1);
            }
        }
        if (!GameScreen.gameCore.isPaused()) {
            int i = 0;
            if (GameScreen.gameCore.leader == null) {
                i = 400 << 8;
                attrs[1] = GameScreen.gameCore.posX;
                attrs[2] = GameScreen.gameCore.posY - 12288;
                // The side depends on isCollidable(): true puts the unit to the left of gameCore,
                // false to the right.
                if (GameScreen.gameCore.isCollidable()) {
                    attrs[1] -= i;
                } else {
                    attrs[1] += i;
                }
                sendCommand(-1, -1);
                // Positions are fixed point with 8 fractional bits, so 400 << 8 is 400 whole units
                // and 12288 is 48 units; with no leader the unit parks 400 units to one side of
                // gameCore and 48 above it.
                speedX = 0;
            } else {
                attrs[1] = GameScreen.gameCore.leader.boxSum(0);
                attrs[2] = GameScreen.gameCore.leader.boxSpan(0);
                speedX = GameScreen.gameCore.leader.speedX;
            }
            // speedX is added after the target is chosen, so a following unit runs one leader step
            // ahead; with no leader it was just set to 0, so there is no lead.
            posX = attrs[1] + speedX;
            posY = attrs[2];
            // When matchSlots returns 2, the first scratch point replaces the computed position.
            // The player coordinates are shifted by 8 to match the fixed-point world units, and
            // 81920 and 61440 are 320 and 240 whole units.
            if (GameScreen.matchSlots(GameScreen.gameCore.posX, GameScreen.gameCore.posY - 12288,
                    posX, posY,
                    GameScreen.playerX << 8,
                    GameScreen.playerY << 8,
                    81920,
                    61440
            ) == 2) {
                posX = MathUtil.scratchPoints[0][0];
                posY = MathUtil.scratchPoints[0][1];
            }
        }
    }

    private void randomizeOffset() {
        attrs[1] = GameScreen.randomRange(10, 30);
    }

    /**
     * Runs the sequence chain 0 -> 1 -> 2 -> 3 -> 4 -> 5. Odd sequences wait for their animation
     * to finish. Sequence 4 holds until attrs[2] reaches 0, and the unit is removed after sequence
     * 5 ends.
     */
    private void updateWaiting() {
        // Contact with gameCore is checked on every frame, whatever the sequence, so it can
        // trigger during any phase.
        if (GameScreen.overlaps(bounds, GameScreen.gameCore.bounds2)) {
            placeSpriteAt(GameScreen.gameCore, calcSkillValue(20), 1, 20);
        }
        switch (sprite.getSequence()) {
            case 0:
                playSequence(1);
                break;

            case 1:
                if (sprite.isDone()) {
                    sendCommand(2, -1);
                }
                break;

            case 2:
                playSequence(3);
                break;

            case 3:
                if (sprite.isDone()) {
                    sendCommand(4, -1);
                }
                break;

            case 4:
                if (attrs[2] == 0) {
                    playSequence(5);
                }
                break;

            case 5:
                if (sprite.isDone()) {
                    markDead();
                }
                break;

            default:
                break;
        }
    }

    private void updateLoading() {
        // Sheet 3 is a lead-in animation. When it ends, the carried sprite switches to sheet 5,
        // sequence 34, and the unit jumps by the last frame's X offset, mirrored when isSolid() is
        // true.
        if (carriedSprite.getTileSet() == GameScreen.animSheets[3]) {
            if (carriedSprite.isDone()) {
                int i = carriedSprite.getTileSet().getSeqOffsetX(carriedSprite.getSequence(), carriedSprite.getFrame());
                carriedSprite.setTileSet(GameScreen.animSheets[5]);
                carriedSprite.setSequence(34, 1);

                if (isSolid()) {
                    i = -i;
                }
                // The offset is in whole pixels, so it is shifted into 8-bit fixed point before it
                // is added to posX.
                posX += i << 8;
                updateBoxes(0);
            }
            if (!checkBufferAvailable(4)) {
                markDead();
            }
        } else {
            updateBoxes(0);
            // attrs[2] is a per-frame horizontal step in whole units, shifted into fixed point.
            // The unit is removed once the carried animation finishes.
            posX += attrs[2] << 8;
            if (carriedSprite.isDone()) {
                markDead();
            }
        }
    }

    private void updateFollowing(Graphics2 arg0) {
        // Only partners of type 33 or 1 are drawn here; any other partner, or none, is skipped
        // entirely.
        if ((partner == null) || ((partner.type != 33) && (partner.type != 1))) {
            return;
        }
        boolean flag = true;
        switch (type) {
            case 0:
                if ((partner.type == 33) && !(partner.isIdle2())) {
                    partner.getMap().setRemapIndex(0);
                }
                // A type 0 unit in state 68 does not copy its pose onto a type 1 partner whose
                // attrs[3] is 3. That partner is still drawn at its own last position.
                if ((partner.type == 1) && (partner.attrs[3] == 3) && (state == 68)) {
                    flag = false;
                }
                break;

            case 27:
                partner.getMap().setRemapIndex(0);
                break;

            default:
                break;
        }
        if (flag) {
            // Flip is copied to every partner except a type 1 partner whose attrs[3] is not 3.
            if ((partner.type != 1) || (partner.attrs[3] == 3)) {
                partner.setFlipped(isSolid());
            }
            partner.applyLevel(getProgress());
            partner.getMap().setLayer(partner.frameIndex);
            partner.screenX = screenX;
            partner.screenY = screenY;
            partner.heightOffset = heightOffset;
            partner.restoreCell();
        }

        partner.sprite.setOrigin(partner.screenX, partner.screenY + partner.heightOffset);
        partner.drawStatusIcon(arg0);
        partner.sprite.render();
        partner.resetController();

        // The bar is 40 wide and its fill is at most 39 wide, scaled by attrs[4]/attrs[5]. For
        // example, 15 of 30 gives 19 pixels. attrs[5] must be nonzero. The fill alternates red and
        // white on even and odd frames.
        if ((partner.type == 1) && (partner.attrs[3] == 2) && (GameScreen.gameCore.partner == partner) && (partner.attrs[4] > 0)) {
            int i = partner.screenX - 20;
            int j = partner.screenY + partner.heightOffset + 15;
            int k = partner.attrs[4];
            int l = partner.attrs[5];
            arg0.setColor(0);
            MathUtil.drawHealthFrame(arg0, i, j + 1, 40, 3);
            if ((MathUtil.frameCount % 2) == 0) { // blink
                arg0.setColor(0xff0000);
            } else {
                arg0.setColor(0xffffff);
            }
            // The fill sits one pixel inside the black frame drawn above.
            ++i;
            ++j;
            MathUtil.drawHealthFill(arg0, i, j, k * 39 / l, 2);
        }

    }

    /**
     * Clamps a point in place to the view rectangle: X to entries 0..2 and Y to entries 1..3.
     */
    private static void clampToBounds(int[] arg0) {
        arg0[0] = GameScreen.clamp2(arg0[0], GameScreen.viewRect[0], GameScreen.viewRect[2]);
        arg0[1] = GameScreen.clamp2(arg0[1], GameScreen.viewRect[1], GameScreen.viewRect[3]);
    }

    private void updateStateMachine() {
        switch (state) {
            case 0:
                updateBoxes(1);
                // attrs[12] keeps the bottom edge of box 1 from this frame. It is refreshed in
                // state 3 too, before the box is recomputed, so there it holds the previous
                // frame's value.
                attrs[12] = bounds2[3];
                // attrs[1] == 0 means the unit waits in state 1 until gameCore fits inside its
                // box; any other value skips straight to state 3.
                if (attrs[1] == 0) {
                    transitionTo(1);
                } else {
                    transitionTo(3);
                }
                break;

            case 1:
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2)) {
                    GameScreen.gameCore.attachTo(this);
                    transitionTo(3);
                }
                break;

            case 2:
                attrs[10] = 0;
                attrs[11] = 0;
                if (GameScreen.gameCore.partner == this) {
                    GameScreen.gameCore.detach(this);
                    Actor.resetView();
                    GameScreen.setViewMode(1);
                    flushKeys();
                }
                break;

            case 3:
                attrs[12] = bounds2[3];
                trackMovement();
                updateBoxes(1);
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2) && (GameScreen.gameCore.state == 33)) {
                    GameScreen.gameCore.attachTo(this);
                } else if (GameScreen.overlaps(GameScreen.gameCore.bounds2, bounds2) && (GameScreen.gameCore.bounds2[0] < bounds2[0]) && (GameScreen.gameCore.state == 33)) {
                    GameScreen.gameCore.attachTo(this);
                    GameScreen.gameCore.setState(53);
                }
                if (GameScreen.gameCore.partner == this) {
                    // While gameCore rides this unit, the HUD bounds follow the box, converted
                    // from fixed point to whole units.
                    Actor.hudBounds[0] = bounds2[0] >> 8;
                    Actor.hudBounds[1] = bounds2[1] >> 8;
                    Actor.hudBounds[2] = bounds2[2] >> 8;
                    Actor.hudBounds[3] = bounds2[3] >> 8;
                }
                break;

            case 4:
                trackMovement();
                transitionTo(5);
                break;

            case 5:
                trackMovement();
                if (GameScreen.gameCore.partner == this) {
                    Actor.resetView();
                    GameScreen.setViewMode(1);
                    flushKeys();
                }
                if (GameScreen.fitsWithin(GameScreen.gameCore.bounds2, bounds2) && ((GameScreen.gameCore.state == 33) || (GameScreen.gameCore.state == 2)
                        || (GameScreen.gameCore.state == 3) || (GameScreen.gameCore.state == 1))) {
                    GameScreen.gameCore.attachTo(this);
                } else if ((GameScreen.gameCore.partner == this) && (GameScreen.gameCore.state != 50)
                        && (GameScreen.gameCore.state != 51) && (GameScreen.gameCore.state != 52)
                        && (GameScreen.gameCore.state != 55) && (GameScreen.gameCore.state != 56)) {
                    GameScreen.gameCore.partner = null;
                    GameScreen.gameCore.resetAccum();
                    Actor.resetView();
                    GameScreen.setViewMode(1);
                }
                break;
            default:
                break;
        }
        // Motion is applied after every state, including states that change nothing.
        applyMotion();
    }

    private void updateMovement() {
        switch (state) {
            case 0:
                attachedItem = findItemById(attrs[1]);
                updateBoxes(0);
                updateBoxes(1);
                // The tile under the unit, 20 units per tile, is cleared only when box 1 is not
                // empty.
                if (!GameScreen.isZeroRect(bounds2)) {
                    GameScreen.setTile(0, (posX >> 8) / 20, (posY >> 8) / 20);
                }
                setState2(1);
                break;

            case 1:
                // stepToward returns 0 when the target attrs[2] (in whole units) is reached; only
                // then is box 0 recomputed.
                if (stepToward(attrs[2] << 8, MathUtil.frameDelta) == 0) {
                    updateBoxes(0);
                }
                if (rectTouches(areaRect, GameScreen.gameCore)) {
                    setState2(2);
                }
                break;

            case 2:
                // attrs[4] is a countdown in frame-delta units. State 3 starts only once it drops
                // below 0, so a value of 0 still waits one more frame.
                attrs[4] -= MathUtil.frameDelta;
                if (attrs[4] < 0) {
                    setState2(3);
                }
                break;

            case 3:
                if (sprite.isDone()) {
                    markDead();
                }
                break;
            default:
                break;
        }
    }

    private void updateSpawn() {
        switch (state) {
            case 0:
                sendCommand(3, -1);
                // The state is set to 2 directly, without setState2, so no transition logic runs
                // for it.
                state = 2;
                attachedItem = findItemById(attrs[0]);
                heightOffset = -100;
                break;
            case 1:
            case 2:
                stepToward(attrs[1], MathUtil.frameDelta);
                break;
            default:
                break;
        }
    }

    /**
     * attrs[6] names a linked object whose cell cycles 12 -> 16 -> 11 while gameCore overlaps this
     * unit, and 11 -> 17 -> 12 once it leaves. Cells 16 and 17 wait for their animation to finish.
     */
    private void updateInteraction() {
        if (GameScreen.overlaps(GameScreen.gameCore.bounds2, bounds)) {
            // The overlapping branch uses obj without a null check, unlike the else branch, so
            // attrs[6] must resolve here.
            Unit obj = GameScreen.findObjectSorted(attrs[6]);
            int i = obj.getCellIndex();
            if (i == 17) {
                if (obj.sprite.isDone()) {
                    obj.sendCommand(16, 1);
                }
            } else if (i == 12) {
                obj.sendCommand(16, 1);
            } else if (i == 16) {
                if (obj.sprite.isDone()) {
                    obj.sendCommand(11, -1);
                }
            }
            // Entering needs gameCore inside box 2, the linked object open (cell 16 or 11), and
            // nothing waiting. isActive() picks between the full teleport to node attrs[7] and the
            // phase start.
            if (GameScreen.overlaps(GameScreen.gameCore.bounds2, bounds2) && ((i == 16) || (i == 11)) && !GameScreen.isWaiting()) {
                if (GameScreen.isActive()) {
                    PathNode item = findItemById(attrs[7]);
                    GameScreen.gameCore.attachedItem = item;
                    GameScreen.gameCore.posX = item.x;
                    GameScreen.gameCore.posY = item.y;
                    // Any focus item is removed and the camera bounds restored before the camera
                    // is recentred on the moved gameCore.
                    if (GameScreen.focusItem != null) {
                        GameScreen.focusItem.markDead();
                        GameScreen.applyCameraBounds(GameScreen.cameraBounds);
                    }

                    GameScreen.centerCamera();
                    GameScreen.gameCore.setState(82);
                    GameScreen.enterPhaseOne();

                    {
                        Unit uo = GameScreen.findObjectSorted(attrs[9]);
                        if (uo != null) {
                            uo.sendCommand(10, 1);
                        }
                    }
                } else if ((i == 11) || (i == 16)) {
                    GameScreen.startPhase();
                    GameScreen.gameCore.setState(81);
                }
            }
        } else {
            Unit uo = GameScreen.findObjectSorted(attrs[6]);
            if (uo == null) {
                return;
            }
            int j = uo.getCellIndex();
            if (j == 11) {
                uo.sendCommand(17, 1);
            } else if (j == 16) {
                if (uo.sprite.isDone()) {
                    uo.sendCommand(17, 1);
                }
            } else if (j == 17) {
                if (uo.sprite.isDone()) {
                    uo.sendCommand(12, -1);
                }
            }
        }
    }

    private void drawStatusIcon(Graphics2 arg0) {
        int i = 3;                //sequence of the status icon
        boolean flag1;            //whether the icon is shown
        // Cell 18 always hides the icon. Otherwise visibility is decided per type; types not
        // listed always show it.
        if (computeCell() == 18) {
            flag1 = false;
        } else {
            switch (type) {
                case 0: {
                    if (attrs[16] == 0) {
                        flag1 = false;
                        break;
                    }
                    int k = GameScreen.gameCore.getCellIndex();
                    flag1 = (state != 20) && (state != 21) && (state != 45) && (state != 34) && (state != 46)
                            && (state != 47) && (state != 48) && (state != 49) && (state != 86) && (state != 87)
                            && (state != 88) && (state != 44) && (state != 43) && (state != 50) && (state != 51)
                            && (state != 52) && (state != 53) && (state != 54) && (state != 27)
                            && !((k >= 13) && (k <= 17)) && !((k >= 53) && (k <= 55))
                            && (k != 113) && (k != 67) && (partner == null);
                    break;
                }
                case 1:
                    flag1 = (getCellIndex() != 22);
                    break;
                case 4: {
                    int k = GameScreen.levelIds[attrs[0]];
                    if ((k == 31) || (k == 11) || (k == 16)) {
                        flag1 = true;
                    } else if ((k == 32) && isWalkable()) {
                        flag1 = true;
                    } else {
                        flag1 = (k == 27) && ((getCellIndex() == 0) || (getCellIndex() == 3)
                                || (getCellIndex() == 4) || (getCellIndex() == 10)
                                || (getCellIndex() == 11) || (getCellIndex() == 12));
                    }
                    break;
                }
                case 22:
                    flag1 = (attrs[5] != 0) && (state != 10) && (state != 27);
                    break;
                case 27:
                    flag1 = (attrs[5] != 0);
                    break;
                case 30:
                    flag1 = (attrs[6] != 0) && (state != 10) && (state != 11) && (state != 12);
                    break;
                case 31:
                    flag1 = (attrs[5] != 0) && !isBroken();
                    break;
                case 33:
                    flag1 = isIdle2() || isWalkable();
                    break;
                default:
                    flag1 = true;
                    break;
            }
        }
        // The icon's tile layer is created lazily and reused, and only when sheet 9 is loaded.
        if (flag1 && (GameScreen.animSheets[9] != null)) {
            if (healthBar == null) {
                healthBar = new TileLayer(GameScreen.animSheets[9], screenX, screenY);
            }
            int m = screenX;
            int n = screenY;
            if ((type == 31) && !isInWaitState()) {
                updateBoxes(1);
                m = GameScreen.toTileX(boxSum(1));
            }
            int j;                //value passed to the icon effect
            switch (type) {
                case 0:
                    j = attrs[12];
                    if ((state != 77) && (state != 78)) {
                        i = 0;
                    } else {
                        i = 4;
                    }
                    break;
                case 1:
                    j = attrs[1];
                    i = 2;
                    break;
                case 4: {
                    j = 100;
                    int k = GameScreen.levelIds[attrs[0]];
                    if ((k == 11) || (k == 16) || (k == 27)) {
                        i = 0;
                    } else if ((k == 31) || (k == 32)) {
                        i = 1;
                    } else {
                        i = -1;
                    }
                    break;
                }
                case 22:
                    j = attrs[4];
                    i = 0;
                    break;
                case 26:
                    j = attrs[3];
                    break;
                case 27:
                    j = attrs[3];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    break;
                case 30:
                    j = attrs[4];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    if (isTypeFive()) {
                        SpriteSheet sheet = GameScreen.animSheets[28];
                        if ((sheet != null) && ((state == 30) || (state == 31))) {
                            sheet.drawSpriteScaled(arg0, 4, 0, m, n, 0);
                        }
                    }
                    break;
                case 31:
                    j = attrs[3];
                    if (state == 3) {
                        i = 4;
                    } else {
                        i = 0;
                    }
                    if (isTypeSix2()) {
                        SpriteSheet sheet = GameScreen.animSheets[28];
                        if (sheet != null) {
                            if (state == 21) {
                                sheet.drawSpriteScaled(arg0, 2, 0, m, n, flags & 7);
                            } else if (state == 22) {
                                sheet.drawSpriteScaled(arg0, 3, 0, m, n, 0);
                            } else if (state == 23) {
                                sheet.drawSpriteScaled(arg0, 4, 0, m, n, 0);
                            }
                        }
                    }
                    break;
                case 33:
                    j = attrs[0];
                    // Types 33 and 35 show the icon only from a value of 100 upward; below that,
                    // nothing more is drawn this frame.
                    if (j >= 100) {
                        i = 1;
                    } else {
                        return;
                    }
                    break;
                case 35:
                    j = attrs[0];
                    if (j >= 100) {
                        i = 2;
                    } else {
                        return;
                    }
                    break;
                default:
                    i = -1;
                    j = 0;
                    break;
            }
            if (i >= 0) {
                // Effect values 0 or less, and exactly 100, leave the icon unmodified. The effect
                // is reset to -1 after rendering, so it never leaks to the next draw.
                if ((j > 0) && (j != 100)) {
                    healthBar.setEffect(j);
                }
                healthBar.setSequence(i, -1);
                healthBar.setOrigin(m, n);
                healthBar.render();
                healthBar.setEffect(-1);
                // The drawn icon's rect is stored in the shared lastRect, and clearPending is
                // raised, for every unit that draws one.
                computeBounds(healthBar, i, 0, 4, lastRect, 0);
                clearPending = true;
            }
        }
    }

    private void draw(Graphics2 arg0) {
        updateFollowing(arg0);
        sprite.getTileSet().setLayer(frameIndex);

        // When gameCore rides a type 36 unit, this unit takes that unit's screen position before
        // its own sprite is placed.
        if ((GameScreen.gameCore.partner != null) && (GameScreen.gameCore.partner.type == 36)) {
            GameScreen.gameCore.partner.saveCell();
            screenX = GameScreen.gameCore.partner.screenX;
            screenY = GameScreen.gameCore.partner.screenY;
        }
        sprite.setOrigin(screenX, screenY + heightOffset);
        drawStatusIcon(arg0);

        // invulnerable blink
        boolean flag = true;
        // During invulnerability the sprite is hidden on 2 of every 4 frames, unless a banner is
        // showing.
        if ((GameScreen.gameCore.invulnTicks > 0) && ((MathUtil.frameCount % 4) >= 2) && !GameScreen.hasBanner) {
            flag = false;
        }
        if (flag) {
            sprite.render();
        }

        if ((state == 26) && (carriedSprite != null)
                && (carriedSprite.getTileSet() == GameScreen.animSheets[4])) {
            // The gauge frame runs from the last frame down to 0 as attrs[11] goes from 0 to the
            // stage's timing value. For example, 9 frames' worth (i=8) with j=60 and attrs[11]=30
            // gives frame 4. j must be nonzero.
            int i = carriedSprite.getFrameCount() - 1;
            int j = UiConfig.TIMING_PARAMS[GameScreen.gameCore.currentStage() * 6 + 3];
            int k = i * (j - attrs[11]) / j;
            carriedSprite.getTileSet().drawSpriteScaled(arg0, 147, 0, screenX, screenY, 0);
            carriedSprite.getTileSet().drawSpriteScaled(arg0, 146, k, screenX, screenY, 0);
        }

        if ((GameScreen.gameCore.getCellIndex() == 1) || (GameScreen.gameCore.getCellIndex() == 1)) {
            updateFollowing(arg0);
        }

        GameScreen.gameCore.drawBack(arg0);
        GameScreen.gameCore.drawFront(arg0);

        if (state == 79) {
            Actor.renderEffect(arg0);
        }

        if (((state == 89) || (state == 91)) && (GameScreen.dialog2 == null) && GameScreen.gameCore.hasPanel) {
            Actor.renderOverlay(arg0);
        }
    }

    private boolean checkHitBy(Unit arg0) {
        int i = arg0.posX;
        int j = arg0.posY;
        // A hitter at exactly (0,0) is treated as having no position and never hits.
        if ((i == 0) && (j == 0)) {
            return false;
        }
        int[] ai = GameScreen.lookupA;
        int[] ai1 = GameScreen.lookupB;
        ai[0] = areaRect[0];
        ai[1] = areaRect[0];
        ai[2] = areaRect[2];
        ai[3] = areaRect[2];
        ai1[0] = areaRect[1];
        ai1[1] = areaRect[3];
        ai1[2] = areaRect[1];
        ai1[3] = areaRect[3];
        // The cone apex sits 30 units (7680 fixed) behind the hitter along heroAngle. Each corner
        // of areaRect is tested against a 60-degree cone, at 0 to 400 units beyond that offset.
        int k = MathUtil.cosValue(GameScreen.gameCore.heroAngle) * 7680 >> 8;
        int l = MathUtil.sinValue(GameScreen.gameCore.heroAngle) * 7680 >> 8;
        for (int i1 = 0; i1 < 4; ++i1) {
            int j1 = GameScreen.gameCore.heroAngle;
            int k1 = ai[i1] - (i - k);
            int l1 = ai1[i1] - (j - l);
            int i2 = MathUtil.buildArcTable(k1, l1);
            int j2 = i2 - AngleConstants.ANGLE_60 / 2;
            int k2 = i2 + AngleConstants.ANGLE_60 / 2;
            // When the upper angle passes 360, the hero angle is lifted by 360 so it compares on
            // the same wrapped range.
            if (k2 > AngleLimits.ANGLE_360) {
                j1 += AngleLimits.ANGLE_360;
            }
            if ((j1 < j2) || (j1 > k2)) {
                continue;
            }
            int l2 = GameScreen.approxDistance(k1, l1) - 7680;
            if ((l2 < 0) || (l2 > 102400)) {
                continue;
            }
            placeSpriteAt(this, calcSkillValue(arg0.attrs[0]), 1, arg0.attrs[0]);
            return true;
        }
        // If no corner falls inside the cone, the cone's two edge rays are swept against the
        // rectangle, which catches rects that straddle the cone without a corner inside it.
        int j3 = areaRect[2] - areaRect[0];
        int k3 = areaRect[3] - areaRect[1];
        int i4 = GameScreen.gameCore.heroAngle - AngleConstants.ANGLE_60 / 2;
        int j4 = GameScreen.gameCore.heroAngle + AngleConstants.ANGLE_60 / 2;
        ai[0] = MathUtil.cosValue(i4) * 7680 + i;
        ai1[0] = MathUtil.sinValue(i4) * 7680 + j;
        ai[1] = MathUtil.cosValue(j4) * 7680 + i;
        ai1[1] = MathUtil.sinValue(j4) * 7680 + j;
        if (GameScreen.sweepHits(i, j, ai[0], ai1[0], areaRect[0], areaRect[1], j3, k3)
                || GameScreen.sweepHits(i, j, ai[1], ai1[1], areaRect[0], areaRect[1], j3, k3)) {
            placeSpriteAt(this, calcSkillValue(arg0.attrs[0]), 1, arg0.attrs[0]);
            return true;
        }
        return false;
    }

    private void moveTowards(Unit arg0) {
        turnToward(arg0.posX, arg0.posY);
    }

    private void clearTimer(boolean arg0) {
        // attrs[2] is cleared to -1 only when the transfer succeeds, so a failed transfer is
        // retried on a later call.
        if (transferTo(attrs[2], arg0)) {
            attrs[2] = -1;
        }
    }

    /**
     * A null unit counts as depleted. Types 22, 26, 27, 30 and 31 are depleted at or below 0 of
     * their counter; every other type never is.
     */
    static boolean isDepleted(Unit arg0) {
        if (arg0 == null) {
            return true;
        }
        if (arg0.type == 31) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 30) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 26) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 27) {
            if (arg0.attrs[1] <= 0) {
                return true;
            }
        } else if (arg0.type == 22) {
            if (arg0.attrs[2] <= 0) {
                return true;
            }
        }
        return false;
    }

    private static Unit createUnitAt(int arg0, int arg1, int arg2, int arg3) {
        // Builds a 9-entry creation record for type 4. Coordinates are converted with toFixed and
        // narrowed to short, so large values wrap.
        short[] word0 = new short[9];
        word0[0] = 4;
        word0[1] = -1;
        word0[2] = (short) MathUtil.toFixed(arg0);
        word0[3] = (short) MathUtil.toFixed(arg1);
        word0[4] = (short) arg2;
        word0[5] = (short) arg3;
        word0[6] = (short) 0;
        word0[7] = (short) 20;
        word0[8] = -1;
        return createUnit(4, word0);
    }

    private static void snapToAnchor(Unit arg0) {
        // Only units with flag bit 16 snap. They go to the right edge of the view when isSolid()
        // is true after updateFlags, otherwise to the left edge.
        if ((arg0.flags & 16) == 0) {
            return;
        }
        arg0.updateFlags();
        if (arg0.isSolid()) {
            arg0.posX = GameScreen.viewRect[2];
        } else {
            arg0.posX = GameScreen.viewRect[0];
        }
    }

    private void spawnChild(boolean arg0) {
        int i = GameScreen.randomRange(0, 2);
        Unit uo = spawnUnitAt(posX, posY, i);
        uo.state = 2;
        uo.layer = 100;
        uo.attrs[3] = arg0 ? 1 : 0;
        if (arg0) {
            uo.attrs[4] = GameScreen.toTileX(boxSum(0));
            uo.attrs[5] = GameScreen.toTileY(boxSpan(0));
            uo.attrs[8] = GameScreen.toTileX((posX + GameScreen.gameCore.posX) / 2);
            // The arc peak is midway between this unit and gameCore in X, and 70 above the higher
            // of the two in Y. Both are set in the same coordinate form as the endpoints: tile
            // form or toFixed form, depending on arg0.
            uo.attrs[9] = GameScreen.toTileY(posY < GameScreen.gameCore.posY ? posY : GameScreen.gameCore.posY) - 70;
            uo.attrs[6] = GameScreen.toTileX(GameScreen.gameCore.posX);
            uo.attrs[7] = GameScreen.toTileY(GameScreen.gameCore.posY);
        } else {
            uo.attrs[4] = MathUtil.toFixed(boxSum(0));
            uo.attrs[5] = MathUtil.toFixed(boxSpan(0));
            uo.attrs[8] = MathUtil.toFixed((posX + GameScreen.gameCore.posX) / 2);
            uo.attrs[9] = MathUtil.toFixed(posY < GameScreen.gameCore.posY ? posY : GameScreen.gameCore.posY) - 70;
            uo.attrs[6] = MathUtil.toFixed(GameScreen.gameCore.posX);
            uo.attrs[7] = MathUtil.toFixed(GameScreen.gameCore.posY);
        }
    }

    /**
     * Shared by all units: written by whichever unit last drew a status icon.
     */
    private static boolean clearPending;
    private static int[] lastRect = new int[4];

}
