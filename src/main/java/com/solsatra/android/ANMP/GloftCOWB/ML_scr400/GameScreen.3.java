package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
	private static int pendingScreen;
	public static int screenState;
	private static int previousScreen;
	private static boolean screenChanged;
	private static boolean screenReady;
	private static int loadProgress;
	private static int loadTotal;
	public static int level;
	private static int score;
	public static int[] savedStates;
	public static Controller controller;
	private static int menuCursor;
	private static boolean menuOpen;
	public static Graphics3[] sprites;
	public static Graphics3[] actorSprites;
	private static int secretState;
	private static int[] dialogTextIds;
	private static String currentText;
	private static int pressedChoice;
	private static long elapsedTime;
	private static short[] shortBuffer;
	private static int menuOffset;
	private static int stage;
	private static int animMode;
	public static int currentFrame;
	private static int inGameFlag;
	private static boolean menuVisible;
	private static int transitionPhase;
	private static boolean animDone;
	private static boolean secondWaveStarted;
	private static int secretTimer;
	private static int secretIndex;
	static int offsetX;
	private static int offsetY;
	private static int scrollX;
	static int scrollY;
	private static int scrollSpeed;
	public static int dialogChoice;
	private static int transitionType;
	private static byte[] mapData;
	public static Graphics3[] tileSprites;
	private static byte[] saveBuffer;
	public static int worldIndex;
	public static int stageIndex;
	public static boolean gameOver;
	public static int[] mapProperties;
	private static int fadeAmount;
	private static int fadeStep;
	private static boolean pendingReset;
	private static int fadeStart;
	private static int fadeEnd;
	private static int fadeMidpoint;
	private static int fadeDuration;
	private static int[][] basePalettes;
	private static Graphics3 paletteSprite;
	static int brightness;
	private static int textIndex;
	static int frameCount;
	private static int frameDelay;
	static Progress progress;
	static Actor focusActor;
	public static ClipTarget graphics = null;
	private static int resultStep;
	private static GameImage backgroundImage;
	private static int resultTimer;
	private static byte[][] firstPool;
	private static byte[][] secondPool;
	private static byte[][] thirdPool;
	private static byte[][] tilePool;
	private static byte[] poolFlags;
	public static int lastKey;
	public static int[] stats;
	public static int savedIndex;
	public static int savedCount;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	// Each entry: offset x, offset y, speed x, speed y, acceleration x, acceleration y.
	private static int[][] transitionItems;
	private static int fadeColor;
	public static int fadeAlpha;
	private static int[] secretSequence;
	private static boolean menuLocked;
	public static int coins;
	private static final int[] optionList;
	private static int cursorMode;
	private static int shakeTimer;
	private static int shakeOffsetX;
	private static int shakeOffsetY;
	private static int shakeStrength;
	static int cursorX;
	static int cursorY;
	public static final int[] idTable;
	private static int actorCount;
	private static Actor[] actors;
	public static int activeActorCount;
	public static Actor[] activeActors;
	private static int[] extraValues;
	static int[] tileFlags;
	private static String keyName;
	static short[][][] tileData;
	private static short[][] dialogLines;
	private static int hiddenChoice;
	static int dialogFont;

	/**
	 * Returns true once every item has settled. The result is latched in animDone, so later calls
	 * return true without moving anything until animDone is cleared.
	 */
	private boolean updateTransition() {
		boolean done;
		if (animDone) {
			done = true;
		} else {
			int moving;
			switch (transitionType) {
				// Each item slides in from a negative x offset. Speed gains acceleration first and
				// is then added to the offset.
				case 1:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						int previousSpeed = transitionItems[item][2];
						if (transitionItems[item][0] < 0) {
							transitionItems[item][2] += transitionItems[item][4];
							transitionItems[item][0] += transitionItems[item][2];
							moving = 1;
						}
						// Snap to 0 when the item overshoots or had no speed. Also snap when
						// acceleration flipped the sign of its speed, so an item slowed past zero
						// speed stops instead of drifting back.
						if (transitionItems[item][0] > 0 || previousSpeed == 0 || previousSpeed > 0 && transitionItems[item][2] < 0
								|| previousSpeed < 0 && transitionItems[item][2] > 0) {
							transitionItems[item][0] = 0;
						}
					}
					break;
				// Items 0 and 1 move first, rising from a positive y offset. The other items start
				// falling from a negative y only after secondWaveStarted is set.
				case 2:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						if (item != 0 && item != 1) {
							if (secondWaveStarted) {
								if (transitionItems[item][1] < 0) {
									transitionItems[item][3] += transitionItems[item][5];
									transitionItems[item][1] += transitionItems[item][3];
									moving = 1;
								}
								if (transitionItems[item][1] > 0) {
									transitionItems[item][1] = 0;
								}
							}
						} else {
							if (transitionItems[item][1] > 0) {
								transitionItems[item][3] += transitionItems[item][5];
								transitionItems[item][1] += transitionItems[item][3];
								moving = 1;
							}
							if (transitionItems[item][1] < 0) {
								transitionItems[item][1] = 0;
							}
							// Set while visiting item 0 or 1 once neither has moved this frame.
							// The later items start on the same call.
							if (moving == 0) {
								secondWaveStarted = true;
							}
						}
					}
					break;
				// Like case 2, but the second wave moves along x from the positive side.
				case 3:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						if (item != 0 && item != 1) {
							if (secondWaveStarted) {
								if (transitionItems[item][0] > 0) {
									transitionItems[item][2] += transitionItems[item][4];
									transitionItems[item][0] += transitionItems[item][2];
									moving = 1;
								}
								if (transitionItems[item][0] < 0) {
									transitionItems[item][0] = 0;
								}
							}
						} else {
							if (transitionItems[item][1] > 0) {
								transitionItems[item][3] += transitionItems[item][5];
								transitionItems[item][1] += transitionItems[item][3];
								moving = 1;
							}
							// Items 0 and 1 overshooting past 0 also release the second wave.
							if (transitionItems[item][1] < 0) {
								secondWaveStarted = true;
								transitionItems[item][1] = 0;
							}
							if (moving == 0) {
								secondWaveStarted = true;
							}
						}
					}
					break;
				// Three phases, with transitionPhase set elsewhere to start at 0. In phase 0 item
				// 2 returns to x 0. In phase 1 items 0 and 1 slide in. In phase 2 item 2 moves
				// again.
				case 4:
					if (transitionPhase == 2) {
						// Item 2 moves only while its offset and speed point opposite ways, so it
						// travels toward 0. It stops on the frame they share a sign.
						if (transitionItems[2][0] < 0 && transitionItems[2][2] > 0 || transitionItems[2][0] > 0 && transitionItems[2][2] < 0) {
							transitionItems[2][0] += transitionItems[2][2];
							transitionItems[2][1] += transitionItems[2][3];
							moving = 1;
						} else {
							moving = 0;
						}
						if (transitionItems[2][0] < 0 && transitionItems[2][2] < 0 || transitionItems[2][0] > 0 && transitionItems[2][2] > 0) {
							transitionItems[2][0] = 0;
							transitionItems[2][1] = 0;
						}
						break;
					}
					// Item 0 is stepped twice per call here, so it arrives at twice the rate of
					// item 1.
					if (transitionPhase == 1) {
						int firstMoving;
						if (transitionItems[0][0] < 0) {
							transitionItems[0][2] += transitionItems[0][4];
							transitionItems[0][0] += transitionItems[0][2];
							firstMoving = 1;
						} else {
							firstMoving = 0;
						}
						if (transitionItems[0][0] > 0) {
							transitionItems[0][0] = 0;
						}
						moving = firstMoving != 0 ? 1 : 0;
						if (transitionItems[0][0] < 0) {
							transitionItems[0][2] += transitionItems[0][4];
							transitionItems[0][0] += transitionItems[0][2];
							moving = 1;
						}
						if (transitionItems[0][0] > 0) {
							transitionItems[0][0] = 0;
						}
						if (transitionItems[1][0] > 0) {
							transitionItems[1][2] += transitionItems[1][4];
							transitionItems[1][0] += transitionItems[1][2];
							moving = 1;
						}
						// Item 1 passing 0 ends phase 1.
						if (transitionItems[1][0] < 0) {
							transitionItems[1][0] = 0;
							transitionPhase = 2;
						}
						break;
					}
					if (transitionItems[2][0] > 0) {
						transitionItems[2][0] += transitionItems[2][2];
						transitionItems[2][1] += transitionItems[2][3];
						moving = 1;
					} else {
						moving = 0;
					}
					if (transitionItems[2][0] < 0) {
						transitionItems[2][0] = 0;
					}
					// When item 2 reaches 0, its accelerations are set to the tile distance in 8.8
					// fixed point for the next phase. A 12 pixel difference becomes 12 << 8 =
					// 3072.
					if (transitionItems[2][0] == 0) {
						transitionPhase = 1;
						short targetX = tileData[7][3][2];
						short targetY = tileData[7][3][3];
						short startX = tileData[7][2][2];
						short startY = tileData[7][2][3];
						transitionItems[2][0] = 0;
						transitionItems[2][1] = 0;
						transitionItems[2][4] = targetX - startX << 8;
						transitionItems[2][5] = targetY - startY << 8;
						moving = 1;
					}
					break;
				default:
					moving = 0;
					break;
			}
			if (moving == 0) {
				animDone = true;
			}
			done = animDone;
		}
		return done;
	}

	public static void setCursorMode(int mode) {
		// Modes of 9 or above are ignored. Leaving mode 3, or setting it again, clears the cursor
		// position.
		if (mode < 9) {
			if (cursorMode == 3) {
				cursorX = 0;
				cursorY = 0;
			}
			cursorMode = mode;
		}
	}

	private static boolean isBlinkOn() {
		// Remainders 0 to 6 of 13, so the blink is on for 7 frames and off for 6.
		return frameCount % 13 <= 6;
	}

	public static void resetFadeColor() {
		fadeColor = 16777215;
		fadeAlpha = 0;
	}

	public static void setMapProperty16(int value) {
		mapProperties[16] = value;
	}

	public static void setMapProperty18(int value) {
		mapProperties[18] = value;
	}

	/**
	 * One wrong key restarts the sequence from its first entry. Completing it sets secretState to
	 * 2, shows text 102 and rewinds the index for next time.
	 */
	private static boolean checkSecretKey() {
		secretTimer = 0;
		if (isKeyDown(secretSequence[secretIndex])) {
			if (++secretIndex == secretSequence.length) {
				secretIndex = 0;
				secretState = 2;
				showMessage(getText(102));
				return true;
			}
		} else {
			secretIndex = 0;
		}
		return false;
	}

	public static void resetScroll() {
		scrollX = 0;
		scrollY = 0;
		offsetX = 0;
		offsetY = 0;
		scrollSpeed = 0;
	}

	/**
	 * Only refreshes a shake already running. A stopped shake stays stopped.
	 */
	public static void restartShake(int unused) {
		if (shakeTimer > 0) {
			shakeTimer = 13;
		}
	}

	/**
	 * Linear search. Returns -1 when the id is absent, and the first match when it appears twice.
	 */
	public static int indexOfId(int id) {
		int index;
		for (index = 0; index < idTable.length; index++) {
			if (id == idTable[index]) {
				return index;
			}
		}
		index = -1;
		return index;
	}

	public static boolean hasFlagBit21() {
		return hasFlag(2097152);
	}

	static Actor findActiveActor(int id) {
		if (id >= 0) {
			for (int index = 0; index < activeActorCount; index++) {
				if (activeActors[index].id == id) {
					return activeActors[index];
				}
			}
			return null;
		}
		return null;
	}

	public static boolean hasFlagBit22() {
		return hasFlag(4194304);
	}

	// Binary search over the actor list, which is kept sorted by id.
	static Actor findActor(int id) {
		if (id >= 0) {
			int high = Math.min(actorCount - 1, id);
			int low = 0;
			while (low <= high) {
				int mid = (low + high) / 2;
				int midId = actors[mid].id;
				// A -1 entry is treated as larger than any id, which matches sortActors placing
				// removed actors last.
				if (midId != -1 && midId <= id) {
					if (midId < id) {
						low = mid + 1;
						continue;
					}
					return actors[mid];
				}
				high = mid - 1;
			}
			return null;
		}
		return null;
	}

	public static boolean hasFlagBit23() {
		return hasFlag(8388608);
	}

	// Moves removed actors (negative id) to the end, then sorts the rest by id.
	private static void sortActors(int unused) {
		int moved = 0;
		// Each negative id is swapped with the last non-negative entry not yet used. The scan
		// limit shrinks by the number already moved.
		for (int index = 0; index < actorCount - moved; index++) {
			if (actors[index].id < 0) {
				for (int other = actorCount - 1 - moved; other > index; other--) {
					if (actors[other].id >= 0) {
						Actor swap = actors[index];
						actors[index] = actors[other];
						actors[other] = swap;
						moved++;
						break;
					}
				}
			}
		}
		// A quadratic exchange sort over the non-negative entries only, so the removed ones keep
		// their place at the end.
		for (int index = 0; index < actorCount; index++) {
			for (int other = index; other < actorCount; other++) {
				if (actors[index].id > actors[other].id && actors[index].id >= 0 && actors[other].id >= 0) {
					Actor swap = actors[index];
					actors[index] = actors[other];
					actors[other] = swap;
				}
			}
		}
	}

	public static boolean hasFlagBit11() {
		return hasFlag(2048);
	}

	private static int getOptionCount() {
		return optionList.length;
	}

	/**
	 * Ids are expected to start at 100. Id 100 reads index 0, and anything below 100 is out of
	 * range.
	 */
	static int getExtraValue(int id) {
		return extraValues[id - 100];
	}

	private static void releaseTiles() {
		clearObjects();
		releaseResources(true);
		// Clears the shared item pool of 1000 slots along with its count.
		for (int index = 0; index < 1000; index++) {
			Actor.itemPool[index] = null;
			Actor.itemCount = 0;
		}
		if (actorSprites != null) {
			for (int index = 0; index < 39; index++) {
				if (actorSprites[index] != null) {
					actorSprites[index].release();
					actorSprites[index] = null;
				}
			}
		}
		actorSprites = null;
		freeTileResources();
	}

	public static void drawFullScreenText(int textId) {
		drawTextInRect(textId, 0, 100, 0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
	}

	private static void freeTileResources() {
		// Flags 256, 512 and 2048 unload caches 0 and 1. Flag 1024 alone also unloads caches 3 and
		// 4.
		if (!hasFlag(256) && !hasFlag(512) && !hasFlag(2048)) {
			if (hasFlag(1024)) {
				AssetCache.unload(0);
				AssetCache.unload(3);
				AssetCache.unload(1);
				AssetCache.unload(4);
			}
		} else {
			AssetCache.unload(0);
			AssetCache.unload(1);
		}
		mapData = null;
		mapProperties = null;
		if (tileSprites != null) {
			for (int index = 0; index < tileSprites.length; index++) {
				if (tileSprites[index] != null) {
					tileSprites[index] = null;
				}
				byte slot = findPoolSlot(tilePool, (byte) index);
				if (slot != -1) {
					new StringBuffer().append("++++ free tile _poolID :").append(firstPool.length + slot + secondPool.length + thirdPool.length)
							.toString();
					// Tile pools are numbered after the three other pools. With pool lengths 4, 2
					// and 3, tile slot 1 frees pool 10.
					Graphics3.freePool(slot + firstPool.length + secondPool.length + thirdPool.length);
				}
			}
		}
		tileSprites = null;
		tileFlags = null;
	}

	// Scales every colour channel of the palettes by the given percentage, keeping alpha.
	static void setBrightness(int percent) {
		// brightness records the percent; the palettes are always rebuilt from basePalettes, so
		// repeated calls do not compound.
		brightness = percent;
		for (int palette = 0; palette < basePalettes.length; palette++) {
			int[] source = basePalettes[palette];
			int[] target = paletteSprite.palettes[palette];
			for (int color = 0; color < source.length; color++) {
				// At 50 percent, 0x80FF8040 becomes 0x807F4020: alpha is kept and each channel is
				// halved with truncation.
				target[color] = (source[color] >>> 24 << 24) + ((source[color] >> 16 & 0xff) * percent / 100 << 16)
						+ ((source[color] >> 8 & 0xff) * percent / 100 << 8) + (source[color] & 0xff) * percent / 100;
			}
		}
	}

	private static void createSaveBuffer() {
		if (saveBuffer != null) {
			saveBuffer = null;
		}
		// 27032 bytes equals a 32 byte header plus 1500 actor records of 18 bytes. Every byte
		// starts as 0xFF.
		saveBuffer = new byte[27032];
		for (int index = 0; index < saveBuffer.length; index++) {
			saveBuffer[index] = -1;
		}
	}

	private static void drawChoiceMenu(int textId) {
		drawFrame(5);
		drawTextBox(textId, 5, 1, 0, 0, true);
		int[] textIds = dialogTextIds;
		int font = dialogFont;
		int choice = dialogChoice;
		for (int i = 0; i < 2; i++) {
			int option = (i + 0) % 2;
			int shape;
			int label;
			if (choice == option) {
				// While no choice is pressed, the selected option alternates between its normal
				// and highlighted shapes every blink interval. Once a choice is pressed, it stays
				// highlighted.
				shape = pressedChoice == -1 ? elapsedTime / Dimensions.blinkInterval % 2L != 0L ? option : option + 2 : option + 2;
				label = option + 10;
			} else {
				label = option + 8;
				shape = option;
			}
			drawCommands(dialogLines[shape], 0, 0);
			if (hiddenChoice != option) {
				drawWrappedText(textIds[option] & 0xfffffff, font, dialogLines[label], 0, 0);
			}
		}
	}

	public static void writeSaveData() {
		// Reuses the existing buffer when it has the right size. Actors that are skipped then keep
		// whatever bytes their record held before.
		if (saveBuffer == null || saveBuffer.length != 27032) {
			createSaveBuffer();
		}
		writeShort(saveBuffer, 0, (short) worldIndex);
		writeShort(saveBuffer, 2, (short) stageIndex);
		writeShort(saveBuffer, 4, (short) level);
		writeInt(saveBuffer, 8, stats[0]);
		writeInt(saveBuffer, 16, stats[2]);
		writeInt(saveBuffer, 20, stats[3]);
		int length = progress.states.length;
		// Keeps a separate copy of the progress states, so later changes to progress do not alter
		// it.
		savedStates = new int[length];
		System.arraycopy(progress.states, 0, savedStates, 0, length);
		savedIndex = progress.getIndex();
		savedCount = progress.count;
		writeShort(saveBuffer, 26, (short) savedIndex);
		writeShort(saveBuffer, 28, (short) savedCount);
		writeShort(saveBuffer, 30, (short) actorCount);
		// 18 bytes per actor, starting at offset 32.
		for (int index = 0; index < actorCount; index++) {
			// Actor 2 starts at 2 * 18 + 32 = 68. More than 1500 actors would run past the buffer.
			int offset = index * 18 + 32;
			// Removed actors and actors with flag 0x8000 are not written.
			if (actors[index] != null && actors[index].id != -1 && (actors[index].flags & 0x8000) == 0) {
				writeShort(saveBuffer, offset, (short) actors[index].id);
				// This changes the live actor too: a type 1 actor in action 10 is stored, and
				// left, in action 0.
				if (actors[index].type == 1 && actors[index].action == 10) {
					actors[index].action = 0;
				}
				// Positions are 8.8 fixed point and are stored as whole pixels. A posX of 0x1280
				// is saved as 18.
				int x = actors[index].posX >> 8;
				int y = actors[index].posY >> 8;
				writeShort(saveBuffer, offset + 2, (short) x);
				writeShort(saveBuffer, offset + 4, (short) y);
				writeShort(saveBuffer, offset + 6, (short) actors[index].getFacing());
				writeShort(saveBuffer, offset + 8, (short) actors[index].action);
				writeInt(saveBuffer, offset + 10, actors[index].flags);
				writeShort(saveBuffer, offset + 14, (short) actors[index].variant);
				writeShort(saveBuffer, offset + 16, (short) actors[index].counter);
			}
		}
	}

	private void runStatePhase(int state) {
		if (state == 0) {
			setCameraBounds(-1, -1, false);
			inGameFlag = 0;
			textIndex = 0;
			currentFrame = randomRange(0, 20);
			scheduleTarget(1);
		}

		if (state == 1) {
			tickPendingTarget(1);
			// Blur fade runs while pendingReset is set and no assets are loading. A missing pixel
			// or blur buffer ends it at once.
			if (pendingReset && !isLoadingAssetsNow()) {
				if (Graphics3.pixelBuffer == null) {
					loadMenuSprites();
				} else if (Graphics3.blurBuffer == null) {
					loadMenuSprites();
				} else {
					// The amount rises from fadeStart to fadeEnd and back, assuming fadeMidpoint
					// is half of fadeDuration. With 0, 100 and 20, step 5 gives 50, step 10 gives
					// 100 and step 15 gives 50.
					if (fadeStep < fadeMidpoint) {
						fadeAmount = fadeStart + (fadeEnd - fadeStart) * fadeStep / (fadeDuration / 2);
					} else {
						fadeAmount = fadeStart + (fadeEnd - fadeStart) * (fadeDuration - fadeStep) / (fadeDuration / 2);
					}
					if (++fadeStep >= fadeDuration) {
						loadMenuSprites();
					}
				}
			}

			if (!pendingReset) {
				setCameraBounds(7, 6, false);
				if (isKeyDown(32768)) {
					SoundController.releaseChannel(0);
					playSound(12, 1);
					SoundController.releaseChannel(0);
					setActiveState(false);
					changeScreen(15);
				} else if (isKeyDown(65536)) {
					playSound(12, 1);
					stage = 2;
					animMode = 6;
					changeScreen(4);
				}
			}
		}

		if (state == 2) {
			ClipTarget target = graphics;
			if (pendingReset) {
				int width = Dimensions.screenWidth;
				// Strip height is how many full rows fit in the shared buffer. With a width of
				// 240, a 12000 entry buffer gives 50 rows, and a 320 row screen needs 6 strips
				// plus a 20 row remainder.
				int stripHeight = Graphics3.pixelBuffer.length / width;
				if (stripHeight < 1) {
					loadMenuSprites();
				} else {
					// Blur the background strip by strip through the shared pixel buffers.
					int strips = Dimensions.screenHeight / stripHeight;
					for (int strip = 0; strip < strips; strip++) {
						int stripY = strip * stripHeight;
						drawStrip(backgroundImage, Graphics3.pixelBuffer, 0, width, 0, stripY, width, stripHeight);
						// Tinted in two passes with the width and height swapped, moving between
						// the two buffers, so the result ends back in pixelBuffer.
						tintStrip(Graphics3.pixelBuffer, Graphics3.blurBuffer, width, 0, stripHeight, fadeAmount);
						tintStrip(Graphics3.blurBuffer, Graphics3.pixelBuffer, stripHeight, 0, width, fadeAmount);
						drawStripTo(target, Graphics3.pixelBuffer, 0, width, 0, stripY, width, stripHeight, true);
					}

					int coveredHeight = strips * stripHeight;
					int restHeight = Dimensions.screenHeight - coveredHeight;
					if (restHeight != 0) {
						drawStrip(backgroundImage, Graphics3.pixelBuffer, 0, width, 0, coveredHeight, width, restHeight);
						tintStrip(Graphics3.pixelBuffer, Graphics3.blurBuffer, width, 0, restHeight, fadeAmount);
						tintStrip(Graphics3.blurBuffer, Graphics3.pixelBuffer, restHeight, 0, width, fadeAmount);
						drawStripTo(target, Graphics3.pixelBuffer, 0, width, 0, coveredHeight, width, restHeight, true);
					}
				}
			}

			if (!pendingReset) {
				graphics.drawImage(backgroundImage, 0, 0, 0);
				setOverlayColor(-1610612736);
				paintLayer(graphics, 0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
				currentText = getText(78);
				// Reveal the text one word at a time.
				if (++textIndex < currentText.length()) {
					// Advances to the next space, comma, period or hyphen, so the text grows one
					// word per frame.
					while (textIndex < currentText.length() && currentText.charAt(textIndex) != 32 && currentText.charAt(textIndex) != 44 && currentText.charAt(textIndex) != 46 && currentText.charAt(textIndex) != 45) {
						++textIndex;
					}

					currentText = currentText.substring(0, textIndex);
					shortBuffer = sprites[6].wrapText(currentText, Dimensions.screenWidth - Dimensions.marginX - Dimensions.marginX, 0);
					sprites[6].drawText(graphics, currentText, shortBuffer, Dimensions.marginX, Dimensions.topTextY, 0, 100, 20);
				} else {
					textIndex = currentText.length();
					shortBuffer = sprites[6].wrapText(currentText, Dimensions.screenWidth - Dimensions.marginX - Dimensions.marginX, 0);
					sprites[6].drawText(graphics, currentText, shortBuffer, ScreenConstants.centerX, Dimensions.topTextY, 0, 100, 17);
					currentText = getText(68);
					shortBuffer = sprites[6].wrapText(currentText, Dimensions.screenWidth - Dimensions.marginX - Dimensions.marginX, 0);
					sprites[6].drawText(graphics, currentText, shortBuffer, ScreenConstants.centerX, Dimensions.bottomTextY, 0, 100, 3);
				}
			}
		}

	}

	private static void runResultPhase(int state) {
		if (state == 0) {
			playSound(0, 1);
			releaseTiles();
			resultTimer = 0;
			resultStep = 0;
			if (gameOver) {
				setCameraBounds(-1, -4, false);
			} else {
				setCameraBounds(-5, -4, false);
			}

			randomRange(0, 20);
			textIndex = 0;
			// Converted once per entry into state 0, from milliseconds to whole seconds. Running
			// state 0 twice would divide again.
			stats[3] = stats[3] / 1000;

			score = level;
			// Ten points per second under the limit for this coin count. With a limit of 90 and 70
			// seconds taken, that adds 200. Going over the limit adds nothing.
			int timeBonus = (stats[3] - PaletteConstants.timeLimits[coins]) * -10;
			if (timeBonus > 0) {
				score = timeBonus + score;
			}

			// Starts at 100 and loses 50 per hit. Two or more hits add nothing.
			int hitBonus = stats[4] * -50 + 100;
			if (hitBonus > 0) {
				score = hitBonus + score;
			}

			score += stats[1] * 100;

			int seconds = stats[3];
			String text;
			// Formatted as mm:ss and capped at 59:59. For example, 125 seconds shows as 02:05.
			if (seconds <= 0) {
				text = new StringBuffer().append("00").append(':').append("00").toString();
			} else if (seconds >= 3600) {
				text = new StringBuffer().append("59").append(':').append("59").toString();
			} else {
				int minutes = seconds / 60;
				String min;
				if (minutes <= 0) {
					min = new StringBuffer().append("00").append(':').toString();
				} else if (minutes < 10) {
					min = new StringBuffer().append("0").append(Integer.toString(minutes)).append(':').toString();
				} else {
					min = new StringBuffer().append(Integer.toString(minutes)).append(':').toString();
				}

				int rest = seconds % 60;
				if (rest <= 0) {
					text = new StringBuffer().append(min).append("00").toString();
				} else if (rest < 10) {
					text = new StringBuffer().append(min).append("0").append(Integer.toString(rest)).toString();
				} else {
					text = new StringBuffer().append(min).append(Integer.toString(rest)).toString();
				}
			}
			keyName = text;
			refreshLayout();

		}

		if (state == 1) {
			if (isKeyDown(32768)) {
				playSound(12, 1);
				if (gameOver) {
					releaseTiles();
					resetState();
					changeScreen(17);
				} else {
					animMode = 15;
					stage = 1;
					changeScreen(4);
				}
			}

			if (!gameOver && isKeyDown(65536)) {
				playSound(12, 1);

				animMode = 6;
				stage = 2;
				currentFrame = 3;
				changeScreen(4);
				SoundController.releaseChannel(0);

			}

		}

		if (state == 2) {
			clearBuffer();
			drawFrame(18);
			writeText(93, 18, 2, 0, 0);
			writeText(94, 18, 5, 0, 0);
			writeText(95, 18, 8, 0, 0);
			writeText(96, 18, 11, 0, 0);
			writeText(97, 18, 14, 0, 0);
			writeText(98, 18, 17, 0, 0);
			writeText(99, 18, 3, 0, 0);
			drawFormatted(formatThousands("" + stats[0]), 18, 6, 0, 0);
			drawFormatted(formatThousands("" + stats[1]), 18, 9, 0, 0);
			drawFormatted(formatThousands("" + stats[2]), 18, 12, 0, 0);
			drawFormatted(keyName, 18, 15, 0, 0);
			drawFormatted(formatThousands("" + stats[4]), 18, 18, 0, 0);
			drawFormatted(formatThousands("" + score), 18, 4, 0, 0);
		}

	}

	private static boolean hasSaveData() {
		return saveBuffer != null && saveBuffer.length == 27032 ? readInt(saveBuffer, 30) > 0 : false;
	}

	private static void resetShake() {
		shakeTimer = 0;
		shakeOffsetX = 0;
		shakeOffsetY = 0;
	}

	// Also accepts the alternate key bound to the same direction.
	private static boolean isKeyOrAltDown(int key) {
		// Each direction also matches a second key bit. Key 4 becomes 1028, which is 4 plus 1024.
		return isKeyDown(key == 4 ? 1028 : key == 16 ? 4112 : key == 32 ? 16416 : key == 64 ? 8256 : key == 256 ? 2304 : key);
	}
}
