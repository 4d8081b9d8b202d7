/*
 * Builds one placed level object from a record of shorts. data[1] is the group id, data[2] and
 * data[3] are the position, and the entries from data[4] on mean something different for each
 * kind. load decodes the position and calls saveHome first. A switch on kind then fills params (an
 * array sized per kind), flags, layer, state and the animation and sprite choices, and some kinds
 * call their own setup methods or publish themselves in Game fields. Kind 102 appends a PathNode
 * to the shared static entities table instead of filling this actor. Last, for most kinds below
 * 100, a Sprite2 is built from Game.actorPool and started with the chosen animation and facing.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Nearly every field is set from one record inside load. Which params slots mean what depends on
 * kind.
 */
class Actor {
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
     * Per-kind state value. load sets it for several kinds (for example 3 for a kind 10 record
     * whose data[9] is 1) and leaves it as it was for the rest.
     */
    int state;
    /**
     * Raw data[1]. Kinds 1, 22, 26, 27, 30 and 31 also resolve it through Level.findGroupIndex
     * into a params slot.
     */
    int groupId;
    /**
     * The kind passed to load. Any kind the switch does not list is replaced by -1, which skips
     * sprite creation.
     */
    int kind;
    /**
     * Fixed point with 8 fractional bits: a stored coordinate of 10 becomes 10 << 8 = 2560.
     */
    int posX;
    int posY;
    /**
     * Set to 12800 for kind 0 and to the unshifted data[6] for kind 2. Other kinds leave it as it
     * was.
     */
    int moveLimit;
    /**
     * load never assigns these. It only reads them as the start position of sprite2 and
     * effectSprite.
     */
    int pixelX;
    int pixelY;
    int swayOffset;
    /**
     * Bit flags, usually copied from the record. Some kinds OR in extra bits: kind 13 always gets
     * 65536, and in kind 28 bit 32 implies bit 16.
     */
    int flags;
    /**
     * Its length and the meaning of each slot depend on kind. Kinds 29, 102 and 200 to 203 never
     * assign it in load.
     */
    int[] params;
    /**
     * Set only by kinds 1, 27, 30, 31, 33 and 35.
     */
    int frame;
    /**
     * Taken from the record, or fixed at 100 for kinds 7, 10 and 25.
     */
    int layer;
    /**
     * Built at the end of load from Game.actorPool. It stays null for kinds 100 and up, for
     * unknown kinds, and when no sprite id resolves.
     */
    Sprite2 sprite2;
    /**
     * Created only by kind 108. It plays animation 62 and is mirrored through drawFlags bit 1 when
     * isMirrored is true.
     */
    Sprite2 effectSprite;

    /**
     * The record must be long enough for the slots its kind reads; kind 30, for example, reads up
     * to data[20]. Only the sprite step at the end is inside the try block, so a short array
     * throws out of load.
     */
    public void load(int kind, short[] data) {
        this.kind = kind;
        this.groupId = data[1];
        // Every level except 3 keeps the shorts signed, so a stored -5 becomes -5 << 8 = -1280.
        if (Game.currentLevel != 3) {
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
        // Game.unlockMapA for this kind.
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
                if (Game.currentMode == 0) {
                    scaled = data[7] * 2;
                } else if (Game.currentMode == 2) {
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
                this.params = new int[9];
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
                this.params[8] = Level.findGroupIndex(this.groupId);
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
                // The sprite id comes from Game.keyCodes indexed by data[4]. The animation loops
                // only when that id is 3 and animId is 0 to 4.
                spriteId = Game.keyCodes[this.params[0]];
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
                spriteId = Game.keyCodes[this.params[0]];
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
                // Values inside Game.unlockMapC's range are mapped through it. Larger values are
                // used directly as the sprite id.
                if (data[4] < Game.unlockMapC.length) {
                    spriteId = Game.unlockMapC[data[4]];
                    this.params[0] = spriteId;
                } else {
                    spriteId = data[4];
                    this.params[0] = spriteId;
                }
                this.flags = data[6];
                this.layer = data[7];
                // Sprite 24 also resets Game.bgAlpha and the state to 0.
                if (spriteId == 24) {
                    this.state = 0;
                    Game.bgAlpha = 0;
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
                this.params[0] = Level.findGroupIndex(this.groupId);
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
                this.params[0] = Level.findGroupIndex(this.groupId);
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
                transitionTrap(0);
                break;
            case 27:
                this.params = new int[22];
                this.params[0] = Level.findGroupIndex(this.groupId);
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
                this.params[0] = Level.findGroupIndex(this.groupId);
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
                this.params[0] = Level.findGroupIndex(this.groupId);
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
                // The sprite id comes from Game.unlockMapB indexed by params[1], which is the
                // record's data[9].
                spriteId = Game.unlockMapB[this.params[1]];
                this.params[2] = data[10];
                this.params[3] = 0;
                this.params[4] = data[11];
                this.state = 0;
                // Checked after flags is assigned. When it passes, this actor replaces any earlier
                // one as Game.exitSprite.
                if (Game.isMapFlagA() && !isInactive()) {
                    Game.exitSprite = this;
                }
                break;
            case 34:
                this.params = new int[3];
                animId = data[4];
                this.params[0] = animId;
                this.flags = data[5];
                this.layer = data[6];
                // Each kind 34 record overwrites Game.shadowSprite, so the last one loaded is
                // kept.
                Game.shadowSprite = this;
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
                this.effectSprite = new Sprite2(Game.actorPool[3], this.pixelX, this.pixelY);
                this.effectSprite.setAnim(62, 1);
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
            // When no case chose a sprite, the per-kind default from Game.unlockMapA is used. A
            // negative entry there means the actor gets no sprite.
            if (spriteId < 0) {
                spriteId = Game.unlockMapA[this.kind];
            }
            if (spriteId >= 0) {
                // The sprite is placed first, then started with animId and looping, and only then
                // turned by setFacing according to isFlipped.
                this.sprite2 = new Sprite2(Game.actorPool[spriteId], this.pixelX, this.pixelY);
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

}
