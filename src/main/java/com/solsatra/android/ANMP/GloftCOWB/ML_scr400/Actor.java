package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

// Per-frame state handlers and helper routines that drive an actor's behaviour,
// movement, collisions and drawing.
/**
 * Game object whose per-frame behaviour is spread over several update routines; most tuning lives
 * in the params array, so each index below carries a fixed meaning within the routine that reads
 * it.
 */
/**
 * Game object: position, speed and boxes are fixed-point with 8 fraction bits (256 units per
 * pixel); params holds per-type data read by index.
 */
class Actor
{
	static {
		pathIndices = null;
		cacheDirty = false;
		dragActive = false;
		cooldown = 0;
		alertShown = false;
		pathNodes = null;
		// Fixed capacity of 1000 nodes and itemCount starts at 0, so itemCount must stay within
		// 0..1000 or indexing the pool fails.
		Actor.itemPool = new PathNode[1000];
		Actor.itemCount = 0;
		Actor.charged = 0;
		Actor.activeCount = 0;
		// Holds at most 500 entries; activeCount must stay within that bound.
		Actor.activeIndices = new short[500];
		Actor.cachedBounds = new int[4];
		Actor.cornerY = new int[4];
		// Three times Constants.uc, fixed when the class loads.
		Actor.maxRange = Constants.uc * 3;
		Actor.isDead = false;
		Actor.slotIndex = 4;
		Actor.positionHistory = new int[20];
	}

	int[] params;

	int dataId;
	int state;
	int type;

	int depth;
	int heightOffset;
	int screenY;
	int screenX;
	Actor child;
	Actor child2;
	Actor carriedTarget;
	Actor parent;

	int moveX;
	int moveY;
	int forceX;
	int forceY;

	private int offsetX;
	private int offsetY;
	int posX;
	int posY;
	int extra;

	Sprite sprite;
	private Sprite currentLayer;

	Sprite animBody;
	Sprite animOverlay;
	Sprite effect;

	SpeechBubble effect2;
	ScriptRunner animation;

	int frame;

	int[] bounds2 = new int[4];
	int[] bounds = new int[4];

	int[] hitBox;
	int flags;

	int animId = -1;
	private int barHeight = Constants.wL;

	private int[][] gridCache = null;

	int[] cells;
	private PathNode pathHead;
	private Actor target;
	public PathNode anchorPoint;
	private PathNode lastNode;
	public static PathNode[] itemPool;
	public static int itemCount;
	private static boolean cacheDirty;

	private static int maxRange;
	private static boolean dragActive;
	public static int cooldown;
	// Set to 2 by the player's attack start (Effects.startAttack); while it is non-zero the player's
	// target search skips type-28 actors.
	static int jump;
	private static boolean alertShown;
	private static boolean isDead;

	private static int slotIndex;
	private static int[] positionHistory;

	private void lookAt(final int targetX, final int targetY) {
		// Leaves the facing unchanged when the target is on the actor's own position.
		if (this.posX == targetX && this.posY == targetY) {
			return;
		}
		// A target to the right (posX below targetX) gets setFacing(false); equal or smaller x
		// gets setFacing(true).
		if (this.posX - targetX < 0) {
			this.setFacing(false);
		}
		else {
			this.setFacing(true);
		}
	}

	// Coordinates are fixed-point; the tile lookup uses the integer part.
	private static boolean isWalkable(final int sx, final int sy) {
		return isSolidKind(GameScreen.getTileType(sx >> 8, sy >> 8));
	}

	private void setBounds(final int hitX, final int hitY) {
		// The point that state 1's flight reads: params[6], params[7] its end, params[8], params[9] its curve.
		this.params[6] = hitX;
		this.params[7] = hitY;
		this.params[8] = (this.params[6] + this.screenX) / 4;
		// Multiplies before dividing, so (10 + 2) * 3 / 4 gives 9; dividing first would give 6.
		this.params[9] = (this.params[7] + this.screenY) * 3 / 4;
	}

	private void applyHit(final int scoreX, final int scoreY) {
		// Type 31 adds 40 to the score, every other type adds 50.
		if (this.type == 31) {
			GameScreen.runningScore += 40;
		}
		else {
			GameScreen.runningScore += 50;
		}
		GameScreen.stats[0]++;
		GameScreen.selectCameraTarget(35);
		createMarker(scoreX, scoreY, GameScreen.indexOfId(3), 67);
	}

	private void fillBox(final int destX, final int destY, final int posY, final int[] destBuffer, final int bufferIndex) {
		this.computeVertices(this.sprite, destX, destY, posY, destBuffer, bufferIndex);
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
                this.params[5] = Constants.defaultCounter;
                this.params[6] = this.params[5];
                this.params[12] = array[8];
                this.params[16] = 1;
                this.extra = Constants.defaultExtra;
                this.state = 0;
                spriteId = -1;
                animId = -1;
                break;
            }
            case 1: {
                // 35 entries, though the type's own code uses 0..8: the escort zone (type 10)
                // reads params[9], [14] and [34] of every type 1 actor in the draw list.
                this.params = new int[35];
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
                    this.heightOffset = Constants.raisedHeight;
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
                this.randomizeStart();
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
                    this.params[11] = Constants.kindData[mapIconToKind * 6];
                    this.params[12] = Constants.kindData[mapIconToKind * 6 + 1];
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
                if (GameScreen.hasFlagBit21() && !this.isIdle()) {
                    GameScreen.hintTimer = this;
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
                element.id = this.dataId;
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
                final int n11 = Constants.widthPercent * baseSize / 100;
                final int n12 = baseSize * Constants.heightPercent / 100;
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
                this.animBody.setAnim(62, 1);
                if (this.isMirrored()) {
                    this.animBody.flipFlags |= 1;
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
            GameScreen.logDebug(new StringBuffer().append("SpriteID : ").append(spriteId).toString());
            GameScreen.logDebug(new StringBuffer().append("m_type : ").append(this.type).toString());
            // The label says AnimID, but the value logged is anim, not animId.
            GameScreen.logDebug(new StringBuffer().append("AnimID : ").append(anim).toString());
        }
    }
	private static int shortStackSize = 0;
	private static short[] shortStack = new short[500];

	private void collideBox(ClipTarget clip, int x, int y, int eff) {
		if (animBody == null) {
			return;
		}
		SpriteSheet gfx = animBody.getSheet();
		// These effect ids draw the attached sprite, mirrored when the angle lies in the
		// right-facing range, instead of the trail.
		if ((eff == 0) || (eff == 1) || (eff == 34) || (eff == 2) || (eff == 3) || (eff == 8) || (eff == 9) || (eff == -1)) {
			int tilt;
			if ((this.params[14] > AngleConstants.rightMin) && (this.params[14] < AngleConstants.rightMax)) {
				tilt = this.animBody.flipFlags | 1;
				this.animBody.flipFlags = tilt;
			}else {
				tilt = this.animBody.flipFlags;
				tilt = tilt & ~1;
				this.animBody.flipFlags = tilt;
			}
			this.animBody.setPosition(this.screenX, this.screenY);
			this.animBody.draw();
			return;
		}
		int deltaX = GameScreen.cosFixed(this.params[14]) * -2;
		int deltaY = GameScreen.sinFixed(this.params[14]) * -2;
		if ((this.params[14] > AngleConstants.leftMin) && (this.params[14] < AngleConstants.leftMax)) {
			int[] values = this.params;
			values[18] -= 2;
		}
		// At least two trail steps are always drawn, and the floor also keeps the alpha division
		// below from dividing by zero.
		if (this.params[18] < 2) {
			this.params[18] = 2;
		}
		int iX = x;
		int iY = y;
		// draws a fading trail behind the effect
		for (int i = 0; i < this.params[18]; i += 1) {
			int sx;
			int sy;
			// Alpha fades linearly from 128 for the first step towards 128/n for the last, e.g.
			// with 4 steps: 128, 96, 64, 32.
			gfx.modifyPaletteAlpha(0, ((this.params[18] - i) * 128) / this.params[18]);
			iX += deltaX;
			iY += deltaY;
			sx = GameScreen.toScreenX(iX);
			sy = GameScreen.toScreenY(iY);
			gfx.drawFrame(clip, 2, 0, sx, sy, 0);
		}
		// Alpha must be restored to opaque before the head is drawn, or it and later draws inherit
		// the last trail alpha.
		gfx.modifyPaletteAlpha(0, 255);
		gfx.drawFrame(clip, 3, 0, GameScreen.toScreenX(x), GameScreen.toScreenY(y), 0);
	}

	private void attachTo(Sprite overlay, int drawFlags) {
		if(overlay == null)
			return;
		overlay.flipFlags = drawFlags;
		overlay.setPosition(this.screenX, this.screenY+this.heightOffset);
		overlay.draw();
	}

	private static void attachAt(Sprite overlay, int x, int y, int drawFlags) {
		if(overlay == null)
			return;
		overlay.flipFlags = drawFlags;
		overlay.setPosition(x, y);
		overlay.draw();
	}

	private void computeVertices(Sprite spr, int anim, int frame, int kind, int[] rect, int transform) {
		if(kind == 4) {
			spr.getSheet().measureModulesAlpha(rect, anim, frame, 0, 0, transform & 0x7);
			// For kind 4 the rect comes back as two corners; converting to width/height lets the
			// shared code below treat every kind as origin plus size.
			rect[2] = rect[2] - rect[0];
			rect[3] = rect[3] - rect[1];
		} else {
			spr.getSheet().fetchPixels(anim, frame, kind, rect, transform & 0x7);
		}

		// Results are built in whole pixels: fixed-point offsets and positions are shifted right
		// by 8 here and the rect is shifted back left by 8 at the end.
		rect[0] = rect[0]+(this.offsetX>>8);
		rect[1] = rect[1]+(this.offsetY>>8);
		int scale = this.getStateValue();
		// Scale is a percentage; 0, negative or 100 all mean unscaled. For example a width of 40
		// at scale 150 becomes 60 before being added to the origin.
		if(scale > 0 && scale != 100) {
			rect[0] = (rect[0] * scale / 100) + (this.posX>>8);
			rect[1] = (rect[1] * scale / 100) + (this.posY>>8);
			// Kind 2 yields a single point, so only the first two entries are scaled and
			// positioned.
			if(kind != 2) {
				rect[2] = (rect[2] * scale / 100) + rect[0];
				rect[3] = (rect[3] * scale / 100) + rect[1];
			}
		} else {
			rect[0] = rect[0]+(this.posX>>8);
			rect[1] = rect[1]+(this.posY>>8);
			rect[2] = rect[2]+rect[0];
			rect[3] = rect[3]+rect[1];
		}

		rect[0] = rect[0] << 8;
		rect[1] = rect[1] << 8;
		rect[2] = rect[2] << 8;
		rect[3] = rect[3] << 8;
		// Kind 1 boxes are not shifted by the height offset.
		if(this.heightOffset != 0 && kind != 1) {
			rect[1] = rect[1]+(this.heightOffset << 8);
			rect[3] = rect[3]+(this.heightOffset << 8);
		}

	}

	public static void pushShort(int value) {
		// No bounds check: more than 500 pushes without the count being reset throws
		// ArrayIndexOutOfBoundsException; values outside the short range are truncated by the
		// cast.
		shortStack[shortStackSize++] = (short)value;
	}

	private static void appendLine(PathNode head, int x, int y) {
		PathNode node = new PathNode(x, y);
		PathNode last = head;

		while(last.next != null) {
			last = last.next;
		}

		last.next = node;
	}

	private void hitNeighbour(Actor attacker, int damage, int speed) {
		// Damage goes to params[3] while charge is ready, otherwise to params[1].
		if(this.isChargeReady()) {
			this.params[3] -= damage;
		} else {
			this.params[1] -= damage;
		}

		if(this.child2 != null) {
			this.startAnim(19);
		} else {
			boolean pushLeft = attacker.isFacingLeft();
			// For type 7 attackers the push direction comes from relative position instead of the
			// attacker's facing.
			if(attacker.type == 7) {
				pushLeft = this.posX < attacker.posX;
			}

			if(pushLeft) {
				this.setFacing(false);
				this.moveX = -speed;
			} else {
				this.setFacing(true);
				this.moveX = speed;
			}

			this.startAnim(26);
		}
	}

	private int[] findClearPosition(Actor other, int distance) {
		int[] result = new int[2];
		int px = GameScreen.fromFixed(other.posX);
		int py = GameScreen.fromFixed(other.posY);
		int col = px/Constants.tileWidth;
		int row = py/Constants.tileHeight;
		int offX = px%Constants.tileWidth;
		int offY = py%Constants.tileHeight;
		// The search starts distance tiles away on this actor's side of the other actor, then
		// walks back towards it.
		int dir = this.posX - other.posX < 0?-1:1;

		int checkCol = col+dir*distance;
		if(GameScreen.isOutsideMap(checkCol, row)) {
			result[0] = this.posX;
			result[1] = this.posY;
			return result;
		} else {
			// step back towards the other actor until a free tile is found
			while(this.isBlockedAt(GameScreen.tileAt(checkCol, row))) {
				if(GameScreen.isOutsideMap(checkCol, row)) {
					result[0] = this.posX;
					result[1] = this.posY;
					return result;
				}

				checkCol += -1*dir;
			}

			// The original sub-tile offset is kept, so the result lands at the same spot within
			// the free tile.
			result[0] = GameScreen.toFixed(offX+checkCol*Constants.tileWidth);
			result[1] = GameScreen.toFixed(offY+row*Constants.tileHeight);
			this.applyParentOffset(result);
			clampToBounds(result);
			return result;
		}
	}

	private void setSpriteState(int value) {
		if(this.sprite != null && value > 0 && value != 100) {
			this.sprite.setOpacity(value);
		}
	}

	private boolean checkCollision(int kind) {
		switch(kind) {
		case 0:
			this.updateBounds(0);
			if(GameScreen.isZeroRect(this.bodyBox)) {
				return false;
			}

			return GameScreen.isInside(this.bodyBox, GameScreen.blockedIds);
		case 1:
			this.updateBounds(1);
			if(GameScreen.isZeroRect(this.bounds2)) {
				return false;
			}

			return GameScreen.isInside(this.bounds2, GameScreen.blockedIds);
		case 4:
			this.updateBounds(4);
			return GameScreen.isInside(this.bounds, GameScreen.blockedIds);
		default:
			return false;
		}
	}

	private boolean checkAttackHit(int kind) {
		this.updateBounds(4);
		return GameScreen.rectIntersects(this.bounds, GameScreen.blockedIds);
	}

	private Actor findTargetEntity(int kind) {
		Actor found = null;
		int[] box;
		// While the player is in state 22, types 30 and 31 use their kind-1 box instead of the
		// collision box when searching for kind 0.
		if(kind == 0 && GameScreen.player.state == 22 && (this.type == 31 || this.type == 30)) {
			this.updateBounds(1);
			if(GameScreen.isZeroRect(this.bounds2)) {
				return null;
			}

			box = this.bounds2;
		} else {
			this.updateBounds(0);
			if(GameScreen.isZeroRect(this.bodyBox)) {
				return null;
			}

			box = this.bodyBox;
		}

		int index = 0;

		// Only the first overlapping actor of the requested type is returned; the actor itself is
		// skipped by matching dataId.
		while(true) {
			if(index >= GameScreen.actorCount2) {
				found = null;
				break;
			}

			found = GameScreen.actors[index];
			if(this.dataId != found.dataId && kind == found.type) {
				found.updateBounds(2);
				if(!GameScreen.isZeroRect(found.hitBox) && GameScreen.rectIntersects(box, found.hitBox)) {
					break;
				}
			}

			++index;
		}

		return found;
	}

	private int getDirectionIndex(int angle) {
		int scaled;
		// A negative angle means "use the direction to the current focus" instead of a given
		// angle.
		if(angle < 0) {
			scaled = (GameScreen.indexToAngle(this.getAngleToFocus()) << 8) + 5760;
		} else {
			scaled = (GameScreen.indexToAngle(angle) << 8) + 5760;
		}

		// Adds half a sector before dividing into 11520-wide sectors, so each of the 8 directions
		// is centred on its angle; a result of 8 wraps back to sector 0.
		int index = scaled / 11520;
		return index >= 8?0:index;
	}

	public static PathNode findItemById(int id) {
		int index = 0;
		// Negative ids never match and return null without scanning.
		if(id >= 0) {
			// The pool is scanned only up to the first null slot, so entries must be packed from
			// index 0; anything stored after a gap is never found.
			while(index < Actor.itemPool.length && Actor.itemPool[index] != null) {
				if(Actor.itemPool[index].id == id) {
					return Actor.itemPool[index];
				}
				++index;
			}
		}

		return null;
	}

	public static int getDirectionOffset(int value) {
		// Odd values give offset 0, even values give 4.
		return (value & 1) != 0 ? 0:4;
	}

	static boolean isWeaponKind(int kind) {
		return kind == 2;
	}

	static boolean isSolidKind(int kind) {
		return kind == 1 || kind == 18 || kind == 4 || kind == 5 || kind == 6 || kind == 7 || kind == 11 || kind == 9 || kind == 10 || kind == 8 || kind == 16 || kind == 17 || kind == 19;
	}

	static boolean isPassable(int kind) {
		return kind != 3 && kind != 2 && kind != 0 && kind != 12 && kind != 13 && kind != 14 && kind != 15;
	}
	static int getAttackPower(int kind) {
		// Roughly even chance of a 2x multiplier; only kind 8 uses it.
		int multiplier = GameScreen.randomRange(0, 100) > 50 ? 2:1;
		int power;
		switch(kind) {
		case 0:
		case 1:
		case 2:
			// The damage table has 6 entries per level; entry 2 of the player's level row is used.
			power = PaletteConstants.damageTable[GameScreen.player.currentType() * 6 + 2];
			break;
		case 3:
			power = 0;
			break;
		case 4:
		case 5:
			power = PaletteConstants.damageTable[GameScreen.player.currentType() * 6 + 2]*GameScreen.player.comboHits;
			break;
		case 7:
			power = 10;
			break;
		case 8:
			power = multiplier * 40;
			break;
		case 9:
			power = 15;
			break;
		case 11:
			power = 20;
			break;
		case 12:
			power = 50;
			break;
		case 14:
			power = 5;
			break;
		case 15:
			power = 0;
			break;
		case 16:
			power = 30;
			break;
		case 17:
			power = 50;
			break;
		case 18:
			power = 50;
			break;
		case 20:
			power = 15;
			break;
		case 21:
			power = 10;
			break;
		case 22:
		case 23:
			power = 25;
			break;
		case 25:
			power = 35;
			break;
		case 26:
			power = 30;
			break;
		case 27:
			power = 10;
			break;
		case 28:
			power = 20;
			break;
		case 29:
			power = 25;
			break;
		case 30:
			power = 10;
			break;
		case 32:
			power = 50;
			break;
		case 33:
			power = 5;
			break;
		case 34:
			power = 20;
			break;
		default:
			power = 0;
			break;
		}
		return power;
	}

	private void setHitboxForKind(int kind){
		switch(kind){
			case 0: 
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: 
			case 6:
			case 10: {
				this.setBounds(40, 48);
				break;
			}
			case 7: 
			case 9:
			case 13:
			case 15:
			case 16:{
				this.setBounds(SpriteIds.effectSprite, 60);
				break;
			}
		}
	}

	public static Actor create(int kind, short[] data) {
		Actor actor = null;
		if(kind == 0) {
			actor = new Effects();
			actor.initFromData(kind, data);
			GameScreen.addSprite(actor);
		} else if(kind != 2 || GameScreen.actorCount < 50) {
			actor = new Actor();
			actor.initFromData(kind, data);
			if(actor.type == 19 && actor.params[0] == 29) {
				GameScreen.cursorSprite2 = actor;
			}

			if(kind != 102) {
				GameScreen.addSprite(actor);
			}
		}

		return actor;
	}

	private void applyHitTo(Actor attacker, int damage, int speed) {
		this.startAnimAlt(20);
		boolean pushLeft = attacker.isFacingLeft();
		if(attacker.type == 7) {
			pushLeft = this.posX < attacker.posX;
		}

		if(pushLeft) {
			this.setFacing(false);
			this.moveX = -speed;
		} else {
			this.setFacing(true);
			this.moveX = speed;
		}

		int[] values = this.params;
		values[1] -= damage;
	}

	private static boolean isDrawnBefore(Actor first, Actor second) {
		// Orders by depth, then posY, then posX; an actor equal in all three is not drawn before
		// the other.
		return first.depth > second.depth || first.depth == second.depth && first.posY > second.posY || first.depth == second.depth && first.posY == second.posY && first.posX > second.posX;
	}

	private int[] boxFor(Actor other, int distance) {
		int[] result = new int[2];
		int px = GameScreen.fromFixed(other.posX);
		int py = GameScreen.fromFixed(other.posY);
		int col = px/Constants.tileWidth;
		int row = py/Constants.tileHeight;
		int offX = px%Constants.tileWidth;
		int offY = py%Constants.tileHeight;
		int dir = (this.posX - other.posX) < 0?-1:1;
		// Same search as findClearPosition with the distance fixed at 6 tiles.
		int checkCol = col+dir*6;
		if(GameScreen.isOutsideMap(checkCol, row)) {
			result[0] = this.posX;
			result[1] = this.posY;
			return result;
		} else {
			// step back towards the other actor until a free tile is found
			while(this.isBlockedAt(GameScreen.tileAt(checkCol, row))) {
				if(GameScreen.isOutsideMap(checkCol, row)) {
					result[0] = this.posX;
					result[1] = this.posY;
					return result;
				}

				checkCol += -1*dir;
			}

			result[0] = GameScreen.toFixed(offX+checkCol*Constants.tileWidth);
			result[1] = GameScreen.toFixed(offY+row*Constants.tileHeight);
			this.applyParentOffset(result);
			clampToBounds(result);
			return result;
		}
	}

	int  getParentIndex() {
		return this.sprite != null && this.sprite.getSheet() != null?this.sprite.getFrameIndex():-1;
	}

	int frameCount() {
		int anim = this.getTileCol();
		int frameCount = this.getTileLimit();
		SpriteSheet gfx = this.getSheet();
		int total = 0;

		for(int i = 0; i < frameCount; ++i) {
			total += gfx.layerAt(anim, i);
		}

		return total;
	}

	private void clearParentState() {
		if(this.sprite != null) {
			this.sprite.setOpacity(-1);
		}

	}

	boolean updateAnimation() {
		boolean active = false;
		if(this.animation != null) {
			this.animation.update();
			active = true;
			if(this.animation.isFinished()) {
				// Returns true for the frame in which the animation finishes, even though it is
				// cleared then.
				this.animation = null;
			}
		}

		return active;
	}

	private boolean isActiveTrigger() {
		int scriptId = -1;
		switch(this.type) {
		case 1:
			scriptId = this.params[8];
			break;
		case 22:
			scriptId = this.params[0];
			break;
		case 27:
			scriptId = this.params[0];
			break;
		case 30:
			scriptId = this.params[0];
			break;
		case 31:
			scriptId = this.params[0];
			break;
		default:
			scriptId = -1;
		}

		return GameScreen.activeDialog != null && GameScreen.activeDialog.isRunning() && scriptId == GameScreen.activeDialog.scriptId;
	}

	private boolean hasNearbyEntity() {
		Actor other = null;
		this.updateBounds(0);
		if(GameScreen.isZeroRect(this.bodyBox)) {
			return false;
		} else {
			for(int i = 0; i < GameScreen.actorCount2; ++i) {
				other = GameScreen.actors[i];
				if(this.dataId != other.dataId) {
					// Allocates a hit box lazily so that updateBounds(2) has an array to fill.
					if(other.hitBox == null) {
						other.hitBox = new int[4];
					}

					other.updateBounds(2);
					if(!GameScreen.isZeroRect(other.hitBox) && GameScreen.rectIntersects(this.bodyBox, other.hitBox)) {
						// Always true here, since other was just dereferenced.
						return other != null;
					}
				}
			}

			other = null;
			return other != null;
		}
	}

	private boolean checkEnemyContact() {
		this.updateBounds(0);
		if(GameScreen.isZeroRect(this.bodyBox)) {
			return false;
		} else {
			for(int i = 0; i < GameScreen.actorCount; ++i) {
				Actor other = GameScreen.actorList[i];
				if(other != null) {
					if(other.type == 2 && other.state == 1) {
						if(other.params[0] == 2) {
							return this.canHit(other);
						}

						if(GameScreen.actorOverlapsRect(other, this.bodyBox)) {
							other.state = 2;
							return true;
						}
					} else if(other.type == 108 && GameScreen.rectIntersects(other.bodyBox, this.bodyBox)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	private boolean consumeFlagA() {
		boolean set = (this.flags & 16384) != 0;
		if(set) {
			this.clearFlag(16384);
		}

		return set;
	}

	private boolean tryMoveStep() {
		int oldX = this.posX;
		int oldY = this.posY;
		this.applySpeed();
		this.updateBounds(true);
		// Only horizontal blocking is checked; a blocked step restores both coordinates and
		// returns false.
		boolean blockedLeft = this.moveX < 0 && this.isBlockedAt(this.cells[12]);
		boolean blockedRight = this.moveX > 0 && this.isBlockedAt(this.cells[13]);
		if(blockedLeft || blockedRight) {
			this.posX = oldX;
			this.posY = oldY;
			return false;
		}else {
			return true;
		}
	}

	private void updateEffectSprite() {
		// Overlay drawn only while flag 0x2000 is set; it holds on frame 5 once animation 4 ends.
		if((this.flags & '\u2000') != 0) {
			int sx = GameScreen.toScreenX(this.boxMinAt(0));
			int sy = GameScreen.toScreenY(this.boxMaxAt(0));
			if(this.animOverlay.getAnimId() == 4 && this.animOverlay.isDone()) {
				this.animOverlay.setFrame(5);
				GameScreen.selectCameraTarget(23);
			}

			this.animOverlay.setPosition(sx, sy);
			this.animOverlay.draw();
		}

	}

	private int getAngleToFocus() {
		// Falls back to the player when no explicit target is set.
		Actor focus = this.target != null?this.target:GameScreen.player;
		int dir = this.objectDistance(focus);
		// Masks the result to 30 bits, clearing the sign bit and the bit below it.
		return dir & 1073741823;
	}

	private int tryInteract() {
		int result = -1;
		if (this.consumeFlagA()) {
			// A pending flag hit is consumed first and takes priority over contact checks this
			// frame.
			this.onAttacked(this, getAttackPower(4), 15, 4);
			result = 1;
		} else {
			this.updateBounds(0);

			for(int i = 0; i < GameScreen.actorCount; ++i) {
				Actor other = GameScreen.actorList[i];
				if (other != null) {
					if (other.type == 2) {
						// These projectile ids are never treated as hitting this actor here.
						if (other.state != 2 && other.params[0] != 7 && other.params[0] != 14 && other.params[0] != 15 && other.params[0] != 16 && other.params[0] != 17 && other.params[0] != 11 && other.params[0] != 21 && other.params[0] != 30 && other.params[0] != 22 && other.params[0] != 23 && other.params[0] != 24) {
							if (other.params[0] == 8) {
								other.updateBounds(4);
								if (GameScreen.rectIntersects(other.bounds, this.bodyBox)) {
									// Always true inside the id-8 branch.
									if (other.params[0] != 13) {
										this.onAttacked(this, getAttackPower(other.params[0]), 1, other.params[0]);
										other.state = 2;
									}

									result = 1;
									break;
								}
							} else {
								if (other.params[0] == 2) {
									if (this.canHit(other)) {
										result = 1;
										break;
									}
									continue;
								} else if (other.params[0] == 3) {
									if (!GameScreen.actorOverlapsRect(other, this.bodyBox) || this.type == 26) {
										continue;
									}

									this.onAttacked(this, getAttackPower(other.params[0]), 2, other.params[0]);
									result = 2;
									break;
								}

								int[] box = this.bodyBox;
								// Id 34 is tested against the attached child's box when that child
								// is type 1 with params[3] 3.
								if (other.params[0] == 34 && this.child2 != null && this.child2.type == 1 && this.child2.params[3] == 3) {
									if (this.type == 31) {
										this.child2.updateBounds(0);
										box = this.child2.bodyBox;
									} else {
										this.child2.updateBounds(4);
										box = this.child2.bounds;
									}
								}

								if (!GameScreen.actorOverlapsRect(other, box)) {
									continue;
								}

								// Id 34 with no attached child ends the scan and reports no hit.
								if (other.params[0] == 34 && this.child2 == null) {
									result = -1;
									break;
								}

								// Records the impact point, raised by the height offset, on the
								// projectile.
								other.params[15] = this.posX;
								other.params[16] = this.posY + GameScreen.toFixed(this.heightOffset);
								if (this.type == 30) {
									if (this.isChargeReady()) {
										other.params[17] = 1;
									} else {
										other.params[17] = 2;
									}
								} else if (this.type == 31) {
									other.params[17] = 2;
									// A ducking type 31 reflects the projectile: horizontal speed
									// reversed and halved, a fixed upward speed set, its id
									// cleared, and no damage taken.
									if (this.isDucking()) {
										other.params[3] = -other.params[3] / 2;
										other.params[4] = -7168;
										other.params[0] = -1;
										this.params[4] = 1;
										result = 1;
										break;
									}
								}

								this.onAttacked(this, getAttackPower(other.params[0]), 1, other.params[0]);
								other.state = 2;
								result = 1;
								break;
							}
						}
					} else if (other.type == 108) {
						if (other.params[5] == 32) {
							this.updateBounds(1);
							if (GameScreen.rectIntersects(this.bounds2, other.bodyBox)) {
								this.onAttacked(this, getAttackPower(other.params[5]), other.params[5], other.params[5]);
								result = 4;
								break;
							}
						}
					} else if (other.type == 20) {
						if (other.canInteract(this)) {
							this.onAttacked(this, 27, 5, 31);
							result = 1;
							break;
						}
					} else if (other.type == 39) {
						if (other.state == 3 && other.matchesHitBox(other.hitBox, this)) {
							this.onAttacked(this, 27, 5, 31);
						}
					} else if (other.type == 8 && other.intersects(this)) {
						this.onAttacked(this, 27, 5, 31);
						result = 1;
						break;
					}
				}
			}
		}

		return result;
	}




	public static void linkItems(){
		// Same packing rule as findItemById: linking stops at the first empty slot. Each node with
		// a costFrom id gets its own id written into that node's costTo, so the link runs both
		// ways.
		for(int i = 0; i < Actor.itemPool.length && Actor.itemPool[i] != null; ++i) {
			if(Actor.itemPool[i].costFrom >= 0) {
				PathNode linked = findItemById(Actor.itemPool[i].costFrom);
				if(linked != null) {
					linked.costTo = Actor.itemPool[i].id;
				}
			}
		}

	}
	private void drawLines(){
		PathNode node = this.anchorPoint;

		while(node != null) {
			PathNode next = node.next;
			if(next != null) {
				int x1 = GameScreen.toScreenX(node.x);
				int y1 = GameScreen.toScreenY(node.y);
				int x2 = GameScreen.toScreenX(next.x);
				int y2 = GameScreen.toScreenY(next.y);
				GameScreen.setColor(16711680);
				GameScreen.drawRect(x1, y1, x2, y2);
				node = next;
			} else {
				node = next;
			}
		}

	}

	public static void addReward(int reward) {
		switch(reward) {
			case 0:	GameScreen.runningScore += 10;
				++GameScreen.counters[2];
				GameScreen.selectCameraTarget(40);
				break;
			case 1:	GameScreen.runningScore += 50;
				++GameScreen.counters[2];
				GameScreen.selectCameraTarget(40);
				break;
			case 2:	GameScreen.runningScore += 100;
				++GameScreen.counters[2];
				GameScreen.selectCameraTarget(40);
				break;
			case 3: GameScreen.player.params[2] += GameScreen.player.params[1]*20/100;
				GameScreen.selectCameraTarget(39);
				break;
			case 4: GameScreen.player.params[2] += GameScreen.player.params[1]*30/100;
				GameScreen.selectCameraTarget(39);
				break;
			case 5:	GameScreen.player.params[2] += GameScreen.player.params[1]*40/100;
				GameScreen.selectCameraTarget(39);
				break;
			case 6: GameScreen.player.params[2] += GameScreen.player.params[1]*80/100;
				GameScreen.selectCameraTarget(39);
				break;
			case 7: GameScreen.player.setSlotType(2);
				break;
			case 9: GameScreen.player.setAbilityType(1);
				GameScreen.selectCameraTarget(41);
				break;
			case 10:GameScreen.player.params[2] += GameScreen.player.params[1]*100/100;
				GameScreen.selectCameraTarget(39);
				break;
			case 13:GameScreen.player.setSlotType(3);
				break;
			case 14:GameScreen.selectCameraTarget(41);
				break;
			case 15:GameScreen.player.setSlotType(5);
				break;
			case 16:GameScreen.player.setSlotType(4);
				break;
		}

		// Every reward ends by capping params[2] at params[1], so the percentage bonuses can never
		// overfill it.
		if(GameScreen.player.params[2] > GameScreen.player.params[1]) {
			GameScreen.player.params[2] = GameScreen.player.params[1];
		}

	}

	public static int mapKindToIcon(int kind) {
		return kind == 2?7:(kind == 3?13:(kind == 4?16:(kind == 5?15:-1)));
	}

	public static int mapIconToKind(int icon) {
		return icon == 7?2:(icon == 13?3:(icon == 16?4:(icon == 15?5:-1)));
	}

	public static void triggerChainAction(int id) {
		Actor actor;
		// Follows the chain through params[9] while the linked actors are type 20; it stops at the
		// first missing or other-typed id. A chain that loops back on itself never ends.
		for(actor = GameScreen.findActor(id); actor != null && actor.type == 20; actor = GameScreen.findActor(actor.params[9])) {
			actor.enterState(3);
		}

	}

	private void enterState(int newState){
		switch (newState) {
			case 1:
				this.setAnim(this.params[2], -1);
				break;
			case 2:
				this.setAnim(this.params[0], 1);
				this.updateHitOffsets();
				break;
			case 3:
				this.setAnim(this.params[1], -1);
				this.updateHitOffsets();
				if(this.params[5] == 2) {
					GameScreen.findActor(this.params[9]).updateFlags();
				}
				break;
			case 4:
				this.setAnim(this.params[3], 1);
				break;
		}
		// The state is stored after the animation is set, in every case including unknown values.
		this.state = newState;
	}

	private void setPhase(int phase){
		switch (phase) {
			case 0:
				int variant = GameScreen.randomRange(13,16);
				GameScreen.createActor(this.posX, this.posY + GameScreen.toFixed(this.heightOffset), 21, variant);
				break;
			case 1: GameScreen.createActor(this.posX, this.posY, 5, 32).setFacing(this.isFacingLeft());
				break;
			case 2: GameScreen.createActor(this.boxMinAt(4), this.boxMaxAt(4), 5, 36);
		}

	}
    // Path points fetched from the level, consumed once per lookup
    private static int[] pathNodes;
    int prevState;
    int[] bodyBox = new int[4];

    void playAnim(int anim) {
        // The effect sprite is created once at the current screen position and reused after that.
        if (effect == null) {
            effect = new Sprite(GameScreen.sprites[21], screenX, screenY);
        }
        effect.setAnim(anim, -1);
    }

    private void showDamage(int entry) {
        SpriteSheet sheet = getSheet();
        if (sheet != null) {
            sheet.setPalette(entry);
        }
    }

    // Fills params[14..19] with the start, control and end points of an arc towards the target
    private void computeTargetPoints(int kind) {
        params[13] = 0;
        // Kind 11 uses screen coordinates with the target's height offset; other kinds use plain
        // world-to-pixel values.
        if (kind == 11) {
            params[14] = GameScreen.toScreenX(posX);
            params[15] = GameScreen.toScreenY(posY);
            // Control point sits midway in x and 90 pixels above the higher of the two actors,
            // giving an upward arc.
            params[16] = GameScreen.toScreenX((target.posX + posX) / 2);
            params[17] = GameScreen.toScreenY(posY <= target.posY ? posY : target.posY) - 90;
            // The end point stops one tile short on the side facing this actor.
            int offset = posX <= target.posX ? -Constants.tileWidth : Constants.tileWidth;
            params[18] = offset + GameScreen.toScreenX(target.posX);
            params[19] = GameScreen.toScreenY(target.posY) + target.heightOffset;
        } else {
            params[14] = GameScreen.fromFixed(posX);
            params[15] = GameScreen.fromFixed(posY);
            params[16] = GameScreen.fromFixed((target.posX + posX) / 2);
            params[17] = GameScreen.fromFixed(posY <= target.posY ? posY : target.posY) - 90;
            int offset = posX <= target.posX ? -Constants.tileWidth : Constants.tileWidth;
            params[18] = offset + GameScreen.fromFixed(target.posX);
            params[19] = GameScreen.fromFixed(target.posY);
        }
    }

    private void startAnim(int newState) {
        switch (newState) {
            case 1:
                if (hasKind3()) {
                    setAnim(27, -1);
                    child2.setAnim(7, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetPlayState();
                setAnim(0, -1);
                break;
            case 3:
                params[4] = 100;
                params[28] = 0;
                params[29] = MenuConstants.stunTime;
                setAnim(25, -1);
                break;
            case 4:
                resetPlayState();
                params[4] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(26, 1);
                GameScreen.selectCameraTarget(34);
                break;
            case 6:
            case 7:
            case 28:
                if (!hasKind3() && !canBlockAttack()) {
                    if (isChargeReady()) {
                        setAnim(2, -1);
                        break;
                    }
                    setAnim(1, -1);
                    break;
                }
                setAnim(28, -1);
                child2.setAnim(8, -1);
                break;
            case 8:
                setAnim(20, 1);
                break;
            case 9:
                setAnim(21, 1);
                computeTargetPoints(newState);
                break;
            case 10:
                setAnim(22, 1);
                GameScreen.selectCameraTarget(42);
                break;
            case 11:
                setAnim(44, 1);
                computeTargetPoints(newState);
                GameScreen.selectCameraTarget(42);
                break;
            case 12:
                setAnim(29, -1);
                break;
            case 13:
                setAnim(58, 1);
                params[1] = 0;
                GameScreen.selectCameraTarget(35);
                detachMount();
                break;
            case 14:
                setAnim(3, 1);
                GameScreen.selectCameraTarget(42);
                break;
            case 15:
                setAnim(4, 1);
                break;
            case 16:
                setAnim(5, 1);
                clearPath();
                break;
            case 17:
                setAnim(6, -1);
                break;
            case 18:
                setAnim(7, 1);
                break;
            case 19:
                setPhase(0);
                setAnim(GameScreen.randomRange(9, 12), 1);
                GameScreen.selectCameraTarget(36);
                break;
            case 20:
                GameScreen.runningScore += 50;
                GameScreen.stats[0]++;
                if (child2 == null) {
                    // Read before state is overwritten at the end, so this is the state being
                    // left.
                    if (this.state == 17) {
                        setAnim(17, 1);
                    } else {
                        setAnim(16, 1);
                    }
                } else {
                    setAnim(18, 1);
                }
                params[1] = 0;
                GameScreen.selectCameraTarget(35);
                detachMount();
                break;
            case 21:
                setAnim(12, 1);
                lookAt(target.posX, target.posY);
                break;
            case 22:
                setAnim(13, 1);
                break;
            case 23:
                setAnim(14, 1);
                clearPath();
                break;
            case 24:
                setAnim(24, 1);
                break;
            case 25:
                setAnim(15, 1);
                break;
            case 26:
                setAnim(13, 1);
                GameScreen.selectCameraTarget(36);
                break;
            case 27:
                setAnim(29, 1);
                child2.setAnim(9, 1);
                break;
            case 29:
                setAnim(31, -1);
                params[20] = params[21];
                playAnim(20);
                break;
            case 30:
                setAnim(32, -1);
                params[11] = params[12];
                // Drops the effect sprite, so the next playAnim makes a new one at the current
                // position.
                effect = null;
                GameScreen.createActor(posX, bounds[1], 21, 21);
                break;
            case 31:
                setAnim(32, -1);
                playAnim(22);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void showInfo(int entry) {
        SpriteSheet sheet = getSheet();
        if (sheet != null) {
            sheet.setPalette(entry);
        }
    }

    private void startAnimAlt(int newState) {
        switch (newState) {
            case 1:
                if (isAirborne()) {
                    setAnim(21, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetPlayState();
                setAnim(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                setAnim(17, -1);
                break;
            case 4:
                resetPlayState();
                params[3] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(18, 1);
                GameScreen.selectCameraTarget(34);
                break;
            case 6:
            case 7:
            case 21:
                if (child2 == null) {
                    setAnim(1, -1);
                }
                break;
            case 8:
                setAnim(2, 1);
                break;
            case 9:
                setAnim(3, -1);
                break;
            case 10:
                if (params[10] == 0) {
                    setAnim(4, 1);
                    break;
                }
                if (isAirborne()) {
                    setAnim(22, 1);
                    break;
                }
                setAnim(14, 1);
                break;
            case 11:
                setAnim(5, 1);
                break;
            case 12:
                setAnim(0, -1);
                break;
            case 13:
                setPhase(0);
                setAnim(GameScreen.randomRange(6, 8), 1);
                GameScreen.selectCameraTarget(36);
                break;
            case 14:
                GameScreen.runningScore += 40;
                GameScreen.stats[0]++;
                if (isAirborne()) {
                    setAnim(23, 1);
                } else {
                    setAnim(13, 1);
                    GameScreen.selectCameraTarget(35);
                }
                detachMount();
                break;
            case 15:
                setAnim(9, 1);
                break;
            case 16:
                setAnim(10, 1);
                clearPath();
                break;
            case 17:
                setAnim(25, 1);
                break;
            case 18:
                setAnim(16, 1);
                break;
            case 19:
                setAnim(11, 1);
                break;
            case 20:
                setAnim(9, 1);
                GameScreen.selectCameraTarget(36);
                break;
            case 22:
                setAnim(19, -1);
                break;
            case 23:
                setAnim(20, -1);
                playAnim(22);
                break;
            default:
                break;
        }
        // Only this variant records the state being left in prevState.
        this.prevState = this.state;
        this.state = newState;
    }

    private void showStatus(int entry) {
        SpriteSheet sheet = getSheet();
        if (sheet != null) {
            sheet.setPalette(entry);
        }
    }

    private void startAnimEnd(int newState) {
        switch (newState) {
            case 1:
                if (isTypeThreeOrFour()) {
                    setAnim(42, -1);
                    break;
                }
                setAnim(0, -1);
                break;
            case 2:
                resetPlayState();
                setAnim(0, -1);
                break;
            case 3:
                params[3] = 100;
                params[19] = 0;
                params[20] = MenuConstants.stunTime;
                setAnim(60, -1);
                break;
            case 4:
                resetPlayState();
                params[3] = 40;
                setAnim(0, -1);
                break;
            case 5:
                params[1] = 0;
                setAnim(61, 1);
                GameScreen.selectCameraTarget(34);
                break;
            case 6:
            case 7:
                if (isTypeThreeOrFour()) {
                    setAnim(43, -1);
                    break;
                }
                setAnim(1, -1);
                break;
            case 8:
                if (canDismount()) {
                    setAnim(16, 1);
                    break;
                }
                setAnim(2, 1);
                break;
            case 9:
                if (canDismount()) {
                    setAnim(16, -1);
                    break;
                }
                setAnim(3, -1);
                break;
            case 10:
                if (params[10] == 0) {
                    if (canDismount()) {
                        setAnim(17, 1);
                        break;
                    }
                    setAnim(4, 1);
                    break;
                }
                setAnim(13, 1);
                break;
            case 11:
                setAnim(44, 1);
                break;
            case 12:
                setAnim(45, 1);
                break;
            case 13:
                setAnim(46, 1);
                break;
            case 14:
                setAnim(47, 1);
                break;
            case 15:
                setPhase(0);
                setAnim(isTypeThreeOrFour() ? 48 : GameScreen.randomRange(5, 7), 1);
                GameScreen.selectCameraTarget(31);
                break;
            case 16:
                GameScreen.runningScore += 30;
                GameScreen.stats[0]++;
                setAnim(isTypeThreeOrFour() ? 51 : GameScreen.randomRange(11, 13), 1);
                GameScreen.selectCameraTarget(32);
                detachMount();
                break;
            case 17:
                if (isTypeThreeOrFour()) {
                    setAnim(49, 1);
                    break;
                }
                setAnim(7, 1);
                break;
            case 18:
                setAnim(64, 1);
                break;
            case 19:
                if (isTypeThreeOrFour()) {
                    setAnim(50, 1);
                } else {
                    setAnim(8, 1);
                }
                clearPath();
                break;
            case 20:
                setAnim(9, 1);
                break;
            case 21:
                if (isTypeThreeOrFour()) {
                    setAnim(52, 1);
                    break;
                }
                setAnim(10, 1);
                break;
            case 22:
                if (isTypeThreeOrFour()) {
                    setAnim(49, 1);
                } else {
                    setAnim(7, 1);
                }
                GameScreen.selectCameraTarget(31);
                break;
            case 23:
                setAnim(15, -1);
                break;
            case 24:
                setAnim(15, -1);
                GameScreen.selectCameraTarget(26);
                break;
            case 25:
                setAnim(18, 1);
                GameScreen.selectCameraTarget(31);
                break;
            case 26:
                setAnim(20, 1);
                GameScreen.selectCameraTarget(31);
                break;
            case 27:
                setAnim(21, 1);
                break;
            case 28:
                setAnim(53, -1);
                break;
            case 29:
                setAnim(54, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void tickTimer(int direction) {
        // Once params[1] drops below zero the animation given by direction plays once and the
        // cooldown is reset.
        params[1]--;
        if (params[1] < 0) {
            setAnim(direction, 1);
            randomizeStart();
        }
    }

    private void transitionStateD(int newState) {
        switch (newState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setAnim(4, -1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void startAnimWalk(int newState) {
        switch (newState) {
            case 1:
                setAnim(1, -1);
                break;
            case 2:
            case 3:
                setAnim(1, -1);
                break;
            case 4:
                setAnim(8, 1);
                break;
            case 5:
                setAnim(9, -1);
                break;
            case 6:
                setAnim(10, 1);
                break;
            case 7:
                initTravel();
                setAnim(11, -1);
                GameScreen.selectCameraTarget(42);
                break;
            case 8:
                setAnim(12, -1);
                break;
            case 9:
                initTravel();
                setAnim(11, -1);
                GameScreen.selectCameraTarget(42);
                break;
            case 10:
                setPhase(0);
                setAnim(2, 1);
                break;
            case 11:
            case 12:
                if (newState == 11) {
                    setAnim(3, 1);
                } else {
                    setAnim(GameScreen.randomRange(4, 6), 1);
                }
                GameScreen.selectCameraTarget(33);
                params[1] = 0;
                GameScreen.runningScore += 20;
                GameScreen.stats[0]++;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void setLevel(int phaseIdx) {
        // Only 0, 1 and 2 are stored; other values leave params[20] unchanged.
        if (phaseIdx >= 0 && phaseIdx < 3) {
            params[20] = phaseIdx;
        }
    }

    // Angle of the given path segment, or -1 when the level has no path for the current animation
    private int pathDirection(int pathIndex) {
        // The level is dereferenced without a null check, unlike the message helpers, so this must
        // only run while a level is present.
        if (getSheet().hasRenderable(sprite.getAnimId(), -1)) {
            pathNodes = getSheet().collisionRects(sprite.getAnimId());
        }

        if (pathNodes == null) {
            return -1;
        }
        // Each path segment takes four ints (start x, start y, end x, end y), so segment n starts
        // at index n*4; segment 2 reads indices 8..11.
        pathIndex <<= 2;
        int startX = pathNodes[pathIndex];
        int startY = pathNodes[pathIndex + 1];
        int endX = pathNodes[pathIndex + 2];
        int endY = pathNodes[pathIndex + 3];

        // The fetched points are dropped after one lookup, so each call must fetch them again from
        // the level; a call whose animation has no path returns -1 here.
        pathNodes = null;
        return GameScreen.scaleColor(endX - startX, endY - startY);
    }

    private void transitionStateF(int newState) {
        switch (newState) {
            case 1:
                resetPlayState();
                break;
            case 3:
                // The anchor is looked up only when coming from state 0 or 1, so reentering state
                // 3 keeps the old anchor.
                if (this.state == 1 || this.state == 0) {
                    anchorPoint = findItemById(params[3]);
                }
                break;
            case 4:
            case 5:
                params[4] = 0;
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void transitionStateG(int newState) {
        switch (newState) {
            case 2:
                updateBounds(2);
                setAnim(params[0], -1);
                break;
            case 3:
                // A tile spawn happens only when the box is off screen; x and y are shifted by 8
                // to whole units before dividing by tile size.
                if (!GameScreen.isOnScreen(bounds2)) {
                    GameScreen.setTileFlag(1, (posX >> 8) / Constants.tileWidth, (posY >> 8) / Constants.tileHeight);
                }
                setAnim(70, 1);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private static int centerX(int[] box) {
        // The shift applies to the sum, so this is the midpoint of box[0] and box[2], e.g. 10 and
        // 30 give 20.
        return box[0] + box[2] >> 1;
    }

    private void receiveHit(Actor attacker, int damage, int knockback) {
        params[1] -= damage;
        // A mount that can be thrown off is pushed 2560 units in the direction this actor moves
        // and left in state 2.
        if (canDismount()) {
            child2.parent = null;
            child2.moveX = this.moveX < 0 ? -2560 : 2560;
            child2.state = 2;
            child2 = null;
            startAnimEnd(26);
        } else {
            startAnimEnd(22);
            boolean facingLeft = attacker.isFacingLeft();
            // Attackers of type 7 push away from their own position; others push by their facing.
            if (attacker.type == 7 ? posX < attacker.posX : facingLeft) {
                setFacing(false);
                this.moveX = -knockback;
            } else {
                setFacing(true);
                this.moveX = knockback;
            }
        }
    }

    private void updatePickup() {
        switch (state) {
            case 0: {
                updateBounds(0);
                Effects player = GameScreen.player;
                int[] playerBox = player.isSpecial() && dataId == -1 ? player.bounds : player.bounds2;
                if (GameScreen.rectIntersects(bodyBox, playerBox) && player.state != 20 && player.state != 21) {
                    if (mapIconToKind(params[0]) > 0) {
                        // While player.params[11] is positive, pickups with a positive kind are
                        // ignored completely this frame.
                        if (player.params[11] > 0) {
                            break;
                        }
                        // The pickup needs the key held unless it is item 16, and also runs while
                        // the player is already in state 85; otherwise only a prompt is shown.
                        if (!GameScreen.isKeyHeld(16416) && params[0] != 16 || player.state == 85) {
                            if (player.overrideAnim == -1) {
                                player.overrideAnim = 28;
                            }
                            if (placeChild(161, player.posX, player.posY)) {
                                linkParent();
                            }
                        } else {
                            int item = params[0];
                            if (mapIconToKind(item) >= 0) {
                                switch (item) {
                                    case 7:
                                        player.useSlot(this, 2);
                                        GameScreen.selectCameraTarget(41);
                                        break;
                                    case 13:
                                        player.useSlot(this, 3);
                                        GameScreen.selectCameraTarget(41);
                                        break;
                                    case 15:
                                        player.useSlot(this, 5);
                                        GameScreen.selectCameraTarget(41);
                                        break;
                                    case 16:
                                        player.useSlot(this, 4);
                                        GameScreen.selectCameraTarget(41);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            addReward(params[0]);
                            state = 1;
                            depth = 100;
                            GameScreen.clearFlags(16416);
                            player.setState(85);
                            if (player.overrideAnim == 28) {
                                player.overrideAnim = -1;
                            }
                            detachMount();
                        }
                    } else {
                        setHitboxForKind(params[0]);
                        addReward(params[0]);
                        state = 1;
                        depth = 100;
                    }
                } else {
                    if (player.overrideAnim == 28) {
                        player.overrideAnim = -1;
                    }
                    detachMount();
                }
                // With params[1] == 1 the pickup is timed: params[2] counts down each frame and at
                // zero the pickup is removed through state 3.
                if (params[1] == 1 && --params[2] <= 0) {
                    state = 3;
                    if (player.overrideAnim == 28) {
                        player.overrideAnim = -1;
                    }
                }
                break;
            }
            case 1:
                // The event fires only on the first frame of the flight, before the counter moves
                // past zero.
                if (params[10] == 0) {
                    syncTo(params[13], false);
                }
                params[10]++;
                // State 1 flies from the current screen position along a curve over arcFrames
                // frames and then removes itself.
                GameScreen.computeBezierPoint(screenX, screenY, params[8], params[9], params[6], params[7],
                        params[10] * GameScreen.unitScale / Constants.arcFrames);
                screenX = GameScreen.offsetX2;
                screenY = GameScreen.offsetY2;
                restoreTile();
                if (params[10] >= Constants.arcFrames) {
                    state = 3;
                }
                break;
            case 2:
                params[10]++;
                GameScreen.computeBezierPoint(params[4], params[5], params[8], params[9], params[6], params[7],
                        params[10] * GameScreen.unitScale / Constants.arcFrames);
                // params[3] == 1 places the curve in screen space; otherwise the curve point is
                // turned back into world coordinates.
                if (params[3] == 1) {
                    screenX = GameScreen.offsetX2;
                    screenY = GameScreen.offsetY2;
                    restoreTile();
                } else {
                    posX = GameScreen.tileToPixel(GameScreen.offsetX2);
                    posY = GameScreen.tileToPixel(GameScreen.offsetY2);
                }
                // State 2 ends back in state 0 with the counter reset so a later flight starts
                // from the beginning.
                if (params[10] >= Constants.arcFrames) {
                    state = 0;
                    depth = 20;
                    params[10] = 0;
                }
                break;
            case 3:
                destroy();
                break;
            default:
                break;
        }
    }

    // params[1] holds the projectile kind
    private void updateProjectile() {
        switch (params[1]) {
            case 5:
            case 9:
            case 10:
                setAnim(params[1], -1);
                alertNearby(20, 1, true);
                if (!GameScreen.rectIntersects(bounds, GameScreen.blockedIds)) {
                    destroy();
                }
                break;
            case 11:
                alertNearby(50, 6, true);
                break;
            case 16:
            case 17:
            case 32:
            case 36:
                // Setting anim -1 and then the same anim again restarts the animation when animId
                // is 1.
                if (animId == 1) {
                    int anim = getTileCol();
                    setAnim(-1, -1);
                    setAnim(anim, -1);
                }
                // After 8 steps the curve is done and the projectile switches to its landing kind
                // (16→18, 17→19, 32→33, 36→37); other kinds in this group just stop moving.
                if (params[2] > 8) {
                    if (params[1] == 17) {
                        params[1] = 19;
                        setAnim(19, 1);
                        break;
                    }
                    if (params[1] == 16) {
                        params[1] = 18;
                        setAnim(18, 1);
                        break;
                    }
                    if (params[1] == 32) {
                        params[1] = 33;
                        setAnim(33, 1);
                        break;
                    }
                    if (params[1] == 36) {
                        params[1] = 37;
                        setAnim(37, 1);
                    }
                    break;
                }
                GameScreen.computeBezierPoint(GameScreen.toScreenX(params[4]), GameScreen.toScreenY(params[5]),
                        GameScreen.toScreenX(params[6]), GameScreen.toScreenY(params[7]),
                        GameScreen.toScreenX(params[8]), GameScreen.toScreenY(params[9]),
                        params[2] * GameScreen.unitScale / 8);
                screenX = GameScreen.offsetX2;
                screenY = GameScreen.offsetY2;
                restoreTile();
                params[2]++;
                break;
            case 18:
            case 19:
                if (sprite.isDone()) {
                    GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 15);
                    destroy();
                    detachMount();
                    break;
                }
                // The prompt shows only while the player overlaps it with empty hands and no
                // mount.
                if (GameScreen.rectIntersects(GameScreen.player.bounds2, bounds) && GameScreen.player.carryTarget == null
                        && GameScreen.player.child2 == null) {
                    if (placeChild(84, GameScreen.player.posX, GameScreen.player.posY)) {
                        linkParent();
                    }
                    if (GameScreen.isKeyDown(524288)) {
                        GameScreen.player.setState(42);
                        destroy();
                        detachMount();
                    }
                }
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Shift the trail entries (three values each) one slot back
                for (int slot = 4; slot != 0; slot--) {
                    // Slot bases are 13, 16, 19 and 22, each copying from three entries earlier;
                    // slot 0 at params[10..12] is refilled below with the current position.
                    int base = slot * 3 + 10;
                    params[base] = params[base - 3];
                    // The first value of each trail entry grows by one per frame as it moves back
                    // and is capped at 22.
                    params[base]++;
                    if (params[base] >= 22) {
                        params[base] = 22;
                    }
                    params[base + 1] = params[base - 3 + 1];
                    params[base + 2] = params[base - 3 + 2];
                }
                // The homing run ends once params[2] passes 20 or the body box touches the player;
                // then it spawns kind 14 and removes itself.
                if (params[2] <= 20 && !GameScreen.rectIntersects(GameScreen.player.bodyBox, bounds)) {
                    // A negative params[2] is a lead-in phase: it moves by speed and counts up by
                    // two per frame, zeroing the speed when it passes through zero.
                    if (params[2] < 0) {
                        applySpeed();
                        params[2]++;
                        if (params[2] == 0) {
                            moveX = 0;
                            moveY = 0;
                        }
                        params[2]++;
                        break;
                    }
                    GameScreen.computeBezierPoint(GameScreen.toScreenX(params[4]), GameScreen.toScreenY(params[5]),
                            GameScreen.toScreenX(params[6]), GameScreen.toScreenY(params[7]),
                            GameScreen.toScreenX(params[8]), GameScreen.toScreenY(params[9]),
                            params[2] * GameScreen.unitScale / 20);
                    screenX = GameScreen.offsetX2;
                    screenY = GameScreen.offsetY2;
                    restoreTile();
                    params[10] = 20;
                    params[11] = posX;
                    params[12] = posY;
                    // moveX counts frames; after three frames moveY, the step per frame, rises by
                    // one up to 4, and it is never below 1, so the curve speeds up.
                    moveX++;
                    if (moveX > 3) {
                        moveY++;
                        if (moveY >= 4) {
                            moveY = 4;
                        }
                    }
                    if (moveY <= 0) {
                        moveY = 1;
                    }
                    params[2] += moveY;
                    // In the first half the facing follows the start-to-control direction; after
                    // that it points from the current position to the end point.
                    if (params[2] <= 10) {
                        // directionIndex of the angle is added to 23, so kinds 23..30 are the
                        // eight direction animations of this projectile.
                        sprite.setAnim(getDirectionIndex(GameScreen.scaleColor(params[6] - params[4], params[7] - params[5])) + 23, -1);
                        break;
                    }
                    sprite.setAnim(getDirectionIndex(GameScreen.scaleColor(params[8] - posX, params[9] - posY)) + 23, -1);
                    break;
                }
                GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 14);
                destroy();
                break;
            case 33:
            case 35:
            case 39:
            case 40:
            case 45:
            case 47:
            case 50:
                break;
            case 37:
                if (sprite.isDone()) {
                    GameScreen.setPendingDialog(posX, posY, -1, false, true, false, 38);
                    destroy();
                }
                break;
            case 41:
            case 52:
                updateBounds(0);
                // An empty horizontal extent in the body box means the current frame has no hit
                // area, so no players are tested.
                if (bodyBox[0] != bodyBox[2]) {
                    for (int i = 0; i < GameScreen.actorCount2; i++) {
                        GameScreen.actors[i].updateBounds(1);
                        if (GameScreen.rectIntersects(bodyBox, GameScreen.actors[i].bounds2)) {
                            onAttacked(GameScreen.actors[i], 50, 3, 3);
                        }
                    }
                }
                break;
            case 43:
            case 59:
            case 61:
                if (animId == 1) {
                    int anim = getTileCol();
                    setAnim(-1, -1);
                    setAnim(anim, -1);
                }
                GameScreen.computeBezierPoint(params[4], params[5], params[6], params[7], params[8], params[9],
                        params[2] * GameScreen.unitScale / 8);
                screenX = GameScreen.offsetX2;
                screenY = GameScreen.offsetY2;
                restoreTile();
                params[2]++;
                // Unlike the group above, this one moves first and checks the end after the
                // increment, so the last curve point is drawn before the switch.
                if (params[2] > 8) {
                    if (params[1] == 59) {
                        params[1] = 60;
                        setAnim(60, 1);
                        break;
                    }
                    if (params[1] == 61) {
                        GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 49);
                        destroy();
                        break;
                    }
                    if (params[1] == 43) {
                        GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 49);
                        destroy();
                    }
                }
                break;
            case 46:
                screenX = params[4];
                restoreTile();
                applySpeed();
                if (params[2] >= 0) {
                    // Counts eight frames from 0 before turning into kind 48; a negative params[2]
                    // instead slides params[4] left by 8 each frame.
                    if (params[2]++ >= 8) {
                        params[1] = 48;
                        setAnim(48, 1);
                    }
                } else {
                    params[4] -= 8;
                }
                // Touching the player spawns kind 49 and removes this; otherwise it stays only
                // while x is right of the view's left edge and y above its bottom edge.
                if (GameScreen.rectIntersects(bounds, GameScreen.player.bounds2)) {
                    GameScreen.setPendingDialog(posX, posY, -1, false, true, false, 49);
                } else if (posX >= GameScreen.blockedIds[0] && posY <= GameScreen.blockedIds[3]) {
                    break;
                }
                destroy();
                break;
            case 48:
                screenX = params[4];
                params[4] -= 4;
                restoreTile();
                // When kind 48's animation ends it returns to kind 46 with params[2] = -1, halved
                // vertical speed and the player's draw priority.
                if (sprite.isDone()) {
                    params[2] = -1;
                    params[1] = 46;
                    setAnim(46, 1);
                    depth = GameScreen.player.depth;
                    moveY >>= 1;
                }
                break;
            case 49:
                moveX = 0;
                moveY = 0;
                updateBounds(0);
                if (bodyBox[0] != bodyBox[2] && GameScreen.rectIntersects(bodyBox, GameScreen.player.bodyBox)) {
                    onAttacked(GameScreen.player, 50, 3, 3);
                    GameScreen.player.setInvuln(5);
                }
                break;
            case 56: {
                // Fade in over twice the animation length
                int steps = sprite.getFrameCount() << 1;
                GameScreen.fadeLevel += 255 / steps;
                if (GameScreen.fadeLevel >= 255) {
                    GameScreen.fadeLevel = 255;
                }
                if (sprite.isDone()) {
                    destroy();
                }
                break;
            }
            default:
                alertNearby(50, 3, true);
                break;
        }
    }
    private static final int TYPE_HOOKER = 0;
    private static final int TYPE_HANDLE = 27;
    private static final int TYPE_AI_DOOR = 29;
    private static final int TYPE_AI_END = 30;
    private static final int TYPE_PLAYER = 31;
    private static final int TYPE_AI_KEY = 33;
    private static final int TYPE_ENDING_EVENT = 35;
    private static final int TYPE_AI_GO2 = 36;
    private static final int TYPE_MONEY = 38;
    private static final int TYPE_MOVETRIGGER = 100;
    private static final int collReadyId = 25;
    static int activeCount = 0;
    private static short[] activeIndices = new short[500];
    private static int[] cornerY = new int[4];

    private void attackPlayer() {
        switch(params[0]) {
        case TYPE_HOOKER:
        case 3:
            // params[3] values 1 and 3 need the player to face left, and 0 and 2 need the
            // opposite. Values 2 and 3 also snap the player to the horizontal centre of the hook
            // area.
            if((GameScreen.player.state==2||GameScreen.player.state==1)&&GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, bounds)&&(((params[3]==0x1||params[3]==0x3)&&GameScreen.player.isFacingLeft())||((params[3]==0||params[3]==0x2)&&!GameScreen.player.isFacingLeft()))) {
                GameScreen.selectCameraTarget(27);
                if(params[0]==TYPE_HOOKER) {
                    // Hooking also needs the player in state 1 or 2 and standing inside bounds.
                    GameScreen.player.dashTarget = Actor.findItemById(params[4]);
                    GameScreen.player.setState(31);
                    if(params[3]==0x2||params[3]==0x3) {
                        // Shift binds looser than addition, so this is the midpoint
                        // (bounds[0]+bounds[2])/2.
                        GameScreen.player.posX = bounds[0]+bounds[2]>>1;
                    }
                    GameScreen.player.stepCount = 0;
                }
            }
            break;
        }

    }

    private void updateEvent() {
        switch(params[0]) {
        case 10:
           switch(state){
           case 0:
              if(sprite.isDone()) {
                 state = 1;
                 setAnim(1,1);
              }
              break;
           case 1:
              if(!GameScreen.rectIntersects(this.bounds,GameScreen.blockedIds)||sprite.isDone())
                 destroy();
              break;
           default:
              break;
           }
           break;
        case 26:
           GameScreen.player.updateBounds(1);
           this.updateBounds(1);
           Actor my;
           // getTileCol here is the current animation id, and each case moves the event through
           // its own animation sequence.
           switch(getTileCol()) {
           case 4:
              if(GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds2)) {
                       this.setAnim(54, 1);
              } else {
              for(int i=0; i<GameScreen.actorCount2; i++) {
                 my = GameScreen.actors[i];
                 if(dataId != my.dataId && (my.type == TYPE_AI_END || my.type == TYPE_PLAYER || my.type == TYPE_HANDLE)) {
                    my.updateBounds(1);
                    if(GameScreen.rectIntersects(this.bounds2, my.bounds2))
                       this.setAnim(54, 1);
                 }
              }
              }
              break;
           case 5:
              if(GameScreen.rectIntersects(this.bounds2, GameScreen.player.bounds2)){
                 this.onAttacked(GameScreen.player, 27, 1, 31);
         GameScreen.player.setInvuln(0x0D);
              } else {
              for(int i=0; i<GameScreen.actorCount2; i++) {
                 my = GameScreen.actors[i];
                 if(dataId != my.dataId && (my.type == TYPE_AI_END || my.type == TYPE_PLAYER || my.type == TYPE_HANDLE)) {
                    my.updateBounds(1);
                    if(GameScreen.rectIntersects(this.bounds2, my.bounds2))
                       my.onAttacked(my, 27, 5, 31);
                 }
              }
              }
              break;
           case 53:
              if(sprite.isDone())
                this.setAnim(4, -1);
             break;
           case 54:
              if(sprite.isDone())
                this.setAnim(5, -1);
             break;
           case 0x3B:
              screenX = 0;
              this.setAnim(0x3C, -1);
              this.restoreTile();
              break;
           case 0x3C:
              // The sweep moves a quarter cell per frame and is removed once it is two cells past
              // the right edge. The leftward copy below is removed two cells past the left edge.
              screenX += Constants.cellSize/4;
              this.restoreTile();
              if(checkAttackHit(4)&&(checkEnemyContact()||consumeFlagA())){
                 this.setBlocking(true);
              }
              if(this.screenX>=Constants.screenWidth + (Constants.cellSize<<1))
                 this.destroy();
              break;
           case 0x3D:
              screenX = Constants.screenWidth;
              this.setAnim(0x3E, -1);
              this.restoreTile();
              break;
           case 0x3E:
              screenX -= Constants.cellSize/4;
              this.restoreTile();
              if(checkAttackHit(4)&&(checkEnemyContact()||consumeFlagA())){
                 this.setBlocking(true);
              }
              if(this.screenX<=-Constants.cellSize<<1)
                 this.destroy();
              break;
           case 0x6D:
           case 0x6E:
           case 0x6F:
              if(sprite.isDone()) {
                 // Animations 0x6D to 0x6F play in sequence, and the last one spawns an effect and
                 // removes this actor.
                 if(getTileCol()==0x6F){
                         GameScreen.setPendingDialog(posX, posY, -1, true, true, false, 15);
                         this.destroy();
                 } else
                    this.setAnim(getTileCol()+1, 1);
              }

              break;
           }
           break;
        case 29:
           switch(state){
           case 0:
              this.addFlag(48);
              this.setAnim(0,1);
              break;
           case 1:
              if(sprite.isDone()) {
                 state = 2;
                 this.setAnim(1,1);
                 params[5] = 51;
              }
              break;
           case 2:
              if(GameScreen.frameCount % 13 == 0)
                 GameScreen.selectCameraTarget(11);
              GameScreen.setShake(2, 4, 2);
              // fadeLevel rises by params[5], which is 51, each frame and the step flips sign once
              // it reaches 255. Starting from 0 that takes exactly 5 frames, since 51*5 = 255.
              if((GameScreen.fadeLevel += params[5]) >= 255)
                 params[5] = -params[5];
              else if(GameScreen.fadeLevel<=0)
                 GameScreen.fadeLevel = 0;
              if(sprite.isDone()) {
                 state = 3;
              }
              this.updateBounds(0);
              GameScreen.player.updateBounds(0);
              // A zero bodyBox means there is no active body, so no hit is checked.
              if(!GameScreen.isZeroRect(bodyBox)&&GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bodyBox)) {
                 this.onAttacked(GameScreen.player, getAttackPower(29), 0, TYPE_AI_DOOR);
              }
              break;
           case 3:
              state = 0;
              break;
           }
           break;
        }
     }

    private void updateCycle() {
        switch(state) {
        case 0:
           if(params[5]==0)
              this.enterState(3);
           else if(params[5]==1) {
              // params[8] is a countdown lowered by fadeStep2 each frame. Adding the period,
              // params[7] or params[6], instead of resetting keeps any overshoot. For example, -3
              // plus 60 gives 57.
              if(params[8]<=0) {
                 params[8] +=params[5];
                 this.enterState(3);
              } else
                 this.enterState(1);
           } else if(params[5]==2) {
              this.enterState(1);
           } else if(params[5]==3) {
              this.enterState(1);
           } else if(params[5]==4) {
              this.enterState(3);
           } else if(params[5]==5) {
              // Mode 5 follows the path whose head is found by id params[9]. advancePath then
              // moves along it at params[10] times baseScale.
              this.anchorPoint = Actor.findItemById(params[9]);
              this.enterState(3);
           }
           break;
        case 1:
           if(params[5]==1) {
              params[8] -= GameScreen.fadeStep2;
              if(params[8]<=0) {
                 params[8] +=params[7];
                 this.enterState(2);
              }
           } else if(params[5]==2 && (checkEnemyContact()||consumeFlagA()))
              this.enterState(2);
           break;
        case 2:
           if(sprite.isDone())
              this.enterState(3);
           break;
        case 3:
           if(params[5]==1) {
              params[8] -= GameScreen.fadeStep2;
              if(params[8]<=0) {
                 params[8] +=params[6];
                 this.enterState(1);
              }
           } else if(params[5]==3) {
              params[8] -= GameScreen.fadeStep2;
              // Mode 3 runs its delay only once: the timer is pinned to 0, not reloaded.
              if(params[8]<=0) {
                 params[8] = 0;
                 this.enterState(1);
              }
           } else if(params[5]==5) {
              this.advancePath(params[10]*LayoutConstants.baseScale,GameScreen.fadeStep2);
              this.updateBounds(2);
           }
           break;
        case 4:
           if(sprite.isDone())
              this.enterState(1);
           break;
        }
     }

    private void checkGrab() {
        this.updateBounds(0);
        if(GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, this.bodyBox)&&(GameScreen.player.child2 == null)){
           GameScreen.player.child2 = this;
           GameScreen.player.setState(35);
           GameScreen.setMode(3);
           GameScreen.player.moveX = 0;
           GameScreen.player.moveY = 0;
        }  else if(!GameScreen.containsPoint(GameScreen.player.posX, GameScreen.player.posY, this.bodyBox)&&(GameScreen.player.child2 == this)) {
              // The link is cleared only when this actor was the one grabbed, so another grab is
              // left alone.
              GameScreen.player.child2 = null;
        }
        // keep the grabbing player vertically centred on this actor
        if(GameScreen.player.child2 != null&&GameScreen.player.child2 == this) {
           GameScreen.player.posY = bodyBox[1]+bodyBox[3]>>1;
        }

        // Movement on both axes at once marks the actor active with params[5] set to 1.
        if(this.moveX != 0&&this.moveY != 0) {
           params[4] = 1;
           params[5] = 1;
        }
        applySpeed();
    }

    private void updateMoveToTarget() {
        switch(state) {
        case 0:
           if(params[1]>0) {
              // targetActor is shared through GameScreen and looked up by params[1] only while it
              // is null. If it is still not found, this actor is removed through state 1.
              if(GameScreen.targetActor == null)
                 GameScreen.targetActor = GameScreen.findActor(params[1]);
              if(GameScreen.targetActor == null) {
                 state = 1;
                 break;
              }
              posX = GameScreen.targetActor.posX;
              posY = GameScreen.targetActor.posY;
              if(GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 2;
                 break;
              }
           } else {
              if(GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 1;
                 break;
              }
           }
           // The camera centre is shifted left by 8 to match the fixed-point scale of posX and
           // posY, which keep 8 fractional bits.
           int px = (ScreenConstants.centerX+GameScreen.cameraX)<<8;
           int py = (ScreenConstants.centerY+GameScreen.cameraY)<<8;
           int angle = (GameScreen.scaleColor(posX-px,posY-py)+AngleConstants.angleOffset)/AngleConstants.angleStep;
           int dis = GameScreen.tileDistance(px, py, posX, posY)/(Constants.screenWidth);
           // Distance bands are reversed: more than 2 screen widths gives 0, 1 to 2 gives 1, and
           // below 1 gives 2.
           int dis2 = dis>2?0:(dis>=1&&dis<=2?1:2);
           // pointer anim: 9 directions per distance band
           params[2] = 52+9*dis2+(angle%9);
              // 7680 is 30<<8, so the blockedIds rectangle is shrunk by 30 whole units on every
              // side. That is why 15360, twice the inset, comes off the width and the height.
              int x = (GameScreen.blockedIds[0]+7680);
              int y = (GameScreen.blockedIds[1]+7680);
              int w = (GameScreen.blockedIds[2]-GameScreen.blockedIds[0]-15360);
              int h = (GameScreen.blockedIds[3]-GameScreen.blockedIds[1]-15360);
              int r = GameScreen.clipLine(px, py, posX, posY,x, y,w, h);
              if(r!=0) {
              // Of the two clip intersections, the one that lies between the camera centre and the
              // target on each axis is used. If neither does, that coordinate falls back to 0.
              if(px>posX) {
                 if(GameScreen.intersectionPoints[0][0]<px)
                    px = GameScreen.intersectionPoints[0][0];
                 else if(GameScreen.intersectionPoints[1][0]<px)
                    px = GameScreen.intersectionPoints[1][0];
                 else
                    px = 0;
              } else if(px<posX) {
                 if(GameScreen.intersectionPoints[0][0]>px)
                    px = GameScreen.intersectionPoints[0][0];
                 else if(GameScreen.intersectionPoints[1][0]>px)
                    px = GameScreen.intersectionPoints[1][0];
                 else
                    px = 0;
              }
              if(py>posY) {
                 if(GameScreen.intersectionPoints[0][1]<py)
                    py = GameScreen.intersectionPoints[0][1];
                 else if(GameScreen.intersectionPoints[1][1]<py)
                    py = GameScreen.intersectionPoints[1][1];
                 else
                    py = 0;
              } else if(py<posY) {
                 if(GameScreen.intersectionPoints[0][1]>py)
                    py = GameScreen.intersectionPoints[0][1];
                 else if(GameScreen.intersectionPoints[1][1]>py)
                    py = GameScreen.intersectionPoints[1][1];
                 else
                    py = 0;
              }
           } else {
           // With no intersection the pointer is placed at the origin.
           px = py =0;
           }
           screenX = GameScreen.toScreenX(px);
           screenY = GameScreen.toScreenY(py);
           this.setAnim(params[2], -1);
           break;
        case 1:
           this.destroy();
           break;
        case 2:
           if(params[1]>0) {
              if(GameScreen.targetActor == null)
                 GameScreen.targetActor = GameScreen.findActor(params[1]);
              if(GameScreen.targetActor == null) {
                 state = 1;
                 break;
              }
              posX = GameScreen.targetActor.posX;
              posY = GameScreen.targetActor.posY;
              // State 2 waits while the target is inside the blocked rectangle and returns to
              // state 0 once it leaves.
              if(!GameScreen.containsPoint(posX, posY, GameScreen.blockedIds)) {
                 state = 0;
              }
           }
           break;
      }
    }

    private boolean isWalkAnim() {
        // Animation 14 counts as walking and 5 does not. Otherwise only ids 0 to 7 do.
        return getTileCol()==14?true:(getTileCol()==5?false:getTileCol()>=0&&getTileCol()<=7);
    }

    private boolean isActive() {
        return params[4]==1;
    }

    private void computeSpeed() {
        params[6] = GameScreen.player.centerDir;
        // The speed is picked between two thirds of and the full run speed. For example, with a
        // run speed of 1536 it lies between 1024 and 1536.
        int vx = GameScreen.randomRange((params[6]<<1)/3,params[6]);
        moveX = isFacingLeft()?-vx:vx;
    }

    private static void playSound() {
        GameScreen.flashScreen(0x0, 1, 1, 1, 13);
    }

    private void updateChase() {
        if(!this.isIdle()) {
            if(GameScreen.player.isChasing()&&GameScreen.player.carryTarget == this&&state == 3) {
               if(this.placeChild(92,this.posX+this.moveX,this.bounds[1])) {
                  this.linkParent();
               }
            } else {
               this.detachMount();
            }
        }
     }

    private void updateBehavior2() {
        switch(state) {
        case 0:

           if(isIdle()) {
              // isDead is static, so every actor using this handler shares it. The scan below sets
              // it only when every active key actor is off screen and not colliding.
              isDead = false;
              state = 2;
              if(isActive()) {
                 GameScreen.playEffect(GameScreen.effectId,0);
                 computeSpeed();
                 params[5] = 2;
              }
           } else if(GameScreen.hintTimer == this) {
              state = 3;
              params[6] = GameScreen.player.centerDir+1536;
              moveX = params[6];
           }  else {
              state = 1;
           }
           break;
        case 1:
           if(GameScreen.player.isChasing())
              updateChase();
           else {
           if(this.placeChild(34,this.posX,this.posY)) {
              this.linkParent();
           }
           if(GameScreen.player.child2 == null&&GameScreen.rectIntersects(GameScreen.player.bodyBox,this.bounds)) {
              if(this.placeChild(15,GameScreen.player.posX,GameScreen.player.posY)) {
                 this.linkParent();
              }
              if(GameScreen.isKeyDown(16416)){
                 GameScreen.player.addGrabbed(this);
                 this.detachMount();
              }
           }
           }
           break;
        case 2:
           if(GameScreen.hintTimer == this) {
              this.saveTile();
              if(screenX<-Constants.cellSize<<1&&!this.checkCollision(4)) {
                 state = 0;
                 this.addFlag(32);
                 this.addFlag(16);
              }
           }
           this.applySpeed();

           if(!this.isActive()&&screenX<-Constants.cellSize<<1) {
              this.checkCollision(0x4);
           }
           if(this.isActive()) {
              if(this.checkCollision(0x1))
                 playSound();
              if(!isDead) {
                 boolean f = false;
                 Actor t;
                 for(int i = 0;i<GameScreen.drawCountC;i++) {
                    t = GameScreen.drawListC[i];
                    if(t.type == TYPE_AI_KEY&&t.isActive()) {
                       if(t.screenX>=-Constants.cellSize<<1||t.checkCollision(0x4)) {
                          f = false;
                          break;
                       }
                       f = true;
                    }
                 }
                 isDead = f;
              }
              if(!isDead) {
                 if(frame==0x1&&GameScreen.frameCount%26==0)
                    GameScreen.selectCameraTarget(0x26);
              } else {
                 if(screenX<-Constants.cellSize<<1&&!this.checkCollision(0x4)) {
                    // params[3] counts passes off the left edge up to params[2]. Each completed
                    // cycle takes one from params[5] and removes the actor at zero.
                    params[3]++;
                    if(params[3]>=params[2]) {
                 GameScreen.selectCameraTarget(0x0D);
                 playSound();
                       params[5]--;
                       if(params[5]<=0) {
                          this.destroy();
                       } else {
                          params[3] = 0;
                          this.computeSpeed();
                          GameScreen.playEffect(GameScreen.effectId, 0);
                          // The respawn point is at least one screen width beyond the right edge,
                          // and posX is rebuilt in fixed point from it.
                          screenX = GameScreen.randomRange(Constants.screenWidth,(Constants.screenWidth<<1))+Constants.screenWidth;
                          posX = (screenX+Sprite.getCellX(1))<<8;
                          sprite.setFrame(GameScreen.randomRange(0,sprite.getFrameCount()));
                          if(frame==0x1)
                             GameScreen.selectCameraTarget(0x26);
                       }
                    }
                 } else if(frame==0x1&&GameScreen.frameCount%26==0)
                    GameScreen.selectCameraTarget(0x26);
              }
           }
           // Contact damage applies only while idle and never while the player is in state 57.
           if(GameScreen.player.state!=57&&this.isIdle()) {
           this.updateBounds(2);
           if(!GameScreen.isZeroRect(this.hitBox)) {
              if(GameScreen.rectIntersects(this.hitBox, GameScreen.player.bodyBox)) {
                 this.onAttacked(GameScreen.player, getAttackPower(0x19), 0x0D, 0x19);
              }
           }
           }
           break;
        case 3:
           updateChase();
           this.saveTile();
           // Once past 60% of the screen width, the lead actor drops back from run speed plus 1536
           // to plain run speed.
           if(this.screenX>=Constants.screenWidth*6/10) {
                 params[6] = GameScreen.player.centerDir;
                 moveX = params[6];
           }
           this.applySpeed();
           break;
        case 4:
           if(GameScreen.player.child2 == this) {
              posX = GameScreen.player.posX;
              posY = GameScreen.player.posY;
           } else if(this.parent != null) {
              posX = this.parent.posX;
              posY = this.parent.posY;
           } else
              state = 1;
           break;
        }
     }

    private void updateHeld() {
        switch(state) {
        case 0:
           this.setAnim(5,-1);
           if(GameScreen.player.hoverTarget != null&&GameScreen.player.hoverTarget == this) {
              state = 1;
           }
           break;
        case 1:
           this.setAnim(params[0],-1);
         // State 1 is kept only while the player holds exactly this actor, and any other case
         // returns to state 0.
         if(GameScreen.player.hoverTarget != null&&(GameScreen.player.hoverTarget == null||GameScreen.player.hoverTarget == this)) {
              break;
           }
           state = 0;
           break;
        }
   }

   private void followCarrier() {
      if(carriedTarget!=null&&carriedTarget.type == TYPE_MONEY) {
         // The position is kept inside the carrier's bounds2 on both axes.
         posX = GameScreen.clamp(this.posX,carriedTarget.bounds2[0],carriedTarget.bounds2[2]);
         posY = GameScreen.clamp(this.posY,carriedTarget.bounds2[1],carriedTarget.bounds2[3]);
      }
   }

    private void findCarrier() {
       if(carriedTarget == null) {
          updateBounds(1);
          for(int i=0; i<GameScreen.actorCount2; i++) {
             Actor t = GameScreen.actors[i];
             // An actor never picks itself, because matching dataId is skipped. The first
             // overlapping carrier found wins.
             if(dataId != t.dataId && t.type == TYPE_MONEY) {
                t.updateBounds(1);
                if(GameScreen.rectIntersects(bounds2, t.bounds2)) {
                   carriedTarget = t;
                   return;
                }
             }
          }
       } else  {
          if(carriedTarget!=null&&carriedTarget.type == TYPE_MONEY) {
             // The whole path is shifted by the carrier's per-frame offset in params[10] and
             // params[11], so the route and the actor ride along with it.
             PathNode p = anchorPoint;
             while(p != null) {
                p.x += carriedTarget.params[10];
                p.y += carriedTarget.params[11];
                p = p.next;
             }
          }
          posX += carriedTarget.params[10];
          posY += carriedTarget.params[11];
       }
    }

    private void updateTrigger() {
       if(GameScreen.player.child2 == null&& GameScreen.player.abilityType==1&&((type!=TYPE_PLAYER||(state!=3&&state!=16))&&(type!=TYPE_AI_END||(state!=3&&state!=23))&&(type!=TYPE_HANDLE||(state!=3&&state!=19)))) {
          if(GameScreen.player.closeTarget==this&&params[3]>0&&state!=21) {
             if(this.placeChild(92,this.posX+this.moveX,this.bounds[1])) {
                this.linkParent();
             }
          } else {
             this.detachMount();
          }
       }
    }

    private void randomizeState() {
        // Drops happen only for actors with dataId -1. Rolls of 5 or less, of 6 to 10, and of 11
        // to 20 each pick a different unit group, and higher rolls create nothing.
        if(dataId==-1) {
           int s = GameScreen.randomRange(0, 100);
           int c;
           if(s>10&&s<=20) {
              c =GameScreen.randomRange(0, 2);
              Actor.createUnit(posX, posY, c);
           } else if(s>5&&s<=10) {
              c =GameScreen.randomRange(3, 5);
              Actor.createUnit(posX, posY, c);
           } else if(s<=5) {
              Actor.createUnit(posX, posY, Actor.mapKindToIcon(2));
           }
        }
     }

   private void updateShooter() {
         if(child2 == null) {
            Actor my = findTargetEntity(TYPE_AI_KEY);
            if(my!=null) {
               int dis = getAttackPower(collReadyId)*3;
               switch(type) {
               case TYPE_HANDLE:
                  // Reach is three times attack power 25. The push strength doubles from 4608 to
                  // 9216 while the player is in state 57.
                  receiveHit(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
               case TYPE_AI_END:
                  hitNeighbour(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
               case TYPE_PLAYER:
            applyHitTo(my, dis, GameScreen.player.state==57?9216:4608);
                  break;
            }
         }
         }
    }

   private boolean isFlagged() {
      return (flags&0x10)!=0;
   }

   private void updateFlags() {
      if(type == 4 && GameScreen.typeMapB[params[0]] == 26) {
      switch(sprite.getAnimId()) {
      case 18:
         GameScreen.selectCameraTarget(0x1D);
         this.setAnim(0x13, 1);
         resetWaitFlag(false);
         break;
      case 50:
         this.destroy();
         break;
      }
      }

      if(!isActive2()) {
         flags &= ~0x20;
         flags &= ~0x10;
         // Flag 0x4 is set for types 101 and 25, and for type 104 only when params[2] is 11,
         // because && binds tighter than ||.
         if(type == 101 || type == 25 || type == 104 && params[2]==11) {
            flags |= 0x4;
         }
         if(type == 25) {
            flags |= 0x8;
         }
         if(type == TYPE_MOVETRIGGER && params[0] == 6) {
            flags |= 0x4;
            // The shared cooldown is restarted only once it has run out, so several triggers do
            // not stack it.
            if(cooldown<=0)
               cooldown = 90000;
         }
      }
   }

   private int getStateValue() {
      switch(type) {
      case TYPE_HOOKER:
         return params[12];
      case 1:
         return params[1];
      case TYPE_HANDLE:
         return params[3];
      case TYPE_AI_END:
         return params[4];
      case TYPE_PLAYER:
         return params[3];
      case TYPE_AI_KEY:
         return params[0];
      case TYPE_ENDING_EVENT:
         return params[0];
      case TYPE_AI_GO2:
         return params[0];
      }
      // Types without a mapped parameter report 100.
      return 100;
   }

private void clearPath() {
   if(anchorPoint != null&&anchorPoint.next != null)
      anchorPoint.next.clear();
   anchorPoint = null;
}

private boolean isPathLong() {
   PathNode p = anchorPoint;
   int i =0;
   if(p==null)
      return false;
   while(p.next!=null) {
      i++;
      p = p.next;
   }
   // The count covers links after the head, so this is true from 21 nodes.
   return i>=20;
}

static void resetSavedBox() {
   // cornerY is reset only if a box was being collected.
   if(dragActive) {
      cornerY[0] = 0;
      cornerY[1] = 0;
      cornerY[2] = 0;
      cornerY[3] = 0;
      dragActive = false;
   }
}

static void clearPending() {
   // This zeroes the whole index buffer, while resetPending only forgets the count.
   for(int i = 0;i<activeIndices.length;i++)
      activeIndices[i] = 0;
   activeCount = 0;
}
static void resetPending() {
   activeCount = 0;
}
// bubble sort of the pending draw indices by draw order
static void sortPending() {
   // A pass that exchanges nothing leaves swapped true and ends the sort early, since the pending
   // indices are then already in draw order.
   final short[] arr = Actor.activeIndices;
   final int n = activeCount;
   boolean swapped;
   for(int i = 0;i<n-1;i++) {
      swapped = true;
      for(int j = 0;j<n-1-i;j++) {
         short a = arr[j];
         short b = arr[j+1];
         // Two neighbours are exchanged when isDrawnBefore holds for the left one against the
         // right, so only indices below activeCount are ever reordered.
         if(isDrawnBefore(GameScreen.drawListC[a], GameScreen.drawListC[b])) {
            arr[j] = b;
            arr[j+1] = a;
            swapped = false;
         }
      }
      if(swapped)
         break;
   }
}

// redraws pending actors that overlap this one, clipped to the overlap
private void drawCollisions() {
    int i,xL,yT,xR,yB,w,h;
    ClipTarget g;
    updateBounds(4);
    int[] k = bounds;
    // While cacheDirty is set, the redraw area grows to the union of every bounds seen so far, and
    // the union also becomes the new cachedBounds.
    if(cacheDirty) {
       k = GameScreen.mergeBounds(cachedBounds, bounds);
       cachedBounds = k;
    }
// Only actors with depth from -100 up to but not including -60 feed the shared cornerY box. The
// first one copies its rectangle in and later ones are unioned until resetSavedBox clears it.
if (this.depth>=-100&&this.depth<-60) {
   if (!dragActive) {
      cornerY[0] = k[0];
      cornerY[1] = k[1];
      cornerY[2] = k[2];
      cornerY[3] = k[3];
      dragActive = true;
   } else {
      cornerY = GameScreen.mergeBounds(cornerY,k);
   }
}
   for(i = 0; i < activeCount; i++) {
      Actor my = GameScreen.drawListC[activeIndices[i]];
      // Pending actors without flag 0x40 are never redrawn here.
      if((my.flags&0x40)==0) continue;
       if(!(isDrawnBefore(this, my))) {
         my.updateBounds(4);
         g = GameScreen.graphics;
         int[] d = my.bounds;
         // The overlap is worked out in world coordinates, as the max of the left and top edges
         // and the min of the right and bottom edges, then turned into screen coordinates. If the
         // width or height is not positive, nothing is drawn.
         xL = GameScreen.toScreenX(GameScreen.max(k[0],d[0]));
         yT = GameScreen.toScreenY(GameScreen.max(k[1],d[1]));
         xR = GameScreen.toScreenX(GameScreen.min(k[2],d[2]));
         yB = GameScreen.toScreenY(GameScreen.min(k[3],d[3]));
         w = xR-xL;
         h =  yB- yT;
         boolean isC = false;
         if (w > 0){
            if (h > 0){
               GameScreen.setClip(g,xL, yT, w, h);
               isC = true;
          }
       }
         if(isC) {
            my.saveTile();
            my.sprite.getSheet().setPalette(my.frame);
         my.sprite.setPosition(my.screenX, my.screenY);
         my.sprite.draw();
             // The clip is put back to the whole screen after each redraw, so later drawing is not
             // confined to the overlap.
             GameScreen.setClip(GameScreen.graphics,0,0,Constants.screenWidth,Constants.screenHeight);
         }
     }
   }
}

	private void updateByType()
	{
		switch (GameScreen.typeMapB[this.params[0]])
		{
			case 29:
			{
				switch (this.getTileCol())
				{
					case 36:
					{
						this.updateBounds(0);
						GameScreen.player.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bodyBox))
						{
							this.onAttacked(GameScreen.player, getAttackPower(29), 1, 29);
						}
						break;
					}
				}
				// type 29 also runs the frame checks shared with type 26
			}
			case 26:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 10:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(12, -1);
							return;
						}
						break;
					}
					case 57:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(58, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 58:
					case 56:
					{
						if (this.sprite.isDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 55:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(56, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
				}
				break;
			}
			case 34:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 5:
					{
						if (GameScreen.objectDistance(this, GameScreen.player) <= Actor.maxRange)
						{
							this.setAnim(12, -1);
							return;
						}
						break;
					}
					case 12:
					{
						if (this.moveX == 0)
						{
							// Picks left or right with even odds the first time, then keeps that
							// velocity until the actor is destroyed.
							int angle = (GameScreen.randomRange(0, 100) < 50) ? AngleConstants.angleLeft : AngleConstants.angleRight;
							this.moveX = 10 * GameScreen.cosFixed(angle);
							this.moveY = 10 * GameScreen.sinFixed(angle);
							if (this.moveX < 0)
							{
								this.setFacing(true);
							}
						}
						this.applySpeed();
						// Destroyed as soon as the collision check with argument 4 fails.
						if (!this.checkCollision(4))
						{
							this.destroy();
							return;
						}
						break;
					}
					case 43:
					{
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 44:
					case 46:
					case 48:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							// Frames 44/46/48 advance to the following frame's animation; frames
							// 45/47/49 do the same once it finishes.
							this.setAnim(this.getTileCol() + 1, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 45:
					case 47:
					case 49:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(this.getTileCol() + 1, 1);
							return;
						}
						break;
					}
					case 26:
					{
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.player.state == 57)
						{
							GameScreen.player.updateBounds(1);
							if (GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bounds2))
							{
								GameScreen.player.takeHit(this, 9999, 0);
								this.setAnim(43, 1);
								return;
							}
						}
						break;
					}
					case 37:
					{
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox))
						{
							for (int i = 0; i < GameScreen.actorCount2; ++i)
							{
								final Actor actor = GameScreen.actors[i];
								if (this.dataId != actor.dataId && (actor.type == 30 || actor.type == 31) && actor.child2 != null)
								{
									actor.updateBounds(0);
									if (!GameScreen.isZeroRect(actor.bodyBox) && GameScreen.rectIntersects(this.bodyBox, actor.bodyBox))
									{
										if (this.posX > actor.posX)
										{
											actor.setFacing(false);
										}
										else
										{
											actor.setFacing(true);
										}
										if (actor.type == 30)
										{
											actor.params[1] = 0;
											actor.startAnim(20);
										}
										else
										{
											actor.params[1] = 0;
											actor.startAnimAlt(14);
										}
									}
								}
							}
							if (GameScreen.player.state == 60)
							{
								GameScreen.player.updateBounds(0);
								if (GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bodyBox))
								{
									GameScreen.player.takeHit(this, 9999, 13);
									return;
								}
							}
						}
						break;
					}
				}
				break;
			}
			case 3:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 8:
					{
						this.updateBounds(0);
						// A box with equal left and right edges is treated as having no active
						// hitbox this frame.
						if (this.bodyBox[0] != this.bodyBox[2])
						{
							if (GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bounds2))
							{
								GameScreen.setPendingDialog(this.posX, this.posY, -1, false, false, false, 2);
								destroy();
							}
							return;
						}
						break;
					}
					case 67:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}
						if (this.sprite.isDone())
						{
							this.setAnim(68, 1);
							return;
						}
						break;
					}
					case 68:
					{
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 74:
					{
						if (this.sprite.isDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 44:
					{
						this.setAnim(42, 1);
						return;
					}
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					{
						this.alertNearby(50, 3, true);
						if (this.sprite.isDone())
						{
							destroy();
							return;
						}
						break;
					}
					case 11:
					{
						this.alertNearby(50, 6, true);
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 5:
					case 6:
					{
						this.alertNearby(20, 1, true);
						return;
					}
					case 53:
					case 54:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}
						if (this.sprite.isDone())
						{
							this.resetWaitFlag(false);
							this.setAnim(55, 1);
							return;
						}
						break;
					}
					case 55:
					{
						this.moveX = 0;
						this.moveY = 0;
						this.alertNearby(50, 3, false);
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
				}
				break;
			}
			case 38:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 59:
					case 57:
					case 55:
					{
						if (this.checkAttackHit(4))
						{
							if (hasNearbyEntity())
							{
								if (GameScreen.hasFlagBit21())
								{
									this.setAnim(63, 1);
								}
								else
								{
									this.setAnim(62, 1);
								}
								this.resetWaitFlag(false);
								return;
							}
							if (checkEnemyContact() || consumeFlagA())
							{
								this.setAnim(this.getTileCol() + 1, 1);
								this.setBlocking(false);
								return;
							}
						}
						break;
					}
					case 47:
					{
						if (GameScreen.rectIntersects(this.bounds, GameScreen.player.bounds2))
						{
							this.setAnim(49, 1);
							return;
						}
						break;
					}
					case 53:
					{
						if (this.checkAttackHit(4))
						{
							if (hasNearbyEntity())
							{
								if (GameScreen.hasFlagBit21())
								{
									this.setAnim(63, 1);
								}
								else
								{
									this.setAnim(62, 1);
								}
								this.resetWaitFlag(false);
								return;
							}
							if (checkEnemyContact() || consumeFlagA())
							{
								this.setAnim(this.getTileCol() + 1, 1);
								this.setBlocking(false);
								return;
							}
						}
						break;
					}
					case 58:
					case 54:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 56:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 60:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(this.getTileCol() + 1, -1);
							return;
						}
						break;
					}
					case 48:
					{
						if (GameScreen.rectIntersects(this.bounds, GameScreen.player.bounds2))
						{
							this.setAnim(50, 1);
							return;
						}
						break;
					}
					case 49:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(47, -1);
							return;
						}
						break;
					}
					case 1:
					{
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 0:
					{
						if (this.animId == -1)
						{
							this.setAnim(this.getTileCol(), 1);
						}

						if (this.getParentIndex() == 13)
						{
							GameScreen.setShake(0, 3, 10);
							GameScreen.showTip(300);
						}

						if (this.sprite.isDone())
						{
							this.setAnim(1, 1);
							return;
						}
						this.updateBounds(0);
						if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bounds2))
						{
							this.onAttacked(GameScreen.player, getAttackPower(25), 13, 25);
							return;
						}
						break;
					}
					case 50:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(48, -1);
							return;
						}
						break;
					}
				}
				break;
			}
			case 33:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 6:
					case 9:
					case 11:
					{
						if (!GameScreen.hasFlagBit21())
						{
							this.moveX = -Constants.gravityStep;
							this.applySpeed();
						}
						this.saveTile();
						// '-' binds before '<<', so the limit is -(tileSize*2). With tileSize 16
						// that is -32 pixels.
						if (this.screenX < -Constants.tileSize << 1 && !this.checkCollision(4))
						{
							this.destroy();
						}
						if (this.getTileCol() == 6 || GameScreen.player.state != 57)
						{
							this.updateBounds(0);
							if (!GameScreen.isZeroRect(this.bodyBox) && GameScreen.rectIntersects(this.bodyBox, GameScreen.player.bounds2))
							{
								this.onAttacked(GameScreen.player, getAttackPower(26), 13, 26);
							}
						}
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							if (this.getTileCol() == 9 || this.getTileCol() == 11)
							{
								if (this.getTileCol() != 11)
								{
									GameScreen.selectCameraTarget(29);
								}
								this.setAnim(10, 1);
							}
							else
							{
								GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
								createAt(1, 10, 0, this.posX, this.posY, 0, 0);
								GameScreen.createActor(this.posX, this.posY, 21, 10);
								this.destroy();
							}
							this.resetWaitFlag(true);
							return;
						}
						break;
					}
					case 1:
					case 8:
					case 10:
					{
						if (this.sprite.isDone())
						{
							this.destroy();
							return;
						}
						break;
					}
					case 7:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							this.setAnim(8, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 0:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.selectCameraTarget(29);
							this.setAnim(1, 1);
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
					case 2:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.setAnim(3, 1);
							return;
						}
						break;
					}
					case 3:
					{
						if (this.sprite.isDone())
						{
							this.setAnim(4, -1);
							return;
						}
						break;
					}
					case 5:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							this.resetWaitFlag(false);
							GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
							createAt(1, 10, 0, this.posX, this.posY, 0, 0);
							GameScreen.createActor(this.posX, this.posY, 21, 10);
							this.destroy();
							return;
						}
						break;
					}
					case 4:
					{
						if (this.checkAttackHit(4) && (hasNearbyEntity() || checkEnemyContact() || consumeFlagA()))
						{
							GameScreen.setPendingDialog(this.posX, this.posY, -1, true, true, false, 14);
							createAt(1, 10, 0, this.posX, this.posY, 0, 0);
							GameScreen.createActor(this.posX, this.posY, 21, 10);
							this.destroy();
							return;
						}
						break;
					}
				}
				break;
			}
			case 18:
			{
				switch (this.sprite.getFrameIndex())
				{
					case 0:
					{
						if (this.checkAttackHit(4) && (checkEnemyContact() || consumeFlagA()))
						{
							this.resetWaitFlag(false);
							return;
						}
						break;
					}
				}
				break;
			}
		}
	}

	// Places the actor on its lane relative to the current animation cycle, in 8.8 fixed point.
	private void snapToLane()
	{
		final int cycleLength = Sprite.getLayerWidth(4);
		// Reducing the tick modulo the cycle keeps the later subtraction within one cycle length.
		final int cycleTick = Sprite.getCellX(4) % cycleLength;
		final int cameraX = GameScreen.cameraX;
		// Shift binds last, so the whole lane position is scaled to 8.8. With cycleLength 100,
		// tick 30, params[3] 10 and cameraX 0, this gives (10-30+100)%100 = 80, stored as 80<<8.
		// Adding cycleLength keeps the dividend non-negative, so the remainder never goes
		// negative.
		this.posX = (this.params[3] - cycleTick + cycleLength) % cycleLength + cameraX << 8;
	}

	// Collects up to ten path points, following the chain from pathHead until it loops or ends.
	private void rebuildPath()
	{
		if (this.pathHead != null)
		{
			if (this.gridCache == null)
			{
				this.gridCache = new int[10][2];
			}
			// Slots not reached by the chain keep -1 in column 0, which later code reads as "no
			// point here".
			for (int i = 0; i < 10; ++i)
			{
				this.gridCache[i][0] = -1;
			}
			this.anchorPoint = this.pathHead;
			final int pathId = this.anchorPoint.id;
			int index = 0;
			do
			{
				this.gridCache[index][0] = this.anchorPoint.x;
				this.gridCache[index][1] = this.anchorPoint.y;
				this.anchorPoint = findItemById(this.anchorPoint.costFrom);
			}
			while (this.anchorPoint != null && pathId != this.anchorPoint.id && ++index < 10);
			// A non-null anchor here means the loop stopped on a revisit or at the ten-point cap.
			// That node is cleared and the reference dropped.
			if (this.anchorPoint != null)
			{
				this.anchorPoint.clear();
				this.anchorPoint = null;
			}
		}
	}

	private void updatePhase()
	{
		switch (this.state)
		{
			case 0:
			{
				this.child = null;
				this.params[3] = 0;
				// Mode 3 is preserved; every other mode is reset to 0 and may be upgraded to 2
				// below.
				if (this.params[5] != 3)
				{
					this.params[5] = 0;
				}
				if (this.params[5] == 3)
				{
					Effects.debugFlag = false;
				}
				this.state = 1;
				if (this.params[4] >= 0)
				{
					this.child = GameScreen.findActor(this.params[4]);
				}
				// A type-100 child with params[0]==6 switches to timed mode (2) and records the
				// current cooldown as the starting budget.
				if (this.child != null && this.child.type == 100 && this.child.params[0] == 6)
				{
					if (this.params[5] != 3)
					{
						this.params[5] = 2;
					}
					this.params[6] = Actor.cooldown;
				}
				if (this.params[10] == 1)
				{
					GameScreen.boundFlags[0] = GameScreen.blockedIds[0] >> 8;
					GameScreen.boundFlags[2] = GameScreen.blockedIds[0] >> 8;
					Effects.boundsA[0] = GameScreen.blockedIds[0] >> 8;
					Effects.boundsA[2] = GameScreen.blockedIds[2] >> 8;
				}
				// Path points are built once here; each later advance of params[3] rebuilds them
				// from pathHead.
				if (this.params[13] > 0)
				{
					this.pathHead = findItemById(this.params[13]);
					this.rebuildPath();
				}
				break;
			}
			case 1:
			{
				if (GameScreen.rectIntersects(GameScreen.player.bodyBox, this.bounds))
				{
					boolean anyMatched = false;
					// A linked actor matches when its stored owner id and wave index equal this
					// actor's dataId and params[3]. Type 30 keeps these in params[8]/[9], type 31
					// in params[7]/[8].
					for (int i = 0; i < GameScreen.drawCountC; ++i)
					{
						final Actor actor = GameScreen.drawListC[i];
						if ((actor.type == 30 || actor.type == 31) && !isDepleted(actor))
						{
							if (actor.type == 30)
							{
								if (actor.params[8] != this.dataId || actor.params[9] != this.params[3])
								{
									continue;
								}
								snapToEdge(actor);
							}
							else if (actor.type == 31)
							{
								if (actor.params[7] != this.dataId || actor.params[8] != this.params[3])
								{
									continue;
								}
								snapToEdge(actor);
							}
							if (this.params[5] == 3)
							{
								if ((this.child == null || Actor.cooldown <= 0) && this.child != null)
								{
									this.child.destroy();
									this.child = null;
								}
							}
							if ((actor.flags & 0x10) != 0x0)
							{
								actor.flags &= 0xFFFFFFEF;
							}
							anyMatched = true;
						}
					}
					// Mode 0 advances the wave only once no linked actor is still active. A
					// positive params[11] adds a delay accumulated in params[12].
					if (this.params[5] == 0)
					{
						if (!anyMatched)
						{
							if (this.params[11] > 0)
							{
								this.params[12] += GameScreen.fadeStep2;
								if (this.params[12] >= this.params[11])
								{
									++this.params[3];
									this.params[12] = 0;
									this.rebuildPath();
								}
							}
							else
							{
								++this.params[3];
								this.rebuildPath();
							}
						}
					}
					else if (this.params[5] == 2 && this.child != null)
					{
						// Each step lowers the cooldown threshold by an equal share. With
						// params[6]=300, params[0]=3 and params[3]=0, it advances once cooldown <=
						// 200, then <= 100, then <= 0. params[0] must not be zero.
						final int threshold = this.params[6] * (this.params[0] - this.params[3] - 1) / this.params[0];
						if (Actor.cooldown <= threshold)
						{
							++this.params[3];
							this.rebuildPath();
						}
					}
					else if (this.params[5] == 3)
					{
						if (!anyMatched)
						{
							this.state = 2;
						}
					}
					// Once the wave index reaches the wave count in params[0], the next frame runs
					// state 2, which tears down and destroys the actor.
					if (this.params[3] >= this.params[0])
					{
						this.state = 2;
						return;
					}
				}
				break;
			}
			case 2:
			{
				if (this.params[10] == 1)
				{
					// Undoes the bound and path-mark changes that state 0 made when params[10] was
					// 1.
					GameScreen.clearRect(GameScreen.boundFlags);
					Effects.resetBoundsA();
				}
				this.gridCache = null;
				this.destroy();
				break;
			}
			case 3:
			{
				this.state = 4;
				this.params[8] = 0;
				this.params[9] = 1;
				break;
			}
			case 4:
			{
				if (GameScreen.rectIntersects(GameScreen.player.bodyBox, this.bounds))
				{
					this.params[9] = 1;
					boolean allClear = true;
					int releasedCount = 0;
					for (int j = 0; j < GameScreen.drawCountC; ++j)
					{
						final Actor enemy = GameScreen.drawListC[j];
						if (enemy.type == 1)
						{
							if (enemy.type == 1)
							{
								if (enemy.params[14] != this.dataId || enemy.params[9] <= 0)
								{
									continue;
								}
								if (this.pathHead != null && this.gridCache != null)
								{
									if (!enemy.isFlagged())
									{
										// Only enemies still sitting on their recorded start
										// coordinate are moved to a path point.
										if (enemy.posX == enemy.params[3] || enemy.posY == enemy.params[4])
										{
											boolean hasFreeSlot = false;
											// Despite its name, this is true when at least one
											// point is still unused (column 0 >= 0). The retry
											// loop below terminates only because of this check.
											for (int k = 0; k < this.gridCache.length; ++k)
											{
												if (this.gridCache[k][0] >= 0)
												{
													hasFreeSlot = true;
													break;
												}
											}
											// pick a random unused path point for this enemy
											while (hasFreeSlot)
											{
												// Keeps drawing until it hits an unused slot. The
												// slot is marked -1 so no two enemies get the same
												// point.
												final int randomRange = GameScreen.randomRange(0, this.gridCache.length);
												if (this.gridCache[randomRange][0] >= 0)
												{
													enemy.posX = this.gridCache[randomRange][0];
													enemy.posY = this.gridCache[randomRange][1];
													this.gridCache[randomRange][0] = -1;
													enemy.lookAt(GameScreen.player.posX, GameScreen.player.posY);
													break;
												}
											}
										}
									}
								}
							}
							if (this.params[7] == 0)
							{
								if (enemy.posX < GameScreen.player.posX)
								{
									allClear = false;
									continue;
								}
								enemy.flags |= 0x4;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.posX = GameScreen.blockedIds[2] + (Constants.tileSize << 8 << 1);
								}
							}
							else if (this.params[7] == 1)
							{
								if (enemy.posX > GameScreen.player.posX)
								{
									allClear = false;
									continue;
								}
								enemy.flags |= 0x4;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.posX = GameScreen.blockedIds[0] - (Constants.tileSize << 8 << 1);
								}
							}
							if (this.params[8] == 0)
							{
								this.params[6] = 120;
							}
							this.params[8] = 1;
							if ((enemy.flags & 0x20) != 0x0)
							{
								enemy.flags &= 0xFFFFFFDF;
							}
							// An enemy still inside the blocked rectangle and not hidden, or one
							// already released, keeps the zone from finishing and clears the
							// params[9] flag.
							if (GameScreen.rectIntersects(enemy.bounds, GameScreen.blockedIds) && (enemy.flags & 0x10) == 0x0 || enemy.params[34] == 1)
							{
								this.params[9] = 0;
								allClear = false;
							}
							else if (this.params[6] > 0 || releasedCount >= 6)
							{
								enemy.flags |= 0x10;
								allClear = false;
							}
							else
							{
								++releasedCount;
								if ((enemy.flags & 0x10) != 0x0)
								{
									enemy.flags &= 0xFFFFFFEF;
								}
								enemy.params[34] = 1;
								enemy.flags |= 0x4;
								allClear = false;
							}
						}
					}
					if (!allClear)
					{
						// Restarts the 120-tick timer only when nothing blocked this frame and a
						// release has already begun.
						if (this.params[9] == 1 && this.params[8] == 1 && this.params[6] <= 0)
						{
							this.params[6] = 120;
						}
						if (this.params[6] > 0)
						{
							// Counts down by two per frame. Player movement below adjusts this,
							// and the result is clamped to 0..120.
							--this.params[6];
							--this.params[6];
						}
						if (this.params[8] == 1)
						{
							if (this.params[7] == 0)
							{
								if (GameScreen.player.moveX < 0)
								{
									this.params[6] += 2;
								}
								else if (GameScreen.player.moveX > 0)
								{
									--this.params[6];
								}
							}
							else if (this.params[7] == 1)
							{
								if (GameScreen.player.moveX > 0)
								{
									if (GameScreen.player.moveX > 0)
									{
										this.params[6] += 2;
									}
									else if (GameScreen.player.moveX < 0)
									{
										--this.params[6];
									}
								}
							}
						}
						if (this.params[6] < 0)
						{
							this.params[6] = 0;
						}
						else if (this.params[6] > 120)
						{
							this.params[6] = 120;
						}
						// Maps the timer onto three animations: 0..39 -> 79, 40..79 -> 80, and
						// 80..120 -> 81, with 120 capped to level 2.
						int level = this.params[6] / 40;
						if (level > 2)
						{
							level = 2;
						}
						int anim = 79;
						anim += level;
						this.setAnim(anim, -1);
					}
					else
					{
						this.state = 2;
						return;
					}
				}
			}
			default:
			{
			}
		}
	}

	// Shows or hides the actor depending on whether the player is inside its trigger area.
	private void updateZone()
	{
		switch (this.params[7])
		{
			case 0:
			{
				if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds))
				{
					this.flags &= ~0x10;
					this.params[3] = 1;
					break;
				}
				if (this.params[3] == 1)
				{
					if (this.params[4] == 1)
					{
						this.destroy();
						this.animBody = null;
						break;
					}
					this.flags |= 0x10;
					this.animBody = null;
				}
				break;
			}
			case 1:
			{
				if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds))
				{
					if ((this.flags & 0x20) == 0)
					{
						if (GameScreen.player.child != null && (GameScreen.player.child.flags & 0x10) == 0)
						{
							this.flags |= 0x10;
						}
						else
						{
							this.flags &= ~0x10;
						}
					}
					this.params[3] = 1;
					return;
				}
				if (this.params[3] == 1 && this.params[4] == 1)
				{
					this.destroy();
					this.animBody = null;
				}
				return;
			}
			case 2:
			case 5:
			{
				break;
			}
			case 4:
			{
				if (GameScreen.isInside(this.bounds, GameScreen.blockedIds))
				{
					this.destroy();
				}
				return;
			}
			default:
			{
				return;
			}
		}
		if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds))
		{
			this.flags &= ~0x10;
			this.params[3] = 1;
		}
		else if (this.params[3] == 1)
		{
			if (this.params[4] == 1)
			{
				this.destroy();
				this.animBody = null;
			}
			else
			{
				this.flags |= 0x10;
				this.animBody = null;
			}
		}
	}

	/**
	 * Despite the name, returns the midpoint of box[1] and box[3]; '+' binds tighter than '>>', so
	 * e.g. 10 and 30 give 20.
	 */
	private static int boxMax(final int[] box)
	{
		return box[1] + box[3] >> 1;
	}

	private void alertNearby(final int power, final int mode, final boolean hitAll)
	{
		// Actors on tile column 64 never damage others.
		if (this.getTileCol() == 64)
		{
			return;
		}
		this.updateBounds(0);
		if (this.bodyBox[0] == this.bodyBox[2])
		{
			return;
		}
		for (int i = 0; i < GameScreen.actorCount2; ++i)
		{
			// Skips itself and type 22 on every call, and type 0 unless hitAll. Columns 60 and 49
			// may only hit type 0, and idle actors are never hit.
			if (this.dataId != GameScreen.actors[i].dataId && (hitAll || GameScreen.actors[i].type != 0) && GameScreen.actors[i].type != 22 && (this.getTileCol() != 60 && this.getTileCol() != 49 || GameScreen.actors[i].type == 0) && !isDepleted(GameScreen.actors[i]))
			{
				// Mode 1 tests against the target's secondary box (bounds2); every other mode uses
				// its body box.
				if (mode == 1)
				{
					GameScreen.actors[i].updateBounds(1);
					if (GameScreen.rectIntersects(this.bodyBox, GameScreen.actors[i].bounds2))
					{
						this.onAttacked(GameScreen.actors[i], power, mode, 12);
					}
				}
				else
				{
					GameScreen.actors[i].updateBounds(0);
					if (GameScreen.rectIntersects(this.bodyBox, GameScreen.actors[i].bodyBox))
					{
						this.onAttacked(GameScreen.actors[i], power, mode, 12);
					}
				}
			}
		}
	}

	private boolean canHit(final Actor actor)
	{
		final int posX = actor.posX;
		final int posY = actor.posY;
		// A source at the origin is treated as unplaced and never hits.
		if (posX == 0 && posY == 0)
		{
			return false;
		}
		final int[] tableOffsets = GameScreen.tableOffsets;
		final int[] heroSpawn = GameScreen.clipRect;
		// Fills the four corners of this body box, in x/y order, into shared scratch arrays. These
		// arrays are overwritten on every call.
		tableOffsets[0] = (tableOffsets[1] = this.bodyBox[0]);
		tableOffsets[2] = (tableOffsets[3] = this.bodyBox[2]);
		heroSpawn[0] = (heroSpawn[2] = this.bodyBox[1]);
		heroSpawn[1] = (heroSpawn[3] = this.bodyBox[3]);
		// The cone apex is moved back 7680, which is 30 in 8.8 fixed point, from the attacker
		// along its facing. The distance test below subtracts the same amount.
		final int offsetX = GameScreen.cosFixed(GameScreen.player.targetAngle2) * 7680 >> 8;
		final int offsetY = GameScreen.sinFixed(GameScreen.player.targetAngle2) * 7680 >> 8;
		// test each corner of the body box against the attack cone
		for (int i = 0; i < 4; ++i)
		{
			int reach = GameScreen.player.targetAngle2;
			final int dx = tableOffsets[i] - (posX - offsetX);
			final int dy = heroSpawn[i] - (posY - offsetY);
			final int angle = GameScreen.scaleColor(dx, dy);
			final int minAngle = angle - TimingConstants.hitSpan / 2;
			final int maxAngle = angle + TimingConstants.hitSpan / 2;
			// When the window passes the wrap angle, the facing angle is lifted by one full turn
			// so the comparison still works across the seam.
			if (maxAngle > AngleConstants.angleWrap)
			{
				reach += AngleConstants.angleWrap;
			}
			if (reach >= minAngle && reach <= maxAngle)
			{
				final int distance = GameScreen.approxDistance(dx, dy) - 7680;
				if (distance >= 0 && distance <= Constants.attackSpan << 8)
				{
					this.onAttacked(this, getAttackPower(actor.params[0]), 1, actor.params[0]);
					return true;
				}
			}
		}
		// A fallback when no corner is inside the cone: the two cone edges are tested as segments
		// against the body box.
		final int width = this.bodyBox[2] - this.bodyBox[0];
		final int height = this.bodyBox[3] - this.bodyBox[1];
		final int leftAngle = GameScreen.player.targetAngle2 - TimingConstants.hitSpan / 2;
		final int rightAngle = GameScreen.player.targetAngle2 + TimingConstants.hitSpan / 2;
		tableOffsets[0] = posX + (GameScreen.cosFixed(leftAngle) * 7680 >> 8);
		heroSpawn[0] = posY + (GameScreen.sinFixed(leftAngle) * 7680 >> 8);
		tableOffsets[1] = posX + (GameScreen.cosFixed(rightAngle) * 7680 >> 8);
		heroSpawn[1] = posY + (GameScreen.sinFixed(rightAngle) * 7680 >> 8);
		if (GameScreen.rectsOverlap(posX, posY, tableOffsets[0], heroSpawn[0], this.bodyBox[0], this.bodyBox[1], width, height) || GameScreen.rectsOverlap(posX, posY, tableOffsets[1], heroSpawn[1], this.bodyBox[0], this.bodyBox[1], width, height))
		{
			this.onAttacked(this, getAttackPower(actor.params[0]), 1, actor.params[0]);
			return true;
		}
		return false;
	}

	private boolean canSlide()
	{
		return !this.isAirborne();
	}

	private boolean isInEndPhase()
	{
		return this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
	}
    int screenSpeedX;
    int altitude;
    int[] attackBox;
    Animation stunAnim;
    Actor spawned;

    /**
     * Per-frame update for the main behaviour: a state machine keyed on state, with params[10]
     * choosing the attack style (0 chase, 2 ranged, 3 and 4 carried by child2, others airborne).
     * Nothing runs while flagged, while updateAnimation returns true or while a trigger is active.
     */
    private void updateMainBehaviour() {
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // Until params[18] is set, a non-initial actor only waits for checkAttackHit(4) to
            // wake it; the whole state machine is skipped on those frames, including updateMotion
            // and finishUpdate.
            if (params[18] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[18] = 1;
                }
            } else {
                target = GameScreen.player;
                if (canAct()) {
                    updateShooter();
                    tryAttack();
                    int interaction = tryInteract();
                    // Interaction results 1 and 4 lead to the dying state 14 only when params[1]
                    // (health) is already at or below zero; otherwise only result 2 has an effect
                    // and switches to state 2.
                    if (interaction != 1 && interaction != 4 || params[1] > 0) {
                        if (interaction == 2) {
                            changeState(2);
                        }
                    } else {
                        // Result 4 with nothing carried drops an item and removes the actor at
                        // once, so the rest of the frame, finishUpdate included, must not run.
                        if (interaction == 4 && child2 == null) {
                            applyHit(posX, posY);
                            destroy();
                            return;
                        }
                        changeState(14);
                    }
                }
                // Catch-all so that any actor with no health left ends up dying, except in 14, 18
                // and 5, which already handle their own end.
                if (state != 14 && state != 18 && state != 5 && params[1] <= 0) {
                    changeState(14);
                }
                // Labelled block: "break stateHandled" skips the shared chase code after the
                // switch, while a plain "break" (states 6 and 7 only) falls into it.
                stateHandled: {
                    switch (state) {
                        case 0:
                            if (params[6] > 0) {
                                animation = new ScriptRunner();
                                animation.start(ScriptRunner.indexOfId(params[6]));
                                animation.restart();
                            }
                            if (isDisabled()) {
                                changeState(21);
                                break stateHandled;
                            }
                            // The idle counter starts full so that state 1 acts on its first
                            // frame; carrier type 3 overrides it below.
                            params[13] = params[14];
                            if (params[10] == 3 || params[10] == 4) {
                                if (params[10] == 3) {
                                    // Type 3 starts at -26 while the player is in state 74 and at
                                    // 0 otherwise, which delays its first attack by 26 frames more
                                    // or less than the normal wait.
                                    if (GameScreen.player.state == 74) {
                                        params[13] = -26;
                                    } else {
                                        params[13] = 0;
                                    }
                                }
                                int carryAltitude;
                                int childType;
                                if (params[10] == 3) {
                                    carryAltitude = Constants.carryAltitudeLow;
                                    childType = 1;
                                } else {
                                    carryAltitude = Constants.carryAltitudeHigh;
                                    childType = 13;
                                }
                                if (child2 == null) {
                                    // A non-negative params[21] names an existing actor to carry;
                                    // otherwise a new child of type 1 or 13 is spawned. findActor
                                    // is assumed to succeed, since its result is used without a
                                    // null check.
                                    if (params[21] >= 0) {
                                        child2 = GameScreen.findActor(params[21]);
                                        child2.parent = this;
                                    } else {
                                        child2 = spawnChild(posX, posY, childType, true);
                                    }
                                    if (params[10] == 4) {
                                        child2.params[3] = 3;
                                    }
                                }
                                // Carrier and carried child share one altitude so they are drawn
                                // together, and state 3 is forced on the child each time this
                                // runs.
                                altitude = carryAltitude;
                                child2.altitude = carryAltitude;
                                child2.state = 3;
                            }
                            changeState(1);
                            break stateHandled;
                        case 1:
                            // params[13] counts frames since the last action and params[14] is the
                            // wait before acting again; the counter is reset to 0 after attacks.
                            if (++params[13] >= params[14]) {
                                if (params[10] == 0) {
                                    changeState(7);
                                } else if (params[10] == 2) {
                                    // Ranged attackers only fire within two thirds of the sight
                                    // range; for example, a range of 300 gives (300 << 1) / 3 =
                                    // 200.
                                    if (GameScreen.objectDistance(this, target) <= (Constants.rangedSightRange << 1) / 3) {
                                        if (params[9] == 0) {
                                            changeState(10);
                                        } else {
                                            changeState(11);
                                        }
                                    }
                                } else if (params[10] == 3) {
                                    if (checkCollision(0)) {
                                        changeState(11);
                                    }
                                } else if (params[10] == 4) {
                                    changeState(7);
                                } else if (isAirborne() && (target.state == 47 || target.state == 48 || target.state == 49) && checkCollision(0)) {
                                    changeState(10);
                                }
                            }
                            break stateHandled;
                        case 2:
                            // params[3] is lowered by 5 per frame to a floor of 40 before the
                            // stunned wander state 3; state 4 raises it back to 100. For example,
                            // 100 to 40 takes 12 frames.
                            if (params[3] > 40) {
                                params[3] -= 5;
                                if (params[3] < 40) {
                                    params[3] = 40;
                                }
                                break stateHandled;
                            }
                            changeState(3);
                            break stateHandled;
                        case 3:
                            if (placeChild(129, posX, bounds[1])) {
                                linkParent();
                            }
                            if (tryGrab()) {
                                changeState(5);
                                detachMount();
                                break stateHandled;
                            }
                            // The stun lasts 150 frames unless isTimedOut ends it sooner, and
                            // either exit releases the mount.
                            if (++params[19] >= 150) {
                                changeState(4);
                                detachMount();
                                break stateHandled;
                            }
                            if (++params[20] >= TimingConstants.wanderInterval) {
                                params[20] = 0;
                                // Picks a random diagonal step of 1 << 8 (256) on each axis; the
                                // direction is rerolled every wanderInterval frames.
                                moveX = (GameScreen.randomChance() ? 1 : -1) << 8;
                                moveY = (GameScreen.randomChance() ? 1 : -1) << 8;
                                setFacing(moveX < 0);
                                break stateHandled;
                            }
                            // A blocked step forces a new random direction on the next frame by
                            // filling the interval counter.
                            if (!tryMoveStep()) {
                                params[20] = TimingConstants.wanderInterval;
                            }
                            break stateHandled;
                        case 4:
                            if (params[3] < 100) {
                                params[3] += 5;
                                if (params[3] > 100) {
                                    params[3] = 100;
                                }
                                break stateHandled;
                            }
                            params[13] = params[14];
                            params[3] = 100;
                            changeState(1);
                            break stateHandled;
                        case 5:
                        case 14:
                            // With no link, a pending params[17] flag is cleared once through
                            // finishUpdateLink; with a link, params[17] is the sync target and is
                            // set to -1 once syncTo succeeds.
                            if (dataId == -1) {
                                if (params[17] == 1) {
                                    params[17] = 0;
                                    randomizeState();
                                }
                            } else if (syncTo(params[17], true)) {
                                params[17] = -1;
                            }
                            if (sprite.isDone()) {
                                // Once the death animation ends, the corpse is pushed one depth
                                // behind the player so it never draws over them.
                                if (depth == target.depth) {
                                    depth = target.depth - 1;
                                }
                                // The corpse is removed after corpseDelay frames, but only when it
                                // no longer carries a child; airborne actors drop their item at
                                // ground level and vanish at once.
                                if (child2 == null && ++params[22] >= TimingConstants.corpseDelay) {
                                    destroy();
                                }
                                if (isAirborne()) {
                                    applyHit(posX, boxMaxAt(0));
                                    destroy();
                                }
                            }
                            if (params[10] != 3 && params[10] != 4) {
                                break stateHandled;
                            }
                            // Carriers fall at fallSpeed per frame, and altitude snaps to 0 once
                            // it is within one step of the ground, which avoids overshooting.
                            altitude += Constants.fallSpeed;
                            if (Math.abs(altitude) <= Constants.fallSpeed) {
                                altitude = 0;
                            }
                            // A falling carrier lets go of its child on the first frame and clears
                            // the speed; type 3 removes itself only after leaving collision area
                            // 4.
                            if (child2 != null) {
                                child2.release();
                                child2 = null;
                                resetPlayState();
                                break stateHandled;
                            }
                            if (params[10] == 3 && !checkCollision(4)) {
                                destroy();
                            }
                            break stateHandled;
                        case 6:
                            lookAt(target.posX, target.posY);
                            // Outside the blocked area the actor keeps walking toward the player
                            // within 768 units, then falls into the shared chase code after the
                            // switch.
                            if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                                hasNear(target.posX, target.posY, 768);
                                break;
                            }
                            clearPath();
                            changeState(7);
                            break;
                        case 7:
                            break;
                        case 8:
                            lookAt(target.posX, target.posY);
                            if (sprite.isDone()) {
                                changeState(9);
                                params[11] = 0;
                            }
                            break stateHandled;
                        case 9:
                            lookAt(target.posX, target.posY);
                            if (++params[11] >= params[12]) {
                                changeState(10);
                            }
                            break stateHandled;
                        case 10:
                        case 11:
                            updateBounds(2);
                            if (!GameScreen.isZeroRect(attackBox) && checkCollision(1)) {
                                if (params[9] == 0) {
                                    int facingDirection = isFacingLeft() ? Constants.directionLeft : Constants.directionRight;
                                    // A ranged type aims at the player, an airborne actor fires
                                    // toward the side the player is on, and any other type fires
                                    // the way it faces.
                                    int shotDirection = params[10] == 2 ? getAngleToFocus() : isAirborne() ? posX > target.posX ? Constants.directionLeft : Constants.directionRight : facingDirection;
                                    GameScreen.enableShots(true);
                                    GameScreen.createSprite(21, shotDirection, attackBox[0], attackBox[1], depth, posX, posY, false, 0);
                                } else {
                                    // Non-zero params[9] does not shoot; it places effect 61
                                    // straight on the player, lifted by the player's altitude
                                    // converted to fixed point.
                                    placeChild(61, target.posX, target.posY + GameScreen.toFixed(target.altitude));
                                }
                            }
                            if (sprite.isDone()) {
                                params[13] = 0;
                                changeState(1);
                            }
                            break stateHandled;
                        case 12:
                            lookAt(target.posX, target.posY);
                            // Summons a single actor of type 33 and waits until that actor raises
                            // flag 0x8000 before returning to idle.
                            if (spawned == null) {
                                spawned = GameScreen.createIconSprite(posX, posY, 33, isMirrored());
                                break stateHandled;
                            }
                            if ((spawned.flags & 0x8000) != 0) {
                                spawned = null;
                                params[13] = 0;
                                changeState(1);
                            }
                            break stateHandled;
                        case 13:
                            if (child2 == null) {
                                tryMoveStep();
                            }
                            followCarrier();
                            if (sprite.isDone()) {
                                changeState(1);
                                moveX = 0;
                            }
                            break stateHandled;
                        case 15:
                            if (sprite.isDone()) {
                                changeState(16);
                            }
                            break stateHandled;
                        case 16:
                            // While the player is still paired with this actor it is pushed
                            // sideways; once the pairing is lost the bonus display and mount are
                            // cleared.
                            if (GameScreen.player.pickTarget == this) {
                                moveSideways(97);
                            } else {
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                            if (sprite.isDone()) {
                                changeState(19);
                                GameScreen.bonusVisible = false;
                                detachMount();
                                break stateHandled;
                            }
                            // Any hit during this window defeats the actor for a bonus: 40 is
                            // added to level and counters[0] is incremented once.
                            if (getBonus() > 0) {
                                params[4] = 1;
                                GameScreen.setLimit(4);
                                changeState(18);
                                GameScreen.runningScore += 40;
                                GameScreen.counters[0]++;
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                            break stateHandled;
                        case 17:
                            if (sprite.isDone()) {
                                // Tile column 25 switches to animation 26 and snaps this actor
                                // onto the player's position; it then keeps moving while that
                                // column is shown.
                                if (getTileCol() == 25) {
                                    setAnim(26, 1);
                                    resetPlayState();
                                    posX = GameScreen.player.posX;
                                    posY = GameScreen.player.posY;
                                } else {
                                    changeState(16);
                                }
                            }
                            if (getTileCol() == 25) {
                                applySpeed();
                            }
                            break stateHandled;
                        case 18:
                            if (sprite.isDone()) {
                                // Assigns state directly instead of calling changeState, so no
                                // state-entry work runs when entering the death state.
                                state = 14;
                                GameScreen.resetScale();
                            }
                            break stateHandled;
                        case 19:
                            if (sprite.isDone()) {
                                changeState(1);
                            }
                            break stateHandled;
                        case 20:
                            {
                                tryMoveStep();
                                // A slide that loses 512 per frame toward zero; for example, 5120
                                // stops after about nine frames once the magnitude drops to 512 or
                                // less.
                                moveX += moveX > 0 ? -512 : 512;
                                followCarrier();
                                if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                    moveX = 0;
                                    // A slide that ends with no health left counts as a kill (+40
                                    // to level) and enters state 14 directly.
                                    if (params[1] <= 0) {
                                        GameScreen.runningScore += 40;
                                        GameScreen.counters[0]++;
                                        state = 14;
                                    } else if (sprite.isDone()) {
                                        changeState(16);
                                    }
                                }
                                break stateHandled;
                            }
                        case 21:
                            if (isInStrikeRange()) {
                                changeState(23);
                                break stateHandled;
                            }
                            // params[23] is the index of the next path node, and a new node loads
                            // its waitTime into params[13] for state 22.
                            if (params[23] >= 0 && lastNode == null) {
                                lastNode = findItemById(params[23]);
                                params[13] = lastNode.lastFrame;
                            }
                            if (lastNode != null) {
                                lookAt(lastNode.x, lastNode.y);
                                if (hasNear(lastNode.x, lastNode.y, 768)) {
                                    // params[24] holds the patrol direction along the path
                                    if (params[24] == 0) {
                                        if (lastNode.costFrom >= 0) {
                                            params[23] = lastNode.costFrom;
                                        } else if (lastNode.costTo >= 0) {
                                            params[24] = 1;
                                            params[23] = lastNode.costTo;
                                        }
                                    } else if (lastNode.costTo >= 0) {
                                        params[23] = lastNode.costTo;
                                    } else if (lastNode.costFrom >= 0) {
                                        params[24] = 0;
                                        params[23] = lastNode.costFrom;
                                    }
                                    lastNode = null;
                                    changeState(22);
                                }
                            }
                            break stateHandled;
                        case 22:
                            if (isInStrikeRange()) {
                                changeState(23);
                                break stateHandled;
                            }
                            if (--params[13] <= 0) {
                                changeState(21);
                            }
                            break stateHandled;
                        case 23:
                            // The alert state lasts stunDuration frames before the saved state
                            // returns; params[27] counts frames the player stays seen, and 13 such
                            // frames report a capture.
                            if (++params[26] >= TimingConstants.stunDuration) {
                                changeState(prevState);
                                params[26] = 0;
                                params[27] = 0;
                                stunAnim = null;
                            }
                            if (isInStrikeRange() && ++params[27] >= 13) {
                                GameScreen.enterState20();
                            }
                            break stateHandled;
                        default:
                            break stateHandled;
                    }
                    // states 6 and 7 end here: chase the player and pick an attack
                    lookAt(target.posX, target.posY);
                    // Shared chase for states 6 and 7: leaving the blocked area returns to state
                    // 6, and otherwise the actor attacks once it reaches a point near the target.
                    if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                        changeState(6);
                    } else if (params[10] == 4) {
                        int[] point = boxFor(target, 6);
                        // Summoners (type 4) settle within a wider radius of 1280, compared with
                        // 768 for melee and shooters.
                        if (hasNear(point[0], point[1], 1280)) {
                            changeState(12);
                        }
                    } else {
                        int[] point = boxFor(target, 6);
                        if (hasNear(point[0], point[1], 768)) {
                            if (params[9] == 0) {
                                changeState(8);
                            } else {
                                changeState(11);
                            }
                        }
                    }
                }
                findCarrier();
                // A type 3 carrier takes the player's carry speed and drifts toward a screen X
                // that alternates every 100 frames between a quarter of the screen and a second
                // point further right.
                if (child2 != null && params[10] == 3) {
                    lookAt(target.posX, target.posY);
                    if (!GameScreen.hasFlagBit22() && !GameScreen.hasFlagBit11()) {
                        params[25] = GameScreen.player.leftDir;
                        moveX = params[25];
                        if (state != 11) {
                            int targetScreenX;
                            if (GameScreen.frameCount % 200 < 100) {
                                targetScreenX = Constants.screenWidth / 4;
                            } else {
                                targetScreenX = ScreenConstants.centerX + Constants.screenWidth / 4;
                            }
                            saveTile();
                            if (screenX < targetScreenX) {
                                screenSpeedX = 512;
                            } else if (screenX > targetScreenX) {
                                screenSpeedX = -512;
                            } else {
                                screenSpeedX = 0;
                            }
                        }
                        applySpeed();
                    } else {
                        saveTile();
                        if (state != 11) {
                            int targetScreenX;
                            if (GameScreen.frameCount % 200 < 100) {
                                targetScreenX = Constants.screenWidth / 4;
                            } else {
                                targetScreenX = ScreenConstants.centerX;
                            }
                            if (screenX < targetScreenX) {
                                screenSpeedX = 2;
                            } else if (screenX > targetScreenX) {
                                screenSpeedX = -2;
                            } else {
                                screenSpeedX = 0;
                            }
                        }
                        screenX += screenSpeedX;
                        restoreTile();
                    }
                }
                updateTrigger();
            }
        }
    }

    /**
     * The type checks below all read params[9] as the variant of the alternate behaviour.
     */
    boolean canDismount() {
        return params[9] == 2;
    }

    private boolean isTypeThreeOrFour() {
        return params[9] == 3 || params[9] == 4;
    }

    private boolean isTypeFive() {
        return params[9] == 5;
    }

    private boolean isTypeFour() {
        return params[9] == 4;
    }

    /**
     * States 12 through 15 cannot be interrupted.
     */
    private boolean isInterruptible() {
        return state != 12 && state != 13 && state != 14 && state != 15;
    }

    /**
     * Applies the current attack: states 11 and 13 hit in melee on overlap (reaction 12 or 13),
     * and state 10 fires a projectile whose type depends on params[9].
     */
    private void attackTarget() {
        updateBounds(2);
        if (!GameScreen.isZeroRect(attackBox)) {
            if (state == 11) {
                if (GameScreen.rectIntersects(attackBox, target.hitBox)) {
                    onAttacked(target, getAttackPower(20), 12, 20);
                }
            } else if (state == 13) {
                if (GameScreen.rectIntersects(attackBox, target.hitBox)) {
                    onAttacked(target, getAttackPower(20), 13, 20);
                }
            } else if (state == 10) {
                int direction;
                if (isFacingLeft()) {
                    direction = Constants.directionLeft;
                } else {
                    direction = Constants.directionRight;
                }
                if (params[10] == 1) {
                    direction = getAngleToFocus();
                }
                GameScreen.enableShots(true);
                int projectileType;
                if (params[9] == 0) {
                    projectileType = 22;
                } else if (params[9] == 1) {
                    projectileType = 23;
                } else {
                    projectileType = 24;
                    direction = getAngleToFocus();
                }
                GameScreen.createSprite(projectileType, direction, attackBox[0], attackBox[1], depth, posX, posY, false, 0);
            }
        }
    }

    private int getChaseRange() {
        // Every state gives 1024; variants 2, 3 and 4 use a wider 1280.
        int range = state == 6 ? 1024 : state == 7 ? 1024 : 1024;
        return canDismount() || isTypeThreeOrFour() ? 1280 : range;
    }

    /**
     * Alternate per-frame state machine with the same gating as updateMainBehaviour. Here state 16
     * is death and 20 is the bonus kill, and every transition goes through startAnimEnd.
     */
    private void updateAlternateBehaviour() {
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            if (params[18] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[18] = 1;
                }
            } else {
                target = GameScreen.player;
                if (canMove()) {
                    // The dismounting variant (params[9] == 2) skips shooting and the cooldown.
                    if (!canDismount()) {
                        updateShooter();
                        tryAttack();
                    }
                    int interaction = tryInteract();
                    if (interaction == 1 && params[1] <= 0) {
                        startAnimEnd(16);
                    } else if (interaction == 2) {
                        startAnimEnd(2);
                    }
                }
                if (state != 16 && state != 20 && state != 5 && params[1] <= 0) {
                    startAnimEnd(16);
                }
                switch (state) {
                    case 0:
                        if (params[6] > 0) {
                            animation = new ScriptRunner();
                            animation.start(ScriptRunner.indexOfId(params[6]));
                            animation.restart();
                        }
                        params[13] = params[14];
                        if (canDismount()) {
                            if (child2 == null) {
                                // A dismounting variant spawns its rider once, then runs toward
                                // the player at 1280 per frame in state 23.
                                child2 = spawnChild(this.posX, this.posY, 1, 1, true);
                            }
                            child2.state = 4;
                            moveX = this.posX > target.posX ? -1280 : 1280;
                            lookAt(target.posX, target.posY);
                            startAnimEnd(23);
                            break;
                        }
                        if (isTypeFive()) {
                            startAnimEnd(28);
                            break;
                        }
                        startAnimEnd(1);
                        break;
                    case 1:
                        if (++params[13] >= params[14]) {
                            if (params[10] == 0) {
                                startAnimEnd(7);
                                break;
                            }
                            if (GameScreen.objectDistance(this, target) <= (Constants.sightRange << 1) / 3 && params[9] == 0) {
                                startAnimEnd(10);
                            }
                        }
                        break;
                    case 2:
                        if (params[3] > 40) {
                            params[3] -= 5;
                            if (params[3] < 40) {
                                params[3] = 40;
                            }
                            break;
                        }
                        startAnimEnd(3);
                        break;
                    case 3:
                        if (placeChild(129, this.posX, bounds[1])) {
                            linkParent();
                        }
                        if (tryGrab()) {
                            startAnimEnd(5);
                            detachMount();
                            break;
                        }
                        if (++params[19] >= 150) {
                            startAnimEnd(4);
                            detachMount();
                            break;
                        }
                        if (++params[20] >= OffsetConstants.wanderInterval) {
                            params[20] = 0;
                            moveX = (GameScreen.randomChance() ? 1 : -1) << 8;
                            moveY = (GameScreen.randomChance() ? 1 : -1) << 8;
                            setFacing(moveX < 0);
                            break;
                        }
                        if (!tryMoveStep()) {
                            params[20] = OffsetConstants.wanderInterval;
                        }
                        break;
                    case 4:
                        if (params[3] < 100) {
                            params[3] += 5;
                            if (params[3] > 100) {
                                params[3] = 100;
                            }
                            break;
                        }
                        params[13] = params[14];
                        params[3] = 100;
                        startAnimEnd(1);
                        break;
                    case 5:
                    case 16:
                        if (syncTo(params[17], true)) {
                            params[17] = -1;
                        }
                        if (sprite.isDone()) {
                            if (depth == target.depth) {
                                depth = target.depth - 1;
                            }
                            // The corpse counter here is params[21]; the main behaviour uses
                            // params[22] for the same purpose.
                            if (child2 == null && ++params[21] >= OffsetConstants.corpseDelay) {
                                destroy();
                            }
                        }
                        break;
                    case 6:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                            int targetX = target.posX;
                            int targetY = target.posY;
                            // Heads for a point three attack ranges beside the player, on the side
                            // away from the screen centre the player is on.
                            hasNear(target.screenX > ScreenConstants.centerX ? targetX - GameScreen.toFixed(Constants.attackRange * 3) : targetX + GameScreen.toFixed(Constants.attackRange * 3), targetY, getChaseRange());
                            followCarrier();
                            break;
                        }
                        clearPath();
                        startAnimEnd(7);
                        break;
                    case 7:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.isInside(bounds, GameScreen.blockedIds)) {
                            startAnimEnd(6);
                            break;
                        }
                        if (isTypeThreeOrFour()) {
                            int[] point = findNearbyFreePoint(target);
                            if (hasNear(point[0], point[1], getChaseRange())) {
                                startAnimEnd(11);
                            } else {
                                int threat;
                                if (isTypeFour()) {
                                    int chance = GameScreen.randomRange(0, 100);
                                    int dist = GameScreen.objectDistance(this, target);
                                    int verticalGap = GameScreen.absValue(target.forceX - forceX);
                                    // Variant 4 may charge (state 12) with a 50% chance when far
                                    // enough away and roughly level with the player.
                                    if (dist >= OffsetConstants.bottomOffset && verticalGap <= Constants.attackRange && chance < 50) {
                                        threat = 1;
                                    } else {
                                        threat = 0;
                                    }
                                } else {
                                    threat = 0;
                                }
                                if (threat != 0) {
                                    startAnimEnd(12);
                                }
                            }
                            followCarrier();
                            break;
                        }
                        // No attack is started while the player is in state 45.
                        if (target.state != 45) {
                            int dist = GameScreen.objectDistance(this, target);
                            int verticalGap = GameScreen.absValue(target.forceX - forceX);
                            if (dist <= Constants.attackRange * 3) {
                                int[] point = findNearbyFreePoint(target);
                                if (hasNear(point[0], point[1], getChaseRange())) {
                                    startAnimEnd(8);
                                }
                                break;
                            }
                            if (dist <= (Constants.sightRange << 1) / 3 && verticalGap <= Constants.sightRange / 2) {
                                startAnimEnd(8);
                                break;
                            }
                            hasNear(target.posX, target.posY, getChaseRange());
                        }
                        break;
                    case 8:
                        if (canDismount()) {
                            applySpeed();
                        } else {
                            lookAt(target.posX, target.posY);
                        }
                        if (sprite.isDone()) {
                            startAnimEnd(9);
                            params[11] = 0;
                        }
                        break;
                    case 9:
                        if (canDismount()) {
                            applySpeed();
                        } else {
                            lookAt(target.posX, target.posY);
                        }
                        if (++params[11] >= params[12]) {
                            startAnimEnd(10);
                        }
                        break;
                    case 10:
                        if (canDismount()) {
                            applySpeed();
                        }
                        if (sprite.isDone()) {
                            params[13] = 0;
                            if (canDismount()) {
                                startAnimEnd(23);
                                break;
                            }
                            startAnimEnd(1);
                            break;
                        }
                        attackTarget();
                        break;
                    case 11:
                        attackTarget();
                        if (sprite.isDone()) {
                            params[13] = 0;
                            startAnimEnd(1);
                        }
                        break;
                    case 12:
                        lookAt(target.posX, target.posY);
                        if (sprite.isDone()) {
                            startAnimEnd(13);
                            // A charge starts at 5120 and then loses 512 per frame in state 13
                            // until it nearly stops.
                            moveX = isFacingLeft() ? -5120 : 5120;
                        }
                        break;
                    case 13:
                        {
                            attackTarget();
                            tryMoveStep();
                            moveX += moveX > 0 ? -512 : 512;
                            if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                startAnimEnd(14);
                            }
                            break;
                        }
                    case 14:
                        if (sprite.isDone()) {
                            params[13] = 0;
                            startAnimEnd(1);
                        }
                        break;
                    case 15:
                        {
                            tryMoveStep();
                            followCarrier();
                            if (sprite.isDone()) {
                                startAnimEnd(1);
                                moveX = 0;
                            }
                            break;
                        }
                    case 17:
                        if (sprite.isDone()) {
                            startAnimEnd(19);
                        }
                        break;
                    case 18:
                        if (sprite.isDone()) {
                            if (getTileCol() == 64) {
                                setAnim(65, 1);
                                resetPlayState();
                                this.posX = GameScreen.player.posX;
                                this.posY = GameScreen.player.posY;
                            } else {
                                startAnimEnd(19);
                            }
                        }
                        if (getTileCol() == 64) {
                            applySpeed();
                        }
                        break;
                    case 19:
                        if (GameScreen.player.pickTarget == this) {
                            moveSideways(97);
                        } else {
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        if (sprite.isDone()) {
                            startAnimEnd(21);
                            GameScreen.bonusVisible = false;
                            detachMount();
                            break;
                        }
                        if (getBonus() > 0) {
                            GameScreen.setLimit(4);
                            // A hit during the bonus window sets health to 0 directly, so the kill
                            // is scored only once (+30).
                            params[1] = 0;
                            params[4] = 1;
                            startAnimEnd(20);
                            GameScreen.runningScore += 30;
                            GameScreen.counters[0]++;
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        break;
                    case 20:
                        if (sprite.isDone()) {
                            GameScreen.resetScale();
                            state = 16;
                        }
                        break;
                    case 21:
                        if (sprite.isDone()) {
                            startAnimEnd(1);
                        }
                        break;
                    case 22:
                        {
                            tryMoveStep();
                            moveX += moveX > 0 ? -512 : 512;
                            followCarrier();
                            if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                                moveX = 0;
                                if (params[1] <= 0) {
                                    GameScreen.runningScore += 30;
                                    GameScreen.counters[0]++;
                                    state = 16;
                                    break;
                                }
                                if (sprite.isDone()) {
                                    startAnimEnd(19);
                                }
                            }
                            break;
                        }
                    case 23:
                        if (params[13] <= 0) {
                            // The runner keeps its direction at 2560 and removes itself once it is
                            // off-screen by more than two attack ranges and outside collision area
                            // 4.
                            moveX = moveX < 0 ? -2560 : 2560;
                            applySpeed();
                            if (!checkCollision(4) && (screenX < -Constants.attackRange << 1 || screenX > Constants.screenWidth + (Constants.attackRange << 1))) {
                                destroy();
                            }
                            break;
                        }
                        startAnimEnd(24);
                        break;
                    case 24:
                        applySpeed();
                        if (checkCollision(1)) {
                            startAnimEnd(8);
                        }
                        break;
                    case 25:
                        if (sprite.isDone()) {
                            startAnimEnd(23);
                        }
                        break;
                    case 26:
                        if (sprite.isDone()) {
                            startAnimEnd(27);
                            moveX = isFacingLeft() ? -1280 : 1280;
                            // A random 0 or 1 becomes the new variant, which changes the
                            // projectile type used later.
                            params[9] = GameScreen.randomRange(0, 1);
                        }
                        break;
                    case 27:
                        {
                            tryMoveStep();
                            if (sprite.isDone()) {
                                startAnimEnd(21);
                                moveX = 0;
                            }
                            break;
                        }
                    case 28:
                        startAnimEnd(29);
                        break;
                    case 29:
                        if (getTileCol() == 54 && sprite.isDone()) {
                            setAnim(55, 1);
                            break;
                        }
                        if (getTileCol() == 55 && sprite.isDone()) {
                            // After the two-part intro animations, the actor becomes variant 4.
                            params[9] = 4;
                            startAnimEnd(1);
                        }
                        break;
                    default:
                        break;
                }
                findCarrier();
                updateTrigger();
            }
        }
    }

    /**
     * Fires only while this object's bounds2 overlaps the player's bounds2 and the key selected by
     * params[5] matches the mode in params[6]: 0 key down, 1 held, 2 tapped. Any other mode never
     * fires.
     */
    private void checkTrigger() {
        // Player states 22 and 23 suppress the trigger entirely, so no script can start during
        // them.
        if (GameScreen.player.state == 22 || GameScreen.player.state == 23)
            return;
        int i = 0;
        if (GameScreen.rectIntersects(bounds2, GameScreen.player.bounds2))
            switch (params[6]) {
                case 0:
                    if (GameScreen.isKeyDown(GameScreen.remapKeyBit(1 << params[5])))
                        i = 1;
                    break;
                case 1:
                    if (GameScreen.isKeyHeld(GameScreen.remapKeyBit(1 << params[5])))
                        i = 1;
                    break;
                case 2:
                    if (GameScreen.isKeyDown(GameScreen.remapKeyBit(1 << params[5])))
                        i = 1;
                    break;
            }
        // Once fired, the object is always destroyed, whether or not a script was started.
        if (i != 0) {
            // A script id of zero or below means no script; the object is still consumed.
            if (params[7] > 0) {
                GameScreen.activeDialog = new ScriptRunner();
                int j = ScriptRunner.indexOfId(params[7]);
                // start must come before restart; restart works on the entry chosen by start.
                GameScreen.activeDialog.start(j);
                GameScreen.activeDialog.restart();
                // Clears the shared static counter, so every Actor sees the reset, not just this
                // one.
                charged = 0;
                GameScreen.clearKeyState();
            }
            destroy();
        }
    }

    static int charged = 0;

    /**
     * Follows the player: with no carrier it sits ahead of the player in the facing direction,
     * otherwise it snaps to the carrier's box and inherits its horizontal motion.
     */
    private void updatePosition() {
        int i, j;
        i = j = 0;
        // A change of carrier this frame replays animation 0 once before the idle loop resumes.
        if (GameScreen.player.prevTarget != GameScreen.player.target)
            setAnim(0, 1);
        if (sprite.isDone()) {
            if (GameScreen.player.currentType() == 6 || GameScreen.player.currentType() == 5)
                setAnim(3, -1);
            else
                setAnim(1, -1);
        }
        if (!GameScreen.player.isDead()) {
            if (GameScreen.player.target == null) {
                // Speed step shifted into 8.8 fixed point, e.g. step 3 gives 768, three whole
                // pixels ahead.
                i = GameScreen.player.targetRange() << 8;
                params[1] = GameScreen.player.posX;
                params[2] = GameScreen.player.posY + NegativeScaleConstants.negativeScale;
                params[1] += GameScreen.player.isFacingLeft() ? -i : i;
                setAnim(-1, -1);
                // moveX is zeroed so the stale carrier velocity is not added to posX below.
                moveX = 0;
            }
            else {
                params[1] = GameScreen.player.target.boxMinAt(0);
                params[2] = GameScreen.player.target.boxMaxAt(0);
                moveX = GameScreen.player.target.moveX;
            }
            posX = params[1] + moveX;
            posY = params[2];
            // Sweeps from the player to the proposed spot inside the camera window; a result of 2
            // means the path was cut, so the object is pulled back to the first intersection
            // rather than placed through a wall.
            j = GameScreen.countIntersections(GameScreen.player.posX, GameScreen.player.posY + NegativeScaleConstants.negativeScale, posX,
                    posY, GameScreen.cameraX << 8, GameScreen.cameraY << 8,
                    Constants.HALF_WIDTH << 8, Constants.HALF_HEIGHT << 8);
            if (j == 2) {
                posX = GameScreen.intersectionPoints[0][0];
                posY = GameScreen.intersectionPoints[0][1];
            }
        }
    }

    private void randomizeStart() {
        params[1] = GameScreen.randomRange(10, 30);
    }

    /**
     * Frames advance 0 to 5 in pairs: even frames wait on a timer, odd frames wait for the
     * animation to end. Frame 4 only times out once params[2] reaches zero.
     */
    private void updateAttack() {
        // Contact damage is checked every frame, before the frame switch, so it applies in every
        // phase including the last.
        if (GameScreen.rectIntersects(bounds, GameScreen.player.bounds2))
            onAttacked(GameScreen.player, getAttackPower(20), 1, 20);
        switch (sprite.getAnimId()) {
            case 0:
                tickTimer(1);
                break;
            case 1:
                if (sprite.isDone())
                    setAnim(2, -1);
                break;
            case 2:
                tickTimer(3);
                break;
            case 3:
                if (sprite.isDone())
                    setAnim(4, -1);
                break;
            case 4:
                if (params[2] == 0) {
                    tickTimer(5);
                }
                break;
            case 5:
                if (sprite.isDone())
                    destroy();
                break;
        }
    }

    private void updateBodyAnim() {
        int i = 0;
        // While still on sprite sheet 3 the body plays an intro; when that finishes, the sheet's
        // own delta for the final frame is added to posX, mirrored when needed and scaled to fixed
        // point, so the switch to sheet 5 does not visibly jump.
        if (animBody.getSheet() == GameScreen.sprites[3]) {
            if (animBody.isDone()) {
                i = animBody.getSheet().anchorXAt(animBody.getAnimId(), animBody.getFrameIndex());
                animBody.setImage(GameScreen.sprites[5]);
                animBody.setAnim(34, 1);
                posX += (isMirrored() ? -i : i) << 8;
                updateBounds(0);
            }
            // If the collision check on 4 fails during the intro, the object is removed.
            if (!checkCollision(4))
                destroy();
        }
        else {
            updateBounds(0);
            // After the intro, params[2] is the horizontal speed in whole pixels per frame.
            posX += params[2] << 8;
            if (animBody.isDone())
                destroy();
        }
    }

    /**
     * Drops the parent link and picks the next state: kinds 0 and 3 go to the rising state 5, the
     * rest back to state 2. Kind 3 keeps its moveX.
     */
    private void resetLink() {
        parent = null;
        if (params[3] == 0)
            state = 5;
        else if (params[3] == 3)
            state = 5;
        else
            state = 2;
        if (params[3] != 3) {
            params[7] = GameScreen.player.leftDir;
            moveX = params[7];
        }
    }

    private void checkFocusRange() {
        if (GameScreen.player.carryTarget == this) {
            if (placeChild(92, posX + moveX, bounds[1]))
                linkParent();
        }
        else
            detachMount();
    }

    /**
     * State machine keyed on params[3] as the kind, with kind 3 handled separately throughout.
     */
    private void updateState() {
        if (isActiveTrigger())
            return;
        // States: 0 init, 1 waiting for pickup, 2 following, 3 and 4 carried, 5 rising then
        // removed.
        switch (state) {
            case 0:
                if (params[3] == 3)
                    state = 1;
                else {
                    state = 2;
                    params[7] = GameScreen.player.leftDir;
                    moveX = params[7];
                }
                break;
            case 1:
                if (params[3] != 3 && GameScreen.player.child2 == null
                        && GameScreen.rectIntersects(GameScreen.player.bodyBox, bounds)) {
                    if (placeChild(92, posX, bounds[1]))
                        linkParent();
                    if (GameScreen.isKeyDown(1)) {
                        GameScreen.player.addGrabbed(this);
                        detachMount();
                    }
                }
                else if (params[3] != 3)
                    if (placeChild(34, posX, bounds[1]))
                        linkParent();
                break;
            case 2:
                checkFocusRange();
                if (params[3] == 3) {
                    posX = GameScreen.player.posX;
                    posY = GameScreen.player.posY;
                }
                else {
                    params[7] = GameScreen.player.leftDir;
                    moveX = params[7];
                    // Dead zone around the screen centre; outside it a force of plus or minus 512
                    // (two pixels in 8.8) pushes back toward the centre.
                    if (screenX > ScreenConstants.CENTER_X - Constants.DEAD_ZONE
                            && screenX < ScreenConstants.CENTER_X + Constants.DEAD_ZONE)
                        forceX = 0;
                    else if (screenX < ScreenConstants.CENTER_X - Constants.DEAD_ZONE - 2)
                        forceX = 512;
                    else if (screenX > ScreenConstants.CENTER_X - Constants.DEAD_ZONE + 2)
                        forceX = -512;
                    else
                        forceX = 0;
                    applySpeed();
                }
                break;
            case 4:
                if (sprite.isDone()) {
                    setAnim(1, -1);
                    state = 3;
                }
                // falls through: the carried-state update also runs while the animation plays
            case 3:
                checkFocusRange();
                if (GameScreen.player.child2 == this) {
                    // During player state 68 the carried object holds its place instead of
                    // following.
                    if (GameScreen.player.state != 68) {
                        posX = GameScreen.player.posX;
                        posY = GameScreen.player.posY;
                    }
                    // Kind 2 lasts params[4] frames while carried. Kind 3 counts down only once
                    // the player's params[2] has reached zero.
                    if (params[3] == 2) {
                        if (--params[4] <= 0)
                            state = 5;
                    } else if (params[3] == 3) {
                        if (GameScreen.player.params[2] <= 0 && --params[4] <= 0)
                            state = 5;
                    }
                } else if (parent != null) {
                    posX = parent.posX;
                    posY = parent.posY;
                }
                else {
                    // Losing both carrier and parent ends kind 3, but returns other kinds to
                    // waiting.
                    if (params[3] == 3)
                        state = 5;
                    else
                        state = 1;
                }
                break;
            case 5:
                if (animBody == null) {
                    animBody = new Sprite(GameScreen.sprites[3], screenX, screenY);
                    animBody.setAnim(66, -1);
                }
                // heightOffset climbs by STEP_SPEED each frame, and removal happens once its
                // magnitude is within one step of zero. This assumes the offset starts negative
                // and on the opposite side of zero.
                heightOffset += Constants.STEP_SPEED;
                if (GameScreen.player.child2 == this)
                    GameScreen.player.heightOffset = heightOffset;
                if (Math.abs(heightOffset) <= Constants.STEP_SPEED) {
                    if (params[3] == 3) {
                        if (GameScreen.player.child2 == this) {
                            // The carrier must be cleared in the same frame the object is
                            // destroyed, or the player would keep a dangling child2.
                            GameScreen.player.takeHit(this, 30, 13);
                            GameScreen.player.child2 = null;
                            GameScreen.player.heightOffset = 0;
                        }
                    }
                    else if (GameScreen.player.child2 == this) {
                        // Assumes parent is set whenever a non-kind-3 object is carried here.
                        posX = parent.posX;
                        posY = parent.posY;
                        GameScreen.player.takeHit(this, 9999, 13);
                        GameScreen.player.child2 = null;
                        GameScreen.player.heightOffset = 0;
                    }
                    GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 64);
                    GameScreen.createActor(posX, posY, 21, 10);
                    destroy();
                }
                applySpeed();
                break;
        }
    }

    /**
     * Saves the tile state of all three objects first so that screenX is current before the
     * distances are compared. Assumes player.child2 is not null.
     */
    private boolean isNearTarget() {
        GameScreen.player.saveTile();
        GameScreen.player.child2.saveTile();
        saveTile();
        return (GameScreen.absValue(GameScreen.player.child2.screenX - screenX) <= Constants.NEAR_DIST);
    }

    private void updateMain() {
        if (GameScreen.hasFlagBit22()) {
            switch (state) {
                case 0:
                    screenY = 0;
                    // Shift binds looser than plus, so the whole sum screenY plus the random value
                    // is shifted into fixed point.
                    posY = screenY + Sprite.getCellY(1) << 8;
                    moveX = Constants.SPEED_REST;
                    addFlag(4);
                    transitionStateD(6);
                    break;
                case 3:
                    // Force is signed by how moveX compares with the rest speed, easing it back
                    // toward rest.
                    forceX = (moveX == Constants.SPEED_REST) ? 0 : ((moveX > Constants.SPEED_REST) ? Constants.SPEED_UP : Constants.SPEED_DOWN);
                    if (this.isNearTarget()) {
                        transitionStateD(7);
                    }
                    break;
                case 5:
                    forceX = Constants.SPEED_DOWN;
                    // States 5 and 6 use params 2/3 and 4/5 as counter/limit pairs; each counter
                    // resets when it reaches its limit.
                    params[2] += GameScreen.fadeStep2;
                    if (params[2] >= params[3]) {
                        params[2] = 0;
                        transitionStateD(3);
                    }
                    break;
                case 6:
                    forceX = Constants.SPEED_UP;
                    params[4] += GameScreen.fadeStep2;
                    if (params[4] >= params[5]) {
                        params[4] = 0;
                        transitionStateD(3);
                    }
                    break;
                case 7:
                    if (this.isNearTarget()) {
                        if (animBody == null) {
                            animBody = new Sprite(GameScreen.sprites[29], screenX, screenY);
                            animBody.setAnim(3, -1);
                            GameScreen.selectCameraTarget(11);
                        }
                        if (effect == null) {
                            effect = new Sprite(GameScreen.sprites[29], screenX, screenY);
                            effect.setAnim(17, -1);
                        }
                        if (GameScreen.frameCount % Constants.PULSE_PERIOD == 0) {
                            params[8] += Constants.PULSE_STEP;
                            GameScreen.selectCameraTarget(11);
                        }
                        // Once the pulse saturates at PULSE_MAX, both sprites are dropped and
                        // state restarts at 0 before syncing to params[9]. The early return skips
                        // the clamp and placement below.
                        if (params[8] >= Constants.PULSE_MAX) {
                            params[8] = Constants.PULSE_MAX;
                            animBody = null;
                            effect = null;
                            transitionStateD(0);
                            syncTo(params[9], false);
                            return;
                        } else if (GameScreen.player.child2 != null && GameScreen.player.child2.animBody != null) {
                            GameScreen.player.child2.animBody.setAnim(185, -1);
                        }
                    } else {
                        animBody = null;
                        effect = null;
                        if (GameScreen.player.child2 != null && GameScreen.player.child2.animBody != null) {
                            GameScreen.player.child2.animBody.setAnim(184, -1);
                        }
                    }
                    // The dwell counter in params[6] runs whether or not the target is near; when
                    // it expires, state 5 or 6 is chosen at random.
                    params[6] += GameScreen.fadeStep2;
                    if (params[6] >= params[7]) {
                        params[6] = 0;
                        if (GameScreen.randomChance()) {
                            transitionStateD(5);
                        } else {
                            transitionStateD(6);
                        }
                        animBody = null;
                        effect = null;
                    }
                    moveX = Constants.SPEED_REST;
                    break;
            }
            // Clamping happens after every state, so no state can push moveX outside MIN_SPEED to
            // MAX_SPEED.
            moveX = GameScreen.clamp(moveX, Constants.MIN_SPEED, Constants.MAX_SPEED);
            applySpeed();
            saveTile();
            // Horizontal position is bounded to between minus HALF_WIDTH and twice HALF_WIDTH.
            if (screenX <= -Constants.HALF_WIDTH) {
                screenX = -Constants.HALF_WIDTH;
            } else if (screenX >= Constants.HALF_WIDTH << 1) {
                screenX = Constants.HALF_WIDTH << 1;
            }
            restoreTile();
            // When no longer overlapping the blocked area, a child is placed just inside the
            // nearer edge: 25 on the left, 26 on the right.
            if (!GameScreen.rectIntersects(bounds, GameScreen.blockedIds)) {
                int i;
                int j;
                if (screenX <= 0) {
                    i = GameScreen.blockedIds[0] + Constants.EDGE_OFFSET;
                    j = 25;
                } else {
                    i = GameScreen.blockedIds[2] - Constants.EDGE_OFFSET;
                    j = 26;
                }
                if (placeChild(j, i, boxMax(GameScreen.blockedIds) - Constants.EDGE_MARGIN)) {
                    linkParent();
                }
            } else {
                detachMount();
            }
        } else {
            saveTile();
            switch (state) {
                case 0:
                    screenX = Constants.SPAWN_X;
                    screenY = Constants.SPAWN_Y;
                    params[0] = params[1];
                    transitionStateD(1);
                    break;
                case 1:
                    screenX = Constants.SPAWN_X;
                    screenY += Constants.FALL_SPEED;
                    if (screenY >= 0) {
                        transitionStateD(3);
                    }
                    break;
                case 2:
                    screenX = Constants.SPAWN_X;
                    screenY -= Constants.FALL_SPEED;
                    if (screenY <= Constants.SPAWN_Y) {
                        transitionStateD(0);
                        addFlag(32);
                    }
                    break;
                case 3:
                    screenX = Constants.HIDDEN_X;
                    screenY = 0;
                    if (GameScreen.hasFlagBit21()) {
                        animBody = null;
                        if (GameScreen.player.state == 60) {
                            transitionStateD(2);
                            break;
                        }
                        // params[0] counts ready frames up to params[1], which starts at params[1]
                        // through state 0. So the first ready frame moves on almost at once, and
                        // later cycles wait the full count.
                        if (++params[0] >= params[1]) {
                            transitionStateD(4);
                            params[0] = 0;
                        }
                    } else {
                        GameScreen.setCursor(GameScreen.toScreenX(ScreenConstants.CENTER_X), GameScreen.cursorSprite2.posY);
                        break;
                    }
                    break;
                case 4:
                    screenX = Constants.HIDDEN_X;
                    screenY = 0;
                    if (animBody == null) {
                        animBody = new Sprite(GameScreen.sprites[29], screenX, screenY);
                        animBody.setAnim(2, 1);
                        GameScreen.selectCameraTarget(11);
                    }
                    // The intro animation plays once; player state 60 aborts it back to state 2
                    // before advanceStep runs.
                    if (animBody != null && animBody.isDone()) {
                        if (GameScreen.player.state == 60) {
                            transitionStateD(2);
                            break;
                        } else {
                            animBody.setAnim(3, -1);
                            GameScreen.setCursor(GameScreen.toScreenX(ScreenConstants.CENTER_X), GameScreen.tileToPixelY(Constants.MENU_OFFSET + 0));
                        }
                        GameScreen.triggerEventActor();
                        transitionStateD(3);
                    }
                    break;
            }
            restoreTile();
        }
    }


    private boolean isParamFlagSet() {
        return params[18] == 1;
    }

    /**
     * Only player states 28 and 22 open an attack, and only when nothing is already held in
     * child2. State 22 swaps in power level 27 instead of 28.
     */
    private void tryAttack() {
        if (child2 == null) {
            if (GameScreen.player.state != 28
                    && GameScreen.player.state != 22)
                return;
            Actor localActor = findTargetEntity(0);
            if (localActor != null) {
                int i = getAttackPower(28);
                if (GameScreen.player.state == 22)
                    i = getAttackPower(27);

                switch (type) {
                    case 27:
                        if (isInterruptible())
                            receiveHit(localActor, i, 4608);
                        break;
                    case 30:
                        if (isOnFloor())
                            hitNeighbour(localActor, i, 4608);
                        break;
                    case 31:
                        if (canSlide())
                            applyHitTo(localActor, i, 4608);
                        break;
                }

            }
        }
    }

    private int getBonus() {
        int i = 0;
        // The 1000 bonus needs all three conditions: state 29, riding on this object, and a
        // nonzero counter 0.
        if ((GameScreen.player.state == 29) && (GameScreen.player.target == this)
                && (GameScreen.player.getSlotType(0) != 0)) {
            i = 1000;
            GameScreen.setShake(4, 4, 5);
        }
        return i;
    }

    private boolean tryGrab() {
        if (GameScreen.player.state == 30) {
            if (GameScreen.player.target == this) {
                updateBounds(0);
                // An all-zero hit box means the player has no active hit this frame, so the
                // overlap test is skipped.
                if ((!GameScreen.isZeroRect(GameScreen.player.hitBox))
                        && (GameScreen.rectIntersects(bodyBox, GameScreen.player.hitBox))) {
                    setPhase(0x1);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFrameThree() {
        return this.frame == 3;
    }

    private boolean hasKind5() {
        return this.params[24] == 5;
    }

    private boolean hasKind2() {
        return this.params[24] == 2;
    }

    private boolean hasKind3() {
        return this.params[24] == 3;
    }

    private boolean canBlockAttack() {
        return this.params[24] == 6;
    }

    private boolean inAlertRange() {
        if (GameScreen.player.state == 15) {
            return false;
        }
        int i = GameScreen.objectDistance(this, this.target);
        int j = getAngleToFocus();
        // Near range accepts three angle windows and far range two others. ANGLE_A, B, C and F are
        // shared as window edges, so a boundary angle can count in both ranges.
        return (((i <= MenuConstants.ALERT_NEAR)
                && (((j >= Constants.ANGLE_A) && (j <= Constants.ANGLE_B)) || ((j >= Constants.ANGLE_C) && (j <= Constants.ANGLE_D))
                        || ((j >= Constants.ANGLE_E) && (j <= Constants.ANGLE_F))))
                || ((i <= MenuConstants.ALERT_FAR)
                        && (((j >= Constants.ANGLE_F) && (j <= Constants.ANGLE_A)) || ((j >= Constants.ANGLE_B) && (j <= Constants.ANGLE_C)))));
    }

    /**
     * Kinds 3 and 6 are never on the floor; otherwise the listed airborne or stunned states rule
     * it out.
     */
    private boolean isOnFloor() {
        return !this.hasKind3() && !this.canBlockAttack()
                ? ((this.state != 8) && (this.state != 9) && (this.state != 14)
                        && (this.state != 16) && (this.state != 17)
                        && (this.state != 18) && (this.state != 19))
                : false;
    }

    private void tickHit() {
        this.updateBounds(2);
        if (!GameScreen.isZeroRect(this.hitBox)) {
            if (this.state == 27) {
                int i = this.getAngleToFocus();
                GameScreen.enableShots(true);
                GameScreen.createSprite(21, i, this.hitBox[0], this.hitBox[1], this.depth, this.posX, this.posY, false,
                        0);
            } else if (this.params[10] == 2) {
                spawnProjectile(59, this.target.posX, this.target.posY + GameScreen.toFixed(this.target.heightOffset));
            } else if (GameScreen.rectIntersects(this.hitBox, this.target.bodyBox)) {
                // States 10 and 17 deliver reaction 13 instead of 12.
                if ((this.state != 10) && (this.state != 17)) {
                    onAttacked(this.target, getAttackPower(20), 12, 20);
                } else {
                    onAttacked(this.target, getAttackPower(20), 13, 20);
                }
            }
        }
    }

    /**
     * Base limit 1024, or 768 when slowed. State 17 and state 3 override both to 512 and 256.
     */
    private int getSpeedLimit() {
        int i = 1024;
        if (this.isChargeReady()) {
            i = 768;
        }
        if (this.state == 17) {
            i = 512;
        } else if (this.state == 3) {
            i = 256;
        }
        return i;
    }

    private void runBehavior() {
        int res;
        int d;
        int j;

        // Flagged actors, actors whose animation update returns true, and active triggers skip all
        // behaviour this frame.
        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // While params[27] is 0 and the state is not 0, the only work done is to wait for a
            // hit with id 4. That hit sets params[27] to 1, and the full behaviour starts on the
            // next frame.
            if (params[27] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[27] = 1;
                    return;
                }
            } else {
                target = GameScreen.player;
                if (isAttackReady()) {
                    updateShooter();
                    tryAttack();
                    res = tryInteract();
                    // Results 1 and 4 end the actor when its health is gone. Result 4 with no
                    // child destroys it on the spot after applying the hit at its position;
                    // otherwise it plays state 20.
                    if (res == 1 || res == 4) {
                        if (params[1] <= 0) {
                            if (res == 4 && child2 == null) {
                                applyHit(posX, posY);
                                destroy();
                                return;
                            }
                            startAnim(20);
                        }
                    } else if (res == 2) {
                        startAnim(2);
                    }
                }
                // An actor with no health left (params[1] <= 0) outside the death-like states 5,
                // 13, 20 and 24 is pushed into state 20. So every later case runs with positive
                // health, or in one of those states.
                if (state != 20 && state != 5 && state != 24 && state != 13 && params[1] <= 0) {
                    startAnim(20);
                }
                switch (state) {
                    case 0:
                        if (params[7] > 0) {
                            animation = new ScriptRunner();
                            animation.start(ScriptRunner.indexOfId(params[7]));
                            animation.restart();
                        }

                        if (hasKind5()) {
                            startAnim(29);
                            break;
                            
                        }
                        // The idle counter starts full, so state 1 gets past its params[11] >=
                        // params[12] check on the first tick.
                        params[11] = params[12];
                        if (params[24] != 0) {
                            if (hasKind2() || hasKind3() || canBlockAttack()) {
                                if (params[24] == 2) {
                                    // params[24] == 2 uses the full lift height, and any other
                                    // nonzero mount type uses the low one.
                                    d = Constants.liftHeight;
                                } else {
                                    d = Constants.lowLiftHeight;
                                }
                                // A child is created only once. A non-negative params[30] reuses
                                // an existing actor with that id, and a negative value spawns a
                                // new one at this actor's position.
                                if (child2 == null) {
                                    if (params[30] >= 0) {
                                        child2 = GameScreen.findActor(params[30]);
                                        child2.parent = this;
                                    } else {
                                        child2 = spawnChild(posX, posY, 1, true);
                                    }
                                    if (params[24] == 3) {
                                        child2.params[3] = 3;
                                    }
                                }
                                this.heightOffset = d;
                                // The child takes the same height offset and state 3, so both are
                                // drawn at the same lift.
                                child2.heightOffset = this.heightOffset;
                                child2.state = 3;
                                if (hasKind3() || hasKind2()) {
                                    if (GameScreen.player.state == 74) {
                                        // While the player is in state 74 the counter starts at
                                        // -26, so state 1 waits 26 more ticks before it acts.
                                        params[11] = -26;
                                    } else {
                                        params[11] = 0;
                                    }
                                } else if (canBlockAttack()) {
                                    startAnim(28);
                                    this.screenX = 0;
                                    this.restoreTile();
                                    break;
                                }
                                startAnim(1);
                                break;
                            }
                            startAnim(1);
                            break;
                        }
                        startAnim(6);
                        break;
                    case 1:
                        // The counter increments before the compare. With params[11] = 0 and
                        // params[12] = 30, the actor acts on the 30th tick.
                        if (++params[11] >= params[12]) {
                            if (params[24] == 0) {
                                // The special attack (16) needs all of the following: ammo left in
                                // params[26]; health at or below 90% of params[2], e.g. 90 of 100;
                                // params[10] not 2; and a 30% roll.
                                if ((frame == 2 || isFrameThree()) && params[10] != 2
                                        && params[26] > 0
                                        && params[1] <= (params[2] * 9 / 10)
                                        && GameScreen.randomRange(0, 100) < 30) {
                                    startAnim(16);
                                } else {
                                    startAnim(7); // APPROACH
                                }
                            } else if (hasKind2()) {
                                if (checkCollision(0)) {
                                    startAnim(15);
                                }
                            } else if (hasKind3()) {
                                startAnim(7);
                            } else if (!canBlockAttack() && params[24] == 4 && GameScreen.player.isHitting2()) {
                                startAnim(11);
                            }
                        }
                        break;
                    case 2:
                        // Shrinks params[4] in steps of 5 down to a floor of 40, e.g. 55 → 50 → 45
                        // → 40. Once the floor is reached, the next tick switches to state 3.
                        if (params[4] > 40) {
                            params[4] = params[4] - 5;
                            if (params[4] <= 40) {
                                params[4] = 40;
                            }
                        } else {
                            startAnim(3);
                        }
                        break;
                    case 3:
                        if (placeChild(129, posX, bounds[1])) {
                            linkParent();
                        }

                        if (tryGrab()) {
                            startAnim(5);
                            detachMount();
                            break;
                        } else {
                            params[28] += 1;
                            // After 150 ticks in state 3 without the player coming in range, the
                            // actor gives up, goes to state 4 and drops its mount.
                            if (params[28] >= 150) {
                                startAnim(4);
                                detachMount();
                                break;
                            } else {
                                params[29] += 1;
                                // A new random diagonal direction is chosen every wanderInterval
                                // ticks. A blocked step sets the counter to the interval, so a new
                                // direction is picked on the next tick.
                                if (params[29] >= MenuConstants.wanderInterval) {
                                    params[29] = 0;
                                    int randFlag;
                                    randFlag = (GameScreen.randomChance()) ? 1 : -1;
                                    moveX = randFlag * getMoveSpeed();
                                    randFlag = (GameScreen.randomChance()) ? 1 : -1;
                                    moveY = randFlag * getMoveSpeed();
                                    setFacing(moveX < 0);
                                } else if (!tryMoveStep()) {
                                    params[29] = MenuConstants.wanderInterval;
                                }
                                break;
                            }
                        }

                    case 4:
                        // Grows params[4] back to 100 in steps of 5, the reverse of state 2, then
                        // returns to idle with a full counter.
                        if (params[4] < 100) {
                            params[4] = params[4] + 5;
                            if (params[4] >= 100) {
                                params[4] = 100;
                            }
                        } else {
                            params[11] = params[12];
                            params[4] = 100;
                            startAnim(1);
                        }
                        break;
                    case 5:
                    case 13:
                    case 20:
                        int n2;
                        // An actor with no data id fires its trigger once, while params[25] is 1.
                        // Otherwise params[25] is a sync point, and -1 marks it as done.
                        if (dataId == -1) {
                            if (params[25] == 1) {
                                params[25] = 0;
                                randomizeState();
                            }
                        } else if (syncTo(params[25], true)) {
                            params[25] = -1;
                        }

                        if (sprite.isDone()) {
                            depth = target.depth - 1;
                            if (child2 == null) {
                                params[31] += 1;
                                // An actor without a child is removed despawnDelay ticks after its
                                // death animation ends. params[31] counts those ticks.
                                if (params[31] >= MenuConstants.despawnDelay) {
                                    destroy();
                                }
                            }
                        }
                        if (hasKind2() || hasKind3()) {
                            // Steps the lift height by liftStep each tick and snaps it to 0 once
                            // its magnitude is within one step, so a negative offset settles at
                            // exactly 0.
                            heightOffset = heightOffset + Constants.liftStep;
                            n2 = heightOffset;
                            int n3;
                            if (n2 < 0) {
                                n3 = -n2;
                            } else {
                                n3 = n2;
                            }
                            // On every such tick, the child, if present, is released and dropped.
                            // With no child the actor is destroyed as soon as checkCollision(4)
                            // fails.
                            if (n3 <= Constants.liftStep) {
                                heightOffset = 0;
                            }
                            if (child2 != null) {
                                child2.resetLink();
                                child2 = null;
                                resetPlayState();
                            } else if (!checkCollision(4)) {
                                destroy();
                            }
                        }
                        break;
                    case 6:
                        lookAt(target.posX, target.posY);
                        if (!checkCollision(0)) {
                            hasNear(target.posX, target.posY, getMoveSpeed());
                            break;
                        } else {
                            clearPath();
                            startAnim(7);
                            break;
                        }
                    case 7:
                        lookAt(target.posX, target.posY);
                        if (!checkCollision(0)) {
                            clearPath();
                            startAnim(6);
                            break;
                        } else {
                            if (params[10] == 2) {
                                boolean moved = hasNear(target.posX, target.posY, getMoveSpeed());
                                if (GameScreen.objectDistance(this, target) <= MenuConstants.attackRange) {
                                    startAnim(15);
                                }
                            } else if (hasKind3()) {
                                int[] targetPos = findClearPosition(target, 6);
                                // Moves at speed 1024 toward the point returned by
                                // getApproachPoint(target, 6). Reaching it starts state 27.
                                res = hasNear(targetPos[0], targetPos[1], 1024) ? 1 : 0;
                                if (res != 0) {
                                    startAnim(27);
                                }
                            } else {
                                int[] targetPos = findClearPosition(target, 3);
                                boolean moved = hasNear(targetPos[0], targetPos[1], getMoveSpeed());
                                boolean shouldDodge = false;
                                // A dodge needs line of sight (or frame 1) and params[10] not
                                // equal to 2. It then fires with an 8% roll, only when the
                                // horizontal distance lies between minAttackRange and attackRange
                                // and the vertical gap is at most two cell widths.
                                if ((frame != 1 && !isFrameThree()) || params[10] == 2) {
                                    shouldDodge = false;
                                } else {
                                    int dice = GameScreen.randomRange(0, 100);
                                    int distX = GameScreen.objectDistance(this, target);
                                    int distY = GameScreen.absValue(target.screenY - screenY);
                                    if (distX <= MenuConstants.attackRange && distX >= MenuConstants.minAttackRange
                                            && distY <= (Constants.cellWidth << 1)) {
                                        shouldDodge = dice < 8;
                                    }
                                }

                                if (shouldDodge) {
                                    startAnim(8);
                                } else if (moved) {
                                    startAnim(14);
                                }
                            }
                            break;
                        }
                    case 8:
                        if (sprite.isDone()) {
                            n2 = 0;
                            params[20] = n2;
                            startAnim(9);
                        }
                        break;
                    case 9:
                        params[20] += 1;
                        if (params[20] >= params[21]) {
                            startAnim(10);
                        }
                        break;
                    case 10:
                        // Ten-step jump along the curve through points (params[14..15]),
                        // (params[16..17]), (params[18..19]). Step n uses parameter n * unitScale
                        // / 10, so step 10 reaches unitScale, the end point.
                        params[13]++;
                        if (params[13] <= 10) {
                            GameScreen.computeBezierPoint(params[14], params[15], params[16], params[17], params[18],
                                    params[19], params[13] * GameScreen.unitScale / 10);
                                    
                            // lerpPoints leaves its result in GameScreen.offsetX2/offsetY2. Here
                            // the result is converted to fixed point and stored in posX/posY.
                            posX = GameScreen.toFixed(GameScreen.offsetX2);
                            
                            posY = GameScreen.toFixed(GameScreen.offsetY2);
                            
                        } else {
                            tickHit();
                            if (sprite.isDone()) {
                                params[11] = 0;
                                startAnim(1);
                            }
                        }
                        break;
                    case 11:
                        lookAt(target.posX, target.posY);
                        params[13]++;
                        // Same ten-step curve as state 10, but written to screen coordinates. It
                        // ends early in state 12 when the bodies overlap, checked after both boxes
                        // are refreshed.
                        if (params[13] <= 10) {
                            GameScreen.computeBezierPoint(params[14], params[15], params[16], params[17], params[18],
                                    params[19], params[13] * GameScreen.unitScale / 10);
                                    
                            this.screenX = GameScreen.offsetX2;
                            this.screenY = GameScreen.offsetY2;
                            this.restoreTile();
                            target.updateBounds(0);
                            updateBounds(0);
                            
                            if (GameScreen.rectIntersects(this.bodyBox, target.bodyBox)) {
                                startAnim(12);
                                break;
                            }
                        } else {
                            startAnim(12);
                        }
                        break;
                    case 12:
                        setFacing(GameScreen.player.isMirrored());
                        GameScreen.player.setInputEnabled(false);
                        if (GameScreen.isEffectDone()) {
                            GameScreen.setEffect(2, GameScreen.toScreenX(posX), GameScreen.toScreenY(posY));
                        }
                        // In phase 1 the grab ends: the transition is finished, player input is
                        // locked and the state goes to 13. Otherwise this actor stays stuck to the
                        // target and damages it every 13th frame.
                        if (GameScreen.updateEffect() == 1) {
                            GameScreen.clearEffect();
                            GameScreen.player.setInputEnabled(true);
                            startAnim(13);
                        } else {
                            this.depth = target.depth + 1;
                            target.updateBounds(0);
                            // Follows the target's next x (position plus motion) and the bottom
                            // edge of its body box.
                            this.posX = target.posX + target.moveX;
                            this.posY = target.bodyBox[3];
                            // frameCount % 13 == 0 limits the damage to one hit every 13 frames.
                            if (GameScreen.frameCount % 13 == 0) {
                                onAttacked(target, 15, 0, 20);
                            }
                        }
                        break;
                    case 14:
                    case 27:
                        tickHit();
                        if (sprite.isDone()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 15:
                        tickHit();
                        if (sprite.isDone()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 16:
                        lookAt(target.posX, target.posY);
                        if (sprite.isDone()) {
                            startAnim(17);
                        }
                        break;
                    case 17:
                        if (GameScreen.frameCount % 5 == 0) {
                            GameScreen.selectCameraTarget(42);
                        }
                        hasNear(target.posX, target.posY, getMoveSpeed());
                        tickHit();
                        // params[26] is the special-attack budget; it drops by 1 every tick of
                        // state 17. The attack ends at 0, and state 1 then stops choosing state
                        // 16.
                        params[26]--;
                        if (params[26] <= 0) {
                            startAnim(18);
                        }
                        break;
                    case 18:
                        if (sprite.isDone()) {
                            params[11] = 0;
                            startAnim(1);
                        }
                        break;
                    case 19:
                        if (child2 == null) {
                            tryMoveStep();
                        }
                        followCarrier();
                        if (sprite.isDone()) {
                            startAnim(1);
                            moveX = 0;
                        }
                        break;
                    case 21:
                        if (getParentIndex() > 0) {
                            GameScreen.resetScale();
                        }
                        if (sprite.isDone()) {
                            params[3] = 0;
                            startAnim(1);
                        }
                        break;
                    case 22:
                        if (sprite.isDone()) {
                            startAnim(23);
                        }
                        break;
                    case 23:
                        if (GameScreen.player.pickTarget == this) {
                            moveSideways(97);
                        } else {
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        // A hit counted before the animation ends defeats the actor: health drops
                        // to 0 and the level and counters[0] are increased. If no hit lands before
                        // the animation ends, state 25 follows.
                        if (!sprite.isDone()) {
                            res = getBonus();
                            if (res > 0) {
                                GameScreen.setLimit(4);
                                params[1] = 0;
                                params[5] = 1;
                                startAnim(24);
                                detachMount();
                                GameScreen.runningScore += 50;
                                GameScreen.counters[0] = 1 + GameScreen.counters[0];
                                GameScreen.bonusVisible = false;
                                detachMount();
                            }
                        } else {
                            startAnim(25);
                            GameScreen.bonusVisible = false;
                            detachMount();
                        }
                        break;
                    case 24:
                        if (sprite.isDone()) {
                            GameScreen.resetScale();
                            state = 20;
                        }
                        break;
                    case 25:
                        if (sprite.isDone()) {
                            startAnim(1);
                        }
                        break;
                    case 26:
                        tryMoveStep();
                        // Brakes moveX by 512 each tick toward 0. From 2048 it becomes 1536, then
                        // 1024, then 512, and then the next check sets it to 0.
                        moveX += moveX > 0 ? -512 : 512;
                        followCarrier();
                        if (GameScreen.absValue(moveX) <= GameScreen.absValue(512)) {
                            moveX = 0;

                            if (params[1] <= 0) {
                                GameScreen.runningScore += 50;
                                GameScreen.counters[0] = 1 + GameScreen.counters[0];
                                state = 20;
                            } else if (sprite.isDone()) {
                                startAnim(23);
                            }
                        }
                        break;
                    case 28:
                        setFacing(false);
                        this.screenX += Constants.cellWidth / 5;
                        this.restoreTile();
                        // The actor slides right by a fifth of a cell per tick and is destroyed
                        // once it is two cells past the right screen edge.
                        if (this.screenX >= Constants.screenWidth + (Constants.cellWidth << 1)) {
                            this.destroy();
                        }
                        break;
                    case 29:
                        params[20] -= 1;
                        if (params[20] <= 0) {
                            startAnim(30);
                        }
                        break;
                    case 30:
                        if (inAlertRange()) {
                            startAnim(31);
                        } else {
                            params[11] -= 1;
                            if (params[11] <= 0) {
                                startAnim(29);
                            }
                        }
                        break;
                    case 31:
                        params[33] += 1;
                        // Holds for holdDuration ticks. Thirteen ticks during which
                        // canBlockAttack2 holds end the run; both counters reset when the hold
                        // expires.
                        if (params[33] >= MenuConstants.holdDuration) {
                            startAnim(29);
                            params[33] = 0;
                            params[34] = 0;
                        }
                        if (inAlertRange()) {
                            params[34] += 1;
                            if (params[34] >= 13) {
                                GameScreen.enterState20();
                            }
                        }
                        break;
                }
                // Runs after every state, except the cases that return early.
                findCarrier();
                if (hasKind2()) {
                    lookAt(target.posX, target.posY);
                    if (GameScreen.hasFlagBit22()) {
                        updateCell();
                        if (state != 15) {
                            // The horizontal anchor switches every 100 frames, over a 200-frame
                            // cycle, between a quarter of the screen width and a second point, and
                            // the actor drifts toward it.
                            if (GameScreen.frameCount % 200 < 100) {
                                j = Constants.screenWidth / 4;
                            } else {
                                j = ScreenConstants.centerX;
                            }
                            if (screenX < j) {
                                forceX = 2;
                            } else if (screenX > j) {
                                forceX = -2;
                            } else {
                                forceX = 0;
                            }
                        }
                        // When the player is visible the drift is 2 pixels a tick in screen space.
                        // Otherwise it is ±512 in the speed units applied by applySpeed, following
                        // the player's move hint.
                        screenX += forceX;
                        restoreTile();
                    } else {
                        params[32] = GameScreen.player.moveX;
                        moveX = params[32];
                        if (state != 15) {
                            if (GameScreen.frameCount % 200 < 100) {
                                j = Constants.screenWidth / 4;
                            } else {
                                j = Constants.screenWidth / 4 + ScreenConstants.centerX;
                            }
                            if (screenX < j) {
                                forceX = 512;
                            } else if (screenX > j) {
                                forceX = -512;
                            } else {
                                forceX = 0;
                            }
                        }
                        applySpeed();
                    }
                }
                // Chasing is skipped in state 23 and when health is gone.
                if (state != 23 && params[1] > 0) {
                    updateChase();
                }
            }
        }
    }

    private boolean isDucking() {
        return frame == 1;
    }

    private boolean isDisabled() {
        return params[10] == 6;
    }

    /**
     * True only when the player is not in state 15, the target is within strikeRange, and the
     * state-specific test passes: state 22 needs an angle inside the front arc, state 21 needs to
     * face the target, and state 23 has no extra test.
     */
    private boolean isInStrikeRange() {
        boolean res;
        int angle;
        int dist;
        res = false;
        if (GameScreen.player.state != 15) {
            dist = GameScreen.objectDistance(this, target);
            if (state == 22) {
                angle = getAngleToFocus();
                if (dist <= ActorConstants.strikeRange) {
                    if (angle >= AngleConstants.frontMin && angle <= AngleConstants.frontMax) {
                        res = true;
                    }
                }
            } else if (state == 21) {
                if (dist <= ActorConstants.strikeRange) {
                    if (isFacingToward(target)) {
                        res = true;
                    }
                }
            } else if (state == 23 && dist <= ActorConstants.strikeRange) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Builds a nine-entry spawn record of type 19 and creates the actor from it. Positions are
     * stored shifted right by 8 bits, e.g. 2560 → 10. The state and animation are set only for
     * kind 10. The result can be null.
     */
    private static Actor createAt(int animId, int kind, int initialState, int x, int y, int extra, int data) {
        short[] spawnParams;
        Actor actor;

        spawnParams = new short[9];
        spawnParams[0] = 19;
        spawnParams[1] = -1;
        spawnParams[2] = (short) (x >> 8);
        spawnParams[3] = (short) (y >> 8);
        spawnParams[5] = (short) animId;
        spawnParams[4] = (short) kind;
        spawnParams[6] = 0;
        spawnParams[7] = (short) data;

        actor = create(19, spawnParams);
        if (actor != null) {
            if (kind == 10) {
                    actor.state = initialState;
                    actor.setAnim(animId, 1);

            }
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Clamps a point into the carrier's bounds2 rectangle, but only when the carrier has type 38.
     * Any other carrier, or none, leaves the point unchanged.
     */
    private void applyParentOffset(int[] array) {
        if (carriedTarget != null && carriedTarget.type == 38) {
            array[0] = GameScreen.clamp(array[0], carriedTarget.bounds2[0], carriedTarget.bounds2[2]);
            array[1] = GameScreen.clamp(array[1], carriedTarget.bounds2[1], carriedTarget.bounds2[3]);
        }
    }

    private void beginChase() {
        onAttacked(target, 5, 0, 20);
    }

    /**
     * Sets up the jump curve used by states 7 and 9: start at the actor, a peak halfway to the
     * target and 80 units above the higher of the two, and an end one cell past the target on the
     * far side.
     */
    private void initTravel() {
        int direction;

        params[11] = 0;
        if (isParamFlagSet()) {
            params[12] = GameScreen.toScreenX(posX);
            params[13] = GameScreen.toScreenY(posY);

            params[14] = GameScreen.toScreenX((target.posX + posX) / 2);

            // A smaller y is higher on screen, so taking the smaller y and subtracting 80 puts the
            // peak above both actors.
            params[15] = GameScreen.toScreenY((posY <= target.posY ? posY : target.posY)) - 80;

            direction = (posX <= target.posX) ? Constants.cellWidth : -Constants.cellWidth;

            params[16] = direction + GameScreen.toScreenX(target.posX);

            params[17] = GameScreen.toScreenY(target.posY);

        } else {
            params[12] = GameScreen.fromFixed(posX);
            params[13] = GameScreen.fromFixed(posY);

            params[14] = GameScreen.fromFixed((target.posX + posX) / 2);

            params[15] = GameScreen.fromFixed((posY <= target.posY ? posY : target.posY)) - 80;

            direction = (posX <= target.posX) ? Constants.cellWidth : -Constants.cellWidth;

            params[16] = direction + GameScreen.fromFixed(target.posX);

            params[17] = GameScreen.fromFixed(target.posY);
        }
    }

    private void runSecondaryBehavior() {
        int delta;
        int dist;

        if (!isFlagged() && !updateAnimation() && !isActiveTrigger()) {
            // Same gate as in runBehavior, but params[10] is the wake flag here.
            if (params[10] == 0 && state != 0) {
                if (checkAttackHit(4)) {
                    params[10] = 1;
                    return;
                }
            } else {
                target = GameScreen.player;
                if (canRespond()) {
                    if ((tryInteract() == 1 && params[1] <= 0) || tryGrab()) {
                        startAnimWalk(11);
                    }
                }
                switch (state) {
                    case 0:
                        if (params[4] > 0) {
                            animation = new ScriptRunner();
                            animation.start(ScriptRunner.indexOfId(params[4]));
                            animation.restart();
                        }
                        params[7] = params[8];
                        startAnimWalk(1);
                        return;
                    case 1:
                        if (++params[7] >= params[8]) {
                            if (isParamFlagSet()) {
                                if (checkCollision(0)) {
                                    startAnimWalk(7);
                                }
                            } else {
                                startAnimWalk(3);
                            }
                        }
                        return;
                    case 2:
                        lookAt(target.posX, target.posY);
                        if (!GameScreen.rectIntersects(bounds, GameScreen.blockedIds)) {
                            hasNear(target.posX, target.posY, 1536);
                        } else {
                            clearPath();
                            startAnimWalk(3);
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        if (sprite.isDone()) {
                            startAnimWalk(5);
                        }
                        return;
                    case 5:
                        this.depth = target.depth + 1;
                        target.updateBounds(1);
                        this.posX = target.boxMinAt(1);
                        this.posY = target.boxMaxAt(1);
                        beginChase();
                        return;
                    case 6:
                        if (sprite.isDone()) {
                            startAnimWalk(7);
                        }
                        return;
                    case 7:
                        this.depth = this.depth + 1;
                        params[11] = params[11] + 1;
                        // Twelve-step curve. Step n uses n * unitScale / 12, and from step 8 a
                        // body overlap starts the grab in state 8. The depth bump of +1 each tick
                        // is undone on exit so the layering stays balanced.
                        if (params[11] <= 12) {
                            GameScreen.computeBezierPoint(params[12], params[13], params[14], params[15], params[16],
                                    params[17], params[11] * GameScreen.unitScale / 12);
                            if (isParamFlagSet()) {
                                this.screenX = GameScreen.offsetX2;
                                this.screenY = GameScreen.offsetY2;
                                this.restoreTile();
                            } else {
                                this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                                this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                            }
                            if (params[11] >= 8) {
                                target.updateBounds(0);
                                this.updateBounds(0);
                                if (GameScreen.rectIntersects(this.bodyBox, target.bodyBox)) {
                                    startAnimWalk(8);
                                    this.depth = this.depth - 1;
                                }
                            }
                        } else {
                            startAnimWalk(1);
                            params[7] = 0;
                            this.depth = this.depth - 1;
                        }
                        return;
                    case 8:
                        this.depth = target.depth + 1;
                        target.updateBounds(0);
                        // Pinned to the target's anchor 0, shifted by its motion, and the attack
                        // fires every tick while this state lasts; it then moves straight to state
                        // 9.
                        this.posX = target.boxMinAt(0) + target.moveX;
                        this.posY = target.boxMaxAt(0);
                        beginChase();
                        startAnimWalk(9);
                        return;
                    case 9:
                        this.depth = this.depth + 1;
                        params[11] = params[11] + 1;
                        if (params[11] <= 12) {
                            GameScreen.computeBezierPoint(params[12], params[13], params[14], params[15], params[16],
                                    params[17], params[11] * GameScreen.unitScale / 12);
                            if (isParamFlagSet()) {
                                this.screenX = GameScreen.offsetX2;
                                this.screenY = GameScreen.offsetY2;
                                this.restoreTile();
                            } else {
                                this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                                this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                            }
                        } else {
                            startAnimWalk(1);
                            params[7] = 0;
                            this.depth = this.depth - 1;
                        }
                        return;
                    case 10:
                        tryMoveStep();
                        if (sprite.isDone()) {
                            startAnimWalk(1);
                            resetPlayState();
                        }
                        return;
                    case 11:
                    case 12:
                        if (syncTo(params[9], true)) {
                            params[9] = -1;
                        }
                        if (sprite.isDone()) {
                            this.depth = target.depth - 1;
                        }
                        return;
                    default:
                        return;
                }
                // States 2 and 3 keep following the target.
                lookAt(target.posX, target.posY);
                // Reached only from states 2 and 3, which break instead of return. If not blocked
                // the actor walks again (state 2); if blocked it steps toward the target and grabs
                // when it is close.
                if (!GameScreen.rectIntersects(bounds, GameScreen.blockedIds)) {
                    startAnimWalk(2);
                } else {
                    dist = GameScreen.objectDistance(this, target);
                    delta = GameScreen.absValue(target.screenY - screenY);
                    hasNear(target.posX, target.posY, 1536);
                    if (dist <= OffsetConstants.grabRange && delta <= Constants.cellWidth
                            && GameScreen.isEffectDone()) {
                        startAnimWalk(6);
                    }
                }
            }
        }
    }

    /**
     * Appends the current position to the five-entry history shared by all actors. The array is
     * static, so a push from one actor shifts out entries written by another.
     */
    private void pushHistory() {
        for (int index = 0; index < 4; index++) {
            // Shifts the four newer entries one slot toward index 0, dropping the oldest, so slot
            // 4 (indices 16..19) always holds the newest sample. The copy must run from low to
            // high index; going the other way would overwrite entries before they are moved.
            positionHistory[index * 4] = positionHistory[(index + 1) * 4];
            positionHistory[index * 4 + 1] = positionHistory[(index + 1) * 4 + 1];
            positionHistory[index * 4 + 2] = positionHistory[(index + 1) * 4 + 2];
            positionHistory[index * 4 + 3] = positionHistory[(index + 1) * 4 + 3];
        }
        // The newest sample goes last, after the shift, into indices 16..19: x, y, tile column,
        // tile row.
        positionHistory[16] = this.posX;
        positionHistory[17] = this.posY;
        positionHistory[18] = getTileCol();
        positionHistory[19] = getParentIndex();
    }

    /**
     * Resets the whole shared history to the current position, for example before the first
     * pushHistory.
     */
    private void fillHistory() {
        for (int index = 0; index < 5; index++) {
            // Every one of the five slots gets the current position, so a later pushHistory shifts
            // in copies of this sample rather than stale positions.
            positionHistory[index * 4] = this.posX;
            positionHistory[index * 4 + 1] = this.posY;
            positionHistory[index * 4 + 2] = getTileCol();
            positionHistory[index * 4 + 3] = getParentIndex();
        }
    }

    private boolean isLowHealth() {
        return params[20] == 0;
    }

    private boolean isCritical() {
        return params[20] == 1;
    }

    private boolean isPhaseTwo() {
        return params[20] == 2;
    }

    private void updateEffects() {
        int flame, damage;
        // Applies each state's attack side effects: melee contact damage, two flame sprites,
        // damage while the player flashes, and effect or spawn bursts on particular frames.
        if (state == 4) {
            updateBounds(2);
            if (!GameScreen.isZeroRect(hitBox) && GameScreen.rectIntersects(hitBox, target.bodyBox)) {
                onAttacked(target, 25, 13, 20);
            }
        } else if (state == 13) {
            updateBounds(2);
            updateBounds(3);
            if (!GameScreen.isZeroRect(hitBox)) {
                flame = pathDirection(0);
                if (isFacingLeft()) {
                    // Mirrors the flame direction for actors facing left.
                    flame = AngleConstants.directionCount - flame;
                }
                GameScreen.createSprite(30, flame, hitBox[0], hitBox[1], this.depth, this.posX, this.posY, false, 0);
            }
            if (!GameScreen.isZeroRect(pathIndices)) {
                flame = pathDirection(1);
                if (isFacingLeft()) {
                    flame = AngleConstants.directionCount - flame;
                }
                GameScreen.createSprite(30, flame, pathIndices[0], pathIndices[1], this.depth, this.posX, this.posY,
                        false, 0);
            }
        } else if (state == 27) {
            if (GameScreen.player.canBeHit()) {
                onAttacked(target, 50, 13, 20);
            }
        } else if (state == 32) {
            if (getTileOffset() == 7) {
                damage = GameScreen.toFixed(Constants.cellWidth << 1);
                int bx = this.posX;
                int by1 = this.posY - damage;
                int by2 = this.posY;
                int by3 = damage + this.posY;

                GameScreen.createIconSprite(bx, by1, 33, isMirrored());
                GameScreen.createIconSprite(bx, by2, 33, isMirrored());
                GameScreen.createIconSprite(bx, by3, 33, isMirrored());
            }
        } else if (state == 33) {
            if (GameScreen.player.state == 44 && getTileOffset() == 4) {
                GameScreen.player.startFlight(GameScreen.player.posX, GameScreen.player.posY, GameScreen.player.endX,
                        GameScreen.player.endY);
            }
        } else if (state == 25 && getTileOffset() == 4) {
            GameScreen.selectCameraTarget(29);
            // Spawns four copies and moves each to random screen spots, keeping a margin of one
            // cell, while isBlockedAt reports the spawn cell type as blocked.
            for (int index = 0; index < 4; index++) {
                int spawnType;
                Actor spawned = createAt(109, 26, -1, this.posX, this.posY, 0, 20);

                spawned.setAnim(109, 1);
                spawned.addFlag(65536);

                spawnType = 2;
                while (isBlockedAt(spawnType)) {
                    spawned.screenX = GameScreen.randomRange(Constants.cellWidth,
                            Constants.screenWidth - Constants.cellWidth);
                    spawned.screenY = GameScreen.randomRange(Constants.cellHeight,
                            Constants.screenHeight - Constants.cellHeight);
                    spawned.restoreTile();
                    spawnType = spawned.updateCell();
                }
            }
        }
    }

    private int getMoveSpeed() {
        int result;
        // Critical actors (params[20] == 1) get the lower speed cap.
        if (isCritical()) {
            result = 768;
        } else {
            result = 1280;
        }
        return result;
    }

    private void think() {
        if (this.isFlagged()) return;
        if (this.updateAnimation()) {
            return;
        }
        if (this.isActiveTrigger()) {
            return;
        }
        if (this.params[1] != 0 || this.state == 0) {
            this.target = GameScreen.player;
            if (this.isNotDisabled() && this.tryInteract() == 1 && this.params[2] <= 0) this.changeState(18);
            switch (this.state) {
                case 0: {
                    if (this.params[6] > 0) {
                        this.animation = new ScriptRunner();
                        this.animation.start(ScriptRunner.indexOfId(this.params[6]));
                        this.animation.restart();
                    }
                    if (this.params[2] > 0) {
                        GameScreen.applyRenderFlags(0);
                        GameScreen.playSound(7, 0);
                    }
                    this.params[21] = Hero.waitFrames;
                    this.addFlag(4);
                    this.changeState(1);
                    break;
                }
                case 1: {
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        // One roll in 0..100 picks the attack; the bands 0-25, 26-50, 51-75 and
                        // above are each about a quarter, and most bands swap to another state
                        // when prevState equals the move they would pick, so the same attack does
                        // not repeat twice in a row.
                        int roll = GameScreen.randomRange(0, 100);
                        if (this.isCritical()) {
                            // params[21] counts frames since the last attack; reset to 0 by
                            // finishing states, and set to Hero.waitFrames on entry so the first
                            // check can fire at once.
                            ++this.params[21];
                            if (this.params[21] >= Hero.waitFrames) {
                                if (GameScreen.player.state == 44) {
                                    this.changeState(33);
                                    break;
                                }
                                if (roll <= 25) {
                                    if (this.prevState == 23 || this.prevState == 24 || this.prevState == 30) {
                                        this.changeState(31);
                                        break;
                                    }
                                    this.changeState(19);
                                    break;
                                }
                                if (roll > 25 && roll <= 50) {
                                    if (this.prevState == 28) {
                                        this.changeState(25);
                                        break;
                                    }
                                    this.changeState(31);
                                    break;
                                }
                                if (roll > 50 && roll <= 75) {
                                    if (this.prevState == 32) {
                                        this.changeState(19);
                                        break;
                                    }
                                    this.changeState(32);
                                    break;
                                }
                                if (this.prevState == 25) {
                                    this.changeState(32);
                                    break;
                                }
                                this.changeState(25);
                                break;
                            }
                            break;
                        }
                        // Non-critical branch: bands of about a third each, again steering away
                        // from the previous state.
                        if (roll <= 33) {
                            if (this.prevState == 14) {
                                this.changeState(4);
                                break;
                            }
                            this.changeState(2);
                            break;
                        }
                        if (roll > 33 && roll <= 66) {
                            if (this.prevState != 7) {
                                this.changeState(this.prevState == 11 ? 2 : 4);
                                break;
                            }
                            this.changeState(8);
                            break;
                        }
                        if (this.prevState != 11) {
                            this.changeState(8);
                            break;
                        }
                        this.changeState(2);
                        break;
                    } else {
                        this.changeState(3);
                        break;
                    }
                }
                case 2: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.isBlockedBy(this.target.posX, this.target.posY, this.getSpeedLimit());
                        // Attack is only chosen once within Hero.attackRange; the critical phase
                        // returns to state 1 to use the larger move set instead.
                        if (GameScreen.objectDistance(this, this.target) <= Hero.attackRange) {
                            if (this.isCritical()) {
                                this.changeState(1);
                                break;
                            }
                            this.changeState(12);
                            break;
                        }
                        break;
                    } else {
                        this.changeState(3);
                        break;
                    }
                }
                case 3: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateBounds(0);
                    if (GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.changeState(this.prevState);
                        break;
                    }
                    int targetX = this.target.posX;
                    int targetY = this.target.posY;
                    // Aims two cells to the side of the target, on the side nearer the screen
                    // centre, so the actor closes in without standing on the target.
                    if (this.target.screenX > ScreenConstants.centerX) {
                        targetX -= GameScreen.toFixed(Constants.cellW << 1);
                    } else {
                        targetX += GameScreen.toFixed(Constants.cellW << 1);
                    }
                    this.isBlockedBy(targetX, targetY, this.getSpeedLimit());
                    break;
                }
                case 4: {
                    this.pushHistory();
                    this.updateEffects();
                    // moveX is zero only on entry, so direction and facing are fixed once per
                    // charge; 2560 is the fixed-point step per frame.
                    if (this.moveX == 0) {
                        this.moveX = this.posX < this.target.posX ? 2560 : -2560;
                        if (this.moveX < 0) {
                            this.setFacing(true);
                        } else {
                            this.setFacing(false);
                        }
                    }
                    this.applySpeed();
                    this.updateBounds(1);
                    ++this.params[12];
                    // The charge ends after Hero.maxCharges frames or when the next-frame box
                    // leaves the play area, whichever comes first.
                    if (this.params[12] < Hero.maxCharges && GameScreen.isInside(this.bounds2, GameScreen.blockedIds)) {
                        break;
                    }
                    // animBody, history and speed are cleared together when the charge stops;
                    // state 20 does the same on arrival.
                    this.animBody = null;
                    this.fillHistory();
                    this.resetPlayState();
                    this.changeState(5);
                    break;
                }
                case 5: {
                    if (this.sprite.isDone()) this.changeState(6);
                    break;
                }
                case 6: {
                    if (this.sprite.isDone()) this.changeState(7);
                    break;
                }
                case 7: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                    }
                    break;
                }
                case 8: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) {
                        // Spawn two projectiles from the screen edge at the player's height
                        int offX = (this.isFacingLeft()) ? Constants.mapW + Constants.cellW : -Constants.cellW;
                        GameScreen.player.saveTile();
                        int playerY = GameScreen.player.screenY;
                        offX = GameScreen.tileToPixel(offX);
                        playerY = GameScreen.tileToPixelY(playerY);
                        // Field order in these arrays is read by Actor.create for the given type;
                        // the two layouts differ, so edit them only together with that reader.
                        short[] data = new short[]{0x1F, -1, (short) GameScreen.fromFixed(offX), (short) GameScreen.fromFixed(playerY), 0, 0, 20, 150, 100, -1, -1, 0, 0, 0, 5, (short) GameScreen.randomRange(0, 2), 1, 16, -1, 0, 0};
                        Actor spawn = Actor.create(31, data);
                        spawn.params[18] = 1;
                        int roll = GameScreen.randomRange(0, 1);
                        data = new short[]{0x1E, -1, (short) GameScreen.fromFixed(offX), (short) GameScreen.fromFixed(playerY), 0, 0, 20, 150, 300, 100, -1, -1, 0, (short) roll, 5, (short) GameScreen.randomRange(0, 3), 0, 1, 48, 32, -1};
                        spawn = Actor.create(30, data);
                        // The second spawn is type 30 and gets its flag in params[27], while the
                        // type 31 spawn uses params[18].
                        spawn.params[27] = 1;
                        this.changeState(9);
                    }
                    break;
                }
                case 9: {
                    if (this.sprite.isDone()) this.changeState(10);
                    break;
                }
                case 10: {
                    boolean hasObj = false;
                    // Only types 31 and 30 count, the two kinds created in state 8; the retreat
                    // waits until every one of them is depleted or gone.
                    for (int idx = 0; idx < GameScreen.drawCountC; ++idx) {
                        Actor actor = GameScreen.drawListC[idx];
                        if ((actor.type == 31 || actor.type == 30) && !isDepleted(actor)) {
                            hasObj = true;
                            break;
                        }
                    }
                    if (!hasObj) {
                        // Pick random positions until a free cell is found
                        for (int bump = 2; this.isBlockedAt(bump); bump = this.updateCell()) {
                            this.screenX = GameScreen.randomRange(Constants.cellW, Constants.mapW - Constants.cellW);
                            this.screenY = GameScreen.randomRange(Constants.cellH, Constants.mapH - Constants.cellH);
                            this.restoreTile();
                        }
                        this.changeState(11);
                    }
                    break;
                }
                case 11: {
                    if (this.sprite.isDone()) this.changeState(1);
                    break;
                }
                case 12: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) this.changeState(13);
                    break;
                }
                case 13: {
                    this.lookAt(this.target.posX, this.target.posY);
                    this.updateEffects();
                    if (this.sprite.isDone()) this.changeState(14);
                    break;
                }
                case 14: {
                    this.updateBounds(0);
                    if (!GameScreen.isInside(this.bodyBox, GameScreen.blockedIds)) {
                        this.changeState(3);
                        break;
                    }
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.sprite.isDone()) {
                        // params[7] counts melee swings; two in a row, then back to the decision
                        // state.
                        ++this.params[7];
                        if (this.params[7] >= 2) {
                            this.params[7] = 0;
                            this.changeState(1);
                            break;
                        } else {
                            this.changeState(12);
                            break;
                        }
                    }
                    break;
                }
                case 15: {
                    if (this.sprite.isDone()) this.changeState(16);
                    break;
                }
                case 16: {
                    if (this.sprite.isDone()) this.changeState(17);
                    break;
                }
                case 17: {
                    if (this.getTileOffset() == 3) {
                        GameScreen.selectCameraTarget(19);
                        GameScreen.player.setState(27);
                    }
                    if (this.sprite.isDone()) this.changeState(34);
                    break;
                }
                case 18:
                case 36: {
                    // Health thresholds are checked from low health to critical to phase two; each
                    // syncTo id is used once and then set to -1 so it is not replayed.
                    if (this.isLowHealth()) {
                        if (this.syncTo(this.params[9], true)) {
                            this.params[9] = -1;
                        }
                        this.setLevel(1);
                        // Half the wait after the first phase change gives a shorter pause before
                        // the next attack choice.
                        this.params[21] = Hero.waitFrames / 2;
                        this.changeState(1);
                        break;
                    }
                    if (this.isCritical()) {
                        if (this.syncTo(this.params[10], true)) {
                            this.params[10] = -1;
                        }
                        this.setLevel(2);
                        this.changeState(34);
                        GameScreen.player.setState(89);
                        GameScreen.player.setInputEnabled(false);
                        Effects.roundIndex = 0;
                        GameScreen.resetCounters();
                        break;
                    }
                    if (this.isPhaseTwo()) {
                        if (this.syncTo(this.params[11], true)) {
                            this.params[11] = -1;
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.sprite.isDone()) this.changeState(20);
                    break;
                }
                case 20: {
                    this.pushHistory();
                    // Target position is latched on entry so the dash heads where the player was,
                    // not where it moves during the dash.
                    if (this.moveX == 0) {
                        this.moveX = this.target.posX;
                        this.moveY = this.target.posY;
                        this.setFacing(this.posX > this.target.posX);
                    }
                    if (this.isBlockedBy(this.moveX, this.moveY, 4608)) {
                        this.changeState(21);
                        this.animBody = null;
                        this.fillHistory();
                        this.resetPlayState();
                    }
                    break;
                }
                case 21: {
                    this.updateBounds(2);
                    // Grab only counts while the player is ready and the hit box is non-empty;
                    // player state 86 marks the hold.
                    if (GameScreen.player.canBeHit() && !GameScreen.isZeroRect(this.hitBox) && GameScreen.rectIntersects(this.hitBox, this.target.bodyBox)) {
                        this.saveTile();
                        this.setFacing(this.screenX > ScreenConstants.centerX);
                        GameScreen.player.setState(86);
                    }
                    if (this.sprite.isDone()) {
                        // If the grab held, wait in state 22 for the player's reply; otherwise
                        // recover via 24.
                        if (GameScreen.player.state == 86) {
                            this.changeState(22);
                        } else {
                            this.changeState(24);
                        }
                    }
                    break;
                }
                case 22: {
                    if (GameScreen.player.state == 87) {
                        this.changeState(24);
                    } else if (GameScreen.player.state == 88) {
                        this.changeState(23);
                    }
                    break;
                }
                case 23: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 24: {
                    if (this.sprite.isDone()) {
                        // Coming from a held grab (22) leads to the throw-back state 30; any other
                        // path returns to the decision state.
                        if (this.prevState == 22) {
                            this.changeState(30);
                        } else {
                            this.changeState(1);
                            this.params[21] = 0;
                        }
                    }
                    break;
                }
                case 25:
                case 32:
                case 33: {
                    this.updateEffects();
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 26: {
                    if (this.sprite.isDone()) this.changeState(27);
                    break;
                }
                case 27: {
                    ++this.params[13];
                    // Fourteen frames of tweening: step n of 14 gives a fraction n*unitScale/14,
                    // e.g. step 7 is half of unitScale; the camera switches on the last step.
                    if (this.params[13] <= 14) {
                        GameScreen.computeBezierPoint(this.params[14], this.params[15], this.params[16], this.params[17], this.params[18], this.params[19], this.params[13] * GameScreen.unitScale / 14);
                        this.posX = GameScreen.toFixed(GameScreen.offsetX2);
                        this.posY = GameScreen.toFixed(GameScreen.offsetY2);
                        if (this.params[13] != 14) break;
                        GameScreen.selectCameraTarget(29);
                        break;
                    } else {
                        GameScreen.setShake(5, 5, 13);
                        this.updateEffects();
                        if (!this.sprite.isDone()) break;
                        this.changeState(28);
                    }
                    break;
                }
                case 28: {
                    if (this.sprite.isDone()) {
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 29: {
                    if (this.sprite.isDone()) this.changeState(1);
                    break;
                }
                case 30: {
                    this.tryMoveStep();
                    if (this.sprite.isDone()) {
                        this.resetPlayState();
                        this.changeState(1);
                        this.params[21] = 0;
                    }
                    break;
                }
                case 31: {
                    if (this.sprite.isDone()) this.changeState(26);
                    break;
                }
                case 34: {
                    this.lookAt(this.target.posX, this.target.posY);
                    break;
                }
                case 35: {
                    this.lookAt(this.target.posX, this.target.posY);
                    if (this.getTileOffset() == 8) {
                        GameScreen.selectCameraTarget(18);
                        GameScreen.player.setState(91);
                    }
                    if (this.animId == -1) {
                        this.setAnim(-1, 1);
                    }
                    if (this.sprite.isDone()) this.changeState(34);
                    break;
                }
                default:
                    break;
            }
            // State 10 repositions the actor itself, so the edge clamp is skipped there; outside
            // the play area the child is placed at the nearer edge, inset by Constants.edgeInset.
            if (this.state != 10 && !GameScreen.rectIntersects(this.bounds, GameScreen.blockedIds)) {
                int edgeX = 0;
                int hitTrigger = 0;
                if (this.screenX <= 0) {
                    edgeX = GameScreen.blockedIds[0] + Constants.edgeInset;
                    hitTrigger = 25;
                } else {
                    edgeX = GameScreen.blockedIds[2] - Constants.edgeInset;
                    hitTrigger = 26;
                }
                if (this.placeChild(hitTrigger, edgeX, Actor.boxMax(GameScreen.blockedIds))) {
                    this.linkParent();
                }
            } else {
                this.detachMount();
            }
            return;
        }
        if (!this.checkAttackHit(4)) {
            return;
        }
        this.params[1] = 1;
    }

    private void updateFollow() {
        switch (this.state) {
            case 0: {
                this.setDamageState(1);
                return;
            }
            case 2: {
                if (GameScreen.player.child2 == this) {
                    this.posX = this.parent.posX;
                    this.posY = this.parent.posY;
                    // params[8] counts down by fadeStep2 each frame while carried and is clamped
                    // at 0.
                    this.params[8] -= GameScreen.fadeStep2;
                    if (this.params[8] >= 0) break;
                    this.params[8] = 0;
                    break;
                } else {
                    // Not carried by the player: follow the parent if any, else drop into damage
                    // state 1.
                    if (this.parent != null) {
                        this.posX = this.parent.posX;
                        this.posY = this.parent.posY;
                        break;
                    }
                    this.setDamageState(1);
                }
                break;
            }
            default:
                break;
        }
    }

    private void snapToCarrier() {
        if (GameScreen.player.child2 != null && GameScreen.player.child2.type == 36) {
            this.posX = GameScreen.player.child2.posX;
            this.posY = GameScreen.player.child2.posY;
            this.setFacing(false);
        }
    }

    private void applyTints() {
        // Each low bit of params[4] selects which of the four bounds edges is written to
        // Effects.effectLevels; >> 8 drops the fixed-point fraction.
        if ((this.params[4] & 1) != 0) {
            Effects.boundsA[0] = this.bounds2[0] >> 8;
        }
        if ((this.params[4] & 2) != 0) {
            Effects.boundsA[1] = this.bounds2[1] >> 8;
        }
        if ((this.params[4] & 4) != 0) {
            Effects.boundsA[2] = this.bounds2[2] >> 8;
        }
        if ((this.params[4] & 8) != 0) {
            Effects.boundsA[3] = this.bounds2[3] >> 8;
        }
    }

    private void updateMovement() {
        // Position is saved first so the later subtraction yields this frame's movement in
        // params[10] and params[11].
        this.params[10] = this.posX;
        this.params[11] = this.posY;
        int pathResult = this.advancePath(this.params[9] * RatioConstants.rateScale, GameScreen.fadeStep2);
        // advancePath result picks the state: 2, 1 and 0 map to states 2, 4 and 3; the checks
        // avoid restarting a state already running, and 4 is also kept while in 5.
        if (pathResult == 2 && this.state != 2) {
            this.transitionStateF(2);
        } else if (pathResult == 1 && this.state != 4 && this.state != 5) {
            this.transitionStateF(4);
        } else if (pathResult == 0 && this.state != 3) {
            this.transitionStateF(3);
        }
        // Store the distance moved this frame
        this.params[10] = this.posX - this.params[10];
        this.params[11] = this.posY - this.params[11];
    }

    private void updateInteraction() {
        switch (this.state) {
            case 0: {
                this.updateBounds(1);
                this.params[12] = this.bounds2[3];
                if (this.params[1] == 0) {
                    this.transitionStateF(1);
                } else {
                    this.transitionStateF(3);
                }
                break;
            }
            case 1: {
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2)) {
                    GameScreen.player.attachTo(this);
                    this.transitionStateF(3);
                    break;
                }
                break;
            }
            case 2: {
                this.params[10] = 0;
                this.params[11] = 0;
                if (GameScreen.player.child2 == this) {
                    GameScreen.player.detach(this);
                    Effects.resetBoundsB();
                    GameScreen.setMode(1);
                    this.applyTints();
                }
                break;
            }
            case 3: {
                this.params[12] = this.bounds2[3];
                this.updateMovement();
                this.updateBounds(1);
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2) && GameScreen.player.state == 33) {
                    GameScreen.player.attachTo(this);
                } else if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds2) && GameScreen.player.bounds2[0] < this.bounds2[0] && GameScreen.player.state == 33) {
                    GameScreen.player.attachTo(this);
                    GameScreen.player.setState(53);
                }
                if (GameScreen.player.child2 != this) break;
                Effects.boundsB[0] = this.bounds2[0] >> 8;
                Effects.boundsB[1] = this.bounds2[1] >> 8;
                Effects.boundsB[2] = this.bounds2[2] >> 8;
                Effects.boundsB[3] = this.bounds2[3] >> 8;
                break;
            }
            case 4: {
                this.updateMovement();
                this.transitionStateF(5);
                break;
            }
            case 5: {
                this.updateMovement();
                if (GameScreen.player.child2 == this) {
                    Effects.resetBoundsB();
                    GameScreen.setMode(1);
                    this.applyTints();
                }
                if (GameScreen.isInside(GameScreen.player.bounds2, this.bounds2) && (GameScreen.player.state == 33 || GameScreen.player.state == 2 || GameScreen.player.state == 3 || GameScreen.player.state == 1)) {
                    GameScreen.player.attachTo(this);
                    break;
                }
                if (GameScreen.player.child2 != this) break;
                // Player states 50, 51, 52, 55 and 56 keep the attachment; any other state drops
                // it and resets speed and effects.
                if (GameScreen.player.state != 50 && GameScreen.player.state != 51 && GameScreen.player.state != 52 && GameScreen.player.state != 55 && GameScreen.player.state != 56) {
                    GameScreen.player.child2 = null;
                    GameScreen.player.resetPlayState();
                    Effects.resetBoundsB();
                    GameScreen.setMode(1);
                    break;
                }
                break;
            }
            default:
                break;
        }
        this.applySpeed();
    }

    private void updateSetup() {
        switch (this.state) {
            case 0: {
                this.anchorPoint = Actor.findItemById(this.params[1]);
                this.updateBounds(0);
                this.updateBounds(1);
                // Only actors with a non-empty box mark their cell; pixel position is divided by
                // cell size to get column and row.
                if (!GameScreen.isZeroRect(this.bounds2)) {
                    int tx = this.posX >> 8;
                    int ty = this.posY >> 8;
                    GameScreen.setTileFlag(0, tx / Constants.cellW, ty / Constants.cellH);
                }
                this.transitionStateG(1);
                break;
            }
            case 1: {
                int spaceLeft = this.advancePath(this.params[2] * ScaleConstants.scaleUnit, GameScreen.fadeStep2);
                if (spaceLeft == 0) {
                    this.updateBounds(0);
                }
                if (!this.matchesHitBox(this.bodyBox, GameScreen.player)) {
                    break;
                }
                this.transitionStateG(2);
                break;
            }
            case 2: {
                this.params[4] -= GameScreen.fadeStep2;
                // params[4] is a countdown by fadeStep2; the actor enters state 3 and is destroyed
                // once its sprite finishes.
                if (this.params[4] >= 0) break;
                this.transitionStateG(3);
                break;
            }
            case 3: {
                if (!this.sprite.isDone()) break;
                this.destroy();
                break;
            }
            default:
                break;
        }
    }

    private void updateInit() {
        switch (this.state) {
            case 0: {
                this.setAnim(3, -1);
                // State is set directly to 2, skipping 1; both run the same path step.
                this.state = 2;
                this.anchorPoint = Actor.findItemById(this.params[0]);
                this.heightOffset = -100;
                break;
            }
            case 1:
            case 2: {
                this.advancePath(this.params[1], GameScreen.fadeStep2);
                break;
            }
            default:
                break;
        }
    }

    private void updateLinkage() {
        Actor actor;
        int fAnim;
        // Overlap with bounds drives the linked actor's open animation; overlap with the inner
        // bounds2 then starts or skips the intro.
        if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds)) {
            actor = GameScreen.findActor(this.params[6]);
            fAnim = actor.getTileCol();
            // Animation ids 17, 12, 16 and 11 form a cycle; the transitions wait for isDone where
            // needed so a running animation is not cut.
            if (fAnim == 17) {
                if (actor.sprite.isDone()) {
                    actor.setAnim(16, 1);
                }
            } else if (fAnim == 12) {
                actor.setAnim(16, 1);
            } else if (fAnim == 16 && actor.sprite.isDone()) {
                actor.setAnim(11, -1);
            }
            if (GameScreen.rectIntersects(GameScreen.player.bounds2, this.bounds2) && (fAnim == 16 || fAnim == 11) && !GameScreen.isIntroRunning()) {
                if (GameScreen.isIntroDone()) {
                    PathNode node = Actor.findItemById(this.params[7]);
                    GameScreen.player.anchorPoint = node;
                    GameScreen.player.posX = node.x;
                    GameScreen.player.posY = node.y;
                    if (GameScreen.dialogSprite != null) {
                        GameScreen.dialogSprite.release();
                        GameScreen.clearRect(GameScreen.boundFlags);
                    }
                    GameScreen.focusOnPlayer();
                    GameScreen.player.setState(82);
                    GameScreen.skipIntro();
                    Actor linked = GameScreen.findActor(this.params[9]);
                    if (linked != null) {
                        linked.setAnim(10, 1);
                    }
                } else if (fAnim == 11 || fAnim == 16) {
                    GameScreen.startIntro();
                    GameScreen.player.setState(81);
                }
            }
        } else {
            actor = GameScreen.findActor(this.params[6]);
            // Only this branch checks for a null linked actor; the overlap branch uses it
            // directly.
            if (actor != null) {
                fAnim = actor.getTileCol();
                if (fAnim == 11) {
                    actor.setAnim(17, 1);
                } else if (fAnim == 16) {
                    if (actor.sprite.isDone()) {
                        actor.setAnim(17, 1);
                    }
                } else if (fAnim == 17 && actor.sprite.isDone()) {
                    actor.setAnim(12, -1);
                }
            }
        }
    }

    private static void clampToBounds(int[] pos) {
        pos[0] = GameScreen.clamp(pos[0], GameScreen.blockedIds[0], GameScreen.blockedIds[2]);
        pos[1] = GameScreen.clamp(pos[1], GameScreen.blockedIds[1], GameScreen.blockedIds[3]);
    }

    private void followTarget(Actor a) {
        this.lookAt(a.posX, a.posY);
    }

    /**
     * Null counts as depleted; types 31, 30, 26 and 27 use params[1], type 22 uses params[2], and
     * any other type is never depleted.
     */
    static boolean isDepleted(Actor actor) {
        boolean isDepleted = false;
        if (actor == null) {
            isDepleted = true;
        } else if (actor.type == 31) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 30) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 26) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 27) {
            if (actor.params[1] <= 0) {
                isDepleted = true;
            }
        } else if (actor.type == 22 && actor.params[2] <= 0) {
            isDepleted = true;
        }
        return isDepleted;
    }

    private void paintChild(ClipTarget clip) {
        if (this.child2 != null && (this.child2.type == 33 || this.child2.type == 1)) {
            boolean renderChild = true;
            switch (this.type) {
                case 0: {
                    if (this.child2.type == 33 && !this.child2.isIdle()) {
                        this.child2.getSheet().setPalette(0);
                    }
                    // Hides a type 1 child with params[3] == 3 while the carrier is in state 68.
                    if (this.child2.type == 1 && this.child2.params[3] == 3 && this.state == 68) {
                        renderChild = false;
                    } else {
                        renderChild = true;
                    }
                    break;
                }
                case 27: {
                    this.child2.getSheet().setPalette(0);
                    renderChild = true;
                    break;
                }
                default:
                    renderChild = true;
                    break;
            }
            if (renderChild) {
                // Type 1 children copy facing only when params[3] is 3.
                if (this.child2.type != 1 || this.child2.params[3] == 3) {
                    this.child2.setFacing(this.isMirrored());
                }
                this.child2.setSpriteState(this.getStateValue());
                this.child2.getSheet().setPalette(this.child2.frame);
                this.child2.screenX = this.screenX;
                this.child2.screenY = this.screenY;
                this.child2.heightOffset = this.heightOffset;
                this.child2.restoreTile();
            }
            this.child2.sprite.setPosition(this.child2.screenX, this.child2.screenY + this.child2.heightOffset);
            this.child2.paintIndicator(clip);
            this.child2.sprite.draw();
            this.child2.clearParentState();
            if (this.child2.type == 1) {
                Actor child = this.child2;
                if (child.params[3] == 2 && GameScreen.player.child2 == child && child.params[4] > 0) {
                    // Blinking progress bar above the carried actor
                    int barX = child.screenX - Constants.barW / 2;
                    int barY = child.screenY + child.heightOffset + 15;
                    int value = child.params[4];
                    int max = child.params[5];
                    clip.setColor(0);
                    GameScreen.fillRect(clip, barX, barY, Constants.barW, Constants.barH);
                    if (GameScreen.frameCount % 2 == 0) {
                        clip.setColor(0xFF0000);
                    } else {
                        clip.setColor(16777215);
                    }
                    ++barX;
                    ++barY;
                    // Filled width scales value into barW - 1, e.g. value 5 of max 10 with barW 21
                    // gives 10; max must not be 0.
                    GameScreen.fillRect(clip, barX, barY, value * (Constants.barW - 1) / max, Constants.barH - 1);
                }
            }
        }
    }

    private static void snapToEdge(Actor actor) {
        // Flag 0x10 pins the actor to the right edge when mirrored, else to the left edge.
        if ((actor.flags & 0x10) != 0) {
            actor.updateFlags();
            if (actor.isMirrored()) {
                actor.posX = GameScreen.blockedIds[2];
            } else {
                actor.posX = GameScreen.blockedIds[0];
            }
        }
    }
    private static int[] cachedBounds = new int[4];
    
    /**
     * Decides whether this actor shows an indicator under it, then picks the animation (n3) and
     * the opacity (n4) for it. Mode 18 always hides the indicator. Types that are not listed in
     * the first switch keep b true, but they fall to n3 = -1 in the second switch and draw
     * nothing. The exception is type 26, which keeps the default n3 = 3.
     */
    private void paintIndicator(final ClipTarget clipTarget) {
        boolean b = true;
        int n3 = 3;
        if (this.updateCell() == 18) {
            b = false;
        }
        else {
            switch (this.type) {
                case 0: {
                    if (this.params[16] == 0) {
                        b = false;
                        break;
                    }
                    final int playerAnim = GameScreen.player.getTileCol();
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
                    final int n2 = GameScreen.typeMapB[this.params[0]];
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
        if (b && GameScreen.images[9] != null) {
            // The indicator sprite is created lazily on first use and reused in every later frame.
            if (this.currentLayer == null) {
                this.currentLayer = new Sprite(GameScreen.images[9], this.screenX, this.screenY);
            }
            int screenX = this.screenX;
            int screenY = this.screenY;
            // A type 31 actor that is not in its end phase anchors its indicator at the left edge
            // of box 1 instead of at its own screenX.
            if (this.type == 31 && !this.isInEndPhase()) {
                this.updateBounds(1);
                screenX = GameScreen.toScreenX(this.boxMinAt(1));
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
                    final int n5 = GameScreen.typeMapB[this.params[0]];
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
                    if (this.hasKind5()) {
                        final SpriteSheet images = GameScreen.images[28];
                        if (images != null && (this.state == 30 || this.state == 31)) {
                            images.drawFrame(clipTarget, 4, 0, screenX, screenY, 0);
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
                        final SpriteSheet images2 = GameScreen.images[28];
                        if (images2 != null) {
                            if (this.state == 21) {
                                images2.drawFrame(clipTarget, 2, 0, screenX, screenY, this.flags & 0x7);
                                break;
                            }
                            if (this.state == 22) {
                                images2.drawFrame(clipTarget, 3, 0, screenX, screenY, 0);
                                break;
                            }
                            if (this.state == 23) {
                                images2.drawFrame(clipTarget, 4, 0, screenX, screenY, 0);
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
    void paint(final ClipTarget clipTarget) {
        this.paintChild(clipTarget);
        this.sprite.getSheet().setPalette(this.frame);
        // When the player carries a child of type 36, this actor is drawn at that child's screen
        // position rather than its own. screenX and screenY are overwritten here, and the change
        // lasts past this frame.
        if (GameScreen.player.child != null && GameScreen.player.child.type == 36) {
            GameScreen.player.child.saveTile();
            this.screenX = GameScreen.player.child.screenX;
            this.screenY = GameScreen.player.child.screenY;
        }
        this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
        this.paintIndicator(clipTarget);
        final int qh = GameScreen.player.invulnTimer;
        boolean visible = true;
        // While the player's blinkTimer is positive, the sprite is drawn in only two of every four
        // frames, for example frames 0 and 1 but not 2 and 3. It stays visible the whole time
        // while a menu is open.
        if (qh > 0) {
            visible = (GameScreen.frameCount % 4 < 2 || GameScreen.menuOpen);
        }
        if (visible) {
            this.sprite.draw();
        }
        if (this.state == 26 && this.animBody != null && this.animBody.getSheet() == GameScreen.images[4]) {
            // Gauge frame index, scaled to the remaining share of the stat. With 11 frames (bD =
            // 10), n = 200 and params[11] = 50, this gives 10 * 150 / 200 = 7. n must not be zero,
            // or the division throws.
            final int bD = this.animBody.getFrameCount() - 1;
            final int n = Constants.slotCost[GameScreen.player.currentType() * 6 + 3];
            final int n2 = bD * (n - this.params[11]) / n;
            // Frame 147 is painted first as the backing, and frame 146 at the scaled index is
            // painted over it.
            this.animBody.getSheet().drawFrame(clipTarget, 147, 0, this.screenX, this.screenY, 0);
            this.animBody.getSheet().drawFrame(clipTarget, 146, n2, this.screenX, this.screenY, 0);
        }
        if (GameScreen.player.getTileCol() == 1 || GameScreen.player.getTileCol() == 1) {
            this.paintChild(clipTarget);
        }
        GameScreen.player.drawAimLine(clipTarget);
        GameScreen.player.drawCharge(clipTarget);
        if (this.state == 79) {
            Effects.drawTimer(clipTarget);
        }
        // The prompt is drawn only in state 89 or 91, with no active dialog and with the player's
        // prompt enabled.
        if ((this.state == 89 || this.state == 91) && GameScreen.activeDialog == null && GameScreen.player.inputEnabled) {
            Effects.drawAimBar(clipTarget);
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
        final int fromFixed = GameScreen.fromFixed(actor.posX);
        final int fromFixed2 = GameScreen.fromFixed(actor.posY);
        int i = fromFixed / Constants.tileWidth;
        final int n = fromFixed2 / Constants.tileHeight;
        final int n2 = fromFixed % Constants.tileWidth;
        final int n3 = fromFixed2 % Constants.tileHeight;
        // The direction is -1 when this actor is left of the other and +1 otherwise, so the search
        // starts on the opposite side.
        final int n4 = (this.posX - actor.posX < 0) ? -1 : 1;
        i += n4 * 3;
        if (!GameScreen.isOutsideMap(i, n)) {
            while (this.isBlockedAt(GameScreen.tileAt(i, n))) {
                if (GameScreen.isOutsideMap(i, n)) {
                    array[0] = this.posX;
                    array[1] = this.posY;
                    return array;
                }
                i -= n4 * 1;
            }
            array[0] = GameScreen.toFixed(n2 + i * Constants.tileWidth);
            array[1] = GameScreen.toFixed(Constants.tileHeight * n + n3);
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
        final int e = GameScreen.randomRange(0, 2);
        final Actor createUnit = createUnit(this.posX, this.posY, e);
        createUnit.state = 2;
        createUnit.depth = 100;
        createUnit.params[3] = (b ? 1 : 0);
        if (b) {
            createUnit.params[4] = GameScreen.toScreenX(this.boxMinAt(0));
            createUnit.params[5] = GameScreen.toScreenY(this.boxMaxAt(0));
            createUnit.params[8] = GameScreen.toScreenX((this.posX + GameScreen.player.posX) / 2);
            createUnit.params[9] = GameScreen.toScreenY((this.posY < GameScreen.player.posY) ? this.posY : GameScreen.player.posY) - 70;
            createUnit.params[6] = GameScreen.toScreenX(GameScreen.player.posX);
            createUnit.params[7] = GameScreen.toScreenY(GameScreen.player.posY);
        }
        else {
            createUnit.params[4] = GameScreen.fromFixed(this.boxMinAt(0));
            createUnit.params[5] = GameScreen.fromFixed(this.boxMaxAt(0));
            createUnit.params[8] = GameScreen.fromFixed((this.posX + GameScreen.player.posX) / 2);
            createUnit.params[9] = GameScreen.fromFixed((this.posY < GameScreen.player.posY) ? this.posY : GameScreen.player.posY) - 70;
            createUnit.params[6] = GameScreen.fromFixed(GameScreen.player.posX);
            createUnit.params[7] = GameScreen.fromFixed(GameScreen.player.posY);
        }
    }
    
    /**
     * Moves toward (n, n2) at speed n3 in fixed-point. Returns true on arrival, once within n3 >>
     * 8 tiles, or once the path is used up. On the first call it builds a path of turn points
     * starting at anchorPoint. Each later call moves one step toward the current node.
     */
    private boolean hasNear(final int n, final int n2, final int n3) {
        boolean b;
        if (GameScreen.tileDistance(this.posX, this.posY, n, n2) <= n3 >> 8) {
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
                final int stepX = Constants.tileWidth << 8;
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
                    if (GameScreen.absValue(distX) < stepX) {
                        dx = 0;
                    }
                    else if (distX < 0) {
                        dx = -stepX;
                    }
                    else if (distX > 0) {
                        dx = stepX;
                    }
                    if (GameScreen.absValue(distY) < 256) {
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
                        if ((dx != 0 && GameScreen.absValue(distX) < stepX) || (dy != 0 && GameScreen.absValue(distY) < 256)) {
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
                        if ((dx != 0 && GameScreen.absValue(distX) < stepX) || (dy != 0 && GameScreen.absValue(distY) < 256)) {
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
        return create(4, new short[] { 4, -1, (short)GameScreen.fromFixed(n), (short)GameScreen.fromFixed(n2), (short)n3, (short)n4, 0, 20, -1 });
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
            final int scaleColor = GameScreen.scaleColor(n - this.posX, n2 - this.posY);
            this.moveX = GameScreen.cosFixed(scaleColor) * n3 >> 8;
            this.moveY = GameScreen.sinFixed(scaleColor) * n3 >> 8;
            this.posX += this.moveX;
            this.posY += this.moveY;
            this.moveY = 0;
            this.moveX = 0;
            final int n4 = n3 >> 8;
            if (GameScreen.absValue(this.posX - n >> 8) <= n4 && GameScreen.absValue(this.posY - n2 >> 8) <= n4) {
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
        final int n4 = n2 / Constants.gridCellWidth % 2 + (n3 / Constants.gridCellHeight % 2 << 1);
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
                if (GameScreen.tileAt(n2, n3) == 2) {
                    if (this.type == 2) {
                        this.params[13] = 2;
                    }
                    return true;
                }
                break;
            }
            case 1: {
                if (GameScreen.tileAt(n2, n3) == 2 || (GameScreen.tileAt(n2, n3) == 3 && this.extra < Constants.extraLimit)) {
                    this.params[13] = GameScreen.tileAt(n2, n3);
                    this.state = 2;
                    if (this.params[3] == 0) {
                        this.posY = (Constants.tileHeight * n3 + GameScreen.randomRange(0, Constants.tileHeight) << 8);
                        this.posY += this.params[12];
                    }
                    else if (this.params[4] == 0) {
                        this.posX = (Constants.tileWidth * n2 + GameScreen.randomRange(0, Constants.tileWidth) << 8);
                    }
                    else if (this.params[3] != 0 && this.params[4] != 0) {
                        final int n5 = Constants.tileWidth * n2 + GameScreen.randomRange(0, Constants.tileWidth);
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
            final Actor actor = GameScreen.drawListC[Actor.activeIndices[i]];
            if (actor.depth >= n && actor.depth < n2 && actor.sprite != null) {
                final SpriteSheet bh = actor.sprite.getSheet();
                final int bb = actor.sprite.getAnimId();
                final int u = bh.anchorXAt(bb, 0);
                final int v = bh.anchorYAt(bb, 0);
                final int n3 = actor.isFacingLeft() ? (-u) : u;
                final int n4 = ((actor.flags & 0x2) != 0x0) ? (-v) : v;
                bh.setPalette(actor.frame);
                Sprite.drawTinted(palette, actor.sprite.getSheet(), actor.sprite.getCurrentFrame(), n3 + GameScreen.fromFixed(actor.posX), n4 + GameScreen.fromFixed(actor.posY), actor.flags);
            }
        }
    }
    
    public static Actor createUnit(final int n, final int n2, final int n3) {
        return create(15, new short[] { 15, -1, (short)GameScreen.fromFixed(n), (short)GameScreen.fromFixed(n2), (short)n3, 0, 20, 1, -1 });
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
            this.moveX = (n - this.posX) / this.frameCount();
            this.moveY = (n2 - this.posY) / this.frameCount();
        }
    }
    
    public final void orderRun(final int n, final int n2) {
        if (this.canMoveFree()) {
            this.lookAt(n, n2);
            this.startAnimEnd(18);
            this.moveX = (n - this.posX) / this.frameCount();
            this.moveY = (n2 - this.posY) / this.frameCount();
        }
    }
    
    /**
     * Only the position is used. The new actor is linked to this one as its parent.
     */
    public final Actor spawnChild(final int n, final int n2, final int n3, final int n4, final boolean b) {
        final Actor create = create(33, new short[] { 33, -1, (short)GameScreen.fromFixed(n), (short)GameScreen.fromFixed(n2), 1, 0, 0, 20, 100, 1, -1, 0 });
        create.parent = this;
        return create;
    }
    /**
     * Called on the attacker; dispatches on the victim's type. Player hits go straight to the
     * player; other types take damage from params and choose a hit reaction. Types not listed here
     * are left unchanged.
     */
    final void onAttacked(Actor victim, int damage, int hitKind, int attackMode)
    {
        if (victim == GameScreen.player)
        {
            GameScreen.player.takeHit(this, damage, hitKind);
            return;
        }

        // Type 30 keeps health in params[1], and a charge gauge in params[3] while isChargeReady()
        // holds.
        if (victim.type == 30)
        {
            final Actor soldier = victim;
            soldier.followTarget(GameScreen.player);

            // Mode 2 sends the damage on to the player; mode 12 sends a 9999 hit back at this
            // attacker. Both return before the victim's own health changes.
            if (attackMode == 2)
            {
                victim.hitNeighbour(GameScreen.player, damage, 3584);
                return;
            }

            if (attackMode == 12)
            {
                victim.hitNeighbour(this, 9999, 3584);
                return;
            }

            // A hitKind of 2 changes nothing beyond the retargeting above.
            if (hitKind != 2)
            {
                // A ducking victim blocks the first hit, while params[5] is still 0; params[5] is
                // then set, so the next hit lands.
                if (victim.canBlockAttack() && victim.params[5] == 0)
                {
                    victim.setBlocking(true);
                    victim.params[5] = 1;
                    return;
                }

                // While charging, damage drains the gauge in params[3] and health is left alone;
                // params[35] records that this happened.
                if (victim.isChargeReady())
                {
                    victim.params[3] -= damage;
                    victim.params[35] = 1;
                }
                else
                {
                    if (victim.state == 16)
                    {
                        // In state 16 damage is cut to a fifth with integer division, so 12
                        // becomes 2 and anything under 5 does nothing.
                        victim.params[1] -= damage / 5;
                    }
                    else
                    {
                        victim.params[1] -= damage;
                    }

                    victim.params[5] = 1;
                }

                // Reactions only play when the victim is on the floor and still alive; a killing
                // hit plays none here.
                if (victim.isOnFloor() && victim.params[1] > 0)
                {
                    if (!victim.isChargeReady())
                    {
                        // Counts hits that land within 8 frames of the previous one. The 4th quick
                        // hit, or any hitKind 13, plays the heavy reaction and resets the count. A
                        // gap longer than 8 frames starts the count again at 0.
                        if (GameScreen.frameCount - victim.params[23] <= 8)
                        {
                            ++victim.params[22];
                        }
                        else
                        {
                            victim.params[22] = 0;
                        }

                        // The last hit time is stored after the comparison, so the gap is always
                        // measured from the previous hit.
                        victim.params[23] = GameScreen.frameCount;

                        // The heavy reaction needs child2 to be null; while child2 is set, only
                        // the light reaction plays.
                        if (victim.child2 == null && (hitKind == 13 || victim.params[22] == 4))
                        {
                            victim.startAnim(22);
                            victim.params[22] = 0;
                        }
                        else
                        {
                            if (hitKind == 15)
                            {
                                victim.setPhase(2);
                            }

                            victim.startAnim(19);

                            if (victim.child2 == null)
                            {
                                // Knockback of 768, which is 3 pixels per frame, pushes away from
                                // the way the victim faces.
                                victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                            }
                        }
                    }
                }
            }
        }
        else if (victim.type == 31)
        {
            // An airborne type 31 keeps its current target.
            if (!victim.isAirborne())
            {
                victim.followTarget(GameScreen.player);
            }

            if (attackMode == 2)
            {
                victim.applyHitTo(GameScreen.player, damage, 3584);
                return;
            }
            else if (attackMode == 12)
            {
                victim.applyHitTo(this, 9999, 3584);
                return;
            }
            else if (hitKind != 2)
            {
                // A ducking type 31 ignores hitKind 5 and only marks params[4]. It takes no damage
                // and plays no reaction.
                if (victim.isDucking() && hitKind == 5)
                {
                    victim.params[4] = 1;
                    return;
                }

                victim.params[1] -= damage;
                victim.params[4] = 1;

                // Same quick-hit counter as type 30, kept in params[15] and params[16].
                if (victim.canSlide() && victim.params[1] > 0)
                {
                    if (GameScreen.frameCount - victim.params[16] <= 8)
                    {
                        ++victim.params[15];
                    }
                    else
                    {
                        victim.params[15] = 0;
                    }

                    victim.params[16] = GameScreen.frameCount;

                    if (victim.child2 == null && (hitKind == 13 || victim.params[15] == 4))
                    {
                        victim.startAnimAlt(15);
                        victim.params[15] = 0;
                    }
                    else
                    {
                        if (hitKind == 15)
                        {
                            victim.setPhase(2);
                        }

                        // While ducking the counter still advances, but no flinch animation or
                        // knockback plays.
                        if (!victim.isDucking())
                        {
                            victim.startAnimAlt(13);

                            if (victim.child2 == null)
                            {
                                victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                            }
                        }

                    }
                }
            }
        }
        else if (victim.type == 26)
        {
            final Actor boss = victim;
            boss.followTarget(GameScreen.player);
            // Type 26 has no block or redirect: every hit lowers health and, if it survives, plays
            // a flinch with knockback.
            boss.params[1] -= damage;

            if (boss.params[1] > 0)
            {
                boss.startAnimWalk(10);
                boss.moveX = boss.isFacingLeft() ? 768 : (-768);
            }
        }
        else if (victim.type == 27)
        {
            victim.followTarget(GameScreen.player);

            if (attackMode == 2)
            {
                victim.receiveHit(GameScreen.player, damage, 3584);
                return;
            }
            else if (attackMode == 12)
            {
                victim.receiveHit(this, 9999, 3584);
                return;
            }
            else
            {
                // In state 12 type 27 takes no damage, but still gets marked as hit.
                int dealt = victim.state == 12 ? 0 : damage;
                victim.params[1] -= dealt;
                victim.params[4] = 1;

                // On dismount the rider in child2 is cut loose and thrown at 2560 (10 pixels per
                // frame) in the sign of the victim's own moveX. The link is cleared from both
                // sides before the end animation starts.
                if (victim.canDismount())
                {
                    victim.child2.parent = null;
                    victim.child2.moveX = victim.moveX < 0 ? -2560 : 2560;
                    victim.child2.state = 2;
                    victim.child2 = null;
                    victim.startAnimEnd(26);
                }
                else if (victim.isInterruptible() && victim.params[1] > 0)
                {
                    if (GameScreen.frameCount - victim.params[16] <= 8)
                    {
                        ++victim.params[15];
                    }
                    else
                    {
                        victim.params[15] = 0;
                    }

                    victim.params[16] = GameScreen.frameCount;

                    // Unlike types 30 and 31, type 27 can play the heavy reaction whether child2
                    // is set or not.
                    if (hitKind == 13 || victim.params[15] == 4)
                    {
                        victim.startAnimEnd(17);
                        victim.params[15] = 0;
                    }
                    else
                    {
                        victim.startAnimEnd(15);
                        victim.moveX = victim.isFacingLeft() ? 768 : (-768);
                    }
                }
            }
        }
        else if (victim.type == 22 && !alertShown)
        {
            victim.params[2] -= damage;
            GameScreen.selectCameraTarget(9);

            // alertShown is static, so once a type 22 is hit and survives, hits on every type 22
            // are ignored until it is cleared.
            if (victim.params[2] > 0)
            {
                alertShown = true;
                SpriteSheet sheet = victim.getSheet();
                sheet.setPalette(2);
                sheet.setFlip(true);
            }

            if (GameScreen.hasFlagBit23())
            {
                // Thresholds use integer math: with a maximum of 150 the first limit is 150*70/100
                // = 105, the second 150*20/100 = 30.
                if (victim.isLowHealth() && victim.params[2] <= victim.params[3] * 70 / 100)
                {
                    victim.changeState(18);
                }
                else if (victim.isCritical() && victim.params[2] <= victim.params[3] * 20 / 100)
                {
                    victim.changeState(18);
                }
            }
        }
    }

    /**
     * params[3] chooses which of the other actor's boxes to test: 0 uses bounds2, 1 uses bodyBox,
     * and any other value never matches.
     */
    final boolean matchesHitBox(int[] box, Actor other)
    {
        return (params[3] == 0 && GameScreen.rectIntersects(box, other.bounds2))
               || (params[3] == 1 && GameScreen.rectIntersects(box, other.bodyBox));
    }

    final void addFlag(int flag)
    {
        flags |= flag;
    }

    final void clearFlag(int flag)
    {
        flags &= ~flag;
    }

    final boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    /**
     * Rebuilds one box for the current frame. Box arrays hold left, top, right, bottom. Listed
     * special types and actors without a sprite layer use per-type rules; other actors read the
     * box from the sprite frame, with index choosing the box.
     */
    final void updateBounds(int index)
    {
        if (sprite == null || sprite.getSheet() == null
                || type == 9
                || type == 10
                || type == 32
                || type == 38)
        {
            // Only bounds is created here. The per-type cases also write bounds2 and bodyBox,
            // which are built with the object, and case 109 writes bounds.
            if (bounds == null)
                bounds = new int[4];

            switch (type)
            {
                case 2:
                    if (params[0] == 8)
                    {
                        GameScreen.clearRect(bounds);
                        // A box of 2560 each way, 10 pixels, around the centre.
                        bounds[0] = posX - 2560;
                        bounds[1] = posY - 2560;
                        bounds[2] = posX + 2560;
                        bounds[3] = posY + 2560;
                    }
                    break;
                case 9:
                    GameScreen.clearRect(bounds);
                    // params hold sizes in whole pixels; multiplying by 256 turns them into fixed
                    // point. With params[1] = 16, the box is 4096 wide.
                    bounds[0] = posX + params[8] * 256;
                    bounds[1] = posY + params[9] * 256;
                    bounds[2] = bounds[0] + params[1] * 256;
                    bounds[3] = bounds[1] + params[2] * 256;
                    break;
                case 10:
                    GameScreen.clearRect(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;
                    break;
                case 32:
                    bounds2[0] = posX + params[1] * 256;
                    bounds2[1] = posY + params[2] * 256;
                    bounds2[2] = bounds2[0] + params[3] * 256;
                    bounds2[3] = bounds2[1] + params[4] * 256;
                    // The frame box is filled in pixels, moved by the pixel position (posX >> 8),
                    // then shifted into fixed point. Dropping the position's fraction snaps the
                    // box to whole pixels.
                    sprite.getSheet().measureModulesAlpha(bounds, getTileCol(),
                                                   getParentIndex(), 0, 0,
                                                   flags & 1);
                    bounds[0] += posX >> 8;
                    bounds[1] += posY >> 8;
                    bounds[2] += posX >> 8;
                    bounds[3] += posY >> 8;
                    bounds[0] = bounds[0] << 8;
                    bounds[1] = bounds[1] << 8;
                    bounds[2] = bounds[2] << 8;
                    bounds[3] = bounds[3] << 8;
                    // combine the fixed box with the frame's box
                    bounds[0] = GameScreen.min(bounds2[0], bounds[0]);
                    bounds[1] = GameScreen.min(bounds2[1], bounds[1]);
                    bounds[2] = GameScreen.max(bounds2[2], bounds[2]);
                    bounds[3] = GameScreen.max(bounds2[3], bounds[3]);
                    break;
                case 38:
                    if (index == 1)
                    {
                        bounds2[0] = posX + params[5] * 256;
                        bounds2[1] = posY + params[6] * 256;
                        bounds2[2] = posX + (params[5] + params[7]) * 256;
                        bounds2[3] = posY + (params[6] + params[8]) * 256;
                    }
                    else if (index == 4)
                    {
                        sprite.getSheet().measureModulesAlpha(bounds, sprite.getAnimId(),
                                                       sprite.getFrameIndex(), 0, 0,
                                                       flags & 1);
                        bounds[0] += posX >> 8;
                        bounds[1] += posY >> 8;
                        bounds[2] += posX >> 8;
                        bounds[3] += posY >> 8;
                        bounds[0] = bounds[0] << 8;
                        bounds[1] = bounds[1] << 8;
                        bounds[2] = bounds[2] << 8;
                        bounds[3] = bounds[3] << 8;
                    }

                    break;
                case 100:
                    GameScreen.clearRect(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;

                    if (isSolid2())
                    {
                        bodyBox = bounds;
                    }
                    break;
                case 103:
                    GameScreen.clearRect(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[2] * 256;
                    bounds[3] = posY + params[3] * 256;
                    break;
                case 104:
                case 105:
                    GameScreen.clearRect(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[0] * 256;
                    bounds[3] = posY + params[1] * 256;

                    // Type 104 in mode 2 splits into two corner boxes of Dimensions.cornerWidth by
                    // cornerHeight at opposite corners. params[3] == 1 gives bottom-left and
                    // top-right, any other value top-left and bottom-right.
                    if (type == 104 && params[2] == 2)
                    {
                        GameScreen.clearRect(bodyBox);
                        GameScreen.clearRect(bounds2);

                        if (params[3] == 1)
                        {
                            bodyBox[0] = bounds[0];
                            bodyBox[1] = bounds[3] - Constants.cornerHeight * 256;
                            bodyBox[2] = bounds[0] + Constants.cornerWidth * 256;
                            bodyBox[3] = bounds[3];
                            bounds2[0] = bounds[2] - Constants.cornerWidth * 256;
                            bounds2[1] = bounds[1];
                            bounds2[2] = bounds[2];
                            bounds2[3] = bounds[1] + Constants.cornerHeight * 256;
                        }
                        else
                        {
                            bodyBox[0] = bounds[0];
                            bodyBox[1] = bounds[1];
                            bodyBox[2] = bounds[0] + Constants.cornerWidth * 256;
                            bodyBox[3] = bounds[1] + Constants.cornerHeight * 256;
                            bounds2[0] = bounds[2] - Constants.cornerWidth * 256;
                            bounds2[1] = bounds[3] - Constants.cornerHeight * 256;
                            bounds2[2] = bounds[2];
                            bounds2[3] = bounds[3];
                        }
                    }

                    break;
                case 106:
                    GameScreen.clearRect(bounds);
                    // 5 * 1024 is 20 pixels each side of the centre.
                    bounds[0] = posX - 5 * 1024;
                    bounds[1] = posY - ScreenConstants.hitHalfHeight * 256;
                    bounds[2] = posX + 5 * 1024;
                    bounds[3] = posY + ScreenConstants.hitHalfHeight * 256;
                    break;
                case 107:
                    GameScreen.clearRect(bounds);
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[1] * 256;
                    bounds[3] = posY + params[2] * 256;
                    break;
                case 108:
                    // No bodyBox is built while animBody draws from images[3]; the last one stays
                    // in place.
                    if (animBody.getSheet() != GameScreen.images[3])
                    {
                        bodyBox[0] = posX - params[3] * 256;
                        bodyBox[1] = posY - params[4] * 256;
                        bodyBox[2] = posX + params[3] * 256;
                        bodyBox[3] = posY + params[4] * 256;
                    }

                    animBody.getSheet().measureModulesAlpha(bounds, animBody.getAnimId(),
                                                     animBody.getFrameIndex(), 0, 0,
                                                     flags & 1);
                    bounds[0] += posX >> 8;
                    bounds[1] += posY >> 8;
                    bounds[2] += posX >> 8;
                    bounds[3] += posY >> 8;
                    bounds[0] = bounds[0] << 8;
                    bounds[1] = bounds[1] << 8;
                    bounds[2] = bounds[2] << 8;
                    bounds[3] = bounds[3] << 8;
                    break;
                case 109:
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = posX + params[0] * 256;
                    bounds[3] = posY + params[1] * 256;
                    bounds2[0] = posX + params[2] * 256;
                    bounds2[1] = posY + params[3] * 256;
                    bounds2[2] = posX + (params[2] + params[4]) * 256;
                    bounds2[3] = posY + (params[3] + params[5]) * 256;
                    break;
            }
        }
        else
        {
            // Caches the frame's dx/dy offset in fixed point, negated when mirrored on the
            // horizontal (flag 1) or vertical (flag 2) axis.
            if (getTileCol() >= 0 && getTileOffset() >= 0) {
                int offset = sprite.getSheet().moduleRefStart[getTileCol()] + getTileOffset();
                offsetX = sprite.getSheet().anchorXOf(offset) << 8;

                if ((flags & 1) != 0) {
                    offsetX = -offsetX;
                }

                offsetY = sprite.getSheet().anchorYOf(offset) << 8;

                if ((flags & 2) != 0) {
                    offsetY = -offsetY;
                }
            }

            int col = getTileCol();
            int row = getParentIndex();
            int limit = getTileLimit();

            // Each index clears its box before filling it, so a frame that has no box of that kind
            // leaves it all zero. Indexes outside 0 to 4 return without changing anything.
            switch (index)
            {
                case 0:
                    GameScreen.clearRect(bodyBox);
                    break;
                case 1:
                    GameScreen.clearRect(bounds2);
                    break;
                case 2:
                    if (hitBox == null) {
                        hitBox = new int[4];
                    }
                    attackBox = hitBox;

                    GameScreen.clearRect(hitBox);
                    break;
                case 3:
                    if (pathIndices == null) {
                        pathIndices = new int[4];
                    }

                    GameScreen.clearRect(pathIndices);
                    break;
                case 4:
                    if (bounds == null) {
                        bounds = new int[4];
                    }

                    GameScreen.clearRect(bounds);
                    break;
                default:
                    return;
            }

            // Boxes are filled only when the frame row is in range. cellFlags must exceed the box
            // index, which acts as a count of the boxes the cell has.
            if (col >= 0 && row >= 0 && row <= limit - 1) {
                int cell = sprite.getSheet().typeFlagsAt(col, row);

                switch (index)
                {
                    case 0:
                        if (sprite.getSheet().rectCountOf(cell) > 0) {
                            fillBox(col, row, 0, bodyBox, flags & 7);
                        }

                        break;
                    case 1:
                        if (sprite.getSheet().rectCountOf(cell) > 1) {
                            fillBox(col, row, 1, bounds2, flags & 7);
                        }

                        break;
                    case 2:
                        if (sprite.getSheet().rectCountOf(cell) > 2) {
                            fillBox(col, row, 2, hitBox, flags & 7);
                        }
                        break;
                    case 3:
                        if (sprite.getSheet().rectCountOf(cell) > 3) {
                            fillBox(col, row, 3, pathIndices, flags & 7);
                        }
                        break;
                    case 4:
                        sprite.getSheet().measureModulesAlpha(bounds, col, row, 0, 0, flags & 1);
                        bounds[0] += posX >> 8;
                        bounds[1] += posY >> 8;
                        bounds[2] += posX >> 8;
                        bounds[3] += posY >> 8;
                        bounds[0] = bounds[0] << 8;
                        bounds[1] = bounds[1] << 8;
                        bounds[2] = bounds[2] << 8;
                        bounds[3] = bounds[3] << 8;

                        // heightOffset is in pixels and is shifted into fixed point before the
                        // vertical shift.
                        if (heightOffset != 0) {
                            bounds[1] += heightOffset << 8;
                            bounds[3] += heightOffset << 8;
                        }
                        break;
                }
            }
        }
    }

    final int boxMinAt(int i)
    {
        final int minValue;

        switch (i)
        {
            case 0:
                minValue = centerX(bodyBox);
                break;
            case 1:
                minValue = centerX(bounds2);
                break;
            case 2:
                minValue = centerX(hitBox);
                break;
            case 3:
            // Any index other than 0, 1 or 2 falls through to bounds.
            default:
                minValue = centerX(bounds);
                break;
        }

        return minValue;
    }

    final int boxMaxAt(int i)
    {
        final int maxValue;

        switch (i)
        {
            case 0:
                maxValue = boxMax(bodyBox);
                break;
            case 1:
                maxValue = boxMax(bounds2);
                break;
            case 2:
                maxValue = boxMax(hitBox);
                break;
            case 3:
            default:
                maxValue = boxMax(bounds);
                break;
        }

        return maxValue;
    }

    /**
     * Returns false at the world edges. Left and top stop at pixel 0, right and bottom stop at
     * camera limits 2 and 6. Otherwise the answer comes from the cell in that direction.
     */
    boolean canMoveDir(int i)
    {
        switch (i)
        {
            case 0:
                if (bounds2[0] >> 8 <= 0)
                    return false;
                break;
            case 1:
                if (bounds[1] >> 8 <= 0)
                    return false;
                break;
            case 2:
                if (bounds2[2] >> 8 >= GameScreen.cameraVars[2])
                    return false;
                break;
            case 3:
                if (bounds2[3] >> 8 >= GameScreen.cameraVars[6])
                    return false;
                break;
        }

        return isPassable(cells[i]);
    }

    final boolean isBlockedAt(int i)
    {
        return !isPassable(i);
    }

    final void moveSideways(int i)
    {
        if (placeChild(i, posX + moveX, bounds[1]))
        {
            linkParent();
        }
    }

    public final Actor spawnChild(int x, int y, int smallHit, boolean playSfx)
    {
        // Spawn record for a type 1 actor, with the position stored in world units as shorts;
        // values outside the short range wrap.
        final short[] data = {
            1, -1, (short) GameScreen.fromFixed(x), (short) GameScreen.fromFixed(y), (short) smallHit, 0, 20, 100, 0, -1, 0, 65
        };
        final Actor child = Actor.create(1, data);
        child.parent = this;
        return child;
    }

    final boolean isMirrored()
    {
        return (flags & 1) != 0;
    }

    final int getTileCol()
    {
        return sprite != null && sprite.getSheet() != null ? sprite.getAnimId() : -1;
    }

    final int getTileLimit()
    {
        return sprite != null && sprite.getSheet() != null ? sprite.getFrameCount() : 0;
    }

    /**
     * The frame index is capped at the last valid frame, limit - 1. With no layer the limit is 0,
     * so this gives -1.
     */
    final int getTileOffset()
    {
        int offset = getParentIndex();

        if (offset >= getTileLimit())
        {
            offset = getTileLimit() - 1;
        }

        return offset;
    }

    /**
     * Prefers the sprite's own sheet. Without a sprite, the per-type image table is used, and a
     * negative entry means no image, so null is returned.
     */
    final SpriteSheet getSheet()
    {
        SpriteSheet sheet = null;
        if (sprite != null)
        {
            sheet = sprite.getSheet();
        }
        else if (GameScreen.typeMapA[type] >= 0)
        {
            sheet = GameScreen.images[GameScreen.typeMapA[type]];
        }
        return sheet;
    }

    final boolean isVehicle()
    {
        return type == 31 || type == 27;
    }

    final boolean isBonusPlatform()
    {
        if (type == 31) {
            return state == 17 && getTileCol() == 25 && getTileLimit() > getParentIndex();
        }
        else if (type == 27) {
            return state == 18 && getTileCol() == 64;
        }
        return false;
    }

    public final void resetPlayState()
    {
        forceX = 0;
        moveX = 0;
        forceY = 0;
        moveY = 0;
    }

    /**
     * Force is added to speed and speed to position, then force is cleared; force therefore lasts
     * only one step. When scaled, every step is divided by GameScreen.limit with integer division,
     * so small values are dropped.
     */
    final void applySpeed()
    {
        if (GameScreen.isScaled) {
            moveX = moveX + forceX / GameScreen.limit;
            moveY = moveY + forceY / GameScreen.limit;
            posX = posX + moveX / GameScreen.limit;
            posY = posY + moveY / GameScreen.limit;
        } else {
            moveX = moveX + forceX;
            moveY = moveY + forceY;
            posX = posX + moveX;
            posY = posY + moveY;
        }

        forceX = 0;
        forceY = 0;
    }

    final boolean isInvisible()
    {
        return (params[2] & 0x1000) != 0;
    }

    final boolean isFrozen()
    {
        return (params[2] & 0x4000) != 0;
    }

    /**
     * Detaches the mount and destroys the child chain first. Flag 0x8000 then marks the object for
     * removal, and objectsDirty tells the screen to sweep. The camera focus is dropped so it never
     * points at a removed actor.
     */
    final void destroy()
    {
        detachMount();

        if (child != null) {
            child.destroy();
            child = null;
        }

        flags |= 0x8000;
        GameScreen.objectsDirty = true;

        if (GameScreen.focusActor == this) {
            GameScreen.focusActor = null;
        }
    }

    public final void setState3(int s)
    {
        state = s;
    }

    /**
     * Starts the state's animation; the second setAnim argument is -1 for looping states and 1 for
     * one-shot states. prevState is stored before state changes, so the caller can return to it.
     */
    public final void changeState(int newState)
    {
        switch (newState)
        {
            case 1:
                if (isCritical()) {
                    setAnim(30, -1);
                } else {
                    setAnim(0, -1);
                }
                break;
            case 2:
            case 3:
                if (isCritical()) {
                    setAnim(31, -1);
                } else {
                    setAnim(2, -1);
                }
                break;
            case 4:
                params[12] = 0;
                setAnim(4, -1);
                GameScreen.selectCameraTarget(10);
                break;
            case 5:
                setAnim(8, 1);
                break;
            case 6:
                setAnim(9, 1);
                break;
            case 7:
                setAnim(10, 1);
                break;
            case 8:
                setAnim(11, 1);
                break;
            case 9:
                setAnim(5, 1);
                GameScreen.selectCameraTarget(11);
                break;
            case 10:
                setAnim(6, 1);
                break;
            case 11:
                setAnim(7, 1);
                GameScreen.selectCameraTarget(11);
                break;
            case 12:
                setAnim(14, 1);
                break;
            case 13:
                setAnim(15, 1);
                break;
            case 14:
                setAnim(16, 1);
                break;
            case 15:
                setAnim(14, 1);
                break;
            case 16:
                setAnim(15, 1);
                break;
            case 17:
                setAnim(16, 1);
                break;
            case 18:
                // States 18, 25, 26, 32 and 33 read target, so it must be set before entering
                // them.
                lookAt(target.posX, target.posY);
                animBody = null;
                fillHistory();
                resetPlayState();
                break;
            case 19:
                setAnim(32, 1);
                params[12] = 0;
                break;
            case 20:
                setAnim(33, -1);
                GameScreen.selectCameraTarget(10);
                break;
            case 21:
                setAnim(34, 1);
                break;
            case 22:
                setAnim(35, -1);
                break;
            case 23:
                setAnim(36, 1);
                final int nextRandom = GameScreen.indexOfId(3);
                final int markerType = 74;
                final Actor marker = Actor.createMarker(posX, posY, nextRandom, markerType);
                marker.setAnim(marker.getTileCol(), 1);
                marker.setFacing(isMirrored());
                GameScreen.selectCameraTarget(28);
                break;
            case 24:
                setAnim(37, 1);
                break;
            case 25:
                setAnim(38, 1);
                lookAt(target.posX, target.posY);
                break;
            case 26:
                setAnim(39, 1);
                // Arc setup: params[14..19] store start, midpoint and end in world units. The apex
                // sits 90 units above the higher of the actor and target; for example posY 200 and
                // targetY 150 give an apex of 150 - 90 = 60.
                final int rightCap = centerX(GameScreen.blockedIds);
                final int targetY = target.posY;
                params[13] = 0;
                params[14] = GameScreen.fromFixed(posX);
                params[15] = GameScreen.fromFixed(posY);
                params[16] = GameScreen.fromFixed((posX + rightCap) / 2);
                params[17] = (posY <= targetY ? GameScreen.fromFixed(posY) : GameScreen.fromFixed(targetY)) - 90;
                params[18] = GameScreen.fromFixed(rightCap);
                params[19] = GameScreen.fromFixed(targetY);
                lookAt(target.posX, target.posY);
                break;
            case 27:
                setAnim(40, 1);
                break;
            case 28:
                setAnim(41, 1);
                break;
            case 29:
                setAnim(42, 1);
                break;
            case 30:
                setAnim(43, 1);
                moveX = isFacingLeft() ? 768 : (-768);
                break;
            case 31:
                setAnim(45, 1);
                break;
            case 32:
                setAnim(46, 1);
                lookAt(target.posX, target.posY);
                break;
            case 33:
                setAnim(47, 1);
                lookAt(target.posX, target.posY);
                GameScreen.selectCameraTarget(19);
                break;
            case 34:
                setAnim(0, -1);
                break;
            case 35:
                setAnim(50, 1);
                break;
            case 36:
                setAnim(51, 1);
                break;
        }

        prevState = state;
        state = newState;
    }

    public final void setDamageState(int newState) {
        switch (newState)
        {
            case 1:
                setAnim(48, -1);
                break;
            case 2:
                setAnim(48, -1);
                break;
        }
        state = newState;
    }

    final void syncMirror()
    {
        // Copies mirror bit 1 into the sprite's flag word and leaves the other bits untouched.
        if (sprite != null)
        {
            if ((flags & 1) != 0) {
                sprite.flipFlags |= 1;
            } else if ((flags & 1) == 0) {
                sprite.flipFlags &= 0xFFFFFFFE;
            }
        }
    }

    /**
     * Picks a tile type from 78 to 85 by angle band. The checks run in order, so at a shared
     * boundary the later band wins. An angle in no band keeps 78.
     */
    public final int tileTypeAt(int type, int angle, boolean b)
    {
        int result = 78;

        if (angle >= AngleConstants.ANGLE_A && angle <= AngleConstants.ANGLE_B) {
            result = 78;
        }

        if (angle >= AngleConstants.ANGLE_B && angle <= AngleConstants.ANGLE_C) {
            result = 79;
        }

        if ((angle >= AngleConstants.ANGLE_C && angle <= AngleConstants.ANGLE_D)
                || (angle >= AngleConstants.ANGLE_E && angle <= AngleConstants.ANGLE_F)) {
            result = 80;
        }

        if (angle >= AngleConstants.ANGLE_F && angle <= AngleConstants.ANGLE_G) {
            result = 81;
        }

        if (angle >= AngleConstants.ANGLE_G && angle <= AngleConstants.ANGLE_H) {
            result = 82;
        }

        if (angle >= AngleConstants.ANGLE_H && angle <= AngleConstants.ANGLE_I) {
            result = 83;
        }

        if (angle >= AngleConstants.ANGLE_I && angle <= AngleConstants.ANGLE_J) {
            result = 84;
        }

        if (angle >= AngleConstants.ANGLE_J && angle <= AngleConstants.ANGLE_A) {
            result = 85;
        }

        return result;
    }
    /**
     * Static: one shared box for every actor, made on first use.
     */
    private static int[] pathIndices;

    final boolean syncTo(int id, boolean copyPosition) {
        Actor actor;
        // Ids of zero or below are rejected before any lookup, so they never reach
        // GameScreen.actorAt.
        if (id <= 0 || (actor = GameScreen.findActor(id)) == null) {
            return false;
        }
        actor.updateFlags();
        if (copyPosition) {
            // Position is copied only after the target actor's flags are refreshed, and only when
            // requested; a missing or non-positive id returns false without touching anything.
            actor.posX = this.posX;
            actor.posY = this.posY;
        }
        return true;
    }

    public final boolean isAttacking() {
        return this.params[0] == 22 || this.params[0] == 23;
    }

    public final boolean isHitting() {
        return isAttacking() && this.animBody.getAnimId() == 10;
    }

    final boolean isSpecialPose() {
        if (this.params[0] == 26) {
            int anim = this.getTileCol();
            if (anim == 62 || anim == 60) {
                return true;
            }
        }
        return false;
    }

    public final boolean isWaiting() {
        return this.params[5] == 2 && this.state == 1;
    }

    /**
     * All three bound sets are refreshed first so the offsets below are computed from the current
     * hitBox rather than a stale one.
     */
    public final void updateHitOffsets() {
        updateBounds(0);
        updateBounds(1);
        updateBounds(2);
        // Positions are fixed point with 8 fractional bits, so the shift turns the hit box offsets
        // into whole pixels; a hit box edge 2560 units right of posX gives an offset of 10.
        this.params[11] = (this.hitBox[0] - this.posX) >> 8;
        this.params[12] = (this.hitBox[1] - this.posY) >> 8;
        this.params[13] = (this.hitBox[2] - this.posX) >> 8;
        this.params[14] = (this.hitBox[3] - this.posY) >> 8;
    }

    public final void updateTarget() {
        switch (this.type) {
            case 33:
                if (isIdle()) {
                    setAnim(0, -1);
                    return;
                } else if (getTileCol() != 15) {
                    setAnim(1, -1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final boolean isIdle() {
        return getTileCol() == 5 ? false : this.params[1] == 0;
    }

    /**
     * Global references are cleared before the sprite and animation are dropped; effect2 is freed
     * explicitly because it holds its own resource.
     */
    final void release() {
        if (GameScreen.listB != null && GameScreen.listB == this) {
            GameScreen.listB = null;
            Effects.resetBoundsA();
        }
        if (GameScreen.dialogActor != null && GameScreen.dialogActor == this) {
            GameScreen.dialogActor = null;
            GameScreen.clearRect(GameScreen.boundFlags);
        }
        this.sprite = null;
        this.animBody = null;
        this.animation = null;
        if (this.effect2 != null) {
            this.effect2.free();
            this.effect2 = null;
        }
    }

    final boolean isActive2() {
        return (this.flags & 32) == 0;
    }

    /**
     * Bit 32 marks the actor inactive; any global reference to it as dialog, list or focus actor
     * is cleared so nothing keeps using it.
     */
    final void deactivate() {
        this.flags |= 32;
        if (this.type == 100 && this.params[0] == 6) {
            this.flags &= -5;
        }
        if (GameScreen.dialogActor != null && GameScreen.dialogActor == this) {
            GameScreen.dialogActor = null;
            GameScreen.clearRect(GameScreen.boundFlags);
        }
        if (GameScreen.listB != null && GameScreen.listB == this) {
            GameScreen.listB = null;
            Effects.resetBoundsA();
        }
        if (GameScreen.focusActor == this) {
            GameScreen.focusActor = null;
        }
    }

    final void saveTile() {
        // The tile is stored in whole pixels relative to the cell origin returned by
        // Sprite.getCellX(1); restoreTile applies the inverse, so the two round-trip only to pixel
        // precision and lose the low 8 bits of posX and posY.
        this.screenX = (this.posX >> 8) - Sprite.getCellX(1);
        this.screenY = (this.posY >> 8) - Sprite.getCellY(1);
    }

    final void restoreTile() {
        this.posX = (this.screenX + Sprite.getCellX(1)) << 8;
        this.posY = (this.screenY + Sprite.getCellY(1)) << 8;
    }

    final int getKind() {
        return this.depth;
    }

    final int updateCell() {
        if (this.cells == null) {
            this.cells = new int[17];
        }
        // Position is reduced to pixels, then divided by the cell size to get the grid cell; the
        // result is cached in slot 8 of a lazily created 17-slot array.
        this.cells[8] = GameScreen.tileAt((this.posX >> 8) / Constants.cellWidth, (this.posY >> 8) / Constants.cellHeight);
        return this.cells[8];
    }

    final boolean isSolid() {
        return (this.flags & 65536) != 0 || this.type == 2;
    }

    final boolean isFacingLeft() {
        return (this.flags & 1) != 0;
    }

    public final boolean isSolid2() {
        return this.params[0] == 10 || this.params[0] == 11;
    }

    final void linkParent() {
        if (this.child != null) {
            if (this.child.getTileCol() == 97) {
                GameScreen.bonusVisible = true;
            }
            // The child is shown by clearing bit 16 and setting bits 8 and 4; detachMount reverses
            // exactly these bits.
            this.child.flags &= -17;
            this.child.flags |= 8;
            this.child.flags |= 4;
            return;
        }
        // With no child the bonus indicator is always hidden.
        GameScreen.bonusVisible = false;
    }

    final void detachMount() {
        if (this.child != null) {
            this.child.flags |= 16;
            this.child.flags &= -9;
            this.child.flags &= -5;
        }
    }

    public final boolean canAct() {
        // Any running animation or active trigger blocks action before the state list is
        // consulted.
        return updateAnimation() ? false : isActiveTrigger() ? false : isDisabled() ? false : (this.state == 14 || this.state == 0 || this.state == 15 || this.state == 16 || this.state == 19 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 20 || this.state == 18 || this.state == 17) ? false : true;
    }

    public final boolean canFollow() {
        return !isAirborne() && !isDisabled() && canAct() && this.child2 == null && this.params[3] == 100;
    }

    public final boolean canMove() {
        return updateAnimation() ? false : isActiveTrigger() ? false : (this.state == 16 || this.state == 0 || this.state == 17 || this.state == 19 || this.state == 21 || this.state == 22 || this.state == 26 || this.state == 27 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 28 || this.state == 29 || this.state == 18) ? false : true;
    }

    public final boolean canMoveFree() {
        return (canDismount() || isTypeThreeOrFour() || isTypeFive() || !canMove()) ? false : true;
    }

    public final boolean isNearHero() {
        Actor hero = GameScreen.player;
        return GameScreen.absValue(hero.posX - this.posX) < StateConstants.noosePull && GameScreen.absValue(hero.posY - this.posY) < StateConstants.noosePush;
    }

    public final boolean overlapsHero() {
        Actor hero = GameScreen.player;
        return GameScreen.isInside(this.bounds, hero.bounds2);
    }

    public final boolean isPickup() {
        return (this.type == 31 && this.state == 16) || ((this.type == 30 && this.state == 23) || (this.type == 27 && this.state == 19));
    }

    public final boolean touchesHero() {
        Actor hero = GameScreen.player;
        updateBounds(0);
        return GameScreen.isInside(this.bodyBox, hero.bounds2);
    }

    public final boolean isHazard() {
        return (this.type == 31 && this.state == 3) || ((this.type == 30 && this.state == 3) || ((this.type == 27 && this.state == 3) || (this.type == 26 && (this.state == 1 || this.state == 3 || this.state == 2))));
    }

    public final boolean isChargeReady() {
        return this.params[10] == 1 && this.params[3] > 0;
    }

    public final boolean canCharge() {
        return isChargeReady() && this.child2 == null && isAttackReady();
    }

    public final boolean isAttackReady() {
        return updateAnimation() ? false : isActiveTrigger() ? false : hasKind5() ? false : (this.state == 20 || this.state == 0 || this.state == 21 || this.state == 10 || this.state == 22 || this.state == 23 || this.state == 24 || this.state == 25 || this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 26 || this.state == 11 || this.state == 12 || this.state == 13) ? false : true;
    }

    public final void charge() {
        if (isChargeReady()) {
            GameScreen.setLimit(4);
            startAnim(21);
        }
    }

    public final boolean isAirborne() {
        return this.params[10] == 5;
    }

    public final int objectDistance(Actor other) {
        updateBounds(2);
        other.updateBounds(0);
        boolean isZeroRect = GameScreen.isZeroRect(this.hitBox);
        boolean isZeroRect2 = GameScreen.isZeroRect(other.bodyBox);
        // The top bits of the result mark which of the two boxes was empty
        int emptyBits = isZeroRect ? Integer.MIN_VALUE : 0;
        if (isZeroRect2) {
            emptyBits |= 1073741824;
        }
        int fromX;
        int fromY;
        int toX;
        int toY;
        if (!isZeroRect && !isZeroRect2) {
            fromX = this.hitBox[0];
            fromY = this.hitBox[1];
            toX = (other.bodyBox[0] + other.bodyBox[2]) >> 1;
            toY = (other.bodyBox[1] + other.bodyBox[3]) >> 1;
        } else {
            fromX = this.posX;
            fromY = this.posY;
            toX = other.posX;
            toY = other.posY;
        }
        // The direction value and the empty-box markers share one int, so the result of scaleColor
        // must stay below bit 30 for the markers to remain readable.
        return GameScreen.scaleColor(toX - fromX, toY - fromY) | emptyBits;
    }

    public final void moveBy(int x, int y, boolean fromInput) {
        this.posX = x;
        this.posY = y;
        int anim;
        // Keys are checked in a fixed order, so when several are held the earlier test wins; only
        // the horizontal cases also change facing.
        if (fromInput) {
            if (GameScreen.isKeyHeld(1028)) {
                setAnim(32, -1);
                return;
            } else if (GameScreen.isKeyHeld(2304)) {
                setAnim(31, -1);
                return;
            } else if (GameScreen.isKeyHeld(4242)) {
                setAnim(30, -1);
                setFacing(true);
                return;
            } else if (GameScreen.isKeyHeld(8776)) {
                setAnim(29, -1);
                setFacing(false);
                return;
            } else {
                return;
            }
        }
        // With no input, a moving animation is swapped for its resting counterpart: 31 or 32
        // becomes 34, 29 or 30 becomes 33, and any other animation is reapplied unchanged.
        anim = getTileCol();
        if (anim == 32 || anim == 31) {
            anim = 34;
        } else if (anim == 29 || anim == 30) {
            anim = 33;
        }
        setAnim(anim, -1);
    }

    public final boolean canRespond() {
        return (this.state == 11 || this.state == 0 || this.state == 7 || this.state == 8) ? false : true;
    }

    public final boolean isDying() {
        return this.state == 26 || this.state == 27;
    }

    public final boolean isNotDisabled() {
        return this.state != 9 && this.state != 10 && this.state != 11 && this.state != 27 && this.state != 18;
    }

    public final int getJumpSpeed() {
        int jumpScale;
        // Once the timer reaches params[5], it is pushed a quarter of params[4] ahead and a rising
        // speed is returned; until params[5] + params[4] passes the speed is zero, after that a
        // falling speed is returned.
        if (this.params[8] <= this.params[5]) {
            this.params[8] = this.params[5] + (this.params[4] / 4);
            jumpScale = (-this.params[2]) * Config.jumpScale;
        } else if (this.params[8] <= this.params[5] + this.params[4]) {
            return 0;
        } else {
            jumpScale = this.params[1] * Config.jumpScale;
        }
        return jumpScale;
    }

    public final void resetTimer() {
        // The timer is set past the rise and hold window by params[3], so getJumpSpeed goes to its
        // falling branch on the next call.
        this.params[8] = (this.params[5] + this.params[4]) + this.params[3];
    }

    public final boolean isDead() {
        return this.params[0] == 100;
    }

    final boolean isFacingToward(Actor actor) {
        if (actor == null) {
            return false;
        }
        // Facing left counts as facing an actor to the left; an actor at exactly the same x counts
        // as being in front only when facing right.
        boolean facingLeft = (this.flags & 1) != 0;
        boolean isRightOf = this.posX - actor.posX > 0;
        return (facingLeft && isRightOf) || (!facingLeft && !isRightOf);
    }

    /**
     * The actor flag and the sprite flag share bit 0 and must be changed together so drawing
     * matches the logical facing.
     */
    final void setFacing(boolean left) {
        if (left) {
            this.flags |= 1;
            this.sprite.flipFlags |= 1;
            return;
        }
        this.flags &= -2;
        this.sprite.flipFlags &= -2;
    }
   private int palette;

   /**
    * Draws this actor for the current frame, dispatching on type. Most branches position the
    * sprite at screenX/screenY and draw it. Some also draw overlays: bars, tethers, timers,
    * outlines or tile patches. A few types only change the global render mode. Branches that
    * return early also skip the collision, effect and line passes at the end.
    */
   public final void render(ClipTarget g) {
      // Type 25 is excluded here because it is positioned from its own stored screen coordinates.
      if (this.type != 25) {
         this.saveTile();
      }

      // The shared bounds cache is zeroed once, by the first actor rendered after it was marked
      // dirty. The flag is then cleared so later actors in the same frame keep the cache.
      if (cacheDirty) {
         cachedBounds[0] = 0;
         cachedBounds[1] = 0;
         cachedBounds[2] = 0;
         cachedBounds[3] = 0;
         cacheDirty = false;
      }

      switch (this.type) {
         case 0:
            // In split view the actor is painted twice, once clipped to each half. The full-screen
            // clip is then restored so later actors are not confined to the bottom half.
            if (GameScreen.player.splitView) {
               GameScreen.setClip(g, 0, 0, Constants.screenWidth, GameScreen.player.splitTopHeight);
               this.paint(g);
               GameScreen.setClip(g, 0, GameScreen.player.splitBottomY, Constants.screenWidth, Constants.screenHeight - GameScreen.player.splitBottomY);
               this.paint(g);
               GameScreen.setClip(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
            } else {
               this.paint(g);
            }
            break;
         case 1:
            // Nothing is drawn while the actor is carried by the player (the player's child2) or
            // has a parent. The holder is expected to draw it instead.
            if (GameScreen.player.child2 != null && GameScreen.player.child2 == this || this.parent != null) {
               break;
            }

            this.paintIndicator(g);
            this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
            this.setSpriteState(this.params[1]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            // The parent state must be cleared after the sprite is drawn so the attached animBody
            // uses this frame's flip flags.
            this.clearParentState();
            this.attachTo(this.animBody, this.sprite.flipFlags);
            break;
         case 2:
            // Params values 16 and 17 return before the shared collision and debug passes below,
            // not just past this case.
            if (this.params[0] == 16 || this.params[0] == 17) {
               return;
            }

            if (this.animBody != null && (this.state == 1 || this.state == 2 && this.isAttacking())) {
               if (this.params[0] != 15 && this.params[0] != 21 && this.params[0] != 30 && !this.isAttacking() && this.params[0] != 24) {
                  int paramType = this.params[0];
                  if (GameScreen.containsPoint(this.posX, this.posY, GameScreen.blockedIds)
                     && (this.params[5] != this.posX || this.params[6] != this.posY)) {
                     this.collideBox(g, this.posX, this.posY, paramType);
                     if (GameScreen.isGhostModeOn) {
                        int x1 = GameScreen.toScreenX(this.params[8]);
                        int y1 = GameScreen.toScreenY(this.params[9]);
                        int x2 = GameScreen.toScreenX(this.params[10]);
                        int y2 = GameScreen.toScreenY(this.params[11]);
                        // 16711680 is 0xFF0000, pure red, for the ghost-mode outline.
                        g.setColor(16711680);
                        GameScreen.drawLine(g, x1, y1, x2, y2);
                     }
                  }
               } else {
                  // The heading in params[14] decides the horizontal flip. Bit 1 is set inside the
                  // open angle range and cleared outside it. The mask -2 is ~1, so other flip bits
                  // are kept.
                  if (this.params[14] > AngleConstants.flipAngleMin && this.params[14] < AngleConstants.flipAngleMax) {
                     this.animBody.flipFlags |= 1;
                  } else {
                     this.animBody.flipFlags &= -2;
                  }

                  this.animBody.setPosition(this.screenX, this.screenY);
                  this.animBody.draw();
               }
            }

            if (this.sprite != null) {
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         default:
            break;
         case 4:
         case 13: {
            this.sprite.getSheet().setPalette(this.palette);
            // The raw params[0] is mapped through typeMapB, and the checks below use the mapped
            // value.
            int paramType = GameScreen.typeMapB[this.params[0]];
            // For mapped type 21 at frame 16, the animation is switched to a language-specific
            // one, offset by languageId from 25.
            if (paramType == 21 && this.sprite.getAnimId() == 16) {
               this.sprite.setAnim(GameScreen.languageId + 25);
            }

            this.sprite.setPosition(this.screenX, this.screenY);
            if (paramType == 11 || paramType == 32 || paramType == 16 || paramType == 27) {
               this.paintIndicator(g);
            }

            this.sprite.draw();
            this.updateEffectSprite();
            break;
         }
         case 5:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 7:
            switch (this.params[0]) {
               default:
                  break;
               case 3:
                  // Sub-types 23..30 draw up to five extra frames. Each slot takes three params
                  // starting at index 10: frame id, world x, world y. A frame id of 0 marks an
                  // empty slot.
                  if (this.params[1] >= 23 && this.params[1] <= 30) {
                     for (int slot = 0; slot < 5; slot++) {
                        int offset = slot * 3;
                        if (this.params[offset + 10] != 0) {
                           SpriteSheet frames = this.sprite.getSheet();
                           int frameId = this.params[offset + 10];
                           int x = GameScreen.toScreenX(this.params[offset + 11]);
                           int[] values = this.params;
                           // offset now points at the slot's y param (base + 12), not the next
                           // slot.
                           offset += 12;
                           frames.drawFrame(g, frameId, 0, x, GameScreen.toScreenY(values[offset]), 0);
                        }
                     }
                  } else if (this.params[1] == 39) {
                     this.applySpeed();
                     // This projectile is removed once its bounds no longer overlap the camera.
                     if (!GameScreen.rectIntersects(this.bounds, GameScreen.blockedIds)) {
                        this.destroy();
                     }
                  } else if (this.params[1] == 40) {
                     this.applySpeed();
                     // ends with its parent: gone, removed (flag 0x8000) or a type 2 in state 2
                     if (this.parent == null
                        || (this.parent.flags & 0x8000) != 0
                        || this.parent.type == 2 && this.parent.state == 2) {
                        this.destroy();
                     }
                  }
            }

            // The destroy calls above do not leave the case, so the sprite is still drawn this
            // frame after destroy.
            this.sprite.getSheet().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            // Sub-type 2 draws with layer 6 enabled only for its own draw call. The layer is
            // turned off right after, so other actors are unaffected.
            if (this.params[0] == 2) {
               GameScreen.setFlag(6);
            }

            this.sprite.draw();
            if (this.params[0] == 2) {
               GameScreen.clearFlag(6);
            }
            break;
         case 8:
            // The tether line runs from the anchor frame down by heightOffset to where the hanging
            // sprite is attached.
            GameScreen.images[9].drawFrame(g, 4, 0, this.screenX, this.screenY, 0);
            GameScreen.drawColoredLine(g, this.screenX, this.heightOffset + this.screenY, this.screenX, this.screenY, PaletteConstants.tetherColor);
            this.attachAt(this.sprite, this.screenX, this.screenY + this.heightOffset, this.sprite.flipFlags);
            // The overlay animation is created lazily on first render and reused after that.
            if (this.animBody == null) {
               this.animBody = new Sprite(GameScreen.images[26], this.screenX, this.screenY);
               this.animBody.setAnim(51, -1);
            }

            this.attachAt(this.animBody, this.screenX, this.screenY, 0);
            break;
         case 9:
            // params[7] chooses the anchor. 2 follows the player's position, 5 the top of the
            // player's bounds, 4 the actor's own world position clamped 30 px inside the screen
            // edges. Any other value keeps the saved tile position.
            if (this.params[7] == 2) {
               this.screenX = GameScreen.toScreenX(GameScreen.player.posX);
               this.screenY = GameScreen.toScreenY(GameScreen.player.posY);
            } else if (this.params[7] == 5) {
               this.screenX = GameScreen.toScreenX(GameScreen.player.posX);
               this.screenY = GameScreen.toScreenY(GameScreen.player.bounds[1]);
            } else if (this.params[7] == 4) {
               this.screenX = GameScreen.toScreenX(this.posX);
               // This keeps an off-screen marker visible at the nearest edge. For example, with a
               // screen width of 240 it is pinned to x = 30 or x = 210.
               if (this.screenX < 0) {
                  this.screenX = 30;
               } else if (this.screenX > Constants.screenWidth) {
                  this.screenX = Constants.screenWidth - 30;
               }

               this.screenY = GameScreen.toScreenY(this.posY);
            } else {
               this.saveTile();
               if (GameScreen.player.state == 44) {
                  this.screenX = this.screenX;
                  this.screenY = this.screenY;
                  if (this.screenY < 15) {
                     this.screenY = this.screenY;
                  }

                  this.screenY = this.screenY;
               } else {
                  this.screenY = this.screenY;
               }
            }

            this.sprite.getSheet().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            // On stage 7, past world x 7000, tile column 34 is positioned but not drawn.
            if (GameScreen.coins == 7 && GameScreen.player.posX >> 8 > 7000 && this.getTileCol() == 34) {
               break;
            }

            this.sprite.draw();
            if (this.animBody != null) {
               this.animBody.draw();
            }

            if (this.getTileCol() != 51) {
               break;
            }

            break;
         case 10:
            // The edge marker only shows when params[6] is positive and both params[5] and
            // params[9] are 1. params[7] chooses the right (0) or left (1) edge, one tile in.
            if (this.params[6] > 0 && this.params[5] == 1 && this.params[9] == 1) {
               if (this.params[7] == 0) {
                  this.screenX = Constants.screenWidth - Constants.tileWidth;
               } else if (this.params[7] == 1) {
                  this.screenX = Constants.tileWidth;
               }

               this.screenY = ScreenConstants.edgeMarkerY;
               this.sprite.getSheet().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 11:
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            if (this.effect != null) {
               GameScreen.setClip(0, Constants.effectClipTop, Constants.screenWidth, Constants.screenHeight);
               // The effect is clipped below effectClipTop and placed relative to the carried
               // child's screen Y. This dereferences player.child2, so this type assumes the
               // player is holding something when an effect exists.
               int effectY = GameScreen.player.child2.screenY + Constants.effectOffsetY;
               this.attachAt(this.effect, this.screenX, effectY, this.sprite.flipFlags);
               GameScreen.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
               this.effect.tick(GameScreen.fadeStep2);
            }

            // The progress bar is drawn over the carried child while the timer runs, no dialog is
            // open, and the hero is near.
            if (GameScreen.hasFlagBit22() && GameScreen.activeDialog == null && this.isNearTarget()) {
               GameScreen.player.child2.saveTile();
               int childX = GameScreen.player.child2.screenX;
               int childY = GameScreen.player.child2.screenY;
               int barX = childX - Constants.progressBarWidth / 2;
               int barY = childY + Constants.progressBarOffsetY;
               g.setColor(16777215);
               GameScreen.fillRect(g, barX, barY, Constants.progressBarWidth, Constants.progressBarHeight);
               g.setColor(0);
               GameScreen.drawRect(g, barX, barY, Constants.progressBarWidth, Constants.progressBarHeight);
               g.setColor(65280);
               // The fill is scaled from params[8] to progressMax. For example, a width of 41 with
               // progress at half of progressMax fills 20 px inside the 1 px border.
               GameScreen.fillRect(g, barX + 1, barY + 1, this.params[8] * (Constants.progressBarWidth - 1) / Constants.progressMax, Constants.progressBarHeight - 1);
            }
            break;
         case 15:
         case 23:
         case 28:
         case 29: {
            this.sprite.getSheet().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            boolean flag = true;
            if (this.type == 15) {
               if (this.params[1] == 1) {
                  if (this.params[2] <= 26) {
                     // Type 15 with params[1] == 1 blinks once params[2] is 26 or less. It shows
                     // two frames of every four, and stays steady while the menu is open.
                     flag = GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen;
                  }
               } else {
                  flag = true;
               }
            }

            if (flag) {
               this.sprite.draw();
            }
            break;
         }
         case 19:
            if (this.params[0] == 26 && this.getTileCol() == 5) {
               GameScreen.drawColoredLine(g, this.screenX, this.screenY, this.screenX, this.screenY - Constants.tileWidth * 3, PaletteConstants.tetherColor);
            }

            this.sprite.getSheet().setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            if (this.params[0] == 29) {
            }
            break;
         case 20:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            if (this.state == 3 && this.params[5] != 4) {
               GameScreen.drawColoredLine(g, this.screenX + this.params[11], this.screenY + this.params[12], this.screenX + this.params[13], this.screenY + this.params[14], PaletteConstants.beamColor);
            }
            break;
         case 22:
            this.paintIndicator(g);
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            if (alertShown) {
               this.getSheet().setFlip(false);
               alertShown = false;
            }
            break;
         case 25:
            // Type 25 only draws in state 0.
            if (this.state == 0) {
               this.sprite.getSheet().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 26:
         case 27:
         case 30:
         case 31: {
            this.sprite.setPosition(this.screenX, this.screenY + this.heightOffset);
            if (this.type == 30) {
               if (this.isChargeReady()) {
                  this.showStatus(1);
               } else if (this.params[10] == 2) {
                  this.showStatus(2);
               } else {
                  this.showStatus(0);
               }

               this.setSpriteState(this.params[4]);
            } else if (this.type == 31) {
               this.showDamage(this.params[9]);
               this.setSpriteState(this.params[3]);
            } else if (this.type == 27) {
               if (this.isTypeFour()) {
                  this.showInfo(0);
               } else {
                  this.showInfo(-1);
               }

               this.setSpriteState(this.params[3]);
            }

            if (this.child2 != null) {
               this.paintChild(g);
            } else {
               this.paintIndicator(g);
            }

            boolean flag = true;
            this.getSheet().setPalette(this.palette);
            if (this.type == 30) {
               // A pending hit flash (params[5] or params[4] == 1) swaps in a flash palette for
               // one frame and then clears the flag.
               if (this.params[5] == 1) {
                  this.getSheet().setPalette(4);
                  this.params[5] = 0;
               }

               // Once the defeat or recovery animation has finished, the actor blinks with a
               // four-frame period. The menu being open keeps it visible.
               if ((this.state == 5 || this.state == 20) && this.sprite.isDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            } else if (this.type == 31) {
               if (this.params[4] == 1 && !this.isDucking()) {
                  this.getSheet().setPalette(4);
                  this.params[4] = 0;
               }

               if ((this.state == 5 || this.state == 14) && this.sprite.isDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            } else if (this.type == 27) {
               if (this.params[4] == 1) {
                  this.getSheet().setPalette(2);
                  this.params[4] = 0;
               }

               if (this.state == 16 && this.sprite.isDone()) {
                  flag = !(GameScreen.frameCount % 4 >= 2 && !GameScreen.menuOpen);
               }
            }

            if (flag) {
               this.sprite.draw();
            }

            // The charge-ready glyph is drawn in shared palette slotIndex. The module depends on
            // the tile column. The one-shot flag params[35] is then cleared.
            if (this.type == 30 && this.isChargeReady() && this.params[35] == 1) {
               this.getSheet().setPalette(slotIndex);
               if (this.getTileCol() == 2) {
                  this.getSheet().drawModule(g, 103, this.screenX, this.screenY, this.flags);
               } else if (this.getTileCol() == 0) {
                  this.getSheet().drawModule(g, 104, this.screenX, this.screenY, this.flags);
               }

               this.params[35] = 0;
            }

            // The ducking effect is created on demand and dropped when its animation ends, which
            // also clears the flag.
            if (this.type == 31 && this.isDucking() && this.params[4] == 1) {
               if (this.effect == null) {
                  this.effect = new Sprite(GameScreen.images[7], this.screenX, this.screenY);
                  this.effect.setAnim(0, 1);
               }

               this.attachAt(this.effect, this.screenX, this.screenY, this.sprite.flipFlags);
               this.effect.tick(GameScreen.fadeStep2);
               if (this.effect.isDone()) {
                  this.params[4] = 0;
                  this.effect = null;
               }
            }

            this.clearParentState();
            this.updateBounds(0);
            // animBody follows the body box while its animation runs. bodyBox[2] is used as x, and
            // it is skipped when the box is all zero.
            if (this.animBody != null && !this.animBody.isDone() && !GameScreen.isZeroRect(this.bodyBox)) {
               int bodyX = this.bodyBox[2];
               int bodyY = this.boxMaxAt(0);
               this.animBody.flipFlags = this.sprite.flipFlags;
               this.animBody.setPosition(GameScreen.toScreenX(bodyX), GameScreen.toScreenY(bodyY));
               this.animBody.draw();
            }

            this.updateEffectSprite();
            // The health bar is shown only for the focused actor, and not in each type's final
            // state.
            if (GameScreen.player.target == this
               && (this.type != 31 || this.state != 16)
               && (this.type != 30 || this.state != 23)
               && (this.type != 27 || this.state != 19)) {
               int barX = this.screenX - 20;
               int barY = this.screenY;
               int value = 0;
               int fullColor = 65280;
               int barWidth = 40;
               int maxValue = 0;
               boolean showBar = true;
               // States 2..5 count as knocked down; types 27 and 30 hide their bar then.
               boolean knockedDown = this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5;
               switch (this.type) {
                  case 26:
                     barY = OffsetConstants.hiddenOffset + this.heightOffset + barY;
                     value = this.params[1];
                     maxValue = this.params[2];
                     barX = this.screenX - 12;
                     barWidth = 25;
                     break;
                  case 27:
                     if (!knockedDown) {
                        barY += MenuConstants.barOffset + this.heightOffset;
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  case 30:
                     if (!knockedDown && !this.canBlockAttack()) {
                        barY += MenuConstants.barOffset + this.heightOffset;
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  case 31:
                     if (!this.isInEndPhase()) {
                        barY = this.isAirborne() ? barY + (this.heightOffset - 15) : barY + (ActorConstants.topMargin + this.heightOffset);
                        value = this.params[1];
                        maxValue = this.params[2];
                        barWidth = 40;
                     } else {
                        showBar = false;
                     }
                     break;
                  default:
                     barWidth = 40;
                     maxValue = 0;
                     break;
               }

               if (showBar) {
                  g.setColor(0);
                  GameScreen.drawRect(g, barX, barY, barWidth, this.barHeight);
                  // The bar turns red (0xFF0000) at or below one third of max. A zero maxValue
                  // would divide by zero in the width below; only the default branch sets it to 0,
                  // and that branch still draws.
                  g.setColor(value <= maxValue / 3 ? 16711680 : fullColor);
                  int fillWidth = (barWidth - 1) * value / maxValue;
                  // The fill is at least 1 px wide, so a nearly empty bar is still visible.
                  GameScreen.fillRect(g, barX + 1, barY + 1, fillWidth == 0 ? 1 : fillWidth, this.barHeight - 1);
               }
            }

            if (this.effect != null
               && (this.type == 30 && (this.state == 31 || this.state == 29) || this.type == 31 && this.state == 23)) {
               this.attachAt(this.effect, this.screenX, GameScreen.toScreenY(this.bounds[1]), 0);
            }
            break;
         }
         case 32:
            if (GameScreen.player.state == 22 || GameScreen.player.state == 23) {
               return;
            }

            // Drawn only while overlapping the player. The special id 160 also queues player state
            // 31.
            if (GameScreen.rectIntersects(this.bounds2, GameScreen.player.bounds2)) {
               if (this.params[0] == 160) {
                  GameScreen.player.overrideAnim = 31;
               }

               this.sprite.getSheet().setPalette(this.palette);
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 33:
            if (GameScreen.player.child2 != null && GameScreen.player.child2 == this || this.parent != null || GameScreen.coins == 7 && GameScreen.player.posX >> 8 > 7000) {
               break;
            }

            this.setSpriteState(this.params[0]);
            // Only palettes 0 and 1 are used here. Higher values reset to 0 and stay reset.
            if (this.palette >= 2) {
               this.palette = 0;
            }

            this.sprite.setPalette(this.palette);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.paintIndicator(g);
            this.sprite.draw();
            this.clearParentState();
            break;
         case 34:
            // Drawn only while the player is busy or in state 74.
            if (GameScreen.player.isAnimDelayed() || GameScreen.player.state == 74) {
               this.sprite.setPosition(this.screenX, this.screenY);
               this.sprite.draw();
            }
            break;
         case 35:
            this.paintIndicator(g);
            this.sprite.setPosition(this.screenX, this.screenY);
            this.setSpriteState(this.params[0]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            this.clearParentState();
            break;
         case 36:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.setSpriteState(this.params[0]);
            this.sprite.setPalette(this.palette);
            this.sprite.draw();
            if (GameScreen.player.child2 == this) {
               if (this.animBody == null) {
                  this.animBody = new Sprite(GameScreen.images[0], this.screenX, this.screenY);
                  this.animBody.setAnim(184, -1);
               }

               this.attachTo(this.animBody, this.sprite.flipFlags);
            }

            this.clearParentState();
            break;
         case 37:
            // Follows the carried type-36 actor's saved screen position when there is one.
            if (GameScreen.player.child2 != null && GameScreen.player.child2.type == 36) {
               GameScreen.player.child2.saveTile();
               this.screenX = GameScreen.player.child2.screenX;
               this.screenY = GameScreen.player.child2.screenY;
            }

            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 38:
         case 39:
            this.sprite.setPosition(this.screenX, this.screenY);
            this.sprite.draw();
            break;
         case 40:
            this.attachTo(this.sprite, this.sprite.flipFlags);
            this.attachTo(this.animBody, this.sprite.flipFlags);
            break;
         case 100: {
            // The HUD timer actor refreshes its lifetime every frame so it does not expire.
            this.depth = 100;
            if (this.params[0] == 6 && this.isActive2()) {
               // The cooldown is in milliseconds and is clamped at zero.
               if (cooldown <= 0) {
                  cooldown = 0;
                  break;
               }

               GameScreen.sprites[7].setPalette(0);
               String timeStr = "";
               // Formatted as MM:SS:CC. For example, cooldown 83450 gives 01:23:45, with
               // centiseconds from cooldown / 10 % 100.
               int totalSeconds = cooldown / 1000;
               int part = totalSeconds / 60;
               if (part <= 0) {
                  timeStr = timeStr + "00:";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part) + ":";
               } else {
                  timeStr = timeStr + Integer.toString(part) + ":";
               }

               part = totalSeconds % 60;
               if (part <= 0) {
                  timeStr = timeStr + "00:";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part) + ":";
               } else {
                  timeStr = timeStr + Integer.toString(part) + ":";
               }

               part = cooldown / 10 % 100;
               if (part <= 0) {
                  timeStr = timeStr + "00";
               } else if (part < 10) {
                  timeStr = timeStr + "0" + Integer.toString(part);
               } else {
                  timeStr = timeStr + Integer.toString(part);
               }

               // 2130706432 is 0x7F000000, half-transparent black, used behind the timer text.
               GameScreen.setColorArgb(2130706432);
               GameScreen.fillRegion(g, PanelConstants.timerX - 2, PanelConstants.timerY, Constants.timerBoxWidth, Constants.timerBoxHeight);
               GameScreen.sprites[6].setPalette(2);
               GameScreen.sprites[6].drawText(g, timeStr, PanelConstants.timerX, PanelConstants.timerY, 20);
            }
            break;
         }
         case 108:
            this.animBody.setPosition(this.screenX, this.screenY);
            this.animBody.draw();
            break;
         case 200:
            if (GameScreen.hasFlag(4096)) {
               ClipTarget fk = GameScreen.graphics;
               // While a drag is active, the layer-1 tiles under the drag rectangle are redrawn.
               // The rectangle is in 8-bit fixed point, so >> 8 gives pixels.
               if (dragActive) {
                  if (GameScreen.isGhostModeOn) {
                     GameScreen.drawRect(
                        fk,
                        GameScreen.fromFixed(cornerY[0] - GameScreen.blockedIds[0]),
                        GameScreen.fromFixed(cornerY[1] - GameScreen.blockedIds[1]),
                        GameScreen.fromFixed(cornerY[2] - cornerY[0]),
                        GameScreen.fromFixed(cornerY[3] - cornerY[1])
                     );
                  }

                  // redraw the layer-1 tiles covered by the dragged rectangle
                  int left = (cornerY[0] >> 8) / Constants.tileWidth;
                  int top = (cornerY[1] >> 8) / Constants.tileHeight;
                  int right = (cornerY[2] >> 8) / Constants.tileWidth;
                  int bottom = (cornerY[3] >> 8) / Constants.tileHeight;
                  int dd = Sprite.tileCols(1);
                  int de = Sprite.tileRows(1);
                  // Tile indices are clamped to the map, so a rectangle partly off the map only
                  // redraws existing tiles.
                  int firstCol = GameScreen.clamp(left, 0, dd - 1);
                  int lastCol = GameScreen.clamp(right, 0, dd - 1);
                  int row = GameScreen.clamp(top, 0, de - 1);

                  for (int lastRow = GameScreen.clamp(bottom, 0, de - 1); row <= lastRow; row++) {
                     for (int col = firstCol; col <= lastCol; col++) {
                        int tile = Sprite.tileIndex(1, col, row);
                        // Tile 255 is empty and is skipped.
                        if (tile != 255) {
                           int tileX = Constants.tileWidth * col - GameScreen.fromFixed(GameScreen.blockedIds[0]);
                           int tileY = Constants.tileHeight * row - GameScreen.fromFixed(GameScreen.blockedIds[1]);
                           int tileFlags = Sprite.tileFlags(1, col, row);
                           // Flipped tiles are drawn from the opposite corner, so they are offset
                           // by one tile in that axis.
                           int flipX = (tileFlags & 1) != 0 ? 0 + Constants.tileWidth : 0;
                           int flipY = (tileFlags & 2) != 0 ? 0 + Constants.tileHeight : 0;
                           GameScreen.tileSprites[1].drawModule(fk, tile, tileX + flipX, tileY + flipY, tileFlags);
                        }
                     }
                  }
               }
            } else {
               Sprite.setRenderMode(GameScreen.graphics, 1);
            }
            break;
         case 201:
            Sprite.setRenderMode(GameScreen.graphics, 2);
            break;
         case 202:
            if (GameScreen.hasError) {
               return;
            }

            // Render mode 4 is skipped on stages 5, 8 and 9.
            if (GameScreen.coins != 5 && GameScreen.coins != 8 && GameScreen.coins != 9) {
               Sprite.setRenderMode(GameScreen.graphics, 4);
            }
            break;
         case 203:
            if (GameScreen.hasError) {
               return;
            }

            Sprite.setRenderMode(GameScreen.graphics, 3);
      }

      // Collision boxes are drawn only for character-like types.
      if (this.type == 0 || this.type == 30 || this.type == 31 || this.type == 26 || this.type == 1 || this.type == 33) {
         this.drawCollisions();
      }

      // An actor with a speech bubble on stage 15 marks the actor list dirty each frame.
      if (this.effect2 != null && GameScreen.stage == 15) {
         GameScreen.actorsDirty = true;
      }

      if (GameScreen.isInfiniteAmmoOn) {
         this.drawLines();
      }
   }
    int velocity;

    /**
     * Advances animations, then runs the per-type behaviour chosen by type. When duplicate is
     * true, only actors for which isSolid() holds get their type behaviour run; animations and
     * effect2 still advance for every actor.
     */
    void update(boolean duplicate)
    {
        syncMirror();
        // The animation step is GbDefaults.fadeStep2, divided by GbDefaults.limit when isScaled is
        // set, so animations slow down in proportion to that divisor.
        int step = GameScreen.fadeStep2;
        if (GameScreen.isScaled)
        {
            step /= GameScreen.limit;
        }

        // Flag bit 536870912 (bit 29) freezes all three animation players without stopping the
        // rest of the update.
        if (!hasFlag(536870912))
        {
            if (sprite != null)
            {
                sprite.tick(step);
            }
            if (animBody != null)
            {
                animBody.tick(step);
            }
            if (animOverlay != null)
            {
                animOverlay.tick(step);
            }
        }

        // While the active game loop reports unlimited time, actors with flag bit 4 skip
        // everything below, including effect2 and their behaviour. Types 103 and 13 are exempt and
        // keep running.
        if (GameScreen.dialogBox != null && GameScreen.dialogBox.isTimeUnlimited() && type != 103 && type != 13)
        {
            if ((flags & 4) != 0)
            {
                return;
            }
        }

        if (effect2 != null)
        {
            effect2.update();
            // Once the timed effect reports inactive, the reference is dropped, so the next frame
            // skips this block.
            if (!effect2.isActive())
            {
                effect2 = null;
            }
        }

        if (duplicate && !isSolid())
        {
            return;
        }

        switch (type)
        {
            case -1:
                destroy();
                break;

            case 1:
                updateState();
                break;

            case 2:
                // Only the listed params[0] kinds run the shared projectile state machine below.
                // Any other kind of a type-2 actor does nothing here.
                switch (params[0])
                {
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
                    case 34:
                        switch (state)
                        {
                            // State 0 runs once. It records the start position in
                            // params[5]/params[6], then advances only the tracking point
                            // params[10]/params[11] by one step before switching to state 1.
                            case 0:
                            {
                                params[5] = posX;
                                params[6] = posY;
                                state = 1;

                                // Horizontal speed is params[3]. An active dialog with toggleB
                                // adds moveDelta in 8.8 fixed point. A non-zero moveOverride
                                // replaces that sum instead of adding to it, so it wins when both
                                // apply. For example, params[3]=512 and moveOverride=2 gives
                                // 512+512=1024.
                                int speedX = params[3];
                                if (GameScreen.activeDialog != null && GameScreen.activeDialog.toggleB)
                                {
                                    speedX = params[3] + (GameScreen.activeDialog.moveDelta << 8);
                                }
                                if (GameScreen.moveOverride != 0)
                                {
                                    speedX = params[3] + (GameScreen.moveOverride << 8);
                                }
                                // Speeds are divided by GbDefaults.limit, the same divisor used
                                // for animation. A limit of 0 would throw here.
                                params[10] += (speedX / GameScreen.limit);
                                params[11] += (params[4] / GameScreen.limit);
                                break;
                            }
                            case 1:
                            {
                                // Kind 19 copies the player's lockX into moveX each frame, then
                                // applies it, so it tracks the player horizontally.
                                if (params[0] == 19)
                                {
                                    moveX = GameScreen.player.rightDir;
                                    applySpeed();
                                }
                                // Kind 2 only waits for its body animation to finish, then ends.
                                // It skips movement and the tile walk.
                                if (params[0] == 2)
                                {
                                    if (animBody.isDone())
                                    {
                                        state = 2;
                                    }
                                    break;
                                }
                                // Leaving the blockedIds rectangle while not attacking ends the
                                // flight with params[17]=0. Kind 17 is instead clamped to the
                                // rectangle's right edge or left edge, chosen by whether the
                                // target x in params[1] lies left of the current tile position,
                                // and it marks params[17]=1.
                                if (!isAttacking() && !GameScreen.containsPoint(posX, posY, GameScreen.blockedIds))
                                {
                                    params[17] = 0;
                                    if (params[0] == 17)
                                    {
                                        if (params[1] < posX >> 8)
                                        {
                                            posX = GameScreen.blockedIds[2];
                                        }
                                        else
                                        {
                                            posX = GameScreen.blockedIds[0];
                                        }
                                        params[17] = 1;
                                    }
                                    state = 2;
                                    break;
                                }
                                if (isAttacking())
                                {
                                    // params[21] counts frames of the arc. The arc runs from
                                    // (params[1],params[2]) to (params[19],params[20]) with a
                                    // control point at the x midpoint, 50 units above the higher
                                    // of the two ends.
                                    params[21]++;
                                    if (params[21] <= SpeedConstants.arcDuration)
                                    {
                                        int midX = (params[1] + params[19]) / 2;
                                        int midY = (params[2] < params[20] ? params[2] : params[20]) - 50;
                                        GameScreen.computeBezierPoint(
                                            params[1],
                                            params[2],
                                            midX,
                                            midY,
                                            params[19],
                                            params[20],
                                            (params[21] * GameScreen.unitScale) / SpeedConstants.arcDuration);
                                        // drawArc leaves its result in offsetX2/offsetY2, and
                                        // toFixed converts that result into the actor's
                                        // fixed-point position.
                                        posX = GameScreen.toFixed(GameScreen.offsetX2);
                                        posY = GameScreen.toFixed(GameScreen.offsetY2);
                                        // The arc is split into quarters. Animation 9 plays
                                        // between 1/4 and 3/4 of arcDuration and animation 10 from
                                        // 3/4 on. For example, arcDuration 20 gives a threshold of
                                        // 5 and one of 15.
                                        int firstThreshold = SpeedConstants.arcDuration / 4;
                                        int secondThreshold = (SpeedConstants.arcDuration * 3) / 4;
                                        if (params[21] > firstThreshold && params[21] < secondThreshold)
                                        {
                                            animBody.setAnim(9, -1);
                                        }
                                        else if (params[21] >= secondThreshold)
                                        {
                                            animBody.setAnim(10, -1);
                                        }
                                    }
                                    else
                                    {
                                        // When the arc ends, the landing animation 11 starts.
                                        // params[22] is loaded with retryCount as the number of
                                        // frames state 2 keeps the actor alive.
                                        animBody.setAnim(11, -1);
                                        if (params[0] == 23)
                                        {
                                            // Kind 23 spawns a type-5 actor at the landing point.
                                            // The spawn record holds 7 shorts, and the position
                                            // goes in slots 2 and 3 as whole units.
                                            short[] spawnData = new short[7];
                                            spawnData[0] = 5;
                                            spawnData[1] = -1;
                                            spawnData[2] = (short) GameScreen.fromFixed(posX);
                                            spawnData[3] = (short) GameScreen.fromFixed(posY);
                                            spawnData[4] = 0;
                                            spawnData[5] = 0;
                                            spawnData[6] = 20;
                                            create(5, spawnData);
                                        }
                                        params[22] = SpeedConstants.retryCount;
                                        state = 2;
                                    }
                                }
                                else
                                {
                                    int speedX = params[3];
                                    if (GameScreen.activeDialog != null && GameScreen.activeDialog.toggleB)
                                    {
                                        speedX = params[3] + (GameScreen.activeDialog.moveDelta << 8);
                                    }
                                    if (GameScreen.moveOverride != 0)
                                    {
                                        speedX = params[3] + (GameScreen.moveOverride << 8);
                                    }
                                    // Straight flight moves the position, both tracking points
                                    // (params[8..11]) and, through extra, the height, all by the
                                    // same scaled step. Depth 21 draws the actor in front of
                                    // depth-20 actors.
                                    posX += (speedX / GameScreen.limit);
                                    posY += (params[4] / GameScreen.limit);
                                    params[10] += (speedX / GameScreen.limit);
                                    params[11] += (params[4] / GameScreen.limit);
                                    params[8] += (speedX / GameScreen.limit);
                                    params[9] += (params[4] / GameScreen.limit);
                                    extra -= (256 / GameScreen.limit);
                                    depth = 21;
                                    // The start point params[5]/params[6] trails the projectile
                                    // once it is more than 70 away, so it keeps a bounded distance
                                    // behind.
                                    if (GameScreen.tileDistance(posX, posY, params[5], params[6]) > 70)
                                    {
                                        params[5] += (speedX / GameScreen.limit);
                                        params[6] += (params[4] / GameScreen.limit);
                                    }
                                }
                                // Kind 10 falls until it reaches target y params[16], then snaps
                                // to (params[15],params[16]). It never runs the tile walk.
                                if (params[0] == 10)
                                {
                                    if (posY >= params[16])
                                    {
                                        state = 2;
                                        posX = params[15];
                                        posY = params[16];
                                    }
                                    break;
                                }
                                if (params[0] == 16)
                                {
                                    // Kind 16 ends once it is farther than hitRadius from its
                                    // origin in params[1]/params[2]. Those are whole units, so
                                    // they are shifted into fixed point first.
                                    if (GameScreen.tileDistance(
                                        params[1] << 8,
                                        params[2] << 8,
                                        posX,
                                        posY) > SpeedConstants.hitRadius)
                                    {
                                        params[17] = 0;
                                        state = 2;
                                        break;
                                    }
                                }
                                else if (params[0] == 19)
                                {
                                    if (posY <= params[16])
                                    {
                                        state = 2;
                                        posY = params[16];
                                    }
                                    break;
                                }

                                // Both tracking points go from 8.8 fixed point to pixels, then to
                                // tile indices, before the walk.
                                int tx0 = params[8] >> 8;
                                int ty0 = params[9] >> 8;
                                int tx1 = params[10] >> 8;
                                int ty1 = params[11] >> 8;
                                tx0 /= Constants.tileWidth;
                                tx1 /= Constants.tileWidth;
                                ty0 /= Constants.tileHeight;
                                ty1 /= Constants.tileHeight;

                                // This is a Bresenham line walk over tiles, stepping along the
                                // major axis. The starting tile is tested but the end tile never
                                // is. If both points share a tile, no check runs.
                                int dx = tx1 - tx0;
                                int sx = 1;
                                if (dx < 0)
                                {
                                    dx = -dx;
                                    sx = -1;
                                }
                                int dy = ty1 - ty0;
                                int sy = 1;
                                if (dy < 0)
                                {
                                    dy = -dy;
                                    sy = -1;
                                }
                                // walk the tiles along the line between the two points, stopping at a blocking one
                                boolean blocked = false;
                                if (dx > dy)
                                {
                                    int acc = dx >> 1;
                                    while (tx0 != tx1)
                                    {
                                        if (checkTileBlock(1, tx0, ty0))
                                        {
                                            blocked = true;
                                            break;
                                        }
                                        tx0 += sx;
                                        acc += dy;
                                        if (acc > dx)
                                        {
                                            ty0 += sy;
                                            acc -= dx;
                                        }
                                    }
                                }
                                else
                                {
                                    int acc = dy >> 1;
                                    while (ty0 != ty1)
                                    {
                                        if (checkTileBlock(1, tx0, ty0))
                                        {
                                            blocked = true;
                                            break;
                                        }
                                        ty0 += sy;
                                        acc += dx;
                                        if (acc > dy)
                                        {
                                            tx0 += sx;
                                            acc -= dy;
                                        }
                                    }
                                }
                                // Hitting a blocking tile ends the flight with params[17]=0, which
                                // selects the default impact spawn in state 2.
                                if (blocked)
                                {
                                    state = 2;
                                    params[17] = 0;
                                }
                                break;
                            }
                            case 2:
                                // State 2 does nothing while flag bit 0x8000 is set.
                                if ((flags & 0x8000) == 0)
                                {
                                    // Attacking actors lose their sprite and linger for params[22]
                                    // frames. They are destroyed early if the body animation is no
                                    // longer 11. Note that destroy() is called before the impact
                                    // spawn below, so the spawn still runs in the same frame.
                                    if (isAttacking())
                                    {
                                        depth = 20;
                                        sprite = null;
                                        params[22]--;
                                        if (params[22] < 0 || animBody.getAnimId() != 11)
                                        {
                                            destroy();
                                        }
                                    }
                                    else
                                    {
                                        destroy();
                                    }
                                    switch (params[0])
                                    {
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
                                        case 34:
                                            // params[17] picks the impact result. 0 is a terrain
                                            // hit, and params[13] 2 or 3 selects the variant. 1 is
                                            // the kind-17 edge clamp, and 2 picks a random variant
                                            // from 1 to 7. All of them spawn at the target
                                            // (params[15],params[16]).
                                            if (params[17] == 0)
                                            {
                                                Actor sub = null;
                                                if (params[13] == 2)
                                                {
                                                    sub = GameScreen.createActor(
                                                        params[15],
                                                        params[16],
                                                        5,
                                                        21);
                                                }
                                                else if (params[13] == 3)
                                                {
                                                    sub = GameScreen.createActor(
                                                        params[15],
                                                        params[16],
                                                        5,
                                                        GameScreen.randomRange(0, 1) + 19);
                                                }
                                                if (sub != null)
                                                {
                                                    // The spawned actor copies the player's two low flag
                                                    // bits, which for effects 1 and 2 include facing
                                                    // (bit 1).
                                                    sub.flags = GameScreen.player.flags & 3;
                                                }
                                            }
                                            else if (params[17] == 1)
                                            {
                                                Actor sub = GameScreen.createActor(
                                                    params[15],
                                                    params[16],
                                                    5,
                                                    0);
                                                // Spawns are mirrored when the origin x lies left of
                                                // the current position, comparing in fixed point.
                                                if (sub != null && params[1] << 8 < posX)
                                                {
                                                    sub.flags |= 1;
                                                }
                                            }
                                            else if (params[17] == 2)
                                            {
                                                Actor sub = GameScreen.createActor(
                                                    params[15],
                                                    params[16],
                                                    5,
                                                    GameScreen.randomRange(1, 7));
                                                if (sub != null && params[1] << 8 < posX)
                                                {
                                                    sub.flags |= 1;
                                                }
                                            }
                                            break;
                                        case 10:
                                        {
                                            Actor eff = GameScreen.createActor(
                                                posX,
                                                posY,
                                                3,
                                                12);
                                            if (eff != null)
                                            {
                                                eff.flags = GameScreen.player.flags & 3;
                                                GameScreen.setShake(2, 4, 8);
                                            }
                                            break;
                                        }
                                        case 15:
                                            GameScreen.setPendingDialog(posX, posY, -1, false, false, false, 15);
                                            break;
                                        case 16:
                                            GameScreen.createActor(
                                                posX,
                                                posY,
                                                5,
                                                26);
                                            break;
                                        case 17:
                                        {
                                            Actor eff = GameScreen.createActor(
                                                posX,
                                                posY,
                                                3,
                                                35);
                                            // This spawn is not null-checked, so a failed
                                            // spawnActor for kind 17 throws here.
                                            if (params[1] < posX)
                                            {
                                                eff.setFacing(true);
                                            }
                                            else
                                            {
                                                eff.setFacing(false);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // State 4 fades the sprite out, lowering the level in params[7] by 20
                            // per frame until it reaches 0 or below, then ends through state 2. A
                            // start of 255 takes 13 frames.
                            case 4:
                                sprite.getSheet().copyPaletteAlpha(0, 1);
                                if (params[7] <= 0)
                                {
                                    state = 2;
                                    break;
                                }
                                GameScreen.applyAlphaTable(sprite.getSheet(), 0, params[7]);
                                params[7] -= 20;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 4:
                updateByType();
                break;
            case 5:
                updateAttack();
                break;
            case 7:
                // For type 7, kind 5 lives only while it overlaps blockedIds. All type-7 actors
                // are destroyed once their sprite is missing or its animation is done.
                switch (params[0])
                {
                    case 3:
                        updateProjectile();
                        break;
                    case 5:
                        if (GameScreen.rectIntersects(bounds, GameScreen.blockedIds))
                        {
                            break;
                        }
                        destroy();
                        break;
                    default:
                        break;
                }
                if (sprite != null && !sprite.isDone())
                {
                    break;
                }
                destroy();
                break;
            case 8:
                updateInit();
                break;
            case 9:
                updateZone();
                break;
            case 10:
                updatePhase();
                break;
            case 11:
                updateMain();
                break;
            case 13:
                snapToLane();
                break;
            case 15:
                updatePickup();
                break;
            case 19:
                updateEvent();
                break;
            case 20:
                updateCycle();
                break;
            case 22:
                think();
                break;
            case 23:
                checkGrab();
                break;
            case 25:
                updateMoveToTarget();
                break;
            case 26:
                runSecondaryBehavior();
                break;
            case 27:
                updateAlternateBehaviour();
                break;
            case 28:
                updateHeld();
                break;
            case 30:
                runBehavior();
                break;
            case 31:
                updateMainBehaviour();
                break;
            case 32:
                checkTrigger();
                break;
            case 33:
                updateBehavior2();
                break;
            case 34:
                updatePosition();
                break;
            case 36:
                updateFollow();
                break;
            case 37:
                snapToCarrier();
                break;
            case 38:
                updateInteraction();
                break;
            case 39:
                updateSetup();
                break;
            case 100:
            {
                // For type 100, params[3..5] hold up to three source ids and params[6..8] the
                // matching target ids. A negative id leaves its slot empty. The actor does nothing
                // when no linked actor exists, except for kind 6, which is timer based.
                Actor[] linkedA = new Actor[3];
                Actor[] linkedB = new Actor[3];
                boolean hasLinked = false;
                for (int i = 0; i < 3; i++)
                {
                    if (params[i + 3] >= 0)
                    {
                        linkedA[i] = GameScreen.findActor(params[i + 3]);
                    }
                    if (params[i + 6] >= 0)
                    {
                        linkedB[i] = GameScreen.findActor(params[i + 6]);
                    }
                    if (linkedA[i] != null || linkedB[i] != null)
                    {
                        hasLinked = true;
                    }
                }
                if (!hasLinked && params[0] != 6)
                {
                    break;
                }
                switch (params[0])
                {
                    // Kinds 0 and 1 act per slot, triggering (updateFlags) or deactivating the
                    // target while its paired source is active.
                    case 0:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && linkedA[i].isActive2() && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && linkedA[i].isActive2() && linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    // Kinds 2 and 3 also act on a slot whose source is missing, so a destroyed
                    // source counts as done.
                    case 2:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] == null)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            else if (isDepleted(linkedA[i]) && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] == null)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].deactivate();
                                }
                            }
                            else if (isDepleted(linkedA[i]) && linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    case 4:
                        if (GameScreen.rectIntersects(bounds, GameScreen.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 5:
                        if (GameScreen.rectIntersects(bounds, GameScreen.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].deactivate();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 6:
                        // The shared static cooldown drains by fadeStep2 and is clamped at 0. When
                        // it runs out, this actor is destroyed and its targets are triggered.
                        // Every kind-6 actor drains the same counter each frame.
                        cooldown -= GameScreen.fadeStep2;
                        if (cooldown < 0)
                        {
                            cooldown = 0;
                        }
                        if (cooldown <= 0)
                        {
                            destroy();
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                        }
                        break;
                    case 7:
                    {
                        // Kind 7 triggers every target only when all present sources are active.
                        // Missing sources do not block it.
                        boolean allActive = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !linkedA[i].isActive2())
                            {
                                allActive = false;
                            }
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (allActive && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                    }
                    break;
                    case 8:
                        // Kinds 8 and 9 share the idle variable and fire only when every present
                        // source is idle.
                        boolean idle = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !isDepleted(linkedA[i]))
                            {
                                idle = false;
                                break;
                            }
                        }
                        if (!idle)
                        {
                            break;
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 9:
                        idle = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !isDepleted(linkedA[i]))
                            {
                                idle = false;
                                break;
                            }
                        }
                        if (!idle)
                        {
                            break;
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    case 10:
                        // Kinds 10 and 11 need an attack hit and then either enemy contact or a
                        // consumed flag. The || means consumeFlagA() is skipped whenever contact
                        // already holds.
                        if (checkAttackHit(4))
                        {
                            if (checkEnemyContact() || consumeFlagA())
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    if (linkedB[i] != null)
                                    {
                                        linkedB[i].updateFlags();
                                    }
                                }
                                destroy();
                            }
                        }
                        break;
                    case 11:
                        if (checkAttackHit(4))
                        {
                            if (checkEnemyContact() || consumeFlagA())
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    if (linkedB[i] != null)
                                    {
                                        linkedB[i].deactivate();
                                    }
                                }
                                destroy();
                            }
                        }
                        break;
                    case 15:
                        // Kind 15 fires on the static charged flag, which the dialog trigger (type
                        // 101) resets to 0.
                        if (Actor.charged != 0)
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 18:
                        // Kind 18 handles a mount, a type-28 target. The player must be in state
                        // 1, 2 or 6, overlap this actor and face toward the target. Any other case
                        // calls detachMount().
                        if ((GameScreen.player.state == 1 || GameScreen.player.state == 2 || GameScreen.player.state == 6) &&
                            GameScreen.rectIntersects(bounds, GameScreen.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null && linkedB[i].type == 28 &&
                                    linkedB[i].isActive2())
                                {
                                    if ((posX < linkedB[i].posX &&
                                        !GameScreen.player.isFacingLeft()) ||
                                        (posX > linkedB[i].posX &&
                                         GameScreen.player.isFacingLeft()))
                                    {
                                        // Linking happens only when the player is in zone kind 1
                                        // and place() succeeds at the player's position. Either
                                        // way the target becomes the player's grabbedActor.
                                        if (GameScreen.player.abilityType == 1 &&
                                             placeChild(
                                                10,
                                                GameScreen.player.posX,
                                                GameScreen.player.posY))
                                        {
                                            linkParent();
                                        }
                                        else
                                        {
                                            detachMount();
                                        }

                                        GameScreen.player.nearTarget = linkedB[i];
                                        if (GameScreen.isFlagSet(1))
                                        {
                                            GameScreen.player.handlePressed();
                                        }
                                    }
                                    else
                                    {
                                        detachMount();
                                    }
                                }
                            }
                        }
                        else
                        {
                            detachMount();
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            case 101:
                switch (params[0])
                {
                    case 0:
                        // A dialog that is not running is cleared first, so the null check below
                        // creates a new one; a running one is kept, and this trigger waits for it.
                        if (GameScreen.activeDialog != null && !GameScreen.activeDialog.isRunning())
                            GameScreen.activeDialog = null;
                        if (params[1] > 0)
                        {
                            if (GameScreen.activeDialog == null)
                            {
                                GameScreen.activeDialog = new ScriptRunner();
                            }
                            if (!GameScreen.activeDialog.isRunning())
                            {
                                // A dialog id that DialogBox.indexOf does not find leaves this
                                // trigger alive, so it retries every frame.
                                int index = ScriptRunner.indexOfId(params[1]);
                                if (index >= 0)
                                {
                                    GameScreen.activeDialog.start(index);
                                    GameScreen.activeDialog.restart();
                                    // A pending resume request is consumed only when resumes are
                                    // allowed. Both flags are cleared so the resume applies to
                                    // this one dialog.
                                    if (GameScreen.resumeAllowed && GameScreen.resumeRequested)
                                    {
                                        GameScreen.resumeRequested = false;
                                        GameScreen.resumeAllowed = false;
                                        GameScreen.activeDialog.finished = true;
                                    }
                                    charged = 0;
                                    destroy();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 103:
                // Type 103 claims dialogSprite while the player stands inside its bounds. A second
                // overlapping 103 waits until the first releases it. Bits 0 to 3 of params[1] pick
                // which camera edges (left, top, right, bottom) are clamped to the bounds, in
                // whole units. The right and bottom edges are pulled in by half the screen size.
                if (GameScreen.containsPoint(GameScreen.player.posX,
                                           GameScreen.player.posY, bounds))
                {
                    if (GameScreen.dialogSprite == null || GameScreen.dialogSprite == this)
                    {
                        GameScreen.dialogSprite = this;
                        if ((this.params[1] & 1) != 0)
                        {
                            GameScreen.boundFlags[0] = bounds[0] >> 8;
                        }
                        if ((this.params[1] & 2) != 0)
                        {
                            GameScreen.boundFlags[1] = bounds[1] >> 8;
                        }
                        if ((this.params[1] & 4) != 0)
                        {
                            GameScreen.boundFlags[2] = (bounds[2] >> 8) - Constants.screenWidth;
                        }
                        if ((this.params[1] & 8) != 0)
                        {
                            GameScreen.boundFlags[3] = (bounds[3] >> 8) - Constants.screenHeight;
                        }
                    }
                }
                else if (GameScreen.dialogSprite == this)
                {
                    GameScreen.dialogSprite = null;
                    GameScreen.clearRect(GameScreen.boundFlags);
                }
                break;
            case 104:
                switch (params[2])
                {
                    case 0:
                        if (GameScreen.rectIntersects(GameScreen.player.bounds2, bounds))
                        {
                            GameScreen.player.setState(79);
                            Effects.startFinale(
                                this.params[8],
                                this.params[9],
                                this.params[14]);
                            destroy();
                        }
                        break;
                    case 2:
                        // For type 104 kind 2, a slope: the player attaches when not already
                        // attached and inside bodyBox or bounds2. params[3] picks direction, 0
                        // rising from top-left and 1 from bottom-left. The player's y is
                        // interpolated linearly along the diagonal.
                        if (GameScreen.player.child2 == null && (GameScreen.containsPoint(
                            GameScreen.player.posX,
                            GameScreen.player.posY,
                            this.bodyBox) || GameScreen.containsPoint(
                            GameScreen.player.posX,
                            GameScreen.player.posY,
                            this.bounds2)))
                        {
                            GameScreen.player.child2 = this;
                            int dx = this.bounds[2] - this.bounds[0];
                            int dy = this.bounds[3] - this.bounds[1];
                            if (this.params[3] == 0)
                            {
                                params[4] = GameScreen.scaleColor(dx, dy);
                            }
                            else
                            {
                                dy = this.bounds[1] - this.bounds[3];
                                params[4] = GameScreen.scaleColor(dx, dy);
                            }
                            // dx is in whole units here. A zero-width bounds would divide by zero
                            // below.
                            dx = GameScreen.absValue(dx >> 8);
                            dy = GameScreen.absValue(dy >> 8);
                            if (this.params[3] == 1)
                            {
                                GameScreen.player.posY = this.bounds[3] - dy * (GameScreen.player.posX - this.bounds[0]) / dx;
                            }
                            else
                            {
                                GameScreen.player.posY = this.bounds[1] + dy * (GameScreen.player.posX - this.bounds[0]) / dx;
                            }
                            // A params[13] of 20 means keep the player's depth. On leaving, depth
                            // is reset to 20.
                            if (this.params[13] != 20)
                            {
                                GameScreen.player.depth = this.params[13];
                            }
                        }
                        else if (GameScreen.player.child2 == this &&
                            !GameScreen.containsPoint(
                                GameScreen.player.posX,
                                GameScreen.player.posY,
                                this.bounds))
                        {
                            GameScreen.player.child2 = null;
                            GameScreen.player.depth = 20;
                        }
                        break;
                    case 3:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds,
                                this.bounds) && GameScreen.player.child2 != null)
                        {
                            // Kind 3 pushes whatever the player is attached to.
                            // params[5]/params[6] are whole-unit velocities, and params[5] also
                            // feeds moveOverride, which the projectile code above reads.
                            GameScreen.moveOverride = this.params[5];
                            GameScreen.player.child2.moveX = this.params[5] << 8;
                            GameScreen.player.child2.moveY = this.params[6] << 8;
                        }
                        break;
                    case 4:
                        // Kind 4 counts params[8] down each frame until it reaches params[7],
                        // flushing sprites and dying at 0 or below. While they are equal, each
                        // frame with charged set raises params[7] by one, which restarts the
                        // countdown.
                        if (this.params[8] != this.params[7])
                        {
                            this.params[8]--;
                            if (this.params[8] <= 0)
                            {
                                GameScreen.enterState20();
                                destroy();
                            }
                        }
                        else if (charged != 0)
                        {
                            this.params[7]++;
                        }
                        break;
                    case 5:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds,
                                this.bounds))
                        {
                            GameScreen.player.extraFlag = true;
                            // params[9] is a bit index, so it must lie in 0..31 to stay within an
                            // int.
                            GameScreen.keyState |= (1 << this.params[9]);
                            GameScreen.keysHeldBits |= (1 << this.params[9]);
                            destroy();
                        }
                        break;
                    case 6:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 != null &&
                            GameScreen.player.child2.type == 23)
                        {
                            GameScreen.player.child2.moveX = this.params[5] << 8;
                            GameScreen.player.child2.moveY = this.params[6] << 8;
                            // A zero push velocity on a type-23 carrier also zeroes its params[4]
                            // (when params[10] is 1) or params[5] (when params[10] is 3).
                            if (GameScreen.player.child2.moveX == 0 && GameScreen.player.child2.moveY == 0)
                            {
                                if (this.params[10] == 1)
                                {
                                    GameScreen.player.child2.params[4] = 0;
                                }
                                else if (this.params[10] == 3)
                                {
                                    GameScreen.player.child2.params[5] = 0;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            GameScreen.player.child2 = this;
                        }
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds,
                                this.bounds) && GameScreen.player.child2 == this)
                        {
                            // Kind 7 is a ladder. It centres the player horizontally, enters state
                            // 34 and stores the top and bottom in world units. Leaving clears all
                            // of that.
                            GameScreen.player.posX = (this.bounds[2] +
                                                      this.bounds[0]) >> 1;
                            GameScreen.player.setState(34);
                            GameScreen.selectCameraTarget(5);
                            GameScreen.player.linkActive = true;
                            GameScreen.player.slotAlpha = GameScreen.tileToPixel(
                                this.bounds[1]);
                            GameScreen.player.slotBeta = GameScreen.tileToPixel(
                                this.bounds[3]);
                            GameScreen.player.moveX = 0;
                            GameScreen.player.velocity = 0;
                        }
                        else if (GameScreen.player.child2 != null &&
                            GameScreen.player.child2 == this && !GameScreen.rectIntersects(
                                GameScreen.player.bounds,
                                this.bounds))
                        {
                            GameScreen.player.linkActive = false;
                            GameScreen.player.slotAlpha = 0;
                            GameScreen.player.slotBeta = 0;
                            GameScreen.player.child2 = null;
                        }
                        break;
                    case 8:
                        if (GameScreen.player.moveX != 0)
                        {
                            int left = this.bounds[0] >> 8;
                            int right = (this.bounds[2] >> 8) -
                                Constants.screenWidth;
                            // Kind 8 slides params[11] by half the player's moveX in whole
                            // units, clamped between the left edge and the right edge minus the
                            // screen width.
                            this.params[11] += ((GameScreen.player.moveX >> 8) >> 1);
                            this.params[11] = GameScreen.clamp(
                                this.params[11],
                                left,
                                right);
                        }
                        break;
                    case 9:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            GameScreen.player.child2 = this;
                        }
                        else if (GameScreen.player.child2 == this && !GameScreen.rectIntersects(
                            GameScreen.player.bounds2,
                            this.bounds))
                        {
                            GameScreen.player.child2 = null;
                        }
                        break;
                    case 10:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            GameScreen.player.child2 = this;
                            GameScreen.player.setState(39);
                        }
                        else if (GameScreen.player.child2 == this && !GameScreen.rectIntersects(
                            GameScreen.player.bounds2,
                            this.bounds))
                        {
                            GameScreen.player.child2 = null;
                            GameScreen.player.setState(40);
                        }
                        break;
                    case 14:
                        if (GameScreen.rectIntersects(this.bounds, GameScreen.player.bounds2))
                        {
                            onAttacked(GameScreen.player, 40, 0, -1);
                            if (GameScreen.player.invulnTimer <= 0)
                            {
                                GameScreen.player.invulnTimer = 16;
                            }
                            GameScreen.initScrollLayer(
                                8,
                                85,
                                90,
                                0,
                                0,
                                Constants.screenWidth,
                                Constants.screenHeight);
                        }
                        break;
                    case 16:
                        // Kind 16 marks the first untouched portal (flags 0x8000 and 0x20 clear)
                        // that the player overlaps as pairActor. Kind 17 is its exit, matched by
                        // pairActor.params[14] equal to this actor's dataId.
                        if (GameScreen.focusActor == null && (this.flags & 0x8000) == 0 && (this.flags & 0x20) == 0 &&
                             GameScreen.rectIntersects(this.bounds, GameScreen.player.bounds))
                        {
                            GameScreen.focusActor = this;
                        }
                        break;
                    case 17:
                        if (GameScreen.focusActor != null && GameScreen.focusActor.params[14] == this.dataId)
                        {
                            int x1 = GameScreen.focusActor.bounds[0];
                            int x2 = this.bounds[0];
                            if (GameScreen.rectIntersects(
                                    this.bounds,
                                    GameScreen.player.bounds) && GameScreen.cameraX >= GameScreen.fromFixed
                                    (GameScreen.player.moveX + x2))
                            {
                                // The teleport shifts the camera, the player and every listed
                                // drawable type by the distance from this exit's left edge (x2) to
                                // the entry's left edge (x1), so relative positions stay the same.
                                GameScreen.cameraTargetX = (GameScreen.cameraX = GameScreen.cameraX -
                                GameScreen.fromFixed(
                                    GameScreen.player.moveX +
                                    x2) +
                                GameScreen.fromFixed(
                                    x1));

                                int dx = GameScreen.player.posX - x2;
                                GameScreen.player.posX = dx + x1;
                                for (int i = 0; i < GameScreen.drawCountC; i++)
                                {
                                    Actor tmp = GameScreen.drawListC[i];
                                    // typeMapB is indexed by a type-4 actor's params[0], and only
                                    // those mapping to 3 are moved.
                                    if (tmp != null && ((tmp.type == 4 &&
                                                         GameScreen.typeMapB[tmp.params[0]] == 3) ||
                                                        tmp.type == 7 ||
                                                        tmp.type == 27 ||
                                                        tmp.type == 30 ||
                                                        tmp.type == 31 ||
                                                        tmp.type == 33 ||
                                                        tmp.type == 1 ||
                                                        tmp.type == 11 ||
                                                        tmp.type == 19 ||
                                                        tmp.type == 2))
                                    {
                                        tmp.posX = tmp.posX - x2 + x1;
                                    }
                                }
                                GameScreen.updateCamera();
                            }
                        }
                        break;
                    case 18:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            // params[3] picks a condition: 0 always, 1 nothing attached, 2 ledge,
                            // 3 wall, 4 slope, 5 water. The trigger is consumed only if its target
                            // id resolves.
                            if (this.params[3] == 0 || (this.params[3] == 1 &&
                                GameScreen.player.child2 == null)
                                ||
                                (this.params[3] == 2 && GameScreen.player.isMountBoss()) ||
                                (this.params[3] == 5 && GameScreen.player.isMountedRide()) ||
                                (this.params[3] == 3 && GameScreen.player.isBossLink()) ||
                                (this.params[3] == 4 && GameScreen.player.isOnPlatform()))
                            {
                                Actor tmp = GameScreen.findActor(
                                    this.params[14]);
                                if (tmp != null)
                                {
                                    tmp.updateFlags();
                                    destroy();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Kind 19 is skipped while the player is already in state 27. Condition 5
                        // triggers when the player is out of water and in none of the listed
                        // states.
                        if (GameScreen.player.state != 27)
                        {
                            if (GameScreen.rectIntersects(
                                    GameScreen.player.bounds2,
                                    this.bounds))
                            {
                                if (this.params[3] == 5 && !GameScreen.player.isMountedRide() &&
                                    GameScreen.player.state != 46 && GameScreen.player.state != 45 &&
                                    GameScreen.player.state != 34 && GameScreen.player.state != 33 &&
                                    GameScreen.player.state != 53 &&
                                    GameScreen.player.state != 54)
                                {
                                    GameScreen.player.setState(27);
                                    destroy();
                                }
                                else if (this.params[3] == 0 || (this.params[3] == 1 &&
                                                                 GameScreen.player.child2 == null) ||
                                    (this.params[3] == 2 && GameScreen.player.isMountBoss()) ||
                                    (this.params[3] == 3 && GameScreen.player.isBossLink()) ||
                                     (this.params[3] == 4 && GameScreen.player.isOnPlatform()))
                                {
                                    GameScreen.player.setState(27);
                                    destroy();
                                }
                            }
                        }
                        break;
                    case 22:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            GameScreen.setFlag(this.params[3] == 1);
                            destroy();
                        }
                        break;
                    case 23:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            this.params[8]--;
                            if (this.params[8] <= 0)
                            {
                                this.params[8] = this.params[7];
                                // This spawns a marker one tile ahead of the player every
                                // params[7] frames while overlapping. The y offset is always zero.
                                int dir = (GameScreen.player.isFacingLeft() ? GameScreen.randomRange(-5, 0)
                                                                            : GameScreen.randomRange(0, 5));

                                int x = (GameScreen.player.posX + GameScreen.toFixed(
                                    dir *
                                    Constants.tileWidth));

                                int y = (GameScreen.player.posY + GameScreen.toFixed(
                                    Constants.tileWidth * 0));

                                createMarker(
                                    x,
                                    y,
                                    GameScreen.indexOfId(38),
                                    0);
                            }
                        }
                        break;
                    case 24:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            if (GameScreen.hintTimer != null)
                            {
                                GameScreen.hintTimer.state = 0;
                                GameScreen.hintTimer.clearFlag(48);
                                // The mount is reset and placed two tiles off to the left, level
                                // with the player.
                                GameScreen.hintTimer.posX = GameScreen.tileToPixel(-Constants.tileWidth << 1);
                                GameScreen.hintTimer.posY = GameScreen.player.posY;
                            }
                            destroy();
                        }
                        break;
                    case 25:
                        if ((GameScreen.player.state == 72 || GameScreen.player.state == 62) && GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            // Kind 25 fires only in player states 72 or 62, and the trigger is
                            // consumed even when the target id is missing.
                            Actor tmp = GameScreen.findActor(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.updateFlags();
                            }
                            destroy();
                        }
                        break;
                    case 26:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            if (this.params[3] == 1)
                            {
                                GameScreen.setLimit(this.params[5]);
                                GameScreen.setCounter(this.params[7]);
                            }
                            else
                            {
                                GameScreen.resetScale();
                            }
                            destroy();
                        }
                        break;
                    case 28:
                    case 30:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            Actor tmp = GameScreen.findActor(this.params[14]);
                            GameScreen.player.attachTo(tmp);
                            destroy();
                        }
                        break;
                    case 29:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            GameScreen.player.setState(69);
                            destroy();
                        }
                        break;
                    case 31:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            // Kind 31 sets bit (params[10]-1) of the target's params[4]. It is not
                            // consumed and does not null-check the target.
                            Actor tmp = GameScreen.findActor(this.params[14]);
                            if (this.params[10] == 1)
                            {
                                tmp.params[4] |= 1;
                            }
                            else if (this.params[10] == 2)
                            {
                                tmp.params[4] |= 2;
                            }
                            else if (this.params[10] == 3)
                            {
                                tmp.params[4] |= 4;
                            }
                            else if (this.params[10] == 4)
                            {
                                tmp.params[4] |= 8;
                            }
                        }
                        break;
                    case 32:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds))
                        {
                            GameScreen.player.setState(80);
                            GameScreen.setEffect(
                                3,
                                GameScreen.toScreenX(GameScreen.player.posX),
                                GameScreen.tileToPixel(GameScreen.player.posY));
                            Effects.startTimedScene(this.params[8], this.params[14], this.params[5]);
                            destroy();
                        }
                        break;
                    case 33:
                        if (GameScreen.isInside(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            // Kind 33 lets the player pick up the target, which is nudged toward
                            // the player's facing. Leaving drops it at the player's position and
                            // moves to state 17.
                            Actor tmp = GameScreen.findActor(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.posX = (GameScreen.player.isFacingLeft() ? -Constants.nudgeX : Constants.nudgeX) +
                                tmp.posX;
                                GameScreen.player.carriedTarget = tmp;
                                GameScreen.player.child2 = this;
                                GameScreen.player.setState(14);
                            }
                        }
                        else if (GameScreen.player.child2 == this && !GameScreen.isInside(
                            GameScreen.player.bounds,
                            this.bounds))
                        {
                            GameScreen.player.carriedTarget.moveBy(
                                GameScreen.player.posX,
                                GameScreen.player.posY, false);
                            GameScreen.player.child2 = null;
                            GameScreen.player.carriedTarget = null;
                            GameScreen.player.setState(17);
                        }
                        break;
                    case 34:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            GameScreen.player.child2 = this;
                            GameScreen.player.setState(83);
                        }
                        else if (GameScreen.player.child2 == this && !GameScreen.rectIntersects(
                            GameScreen.player.bounds,
                            this.bounds))
                        {
                            GameScreen.player.child2 = null;
                            GameScreen.player.setState(1);
                        }
                        break;
                    case 35:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.child2 == null)
                        {
                            GameScreen.player.child2 = this;
                        }
                        break;
                    case 36:
                        if (GameScreen.rectIntersects(
                                GameScreen.player.bounds2,
                                this.bounds) && GameScreen.player.canBeHit())
                        {
                            Actor tmp = GameScreen.findActiveActor(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.destroy();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 105:
                if (GameScreen.rectIntersects(bounds, GameScreen.player.bounds))
                {
                    // A negative params[2] clears the active zone. destroy() runs before
                    // updateZone, and the trigger fires once.
                    if (params[2] >= 0)
                    {
                        GameScreen.pivotPoint = findItemById(params[2]);
                    }
                    else
                    {
                        GameScreen.pivotPoint = null;
                    }
                    destroy();
                    GameScreen.writeSaveData();
                }
                break;
            case 106:
                // Type 106 clamps the camera's left bound (stateValues[0]) or right bound
                // (stateValues[2]) to this actor's x once the player passes it. Leaving the area
                // restores the defaults from cameraVars.
                if (GameScreen.rectIntersects(bounds, GameScreen.blockedIds))
                {
                    GameScreen.listB = this;
                    if (params[0] == 0 &&
                        GameScreen.player.posX >= posX)
                    {
                        Effects.boundsA[0] = posX >> 8;
                        Effects.boundsA[0] = GameScreen.clamp(
                            Effects.boundsA[0],
                            GameScreen.cameraVars[7],
                            GameScreen.cameraVars[8]);
                    }
                    else if (params[0] == 1 &&
                        GameScreen.player.posX <= posX)
                    {
                        Effects.boundsA[2] = posX >> 8;
                        Effects.boundsA[2] = GameScreen.clamp(
                            Effects.boundsA[2],
                            GameScreen.cameraVars[7],
                            GameScreen.cameraVars[2]);
                    }
                }
                else if (GameScreen.listB == this)
                {
                    GameScreen.listB = null;
                    Effects.boundsA[0] = 0;
                    Effects.boundsA[1] = 0;
                    Effects.boundsA[2] = GameScreen.cameraVars[2];
                    Effects.boundsA[3] = GameScreen.cameraVars[3];
                }
                break;
            case 107:
                attackPlayer();
                break;
            case 108:
                updateBodyAnim();
                break;
            case 109:
                updateLinkage();
                break;
            default:
                break;
        }
    }

	public final void setFlag(final boolean bFlag)
	{
		final int value = bFlag ? 1 : 0;
		switch (this.type)
		{
		case 0:
			this.params[16] = value;
			break;

		case 31:
			this.params[5] = value;
			break;

		case 30:
			this.params[6] = value;
			break;

		case 22:
			this.params[5] = value;
			break;

		case 27:
			this.params[5] = value;
			break;
		}
	}

	public final void updateBounds(final boolean flag)
	{
		// The bounds are refreshed before sampling because applyKnockback reads bounds2; the
		// passed tile is the one holding the actor's fixed-point position.
		this.updateBounds(1);
		this.probeAt((this.posX >> 8) / Constants.tileHeight, (this.posY >> 8) / Constants.tileHeight, 0, 0);
	}

	public final boolean canInteract(final Actor actor)
	{
		// Only state 3 can interact. For the player, params[4] picks the rule: 0 needs the player
		// not held, 1 needs held, 2 needs not held and tests bounds2 rather than bodyBox.
		if (this.state != 3)
		{
			return false;
		}
		if (actor == GameScreen.player)
		{
			final boolean held = !GameScreen.player.isFacingLeft();
			if (this.params[4] == 0)
			{
				if (!held)
				{
					return GameScreen.actorOverlapsRect(this, GameScreen.player.bodyBox);
				}
			}
			else if (this.params[4] == 1)
			{
				if (held)
				{
					return GameScreen.actorOverlapsRect(this, GameScreen.player.bodyBox);
				}
			}
			else if (this.params[4] == 2 && !held)
			{
				return GameScreen.actorOverlapsRect(this, GameScreen.player.bounds2);
			}
		}
		else if (actor.type == 30 || actor.type == 31 || actor.type == 26 || actor.type == 27)
		{
			return GameScreen.actorOverlapsRect(this, actor.bodyBox);
		}
		return false;
	}

	final void setBounds(final int moveX, final int moveY, final int offsetX, final int offsetY)
	{
		if (GameScreen.isScaled)
		{
			this.posX += (moveX / GameScreen.limit + offsetX) / GameScreen.limit;
			this.posY += (moveY / GameScreen.limit + offsetY) / GameScreen.limit;
			return;
		}
		this.posX += moveX + offsetX;
		this.posY += moveY + offsetY;
	}

	// Samples the tiles at the corners, edges and neighbours of the actor's box into cells.
	public final void probeAt(final int tileX, final int tileY, final int offsetX, final int offsetY)
	{
		// The array is made once with 17 slots and reused; slots 0 to 16 are all written below on
		// every call.
		if (this.cells == null)
		{
			this.cells = new int[17];
		}
		// The bounds hold fixed-point values with 8 fractional bits, so >> 8 gives whole pixels
		// before they are divided down into tile rows and columns.
		final int top = this.bounds2[1] >> 8;
		final int bottom = this.bounds2[3] >> 8;
		final int left = this.bounds2[0] >> 8;
		final int right = this.bounds2[2] >> 8;
		final int topRow = top / Constants.tileHeight + offsetY;
		final int bottomRow = bottom / Constants.tileHeight + offsetY;
		final int leftColumn = left / Constants.tileWidth + offsetX;
		final int rightColumn = right / Constants.tileWidth + offsetX;
		// Each corner's tile lookup is followed by updateFrameState with the same slot index and
		// the corner's pixel coordinates, so slots 4 to 7 and those calls must stay paired.
		this.cells[4] = GameScreen.tileAt(leftColumn, topRow);
		this.updateFrameState(4, left, top);
		this.cells[5] = GameScreen.tileAt(rightColumn, topRow);
		this.updateFrameState(5, right, top);
		this.cells[6] = GameScreen.tileAt(leftColumn, bottomRow);
		this.updateFrameState(6, left, bottom);
		this.cells[7] = GameScreen.tileAt(rightColumn, bottomRow);
		this.updateFrameState(7, right, bottom);
		this.cells[1] = GameScreen.tileAt(tileX, topRow);
		this.cells[3] = GameScreen.tileAt(tileX, bottomRow);
		this.cells[0] = GameScreen.tileAt(leftColumn, tileY);
		this.cells[2] = GameScreen.tileAt(rightColumn, tileY);
		this.cells[8] = GameScreen.tileAt(tileX, tileY);
		this.cells[12] = GameScreen.tileAt(tileX - 1, tileY);
		this.cells[13] = GameScreen.tileAt(tileX + 1, tileY);
		this.cells[9] = GameScreen.tileAt(tileX, tileY - 1);
		this.cells[10] = GameScreen.tileAt(leftColumn, tileY - 1);
		this.cells[11] = GameScreen.tileAt(rightColumn, tileY - 1);
		this.cells[14] = GameScreen.tileAt(tileX, tileY + 1);
		this.cells[15] = GameScreen.tileAt(leftColumn, tileY + 1);
		this.cells[16] = GameScreen.tileAt(rightColumn, tileY + 1);
	}

	// Draws the health bar when the actor is near the player.
	final void collideWith(final ClipTarget graphicsObj)
	{
		if (!this.isActive2() || this.isPhaseTwo() || this.params[2] == 0 || GameScreen.objectDistance(this, GameScreen.player) >= Constants.viewRange << 1)
		{
			return;
		}
		final int health = this.params[2];
		final int maxHealth = this.params[3];
		graphicsObj.setColor(5250847);
		GameScreen.fillRect(graphicsObj, MenuTouchController.barX, MenuTouchController.barY - 1, MenuTouchController.barWidth + 1, 6);
		graphicsObj.setColor(16777215);
		GameScreen.fillRect(graphicsObj, MenuTouchController.barX + 1, MenuTouchController.barY, MenuTouchController.barWidth, 5);
		int barColor;
		// Above two thirds of maxHealth the bar is one colour, above one third another, else a
		// third; e.g. with maxHealth 90, health 45 falls in the middle band.
		if (health > maxHealth / 3 && health <= (maxHealth << 1) / 3)
		{
			barColor = 16412160;
		}
		else if (health <= maxHealth / 3)
		{
			barColor = 16713222;
		}
		else
		{
			barColor = 2549248;
		}
		graphicsObj.setColor(barColor);
		// The filled width scales with health, e.g. health 30 of 60 with barWidth 40 draws 20
		// pixels; maxHealth must not be zero.
		GameScreen.fillRect(graphicsObj, MenuTouchController.barX + 1, MenuTouchController.barY, health * MenuTouchController.barWidth / maxHealth, 5);
	}

	public final boolean intersects(final Actor actor)
	{
		actor.updateBounds(1);
		this.updateBounds(1);
		return GameScreen.isInside(actor.bounds2, this.bounds2);
	}

	public final void spawnProjectile(final int kind, final int targetX, final int targetY)
	{
		GameScreen.selectCameraTarget(42);
		final Actor spawnActor = GameScreen.createActor(this.posX, this.posY, 3, kind);
		if (kind == 36)
		{
			spawnActor.depth = 10;
		}
		else
		{
			spawnActor.depth = this.depth;
		}
		final int startX = this.hitBox[0];
		final int startY = this.hitBox[1];
		// The arc's middle point sits halfway across, and its peak is 12800 fixed-point units (50
		// pixels) above the higher of the two ends.
		final int middleX = startX + targetX >> 1;
		final int topY = (startY <= targetY) ? startY : targetY;
		// These kinds store the arc in screen coordinates and are layered in front of or behind
		// the player by vertical position; the rest keep world coordinates.
		if (kind == 59 || kind == 43 || kind == 61)
		{
			if (this.posY > GameScreen.player.posY)
			{
				spawnActor.depth = 19;
			}
			else
			{
				spawnActor.depth = 21;
			}
			spawnActor.params[2] = 0;
			spawnActor.params[4] = GameScreen.toScreenX(startX);
			spawnActor.params[5] = GameScreen.toScreenY(startY);
			spawnActor.params[6] = GameScreen.toScreenX(middleX);
			spawnActor.params[7] = GameScreen.toScreenY(topY - 12800);
			spawnActor.params[8] = GameScreen.toScreenX(targetX);
			spawnActor.params[9] = GameScreen.toScreenY(targetY);
			return;
		}
		spawnActor.params[2] = 0;
		spawnActor.params[4] = startX;
		spawnActor.params[5] = startY;
		spawnActor.params[6] = middleX;
		spawnActor.params[7] = topY - 12800;
		spawnActor.params[8] = targetX;
		spawnActor.params[9] = targetY;
	}

	/**
	 * A missing child is created once and kept; later calls reuse it by re-initialising and moving
	 * it. A negative index places nothing.
	 */
	final boolean placeChild(final int index, final int x, final int y)
	{
		boolean placed;
		if (index < 0)
		{
			placed = false;
		}
		else if (this.child == null)
		{
			placed = false;
			final Actor actor = create(9, new short[]
			{
				9,
				-1,
				(short)x,
				(short)y,
				(short)index,
				0,
				100,
				50,
				50,
				0,
				0,
				0,
				0,
				0,
				0
			});
			if (actor != null)
			{
				this.child = actor;
				this.child.params[7] = 3;
				placed = true;
			}
		}
		else if (this.child != null)
		{
			this.child.setAnim(index, -1);
			this.child.posX = x;
			this.child.posY = y;
			placed = true;
		}
		else
		{
			placed = false;
		}
		return placed;
	}
}
