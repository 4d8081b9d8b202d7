/*
 * Runtime objects of the game world: each instance carries sprites, a fixed-point position with 8
 * fractional bits (shifted right by 8 to get pixels or tiles) and a params array whose slot 0
 * picks the behaviour. create builds an instance, calls load and registers it with GameScreen.
 * Per-frame updates switch on state: 0 initialises, 1 moves, 2 finishes and spawns drops, 4 fades.
 * renderSprite turns a sprite frame into fixed-point bounds. The static fields are shared by all
 * instances: a packed array of path nodes searched by id, a queue of draw indices and a saved copy
 * of sprite frame data.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
    static int[][] frameTable;
    /**
     * Shared by every instance; the first kind 22 object painted while it is set restores its
     * sheet's frames and clears it, so only one object consumes each setting.
     */
    static boolean damageLocked;
    static boolean altTargetUsed;
    public static int cooldown;
    static boolean copyPathEnabled;
    static int[] altTargets;
    /**
     * Lookups treat the first null slot as the end of the list, so nodes must be stored from index
     * 0 with no gaps.
     */
    public static PathNode[] entities = new PathNode[1000];
    public static int entityCount = 0;
    static int[] savedBounds = new int[4];
    static int effectTimer = 0;
    static int activeCount = 0;
    /**
     * Filled by queueIndex with no bounds check, so the 501st call before activeCount is reset
     * throws ArrayIndexOutOfBoundsException.
     */
    static short[] activeIndices = new short[500];
    static int[] lineTo = new int[4];
    static int[] sharedPath = new int[4];
    public static boolean savedBoundsSet = false;
    public static int pathFrameSpan = 4;
    public static int[] frameChoices = new int[20];

    /**
     * Per-kind state number; for example, kind 30 blinks in states 5 and 20, and kind 25 is drawn
     * only in state 0.
     */
    int state;
    int prevState;
    Sprite2 sprite;
    Sprite2 overlaySprite;
    Sprite2 shadowSprite;
    Sprite2 auxSprite;
    int parentState;
    ScriptTask script;
    Actor child;
    Actor parent;
    /**
     * When non-null, kinds 26, 27, 30 and 31 draw through drawAttached instead of drawIcon.
     */
    Actor partner;
    Actor anchor;
    int[] cellStates;
    PathNode follow;
    Actor target;
    public PathNode pathStart;
    /**
     * Selects the branch in both paintTo and setVisible; -1 makes the next update call destroy.
     */
    int kind;
    /**
     * World coordinates; they are turned into screen pixels with GameEngine.toPixelX and toPixelY,
     * while pixelX and pixelY hold the drawing position.
     */
    int posX;
    int posY;
    int moveLimit;
    int offsetX;
    int offsetY;
    int velX;
    int velY;
    int stateCount;
    int frameIndex;
    int pixelX;
    int pixelY;
    /**
     * Vertical offset added to the drawing Y for kinds 1, 8 and 26 to 31, so the sprite moves
     * while shadows and outlines stay anchored at pixelY.
     */
    int swayOffset;
    /**
     * Bit flags tested in this code: 0x1 is set on spawned drops to flip them, 0x10 is toggled by
     * updateInteraction2, 0x20 stops that toggle in mode 1, and 0x8000 makes spawnDrops return at
     * once.
     */
    /**
     * Bit 4 makes the object pause while an instant dialog is open; 0x20000000, tested through
     * hasFlag, stops its animations from advancing.
     */
    int flags;
    /**
     * Slot meanings depend on the behaviour, and one slot is read differently by different
     * methods: params[7] is a target y in setTargetPosition, an interaction mode in
     * updateInteraction2 and a fade amount in state 4 of updateState5.
     */
    /**
     * Slot meanings depend on kind; for example, kind 7 stores frame triples from index 10, and
     * kind 16 keeps its screen position in slots 1 and 2.
     */
    int[] params;
    int opaqueCount;
    /**
     * First key of draw order in isSameOwner; moving projectiles set it to 21 and landed carry
     * items to 20.
     */
    int layer;
    Sprite2 sprite2;
    Sprite2 effectSprite;
    int[] params2;
    PathNode portal;
    /**
     * Compared against the player's hitBox2 in updateInteraction2 and against GameScreen.blockMask
     * in updateCameraLimit.
     */
    /**
     * Each rectangle has four ints; hitBox is refreshed by updateHitBox and tested against the
     * view rectangle, hitBox2 against the player's hitBox2, and bounds is filled by
     * updateBounds(0).
     */
    int[] hitBox = new int[4];
    int[] hitBox2 = new int[4];
    int[] drawBounds = new int[4];
    int[] aimPoint = new int[4];
    int aimIndex = -1;
    final int serial;
    final int greenMask;
    final int redMask;
    final int boundsH;
    final int boundsW;
    final int maxSpeed;
    int[][] pathNodes;
    final int defaultColor;
    final int highlightColor;
    final int hitDuration;

    /**
     * Every instance gets the same constant values, and pathNodes starts null until something
     * assigns it.
     */
    Actor() {
        this.serial = 0;
        this.greenMask = 65280;
        this.redMask = 16711680;
        this.boundsH = 40;
        this.boundsW = 25;
        this.maxSpeed = 6;
        this.pathNodes = (int[][]) null;
        this.defaultColor = 0;
        this.highlightColor = 16711680;
        this.hitDuration = 15;
    }

    /**
     * Converts both fixed-point coordinates to tile indices by dropping 8 fractional bits (x =
     * 0x1A80 gives tile 26) and returns isWalkableType of that tile's cost type.
     */
    public static boolean isBlockedAt(final int x, final int y) {
        return isWalkableType(GameScreen.tileCostAt(x >> 8, y >> 8));
    }

    /**
     * Stores the target in params[6..7], then blends it with the pixel position: params[8] is a
     * quarter of (x + pixelX) and params[9] three quarters of (y + pixelY). With x = 100 and
     * pixelX = 20, params[8] is 120 / 4 = 30; integer division truncates.
     */
    private void setTargetPosition(final int x, final int y) {
        params[6] = x;
        params[7] = y;
        params[8] = (params[6] + pixelX) * 1 / 4;
        params[9] = (params[7] + pixelY) * 3 / 4;
    }

    /**
     * Kind 0 builds a Hero. Kind 2 returns null once GameScreen.effectCount reaches 100, so
     * callers must handle null. Every other kind builds a plain Actor. After load, a kind 19 actor
     * whose params[0] is 24 becomes GameScreen.hoverUnit. Kind 102 is built but never added to the
     * entity list. The second argument is ignored.
     */
    public static Actor create(final int kind, final int unused, final short[] data) {
        Actor actor;
        if (kind == 0) {
            actor = new Hero();
            actor.load(kind, data);
            GameScreen.addEntity(actor);
        } else if (kind == 2 && GameScreen.effectCount >= 100) {
            actor = null;
        } else {
            actor = new Actor();
            actor.load(kind, data);
            if (actor != null && actor.kind == 19 && actor.params[0] == 24) {
                GameScreen.hoverUnit = actor;
            }
            if (kind != 102) {
                GameScreen.addEntity(actor);
            }
        }
        return actor;
    }

    /**
     * Always measures sprite2. A null sprite2 fails in renderSprite.
     */
    private void computeSpriteBounds(final int frame, final int module, final int mode, final int[] bounds, final int flip) {
        renderSprite(sprite2, frame, module, mode, bounds, flip);
    }

    /**
     * For the listed types, the effect sprite is anchored at the pixel position. Its bit 1 flag is
     * set while the angle in params[14] lies in the Angles flip window, and then it is updated.
     * Any other type draws a fading trail of params[18] segments. Each segment steps back from (x,
     * y) by minus twice the direction cosine and sine, and frame 3 is drawn last as the head.
     */
    private void drawPart(final Graphics graphics, final int x, final int y, final int type) {
        if (this.effectSprite != null) {
            final Sprite frames = this.effectSprite.getSprite();
            if (type != 0 && type != 1 && type != 34 && type != 2 && type != 3 && type != 8 && type != 9 && type != -1) {
                final int stepX = MathUtil.cosDir(this.params[14]) * -2;
                final int stepY = MathUtil.sinDir(this.params[14]) * -2;
                // While the angle is inside the trail window, the trail shortens by 2 on each
                // call. The floor below keeps it at 2 or more.
                if (this.params[14] > Angles.trailStart && this.params[14] < Angles.trailEnd) {
                    this.params[18] -= 2;
                }
                if (this.params[18] < 2) {
                    this.params[18] = 2;
                }
                int trailX = x;
                int trailY = y;
                // Fading trail drawn behind the projectile
                for (int i = 0; i < this.params[18]; ++i) {
                    // Alpha falls linearly along the trail. With params[18] = 4 the segments get
                    // 128, 96, 64 and 32.
                    frames.setAlpha(0, (this.params[18] - i) * 128 / this.params[18]);
                    trailX += stepX;
                    trailY += stepY;
                    frames.drawFrame(graphics, 2, 0, GameScreen.toTileX(trailX), GameScreen.toTileY(trailY), 0);
                }
                // Restores full alpha so the head, and any later draw using this Sprite, is not
                // left faded.
                frames.setAlpha(0, 255);
                frames.drawFrame(graphics, 3, 0, GameScreen.toTileX(x), GameScreen.toTileY(y), 0);
            }
            else {
                if (this.params[14] > Angles.flipStart && this.params[14] < Angles.flipEnd) {
                    this.effectSprite.flags |= 1;
                }
                else {
                    this.effectSprite.flags &= ~1;
                }
                this.effectSprite.setAnchor(this.pixelX, this.pixelY);
                this.effectSprite.update();
            }
        }
    }

    /**
     * Walks from the given node to the tail of its next chain and links a new node holding (posX,
     * posY) there. The start node must be non-null, and the cost grows with the chain length.
     */
    private void appendEntity(PathNode next, final int posX, final int posY) {
        final PathNode entity = new PathNode(posX, posY);
        while (true) {
            final PathNode entityRef = next;
            if (entityRef.next == null) {
                break;
            }
            next = entityRef.next;
        }
        next.next = entity;
    }

    /**
     * Mode 4 measures the frame and turns its right and bottom edges into width and height. Other
     * modes let drawSpriteFrame fill bounds in the same x, y, width, height form. The offset in
     * pixels is added next. Unless scaleBounds takes over, the position is added and width and
     * height become right and bottom edges.
     */
    private void renderSprite(final Sprite2 source, final int frame, final int module, final int mode, final int[] bounds, final int flip) {
        if (mode == 4) {
            source.getSprite().computeFrameBounds(bounds, frame, module, 0, 0, flip & 0x7);
            bounds[2] -= bounds[0];
            bounds[3] -= bounds[1];
        }
        else {
            source.getSprite().drawSpriteFrame(frame, module, mode, bounds, flip & 0x7);
        }
        bounds[0] += this.offsetX >> 8;
        bounds[1] += this.offsetY >> 8;
        final int animFrame = this.getAnimFrame();
        // scaleBounds handles placement whenever the anim frame is positive and not 100. Only
        // frames of 0 or less, or exactly 100, take the plain translation below.
        if (animFrame > 0 && animFrame != 100) {
            scaleBounds(animFrame, mode, bounds);
        }
        else {
            // Example: bounds {-10, -20, 20, 40} with zero offset and posX = 0x6400 (100 px) give
            // left 90 and right 110.
            bounds[0] += this.posX >> 8;
            bounds[1] += this.posY >> 8;
            bounds[2] += bounds[0];
            bounds[3] += bounds[1];
        }
        // Back to fixed point
        bounds[0] <<= 8;
        bounds[1] <<= 8;
        bounds[2] <<= 8;
        bounds[3] <<= 8;
        // Sway shifts only the vertical edges. It is skipped in mode 1 and for actors that are not
        // alive.
        if (this.swayOffset != 0 && mode != 1 && this.isAlive()) {
            bounds[1] += this.swayOffset << 8;
            bounds[3] += this.swayOffset << 8;
        }
    }

    // Bubble-sorts the first count indices by draw order.
    static void fillShorts(final short[] array, final int count) {
        // The stored shorts index GameScreen.extraSprites. A pair swaps only when isSameOwner is
        // true, so the result ascends by layer, then y, then x, and ties keep their order. A pass
        // with no swap ends the sort early, and a count of 0 or 1 does nothing.
        for (int i = 0; i < count - 1; ++i) {
            boolean sorted = true;
            for (int j = 0; j < count - 1 - i; ++j) {
                final short first = array[j];
                final short second = array[j + 1];
                if (isSameOwner(GameScreen.extraSprites[first], GameScreen.extraSprites[second])) {
                    array[j] = second;
                    array[j + 1] = first;
                    sorted = false;
                }
            }
            if (sorted) {
                break;
            }
        }
    }

    /**
     * Passes 0 for create's ignored middle argument.
     */
    public static Actor createFromTable(final int kind, final short[] data) {
        return create(kind, 0, data);
    }

    /**
     * Draws only while the position is inside GameScreen.blockMask and differs from params[5..6].
     * With debug drawing on, it also outlines in red the segment params[8..11], the same segment
     * hasLineOfSight tests during flight.
     */
    private void drawDebug(final Graphics graphics, final int type) {
        if (GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask) && (this.params[5] != this.posX || this.params[6] != this.posY)) {
            this.drawPart(graphics, this.posX, this.posY, type);
            if (GameScreen.isDebugDraw) {
                final int toTileX = GameScreen.toTileX(this.params[8]);
                final int toTileY = GameScreen.toTileY(this.params[9]);
                final int toTileX2 = GameScreen.toTileX(this.params[10]);
                final int toTileY2 = GameScreen.toTileY(this.params[11]);
                graphics.setColor(16711680);
                MathUtil.drawRectOutline(graphics, toTileX, toTileY, toTileX2, toTileY2);
            }
        }
    }

    /**
     * Keeps a deep copy of every frame's data so restoreFrames can undo later edits to the sprite,
     * such as those made by fillFrames. Each call replaces the previous copy.
     */
    static void loadPlayerData(final Sprite sprite) {
        final int frameCount = sprite.frameCount;
        Actor.frameTable = new int[sprite.frameCount][];
        for (int i = 0; i < frameCount; ++i) {
            final int[] array = new int[sprite.frameData[i].length];
            Actor.frameTable[i] = array;
            System.arraycopy(sprite.frameData[i], 0, array, 0, array.length);
        }
    }

    /**
     * Negative ids return null at once. Otherwise it scans linearly and stops at the first empty
     * slot, so nodes stored after a gap are never found.
     */
    public static PathNode findEntityById(final int id) {
        if (id >= 0) {
            for (int i = 0; i < Actor.entities.length; ++i) {
                if (Actor.entities[i] == null) {
                    return null;
                }
                if (Actor.entities[i].id == id) {
                    return Actor.entities[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Odd values give 0 and even values give 4; for example 3 gives 0 and 6 gives 4.
     */
    public static int getFacing(final int value) {
        return ((value & 0x1) != 0x0) ? 0 : 4;
    }

    static boolean isSpecialType(final int type) {
        return type == 18;
    }

    /**
     * Membership list of tile cost types; any type not listed returns false.
     */
    static boolean isWalkableType(final int type) {
        return type == 1 || type == 18 || type == 4 || type == 5 || type == 6 || type == 7 || type == 11 || type == 9 || type == 10 || type == 8 || type == 16 || type == 17 || type == 19;
    }

    /**
     * Returns a fixed amount for each type code, and codes not listed return 0. Types 0 to 2 read
     * the levelParams table at player level × 6 + 2, which is one row of six entries per level.
     * Types 4 and 5 multiply that entry by the player's attackScale.
     */
    static int getPrice(final int type) {
        // Drawn on every call, whatever the type, so each call uses up one random number even
        // though only type 8 reads it (40 or 80).
        final int multiplier = MathUtil.randomInt(0, 100) > 50 ? 2 : 1;
        int level;
        switch (type) {
            case 0:
            case 1:
            case 2: {
                level = Tables.levelParams[GameScreen.player.getLevel() * 6 + 2];
                break;
            }
            case 3: {
                level = 0;
                break;
            }
            case 4:
            case 5: {
                level = Tables.levelParams[GameScreen.player.getLevel() * 6 + 2] * GameScreen.player.attackScale;
                break;
            }
            case 7: {
                level = 10;
                break;
            }
            case 8: {
                level = multiplier * 40;
                break;
            }
            case 9: {
                level = 15;
                break;
            }
            case 11: {
                level = 20;
                break;
            }
            case 12: {
                level = 50;
                break;
            }
            case 14: {
                level = 5;
                break;
            }
            case 15: {
                level = 0;
                break;
            }
            case 16: {
                level = 30;
                break;
            }
            case 17: {
                level = 50;
                break;
            }
            case 18: {
                level = 50;
                break;
            }
            case 20: {
                level = 15;
                break;
            }
            case 21: {
                level = 10;
                break;
            }
            case 22:
            case 23: {
                level = 25;
                break;
            }
            case 25: {
                level = 35;
                break;
            }
            case 26: {
                level = 30;
                break;
            }
            case 27: {
                level = 10;
                break;
            }
            case 28: {
                level = 20;
                break;
            }
            case 29: {
                level = 25;
                break;
            }
            case 30: {
                level = 10;
                break;
            }
            case 32: {
                level = 50;
                break;
            }
            case 33: {
                level = 5;
                break;
            }
            case 34: {
                level = 20;
                break;
            }
            default: {
                level = 0;
                break;
            }
        }
        return level;
    }

    /**
     * Appends with a post-increment. Callers reset activeCount; nothing here does.
     */
    public static void queueIndex(final int index) {
        Actor.activeIndices[Actor.activeCount++] = (short)index;
    }

    /**
     * Codes 0 to 2 add 10, 50 or 100 to baseScore and increment counters2[2]. Codes 3 to 6 and 10
     * raise the player's params[2] by 20, 30, 40, 80 or 100 percent of params[1], with truncation:
     * params[1] = 250 and code 4 add 75. Codes 7, 13, 15 and 16 apply a powerup, and code 9
     * unlocks a map. Unknown codes change nothing except the cap below.
     */
    public static void applyReward(final int reward) {
        switch (reward) {
            case 0: {
                GameScreen.baseScore += 10;
                GameScreen.counters2[2]++;
                GameScreen.startScroll(40);
                break;
            }
            case 1: {
                GameScreen.baseScore += 50;
                GameScreen.counters2[2]++;
                GameScreen.startScroll(40);
                break;
            }
            case 2: {
                GameScreen.baseScore += 100;
                GameScreen.counters2[2]++;
                GameScreen.startScroll(40);
                break;
            }
            case 3: {
                GameScreen.player.params[2] += GameScreen.player.params[1] * 20 / 100;
                GameScreen.startScroll(39);
                break;
            }
            case 4: {
                GameScreen.player.params[2] += GameScreen.player.params[1] * 30 / 100;
                GameScreen.startScroll(39);
                break;
            }
            case 5: {
                GameScreen.player.params[2] += GameScreen.player.params[1] * 40 / 100;
                GameScreen.startScroll(39);
                break;
            }
            case 6: {
                GameScreen.player.params[2] += GameScreen.player.params[1] * 80 / 100;
                GameScreen.startScroll(39);
                break;
            }
            case 7: {
                GameScreen.player.applyPowerup(2);
                break;
            }
            case 9: {
                GameScreen.player.unlockMap(1);
                GameScreen.startScroll(41);
                break;
            }
            case 10: {
                GameScreen.player.params[2] += GameScreen.player.params[1] * 100 / 100;
                GameScreen.startScroll(39);
                break;
            }
            case 13: {
                GameScreen.player.applyPowerup(3);
                break;
            }
            case 14: {
                GameScreen.startScroll(41);
                break;
            }
            case 15: {
                GameScreen.player.applyPowerup(5);
                break;
            }
            case 16: {
                GameScreen.player.applyPowerup(4);
                break;
            }
            default: {
                break;
            }
        }
        // Runs for every code, so params[2] never ends above params[1] after this call.
        if (GameScreen.player.params[2] > GameScreen.player.params[1]) {
            GameScreen.player.params[2] = GameScreen.player.params[1];
        }
    }

    /**
     * Follows a chain of kind 20 actors, each naming the next by id in params[9], and puts each
     * one into state 3. It stops only when a lookup returns null or the found actor is not kind
     * 20.
     */
    public static void refreshChain(final int id) {
        for (Actor actor = GameScreen.findEntityById(id); actor != null && actor.kind == 20; actor = GameScreen.findEntityById(actor.params[9])) {
            actor.enterState(3);
        }
    }

    /**
     * Requires loadPlayerData to have run on a sprite with at least this many frames. Each frame
     * gets a fresh copy, so frameTable stays intact for further restores.
     */
    static void restoreFrames(final Sprite sprite) {
        final int frameCount = sprite.frameCount;
        for (int i = 0; i < frameCount; ++i) {
            final int[] array = new int[Actor.frameTable[i].length];
            sprite.frameData[i] = array;
            System.arraycopy(Actor.frameTable[i], 0, array, 0, array.length);
        }
    }

    // True when the first actor is drawn after the second (layer, then y, then x).
    static boolean isSameOwner(final Actor actor, final Actor actor2) {
        // Equal layer, y and x give false, which keeps the bubble sort in fillShorts stable.
        return actor.layer > actor2.layer || (actor.layer == actor2.layer && actor.posY > actor2.posY) || (actor.layer == actor2.layer && actor.posY == actor2.posY && actor.posX > actor2.posX);
    }

    /**
     * Back-links children to parents: each node with a non-negative parentX gets its id written
     * into that parent's parentY. When several children name the same parent, the last one in the
     * array wins.
     */
    public static void linkEntities() {
        for (int i = 0; i < Actor.entities.length && Actor.entities[i] != null; ++i) {
            if (Actor.entities[i].parentX >= 0) {
                final PathNode entityById = findEntityById(Actor.entities[i].parentX);
                if (entityById != null) {
                    entityById.parentY = Actor.entities[i].id;
                }
            }
        }
    }

    /**
     * Copies frame 2's data into every frame, frame 2 included, so the sprite needs at least three
     * frames. Call loadPlayerData first if the original frames must come back later.
     */
    static void fillFrames(final Sprite sprite) {
        final int frameCount = sprite.frameCount;
        final int length = sprite.frameData[2].length;
        for (int i = 0; i < frameCount; ++i) {
            final int[] array = new int[length];
            sprite.frameData[i] = array;
            System.arraycopy(sprite.frameData[2], 0, array, 0, length);
        }
    }

    /**
     * params[7] selects the mode. params[3] latches to 1 once the player's hitBox2 has overlapped
     * this hitBox. After the player leaves, params[4] = 1 kills the actor; otherwise flag 0x10 is
     * set and the effect sprite dropped. Mode 1 does not set 0x10 on leaving. Mode 4 dies once
     * containsRect reports this hitBox within blockMask. Other modes do nothing.
     */
    private void updateInteraction2() {
        switch (this.params[7]) {
            case 0: {
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    this.flags &= ~0x10;
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markDead();
                        this.effectSprite = null;
                        break;
                    }
                    this.flags |= 0x10;
                    this.effectSprite = null;
                }
                break;
            }
            case 1: {
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    // Unless flag 0x20 pins it, flag 0x10 is set only while the player has a child
                    // lacking 0x10, and cleared otherwise.
                    if ((this.flags & 0x20) == 0) {
                        if (GameScreen.player.child != null && (GameScreen.player.child.flags & 0x10) == 0) {
                            this.flags |= 0x10;
                        }
                        else {
                            this.flags &= ~0x10;
                        }
                    }
                    this.params[3] = 1;
                    return;
                }
                if (this.params[3] == 1 && this.params[4] == 1) {
                    this.markDead();
                    this.effectSprite = null;
                }
                return;
            }
            case 2:
            case 5: {
                break;
            }
            case 4: {
                if (GameScreen.containsRect(this.hitBox, GameScreen.blockMask)) {
                    this.markDead();
                }
                return;
            }
            default: {
                return;
            }
        }
        // Cases 0, 2 and 5 continue here
        if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
            this.flags &= ~0x10;
            this.params[3] = 1;
        }
        else if (this.params[3] == 1) {
            if (this.params[4] == 1) {
                this.markDead();
                this.effectSprite = null;
            }
            else {
                this.flags |= 0x10;
                this.effectSprite = null;
            }
        }
    }

    private void updateSpawn() {
        switch (this.params[0]) {
            case 0: {
                // activeCutscene is cleared first, so the null test below always creates a new
                // ScriptTask when params[1] is positive.
                GameScreen.activeCutscene = null;
                // A params[1] of zero or less, or an id that ScriptTask.indexOfId cannot find,
                // leaves the actor alive and it tries again on the next update.
                if (this.params[1] <= 0) {
                    break;
                }
                if (GameScreen.activeCutscene == null) {
                    GameScreen.activeCutscene = new ScriptTask();
                }
                if (GameScreen.activeCutscene.isRunning()) {
                    break;
                }
                final int scriptIndex = ScriptTask.indexOfId(this.params[1]);
                if (scriptIndex < 0) {
                    break;
                }
                GameScreen.activeCutscene.loadScript(scriptIndex);
                GameScreen.activeCutscene.activate();
                // Only when both flags are set are they cleared together and the script marked
                // suppressed.
                if (GameScreen.initialized2 && GameScreen.musicPlaying) {
                    GameScreen.musicPlaying = false;
                    GameScreen.initialized2 = false;
                    GameScreen.activeCutscene.suppressed = true;
                }
                // The actor dies right after starting its script, so each trigger fires once.
                Actor.effectTimer = 0;
                this.markDead();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void updateByType() {
        // The listed subtype codes run the projectile state machine in updateState5, and all other
        // codes do nothing here.
        switch (this.params[0]) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
            case 22:
            case 23:
            case 34:
            case -1:
            case 3:
            case 10:
            case 14:
            case 16:
            case 19:
            case 21:
            case 24:
            case 30: {
                this.updateState5();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs each frame in state 1 and sets state 2 when the flight ends. Type 19 first takes its
     * horizontal speed from the player's speedScale. Type 2 only waits for its effect animation to
     * finish. For other types, except carry items, leaving blockMask ends the flight with
     * params[17] = 0. Type 17 then snaps to the nearer blockMask edge and sets params[17] = 1.
     */
    private void updateMovement2() {
        if (this.params[0] == 19) {
            this.velX = GameScreen.player.speedScale;
            this.applyVelocity();
        }
        if (this.params[0] == 2) {
            if (this.effectSprite.isFinished()) {
                this.state = 2;
            }
        }
        else if (!this.isCarryItem() && !GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask)) {
            this.params[17] = 0;
            if (this.params[0] == 17) {
                // params[1] is compared with the pixel position here. A start left of the actor
                // snaps it to the right edge, blockMask[2].
                if (this.params[1] < this.posX >> 8) {
                    this.posX = GameScreen.blockMask[2];
                }
                else {
                    this.posX = GameScreen.blockMask[0];
                }
                this.params[17] = 1;
            }
            this.state = 2;
        }
        else {
            if (this.isCarryItem()) {
                // Carry items follow a 16-step curve from (params[1], params[2]) to (params[19],
                // params[20]) through a control point at the mid x, 50 above the higher end. Start
                // (0, 200) and end (100, 150) give control point (50, 100). Animation 9 plays for
                // steps 5 to 11 and 10 from step 12.
                if (++this.params[21] <= 16) {
                    final int midX = (this.params[1] + this.params[19]) / 2;
                    final int peakY = ((this.params[2] < this.params[20]) ? this.params[2] : this.params[20]) - 50;
                    MathUtil.interpolate(this.params[1], this.params[2], midX, peakY, this.params[19], this.params[20], this.params[21] * MathUtil.fixedOne / 16);
                    this.posX = MathUtil.toIntFixed(MathUtil.resultX);
                    this.posY = MathUtil.toIntFixed(MathUtil.resultY);
                    if (this.params[21] > 4 && this.params[21] < 12) {
                        this.effectSprite.playAnimation(9, -1);
                    }
                    else if (this.params[21] >= 12) {
                        this.effectSprite.playAnimation(10, -1);
                    }
                }
                else {
                    this.effectSprite.playAnimation(11, -1);
                    if (this.params[0] == 23) {
                        this.createProjectile(this.posX, this.posY);
                    }
                    // Countdown read by spawnDrops to keep the landed item for up to 160 more
                    // updates.
                    this.params[22] = 160;
                    this.state = 2;
                }
            }
            else {
                // The base speed is params[3]. A tracking cutscene adds its last x delta, and a
                // non-zero scrollX replaces that sum with params[3] plus scrollX, so scrolling
                // wins when both apply.
                int speedX = this.params[3];
                if (GameScreen.activeCutscene != null && GameScreen.activeCutscene.trackingOn) {
                    speedX = this.params[3] + (GameScreen.activeCutscene.lastDeltaX << 8);
                }
                if (GameScreen.scrollX != 0) {
                    speedX = this.params[3] + (GameScreen.scrollX << 8);
                }
                this.posX += speedX / GameScreen.scaleDivisor;
                this.posY += this.params[4] / GameScreen.scaleDivisor;
                // Both ends of the params[8..11] segment move by the same step as the actor, so
                // the sight test follows it.
                this.params[10] += speedX / GameScreen.scaleDivisor;
                this.params[11] += this.params[4] / GameScreen.scaleDivisor;
                this.params[8] += speedX / GameScreen.scaleDivisor;
                this.params[9] += this.params[4] / GameScreen.scaleDivisor;
                this.moveLimit -= 256 / GameScreen.scaleDivisor;
                this.layer = 21;
                // Once the actor is more than 70 away, the trail origin params[5..6] is dragged
                // along with it.
                if (GameScreen.distance(this.posX, this.posY, this.params[5], this.params[6]) > 70) {
                    this.params[5] += speedX / GameScreen.scaleDivisor;
                    this.params[6] += this.params[4] / GameScreen.scaleDivisor;
                }
                if (GameScreen.isMenuKey(this.params[0])) {}
            }
            // End tests: type 10 lands at params[15..16] when it reaches that y. Type 16 stops
            // beyond 160 from its start. Type 19 stops on rising to params[16] and skips the sight
            // test. Every other type stops when hasLineOfSight returns true for the segment.
            if (this.params[0] == 10) {
                if (this.posY >= this.params[16]) {
                    this.state = 2;
                    this.posX = this.params[15];
                    this.posY = this.params[16];
                }
            }
            else {
                if (this.params[0] == 16) {
                    if (GameScreen.distance(this.params[1] << 8, this.params[2] << 8, this.posX, this.posY) > 160) {
                        this.params[17] = 0;
                        this.state = 2;
                        return;
                    }
                }
                else if (this.params[0] == 19) {
                    if (this.posY <= this.params[16]) {
                        this.state = 2;
                        this.posY = this.params[16];
                    }
                    return;
                }
                if (this.hasLineOfSight(this.params[8], this.params[9], this.params[10], this.params[11], 1)) {
                    this.state = 2;
                    this.params[17] = 0;
                }
            }
        }
    }

    /**
     * Flag 0x8000 skips everything. A landed carry item dies once the params[22] countdown passes
     * zero or its frame leaves 11; any other actor dies at once. params[17] then chooses the drop.
     * Value 0 uses params[13]: 2 gives subtype 21, 3 gives 19 or 20 at random, and the drop takes
     * the player's two low flag bits. Value 1 gives subtype 0, value 2 gives 1 to 7 at random, and
     * both flip when the start lies left of the actor.
     */
    private void spawnDrops() {
        if ((this.flags & 0x8000) != 0x0) {
            return;
        }
        if (this.isCarryItem()) {
            this.layer = 20;
            this.sprite2 = null;
            if (--this.params[22] < 0 || this.effectSprite.getCurrentFrame() != 11) {
                this.markDead();
            }
        }
        else {
            this.markDead();
        }
        Actor spawnActorAt = null;
        switch (this.params[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 11:
            case 14:
            case 21:
            case 22:
            case 23:
            case 24:
            case 30:
            case 34: {
                if (this.params[17] == 0) {
                    if (this.params[13] == 2) {
                        spawnActorAt = GameScreen.spawnActorAt(this.params[15], this.params[16], 5, 21);
                    }
                    else if (this.params[13] == 3) {
                        spawnActorAt = GameScreen.spawnActorAt(this.params[15], this.params[16], 5, MathUtil.randomInt(0, 1) + 19);
                    }
                    if (spawnActorAt != null) {
                        spawnActorAt.flags = (GameScreen.player.flags & 0x3);
                    }
                    break;
                }
                if (this.params[17] == 1) {
                    final Actor spawnActorAt2 = GameScreen.spawnActorAt(this.params[15], this.params[16], 5, 0);
                    if (spawnActorAt2 != null && this.params[1] << 8 < this.posX) {
                        spawnActorAt2.flags |= 0x1;
                    }
                    break;
                }
                if (this.params[17] == 2) {
                    final Actor spawnActorAt3 = GameScreen.spawnActorAt(this.params[15], this.params[16], 5, MathUtil.randomInt(1, 7));
                    if (spawnActorAt3 != null && this.params[1] << 8 < this.posX) {
                        spawnActorAt3.flags |= 0x1;
                    }
                }
                break;
            }
            case 10: {
                final Actor spawnActorAt4 = GameScreen.spawnActorAt(this.posX, this.posY, 3, 12);
                if (spawnActorAt4 != null) {
                    spawnActorAt4.flags = (GameScreen.player.flags & 0x3);
                    GameScreen.queueDelayedAction(2, 4, 8);
                }
                break;
            }
            case 15: {
                GameScreen.spawnEffect(this.posX, this.posY, -1, false, false, false, 15);
                break;
            }
            case 16: {
                GameScreen.spawnActorAt(this.posX, this.posY, 5, 26);
                break;
            }
            case 17: {
                final Actor spawnActorAt5 = GameScreen.spawnActorAt(this.posX, this.posY, 3, 35);
                // params[1] is compared with posX directly here, without the shift used in the
                // case above.
                if (this.params[1] < this.posX) {
                    spawnActorAt5.setFacing(true);
                    break;
                }
                spawnActorAt5.setFacing(false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * State 0 saves the start position as the trail origin in params[5..6], advances the segment
     * end params[10..11] by one step using the same speed rules as flight, and moves to state 1.
     * State 1 flies, and state 2 spawns drops and ends the actor. State 4 fades: params[7] drops
     * by 20 per update, so a value of 100 lasts five updates before state 2.
     */
    private void updateState5() {
        switch (this.state) {
            case 0: {
                this.params[5] = this.posX;
                this.params[6] = this.posY;
                this.state = 1;
                int speedX = this.params[3];
                if (GameScreen.activeCutscene != null && GameScreen.activeCutscene.trackingOn) {
                    speedX = this.params[3] + (GameScreen.activeCutscene.lastDeltaX << 8);
                }
                if (GameScreen.scrollX != 0) {
                    speedX = this.params[3] + (GameScreen.scrollX << 8);
                }
                this.params[10] += speedX / GameScreen.scaleDivisor;
                this.params[11] += this.params[4] / GameScreen.scaleDivisor;
                break;
            }
            case 1: {
                updateMovement2();
                break;
            }
            case 2: {
                spawnDrops();
                break;
            }
            case 4: {
                this.sprite2.getSprite().setFrame(0, 1);
                if (this.params[7] <= 0) {
                    this.state = 2;
                    break;
                }
                GameScreen.animateSprite(this.sprite2.getSprite(), 0, this.params[7]);
                this.params[7] -= 20;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * While this hitBox overlaps blockMask, this actor becomes bannerSprite. Type 0 moves the
     * hero's left bound to its pixel x, clamped to mapSize[7..8], once the player is at or right
     * of it. Type 1 moves the right bound, clamped to mapSize[7] and mapSize[2], once the player
     * is at or left of it.
     */
    private void updateCameraLimit() {
        if (GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask)) {
            GameScreen.bannerSprite = this;
            if (this.params[0] == 0 && GameScreen.player.posX >= this.posX) {
                Hero.heroBounds[0] = this.posX >> 8;
                Hero.heroBounds[0] = GameScreen.clampToRange(Hero.heroBounds[0], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            else if (this.params[0] == 1 && GameScreen.player.posX <= this.posX) {
                Hero.heroBounds[2] = this.posX >> 8;
                Hero.heroBounds[2] = GameScreen.clampToRange(Hero.heroBounds[2], GameScreen.mapSize[7], GameScreen.mapSize[2]);
            }
        }
        else if (GameScreen.bannerSprite == this) {
            GameScreen.bannerSprite = null;
            Hero.heroBounds[0] = 0;
            Hero.heroBounds[1] = 0;
            Hero.heroBounds[2] = GameScreen.mapSize[2];
            Hero.heroBounds[3] = GameScreen.mapSize[3];
        }
    }

    /**
     * In states 0 and 1 the three helpers run every update. When sprite2 finishes, the actor dies,
     * and an actor still in state 0 also decrements GameScreen.pendingCount. That state test runs
     * after markDead.
     */
    private void updateLifecycle() {
        switch (this.state) {
            case 0:
            case 1: {
                this.getCellUnderneath();
                this.getSequenceLength();
                this.getLastFrame();
                if (this.sprite2 != null && this.sprite2.isFinished()) {
                    this.markDead();
                    if (this.state == 0) {
                        GameScreen.pendingCount--;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /*
    * Per-frame game object that is both drawn and updated according to its numeric kind code. paintTo
    * draws the current frame and branches on kind, and on sub-types kept in the params array, reading
    * the screen position from pixelX and pixelY. setVisible is the per-tick update: it advances the
    * attached sprite animations, runs the optional behavior and then calls one update routine per
    * kind. Both methods read shared static state in GameEngine (the player, the view rectangle, frame
    * ticks and counters), so what a kind does depends on the player's state as well as its own
    * fields. hitTest checks whether a target point is within reach, falling back to path following.
    */
    Sprite2 bubble;
    Sprite2 overlay;
    Sprite2 extraSprite;
    /**
     * Updated every tick in setVisible and dropped once it stops reporting ready; while non-null
     * and ids2 is 15, painting sets GameEngine.drawActors.
     */
    TextBubble behavior;
    /**
     * While set, kinds 1 and 33 draw nothing; kind 7 sub-type 40 consults it before being
     * destroyed.
     */
    Actor anchor2;
    public PathNode path;
    int frame;
    Sprite2 effect;
    int[] bounds = new int[4];

    /**
     * Draws one frame: refreshes the position (except for kind 25), resets stats, draws by kind,
     * then adds a shadow, actor and path extras. The early returns in kinds 2, 32, 202 and 203
     * also skip those trailing steps.
     */
    public void paintTo(Graphics graphics) {
        if (kind != 25) {
            saveHome();
        }
        resetStatsA();

        switch (kind) {
            case 0:
                // Kind 0 draws a full backdrop once the player is unlocked, and otherwise only the
                // path cells.
                if (GameScreen.player.unlocked) {
                    drawBackdrop(graphics);
                } else {
                    drawPathCells(graphics);
                }
                break;

            case 1:
                // Kind 1 is hidden while it is the player's partner or is anchored. The effect is
                // attached with the main sprite's drawFlags, so both share the same flag bits.
                if (GameScreen.player.partner == null || GameScreen.player.partner != this) {
                    if (anchor2 == null) {
                        drawIcon(graphics);
                        sprite2.setPosition(pixelX, pixelY + swayOffset);
                        setSpriteAnim(params[1]);
                        sprite2.setFrame(frame);
                        sprite2.draw();
                        resetSprite();
                        attachSpriteAtOrigin(effect, sprite2.drawFlags);
                    }
                }
                break;

            case 2:
                // Sub-types 16 and 17 draw nothing and skip the shadow and path steps at the end.
                if (params[0] == 16 || params[0] == 17)
                    return;

                if (effect != null) {
                    int t = state;
                    // && binds tighter than ||, so this means state 1, or state 2 together with a
                    // carry item.
                    if (t == 1 || t == 2 && isCarryItem()) {
                        t = params[0];
                        if (t == 15 || t == 21 || t == 30 || isCarryItem() || params[0] == 24) {
                            // Bit 0 of drawFlags is set when the angle in params[14] lies strictly
                            // between offset90 and offset270; -2 clears only that bit, so
                            // drawFlags 3 becomes 2.
                            if (params[14] > Tuning.offset90 && params[14] < Tuning.offset270)
                                effect.drawFlags |= 1;
                            else
                                effect.drawFlags &= -2;
                            effect.setPosition(pixelX, pixelY);
                            effect.draw();
                        } else {
                            drawDebug(graphics, params[0]);
                        }
                    }
                }

                if (sprite2 != null) {
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 4:
            case 13: {
                // Kinds 4 and 13 map params[0] through GameEngine.kindIds to a second code e that
                // picks the extras.
                sprite2.getSheet().setFrame(frame);
                int e = GameScreen.kindIds[params[0]];
                // Animation 16 is swapped for a per-language one; languageIndex 2 gives animation
                // 28.
                if (e == 27 && sprite2.getAnimation() == 16) {
                    sprite2.setAnimation(GameScreen.languageIndex + 26);
                }

                sprite2.setPosition(pixelX, pixelY);
                // The icon is drawn before the sprite, so the sprite appears on top of it.
                if (e == 15 || e == 37 || e == 20 || e == 35) {
                    drawIcon(graphics);
                }

                sprite2.draw();
                drawLabel(graphics);
                break;
            }

            case 5:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 7:
                switch (params[0]) {
                    case 3:
                        // Sub-type 3 with params[1] from 23 to 30 draws stored frames; a zero
                        // frame slot is skipped, and i=4 reads params[22..24]. The break only
                        // leaves the inner switch, so the common draw below still runs.
                        if (params[1] >= 23 && params[1] <= 30) {
                            // up to five frames stored as (frame, x, y) triples from params[10]
                            for (int i = 0; i < 5; i++) {
                                int base = i * 3 + 10;
                                if (params[base] != 0) {
                                    SpriteSheet sheet = sprite2.getSheet();
                                    sheet.drawFrame(graphics, params[base], 0, GameScreen.toPixelX(params[base + 1]), GameScreen.toPixelY(params[base + 2]), 0);
                                }
                            }
                            break;
                        }

                        // Sub-type 39 is destroyed once its hitBox leaves the view rectangle;
                        // drawing below still happens on that frame.
                        if (params[1] == 39) {
                            updateHitBox();
                            if (!GameScreen.rectsOverlap(hitBox, GameScreen.viewRect)) {
                                destroy();
                            }
                            break;
                        }

                        // Sub-type 40 is destroyed unless anchor2 passes the test in the next
                        // line; either way the code falls through to the common draw.
                        if (params[1] == 40) {
                            updateHitBox();
                            if (anchor2 != null && ((anchor2.flags &= 0x8000) == 0 && (anchor2.kind != 2 || anchor2.state != 2))) {
                                break;
                            }
                            destroy();
                        }
                        break;
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // beginEffect(6) and endEffect(6) bracket only the draw for sub-type 2 and must
                // stay paired.
                if (params[0] == 2) {
                    MathUtil.beginEffect(6);
                }
                sprite2.draw();
                if (params[0] == 2) {
                    MathUtil.endEffect(6);
                }
                break;

            case 8:
                // Kind 8 draws frame 4 of sprites2[11] as a base, an outline from the swaying
                // position down to the base, and then the sprite. Its effect is created once, from
                // sprites2[34], and reused.
                GameScreen.sprites2[11].drawFrame(graphics, 4, 0, pixelX, pixelY, 0);
                GameScreen.drawOutline(graphics, pixelX, pixelY + swayOffset, pixelX, pixelY, Point.colors3);
                attachSpriteAt(sprite2, pixelX, pixelY + swayOffset, sprite2.drawFlags);
                if (effect == null) {
                    effect = new Sprite2(GameScreen.sprites2[34], pixelX, pixelY);
                    effect.setOffset(51, -1);
                }
                attachSpriteAt(effect, pixelX, pixelY, 0);
                break;

            case 9:
                // params[7] chooses the anchoring: 2 follows the player's position, 5 takes Y from
                // the player's hitBox[1], and 4 uses its own position.
                if (params[7] == 2) {
                    pixelX = GameScreen.toPixelX(GameScreen.player.posX);
                    pixelY = GameScreen.toPixelY(GameScreen.player.posY);
                } else if (params[7] == 5) {
                    pixelX = GameScreen.toPixelX(GameScreen.player.posX);
                    pixelY = GameScreen.toPixelY(GameScreen.player.hitBox[1]);
                } else if (params[7] == 4) {
                    pixelX = GameScreen.toPixelX(posX);
                    // Only off-screen X values are replaced: -12 becomes 30 and 900 becomes 824,
                    // while 840 is kept.
                    if (pixelX < 0)
                        pixelX = 30;
                    else if (pixelX > 854)
                        pixelX = 824;

                    pixelY = GameScreen.toPixelY(posY);
                } else {
                    saveHome();
                    if (GameScreen.player.state == 44) {
                        pixelX += 0;
                        pixelY += 0;
                        if (pixelY < 15) {
                            pixelY += 0;
                        }
                    }

                    pixelY -= 0;
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // Inside this case kind is always 9. The sprite is hidden only when the player can
                // act and the exit sprite is in state 3 with a target whose posX differs from its
                // own.
                if (kind != 9 || !GameScreen.player.canAct() || GameScreen.exitSprite == null || GameScreen.exitSprite.state != 3 || GameScreen.exitSprite.target == null || GameScreen.exitSprite.target.posX == GameScreen.exitSprite.posX) {
                    sprite2.draw();
                } else {
                    MathUtil.log("1111111111111111");
                }

                if (effect != null) {
                    effect.draw();
                }

                // The badge sits 85 pixels above the sprite, and only for animation 51 with a
                // positive count.
                if (getAnimation() == 51 && GameScreen.badgeCount > 0) {
                    GameScreen.drawBadge(graphics, pixelX, pixelY - 80 - 5, GameScreen.badgeIcon, GameScreen.badgeCount);
                }
                break;

            case 10:
                // Kind 10 is drawn only when all three params match. It is pinned at y 240 to the
                // right edge (x 814) for params[7] 0 or the left edge (x 40) for 1; any other
                // value keeps pixelX.
                if (params[6] > 0 && params[5] == 1 && params[9] == 1) {
                    if (params[7] == 0) {
                        pixelX = 814;
                    } else if (params[7] == 1) {
                        pixelX = 40;
                    }

                    pixelY = 240;
                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 11:
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effect, sprite2.drawFlags);
                if (bubble != null) {
                    // The clip starts at y 20 while the bubble is drawn and is then restored to
                    // the full 854 by 480 area. The bubble's Y reads the player's partner, which
                    // must be non-null whenever bubble is set.
                    MathUtil.setClip(0, 20, 854, 480);
                    int b = GameScreen.player.partner.pixelY - 80;
                    attachSpriteAt(bubble, pixelX, b, sprite2.drawFlags);
                    MathUtil.setClip(0, 0, 854, 480);
                    // The bubble advances during painting, after it has been drawn, by the frame's
                    // ticks.
                    bubble.update(MathUtil.frameTicks);
                }

                drawTimerBar(graphics);
                break;

            case 15:
            case 23:
            case 28:
            case 29:
                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                // kind 15 blinks while params[2] is low
                if (kind != 15 || params[1] != 1 || params[2] > 16 * 2 || MathUtil.frameCounter % 4 >= 2 && !GameScreen.textTimer) {
                    sprite2.draw();
                }
                break;

            case 16:
                sprite2.getSheet().setFrame(frame);
                // Kind 16 takes its screen position from params[1] and params[2], not from pixelX
                // and pixelY.
                sprite2.setPosition(params[1], params[2]);
                sprite2.draw();
                break;

            case 19:
                if (params[0] == 34 && getAnimation() == 5) {
                    // For sub-type 34 in animation 5, an outline runs 120 pixels straight up from
                    // the sprite.
                    GameScreen.drawOutline(graphics, pixelX, pixelY, pixelX, pixelY - 120, Point.colors3);
                }

                sprite2.getSheet().setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                if (params[0] == 24) {
                    drawMotionEffect();
                }
                break;

            case 20:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                if (state == 3 && params[5] != 4) {
                    // In state 3, the outline's ends are offsets params[11..14] from the pixel
                    // position; params[5] equal to 4 suppresses it.
                    GameScreen.drawOutline(graphics, pixelX + params[11], pixelY + params[12], pixelX + params[13], pixelY + params[14], Point.colors4);
                }
                break;

            case 22:
                drawIcon(graphics);
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effect, sprite2.drawFlags);
                if (damageLocked) {
                    restoreFrames(getSheet());
                    damageLocked = false;
                }

                drawMotionEffect();
                updateMotionEffect();
                break;

            case 25:
                // Kind 25 is the only kind that skips saveHome at the start of paintTo, and it is
                // drawn only in state 0.
                if (state == 0) {
                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 26:
            case 27:
            case 30:
            case 31: {
                boolean visible = true;
                sprite2.setPosition(pixelX, pixelY + swayOffset);
                // Kinds 30, 31 and 27 notify their cell and choose an animation from params; kind
                // 26 does neither.
                if (kind == 30) {
                    // Kind 30 passes 1 when horizontal, 2 when params[10] is 2, and 0 otherwise.
                    if (isHorizontal()) {
                        notifyCellA(1);
                    } else if (params[10] == 2) {
                        notifyCellA(2);
                    } else {
                        notifyCellA(0);
                    }

                    setSpriteAnim(params[4]);
                } else if (kind == 31) {
                    notifyCellB(params[9]);
                    setSpriteAnim(params[3]);
                } else if (kind == 27) {
                    if (isModeFour()) {
                        notifyCellC(0);
                    } else {
                        notifyCellC(-1);
                    }

                    setSpriteAnim(params[3]);
                }

                if (partner != null) {
                    drawAttached(graphics);
                } else {
                    drawIcon(graphics);
                }

                getSheet().setFrame(frame);
                // blink once the current animation has finished in these states
                if (kind == 30) {
                    // One-shot flags force frame 4 (kinds 30 and 31) or frame 2 (kind 27) for one
                    // paint and then reset to 0. For kind 31 this happens only when it is not
                    // flagged, so params[4] stays 1 for the flagged overlay below.
                    if (params[5] == 1) {
                        getSheet().setFrame(4);
                        params[5] = 0;
                    }

                    if ((state == 5 || state == 20) && sprite2.isDone()) {
                        // This phase is the opposite of kind 15: it hides on counts 2 and 3 of
                        // every 4 (counter 6 hides, counter 5 shows) and stays visible while
                        // textTimer is true.
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.textTimer);
                    }
                } else if (kind == 31) {
                    if (params[4] == 1 && !isFlagged()) {
                        getSheet().setFrame(4);
                        params[4] = 0;
                    }

                    if ((state == 5 || state == 14) && sprite2.isDone()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.textTimer);
                    }
                } else if (kind == 27) {
                    if (params[4] == 1) {
                        getSheet().setFrame(2);
                        params[4] = 0;
                    }

                    if (state == 16 && sprite2.isDone()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.textTimer);
                    }
                }

                if (visible) {
                    sprite2.draw();
                }

                // The overlays are drawn after the main sprite so they appear on top of it.
                if (kind == 30 && isHorizontal()) {
                    drawHorizontalOverlay(graphics);
                }

                if (kind == 31 && isFlagged() && params[4] == 1) {
                    drawFlaggedOverlay(graphics);
                }

                resetSprite();
                drawMotionEffect();
                updateMotionEffect();
                // overlay advances during painting and is released once its animation is done;
                // until then it follows the pixel position.
                if (overlay != null) {
                    overlay.update(MathUtil.frameTicks);
                    if (overlay.isDone()) {
                        overlay = null;
                    } else {
                        overlay.setPosition(pixelX, pixelY);
                        overlay.draw();
                    }
                }

                // The effect is shown only while unfinished and while boundsValid rejects bounds.
                // It is placed at world X bounds[2] and Y from getMidY(0) and copies the sprite's
                // drawFlags.
                updateBounds(0);
                if (effect != null && !effect.isDone() && !GameScreen.boundsValid(bounds)) {
                    int bx = bounds[2];
                    int by = getMidY(0);
                    effect.drawFlags = sprite2.drawFlags;
                    effect.setPosition(GameScreen.toPixelX(bx), GameScreen.toPixelY(by));
                    effect.draw();
                }

                drawLabel(graphics);
                drawHealthBar(graphics);
                playEffect();
                break;
            }

            case 32:
                // In player states 22 and 23, kind 32 returns before drawing anything, including
                // the trailing extras.
                if (GameScreen.player.state == 22 || GameScreen.player.state == 23)
                    return;

                // The sprite is drawn only while hitBox2 overlaps the player's; for params[0] 160
                // this also forces the player's pose to 31 on each overlapping frame.
                if (GameScreen.rectsOverlap(hitBox2, GameScreen.player.hitBox2)) {
                    if (params[0] == 160) {
                        GameScreen.player.forcedPose = 31;
                    }

                    sprite2.getSheet().setFrame(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 33:
                if (GameScreen.player.partner != null && GameScreen.player.partner == this || anchor2 != null)
                    break;

                setSpriteAnim(params[0]);
                // Kind 33 only ever shows frames 0 and 1; any higher frame wraps to 0.
                if (frame >= 2)
                    frame = 0;
                sprite2.setFrame(frame);
                sprite2.setPosition(pixelX, pixelY);
                drawIcon(graphics);
                sprite2.draw();
                resetSprite();
                break;

            case 34:
                // Kind 34 is drawn only in player state 74 or while the player is blocked.
                if (GameScreen.player.state != 74 && !GameScreen.player.isBlocked())
                    break;

                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 35:
                drawIcon(graphics);
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setFrame(frame);
                sprite2.draw();
                resetSprite();
                break;

            case 36:
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setFrame(frame);
                sprite2.draw();
                // The effect is created lazily from sprites2[0] the first time this object is the
                // player's partner, and it is kept afterwards.
                if (GameScreen.player.partner == this) {
                    if (effect == null) {
                        effect = new Sprite2(GameScreen.sprites2[0], pixelX, pixelY);
                        effect.setOffset(184, -1);
                    }

                    attachSpriteAtOrigin(effect, sprite2.drawFlags);
                }
                resetSprite();
                break;

            case 37:
                // saveHome is called on the kind 36 partner to refresh its pixel position before
                // kind 37 copies it.
                if (GameScreen.player.partner != null && GameScreen.player.partner.kind == 36) {
                    GameScreen.player.partner.saveHome();
                    pixelX = GameScreen.player.partner.pixelX;
                    pixelY = GameScreen.player.partner.pixelY;
                }

                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 38:
            case 39:
                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 100:
                // Kind 100 forces its layer to 100 on every paint.
                layer = 100;
                if (params[0] == 6 && isActive()) {
                    drawTimer(graphics);
                }
                break;

            case 108:
                paintKind108();
                break;

            case 200:
                // Kinds 200 to 203 draw nothing and instead send MathUtil.eventCode with codes 1
                // to 4. Kind 200 handles the event itself when flag 4096 is set.
                if (GameScreen.hasFlag2(4096)) {
                    handleEvent(MathUtil.eventCode);
                } else {
                    Sprite2.sendEvent(MathUtil.eventCode, 1);
                }
                break;

            case 201:
                Sprite2.sendEvent(MathUtil.eventCode, 2);
                break;

            case 202:
                if (GameScreen.debugDraw)
                    return;

                Sprite2.sendEvent(MathUtil.eventCode, 4);
                break;

            case 203:
                if (GameScreen.debugDraw)
                    return;

                Sprite2.sendEvent(MathUtil.eventCode, 3);
                break;
        }

        // Shadows come after the kind's own drawing, so they are layered above it.
        if (kind == 0 || kind == 30 || kind == 31 || kind == 26 || kind == 1 || kind == 33) {
            drawShadow();
        }

        if (behavior != null && GameScreen.ids2 == 15) {
            GameScreen.drawActors = true;
        }

        if (GameScreen.showPanel) {
            drawPath();
        }
    }

    /**
     * Per-tick update. The elapsed ticks are divided by speedOverride in scaled mode, so 60 ticks
     * with an override of 2 give 30. The animations advance before the dialog pause and the
     * airborne gate, so paused objects keep animating.
     */
    void setVisible(boolean flip) {
        updateSpriteFlip();
        int dt = MathUtil.frameTicks;
        if (GameScreen.isScaled) {
            dt /= GameScreen.speedOverride;
        }

        if (!hasFlag(0x20000000)) {
            if (sprite2 != null) {
                sprite2.update(dt);
            }

            if (effect != null) {
                effect.update(dt);
            }

            if (extraSprite != null) {
                extraSprite.update(dt);
            }
        }

        // an open instant dialog pauses background actors
        if (GameScreen.dialog != null && GameScreen.dialog.isInstant() && kind != 103 && kind != 13 && (flags & 4) != 0)
            return;

        if (behavior != null) {
            behavior.update();
            // The behavior is dropped right after the update in which it stops reporting ready.
            if (!behavior.isReady()) {
                behavior = null;
            }
        }

        // When flip is true, only airborne objects reach their kind update; behavior and
        // animations have already run.
        if (flip && !isAirborne())
            return;

        // Kinds with no case here, such as 0, 35 or 200, get no per-kind update.
        switch (kind) {
            case -1:
                destroy();
                break;
            case 1:
                updateKind1();
                break;
            case 2:
                updateKind2();
                break;
            case 4:
                dispatchAction();
                break;
            case 5:
                updateKind5();
                break;
            case 7:
                updateKind7();
                break;
            case 8:
                updateKind8();
                break;
            case 9:
                updateKind9();
                break;
            case 10:
                updateKind10();
                break;
            case 11:
                updateKind11();
                break;
            // Kind 13 has no updateKind routine and uses pickRandomX instead.
            case 13:
                pickRandomX();
                break;
            case 15:
                updateKind15();
                break;
            case 16:
                updateKind16();
                break;
            case 19:
                updateKind19();
                break;
            case 20:
                updateKind20();
                break;
            case 22:
                updateKind22();
                break;
            case 23:
                updateKind23();
                break;
            case 25:
                updateKind25();
                break;
            case 26:
                updateKind26();
                break;
            case 27:
                updateKind27();
                break;
            case 28:
                updateKind28();
                break;
            case 30:
                updateKind30();
                break;
            case 31:
                updateKind31();
                break;
            case 32:
                updateKind32();
                break;
            case 33:
                updateKind33();
                break;
            case 34:
                updateKind34();
                break;
            case 36:
                updateKind36();
                break;
            case 37:
                updateKind37();
                break;
            case 38:
                updateKind38();
                break;
            case 39:
                updateKind39();
                break;
            case 100:
                updateKind100();
                break;
            case 101:
                updateKind101();
                break;
            case 103:
                updateKind103();
                break;
            case 104:
                updateKind104();
                break;
            case 105:
                updateKind105();
                break;
            case 106:
                updateKind106();
                break;
            case 107:
                updateKind107();
                break;
            case 108:
                updateKind108();
                break;
            case 109:
                updateKind109();
                break;
        }
    }

    /**
     * Returns true when the point (i, i2) is within i3 >> 8 of the position; for example, i3 2560
     * gives a reach of 10. Otherwise, when there is no path, hitTestRect is called first, and the
     * result then depends on advancePath(i3). The path is cleared on every true result.
     */
    public boolean hitTest(int i, int i2, int i3) {
        if (GameScreen.distance(posX, posY, i, i2) <= i3 >> 8) {
            clearPath();
            return true;
        }
        if (path == null) {
            hitTestRect(posX, posY, i, i2);
        }
        // A false result keeps the current path, so later calls can continue advancing it.
        if (!advancePath(i3)) {
            return false;
        }
        clearPath();
        return true;
    }
}
