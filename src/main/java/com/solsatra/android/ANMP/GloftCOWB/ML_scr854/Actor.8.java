/*
 * Holds the state of one on-screen game object and the per-kind routines that advance it by one
 * frame. Positions, velocities and boxes are kept in units that are shifted right by 8 to compare
 * with the 854 by 480 screen. Most update methods switch on the sprite's current animation, look
 * for overlaps with the player or for a hit via GameScreen, and then play the next animation,
 * spawn something or call markDead. The meaning of each params slot depends on which update method
 * uses it. The static fields are shared by all actors, and updateMover drives whole waves of other
 * actors through GameScreen.extraSprites.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class Actor {
	
	/**
	 * When set, collideWithLinks grows scratchBuffer with each call's hitBox and tests that merged
	 * rectangle instead of this actor's own box.
	 */
	static boolean copyPathEnabled;
	
	/**
	 * Shared countdown read by updateMover: state 0 copies it into params[6], and wave mode 2
	 * compares it against a shrinking limit.
	 */
	public static int cooldown;
	
	/**
	 * Number of leading entries in activeIndices that collideWithLinks scans.
	 */
	static int activeCount = 0;
	
	/**
	 * Indices into GameScreen.extraSprites, up to 500 of them; only the first activeCount entries
	 * are read.
	 */
	static short[] activeIndices = new short[500];
	
	/**
	 * Reassigned from the return value of GameScreen.mergeBounds, so it may not stay the same
	 * array object.
	 */
	static int[] scratchBuffer = new int[4];
	
	/**
	 * Step of the state machine in updateState3 or updateMover; each method gives the values its
	 * own meaning.
	 */
	int state;
	
	int groupId;
	
	/**
	 * Set by updateMover from the entity id in params[4]; in mode 3 it is killed once the cooldown
	 * runs out or the wave is cleared.
	 */
	Actor child;
	
	Actor partner;
	
	PathNode pathStart;
	
	public PathNode path;
	
	int kind;
	
	int posX;
	
	int posY;
	
	int velX;
	
	int velY;
	
	int pixelX;
	
	int flags;
	
	int[] params;
	
	Sprite2 sprite2;
	
	int[] hitBox = new int[4];
	
	int[] hitBox2 = new int[4];
	
	int[] bounds = new int[4];
	
	int[] aimPoint = new int[4];
	
	/**
	 * A value of -1 makes the guard and door routines replay the current animation with
	 * playAnimation(..., 1).
	 */
	int aimIndex = -1;
	
	final int serial;
	
	/**
	 * Ten rows of x and y filled by buildPath; rows past the end of the chain keep -1 in column 0.
	 */
	int[][] pathNodes;
	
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
				this.path = findPathNode(this.params[9]);
				this.enterState(3);
			}
			break;
		// In mode 1 the timer runs down by the frame delta; for example, params[8] = 3 with a
		// delta of 5 gives -2, and reloading with params[7] = 30 leaves 28 before state 2 begins.
		case 1:
			if(this.params[5] == 1) {
				this.params[8] -= MathUtil.frameDelta;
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
				this.params[8] -= MathUtil.frameDelta;
				if(this.params[8] <= 0) {
					this.params[8] += this.params[6];
					this.enterState(1);
				}
			}
			else if(this.params[5] == 3) {
				this.params[8] -= MathUtil.frameDelta;
				if(this.params[8] <= 0) {
					this.params[8] = 0;
					this.enterState(1);
				}
			}
			else if(this.params[5] == 5) {
				// Mode 5 moves along the path chosen in state 0 at speed params[10] << 9 and
				// refreshes box 2 so that collisions follow the motion.
				this.advancePath(this.params[10] << 9, MathUtil.frameDelta);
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
			if(this.isInactive()) {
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
				GameScreen.spawnObject(this.posX, this.posY, -1, false, false, false, 2);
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
				GameScreen.spawnObject(this.posX, this.posY, -1, true, true, false, 14);
				this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
				GameScreen.spawnEffect(this.posX, this.posY, 27, 10);
				this.markDead();
			}
			break;
		// Animations 4 and 5 break apart on a hit: they spawn object 14, unit 12 and effect 27,
		// then remove themselves.
		case 5:
			if(this.containsTile(4) && (this.hasCollision() || this.hitsAttacker() || this.consumeFlag16384())) {
				this.clearTarget(false);
				GameScreen.spawnObject(this.posX, this.posY, -1, true, true, false, 14);
				this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
				GameScreen.spawnEffect(this.posX, this.posY, 27, 10);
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
				if(!GameScreen.isValidBounds(this.bounds) && GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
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
					GameScreen.spawnObject(this.posX, this.posY, -1, true, true, false, 14);
					this.spawnUnit(1, 12, 0, this.posX, this.posY, 0, 0);
					GameScreen.spawnEffect(this.posX, this.posY, 27, 10);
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
				if(MathUtil.randomRange(0, 100) < 50) {
					offset = Positions.offset315;
				}
				else {
					offset = Positions.offset225;
				}
				this.velX = MathUtil.cosOf(offset) * 10;
				this.velY = MathUtil.sinOf(offset) * 10;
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
			if(!GameScreen.isValidBounds(this.bounds) && GameScreen.player.state == 57) {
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
			if(!GameScreen.isValidBounds(this.bounds)) {
				for(int index = 0; index < GameScreen.effectCount2; ++index) {
					Actor other = GameScreen.effects[index];
					if(this.groupId == other.groupId)
						continue;
					if(other.kind == 30 || other.kind == 31) {
						if(other.partner != null) {
							other.updateBounds(0);
							if(!GameScreen.isValidBounds(other.bounds) && GameScreen.rectsOverlap(this.bounds, other.bounds)) {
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
				GameScreen.playSoundIfEnabled(300);
			}
			if(this.sprite2.isFinished()) {
				this.playAnimation(1, 1);
			}
			else {
				this.updateBounds(0);
				if(!GameScreen.isValidBounds(this.bounds) && GameScreen.rectsOverlap(this.bounds, GameScreen.player.hitBox2)) {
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
			this.path = findPathNode(this.path.parentX);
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
				Player.waveCleared = false;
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
				Player.cameraLimits[0] = GameScreen.blockMask[0] >> 8;
				Player.cameraLimits[2] = GameScreen.blockMask[2] >> 8;
			}
			// A positive params[13] names the first node of a path, and the waypoints are built
			// right away.
			if(this.params[13] > 0) {
				this.pathStart = findPathNode(this.params[13]);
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
						if(this.params[5] == 3 && (this.child == null || Actor.cooldown <= 0 || Player.waveCleared)) {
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
							this.params[12] += MathUtil.frameDelta;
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
				GameScreen.player.refreshCamera();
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
}
