package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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

	private int prevState;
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
	int[] bodyBox;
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

	static int charged;
	private static int activeCount;
	private static short[] activeIndices;
	private static int[] pathIndices;

	private static int[] cachedBounds;
	private static int[] cornerY;
	private static boolean cacheDirty;

	private static int maxRange;
	private static boolean dragActive;
	public static int cooldown;
	private static boolean alertShown;
	private static boolean isDead;

	private static int slotIndex;
	private static int[] positionHistory;

	private static int[] pathNodes;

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
		return isSolidKind(GameEngine.tileAt(sx >> 8, sy >> 8));
	}

	private void setBounds(final int hitX, final int hitY) {
		// Needs bodyBox of length 10 or more, or these writes throw.
		this.bodyBox[6] = hitX;
		this.bodyBox[7] = hitY;
		this.bodyBox[8] = (this.bodyBox[6] + this.screenX) / 4;
		// Multiplies before dividing, so (10 + 2) * 3 / 4 gives 9; dividing first would give 6.
		this.bodyBox[9] = (this.bodyBox[7] + this.screenY) * 3 / 4;
	}

	private void applyHit(final int scoreX, final int scoreY) {
		// Type 31 adds 40 to the score, every other type adds 50.
		if (this.type == 31) {
			GameEngine.baseScore += 40;
		}
		else {
			GameEngine.baseScore += 50;
		}
		GameEngine.stats[0]++;
		GameEngine.queueSound(35);
		createMarker(scoreX, scoreY, GameEngine.getKey(3), 67);
	}

	private void fillBox(final int destX, final int destY, final int posY, final int[] destBuffer, final int bufferIndex) {
		this.computeVertices(this.sprite, destX, destY, posY, destBuffer, bufferIndex);
	}

}
