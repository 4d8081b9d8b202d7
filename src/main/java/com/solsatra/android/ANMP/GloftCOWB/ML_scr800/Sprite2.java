/*
 * Models a game object whose behaviour depends on its type and on the kind code in stats[0];
 * positions and boxes carry 8 fractional bits, so values are shifted by 8 when converted. Static
 * helpers look after a shared pool of path entries, a queue of short ids, a saved copy of frame
 * data and the draw-order sort. Instance methods run small per-call state machines: updateState
 * goes from setup (0) to moving (1) to finished (2), updateMoving advances along a straight line
 * or a 16-step arc, and updateSpawned removes the object and drops pickups. Trigger and
 * player-sync updates test hitBox against the player's bounds and GameEngine.dataBuffer, and much
 * of the shared state lives in GameEngine and in the stats slots, whose meanings vary by kind.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Sprite2
{
    /**
     * Deep copy of a Drawable's per-frame int arrays, written by saveFrames and read back by
     * loadFrames.
     */
    static int[][] frameTable;
    static boolean dirtyB;
    static boolean deathHandled;
    public static int cooldown;
    static boolean pendingReset;
    static int[] tempValues;
    
    /**
     * Filled from index 0 with no gaps: findEntryById and linkEntries stop at the first null slot,
     * so a null in the middle hides every entry after it.
     */
    public static PathNode[] entityPool = new PathNode[1000];
    public static int entityCount = 0;
    
    static int[] scratchBox = new int[4];
    
    static int itemCounter = 0;
    
    static int activeCount = 0;
    
    /**
     * Queue written by enqueueSound; activeCount is post-incremented, so it always equals the
     * number of stored entries, and the array holds 500.
     */
    static short[] activeIndices = new short[500];
    
    static int[] flagsA = { 0, 0, 0, 0 };
    static int[] flagsB = { 0, 0, 0, 0 };
    
    public static boolean alerted = false;
    public static int defaultSteps = 4;
    public static int[] counters = new int[20];
    
    int state;
    Sprite3 effect;
    Sprite3 hitSprite;
    Sprite3 overlaySprite;
    Sprite3 extraSprite;
    Sprite3 spareSprite;
    Animation effect2;
    int groupId;
    Emitter animation;
    Sprite2 attached;
    Sprite2 owner;
    Sprite2 partner;
    Sprite2 carried;
    int[] neighborTiles;
    PathNode pathStart;
    Sprite2 linkedSprite;
    public PathNode currentNode;
    int phase;
    int type;
    int posX;
    int posY;
    int height;
    int offsetX;
    int offsetY;
    int velX;
    int velY;
    int accel;
    int stunTimer;
    int anchorX;
    int anchorY;
    int offsetY2;
    int flags;
    int[] stats;
    int subLayer;
    int layer;
    Sprite3 animator;
    int[] slotValues;
    PathNode targetNode;
    /**
     * Four-int boxes; drawAt leaves boxes as left, top, right, bottom corners with 8 fractional
     * bits.
     */
    int[] hitBox = new int[4];
    int[] bounds = new int[4];
    int[] bodyBox = new int[4];
    int[] attackBox = new int[4];
    int lastHitId = -1;
    
    final int baseFrame = 0;
    final int greenMask = 0xFF00;
    final int redMask = 0xFF0000;
    final int radius = 40;
    final int halfHeight = 25;
    final int moveSpeed = 6;
    
    int[][] cellTable = null;
    
    final int highlightBase = 0;
    final int highlightColor = 0xFF0000;
    final int highlightSize = 15;
    
    Sprite2() {
    }
    
    public static boolean isBlockedAt(final int n, final int n2) {
        // Drops the 8 fractional bits from each coordinate before the tile lookup, then reports
        // whether that tile id is in the solid set.
        return isSolidTile(GameEngine.tileAt(n >> 8, n2 >> 8));
    }
    
    private void setTargetPoint(final int x, final int y) {
        this.stats[6] = x;
        this.stats[7] = y;
        // Integer division truncates: x = 100 and anchorX = 20 give stats[8] = 30, and y = 40 with
        // anchorY = 0 gives stats[9] = 30.
        this.stats[8] = (this.stats[6] + this.anchorX) * 1 / 4;
        this.stats[9] = (this.stats[7] + this.anchorY) * 3 / 4;
    }
    
    public static Sprite2 create(final int n, final int n2, final short[] array) {
        Sprite2 sprite2;
        // Kind 0 always builds the player subclass; kind 2 is refused and returns null once 100
        // pickups exist, so callers must handle null.
        if (n == 0) {
            sprite2 = new PlayerCharacter();
            sprite2.initFromData(n, array);
            GameEngine.addSprite(sprite2);
        }
        else if (n == 2 && GameEngine.pickupCount >= 100) {
            sprite2 = null;
        }
        else {
            sprite2 = new Sprite2();
            sprite2.initFromData(n, array);
            // A type 19 object whose stats[0] is 24 after initFromData is recorded as
            // GameEngine.specialSprite.
            if (sprite2 != null && sprite2.type == 19 && sprite2.stats[0] == 24) {
                GameEngine.specialSprite = sprite2;
            }
            // Kind 102 is built and returned but never added to the engine's sprite list.
            if (n != 102) {
                GameEngine.addSprite(sprite2);
            }
        }
        return sprite2;
    }
    
    private void drawAt(final int n, final int n2, final int n3, final int[] array, final int n4) {
        this.drawAt(this.animator, n, n2, n3, array, n4);
    }
    
    private void drawTrail(final Graphics graphics, final int x, final int y, final int n) {
        if (this.effect == null) {
            return;
        }
        final Drawable sequence = this.effect.getSequence();
        // These kinds draw no trail: they only mirror the effect by setting bit 0 of its flags
        // while the heading in stats[14] is inside the flip range, clear it otherwise, then place
        // the effect at the anchor.
        if (n == 0 || n == 1 || n == 34 || n == 2 || n == 3 || n == 8 || n == 9 || n == -1) {
            if (this.stats[14] > Constants.angleFlipMin && this.stats[14] < Constants.angleFlipMax) {
                this.effect.flags |= 0x1;
            }
            else {
                this.effect.flags &= 0xFFFFFFFE;
            }
            this.effect.setOffset(this.anchorX, this.anchorY);
            this.effect.sendNote();
            return;
        }
        final int cosOf = MathUtil.cosOf(this.stats[14]);
        final int sinOf = MathUtil.sinOf(this.stats[14]);
        int stats18 = -2;
        // While the heading is in the short range the trail length in stats[18] shrinks by 2 per
        // call, and the next check keeps it at 2 or more.
        if (this.stats[14] > Constants.angleShortMin && this.stats[14] < Constants.angleShortMax) {
            this.stats[18] += stats18;
        }
        if (this.stats[18] < 2) {
            this.stats[18] = 2;
        }
        int dx = x;
        int dy = y;
        // fading copies stepped back along the heading
        for (int i = 0; i < this.stats[18]; ++i) {
            // Alpha falls linearly from 128: with stats[18] = 4 the copies get 128, 96, 64 and 32,
            // and each copy sits a further 2 heading steps behind the previous one.
            sequence.setAlpha(0, 128 * (this.stats[18] - i) / this.stats[18]);
            dx += cosOf*-2;
            dy += sinOf*-2;
            sequence.paintFrame(graphics, 2, 0, GameEngine.Effect(dx), GameEngine.Font(dy), 0);
        }
        // The alpha is restored before the final frame 3 is painted at the true position, so the
        // shared sequence is not left faded for later draws.
        sequence.setAlpha(0, 255);
        sequence.paintFrame(graphics, 2 + 1, 0, GameEngine.Effect(x), GameEngine.Font(y), 0);
    }
    
    private void appendEntry(final PathNode pathNode, final int n, final int n2) {
        final PathNode entry = new PathNode(n, n2);
        PathNode pathNode2;
        // Walks to the tail, so each append costs the length of the list; the head passed in must
        // not be null.
        for (pathNode2 = pathNode; pathNode2.next != null; pathNode2 = pathNode2.next) {}
        pathNode2.next = entry;
    }
    
    private void drawAt(final Sprite3 sprite3, final int messageId, final int n, final int n2, final int[] array, final int delta) {
        // Part type 4 comes from transform as two corners, so the far corner is turned into a
        // width and height here to match the layout that drawPart gives.
        if (n2 == 4) {
            // Only the low three bits of delta are passed on, giving a value from 0 to 7.
            sprite3.getSequence().transform(array, messageId, n, 0, 0, delta & 0x7);
            final int[] array2 = array;
            final int n3 = 2;
            array2[n3] -= array[0];
            final int[] array3 = array;
            final int n4 = 3;
            array3[n4] -= array[1];
        }
        else {
            sprite3.getSequence().drawPart(messageId, n, n2, array, delta & 0x7);
        }
        final int n5 = 0;
        // The offsets are added after dropping their fractional bits, since the part box is in
        // whole units at this point.
        array[n5] += this.offsetX >> 8;
        final int n6 = 1;
        array[n6] += this.offsetY >> 8;
        final int range = this.getRange();
        // A range above 0 other than 100 hands placement to scaleBox; otherwise the box is moved
        // to the object's position and width and height become right and bottom corners.
        if (range > 0 && range != 100) {
            this.scaleBox(range, n2, array);
        }
        else {
            // Example: part (3, 4, 10, 12), offsetX = 512 and posX = 0x6400 give left 3 + 2 + 100
            // = 105 and right 10 + 105 = 115.
            final int n8 = 0;
            array[n8] += this.posX >> 8;
            final int n9 = 1;
            array[n9] += this.posY >> 8;
            final int n10 = 2;
            array[n10] += array[0];
            final int n11 = 3;
            array[n11] += array[1];
        }
        final int n12 = 0;
        // All four values are shifted back up so the box carries 8 fractional bits like positions
        // do.
        array[n12] <<= 8;
        final int n13 = 1;
        array[n13] <<= 8;
        final int n14 = 2;
        array[n14] <<= 8;
        final int n15 = 3;
        array[n15] <<= 8;
        // The extra vertical offset moves only the y values, and is skipped for part type 1 and
        // when canCollide is false.
        if (this.offsetY2 != 0 && n2 != 1 && this.canCollide()) {
            final int n16 = 1;
            array[n16] += this.offsetY2 << 8;
            final int n17 = 3;
            array[n17] += this.offsetY2 << 8;
        }
    }
    
    // bubble sort of sprite indices into draw order
    static void sortByRank(final short[] array, final int n) {
        // Swaps when the left entry is deeper, so deeper sprites move toward the end of the list;
        // a pass with no swap ends the sort early, and ties keep their order because isDeeper is
        // strict.
        for (int i = 0; i < n - 1; ++i) {
            boolean b = true;
            for (int j = 0; j < n - 1 - i; ++j) {
                final short n2 = array[j];
                final int n3 = array[j + 1];
                if (isDeeper(GameEngine.shakeStep[n2], GameEngine.shakeStep[n3])) {
                    array[j] = (short)n3;
                    array[j + 1] = (short)n2;
                    b = false;
                }
            }
            if (b) {
                break;
            }
        }
    }
    
    public static Sprite2 spawn(final int n, final short[] array) {
        return create(n, 0, array);
    }
    
    private void drawHighlight(final Graphics graphics, final int n) {
        // Draws only while the position is inside the GameEngine.dataBuffer box and differs from
        // the point held in stats[5] and stats[6].
        if (GameEngine.boxOverlaps(this.posX, this.posY, GameEngine.dataBuffer) && (this.stats[5] != this.posX || this.stats[6] != this.posY)) {
            this.drawTrail(graphics, this.posX, this.posY, n);
            if (GameEngine.flagM) {
                final int effect = GameEngine.Effect(this.stats[8]);
                final int font = GameEngine.Font(this.stats[9]);
                final int effect2 = GameEngine.Effect(this.stats[10]);
                final int font2 = GameEngine.Font(this.stats[11]);
                // 16711680 is 0xFF0000, the red used for the box from stats[8]..stats[11] when
                // GameEngine.flagM is set.
                graphics.setColor(16711680);
                MathUtil.drawBox(graphics, effect, font, effect2, font2);
            }
        }
    }
    
    static void saveFrames(final Drawable drawable) {
        // Each frame row is copied, not shared, so later changes to the Drawable's frames leave
        // the saved table intact.
        final int frameCount = drawable.frameCount;
        Sprite2.frameTable = new int[drawable.frameCount][];
        for (int i = 0; i < frameCount; ++i) {
            final int length = drawable.frames[i].length;
            Sprite2.frameTable[i] = new int[length];
            System.arraycopy(drawable.frames[i], 0, Sprite2.frameTable[i], 0, length);
        }
    }
    
    public static PathNode findEntryById(final int n) {
        // Negative ids never match; otherwise the scan is linear and stops at the first empty
        // slot.
        if (n >= 0) {
            for (int i = 0; i < Sprite2.entityPool.length; ++i) {
                if (Sprite2.entityPool[i] == null) {
                    return null;
                }
                if (Sprite2.entityPool[i].id == n) {
                    return Sprite2.entityPool[i];
                }
            }
            return null;
        }
        return null;
    }
    
    public static int directionIndex(final int n) {
        // Odd values give 0 and even values give 4.
        return ((n & 0x1) != 0x0) ? 0 : 4;
    }
    
    static boolean isSpecialType(final int n) {
        return n == 18;
    }
    
    static boolean isSolidTile(final int n) {
        return n == 1 || n == 18 || n == 4 || n == 5 || n == 6 || n == 7 || n == 11 || n == 9 || n == 10
                || n == 8 || n == 16 || n == 17 || n == 19;
    }
    
    static int getSkillValue(final int n) {
        // The random draw happens on every call; values 51 to 100 double the kind 8 result, giving
        // 80 instead of 40.
        final int randomRange = MathUtil.randomRange(0, 100);
        final int n2 = (randomRange > 50) ? 2 : 1;
        switch (n) {
            case 0:
            case 1:
            case 2: {
                // The skill table has 6 entries per slot type and column 2 is read: slot type 3
                // reads index 20.
                return Point.skillTable[GameEngine.menu.getSlotType() * 6 + 2];
            }
            case 3: {
                return 0;
            }
            case 4:
            case 5: {
                // Kinds 4 and 5 scale the same table value by the menu's releaseCount, so a count
                // of 0 yields 0.
                return Point.skillTable[GameEngine.menu.getSlotType() * 6 + 2] * GameEngine.menu.releaseCount;
            }
            case 7: {
                return 10;
            }
            case 8: {
                return n2 * 40;
            }
            case 9: {
                return 15;
            }
            case 11: {
                return 20;
            }
            case 12: {
                return 50;
            }
            case 14: {
                return 5;
            }
            case 15: {
                return 0;
            }
            case 16: {
                return 30;
            }
            case 17: {
                return 50;
            }
            case 18: {
                return 50;
            }
            case 20: {
                return 15;
            }
            case 21: {
                return 10;
            }
            case 22:
            case 23: {
                return 25;
            }
            case 25: {
                return 35;
            }
            case 26: {
                return 30;
            }
            case 27: {
                return 10;
            }
            case 28: {
                return 20;
            }
            case 29: {
                return 25;
            }
            case 30: {
                return 10;
            }
            case 32: {
                return 50;
            }
            case 33: {
                return 5;
            }
            case 34: {
                return 20;
            }
            // Kinds without a case, such as 6, 10 or 13, give 0.
            default: {
                return 0;
            }
        }
    }
    
    public static void enqueueSound(final int n) {
        // The id is narrowed to a short, so values outside the short range wrap.
        Sprite2.activeIndices[Sprite2.activeCount++] = (short)n;
    }
    
    public static void applyReward(final int n) {
        switch (n) {
            case 0: {
                // Score rewards also add one to GameEngine.sprites[2] and set flag 39.
                GameEngine.scoreValue += 10;
                GameEngine.sprites[2]++;
                GameEngine.setFlag(39);
                break;
            }
            case 1: {
                GameEngine.scoreValue += 50;
                GameEngine.sprites[2]++;
                GameEngine.setFlag(39);
                break;
            }
            case 2: {
                GameEngine.scoreValue += 100;
                GameEngine.sprites[2]++;
                GameEngine.setFlag(39);
                break;
            }
            case 3: {
                // Multiplying before dividing keeps precision: with stats[1] = 250 this adds 50
                // for case 3, 75 for case 4 and 100 for case 5.
                GameEngine.menu.stats[2] += GameEngine.menu.stats[1] * 20 / 100;
                GameEngine.setFlag(38);
                break;
            }
            case 4: {
                GameEngine.menu.stats[2] += GameEngine.menu.stats[1] * 30 / 100;
                GameEngine.setFlag(38);
                break;
            }
            case 5: {
                GameEngine.menu.stats[2] += GameEngine.menu.stats[1] * 40 / 100;
                GameEngine.setFlag(38);
                break;
            }
            case 6: {
                GameEngine.menu.stats[2] += GameEngine.menu.stats[1] * 80 / 100;
                GameEngine.setFlag(38);
                break;
            }
            case 7: {
                GameEngine.menu.setSlot(2);
                break;
            }
            case 9: {
                GameEngine.menu.setMode(1);
                GameEngine.setFlag(40);
                break;
            }
            case 10: {
                GameEngine.menu.stats[2] += GameEngine.menu.stats[1] * 100 / 100;
                GameEngine.setFlag(38);
                break;
            }
            case 13: {
                GameEngine.menu.setSlot(3);
                break;
            }
            case 14: {
                GameEngine.setFlag(40);
                break;
            }
            case 15: {
                GameEngine.menu.setSlot(5);
                break;
            }
            case 16: {
                GameEngine.menu.setSlot(4);
                break;
            }
        }
        // health never exceeds its maximum
        if (GameEngine.menu.stats[2] > GameEngine.menu.stats[1]) {
            GameEngine.menu.stats[2] = GameEngine.menu.stats[1];
        }
    }
    
    public static void stopChain(final int n) {
        // Follows ids stored in stats[9] from one type 20 object to the next, giving each move
        // state 3; it stops at the first id with no object or an object of another type.
        Sprite2 sprite2 = GameEngine.findEntityById(n);
        while (sprite2 != null && sprite2.type == 20) {
            sprite2.applyMoveState(3);
            sprite2 = GameEngine.findEntityById(sprite2.stats[9]);
        }
    }
    
    static void loadFrames(final Drawable drawable) {
        final int frameCount = drawable.frameCount;
        for (int i = 0; i < frameCount; ++i) {
            // Reads as many rows as the Drawable has frames, so saveFrames must first have run on
            // a Drawable with at least that many frames.
            final int length = Sprite2.frameTable[i].length;
            drawable.frames[i] = new int[length];
            System.arraycopy(Sprite2.frameTable[i], 0, drawable.frames[i], 0, length);
        }
    }
    
    // draw order: layer first, then y, then x
    static boolean isDeeper(final Sprite2 sprite2, final Sprite2 sprite3) {
        // Higher layer is deeper; within a layer larger y, then larger x; equal objects are not
        // deeper than each other.
        return sprite2.layer > sprite3.layer || (sprite2.layer == sprite3.layer && sprite2.posY > sprite3.posY) || (sprite2.layer == sprite3.layer && sprite2.posY == sprite3.posY && sprite2.posX > sprite3.posX);
    }
    
    public static void linkEntries() {
        for (int i = 0; i < Sprite2.entityPool.length; ++i) {
            if (Sprite2.entityPool[i] == null) {
                return;
            }
            // Sets the parent's childId to this entry's id; when several entries share a parent,
            // the one latest in the pool wins.
            if (Sprite2.entityPool[i].parentId >= 0) {
                final PathNode entryById = findEntryById(Sprite2.entityPool[i].parentId);
                if (entryById != null) {
                    entryById.childId = Sprite2.entityPool[i].id;
                }
            }
        }
    }
    
    static void fillFrames(final Drawable drawable) {
        final int frameCount = drawable.frameCount;
        // Frame 2 must exist; its data is copied into a new array for every frame, frame 2
        // included.
        final int length = drawable.frames[2].length;
        for (int i = 0; i < frameCount; ++i) {
            drawable.frames[i] = new int[length];
            System.arraycopy(drawable.frames[2], 0, drawable.frames[i], 0, length);
        }
    }
    
    private void updateTrigger() {
        // stats[7] picks the trigger mode, stats[3] records that the player has entered the box,
        // and stats[4] = 1 makes the object die once the player leaves.
        final int stat = this.stats[7];
        switch (stat) {
            case 0: {
                if (GameEngine.boxesOverlap(GameEngine.menu.bounds, this.hitBox)) {
                    // Clearing bit 0x10 while the player is inside, and setting it after the
                    // player leaves, toggles that flag bit on entry and exit.
                    this.flags &= 0xFFFFFFEF;
                    this.stats[3] = 1;
                    break;
                }
                if (this.stats[3] == 1) {
                    if (this.stats[4] == 1) {
                        this.die();
                        this.effect = null;
                        break;
                    }
                    this.flags |= 0x10;
                    this.effect = null;
                }
                break;
            }
            case 1: {
                if (GameEngine.boxesOverlap(GameEngine.menu.bounds, this.hitBox)) {
                    // Unless bit 0x20 is set, bit 0x10 follows whether the player's attached
                    // object exists with its own 0x10 bit clear.
                    if ((this.flags & 0x20) == 0x0) {
                        if (GameEngine.menu.attached != null && (GameEngine.menu.attached.flags & 0x10) == 0x0) {
                            this.flags |= 0x10;
                        }
                        else {
                            this.flags &= 0xFFFFFFEF;
                        }
                    }
                    this.stats[3] = 1;
                    return;
                }
                final int n3 = 3;
                if (this.stats[n3] == 1 && this.stats[4] == 1) {
                    this.die();
                    this.effect = null;
                }
                return;
            }
            case 2:
            case 5: {
                break;
            }
            case 4: {
                // Mode 4 reacts to boxHit against GameEngine.dataBuffer rather than to the
                // player's bounds, and dies at once on a hit.
                if (GameEngine.boxHit(this.hitBox, GameEngine.dataBuffer)) {
                    this.die();
                }
                return;
            }
            default: {
                return;
            }
        }
        // shared check for cases 0, 2 and 5
        if (GameEngine.boxesOverlap(GameEngine.menu.bounds, this.hitBox)) {
            this.flags &= 0xFFFFFFEF;
            this.stats[3] = 1;
        }
        else if (this.stats[3] == 1) {
            if (this.stats[4] == 1) {
                this.die();
                this.effect = null;
            }
            else {
                this.flags |= 0x10;
                this.effect = null;
            }
        }
    }
    
    private void updateSpawn() {
        final int stat = this.stats[0];
        switch (stat) {
            case 0: {
                // The event is cleared first, so a new Emitter is made on every call that reaches
                // this point.
                GameEngine.activeEvent = null;
                if (this.stats[1] > 0) {
                    if (GameEngine.activeEvent == null) {
                        GameEngine.activeEvent = new Emitter();
                    }
                    if (!GameEngine.activeEvent.isRunning()) {
                        final int scriptIndexForSprite = Emitter.findScriptIndexForSprite(this.stats[1]);
                        // If no script matches stats[1], the object stays and the lookup repeats
                        // on the next call; after a script starts it dies.
                        if (scriptIndexForSprite >= 0) {
                            GameEngine.activeEvent.startScript(scriptIndexForSprite);
                            GameEngine.activeEvent.resetState();
                            if (GameEngine.dirty && GameEngine.choiceMin) {
                                GameEngine.choiceMin = false;
                                GameEngine.dirty = false;
                                GameEngine.activeEvent.forced = true;
                            }
                            Sprite2.itemCounter = 0;
                            this.die();
                        }
                    }
                    return;
                }
                break;
            }
        }
    }
    
    private void updateFlight() {
        // Only the listed kinds run the state machine; any other kind is left unchanged by this
        // update.
        switch (this.stats[0]) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 30:
            case 34: {
                this.updateState();
                break;
            }
        }
    }
    
    private void updateMoving() {
        // Kind 19 takes the player's normal speed as its x velocity and moves before the checks
        // below.
        if (this.stats[0] == 19) {
            this.velX = GameEngine.menu.speedNormal;
            this.applyMotion();
        }
        if (this.stats[0] == 2) {
            if (this.effect.isFinished()) {
                this.state = 2;
            }
            return;
        }
        // A non-charge object that leaves the dataBuffer box ends its move; kind 17 is first
        // snapped to the left or right edge of that box, depending on which side stats[1] lies,
        // and stats[17] becomes 1.
        if (!this.isChargeType() && !GameEngine.boxOverlaps(this.posX, this.posY, GameEngine.dataBuffer)) {
            this.stats[17] = 0;
            if (this.stats[0] == 17) {
                final int n = this.stats[1];
                final int n2 = this.posX >> 8;
                if (n < n2) {
                    this.posX = GameEngine.dataBuffer[2];
                }
                else {
                    this.posX = GameEngine.dataBuffer[0];
                }
                this.stats[17] = 1;
            }
            this.state = 2;
            return;
        }
        if (this.isChargeType()) {
            // arc from the start point to the target over 16 steps
            if (++this.stats[21] <= 16) {
                // The control point is midway in x between start and target and 50 above the
                // higher of the two y values, so the path bows upward.
                final int n3 = (this.stats[1] + this.stats[19]) / 2;
                int n4;
                if (this.stats[2] < this.stats[20]) {
                    n4 = this.stats[2];
                }
                else {
                    n4 = this.stats[20];
                }
                final int n5 = n4 - 50;
                // Progress is stats[21] / 16 of MathUtil.tweenSteps: at step 8 it is half of
                // tweenSteps.
                MathUtil.interpolate(this.stats[1], this.stats[2], n3, n5, this.stats[19], this.stats[20], this.stats[21] * MathUtil.tweenSteps / 16);
                this.posX = MathUtil.fromFixed(MathUtil.tweenX);
                this.posY = MathUtil.fromFixed(MathUtil.tweenY);
                // Steps 5 to 11 show track 9, steps 12 to 16 track 10, and track 11 after the arc
                // ends.
                if (this.stats[21] > 4 && this.stats[21] < 12) {
                    this.effect.switchTrack(9, -1);
                }
                else if (this.stats[21] >= 12) {
                    this.effect.switchTrack(10, -1);
                }
            }
            else {
                this.effect.switchTrack(11, -1);
                if (this.stats[0] == 23) {
                    this.spawnProjectile(this.posX, this.posY);
                }
                // stats[22] starts a 160-call countdown that updateSpawned decreases.
                this.stats[22] = 160;
                this.state = 2;
            }
        }
        else {
            // Per-call x step is stats[3], replaced by stats[3] plus a whole-unit delta when the
            // active event's debugFlag is set, and by stats[3] plus blockInput when that is
            // nonzero, which wins if both apply.
            int n6 = this.stats[3];
            if (GameEngine.activeEvent != null && GameEngine.activeEvent.debugFlag) {
                n6 = this.stats[3] + (GameEngine.activeEvent.lastDelta << 8);
            }
            if (GameEngine.blockInput != 0) {
                n6 = this.stats[3] + (GameEngine.blockInput << 8);
            }
            // Example: stats[3] = 1536 and speedMultiplier = 2 move 768 per call, which is 3 whole
            // units.
            this.posX += n6 / GameEngine.speedMultiplier;
            this.posY += this.stats[4] / GameEngine.speedMultiplier;
            final int[] stats = this.stats;
            final int n7 = 10;
            // The same step is added to the box in stats[8]..stats[11], so that box travels with
            // the object.
            stats[n7] += n6 / GameEngine.speedMultiplier;
            final int[] stats2 = this.stats;
            final int n8 = 11;
            stats2[n8] += this.stats[4] / GameEngine.speedMultiplier;
            final int[] stats3 = this.stats;
            final int n9 = 8;
            stats3[n9] += n6 / GameEngine.speedMultiplier;
            final int[] stats4 = this.stats;
            final int n10 = 9;
            stats4[n10] += this.stats[4] / GameEngine.speedMultiplier;
            this.height -= 256 / GameEngine.speedMultiplier;
            this.layer = 21;
            // The trailing point in stats[5] and stats[6] only follows once the object is more
            // than 70 away from it.
            if (GameEngine.tileDistance(this.posX, this.posY, this.stats[5], this.stats[6]) > 70) {
                final int[] stats5 = this.stats;
                final int n11 = 5;
                stats5[n11] += n6 / GameEngine.speedMultiplier;
                final int[] stats6 = this.stats;
                final int n12 = 6;
                stats6[n12] += this.stats[4] / GameEngine.speedMultiplier;
            }
            if (GameEngine.isMenuKey2(this.stats[0])) {}
        }
        if (this.stats[0] == 10) {
            // Kind 10 stops once y reaches stats[16] and snaps to the landing point in stats[15]
            // and stats[16].
            if (this.posY >= this.stats[16]) {
                this.state = 2;
                this.posX = this.stats[15];
                this.posY = this.stats[16];
            }
            return;
        }
        if (this.stats[0] == 16) {
            // Kind 16 ends with no drop (stats[17] = 0) once it is more than 160 from the start
            // point in stats[1] and stats[2], shifted up by 8 bits to compare.
            if (GameEngine.tileDistance(this.stats[1] << 8, this.stats[2] << 8, this.posX, this.posY) > 160) {
                this.stats[17] = 0;
                this.state = 2;
                return;
            }
        }
        else if (this.stats[0] == 19) {
            if (this.posY <= this.stats[16]) {
                this.state = 2;
                this.posY = this.stats[16];
            }
            return;
        }
        // Other kinds end when the box in stats[8]..stats[11] passes isPathClear, with stats[17]
        // reset to 0.
        if (this.isPathClear(this.stats[8], this.stats[9], this.stats[10], this.stats[11], 1)) {
            this.state = 2;
            this.stats[17] = 0;
        }
    }
    
    private void updateSpawned() {
        // Objects with flag bit 0x8000 set skip this step entirely.
        if ((this.flags & 0x8000) == 0x0) {
            if (this.isChargeType()) {
                this.layer = 20;
                this.animator = null;
                --this.stats[22];
                // A charge object dies when its countdown drops below 0 or its effect leaves track
                // 11.
                if (this.stats[22] < 0 || this.effect.getTrackIndex() != 11) {
                    this.die();
                }
            }
            else {
                this.die();
            }
            // die() does not end this method; the drop below still runs in the same call.
            Sprite2 sprite2 = null;
            switch (this.stats[0]) {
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
                    // stats[17] picks the drop: 0 uses stats[13] (2 gives item 21, 3 gives item 19
                    // or 20), 1 gives item 0 and 2 gives a random item from randomRange(1, 7).
                    if (this.stats[17] == 0) {
                        if (this.stats[13] == 2) {
                            sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, 21);
                        }
                        else if (this.stats[13] == 3) {
                            sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, MathUtil.randomRange(0, 1) + 19);
                        }
                        if (sprite2 != null) {
                            // The drop copies the low two flag bits of the player.
                            sprite2.flags = (GameEngine.menu.flags & 0x3);
                        }
                    }
                    else if (this.stats[17] == 1) {
                        sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, 0);
                        // The drop gets flag bit 0x1 when the start x in stats[1], shifted up by 8
                        // bits, lies left of the current x.
                        if (sprite2 != null && this.stats[1] << 8 < this.posX) {
                            sprite2.flags |= 0x1;
                        }
                    }
                    else if (this.stats[17] == 2) {
                        sprite2 = GameEngine.createPickup(this.stats[15], this.stats[16], 5, MathUtil.randomRange(1, 7));
                        if (sprite2 != null && this.stats[1] << 8 < this.posX) {
                            sprite2.flags |= 0x1;
                        }
                    }
                    break;
                }
                case 10: {
                    sprite2 = GameEngine.createPickup(this.posX, this.posY, 3, 12);
                    if (sprite2 != null) {
                        sprite2.flags = (GameEngine.menu.flags & 0x3);
                        GameEngine.sendEvent(2, 4, 8);
                    }
                    break;
                }
                case 15: {
                    GameEngine.triggerEvent(this.posX, this.posY, -1, false, false, false, 15);
                    break;
                }
                case 16: {
                    GameEngine.createPickup(this.posX, this.posY, 5, 26);
                    break;
                }
                case 17: {
                    sprite2 = GameEngine.createPickup(this.posX, this.posY, 3, 35);
                    if (this.stats[1] < this.posX) {
                        sprite2.setPaused(true);
                        break;
                    }
                    sprite2.setPaused(false);
                    break;
                }
            }
        }
    }
    
    private void updateState() {
        switch (this.state) {
            case 0: {
                // Setup records the start point, moves to state 1 and shifts the box corner in
                // stats[10] and stats[11] by one step, computed as in updateMoving.
                this.stats[5] = this.posX;
                this.stats[6] = this.posY;
                this.state = 1;
                int n = this.stats[3];
                if (GameEngine.activeEvent != null && GameEngine.activeEvent.debugFlag) {
                    n = this.stats[3] + (GameEngine.activeEvent.lastDelta << 8);
                }
                if (GameEngine.blockInput != 0) {
                    n = this.stats[3] + (GameEngine.blockInput << 8);
                }
                final int[] stats = this.stats;
                final int n2 = 10;
                stats[n2] += n / GameEngine.speedMultiplier;
                final int[] stats2 = this.stats;
                final int n3 = 11;
                stats2[n3] += this.stats[4] / GameEngine.speedMultiplier;
                break;
            }
            case 1: {
                this.updateMoving();
                return;
            }
            case 2: {
                this.updateSpawned();
                return;
            }
            case 4: {
                // State 4 fades out: stats[7] drops by 20 per call, so from 100 the tint runs 100,
                // 80, 60, 40 and 20, and the sixth call moves to state 2.
                this.animator.getSequence().setFrame(0, 1);
                if (this.stats[7] <= 0) {
                    this.state = 2;
                    return;
                }
                GameEngine.tintFrame(this.animator.getSequence(), 0, this.stats[7]);
                final int[] stats3 = this.stats;
                final int n4 = 7;
                stats3[n4] -= 20;
                break;
            }
        }
    }
    
    private void syncWithPlayer() {
        // While hitBox overlaps GameEngine.dataBuffer this object becomes the hover sprite and may
        // narrow the player's edge limits.
        if (GameEngine.boxesOverlap(this.hitBox, GameEngine.dataBuffer)) {
            GameEngine.hoverSprite = this;
            if (this.stats[0] == 0 && GameEngine.menu.posX >= this.posX) {
                // Kind 0 with the player at or right of it sets the left limit to its x in whole
                // units, clamped between hitBoxes[7] and hitBoxes[8].
                PlayerCharacter.edgeLimits[0] = this.posX >> 8;
                final int[] edgeLimits = PlayerCharacter.edgeLimits;
                final int n = 0;
                edgeLimits[n] = GameEngine.clampValue(PlayerCharacter.edgeLimits[0], GameEngine.hitBoxes[7], GameEngine.hitBoxes[8]);
            }
            else if (this.stats[0] == 1 && GameEngine.menu.posX <= this.posX) {
                // Kind 1 with the player at or left of it sets the right limit, clamped between
                // hitBoxes[7] and hitBoxes[2].
                PlayerCharacter.edgeLimits[2] = this.posX >> 8;
                final int[] edgeLimits2 = PlayerCharacter.edgeLimits;
                final int n2 = 2;
                edgeLimits2[n2] = GameEngine.clampValue(PlayerCharacter.edgeLimits[2], GameEngine.hitBoxes[7], GameEngine.hitBoxes[2]);
            }
        }
        else if (GameEngine.hoverSprite == this) {
            GameEngine.hoverSprite = null;
            PlayerCharacter.edgeLimits[0] = 0;
            PlayerCharacter.edgeLimits[1] = 0;
            PlayerCharacter.edgeLimits[2] = GameEngine.hitBoxes[2];
            PlayerCharacter.edgeLimits[3] = GameEngine.hitBoxes[3];
        }
    }
    
    private void updateLifecycle() {
        final int state = this.state;
        switch (state) {
            default: {
                return;
            }
            case 0:
            case 1: {
                // These calls run for their effects on each update; their return values are not
                // kept here.
                this.currentFrame();
                this.getTileRows();
                this.getClampedTileY();
                if (this.animator != null && this.animator.isFinished()) {
                    this.die();
                    // The state is read after die(), so the bullet count drops only if the state
                    // is still 0 at that point.
                    if (this.state == 0) {
                        GameEngine.bulletCount--;
                    }
                }
                break;
            }
        }
    }
    
    private boolean matchesPlayerFacing() {
        // stats[3] of 1 or 3 matches when the player has collision, 0 or 2 matches when it does
        // not, and any other value never matches.
        return ((this.stats[3] == 1) ? true : (this.stats[3] == 3)) ? GameEngine.menu.hasCollision() : (((this.stats[3] == 0) ? true : (this.stats[3] == 2)) && !GameEngine.menu.hasCollision());
    }
}
