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
    /**
     * Once drainHealth sets this, later drainHealth calls do nothing until other code clears it.
     */
    static boolean damageLocked;
    static boolean altTargetUsed;
    /**
     * Lowered by decayCooldown each frame and never left below zero.
     */
    /**
     * drawTimer reads this as milliseconds and resets it to zero once it is no longer positive.
     */
    /**
     * Static and shared by every actor; refreshState restarts it only after it has reached zero or
     * below.
     */
	
	/**
	 * Shared countdown read by updateMover: state 0 copies it into params[6], and wave mode 2
	 * compares it against a shrinking limit.
	 */
    /**
     * Shared by all actors. Link rule 6 calls tickCooldown and fires once this is zero or below.
     */
    public static int cooldown;
    /**
     * Gates resetStatsA: scratchBuffer is zeroed only while this is true, and the reset clears it,
     * so a second call does nothing.
     */
	
	/**
	 * When set, collideWithLinks grows scratchBuffer with each call's hitBox and tests that merged
	 * rectangle instead of this actor's own box.
	 */
    static boolean copyPathEnabled;
    /**
     * Lookups treat the first null slot as the end of the list, so nodes must be stored from index
     * 0 with no gaps.
     */
    /**
     * Shared by every Actor and filled only by kind 102 records in load. It holds at most 1000
     * nodes, and entityCount is the next free slot.
     */
    public static PathNode[] entities = new PathNode[1000];
    /**
     * load writes at this index and then increments it, so nodes keep the order their records were
     * loaded in.
     */
    public static int entityCount = 0;
    /**
     * Holds left, top, right and bottom in fixed-point units. drawSelection reads it only when
     * savedBoundsSet is true.
     */

    /**
     * Union of the rectangles passed to recordBounds by actors whose layer is in [-100, -60).
     * savedBoundsSet tells whether the first rectangle has been copied yet.
     */
    static int[] savedBounds = new int[4];
    /**
     * Read by trigger mode 4 of runTriggerEvent: while it is non-zero, a waiting countdown is
     * armed.
     */
    /**
     * render draws the player's ghost trail only while this is zero.
     */

    /**
     * Link rule 15 fires on any nonzero value.
     */

	/**
	 * Static, so every instance shares it; within this class it is only ever reset to 0, when
	 * checkPickup starts a cutscene.
	 */
    static int effectTimer = 0;
	
	/**
	 * Number of leading entries in activeIndices that collideWithLinks scans.
	 */
    static int activeCount = 0;
    /**
     * Filled by queueIndex with no bounds check, so the 501st call before activeCount is reset
     * throws ArrayIndexOutOfBoundsException.
     */
    /**
     * Fixed capacity of 500 entries; activeCount says how many are in use, and flushBuffer passes
     * only that prefix length to fillShorts.
     */
    /**
     * Indices into GameScreen.extraSprites. Only the first activeCount entries are valid, and
     * there is room for at most 500.
     */
	
	/**
	 * Indices into GameScreen.extraSprites, up to 500 of them; only the first activeCount entries
	 * are read.
	 */
    static short[] activeIndices = new short[500];
    static int[] lineTo = new int[4];
    /**
     * Static table shared by every actor: computePathAngle reads one four-int segment from it and
     * then sets it back to null, so each refresh is read only once.
     */
    /**
     * Static, so one table serves every actor; refreshPathTable overwrites it with the entry for
     * this actor's sprite id from the cell underneath.
     */
    static int[] sharedPath = new int[4];
    /**
     * Gates resetStatsB the same way for savedBounds.
     */
    public static boolean savedBoundsSet = false;
    public static int pathFrameSpan = 4;
    public static int[] frameChoices = new int[20];

    /**
     * Per-kind state number; for example, kind 30 blinks in states 5 and 20, and kind 25 is drawn
     * only in state 0.
     */
    /**
     * Per-kind state value. load sets it for several kinds (for example 3 for a kind 10 record
     * whose data[9] is 1) and leaves it as it was for the rest.
     */
    /**
     * Written at the end of enterState2 and leaveState, so during their switch it still holds the
     * previous state.
     */
    /**
     * updatePickup uses 0 (waiting to be touched), 1 (flying off along a curve), 2 (curving back
     * to rest) and 3 (destroy).
     */
	
	/**
	 * Step of the state machine in updateState3 or updateMover; each method gives the values its
	 * own meaning.
	 */
    int state;
    /**
     * updateBehavior2 compares this with candidate states so it does not repeat the last move, and
     * its state 3 returns to this state once back inside blockMask.
     */
    /**
     * State to return to when state 23 ends after 32 frames.
     */
    int prevState;
    Sprite sprite;
    Sprite overlaySprite;
    Sprite shadowSprite;
    Sprite auxSprite;
    int parentState;
    ScriptTask script;
	
	/**
	 * Set by updateMover from the entity id in params[4]; in mode 3 it is killed once the cooldown
	 * runs out or the wave is cleared.
	 */
    Actor child;
    Actor parent;
    /**
     * When non-null, kinds 26, 27, 30 and 31 draw through drawAttached instead of drawIcon.
     */
    /**
     * On the player, this is the zone actor that currently holds it. Zones test it against null
     * before claiming and against themselves before releasing.
     */
    /**
     * Linked actor; approachTarget may detach it, and tryInteract can borrow its rectangle.
     */          // --- relationships ---
    /**
     * Linked actor: when null, the ending states either count down to removal or hand out a reward
     * and remove this actor; startFling fills it on demand.
     */
    Actor partner;
    /**
     * On the player, the linked actor carried while trigger mode 33 holds it; it is set together
     * with partner and cleared together with it.
     */
    /**
     * Child actor spawned in combat state 12; the state waits until it reports dead, then clears
     * it.
     */
    Actor anchor;
    /**
     * Indexed by the DIR_ codes and tested through isWall.
     */
    /**
     * Allocated on the first computeTileIds call with 17 slots; see that method for which
     * neighbouring tile each slot holds.
     */
    /**
     * Allocated with 17 entries on the first computeTileIndex call. Slot 8 is the tile under the
     * actor; moveAndRevert tests slot 12 when moving with negative velX and slot 13 with positive
     * velX.
     */
    int[] cellStates;
    PathNode follow;
    /**
     * Actor this one chases; updateAi2 resets it to the player every active frame.
     */
    /**
     * Both state machines set this to GameScreen.player at the start of every active tick, so
     * other code sees the player here during a tick.
     */
    Actor target;
    public PathNode pathStart;
    /**
     * Selects the branch in both paintTo and setVisible; -1 makes the next update call destroy.
     */
    /**
     * The kind passed to load. Any kind the switch does not list is replaced by -1, which skips
     * sprite creation.
     */
    /**
     * Selects the per-kind branch in updateBounds and the interaction rules in tryInteract.
     */
    /**
     * hasActiveHazard treats kinds 30 and 31 as the ones that block state 10 of updateBehavior2.
     */
    int kind;
    /**
     * World coordinates; they are turned into screen pixels with GameScreen.toTileX and toTileY,
     * while pixelX and pixelY hold the drawing position.
     */
    /**
     * Fixed-point positions, compared directly with rectangle edges. The shift by 8 used
     * throughout (as in the seekTarget centre) converts whole units to this scale.
     */
    /**
     * Fixed point with 8 fractional bits: a stored coordinate of 10 becomes 10 << 8 = 2560.
     */
    /**
     * posX and posY are in fixed point, so 25600 means pixel 100.
     */
    /**
     * Pixel = posX >> 8 and tile column = pixel / 40; e.g. posX 25600 is pixel 100, tile 2.
     */

    /**
     * posX/posY are in the fixed-point units that scaleBounds shifts by 8. pixelX/pixelY are the
     * values tested against screen columns such as -80, 213 and 512.
     */
    /**
     * World position, in the same units that are shifted right by 8 to get the values written to
     * the player's slot arrays and grid cells.
     */
    int posX;             // world position — 24.8 fixed-point
    int posY;
    /**
     * Set to 12800 for kind 0 and to the unshifted data[6] for kind 2. Other kinds leave it as it
     * was.
     */
    int moveLimit;
    /**
     * Stored shifted left by 8 like posX and negated on each axis whose flip bit is set, by
     * updateOffsets.
     */
    int offsetX;          // frame offsets of the current animation frame
    int offsetY;
    /**
     * Fixed-point horizontal speed; handleEdgeHit probes posX + velX, one step ahead.
     */

    /**
     * accel is recomputed by updateFollowing to steer pixelX toward a target column. velX is set
     * from the player's runSpeed in several places.
     */
    int velX;             // --- position & movement ---
    int velY;
    int stateCount;
    int frameIndex;
    /**
     * Screen-space coordinates. The sweep in updateState2 steps pixelX by 10 and copies it back to
     * posX/posY with syncPositionFromGrid.
     */
    /**
     * load never assigns these. It only reads them as the start position of sprite2 and
     * effectSprite.
     */
    /**
     * pixelX and pixelY hold the position in pixels relative to the view; saveHome writes them and
     * resetX and resetY convert them back.
     */
    /**
     * Written by the curve movers and turned into posX/posY by syncPositionFromGrid.
     */
    /**
     * Screen-space position used by updateFloatMotion, held near 427 horizontally outside the
     * action phase and clamped to -854..1708 during it.
     */
    /**
     * The curves in tickAi write pixelX/pixelY and then call syncPositionFromGrid when
     * isActivated() is true; otherwise they write posX/posY directly.
     */
    int pixelX;           // pixel-precision position
    int pixelY;
    /**
     * Vertical offset added to the drawing Y for kinds 1, 8 and 26 to 31, so the sprite moves
     * while shadows and outlines stay anchored at pixelY.
     */
    /**
     * Vertical offset added to pixelY in attachSpriteAtOrigin and, after toPixel, to posY when
     * playEffectForState spawns its effect.
     */
    /**
     * Pixel shift added to the top and bottom of hitBox when nonzero and the actor is alive.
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
    /**
     * Bit flags, usually copied from the record. Some kinds OR in extra bits: kind 13 always gets
     * 65536, and in kind 28 bit 32 implies bit 16.
     */
    /**
     * Bit set changed only through setFlag, clearFlag and hasFlag, so several independent markers
     * share one int.
     */

    // Fields
    /**
     * Bit 0 (1) mirrors the sprite and negates offsetX, bit 1 (2) negates offsetY, 0x4 is set by
     * setDone, 0x4000 is read and cleared by consumeFlag16384, 0x10000 makes isJumping true.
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
    /**
     * Per-actor configuration. params[0] picks the behaviour in handleDoorEnter and updateState2,
     * and through keyCodes in dispatchAction. params[2] picks the trigger mode in runTriggerEvent,
     * and params[14] is the id of a linked entity. Several slots (4, 5, 7, 8) also serve as
     * runtime counters.
     */
    /**
     * Slot meanings depend on kind: isDefeated reads health from slot 1 for kinds 26, 27, 30 and
     * 31, and from slot 2 for kind 22.
     */
    /**
     * Its length and the meaning of each slot depend on kind. Kinds 29, 102 and 200 to 203 never
     * assign it in load.
     */
    /**
     * Slots are reused with different meanings by each transition family; for example, bumpInto
     * subtracts damage from slot 3 or slot 1, and countdownAndTransition counts down slot 1.
     */
    /**
     * Per-kind parameters; an index means different things for different kinds.
     */
    /**
     * For pickups slot 0 is the item id and slot 10 the curve step; for projectiles slot 1 selects
     * the behaviour and slot 2 is the step counter.
     */

    /**
     * Per-kind parameter table. In updateLinks, [0] selects the rule, [3..5] hold source ids and
     * [6..8] target ids. Many predicates read [24] as a variant and [10] as a mode, and the
     * spawner uses [2], [3], [5] and [6] as counters and speed.
     */
    /**
     * Slot meanings depend on the caller: tickAi uses 1, 4, 7 to 17; updateBehavior2 uses 1, 2, 6,
     * 7, 9 to 21; getStepOffset and resetTimer use 1 to 5 and 8.
     */
    /**
     * Per-behaviour integer slots; each update routine gives the indexes its own meaning, so a
     * slot read by one routine is unrelated to the same index in another.
     */
    int[] params;
    int opaqueCount;
    /**
     * First key of draw order in isSameOwner; moving projectiles set it to 21 and landed carry
     * items to 20.
     */
    /**
     * Taken from the record, or fixed at 100 for kinds 7, 10 and 25.
     */
    int layer;
    /**
     * Built at the end of load from GameScreen.actorPool. It stays null for kinds 100 and up, for
     * unknown kinds, and when no sprite id resolves.
     */
    Sprite sprite2;
    /**
     * The actor's effect sprite, advanced with sprite2 on every tick. Kind 108 creates it playing
     * animation 62, mirrored through drawFlags bit 1 when isMirrored is true.
     */      // --- animation & sprite ---
    Sprite effectSprite;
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
    /**
     * Rectangles laid out as left, top, right, bottom: the code takes (r[0] + r[2]) >> 1 as the
     * horizontal middle and r[2] - r[0] as the width. updateBounds(0) and updateBounds(1) refresh
     * bounds and hitBox2 before contact tests.
     */
    /**
     * Rectangles here are four ints read as left, top, right, bottom; drawOverlap and
     * GameScreen.rectsOverlap both take them in that order.
     */
    /**
     * Slot 4, in fixed point; several kinds build it from params instead of sprite data.
     */
    /**
     * Four-int boxes filled by updateBounds; callers use mode 0 for bounds, 1 for hitBox2 and 2
     * for aimPoint. Equal first and third entries are treated as an empty box by several callers.
     */

    /**
     * Four-int rectangles compared with GameScreen.rectsOverlap. Link triggers test hitBox against
     * the player's hitBox2, and touchesPlayerRect refills bounds with updateBounds(0) before it
     * compares.
     */
	/**
	 * The four-entry rects are indexed 0 to 3, and applyAnchorOffset clamps x between entries 0
	 * and 2 and y between entries 1 and 3.
	 */
    /**
     * Four-int rectangles read by rectWithin and rectsOverlap; hitBox2 edges are also copied,
     * shifted right by 8, into the player's slot arrays.
     */
    /**
     * Four-int rectangles that are compared against GameScreen.blockMask and against the target's
     * bounds; computeTileIds shifts hitBox2 entries right by 8 before dividing by 40 to get tile
     * rows and columns.
     */
    int[] hitBox = new int[4];
    /**
     * inRangeOf tests against hitBox2 when params[3] is 0 and against bounds when params[3] is 1.
     */
    /**
     * Slot 1.
     */
    int[] hitBox2 = new int[4];
    int[] drawBounds = new int[4];
    /**
     * Slot 2; findLinkedActor tests other actors' aimPoint.
     */

    /**
     * Filled by updateBounds(2) and checked in checkPlayerHit. An empty rectangle means there is
     * no hit area this frame.
     */
    /**
     * Every reader checks isEmptyRect before using it, so an empty rectangle means there is no hit
     * area this frame.
     */
    int[] aimPoint = new int[4];
	
	/**
	 * A value of -1 makes the guard and door routines replay the current animation with
	 * playAnimation(..., 1).
	 */
    /**
     * State 35 of updateBehavior2 calls playAnimation(-1, 1) every tick while this is still -1.
     */
    int aimIndex = -1;
    final int serial;
    final int greenMask;
    final int redMask;
    final int boundsH;
    final int boundsW;
    final int maxSpeed;
	
	/**
	 * Ten rows of x and y filled by buildPath; rows past the end of the chain keep -1 in column 0.
	 */
	/**
	 * Rows of {x, y} candidate positions; `placeAtSpawn` marks a row used by setting its x to -1,
	 * so only rows with x >= 0 are still free.
	 */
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
    private void computeCollisionBox(final int frame, final int module, final int mode, final int[] bounds, final int flip) {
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
            final SpriteSheet frames = this.effectSprite.getSprite();
            if (type != 0 && type != 1 && type != 34 && type != 2 && type != 3 && type != 8 && type != 9 && type != -1) {
                final int stepX = MathUtil.cos(this.params[14]) * -2;
                final int stepY = MathUtil.sin(this.params[14]) * -2;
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
                // Restores full alpha so the head, and any later draw using this SpriteSheet, is not
                // left faded.
                frames.setAlpha(0, 255);
                frames.drawFrame(graphics, 3, 0, GameScreen.toTileX(x), GameScreen.toTileY(y), 0);
            }
            else {
                if (this.params[14] > Angles.flipStart && this.params[14] < Angles.flipEnd) {
                    this.effectSprite.drawFlags |= 1;
                }
                else {
                    this.effectSprite.drawFlags &= ~1;
                }
                this.effectSprite.setPosition(this.pixelX, this.pixelY);
                this.effectSprite.draw();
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
    private void renderSprite(final Sprite source, final int frame, final int module, final int mode, final int[] bounds, final int flip) {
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
                MathUtil.drawRect(graphics, toTileX, toTileY, toTileX2, toTileY2);
            }
        }
    }

    /**
     * Keeps a deep copy of every frame's data so restoreFrames can undo later edits to the sprite,
     * such as those made by fillFrames. Each call replaces the previous copy.
     */
    static void loadPlayerData(final SpriteSheet sprite) {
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
                level = Tables.levelParams[GameScreen.player.getLevelIndex() * 6 + 2];
                break;
            }
            case 3: {
                level = 0;
                break;
            }
            case 4:
            case 5: {
                level = Tables.levelParams[GameScreen.player.getLevelIndex() * 6 + 2] * GameScreen.player.attackScale;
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
    static void restoreFrames(final SpriteSheet sprite) {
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
    static void fillFrames(final SpriteSheet sprite) {
        final int frameCount = sprite.frameCount;
        final int length = sprite.frameData[2].length;
        for (int i = 0; i < frameCount; ++i) {
            final int[] array = new int[length];
            System.arraycopy(sprite.frameData[2], 0, array, 0, length);
            sprite.frameData[i] = array;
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
                if (GameScreen.rectContains(this.hitBox, GameScreen.blockMask)) {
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
                // activeCutscene is cleared first when it is not running, so the null test below
                // creates a new ScriptTask when params[1] is positive; a running one is kept, and
                // this actor waits for it.
                if (GameScreen.activeCutscene != null && !GameScreen.activeCutscene.isRunning())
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
     * horizontal speed from the player's runSpeed. Type 2 only waits for its effect animation to
     * finish. For other types, except carry items, leaving blockMask ends the flight with
     * params[17] = 0. Type 17 then snaps to the nearer blockMask edge and sets params[17] = 1.
     */
    private void updateMovement2() {
        if (this.params[0] == 19) {
            this.velX = GameScreen.player.runSpeed;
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
                    MathUtil.interpolate(this.params[1], this.params[2], midX, peakY, this.params[19], this.params[20], this.params[21] * MathUtil.curveScale / 16);
                    this.posX = MathUtil.toInt(MathUtil.resultX);
                    this.posY = MathUtil.toInt(MathUtil.resultY);
                    if (this.params[21] > 4 && this.params[21] < 12) {
                        this.effectSprite.setAnimation(9, -1);
                    }
                    else if (this.params[21] >= 12) {
                        this.effectSprite.setAnimation(10, -1);
                    }
                }
                else {
                    this.effectSprite.setAnimation(11, -1);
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
                if (GameScreen.activeCutscene != null && GameScreen.activeCutscene.trackMove) {
                    speedX = this.params[3] + (GameScreen.activeCutscene.lastMoveX << 8);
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
                if (GameScreen.tileDistance(this.posX, this.posY, this.params[5], this.params[6]) > 70) {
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
                    if (GameScreen.tileDistance(this.params[1] << 8, this.params[2] << 8, this.posX, this.posY) > 160) {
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
                if (this.isLineBlocked(this.params[8], this.params[9], this.params[10], this.params[11], 1)) {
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
            if (--this.params[22] < 0 || this.effectSprite.getAnimation() != 11) {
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
                GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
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
                if (GameScreen.activeCutscene != null && GameScreen.activeCutscene.trackMove) {
                    speedX = this.params[3] + (GameScreen.activeCutscene.lastMoveX << 8);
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
                this.sprite2.getSprite().setFrameOffset(0, 1);
                if (this.params[7] <= 0) {
                    this.state = 2;
                    break;
                }
                GameScreen.fadeSpriteFrame(this.sprite2.getSprite(), 0, this.params[7]);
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
                Hero.heroBounds[0] = GameScreen.clampInt(Hero.heroBounds[0], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            else if (this.params[0] == 1 && GameScreen.player.posX <= this.posX) {
                Hero.heroBounds[2] = this.posX >> 8;
                Hero.heroBounds[2] = GameScreen.clampInt(Hero.heroBounds[2], GameScreen.mapSize[7], GameScreen.mapSize[2]);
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
    * kind. Both methods read shared static state in GameScreen (the player, the view rectangle, frame
    * ticks and counters), so what a kind does depends on the player's state as well as its own
    * fields. hitTest checks whether a target point is within reach, falling back to path following.
    */
    /**
     * Created on first use by setOverlayAnimation at the current pixel position and reused
     * afterwards, so only one overlay exists per actor.
     */
    Sprite bubble;
    Sprite overlay;
    Sprite extraSprite;
    /**
     * Updated every tick in setVisible and dropped once it stops reporting ready; while non-null
     * and ids2 is 15, painting sets GameScreen.drawActors.
     */
    TextBubble behavior;
    /**
     * While set, kinds 1 and 33 draw nothing; kind 7 sub-type 40 consults it before being
     * destroyed.
     */
    /**
     * Actor whose position followAnchor copies while in state 2.
     */
    Actor anchor2;
    /**
     * Singly linked waypoint list; advancePath drops its head and drawPath walks it.
     */          // tile types around the actor
    /**
     * Head of a linked PathNode list; getPathLength counts only the nodes after this head.
     */
    /**
     * Linked list of nodes that shiftPathByPlatform moves along with a platform anchor.
     */
	/**
	 * Head of the waypoint list built by `hitTestRect`; the head is the start point, and later
	 * nodes are the waypoints.
	 */
    public PathNode path;
    /**
     * Set only by kinds 1, 27, 30, 31, 33 and 35.
     */
    int frame;
    /**
     * Slot 0; kind 100 can make this field point at the hitBox array itself.
     */
	/**
	 * Rectangle as {left, top, right, bottom}: `canStackOn` takes width as bounds[2] - bounds[0]
	 * and height as bounds[3] - bounds[1].
	 */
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
                        sprite2.setPriority(frame);
                        sprite2.draw();
                        resetSprite();
                        attachSpriteAtOrigin(effectSprite, sprite2.drawFlags);
                    }
                }
                break;

            case 2:
                // Sub-types 16 and 17 draw nothing and skip the shadow and path steps at the end.
                if (params[0] == 16 || params[0] == 17)
                    return;

                if (effectSprite != null) {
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
                                effectSprite.drawFlags |= 1;
                            else
                                effectSprite.drawFlags &= -2;
                            effectSprite.setPosition(pixelX, pixelY);
                            effectSprite.draw();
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
                // Kinds 4 and 13 map params[0] through GameScreen.keyCodes to a second code e that
                // picks the extras.
                sprite2.getSprite().setPalette(frame);
                int e = GameScreen.keyCodes[params[0]];
                // Animation 16 is swapped for a per-language one; languageIndex 2 gives animation
                // 28.
                if (e == 27 && sprite2.getAnimation() == 16) {
                    sprite2.setAnim(GameScreen.languageIndex + 26);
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
                                    SpriteSheet sheet = sprite2.getSprite();
                                    sheet.drawFrame(graphics, params[base], 0, GameScreen.toTileX(params[base + 1]), GameScreen.toTileY(params[base + 2]), 0);
                                }
                            }
                            break;
                        }

                        // Sub-type 39 is destroyed once its hitBox leaves the view rectangle;
                        // drawing below still happens on that frame.
                        if (params[1] == 39) {
                            applyVelocity();
                            if (!GameScreen.rectsOverlap(hitBox, GameScreen.blockMask)) {
                                markDead();
                            }
                            break;
                        }

                        // Sub-type 40 is destroyed unless anchor2 passes the test in the next
                        // line; either way the code falls through to the common draw.
                        if (params[1] == 40) {
                            applyVelocity();
                            if (anchor2 != null && ((anchor2.flags & 0x8000) == 0 && (anchor2.kind != 2 || anchor2.state != 2))) {
                                break;
                            }
                            markDead();
                        }
                        break;
                }

                sprite2.getSprite().setPalette(frame);
                sprite2.setPosition(pixelX, pixelY);
                // beginEffect(6) and endEffect(6) bracket only the draw for sub-type 2 and must
                // stay paired.
                if (params[0] == 2) {
                    MathUtil.beginEffect(6);
                }
                sprite2.draw();
                if (params[0] == 2) {
                    MathUtil.setTransitionMode(6);
                }
                break;

            case 8:
                // Kind 8 draws frame 4 of sprites2[11] as a base, an outline from the swaying
                // position down to the base, and then the sprite. Its effect is created once, from
                // sprites2[34], and reused.
                GameScreen.actorPool[11].drawFrame(graphics, 4, 0, pixelX, pixelY, 0);
                GameScreen.drawStripedLine(graphics, pixelX, pixelY + swayOffset, pixelX, pixelY, Tables.colors3);
                attachSpriteAt(sprite2, pixelX, pixelY + swayOffset, sprite2.drawFlags);
                if (effectSprite == null) {
                    effectSprite = new Sprite(GameScreen.actorPool[34], pixelX, pixelY);
                    effectSprite.setAnimation(51, -1);
                }
                attachSpriteAt(effectSprite, pixelX, pixelY, 0);
                break;

            case 9:
                // params[7] chooses the anchoring: 2 follows the player's position, 5 takes Y from
                // the player's hitBox[1], and 4 uses its own position.
                if (params[7] == 2) {
                    pixelX = GameScreen.toTileX(GameScreen.player.posX);
                    pixelY = GameScreen.toTileY(GameScreen.player.posY);
                } else if (params[7] == 5) {
                    pixelX = GameScreen.toTileX(GameScreen.player.posX);
                    pixelY = GameScreen.toTileY(GameScreen.player.hitBox[1]);
                } else if (params[7] == 4) {
                    pixelX = GameScreen.toTileX(posX);
                    // Only off-screen X values are replaced: -12 becomes 30 and 900 becomes 824,
                    // while 840 is kept.
                    if (pixelX < 0)
                        pixelX = 30;
                    else if (pixelX > 854)
                        pixelX = 824;

                    pixelY = GameScreen.toTileY(posY);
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

                sprite2.getSprite().setPalette(frame);
                sprite2.setPosition(pixelX, pixelY);
                // Inside this case kind is always 9. The sprite is hidden only when the player can
                // act and the exit sprite is in state 3 with a target whose posX differs from its
                // own.
                if (kind != 9 || !GameScreen.player.canAct() || GameScreen.exitSprite == null || GameScreen.exitSprite.state != 3 || GameScreen.exitSprite.target == null || GameScreen.exitSprite.target.posX == GameScreen.exitSprite.posX) {
                    sprite2.draw();
                } else {
                    MathUtil.log("1111111111111111");
                }

                if (effectSprite != null) {
                    effectSprite.draw();
                }

                // The badge sits 85 pixels above the sprite, and only for animation 51 with a
                // positive count.
                if (getCurrentFrame() == 51 && GameScreen.badgeCount > 0) {
                    GameScreen.drawBar(graphics, pixelX, pixelY - 80 - 5, GameScreen.badgeIcon, GameScreen.badgeCount);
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
                    sprite2.getSprite().setPalette(frame);
                    sprite2.setPosition(pixelX, pixelY);
                    sprite2.draw();
                }
                break;

            case 11:
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effectSprite, sprite2.drawFlags);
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
                    bubble.update(MathUtil.frameTime);
                }

                drawTimerBar(graphics);
                break;

            case 15:
            case 23:
            case 28:
            case 29:
                sprite2.getSprite().setPalette(frame);
                sprite2.setPosition(pixelX, pixelY);
                // kind 15 blinks while params[2] is low
                if (kind != 15 || params[1] != 1 || params[2] > 16 * 2 || MathUtil.frameCounter % 4 >= 2 && !GameScreen.inSpecial) {
                    sprite2.draw();
                }
                break;

            case 16:
                sprite2.getSprite().setPalette(frame);
                // Kind 16 takes its screen position from params[1] and params[2], not from pixelX
                // and pixelY.
                sprite2.setPosition(params[1], params[2]);
                sprite2.draw();
                break;

            case 19:
                if (params[0] == 34 && getCurrentFrame() == 5) {
                    // For sub-type 34 in animation 5, an outline runs 120 pixels straight up from
                    // the sprite.
                    GameScreen.drawStripedLine(graphics, pixelX, pixelY, pixelX, pixelY - 120, Tables.colors3);
                }

                sprite2.getSprite().setPalette(frame);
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
                    GameScreen.drawStripedLine(graphics, pixelX + params[11], pixelY + params[12], pixelX + params[13], pixelY + params[14], Tables.colors4);
                }
                break;

            case 22:
                drawIcon(graphics);
                attachSpriteAtOrigin(sprite2, sprite2.drawFlags);
                attachSpriteAtOrigin(effectSprite, sprite2.drawFlags);
                if (damageLocked) {
                    restoreFrames(getCellUnderneath());
                    damageLocked = false;
                }

                drawMotionEffect();
                updateMotionEffect();
                break;

            case 25:
                // Kind 25 is the only kind that skips saveHome at the start of paintTo, and it is
                // drawn only in state 0.
                if (state == 0) {
                    sprite2.getSprite().setPalette(frame);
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

                getCellUnderneath().setPalette(frame);
                // blink once the current animation has finished in these states
                if (kind == 30) {
                    // One-shot flags force frame 4 (kinds 30 and 31) or frame 2 (kind 27) for one
                    // paint and then reset to 0. For kind 31 this happens only when it is not
                    // flagged, so params[4] stays 1 for the flagged overlay below.
                    if (params[5] == 1) {
                        getCellUnderneath().setPalette(4);
                        params[5] = 0;
                    }

                    if ((state == 5 || state == 20) && sprite2.isFinished()) {
                        // This phase is the opposite of kind 15: it hides on counts 2 and 3 of
                        // every 4 (counter 6 hides, counter 5 shows) and stays visible while
                        // inSpecial is true.
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.inSpecial);
                    }
                } else if (kind == 31) {
                    if (params[4] == 1 && !isTierOne()) {
                        getCellUnderneath().setPalette(4);
                        params[4] = 0;
                    }

                    if ((state == 5 || state == 14) && sprite2.isFinished()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.inSpecial);
                    }
                } else if (kind == 27) {
                    if (params[4] == 1) {
                        getCellUnderneath().setPalette(2);
                        params[4] = 0;
                    }

                    if (state == 16 && sprite2.isFinished()) {
                        visible = !(MathUtil.frameCounter % 4 >= 2 && !GameScreen.inSpecial);
                    }
                }

                if (visible) {
                    sprite2.draw();
                }

                // The overlays are drawn after the main sprite so they appear on top of it.
                if (kind == 30 && isHorizontal()) {
                    playEffect(graphics);
                }

                if (kind == 31 && isTierOne() && params[4] == 1) {
                    drawOverlay(graphics);
                }

                resetSprite();
                drawMotionEffect();
                updateMotionEffect();
                // overlay advances during painting and is released once its animation is done;
                // until then it follows the pixel position.
                if (overlay != null) {
                    overlay.update(MathUtil.frameTime);
                    if (overlay.isFinished()) {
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
                if (effectSprite != null && !effectSprite.isFinished() && !GameScreen.isZeroRect(bounds)) {
                    int bx = bounds[2];
                    int by = getMidY(0);
                    effectSprite.drawFlags = sprite2.drawFlags;
                    effectSprite.setPosition(GameScreen.toTileX(bx), GameScreen.toTileY(by));
                    effectSprite.draw();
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
                        GameScreen.player.hintId = 31;
                    }

                    sprite2.getSprite().setPalette(frame);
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
                sprite2.setPriority(frame);
                sprite2.setPosition(pixelX, pixelY);
                drawIcon(graphics);
                sprite2.draw();
                resetSprite();
                break;

            case 34:
                // Kind 34 is drawn only in player state 74 or while the player throws.
                if (GameScreen.player.state != 74 && !GameScreen.player.isThrowState())
                    break;

                sprite2.setPosition(pixelX, pixelY);
                sprite2.draw();
                break;

            case 35:
                drawIcon(graphics);
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setPriority(frame);
                sprite2.draw();
                resetSprite();
                break;

            case 36:
                sprite2.setPosition(pixelX, pixelY);
                setSpriteAnim(params[0]);
                sprite2.setPriority(frame);
                sprite2.draw();
                // The effect is created lazily from sprites2[0] the first time this object is the
                // player's partner, and it is kept afterwards.
                if (GameScreen.player.partner == this) {
                    if (effectSprite == null) {
                        effectSprite = new Sprite(GameScreen.actorPool[0], pixelX, pixelY);
                        effectSprite.setAnimation(184, -1);
                    }

                    attachSpriteAtOrigin(effectSprite, sprite2.drawFlags);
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
                    drawSelection(MathUtil.graphics);
                } else {
                    Sprite.drawLayer(MathUtil.graphics, 1);
                }
                break;

            case 201:
                Sprite.drawLayer(MathUtil.graphics, 2);
                break;

            case 202:
                if (GameScreen.debugDraw)
                    return;

                Sprite.drawLayer(MathUtil.graphics, 4);
                break;

            case 203:
                if (GameScreen.debugDraw)
                    return;

                Sprite.drawLayer(MathUtil.graphics, 3);
                break;
        }

        // Shadows come after the kind's own drawing, so they are layered above it.
        if (kind == 0 || kind == 30 || kind == 31 || kind == 26 || kind == 1 || kind == 33) {
            collideWithLinks();
        }

        if (behavior != null && GameScreen.currentState == 15) {
            GameScreen.cameraLocked = true;
        }

        if (GameScreen.showDebugHeap) {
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
        int dt = MathUtil.frameTime;
        if (GameScreen.isScaled) {
            dt /= GameScreen.scaleDivisor;
        }

        if (!hasFlag(0x20000000)) {
            if (sprite2 != null) {
                sprite2.update(dt);
            }

            if (effectSprite != null) {
                effectSprite.update(dt);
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
        if (flip && !isJumping())
            return;

        // Kinds with no case here, such as 0, 35 or 200, get no per-kind update.
        switch (kind) {
            case -1:
                markDead();
                break;
            case 1:
                updateByState();
                break;
            case 2:
                updateByType();
                break;
            case 4:
                dispatchAction();
                break;
            case 5:
                handleInteraction();
                break;
            case 7:
                updateEffect();
                break;
            case 8:
                updateIdle3();
                break;
            case 9:
                updateInteraction2();
                break;
            case 10:
                updateMover();
                break;
            case 11:
                updateFloatMotion();
                break;
            // Kind 13 has no updateKind routine and uses pickRandomX instead.
            case 13:
                pickRandomX();
                break;
            case 15:
                updatePickup();
                break;
            case 16:
                updateLifecycle();
                break;
            case 19:
                updateState2();
                break;
            case 20:
                updateState3();
                break;
            case 22:
                updateBehavior2();
                break;
            case 23:
                updateHold();
                break;
            case 25:
                seekTarget();
                break;
            case 26:
                tickAi();
                break;
            case 27:
                updateAi();
                break;
            case 28:
                updateInteractIcon();
                break;
            case 30:
                updateKind30();
                break;
            case 31:
                updateAi2();
                break;
            case 32:
                checkPickup();
                break;
            case 33:
                updateCarriable();
                break;
            case 34:
                followPlayer();
                break;
            case 36:
                followAnchor();
                break;
            case 37:
                snapToCarrier();
                break;
            case 38:
                updateInteraction();
                break;
            case 39:
                updateWalk();
                break;
            case 100:
                updateLinks();
                break;
            case 101:
                updateSpawn();
                break;
            case 103:
                bindCamera();
                break;
            case 104:
                runTriggerEvent();
                break;
            case 105:
                checkPathTrigger();
                break;
            case 106:
                updateCameraLimit();
                break;
            case 107:
                handleDoorEnter();
                break;
            case 108:
                handleCarry();
                break;
            case 109:
                handleCollision();
                break;
        }
    }

    /**
     * Returns true when the point (i, i2) is within i3 >> 8 of the position; for example, i3 2560
     * gives a reach of 10. Otherwise, when there is no path, hitTestRect is called first, and the
     * result then depends on advancePath(i3). The path is cleared on every true result.
     */
    public boolean hitTest(int i, int i2, int i3) {
        if (GameScreen.tileDistance(posX, posY, i, i2) <= i3 >> 8) {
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

    /*
    * Runs per-frame behaviour for level objects: doors, scripted effects, hold zones, an off-screen
    * target marker and many trigger zones, each chosen by entries of params and by state. Almost
    * every branch tests one of this actor's rectangles (hitBox, hitBox2, bounds) against the player's
    * through GameScreen helpers, then writes player fields such as partner, state, position or
    * velocity. The player's partner field works as a shared claim: most zones take it only while it
    * is null and release it only while it still points at them, so one zone at a time holds the
    * player. Static fields hold shared buffers, flags and timers that the static reset helpers clear.
    * Many branches finish by calling markDead on this actor.
    */
	
	/**
	 * Reassigned from the return value of GameScreen.mergeBounds, so it may not stay the same
	 * array object.
	 */

	/**
	 * Shared by every actor as the output buffer for `renderSprite`, so its contents belong to
	 * whichever icon was drawn last.
	 */
    static int[] scratchBuffer = new int[4];
    /**
     * Raw data[1]. Kinds 1, 22, 26, 27, 30 and 31 also resolve it through ScriptTask.findGroupIndex
     * into a params slot.
     */            // --- state ---
    int groupId;
    /**
     * Horizontal acceleration set by updateFloatMotion: 0 at cruising speed, -1024 to slow down,
     * 1280 to speed up.
     */
    int accel;

    /**
     * Pairs params[3] with the player's facing: 1 and 3 need the player flipped, 0 and 2 need it
     * unflipped. Any other value never matches, so such a door cannot be entered.
     */
    private boolean matchesFacing() {
        return (((this.params[3] == 1) || (this.params[3] == 3)) && GameScreen.player.isFlipped())
                || (((this.params[3] == 0) || (this.params[3] == 2)) && !GameScreen.player.isFlipped());
    }

    /**
     * Only params[0] values 0 and 3 react. The player must be in state 1 or 2, its position must
     * lie inside hitBox and its facing must match. Both values start scroll 27, but only value 0
     * moves the player through the door.
     */
    private void handleDoorEnter() {
        switch (this.params[0]) {
            case 3:
            case 0:
                if ((GameScreen.player.state == 2) || (GameScreen.player.state == 1)) {
                    if ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox)) && (matchesFacing())) {
                        GameScreen.startScroll(27);
                        // The door target is looked up by the id in params[4], and the player
                        // enters state 31. Direction: params[3] 1 gives 2, 0 gives 4, and 2 or 3
                        // gives 1.
                        if (this.params[0] == 0) {
                            GameScreen.player.doorTarget = findEntityById(this.params[4]);
                            GameScreen.player.setState(31);
                            if (this.params[3] == 1) {
                                GameScreen.player.doorDirection = 2;
                            } else if (this.params[3] == 0) {
                                GameScreen.player.doorDirection = 4;
                            } else if ((this.params[3] == 2) || (this.params[3] == 3)) {
                                GameScreen.player.doorDirection = 1;
                                // Centres the player on the door. Addition binds tighter than the
                                // shift, so this is (left + right) >> 1; with edges 1000 and 3000
                                // the player ends at 2000.
                                GameScreen.player.posX = (this.hitBox[0] + this.hitBox[2] >> 1);
                            }
                            // Restarts the door timer so each entry runs from its start.
                            GameScreen.player.doorTimer = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scripted effects selected by params[0]. Types 12 and 24 advance this.state as their
     * animations finish, and type 34 branches on the current animation frame instead of on state.
     */
    private void updateState2() {
        switch (this.params[0]) {
            case 12:
                switch (this.state) {
                    case 0:
                        if (this.sprite2.isFinished()) {
                            this.state = 1;
                            playAnimation(1, 1);
                        }
                        break;
                    case 1:
                        // The effect stays alive only while its hitBox still overlaps blockMask
                        // and the animation is still running. Leaving the mask or finishing the
                        // animation removes it.
                        if (GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask) && !this.sprite2.isFinished()) {
                            break;
                        }
                        markDead();
                        break;
                    default:
                        break;
                }
                break;
            // Timed effect. State 0 only sets flag 48 and restarts animation 0; this method never
            // moves it to state 1. State 1 waits for the animation, then turns on setBonus2 and
            // stores 51 in params[5] as the alpha step used in state 2.
            case 24:
                switch (this.state) {
                    case 0:
                        setFlag(48);
                        playAnimation(0, 1);
                        break;
                    case 1:
                        if (this.sprite2.isFinished()) {
                            this.state = 2;
                            initEffect(true);
                            playAnimation(1, 1);
                            this.params[5] = 51;
                        }
                        break;
                    // Active phase: starts scroll 11 on every 16th frame, moves, queues the
                    // delayed action, pulses the background and hurts the player on contact. State
                    // 3 then sends the effect back to state 0.
                    case 2:
                        if (MathUtil.frameCounter % 16 == 0) {
                            GameScreen.startScroll(11);
                        }

                        followPlatform();

                        GameScreen.queueDelayedAction(2, 4, 2);

                        // Pulse the background alpha up and down.
                        GameScreen.bgAlpha += this.params[5];
                        // Starting from 0 with step 51, alpha runs 51, 102, 153, 204, 255. At 255
                        // the step flips sign, so the next frames count back down.
                        if (GameScreen.bgAlpha >= 255) {
                            this.params[5] = (-this.params[5]);
                        } else if (GameScreen.bgAlpha <= 0) {
                            GameScreen.bgAlpha = 0;
                        }

                        if (this.sprite2.isFinished()) {
                            this.state = 3;
                        }

                        updateBounds(0);
                        GameScreen.player.updateBounds(0);

                        // Empty bounds mean no active hit area on this frame, so no damage is
                        // dealt. Otherwise the player is charged the price for entry 29.
                        if ((GameScreen.isZeroRect(this.bounds)) || (!GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds))) break;
                        interact(GameScreen.player, getPrice(29), 0, 0, 0, 29);
                        break;
                    case 3:
                        this.state = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Both hitBox2 rectangles are refreshed first, because every frame branch below tests
            // them.
            case 34:
                GameScreen.player.updateBounds(1);
                updateBounds(1);

                switch (getCurrentFrame()) {
                    // Frame 4 is the warning step: overlapping the player, or any actor of kind
                    // 27, 30 or 31 from another group, switches to animation 54.
                    case 4:
                        if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2)) {
                            playAnimation(54, 1);
                        } else {
                            for (int i = 0; i < GameScreen.specialCount; i++) {
                                Actor localActor = GameScreen.extraSprites[i];

                                // Skips actors of this effect's own group and every kind except
                                // 27, 30 and 31, so only those kinds can set it off.
                                if ((this.groupId == localActor.groupId) || ((localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 27)))
                                    continue;
                                localActor.updateBounds(1);

                                if (!GameScreen.rectsOverlap(this.hitBox2, localActor.hitBox2))
                                    continue;
                                playAnimation(54, 1);
                            }
                        }
                        break;
                    // Frame 5 is the hit step: the player takes interact 27 and counter 16. If the
                    // player is missed, every matching actor in range takes interact instead.
                    case 5:
                        if (GameScreen.rectsOverlap(this.hitBox2, GameScreen.player.hitBox2)) {
                            interact(GameScreen.player, 27, 1, 0, 0, 31);
                            GameScreen.player.setCounter(16);
                        } else {
                            for (int i = 0; i < GameScreen.specialCount; i++) {
                                Actor localActor = GameScreen.extraSprites[i];

                                if ((this.groupId == localActor.groupId) || ((localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 27)))
                                    continue;
                                localActor.updateBounds(1);

                                if (!GameScreen.rectsOverlap(this.hitBox2, localActor.hitBox2))
                                    continue;
                                localActor.interact(localActor, 27, 5, 0, 0, 31);
                            }
                        }
                        break;
                    // Frames 53 and 54 hand over to animations 4 and 5 once they finish, with -1
                    // as the second argument where the one-shot steps pass 1.
                    case 53:
                        if (this.sprite2.isFinished()) {
                            playAnimation(4, -1);
                        }
                        break;
                    case 54:
                        if (this.sprite2.isFinished()) {
                            playAnimation(5, -1);
                        }
                        break;
                    // Frame 59 starts a rightward sweep from pixelX 0. Frame 60 then moves it 10
                    // per frame.
                    case 59:
                        this.pixelX = 0;
                        playAnimation(60, -1);
                        syncPositionFromGrid();
                        break;
                    case 60:
                        this.pixelX += 10;
                        syncPositionFromGrid();

                        // Because of short-circuit evaluation, consumeFlag16384 is called only
                        // when hitsAttacker is false, so the flag is used up only on frames
                        // without a direct hit.
                        if ((containsTile(4)) && ((hitsAttacker()) || (consumeFlag16384()))) {
                            spawnMarker(true);
                        }

                        // From 0, the sweep needs 94 frames: after 93 frames pixelX is 930, and
                        // after 94 it is 940, which reaches 934 and removes the actor.
                        if (this.pixelX < 934) break;
                        markDead();
                        break;
                    // Mirror of frames 59 and 60, moving left from 854. At 10 per frame it passes
                    // -80 after 94 frames, at -86.
                    case 61:
                        this.pixelX = 854;
                        playAnimation(62, -1);
                        syncPositionFromGrid();
                        break;
                    case 62:
                        this.pixelX -= 10;
                        syncPositionFromGrid();

                        if ((containsTile(4)) && ((hitsAttacker()) || (consumeFlag16384()))) {
                            spawnMarker(true);
                        }

                        if (this.pixelX > -80) break;
                        markDead();
                        break;
                    // Plays 109, 110 and 111 in turn, each once it finishes. The end of 111 spawns
                    // effect 15 at the actor's position and removes the actor.
                    case 109:
                    case 110:
                    case 111:
                        if (!this.sprite2.isFinished()) break;
                        if (getCurrentFrame() == 111) {
                            GameScreen.triggerEvent(this.posX, this.posY, -1, true, true, false, 15);
                            markDead();
                        } else {
                            playAnimation(getCurrentFrame() + 1, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hold zone. The player is claimed while its position is inside bounds, pinned to the zone's
     * vertical middle, and released once it leaves. The zone itself then moves by its own
     * velocity.
     */
    private void updateHold() {
        updateBounds(0);

        // Claiming sets state 35 and camera state 3 and zeroes the player's velocity, so it enters
        // the hold standing still.
        if ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) && (GameScreen.player.partner == null)) {
            GameScreen.player.partner = this;
            GameScreen.player.setState(35);

            GameScreen.setCameraState(3);

            GameScreen.player.velX = 0;
            GameScreen.player.velY = 0;
        } else if ((!GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) && (GameScreen.player.partner == this)) {
            GameScreen.player.partner = null;
        }

        if ((GameScreen.player.partner != null) && (GameScreen.player.partner == this)) {
            GameScreen.player.posY = (this.bounds[1] + this.bounds[3] >> 1);
        }

        // With both velocity parts non-zero, params[4] and params[5] are set to 1. Trigger mode 6
        // of runTriggerEvent zeroes them again on a kind-23 partner.
        if ((this.velX != 0) && (this.velY != 0)) {
            this.params[4] = 1;
            this.params[5] = 1;
        }

        applyVelocity();
    }

    /**
     * Off-screen marker. State 0 follows a target and, while the target is outside blockMask,
     * draws an arrow where the line from the screen centre leaves an inset rectangle. State 2
     * waits while the target is visible, and state 1 removes the marker.
     */
    private void seekTarget() {
        switch (this.state) {
            case 0: {
                if (this.params[1] > 0) {
                    // The found target is cached in the static GameScreen.glowSprite and reused by
                    // every marker, so only the first lookup uses params[1]. A missing target
                    // sends the marker to state 1.
                    if (GameScreen.glowSprite == null) {
                        GameScreen.glowSprite = GameScreen.findEntityById(this.params[1]);
                    }
                    if (GameScreen.glowSprite == null) {
                        this.state = 1;
                        break;
                    }
                    this.posX = GameScreen.glowSprite.posX;
                    this.posY = GameScreen.glowSprite.posY;
                    if (GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask)) {
                        this.state = 2;
                        break;
                    }
                } else if (GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask)) {
                    this.state = 1;
                    break;
                }

                // Screen centre in fixed point; the marker points from here toward the target.
                int centerX = GameScreen.cameraX2 + 427 << 8;
                int centerY = GameScreen.cameraY + 240 << 8;

                // The angle is bucketed into sectors by adding Tuning.offset23 and dividing by
                // Tuning.offset45.
                int sector = (MathUtil.angle(this.posX - centerX, this.posY - centerY) + Tuning.offset23) / Tuning.offset45;
                int dist = GameScreen.tileDistance(centerX, centerY, this.posX, this.posY) / 854;

                // The distance is measured in steps of 854: more than 2 steps gives range 0, 1 or
                // 2 steps give 1, and less than 1 step gives 2.
                int range = dist > 2 ? 0 : dist >= 1 && dist <= 2 ? 1 : 2;

                // Animation id = 52 + sector % 9 + range * 9. For example, sector 3 gives 55 far
                // away, 64 at one or two steps and 73 when closer.
                this.params[2] = (52 + sector % 9 + range * 9);

                // The clip rectangle is blockMask shrunk by 7680 on every side, which is why 15360
                // comes off both the width and the height.
                int clipX = GameScreen.blockMask[0] + 7680;
                int clipY = GameScreen.blockMask[1] + 7680;
                int clipW = GameScreen.blockMask[2] - GameScreen.blockMask[0] - 15360;
                int clipH = GameScreen.blockMask[3] - GameScreen.blockMask[1] - 15360;

                // Place the marker where the line to the target leaves the visible area.
                if (MathUtil.clipLineToRect(centerX, centerY, this.posX, this.posY, clipX, clipY, clipW, clipH) != 0) {
                    // Along each axis, the marker takes the clip point that lies on the target's
                    // side of the centre. If neither clip point does, that coordinate is set to 0.
                    if (centerX > this.posX) {
                        if (MathUtil.clipPoints[0][0] < centerX) {
                            centerX = MathUtil.clipPoints[0][0];
                        } else if (MathUtil.clipPoints[1][0] < centerX) {
                            centerX = MathUtil.clipPoints[1][0];
                        } else {
                            centerX = 0;
                        }
                    } else if (centerX < this.posX) {
                        if (MathUtil.clipPoints[0][0] > centerX) {
                            centerX = MathUtil.clipPoints[0][0];
                        } else if (MathUtil.clipPoints[1][0] > centerX) {
                            centerX = MathUtil.clipPoints[1][0];
                        } else {
                            centerX = 0;
                        }
                    }
                    if (centerY > this.posY) {
                        if (MathUtil.clipPoints[0][1] < centerY) {
                            centerY = MathUtil.clipPoints[0][1];
                        } else if (MathUtil.clipPoints[1][1] < centerY) {
                            centerY = MathUtil.clipPoints[1][1];
                        } else {
                            centerY = 0;
                        }
                    } else if (centerY < this.posY) {
                        if (MathUtil.clipPoints[0][1] > centerY) {
                            centerY = MathUtil.clipPoints[0][1];
                        } else if (MathUtil.clipPoints[1][1] > centerY) {
                            centerY = MathUtil.clipPoints[1][1];
                        } else {
                            centerY = 0;
                        }
                    }
                } else {
                    // Without an intersection, the marker falls back to 0, 0.
                    centerY = 0;
                    centerX = 0;
                }
                // centerX and centerY now hold the marker position. They are converted to screen
                // coordinates with toTileX and toTileY.
                this.pixelX = GameScreen.toTileX(centerX);
                this.pixelY = GameScreen.toTileY(centerY);

                playAnimation(this.params[2], -1);
                break;
            }
            case 1:
                markDead();
                break;
            // Only reached through the target branch of state 0. Once the target leaves blockMask,
            // the marker returns to state 0 to be redrawn.
            case 2:
                if (this.params[1] > 0) {
                    if (GameScreen.glowSprite == null) {
                        GameScreen.glowSprite = GameScreen.findEntityById(this.params[1]);
                    }
                    if (GameScreen.glowSprite == null) {
                        this.state = 1;
                        break;
                    }
                    this.posX = GameScreen.glowSprite.posX;
                    this.posY = GameScreen.glowSprite.posY;
                    if (!GameScreen.isInBounds(this.posX, this.posY, GameScreen.blockMask))
                        this.state = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes savedBounds only when savedBoundsSet is true, then clears the flag, so calling it
     * again does nothing.
     */
    static void resetStatsB() {
        if (savedBoundsSet) {
            savedBounds[0] = (savedBounds[1] = savedBounds[2] = savedBounds[3] = 0);
            savedBoundsSet = false;
        }
    }

    /**
     * Same pattern for scratchBuffer, guarded by copyPathEnabled.
     */
    static void resetStatsA() {
        if (copyPathEnabled) {
            scratchBuffer[0] = (scratchBuffer[1] = scratchBuffer[2] = scratchBuffer[3] = 0);
            copyPathEnabled = false;
        }
    }

    /**
     * Zeroes all 500 entries as well as the count. resetBufferCount below resets only the count
     * and leaves the old contents in place.
     */
    static void clearBuffer() {
        for (int i = 0; i < activeIndices.length; i++) {
            activeIndices[i] = 0;
        }

        activeCount = 0;
    }

    static void resetBufferCount() {
        activeCount = 0;
    }

    /**
     * Hands fillShorts the buffer with the count in use, so only the filled prefix is involved.
     */
    static void flushBuffer() {
        fillShorts(activeIndices, activeCount);
    }

    /**
     * params[0] does not choose the behaviour directly: it is an index into GameScreen.keyCodes,
     * and the code found there picks the updater.
     */
    private void dispatchAction() {
        switch (GameScreen.keyCodes[this.params[0]]) {
            case 41:
                updateDoor();
                break;
            case 38:
                updatePlayerAction();
                break;
            case 39:
                updateChase();
                break;
            case 34:
                updateSwitch();
                break;
            case 22:
                updateIdle();
                break;
            // Code 24 adds a contact hit on animation frame 36 only, charged at the price for
            // entry 29, and then runs the normal switch update as well.
            case 24:
                if (getCurrentFrame() == 36) {
                    updateBounds(0);
                    GameScreen.player.updateBounds(0);

                    if ((!GameScreen.isZeroRect(this.bounds)) && (GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds)))
                        interact(GameScreen.player, getPrice(29), 1, 0, 0, 29);
                }
                updateSwitch();
                break;
            case 3:
                updateGuard();
                break;
            default:
                break;
        }
    }

    /**
     * Derives X from the tick of sprite cycle 4 and from params[3], not from a random source. The
     * modulo keeps the offset within 0 to cycle minus 1.
     */
    private void pickRandomX() {
        int cycle = Sprite.getLayerWidth(4);

        int tick = Sprite.getCameraX(4) % cycle;

        int cameraX = GameScreen.cameraX2;

        // Addition binds tighter than the shift, so the whole camera-plus-offset sum is scaled.
        // With cycle 100, tick 30 and params[3] 10, the offset is (10 - 30 + 100) % 100 = 80.
        // Adding cycle keeps the result non-negative for any params[3] of 0 or more, because tick
        // is always below cycle.
        this.posX = (cameraX + (this.params[3] - tick + cycle) % cycle << 8);
    }

    /**
     * Subtracts the frame time, so the cooldown runs in time units, not frames. It is clamped at 0
     * and never goes negative.
     */
    public static void decayCooldown() {
        cooldown -= MathUtil.frameTime;
        if (cooldown < 0) {
            cooldown = 0;
        }
    }

    /**
     * Trigger zones selected by params[2]. Most test the player's hitBox or hitBox2 against this
     * hitBox once per frame. One-shot triggers call markDead after firing; claim triggers set and
     * release player.partner.
     */
    private void runTriggerEvent() {
        switch (this.params[2]) {
            case 5:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) {
                    GameScreen.player.gotFlag = true;
                    // Sets bit params[9] in both flag masks. Java masks int shift counts to 0 to
                    // 31, so params[9] must lie in that range to hit a distinct bit.
                    GameScreen.flagsPressed |= 1 << this.params[9];
                    GameScreen.flagsHeld |= 1 << this.params[9];

                    markDead();
                }
                break;
            // Countdown. While params[8] differs from params[7], params[8] drops by one per frame,
            // and at 0 or below the normal game starts. While they are equal it waits; a non-zero
            // effectTimer raises params[7] so they differ. Example: both at 30, the timer fires,
            // params[7] becomes 31, and 30 frames later params[8] reaches 0.
            case 4:
                if (this.params[8] != this.params[7]) {
                    this.params[8] -= 1;

                    if (this.params[8] > 0) break;
                    GameScreen.startNormalGame();

                    markDead();
                    break;
                }

                if (effectTimer == 0) break;
                this.params[7] += 1;
                break;
            // Slope zone. It is claimed when the player is inside bounds or hitBox2 with no
            // partner, and while claimed the player's Y follows the hitBox diagonal.
            case 2:
                if ((GameScreen.player.partner == null) && ((GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.bounds)) || (GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox2)))) {
                    GameScreen.player.partner = this;

                    int width = this.hitBox[2] - this.hitBox[0];
                    int height = this.hitBox[3] - this.hitBox[1];

                    // params[3] 0 measures the angle with a downward height; other values use the
                    // negated height.
                    if (this.params[3] == 0) {
                        this.params[4] = MathUtil.angle(width, height);
                    } else {
                        height = this.hitBox[1] - this.hitBox[3];
                        this.params[4] = MathUtil.angle(width, height);
                    }

                    // Run and rise are taken in whole units. hitBox must be at least 256 wide so
                    // that run is non-zero for the division below.
                    int run = MathUtil.abs(width >> 8);
                    int rise = MathUtil.abs(height >> 8);

                    // Keep the player on the slope line.
                    if (this.params[3] == 1) {
                        // For params[3] 1, the line rises from bottom-left. Example: left 0, top
                        // 0, right 25600, bottom 12800 gives run 100 and rise 50; a player at X
                        // 5120 gets Y = 12800 - 50 * 5120 / 100 = 10240.
                        GameScreen.player.posY = (this.hitBox[3] - rise * (GameScreen.player.posX - this.hitBox[0]) / run);
                    } else {
                        GameScreen.player.posY = (this.hitBox[1] + rise * (GameScreen.player.posX - this.hitBox[0]) / run);
                    }

                    // params[13] 20 means the player's layer is left unchanged; release restores
                    // layer 20.
                    if (this.params[13] != 20) {
                        GameScreen.player.layer = this.params[13];
                    }
                } else if ((GameScreen.player.partner == this) && (!GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox))) {
                    GameScreen.player.partner = null;
                    GameScreen.player.layer = 20;
                }
                break;
            // Claim sets player state 39 and release sets state 40, both tested on hitBox2.
            case 10:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;

                    GameScreen.player.setState(39);
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox))) {
                    GameScreen.player.partner = null;

                    GameScreen.player.setState(40);
                }
                break;
            // On contact, resets GameScreen.exitSprite to state 0, clears its flag 48 and places
            // it at screen X -80 on the player's row, then removes this trigger.
            case 24:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    if (GameScreen.exitSprite != null) {
                        GameScreen.exitSprite.state = 0;
                        GameScreen.exitSprite.clearFlag(48);

                        // toPixelX turns the screen position -80 into a fixed-point X.
                        GameScreen.exitSprite.posX = GameScreen.toPixelX(-80);
                        GameScreen.exitSprite.posY = GameScreen.player.posY;
                    }

                    markDead();
                }
                break;
            // Fires only while the player is in state 72 or 62. The trigger is removed even when
            // no linked entity is found.
            case 25: {
                if ((GameScreen.player.state != 72) && (GameScreen.player.state != 62)) break;
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                Actor localActor = GameScreen.findEntityById(this.params[14]);

                if (localActor != null) {
                    localActor.refreshState();
                }

                markDead();
                break;
            }
            // params[3] sets the requirement: 0 any contact, 1 no partner, 2 attacking, 3 sliding,
            // 4 in the air, 5 guarding. This trigger is removed only when the linked entity
            // exists, so a missing link leaves it armed.
            case 18:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (((this.params[3] == 0) || ((this.params[3] == 1) && (GameScreen.player.partner == null)) || ((this.params[3] == 2) && (GameScreen.player.isInAttack())) || ((this.params[3] == 5) && (GameScreen.player.isGuarding())) || ((this.params[3] == 3) && (GameScreen.player.isSliding())) || ((this.params[3] == 4) && (GameScreen.player.isWithPartner()))))) {
                    Actor localActor = GameScreen.findEntityById(this.params[14]);

                    if (localActor != null) {
                        localActor.refreshState();
                        markDead();
                    }
                }
                break;
            // Hazard. The player state must not already be 27, which stops the hit from repeating.
            case 19:
                if (GameScreen.player.state != 27 && GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    // Mode 5 hits a player who is not guarding, unless the state is one of the
                    // listed exempt states (33, 34, 45, 46, 53, 54).
                    if (this.params[3] == 5 && !GameScreen.player.isGuarding() && GameScreen.player.state != 46 && GameScreen.player.state != 45
                            && GameScreen.player.state != 34 && GameScreen.player.state != 33 && GameScreen.player.state != 53 && GameScreen.player.state != 54) {
                        GameScreen.player.setState(27);
                        markDead();
                        break;
                    }
                    // Negated form of the mode check used by mode 18: it leaves without a hit when
                    // none of modes 0 to 4 applies. A guarding player in mode 5 also leaves here.
                    if (this.params[3] != 0 && (this.params[3] != 1 || GameScreen.player.partner != null) && (this.params[3] != 2 || !GameScreen.player.isInAttack())
                            && (this.params[3] != 3 || !GameScreen.player.isSliding()) && (this.params[3] != 4 || !GameScreen.player.isWithPartner())) {
                        break;
                    }
                    GameScreen.player.setState(27);
                    markDead();
                }
                break;
            // Carry zone. Claiming needs the linked entity to exist, and only then are partner and
            // anchor set together with state 14.
            case 33:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    Actor localActor = GameScreen.findEntityById(this.params[14]);
                    if (localActor != null) {
                        // Shifts the linked entity by 5120 to the left when the player is flipped
                        // and to the right otherwise.
                        localActor.posX += (GameScreen.player.isFlipped() ? -5120 : 5120);

                        GameScreen.player.anchor = localActor;
                        GameScreen.player.partner = this;

                        GameScreen.player.setState(14);
                    }
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox))) {
                    GameScreen.player.anchor.setPosition(GameScreen.player.posX, GameScreen.player.posY, false);

                    GameScreen.player.partner = null;
                    GameScreen.player.anchor = null;

                    GameScreen.player.setState(17);
                }
                break;
            // Ladder. The claim is taken on hitBox2 contact, but climbing starts only once hitBox
            // overlaps as well.
            case 7:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;
                }
                // While hitBox overlaps, this runs every frame: it re-centres the player, sets
                // state 34 and camera 5, stores the ladder ends in screen Y, and zeroes horizontal
                // speed and acceleration.
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) && (GameScreen.player.partner == this)) {
                    GameScreen.player.posX = (this.hitBox[2] + this.hitBox[0] >> 1);

                    GameScreen.player.setState(34);

                    GameScreen.setCameraState(5);

                    GameScreen.player.climbing = true;
                    GameScreen.player.climbTop = GameScreen.toTileY(this.hitBox[1]);
                    GameScreen.player.climbBottom = GameScreen.toTileY(this.hitBox[3]);

                    GameScreen.player.velX = 0;
                    GameScreen.player.accel = 0;
                    break;
                }
                // Leaving the ladder clears the climb flag and both ends before releasing the
                // claim.
                if ((GameScreen.player.partner != null) && (GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox))) {
                    GameScreen.player.climbing = false;

                    GameScreen.player.climbTop = 0;
                    GameScreen.player.climbBottom = 0;

                    GameScreen.player.partner = null;
                }
                break;
            // Needs a current partner, whatever its kind. params[5] and params[6] become the
            // scroll speed and, shifted by 8, the partner's fixed-point velocity; for example, 3
            // gives 768.
            case 3:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) || (GameScreen.player.partner == null)) break;
                GameScreen.scrollX = this.params[5];
                GameScreen.scrollY = this.params[6];

                GameScreen.player.partner.velX = this.params[5];
                GameScreen.player.partner.velX <<= 8;

                GameScreen.player.partner.velY = this.params[6];
                GameScreen.player.partner.velY <<= 8;
                break;
            // Same as mode 3, but only for a kind-23 partner, and it leaves the scroll alone.
            case 6:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) || (GameScreen.player.partner == null)) break;
                if (GameScreen.player.partner.kind != 23) {
                    break;
                }
                GameScreen.player.partner.velX = this.params[5];
                GameScreen.player.partner.velX <<= 8;

                GameScreen.player.partner.velY = this.params[6];
                GameScreen.player.partner.velY <<= 8;

                // A zero velocity here also clears the movement marker that updateHold sets on the
                // partner: params[10] 1 clears params[4], and 3 clears params[5].
                if ((GameScreen.player.partner.velX != 0) || (GameScreen.player.partner.velY != 0)) break;
                if (this.params[10] == 1) {
                    GameScreen.player.partner.params[4] = 0;
                    break;
                }
                if (this.params[10] != 3) {
                    break;
                }
                GameScreen.player.partner.params[5] = 0;
                break;
            // Runs only while the player moves. params[11] is advanced by the player's velX.
            case 8:
                if (GameScreen.player.velX != 0) {
                    int minX = this.hitBox[0] >> 8;
                    int maxX = (this.hitBox[2] >> 8) - 854;

                    // Half the velocity in whole units: a velX of 1024 adds 2.
                    this.params[11] += (GameScreen.player.velX >> 8 >> 1);

                    // Keeps params[11] between the hitBox left edge and its right edge minus 854,
                    // both in whole units.
                    this.params[11] = GameScreen.clamp(this.params[11], minX, maxX);
                }
                break;
            // Marks a climb zone on the player for as long as hitBox2 overlaps and this zone holds
            // the claim.
            case 9:
                if ((GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) && (GameScreen.player.partner == null)) {
                    GameScreen.player.partner = this;

                    GameScreen.player.inClimbZone = true;
                } else if ((GameScreen.player.partner == this) && (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox))) {
                    GameScreen.player.partner = null;

                    GameScreen.player.inClimbZone = false;
                }
                break;
            // One-shot transition: player state 79, startTransition with params 8, 9 and 14, then
            // the trigger is removed.
            case 0:
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                GameScreen.player.setState(79);

                Hero.startTransition(this.params[8], this.params[9], this.params[14]);

                markDead();
                break;
            // Damage area. The hit and the screen flash repeat on every overlapping frame.
            case 14:
                if (GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox2)) {
                    interact(GameScreen.player, 40, 0, 0, 0, -1);

                    // The hurt timer is set to 16 only when it has run out, so staying in the area
                    // does not keep restarting it.
                    if (GameScreen.player.hurtTimer < 1) {
                        GameScreen.player.hurtTimer = 16;
                    }
                    GameScreen.startTransitionFx(8, 85, 90, 0, 0, 854, 480);
                }
                break;
            // One-shot warp: player state 80, layout 3 at the player's screen position, startWarp
            // with params 8, 14 and 5, then the trigger is removed.
            case 32:
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                GameScreen.player.setState(80);

                GameScreen.setLayout(3, GameScreen.toTileX(GameScreen.player.posX), GameScreen.toTileY(GameScreen.player.posY));

                Hero.startWarp(this.params[8], this.params[14], this.params[5]);

                markDead();
                break;
            // Only claims the player; nothing in this method releases that claim.
            case 35:
                if ((!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) || (GameScreen.player.partner != null)) break;
                GameScreen.player.partner = this;
                break;
            // Adds one bit to the linked entity's params[4]: params[10] 1 to 4 map to bits 1, 2, 4
            // and 8, and other values change nothing. Repeated contact sets the same bit again.
            case 31: {
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    break;
                }
                Actor localActor = GameScreen.findEntityById(this.params[14]);

                if (this.params[10] == 1) {
                    localActor.params[4] |= 1;
                } else if (this.params[10] == 2) {
                    localActor.params[4] |= 2;
                } else if (this.params[10] == 3) {
                    localActor.params[4] |= 4;
                } else if (this.params[10] == 4) {
                    localActor.params[4] |= 8;
                }
                break;
            }
            // Attaches the linked entity to the player and removes this trigger.
            case 28:
            case 30: {
                if (!GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) break;
                Actor localActor = GameScreen.findEntityById(this.params[14]);
                GameScreen.player.setLockTarget(localActor);

                markDead();
                break;
            }
            // Records the first eligible actor as GameScreen.lastSprite. It stays recorded while
            // lastSprite is non-null, and actors with flag 0x8000 or 0x20 set are passed over.
            case 16:
                if ((GameScreen.lastSprite != null) || ((this.flags & 0x8000) != 0) || ((this.flags & 0x20) != 0) || (!GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox))) break;
                GameScreen.lastSprite = this;
                break;
            // Link point. It acts only when lastSprite's params[14] equals this actor's groupId
            // and the player's hitBox overlaps.
            case 17: {
                if ((GameScreen.lastSprite == null) || (GameScreen.lastSprite.params[14] != this.groupId))
                    break;
                int targetX = GameScreen.lastSprite.hitBox[0];
                int sourceX = this.hitBox[0];

                // The move is skipped when the camera lies left of the player's next X at this
                // source point, in whole units.
                if ((!GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox)) || (GameScreen.cameraX2 < MathUtil.toPixels(GameScreen.player.velX + sourceX))) {
                    break;
                }

                // Move the camera, the player and the affected actors from this point to the linked one.
                GameScreen.cameraX2 -= MathUtil.toPixels(GameScreen.player.velX + sourceX);
                GameScreen.cameraX2 += MathUtil.toPixels(targetX);

                GameScreen.cameraFocusX = GameScreen.cameraX2;

                GameScreen.player.posX -= sourceX;
                GameScreen.player.posX += targetX;

                // Every listed actor moves by the same targetX - sourceX as the player, so
                // relative positions stay the same across the jump.
                for (int i = 0; i < GameScreen.entityCount; i++) {
                    Actor localActor = GameScreen.actors[i];

                    // Actors that move: kind 4 only when its keyCodes entry is 3, plus kinds 1, 2,
                    // 7, 11, 19, 27, 30, 31 and 33. Null slots are skipped.
                    if ((localActor == null) || ((localActor.kind != 4) || (GameScreen.keyCodes[localActor.params[0]] != 3)) && (localActor.kind != 7) && (localActor.kind != 27) && (localActor.kind != 30) && (localActor.kind != 31) && (localActor.kind != 33) && (localActor.kind != 1) && (localActor.kind != 11) && (localActor.kind != 19) && (localActor.kind != 2))
                        continue;
                    localActor.posX -= sourceX;
                    localActor.posX += targetX;
                }

                GameScreen.updateCamera2();
                break;
            }
            // One-shot switches of GameScreen trigger settings. params[3] 1 passes true, and mode
            // 21 also passes params[5].
            case 21:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.setOverlay(this.params[3] == 1, this.params[5]);
                    markDead();
                }
                break;
            case 22:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.applyTriggerMode(this.params[3] == 1);
                    markDead();
                }
                break;
            // Spawner. The decrement sits after && in the condition, so the countdown runs only on
            // frames with contact. It then reloads from params[7]; with 30, one entity spawns
            // every 30 frames of contact.
            case 23:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && --this.params[8] <= 0) {
                    this.params[8] = this.params[7];
                    // The spawn lands ahead of the player's facing: randomRange(-5, 0) when
                    // flipped, randomRange(0, 5) otherwise. That value times 40 is converted with
                    // toFixed, and the vertical offset is zero.
                    int offset = GameScreen.player.isFlipped() ? GameScreen.randomRange(-5, 0) : GameScreen.randomRange(0, 5);
                    int playerX = GameScreen.player.posX;
                    spawnAt(MathUtil.toInt(offset * 40) + playerX, GameScreen.player.posY + MathUtil.toInt(0 * 40), GameScreen.indexOfEntityType(41), 0);
                }
                break;
            // params[3] 1 applies params[5] as the value and params[7] as the delay; anything else
            // resets the trigger values. The trigger is then removed.
            case 26:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    if (this.params[3] == 1) {
                        GameScreen.setScaleFactor(this.params[5]);
                        GameScreen.setBonusLevel(this.params[7]);
                    } else {
                        GameScreen.resetTimer();
                    }
                    markDead();
                }
                break;
            // Removes itself on contact and changes nothing else.
            case 27:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    markDead();
                }
                break;
            // One-shot: puts the player in state 69 and removes the trigger.
            case 29:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
                    GameScreen.player.setState(69);
                    markDead();
                }
                break;
            // Claim sets player state 83. Release happens once hitBox no longer overlaps and puts
            // the player back in state 1.
            case 34:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.partner == null) {
                    GameScreen.player.partner = this;
                    GameScreen.player.setState(83);
                    break;
                }
                if (GameScreen.player.partner == this && !GameScreen.rectsOverlap(GameScreen.player.hitBox, this.hitBox)) {
                    GameScreen.player.partner = null;
                    GameScreen.player.setState(1);
                }
                break;
            // Needs contact and the action press on the same frame. The linked actor is found with
            // lookupActor rather than findEntityById, and this trigger itself stays.
            case 36:
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.isActionPressed()) {
                    Actor localActor = GameScreen.findEntityById(this.params[14]);
                    if (localActor != null) {
                        localActor.markDead();
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
    * Actor holds the per-object state for things drawn on the play screen. Each actor has a
    * fixed-point position (posX/posY, shifted left by 8 against pixels), a pixel position, a kind
    * code, a state code, and a params array whose slots mean different things for each kind. Static
    * helpers build actors by passing short argument arrays to createFromTable, scan
    * GameScreen.extraSprites, and draw timers, tile selections and layered actors. Instance methods
    * move actors along paths, take hits by lowering a params slot and then choosing a state
    * transition, and render the actor together with its partner and the player's overlays. The static
    * fields are shared by every actor.
    */

    /**
     * Builds a 15-slot argument array for table entry 9. Slot 0 repeats the table id, x and y go
     * in slots 2 and 3, the variant in slot 4, and the destination in slots 10 and 11. On success
     * the new actor becomes child and its params[7] is set to 3. On failure child keeps its old
     * value and the method returns false.
     */
    private boolean trySpawn(int variant, int destX, int destY, int x, int y) {
        short[] spawnArgs = new short[15];
        spawnArgs[0] = 9;
        spawnArgs[1] = -1;
        spawnArgs[2] = (short) x;
        spawnArgs[3] = (short) y;
        spawnArgs[4] = (short) variant;
        spawnArgs[7] = 50;
        spawnArgs[8] = 50;
        spawnArgs[9] = 0;
        spawnArgs[10] = (short) destX;
        spawnArgs[11] = (short) destY;
        spawnArgs[5] = 0;
        spawnArgs[6] = 100;
        spawnArgs[13] = 0;
        spawnArgs[14] = 0;
        Actor actor = Actor.createFromTable(9, spawnArgs);
        if (actor != null) {
            this.child = actor;
            this.child.params[7] = 3;
            return true;
        }
        return false;
    }

    /**
     * Returns false as soon as any scripted kind-33 actor has pixelX of -80 or more, or overlaps
     * tile 4. It returns true only if at least one scripted kind-33 actor was found and every one
     * of them was left of -80 and clear of tile 4. With no such actors the result is false.
     */
    public static boolean hasNearbyThreat() {
        boolean result = false;
        for (int i = 0; i < GameScreen.specialCount; i++) {
            Actor actor = GameScreen.extraSprites[i];
            if (actor.kind == 33 && actor.isSpawner()) {
                if (actor.pixelX >= -80 || actor.overlapsTile(4)) {
                    return false;
                }
                result = true;
            }
        }
        return result;
    }

    private void drawPathCells(Graphics graphics) {
        render(graphics);
    }

    // Steps toward the target at the given speed; true once the target is reached.
    private boolean isPathClear(int targetX, int targetY, int speed) {
        if (this.posX == targetX && this.posY == targetY) {
            return true;
        }

        // The velocity is used for a single step and then zeroed, so it does not carry over into
        // other movement code that reads velX and velY.
        int angle = MathUtil.angle(targetX - this.posX, targetY - this.posY);
        this.velX = MathUtil.cos(angle) * speed >> 8;
        this.velY = MathUtil.sin(angle) * speed >> 8;
        this.posX += this.velX;
        this.posY += this.velY;
        this.velX = 0;
        this.velY = 0;
        // Compares pixel distances with the speed in pixels. Example: speed 512 gives step 2, so
        // once both axes are within 2 pixels the actor snaps exactly onto the target instead of
        // overshooting it back and forth.
        int step = speed >> 8;
        if (MathUtil.abs(this.posX - targetX >> 8) <= step && MathUtil.abs(this.posY - targetY >> 8) <= step) {
            this.posX = targetX;
            this.posY = targetY;
            return true;
        }
        return false;
    }

    /**
     * Renders the actor twice, once clipped to the strip above the player's viewTop and once to
     * the strip below viewBottom, which leaves out the band between them. The final setClip
     * restores the full 854×480 clip so later drawing is not cut off.
     */
    private void drawBackdrop(Graphics graphics) {
        MathUtil.clipRect(graphics, 0, 0, 854, GameScreen.player.viewTop);
        render(graphics);
        MathUtil.setClip(graphics, 0, GameScreen.player.viewBottom, 854, 480 - GameScreen.player.viewBottom);
        render(graphics);
        MathUtil.setClip(graphics, 0, 0, 854, 480);
    }

    /**
     * Only partners of kind 33 or 1 are handled. A following partner copies this actor's facing,
     * animation frame, pixel position and sway, then resyncs its grid position. A partner that
     * does not follow is drawn where it already is. In every case the partner's sprite is drawn
     * and reset, and a kind-1 partner also gets its progress bar.
     */
    private void drawAttached(Graphics graphics) {
        if (this.partner != null && (this.partner.kind == 33 || this.partner.kind == 1)) {
            int follow = 1;
            switch (this.kind) {
                case 0:
                    if (this.partner.kind == 33 && !this.partner.isDepleted()) {
                        this.partner.getCellUnderneath().setLayer(0);
                    }
                    // A kind-1 partner in mode 3 stops following while this actor is in state 68.
                    follow = this.partner.kind == 1 && this.partner.params[3] == 3 && this.state == 68 ? 0 : 1;
                    break;
                case 27:
                    this.partner.getCellUnderneath().setLayer(0);
                    break;
            }

            if (follow != 0) {
                // A kind-1 partner takes this actor's facing only while its params[3] is 3. Other
                // partner kinds always take it.
                if (this.partner.kind != 1 || this.partner.params[3] == 3) {
                    this.partner.setFacing(isMirrored());
                }
                this.partner.setSpriteAnim(getAnimFrame());
                this.partner.getCellUnderneath().setPalette(this.partner.frame);
                this.partner.pixelX = this.pixelX;
                this.partner.pixelY = this.pixelY;
                this.partner.swayOffset = this.swayOffset;
                this.partner.syncPositionFromGrid();
            }

            this.partner.sprite2.setPosition(this.partner.pixelX, this.partner.pixelY + this.partner.swayOffset);
            this.partner.drawIcon(graphics);
            this.partner.sprite2.draw();
            this.partner.resetSprite();
            if (this.partner.kind == 1) {
                this.partner.drawProgressBar(graphics);
            }
        }
    }

    public static void attachEffect(Actor actor) {
        if (GameScreen.useSmallMenus) {
            // Reuses the existing effect sprite when it already points at actorPool[7], and
            // otherwise replaces it with a new one at the actor's pixel position. Kind 27 then
            // gets an animation chosen by randomBetween(0, 1). Other kinds keep whatever animation
            // they had.
            if (actor.effectSprite == null || actor.effectSprite.getSprite() != GameScreen.actorPool[7]) {
                actor.effectSprite = new Sprite(GameScreen.actorPool[7], actor.pixelX, actor.pixelY);
            }
            switch (actor.kind) {
                case 27:
                    actor.effectSprite.setAnimation(GameScreen.randomRange(0, 1), 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Terrain 0 accepts only tile value 2. Terrain 1 accepts tile 2, or tile 3 while moveLimit is
     * below 7680. On acceptance under terrain 1 the tile value goes into params[13], the state
     * becomes 2, and the actor is moved to a random spot inside the cell.
     */
    private boolean checkTile(int terrainType, int cellX, int cellY) {
        switch (terrainType) {
            case 0:
                if (GameScreen.getTileValue(cellX, cellY) == 2) {
                    if (this.kind == 2) {
                        this.params[13] = 2;
                    }
                    return true;
                }
                break;
            case 1:
                if (GameScreen.getTileValue(cellX, cellY) == 2 || (GameScreen.getTileValue(cellX, cellY) == 3 && this.moveLimit < 7680)) {
                    this.params[13] = GameScreen.getTileValue(cellX, cellY);
                    this.state = 2;
                    // With params[3] zero, only y is randomized within the row, plus the
                    // params[12] offset. With params[4] zero, only x is randomized. Otherwise x is
                    // randomized and y is placed on the line through (params[5], params[6]) with
                    // slope params[4]/params[3]. Example: params[3]=2, params[4]=1,
                    // params[5]>>8=100 and cellPosX=120 give cellPosY=(120-100)*1/2=10.
                    if (this.params[3] == 0) {
                        this.posY = cellY * 40 + MathUtil.randomInt(0, 40) << 8;
                        this.posY += this.params[12];
                    } else if (this.params[4] == 0) {
                        this.posX = cellX * 40 + MathUtil.randomInt(0, 40) << 8;
                    } else if (this.params[3] != 0 && this.params[4] != 0) {
                        int cellPosX = cellX * 40 + MathUtil.randomInt(0, 40);
                        int cellPosY = (cellPosX - (this.params[5] >> 8)) * this.params[4] / this.params[3];
                        this.posX = cellPosX << 8;
                        this.posY = this.params[6] + (cellPosY << 8);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Draws the listed active actors whose layer is at least regionHandle and below layerIndex.
     * Each frame offset is negated when the actor is flipped horizontally, or when flags bit 2 is
     * set for the vertical axis, so the cropped draw lines up with the mirrored image.
     */
    public static void drawActorsInRange(int regionHandle, int layerIndex, int cropId) {
        for (int i = 0; i < activeCount; i++) {
            Actor actor = GameScreen.extraSprites[activeIndices[i]];
            if (actor.layer < regionHandle || actor.layer >= layerIndex || actor.sprite2 == null) {
                continue;
            }

            SpriteSheet drawable = actor.sprite2.getSprite();
            int frameId = actor.sprite2.getAnimation();
            int tx = drawable.getFrameOffsetX(frameId, 0);
            int ty = drawable.getFrameOffsetY(frameId, 0);
            tx = actor.isFlipped() ? -tx : tx;
            ty = (actor.flags & 2) != 0 ? -ty : ty;
            drawable.setPalette(actor.frame);
            Sprite.drawCropped(cropId, actor.sprite2.getSprite(), actor.sprite2.getCurrentFrameId(), tx + MathUtil.toPixels(actor.posX),
                    ty + MathUtil.toPixels(actor.posY), actor.flags);
        }
    }

    /**
     * A null actor counts as defeated. Kinds not listed here are never reported as defeated by
     * this check.
     */
    static boolean isDefeated(Actor actor) {
        if (actor == null) {
            return true;
        }

        if (actor.kind == 31) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 30) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 26) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 27) {
            if (actor.params[1] <= 0) {
                return true;
            }
        } else if (actor.kind == 22 && actor.params[2] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Converts the world coordinates to pixels and builds a 9-slot argument array for table entry
     * 15, with the variant in slot 4.
     */
    public static Actor createUnit(int worldX, int worldY, int variant) {
        short[] tableArgs = new short[9];
        tableArgs[0] = 15;
        tableArgs[1] = -1;
        tableArgs[2] = (short) MathUtil.toPixels(worldX);
        tableArgs[3] = (short) MathUtil.toPixels(worldY);
        tableArgs[4] = (short) variant;
        tableArgs[7] = 1;
        tableArgs[8] = -1;
        tableArgs[5] = 0;
        tableArgs[6] = 20;
        return createFromTable(15, tableArgs);
    }

    private void render(Graphics graphics) {
        drawAttached(graphics);
        GameScreen.player.beginOverlay();
        // While the player has ghosts and effectTimer is zero, the blended trail replaces the
        // normal sprite. Outside cutscenes the player's bubble is created or switched to
        // actorPool[4] and drawn at the player's position rather than this actor's.
        if (GameScreen.player.ghostCount > 0 && effectTimer == 0) {
            GameScreen.drawBlendedSprite(graphics, this, GameScreen.tileFlagsCache, 1711276032,
                    GameScreen.ringHead, GameScreen.ringHead, GameScreen.ringSize,
                    GameScreen.player.ghostCount);
            if (GameScreen.activeCutscene == null) {
                if (GameScreen.player.bubble == null) {
                    GameScreen.player.bubble = new Sprite(GameScreen.actorPool[4], pixelX, pixelY);
                } else if (GameScreen.player.bubble.getSprite() != GameScreen.actorPool[4]) {
                    GameScreen.player.bubble.setSprite(GameScreen.actorPool[4]);
                }
                GameScreen.player.bubble.setAnimation(86, -1);
                GameScreen.player.bubble.setPosition(GameScreen.player.pixelX, GameScreen.player.pixelY);
                GameScreen.player.bubble.draw();
            }
        } else {
            this.sprite2.getSprite().setPalette(this.frame);
            // While the player's partner is kind 36, this actor is drawn at that partner's pixel
            // position.
            if (GameScreen.player.partner != null && GameScreen.player.partner.kind == 36) {
                GameScreen.player.partner.saveHome();
                pixelX = GameScreen.player.partner.pixelX;
                pixelY = GameScreen.player.partner.pixelY;
            }
            sprite2.setPosition(this.pixelX, this.pixelY + this.swayOffset);
            drawIcon(graphics);
            // The sprite blinks while the player's flicker timer runs.
            boolean visible = true;
            if (GameScreen.player.hurtTimer > 0) {
                // During the flicker the sprite shows on 2 of every 4 frames, and it always shows
                // while inSpecial is set.
                if (MathUtil.frameCounter % 4 < 2 || GameScreen.inSpecial) {
                    visible = true;
                } else {
                    visible = false;
                }
            }
            if (visible) {
                this.sprite2.draw();
            }
        }

        GameScreen.player.endOverlay();

        if (!GameScreen.player.isHidden() && this.state == 26 && this.effectSprite != null
                && this.effectSprite.getSprite() == GameScreen.actorPool[4]) {
            // The bar frame grows as params[11] falls. Example: 11 frames give barFrames 10; with
            // barMax 200 and params[11]=50, barFrame is 10*150/200=7.
            int barFrames = this.effectSprite.getFrameCount() - 1;
            int barMax = Tables.levelParams[GameScreen.player.getLevelIndex() * 6 + 3];
            int barFrame = barFrames * (barMax - this.params[11]) / barMax;
            effectSprite.getSprite().drawFrame(graphics, 147, 0, pixelX, pixelY, 0);
            effectSprite.getSprite().drawFrame(graphics, 146, barFrame, pixelX, pixelY, 0);
        }
        // While the player shows animation 1 the partner is drawn a second time, after the
        // actor, so it ends up on top.
        if (GameScreen.player.getCurrentFrame() == 1 || GameScreen.player.getCurrentFrame() == 1) {
            drawAttached(graphics);
        }
        if (GameScreen.player.haloSprite != null
                && (this.state == 22 || this.state == 23 || this.state == 1)) {
            GameScreen.player.haloSprite.setPosition(this.pixelX, this.pixelY);
            GameScreen.player.haloSprite.draw();
        }
        GameScreen.player.drawEffects(graphics);
        GameScreen.player.drawAttachments(this.pixelX, this.pixelY, graphics);
        if (this.state == 79) {
            Hero.drawStateOverlay(graphics);
        }
        if ((this.state == 89 || this.state == 91) && GameScreen.activeCutscene == null && GameScreen.player.gotFlag) {
            Hero.drawPromptOverlay(graphics);
        }
    }

    /**
     * Converts the saved bounds to 40-pixel tile columns and rows and clamps them to the size of
     * layer 1. It then paints every tile in that range whose frame is not 255. Example:
     * savedBounds[0] equal to 100<<8 gives start column 2.
     */
    static void drawSelection(Graphics graphics) {
        if (savedBoundsSet) {
            if (GameScreen.isDebugDraw) {
                MathUtil.drawRect(graphics, MathUtil.toPixels(savedBounds[0] - GameScreen.blockMask[0]), MathUtil.toPixels(savedBounds[1]
                        - GameScreen.blockMask[1]) + 1, MathUtil.toPixels(savedBounds[2] - savedBounds[0]), MathUtil
                        .toPixels(savedBounds[3] - savedBounds[1]));
            }
            int startCol = (savedBounds[0] >> 8) / 40;
            int startRow = (savedBounds[1] >> 8) / 40;
            int endCol = (savedBounds[2] >> 8) / 40;
            int endRow = (savedBounds[3] >> 8) / 40;
            int colCount = Sprite.getLayerWidth(1);
            int rowCount = Sprite.getLayerHeight(1);
            startCol = GameScreen.clampInt(startCol, 0, colCount - 1);
            endCol = GameScreen.clampInt(endCol, 0, colCount - 1);
            startRow = GameScreen.clampInt(startRow, 0, rowCount - 1);
            endRow = GameScreen.clampInt(endRow, 0, rowCount - 1);

            for (int intersectRow = startRow; intersectRow <= endRow; intersectRow++) {
                for (int intersectCol = startCol; intersectCol <= endCol; intersectCol++) {
                    int frameIdx = Sprite.getTileFrame(1, intersectCol, intersectRow);
                    if (frameIdx != 255) {
                        int drawX = (intersectCol * 40) - MathUtil.toPixels(GameScreen.blockMask[0]);
                        int drawY = (intersectRow * 40) - MathUtil.toPixels(GameScreen.blockMask[1]);
                        int modeBits = Sprite.getTileFlags(1, intersectCol, intersectRow);
                        // Tiles with flag bit 1 or 2 set are shifted by one full tile on that
                        // axis, and paintFrame receives the same flags.
                        if ((modeBits & 1) != 0) {
                            drawX += 40;
                        }

                        if ((modeBits & 2) != 0) {
                            drawY += 40;
                        }

                        GameScreen.effectSprites[1].drawFrame(graphics, frameIdx, drawX, drawY, modeBits);
                    }
                }
            }

        }
    }

    // Draws the remaining time as mm:ss:cc.
    public static void drawTimer(Graphics graphics) {
        if (cooldown <= 0) {
            cooldown = 0;
            return;
        }

        GameScreen.mapLayers[7].setPalette(0);
        // Example: a cooldown of 125430 gives 125 seconds, so 2 minutes, then 5 seconds, and
        // hundredths of 12543%100=43. The result is "02:05:43". The minutes variable is reused for
        // the seconds.
        int remaining = cooldown / 1000;
        int minutes = remaining / 60;
        String timerText = minutes <= 0 ? "00" + ':' : ((minutes < 10) ? "0" + Integer.toString(minutes) + ':'
                : Integer.toString(minutes) + ':');
        minutes = remaining % 60;
        timerText = (minutes <= 0) ? timerText + "00" + ':' : ((minutes < 10) ? timerText + "0"
                + Integer.toString(minutes) + ':' : timerText + Integer.toString(minutes) + ':');

        remaining = cooldown / 10 % 100;
        timerText = remaining <= 0 ? timerText + "00" : ((remaining < 10) ? timerText + "0"
                + Integer.toString(remaining) : timerText + Integer.toString(remaining));
        MathUtil.setColor(2130706432);
        MathUtil.fillRect(graphics, 395, 20, 110, 30);
        GameScreen.mapLayers[6].setPalette(2);
        GameScreen.mapLayers[6].drawString(graphics, timerText, 397, 20, 20);
    }

    /**
     * Returns 2 when there is no path or the last node has been passed, 1 while waiting at a node
     * for its tick to finish, and 0 while moving or just after switching to the next node. The
     * next node is looked up by the current node's parentX id once the timer has been reset.
     */
    public int advancePath(int speed, int delta) {
        if (this.path == null) {
            return 2;
        }

        if (isPathClear(this.path.x, this.path.y, speed)) {
            if (!this.path.tick(delta)) {
                return 1;
            }

            this.path.resetTimer();
            this.path = Actor.findEntityById(this.path.parentX);
        }

        return this.path == null ? 2 : 0;
    }

    /**
     * Kind 31 adds 40 points and every other kind adds 50. The method also increments counters2[0]
     * and spawns an entity of type 3 at (x, y).
     */
    public void collectReward(int x, int y) {
        if (this.kind == 31) {
            GameScreen.baseScore += 40;
        } else {
            GameScreen.baseScore += 50;
        }

        GameScreen.counters2[0]++;
        GameScreen.startScroll(35);
        spawnAt(x, y, GameScreen.indexOfEntityType(3), 67);
    }

    /**
     * Type 2 is ignored. The first hit on a blocked actor whose params[5] is zero spawns a marker
     * and absorbs the damage. Horizontal actors lose params[3]; others lose params[1], with damage
     * cut to a fifth in state 16 (23 becomes 4). A surviving actor then takes state 22 when it has
     * no partner and the hit is type 13 or its attack is ready, and otherwise takes state 19 with
     * a facing-based knockback.
     */
    public void hitEast(int damage, int type) {
        if (type == 2) {
            return;
        }

        if (isBlocked() && this.params[5] == 0) {
            spawnMarker(true);
            this.params[5] = 1;
            return;
        }

        if (isHorizontal()) {
            params[3] -= damage;
            params[35] = 1;
        } else {
            params[1] -= (this.state == 16) ? damage / 5 : damage;
            params[5] = 1;
        }

        if (canTakeHit() && params[1] > 0 && !isHorizontal()) {
            updateAttackCounter();
            if (this.partner == null && (type == 13 || isAttackReady())) {
                transitionBasic(22);
                resetAttackCounter();
            } else {
                if (type == 15) {
                    playEffectForState(2);
                }
                transitionBasic(19);
                if (this.partner == null) {
                    velX = isFlipped() ? 768 : -768;
                }
            }
        }
    }

    /**
     * Type 2 is ignored. A flagged actor hit by type 5 only records the hit in params[4] and loses
     * no health. A survivor takes state 15 when it has no partner and the hit is type 13 or
     * hasRepeated is true; otherwise it takes state 13 with knockback unless flagged.
     */
    public void hitSouth(int damage, int type) {
        if (type == 2) {
            return;
        }

        if (isTierOne() && type == 5) {
            params[4] = 1;
        } else {
            params[1] -= damage;
            params[4] = 1;
            if (!isCarrying() && params[1] > 0) {
                updateStuckCounter();
                if (partner == null && (type == 13 || isStuck())) {
                    transitionCombat(15);
                    resetStuckCounter();
                } else {
                    if (type == 15) {
                        playEffectForState(2);
                    }
                    if (!isTierOne()) {
                        transitionCombat(13);
                        if (partner == null) {
                            velX = isFlipped() ? 768 : -768;
                        }
                    }
                }
            }
        }
    }

    /**
     * Spreads the distance to (x, y) evenly over getTotalDuration steps. Example: a distance of
     * 2560 over 10 gives 256 per step.
     */
    public void startDragMove(int x, int y) {
        if (this.isFree()) {
            this.moveTo(x, y);
            this.transitionCombat(17);
            this.velX = (x - this.posX) / getTotalDuration();
            this.velY = (y - this.posY) / getTotalDuration();
        }
    }

    /**
     * State 12 cancels the damage, but the hit is still recorded. When hasSpecialA is true the
     * partner is released even if health has reached zero. Its anchor is cleared, it is flung at
     * 2560 in the direction of this actor's velX, its state is set to 2, and it is unlinked.
     */
    public void hitNorth(int damage, int type) {
        if (this.state == 12) {
            damage = 0;
        }
        params[1] = params[1] - damage;
        params[4] = 1;
        if (hasSpecialA()) {
            this.partner.anchor2 = null;
            Actor actor = this.partner;
            int releaseSpeed = velX < 0 ? -2560 : 2560;
            actor.velX = releaseSpeed;
            this.partner.state = 2;
            this.partner = null;
            transitionExtended(26);
            return;
        }
        // Only a living actor that is not in combat reacts further. Being stuck or a type-13 hit
        // gives state 17; otherwise state 15 with knockback.
        if (!isNotInCombat() || params[1] <= 0) {
            return;
        }
        updateStuckCounter();
        if (type == 13 || isStuck()) {
            transitionExtended(17);
            resetStuckCounter();
            return;
        }
        transitionExtended(15);
        velX = isFlipped() ? 768 : -768;
    }

    /**
     * Works like startDragMove but uses canMoveFree and state 18.
     */
    public void continueDragMove(int x, int y) {
        if (this.canMoveFree()) {
            this.moveTo(x, y);
            this.transitionExtended(18);
            this.velX = (x - this.posX) / getTotalDuration();
            this.velY = (y - this.posY) / getTotalDuration();
        }
    }

    /**
     * Passes a 7-slot argument array to table entry 5, with the pixel coordinates in slots 2 and
     * 3.
     */
    public Actor createProjectile(int x, int y) {
        return Actor.createFromTable(5, new short[]{5, -1, (short) MathUtil.toPixels(x), (short) MathUtil.toPixels(y),
                0, 0, 20});
    }

    /**
     * There is no type filter here, and knockback is applied only if the actor survives.
     */
    public void hitWest(int damage, int type) {
        this.params[1] -= damage;
        if (this.params[1] > 0) {
            this.transitionTimed(10);
            this.velX = isFlipped() ? 768 : -768;
        }

    }

    /**
     * params[2] is current health and params[3] its maximum. A surviving actor sets damageLocked
     * and reloads its cell data. The 70% and 20% thresholds apply only while map flag C is set.
     * Example: with a maximum of 500 they are 350 and 100.
     */
    public void drainHealth(int amount, int source) {
        if (damageLocked) {
            return;
        }

        params[2] -= amount;
        GameScreen.startScroll(9);
        if (params[2] > 0) {
            damageLocked = true;
            loadPlayerData(getCellUnderneath());
            fillFrames(getCellUnderneath());
        }
        if (!GameScreen.isMapFlagC()) {
            return;
        }

        if (isPhaseIdle() && params[2] <= (params[3] * 70) / 100) {
            transitionWorker(18);
        } else {
            if (canSwapFirst()
                    && params[2] <= (params[3] * 20) / 100) {
                transitionWorker(18);
            }
        }
    }

    /**
     * Uses table entry 33, with vTile in slot 4 and variant in slot 9. The new actor is anchored
     * to this one only when parentBase is true.
     */
    public Actor spawnLinked(int x, int y, int variant, int vTile, boolean parentBase) {
        Actor linked;
        linked = Actor.createFromTable(33,
                new short[]{33, -1, (short) MathUtil.toPixels(x), (short) MathUtil.toPixels(y),
                        (short) vTile, 0, 0, 20, 100, (short) variant, -1, 0});
        if (parentBase) {
            linked.anchor2 = this;
        }
        return linked;
    }

    /*
    * Builds one placed level object from a record of shorts. data[1] is the group id, data[2] and
    * data[3] are the position, and the entries from data[4] on mean something different for each
    * kind. load decodes the position and calls saveHome first. A switch on kind then fills params (an
    * array sized per kind), flags, layer, state and the animation and sprite choices, and some kinds
    * call their own setup methods or publish themselves in GameScreen fields. Kind 102 appends a PathNode
    * to the shared static entities table instead of filling this actor. Last, for most kinds below
    * 100, a Sprite is built from GameScreen.actorPool and started with the chosen animation and facing.
    */
    /**
    * Nearly every field is set from one record inside load. Which params slots mean what depends on
    * kind.
    */

    /**
     * The record must be long enough for the slots its kind reads; kind 30, for example, reads up
     * to data[20]. Only the sprite step at the end is inside the try block, so a short array
     * throws out of load.
     */
    public void load(int kind, short[] data) {
        this.kind = kind;
        this.groupId = data[1];
        // Every level except 3 keeps the shorts signed, so a stored -5 becomes -5 << 8 = -1280.
        if (GameScreen.currentLevel != 3) {
            this.posX = data[2] << 8;
            this.posY = data[3] << 8;
        } else {
            // this level stores its coordinates as unsigned 16-bit values
            if (data[2] < 0) {
                // Adding 65536 turns a negative short back into its unsigned value: -1 becomes
                // 65535, then 65535 << 8 = 16776960.
                this.posX = (data[2] + 65536) << 8;
            } else {
                this.posX = data[2] << 8;
            }
            if (data[3] < 0) {
                this.posY = (data[3] + 65536) << 8;
            } else {
                this.posY = data[3] << 8;
            }
        }
        // Runs after both coordinates are decoded and before any kind-specific setup, so it sees
        // the final posX and posY.
        saveHome();
        // Defaults used by the sprite step at the end. animId stays 0 unless the kind reads one,
        // looping stays -1 unless a kind sets 1, and spriteId -1 means the sprite comes from
        // GameScreen.typeToSprite for this kind.
        short animId = 0;
        int looping = -1;
        int spriteId = -1;
        switch (this.kind) {
            case 0: {
                this.params = new int[17];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                int scaled = data[7];
                // Mode scales the stored value. Mode 0 doubles it and mode 2 halves it with an
                // arithmetic shift, so 7 becomes 14 or 3; other modes keep it. params[1] and
                // params[2] both start from the result.
                if (GameScreen.currentMode == 0) {
                    scaled = data[7] * 2;
                } else if (GameScreen.currentMode == 2) {
                    scaled = data[7] >> 1;
                }
                this.params[1] = scaled;
                this.params[2] = scaled;
                this.params[5] = 100;
                this.params[6] = this.params[5];
                this.params[12] = data[8];
                this.params[16] = 1;
                this.moveLimit = 12800;
                this.state = 0;
                break;
            }
            case 1:
                // 35 entries, though the kind's own code uses 0..8: the area (kind 10) reads
                // params[9], [14] and [34] of every kind 1 actor in the list.
                this.params = new int[35];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.frame = data[8];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                // params[5] copies data[11] before the special case below. So when data[10] is 3,
                // params[5] keeps the record value while params[4] is forced to 50.
                this.params[5] = this.params[4];
                this.params[6] = 100;
                this.params[8] = ScriptTask.findGroupIndex(this.groupId);
                // Called only after every slot above is filled, so it sees the whole record.
                storeState(0);
                if (data[10] == 3) {
                    this.swayOffset = -60;
                    this.params[4] = 50;
                }
                break;
            case 2:
                this.params = new int[23];
                // params[0] keeps data[0], and params[1] and params[2] keep the raw coordinates
                // without the << 8 used for posX and posY. params[3] and params[4] are shifted
                // like positions.
                this.params[0] = data[0];
                this.params[1] = data[2];
                this.params[2] = data[3];
                this.params[3] = data[4] << 8;
                this.params[4] = data[5] << 8;
                this.params[7] = 178;
                this.params[14] = data[8];
                this.params[19] = data[9];
                this.params[20] = data[10];
                this.moveLimit = data[6];
                this.layer = data[7];
                // ORed rather than assigned, so 65544 (65536 | 8) is added to whatever bits flags
                // already holds.
                this.flags |= 65544;
                this.state = 0;
                break;
            case 4:
                this.params = new int[3];
                this.params[0] = data[4];
                animId = data[5];
                this.params[1] = animId;
                this.flags = data[6];
                this.layer = data[7];
                this.params[2] = data[8];
                // The sprite id comes from GameScreen.keyCodes indexed by data[4]. The animation loops
                // only when that id is 3 and animId is 0 to 4.
                spriteId = GameScreen.keyCodes[this.params[0]];
                switch (spriteId) {
                    case 3:
                        switch (animId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                looping = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                this.params = new int[3];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                // Called after params exists, since it is created just above.
                randomizeSpeed();
                break;
            case 7:
                this.params = new int[26];
                animId = data[5];
                this.params[1] = animId;
                this.params[0] = data[4];
                this.params[3] = -1;
                // Clears params[10] through params[24]. params[25] is not touched by the loop.
                for (int i = 0; i < 15; i++) {
                    this.params[i + 10] = 0;
                }
                this.layer = 100;
                this.flags = 12;
                // data[4] is used directly as the sprite id, with no lookup table, and the
                // animation always loops.
                spriteId = this.params[0];
                looping = 1;
                break;
            case 8:
                this.params = new int[2];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[0] = data[7];
                // Shifted like the position. animId is read for this kind but not kept in params.
                this.params[1] = data[8] << 8;
                break;
            case 9:
                this.params = new int[10];
                animId = data[4];
                this.params[0] = animId;
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = 0;
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                this.flags = data[5];
                this.layer = data[6];
                break;
            case 10:
                this.params = new int[14];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[7] = data[10];
                this.params[10] = data[11];
                // Scaled by 1000, so a stored 3 becomes 3000.
                this.params[11] = data[12] * 1000;
                this.params[12] = 0;
                this.params[13] = data[13];
                this.flags = data[4];
                // params[5] of 0 starts state 0 and 1 starts state 3. Any other value leaves state
                // as it was.
                if (this.params[5] == 0) {
                    this.state = 0;
                } else if (this.params[5] == 1) {
                    this.state = 3;
                }
                this.layer = 100;
                spriteId = 4;
                break;
            case 11:
                this.params = new int[10];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[3] = data[8];
                this.params[5] = data[9];
                this.params[7] = data[10];
                this.params[9] = data[11];
                break;
            case 13:
                this.params = new int[4];
                this.params[0] = data[4];
                animId = data[5];
                this.params[1] = animId;
                this.flags = data[6];
                // Set after the record flags are copied, so this bit is always present for kind
                // 13.
                this.flags |= 65536;
                this.layer = data[7];
                this.params[2] = data[8];
                // Keeps the raw, unshifted x coordinate from data[2].
                this.params[3] = data[2];
                spriteId = GameScreen.keyCodes[this.params[0]];
                break;
            case 15: {
                this.params = new int[14];
                animId = data[4];
                this.params[0] = animId;
                this.params[1] = data[7];
                this.params[13] = data[8];
                this.params[2] = 240;
                // fromAwardType maps the animation id to a row of Tables.levelParams, which has
                // six entries per row; row 2 reads indices 12 and 13. A negative result sets both
                // slots to -1.
                int score = fromAwardType(animId);
                if (score >= 0) {
                    this.params[11] = Tables.levelParams[score * 6 + 0];
                    this.params[12] = Tables.levelParams[score * 6 + 1];
                } else {
                    this.params[11] = -1;
                    this.params[12] = -1;
                }
                this.flags = data[5];
                this.layer = data[6];
                this.state = 0;
                break;
            }
            case 16:
                this.params = new int[3];
                animId = data[4];
                this.params[0] = animId;
                this.params[1] = data[5];
                this.params[2] = data[6];
                spriteId = 9;
                this.flags |= 12;
                looping = 1;
                break;
            case 19:
                this.params = new int[6];
                animId = data[5];
                this.params[1] = animId;
                this.params[4] = data[8];
                // Values inside GameScreen.subtype19ToSprite's range are mapped through it. Larger values are
                // used directly as the sprite id.
                if (data[4] < GameScreen.subtype19ToSprite.length) {
                    spriteId = GameScreen.subtype19ToSprite[data[4]];
                    this.params[0] = spriteId;
                } else {
                    spriteId = data[4];
                    this.params[0] = spriteId;
                }
                this.flags = data[6];
                this.layer = data[7];
                // Sprite 24 also resets GameScreen.bgAlpha and the state to 0.
                if (spriteId == 24) {
                    this.state = 0;
                    GameScreen.bgAlpha = 0;
                }
                break;
            case 20:
                this.params = new int[15];
                animId = data[5];
                this.params[1] = animId;
                this.params[0] = data[14];
                this.params[2] = data[6];
                this.params[3] = data[15];
                this.layer = data[7];
                this.flags = data[4];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[7] = data[11];
                this.params[8] = data[12];
                this.params[9] = data[13];
                this.params[10] = data[16];
                break;
            case 22:
                this.params = new int[22];
                // params[2] and params[3] both start from data[7].
                this.params[0] = ScriptTask.findGroupIndex(this.groupId);
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[2] = data[7];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[6] = data[9];
                this.params[9] = data[10];
                this.params[10] = data[11];
                this.params[11] = data[12];
                this.params[5] = 1;
                break;
            case 23:
                this.params = new int[6];
                animId = data[4];
                this.params[0] = animId;
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = 1;
                this.params[5] = 1;
                break;
            case 24:
                this.params = new int[12];
                animId = data[4];
                this.params[0] = animId;
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                // params[8..9] and params[10..11] both begin equal to the decoded posX and posY.
                this.params[8] = this.posX;
                this.params[9] = this.posY;
                this.params[10] = this.posX;
                this.params[11] = this.posY;
                this.flags = data[5];
                this.layer = data[6];
                this.state = 0;
                break;
            case 25:
                this.params = new int[3];
                this.params[0] = data[5];
                // flags is the same value as params[0], the record's data[5]; animId stays 0.
                this.flags = this.params[0];
                this.params[1] = data[7];
                this.layer = 100;
                break;
            case 26:
                this.params = new int[19];
                this.params[0] = ScriptTask.findGroupIndex(this.groupId);
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[2] = this.params[1];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[9] = data[12];
                this.params[8] = data[13];
                this.params[18] = data[14];
                // Called last, so it sees every slot filled above.
                transitionTimed(0);
                break;
            case 27:
                this.params = new int[22];
                this.params[0] = ScriptTask.findGroupIndex(this.groupId);
                animId = data[4];
                this.frame = data[5];
                this.flags = data[6];
                this.layer = data[7];
                this.params[1] = data[8];
                this.params[2] = this.params[1];
                this.params[3] = data[9];
                this.params[5] = 1;
                this.params[6] = data[10];
                this.params[7] = data[11];
                this.params[8] = data[12];
                this.params[9] = data[13];
                this.params[10] = data[14];
                this.params[12] = data[15];
                this.params[17] = data[16];
                // When hasSpecialA is true, params[14] is forced to 5 and data[17] is ignored.
                if (hasSpecialA()) {
                    this.params[14] = 5;
                } else {
                    this.params[14] = data[17];
                }
                // Called only after all params slots and frame are set.
                transitionExtended(0);
                break;
            case 28:
                this.params = new int[6];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                // Bit 32 forces bit 16 on, whatever the record held.
                if ((this.flags & 32) != 0) {
                    this.flags |= 16;
                }
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                // A params[1] of 2 or 3 starts in state 2. Every other value starts in state 0.
                if (this.params[1] == 2 || this.params[1] == 3) {
                    this.state = 2;
                } else {
                    this.state = 0;
                }
                break;
            // Kind 29 assigns nothing here and params stays null. It still reaches the sprite step
            // unless isTypeTwo rejects it.
            case 29:
                break;
            case 30:
                this.params = new int[36];
                this.params[0] = ScriptTask.findGroupIndex(this.groupId);
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[2] = this.params[1];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[6] = 1;
                this.params[7] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                this.params[21] = data[14];
                this.frame = data[15];
                this.params[24] = data[16];
                this.params[25] = data[17];
                this.params[26] = data[18];
                this.params[12] = data[19];
                this.params[30] = data[20];
                // notifyCellB gets params[10] (data[13]) before transitionBasic(0) starts the
                // state.
                notifyCellB(this.params[10]);
                transitionBasic(0);
                break;
            case 31:
                this.params = new int[28];
                this.params[0] = ScriptTask.findGroupIndex(this.groupId);
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[2] = this.params[1];
                this.params[3] = data[8];
                this.params[5] = 1;
                this.params[6] = data[9];
                this.params[7] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                this.params[12] = data[14];
                this.frame = data[15];
                this.params[17] = data[16];
                this.params[14] = data[17];
                this.params[21] = data[18];
                this.params[23] = data[19];
                // notifyCellA gets params[9] (data[12]) before transitionCombat(0) starts the
                // state.
                notifyCellA(this.params[9]);
                transitionCombat(0);
                break;
            case 32:
                this.params = new int[8];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                break;
            case 33:
                animId = data[4];
                this.frame = data[5];
                this.flags = data[6];
                this.layer = data[7];
                this.params = new int[7];
                this.params[0] = data[8];
                this.params[1] = data[9];
                // The sprite id comes from GameScreen.subtype33ToSprite indexed by params[1], which is the
                // record's data[9].
                spriteId = GameScreen.subtype33ToSprite[this.params[1]];
                this.params[2] = data[10];
                this.params[3] = 0;
                this.params[4] = data[11];
                this.state = 0;
                // Checked after flags is assigned. When it passes, this actor replaces any earlier
                // one as GameScreen.exitSprite.
                if (GameScreen.isMapFlagA() && !isDepleted()) {
                    GameScreen.exitSprite = this;
                }
                break;
            case 34:
                this.params = new int[3];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                // Each kind 34 record overwrites GameScreen.shadowSprite, so the last one loaded is
                // kept.
                GameScreen.shadowSprite = this;
                break;
            case 35:
                this.params = new int[9];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[0] = data[7];
                this.frame = data[8];
                break;
            case 36:
                this.params = new int[11];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[0] = data[7];
                this.params[1] = data[8];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[14];
                this.params[8] = 0;
                this.params[10] = 100;
                break;
            case 37:
                this.params = new int[1];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[0] = data[7];
                break;
            case 38:
                this.params = new int[13];
                animId = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[3] = data[9];
                this.params[9] = data[8];
                this.params[1] = data[7];
                this.params[0] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[14];
                this.params[8] = data[15];
                break;
            case 39:
                this.params = new int[5];
                animId = data[4];
                this.flags = data[6];
                this.layer = data[7];
                this.params[0] = data[5];
                this.params[1] = data[8];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                break;
            // Kinds 100 and up never get sprite2, because the sprite step returns for them.
            case 100:
                this.flags = data[6];
                this.params = new int[9];
                this.params[0] = data[7];
                this.params[1] = data[4];
                this.params[2] = data[5];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                break;
            case 101:
                this.params = new int[2];
                this.params[0] = data[4];
                this.params[1] = data[6];
                this.flags = data[5];
                break;
            case 102: {
                // Only builds a PathNode at the decoded position; params, flags and the sprite of
                // this actor stay untouched. resetTimer is called after timerStart is set.
                PathNode node = new PathNode(this.posX, this.posY);
                node.id = this.groupId;
                node.type = data[4];
                node.parentX = data[5];
                node.cooldownSource = data[6];
                node.timerStart = data[7];
                node.resetTimer();
                // Stored at the next free slot and counted, so the table keeps load order.
                entities[entityCount] = node;
                entityCount++;
                break;
            }
            case 103: {
                this.params = new int[4];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[3] = data[8];
                this.params[2] = data[7];
                this.flags = data[4];
                // 80% of the 854x480 screen
                int maxWidth = 80 * 854 / 100;
                int maxHeight = 80 * 480 / 100;
                // Either dimension reaching its limit sets bit 4: 700 by 100 sets it, 600 by 300
                // does not.
                if (this.params[2] >= maxWidth || this.params[3] >= maxHeight) {
                    this.flags |= 4;
                }
                break;
            }
            case 104:
                this.params = new int[15];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[7] = data[11];
                // params[7] and params[8] both start from data[11].
                this.params[8] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                this.params[13] = data[14];
                this.params[14] = data[15];
                this.flags = data[6];
                break;
            case 105:
                this.params = new int[3];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.flags = data[6];
                this.params[2] = data[7];
                break;
            case 106:
                this.params = new int[1];
                this.params[0] = data[4];
                this.flags = data[5];
                break;
            case 107:
                this.params = new int[5];
                this.params[0] = data[4];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.flags = data[5];
                break;
            case 108:
                this.params = new int[6];
                this.layer = data[4];
                this.flags = data[5];
                this.params[0] = data[6];
                this.params[1] = data[7];
                // Both are halved with an arithmetic shift, so 9 becomes 4.
                this.params[3] = data[8] >> 1;
                this.params[4] = data[9] >> 1;
                this.params[2] = data[11];
                this.params[5] = data[10];
                // Placed at pixelX and pixelY as they stand, using pool entry 3, with looping 1.
                this.effectSprite = new Sprite(GameScreen.actorPool[3], this.pixelX, this.pixelY);
                this.effectSprite.setAnimation(62, 1);
                if (isMirrored()) {
                    this.effectSprite.drawFlags |= 1;
                }
                break;
            case 109:
                this.params = new int[10];
                this.flags = data[4];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                break;
            case 200:
            case 201:
            case 202:
            case 203:
                this.layer = data[4];
                // These kinds take only a layer and OR 40 into flags.
                this.flags |= 40;
                break;
            default:
                // Unknown kinds become -1, which stops load before any sprite is made.
                this.kind = -1;
                break;
        }
        try {
            // Sprites are made only for kinds 0 to 99 that isTypeTwo does not accept.
            if (this.kind < 0 || this.kind >= 100 || isTypeTwo(this.kind)) {
                return;
            }
            // When no case chose a sprite, the per-kind default from GameScreen.typeToSprite is used. A
            // negative entry there means the actor gets no sprite.
            if (spriteId < 0) {
                spriteId = GameScreen.typeToSprite[this.kind];
            }
            if (spriteId >= 0) {
                // The sprite is placed first, then started with animId and looping, and only then
                // turned by setFacing according to isFlipped.
                this.sprite2 = new Sprite(GameScreen.actorPool[spriteId], this.pixelX, this.pixelY);
                playAnimation(animId, looping);
                if (isFlipped()) {
                    setFacing(true);
                } else {
                    setFacing(false);
                }
            }
        } catch (Exception e) {
            MathUtil.log("SpriteID : " + spriteId);
            MathUtil.log("m_type : " + this.kind);
            MathUtil.log("AnimID : " + animId);
        }
    }

    /*
    * Models one on-screen actor: its position, collision boxes, a general-purpose params array and a
    * numeric state that drives which animation plays. Hit handling (interact, bumpInto, pushBack)
    * picks a reaction by the target's kind, subtracts damage from a params slot and calls one of
    * several transition methods. Each transition method covers a different family of actors; it maps
    * a state number to an animation plus side effects such as score, kill counts, scrolling or
    * effects, and writes the new state only after those side effects have run. Grid helpers search
    * for free cells next to another actor, and spawn helpers build actors through createFromTable.
    */

    /**
     * Applies a hit: takes damage off params[3] for horizontal actors and off params[1] otherwise,
     * then either plays the partnered reaction (state 19) or knocks the actor back and enters
     * state 26.
     */
    public void bumpInto(final Actor attacker, final int damage, final int speed, final int reserved) {
        if (isHorizontal()) {
            final int[] params = this.params;
            params[3] -= damage;
        } else {
            final int[] params2 = this.params;
            params2[1] -= damage;
        }
        // With a partner attached the actor is not pushed, so velX is left unchanged.
        if (this.partner != null) {
            this.transitionBasic(19);
        } else {
            final boolean flipped = attacker.isFlipped();
            // For kind 7 attackers the push direction comes from relative position rather than the
            // attacker's facing; for example, this.posX 100 and attacker.posX 200 gives
            // setFacing(false) and velX = -speed, moving away from the attacker.
            if (attacker.kind == 7) {
                if (this.posX < attacker.posX) {
                    this.setFacing(false);
                    this.velX = -speed;
                } else {
                    this.setFacing(true);
                    this.velX = speed;
                }
            } else if (flipped) {
                this.setFacing(false);
                this.velX = -speed;
            } else {
                this.setFacing(true);
                this.velX = speed;
            }
            this.transitionBasic(26);
        }
    }

    /**
     * Dispatches a hit on actor by its kind; only kinds 30, 31, 26, 27 and 22 react, and any other
     * kind that is not the player is ignored.
     */
    void interact(final Actor actor, final int damage, final int value, final int reserved, final int reserved2, final int hitType) {
        // The player is checked before kind, so hits on the player always go to pushBy regardless
        // of its kind value.
        if (actor == GameScreen.player) {
            GameScreen.player.receiveHit(this, damage, value);
        } else if (actor.kind == 30) {
            actor.followUnit(GameScreen.player);
            // hitType 2 makes the player the source of a 3584-speed knockback; hitType 12 makes
            // this actor the source and uses 9999 damage; any other hitType uses the directional
            // hit method with damage and value.
            if (hitType == 2) {
                actor.bumpInto(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.bumpInto(this, 9999, 3584, 0);
            } else {
                actor.hitEast(damage, value);
            }
        } else if (actor.kind == 31) {
            // A carrying actor of kind 31 keeps its current follow target; it still takes the hit
            // below.
            if (!actor.isCarrying()) {
                actor.followUnit(GameScreen.player);
            }
            if (hitType == 2) {
                actor.pushBack(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.pushBack(this, 9999, 3584, 0);
            } else {
                actor.hitSouth(damage, value);
            }
        } else if (actor.kind == 26) {
            actor.followUnit(GameScreen.player);
            actor.hitWest(damage, value);
        } else if (actor.kind == 27) {
            actor.followUnit(GameScreen.player);
            if (hitType == 2) {
                actor.approachTarget(GameScreen.player, damage, 3584, 0);
            } else if (hitType == 12) {
                actor.approachTarget(this, 9999, 3584, 0);
            } else {
                actor.hitNorth(damage, value);
            }
        } else if (actor.kind == 22) {
            actor.drainHealth(damage, value);
        }
    }

    /**
     * Places a sprite on this actor's pixel position, lowered by swayOffset, with the given draw
     * order; a null sprite is ignored.
     */
    public void attachSpriteAtOrigin(final Sprite sprite2, final int zOrder) {
        if (sprite2 != null) {
            sprite2.drawFlags = zOrder;
            sprite2.setPosition(this.pixelX, this.pixelY + this.swayOffset);
            sprite2.draw();
        }
    }

    /**
     * Like attachSpriteAtOrigin but at an explicit position; a null sprite is ignored.
     */
    public void attachSpriteAt(final Sprite sprite2, final int x, final int y, final int zOrder) {
        if (sprite2 != null) {
            sprite2.drawFlags = zOrder;
            sprite2.setPosition(x, y);
            sprite2.draw();
        }
    }

    /**
     * Intersects two rectangles, converts the intersection to tile units and fills it; returns
     * true only when the converted region has positive width and height.
     */
    boolean drawOverlap(final Graphics graphics, final int[] rect, final int[] otherRect) {
        // For rect [0,0,10,10] and otherRect [5,5,20,20] the intersection is left 5, top 5, right
        // 10, bottom 10; disjoint rectangles give right below left and nothing is filled.
        final int max = MathUtil.max(rect[0], otherRect[0]);
        final int max2 = MathUtil.max(rect[1], otherRect[1]);
        final int min = MathUtil.min(rect[2], otherRect[2]);
        final int min2 = MathUtil.min(rect[3], otherRect[3]);
        final int tileX = GameScreen.toTileX(max);
        final int tileY = GameScreen.toTileY(max2);
        final int width = GameScreen.toTileX(min) - tileX;
        final int height = GameScreen.toTileY(min2) - tileY;
        if (width > 0 && height > 0) {
            MathUtil.fillRect(graphics, tileX, tileY, width, height);
            return true;
        }
        return false;
    }

    /**
     * params[3] selects which box of the other actor is tested; any value other than 0 or 1 always
     * returns false.
     */
    boolean inRangeOf(final int[] rect, final Actor actor) {
        return (this.params[3] == 0 && GameScreen.rectsOverlap(rect, actor.hitBox2)) || (this.params[3] == 1 && GameScreen.rectsOverlap(rect, actor.bounds));
    }

    /**
     * Returns a two-int pixel position distance cells away from actor on this actor's side,
     * keeping actor's offset inside its cell; if no such cell can be used it returns this actor's
     * own posX and posY.
     */
    public int[] findFreeCellToward(final Actor actor, final int distance) {
        final int[] cell = new int[2];
        final int toGrid = MathUtil.toPixels(actor.posX);
        final int toGrid2 = MathUtil.toPixels(actor.posY);
        // Cells are 40 grid units wide: a grid x of 130 gives column 3 with offset 10.
        final int column = toGrid / 40;
        final int row = toGrid2 / 40;
        final int offsetX = toGrid % 40;
        final int offsetY = toGrid2 % 40;
        int step;
        // Step points from actor toward this actor, so the target column is on this actor's side;
        // with column 3, distance 2 and this actor to the left, step is -1 and the target column
        // is 1.
        if (this.posX - actor.posX < 0) {
            step = -1;
        } else {
            step = 1;
        }
        int targetColumn = column + distance * step;
        if (!GameScreen.isOutOfBounds(targetColumn, row)) {
            // step back toward the other actor while the cell is blocked
            while (this.isBlocking(GameScreen.getTileValue(targetColumn, row))) {
                if (GameScreen.isOutOfBounds(targetColumn, row)) {
                    cell[0] = this.posX;
                    cell[1] = this.posY;
                    return cell;
                }
                // Moving by -step walks the column back toward actor one cell at a time; only the
                // column changes, never the row.
                targetColumn += step * -1;
            }
            // Rebuilds grid units from column and offset before converting to pixels; column 1
            // with offset 10 gives toPixel(50).
            cell[0] = MathUtil.toInt(offsetX + targetColumn * 40);
            cell[1] = MathUtil.toInt(row * 40 + offsetY);
            // Anchor and clamp adjustments run only on a found cell, never on the fallback
            // own-position result.
            this.applyAnchorOffset(cell);
            this.clampOffsets(cell);
            return cell;
        }
        cell[0] = this.posX;
        cell[1] = this.posY;
        return cell;
    }

    /**
     * Flag helpers work on bit masks; starting from flags 0b0101, clearFlag(0b0100) leaves 0b0001
     * and hasFlag(0b0100) then returns false.
     */
    void setFlag(final int mask) {
        this.flags |= mask;
    }

    void clearFlag(final int mask) {
        this.flags &= ~mask;
    }

    boolean hasFlag(final int mask) {
        return (this.flags & mask) != 0x0;
    }

    /**
     * Builds a nine-entry spawn record for table type 19 and creates the actor; returns null when
     * createFromTable fails.
     */
    public Actor spawnUnit(final int direction, final int rate, final int state, final int left, final int top, final int xHit, final int yHit) {
        final short[] array = new short[9];
        array[0] = 19;
        array[1] = -1;
        // left and top are shifted right by 8 before being stored as shorts, so left 2560 is
        // stored as 10.
        array[2] = (short)(left >> 8);
        array[3] = (short)(top >> 8);
        array[5] = (short)direction;
        array[4] = (short)rate;
        array[6] = (short)xHit;
        array[7] = (short)yHit;
        final Actor fromTable = createFromTable(19, array);
        if (fromTable != null) {
            // Only with rate 12 does the new actor get the given state and immediately play the
            // animation numbered by direction; other rates keep whatever createFromTable set up.
            if (rate == 12) {
                fromTable.state = state;
                fromTable.playAnimation(direction, 1);
            }
        } else {
            return null;
        }
        return fromTable;
    }

    /**
     * Creates a table type 1 actor at x, y converted to grid units, with type in entry 4; when
     * linked is true the new actor's anchor2 points back to this actor.
     */
    public Actor spawnLinked(final int x, final int y, final int type, final boolean linked) {
        final Actor fromTable = createFromTable(1, new short[] { 1, -1, (short)MathUtil.toPixels(x), (short)MathUtil.toPixels(y), (short)type, 0, 20, 100, 0, -1, 0, (short)(16 * 5) });
        if (linked) {
            fromTable.anchor2 = this;
        }
        return fromTable;
    }

    /**
     * Enters combat state 20 first and then applies the push; damage always comes off params[1]
     * here, unlike bumpInto, which may use params[3].
     */
    public void pushBack(final Actor attacker, final int damage, final int speed, final int reserved) {
        this.transitionCombat(20);
        final boolean flipped = attacker.isFlipped();
        // Same facing and velocity rule as bumpInto: kind 7 attackers push by relative position,
        // others by their flip.
        if (attacker.kind == 7) {
            if (this.posX < attacker.posX) {
                this.setFacing(false);
                this.velX = -speed;
            } else {
                this.setFacing(true);
                this.velX = speed;
            }
        } else if (flipped) {
            this.setFacing(false);
            this.velX = -speed;
        } else {
            this.setFacing(true);
            this.velX = speed;
        }
        final int[] params = this.params;
        params[1] -= damage;
    }

    /**
     * Follows the same search as findFreeCellToward: distance cells out on this actor's side,
     * stepping back toward actor while the tile blocks, falling back to this actor's own position.
     */
    public int[] findFreeCellBeside(final Actor actor, final int distance) {
        final int[] cell = new int[2];
        final int toGrid = MathUtil.toPixels(actor.posX);
        final int toGrid2 = MathUtil.toPixels(actor.posY);
        final int column = toGrid / 40;
        final int row = toGrid2 / 40;
        final int offsetX = toGrid % 40;
        final int offsetY = toGrid2 % 40;
        int step;
        if (this.posX - actor.posX < 0) {
            step = -1;
        } else {
            step = 1;
        }
        int targetColumn = column + distance * step;
        if (!GameScreen.isOutOfBounds(targetColumn, row)) {
            // step back toward the other actor while the cell is blocked
            while (this.isBlocking(GameScreen.getTileValue(targetColumn, row))) {
                if (GameScreen.isOutOfBounds(targetColumn, row)) {
                    cell[0] = this.posX;
                    cell[1] = this.posY;
                    return cell;
                }
                targetColumn += step * -1;
            }
            cell[0] = MathUtil.toInt(offsetX + targetColumn * 40);
            cell[1] = MathUtil.toInt(row * 40 + offsetY);
            this.applyAnchorOffset(cell);
            this.clampOffsets(cell);
            return cell;
        }
        cell[0] = this.posX;
        cell[1] = this.posY;
        return cell;
    }

    /**
     * Picks the animation for states 1 to 4 from params slots 2, 0, 1 and 3, so each actor's table
     * data decides which clip plays; any other state is only recorded.
     */
    public void enterState(final int state) {
        switch (state) {
            case 1: {
                this.playAnimation(this.params[2], -1);
                break;
            }
            case 2: {
                this.playAnimation(this.params[0], 1);
                this.storeAimOffsets();
                break;
            }
            case 3: {
                this.playAnimation(this.params[1], -1);
                this.storeAimOffsets();
                // When params[5] is 2, the entity whose id is in params[9] has its screen
                // coordinates recomputed after this actor's bounds change.
                if (this.params[5] == 2) {
                    GameScreen.findEntityById(this.params[9]).computeScreenCoords();
                    break;
                }
                break;
            }
            case 4: {
                this.playAnimation(this.params[3], 1);
                break;
            }
        }
        // The state is stored after the switch, so code inside the cases still sees the previous
        // state.
        this.state = state;
    }

    /**
     * Spawns a visual effect for effect type 0, 1 or 2; other values do nothing.
     */
    public void playEffectForState(final int effectType) {
        switch (effectType) {
            case 0: {
                final int randomBetween = MathUtil.randomInt(13, 16);
                // The effect is lowered by swayOffset converted with toPixel, matching where
                // attachSpriteAtOrigin draws this actor.
                GameScreen.spawnActorAt(this.posX, this.posY + MathUtil.toInt(this.swayOffset), 27, randomBetween);
                attachEffect(this);
                break;
            }
            case 1: {
                // The spawned effect copies this actor's flip so it faces the same way.
                GameScreen.spawnActorAt(this.posX, this.posY, 5, 32).setFacing(this.isFlipped());
                break;
            }
            case 2: {
                GameScreen.spawnActorAt(this.getMidX(4), this.getMidY(4), 5, 36);
                break;
            }
        }
    }

    /**
     * Switches the overlay bubble to a new animation, creating the bubble on the first call at the
     * current pixel position from actorPool[27].
     */
    public void setOverlayAnimation(final int animation) {
        if (this.bubble == null) {
            this.bubble = new Sprite(GameScreen.actorPool[27], this.pixelX, this.pixelY);
            this.bubble.setAnimation(animation, -1);
        } else {
            this.bubble.setAnimation(animation, -1);
        }
    }

    /**
     * Forwards an action to the sprite under this actor; nothing happens when getCellUnderneath
     * returns null.
     */
    public void notifyCellA(final int action) {
        final SpriteSheet cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.setPalette(action);
        }
    }

    /**
     * Fills params[13] to params[19] with a start point, a raised midpoint and an end point beside
     * the target; mode 11 works in tile units, any other mode in grid units, and params[13] is
     * reset to 0 either way.
     */
    public void computeTargetBounds(final int mode) {
        this.params[13] = 0;
        if (mode == 11) {
            this.params[14] = GameScreen.toTileX(this.posX);
            this.params[15] = GameScreen.toTileY(this.posY);
            this.params[16] = GameScreen.toTileX((this.target.posX + this.posX) / 2);
            int minY;
            if (this.posY <= this.target.posY) {
                minY = this.posY;
            }
            else {
                minY = this.target.posY;
            }
            // The middle point sits 90 units above the higher of the two actors, using the smaller
            // y.
            this.params[17] = GameScreen.toTileY(minY) - 90;
            final int[] params2 = this.params;
            int side;
            // The end point is offset 40 units back toward this actor: if this actor is at x 100
            // and the target at x 200 in tile units, params[18] becomes 160 and params[16] becomes
            // 150.
            if (this.posX <= this.target.posX) {
                side = -40;
            }
            else {
                side = 40;
            }
            params2[18] = side + GameScreen.toTileX(this.target.posX);
            // Only the tile-unit branch adds the target's swayOffset to the end y.
            this.params[19] = GameScreen.toTileY(this.target.posY) + this.target.swayOffset;
        }
        else {
            this.params[14] = MathUtil.toPixels(this.posX);
            this.params[15] = MathUtil.toPixels(this.posY);
            this.params[16] = MathUtil.toPixels((this.target.posX + this.posX) / 2);
            int minY;
            if (this.posY <= this.target.posY) {
                minY = this.posY;
            }
            else {
                minY = this.target.posY;
            }
            this.params[17] = MathUtil.toPixels(minY) - 90;
            final int[] params4 = this.params;
            int side;
            if (this.posX <= this.target.posX) {
                side = -40;
            }
            else {
                side = 40;
            }
            params4[18] = side + MathUtil.toPixels(this.target.posX);
            this.params[19] = MathUtil.toPixels(this.target.posY);
        }
    }

    /**
     * Maps a state for actors that may have a partner to its animation and side effects, then
     * records it; states not listed only update state.
     */
    public void transitionBasic(final int newState) {
        switch (newState) {
            case 1: {
                // While in combat, this actor and its partner play paired animations 27 and 7
                // instead of the solo idle animation.
                if (this.isInCombat()) {
                    this.playAnimation(27, -1);
                    this.partner.playAnimation(7, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                // Entering state 3 resets params[4], params[28] and params[29] to 100, 0 and 16
                // before the clip starts.
                this.params[4] = 100;
                this.params[28] = 0;
                this.params[29] = 16;
                this.playAnimation(25, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[4] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(26, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7:
            case 28: {
                if (this.isInCombat() || this.isBlocked()) {
                    this.playAnimation(28, -1);
                    this.partner.playAnimation(8, -1);
                    break;
                }
                if (this.isHorizontal()) {
                    this.playAnimation(2, -1);
                    break;
                }
                this.playAnimation(1, -1);
                break;
            }
            case 8: {
                this.playAnimation(20, 1);
                break;
            }
            case 9: {
                this.playAnimation(21, 1);
                this.computeTargetBounds(newState);
                break;
            }
            case 10: {
                this.playAnimation(22, 1);
                GameScreen.startScroll(42);
                break;
            }
            case 11: {
                this.playAnimation(44, 1);
                this.computeTargetBounds(newState);
                GameScreen.startScroll(42);
                break;
            }
            case 12: {
                this.playAnimation(29, -1);
                break;
            }
            case 13: {
                this.playAnimation(58, 1);
                this.params[1] = 0;
                GameScreen.startScroll(35);
                this.clearLinkedFlags();
                break;
            }
            case 14: {
                this.playAnimation(3, 1);
                GameScreen.startScroll(42);
                break;
            }
            case 15: {
                this.playAnimation(4, 1);
                break;
            }
            case 16: {
                this.playAnimation(5, 1);
                this.clearPath();
                break;
            }
            case 17: {
                this.playAnimation(6, -1);
                break;
            }
            case 18: {
                this.playAnimation(7, 1);
                break;
            }
            case 19: {
                this.playEffectForState(0);
                this.playAnimation(MathUtil.randomInt(9, 12), 1);
                GameScreen.startScroll(36);
                break;
            }
            case 20: {
                GameScreen.baseScore += 50;
                GameScreen.counters2[0]++;
                this.effectSprite = null;
                // this.state still holds the previous state here, so an actor defeated from state
                // 17 plays animation 17 and any other solo actor plays 16.
                if (this.partner == null) {
                    if (this.state == 17) {
                        this.playAnimation(17, 1);
                    } else {
                        this.playAnimation(16, 1);
                    }
                } else {
                    this.playAnimation(18, 1);
                }
                // Clearing params[1] and the linked flags on defeat happens after the score and
                // kill count are updated.
                this.params[1] = 0;
                GameScreen.startScroll(35);
                this.clearLinkedFlags();
                break;
            }
            case 21: {
                this.playAnimation(12, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 22: {
                this.playAnimation(13, 1);
                break;
            }
            case 23: {
                this.playAnimation(14, 1);
                this.clearPath();
                break;
            }
            case 24: {
                this.playAnimation(24, 1);
                break;
            }
            case 25: {
                this.playAnimation(15, 1);
                break;
            }
            case 26: {
                this.playAnimation(13, 1);
                GameScreen.startScroll(36);
                break;
            }
            case 27: {
                this.playAnimation(29, 1);
                this.partner.playAnimation(9, 1);
                break;
            }
            case 29: {
                this.playAnimation(31, -1);
                this.params[20] = this.params[21];
                this.setOverlayAnimation(20);
                break;
            }
            case 30: {
                this.playAnimation(32, -1);
                this.params[11] = this.params[12];
                this.clearEffect();
                GameScreen.spawnActorAt(this.posX, this.hitBox[1], 27, 21);
                break;
            }
            case 31: {
                this.playAnimation(32, -1);
                this.setOverlayAnimation(22);
                break;
            }
        }
        // Stored last, so every case above can still read the previous state.
        this.state = newState;
    }

    /**
     * Same forwarding as notifyCellA: the action goes to the sprite underneath, if there is one.
     */
    public void notifyCellB(final int action) {
        final SpriteSheet cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.setPalette(action);
        }
    }

    /**
     * Maps combat states to animations and side effects, then saves the old state in prevState
     * before storing the new one.
     */
    public void transitionCombat(final int newState) {
        switch (newState) {
            case 1: {
                if (this.isCarrying()) {
                    this.playAnimation(21, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                this.params[3] = 100;
                this.params[19] = 0;
                this.playAnimation(17, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[3] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(18, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7:
            case 21: {
                // With a partner attached, states 6, 7 and 21 change state without changing the
                // animation.
                if (this.partner == null) {
                    this.playAnimation(1, -1);
                    break;
                }
                break;
            }
            case 8: {
                this.playAnimation(2, 1);
                break;
            }
            case 9: {
                this.playAnimation(3, -1);
                break;
            }
            case 10: {
                // params[10] of 0 selects animation 4; otherwise a carrying actor plays 22 and any
                // other actor plays 14.
                if (this.params[10] == 0) {
                    this.playAnimation(4, 1);
                    break;
                }
                if (this.isCarrying()) {
                    this.playAnimation(22, 1);
                    break;
                }
                this.playAnimation(14, 1);
                break;
            }
            case 11: {
                this.playAnimation(5, 1);
                break;
            }
            case 12: {
                this.playAnimation(0, -1);
                break;
            }
            case 13: {
                this.playEffectForState(0);
                this.playAnimation(MathUtil.randomInt(6, 8), 1);
                GameScreen.startScroll(36);
                break;
            }
            case 14: {
                // Defeat in this family adds 40 to the score; the non-carrying case also starts
                // scroll 35.
                GameScreen.baseScore += 40;
                GameScreen.counters2[0]++;
                if (this.isCarrying()) {
                    this.playAnimation(23, 1);
                } else {
                    this.playAnimation(13, 1);
                    GameScreen.startScroll(35);
                }
                this.clearLinkedFlags();
                break;
            }
            case 15: {
                this.playAnimation(9, 1);
                break;
            }
            case 16: {
                this.playAnimation(10, 1);
                this.clearPath();
                break;
            }
            case 17: {
                this.playAnimation(25, 1);
                break;
            }
            case 18: {
                this.playAnimation(16, 1);
                break;
            }
            case 19: {
                this.playAnimation(11, 1);
                break;
            }
            case 20: {
                this.playAnimation(9, 1);
                GameScreen.startScroll(36);
                break;
            }
            case 22: {
                this.playAnimation(19, -1);
                break;
            }
            case 23: {
                this.playAnimation(20, -1);
                this.setOverlayAnimation(22);
                break;
            }
        }
        // prevState is written before state, so it holds the state this actor had when the method
        // was called.
        this.prevState = this.state;
        this.state = newState;
    }

    /**
     * Same forwarding as notifyCellA: the action goes to the sprite underneath, if there is one.
     */
    public void notifyCellC(final int action) {
        final SpriteSheet cellUnderneath = this.getCellUnderneath();
        if (cellUnderneath != null) {
            cellUnderneath.setPalette(action);
        }
    }

    /**
     * Maps states for a family with two variant flags, hasSpecialA and hasSpecialB, which swap in
     * alternative animations; the state is recorded last.
     */
    public void transitionExtended(final int newState) {
        switch (newState) {
            case 1: {
                if (this.hasSpecialB()) {
                    this.playAnimation(42, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2: {
                this.resetMovement();
                this.playAnimation(0, -1);
                break;
            }
            case 3: {
                this.params[3] = 100;
                this.params[19] = 0;
                this.params[20] = 16;
                this.playAnimation(60, -1);
                break;
            }
            case 4: {
                this.resetMovement();
                this.params[3] = 40;
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[1] = 0;
                this.playAnimation(61, 1);
                GameScreen.startScroll(34);
                break;
            }
            case 6:
            case 7: {
                if (this.hasSpecialB()) {
                    this.playAnimation(43, -1);
                    break;
                }
                this.playAnimation(1, -1);
                break;
            }
            case 8: {
                if (this.hasSpecialA()) {
                    this.playAnimation(16, 1);
                    break;
                }
                this.playAnimation(2, 1);
                break;
            }
            case 9: {
                if (this.hasSpecialA()) {
                    this.playAnimation(16, -1);
                    break;
                }
                this.playAnimation(3, -1);
                break;
            }
            case 10: {
                // When params[10] is 0 the choice depends on hasSpecialA (17 or 4); any non-zero
                // value plays 13.
                if (this.params[10] == 0) {
                    if (this.hasSpecialA()) {
                        this.playAnimation(17, 1);
                        break;
                    }
                    this.playAnimation(4, 1);
                    break;
                }
                else {
                    this.playAnimation(13, 1);
                    break;
                }
            }
            case 11: {
                this.playAnimation(44, 1);
                break;
            }
            case 12: {
                this.playAnimation(45, 1);
                break;
            }
            case 13: {
                this.playAnimation(46, 1);
                break;
            }
            case 14: {
                this.playAnimation(47, 1);
                break;
            }
            case 15: {
                this.playEffectForState(0);
                // hasSpecialB actors always use animation 48; others get a random animation from
                // randomBetween(5, 7).
                this.playAnimation(this.hasSpecialB() ? 48 : MathUtil.randomInt(5, 7), 1);
                GameScreen.startScroll(31);
                break;
            }
            case 16: {
                // Defeat in this family adds 30 to the score and counts one kill before the
                // animation starts.
                GameScreen.baseScore += 30;
                GameScreen.counters2[0]++;
                this.playAnimation(this.hasSpecialB() ? 51 : MathUtil.randomInt(11, 13), 1);
                GameScreen.startScroll(32);
                this.clearLinkedFlags();
                break;
            }
            case 17: {
                if (this.hasSpecialB()) {
                    this.playAnimation(49, 1);
                    break;
                }
                this.playAnimation(7, 1);
                break;
            }
            case 18: {
                this.playAnimation(64, 1);
                break;
            }
            case 19: {
                if (this.hasSpecialB()) {
                    this.playAnimation(50, 1);
                }
                else {
                    this.playAnimation(8, 1);
                }
                this.clearPath();
                break;
            }
            case 20: {
                this.playAnimation(9, 1);
                break;
            }
            case 21: {
                if (this.hasSpecialB()) {
                    this.playAnimation(52, 1);
                    break;
                }
                this.playAnimation(10, 1);
                break;
            }
            case 22: {
                if (this.hasSpecialB()) {
                    this.playAnimation(49, 1);
                }
                else {
                    this.playAnimation(7, 1);
                }
                GameScreen.startScroll(31);
                break;
            }
            case 23: {
                this.playAnimation(15, -1);
                break;
            }
            case 24: {
                this.playAnimation(15, -1);
                GameScreen.startScroll(26);
                break;
            }
            case 25: {
                this.playAnimation(18, 1);
                GameScreen.startScroll(31);
                break;
            }
            case 26: {
                this.playAnimation(20, 1);
                GameScreen.startScroll(31);
                break;
            }
            case 27: {
                this.playAnimation(21, 1);
                break;
            }
            case 28: {
                this.playAnimation(53, -1);
                break;
            }
            case 29: {
                this.playAnimation(54, 1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Decrements params[1] on every call and plays the animation and randomizes speed once it goes
     * below zero: starting from 2, the third call triggers it, and each later call triggers again
     * until params[1] is reset.
     */
    public void countdownAndTransition(final int animation) {
        if (--this.params[1] < 0) {
            this.playAnimation(animation, 1);
            this.randomizeSpeed();
        }
    }

    /**
     * Records the state number with no animation or other side effect, for every value.
     */
    public void storeState(final int state) {
        switch (state) {
            default:
                this.state = state;
                return;
        }
    }

    /**
     * States 1 to 7 all play animation 4; any other state is recorded without changing the
     * animation.
     */
    public void transitionPaused(final int newState) {
        switch (newState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.playAnimation(4, -1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Maps states for a timed family to animations; states 11 and 12 also count a defeat worth 20
     * points and clear params[1].
     */
    public void transitionTimed(final int newState) {
        switch (newState) {
            case 1: {
                this.playAnimation(1, -1);
                break;
            }
            case 2:
            case 3: {
                this.playAnimation(1, -1);
                break;
            }
            case 4: {
                this.playAnimation(8, 1);
                break;
            }
            case 5: {
                this.playAnimation(9, -1);
                break;
            }
            case 6: {
                this.playAnimation(10, 1);
                break;
            }
            case 7: {
                this.computeScreenCoords();
                this.playAnimation(11, -1);
                GameScreen.startScroll(42);
                break;
            }
            case 8: {
                this.playAnimation(12, -1);
                break;
            }
            case 9: {
                this.computeScreenCoords();
                this.playAnimation(11, -1);
                GameScreen.startScroll(42);
                break;
            }
            case 10: {
                this.playEffectForState(0);
                this.playAnimation(2, 1);
                break;
            }
            case 11:
            case 12: {
                // State 11 always plays animation 3, while state 12 picks one from
                // GameScreen.randomRange(4, 6).
                if (newState == 11) {
                    this.playAnimation(3, 1);
                }
                else {
                    this.playAnimation(GameScreen.randomRange(4, 6), 1);
                }
                GameScreen.startScroll(33);
                this.params[1] = 0;
                GameScreen.baseScore += 20;
                GameScreen.counters2[0]++;
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Stores a direction index in params[20]; only 0, 1 and 2 are accepted and anything else
     * leaves the slot unchanged.
     */
    public void setDirectionIndex(final int index) {
        if (index >= 0 && index < 3) {
            this.params[20] = index;
        }
    }

    /**
     * Returns the direction of one path segment, or -1 when refreshPathTable leaves sharedPath
     * null.
     */
    public int computePathAngle(final int segment) {
        this.refreshPathTable();
        int direction;
        if (Actor.sharedPath == null) {
            direction = -1;
        }
        else {
            // Segments are four ints each (start x, start y, end x, end y), so segment 2 reads
            // entries 8 to 11.
            final int base = segment * 4;
            final int startX = Actor.sharedPath[base];
            final int startY = Actor.sharedPath[base + 1];
            final int endX = Actor.sharedPath[base + 2];
            final int endY = Actor.sharedPath[base + 3];
            // The shared table is released after one read, so a later call needs refreshPathTable
            // to supply it again.
            Actor.sharedPath = null;
            direction = MathUtil.angle(endX - startX, endY - startY);
        }
        return direction;
    }

    /**
     * Maps worker states to animations, sprite setup, movement and spawns, then saves the old
     * state in prevState before storing the new one.
     */
    public void transitionWorker(final int newState) {
        switch (newState) {
            case 1: {
                if (this.canSwapFirst()) {
                    this.playAnimation(36, -1);
                    break;
                }
                this.playAnimation(0, -1);
                break;
            }
            case 2:
            case 3: {
                if (this.canSwapFirst()) {
                    this.playAnimation(37, -1);
                    break;
                }
                this.playAnimation(2, -1);
                break;
            }
            case 4: {
                // The effect sprite is created only once, from actorPool[21]; re-entering state 4
                // reuses it and resets params[12].
                if (this.effectSprite == null) {
                    (this.effectSprite = new Sprite(GameScreen.actorPool[21], this.pixelX, this.pixelY)).setAnimation(5, -1);
                }
                this.params[12] = 0;
                this.playAnimation(4, -1);
                GameScreen.startScroll(10);
                break;
            }
            case 5: {
                this.playAnimation(9, 1);
                break;
            }
            case 6: {
                this.playAnimation(10, 1);
                break;
            }
            case 7: {
                this.playAnimation(11, 1);
                break;
            }
            case 8: {
                this.playAnimation(12, 1);
                break;
            }
            case 9: {
                this.playAnimation(6, 1);
                GameScreen.startScroll(11);
                break;
            }
            case 10: {
                this.playAnimation(7, 1);
                break;
            }
            case 11: {
                this.playAnimation(8, 1);
                GameScreen.startScroll(11);
                break;
            }
            case 12: {
                this.playAnimation(15, 1);
                break;
            }
            case 13: {
                this.playAnimation(16, 1);
                break;
            }
            case 14: {
                this.playAnimation(17, 1);
                break;
            }
            case 15: {
                this.playAnimation(18, 1);
                break;
            }
            case 16: {
                this.playAnimation(19, 1);
                break;
            }
            case 17: {
                this.playAnimation(20, 1);
                break;
            }
            case 18: {
                // State 18 plays no animation: it moves to the target, drops the effect sprite and
                // clears sprites, motion and movement.
                this.moveTo(this.target.posX, this.target.posY);
                this.effectSprite = null;
                this.clearSprites();
                this.clearFade();
                this.resetMovement();
                break;
            }
            case 19: {
                this.playAnimation(38, 1);
                this.params[12] = 0;
                break;
            }
            case 20: {
                this.playAnimation(39, -1);
                GameScreen.startScroll(10);
                break;
            }
            case 21: {
                this.playAnimation(40, 1);
                break;
            }
            case 22: {
                this.playAnimation(41, -1);
                break;
            }
            case 23: {
                this.playAnimation(42, 1);
                // The spawned actor starts on its own current frame and copies this actor's
                // mirroring, so it appears facing the same way at the same spot.
                final Actor spawnAt = this.spawnAt(this.posX, this.posY, GameScreen.indexOfEntityType(3), 74);
                spawnAt.playAnimation(spawnAt.getCurrentFrame(), 1);
                spawnAt.setFacing(this.isMirrored());
                GameScreen.startScroll(28);
                break;
            }
            case 24: {
                this.playAnimation(43, 1);
                break;
            }
            case 25: {
                this.playAnimation(44, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 26: {
                this.playAnimation(45, 1);
                this.startMove();
                break;
            }
            case 27: {
                this.playAnimation(46, 1);
                break;
            }
            case 28: {
                this.playAnimation(47, 1);
                break;
            }
            case 29: {
                this.playAnimation(48, 1);
                break;
            }
            case 30: {
                this.playAnimation(49, 1);
                // Sets horizontal speed from the flip: 768 when flipped, -768 otherwise.
                this.velX = (this.isFlipped() ? 768 : -768);
                break;
            }
            case 31: {
                this.playAnimation(51, 1);
                break;
            }
            case 32: {
                this.playAnimation(52, 1);
                this.moveTo(this.target.posX, this.target.posY);
                break;
            }
            case 33: {
                this.playAnimation(53, 1);
                this.moveTo(this.target.posX, this.target.posY);
                GameScreen.startScroll(19);
                break;
            }
            case 34: {
                this.playAnimation(0, -1);
                break;
            }
            case 35: {
                this.playAnimation(56, 1);
                break;
            }
            case 36: {
                this.playAnimation(57, 1);
                break;
            }
        }
        // prevState receives the state from before this call, as in transitionCombat.
        this.prevState = this.state;
        this.state = newState;
    }

    /**
     * States 1 and 2 both play animation 48; any other state is recorded without changing the
     * animation.
     */
    public void transitionLocked(final int newState) {
        switch (newState) {
            case 1:
            case 2: {
                this.playAnimation(48, -1);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Handles a flag-driven family whose transitions change movement or params instead of
     * animations.
     */
    public void transitionFlagged(final int newState) {
        switch (newState) {
            case 1: {
                this.resetMovement();
                break;
            }
            case 3: {
                // A new path is computed from params[3] only when coming from state 0 or 1; from
                // any other state the old path is kept, but state still becomes 3.
                if (this.state != 1 && this.state != 0) {
                    break;
                }
                this.path = findEntityById(this.params[3]);
                break;
            }
            case 4:
            case 5: {
                // States 4 and 5 both reset params[4] to 0.
                this.params[4] = 0;
                break;
            }
        }
        this.state = newState;
    }

    /*
    * Actor holds one game object's state: a kind code, a state code, flag bits, and a world position
    * in fixed point with 8 fractional bits, so shifting right by 8 gives pixels. Its five four-int
    * rectangles ({left, top, right, bottom}) are numbered as slots: 0 bounds, 1 hitBox2, 2 aimPoint,
    * 3 altTargets and 4 hitBox. updateBounds fills a slot from sprite collision data or from per-kind
    * params, and every collision query (overlapsTile, containsTile, findLinkedActor, tryInteract)
    * refreshes the slot it needs before testing it. Lifecycle methods flip flag bits and clear
    * GameScreen static fields that still point at this actor.
    */

    /**
     * Direction codes double as indices into cellStates in canMoveDir.
     */
    static final int DIR_LEFT = 0x00000000;  // Left
    static final int DIR_RIGHT = 0x00000001;  // Right
    static final int DIR_UP = 0x00000002;  // Up
    static final int DIR_DOWN = 0x00000003;  // Down

    // Actor kinds
    static final int KIND_BUFFALO = 25;
    /**
     * With KIND_HORSE_TIRE and KIND_HORSE_WHEEL these get special cases in findLinkedActor,
     * tryInteract and refreshState.
     */
    static final int KIND_MEXICANFEMALE = 26;
    static final int KIND_HORSE_TIRE = 30;
    static final int KIND_HORSE_WHEEL = 31;
    /**
     * Optional running effect; updateMove advances it and drops it once it reports finished.
     */
    /**
     * Created only in state 0, and only when the script id in params[4] (tickAi) or params[6]
     * (updateBehavior2) is positive.
     */
    ScriptTask effect2;
    /**
     * Slot 3 is static, so any actor's updateBounds(3) overwrites the values every actor sees.
     */
    /**
     * Static rectangle read in state 13 of updateEffects as a second aim area; its [0] and [1]
     * become the second projectile's start point when it is not empty.
     */
    static int[] altTargets = new int[4];

    /**
     * Entering state 2 refreshes aimPoint and loops animation params[0]. Entering state 3 plays
     * animation 70 once and, when hitBox2 as last computed is not empty, marks a grid cell of 40
     * pixels. For example, posX 25600 is pixel 100, which is cell 2.
     */
    public void enterState2(int v) {
        switch (v) {
            case 2:
                updateBounds(2);
                playAnimation(params[0], -1);
                break;
            case 3:
                if (!GameScreen.isZeroRect(hitBox2)) {
                    GameScreen.setGridCell(1, (this.posX >> 8) / 40, (this.posY >> 8) / 40);
                }
                playAnimation(70, 1);
                break;
        }
        this.state = v;
    }

    /**
     * States 1 and 2 both loop animation 3; any other value only updates state.
     */
    public void leaveState(int v) {
        switch (v) {
            case 1:
            case 2:
                playAnimation(3, -1);
                break;
        }
        this.state = v;
    }

    /**
     * Ignores a missing sprite, zero or negative values, and the value 100.
     */
    void setSpriteAnim(int v) {
        if (this.sprite2 != null && v > 0 && v != 100) {
            this.sprite2.setAnim(v);
        }
    }

    /**
     * Tests slot 0, 1 or 4 against GameScreen.blockMask after refreshing it. Slots 0 and 1 return
     * false when their rectangle is empty, while slot 4 is always tested. Any other slot returns
     * false.
     */
    boolean overlapsTile(int w) {
        switch (w) {
            case 0:
                updateBounds(0);
                if (!GameScreen.isZeroRect(bounds)) {
                    return GameScreen.rectsOverlap(bounds, GameScreen.blockMask);
                }
                break;
            case 1:
                updateBounds(1);
                if (!GameScreen.isZeroRect(hitBox2)) {
                    return GameScreen.rectsOverlap(hitBox2, GameScreen.blockMask);
                }
                break;
            case 4:
                updateBounds(4);
                return GameScreen.rectsOverlap(hitBox, GameScreen.blockMask);

        }
        return false;
    }

    /**
     * Same slot handling as overlapsTile, but the test is rectsOverlap instead of overlapsMask.
     */
    boolean containsTile(int w) {
        switch (w) {
            case 0:
                updateBounds(0);
                if (!GameScreen.isZeroRect(bounds)) {
                    return GameScreen.rectsOverlap(bounds, GameScreen.blockMask);
                }
                break;
            case 1:
                updateBounds(1);
                if (!GameScreen.isZeroRect(hitBox2)) {
                    return GameScreen.rectsOverlap(hitBox2, GameScreen.blockMask);
                }
                break;
            case 4:
                updateBounds(4);
                return GameScreen.rectsOverlap(hitBox, GameScreen.blockMask);

        }
        return false;
    }

    /**
     * Returns the first actor in GameScreen.effects, up to effectCount2, whose kind equals v,
     * whose groupId differs from ours and whose aimPoint overlaps our rectangle; otherwise null.
     * An actor of the same group never matches. The rectangle is normally bounds, but when v is 0
     * and the player is in state 22, tire and wheel kinds use hitBox2. An empty own rectangle
     * returns null before scanning.
     */
    Actor findOverlapping(int v) {
        int[] rbox;
        if (v == 0 && GameScreen.player.state == 22 && (this.kind == KIND_HORSE_WHEEL
                || this.kind == KIND_HORSE_TIRE)) {
            updateBounds(1);
            if (GameScreen.isZeroRect(this.hitBox2)) {
                return null;
            }
            rbox = this.hitBox2;
        } else {
            updateBounds(0);
            if (GameScreen.isZeroRect(bounds)) {
                return null;
            }
            rbox = bounds;
        }

        for (int i = 0; i < GameScreen.effectCount2; i++) {
            Actor e = GameScreen.effects[i];

            if (this.groupId != e.groupId && v == e.kind) {
                // aimPoint is cached per actor, so the candidate's slot 2 is recomputed before the
                // overlap test.
                e.updateBounds(2);

                if (!GameScreen.isZeroRect(e.aimPoint) && GameScreen.rectsOverlap(rbox, e.aimPoint)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Rounds an angle to one of eight 45-unit sectors: shifting left by 8 and dividing by 11520
     * (45 << 8) divides by 45, and adding 5760 (half of 11520) rounds to nearest. For a normalized
     * 100: (25600 + 5760) / 11520 = 2. A negative argument uses getTargetDist instead.
     */
    int directionFromAngle(int tmpAngle) {
        int direction;
        if (tmpAngle < 0) {
            direction = ((MathUtil.normalizeAngle(getTargetDist()) << 8) + 5760) / 11520;
        } else {
            direction = ((MathUtil.normalizeAngle(tmpAngle) << 8) + 5760) / 11520;
        }
        // Values within half a sector of the top end give 8; for example 350 gives 95360 / 11520 =
        // 8, which wraps to sector 0.
        return direction >= 8 ? 0 : direction;
    }

    boolean isTypeTwo(int f) {
        return f == 2;
    }

    /**
     * Fills one rectangle slot w. Without sprite data, or for kinds 9, 10, 32 and 38, the box is
     * built from posX, posY and params by kind, and w matters only for kind 38. Otherwise it comes
     * from the sprite's collision data for the current animation frame. Param sizes are pixels,
     * shifted left by 8 into fixed point.
     */
    void updateBounds(int w) {
        if (this.sprite2 == null || this.sprite2.getSprite() == null || this.kind == 9
                || this.kind == 10 || this.kind == 32 || this.kind == 38) {
            switch (this.kind) {
                case 2:
                    if (this.params[0] == 8) {
                        GameScreen.clearFourSlots(hitBox);
                        // 2560 is 10 << 8, a 20 by 20 pixel box centered on the position; for
                        // example posX 25600 gives a left edge of 23040.
                        hitBox[0] = this.posX - 2560;
                        hitBox[1] = this.posY - 2560;
                        hitBox[2] = this.posX + 2560;
                        hitBox[3] = this.posY + 2560;
                    }
                    break;
                case 9:
                    GameScreen.clearFourSlots(hitBox);
                    // params[8] and params[9] offset the corner from the position, and params[1]
                    // and params[2] give width and height.
                    hitBox[0] = (this.posX) + (this.params[8] << 8);

                    hitBox[1] = (this.posY) + (this.params[9] << 8);
                    hitBox[2] = hitBox[0] + (this.params[1] << 8);

                    hitBox[3] = hitBox[1] + (this.params[2] << 8);
                    break;

                case 10:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    break;

                case 32:
                    // Kind 32 unions a param box (written to hitBox2) with the current sprite
                    // frame rectangle, and stores the union in hitBox.
                    hitBox2[0] = this.posX + (this.params[1] << 8);

                    hitBox2[1] = this.posY + (this.params[2] << 8);
                    hitBox2[2] = hitBox2[0] + (this.params[3] << 8);

                    hitBox2[3] = hitBox2[1] + (this.params[4] << 8);
                    // getFrameRect yields a pixel rectangle relative to the actor. Each edge then
                    // gets the actor's pixel position added and is shifted back to fixed point;
                    // for example edge -8 at posX 25600 gives (-8 + 100) << 8 = 23552.
                    sprite2.getSprite().computeFrameBounds(hitBox, getCurrentFrame(), getFrameIndex(), 0, 0,
                            this.flags & 0x01);
                    hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                    hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                    hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                    hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    // Keeping the outer edge of each pair makes hitBox enclose both rectangles.
                    hitBox[0] = MathUtil.min(hitBox2[0], hitBox[0]);
                    hitBox[1] = MathUtil.min(hitBox2[1], hitBox[1]);
                    hitBox[2] = MathUtil.max(hitBox2[2], hitBox[2]);
                    hitBox[3] = MathUtil.max(hitBox2[3], hitBox[3]);

                    break;

                case 38:
                    // Kind 38 builds slot 1 from params[5..8] and slot 4 from the live sprite
                    // animation and frame; other slots are left untouched.
                    if (w == 1) {
                        hitBox2[0] = this.posX + (this.params[5] << 8);

                        hitBox2[1] = this.posY + (this.params[6] << 8);
                        hitBox2[2] = this.posX + ((this.params[5] + this.params[7]) << 8);

                        hitBox2[3] = this.posY + ((this.params[6] + this.params[8]) << 8);
                    } else if (w == 4) {
                        sprite2.getSprite().computeFrameBounds(hitBox, this.sprite2.getAnimation(), this.sprite2.getFrame(), 0, 0,
                                this.flags & 0x01);
                        hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                        hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                        hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                        hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    }
                    break;

                case 100:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    // After this assignment bounds and hitBox are the same array, so a write
                    // through either name changes both.
                    if (isSpecialType()) {
                        bounds = hitBox;
                    }
                    break;
                case 103:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[2] << 8);

                    hitBox[3] = this.posY + (this.params[3] << 8);
                    break;
                case 104:
                case 105:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[0] << 8);

                    hitBox[3] = this.posY + (this.params[1] << 8);
                    if (kind == 104 && params[2] == 2) {
                        // Two 40-pixel boxes at opposite corners of the hit box
                        GameScreen.clearFourSlots(bounds);
                        GameScreen.clearFourSlots(hitBox2);
                        // params[3] equal to 1 puts the squares at the bottom-left and top-right
                        // corners; any other value uses top-left and bottom-right.
                        if (params[3] == 1) {
                            bounds[0] = hitBox[0];
                            bounds[1] = hitBox[3] - (10 << 10);
                            bounds[2] = hitBox[0] + (10 << 10);
                            bounds[3] = hitBox[3];

                            hitBox2[0] = hitBox[2] - (10 << 10);
                            hitBox2[1] = hitBox[1];
                            hitBox2[2] = hitBox[2];
                            hitBox2[3] = hitBox[1] + (10 << 10);
                        } else {
                            bounds[0] = hitBox[0];
                            bounds[1] = hitBox[1];
                            bounds[2] = hitBox[0] + (10 << 10);
                            bounds[3] = hitBox[1] + (10 << 10);

                            hitBox2[0] = hitBox[2] - (10 << 10);
                            hitBox2[1] = hitBox[3] - (10 << 10);
                            hitBox2[2] = hitBox[2];
                            hitBox2[3] = hitBox[3];
                        }
                    }
                    break;
                case 106:
                    GameScreen.clearFourSlots(hitBox);
                    // 5120 is 20 << 8 and 61440 is 240 << 8, a 40 by 480 pixel box centered on the
                    // position.
                    hitBox[0] = this.posX - 5120;
                    hitBox[1] = this.posY - 61440;
                    hitBox[2] = this.posX + 5120;
                    hitBox[3] = this.posY + 61440;

                    break;
                case 107:
                    GameScreen.clearFourSlots(hitBox);
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[1] << 8);

                    hitBox[3] = this.posY + (this.params[2] << 8);

                    break;
                case 108:
                    // bounds is a box centered on the position with half extents params[3] and
                    // params[4]. It is skipped when effectSprite's data is
                    // GameScreen.actorPool[3]. hitBox always follows effectSprite's current frame,
                    // not sprite2.
                    if (this.effectSprite.getSprite() != GameScreen.actorPool[3]) {
                        this.bounds[0] = this.posX - (this.params[3] << 8);
                        this.bounds[1] = this.posY - (this.params[4] << 8);
                        this.bounds[2] = this.posX + (this.params[3] << 8);
                        this.bounds[3] = this.posY + (this.params[4] << 8);
                    }
                    this.effectSprite.getSprite().computeFrameBounds(hitBox, this.effectSprite.getAnimation(),
                            this.effectSprite.getFrame(), 0, 0, this.flags & 0x01);
                    hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                    hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                    hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                    hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                    break;
                case 109:
                    // Unlike the other branches, this one writes hitBox and hitBox2 without
                    // clearing first, and every edge is overwritten anyway.
                    hitBox[0] = this.posX;
                    hitBox[1] = this.posY;
                    hitBox[2] = this.posX + (this.params[0] << 8);

                    hitBox[3] = this.posY + (this.params[1] << 8);
                    hitBox2[0] = this.posX + (this.params[2] << 8);
                    hitBox2[1] = this.posY + (this.params[3] << 8);
                    hitBox2[2] = this.posX + ((this.params[2] + this.params[4]) << 8);

                    hitBox2[3] = this.posY + ((this.params[3] + this.params[5]) << 8);
                    break;
            }
            // The per-kind path never falls through to the sprite collision data below.
            return;
        }
        updateOffsets();
        int anim = getCurrentFrame();
        int frame = getFrameIndex();
        int frameCount = getSequenceLength();
        // The target slot is cleared before the frame is checked, so an invalid frame leaves an
        // empty rectangle. An unknown w returns with nothing cleared.
        switch (w) {
            case 0:
                GameScreen.clearFourSlots(bounds);
                break;
            case 1:
                GameScreen.clearFourSlots(hitBox2);
                break;
            case 2:
                GameScreen.clearFourSlots(aimPoint);
                break;
            case 3:
                GameScreen.clearFourSlots(altTargets);
                break;
            case 4:
                GameScreen.clearFourSlots(hitBox);
                break;
            default:
                return;
        }
        // The frame must lie in 0 to frameCount - 1, and a negative animation means none is set.
        if (anim < 0 || frame < 0 || frame > frameCount - 1) {
            return;
        }
        // Slot n is read only when the frame has more than n collision rectangles; otherwise it
        // stays cleared.
        int s = this.sprite2.getSprite().getAnimFrame(anim, frame);

        switch (w) {
            case 0:
                if (this.sprite2.getSprite().frameLength(s) > 0) {
                    // Collision boxes get the three low flag bits, while the frame rectangle in
                    // slot 4 gets only bit 0.
                    computeCollisionBox(anim, frame, 0, bounds, this.flags & 0x07);
                }
                break;
            case 1:
                if (this.sprite2.getSprite().frameLength(s) > 1) {
                    computeCollisionBox(anim, frame, 1, hitBox2, this.flags & 0x07);
                }
                break;
            case 2:
                if (this.sprite2.getSprite().frameLength(s) > 2) {
                    computeCollisionBox(anim, frame, 2, aimPoint, this.flags & 0x07);
                }
                break;
            case 3:
                if (this.sprite2.getSprite().frameLength(s) > 3) {
                    computeCollisionBox(anim, frame, 3, altTargets, this.flags & 0x07);
                }
                break;
            case 4:
                this.sprite2.getSprite().computeFrameBounds(hitBox, anim, frame, 0, 0, this.flags & 0x01);
                hitBox[0] = (hitBox[0] + (this.posX >> 8)) << 8;
                hitBox[1] = (hitBox[1] + (this.posY >> 8)) << 8;
                hitBox[2] = (hitBox[2] + (this.posX >> 8)) << 8;
                hitBox[3] = (hitBox[3] + (this.posY >> 8)) << 8;
                // Both vertical edges move by the same amount, so the box shifts without changing
                // height.
                if (this.swayOffset != 0 && isAlive()) {
                    hitBox[1] += this.swayOffset << 8;
                    hitBox[3] += this.swayOffset << 8;
                }
                break;
        }
    }

    /**
     * Returns the center of the cached rectangle without refreshing it, so call updateBounds for
     * that slot first. Slot 3 and any other value fall back to hitBox.
     */
    int getMidX(int w) {
        switch (w) {
            case 0:
                return midX(bounds);
            case 1:
                return midX(hitBox2);
            case 2:
                return midX(aimPoint);
            case 4:
                return midX(hitBox);
        }
        return midX(hitBox);
    }

    /**
     * Vertical counterpart of getMidX, with the same slot mapping and fallback.
     */
    int getMidY(int w) {
        switch (w) {
            case 0:
                return midY(bounds);
            case 1:
                return midY(hitBox2);
            case 2:
                return midY(aimPoint);
            case 4:
                return midY(hitBox);
        }
        return midY(hitBox);
    }

    /**
     * Returns false when the tested rectangle edge, in pixels, is at or past the map limit (zero,
     * mapSize[2] or mapSize[6]). Otherwise it returns isWall for the cellStates entry of that
     * direction.
     */
    boolean canMoveDir(int w) {
        switch (w) {
            case DIR_LEFT:
                if (hitBox2[0] >> 8 <= 0) {
                    return false;
                }
                break;
            case DIR_RIGHT:
                if (hitBox[1] >> 8 <= 0) {
                    return false;
                }
                break;
            case DIR_UP:
                if (hitBox2[2] >> 8 >= GameScreen.mapSize[2]) {
                    return false;
                }
                break;
            case DIR_DOWN:
                if (hitBox2[3] >> 8 >= GameScreen.mapSize[6]) {
                    return false;
                }
                break;
        }
        return isWall(this.cellStates[w]);
    }

    /**
     * Exact negation of isWall.
     */
    boolean isBlocking(int w) {
        return !isWall(w);
    }

    boolean isWall(int tile) {
        // True for any tile other than 0, 2, 3 and 12 to 15
        return tile != 3 && tile != 2 && tile != 0 && tile != 12 && tile != 13 && tile != 14 && tile != 15;
    }

    /**
     * A null path returns true. When isPathClear accepts the head node the head is dropped, and
     * true is returned once that empties the list. Otherwise the result is false, so with nodes A
     * then B, a clear A gives false and a second clear call on B gives true.
     */
    public boolean advancePath(int i) {
        boolean advance = false;

        if (this.path == null) {
            return true;
        }

        if (isPathClear(this.path.x, this.path.y, i)) {
            this.path = this.path.next;
        }

        if (this.path == null) {
            return true;
        }

        return advance;
    }

    /**
     * Probes the spot one velX step ahead at hitBox's top edge; hitBox must already be current.
     */
    void handleEdgeHit(int idx) {
        if (setTargetPos(idx, this.posX + this.velX, this.hitBox[1])) {
            updateChildFlags();
        }
    }

    /**
     * Codes 0 to 6 and 10 share one setTargetPosition pair and 7, 9, 13, 15 and 16 share another;
     * other codes change nothing.
     */
    public void applyHitSize(int w) {
        switch (w) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
                setTargetPosition(40, 48);
                break;
            case 7:
            case 9:
            case 13:
            case 15:
            case 16:
                setTargetPosition(799, 60);
                break;
        }
    }

    /**
     * Only 7, 13, 15 and 16 get past the fromAwardType check. Each calls collectItem with the
     * matching number (7 gives 2, 13 gives 3, 15 gives 5, 16 gives 4) and then starts scroll 41.
     */
    public void awardItem(int i) {
        if (fromAwardType(i) < 0) {
            return;
        }

        switch (i) {
            case 7:
                GameScreen.player.collectItem(this, 2);
                GameScreen.startScroll(41);
                break;
            case 13:
                GameScreen.player.collectItem(this, 3);
                GameScreen.startScroll(41);
                break;
            case 15:
                GameScreen.player.collectItem(this, 5);
                GameScreen.startScroll(41);
                break;
            case 16:
                GameScreen.player.collectItem(this, 4);
                GameScreen.startScroll(41);
                break;
        }
    }

    /**
     * Inverse of fromAwardType, so 4 maps to 16 and back to 4; unmapped values give -1.
     */
    public int toAwardType(int k) {
        if (k == 2) {
            return 7;
        }
        if (k == 3) {
            return 13;
        }
        if (k == 4) {
            return 16;
        }
        if (k == 5) {
            return 15;
        }
        return -1;
    }

    public int fromAwardType(int w) {
        if (w == 7) {
            return 2;
        }
        if (w == 13) {
            return 3;
        }
        if (w == 16) {
            return 4;
        }
        if (w == 15) {
            return 5;
        }
        return -1;
    }

    // Offsets the base value by the index of the eight-way sector the angle lies in
    public int measureDistance(int distance, int angle, boolean updateFacing) {
        int result = angle >= Constants.sectorStart0 && angle <= Constants.sectorStart1 ? distance : distance;
        // Every range is inclusive at both ends and later tests overwrite earlier results, so an
        // angle exactly on a shared start value takes the higher offset.
        if (angle >= Constants.sectorStart1 && angle <= Constants.sectorStart2) {
            result = distance + 1;
        }
        // This sector is written as two ranges, joined across Constants.angleMax and
        // Constants.angleMin.
        if ((angle >= Constants.sectorStart2 && angle <= Constants.angleMax)
                || (angle >= Constants.angleMin && angle <= Constants.sectorStart3)) {
            result = distance + 2;
        }
        if (angle >= Constants.sectorStart3 && angle <= Constants.sectorStart4) {
            result = distance + 3;
        }
        if (angle >= Constants.sectorStart4 && angle <= Constants.sectorStart5) {
            result = distance + 4;
        }
        if (angle >= Constants.sectorStart5 && angle <= Constants.sectorStart6) {
            result = distance + 5;
        }
        if (angle >= Constants.sectorStart6 && angle <= Constants.sectorStart7) {
            result = distance + 6;
        }
        if (angle >= Constants.sectorStart7 && angle <= Constants.sectorStart0) {
            result = distance + 7;
        }

        // Facing is changed only on request: true inside the flip range and false outside it.
        if (updateFacing) {
            if (angle >= Constants.flipAngleStart && angle <= Constants.flipAngleEnd) {
                setFacing(true);
            } else {
                setFacing(false);
            }
        }
        return result;
    }

    /**
     * The arithmetic shift floors, so edges 100 and 301 give 200, and negative sums round toward
     * minus infinity.
     */
    int midX(int[] arr) {
        return ((arr[0] + arr[2])) >> 1;

    }

    /**
     * Charges distance against params[1]. If hasSpecialA holds, the partner is unlinked and set
     * moving at 2560 (10 pixels in fixed point) in the sign of our velX, and this actor enters
     * state 26. Otherwise this actor enters state 22 and moves at speed, left or right. For target
     * kind 7 the direction comes from comparing positions; for any other kind it follows the
     * target's flipped flag.
     */
    public void approachTarget(Actor target, int distance, int speed, int distSquared) {

        params[1] -= distance;

        if (hasSpecialA()) {
            partner.anchor2 = null;
            partner.velX = this.velX < 0 ? -2560 : 2560;
            partner.state = 2;
            // partner is read above, so it is cleared only after its fields are set.
            partner = null;
            transitionExtended(26);
        } else {
            transitionExtended(22);

            boolean flip = target.isFlipped();

            boolean bLeft = target.kind == 7 ? this.posX < target.posX : flip;
            int t = 0;

            if (bLeft) {
                setFacing(false);
                t = -speed;
            } else {
                setFacing(true);
                t = speed;
            }

            this.velX = t;

        }
    }

    boolean isFrozen() {
        // Bit 0x1000 of params[2]; isStunned uses bit 0x4000 of the same word.
        return (params[2] & 0x1000) != 0;
    }

    boolean isStunned() {
        return (params[2] & 0x4000) != 0;
    }

    public int getTargetDist() {
        // Measures to target, or to the player when no target is set; the mask clears the top two
        // bits, so the result is never negative.
        return distanceTo(this.target != null ? this.target : GameScreen.player) & 0x3fffffff;
    }

    /**
     * Checks overlaps with GameScreen.effectSprites2 up to effectCount, skipping null entries, and
     * returns on the first interaction. The result is 1 for most hits, 2 for params[0] 3, 4 for
     * kind 108 and -1 for none. A pending 16384 flag short-circuits the scan. Bounds are refreshed
     * once before the loop.
     */
    public int tryInteract() {
        if (consumeFlag16384()) {
            interact(this, getPrice(4), 15, 0, 0, 4);
            return 1;
        }
        updateBounds(0);
        for (int i = 0; i < GameScreen.effectCount; i++) {
            Actor other = GameScreen.effectSprites2[i];
            if (other == null) {
                continue;
            }
            switch (other.kind) {
                case 2:
                    // State 2 marks an object already used (see the assignments below), so it is
                    // skipped along with the listed params[0] codes.
                    if (other.state != 2 &&
                            other.params[0] != 7 &&
                            other.params[0] != 14 &&
                            other.params[0] != 15 &&
                            other.params[0] != 16 &&
                            other.params[0] != 17 &&
                            other.params[0] != 11 &&
                            other.params[0] != 21 &&
                            other.params[0] != 30 &&
                            other.params[0] != 22 &&
                            other.params[0] != 23 &&
                            other.params[0] != 24) {
                        if (other.params[0] == 8) {
                            other.updateBounds(4);
                            if (GameScreen.rectsOverlap(other.hitBox, this.bounds)) {

                                if (other.params[0] != 13) {
                                    interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4],
                                            other.params[0]);
                                    // Marks the object used so later scans skip it.
                                    other.state = 2;
                                }
                                return 1;
                            }
                        } else if (other.params[0] == 2) {
                            if (canStackOn(other)) {
                                return 1;
                            }
                        } else if (other.params[0] == 3) {
                            // This branch leaves the object's state unchanged, so it can trigger
                            // again, and KIND_MEXICANFEMALE never triggers it.
                            if (GameScreen.overlapsObject(other, this.bounds) && this.kind != KIND_MEXICANFEMALE) {
                                interact(this, getPrice(other.params[0]), 2, other.params[3], other.params[4],
                                        other.params[0]);
                                return 2;
                            }
                        } else {
                            int[] sBox = this.bounds;

                            // For code 34, a riding partner of kind 1 with params[3] 3 supplies
                            // the test box: its bounds for the wheel kind, its hitBox otherwise.
                            if (other.params[0] == 34) {
                                if (this.partner != null && this.partner.kind == 1
                                        && this.partner.params[3] == 3) {
                                    if (this.kind == KIND_HORSE_WHEEL) {
                                        this.partner.updateBounds(0);
                                        sBox = this.partner.bounds;
                                    } else {
                                        this.partner.updateBounds(4);
                                        sBox = this.partner.hitBox;
                                    }
                                }
                            }

                            if (GameScreen.overlapsObject(other, sBox)) {
                                // A code 34 hit with no partner returns -1 at once, ending the
                                // scan. Any other hit records our position in params[15] and
                                // params[16], and params[17] notes tire orientation or wheel
                                // contact.
                                if (other.params[0] != 34 || this.partner != null) {
                                    other.params[15] = this.posX;
                                    other.params[16] = this.posY + MathUtil.toInt(this.swayOffset);
                                    if (this.kind == KIND_HORSE_TIRE) {
                                        if (isHorizontal()) {
                                            other.params[17] = 1;
                                        } else {
                                            other.params[17] = 2;
                                        }
                                    } else if (this.kind == KIND_HORSE_WHEEL) {
                                        other.params[17] = 2;
                                        if (this.isTierOne()) {
                                            // A flagged wheel reverses and halves params[3] (3000
                                            // becomes -1500), sets params[0] to -1 and returns
                                            // without calling interact.
                                            other.params[3] = -other.params[3] / 2;
                                            other.params[4] = -7168;
                                            other.params[0] = -1;
                                            this.params[4] = 1;
                                            return 1;
                                        }
                                    }
                                    interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4],
                                            other.params[0]);
                                    other.state = 2;
                                    return 1;
                                }
                                return -1;
                            }
                        }
                    }
                    break;
                case 108: {
                    if (other.params[5] == 32) {
                        updateBounds(1);
                        // other.bounds is used as last cached; only our hitBox2 is refreshed here.
                        if (GameScreen.rectsOverlap(this.hitBox2, other.bounds)) {
                            interact(this, getPrice(other.params[5]), other.params[5], 0, 0, other.params[5]);
                            return 4;
                        }
                    }
                }
                    break;
                case 20:
                    if (other.canAttackTarget(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                    break;
                case 39:
                    if (other.state == 3) {
                        if (other.inRangeOf(other.aimPoint, this)) {
                            // Unlike kinds 20 and 8, a hit here does not return, so the scan
                            // continues and can interact again.
                            interact(this, 27, 5, 0, 0, 31);
                        }
                    }
                    break;
                case 8:
                    if (other.hasSameRoute(this)) {
                        interact(this, 27, 5, 0, 0, 31);
                        return 1;
                    }
                    break;
            }
        }
        // No object matched.
        return -1;
    }

    /**
     * Draws one red segment between each consecutive pair of nodes after converting both to screen
     * coordinates; a path of one node or none draws nothing.
     */
    public void drawPath() {
        PathNode first, last = this.path;
        first = this.path;

        while (last != null) {
            PathNode next = last.next;
            if (next != null) {
                int x1 = GameScreen.toTileX(last.x);
                int y1 = GameScreen.toTileY(last.y);
                int x2 = GameScreen.toTileX(next.x);
                int y2 = GameScreen.toTileY(next.y);
                MathUtil.setColor(0xFF0000); // red
                MathUtil.drawLine(x1, y1, x2, y2);
            }
            last = next;
        }
    }

    /**
     * Links and the child are released before the 0x8000 dead bit is set. GameScreen.needsCompact
     * is raised, and lastSprite is cleared so it never points at a dead actor.
     */
    void markDead() {
        clearLinkedFlags();
        releaseChild();
        this.flags |= 0x8000;
        GameScreen.needsCompact = true;
        if (GameScreen.lastSprite == this) {
            GameScreen.lastSprite = null;
        }
    }

    boolean isDead() {
        return (this.flags & 0x8000) != 0;
    }

    /**
     * Drops GameScreen's banner and focus references to this actor, then its own sprite and effect
     * references. behavior is freed once and nulled, so a second call skips it.
     */
    void releaseResources() {
        if (GameScreen.bannerSprite != null && GameScreen.bannerSprite == this) {
            GameScreen.bannerSprite = null;
            GameScreen.player.clearBanner();
        }
        if (GameScreen.focusObject != null && GameScreen.focusObject == this) {
            GameScreen.focusObject = null;
            GameScreen.clearFourSlots(GameScreen.alignments);

        }
        this.sprite2 = null;
        this.effectSprite = null;
        this.effect2 = null;
        if (this.behavior != null) {
            this.behavior.free();
            this.behavior = null;
        }
    }

    /**
     * Active means bit 0x20 is clear; isPaused tests bit 0x10.
     */
    boolean isActive() {
        return (this.flags & 0x20) == 0;
    }

    boolean isPaused() {
        return (this.flags & 0x10) != 0;
    }

    /**
     * updateTrap always runs first. An inactive actor has bits 0x20 and 0x10 cleared and then gets
     * per-kind bits: 4 for kind 101, buffalo and kind 104 with params[2] 11, and 8 for buffalo as
     * well. Kind 100 with params[0] 6 also gets bit 4 and restarts the shared cooldown only if it
     * has run out, so reactivating does not extend a running one.
     */
    void refreshState() {
        updateTrap();
        if (!isActive()) {
            this.flags &= ~0x20;
            this.flags &= ~0x10;

            if (this.kind == 101 || this.kind == KIND_BUFFALO || (this.kind == 104 && this.params[2] == 11)) {
                this.flags |= 4;
            }
            if (this.kind == KIND_BUFFALO) {
                this.flags |= 8;
            }
            if (this.kind == 100 && this.params[0] == 6) {
                this.flags |= 4;
                if (cooldown <= 0) {
                    cooldown = 0x15f90;
                }
            }
        }
    }

    /**
     * Mirror of refreshState: sets 0x20 and removes the bit 4 that refreshState adds for kind 100
     * with params[0] 6. Unlike markDead it leaves the dead bit alone, but it clears the same
     * GameScreen references.
     */
    void deactivate() {
        this.flags |= 0x20;
        if (this.kind == 100 && this.params[0] == 6) {
            this.flags &= ~0x04;
        }

        if (GameScreen.focusObject != null && GameScreen.focusObject == this) {
            GameScreen.focusObject = null;
            GameScreen.clearFourSlots(GameScreen.alignments);
        }

        if (GameScreen.bannerSprite != null && GameScreen.bannerSprite == this) {
            GameScreen.bannerSprite = null;
            GameScreen.player.clearBanner();
        }
        if (GameScreen.lastSprite == this) {
            GameScreen.lastSprite = null;
        }
    }

    void saveHome() {
        // Converts to pixels and subtracts the view origin; posX 51200 (pixel 200) with view 150
        // saves 50.
        this.pixelX = ((this.posX >> 8) - (Sprite.getCameraX(1)) + 0);
        this.pixelY = ((this.posY >> 8) - (Sprite.getCameraY(1)) + 0);
    }

    void resetX() {
        // Shift binds looser than plus and minus, so the whole sum is shifted. Saved 50 with view
        // 150 gives 51200, and any fractional bits from before saveHome are lost.
        this.posX = (this.pixelX - 0 + (Sprite.getCameraX(1)) << 8);
    }

    void resetY() {
        this.posY = (this.pixelY - 0 + (Sprite.getCameraY(1)) << 8);
    }

    /*
    * Holds the per-frame state of one screen entity and the update logic that moves it, animates it
    * and tests it against other entities. Position is kept in 24.8 fixed point in posX/posY.
    * Curve-driven movers write pixelX/pixelY and convert them through syncPositionFromGrid. The
    * params array has a different meaning for each kind: updatePickup drives pickups as a state
    * machine, and updateEffect dispatches effects, projectiles included, on params[0]. Collision
    * helpers always refresh a box with updateBounds before testing it. They read and write shared
    * GameScreen tables (actors, objects, player, viewBounds, activeWarp), so they depend on those
    * being filled for the current frame.
    */
    int accelY;         // general purpose parameters (per-type meaning)
    int timer;
    /**
     * -1 by default; while it equals 1, updateProjectile restarts the current animation every
     * frame.
     */
    int loopMode = -1;

    /**
     * The shift binds after the addition, so the result is (pixel + sprite origin) << 8; e.g.
     * pixelX 100 with origin 20 gives 120 << 8 = 30720.
     */
    void syncPositionFromGrid() {
        this.posX = this.pixelX - 0 + Sprite.getCameraX(1) << 8;
        this.posY = this.pixelY - 0 + Sprite.getCameraY(1) << 8;
    }

    int getTimer() {
        return this.timer;
    }

    /**
     * Looks up the map tile under the actor, caches it in cellStates[8] and returns it. Tiles are 40
     * pixels square, so posY 12800 (pixel 50) falls in row 1.
     */
    int computeTileIndex() {
        if (this.cellStates == null) {
            this.cellStates = new int[17];
        }
        final int n = (this.posX >> 8) / 40;
        final int n2 = (this.posY >> 8) / 40;
        this.cellStates[8] = GameScreen.getTileValue(n, n2);
        return this.cellStates[8];
    }


    /**
     * Reads a per-kind params slot (12 for kind 0, 1 for kind 1, 3 for kinds 27 and 31, 4 for kind
     * 30, 0 for kinds 33, 35 and 36); every other kind gets 100.
     */
    public int getAnimFrame() {
        switch (this.kind) {
            case 0: {
                return this.params[12];
            }
            case 1: {
                return this.params[1];
            }
            case 27: {
                return this.params[3];
            }
            case 30: {
                return this.params[4];
            }
            case 31: {
                return this.params[3];
            }
            case 33: {
                return this.params[0];
            }
            case 35: {
                return this.params[0];
            }
            case 36: {
                return this.params[0];
            }
            default: {
                return 100;
            }
        }
    }

    /**
     * Midpoint of the box's left and right entries; e.g. 10 and 30 give 20. The value is only
     * current if updateBounds ran this frame.
     */
    int getCenterX() {
        return this.bounds[0] + this.bounds[2] >> 1;
    }

    int getCenterY() {
        return this.bounds[1] + this.bounds[3] >> 1;
    }

    /**
     * Kind 2 counts as jumping whatever its flags.
     */
    boolean isJumping() {
        return (this.flags & 0x10000) != 0x0 || this.kind == 2;
    }

    boolean isFalling() {
        return (this.flags & 1) != 0x0;
    }

    /**
     * A null path and a single node both give 0; a three-node list gives 2.
     */
    public int getPathLength() {
        if (this.path == null) {
            return 0;
        }
        int n = 0;
        PathNode path = this.path;
        while (path.next != null) {
            ++n;
            path = path.next;
        }
        return n;
    }

    /**
     * Copies flag bit 0 into draw flag bit 0 so the drawn image follows the actor's facing.
     */
    void updateSpriteFlip() {
        if (this.sprite2 == null) {
            return;
        }
        if ((this.flags & 1) != 0x0) {
            this.sprite2.drawFlags |= 0x1;
        }
        else if ((this.flags & 1) == 0x0) {
            this.sprite2.drawFlags &= ~1;
        }
    }

    boolean isMirrored() {
        return (this.flags & 1) != 0x0;
    }

    /**
     * Returns -1 without a loaded sprite, so frame comparisons elsewhere need no null check. The
     * value indexes animFrameStart in updateOffsets.
     */
    int getCurrentFrame() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? -1 : this.sprite2.getAnimation();
    }

    int getFrameIndex() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? -1 : this.sprite2.getFrame();
    }

    /**
     * Returns 0 without a loaded sprite, so loops over the sequence run zero times.
     */
    int getSequenceLength() {
        return (this.sprite2 == null || this.sprite2.getSprite() == null) ? 0 : this.sprite2.getFrameCount();
    }

    /**
     * Clamps the frame index to the last valid one; e.g. index 6 in a 6-frame sequence becomes 5.
     * Without a sprite it returns -1.
     */
    int getLastFrame() {
        final int frameIndex = this.getFrameIndex();
        if (frameIndex >= this.getSequenceLength()) {
            return this.getSequenceLength() - 1;
        }
        return frameIndex;
    }

    /**
     * Sums the duration of every frame of the current animation; e.g. frames of 2, 2 and 4 ticks
     * give 8. Without a loaded sprite the length is 0, so the possibly null sprite is never
     * touched and 0 is returned.
     */
    int getTotalDuration() {
        final int lastFrame = this.getCurrentFrame();
        final int lastFrame2 = this.getSequenceLength();
        final SpriteSheet cellUnderneath = this.getCellUnderneath();
        int n = 0;
        for (int i = 0; i < lastFrame2; ++i) {
            n += cellUnderneath.getAnimFrameTime(lastFrame, i);
        }
        return n;
    }

    /**
     * Clears the draw palette (setPriority -1); does nothing when the actor has no sprite.
     */
    void resetSprite() {
        if (this.sprite2 == null) {
            return;
        }
        this.sprite2.setPriority(-1);
    }

    /**
     * Prefers the actor's own sprite and falls back to the shared table indexed by kind, where a
     * negative entry means none. If sprite2 exists but holds no sprite, null is returned without
     * trying the fallback.
     */
    SpriteSheet getCellUnderneath() {
        SpriteSheet cl = null;
        if (this.sprite2 != null) {
            cl = this.sprite2.getSprite();
        }
        else if (GameScreen.typeToSprite[this.kind] >= 0) {
            cl = GameScreen.actorPool[GameScreen.typeToSprite[this.kind]];
        }
        return cl;
    }

    /**
     * Clears the nodes after the head through PathNode.clear, then drops the head reference.
     */
    public void clearPath() {
        if (this.path != null && this.path.next != null) {
            this.path.next.clear();
        }
        this.path = null;
    }

    /** Per-frame update of the active effect; drops it once finished. */
    boolean updateMove() {
        // Returns true whenever an effect existed at the start of the call, even on the frame it
        // finishes and is dropped.
        boolean b = false;
        if (this.effect2 != null) {
            this.effect2.update();
            if (this.effect2.isFinished()) {
                this.effect2 = null;
            }
            b = true;
        }
        return b;
    }

    /**
     * Picks the slot holding this kind's id (params[8] for kind 1, params[0] for kinds 22, 27, 30
     * and 31; -1 otherwise). It is true only while a warp is active and its targetId equals that
     * id.
     */
    boolean isWarpReady() {
        int n = -1;
        switch (this.kind) {
            case 31: {
                n = this.params[0];
                break;
            }
            case 27: {
                n = this.params[0];
                break;
            }
            case 30: {
                n = this.params[0];
                break;
            }
            case 1: {
                n = this.params[8];
                break;
            }
            case 22: {
                n = this.params[0];
                break;
            }
        }
        return GameScreen.activeCutscene != null && GameScreen.activeCutscene.isRunning() && n == GameScreen.activeCutscene.scriptIndex;
    }

    /** Return first colliding unit of another group, or null */
    Actor findCollidingUnit() {
        // This actor's own box comes from mode 0 (bounds), while other actors are tested by their
        // mode-2 box (aimPoint).
        this.updateBounds(0);
        if (GameScreen.isZeroRect(this.bounds)) {
            return null;
        }
        // Returns the first hit in array order, so when several actors overlap the lowest index
        // wins.
        for (int i = 0; i < GameScreen.entityCount; ++i) {
            final Actor actor = GameScreen.actors[i];
            // Same-group actors, this one included if it is in the list, are never tested.
            if (this.groupId != actor.groupId) {
                actor.updateBounds(2);
                if (!GameScreen.isZeroRect(actor.aimPoint) && GameScreen.rectsOverlap(this.bounds, actor.aimPoint)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** Check if this unit overlaps any unit of another group */
    boolean hasCollision() {
        return this.findCollidingUnit() != null;
    }

    /** Check if this actor overlaps an active kind-2 object or a kind-108 object. */
    boolean hitsAttacker() {
        this.updateBounds(0);
        if (GameScreen.isZeroRect(this.bounds)) {
            return false;
        }
        // Null slots in the object table are skipped.
        for (int i = 0; i < GameScreen.entityCount; ++i) {
            final Actor actor = GameScreen.actors[i];
            if (actor != null) {
                if (actor.kind == 2 && actor.state == 1) {
                    // An active kind-2 object whose params[0] is 2 ends the scan at once with the
                    // canStackOn result, even if later objects would overlap.
                    if (actor.params[0] == 2) {
                        return this.canStackOn(actor);
                    }
                    // A hit moves the object from state 1 to 2, so each such object is reported at
                    // most once while active.
                    if (GameScreen.overlapsObject(actor, this.bounds)) {
                        actor.state = 2;
                        return true;
                    }
                }
                else {
                    if (actor.kind == 108) {
                        if (GameScreen.rectsOverlap(actor.bounds, this.bounds)) {
                            return true;
                        }
                        continue;
                    }
                }
            }
        }
        return false;
    }

    boolean isMover() {
        return this.kind == 31 || this.kind == 27;
    }

    /**
     * True only at two exact moments: kind 31 in state 17 showing animation 25 with frame index
     * below the sequence length, or kind 27 in state 18 showing animation 64.
     */
    boolean canCarry() {
        return (this.kind == 31 && this.state == 17 && this.getCurrentFrame() == 25 && this.getSequenceLength() > this.getFrameIndex()) || (this.kind == 27 && this.state == 18 && this.getCurrentFrame() == 64);
    }

    /**
     * Test-and-clear of bit 0x4000: returns true once, then false until the bit is set again.
     */
    boolean consumeFlag16384() {
        if ((this.flags & 0x4000) != 0x0) {
            this.clearFlag(16384);
            return true;
        }
        return false;
    }

    /**
     * Turns the current frame's sprite offset into fixed point and negates it on flipped axes;
     * e.g. an x offset of 3 px becomes 768, or -768 when flag bit 0 is set.
     */
    void updateOffsets() {
        // Both -1 results mean no sprite is loaded; the return guards the array access below.
        if (this.getCurrentFrame() < 0 || this.getLastFrame() < 0) {
            return;
        }
        // animFrameStart gives the first global frame of the animation; adding the clamped index
        // gives the absolute frame number.
        final int n = this.sprite2.getSprite().animFrameStart[this.getCurrentFrame()] + this.getLastFrame();
        this.offsetX = this.sprite2.getSprite().getFrameOffsetX(n) << 8;
        if ((this.flags & 1) != 0x0) {
            this.offsetX = -this.offsetX;
        }
        this.offsetY = this.sprite2.getSprite().getFrameOffsetY(n) << 8;
        if ((this.flags & 2) != 0x0) {
            this.offsetY = -this.offsetY;
        }
    }

    public void resetMovement() {
        this.velX = 0;
        this.velY = 0;
        this.accel = 0;
        this.accelY = 0;
    }

    /**
     * Acceleration is added to velocity before velocity moves the position. In slow motion both
     * terms are divided by slowMotionFactor; e.g. factor 2 with velX 512 moves 256, one pixel.
     * Integer division drops small values, so accel 1 at factor 2 adds nothing.
     */
    void applyVelocity() {
        if (GameScreen.isScaled) {
            this.velX += this.accel / GameScreen.scaleDivisor;
            this.velY += this.accelY / GameScreen.scaleDivisor;
            this.posX += this.velX / GameScreen.scaleDivisor;
            this.posY += this.velY / GameScreen.scaleDivisor;
        }
        else {
            this.velX += this.accel;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // Acceleration acts for one step only; callers must set it again every frame.
        this.accel = 0;
        this.accelY = 0;
    }

    /**
     * Moves one step, refreshes tiles through snapToGrid and restores the old position if the tile
     * on the side of horizontal travel blocks. The new velocity is kept either way. Returns true
     * when the move stands.
     */
    boolean moveAndRevert() {
        final int posX = this.posX;
        final int ok = this.posY;
        this.applyVelocity();
        this.snapToGrid(true);
        // Vertical motion alone never causes a revert; only cellStates[12] (negative velX) and
        // cellStates[13] (positive velX) are tested.
        final boolean b = this.velX < 0 && this.isBlocking(this.cellStates[12]);
        final boolean b2 = this.velX > 0 && this.isBlocking(this.cellStates[13]);
        if (b || b2) {
            this.posX = posX;
            this.posY = ok;
            return false;
        }
        return true;
    }

    public boolean canAct() {
        // An actor on a special tile never acts, whatever its kind; kinds not listed below always
        // can.
        if (isSpecialType(this.computeTileIndex())) {
            return false;
        }
        switch (this.kind) {
            case 0: {
                if (this.params[16] == 0) {
                    return false;
                }
                // For kind 0 the animation tested is the player's, not this actor's.
                final int frame = GameScreen.player.getCurrentFrame();
                // Kind 0 is blocked in a fixed list of states, during player animations 13–17,
                // 53–55, 67 and 113, and while a partner is attached.
                return this.state != 20 && this.state != 21 && this.state != 45 && this.state != 34 && this.state != 46 && this.state != 47 && this.state != 48 && this.state != 49 && this.state != 86 && this.state != 87 && this.state != 88 && this.state != 44 && this.state != 43 && this.state != 50 && this.state != 51 && this.state != 52 && this.state != 53 && this.state != 54 && this.state != 27 && (frame < 13 || frame > 17) && (frame < 53 || frame > 55) && frame != 113 && frame != 67 && this.partner == null;
            }
            case 27: {
                return this.params[5] != 0;
            }
            case 4: {
                // params[0] indexes itemTypes. Type 37 acts only for monster types; type 35 acts
                // only in animations 0, 3, 4, 10, 11 or 12.
                final int itemType = GameScreen.keyCodes[this.params[0]];
                return itemType == 36 || itemType == 15 || itemType == 20 || (itemType == 37 && this.isIdleFrame()) || (itemType == 35 && (this.getCurrentFrame() == 0 || this.getCurrentFrame() == 3 || this.getCurrentFrame() == 4 || this.getCurrentFrame() == 10 || this.getCurrentFrame() == 11 || this.getCurrentFrame() == 12));
            }
            case 33: {
                return this.isDepleted() || this.isIdleFrame();
            }
            case 30: {
                return this.params[6] != 0 && this.state != 10 && this.state != 11 && this.state != 12;
            }
            case 31: {
                return this.params[5] != 0 && !this.isCarrying();
            }
            case 22: {
                return this.params[5] != 0 && this.state != 10 && this.state != 27;
            }
            default: {
                return true;
            }
        }
    }

    void setDone() {
        this.params[34] = 1;
        this.flags |= 0x4;
    }

    /**
     * Averages entries 1 and 3; for boxes laid out as getCenterY reads them, this is the vertical
     * midpoint.
     */
    int midY(final int[] array) {
        return array[1] + array[3] >> 1;
    }

    /** Hits every overlapping actor of another group. */
    void alertNeighbors(final int n, final int n2, final boolean b) {
        // An actor showing animation 64 never hits anything.
        if (this.getCurrentFrame() == 64) {
            return;
        }
        this.updateBounds(0);
        // Equal left and right edges mean no hit area this frame.
        if (this.bounds[0] == this.bounds[2]) {
            return;
        }
        for (int i = 0; i < GameScreen.entityCount; ++i) {
            if (this.groupId == GameScreen.actors[i].groupId) {
                continue;
            }
            // Kind 0 actors are hit only when b is true.
            if (!b && GameScreen.actors[i].kind == 0) {
                continue;
            }
            // Kind 22 is never hit. While this actor shows animation 60 or 49, only kind 0 can be
            // hit.
            if (GameScreen.actors[i].kind != 22 && (this.getCurrentFrame() != 60 && this.getCurrentFrame() != 49 || GameScreen.actors[i].kind == 0)) {
                if (!isDefeated(GameScreen.actors[i])) {
                    // Mode 1 tests against the target's hitBox2 and any other mode against its
                    // bounds; both pass n, n2 and 12 to interact.
                    if (n2 == 1) {
                        GameScreen.actors[i].updateBounds(1);
                        if (GameScreen.rectsOverlap(this.bounds, GameScreen.actors[i].hitBox2)) {
                            this.interact(GameScreen.actors[i], n, n2, 0, 0, 12);
                        }
                    }
                    else {
                        GameScreen.actors[i].updateBounds(0);
                        if (GameScreen.rectsOverlap(this.bounds, GameScreen.actors[i].bounds)) {
                            this.interact(GameScreen.actors[i], n, n2, 0, 0, 12);
                        }
                    }
                }
            }
        }
    }

    /** Walks the tiles on the line between two fixed-point points; true when a tile blocks it. */
    public boolean isLineBlocked(final int fromX, final int fromY, final int toX, final int toY, final int mode) {
        // Endpoints become 40-pixel tile coordinates; e.g. fromX 12800 is pixel 50, tile 1.
        int tileX = (fromX >> 8) / 40;
        final int endTileX = (toX >> 8) / 40;
        int tileY = (fromY >> 8) / 40;
        final int endTileY = (toY >> 8) / 40;
        int dx = endTileX - tileX;
        int dy = endTileY - tileY;
        int stepX;
        if (dx < 0) {
            dx = -dx;
            stepX = -1;
        }
        else {
            stepX = 1;
        }
        int stepY;
        if (dy < 0) {
            dy = -dy;
            stepY = -1;
        }
        else {
            stepY = 1;
        }
        // Steps along the longer axis and moves the shorter one when the error, which starts at
        // half the long distance, exceeds it. E.g. dx 4, dy 2 from (0,0) tests (0,0), (1,0),
        // (2,1), (3,1).
        if (dx > dy) {
            int error = dx >> 1;
            // The start tile is tested but the end tile never is, and identical start and end
            // tiles return false without any test.
            while (tileX != endTileX) {
                if (this.checkTile(mode, tileX, tileY)) {
                    return true;
                }
                // With mode 2 or above only the starting tile is tested before returning.
                if (mode >= 2) {
                    return false;
                }
                tileX += stepX;
                error += dy;
                if (error > dx) {
                    tileY += stepY;
                    error -= dx;
                }
            }
        }
        else {
            int error = dy >> 1;
            while (tileY != endTileY) {
                if (this.checkTile(mode, tileX, tileY)) {
                    return true;
                }
                if (mode >= 2) {
                    return false;
                }
                tileY += stepY;
                error += dx;
                if (error > dy) {
                    tileX += stepX;
                    error -= dy;
                }
            }
        }
        return false;
    }

    /**
     * Sets bit 0x10 and clears bits 8 and 4 on the child; the child reference itself is kept.
     */
    void clearLinkedFlags() {
        if (this.child != null) {
            this.child.flags |= 0x10;
            this.child.flags &= ~8;
            this.child.flags &= ~4;
        }
    }

    public void updatePickup() {
        switch (this.state) {
            case 0: {
                this.updateBounds(0);
                final int[] playerBox = GameScreen.player.hitBox2;
                // When the player uses its full hit box and this pickup has group -1, hitBox
                // replaces hitBox2 for the overlap test.
                final int[] box = GameScreen.player.isBusy() && this.groupId == -1 ? GameScreen.player.hitBox : playerBox;
                // Player states 20 and 21 never collect.
                if (GameScreen.rectsOverlap(this.bounds, box) && GameScreen.player.state != 20 && GameScreen.player.state != 21) {
                    // When getItemCount is positive the item is used only on key 16416; otherwise
                    // addItem runs at once on touch.
                    if (this.fromAwardType(this.params[0]) > 0) {
                        // While the player's params[11] is positive nothing happens. The break
                        // also skips the lifetime countdown below for this frame.
                        if (GameScreen.player.params[11] > 0) {
                            break;
                        }
                        // Without the key held (item 16 needs none), or while the player is
                        // already in state 85, only a hint is offered.
                        if (!GameScreen.hasFlag(16416) && this.params[0] != 16 || GameScreen.player.state == 85) {
                            // Hint 28 is claimed only if no hint is set, and released only if it
                            // is still 28, so other hints are never overwritten.
                            if (GameScreen.player.hintId == -1) {
                                GameScreen.player.hintId = 28;
                            }
                            if (this.setTargetPos(161, GameScreen.player.posX, GameScreen.player.posY)) {
                                this.updateChildFlags();
                            }
                        }
                        else {
                            this.awardItem(this.params[0]);
                            this.applyHitSize(this.params[0]);
                            this.state = 1;
                            this.timer = 100;
                            // The key is released so the same press is not read twice. State 85
                            // sends later touches to the hint branch until the player leaves it.
                            GameScreen.clearFlags(16416);
                            GameScreen.player.setState(85);
                            if (GameScreen.player.hintId == 28) {
                                GameScreen.player.hintId = -1;
                            }
                            this.clearLinkedFlags();
                        }
                    }
                    else {
                        applyReward(this.params[0]);
                        this.applyHitSize(this.params[0]);
                        this.state = 1;
                        this.timer = 100;
                    }
                }
                else {
                    if (GameScreen.player.hintId == 28) {
                        GameScreen.player.hintId = -1;
                    }
                    this.clearLinkedFlags();
                }
                // With params[1] equal to 1 the pickup expires: params[2] counts down once per
                // state-0 frame and at zero the pickup moves to state 3.
                if (this.params[1] == 1 && --this.params[2] <= 0) {
                    this.state = 3;
                    if (GameScreen.player.hintId == 28) {
                        GameScreen.player.hintId = -1;
                    }
                }
                break;
            }
            case 1: {
                // The effect starts only on the first flight step.
                if (this.params[10] == 0) {
                    triggerLinked(this.params[13], false);
                }
                this.params[10]++;
                // Each step restarts the curve from the position reached last step, through
                // params[8..9] towards params[6..7]. t grows by curveScale/8, so the flight ends
                // after 8 steps.
                MathUtil.interpolate(this.pixelX, this.pixelY, this.params[8], this.params[9], this.params[6], this.params[7], this.params[10] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.resultX;
                this.pixelY = MathUtil.resultY;
                this.syncPositionFromGrid();
                if (this.params[10] >= 8) {
                    this.state = 3;
                }
                break;
            }
            case 2: {
                this.params[10]++;
                // Unlike state 1, the start point params[4..5] stays fixed. params[3] equal to 1
                // treats the curve as pixel coordinates; otherwise toFixed converts it straight
                // into posX/posY.
                MathUtil.interpolate(this.params[4], this.params[5], this.params[8], this.params[9], this.params[6], this.params[7], this.params[10] * MathUtil.curveScale / 8);
                if (this.params[3] == 1) {
                    this.pixelX = MathUtil.resultX;
                    this.pixelY = MathUtil.resultY;
                    this.syncPositionFromGrid();
                }
                else {
                    this.posX = MathUtil.toInt(MathUtil.resultX);
                    this.posY = MathUtil.toInt(MathUtil.resultY);
                }
                if (this.params[10] >= 8) {
                    // Returns to waiting with the step counter cleared so the curve can run again,
                    // and with timer set to 20.
                    this.state = 0;
                    this.timer = 20;
                    this.params[10] = 0;
                }
                break;
            }
            case 3: {
                this.markDead();
                break;
            }
            default: {
                break;
            }
        }
    }

    public boolean isCarryItem() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public boolean isSpecialItemReady() {
        // effectSprite is read only for items 22 and 23.
        return this.isCarryItem() && this.effectSprite.getAnimation() == 10;
    }

    void updateProjectile() {
        // params[1] selects the behaviour and for most cases is also the animation id. Curve-based
        // cases use params[2] as the step counter.
        switch (this.params[1]) {
            case 5:
            case 9:
            case 10: {
                // Straight shots hit other groups with 20 in mode 1 and are removed once their hit
                // box leaves the view.
                this.playAnimation(this.params[1], -1);
                this.alertNeighbors(20, 1, true);
                if (!GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask)) {
                    this.markDead();
                }
                break;
            }
            case 11: {
                this.alertNeighbors(50, 6, true);
                break;
            }
            case 16:
            case 17:
            case 32:
            case 36: {
                // Restarts the animation by clearing it and setting the same id again.
                if (this.loopMode == 1) {
                    final int frame = this.getCurrentFrame();
                    this.playAnimation(-1, -1);
                    this.playAnimation(frame, -1);
                }
                // After 8 curve steps the projectile takes its landing id and animation: 17 to 19,
                // 16 to 18, 32 to 33, 36 to 37.
                if (this.params[2] > 8) {
                    if (this.params[1] == 17) {
                        this.params[1] = 19;
                        this.playAnimation(19, 1);
                        break;
                    }
                    if (this.params[1] == 16) {
                        this.params[1] = 18;
                        this.playAnimation(18, 1);
                        break;
                    }
                    if (this.params[1] == 32) {
                        this.params[1] = 33;
                        this.playAnimation(33, 1);
                        break;
                    }
                    if (this.params[1] == 36) {
                        this.params[1] = 37;
                        this.playAnimation(37, 1);
                    }
                    break;
                }
                // Curve points are kept in map units and converted with toWorldX/Y every step; t =
                // params[2] * curveScale / 8.
                MathUtil.interpolate(GameScreen.toPixelX(this.params[4]), GameScreen.toPixelY(this.params[5]), GameScreen.toPixelX(this.params[6]), GameScreen.toPixelY(this.params[7]), GameScreen.toPixelX(this.params[8]), GameScreen.toPixelY(this.params[9]), this.params[2] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.resultX;
                this.pixelY = MathUtil.resultY;
                this.syncPositionFromGrid();
                this.params[2]++;
                break;
            }
            case 18:
            case 19: {
                // A landed projectile stays until its animation ends, then bursts with effect 15.
                // Meanwhile a free player touching it gets hint 84, and key 524288 puts the player
                // in state 42 and removes it.
                if (this.sprite2.isFinished()) {
                    GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
                    this.markDead();
                    this.clearLinkedFlags();
                    break;
                }
                if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox) && GameScreen.player.anchor == null && GameScreen.player.partner == null) {
                    if (this.setTargetPos(84, GameScreen.player.posX, GameScreen.player.posY)) {
                        this.updateChildFlags();
                    }
                    if (GameScreen.isPressed(524288)) {
                        GameScreen.player.setState(42);
                        this.markDead();
                        this.clearLinkedFlags();
                    }
                }
                break;
            }
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30: {
                // shift the trail history (triples from params[10]) by one slot
                for (int i = 4; i != 0; i--) {
                    // Slots 10, 13, 16, 19 and 22 hold five (age, x, y) triples. Copying from i =
                    // 4 down to 1 moves each triple one slot older without overwriting unread
                    // data. Ages grow by one per shift and stop at 22.
                    final int base = i * 3 + 10;
                    this.params[base + 0] = this.params[base - 3 + 0];
                    this.params[base + 0]++;
                    if (this.params[base + 0] >= 22) {
                        this.params[base + 0] = 22;
                    }
                    this.params[base + 1] = this.params[base - 3 + 1];
                    this.params[base + 2] = this.params[base - 3 + 2];
                }
                // Moves while params[2] is at most 20 and the player's bounds are not touched;
                // otherwise it bursts with effect 14 and is removed.
                if (this.params[2] <= 20 && !GameScreen.rectsOverlap(GameScreen.player.bounds, this.hitBox)) {
                    // A negative counter is a velocity-driven lead-in that rises by two per frame.
                    // Velocity is zeroed only when the first increment lands on 0; e.g. from -3
                    // the counter reaches -1, then the next frame zeroes velocity and leaves 1.
                    if (this.params[2] < 0) {
                        this.applyVelocity();
                        this.params[2]++;
                        if (this.params[2] == 0) {
                            this.velX = 0;
                            this.velY = 0;
                        }
                        this.params[2]++;
                        break;
                    }
                    MathUtil.interpolate(GameScreen.toPixelX(this.params[4]), GameScreen.toPixelY(this.params[5]), GameScreen.toPixelX(this.params[6]), GameScreen.toPixelY(this.params[7]), GameScreen.toPixelX(this.params[8]), GameScreen.toPixelY(this.params[9]), this.params[2] * MathUtil.curveScale / 20);
                    this.pixelX = MathUtil.resultX;
                    this.pixelY = MathUtil.resultY;
                    this.syncPositionFromGrid();
                    // The newest trail entry gets age 20 and the current fixed-point position.
                    this.params[10] = 20;
                    this.params[11] = this.posX;
                    this.params[12] = this.posY;
                    // In this phase velX counts frames. Once it passes 3, velY grows by one per
                    // frame up to 4, so each frame adds 1 to 4 to params[2] and the projectile
                    // speeds up along the curve.
                    this.velX++;
                    if (this.velX > 3) {
                        this.velY++;
                        if (this.velY >= 4) {
                            this.velY = 4;
                        }
                    }
                    if (this.velY <= 0) {
                        this.velY = 1;
                    }
                    this.params[2] += this.velY;
                    if (this.params[2] <= 10) {
                        // Up to step 10 the heading follows the first control leg; after that it
                        // uses the direction from the current position to params[8..9]. Either way
                        // one of the directional animations from 23 is chosen.
                        this.sprite2.setAnimation(this.directionFromAngle(MathUtil.angle(this.params[6] - this.params[4], this.params[7] - this.params[5])) + 23, -1);
                        break;
                    }
                    this.sprite2.setAnimation(this.directionFromAngle(MathUtil.angle(this.params[8] - this.posX, this.params[9] - this.posY)) + 23, -1);
                    break;
                }
                GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 14);
                this.markDead();
                break;
            }
            // These ids need no per-frame logic; they are removed only by updateEffect's
            // finished-animation check.
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50: {
                break;
            }
            case 37: {
                // Removed with effect 38 once its animation ends.
                if (this.sprite2.isFinished()) {
                    GameScreen.triggerEvent(this.posX, this.posY, -1, false, true, false, 38);
                    this.markDead();
                }
                break;
            }
            case 41:
            case 52: {
                // Area hit: every actor, of any group, whose hitBox2 overlaps gets interact with
                // 50 in mode 3.
                this.updateBounds(0);
                if (this.bounds[0] != this.bounds[2]) {
                    for (int i = 0; i < GameScreen.entityCount; i++) {
                        GameScreen.actors[i].updateBounds(1);
                        if (GameScreen.rectsOverlap(this.bounds, GameScreen.actors[i].hitBox2)) {
                            this.interact(GameScreen.actors[i], 50, 3, 0, 0, 3);
                        }
                    }
                }
                break;
            }
            case 43:
            case 59:
            case 61: {
                if (this.loopMode == 1) {
                    final int frame = this.getCurrentFrame();
                    this.playAnimation(-1, -1);
                    this.playAnimation(frame, -1);
                }
                // Unlike cases 16–36, the curve points here go to bezier without toWorld
                // conversion.
                MathUtil.interpolate(this.params[4], this.params[5], this.params[6], this.params[7], this.params[8], this.params[9], this.params[2] * MathUtil.curveScale / 8);
                this.pixelX = MathUtil.resultX;
                this.pixelY = MathUtil.resultY;
                this.syncPositionFromGrid();
                this.params[2]++;
                // After 8 steps, 59 switches to animation 60, while 61 and 43 burst with effect 49
                // and are removed.
                if (this.params[2] > 8) {
                    if (this.params[1] == 59) {
                        this.params[1] = 60;
                        this.playAnimation(60, 1);
                        break;
                    }
                    if (this.params[1] == 61) {
                        GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        this.markDead();
                        break;
                    }
                    if (this.params[1] == 43) {
                        GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 49);
                        this.markDead();
                    }
                }
                break;
            }
            case 46: {
                // x is pinned to params[4] while velocity moves it. A non-negative counter
                // switches to animation 48 when the counter reaches 8, the ninth frame from 0. A
                // negative counter makes params[4] slide 8 lower every frame.
                this.pixelX = this.params[4];
                this.syncPositionFromGrid();
                this.applyVelocity();
                if (this.params[2] >= 0) {
                    if (this.params[2]++ >= 8) {
                        this.params[1] = 48;
                        this.playAnimation(48, 1);
                    }
                }
                else {
                    this.params[4] -= 8;
                }
                // Touching the player's hitBox2 ends it with effect 49.
                if (GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox2)) {
                    GameScreen.triggerEvent(this.posX, this.posY, -1, false, true, false, 49);
                    this.markDead();
                    break;
                }
                // Stays while posX is at least viewBounds[0] and posY at most viewBounds[3];
                // crossing either limit removes it.
                if (this.posX >= GameScreen.blockMask[0] && this.posY <= GameScreen.blockMask[3]) {
                    break;
                }
                this.markDead();
                break;
            }
            case 48: {
                this.pixelX = this.params[4];
                this.params[4] -= 4;
                this.syncPositionFromGrid();
                if (this.sprite2.isFinished()) {
                    // When animation 48 ends, case 46 resumes with a negative counter, so from
                    // then on it only slides. It copies the player's timer and halves velY.
                    this.params[2] = -1;
                    this.params[1] = 46;
                    this.playAnimation(46, 1);
                    this.timer = GameScreen.player.timer;
                    this.velY >>= 1;
                }
                break;
            }
            case 49: {
                // Stationary hazard: every frame it overlaps the player it calls interact and
                // damage(5).
                this.velX = 0;
                this.velY = 0;
                this.updateBounds(0);
                if (this.bounds[0] != this.bounds[2] && GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds)) {
                    this.interact(GameScreen.player, 50, 3, 0, 0, 3);
                    GameScreen.player.setCounter(5);
                }
                break;
            }
            case 56: {
                // fade in over twice the sequence length
                final int steps = this.sprite2.getFrameCount() << 1;
                final int alpha = GameScreen.fadeAlpha;
                // E.g. a 5-frame sequence gives 10 steps and adds 25 per frame, clamped at 255.
                // Integer division makes the step 0 for sequences longer than 127 frames.
                GameScreen.fadeAlpha = 255 / steps + alpha;
                if (GameScreen.fadeAlpha >= 255) {
                    GameScreen.fadeAlpha = 255;
                }
                if (this.sprite2.isFinished()) {
                    this.markDead();
                }
                break;
            }
            default: {
                // Unlisted ids hit other groups, kind 0 included, with 50 in mode 3.
                this.alertNeighbors(50, 3, true);
                break;
            }
        }
    }

    void updateDecoration() {}

    /**
     * params[0] selects the handler: 3 runs projectile logic, 5 is removed once off-screen and 27
     * runs updateDecoration, which does nothing.
     */
    void updateEffect() {
        switch (this.params[0]) {
            case 3: {
                this.updateProjectile();
                break;
            }
            case 5: {
                if (!GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask)) {
                    this.markDead();
                }
                break;
            }
            case 27: {
                this.updateDecoration();
                break;
            }
            default: {
                break;
            }
        }
        // Runs every frame after the dispatch, so any effect whose sprite is missing or finished
        // is destroyed, projectiles included.
        if (this.sprite2 == null || this.sprite2.isFinished()) {
            this.markDead();
        }
    }

    /*
    * Holds the state of one on-screen game object and the per-kind routines that advance it by one
    * frame. Positions, velocities and boxes are kept in units that are shifted right by 8 to compare
    * with the 854 by 480 screen. Most update methods switch on the sprite's current animation, look
    * for overlaps with the player or for a hit via GameScreen, and then play the next animation,
    * spawn something or call markDead. The meaning of each params slot depends on which update method
    * uses it. The static fields are shared by all actors, and updateMover drives whole waves of other
    * actors through GameScreen.extraSprites.
    */
	
	/**
	 * Only one actor at a time can own GameScreen.focusObject; another actor can claim it only
	 * while it is null.
	 */
	void bindCamera() {
		// The player's position must lie inside hitBox, and params[1] bits 1, 2, 4 and 8 choose
		// which edges are copied into alignments.
		if(GameScreen.isInBounds(GameScreen.player.posX, GameScreen.player.posY, this.hitBox) && (GameScreen.focusObject == null || GameScreen.focusObject == this)) {
			GameScreen.focusObject = this;
			if((this.params[1] & 1) != 0)
				GameScreen.alignments[0] = this.hitBox[0] >> 8;
			if((this.params[1] & 2) != 0)
				GameScreen.alignments[1] = this.hitBox[1] >> 8;
			// The right and bottom edges subtract the screen size, giving the camera offset that
			// puts the screen's far edge on the box edge; for example, hitBox[2] = 256000 gives
			// 1000 - 854 = 146.
			if((this.params[1] & 4) != 0)
				GameScreen.alignments[2] = (this.hitBox[2] >> 8) - 854;
			if((this.params[1] & 8) != 0)
				GameScreen.alignments[3] = (this.hitBox[3] >> 8) - 480;
		}
		else if(GameScreen.focusObject == this) {
			// Only the actor that owns the focus releases it and clears the alignments, so other
			// actors never reset the camera.
			GameScreen.focusObject = null;
			GameScreen.clearFourSlots(GameScreen.alignments);
		}
	}
	
	/**
	 * True only when params[0] is 34 and the current frame is 60 or 62.
	 */
	boolean isTriggered() {
		if(this.params[0] == 34) {
			int frame = getCurrentFrame();
			if(frame == 62 || frame == 60)
				return true;
		}
		return false;
	}
	
	public boolean isChasing() {
		return params[5] == 2 && state == 1;
	}
	
	/**
	 * Refreshes boxes 0 to 2 first, so that aimPoint holds values for the current frame before the
	 * offsets are taken.
	 */
	public void storeAimOffsets() {
		this.updateBounds(0);
		this.updateBounds(1);
		this.updateBounds(2);
		// The subtraction binds before the shift, so the stored value is a screen-pixel offset;
		// for example, aimPoint[0] = 5120 and posX = 2560 give 10.
		this.params[11] = aimPoint[0] - posX >> 8;
		this.params[12] = aimPoint[1] - posY >> 8;
		this.params[13] = aimPoint[2] - posX >> 8;
		this.params[14] = aimPoint[3] - posY >> 8;
	}
	
	/**
	 * params[5] picks the mode and params[8] is the running timer; on reload, params[6] and
	 * params[7] are added back to the timer, so any overshoot below zero carries into the next
	 * period.
	 */
	void updateState3() {
		switch(this.state) {
		case 0:
			if(this.params[5] == 0) {
				this.enterState(3);
			}
			else if(this.params[5] == 1) {
				if(this.params[8] <= 0) {
					this.params[8] += this.params[5];
					this.enterState(3);
				}
				else {
					this.enterState(1);
				}
			}
			else if(this.params[5] == 2) {
				this.enterState(1);
			}
			else if(this.params[5] == 3) {
				this.enterState(1);
			}
			else if(this.params[5] == 4) {
				this.enterState(3);
			}
			else if(this.params[5] == 5) {
				this.path = findEntityById(this.params[9]);
				this.enterState(3);
			}
			break;
		// In mode 1 the timer runs down by the frame delta; for example, params[8] = 3 with a
		// delta of 5 gives -2, and reloading with params[7] = 30 leaves 28 before state 2 begins.
		case 1:
			if(this.params[5] == 1) {
				this.params[8] -= MathUtil.frameTime;
				if(this.params[8] <= 0) {
					this.params[8] += this.params[7];
					this.enterState(2);
				}
			}
			else if(this.params[5] == 2) {
				if(this.hitsAttacker() || this.consumeFlag16384()) {
					this.enterState(2);
				}
			}
			break;
		case 2:
			if(this.sprite2.isFinished()) {
				this.enterState(3);
			}
			break;
		case 3:
			// States 1 and 3 alternate in mode 1, with state 2 in between until its animation
			// finishes; mode 3 waits once and then zeroes the timer instead of reloading it.
			if(this.params[5] == 1) {
				this.params[8] -= MathUtil.frameTime;
				if(this.params[8] <= 0) {
					this.params[8] += this.params[6];
					this.enterState(1);
				}
			}
			else if(this.params[5] == 3) {
				this.params[8] -= MathUtil.frameTime;
				if(this.params[8] <= 0) {
					this.params[8] = 0;
					this.enterState(1);
				}
			}
			else if(this.params[5] == 5) {
				// Mode 5 moves along the path chosen in state 0 at speed params[10] << 9 and
				// refreshes box 2 so that collisions follow the motion.
				this.advancePath(this.params[10] << 9, MathUtil.frameTime);
				this.updateBounds(2);
			}
			break;
		case 4:
			if(this.sprite2.isFinished()) {
				this.enterState(1);
			}
			break;
		}
	}
	
	/**
	 * Only kind 33 reacts: animation 0 plays while inactive, otherwise animation 1 plays unless
	 * frame 15 is showing.
	 */
	public void updateMovement() {
		switch(this.kind) {
		case 33:
			if(this.isDepleted()) {
				this.playAnimation(0, -1);
			}
			else if(getCurrentFrame() != 15) {
				this.playAnimation(1, -1);
			}
			break;
		}
	}
	
	/**
	 * True when getPathLength() returns 20 or more.
	 */
	public boolean isInRange() {
		return getPathLength() >= 20;
	}

	/**
	 * Pushes an overlap rectangle onto every active actor that has flag 0x40 and a different
	 * owner.
	 */
	void collideWithLinks() {
		this.updateBounds(4);
		int[] rect = this.hitBox;
		if(copyPathEnabled) {
			// The merged box builds up over calls, so with copyPathEnabled set each test covers
			// the union of all boxes recorded so far.
			Actor.scratchBuffer = GameScreen.mergeBounds(Actor.scratchBuffer, this.hitBox);
			rect = Actor.scratchBuffer;
		}
		this.recordBounds(rect);
		for(int index = 0; index < Actor.activeCount; ++index) {
			Actor other = GameScreen.extraSprites[Actor.activeIndices[index]];
			if((other.flags & 0x40) != 0 && !isSameOwner(this, other)) {
				other.updateBounds(4);
				if(this.boundsOverlap(MathUtil.tempRect, rect, other.hitBox)) {
					other.setTargetRect(MathUtil.tempRect);
					// Resets the shared tempRect to the full screen after each hit, so the next
					// boundsOverlap call does not start from a clipped rectangle.
					MathUtil.setRect(MathUtil.tempRect, 0, 0, 854, 480);
				}
			}
		}
	}
	
	/**
	 * Animations 0 to 4 and 11 alert nearby actors every frame and then die when they finish; 53,
	 * 54 and 67 first restart their current animation while aimIndex is -1.
	 */
	public void updateGuard() {
		switch(this.sprite2.getAnimation()) {
		case 11:
			this.alertNeighbors(50, 6, true);
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		case 5:
		case 6:
			this.alertNeighbors(20, 1, true);
			break;
		// Neighbor alerts differ by animation: 11 passes (50, 6), 5 and 6 pass (20, 1), and 0 to 4
		// pass (50, 3).
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			this.alertNeighbors(50, 3, true);
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		case 53:
		case 54:
			if(this.aimIndex == -1) {
				this.playAnimation(getCurrentFrame(), 1);
			}
			if(this.sprite2.isFinished()) {
				this.clearTarget(false);
				this.playAnimation(55, 1);
			}
			break;
		case 67:
			if(this.aimIndex == -1) {
				this.playAnimation(getCurrentFrame(), 1);
			}
			if(this.sprite2.isFinished()) {
				this.playAnimation(68, 1);
			}
			break;
		case 68:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		case 55:
			this.velX = 0;
			this.velY = 0;
			this.alertNeighbors(50, 3, false);
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		// Animation 8 spawns object 2 at this position and dies once it has a box with nonzero
		// width that touches the player's hitBox2.
		case 8:
			this.updateBounds(0);
			if(this.bounds[0] != this.bounds[2] && GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
				GameScreen.triggerEvent(this.posX, this.posY, -1, false, false, false, 2);
				this.markDead();
			}
			break;
		// Animation 44 is replaced by 42 as soon as it is seen.
		case 44:
			this.playAnimation(42, 1);
			break;
		case 74:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		}
	}
	
	/**
	 * Throughout this method, a hit means the actor is inside tile class 4 and then hasCollision,
	 * hitsAttacker or consumeFlag16384 succeeds; the calls are evaluated left to right, so
	 * consumeFlag16384 runs only when the first two fail.
	 */
	public void updatePlayerAction() {
		switch(this.sprite2.getAnimation()) {
		case 0:
			// Animation 0 turns into 1 on a hit, and 1 dies when it finishes; animation 2 leads to
			// 3 and then to 4, which loops until hit.
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				GameScreen.startScroll(29);
				this.playAnimation(1, 1);
				this.clearTarget(false);
			}
			break;
		case 3:
			if(this.sprite2.isFinished()) {
				this.playAnimation(4, -1);
			}
			break;
		case 1:
		case 10:
		case 8:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		case 2:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				this.playAnimation(3, 1);
			}
			break;
		case 4:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				GameScreen.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
				this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
				GameScreen.spawnActorAt(this.posX, this.posY, 27, 10);
				this.markDead();
			}
			break;
		// Animations 4 and 5 break apart on a hit: they spawn object 14, unit 12 and effect 27,
		// then remove themselves.
		case 5:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				this.clearTarget(false);
				GameScreen.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
				this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
				GameScreen.spawnActorAt(this.posX, this.posY, 27, 10);
				this.markDead();
			}
			break;
		case 7:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				GameScreen.startScroll(29);
				this.playAnimation(8, 1);
				this.clearTarget(false);
			}
			break;
		// Animations 6, 9 and 11 drift left at -2560 per frame unless isMapFlagA() returns true,
		// and they die once they pass 80 pixels beyond the left edge outside tile 4.
		case 9:
		case 6:
		case 11:
			if(!GameScreen.isMapFlagA()) {
				this.velX = -2560;
				this.applyVelocity();
			}
			this.saveHome();
			if(this.pixelX < -80 && !this.overlapsTile(4)) {
				this.markDead();
			}
			// Contact damage is checked on frame 6, or on any frame while the player is not in
			// state 57.
			if(this.getCurrentFrame() == 6 || GameScreen.player.state != 57) {
				this.updateBounds(0);
				if(!GameScreen.isZeroRect(this.bounds) && GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
					this.interact(GameScreen.player, this.getPrice(26), 13, 0, 0, 26);
				}
			}
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				// On a hit, frames 9 and 11 switch to animation 10, and only frame 9 also starts
				// the scroll; every other frame breaks apart as in animations 4 and 5.
				if(this.getCurrentFrame() == 9 || this.getCurrentFrame() == 11) {
					if(this.getCurrentFrame() != 11) {
						GameScreen.startScroll(29);
					}
					this.playAnimation(10, 1);
				}
				else {
					GameScreen.triggerEvent(this.posX, this.posY, -1, true, true, false, 14);
					this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
					GameScreen.spawnActorAt(this.posX, this.posY, 27, 10);
					this.markDead();
				}
				// clearTarget(true) runs after either outcome, unlike the other hit branches,
				// which pass false.
				this.clearTarget(true);
			}
			break;
		}
	}
	
	/**
	 * Animation 0 gives up its target when struck by an attacker or flag while inside tile 4;
	 * plain collision is not checked here.
	 */
	public void updateIdle() {
		switch(this.sprite2.getAnimation()) {
		case 0:
			if(this.containsTile(4) && (this.hitsAttacker() || this.consumeFlag16384())) {
				this.clearTarget(false);
			}
			break;
		}
	}
	
	/**
	 * Each animation case here is a stage of a sequence that moves on to the next animation.
	 */
	public void updateChase() {
		switch(this.sprite2.getAnimation()) {
		case 12:
			// A zero velX means no direction has been picked yet, so the 50/50 choice between the
			// two diagonals happens once, and later frames reuse the stored velocity.
			if(this.velX == 0) {
				int offset;
				if(MathUtil.randomInt(0, 100) < 50) {
					offset = Tuning.offset315;
				}
				else {
					offset = Tuning.offset225;
				}
				this.velX = MathUtil.cos(offset) * 10;
				this.velY = MathUtil.sin(offset) * 10;
				if(this.velX < 0) {
					this.setFacing(true);
				}
			}
			this.applyVelocity();
			if(!this.overlapsTile(4)) {
				this.markDead();
			}
			break;
		case 5:
			// Animation 5 waits until the player is within 120 units and then switches to 12,
			// which flies off and dies after leaving tile 4.
			if(GameScreen.distanceBetween(this, GameScreen.player) <= 120) {
				this.playAnimation(12, -1);
			}
			break;
		// While the player is in state 57, touching this box kills the player outright with 9999
		// damage and starts animation 43, which removes this actor when it ends.
		case 26:
			this.updateBounds(0);
			if(!GameScreen.isZeroRect(this.bounds) && GameScreen.player.state == 57) {
				GameScreen.player.updateBounds(1);
				if(GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
					GameScreen.player.receiveHit(this, 9999, 0);
					this.playAnimation(43, 1);
				}
			}
			break;
		// Kinds 30 and 31 from other groups that have a partner and touch this box are turned to
		// face this actor, get params[1] cleared, and are forced into transition 20 or 14.
		case 37:
			this.updateBounds(0);
			if(!GameScreen.isZeroRect(this.bounds)) {
				for(int index = 0; index < GameScreen.effectCount2; ++index) {
					Actor other = GameScreen.effects[index];
					if(this.groupId == other.groupId)
						continue;
					if(other.kind == 30 || other.kind == 31) {
						if(other.partner != null) {
							other.updateBounds(0);
							if(!GameScreen.isZeroRect(other.bounds) && GameScreen.rectsOverlap(this.bounds, other.bounds)) {
								// Faces the other actor toward this one: setFacing(true) when this
								// actor is on its left, setFacing(false) when it is on its right.
								if(this.posX > other.posX) {
									other.setFacing(false);
								}
								else {
									other.setFacing(true);
								}
								if(other.kind == 30) {
									other.params[1] = 0;
									other.transitionBasic(20);
								}
								else {
									other.params[1] = 0;
									other.transitionCombat(14);
								}
							}
						}
					}
				}
				if(GameScreen.player.state == 60) {
					GameScreen.player.updateBounds(0);
					if(GameScreen.rectsOverlap(this.bounds, GameScreen.player.bounds)) {
						GameScreen.player.receiveHit(this, 9999, 13);
					}
				}
			}
			break;
		case 43:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		// Struck animations 44, 46 and 48 move to the next odd number, and those move on to the
		// next even number when finished, so 44 leads through 45 to 46, and so on.
		case 44:
		case 46:
		case 48:
			if(this.containsTile(4)) {
				if(this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384()) {
					GameScreen.startScroll(29);
					this.playAnimation(this.getCurrentFrame() + 1, 1);
					this.clearTarget(false);
				}
			}
			break;
		// Each of these animations chains to the next number once finished.
		case 45:
		case 47:
		case 49:
			if(this.sprite2.isFinished()) {
				this.playAnimation(this.getCurrentFrame() + 1, 1);
			}
			break;
		}
	}
	
	/**
	 * Animation 0 fires the delayed action and sound when it reaches frame 13, hurts the player
	 * with price 25 while running, and then passes to 1, which removes the actor.
	 */
	public void updateDoor() {
		switch(this.sprite2.getAnimation()) {
		case 0:
			if(this.aimIndex == -1) {
				this.playAnimation(getCurrentFrame(), 1);
			}
			// This test is true on every frame that shows index 13, so the action and sound can be
			// queued more than once.
			if(this.getFrameIndex() == 13) {
				GameScreen.queueDelayedAction(0, 3, 10);
				GameScreen.vibrateIfEnabled(300);
			}
			if(this.sprite2.isFinished()) {
				this.playAnimation(1, 1);
			}
			else {
				this.updateBounds(0);
				if(!GameScreen.isZeroRect(this.bounds) && GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
					this.interact(GameScreen.player, this.getPrice(25), 13, 0, 0, 25);
				}
			}
			break;
		case 1:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		// Animations 47 and 49 form one loop and 48 and 50 another: touching the player plays the
		// reaction once, and then the idle animation resumes.
		case 47:
			if(GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox2)) {
				this.playAnimation(49, 1);
			}
			break;
		case 48:
			if(GameScreen.rectsOverlap(this.hitBox, GameScreen.player.hitBox2)) {
				this.playAnimation(50, 1);
			}
			break;
		case 50:
			if(this.sprite2.isFinished()) {
				this.playAnimation(48, -1);
			}
			break;
		case 49:
			if(this.sprite2.isFinished()) {
				this.playAnimation(47, -1);
			}
			break;
		// Even animations 54 to 60 step to the next number when finished and then loop there.
		case 60:
		case 58:
		case 56:
		case 54:
			if(this.sprite2.isFinished()) {
				this.playAnimation(this.getCurrentFrame() + 1, -1);
			}
			break;
		// Odd animations 53 to 59 wait to be struck; a plain collision ends them in 62 or 63,
		// chosen by the map flag.
		case 53:
		case 55:
		case 57:
		case 59:
			// Being off screen withdraws the player's canTrigger, so a hit by an attacker or flag
			// advances this actor only while it is visible.
			if(!GameScreen.isInRect(this.posX >> 8, this.posY >> 8, GameScreen.cameraX2, GameScreen.cameraY, GameScreen.cameraX2 + 854, GameScreen.cameraY + 480)) {
				if(GameScreen.player.canTrigger) {
					GameScreen.player.canTrigger = false;
				}
			}
			if(this.containsTile(4)) {
				if(this.hasCollision()) {
					if(GameScreen.isMapFlagA()) {
						this.playAnimation(63, 1);
					}
					else {
						this.playAnimation(62, 1);
					}
					this.clearTarget(false);
				}
				else if(this.hitsAttacker() || this.consumeFlag16384()) {
					if(GameScreen.player.canTrigger) {
						this.playAnimation(this.getCurrentFrame() + 1, 1);
						this.spawnMarker(false);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Acts only for kind 4 when the key code in slot params[0] is 34; animation 18 then moves to
	 * 19 and 50 dies at once.
	 */
	public void updateTrap() {
		if(this.kind != 4 || GameScreen.keyCodes[this.params[0]] != 34) {
			return;
		}
		switch(this.sprite2.getAnimation()) {
		case 18:
			GameScreen.startScroll(29);
			this.playAnimation(19, 1);
			this.clearTarget(false);
			break;
		case 50:
			this.markDead();
			break;
		}
	}
	
	/**
	 * Animations 55 and 57 are struck into 56 and 58, which remove the actor when finished; 10
	 * settles into looping animation 12.
	 */
	public void updateSwitch() {
		switch(this.sprite2.getAnimation()) {
		case 10:
			if(this.sprite2.isFinished()) {
				this.playAnimation(12, -1);
			}
			break;
		case 55:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				this.playAnimation(56, 1);
				this.clearTarget(false);
			}
			break;
		case 56:
		case 58:
			if(this.sprite2.isFinished()) {
				this.markDead();
			}
			break;
		case 57:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				this.playAnimation(58, 1);
				this.clearTarget(false);
			}
			break;
		}
	}
	
	// Collects up to ten waypoints along the node chain, stopping when it loops back to the start.
	void buildPath() {
		// With no starting node the previous pathNodes contents and path are left as they were.
		if(this.pathStart == null) {
			return;
		}
		// The table is allocated once and then reused; clearPath4 drops it.
		if(this.pathNodes == null) {
			int[] size = new int[] {
				10, 2
			};
			this.pathNodes = new int[size[0]][size[1]];
		}
		// Marks every slot unused first, so a short chain does not leave waypoints from an earlier
		// build.
		for(int index = 0; index < 10; ++index) {
			this.pathNodes[index][0] = -1;
		}
		this.path = this.pathStart;
		int startId = this.path.id;
		int index = 0;
		// Each step follows parentX to the next node; for a two-node ring A to B to A, the loop
		// stores A and B and stops when it sees A's id again.
		do {
			this.pathNodes[index][0] = this.path.x;
			this.pathNodes[index][1] = this.path.y;
			this.path = findEntityById(this.path.parentX);
		}
		while(this.path != null && startId != this.path.id && ++index < 10);
		// path is null after the loop in every case, because a non-null node here, found on
		// looping back or at the limit of ten, is cleared and released.
		if(this.path != null) {
			this.path.clear();
			this.path = null;
		}
	}
	
	/**
	 * Releases the waypoint table so that the next buildPath allocates a new one.
	 */
	void clearPath4() {
		this.pathNodes = null;
	}
	
	/**
	 * Drives an area through numbered waves: params[0] is the wave total, params[3] the current
	 * wave, params[5] the mode, and the area is active only while the player's bounds overlap
	 * hitBox.
	 */
	void updateMover() {
		switch(this.state) {
		// One-time setup that resets the wave counter, forces mode 0 unless the mode is 3, and
		// marks the wave as not cleared for mode 3.
		case 0:
			this.child = null;
			this.params[3] = 0;
			if(this.params[5] != 3) {
				this.params[5] = 0;
			}
			if(this.params[5] == 3) {
				Hero.waveCleared = false;
			}
			this.state = 1;
			if(this.params[4] >= 0) {
				this.child = GameScreen.findEntityById(this.params[4]);
			}
			// A child of kind 100 with params[0] of 6 switches the area to timed mode 2, except in
			// mode 3, and records the starting cooldown in params[6].
			if(this.child != null && this.child.kind == 100 && this.child.params[0] == 6) {
				if(this.params[5] != 3) {
					this.params[5] = 2;
				}
				this.params[6] = Actor.cooldown;
			}
			// params[10] of 1 locks the camera and player limits to the block edges; state 2
			// undoes this lock.
			if(this.params[10] == 1) {
				GameScreen.alignments[0] = GameScreen.blockMask[0] >> 8;
				GameScreen.alignments[2] = GameScreen.blockMask[0] >> 8;
				Hero.heroBounds[0] = GameScreen.blockMask[0] >> 8;
				Hero.heroBounds[2] = GameScreen.blockMask[2] >> 8;
			}
			// A positive params[13] names the first node of a path, and the waypoints are built
			// right away.
			if(this.params[13] > 0) {
				this.pathStart = findEntityById(this.params[13]);
				this.buildPath();
			}
			break;
		// An actor counts toward the current wave when it is kind 30 or 31, not defeated, and its
		// group and wave slots match this area; kind 30 keeps them in params[8] and [9], kind 31
		// in params[7] and [8].
		case 1:
			if(GameScreen.rectsOverlap(GameScreen.player.bounds, this.hitBox)) {
				boolean flag0 = false;
				// flag0 becomes true when any matching actor is found, and each match has flag
				// 0x10 cleared.
				for(int index = 0; index < GameScreen.specialCount; ++index) {
					Actor special = GameScreen.extraSprites[index];
					if((special.kind == 30 || special.kind == 31) && !Actor.isDefeated(special)) {
						if(special.kind == 30) {
							if(special.params[8] != this.groupId || special.params[9] != this.params[3]) {
								continue;
							}
							this.applyCooldown(special);
						}
						else if(special.kind == 31) {
							if(special.params[7] != this.groupId || special.params[8] != this.params[3]) {
								continue;
							}
							this.applyCooldown(special);
						}
						// The child survives while the cooldown runs and the wave is not yet cleared.
						if(this.params[5] == 3 && (this.child == null || Actor.cooldown <= 0 || Hero.waveCleared)) {
							if(this.child != null) {
								this.child.markDead();
								this.child = null;
							}
						}
						if((special.flags & 0x10) == 0) {
							flag0 = true;
							continue;
						}
						special.flags &= ~0x10;
						flag0 = true;
					}
				}
				// Mode 0 moves to the next wave when no matching actor is left, waiting first for
				// params[11] frames, counted in params[12], when that value is positive.
				if(this.params[5] == 0) {
					if(!flag0) {
						if(this.params[11] > 0) {
							this.params[12] += MathUtil.frameTime;
							if(this.params[12] >= this.params[11]) {
								++this.params[3];
								this.params[12] = 0;
								this.buildPath();
							}
						}
						else {
							++this.params[3];
							this.buildPath();
						}
					}
				}
				else if(this.params[5] == 2 && this.child != null) {
					// Each wave starts as the shared cooldown falls below an even share of its
					// starting value; for example, params[6] = 300 and params[0] = 3 give limits
					// of 200, 100 and 0 for waves 0, 1 and 2.
					int limit = this.params[6] * (this.params[0] - this.params[3] - 1) / this.params[0];
					if(Actor.cooldown <= limit) {
						++this.params[3];
						this.buildPath();
					}
				}
				else if(this.params[5] == 3) {
					if(!flag0) {
						this.state = 2;
					}
				}
				// Finishing the last wave in any mode leads to teardown in state 2.
				if(this.params[3] >= this.params[0]) {
					this.state = 2;
				}
			}
			break;
		// Teardown restores the camera when it was locked, drops the waypoints and removes the
		// area.
		case 2:
			if(this.params[10] == 1) {
				GameScreen.clearFourSlots(GameScreen.alignments);
				GameScreen.player.clearBanner();
			}
			this.clearPath4();
			this.markDead();
			break;
		// Sets up the escort mode: params[8] marks whether the timer has started, and params[9]
		// whether the last frame was clear.
		case 3:
			this.state = 4;
			this.params[8] = 0;
			this.params[9] = 1;
			break;
		// Handles kind 1 actors in this group, found through params[14], that have params[9] > 0;
		// params[7] gives the side, 0 meaning they must be ahead of the player and 1 behind.
		case 4:
			if(GameScreen.rectsOverlap(GameScreen.player.bounds, this.hitBox)) {
				this.params[9] = 1;
				boolean flag = true;
				int count = 0;
				// Any qualifying actor clears flag, so the area ends only when none is left.
				for(int index = 0; index < GameScreen.specialCount; ++index) {
					Actor special = GameScreen.extraSprites[index];
					if(special.kind != 1) {
						continue;
					}
					if(special.kind == 1) {
						if(special.params[14] != this.groupId || special.params[9] <= 0) {
							continue;
						}
						this.placeAtSpawn(special);
					}
					if(this.params[7] == 0) {
						if(special.posX < GameScreen.player.posX) {
							flag = false;
							continue;
						}
						special.flags |= 4;
						if((special.flags & 0x10) != 0) {
							// Actors flagged 0x10 are moved 20480 units, that is 80 pixels, past
							// the block edge on their side.
							special.posX = GameScreen.blockMask[2] + 20480;
						}
					}
					else if(this.params[7] == 1) {
						if(special.posX > GameScreen.player.posX) {
							flag = false;
							continue;
						}
						special.flags |= 4;
						if((special.flags & 0x10) != 0) {
							special.posX = GameScreen.blockMask[0] - 20480;
						}
					}
					if(this.params[8] == 0) {
						this.params[6] = 120;
					}
					this.params[8] = 1;
					if((special.flags & 0x20) != 0) {
						special.flags &= ~0x20;
					}
					// A qualifying actor inside the block area, or one with params[34] of 1,
					// pauses the release timer for this frame.
					if((GameScreen.rectsOverlap(special.hitBox, GameScreen.blockMask) && (special.flags & 0x10) == 0) || special.params[34] == 1) {
					    this.params[9] = 0;
						flag = false;
					}
					else if(this.params[6] <= 0 && count < 6) {
						++count;
						if((special.flags & 0x10) != 0) {
							special.flags &= ~0x10;
						}
						special.setDone();
						flag = false;
					}
					else {
						special.flags |= 16;
						flag = false;
					}
				}
				// No qualifying actor found, so the escort area is finished.
				if(flag) {
					this.state = 2;
				}
				else {
					// The timer starts again at 120 when a clear frame follows expiry, and it
					// falls by 2 per frame.
					if(this.params[9] == 1 && this.params[8] == 1 && this.params[6] <= 0) {
						this.params[6] = 120;
					}
					if(this.params[6] > 0) {
						this.params[6] -= 2;
					}
					if(this.params[8] == 1) {
						if(this.params[7] == 0) {
							if(GameScreen.player.velX < 0) {
								this.params[6] += 2;
							}
							else if(GameScreen.player.velX > 0) {
								--this.params[6];
							}
						}
						else if(this.params[7] == 1) {
							if(GameScreen.player.velX > 0) {
								if(GameScreen.player.velX > 0) {
									this.params[6] += 2;
								}
								else if(GameScreen.player.velX < 0) {
									--this.params[6];
								}
							}
						}
					}
					// Clamping keeps the value from 0 to 120, so the animation index below stays
					// in its range.
					if(this.params[6] < 0) {
						this.params[6] = 0;
					}
					else if(this.params[6] > 120) {
						this.params[6] = 120;
					}
					// Maps the timer to animations 79 to 81; for example, 85 / 40 gives 2, and 81
					// plays, while 120 gives 3, which is capped to 2.
					int frameIndex = this.params[6] / 40;
					if(frameIndex > 2) {
						frameIndex = 2;
					}
					frameIndex += 79;
					this.playAnimation(frameIndex, -1);
				}
			}
			break;
		}
	}
	
	/**
	 * True when params[0] is 10 or 11.
	 */
	public boolean isSpecialType() {
		return this.params[0] == 10 || this.params[0] == 11;
	}

    /*
    * Runs the per-frame behaviour of one game object. Each Actor has a kind, a state, a params table,
    * four-int rectangles and references to other actors, and GameScreen calls its methods to run link
    * triggers, carriable objects, followers, fades, platform riding and hit checks. Link triggers
    * read actor ids from params, resolve them with GameScreen.findActor and call refreshState or
    * deactivate on the results. The static fields (spawnTriggered, cooldown, effectTimer,
    * savedBounds) are shared by every instance, so one actor's update can change how another behaves.
    * posX/posY are fixed point: scaleBounds shifts them right by 8 to get pixel coordinates.
    */
    static int[][] sharedGrid;

    /**
     * When set, it must hold at least seven ints, or the fade methods ignore it. [0] marks the
     * growth phase as done and [1] marks the effect as done. [2] grows by [4] until it passes [5],
     * while [3] drops by [6].
     */
    int[] fadeState;

    /**
     * Shared latch: once checkSpawnTrigger returns true it stays set until a carriable in state 0
     * becomes depleted and clears it.
     */
    public static boolean spawnTriggered = false;

    /**
     * Resolves up to three source/target pairs and applies the rule in params[0]. A negative id
     * leaves a slot empty, and each pair is handled on its own, so pair 0 can fire while pair 1
     * does not. Rules 0–3 and 7–9 use source state, rules 4, 5 and 18 use contact with the player,
     * and 6, 10, 11 and 15 use timers or hit flags.
     */
    public void updateLinks() {
        Actor[] sources = new Actor[3];
        Actor[] targets = new Actor[3];

        boolean bl = false;
        for (int i = 0; i < 3; ++i) {
            if (params[i + 3] >= 0) {
                sources[i] = GameScreen.findEntityById(params[i + 3]);
            }
            if (params[i + 6] >= 0) {
                targets[i] = GameScreen.findEntityById(params[i + 6]);
            }
            // bl becomes true as soon as any pair has a source or a target.
            if (sources[i] == null && targets[i] == null) continue;
            bl = true;
        }
        // Rule 6 is a pure timer, so it must still run when every slot is empty.
        if (!bl && params[0] != 6) {
            return;
        }
        links:
        switch (params[0]) {
            // A target is refreshed each call for as long as its paired source is active. A target
            // with no source is never touched.
            case 0: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || !sources[i].isActive() || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 1: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || !sources[i].isActive() || targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            // A pair with no source fires its target unconditionally on every call; otherwise the
            // source must be defeated.
            case 2: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null) {
                        if (targets[i] == null) continue;
                        targets[i].refreshState();
                        continue;
                    }
                    if (!isDefeated(sources[i]) || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 3: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null) {
                        if (targets[i] == null) continue;
                        targets[i].deactivate();
                        continue;
                    }
                    if (!isDefeated(sources[i]) || targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            // One-shot touch trigger: when the player's hitBox2 overlaps this hitBox, all targets
            // are refreshed and this actor destroys itself.
            case 4: {
                if (!GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                markDead();
                break;
            }
            case 5: {
                if (!GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                markDead();
                break;
            }
            case 6: {
                // destroy runs before the targets are refreshed. This is fine because the targets
                // were already resolved at the top of the method.
                decayCooldown();
                if (cooldown > 0) break;
                markDead();
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 7: {
                // bl2 stays true only if every present source is active, and empty slots do not
                // block. Example: sources {active A, null, inactive B} give bl2 = false, so
                // nothing fires.
                boolean bl2 = true;
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] == null || sources[i].isActive()) continue;
                    bl2 = false;
                }
                for (int i = 0; i < 3; ++i) {
                    if (!bl2 || targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 8: {
                // every linked source has to be defeated first
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] != null && !isDefeated(sources[i])) break links;
                }
                // When all three source slots are empty, the guard loop never breaks and the
                // targets are refreshed at once.
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                break;
            }
            case 9: {
                for (int i = 0; i < 3; ++i) {
                    if (sources[i] != null && !isDefeated(sources[i])) break links;
                }
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                break;
            }
            case 10: {
                // Needs flag 4 and also either isShot or isStruck. Without flag 4, hits do
                // nothing.
                if (!hasFlag(4) || !hitsAttacker() && !consumeFlag16384()) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                markDead();
                break;
            }
            case 11: {
                if (!hasFlag(4) || !hitsAttacker() && !consumeFlag16384()) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].deactivate();
                }
                markDead();
                break;
            }
            case 15: {
                if (effectTimer == 0) break;
                for (int i = 0; i < 3; ++i) {
                    if (targets[i] == null) continue;
                    targets[i].refreshState();
                }
                markDead();
                break;
            }
            case 18: {
                // Prompt rule: it applies only while the player is in state 1, 2 or 6 and touches
                // this hitBox. When it doesn't apply, any shown hint is cleared.
                if ((GameScreen.player.state == 1 || GameScreen.player.state == 2 || GameScreen.player.state == 6) && GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) {
                    for (int i = 0; i < 3; ++i) {
                        // Only active kind-28 targets count.
                        if (targets[i] == null || targets[i].kind != 28 || !targets[i].isActive()) continue;
                        // The player must face the target: this actor left of it and the player
                        // not flipped, or right of it and flipped.
                        if (posX < targets[i].posX && !GameScreen.player.isFlipped() || posX > targets[i].posX && GameScreen.player.isFlipped()) {
                            if (GameScreen.player.moveMode == 1 && setTargetPos(10, GameScreen.player.posX, GameScreen.player.posY)) {
                                updateChildFlags();
                            } else {
                                clearLinkedFlags();
                            }
                            GameScreen.player.hitTarget = targets[i];
                            // A fresh press of key 1 replays the player's current state through
                            // setAction. interactTarget is set first so that action can use it.
                            if (GameScreen.wasPressed(1)) {
                                GameScreen.player.setAction(GameScreen.player.state);
                            }
                            continue;
                        }
                        clearLinkedFlags();
                    }
                    break;
                }
                clearLinkedFlags();
                break;
            }
            default:
                break;
        }
    }

    void checkPathTrigger() {
        // On contact with the player's hitBox, a negative params[2] clears the current path
        // instead of loading one. currentPath is assigned before applyPath, so applyPath sees the
        // new value.
        if (GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox)) {
            if (params[2] >= 0) {
                GameScreen.focusPoint = findEntityById(params[2]);
            } else {
                GameScreen.focusPoint = null;
            }
            markDead();
            GameScreen.writeSave();
        }
    }

    void releaseChild() {
        // The reference is dropped after destroy so a later call cannot destroy the same child
        // twice.
        if (child != null) {
            child.markDead();
            child = null;
        }
    }

    void updateChildFlags() {
        if (child != null) {
            // A child showing frame 97 raises the game-over flag. Having no child at all lowers
            // it.
            if (child.getCurrentFrame() == 97) {
                GameScreen.gameOverFlag = true;
            }
            // Clears bit 0x10 and sets bits 8 and 4 of the child's flags.
            child.flags &= 0xFFFFFFEF;
            child.flags |= 8;
            child.flags |= 4;
        } else {
            GameScreen.gameOverFlag = false;
        }
    }

    public void setPosition(int x, int y, boolean bl) {
        posX = x;
        posY = y;
        // With bl set, the first pressed mask in this order wins. Masks 4242 and 8776 also set the
        // facing. If no mask is pressed, the animation is left alone.
        if (bl) {
            if (GameScreen.isPressed(1028)) {
                playAnimation(32, -1);
            } else if (GameScreen.isPressed(2304)) {
                playAnimation(31, -1);
            } else if (GameScreen.isPressed(4242)) {
                playAnimation(30, -1);
                setFacing(true);
            } else if (GameScreen.isPressed(8776)) {
                playAnimation(29, -1);
                setFacing(false);
            }
        } else {
            // Without bl, frames 31/32 change to 34 and 29/30 change to 33. Any other frame is
            // replayed unchanged.
            int ui = getCurrentFrame();
            if (ui == 32 || ui == 31) {
                ui = 34;
            } else if (ui == 29 || ui == 30) {
                ui = 33;
            }
            playAnimation(ui, -1);
        }
    }

    /**
     * Scales a local rectangle by n percent and moves it to this actor's pixel position. [2] and
     * [3] are treated as sizes and become far corners. Example: n = 50, posX = 2560 (10 px), [0] =
     * -20, [2] = 40 gives [0] = -10 + 10 = 0 and [2] = 20 + 0 = 20. When n2 is 2, [2] and [3] are
     * left as they are. The division truncates toward zero.
     */
    public void scaleBounds(int n, int n2, int[] nArray) {
        nArray[0] = nArray[0] * n / 100 + (posX >> 8);
        nArray[1] = nArray[1] * n / 100 + (posY >> 8);
        if (n2 != 2) {
            nArray[2] = nArray[2] * n / 100 + nArray[0];
            nArray[3] = nArray[3] * n / 100 + nArray[1];
        }
    }

    void recordBounds(int[] nArray) {
        // Only layers from -100 up to but not including -60 are recorded.
        if (layer < -100 || layer >= -60) {
            return;
        }
        // The first rectangle is copied element by element; later ones are merged into the union
        // through mergeBounds.
        if (!savedBoundsSet) {
            Actor.savedBounds[0] = nArray[0];
            Actor.savedBounds[1] = nArray[1];
            Actor.savedBounds[2] = nArray[2];
            Actor.savedBounds[3] = nArray[3];
            savedBoundsSet = true;
        } else {
            Actor.savedBounds = GameScreen.mergeBounds(Actor.savedBounds, nArray);
        }
    }

    boolean triggerLinked(int n, boolean bl) {
        boolean bl2 = false;
        // Only ids above 0 are looked up, unlike updateLinks, which accepts 0. The return value
        // tells whether an actor was found and refreshed. With bl set, the found actor is also
        // moved onto this actor's position.
        if (n > 0) {
            Actor linked = GameScreen.findEntityById(n);
            if (linked != null) {
                bl2 = true;
                linked.refreshState();
                if (bl) {
                    linked.posX = posX;
                    linked.posY = posY;
                }
            }
        }
        return bl2;
    }

    public void clearEffect() {
        bubble = null;
    }

    public boolean isNearPlayer() {
        Actor player = GameScreen.player;
        // Box test, not a radius. At the 8-bit fixed-point scale, the limits are 80 px
        // horizontally and 40 px vertically, both strict.
        return MathUtil.abs(player.posX - posX) < 20480 && MathUtil.abs(player.posY - posY) < 10240;
    }

    public boolean overlapsPlayer() {
        Actor player = GameScreen.player;
        return GameScreen.rectsOverlap(hitBox, player.hitBox2);
    }

    public boolean isSpecialType2() {
        return kind == 31 && state == 16 || kind == 30 && state == 23 || kind == 27 && state == 19;
    }

    public boolean touchesPlayerRect() {
        Actor player = GameScreen.player;
        // updateBounds(0) must run first, or bounds would still hold last frame's rectangle.
        updateBounds(0);
        return GameScreen.rectsOverlap(bounds, player.hitBox2);
    }

    public boolean isSpecialAttack() {
        return kind == 31 && state == 3 || kind == 30 && state == 3 || kind == 27 && state == 3 || kind == 26 && (state == 1 || state == 3 || state == 2);
    }

    /**
     * The partner is created only once: it is looked up by the id in params[30] (and given this
     * actor as anchor2), or spawned at this position. Later calls reuse it, but they still reset
     * both sway offsets and put the partner in state 3. Variant 2 gets offset -80; every other
     * variant gets -60.
     */
    public void spawnFollower() {
        int offset;

        if (params[24] == 2) {
            offset = -80;
        } else {
            offset = -60;
        }

        if (partner == null) {
            if (params[30] >= 0) {
                partner = GameScreen.findEntityById(params[30]);
                partner.anchor2 = this;
            } else {
                partner = spawnLinked(posX, posY, 1, true);
            }
            if (params[24] == 3) {
                partner.params[3] = 3;
            }
        }

        swayOffset = offset;
        partner.swayOffset = offset;
        partner.state = 3;
    }

    public boolean isTierOne() {
        return frame == 1;
    }

    public boolean isTierTwo() {
        return frame == 2;
    }

    public boolean isTierThree() {
        return frame == 3;
    }

    public boolean isKind4() {
        return params[24] == 4;
    }

    public boolean isKind5() {
        return params[24] == 5;
    }

    public boolean isKind2() {
        return params[24] == 2;
    }

    public boolean isInCombat() {
        return params[24] == 3;
    }

    public boolean isBlocked() {
        return params[24] == 6;
    }

    public boolean isInAttackRange() {
        boolean bl;

        // Player state 15 turns this check off.
        if (GameScreen.player.state == 15) {
            bl = false;
        } else {
            int n;
            int n2;
            n = GameScreen.distanceBetween(this, target);
            n2 = getTargetDist();
            // Range depends on the getTargetDist band. Values in offset135–offset225,
            // offset315–offset360 or offset0–offset45 allow a distance up to 180. Values in
            // offset45–offset135 or offset225–offset315 allow only 90. Bounds are inclusive, so a
            // value exactly equal to offset45 gets the 180 range.
            bl = n <= 180 && (n2 >= Tuning.offset135 && n2 <= Tuning.offset225 || n2 >= Tuning.offset315 && n2 <= Tuning.offset360 || n2 >= Tuning.offset0 && n2 <= Tuning.offset45) ? true : n <= 90 && (n2 >= Tuning.offset45 && n2 <= Tuning.offset135 || n2 >= Tuning.offset225 && n2 <= Tuning.offset315);
        }

        return bl;
    }

    /**
     * Only variant 2 moves. It chases target and steers pixelX toward a column that switches every
     * 100 frames. In normal mode the columns are 213 and 640 and accel is ±512; in grid mode they
     * are 213 and 427 and accel is ±2, added straight to pixelX. Example: pixelX 300 at
     * frameCounter 150 picks 640, so accel becomes 512. In state 15, accel keeps its previous
     * value.
     */
    public void updateFollowing() {
        if (isKind2()) {
            moveTo(target.posX, target.posY);

            if (!GameScreen.isMapFlagB()) {
                params[32] = GameScreen.player.runSpeed;
                velX = params[32];
                if (state != 15) {
                    int n;
                    if (MathUtil.frameCounter % 200 < 100) {
                        n = 213;
                    } else {
                        n = 640;
                    }

                    if (pixelX < n) {
                        accel = 512;
                    } else if (pixelX > n) {
                        accel = -512;
                    } else {
                        accel = 0;
                    }
                }
                applyVelocity();
            } else {
                syncPositionFromGrid();

                if (state != 15) {
                    int n;

                    if (MathUtil.frameCounter % 200 < 100) {
                        n = 213;
                    } else {
                        n = 427;
                    }

                    if (pixelX < n) {
                        accel = 2;
                    } else if (pixelX > n) {
                        accel = -2;
                    } else {
                        accel = 0;
                    }
                }
                pixelX += accel;
                syncPositionFromGrid();
            }
        }
    }

    public void updateRelease() {
        if (isKind2() || isInCombat()) {
            // The offset eases back by 5 each call and snaps to 0 once it is within ±5. Starting
            // at -60, it reaches 0 after 11 calls.
            swayOffset += 5;

            if (Math.abs(swayOffset) <= 5) {
                swayOffset = 0;
            }

            // The first call frees the partner and resets movement. Later calls destroy the actor
            // once it no longer overlaps tile 4.
            if (partner != null) {
                partner.resetTarget();
                partner = null;
                resetMovement();
            } else if (!overlapsTile(4)) {
                markDead();
            }
        }
    }

    public boolean isHorizontal() {
        return params[10] == 1 && params[3] > 0;
    }

    public boolean canCollect() {
        return isHorizontal() && partner == null && isAttachable();
    }

    /**
     * Needs tier 2 or 3, params[10] not 2, a positive params[26], and params[1] at most 90% of
     * params[2]. Then a roll below 30 decides. Example: params[2] = 50 gives a limit of 45, so
     * params[1] = 46 refuses.
     */
    public boolean canFlee() {
        if (!isTierTwo() && !isTierThree()) {
            return false;
        }
        if (params[10] == 2) {
            return false;
        }
        if (params[26] <= 0) {
            return false;
        }
        if (params[1] > params[2] * 9 / 10) {
            return false;
        }
        return MathUtil.randomInt(0, 100) < 30;
    }

    public boolean canAttackPlayer() {
        int roll;
        int dist;
        int vertDist;

        if (!isTierOne() && !isTierThree()) {
            return false;
        }
        if (params[10] == 2) {
            return false;
        }

        // The roll is drawn on every call, before the distance test. The attack needs a distance
        // from 160 to 240, a vertical gap of 80 or less, and a roll below 8.
        roll = MathUtil.randomInt(0, 100);
        dist = GameScreen.distanceBetween(this, target);
        vertDist = MathUtil.abs(target.pixelY - pixelY);
        return dist <= 240 && dist >= 160 && vertDist <= 80 && roll < 8;
    }

    public boolean isAlive() {
        return true;
    }

    public boolean isAttachable() {
        // Refuses when either active check holds, for variant 5, and for any of the listed states.
        return updateMove() ? false
                : isWarpReady() ? false
                : isKind5() ? false
                : state != 20 && state != 0 && state != 21 && state != 10 && state != 22 && state != 23 && state != 24 && state != 25 && state != 2
                && state != 3 && state != 4 && state != 5 && state != 26 && state != 11 && state != 12 && state != 13;
    }

    public boolean canTakeHit() {
        // Combat and blocked variants never take hits. Otherwise the listed states are excluded.
        return !isInCombat() && !isBlocked() ? state != 8 && state != 9 && state != 14 && state != 16 && state != 17 && state != 18 && state != 19 : false;
    }

    public boolean isHeld() {
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    public boolean isIdleFrame() {
        return getCurrentFrame() == 14 ? true : getCurrentFrame() >= 0 && getCurrentFrame() <= 7;
    }

    public boolean isDepleted() {
        return params[1] == 0;
    }

    public boolean isSpawner() {
        return params[4] == 1;
    }

    public void checkPlayerHit() {
        // Only a depleted actor can hurt the player, and never while the player is in state 57.
        // updateBounds(2) refreshes aimPoint before the test.
        if (GameScreen.player.state != 57 && isDepleted()) {
            updateBounds(2);
            if (!GameScreen.isZeroRect(aimPoint) && GameScreen.rectsOverlap(aimPoint, GameScreen.player.bounds)) {
                interact(GameScreen.player, getPrice(25), 13, 0, 0, 25);
            }
        }
    }

    public void updateSpawner() {
        // The burst fires on every call while the actor overlaps tile 1, not just once.
        if (isSpawner()) {
            if (overlapsTile(1)) {
                spawnBurst();
            }
            // Because spawnTriggered is static, the first spawner to see its trigger starts
            // counting passes for every spawner.
            if (!spawnTriggered) {
                spawnTriggered = hasNearbyThreat();
            }
            if (!spawnTriggered) {
                // Before the trigger, and also after it while not past the left edge, frame-1
                // spawners play sound 38 once every 32 frames.
                if (frame == 1 && MathUtil.frameCounter % (16 * 2) == 0) {
                    GameScreen.playSound(38);
                }
            } else if (pixelX < -80 && !overlapsTile(4)) {
                // left the screen: count the pass and respawn on the right
                if (++params[3] >= params[2]) {
                    GameScreen.setShakeDuration(16);
                    spawnBurst();
                    if (--params[5] <= 0) {
                        markDead();
                    } else {
                        params[3] = 0;
                        randomizeVelocity();
                        GameScreen.showMessage(GameScreen.scrollState, 0);
                        // Respawns off-screen to the right, at 854 plus random(854, 1708), which
                        // gives roughly 1708 to 2562. The sprite starts on a random frame so
                        // repeated passes don't look in step.
                        pixelX = MathUtil.randomInt(854, 1708) + 854;
                        resetX();
                        sprite.setFrame(MathUtil.randomInt(0, sprite.getFrameCount()));
                        if (frame == 1) {
                            GameScreen.playSound(38);
                        }
                    }
                }
            } else if (frame == 1 && MathUtil.frameCounter % (16 * 2) == 0) {
                GameScreen.playSound(38);
            }
        }
    }

    public void randomizeVelocity() {
        // The base speed is stored in params[6]. The actual speed falls between two thirds of it
        // and all of it, and its sign follows the facing. Example: runSpeed 3072 gives 2048 to
        // 3072.
        params[6] = GameScreen.player.runSpeed;
        int speed = MathUtil.randomInt(params[6] * 2 / 3, params[6]);
        velX = isFlipped() ? -speed : speed;
    }

    public void spawnBurst() {
        GameScreen.queueRect(0, 1, 1, 1, 16);
    }

    public void checkRideHint() {
        // Depleted actors leave hints as they are. Otherwise hint 92 is shown, one step ahead at
        // posX + velX, only while the player rides this actor in state 3.
        if (!isDepleted()) {
            if (GameScreen.player.isRiding() && GameScreen.player.ridingTarget == this && state == 3) {
                if (setTargetPos(92, posX + velX, hitBox[1])) {
                    updateChildFlags();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    /**
     * State machine. 0 decides the next state, 1 waits to be picked up, 2 moves after being
     * emptied, 3 is the boosted ride on the active scroll, and 4 is being carried.
     */
    public void updateCarriable() {
        switch (state) {
            case 0:
                // Emptying moves to state 2 and clears the shared spawn latch. Spawners reset the
                // scroll, get a fresh speed and two rounds in params[5].
                if (isDepleted()) {
                    spawnTriggered = false;
                    state = 2;
                    if (isSpawner()) {
                        GameScreen.showMessage(GameScreen.scrollState, 0);
                        randomizeVelocity();
                        params[5] = 2;
                    }
                    break;
                }
                // The active scroll object starts 1536 above the player's run speed.
                if (GameScreen.bannerSprite == this) {
                    state = 3;
                    params[6] = GameScreen.player.runSpeed + 1536;
                    velX = params[6];
                    break;
                }
                state = 1;
                break;
            case 1:
                if (GameScreen.player.isRiding()) {
                    checkRideHint();
                    break;
                }
                if (setTargetPos(34, posX, posY)) {
                    updateChildFlags();
                }
                // Pickup needs the player's hands free and the player's bounds touching hitBox. A
                // fresh press of mask 16416 hands this actor to pickUp, and the prompt is then
                // cleared.
                if (GameScreen.player.partner == null && GameScreen.rectsOverlap(GameScreen.player.bounds, hitBox)) {
                    if (setTargetPos(15, GameScreen.player.posX, GameScreen.player.posY)) {
                        updateChildFlags();
                    }
                    if (GameScreen.wasPressed(16416)) {
                        GameScreen.player.pickUp(this);
                        clearLinkedFlags();
                    }
                }
                break;
            case 2:
                if (GameScreen.bannerSprite == this) {
                    syncPositionFromGrid();
                    // Once the active scroll is past the left edge and off tile 4, it goes back to
                    // state 0 with flags 32 and 16 removed, so the next call decides again.
                    if (pixelX < -80 && !overlapsTile(4)) {
                        state = 0;
                        clearFlag(32);
                        clearFlag(16);
                    }
                }
                applyVelocity();
                if (!isSpawner() && pixelX < -80 && !overlapsTile(4)) {}
                updateSpawner();
                checkPlayerHit();
                break;
            case 3:
                checkRideHint();
                syncPositionFromGrid();
                // The boost lasts until pixelX reaches 512; after that the speed falls back to the
                // player's run speed.
                if (pixelX >= 512) {
                    params[6] = GameScreen.player.runSpeed;
                    velX = params[6];
                }
                applyVelocity();
                break;
            case 4:
                // Tracks the player while held as the player's partner, or else its anchor2. With
                // neither, it returns to waiting in state 1.
                if (GameScreen.player.partner == this) {
                    posX = GameScreen.player.posX;
                    posY = GameScreen.player.posY;
                    break;
                }
                if (anchor2 != null) {
                    posX = anchor2.posX;
                    posY = anchor2.posY;
                    break;
                }
                state = 1;
                break;
            default:
                break;
        }
    }

    void clearFade() {
        fadeState = null;
    }

    boolean isFadeDone() {
        // True when there is no fade, or when both the growth phase and the effect are marked
        // done.
        return fadeState == null || fadeState[0] == 1 && fadeState[1] == 1;
    }

    void updateFade() {
        if (fadeState != null && (fadeState == null || fadeState.length >= 7)) {
            // Example: [2] = 0, [4] = 10, [5] = 35 ends the growth phase on the fourth call, when
            // [2] reaches 40.
            if (fadeState[0] == 0) {
                fadeState[2] += fadeState[4];
                fadeState[3] -= fadeState[6];
                if (fadeState[2] > fadeState[5]) {
                    fadeState[0] = 1;
                    fadeState[1] = 0;
                    // Without sprite 13 there is nothing to play, so the effect is marked done
                    // right away and the fade can finish.
                    if (GameScreen.actorPool[13] != null) {
                        if (effectSprite == null) {
                            effectSprite = new Sprite(GameScreen.actorPool[13], pixelX, pixelY);
                        } else {
                            effectSprite.setSprite(GameScreen.actorPool[13]);
                        }
                        effectSprite.setAnimation(0, 1);
                    } else {
                        fadeState[1] = 1;
                    }
                }
            }
            // The effect ends when its animation finishes, and the sprite is dropped.
            if (fadeState[1] == 0 && effectSprite != null && effectSprite.isFinished()) {
                fadeState[1] = 1;
                effectSprite = null;
            }
        }
    }

    void updateMotionEffect() {
        // Draws only during the effect phase, after growth has ended and before the effect is
        // marked done.
        if (fadeState != null && (fadeState == null || fadeState.length >= 7) && fadeState[1] != 1 && GameScreen.actorPool[13] != null && effectSprite != null) {
            effectSprite.setPosition(pixelX, pixelY);
            effectSprite.draw();
        }
    }

    void drawMotionEffect() {
        // Draws only during the growth phase, tinted with [3] and offset by [2]. The bubble sprite
        // is created once and reused.
        if (fadeState != null && (fadeState == null || fadeState.length >= 7) && fadeState[0] != 1 && GameScreen.actorPool[13] != null) {
            if (bubble == null) {
                bubble = new Sprite(GameScreen.actorPool[13], pixelX, pixelY);
            } else {
                bubble.setSprite(GameScreen.actorPool[13]);
            }
            GameScreen.fadeSpriteFrame(bubble.getSprite(), 0, fadeState[3]);
            bubble.setOffset(fadeState[2]);
            bubble.setPosition(pixelX, pixelY);
            bubble.setAnimation(2, -1);
            bubble.draw();
            // Offset and tint are reset after the draw so they do not carry into the next use of
            // the sprite.
            bubble.setOffset(-1);
            bubble.getSprite().setFrameOffset(0, 1);
        }
    }

    public void updateInteractIcon() {
        // State 0 plays animation 5 until the player's interactTarget is this actor. State 1 then
        // plays the animation in params[0] and drops back to 0 as soon as the target changes or is
        // cleared.
        switch (state) {
            case 0:
                playAnimation(5, -1);
                if (GameScreen.player.interactTarget != null && GameScreen.player.interactTarget == this) {
                    state = 1;
                }
                break;
            case 1:
                playAnimation(params[0], -1);
                if (GameScreen.player.interactTarget != null && (GameScreen.player.interactTarget == null || GameScreen.player.interactTarget == this)) {
                    break;
                }
                state = 0;
                break;
            default:
                break;
        }
    }

    public void shiftPathByPlatform() {
        // A kind-38 anchor's params[10] and params[11] are added to every path node, so the path
        // moves by the same step as this actor.
        if (anchor != null && anchor.kind == 38) {
            for (PathNode node = this.path; node != null; node = node.next) {
                node.x += anchor.params[10];
                node.y += anchor.params[11];
            }
        }
    }

    /**
     * Keeps this actor inside the kind-38 anchor's hitBox2 on both axes.
     */
    public void clampToAnchor() {
        if (anchor != null && anchor.kind == 38) {
            posX = GameScreen.clamp(posX, anchor.hitBox2[0], anchor.hitBox2[2]);
            posY = GameScreen.clamp(posY, anchor.hitBox2[1], anchor.hitBox2[3]);
        }
    }

    public void followPlatform() {
        // Without an anchor, both rectangles are refreshed with updateBounds(1), and the first
        // kind-38 actor from another group that overlaps becomes the anchor. Nothing here clears
        // the anchor. With an anchor, the path and position both move by the platform's step, so
        // the path has to be shifted here too.
        if (anchor == null) {
            updateBounds(1);
            for (int i = 0; i < GameScreen.entityCount; i++) {
                Actor other = GameScreen.actors[i];
                if (groupId != other.groupId && other.kind == 38) {
                    other.updateBounds(1);
                    if (GameScreen.rectsOverlap(hitBox2, other.hitBox2)) {
                        anchor = other;
                        return;
                    }
                }
            }
        } else {
            shiftPathByPlatform();
            posX += anchor.params[10];
            posY += anchor.params[11];
        }
    }

    public void checkGrabHint() {
        // Only when the player's hands are free and moveMode is 1, and never while kinds 31, 30 or
        // 27 are in their states 3, 16, 23 or 19.
        if (GameScreen.player.partner == null && GameScreen.player.moveMode == 1 && (kind != 31 || state != 3 && state != 16) && (kind != 30 || state != 3 && state != 23)
                && (kind != 27 || state != 3 && state != 19)) {
            if (GameScreen.player.grabTarget == this && params[3] > 0 && state != 21) {
                if (setTargetPos(92, posX + velX, hitBox[1])) {
                    updateChildFlags();
                }
            } else {
                clearLinkedFlags();
            }
        }
    }

    public void dropLoot() {
        // Only actors with groupId -1 drop loot. A roll up to 5 uses pickDrop(2), 6 to 10 gives
        // item 3–5, and 11 to 20 gives item 0–2. Above 20, nothing drops. Example: roll 7 gives
        // randomInt(3, 5).
        if (groupId == -1) {
            int roll = GameScreen.randomInt(0, 100);
            if (roll > 10 && roll <= 20) {
                int item = GameScreen.randomInt(0, 2);
                createUnit(posX, posY, item);
            } else if (roll > 5 && roll <= 10) {
                int item = GameScreen.randomInt(3, 5);
                createUnit(posX, posY, item);
            } else if (roll <= 5) {
                createUnit(posX, posY, toAwardType(2));
            }
        }
    }

    public void hitNearbyEnemy() {
        // Skipped while a partner is attached. Damage is triple getDamage(25). The third argument
        // is 4608, doubled to 9216 while the player is in state 57.
        if (partner == null) {
            Actor hitter = findOverlapping(33);
            if (hitter != null) {
                int damage = getPrice(25) * 3;
                switch (kind) {
                    case 27:
                        approachTarget(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 30:
                        bumpInto(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    case 31:
                        pushBack(hitter, damage, GameScreen.player.state == 57 ? 4608 * 2 : 4608, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void hitByPlayerAttack() {
        // Only while the player is in state 28 or 22; state 22 uses getDamage(27) instead of
        // getDamage(28). Each kind checks its own eligibility (canBeStruck, canTakeHit, canBeShot)
        // before it is hit.
        if (partner == null && (GameScreen.player.state == 28 || GameScreen.player.state == 22)) {
            Actor hitter = findOverlapping(0);
            if (hitter != null) {
                int damage = getPrice(28);
                if (GameScreen.player.state == 22) {
                    damage = getPrice(27);
                }
                switch (kind) {
                    case 27:
                        if (isNotInCombat()) {
                            approachTarget(hitter, damage, 4608, 0);
                        }
                        break;
                    case 30:
                        if (canTakeHit()) {
                            bumpInto(hitter, damage, 4608, 0);
                        }
                        break;
                    case 31:
                        if (!isCarrying()) {
                            pushBack(hitter, damage, 4608, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
    * Runs the per-frame behaviour of one game object, driven by an integer state and a scratch params
    * array whose slots hold counters, timers, frame stamps and a mode value in slot 9. updateAi runs
    * a chase, charge and attack state machine against GameScreen.player, and updateByState runs a separate
    * machine for an object the player can link to and ride. The smaller handlers cover pickups, timed
    * hazards and sprites that travel with the object. Slot meanings differ between handlers:
    * params[6] is a script id in updateAi but an input mode in checkPickup. The counter methods index
    * params up to slot 23, so params needs at least 24 entries.
    */

	/**
	 * Pays 1000 only when the player is in state 29, is carried by this object and holds a nonzero
	 * count of item 0; any failed check returns 0. updateAi state 19 tests only for a positive
	 * result.
	 */
	public int claimReward() {
		if (GameScreen.player.state != 29 || GameScreen.player.carrier != this || GameScreen.player.getSlotIcon(0) == 0) {
			return 0;
		}
		GameScreen.queueDelayedAction(4, 4, 5);
		return 1000;
	}

	/**
	 * Bounds are refreshed with updateBounds(0) before the test so they match the current
	 * position. An empty player aimPoint is rejected before the overlap check, so an empty rect
	 * never counts as a hit.
	 */
	public boolean tryCapture() {
		if (GameScreen.player.state != 30 || GameScreen.player.carrier != this) {
			return false;
		}
		updateBounds(0);
		if (!GameScreen.isZeroRect(GameScreen.player.aimPoint) && GameScreen.rectsOverlap(bounds, GameScreen.player.aimPoint)) {
			playEffectForState(1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only kind 30 in state 31 or 29, and kind 31 in state 23, place the bubble. Every other kind
	 * returns without drawing it, as does a null bubble.
	 */
	public void playEffect() {
		if (bubble != null) {
			switch (kind) {
			case 30:
				if (state != 31 && state != 29) {
					return;
				}
				break;
			case 31:
				if (state != 23) {
					return;
				}
				break;
			default:
				return;
			}
			attachSpriteAt(bubble, pixelX, GameScreen.toTileY(hitBox[1]), 0);
		}
	}

	/**
	 * Writes into the caller's array in place, and only when the anchor has kind 38. For example,
	 * if clampInt keeps a value between the second and third arguments, offset[0]=50 with
	 * hitBox2[0]=10 and hitBox2[2]=40 becomes 40.
	 */
	public void applyAnchorOffset(int[] offset) {
		if (anchor != null && anchor.kind == 38) {
			offset[0] = GameScreen.clampInt(offset[0], anchor.hitBox2[0], anchor.hitBox2[2]);
			offset[1] = GameScreen.clampInt(offset[1], anchor.hitBox2[1], anchor.hitBox2[3]);
		}
	}

	public boolean hasSpecialA() {
		return params[9] == 2;
	}

	/**
	 * Mode 4 satisfies both this check and isModeFour, so mode-4 actors take the hasSpecialB
	 * branches as well.
	 */
	public boolean hasSpecialB() {
		return params[9] == 3 || params[9] == 4;
	}

	public boolean isModeFive() {
		return params[9] == 5;
	}

	public boolean isModeFour() {
		return params[9] == 4;
	}

	/**
	 * A new random roll is drawn on every call, so repeated calls can disagree. For example,
	 * distance 300, vertical gap 20 and roll 30 give true, while the same spacing with roll 70
	 * gives false.
	 */
	public boolean canAmbush() {
		if (!isModeFour()) {
			return false;
		}
		int chance = MathUtil.randomInt(0, 100);
		int distance = GameScreen.distanceBetween(this, target);
		int deltaY = MathUtil.abs(target.pixelY - pixelY);
		return distance >= 240 && deltaY <= 40 && chance < 50;
	}

	/**
	 * updateMove and isWarpReady are run on every call, before the state list is checked. updateAi
	 * calls both itself first, so they run again here within the same frame.
	 */
	public boolean isFreeToAct() {
		if (updateMove()) {
			return false;
		}
		if (isWarpReady()) {
			return false;
		}
		return state != 16 && state != 0 && state != 17 && state != 19 && state != 21 && state != 22 && state != 26 && state != 27
				&& state != 2 && state != 3 && state != 4 && state != 5 && state != 28 && state != 29 && state != 18;
	}

	public boolean isNotInCombat() {
		return state != 12 && state != 13 && state != 14 && state != 15;
	}

	public boolean isCarryState() {
		return state == 2 || state == 3 || state == 4 || state == 5;
	}

	/**
	 * Counts calls that arrive within 8 frames of the previous one and stamps the frame in
	 * params[16]. Calls at frames 100, 105, 110, 115 and 120 leave params[15] at 4, which isStuck
	 * accepts. A sixth quick call makes it 5, and isStuck is false again.
	 */
	public void updateStuckCounter() {
		if (MathUtil.frameCounter - params[16] <= 8) {
			params[15]++;
		} else {
			params[15] = 0;
		}
		params[16] = MathUtil.frameCounter;
	}

	public void resetStuckCounter() {
		params[15] = 0;
	}

	public boolean isStuck() {
		return params[15] == 4;
	}

	/**
	 * updateBounds(2) fills aimPoint for the current frame. An empty aimPoint means no attack
	 * frame is active, so nothing happens.
	 */
	public void shootAtTarget() {
		updateBounds(2);
		if (GameScreen.isZeroRect(aimPoint)) {
			return;
		}
		if (state == 11) {
			if (GameScreen.rectsOverlap(aimPoint, target.bounds)) {
				interact(target, getPrice(20), 12, 0, 0, 20);
			}
		} else if (state == 13) {
			if (GameScreen.rectsOverlap(aimPoint, target.bounds)) {
				interact(target, getPrice(20), 13, 0, 0, 20);
			}
		} else if (state == 10) {
			// In state 10 a projectile is spawned instead of a direct hit. Mode 0 spawns kind 22
			// and mode 1 spawns kind 23, both using the facing angle unless params[10] is 1. Any
			// other mode spawns kind 24, which always takes its angle from getTargetDist.
			int angle = isFlipped() ? Angles.flippedAngle : Angles.normalAngle;
			if (params[10] == 1) {
				angle = getTargetDist();
			}
			GameScreen.setDebugEnabled(true);
			int effectKind;
			if (params[9] == 0) {
				effectKind = 22;
			} else if (params[9] == 1) {
				effectKind = 23;
			} else {
				angle = getTargetDist();
				effectKind = 24;
			}
			GameScreen.spawnWithOffset(effectKind, angle, aimPoint[0], aimPoint[1], layer, posX, posY, false, 0);
		}
	}

	public int getSearchRadius() {
		// Every branch yields 1024, so state has no effect on the radius. Only modes 2, 3 and 4
		// widen it, to 1280.
		int radius = state == 6 ? 1024 : state == 7 ? 1024 : 1024;
		return hasSpecialA() || hasSpecialB() ? 1280 : radius;
	}

	public boolean canMoveFree() {
		return !hasSpecialA() && !hasSpecialB() && !isModeFive() && isFreeToAct();
	}

	public void updateAi() {
		if (isPaused() || updateMove() || isWarpReady()) {
			return;
		}
		if (params[18] == 0 && state != 0) {
			// wait until the actor has entered the area before activating
			if (containsTile(4)) {
				params[18] = 1;
			}
			return;
		}
		// The target is reset to the player every frame, so every target read below refers to
		// GameScreen.player.
		target = GameScreen.player;
		if (isFreeToAct()) {
			if (!hasSpecialA()) {
				hitNearbyEnemy();
				hitByPlayerAttack();
			}
			// tryInteract result 1 sends the actor to state 16 only when params[1] is already at
			// or below zero. Result 2 always sends it to state 2.
			int result = tryInteract();
			if (result == 1 && params[1] <= 0) {
				transitionExtended(16);
			} else if (result == 2) {
				transitionExtended(2);
			}
		}
		// Any state other than 16, 20 or 5 is forced into 16 once params[1] drops to zero or
		// below.
		if (state != 16 && state != 20 && state != 5 && params[1] <= 0) {
			transitionExtended(16);
		}
		switch (state) {
		case 0:
			if (params[6] > 0) {
				effect2 = new ScriptTask();
				effect2.loadScript(ScriptTask.indexOfId(params[6]));
				effect2.activate();
			}
			// Setting params[13] equal to params[14] lets the state 1 cooldown pass on its first
			// frame.
			params[13] = params[14];
			if (hasSpecialA()) {
				startFling();
				transitionExtended(23);
			} else if (isModeFive()) {
				transitionExtended(28);
			} else {
				transitionExtended(1);
			}
			break;
		case 1:
			params[13]++;
			if (params[13] >= params[14]) {
				if (params[10] == 0) {
					transitionExtended(7);
				} else if (GameScreen.distanceBetween(this, target) <= 320 && params[9] == 0) {
					transitionExtended(10);
				}
			}
			break;
		case 2:
			// Lowers params[3] by 5 per frame down to a floor of 40, then moves to state 3.
			// Starting from 100, this takes 12 frames.
			if (params[3] > 40) {
				params[3] -= 5;
				if (params[3] < 40) {
					params[3] = 40;
				}
			} else {
				transitionExtended(3);
			}
			break;
		case 3:
			if (setTargetPos(129, posX, hitBox[1])) {
				updateChildFlags();
			}
			if (tryCapture()) {
				transitionExtended(5);
				clearLinkedFlags();
				break;
			}
			// params[19] limits the time spent in state 3 to 150 frames, after which the actor
			// moves to state 4.
			params[19]++;
			if (params[19] >= 150) {
				transitionExtended(4);
				clearLinkedFlags();
				break;
			}
			// A new random diagonal velocity of ±256 on each axis is picked every 16 frames. When
			// moveAndRevert returns false, params[20] is set to 16 so that the next frame picks a
			// new direction at once.
			params[20]++;
			if (params[20] >= 16) {
				params[20] = 0;
				velX = (GameScreen.rollChance() ? 1 : -1) * 256;
				velY = (GameScreen.rollChance() ? 1 : -1) * 256;
				setFacing(velX < 0);
			} else if (!moveAndRevert()) {
				params[20] = 16;
			}
			break;
		case 4:
			if (params[3] < 100) {
				params[3] += 5;
				if (params[3] > 100) {
					params[3] = 100;
				}
			} else {
				params[13] = params[14];
				params[3] = 100;
				transitionExtended(1);
			}
			break;
		case 5:
		case 16:
			// params[17] is set to -1 after triggerLinked succeeds, so the linked trigger fires
			// once.
			if (triggerLinked(params[17], true)) {
				params[17] = -1;
			}
			if (sprite2.isFinished()) {
				// Once the animation ends, the actor drops one layer below the target if they
				// share a layer. Without a partner, it is removed 16 frames later, counted in
				// params[21].
				if (layer == target.layer) {
					layer = target.layer - 1;
				}
				if (partner == null) {
					params[21]++;
					if (params[21] >= 16) {
						markDead();
					}
				}
			}
			break;
		case 6:
			moveTo(target.posX, target.posY);
			if (!GameScreen.rectContains(hitBox, GameScreen.blockMask)) {
				int targetX = target.posX;
				int targetY = target.posY;
				// The approach point is offset 120 sideways, subtracted when the target is right
				// of pixel 427 and added otherwise.
				if (target.pixelX > 427) {
					targetX -= MathUtil.toInt(120);
				} else {
					targetX += MathUtil.toInt(120);
				}
				hitTest(targetX, targetY, getSearchRadius());
				clampToAnchor();
			} else {
				clearPath();
				transitionExtended(7);
			}
			break;
		case 7:
			moveTo(target.posX, target.posY);
			if (!GameScreen.rectContains(hitBox, GameScreen.blockMask)) {
				transitionExtended(6);
			} else if (hasSpecialB()) {
				int[] path = findPathTo(target);
				if (hitTest(path[0], path[1], getSearchRadius())) {
					transitionExtended(11);
				} else if (canAmbush()) {
					transitionExtended(12);
				}
				clampToAnchor();
			} else if (target.state != 45) {
				int distance = GameScreen.distanceBetween(this, target);
				int deltaY = MathUtil.abs(target.pixelY - pixelY);
				if (distance <= 120) {
					int[] path = findPathTo(target);
					if (hitTest(path[0], path[1], getSearchRadius())) {
						transitionExtended(8);
					}
				} else if (distance <= 320 && deltaY <= 240) {
					transitionExtended(8);
				} else {
					hitTest(target.posX, target.posY, getSearchRadius());
				}
			}
			break;
		case 8:
			if (hasSpecialA()) {
				applyVelocity();
			} else {
				moveTo(target.posX, target.posY);
			}
			if (sprite2.isFinished()) {
				transitionExtended(9);
				// params[11] restarts here and counts frames in state 9 until it reaches
				// params[12].
				params[11] = 0;
			}
			break;
		case 9:
			if (hasSpecialA()) {
				applyVelocity();
			} else {
				moveTo(target.posX, target.posY);
			}
			params[11]++;
			if (params[11] >= params[12]) {
				transitionExtended(10);
			}
			break;
		case 10:
			if (hasSpecialA()) {
				applyVelocity();
			}
			if (sprite2.isFinished()) {
				// Clearing params[13] makes state 1 wait the full params[14] frames before acting
				// again.
				params[13] = 0;
				if (hasSpecialA()) {
					transitionExtended(23);
				} else {
					transitionExtended(1);
				}
			} else {
				shootAtTarget();
			}
			break;
		case 11:
			shootAtTarget();
			if (sprite2.isFinished()) {
				params[13] = 0;
				transitionExtended(1);
			}
			break;
		case 12:
			moveTo(target.posX, target.posY);
			if (sprite2.isFinished()) {
				transitionExtended(13);
				// Starts a dash at ±5120, depending on facing. State 13 then subtracts 512 per
				// frame and stops once |velX| is at most 512, which happens after 9 frames: 5120,
				// 4608, and so on down to 512.
				velX = isFlipped() ? -5120 : 5120;
			}
			break;
		case 13: {
			shootAtTarget();
			moveAndRevert();
			int offset = 512;
			velX += velX > 0 ? -offset : offset;
			if (MathUtil.abs(velX) <= MathUtil.abs(offset)) {
				transitionExtended(14);
			}
			break;
		}
		case 14:
			if (sprite2.isFinished()) {
				params[13] = 0;
				transitionExtended(1);
			}
			break;
		case 15:
			moveAndRevert();
			clampToAnchor();
			if (sprite2.isFinished()) {
				transitionExtended(1);
				velX = 0;
			}
			break;
		case 17:
			if (sprite2.isFinished()) {
				transitionExtended(19);
			}
			break;
		case 18:
			if (sprite2.isFinished()) {
				// Frame 64 is a two-step sequence: when it finishes, the object plays animation 65
				// and snaps to the player's position. Any other finished frame moves it to state
				// 19.
				if (getCurrentFrame() == 64) {
					playAnimation(65, 1);
					resetMovement();
					posX = GameScreen.player.posX;
					posY = GameScreen.player.posY;
				} else {
					transitionExtended(19);
				}
			}
			if (getCurrentFrame() == 64) {
				applyVelocity();
			}
			break;
		case 19:
			if (GameScreen.player.carrier == this) {
				handleEdgeHit(97);
			} else {
				GameScreen.gameOverFlag = false;
				clearLinkedFlags();
			}
			if (sprite2.isFinished()) {
				transitionExtended(21);
				GameScreen.gameOverFlag = false;
				clearLinkedFlags();
			} else if (claimReward() > 0) {
				GameScreen.setScaleFactor(4);
				params[1] = 0;
				params[4] = 1;
				attachEffect(this);
				transitionExtended(20);
				GameScreen.baseScore += 30;
				GameScreen.counters2[0]++;
				GameScreen.gameOverFlag = false;
				clearLinkedFlags();
			}
			break;
		case 20:
			if (sprite2.isFinished()) {
				GameScreen.resetTimer();
				// The state is assigned directly rather than through transitionExtended.
				state = 16;
			}
			break;
		case 21:
			if (sprite2.isFinished()) {
				transitionExtended(1);
			}
			break;
		case 22: {
			moveAndRevert();
			int offset = 512;
			velX += velX > 0 ? -offset : offset;
			clampToAnchor();
			if (MathUtil.abs(velX) <= MathUtil.abs(offset)) {
				velX = 0;
				// Once deceleration ends, a non-positive params[1] scores and switches straight to
				// 16. Otherwise the object waits for its animation to finish and then moves to
				// state 19.
				if (params[1] <= 0) {
					GameScreen.baseScore += 30;
					GameScreen.counters2[0]++;
					state = 16;
				} else if (sprite2.isFinished()) {
					transitionExtended(19);
				}
			}
			break;
		}
		case 23:
			if (params[13] <= 0) {
				// Keeps the current direction at a fixed speed of ±2560. The object is removed
				// only when it no longer overlaps tile 4 and its pixelX is outside -80 to 934.
				velX = velX < 0 ? -2560 : 2560;
				applyVelocity();
				if (!overlapsTile(4)) {
					if (pixelX < -80 || pixelX > 934) {
						markDead();
					}
				}
			} else {
				transitionExtended(24);
			}
			break;
		case 24:
			applyVelocity();
			if (overlapsTile(1)) {
				transitionExtended(8);
			}
			break;
		case 25:
			if (sprite2.isFinished()) {
				transitionExtended(23);
			}
			break;
		case 26:
			if (sprite2.isFinished()) {
				transitionExtended(27);
				velX = isFlipped() ? -1280 : 1280;
				// The mode is rerolled with GameScreen.randomRange(0, 1), which changes which projectile
				// a later state 10 fires.
				params[9] = GameScreen.randomRange(0, 1);
			}
			break;
		case 27:
			moveAndRevert();
			if (sprite2.isFinished()) {
				transitionExtended(21);
				velX = 0;
			}
			break;
		case 28:
			transitionExtended(29);
			break;
		case 29:
			// Animation 54 chains into 55. The end of 55 sets mode 4 and returns the object to
			// state 1.
			if (getCurrentFrame() == 54 && sprite2.isFinished()) {
				playAnimation(55, 1);
			} else if (getCurrentFrame() == 55 && sprite2.isFinished()) {
				params[9] = 4;
				transitionExtended(1);
			}
			break;
		}
		// Motion and sprite advance after every branch. Only the early returns near the top skip
		// them.
		followPlatform();
		checkGrabHint();
	}

	public void checkPickup() {
		int shouldCollect = 0;
		int mappedKey;

		if (GameScreen.player.state == 22 || GameScreen.player.state == 23) {
			return;
		}
		if (GameScreen.rectsOverlap(hitBox2, GameScreen.player.hitBox2)) {
			// params[6] selects the input test: 0 for a press, 1 for a held flag and 2 for a
			// repeat press. The key is bit params[5], mapped by GameScreen.mapKeyCode. Any other value
			// never collects.
			switch (params[6]) {
			case 0:
				mappedKey = GameScreen.mapKeyCode(1 << params[5]);
				shouldCollect = GameScreen.isPressed(mappedKey) ? 1 : 0;
				break;
			case 1:
				mappedKey = GameScreen.mapKeyCode(1 << params[5]);
				shouldCollect = GameScreen.hasFlag(mappedKey) ? 1 : 0;
				break;
			case 2:
				mappedKey = GameScreen.mapKeyCode(1 << params[5]);
				shouldCollect = GameScreen.isRepeatPress(mappedKey) ? 1 : 0;
				break;
			default:
				shouldCollect = 0;
				break;
			}
		}
		if (shouldCollect != 0) {
			// A positive params[7] starts a cutscene and clears key state so that the same press
			// is not read again. The pickup is removed whether or not a script runs.
			if (params[7] > 0) {
				GameScreen.activeCutscene = new ScriptTask();
				int scriptIndex = ScriptTask.indexOfId(params[7]);
				GameScreen.activeCutscene.loadScript(scriptIndex);
				GameScreen.activeCutscene.activate();
				effectTimer = 0;
				GameScreen.clearKeyState();
			}
			markDead();
		}
	}

	public void followPlayer() {
		if (GameScreen.player.previousCarrier != GameScreen.player.carrier) {
			playAnimation(0, 1);
		}
		if (sprite2.isFinished()) {
			if (GameScreen.player.getLevelIndex() != 6 && GameScreen.player.getLevelIndex() != 5) {
				playAnimation(1, -1);
			} else {
				playAnimation(3, -1);
			}
		}
		// Position is updated only while the player is not dead. With no carrier, the object is
		// placed 24576 above the player and shifted by height << 8 in the facing direction.
		if (!GameScreen.player.isDead()) {
			if (GameScreen.player.carrier == null) {
				int direction = 1;
				int heightOffset = GameScreen.player.getHeight() << 8;
				params[1] = GameScreen.player.posX;
				params[2] = GameScreen.player.posY - 24576;
				if (GameScreen.player.isFlipped()) {
					direction = -1;
				}
				params[1] += direction * heightOffset;
				playAnimation(-1, -1);
				velX = 0;
			} else {
				params[1] = GameScreen.player.carrier.getMidX(0);
				params[2] = GameScreen.player.carrier.getMidY(0);
				velX = GameScreen.player.carrier.velX;
			}
			posX = params[1] + velX;
			posY = params[2];
			// Camera values are shifted left by 8 to match the fixed-point units of posX and posY.
			// A result of 2 snaps the object to spawnPoints[0].
			int hit = MathUtil.clipLineToRect(GameScreen.player.posX, GameScreen.player.posY - 24576, posX, posY, GameScreen.cameraX2 << 8, GameScreen.cameraY << 8, 218624, 122880);
			if (hit == 2) {
				posX = MathUtil.clipPoints[0][0];
				posY = MathUtil.clipPoints[0][1];
			}
		}
	}

	public void randomizeSpeed() {
		params[1] = GameScreen.randomRange(10, 30);
	}

	public void handleInteraction() {
		// The player is damaged on every frame the hit boxes overlap, independent of the animation
		// step below.
		if (GameScreen.rectsOverlap(hitBox, GameScreen.player.hitBox2)) {
			interact(GameScreen.player, getPrice(20), 1, 0, 0, 20);
		}
		// Steps through animations 0 to 5 in order. The countdown steps call countdownAndTransition,
		// and animation 4 waits until params[2] reaches zero. The object is removed when animation 5
		// finishes.
		switch (sprite2.getAnimation()) {
		case 0:
			countdownAndTransition(1);
			break;
		case 1:
			if (sprite2.isFinished()) {
				playAnimation(2, -1);
			}
			break;
		case 2:
			countdownAndTransition(3);
			break;
		case 3:
			if (sprite2.isFinished()) {
				playAnimation(4, -1);
			}
			break;
		case 4:
			if (params[2] == 0) {
				countdownAndTransition(5);
			}
			break;
		case 5:
			if (sprite2.isFinished()) {
				markDead();
			}
			break;
		}
	}

	public void updateWalker() {
		effectSprite.setPosition(pixelX, pixelY);
		effectSprite.draw();
	}

	public void handleCarry() {
		// While owned by actorPool[3], a finished sprite is relinked to actorPool[5] and the
		// position jumps by the link offset, mirrored when isMirrored. Otherwise the object drifts
		// by params[2] pixels per frame and is removed when its sprite ends.
		if (effectSprite.getSprite() == GameScreen.actorPool[3]) {
			if (effectSprite.isFinished()) {
				int dir = 1;
				int linkOff = effectSprite.getSprite().getFrameOffsetX(effectSprite.getAnimation(), effectSprite.getFrame());
				effectSprite.setSprite(GameScreen.actorPool[5]);
				effectSprite.setAnimation(34, 1);
				if (isMirrored()) {
					dir = -1;
				}
				posX += (dir * linkOff) << 8;
				updateBounds(0);
			}
			if (!overlapsTile(4)) {
				markDead();
			}
		} else {
			updateBounds(0);
			posX += params[2] << 8;
			if (effectSprite.isFinished()) {
				markDead();
			}
		}
	}

	public void resetTarget() {
		anchor2 = null;
		// Modes 0 and 3 go to state 5 and every other mode goes to state 2. Every mode except 3
		// also copies the player's moveSpeed into velX.
		if (params[3] == 0) {
			storeState(5);
		} else if (params[3] == 3) {
			storeState(5);
		} else {
			storeState(2);
		}
		if (params[3] != 3) {
			params[7] = GameScreen.player.moveSpeed;
			velX = params[7];
		}
	}

	public void trackPlayer() {
		if (GameScreen.player.ridingTarget == this) {
			if (setTargetPos(92, posX + velX, hitBox[1])) {
				updateChildFlags();
			}
		} else {
			clearLinkedFlags();
		}
	}

	public void updateByState() {
		if (isWarpReady()) {
			return;
		}
		switch (state) {
		case 0:
			if (params[3] == 3) {
				storeState(1);
			} else {
				storeState(2);
				params[7] = GameScreen.player.moveSpeed;
				velX = params[7];
			}
			return;
		case 1:
			// Linking requires the player to have no partner and to overlap the hit box. Mode 3
			// never shows either prompt and never links here.
			if (params[3] != 3 && GameScreen.player.partner == null && GameScreen.rectsOverlap(GameScreen.player.bounds, hitBox)) {
				if (setTargetPos(92, posX, hitBox[1])) {
					updateChildFlags();
				}
				if (GameScreen.isPressed(1)) {
					GameScreen.player.pickUp(this);
					clearLinkedFlags();
				}
			} else if (params[3] != 3 && setTargetPos(34, posX, hitBox[1])) {
				updateChildFlags();
			}
			return;
		case 2:
			trackPlayer();
			if (params[3] == 3) {
				posX = GameScreen.player.posX;
				posY = GameScreen.player.posY;
				return;
			}
			params[7] = GameScreen.player.moveSpeed;
			velX = params[7];
			// Steers pixelX toward the 385 to 389 band. A value of 300 gives an acceleration of
			// +512 and a value of 480 gives -512. From 388 to 466, or from 385 to 387, the
			// acceleration is 0.
			if (pixelX > 387 && pixelX < 467) {
				accel = 0;
			} else if (pixelX < 385) {
				accel = 512;
			} else if (pixelX > 389) {
				accel = -512;
			} else {
				accel = 0;
			}
			applyVelocity();
			return;
		case 3:
			break;
		case 4:
			if (sprite2.isFinished()) {
				playAnimation(1, -1);
				storeState(3);
			}
			break;
		case 5:
			if (effectSprite == null) {
				effectSprite = new Sprite(GameScreen.actorPool[3], pixelX, pixelY);
				effectSprite.setAnimation(66, -1);
			}
			// swayOffset rises by 5 each frame, and the object ends once its absolute value is at
			// most 5. Starting at -20, it ends on the third frame, at -5.
			swayOffset += 5;
			if (GameScreen.player.partner == this) {
				GameScreen.player.swayOffset = swayOffset;
			}
			if (Math.abs(swayOffset) <= 5) {
				if (params[3] == 3) {
					if (GameScreen.player.partner == this) {
						GameScreen.player.receiveHit(this, 30, 13);
						GameScreen.player.partner = null;
						GameScreen.player.swayOffset = 0;
					}
				} else {
					if (GameScreen.player.partner == this) {
						// In modes other than 3 the object needs anchor2 to be set, because it
						// copies anchor2's position before pushing the player away.
						posX = anchor2.posX;
						posY = anchor2.posY;
						GameScreen.player.receiveHit(this, 9999, 13);
						GameScreen.player.partner = null;
						GameScreen.player.swayOffset = 0;
					}
				}
				GameScreen.triggerEvent(posX, posY, -1, false, false, false, 64);
				GameScreen.spawnActorAt(posX, posY, 27, 10);
				markDead();
			}
			applyVelocity();
			return;
		default:
			return;
		}
		// states 3 and 4: ride along with the player or the anchor
		trackPlayer();
		if (GameScreen.player.partner == this) {
			if (GameScreen.player.state != 68) {
				posX = GameScreen.player.posX;
				posY = GameScreen.player.posY;
			}
			// Mode 2 counts params[4] down every frame. Mode 3 counts it down only while the
			// player's params[2] is at or below zero. Either mode moves to state 5 when the count
			// reaches zero.
			if (params[3] == 2) {
				params[4]--;
				if (params[4] <= 0) {
					storeState(5);
				}
			} else if (params[3] == 3 && GameScreen.player.params[2] <= 0) {
				params[4]--;
				if (params[4] <= 0) {
					storeState(5);
				}
			}
		} else if (anchor2 != null) {
			posX = anchor2.posX;
			posY = anchor2.posY;
		} else if (params[3] == 3) {
			storeState(5);
		} else {
			storeState(1);
		}
	}

	public void seekRoute() {
		// The target point sits 70 pixels inside the left or right edge of blockMask, chosen by
		// whether pixelX is at or below zero.
		if (!GameScreen.rectsOverlap(hitBox, GameScreen.blockMask)) {
			int targetX;
			int targetKind;
			if (pixelX <= 0) {
				targetX = GameScreen.blockMask[0] + (70 << 8);
				targetKind = 25;
			} else {
				targetX = GameScreen.blockMask[2] - (70 << 8);
				targetKind = 26;
			}
			int targetY = midY(GameScreen.blockMask) - 0;
			if (setTargetPos(targetKind, targetX, targetY)) {
				updateChildFlags();
			}
		} else {
			clearLinkedFlags();
		}
	}

	public boolean isNearTarget() {
		// GameScreen.player.partner must be non-null here. The test passes when the two objects are
		// within 20 pixels horizontally.
		GameScreen.player.saveHome();
		GameScreen.player.partner.saveHome();
		saveHome();
		return MathUtil.abs(GameScreen.player.partner.pixelX - pixelX) <= 20;
	}

	public void updateAttackCounter() {
		// Works like updateStuckCounter but uses params[22] and params[23]. isAttackReady is true
		// only when exactly 4 rapid calls have been counted.
		if (MathUtil.frameCounter - params[23] <= 8) {
			params[22]++;
		} else {
			params[22] = 0;
		}
		params[23] = MathUtil.frameCounter;
	}

	public void resetAttackCounter() {
		params[22] = 0;
	}

	public boolean isAttackReady() {
		return params[22] == 4;
	}

	public void attackTarget() {
		updateBounds(2);
		if (GameScreen.isZeroRect(aimPoint)) {
			return;
		}
		// State 27 always spawns effect 21. params[10] equal to 2 fires a missile at the target,
		// raised by its sway. Otherwise a hit needs aimPoint to overlap the target: states 10 and
		// 17 use kind 13 and every other state uses kind 12.
		if (state == 27) {
			int angle = getTargetDist();
			GameScreen.setDebugEnabled(true);
			GameScreen.spawnWithOffset(21, angle, aimPoint[0], aimPoint[1], layer, posX, posY, false, 0);
		} else if (params[10] == 2) {
			spawnMissile(59, target.posX, target.posY + MathUtil.toInt(target.swayOffset));
		} else if (GameScreen.rectsOverlap(aimPoint, target.bounds)) {
			if (state == 10 || state == 17) {
				interact(target, getPrice(20), 13, 0, 0, 20);
			} else {
				interact(target, getPrice(20), 12, 0, 0, 20);
			}
		}
	}

	public void tryEscape() {
		if (isHorizontal()) {
			GameScreen.setScaleFactor(4);
			transitionBasic(21);
		}
	}

	public int getSightRange() {
		// The state overrides take priority over the horizontal check. State 17 gives 1024 and
		// state 3 gives 512 even when isHorizontal is true.
		int range = 2560;
		if (isHorizontal()) {
			range = 2048;
		}
		if (state == 17) {
			range = 1024;
		} else if (state == 3) {
			range = 512;
		}
		return range;
	}

    /*
    * Runs per-frame behaviour for several kinds of actor, each as a state machine over `state` and
    * the int slots in `data`, whose meaning differs between the update routines. Every update method
    * reads the current state and advances counters or timers kept in `data`. It then switches state
    * through a transition helper such as transitionCombat, transitionFlagged, transitionPaused,
    * transitionLocked or enterState2. The routines share global state on GameScreen (player,
    * blockMask, baseScore, counters2, gameOverFlag, the camera) and often react to the player's state
    * or its `partner` link. World positions are shifted right by 8 when converted to pixel or slot
    * units.
    */

    /**
     * Advances the combat AI one frame. It returns at once when paused, when updateMove reports
     * the frame handled, or when a warp is ready. Otherwise it only acts once data[18] is non-zero
     * or the actor is in state 0; until then it waits for containsTile(4), which sets data[18] to
     * 1 so the AI starts on a later frame.
     */
    public void updateAi2() {
        if (isPaused() || updateMove() || isWarpReady()) {
            return;
        }
        int[] iArr = this.params;
        if (iArr[18] != 0 || this.state == 0) {
            this.target = GameScreen.player;
            // canAct2 gates only shooting and the interaction check; the state switch below still
            // runs when it is false.
            if (canAct2()) {
                hitNearbyEnemy();
                hitByPlayerAttack();
                int iTryInteract = tryInteract();
                // A result of 1 or 4 with data[1] at or below zero sends the actor to state 14.
                // Result 4 with no `partner` instead pays out at the current position and removes the
                // actor, returning so nothing more runs on it this frame. Result 2 starts state 2.
                if ((iTryInteract == 1 || iTryInteract == 4) && iArr[1] <= 0) {
                    if (iTryInteract != 4 || this.partner != null) {
                        transitionCombat(14);
                    } else {
                        collectReward(this.posX, this.posY);
                        markDead();
                        return;
                    }
                } else if (iTryInteract == 2) {
                    transitionCombat(2);
                }
            }
            int i = this.state;
            // Any state other than 14, 18 or 5 with data[1] at or below zero is sent to state 14.
            if (!(i == 14 || i == 18 || i == 5 || iArr[1] > 0)) {
                transitionCombat(14);
            }
            // States that leave with `break approach` skip the shared walk code after the switch.
            // States 6 and 7 use a plain `break`, which leaves only the switch and so falls into
            // that walk code.
            approach:
            {
                switch (this.state) {
                    case 0:
                        // A positive data[6] is a script id; its script is looked up by index,
                        // loaded and activated once, on entry.
                        if (iArr[6] > 0) {
                            this.script = new ScriptTask();
                            this.script.loadScript(ScriptTask.indexOfId(iArr[6]));
                            this.script.activate();
                        }
                        if (isTypeSix()) {
                            transitionCombat(21);
                            break approach;
                        }
                        // State 1 adds one to data[13] and acts once it reaches data[14].
                        // Presetting data[13] to data[14] makes the first decision happen on the
                        // first frame. For style 3 the preset is -32 when the player is in state
                        // 74, otherwise 0. With data[14] = 20 that is a wait of 52 or 20 frames.
                        iArr[13] = iArr[14];
                        int i3 = iArr[10];
                        // data[10] selects the attack style; styles 3 and 4 summon a partner
                        // before starting.
                        if (i3 == 3 || i3 == 4) {
                            if (i3 == 3) {
                                iArr[13] = (GameScreen.player.state == 74 ? -16 : 0) * 2;
                            }
                            summonPartner();
                        }
                        transitionCombat(1);
                        break approach;
                    case 1:
                        iArr[13] = iArr[13] + 1;
                        // Styles 0 and 4 start walking (state 7). Style 2 attacks only within 320
                        // of the target, choosing state 10 or 11 by data[9]. Style 3 needs
                        // overlapsTile(0). Other styles act only while carrying and while the
                        // target is in state 47–49. When no condition holds, data[13] keeps rising
                        // and the check repeats each frame.
                        if (iArr[13] >= iArr[14]) {
                            int i4 = iArr[10];
                            if (i4 == 0) {
                                transitionCombat(7);
                            } else if (i4 == 2) {
                                if (GameScreen.distanceBetween(this, this.target) <= 320) {
                                    if (iArr[9] == 0) {
                                        transitionCombat(10);
                                    } else {
                                        transitionCombat(11);
                                    }
                                }
                            } else if (i4 == 3) {
                                if (overlapsTile(0)) {
                                    transitionCombat(11);
                                }
                            } else if (i4 == 4) {
                                transitionCombat(7);
                            } else if (isCarrying()) {
                                Actor actor = this.target;
                                if (actor.state == 47 || actor.state == 48 || actor.state == 49) {
                                    if (overlapsTile(0)) {
                                        transitionCombat(10);
                                    }
                                }
                            }
                        }
                        break approach;
                    case 2:
                        // Lowers data[3] by 5 per frame to a floor of 40, then moves on to state
                        // 3. From 100 that is 12 lowering frames, with the switch on the 13th.
                        if (iArr[3] > 40) {
                            iArr[3] = iArr[3] - 5;
                            if (iArr[3] < 40) {
                                iArr[3] = 40;
                            }
                            break approach;
                        }
                        transitionCombat(3);
                        break approach;
                    case 3:
                        // setTargetPos's boolean result decides whether child flags are refreshed
                        // this frame.
                        if (setTargetPos(129, this.posX, this.hitBox[1])) updateChildFlags();
                        if (tryCapture()) {
                            transitionCombat(5);
                            clearLinkedFlags();
                            break approach;
                        }
                        // data[19] counts frames spent in state 3; after 150 without a capture the
                        // actor gives up and goes to state 4.
                        iArr[19] = iArr[19] + 1;
                        if (iArr[19] >= 150) {
                            transitionCombat(4);
                            clearLinkedFlags();
                            break approach;
                        }
                        // Every 16 frames a new diagonal direction is rolled: ±512 on each axis,
                        // with facing taken from the sign of velX.
                        iArr[20] = iArr[20] + 1;
                        if (iArr[20] >= 16) {
                            iArr[20] = 0;
                            this.velX = (GameScreen.rollChance() ? 1 : -1) * 512;
                            this.velY = (GameScreen.rollChance() ? 1 : -1) * 512;
                            setFacing(this.velX < 0);
                            break approach;
                        }
                        // When moveAndRevert returns false, data[20] is set to 16 so the next
                        // frame rolls a new direction at once.
                        if (!moveAndRevert()) iArr[20] = 16;
                        break approach;
                    case 4:
                        // Mirrors state 2: raises data[3] by 5 per frame, capped at 100, then
                        // resets the wait so state 1 decides on its first frame.
                        if (iArr[3] < 100) {
                            iArr[3] = iArr[3] + 5;
                            if (iArr[3] > 100) iArr[3] = 100;
                            break approach;
                        }
                        iArr[13] = iArr[14];
                        iArr[3] = 100;
                        transitionCombat(1);
                        break approach;
                    case 5:
                    case 14:
                        // With no group, a data[17] of 1 triggers a single randomizeDirection. In
                        // a group, data[17] is passed to triggerLinked and set to -1 once that
                        // call returns true.
                        if (this.groupId == -1) {
                            if (iArr[17] == 1) {
                                iArr[17] = 0;
                                dropLoot();
                            }
                        } else if (triggerLinked(iArr[17], true)) {
                            iArr[17] = -1;
                        }
                        // After the animation ends the actor is drawn one layer below the target
                        // if they share a layer. Without `partner`, data[22] counts 16 more frames
                        // before removal. If carrying, the reward drops at ground level and the
                        // actor is removed.
                        if (this.sprite2.isFinished()) {
                            if (this.layer == this.target.layer) this.layer = this.target.layer - 1;
                            if (this.partner == null) {
                                iArr[22] = iArr[22] + 1;
                                if (iArr[22] >= 16) markDead();
                            }
                            if (isCarrying()) {
                                collectReward(this.posX, getMidY(0));
                                markDead();
                            }
                        }
                        dismissPartner();
                        break approach;
                    case 6:
                        // Keeps heading for the target and hit-testing it at range 6<<8 while the
                        // hit box lies outside blockMask. Once inside, the path is cleared and
                        // walking (state 7) begins. Both branches fall into the walk code below.
                        moveTo(this.target.posX, this.target.posY);
                        if (!GameScreen.rectContains(this.hitBox, GameScreen.blockMask)) {
                            hitTest(this.target.posX, this.target.posY, 6 << 8);
                            break;
                        }
                        clearPath();
                        transitionCombat(7);
                        break;
                    case 7:
                        break;
                    case 8:
                        moveTo(this.target.posX, this.target.posY);
                        // State 8 tracks the target until its animation ends, then state 9 counts
                        // data[11] up to data[12] frames before firing in state 10.
                        if (this.sprite2.isFinished()) {
                            transitionCombat(9);
                            iArr[11] = 0;
                        }
                        break approach;
                    case 9:
                        moveTo(this.target.posX, this.target.posY);
                        iArr[11] = iArr[11] + 1;
                        if (iArr[11] >= iArr[12]) transitionCombat(10);
                        break approach;
                    case 10:
                    case 11:
                        fireShot();
                        // Resetting data[13] to 0 makes state 1 wait the full data[14] frames
                        // before the next decision, unlike the first entry, which decides at once.
                        if (this.sprite2.isFinished()) {
                            iArr[13] = 0;
                            transitionCombat(1);
                        }
                        break approach;
                    case 12:
                        moveTo(this.target.posX, this.target.posY);
                        // Spawns one child of kind 33 as the anchor. When it reports dead, the
                        // anchor is dropped and the actor returns to state 1 with a full wait.
                        if (this.anchor == null) {
                            this.anchor = GameScreen.spawnSimple(this.posX, this.posY, 33, isMirrored());
                            break approach;
                        }
                        if (this.anchor.isDead()) {
                            this.anchor = null;
                            iArr[13] = 0;
                            transitionCombat(1);
                        }
                        break approach;
                    case 13:
                        // Only an actor without `partner` moves itself here; either way it is clamped
                        // to its anchor until the animation ends.
                        if (this.partner == null) moveAndRevert();
                        clampToAnchor();
                        if (this.sprite2.isFinished()) {
                            transitionCombat(1);
                            this.velX = 0;
                        }
                        break approach;
                    case 15:
                        if (this.sprite2.isFinished()) transitionCombat(16);
                        break approach;
                    case 16:
                        // While the player's linkedActor is this actor, edge hits are applied each
                        // frame; otherwise the game-over flag and linked flags are cleared.
                        if (GameScreen.player.linkedActor == this) {
                            handleEdgeHit(97);
                        } else {
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        if (this.sprite2.isFinished()) {
                            transitionCombat(19);
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                            break approach;
                        }
                        // A positive claimReward result marks data[4], sets the scale factor to 4,
                        // adds 40 to baseScore and one to counters2[0], then enters state 18.
                        if (claimReward() > 0) {
                            iArr[4] = 1;
                            GameScreen.setScaleFactor(4);
                            transitionCombat(18);
                            GameScreen.baseScore += 40;
                            int[] counters = GameScreen.counters2;
                            counters[0] = counters[0] + 1;
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        break approach;
                    case 17:
                        if (this.sprite2.isFinished()) {
                            // Finishing frame 25 plays animation 26 once and snaps the actor onto
                            // the player. Finishing any other frame goes to state 16. While frame
                            // 25 is showing, velocity is applied each frame.
                            if (getCurrentFrame() == 25) {
                                playAnimation(26, 1);
                                resetMovement();
                                this.posX = GameScreen.player.posX;
                                this.posY = GameScreen.player.posY;
                            } else {
                                transitionCombat(16);
                            }
                        }
                        if (getCurrentFrame() == 25) {
                            applyVelocity();
                        }
                        break approach;
                    case 18:
                        if (this.sprite2.isFinished()) {
                            // The state is assigned directly, so transitionCombat is skipped on
                            // this change.
                            this.state = 14;
                            GameScreen.resetTimer();
                        }
                        break approach;
                    case 19:
                        if (this.sprite2.isFinished()) {
                            transitionCombat(1);
                        }
                        break approach;
                    case 20:
                        moveAndRevert();
                        // Brakes by 512 per frame toward zero. A velX of 1280 becomes 768 and then
                        // 256; 256 is within 512, so it is zeroed on the second frame.
                        this.velX += this.velX > 0 ? -512 : 512;
                        clampToAnchor();
                        if (MathUtil.abs(this.velX) <= MathUtil.abs(512)) {
                            this.velX = 0;
                            // Once stopped, data[1] at or below zero scores 40 and one in
                            // counters2[0], then enters state 14 directly. Otherwise it waits for
                            // the animation and goes to state 16.
                            if (iArr[1] <= 0) {
                                GameScreen.baseScore += 40;
                                int[] counters2 = GameScreen.counters2;
                                counters2[0] = counters2[0] + 1;
                                this.state = 14;
                            } else if (this.sprite2.isFinished()) {
                                transitionCombat(16);
                            }
                        }
                        break approach;
                    case 21:
                        if (isNearPlayer2()) {
                            transitionCombat(23);
                            break approach;
                        }
                        usePortal();
                        break approach;
                    case 22:
                        if (isNearPlayer2()) {
                            transitionCombat(23);
                            break approach;
                        }
                        // Counts data[13] down and returns to state 21 at zero, unless the player
                        // comes near first.
                        iArr[13] = iArr[13] - 1;
                        if (iArr[13] <= 0) transitionCombat(21);
                        break approach;
                    case 23:
                        // data[26] ends state 23 after 32 frames, restoring prevState. data[27]
                        // counts frames the player spends near the actor; it is not reset when the
                        // player steps away, so 16 near frames within the window start the normal
                        // game.
                        iArr[26] = iArr[26] + 1;
                        if (iArr[26] >= 32) {
                            transitionCombat(this.prevState);
                            iArr[26] = 0;
                            iArr[27] = 0;
                            clearEffect();
                        }
                        if (isNearPlayer2()) {
                            iArr[27] = iArr[27] + 1;
                            if (iArr[27] >= 16) {
                                GameScreen.startNormalGame();
                            }
                        }
                        break approach;
                    default:
                        break approach;
                }
                // States 6 and 7 walk toward the target and pick an attack once it is in range
                moveTo(this.target.posX, this.target.posY);
                // Outside blockMask, the actor goes back to state 6. Style 4 looks for a free cell
                // beside the target and enters state 12 on a hit within 10<<8. Other styles use
                // range 6<<8 and enter state 8 when data[9] is 0, or state 11 otherwise.
                if (!GameScreen.rectContains(this.hitBox, GameScreen.blockMask)) {
                    transitionCombat(6);
                } else if (iArr[10] == 4) {
                    int[] flagCoord = findFreeCellBeside(this.target, 6);
                    if (hitTest(flagCoord[0], flagCoord[1], 10 << 8)) transitionCombat(12);
                } else {
                    int[] tileCoord = findFreeCellBeside(this.target, 6);
                    if (hitTest(tileCoord[0], tileCoord[1], 6 << 8)) {
                        if (iArr[9] == 0) {
                            transitionCombat(8);
                        } else {
                            transitionCombat(11);
                        }
                    }
                }
            }
            // These run every active frame after the switch, including frames where a state broke
            // out early; only the early return after removal skips them.
            followPlatform();
            moveTowardTarget();
            checkGrabHint();
        } else if (containsTile(4)) {
            iArr[18] = 1;
        }
    }

    public Actor cloneAtPos() {
        // Spawns a linked actor at this actor's position; startFling uses it as `partner`.
        return spawnLinked(this.posX, this.posY, 1, 1, true);
    }

    public void startFling() {
        // `partner` is created only the first time. Each fling puts it in state 4 and sets velX to
        // 1280 pointing toward the target's side.
        if (this.partner == null) this.partner = cloneAtPos();
        this.partner.state = 4;
        this.velX = this.posX > this.target.posX ? -1280 : 1280;
        moveTo(this.target.posX, this.target.posY);
    }

    public void clampOffsets(int[] iArr) {
        // Clamps x into blockMask[0]..blockMask[2] and y into blockMask[1]..blockMask[3], writing
        // in place; the array needs at least two entries.
        iArr[0] = GameScreen.clampInt(iArr[0], GameScreen.blockMask[0], GameScreen.blockMask[2]);
        iArr[1] = GameScreen.clampInt(iArr[1], GameScreen.blockMask[1], GameScreen.blockMask[3]);
    }

    public void followAnchor() {
        switch (this.state) {
            case 0:
                transitionLocked(1);
                break;
            case 2:
                // While the player's `partner` is this actor, it rides on anchor2 and drains data[8]
                // by the time step, floored at 0. Otherwise it follows anchor2 if there is one, or
                // falls back to state 1.
                if (GameScreen.player.partner == this) {
                    this.posX = this.anchor2.posX + 0;
                    this.posY = this.anchor2.posY + 0;
                    int[] iArr4 = this.params;
                    iArr4[8] = iArr4[8] - MathUtil.frameTime;
                    if (this.params[8] < 0) {
                        this.params[8] = 0;
                    }
                    break;
                }
                Actor actor = this.anchor2;
                if (actor != null) {
                    this.posX = actor.posX;
                    this.posY = this.anchor2.posY;
                    break;
                }
                transitionLocked(1);
                break;
            default:
                break;
        }
    }

    public void snapToCarrier() {
        Actor carrier = GameScreen.player.partner;
        if (carrier != null) {
            // Only a carrier whose kind is 36 pulls this actor onto its position and resets its
            // facing with setFacing(false).
            if (carrier.kind == 36) {
                this.posX = carrier.posX;
                this.posY = carrier.posY;
                setFacing(false);
            }
        }
    }

    public void exportPosition() {
        // Bits 1, 2, 4 and 8 of data[4] pick which hitBox2 edge goes into the matching player
        // Hero.heroBounds entry. For example, data[4] = 5 writes slots 0 and 2 only.
        if ((this.params[4] & 1) != 0) {
            int[] iArr = Hero.heroBounds;
            iArr[0] = this.hitBox2[0] >> 8;
        }
        if ((this.params[4] & 2) != 0) {
            int[] iArr2 = Hero.heroBounds;
            iArr2[1] = this.hitBox2[1] >> 8;
        }
        if ((this.params[4] & 4) != 0) {
            int[] iArr3 = Hero.heroBounds;
            iArr3[2] = this.hitBox2[2] >> 8;
        }
        if ((this.params[4] & 8) != 0) {
            int[] iArr4 = Hero.heroBounds;
            iArr4[3] = this.hitBox2[3] >> 8;
        }
    }

    public void trackMovement() {
        int[] iArr = this.params;
        iArr[10] = this.posX;
        iArr[11] = this.posY;
        // Path speed is data[9] * 512 per time step. Result 2 enters state 2, result 1 enters
        // state 4 unless already in 4 or 5, and result 0 enters state 3; none of them re-enters
        // the current state.
        int iAdvancePath = advancePath(this.params[9] * 512, MathUtil.frameTime);
        if (iAdvancePath != 2 || this.state == 2) {
            if (iAdvancePath != 1 || this.state == 4 || this.state == 5) {
                if (iAdvancePath == 0 && this.state != 3) transitionFlagged(3);
            } else {
                transitionFlagged(4);
            }
        } else {
            transitionFlagged(2);
        }
        this.params[10] = this.posX - this.params[10];
        this.params[11] = this.posY - this.params[11];
    }

    public boolean isFull() {
        // True only when data[0] is exactly 100.
        return this.params[0] == 100;
    }

    public void updateInteraction() {
        switch (this.state) {
            case 0:
                // Setup stores the bottom edge of hitBox2 in data[12]. A zero data[1] waits for
                // the player in state 1; any other value starts moving in state 3.
                updateBounds(1);
                this.params[12] = this.hitBox2[3];
                if (this.params[1] == 0) {
                    transitionFlagged(1);
                    break;
                } else {
                    transitionFlagged(3);
                    break;
                }
            case 1:
                // The player is locked on once its hitBox2 lies within this actor's hitBox2.
                if (GameScreen.rectContains(GameScreen.player.hitBox2, this.hitBox2)) {
                    GameScreen.player.setLockTarget(this);
                    transitionFlagged(3);
                    break;
                }
                break;
            case 2:
                // Displacement is zeroed so nothing relying on the per-frame delta moves while
                // this actor is stationary.
                this.params[10] = 0;
                this.params[11] = 0;
                if (GameScreen.player.partner == this) {
                    GameScreen.player.setHoverTarget(this);
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    exportPosition();
                    break;
                }
                break;
            case 3:
                this.params[12] = this.hitBox2[3];
                trackMovement();
                updateBounds(1);
                // Locks the player when it is contained and in state 33. If it only overlaps, sits
                // further left and is in state 33, the player is locked and also put in state 53.
                if (GameScreen.rectContains(GameScreen.player.hitBox2, this.hitBox2) && GameScreen.player.state == 33) {
                    GameScreen.player.setLockTarget(this);
                } else if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2) && GameScreen.player.hitBox2[0] < this.hitBox2[0] && GameScreen.player.state == 33) {
                    GameScreen.player.setLockTarget(this);
                    GameScreen.player.setState(53);
                }
                if (GameScreen.player.partner == this) {
                    // While the player's `partner` is this actor, all four hitBox2 edges, shifted
                    // right by 8, are mirrored into the player's wagonSlots every frame.
                    int[] iArr = GameScreen.player.wagonSlots;
                    iArr[0] = this.hitBox2[0] >> 8;
                    int[] iArr2 = GameScreen.player.wagonSlots;
                    iArr2[1] = this.hitBox2[1] >> 8;
                    int[] iArr3 = GameScreen.player.wagonSlots;
                    iArr3[2] = this.hitBox2[2] >> 8;
                    int[] iArr4 = GameScreen.player.wagonSlots;
                    iArr4[3] = this.hitBox2[3] >> 8;
                    break;
                }
                break;
            case 4:
                trackMovement();
                transitionFlagged(5);
                break;
            case 5:
                trackMovement();
                if (GameScreen.player.partner == this) {
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    exportPosition();
                }
                // A contained player in state 33, 2, 3 or 1 is locked on. Otherwise, if the
                // player's `partner` is this actor and the player is not in state 50–52, 55 or 56,
                // the link is released and the player's movement and camera are reset.
                if (GameScreen.rectContains(GameScreen.player.hitBox2, this.hitBox2) && (GameScreen.player.state == 33 || GameScreen.player.state == 2 || GameScreen.player.state == 3 || GameScreen.player.state == 1)) {
                    GameScreen.player.setLockTarget(this);
                    break;
                } else if (GameScreen.player.partner == this && GameScreen.player.state != 50 && GameScreen.player.state != 51 && GameScreen.player.state != 52 && GameScreen.player.state != 55 && GameScreen.player.state != 56) {
                    GameScreen.player.partner = null;
                    GameScreen.player.resetMovement();
                    GameScreen.player.refreshLinks();
                    GameScreen.setCameraState(1);
                    break;
                }
                break;
        }
        // Velocity is applied in every state, after the state logic.
        applyVelocity();
    }

    public void updateWalk() {
        switch (this.state) {
            case 0:
                this.path = findEntityById(this.params[1]);
                updateBounds(0);
                updateBounds(1);
                // When hitBox2 is off the map, grid cell 0 is written at the tile index, in
                // 40-unit cells. For example, posX 20480 >> 8 = 80 gives tile 2.
                if (!GameScreen.isZeroRect(this.hitBox2)) GameScreen.setGridCell(0, (this.posX >> 8) / 40, (this.posY >> 8) / 40);
                enterState2(1);
                break;
            case 1:
                // A path advance returning 0 refreshes bounds 0. The wait starts once the player
                // is in range of `bounds`.
                if (advancePath(this.params[2] * 512, MathUtil.frameTime) == 0) updateBounds(0);
                if (inRangeOf(this.bounds, GameScreen.player)) enterState2(2);
                break;
            case 2:
                int[] iArr = this.params;
                // data[4] counts down by the time step and must go below zero, so a value of
                // exactly 0 waits one more frame.
                iArr[4] = iArr[4] - MathUtil.frameTime;
                if (this.params[4] < 0) {
                    enterState2(3);
                    break;
                }
                break;
            case 3:
                if (this.sprite2.isFinished()) markDead();
                break;
        }
    }

    public void updateIdle3() {
        switch (this.state) {
            case 0:
                // Setup fetches the path node named by data[0]; states 1 and 2 then advance along
                // it at data[1] per time step, unscaled, unlike the other callers that multiply by
                // 512.
                leaveState(2);
                this.path = findEntityById(this.params[0]);
                this.swayOffset = -100;
                break;
            case 1:
            case 2:
                advancePath(this.params[1], MathUtil.frameTime);
                break;
        }
    }

    public void handleCollision() {
        if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox)) {
            // data[6] names a second actor whose animation is driven here. Near the player it
            // moves 12 or a finished 17 to 16, and a finished 16 to a looping 11. Away from the
            // player the cycle reverses: 11 or a finished 16 go to 17, and a finished 17 goes to a
            // looping 12.
            Actor entity = GameScreen.findEntityById(this.params[6]);
            int currentFrame = entity.getCurrentFrame();
            if (currentFrame == 17) {
                if (entity.sprite2.isFinished()) entity.playAnimation(16, 1);
            } else if (currentFrame == 12) {
                entity.playAnimation(16, 1);
            } else if (currentFrame == 16 && entity.sprite2.isFinished()) {
                entity.playAnimation(11, -1);
            }
            // Entry needs the player inside hitBox2 while the driven actor shows frame 16 or 11.
            // Nothing happens while the counter is rising.
            if (GameScreen.rectsOverlap(GameScreen.player.hitBox2, this.hitBox2) && (currentFrame == 16 || currentFrame == 11)) {
                if (GameScreen.isCounterRising()) return;
                // A full counter moves the player to the path node in data[7] and removes the
                // current focus object, clearing its alignments. It then centres the view, sets
                // player state 82, starts falling and plays animation 10 once on the actor in
                // data[9].
                if (GameScreen.isCounterFull()) {
                    PathNode pathNodeFindEntityById = findEntityById(this.params[7]);
                    GameScreen.player.path = pathNodeFindEntityById;
                    GameScreen.player.posX = pathNodeFindEntityById.x;
                    GameScreen.player.posY = pathNodeFindEntityById.y;
                    if (GameScreen.focusObject != null) {
                        GameScreen.focusObject.markDead();
                        GameScreen.clearFourSlots(GameScreen.alignments);
                    }
                    GameScreen.centerView();
                    GameScreen.player.setState(82);
                    GameScreen.startFalling();
                    Actor entity2 = GameScreen.findEntityById(this.params[9]);
                    if (entity2 != null) entity2.playAnimation(10, 1);
                    return;
                }
                if (currentFrame == 11 || currentFrame == 16) {
                    // If the counter is neither rising nor full, rising starts and the player
                    // enters state 81.
                    GameScreen.startRising();
                    GameScreen.player.setState(81);
                    return;
                }
                return;
            }
            return;
        }
        Actor entity3 = GameScreen.findEntityById(this.params[6]);
        if (entity3 != null) {
            int currentFrame2 = entity3.getCurrentFrame();
            if (currentFrame2 == 11) {
                entity3.playAnimation(17, 1);
            } else if (currentFrame2 == 16) {
                if (entity3.sprite2.isFinished()) entity3.playAnimation(17, 1);
            } else if (currentFrame2 == 17 && entity3.sprite2.isFinished()) {
                entity3.playAnimation(12, -1);
            }
        }
    }

    public void updateFloatMotion() {
        // The action phase drives a horizontal speed controller; outside it the actor runs a fixed
        // intro and outro on screen column 427.
        if (GameScreen.isMapFlagB()) {
            switch (this.state) {
                case 0:
                    this.pixelY = 0;
                    saveHome();
                    // Cruising speed is 2816. Setup saves home, sets flag 4 and opens with a
                    // slow-down phase (state 6).
                    this.velX = 2816;
                    setFlag(4);
                    transitionPaused(6);
                    break;
                case 3:
                    // steer the speed back toward the cruising value
                    if (this.velX == 2816) {
                        this.accel = 0;
                    } else {
                        this.accel = this.velX > 2816 ? -1024 : 1280;
                    }
                    if (isNearTarget()) {
                        transitionPaused(7);
                    }
                    break;
                case 5:
                    this.accel = 1280;
                    // data[2] times the speed-up phase against data[3], and data[4] times the
                    // slow-down phase against data[5]; both return to cruising (state 3) and reset
                    // their timer.
                    this.params[2] += MathUtil.frameTime;
                    if (this.params[2] >= this.params[3]) {
                        this.params[2] = 0;
                        transitionPaused(3);
                    }
                    break;
                case 6:
                    this.accel = -1024;
                    this.params[4] += MathUtil.frameTime;
                    if (this.params[4] >= this.params[5]) {
                        this.params[4] = 0;
                        transitionPaused(3);
                    }
                    break;
                case 7:
                    if (isNearTarget()) {
                        // The two effect sprites are created once per stay near the target and
                        // dropped as soon as it leaves. The player's linked effect switches
                        // between animations 185 and 184 to match.
                        if (this.effectSprite == null) {
                            this.effectSprite = new Sprite(GameScreen.actorPool[24], this.pixelX, this.pixelY);
                            this.effectSprite.setAnimation(3, -1);
                            GameScreen.playSound(11);
                        }
                        if (this.overlaySprite == null) {
                            this.overlaySprite = new Sprite(GameScreen.actorPool[24], this.pixelX, this.pixelY);
                            this.overlaySprite.setAnimation(17, -1);
                        }
                        // Every 16th frame adds 20 to data[8], so from 0 it reaches the 60 cap
                        // after three ticks, about 48 frames. It then resets to state 0, fires the
                        // linked trigger in data[9] and returns, skipping this frame's movement.
                        if (MathUtil.frameCounter % 16 == 0) {
                            this.params[8] += 20;
                            GameScreen.playSound(11);
                        }
                        if (this.params[8] >= 60) {
                            this.params[8] = 60;
                            this.effectSprite = null;
                            this.overlaySprite = null;
                            transitionPaused(0);
                            triggerLinked(this.params[9], false);
                            return;
                        }
                        if (GameScreen.player.partner != null && GameScreen.player.partner.effectSprite != null) {
                            GameScreen.player.partner.effectSprite.setAnimation(185, -1);
                        }
                    } else {
                        this.effectSprite = null;
                        this.overlaySprite = null;
                        if (GameScreen.player.partner != null && GameScreen.player.partner.effectSprite != null) {
                            GameScreen.player.partner.effectSprite.setAnimation(184, -1);
                        }
                    }
                    // data[6] times the stay in state 7 against data[7], then randomly picks
                    // speeding up or slowing down. The speed itself is held at 2816 while in this
                    // state.
                    this.params[6] += MathUtil.frameTime;
                    if (this.params[6] >= this.params[7]) {
                        this.params[6] = 0;
                        if (GameScreen.rollChance()) {
                            transitionPaused(5);
                        } else {
                            transitionPaused(6);
                        }
                        this.effectSprite = null;
                        this.overlaySprite = null;
                    }
                    this.velX = 2816;
                    break;
                default:
                    break;
            }
            // Whatever the state set, speed is kept within 512..5120 before being applied.
            this.velX = GameScreen.clampInt(this.velX, 512, 5120);
            applyVelocity();
            saveHome();
            // keep the screen position within one screen width either side
            if (this.pixelX <= -854) {
                this.pixelX = -854;
            } else if (this.pixelX >= 1708) {
                this.pixelX = 1708;
            }
            syncPositionFromGrid();
            // Route seeking runs only in the action phase, after the screen position is refreshed.
            seekRoute();
        } else {
            saveHome();
            switch (this.state) {
                case 0:
                    this.pixelX = 427;
                    this.pixelY = -50;
                    // Presetting data[0] to data[1] means the first settled frame in state 3 goes
                    // straight to state 4. Later visits start from 0 and wait data[1] settled
                    // frames.
                    this.params[0] = this.params[1];
                    transitionPaused(1);
                    break;
                case 1:
                    this.pixelX = 427;
                    // Slides in 2 pixels per frame from -50, so it reaches 0 after 25 frames;
                    // state 2 slides back out the same way and sets flag 32 when done.
                    this.pixelY += 2;
                    if (this.pixelY >= 0) {
                        transitionPaused(3);
                    }
                    break;
                case 2:
                    this.pixelX = 427;
                    this.pixelY -= 2;
                    if (this.pixelY <= -50) {
                        transitionPaused(0);
                        setFlag(32);
                    }
                    break;
                case 3:
                    this.pixelX = 427;
                    this.pixelY = 0;
                    // Until the camera settles, it keeps scrolling toward column 427 at the hover
                    // unit's height. Once settled, player state 60 sends the actor out through
                    // state 2.
                    if (GameScreen.isMapFlagA()) {
                        this.effectSprite = null;
                        if (GameScreen.player.state == 60) {
                            transitionPaused(2);
                            break;
                        }
                        if (++this.params[0] >= this.params[1]) {
                            transitionPaused(4);
                            this.params[0] = 0;
                        }
                        break;
                    }
                    GameScreen.setScrollTarget(GameScreen.toPixelX(427), GameScreen.hoverUnit.posY);
                    break;
                case 4:
                    this.pixelX = 427;
                    this.pixelY = 0;
                    // The one-shot animation 2 plays first. When it finishes, the effect switches
                    // to a looping 3 and the camera scrolls to (427, 430), unless the player is in
                    // state 60, which starts the slide-out.
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(GameScreen.actorPool[24], this.pixelX, this.pixelY);
                        this.effectSprite.setAnimation(2, 1);
                        GameScreen.playSound(11);
                    }
                    if (this.effectSprite != null && this.effectSprite.isFinished()) {
                        if (GameScreen.player.state == 60) {
                            transitionPaused(2);
                            break;
                        }
                        this.effectSprite.setAnimation(3, -1);
                        GameScreen.setScrollTarget(GameScreen.toPixelX(427), GameScreen.toPixelY(430));
                        GameScreen.quitToMenu();
                        transitionPaused(3);
                    }
                    break;
                default:
                    break;
            }
            syncPositionFromGrid();
        }
    }

    public boolean isActivated() {
        // data[18] is the flag updateAi2 sets to 1 once containsTile(4) holds.
        return this.params[18] == 1;
    }

    public boolean isInteractive() {
        // False in states 0, 7, 8 and 11, and true in every other state.
        return (this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8) ? false : true;
    }

    public void spawnEffect() {
        interact(this.target, 5, 0, 0, 0, 20);
    }

    // Stores the start point, the arc apex above both actors and the landing point beside the target
    public void computeScreenCoords() {
        // data[11] is reset to 0 before the seven points are refreshed. An activated actor gets
        // view coordinates; otherwise positions are converted with fromFixed, and the midpoint is
        // taken before conversion.
        this.params[11] = 0;
        if (isActivated()) {
            this.params[12] = GameScreen.toTileX(this.posX);
            this.params[13] = GameScreen.toTileY(this.posY);
            this.params[14] = GameScreen.toTileX((this.target.posX + this.posX) / 2);
            // The apex sits 80 above whichever actor is higher, the one with the smaller y.
            this.params[15] = GameScreen.toTileY(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80;
            // The landing point lies 40 beyond the target, away from this actor. For example,
            // starting at x 100 with the target at 300 gives start 100, apex x 200 and landing
            // 340.
            int offset = this.posX <= this.target.posX ? 40 : -40;
            this.params[16] = offset + GameScreen.toTileX(this.target.posX);
            this.params[17] = GameScreen.toTileY(this.target.posY);
        } else {
            this.params[12] = MathUtil.toPixels(this.posX);
            this.params[13] = MathUtil.toPixels(this.posY);
            this.params[14] = MathUtil.toPixels((this.target.posX + this.posX) / 2);
            this.params[15] = MathUtil.toPixels(this.posY <= this.target.posY ? this.posY : this.target.posY) - 80;
            int offset = this.posX <= this.target.posX ? 40 : -40;
            this.params[16] = offset + MathUtil.toPixels(this.target.posX);
            this.params[17] = MathUtil.toPixels(this.target.posY);
        }
    }

    public int getTileRange() {
        // 6 << 8 = 1536, the same range updateAi2 passes to hitTest when closing on the target.
        return 6 << 8;
    }

    /*
    * Runs the per-frame behaviour of actors that chase GameScreen.player, using two integer state
    * machines, tickAi and updateBehavior2. Each tick sets the target to the player and branches on
    * state. It moves to a new state through transitionTimed or transitionWorker, most often once
    * sprite2 reports its animation done. The params array holds each actor's tunables and counters,
    * and each machine uses its slots differently, for example as the steps of a curved jump. The
    * static arrays sharedPath, altTargets and historyBuf are shared by every actor. updateEffects
    * fires hits, projectiles and spawns on set states and animation frames, and steerToward runs
    * after every active updateBehavior2 tick.
    */
    /**
     * Five records of four ints (posX, posY, current frame, frame index), oldest at slots 0..3 and
     * newest at 16..19; being static, all actors write the same trail.
     */
    public static int[] historyBuf = new int[20];

    /**
     * Does nothing while isPaused, updateMove or isWarpReady claims the frame. An actor with
     * params[10] at 0 outside state 0 stays dormant until containsTile(4) sets params[10] to 1.
     */
    public void tickAi() {
        if (!isPaused() && !updateMove() && !isWarpReady()) {
            if (this.params[10] == 0 && this.state != 0) {
                if (containsTile(4)) {
                    this.params[10] = 1;
                }
            } else {
                this.target = GameScreen.player;
                // Checked before the switch in every state, so a hit or a capture sends the actor
                // to state 11 at any time; the switch then reads whatever state transitionTimed
                // leaves.
                if (isInteractive() && ((tryInteract() == 1 && this.params[1] <= 0) || tryCapture())) {
                    transitionTimed(11);
                }
                switch (this.state) {
                    // One-time setup. Copying params[8] into params[7] primes the state-1 cooldown
                    // so its check passes on the next tick: with params[8] = 30, params[7] becomes
                    // 30, then ++ gives 31 >= 30.
                    case 0:
                        if (this.params[4] > 0) {
                            this.effect2 = new ScriptTask();
                            this.effect2.loadScript(ScriptTask.indexOfId(this.params[4]));
                            this.effect2.activate();
                        }
                        this.params[7] = this.params[8];
                        transitionTimed(1);
                        return;
                    case 1:
                        // params[7] counts ticks up to params[8]. After that, activated actors go
                        // to 7 only while overlapsTile(0) holds and keep waiting otherwise; other
                        // actors go to state 3.
                        if (++this.params[7] >= this.params[8]) {
                            if (isActivated()) {
                                if (overlapsTile(0)) {
                                    transitionTimed(7);
                                }
                                return;
                            }
                            transitionTimed(3);
                        }
                        return;
                    // break leaves the switch but not the method, so states 2 and 3 both reach the
                    // chase code below; state 2 clears its path and drops to 3 once hitBox matches
                    // blockMask.
                    case 2:
                        moveTo(this.target.posX, this.target.posY);
                        if (!GameScreen.rectContains(this.hitBox, GameScreen.blockMask)) {
                            hitTest(this.target.posX, this.target.posY, getTileRange());
                            break;
                        }
                        clearPath();
                        transitionTimed(3);
                        break;
                    case 3:
                        break;
                    case 4:
                        if (this.sprite2.isFinished()) {
                            transitionTimed(5);
                        }
                        return;
                    case 5:
                        // Pins the actor one layer above the target at the target's mode-1
                        // midpoint and spawns an effect every tick; this case never changes state
                        // itself.
                        this.layer = this.target.layer + 1;
                        this.target.updateBounds(1);
                        this.posX = this.target.getMidX(1);
                        this.posY = this.target.getMidY(1);
                        spawnEffect();
                        return;
                    case 6:
                        if (this.sprite2.isFinished()) {
                            transitionTimed(7);
                        }
                        return;
                    case 7:
                        this.layer++;
                        // params[11] counts steps 1 to 12 along the curve held in params[12..17],
                        // with t = step * curveScale / 12, so step 6 is halfway and step 12
                        // reaches curveScale. After step 12 the actor goes back to state 1 with
                        // params[7] = 0, so the full cooldown runs again.
                        if (++this.params[11] <= 12) {
                            MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], this.params[11] * MathUtil.curveScale / 12);
                            if (isActivated()) {
                                this.pixelX = MathUtil.resultX;
                                this.pixelY = MathUtil.resultY;
                                syncPositionFromGrid();
                            } else {
                                this.posX = MathUtil.toInt(MathUtil.resultX);
                                this.posY = MathUtil.toInt(MathUtil.resultY);
                            }
                            // Contact with the target is tested only on steps 8 to 12; overlapping
                            // bounds end the jump early in state 8.
                            if (this.params[11] >= 8) {
                                this.target.updateBounds(0);
                                updateBounds(0);
                                if (GameScreen.rectsOverlap(this.bounds, this.target.bounds)) {
                                    transitionTimed(8);
                                    this.layer--;
                                    return;
                                }
                            }
                            return;
                        }
                        transitionTimed(1);
                        this.params[7] = 0;
                        this.layer--;
                        return;
                    case 8:
                        // Snaps once to the target's mode-0 midpoint, offset by the target's velX,
                        // spawns the effect and moves on to the second curve in state 9.
                        this.layer = this.target.layer + 1;
                        this.target.updateBounds(0);
                        this.posX = this.target.getMidX(0) + this.target.velX;
                        this.posY = this.target.getMidY(0);
                        spawnEffect();
                        transitionTimed(9);
                        return;
                    case 9:
                        this.layer++;
                        // The same 12-step curve as state 7 but without the contact test; it
                        // always runs all 12 steps before going back to state 1 with a reset
                        // cooldown.
                        if (++this.params[11] <= 12) {
                            MathUtil.interpolate(this.params[12], this.params[13], this.params[14], this.params[15], this.params[16], this.params[17], this.params[11] * MathUtil.curveScale / 12);
                            if (isActivated()) {
                                this.pixelX = MathUtil.resultX;
                                this.pixelY = MathUtil.resultY;
                                syncPositionFromGrid();
                                return;
                            }
                            this.posX = MathUtil.toInt(MathUtil.resultX);
                            this.posY = MathUtil.toInt(MathUtil.resultY);
                            return;
                        }
                        transitionTimed(1);
                        this.params[7] = 0;
                        this.layer--;
                        return;
                    case 10:
                        // Applies knockback until the animation ends, then clears movement so no
                        // leftover velocity carries into state 1.
                        moveAndRevert();
                        if (this.sprite2.isFinished()) {
                            transitionTimed(1);
                            resetMovement();
                        }
                        return;
                    case 11:
                    case 12:
                        // params[9] is set to -1 once triggerLinked succeeds, so the linked
                        // trigger fires once; when the animation ends the actor drops one layer
                        // behind the target.
                        if (triggerLinked(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        if (this.sprite2.isFinished()) {
                            this.layer = this.target.layer - 1;
                        }
                        return;
                    default:
                        return;
                }
                // States 2 and 3 end up chasing the target
                moveTo(this.target.posX, this.target.posY);
                if (!GameScreen.rectContains(this.hitBox, GameScreen.blockMask)) {
                    transitionTimed(2);
                } else {
                    // Still inside blockMask: within distance 160, with the wrapped vertical pixel
                    // difference at most 40, and while GameScreen.isRunning(), the actor starts
                    // state 6. Leaving blockMask sends it back to state 2.
                    int dist = GameScreen.distanceBetween(this, this.target);
                    int angle = MathUtil.abs(this.target.pixelY - this.pixelY);
                    hitTest(this.target.posX, this.target.posY, getTileRange());
                    if (dist <= 160 && angle <= 40 && GameScreen.isRunning()) {
                        transitionTimed(6);
                    }
                }
            }
        }
    }

    // Shifts the position history one slot back and stores the current frame in the last slot
    public void pushHistory() {
        // Ascending i reads each record i + 1 before a later pass overwrites it; record 0 is
        // dropped and slots 16..19 then take the new sample.
        for (int i = 0; i < 4; i++) {
            historyBuf[(i * 4)] = historyBuf[((i + 1) * 4)];
            historyBuf[(i * 4) + 1] = historyBuf[((i + 1) * 4) + 1];
            historyBuf[(i * 4) + 2] = historyBuf[((i + 1) * 4) + 2];
            historyBuf[(i * 4) + 3] = historyBuf[((i + 1) * 4) + 3];
        }
        historyBuf[16] = this.posX;
        historyBuf[17] = this.posY;
        historyBuf[18] = getCurrentFrame();
        historyBuf[19] = getFrameIndex();
    }

    /**
     * Fills all five historyBuf records with the current sample, so the trail collapses onto the
     * actor; dashes call it when they end.
     */
    public void clearSprites() {
        for (int i = 0; i < 5; i++) {
            historyBuf[i * 4] = this.posX;
            historyBuf[(i * 4) + 1] = this.posY;
            historyBuf[(i * 4) + 2] = getCurrentFrame();
            historyBuf[(i * 4) + 3] = getFrameIndex();
        }
    }

    /**
     * In state 10, or while hitBox overlaps blockMask, it only clears linked flags. Otherwise, by
     * the sign of pixelX, it picks 26 with blockMask[2] - 17920 or 25 with blockMask[0] + 17920,
     * and passes them to setTargetPos with the mask's midX. updateChildFlags runs only when
     * setTargetPos returns true.
     */
    public void steerToward() {
        if (this.state == 10 || GameScreen.rectsOverlap(this.hitBox, GameScreen.blockMask)) {
            clearLinkedFlags();
            return;
        }
        int targetPosX;
        int targetPosY;
        if (this.pixelX > 0) {
            targetPosX = 26;
            targetPosY = GameScreen.blockMask[2] - 17920;
        } else {
            targetPosX = 25;
            targetPosY = GameScreen.blockMask[0] + 17920;
        }
        if (setTargetPos(targetPosX, targetPosY, midY(GameScreen.blockMask))) {
            updateChildFlags();
        }
    }

    /**
     * params[20] holds a phase of 0, 1 or 2. Phase 1 also lowers getMoveSpeed and switches
     * updateBehavior2 to its second attack table.
     */
    public boolean isPhaseIdle() {
        return this.params[20] == 0;
    }

    public boolean canSwapFirst() {
        return this.params[20] == 1;
    }

    public boolean isPhaseDone() {
        return this.params[20] == 2;
    }

    /**
     * States 31, 26 and 27 form the leap in updateBehavior2, so this is true during its wind-up
     * and curve.
     */
    public boolean isRetreating() {
        return this.state == 26 || this.state == 27;
    }

    /**
     * Sets up the 14-step curve for state 27: params[13] is the step counter, [14,15] the start,
     * [18,19] the end, and [16,17] the control point. The control point sits at the midpoint X and
     * above the smaller Y; for posX 100 and destX 300 its X is 200. The 90 is subtracted after
     * toFixed, so it is in fixed-point units.
     */
    public void startMove() {
        int destX = midX(GameScreen.blockMask);
        int destY = this.target.posY;
        this.params[13] = 0;
        this.params[14] = MathUtil.toPixels(this.posX);
        this.params[15] = MathUtil.toPixels(this.posY);
        this.params[16] = MathUtil.toPixels((this.posX + destX) / 2);
        this.params[17] = MathUtil.toPixels(Math.min(this.posY, destY)) - 90;
        this.params[18] = MathUtil.toPixels(destX);
        this.params[19] = MathUtil.toPixels(destY);
        moveTo(this.target.posX, this.target.posY);
    }

    public boolean isActionable() {
        // updateBehavior2 reacts to hits only when this is true, so a hit cannot interrupt states
        // 9, 10, 11, 18 or 27.
        return (this.state == 9 || this.state == 10 || this.state == 11 || this.state == 27 || this.state == 18) ? false : true;
    }

    public void refreshPathTable() {
        // When the cell has no entry for this sprite id, sharedPath keeps its previous value for
        // every actor.
        if (getCellUnderneath().containsKey(this.sprite2.getCurrentFrameId(), -1)) {
            sharedPath = getCellUnderneath().getEntry(this.sprite2.getCurrentFrameId());
        }
    }

    public boolean hasActiveHazard() {
        int i = 0;
        // Scans only the first specialCount entries of extraSprites; with a count of 0 it returns
        // false at once.
        while (i < GameScreen.specialCount) {
            Actor sp = GameScreen.extraSprites[i];
            if ((sp.kind == 31 || sp.kind == 30) && !isDefeated(sp)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public void placeRandomly() {
        // idx starts at 2, so the first test is isBlocking(2), not the actual tile. Each retry
        // picks a pixel spot with x in 40..814 and y in 40..440, syncs the grid position and reads
        // the tile type, and it repeats while isBlocking returns true.
        int idx = 2;
        while (isBlocking(idx)) {
            this.pixelX = GameScreen.randomRange(40, 814);
            this.pixelY = GameScreen.randomRange(40, 440);
            syncPositionFromGrid();
            idx = computeTileIndex();
        }
    }

    public void spawnDecoyPair() {
        // Spawns at screen X 894 when flipped and -40 otherwise, at the player's pixel Y, with
        // both converted to world coordinates; the player's home is saved first.
        int offsetX = isFlipped() ? 894 : -40;
        GameScreen.player.saveHome();
        int playerY = GameScreen.player.pixelY;
        int tx = GameScreen.toPixelX(offsetX);
        int ty = GameScreen.toPixelY(playerY);
        Actor archer = createArcher(tx, ty, 0);
        archer.params[18] = 1;
        // The archer gets params[18] = 1 and the soldier params[27] = 1, and the soldier's third
        // argument comes from randomRange(0, 1).
        Actor soldier = createSoldier(tx, ty, GameScreen.randomRange(0, 1));
        soldier.params[27] = 1;
    }

    public void spawnUnitBurst() {
        for (int i = 0; i < 4; i++) {
            // Each of the four units starts at this actor's position and is then moved by the same
            // rejection loop as placeRandomly. The test uses this actor's isBlocking applied to
            // the new unit's tile type.
            Actor p = spawnUnit(109, 34, -1, this.posX, this.posY, 0, 20);
            p.playAnimation(109, 1);
            p.setFlag(65536);
            for (int idx = 2; isBlocking(idx); idx = p.computeTileIndex()) {
                p.pixelX = GameScreen.randomRange(40, 814);
                p.pixelY = GameScreen.randomRange(40, 440);
                p.syncPositionFromGrid();
            }
        }
    }

    /**
     * Dispatches on state: it fires hits, projectiles and spawns. The frame-gated branches act
     * only when getLastFrame equals the given frame.
     */
    public void updateEffects() {
        if (this.state == 4) {
            updateBounds(2);
            // Damages the target only when the mode-2 aim area exists and overlaps the target's
            // bounds.
            if (!GameScreen.isZeroRect(this.aimPoint) && GameScreen.rectsOverlap(this.aimPoint, this.target.bounds)) {
                interact(this.target, 25, 13, 0, 0, 20);
            }
        } else if (this.state == 13) {
            updateBounds(2);
            updateBounds(3);
            int angle;
            if (!GameScreen.isZeroRect(this.aimPoint)) {
                angle = computePathAngle(0);
                if (isFlipped()) {
                    // Facing left mirrors the angle as offset180 - angle; for example, an angle of
                    // 30 becomes offset180 - 30.
                    angle = Tuning.offset180 - angle;
                }
                GameScreen.spawnWithOffset(30, angle, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, false, 0);
            }
            if (!GameScreen.isZeroRect(altTargets)) {
                angle = computePathAngle(1);
                if (isFlipped()) {
                    angle = Tuning.offset180 - angle;
                }
                GameScreen.spawnWithOffset(30, angle, altTargets[0], altTargets[1], this.layer, this.posX, this.posY, false, 0);
            }
        } else if (this.state == 27) {
            if (GameScreen.player.isReady()) {
                interact(this.target, 50, 13, 0, 0, 20);
            }
        } else if (this.state == 32) {
            if (getLastFrame() == 7) {
                // On frame 7 it spawns three sprites in a vertical column centred on the actor,
                // toInt(80) apart.
                int dx = MathUtil.toInt(80);
                int cx = this.posX;
                int cy = this.posY;
                GameScreen.spawnSimple(cx, cy - dx, 33, isMirrored());
                GameScreen.spawnSimple(cx, cy, 33, isMirrored());
                GameScreen.spawnSimple(cx, cy + dx, 33, isMirrored());
            }
        } else if (this.state == 33) {
            if (GameScreen.player.state == 44 && getLastFrame() == 4) {
                // On frame 4 it re-places the player at its own position and target, but only
                // while the player is in state 44.
                GameScreen.player.placeAt(GameScreen.player.posX, GameScreen.player.posY, GameScreen.player.targetX, GameScreen.player.targetY);
            }
        } else if (this.state == 25 && getLastFrame() == 4) {
            // On frame 4 of state 25 it starts scroll 29, the effect and a four-unit burst.
            GameScreen.startScroll(29);
            initEffect(true);
            spawnUnitBurst();
        }
    }

    public int getMoveSpeed() {
        if (canSwapFirst()) {
            return 768;
        }
        return 1280;
    }

    public void updateBehavior2() {
        // Mirrors tickAi's gate, but params[1] is the activation flag here. A dormant actor
        // outside state 0 only waits for containsTile(4).
        if (isPaused() || updateMove() || isWarpReady()) {
            return;
        }
        if (this.params[1] != 0 || this.state == 0) {
            updateFade();
            this.target = GameScreen.player;
            // A hit goes to state 18 only when isActionable() holds, tryInteract returns 1 and
            // params[2] is not positive.
            if (isActionable() && tryInteract() == 1 && this.params[2] <= 0) {
                transitionWorker(18);
            }
            int roll;
            switch (this.state) {
                // Setting params[21] to 32 lets phase 1 choose an attack on the first state-1
                // tick, because that counter is tested with >= 32.
                case 0:
                    if (this.params[6] > 0) {
                        this.effect2 = new ScriptTask();
                        this.effect2.loadScript(ScriptTask.indexOfId(this.params[6]));
                        this.effect2.activate();
                    }
                    if (this.params[2] > 0) {
                        GameScreen.playSound(0);
                        GameScreen.playSoundIfEnabled(7, 0);
                    }
                    this.params[21] = 32;
                    setFlag(4);
                    transitionWorker(1);
                    break;
                case 1:
                    // The decision state. Being outside blockMask sends the actor to state 3 to
                    // reposition before any roll is used.
                    updateBounds(0);
                    if (!GameScreen.rectContains(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    roll = GameScreen.randomRange(0, 100);
                    // Phase 1 counts params[21] up to 32 between attacks. Attack endings reset it
                    // to 0, or to 16 after a hit, so the next pick comes 32 or 16 ticks later.
                    // When it is reached, the actor goes to 33 if the player is in state 44;
                    // otherwise the roll is split into quarters, each with a fallback that avoids
                    // repeating prevState.
                    if (canSwapFirst()) {
                        this.params[21] = this.params[21] + 1;
                        if (this.params[21] >= 32) {
                            if (GameScreen.player.state == 44) {
                                transitionWorker(33);
                                break;
                            }
                            if (roll <= 25) {
                                if (!(this.prevState == 23 || this.prevState == 24 || this.prevState == 30)) {
                                    transitionWorker(19);
                                    break;
                                }
                                transitionWorker(31);
                                break;
                            } else if (roll > 25 && roll <= 50) {
                                if (this.prevState != 28) {
                                    transitionWorker(31);
                                    break;
                                } else {
                                    transitionWorker(25);
                                    break;
                                }
                            } else if (roll > 50 && roll <= 75) {
                                if (this.prevState != 32) {
                                    transitionWorker(32);
                                    break;
                                } else {
                                    transitionWorker(19);
                                    break;
                                }
                            } else if (this.prevState != 25) {
                                transitionWorker(25);
                                break;
                            } else {
                                transitionWorker(32);
                                break;
                            }
                        }
                        break;
                    } else if (roll <= 33) {
                        if (this.prevState != 14) {
                            transitionWorker(2);
                            break;
                        }
                        transitionWorker(4);
                        break;
                    } else if (roll <= 33 || roll > 66) {
                        if (this.prevState != 11) {
                            transitionWorker(8);
                            break;
                        }
                        transitionWorker(2);
                        break;
                    } else if (this.prevState != 7) {
                        if (this.prevState != 11) {
                            transitionWorker(4);
                            break;
                        }
                        transitionWorker(2);
                        break;
                    } else {
                        transitionWorker(8);
                        break;
                    }
                case 2:
                    // Approaches at getMoveSpeed. Within distance 200 the actor goes to 1 in phase
                    // 1 and to the shot sequence (12) otherwise; leaving blockMask switches to 3.
                    moveTo(this.target.posX, this.target.posY);
                    updateBounds(0);
                    if (!GameScreen.rectContains(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    isPathClear(this.target.posX, this.target.posY, getMoveSpeed());
                    if (GameScreen.distanceBetween(this, this.target) <= 200) {
                        if (canSwapFirst()) {
                            transitionWorker(1);
                            break;
                        }
                        transitionWorker(12);
                        break;
                    }
                    break;
                case 3:
                    moveTo(this.target.posX, this.target.posY);
                    updateBounds(0);
                    // Returns to prevState as soon as the actor is back inside blockMask. Until
                    // then it heads toInt(80) to the side of the target: to its left when the
                    // target's pixelX is above 427, to its right otherwise.
                    if (GameScreen.rectContains(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(this.prevState);
                        break;
                    } else {
                        int tx = this.target.posX;
                        int ty = this.target.posY;
                        if (this.target.pixelX > 427) {
                            tx -= MathUtil.toInt(80);
                        } else {
                            tx += MathUtil.toInt(80);
                        }
                        isPathClear(tx, ty, getMoveSpeed());
                        break;
                    }
                case 4:
                    // A dash. It records the trail and runs hit checks each tick, and velX is set
                    // only once, to 2560 toward the target, with the facing to match.
                    pushHistory();
                    updateEffects();
                    if (this.velX == 0) {
                        this.velX = this.posX < this.target.posX ? 2560 : -2560;
                        setFacing(this.velX < 0);
                    }
                    applyVelocity();
                    updateBounds(1);
                    // The counter is incremented before the test, so starting from 0 the 16th tick
                    // ends the dash; leaving blockMask ends it sooner. Either way the trail and
                    // velocity are cleared before state 5.
                    this.params[12] = this.params[12] + 1;
                    if (this.params[12] < 16 && GameScreen.rectContains(this.hitBox2, GameScreen.blockMask)) {
                        break;
                    }
                    this.effectSprite = null;
                    clearSprites();
                    resetMovement();
                    transitionWorker(5);
                    break;
                case 5:
                    // States 5, 6 and 7 each wait for their animation to end, forming the dash
                    // recovery chain back to state 1.
                    if (this.sprite2.isFinished()) {
                        transitionWorker(6);
                        break;
                    }
                    break;
                case 6:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(7);
                        break;
                    }
                    break;
                case 7:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 8:
                    moveTo(this.target.posX, this.target.posY);
                    // When the animation ends it spawns the decoy pair, then waits through 9 and
                    // 10.
                    if (this.sprite2.isFinished()) {
                        spawnDecoyPair();
                        transitionWorker(9);
                        break;
                    }
                    break;
                case 9:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(10);
                        break;
                    }
                    break;
                case 10:
                    // Waits until no kind-30 or kind-31 actor is undefeated, then moves to a
                    // random free spot and recovers through 11.
                    if (!hasActiveHazard()) {
                        placeRandomly();
                        transitionWorker(11);
                        break;
                    }
                    break;
                case 11:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 12:
                    moveTo(this.target.posX, this.target.posY);
                    if (this.sprite2.isFinished()) {
                        transitionWorker(13);
                        break;
                    }
                    break;
                case 13:
                    // The shot animation; updateEffects fires the two projectiles while it plays.
                    moveTo(this.target.posX, this.target.posY);
                    updateEffects();
                    if (this.sprite2.isFinished()) {
                        transitionWorker(14);
                        break;
                    }
                    break;
                case 14:
                    updateBounds(0);
                    if (!GameScreen.rectContains(this.bounds, GameScreen.blockMask)) {
                        transitionWorker(3);
                        break;
                    }
                    moveTo(this.target.posX, this.target.posY);
                    if (this.sprite2.isFinished()) {
                        // params[7] counts shot rounds: from 0 the first end gives 1 and repeats
                        // 12, and the second gives 2, resets it to 0 and returns to state 1.
                        this.params[7] = this.params[7] + 1;
                        if (this.params[7] >= 2) {
                            this.params[7] = 0;
                            transitionWorker(1);
                            break;
                        }
                        transitionWorker(12);
                        break;
                    }
                    break;
                case 15:
                    // States 15, 16 and 17 form an animation chain. Frame 3 of state 17 starts
                    // scroll 19 and puts the player in state 27 before it settles in 34.
                    if (this.sprite2.isFinished()) {
                        transitionWorker(16);
                        break;
                    }
                    break;
                case 16:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(17);
                        break;
                    }
                    break;
                case 18:
                case 36:
                    // The hit reaction depends on the phase. Phase 0 fires the params[9] trigger
                    // once, sets a 16-tick pause and resumes; phase 1 fires params[10] once, goes
                    // to 34, and hides and freezes the player; phase 2 fires params[11] once and
                    // stays here.
                    if (isPhaseIdle()) {
                        if (triggerLinked(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        setDirectionIndex(1);
                        this.params[21] = 16;
                        transitionWorker(1);
                        break;
                    }
                    if (canSwapFirst()) {
                        if (triggerLinked(this.params[10], true)) {
                            this.params[10] = -1;
                        }
                        setDirectionIndex(2);
                        transitionWorker(34);
                        GameScreen.player.setState(89);
                        GameScreen.player.setInputReady(false);
                        Hero.idleTimer = 0;
                        GameScreen.clearKeyState();
                        break;
                    }
                    if (isPhaseDone() && triggerLinked(this.params[11], true)) {
                        this.params[11] = -1;
                    }
                    break;
                case 17:
                    if (getLastFrame() == 3) {
                        GameScreen.startScroll(19);
                        GameScreen.player.setState(27);
                    }
                    if (this.sprite2.isFinished()) {
                        transitionWorker(34);
                        break;
                    }
                    break;
                case 19:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(20);
                        break;
                    }
                    break;
                case 20:
                    pushHistory();
                    // velX and velY are reused to hold the target point, captured once when velX
                    // is 0. isPathClear moves toward it at speed 4608 until it returns true, and
                    // then the trail and motion are cleared.
                    if (this.velX == 0) {
                        this.velX = this.target.posX;
                        this.velY = this.target.posY;
                        setFacing(this.posX > this.target.posX);
                    }
                    if (isPathClear(this.velX, this.velY, 4608)) {
                        transitionWorker(21);
                        this.effectSprite = null;
                        clearSprites();
                        resetMovement();
                        break;
                    }
                    break;
                case 21:
                    updateBounds(2);
                    // A grab. When the player is ready and the aim area overlaps them, the actor
                    // saves its home, faces the player and puts them in state 86. Whether the
                    // player is in 86 when the animation ends decides 22 or 24.
                    if (GameScreen.player.isReady() && !GameScreen.isZeroRect(this.aimPoint) && GameScreen.rectsOverlap(this.aimPoint, this.target.bounds)) {
                        saveHome();
                        setFacing(this.pixelX > 427);
                        GameScreen.player.setState(86);
                    }
                    if (this.sprite2.isFinished()) {
                        if (GameScreen.player.state == 86) {
                            transitionWorker(22);
                            break;
                        }
                        transitionWorker(24);
                        break;
                    }
                    break;
                case 22:
                    // Waits on the player: state 87 leads to 24 and state 88 to 23.
                    if (GameScreen.player.state == 87) {
                        transitionWorker(24);
                        break;
                    }
                    if (GameScreen.player.state == 88) {
                        transitionWorker(23);
                    }
                    break;
                case 23:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 24:
                    if (this.sprite2.isFinished()) {
                        // Coming from the grab (22) adds knockback through state 30; otherwise the
                        // actor returns straight to state 1.
                        if (this.prevState != 22) {
                            transitionWorker(1);
                            this.params[21] = 0;
                            break;
                        }
                        transitionWorker(30);
                        break;
                    }
                    break;
                case 25:
                case 32:
                case 33:
                    updateEffects();
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 26:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(27);
                        break;
                    }
                    break;
                case 27:
                    // Follows startMove's curve with t = step * curveScale / 14, so step 7 is
                    // halfway, and starts scroll 29 on step 14. After that, each tick until the
                    // animation ends queues the delayed action, starts the effect when none is
                    // running, sets the bonus and runs the state-27 hit check.
                    this.params[13] = this.params[13] + 1;
                    if (this.params[13] <= 14) {
                        MathUtil.interpolate(this.params[14], this.params[15], this.params[16], this.params[17], this.params[18], this.params[19], (this.params[13] * MathUtil.curveScale) / 14);
                        this.posX = MathUtil.toInt(MathUtil.resultX);
                        this.posY = MathUtil.toInt(MathUtil.resultY);
                        if (this.params[13] == 14) {
                            GameScreen.startScroll(29);
                            break;
                        }
                        break;
                    }
                    GameScreen.queueDelayedAction(5, 5, 16);
                    initEffect(true);
                    setBonus(25, 250, 10);
                    updateEffects();
                    if (this.sprite2.isFinished()) {
                        transitionWorker(28);
                        break;
                    }
                    break;
                case 28:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 29:
                    if (this.sprite2.isFinished()) {
                        transitionWorker(1);
                        break;
                    }
                    break;
                case 30:
                    moveAndRevert();
                    if (this.sprite2.isFinished()) {
                        resetMovement();
                        transitionWorker(1);
                        this.params[21] = 0;
                        break;
                    }
                    break;
                case 31:
                    // States 31 and 26 lead into the leap curve in state 27.
                    if (this.sprite2.isFinished()) {
                        transitionWorker(26);
                        break;
                    }
                    break;
                case 34:
                    // This method has no way out of 34; it only keeps tracking the target.
                    moveTo(this.target.posX, this.target.posY);
                    break;
                case 35:
                    moveTo(this.target.posX, this.target.posY);
                    // Frame 8 starts scroll 18 and puts the player in state 91; when the animation
                    // ends the actor returns to 34.
                    if (getLastFrame() == 8) {
                        GameScreen.startScroll(18);
                        GameScreen.player.setState(91);
                    }
                    if (this.aimIndex == -1) {
                        playAnimation(-1, 1);
                    }
                    if (this.sprite2.isFinished()) {
                        transitionWorker(34);
                        break;
                    }
                    break;
                default:
                    break;
            }
            // Runs after every active tick, whatever state the switch left.
            steerToward();
        } else {
            if (containsTile(4)) {
                this.params[1] = 1;
            }
        }
    }

    public int getStepOffset() {
        // Treats params[8] as a timer against the window from params[5] to params[5] + params[4].
        // With params[5] = 100 and params[4] = 40: 90 moves the timer to 110 and returns -8 *
        // params[2]; 150 returns 8 * params[1]; 120 returns 0.
        if (this.params[8] <= this.params[5]) {
            this.params[8] = this.params[5] + (this.params[4] / 4);
            return (-this.params[2]) * 8;
        }
        if (this.params[8] > this.params[5] + this.params[4]) {
            return this.params[1] * 8;
        }
        return 0;
    }

    public void resetTimer() {
        // Puts the timer params[3] past the end of the window, so with a positive params[3]
        // getStepOffset returns params[1] * 8 until the timer changes.
        this.params[8] = (this.params[5] + this.params[4]) + this.params[3];
    }

    void shiftPosition(int dx, int dy, int baseX, int baseY) {
        // When scaled, dx is divided twice and the base once, with truncating integer division.
        // With divisor 2, dx 8 and base 4: dx2 = 4 + 4 = 8, so the position moves by 4, against 12
        // when unscaled.
        if (GameScreen.isScaled) {
            int dx2 = (dx / GameScreen.scaleDivisor) + baseX;
            int dy2 = (dy / GameScreen.scaleDivisor) + baseY;
            this.posX += dx2 / GameScreen.scaleDivisor;
            this.posY += dy2 / GameScreen.scaleDivisor;
            return;
        }
        this.posX += baseX + dx;
        this.posY += baseY + dy;
    }

    public void computeTileIds(int tx, int ty, int colRef, int rowRef) {
        if (this.cellStates == null) {
            this.cellStates = new int[17];
        }
        // Corner pixels come from hitBox2 shifted right by 8 and divided by 40 to get a tile:
        // 25600 >> 8 = 100, and 100 / 40 = 2, plus the row or column offset.
        int top = this.hitBox2[1] >> 8;
        int bot = this.hitBox2[3] >> 8;
        int left = this.hitBox2[0] >> 8;
        int right = this.hitBox2[2] >> 8;
        int topRow = (top / 40) + rowRef;
        int botRow = (bot / 40) + rowRef;
        int leftCol = (left / 40) + colRef;
        int rightCol = (right / 40) + colRef;
        // Slots 4 to 7 hold the corners (top-left, top-right, bottom-left, bottom-right), and each
        // is passed to updateCellState with its pixel coordinates.
        this.cellStates[4] = GameScreen.getTileValue(leftCol, topRow);
        updateCellState(4, left, top);
        this.cellStates[5] = GameScreen.getTileValue(rightCol, topRow);
        updateCellState(5, right, top);
        this.cellStates[6] = GameScreen.getTileValue(leftCol, botRow);
        updateCellState(6, left, bot);
        this.cellStates[7] = GameScreen.getTileValue(rightCol, botRow);
        updateCellState(7, right, bot);
        // Slots 0 to 3 are edge midpoints and 8 is the centre cell; 12 and 13 are its left and
        // right neighbours, 9 to 11 the row above and 14 to 16 the row below.
        this.cellStates[1] = GameScreen.getTileValue(tx, topRow);
        this.cellStates[3] = GameScreen.getTileValue(tx, botRow);
        this.cellStates[0] = GameScreen.getTileValue(leftCol, ty);
        this.cellStates[2] = GameScreen.getTileValue(rightCol, ty);
        this.cellStates[8] = GameScreen.getTileValue(tx, ty);
        this.cellStates[12] = GameScreen.getTileValue(tx - 1, ty);
        this.cellStates[13] = GameScreen.getTileValue(tx + 1, ty);
        this.cellStates[9] = GameScreen.getTileValue(tx, ty - 1);
        this.cellStates[10] = GameScreen.getTileValue(leftCol, ty - 1);
        this.cellStates[11] = GameScreen.getTileValue(rightCol, ty - 1);
        this.cellStates[14] = GameScreen.getTileValue(tx, ty + 1);
        this.cellStates[15] = GameScreen.getTileValue(leftCol, ty + 1);
        this.cellStates[16] = GameScreen.getTileValue(rightCol, ty + 1);
    }

    void setFacing(boolean flip) {
        // Bit 0 marks the flipped facing in both flags and sprite2.flagBits, and both are always
        // changed together; the mask -2 clears only that bit.
        if (flip) {
            this.flags |= 1;
            this.sprite2.drawFlags |= 1;
            return;
        }
        this.flags &= -2;
        Sprite sprite2 = this.sprite2;
        sprite2.drawFlags &= -2;
    }

    /*
    * Implements a world actor's per-frame behaviour: waypoint path building, proximity and
    * interaction tests, distance queries, and drawing of health bars, icons and labels. Most
    * behaviour branches on `kind` and `state`, and each kind keeps its own values at different slots
    * of `params`. Several methods write into static arrays owned by `GameScreen` or into the shared
    * `scratchBuffer`, so their contents are only valid until the next such call. `hitTestRect`
    * rebuilds the `path` list from `clearPath()` each time, appending nodes through `appendEntity`.
    */
	static boolean skipDebug;

	// Builds a chain of waypoints toward the target, stepping around obstacles
	// horizontally first and vertically when no horizontal detour is found.
	public boolean hitTestRect(int x, int y, int targetX, int targetY) {
		// The old list is discarded first, so `path.next` is non-null only if this call appended
		// at least one waypoint.
		clearPath();
		GameScreen.tileDistance(x, y, targetX, targetY);
		this.path = new PathNode(x, y);
		PathNode last = this.path;

		boolean upOpen = true;
		boolean downOpen = true;
		boolean leftOpen = true;
		int dy = 0;
		int dx = 0;
		boolean rightOpen = true;

		while (leftOpen || rightOpen || upOpen || downOpen) {
			int dx2 = targetX - x;
			int dy2 = targetY - y;

			// Direction is snapped to a single step per axis: 10240 horizontally and 256
			// vertically, or 0 when the target is less than one step away. For example, dx2 =
			// -30000 gives dx = -10240.
			if (MathUtil.abs(dx2) < 10240) {
				dx = 0;
			} else if (dx2 < 0) {
				dx = -10240;
			} else if (dx2 > 0) {
				dx = 10240;
			}

			if (MathUtil.abs(dy2) < 256) {
				dy = 0;
			} else if (dy2 < 0) {
				dy = -256;
			} else if (dy2 > 0) {
				dy = 256;
			}

			// Both axes are within one step of the target; success means at least one waypoint was
			// appended after the head.
			if (dx == 0 && dy == 0) {
				return this.path.next != null;
			}

			boolean moved = false;
			// Walks straight while `isBlockedAt` accepts the next point, and stops early once the
			// walked axis is within one step of the target, so the outer loop can recompute the
			// direction.
			while (isBlockedAt(x + dx, y + dy)) {
				x += dx;
				y += dy;
				GameScreen.tileDistance(x, y, targetX, targetY);
				dx2 = targetX - x;
				dy2 = targetY - y;
				moved = true;
				if (dx != 0 && MathUtil.abs(dx2) < 10240) {
					break;
				}
				if (dy != 0 && MathUtil.abs(dy2) < 256) {
					break;
				}
			}

			if (moved) {
				appendEntity(last, x, y);
				if (isInRange()) {
					return true;
				}
				// The direct walk ended near the target on its own axis, so direction is
				// recomputed instead of looking for a detour.
				if (dx != 0 && MathUtil.abs(dx2) < 10240) {
					continue;
				}
				if (dy != 0 && MathUtil.abs(dy2) < 256) {
					continue;
				}
			}

			boolean sideFound = false;
			// Columns on both sides are scanned only when `isBlockedAt(x, y + dy)` is false;
			// otherwise both side flags start cleared and the scan is skipped.
			rightOpen = !isBlockedAt(x, y + dy);
			boolean preferLeft = rightOpen && dx <= 0;
			int i = 0;
			leftOpen = rightOpen;
			int rightScan = 0;
			int leftScan = 0;

			// Column i lies 10240 * i to each side. A side closes when its column at y fails
			// `isBlockedAt`. When a column at y + dy passes, the preferred side is taken at once;
			// the other side records i and is taken only once i reaches 8.
			while (leftOpen || rightOpen) {
				i++;
				if (leftOpen && leftScan == 0) {
					if (!isBlockedAt(x - 10240 * i, y)) {
						leftOpen = false;
					}
					if (leftOpen && isBlockedAt(x - 10240 * i, y + dy)) {
						if (preferLeft) {
							rightOpen = false;
							sideFound = true;
							break;
						}
						leftScan = i;
					}
				} else if (i >= 8 && leftScan != 0) {
					rightOpen = false;
					sideFound = true;
					break;
				}

				if (rightOpen && rightScan == 0) {
					if (!isBlockedAt(10240 * i + x, y)) {
						rightOpen = false;
					}
					if (rightOpen && isBlockedAt(10240 * i + x, y + dy)) {
						if (!preferLeft) {
							sideFound = true;
							leftOpen = false;
							break;
						}
						rightScan = i;
					}
				} else if (i >= 8 && rightScan != 0) {
					sideFound = true;
					leftOpen = false;
					break;
				}

				if (!leftOpen && !rightOpen) {
					break;
				}

				if (leftOpen && !rightOpen) {
					GameScreen.tileDistance(x - 10240 * i, y + dy, targetX, targetY);
				} else if (!leftOpen && rightOpen) {
					GameScreen.tileDistance(10240 * i + x, y + dy, targetX, targetY);
				}
			}

			// No horizontal detour was found, so rows 256 * j above and below are scanned at x +
			// dx, using the same rule: the preferred side wins immediately, and the other side
			// wins at j >= 8.
			if (!sideFound) {
				boolean found = false;
				boolean preferUp = dy <= 0;
				int upScan = 0;
				upOpen = true;
				downOpen = true;
				int j = 0;
				int downScan = 0;

				while (upOpen || downOpen) {
					j++;
					if (upOpen && upScan == 0) {
						if (!isBlockedAt(x, y - 256 * j)) {
							upOpen = false;
						}
						if (upOpen && isBlockedAt(x + dx, y - 256 * j)) {
							if (preferUp) {
								found = true;
								downOpen = false;
								break;
							}
							upScan = j;
						}
					} else if (j >= 8 && upScan != 0) {
						found = true;
						downOpen = false;
						break;
					}

					if (downOpen && downScan == 0) {
						if (!isBlockedAt(x, 256 * j + y)) {
							downOpen = false;
						}
						if (downOpen && isBlockedAt(x + dx, 256 * j + y)) {
							if (!preferUp) {
								found = true;
								upOpen = false;
								break;
							}
							downScan = j;
						}
					} else if (j >= 8 && downScan != 0) {
						found = true;
						upOpen = false;
						break;
					}

					if (upOpen && !downOpen) {
						GameScreen.tileDistance(x + dx, y - 256 * j, targetX, targetY);
					} else if (!upOpen && downOpen) {
						GameScreen.tileDistance(x + dx, 256 * j + y, targetX, targetY);
					}
				}

				if (found) {
					boolean sawMove = false;
					if (upOpen) {
						// A zero scan means the preferred side broke out at row j. For upScan = 3,
						// y drops by 512 (waypoint), then moves diagonally to y - 768 and x + dx
						// (waypoint).
						if (upScan == 0) {
							upScan = j;
						}
						while (upScan > 1) {
							y -= 256;
							upScan--;
							sawMove = true;
						}
						if (sawMove) {
							appendEntity(last, x, y);
						}
						x += dx;
						y -= 256;
						appendEntity(last, x, y);
						if (isInRange()) {
							return true;
						}
					} else if (downOpen) {
						if (downScan == 0) {
							downScan = j;
						}
						while (downScan > 1) {
							y += 256;
							downScan--;
							sawMove = true;
						}
						if (sawMove) {
							appendEntity(last, x, y);
						}
						x += dx;
						y += 256;
						appendEntity(last, x, y);
						if (isInRange()) {
							return true;
						}
					}
				}
			} else {
				boolean sawMove = false;
				if (leftOpen) {
					// For leftScan = 3, x moves 20480 left (waypoint), then one more step left
					// together with dy, for a total of 30720.
					if (leftScan == 0) {
						leftScan = i;
					}
					while (leftScan > 1) {
						x -= 10240;
						leftScan--;
						sawMove = true;
					}
					if (sawMove) {
						appendEntity(last, x, y);
					}
					x -= 10240;
					y += dy;
					appendEntity(last, x, y);
					if (isInRange()) {
						return true;
					}
				} else if (rightOpen) {
					if (rightScan == 0) {
						rightScan = i;
					}
					while (rightScan > 1) {
						x += 10240;
						rightScan--;
						sawMove = true;
					}
					if (sawMove) {
						appendEntity(last, x, y);
					}
					x += 10240;
					y += dy;
					appendEntity(last, x, y);
					if (isInRange()) {
						return true;
					}
				}
			}
		}

		// The loop ends only after all four direction flags are cleared; that outcome still
		// reports true.
		return true;
	}

	public Actor spawnAt(int x, int y, int type, int unk) {
		// Converted coordinates are narrowed to short, so values outside the short range wrap
		// before being stored in the table record.
		short spawnX = (short) MathUtil.toPixels(x);
		short spawnY = (short) MathUtil.toPixels(y);
		return createFromTable(4, new short[] { 4, -1, spawnX, spawnY, (short) type, (short) unk, 0, 20, -1 });
	}

	/**
	 * Stores 1 or 0 in the slot each kind uses for its active flag: slot 16 for kind 0, slot 6 for
	 * kind 30, and slot 5 for kinds 22, 27 and 31. Other kinds are left unchanged.
	 */
	public void setActive(boolean active) {
		int value = active ? 1 : 0;
		switch (kind) {
		case 0:
			params[16] = value;
			break;
		case 22:
			params[5] = value;
			break;
		case 27:
			params[5] = value;
			break;
		case 30:
			params[6] = value;
			break;
		case 31:
			params[5] = value;
			break;
		default:
			break;
		}
	}

	boolean canStackOn(Actor other) {
		int atx = other.posX;
		int aty = other.posY;

		// An `other` at (0, 0) is treated as having no position and never matches.
		if (atx == 0 && aty == 0) {
			return false;
		}

		// The four corners of `bounds` overwrite the static `GameScreen.counters` and `cornerY`
		// arrays.
		int[] px = GameScreen.counters;
		int[] py = GameScreen.tempRect;
		px[0] = bounds[0];
		px[1] = bounds[0];
		px[2] = bounds[2];
		px[3] = bounds[2];
		py[0] = bounds[1];
		py[1] = bounds[3];
		py[2] = bounds[1];
		py[3] = bounds[3];

		// The origin is pulled back from `other` by 7680 along the player's angle; the >> 8 scales
		// the fixed-point cosine and sine.
		int offX = MathUtil.cos(GameScreen.player.angle) * 7680 >> 8;
		int offY = MathUtil.sin(GameScreen.player.angle) * 7680 >> 8;

		for (int i = 0; i < 4; i++) {
			int ang = GameScreen.player.angle;
			int dx = px[i] - (atx - offX);
			int dy = py[i] - (aty - offY);
			int dir = MathUtil.angle(dx, dy);

			// A window of `ButtonMetrics.buttonMargin` is centred on the value from `approxHypot`.
			// If the window passes `Tuning.offset360`, the player angle is shifted up by that
			// amount so that a wrapped angle still compares.
			int lo = dir - ButtonMetrics.buttonMargin / 2;
			int hi = dir + ButtonMetrics.buttonMargin / 2;

			if (hi > Tuning.offset360) {
				ang += Tuning.offset360;
			}

			if (ang >= lo && ang <= hi) {
				// A corner matches when it lies between 0 and 204800 beyond the 7680 offset. It
				// then triggers `interact`, priced from `other.params[0]`.
				int dist = GameScreen.approxHypot(dx, dy) - 7680;
				if (dist >= 0 && dist <= 204800) {
					interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
					return true;
				}
			}
		}

		int w = bounds[2] - bounds[0];
		int h = bounds[3] - bounds[1];
		// Fallback test: points at both edges of the angle window, 7680 out from `other`, are
		// tested against the `bounds` rectangle.
		int rangeMin = GameScreen.player.angle - ButtonMetrics.buttonMargin / 2;
		int rangeMax = GameScreen.player.angle + ButtonMetrics.buttonMargin / 2;
		px[0] = (MathUtil.cos(rangeMin) * 7680 >> 8) + atx;
		py[0] = (MathUtil.sin(rangeMin) * 7680 >> 8) + aty;
		px[1] = (MathUtil.cos(rangeMax) * 7680 >> 8) + atx;
		py[1] = (MathUtil.sin(rangeMax) * 7680 >> 8) + aty;

		if (GameScreen.overlapsRect(atx, aty, px[0], py[0], bounds[0], bounds[1], w, h)
				|| GameScreen.overlapsRect(atx, aty, px[1], py[1], bounds[0], bounds[1], w, h)) {
			interact(this, getPrice(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
			return true;
		}

		return false;
	}

	public int distanceTo(Actor other) {
		// Refreshes this actor's aim data and the other actor's bounds before either is tested.
		updateBounds(2);
		other.updateBounds(0);

		boolean selfBlocked = GameScreen.isZeroRect(aimPoint);
		boolean otherBlocked = GameScreen.isZeroRect(other.bounds);
		int flags = 0;
		// Bit 31 marks this actor's aim as blocked and bit 30 marks the other's. A set bit 31
		// makes the result negative, and distances of 2^30 or more would overlap the flag bits.
		if (selfBlocked) {
			flags |= 0x80000000;
		}
		if (otherBlocked) {
			flags |= 0x40000000;
		}

		int ax;
		int ay;
		int bx;
		int by;
		// When either side is blocked, raw positions are used; otherwise the aim point and the
		// other actor's centre are used.
		if (selfBlocked || otherBlocked) {
			ax = posX;
			ay = posY;
			bx = other.posX;
			by = other.posY;
		} else {
			ax = aimPoint[0];
			ay = aimPoint[1];
			bx = other.getCenterX();
			by = other.getCenterY();
		}

		return MathUtil.angle(bx - ax, by - ay) | flags;
	}

	void updateCellState(int index, int x, int y) {
		// Bit 0 is the parity of the 20-unit column and bit 1 the parity of the row. For example,
		// x = 45 and y = 25 give 0 + 1 * 2 = 2. State 16 drops to 2 on odd rows, and state 17
		// drops to 2 on even rows.
		int code = (x / 20 % 2) + (y / 20 % 2) * 2;
		if (cellStates[index] == 16 && (code == 2 || code == 3)) {
			cellStates[index] = 2;
		} else if (cellStates[index] == 17 && (code == 0 || code == 1)) {
			cellStates[index] = 2;
		}
	}

	public void snapToGrid(boolean useBounds) {
		if (useBounds) {
			updateBounds(1);
		}
		// Positions are in 1/256 units, so posX = 25600 gives pixel 100 and tile 2 at 40 pixels
		// per tile.
		computeTileIds((posX >> 8) / 40, (posY >> 8) / 40, 0, 0);
	}

	public void clearTarget(boolean playSound) {
		// `params[2]` is reset to -1 only when `triggerLinked` reports success; otherwise the
		// target link is kept.
		if (triggerLinked(params[2], playSound)) {
			params[2] = -1;
		}
	}

	public void spawnMissile(int kind, int x, int y) {
		GameScreen.startScroll(42);
		Actor missile = GameScreen.spawnActorAt(posX, posY, 3, kind);

		if (kind == 36) {
			missile.layer = 10;
		} else {
			missile.layer = layer;
		}

		int startX = aimPoint[0];
		int startY = aimPoint[1];
		// Because + binds tighter than >>, this is the average of the two x values. `peakY` takes
		// the higher point, meaning the smaller y.
		int midX = startX + x >> 1;
		int peakY = startY <= y ? startY : y;

		if (kind != 59 && kind != 43 && kind != 61) {
			missile.params[2] = 0;
			missile.params[4] = startX;
			missile.params[5] = startY;
			missile.params[6] = midX;
			// The control point rises 12800 above the higher endpoint. For example, startY = 5000
			// and y = 8000 give a control y of -7800.
			missile.params[7] = peakY - 12800;
			missile.params[8] = x;
			missile.params[9] = y;
		} else {
			// These kinds store tile coordinates instead of world ones, and are layered at 19 or
			// 21 depending on whether they are below or above the player.
			if (posY > GameScreen.player.posY) {
				missile.layer = 19;
			} else {
				missile.layer = 21;
			}
			missile.params[2] = 0;
			missile.params[4] = GameScreen.toTileX(startX);
			missile.params[5] = GameScreen.toTileY(startY);
			missile.params[6] = GameScreen.toTileX(midX);
			missile.params[7] = GameScreen.toTileY(peakY - 12800);
			missile.params[8] = GameScreen.toTileX(x);
			missile.params[9] = GameScreen.toTileY(y);
		}
	}

	public void drawHealthBar(Graphics g) {
		// Only the actor the player is currently carrying shows a bar.
		if (GameScreen.player.carrier != this) {
			return;
		}

		if ((kind == 31 && state == 16) || (kind == 30 && state == 23)
				|| (kind == 27 && state == 19)) {
			return;
		}

		int x = pixelX - 20;
		int y = pixelY;
		int w;
		int max;
		int value;

		switch (kind) {
		case 22:
			w = 40;
			max = 0;
			value = 0;
			break;
		case 26:
			y = swayOffset - 40 + y;
			value = params[1];
			max = params[2];
			// Integer division makes the 25-wide bar start 12 pixels left of centre.
			x = pixelX - 25 / 2;
			w = 25;
			break;
		case 27:
			if (isCarryState()) {
				return;
			}
			y += swayOffset - 140;
			value = params[1];
			max = params[2];
			w = 40;
			break;
		case 30:
			if (isHeld() || isBlocked()) {
				return;
			}
			y += swayOffset - 140;
			value = params[1];
			max = params[2];
			w = 40;
			break;
		case 31:
			if (isCarryState()) {
				return;
			}
			y = isCarrying() ? y + (swayOffset - 30) : y + (swayOffset - 160);
			value = params[1];
			max = params[2];
			w = 40;
			break;
		default:
			w = 40;
			max = 0;
			value = 0;
			break;
		}

		g.setColor(0);
		MathUtil.drawRect(g, x, y + 1, w, 6);

		// The bar is drawn red when the value is at or below a third of the maximum, and green
		// otherwise; for example, max 90 and value 30 is red.
		g.setColor(value <= max / 3 ? 16711680 : 65280);

		// For example, w = 40, value = 30 and max = 90 give 39 * 30 / 90 = 13. A zero result is
		// raised to 1, so an empty bar still shows a sliver.
		int barW = (w - 1) * value / max;
		if (barW == 0) {
			barW = 1;
		}

		MathUtil.fillRect(g, x + 1, y + 1, barW, 5);
	}

	public void spawnMarker(boolean earlySpawn) {
		// Creates a marker with three points for an arc: a start at the mid of `bounds`, a control
		// point midway between this actor and the player, and an end at the player.
		int visualIdx = GameScreen.randomRange(0, 2);
		Actor marker = createUnit(posX, posY, visualIdx);
		marker.state = 2;
		marker.layer = 100;

		marker.params[3] = earlySpawn ? 1 : 0;

		if (earlySpawn) {
			marker.params[4] = GameScreen.toTileX(getMidX(0));
			marker.params[5] = GameScreen.toTileY(getMidY(0));
			marker.params[8] = GameScreen.toTileX((posX + GameScreen.player.posX) / 2);
			// The 70 is subtracted after conversion, so it is in the converted units of either
			// branch.
			marker.params[9] = GameScreen.toTileY(posY < GameScreen.player.posY ? posY
					: GameScreen.player.posY) - 70;
			marker.params[6] = GameScreen.toTileX(GameScreen.player.posX);
			marker.params[7] = GameScreen.toTileY(GameScreen.player.posY);
		} else {
			marker.params[4] = MathUtil.toPixels(getMidX(0));
			marker.params[5] = MathUtil.toPixels(getMidY(0));
			marker.params[8] = MathUtil.toPixels((posX + GameScreen.player.posX) / 2);
			marker.params[9] = MathUtil.toPixels(posY < GameScreen.player.posY ? posY
					: GameScreen.player.posY) - 70;
			marker.params[6] = MathUtil.toPixels(GameScreen.player.posX);
			marker.params[7] = MathUtil.toPixels(GameScreen.player.posY);
		}
	}

	boolean onSameSide(Actor other) {
		if (other == null) {
			return false;
		}

		final int FACING_RIGHT = 1;
		// Bit 0 of `flags` is read as the facing bit. `otherRight` is true when this actor is
		// strictly to the right of `other`, so an equal x counts as not-right.
		boolean facingRight = (flags & FACING_RIGHT) != 0;
		boolean otherRight = posX - other.posX > 0;

		return (facingRight && otherRight) || (!facingRight && !otherRight);
	}

	public void drawLabel(Graphics g) {
		// Only actors with flag 0x2000 drive the overlay. It is placed at the mid of `bounds` in
		// tile coordinates.
		if ((flags & 0x2000) != 0) {
			int tileX = GameScreen.toTileX(getMidX(0));
			int tileY = GameScreen.toTileY(getMidY(0));

			// When frame 4 of the overlay has finished, it switches to animation state 5 and
			// starts scroll 23.
			if (overlay.getAnimation() == 4 && overlay.isFinished()) {
				overlay.setAnim(5);
				GameScreen.startScroll(23);
			}

			overlay.setPosition(tileX, tileY);
			overlay.draw();
		}
	}

	void followUnit(Actor unit) {
		moveTo(unit.posX, unit.posY);
	}

	void initEffect(boolean spawnSurroundings) {
		if (!isFadeDone()) {
			return;
		}

		// The array is reallocated only when it is missing or shorter than 7 entries. A longer
		// array is reused, and entries past index 6 are left untouched.
		if (fadeState == null || (fadeState != null && fadeState.length < 7)) {
			fadeState = null;
			fadeState = new int[7];
		}

		fadeState[0] = 0;
		fadeState[1] = 1;
		fadeState[2] = 100;
		fadeState[3] = 100;
		fadeState[4] = 10;
		fadeState[5] = 160;
		fadeState[6] = 10;

		// Spawns a surrounding unit unless `GameScreen.isMapFlagD()` is set; the delayed action
		// and the sound run in either case.
		if (spawnSurroundings && !GameScreen.isMapFlagD()) {
			spawnUnit(1, 12, 0, posX, posY, 0, 0);
		}

		GameScreen.queueDelayedAction(5, 5, 10);
		GameScreen.vibrateIfEnabled(300);
	}

	public void drawIcon(Graphics g) {
		// Kinds that do not assign a frame, such as 26, keep frame 3.
		int frameIdx = 3;
		if (!canAct() || GameScreen.actorPool[11] == null) {
			return;
		}

		// The sprite is created on the first draw and reused on later draws.
		if (sprite == null) {
			sprite = new Sprite(GameScreen.actorPool[11], pixelX, pixelY);
		}

		int centerX = pixelX;
		int centerY = pixelY;

		// Kind 31 outside its special state centres the icon on the x-mid of `bounds` instead of
		// `pixelX`.
		if (kind == 31 && !isCarryState()) {
			updateBounds(1);
			centerX = GameScreen.toTileX(getMidX(1));
		}

		int anim;
		switch (kind) {
		case 0:
			anim = params[12];
			if (state == 77 || state == 78) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			break;
		case 1:
			anim = params[1];
			frameIdx = 2;
			break;
		case 4: {
			anim = 100;
			// The frame is chosen from the key code at `params[0]`; key codes outside the listed
			// ones hide the icon.
			int code = GameScreen.keyCodes[params[0]];
			if (code == 15 || code == 20 || code == 35) {
				frameIdx = 0;
			} else if (code == 36 || code == 37) {
				frameIdx = 1;
			} else {
				frameIdx = -1;
			}
			break;
		}
		case 22:
			anim = params[4];
			frameIdx = 0;
			break;
		case 26:
			anim = params[3];
			break;
		case 27:
			anim = params[3];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			break;
		case 30:
			anim = params[4];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			if (isKind5()) {
				SpriteSheet effects = GameScreen.actorPool[32];
				if (effects != null && (state == 30 || state == 31)) {
					effects.drawFrame(g, 4, 0, centerX, centerY, 0);
				}
			}
			break;
		case 31:
			anim = params[3];
			if (state == 3) {
				frameIdx = 4;
			} else {
				frameIdx = 0;
			}
			if (isTypeSix()) {
				SpriteSheet effects = GameScreen.actorPool[32];
				if (effects != null) {
					if (state == 21) {
						effects.drawFrame(g, 2, 0, centerX, centerY, flags & 7);
					} else if (state == 22) {
						effects.drawFrame(g, 3, 0, centerX, centerY, 0);
					} else if (state == 23) {
						effects.drawFrame(g, 4, 0, centerX, centerY, 0);
					}
				}
			}
			break;
		case 33:
			anim = params[0];
			// For kinds 33 and 35, values below 100 mean nothing is drawn.
			if (anim < 100) {
				return;
			}
			frameIdx = 1;
			break;
		case 35:
			anim = params[0];
			if (anim < 100) {
				return;
			}
			frameIdx = 2;
			break;
		default:
			frameIdx = -1;
			anim = 0;
			break;
		}

		if (frameIdx < 0)
			return;

		// An anim of 100 marks "keep the current animation". The animation is reset to -1 after
		// the update so it does not carry into the next draw.
		if (anim > 0 && anim != 100) {
			sprite.setAnim(anim);
		}

		sprite.setAnimation(frameIdx, -1);
		sprite.setPosition(centerX, centerY);
		sprite.draw();
		sprite.setAnim(-1);
		renderSprite(sprite, frameIdx, 0, 4, scratchBuffer, 0);
		skipDebug = true;
	}

	boolean setTargetPos(int index, int x, int y) {
		if (index < 0) {
			return false;
		}

		// Without a child, a new one is spawned through `trySpawn`; otherwise the existing child
		// is reused and only replayed and repositioned.
		if (child == null) {
			return trySpawn(index, 0, 0, x, y);
		}

		if (child != null) {
			child.playAnimation(index, -1);
			child.posX = x;
			child.posY = y;
			return true;
		}

		return false;
	}

	void placeAtSpawn(Actor other) {
		// Proceeds only while `other` is not paused and is still at its home point in `params[3]`
		// and `params[4]`; it counts as home unless both coordinates differ.
		if (pathStart == null || pathNodes == null || other.isPaused()
				|| (other.posX != other.params[3] && other.posY != other.params[4])) {
			return;
		}

		boolean found = false;
		// A free row must exist first, otherwise the random retry loop below would never end.
		for (int i = 0; i < pathNodes.length; i++) {
			if (pathNodes[i][0] >= 0) {
				found = true;
				break;
			}
		}

		if (!found) {
			return;
		}

		int idx = MathUtil.randomInt(0, pathNodes.length);
		while (pathNodes[idx][0] < 0) {
			idx = MathUtil.randomInt(0, pathNodes.length);
		}

		other.posX = pathNodes[idx][0];
		other.posY = pathNodes[idx][1];
		// The row is consumed, so no other actor is placed on it again, and `other` then heads
		// toward the player.
		pathNodes[idx][0] = -1;
		other.moveTo(GameScreen.player.posX, GameScreen.player.posY);
	}

    /*
    * Keeps one actor's fixed-point position, boxes, sprite and an int parameter array. It also builds
    * soldiers and archers from short tables, tests whether the actor can reach the player or another
    * actor, finds a free tile beside a target, and draws effects and bars. Positions are converted
    * with MathUtil, while drawing uses pixelX and pixelY. Many methods share GameScreen statics such
    * as sourceActor.
    */
	// Palette used to flash the actor when hit
	public static int animHit = 4;

	void setBonus(int first, int second, int third)
	{
		// fadeState needs at least seven slots; only slots 4 to 6 are written.
		fadeState[4] = first;
		fadeState[5] = second;
		fadeState[6] = third;
	}

	void applyCooldown(Actor other)
	{
		// Acts only when bit 0x10 of the other actor's flags is set, then snaps its posX to
		// blockMask[2] if mirrored, else blockMask[0].
		if ( (other.flags & 0x10) != 0)
		{
			other.refreshState();

			boolean mirrored = other.isMirrored();
			if (mirrored)
			{
				other.posX = GameScreen.blockMask[2];
			}
			else
			{
				other.posX = GameScreen.blockMask[0];
			}

		}
	}

	public Actor createSoldier(int x, int y, int flags)
	{
		// The kind leads the table and is passed again to createFromTable; coordinates leave fixed
		// point as shorts, and slot 15 is randomised.
		short table[] =
		{
			30,
			-1,
			(short) MathUtil.toPixels(x),
			(short) MathUtil.toPixels(y),
			0,
			0,
			20,
			150,
			300,
			100,
			-1,
			-1,
			0,
			(short) flags,
			5,
			(short) GameScreen.randomRange(0, 3),
			0,
			1,
			48,
			32,
			-1
		};

		return createFromTable(30, table);
	}

	void focusCamera(Graphics g)
	{
		saveHome();

		sprite2.getSprite().setPalette(frame);

		sprite2.setPosition(pixelX, pixelY);
		sprite2.draw();
	}

	public boolean canAttackTarget(Actor other)
	{
		// Only state 3 allows an attack.
		if (state != 3)
		{
			return false;
		}

		if (other == GameScreen.player)
		{
			boolean jumping = GameScreen.player.isJumping();

			// params[4] picks the mode: 0 needs a grounded player's bounds, 1 a jumping player's
			// bounds, 2 a grounded player's hitBox2; any other value or mismatch ends in false.
			if (params[4] == 0)
			{
				if ( (!jumping) )
				{
					return (GameScreen.overlapsObject(this, GameScreen.player.bounds));
				}
			} else if (params[4] == 1)
			{
				if ( (jumping))
				{
					return (GameScreen.overlapsObject(this, GameScreen.player.bounds));
				}
			} else if (params[4] == 2)
			{
				if ( (!jumping) )
				{
					return GameScreen.overlapsObject(this, GameScreen.player.hitBox2);
				}
			}
		} else
		{
			// Other targets count only for kinds 30, 31, 26 and 27; createSoldier and createArcher
			// make 30 and 31.
			if (other.kind == 30 || other.kind == 31 || other.kind == 26 || other.kind == 27)
			{
				return GameScreen.overlapsObject(this, other.bounds);
			}

		}
		return false;
	}

	public Actor createArcher(int x, int y, int flags)
	{
		short table[] =
		{
			31,
			-1,
			(short) MathUtil.toPixels(x),
			(short) MathUtil.toPixels(y),
			0,
			0,
			20,
			150,
			100,
			-1,
			-1,
			0,
			(short) flags,
			0,
			5,
			(short) GameScreen.randomRange(0, 2),
			1,
			16,
			-1,
			0,
			0
		};

		return createFromTable(31, table);
	}

	public int[] findPathTo(Actor target)
	{
		int tile = 0;
		int dir = 0;
		int offset = 0;
		int tlx = 0;
		int tly = 0;
		int result[] =
		{
			0,
			0
		};
		int bx = MathUtil.toPixels(target.posX);
		int by = MathUtil.toPixels(target.posY);
		// Tiles are 40 pixels, so bx 130 gives tile 3 with remainder 10; the remainder is kept so
		// the result sits at the same offset inside its tile.
		int dx = bx / 40;
		int dy = by / 40;
		int fx = bx % 40;
		int fy = by % 40;
		// Side of the target this actor stands on
		if (posX - target.posX >= 0)
		{
			dir = 1;
		} else {
			dir = -1;
		}

		// Aims three tiles out on this actor's side; equal x counts as the right side.
		offset = dir * 3;
		tlx = dx + offset;
		tly = dy;

		if ( (GameScreen.isOutOfBounds(tlx, tly)) )
		{
			result[0] = posX;
			result[1] = posY;
			return result;
		}
		// Step back toward the target while the tile blocks
		while (true)
		{
			tile = GameScreen.getTileValue(tlx, tly);

			if ( (isBlocking(tile)) )
			{
				if ( (GameScreen.isOutOfBounds(tlx, tly)) )
				{
					result[0] = posX;
					result[1] = posY;
					return result;
				}
				// Moves one tile toward the target per pass, e.g. from tile 6 to 5 when the target
				// is at tile 3 and dir is 1, until a tile is free or out of bounds.
				tlx = tlx + (dir * -1);
				continue;
			} else
			{
				break;
			}
		}
		// Rebuilds fixed-point coordinates, then applies anchor offset and clamping.
		result[0] = MathUtil.toInt(fx + (40 * tlx));
		result[1] = MathUtil.toInt(fy + (40 * tly));

		applyAnchorOffset(result);
		clampOffsets(result);
		return result;
	}

	public void playEffect(Graphics g)
	{
		// A one-shot flag: it is cleared even when the frame is neither 0 nor 2 and nothing is
		// drawn.
		if (params[35] == 1)
		{
			getCellUnderneath().setPalette(animHit);

			if (getCurrentFrame() == 2)
			{
				getCellUnderneath().drawFrame(g, 196, pixelX, pixelY, flags);
			} else if (getCurrentFrame() == 0)
			{
				getCellUnderneath().drawFrame(g, 197, pixelX, pixelY, flags);
			}
			params[35] = 0;
		}
	}

	public boolean hasSameRoute(Actor other)
	{
		other.updateBounds(1);
		updateBounds(1);

		return (GameScreen.rectsOverlap(other.hitBox2, hitBox2));
	}

	public void drawOverlay(Graphics g)
	{
		// Created lazily and moved with the actor each call; once finished, params[4] resets and
		// the next call makes a fresh bubble.
		if (bubble == null)
		{
			bubble = new Sprite (GameScreen.actorPool[8], pixelX, pixelY);
			bubble.setAnimation(0, 1);
		}
		attachSpriteAt(bubble, pixelX, pixelY, sprite2.drawFlags);

		bubble.update(MathUtil.frameTime);

		if (bubble.isFinished())
		{
			params[4] = 0;
			bubble = null;
		}
	}

	public void drawProgressBar(Graphics g)
	{
		int baseX = 40;
		int sizeX = 80;

		if (params[3] == 2)
		{
			Actor player = GameScreen.player;

			if (player.partner == this)
			{

				if (params[4] > 0)
				{
					int barX = pixelX - baseX;
					int barY = pixelY + swayOffset + 15;
					int current = params[4];
					int max = params[5];

					g.setColor(0);

					MathUtil.drawRect(g, barX, barY + 1, sizeX, 6);

					// Blink between red and white
					if ( (MathUtil.frameCounter % 2 == 0))
					{
						g.setColor(0xff0000);
					} else
					{
						g.setColor( (0xffffff));
					}

					barX = barX + 1;
					barY = barY + 1;

					// Scales current over max to 79 pixels, so 5 of 10 fills 39; params[5] must be
					// non-zero.
					int fillWidth = current * (sizeX - 1) / max;
					MathUtil.fillRect(g, barX, barY, fillWidth, 5);
				}

			}

		}
	}

	public void drawTimerBar(Graphics g)
	{
		if (GameScreen.isMapFlagB())
		{
			if (GameScreen.activeCutscene == null)
			{
				if (isNearTarget())
				{
					GameScreen.player.partner.saveHome();

					int barX = GameScreen.player.partner.pixelX;
					int barY = GameScreen.player.partner.pixelY;

					barX = barX - 20;
					barY = barY - 55;

					g.setColor( (0xffffff));
					MathUtil.fillRect(g, barX, barY, 40, 8);
					g.setColor(0);
					MathUtil.drawRect(g, barX, barY + 1, 40, 8);
					g.setColor(0xff00);
					int width = 39;
					// params[8] out of 60 maps to 39 pixels, so 30 fills 19.
					width = params[8] * width / 60;
					MathUtil.fillRect(g, barX + 1, barY + 1, width, 7);
				}

			}
		}
	}

	void playAnimation(int anim, int aim)
	{
		// Going from no aim to an aim on the current animation first sets anim -1 so it restarts.
		if (aimIndex == -1 && aim != -1)
		{
			if (anim == getCurrentFrame())
			{
				sprite2.setAnimation(-1, 1);
			}
		}

		sprite2.setAnimation(anim, aim);
		aimIndex = aim;
	}

	void drawHealthBar2(Graphics g)
	{
		if (isActive() && !isPhaseDone() && params[2] != 0)
		{
			int dist = GameScreen.distanceBetween(this, GameScreen.player);

			// Drawn only within 1708 units of the player.
			if (dist < 1708)
			{
				int current = params[2];
				int max = params[3];
				int barX = 213;
				int barY = 470;

				int fillWidth = 430;
				fillWidth = fillWidth - 3;
				// With 50 of 100 health, 427 times 50 over 100 gives 213 pixels.
				fillWidth = fillWidth * current / max;

				int col1 = 0xff0606;

				int col2 = 0xfa6e00;
				int col3 = 0x26e600;

				// Bar colour follows the remaining third of health
				if (current > max / 3 && current <= max * 2 / 3)
				{
					col3 = col2;
				} else if (current <= max / 3)
				{
					col3 = col1;
				}

				g.setColor(0x501f1f);
				MathUtil.drawRect(g, barX, barY, 430 - 2, 6);

				g.setColor( (0xffffff));
				MathUtil.fillRect(g, barX + 1, barY, 430 - 3, 5);

				g.setColor(col3);
				MathUtil.fillRect(g, barX + 1, barY, fillWidth, 5);
			}
		}
	}

	public void moveTo(int targetX, int targetY)
	{
		// Only turns the actor: facing false when the target lies to the right, true otherwise;
		// position is unchanged.
		if (posX != targetX || posY != targetY)
		{
			int dx = posX - targetX;

			if (dx < 0)
			{
				setFacing(false);
			} else
			{
				setFacing(true);
			}

		}
	}

    /**
     * The player's throw lock: while it is above 0 the player's target search skips kind 28.
     * GameScreen counts it down once a frame.
     */
    static int freezeTimer;

    // The facing and variant tests, kind 31's machine helpers, the overlap redraw and the kind 108
    // paint.

    /**
     * Bit 0 of flags is the facing; setFacing(true) sets it and the sprite is then drawn mirrored.
     */
    boolean isFlipped() {
        return (this.flags & 1) != 0;
    }

    /**
     * Variant 5 in params[10] (kinds 30 and 31).
     */
    boolean isCarrying() {
        return this.params[10] == 5;
    }

    /**
     * Variant 6 in params[10] (kinds 30 and 31).
     */
    boolean isTypeSix() {
        return this.params[10] == 6;
    }

    /**
     * Kind 31 may react: false while an effect runs or a warp is ready, for variant 6, and in
     * states 0, 2 to 5 and 14 to 20.
     */
    boolean canAct2() {
        return updateMove() ? false
                : isWarpReady() ? false
                : isTypeSix() ? false
                : state != 14 && state != 0 && state != 15 && state != 16 && state != 19 && state != 2 && state != 3 && state != 4 && state != 5
                && state != 20 && state != 18 && state != 17;
    }

    /**
     * Kind 31 may be dragged: not variant 5 or 6, able to act, without a partner, and with
     * params[3] back at exactly 100.
     */
    boolean isFree() {
        return !isCarrying() && !isTypeSix() && canAct2() && this.partner == null && this.params[3] == 100;
    }

    /**
     * Kind 31 mounts its partner once: the actor with id params[21], or a kind 1 (variant 3) or
     * kind 13 actor spawned here. Both then ride at the same sway offset, and the partner goes to
     * state 3.
     */
    public void summonPartner() {
        int offset;
        int partnerKind;
        if (this.params[10] == 3) {
            offset = -80;
            partnerKind = 1;
        } else {
            offset = -60;
            partnerKind = 13;
        }
        if (this.partner == null) {
            if (this.params[21] >= 0) {
                this.partner = GameScreen.findEntityById(this.params[21]);
                this.partner.anchor2 = this;
            } else {
                this.partner = spawnLinked(this.posX, this.posY, partnerKind, true);
            }
            if (this.params[10] == 4) {
                this.partner.params[3] = 3;
            }
        }
        this.swayOffset = offset;
        this.partner.swayOffset = offset;
        this.partner.state = 3;
    }

    /**
     * Kind 31's ending states, variants 3 and 4: the sway offset eases back to 0 by 5 a call, the
     * partner is let go and movement reset; without a partner, variant 3 dies once it no longer
     * overlaps tile 4.
     */
    public void dismissPartner() {
        if (this.params[10] == 3 || this.params[10] == 4) {
            this.swayOffset += 5;
            if (Math.abs(this.swayOffset) <= 5) {
                this.swayOffset = 0;
            }
            if (this.partner != null) {
                this.partner.resetTarget();
                this.partner = null;
                resetMovement();
            } else if (this.params[10] == 3 && !overlapsTile(4)) {
                markDead();
            }
        }
    }

    /**
     * Kind 31, variant 3 with a partner, faces its target and steers toward a column that changes
     * every 100 frames: 213 or 640 at run speed, or, while the map holds the scroll, 213 or 427 by
     * 2 pixels a frame. State 11 keeps the previous steering.
     */
    public void moveTowardTarget() {
        if (this.partner != null && this.params[10] == 3) {
            moveTo(this.target.posX, this.target.posY);
            if (!GameScreen.isMapFlagB()) {
                this.params[25] = GameScreen.player.runSpeed;
                this.velX = this.params[25];
                if (this.state != 11) {
                    int column;
                    if (MathUtil.frameCounter % 200 < 100) {
                        column = 213;
                    } else {
                        column = 640;
                    }
                    if (this.pixelX < column) {
                        this.accel = 512;
                    } else if (this.pixelX > column) {
                        this.accel = -512;
                    } else {
                        this.accel = 0;
                    }
                }
                applyVelocity();
            } else {
                syncPositionFromGrid();
                if (this.state != 11) {
                    int column;
                    if (MathUtil.frameCounter % 200 < 100) {
                        column = 213;
                    } else {
                        column = 427;
                    }
                    if (this.pixelX < column) {
                        this.accel = 2;
                    } else if (this.pixelX > column) {
                        this.accel = -2;
                    } else {
                        this.accel = 0;
                    }
                }
                this.pixelX += this.accel;
                syncPositionFromGrid();
            }
        }
    }

    /**
     * Kind 31 fires while its aim box is on screen and it overlaps tile 1: with params[9] 0 a kind
     * 21 shot from the aim box corner (at the target's side for variant 5, along getTargetDist for
     * variant 2, else the way it faces); otherwise missile 61 at the target.
     */
    public void fireShot() {
        updateBounds(2);
        if (!GameScreen.isZeroRect(this.aimPoint) && overlapsTile(1)) {
            if (this.params[9] == 0) {
                int facing = isFlipped() ? Angles.flippedAngle : Angles.normalAngle;
                int angle = this.params[10] == 2 ? getTargetDist() : isCarrying() ? this.posX > this.target.posX ? Angles.flippedAngle : Angles.normalAngle : facing;
                GameScreen.setDebugEnabled(true);
                GameScreen.spawnWithOffset(21, angle, this.aimPoint[0], this.aimPoint[1], this.layer, this.posX, this.posY, false, 0);
            } else {
                spawnMissile(61, this.target.posX, this.target.posY + MathUtil.toInt(this.target.swayOffset));
            }
        }
    }

    /**
     * Kind 31 notices the player within 160 pixels: in state 22 only inside the front arc, in
     * state 21 only when facing it, in state 23 from any side; never while the player is in state
     * 15.
     */
    public boolean isNearPlayer2() {
        if (GameScreen.player.state == 15) {
            return false;
        }
        int distance = GameScreen.distanceBetween(this, this.target);
        if (this.state == 22) {
            int angle = getTargetDist();
            return distance <= 160 && angle >= Constants.arcStart && angle <= Constants.arcEnd;
        }
        if (this.state == 21) {
            return distance <= 160 && onSameSide(this.target);
        }
        return this.state == 23 && distance <= 160;
    }

    /**
     * Kind 31 patrols the level's path entries: the entry with id params[23] is fetched once and
     * its wait (timerStart) goes into params[13] for state 22 to count down. On arrival params[24]
     * picks the direction along the route (parentX the next entry, parentY the previous one),
     * turning back at either end, and the actor waits in state 22.
     */
    public void usePortal() {
        if (this.params[23] >= 0 && this.portal == null) {
            this.portal = findEntityById(this.params[23]);
            this.params[13] = this.portal.timerStart;
        }
        if (this.portal != null) {
            moveTo(this.portal.x, this.portal.y);
            if (hitTest(this.portal.x, this.portal.y, 1536)) {
                if (this.params[24] == 0) {
                    if (this.portal.parentX >= 0) {
                        this.params[23] = this.portal.parentX;
                    } else if (this.portal.parentY >= 0) {
                        this.params[24] = 1;
                        this.params[23] = this.portal.parentY;
                    }
                } else if (this.portal.parentY >= 0) {
                    this.params[23] = this.portal.parentY;
                } else if (this.portal.parentX >= 0) {
                    this.params[24] = 0;
                    this.params[23] = this.portal.parentX;
                }
                this.portal = null;
                transitionCombat(22);
            }
        }
    }

    /**
     * Kind 108 draws its effect sprite at the screen position.
     */
    void paintKind108() {
        this.effectSprite.setPosition(this.pixelX, this.pixelY);
        this.effectSprite.draw();
    }

    /**
     * Writes into out the screen rectangle (x, y, width, height) where the world boxes a and b
     * overlap; true when it has a positive width and height.
     */
    boolean boundsOverlap(int[] out, int[] a, int[] b) {
        out[0] = GameScreen.toTileX(MathUtil.max(a[0], b[0]));
        out[1] = GameScreen.toTileY(MathUtil.max(a[1], b[1]));
        out[2] = GameScreen.toTileX(MathUtil.min(a[2], b[2])) - out[0];
        out[3] = GameScreen.toTileY(MathUtil.min(a[3], b[3])) - out[1];
        return out[2] > 0 && out[3] > 0;
    }

    /**
     * Redraws this actor clipped to the screen rectangle rect (x, y, width, height), so it shows
     * over an actor drawn later, then gives the clip back to the whole screen.
     */
    void setTargetRect(int[] rect) {
        MathUtil.setClip(MathUtil.graphics, rect[0], rect[1], rect[2], rect[3]);
        saveHome();
        this.sprite2.getSprite().setPalette(this.frame);
        this.sprite2.setPosition(this.pixelX, this.pixelY);
        this.sprite2.draw();
        MathUtil.setClip(MathUtil.graphics, 0, 0, 854, 480);
    }


    /**
     * Advances the primary machine by one frame. Nothing happens while the actor is sleeping,
     * while updateMove returns true, or while it is highlighted. After the switch, every active
     * frame also runs followPlatform and updateFollowing.
     */
    public void updateKind30() {
        if (!isPaused() && !updateMove()) {
            if (isWarpReady()) {
                return;
            }
            // The body runs while params[27] is set or the actor is still in state 0. Otherwise the
            // final else branch polls containsTile(4) and sets params[27] once it succeeds, so an
            // actor that has left state 0 is frozen until then.
            if (params[27] != 0 || state == 0) {
                updateFade();
                target = GameScreen.player;
                // Reaction to tryInteract. A result of 2 always forces state 2. Results 1 and 4
                // matter only once params[1] is zero or below: result 4 with no partner calls
                // collectReward at the actor's own position, kills it and returns before anything else
                // runs; otherwise the actor goes to state 20.
                if (isAttachable()) {
                    hitNearbyEnemy();
                    hitByPlayerAttack();
                    int iTryInteract = tryInteract();
                    if (iTryInteract != 1 && iTryInteract != 4 || params[1] > 0) {
                        if (iTryInteract == 2) {
                            transitionBasic(2);
                        }
                    } else {
                        if (iTryInteract == 4 && partner == null) {
                            collectReward(posX, posY);
                            markDead();
                            return;
                        }
                        transitionBasic(20);
                    }
                }
                // Catches any remaining case: whatever lowered params[1], every state except 5, 13,
                // 20 and 24 is pushed into 20, so the ending states always run.
                if (state != 20 && state != 5 && state != 24 && state != 13 && params[1] <= 0) {
                    transitionBasic(20);
                }
                switch (state) {
                    case 0:
                        // State 0 runs once as setup: it picks the branch from isKind5, params[24]
                        // and the mode checks, then leaves the state.
                        if (params[7] > 0) {
                            effect2 = new ScriptTask();
                            effect2.loadScript(ScriptTask.indexOfId(params[7]));
                            effect2.activate();
                        }
                        if (isKind5()) {
                            transitionBasic(29);
                            break;
                        }
                        // Copying params[12] into params[11] makes state 1's ++params[11] >=
                        // params[12] true on the very next frame, so the idle wait is skipped. For
                        // example, with params[12] = 30 the counter goes to 31 and state 1 exits at
                        // once.
                        params[11] = params[12];
                        if (params[24] == 0) {
                            transitionBasic(6);
                            break;
                        }
                        if (!isKind2() && !isInCombat() && !isBlocked()) {
                            transitionBasic(1);
                            break;
                        }
                        spawnFollower();
                        if (isInCombat() || isKind2()) {
                            if (GameScreen.player.state == 74) {
                                // Starting the counter at -32 lengthens the first wait by 32
                                // frames. With params[12] = 30, state 1 exits after 62 frames.
                                params[11] = -16 * 2;
                            } else {
                                params[11] = 0;
                            }
                        } else if (isBlocked()) {
                            transitionBasic(28);
                            // Variant 6 starts state 28 at screen x 0, which with the +8 per frame in
                            // that state means 117 frames before pixelX reaches 934 and markDead is
                            // called.
                            pixelX = 0;
                            syncPositionFromGrid();
                            break;
                        }
                        transitionBasic(1);
                        break;
                    case 1:
                        // Idle wait. Once the counter reaches params[12], params[24] and the mode
                        // checks choose the next state. Modes that do not match any branch stay
                        // here and re-check on every following frame.
                        if (++params[11] >= params[12]) {
                            if (params[24] == 0) {
                                if ((frame == 2 || frame == 3) && params[10] != 2 && params[26] > 0
                                        && params[1] <= params[2] * 9 / 10 && GameScreen.randomRange(0, 100) < 30) {
                                    transitionBasic(16);
                                } else {
                                    transitionBasic(7);
                                }
                            } else if (isKind2()) {
                                // Mode 2 only leaves idle when overlapsTile(0) succeeds; otherwise
                                // the counter keeps rising and the check repeats each frame.
                                if (overlapsTile(0)) {
                                    transitionBasic(15);
                                }
                            } else if (isInCombat()) {
                                transitionBasic(7);
                            } else if (!isBlocked() && isKind4()) {
                                GameScreen.distanceBetween(this, target);
                                if (GameScreen.player.isLocked()) {
                                    transitionBasic(11);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Lowers params[4] by 5 per frame to a floor of 40, then hands over to
                        // state 3 on the next frame. Starting from 100, this takes 12 frames plus
                        // the handover frame.
                        if (params[4] > 40) {
                            params[4] -= 5;
                            if (params[4] <= 40) {
                                params[4] = 40;
                            }
                        } else {
                            transitionBasic(3);
                        }
                        break;
                    case 3:
                        // Wander phase. It checks moveTo and the projectile catch first, then the
                        // 150-frame timeout in params[28], and only then the 16-frame direction
                        // timer in params[29]. Because this is an else-if chain, later counters2
                        // advance only when the earlier checks fail.
                        if (setTargetPos(129, posX, hitBox[1])) {
                            updateChildFlags();
                        }
                        if (tryCapture()) {
                            transitionBasic(5);
                            clearLinkedFlags();
                        } else if (++params[28] >= 150) {
                            transitionBasic(4);
                            clearLinkedFlags();
                        } else if (++params[29] >= 16) {
                            params[29] = 0;
                            // Each axis independently gets plus or minus getSightRange, and
                            // setFacing follows the sign of velX, so the actor faces the way it
                            // walks.
                            velX = (GameScreen.rollChance() ? 1 : -1) * getSightRange();
                            velY = (GameScreen.rollChance() ? 1 : -1) * getSightRange();
                            setFacing(velX < 0);
                        } else if (!moveAndRevert()) {
                            // A blocked move sets the timer to 16, so the next frame picks a new
                            // random direction instead of pushing into the obstacle.
                            params[29] = 16;
                        }
                        break;
                    case 4:
                        // Recovery: raises params[4] by 5 per frame up to 100. It then refills
                        // params[11] so state 1 exits on the next frame, as it does after setup.
                        if (params[4] < 100) {
                            params[4] += 5;
                            if (params[4] >= 100) {
                                params[4] = 100;
                            }
                        } else {
                            params[11] = params[12];
                            params[4] = 100;
                            transitionBasic(1);
                        }
                        break;
                    case 5:
                    case 13:
                    case 20:
                        // Shared ending handler. An ungrouped actor calls dropLoot once when
                        // params[25] is 1. A grouped actor keeps calling triggerLinked until it
                        // succeeds, which sets params[25] to -1.
                        if (groupId == -1) {
                            if (params[25] == 1) {
                                params[25] = 0;
                                dropLoot();
                            }
                        } else if (triggerLinked(params[25], true)) {
                            params[25] = -1;
                        }
                        // After the animation, the actor drops below the target's layer. Without a
                        // partner, params[31] counts 16 more finished frames before markDead, and a
                        // mounted actor is never removed here.
                        if (sprite2.isFinished()) {
                            layer = target.layer - 1;
                            if (partner == null) {
                                ++params[31];
                                if (params[31] >= 16) {
                                    markDead();
                                }
                            }
                        }
                        // Runs on every frame of these ending states, whether or not the animation
                        // has finished.
                        updateRelease();
                        break;
                    case 6:
                        moveTo(target.posX, target.posY);
                        // Pursuit without a free route: the actor walks straight at the target at
                        // getSightRange until overlapsTile(0) succeeds, then switches to the
                        // positioned approach in state 7.
                        if (overlapsTile(0)) {
                            clearPath();
                            transitionBasic(7);
                        } else {
                            hitTest(target.posX, target.posY, getSightRange());
                        }
                        break;
                    case 7:
                        moveTo(target.posX, target.posY);
                        // Losing the route drops back to state 6, and the path is cleared in both
                        // directions of the switch.
                        if (overlapsTile(0)) {
                            // params[10] == 2 closes in until distanceBetween is 240 or less, then
                            // attacks with state 15.
                            if (params[10] == 2) {
                                hitTest(target.posX, target.posY, getSightRange());
                                if (GameScreen.distanceBetween(this, target) <= 240) {
                                    transitionBasic(15);
                                }
                            } else {
                                // isInCombat heads for the free tile found with argument 6 at the
                                // fixed speed 2560, and enters state 27 only on arrival.
                                if (isInCombat()) {
                                    int[] flagCoord = findFreeCellBeside(target, 6);
                                    if (hitTest(flagCoord[0], flagCoord[1], 2560)) {
                                        transitionBasic(27);
                                    }
                                } else {
                                    // canAttackPlayer is checked before arrival, so it wins: state 8
                                    // can start mid-walk, while state 14 needs both arrival and
                                    // isAlive.
                                    int[] flagCoord = findFreeCellBeside(target, 3);
                                    boolean arrived = hitTest(flagCoord[0], flagCoord[1], getSightRange());
                                    if (canAttackPlayer()) {
                                        transitionBasic(8);
                                    } else if (arrived && isAlive()) {
                                        transitionBasic(14);
                                    }
                                }
                            }
                        } else {
                            clearPath();
                            transitionBasic(6);
                        }
                        break;
                    case 8:
                        // States 8 and 9 wind up a jump. State 8 resets params[20] when its
                        // animation ends, and state 9 counts params[20] up to params[21] frames
                        // before the jump starts.
                        if (sprite2.isFinished()) {
                            params[20] = 0;
                            transitionBasic(9);
                        }
                        break;
                    case 9:
                        ++params[20];
                        if (params[20] >= params[21]) {
                            transitionBasic(10);
                        }
                        break;
                    case 10:
                        ++params[13];
                        // Ten-step jump along a quadratic curve whose control points are params[14]
                        // to params[19]. params[13] runs from 1 to 10, giving a parameter of
                        // params[13]*MathUtil.curveScale/10, so step 5 is half of curveScale. Nothing here
                        // resets params[13] or the control points, so they must be set before the
                        // state is entered.
                        if (params[13] <= 10) {
                            MathUtil.interpolate(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.curveScale / 10);
                            posX = MathUtil.toInt(MathUtil.resultX);
                            posY = MathUtil.toInt(MathUtil.resultY);
                        } else {
                            // After the tenth step, the landing attack plays until its animation
                            // ends, and params[11] = 0 makes the following idle last the full
                            // params[12].
                            initEffect(true);
                            attackTarget();
                            if (sprite2.isFinished()) {
                                params[11] = 0;
                                transitionBasic(1);
                            }
                        }
                        break;
                    case 11:
                        moveTo(target.posX, target.posY);
                        ++params[13];
                        // The same ten-step curve drives pixelX and pixelY instead of posX and
                        // posY, with syncPositionFromGrid rebuilding the position each step. The
                        // state ends early, on the first frame where the two bounds boxes overlap,
                        // and otherwise after step 10.
                        if (params[13] <= 10) {
                            MathUtil.interpolate(params[14], params[15], params[16], params[17], params[18], params[19], params[13] * MathUtil.curveScale / 10);
                            pixelX = MathUtil.resultX;
                            pixelY = MathUtil.resultY;
                            syncPositionFromGrid();
                            target.updateBounds(0);
                            updateBounds(0);
                            if (GameScreen.rectsOverlap(bounds, target.bounds)) {
                                transitionBasic(12);
                            }
                        } else {
                            transitionBasic(12);
                        }
                        break;
                    // Latched onto the player: it copies the player's facing and takes away
                    // control each frame. A key-sequence escape is started at the actor's screen
                    // position while none is running.
                    case 12:
                        setFacing(GameScreen.player.isFlipped());
                        GameScreen.player.setInputReady(false);
                        if (GameScreen.isRunning()) {
                            GameScreen.setLayout(2, GameScreen.toTileX(posX), GameScreen.toTileY(posY));
                        }
                        // An escape result of 1 (escaped) releases the player and moves on to state 13.
                        // Any other value keeps the latch, rebuilding the position from the target
                        // each frame.
                        if (GameScreen.updateState() == 1) {
                            GameScreen.clearActors2();
                            GameScreen.player.setInputReady(true);
                            transitionBasic(13);
                        } else {
                            layer = target.layer + 1;
                            target.updateBounds(0);
                            posX = target.posX + target.velX;
                            posY = target.bounds[3];
                            // interact runs only on frames whose count is a multiple of 16, which
                            // is about every 16th frame of the latch.
                            if (MathUtil.frameCounter % 16 == 0) {
                                interact(target, 15, 0, 0, 0, 20);
                            }
                        }
                        break;
                    case 14:
                    case 27:
                        // Attack states 14, 15 and 27 all keep updating the attack until the
                        // animation ends, then return to a full-length idle.
                        attackTarget();
                        if (sprite2.isFinished()) {
                            params[11] = 0;
                            transitionBasic(1);
                        }
                        break;
                    case 15:
                        attackTarget();
                        if (sprite2.isFinished()) {
                            params[11] = 0;
                            transitionBasic(1);
                        }
                        break;
                    case 16:
                        moveTo(target.posX, target.posY);
                        // When the lead-in animation ends, state 17 starts and overlay is built
                        // from actorPool[13] at the current pixelX and pixelY. The null check
                        // stops a second sprite from being made.
                        if (sprite2.isFinished()) {
                            transitionBasic(17);
                            if (overlay == null) {
                                overlay = new Sprite(GameScreen.actorPool[13], pixelX, pixelY);
                                overlay.setAnimation(1, -1);
                            }
                        }
                        break;
                    case 17:
                        // Sustained attack. GameScreen.startScroll(41) fires on frames divisible by 5 while
                        // params[26] counts down, so params[26] = 60 gives 60 frames and about 12
                        // cues.
                        if (MathUtil.frameCounter % 5 == 0) {
                            GameScreen.startScroll(41);
                        }
                        hitTest(target.posX, target.posY, getSightRange());
                        attackTarget();
                        --params[26];
                        if (params[26] <= 0) {
                            transitionBasic(18);
                            overlay = null;
                        }
                        break;
                    case 18:
                        if (sprite2.isFinished()) {
                            params[11] = 0;
                            transitionBasic(1);
                        }
                        break;
                    case 19:
                        // Knockback: the actor moves with collision only when it has no partner,
                        // and clampToAnchor runs in either case. velX is zeroed when the state
                        // returns to idle.
                        if (partner == null) {
                            moveAndRevert();
                        }
                        clampToAnchor();
                        if (sprite2.isFinished()) {
                            transitionBasic(1);
                            velX = 0;
                        }
                        break;
                    case 21:
                        // Every frame with a positive tile y calls GameScreen.resetTimer, and params[3] is
                        // zeroed when the animation ends.
                        if (getFrameIndex() > 0) {
                            GameScreen.resetTimer();
                        }
                        if (sprite2.isFinished()) {
                            params[3] = 0;
                            transitionBasic(1);
                        }
                        break;
                    case 22:
                        if (sprite2.isFinished()) {
                            transitionBasic(23);
                        }
                        break;
                    case 23:
                        // While the player holds this actor, handleEdgeHit(97) runs. Once the hold
                        // is gone, gameOverFlag is cleared on every frame.
                        if (GameScreen.player.linkedActor == this) {
                            handleEdgeHit(97);
                        } else {
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        // The animation ending first lets the actor break free to state 25. A
                        // positive claimReward before that zeroes params[1], adds 50 to baseScore
                        // and one to counters2[0], and moves to state 24.
                        if (sprite2.isFinished()) {
                            transitionBasic(25);
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        } else if (claimReward() > 0) {
                            GameScreen.setScaleFactor(4);
                            params[1] = 0;
                            params[5] = 1;
                            transitionBasic(24);
                            clearLinkedFlags();
                            GameScreen.baseScore += 50;
                            GameScreen.counters2[0]++;
                            GameScreen.gameOverFlag = false;
                            clearLinkedFlags();
                        }
                        break;
                    case 24:
                        if (sprite2.isFinished()) {
                            // Assigns state 20 directly instead of calling transitionBasic, so
                            // only the plain field changes on this switch.
                            GameScreen.resetTimer();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (sprite2.isFinished()) {
                            transitionBasic(1);
                        }
                        break;
                    case 26:
                        moveAndRevert();
                        // Slide: velX moves 512 toward zero each frame and stops once its size is
                        // 512 or less. From 2048 it goes 1536, 1024, 512, so it stops on the third
                        // frame. A velX of 0 first becomes 512 and then stops.
                        velX += velX > 0 ? -512 : 512;
                        clampToAnchor();
                        if (MathUtil.abs(velX) <= MathUtil.abs(512)) {
                            velX = 0;
                            // A slide that ends with params[1] used up awards 50 and counters2[0]
                            // and goes straight to state 20. Otherwise it waits for the animation
                            // and returns to the held state 23.
                            if (params[1] <= 0) {
                                GameScreen.baseScore += 50;
                                GameScreen.counters2[0]++;
                                state = 20;
                            } else if (sprite2.isFinished()) {
                                transitionBasic(23);
                            }
                        }
                        break;
                    case 28:
                        setFacing(false);
                        // Moves right 8 pixels per frame, facing right, until markDead is called at
                        // 934, off the right edge.
                        pixelX += 8;
                        syncPositionFromGrid();
                        if (pixelX >= 934) {
                            markDead();
                        }
                        break;
                    case 29:
                        // States 29 to 31 form a loop: 29 counts params[20] down, 30 checks
                        // isInAttackRange while counting params[11] down, and 31 is entered only
                        // while the zone check holds.
                        --params[20];
                        if (params[20] <= 0) {
                            transitionBasic(30);
                        }
                        break;
                    case 30:
                        if (isInAttackRange()) {
                            transitionBasic(31);
                        } else {
                            --params[11];
                            if (params[11] <= 0) {
                                transitionBasic(29);
                            }
                        }
                        break;
                    case 31:
                        // State 31 lasts 32 frames by params[33]. The reset happens before the zone
                        // check, so on the reset frame params[34] starts again at 0 or 1.
                        ++params[33];
                        if (params[33] >= 32) {
                            transitionBasic(29);
                            params[33] = 0;
                            params[34] = 0;
                        }
                        if (isInAttackRange()) {
                            // params[34] counts the frames spent inside the strike zone, and from
                            // the 16th of them startNormalGame is called on every further frame in the
                            // zone.
                            ++params[34];
                            if (params[34] >= 16) {
                                GameScreen.startNormalGame();
                            }
                        }
                        break;
                    default:
                        break;
                }
                followPlatform();
                updateFollowing();
                // Checking params[1] again here matters because state handlers, such as the reward
                // branch of state 23, can zero it during the frame.
                if (state != 23 && params[1] > 0) {
                    checkGrabHint();
                }
            } else {
                if (containsTile(4)) {
                    params[27] = 1;
                }
            }
        }
    }
}
