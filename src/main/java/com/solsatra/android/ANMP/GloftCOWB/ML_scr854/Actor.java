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
    int state;
    int prevState;
    Sprite2 sprite;
    Sprite2 overlaySprite;
    Sprite2 shadowSprite;
    Sprite2 auxSprite;
    Behavior behavior;
    int parentState;
    ScriptTask script;
    Actor child;
    Actor parent;
    Actor partner;
    Actor anchor;
    int[] cellStates;
    PathNode follow;
    Actor target;
    public PathNode pathStart;
    int kind;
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
    int swayOffset;
    /**
     * Bit flags tested in this code: 0x1 is set on spawned drops to flip them, 0x10 is toggled by
     * updateInteraction2, 0x20 stops that toggle in mode 1, and 0x8000 makes spawnDrops return at
     * once.
     */
    int flags;
    /**
     * Slot meanings depend on the behaviour, and one slot is read differently by different
     * methods: params[7] is a target y in setTargetPosition, an interaction mode in
     * updateInteraction2 and a fade amount in state 4 of updateState5.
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
}
