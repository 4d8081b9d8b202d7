package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {

    static boolean scaleEnabled;
    static int[] tempRect = new int[4];
    int layer;
    Sprite sSpriteA;
    Sprite crossFade;
    Sprite colorFlash;
    Sprite sSpriteC;
    DialogueBox animator;
    int[] flags;
    int state;
    int kind;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int y_offset;
    int flags2;
    int[] params;
    public PathNode childList;
    int[] rect_1 = new int[4];
    int[] attackBox = new int[4];

    // Builds a path of nodes towards the goal: walks straight while possible, otherwise
    // searches sideways (up to 8 steps) for an opening and steps around the obstacle.
    public boolean findPath(int x, int y, int goalX, int goalY) {
        // Any previous path is dropped. childList always starts with a node at the start point, so
        // a path has real steps only when childList.next is not null.
        this.clearPath();
        GameScene.distanceTiles(x, y, goalX, goalY);
        this.childList = new PathNode(x, y);
        PathNode head = this.childList;
        boolean searchUp = true;
        boolean searchDown = true;
        boolean searchLeft = true;
        int stepY = 0;
        int stepX = 0;
        boolean searchRight = true;

        // All four search flags start true. The loop ends only when the sideways and vertical
        // searches both find no opening, which leaves all flags false.
        while (searchLeft || searchRight || searchUp || searchDown) {
            int distX = goalX - x;
            int distY = goalY - y;
            // X moves in whole 7680-unit columns and Y in 256-unit rows; a leftover smaller than
            // one step on an axis counts as arrived on that axis.
            if (MathUtil.abs(distX) < 7680) {
                stepX = 0;
            } else if (distX < 0) {
                stepX = -7680;
            } else if (distX > 0) {
                stepX = 7680;
            }

            if (MathUtil.abs(distY) < 256) {
                stepY = 0;
            } else if (distY < 0) {
                stepY = -256;
            } else if (distY > 0) {
                stepY = 256;
            }

            // Within one step on both axes: the path counts as found only if at least one node was
            // added after the start node.
            if (stepX == 0 && stepY == 0) {
                return this.childList.next != null;
            }

            boolean advanced = false;

            // Walk straight while the next cell is free. Stop as soon as either moving axis is
            // within one step, so the next pass can recompute the direction, for example switching
            // from diagonal to straight.
            while (canPassAt(x + stepX, y + stepY)) {
                x += stepX;
                y += stepY;
                GameScene.distanceTiles(x, y, goalX, goalY);
                distX = goalX - x;
                distY = goalY - y;
                // Only an axis that is actually moving can end the walk early; a 0 step on that
                // axis is ignored.
                if (stepX != 0 && MathUtil.abs(distX) < 7680) {
                    advanced = true;
                    break;
                }
                if (stepY != 0 && MathUtil.abs(distY) < 256) {
                    advanced = true;
                    break;
                }
                advanced = true;
            }

            if (advanced) {
                this.appendNode(head, x, y);
                // isPathLong caps the path length, and a capped path still counts as success
                // (true).
                if (this.isPathLong()) {
                    return true;
                }
                // This axis has just come within range, so the search restarts with new step
                // values instead of looking for a way around.
                if (stepX != 0 && MathUtil.abs(distX) < 7680) {
                    continue;
                }
                if (stepY != 0 && MathUtil.abs(distY) < 256) {
                    continue;
                }
            }

            // Blocked: look left and right along the row for a free cell in the step direction
            boolean sideFound = false;
            // Sideways search runs only when the cell one step along Y is blocked; the left search
            // starts with the same value, so a free Y cell skips straight to the vertical search.
            searchRight = !canPassAt(x, y + stepY);
            // Left wins only when the goal is not to the right (stepX <= 0). If the first opening
            // is on the non-preferred side, its distance is kept and the search goes on until step
            // 8 before that side is accepted.
            boolean preferLeft = searchRight && stepX <= 0;
            int sideStep = 0;
            searchLeft = searchRight;
            int rightHit = 0;
            int leftHit = 0;
            while (searchLeft || searchRight) {
                sideStep++;
                if (searchLeft && leftHit == 0) {
                    // A search direction stops once the cell beside the actor on the current row
                    // is blocked, so openings are looked for only along a free run of the row.
                    if (!canPassAt(x - 7680 * sideStep, y)) {
                        searchLeft = false;
                    }
                    if (searchLeft && canPassAt(x - 7680 * sideStep, y + stepY)) {
                        if (preferLeft) {
                            searchRight = false;
                            sideFound = true;
                            break;
                        }
                        leftHit = sideStep;
                    }
                } else if (sideStep >= 8 && leftHit != 0) {
                    searchRight = false;
                    sideFound = true;
                    break;
                }

                if (searchRight && rightHit == 0) {
                    if (!canPassAt(7680 * sideStep + x, y)) {
                        searchRight = false;
                    }
                    if (searchRight && canPassAt(7680 * sideStep + x, y + stepY)) {
                        if (!preferLeft) {
                            sideFound = true;
                            searchLeft = false;
                            break;
                        }
                        rightHit = sideStep;
                    }
                } else if (sideStep >= 8 && rightHit != 0) {
                    sideFound = true;
                    searchLeft = false;
                    break;
                }

                // Both directions are blocked before any opening is found; sideFound stays false
                // and the vertical search follows.
                if (!searchLeft && !searchRight) {
                    break;
                }
                if (searchLeft && !searchRight) {
                    GameScene.distanceTiles(x - 7680 * sideStep, y + stepY, goalX, goalY);
                    continue;
                }
                if (!searchLeft && searchRight) {
                    GameScene.distanceTiles(7680 * sideStep + x, y + stepY, goalX, goalY);
                }
            }

            // The vertical search mirrors the sideways one with 256-unit steps. It tests the cell
            // one X step ahead at each height and prefers up when the goal is not below (stepY <=
            // 0).
            if (!sideFound) {
                // No sideways opening: look up and down the column instead
                boolean vertFound = false;
                // Here stepY may be 0, because this branch is also reached when only the X move
                // was blocked.
                boolean preferUp = stepY <= 0;
                int upHit = 0;
                searchUp = true;
                searchDown = true;
                int vertStep = 0;
                int downHit = 0;
                while (searchUp || searchDown) {
                    vertStep++;
                    if (searchUp && upHit == 0) {
                        if (!canPassAt(x, y - 256 * vertStep)) {
                            searchUp = false;
                        }
                        if (searchUp && canPassAt(x + stepX, y - 256 * vertStep)) {
                            if (preferUp) {
                                vertFound = true;
                                searchDown = false;
                                break;
                            }
                            upHit = vertStep;
                        }
                    } else if (vertStep >= 8 && upHit != 0) {
                        vertFound = true;
                        searchDown = false;
                        break;
                    }

                    if (searchDown && downHit == 0) {
                        if (!canPassAt(x, 256 * vertStep + y)) {
                            searchDown = false;
                        }
                        if (searchDown && canPassAt(x + stepX, 256 * vertStep + y)) {
                            if (!preferUp) {
                                vertFound = true;
                                searchUp = false;
                                break;
                            }
                            downHit = vertStep;
                        }
                    } else if (vertStep >= 8 && downHit != 0) {
                        vertFound = true;
                        searchUp = false;
                        break;
                    }

                    if (searchUp && !searchDown) {
                        GameScene.distanceTiles(x + stepX, y - 256 * vertStep, goalX, goalY);
                    } else if (!searchUp && searchDown) {
                        GameScene.distanceTiles(x + stepX, 256 * vertStep + y, goalX, goalY);
                    }
                }

                // If no opening is found either way, both search flags stay false and the outer
                // loop ends, falling through to return true with whatever path was built.
                if (vertFound) {
                    boolean stepped = false;
                    // The flag left true after the break tells which side won; upHit is 0 when the
                    // break came from the preferred-side test, so vertStep is used as the
                    // distance.
                    if (searchUp) {
                        if (upHit == 0) {
                            upHit = vertStep;
                        }
                        // Walks to the row just before the opening (distance - 1 rows), adding a
                        // corner node only if it actually moved. Then one diagonal step of stepX
                        // plus one row enters the opening. Example: opening 3 rows up gives y -
                        // 512, then x + stepX and y - 768.
                        while (upHit > 1) {
                            y -= 256;
                            upHit--;
                            stepped = true;
                        }
                        if (stepped) {
                            this.appendNode(head, x, y);
                        }
                        x += stepX;
                        y -= 256;
                        this.appendNode(head, x, y);
                        if (this.isPathLong()) {
                            return true;
                        }
                    } else if (searchDown) {
                        if (downHit == 0) {
                            downHit = vertStep;
                        }
                        while (downHit > 1) {
                            y += 256;
                            downHit--;
                            stepped = true;
                        }
                        if (stepped) {
                            this.appendNode(head, x, y);
                        }
                        x += stepX;
                        y += 256;
                        this.appendNode(head, x, y);
                        if (this.isPathLong()) {
                            return true;
                        }
                    }
                }
            } else {
                boolean stepped = false;
                // Same detour sideways: move (distance - 1) columns, adding a node if any move
                // happened, then step diagonally by one 7680 column and stepY into the opening.
                if (searchLeft) {
                    if (leftHit == 0) {
                        leftHit = sideStep;
                    }
                    while (leftHit > 1) {
                        x -= 7680;
                        leftHit--;
                        stepped = true;
                    }
                    if (stepped) {
                        this.appendNode(head, x, y);
                    }
                    x -= 7680;
                    y += stepY;
                    this.appendNode(head, x, y);
                    if (this.isPathLong()) {
                        return true;
                    }
                } else if (searchRight) {
                    if (rightHit == 0) {
                        rightHit = sideStep;
                    }
                    while (rightHit > 1) {
                        x += 7680;
                        rightHit--;
                        stepped = true;
                    }
                    if (stepped) {
                        this.appendNode(head, x, y);
                    }
                    x += 7680;
                    y += stepY;
                    this.appendNode(head, x, y);
                    if (this.isPathLong()) {
                        return true;
                    }
                }
            }
        }

        return true;
    }

    public Actor createUnit(int posx, int posy, int pos_z, int angle) {
        short params[] = new short[9];
        params[0] = 4;
        params[1] = -1;
        // Position is converted to fixed point and then cut to short, so only values that fit in
        // 16 bits keep their meaning after conversion.
        params[2] = (short) MathUtil.toFixed(posx);
        params[3] = (short) MathUtil.toFixed(posy);
        params[4] = (short) pos_z;
        params[5] = (short) angle;
        params[6] = 0;
        params[7] = 20;
        params[8] = -1;
        // Builds a kind-4 actor from a 9-entry short parameter block; the fixed values in slots 0,
        // 1, 6, 7 and 8 are passed to createFromType unchanged.
        return createFromType(4, params);
    }

    void setHidden(boolean flag) {
        this.resetFrame();
        // In half-speed mode the animation step is divided by scaleDivisor, so sprites advance
        // more slowly while the behaviour logic below still runs once per call.
        int step = MathUtil.frameTime;
        if (GameScene.halfSpeed) {
            step /= GameScene.scaleDivisor;
        }

        // Flag bit 0x20000000 freezes sprite animation but not the behaviour update.
        if (!this.hasFlag(536870912)) {
            if (this.sSpriteA != null) {
                this.sSpriteA.advance(step);
            }

            if (this.crossFade != null) {
                this.crossFade.advance(step);
            }

            if (this.sSpriteC != null) {
                this.sSpriteC.advance(step);
            }
        }

        // While an instant overlay is up, the animator and behaviour update only for kinds 103 and
        // 13 or actors without flags2 bit 4; other actors pause.
        if (GameScene.overlay == null || !GameScene.overlay.isInstant()
                || this.kind == 103
                || this.kind == 13
                || (this.flags2 & 4) == 0) {
            if (this.animator != null) {
                this.animator.update();
                if (!this.animator.isVisible()) {
                    // The animator is released once it reports itself not visible, so later frames
                    // skip it.
                    this.animator = null;
                }
            }

            // With flag set, only flying actors run their behaviour. Unlisted kinds do nothing,
            // and kind -1 removes the actor.
            if (!flag || this.isFlying()) {
                switch (this.kind) {
                    case -1:
                        this.kill();
                        break;
                    case 1:
                        this.updateBehavior2();
                        break;
                    case 2:
                        this.updateDefault();
                        break;
                    case 4:
                        this.dispatchAction();
                        break;
                    case 5:
                        this.runSequence();
                        break;
                    case 7:
                        this.updateAi();
                        break;
                    case 8:
                        this.updateSpin();
                        break;
                    case 9:
                        this.updateSequence();
                        break;
                    case 10:
                        this.updateSpawner();
                        break;
                    case 11:
                        this.updateCutscene();
                        break;
                    case 13:
                        this.randomizeSpawnX();
                        break;
                    case 15:
                        this.updateState3();
                        break;
                    case 19:
                        this.updateState2();
                        break;
                    case 20:
                        this.updateStateMachine();
                        break;
                    case 22:
                        this.updateFall();
                        break;
                    case 23:
                        this.updateLinkedState();
                        break;
                    case 25:
                        this.updateMovement();
                        break;
                    case 26:
                        this.updateMovement2();
                        break;
                    case 27:
                        this.updateAi2();
                        break;
                    case 28:
                        this.updatePlacement();
                        break;
                    case 30:
                        this.updateState4();
                        break;
                    case 31:
                        this.updateAI();
                        break;
                    case 32:
                        this.tryActivate();
                        break;
                    case 33:
                        this.updateLogic();
                        break;
                    case 34:
                        this.followPlayer();
                        break;
                    case 36:
                        this.updateRun();
                        break;
                    case 37:
                        this.updateJump();
                        break;
                    case 38:
                        this.updateSwim();
                        break;
                    case 39:
                        this.updateClimb();
                        break;
                    case 100:
                        this.applyLinks();
                        break;
                    case 101:
                        this.loadLevel();
                        break;
                    case 103:
                        this.updateBurst();
                        break;
                    case 104:
                        this.updateTrigger();
                        break;
                    case 105:
                        this.enterPortal();
                        break;
                    case 106:
                        this.updateTargetLink();
                        break;
                    case 107:
                        this.tryTrigger();
                        break;
                    case 108:
                        this.throwItem();
                        break;
                    case 109:
                        this.updateFreeze();
                        break;
                }
            }
        }
    }

    public void drawHealthBar(Graphics g) {
        // The bar is drawn only for the player's current target, and not in the listed kind/state
        // pairs.
        if (GameScene.player.target == this && (this.kind != 31 || this.state != 16) && (this.kind != 30 || this.state != 23) && (this.kind != 27 || this.state != 19)) {
            int width = 40;
            int height = 5;
            int x = this.screenX - width / 2;
            int y = this.screenY;
            int curLife = 0;
            int maxLife = 0;
            int colorVar = 65280;
            // Kind 22, and any kind not listed, leaves maxLife at 0. The division below then
            // throws ArithmeticException, so the bar depends on a listed kind having a nonzero
            // params[2].
            switch (this.kind) {
                case 22:
                    break;
                case 26:
                    width = 25;
                    height = 5;
                    x = this.screenX - width / 2;
                    y += this.y_offset - 26;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    colorVar = 65280;
                    break;
                case 27:
                    if (this.isInStateRange2To5()) {
                        return;
                    }

                    y += this.y_offset - 93;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    break;
                case 30:
                    if (this.isHurt() || this.isBlocked()) {
                        return;
                    }

                    y += this.y_offset - 93;
                    curLife = this.params[1];
                    maxLife = this.params[2];
                    break;
                case 31:
                    if (this.isHeld()) {
                        return;
                    }

                    if (this.isPhaseFive()) {
                        y += this.y_offset - 19;
                        curLife = this.params[1];
                        maxLife = this.params[2];
                    } else {
                        y += this.y_offset - 106;
                        curLife = this.params[1];
                        maxLife = this.params[2];
                    }
            }

            g.setColor(0);
            MathUtil.fillRect(g, x, y, width, height);
            // At or below one third of max life the bar turns red (0xFF0000); otherwise it uses
            // colorVar, green (0x00FF00).
            if (curLife <= maxLife / 3) {
                g.setColor(16711680);
            } else {
                g.setColor(colorVar);
            }

            // Fill width scales to width - 1 and is kept at least 1 pixel. Example: 40 wide, life
            // 10 of 30 gives 39 * 10 / 30 = 13.
            int curLifeWidth = (width - 1) * curLife / maxLife;
            if (curLifeWidth == 0) {
                curLifeWidth = 1;
            }

            MathUtil.fillBar(g, x + 1, y + 1, curLifeWidth, height - 1);
        }
    }

    public void setToggle(boolean flag) {
        int a = 0;
        if (flag) {
            a = 1;
        }

        // The toggle slot in params differs by kind; other kinds ignore the call.
        switch (this.kind) {
            case 0:
                this.params[16] = a;
                break;
            case 22:
                this.params[5] = a;
                break;
            case 27:
                this.params[5] = a;
                break;
            case 30:
                this.params[6] = a;
                break;
            case 31:
                this.params[5] = a;
        }

    }

    public boolean tryMoveTo(int x, int y, int speed) {
        boolean arrived = false;
        // speed is in 1/256 units: speed 2560 gives an arrive radius of 10 in distanceTiles units.
        int diff = speed >> 8;
        int distance = GameScene.distanceTiles(this.posX, this.posY, x, y);
        if (distance <= diff) {
            arrived = true;
            this.clearPath();
        } else {
            // A path is built only once per trip and reused on later calls; clearPath on arrival
            // makes the next call plan again.
            if (this.childList == null) {
                this.findPath(this.posX, this.posY, x, y);
            }

            if (this.advancePath(speed)) {
                arrived = true;
                this.clearPath();
            }
        }

        return arrived;
    }

    public void drawOverlay(Graphics g) {
        if ((this.flags2 & 8192) != 0) {
            int screenX = GameScene.pixelToTileX(this.getBoxCenterX(0));
            int screenY = GameScene.pixelToTileY(this.getBoxSize(0));
            // Mode 4 changes to mode 5 once it finishes, and event 23 fires only on that change.
            if (this.sSpriteC.getMode() == 4 && this.sSpriteC.isFinished()) {
                this.sSpriteC.setMode(5);
                GameScene.triggerEvent(23);
            }

            this.sSpriteC.setPosition(screenX, screenY);
            this.sSpriteC.update();
        }

    }

    public void returnToBase(boolean flag) {
        if (flag) {
            this.loadBoxes(1);
        }

        // Position is taken from 8-bit fixed point, then divided into cells of 30: posX 7680 * 30
        // gives cell 30.
        this.setRect((this.posX >> 8) / 30, (this.posY >> 8) / 30, 0, 0);
    }

    void clearStat(int number, int val1, int val2) {
        // Each value's parity over 15-unit bands gives a 2-bit mask: bit 0 from val1, bit 1 from
        // val2. State 16 drops to 2 when val2 is in an odd band, and state 17 drops to 2 when it
        // is in an even band.
        int mask = val1 / 15 % 2 + val2 / 15 % 2 * 2;
        if (this.flags[number] == 16 && (mask == 2 || mask == 3)) {
            this.flags[number] = 2;
        } else if (this.flags[number] == 17 && (mask == 0 || mask == 1)) {
            this.flags[number] = 2;
        }

    }

    public void attachEffect(Graphics g) {
        if (this.isEnabled() && GameScene.modelPool[11] != null) {
            // The flash sprite is created once on first use and reused after that.
            if (this.colorFlash == null) {
                this.colorFlash = new Sprite(GameScene.modelPool[11], this.screenX, this.screenY);
            }

            int seq = 3;
            int layer = 0;
            int x = this.screenX;
            int y = this.screenY;
            if (this.kind == 31 && !this.isHeld()) {
                this.loadBoxes(1);
                x = GameScene.pixelToTileX(this.getBoxCenterX(1));
            }

            switch (this.kind) {
                case 0:
                    layer = this.params[12];
                    if (this.state != 77 && this.state != 78) {
                        seq = 0;
                    } else {
                        seq = 4;
                    }
                    break;
                case 1:
                    layer = this.params[1];
                    seq = 2;
                    break;
                case 4:
                    layer = this.params[0];
                    layer = GameScene.flagIdsB[layer];
                    if (layer != 15 && layer != 20 && layer != 35) {
                        if (layer == 36 || layer == 37) {
                            seq = 1;
                        } else {
                            seq = -1;
                        }
                    } else {
                        seq = 0;
                    }
                    break;
                case 22:
                    layer = this.params[4];
                    seq = 0;
                    break;
                case 26:
                    layer = this.params[3];
                    break;
                case 27:
                    layer = this.params[3];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }
                    break;
                case 30:
                    layer = this.params[4];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }

                    if (this.isAttachFive()) {
                        Command model = GameScene.modelPool[32];
                        if (model != null && (this.state == 30 || this.state == 31)) {
                            model.draw(g, 4, 0, x, y, 0);
                        }
                    }
                    break;
                case 31:
                    layer = this.params[3];
                    if (this.state == 3) {
                        seq = 4;
                    } else {
                        seq = 0;
                    }

                    if (this.isPhaseSix()) {
                        Command model = GameScene.modelPool[32];
                        if (model != null) {
                            if (this.state == 21) {
                                model.draw(g, 2, 0, x, y, this.flags2 & 7);
                            } else if (this.state == 22) {
                                model.draw(g, 3, 0, x, y, 0);
                            } else if (this.state == 23) {
                                model.draw(g, 4, 0, x, y, 0);
                            }
                        }
                    }
                    break;
                case 33:
                    if (this.params[0] < 100) {
                        return;
                    }

                    seq = 1;
                    break;
                case 35:
                    if (this.params[0] < 100) {
                        return;
                    }

                    seq = 2;
                    break;
                default:
                    seq = -1;
                    break;
            }

            // seq -1 means no flash for this kind or state; scaleEnabled is set only when a flash
            // was laid out.
            if (seq >= 0) {
                this.colorFlash.setSequence(seq, -1);
                this.colorFlash.setPosition(x, y);
                this.colorFlash.update();
                this.colorFlash.setFrame(-1);
                this.layoutSpriteFrame(this.colorFlash, seq, 0, 4, tempRect, 0);
                scaleEnabled = true;
            }

        }
    }

    public void clearTarget(boolean toggle) {
        if (this.detachTarget(this.params[2], toggle)) {
            this.params[2] = -1;
        }

    }

    boolean collidesWith(Actor other) {
        int otherX = other.posX;
        int otherY = other.posY;
        boolean result;
        // An actor at (0,0) is treated as having no position and never collides.
        if (otherX == 0 && otherY == 0) {
            result = false;
        } else {
            // Shared scratch arrays in GameScene are overwritten here with the four corners of
            // rect_1.
            int[] xPoints = GameScene.cameraModes;
            int[] yPoints = GameScene.sliderLimits;
            xPoints[0] = this.rect_1[0];
            xPoints[1] = this.rect_1[0];
            xPoints[2] = this.rect_1[2];
            xPoints[3] = this.rect_1[2];
            yPoints[0] = this.rect_1[1];
            yPoints[1] = this.rect_1[3];
            yPoints[2] = this.rect_1[1];
            yPoints[3] = this.rect_1[3];
            // The view origin is set one 7680 step behind the other actor along the player's
            // facing.
            int cosWorld = MathUtil.cosOf(GameScene.player.angle) * 7680 >> 8;
            int sinWorld = MathUtil.sinOf(GameScene.player.angle) * 7680 >> 8;

            // Check whether any corner of the box lies inside the player's view cone and range
            for (int corner = 0; corner < 4; corner++) {
                int viewAngle = GameScene.player.angle;
                int dx = xPoints[corner] - (otherX - cosWorld);
                int dy = yPoints[corner] - (otherY - sinWorld);
                int cornerAngle = MathUtil.approxDistance(dx, dy);
                int minAngle = cornerAngle - LayoutConstants.layoutHeight / 2;
                int maxAngle = cornerAngle + LayoutConstants.layoutHeight / 2;
                // Widens the window across the 360 wrap by shifting the player angle up a full
                // turn.
                if (maxAngle > AngleConstants.angle360) {
                    viewAngle += AngleConstants.angle360;
                }

                if (viewAngle >= minAngle && viewAngle <= maxAngle) {
                    int range = GameScene.getTileValue(dx, dy) - 7680;
                    // A hit needs the range, minus one 7680 step, to be between 0 and 153600.
                    if (range >= 0 && range <= 153600) {
                        applyHit(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                        return true;
                    }
                }
            }

            // Otherwise test the two edges of the view cone against the box
            int boxWidth = this.rect_1[2] - this.rect_1[0];
            int boxHeight = this.rect_1[3] - this.rect_1[1];
            int leftAngle = GameScene.player.angle - LayoutConstants.layoutHeight / 2;
            int rightAngle = GameScene.player.angle + LayoutConstants.layoutHeight / 2;
            xPoints[0] = MathUtil.cosOf(leftAngle) * 7680 + otherX;
            yPoints[0] = MathUtil.sinOf(leftAngle) * 7680 + otherY;
            xPoints[1] = MathUtil.cosOf(rightAngle) * 7680 + otherX;
            yPoints[1] = MathUtil.sinOf(rightAngle) * 7680 + otherY;
            if (!GameScene.rectsOverlap(otherX, otherY, xPoints[0], yPoints[0], this.rect_1[0], this.rect_1[1], boxWidth, boxHeight)
                    && !GameScene.rectsOverlap(otherX, otherY, xPoints[1], yPoints[1], this.rect_1[0], this.rect_1[1], boxWidth, boxHeight)) {
                result = false;
            } else {
                applyHit(this, lookupCost(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                result = true;
            }
        }

        return result;
    }

    public int compareDistance(Actor actor) {
        this.loadBoxes(2);
        actor.loadBoxes(0);
        // The top two bits of the result are flags: bit 31 for an empty attack box and bit 30 for
        // an empty target body. The low bits hold the distance, so callers mask them before
        // comparing.
        boolean flagOne = GameScene.isEmptyRect(this.attackBox);
        boolean flagTwo = GameScene.isEmptyRect(actor.rect_1);
        int result = 0;
        if (flagOne) {
            result |= Integer.MIN_VALUE;
        }

        if (flagTwo) {
            result |= 1073741824;
        }

        int left;
        int top;
        int targetLeft;
        int targetTop;
        // Box points are used only when both boxes exist; otherwise plain positions are compared.
        if (!flagOne && !flagTwo) {
            left = this.attackBox[0];
            top = this.attackBox[1];
            targetLeft = actor.getBodyCenterX();
            targetTop = actor.getBodyCenterY();
        } else {
            left = this.posX;
            top = this.posY;
            targetLeft = actor.posX;
            targetTop = actor.posY;
        }

        result |= MathUtil.approxDistance(targetLeft - left, targetTop - top);
        return result;
    }

    public void setSolid(boolean solid_flag) {
        // Spawn type is picked at random in the range 0..2 as given to randomRange.
        int number = GameScene.randomRange(0, 2);
        Actor solidActor = createSpawn(this.posX, this.posY, number);
        solidActor.state = 2;
        solidActor.layer = 100;
        solidActor.params[3] = solid_flag ? 1 : 0;
        // When solid, coordinates are converted to tile space; otherwise they stay in fixed point.
        // The -70 offset is applied in both spaces.
        if (solid_flag) {
            solidActor.params[4] = GameScene.pixelToTileX(this.getBoxCenterX(0));
            solidActor.params[5] = GameScene.pixelToTileY(this.getBoxSize(0));
            solidActor.params[8] = GameScene.pixelToTileX((this.posX + GameScene.player.posX) / 2);
            // Slots 8 and 9 hold the midpoint X and the higher (smaller Y) of this actor and the
            // player, raised by 70.
            solidActor.params[9] = GameScene.pixelToTileY(this.posY < GameScene.player.posY ? this.posY : GameScene.player.posY) - 70;
            solidActor.params[6] = GameScene.pixelToTileX(GameScene.player.posX);
            solidActor.params[7] = GameScene.pixelToTileY(GameScene.player.posY);
        } else {
            solidActor.params[4] = MathUtil.toFixed(this.getBoxCenterX(0));
            solidActor.params[5] = MathUtil.toFixed(this.getBoxSize(0));
            solidActor.params[8] = MathUtil.toFixed((this.posX + GameScene.player.posX) / 2);
            solidActor.params[9] = MathUtil.toFixed(this.posY < GameScene.player.posY ? this.posY : GameScene.player.posY) - 70;
            solidActor.params[6] = MathUtil.toFixed(GameScene.player.posX);
            solidActor.params[7] = MathUtil.toFixed(GameScene.player.posY);
        }

    }
}
