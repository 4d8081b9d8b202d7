package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor {

    public static int frameDelay = 4;
    Sprite anim;

    int[] params;
    int[] layout;

    int anchorX;

    int screenX;
    int screenY;
    int posX;
    int posY;
    int[] areaBox = new int[4];
    int[] bounds = new int[4];
    int[] attackBox = new int[4];
    Sprite bubbleSprite;


    int state;
    int layer;


    Actor target;
    int kind;
    int animState = -1;

    int heightOffset;
    int flags2;
    int[][] gridCells;

    PathNode entryNode;


    public void spawnProjectile(int n, int targetX, final int targetY) {
        Scene.triggerEvent(42);
        final Actor projectile = Scene.createSprite(this.posX, this.posY, 3, n);
        if (n == 36) {
            projectile.layer = 10;
        } else {
            projectile.layer = layer;
        }
        int attackBox0 = this.attackBox[0];
        int attackBox1 = this.attackBox[1];
        // Aim point halfway between the attack box origin and the target; for example, an x of
        // 1000 and a target x of 3000 give 2000.
        final int n2 = attackBox0 + targetX >> 1;
        // Uses the higher point on screen (the smaller y) of the attack origin and the target,
        // then lifts it by 12800 so the path arcs upward.
        final int n3 = (attackBox1 <= targetY) ? attackBox1 : targetY;
        // These three kinds store tile coordinates and pick a layer above or below the player by
        // vertical position; all other kinds store raw pixel positions.
        if (n == 59 || n == 43 || n == 61) {
            if (this.posY > Scene.player.posY) {
                projectile.layer = 19;
            } else {
                projectile.layer = 21;
            }
            projectile.params[2] = 0;
            projectile.params[4] = Scene.pixelToTileX(attackBox0);
            projectile.params[5] = Scene.pixelToTileY(attackBox1);
            projectile.params[6] = Scene.pixelToTileX(n2);
            projectile.params[7] = Scene.pixelToTileY(n3 - 12800);
            projectile.params[8] = Scene.pixelToTileX(targetX);
            projectile.params[9] = Scene.pixelToTileY(targetY);
        } else {
            projectile.params[2] = 0;
            projectile.params[4] = attackBox0;
            projectile.params[5] = attackBox1;
            projectile.params[6] = n2;
            projectile.params[7] = n3 - 12800;
            projectile.params[8] = targetX;
            projectile.params[9] = targetY;
        }
    }

    void showPanel(final boolean b) {
        if (this.canShowPanel()) {
            // Reallocates only when the array is missing or shorter than the seven slots written
            // below, so an existing longer array is reused.
            if (this.layout == null || (this.layout != null && this.layout.length < 7)) {
                this.layout = null;
                this.layout = new int[7];
            }
            this.layout[0] = 0;
            this.layout[1] = 1;
            this.layout[2] = 100;
            this.layout[3] = 100;
            this.layout[4] = 10;
            this.layout[5] = 160;
            this.layout[6] = 10;
            if (b && !Scene.isHudVisible()) {
                this.spawnChild(1, 12, 0, this.posX, this.posY, 0, 0);
            }
            Scene.shakeScreen(5, 5, 10);
            Scene.setSoundVolume(300);
        }
    }

    boolean isSameSide(final Actor actor) {
        if (actor == null) {
            return false;
        }
        final boolean b = (this.flags2 & 0x1) != 0x0;
        // This actor is strictly right of the other one; equal x counts as left.
        final boolean b2 = this.posX - actor.posX > 0;
        // True when bit 0 of flags2 matches that side, so the flag selects which side counts as
        // the same.
        return (b && b2) || (!b && !b2);
    }

    void drawState(final Graphics graphics) {
        this.syncTileFromPos();
        this.anim.getCommand().setAnchor(this.anchorX);
        this.anim.setPos(this.screenX, this.screenY);
        this.anim.update();
    }

    void linkTo(final Actor actor) {
        this.faceTarget(actor.posX, actor.posY);
    }

    boolean assignTarget(final int animation, final int n, final int n2) {
        if (animation < 0) {
            return false;
        }
        // With no target yet, a child is spawned in its place; otherwise the existing target is
        // reused and moved.
        if (this.target == null) {
            return this.spawnChild(animation, 0, 0, n, n2);
        }
        if (this.target != null) {
            this.target.setAnimation(animation, -1);
            this.target.posX = n;
            this.target.posY = n2;
            return true;
        }
        return false;
    }

    public void drawPendingIcon(final Graphics graphics) {
        // The icon is drawn once per request, because params[35] is cleared afterwards; states
        // other than 2 and 0 clear it without drawing.
        if (this.params[35] == 1) {
            this.getMap().setAnchor(frameDelay);
            if (this.getState() == 2) {
                this.getMap().drawIcon(graphics, 196, this.screenX, this.screenY, this.flags2);
            } else if (this.getState() == 0) {
                this.getMap().drawIcon(graphics, 197, this.screenX, this.screenY, this.flags2);
            }
            this.params[35] = 0;
        }
    }

    void retargetPath(final Actor actor) {
        // Returns without moving the actor if this actor has no entry node or grid, the actor is
        // dead, or the actor has left its stored params[3]/params[4] position on both axes.
        if (this.entryNode == null || this.gridCells == null || actor.isDead() || (actor.posX != actor.params[3] && actor.posY != actor.params[4])) {
            return;
        }
        boolean b = false;
        // Checks for at least one free cell first; without that check the random search below
        // would never end once every cell is marked -1.
        for (int i = 0; i < this.gridCells.length; ++i) {
            if (this.gridCells[i][0] >= 0) {
                b = true;
                break;
            }
        }
        // pick random cells until a free one is found
        while (b) {
            final int randomInt = MathUtil.randomInt(0, this.gridCells.length);
            if (this.gridCells[randomInt][0] >= 0) {
                actor.posX = this.gridCells[randomInt][0];
                actor.posY = this.gridCells[randomInt][1];
                // Marks the cell as taken so that later calls place other actors on different
                // cells.
                this.gridCells[randomInt][0] = -1;
                actor.faceTarget(Scene.player.posX, Scene.player.posY);
                return;
            }
        }
    }

    void setLayoutValues(final int n, final int n2, final int n3) {
        this.layout[4] = n;
        this.layout[5] = n2;
        this.layout[6] = n3;
    }

    public void drawEffect(final Graphics graphics) {
        if (this.bubbleSprite == null) {
            (this.bubbleSprite = new Sprite(Scene.modelPool[8], this.screenX, this.screenY)).setFrame(0, 1);
        }
        layoutSpriteAt(this.bubbleSprite, this.screenX, this.screenY, this.anim.anchorOffset);
        this.bubbleSprite.setSpeed(MathUtil.spriteSpeed);
        // After the bubble animation finishes, params[4] is cleared and the sprite dropped, so the
        // next call builds a new one from frame 0.
        if (this.bubbleSprite.isFinished()) {
            this.params[4] = 0;
            this.bubbleSprite = null;
        }
    }

    void updateSpawnPoint(final Actor actor) {
        if ((actor.flags2 & 0x10) != 0x0) {
            actor.resetMotion();
            if (actor.isFacingLeft()) {
                // Facing left places the actor at cameraBoundsMin[2], otherwise at
                // cameraBoundsMin[0].
                actor.posX = Scene.cameraBoundsMin[2];
            } else {
                actor.posX = Scene.cameraBoundsMin[0];
            }
        }
    }

    public Actor createBarrier(final int n, final int n2, final int n3) {
        return createFromType(30, new short[]{30, -1, (short) MathUtil.worldToCell(n), (short) MathUtil.worldToCell(n2), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short) n3, 5, (short) Scene.randomRange(0, 1), 0, 1, 48, 32, -1});
    }

    public void drawProgressBar(final Graphics graphics) {
        if (this.params[3] == 2 && Scene.player.carrier == this && this.params[4] > 0) {
            final int n = this.screenX - 30;
            final int n2 = this.screenY + this.heightOffset + 15;
            // Fills up to 59 pixels inside the 60-wide frame; for example, params[4]=5 of
            // params[5]=10 gives 29. A params[5] of zero throws.
            final int n3 = 0x3B * this.params[4] / this.params[5];
            Graphics graphics2 = graphics;
            graphics2.setColor(0);
            final int n4 = n;
            final int n5 = n2;
            final int n6 = 60;
            final int n7 = 4;
            MathUtil.drawFrame(graphics2, n4, n5, n6, n7);
            final int n8 = n + 1;
            final int n9 = n2 + 1;
            int n10;
            // Alternates red and white each tick, so the bar flashes.
            if (MathUtil.tickCount % 2 == 0) {
                n10 = 16711680;
            } else {
                n10 = 16777215;
            }
            graphics2.setColor(n10);
            final int n11 = n8;
            final int n12 = n9;
            final int n13 = n3;
            final int n14 = 3;
            MathUtil.fillBar(graphics2, n11, n12, n13, n14);
        }
    }

    public boolean canAttack(final Actor actor) {
        if (this.state != 3) {
            return false;
        }
        if (actor == Scene.player) {
            final boolean facingRight = Scene.player.isFacingRight();
            // params[4] chooses the direction: 0 hits a player facing left, 1 a player facing
            // right, and 2 a player facing left tested against areaBox instead of bounds.
            if (this.params[4] == 0) {
                if (!facingRight) {
                    return Scene.actorInBox(this, Scene.player.bounds);
                }
            } else if (this.params[4] == 1) {
                if (facingRight) {
                    return Scene.actorInBox(this, Scene.player.bounds);
                }
            } else if (this.params[4] == 2 && !facingRight) {
                return Scene.actorInBox(this, Scene.player.areaBox);
            }
        } else if (actor.kind == 30 || actor.kind == 31 || actor.kind == 26 || actor.kind == 27) {
            return Scene.actorInBox(this, actor.bounds);
        }
        return false;
    }

    public Actor createSentry(final int n, final int n2, final int n3) {
        return createFromType(31, new short[]{31, -1, (short) MathUtil.worldToCell(n), (short) MathUtil.worldToCell(n2), 0, 0, 20, 150, 100, -1, -1, 0, (short) n3, 0, 5, (short) Scene.randomRange(0, 0), 1, 16, -1, 0, 0});
    }

    public void drawSelection2(final Graphics graphics) {
        if (Scene.canShowTooltip() && Scene.currentDialog == null) {
            if (this.isNearCarrier()) {
                final Actor carrier = Scene.player.carrier;
                carrier.syncTileFromPos();
                final int n = carrier.screenX - 20;
                final int n2 = carrier.screenY - 35;
                graphics.setColor(16777215);
                MathUtil.fillBar(graphics, n, n2, 40, 8);
                graphics.setColor(0);
                MathUtil.drawFrame(graphics, n, n2, 40, 8);
                graphics.setColor(65280);
                // Assumes params[8] runs from 0 to 60, which maps to 0 to 39 pixels inside the
                // 40-wide frame.
                MathUtil.fillBar(graphics, n + 1, n2 + 1, 0x27 * this.params[8] / 60, 7);
            }
        }
    }

    public int[] findFreeTile(final Actor actor) {
        final int[] array = new int[2];
        final int worldToCell = MathUtil.worldToCell(actor.posX);
        final int worldToCell2 = MathUtil.worldToCell(actor.posY);
        // Splits the cell value into a tile index and an offset within a 30-wide tile, so the same
        // offset can be kept after moving.
        int n = worldToCell / 30;
        final int n2 = worldToCell2 / 30;
        final int n3 = worldToCell % 30;
        final int n4 = worldToCell2 % 30;
        int n5;
        if (this.posX - actor.posX < 0) {
            n5 = -1;
        } else {
            n5 = 1;
        }
        // Starts three tiles past the actor, on the side away from this actor.
        int n6 = n + n5 * 3;
        if (!Scene.isOutOfBounds(n6, n2)) {
            // step back towards the actor until a non-blocking tile is reached
            while (this.isBlockingType(Scene.getTileLevel(n6, n2))) {
                if (Scene.isOutOfBounds(n6, n2)) {
                    array[0] = this.posX;
                    array[1] = this.posY;
                    return array;
                }
                // Steps one tile back toward this actor's side for each blocking tile.
                n6 += n5 * -1;
            }
            // Rebuilds the world position from the new tile and the original in-tile offset.
            array[0] = MathUtil.cellToWorld(n3 + n6 * 30);
            array[1] = MathUtil.cellToWorld(n2 * 30 + n4);
            this.applyOffset(array);
            this.clampToBounds(array);
        } else {
            array[0] = this.posX;
            array[1] = this.posY;
        }
        return array;
    }

    void drawBuildBar(final Graphics graphics) {
        if (isVisible() && !isFleeMode() && this.params[2] != 0 && Scene.distanceBetween(this, Scene.player) < 960) {
            final int n = this.params[2];
            final int n2 = this.params[3];
            int n3 = 2549248;
            graphics.setColor(5250847);
            MathUtil.drawFrame(graphics, 120, 309, 241, 6);
            graphics.setColor(16777215);
            MathUtil.fillBar(graphics, 121, 310, 240, 5);
            // Green above two thirds, orange from one third to two thirds, red at one third or
            // below; for example, with n2=90, 40 is orange and 30 is red.
            if (n > n2 / 3 && n <= n2 * 2 / 3) {
                n3 = 16412160;
            } else if (n <= n2 / 3) {
                n3 = 16713222;
            }
            graphics.setColor(n3);
            // Bar width scales to 240 pixels; the caller needs params[3] to be non-zero.
            MathUtil.fillBar(graphics, 121, 310, 240 * n / n2, 5);
        }
    }

    public boolean sameInventory(final Actor actor) {
        // Refreshes both area boxes before testing them so the overlap uses current positions.
        actor.loadBoxes(1);
        this.loadBoxes(1);
        return Scene.rectsIntersect(actor.areaBox, this.areaBox);
    }

    void setAnimation(final int n, final int animState) {
        // When leaving the -1 mode for the same animation, a reset to frame -1 comes first so the
        // animation restarts rather than continuing.
        if (this.animState == -1 && animState != -1 && n == this.getState()) {
            this.anim.setFrame(-1, 1);
        }
        this.anim.setFrame(n, animState);
        this.animState = animState;
    }
}
