package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor
{
    private static boolean cacheDirty;
    private static int activeCount = 0;
    private static short[] activeIndices = new short[500];
    private static int[] cachedBounds = new int[4];
    int moveX;
    int moveY;
    int screenX;
    int screenY;
    int heightOffset;
    int flags;
    int[] params;
    private int frame;
    int depth;
    Sprite sprite;
    Sprite animBody;
    private Sprite currentLayer;
    int state;
    int type;
    int posX;
    int posY;
    int extra;
    Actor child;
    Actor parent;
    int[] cells;
    public PathNode anchorPoint;
    int animId = -1;
    
    /**
     * Decides whether this actor shows an indicator under it, then picks the animation (n3) and
     * the opacity (n4) for it. Mode 18 always hides the indicator. Types that are not listed in
     * the first switch keep b true, but they fall to n3 = -1 in the second switch and draw
     * nothing. The exception is type 26, which keeps the default n3 = 3.
     */
    private void paintIndicator(final ClipTarget clipTarget) {
        boolean b = true;
        int n3 = 3;
        if (this.getMode() == 18) {
            b = false;
        }
        else {
            switch (this.type) {
                case 0: {
                    if (this.params[16] == 0) {
                        b = false;
                        break;
                    }
                    final int playerAnim = Game.player.getTileCol();
                    // For the player type, the indicator is hidden in any of the listed states,
                    // while the player's tile column lies in 13-17 or 53-55 or is 113 or 67, and
                    // whenever a child is attached.
                    b = (this.state != 20 && this.state != 21 && this.state != 45 && this.state != 34 && this.state != 46 && this.state != 47 && this.state != 48 && this.state != 49 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 44 && this.state != 43 && this.state != 50 && this.state != 51 && this.state != 52 && this.state != 53 && this.state != 54 && this.state != 27) && !(playerAnim >= 13 && playerAnim <= 17) && !(playerAnim >= 53 && playerAnim <= 55) && (playerAnim != 113 && playerAnim != 67) && this.child == null;
                    break;
                }
                case 1: {
                    b = (this.getTileCol() != 22);
                    break;
                }
                case 4: {
                    final int n2 = Game.typeMapB[this.params[0]];
                    b = (n2 == 31 || n2 == 11 || n2 == 16 || (n2 == 32 && this.isWalkAnim()) || (n2 == 27 && (this.getTileCol() == 0 || this.getTileCol() == 3 || this.getTileCol() == 4 || this.getTileCol() == 10 || this.getTileCol() == 11 || this.getTileCol() == 12)));
                    break;
                }
                case 27: {
                    b = (this.params[5] != 0);
                    break;
                }
                case 22: {
                    b = (this.params[5] != 0 && this.state != 10 && this.state != 27);
                    break;
                }
                case 30: {
                    b = (this.params[6] != 0 && this.state != 10 && this.state != 11 && this.state != 12);
                    break;
                }
                case 31: {
                    b = (this.params[5] != 0 && !this.isAirborne());
                    break;
                }
                case 33: {
                    b = (this.isIdle() || this.isWalkAnim());
                    break;
                }
            }
        }
        if (b && Game.images[9] != null) {
            // The indicator sprite is created lazily on first use and reused in every later frame.
            if (this.currentLayer == null) {
                this.currentLayer = new Sprite(Game.images[9], this.screenX, this.screenY);
            }
            int screenX = this.screenX;
            int screenY = this.screenY;
            // A type 31 actor that is not in its end phase anchors its indicator at the left edge
            // of box 1 instead of at its own screenX.
            if (this.type == 31 && !this.isInEndPhase()) {
                this.updateBounds(1);
                screenX = Game.toScreenX(this.boxMinAt(1));
            }
            int n4;
            switch (this.type) {
                case 0: {
                    n4 = this.params[12];
                    if (this.state == 77 || this.state == 78) {
                        n3 = 4;
                        break;
                    }
                    n3 = 0;
                    break;
                }
                case 1: {
                    n4 = this.params[1];
                    n3 = 2;
                    break;
                }
                case 4: {
                    n4 = 100;
                    final int n5 = Game.typeMapB[this.params[0]];
                    if (n5 == 11 || n5 == 16 || n5 == 27) {
                        n3 = 0;
                        break;
                    }
                    if (n5 == 31 || n5 == 32) {
                        n3 = 1;
                        break;
                    }
                    n3 = -1;
                    break;
                }
                case 22: {
                    n4 = this.params[4];
                    n3 = 0;
                    break;
                }
                case 26: {
                    n4 = this.params[3];
                    break;
                }
                case 27: {
                    n4 = this.params[3];
                    if (this.state == 3) {
                        n3 = 4;
                        break;
                    }
                    n3 = 0;
                    break;
                }
                case 30: {
                    n4 = this.params[4];
                    if (this.state == 3) {
                        n3 = 4;
                    }
                    else {
                        n3 = 0;
                    }
                    if (this.hasEffect()) {
                        final Sprite2 images = Game.images[28];
                        if (images != null && (this.state == 30 || this.state == 31)) {
                            images.paintFrame(clipTarget, 4, 0, screenX, screenY, 0);
                        }
                    }
                    break;
                }
                case 31: {
                    n4 = this.params[3];
                    if (this.state == 3) {
                        n3 = 4;
                    }
                    else {
                        n3 = 0;
                    }
                    if (this.isDisabled()) {
                        final Sprite2 images2 = Game.images[28];
                        if (images2 != null) {
                            if (this.state == 21) {
                                images2.paintFrame(clipTarget, 2, 0, screenX, screenY, this.flags & 0x7);
                                break;
                            }
                            if (this.state == 22) {
                                images2.paintFrame(clipTarget, 3, 0, screenX, screenY, 0);
                                break;
                            }
                            if (this.state == 23) {
                                images2.paintFrame(clipTarget, 4, 0, screenX, screenY, 0);
                            }
                        }
                    }
                    break;
                }
                case 33: {
                    n4 = this.params[0];
                    // Types 33 and 35 show their indicator only when params[0] is at least 100.
                    // Below that, the method returns without drawing.
                    if (n4 >= 100) {
                        n3 = 1;
                        break;
                    }
                    return;
                }
                case 35: {
                    n4 = this.params[0];
                    if (n4 >= 100) {
                        n3 = 2;
                        break;
                    }
                    return;
                }
                default: {
                    n3 = -1;
                    n4 = 0;
                    break;
                }
            }
            if (n3 >= 0) {
                // An opacity of 0 or 100 leaves the sprite at its default. Opacity is reset to -1
                // right after drawing so the setting does not carry over to other draws.
                if (n4 > 0 && n4 != 100) {
                    this.currentLayer.setOpacity(n4);
                }
                this.currentLayer.setAnim(n3, -1);
                this.currentLayer.setPosition(screenX, screenY);
                this.currentLayer.draw();
                this.currentLayer.setOpacity(-1);
                // The drawn indicator's vertices go into the shared static cachedBounds, and the
                // cache is marked dirty for later readers.
                computeVertices(this.currentLayer, n3, 0, 4, Actor.cachedBounds, 0);
                Actor.cacheDirty = true;
            }
        }
    }
    
    /**
     * Draws this actor for one frame: applies the palette, draws the indicator beneath the sprite,
     * then the sprite and the overlays on top. The indicator is painted before the sprite so the
     * sprite covers it.
     */
    private void paint(final ClipTarget clipTarget) {
        this.render2(clipTarget);
        this.sprite.getSheet().setPalette(this.frame);
        // When the player carries a child of type 36, this actor is drawn at that child's screen
        // position rather than its own. screenX and screenY are overwritten here, and the change
        // lasts past this frame.
        if (Game.player.child != null && Game.player.child.type == 36) {
            Game.player.child.saveTile();
            this.screenX = Game.player.child.screenX;
            this.screenY = Game.player.child.screenY;
        }
        this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
        this.paintIndicator(clipTarget);
        final int qh = Game.player.blinkTimer;
        boolean visible = true;
        // While the player's blinkTimer is positive, the sprite is drawn in only two of every four
        // frames, for example frames 0 and 1 but not 2 and 3. It stays visible the whole time
        // while a menu is open.
        if (qh > 0) {
            visible = (Game.frameCount % 4 < 2 || Game.menuOpen);
        }
        if (visible) {
            this.sprite.draw();
        }
        if (this.state == 26 && this.animBody != null && this.animBody.getSheet() == Game.images[4]) {
            // Gauge frame index, scaled to the remaining share of the stat. With 11 frames (bD =
            // 10), n = 200 and params[11] = 50, this gives 10 * 150 / 200 = 7. n must not be zero,
            // or the division throws.
            final int bD = this.animBody.getFrameCount() - 1;
            final int n = Player.statTable[Game.player.getStatIndex() * 6 + 3];
            final int n2 = bD * (n - this.params[11]) / n;
            // Frame 147 is painted first as the backing, and frame 146 at the scaled index is
            // painted over it.
            this.animBody.getSheet().paintFrame(clipTarget, 147, 0, this.screenX, this.screenY, 0);
            this.animBody.getSheet().paintFrame(clipTarget, 146, n2, this.screenX, this.screenY, 0);
        }
        if (Game.player.getTileCol() == 1 || Game.player.getTileCol() == 1) {
            this.render2(clipTarget);
        }
        Game.player.paintAttachments(clipTarget);
        Game.player.paintEffects(clipTarget);
        if (this.state == 79) {
            Overlay.drawHint(clipTarget);
        }
        // The prompt is drawn only in state 89 or 91, with no active dialog and with the player's
        // prompt enabled.
        if ((this.state == 89 || this.state == 91) && Game.activeDialog == null && Game.player.promptEnabled) {
            Overlay.drawPrompt(clipTarget);
        }
    }
    
    /**
     * When syncing to the target stored in params[2] succeeds, params[2] is cleared to -1 so the
     * wait is not repeated.
     */
    private void resetWaitFlag(final boolean b) {
        if (this.syncTo(this.params[2], b)) {
            this.params[2] = -1;
        }
    }
    
    /**
     * Returns a fixed-point point about three tiles to the far side of the given actor, on the
     * side away from this actor. It keeps the actor's offset within its tile. If a blocked tile is
     * hit, it steps back toward the actor one tile at a time. If the start or the search leaves
     * the map, it returns this actor's own position.
     */
    private int[] findNearbyFreePoint(final Actor actor) {
        final int[] array = new int[2];
        final int fromFixed = Game.fromFixed(actor.posX);
        final int fromFixed2 = Game.fromFixed(actor.posY);
        int i = fromFixed / Dimensions.tileWidth;
        final int n = fromFixed2 / Dimensions.tileHeight;
        final int n2 = fromFixed % Dimensions.tileWidth;
        final int n3 = fromFixed2 % Dimensions.tileHeight;
        // The direction is -1 when this actor is left of the other and +1 otherwise, so the search
        // starts on the opposite side.
        final int n4 = (this.posX - actor.posX < 0) ? -1 : 1;
        i += n4 * 3;
        if (!Game.isOutsideMap(i, n)) {
            while (this.isBlockedAt(Game.tileAt(i, n))) {
                if (Game.isOutsideMap(i, n)) {
                    array[0] = this.posX;
                    array[1] = this.posY;
                    return array;
                }
                i -= n4 * 1;
            }
            array[0] = Game.toFixed(n2 + i * Dimensions.tileWidth);
            array[1] = Game.toFixed(Dimensions.tileHeight * n + n3);
            this.applyParentOffset(array);
            clampToBounds(array);
            return array;
        }
        array[0] = this.posX;
        array[1] = this.posY;
        return array;
    }
    
    /**
     * Spawns a random unit variant (0-2) at this actor's position that spans from this actor to
     * the player. When b is true, params 4-9 hold screen coordinates. Otherwise they hold world
     * pixel coordinates. The peak point in params[8] and params[9] sits at the horizontal
     * midpoint, 70 pixels above the higher of the two actors.
     */
    private void setBlocking(final boolean b) {
        final int e = Game.randomBetween(0, 2);
        final Actor createUnit = createUnit(this.posX, this.posY, e);
        createUnit.state = 2;
        createUnit.depth = 100;
        createUnit.params[3] = (b ? 1 : 0);
        if (b) {
            createUnit.params[4] = Game.toScreenX(this.boxMinAt(0));
            createUnit.params[5] = Game.toScreenY(this.boxMaxAt(0));
            createUnit.params[8] = Game.toScreenX((this.posX + Game.player.posX) / 2);
            createUnit.params[9] = Game.toScreenY((this.posY < Game.player.posY) ? this.posY : Game.player.posY) - 70;
            createUnit.params[6] = Game.toScreenX(Game.player.posX);
            createUnit.params[7] = Game.toScreenY(Game.player.posY);
        }
        else {
            createUnit.params[4] = Game.fromFixed(this.boxMinAt(0));
            createUnit.params[5] = Game.fromFixed(this.boxMaxAt(0));
            createUnit.params[8] = Game.fromFixed((this.posX + Game.player.posX) / 2);
            createUnit.params[9] = Game.fromFixed((this.posY < Game.player.posY) ? this.posY : Game.player.posY) - 70;
            createUnit.params[6] = Game.fromFixed(Game.player.posX);
            createUnit.params[7] = Game.fromFixed(Game.player.posY);
        }
    }
    
    /**
     * Moves toward (n, n2) at speed n3 in fixed-point. Returns true on arrival, once within n3 >>
     * 8 tiles, or once the path is used up. On the first call it builds a path of turn points
     * starting at anchorPoint. Each later call moves one step toward the current node.
     */
    private boolean hasNear(final int n, final int n2, final int n3) {
        boolean b;
        if (Game.tileDistance(this.posX, this.posY, n, n2) <= n3 >> 8) {
            this.clearPath();
            b = true;
        }
        else {
            if (this.anchorPoint == null) {
                int posX = this.posX;
                int posY = this.posY;
                this.clearPath();
                this.anchorPoint = new PathNode(posX, posY);
                final PathNode path = this.anchorPoint;
                // A horizontal step is one tile width in 8.8 fixed-point. A vertical step is 256,
                // which is one unit in the same format.
                final int stepX = Dimensions.tileWidth << 8;
                boolean searchRight = true;
                int dx = 0;
                boolean searchDown = true;
                boolean searchUp = true;
                int dy = 0;
                boolean searchLeft = true;
                // Walk straight toward the target and step around obstacles, recording each turn.
                while (searchLeft || searchRight || searchUp || searchDown) {
                    int distX = n - posX;
                    int distY = n2 - posY;
                    if (Game.absValue(distX) < stepX) {
                        dx = 0;
                    }
                    else if (distX < 0) {
                        dx = -stepX;
                    }
                    else if (distX > 0) {
                        dx = stepX;
                    }
                    if (Game.absValue(distY) < 256) {
                        dy = 0;
                    }
                    else if (distY < 0) {
                        dy = -256;
                    }
                    else if (distY > 0) {
                        dy = 256;
                    }
                    if (dx == 0 && dy == 0) {
                        if (this.anchorPoint.next != null) {}
                        break;
                    }
                    boolean moved = false;
                    while (this.isWalkable(posX + dx, posY + dy)) {
                        posX += dx;
                        posY += dy;
                        distX = n - posX;
                        distY = n2 - posY;
                        // The straight run stops once the moving axis gets within one step of the
                        // target, so the next pass can change direction.
                        if ((dx != 0 && Game.absValue(distX) < stepX) || (dy != 0 && Game.absValue(distY) < 256)) {
                            moved = true;
                            break;
                        }
                        moved = true;
                    }
                    if (moved) {
                        appendLine(path, posX, posY);
                        if (this.isPathLong()) {
                            break;
                        }
                        if ((dx != 0 && Game.absValue(distX) < stepX) || (dy != 0 && Game.absValue(distY) < 256)) {
                            continue;
                        }
                    }
                    boolean foundSide = false;
                    searchRight = !this.isWalkable(posX, posY + dy);
                    final boolean preferLeft = searchRight && dx <= 0;
                    int sideStep = 0;
                    searchLeft = searchRight;
                    int rightHit = 0;
                    int leftHit = 0;
                    // Look sideways for a column from which the vertical step is free.
                    while (searchLeft || searchRight) {
                        ++sideStep;
                        if (searchLeft && leftHit == 0) {
                            if (!this.isWalkable(posX - stepX * sideStep, posY)) {
                                searchLeft = false;
                            }
                            if (searchLeft && this.isWalkable(posX - stepX * sideStep, posY + dy)) {
                                if (preferLeft) {
                                    searchRight = false;
                                    foundSide = true;
                                    break;
                                }
                                leftHit = sideStep;
                            }
                        }
                        else if (sideStep >= 8 && leftHit != 0) {
                            searchRight = false;
                            foundSide = true;
                            break;
                        }
                        if (searchRight && rightHit == 0) {
                            if (!this.isWalkable(stepX * sideStep + posX, posY)) {
                                searchRight = false;
                            }
                            if (searchRight && this.isWalkable(stepX * sideStep + posX, posY + dy)) {
                                if (!preferLeft) {
                                    foundSide = true;
                                    searchLeft = false;
                                    break;
                                }
                                rightHit = sideStep;
                            }
                        }
                        else if (sideStep >= 8 && rightHit != 0) {
                            foundSide = true;
                            searchLeft = false;
                            break;
                        }
                        if (!searchLeft && !searchRight) {
                            break;
                        }
                    }
                    if (!foundSide) {
                        boolean foundVertical = false;
                        final boolean preferUp = dy <= 0;
                        int upHit = 0;
                        searchUp = true;
                        searchDown = true;
                        int vertStep = 0;
                        int downHit = 0;
                        // No side opening: look up and down for a row from which the horizontal step is free.
                        while (searchUp || searchDown) {
                            ++vertStep;
                            if (searchUp && upHit == 0) {
                                if (!this.isWalkable(posX, posY - vertStep * 256)) {
                                    searchUp = false;
                                }
                                if (searchUp && this.isWalkable(posX + dx, posY - vertStep * 256)) {
                                    if (preferUp) {
                                        foundVertical = true;
                                        searchDown = false;
                                        break;
                                    }
                                    upHit = vertStep;
                                }
                            }
                            else if (vertStep >= 8 && upHit != 0) {
                                foundVertical = true;
                                searchDown = false;
                                break;
                            }
                            if (searchDown && downHit == 0) {
                                if (!this.isWalkable(posX, vertStep * 256 + posY)) {
                                    searchDown = false;
                                }
                                if (searchDown && this.isWalkable(posX + dx, vertStep * 256 + posY)) {
                                    if (!preferUp) {
                                        foundVertical = true;
                                        searchUp = false;
                                        break;
                                    }
                                    downHit = vertStep;
                                }
                            }
                            else if (vertStep >= 8 && downHit != 0) {
                                foundVertical = true;
                                searchUp = false;
                                break;
                            }
                        }
                        if (foundVertical) {
                            boolean shifted = false;
                            if (searchUp) {
                                if (upHit == 0) {
                                    upHit = vertStep;
                                }
                                // The path moves to the row just before the opening, records that
                                // corner, and then makes the diagonal step through the opening.
                                while (upHit > 1) {
                                    posY -= 256;
                                    --upHit;
                                    shifted = true;
                                }
                                if (shifted) {
                                    appendLine(path, posX, posY);
                                }
                                posX += dx;
                                posY -= 256;
                                appendLine(path, posX, posY);
                                if (this.isPathLong()) {
                                    break;
                                }
                            }
                            else if (searchDown) {
                                if (downHit == 0) {
                                    downHit = vertStep;
                                }
                                while (downHit > 1) {
                                    posY += 256;
                                    --downHit;
                                    shifted = true;
                                }
                                if (shifted) {
                                    appendLine(path, posX, posY);
                                }
                                posX += dx;
                                posY += 256;
                                appendLine(path, posX, posY);
                                if (this.isPathLong()) {
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        boolean shifted = false;
                        if (searchLeft) {
                            if (leftHit == 0) {
                                leftHit = sideStep;
                            }
                            while (leftHit > 1) {
                                posX -= stepX;
                                --leftHit;
                                shifted = true;
                            }
                            if (shifted) {
                                appendLine(path, posX, posY);
                            }
                            posX -= stepX;
                            posY += dy;
                            appendLine(path, posX, posY);
                            if (this.isPathLong()) {
                                break;
                            }
                        }
                        else if (searchRight) {
                            if (rightHit == 0) {
                                rightHit = sideStep;
                            }
                            while (rightHit > 1) {
                                posX += stepX;
                                --rightHit;
                                shifted = true;
                            }
                            if (shifted) {
                                appendLine(path, posX, posY);
                            }
                            posX += stepX;
                            posY += dy;
                            appendLine(path, posX, posY);
                            if (this.isPathLong()) {
                                break;
                            }
                        }
                    }
                }
            }
            boolean done;
            if (this.anchorPoint == null) {
                done = true;
            }
            else {
                // Each call moves one step toward the current node and advances to the next node
                // once it is reached. The path is finished when no node is left.
                if (this.isBlockedBy(this.anchorPoint.x, this.anchorPoint.y, n3)) {
                    this.anchorPoint = this.anchorPoint.next;
                }
                done = (this.anchorPoint == null);
            }
            if (done) {
                this.clearPath();
                b = true;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    private static Actor createMarker(final int n, final int n2, final int n3, final int n4) {
        return create(4, new short[] { 4, -1, (short)Game.fromFixed(n), (short)Game.fromFixed(n2), (short)n3, (short)n4, 0, 20, -1 });
    }
    
    /**
     * Moves this actor one step of length n3 toward (n, n2) and snaps it onto the target once both
     * axes are within n3 >> 8. It returns true when the actor is on the target. moveX and moveY
     * serve only as scratch here and are left at zero.
     */
    private boolean isBlockedBy(final int n, final int n2, final int n3) {
        boolean b;
        if (this.posX == n && this.posY == n2) {
            b = true;
        }
        else {
            final int scaleColor = Game.scaleColor(n - this.posX, n2 - this.posY);
            this.moveX = Game.cosFixed(scaleColor) * n3 >> 8;
            this.moveY = Game.sinFixed(scaleColor) * n3 >> 8;
            this.posX += this.moveX;
            this.posY += this.moveY;
            this.moveY = 0;
            this.moveX = 0;
            final int n4 = n3 >> 8;
            if (Game.absValue(this.posX - n >> 8) <= n4 && Game.absValue(this.posY - n2 >> 8) <= n4) {
                this.posX = n;
                this.posY = n2;
                b = true;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    /**
     * Cell states 16 and 17 turn into state 2 when the position falls in the lower half (quadrant
     * 2 or 3) or the upper half (quadrant 0 or 1) of its 2x2 block, respectively.
     */
    private void updateFrameState(final int n, final int n2, final int n3) {
        if (this.cells == null) {
            this.cells = new int[17];
        }
        // Quadrant (0-3) of the position inside a 2x2 block of grid cells.
        final int n4 = n2 / Grid.cellWidth % 2 + (n3 / Grid.cellHeight % 2 << 1);
        if (this.cells[n] == 16 && (n4 == 2 || n4 == 3)) {
            this.cells[n] = 2;
        }
        else if (this.cells[n] == 17 && (n4 == 0 || n4 == 1)) {
            this.cells[n] = 2;
        }
    }
    
    /**
     * Mode 0 only reports a tile of value 2. Mode 1 also accepts tile 3 while extra is below the
     * limit, and on a hit it records the tile, switches to state 2 and places the actor at a
     * random point inside that tile.
     */
    private boolean checkTileBlock(final int n, final int n2, final int n3) {
        switch (n) {
            case 0: {
                if (Game.tileAt(n2, n3) == 2) {
                    if (this.type == 2) {
                        this.params[13] = 2;
                    }
                    return true;
                }
                break;
            }
            case 1: {
                if (Game.tileAt(n2, n3) == 2 || (Game.tileAt(n2, n3) == 3 && this.extra < Dimensions.extraLimit)) {
                    this.params[13] = Game.tileAt(n2, n3);
                    this.state = 2;
                    if (this.params[3] == 0) {
                        this.posY = (Dimensions.tileHeight * n3 + Game.randomRange(0, Dimensions.tileHeight) << 8);
                        this.posY += this.params[12];
                    }
                    else if (this.params[4] == 0) {
                        this.posX = (Dimensions.tileWidth * n2 + Game.randomRange(0, Dimensions.tileWidth) << 8);
                    }
                    else if (this.params[3] != 0 && this.params[4] != 0) {
                        final int n5 = Dimensions.tileWidth * n2 + Game.randomRange(0, Dimensions.tileWidth);
                        // With both slopes set, y is derived from the chosen x along the line
                        // params[4]/params[3] through params[5] and params[6]. For example, slope
                        // 1/2 and dx = 20 give dy = 10.
                        final int n6 = (n5 - (this.params[5] >> 8)) * this.params[4] / this.params[3];
                        this.posX = n5 << 8;
                        this.posY = this.params[6] + (n6 << 8);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Draws every active actor whose depth lies in [n, n2) tinted with the palette, at its world
     * pixel position. The frame offsets are mirrored for a left facing and for flag bit 0x2.
     */
    public static void paintDepthRange(final int n, final int n2, final int palette) {
        for (int i = 0; i < Actor.activeCount; ++i) {
            final Actor actor = Game.drawListC[Actor.activeIndices[i]];
            if (actor.depth >= n && actor.depth < n2 && actor.sprite != null) {
                final Sprite2 bh = actor.sprite.getSheet();
                final int bb = actor.sprite.getAnim();
                final int u = bh.getOffsetX(bb, 0);
                final int v = bh.getOffsetY(bb, 0);
                final int n3 = actor.isFacingLeft() ? (-u) : u;
                final int n4 = ((actor.flags & 0x2) != 0x0) ? (-v) : v;
                bh.setPalette(actor.frame);
                Sprite.drawTinted(palette, actor.sprite.getSheet(), actor.sprite.getFrame(), n3 + Game.fromFixed(actor.posX), n4 + Game.fromFixed(actor.posY), actor.flags);
            }
        }
    }
    
    public static Actor createUnit(final int n, final int n2, final int n3) {
        return create(15, new short[] { 15, -1, (short)Game.fromFixed(n), (short)Game.fromFixed(n2), (short)n3, 0, 20, 1, -1 });
    }
    
    /**
     * On the first call (animId still -1) with a real frame for the current animation, the sprite
     * is reset to -1 first so that setAnim restarts it. The field animId stores the frame, not the
     * animation.
     */
    final void setAnim(final int animId, final int frame) {
        if (this.animId == -1 && frame != -1 && animId == this.getTileCol()) {
            this.sprite.setAnim(-1, 1);
        }
        this.sprite.setAnim(animId, frame);
        this.animId = frame;
    }
    
    /**
     * Returns 2 when there is no path or the path is used up, 1 while waiting at a reached node,
     * and 0 while still moving. Each call subtracts n2 from the node's wait time, and the next
     * node is looked up by its id.
     */
    public final int advancePath(final int n, final int n2) {
        int n3;
        if (this.anchorPoint == null) {
            n3 = 2;
        }
        else {
            if (this.isBlockedBy(this.anchorPoint.x, this.anchorPoint.y, n)) {
                final PathNode anchorPoint = this.anchorPoint;
                anchorPoint.prevFrame -= n2;
                if (anchorPoint.prevFrame <= 0) {
                    this.anchorPoint.saveFrame();
                    this.anchorPoint = findItemById(this.anchorPoint.costFrom);
                }
                else {
                    n3 = 1;
                    return n3;
                }
            }
            n3 = ((this.anchorPoint == null) ? 2 : 0);
        }
        return n3;
    }
    
    /**
     * Spreads the move over the animation's frame count. getFrameTotal must not return zero, or
     * the division throws.
     */
    public final void orderWalk(final int n, final int n2) {
        if (this.canFollow()) {
            this.lookAt(n, n2);
            this.startAnimAlt(17);
            this.moveX = (n - this.posX) / this.getFrameTotal();
            this.moveY = (n2 - this.posY) / this.getFrameTotal();
        }
    }
    
    public final void orderRun(final int n, final int n2) {
        if (this.canMoveFree()) {
            this.lookAt(n, n2);
            this.startAnimEnd(18);
            this.moveX = (n - this.posX) / this.getFrameTotal();
            this.moveY = (n2 - this.posY) / this.getFrameTotal();
        }
    }
    
    /**
     * Only the position is used. The new actor is linked to this one as its parent.
     */
    public final Actor spawnChild(final int n, final int n2, final int n3, final int n4, final boolean b) {
        final Actor create = create(33, new short[] { 33, -1, (short)Game.fromFixed(n), (short)Game.fromFixed(n2), 1, 0, 0, 20, 100, 1, -1, 0 });
        create.parent = this;
        return create;
    }
}
