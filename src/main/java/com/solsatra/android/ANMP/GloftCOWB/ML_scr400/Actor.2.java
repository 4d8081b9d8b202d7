package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor
{
    public static PathNode[] itemPool;
    public static int itemCount;
    int posX;
    int posY;
    int heightOffset;
    int screenX;
    int screenY;
    int type;
    int depth;
    int flags;
    int dataId;
    int extra;
    Sprite sprite;
    Sprite animBody;
    int state;
    private int frame;
    int[] params;
    
    static {
        Actor.itemPool = new PathNode[1000];
        Actor.itemCount = 0;
    }
    
    // Reads one actor record: [1] id, [2] and [3] tile position, the rest depends on the type.
    private void initFromData(final int type, final short[] array) {
        this.type = type;
        this.dataId = array[1];
        // Positions are stored shifted left by 8, as tile number times 256; tile 3 becomes 768.
        // Anything comparing posX or posY with raw tile numbers must shift back by 8.
        this.posX = array[2] << 8;
        this.posY = array[3] << 8;
        // The tile is saved straight after the position is set, before any branch runs, so cases
        // that read posX or posY (type 24 copies them into params) see the loaded values.
        this.saveTile();
        // spriteId and animId stay -1 in most branches; after the switch a negative spriteId is
        // replaced from typeMapA, and animId of -1 is passed through to setAnim unchanged.
        int animId = -1;
        short anim;
        int spriteId;
        switch (this.type) {
            case 0: {
                this.params = new int[17];
                anim = (short) (this.params[0] = array[4]);
                this.flags = array[5];
                this.depth = array[6];
                int params = array[7];
                // The value from array[7] is doubled on difficulty 0 and halved on difficulty 2; a
                // record value of 10 gives 20, 10 or 5. The right shift rounds toward minus
                // infinity, so 7 halves to 3.
                if (GameScreen.difficulty == 0) {
                    params = array[7] << 1;
                }
                else if (GameScreen.difficulty == 2) {
                    params = array[7] >> 1;
                }
                // Indices 1 and 2 both start at the adjusted value, likely a current and a
                // maximum; they must stay equal at load for the pair to start full.
                this.params[1] = params;
                this.params[2] = params;
                // Index 6 copies index 5, so both counters begin at the same default value.
                this.params[5] = Dimensions.defaultCounter;
                this.params[6] = this.params[5];
                this.params[12] = array[8];
                this.params[16] = 1;
                this.extra = Dimensions.defaultExtra;
                this.state = 0;
                spriteId = -1;
                animId = -1;
                break;
            }
            case 1: {
                this.params = new int[9];
                anim = array[4];
                this.params[0] = anim;
                this.flags = array[5];
                this.depth = array[6];
                this.params[1] = array[7];
                this.frame = array[8];
                this.params[2] = array[9];
                this.params[3] = array[10];
                this.params[4] = array[11];
                this.params[5] = this.params[4];
                this.params[6] = 100;
                this.params[8] = ScriptRunner.findOwner(this.dataId);
                this.state = 0;
                // The raw record value array[10] is tested rather than params[3]; the two are
                // equal here, so either works unless params[3] is rewritten first. When it is 3,
                // params[4] is set to 30 after params[5] has already copied array[11], so
                // params[5] keeps the record value.
                if (array[10] == 3) {
                    this.heightOffset = Dimensions.raisedHeight;
                    this.params[4] = 30;
                }
                animId = (spriteId = -1);
                break;
            }
            case 2: {
                this.params = new int[23];
                // Type 2 keeps the record's own type word array[0] and the raw tile coordinates,
                // unlike other types, which read only the shifted posX and posY.
                this.params[0] = array[0];
                this.params[1] = array[2];
                this.params[2] = array[3];
                // array[4] and array[5] are shifted by 8 to match the position units used for posX
                // and posY.
                this.params[3] = array[4] << 8;
                this.params[4] = array[5] << 8;
                this.params[7] = 178;
                this.params[14] = array[8];
                this.params[19] = array[9];
                this.params[20] = array[10];
                this.extra = array[6];
                this.depth = array[7];
                // Flag bits are OR'd into whatever flags already holds instead of being
                // overwritten, unlike most branches, which assign flags from the record.
                this.flags |= 0x10008;
                this.state = 0;
                anim = 0;
                animId = (spriteId = -1);
                break;
            }
            case 4: {
                this.params = new int[3];
                this.params[0] = array[4];
                anim = array[5];
                this.params[1] = anim;
                this.flags = array[6];
                this.depth = array[7];
                this.params[2] = array[8];
                // typeMapB is indexed by a record value with no bounds check, so an out-of-range
                // array[4] throws ArrayIndexOutOfBoundsException here, outside the try block
                // below.
                spriteId = GameScreen.typeMapB[this.params[0]];
                // animId is changed only for sprite 3 with anim 0 to 4; every other combination
                // keeps -1.
                if (spriteId != 3) {
                    break;
                }
                switch (anim) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        animId = 1;
                        break;
                    }
                }
                break;
            }
            case 5: {
                this.params = new int[3];
                // resetTimers runs after params is allocated, so it can write into the 3-element
                // array.
                anim = (short) (this.params[0] = array[4]);
                this.flags = array[5];
                this.depth = array[6];
                this.resetTimers();
                spriteId = (animId = -1);
                break;
            }
            case 7: {
                this.params = new int[26];
                anim = (short) (this.params[1] = array[5]);
                this.params[0] = array[4];
                this.params[3] = -1;
                // The loop clears indices 10 to 24. A new int array is already zero, so this only
                // matters if the clearing is kept once the array is reused.
                for (int i = 0; i < 15; ++i) {
                    this.params[i + 10] = 0;
                }
                this.depth = 100;
                this.flags = 12;
                // Type 7 takes its sprite directly from the record, not from a type map.
                spriteId = array[4];
                animId = 1;
                break;
            }
            case 8: {
                this.params = new int[2];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[0] = array[7];
                // array[8] is shifted by 8 to match the position units.
                this.params[1] = array[8] << 8;
                spriteId = (animId = -1);
                break;
            }
            case 9: {
                this.params = new int[10];
                anim = (short) (this.params[0] = array[4]);
                this.params[1] = array[7];
                this.params[2] = array[8];
                this.params[3] = 0;
                this.params[4] = array[9];
                this.params[5] = array[10];
                this.params[6] = array[11];
                this.params[7] = array[12];
                this.params[8] = array[13];
                this.params[9] = array[14];
                this.flags = array[5];
                this.depth = array[6];
                spriteId = (animId = -1);
                break;
            }
            case 10: {
                this.params = new int[14];
                this.params[0] = array[5];
                this.params[1] = array[6];
                this.params[2] = array[7];
                this.params[4] = array[8];
                this.params[5] = array[9];
                this.params[7] = array[10];
                this.params[10] = array[11];
                // The record value is multiplied by 1000; 5 becomes 5000, which suggests seconds
                // stored as milliseconds. Record values above about 2147483 would overflow int.
                this.params[11] = array[12] * 1000;
                this.params[12] = 0;
                this.params[13] = array[13];
                this.flags = array[4];
                // The state is left unchanged unless params[5] is 0 or 1.
                if (this.params[5] == 0) {
                    this.state = 0;
                }
                else if (this.params[5] == 1) {
                    this.state = 3;
                }
                this.depth = 100;
                animId = -1;
                anim = 0;
                spriteId = 4;
                break;
            }
            case 11: {
                this.params = new int[10];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[1] = array[7];
                this.params[3] = array[8];
                this.params[5] = array[9];
                this.params[7] = array[10];
                this.params[9] = array[11];
                animId = (spriteId = -1);
                break;
            }
            case 13: {
                this.params = new int[4];
                this.params[0] = array[4];
                anim = array[5];
                this.params[1] = anim;
                this.flags = array[6];
                this.flags |= 0x10000;
                this.depth = array[7];
                this.params[2] = array[8];
                this.params[3] = array[2];
                spriteId = GameScreen.typeMapB[this.params[0]];
                animId = -1;
                break;
            }
            case 15: {
                this.params = new int[14];
                anim = array[4];
                this.params[0] = anim;
                this.params[1] = array[7];
                this.params[13] = array[8];
                this.params[2] = SpriteIds.defaultParam;
                // A negative kind from mapIconToKind marks no entry; both KindTable fields are
                // then -1. Each kind takes 6 entries, so kind 2 reads data[12] and data[13].
                final int mapIconToKind = mapIconToKind(anim);
                if (mapIconToKind >= 0) {
                    this.params[11] = KindTable.data[mapIconToKind * 6];
                    this.params[12] = KindTable.data[mapIconToKind * 6 + 1];
                }
                else {
                    this.params[11] = -1;
                    this.params[12] = -1;
                }
                this.flags = array[5];
                this.depth = array[6];
                this.state = 0;
                spriteId = (animId = -1);
                break;
            }
            case 19: {
                this.params = new int[6];
                anim = array[5];
                this.params[1] = anim;
                this.params[4] = array[8];
                // Indices past the end of typeMapC are used as sprite ids as they are. A negative
                // array[4] passes this check and then throws ArrayIndexOutOfBoundsException.
                if (array[4] < GameScreen.typeMapC.length) {
                    spriteId = this.params[0] = GameScreen.typeMapC[array[4]];
                }
                else {
                    spriteId = this.params[0] = array[4];
                }
                this.flags = array[6];
                this.depth = array[7];
                // Loading sprite 29 resets the shared fadeLevel as a side effect.
                if (spriteId == 29) {
                    this.state = 0;
                    GameScreen.fadeLevel = 0;
                }
                animId = -1;
                break;
            }
            case 20: {
                this.params = new int[15];
                anim = (short) (this.params[1] = array[5]);
                this.params[0] = array[14];
                this.params[2] = array[6];
                this.params[3] = array[15];
                this.depth = array[7];
                this.flags = array[4];
                this.params[4] = array[8];
                this.params[5] = array[9];
                this.params[6] = array[10];
                this.params[7] = array[11];
                this.params[8] = array[12];
                this.params[9] = array[13];
                this.params[10] = array[16];
                spriteId = (animId = -1);
                break;
            }
            case 22:
            case 40: {
                this.params = new int[22];
                this.params[0] = ScriptRunner.findOwner(this.dataId);
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                // Indices 2 and 3 both start from array[7].
                this.params[3] = (this.params[2] = array[7]);
                this.params[4] = array[8];
                this.params[6] = array[9];
                this.params[9] = array[10];
                this.params[10] = array[11];
                this.params[11] = array[12];
                this.params[5] = 1;
                spriteId = (animId = -1);
                break;
            }
            case 23: {
                this.params = new int[6];
                anim = (short) (this.params[0] = array[4]);
                this.params[1] = array[5];
                this.params[2] = array[6];
                this.params[3] = array[7];
                this.params[4] = 1;
                this.params[5] = 1;
                spriteId = (animId = -1);
                break;
            }
            case 24: {
                this.params = new int[12];
                anim = (short) (this.params[0] = array[4]);
                this.params[1] = array[7];
                this.params[2] = array[8];
                this.params[3] = array[9];
                this.params[4] = array[10];
                // The start position is recorded twice, in indices 8/9 and 10/11, so one copy can
                // move while the other keeps the origin.
                this.params[8] = this.posX;
                this.params[9] = this.posY;
                this.params[10] = this.posX;
                this.params[11] = this.posY;
                this.flags = array[5];
                this.depth = array[6];
                this.state = 0;
                spriteId = (animId = -1);
                break;
            }
            case 25: {
                this.params = new int[3];
                this.params[0] = (this.flags = array[5]);
                this.params[1] = array[7];
                this.depth = 100;
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 26: {
                this.params = new int[19];
                this.params[0] = ScriptRunner.findOwner(this.dataId);
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[1] = array[7];
                this.params[2] = this.params[1];
                this.params[3] = array[8];
                this.params[4] = array[9];
                this.params[5] = array[10];
                this.params[6] = array[11];
                this.params[9] = array[12];
                this.params[8] = array[13];
                this.params[18] = array[14];
                // startAnimWalk runs only after every param is filled, since it may read them.
                this.startAnimWalk(0);
                spriteId = (animId = -1);
                break;
            }
            case 27: {
                this.params = new int[22];
                this.params[0] = ScriptRunner.findOwner(this.dataId);
                anim = array[4];
                this.frame = array[5];
                this.flags = array[6];
                this.depth = array[7];
                this.params[1] = array[8];
                this.params[2] = this.params[1];
                this.params[3] = array[9];
                this.params[5] = 1;
                this.params[6] = array[10];
                this.params[7] = array[11];
                this.params[8] = array[12];
                this.params[9] = array[13];
                this.params[10] = array[14];
                this.params[12] = array[15];
                this.params[17] = array[16];
                // canDismount reads the params filled above, so this check must stay after them.
                // When it is true, the record value array[17] is ignored.
                if (this.canDismount()) {
                    this.params[14] = 5;
                }
                else {
                    this.params[14] = array[17];
                }
                // The animation starts only after params[14] is decided.
                this.startAnimEnd(0);
                spriteId = (animId = -1);
                break;
            }
            case 28: {
                this.params = new int[6];
                anim = array[4];
                this.params[0] = anim;
                this.flags = array[5];
                this.depth = array[6];
                // Flag 0x20 always implies flag 0x10.
                if ((this.flags & 0x20) != 0x0) {
                    this.flags |= 0x10;
                }
                this.params[1] = array[7];
                this.params[2] = array[8];
                this.params[3] = array[9];
                this.params[4] = array[10];
                this.params[5] = array[11];
                // Modes 2 and 3 start in state 2; all others start in state 0.
                if (this.params[1] == 2 || this.params[1] == 3) {
                    this.state = 2;
                }
                else {
                    this.state = 0;
                }
                spriteId = (animId = -1);
                break;
            }
            case 29: {
                // Type 29 never allocates params, so params stays null for it.
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 30: {
                this.params = new int[36];
                this.params[0] = ScriptRunner.findOwner(this.dataId);
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[1] = array[7];
                this.params[2] = this.params[1];
                this.params[3] = array[8];
                this.params[4] = array[9];
                this.params[6] = 1;
                this.params[7] = array[10];
                this.params[8] = array[11];
                this.params[9] = array[12];
                this.params[10] = array[13];
                this.params[21] = array[14];
                this.frame = array[15];
                this.params[24] = array[16];
                this.params[25] = array[17];
                this.params[26] = array[18];
                this.params[12] = array[19];
                this.params[30] = array[20];
                // showStatus receives params[10], so it must run after that entry is set and
                // before startAnim.
                this.showStatus(this.params[10]);
                this.startAnim(0);
                spriteId = (animId = -1);
                break;
            }
            case 31: {
                this.params = new int[28];
                this.params[0] = ScriptRunner.findOwner(this.dataId);
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[1] = array[7];
                this.params[2] = this.params[1];
                this.params[3] = array[8];
                this.params[5] = 1;
                this.params[6] = array[9];
                this.params[7] = array[10];
                this.params[8] = array[11];
                this.params[9] = array[12];
                this.params[10] = array[13];
                this.params[12] = array[14];
                this.frame = array[15];
                this.params[17] = array[16];
                this.params[14] = array[17];
                this.params[21] = array[18];
                this.params[23] = array[19];
                this.showDamage(this.params[9]);
                this.startAnimAlt(0);
                spriteId = (animId = -1);
                break;
            }
            case 32: {
                this.params = new int[8];
                anim = (short) (this.params[0] = array[4]);
                this.flags = array[5];
                this.depth = array[6];
                this.params[5] = array[11];
                this.params[6] = array[12];
                this.params[7] = array[13];
                this.params[1] = array[7];
                this.params[2] = array[8];
                this.params[3] = array[9];
                this.params[4] = array[10];
                spriteId = (animId = -1);
                break;
            }
            case 33: {
                anim = array[4];
                this.frame = array[5];
                this.flags = array[6];
                this.depth = array[7];
                // Here params is allocated after frame and flags are set; params[1] then indexes
                // typeMapD unchecked.
                this.params = new int[7];
                this.params[0] = array[8];
                this.params[1] = array[9];
                spriteId = GameScreen.typeMapD[this.params[1]];
                this.params[2] = array[10];
                this.params[3] = 0;
                this.params[4] = array[11];
                this.state = 0;
                // The actor is registered as the pending one only when a key is pending and it is
                // not idle. Both paths leave animId at -1.
                if (GameScreen.hasPendingKey() && !this.isIdle()) {
                    GameScreen.pendingActor = this;
                    animId = -1;
                    break;
                }
                animId = -1;
                break;
            }
            case 34: {
                this.params = new int[3];
                anim = (short) (this.params[0] = array[4]);
                this.flags = array[5];
                this.depth = array[6];
                // Loading a type 34 actor replaces the global focus sprite with this one.
                GameScreen.focusSprite = this;
                spriteId = (animId = -1);
                break;
            }
            case 35: {
                this.params = new int[9];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[0] = array[7];
                this.frame = array[8];
                animId = (spriteId = -1);
                break;
            }
            case 36: {
                this.params = new int[11];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[0] = array[7];
                this.params[1] = array[8];
                this.params[2] = array[9];
                this.params[3] = array[10];
                this.params[4] = array[11];
                this.params[5] = array[12];
                this.params[6] = array[13];
                this.params[7] = array[14];
                this.params[8] = 0;
                this.params[10] = 100;
                animId = (spriteId = -1);
                break;
            }
            case 37: {
                this.params = new int[1];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[0] = array[7];
                animId = (spriteId = -1);
                break;
            }
            case 38: {
                this.params = new int[13];
                anim = array[4];
                this.flags = array[5];
                this.depth = array[6];
                this.params[3] = array[9];
                this.params[9] = array[8];
                this.params[1] = array[7];
                this.params[0] = array[10];
                this.params[4] = array[11];
                this.params[5] = array[12];
                this.params[6] = array[13];
                this.params[7] = array[14];
                this.params[8] = array[15];
                animId = (spriteId = -1);
                break;
            }
            case 39: {
                this.params = new int[5];
                anim = array[4];
                this.flags = array[6];
                this.depth = array[7];
                this.params[0] = array[5];
                this.params[1] = array[8];
                this.params[2] = array[9];
                this.params[3] = array[10];
                this.params[4] = array[11];
                animId = (spriteId = -1);
                break;
            }
            case 100: {
                this.flags = array[6];
                this.params = new int[9];
                this.params[0] = array[7];
                this.params[1] = array[4];
                this.params[2] = array[5];
                this.params[3] = array[8];
                this.params[4] = array[9];
                this.params[5] = array[10];
                this.params[6] = array[11];
                this.params[7] = array[12];
                this.params[8] = array[13];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 101: {
                this.params = new int[2];
                this.params[0] = array[4];
                this.params[1] = array[6];
                this.flags = array[5];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 102: {
                // Type 102 makes no actor of its own. It appends a path node to the shared pool,
                // which holds 1000 entries; the 1001st node overflows the array, and the count is
                // never reset here.
                final PathNode element = new PathNode(this.posX, this.posY);
                element.pathId = this.dataId;
                element.costFrom = array[5];
                element.lastFrame = array[7];
                element.saveFrame();
                Actor.itemPool[Actor.itemCount++] = element;
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 103: {
                this.params = new int[4];
                this.params[0] = array[5];
                this.params[1] = array[6];
                this.params[3] = array[8];
                this.params[2] = array[7];
                this.flags = array[4];
                final int baseSize = ScreenConstants.baseSize;
                // These are percentages of baseSize; with baseSize 240 and widthPercent 50, the
                // limit is 120. A size at or over either limit sets flag 4.
                final int n11 = Dimensions.widthPercent * baseSize / 100;
                final int n12 = baseSize * Dimensions.heightPercent / 100;
                if (this.params[2] >= n11 || this.params[3] >= n12) {
                    this.flags |= 4;
                }
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 104: {
                this.params = new int[15];
                this.params[0] = array[4];
                this.params[1] = array[5];
                this.params[2] = array[7];
                this.params[3] = array[8];
                this.params[5] = array[9];
                this.params[6] = array[10];
                this.params[7] = this.params[8] = array[11];
                this.params[9] = array[12];
                this.params[10] = array[13];
                this.params[13] = array[14];
                this.params[14] = array[15];
                this.flags = array[6];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 105: {
                this.params = new int[3];
                this.params[0] = array[4];
                this.params[1] = array[5];
                this.flags = array[6];
                this.params[2] = array[7];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 106: {
                this.params = new int[1];
                this.params[0] = array[4];
                this.flags = array[5];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 107: {
                this.params = new int[5];
                this.params[0] = array[4];
                this.params[1] = array[6];
                this.params[2] = array[7];
                this.params[3] = array[8];
                this.params[4] = array[9];
                this.flags = array[5];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 108: {
                this.params = new int[6];
                this.depth = array[4];
                this.flags = array[5];
                this.params[0] = array[6];
                this.params[1] = array[7];
                // array[8] and array[9] are halved with a shift, so an odd value rounds down.
                this.params[3] = array[8] >> 1;
                this.params[4] = array[9] >> 1;
                this.params[2] = array[11];
                this.params[5] = array[10];
                // The body sprite is built from screenX and screenY, which hold whatever saveTile
                // or earlier code left in them.
                this.animBody = new Sprite(GameScreen.images[3], this.screenX, this.screenY);
                this.animBody.setAnimation(62, 1);
                if (this.isMirrored()) {
                    this.animBody.transformFlags |= 1;
                }
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 109: {
                this.params = new int[10];
                this.flags = array[4];
                this.params[0] = array[5];
                this.params[1] = array[6];
                this.params[2] = array[7];
                this.params[3] = array[8];
                this.params[4] = array[9];
                this.params[5] = array[10];
                this.params[6] = array[11];
                this.params[7] = array[12];
                this.params[8] = array[13];
                this.params[9] = array[14];
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            case 200:
            case 201:
            case 202:
            case 203: {
                this.depth = array[4];
                // These marker types only add flags 0x28 and never allocate params.
                this.flags |= 0x28;
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
            default: {
                // An unknown type is marked -1, so the sprite step below is skipped.
                this.type = -1;
                anim = 0;
                spriteId = (animId = -1);
                break;
            }
        }
        try {
            // Only types 0 to 99 get a sprite; types 100 and over are data-only.
            if (this.type >= 0 && this.type < 100) {
                // Weapon kinds return before any sprite is made, so their sprite field stays null.
                if (isWeaponKind(this.type)) {
                    return;
                }
                if (spriteId < 0) {
                    spriteId = GameScreen.typeMapA[this.type];
                }
                if (spriteId >= 0) {
                    // images[spriteId] is read without a bounds check; a bad index lands in the
                    // catch below and leaves sprite null.
                    this.sprite = new Sprite(GameScreen.images[spriteId], this.screenX, this.screenY);
                    this.setAnim(anim, animId);
                    // Facing is always set explicitly, either way, so a reused sprite never keeps
                    // an old orientation.
                    if (this.isFacingLeft()) {
                        this.setFacing(true);
                    }
                    else {
                        this.setFacing(false);
                    }
                }
            }
        }
        catch (Exception ex) {
            GameScreen.logMessage(new StringBuffer().append("SpriteID : ").append(spriteId).toString());
            GameScreen.logMessage(new StringBuffer().append("m_type : ").append(this.type).toString());
            // The label says AnimID, but the value logged is anim, not animId.
            GameScreen.logMessage(new StringBuffer().append("AnimID : ").append(anim).toString());
        }
    }
}
