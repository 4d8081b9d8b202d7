package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.util.Hashtable;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants
{
	public static boolean drawActorExtras;
	private static Actor cachedActor;
	private static int pendingLevel;
	public static int screenId;
	private static int gameState;
	public static int score;
	public static Sprite2[] sprites;
	public static Sprite2[] images;
	public static int configRevision;
	private static String currentText;
	private static int fadeDirection;
	private static long frameTick;
	private static short[] shortBuffer;
	private static boolean hasDetail;
	private static int animTimer;
	private static int detailMax;
	private static int detailMin;
	private static boolean needsRedraw;
	private static Hud hudPanel;
	public static int scrollX;
	private static boolean overlayActive;
	private static boolean autoSave;
	private static boolean bootDone;
	private static SpriteAnim bannerAnim;
	public static int selectedOption;
	private static SpriteAnim hintAnim;
	private static boolean hintEnabled;
	private static int[] textInfo;
	public static int cameraX;
	public static int cameraY;
	private static int cueIndex;
	private static boolean introShown;
	private static boolean outroShown;
	private static int effectDuration;
	private static boolean transitionPending;
	public static ScriptRunner activeDialog;
	private static int eventType;
	private static SpriteAnim popupAnim;
	private static int popupTimer;
	static int frameDelta;
	private static int loadStep;
	private static Hashtable resourceCache;
	static int lastX;
	static int lastY;
	private static boolean forceRedraw;
	private static int fillColor;
	private static short bottomBarHeight;
	private static SpriteAnim alertAnim;
	public static boolean forceHighlight;
	static Player player;
	static Actor hudActor;
	static Actor focusActor;
	public static Overlay overlayScreen;
	public static ClipTarget graphics = null;
	private static ClipTarget baseGraphics = null;
	private static int screenWidth2 = 400;
	private static int screenHeight2 = 240;
	private static int hudHeight = 76;
	private static BackBuffer offscreenImage = null;
	static final int gaugeLength;
	private static int touchX;
	private static int touchY;
	private static int effectFlags;
	private static int[][] valueTable;
	private static BackBuffer offscreenSprite;
	private static ClipTarget offscreenGraphics;
	private static int transitionTimer;
	private static byte[][] animFrames;
	private static byte[][] frameData;
	private static byte[] moduleData;
	private static byte[] paletteData;
	public static int languageId;
	private static int[] healthBarRect;
	public static boolean showFps;
	private static int loadIndex;
	private static boolean hasSave;
	private static int[] levelScores;
	private static int letterboxProgress;
	private static int letterboxMode;
	private static int flashAlpha;
	private static int flashTimer;
	public static boolean soundOn;
	private static int hintCount;
	private static int fadeColor;
	public static int fadeLevel;
	private static int[] debugColors;
	private static boolean hideHud;
	public static boolean debugDraw;
	private static boolean showCollision;
	private static int moveSpeed;
	private static boolean revealAll;
	public static int currentLevel;
	private static final int[] levelFlags;
	private static String revealText;
	public static int actorCount;
	public static Actor[] actors;
	private static boolean shakeActive;
	private static boolean patternActive;
	private static int effectFrame;
	public static int effectMask;
	private static int[] effectPattern;
	private static boolean weatherActive;
	private static int weatherTimer;
	private static int barHeight;
	private static int barSpeed;
	private static boolean eventActive;
	static short[][][] animTable;
	private static boolean vibrationOn;

	private static void runLoadingPhase(int phase){
		if(phase == 0) {
			// The scene is rendered once into the offscreen buffer so that phase 2 can copy it
			// back as the background every frame.
			GameScreen.renderToOffscreen();
			GameScreen.setCameraBounds(-5, -1, false);
			GameScreen.hasDetail = false;
			GameScreen.animTimer = 0;
			int lineStep = GameScreen.sprites[6].getLineHeight() + GameScreen.sprites[6].getLineSpacing();
			short boxHeight = GameScreen.animTable[14][0][6];
			short boxWidth = GameScreen.animTable[14][0][5];
			GameScreen.currentText = GameScreen.getString(72);
			GameScreen.shortBuffer = GameScreen.sprites[6].wrapText(GameScreen.currentText, boxWidth, boxHeight);
			// the text is taller than its box, so it can be scrolled
			if(GameScreen.shortBuffer[0] * lineStep - GameScreen.sprites[6].getLineSpacing() > boxHeight) {
				GameScreen.hasDetail = true;
				GameScreen.animTimer = 1;
				GameScreen.detailMax = GameScreen.animTable[14][0][3];
				// detailMin is the lowest text top that still shows the last line at the box
				// bottom. For a 60-pixel box at top 100 with 5 lines of step 20 and spacing 4, the
				// text is 96 tall and detailMin is 60 + 100 - 96 = 64.
				GameScreen.detailMin = boxHeight + GameScreen.detailMax - (lineStep * GameScreen.shortBuffer[0] - GameScreen.sprites[6].getLineSpacing());
				GameScreen.scrollX = GameScreen.detailMax;
				GameScreen.moveSpeed = Dimensions.scrollSpeed;
			}

			GameScreen.fadeDirection = 1;
			GameScreen.frameTick = 0L;
			GameScreen.needsRedraw = true;
		}

		if(phase == 1) {
			if(GameScreen.isKeyDown(65536)) {
				GameScreen.playSound(12, 1);
				// Leaves to the state held in configRevision, where the overlay variant of this
				// screen always goes to state 11.
				GameScreen.changeState(GameScreen.configRevision);
			}

			if(GameScreen.hasDetail) {
				// animTimer doubles as the scroll state: 1 at the top limit, 2 at the bottom
				// limit, 3 moving up, 4 moving down, 5 idle in between. Phase 2 uses it to choose
				// which arrow sprites to draw.
				if(GameScreen.animTimer != 2 && GameScreen.animTimer != 1) {
					GameScreen.animTimer = 5;
				}

				// Key mask 2304 scrolls the text up toward detailMin and 1028 scrolls it down
				// toward detailMax; each stops and clamps at its limit.
				if(GameScreen.isKeyHeld(2304)) {
					if(GameScreen.animTimer != 2) {
						GameScreen.scrollX -= GameScreen.moveSpeed;
						GameScreen.animTimer = 4;
						if(GameScreen.scrollX < GameScreen.detailMin) {
							GameScreen.scrollX = GameScreen.detailMin;
							GameScreen.animTimer = 2;
						}
					}
				}
				else if(GameScreen.isKeyHeld(1028) && GameScreen.animTimer != 1) {
					GameScreen.scrollX += GameScreen.moveSpeed;
					GameScreen.animTimer = 3;
					if(GameScreen.scrollX > GameScreen.detailMax) {
						GameScreen.scrollX = GameScreen.detailMax;
						GameScreen.animTimer = 1;
					}
				}
			}

			GameScreen.updateFade(true);
		}

		if(phase == 2 && (GameScreen.needsRedraw || GameScreen.forceRedraw)) {
			GameScreen.clearBuffer();
			short left = GameScreen.animTable[14][0][2];
			short boxTop = GameScreen.animTable[14][0][3];
			short width = GameScreen.animTable[14][0][5];
			short boxHeight = GameScreen.animTable[14][0][6];
			int top = boxTop - Dimensions.lineHeight;
			int height = boxHeight + (Dimensions.lineHeight << 1);
			// The ARGB value has alpha 0x60 with white, giving a light see-through panel behind
			// the text.
			GameScreen.setColorArgb(1627389951);
			GameScreen.fillRegion(GameScreen.graphics, left, top, width, height);
			GameScreen.drawLayer(14, 1, 0, 0);
			GameScreen.drawFrameFromBank(51, 14, 2, 0, 0, false);
			if(GameScreen.hasDetail) {
				int color = GameScreen.graphics.getColor();
				switch(GameScreen.animTimer) {
					case 1: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 8);
						break;
					}

					case 2: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 2);
						break;
					}

					case 3: 
					case 4: 
					case 5: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 2);
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 8);
						break;
					}

					default:
						break;
				}

				GameScreen.graphics.setColor(color);
				// The clip keeps scrolled text inside the box, and the full-screen clip must be
				// restored after drawing or later draws would be cut.
				GameScreen.setClip(left, top, width, height);
				GameScreen.sprites[6].drawWrappedText(GameScreen.graphics, GameScreen.currentText, GameScreen.shortBuffer, ScreenConstants.textLeft, GameScreen.scrollX, 0, -1, 17);
				GameScreen.setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
			}
			else{
				GameScreen.drawFrameFromBank(72, 14, 0, 0, 0, true);
			}
		}
	}

	static final int getTableValue(int row, int col)
	{
		return valueTable[row][col];
	}

	private void drawGame()
	{
		setClip(0, 0, screenWidth2, screenHeight2);
		profileBegin("DrawMap");
		try {
			// Level flag 4096 splits the map into two layers, with the actor group drawn between
			// them. Flag 1024 skips layer 0, and flags 1024 or 512 also move the second actor
			// group to mode 1.
			if (hasLevelFlag(4096)) {
				SpriteAnim.drawLayers(null, 0);
			} else if (!hasLevelFlag(1024)) {
				SpriteAnim.drawLayers(graphics, 0);
			}
			Actor.beginDraw();
			if (!hasLevelFlag(1024) && !hasLevelFlag(512)) {
				Actor.drawGroup(-100, -60, 0);
			}
			if (hasLevelFlag(4096)) {
				SpriteAnim.drawLayers(graphics, 1);
			}
			if (!hasLevelFlag(1024) && !hasLevelFlag(512)) {
				Actor.drawGroup(-60, 150, 0);
			} else {
				Actor.drawGroup(-60, 150, 1);
			}
			Actor.endDraw();
		} catch (Exception ex) {
			// a failed map draw does not stop the rest of the frame
		}
		profileEnd("DrawMap");
		profileBegin("ActorLists_DrawAll");
		drawActorExtras = false;
		for (int index = 0; index < actorCount; index++) {
			// Actors with draw flag 0x80 are skipped completely, including their debug drawing.
			if ((actors[index].drawFlags & 0x80) == 0) {
				// On level 3, type-0 actors lose their draw flags unless revealAll is set.
				if (currentLevel == 3 && actors[index].type == 0 && !revealAll) {
					actors[index].drawFlags = 0;
				}
				actors[index].draw(graphics);
				if (debugDraw) {
					actors[index].computeBox(4);
					int labelX = toScreenX(actors[index].position[0]);
					int labelY = toScreenY(actors[index].position[1]);
					graphics.setColor(-1);
					fillRect(labelX, labelY - 10, 20, 10);
					graphics.setColor(0);
					drawString(Integer.toString(actors[index].id), labelX, labelY, 36);
					if (actors[index].type == 2 && actors[index].stats[0] == 2) {
						// view cone of the actor
						int posX = actors[index].posX;
						int posY = actors[index].posY;
						int backX = cos(player.aimAngle) * 7680 >> 8;
						int backY = sin(player.aimAngle) * 7680 >> 8;
						int range = (Config.viewDistance << 8) + 7680 >> 8;
						int angle = player.aimAngle;
						// The two edges sit half of MathTables.angleRange to either side of the
						// aim angle, so the cone spans the whole angleRange.
						int leftX = cos(angle - MathTables.angleRange / 2) * range + posX - backX;
						int leftY = sin(angle - MathTables.angleRange / 2) * range + posY - backY;
						int rightX = cos(MathTables.angleRange / 2 + angle) * range + posX - backX;
						int rightY = range * sin(angle + MathTables.angleRange / 2) + posY - backY;
						drawLine(posX - backX, posY - backY, leftX, leftY, 16711680);
						drawLine(posX - backX, posY - backY, rightX, rightY, 16711680);
					} else {
						drawBox(actors[index].position, 255);
					}
					if (actors[index] == player || actors[index] == player.target) {
						graphics.setColor(-1);
						int coordX = toScreenX(actors[index].position[0]);
						int coordY = toScreenY(actors[index].position[1]);
						fillRect(coordX, coordY, 30, 20);
						graphics.setColor(0);
						drawString(Integer.toString(actors[index].posX >> 8), coordX, coordY, 20);
						drawString(Integer.toString(actors[index].posY >> 8), coordX, coordY + 10, 20);
					}
					actors[index].computeBox(1);
					drawBox(actors[index].attackBox, 65280);
					actors[index].computeBox(0);
					drawBox(actors[index].hitBox, 16711680);
					graphics.setColor(16711680);
					drawRect(graphics, actors[index].anchorX, actors[index].anchorY, 1, 1);
				}
			}
		}
		// The pre-decrement means the popup shows for popupTimer minus one frames, and the timer
		// keeps counting down below zero afterwards.
		if (popupAnim != null && --popupTimer > 0) {
			popupAnim.tick(frameDelta);
			int popupX = Dimensions.screenWidth - 40;
			int popupY = (Dimensions.screenHeight << 1) / 3;
			if (popupAnim.getAnimId() == 157) {
				popupX = Dimensions.screenWidth - 80;
				popupY = ScreenConstants.middleY;
			}
			if (popupAnim.getAnimId() == 125) {
				popupX -= Dimensions.iconWidth;
			}
			if (popupAnim.getAnimId() == 126) {}
			popupAnim.setPosition(popupX, popupY);
			popupAnim.tick(frameDelta);
			popupAnim.draw();
		}
		profileEnd("ActorLists_DrawAll");
		profileBegin("Draw Other");
		if (showCollision) {
			int col = cameraX / Dimensions.tileWidth;
			int firstRow = cameraY / Dimensions.tileHeight;
			int lastCol = (cameraX + Dimensions.screenWidth) / Dimensions.tileWidth;
			int lastRow = (cameraY + Dimensions.screenHeight) / Dimensions.tileHeight;
			int cellX = Dimensions.tileWidth * col - cameraX;
			for (; col <= lastCol; col++) {
				int cellY = Dimensions.tileHeight * firstRow - cameraY;
				for (int row = firstRow; row <= lastRow; row++) {
					// Adding the camera back to the screen offsets gives the world tile being
					// drawn.
					int tile = getTileAt((cameraX + cellX) / Dimensions.tileWidth, (cameraY + cellY) / Dimensions.tileHeight);
					if (tile > 0) {
						graphics.setColor(debugColors[tile]);
						drawRect(graphics, cellX, cellY, Dimensions.tileWidth, Dimensions.tileHeight);
						graphics.drawString("" + tile, TextMetrics.padding + cellX, TextMetrics.padding + cellY, 0);
					}
					cellY += Dimensions.tileHeight;
				}
				cellX += Dimensions.tileWidth;
			}
		}
		if (!hideHud && screenId == 15) {
			if (shakeActive) {
				ClipTarget target = graphics;
				if ((effectFlags & 1) != 0) {
					applyShakeEffect(target, Sprite2.getShared(null));
				}
			}
			if (patternActive) {
				// When the pattern runs out, the effect is stopped and ended; otherwise each frame
				// masks its entry with effectMask.
				if (++effectFrame >= effectPattern.length) {
					stopEffect();
					endEffect();
				} else {
					ClipTarget target = graphics;
					int pattern = effectPattern[effectFrame] & effectMask;
					if ((effectFlags & 0x10) != 0) {
						applyPatternEffect(target, pattern, Sprite2.getShared(null));
					}
				}
			} else if (shakeActive && ++effectFrame >= effectDuration) {
				endEffect();
			}
			if (weatherActive || weatherTimer > 0) {
				if (hasLevelFlag(131072)) {
					drawRain(graphics, -1);
				} else if (hasLevelFlag(262144)) {
					drawSnow(graphics);
				}
			}
			if (player.state == 1 && hintEnabled && hintCount != 0) {
				if (hintAnim == null) {
					(hintAnim = new SpriteAnim(images[24], 0, 0)).setAnim(0, -1);
				}
				if (hintAnim != null) {
					if (hasLevelFlag(1048576)) {
						hintAnim.flags &= ~1;
						hintAnim.setPosition(0, 0);
					} else {
						hintAnim.flags |= 1;
						hintAnim.setPosition(Dimensions.screenWidth, 0);
					}
					hintAnim.tick(frameDelta);
					hintAnim.draw();
				}
			}
			if (barHeight <= 0 && letterboxMode == 0 && overlayScreen == null) {
				ClipTarget target = graphics;
				if (player.stats[15] <= 0) {
					drawLeftGauge(0, 0);
					drawRightGauge(0, 0);
				} else {
					short leftX = animTable[2][4][2];
					short leftY = animTable[2][4][3];
					// The gauge point moves along the path given by the table points; stats[15] is
					// treated as 0 to 5 steps out of gaugeLength.
					computeGaugePoint(leftX, leftY, animTable[2][2][2], animTable[2][2][3], animTable[2][3][2], animTable[2][3][3], player.stats[15] * gaugeLength / 5);
					drawLeftGauge(lastX - leftX, lastY - leftY);
					short rightX = animTable[2][6][2];
					short rightY = animTable[2][6][3];
					computeGaugePoint(rightX, rightY, animTable[2][0][2], animTable[2][0][3], animTable[2][1][2], animTable[2][1][3], player.stats[15] * gaugeLength / 5);
					drawRightGauge(lastX - rightX, lastY - rightY);
				}
				drawHudPart(0, 0, 0, 0);
				drawHudPart(1, 1, 0, 0);
				// health bar clipped to the current health
				int[] rect = offsetRect(healthBarRect, 1, 0);
				// The bar width scales with health over max health, so 30 of 120 health clips a
				// 100-pixel bar to 25 pixels. A max health of zero would divide by zero here.
				rect[2] = rect[2] * player.stats[2] / player.stats[1];
				setClip(rect[0], rect[1], rect[2], rect[3]);
				// Below one third of max health the bar is drawn with the alternate part.
				if (player.stats[2] < player.stats[1] / 3) {
					drawHudPart(1, 3, 0, 0);
				} else {
					drawHudPart(1, 2, 0, 0);
				}
				setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
				drawHudPart(0, 1, 0, 0);
				drawHudPart(0, 2, 0, 0);
				drawHudText(formatNumber("" + score), 0, 3, 0, 0);
				if (hudActor != null && activeDialog == null) {
					hudActor.drawIcon(target);
				}
			}
			if (drawActorExtras) {
				for (int index = 0; index < actorCount; index++) {
					if (actors[index].effect != null) {
						actors[index].effect.render();
					}
				}
			}
			if (flashTimer > 0) {
				// The flash alpha steps down by 10 from 60 and wraps back to 60, so the border
				// pulses for as long as flashTimer lasts.
				if ((flashAlpha -= 10) <= 0) {
					flashAlpha = 60;
				}
				// The percentage is scaled to 0 to 255 and shifted into the alpha byte over pure
				// red; 60 percent gives alpha 153.
				setColorArgb(0xff0000 | flashAlpha * 255 / 100 << 24);
				fillRegion(graphics, 5, 0, Dimensions.screenWidth - 10, 5);
				fillRegion(graphics, 5, Dimensions.screenHeight - 5, Dimensions.screenWidth - 10, 5);
				fillRegion(graphics, 0, 0, 5, Dimensions.screenHeight);
				fillRegion(graphics, Dimensions.screenWidth - 5, 0, 5, Dimensions.screenHeight);
				flashTimer--;
			}
			ClipTarget fadeTarget = graphics;
			if (fadeLevel > 0) {
				setColorArgb(fadeColor | fadeLevel << 24);
				fillRegion(fadeTarget, 0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
			}
			// barSpeed can be negative, so the bars grow or shrink every frame; they are capped at
			// barMaxHeight and not drawn once they reach zero.
			if ((barHeight += barSpeed) > 0) {
				if (barHeight >= Dimensions.barMaxHeight) {
					barHeight = Dimensions.barMaxHeight;
				}
				graphics.setColor(0);
				fillRect(0, 0, Dimensions.screenWidth, barHeight);
				// Offsets are 24.8 fixed point: 7680 is 30 units shifted left by 8, so the cone
				// starts 30 units behind the actor along the aim angle and its reach is the view
				// distance plus those 30 units.
				fillRect(0, Dimensions.screenHeight - barHeight, Dimensions.screenWidth, barHeight);
			}
			ClipTarget bandTarget = graphics;
			if (letterboxMode != 0) {
				bandTarget.setColor(0);
				// letterboxProgress runs from 0 to 16, so at 16 each band covers half the screen
				// height.
				int bandHeight = ScreenConstants.middleY * letterboxProgress / 16;
				fillRectOn(bandTarget, 0, 0, Dimensions.screenWidth, bandHeight);
				fillRectOn(bandTarget, 0, Dimensions.screenHeight - bandHeight, Dimensions.screenWidth, bandHeight);
			}
			if (!bannerAnim.isFinished()) {
				bannerAnim.tick(frameDelta);
				bannerAnim.draw();
			}
			if (overlayScreen != null) {
				overlayScreen.render();
			}
		}
		drawOverlays();
		ClipTarget textTarget = graphics;
		if (revealText != null) {
			// letters appear one by one, then the text fades out
			textInfo[2]++;
			String shown;
			if (textInfo[2] < textInfo[1]) {
				// The letter after the revealed part is a random capital from A to Z, which gives
				// the typing look.
				shown = revealText.substring(0, textInfo[2]) + (char) (random(0, 25) + 65);
			} else {
				shown = revealText;
				textInfo[4] -= 3;
				// The text is cleared one step before the alpha would reach zero, so it is never
				// drawn fully transparent.
				if (textInfo[4] - 3 <= 0) {
					revealText = null;
				}
				sprites[6].setAlpha(0, textInfo[4] * 255 / 100);
			}
			sprites[6].setPalette(0);
			sprites[6].drawText(textTarget, shown, 20, Layout.titleY, 20);
			// The alpha is reset because sprites[6] is shared with other text.
			sprites[6].setAlpha(0, 255);
		}
		hudPanel.drawSprite(graphics, 12);
		if (gameState != 11 && (letterboxMode == 0 || (letterboxMode == 1 && letterboxProgress <= 0))) {
			ClipTarget target = graphics;
			// The slot is the player's action base plus 17.
			int actionSlot = player.getActionBase() + 18 - 1;
			int icon = player.getActionIcon(actionSlot);
			if (player.pendingAction == 31) {
				player.pendingAction = -1;
			}
			if (isCutscene()) {
				icon = 32;
			}
			if (eventActive && eventType == 2) {
				icon = 30;
			}
			int mode = hudPanel.getMode();
			if (mode == 4 || mode == 6 || mode == 3) {
				if (!player.isBusy() && (icon >= 18 || player.targetId != 0)) {
					images[37].paintFrame(target, 13, Dimensions.screenWidth, Dimensions.screenHeight, 0);
				}
				if (icon >= 18) {
					if (!player.isDisabled()) {
						if (!player.isBusy()) {
							hudPanel.drawSprite(target, 5);
							if (icon == 31 || icon == 30 || icon == 29 || icon == 28 || forceHighlight) {
								alertAnim.setAnim(0, -1);
								alertAnim.draw();
							}
							images[37].paintFrame(target, icon, Dimensions.centerX, Dimensions.centerY, 0);
						}
						if (icon < 24 && !hasLevelFlag(2097152) && !hasLevelFlag(4194304) && !player.isBusy()) {
							images[37].paintFrame(target, player.getWeaponIcon() + 0, Dimensions.centerX, Dimensions.centerY, 0);
						}
					} else {
						images[37].paintFrame(target, 24, Dimensions.centerX, Dimensions.centerY, 0);
					}
				}
				if (player.targetId != 0 && !player.isInVehicle() && (player.target == null || player.target.type == 38 || player.carried != null)) {
					hudPanel.drawSprite(target, 0);
				}
			}
			if (Hud.visible) {
				images[37].paintFrame(target, 35, 60, Hud.posY, 0);
				int selection = Hud.getSelection();
				if (selection != -1) {
					Sprite2 icons = images[37];
					selection += 37;
					// The selection is offset by 37 and then 49, so selection s draws frame s -
					// 12.
					icons.paintFrame(target, selection - 49, 60, Hud.posY, 0);
				} else {
					images[37].paintFrame(target, 36, 60, Hud.posY, 0);
				}
			}
			if (player.canInteract() && !isCutscene() && !player.isClimbing() && !player.isBusy()) {
				hudPanel.drawSprite(target, 11);
			}
			if (player.state == 73) {
				hudPanel.drawSprite(graphics, 4);
				hudPanel.drawSprite(graphics, 6);
			}
		}
		if (activeDialog != null) {
			activeDialog.draw(graphics);
		}
		// The state change is deferred until the transition finishes, and it re-enters the current
		// gameState.
		if (transitionPending && isTransitionDone()) {
			transitionTimer = 0;
			changeState(gameState);
		}
		profileEnd("Draw Other");
	}

	private static void handleAudio(int i)
	{
		if(i == 0)
		{
			// Entering this state clears key input so that a key still held does not act on the
			// promo screen.
			KeyInput.reset(0);
			if(!hasSave && PromoScreen.isAvailable())
				PromoScreen.open(getString(14), languageId);
			else
			if(hasSave && PromoScreen.isOpen())
				PromoScreen.close();
		}
		if(i == 1 && PromoScreen.isAvailable())
		{
			// Keys map to PromoScreen codes in priority order, and only the first matching key is
			// passed on. A handled key sends the game to state 6.
			if(PromoScreen.handleKey(isKeyDown(1028) ? 21 : isKeyDown(2304) ? 32 : isKeyDown(4112) ? 23 : isKeyDown(8256) ? 24 : isKeyDown(65536) ? 26 : isKeyDown(49184) || isKeyDown(16416) ? 25 : 0))
				changeState(6);
		}
		if(i == 2 && PromoScreen.isAvailable())
			PromoScreen.paint(graphics);
		if(i == 5)
			PromoScreen.setPaused(true);
		if(i == 4)
			PromoScreen.setPaused(false);
	}
	
	private static void renderToOffscreen()
	{
		// The graphics target is swapped so that renderScene draws into the offscreen buffer, then
		// restored for normal drawing.
		ClipTarget s = graphics;
		graphics = offscreenGraphics;
		renderScene(19);
		graphics = s;
	}

	private static void runOverlayInfo(int phase)
	{
		if (phase == 0) {
			setCameraBounds(-5, -1, false);
			hasDetail = false;
			animTimer = 0;
			int lineStep = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short boxHeight = animTable[14][0][6];
			short boxWidth = animTable[14][0][5];
			currentText = getString(72);
			shortBuffer = sprites[6].wrapText(currentText, boxWidth, boxHeight);
			// the text is taller than its box, so it can be scrolled
			if (shortBuffer[0] * lineStep - sprites[6].getLineSpacing() > boxHeight) {
				hasDetail = true;
				animTimer = 1;
				detailMax = animTable[14][0][3];
				detailMin = boxHeight + detailMax - (lineStep * shortBuffer[0] - sprites[6].getLineSpacing());
				scrollX = detailMax;
				moveSpeed = Dimensions.scrollSpeed;
			}
			fadeDirection = 1;
			frameTick = 0L;
			needsRedraw = true;
		}
		if (phase == 1) {
			if (isKeyDown(65536)) {
				playSound(12, 1);
				changeState(11);
			}
			if (hasDetail) {
				if (animTimer != 2 && animTimer != 1) {
					animTimer = 5;
				}
				if (isKeyHeld(2304)) {
					if (animTimer != 2) {
						scrollX -= moveSpeed;
						animTimer = 4;
						if (scrollX < detailMin) {
							scrollX = detailMin;
							animTimer = 2;
						}
					}
				} else if (isKeyHeld(1028) && animTimer != 1) {
					scrollX += moveSpeed;
					animTimer = 3;
					if (scrollX > detailMax) {
						scrollX = detailMax;
						animTimer = 1;
					}
				}
			}
			updateFade(true);
		}
		if (phase == 2 && (needsRedraw || forceRedraw)) {
			graphics.drawImage(offscreenSprite, 0, 0, 0);
			short left = animTable[14][0][2];
			short boxTop = animTable[14][0][3];
			short width = animTable[14][0][5];
			short boxHeight = animTable[14][0][6];
			int top = boxTop - Dimensions.lineHeight;
			int height = boxHeight + (Dimensions.lineHeight << 1);
			// darken the whole screen behind the panel
			setColorArgb(Integer.MIN_VALUE);
			fillRegion(graphics, 0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
			setColorArgb(1627389951);
			fillRegion(graphics, left, top, width, height);
			drawLayer(14, 1, 0, 0);
			drawFrameFromBank(51, 14, 2, 0, 0, false);
			if (hasDetail) {
				int color = graphics.getColor();
				switch (animTimer) {
					case 1:
						hudPanel.drawSprite(graphics, 8);
						break;
					case 2:
						hudPanel.drawSprite(graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						hudPanel.drawSprite(graphics, 2);
						hudPanel.drawSprite(graphics, 8);
						break;
					default:
						break;
				}
				graphics.setColor(color);
				setClip(left, top, width, height);
				sprites[6].drawWrappedText(graphics, currentText, shortBuffer, ScreenConstants.textLeft, scrollX, 0, -1, 17);
				setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
			} else {
				drawFrameFromBank(72, 14, 0, 0, 0, true);
			}
		}
	}

	private static void clearBuffer()
	{
		graphics.drawImage(offscreenSprite, 0, 0, 0);
	}

	public static boolean hasLevelFlag(int i)
	{
		// levelFlags must have an entry for currentLevel.
		return (levelFlags[currentLevel] & i) != 0;
	}

	public static void showText(int i){
		// A negative id removes any text being shown.
		if(i < 0){
			revealText = null;
		}
		else{
			// The buffer is reused when it has at least 6 slots and replaced otherwise.
			if(textInfo == null || (textInfo != null && textInfo.length < 6)){
				textInfo = null;
				textInfo = new int[6];
			}

			textInfo[0] = i;
			textInfo[1] = getString(i).length();
			textInfo[2] = 0;
			textInfo[4] = 100;
			revealText = getString(i);
		}
	}
}
