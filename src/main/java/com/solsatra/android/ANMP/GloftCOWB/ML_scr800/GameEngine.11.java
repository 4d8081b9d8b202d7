/*
 * Runs the front-end screens (startup, splash, loading, main menu, pause menu, help, the online
 * service and difficulty choice), each as a handler that takes an action code: 0 sets the screen
 * up, 1 reads input and updates, 2 paints and 3 runs on leaving, while 4 and 5 mark the app
 * inactive or active where handled. Handlers share state through static fields: a menu choice
 * usually writes transition, targetState and returnState rather than switching at once, and the
 * help and difficulty screens read returnState to go back. Menu entries keep flags in their top
 * four bits, so each check masks them off first. The help screens and the loading meter share
 * meterValue as their moving value.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil {
	static Sprite2 primarySprite;
	static boolean allow;
	static Sprite2 secondarySprite;
	public static Timer gameTimer;
	public static boolean drawingActors;
	public static Sprite2 leaderSprite;
	public static Sprite2 targetSprite;
	public static Sprite2 nextSprite;
	public static int offsetX;
	public static int offsetY;
	public static int popupState;
	public static boolean isSaving;
	public static int turnCount;
	public static int tickCounter;
	public static int cameraX;
	public static int cameraY;
	public static Listener arrowRenderer;
	public static int loadMode;
	public static int targetState;
	/**
	 * Holds the loading progress against meterMax, and on the help screens the y position of the
	 * scrolled text.
	 */
	public static int meterValue;
	public static int meterMax;
	public static boolean loadingDone;
	public static int currentCursorIndex;
	public static int[] valueTable;
	public static PathNode pathNode;
	public static int languageIndex;
	public static boolean appActive;
	public static Drawable[] sprites;
	public static Sprite3 loadingAnim;
	public static Sprite3 overlayAnim;
	public static Sprite3 cursorAnim;
	public static String currentText;
	public static int selectedIndex;
	public static long startTime2;
	/**
	 * Element 0 holds the number of wrapped lines; the loading and help code use it as the line
	 * count.
	 */
	public static short[] textLines;
	public static boolean textScrolls;
	/**
	 * 1 while the text sits at scrollMax (its start), 2 at scrollMin (its end), 3 or 4 on the
	 * frame it moved up or down, and 5 when idle between the limits.
	 */
	public static int scrollState;
	public static int scrollMax;
	public static int scrollMin;
	public static boolean needsRedraw;
	public static int dialogChoice;
	public static boolean sceneActive;
	public static int menuMode;
	public static int transition;
	public static int returnState;
	public static boolean dialogOpen;
	public static boolean dialogClosed;
	public static int dialogId;
	public static boolean firstRun;
	public static int menuHeight;
	public static int touchState;
	public static boolean selectionMade;
	public static Sprite3 menuBackgroundAnim;
	public static boolean textExpanded;
	public static int menuTop;
	public static boolean hasSavedGame;
	public static boolean hardModeUnlocked;
	static Sprite3 splashAnim;
	static Sprite2 tempSprite;
	static Sprite2 lastSprite;
	static Sprite2 pendingSprite;
	static byte[][] pairTable = new byte[0][];
	static byte[][] pairTableShort = { { 1, 30 }, { 2, 30 } };
	static byte[][] pairTableLong = { { 0, 60 }, { 4, 5 }, { 6, 5 }, { 39, 30 }, { 41, 30 }, { 18, 5 }, { 35, 30 },
			{ 27, 10 }, { 16, 50 }, { 19, 50 }, { 20, 40 } };
	static byte[] idList = new byte[0];
	static byte[] delayValues = { 30, 21 };
	/**
	 * Stays -1 until the online screen first opens and sets it to 0; the main menu adds it to 145
	 * to pick the notice frame.
	 */
	public static int onlineLanguage = -1;
	static boolean bloodEnabled = true;
	static int stepCounter = 0;
	static int[] rectBuffer = new int[4];
	public static boolean soundOn = true;
	public static int stepCount = 0;
	public static int savedIndex = -1;
	public static int pendingIndex = -1;
	public static boolean mainMenuShown = false;
	public static boolean inputLocked = false;
	public static boolean resumeGame = false;
	public static boolean redrawText = true;
	public static boolean musicOn = true;
	public static int lastSelection = -1;
	/**
	 * Slot 0 keeps the main menu cursor and slot 3 the pause menu cursor when those screens exit;
	 * slot 2 is cleared when a new game starts.
	 */
	public static int[] savedSelections = new int[11];
	/**
	 * Filled by loadItems and indexed by currentCursorIndex; each entry is an item id with flags
	 * in bits 28 to 31.
	 */
	public static int[] menuEntries = new int[20];
	public static int highlightedItem = -1;
	public static boolean hasSaveData = false;
	public static boolean logoutRequested = false;
	public static final int[] mainMenuItems = { 65, 63, 44, 64, 50, 51 };
	/**
	 * Slots 5 and 6 are overwritten with 104 and 48 once the player is logged in.
	 */
	public static int[] onlineMainMenuItems = { 65, 63, 44, 64, 50, 51, 104 };
	public static final int[] confirmItems = { 12, 13 };
	public static final int[] difficultyItems = { 37, 38, 39 };
	public static final int[] pauseMenuItems = { 10, 11, 57, 36, 56, 53, 108 };
	public static final int[] onlinePauseMenuItems = { 10, 11, 57, 36, 56, 53, 51 };
	public static int firstVisibleLine = 0;
	public static int lastLine = 0;
	public static int lineTimer = 0;
	public static boolean scrollDone = false;
	public static boolean textScrollable = false;
	public static boolean tipsShown = false;
	public static byte[] saveBuffer = null;
	public static int cursorX;
	public static int scrollSpeed;
	public static int loadingTextIndex;
	public static int difficulty;
	static final int[] frameTable;
	public static int startMode;
	public static boolean started;
	static short[][][] layouts;

	/**
	 * Action 0 loads strings, allocates the 15 sprite slots, picks the language, sets up graphics
	 * and text, reads the blood setting and starts Sys at 800 by 480; action 1 moves straight on
	 * to screen 2.
	 */
	public void updateStartup(int i) {
		switch (i) {
		case 0:
			MathUtil.loadStrings("/1", 0, 1);
			MathUtil.setEncoding("UTF8");
			sprites = new Drawable[15];
			started = true;
			firstRun = true;
			appActive = false;

			// Takes the first of the 15 language codes found inside "EN"; if none matches,
			// languageIndex keeps its earlier value.
			for (int i2 = 0; i2 < 15; i2++) {
				if ("EN".indexOf(languageCodeAt(i2)) >= 0) {
					languageIndex = i2;
					break;
				}
			}
			MathUtil.initGraphics();
			MathUtil.setupText(30, 15, 0xffffff, false, false);

			// Any value but "0" turns blood on, and any exception while reading the property, such
			// as an absent one, also leaves it on.
			try {
				bloodEnabled = (!MathUtil.midlet.getAppProperty("HAS-BLOOD").equals("0"));
			} catch (Exception e) {
				bloodEnabled = true;
			}

			Sys.init(Animation2.instance, Animation2.engine, 800, 480);
			break;
		case 1:
			setScreen(2);
			break;
		case 4:
			appActive = false;
			break;
		case 5:
			appActive = true;
			break;
		}
	}

	/**
	 * Action 0 loads the splash art and resets the loading counters, action 1 waits for the tick
	 * count, action 2 paints and action 3 frees the splash art.
	 */
	public void updateSplash(int screenAction) {
		switch (screenAction) {
		case 0:

			// sprites[0] is loaded only when empty, so re-entering keeps it; the second pack is
			// opened again on every entry.
			if (sprites[0] == null) {
				MathUtil.openPack("/4");

				sprites[0] = loadSpriteSimple(0, 1, true, true);

				MathUtil.closePack();
			}
			MathUtil.openPack("/5");

			Drawable a1 = loadSpriteSimple(0, 1, false, false);
			MathUtil.closePack();
			splashAnim = new Sprite3(a1, 0, 0);
			splashAnim.switchTrack(56, -1);
			splashAnim.setOffset(400, 0);
			needsRedraw = true;
			MathUtil.loadStrings("/1", 0, 1);
			loadingTextIndex = 0;
			difficulty = 0;
			meterValue = 0;
			meterMax = 0;
			break;
		case 1:
			// After more than 5500 ticks the loading screen opens with loadMode 0, which makes it
			// draw the plain progress bar.
			if (tickCounter > 5500) {
				targetState = 3;
				loadMode = 0;

				setScreen(4);
			}
			break;
		case 2:
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getWidth(), MathUtil.getHeight());
			sprites[0].paintFrame(MathUtil.graphics, 0, 0, 400, 240, 0);
			sprites[0].paintFrame(MathUtil.graphics, 2, 0, 400, 240, 0);

			drawScene();
			break;
		case 3:
			meterValue = 0;
			// Dropping the splash sprite and animation here lets them be collected; difficulty is
			// reset to 1 for the menus.
			sprites[0] = null;
			splashAnim = null;
			loadingTextIndex = 0;
			difficulty = 1;
			initScene();
			break;
		}
	}

	/**
	 * Action 0 prepares the loading screen and, for targetState 15, a tip text; action 1 handles
	 * tip scrolling and input; action 2 draws the tip and the progress meter; action 3 clears the
	 * animations.
	 */
	public void updateLoading(int screenAction) {
		int i2 = 0, i3 = 0;
		if (screenAction == 0) {
			resetScreen();
			setTargetIndex(-1, -1, false);

			textExpanded = false;

			// Only targetState 15 gets the spinning animation and the tip, which is text
			// loadingTextIndex + 81 wrapped to 150 pixels.
			if (targetState == 15) {
				loadingAnim = new Sprite3(sprites[9], 192, 226);
				loadingAnim.switchTrack(6, -1);
			}

			drawHud();

			updateSceneState();

			if (targetState == 15) {
				tipsShown = false;
				setMode(7);
				lineTimer = 0;
				firstVisibleLine = 0;
				lastLine = 0;
				scrollDone = false;
				textScrollable = false;
				currentText = getText(loadingTextIndex + 81);
				textLines = sprites[6].wrapText(currentText, 150, 0);
			}

			if (loadMode != 0) {
				drawPauseMenu();
			}
		}
		if (screenAction == 3) {
			overlayAnim = null;
			cursorAnim = null;
			loadingAnim = null;
			loadMode = 3;
			clearInput();
		}
		if (screenAction == 1) {
			switch (loadMode) {
			default: {
				if (targetState == 15) {
					loadingAnim.advance(MathUtil.frameTime);

					// Once loading is done, the mask 32768 skips all tip scrolling for this frame.
					if (!loadingDone || !isPressed(32768)) {
						if (loadingDone && !textExpanded && isPressed(16416)) {
							// show the whole tip text and scroll it by line
							textExpanded = true;
							lineTimer = 0;
							textScrollable = true;
							scrollDone = false;
							// Shows the last eight lines: with 20 lines, lastLine is 19 and
							// firstVisibleLine 12; with 5 lines the -3 is clamped to 0.
							lastLine = textLines[0] - 1;
							firstVisibleLine = textLines[0] - 8;
							if (firstVisibleLine < 0) {
								firstVisibleLine = 0;
							}
							redrawText = true;
						} else if (textScrollable && isKeyRepeated(1028)) {
							firstVisibleLine--;
							if (firstVisibleLine < 0) {
								firstVisibleLine = 0;
							}
						} else if (textScrollable && isKeyRepeated(2304) && textLines[0] - firstVisibleLine > 8) {
							firstVisibleLine++;
						}
					}

					// touchState is set to 4 by the paint step for targetState 15, so input is
					// processed only after that paint has run.
					if (touchState == 4) {
						processInput();
					}
				} else {
					processInput();
				}

				checkSoftKeys();
				break;
			}
			}
		}
		if (screenAction == 2) {
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 800, 480);

			// Scales progress to the 600 pixel bar: meterValue 30 of meterMax 60 gives 300, and
			// anything over 600 is capped.
			i2 = meterValue * 600 / meterMax;
			i3 = i2 > 600 ? 600 : i2;

			if (loadMode != 0) {
				drawBackground();
			}

			if (sprites[7] != null) {
				if (targetState == 15) {
					if (targetState == 15) {
						touchState = 4;
					}

					drawLayer(loadingTextIndex + 81, 13, 1, 0, 0, true);
					if (loadingDone && hasExtra()) {
						drawLayer(16, 13, 2, 0, 0, true);
					}

					drawSlot(13, 3);

					drawLayer(14, 13, 4, 0, 0, true);
				} else if (getText(14) != null && !loadingDone) {
					sprites[6].drawString(MathUtil.graphics, getText(14), 400, 420, 3);
				}
			}

			if (targetState != -1) {
				if (loadMode == 0) {
					if (!loadingDone) {
						// progress bar
						MathUtil.setColor(0xffffff);
						MathUtil.drawRect(MathUtil.graphics, 100, 441, 600, 6);
						MathUtil.setColor(0x900000);
						// Starts one pixel in and one pixel narrower so the fill stays inside the
						// white outline.
						MathUtil.fillRect(101, 441, i3 - 1, 5);
					}
				} else {
					// The clip width grows with progress, so slot 6 is revealed left to right: a
					// 400 pixel slot at half progress shows 200 pixels.
					int[] rect = getRect(rectBuffer, 13, 7);

					MathUtil.setClip(rect[0], rect[1], rect[2] * meterValue / meterMax, rect[3]);
					drawSlot(13, 6);

					MathUtil.setClip(0, 0, 800, 480);
				}
			}
		}
	}

	/**
	 * Action 0 builds the item list for offline, online or logged-in mode and loads the save;
	 * action 1 handles a closed dialog or a chosen entry; action 2 paints the dialog or the menu.
	 */
	public void updateMainMenu(int i) {
		if (i == 0) {
			mainMenuShown = true;
			loadSaveData();

			if (Sys.isAvailable()) {
				loadSaveData2();
				// If restoring throws, hasSaveData keeps whatever value it had before.
				if (saveBuffer != null) {
					try {
						restoreSaveData();
						hasSaveData = true;
					} catch (Exception e) {
						// a save that cannot be read is ignored
					}
				} else {
					hasSaveData = false;
				}

				if (Sys.isLoggedIn()) {
					onlineMainMenuItems[5] = 104;
					onlineMainMenuItems[6] = 48;
				}
				setItemList(0, onlineMainMenuItems, 11);
			} else {
				setItemList(0, mainMenuItems, 11);
			}

			// Items 63 and 65 both open targetState 15 with loadMode 1, so only one is kept,
			// chosen by hasSavedGame.
			if (!hasSavedGame) {
				removeFromList(65, true);
			} else {
				removeFromList(63, true);
			}

			if (Sys.isAvailable()) {
				if (Sys.isLoggedIn()) {
					loadItems(0, menuEntries, 21);
				} else {
					loadItems(0, menuEntries, 20);
				}
			} else {
				loadItems(0, menuEntries, 6);
			}

			setTargetIndex(-6, -1, false);
			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
			setMode(menuMode);
			// Centres the menu on the 480 pixel height: a 200 pixel menu gets a top of 140.
			menuTop = 240 - (menuHeight >> 1);

			setDelay(8, 0);

			logoutRequested = false;
		}

		if (i == 3) {
			savedSelections[0] = currentCursorIndex;
		}

		if (i == 1) {
			// Id 18 is the one passed by the back key below and choice 0 quits; id 21 is passed
			// for item 44 with a saved game, and choice 0 throws the save away and starts over.
			if (dialogClosed) {
				dialogClosed = false;
				startTime2 = 0L;
				selectedIndex = 1;

				if (dialogId == 18 && dialogChoice == 0) {
					MathUtil.exitApp();
					return;
				}
				if (dialogId == 21 && dialogChoice == 0) {
					transition = 4;
					targetState = 10;
					returnState = 6;
					selectedIndex = -1;
					startMode = 1;
					loadingTextIndex = 0;
					hasSavedGame = false;
					savedSelections[2] = 0;
					setScreen(targetState);

					startTimer(2);
				} else {
					// Any other dialog result clears the cursor and reloads the entries for the
					// current online mode.
					currentCursorIndex = -1;

					if (Sys.isAvailable()) {
						if (Sys.isLoggedIn()) {
							loadItems(0, menuEntries, 21);
						} else {
							loadItems(0, menuEntries, 20);
						}
					} else {
						loadItems(0, menuEntries, 6);
					}
				}
			} else {
				updateInputs();

				if (isPressed(49184)) {
					forcePlaySfx(12);

					selectionMade = true;

					// entries carry flags in their top four bits
					if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 44) {
						// With a saved game the player is asked first through id 21, which the
						// closed-dialog branch handles; otherwise a new game starts directly.
						if (hasSavedGame) {
							transition = 2;
							startLevel(21, 1, true);
						} else {
							transition = 4;
							targetState = 10;
							returnState = 6;
							selectedIndex = 0;
							loadingTextIndex = 0;
							savedSelections[2] = 0;
						}
						resumeGame = false;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 63) {
						transition = 1;
						targetState = 15;
						loadMode = 1;
						resumeGame = true;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 64) {
						transition = 4;
						targetState = 7;
						returnState = 6;
						resumeGame = false;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 65) {
						transition = 1;
						targetState = 15;
						loadMode = 1;
						resumeGame = false;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 50) {
						transition = 4;
						targetState = 8;
						returnState = 6;
						savedSelections[3] = 0;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 51) {
						transition = 4;
						targetState = 13;
						returnState = 6;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 53) {
						transition = 4;
						targetState = 16;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 104) {
						hasSaveData = true;
						prepareOnlineMenu();
						refreshOnlineMenu();
						logoutRequested = false;
						transition = 4;
						targetState = 23;
					} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 48) {
						logoutRequested = true;
						transition = 4;
						targetState = 23;
					}
				} else if (isPressed(65536)) {
					forcePlaySfx(12);

					transition = 2;
					startLevel(18, 1, true);
				}
			}

			generalActorCount$flush(true);
		}

		// Painting waits until something asks for a redraw and no popup is shown.
		if (i == 2 && (needsRedraw || MathUtil.repaintAll) && popupState == -1) {
			updateDialog();

			if (dialogOpen) {
				drawDialog(dialogId, -1);
			} else {
				drawMenuOverlay();
				// blinking notice while no save data is present
				if (Sys.isAvailable() && !hasSaveData && MathUtil.frameCount % 15 < 10) {
					if (Sys.isLoggedIn()) {
						sprites[11].drawFrame(MathUtil.graphics, onlineLanguage + 145, 480, 400, 0);
					} else {
						sprites[11].drawFrame(MathUtil.graphics, onlineLanguage + 145, 560, 420, 0);
					}
				}
			}
		}
	}

	/**
	 * Action 0 builds the pause list for logged-in or plain mode; action 1 handles dialogs and
	 * selections; action 2 paints; action 3 keeps the cursor in savedSelections[3].
	 */
	public void updatePauseMenu(int i) {
		if (i == 0) {
			menuBackgroundAnim.switchTrack(37, -1);
			drawPauseMenu();

			if (Sys.isAvailable() && Sys.isLoggedIn()) {
				setItemList(3, onlinePauseMenuItems, 11);
			} else {
				setItemList(3, pauseMenuItems, 11);
			}
			setFocus(8);

			if (Sys.isAvailable() && Sys.isLoggedIn()) {
				loadItems(3, menuEntries, 22);
			} else {
				loadItems(3, menuEntries, 9);
			}

			setTargetIndex(-5, -1, false);

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;

			highlightedItem = -1;
		}

		if (i == 3) {
			savedSelections[3] = currentCursorIndex;
		}

		if (i == 1) {
			if (dialogClosed) {
				dialogClosed = false;
				startTime2 = 0L;
				selectedIndex = 1;

				// Choice 0 on dialog 59, which item 56 opens, prepares to exit and opens the link
				// held in text 60.
				if (dialogId == 59 && dialogChoice == 0) {
					prepareExit();
					openLink(getText(60));
				}

				if (Sys.isAvailable() && Sys.isLoggedIn()) {
					loadItems(3, menuEntries, 22);
				} else {
					loadItems(3, menuEntries, 9);
				}

			} else {
				updateInputs();
				{
					// Returning here also skips startTimer and the flush at the end of the update
					// step until the keys are ready.
					if (!keysReady()) {
						return;
					}

					captureKeys();

					// The cursor check keeps a cleared cursor of -1 from indexing menuEntries.
					if (isPressed(49184) && currentCursorIndex > -1) {
						// Items 10 and 11 get no click sound; every other entry does.
						if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) != 10
								&& (menuEntries[currentCursorIndex] & ~(0xf << 28)) != 11) {
							forcePlaySfx(12);
						}
						selectionMade = true;
						if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 56) {
							transition = 2;
							startLevel(59, 1, true);
							currentCursorIndex = -1;
						} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 36) {
							transition = 4;
							targetState = 10;
							returnState = 8;
						} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 53) {
							transition = 4;
							targetState = 16;
							returnState = 8;
						} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 51) {
							transition = 4;
							targetState = 13;
							returnState = 8;
						} else if ((menuEntries[currentCursorIndex] & ~(0xf << 28)) == 108) {
							openMenu();
						}

					} else if (isPressed(65536)) {
						forcePlaySfx(12);

						selectionMade = true;

						transition = 4;
						targetState = 6;
					}

					flushKeys();
				}
			}

			startTimer(1);
			generalActorCount$flush(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.repaintAll)) {
			tickScene();

			if (dialogOpen) {
				drawDialog(dialogId, -1);
			} else {
				drawSelectMenu(highlightedItem);
			}
		}
	}

	/**
	 * Action 0 wraps help text 72 into the layout 14 box and decides whether it scrolls; action 1
	 * handles back and scrolling; action 2 draws the box, arrows and text.
	 */
	public void updateHelp(int i) {
		if (i == 0) {
			drawPauseMenu();
			setTargetIndex(-5, -1, false);

			textScrolls = false;
			scrollState = 0;
			// One line's pitch; the last line adds no spacing, so the total height is lines times
			// pitch minus one spacing.
			int i1 = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			// layouts[14][0] gives the box: index 2 is x, 3 is y, 5 is width and 6 is height, as
			// the paint step uses them.
			short word3 = layouts[14][0][6];
			short word2 = layouts[14][0][5];

			currentText = getText(72);
			textLines = sprites[6].wrapText(currentText, word2 - 0, word3);

			// the text is taller than its box, so it scrolls
			if (textLines[0] * i1 - sprites[6].getLineSpacing() > word3) {
				textScrolls = true;
				scrollState = 1;

				scrollMax = layouts[14][0][3];
				// The lowest text y that still shows the last line: with box y 100 and height 200
				// that is 200 + 100 - 236 = 64.
				scrollMin = word3 + scrollMax - (i1 * textLines[0] - sprites[6].getLineSpacing());
				meterValue = scrollMax;

				scrollSpeed = 10;
			}

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
		}

		if (i == 1) {
			if (isPressed(65536)) {
				forcePlaySfx(12);

				selectionMade = true;

				setScreen(returnState);
			}

			if (textScrolls) {
				// States 3 and 4 fall back to 5 each frame and are set again only while a key is
				// held, so they last one frame per move.
				if (scrollState != 2 && scrollState != 1) {
					scrollState = 5;
				}

				// Mask 2304 lowers the text's y by 10 per frame to reveal later lines, stopping at
				// scrollMin; mask 1028 raises it back toward scrollMax.
				if (isKeyHeld(2304)) {
					if (scrollState != 2) {
						meterValue -= scrollSpeed;

						scrollState = 4;

						if (meterValue < scrollMin) {
							meterValue = scrollMin;

							scrollState = 2;
						}
					}
				} else if (isKeyHeld(1028) && scrollState != 1) {
					meterValue += scrollSpeed;

					scrollState = 3;

					if (meterValue > scrollMax) {
						meterValue = scrollMax;

						scrollState = 1;
					}
				}
			}

			generalActorCount$flush(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.repaintAll)) {
			tickScene();
			short h2 = layouts[14][0][2];
			short h3 = layouts[14][0][3];
			short h4 = layouts[14][0][5];
			short h5 = layouts[14][0][6];

			// The backing box is padded 8 pixels above and below the text area.
			int boxY = h3 - 8;
			int boxHeight = h5 + 16;

			MathUtil.setAlphaColor(0x60ffffff);
			MathUtil.fillAlphaRect(MathUtil.graphics, h2, boxY, h4, boxHeight);

			drawHudLayer(14, 1, 0, 0);
			drawLayer(51, 14, 2, 0, 0, false);

			if (textScrolls) {
				Drawable currentImage = sprites[11];
				// The colour is saved and restored because drawing the arrows may change it.
				int currentColor = MathUtil.graphics.getColor();
				switch (scrollState) {
				case 1:
					arrowRenderer.drawArrow(MathUtil.graphics, 8);
					break;
				case 2:
					arrowRenderer.drawArrow(MathUtil.graphics, 2);
					break;
				case 3:
				case 4:
				case 5:
					arrowRenderer.drawArrow(MathUtil.graphics, 2);
					arrowRenderer.drawArrow(MathUtil.graphics, 8);
					break;
				default:
					break;
				}
				MathUtil.graphics.setColor(currentColor);
				// Clipping to the box hides the lines scrolled outside it until the full-screen
				// clip is restored.
				MathUtil.setClip(h2, boxY, h4, boxHeight);

				sprites[6].drawWrappedText(MathUtil.graphics, currentText, textLines, 400, meterValue, 0, -1, 17);
				MathUtil.setClip(0, 0, 800, 480);

			} else {
				drawLayer(72, 14, 0, 0, 0, true);
			}
		}
	}

	/**
	 * Action 0 opens the online service or logs out, action 1 forwards keys to it, action 2 lets
	 * it paint, and actions 4 and 5 pause and resume it.
	 */
	public void updateOnline(int i) {

		if (i == 0) {
			updateSceneState();

			// The title is text 14; a language of -1 is replaced by 0 before the service opens.
			if (!logoutRequested && Sys.isAvailable()) {
				String title = getText(14);
				if (onlineLanguage == -1) {
					onlineLanguage = 0;
				}
				Sys.open(title, onlineLanguage);
			} else if (logoutRequested && Sys.isLoggedIn()) {
				Sys.close();
			}
		}

		// The first matching mask in this order picks the code passed to Sys, and no key passes 0;
		// when Sys returns true the menu screen 6 opens.
		if (i == 1 && Sys.isAvailable() && Sys.handleKey(isPressed(1028) ? 21
				: isPressed(2304) ? 32
				: isPressed(4112) ? 23
				: isPressed(8256) ? 24
				: isPressed(65536) ? 26
				: !isPressed(49184) && !isPressed(16416) ? 0 : 25)) {
			setScreen(6);
		}

		if (i == 2 && Sys.isAvailable()) {
			Sys.paint(MathUtil.graphics);
			if (Sys.getState() == 4) {
			}
		}

		if (i == 5) {
			Sys.setActive(true);
		}

		if (i == 4) {
			Sys.setActive(false);
		}
	}

	/**
	 * Works like the help screen but keeps the frozen back buffer behind it, dims it, and always
	 * returns to screen 11.
	 */
	public void updateHelpOverlay(int i) {
		if (i == 0) {
			setTargetIndex(-5, -1, false);
			textScrolls = false;
			scrollState = 0;
			int i1 = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short word3 = layouts[14][0][6];
			short word2 = layouts[14][0][5];

			currentText = getText(72);
			textLines = sprites[6].wrapText(currentText, word2 - 0, word3);

			// the text is taller than its box, so it scrolls
			if (textLines[0] * i1 - sprites[6].getLineSpacing() > word3) {
				textScrolls = true;
				scrollState = 1;

				scrollMax = layouts[14][0][3];
				scrollMin = word3 + scrollMax - (i1 * textLines[0] - sprites[6].getLineSpacing());
				meterValue = scrollMax;

				scrollSpeed = 10;
			}

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
		}

		if (i == 1) {
			if (isPressed(65536)) {
				forcePlaySfx(12);

				selectionMade = true;

				setScreen(11);
			}

			if (textScrolls) {
				if (scrollState != 2 && scrollState != 1) {
					scrollState = 5;
				}

				if (isKeyHeld(2304)) {
					if (scrollState != 2) {
						meterValue -= scrollSpeed;

						scrollState = 4;

						if (meterValue < scrollMin) {
							meterValue = scrollMin;

							scrollState = 2;
						}
					}
				} else if (isKeyHeld(1028) && scrollState != 1) {
					meterValue += scrollSpeed;

					scrollState = 3;

					if (meterValue > scrollMax) {
						meterValue = scrollMax;

						scrollState = 1;
					}
				}
			}

			generalActorCount$flush(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.repaintAll)) {
			MathUtil.graphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);

			short h2 = layouts[14][0][2];
			short h3 = layouts[14][0][3];
			short h4 = layouts[14][0][5];
			short h5 = layouts[14][0][6];

			int boxY = h3 - 8;
			int boxHeight = h5 + 16;

			// dim the whole screen, then draw the text box
			MathUtil.setAlphaColor(Integer.MIN_VALUE);
			MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 800, 480);
			MathUtil.setAlphaColor(0x60ffffff);
			MathUtil.fillAlphaRect(MathUtil.graphics, h2, boxY, h4, boxHeight);

			drawHudLayer(14, 1, 0, 0);
			drawLayer(51, 14, 2, 0, 0, false);

			if (textScrolls) {
				Drawable currentImage = sprites[11];
				int currentColor = MathUtil.graphics.getColor();
				switch (scrollState) {
				case 1:
					arrowRenderer.drawArrow(MathUtil.graphics, 8);
					break;
				case 2:
					arrowRenderer.drawArrow(MathUtil.graphics, 2);
					break;
				case 3:
				case 4:
				case 5:
					arrowRenderer.drawArrow(MathUtil.graphics, 2);
					arrowRenderer.drawArrow(MathUtil.graphics, 8);
					break;
				default:
					break;
				}
				MathUtil.graphics.setColor(currentColor);
				MathUtil.setClip(h2, boxY, h4, boxHeight);

				sprites[6].drawWrappedText(MathUtil.graphics, currentText, textLines, 400, meterValue, 0, -1, 17);
				MathUtil.setClip(0, 0, 800, 480);

			} else {
				drawLayer(72, 14, 0, 0, 0, true);
			}
		}
	}

	/**
	 * Action 0 builds the difficulty list with the cursor on the current level; action 1 confirms
	 * or goes back; action 2 paints the page.
	 */
	public void updateDifficultyMenu(int i) {

		if (i == 0) {
			drawPauseMenu();

			setItemList(-1, difficultyItems, 11);

			// Without hard mode item 39 is removed and the valid range narrows to 0 to 1, so a
			// stored 2 becomes 1.
			if (!hardModeUnlocked) {
				removeFromList(39, false);

				if (difficulty < 0 || difficulty > 1)
					difficulty = 1;
			} else {
				if (difficulty < 0 || difficulty > 2)
					difficulty = 1;
			}

			setFocus(10);
			loadItems(-1, menuEntries, 12);
			// Entries run easy to hard in the same order as the difficulty values, so the level
			// doubles as the cursor index.
			currentCursorIndex = difficulty;

			setTargetIndex(-5, -1, false);
			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;

			setMode(menuMode);
		}

		if (i == 1) {
			updateInputs();

			{
				if (!keysReady()) {
					return;
				}

				if (isPressed(49184)) {
					selectedIndex = -1;
					selectionMade = true;

					difficulty = currentCursorIndex;

					forcePlaySfx(12);

					transition = 4;

					// When it came from the pause menu, which sets returnState 8, it goes back
					// there; otherwise it starts loading with loadMode 1.
					if (returnState == 8)
						targetState = 8;
					else {
						transition = 4;
						targetState = 15;
						loadMode = 1;
						returnState = 10;
					}
					startTimer(1);

				} else if (isPressed(65536)) {
					forcePlaySfx(12);

					selectionMade = true;
					transition = 4;
					targetState = returnState;
				}
			}

			generalActorCount$flush(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.repaintAll)) {
			tickScene();

			drawPage();
		}
	}

}
