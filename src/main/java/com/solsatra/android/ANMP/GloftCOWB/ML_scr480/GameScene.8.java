package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil
{
	static boolean sceneFlag;
	static Entity attachedEntity;
	public static DialogueBox overlay;
	public static boolean menuVisible;
	public static Entity primaryEntity;
	public static Entity secondaryEntity;
	public static Entity tertiaryEntity;
	public static int stateCounter;
	public static int gameState;
	public static int transitionState;
	public static boolean promoReady;
	public static boolean promoShown;
	public static int elapsedTime;
	public static int screenMode;
	public static int scrollPosition;
	public static int[] stateStack;
	public static int lastSound;
	public static SoftKeys softKeys;
	public static int loadingStep;
	public static int targetState;
	public static int progress;
	public static int progressMax;
	public static boolean loadingDone;
	public static int[] frameTable;
	public static Element currentElement;
	public static int languageIndex;
	public static boolean systemEventFlag;
	public static boolean dataLoaded;
	public static Command[] sprites;
	public static Sprite loadingSprite;
	public static Sprite loadingIcon;
	public static Sprite loadingOverlay;
	public static String screenText;
	public static int menuAnimStep;
	public static long menuAnimStart;
	public static short[] textLines;
	public static boolean textScrollable;
	public static int scrollState;
	public static int scrollTop;
	public static int scrollBottom;
	public static boolean redrawMenu;
	public static int dialogId;
	public static int dialogChoice;
	private static int redrawDelay;
	public static int selectedItem;
	public static int firstVisibleItem;
	public static int itemCount;
	public static int visibleItemCount;
	public static int transitionType;
	public static int returnState;
	public static boolean dialogVisible;
	public static boolean dialogAnswered;
	public static boolean extraToggle;
	public static int menuHeight;
	public static int loadingMode;
	public static boolean selectionMade;
	public static Sprite pauseSprite;
	public static boolean tipExpanded;
	public static int menuTop;
	public static boolean hasSaveGame;
	public static boolean progressOverride;
	public static Cutscene cutscene;
	static Sprite logoSprite;
	static Player player;
	static Entity focusEntity;
	public static Entity targetEntity;
	static Entity trackedEntity;
	static byte[][] commonCachePool = new byte[0][];
	static byte[][] dataTableB = new byte[0][];
	static byte[][] defaultFrame = { { 21, 40 } };
	static byte[] emptyBytes = new byte[0];
	public static int promoVariant = -1;
	static int animationFrame = 0;
	static int[] coords = new int[4];
	static int[] clipRect = new int[4];
	public static boolean firstFrame = true;
	public static int paletteSwap = 0;
	public static int lastChoice = -1;
	public static boolean mainMenuEntered = false;
	public static boolean continueSelected = false;
	public static boolean textDirty = true;
	public static String[] textTable = null;
	public static int pageLeftState = -1;
	public static int pageRightState = -1;
	public static int[] screenArgs = new int[11];
	public static int[] menuItemIds = new int[20];
	public static int pauseHighlight = -1;
	public static boolean promoViewed = false;
	public static boolean moreGamesSelected = false;
	public static final int[] rowSeqA = new int[] { 65, 63, 44, 64, 50, 51 };
	public static int[] rowSeqB = new int[] { 65, 63, 44, 64, 50, 51, 104 };
	public static final int[] bossActionIds = new int[] { 37, 38, 39 };
	public static final int[] enemyActionIds = new int[] { 10, 57, 36, 56, 53, 108 };
	public static final int[] playerActionIds = new int[] { 10, 11, 57, 36, 56, 53, 51 };
	public static int tipFirstLine = 0;
	public static int tipLastLine = 0;
	public static int tipLineOffset = 0;
	public static boolean tipScrollDone = false;
	public static boolean tipScrollable = false;
	public static byte[] promoData = null;
	public static int[][] itemPositions;
	public static int[][] itemStartPositions;
	static String[] debugOptionNames;
	public static boolean debugPlayerControl;
	public static boolean debugShowInfo;
	public static boolean debugShowStats;
	public static boolean debugShowBounds;
	public static boolean debugShowLayers;
	public static boolean debugShowExtra;
	public static boolean debugViewMode;
	static String debugMessage;
	static int debugMessageTimer;
	public static boolean menuLocked;
	public static boolean mainMenuShown;
	public static boolean overwritePrompt;
	public static boolean promoMissing;
	public static int scrollSpeed;
	public static boolean loadingPaused;
	public static int loadingTipIndex;
	public static int logoPhase;
	private static int[] stateBuffer;
	static boolean cutsceneKeys;
	public static int savedProgress;
	public static boolean primaryToggle;
	public static boolean secondaryToggle;
	static short[][][] layouts;
	static short[][] menuElements;
	static int hiddenItem;
	static int menuLayoutId;
	static int menuLayoutAlt;

	static void drawMenuItems(int x, int y)
	{
		int[] items = menuItemIds;
		int layout = menuLayoutId;
		int secondaryLayout = menuLayoutAlt;
		int selected = selectedItem;
		int count = itemCount;
		int first = firstVisibleItem;
		int visible = visibleItemCount;
		for (int row = 0; row < MathUtil.min(count, visible); row++)
		{
			// Rows wrap: with first = 3 and count = 5, row 2 shows item (3 + 2) % 5 = 0. count
			// must be nonzero before this runs.
			int item = (first + row) % count;
			int spacing = 20 + 20;
			// Rows are 40 pixels apart, so the whole list shifts up by 40 per scrolled item; with
			// first = 2 the base is -80.
			int baseY = -(first * 40);
			int frameElement;
			int labelElement;
			// the element table holds one block of count entries per look; the high bit of an item id picks its alternate look
			if (selected == item)
			{
				frameElement = count * 1 + item;
				labelElement = count * 5 + item;
			}
			else if ((items[item] & 0x80000000) == Integer.MIN_VALUE)
			{
				frameElement = count * 2 + item;
				labelElement = count * 6 + item;
			}
			else
			{
				frameElement = count * 0 + item;
				labelElement = count * 4 + item;
			}
			// Rows 0 and 1 of itemPositions are not menu rows, so menu row n reads entry n + 2.
			// The table must hold at least visible + 2 entries, stored in 8.8 fixed point and
			// shifted down to whole pixels.
			int itemX = itemPositions[row + 2][0] >> 8;
			int itemY = itemPositions[row + 2][1] >> 8;
			drawElementBox(layout, menuElements[frameElement], 0, baseY + 0 + itemY);
			if (hiddenItem != item)
			{
				// The low 28 bits are the item id; the top bit marks the alternate look and must
				// be masked off before comparing ids.
				if ((items[item] & 0xfffffff) == 10)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, menuElements[labelElement], -45, baseY + 0 + itemY);
					drawElementLabel(primaryToggle ? 12 : 13, layout, menuElements[labelElement], 30, baseY + 0 + itemY);
				}
				else if ((items[item] & 0xfffffff) == 11)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, menuElements[labelElement], -45, baseY + 0 + itemY);
					drawElementLabel(secondaryToggle ? 12 : 13, layout, menuElements[labelElement], 30, baseY + 0 + itemY);
				}
				else if ((items[item] & 0xfffffff) == 57)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, menuElements[labelElement], -40, baseY + 0 + itemY);
					drawElementLabel(extraToggle ? 12 : 13, layout, menuElements[labelElement], 60, baseY + 0 + itemY);
				}
				else
				{
					drawElementLabel(items[item] & 0xfffffff, layout, menuElements[labelElement], 0, baseY + 0 + itemY);
				}
			}
		}
	}

	public static void drawSoftKeys()
	{
		// Nothing is drawn while redrawDelay is positive, even when a redraw is requested.
		if ((redrawMenu || MathUtil.fullRedraw || cutscene != null && gameState != 11 && gameState != 12 || gameState == 20 || gameState == 15) && redrawDelay <= 0)
		{
			if (sprites != null && sprites[6] != null)
			{
				sprites[6].setPalette(0);
			}
			if (sprites != null && sprites[6] != null)
			{
				// Negative page states pick a special key graphic, -1 means no key, and any other
				// value is a string id drawn as text.
				if (pageLeftState != -1)
				{
					if (pageLeftState == -2)
					{
						if (gameState == 15 && sprites != null && sprites[10] != null)
						{
							sprites[10].paintFrame(MathUtil.graphics, 0, 0, 240, 160, 0);
						}
					}
					else if (pageLeftState == -4)
					{
						softKeys.drawKey(MathUtil.graphics, 12);
					}
					else if (pageLeftState == -5)
					{
						sprites[11].drawFrame(MathUtil.graphics, 72, 0, 320, 0);
					}
					else if (pageLeftState == -3)
					{
						sprites[10].drawFrame(MathUtil.graphics, 30, 480, 320, 0);
					}
					else if (pageLeftState == 6)
					{
						softKeys.setKey(12, 76);
						softKeys.drawKey(MathUtil.graphics, 12);
					}
					else
					{
						// Anchor 36 places the text by its bottom-left corner, 2 pixels in from
						// the lower-left screen corner.
						sprites[6].drawString(MathUtil.graphics, getString(pageLeftState), 2, MathUtil.getScreenHeight() - 2, 36);
					}
				}
				// During a cutscene in state 15 with cutsceneKeys set, the right key is reserved
				// for skip and pageRightState is ignored.
				if (cutscene != null && cutsceneKeys && gameState == 15)
				{
					if (cutscene.showSkip && gameState == 15)
					{
						softKeys.setKey(13, 78);
						softKeys.drawKey(MathUtil.graphics, 13);
					}
				}
				else if (pageRightState != -1)
				{
					if (pageRightState != -2)
					{
						if (pageRightState == -4)
						{
							sprites[11].drawFrame(MathUtil.graphics, 76, 480, 320, 0);
						}
						else if (pageRightState == -5)
						{
							if (gameState == 21)
							{
								softKeys.setKey(13, 74);
							}
							else
							{
								softKeys.setKey(13, 72);
							}
						}
						else if (pageRightState == -3)
						{
							// The action key shows only when the player can act, is not busy and
							// no overlay box is open.
							if (player.canAct() && !player.isBusy() && overlay == null)
							{
								sprites[10].drawFrame(MathUtil.graphics, 30, 480, 320, 0);
							}
						}
						else if (pageRightState == -6)
						{
							softKeys.setKey(13, 106);
						}
						else if (pageRightState == 7)
						{
							softKeys.setKey(13, 106);
						}
						else
						{
							String label = getString(pageRightState);
							// Anchor 40 places the text by its bottom-right corner, 2 pixels in
							// from the lower-right screen corner.
							sprites[6].drawString(MathUtil.graphics, label, MathUtil.getScreenWidth() - 2 - 0, MathUtil.getScreenHeight() - 2, 40);
						}
					}
					// Every right state except -2 ends by drawing soft key 13, including those
					// that only set its label above.
					softKeys.drawKey(MathUtil.graphics, 13);
				}
			}
		}
	}

	/**
	 * Each option flips a flag and shows its name in debugMessage for 30 ticks, with " disable"
	 * added when the flag turns off. Options 0, 8 and 9 do nothing outside state 15.
	 */
	static void toggleDebugOption(int option)
	{
		switch (option)
		{
			case 0:
				if (gameState == 15)
				{
					debugPlayerControl = !debugPlayerControl;
					// Turning manual control off puts the player back in a neutral state: it
					// stops, returns to layer 20 and drops any carry links so no stale entity
					// references remain.
					if (!debugPlayerControl)
					{
						player.velX = 0;
						player.velY = 0;
						player.setState(1);
						player.layer = 20;
						player.resetBoundsA();
						player.carrier = null;
						player.carried = null;
						attachedEntity = null;
					}
					debugMessage = debugOptionNames[option];
					if (!debugPlayerControl)
					{
						debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
					}
					debugMessageTimer = 30;
				}
				break;
			case 1:
				debugShowInfo = !debugShowInfo;
				debugMessage = debugOptionNames[option];
				if (!debugShowInfo)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 2:
				debugShowStats = !debugShowStats;
				debugMessage = debugOptionNames[option];
				if (!debugShowStats)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 3:
				debugShowBounds = !debugShowBounds;
				debugMessage = debugOptionNames[option];
				if (!debugShowBounds)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 4:
				debugShowLayers = !debugShowLayers;
				debugMessage = debugOptionNames[option];
				if (!debugShowLayers)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 5:
				debugShowExtra = !debugShowExtra;
				debugMessage = debugOptionNames[option];
				if (!debugShowExtra)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 6:
				debugViewMode = !debugViewMode;
				if (debugViewMode)
				{
					MathUtil.enableDebugView();
				}
				else
				{
					MathUtil.disableDebugView();
				}
				debugMessage = debugOptionNames[option];
				if (!debugViewMode)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 7:
				debugMessage = debugOptionNames[option];
				debugMessageTimer = 30;
				progressOverride = true;
				// The progress value is captured at the moment the option is chosen.
				savedProgress = getProgress();
				break;
			case 8:
				if (gameState == 15)
				{
					debugMessage = debugOptionNames[option];
					debugMessageTimer = 30;
					debugActionPrimary();
				}
				break;
			case 9:
				if (gameState == 15)
				{
					debugMessage = debugOptionNames[option];
					debugMessageTimer = 30;
					debugActionSecondary();
				}
				break;
			default:
				break;
		}
	}

	// state handlers: phase 0 enters the state, 1 updates it, 2 draws it, 3 leaves it
	public void updateBootState(int phase)
	{
		if (phase == 0)
		{
			MathUtil.loadTextPack("/1", 0, 1);
			MathUtil.setTextEncoding("UTF8");
			sprites = new Command[16];

			primaryToggle = false;
			extraToggle = false;
			systemEventFlag = false;

			// Picks the first of the 15 language codes contained in "EN"; if none matches,
			// languageIndex keeps its previous value.
			for ( int idx = 0; idx < 15; ++idx )
			{
				if ( "EN".indexOf(languageCodeAt(idx)) >= 0 )
				{
					languageIndex = idx;
					break;
				}
			}

			MathUtil.waitLoading();
			MathUtil.initDisplaySettings(30, 15, 0xffffff, false, false);
			InGamePromo.init(GameScreen.instance, GameScreen.screen2, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
		}

		if (phase == 1) setState(2);

		if (phase == 4) systemEventFlag = false;

		if (phase == 5) systemEventFlag = true;
	}

	public void updateLogoState(int phase)
	{
		if (phase == 0)
		{
			// The background pack is opened only once and kept until the logo state is left.
			if (sprites[0] == null)
			{
				MathUtil.openPack("/4");
				sprites[0] = loadSprite(0, 1, true, true);
				MathUtil.closePack();
			}
			MathUtil.openPack("/5");
			Command logo = loadSprite(0, 1, false, false);
			MathUtil.closePack();
			logoSprite = new Sprite(logo, 0, 0);
			logoSprite.setAnim(56, -1);
			logoSprite.setPosition(240, 0);
			redrawMenu = true;
			MathUtil.loadTextPack("/1", 0, 1);
			loadingTipIndex = 0;
			logoPhase = 0;
			progress = 0;
			progressMax = 0;
		}

		// The logo stays up for at least 5000 ms of elapsed time, then passes through the loading
		// state (4) into state 3.
		if (phase == 1 && elapsedTime > 5000)
		{
			targetState = 3;
			loadingStep = 0;
			setState(4);
		}

		if (phase == 2)
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			sprites[0].paintFrame(MathUtil.graphics, 0, 0, 240, 160, 0);
			sprites[0].paintFrame(MathUtil.graphics, 2, 0, 240, 160, 0);
			drawLogoExtras();
		}

		if (phase == 3)
		{
			progress = 0;
			// The logo images are dropped here so their memory can be reclaimed before the next
			// state loads.
			sprites[0] = null;
			logoSprite = null;
			loadingTipIndex = 0;
			logoPhase = 1;
			onLogoFinished();
		}
	}

	public void updateLoadingState(int phase)
	{
		if (phase == 0)
		{
			loadingPaused = false;
			resetInput();
			setMenuState(-1, -1, false);
			tipExpanded = false;
			if (targetState == 15)
			{
				// The spinner sprite must exist before phase 1 runs for target 15, because update
				// is called on it without a null check.
				loadingSprite = new Sprite(sprites[9], 192, 226);
				loadingSprite.setAnim(6, -1);
			}
			prepareLoading();
			initLoading();
			if (targetState == 15)
			{
				prepareMenu(7);
				tipLineOffset = 0;
				tipFirstLine = 0;
				tipLastLine = 0;
				tipScrollDone = false;
				tipScrollable = false;
				screenText = getString(loadingTipIndex + 81);
				textLines = sprites[6].wrapText(screenText, 150, 0);
			}
		}

		if (phase == 3)
		{
			loadingIcon = null;
			loadingOverlay = null;
			loadingSprite = null;
			loadingStep = 3;
			finishLoading();
		}

		if (phase == 1)
		{
			switch (loadingStep)
			{
				default:
				{
					if (targetState == 15)
					{
						loadingSprite.update(MathUtil.frameDelta);
						// Once loading is done, key 32768 bypasses the tip handling for this
						// frame.
						if (!loadingDone || !wasKeyPressed(32768))
						{
							if (loadingDone && !tipExpanded && wasKeyPressed(16416))
							{
								tipExpanded = true;
								tipLineOffset = 0;
								tipScrollable = true;
								tipScrollDone = false;
								// textLines[0] holds the wrapped line count. The window shows 8
								// lines ending at the last one, so 12 lines start the window at
								// line 4; fewer than 8 start it at 0.
								tipLastLine = textLines[0] - 1;
								tipFirstLine = textLines[0] - 8;
								if (tipFirstLine < 0)
								{
									tipFirstLine = 0;
								}
								textDirty = true;
							}
							else if (tipScrollable && wasKeyRepeated(1028))
							{
								tipFirstLine--;
								if (tipFirstLine < 0)
								{
									tipFirstLine = 0;
								}
							}
							else if (tipScrollable && wasKeyRepeated(2304) && textLines[0] - tipFirstLine > 8)
							{
								tipFirstLine++;
							}
						}
						// For target 15, loading only advances once the draw phase has set
						// loadingMode to 4, so at least one frame is drawn before loading begins.
						if (loadingMode == 4)
						{
							advanceLoading();
						}
					}
					else
					{
						advanceLoading();
					}
					updateTransition();
					break;
				}
			}
		}

		if (phase == 2)
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 480, 320);
			// progressMax must be above zero here or the division throws. The bar is 360 pixels
			// wide and is clamped in case progress passes the maximum; progress 50 of 200 gives
			// 90.
			int barWidth = progress * 360 / progressMax;
			int clampedWidth = barWidth > 360 ? 360 : barWidth;
			if (loadingStep != 0)
			{
				drawLoadingBackground();
			}
			if (sprites[7] != null)
			{
				if (targetState == 15)
				{
					if (targetState == 15)
					{
						loadingMode = 4;
					}
					drawLayoutString(loadingTipIndex + 81, 13, 1, 0, 0, true);
					if (loadingDone && isTipAvailable())
					{
						drawLayoutString(16, 13, 2, 0, 0, true);
					}
					drawLayoutElement(13, 3);
					drawLayoutString(14, 13, 4, 0, 0, true);
				}
				else if (getString(14) != null && !loadingDone)
				{
					sprites[6].drawString(MathUtil.graphics, getString(14), 240, 260, 3);
				}
			}
			if (targetState != -1)
			{
				if (loadingStep == 0)
				{
					if (!loadingDone)
					{
						MathUtil.setColor(0xFFFFFF);
						MathUtil.drawRect(60, 280, 360, 6);
						MathUtil.setColor(0x900000);
						MathUtil.fillRect(61, 281, clampedWidth - 1, 5);
					}
				}
				else
				{
					int[] rect = getElementRect(clipRect, 13, 7);
					// The bar graphic is revealed by clipping its width in proportion to progress;
					// the clip is then reset to the full 480 by 320 screen.
					MathUtil.setClip(rect[0], rect[1], rect[2] * progress / progressMax, rect[3]);
					drawLayoutElement(13, 6);
					MathUtil.setClip(0, 0, 480, 320);
				}
			}
		}
	}

	public void updateMainMenuState(int phase)
	{
		if (phase == 0)
		{
			mainMenuShown = true;
			overwritePrompt = false;
			menuLocked = false;
			if (promoViewed)
			{
				promoMissing = false;
			}
			mainMenuEntered = true;
			if (InGamePromo.isAvailable())
			{
				readPromoData();
				if (promoData != null)
				{
					applyPromoData();
				}
				else
				{
					promoViewed = false;
					promoMissing = true;
				}
				if (InGamePromo.isAltLayout())
				{
					// The alternate layout swaps in the second promo item, id 48, at the end of
					// the list.
					rowSeqB[5] = 104;
					rowSeqB[6] = 48;
				}
				setMenuItems(0, rowSeqB, 11);
			}
			else
			{
				setMenuItems(0, rowSeqA, 11);
			}
			// Without a save the cursor starts on item 65; with one it starts on item 63, which
			// continues the saved game.
			if (!hasSaveGame)
			{
				selectItem(65, true);
			}
			else
			{
				selectItem(63, true);
			}
			if (InGamePromo.isAvailable())
			{
				if (InGamePromo.isAltLayout())
				{
					loadMenuItems(0, menuItemIds, 21);
				}
				else
				{
					loadMenuItems(0, menuItemIds, 20);
				}
			}
			else
			{
				loadMenuItems(0, menuItemIds, 6);
			}
			setMenuState(-6, -1, false);
			menuAnimStep = 1;
			menuAnimStart = 0L;
			redrawMenu = true;
			prepareMenu(itemCount);
			// Centres the menu vertically on a 320 pixel screen: a height of 200 puts its top at
			// 60.
			menuTop = 160 - (menuHeight >> 1);
			setRowWindow(8, 0);
			moreGamesSelected = false;
		}

		if (phase == 3)
		{
			screenArgs[0] = selectedItem;
		}

		if (phase == 1)
		{
			if (dialogAnswered)
			{
				dialogAnswered = false;
				menuAnimStart = 0L;
				menuAnimStep = 1;
				if (dialogId == 18 && dialogChoice == 0)
				{
					// States are flushed before the app quits so pending data is written first.
					flushState(2);
					flushState(1);
					MathUtil app = MathUtil.instance;
					MathUtil.quitApp();
					return;
				}
				// Confirming the overwrite prompt starts a fresh game: the save flag is cleared
				// and state 10 is entered at once.
				if (dialogId == 21 && dialogChoice == 0)
				{
					transitionType = 4;
					targetState = 10;
					returnState = 6;
					menuAnimStep = -1;
					savedProgress = 1;
					loadingTipIndex = 0;
					hasSaveGame = false;
					screenArgs[2] = 0;
					setState(targetState);
					flushState(2);
				}
				else
				{
					mainMenuShown = true;
					overwritePrompt = false;
					// Any other answer rebuilds the menu, and the selection is cleared so nothing
					// is picked until a new choice is made.
					selectedItem = -1;
					if (InGamePromo.isAvailable())
					{
						if (InGamePromo.isAltLayout())
						{
							loadMenuItems(0, menuItemIds, 21);
						}
						else
						{
							loadMenuItems(0, menuItemIds, 20);
						}
					}
					else
					{
						loadMenuItems(0, menuItemIds, 6);
					}
				}
			}
			else
			{
				updateMenuAnimation();
				handleMenuInput();
				if (wasKeyPressed(49184))
				{
					playSound(12);
					selectionMade = true;
					// Starting a new game over an existing save asks for confirmation (dialog 21)
					// first; with no save the new game starts at once.
					if ((menuItemIds[selectedItem] & 0xfffffff) == 44)
					{
						if (hasSaveGame)
						{
							overwritePrompt = true;
							transitionType = 2;
							showDialog(21, 1, true);
						}
						else
						{
							transitionType = 4;
							targetState = 10;
							returnState = 6;
							menuAnimStep = 0;
							loadingTipIndex = 0;
							screenArgs[2] = 0;
						}
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 63)
					{
						transitionType = 1;
						targetState = 15;
						loadingStep = 1;
						continueSelected = true;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 64)
					{
						transitionType = 4;
						targetState = 7;
						returnState = 6;
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 65)
					{
						transitionType = 1;
						targetState = 15;
						loadingStep = 1;
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 50)
					{
						transitionType = 4;
						targetState = 8;
						returnState = 6;
						screenArgs[3] = 0;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 51)
					{
						transitionType = 4;
						targetState = 13;
						returnState = 6;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 53)
					{
						transitionType = 4;
						targetState = 16;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 104)
					{
						promoViewed = true;
						startPromo();
						resetPromo();
						moreGamesSelected = false;
						transitionType = 4;
						targetState = 23;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 48)
					{
						moreGamesSelected = true;
						transitionType = 4;
						targetState = 23;
					}
				}
				else if (wasKeyPressed(65536))
				{
					mainMenuShown = false;
					playSound(12);
					transitionType = 2;
					showDialog(18, 1, true);
				}
			}
			tickMenu(true);
		}

		if (phase == 2 && (redrawMenu || MathUtil.fullRedraw) && transitionState == -1)
		{
			drawTitleBackground();
			if (dialogVisible)
			{
				drawDialog(dialogId, -1);
			}
			else
			{
				drawMainMenu();
				// blinking promo marker
				if (InGamePromo.isAvailable() && !promoViewed && MathUtil.frameCounter % 15 < 10)
				{
					if (InGamePromo.isAltLayout())
					{
						sprites[11].drawFrame(MathUtil.graphics, 133, 250, 280, 0);
					}
					else if (promoVariant == 1)
					{
						sprites[11].drawFrame(MathUtil.graphics, 145, 430, 215, 0);
					}
					else if (promoVariant == 2)
					{
						sprites[11].drawFrame(MathUtil.graphics, 146, 430, 215, 0);
					}
					else if (promoVariant == 3)
					{
						sprites[11].drawFrame(MathUtil.graphics, 147, 430, 215, 0);
					}
					else if (promoVariant == 4)
					{
						sprites[11].drawFrame(MathUtil.graphics, 148, 430, 215, 0);
					}
					else if (promoVariant != 5 && promoVariant != 6)
					{
						sprites[11].drawFrame(MathUtil.graphics, 133, 430, 215, 0);
					}
					else
					{
						sprites[11].drawFrame(MathUtil.graphics, 149, 430, 215, 0);
					}
				}
			}
		}
	}

	public void updatePauseMenuState(int phase)
	{
		if (phase == 0)
		{
			pauseSprite.setAnim(37, -1);
			if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
			{
				setMenuItems(3, playerActionIds, 11);
			}
			else
			{
				setMenuItems(3, enemyActionIds, 11);
			}
			setRowCount(8);
			if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
			{
				loadMenuItems(3, menuItemIds, 22);
			}
			else
			{
				loadMenuItems(3, menuItemIds, 9);
			}
			setMenuState(-5, -1, false);
			menuAnimStep = 1;
			menuAnimStart = 0L;
			redrawMenu = true;
			pauseHighlight = -1;
		}

		if (phase == 3)
		{
			screenArgs[3] = selectedItem;
		}

		if (phase == 1)
		{
			if (dialogAnswered)
			{
				dialogAnswered = false;
				menuAnimStart = 0L;
				menuAnimStep = 1;
				if (dialogId == 59 && dialogChoice == 0)
				{
					returnToTitle();
					showMessage(getString(60));
				}
				if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
				{
					loadMenuItems(3, menuItemIds, 22);
				}
				else
				{
					loadMenuItems(3, menuItemIds, 9);
				}
			}
			else
			{
				handleMenuInput();
				// Input is ignored until the menu reports it is ready, and the begin and end calls
				// below are skipped with it.
				if (!isMenuReady())
				{
					return;
				}
				beginMenuInput();
				if (wasKeyPressed(49184) && selectedItem > -1)
				{
					// Toggle rows 10 and 11 give no click sound on selection.
					if ((menuItemIds[selectedItem] & 0xfffffff) != 10 && (menuItemIds[selectedItem] & 0xfffffff) != 11)
					{
						playSound(12);
					}
					selectionMade = true;
					if ((menuItemIds[selectedItem] & 0xfffffff) == 56)
					{
						transitionType = 2;
						showDialog(59, 1, true);
						selectedItem = -1;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 36)
					{
						transitionType = 4;
						targetState = 10;
						returnState = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 53)
					{
						transitionType = 4;
						targetState = 16;
						returnState = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 51)
					{
						transitionType = 4;
						targetState = 13;
						returnState = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 108)
					{
						handleExtraItem();
					}
				}
				else if (wasKeyReleased(65536))
				{
					playSound(12);
					selectionMade = true;
					transitionType = 4;
					targetState = 6;
				}
				endMenuInput();
			}
			tickMenu(true);
		}

		if (phase == 2 && (redrawMenu || MathUtil.fullRedraw))
		{
			drawPauseBackground();
			if (dialogVisible)
			{
				drawDialog(dialogId, -1);
			}
			else
			{
				drawPauseMenu(pauseHighlight);
			}
		}
	}

	public void updateTextScreenState(int phase)
	{
		if (phase == 0)
		{
			setMenuState(-5, -1, false);
			textScrollable = false;
			scrollState = 0;
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short areaHeight = layouts[14][0][6];
			short areaWidth = layouts[14][0][5];
			screenText = getString(72);
			textLines = sprites[6].wrapText(screenText, areaWidth - 0, areaHeight);
			// Scrolling is needed only when the text is taller than the box; the spacing after the
			// last line does not count.
			if (textLines[0] * lineHeight - sprites[6].getLineSpacing() > areaHeight)
			{
				textScrollable = true;
				scrollState = 1;
				scrollTop = layouts[14][0][3];
				// scrollBottom is the lowest start y, where the last line meets the box bottom. A
				// 100-pixel box at y 40 holding 300 pixels of text gives 100 + 40 - 300 = -160.
				scrollBottom = areaHeight + scrollTop - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progress = scrollTop;
				scrollSpeed = 10;
			}
			menuAnimStep = 1;
			menuAnimStart = 0L;
			redrawMenu = true;
		}

		if (phase == 1)
		{
			if (wasKeyReleased(65536))
			{
				playSound(12);
				selectionMade = true;
				setState(returnState);
			}
			// scroll state: 1 at the start, 2 at the end, 3 to 5 in between
			if (textScrollable)
			{
				// Any state other than the two ends is reset to 5 each frame and becomes 3 or 4
				// only while a key is held.
				if (scrollState != 2 && scrollState != 1)
				{
					scrollState = 5;
				}
				if (isKeyHeld(2304))
				{
					if (scrollState != 2)
					{
						// Holding down moves the text up 10 pixels per frame until scrollBottom is
						// reached.
						progress -= scrollSpeed;
						scrollState = 4;
						if (progress < scrollBottom)
						{
							progress = scrollBottom;
							scrollState = 2;
						}
					}
				}
				else if (isKeyHeld(1028) && scrollState != 1)
				{
					progress += scrollSpeed;
					scrollState = 3;
					if (progress > scrollTop)
					{
						progress = scrollTop;
						scrollState = 1;
					}
				}
			}
			tickMenu(true);
		}

		if (phase == 2 && (redrawMenu || MathUtil.fullRedraw))
		{
			drawPauseBackground();
			short boxX = layouts[14][0][2];
			short boxY = layouts[14][0][3];
			short boxWidth = layouts[14][0][5];
			short boxHeight = layouts[14][0][6];
			int top = boxY - 8;
			int height = boxHeight + 16;
			// A translucent panel extends 8 pixels above and below the text box so the scrolled
			// text has margins.
			MathUtil.setAlphaColor(1627389951);
			MathUtil.fillAlphaRect(MathUtil.graphics, boxX, top, boxWidth, height);
			drawLayoutPart(14, 1, 0, 0);
			drawLayoutString(51, 14, 2, 0, 0, false);
			if (textScrollable)
			{
				Command arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState)
				{
					case 1:
						softKeys.drawKey(MathUtil.graphics, 8);
						break;
					case 2:
						softKeys.drawKey(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						softKeys.drawKey(MathUtil.graphics, 2);
						softKeys.drawKey(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				// The text is clipped to the panel while it scrolls, then the clip is reset to the
				// full screen.
				MathUtil.setClip(boxX, top, boxWidth, height);
				sprites[6].drawWrappedText(MathUtil.graphics, screenText, textLines, 240, progress, 0, -1, 17);
				MathUtil.setClip(0, 0, 480, 320);
			}
			else
			{
				drawLayoutString(72, 14, 0, 0, 0, true);
			}
		}
	}
}
