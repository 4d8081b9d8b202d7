package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class Actor
{
	int[] params;
	int state;	
	int posX;
	int posY;
	int height;
	int velX;
	int velY;
	int screenX;
	int screenY;
	Sprite anim;
	Sprite effectSprite;
	int layer;
	int heightOffset;   //用于存储特殊动画的偏移值
	int flags2;
	int anchorX;
	int kind;
	Actor carrier;
	Actor blockingActor;

	
	public static int raceTime;
	static int frameCounter = 0;
	static boolean damageLocked;
	static boolean hasSelection;
	public PathNode childList;
	static int activeCount = 0;
	
	static short[] activeIndices = new short[500];
	static int[] savedBounds = new int[4];

	private void updateWalk()
	{
		int midX;
		int peakY;
		int stepX;
		if(params[0] == 19){
			velX = GameScene.player.walkSpeed;
			resetWalk();
		}
		if(params[0] == 2){
			if(effectSprite.isAnimDone())
				state = 2;
		} else {
				if(isSpecial() || GameScene.isInBounds(posX, posY, GameScene.cameraBoundsMin)){
					if(isSpecial()){
						if(++params[21] <= 16){
							// arc from the start point to the target over 16 steps
							midX = (params[1] + params[19]) / 2;
							peakY = params[2];
							if(params[2] >= params[20]){
								peakY = params[20];
							}
							peakY -= 50;
							// params[21]/16 of stepScale is the progress along the curve, so step
							// 8 lands on the curve's midpoint.
							MathUtil.lerpPoint(params[1], params[2], midX, peakY, params[19], params[20], params[21] * MathUtil.stepScale / 16);
							posX = MathUtil.fromFixed(MathUtil.lerpX);
							posY = MathUtil.fromFixed(MathUtil.lerpY);
							// Animation 9 plays on steps 5 to 11 and animation 10 from step 12 to
							// 16; steps 1 to 4 keep the current one.
							if(params[21] <= 4 || params[21] >= 12){
								if(params[21] >= 12)
									effectSprite.setAnimation(10, -1);
							} else {
								effectSprite.setAnimation(9, -1);
							}
						} else {
							effectSprite.setAnimation(11, -1);
							if(params[0] == 23)
								spawnCoin(posX, posY);
							// This countdown is drained in updateAction; the actor is removed when
							// it runs out or animation 11 stops playing.
							params[22] = 160;
							state = 2;
						}
					} else {
						stepX = params[3];
						if(GameScene.currentDialog != null && GameScene.currentDialog.hasOverride){
							stepX = params[3] + (GameScene.currentDialog.overrideValue << 8);
						}
						// A nonzero counterU replaces the dialog override instead of adding to it,
						// because both start from params[3]; the <<8 puts the whole-pixel bonus
						// into fixed point.
						if(GameScene.counterU != 0){
							stepX = params[3] + (GameScene.counterU << 8);
						}
						posX += stepX / GameScene.scaleDivisor;
						posY += params[4] / GameScene.scaleDivisor;
						params[10] += stepX / GameScene.scaleDivisor;
						params[11] += params[4] / GameScene.scaleDivisor;
						params[8] += stepX / GameScene.scaleDivisor;
						params[9] += params[4] / GameScene.scaleDivisor;
						// Height falls by one pixel (256 fixed) per frame, divided by the same
						// scale as the movement.
						height -= 256 /  GameScene.scaleDivisor;
						layer = 21;
						// Once the actor is more than 70 away from the anchor in
						// params[5]/params[6], the anchor is dragged along by the same step so the
						// distance stops growing.
						if(GameScene.distanceTiles(posX, posY, params[5], params[6]) > 70){
							params[5] += stepX / GameScene.scaleDivisor;
							params[6] += params[4] / GameScene.scaleDivisor;
						}
						
						if(GameScene.isSpecialType(params[0])){
							
						}
					}
					if(params[0] == 10){
						if(posY >= params[16])
						{
							state = 2;
							posX = params[15];
							posY = params[16];
						}
					} else {
						if(params[0] == 16){
							if(GameScene.distanceTiles(params[1] << 8, params[2] << 8, posX, posY) > 106)
							{
								params[17] = 0;
								state = 2;
								return;
							}
						} else {
							if(params[0] == 19)
							{
								if(posY <= params[16]){
									state = 2;
									posY = params[16];
								}
								return;
							}
						}
						if(hasClearPath(params[8], params[9], params[10], params[11], 1)){
							state = 2;
							params[17] = 0;
						}
					}
				} else {
					params[17] = 0;
					if(params[0] == 17){
						if(params[1] < posX >> 8)
							posX = GameScene.cameraBoundsMin[2];
						else
							posX = GameScene.cameraBoundsMin[0];
						params[17] = 1;
					}
					state = 2;
				}
		}

	}//end walk

	private void updateAction()
	{
		// Bit 0x8000 of flags2 holds the actor in this state, so nothing is removed or spawned.
		if((flags2 & 0x8000) == 0)
		{
			if(isSpecial()){
				layer = 20;
				anim = null;
				if(--params[22] < 0 || effectSprite.getState() != 11){
					kill();
				}
			} else {
				kill();
			}
			Actor spawned = null;
			switch(params[0]){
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
				// params[17] picks what is left behind: 0 spawns by tile level params[13], 1 a
				// fixed animation, 2 a random one of seven, mirrored when the start lies left of
				// the actor.
				if(params[17] == 0){
					if(params[13] == 2)
						spawned = GameScene.createSprite(params[15], params[16], 5, 21);
						else
						if(params[13] == 3)
							spawned = GameScene.createSprite(params[15], params[16], 5, MathUtil.randomRange(0, 1) + 19);
						if(spawned != null)
							spawned.flags2 = GameScene.player.flags2 & 3;
						break;
				}
					if(params[17] == 1){
						spawned = GameScene.createSprite(params[15], params[16], 5, 0);
						if(spawned != null && params[1] << 8 < posX)
							spawned.flags2 |= 1;
						break;
					}
					if(params[17] == 2){
						spawned = GameScene.createSprite(params[15], params[16], 5, MathUtil.randomRange(1, 7));
						if(spawned != null && params[1] << 8 < posX)
							spawned.flags2 |= 1;
					}
					
				break;

				case 16:
					GameScene.createSprite(posX, posY, 5, 26);
					break;

				case 17:
					spawned = GameScene.createSprite(posX, posY, 3, 35);
					if(params[1] < posX)
						spawned.setFacing(true);
					else
						spawned.setFacing(false);
					break;

				default:
					break;
					
				case 10:
					spawned = GameScene.createSprite(posX, posY, 3, 12);
					if(spawned != null){
						spawned.flags2 = GameScene.player.flags2 & 3;
						GameScene.triggerFx(2, 4, 8);
					}
					break;
					
				case 15:
					GameScene.setEvent(posX, posY, -1, false, false, false, 15);
					break;
			}
		}
	}


	private void update()
	{
		switch(state){
			default:
				break;

			// The first frame records the launch point as the anchor and pre-advances the far end
			// of the segment in params[10]/params[11] by one step, using the same override rules
			// as updateWalk.
			case 0:
				params[5] = posX;
				params[6] = posY;
				state = 1;
				int stepX = params[3];
				if(GameScene.currentDialog != null && GameScene.currentDialog.hasOverride)
					stepX = params[3] + (GameScene.currentDialog.overrideValue << 8);
				if(GameScene.counterU != 0)
					stepX = params[3] + (GameScene.counterU << 8);
				params[10] += stepX / GameScene.scaleDivisor;
				params[11] += params[4] / GameScene.scaleDivisor;
				break;

			case 1:
				updateWalk();
				break;

			case 2:
				updateAction();
				break;

			case 4:
				anim.getMap().animate(0, 1);
				// params[7] counts down by 20 per frame, e.g. 100 lasts six frames before the
				// actor moves on to state 2.
				if(params[7] <= 0)
					state = 2;
				else
					params[7] -= 20;
				break;
		}
	}

	private void paintSimple(Graphics g)
	{
		applyAnim(g);
	}

	private void drawBackground(Graphics g)
	{
		// Masks the letterbox bands above and below the 480x320 screen, then restores the full
		// clip so later drawing is not cut off.
		MathUtil.drawRect(g, 0, 0, 480, GameScene.player.letterboxTop);
		applyAnim(g);
		MathUtil.drawRect(g, 0, GameScene.player.letterboxBottom, 480, 320 - GameScene.player.letterboxBottom);
		applyAnim(g);
		g.setClip(0, 0, 480, 320);
	}

	private void drawAttached(Graphics g)
	{
		// Only carriers of kind 33 or 1 are drawn attached; they take this actor's screen
		// position, radius and height offset before rendering.
		if(carrier == null || carrier.kind != 33 && carrier.kind != 1)
			return;
		boolean flag = true;
		switch(kind){
			case 0:
				if(carrier.kind == 33 && !carrier.isAlive())
					carrier.getAnimMap().setDirection(0);
				if(carrier.kind == 1 && carrier.params[3] == 3 && state == 68)
						flag = false;
					else
						flag = true;
					break;

			case 27:
				carrier.getAnimMap().setDirection(0);
				flag = true;
				break;
		}
		if(flag){
			if(carrier.kind != 1 || carrier.params[3] == 3)
				carrier.setFacing(facingRight());
			carrier.setSpriteOffset(getRadius());
			carrier.getAnimMap().setPalette(carrier.anchorX);
			carrier.screenX = screenX;
			carrier.screenY = screenY;
			carrier.heightOffset = heightOffset;
			carrier.posFromTile();
		}
			carrier.anim.setPosition(carrier.screenX, carrier.screenY + carrier.heightOffset);
			carrier.drawShadow(g);
			carrier.anim.render();
			carrier.clearParentState();
			if(carrier.kind == 1)
				carrier.drawProgressBar(g);
		
	}

	private boolean canStep(int targetX, int targetY, int speed)
	{
		boolean stepFinished;

		if(posX == targetX && posY == targetY)
			stepFinished = true;
		else{
			// Positions are 8-bit fixed point; the step length is speed along the angle to the
			// target, and velocity is cleared again so it only acts within this call.
			int angle = MathUtil.angleBetween(targetX - posX, targetY - posY);
			velX = (MathUtil.cosOf(angle) * speed) >> 8;
			velY = (MathUtil.sinOf(angle) * speed) >> 8;
			posX += velX;
			posY += velY;
			velX = 0;
			velY = 0;
			// Arrival tolerance is one step in whole pixels, e.g. speed 768 snaps once both axes
			// are within 3 px, so the actor never overshoots back and forth.
			int tolerance = speed >> 8;
			if(MathUtil.absValue(posX - targetX >> 8) <= tolerance && MathUtil.absValue(posY - targetY >> 8) <= tolerance){
				posX = targetX;
				posY = targetY;
				stepFinished = true;
			} else
				stepFinished = false;
		}
		return stepFinished;
	}  

	private void applyAnim(Graphics g)
	{
		drawAttached(g);
		GameScene.player.beginDraw();
		if(GameScene.player.specialTimer > 0 && frameCounter == 0){
			if(GameScene.currentDialog == null){
				if(GameScene.player.overlaySprite == null)
					GameScene.player.overlaySprite = new Sprite(GameScene.sprites[4], screenX, screenY);
				else
					if(GameScene.player.overlaySprite.getMap() != GameScene.sprites[4])
						GameScene.player.overlaySprite.setMap(GameScene.sprites[4]);
				GameScene.player.overlaySprite.setAnimation(86, -1);
				GameScene.player.overlaySprite.setPosition(GameScene.player.screenX, GameScene.player.screenY);
				GameScene.player.overlaySprite.render();
			}
		} else {
			if(params[12] > 0 && params[12] != 100)
				anim.setTint(params[12]);
			anim.getMap().setPalette(anchorX);
			if(GameScene.player.carrier != null && GameScene.player.carrier.kind == 36){
				GameScene.player.carrier.updatePosition();
				screenX = GameScene.player.carrier.screenX;
				screenY = GameScene.player.carrier.screenY;
			}
			anim.setPosition(screenX, screenY + heightOffset);
			drawShadow(g);
			// blink while the player's hurt timer runs
			if(GameScene.player.hurtBlinkTimer <= 0 || MathUtil.frameTick % 4 < 2 || GameScene.blinkDisabled)
				anim.render();
			anim.setTint(-1);
		}
		GameScene.player.endDraw();
		if(!GameScene.player.isHidden() && state == 26 && effectSprite != null && effectSprite.getMap() == GameScene.sprites[4]){
			int lastFrame = effectSprite.getFrameCount() - 1;
			int total = GameData.statTable[GameScene.player.getStatRow() * 6 + 3];
			// The bar frame shrinks with params[11], e.g. 10 frames last index, total 100,
			// params[11] 30 gives frame 7.
			int frame = lastFrame * (total - params[11]) / total;
			effectSprite.getMap().drawAnimFrame(g, 147, 0, screenX, screenY, 0);
			effectSprite.getMap().drawAnimFrame(g, 146, frame, screenX, screenY, 0);
		}
		if(GameScene.player.getActionState() == 1 || GameScene.player.getActionState() == 1)
			drawAttached(g);
		if(GameScene.player.attachedFx != null && (state == 22 || state == 23 || state == 1)){
			GameScene.player.attachedFx.setPosition(screenX, screenY);
			GameScene.player.attachedFx.render();
		}
		GameScene.player.drawEffects(g);
		GameScene.player.drawOverlay(screenX, screenY, g);
		if(state == 79)
			Hud.drawTutorial(g);
		if((state == 89 || state == 91) && GameScene.currentDialog == null && GameScene.player.showPrompt)
			Hud.drawPrompt(g);
	}
	
	public void faceTarget(int targetX, int targetY)
	{
		// A target to the right faces the actor with setFacing(false); an equal position leaves
		// the facing unchanged.
		if(posX != targetX || posY != targetY){
			if(posX - targetX < 0)
				setFacing(false);
			else
				setFacing(true);
		}
	}

	/**
	 * Returns 0 while moving toward the current node, 1 while waiting at it, and 2 when no node
	 * remains.
	 */
	public int followPath(int speed, int waitTime)
	{
		if(childList == null)
			return 2;
		if(canStep(childList.x, childList.y, speed)){
			if(!childList.tickWait(waitTime))
				return 1;
			childList.resetHealth();
			// On arrival the node's wait is reset and the path continues with the node it names
			// next.
			childList = findEntity(childList.targetX);
		}
		return childList != null ? 0 : 2;
	}

	public void onDestroyed(int x, int y)
	{
		// Kind 31 adds 40 to lastScreenId, every other kind 50.
		if(this.kind == 31)
			GameScene.lastScreenId = GameScene.lastScreenId + 40;
		else
			GameScene.lastScreenId = GameScene.lastScreenId + 50;
		GameScene.cameraBounds[0]++;
		GameScene.triggerEvent(35);
		spawnPopup(x, y, GameScene.getHud(3), 67);
	}

	public void takeHit(int damage, int hitType)
	{
		if(hitType == 2)
			return;
		if(canBeGrabbed() && params[5] == 0){
			setSolid(true);
			params[5] = 1;

		} else {
			if(isStunned()){
				params[3] -= damage;
				params[35] = 1;

			} else {
				// In state 16 only a fifth of the damage lands, e.g. 23 becomes 4 after integer
				// division.
				int dealt = state != 16 ? damage : damage / 5;
				params[1] -= dealt;
				params[5] = 1;
			
			}
			if(isAttached() && params[1] > 0 && !isStunned()){
				beginAttack();
				if(carrier == null && (hitType == 13 || isAttackReady())){
					setActionE(22);
					endAttack();
				} else {
					if(hitType == 15)
						setActionA(2);
					setActionE(19);
					if(carrier == null)
						velX = facingLeft() ? 768 : -768;
				}
			}
		}
	}

	public void takeMelee(int damage, int hitType)
	{
		if(hitType == 2)
			return;
		if(isFlying2() && hitType == 5){
			params[4] = 1;
			return;
		}
		params[1] -= damage;
		params[4] = 1;
		if(!canMelee() || params[1] <= 0)
			return;
		beginMelee();
		if(carrier == null && (hitType == 13 || isComboReady())){
			setActionG(15);
			endMelee();

		} else {
			if(hitType == 15)
				setActionA(2);
			if(!isFlying2()){
				setActionG(13);
				if(carrier == null)
					velX = !facingLeft() ? -768 : 768;
			}
		}
	}

	public void dash(int targetX, int targetY)
	{
		if(!canDash())
			return;
		faceTarget(targetX, targetY);
		setActionG(17);
		velX = (targetX - posX) / getSpeed();
		velY = (targetY - posY) / getSpeed();
	}

	public void takeBlast(int damage, int hitType)
	{
		// State 12 takes no damage, but the hit flag in params[4] is still set.
		int dealt = state != 12 ? damage : 0;
		params[1] -= dealt;
		params[4] = 1;
		if(canBlast()){
			// A blast releases the carrier: its link back to this actor is cleared and it is
			// thrown 10 px per frame in this actor's direction.
			carrier.blockingActor = null;
			carrier.velX = velX >= 0 ? 2560 : -2560;
			carrier.state = 2;
			carrier = null;
			setActionI(26);
		} else {
			if(!canFlinch() || params[1] <= 0)
				return;
			beginBlast();
			if(hitType == 13 || isBlastReady()){
				setActionI(17);
				endBlast();

			} else {
				setActionI(15);
				velX = facingLeft() ? 768 : -768;
			}
		}
	}

	public void startJump(int targetX, int targetY)
	{
		if(!canIdle())
			return;
		faceTarget(targetX, targetY);
		setActionI(18);
		velX = (targetX - posX) / getSpeed();
		velY = (targetY - posY) / getSpeed();
	}

	public Actor spawnCoin(int x, int y)
	{
		return createFromType(5, new short[]{5, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), 0, 0, 20});
	}

	public void takeStun(int damage, int hitType)
	{
		params[1] -= damage;
		if(params[1] > 0){
			setActionM(10);
			velX = facingLeft() ? 768 : -768;
		}
	}

	public void takeDamage(int damage, int hitType)
	{  
		// Only one hit is taken until damageLocked is cleared; it is locked only while health
		// stays above zero.
		if(damageLocked)
			return;
		params[2] -= damage;
		GameScene.triggerEvent(9);
		if(params[2] > 0){
			damageLocked = true;
			resetMap(getAnimMap());
		}
		if(GameScene.isMenuOpen()){
			// Thresholds are percentages of params[3], e.g. 200 max gives 140 in idle mode and 40
			// in alert mode.
			if(isIdleMode() && params[2] <= (params[3] * 70) / 100)
				setActionP(18);
			else
				if(isAlertMode() && params[2] <= (params[3] * 20) / 100)
					setActionP(18);
		}
	}

	public Actor spawnChild(int animId, int childType, int childState, int x, int y, int slot6, int slot7)
	{
		// Coordinates are converted from fixed point to pixels with >>8 before being packed into
		// the short parameter list.
		Actor child = createFromType(19, new short[]{19, -1, (short)(x >> 8), (short)(y >> 8), (short)childType, (short)animId, (short)slot6, (short)slot7, 0});
		if(child != null){
			if(childType == 12){
				child.state = childState;
				child.playAnimation(animId, 1);
			}
		} else {
			child = null;
		}
		return child;
	}

	public Actor spawnLinked(int x, int y, int spriteId, int subType, boolean link)
	{
		Actor linked = createFromType(33, new short[]{33, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), (short)subType, 0, 0, 20, 100, (short)spriteId, -1, 0});
		if(link)
			linked.blockingActor = this;
		return linked;
	}

	public static Actor spawnEffect(int x, int y, int subType)
	{
		return createFromType(15, new short[]{15, -1, (short)MathUtil.toPixel(x), (short)MathUtil.toPixel(y), (short)subType, 0, 20, 1, -1});
	}

	static boolean isFinished(Actor actor)
	{
		// A missing actor counts as finished; kind 22 tracks health in params[2], the other listed
		// kinds in params[1], and any other kind never finishes here.
		if(actor == null)
			return true;
		if(actor.kind == 31){
			if(actor.params[1] <= 0)
				return true;
		} else
			if(actor.kind == 30){
				if(actor.params[1] <= 0)
					return true;
			} else
				if(actor.kind == 26){
					if(actor.params[1] <= 0)
						return true;
				} else
					if(actor.kind == 27){
						if(actor.params[1] <= 0)
							return true;
					} else
						if(actor.kind == 22 && actor.params[2] <= 0)
							return true;
		return false;
	}

	private boolean isTileBlocked(int mode, int tileX, int tileY)
	{
		switch(mode){
			case 1:
				if(GameScene.getTileLevel(tileX, tileY) == 2 || GameScene.getTileLevel(tileX, tileY) == 3 && height < 7680){
					params[13] = GameScene.getTileLevel(tileX, tileY);
					state = 2;
									
					if(params[3] == 0){
						// The shift binds looser than the addition, so the whole pixel sum (tile
						// origin plus a random 0..30 px) is turned into 8-bit fixed point, not
						// just the random part.
						posY = tileY * 30 + MathUtil.randomRange(0, 30) << 8;
						posY += params[12];
					} else
						if(params[4] == 0)
							posX = tileX * 30 + MathUtil.randomRange(0, 30) << 8;
					else
						if(params[3] != 0 && params[4] != 0){
							int landX = tileX * 30 + MathUtil.randomRange(0, 30);
							// Moves along the original heading: the Y offset is the X travel since
							// the start (params[5] in fixed point) times the params[4]/params[3]
							// slope, in pixels.
							int offsetY = (landX - (params[5] >> 8)) * params[4] / params[3];
							posX = landX << 8;
							posY = params[6] + (offsetY << 8);
						}
					return true;
				}
				break;

			case 0:
				if(GameScene.getTileLevel(tileX, tileY) == 2){
					if(kind == 2)
						params[13] = 2;
					return true;
				}
				break;
		}
		return false;
	}

	static void drawCameraTiles(Graphics g)
	{
		if(hasSelection){
			if(GameScene.debugDraw)
				MathUtil.drawOutline(g, MathUtil.toPixel(savedBounds[0] - GameScene.cameraBoundsMin[0]), MathUtil.toPixel(savedBounds[1] - GameScene.cameraBoundsMin[1]), MathUtil.toPixel(savedBounds[2] - savedBounds[0]), MathUtil.toPixel(savedBounds[3] - savedBounds[1]));
			// Bounds are fixed point; >>8 gives pixels and /30 the tile index, clamped to the
			// layer so only on-map tiles are visited.
			int left = (savedBounds[0] >> 8) / 30;
			int top = (savedBounds[1] >> 8) / 30;
			int right = (savedBounds[2] >> 8) / 30;
			int bottom = (savedBounds[3] >> 8) / 30;
			int cols = Sprite.tileCountX(1);
			int rows = Sprite.tileCountY(1);
			left = GameScene.clampIndex(left, 0, cols - 1);
			right = GameScene.clampIndex(right, 0, cols - 1);
			top = GameScene.clampIndex(top, 0, rows - 1);
			bottom = GameScene.clampIndex(bottom, 0, rows - 1);
			while(top <= bottom){
				for(int col = left; col <= right; col++){
					int tile = Sprite.tileIndexAt(1, col, top);
					// Tile index 255 marks an empty cell and is not drawn.
					if(tile == 255){
						continue;
					}
					int drawX = col * 30 - MathUtil.toPixel(GameScene.cameraBoundsMin[0]);
					int drawY = top * 30 - MathUtil.toPixel(GameScene.cameraBoundsMin[1]);
					int tileFlags = Sprite.tileFlagsAt(1, col, top);
					// Flipped tiles are drawn from the far corner, so a full tile width (30 px) is
					// added on the flipped axis.
					int flipX = (tileFlags & 1) == 0 ? 0 : 30;
					int flipY = (tileFlags & 2) == 0 ? 0 : 30;
					GameScene.scrollLimit[1].drawTile(g, tile, flipX + drawX, drawY + flipY, tileFlags);
				}
				top++;
			}
		}
	}

	public static void drawAll(int minLayer, int maxLayer, int target)
	{
		for(int index = 0; index < activeCount; index++){
			Actor actor = GameScene.bulletPool[activeIndices[index]];
			if(actor.layer < minLayer || actor.layer >= maxLayer || actor.anim == null)
				continue;
			Command map = actor.anim.getMap();
			int animState = actor.anim.getState();
			int offsetX = map.getOffsetX(animState, 0);
			int offsetY = map.getOffsetY(animState, 0);
			// Frame offsets are mirrored to match the sprite: horizontally when facing left,
			// vertically when flags2 bit 2 is set.
			if(actor.facingLeft())
				offsetX = -offsetX;
			if((actor.flags2 & 2) != 0)
				offsetY = -offsetY;
			map.setPalette(actor.anchorX);
			Sprite.drawFrame(target, actor.anim.getMap(), actor.anim.getFrameIndex(), offsetX + MathUtil.toPixel(actor.posX), offsetY + MathUtil.toPixel(actor.posY), actor.flags2);
		}

	}

	/**
	 * raceTime is in milliseconds and is shown as minutes:seconds:hundredths, e.g. 83450 becomes
	 * 01:23:45; zero or negative is clamped to 0 and nothing is drawn.
	 */
	public static void drawTimer(Graphics g)
	{
		if(raceTime <= 0)
			raceTime = 0;
		else{
			GameScene.menuItems[7].setPalette(0);
			int seconds = raceTime / 1000;
			int part = seconds / 60;
			String s;
			if(part <= 0)
				s = (new StringBuffer()).append("00").append(':').toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append("0").append(Integer.toString(part)).append(':').toString();
				else
					s = (new StringBuffer()).append(Integer.toString(part)).append(':').toString();
			part = seconds % 60;
			if(part <= 0)
				s = (new StringBuffer()).append(s).append("00").append(':').toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append(s).append("0").append(Integer.toString(part)).append(':').toString();
				else
					s = (new StringBuffer()).append(s).append(Integer.toString(part)).append(':').toString();
			// Hundredths come from dropping the last millisecond digit and keeping two digits.
			part = raceTime / 10 % 100;
			if(part <= 0)
				s = (new StringBuffer()).append(s).append("00").toString();
			else
				if(part < 10)
					s = (new StringBuffer()).append(s).append("0").append(Integer.toString(part)).toString();
				else
					s = (new StringBuffer()).append(s).append(Integer.toString(part)).toString();
			MathUtil.setColor(0x7f000000);
			MathUtil.drawBox(g, 278, 20, 70, 20);
			GameScene.menuItems[6].setPalette(2);
			GameScene.menuItems[6].drawText(g, s, 280, 23, 20);
		}
	}
}
